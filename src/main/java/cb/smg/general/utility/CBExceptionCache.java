/*
 * Loads error message templates from SMG.SMG_EXCEPTION_UNION into a cache keyed by language code
 * plus id, and fills their placeholders for CBException. One instance is created, and a full
 * refresh for the default language runs when the class loads. find builds the key from the session
 * locale, and readForLRU reads a single row for such a key. bound then replaces each <PARAM=name/>
 * with a system value when the name begins with $, or else with the bag value whose key id is the
 * same-named static int field of the bag key class.
 */
package cb.smg.general.utility;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.PreparedStatement;
import java.util.Locale;

public class CBExceptionCache extends CBCache
{
	
    protected static Class bagKey = null;
	private static CBExceptionCache _this = new CBExceptionCache();

	/**
	 * Resolves the bag key class by name once and keeps it in both bagKey and bagKeysClass. If the
	 * class is missing, the error surfaces as NoClassDefFoundError rather than a checked
	 * exception.
	 */
	protected static void getBagKeyClass(){
		if (bagKey == null ){
			Class c = bagKeysClass;		
			if (c == null) {
				try {
					c = Class.forName("cb.smg.bagkeys.CBBagKeys");
				}catch (ClassNotFoundException e) {
					throw new NoClassDefFoundError(e.getMessage());
				}
				bagKeysClass = c;
			}
			bagKey = c;
		}
	}
	
    public static CBExceptionCache getInstance()
   	{
   		return _this;
   	}
    protected Object readForLRU(String key)
    {
    	Connection conn = null;
        PreparedStatement smt = null;
        ResultSet rset = null;
    	CBExceptionValue val = null;
    	try {
    		conn = CBDataSource.getConnection();
            Locale locale = SessionLocale.getSessionLocale();
            // Falls back to the default language's locale when no session locale is set, the same
            // rule find uses, so both build the same key prefix.
            if (locale == null)
                locale = CBMultiLang.getDefaultLanguage().getLocale();
           	String langStr = locale.getLanguage().toUpperCase( );
    		smt = conn.prepareStatement("SELECT ID, DESCRIPTION FROM SMG.SMG_EXCEPTION_UNION" +
                                    " WHERE LANG = ?" +
                                    " AND ID = ?");
    		smt.setString(1, langStr);
    		// The key is the uppercased language code followed by the id, so dropping the first
    		// two characters leaves the id: for key EN42 the query binds 42. This relies on a
    		// two-letter language code.
    		smt.setString(2, key.substring(2));
           	rset = smt.executeQuery();
            // With no row, val stays null; any exception is logged and also yields null.
            if (rset.next()) {
                val = new CBExceptionValue(rset.getInt(1), rset.getString(2));
            }
    	}
    	catch (Exception e)
        {
    		CBLogManager.log(CBLogManager.SYS_ERROR_CRITICAL, "CBExceptionCache.readForLRU", "Exception : "+ e.getClass().getName() +" Detail : " + e.getMessage() );
        }
		finally
		{
            CBDataSource.closeResultSet( rset );
            CBDataSource.closeStatement( smt );
            CBDataSource.closeConnection( conn );
		}
		return val;
	}

    private String find(int id) {
        Locale locale = SessionLocale.getSessionLocale();
        if (locale == null)
            locale = CBMultiLang.getDefaultLanguage().getLocale();
        String langStr = locale.getLanguage( ).toUpperCase( );
		// The key is the uppercased language code followed by the id, the format readForLRU
		// parses. A null value means there is no template for this id in that language.
		CBExceptionValue exValue = (CBExceptionValue )getFromCache(new StringBuffer(langStr).append(id).toString() );
        if( exValue != null)
            return exValue.description;
        else
            return null;
    }

	public static void refresh() {
		_this.refresh(null, true);
	}

    static {
        // Runs once at class load, after _this is assigned, so the shared instance is filled
        // before getInstance returns it.
        refresh();
    }		
	public CBExceptionCache(){
		super("EXCEPTION",6000);
	}
	static Class bagKeysClass;

	/** 
	 *  Hata mesajýndaki <PARAM=...> yer tutucularýný sistem verisi veya bag deðerleriyle doldurur.
	 */

	@SuppressWarnings("deprecation")
	public String bound(int id, CBBag bag)
	{
		String text = "";
		// A null template is returned as is when the key class is unavailable; otherwise it is
		// replaced by the fallback text below.
		String t = _this.find(id);
		getBagKeyClass();
		if( bagKey== null) { //return unbound text since we cannot get key class
			return t;

		}
		else {
			if( t != null) {
				StringBuffer buffer = new StringBuffer();
				buffer.append(t);
		        // index points into the original template t, while edits happen in buffer. diff is
		        // how much shorter buffer has become than t before index, so index - diff is the
		        // same position in buffer.
		        int index = t.indexOf("<PARAM=");
		        int diff = 0;
				String val	= null;
		        while( index > -1 ) {
					val	= null;
		        	// The name starts 7 characters after index, just past "<PARAM=". A placeholder
		        	// with no closing "/>" is left in the text unchanged.
		        	int indexEnd = t.indexOf("/>", index + 7);
		        	if( indexEnd > -1) {
		        		String paramName = t.substring( index + 7, indexEnd );
	                    if (paramName.startsWith("$"))
	                        val = getSystemData(paramName);
		    	        if (val == null){
	                        int nKeyID = -1;
	                        try {
	                            // Reads the static int field named after the placeholder; a
	                            // missing or non-int field leaves nKeyID at -1.
	                            nKeyID = bagKey.getField(paramName).getInt(null);
	                        }catch (Exception e) {
	                            // not an expected case just proceed
	                        }
	                        // Each unresolved case becomes a single space, so the placeholder is
	                        // removed: no such field, no bag, or bag.get throwing CBException.
	                        if( nKeyID > -1) { //character sequence represents a bag key
	                            if (bag != null) {
	                                try{
	                                    CBBagValue bv = bag.get(nKeyID);
	                                    val = bv.toString();
	                                }
	                                catch (CBException e) {
	                                    val = " ";
	                                }
	                            }
	                            else {
	                                val = " ";
	                            }
	                        }
	                        else {
	                            val = " ";
	                        }
		    	        }
		        		// Example: in "Amount <PARAM=X/> due", index is 7 and indexEnd is 15, so
		        		// characters 7 to 16 are replaced. With val "5", diff grows by 10 - 1 = 9,
		        		// and a later placeholder at position p in t sits at p - 9 in buffer.
		        		buffer.replace(index - diff, indexEnd + 2 - diff, val);
		        		diff += (indexEnd + 2 - index) - val.length();
		        	}
		        	// Searching again from index+7 in t skips the placeholder just handled,
		        	// whether or not it was replaced.
		        	index = t.indexOf("<PARAM=", index+7);
		        }
		        text = buffer.toString();
			}
			else {
				text = "Tanýmsýz hata mesajý";
			}			
		}
		return text;
	}
	
	public void refresh(String refreshOnly, boolean notifyManager)
	{
		Connection conn = null;
        PreparedStatement smt = null;
        ResultSet rset = null;
        boolean lruUsed = getMaxCacheSize() > -1;
		try {
			conn = CBDataSource.getConnection();
           	CBMultiLang.getDefaultLanguage().getLocale();
           	// Keys here use the default language's getLanguagePrefix, while find uses the
           	// uppercased locale language. Rows loaded here are found only where the two agree.
           	String langStr = CBMultiLang.getDefaultLanguage().getLanguagePrefix();
           	// A null refreshOnly empties the cache and reloads every message of the default
           	// language. Otherwise only the given id is re-read and written over its entry, and
           	// other entries stay in place.
           	if( refreshOnly == null) { 
               	clearCache();
	            smt = conn.prepareStatement("SELECT ID, DESCRIPTION FROM SMG.SMG_EXCEPTION_UNION" +
	                                    " WHERE LANG = ? ORDER BY ID");
	            smt.setString(1, langStr);
	            rset = smt.executeQuery();
           	}
           	else {
	            smt = conn.prepareStatement("SELECT ID, DESCRIPTION FROM SMG.SMG_EXCEPTION_UNION" + 
                                        " WHERE LANG = ?" +
                                        " AND ID = ?");
	            smt.setString(1, langStr);
	            smt.setString(2, refreshOnly);
	            rset = smt.executeQuery();
           	}
            while (rset.next()) {
               	CBExceptionValue val = new CBExceptionValue(rset.getInt(1), rset.getString(2));
				// When put2Cache returns false, the remaining rows are not loaded.
				if( !put2Cache( new StringBuffer(String.valueOf(langStr)).append(rset.getInt(1)).toString(), val)) {
					break;
				}
            }			
			// The manager is notified only after loading succeeds; on any exception this is
			// skipped and refreshSuccess is false.
			if( notifyManager) {
				notifyManager(refreshOnly);
			}
			refreshSuccess=true;            	
		}
		catch (Exception e) {
			CBLogManager.log(CBLogManager.SYS_ERROR_CRITICAL, "CBExceptionCache.refresh", "Exception : "+ e.getClass().getName() +" Detail : " + e.getMessage() );
			refreshSuccess=false;
		}
		finally {
			CBDataSource.closeResultSet( rset );
			CBDataSource.closeStatement( smt );
			CBDataSource.closeConnection( conn );
		}
	}
	
    /**
     * Maps fixed $ names to currency settings, system dates formatted with "-" and session fields.
     * Any other name is looked up as a system parameter without its leading $.
     */
    private String getSystemData(String sysDataName) {
       	try {
            if (sysDataName.equals("$DEFAULTCURRENCY")) {
                return 
                    CBCurrencyInfo.getDefaultCurrencyInfo().getCurrencyCode();
            }
            if (sysDataName.equals("$DEFAULTMINORLENGTH")) {
                return String.valueOf(
                    CBCurrencyInfo.getDefaultCurrencyInfo().getMinorLength());
            }           
            if (sysDataName.equals("$DEFAULTMAJORLENGTH")) {
                return String.valueOf(
                                      CBCurrencyInfo.getDefaultCurrencyInfo().getMajorLength());
            }
            if (sysDataName.equals("$DEFAULTCURRENCYNAME")) {
                return CBCurrencyInfo.getDefaultCurrencyInfo().getCurrencyName();
            }                
            if (sysDataName.equals("$DEFAULTCURRENCYISOCODE")) {
                return CBCurrencyInfo.getDefaultCurrencyInfo().getCurrencyISOCode();
            }                
            if (sysDataName.equals("$DEFAULTCURRENCYROUNDINGMODE")) {
                return String.valueOf(
                    CBCurrencyInfo.getDefaultCurrencyInfo().getRoundingMode());
            }
            if (sysDataName.equals("$DEFAULTCURRENCYDIVISOR")) {
                return String.valueOf(
                    CBCurrencyInfo.getDefaultCurrencyInfo().getCurrencyDivisor());
            }
            if (sysDataName.equals("$MUHASEBELESMETARIHI")) 
                return CBSystem.getInstance().getDate().toString("-");
            if (sysDataName.equals("$PROCESSDATE"))
                return CBSystem.getInstance().getProcessDate().toString("-");
            if (sysDataName.equals("$CREDITVALUEDATE"))
                return CBSystem.getInstance().getCreditValueDate().toString("-");
            if (sysDataName.equals("$DEBITVALUEDATE"))
                return CBSystem.getInstance().getDebitValueDate().toString("-");
            if (sysDataName.equals("$ALTBIRIMKODU"))
                return CBSessionInfo.getAltBirimKodu();    
            if (sysDataName.equals("$ANABIRIMKODU"))
                return CBSessionInfo.getAnaBirimKodu();
            if (sysDataName.equals("$GISENO"))
                return CBSessionInfo.getGiseNo();
            if (sysDataName.equals("$ISLEMALTBIRIMKODU"))
                return CBSessionInfo.getIslemAltBirimKodu();
            if (sysDataName.equals("$ISLEMANABIRIMKODU"))
                return CBSessionInfo.getIslemAnaBirimKodu();
            if (sysDataName.equals("$KANALKODU"))
                return CBSessionInfo.getKanalKodu();
            if (sysDataName.equals("$KULLANICIAYGKODU"))
                return CBSessionInfo.getKullaniciAygKodu();
            if (sysDataName.equals("$KULLANICIKODU"))
                return CBSessionInfo.getKullaniciKodu();
            if (sysDataName.equals("$KULLANICIUNVANI"))
                return CBSessionInfo.getKullaniciUnvani();
            if (sysDataName.equals("$KULLANICIUYGKODU"))
                return CBSessionInfo.getKullaniciUygKodu();
            if (sysDataName.equals("$ORGANIZASYONTIPKODU"))
                return CBSessionInfo.getOrganizasyonTipKodu();
            if (sysDataName.equals("$SUBEGRUPKODU"))
                return CBSessionInfo.getSubeGrupKodu();
            if (sysDataName.equals("$SUBETIPKODU"))
                return CBSessionInfo.getSubeTipKodu();
            if (sysDataName.equals("$URUNKODU"))
                return CBSessionInfo.getUrunKodu();
            if (sysDataName.equals("$URUNISLEMKODU"))
                return CBSessionInfo.getUrunIslemKodu();
        	CBSystemValue sysValue = CBSystem.getInstance().getSystemParameter(sysDataName.substring(1));
      		// The parameter's dataType code selects the converter applied before formatting. An
      		// unlisted code ends in null, as does any exception along the way, which is printed
      		// first.
      		switch(sysValue.dataType) {
	         case  24 :
	            return sysValue.toCBCurrency().toString();
	         case  25 : 
	            return sysValue.toString();	
         	case  17 :
            	return String.valueOf(sysValue.toSimpleFloat());
        	case  11 :
		    	return String.valueOf(sysValue.toBoolean());
			case  12 :
		    	return String.valueOf(sysValue.toByte());
			case  14 :
		    	return String.valueOf(sysValue.toSimpleShort());
			case  21 :
		    	return sysValue.toCBDate().toString("-");
			case  22 :
		    	return sysValue.toCBTime().toString();
			case  15 :
		    	return String.valueOf(sysValue.toSimpleInt());
			case  16 :
		    	return String.valueOf(sysValue.toSimpleLong());
			case  18 :
		    	return String.valueOf(sysValue.toSimpleDouble());
			case  13 :
		    	return String.valueOf(sysValue);
	    	default :;
        	}
    	}
    	catch (Exception e) {
    		e.printStackTrace();
    	}
        return null;
    }
}
