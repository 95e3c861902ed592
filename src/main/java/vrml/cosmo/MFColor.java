/*
 * Native accessors for a multi-valued color field, either the whole array or one index; the last
 * Object argument is the field handle, which the event classes pass as themselves.
 */
package vrml.cosmo;

public final class MFColor
{

 public static native void setValue( float value[][],
                                     Object mfColor)
  throws IllegalArgumentException;

 public static native void setIndexedValue( int index, float value[],
                Object mfColor) throws IllegalArgumentException;

  public static native float[][] getValue(Object mfColor);

  public static native float[] getIndexedValue(int index,Object mfColor);
}
