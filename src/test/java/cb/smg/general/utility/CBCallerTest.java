/*
 * Tests CBCaller.call against services that CBTestServices registers once for the class. Each test
 * binds a process to a new bag and begins that process's transaction. Teardown rolls the
 * transaction back, clears it and ends the process, so writes made in a test never reach the
 * balances that CBTestServices.balance reads. Tests check the reply bag, balances as the open
 * transaction sees them (through trxBalance), rollback-only marking and error ids.
 */
package cb.smg.general.utility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import cb.smg.process.management.CBProcess;
import cb.smg.server.tm.CBTransaction;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

public class CBCallerTest {
	private CBProcess process;
	private CBTransaction transaction;

	@BeforeClass
	public static void register() throws Exception {
		CBTestServices.register();
	}

	@Before
	public void begin() throws Exception {
		process = CBTestServices.bind(CBBagFactory.createBag());
		transaction = process.getTransaction();
		transaction.begin();
	}

	@After
	public void end() throws Exception {
		transaction.rollback();
		transaction.clear();
		process.end();
	}

	@Test
	public void callsAServiceByNameInTheTransaction() throws Exception {
		long before = CBTestServices.balance("T1");
		CBBag reply = CBCaller.call("EXAMPLE_DEPOSIT", CBTestServices.deposit("T1", 5));
		// Reply key 9003 holds the new balance. trxBalance sees the +5 inside the open
		// transaction, while CBTestServices.balance still returns the old value, which shows the
		// deposit ran in this transaction and was not committed.
		assertEquals(before + 5, reply.get(9003).toSimpleLong());
		assertEquals(before + 5, trxBalance("T1"));
		assertEquals(before, CBTestServices.balance("T1"));
	}

	/** The nested transfer fails after its withdrawal: that is undone to its savepoint alone. */
	@Test
	public void aCBExceptionRollsBackToTheSavepointOfItsService() throws Exception {
		long t1 = CBTestServices.balance("T1"), t2 = CBTestServices.balance("T2");
		// TEST_CATCH is called with T1, 30L and NONE under keys 9001, 9002 and 9004, and the reply
		// carries error 90002 under key 3294.
		CBBag transfer = CBBagFactory.createBag().put(9001, "T1").put(9002, 30L).put(9004, "NONE");
		CBBag reply = CBCaller.call("TEST_CATCH", transfer);
		assertEquals(90002, reply.get(3294).toSimpleInt());
		// T1 is back at its starting balance, the +1 on T2 survives, and the transaction is not
		// rollback-only, so only the failed service's savepoint was undone.
		assertEquals(t1, trxBalance("T1"));
		assertEquals(t2 + 1, trxBalance("T2"));
		assertTrue(!transaction.isRollbackNeeded());
	}

	@Test
	public void anotherExceptionBecomes67AndMarksTheTransactionRollbackOnly() throws Exception {
		try {
			CBCaller.call("TEST_RAISE", CBBagFactory.createBag());
			fail();
		} catch (CBException e) {
			assertEquals(67, e.id);
		}
		// An exception other than CBException also marks the whole transaction rollback-only and
		// stores 67 as the session's rollback error code.
		assertTrue(transaction.isRollbackNeeded());
		assertEquals(67, CBSessionInfo.getRollbackErrorCode());
	}

	@Test
	public void anUnknownServiceGives9() throws Exception {
		try {
			CBCaller.call("NO_SUCH_SERVICE", CBBagFactory.createBag());
			fail();
		} catch (CBException e) {
			assertEquals(9, e.id);
		}
	}

	/**
	 * An ESI call that fails before it suspends the transaction's timer leaves the timer queue as
	 * it was: a timer queued after the transaction's still fires.
	 */
	@Test
	public void anESICallFailingBeforeItSuspendsTheTimerLeavesTheTimerQueueAlone() throws Exception {
		// Rolling back and beginning again around setTrxTimeOut(300) gives the running transaction
		// a 300 timeout. The test timer of 301 then sits after the transaction's timer in the
		// queue.
		transaction.rollback();
		transaction.setTrxTimeOut(300);
		transaction.begin();
		final CountDownLatch fired = new CountDownLatch(1);
		new CBTimer(301) {
			public void execute() {
				fired.countDown();
			}
		}.start();
		// The short pause lets the timer be queued before TEST_ESI runs.
		Thread.sleep(20);
		try {
			CBCaller.call("TEST_ESI", CBBagFactory.createBag());
			fail();
		} catch (CBException e) {
		}
		// If the failed ESI call had disturbed the timer queue, the 301 timer would never count
		// down and await would return false after 3 seconds.
		assertTrue(fired.await(3, TimeUnit.SECONDS));
	}

	/** Balance as the transaction sees it. */
	private static long trxBalance(String account) throws Exception {
		// This reads through CBDataSource's connection, which the asserts rely on to see the
		// transaction's uncommitted writes. The result of rs.next() is not checked, so an unknown
		// account fails at getLong.
		java.sql.ResultSet rs = CBTestServices.statement(CBDataSource.getConnection(),
				"SELECT BALANCE FROM SMG.SMG_EXAMPLE_ACCOUNT WHERE ACCOUNTNO = ?", account).executeQuery();
		rs.next();
		return rs.getLong(1);
	}
}
