package vrml.cosmo;

/**
 * Native set and get for one rotation, held as a float array, on the given field handle.
 */
public final class SFRotation 
{

 public static native void setValue( float value[],
              Object sfRotation) throws IllegalArgumentException;

 public static native float[] getValue(Object sfRotation);

}
