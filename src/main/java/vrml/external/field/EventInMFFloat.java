package vrml.external.field;

/** eventIn of MFFloat type */

public class EventInMFFloat extends vrml.external.field.EventIn
{
  /** Sets the entire value of this MFFloat */
  public void setValue(float value[]) throws java.lang.IllegalArgumentException {
    vrml.cosmo.MFFloat.setValue(value,this);
  }
  /** Sets the value of the field at index position */
  public void set1Value(int index, float value) throws java.lang.IllegalArgumentException {
    // Changes only the element at index; setValue replaces the whole list.
    vrml.cosmo.MFFloat.setIndexedValue(index, value,this);
  }


  protected void finalize() throws Throwable
  {
    freeResources();
    super.finalize();
  }

  /**
   * Private, so no code outside this class creates instances with new.
   */
  private EventInMFFloat() { }
}
