/*
 * Builds a world holding one Script node whose values list starts as three floats, then registers
 * this applet to watch that list and sends the script three touch events. Each change comes back
 * through callback, which prints the tag given at advise time and the new list.
 */
import java.applet.Applet;
import java.util.Arrays;

import vrml.external.Browser;
import vrml.external.Node;
import vrml.external.field.EventInSFTime;
import vrml.external.field.EventOut;
import vrml.external.field.EventOutMFFloat;
import vrml.external.field.EventOutObserver;

/**
 * Makes a world with a Script node, watches the script's values and sends it events.
 */
public class EventApplet extends Applet implements EventOutObserver
{
  public void start() {
    Browser browser = Browser.getBrowser(this);
    System.out.println(browser.getName() + " " + browser.getVersion());

    browser.replaceWorld(browser.createVrmlFromString("DEF SHRINK Script { url \"Shrink.class\" "
        + "eventIn SFTime touch eventOut MFFloat values [1, 2, 3] }"));
    Node shrink = browser.getNode("SHRINK");
    // The observer is registered before any touch is sent; "values" is passed back as userData on
    // every callback.
    shrink.getEventOut("values").advise(this, "values");

    EventInSFTime touch = (EventInSFTime) shrink.getEventIn("touch");
    // Each touch carries the current time in seconds. Shrink drops the first value per event, so
    // the lists printed run [2.0, 3.0], [3.0], [].
    for (int i = 0; i < 3; i++)
      touch.setValue(System.currentTimeMillis() / 1000.0);
  }

  public void callback(EventOut value, double timeStamp, Object userData) {
    System.out.println(userData + " " + Arrays.toString(((EventOutMFFloat) value).getValue()));
  }
}
