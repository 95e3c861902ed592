/*
 * Lets threads wait for a class load: doWait blocks only while this object is still a value in the
 * given table, and doNotify wakes every waiter.
 */
package vrml;

import java.util.Hashtable;

public class PendingObject {

    public synchronized void doWait(Hashtable cache) throws InterruptedException {
	if (cache.contains(this)) {
	    try {
		wait();
	    } catch (InterruptedException e) {
		throw e;
	    }
	}
    }

    public synchronized void doNotify() {
	notifyAll();
    }
};
