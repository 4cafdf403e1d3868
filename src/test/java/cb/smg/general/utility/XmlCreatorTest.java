/*
 * Sends values through XmlCreator and reads them back. writeObjectToXml, or addParam followed by
 * toXML, builds the message. convertXMLtoHashtable flattens it into one table keyed by field name,
 * with "" for a bare value and the element's flattened position for array elements. getValue reads
 * a single named value as text. Each write and each read uses a new XmlCreator.
 */
package cb.smg.general.utility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.math.BigDecimal;
import java.util.Hashtable;
import java.util.Vector;

import org.junit.Test;

public class XmlCreatorTest {

	/**
	 * Covers int, a long above the int range, both boolean values, a string that needs XML
	 * escaping, and boxed and primitive arrays.
	 */
	static class Account {
		int no = 7;
		long balance = 9876543210L;
		boolean open = true;
		boolean closed = false;
		String owner = "Ann <A&B>";
		Integer[] codes = {1, 2};
		int[] raw = {3, 4};
	}

	static class Grid {
		String[][][] cells = {{{"a", "b"}, {"c", "d"}}};
	}

	/**
	 * Every field is left null; a null Integer is expected to read back as 0.
	 */
	static class Unset {
		Integer count;
		Vector list;
		Hashtable table;
	}

	@Test
	public void unsetFieldsAndEmptyArraysGoOut() {
		StringBuffer xml = new XmlCreator().writeObjectToXml(new Unset(), "1", true, "R", "m");
		assertEquals(Integer.valueOf(0), new XmlCreator().convertXMLtoHashtable(xml).get("count"));
		xml = new XmlCreator().writeObjectToXml(new Account[0], "1", true, "R", "m");
		assertTrue(xml.toString().contains("T=\"cb.smg.general.utility.XmlCreatorTest$Account\" SIZE=\"0\""));
		// A null element ahead of the Account must not stop the Account's fields from being
		// written, in one dimension or in two.
		xml = new XmlCreator().writeObjectToXml(new Account[] {null, new Account()}, "1", true, "R", "m");
		assertEquals(Long.valueOf(9876543210L), new XmlCreator().convertXMLtoHashtable(xml).get("balance"));
		xml = new XmlCreator().writeObjectToXml(new Account[][] {{null, new Account()}}, "1", true, "R", "m");
		assertEquals(Long.valueOf(9876543210L), new XmlCreator().convertXMLtoHashtable(xml).get("balance"));
	}

	@Test
	public void scalarsGoOutAndComeBackTyped() {
		Object[] values = {Integer.valueOf(5), Long.valueOf(1234567890123L), Boolean.TRUE, Boolean.FALSE,
			Double.valueOf(2.5), Float.valueOf(1.5f), "a & b", new BigDecimal("-1.25")};
		for (int i = 0; i < values.length; i++) {
			StringBuffer xml = new XmlCreator().writeObjectToXml(values[i], "1", true, "Remote", "run");
			assertTrue(xml.toString().startsWith("<INTERFACE><DATATYPES/><MESSAGE ID=\"1\" CLASS=\"Remote\" METHOD=\"run\">"));
			assertEquals(values[i], new XmlCreator().convertXMLtoHashtable(xml).get(""));
		}
	}

	@Test
	public void objectFieldsGoOutAndComeBack() {
		XmlCreator creator = new XmlCreator();
		creator.addParam("first");
		creator.addParam(new Account());
		StringBuffer xml = creator.toXML("Remote", "run");
		assertTrue(xml.toString().contains("<m T=\"java.lang.Long\" N=\"balance\"/>"));

		Hashtable back = new XmlCreator().convertXMLtoHashtable(xml);
		assertEquals(Integer.valueOf(7), back.get("no"));
		assertEquals(Long.valueOf(9876543210L), back.get("balance"));
		assertEquals(Boolean.TRUE, back.get("open"));
		assertEquals(Boolean.FALSE, back.get("closed"));
		assertEquals("Ann <A&B>", back.get("owner"));
		assertEquals("first", back.get(""));
		// the array field's values come back by position, beside its "array" param
		assertEquals(Integer.valueOf(1), back.get("0"));
		assertEquals(Integer.valueOf(2), back.get("1"));
		assertEquals(9, back.size());

		assertEquals("9876543210", new XmlCreator().getValue(xml, "balance"));
		assertEquals("Ann <A&B>", new XmlCreator().getValue(xml, "owner"));
		// An array field has no single value, so getValue gives null for it.
		assertNull(new XmlCreator().getValue(xml, "codes"));

		xml = new XmlCreator().writeObjectToXml(new Grid(), "1", true, "R", "m");
		assertTrue(xml.toString().contains("<Array T=\"java.lang.String\" SIZE=\"1:2:2\" N=\"array\"/>"));
		// SIZE lists each dimension, here 1:2:2, and elements are numbered in row-major order. So
		// cells[0][1][1] = "d" sits at position 0*4 + 1*2 + 1 = 3.
		assertEquals("d", new XmlCreator().convertXMLtoHashtable(xml).get("3"));
	}

	@Test
	public void arraysKeepEveryValue() {
		Integer[][][] cube = new Integer[2][3][4];
		for (int i = 0; i < 24; i++)
			cube[i / 12][i / 4 % 3][i % 4] = Integer.valueOf(i);
		StringBuffer xml = new XmlCreator().writeObjectToXml(cube, "1", true, "Remote", "run");
		assertTrue(xml.toString().contains("<Array T=\"java.lang.Integer\" SIZE=\"2:3:4\" N=\"array\"/>"));
		Hashtable back = new XmlCreator().convertXMLtoHashtable(xml);
		for (int i = 0; i < 24; i++)
			assertEquals(Integer.valueOf(i), back.get(String.valueOf(i)));
		assertEquals("23", new XmlCreator().getValue(xml, "23"));

		xml = new XmlCreator().writeObjectToXml(new Boolean[][] {{true, false}, {false, true}}, "1", true, "R", "m");
		assertTrue(xml.toString().contains("SIZE=\"2:2\""));
		// Row-major again: position 3 is [1][1], which holds true.
		assertEquals(Boolean.TRUE, new XmlCreator().convertXMLtoHashtable(xml).get("3"));
		xml = new XmlCreator().writeObjectToXml(new String[] {"x", "y"}, "1", true, "R", "m");
		assertEquals("y", new XmlCreator().convertXMLtoHashtable(xml).get("1"));
	}

	@Test
	public void vectorsAndTablesOfObjects() {
		Vector accounts = new Vector();
		accounts.add(new Account());
		StringBuffer xml = new XmlCreator().writeObjectToXml(accounts, "1", true, "R", "m");
		// A Vector is written as a p element with its size and the name vector, and the Account
		// inside it still yields its own fields.
		assertTrue(xml.toString().contains("<p T=\"java.util.Vector\" SIZE=\"1\" N=\"vector\"/>"));
		assertEquals(Long.valueOf(9876543210L), new XmlCreator().convertXMLtoHashtable(xml).get("balance"));

		Hashtable table = new Hashtable();
		table.put("k", "v");
		xml = new XmlCreator().writeObjectToXml(table, "1", true, "R", "m");
		// The Hashtable's value comes back under "", like a bare string, not under its key k.
		assertEquals("v", new XmlCreator().convertXMLtoHashtable(xml).get(""));
	}
}
