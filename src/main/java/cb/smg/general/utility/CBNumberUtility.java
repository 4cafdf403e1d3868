/*
 * Spells currency amounts as words for each supported locale. The static block builds the
 * singleton. For every LOCALE in the PRM_SMG_LANGUAGE_INFO reference data, it loads a Speller
 * subclass named Speller_<locale> and then gives it KEY/VALUE definitions from SMG_NUMBERUTILITY.
 * The class must load first, because the definitions attach only to a speller already registered.
 * getString puts the whole-number and fractional words into a bag under key 4187 at indexes 0 and
 * 1.
 */
package cb.smg.general.utility;

import cb.infra.classloader.CBEApplication;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Vector;

/**
 * Bu class "sayı <=> değer" dönüşümlerinde kullanılır.
 * 
 */

public class CBNumberUtility
{

	private Hashtable algorithms;

	private static CBNumberUtility instance = null;

	static Class spellerClass;
	
	/**
	 * instance is assigned before init runs because the init helpers store spellers into
	 * instance.algorithms.
	 */
	static
	{
		instance = new CBNumberUtility();
		init();
	}

	public CBBag getDocumentString(CBCurrency number, Locale locale) throws CBException
	{
		CBBag bag = getString(number, locale, null);
		// Only index 0, the whole-number words, has its spaces removed; the fractional words at
		// index 1 are left as they are.
		char[] ch = bag.get(4187, 0, -1).toString().toCharArray();
		StringBuffer buffer = new StringBuffer();
		for(int i = 0; i < ch.length; i ++){
			if(ch[i] != ' '){
				buffer.append(ch[i]);
			}
		}
		bag.put(4187, 0, -1, buffer.toString());
		return bag;
	}

	public CBBag getDocumentString(CBCurrency number) throws CBException
	{
		// These overloads use the Locale of the cache's default language; if there is no default
		// language, a NullPointerException follows.
		return getDocumentString(number, CBMultiLangCache.getInstance().getDefaultLanguage().getLocale());
	}
	
	public String getDocumentString(CBCurrency number, String currencyCode, Locale locale) throws CBException
	{
		// Spellers are keyed by Locale.toString(), for example "tr_TR". A locale with no speller
		// throws NullPointerException here, whereas spellNumber returns "".
		return ((Speller)instance.algorithms.get(locale.toString())).getDocumentString(number, currencyCode);
	}

	public String getDocumentString(CBCurrency number, String dovizKodu) throws CBException
	{
		return getDocumentString(number, dovizKodu, CBMultiLangCache.getInstance().getDefaultLanguage().getLocale());
	}

	private CBNumberUtility()
	{
		algorithms = new Hashtable();
	}

	private static void init()
	{
		CBReferenceData supporttedLang = new CBReferenceData("PRM_SMG_LANGUAGE_INFO");
		Vector vLang = supporttedLang.get(CBSystem.getInstance().getDate(), null);
		for (int i = 0; i < vLang.size(); i++)
		{
			String locale = (String) ((Hashtable) vLang.elementAt(i)).get("LOCALE");
			initSpellingAlgorithm(locale);
			initSpellingData(locale);
		}
	}

	public static CBNumberUtility getInstance()
	{
		return instance;
	}
	
	private String spellNumber(String number) throws CBException
	{
		return 	spellNumber(number, CBMultiLangCache.getInstance().getDefaultLanguage().getLocale(), null);
	}

	public CBBag getString(CBCurrency number) throws CBException
	{
		return getString(number, CBMultiLangCache.getInstance().getDefaultLanguage().getLocale(), null);
	}

	public CBBag getString(CBCurrency number, String currencyCode) throws CBException
	{
		return getString(number, CBMultiLangCache.getInstance().getDefaultLanguage().getLocale(), currencyCode);
	}

	public CBBag getString(CBCurrency number, Locale locale, String currencyCode) throws CBException
	{
		// Example: "12.5" splits into "12" and "50", "12" gets the minor part "00", and "12.345"
		// keeps "345" as it is.
		String sNumber = number.toString();
		String major = sNumber, minor = null;

		int dotIndex = sNumber.indexOf(".");

		if (dotIndex > -1)
		{
			major = sNumber.substring(0, dotIndex);
			minor = sNumber.substring(dotIndex + 1);
			if (minor.length() == 1) // one decimal digit is tenths: "12.5" has 50
				minor += "0";
		}

		CBBag bag = CBBagFactory.createBag();
		// The currency code is passed only with the whole-number part; the fractional part is
		// spelled with a null code.
		bag.put(4187, 0, -1, spellNumber(major, locale, currencyCode));
		if (minor == null)
			minor = "00";
		bag.put(4187, 1, -1, spellNumber(minor, locale, null));

		return bag;
	}

	/**
	 * A locale with no speller gives "". The first letter is upper-cased by the locale's rules, so
	 * Turkish 'i' becomes 'İ'. All zeros ("00") spell as zero. An empty result from the speller
	 * throws StringIndexOutOfBoundsException.
	 */
	private String spellNumber(String number, Locale locale, String currencyCode) throws CBException
	{
		
		Speller speller = (Speller)instance.algorithms.get(locale.toString());
		
		if (speller == null){
			return "";
		}

		// "0+" matches "00" or "000", so either is spelled as "0".
		String words = speller.spell(number.matches("0+") ? "0" : number, currencyCode).trim();

		return (new StringBuffer(words.substring(0, 1).toUpperCase(locale)).append(words.substring(1))).toString();
	}

	private static void initSpellingData(String locale)
	{
		Connection conn = null;
		PreparedStatement stmt = null;
		ResultSet rst = null;

		Hashtable numberData = new Hashtable();

		try
		{
			conn = CBDataSource.getConnection();

			stmt = conn.prepareStatement("SELECT KEY,VALUE FROM SMG.SMG_NUMBERUTILITY WHERE LOCALE= ? "
					+ "ORDER BY KEY ");
			stmt.setString(1, locale);
			rst = stmt.executeQuery();

			String key = null, value = null;
			while (rst.next())
			{
				// A null KEY or VALUE throws on trim. The catch logs it, and the entries read so
				// far are still handed to the speller.
				key = rst.getString(1).trim();
				value = rst.getString(2).trim();
				numberData.put(key, value);
			}
		}
		catch (Exception e)
		{
			CBLogManager.log(CBLogManager.SYS_ERROR, "NumberSpeller.initSpellingData", "Unable to load spelling data "
					+ e.getMessage());
		}
		finally
		{
			cb.smg.datasource.CBDataSource.closeResultSet(rst);
			cb.smg.datasource.CBDataSource.closeStatement(stmt);
			cb.smg.datasource.CBDataSource.closeConnection(conn);

			// The definitions are attached in finally, so a failed query leaves the speller with
			// an empty or partial table.
			Speller speller = (Speller) instance.algorithms.get(locale);
			if (speller != null)
			{
				speller.setDefinitions(numberData);
			}
		}
	}

	private static void initSpellingAlgorithm(String locale)
	{
		// spellerClass caches the Speller Class object, so the name is built as, for example,
		// "cb.smg.general.utility.Speller_tr_TR".
		Class c = spellerClass;
		if (c == null) {
			try {
				c = Class.forName("cb.smg.general.utility.Speller");
	        } catch (ClassNotFoundException e) {
				throw new java.lang.NoClassDefFoundError(e.getMessage());
			}
			spellerClass = c;
		} 
		String clazzName = new StringBuffer(c.getName()).append("_").append(locale).toString();

		Speller speller;
		try
		{
			// The class is resolved through the module class loader found for that name, without
			// running static initializers until newInstance, which needs an accessible no-argument
			// constructor.
			Class clazz = Class.forName(clazzName, false, CBEApplication.findModuleClassLoader(clazzName));
			speller = (Speller) clazz.newInstance();
		}
		catch (Exception e)
		{
			// A missing or failing class is logged as APP_ERROR, and that locale is then left
			// without a speller.
			CBLogManager.log(CBLogManager.APP_ERROR, "NumberSpeller.initSpellingAlgorithm", new StringBuffer(clazzName)
					.append(" not found").toString());
			speller = null;
		}

		// Hashtable rejects null values; a missing speller is simply left out
		if (speller != null)
		{
			instance.algorithms.put(locale, speller);
		}
	}
}
