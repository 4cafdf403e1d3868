package cb.smg.general.utility;

import java.sql.Connection;
import java.sql.PreparedStatement;

/**
 * Runnable holding a CBLog that the caller supplies through setLogger.
 */
public class CBPerformanceLogger implements Runnable {
	private Connection connection = null;
	private PreparedStatement ps = null;
	private CBLog logger;
public CBPerformanceLogger() {};
/**
 * Sets the logger.
 * @param newLogger The logger to set
 */
public void setLogger(CBLog newLogger) {
	logger = newLogger;
}

/**
 * Returns the logger.
 * @return CBLog
 */
public CBLog getLogger() {
	return logger;
}

/**
 * @see java.lang.Runnable#run()
 */
public void run() {
	}

}
