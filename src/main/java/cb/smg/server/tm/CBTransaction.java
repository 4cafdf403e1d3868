package cb.smg.server.tm;

import cb.smg.general.utility.CBBag;
import cb.smg.general.utility.CBBagFactory;
import cb.smg.general.utility.CBException;
import cb.smg.general.utility.CBSMGExceptions;
import cb.smg.general.utility.CBSessionInfo;
import cb.smg.general.utility.CBTimeoutError;
import cb.smg.process.management.CBProcess;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Savepoint;
import java.util.Hashtable;

/**
 * The transaction of a process: one JDBC connection, taken at begin() with autocommit off and
 * closed at commit or rollback, which cb.smg.datasource.CBDataSource hands out on the process's
 * thread meanwhile. A timer set by setTrxTimeOut runs from begin(); when it expires the
 * transaction is timed out, the process is asked to stop and commit() refuses.
 */
public class CBTransaction {
	/** States: not begun or cleared, begun, rolled back, committed. */
	public static final int STATE_NONE = 0;
	public static final int STATE_ACTIVE = 1;
	public static final int STATE_ROLLEDBACK = 2;
	public static final int STATE_COMMITTED = 3;

	public long transactionID = 0L;

	private CBProcess process;
	private Connection connection = null;
	private int state = STATE_NONE;
	private boolean rollbackOnly = false;
	private volatile boolean timedOut = false;
	private long trxTimeOut = 0L;
	private CBTrxTimer timer = new CBTrxTimer(this);
	private Hashtable savePoints = new Hashtable();

	public CBTransaction(CBProcess process) {
		this.process = process;
	}

	public void begin() throws CBException, SQLException {
		Connection conn = cb.smg.datasource.CBDataSource.getConnectionNew();
		try {
			conn.setAutoCommit(false);
		} catch (SQLException e) {
			conn.close();
			throw e;
		}
		connection = conn;
		state = STATE_ACTIVE;
		if (trxTimeOut > 0) {
			timer.setDelay(trxTimeOut);
			timer.start();
		}
	}

	/**
	 * The physical connection while the transaction is begun, else null.
	 */
	public Connection getConnection() {
		return state == STATE_ACTIVE ? connection : null;
	}

	public void commit() throws SQLException {
		if (state != STATE_ACTIVE)
			return;
		if (timedOut)
			throw new CBTimeoutError(CBSMGExceptions.TRANSACTION_TIMEOUT);
		timer.stop();
		connection.commit();
		state = STATE_COMMITTED;
		closeConnection();
	}

	/**
	 * Rolls back a begun transaction; does nothing otherwise, e.g. after commit.
	 */
	public void rollback() throws SQLException {
		if (state != STATE_ACTIVE)
			return;
		timer.stop();
		state = STATE_ROLLEDBACK;
		try {
			connection.rollback();
		} finally {
			closeConnection();
		}
	}

	/**
	 * Marks a savepoint under the label; the session's last-update data follows it. Does nothing
	 * while the transaction is not begun.
	 */
	public void addSavePoint(String label) throws CBException {
		if (state != STATE_ACTIVE)
			return;
		try {
			savePoints.put(label, connection.setSavepoint(label));
		} catch (SQLException e) {
			throw exception(1138, e.getMessage());
		}
		CBSessionInfo.performAddSavePointOnLU();
	}

	public void rollbackTo(String label) throws CBException {
		if (state != STATE_ACTIVE)
			return;
		Savepoint savePoint = (Savepoint) savePoints.get(label);
		if (savePoint == null)
			throw exception(1148, "No savepoint " + label);
		try {
			connection.rollback(savePoint);
		} catch (SQLException e) {
			throw exception(1148, e.getMessage());
		}
		CBSessionInfo.performRollbackToOnLU();
	}

	public void setRollbackOnly() {
		rollbackOnly = true;
	}

	public boolean isRollbackNeeded() {
		return rollbackOnly;
	}

	/**
	 * Marks that a statement of this transaction changed data. Commit and rollback end every
	 * begun transaction alike, so nothing here needs the mark.
	 */
	public void setFinaliseTrx() {
	}

	public int getState() {
		return state;
	}

	/**
	 * Timeout in milliseconds of the next begin(); 0 for none.
	 */
	public void setTrxTimeOut(long timeOut) {
		trxTimeOut = timeOut;
	}

	public boolean isTimedOut() {
		return timedOut;
	}

	public CBTrxTimer getTimer() {
		return timer;
	}

	/**
	 * Makes the transaction ready for the next begin(); transactionID is kept.
	 */
	public void clear() {
		timer.stop();
		state = STATE_NONE;
		rollbackOnly = false;
		timedOut = false;
		savePoints.clear();
	}

	/**
	 * Called by the timer when the timeout expires.
	 */
	void timeOut() {
		timedOut = true;
		process.setStopProcess(true);
	}

	private void closeConnection() {
		savePoints.clear();
		try {
			connection.close();
		} catch (SQLException e) {
		}
		connection = null;
	}

	private static CBException exception(int id, String message) {
		CBBag errorBag = CBBagFactory.createBag();
		errorBag.put(8, message);
		return new CBException(id, errorBag);
	}
}
