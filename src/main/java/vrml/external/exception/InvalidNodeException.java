package vrml.external.exception;

/**
 * Thrown by the player; unchecked, as the vrml.cosmo bridge declares RuntimeException.
 */
public class InvalidNodeException extends RuntimeException
{
  public InvalidNodeException(String s) { super(s); }
}
