package cb.smg.process.adminmanagement;

import cb.smg.process.management.ProcessInfo;

/**
 * Administration of processes: the operations (islemAdi) whose items are traced.
 */
public class ProcessAdminManager {
	/**
	 * This library has no administration that turns tracing on, so no operation is traced.
	 */
	public static boolean isIslemLogging(ProcessInfo processInfo) {
		return false;
	}
}
