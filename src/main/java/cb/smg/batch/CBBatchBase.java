/*
 * Runs the DDL a batch job needs around a bulk load and marks a savepoint to return to. dropIndex
 * and createIndex both read the table's rows from SMG.SMG_BATCH_INDEXES through readIndexes and
 * turn each row into one DROP or CREATE statement. A job therefore calls dropIndex before the load
 * and createIndex after it with the same table name. Each statement runs through execute on a
 * connection it takes and closes itself. Any SQLException becomes a CBException whose ID depends
 * on the operation (1143 create, 1147 drop, 1151 truncate), with the driver's message in the bag.
 */
package cb.smg.batch;

import cb.smg.general.utility.CBBag;
import cb.smg.general.utility.CBBagFactory;
import cb.smg.general.utility.CBDataSource;
import cb.smg.general.utility.CBException;
import cb.smg.process.management.CBProcess;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Vector;

/**
 * DDL and savepoints for batch jobs, reached by reflection from
 * cb.smg.general.utility.CBDataSource. Tables are named SCHEMA.TABLE. The indexes a job drops
 * before a bulk load and creates again after it are listed per table in SMG.SMG_BATCH_INDEXES.
 */
public class CBBatchBase {
	/**
	 * One fixed label, so rollbackTo returns to the latest addSavePoint of the current process's
	 * transaction. Both calls need a process bound to the thread, since currentProcess() is null
	 * otherwise.
	 */
	private static final String SAVEPOINT = "BATCH";
	private static final String indexSql =
		"SELECT INDEXNAME, COLUMNLIST, UNIQUENESS FROM SMG.SMG_BATCH_INDEXES WHERE TABLENAME = ?";

	public static void addSavePoint() throws CBException {
		CBProcess.currentProcess().getTransaction().addSavePoint(SAVEPOINT);
	}

	public static void rollbackTo() throws CBException {
		CBProcess.currentProcess().getTransaction().rollbackTo(SAVEPOINT);
	}

	public static void createIndex(String tableName) throws CBException {
		// The schema is the text before the first dot ("SMG.T" gives "SMG"), and the index names
		// are qualified with it. A name with no dot makes substring throw
		// StringIndexOutOfBoundsException.
		String schema = tableName.substring(0, tableName.indexOf('.'));
		Vector indexes = readIndexes(tableName, 1143);
		for (int i = 0; i < indexes.size(); i++) {
			String[] index = (String[]) indexes.elementAt(i);
			// A row {"IX_A", "C1, C2", "1"} on SMG.T gives CREATE UNIQUE INDEX SMG.IX_A ON SMG.T
			// (C1, C2). Any uniqueness other than "1" gives a plain index.
			execute(new StringBuffer("CREATE ").append(index[2].equals("1") ? "UNIQUE " : "")
					.append("INDEX ").append(schema).append(".").append(index[0]).append(" ON ")
					.append(tableName).append(" (").append(index[1]).append(")").toString(), 1143);
		}
	}

	public static void dropIndex(String tableName) throws CBException {
		String schema = tableName.substring(0, tableName.indexOf('.'));
		Vector indexes = readIndexes(tableName, 1147);
		for (int i = 0; i < indexes.size(); i++) {
			String[] index = (String[]) indexes.elementAt(i);
			execute("DROP INDEX " + schema + "." + index[0], 1147);
		}
	}

	public static void truncateTable(String tableName) throws CBException {
		execute("TRUNCATE TABLE " + tableName, 1151);
	}

	/**
	 * The table's batch indexes as {name, columns, uniqueness}; a failed read is errorID.
	 */
	private static Vector readIndexes(String tableName, int errorID) throws CBException {
		Vector indexes = new Vector();
		Connection conn = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			conn = CBDataSource.getConnection();
			ps = conn.prepareStatement(indexSql);
			// Upper-cased so that a table name passed in lower case still matches rows stored in
			// upper case.
			ps.setString(1, tableName.toUpperCase());
			rs = ps.executeQuery();
			while (rs.next())
				indexes.add(new String[] {rs.getString("INDEXNAME"), rs.getString("COLUMNLIST"),
						rs.getString("UNIQUENESS")});
		} catch (SQLException e) {
			throw exception(errorID, e.getMessage());
		} finally {
			CBDataSource.closeResultSet(rs);
			CBDataSource.closeStatement(ps);
			CBDataSource.closeConnection(conn);
		}
		return indexes;
	}

	private static void execute(String sql, int errorID) throws CBException {
		Connection conn = null;
		Statement st = null;
		try {
			conn = CBDataSource.getConnection();
			st = conn.createStatement();
			st.execute(sql);
		} catch (SQLException e) {
			throw exception(errorID, e.getMessage());
		} finally {
			CBDataSource.closeStatement(st);
			CBDataSource.closeConnection(conn);
		}
	}

	private static CBException exception(int id, String message) {
		CBBag errorBag = CBBagFactory.createBag();
		// Key 8 is CBBagKeys.DESCRIPTION.
		errorBag.put(8, message);
		return new CBException(id, errorBag);
	}
}
