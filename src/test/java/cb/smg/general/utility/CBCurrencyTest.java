/*
 * Covers each argument form of newCBCurrency, the currency rows loaded by CBCurrencyInfoCache, and
 * formatting through CBBigDecimalFormat and CBCurrencyFormatter. Expected failures go through
 * assertCBException, which runs a Call and requires a CBException with the given id. Any other
 * exception propagates and fails the test.
 */
package cb.smg.general.utility;

import static cb.smg.general.utility.CBCurrencyFactory.newCBCurrency;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.Locale;

import org.junit.Test;

/**
 * Amounts, the currencies of PRM.PRM_SMG_CURRENCY_INFO and their formatting.
 */
public class CBCurrencyTest {

	/**
	 * Call lets lambdas that return a value and throw checked exceptions be passed to
	 * assertCBException.
	 */
	private interface Call {
		Object run() throws Exception;
	}

	private static void assertCBException(int id, Call call) throws Exception {
		try {
			call.run();
			// fail throws AssertionError, which the CBException catch below does not swallow.
			fail("CBException " + id + " expected");
		} catch (CBException e) {
			assertEquals(id, e.id);
		}
	}

	@Test
	public void everyOverloadMakesTheAmount() throws Exception {
		assertEquals("5", newCBCurrency(5L).toString());
		assertEquals("7", newCBCurrency(7).toString());
		assertEquals("0.1", newCBCurrency(0.1).toString());
		// Exponent text keeps its exact value and prints plainly: 1.5E-3 becomes 0.0015.
		assertEquals("0.0015", newCBCurrency("1.5E-3").toString());
		// The trailing zero of 12.30 is kept, so the scale comes from the text.
		assertEquals("12.30", newCBCurrency("12.30".toCharArray()).toString());
		assertEquals("123", newCBCurrency(new BigInteger("123")).toString());
		assertEquals("1000", newCBCurrency(new BigDecimal("1E+3")).toString());
		// The digits are an unscaled value with the given scale: 12345 with scale 2 is 123.45.
		assertEquals("123.45", newCBCurrency("12345", 2).toString());
		assertEquals("12.345", newCBCurrency(new BigInteger("12345"), 3).toString());
		// The two strings are joined as whole part and fraction: "12" and "05" give 12.05.
		assertEquals("12.05", newCBCurrency("12", "05").toString());
		assertEquals("0", newCBCurrency().toString());
	}

	@Test
	public void negativeScaleAndBadTextThrow6() throws Exception {
		assertCBException(6, () -> newCBCurrency("1", -1));
		assertCBException(6, () -> newCBCurrency(BigInteger.ONE, -2));
		// A comma as decimal point and an empty char array both raise 6, the same as a negative
		// scale.
		assertCBException(6, () -> newCBCurrency("12,5"));
		assertCBException(6, () -> newCBCurrency(new char[0]));
	}

	@Test
	public void currencyReferenceData() throws Exception {
		// Refreshing reloads the cache from the table, so the count of 5 reflects the rows in the
		// database.
		CBCurrencyInfoCache.refresh(null);
		assertEquals(5, CBCurrencyInfoCache.getAllCurrencyInfos().size());
		CBCurrencyInfo ytl = CBCurrencyInfo.getDefaultCurrencyInfo();
		assertEquals("YTL", ytl.getCurrencyCode());
		assertTrue(ytl.isDefaultCurrency());
		// The default entry and the ISO-code lookup for TRY return the same cached object.
		assertSame(ytl, CBCurrencyInfo.getCurrencyInfoByISOCode("TRY"));
		assertEquals(0, CBCurrencyInfo.getCurrencyInfo("TRL").getMinorLength());
		// NULL columns take the defaults of the code
		CBCurrencyInfo rub = CBCurrencyInfo.getCurrencyInfo("RUB");
		assertEquals(23, rub.getMajorLength());
		assertEquals(BigDecimal.ROUND_HALF_UP, rub.getRoundingMode());
	}

	@Test
	public void unknownCurrencyThrows() throws Exception {
		// An unknown code gives 1289 when looked up by currency code and 1290 when looked up by
		// ISO code.
		assertCBException(1289, () -> CBCurrencyInfo.getCurrencyInfo("XXX"));
		assertCBException(1290, () -> CBCurrencyInfo.getCurrencyInfoByISOCode("XXX"));
	}

	@Test
	public void bigDecimalFormatFormatsAndParses() {
		CBBigDecimalFormat tr = new CBBigDecimalFormat(new Locale("tr", "TR"));
		assertEquals("1.234.567,891", tr.format(new BigDecimal("1234567.891")));
		// parse returns plain text with a dot for the decimal point and no grouping.
		assertEquals("-1234.5", tr.parse("-1.234,5"));
		// With the flag true, 1234567.895 rounds half up to .90; with false, .899 is cut to .89.
		assertEquals("1,234,567.90", new CBBigDecimalFormat(Locale.US, 2, true).format(new BigDecimal("1234567.895")));
		assertEquals("1,234,567.89", new CBBigDecimalFormat(Locale.US, 2, false).format(new BigDecimal("1234567.899")));
	}

	@Test
	public void formatWritesExponentFormPlainly() {
		CBBigDecimalFormat us = new CBBigDecimalFormat(Locale.US);
		assertEquals("1,000", us.format(new BigDecimal("1E+3")));
		assertEquals("0.0000001", us.format(new BigDecimal("1E-7")));
		// Zero with scale 8 keeps all eight fraction digits.
		assertEquals("0.00000000", us.format(new BigDecimal("0E-8")));
	}

	@Test
	public void parseRejectsBadGroupingAndCharacters() {
		CBBigDecimalFormat us = new CBBigDecimalFormat(Locale.US);
		// Each string must throw NumberFormatException: a group after a comma that is not three
		// digits, a leading comma, or a letter.
		for (String bad : new String[] { "1,23", "1234,567", ",123", "12a", "1.2x" }) {
			try {
				us.parse(bad);
				fail(bad);
			} catch (NumberFormatException expected) {
			}
		}
	}

	@Test
	public void currencyFormatterUsesTheCurrency() throws Exception {
		CBCurrencyFormatter f = new CBCurrencyFormatter(Locale.US);
		CBCurrency c = newCBCurrency("1234567.625");
		// 1234567.625 prints as .63 by default (rounded half up), with no fraction under TRL's
		// minor length 0, as .6 with one digit, as ,625 in the Turkish locale with three digits,
		// and as .62 under ROUND_DOWN.
		assertEquals("1,234,567.63", f.format(c));
		assertEquals("1,234,567", f.format(c, CBCurrencyInfo.getCurrencyInfo("TRL")));
		assertEquals("1,234,567.6", f.format(c, 1));
		assertEquals("1.234.567,625", f.format(c, new Locale("tr", "TR"), 3));
		assertEquals("1,234,567.62", f.format(c, BigDecimal.ROUND_DOWN, 2));
	}

	@Test
	public void tooManyMajorDigitsThrow1288() throws Exception {
		CBCurrencyFormatter f = new CBCurrencyFormatter(Locale.US);
		assertEquals("12,345,678,901,234,567.50", f.format(newCBCurrency("12345678901234567.5")));
		// Seventeen whole digits still format; eighteen exceed the limit and raise 1288.
		assertCBException(1288, () -> f.format(newCBCurrency("123456789012345678.5")));
	}
}
