/*
 * Keeps in memory the machine addresses read from SMG.SMG_DEBUG_MACHINES and answers whether an
 * address is among them. One shared instance is built when the class loads and filled at once by
 * the static block. Each refresh reads the whole table into a fresh Hashtable and then swaps it
 * in, so isDebugIP sees either the old set or the complete new one.
 */
package cb.smg.general.utility;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Hashtable;

public class CBDebugIPCache extends CBCache
{
	private Hashtable    debugIPCache = new Hashtable();
	private static CBDebugIPCache _this = new CBDebugIPCache();

	public static void refresh(String ipAddr)
	{
		_this.refresh(ipAddr, true);
	}
    protected Object readForLRU(String key)
	{
		return null;
	}
	
	public CBDebugIPCache() {
		super("DEBUGIP");	
	}
	
    public boolean isDebugIP(String ip)
    {
        String cachedIP = (String) debugIPCache.get(ip);
        if (cachedIP == null)
            return false;
        // The table maps each address to itself, so a hit is confirmed by comparing the stored
        // value.
        return cachedIP.equals(ip);
    }

	public static CBDebugIPCache getInstance() {
		return _this;
	}

	static {
		// Runs once at class load and notifies the manager with a null address.
		refresh(null);
	}		

	public void refresh(String ip, boolean notifyManager)
	{
		Connection  conn = null;
		Statement   st   = null;
		ResultSet   rst  = null;
		try {
			Hashtable newDebugIPCache = new Hashtable();
			conn = CBDataSource.getConnection();
			st   = conn.createStatement();
			rst  = st.executeQuery("SELECT DEBUG_IP FROM SMG.SMG_DEBUG_MACHINES");
			while (rst.next()) {
				String debugIP = rst.getString("DEBUG_IP");
				newDebugIPCache.put(debugIP, debugIP);
			}
			// The swap happens only after every row is read; if the query or a put fails, the
			// catch keeps the previous table and sets refreshSuccess to false.
			debugIPCache = newDebugIPCache;
			if( notifyManager) {
				notifyManager(ip);
			}
			refreshSuccess=true;
		} catch(SQLException e) {
			CBLogManager.log(CBLogManager.SYS_ERROR, "CBDebugIPCache.refresh", "SQLException = " + e.getMessage() );
			refreshSuccess=false;
		}
		catch(Exception e) {
			CBLogManager.log(CBLogManager.SYS_ERROR, "CBDebugIPCache.refresh", "Exception = " + e.getMessage() );
			refreshSuccess=false;
		}	
		finally {
			if( debugIPCache == null) {
				debugIPCache = new Hashtable();
			}
			CBDataSource.closeResultSet(rst);
			CBDataSource.closeStatement(st);
			CBDataSource.closeConnection( conn );
		}
	}
}
