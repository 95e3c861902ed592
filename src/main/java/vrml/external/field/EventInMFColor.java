package vrml.external.field;

/** eventIn of MFColor type */

public class EventInMFColor extends vrml.external.field.EventIn
{
  /** Sets the entire value of this MFColor */
  public void setValue(float value[][]) throws java.lang.IllegalArgumentException {
    vrml.cosmo.MFColor.setValue(value,this);
  }
  /** Sets the value of the field at index position */
  public void set1Value(int index, float value[]) throws java.lang.IllegalArgumentException {
    vrml.cosmo.MFColor.setIndexedValue(index, value,this);
  }


  /**
   * Frees native resources when collected; EventIn defines no finalize of its own.
   */
  protected void finalize() throws Throwable
  {
    freeResources();
    super.finalize();
  }

  /**
   * Private, so no code outside this class creates instances with new.
   */
  private EventInMFColor() { }

}
