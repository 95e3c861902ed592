package vrml.cosmo;

/**
 * Native set and get for a single integer field, addressed by the trailing Object handle.
 */
public final class SFInt32
{
  public static native void setValue( int value, Object sfInt32)
   throws IllegalArgumentException;

  public static native int getValue(Object sfInt32);
}
