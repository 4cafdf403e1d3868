package cb.smg.general.utility;

import cb.smg.process.management.CBProcess;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;

/**
 * Services of the service tests, registered once per JVM next to the example services, and the
 * helpers the tests share: accounts T1 (100) and T2 (0), a process bound to the test thread.
 */
public class CBTestServices {
	private static boolean registered = false;

	/** TEST_RAISE: fails with an exception that is no CBException. */
	public static CBBag raise(CBBag bag) {
		throw new IllegalStateException("raised");
	}

	/** TEST_SWALLOW: deposits, then calls TEST_RAISE and ignores its error. */
	public static CBBag swallow(CBBag bag) throws CBException {
		CBCaller.call("EXAMPLE_DEPOSIT", bag);
		try {
			CBCaller.call("TEST_RAISE", CBBagFactory.createBag());
		} catch (CBException e) {
		}
		return bag;
	}

	/** TEST_CATCH: deposits, then runs the transfer of its bag and returns the transfer's error id. */
	public static CBBag catchTransfer(CBBag bag) throws CBException {
		CBCaller.call("EXAMPLE_DEPOSIT", CBBagFactory.createBag().put(9001, "T2").put(9002, 1L));
		try {
			return CBCaller.call("EXAMPLE_TRANSFER", bag);
		} catch (CBException e) {
			return CBBagFactory.createBag().put(3294, e.id);
		}
	}

	static synchronized void register() throws Exception {
		if (registered)
			return;
		registered = true;
		update("INSERT INTO GEN.DAD_CLASSES VALUES(8100, 'cb.smg.general.utility.CBTestServices', 1)");
		String[][] services = {{"8101", "TEST_RAISE", "raise"}, {"8102", "TEST_SWALLOW", "swallow"},
				{"8103", "TEST_CATCH", "catchTransfer"}};
		for (int i = 0; i < services.length; i++) {
			update("INSERT INTO GEN.DAD_CLASS_METHODS VALUES(" + services[i][0] + ", 8100, '" + services[i][2] + "', 1)");
			update("INSERT INTO GEN.DAD_SERVICES VALUES(" + services[i][0] + ", '" + services[i][1] + "', 0, 8000, "
					+ services[i][0] + ", '001', 1, 'CB', 0, 0, 1)");
		}
		// TEST_ESI: on ESI channel 010, with the reversal done by the ESI
		update("INSERT INTO GEN.DAD_SERVICES VALUES(8104, 'TEST_ESI', 1, 8000, 8101, '010', 1, 'CB', 0, 0, 1)");
		update("INSERT INTO SMG.SMG_EXAMPLE_ACCOUNT VALUES('T1', 100), ('T2', 0)");
	}

	static void update(String sql) throws Exception {
		Connection conn = cb.smg.datasource.CBDataSource.getConnectionNew();
		try {
			Statement st = conn.createStatement();
			st.executeUpdate(sql);
		} finally {
			conn.close();
		}
	}

	static String query(String sql) throws Exception {
		Connection conn = cb.smg.datasource.CBDataSource.getConnectionNew();
		try {
			ResultSet rs = conn.createStatement().executeQuery(sql);
			return rs.next() ? rs.getString(1) : null;
		} finally {
			conn.close();
		}
	}

	static long balance(String account) throws Exception {
		return Long.parseLong(query("SELECT BALANCE FROM SMG.SMG_EXAMPLE_ACCOUNT WHERE ACCOUNTNO = '" + account + "'"));
	}

	static CBBag deposit(String account, long amount) {
		CBBag bag = CBBagFactory.createBag().put(9001, account).put(9002, amount);
		bag.setServiceName("EXAMPLE_DEPOSIT");
		return bag;
	}

	/** Binds a process with a new transaction id to the test thread and starts the session. */
	static CBProcess bind(CBBag request) throws Exception {
		CBProcess process = CBProcess.bind("test", CBProcess.TYPE_OLTP);
		CBSessionInfo.setSessionInfo(request);
		process.getTransaction().transactionID = CBOIDFactory.getOID();
		CBSessionInfo.setTransactionID(process.getTransaction().transactionID);
		return process;
	}

	/** Runs the request as the start does: a process, its session and one transaction. */
	static CBBag execute(CBBag request) throws Exception {
		CBProcess process = bind(request);
		try {
			return CBTSM.execute(process.getTransaction(), request);
		} finally {
			CBSessionInfo.releaseResourcesInTrx(process.getTransaction().getState());
			process.end();
		}
	}

	/** The id of the CBException the request ends in. */
	static int fails(CBBag request) throws Exception {
		try {
			execute(request);
		} catch (CBException e) {
			return e.id;
		}
		throw new AssertionError("no CBException");
	}
}
