package cb.smg.pom;

import java.util.Vector;

/**
 * Pool of the POM objects of a transaction. This library creates none, so there is nothing to
 * release and no unclosed one to report.
 */
public class POMPool {
	public static void release() {
	}

	/**
	 * Names of the POM objects the transaction left open.
	 */
	public static Vector checkUnclosedResources(long trxID) {
		return new Vector();
	}
}
