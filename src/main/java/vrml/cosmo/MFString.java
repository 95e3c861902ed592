/*
 * Native whole-array and per-index accessors for a string list field; the trailing Object names
 * the field, and the event wrappers pass themselves there.
 */
package vrml.cosmo;

public final class MFString
{

  public static native void setValue( String value[], Object mfString)
    throws IllegalArgumentException;

  public static native void setIndexedValue( int index, String value,
                 Object mfString) throws IllegalArgumentException;

  public static native String[] getValue(Object mfString);

  public static native String getIndexedValue(int index,Object mfString);

}
