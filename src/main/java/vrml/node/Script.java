/*
 * Loads script classes by name through a shared class loader, creates an instance, reports it to
 * native code, and passes each batch of events to hooks that subclasses override. The static
 * loader is made on first load, reused by later loads, and dropped when LoadMethod is -1.
 */
package vrml.node;

import vrml.BaseNode;
import vrml.Event;
import vrml.Field;

public abstract class Script extends BaseNode {
  static ClassLoader loader = null;

  /**
   * When set, debugPrint writes each message to both standard output and the browser console.
   */
  static boolean debug = false;
  static private void debugPrint(String msg ) {
          if (debug)
          {
                  System.out.println(msg);
                  vrml.Browser.print(msg);
          }
  }
  /**
   * LoadMethod 1 selects the IE loader, -1 only discards the cached loader and returns, and any
   * other value uses the default loader.
   */
  public static void mainloadClass( String CurrentURL, String ClassName, int nRef, int LoadMethod ) {
     try {
         boolean UseIECosmoClassLoader = false;
         
         if (LoadMethod == 1) {
                UseIECosmoClassLoader = true;
         } else if (LoadMethod == -1) {
               if (debug)
                    System.out.println("Discarding the old class loader");

               loader = null;
               return;
         }

         // Created only once, so later calls reuse this loader and only change its URL.
         if (loader == null) {
            if (UseIECosmoClassLoader) {
              loader = new vrml.IECosmoClassLoader();
            }
            else {
               loader = new vrml.CosmoClassLoader();
            }
         }

         if (loader == null) return;

         Class classType = null;
         if (UseIECosmoClassLoader) {
            ((vrml.IECosmoClassLoader)loader).setUrl( CurrentURL );
            debugPrint("Calling loadClass");
            classType = ((vrml.IECosmoClassLoader)loader).loadClass(ClassName,
                                                        true);
            debugPrint("Returned from loadClass class = " + classType );
         }
         else {
            ((vrml.CosmoClassLoader)loader).setUrl( CurrentURL );
            classType = ((vrml.CosmoClassLoader)loader).loadClass(ClassName,
                                                        true);
         }

         if (classType == null) return;
         debugPrint("Loaded the class " + CurrentURL + " as class " + classType.getName());
         // Needs a public no-argument constructor; the new instance is then tied to the native
         // reference nRef.
         Script script = (Script)classType.newInstance();
         debugPrint("Created new instance of " + classType.getName() );
         script.objectReady(nRef,classType.getName());
      } catch (Throwable ignore) { 
         debugPrint("Ooops...something went wrong with loading of the script class");
      }
   }

   public static void main(String[] args)
   {
      System.out.println("You are using Nexternet Player " +
                         "java classes with an older version of Cosmo " +
                         "or Nexternet Player");
   }
  native void objectReady(int objectRef, String className );

  public String toString() {
    return vrml.cosmo.FieldString.toString(this);
  }

  public void initialize() {
  }

  protected final native Field getField(String fieldName);
  protected final native Field getEventOut(String fieldName);
  protected final native Field getEventIn(String fieldName);


  /**
   * Synchronized, so two batches never run at once on the same script; only the first count
   * entries are read, so count must not exceed events.length.
   */
  public synchronized void processEvents(int count, Event[] events) {
    for (int i = 0; i < count; i++ )
       processEvent( events[i] );
  }

  public void processEvent(Event event) {
  }
  public void eventsProcessed() {
  }
  public void shutdown() {
  }

}
