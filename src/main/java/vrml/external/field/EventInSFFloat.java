package vrml.external.field;

/** EventIn float type */

public class EventInSFFloat extends vrml.external.field.EventIn
{

  /** Sets the value of this SFFloat field */
  public void setValue(float value) { vrml.cosmo.SFFloat.setValue(value,this); }



  /**
   * Frees native resources when collected, then runs the superclass finalizer.
   */
  protected void finalize() throws Throwable
  {
    freeResources();
    super.finalize();
  }

  private EventInSFFloat() { }
}
