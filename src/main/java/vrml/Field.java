package vrml;

/**
 * A field of a node; the player hands these out and knows which field each stands for.
 */
public class Field {
}
