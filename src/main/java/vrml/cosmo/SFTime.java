package vrml.cosmo;

/**
 * Native set and get for a single double time value on the given field handle.
 */
public final class SFTime
{
  public static native void setValue( double value, Object sfTime)
    throws IllegalArgumentException;

  public static native double getValue(Object sfTime);
}
