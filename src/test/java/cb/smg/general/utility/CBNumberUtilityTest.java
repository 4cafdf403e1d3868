/*
 * Checks that CBNumberUtility spells currency amounts in Turkish, English and Russian words. It
 * does so both as separate major and minor parts read from a result bag and as single document
 * strings. The words helper reads elements 0 and 1 under key 4187 of the bag that getString
 * returns, so each expected value is written major/minor. Cases cover zero parts and zero tails,
 * Russian gender and plural endings chosen by group and currency, and error 1303 for the code XXX
 * in Russian.
 */
package cb.smg.general.utility;

import static cb.smg.general.utility.CBCurrencyFactory.newCBCurrency;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.util.Locale;

import org.junit.Test;

/**
 * Amounts in words from the words of SMG.SMG_NUMBERUTILITY and the Russian forms of
 * PRM_CURRENCY_WRITTENFORM.
 */
public class CBNumberUtilityTest {

	/**
	 * Locales with variant CB, one for each language spelled below; each is passed as the locale
	 * argument of every call.
	 */
	static final Locale TR = new Locale("tr", "TR", "CB");
	static final Locale EN = new Locale("en", "EN", "CB");
	static final Locale RU = new Locale("ru", "RU", "CB");

	/** Major and minor part in words, joined by "/". */
	static String words(String amount, Locale locale, String currencyCode) throws CBException {
		CBBag bag = CBNumberUtility.getInstance().getString(newCBCurrency(amount), locale, currencyCode);
		// Both reads pass -1 as the third index, so 123045.67 comes back as the major words, a
		// slash, then the minor words.
		return bag.get(4187, 0, -1) + "/" + bag.get(4187, 1, -1);
	}

	@Test
	public void amountsInWordsInThreeLanguages() throws Exception {
		CBNumberUtility nu = CBNumberUtility.getInstance();
		CBCurrency c = newCBCurrency("123045.67");
		assertEquals("Yüzyirmiüçbinkırkbeş/Altmışyedi", words("123045.67", TR, "USD"));
		assertEquals("One hundred twenty-three thousand and forty-five/Sixty-seven", words("123045.67", EN, "USD"));
		assertEquals("Сто двадцать три тысячи сорок пять/Шестьдесят семь", words("123045.67", RU, "USD"));
		// The Turkish document form is lower case with no spaces and starts with YALNIZ/. It puts
		// the currency code after the major words, then a percent sign and the minor digits.
		assertEquals("YALNIZ/yüzyirmiüçbinkırkbeşUSD%67", nu.getDocumentString(c, "USD", TR));
		// The Russian document form spells only the major part and writes the minor part as
		// digits, each part followed by its unit name in the form its number takes.
		assertEquals("сто двадцать три тысячи сорок пять долларов 67 центов", nu.getDocumentString(c, "USD", RU));
		// Without a currency code, the English words sit at element 0 under key 4187 of the
		// returned bag, with the spaces removed.
		assertEquals("Onehundredtwenty-threethousandandforty-five", nu.getDocumentString(c, EN).get(4187, 0, -1).toString());
		// one decimal digit is tenths
		assertEquals("Oniki/Elli", words("12.5", TR, "USD"));
		// 12.5 gives 50 as the minor digits in both document forms, matching Elli in the word
		// form.
		assertEquals("YALNIZ/onikiUSD%50", nu.getDocumentString(newCBCurrency("12.5"), "USD", TR));
		assertEquals("двенадцать долларов 50 центов", nu.getDocumentString(newCBCurrency("12.5"), "USD", RU));
	}

	@Test
	public void zeroDigitsAndZeroTailsSayNothing() throws Exception {
		// Amounts with a zero major or minor part, or ending in zero digits or zero groups; a zero
		// part is spelled as the word for zero and nothing else.
		String[] amounts = { "0", "0.05", "40", "105", "1000", "2000000", "123000" };
		// One row per locale in the order of locales, each column matching the amount at the same
		// index.
		String[][] expected = {
				{ "Sıfır/Sıfır", "Sıfır/Beş", "Kırk/Sıfır", "Yüzbeş/Sıfır", "Bin/Sıfır", "İkimilyon/Sıfır", "Yüzyirmiüçbin/Sıfır" },
				{ "Zero/Zero", "Zero/Five", "Forty/Zero", "One hundred five/Zero", "One thousand/Zero", "Two million/Zero",
						"One hundred twenty-three thousand/Zero" },
				{ "Ноль/Ноль", "Ноль/Пять", "Сорок/Ноль", "Сто пять/Ноль", "Одна тысяча/Ноль", "Два миллиона/Ноль",
						"Сто двадцать три тысячи/Ноль" } };
		// Every amount is spelled in RUB for every locale, 21 checks in all.
		Locale[] locales = { TR, EN, RU };
		for (int l = 0; l < locales.length; l++)
			for (int i = 0; i < amounts.length; i++)
				assertEquals(expected[l][i], words(amounts[i], locales[l], "RUB"));
	}

	@Test
	public void russianEndingsFollowTheGroupAndTheCurrency() throws Exception {
		// The same 2001 ends in одна for YTL but один for USD, so the gender of the last group
		// follows the currency; a null currency gives the masculine form.
		assertEquals("Две тысячи одна/Ноль", words("2001", RU, "YTL"));
		assertEquals("Две тысячи один/Ноль", words("2001", RU, "USD"));
		assertEquals("Одна тысяча два/Ноль", words("1002", RU, "EUR"));
		assertEquals("Две тысячи один/Ноль", words("2001", RU, null));
		assertEquals("Три тысячи пять/Ноль", words("3005", RU, "USD"));
		// The thousands noun changes with its number: 2 and 3 take тысячи, 5 and 12 take тысяч, 21
		// takes тысяча; millions change the same way for 3 and 11.
		assertEquals("Пять тысяч/Ноль", words("5000", RU, "USD"));
		assertEquals("Двенадцать тысяч/Ноль", words("12000", RU, "USD"));
		assertEquals("Двадцать одна тысяча/Ноль", words("21000", RU, "USD"));
		assertEquals("Три миллиона/Ноль", words("3000000", RU, "USD"));
		assertEquals("Одиннадцать миллионов/Ноль", words("11000000", RU, "USD"));
		// the minor part is spelled without the currency's gender
		assertEquals("Одно/Один", words("1.01", RU, "EUR"));
		// With YTL the major part is feminine, yet the minor part is still spelled Два.
		assertEquals("Одна/Два", words("1.02", RU, "YTL"));
		assertEquals("Двадцать две тысячи два/Двадцать два", words("22002.22", RU, "USD"));
		CBNumberUtility nu = CBNumberUtility.getInstance();
		// The unit names are declined by the number, as два рубля and двадцать одна лира, and a
		// zero minor part is written 00.
		assertEquals("два рубля 00 копеек", nu.getDocumentString(newCBCurrency(2), "RUB", RU));
		assertEquals("двадцать одна лира 01 куруш", nu.getDocumentString(newCBCurrency("21.01"), "YTL", RU));
	}

	@Test
	public void unknownRussianCurrencyThrows1303() throws Exception {
		CBNumberUtility nu = CBNumberUtility.getInstance();
		// The document form and, below, the word form both refuse XXX in Russian with 1303; fail
		// runs only when no exception is thrown.
		try {
			nu.getDocumentString(newCBCurrency(40), "XXX", RU);
			fail();
		} catch (CBException e) {
			assertEquals(1303, e.id);
		}
		try {
			words("2001", RU, "XXX");
			fail();
		} catch (CBException e) {
			assertEquals(1303, e.id);
		}
	}
}
