package vrml.external.field;

/** Called on each change of the eventOut it was advised on */

public interface EventOutObserver
{
  void callback(EventOut value, double timeStamp, Object userData);
}
