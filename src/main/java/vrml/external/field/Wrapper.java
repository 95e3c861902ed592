package vrml.external.field;

/**
 * What EventOut.advise keeps under a lookup index, for fireObserver to call.
 */
class Wrapper
{
  EventOutObserver eventOutObserver;
  EventOut eventOut;
  Object obj;

  Wrapper(EventOutObserver eventOutObserver, EventOut eventOut, Object obj) {
    this.eventOutObserver = eventOutObserver;
    this.eventOut = eventOut;
    this.obj = obj;
  }
}
