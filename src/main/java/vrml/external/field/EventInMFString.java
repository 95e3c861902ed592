package vrml.external.field;

/** eventIn of MFString type */

public class EventInMFString extends vrml.external.field.EventIn
{
  /** Sets the entire value of this MFString */
  public void setValue(String value[]) throws java.lang.IllegalArgumentException{
    vrml.cosmo.MFString.setValue(value,this);
  }
  /** Sets the value of the field at index position */
  public void set1Value(int index, String value) throws java.lang.IllegalArgumentException {
    // Changes only the string at index; setValue replaces the whole list.
    vrml.cosmo.MFString.setIndexedValue(index,value,this);
  }


  protected void finalize() throws Throwable
  {
    freeResources();
    super.finalize();
  }

  /**
   * Private, so no code outside this class creates instances with new.
   */
  private EventInMFString() {}
}
