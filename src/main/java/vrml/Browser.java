package vrml;

/**
 * The browser as a script sees it.
 */
public class Browser {

    public static void print(String x) {
        vrml.cosmo.Browser.print(x);
    }
}
