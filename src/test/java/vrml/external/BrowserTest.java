/*
 * Exercises vrml.external.Browser, its nodes and its typed eventIns and eventOuts on the native
 * library that TestHost loads. One Browser is made before all tests from an applet whose code base
 * is a class-wide temporary folder. The tests share it, write world files into that folder and
 * give relative names that resolve against it. Netscape-style lookups are tested by building the
 * page as nested JSObject members and slots, with Browser peers made through the private
 * constructor. After each test the vrml.browser setting is cleared, so the netscape and ie paths
 * do not leak between tests.
 */
package vrml.external;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.applet.Applet;
import java.io.File;
import java.lang.reflect.Constructor;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import netscape.javascript.JSObject;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import vrml.TestHost;
import vrml.external.exception.InvalidEventInException;
import vrml.external.exception.InvalidEventOutException;
import vrml.external.exception.InvalidNodeException;
import vrml.external.exception.InvalidVrmlException;
import vrml.external.field.*;

/** The External Authoring Interface as an applet uses it, with the player stand-in. */
public class BrowserTest {
    /**
     * ClassRule rather than Rule, because the folder must outlive each test: codeBase and browser
     * are static and shared.
     */
    @ClassRule
    public static TemporaryFolder folder = new TemporaryFolder();

    static File codeBase;
    static Browser browser;

    @BeforeClass
    public static void getBrowserOutsideNetscape() throws Exception {
        codeBase = folder.getRoot();
        browser = Browser.getBrowser(TestHost.applet(codeBase));
        // Outside Netscape, getBrowser takes baseUrl from the applet's code base, which is the
        // folder's file URL ending in a slash.
        assertEquals(codeBase.toURI().toURL().toString(), browser.baseUrl);
    }

    @After
    public void unset() {
        TestHost.setting(null);
    }

    /**
     * Browser's (String, int) constructor is private. Reflection makes the embed peers that pages
     * hold in these tests.
     */
    private static Browser peer() throws Exception {
        Constructor<Browser> c = Browser.class.getDeclaredConstructor(String.class, int.class);
        c.setAccessible(true);
        return c.newInstance("", 0);
    }

    /**
     * A JSObject with one member, so nested page paths can be written as a single expression.
     */
    private static JSObject page(String name, Object value) {
        JSObject o = new JSObject();
        o.setMember(name, value);
        return o;
    }

    @Test
    public void getBrowserInsideNetscape() throws Exception {
        TestHost.setting("netscape");
        Applet own = TestHost.applet(codeBase), framed = TestHost.applet(codeBase), late = TestHost.applet(codeBase);
        Browser embed = peer(), inFrame = peer(), filledLate = peer();

        JSObject embeds = new JSObject();
        embeds.setSlot(0, embed);
        JSObject.getWindow(own).setMember("document", page("embeds", embeds));
        // With no frame name, getBrowser returns slot 0 of document.embeds in the applet's own
        // window.
        assertSame(embed, Browser.getBrowser(own));
        // The peer found on the page is given the applet's code base as its baseUrl.
        assertEquals(codeBase.toURI().toURL().toString(), embed.baseUrl);

        JSObject frameEmbeds = new JSObject();
        frameEmbeds.setSlot(1, inFrame);
        // The framed lookup follows parent.frames[name].document.embeds[index]. Here it is "main"
        // and slot 1, the two extra arguments below.
        JSObject.getWindow(framed).setMember("parent",
            page("frames", page("main", page("document", page("embeds", frameEmbeds)))));
        assertSame(inFrame, Browser.getBrowser(framed, "main", 1));

        JSObject lateEmbeds = new JSObject();
        JSObject.getWindow(late).setMember("document", page("embeds", lateEmbeds));
        // The embed slot is empty when getBrowser starts and is filled 1.7 s later. The assert
        // passes only because getBrowser keeps retrying until a peer appears.
        new Thread(() -> {
            try {
                Thread.sleep(1700);
            } catch (InterruptedException e) {
            }
            lateEmbeds.setSlot(0, filledLate);
        }).start();
        assertSame(filledLate, Browser.getBrowser(late));
    }

    @Test
    public void getBrowserFailsWithItsMessage() throws Exception {
        // A null applet prints the message, ending in two newlines, and returns null instead of
        // throwing.
        assertEquals("Nexternet Player:Browser:getBrowser: Applet pointer is NULL.\n\n",
            TestHost.printed(() -> assertNull(Browser.getBrowser(null))));
        TestHost.setting("netscape");
        Applet noPage = TestHost.applet(codeBase);
        // Under netscape, an applet with no page has no embed to find, so the other message is
        // printed and null returned.
        assertEquals("Cosmo Player: Browser::getBrowser: Plugin pointer not available.\n",
            TestHost.printed(() -> assertNull(Browser.getBrowser(noPage, "absent", 0))));
    }

    @Test
    public void readTheBrowser() {
        assertEquals("nx10_msjava stand-in", browser.getName());
        assertEquals("210", browser.getVersion());
        assertEquals(0, browser.getCurrentSpeed(), 0);
        assertEquals(0, browser.getCurrentFrameRate(), 0);
    }

    @Test
    public void changeTheWorld() throws Exception {
        Files.writeString(new File(codeBase, "world.wrl").toPath(),
            "#VRML V2.0 utf8\nDEF LOADED Transform { exposedField SFVec3f translation 1 2 3 }\n");
        // The relative name resolves against the code base, so getWorldURL reports the absolute
        // file URL.
        browser.loadURL(new String[] { "world.wrl" }, new String[0]);
        assertEquals(new File(codeBase, "world.wrl").toURI().toURL().toString(), browser.getWorldURL());
        assertEquals("Transform", browser.getNode("LOADED").getType());

        // A file that cannot be read only prints a message. The world stays as it was, which the
        // next line confirms through LOADED.
        assertEquals("nx10_msjava stand-in: cannot read missing.wrl\n",
            TestHost.printed(() -> browser.loadURL(new String[] { "missing.wrl" }, null)));
        assertEquals("Transform", browser.getNode("LOADED").getType());

        // replaceWorld drops the old world's DEF names, so looking up LOADED throws
        // InvalidNodeException carrying that name.
        browser.replaceWorld(browser.createVrmlFromString("DEF REPLACED Group { }"));
        assertEquals("Group", browser.getNode("REPLACED").getType());
        try {
            browser.getNode("LOADED");
            fail();
        } catch (InvalidNodeException e) {
            assertEquals("LOADED", e.getMessage());
        }

        assertEquals("description: a world\n", TestHost.printed(() -> browser.setDescription("a world")));
    }

    @Test
    public void makeNodes() throws Exception {
        // Two top-level nodes come back in source order. The second has no DEF name.
        Node[] made = browser.createVrmlFromString("DEF A Group { exposedField MFNode children } Shape { }");
        assertEquals(2, made.length);
        assertEquals("Shape", made[1].getType());

        // Each pair is bad source and the exact message of its InvalidVrmlException: an unknown
        // field type, an unknown kind word, no opening brace, or no closing brace.
        String[][] bad = { { "Group { field SFFoo x }", "unknown field type: SFFoo" },
            { "Group { blah SFBool x }", "unknown kind: blah" }, { "Group field", "missing {: field" },
            { "Group { field SFBool x", "missing }" } };
        for (String[] text : bad) {
            try {
                browser.createVrmlFromString(text[0]);
                fail(text[0]);
            } catch (InvalidVrmlException e) {
                assertEquals(text[1], e.getMessage());
            }
        }

        Files.writeString(new File(codeBase, "children.wrl").toPath(), "Box { } Sphere { }");
        // The file's two nodes are read from the code base and sent to made[0]'s children eventIn.
        // The eventOut then reports both.
        browser.createVrmlFromURL(new String[] { "children.wrl" }, made[0], "children");
        EventOutMFNode children = (EventOutMFNode) made[0].getEventOut("children");
        assertEquals(2, children.getValue().length);
        assertEquals("Sphere", children.get1Value(1).getType());
    }

    /**
     * One exposedField per type, in type-code order, so names[k] has code k + 1. The extra
     * eventOut done has no eventIn.
     */
    static final String ALL_TYPES = "DEF ALL Group { exposedField SFBool b exposedField SFImage img "
        + "exposedField SFTime t exposedField SFColor c exposedField MFColor mc exposedField SFFloat f "
        + "exposedField MFFloat mf exposedField SFInt32 i exposedField MFInt32 mi exposedField SFNode n "
        + "exposedField MFNode mn exposedField SFRotation r exposedField MFRotation mr "
        + "exposedField SFString s exposedField MFString ms exposedField SFVec2f v2 "
        + "exposedField MFVec2f mv2 exposedField SFVec3f v3 exposedField MFVec3f mv3 eventOut SFBool done }";

    @Test
    public void sendAndReadEventsOfEveryType() {
        Node all = browser.createVrmlFromString(ALL_TYPES)[0], other = browser.createVrmlFromString("Box { }")[0];
        String[] names = { "b", "img", "t", "c", "mc", "f", "mf", "i", "mi", "n", "mn", "r", "mr", "s", "ms",
            "v2", "mv2", "v3", "mv3" };
        // An exposedField gives the same type code on both its eventIn and eventOut: b is 1 and
        // mv3 is 19.
        for (int type = 1; type <= names.length; type++) {
            assertEquals(type, all.getEventIn(names[type - 1]).getType());
            assertEquals(type, all.getEventOut(names[type - 1]).getType());
        }
        float[] v3 = { 1, 2, 3 }, v4 = { 0, 1, 0, 2 }, v2 = { 5, 6 };

        ((EventInSFBool) all.getEventIn("b")).setValue(true);
        // SF values are read back through the static readers in vrml.cosmo, applied directly to
        // the EventOut.
        assertTrue(vrml.cosmo.SFBool.getValue(all.getEventOut("b")));
        ((EventInSFImage) all.getEventIn("img")).setValue(2, 1, 1, new byte[] { 7, -1 });
        assertEquals(2, vrml.cosmo.SFImage.getWidth(all.getEventOut("img")));
        assertEquals(1, vrml.cosmo.SFImage.getHeight(all.getEventOut("img")));
        assertEquals(1, vrml.cosmo.SFImage.getComponents(all.getEventOut("img")));
        assertArrayEquals(new byte[] { 7, -1 }, vrml.cosmo.SFImage.getPixels(all.getEventOut("img")));
        ((EventInSFTime) all.getEventIn("t")).setValue(1.5e9);
        assertEquals(1.5e9, vrml.cosmo.SFTime.getValue(all.getEventOut("t")), 0);
        ((EventInSFColor) all.getEventIn("c")).setValue(v3);
        assertArrayEquals(v3, vrml.cosmo.SFColor.getValue(all.getEventOut("c")), 0);
        ((EventInSFFloat) all.getEventIn("f")).setValue(2.5f);
        assertEquals(2.5f, vrml.cosmo.SFFloat.getValue(all.getEventOut("f")), 0);
        ((EventInSFInt32) all.getEventIn("i")).setValue(-4);
        assertEquals(-4, vrml.cosmo.SFInt32.getValue(all.getEventOut("i")));
        ((EventInSFNode) all.getEventIn("n")).setValue(other);
        // The SFNode value is checked through the node's printed text, where field n shows the Box
        // it now holds.
        assertTrue(vrml.cosmo.FieldString.toString(all).contains(" exposedField SFNode n Box { } "));
        ((EventInSFRotation) all.getEventIn("r")).setValue(v4);
        assertArrayEquals(v4, vrml.cosmo.SFRotation.getValue(all.getEventOut("r")), 0);
        ((EventInSFString) all.getEventIn("s")).setValue("text");
        assertEquals("text", vrml.cosmo.SFString.getValue(all.getEventOut("s")));
        ((EventInSFVec2f) all.getEventIn("v2")).setValue(v2);
        assertArrayEquals(v2, vrml.cosmo.SFVec2f.getValue(all.getEventOut("v2")), 0);
        ((EventInSFVec3f) all.getEventIn("v3")).setValue(v3);
        assertArrayEquals(v3, vrml.cosmo.SFVec3f.getValue(all.getEventOut("v3")), 0);

        ((EventInMFColor) all.getEventIn("mc")).setValue(new float[][] { v3, v3 });
        ((EventInMFColor) all.getEventIn("mc")).set1Value(1, new float[] { 4, 5, 6 });
        assertArrayEquals(new float[][] { v3, { 4, 5, 6 } }, ((EventOutMFColor) all.getEventOut("mc")).getValue());
        assertArrayEquals(v3, ((EventOutMFColor) all.getEventOut("mc")).get1Value(0), 0);
        ((EventInMFFloat) all.getEventIn("mf")).setValue(new float[] { 1, 2 });
        ((EventInMFFloat) all.getEventIn("mf")).set1Value(2, 3);
        assertArrayEquals(new float[] { 1, 2, 3 }, ((EventOutMFFloat) all.getEventOut("mf")).getValue(), 0);
        assertEquals(2, ((EventOutMFFloat) all.getEventOut("mf")).get1Value(1), 0);
        ((EventInMFInt32) all.getEventIn("mi")).setValue(new int[] { 1, 2 });
        ((EventInMFInt32) all.getEventIn("mi")).set1Value(0, 9);
        assertArrayEquals(new int[] { 9, 2 }, ((EventOutMFInt32) all.getEventOut("mi")).getValue());
        assertEquals(2, ((EventOutMFInt32) all.getEventOut("mi")).get1Value(1));
        ((EventInMFNode) all.getEventIn("mn")).setValue(new Node[] { other, all });
        ((EventInMFNode) all.getEventIn("mn")).set1Value(0, all);
        assertEquals("Group", ((EventOutMFNode) all.getEventOut("mn")).get1Value(0).getType());
        ((EventInMFRotation) all.getEventIn("mr")).setValue(new float[][] { v4 });
        ((EventInMFRotation) all.getEventIn("mr")).set1Value(1, v4);
        assertArrayEquals(new float[][] { v4, v4 }, ((EventOutMFRotation) all.getEventOut("mr")).getValue());
        assertArrayEquals(v4, ((EventOutMFRotation) all.getEventOut("mr")).get1Value(1), 0);
        ((EventInMFString) all.getEventIn("ms")).setValue(new String[] { "a", "b" });
        ((EventInMFString) all.getEventIn("ms")).set1Value(1, "c");
        assertArrayEquals(new String[] { "a", "c" }, vrml.cosmo.MFString.getValue(all.getEventOut("ms")));
        ((EventInMFVec2f) all.getEventIn("mv2")).setValue(new float[][] { v2 });
        ((EventInMFVec2f) all.getEventIn("mv2")).set1Value(0, new float[] { 7, 8 });
        assertArrayEquals(new float[] { 7, 8 }, vrml.cosmo.MFVec2f.getIndexedValue(0, all.getEventOut("mv2")), 0);
        ((EventInMFVec3f) all.getEventIn("mv3")).setValue(new float[][] { v3 });
        ((EventInMFVec3f) all.getEventIn("mv3")).set1Value(0, new float[] { 7, 8, 9 });
        // The one vector set first is replaced at index 0, so the list stays one long.
        assertArrayEquals(new float[][] { { 7, 8, 9 } }, vrml.cosmo.MFVec3f.getValue(all.getEventOut("mv3")));
    }

    @Test
    public void badNamesAndSizesAreRefused() {
        Node all = browser.createVrmlFromString(ALL_TYPES)[0];
        try {
            // done is an eventOut only, so asking for it as an eventIn throws, with the name as
            // message.
            all.getEventIn("done");
            fail();
        } catch (InvalidEventInException e) {
            assertEquals("done", e.getMessage());
        }
        try {
            all.getEventOut("absent");
            fail();
        } catch (InvalidEventOutException e) {
            assertEquals("absent", e.getMessage());
        }
        // Each send has the wrong length. A colour needs 3 floats, and every MFVec3f row needs 3.
        // A rotation needs 4. A 2 × 2 image of 3 components needs 12 bytes, not 11.
        Runnable[] wrongSize = { () -> ((EventInSFColor) all.getEventIn("c")).setValue(new float[2]),
            () -> ((EventInMFVec3f) all.getEventIn("mv3")).setValue(new float[][] { { 1, 2, 3 }, { 1 } }),
            () -> ((EventInMFRotation) all.getEventIn("mr")).set1Value(0, new float[3]),
            () -> ((EventInSFImage) all.getEventIn("img")).setValue(2, 2, 3, new byte[11]) };
        for (Runnable send : wrongSize) {
            try {
                send.run();
                fail();
            } catch (IllegalArgumentException e) {
            }
        }
        try {
            ((EventOutMFFloat) all.getEventOut("mf")).get1Value(0);
            fail();
        } catch (ArrayIndexOutOfBoundsException e) {
        }
    }

    @Test
    public void observersAreCalledOnEachPath() {
        // The same observer checks run under both settings, and each setting must deliver the same
        // callbacks.
        for (String setting : new String[] { "netscape", "ie" }) {
            TestHost.setting(setting);
            Node node = browser.createVrmlFromString("Group { exposedField MFFloat values }")[0];
            List<String> seen = new ArrayList<>();
            double start = System.currentTimeMillis() / 1000.0;
            node.getEventOut("values").advise((value, time, data) -> {
                // The timestamp is in seconds since the epoch and must fall within a minute of
                // when the test began.
                assertTrue(time >= start - 1 && time < start + 60);
                seen.add(data + Arrays.toString(((EventOutMFFloat) value).getValue()));
            }, "seen ");
            ((EventInMFFloat) node.getEventIn("values")).setValue(new float[] { 1, 2 });
            ((EventInMFFloat) node.getEventIn("values")).set1Value(0, 3);
            // There is one callback per change: the whole setValue, then the set1Value. Each
            // callback carries the userData prefix. The setting is the assert message, so a
            // failure names its path.
            assertEquals(setting, List.of("seen [1.0, 2.0]", "seen [3.0, 2.0]"), seen);
        }
    }

    @Test
    public void routesCarryValues() {
        Node[] n = browser.createVrmlFromString("Group { exposedField SFFloat out } Group { exposedField SFFloat in "
            + "exposedField SFInt32 other } Group { exposedField SFFloat in }");
        EventInSFFloat send = (EventInSFFloat) n[0].getEventIn("out");
        // The routes chain n0 to n1 to n2 and then back to n1. setValue must still return, so the
        // loop does not recirculate without end.
        browser.addRoute(n[0], "out", n[1], "in");
        browser.addRoute(n[1], "in", n[2], "in");
        browser.addRoute(n[2], "in", n[1], "in");
        send.setValue(2);
        // The value 2 has passed through two routes to reach n2.
        assertEquals(2, vrml.cosmo.SFFloat.getValue(n[2].getEventOut("in")), 0);
        browser.deleteRoute(n[0], "out", n[1], "in");
        send.setValue(3);
        // With the first route deleted, sending 3 leaves n1 at 2.
        assertEquals(2, vrml.cosmo.SFFloat.getValue(n[1].getEventOut("in")), 0);

        // Refused routes: SFFloat to SFInt32, a field that does not exist, a null node, and
        // deleting a route that is already gone.
        Runnable[] refused = { () -> browser.addRoute(n[0], "out", n[1], "other"),
            () -> browser.addRoute(n[0], "absent", n[1], "in"), () -> browser.addRoute(null, "out", n[1], "in"),
            () -> browser.deleteRoute(n[0], "out", n[1], "in") };
        for (Runnable route : refused) {
            try {
                route.run();
                fail();
            } catch (IllegalArgumentException e) {
            }
        }
    }

    @Test
    public void printOnTheConsole() {
        // Every overload prints its value and a newline using Java's own text for char, long,
        // float, double and boolean. A null String prints "null". vrml.Browser.print and the
        // vrml.cosmo print reach the same output.
        assertEquals("text\nc\n1\n2\n1.5\n2.5\ntrue\nfalse\nnull\nscript\nnull\n", TestHost.printed(() -> {
            Browser.print("text");
            Browser.print('c');
            Browser.print(1);
            Browser.print(2L);
            Browser.print(1.5f);
            Browser.print(2.5);
            Browser.print(true);
            Browser.print(false);
            Browser.print((String) null);
            vrml.Browser.print("script");
            vrml.cosmo.Browser.print(null);
        }));
    }
}
