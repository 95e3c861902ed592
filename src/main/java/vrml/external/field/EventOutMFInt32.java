package vrml.external.field;

/** eventOut of MFInt32 type */

public class EventOutMFInt32 extends vrml.external.field.EventOutMField
{
  /** Gets the entire value of this MFInt32 */
  public int[] getValue() { return vrml.cosmo.MFInt32.getValue(this); }
  /** Gets the value of the field at index position */
  public int get1Value(int index) { return vrml.cosmo.MFInt32.getIndexedValue(index,this); }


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
  private EventOutMFInt32() {}

}
