package vrml.external.field;

import vrml.external.Node;

/** eventIn of SFNode type */

public class EventInSFNode extends vrml.external.field.EventIn
{

  /** Sets the value of this SFNode field */
  public native void setValue(Node value) throws java.lang.IllegalArgumentException;


  protected void finalize() throws Throwable
  {
    freeResources();
    super.finalize();
  }

  /**
   * Private constructor; setValue here is a native method, not a vrml.cosmo bridge.
   */
  private EventInSFNode() { }

 }
