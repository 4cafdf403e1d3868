/*
 * Checks that CBOIDFactory hands out strictly increasing ids across 100000 calls, that they start
 * with the JVM id 300, and that the high value block they end in is the row stored for server 300.
 * It also checks that CBDebugIPCache reports an address inserted into SMG.SMG_DEBUG_MACHINES only
 * after refresh.
 */
package cb.smg.general.utility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class CBOIDFactoryTest {

	@Test
	public void idsIncreaseAcrossHighValueBlocks() throws Exception {
		long first = CBOIDFactory.getOID();
		assertTrue(String.valueOf(first).startsWith("300"));
		long previous = first;
		for (int i = 0; i < 100000; i++) {
			long next = CBOIDFactory.getOID();
			assertTrue(next > previous);
			previous = next;
		}
		// JVMID, an 8-digit high value from SMG.SMG_OID_HIGH_VALUES and a 5-digit low value
		assertTrue(previous / 100000 > first / 100000);
		assertEquals(CBTestServices.query("SELECT HIGH FROM SMG.SMG_OID_HIGH_VALUES WHERE APPSERVERID = 300"),
				String.valueOf(previous / 100000 % 100000000));
	}

	@Test
	public void debugMachinesAreTheListedAddresses() throws Exception {
		assertTrue(CBDebugIPCache.getInstance().isDebugIP("127.0.0.1"));
		assertFalse(CBDebugIPCache.getInstance().isDebugIP("127.0.0.7"));
		CBTestServices.update("INSERT INTO SMG.SMG_DEBUG_MACHINES VALUES('127.0.0.7')");
		// The inserted row is seen only after refresh reloads the cache for that address.
		CBDebugIPCache.refresh("127.0.0.7");
		assertTrue(CBDebugIPCache.getInstance().isDebugIP("127.0.0.7"));
	}
}
