package vrml;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import java.io.File;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ClassLoaderTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private File classFolder(String text) throws Exception {
        File dir = folder.newFolder();
        TestHost.compile(dir, "Hello", "public class Hello { public String toString() { return \"" + text + "\"; } }");
        return dir;
    }

    @Test
    public void cosmoClassLoaderLoadsFromURL() throws Exception {
        File dir = classFolder("hello");
        CosmoClassLoader loader = new CosmoClassLoader(dir.toURI().toURL());
        Class c = loader.loadClass("Hello", true);
        assertEquals("hello", c.getDeclaredConstructor().newInstance().toString());
        assertSame(loader, c.getClassLoader());
        new File(dir, "Hello.class").delete();
        assertSame(c, loader.loadClass("Hello", true));
        assertNull(loader.loadClass("Missing", true));
    }

    @Test
    public void ieCosmoClassLoaderLoadsFromFileURLAndPath() throws Exception {
        File dir = classFolder("hello");
        IECosmoClassLoader loader = new IECosmoClassLoader("file://" + dir.getPath() + "/");
        Class c = loader.loadClass("Hello", true);
        assertEquals("hello", c.getDeclaredConstructor().newInstance().toString());
        new File(dir, "Hello.class").delete();
        assertSame(c, loader.loadClass("Hello", true));

        File other = classFolder("other");
        Class fromPath = new IECosmoClassLoader(other.getPath() + "/").loadClass("Hello", true);
        assertEquals("other", fromPath.getDeclaredConstructor().newInstance().toString());
    }
}
