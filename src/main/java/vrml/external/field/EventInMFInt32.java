package vrml.external.field;

/** eventIn of MFInt32 type */
public class EventInMFInt32 extends vrml.external.field.EventIn
{


  /** Sets the entire value of this MFInt32 */
  public void setValue(int value[]) throws java.lang.IllegalArgumentException {
    vrml.cosmo.MFInt32.setValue(value,this);
  }
  /** Sets the value of the field at index position */
  public void set1Value(int index, int value) throws java.lang.IllegalArgumentException {
    // Changes only the element at index; setValue replaces the whole list.
    vrml.cosmo.MFInt32.setIndexedValue(index, value,this);
  }


  protected void finalize() throws Throwable
  {
    freeResources();
    super.finalize();
  }

  /**
   * Private, so no code outside this class creates instances with new.
   */
  private EventInMFInt32() { }


}
