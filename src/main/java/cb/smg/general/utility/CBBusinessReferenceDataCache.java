/*
 * Maps each reference data name to its table name and data column names, read from
 * SMG.BUSINESS_REFDATA_MAP and the ALL_TAB_COLUMNS dictionary view. The single instance is created
 * by its field initializer and loaded by the static block that follows. That order matters because
 * the block calls refresh on that instance. Entries live in the inherited CBCache store with no
 * size limit, so getReferenceTable is a plain lookup.
 */
package cb.smg.general.utility;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Hashtable;
import java.util.Vector;

public class CBBusinessReferenceDataCache extends CBCache {

	private static CBBusinessReferenceDataCache _this = new CBBusinessReferenceDataCache();

	private Hashtable refDataCache = new Hashtable();

	static {
		refresh();
	}

	protected Object readForLRU(String key) {
		return null;
	}

	public static CBBusinessReferenceDataCache getInstance() {
		return _this;
	}

	public  CBBusinessReferenceDataInfo getReferenceTable(String name) {
	    return (CBBusinessReferenceDataInfo) getFromCache(name);
	}

	public static void refresh() {
		_this.refresh(null, true);
	}

	private CBBusinessReferenceDataCache() {
		super("BUSINESSREFERENCEDATA");
	}

	public void refresh(String refreshOnly, boolean notifyManager) {

		Connection conn = null;
		Statement stmt = null;
		Statement stmtCols = null;
		ResultSet rset = null;
		ResultSet rsetCols = null;
		try {
			// Entries are dropped before reloading, so a lookup during refresh finds nothing for
			// names not yet reread.
			clearCache();
			conn = CBDataSource.getConnection();
			stmt = conn.createStatement();
			rset = stmt.executeQuery("SELECT REFDATANAME, TABLENAME FROM SMG.BUSINESS_REFDATA_MAP");
			while(rset.next()){
				String refDataName = rset.getString("REFDATANAME");
				String tableName = rset.getString("TABLENAME");
				// TABLENAME must be OWNER.TABLE, e.g. "SMG.RATES" gives owner "SMG" and table
				// "RATES"; a name without a dot throws here, outside the per-table try, and fails
				// the whole refresh.
				int idx = tableName.indexOf(".");
				String owner = tableName.substring(0, idx);
				String tableNameWOOwner = tableName.substring(idx + 1);
				try {
					stmtCols = conn.createStatement();
					rsetCols = stmtCols.executeQuery("SELECT COLUMN_NAME FROM ALL_TAB_COLUMNS WHERE TABLE_NAME = '" + tableNameWOOwner + "' AND OWNER = '" + owner + "'");
					CBBusinessReferenceDataInfo info = new CBBusinessReferenceDataInfo();
					info.setTableName(tableName);
					Vector cols = new Vector();
					while(rsetCols.next()){
						String colName = rsetCols.getString("COLUMN_NAME");
						// The bookkeeping columns OID, STATUS and LASTUPDATED are left out, so
						// queries return data columns only.
						if (!colName.equals("OID") && !colName.equals("STATUS") && !colName.equals("LASTUPDATED")) {
							cols.addElement(colName);
						}
					}
					info.setColumnNames(cols.toArray());
					put2Cache(refDataName, info);
				}
				catch(Exception e) {

				}
				finally {
					cb.smg.datasource.CBDataSource.closeResultSet(rsetCols);
					cb.smg.datasource.CBDataSource.closeStatement(stmtCols);
				}
			}
			rset.close();
			if (notifyManager) {
				notifyManager(refreshOnly);
			}
			this.refreshSuccess = true;
		}
		catch (Exception e) {
			CBLogManager.log(CBLogManager.SYS_ERROR_CRITICAL, "CBBusinessReferenceDataCache.refresh", "Exception = " + e.getMessage());
			this.refreshSuccess = false;
		} finally {
			CBDataSource.closeResultSet(rset);
			CBDataSource.closeStatement(stmt);
			CBDataSource.closeConnection(conn);
		}
	}
}
