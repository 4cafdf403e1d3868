package cb.smg.general.utility;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import cb.smg.bagkeys.CBBagKeys;

public class CBBagExposeTest {

	@Test
	public void valuesSurviveExposeAndCreateBag() throws Exception {
		CBBag inner = CBBagFactory.createBag();
		inner.put(CBBagKeys.DESCRIPTION, "inner ~ 100%");
		CBBag bag = CBBagFactory.createBag();
		bag.put(CBBagKeys.RETURN_CODE, 42);
		bag.put(CBBagKeys.DESCRIPTION, "a ~ b % c");
		bag.put(CBBagKeys.QUERY_NAME, CBDateFactory.newCBDate(2024, 2, 29));
		bag.put(CBBagKeys.INVALID_NUMBER, new CBCurrency("125.50"));
		bag.put(CBBagKeys.CHANGED_FIELDS, inner);

		CBBag back = CBBagFactory.createBag(new String(bag.expose()));

		assertEquals(42, back.get(CBBagKeys.RETURN_CODE).toSimpleInt());
		assertEquals("a ~ b % c", back.get(CBBagKeys.DESCRIPTION).toString());
		assertEquals(20240229, back.get(CBBagKeys.QUERY_NAME).toCBDate().toDB());
		assertEquals("125.50", back.get(CBBagKeys.INVALID_NUMBER).toCBCurrency().toString());
		assertEquals("inner ~ 100%", back.get(CBBagKeys.CHANGED_FIELDS).toBag().get(CBBagKeys.DESCRIPTION).toString());
	}
}
