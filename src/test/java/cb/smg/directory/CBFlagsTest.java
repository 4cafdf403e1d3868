/*
 * Checks CBFlags: getters return a default until setProperty stores a value, every admin listing
 * prints the same table, _p and _x round-trip a password, and per-file flags are counted. Cleanup
 * deletes the two keys set here from both property tables.
 */
package cb.smg.directory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.AfterClass;
import org.junit.Test;

import cb.smg.general.utility.CBTestServices;

/**
 * Uses SMTPServerName and SchedulerName, which nothing else in the tree reads.
 */
public class CBFlagsTest {

	@AfterClass
	public static void clean() throws Exception {
		CBTestServices.update("DELETE FROM SMG.SMG_FBCB_PROPERTIES WHERE KEY IN ('SMTPServerName','SchedulerName')");
		CBTestServices.update("DELETE FROM SMG.SMG_JVM_BASED_PROPERTIES WHERE KEY IN ('SMTPServerName','SchedulerName')");
	}

	@Test
	public void gettersReadDatabaseThenFileThenDefault() throws Exception {
		assertEquals("local", CBFlags.getAppServer());
		assertEquals("SchedulerDev", CBFlags.getSchedulerName());
		// The value holds fields separated by ##; the getter returns the second, S1, and the
		// listing shows the second to fourth as columns.
		CBFlags.setProperty("SchedulerName", "I##S1##S2##P2");
		assertEquals("S1", CBFlags.getSchedulerName());
		CBFlags.setProperty("SMTPServerName", "I##mail.local##mail.dr##G1");
		assertEquals("mail.local", CBFlags.getSMTPServerName());

		String row = "<tr><td>SMTPServerName</td><td>mail.local</td><td>mail.dr</td><td>G1</td></tr>";
		String list = CBFlags.toCMAdminString();
		assertTrue(list, list.contains(row) && list.contains("<td>SchedulerName</td><td>S1</td><td>S2</td><td>P2</td>"));
		assertFalse(list, list.contains("deneme2"));
		// Each admin listing variant must give exactly the text of toCMAdminString.
		for (String s : new String[] {CBFlags.toCloneAdminString(), CBFlags.toNMAdminString(), CBFlags.toPLMAdminString(),
				CBFlags.toRPAAdminString(), CBFlags.toLMAdminString()})
			assertEquals(list, s);
	}

	@Test
	public void encodedPasswordsReadBack() throws Exception {
		// _p must give only uppercase hex digits, and _x must turn them back into the plain text.
		String enc = CBFlags._p("s3cret pass");
		assertTrue(enc, enc.matches("[0-9A-F]+"));
		assertEquals("s3cret pass", CBFlags._x(enc));
		assertEquals("smg", CBFlags.getDBPwd());
	}

	@Test
	public void flaggedFileIsNotWritableUntilEveryFlagIsRemoved() {
		CBFlags.addFlag("i4.txt");
		// The file is flagged twice, so one remove still leaves it unwritable; the third remove
		// finds no flag and returns false.
		CBFlags.addFlag("i4.txt");
		assertFalse(CBFlags.iswritable("i4.txt"));
		assertTrue(CBFlags.remove("i4.txt"));
		assertFalse(CBFlags.iswritable("i4.txt"));
		assertTrue(CBFlags.remove("i4.txt"));
		assertTrue(CBFlags.iswritable("i4.txt"));
		assertFalse(CBFlags.remove("i4.txt"));
	}
}
