// Stand-in: replaces Oracle's EXPLAIN PLAN statement, which H2 lacks:
// EXPLAIN PLAN [SET STATEMENT_ID = 'id'] [INTO table] FOR statement writes the plan of the
// statement as rows of PLAN_TABLE (created by oracle-dictionary.sql). The plan is H2's own (its
// EXPLAIN): one row for the statement, NESTED LOOPS when it joins tables, and per table a full
// scan or an access by an index with the index's scan under it. cb.smg.datasource.CBDataSource
// hands every statement text run through a Statement to execute first.
package oracle;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ExplainPlan {
	private static final Pattern EXPLAIN = Pattern.compile("\\s*EXPLAIN\\s+PLAN\\s+(?:SET\\s+STATEMENT_ID\\s*=\\s*'((?:[^']|'')*)'\\s+)?"
		+ "(?:INTO\\s+(\\S+)\\s+)?FOR\\s+(.*)", Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
	/** A table in H2's plan: "OWNER"."TABLE" [alias] followed by its access comment. */
	private static final Pattern ACCESS = Pattern.compile("\"([^\"]+)\"\\.\"([^\"]+)\"(?: \"[^\"]+\")?\\s*/\\* ([^ ]+?)(\\.tableScan)?(?:: (.*?))? \\*/");

	/**
	 * Returns false for any other statement; an EXPLAIN PLAN one is run here and gives true.
	 */
	public static boolean execute(Connection conn, String sql) throws SQLException {
		Matcher explain = EXPLAIN.matcher(sql);
		if (!explain.matches())
			return false;
		String statement = explain.group(3).trim();
		Statement st = conn.createStatement();
		PreparedStatement insert = null;
		try {
			ResultSet rs = st.executeQuery("EXPLAIN " + statement);
			rs.next();
			String plan = rs.getString(1);
			insert = conn.prepareStatement("INSERT INTO " + (explain.group(2) == null ? "PLAN_TABLE" : explain.group(2))
				+ " (STATEMENT_ID, TIMESTAMP, OPERATION, OPTIONS, OBJECT_OWNER, OBJECT_NAME, ID, PARENT_ID, DEPTH,"
				+ " ACCESS_PREDICATES) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?)");
			insert.setString(1, explain.group(1) == null ? null : explain.group(1).replace("''", "'"));
			insert.setTimestamp(2, new Timestamp(System.currentTimeMillis()));
			int id = 0;
			addRow(insert, statement.split("\\s+")[0].toUpperCase() + " STATEMENT", null, null, null, id, null, 0, null);
			Matcher access = ACCESS.matcher(plan);
			int tables = 0;
			while (access.find())
				tables++;
			int parent = 0;
			if (tables > 1)
				addRow(insert, "NESTED LOOPS", null, null, null, parent = ++id, Integer.valueOf(0), 1, null);
			int depth = tables > 1 ? 2 : 1;
			access.reset();
			while (access.find()) {
				if (access.group(4) != null) {
					addRow(insert, "TABLE ACCESS", "FULL", access.group(1), access.group(2), ++id, Integer.valueOf(parent), depth, null);
					continue;
				}
				int table = ++id;
				addRow(insert, "TABLE ACCESS", "BY INDEX ROWID", access.group(1), access.group(2), table, Integer.valueOf(parent), depth, null);
				String index = access.group(3);
				addRow(insert, "INDEX", access.group(5) == null ? "FULL SCAN" : "RANGE SCAN", index.substring(0, index.indexOf('.')),
					index.substring(index.indexOf('.') + 1), ++id, Integer.valueOf(table), depth + 1, access.group(5));
			}
		} finally {
			st.close();
			if (insert != null)
				insert.close();
		}
		return true;
	}

	private static void addRow(PreparedStatement insert, String operation, String options, String owner, String name, int id,
			Integer parent, int depth, String predicates) throws SQLException {
		insert.setString(3, operation);
		insert.setString(4, options);
		insert.setString(5, owner);
		insert.setString(6, name);
		insert.setInt(7, id);
		insert.setObject(8, parent);
		insert.setInt(9, depth);
		insert.setString(10, predicates);
		insert.executeUpdate();
	}
}
