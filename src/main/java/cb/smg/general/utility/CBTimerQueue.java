package cb.smg.general.utility;

/**
 * This class maintains the queue for the timers and handler to manage timer
 * expiration
 * 
 */
public class CBTimerQueue implements Runnable {

    private final static long DAYINMILLIS = 86400000l;
    private static CBTimerQueue instance = null;
    private CBTimer head = null;
    private Thread thread = null;
    private boolean running = false;
    private final static Object lock = new Object();

    static {
        // The dispatcher thread starts when the class is loaded, so getInstance always returns a
        // queue with a started thread.
        instance = new CBTimerQueue();

        instance.thread = new Thread(instance, "CBTIMERQUEUE");

        instance.running = true;
        instance.thread.start();
    }

    public synchronized void addTimer(CBTimer timer) {

        timer.calcExpireTime();

        CBTimer curr = head;
        CBTimer prev = null;

        // Using >= places a timer after others with the same expiry, so equal expiries run in
        // insertion order.
        while (curr != null && timer.expireTime >= curr.expireTime) {
            prev = curr;
            curr = curr.next;
        }

        if (prev == null) {
            head = timer;
        } else {
            prev.next = timer;
        }

        timer.setRunning(true);
        timer.next = curr;

        // Wakes the dispatcher so it recomputes its wait for a possibly earlier head.
        notify();

    }

    public void run() {

        /**
         * This run method will reside as a dispatcher to manage and logically
         * manipulate the entries which is been put into the queue by addTimer
         * method.
         */

        try {
            while (running) {
                try {
                    synchronized (this) {
                        // The monitor is held across execute, so timers run on this thread while
                        // holding the queue lock.
                        long waittime = execute();
                        // termination check
                        if (!running) {
                            return;
                        }

                        // A wait time of 0 means the queue is empty, and waits until addTimer,
                        // removeTimer or stop notifies.
                        wait(waittime);
                    }
                } catch (Exception exception) {
                    // exceptionu goruntulemeye gerek yok
                }
            }
        } catch (Exception exception) {
            running = false;
        }
    }

    public static CBTimerQueue getInstance() {
        return instance;
    }

    public synchronized void removeTimer(CBTimer timer) {

        CBTimer curr = head;
        CBTimer prev = null;

        while (curr != null) {

            // Matches by identity, and only the first occurrence is unlinked.
            if (timer != curr || timer.hashCode() != curr.hashCode()) {
                prev = curr;
                curr = curr.next;
            } else {
                if (prev == null) {
                    head = curr.next;
                } else {
                    prev.next = curr.next;
                }
                break;
            }
        }

        // These fields are reset even when the timer was not in the queue.
        timer.expireTime = 0L;
        timer.setRunning(false);
        timer.next = null;

        notify();
    }

    public Thread getThread() {
        return thread;
    }

    /**
     * stop()
     * 
     * Stops the dispatcher thread of the queue.
     */

    public synchronized void stop() {
        running = false;
        notify();
    }

    private CBTimerQueue() {

    }

    /**
     * execute()
     * 
     * Executes and removes all expired timers and returns the time to wait
     * until the next timer expires, or 0 if the queue is empty.
     */

    private long execute() {

        CBTimer timer = null;
        for (long waittime = 0;;) {

            timer = head;

            if (timer == null)
                return 0;

            // For example, an expiry of 1500 at time 1200 gives 300.
            waittime = timer.expireTime - System.currentTimeMillis();

            if (waittime <= 0) {
                // Removed even when execute throws, so a failing timer runs once.
                try {
                    timer.execute();
                } finally {
                    removeTimer(timer);
                }
            }

            // short pause before checking the queue again
            try {
                // Releases the queue lock briefly so other threads can add or remove timers
                // between expirations.
                wait(2);
            } catch (Exception e) {
            }

            if (waittime <= 0)
                continue;
            return waittime;
        }
    }
}
