/*
 * Exercises CBServiceCache, which answers service lookups by name from the service tables. The
 * cases are a cached entry, a service inserted after the first load, a refresh after a row
 * changes, redeploying a component, and a wrapper chosen in place of the service it wraps. Rows
 * are written with CBTestServices.update, each on a separate connection. Each test uses its own
 * OIDs, 8110 to 8114, so inserts don't collide in the shared database.
 */
package cb.smg.general.utility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import cb.smg.process.management.CBProcess;

import java.lang.reflect.Method;

import org.junit.BeforeClass;
import org.junit.Test;

public class CBServiceCacheTest {
	@BeforeClass
	public static void load() throws Exception {
		// Loads the cache before any test inserts its own rows; the late-insert test depends on
		// this order.
		CBServiceCache.getServiceInfo("EXAMPLE_DEPOSIT");
	}

	private static void addService(int oid, String name, int active) throws Exception {
		// Fills every column positionally; only the OID, the name and the seventh column (active)
		// vary, and the rest are fixed as written.
		CBTestServices.update("INSERT INTO GEN.DAD_SERVICES VALUES(?, ?, 0, 8000, 8001, '001', ?, 'CB', 0, 0, 1)", oid, name,
				active);
	}

	@Test
	public void serviceInfoComesFromTheServiceTables() throws Exception {
		CBServiceInfo info = CBServiceCache.getServiceInfo("EXAMPLE_SLOW");
		assertEquals("cb.smg.process.management.CBExampleService", info.getClassName());
		assertEquals("slow", info.getMethod().getName());
		assertEquals("EXAMPLE", info.getComponentID());
		assertEquals(1000, info.getOLTPTimeout());
		// An unknown name returns null rather than throwing.
		assertNull(CBServiceCache.getServiceInfo("NO_SUCH_SERVICE"));
	}

	/** A service registered after the cache was loaded is read on its first lookup. */
	@Test
	public void aServiceMissingFromTheCacheIsReadWithItsTimeouts() throws Exception {
		addService(8110, "TEST_LATE", 1);
		// The timeout row is keyed by the service's OID 8110; its three values come back as the
		// OLTP, batch and archive timeouts asserted below.
		CBTestServices.update("INSERT INTO GEN.SMG_SERVICE_TIMEOUT VALUES(8110, 2000, 3000, 4000)");
		CBServiceInfo info = CBServiceCache.getServiceInfo("TEST_LATE");
		assertEquals(2000, info.getOLTPTimeout());
		assertEquals(3000, info.getBatchTimeout());
		assertEquals(4000, info.getArchiveTimeout());
	}

	@Test
	public void refreshRereadsAServiceAndItsUse() throws Exception {
		addService(8111, "TEST_REFRESH", 1);
		assertEquals(0, CBServiceCache.getServiceInfo("TEST_REFRESH").getInUse());
		// The in-use mark and the deactivation are both written to the tables; the cached entry
		// shows them only after refresh.
		CBServiceCache.setServiceAsUsedToDB("TEST_REFRESH");
		CBTestServices.update("UPDATE GEN.DAD_SERVICES SET ACTIVE = 0 WHERE OID = 8111");
		CBServiceCache.refresh("TEST_REFRESH");
		CBServiceInfo info = CBServiceCache.getServiceInfo("TEST_REFRESH");
		assertEquals(0, info.getServiceActive());
		assertEquals(1, info.getInUse());
	}

	/** The in-use row is written on a connection of its own: it outlives the rollback of a failing first call. */
	@Test
	public void aServiceWhoseFirstCallFailsIsStillMarkedInUse() throws Exception {
		CBTestServices.register();
		// The fifth value 8101 is the method OID that CBTestServices.register gives TEST_RAISE's
		// method raise, so this call throws IllegalStateException and reaches the caller as id 67.
		CBTestServices.update("INSERT INTO GEN.DAD_SERVICES VALUES(8114, 'TEST_FIRST_FAILS', 0, 8000, 8101, '001', 1, 'CB', 0, 0, 1)");
		CBBag request = CBBagFactory.createBag();
		request.setServiceName("TEST_FIRST_FAILS");
		assertEquals(67, CBTestServices.fails(request));
		// The count is read on a fresh connection after the rollback, so finding the row shows the
		// in-use write was committed apart from the failing call.
		assertEquals("1", CBTestServices.query("SELECT COUNT(*) FROM SMG.SMG_SERVICES_INUSE WHERE SERVICENAME = 'TEST_FIRST_FAILS'"));
	}

	@Test
	public void deployComponentResolvesTheMethodsOfItsServicesAgain() throws Exception {
		CBServiceInfo info = CBServiceCache.getServiceInfo("EXAMPLE_DEPOSIT");
		Method method = info.getMethod();
		// The resolved Method is kept, so it is the same object until deployComponent replaces it
		// with an equal but distinct one.
		assertSame(method, info.getMethod());
		CBServiceCache.deployComponent("EXAMPLE");
		assertNotSame(method, info.getMethod());
		assertEquals(method, info.getMethod());
	}

	/** In a process a call of the wrapped service goes to its wrapper, except from the wrapper. */
	@Test
	public void aWrapperServiceStandsInForTheServiceItWrapsInThisCountryAndBank() throws Exception {
		addService(8112, "TEST_WRAPPED", 1);
		addService(8113, "TEST_WRAPPER", 1);
		// Maps wrapper OID 8113 onto wrapped OID 8112 for country TR and bank 0001, which
		// CBSystemTest asserts as the system's codes.
		CBTestServices.update("INSERT INTO GEN.DAD_SERVICE_WRAPPER VALUES(8113, 8112, 'TR', '0001', 1)");
		// Outside a bound process no substitution happens.
		assertEquals("TEST_WRAPPED", CBServiceCache.getServiceInfo("TEST_WRAPPED").getServiceName());
		CBProcess process = CBProcess.bind("test", CBProcess.TYPE_OLTP);
		try {
			CBServiceInfo wrapper = CBServiceCache.getServiceInfo("TEST_WRAPPED");
			assertEquals("TEST_WRAPPER", wrapper.getServiceName());
			// Once the wrapper is among the process's service infos, the lookup returns the
			// wrapped service itself.
			process.addServiceInfo(wrapper);
			assertEquals("TEST_WRAPPED", CBServiceCache.getServiceInfo("TEST_WRAPPED").getServiceName());
		} finally {
			// Ending the process in finally keeps it from outliving the test when an assertion
			// fails.
			process.end();
		}
	}
}
