package vrml.external.field;

/** eventIn of SFBool type */

public class EventInSFBool extends vrml.external.field.EventIn
{
  /** Sets the value of this SFBool field */
  public void setValue(boolean value) { vrml.cosmo.SFBool.setValue(value,this); }



  /**
   * Frees native resources when collected, then runs the superclass finalizer.
   */
  protected void finalize() throws Throwable
  {
    freeResources();
    super.finalize();
  }

  private EventInSFBool() {}
}
