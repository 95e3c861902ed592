/*
 * Native whole-array and per-index accessors for an integer list field; the trailing Object is the
 * field handle, which the event wrappers pass as themselves.
 */
package vrml.cosmo;

public final class MFInt32
{
 public static native void setValue( int value[], Object mfInt32)
  throws IllegalArgumentException;

 public static native void setIndexedValue( int index, int value,
                Object mfInt32) throws IllegalArgumentException;

 public static native int[] getValue(Object mfInt32);

 public static native int getIndexedValue(int index,Object mfInt32);

}
