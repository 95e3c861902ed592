/** A class without a package on the class path, for the class loader tests. */
public class OnClassPath {
}
