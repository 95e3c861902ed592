package vrml.external.field;

/** eventIn of MFVec3f type */

public class EventInMFVec3f extends vrml.external.field.EventIn
{
  /** Sets the entire value of this MFVec3f */
  public void setValue(float value[][]) throws java.lang.IllegalArgumentException{
      vrml.cosmo.MFVec3f.setValue(value,this);
  }
  /** Sets the value of the field at index position */
  public void set1Value(int index, float value[])throws java.lang.IllegalArgumentException {
      // Changes only the vector at index; setValue replaces the whole list.
      vrml.cosmo.MFVec3f.setIndexedValue(index,value,this);
  }

  protected void finalize() throws Throwable
  {
    freeResources();
    super.finalize();
  }

  /**
   * Private, so no code outside this class creates instances with new.
   */
  private EventInMFVec3f() { }

 }
