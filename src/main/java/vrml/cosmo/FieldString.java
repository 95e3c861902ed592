/*
 * Exposes a single native conversion of a field object to a String, with no Java-side state.
 */
package vrml.cosmo;

final public class FieldString {
  public static native String toString(Object field);
};
