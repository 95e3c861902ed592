import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.io.File;
import java.lang.reflect.Constructor;
import java.net.URL;

import netscape.javascript.JSObject;
import vrml.external.Browser;

/**
 * Does the host's part, as the web page and the player would: loads the player's library, makes
 * the applet with its code base, lays out the page inside Netscape and starts the applet.
 */
public class Host
{
  public static void main(String[] args) throws Exception {
    System.loadLibrary("nx10_msjava");
    URL codeBase = new File(args[0]).getAbsoluteFile().toURI().toURL();
    Applet applet = new EventApplet();
    applet.setStub(new AppletStub() {
      public boolean isActive() { return true; }
      public URL getDocumentBase() { return codeBase; }
      public URL getCodeBase() { return codeBase; }
      public String getParameter(String name) { return null; }
      public AppletContext getAppletContext() { return null; }
      public void appletResize(int width, int height) { }
    });

    if ("netscape".equals(System.getProperty("vrml.browser"))) {
      // The embed's peer: the player makes it, so its constructor is private
      Constructor<Browser> peer = Browser.class.getDeclaredConstructor(String.class, int.class);
      peer.setAccessible(true);
      JSObject embeds = new JSObject(), document = new JSObject();
      embeds.setSlot(0, peer.newInstance("", 0));
      document.setMember("embeds", embeds);
      JSObject.getWindow(applet).setMember("document", document);
    }

    applet.init();
    applet.start();
  }
}
