package cb.smg.general.utility;

/**
 * Holds a CBLog; run() has an empty body, so a thread started on it ends at once.
 */
public class CBSystemLogger implements Runnable {
	private CBLog logger;
	static String seperator = "*************************************************************************************";
	/**
	 * CRLF line end, fixed rather than taken from the platform.
	 */
	static String eof = "\r\n";
	static String midSeperator = "----------------------------------------------------";

	/**
	 * Sets the logger.
	 * 
	 * @param logger
	 *            The logger to set
	 */
	public void setLogger(CBLog logger) {
		this.logger = logger;
	}

	/**
	 * Returns the logger.
	 * 
	 * @return CBLog
	 */
	public CBLog getLogger() {
		return logger;
	}

	public void run() {
	}
}
