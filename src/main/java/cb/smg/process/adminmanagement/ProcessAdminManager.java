package cb.smg.process.adminmanagement;

import cb.smg.process.management.ProcessInfo;

import java.util.Hashtable;

/**
 * Administration of processes: the operations (islemAdi) whose items are traced.
 */
public class ProcessAdminManager {
	private static Hashtable loggedIslems = new Hashtable();

	public static void setIslemLogging(String islemAdi, boolean logging) {
		if (logging)
			loggedIslems.put(islemAdi, islemAdi);
		else
			loggedIslems.remove(islemAdi);
	}

	public static boolean isIslemLogging(ProcessInfo processInfo) {
		return processInfo.islemAdi != null && loggedIslems.containsKey(processInfo.islemAdi);
	}
}
