package altera.util;

import java.util.concurrent.ConcurrentLinkedQueue;

/** Shutdown manager that waits for each registered event in turn and exits
 * the application once all of them are set.
 */
public class ShutdownManager {

    /**
     * Events are waited for in the order they were registered.
     */
    private final ConcurrentLinkedQueue<EventAndWhoTuple> shutdownWaitList;    
    private final Event shuttingDown = new Event();
    
    public ShutdownManager() {
        shutdownWaitList = new ConcurrentLinkedQueue<EventAndWhoTuple>();
        // Registered first, so the application cannot exit until this event is set.
        addEventToWaitFor(shuttingDown);
        Thread thShutdown = new SDThread();
        thShutdown.start();
    }
    
    public Event getShuttingDownEvent() {return shuttingDown;}

    class EventAndWhoTuple {
        public final Throwable who;
        public final Event event;
        public EventAndWhoTuple(Event event, Throwable who) {
            this.event = event;
            this.who = who;
        }
    };

    /**
     * Registers an event that must be set before the application exits
     * @param event to wait for
     */
    public void addEventToWaitFor(Event event) {
        // The Throwable only records the registering caller's stack; it is never thrown.
        EventAndWhoTuple e = new EventAndWhoTuple(event, new Throwable());
        shutdownWaitList.add(e);
    }

    class SDThread extends Thread {
        public void run() {
            while (true) {
                // Events added while an earlier one is being waited for are still waited for, but
                // once the queue is found empty the process exits.
                EventAndWhoTuple tuple = shutdownWaitList.poll();
                if (tuple == null) {
                    System.exit(0);
                    return;
                }
                try {
                    Event e = tuple.event;
                    e.waitUntilSet();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
