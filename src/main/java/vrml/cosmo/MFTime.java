/*
 * Native whole-array and per-index accessors for a list of double time values; the trailing Object
 * is the field handle supplied by callers.
 */
package vrml.cosmo;

public final class MFTime
{

  public static native void setValue( double value[], Object mfTime)
    throws IllegalArgumentException;

  public static native void setIndexedValue( int index, double value,
                 Object mfTime) throws IllegalArgumentException;

  public static native double[] getValue(Object mfTime);

  public static native double getIndexedValue(int index,Object mfTime);

}
