package vrml.cosmo;

/**
 * Native set and get for a single float field, addressed by the trailing Object handle.
 */
public final class SFFloat
{
 public static native void setValue( float value, Object sfFloat)
  throws IllegalArgumentException;

 public static native float getValue(Object sfFloat);
}
