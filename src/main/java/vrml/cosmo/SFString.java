package vrml.cosmo;

/**
 * Native set and get for a single string field, addressed by the trailing Object handle.
 */
public final class SFString
{

 public static native void setValue( String value,Object sfString)
  throws IllegalArgumentException;

public static native String getValue(Object sfString);

}
