/*
 * Checks that CBIDFactory builds account ids that equal, hash, order and copy by their text, and
 * that it refuses the other id type with error 1301.
 */
package cb.smg.businesstype;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Test;

import cb.smg.general.utility.CBException;

public class CBIDFactoryTest {

	@Test
	public void accountIdsCompareAndCopy() throws CBException {
		CBID id = CBIDFactory.newID("1234567890", CBIDFactory.ID_TYPE_ACCOUNT);
		assertTrue(id instanceof CBAccountID);
		assertEquals("1234567890", id.toString());
		// An id built with type byte 26 must equal the one built with ID_TYPE_ACCOUNT from the
		// same text.
		assertTrue(id.equals(CBIDFactory.newID("1234567890", (byte) 26)));
		// an equal id finds the same key in a hash map
		assertEquals(id.hashCode(), CBIDFactory.newID("1234567890", (byte) 26).hashCode());
		assertFalse(id.equals(CBAccountID.ZERO));
		// ordered as text
		assertTrue(id.compareTo(CBIDFactory.newID("999", (byte) 26)) < 0);
		assertEquals(0, id.compareTo(CBIDFactory.newID("1234567890", (byte) 26)));
		CBID target = CBIDFactory.newID("0", (byte) 26);
		id.copy(target);
		assertTrue(target.equals(id));
	}

	@Test
	public void otherIdTypeThrows1301() {
		try {
			CBIDFactory.newID("1", (byte) 25);
			fail();
		} catch (CBException e) {
			assertEquals(1301, e.id);
		}
	}
}
