/*
 * Checks CBLogManager's console output by severity and by its switches, the writing of
 * CBLogElement SQL either at once or through the DB logger thread, the refusal of schema-changing
 * SQL, and CBTimeWriter's performance file and SMG.PERFDETAIL rows. The helpers build an insert
 * into SMG.LOGMANAGER_LOG for a given SOURCE and count rows. The switches and dbLogger are static,
 * so the tests put them back afterwards.
 */
package cb.smg.general.utility;

import static org.junit.Assert.*;

import cb.smg.directory.CBFlags;
import cb.smg.process.management.CBProcess;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;

import org.junit.Test;

public class CBLogManagerTest {

	@Test
	public void messagesPrintBySeverityWhileTheirSwitchIsOn() throws Exception {
		String[] printed;
		try {
			// printed returns captured standard output at index 0 and standard error at index 1.
			printed = CBTestServices.printed(() -> {
				CBLogManager.log(CBLogManager.INFO, "T.info", "shown");
				CBLogManager.log(CBLogManager.APP_ERROR, "T.app", "shown");
				// Level 5 is expected to print nothing on standard error.
				CBLogManager.log(5, "T.other", "never");
				CBLogManager.enableDetailLogging(true);
				// With detail logging on, the detail text follows the message in brackets.
				CBLogManager.logException(CBLogManager.SYS_ERROR, "T.exc", "X", 7, "msg", "detail");
				CBLogManager.enableInfoLogging(false);
				CBLogManager.enableErrLogging(false);
				CBLogManager.log(CBLogManager.INFO, "T.info", "hidden");
				CBLogManager.log(CBLogManager.SYS_ERROR, "T.sys", "hidden");
				// A critical error still prints after error logging is switched off.
				CBLogManager.log(CBLogManager.SYS_ERROR_CRITICAL, "T.crit", "shown");
			});
		} finally {
			// The switches are process-wide, so they are restored even when the block fails.
			CBLogManager.enableDetailLogging(false);
			CBLogManager.enableInfoLogging(true);
			CBLogManager.enableErrLogging(true);
		}
		String o = printed[0], e = printed[1];
		assertTrue(o, o.startsWith("INFO(L = 11, S = T.info, ") && o.contains(")  shown"));
		assertFalse(o.contains("hidden") || e.contains("hidden"));
		assertTrue(e.contains("ERROR(L = 1, S = T.app, "));
		assertTrue(e.contains("[ EXCPT = X ID = 7] msg\n[\ndetail\n]"));
		assertTrue(e.contains("ERROR(L = 3, S = T.crit, "));
		assertFalse(e.contains("never"));
	}

	@Test
	public void logElementsAreWrittenAtOnceOrQueuedForTheLoggerThread() throws Exception {
		CBLogElement now = element("now");
		// logImmediate makes log write the row at once, so it can be counted without waiting.
		now.logImmediate();
		CBLogManager.log(now);
		assertEquals(1, rowsOf("now"));
		element("queued").sendToLogManager();
		// stopDBLogger returns the logger thread, and joining it lets the queued element reach the
		// table before the count.
		Thread logger = CBLogManager.stopDBLogger();
		logger.join(10000);
		assertFalse(logger.isAlive());
		assertEquals(1, rowsOf("queued"));
		// a later test starts a logger of its own
		Field dbLogger = CBLogManager.class.getDeclaredField("dbLogger");
		dbLogger.setAccessible(true);
		dbLogger.set(null, null);
	}

	@Test
	public void schemaChangesAreRefused() {
		try {
			// A DROP statement is refused with 1280, and the message keeps the SQL as given,
			// leading space included.
			CBLogManager.log(new CBLogElement(true, " drop table SMG.LOGMANAGER_LOG"));
			fail("dropped");
		} catch (CBException e) {
			assertEquals(1280, e.id);
			assertEquals("Log SQL refused:  drop table SMG.LOGMANAGER_LOG", e.text);
		}
	}

	static CBLogElement element(String source) {
		CBLogElement element = new CBLogElement("INSERT INTO SMG.LOGMANAGER_LOG VALUES (?, ?, ?, ?)");
		element.setInt(1, 20240315);
		element.setInt(2, 120000);
		element.setString(3, source);
		element.setString(4, "message");
		return element;
	}

	static int rows(String where) throws Exception {
		return Integer.parseInt(CBTestServices.query("SELECT COUNT(*) FROM " + where));
	}

	static int rowsOf(String source) throws Exception {
		return Integer.parseInt(CBTestServices.query("SELECT COUNT(*) FROM SMG.LOGMANAGER_LOG WHERE SOURCE = ?", source));
	}

	@Test
	public void performanceAboveTheLimitGoesToTheFileAndTable() throws Exception {
		new File(CBFlags.getLogDir()).mkdirs();
		// The file name is Perf_, the JVM id, an underscore and the process name PERFTEST.
		File file = new File(CBFlags.getLogDir() + "Perf_" + CBFlags.getJVMID() + "_PERFTEST");
		file.delete();
		CBProcess process = CBProcess.bind("PERFTEST", CBProcess.TYPE_OLTP);
		try {
			// The arguments are the line, the service, the elapsed time and the DB time. SLOWSVC
			// at 5000 is above the limit and written to the file and to PERFDETAIL; FASTSVC at 10
			// is written to neither.
			CBTimeWriter.write("SLOWSVC 5000\n", "SLOWSVC", "5000", "1200");
			CBTimeWriter.write("FASTSVC 10\n", "FASTSVC", "10", "1");
		} finally {
			process.end();
		}
		assertEquals("SLOWSVC 5000\n", new String(Files.readAllBytes(file.toPath())));
		assertEquals(1, rows("SMG.PERFDETAIL WHERE SERVICENAME = 'SLOWSVC' AND ELAPSED = 5000 AND DBTIME = 1200"
				+ " AND LOGNAME = 'Perf_300_PERFTEST'"));
		assertEquals(0, rows("SMG.PERFDETAIL WHERE SERVICENAME = 'FASTSVC'"));
		file.delete();
		// a thread whose name is no longer than the process prefix writes under Perf_<JVMID>_
		file = new File(CBFlags.getLogDir() + "Perf_" + CBFlags.getJVMID() + "_");
		file.delete();
		Thread thread = new Thread(() -> CBTimeWriter.write("SHORTSVC 5000\n", "SHORTSVC", "5000", "1"), "short");
		thread.start();
		thread.join();
		assertEquals("SHORTSVC 5000\n", new String(Files.readAllBytes(file.toPath())));
		assertEquals(1, rows("SMG.PERFDETAIL WHERE SERVICENAME = 'SHORTSVC' AND LOGNAME = 'Perf_300_'"));
		file.delete();
	}
}
