/*
 * Checks that CBPomDataComparison.compare reports, under key 5933, one entry for each changed
 * field of two objects of the same POMData subclass, with the field name and the old and new
 * values. It refuses objects of different classes with error 1163.
 */
package cb.smg.general.utility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import cb.smg.pom.POMData;

import org.junit.Test;

public class CBPomDataComparisonTest {
	static class Account extends POMData {
		String name;
		long limit;
		String note;

		Account(long oid, String name, long limit, String note) {
			this.oid = oid;
			// lastUpdated is set equal to oid, so both stamp fields differ between the two
			// compared objects, and compare must still leave them out.
			this.lastUpdated = oid;
			this.name = name;
			this.limit = limit;
			this.note = note;
		}
	}

	static class Other extends POMData {
	}

	/** Identity, stamp and a null against "" are no change. */
	@Test
	public void compareListsTheChangedFieldsWithTheirOldAndNewValues() throws Exception {
		CBBag changes = CBPomDataComparison.compare(new Account(1, "A", 10, null), new Account(2, "B", 20, ""));
		// Of all fields only name and limit count: oid and lastUpdated are left out, and note
		// being null in one object and "" in the other compares as no change.
		assertEquals(2, changes.getSize(5933));
		assertEquals("name", changes.get(5933, 0, 101).toString());
		assertEquals("A", changes.get(5933, 0, 6838).toString());
		assertEquals("B", changes.get(5933, 0, 6845).toString());
		assertEquals("limit", changes.get(5933, 1, 101).toString());
		assertEquals("20", changes.get(5933, 1, 6845).toString());
	}

	@Test
	public void objectsOfDifferentClassesGive1163() {
		try {
			CBPomDataComparison.compare(new Account(1, "A", 10, null), new Other());
			fail();
		} catch (CBException e) {
			assertEquals(1163, e.id);
		}
	}
}
