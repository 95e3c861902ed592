package vrml.external.field;

/** eventIn of SFColor type */

public class EventInSFColor extends vrml.external.field.EventIn
{
  /** Sets the value of this SFColor field */
  public void setValue(float value[]) throws java.lang.IllegalArgumentException{
    vrml.cosmo.SFColor.setValue(value,this);
  }



  /**
   * Frees native resources when collected; setValue expects one red, green, blue triple.
   */
  protected void finalize() throws Throwable
  {
    freeResources();
    super.finalize();
  }

  private EventInSFColor() { }

 }
