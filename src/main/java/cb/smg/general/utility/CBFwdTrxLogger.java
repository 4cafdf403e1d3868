/*
 * Records a forwarded transaction in the SMG transaction log tables through JDBC. insertLog writes
 * the header row and then the bag's text fragments. updateLog later changes that row's status; for
 * a reversal request it also marks the reversal log. Each call takes its own connection from
 * CBDataSource and turns auto-commit off. It commits only after every row count checks out, and on
 * any failure it rolls back, logs, and throws a CBException.
 */
package cb.smg.general.utility;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.util.Date;

public class CBFwdTrxLogger extends CBTrxLogger implements CBSimpleTypeConstants {

	/**
	 * Eight placeholders in column order; insertLog binds STARTTIME as a millisecond string and
	 * leaves ENDTIME and CONTENT null.
	 */
	public static final String insertLogSql =
		"INSERT INTO SMG.SMG_TRANSACTION_LOG (CTRXID, TRXID, SERVICENAME, STATUS, STARTTIME, ENDTIME, CONTENT,USERID) VALUES (?,?,?,?,?,?,?,?)";
	public static final String updateRLogSql =
		"UPDATE SMG.SMG_TRANSACTION_LOG SET STATUS = ?, ENDTIME = ? WHERE CTRXID = ?";
	public static final String updateFLogSql =
		"UPDATE SMG.SMG_TRANSACTION_LOG SET STATUS = ?, ENDTIME = ? WHERE TRXID = ?";
	public static final String updateLogForRevSql =
		"UPDATE SMG.SMG_TRANSACTION_LOG SET STATUS = ? WHERE CTRXID = ? AND (STATUS = ? OR STATUS = ?)";
	public static final String insertBagLogSql =
		"INSERT INTO SMG.SMG_TRANSACTION_BAG_LOG (TRXID,PARTNUM,BAGCONTENT) VALUES (?,?,?)";

	/**
	 * Kullanici Tarafindan Gonderilen CBBag i loglar.
	 *
	 * @param uID  Kullanici
	 * @param cTrxID  Client a ait trx
	 * @param trxID  Verilen Transaction Id
	 * @param logBag  Loglanacak bag
	 * @param logStatus  Transaction'in loglandigi anki durumu
	 * @exception CBException
	 */
	public static void insertLog(
		String uID,
		String cTrxID,
		long trxID,
		CBBag logBag,
		int logStatus)
		throws CBException {
		Connection conn = null;
		PreparedStatement pStmt = null;
		PreparedStatement pStmt1 = null;

		try {
			int k = 0;
			conn = CBDataSource.getConnectionNew();
			conn.setAutoCommit(false);

			pStmt = conn.prepareStatement(insertLogSql);
			pStmt.setString(1, cTrxID);
			pStmt.setLong(2, trxID);
			pStmt.setString(3, logBag.getServiceName());
			pStmt.setLong(4, logStatus);
			pStmt.setString(5, String.valueOf(new Date().getTime()));
			pStmt.setString(6, null);
			pStmt.setString(7, null);
			pStmt.setString(8, uID);

			k = pStmt.executeUpdate();
			// Bag fragments are written only after exactly one header row was inserted; any other
			// count aborts with TRANSACTION_LOG_INSERT_ERROR and nothing is committed.
			if (k == 1) {
				pStmt1 = conn.prepareStatement(insertBagLogSql);
				// formatBag splits the bag into text fragments and fragment i is stored with
				// PARTNUM i, so a bag split in three gives parts 0, 1 and 2 under one TRXID.
				String[] bagParts = formatBag(logBag);
				for (int i = 0; i < bagParts.length; i++) {
					pStmt1.setLong(1, trxID);
					pStmt1.setInt(2, i);
					pStmt1.setString(3, bagParts[i]);
					if (pStmt1.executeUpdate() != 1) {
						throw new CBException(CBSMGExceptions.TRANSACTION_LOG_BAG_INSERT_ERROR, null);
					}
				}
				conn.commit();
			} else {
				throw new CBException(CBSMGExceptions.TRANSACTION_LOG_INSERT_ERROR, null);
			}
		} catch (CBException e) {
			// CBException is caught before Exception so the specific codes raised above pass
			// through unchanged instead of being rewrapped; a failing rollback is ignored so the
			// original error is the one thrown.
			try {
				if (conn != null)
					conn.rollback();
			} catch (Exception e1) {
			}
			CBLogManager.log(
				CBLogManager.SYS_ERROR,
				"CBFwdTrxLogger.insertLog",
				new StringBuffer("SMG_TRANSACTION_LOG a kayit atilamadi. CTrxID: ").append(cTrxID).append(" TrxID: ").append(trxID).toString());
			throw e;
		} catch (Exception e) {
			try {
				if (conn != null)
					conn.rollback();
			} catch (Exception e1) {
			}
			CBLogManager.log(
				CBLogManager.SYS_ERROR,
				"CBFwdTrxLogger.insertLog",
				new StringBuffer("SMG_TRANSACTION_LOG a kayit atilamadi. CTrxID: ").append(cTrxID).append(" TrxID: ").append(trxID).toString());
			// Any other failure, such as an SQLException or a NullPointerException from a null
			// logBag, becomes TRANSACTION_LOG_INSERT_DB_ERROR with its message under key 8.
			CBBag errorBag = CBBagFactory.createBag();
			errorBag.put(8, e.getMessage());
			throw new CBException(CBSMGExceptions.TRANSACTION_LOG_INSERT_DB_ERROR, errorBag);
		} finally {
			CBDataSource.closeStatement(pStmt1);
			CBDataSource.closeStatement(pStmt);
			CBDataSource.closeConnection(conn);
		}
	}

	/**
	 * Requires that exactly one transaction-log row changes; the reversal-pending status takes its
	 * own path that also touches the reversal log, and either path commits once at the end or
	 * rolls back whole.
	 */
	public static void updateLog(String cTrxID, long trxID, int logStatus) throws CBException {
		Connection conn = null;
		PreparedStatement pStmt = null;
		try {
			int k = 0;
			conn = CBDataSource.getConnectionNew();
			conn.setAutoCommit(false);
			switch (logStatus) {
				// Reversal request: reversal-log rows for this TRXID not in status 2 are first set
				// to STAT_SEND_REV_TO_ESI with a numeric millisecond timestamp and MANUALREV 0.
				case STAT_TRX_REV_PENDING :
					pStmt = conn.prepareStatement(
						"UPDATE SMG.SMG_REVERSAL_LOG SET STATUS = ? ,TIMESTAMP = ?,MANUALREV =? WHERE TRXID = ? AND STATUS <> 2");
					pStmt.setLong(1, STAT_SEND_REV_TO_ESI);
					pStmt.setLong(2, new Date().getTime());
					pStmt.setLong(3, 0);
					pStmt.setLong(4, trxID);
					pStmt.execute();
					// The transaction row then moves to STAT_TRX_REV_PENDING only while it is
					// STAT_TRX_END or STAT_TRX_REV_FAILED; a count other than one throws, and the
					// rollback also undoes the reversal-log update.
					pStmt = conn.prepareStatement(
						"UPDATE SMG.SMG_TRANSACTION_LOG SET STATUS = ? WHERE CTRXID = ? AND (STATUS = ? OR STATUS = ?)");
					pStmt.setLong(1, STAT_TRX_REV_PENDING);
					pStmt.setString(2, cTrxID);
					pStmt.setLong(3, STAT_TRX_END);
					pStmt.setLong(4, STAT_TRX_REV_FAILED);
					k = pStmt.executeUpdate();
					if (k != 1) {
						if (k > 1) {
							CBLogManager.log(
								CBLogManager.SYS_ERROR,
								"CBFwdTrxLogger.updateLog",
								new StringBuffer("SMG_TRANSACTION_LOG da birden fazla kay\u00fdt var. CTrxID: ").append(cTrxID).append(" TrxID: ").append(trxID)
									.append(" Status : ").append(logStatus).toString());
						}
						throw new CBException(CBSMGExceptions.TRANSACTION_LOG_UPDATE_REVERSAL_ERROR, null);
					}
					break;
				default :
					// A client id of "0" selects the row by numeric TRXID, any other by CTRXID; a
					// null cTrxID throws here and surfaces as TRANSACTION_LOG_UPDATE_DB_ERROR.
					if (cTrxID.equals("0")) {
						pStmt = conn.prepareStatement("UPDATE SMG.SMG_TRANSACTION_LOG SET STATUS = ?, ENDTIME = ? WHERE TRXID = ?");
						pStmt.setLong(3, trxID);
					} else {
						pStmt = conn.prepareStatement("UPDATE SMG.SMG_TRANSACTION_LOG SET STATUS = ?, ENDTIME = ? WHERE CTRXID = ?");
						pStmt.setString(3, cTrxID);
					}
					// Parameter 3 is bound inside the branches because its type depends on the
					// chosen WHERE column; status and ENDTIME, as millisecond text, are shared.
					pStmt.setLong(1, logStatus);
					pStmt.setString(2, String.valueOf(new Date().getTime()));
					k = pStmt.executeUpdate();
					if (k != 1) {
						if (k > 1) {
							CBLogManager.log(
								CBLogManager.SYS_ERROR,
								"CBFwdTrxLogger.updateLog",
								new StringBuffer("SMG_TRANSACTION_LOG da birden fazla kay\u00fdt var. CTrxID: ").append(cTrxID).append(" TrxID: ").append(trxID)
									.append(" Status : ").append(logStatus).toString());
						}
						throw new CBException(CBSMGExceptions.TRANSACTION_LOG_UPDATE_ERROR, null);
					}
					break;
			}
			conn.commit();
		} catch (CBException e) {
			try {
				if (conn != null)
					conn.rollback();
			} catch (Exception e1) {
			}
			CBLogManager.log(
				CBLogManager.SYS_ERROR,
				"CBFwdTrxLogger.updateLog",
				new StringBuffer("SMG_TRANSACTION_LOG guncellenemedi. CTrxID: ").append(cTrxID).append(" TrxID: ").append(trxID).append(" Status : ").append(
					logStatus).toString());
			throw e;
		} catch (Exception e) {
			try {
				if (conn != null)
					conn.rollback();
			} catch (Exception e1) {
			}
			CBLogManager.log(
				CBLogManager.SYS_ERROR,
				"CBFwdTrxLogger.updateLog",
				new StringBuffer("SMG_TRANSACTION_LOG guncellenemedi. CTrxID: ").append(cTrxID).append(" TrxID: ").append(trxID).append(" Status : ").append(
					logStatus).toString());
			CBBag errorBag = CBBagFactory.createBag();
			errorBag.put(8, e.getMessage());
			throw new CBException(CBSMGExceptions.TRANSACTION_LOG_UPDATE_DB_ERROR, errorBag);
		} finally {
			CBDataSource.closeStatement(pStmt);
			CBDataSource.closeConnection(conn);
		}
	}

	public static boolean deleteLog(String cTrxID, String trxID) throws CBException {
		return true;
	}
}
