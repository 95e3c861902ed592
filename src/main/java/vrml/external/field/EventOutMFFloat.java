package vrml.external.field;

/** eventOut of MFFloat type */

public class EventOutMFFloat extends vrml.external.field.EventOutMField
{
  /** Gets the entire value of this MFFloat */
  public float[] getValue() { return vrml.cosmo.MFFloat.getValue(this); }
  /** Gets the value of the field at index position */
  public float get1Value(int index) {return vrml.cosmo.MFFloat.getIndexedValue(index, this); }


  /**
   * Frees native resources when collected, then runs the superclass finalizer.
   */
  protected void finalize() throws Throwable
  {
    freeResources();
    super.finalize();
  }

  /**
   * Private, so no code outside this class creates instances with new.
   */
  private EventOutMFFloat() {}
}
