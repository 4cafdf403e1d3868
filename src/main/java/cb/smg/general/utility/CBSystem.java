/*
 * Holds the process-wide business dates (OLTP, batch and process) and a table of system
 * parameters, both loaded from the GEN schema by refresh. A static block creates the single
 * instance from the class name CBFlags supplies, falling back to CBSystemImpl, and then calls
 * refresh. getDate and getProcessDate pick a date on each call from the session: first an IP-based
 * cache entry when that flag is on, then a batch or process date held in the session, and last the
 * cached fields. setDate writes all three dates to the database and then refreshes.
 * getSystemParameter and its wrappers read the map that loadSystemParameters fills.
 */
package cb.smg.general.utility;

import cb.smg.directory.CBFlags;
import cb.smg.support.util.CBIPBasedSysDateCache;
import cb.smg.support.util.IPBasedDates;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.Hashtable;

public class CBSystem extends CBCache {
	/**
	 * Assigned only in the static block below, and read by every static accessor.
	 */
	private static CBSystem instance = null;

	private static final Object mutex = new Object();

	/**
	 * Used only in local mode: today's date is formatted as an eight-digit yyyyMMdd string and
	 * then parsed back by CBDateFactory.
	 */
	private static SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd");
	/**
	 * Static, so it is shared by all instances; refresh sets it from the TIMEMODE column, or to 0
	 * in local mode.
	 */
	static int timeMode = 0;

	public static CBSystem getInstance() {
		return instance;
	}

	public static void refresh() {
		getInstance().refresh(null, true);
	}

	static {
		try {
			// The concrete subclass is chosen when the class loads. If loading, casting or
			// constructing it fails, the error is logged and CBSystemImpl is used instead, so
			// instance is not left null.
			Class cl = Class.forName(CBFlags.getSystemImplClassName());
			instance = (CBSystem) cl.newInstance();
		} catch (Exception e) {
			CBLogManager.log(CBLogManager.SYS_ERROR_CRITICAL, "CBSystem.static Block",
					"Exception during creating instance of CBSystem class. Message = " + e.getMessage());
			instance = new CBSystemImpl();
		}
		// Runs after instance is set, so refresh() can reach it; refresh logs its failures without
		// rethrowing, so class loading finishes even when the dates could not be read.
		refresh();
	}

	/**
	 * Cached dates, replaced by refresh; getDate and getProcessDate hand out new CBDate objects
	 * built from them rather than the fields themselves.
	 */
	private CBDate oltpDate = null;
	private CBDate batchDate = null;
	private CBDate processDate = null;

	/**
	 * Parameter key to CBSystemValue. loadSystemParameters only puts entries and never clears the
	 * map, so an entry stays even after its row leaves the active set.
	 */
	private Hashtable systemTable = new Hashtable();

	/**
	 * Nothing is read on demand by key; the dates and parameters come only from refresh.
	 */
	protected Object readForLRU(String key) {
		return null;
	}

	protected CBSystem() {
		super("SYSTEMDATE");
	}

	public String getDateInfo() {
		return super.getInfo();
	}

	/**
	 * Chooses by the session's transaction type: 0 and 2 get the OLTP date and 1 gets the batch
	 * date. Any other type matches no branch and returns null.
	 */
	public CBDate getDate() {
		CBDate dt = null;

		// An IP-cache entry for the client IP wins, and the cached fields are then not read. A
		// missing IP or a missing entry falls through to the code below.
		if (CBFlags.isSystemDateBasedOnIPActive()) {
			if (CBSessionInfo.getClientIP() != null) {
				IPBasedDates ipBasedDates = CBIPBasedSysDateCache.getInstance()
						.getDates(CBSessionInfo.getClientIP());

				if (ipBasedDates != null) {
					if (CBSessionInfo.getTrxType() == 0
							|| CBSessionInfo.getTrxType() == 2) {
						return CBDateFactory.newCBDate(ipBasedDates.oltpdate);
					} else if (CBSessionInfo.getTrxType() == 1) {
						return CBDateFactory.newCBDate(ipBasedDates.batchdate);
					}
				}
			}
		}

		if (CBSessionInfo.getTrxType() == 0
				|| CBSessionInfo.getTrxType() == 2) {
			dt = CBDateFactory.newCBDate(oltpDate.getYear(), oltpDate.getMonth(), oltpDate.getDay());
		} else if (CBSessionInfo.getTrxType() == 1) {
			// A batch date held in the session overrides the cached batch date; the OLTP path has
			// no such override.
			CBDate date = CBSessionInfo.getSBMBatchDate();
			if (date != null) {
				dt = CBDateFactory.newCBDate(date.getYear(), date.getMonth(), date.getDay());
			} else {
				dt = CBDateFactory.newCBDate(batchDate.getYear(), batchDate.getMonth(), batchDate.getDay());
			}
		}
		return dt;
	}

	public CBDate getDebitValueDate() {
		// Applies the same IP and session overrides as getProcessDate and returns a fresh copy.
		CBDate processDate = getProcessDate();
		return CBDateFactory.newCBDate(processDate.getYear(), processDate.getMonth(), processDate.getDay());
	}

	/**
	 * Returns the next working day after today's date unless that falls in a new year. For
	 * example, on the last working day of a year the method returns that same day rather than one
	 * in January.
	 */
	public CBDate getCreditValueDate() throws CBException {
		CBDate dt = null;
		CBDate currentDate = getDate();
		dt = currentDate.getNextWorkingDate();
		if (dt.getYear() != getDate().getYear()) {
			dt = CBDateFactory.newCBDate(currentDate.getYear(), currentDate.getMonth(), currentDate.getDay());
		}
		return dt;
	}

	int getTimeMode() {
		return timeMode;
	}

	public CBTime getCurrentTime() {
		return new CBTime();
	}

	/**
	 * Builds a string of i elements, each with an n attribute naming it: the JVM id (plus the
	 * default currency code on plm, clone and prt servers) and the three dates joined with
	 * slashes. It reads the cached fields directly, so no IP or session override shows here.
	 */
	public String getAllDate() {

		StringBuffer ret = new StringBuffer();

		ret.append("<i n=\"JVMID\">" + CBFlags.getJVMID());

		String serverType = CBFlags.getServerType();

		if (serverType != null && (serverType.equalsIgnoreCase("plm") || serverType.equalsIgnoreCase("clone")
				|| serverType.equalsIgnoreCase("prt"))) {
			// Currency Code appended after the JVM Id
			ret.append(" - ");
			ret.append(CBCurrencyInfo.getDefaultCurrencyInfo().getCurrencyCode());
		}

		ret.append("</i>");

		ret.append("<i n=\"OLTPDate\">" + oltpDate.toString("/") + "</i>");
		ret.append("<i n=\"BatchDate\">" + batchDate.toString("/") + "</i>");
		ret.append("<i n=\"ProcessDate\">" + processDate.toString("/") + "</i>");

		return ret.toString();
	}

	/**
	 * Precedence: an IP-cache entry, returned as held and not copied; then a process date held in
	 * the session; then a copy of the cached field.
	 */
	public CBDate getProcessDate() {

		if (CBFlags.isSystemDateBasedOnIPActive()) {
			if (CBSessionInfo.getClientIP() != null) {
				CBDate trxDate = CBIPBasedSysDateCache.getInstance().getProcessDate(CBSessionInfo.getClientIP());
				if (trxDate != null) {
					return trxDate;
				}
			}
		}

		CBDate dt = null;

		CBDate date = CBSessionInfo.getSBMProcessDate();
		if (date != null) {
			dt = CBDateFactory.newCBDate(date.getYear(), date.getMonth(), date.getDay());
		} else {
			dt = CBDateFactory.newCBDate(processDate.getYear(), processDate.getMonth(), processDate.getDay());
		}

		return dt;
	}

	/**
	 * Each of these three helpers calls getProcessDate afresh, with the same overrides.
	 */
	int getProcessDateYear() {
		return getProcessDate().getYear();
	}

	int getProcessDateMonth() {
		return getProcessDate().getMonth();
	}

	int getProcessDateDay() {
		return getProcessDate().getDay();
	}

	/**
	 * Parameters load first, on both branches, so a connection is needed even in local mode. The
	 * reason is passed on only when notifyManager is true and not in local mode.
	 */
	public void refresh(String reason, boolean notifyManager) {
		Connection connection = null;
		Statement dataStatement = null;
		ResultSet results = null;
		try {
			connection = CBDataSource.getConnection();
			// The result is kept in a local so that a parameter failure still lets the dates
			// refresh but marks the whole refresh as failed.
			boolean parametersLoaded = loadSystemParameters(connection);

			if (!CBFlags.isLocal()) {
				dataStatement = connection.createStatement();
				// Only the first row is read. An empty table throws, and that is caught below as a
				// failed refresh.
				results = dataStatement.executeQuery("SELECT * FROM GEN.SYSTEMVARIABLE");

				String oltp = null;
				String batch = null;
				String process = null;
				if (results.next()) {
					oltp = results.getString("OLTPDATE");
					batch = results.getString("BATCHDATE");
					process = results.getString("PROCESSDATE");

					timeMode = results.getInt("TIMEMODE");
				} else {
					CBLogManager.log(CBLogManager.SYS_ERROR_CRITICAL, "CBSystem.refresh", "Can not read the system date.");
					throw new CBException(CBSMGExceptions.SYSTEM_DATE_READ_ERROR, null);
				}

				oltpDate = CBDateFactory.getDateInstance(oltp);

				// A holiday OLTP or batch date is moved in place to the next working date; the
				// process date is kept as stored, even when it is a holiday.
				if (oltpDate.isHoliday()) {
					CBDate dt = oltpDate.getNextWorkingDate();
					oltpDate.initYMD(dt.getYear(), dt.getMonth(), dt.getDay());
				}

				batchDate = CBDateFactory.getDateInstance(batch);

				if (batchDate.isHoliday()) {
					CBDate dt = batchDate.getNextWorkingDate();
					batchDate.initYMD(dt.getYear(), dt.getMonth(), dt.getDay());
				}

				processDate = CBDateFactory.getDateInstance(process);

				if (notifyManager) {
					notifyManager(reason);
				}
			} else {
				// Local mode gives all three dates today's machine date and applies the same
				// holiday shift to OLTP and batch.
				oltpDate = CBDateFactory.getDateInstance(formatter.format(new java.util.Date()));
				batchDate = CBDateFactory.getDateInstance(formatter.format(new java.util.Date()));
				processDate = CBDateFactory.getDateInstance(formatter.format(new java.util.Date()));
				timeMode = 0;

				if (oltpDate.isHoliday()) {
					CBDate dt = oltpDate.getNextWorkingDate();
					oltpDate.initYMD(dt.getYear(), dt.getMonth(), dt.getDay());
				}

				if (batchDate.isHoliday()) {
					CBDate dt = batchDate.getNextWorkingDate();
					batchDate.initYMD(dt.getYear(), dt.getMonth(), dt.getDay());
				}
			}

			// Reached only if every date step passed; it is a success only when the parameters were
			// read too. All failures are logged and none are rethrown.
			refreshSuccess = parametersLoaded;
		} catch (CBException e) {
			CBLogManager.log(CBLogManager.SYS_ERROR_CRITICAL, "CBSystem.refresh", "Can not set the system date Message = " + e.getMessage());
			refreshSuccess = false;
		} catch (SQLException e) {
			CBLogManager.log(CBLogManager.SYS_ERROR_CRITICAL, "CBSystem.refresh",
					"Exception during refreshing system date. Message = " + e.getMessage());
			refreshSuccess = false;
		} catch (Exception e) {
			CBLogManager.log(CBLogManager.SYS_ERROR_CRITICAL, "CBSystem.refresh", "Exception the system date Message = " + e.getMessage());
			refreshSuccess = false;
		} finally {
			// These closes run even when the try failed early and the variables are still null.
			CBDataSource.closeResultSet(results);
			CBDataSource.closeStatement(dataStatement);
			CBDataSource.closeConnection(connection);
		}
	}

	/**
	 * The caller owns the connection; only the statement and result set are closed here. A bad row
	 * is logged with its key and the rest still load. Returns false when the parameters can not be
	 * read.
	 */
	public boolean loadSystemParameters(Connection connection) {
		Statement dataStatement = null;
		ResultSet results = null;

		try {
			dataStatement = connection.createStatement();
			results = dataStatement
					.executeQuery("SELECT * FROM GEN.SYSTEMPARAMETERS WHERE STATUS = 1");
			// HTYPE tells setData how to parse VALUE; for example, a long type with text 42 stores
			// 42 in longValue. Rows are keyed by HKEY, so a later row with the same key replaces
			// an earlier one.
			while (results.next()) {
				String hkey = null;
				try {
					hkey = results.getString("HKEY");
					String value = results.getString("VALUE");
					byte type = results.getByte("HTYPE");
					CBSystemValue val = new CBSystemValue();
					val.dataType = type;
					val.setData(value);
					systemTable.put(hkey, val);

				} catch (Exception e) {
					// hkey is still null here if reading the HKEY column itself failed.
					CBLogManager.log(CBLogManager.SYS_ERROR, "CBSystem.loadSystemParameters ", hkey + " " + e.getMessage());
				}
			}
		} catch (SQLException e) {
			CBLogManager.log(CBLogManager.SYS_ERROR_CRITICAL, "CBRevTrxLogger.insertLog",
					"Exception during refreshing system parameters. Message = " + e.getMessage());
			return false;
		} finally {
			if (results != null) {
                try {
                    results.close();
                } catch (Exception ex1) {
                }
            }
            if (dataStatement != null) {
                try {
                    dataStatement.close();
                } catch (Exception ex) {
                }
            }
		}
		// Also reached when single rows failed; only a query-level SQLException returns false.
		return true;
	}

	/**
	 * When no active parameter with this key was loaded, throws CRITERIA_NOT_FOUND with the key
	 * put in a bag under 2451.
	 */
	public CBSystemValue getSystemParameter(String key) throws CBException {
		CBSystemValue sysVal = (CBSystemValue) systemTable.get(key);
		if (sysVal == null) {
			CBBag paramBag = CBBagFactory.createBag();
			paramBag.put(2451, key);
			throw new CBException(CBSMGExceptions.CRITERIA_NOT_FOUND, paramBag);
		}

		return sysVal;
	}

	/**
	 * The process date is stored as given, while the OLTP and batch dates move to the next working
	 * date when the given day is a holiday. Errors are logged and not thrown, so the caller can
	 * not tell whether the update ran.
	 */
	public void setDate(int year, int month, int day) {
		Connection connection = null;
		PreparedStatement updateStatement = null;
		try {
			CBDate cbOltpDate = CBDateFactory.newCBDate(year, month, day);
			CBDate cbBatchDate = CBDateFactory.newCBDate(year, month, day);
			CBDate cbProcessDate = CBDateFactory.newCBDate(year, month, day);
			if (cbOltpDate.isHoliday()) {
				cbOltpDate = cbOltpDate.getNextWorkingDate();
			}
			if (cbBatchDate.isHoliday()) {
				cbBatchDate = cbBatchDate.getNextWorkingDate();
			}
			connection = CBDataSource.getConnection();
			updateStatement = connection.prepareStatement(
					"UPDATE GEN.SYSTEMVARIABLE SET OLTPDATE = ?, BATCHDATE = ?, PROCESSDATE = ?");
			updateStatement.setString(1, cbOltpDate.toDBString());
			updateStatement.setString(2, cbBatchDate.toDBString());
			updateStatement.setString(3, cbProcessDate.toDBString());
			updateStatement.executeUpdate();
			refresh(null, true);
		} catch (SQLException e) {
			CBLogManager.log(CBLogManager.SYS_ERROR, "CBSystem.setDate",
					"SQLException during refreshing system date. Message = " + e.getMessage());
		} catch (CBException e) {
			CBLogManager.log(CBLogManager.SYS_ERROR, "CBSystem.setDate",
					"CBException during refreshing system date. Message = " + e.getMessage());
		} catch (Exception e) {
			CBLogManager.log(CBLogManager.SYS_ERROR, "CBSystem.setDate",
					"Exception during refreshing system date. Message = " + e.getMessage());
		} finally {
			CBDataSource.closeStatement(updateStatement);
			CBDataSource.closeConnection(connection);
		}
	}

	public String getCountryCode() throws CBException {
		// For a string-typed value, toString returns the text, or an empty string when the text is
		// null.
		return getSystemParameter("COUNTRYCODE").toString();
	}

	public String getBankCode() throws CBException {
		return getSystemParameter("BANKCODE").toString();
	}
}
