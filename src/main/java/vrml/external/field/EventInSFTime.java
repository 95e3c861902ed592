package vrml.external.field;

/** eventIn of SFTime type */

public class EventInSFTime extends vrml.external.field.EventIn
{
  /** Sets the value of this SFTime field */
  public void setValue(double time) { vrml.cosmo.SFTime.setValue(time,this); }


  /**
   * Frees native resources when collected, then runs the superclass finalizer.
   */
  protected void finalize() throws Throwable
  {
    freeResources();
    super.finalize();
  }

  private EventInSFTime() { }


}
