/*
 * Adds to ConstField a getSize method implemented in native code.
 */
package vrml;

public class ConstMField extends ConstField {

    public native int getSize();

}
