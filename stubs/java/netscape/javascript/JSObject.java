package netscape.javascript;

import java.applet.Applet;
import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Stand-in for the browser's JavaScript object: a page object with named members and numbered
 * slots. The host side lays a page out with setMember and setSlot, starting from getWindow.
 */
public class JSObject {
    private static final Map<Applet, JSObject> windows = new WeakHashMap<>();

    private final Map<String, Object> members = new HashMap<>();
    private final Map<Integer, Object> slots = new HashMap<>();

    /** The window of the page that holds the applet, the same object at each call. */
    public static synchronized JSObject getWindow(Applet applet) {
        return windows.computeIfAbsent(applet, a -> new JSObject());
    }

    public synchronized Object getMember(String name) {
        return members.get(name);
    }

    public synchronized void setMember(String name, Object value) {
        members.put(name, value);
    }

    public synchronized Object getSlot(int index) {
        return slots.get(index);
    }

    public synchronized void setSlot(int index, Object value) {
        slots.put(index, value);
    }
}
