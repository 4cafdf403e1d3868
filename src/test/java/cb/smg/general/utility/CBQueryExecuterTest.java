/*
 * Runs CBQueryExecuter against a table MMS.I7_T of six rows, using named queries and their
 * parameters inserted into GEN.DAD_QUERIES. Helpers insert a query, collect the OID column of a
 * result and build account ids. After each test the session goes back to type 0 with transaction
 * id 0. Cases cover binding each parameter type, IN lists and optional if parts, statement mode,
 * running a query again, paging, updates and batches, refusals, diagnostics, system parameters,
 * timeouts, locks, per-session last updates and the batch data-source calls.
 */
package cb.smg.general.utility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

import cb.smg.businesstype.CBID;
import cb.smg.businesstype.CBIDFactory;
import cb.smg.lock.LockManager;
import cb.smg.process.management.CBProcess;

public class CBQueryExecuterTest {

	/** Adds a named query; each parameter is "NAME:TYPE:ORDER[:DEFAULT]". */
	static void query(int oid, String name, String text, String... params) throws Exception {
		// Each parameter row gets the oid oid*10+i, so 7101 with ten parameters uses 71010 to
		// 71019.
		CBTestServices.update("INSERT INTO GEN.DAD_QUERIES VALUES(?, ?, ?, NULL, NULL, NULL, 0, 1)", oid, name, text);
		for (int i = 0; i < params.length; i++) {
			// "AMT:6:2" splits into name AMT, type 6 and order 2; a fourth part becomes the
			// default, as % does for LIKE.
			String[] p = params[i].split(":");
			CBTestServices.update("INSERT INTO GEN.DAD_QUERY_PARAMETERS VALUES(?, ?, ?, ?, ?, ?, 1)", oid * 10 + i, oid, p[0],
					Integer.parseInt(p[1]), Integer.parseInt(p[2]), p.length > 3 ? p[3] : null);
		}
	}

	static List<Long> oids(CBQueryExecuter executer) throws CBException {
		List<Long> oids = new ArrayList<Long>();
		// Reads every row and then closes the executer, so the result can be read only once.
		while (executer.next())
			oids.add(Long.valueOf(executer.getLong("OID")));
		executer.close();
		return oids;
	}

	static List<Long> list(long... values) {
		List<Long> list = new ArrayList<Long>();
		for (long v : values)
			list.add(Long.valueOf(v));
		return list;
	}

	static CBID id(String value) throws CBException {
		return CBIDFactory.newID(value, CBIDFactory.ID_TYPE_ACCOUNT);
	}

	@BeforeClass
	public static void tableAndQueries() throws Exception {
		CBTestServices.update("CREATE TABLE MMS.I7_T(OID NUMBER(19), LASTUPDATED NUMBER(19), NAME VARCHAR(20), AMT NUMBER(18,2),"
				+ " D NUMBER(8), T NUMBER(6), R NUMBER(10,2), ACC NUMBER(20))");
		// Row i holds oid i, lastupdated 100+i, name Ni, amt i+0.5, d 20240300+i, t 12000+i, r
		// i+0.25 and acc 1000+i; row 3 is 3, 103, N3, 3.5, 20240303, 12003, 3.25, 1003.
		for (int i = 1; i <= 6; i++)
			CBTestServices.update("INSERT INTO MMS.I7_T VALUES(?, ?, ?, ?, ?, ?, ?, ?)", i, 100 + i, "N" + i, i + 0.5,
					20240300 + i, 12000 + i, i + 0.25, 1000 + i);
		String select = "select x.oid, x.lastupdated from mms.i7_t x where ";
		// The clause inside the if part is kept only when NAME is set, and LIKE defaults to %.
		query(7101, "I7_SELECT", "select x.oid, x.lastupdated, x.name, x.amt, x.d, x.t, x.r, x.acc from mms.i7_t x"
				+ " where x.name in (?) and x.amt >= ? and x.d >= ? and x.t >= ? and x.r >= ? and x.oid >= ? and x.acc > ?"
				+ " and x.name like ? and x.oid <> ? <if><isSet>NAME</isSet><then>and x.name = ?</then></if> order by x.oid",
				"NAMES:1:1", "AMT:6:2", "D:7:3", "T:8:4", "R:4:5", "MINOID:2:6", "ACC:9:7", "LIKE:1:8:%", "SKIP:3:9", "NAME:1:10");
		query(7102, "I7_STMT", select + "x.acc = ? or x.name = ? order by x.oid", "ACC:9:1", "NAME:1:2");
		// The row in SMG.EXCEPTIONAL_QUERY marks I7_STMT with S, and the refresh below makes the
		// cache read it.
		CBTestServices.update("INSERT INTO SMG.EXCEPTIONAL_QUERY VALUES('I7_STMT', 'S')");
		query(7103, "I7_IDS", select + "x.acc in (?) order by x.oid", "ACCS:9:1");
		query(7104, "I7_AGAIN", select + "x.oid in (?) <if><isSet>NAME</isSet><then>and x.name = ?</then></if> order by x.oid",
				"OIDS:3:1", "NAME:1:2");
		query(7105, "I7_PAGE", "select x.oid, x.lastupdated, x.name from mms.i7_t x order by x.oid");
		query(7106, "I7_UPD", "update mms.i7_t set name = ? where oid = ?", "NAME:1:1", "OID:3:2");
		query(7107, "I7_DIAG", select + "x.r > ? and x.amt > ? order by x.oid", "R:4:1", "AMT:5:2");
		// Names starting with $ take their values from GEN.SYSTEMPARAMETERS, which a later test
		// fills.
		query(7108, "I7_SYS", select + "(x.oid = ? or x.oid = ? or x.oid = ? or x.oid = ?) and x.r > ? and x.r < ? order by x.oid",
				"$I7_BOOL:2:1", "$I7_INT:2:2", "$I7_BYTE:2:3", "$I7_SHORT:2:4", "$I7_FLOAT:4:5", "$I7_DOUBLE:4:6");
		CBQueryCache.refresh("I7_STMT");
	}

	@After
	public void oltpSession() {
		// Tests switch to type 1 or set transaction ids; resetting here gives the next test a
		// type-0 session again.
		CBSessionInfo.setTrxType(0);
		CBSessionInfo.setTransactionID(0);
	}

	@Test
	public void namedQueryBindsEveryTypeExpandsInListsAndDropsUnsetOptionalParts() throws Exception {
		CBQueryExecuter executer = new CBQueryExecuter("I7_SELECT");
		// NAMES keeps rows 2 to 5; row 2 fails the time (12002 < 12003) and account (1002 > 1002)
		// checks, and row 5 is skipped, leaving rows 3 and 4.
		executer.setParameter("NAMES", new String[] {"N2", "N3", "N4", "N5"});
		executer.setParameter("AMT", new CBCurrency("2"));
		executer.setParameter("D", CBDateFactory.newCBDate(20240302));
		executer.setParameter("T", new CBTime(1, 20, 3));
		executer.setParameter("R", 1.0);
		executer.setParameter("MINOID", 1);
		executer.setParameter("ACC", id("1002"));
		executer.setParameter("SKIP", 5L);
		executer.executeQuery();
		assertEquals(8, executer.getColumnNames().length);
		assertTrue(executer.next());
		assertEquals("N3", executer.getString("NAME"));
		assertEquals(3, executer.getInt("OID"));
		// getLong reads the amount 3.5 as 3, while the decimal and currency getters keep 3.5.
		assertEquals(3L, executer.getLong("AMT"));
		assertEquals(0, new BigDecimal("3.5").compareTo(executer.getBigDecimal("AMT")));
		assertEquals(0, new BigDecimal("3.5").compareTo(new BigDecimal(executer.getCBCurrency("AMT").toString())));
		assertEquals(20240303, executer.getCBDate("D").toDB());
		assertEquals(12003, executer.getCBTime("T").toDB());
		assertEquals(3.25, executer.getDouble("R"), 0.0);
		assertEquals("1003", executer.getCBID("ACC", CBIDFactory.ID_TYPE_ACCOUNT).toString());
		assertTrue(executer.next());
		assertEquals(4, executer.getInt("OID"));
		assertFalse(executer.next());
		executer.close();
	}

	@Test
	public void idsBindInStatementModeAndAsInList() throws Exception {
		CBQueryExecuter executer = new CBQueryExecuter("I7_STMT");
		executer.setParameter("ACC", id("1003"));
		executer.setParameter("NAME", "N1");
		// In statement mode the id is inlined as a number and the name quoted.
		assertEquals("select x.oid, x.lastupdated from mms.i7_t x where x.acc = 1003 or x.name = 'N1' order by x.oid",
				executer.getQueryString());
		executer.executeQuery();
		// acc 1003 is row 3 and name N1 is row 1.
		assertEquals(list(1, 3), oids(executer));

		executer = new CBQueryExecuter("I7_IDS");
		// The array of ids expands into the IN list.
		executer.setParameter("ACCS", new CBID[] {id("1002"), id("1004")});
		executer.executeQuery();
		assertEquals(list(2, 4), oids(executer));
	}

	@Test
	public void executingAgainRebuildsTheQueryFromItsParameters() throws Exception {
		CBQueryExecuter executer = new CBQueryExecuter("I7_AGAIN");
		executer.setParameter("OIDS", new long[] {1, 2, 3});
		executer.executeQuery();
		assertEquals(list(1, 2, 3), oids(executer));
		// The second run rebuilds the text with two OIDs and the NAME clause, so only row 5
		// matches.
		executer.setParameter("OIDS", new long[] {4, 5});
		executer.setParameter("NAME", "N5");
		executer.executeQuery();
		assertEquals(list(5), oids(executer));
	}

	@Test
	public void scrollableExecuterPages() throws Exception {
		CBQueryExecuter executer = new CBQueryExecuter("I7_PAGE", true);
		// Pages of 2 rows: move(2) reaches rows 3 and 4, and the page ends after two reads
		// although row 5 exists.
		executer.setRowsInPage(2);
		executer.executeQuery();
		executer.move(2);
		assertTrue(executer.next());
		assertEquals(3, executer.getInt("OID"));
		assertTrue(executer.next());
		assertFalse(executer.next());
		assertTrue(executer.nextPageExists());
		// executed again, the executer reads a whole page anew
		executer.executeQuery();
		executer.move(3);
		assertTrue(executer.next());
		assertEquals(5, executer.getInt("OID"));
		executer.close();
	}

	@Test
	public void statementsUpdateAndBatch() throws Exception {
		// Type 1 lets the update through; a type-0 session is refused it, as a later test shows.
		CBSessionInfo.setTrxType(1);
		CBQueryExecuter executer = new CBQueryExecuter("I7_UPD");
		executer.setParameter("NAME", "N6");
		executer.setParameter("OID", 6L);
		assertEquals(1, executer.executeUpdate());
		// execute returns false because an update has no result set.
		assertFalse(executer.execute());
		executer.addBatch();
		// The second batch entry keeps NAME and targets oid 7, which has no row, so its count is
		// 0.
		executer.setParameter("OID", 7L);
		executer.addBatch();
		int[] counts = executer.executeBatch();
		assertEquals(1, counts[0]);
		assertEquals(0, counts[1]);
		executer.close();
	}

	@Test
	public void wrongNamesParametersAndSessionsAreRefused() throws Exception {
		try {
			new CBQueryExecuter("I7_NO_SUCH_QUERY");
			fail();
		} catch (CBException e) {
			assertEquals(22, e.id);
			assertEquals("Invalid query I7_NO_SUCH_QUERY", e.text);
		}
		CBQueryExecuter executer = new CBQueryExecuter("I7_PAGE");
		try {
			// An unknown name gives 26 for a String value but 25 when the value is passed as
			// Object, so the overload chosen decides the error.
			executer.setParameter("NOPE", "x");
			fail();
		} catch (CBException e) {
			assertEquals(26, e.id);
		}
		try {
			executer.setParameter("NOPE", (Object) Integer.valueOf(1));
			fail();
		} catch (CBException e) {
			assertEquals(25, e.id);
		}
		// an update with two parameters is a batch query, refused to an OLTP session
		try {
			new CBQueryExecuter("I7_UPD");
			fail();
		} catch (CBException e) {
			assertEquals(23, e.id);
		}
	}

	@Test
	public void queryAndParametersShowTheValues() throws Exception {
		CBQueryExecuter executer = new CBQueryExecuter("I7_DIAG");
		executer.setParameter("R", 1.5);
		executer.setParameter("AMT", new BigDecimal("2.5"));
		CBBag bag = CBBagFactory.createBag();
		// The bag gets the text with placeholders under key 3277 and one entry per parameter under
		// key 6065, with the value at 8179, in parameter order.
		executer.getQueryAndParameters(bag, true);
		assertEquals("1.5", bag.get(6065, 0, 8179).toString());
		assertEquals("2.5", bag.get(6065, 1, 8179).toString());
		assertTrue(bag.get(3277).toString().endsWith("x.r > ? and x.amt > ? order by x.oid"));
		// getQueryString inlines the values, whereas the bag keeps the placeholders.
		assertTrue(executer.getQueryString().endsWith("x.r > 1.5 and x.amt > 2.5 order by x.oid"));
	}

	@Test
	public void systemParametersOfEachNumericTypeFillTheQuery() throws Exception {
		// $I7_INT 2 and $I7_BYTE 3 pick oids 2 and 3; 1.5 < r < 3.5 keeps r 2.25 and 3.25 and
		// drops 1.25 and 4.25, so oids 1 and 4 fall out.
		CBTestServices.update("INSERT INTO GEN.SYSTEMPARAMETERS VALUES('I7_BOOL', '1', 11, 1), ('I7_BYTE', '3', 12, 1),"
				+ " ('I7_SHORT', '4', 14, 1), ('I7_INT', '2', 15, 1), ('I7_FLOAT', '1.5', 17, 1), ('I7_DOUBLE', '3.5', 18, 1)");
		// The refresh makes the new rows visible to the executer.
		CBSystem.refresh();
		CBQueryExecuter executer = new CBQueryExecuter("I7_SYS");
		executer.executeQuery();
		assertEquals(list(2, 3), oids(executer));
	}

	/** I7_CANCELLED: fails as Oracle does on a query past its timeout (ORA-01013). */
	public static int cancelled() throws java.sql.SQLException {
		// Throws with SQL state 72000 and vendor code 1013, which the executer reports as a query
		// timeout.
		throw new java.sql.SQLException("ORA-01013: user requested cancel of current operation", "72000", 1013);
	}

	@Test
	public void queryPastItsTimeoutFailsAlsoWithoutAProcess() throws Exception {
		// The alias lets the query call the method above while it runs.
		CBTestServices.update("CREATE ALIAS I7_CANCELLED FOR \"cb.smg.general.utility.CBQueryExecuterTest.cancelled\"");
		query(7109, "I7_TIMEOUT", "select x.oid, x.lastupdated from mms.i7_t x where x.oid = I7_CANCELLED()");
		CBQueryExecuter executer = new CBQueryExecuter("I7_TIMEOUT");
		try {
			executer.execute();
			fail();
		} catch (CBTimeoutError e) {
			assertTrue(e.isQueryTimeout());
		} finally {
			executer.close();
		}
	}

	@Test
	public void lockedExecutionWaitsForTheHoldingTransaction() throws Exception {
		CBVectorL locked = new CBVectorL();
		locked.add(6L);
		CBSessionInfo.setTrxType(1);
		CBSessionInfo.setTransactionID(71);
		CBQueryExecuter executer = new CBQueryExecuter("I7_UPD");
		executer.setParameter("NAME", "N6");
		executer.setParameter("OID", 6L);
		// Transaction 71 locks oid 6 and updates it; 72 is refused with 23 while 71 holds the lock
		// and gets through once 71 is released.
		assertEquals(1, executer.executeUpdateWithLock(locked));
		CBSessionInfo.setTransactionID(72);
		try {
			executer.executeWithLock(locked);
			fail();
		} catch (CBException e) {
			assertEquals(23, e.id);
		}
		LockManager.releaseTrx(71, 0);
		assertFalse(executer.executeWithLock(locked));
		executer.close();
		// Releases 72's lock so later tests are not held up.
		LockManager.releaseTrx(72, 0);
	}

	@Test
	public void rowsReadKeepTheirLastUpdateForTheSession() throws Exception {
		CBQueryExecuter executer = new CBQueryExecuter("I7_PAGE");
		executer.executeQuery();
		oids(executer);
		// Reading rows records each row's lastupdated under its oid for the session: oid 3 gets
		// 103.
		assertEquals(103, CBSessionInfo.getLastUpdate(3));
		// The savepoint lets the rollback bring back 103 after the overwrite with 999.
		CBSessionInfo.performAddSavePointOnLU();
		CBSessionInfo.setLastUpdate(3, 999);
		assertEquals(999, CBSessionInfo.getLastUpdate(3));
		CBSessionInfo.performRollbackToOnLU();
		assertEquals(103, CBSessionInfo.getLastUpdate(3));
		// expose writes the entries as oid-lastupdated- and clears them, so oid 3 reads 0;
		// imposing the string under key 4642 brings 103 back.
		String exposed = CBSessionInfo.expose();
		assertTrue(exposed.contains("3-103-"));
		assertEquals(0, CBSessionInfo.getLastUpdate(3));
		CBBag bag = CBBagFactory.createBag();
		bag.put(4642, exposed);
		CBSessionInfo.getSessionInfo().recordInfo.impose(bag);
		assertEquals(103, CBSessionInfo.getLastUpdate(3));
		// Clears the session's entries again before the next test.
		CBSessionInfo.expose();
	}

	@Test
	public void batchFacadeChangesIndexesTablesAndSavepoints() throws Exception {
		CBTestServices.update("CREATE TABLE MMS.I7_B(OID NUMBER(19), NAME VARCHAR(20))");
		CBTestServices.update("INSERT INTO MMS.I7_B VALUES(1, 'A'), (2, 'B')");
		// Registers index I7_B_NAME on column NAME, which createIndex and dropIndex use for the
		// table.
		CBTestServices.update("INSERT INTO SMG.SMG_BATCH_INDEXES VALUES('MMS.I7_B', 'I7_B_NAME', 'NAME', 0)");
		try {
			// Truncating an unknown table gives 1151, here before any process is bound.
			CBDataSource.truncateTable("MMS.NO_SUCH_TABLE");
			fail();
		} catch (CBException e) {
			assertEquals(1151, e.id);
		}
		// The index, savepoint and truncate calls run inside a transaction of a batch process with
		// type 1.
		CBProcess process = CBProcess.bind("I7", CBProcess.TYPE_BATCH);
		CBSessionInfo.setTrxType(1);
		try {
			process.getTransaction().begin();
			CBDataSource.createIndex("MMS.I7_B");
			assertEquals("1", count("INFORMATION_SCHEMA.INDEXES WHERE INDEX_NAME = 'I7_B_NAME'"));
			CBDataSource.dropIndex("MMS.I7_B");
			assertEquals("0", count("INFORMATION_SCHEMA.INDEXES WHERE INDEX_NAME = 'I7_B_NAME'"));
			CBDataSource.addSavePoint();
			CBDataSource.getConnection().createStatement().execute("DELETE FROM MMS.I7_B");
			assertEquals("0", count("MMS.I7_B"));
			// rollbackTo undoes the delete back to the savepoint, and truncate then empties the
			// table before the commit.
			CBDataSource.rollbackTo();
			assertEquals("2", count("MMS.I7_B"));
			CBDataSource.truncateTable("MMS.I7_B");
			assertEquals("0", count("MMS.I7_B"));
			process.getTransaction().commit();
		} finally {
			process.end();
		}
	}

	/**
	 * Counts rows of a table or filtered view through the data-source connection and returns the
	 * count as a string.
	 */
	private static String count(String from) throws Exception {
		java.sql.ResultSet rs = CBDataSource.getConnection().createStatement().executeQuery("SELECT COUNT(*) FROM " + from);
		rs.next();
		return rs.getString(1);
	}

	@Test
	public void mainPrintsThePlanOfTheOverdraftTable() throws Exception {
		// Captures what main prints and takes the first element; the plan must show a full scan of
		// KMH_KMH.
		String plan = CBTestServices.printed(() -> CBQueryExecuter.main(new String[0]))[0];
		assertTrue(plan, plan.contains("SELECT STATEMENT"));
		assertTrue(plan, plan.contains("  TABLE ACCESS FULL KMH_KMH"));
	}
}
