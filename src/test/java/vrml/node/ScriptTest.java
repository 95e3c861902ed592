/*
 * Runs a world's Script class through the shared browser. Each world call compiles Counter into a
 * new folder, points baseUrl there and creates a Script node whose url names the class to load.
 * Tests cover loading under each vrml.browser setting, a missing class, events changing the
 * script's values list, shutdown when the node leaves the world, processEvents ordering and main's
 * notice. After each test the world is emptied and the setting cleared. The output of emptying is
 * discarded so any shutdown line is not shown.
 */
package vrml.node;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import vrml.Event;
import vrml.TestHost;
import vrml.external.Browser;
import vrml.external.Node;
import vrml.external.field.EventInSFTime;
import vrml.external.field.EventOutMFFloat;

/** A world's Script class, compiled off the class path, loaded and run by the player stand-in. */
public class ScriptTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    static Browser browser;

    /**
     * initialize prints the node and the lookup of a field that does not exist. Each event drops
     * the first value, or clears the list once one or none is left, so [1, 2, 3] becomes [2, 3],
     * then [3], then [].
     */
    static final String COUNTER = "import vrml.*;\n"
        + "public class Counter extends vrml.node.Script {\n"
        + "  public void initialize() { Browser.print(\"initialize \" + this + \" \" + getField(\"absent\")); }\n"
        + "  public void processEvent(Event e) {\n"
        + "    MField values = (MField) getEventOut(\"values\");\n"
        + "    if (values.getSize() > 1) values.delete(0); else values.clear();\n"
        + "  }\n"
        + "  public void eventsProcessed() { Browser.print(\"eventsProcessed\"); }\n"
        + "  public void shutdown() { Browser.print(\"shutdown\"); }\n"
        + "}\n";

    @BeforeClass
    public static void getBrowser() throws Exception {
        browser = Browser.getBrowser(TestHost.applet(new java.io.File(".")));
    }

    @After
    public void emptyTheWorld() {
        // Emptying the world can print Counter's shutdown line; printed captures and drops it.
        TestHost.printed(() -> browser.replaceWorld(new Node[0]));
        TestHost.setting(null);
    }

    /** A Script node, made from text, that names className; Counter is compiled into a new code base. */
    private Node[] world(String setting, String className) throws Exception {
        TestHost.setting(setting);
        java.io.File codeBase = folder.newFolder();
        TestHost.compile(codeBase, "Counter", COUNTER);
        // baseUrl is set directly, so the Script's relative class url resolves in the new folder.
        browser.baseUrl = codeBase.toURI().toURL().toString();
        return browser.createVrmlFromString("DEF S Script { url \"" + className + ".class\" "
            + "eventIn SFTime touch eventOut MFFloat values [1, 2, 3] }");
    }

    @Test
    public void loadInEachSetting() throws Exception {
        for (String setting : new String[] { "netscape", "ie", null }) {
            String printed = TestHost.printed(() -> {
                try {
                    world(setting, "Counter");
                } catch (Exception e) {
                    throw new AssertionError(e);
                }
            });
            // initialize runs while the node is created. The node prints with touch 0 and its
            // three values, and the field lookup gives null.
            assertEquals(setting, "initialize DEF S Script { url \"Counter.class\" eventIn SFTime touch 0 "
                + "eventOut MFFloat values [ 1 2 3 ] } null\n", printed);
            // The loader is checked only with no setting. mainloadClass(null, null, 0, -1) leaves
            // Script.loader null again.
            if (setting != null)
                continue;
            assertNotNull(Script.loader);
            Script.mainloadClass(null, null, 0, -1);
            assertNull(Script.loader);
        }
    }

    @Test(timeout = 20000)
    public void missingClassEndsQuietly() throws Exception {
        for (String setting : new String[] { "netscape", "ie", null })
            assertEquals("", TestHost.printed(() -> {
                try {
                    world(setting, "Missing");
                    // The timeout turns any wait of the second load on the first into a failure.
                    world(setting, "Missing"); // a second load of it does not wait for the first
                } catch (Exception e) {
                    throw new AssertionError(e);
                }
            }));
    }

    @Test
    public void eventsReachTheScriptWhichChangesItsFields() throws Exception {
        Node script = world("ie", "Counter")[0];
        script.getEventOut("values").advise((value, time, data) ->
            Browser.print(Arrays.toString(((EventOutMFFloat) value).getValue())), null);
        EventInSFTime touch = (EventInSFTime) script.getEventIn("touch");
        // Each touch gives a callback with the new list, then one eventsProcessed. Three touches
        // empty the list.
        assertEquals("[2.0, 3.0]\neventsProcessed\n[3.0]\neventsProcessed\n[]\neventsProcessed\n",
            TestHost.printed(() -> {
                for (int i = 0; i < 3; i++)
                    touch.setValue(i);
            }));
    }

    @Test
    public void shutdownWhenItsNodeLeavesTheWorld() throws Exception {
        Node script = world(null, "Counter")[0];
        // The script's node joins a world; replacing that world with nothing calls shutdown. After
        // that, a touch produces no output at all.
        browser.replaceWorld(new Node[] { script });
        assertEquals("shutdown\n", TestHost.printed(() -> browser.replaceWorld(new Node[0])));
        assertEquals("", TestHost.printed(() -> ((EventInSFTime) script.getEventIn("touch")).setValue(1)));
    }

    @Test
    public void processEventsDispatchesInOrder() {
        List<Event> seen = new ArrayList<>();
        Script script = new Script() {
            public void processEvent(Event event) {
                seen.add(event);
            }
        };
        Event[] events = { new Event(), new Event(), new Event() };
        // A count of 2 dispatches only the first two of the three events, in array order.
        script.processEvents(2, events);
        assertEquals(Arrays.asList(events[0], events[1]), seen);
    }

    @Test
    public void mainPrintsItsNotice() {
        assertEquals("You are using Nexternet Player java classes with an older version of Cosmo or Nexternet Player\n",
            TestHost.printed(() -> Script.main(new String[0])));
    }
}
