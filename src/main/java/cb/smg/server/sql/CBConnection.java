package cb.smg.server.sql;

import java.sql.Connection;

/**
 * A connection handed out by cb.smg.datasource.CBDataSource.
 */
public interface CBConnection extends Connection
{
	/**
	 * Throws CBTimeoutError 1205 when the current process has been asked to stop.
	 */
	public void needToBeStopped();
}
