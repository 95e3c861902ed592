package vrml.cosmo;

/**
 * Native set and get for one three-component vector, held as a float array, on the field handle.
 */
public final class SFVec3f
{
 public static native void setValue( float value[], Object sfVec3f)
  throws IllegalArgumentException;

 public static native float[] getValue(Object sfVec3f);

}
