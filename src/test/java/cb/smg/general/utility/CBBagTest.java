package cb.smg.general.utility;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.Arrays;

import org.junit.Test;

import cb.smg.bagkeys.CBBagKeys;
import cb.smg.businesstype.CBIDFactory;

public class CBBagTest {

	@Test
	public void everyTypeGoesInAndComesBack() throws CBException {
		CBBag inner = CBBagFactory.createBag().put(1, "in");
		CBBag bag = CBBagFactory.createBag();
		bag.put(1, true).put(2, (byte) 7).put(3, 'x').put(4, (short) 300).put(5, 42).put(6, 1234567890123L)
			.put(7, 1.5f).put(8, 0.1).put(9, "text").put(10, CBDateFactory.newCBDate("20240229"))
			.put(11, new CBTime("123456")).put(12, CBCurrencyFactory.newCBCurrency("125.50"))
			.put(13, CBIDFactory.newID("12345", CBIDFactory.ID_TYPE_ACCOUNT)).put(14, inner);
		bag.put(15, bag.get(5));

		assertTrue(bag.get(1).toBoolean());
		assertEquals(7, bag.get(2).toByte());
		assertEquals('x', bag.get(3).toChar());
		assertEquals(300, bag.get(4).toSimpleShort());
		assertEquals(42, bag.get(5).toSimpleInt());
		assertEquals(1234567890123L, bag.get(6).toSimpleLong());
		assertEquals(1.5f, bag.get(7).toSimpleFloat(), 0f);
		assertEquals(24, bag.get(7).getDataType());
		// a double is kept as the decimal it prints as, not as its binary expansion
		assertEquals("0.1", bag.get(8).toCBCurrency().toString());
		assertEquals(0.1, bag.get(8).toSimpleDouble(), 0d);
		assertEquals("text", bag.get(9).toString());
		assertEquals("20240229", bag.get(10).toCBDate().toDBString());
		assertEquals("123456", bag.get(11).toCBTime().toString());
		assertEquals("125.50", bag.get(12).toCBCurrency().toString());
		assertEquals("12345", bag.get(13).toCBID(CBIDFactory.ID_TYPE_ACCOUNT).toString());
		assertEquals("in", bag.get(14).toBag().get(1).toString());
		assertEquals(42, bag.get(15).toSimpleInt());
	}

	@Test
	public void arraysKeepTheirShapeAndRowsComeOut() throws CBException {
		CBBag bag = CBBagFactory.createBag();
		bag.put(20, 0, -1, 11).put(20, 1, -1, 22);
		bag.put(21, 0, 0, "a").put(21, 0, 2, "b").put(21, 1, 1, "c");

		assertEquals(1, bag.getDim(20));
		assertEquals(2, bag.getSize(20));
		assertEquals(22, bag.get(20, 1, -1).toSimpleInt());
		assertEquals(2, bag.getDim(21));
		assertEquals(2, bag.getSize(21));
		assertEquals(3, bag.getSize(21, 0));
		int[] columns = bag.getColumnIndexes(21);
		Arrays.sort(columns);
		assertArrayEquals(new int[] {0, 1, 2}, columns);
		assertTrue(bag.existsBagKey(21, 1, 1));
		assertFalse(bag.existsBagKey(21, 1, 0));

		bag.removeRow(21, 0);
		assertFalse(bag.existsBagKey(21, 0, 0));
		assertEquals("c", bag.get(21, 1, 1).toString());
		bag.removeAll(21);
		assertEquals(0, bag.getDim(21));
		assertFalse(bag.existsBagKey(21, 1, 1));
		assertTrue(bag.remove(20, 0, -1));
		assertFalse(bag.existsBagKey(20, 0, -1));
		bag.put(22, "x");
		assertTrue(bag.remove(22));
		assertFalse(bag.remove(22));
		bag.clear();
		assertFalse(bag.existsBagKey(20, 1, -1));
	}

	@Test
	public void imposeAndCopyRebuildTheBag() throws CBException {
		CBBag bag = CBBagFactory.createBag();
		bag.setServiceName("SVC");
		bag.put(3, CBBagFactory.createBag().put(1, "in")).put(4, CBDateFactory.newCBDate("20231231")).put(5, 0, 1, 9L);
		bag.put(6, "a ~ b % c");
		char[] text = bag.expose();

		CBBag imposed = CBBagFactory.createBag();
		imposed.impose(text);
		assertEquals("SVC", imposed.getServiceName());
		assertEquals(9L, imposed.get(5, 0, 1).toSimpleLong());
		// the separators ~ and % are escaped in a value
		assertEquals("a ~ b % c", imposed.get(6).toString());
		assertEquals(new String(text), new String(imposed.expose()));
		// an account id sent as null reads as 0, as an empty string does
		assertEquals(0L, CBBagFactory.createBag("~60129476606~26~\u0005~").get(13).toSimpleLong());

		// copyTo is deep: the copy's inner bag is its own
		CBBag copy = CBBagFactory.createBag();
		bag.copyTo(copy);
		copy.get(3).toBag().put(1, "changed");
		assertEquals("in", bag.get(3).toBag().get(1).toString());
		assertEquals("20231231", copy.get(4).toCBDate().toDBString());
		assertEquals(2, copy.getDim(5));
	}

	@Test
	public void walkAndDumpShowTheElements() throws CBException {
		CBBag bag = CBBagFactory.createBag().put(CBBagKeys.DESCRIPTION, "d").put(5, 42).put(21, 1, 0, "c");
		StringBuffer seen = new StringBuffer();
		bag.getAllElements();
		while (bag.hasMoreElements()) {
			if (bag.getElementValue().getDataType() == 25)
				seen.append(bag.getElementValue().toString());
			bag.getElementKey();
			bag.nextElement();
		}
		assertEquals("dc", seen.toString());

		String[] lines = bag.toString().split("\r\n");
		assertEquals(3, lines.length);
		assertEquals("Int      UNKNOWN KEY              42", lines[0]);
		assertEquals("String   DESCRIPTION              d", lines[1]);
		assertEquals("String   UNKNOWN KEY[1][0]        c", lines[2]);
	}

	@Test
	public void missingKeyThrows2AndWrongConversionThrows21() throws CBException {
		CBBag bag = CBBagFactory.createBag().put(CBBagKeys.RETURN_CODE, 1).put(CBBagKeys.DESCRIPTION, 2);
		try {
			bag.get(CBBagKeys.SERVICE_NAME);
			fail();
		} catch (CBException e) {
			assertEquals(2, e.id);
		}
		try {
			bag.get(CBBagKeys.RETURN_CODE, 0, -1);
			fail();
		} catch (CBException e) {
			assertEquals(2, e.id);
		}
		// a key that no keys class names is refused as an invalid bag key
		try {
			bag.get(999);
			fail();
		} catch (CBException e) {
			assertEquals(CBSMGExceptions.INVALID_BAGKEY, e.id);
		}
		try {
			bag.get(CBBagKeys.RETURN_CODE).toBoolean();
			fail();
		} catch (CBException e) {
			assertEquals(21, e.id);
		}
		// the error bag names the key under 2236
		try {
			bag.get(CBBagKeys.DESCRIPTION).toBag();
			fail();
		} catch (CBException e) {
			assertEquals(21, e.id);
			assertTrue(e.exposedBag.contains("~DESCRIPTION~"));
		}
	}

	@Test
	public void bagKeptAsTextReadsBackAsBag() throws CBException {
		CBBag inner = CBBagFactory.createBag().put(1, "in");
		CBBag bag = CBBagFactory.createBag().put(2, new String(inner.expose()));
		assertEquals("in", bag.get(2).toBag().get(1).toString());
	}
}
