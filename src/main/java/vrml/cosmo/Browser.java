/*
 * Declares the native bridge for scene-browser operations: each call is a static native that takes
 * the target browser object as its last argument, so callers pass themselves as that handle. Only
 * print has a Java body, and it normalizes null before calling printConsole.
 */
package vrml.cosmo;

import java.applet.Applet;

public final class Browser
{

 public static native String getName(Object browserobj);

 public static native String getVersion(Object browserobj);

 public static native float getCurrentSpeed(Object browserobj);

 public static native float getCurrentFrameRate(Object browserobj);

 public static native String getWorldURL(Object browserobj);

 public static native void replaceWorld(Object nodes[],Object browserobj)
  throws IllegalArgumentException;

 public static native void loadURL( String url[], String param[],
                                    Object browserobj );

 public static native void setDescription(String description, Object browserobj);

 public static native Object[] createVrmlFromString(String vrmlSyntax, Object browserobj)
  throws RuntimeException;

 public static native void createVrmlFromURL(String url[],Object node,String event,Object browserobj);

 public static native void addRoute( Object fromNode, String fromEventOut,
                                     Object toNode, String toEventIn,
                                     Object browserobj )
  throws IllegalArgumentException;

 public static native void deleteRoute( Object fromNode, String fromEventOut,
                                        Object toNode, String toEventIn,
                                        Object browserobj )
 throws IllegalArgumentException;

 public static native boolean getBrowserType(Applet applet);

 /**
  * Static and synchronized, so concurrent print calls are serialized on the class lock before they
  * reach printConsole.
  */
 public synchronized static void print( String x ) {
  // A null argument reaches printConsole as the text "null", so the native side never receives
  // null from here.
  if (x==null) x="null";
  Browser.printConsole( x );
 }

 public native static void printConsole( String x );

 private static long version = 210L;

}
