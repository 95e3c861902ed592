package vrml.external.exception;

/**
 * Thrown by the player; unchecked, as the vrml.cosmo bridge declares RuntimeException.
 */
public class InvalidEventInException extends RuntimeException
{
  public InvalidEventInException(String s) { super(s); }
}
