package netscape.plugin;

/**
 * Stand-in for Netscape's plug-in base class, which the browser supplied; here it is empty.
 */
public class Plugin {
}
