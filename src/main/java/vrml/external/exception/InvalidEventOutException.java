package vrml.external.exception;

/**
 * Thrown by the player; unchecked, as the vrml.cosmo bridge declares RuntimeException.
 */
public class InvalidEventOutException extends RuntimeException
{
  public InvalidEventOutException(String s) { super(s); }
}
