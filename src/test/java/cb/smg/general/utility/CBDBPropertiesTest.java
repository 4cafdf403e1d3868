/*
 * Drives CBDBProperties against rows it inserts for server type i4 and JVM 904; clean deletes them
 * after each test. Each instance is built with a disaster flag, a server type and a JVM id. It
 * reads VALUE or DISASTERVALUE depending on the flag, and a JVM row wins over a server-type row
 * with the same key. row reads a stored row back as VALUE/DISASTERVALUE/KEYMODE, so what
 * setProperty wrote can be checked in the tables themselves.
 */
package cb.smg.general.utility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Hashtable;

import org.junit.After;
import org.junit.Test;

/**
 * Rows of server type "i4" and JVM 904, which the running configuration does not read.
 */
public class CBDBPropertiesTest {

	private static String row(String table, String owner, String key) throws Exception {
		// NVL writes NULLs as "null" and 0. The table name picks the owner column: SMG_JVM tables
		// key on JVMID, the other on SERVERTYPE. When no row matches, the result is null, as the
		// glob check relies on.
		return CBTestServices.query("SELECT NVL(VALUE, 'null') || '/' || NVL(DISASTERVALUE, 'null') || '/' || NVL(KEYMODE, 0)"
				+ " FROM SMG." + table + " WHERE " + (table.startsWith("SMG_JVM") ? "JVMID" : "SERVERTYPE") + "=? AND KEY=?",
				owner, key);
	}

	@After
	public void clean() throws Exception {
		CBTestServices.update("DELETE FROM SMG.SMG_FBCB_PROPERTIES WHERE SERVERTYPE='i4'");
		CBTestServices.update("DELETE FROM SMG.SMG_JVM_BASED_PROPERTIES WHERE JVMID=904");
	}

	@Test
	public void jvmRowOverridesServerTypeRowInEitherMode() throws Exception {
		CBTestServices.update("INSERT INTO SMG.SMG_FBCB_PROPERTIES VALUES('i4','k1','c1','c1d',0)");
		CBTestServices.update("INSERT INTO SMG.SMG_FBCB_PROPERTIES VALUES('i4','k2','c2','c2d',0)");
		// The block value is one key=value pair per line between braces. "h = x" loads as h=x,
		// "p=a=b" splits at the first '=', and "noPair" is dropped, as the expected Hashtable
		// below shows.
		CBTestServices.update("INSERT INTO SMG.SMG_FBCB_PROPERTIES VALUES('i4','blk',?,'{\nh=y\n}',0)", "{\nh = x\np=a=b\nnoPair\n}");
		CBTestServices.update("INSERT INTO SMG.SMG_JVM_BASED_PROPERTIES VALUES(904,'k2','j2','j2d',0)");

		CBDBProperties normal = new CBDBProperties(false, "i4", "904");
		assertEquals("c1", normal.getProperty("k1"));
		// k2 has a row in both tables, and the JVM value j2 wins.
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
		CBTestServices.update("INSERT INTO SMG.SMG_FBCB_PROPERTIES VALUES('i4','first','v',NULL,0)");
		CBTestServices.update("INSERT INTO SMG.SMG_FBCB_PROPERTIES VALUES('i4','second','v2','d2',0)");
		CBTestServices.update("INSERT INTO SMG.SMG_JVM_BASED_PROPERTIES VALUES(904,'third',NULL,'d3',0)");
		CBTestServices.update("INSERT INTO SMG.SMG_JVM_BASED_PROPERTIES VALUES(904,'fourth','v4','d4',0)");

		CBDBProperties disaster = new CBDBProperties(true, "i4", "904");
		// In disaster mode a row with a NULL DISASTERVALUE is skipped. Later rows of the same
		// table (second) and JVM rows after a skipped one (fourth) still load.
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
		// The second insert for g leaves the first row in place, so n1 is still the value.
		assertEquals("n1/d1/2", row("SMG_FBCB_PROPERTIES", "i4", "g"));
		assertEquals("n1", props.getProperty("g"));
		props.setProperty("g", "U##n3##d3##G2");
		assertEquals("n3/d3/2", row("SMG_FBCB_PROPERTIES", "i4", "g"));
		assertEquals("n3", props.getProperty("g"));

		props.setProperty("p", "I##pn##pd##P3");
		assertEquals("pn/pd/3", row("SMG_JVM_BASED_PROPERTIES", "904", "p"));
		assertEquals("pn", props.getProperty("p"));
		props.setProperty("p", "plain");
		// A value without ## replaces only VALUE on the existing row, keeping pd and 3. For the
		// new key q, the row goes into the JVM table with a NULL disaster value and KEYMODE 0.
		assertEquals("plain/pd/3", row("SMG_JVM_BASED_PROPERTIES", "904", "p"));
		props.setProperty("q", "plain");
		assertEquals("plain/null/0", row("SMG_JVM_BASED_PROPERTIES", "904", "q"));

		// a server-type row with KEYMODE below 2 is global only: no JVM row is written
		props.setProperty("glob", "I##a##b##G1");
		props.setProperty("glob", "I##c##d##P2");
		assertNull(row("SMG_JVM_BASED_PROPERTIES", "904", "glob"));
		// The cached value stays a, because the P2 write was not made.
		assertEquals("a", props.getProperty("glob"));
	}

	@Test
	public void adminListingShowsRowsWithPositiveKeyMode() throws Exception {
		CBTestServices.update("INSERT INTO SMG.SMG_FBCB_PROPERTIES VALUES('i4','b','v','d',1)");
		CBTestServices.update("INSERT INTO SMG.SMG_FBCB_PROPERTIES VALUES('i4','a','v0','d0',0)");
		CBTestServices.update("INSERT INTO SMG.SMG_JVM_BASED_PROPERTIES VALUES(904,'c','w',NULL,2)");
		// Rows with KEYMODE 0 (key a) are left out. Each listed row shows its key mode as table
		// letter plus digit (G1, P2), and a row of three separator cells and a 1 stands between
		// the server-type and JVM rows.
		String sep = "<td> ##########################</td>";
		assertEquals("<table><tr><td>b</td><td>v</td><td>d</td><td>G1</td></tr><tr>" + sep + sep + sep
				+ "<td>1</td></tr><tr><td>c</td><td>w</td><td>null</td><td>P2</td></tr></table>",
				new CBDBProperties(false, "i4", "904").getPropertiesFromDB());
	}

	@Test
	public void mainPrintsWhatItReadsAndWrites() throws Exception {
		String[] lines;
		try {
			// printed returns captured standard output at index 0. The finally deletes the hale
			// and hale22 keys that main writes, even if an assert or main itself fails.
			lines = CBTestServices.printed(() -> CBDBProperties.main(new String[0]))[0].trim().split("\\R");
		} finally {
			CBTestServices.update("DELETE FROM SMG.SMG_FBCB_PROPERTIES WHERE KEY='hale'");
			CBTestServices.update("DELETE FROM SMG.SMG_JVM_BASED_PROPERTIES WHERE KEY='hale22'");
		}
		assertTrue(lines[0], lines[0].contains("host=localhost"));
		assertEquals("null", lines[1]);
		assertEquals("haleNormal", lines[2]);
	}
}
