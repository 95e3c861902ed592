package vrml;

/**
 * An event that Script.processEvents hands to processEvent.
 */
public class Event {
}
