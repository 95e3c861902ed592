package vrml;

import static org.junit.Assert.assertEquals;

import java.applet.Applet;
import java.applet.AppletStub;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.lang.reflect.Proxy;
import java.net.URL;
import java.nio.file.Files;
import javax.tools.ToolProvider;

/**
 * The host's part in the tests: applets with a code base, classes compiled off the class path, and
 * what is printed on standard output.
 */
public class TestHost {
    static {
        System.loadLibrary("nx10_msjava");
    }

    /** Sets vrml.browser: netscape, ie, or null for unset. */
    public static void setting(String browser) {
        if (browser == null)
            System.clearProperty("vrml.browser");
        else
            System.setProperty("vrml.browser", browser);
    }

    /** Compiles the class name from source into dir, which is not on the class path. */
    public static void compile(File dir, String name, String source) throws Exception {
        String classes = new File(Field.class.getProtectionDomain().getCodeSource().getLocation().toURI()).getPath();
        File file = new File(dir, name + ".java");
        Files.writeString(file.toPath(), source);
        int rc = ToolProvider.getSystemJavaCompiler().run(null, null, null,
            "-cp", classes, "-d", dir.getPath(), file.getPath());
        assertEquals(0, rc);
    }

    /** An applet whose code base is the folder dir, as a page gives it. */
    public static Applet applet(File dir) throws Exception {
        URL codeBase = dir.toURI().toURL();
        Applet applet = new Applet();
        applet.setStub((AppletStub) Proxy.newProxyInstance(AppletStub.class.getClassLoader(),
            new Class<?>[] { AppletStub.class },
            (proxy, method, args) -> method.getName().equals("getCodeBase") ? codeBase : null));
        return applet;
    }

    /** What job prints on standard output. */
    public static String printed(Runnable job) {
        PrintStream old = System.out;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        System.setOut(new PrintStream(out, true));
        try {
            job.run();
        } finally {
            System.setOut(old);
        }
        return out.toString();
    }
}
