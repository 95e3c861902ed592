package vrml.cosmo;

/**
 * Native set and get for a single boolean field, addressed by the trailing Object handle.
 */
public final class SFBool
{
 public static native void setValue( boolean value, Object sfBool)
   throws IllegalArgumentException;

 public static native boolean getValue(Object sfBool);
}
