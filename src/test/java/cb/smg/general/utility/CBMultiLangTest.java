/*
 * Checks language lookup, the per-thread session locale, and text lookup by key and locale.
 * resetSessionLocale clears the calling thread's locale after each test, so one test's locale does
 * not carry into the next.
 */
package cb.smg.general.utility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import java.util.Locale;

import org.junit.After;
import org.junit.Test;

/**
 * Languages of PRM.PRM_SMG_LANGUAGE_INFO, the session locale and the texts of SMG.SMG_BUNDLES.
 */
public class CBMultiLangTest {

	@After
	public void resetSessionLocale() {
		SessionLocale.setSessionLocale((Locale) null);
	}

	@Test
	public void languagesFromTheDatabase() {
		CBMultiLangCache.refresh(null);
		assertEquals(3, CBMultiLangCache.getAllLanguageInfos().size());
		assertEquals("TR", CBMultiLang.getDefaultLanguage().getLanguagePrefix());
		// Language locales carry the variant CB.
		assertEquals(new Locale("en", "EN", "CB"), CBMultiLang.getLanguage("en").getLocale());
		// An unknown prefix gives null, while a null prefix gives the default language TR.
		assertNull(CBMultiLang.getLanguage("XX"));
		assertEquals("TR", CBMultiLang.getLanguage(null).getLanguagePrefix());
	}

	@Test
	public void sessionLocaleIsPerThread() throws Exception {
		// A locale string gets the CB variant. Another thread still sees the default tr_TR_CB, and
		// an unknown xx_YY falls back to that default.
		SessionLocale.setSessionLocale("ru_RU");
		assertEquals(new Locale("ru", "RU", "CB"), SessionLocale.getSessionLocale());
		Locale[] other = new Locale[1];
		Thread t = new Thread(() -> other[0] = SessionLocale.getSessionLocale());
		t.start();
		t.join();
		assertEquals(new Locale("tr", "TR", "CB"), other[0]);
		SessionLocale.setSessionLocale("xx_YY");
		assertEquals(new Locale("tr", "TR", "CB"), SessionLocale.getSessionLocale());
	}

	@Test
	public void textsFromTheDatabase() throws Exception {
		CBBundles b = CBBundles.getInstance();
		// A text is found by language prefix or by locale; the system default is TR, and
		// getUserLocaleString follows the session locale.
		assertEquals("Welcome", b.getString("WELCOME", "en"));
		assertEquals("Добро пожаловать", b.getString("WELCOME", new Locale("ru", "RU")));
		assertEquals("Hoş geldiniz", b.getSystemDefaultString("WELCOME"));
		SessionLocale.setSessionLocale("en_EN");
		assertEquals("Welcome", b.getUserLocaleString("WELCOME"));
	}

	@Test
	public void missingTextThrows1296() {
		try {
			// A key with no text raises 1296.
			CBBundles.getInstance().getString("NO_SUCH_KEY", "TR");
			fail();
		} catch (CBException e) {
			assertEquals(1296, e.id);
		}
	}
}
