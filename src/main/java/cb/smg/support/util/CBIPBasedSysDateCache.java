package cb.smg.support.util;

import cb.smg.general.utility.CBCache;
import cb.smg.general.utility.CBDataSource;
import cb.smg.general.utility.CBDate;
import cb.smg.general.utility.CBDateFactory;
import cb.smg.general.utility.CBLogManager;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Hashtable;

/**
 * System dates by client IP, from SMG.SMG_IP_BASED_DATES, for the IPs that must work on dates
 * other than the system's.
 */
public class CBIPBasedSysDateCache extends CBCache {
	private Hashtable datesByIP = new Hashtable();
	private static CBIPBasedSysDateCache _this = new CBIPBasedSysDateCache();

	public CBIPBasedSysDateCache() {
		super("IPBASEDSYSDATE");
	}

	public static CBIPBasedSysDateCache getInstance() {
		return _this;
	}

	static {
		_this.refresh(null, false);
	}

	protected Object readForLRU(String key) {
		// Entries come only from a full refresh.
		return null;
	}

	/**
	 * The dates of the IP, or null when it has none of its own.
	 */
	public IPBasedDates getDates(String ip) {
		return (IPBasedDates) datesByIP.get(ip);
	}

	public CBDate getProcessDate(String ip) {
		IPBasedDates dates = getDates(ip);
		return dates == null ? null : CBDateFactory.newCBDate(dates.processdate);
	}

	/**
	 * Reloads every row; on failure the previous dates stay in use.
	 */
	public void refresh(String ip, boolean notifyManager) {
		Connection conn = null;
		Statement st = null;
		ResultSet rst = null;
		try {
			Hashtable loaded = new Hashtable();
			conn = CBDataSource.getConnection();
			st = conn.createStatement();
			rst = st.executeQuery("SELECT IP, OLTPDATE, BATCHDATE, PROCESSDATE FROM SMG.SMG_IP_BASED_DATES");
			while (rst.next()) {
				IPBasedDates dates = new IPBasedDates();
				dates.oltpdate = rst.getInt("OLTPDATE");
				dates.batchdate = rst.getInt("BATCHDATE");
				dates.processdate = rst.getInt("PROCESSDATE");
				loaded.put(rst.getString("IP"), dates);
			}
			datesByIP = loaded;
			if (notifyManager)
				notifyManager(ip);
			refreshSuccess = true;
		} catch (Exception e) {
			CBLogManager.log(CBLogManager.SYS_ERROR, "CBIPBasedSysDateCache.refresh", "Exception = " + e.getMessage());
			refreshSuccess = false;
		} finally {
			CBDataSource.closeResultSet(rst);
			CBDataSource.closeStatement(st);
			CBDataSource.closeConnection(conn);
		}
	}
}
