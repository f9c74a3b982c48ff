/*
 * Runs two tasks, runA and runB, on their own threads and reports which one finished first.
 * waitFor starts both threads, then waits on the shared lock until a task sets its finished flag
 * or a failure is recorded. The task that finishes or fails first interrupts the other thread.
 * waitFor rethrows a failure wrapped in a RuntimeException. Afterwards getA or getB return a
 * result only for a task whose finished flag is set.
 */
package altera.util;

public abstract class MultiThread<A, B> {
    public enum Completed {
        ADONE, BDONE
    }

    private A resA = null;
    private B resB = null;

    private boolean finishedA;
    private boolean finishedB;
    private Throwable failure;

    private Thread runningA;
    private Thread runningB;

    private Object lock = new Object();

    /**
     * Threads are created here but only started by waitFor, and Thread.start throws on a second
     * call, so waitFor can run once per instance.
     */
    public MultiThread() {
        runningA = new RunItA();
        runningB = new RunItB();
    }

    public Completed waitFor() throws InterruptedException {
        runningA.start();
        runningB.start();
        synchronized (lock) {
            // The loop re-checks its condition after each wake-up, and because finishedA is tested
            // first, ADONE is reported when both tasks have finished.
            while (!finishedA && !finishedB && failure == null) {
                lock.wait();
            }
            if (finishedA) {
                return Completed.ADONE;
            } else if (finishedB) {
                return Completed.BDONE;
            } else {
                throw new RuntimeException(failure);
            }
        }
    }

    public A getA() {
        if (finishedA) {
            return resA;
        } else {
            throw new IllegalStateException("runA hasn't completed");
        }
    }

    public B getB() {
        if (finishedB) {
            return resB;
        } else {
            throw new IllegalStateException("runB hasn't completed");
        }
    }

    /**
     * Records the failure, wakes waitFor and interrupts the other task while holding the lock.
     */
    private void fail(Throwable th, Thread other) {
        synchronized (lock) {
            failure = th;
            lock.notify();
            other.interrupt();
        }
    }

    protected abstract A runA() throws InterruptedException;

    protected abstract B runB() throws InterruptedException;

    class RunItA extends Thread {
        @Override
        public void run() {
            try {
                resA = runA();
                synchronized (lock) {
                    finishedA = true;
                    lock.notify();
                    runningB.interrupt();
                }
            } catch (InterruptedException e) {
                return;
            } catch (Throwable th) {
                fail(th, runningB);
            }
        }
    }

    class RunItB extends Thread {
        @Override
        public void run() {
            try {
                resB = runB();
                synchronized (lock) {
                    finishedB = true;
                    lock.notify();
                    runningA.interrupt();
                }
            } catch (InterruptedException e) {
                return;
            } catch (Throwable th) {
                fail(th, runningA);
            }
        }
    }

}
