/*
 * Provides a one-shot flag that threads can block on until another thread sets it. All access goes
 * through this object's monitor. set wakes every waiter, and once set, the flag stays true.
 */
package altera.util;

/**More or less equivalent to a python.threading.Event.*/
public class Event{
	private volatile boolean flag=false;

	public synchronized boolean isSet(){
		return flag;
	}

	public synchronized void set(){
		flag = true;
		notifyAll();
	}

	public synchronized void waitUntilSet() throws InterruptedException{
		// The loop re-checks the flag after each wake, so a spurious wake-up does not return
		// early.
		while(!flag){
			wait();
		}
	}

	public synchronized void waitUntilSet(long timeout) throws InterruptedException{
		long startTime;
		// The remaining time is reduced after each wait. For example, 100 ms with a wake at 40 ms
		// leaves 60. Stopping at zero avoids wait(0), which would block without limit. The method
		// returns silently on timeout, so callers must check isSet.
		while(!flag && timeout>0){
			startTime = System.currentTimeMillis();
			wait(timeout);
			timeout -= System.currentTimeMillis() - startTime;
		}
	}
}
