package netscape.security;

/**
 * Stand-in for Netscape's privilege manager. This VM runs without a security manager, so every
 * privilege is already held and a request returns.
 */
public class PrivilegeManager {

    public static void enablePrivilege(String target) {
    }
}
