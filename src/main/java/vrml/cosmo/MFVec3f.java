/*
 * Native accessors for a list of three-component vectors, each a float array, set or read whole or
 * by index through the trailing field handle.
 */
package vrml.cosmo;

public final class MFVec3f
{

 public static native void setValue( float value[][],
              Object mfVec3f) throws IllegalArgumentException;

 public static native void setIndexedValue( int index, float value[],
                    Object mfVec3f) throws IllegalArgumentException;

 public static native float[][] getValue(Object mfVec3f);

 public static native float[] getIndexedValue(int index,Object mfVec3f);

}
