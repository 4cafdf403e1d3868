/*
 * Caches currency rows from PRM.PRM_SMG_CURRENCY_INFO in two maps behind one shared instance, one
 * keyed by currency code and one by ISO code. When the class is initialised it builds that
 * instance and runs a full reload. The reload reads every row and swaps in newly built maps only
 * after the whole result set has been read. The static lookups check the matching map first. On a
 * miss they query the table for that one key, cache a hit in that map alone, and throw CBException
 * when nothing is found.
 */
package cb.smg.general.utility;

import cb.smg.directory.CBFlags;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class CBCurrencyInfoCache extends CBCache
{

    /**
     * Keyed by CURRENCY_CODE and replaced whole by each successful refresh, so entries added by
     * on-demand lookups last only until the next reload.
     */
    private Hashtable currencyInfoCacheByCode;
    private Hashtable currencyInfoCacheByISOCode;
    /**
     * Must be declared before the static block below, which dereferences it through refresh(null),
     * because Java runs static initialisers in textual order.
     */
    private static CBCurrencyInfoCache _this = new CBCurrencyInfoCache();
    /**
     * Null until some row qualifies as the default, and cleared at the start of every refresh.
     */
    private CBCurrencyInfo defaultCurrency;

    static
    {
        // Runs on first use of the class, so the first static lookup pays for a full table read. A
        // failure here is only logged and leaves both maps empty.
        refresh(null);
    }

    public static void refresh(String currencyCode)
    {
        _this.refresh(currencyCode, true);
    }

    protected Object readForLRU(String key)
    {
        return null;
    }

    public CBCurrencyInfoCache()
    {
        super("REFERENCEDATA");
        currencyInfoCacheByCode = new Hashtable();
        currencyInfoCacheByISOCode = new Hashtable();
        defaultCurrency = null;
    }

    /**
     * A cached entry is returned directly. On a miss the table is queried by code, and a found row
     * is cached in the code map only. A null result, from either no row or a logged database
     * error, becomes a CBException that carries the code under bag key 2236. A null argument fails
     * in Hashtable.get with NullPointerException before any query. The check and the put are
     * separate steps, so concurrent misses for one code may each query the table, and the last put
     * wins.
     */
    public static CBCurrencyInfo getCurrencyInfo(String currCode)
    throws CBException {
    	CBCurrencyInfo a_currencyInfo = (CBCurrencyInfo)_this.currencyInfoCacheByCode.get(currCode);
        
    	if (a_currencyInfo == null) {
    		//try to get it from the database
    		a_currencyInfo = _this.getCurrencyInfoFromDBByCode(currCode);
    		
    		if (a_currencyInfo != null) {
    			_this.currencyInfoCacheByCode.put(currCode, a_currencyInfo);
    		}
    	}
    	
    	if(a_currencyInfo == null){
            throw new CBException(CBSMGExceptions.CURRENCY_INFO_CODE_ERROR, CBBagFactory.createBag().put(2236, currCode));
        }
        return a_currencyInfo;
    }

    /**
     * Same flow as getCurrencyInfo, keyed by ISO code. The hit is cached only in the ISO map, so a
     * later getCurrencyInfo for the same currency still queries by code if the code map lacks it.
     */
    public static CBCurrencyInfo getCurrencyInfoByISOCode(String currISOCode)
    throws CBException {
    	CBCurrencyInfo a_currencyInfo = (CBCurrencyInfo)_this.currencyInfoCacheByISOCode.get(currISOCode);
        
    	if (a_currencyInfo == null) {
    		//try to get it from the database
    		a_currencyInfo = _this.getCurrencyInfoFromDBByISOCode(currISOCode);
    		
    		if (a_currencyInfo != null) {
    			_this.currencyInfoCacheByISOCode.put(currISOCode, a_currencyInfo);
    		}
    	}
    	
    	if(a_currencyInfo == null){
            throw new CBException(CBSMGExceptions.CURRENCY_INFO_ISOCODE_ERROR, CBBagFactory.createBag().put(2236, currISOCode));
        }
        return a_currencyInfo;
    }

    public static CBCurrencyInfoCache getInstance()
    {
        return _this;
    }

    /**
     * Rebuilds both maps from every row. New maps are filled locally and assigned only after the
     * loop ends, so a failure part-way keeps the previous maps in place and sets refreshSuccess to
     * false. The SQL fills null columns with defaults: major length 23, minor length 2, rounding
     * mode 4, and zero for warning limit, system-default flag and divisor.
     */
    public void refresh(String currencyCode, boolean notifyManager)
    {
        Connection con = null;
        Statement stmt = null;
        ResultSet rset = null;
        try
        {
            // Cleared before the query. If the query fails, defaultCurrency stays null even though
            // the old maps remain.
            defaultCurrency = null;
            // When this flag is null, the SYSTEM_DEFAULT column decides the default. When it is
            // set, only the row whose code equals it becomes the default.
            String defCurFromProp = CBFlags.getDefaultCurrency();
            Hashtable byCode = new Hashtable();
            Hashtable byISOCode = new Hashtable();
            con = CBDataSource.getConnection();
            stmt = con.createStatement();
            rset = stmt.executeQuery("SELECT CURRENCY_NAME, " + "CURRENCY_CODE, " + "CURRENCY_ISOCODE, " + "COALESCE(CURRENCY_MAJOR_LENGTH, 23) CURRENCY_MAJOR_LENGTH, " + "COALESCE(CURRENCY_MINOR_LENGTH, 2) CURRENCY_MINOR_LENGTH, " + "COALESCE(CURRENCY_ROUNDINGMODE, 4) CURRENCY_ROUNDINGMODE, " + "COALESCE(CURRENCY_WARNING_LIMIT, 0) CURRENCY_WARNING_LIMIT, " + "COALESCE(SYSTEM_DEFAULT, 0) SYSTEM_DEFAULT, " + "COALESCE(CURRENCY_DIVISOR, 0) CURRENCY_DIVISOR " + "FROM PRM.PRM_SMG_CURRENCY_INFO ");
            while(rset.next()) 
            {
                CBCurrencyInfo currencyInfo = new CBCurrencyInfo();
                String code = rset.getString("CURRENCY_CODE");
                String isoCode = rset.getString("CURRENCY_ISOCODE");
                currencyInfo = new CBCurrencyInfo();
                currencyInfo.setCurrencyName(rset.getString("CURRENCY_NAME"));
                currencyInfo.setCurrencyCode(code);
                currencyInfo.setCurrencyISOCode(isoCode);
                currencyInfo.setMajorLength(rset.getInt("CURRENCY_MAJOR_LENGTH"));
                currencyInfo.setMinorLength(rset.getInt("CURRENCY_MINOR_LENGTH"));
                currencyInfo.setRoundingMode(rset.getInt("CURRENCY_ROUNDINGMODE"));
                currencyInfo.setWarningLimit(rset.getLong("CURRENCY_WARNING_LIMIT"));
                currencyInfo.setCurrencyDivisor(rset.getLong("CURRENCY_DIVISOR"));
                // Example with the flag null and rows A then B both at SYSTEM_DEFAULT 1: A is
                // marked first, then B, so defaultCurrency ends as B while both objects stay
                // marked as default. With the flag set to B, every row takes the else branch, and
                // only B is marked by the check below.
                if(rset.getInt("SYSTEM_DEFAULT") == 1 && defCurFromProp == null)
                {
                    defaultCurrency = currencyInfo;
                    currencyInfo.setDefaultCurrency(true);
                } else
                {
                    currencyInfo.setDefaultCurrency(false);
                }
                // If the flag is set and code is null, equals throws and the whole refresh fails.
                if(defCurFromProp != null && code.equals(defCurFromProp))
                {
                    defaultCurrency = currencyInfo;
                    currencyInfo.setDefaultCurrency(true);
                }
                // Hashtable rejects null keys and values, so a row with a null code or ISO code
                // aborts the refresh. A repeated code or ISO code overwrites the earlier row in
                // that map.
                byCode.put(code, currencyInfo);
                byISOCode.put(isoCode, currencyInfo);
            }
            currencyInfoCacheByCode = byCode;
            currencyInfoCacheByISOCode = byISOCode;
            // Called after the swap, so whatever it triggers sees the new maps. It is skipped when
            // the flag is false.
            if(notifyManager)
                notifyManager(currencyCode);
            refreshSuccess = true;
            return;
        }
        catch(SQLException sqlexception)
        {
            CBLogManager.log(CBLogManager.SYS_ERROR, "CBCurrencyInfoCache.refresh", (new StringBuffer("SQLException = ")).append(sqlexception.getMessage()).toString());
            refreshSuccess = false;
        }
        catch(Exception exception)
        {
            CBLogManager.log(CBLogManager.SYS_ERROR, "CBCurrencyInfoCache.refresh", (new StringBuffer("Exception = ")).append(exception.getMessage()).toString());
            refreshSuccess = false;
        }
        finally
        {
            // Keeps both maps non-null on every exit path, so the static lookups and
            // getAllCurrencyInfos never dereference null.
            if(currencyInfoCacheByCode == null)
                currencyInfoCacheByCode = new Hashtable();
            if(currencyInfoCacheByISOCode == null)
                currencyInfoCacheByISOCode = new Hashtable();	
            // Each close helper ignores null and swallows SQLException, so a failed close does not
            // stop the later ones.
            CBDataSource.closeResultSet(rset);
            CBDataSource.closeStatement(stmt);
            CBDataSource.closeConnection(con);
        }
        return;
    }

    /**
     * Single-row query by code. It returns null when no row matches or when any exception occurs,
     * and errors are only logged. NVL supplies the same defaults as the reload's COALESCE. A
     * qualifying row also replaces the shared defaultCurrency, under the same rule as refresh.
     */
    private CBCurrencyInfo getCurrencyInfoFromDBByCode(String currCode)
    {
        Connection conn = null;
        PreparedStatement stmt = null;
        ResultSet rs = null;
        CBCurrencyInfo cur = null;
        try
        {
            String defaultCurr = CBFlags.getDefaultCurrency();
            conn = CBDataSource.getConnection();
            stmt = conn.prepareStatement((new StringBuffer("SELECT CURRENCY_NAME, ")).append("CURRENCY_CODE, ").append("CURRENCY_ISOCODE, ").append("NVL(CURRENCY_MAJOR_LENGTH, 23) CURRENCY_MAJOR_LENGTH, ").append("NVL(CURRENCY_MINOR_LENGTH, 2) CURRENCY_MINOR_LENGTH, ").append("NVL(CURRENCY_ROUNDINGMODE, 4) CURRENCY_ROUNDINGMODE, ").append("NVL(CURRENCY_WARNING_LIMIT, 0) CURRENCY_WARNING_LIMIT, ").append("NVL(SYSTEM_DEFAULT, 0) SYSTEM_DEFAULT, ").append("NVL(CURRENCY_DIVISOR, 0) CURRENCY_DIVISOR ").append("FROM PRM.PRM_SMG_CURRENCY_INFO ").append("WHERE CURRENCY_CODE = ? ").toString());
            stmt.setString(1, currCode);
            rs = stmt.executeQuery();
            // Only the first matching row is read.
            if(rs.next())
            {
                cur = new CBCurrencyInfo();
                cur.setCurrencyName(rs.getString("CURRENCY_NAME"));
                cur.setCurrencyCode(rs.getString("CURRENCY_CODE"));
                cur.setCurrencyISOCode(rs.getString("CURRENCY_ISOCODE"));
                cur.setMajorLength(rs.getInt("CURRENCY_MAJOR_LENGTH"));
                cur.setMinorLength(rs.getInt("CURRENCY_MINOR_LENGTH"));
                cur.setRoundingMode(rs.getInt("CURRENCY_ROUNDINGMODE"));
                cur.setWarningLimit(rs.getLong("CURRENCY_WARNING_LIMIT"));
                cur.setCurrencyDivisor(rs.getLong("CURRENCY_DIVISOR"));
                if(rs.getInt("SYSTEM_DEFAULT") == 1 && defaultCurr == null)
                {
                    defaultCurrency = cur;
                    cur.setDefaultCurrency(true);
                } else
                {
                    cur.setDefaultCurrency(false);
                }
                if(defaultCurr != null && defaultCurr.equals(rs.getString("CURRENCY_CODE")))
                {
                    defaultCurrency = cur;
                    cur.setDefaultCurrency(true);
                }
            }
        }
        catch(SQLException sqlexception)
        {
            CBLogManager.log(CBLogManager.SYS_ERROR, "CBCurrencyInfoCache.getCurrencyInfoFromDBByCode", (new StringBuffer("SQLException = ")).append(sqlexception.getMessage()).toString());
        }
        catch(Exception exception)
        {
            CBLogManager.log(CBLogManager.SYS_ERROR, "CBCurrencyInfoCache.getCurrencyInfoFromDBByCode", (new StringBuffer("Exception = ")).append(exception.getMessage()).toString());
        }
        finally
        {
            CBDataSource.closeResultSet(rs);
            CBDataSource.closeStatement(stmt);
            CBDataSource.closeConnection(conn);
        }
        return cur;
    }
    
    /**
     * Same as getCurrencyInfoFromDBByCode but filtered on CURRENCY_ISOCODE. The default test still
     * compares the flag with CURRENCY_CODE, not with the ISO code.
     */
    private CBCurrencyInfo getCurrencyInfoFromDBByISOCode(String currISOCode)
    {
        Connection conn = null;
        PreparedStatement stmt = null;
        ResultSet rs = null;
        CBCurrencyInfo cur = null;
        try
        {
            String defaultCurr = CBFlags.getDefaultCurrency();
            conn = CBDataSource.getConnection();
            stmt = conn.prepareStatement((new StringBuffer("SELECT CURRENCY_NAME, ")).append("CURRENCY_CODE, ").append("CURRENCY_ISOCODE, ").append("NVL(CURRENCY_MAJOR_LENGTH, 23) CURRENCY_MAJOR_LENGTH, ").append("NVL(CURRENCY_MINOR_LENGTH, 2) CURRENCY_MINOR_LENGTH, ").append("NVL(CURRENCY_ROUNDINGMODE, 4) CURRENCY_ROUNDINGMODE, ").append("NVL(CURRENCY_WARNING_LIMIT, 0) CURRENCY_WARNING_LIMIT, ").append("NVL(SYSTEM_DEFAULT, 0) SYSTEM_DEFAULT, ").append("NVL(CURRENCY_DIVISOR, 0) CURRENCY_DIVISOR ").append("FROM PRM.PRM_SMG_CURRENCY_INFO ").append("WHERE CURRENCY_ISOCODE = ? ").toString());
            stmt.setString(1, currISOCode);
            rs = stmt.executeQuery();
            if(rs.next())
            {
                cur = new CBCurrencyInfo();
                cur.setCurrencyName(rs.getString("CURRENCY_NAME"));
                cur.setCurrencyCode(rs.getString("CURRENCY_CODE"));
                cur.setCurrencyISOCode(rs.getString("CURRENCY_ISOCODE"));
                cur.setMajorLength(rs.getInt("CURRENCY_MAJOR_LENGTH"));
                cur.setMinorLength(rs.getInt("CURRENCY_MINOR_LENGTH"));
                cur.setRoundingMode(rs.getInt("CURRENCY_ROUNDINGMODE"));
                cur.setWarningLimit(rs.getLong("CURRENCY_WARNING_LIMIT"));
                cur.setCurrencyDivisor(rs.getLong("CURRENCY_DIVISOR"));
                if(rs.getInt("SYSTEM_DEFAULT") == 1 && defaultCurr == null)
                {
                    defaultCurrency = cur;
                    cur.setDefaultCurrency(true);
                } else
                {
                    cur.setDefaultCurrency(false);
                }
                if(defaultCurr != null && defaultCurr.equals(rs.getString("CURRENCY_CODE")))
                {
                    defaultCurrency = cur;
                    cur.setDefaultCurrency(true);
                }
            }
        }
        catch(SQLException sqlexception)
        {
            CBLogManager.log(CBLogManager.SYS_ERROR, "CBCurrencyInfoCache.getCurrencyInfoFromDBByISOCode", (new StringBuffer("SQLException = ")).append(sqlexception.getMessage()).toString());
        }
        catch(Exception exception)
        {
            CBLogManager.log(CBLogManager.SYS_ERROR, "CBCurrencyInfoCache.getCurrencyInfoFromDBByISOCode", (new StringBuffer("Exception = ")).append(exception.getMessage()).toString());
        }
        finally
        {
            CBDataSource.closeResultSet(rs);
            CBDataSource.closeStatement(stmt);
            CBDataSource.closeConnection(conn);
        }
        return cur;
    }
    
    /**
     * Null when no row qualified, or when the last refresh failed before reaching a qualifying
     * row.
     */
    public CBCurrencyInfo getDefaultCurrency()
    {
        return defaultCurrency;
    }

    /**
     * Copies the code map's values at call time into a new Vector, so later cache changes do not
     * alter the result. The order follows Hashtable enumeration and is unspecified. Entries cached
     * by code lookups are included, while ISO-only entries are not.
     */
    public static Vector getAllCurrencyInfos()
    {
        Enumeration enumeration = _this.currencyInfoCacheByCode.elements();
        Vector allCurrencies = new Vector();
        while(enumeration.hasMoreElements()) 
            allCurrencies.addElement(enumeration.nextElement());
        return allCurrencies;
    }

}
