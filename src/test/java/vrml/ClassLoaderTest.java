/*
 * Tests three class loaders. CosmoClassLoader reads from a URL. IECosmoClassLoader reads from a
 * file URL, a bare path or an HTTP URL. Two NSCosmoClassLoader instances, while java.version reads
 * 1.1.8, share one download of the same class. classFolder compiles a Hello class whose toString
 * returns the given text, so each test can tell which folder a class came from. serveHello serves
 * the bytes of one such class over a local HTTP server. It counts requests and holds each answer
 * on a latch, so the test controls when downloads finish.
 */
package vrml;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicInteger;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ClassLoaderTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private File classFolder(String text) throws Exception {
        File dir = folder.newFolder();
        // The folder is off the class path, so only the loader under test can find Hello there.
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
        // The class file is deleted, yet loading again returns the same Class, so the loader
        // answers repeat names from its own cache.
        new File(dir, "Hello.class").delete();
        assertSame(c, loader.loadClass("Hello", true));
        // A class found nowhere comes back as null rather than as a thrown ClassNotFoundException.
        assertNull(loader.loadClass("Missing", true));
    }

    /** A server on this machine that answers each request, once answer is counted down, with Hello. */
    private ServerSocket serveHello(AtomicInteger requests, CountDownLatch answer) throws Exception {
        byte[] hello = Files.readAllBytes(new File(classFolder("hello"), "Hello.class").toPath());
        // Port 0 lets the system pick a free port, and binding to loopback keeps the server local.
        ServerSocket server = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        new Thread(() -> {
            while (true) {
                try (Socket s = server.accept()) {
                    // Only the request line is read. The request itself is counted, but the
                    // headers and path are not checked.
                    new BufferedReader(new InputStreamReader(s.getInputStream())).readLine();
                    requests.incrementAndGet();
                    // The reply waits here until the test counts the latch down. A latch of zero
                    // answers at once.
                    answer.await();
                    OutputStream out = s.getOutputStream();
                    out.write(("HTTP/1.0 200 OK\r\nContent-Length: " + hello.length + "\r\n\r\n").getBytes());
                    out.write(hello);
                } catch (Exception e) {
                    // Any failure, including accept throwing once the test closes the socket, ends
                    // the serving thread.
                    return;
                }
            }
        }).start();
        return server;
    }

    @Test
    public void ieCosmoClassLoaderLoadsFromFileURLPathAndURL() throws Exception {
        File dir = classFolder("hello");
        // The trailing slash makes the string name a folder to which class names are appended.
        IECosmoClassLoader loader = new IECosmoClassLoader("file://" + dir.getPath() + "/");
        Class c = loader.loadClass("Hello", true);
        assertEquals("hello", c.getDeclaredConstructor().newInstance().toString());
        new File(dir, "Hello.class").delete();
        assertSame(c, loader.loadClass("Hello", true));
        // A class that the folder lacks is looked for on the class path
        assertSame(ClassLoader.getSystemClassLoader(), loader.loadClass("OnClassPath", true).getClassLoader());

        File other = classFolder("other");
        // A fresh loader on a plain path. The text "other" proves this Hello came from the second
        // folder, not from the first loader's cache.
        Class fromPath = new IECosmoClassLoader(other.getPath() + "/").loadClass("Hello", true);
        assertEquals("other", fromPath.getDeclaredConstructor().newInstance().toString());

        try (ServerSocket server = serveHello(new AtomicInteger(), new CountDownLatch(0))) {
            Class fromURL = new IECosmoClassLoader("http://localhost:" + server.getLocalPort() + "/").loadClass("Hello", true);
            assertEquals("hello", fromURL.getDeclaredConstructor().newInstance().toString());
        }
    }

    @Test(timeout = 20000)
    public void secondNSLoaderWaitsForTheFirstOnA11VM() throws Exception {
        AtomicInteger requests = new AtomicInteger();
        CountDownLatch answer = new CountDownLatch(1);
        ServerSocket server = serveHello(requests, answer);
        String version = System.getProperty("java.version");
        // This property makes the loaders take their 1.1 VM behaviour. The finally block restores
        // it.
        System.setProperty("java.version", "1.1.8");
        try {
            NSCosmoClassLoader first = new NSCosmoClassLoader(), second = new NSCosmoClassLoader();
            first.setUrl("http://localhost:" + server.getLocalPort() + "/");
            second.setUrl("http://localhost:" + server.getLocalPort() + "/");
            first.startLoadClass("Hello");
            // The test waits until the first download is under way and held by the latch, so the
            // second load starts while the first is pending.
            while (requests.get() == 0)
                Thread.sleep(10);
            second.startLoadClass("Hello");
            // This gives the second loader time to make its own request if it would. The count of
            // 1 checked below shows it did not.
            Thread.sleep(300);
            answer.countDown();
            // startLoadClass returns before the class arrives, so the test polls each loader's
            // clazz.
            while (first.clazz == null || second.clazz == null)
                Thread.sleep(10);
            assertSame(first.clazz, second.clazz);
            assertEquals("hello", first.clazz.getDeclaredConstructor().newInstance().toString());
            assertEquals(1, requests.get());
        } finally {
            System.setProperty("java.version", version);
            server.close();
            // Clearing the caches keeps this Hello from being handed to later tests.
            NSCosmoClassLoader.clearCaches();
        }
    }
}
