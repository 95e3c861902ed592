package vrml.cosmo;

/**
 * Native set and get for one color, held as a float array, on the given field handle.
 */
public final class SFColor
{
  public static native void setValue( float value[], Object sfColor)
    throws IllegalArgumentException;

  public static native float[] getValue(Object sfColor);

}
