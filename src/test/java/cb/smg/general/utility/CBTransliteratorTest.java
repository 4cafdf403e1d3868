/*
 * Switches the system default language between RU and TR and checks CBTransliterator and
 * CBNumberUtility under RU. CBTransliterator's class setup reads the default language, so the copy
 * linked into this test keeps its TR behaviour and a second copy is loaded after the switch. Both
 * tests restore TR in a finally block, even when an assertion fails.
 */
package cb.smg.general.utility;

import static cb.smg.general.utility.CBCurrencyFactory.newCBCurrency;
import static org.junit.Assert.assertEquals;

import java.io.InputStream;
import java.lang.reflect.Method;

import org.junit.Test;

/**
 * Transliteration and the default-language paths of the amounts in words with Russian as the
 * default language; the shipped default (TR) is put back afterwards.
 */
public class CBTransliteratorTest {

	private static void setDefaultLanguage(String prefix) throws Exception {
		// The CASE sets the flag to 1 on the row whose prefix matches and to 0 on every other row,
		// so at most one language is the default and an unknown prefix leaves none.
		CBTestServices.update("UPDATE PRM.PRM_SMG_LANGUAGE_INFO SET SYSTEM_DEFAULT = "
				+ "CASE WHEN LANGUAGE_PREFIX = ? THEN 1 ELSE 0 END", prefix);
		CBMultiLangCache.refresh(null);
	}

	/** A copy of CBTransliterator of its own, so its class setup reads the current default language. */
	private static Class<?> freshTransliterator() throws Exception {
		String name = "cb.smg.general.utility.CBTransliterator";
		ClassLoader loader = new ClassLoader(CBTransliteratorTest.class.getClassLoader()) {
			protected Class<?> loadClass(String n, boolean resolve) throws ClassNotFoundException {
				// Only CBTransliterator is defined anew; every other class comes from the parent,
				// so the fresh copy shares their static state, such as the refreshed language
				// cache.
				if (!n.equals(name))
					return super.loadClass(n, resolve);
				try (InputStream in = getParent().getResourceAsStream(n.replace('.', '/') + ".class")) {
					byte[] b = in.readAllBytes();
					return defineClass(n, b, 0, b.length);
				} catch (Exception e) {
					throw new ClassNotFoundException(n, e);
				}
			}
		};
		return Class.forName(name, true, loader);
	}

	@Test
	public void transliteratesOnlyWhenRussianIsTheDefault() throws Exception {
		assertEquals("Привет", CBTransliterator.convertToLatin("Привет"));
		setDefaultLanguage("RU");
		try {
			Class<?> t = freshTransliterator();
			Method toLatin = t.getMethod("convertToLatin", String.class);
			Method fromLatin = t.getMethod("convertFromLatin", String.class);
			assertEquals("PRIVET, MIR 1", toLatin.invoke(null, "Привет, мир 1"));
			assertEquals("ПРИВЕТ, МИР 1", fromLatin.invoke(null, "PRIVET, MIR 1"));
		} finally {
			setDefaultLanguage("TR");
		}
	}

	@Test
	public void defaultLanguageSpellsWithTheGivenCurrency() throws Exception {
		setDefaultLanguage("RU");
		try {
			CBNumberUtility nu = CBNumberUtility.getInstance();
			assertEquals("Две тысячи одна", nu.getString(newCBCurrency(2001), "YTL").get(4187, 0, -1).toString());
			assertEquals("двадцать один рубль 00 копеек", nu.getDocumentString(newCBCurrency(21), "RUB"));
		} finally {
			setDefaultLanguage("TR");
		}
	}
}
