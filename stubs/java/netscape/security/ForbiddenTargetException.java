package netscape.security;

/**
 * Stand-in for Netscape's refusal of a privilege; nothing here throws it.
 */
public class ForbiddenTargetException extends RuntimeException {
}
