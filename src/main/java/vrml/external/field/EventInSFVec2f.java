package vrml.external.field;

/** eventIn of SFVec2f type */

public class EventInSFVec2f extends vrml.external.field.EventIn
{
  /** Sets the value of this SFVec2f field */
  public void setValue(float value[]) throws java.lang.IllegalArgumentException {
   vrml.cosmo.SFVec2f.setValue(value,this);
  }



  /**
   * Frees native resources when collected; setValue expects exactly one two-component vector.
   */
  protected void finalize() throws Throwable
  {
    freeResources();
    super.finalize();
  }

  private EventInSFVec2f() {  }

 }
