/*
 * Records reversal transactions in SMG_REVERSAL_LOG and SMG_REVERSAL_BAG_LOG. insertLog writes the
 * header row and the bag's formatted parts in one transaction. updateLog later sets the status,
 * timestamp and manual-reversal flag of one row, also its trial count, or of every row for a trxID
 * whose STATUS is not 2 when cTrxID is 0. Each method takes its own connection from
 * CBDataSource.getConnectionNew and closes it in finally.
 */
package cb.smg.general.utility;


import java.sql.Connection;
import java.sql.PreparedStatement;
import java.util.Date;

public class CBRevTrxLogger extends CBTrxLogger implements
		CBSimpleTypeConstants {

	/**
	 * Placeholder order in these statements matches the set-call indexes used below, so changing a
	 * column list means renumbering those calls.
	 */
	public static final String insertLogSql = "INSERT INTO SMG.SMG_REVERSAL_LOG (CTRXID, TRXID, TIMESTAMP, RETRYCOUNT, STATUS, SERVICENAME, KEY1, KEY2, PROCESSDATE, PROCESSTIME, TRIALCOUNT,MANUALREV) VALUES (?,?,?,?,?,?,?,?,?,?,?,?)";
	public static final String updateLogSql = "UPDATE SMG.SMG_REVERSAL_LOG SET STATUS = ? ,TIMESTAMP = ?,TRIALCOUNT =?,MANUALREV =? WHERE CTRXID =? AND TRXID = ?";
	public static final String updateAllLogSql = "UPDATE SMG.SMG_REVERSAL_LOG SET STATUS = ? ,TIMESTAMP = ?,MANUALREV =? WHERE TRXID = ? AND STATUS <> 2";
	public static final String insertBagLogSql = "INSERT INTO SMG.SMG_REVERSAL_BAG_LOG (CTRXID,PARTNUM,BAGCONTENT) VALUES (?,?,?)";

	public static void insertLog(long cTrxID, long trxID, String serviceName,
			CBBag logBag, int logStatus) throws CBException {
		Connection conn = null;
		PreparedStatement pStmt = null;
		PreparedStatement pStmt1 = null;
		try {
			Date date = new Date();
			conn = CBDataSource.getConnectionNew();

			// Auto-commit is off so that the header row and all bag parts commit or roll back
			// together.
			conn.setAutoCommit(false);
			pStmt = conn.prepareStatement(insertLogSql);
			// A JDBC query timeout of 0 means no time limit.
			pStmt.setQueryTimeout(0);
			pStmt.setLong(1, cTrxID);
			pStmt.setLong(2, trxID);
			pStmt.setLong(3, date.getTime());
			// New rows start with RETRYCOUNT 5, TRIALCOUNT 0 and MANUALREV 0.
			pStmt.setLong(4, 5);
			pStmt.setLong(5, logStatus);
			pStmt.setString(6, serviceName);

			String key1 = "";
			// KEY1 and KEY2 take bag keys 2239 and 2240 when those keys exist, and an empty string
			// otherwise.
			if (logBag.existsBagKey(2239)) {
				key1 = logBag.get(2239).toString();
			}

			pStmt.setString(7, key1);
			String key2 = "";
			if (logBag.existsBagKey(2240)) {
				key2 = logBag.get(2240).toString();
			}
			pStmt.setString(8, key2);

			// dateFormatter is inherited. Its first eight characters become PROCESSDATE and the
			// remaining characters become PROCESSTIME, and both are parsed with Integer.parseInt,
			// so the formatted text must be digits.
			String formattedDate = dateFormatter.format(date);
			pStmt.setInt(9, Integer.parseInt(formattedDate.substring(0, 8)));
			pStmt.setInt(10, Integer.parseInt(formattedDate.substring(8)));
			pStmt.setInt(11, 0);
			pStmt.setInt(12, 0);

			if (pStmt.executeUpdate() != 1)
				throw new CBException(CBSMGExceptions.REVERSAL_LOG_INSERT_ERROR, null);

			pStmt1 = conn.prepareStatement(insertBagLogSql);
			pStmt1.setQueryTimeout(0);
			String[] bagParts = formatBag(logBag);
			// PARTNUM counts from 0 in the order formatBag returns the parts. Each insert must add
			// exactly one row, or the exception path rolls back the header row as well.
			for (int i = 0; i < bagParts.length; i++) {
				pStmt1.setLong(1, cTrxID);
				pStmt1.setInt(2, i);
				pStmt1.setString(3, bagParts[i]);
				if (pStmt1.executeUpdate() != 1)
					throw new CBException(CBSMGExceptions.REVERSAL_LOG_BAG_INSERT_ERROR, null);
			}

			conn.commit();
		} catch (CBException e) {
			try {
				if (conn != null)
					conn.rollback();
			} catch (Exception ee) {
			}
			CBLogManager.log(CBLogManager.SYS_ERROR, "CBRevTrxLogger.insertLog",
					"REVERSAL_LOG a kayit atilamadi. CTrxID: " + cTrxID
							+ " TrxID: " + trxID);
			throw e;
		} catch (Exception e) {
			try {
				if (conn != null)
					conn.rollback();
			} catch (Exception ee) {
			}
			CBLogManager.log(CBLogManager.SYS_ERROR, "CBRevTrxLogger.insertLog",
					"REVERSAL_LOG a kayit atilamadi. CTrxID: " + cTrxID
							+ " TrxID: " + trxID);
			// Any other failure is wrapped as REVERSAL_LOG_INSERT_DB_ERROR, with the cause's
			// message under bag key 8.
			CBBag errorBag = CBBagFactory.createBag();
			errorBag.put(8, e.getMessage());
			throw new CBException(CBSMGExceptions.REVERSAL_LOG_INSERT_DB_ERROR, errorBag);
		} finally {
			CBDataSource.closeStatement(pStmt1);
			CBDataSource.closeStatement(pStmt);
			CBDataSource.closeConnection(conn);
		}
	}

	public static boolean deleteLog(String cTrxID, String trxID)
			throws CBException {
		return true;

	}

	public static boolean updateLog(long cTrxID, long trxID, int logStatus,
			int trialCount, int manualRev) {
		Connection conn = null;
		PreparedStatement pStmt = null;
		try {
			conn = CBDataSource.getConnectionNew();
			long timeStamp = (new Date()).getTime();

			// When cTrxID is 0, the method ignores trialCount and returns true if at least one row
			// changed.
			if (cTrxID == 0) {

				pStmt = conn.prepareStatement(updateAllLogSql);
				pStmt.setQueryTimeout(0);
				pStmt.setLong(1, logStatus);
				pStmt.setLong(2, timeStamp);
				pStmt.setLong(3, manualRev);
				pStmt.setLong(4, trxID);
				if (pStmt.executeUpdate() > 0)
					return true;

				return false;

			}
			pStmt = conn.prepareStatement(updateLogSql);
			pStmt.setQueryTimeout(0);
			pStmt.setLong(1, logStatus);
			pStmt.setLong(2, timeStamp);

			pStmt.setLong(3, trialCount);
			pStmt.setLong(4, manualRev);
			pStmt.setLong(5, cTrxID);
			pStmt.setLong(6, trxID);

			// With a non-zero cTrxID, success means exactly one row matched both ids.
			if (pStmt.executeUpdate() != 1)
				return false;
			return true;
		} catch (Exception e) {
			String message = "Excpt Message : " + e.getMessage()
					+ " REVERSAL_LOG guncellenemedi. CTrxID: " + cTrxID
					+ " TrxID: " + trxID + "Status : " + logStatus;

			CBLogManager.logException(CBLogManager.SYS_ERROR,
					"CBRevTrxLogger.updateLog", e.getClass().getName(), 0,
					message, null);
		} finally {
			CBDataSource.closeStatement(pStmt);
			CBDataSource.closeConnection(conn);
		}
		return false;
	}

}
