package cb.smg.process.management;

import cb.smg.general.utility.StopProcessInfo;

/**
 * The public descriptor of a CBProcess: what the process is doing, read and written by the
 * service, query and pool code that runs on it.
 */
public class ProcessInfo {
	/** Time spent outside the ESI calls, and the start of the current part of it. */
	public long elapsedTime = 0L, startTime = 0L;
	/** Name of the operation being run; null when none is set. */
	public String islemAdi = null;
	/** Set to stop the process; pooled objects of the process share this instance. */
	public StopProcessInfo sPI = new StopProcessInfo();
	public boolean isPoolCleared = false;
	/** The whole operation runs on the archive. */
	public boolean islemArchive = false;
	/** The running service runs on the archive (an archive operation and a service that may). */
	public boolean archive = false;
	int subState = 0;

	public int getSubState() {
		return subState;
	}

	public boolean isServiceArchive() {
		return archive;
	}

	public boolean isIslemArchive() {
		return islemArchive;
	}
}
