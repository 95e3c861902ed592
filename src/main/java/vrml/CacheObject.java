/*
 * Caches loaded classes by name in the table itself and keeps, in cachePending, a PendingObject
 * for each name that some thread is still loading. A loader first calls getCache. On a miss,
 * checkPendingCache either returns the existing PendingObject to wait on, or registers a new one
 * and returns null, which makes the caller the loader. putCache then stores the class and wakes
 * the waiters.
 */
package vrml;

import java.util.Hashtable;

public class CacheObject extends Hashtable {
    boolean debug = false;

    /**
     * Maps a class name to the PendingObject that other threads wait on while that class loads;
     * the entry is removed once its waiters have been notified.
     */
    public Hashtable cachePending = new Hashtable();

    public CacheObject() 
    {
    }

    public void clearCaches() {
        clear();
        cachePending.clear();
    }

    /**
     * The class is put before waiters are woken, so a woken thread's getCache finds it; the
     * pending entry is removed only if doNotify returns normally.
     */
    public synchronized void putCache(String classname, Class c) {
	put(classname, c);
	
	if (debug) {
	    System.out.println("Put the class " + classname + " on thread " + 
			       Thread.currentThread());
	}
	
	PendingObject p = (PendingObject)cachePending.get(classname);
	if ( p != null) {

	    if (debug) {
		System.out.println("Calling notify on " + classname + " on object " + 
				   p + " on thread " + Thread.currentThread());
	    }
	    
	    try {
		p.doNotify();
		cachePending.remove(classname);
	    } catch (IllegalMonitorStateException e) {
		if (debug) {
		    System.out.println("IllegalMonitorStateException when calling notify on " + classname + " on object " + 
				       p + " on thread " + Thread.currentThread() + " exception = " + e);
		}				
	    }
	} else if (debug) {
	    System.out.println("Something is really wrong, we put class but there was no pending object for " + classname + " on thread " +
			       Thread.currentThread());
	}
    }
    

    public synchronized Class getCache(String classname) {
	Class t;

	if (debug) {
	    System.out.println("get cache for " + classname + " on thread " + 
			       Thread.currentThread());
	}
	
	t = (Class) get(classname);
	if (t != null) {
	    if (debug) {
		System.out.println("Got the class " + classname + " on thread " +
				   Thread.currentThread());
	    }
	    return t;
	}

	return null;
    }

    /**
     * A null result means the caller now owns the load of this name; a non-null result means
     * another thread registered first. Because the method is synchronized, only one caller per
     * name gets null until the entry is removed or cleared.
     */
    public synchronized PendingObject checkPendingCache(String classname) {
	PendingObject p = (PendingObject) cachePending.get(classname);
        if (p != null) {
	    if (debug) {
		System.out.println("Waiting on " + classname + " on thread " + 
				   Thread.currentThread());
	    }
            return p;
	}

	if (debug) {
	    System.out.println("Inserting pending object for " + classname +
			       " on thread " + 
			       Thread.currentThread());
	}
	p = new PendingObject();
	cachePending.put(classname, p);
	return null;
    }
};
