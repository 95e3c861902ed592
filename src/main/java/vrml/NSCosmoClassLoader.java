/*
 * Loads classes either on a separate thread or on the caller's thread through a native browser
 * fetch, and reports each outcome to native code through loadFinished. startLoadClass picks the
 * path by VM version, and run calls loadClass and then loadFinished. loadClass coordinates with
 * other loaders through the static CacheObject shared by every instance. A cache hit returns at
 * once, and a thread that finds the class pending waits for it. The thread that registered the
 * pending entry loads the class and stores it with putCache, which wakes the waiters. Class names
 * are cached in slash form.
 */
package vrml;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

import netscape.security.ForbiddenTargetException;
import netscape.security.PrivilegeManager;

public class NSCosmoClassLoader extends ClassLoader implements Runnable {
    /**
     * Static, so one switch controls debug output for every instance.
     */
    static boolean debug = false;
    /**
     * True when the load runs through startLoadClassInNav; loadClass then gets the bytes from
     * native fetchURL instead of readClassBytes over url.
     */
    boolean bInNav = false;
    URL url;
    Class clazz=null;
    String urlName = null;
    /**
     * Passes the name from startLoadClass to run, since Runnable.run takes no arguments.
     */
    private String className;
    private long javaLangObj;

    /**
     * One cache for all instances in this VM, so loaders for different URLs share entries keyed
     * only by class name.
     */
    static CacheObject cache = new CacheObject();

    public NSCosmoClassLoader()
    {
    }

    public synchronized void setUrl(String u) throws MalformedURLException {
        urlName = u;
        // Unlike the string constructor, a malformed string is swallowed here: urlName is set and
        // url keeps its previous value.
        try{url = new URL(u);}catch(MalformedURLException f){if(debug)System.out.println("NS Cosmo Class Loader setUrl: new URL threw an exception");}
    }

    /**
     * Empties both the class table and the pending table of the shared cache.
     */
    public static void clearCaches() {
        if (debug)
            System.out.println("Clearing caches");
        cache.clearCaches();
    }
        
    public NSCosmoClassLoader(URL u) 
    {
        url = u;
    }

    public NSCosmoClassLoader(String u) throws MalformedURLException 
    {
        url = new URL(u);
    }

    public void startLoadClass(String cname) {
        // On a 1.1 VM load on a separate thread, otherwise load through the browser
        if(System.getProperty("java.version").startsWith("1.1")) {
            bInNav = false;
            this.className = cname;
            // For example a version of "1.1.8" gives a new thread running run; other versions run
            // the load on the caller's thread.
            new Thread(this).start();
        } else {
            startLoadClassInNav(cname);
        }
    }

    public void startLoadClassInNav(String cname) {
        bInNav = true;
        this.className = cname;
        run();
    }

    /**
     * Passes null for both arguments to loadFinished when clazz is null after the load.
     */
    public void run() {
        if (debug) {
            System.out.println("Run - Start Load Class for " + className);
        }

        try {
            clazz = loadClass(className, true);
        } catch (ClassNotFoundException e) {
            if (debug) {
                System.out.println("Could not load class " + className);
            }
        }
        if (clazz != null) {
            if (debug) {
                System.out.println("LOADED CLASS for " + className);
            }
            loadFinished(clazz, clazz.getName());
        } else {
            loadFinished(null, null);
        }
    }
    private native void loadFinished(Class c, String cname);

    private native byte[] fetchURL(String filename) throws IllegalArgumentException;

    /**
     * Returns null instead of throwing for most failures. A requested name such as "a.Box" becomes
     * "a/Box" for cache keys and fetching, and is turned back into dots only for findSystemClass.
     */
    public synchronized Class loadClass(String classname, boolean resolve)
    throws ClassNotFoundException {
        byte [] classBytes=null;
        Class t = null;

        if (classname.indexOf('.') != -1){
	    classname = classname.replace('.','/');
        }
        if (debug) {
            System.out.println("Calling getCache for " + classname + " on " + 
                Thread.currentThread());
        }
        t = cache.getCache(classname);
        if (debug) {
            System.out.println("returned from getCache for " + classname + " on " + 
                Thread.currentThread() +" c = "+t);
        }
        if (t == null) {
            if (debug) {
                System.out.println("Calling checkPendingCache for " + classname + " on " + 
                    Thread.currentThread());
            }

            // Another thread is already loading this class: wait for it
            PendingObject p = cache.checkPendingCache(classname);
            if (p != null) {
                try {
                    if (debug) {
                        System.out.println("Waiting for " + classname + " on " + 
                            Thread.currentThread());
                    }
                    // doWait returns at once if the pending object is no longer a value in
                    // cachePending, meaning the loading thread already finished; an interruption
                    // or monitor error just ends the wait, and the cache is checked again.
                    p.doWait(cache.cachePending);
                } catch (InterruptedException e) {
                    if (debug) {
                        System.out.println("InterruptedException while waiting on thread "
                            + Thread.currentThread() + " exception = " + e);
                    }
                } catch (IllegalMonitorStateException e) {
                    if (debug) {
                        System.out.println("IllegalMonitorStateException when calling wait on " 
                            + classname + " on object " + 
                            p + " on thread " + Thread.currentThread() + " exception = " + e);
                    }                               
                }
                if (debug) {
                    System.out.println("End of wait, calling getCache for " + classname + " on " + 
                        Thread.currentThread());
                }
                // If this is still null, for example because the other thread's load failed, this
                // thread goes on to load the class itself.
                t = cache.getCache(classname);
            }
        }

        if (t == null) {
           try{
             // A hit here is still stored with putCache below, which also wakes any threads
             // pending on this name.
             t = findSystemClass(classname.replace('/', '.'));
           }catch(Throwable g){}

           if (t == null) {
                try {
                    try {
                        // A failed privilege request is only logged; the read below goes ahead
                        // regardless.
                        PrivilegeManager.enablePrivilege("UniversalConnect");
                        PrivilegeManager.enablePrivilege("UniversalFileRead");
                        PrivilegeManager.enablePrivilege("UniversalThreadAccess");
                    } catch(ForbiddenTargetException o) {
                        if (debug)
                            System.out.println("NS Privilege request Failed !");
                    } catch(Exception e2) {
                        if (debug)
                            System.out.println("NS Unknown exception while enabling privileges.");
                    }

                    if (debug) {
                        System.out.println("Calling readClassBytes for " + classname + " on " + 
                            Thread.currentThread());
                    }
                    // fetchURL gets the slash name plus ".class", for example "a/Box.class";
                    // readClassBytes resolves the same name against url.
                    if (bInNav) {
                        try {
                            classBytes = fetchURL(classname + ".class");
                        } catch (IllegalArgumentException e) {
                            if (debug) {
                                System.out.println("Could not get the class IOException "
                                    + e);
                            }
                            return null;
                        }
                    } else {
                        try {
                            classBytes = readClassBytes(classname);
                        } catch (IllegalArgumentException e) {
                            if (debug) {
                                System.out.println("readClassBytes threw an exception " + e);
                            }
                            return null;
                        }
                    }
                    if (classBytes == null) {
                        return null;
                    }
                    // A null name lets the class bytes supply the class's own name.
                    t = defineClass(null, classBytes, 0, classBytes.length);
                    if (t == null) {
                        return null;
                    }
                } catch (ClassNotFoundException e) {
                    if (t == null) {
                        if (debug) {
                            System.out.println("Trying to load class threw an exception "
                                +e);
                        }
                        return null;
                    }
                } finally {
                    // A failed load lets the threads waiting for it go on
                    if (t == null) {
                        // Removing the entry before notifying means woken threads, and any later
                        // doWait, see it gone; the woken threads then miss in getCache and load
                        // the class themselves.
                        PendingObject p = (PendingObject) cache.cachePending.remove(classname);
                        if (p != null)
                            p.doNotify();
                    }
                }
          }

          if (debug) {
            System.out.println("Calling putCache for " + classname + " on " + 
                Thread.currentThread());
          }
          // Reached with a non-null class; putCache stores it, notifies any waiters and removes
          // the pending entry.
          cache.putCache(classname, t);
        } else {
            if (debug) {
                System.out.println("GOT FROM CACHE...:-)) class " + t + " " + Thread.currentThread());
            }
        }
        if (resolve) {
          resolveClass(t);
        }
        if (debug)
           System.out.println("Returning class -"+ classname + "- from loadClass" + Thread.currentThread());
        return t;
    }

    private byte[] readClassBytes(String classname) throws ClassNotFoundException {
        try {
            // Resolved relative to url, so a base must have come from setUrl or a constructor; the
            // slash form of the name maps directly to a path.
            URL u = new URL(url, classname+".class");

            URLConnection urlc = u.openConnection();

            urlc.connect();
            
	    ByteArrayOutputStream b = new ByteArrayOutputStream();
	    InputStream is = urlc.getInputStream();
	    byte[] cb = new byte[2048];
	    
	    int len;  
	    try {
	        while ((len = is.read(cb)) > 0) { b.write(cb, 0, len); }
	    } finally {
	        is.close();
	    }
	    return b.toByteArray();

        } catch (MalformedURLException e) {
            if (debug)
                System.out.println("MalformedURLException");
            // Both failures become ClassNotFoundException, which loadClass catches and turns into
            // a null result.
            throw new ClassNotFoundException("Bad class name: " + 
					     classname);
        } catch (IOException e) {
            if (debug)
                System.out.println("IOException");
            throw new ClassNotFoundException("Couldn't read class " +
					     classname);
        }
    }
};
