package cb.smg.general.utility;

/**
 * Base class for timers that are scheduled on the CBTimerQueue.
 */

public abstract class CBTimer {

	/**
	 * Delay and expiry are in milliseconds. next links this timer into the queue's sorted list and
	 * is set only by CBTimerQueue.
	 */
	long delay = 0L;
	long expireTime = 0L;
	protected boolean running = false;
	CBTimer next = null;

	/**
	 * Creates a timer that expires after the given delay in milliseconds.
	 */

	public CBTimer(long delay) {
		this.delay = delay;
	}

	/**
	 * resume()
	 *
	 * resumes the timer
	 */
	public void resume() {
		start();
	}

	/**
	 * start()
	 * 
	 * starts timer
	 */
	public void start() {
		CBTimerQueue.getInstance().addTimer(this);
	}

	public abstract void execute();

	/**
	 * calcExpireTime()
	 * 
	 * Calculates the timer expire time
	 */

	void calcExpireTime() {
		// Expiry is absolute wall-clock time. For example, a delay of 500 at time 1000 gives 1500.
		expireTime = System.currentTimeMillis() + delay;
	}

	/**
	 * stop()
	 * 
	 * stops the timer which is started, if not started has no effect
	 */
	public void stop() {
		CBTimerQueue.getInstance().removeTimer(this);
		synchronized (this) {
			// Wakes any thread waiting on this timer's monitor.
			notify();
		}
	}

	/**
	 * suspend()
	 * 
	 * Suspends the timer which is started, keeping the remaining time as the delay
	 */
	public void suspend() {
		// Read before removal, because removeTimer resets expireTime to 0.
		long exTime = expireTime;
		CBTimerQueue.getInstance().removeTimer(this);
		delay = exTime - System.currentTimeMillis();
	}

	/**
	 * returns the duration for a timer to expire time
	 */

	public int getDurationToExpire() {
		// Negative once the expiry time has passed while the timer is still queued.
		return running ? (int) (expireTime - System.currentTimeMillis()) : 0;
	}

	/**
	 * returns if the timer is running
	 */

	public boolean isRunning() {
		return running;
	}

	/**
	 * @param delay
	 *            The delay to set.
	 */
	public void setDelay(long delay) {
		if (delay < 0) {
			String message = new StringBuffer("Invalid Delay : ").append(delay).toString();
			CBLogManager.logException(CBLogManager.SYS_ERROR, new StringBuffer(getClass().getName()).append(".setDelay").toString(), "IllegalArgumentException", 0, message, null);
			throw new IllegalArgumentException(message);
		}
		// A new delay is ignored while the timer is running.
		if (!running) {
			this.delay = delay;
		}
	}

	void setRunning(boolean state) {
		running = state;
	}
}
