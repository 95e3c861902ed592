package vrml.external.field;

import vrml.external.Node;

/** eventIn of MFNode type */

public class EventInMFNode extends vrml.external.field.EventIn
{
  /** Sets the entire value of this MFNode */
  public native void setValue(Node value[]) throws java.lang.IllegalArgumentException;
  /** Sets the value of the field at index position */
  public native void set1Value(int index, Node value) throws java.lang.IllegalArgumentException;


  /**
   * Frees native resources when collected, then runs the superclass finalizer.
   */
  protected void finalize() throws Throwable
  {
    freeResources();
    super.finalize();
  }

  /**
   * Private constructor; both setters here are native methods, not vrml.cosmo bridges.
   */
  private EventInMFNode() { }

 }
