package vrml.external.exception;

/**
 * Thrown by the player; unchecked, as the vrml.cosmo bridge declares RuntimeException.
 */
public class InvalidVrmlException extends RuntimeException
{
  public InvalidVrmlException(String s) { super(s); }
}
