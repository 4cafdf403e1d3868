/*
 * Holds one instance created when the class loads. Its static log entry points accept their
 * arguments and return without recording anything, and the three exp accessors return null.
 */
package cb.smg.general.utility;

public class CBLog implements Runnable{

	private static CBLog _this = null;
	
	static{
		_this = new CBLog();
	}	

	public static void addSystemLog(CBBag inBag, CBBag outBag, String sException) {
	}
	
	public static void addUserLog( CBBag inBag, int nReturnCode, String sMessage ) {
	}

	public static void addPerformanceLog(long lTransactionID, String sServiceName,
			long freeMemoryBefore, long freeMemoryAfter, String startDate,
			String startTime, String endDate, String endTime, long elapsedTime) {
	}

	
		
	public static synchronized CBSystemLogExp getSystemLogExp() {
		return null;
	}

	public static synchronized CBUserLogExp getUserLogExp() {
		return null;
	}

	public static synchronized CBPerformanceLogExp getPerformanceLogExp() {
		return null;
	}

	public void run() {
	}


}
