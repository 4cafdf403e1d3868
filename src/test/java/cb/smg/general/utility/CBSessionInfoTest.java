/*
 * Tests CBSessionInfo, the session state that setSessionInfo fills from a request bag. It covers
 * user and branch fields, channel flags, reversal and rollback markers, product stacks, document
 * requests, last-update stamps under savepoints, and the release of a transaction's locks and
 * queries. setSessionInfo resets earlier state, as the end of the first test shows, so each test
 * begins by calling it. The last test also binds a process and sets ResourceClosureControl through
 * CBFlags.
 */
package cb.smg.general.utility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import cb.smg.directory.CBFlags;
import cb.smg.lock.LockManager;
import cb.smg.process.management.CBProcess;

import java.lang.reflect.Field;

import org.junit.Test;

public class CBSessionInfoTest {
	@Test
	public void setSessionInfoTakesTheUserAndRecordFromTheRequest() throws Exception {
		// The values are read back through the getters below. The text "10-5-" holds id-stamp
		// pairs, each value ending in "-", so id 10 gets stamp 5.
		CBBag request = CBBagFactory.createBag().put(4793, "U1").put(4790, "0001").put(4792, "007")
				.put(4791, "G1").put(719, "C5").put(4642, "10-5-").put(8893, true);
		CBSessionInfo.setSessionInfo(request);
		assertEquals("U1", CBSessionInfo.getKullaniciKodu());
		assertEquals("0001", CBSessionInfo.getAnaBirimKodu());
		assertTrue(CBSessionInfo.isATM() && CBSessionInfo.isADK() && !CBSessionInfo.isInternet());
		assertTrue(CBSessionInfo.isGiseYetkilisi());
		assertEquals("C5", CBSessionInfo.getSessionInfo().getReversalTransactionID());
		assertEquals(5, CBSessionInfo.getLastUpdate(10));
		assertTrue(CBSessionInfo.isEODJob());
		// setSessionInfo removes these keys from the request once it has read them.
		assertFalse(request.existsBagKey(4793) || request.existsBagKey(4642));
		CBSessionInfo.setReversalNeeded();
		CBSessionInfo.setRollbackErrorCodeAndText(67, "text");
		assertTrue(CBSessionInfo.isReversalNeeded());
		assertEquals(67, CBSessionInfo.getRollbackErrorCode());
		// On the ATM channel the branch may change, and its group comes from PRM_ORGANIZASYON.
		CBSessionInfo.setAnaBirimKodu("0002");
		assertEquals("0002", CBSessionInfo.getAnaBirimKodu());
		assertEquals("ANK", CBSessionInfo.getSubeGrupKodu());
		// A new session from a one-key bag clears the reversal flag and the branch code set above.
		CBSessionInfo.setSessionInfo(CBBagFactory.createBag().put(4793, "U2"));
		assertFalse(CBSessionInfo.isReversalNeeded());
		assertNull(CBSessionInfo.getAnaBirimKodu());
	}

	@Test
	public void productStacksKeepTheOutermostAndTheCurrentOperation() {
		CBSessionInfo.setSessionInfo(CBBagFactory.createBag());
		// Each setUrunKodu starts a nested operation. getUrunKodu keeps the first code and
		// getCurrentUrunKodu the latest; urunIslemFinished steps back, so code U1 and ref 1 are
		// current again.
		CBSessionInfo.setUrunKodu("U1");
		CBSessionInfo.setUrunRefNo(1);
		CBSessionInfo.setUrunKodu("U2");
		CBSessionInfo.setUrunRefNo(2);
		assertEquals("U1", CBSessionInfo.getUrunKodu());
		assertEquals("U2", CBSessionInfo.getCurrentUrunKodu());
		CBSessionInfo.urunIslemFinished();
		assertEquals("U1", CBSessionInfo.getCurrentUrunKodu());
		assertEquals(1, CBSessionInfo.getCurrentUrunRefNo());
	}

	@Test
	public void documentRequestsGetTheVoucherOfTheirOperation() throws Exception {
		CBSessionInfo.setSessionInfo(CBBagFactory.createBag());
		CBSessionInfo.addDocumentRequest(CBBagFactory.createBag().put(5475, "0006").put(5737, CBBagFactory.createBag()));
		CBSessionInfo.addDocumentRequest(CBBagFactory.createBag().put(5475, "0001").put(5737, CBBagFactory.createBag()));
		// The voucher lands only in the data of the request at index 0, the one added with 0006;
		// its second and third arguments are joined as "M1/V2".
		CBSessionInfo.addDekontInfo("F1", "M1", "V2");
		CBBag documents = CBSessionInfo.getDocumentRequests();
		CBBag data = documents.get(293, 0, -1).toBag().get(5737).toBag();
		assertEquals("F1", data.get(1326).toString());
		assertEquals("M1/V2", data.get(7122).toString());
		assertFalse(documents.get(293, 1, -1).toBag().get(5737).toBag().existsBagKey(1326));
	}

	/** Last-update stamps read after a savepoint are dropped when the transaction rolls back to it. */
	@Test
	public void lastUpdatesFollowTheSavepoints() throws Exception {
		CBSessionInfo.setSessionInfo(CBBagFactory.createBag());
		// Stamp 10 is read and 11 is written for id 1 before the savepoint, and 20 is read for id
		// 2 after it. After rolling back, id 1 keeps 11, id 2 reads 0, and expose lists only
		// "1-11-".
		CBSessionInfo.setLastUpdateForRead(1, 10);
		CBSessionInfo.setLastUpdate(1, 11);
		CBSessionInfo.performAddSavePointOnLU();
		CBSessionInfo.setLastUpdateForRead(2, 20);
		CBSessionInfo.performRollbackToOnLU();
		assertEquals(11, CBSessionInfo.getLastUpdate(1));
		assertEquals(0, CBSessionInfo.getLastUpdate(2));
		assertEquals("1-11-", CBSessionInfo.expose());
	}

	@Test
	public void unclosedQueriesAreLoggedAndTheTransactionsResourcesReleased() throws Exception {
		CBProcess process = CBTestServices.bind(CBBagFactory.createBag());
		long trxID = CBSessionInfo.getTransactionID();
		// Sets a true-valued ResourceClosureControl for this test; finally restores the
		// false-valued one so other tests are unaffected.
		CBFlags.setProperty("ResourceClosureControl", "U##true##true##G0");
		try {
			CBVectorL oids = new CBVectorL();
			oids.add(77L);
			// Locks OID 77 under this transaction, so the lock by trxID + 1 below succeeds only if
			// the release freed it.
			assertTrue(LockManager.lock(oids, trxID));
			CBSessionInfo.setLockReleaseNeeded(true);
			CBQueryExecuter query = new CBQueryExecuter("SMG_PLAN_DISPLAY");
			query.setParameter("ID", "none");
			// The query's result is never closed, so checkUnclosedResources has one to log under
			// this trxID.
			query.executeQuery();
			CBSessionInfo.checkUnclosedResources();
			// Releasing the transaction also clears its id and its document requests, as the next
			// asserts show.
			CBSessionInfo.releaseResourcesInTrx(0);
			assertEquals(0, CBSessionInfo.getTransactionID());
			assertNull(CBSessionInfo.getDocumentRequests());
			assertTrue(LockManager.lock(oids, trxID + 1));
			// Frees the second lock so OID 77 is not left held for other tests.
			LockManager.releaseTrx(trxID + 1, 0);
			// The DB logger writes its queue when stopped; it is started again for the other tests.
			Field field = CBLogManager.class.getDeclaredField("dbLogger");
			field.setAccessible(true);
			CBDBLogger logger = (CBDBLogger) field.get(null);
			logger.start();
			// join waits for the stop to finish, so the log row is in the table before the query
			// reads it by trxID.
			CBLogManager.stopDBLogger().join();
			logger.start();
			assertEquals("SMG_PLAN_DISPLAY",
					CBTestServices.query("SELECT RESOURCENAME FROM SMG.SMG_UNCLOSED_QUERY_LOG WHERE TRXID = ?", trxID));
		} finally {
			CBFlags.setProperty("ResourceClosureControl", "U##false##false##G0");
			process.end();
		}
	}
}
