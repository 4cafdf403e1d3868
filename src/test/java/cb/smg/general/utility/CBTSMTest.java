/*
 * Runs requests through CBTSM.execute by way of CBTestServices.execute. It checks the example
 * account balances, the status logged in SMG.SMG_TRANSACTION_LOG under the client id put at 719,
 * and the CBException ids of refused or failing calls. register adds the test services once, along
 * with accounts T1 and T2 and an inactive service. Because balances carry over between tests, each
 * test reads a balance first and compares against it.
 */
package cb.smg.general.utility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;


import org.junit.BeforeClass;
import org.junit.Test;

public class CBTSMTest {
	@BeforeClass
	public static void register() throws Exception {
		CBTestServices.register();
		// TEST_INACTIVE has 0 in its seventh column, the active flag, which the refusal test needs
		// for id 1267.
		CBTestServices.update("INSERT INTO GEN.DAD_SERVICES VALUES(8109, 'TEST_INACTIVE', 0, 8000, 8001, '001', 0, 'CB', 0, 0, 1)");
	}


	private static String logStatus(String cTrxID) throws Exception {
		// The status comes back as text, or null when no row has that client id.
		return CBTestServices.query("SELECT STATUS FROM SMG.SMG_TRANSACTION_LOG WHERE CTRXID = ?", cTrxID);
	}

	@Test
	public void executeCommitsTheServiceAndLogsTheRequest() throws Exception {
		long before = CBTestServices.balance("T1");
		CBBag reply = CBTestServices.execute(CBTestServices.deposit("T1", 5).put(719, "FWD1"));
		// The reply holds the new balance under 9003: before plus 5.
		assertEquals(before + 5, reply.get(9003).toSimpleLong());
		assertEquals(before + 5, CBTestServices.balance("T1"));
		assertEquals("1", logStatus("FWD1"));
	}

	/** The service swallows a 67 of the service it called: the work is still rolled back. */
	@Test
	public void aFailureRollsBackAndIsLoggedFailed() throws Exception {
		long before = CBTestServices.balance("T2");
		CBBag request = CBTestServices.deposit("T2", 10).put(719, "FWD2");
		request.setServiceName("TEST_SWALLOW");
		// TEST_SWALLOW deposits 10 and catches TEST_RAISE's failure, yet the request still ends in
		// 67; the balance is unchanged and the log status is 4.
		assertEquals(67, CBTestServices.fails(request));
		assertEquals(before, CBTestServices.balance("T2"));
		assertEquals("4", logStatus("FWD2"));
	}

	@Test
	public void unknownAndInactiveServicesAreRefused() throws Exception {
		CBBag request = CBTestServices.deposit("T1", 1);
		request.setServiceName("NO_SUCH_SERVICE");
		// An unknown name ends in 9 and an inactive one in 1267.
		assertEquals(9, CBTestServices.fails(request));
		request.setServiceName("TEST_INACTIVE");
		assertEquals(1267, CBTestServices.fails(request));
	}

	@Test
	public void aServicePastItsTimeoutEndsIn1205() throws Exception {
		long before = CBTestServices.balance("T1");
		CBBag request = CBTestServices.deposit("T1", 1);
		request.setServiceName("EXAMPLE_SLOW");
		try {
			// EXAMPLE_SLOW's OLTP timeout is 1000, as CBServiceCacheTest asserts. The run throws
			// CBTimeoutError rather than CBException, and its deposit is rolled back.
			CBTestServices.execute(request);
			fail();
		} catch (CBTimeoutError e) {
			assertTrue(e.isTransactionTimeout());
		}
		assertEquals(before, CBTestServices.balance("T1"));
	}

	/** The logged bag is long enough for two parts; the reversal reads both back. */
	@Test
	public void aClientReversalRunsTheReversalServiceOnTheLoggedBag() throws Exception {
		long before = CBTestServices.balance("T2");
		StringBuffer text = new StringBuffer();
		// Appends 9-character words until the text reaches at least 2500 characters, enough to
		// split the logged bag into two rows.
		while (text.length() < 2500)
			text.append("reversal ");
		CBTestServices.execute(CBTestServices.deposit("T2", 7).put(719, "REV1").put(8, text.toString()));
		assertEquals(2, Integer.parseInt(CBTestServices.query("SELECT COUNT(*) FROM SMG.SMG_TRANSACTION_BAG_LOG"
				+ " WHERE TRXID = (SELECT TRXID FROM SMG.SMG_TRANSACTION_LOG WHERE CTRXID = 'REV1')")));
		// A zero-amount deposit request carrying the original client id and REV under 3355 asks
		// for reversal of REV1.
		CBBag reversal = CBTestServices.deposit("T2", 0).put(719, "REV1").put(3355, "REV");
		// The first reversal puts no error id under 3294 and sets status 3. A repeat returns 70018
		// under 3294 and an unknown client id returns 70017, neither by throwing.
		assertFalse(CBTestServices.execute(reversal).existsBagKey(3294));
		assertEquals(before, CBTestServices.balance("T2"));
		assertEquals("3", logStatus("REV1"));
		assertEquals(70018, CBTestServices.execute(reversal).get(3294).toSimpleInt());
		assertEquals(70017, CBTestServices.execute(reversal.put(719, "NONE")).get(3294).toSimpleInt());
	}

	/** The deposit cannot be taken back while the account is empty; once refilled it can. */
	@Test
	public void aFailedReversalCanBeTriedAgain() throws Exception {
		long before = CBTestServices.balance("T2");
		CBTestServices.execute(CBTestServices.deposit("T2", 5).put(719, "REV2"));
		// With before = 0, the first deposit leaves T2 at 5, and this one takes 5 out, leaving 0;
		// reversing the deposit of 5 then fails with 90001 and status 5.
		CBTestServices.execute(CBTestServices.deposit("T2", -before - 5));
		CBBag reversal = CBTestServices.deposit("T2", 0).put(719, "REV2").put(3355, "REV");
		assertEquals(90001, CBTestServices.fails(reversal));
		assertEquals("5", logStatus("REV2"));
		// Refills T2 to before + 5, so the retried reversal brings it back to before and sets
		// status 3.
		CBTestServices.execute(CBTestServices.deposit("T2", before + 5));
		CBTestServices.execute(reversal);
		assertEquals(before, CBTestServices.balance("T2"));
		assertEquals("3", logStatus("REV2"));
	}
}
