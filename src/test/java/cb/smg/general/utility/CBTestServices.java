package cb.smg.general.utility;

import cb.smg.process.management.CBProcess;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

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
			int oid = Integer.parseInt(services[i][0]);
			update("INSERT INTO GEN.DAD_CLASS_METHODS VALUES(?, 8100, ?, 1)", oid, services[i][2]);
			update("INSERT INTO GEN.DAD_SERVICES VALUES(?, ?, 0, 8000, ?, '001', 1, 'CB', 0, 0, 1)", oid, services[i][1], oid);
		}
		// TEST_ESI: on ESI channel 010, with the reversal done by the ESI
		update("INSERT INTO GEN.DAD_SERVICES VALUES(8104, 'TEST_ESI', 1, 8000, 8101, '010', 1, 'CB', 0, 0, 1)");
		update("INSERT INTO SMG.SMG_EXAMPLE_ACCOUNT VALUES('T1', 100), ('T2', 0)");
	}

	/** The statement of sql on conn with args as its parameters, in order. */
	static PreparedStatement statement(Connection conn, String sql, Object... args) throws Exception {
		PreparedStatement ps = conn.prepareStatement(sql);
		for (int i = 0; i < args.length; i++)
			ps.setObject(i + 1, args[i]);
		return ps;
	}

	/** Runs sql with args as its parameters on a connection of its own. */
	public static void update(String sql, Object... args) throws Exception {
		Connection conn = cb.smg.datasource.CBDataSource.getConnectionNew();
		try {
			statement(conn, sql, args).executeUpdate();
		} finally {
			conn.close();
		}
	}

	/** The first column of the first row of sql with args as its parameters, or null. */
	static String query(String sql, Object... args) throws Exception {
		Connection conn = cb.smg.datasource.CBDataSource.getConnectionNew();
		try {
			ResultSet rs = statement(conn, sql, args).executeQuery();
			return rs.next() ? rs.getString(1) : null;
		} finally {
			conn.close();
		}
	}

	static long balance(String account) throws Exception {
		return Long.parseLong(query("SELECT BALANCE FROM SMG.SMG_EXAMPLE_ACCOUNT WHERE ACCOUNTNO = ?", account));
	}

	/** What program prints on System.out (0) and System.err (1) while it runs. */
	static String[] printed(Program program) throws Exception {
		PrintStream out = System.out, err = System.err;
		ByteArrayOutputStream o = new ByteArrayOutputStream(), e = new ByteArrayOutputStream();
		System.setOut(new PrintStream(o, true));
		System.setErr(new PrintStream(e, true));
		try {
			program.run();
		} finally {
			System.setOut(out);
			System.setErr(err);
		}
		return new String[] {o.toString(), e.toString()};
	}

	interface Program {
		void run() throws Exception;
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
