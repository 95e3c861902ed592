package vrml.cosmo;

/**
 * Native set and get for one two-component vector, held as a float array, on the field handle.
 */
public final class SFVec2f 
{

  public static native void setValue( float value[], Object sfVec2f)
    throws IllegalArgumentException;

  public static native float[] getValue(Object sfVec2f);

}
