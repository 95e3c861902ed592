import vrml.Event;
import vrml.MField;
import vrml.node.Script;

/**
 * A world's Script class: on each event it removes the first of its values.
 */
public class Shrink extends Script
{
  public void processEvent(Event event) {
    MField values = (MField) getEventOut("values");
    if (values.getSize() > 0)
      values.delete(0);
  }
}
