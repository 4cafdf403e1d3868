/*
 * Checks CBPool under each pool type set through the PoolType flag. Type 0 makes a new object on
 * every get, type 1 keeps released objects up to the size stored in SMG.SMG_POOLED_CLASSES_TABLE,
 * and type 2 keeps free objects per process until the process ends. CBPOTSonucHandler serves as
 * the pooled class, and after each test restore sets type 0 and sizes 200 and 40. A pooled date is
 * shown refusing work with a transaction timeout while its process is asked to stop.
 */
package cb.smg.general.utility;

import static org.junit.Assert.*;

import cb.smg.directory.CBFlags;
import cb.smg.process.management.CBProcess;

import org.junit.After;
import org.junit.Test;

public class CBPoolTest {
	static final Class HANDLER = CBPOTSonucHandler.class;
	/**
	 * The shared singleton, so state one test leaves carries into the next until restore resets
	 * it.
	 */
	final CBPool pool = CBPool.getInstance();

	/** PoolType as a row of this JVM (the MODE##normal##disaster##Pn form of CBFlags.setProperty). */
	static void setPoolType(int type) {
		CBFlags.setProperty("PoolType", "U##" + type + "##" + type + "##P0");
	}

	@After
	public void restore() {
		setPoolType(0);
		pool.setPoolSize(HANDLER.getName(), 200, 40);
	}

	@Test
	public void noPoolingGivesANewObjectEachTime() {
		setPoolType(0);
		CBPooledObject first = pool.get(HANDLER);
		pool.releaseAll();
		assertNotSame(first, pool.get(HANDLER));
	}

	@Test
	public void oneLevelKeepsReleasedObjectsUpToTheSizeInTheTable() throws Exception {
		setPoolType(1);
		pool.releaseAll();
		// Size 2 is set in memory and stored in the row for JVM 300, which poolSizeRow reads back.
		assertTrue(pool.setPoolSize(HANDLER.getName(), 2));
		assertEquals(2, poolSizeRow());
		CBPooledObject a = pool.get(HANDLER), b = pool.get(HANDLER), c = pool.get(HANDLER);
		pool.releaseAll();
		CBPooledObject x = pool.get(HANDLER), y = pool.get(HANDLER), z = pool.get(HANDLER);
		// Two of the three released objects come back, matching the size of 2, and the third get
		// makes a new object.
		assertTrue((x == a || x == b || x == c) && (y == a || y == b || y == c));
		assertTrue(z != a && z != b && z != c);
		// The admin table shows 3 next to the class name.
		assertTrue(pool.toAdminString().contains("<td>" + HANDLER.getName() + "</td><td>3</td>"));
		pool.releaseAll();
		// the sizes in the table come back on a reload, a stored 0 as 1
		pool.setPoolSize(HANDLER.getName(), 0, 0);
		pool.getPoolSizesFromDB();
		assertEquals(1, pool.getL1PoolSize(HANDLER));
		assertEquals(1, pool.getL2PoolSize(HANDLER));
	}

	private long poolSizeRow() throws Exception {
		return Long.parseLong(CBTestServices.query("SELECT POOLSIZEL1 FROM SMG.SMG_POOLED_CLASSES_TABLE"
				+ " WHERE JVMID = 300 AND CLASSNAME = 'cb.smg.general.utility.CBPOTSonucHandler'"));
	}

	@Test
	public void twoLevelKeepsFreeObjectsPerProcessUntilItEnds() {
		setPoolType(2);
		assertNotSame(pool.get(HANDLER), pool.get(HANDLER));	// no process: not pooled
		CBProcess process = CBProcess.bind("POOLTEST", CBProcess.TYPE_OLTP);
		try {
			// A transaction id is set before the gets; the per-thread table then shows the object
			// in the in-use column, 1 and 0.
			process.getTransaction().transactionID = 1;
			CBPooledObject first = pool.get(HANDLER);
			String row = "<td>POOLTEST</td><td>" + HANDLER.getName() + "</td>";
			assertTrue(pool.perThreadPoolInfo().contains(row + "<td>1</td><td>0</td>"));
			// releasePooledObjects moves the object to the free column, and the next get returns
			// that same object.
			process.releasePooledObjects();
			assertTrue(pool.perThreadPoolInfo().contains(row + "<td>0</td><td>1</td>"));
			assertSame(first, pool.get(HANDLER));
		} finally {
			process.end();
		}
		// Ending the process removes its row from the per-thread table.
		assertFalse(pool.perThreadPoolInfo().contains("POOLTEST"));
	}

	@Test
	public void aPooledDateRefusesWorkOnceItsProcessIsAskedToStop() throws Exception {
		setPoolType(2);
		CBProcess process = CBProcess.bind("STOPTEST", CBProcess.TYPE_OLTP);
		try {
			process.getTransaction().transactionID = 1;
			CBDate date = CBDateFactory.newCBDate(20240315);
			// Once stop is set, getYear on a date made inside the process throws a CBTimeoutError
			// marked as a transaction timeout; clearing the flag lets the same date answer again.
			process.setStopProcess(true);
			try {
				date.getYear();
				fail("no timeout");
			} catch (CBTimeoutError e) {
				assertTrue(e.isTransactionTimeout());
			}
			process.setStopProcess(false);
			assertEquals(2024, date.getYear());
		} finally {
			process.end();
		}
	}
}
