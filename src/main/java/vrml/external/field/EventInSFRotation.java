package vrml.external.field;

/** eventIn of SFRotation type */

public class EventInSFRotation extends vrml.external.field.EventIn
{
  /** Sets the value of this SFRotation field */
  public void setValue(float value[]) throws java.lang.IllegalArgumentException {
    vrml.cosmo.SFRotation.setValue(value,this);
  }



  /**
   * Frees native resources when collected; setValue expects axis then angle.
   */
  protected void finalize() throws Throwable
  {
    freeResources();
    super.finalize();
  }

  private EventInSFRotation() {}

}
