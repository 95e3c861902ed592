package vrml.external;

import vrml.external.exception.InvalidEventInException;
import vrml.external.exception.InvalidEventOutException;
import vrml.external.field.EventIn;
import vrml.external.field.EventOut;

/** Interface to a VRML node */

public class Node
{
  /** Gets the specified eventIn of this node, if one exists */
  public native EventIn getEventIn(java.lang.String name)
                                                         throws InvalidEventInException;
  /** Gets the specified eventOut of this node, if one exists */
  public native EventOut getEventOut(java.lang.String name)
                                                           throws InvalidEventOutException;
  /** Gets the type of this node as a string */
  public native String getType();

  protected native void freeResources();


  /**
   * Releases this node's native resources when it is collected; freeResources runs before
   * super.finalize.
   */
  protected void finalize() throws Throwable
  {
    freeResources();
    super.finalize();
  }

  /**
   * Assigned only by native code, since no Java code here writes them.
   */
  private long identifier;
  private long scene;

}
