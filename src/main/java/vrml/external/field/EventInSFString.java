package vrml.external.field;

/** eventIn of SFString type */

public class EventInSFString extends vrml.external.field.EventIn
{

  /** Sets the value of this SFString field */
  public void setValue(String value) { vrml.cosmo.SFString.setValue(value,this); }



  /**
   * Frees native resources when collected, then runs the superclass finalizer, once.
   */
  protected void finalize() throws Throwable
  {
    freeResources();
    super.finalize();
  }

  private EventInSFString() {    }

 }
