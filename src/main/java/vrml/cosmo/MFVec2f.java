/*
 * Native accessors for a list of two-component vectors, each a float array, set or read whole or
 * by index through the trailing field handle.
 */
package vrml.cosmo;

public final class MFVec2f
{

  public static native void setValue( float value[][], Object mfVec2f)
    throws IllegalArgumentException;

  public static native void setIndexedValue( int index, float value[],
                 Object mfVec2f) throws IllegalArgumentException;

  public static native float[][] getValue(Object mfVec2f);

  public static native float[] getIndexedValue(int index,Object mfVec2f);

}
