/*
 * Finds the scene browser serving an applet and forwards its calls, all but the native getNode, to
 * the static natives in vrml.cosmo.Browser with itself as the handle. getBrowser loads a native
 * library once on Microsoft VMs and waits. It then either reads a page embed through JavaScript
 * with retries or builds a standalone instance, and sets baseUrl on both paths. The print
 * overloads share the library check.
 */
package vrml.external;

import java.applet.Applet;

import netscape.javascript.JSObject;
import netscape.plugin.Plugin;

import vrml.external.exception.InvalidNodeException;
import vrml.external.exception.InvalidVrmlException;

public class Browser extends Plugin
{

 public String getName() { return vrml.cosmo.Browser.getName(this); }

 public String getVersion() { return vrml.cosmo.Browser.getVersion(this); }

 public float getCurrentSpeed() { return vrml.cosmo.Browser.getCurrentSpeed(this); }

 public float getCurrentFrameRate() {
  return vrml.cosmo.Browser.getCurrentFrameRate(this);
 }

 public String getWorldURL() { return vrml.cosmo.Browser.getWorldURL(this); }

 public void replaceWorld(Node nodes[]) throws IllegalArgumentException {
   vrml.cosmo.Browser.replaceWorld(nodes, this);
 }

 public void loadURL( String url[], String param[] ) {
   vrml.cosmo.Browser.loadURL(url,param, this);
 }
 public void setDescription(String description) {
  vrml.cosmo.Browser.setDescription(description, this);
 }

 public Node[] createVrmlFromString(String vrmlSyntax) throws InvalidVrmlException {
  // The Object[] from the native call is cast to Node[], which succeeds only if its runtime type
  // is Node[] or a subtype; otherwise a ClassCastException escapes rather than
  // InvalidVrmlException.
  return (vrml.external.Node[])vrml.cosmo.Browser.createVrmlFromString(vrmlSyntax, this);
 }

 public void createVrmlFromURL(String url[],Node node,String event) {
  vrml.cosmo.Browser.createVrmlFromURL(url,node,event, this);
 }

 public native Node getNode(String name) throws InvalidNodeException;

 public void addRoute(final Node fromNode, final String fromEventOut,
                      final Node toNode, final String toEventIn) throws IllegalArgumentException {
  vrml.cosmo.Browser.addRoute(fromNode, fromEventOut, toNode, toEventIn, this);
 }

 public void deleteRoute(final Node fromNode, final String fromEventOut,
                         final Node toNode, final String toEventIn) throws IllegalArgumentException {
  vrml.cosmo.Browser.deleteRoute(fromNode, fromEventOut, toNode, toEventIn, this);
 }

 public static Browser getBrowser( Applet applet ) {
  // An empty frame name with index 0 selects the first embed of the applet's own document.
  return getBrowser( applet, "", 0 );
 }

 /**
  * Shared by getBrowser and print, and set after the first load attempt whether it succeeds or
  * throws, so the load is not repeated.
  */
 static boolean dllLoaded = false;

 public static Browser getBrowser( Applet applet, String frame, int index ) {
  if (applet == null) {
    System.out.println("Nexternet Player:Browser:getBrowser: Applet pointer is NULL.\n");
    return null;
  }

  if (System.getProperty("java.vendor").startsWith("Microsoft"))
   if (!dllLoaded) {
    try {                                  // try to load the native library for the Microsoft VM
      System.loadLibrary("nx10_msjava");
      dllLoaded=true;
    } catch (Throwable e) {
      dllLoaded=true;
    }
   }

  try {
   // Every call pauses about one second before looking for the browser; an interrupt only shortens
   // the pause.
   Thread.sleep( 1000 );
  } catch (InterruptedException e) {}

  // True takes the JavaScript embed lookup; false builds a standalone instance that keeps the
  // frame name and index.
  if ( vrml.cosmo.Browser.getBrowserType(applet) ) {
    Browser browser = null;

    // retry multiple times in case we haven't loaded yet

    for (int retry = 0; retry < 25; retry++) {
     // we're running inside netscape
     try {
      JSObject window = JSObject.getWindow(applet);
      // An empty frame reads document.embeds[index] of the applet's window; otherwise the lookup
      // goes through parent.frames[frame].document.embeds[index].
      if ( frame.equals("") ) {
        browser = (Browser) ((JSObject) (
                ((JSObject) window.getMember("document"))
                .getMember("embeds"))).getSlot(index);
      } else {
        browser = (Browser) ((JSObject) (((JSObject) (
                ((JSObject) (
                ((JSObject) (
                ((JSObject) window.getMember("parent"))
                .getMember("frames"))).getMember(frame))).getMember("document")))
                .getMember("embeds"))).getSlot(index);
      }
     } catch (Exception e) {
      // the plugin pointer can't be reached, so give up

       System.out.println("Cosmo Player: Browser::getBrowser: Plugin pointer not available.");
       // Any exception here, including a failed cast to Browser, ends the search at once with null
       // instead of retrying.
       return null;
     }

      // Only an empty slot is retried, and each miss sleeps 500 ms, so 25 misses add 12.5 s on top
      // of the first second.
      if (browser != null) break;
      try {
       Thread.sleep( 500 );
      } catch (InterruptedException e) {}
    }

    if (browser == null) {
      System.out.println("Cosmo Player: Browser::getBrowser: Failed to get browser pointer from Netscape 25 times, giving up...");
      return null;
    }

   // Both branches set baseUrl from the code base after they obtain the instance, because the
   // private constructor leaves it null.
   browser.baseUrl=applet.getCodeBase().toString();
   return browser;
  } else {
    // not running inside the Netscape plugin
    Browser browser = new Browser( frame, index );
    browser.baseUrl=applet.getCodeBase().toString();

    return browser;
  }

 }

 /**
  * Repeats the one-time library check so printing works even if getBrowser was never called; the
  * cosmo print then turns null into "null".
  */
 public static synchronized void print( String x ) {
   if (System.getProperty("java.vendor").startsWith("Microsoft"))
    if (!dllLoaded) {
     try {                                  // try to load the native library for the Microsoft VM
      System.loadLibrary("nx10_msjava");
      dllLoaded=true;
     } catch (Throwable e) {
      dllLoaded=true;
     }
    }

   vrml.cosmo.Browser.print( x  );
 }

 /**
  * Each primitive overload formats its argument as text and reuses the String print, so all output
  * takes one path.
  */
 public static void print(char c)  {print(String.valueOf(c)); }
 public static void print(int i)   {print(String.valueOf(i)); }
 public static void print(long l)  {print(String.valueOf(l)); }
 public static void print(float f) {print(String.valueOf(f)); }
 public static void print(double d){print(String.valueOf(d)); }
 public static void print(boolean b){print(b?"true":"false");}

/**
 * Public; getBrowser fills it with the applet code base as text.
 */
public String baseUrl;

   private String frameName;

   private int index;

   /**
    * Used by the non-JavaScript branch of getBrowser; keeps the requested frame name and embed
    * index.
    */
   private Browser( String frame, int i ) {
     frameName = frame;
     index = i;

     baseUrl=null;
 }
}
