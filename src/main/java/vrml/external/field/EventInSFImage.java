package vrml.external.field;

/** eventIn of SFImage type */

public class EventInSFImage extends vrml.external.field.EventIn
{
  /** Sets the value of this SFImage field */
  public void setValue( int width, int height,
			int components, byte data[]) throws java.lang.IllegalArgumentException{
    vrml.cosmo.SFImage.setValue(width,height,components,data,this);
  }



  /**
   * Frees native resources when collected; setValue hands all four image arguments to native code.
   */
  protected void finalize() throws Throwable
  {
    freeResources();
    super.finalize();
  }

  private EventInSFImage() {}
}
