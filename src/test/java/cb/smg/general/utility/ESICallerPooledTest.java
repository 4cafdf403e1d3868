package cb.smg.general.utility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import cb.esi.connection.client.Senders;
import cb.smg.directory.CBFlags;

import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Calls on ESI channels and their reversals, run as the start runs a request, against the
 * in-memory remote system of the Senders stand-in (a bill 2239 is paid once until reversed).
 */
public class ESICallerPooledTest {
	private static boolean registered = false;

	@BeforeClass
	public static synchronized void register() throws Exception {
		if (registered)
			return;
		registered = true;
		CBTestServices.update("INSERT INTO SMG.SMG_EXAMPLE_ACCOUNT VALUES('I9', 100)");
		CBTestServices.update("INSERT INTO GEN.DAD_CLASSES VALUES(9900, 'cb.smg.general.utility.ESICallerPooledTest', 1)");
		CBTestServices.update("INSERT INTO GEN.DAD_CLASS_METHODS VALUES(9901, 9900, 'sendFile', 1)");
		CBTestServices.update("INSERT INTO GEN.DAD_SERVICES VALUES(9901, 'TEST_SEND_FILE', 0, 8000, 9901, '001', 1, 'CB', 0, 0, 1)");
	}

	/** TEST_SEND_FILE: sends file 2239 to the biller, then deposits 0 to account 9001. */
	public static CBBag sendFile(CBBag bag) throws CBException {
		CBCaller.call("EXAMPLE_BILL_FILE", CBBagFactory.createBag().put(719, bag.get(719).toString())
				.put(2239, bag.get(2239).toString()));
		return CBCaller.call("EXAMPLE_DEPOSIT", CBBagFactory.createBag().put(9001, bag.get(9001).toString()).put(9002, 0L));
	}


	private static CBBag request(String service, String bill) throws CBException {
		CBBag bag = CBBagFactory.createBag().put(719, CBOIDFactory.getOID()).put(2239, bill).put(9002, 5L);
		bag.setServiceName(service);
		return bag;
	}

	private static String bill() throws CBException {
		return "I9-" + CBOIDFactory.getOID();
	}

	/** Status and tries of the last ESI call logged for bill, once no sender works on it. */
	private static String logRow(String bill) throws Exception {
		String sql = "SELECT STATUS || ' ' || TRIALCOUNT FROM SMG.SMG_REVERSAL_LOG WHERE KEY1 = ? ORDER BY CTRXID DESC";
		for (int i = 0; i < 100 && CBTestServices.query(sql, bill).startsWith("1 "); i++)
			Thread.sleep(100);
		return CBTestServices.query(sql, bill);
	}

	/** The remote system's answer to a reversal of the call with client transaction id cTrxID. */
	private static int reverse(String cTrxID) throws CBException {
		CBBag bag = CBBagFactory.createBag().put(719, cTrxID).put(3949, "010").put(3355, "REV");
		bag.setServiceName("EXAMPLE_BILL_PAYMENT");
		return ESICallerPooled.call("EXAMPLE_BILL_PAYMENT", bag).get(3294).toSimpleInt();
	}

	/**
	 * A service on another channel is answered by the bus; the call is logged with its bag before
	 * it is sent, on a connection of its own.
	 */
	@Test
	public void aCallOnAnotherChannelIsAnsweredByTheBusAndLoggedForReversal() throws Exception {
		String bill = bill();
		CBBag request = request("EXAMPLE_BILL_PAYMENT", bill);
		CBBag reply = CBTestServices.execute(request);
		assertEquals(0, reply.get(3294).toSimpleInt());
		assertEquals(request.get(719).toString(), reply.get(719).toString());
		String debug = new String(Files.readAllBytes(Paths.get(CBFlags.getExternalSystemsDebugFile())), "UTF-8");
		assertTrue(debug.contains("MESSAGE SENT TO ESI") && debug.contains(bill));
		assertEquals("0 0", logRow(bill));
		long cTrxID = request.get(719).toSimpleLong();
		assertEquals("5 EXAMPLE_BILL_PAYMENT", CBTestServices.query("SELECT RETRYCOUNT || ' ' || SERVICENAME"
				+ " FROM SMG.SMG_REVERSAL_LOG WHERE CTRXID = ?", cTrxID));
		String bag = CBTestServices.query("SELECT BAGCONTENT FROM SMG.SMG_REVERSAL_BAG_LOG WHERE CTRXID = ?", cTrxID);
		assertEquals(bill, CBBagFactory.createBag(bag).get(2239).toString());
	}

	/** The local debit fails after the bill was paid: the payment is reversed and the bill free. */
	@Test
	public void localWorkFailingAfterTheCallSendsItsReversal() throws Exception {
		String bill = bill();
		CBBag request = request("EXAMPLE_PAY_BILL", bill).put(9001, "I9").put(9002, 1000L);
		assertEquals(90001, CBTestServices.fails(request));
		assertEquals("2 1", logRow(bill));
		assertEquals(0, CBTestServices.execute(request("EXAMPLE_BILL_PAYMENT", bill)).get(3294).toSimpleInt());
	}

	/** A bill paid twice: 70005, whose reversal finds no original. */
	@Test
	public void aRefusedCallIsABusinessErrorAndItsReversalFindsNoOriginal() throws Exception {
		String bill = bill();
		CBTestServices.execute(request("EXAMPLE_BILL_PAYMENT", bill));
		CBBag again = request("EXAMPLE_PAY_BILL", bill).put(9001, "I9");
		assertEquals(70005, CBTestServices.fails(again));
		assertEquals("6 1", logRow(bill));
		assertEquals(100, CBTestServices.balance("I9"));
	}

	/**
	 * The remote system takes longer than ESITimeoutGeneral: 70001 becomes an ESI timeout; the
	 * reversal times out too, and its retry is answered "already reversed".
	 */
	@Test
	public void aTimeoutIsReversedAndTheRetryFindsItReversed() throws Exception {
		String bill = bill();
		CBBag request = request("EXAMPLE_BILL_PAYMENT", bill)
				.put(Senders.ANSWER_TIME, (long) CBFlags.getExternalSystemsTimeoutGeneral() + 200);
		try {
			CBTestServices.execute(request);
			fail();
		} catch (CBTimeoutError e) {
			assertTrue(e.isESITimeout());
		}
		assertEquals("5 2", logRow(bill));
	}

	/** A client reversal of a paid bill sends the ESI reversal once; a second one finds it done. */
	@Test
	public void aClientReversalReversesTheCallOnce() throws Exception {
		String bill = bill();
		CBBag request = request("EXAMPLE_PAY_BILL", bill).put(9001, "I9");
		CBTestServices.execute(request);
		CBBag reversal = CBBagFactory.createBag().put(719, request.get(719).toString()).put(3355, "REV");
		reversal.setServiceName("EXAMPLE_PAY_BILL");
		CBTestServices.execute(reversal);
		assertEquals("2 1", logRow(bill));
		assertEquals(100, CBTestServices.balance("I9"));
		assertEquals(70018, CBTestServices.execute(reversal).get(3294).toSimpleInt());
	}

	/**
	 * sendReversalAndGetResults waits for the senders and lists the keys of the failed ones: a
	 * service that is not known fails every try, a call never carried out counts as reversed.
	 */
	@Test
	public void sendReversalAndGetResultsListsTheFailedReversals() throws Exception {
		long trxID = CBOIDFactory.getOID();
		String[][] calls = {{"EXAMPLE_BILL_PAYMENT", "A", "B"}, {"NO_SUCH_SERVICE", "C", "D"}};
		for (int i = 0; i < calls.length; i++) {
			long cTrxID = CBOIDFactory.getOID();
			CBRevTrxLogger.insertLog(cTrxID, trxID, calls[i][0],
					CBBagFactory.createBag().put(719, cTrxID).put(2239, calls[i][1]).put(2240, calls[i][2]), 1);
		}
		CBBag failed = CBRevTrxSenderAgent.getInstance().sendReversalAndGetResults(trxID);
		assertEquals(1, failed.getSize(2236));
		assertEquals("C", failed.get(2236, 0, 2239).toString());
		assertEquals("D", failed.get(2236, 0, 2240).toString());
		assertEquals("3 5", CBTestServices.query("SELECT STATUS || ' ' || TRIALCOUNT FROM SMG.SMG_REVERSAL_LOG"
				+ " WHERE TRXID = ? AND KEY1 = 'C'", trxID));
	}

	/** A file transfer is carried out only when the transaction commits. */
	@Test
	public void stagedFilesFollowTheTransaction() throws Exception {
		CBBag committed = request("TEST_SEND_FILE", bill()).put(9001, "I9");
		CBTestServices.execute(committed);
		assertEquals(0, reverse(committed.get(719).toString()));
		CBBag rolledBack = request("TEST_SEND_FILE", bill()).put(9001, "NONE");
		assertEquals(90002, CBTestServices.fails(rolledBack));
		assertEquals(70017, reverse(rolledBack.get(719).toString()));
	}
}
