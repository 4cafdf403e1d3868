/*
 * Loads the rows of SMG.SMG_BUNDLES into memory as one key-to-text table per language and answers
 * lookups from it. The single instance is built in the static initializer, and its constructor
 * runs refresh at once, so getInstance returns a loaded object. refresh builds a new outer table
 * and swaps it in whole. Each getString variant differs only in where the language comes from: the
 * argument, a locale, the system default or the session locale. Each uppercases that language and
 * throws CBException when the key has no text.
 */
package cb.smg.general.utility;


import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Hashtable;
import java.util.Locale;

public class CBBundles extends CBCache {

	private final static String getLanuagesSQL = "select count(*) as COUNT,LANG from SMG.SMG_BUNDLES group by LANG";
	private final static String selectBundlesSQL = "select * from SMG.SMG_BUNDLES";
	/**
	 * Outer key is the LANG value exactly as stored; since every lookup uppercases the language
	 * first, stored codes must be uppercase to be found.
	 */
	private Hashtable/*<Lang,Hashtable>*/ bundles = new Hashtable();
	private static CBBundles _this = null;
	
	static {
		_this = new CBBundles();
	}
	
	private CBBundles() {
		super("CBBundles");
		refresh(null, true);
	}

	public static CBBundles getInstance() {
		return _this;
	}
	
	protected Object readForLRU(String aKey) {
		return null;
	}
	
	public void refresh(String refreshOnly, boolean notifyManager) {		

		Connection connection = null;			
		Statement stmt = null;					
		ResultSet rst = null;
		PreparedStatement ps = null;

		try {
			Hashtable bundlesDummy = new Hashtable();
			
			connection = CBDataSource.getConnection();
			
			stmt = connection.createStatement();
			rst = stmt.executeQuery(getLanuagesSQL);
			
			while (rst.next()) {
				// COUNT sets the initial capacity of that language's inner table, and every
				// language seen here gets a table so the second pass can find it.
				bundlesDummy.put(rst.getString("LANG"),new Hashtable(rst.getInt("COUNT")));
			}	
			
			rst.close();
			stmt.clearBatch();
						
			rst = stmt.executeQuery(selectBundlesSQL);
			
			while (rst.next()) {
				// Hashtable rejects null keys and values, so a row with a null VALUE throws and is
				// skipped; it is logged only when its KEY is present.
				try {
					((Hashtable)bundlesDummy.get(rst.getString("LANG"))).put(rst.getString("KEY"),rst.getString("VALUE"));
				}
				catch(Exception ex) {
					if (rst.getString("KEY") != null) {
						CBLogManager.log(CBLogManager.INFO, "CBBundles.refresh","Value Not Found For Key = " + rst.getString("KEY") + " And Lang = " + rst.getString("LANG"));
					}
				}
			}	

			// The new table replaces the live one in a single assignment, and only then is the old
			// one emptied; if a query fails earlier, the live table stays as it was.
			Hashtable tBundles = bundles;

			bundles = bundlesDummy;
			
			tBundles.clear();
						
			if (notifyManager) {
				notifyManager(refreshOnly);
			}

			refreshSuccess = true;
		}
		catch (Exception e) {
			refreshSuccess = false;
			
			e.printStackTrace();			
		}
		finally {
			CBDataSource.closeResultSet(rst); 		
			CBDataSource.closeStatement(stmt);
			CBDataSource.closeConnection(connection);
		}
	}
	
	/**
	 * Example: lang "en" reads the "EN" table; a key absent from it throws CBException with
	 * RESOURCEBUNDLE_KEY_NOTFOUND and the key in the error bag.
	 */
	public String getString(String key, String lang) throws CBException {
		String value = (String) ((Hashtable)bundles.get(lang.toUpperCase())).get(key);
		if (value == null) {
			CBBag errorBag = CBBagFactory.createBag();
			errorBag.put(2236, key);
			throw new CBException(CBSMGExceptions.RESOURCEBUNDLE_KEY_NOTFOUND, errorBag);
		}
		else
			return value;
	}

	public String getString(String key, Locale locale) throws CBException {
		String value = (String) ((Hashtable)bundles.get(locale.getLanguage().toUpperCase())).get(key);
		if (value == null) {
			CBBag errorBag = CBBagFactory.createBag();
			errorBag.put(2236, key);
			throw new CBException(CBSMGExceptions.RESOURCEBUNDLE_KEY_NOTFOUND, errorBag);
		}
		else
			return value;
	}
	
	public String getSystemDefaultString(String key) throws CBException {
		String value = (String) ((Hashtable)bundles.get(CBMultiLang.getDefaultLanguage().getLocale().getLanguage().toUpperCase())).get(key);
		if (value == null) {
			CBBag errorBag = CBBagFactory.createBag();
			errorBag.put(2236, key);
			throw new CBException(CBSMGExceptions.RESOURCEBUNDLE_KEY_NOTFOUND, errorBag);
		}
		else
			return value;
	}

	public String getUserLocaleString(String key) throws CBException {
		String value = (String) ((Hashtable)bundles.get(SessionLocale.getSessionLocale().getLanguage().toUpperCase())).get(key);
		if (value == null) {
			CBBag errorBag = CBBagFactory.createBag();
			errorBag.put(2236, key);
			throw new CBException(CBSMGExceptions.RESOURCEBUNDLE_KEY_NOTFOUND, errorBag);
		}
		else
			return value;
	}
}
