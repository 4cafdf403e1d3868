/*
 * Checks the two reference-data readers against the shipped tables. CBReferenceData picks rows of
 * a named table by column criteria and, when a date is given, by the date a row is valid on.
 * CBBusinessReferenceData picks rows by criteria alone. Each main is run with its output captured,
 * and then lookups are asserted, including names that match no table.
 */
package cb.smg.general.utility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Hashtable;
import java.util.Vector;

import org.junit.Test;

public class CBReferenceDataTest {

	/**
	 * Builds the one-column criteria map the lookups take; where no column filter is wanted, the
	 * tests pass null in its place.
	 */
	private static Hashtable criteria(String column, String value) {
		Hashtable criteria = new Hashtable();
		criteria.put(column, value);
		return criteria;
	}

	@Test
	public void referenceRowsAreMatchedByColumnsAndValidityDate() throws Exception {
		// Element 0 of printed is what main wrote to System.out; a single row is expected, so the
		// text must hold no "}, {" separator.
		String rows = CBTestServices.printed(() -> CBReferenceData.main(new String[0]))[0].trim();
		assertTrue(rows, rows.startsWith("[{") && rows.indexOf("}, {") < 0);
		assertTrue(rows, rows.contains("DOVIZKODU=TRL") && rows.contains("BASLANGIC=19230101") && rows.contains("ONDALIK=0"));

		CBReferenceData currencies = new CBReferenceData("PRM_DOVIZ");
		assertEquals("YENI TURK LIRASI", currencies.getValue(CBDateFactory.newCBDate(20060601), criteria("DOVIZKODU", "YTL"), "DOVIZADI"));
		// No YTL row is valid on 20100101, so the value lookup yields null rather than throwing.
		assertEquals(null, currencies.getValue(CBDateFactory.newCBDate(20100101), criteria("DOVIZKODU", "YTL"), "DOVIZADI"));
		// A null date and a null criteria map are both accepted; each count here is for the other
		// filter alone.
		assertEquals(3, currencies.get(null, criteria("ONDALIK", "2")).size());
		assertEquals(2, currencies.get(CBDateFactory.newCBDate(20100101), null).size());
		assertEquals("TRY", new CBReferenceData("PRM_DOVIZ#TR").getValue(CBDateFactory.newCBDate(20100101),
				criteria("DOVIZADI", "TURK LIRASI"), "DOVIZKODU"));
		// A table name with no rows gives an empty result, not an error.
		assertEquals(0, new CBReferenceData("PRM_I7_NONE").get(null, null).size());
	}

	@Test
	public void businessReferenceRowsAreTheActiveRowsOfTheMappedTable() throws Exception {
		String rows = CBTestServices.printed(() -> CBBusinessReferenceData.main(new String[0]))[0].trim();
		assertTrue(rows, rows.contains("KOD=01") && rows.contains("ACIKLAMA=TICARI") && !rows.contains("KAPALI"));

		CBBusinessReferenceData data = new CBBusinessReferenceData("BPRM_DAGHAN1#X");
		assertEquals("TICARI", data.getValue(criteria("KOD", "02"), "ACIKLAMA"));
		assertEquals(null, data.getValue(new Hashtable(), "ACIKLAMA"));
		Vector none = new CBBusinessReferenceData("BPRM_I7_NONE").get(null);
		assertEquals(0, none.size());
	}
}
