package vrml.external.field;

/** eventIn of SFVec3f type */

public class EventInSFVec3f extends vrml.external.field.EventIn
{

 /** Sets the value of this SFVec3f field */
  public void setValue(float value[]) throws java.lang.IllegalArgumentException {
   vrml.cosmo.SFVec3f.setValue(value,this);
  }



  /**
   * Frees native resources when collected; setValue expects exactly one three-component vector.
   */
  protected void finalize() throws Throwable
  {
    freeResources();
    super.finalize();
  }

  private EventInSFVec3f() { }

 }
