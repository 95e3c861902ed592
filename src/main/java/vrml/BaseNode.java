package vrml;

/**
 * Superclass of vrml.node.Node and vrml.node.Script.
 */
public abstract class BaseNode {
}
