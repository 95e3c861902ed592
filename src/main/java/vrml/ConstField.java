package vrml;

/**
 * A field that may be read but not written, as a node's eventOut.
 */
public class ConstField extends Field {
}
