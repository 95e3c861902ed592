package vrml.external.field;

/** eventIn of MFRotation type */

public class EventInMFRotation extends vrml.external.field.EventIn
{
  /** Sets the entire value of this MFRotation */
  public void setValue(float value[][]) throws java.lang.IllegalArgumentException {
    vrml.cosmo.MFRotation.setValue(value,this);
  }
  /** Sets the value of the field at index position */
  public void set1Value(int index, float value[]) throws java.lang.IllegalArgumentException{
     // Changes only the rotation at index; setValue replaces the whole list.
     vrml.cosmo.MFRotation.setIndexedValue(index, value,this);
  }


  protected void finalize() throws Throwable
  {
    freeResources();
    super.finalize();
  }

  /**
   * Private, so no code outside this class creates instances with new.
   */
  private EventInMFRotation() { }

}
