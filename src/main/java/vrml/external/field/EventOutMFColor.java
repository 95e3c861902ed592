package vrml.external.field;

/** eventOut of MFColor type */

public class EventOutMFColor extends vrml.external.field.EventOutMField
{
  /** Gets the entire value of this MFColor */
  public float[][] getValue() { return vrml.cosmo.MFColor.getValue(this); }
  /** Gets the value of the field at index position */
  public float[] get1Value(int index){ return vrml.cosmo.MFColor.getIndexedValue(index, this); }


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
  private EventOutMFColor() {}

}
