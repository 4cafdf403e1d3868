package cb.smg.general.utility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Hashtable;

import org.junit.After;
import org.junit.Test;

/**
 * Rows of server type "i4" and JVM 904, which the running configuration does not read.
 */
public class CBDBPropertiesTest {

	private static void sql(String sql, Object... args) throws Exception {
		Connection conn = CBDataSource.getConnection();
		PreparedStatement ps = conn.prepareStatement(sql);
		for (int i = 0; i < args.length; i++)
			ps.setObject(i + 1, args[i]);
		ps.executeUpdate();
		ps.close();
		conn.close();
	}

	private static String row(String table, String owner, String key) throws Exception {
		Connection conn = CBDataSource.getConnection();
		PreparedStatement ps = conn.prepareStatement("SELECT VALUE, DISASTERVALUE, KEYMODE FROM SMG." + table + " WHERE "
				+ (table.startsWith("SMG_JVM") ? "JVMID" : "SERVERTYPE") + "=? AND KEY=?");
		ps.setObject(1, owner);
		ps.setString(2, key);
		ResultSet rs = ps.executeQuery();
		String r = rs.next() ? rs.getString(1) + "/" + rs.getString(2) + "/" + rs.getInt(3) : null;
		conn.close();
		return r;
	}

	@After
	public void clean() throws Exception {
		sql("DELETE FROM SMG.SMG_FBCB_PROPERTIES WHERE SERVERTYPE='i4'");
		sql("DELETE FROM SMG.SMG_JVM_BASED_PROPERTIES WHERE JVMID=904");
	}

	@Test
	public void jvmRowOverridesServerTypeRowInEitherMode() throws Exception {
		sql("INSERT INTO SMG.SMG_FBCB_PROPERTIES VALUES('i4','k1','c1','c1d',0)");
		sql("INSERT INTO SMG.SMG_FBCB_PROPERTIES VALUES('i4','k2','c2','c2d',0)");
		sql("INSERT INTO SMG.SMG_FBCB_PROPERTIES VALUES('i4','blk',?,'{\nh=y\n}',0)", "{\nh = x\np=a=b\nnoPair\n}");
		sql("INSERT INTO SMG.SMG_JVM_BASED_PROPERTIES VALUES(904,'k2','j2','j2d',0)");

		CBDBProperties normal = new CBDBProperties(false, "i4", "904");
		assertEquals("c1", normal.getProperty("k1"));
		assertEquals("j2", normal.getProperty("k2"));
		assertNull(normal.getProperty("absent"));
		Hashtable block = new Hashtable();
		block.put("h", "x");
		block.put("p", "a=b");
		assertEquals(block, normal.getBlockProperty("blk"));

		CBDBProperties disaster = new CBDBProperties(true, "i4", "904");
		assertEquals("c1d", disaster.getProperty("k1"));
		assertEquals("j2d", disaster.getProperty("k2"));
		assertEquals("y", disaster.getBlockProperty("blk").get("h"));
	}

	@Test
	public void rowWithoutValueForTheModeDoesNotEndTheLoad() throws Exception {
		sql("INSERT INTO SMG.SMG_FBCB_PROPERTIES VALUES('i4','first','v',NULL,0)");
		sql("INSERT INTO SMG.SMG_FBCB_PROPERTIES VALUES('i4','second','v2','d2',0)");
		sql("INSERT INTO SMG.SMG_JVM_BASED_PROPERTIES VALUES(904,'third',NULL,'d3',0)");
		sql("INSERT INTO SMG.SMG_JVM_BASED_PROPERTIES VALUES(904,'fourth','v4','d4',0)");

		CBDBProperties disaster = new CBDBProperties(true, "i4", "904");
		assertNull(disaster.getProperty("first"));
		assertEquals("d2", disaster.getProperty("second"));
		assertEquals("d4", disaster.getProperty("fourth"));
		assertEquals("v4", new CBDBProperties(false, "i4", "904").getProperty("fourth"));
	}

	@Test
	public void setPropertyWritesTheTableTheTailNames() throws Exception {
		CBDBProperties props = new CBDBProperties(false, "i4", "904");
		props.setProperty("g", "I##n1##d1##G2");
		props.setProperty("g", "I##n2##d2##G2");
		assertEquals("n1/d1/2", row("SMG_FBCB_PROPERTIES", "i4", "g"));
		assertEquals("n1", props.getProperty("g"));
		props.setProperty("g", "U##n3##d3##G2");
		assertEquals("n3/d3/2", row("SMG_FBCB_PROPERTIES", "i4", "g"));
		assertEquals("n3", props.getProperty("g"));

		props.setProperty("p", "I##pn##pd##P3");
		assertEquals("pn/pd/3", row("SMG_JVM_BASED_PROPERTIES", "904", "p"));
		assertEquals("pn", props.getProperty("p"));
		props.setProperty("p", "plain");
		assertEquals("plain/pd/3", row("SMG_JVM_BASED_PROPERTIES", "904", "p"));
		props.setProperty("q", "plain");
		assertEquals("plain/null/0", row("SMG_JVM_BASED_PROPERTIES", "904", "q"));

		// a server-type row with KEYMODE below 2 is global only: no JVM row is written
		props.setProperty("glob", "I##a##b##G1");
		props.setProperty("glob", "I##c##d##P2");
		assertNull(row("SMG_JVM_BASED_PROPERTIES", "904", "glob"));
		assertEquals("a", props.getProperty("glob"));
	}

	@Test
	public void adminListingShowsRowsWithPositiveKeyMode() throws Exception {
		sql("INSERT INTO SMG.SMG_FBCB_PROPERTIES VALUES('i4','b','v','d',1)");
		sql("INSERT INTO SMG.SMG_FBCB_PROPERTIES VALUES('i4','a','v0','d0',0)");
		sql("INSERT INTO SMG.SMG_JVM_BASED_PROPERTIES VALUES(904,'c','w',NULL,2)");
		String sep = "<td> ##########################</td>";
		assertEquals("<table><tr><td>b</td><td>v</td><td>d</td><td>G1</td></tr><tr>" + sep + sep + sep
				+ "<td>1</td></tr><tr><td>c</td><td>w</td><td>null</td><td>P2</td></tr></table>",
				new CBDBProperties(false, "i4", "904").getPropertiesFromDB());
	}

	@Test
	public void mainPrintsWhatItReadsAndWrites() throws Exception {
		PrintStream out = System.out;
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		System.setOut(new PrintStream(buf, true));
		try {
			CBDBProperties.main(new String[0]);
		} finally {
			System.setOut(out);
			sql("DELETE FROM SMG.SMG_FBCB_PROPERTIES WHERE KEY='hale'");
			sql("DELETE FROM SMG.SMG_JVM_BASED_PROPERTIES WHERE KEY='hale22'");
		}
		String[] lines = buf.toString().trim().split("\\R");
		assertTrue(lines[0], lines[0].contains("host=localhost"));
		assertEquals("null", lines[1]);
		assertEquals("haleNormal", lines[2]);
	}
}
