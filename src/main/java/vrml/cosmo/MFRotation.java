/*
 * Native accessors for a list of rotations, each element a float array, read or written whole or
 * by index; the trailing Object is the field handle.
 */
package vrml.cosmo;

public final class MFRotation
{

 public static native void setValue( float value[][],
              Object mfRotation) throws IllegalArgumentException;

 public static native void setIndexedValue( int index, float value[],
                    Object mfRotation) throws IllegalArgumentException;

 public static native float[][] getValue(Object mfRotation);

 public static native float[] getIndexedValue(int index,Object mfRotation);

}
