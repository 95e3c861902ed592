package vrml.external.field;

import java.util.Vector;

import vrml.cosmo.Browser;

/** An event out value specifies the current value of the field */

public class EventOut
{

 /**
  * Maps index to Wrapper for the path outside the plugin; slot 0 stays null, so every stored index
  * is at least 1.
  */
 static Vector lookupVector;
 static int index;

 static {
  lookupVector = new Vector(25,5);
  lookupVector.insertElementAt(null,0);   // To insure index>0
  index=1;
 }

  /**
   * Looks up the Wrapper that advise stored under index; every Throwable, including one from the
   * observer, is swallowed.
   */
  private static void fireObserver(int index, double timeStamp) { // support function for IE
    try {
      Wrapper wrapper = (Wrapper) lookupVector.elementAt(index);
      wrapper.eventOutObserver.callback( wrapper.eventOut,
                         timeStamp, wrapper.obj );
    } catch (Throwable t) { /* ignore */ }
  }

  public int getType(){
   return type;
  }

  public void advise(vrml.external.field.EventOutObserver eventOutObserver, Object obj) {

    if (Browser.getBrowserType(null)) {
      adviseNative( eventOutObserver, obj ); // for Netscape Navigator
      return;
    }

    // The following is used only for ActiveX

    Wrapper wrapper = new Wrapper(eventOutObserver,this,obj);

    // Keeps the size ahead of index, so insertElementAt never gets an index past the size. On the
    // first call, with index 1 and size 1, the size becomes 26.
    lookupVector.ensureCapacity(index+5);
    if (lookupVector.size()<=index+1) lookupVector.setSize(index+25);
    lookupVector.insertElementAt(wrapper,index); // save this info so we can direct callbacks
      // register the lookup index with the native side, then move to the next slot
      adviseNativeIE(index++,obj);
  }

  private native void adviseNativeIE( int index, Object obj);

  protected native void freeResources();

  private native void adviseNative( EventOutObserver eventOutObserver, Object obj);

  private long identifier;
  private long fieldindex;
  private long scene;
  private int type;
}
