/*
 * Exercises CBHashTableLL, CBHashTableLO and CBHashTableOL and the long vector CBVectorL from tiny
 * starting capacities. Each must grow while every entry stays reachable through get and through
 * its enumerations. The tests check size, replacement, removal and iteration totals.
 */
package cb.smg.general.utility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.Enumeration;

import org.junit.Test;

public class CBHashTableTest {

	@Test
	public void longToLongGrowsAndWalks() {
		CBHashTableLL table = new CBHashTableLL(1);
		long keySum = 0;
		// Keys run from -100 to 200 with zero skipped, giving 300 keys. Multiplying by 1000003
		// spreads them into large and negative values.
		for (long k = -100; k <= 200; k++) {
			if (k != 0) {
				table.put(k * 1000003L, k + 1000);
				keySum += k * 1000003L;
			}
		}
		// Putting an existing key replaces its value, so the size stays 300.
		table.put(5 * 1000003L, 77);
		assertEquals(300, table.size());
		assertEquals(77, table.get(5 * 1000003L));
		assertEquals(-100 + 1000, table.get(-100 * 1000003L));
		long walked = 0;
		int count = 0;
		for (CBHashEnumeration keys = table.keys(); keys.hasMoreElements(); count++)
			walked += keys.nextElement();
		assertEquals(300, count);
		assertEquals(keySum, walked);

		assertEquals(77, table.remove(5 * 1000003L));
		assertFalse(table.contains(5 * 1000003L));
		// Removing a missing key returns 0.
		assertEquals(0, table.remove(5 * 1000003L));
		assertEquals(299, table.size());
		try {
			// This put throws NullPointerException, and afterwards key 1 still reads 0.
			table.put(1, 0);
			fail();
		} catch (NullPointerException e) {
			assertEquals(0, table.get(1));
		}
	}

	@Test
	public void longToObjectGrowsAndWalks() {
		CBHashTableLO table = new CBHashTableLO(1);
		// The keys differ only above the low 32 bits.
		for (long k = 1; k <= 500; k++)
			table.put(k << 33, "v" + k);
		assertEquals(500, table.size());
		int count = 0;
		for (Enumeration values = table.values(); values.hasMoreElements(); count++)
			assertTrue(((String) values.nextElement()).startsWith("v"));
		assertEquals(500, count);
		assertEquals("v77", table.remove(77L << 33));
		assertNull(table.get(77L << 33));
		assertTrue(table.contains(78L << 33));
	}

	@Test
	public void objectToLongGrowsAndWalks() {
		CBHashTableOL table = new CBHashTableOL(2);
		for (int k = 0; k < 400; k++)
			table.put("key" + k, k + 1);
		for (int k = 0; k < 400; k++)
			assertEquals(k + 1, table.get("key" + k));
		int count = 0;
		for (CBHashEnumeratorO keys = table.keys(); keys.hasMoreElements(); count++)
			assertTrue(((String) keys.nextElement()).startsWith("key"));
		assertEquals(400, count);
		long sum = 0;
		for (CBHashEnumeration values = table.values(); values.hasMoreElements();)
			sum += values.nextElement();
		// The values 1 to 400 sum to 400 * 401 / 2 = 80200.
		assertEquals(400 * 401 / 2, sum);
		assertEquals(4, table.remove("key3"));
		assertFalse(table.contains("key3"));
		table.clear();
		assertEquals(0, table.size());
		assertFalse(table.contains("key4"));
	}

	@Test
	public void longVectorGrowsInsertsAndRemoves() {
		CBVectorL vector = new CBVectorL(0);
		for (int i = 0; i < 25; i++)
			vector.add(i * 10);
		// insert takes the value, then the index. -1 goes to the front, 999 to index 26 (the end
		// of 26 elements), and 555 to index 5, shifting 40 to index 6.
		vector.insert(-1, 0);
		vector.insert(999, 26);
		vector.insert(555, 5);
		assertEquals(28, vector.size());
		assertEquals(-1, vector.get(0));
		assertEquals(555, vector.get(5));
		assertEquals(40, vector.get(6));
		assertEquals(999, vector.get(27));
		// remove with an int index returns the removed value; remove with a long value returns
		// whether it was found.
		assertEquals(-1, vector.remove(0));
		assertTrue(vector.remove(555L));
		assertFalse(vector.contains(555));
		assertTrue(vector.contains(240));
		assertEquals(26, vector.size());
		try {
			// After the removals 26 elements remain, so index 26 is past the end.
			vector.get(26);
			fail();
		} catch (ArrayIndexOutOfBoundsException e) {
		}
		vector.removeAllElements();
		assertEquals(0, vector.size());
	}
}
