/*
 * Native accessors for an image field: one setter takes width, height, component count and pixel
 * bytes together, while four getters read each part back separately from the same handle.
 */
package vrml.cosmo;

public final class SFImage
{
  public static native void setValue( int width, int height,
                                      int components, byte data[], Object sfImage)
    throws IllegalArgumentException;

  public static native int getWidth(Object sfImage);
  public static native int getHeight(Object sfImage);
  public static native int getComponents(Object sfImage);
  public static native byte[] getPixels(Object sfImage);
}
