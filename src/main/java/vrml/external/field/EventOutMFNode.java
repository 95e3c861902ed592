package vrml.external.field;

import vrml.external.Node;

/** eventOut of MFNode type */

public class EventOutMFNode extends vrml.external.field.EventOutMField
{
  /** Gets the entire value of this MFNode */
  public native Node[] getValue();
  /** Gets the value of the field at index position */
  public native Node get1Value(int index);



  /**
   * Frees native resources when collected; both getters here are native methods.
   */
  protected void finalize() throws Throwable
  {
    freeResources();
    super.finalize();
  }

  /**
   * Private, so no code outside this class creates instances with new.
   */
  private EventOutMFNode() { }

 }
