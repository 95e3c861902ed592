package vrml.external.field;

/** eventIn of SFInt32 type */

public class EventInSFInt32 extends vrml.external.field.EventIn
{

  /** Sets the value of this SFInt32 field */
  public void setValue(int value) { vrml.cosmo.SFInt32.setValue(value,this); }

  /**
   * Frees native resources when collected, then runs the superclass finalizer.
   */
  protected void finalize() throws Throwable
  {
    freeResources();
    super.finalize();
  }

  private EventInSFInt32() { }


}
