/*
 * Builds a bag holding one operation with two results and checks how CBPOTSonucHandler finds them.
 * locate selects product and operation, getSonuc returns the bag of one named result, and
 * getIslemeAitTumSonuclar returns all results of the located operation. An unknown operation, an
 * unknown result, and an operation bag without its key all give error 1179.
 */
package cb.smg.general.utility;

import static org.junit.Assert.*;

import org.junit.Test;

public class CBPOTSonucHandlerTest {

	/** One operation KREDI~ACILIS of product KREDI with the results ONAY and RED. */
	static CBBag results() {
		CBBag islem = CBBagFactory.createBag();
		// The operation key joins product and operation with a tilde; each result key extends it
		// with another tilde and the result name.
		islem.put(298, "KREDI~ACILIS");
		String[] sonuclar = { "ONAY", "RED" };
		for (int j = 0; j < sonuclar.length; j++) {
			CBBag sonuc = CBBagFactory.createBag();
			sonuc.put(298, "KREDI~ACILIS~" + sonuclar[j]);
			sonuc.put(8, sonuclar[j] + " text");
			// Results go at successive indexes of key 3595 inside the operation, and the operation
			// goes at index 0 of key 1911 in the input bag.
			islem.put(3595, j, -1, sonuc);
		}
		CBBag in = CBBagFactory.createBag();
		in.put(1911, 0, -1, islem);
		return in;
	}

	@Test
	public void resultsOfAProductOperation() throws CBException {
		CBPOTSonucHandler handler = CBPOTSonucHandlerFactory.newPOTSonucHandler(results());
		handler.locate("KREDI", "ACILIS");
		assertEquals("RED text", handler.getSonuc("KREDI", "ACILIS", "RED").get(8).toString());
		assertEquals(2, handler.getIslemeAitTumSonuclar().size());
	}

	@Test
	public void anUnknownOperationOrResultGives1179NamingProductAndOperation() throws CBException {
		CBPOTSonucHandler handler = CBPOTSonucHandlerFactory.newPOTSonucHandler(results());
		// locate on an unknown operation does not throw; the 1179 comes from getSonuc, and its
		// text names both product and operation.
		handler.locate("KREDI", "KAPAMA");
		try {
			handler.getSonuc("KREDI", "KAPAMA", "ONAY");
			fail("no error");
		} catch (CBException e) {
			assertEquals(1179, e.id);
			assertTrue(e.text, e.text.contains("KREDI") && e.text.contains("KAPAMA"));
		}
		handler.locate("KREDI", "ACILIS");
		try {
			handler.getSonuc("KREDI", "ACILIS", "IPTAL");
			fail("no error");
		} catch (CBException e) {
			assertEquals(1179, e.id);
			assertTrue(e.text, e.text.contains("ACILIS"));
		}
	}

	@Test
	public void anOperationWithoutItsKeyGives1179() {
		CBBag in = CBBagFactory.createBag();
		// The empty operation bag has no value under key 298, so the factory already fails while
		// building the handler.
		in.put(1911, 0, -1, CBBagFactory.createBag());
		try {
			CBPOTSonucHandlerFactory.newPOTSonucHandler(in);
			fail("no error");
		} catch (CBException e) {
			assertEquals(1179, e.id);
		}
	}
}
