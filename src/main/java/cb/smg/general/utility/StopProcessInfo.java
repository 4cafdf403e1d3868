package cb.smg.general.utility;

/**
 * Holds a flag telling a running process that it should stop.
 */
public class StopProcessInfo {
	/**
	 * Plain, non-volatile field; visibility of a write from another thread rests on the callers.
	 */
	public boolean stopProcessNeeded = false;
}
