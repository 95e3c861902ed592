/*
 * Native whole-array and per-index accessors for a float list field; the trailing Object is the
 * field handle, which the event wrappers supply as themselves.
 */
package vrml.cosmo;

public final class MFFloat
{

 public static native void setValue( float value[], Object mfFloat)
  throws IllegalArgumentException;

 public static native void setIndexedValue( int index, float value,
                 Object mfFloat) throws IllegalArgumentException;

  public static native float[] getValue(Object mfFloat);

  public static native float getIndexedValue(int index,Object mfFloat);
}
