/*
 * Runs named SQL queries taken from CBQueryCache, binding typed parameters either through a JDBC
 * PreparedStatement or by splicing quoted literals into the SQL text. Each instance copies the
 * cached template into its own CBQueryInfo. Every execute method first calls generateQueryAgain,
 * which resets the text from the template, fills "$" system values, rewrites numeric LIKE
 * placeholders, resolves <if> blocks and expands IN lists; only then is a connection fetched
 * lazily and the statement run. Results are read with next() and typed getters, and next() also
 * records OID/last-update pairs into the session. Instances are kept per transaction id in a
 * static table so open ones can be closed or reported later, and callers must call close() to
 * release the result set, statements and connection.
 */
package cb.smg.general.utility;

import cb.smg.businesstype.CBID;
import cb.smg.businesstype.CBIDConstants;
import cb.smg.businesstype.CBIDFactory;
import cb.smg.directory.CBFlags;
import cb.smg.lock.LockManager;
import cb.smg.process.adminmanagement.ProcessAdminManager;
import cb.smg.process.management.CBProcess;
import cb.smg.process.management.ProcessInfo;
import cb.smg.process.management.TraceElement;
import cb.smg.server.sql.CBConnection;

import java.io.PrintWriter;
import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;
import nanoxml.XMLElement;

public class CBQueryExecuter
{
	/**
	 * Starts true and is cleared only by getConnection, while close sets it back, so it tells
	 * whether a connection has been taken since the last close; releaseAssociated and
	 * checkUnclosedResources use it to find which registered instances still need closing.
	 */
	private boolean closed = true;
	/**
	 * Working copy built by createQueryInformation. Its query text, IN text and ignored flags are
	 * rewritten on every execution, while parameter values stay set between executions until
	 * setQuery builds a fresh copy.
	 */
	private CBQueryInfo	queryInfo = null;
	/**
	 * Shared entry from CBQueryCache: generateQueryAgain reads its unmodified text on each run,
	 * and evaluateQuerySessionData edits its session-data pairs only while holding its monitor,
	 * because other instances of the same query read the same object.
	 */
	private CBQueryInfo templateQueryInfo;

	private Connection connection = null;
	/**
	 * Reused across executions while the generated SQL text equals preparedQuery;
	 * generateQueryAgain closes it when the text changes so that the next call prepares the new
	 * text.
	 */
	private	PreparedStatement ps = null;
	private String preparedQuery = null;
	/**
	 * Plain statement reused across executions; the spliced SQL is passed on every call, so it
	 * needs no invalidation when the text changes.
	 */
	private	Statement st = null;
	private	ResultSet rst = null;
	/**
	 * Page size for scrollable mode: next() stops after this many reads, and move() multiplies the
	 * page number by it; the default is 50.
	 */
	private	int rowsInPage = 50;
	/**
	 * Counts next() calls since the last executeQuery, including a final call that found no row;
	 * only scrollable mode compares it with rowsInPage.
	 */
	private int readCount = 0;
	/**
	 * Set by a successful executeQuery and never cleared, not even by close; move() repositions
	 * the cursor only once it is true.
	 */
	private boolean queryExecuted = false;
	/**
	 * Fixed by the constructor. When true, statements are created scroll-insensitive and
	 * read-only, and the paging limits apply in next(), move() and nextPageExists().
	 */
	private boolean scrollable;
	/**
	 * Static table from transaction id to a Vector of the instances created under it;
	 * associateWithTransaction fills it, and releaseAssociated and checkUnclosedResources read or
	 * empty it.
	 */
	private static CBHashTableLO transactionAssociated = new CBHashTableLO();
	/**
	 * Cleared by move() and set back by no code here, so once a caller pages with move(), next()
	 * stops copying OID/last-update pairs into the session for this instance.
	 */
	private boolean addSessionData = true;
	/**
	 * Shared formatter used only by writeLog for the timestamp in each exception record.
	 */
	private static SimpleDateFormat dateTimeFormatter = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
	/**
	 * The double literal rounds to 2^63, that is 9223372036854775808, so getLong's strict
	 * less-than test accepts every value up to Long.MAX_VALUE and rejects 2^63 and above as
	 * overflow.
	 */
	private static final BigDecimal maxLong = new BigDecimal(9223372036854775807D);

	/**
	 * Locks the given OIDs for the current transaction, then executes the query as execute() does.
	 * It returns the JDBC flag, which is true when the first result is a result set; that result
	 * set is not kept, so next() and the getters still see the previous one. A failed lock raises
	 * a CBException that passes straight through the SQLException handler.
	 */
	public boolean executeWithLock(CBVectorL oIDs) throws CBException
	{
		TraceElement telement = null;
		String sSQL = null;
		boolean bResult = false;

		 // A null list is refused with NO_LOCK_BEFORE_UPDATE before any query work is done.
		 if (oIDs == null)
		 {
			CBBag errBag = CBBagFactory.createBag();
			errBag.put(8, "Invalid OID list");
			throw new CBException(CBSMGExceptions.NO_LOCK_BEFORE_UPDATE, errBag);
		 }

		CBProcess PROCESS = null;

		try
		{
			PROCESS = CBProcess.currentProcess();
			// The text is regenerated and a connection obtained before locking, so when the lock
			// fails the connection stays open until close() is called.
			generateQueryAgain();
			if(connection == null)
				getConnection();

			CBSessionInfo.getSessionInfo();
			// LockManager.lock receives the whole list with the current transaction id. A false
			// result becomes QUERY_EXECUTION_ERROR with its message under bag key 8, and only
			// after a successful lock is the lock-release flag raised on the session.
			if(!LockManager.lock(oIDs, CBSessionInfo.getTransactionID()))
			{
				CBBag errorBag = CBBagFactory.createBag();
				errorBag.put(8, "[QueryExecuter.executeWithLock] Can not lock OID");
				throw new CBException(CBSMGExceptions.QUERY_EXECUTION_ERROR, errorBag);
			}
			CBSessionInfo.setLockReleaseNeeded(true);
			switch(queryInfo.getQueryType())
			{
			// Statement path: setSTParameters splices the current values into the regenerated text
			// on every call, and needToBeStopped is asked of the connection just before the driver
			// runs the statement.
			case CBQueryConstants.QUERY_TYPE_STATEMENT:
				if(st == null)
					st = connection.createStatement();
				sSQL = setSTParameters();
				needToBeStopped();
				telement = null;
				// The process records which query is running, and a trace element is opened only
				// when logging is enabled for the process. The trace update and the clearing of
				// the running name happen only after the driver returns, so an SQLException skips
				// both.
				if (PROCESS != null)
				{
					PROCESS.setRunningQuery(queryInfo.getQueryName());
					if (ProcessAdminManager.isIslemLogging(PROCESS.getProcessInfo()))
						telement = PROCESS.addLogItemInfo(queryInfo.getQueryName(), 0L, "Q");
				}
				setQueryTimeout(PROCESS, st);
				bResult = st.execute(sSQL);
				if (telement != null)
					PROCESS.updateLogItemInfo(telement);
				if (PROCESS != null)
					PROCESS.setRunningQuery("");
				// The transaction is marked for finalisation only when a process exists and the
				// query definition's effectsTrx flag is set.
				handleTrxFinalization(PROCESS);
				break;
			case CBQueryConstants.QUERY_TYPE_PREPARESTATEMENT:
				if(ps == null)
					ps = connection.prepareStatement(queryInfo.getQuery());
				setPSParameters();
				needToBeStopped();
				if (PROCESS != null)
				{
					PROCESS.setRunningQuery(queryInfo.getQueryName());
					if (ProcessAdminManager.isIslemLogging(PROCESS.getProcessInfo()))
						telement = PROCESS.addLogItemInfo(queryInfo.getQueryName(), 0L, "Q");
				}
				setQueryTimeout(PROCESS, ps);
				bResult = ps.execute();
				if (telement != null) PROCESS.updateLogItemInfo(telement);
				if (PROCESS != null) PROCESS.setRunningQuery("");
				handleTrxFinalization(PROCESS);
				break;
			default:
				break;
			}
		}
		catch(SQLException e)
		{
			// Four driver error codes, 1013, 2393, 2395 and 28, go to handleQueryTimeout, which
			// always throws CBTimeoutError. Every other code is written out by writeLog, which
			// always returns "ORA-" plus the code, so each such SQLException surfaces as
			// QUERY_EXECUTION_ERROR with that text under key 8; for example, code 1 becomes
			// "ORA-1".
			String message = null;

			if(e.getErrorCode() != 1013 && e.getErrorCode()!= 2393 && e.getErrorCode()!= 2395 && e.getErrorCode() != 28)
				message = writeLog(e, sSQL);
			else
				handleQueryTimeout(PROCESS, e.getErrorCode());
			if(message != null)
			{
				CBBag errorBag = CBBagFactory.createBag();
				errorBag.put(8, message);
				throw new CBException(CBSMGExceptions.QUERY_EXECUTION_ERROR, errorBag);
			}
		}
		return bResult;
	}

	public int getRowsInPage()
	{
		return rowsInPage;
	}

	/**
	 * Runs the query as an update and returns the driver's affected-row count, or 0 when the query
	 * type is neither statement nor prepared. The steps and the error handling match execute():
	 * regenerate, connect lazily, bind, run, then finalise the transaction when the query affects
	 * it.
	 */
	public int executeUpdate() throws CBException
	{
		TraceElement telement = null;
		String sSQL = null;
		int affectedRow = 0;

		CBProcess PROCESS = null;

		try
		{
			PROCESS = CBProcess.currentProcess();
			generateQueryAgain();

			if(connection == null)
				getConnection();

			switch(queryInfo.getQueryType())
			{
			case CBQueryConstants.QUERY_TYPE_STATEMENT:
				if(st == null)
					st = connection.createStatement();
				sSQL = setSTParameters();
				needToBeStopped();
				telement = null;
				if (PROCESS != null)
				{
					PROCESS.setRunningQuery(queryInfo.getQueryName());
					if (ProcessAdminManager.isIslemLogging(PROCESS.getProcessInfo()))
						telement = PROCESS.addLogItemInfo(queryInfo.getQueryName(), 0L, "Q");
				}
				setQueryTimeout(PROCESS, st);
				affectedRow = st.executeUpdate(sSQL);
				if (telement != null)
					PROCESS.updateLogItemInfo(telement);
				if (PROCESS != null) PROCESS.setRunningQuery("");
				handleTrxFinalization(PROCESS);
				break;
			case CBQueryConstants.QUERY_TYPE_PREPARESTATEMENT:
				if(ps == null)
					ps = connection.prepareStatement(queryInfo.getQuery());
				setPSParameters();
				needToBeStopped();
				if (PROCESS != null)
				{
					PROCESS.setRunningQuery(queryInfo.getQueryName());
					if (ProcessAdminManager.isIslemLogging(PROCESS.getProcessInfo()))
						telement = PROCESS.addLogItemInfo(queryInfo.getQueryName(), 0L, "Q");
				}
				setQueryTimeout(PROCESS, ps);
				affectedRow = ps.executeUpdate();
				if (telement != null)
					PROCESS.updateLogItemInfo(telement);
				if (PROCESS != null)
					PROCESS.setRunningQuery("");
				handleTrxFinalization(PROCESS);
				break;
			default:
				break;
			}
		}
		catch(SQLException e)
		{
			String message = null;

			if(e.getErrorCode()!= 1013 && e.getErrorCode()!= 2393 && e.getErrorCode()!= 2395 && e.getErrorCode() != 28)
				message = writeLog(e, sSQL);
			else handleQueryTimeout(PROCESS, e.getErrorCode());
			if(message != null)
			{
				CBBag errorBag = CBBagFactory.createBag();
				errorBag.put(8, message);
				throw new CBException(CBSMGExceptions.QUERY_EXECUTION_ERROR, errorBag);
			}
		}
		return affectedRow;
	}

	/**
	 * Switches this instance to another named query. The working copy is rebuilt from the new
	 * template, which discards every parameter value, and close() then drops the result set,
	 * statements and connection because the old prepared statement belongs to the old text. The
	 * instance stays registered under the transaction it was created in.
	 */
	public void setQuery(String sQueryName) throws CBException
	{
		createQueryInformation(sQueryName);
		close();
	}

	/**
	 * Closes every instance registered under the transaction id that still holds a connection. The
	 * entry is removed from the table first, so a second call for the same id does nothing, and an
	 * unknown id is ignored.
	 */
	static void releaseAssociated(long trxID)
	{
		Vector associated = (Vector)transactionAssociated.remove(trxID);
		if (associated != null)
		{
			for (int i = 0; i < associated.size(); i++)
			{
				CBQueryExecuter qe = (CBQueryExecuter)associated.elementAt(i);
				if (!qe.closed)
					qe.close();
			}

			associated.removeAllElements();
		}
	}

	/**
	 * Small driver: sets transaction type 0 and id 1, runs one named query given a generated OID
	 * and a SQL text, then reuses the instance for a second named query with the same id and
	 * prints column "a" of each row; the instance is closed at the end.
	 */
	public static void main(String[] args)
	{
		CBQueryExecuter ds = null;
		try
		{
			CBSessionInfo.setTrxType(0);
			CBSessionInfo.setTransactionID(1L);
			ds = new CBQueryExecuter("SMG_EXPLAIN_PLAN");
			String s = String.valueOf(CBOIDFactory.getOID());
			ds.setParameter("ID", s);
			ds.setParameter("QUERYLIST", "SELECT * FROM MMS.KMH_KMH");
			ds.execute();

			ds.setQuery("SMG_PLAN_DISPLAY");
			ds.setParameter("ID", s);
			ds.executeQuery();

			while (ds.next())
				System.out.println(ds.getString("a"));
		}
		catch (CBException e)
		{
			System.out.println(e.getMessage());
		}
		finally
		{
			if (ds != null)
				ds.close();
		}
	}

	/**
	 * Advances the cursor and returns whether a row is there, or returns false at once when no
	 * query has run. In scrollable mode it stops after rowsInPage reads without touching the
	 * cursor: with 50 rows per page, calls 1 to 50 read rows and call 51 returns false, leaving
	 * row 51 for nextPageExists. readCount grows on every call that reaches the driver, even one
	 * that returns false.
	 */
	public boolean next() throws CBException
	{
		if(rst == null)
			return false;

		try
		{
			if(scrollable && readCount >= rowsInPage)
				return false;

			boolean nextAvailable = rst.next();

			if(nextAvailable && addSessionData)
			{
				// For each OID/last-update column pair that evaluateQuerySessionData found on the
				// shared template, the current row's two values are read by 1-based column index
				// and passed to CBSessionInfo.setLastUpdate.
				for(CBQuerySessionData sesData = templateQueryInfo._head; sesData != null; sesData = sesData._next)
					CBSessionInfo.setLastUpdate(rst.getLong(sesData.oidPosition), rst.getLong(sesData.lastupdatePosition));
			}

			readCount++;

			return nextAvailable;
		}
		catch(SQLException e)
		{
			CBBag errorBag = CBBagFactory.createBag();
			errorBag.put(8, e.getMessage());
			throw new CBException(CBSMGExceptions.QUERY_GET_ERROR, errorBag);
		}
	}

	/**
	 * Stores the date as its toDB number, or 0 for null, and marks the numeric value as set. A
	 * LIKE placeholder for this parameter is then bound with the value rather than "%", and
	 * generateQueryAgain turns that LIKE into "=".
	 */
	public void setParameter(String sParameterName, CBDate nValue) throws CBException
	{
		CBQueryParameter queryParameter = queryInfo.locate(sParameterName);
		queryParameter.setNumericLikeValueSet(true);
		queryParameter.setLongValue(nValue == null ? 0L : nValue.toDB());
		queryParameter.setValueSet(true);
	}

	/**
	 * Picks the timeout from the query definition. Archive processes use the archive timeout;
	 * other processes use the OLTP timeout for type 0 and the batch timeout for type 1. With no
	 * process, another type or a configured 0, the statement keeps the driver's default, and a
	 * driver refusal of the value is ignored. For example, an OLTP process whose OLTP timeout is
	 * 30 calls setQueryTimeout(30), which JDBC reads as seconds.
	 */
	private void setQueryTimeout(CBProcess PROCESS, Statement stmt)
	{
		int timeout = 0;

		if (PROCESS != null)
		{
			ProcessInfo processInfo = PROCESS.getProcessInfo();
			if (processInfo.isServiceArchive())
				timeout = queryInfo.getArchiveTimeout();
			else
			{
				int trxType = PROCESS.getType();
				switch (trxType)
				{
				case 0:
					timeout = queryInfo.getOltpTimeout();
					break;
				case 1:
					timeout = queryInfo.getBatchTimeout();
					break;
				default:
					break;
				}
			}
		}
		if (timeout != 0)
		{
			try
			{
				stmt.setQueryTimeout(timeout);
			}
			catch (SQLException e)
			{
				// ignore
			}
		}
	}

	/**
	 * Runs the query with JDBC execute and returns true when its first result is a result set.
	 * That result set is not stored, so reads go through executeQuery. Unlike the other executors,
	 * this one fetches the current process before the try block.
	 */
	public boolean execute() throws CBException
	{
		TraceElement telement = null;
		String sSQL = null;
		boolean bResult = false;

		CBProcess PROCESS = CBProcess.currentProcess();

		try
		{
			generateQueryAgain();

			if(connection == null)
				getConnection();

			switch(queryInfo.getQueryType())
			{
			case CBQueryConstants.QUERY_TYPE_STATEMENT:
				if(st == null)
					st = connection.createStatement();
				sSQL = setSTParameters();
				needToBeStopped();
				telement = null;

				if (PROCESS != null)
				{
					PROCESS.setRunningQuery(queryInfo.getQueryName());
					if (ProcessAdminManager.isIslemLogging(PROCESS.getProcessInfo()))
						telement = PROCESS.addLogItemInfo(queryInfo.getQueryName(), 0L, "Q");
				}

				setQueryTimeout(PROCESS, st);
				bResult = st.execute(sSQL);
				if (telement != null)
					PROCESS.updateLogItemInfo(telement);
				if (PROCESS != null)
					PROCESS.setRunningQuery("");
				handleTrxFinalization(PROCESS);
				break;
			case CBQueryConstants.QUERY_TYPE_PREPARESTATEMENT:
				if(ps == null)
					ps = connection.prepareStatement(queryInfo.getQuery());
				setPSParameters();
				needToBeStopped();
				if (PROCESS != null)
				{
					PROCESS.setRunningQuery(queryInfo.getQueryName());
					if (ProcessAdminManager.isIslemLogging(PROCESS.getProcessInfo()))
						telement = PROCESS.addLogItemInfo(queryInfo.getQueryName(), 0L, "Q");
				}
				setQueryTimeout(PROCESS, ps);
				bResult = ps.execute();
				if (telement != null)
					PROCESS.updateLogItemInfo(telement);
				if (PROCESS != null)
					PROCESS.setRunningQuery("");
				handleTrxFinalization(PROCESS);
				break;
			default:
				break;
			}
		}
		catch(SQLException e)
		{
			String message = null;

			if(e.getErrorCode()!= 1013 && e.getErrorCode()!= 2393 && e.getErrorCode()!= 2395 && e.getErrorCode() != 28)
				message = writeLog(e, sSQL);
			else handleQueryTimeout(PROCESS, e.getErrorCode());
			if(message != null)
			{
				CBBag errorBag = CBBagFactory.createBag();
				errorBag.put(8, message);
				throw new CBException(CBSMGExceptions.QUERY_EXECUTION_ERROR, errorBag);
			}
		}
		return bResult;
	}

	/**
	 * Binds the current parameter values and queues them on the prepared statement for
	 * executeBatch. It does not call generateQueryAgain, so the statement is prepared from
	 * whatever text queryInfo holds at that moment, which is the template text if nothing has
	 * executed yet. It does not check the query type. A driver error becomes "ORA-" plus the code
	 * without any log entry.
	 */
	public void addBatch() throws CBException
	{
		try
		{
			if(connection == null)
				getConnection();
			if(ps == null)
				ps = connection.prepareStatement(queryInfo.getQuery());
			setPSParameters();
			ps.addBatch();
		}
		catch(SQLException e)
		{
			CBBag bag = CBBagFactory.createBag();
			bag.put(8, (new StringBuffer("ORA-")).append(e.getErrorCode()).toString());
			throw new CBException(CBSMGExceptions.QUERY_EXECUTION_ERROR, bag);
		}
	}

	/**
	 * Accepts only arrays, which setPSParameters, setSTParameters and parseInExpression expand
	 * element by element for IN lists; any non-array value raises INVALID_QUERY_PARAMETER_TYPE.
	 * The array's component type must match the parameter's declared type, because the binders
	 * cast to it.
	 */
	public void setParameter(String sParameterName, Object oValue) throws CBException
	{
		if(oValue.getClass().isArray())
		{
			CBQueryParameter queryParameter = queryInfo.locate(sParameterName);
			queryParameter.setValue(oValue);
			queryParameter.setArray(true);
			queryParameter.setValueSet(true);
		}
		else throw new CBException(CBSMGExceptions.INVALID_QUERY_PARAMETER_TYPE, null);
	}

	/**
	 * Returns the result columns' names in column order, or null before a query has run. If
	 * reading the metadata throws, the exception is dropped and the method returns whatever retval
	 * holds at that point: null, or an array whose unfilled slots are null.
	 */
	public String[] getColumnNames() throws CBException
	{
		if(rst == null)
			return null;

		String[] retval = null;
		try
		{
			ResultSetMetaData meta = rst.getMetaData();
			int count = meta.getColumnCount();
			retval = new String[count];
			for(int i=0; i<count; ++i)
				retval[i] = meta.getColumnName(i+1);

			return retval;
		}
		catch(Exception e) { }
		return retval;
	}

	/**
	 * rst is cleared in finally, so even when close fails the getters fall back to their no-result
	 * defaults and next() returns false.
	 */
	private void closeResultSet()
	{
		try
		{
			if(rst != null)
				rst.close();
		}
		catch(SQLException e)
		{
		}
		finally
		{
			rst = null;
		}
	}

	/**
	 * In scrollable mode, once a full page has been read, checks for one more row by advancing the
	 * cursor, which leaves it on the first row of the next page without passing that row's pairs
	 * to the session. Non-scrollable instances, and pages not yet fully read, return false.
	 */
	public boolean nextPageExists() throws CBException
	{
		if(rst == null)
			return false;

		try
		{
			if(scrollable)
			{
				if(readCount >= rowsInPage)
					return rst.next();
				else
					return false;
			}
			else
			{
				return false;
			}
		}
		catch(SQLException e)
		{
			CBBag errorBag = CBBagFactory.createBag();
			errorBag.put(8, e.getMessage());
			throw new CBException(CBSMGExceptions.QUERY_GET_ERROR, errorBag);
		}
	}

	/**
	 * Returns null both when no query has run and when the column is SQL NULL.
	 */
	public String getString(String column) throws CBException
	{
		if(rst == null)
			return null;

		try
		{
			return rst.getString(column);
		}
		catch(SQLException e)
		{
			CBBag errorBag = CBBagFactory.createBag();
			errorBag.put(8, e.getMessage());
			throw new CBException(CBSMGExceptions.QUERY_GET_ERROR, errorBag);
		}
	}

	/**
	 * Registers the instance under the current transaction id and creates the Vector on first use;
	 * id 0 means no transaction, and the instance is then not tracked. Each constructor call
	 * registers its instance once.
	 */
	private static void associateWithTransaction(CBQueryExecuter queryExecuter)
	{
		long trxID = CBSessionInfo.getTransactionID();
		if (trxID == 0L)
			return;

		Vector associated = (Vector)transactionAssociated.get(trxID);
		if (associated == null)
		{
			associated = new Vector();
			transactionAssociated.put(trxID, associated);
		}

		associated.addElement(queryExecuter);
	}

	/**
	 * Returns 0.0 when no query has run; a SQL NULL comes back as null, as JDBC getBigDecimal
	 * returns it.
	 */
	public BigDecimal getBigDecimal(String column) throws CBException
	{
		if(rst == null)
			return new BigDecimal("0.0");
		try
		{
			return rst.getBigDecimal(column);
		}
		catch(SQLException e)
		{
			CBBag errorBag = CBBagFactory.createBag();
			errorBag.put(8, e.getMessage());
			throw new CBException(CBSMGExceptions.QUERY_GET_ERROR, errorBag);
		}
	}

	/**
	 * Casts the connection to CBConnection, so the data source must hand out that type; it runs
	 * just before each execution and does nothing while no connection exists.
	 */
	private void needToBeStopped()
	{
		if(connection != null)
			((CBConnection)connection).needToBeStopped();
	}

	/**
	 * Both cursor-position checks answer false when no query has run and otherwise ask the driver.
	 */
	public boolean isBeforeFirst() throws CBException
	{
		if(rst == null)
			return false;
		try
		{
			return rst.isBeforeFirst();
		}
		catch(SQLException e)
		{
			CBBag errorBag = CBBagFactory.createBag();
			errorBag.put(8, e.getMessage());
			throw new CBException(CBSMGExceptions.QUERY_GET_ERROR, errorBag);
		}
	}

	/**
	 * The int is widened into the parameter's long slot; like the other numeric setters, it marks
	 * the numeric value as set so a LIKE placeholder becomes equality.
	 */
	public void setParameter(String sParameterName, int nValue) throws CBException
	{
		CBQueryParameter queryParameter = queryInfo.locate(sParameterName);
		queryParameter.setNumericLikeValueSet(true);
		queryParameter.setLongValue(nValue);
		queryParameter.setValueSet(true);
	}

	/**
	 * Reads the column as a string so that NUMBER values wider than int survive, then converts it
	 * through BigDecimal. Null or "" gives 0, "12.9" gives 12 because longValue drops the
	 * fraction, and anything at or above 2^63 raises "Overflow" under key 8.
	 */
	public long getLong(String column) throws CBException
	{
		if(rst == null)
			return 0L;

		try
		{
			String sValue = rst.getString(column);
			if(sValue == null || "".equals(sValue))
				return 0L;

			BigDecimal bdValue = new BigDecimal(sValue);
			if(bdValue.compareTo(maxLong) == -1)
				return bdValue.longValue();
			else
			{
				CBBag errorBag = CBBagFactory.createBag();
				errorBag.put(8, "Overflow");
				throw new CBException(CBSMGExceptions.QUERY_GET_ERROR, errorBag);
			}
		}
		catch(SQLException e)
		{
			CBBag errorBag = CBBagFactory.createBag();
			errorBag.put(8, e.getMessage());
			throw new CBException(CBSMGExceptions.QUERY_GET_ERROR, errorBag);
		}
	}

	public boolean isAfterLast() throws CBException
	{
		if(rst == null)
			return false;
		try
		{
			return rst.isAfterLast();
		}
		catch(SQLException e)
		{
			CBBag errorBag = CBBagFactory.createBag();
			errorBag.put(8, e.getMessage());
			throw new CBException(CBSMGExceptions.QUERY_GET_ERROR, errorBag);
		}
	}

	/**
	 * Same lock-then-run flow as executeWithLock, but returns the affected-row count. Here the
	 * connection is obtained before the current process is looked up, and a failed lock leaves
	 * that connection open until close().
	 */
	public int executeUpdateWithLock(CBVectorL oIDs) throws CBException
	{
		TraceElement telement = null;
		String sSQL = null;
		int affectedRow = 0;

        if (oIDs == null)
        {
            CBBag errBag = CBBagFactory.createBag();
            errBag.put(8, "Invalid OID list");
            throw new CBException(CBSMGExceptions.NO_LOCK_BEFORE_UPDATE, errBag);
        }

		CBProcess PROCESS = null;

		try
		{
			generateQueryAgain();

			if(connection == null)
				getConnection();

			PROCESS = CBProcess.currentProcess();

			CBSessionInfo.getSessionInfo();
			if(!LockManager.lock(oIDs, CBSessionInfo.getTransactionID()))
			{
				CBBag errorBag = CBBagFactory.createBag();
				errorBag.put(8, "[QueryExecuter.executeUpdateWithLock] Can not lock OID");
				throw new CBException(CBSMGExceptions.QUERY_EXECUTION_ERROR, errorBag);
			}

			CBSessionInfo.setLockReleaseNeeded(true);

			switch(queryInfo.getQueryType())
			{
			case CBQueryConstants.QUERY_TYPE_STATEMENT:
				if(st == null)
					st = connection.createStatement();
				sSQL = setSTParameters();
				needToBeStopped();
				telement = null;
				if (PROCESS != null)
				{
					PROCESS.setRunningQuery(queryInfo.getQueryName());
					if (ProcessAdminManager.isIslemLogging(PROCESS.getProcessInfo()))
						telement = PROCESS.addLogItemInfo(queryInfo.getQueryName(), 0L, "Q");
				}
				setQueryTimeout(PROCESS, st);
				affectedRow = st.executeUpdate(sSQL);
				if (telement != null)
					PROCESS.updateLogItemInfo(telement);
				if (PROCESS != null)
					PROCESS.setRunningQuery("");
				handleTrxFinalization(PROCESS);
				break;
			case CBQueryConstants.QUERY_TYPE_PREPARESTATEMENT:
				if(ps == null)
					ps = connection.prepareStatement(queryInfo.getQuery());
				setPSParameters();
				needToBeStopped();
				if (PROCESS != null)
				{
					PROCESS.setRunningQuery(queryInfo.getQueryName());
					if (ProcessAdminManager.isIslemLogging(PROCESS.getProcessInfo()))
						telement = PROCESS.addLogItemInfo(queryInfo.getQueryName(), 0L, "Q");
				}
				setQueryTimeout(PROCESS, ps);
				affectedRow = ps.executeUpdate();
				if (telement != null)
					PROCESS.updateLogItemInfo(telement);
				if (PROCESS != null)
					PROCESS.setRunningQuery("");
				handleTrxFinalization(PROCESS);
				break;
			default:
				break;
			}
		}
		catch(SQLException e)
		{
			String message = null;

			if(e.getErrorCode() != 1013 && e.getErrorCode() != 2393 && e.getErrorCode()!= 2395 && e.getErrorCode() != 28)
				message = writeLog(e, sSQL);
			else
				handleQueryTimeout(PROCESS, e.getErrorCode());
			if(message != null)
			{
				CBBag errorBag = CBBagFactory.createBag();
				errorBag.put(8, message);
				throw new CBException(CBSMGExceptions.QUERY_EXECUTION_ERROR, errorBag);
			}
		}
		return affectedRow;
	}

	private void handleTrxFinalization(CBProcess PROCESS)
	{
		if (PROCESS != null && queryInfo.effectsTrx())
			PROCESS.getTransaction().setFinaliseTrx();
	}

	/**
	 * Finds, once per cached query, which result columns hold OID/last-update pairs. The work runs
	 * on the shared template under its monitor and is skipped when another instance has already
	 * done it. The template must hold a placeholder pair whose last-update position is -1; its OID
	 * position is the 0-based column where scanning starts, and the placeholder is replaced by the
	 * real pairs. Any failure, including a missing placeholder, raises INVALID_QUERY. Both the
	 * template and the working copy are then marked done.
	 */
	private void evaluateQuerySessionData() throws CBException
	{
		try
		{
			synchronized(templateQueryInfo)
			{
				if(!templateQueryInfo.isSessionDataFound())
				{
					CBQuerySessionData sesData = null;
					sesData = templateQueryInfo._head;
					boolean bFound = false;
					for(; sesData != null; sesData = sesData._next)
					{
						if(sesData.lastupdatePosition == -1)
						{
							bFound = true;
							break;
						}
					}

					if(!bFound)
						throw new CBException(CBSMGExceptions.INVALID_QUERY, null);

					ResultSetMetaData rstMeta = rst.getMetaData();
					int colCount = rstMeta.getColumnCount();
					int startColNumber = sesData.oidPosition;
					templateQueryInfo.removeSessionDataPair(sesData);
					String columnNames[] = new String[colCount];

					for(int i=0; i < colCount; ++i)
						columnNames[i] = rstMeta.getColumnName(i+1).toUpperCase(Locale.ENGLISH);

					int oidPos = -1, lastupdatedPos = -1;
					// Scans from the start column. A name starting with LASTUPDATED fixes the
					// last-update column, and its partner is the column named "OID" plus whatever
					// follows those eleven letters. Example: with start column 2 and columns A, B,
					// OID, LASTUPDATED, LASTUPDATED sits at 0-based 3 and "OID" at 2, so the pair
					// (3, 4) is added in 1-based JDBC numbering. A column LASTUPDATED_X pairs with
					// OID_X.
					for(int i=startColNumber; i<colCount; ++i)
					{
						if (columnNames[i].startsWith("LASTUPDATED"))
							lastupdatedPos = i;

						if(lastupdatedPos != -1)
						{
							String sOIDCol = "OID";
							if(columnNames[i].length() > 11) // 11 is the length of LASTUPDATED
								sOIDCol = (new StringBuffer(String.valueOf(sOIDCol))).append(columnNames[i].substring(11)).toString();

							for(int j=startColNumber; j < colCount; ++j)
							{
								if(columnNames[j].equals(sOIDCol))
								{
									oidPos = j;
									break;
								}
							}

							if(oidPos > -1 && lastupdatedPos > -1)
							{
								templateQueryInfo.addSessionDataPair(oidPos + 1, lastupdatedPos + 1);
								// Both positions are reset so the scan can find further pairs
								// later in the row.
								lastupdatedPos = -1;
								oidPos = -1;
							}
						}
					}
				}
				templateQueryInfo.setSessionDataFound(true);
				queryInfo.setSessionDataFound(true);
			}
		}
		catch(Exception e)
		{
			throw new CBException(CBSMGExceptions.INVALID_QUERY, null);
		}
	}

	/**
	 * Same as the CBDate setter: the time's toDB number is stored, or 0 for null, and the numeric
	 * value is marked as set.
	 */
	public void setParameter(String sParameterName, CBTime nValue) throws CBException
	{
		CBQueryParameter queryParameter = queryInfo.locate(sParameterName);
		queryParameter.setNumericLikeValueSet(true);
		queryParameter.setLongValue(nValue == null ? 0L : nValue.toDB());
		queryParameter.setValueSet(true);
	}

	/**
	 * Returns a fresh CBDate when no query has run and null when the stored number is 0, which is
	 * also what JDBC getInt gives for SQL NULL; otherwise it returns a CBDate built from that
	 * number.
	 */
	public CBDate getCBDate(String column) throws CBException
	{
		if(rst == null)
		{
			return CBDateFactory.newCBDate();
		}
		try
		{
			int value = rst.getInt(column);
			if(value == 0)
				return null;
			else
				return CBDateFactory.newCBDate(value);
		}
		catch(SQLException e)
		{
			CBBag errorBag = CBBagFactory.createBag();
			errorBag.put(8, e.getMessage());
			throw new CBException(CBSMGExceptions.QUERY_GET_ERROR, errorBag);
		}
	}

	/**
	 * Positions a scrollable result at the start of a page. Page n puts the cursor on absolute row
	 * (n-1)*rowsInPage, so the next next() reads the page's first row: page 3 with 50 rows per
	 * page lands on row 100, and next() reads row 101. Page 1 returns at once, and non-scrollable
	 * or unexecuted instances return true without moving. Any call also stops session-data
	 * recording for the rest of the instance's life.
	 */
	public boolean move(int pagenum) throws CBException
	{
		addSessionData = false;
		if(pagenum == 1)
			return true;

		if(scrollable && queryExecuted)
		{
			try
			{
				rst.setFetchDirection(ResultSet.FETCH_FORWARD);
				rst.setFetchSize(rowsInPage);
				rst.absolute((pagenum - 1) * rowsInPage);
			}
			catch(Exception e)
			{
				CBBag errorBag = CBBagFactory.createBag();
				errorBag.put(8, e.getMessage());
				throw new CBException(CBSMGExceptions.QUERY_GET_ERROR, errorBag);
			}
		}
		return true;
	}

	/**
	 * Produces the executable SQL for the statement path by replacing each ? with the next
	 * non-ignored parameter's value as a literal. Ignored parameters take no ?, matching the
	 * placeholders that evaluateExpressionPart removed. The lower-cased positions of " order by ",
	 * " where " (or " group by ", else the order-by position) and " from " (or " set ") decide
	 * whether a string value is inserted raw or quoted with its single quotes doubled.
	 */
	private String setSTParameters()
	{
		StringBuffer sSQL = null;
		String sQuery = queryInfo.getQuery();
		CBQueryParameter queryParameter = queryInfo.locateFirst();

		sSQL = new StringBuffer();
		int nPosition = 0, nOldPosition = 0, nOrderByPosition, nTablePosition, nFromPosition;
		nOrderByPosition = sQuery.toLowerCase().indexOf(" order by ");
		nTablePosition = sQuery.toLowerCase().indexOf(" where ");
		nFromPosition = sQuery.toLowerCase().indexOf(" from ");

		if(nFromPosition == -1)
			nFromPosition = sQuery.toLowerCase().indexOf(" set ");

		if(nTablePosition == -1)
		{
			nTablePosition = sQuery.toLowerCase().indexOf(" group by ");
			if(nTablePosition == -1)
				nTablePosition = nOrderByPosition;
		}

		// Walks the parameters and the ? marks in lockstep: each round copies the text up to the
		// next ? and then appends the value, so the text must hold at least one ? per active
		// parameter.
		while(queryInfo.hasMoreParameter())
		{
			if (queryParameter.isIgnored())
			{
				queryParameter = queryInfo.locateNext();
				continue;
			}
			nPosition = sQuery.indexOf("?", nOldPosition);
			sSQL.append(sQuery.substring(nOldPosition, nPosition));
			// Parameters given through setNull replace their ? with NULL or NOT NULL; for example,
			// "A IS ?" becomes "A IS NOT NULL" after setNull(name, false).
			if(queryParameter.isNullSet())
			{
				if(queryParameter.isNullValue())
					sSQL.append("NULL");
				else
					sSQL.append("NOT NULL");

				queryParameter = queryInfo.locateNext();
				nOldPosition = nPosition + 1;
				continue;
			}

			int quotaIndex;
			switch(queryParameter.getParameterType())
			{
			// String arrays become a comma-separated list, each element raw inside the zones
			// before the WHERE/GROUP BY/ORDER BY position or after ORDER BY, and quoted elsewhere.
			// Dynamic strings are always raw. Example outside those zones: "where NAME = ?" with
			// O'Brien becomes "where NAME = 'O''Brien'".
			case CBQueryConstants.DATA_TYPE_STRING:
				if(queryParameter.isArray())
				{
					String[] values = (String[])queryParameter.getValue();
					for(int i=0; i<values.length; i++)
					{
						if((nOrderByPosition > -1 && nPosition > nOrderByPosition) || (nTablePosition > -1 && nPosition < nTablePosition))
							sSQL.append(values[i]);
						else
						{
							quotaIndex = values[i].indexOf("'");
							sSQL.append("'");
							if(quotaIndex > -1)
								sSQL.append(values[i].replace("'", "''"));
							else
								sSQL.append(values[i]);
							sSQL.append("'");
						}
						if(i < values.length-1)
							sSQL.append(", ");
					}
				}
				else if(queryParameter.isDynamic())
					sSQL.append((String)queryParameter.getValue());
				else if((nOrderByPosition > -1 && nPosition > nOrderByPosition) || (nTablePosition > -1 && nPosition < nTablePosition))
				{
					// In an UPDATE, a ? inside those zones that lies after the " set " (or " from
					// ") marker is still quoted, while one before it stays raw. "update ? set A =
					// ? where B = 1" gets its first value raw and its second quoted.
					if(sQuery.toLowerCase().startsWith("update"))
					{
						if(nFromPosition > -1 && nPosition > nFromPosition)
							sSQL.append((new StringBuffer("'")).append(((String)queryParameter.getValue()).replace("'", "''")).append("'").toString());
						else
							sSQL.append((String)queryParameter.getValue());
					}
					else
					{
						// In other statements, a ? inside those zones is raw only when it follows
						// " from " and directly follows a dot, as in "S.?"; every other string
						// there, including one in the select list or after ORDER BY, is quoted
						// with its quotes doubled.
						if(nFromPosition > -1 && nPosition > nFromPosition && sQuery.substring(nPosition - 1, nPosition).equals("."))
							sSQL.append((String)queryParameter.getValue());
						else
							sSQL.append((new StringBuffer("'")).append(((String)queryParameter.getValue()).replace("'", "''")).append("'").toString());
					}
				}
				else
				{
					quotaIndex = ((String)queryParameter.getValue()).indexOf("'");
					sSQL.append("'");
					if(quotaIndex > -1)
						sSQL.append(((String)queryParameter.getValue()).replace("'", "''"));
					else
						sSQL.append((String)queryParameter.getValue());
					sSQL.append("'");
				}
				break;
			case CBQueryConstants.DATA_TYPE_INT:
				if(queryParameter.isArray())
				{
					int[] values = (int[])queryParameter.getValue();
					for(int i=0; i<values.length; i++)
					{
						sSQL.append(values[i]);
						if(i < values.length-1)
							sSQL.append(", ");
					}
				}
				else if(queryParameter.isNumericLike() && !queryParameter.isNumericLikeValueSet())
					sSQL.append("'%'");
				else
					sSQL.append(String.valueOf(queryParameter.getLongValue()));
				break;
			case CBQueryConstants.DATA_TYPE_LONG:
				if(queryParameter.isArray())
				{
					long[] values = (long[])queryParameter.getValue();
					for(int i=0; i<values.length; i++)
					{
						sSQL.append(values[i]);
						if(i < values.length-1)
							sSQL.append(", ");
					}
				}
				else if(queryParameter.isNumericLike() && !queryParameter.isNumericLikeValueSet())
					sSQL.append("'%'");
				else
					sSQL.append(String.valueOf(queryParameter.getLongValue()));
				break;
			case CBQueryConstants.DATA_TYPE_DOUBLE:
				if(queryParameter.isArray())
				{
					double[] values = (double[])queryParameter.getValue();
					for(int i=0; i<values.length; i++)
					{
						sSQL.append(values[i]);
						if(i < values.length-1)
							sSQL.append(", ");
					}
				}
				else if(queryParameter.isNumericLike() && !queryParameter.isNumericLikeValueSet())
					sSQL.append("'%'");
				else
					sSQL.append(String.valueOf(queryParameter.getDoubleValue()));
				break;
			case CBQueryConstants.DATA_TYPE_BIGDECIMAL:
				if(queryParameter.isArray())
				{
					BigDecimal[] values = (BigDecimal[])queryParameter.getValue();
					for(int i=0; i<values.length; i++)
					{
						sSQL.append(values[i].toString());
						if(i < values.length-1)
							sSQL.append(", ");
					}
				}
				else if(queryParameter.isNumericLike() && !queryParameter.isNumericLikeValueSet())
					sSQL.append("'%'");
				else
					sSQL.append(((BigDecimal)queryParameter.getValue()).toString());
				break;
			case CBQueryConstants.DATA_TYPE_CBCURRENCY:
				if(queryParameter.isArray())
				{
					CBCurrency[] values =  (CBCurrency[])queryParameter.getValue();
					for(int i=0; i<values.length; i++)
					{
						sSQL.append(values[i].toString());
						if(i < values.length-1)
							sSQL.append(", ");
					}
				}
				else if(queryParameter.isNumericLike() && !queryParameter.isNumericLikeValueSet())
					sSQL.append("'%'");
				else
					sSQL.append(queryParameter.getValue().toString());
				break;
			case CBQueryConstants.DATA_TYPE_CBDATE:
				if(queryParameter.isArray())
				{
					CBDate[] values =  (CBDate[])queryParameter.getValue();
					for(int i=0; i<values.length; i++)
					{
						sSQL.append(values[i].toDB());
						if(i < values.length-1)
							sSQL.append(", ");
					}
				}
				else if(queryParameter.isNumericLike() && !queryParameter.isNumericLikeValueSet())
					sSQL.append("'%'");
				else
					sSQL.append(String.valueOf(queryParameter.getLongValue()));
				break;
			case CBQueryConstants.DATA_TYPE_CBTIME:
				if(queryParameter.isArray())
				{
					CBTime[] values =  (CBTime[])queryParameter.getValue();
					for(int i=0; i<values.length; i++)
					{
						sSQL.append(values[i].toDB());
						if(i < values.length-1)
							sSQL.append(", ");
					}
				}
				else if(queryParameter.isNumericLike() && !queryParameter.isNumericLikeValueSet())
					sSQL.append("'%'");
				else
					sSQL.append(String.valueOf(queryParameter.getLongValue()));
				break;
			// Account ids go through setStCBIDParameters, which writes numeric ids bare and string
			// ids quoted; array elements are joined with a comma and no space.
			case CBQueryConstants.DATA_TYPE_CBACCOUNTID:
				if (queryParameter.isArray())
				{
					CBID[] values =  (CBID[])queryParameter.getValue();
					for(int j=0; j<values.length; j++)
					{
						setStCBIDParameters(sSQL, values[j]);
						if(j < values.length-1)
							sSQL.append(",");
					}
				}
				else
					setStCBIDParameters(sSQL, (CBID) queryParameter.getValue());
				break;
			default:
				break;
			}
			queryParameter = queryInfo.locateNext();
			nOldPosition = nPosition + 1;
		}
		// Copies the text after the last consumed ?, or the whole text when there are no
		// parameters.
		if(nOldPosition < sQuery.length())
			sSQL.append(sQuery.substring(nOldPosition));

		return sSQL.toString();
	}


	public int getCount() throws CBException
	{
		return 1;
	}

	/**
	 * Builds this instance's working copy of the cached query. Every flag, text and timeout is
	 * copied, and the parameter chain is rebuilt node by node in the same order. BigDecimal and
	 * CBCurrency values are recreated from their string form so that later edits cannot reach the
	 * template's objects, and numeric LIKE parameters of those two types start as the string "%".
	 * Every copy starts with valueSet false, which evaluateExpressionPart reads to drop the <if>
	 * blocks of unset parameters.
	 */
	private void createQueryInformation(String sQueryName) throws CBException
	{
		templateQueryInfo = CBQueryCache.getQueryInfo(sQueryName);
		queryInfo = new CBQueryInfo();
		queryInfo.stmtType = templateQueryInfo.stmtType;
		queryInfo.setQuery(templateQueryInfo.getQuery());
		queryInfo.setQueryName(templateQueryInfo.getQueryName());
		queryInfo.setQueryType(templateQueryInfo.getQueryType());
		queryInfo.setDynamic(templateQueryInfo.isDynamic());
		queryInfo.setConnectionType(templateQueryInfo.getConnectionType());
		queryInfo.setSessionDataFound(templateQueryInfo.isSessionDataFound());
		queryInfo.setValidQuery(templateQueryInfo.isValidQuery());
		queryInfo.setIfStatementExists(templateQueryInfo.isIfStatementExists());
		queryInfo.setInExists(templateQueryInfo.isInExists());
		queryInfo.setInQueryString(templateQueryInfo.getInQueryString());
		queryInfo.setOltpTimeout(templateQueryInfo.getOltpTimeout());
		queryInfo.setBatchTimeout(templateQueryInfo.getBatchTimeout());
		queryInfo.setArchiveTimeout(templateQueryInfo.getArchiveTimeout());

		CBQueryParameter templateQueryParameter = templateQueryInfo.locateFirst(), oldQueryParameter = null;

		while(templateQueryParameter != null)
		{
			CBQueryParameter queryParameter = new CBQueryParameter();
			queryParameter.setLongValue(templateQueryParameter.getLongValue());
			queryParameter.setDoubleValue(templateQueryParameter.getDoubleValue());
			queryParameter.setParameterName(templateQueryParameter.getParameterName());
			queryParameter.setParameterOrder(templateQueryParameter.getParameterOrder());
			queryParameter.setParameterType(templateQueryParameter.getParameterType());
			queryParameter.setDynamic(templateQueryParameter.isDynamic());
			queryParameter.setNumericLike(templateQueryParameter.isNumericLike());
			queryParameter.setInParameter(templateQueryParameter.isInParameter());
			switch(queryParameter.getParameterType())
			{
			case CBQueryConstants.DATA_TYPE_BIGDECIMAL:
				if(queryParameter.isNumericLike())
					queryParameter.setValue("%");
				else
					queryParameter.setValue(new BigDecimal(templateQueryParameter.getValue().toString()));
				break;
			case CBQueryConstants.DATA_TYPE_CBCURRENCY:
				if(queryParameter.isNumericLike())
					queryParameter.setValue("%");
				else
					queryParameter.setValue(new CBCurrency(templateQueryParameter.getValue().toString()));
				break;
			default:
				queryParameter.setValue(templateQueryParameter.getValue());
				break;
			}
			queryParameter.setValueSet(false);
			// The first node becomes the head, and each later node is linked from the one before
			// it, so the order matches the template's.
			if(queryInfo.getHeadParameter() == null)
				queryInfo.setHeadParameter(queryParameter);

			if(oldQueryParameter != null)
				oldQueryParameter.setNextParameter(queryParameter);

			oldQueryParameter = queryParameter;
			templateQueryParameter = templateQueryParameter.getNextParameter();
		}
	}

	/**
	 * Appends one record to the "Exception" writer: transaction id, time, query name, query text,
	 * stack trace and a line of stars. For prepared statements the text is the generated SQL with
	 * its ? marks; for the statement path it is the spliced SQL, or "null" when the failure came
	 * before splicing. Returns "ORA-" followed by the driver error code, which the callers put in
	 * the bag.
	 */
	private String writeLog(SQLException e, String sSQL)
	{
		PrintWriter writer = CBTimeWriter.getPrintWriter("Exception");
		StringBuffer buffer = new StringBuffer();
		buffer.append("Transaction ID = ");
		buffer.append(CBSessionInfo.getTransactionID());
		buffer.append(" ( ");
		buffer.append(dateTimeFormatter.format(new Date()));
		buffer.append(" )\r\n");
		buffer.append("Query Name = ");
		buffer.append(queryInfo.getQueryName());
		buffer.append("\r\nQuery = ");
		if(queryInfo.getQueryType() == CBQueryConstants.QUERY_TYPE_PREPARESTATEMENT)
			buffer.append(queryInfo.getQuery());
		else
			buffer.append(sSQL);
		buffer.append("\r\n");
		writer.write(buffer.toString());
		e.printStackTrace(writer);
		writer.write("***************************************************************\r\n");
		return (new StringBuffer("ORA-")).append(e.getErrorCode()).toString();
	}

	/**
	 * Releases the result set, the statements and then the connection, each step clearing its
	 * field, so a second call finds nothing to close; it does not remove the instance from the
	 * transaction table.
	 */
	public void close()
	{
		closeResultSet();
		closeStatement();
		closeConnection();
		closed = true;
	}

	/**
	 * Non-scrollable executor for the named query.
	 */
	public CBQueryExecuter(String sQueryName) throws CBException
	{
		this(sQueryName, false);
	}

	/**
	 * Renders the query as one SQL string with its values spliced in. The type is forced to
	 * statement so that generateQueryAgain neither expands IN lists nor touches the prepared
	 * statement, and errors from regeneration are dropped. Afterwards the saved type, texts and
	 * ignored flags are restored, so the next execution starts from the same state.
	 */
	public String getQueryString()
	{
		int savedQueryType = queryInfo.getQueryType();
		String queryString = queryInfo.getQuery();
		String queryInString = queryInfo.getInQueryString();
		queryInfo.setQueryType(CBQueryConstants.QUERY_TYPE_STATEMENT);
		String retval = null;
		try
		{
			generateQueryAgain();
		}
		catch(Exception e)	{}
		retval = setSTParameters();
		queryInfo.setQueryType(savedQueryType);
		queryInfo.setQuery(queryString);
		queryInfo.setInQueryString(queryInString);

		for(CBQueryParameter queryParameter = queryInfo.locateFirst(); queryParameter != null; queryParameter = queryInfo.locateNext())
			queryParameter.setIgnored(false);

		return retval;
	}

	/**
	 * Fixes the paging mode, copies the cached definition for sQueryName, then registers the
	 * instance under the current transaction so it can be found if it is left open.
	 */
	public CBQueryExecuter(String sQueryName, boolean scrollable) throws CBException
	{
		this.scrollable = scrollable;
		createQueryInformation(sQueryName);
		associateWithTransaction(this);
	}

	/**
	 * Binds parameter values to the prepared statement in parameter order, counting indexes from 1
	 * and skipping ignored parameters. An IN parameter takes one index per array element, or per
	 * comma token of its string, matching the run of ? marks that parseInExpression wrote; any
	 * other parameter takes exactly one. Example: an IN string "'a', 'b'" followed by a long 7
	 * gives setString(1, "a"), setString(2, "b"), setLong(3, 7).
	 */
	private void setPSParameters() throws java.sql.SQLException, CBException
	{
		CBQueryParameter queryParameter = queryInfo.locateFirst();
		int paramIndex = 1, count = 0;

		while(queryInfo.hasMoreParameter())
		{
			if (queryParameter.isIgnored())
			{
				queryParameter = queryInfo.locateNext();
				continue;
			}

			// Stays true for scalar parameters so they are bound below and advance paramIndex by
			// one; IN parameters clear it because their loops have already advanced it.
			boolean skipToNext = true;
			if(queryParameter.isInParameter())
			{
				skipToNext = false;
				if(queryParameter.isArray())
				{
					switch(queryParameter.getParameterType())
					{
					case CBQueryConstants.DATA_TYPE_STRING:
						count = ((String[])queryParameter.getValue()).length;
						for(int i=0; i<count; i++, paramIndex++)
							ps.setString(paramIndex, ((String[])queryParameter.getValue())[i]);
						break;
					case CBQueryConstants.DATA_TYPE_INT:
						count = ((int[])queryParameter.getValue()).length;
						for(int i=0; i<count; i++, paramIndex++)
							ps.setInt(paramIndex, ((int[])queryParameter.getValue())[i]);
						break;
					case CBQueryConstants.DATA_TYPE_LONG:
						count = ((long[])queryParameter.getValue()).length;
						for(int i=0; i<count; i++, paramIndex++)
							ps.setLong(paramIndex, ((long[])queryParameter.getValue())[i]);
						break;
					case CBQueryConstants.DATA_TYPE_DOUBLE:
						count = ((double[])queryParameter.getValue()).length;
						for(int i=0; i<count; i++, paramIndex++)
							ps.setDouble(paramIndex, ((double[])queryParameter.getValue())[i]);
						break;
					case CBQueryConstants.DATA_TYPE_BIGDECIMAL:
						count = ((Object[])queryParameter.getValue()).length;
						for(int i=0; i<count; i++, paramIndex++)
							ps.setBigDecimal(paramIndex, ((BigDecimal[])queryParameter.getValue())[i]);
						break;
					case CBQueryConstants.DATA_TYPE_CBCURRENCY:
						count = ((CBCurrency[])queryParameter.getValue()).length;
						for(int i=0; i<count; i++, paramIndex++)
							ps.setBigDecimal(paramIndex, new BigDecimal(((Object[])queryParameter.getValue())[i].toString()));
						break;
					case CBQueryConstants.DATA_TYPE_CBDATE:
						count = ((CBDate[])queryParameter.getValue()).length;
						for(int i=0; i<count; i++, paramIndex++)
							ps.setInt(paramIndex, ((CBDate[])queryParameter.getValue())[i].toDB());
						break;
					case CBQueryConstants.DATA_TYPE_CBTIME:
						count = ((CBTime[])queryParameter.getValue()).length;
						for(int i=0; i<count; i++, paramIndex++)
							ps.setInt(paramIndex, ((CBTime[])queryParameter.getValue())[i].toDB());
						break;
					case CBQueryConstants.DATA_TYPE_CBACCOUNTID:
						count = ((CBID[])queryParameter.getValue()).length;
						for (int i=0; i<count; i++, paramIndex++)
							setPsCBIDParameter(ps, paramIndex, (CBID)((Object[])queryParameter.getValue())[i]);
						break;
					default:
						break;
					}
				}
				else
				{
					// String IN values are split on commas. Each token is trimmed, and string
					// tokens lose one leading and one trailing quote; numeric tokens must parse,
					// or the parse call throws.
					StringTokenizer st = new StringTokenizer((String)queryParameter.getValue(), ",");
					count = st.countTokens();
					for(int i=0; i<count; i++, paramIndex++)
					{
						String item = st.nextToken();
						switch(queryParameter.getParameterType())
						{
						case CBQueryConstants.DATA_TYPE_STRING:
							item = item.trim();
							if(item.startsWith("'"))
								item = item.substring(1);
							if(item.endsWith("'"))
								item = item.substring(0, item.length() - 1);
							ps.setString(paramIndex, item);
							break;
						case CBQueryConstants.DATA_TYPE_INT:
						case CBQueryConstants.DATA_TYPE_CBDATE:
						case CBQueryConstants.DATA_TYPE_CBTIME:
							ps.setInt(paramIndex, Integer.parseInt(item.trim()));
							break;
						case CBQueryConstants.DATA_TYPE_LONG:
							ps.setLong(paramIndex, Long.parseLong(item.trim()));
							break;
						case CBQueryConstants.DATA_TYPE_DOUBLE:
							ps.setDouble(paramIndex, Double.parseDouble(item.trim()));
							break;
						case CBQueryConstants.DATA_TYPE_BIGDECIMAL:
							ps.setBigDecimal(paramIndex, new BigDecimal(item.trim()));
							break;
						case CBQueryConstants.DATA_TYPE_CBCURRENCY:
							ps.setBigDecimal(paramIndex, new BigDecimal(item.trim()));
							break;
						default:
							break;
						}
					}
				}
			}

			if(skipToNext)
			{
				switch(queryParameter.getParameterType())
				{
				case CBQueryConstants.DATA_TYPE_STRING:
					ps.setString(paramIndex, (String)queryParameter.getValue());
					break;
				case CBQueryConstants.DATA_TYPE_INT:
				case CBQueryConstants.DATA_TYPE_CBDATE:
				case CBQueryConstants.DATA_TYPE_CBTIME:
					// Unset numeric LIKE parameters bind the string "%" so the retained LIKE
					// matches anything; int, date and time values are narrowed from the stored
					// long to int.
					if(queryParameter.isNumericLike() && !queryParameter.isNumericLikeValueSet())
						ps.setString(paramIndex, "%");
					else
						ps.setInt(paramIndex, (int)queryParameter.getLongValue());
					break;
				case CBQueryConstants.DATA_TYPE_LONG:
					if(queryParameter.isNumericLike() && !queryParameter.isNumericLikeValueSet())
						ps.setString(paramIndex, "%");
					else
						ps.setLong(paramIndex, queryParameter.getLongValue());
					break;
				case CBQueryConstants.DATA_TYPE_DOUBLE:
					if(queryParameter.isNumericLike() && !queryParameter.isNumericLikeValueSet())
						ps.setString(paramIndex, "%");
					else
						ps.setDouble(paramIndex, queryParameter.getDoubleValue());
					break;
				case CBQueryConstants.DATA_TYPE_BIGDECIMAL:
					if(queryParameter.isNumericLike() && !queryParameter.isNumericLikeValueSet())
						ps.setString(paramIndex, "%");
					else
						ps.setBigDecimal(paramIndex, (BigDecimal)queryParameter.getValue());
					break;
				case CBQueryConstants.DATA_TYPE_CBCURRENCY:
					if(queryParameter.isNumericLike() && !queryParameter.isNumericLikeValueSet())
						ps.setString(paramIndex, "%");
					else
						ps.setBigDecimal(paramIndex, new BigDecimal(queryParameter.getValue().toString()));
					break;
				case CBQueryConstants.DATA_TYPE_CBACCOUNTID:
					if(queryParameter.isNumericLike() && !queryParameter.isNumericLikeValueSet())
						ps.setString(paramIndex, "%");
					else
						setPsCBIDParameter(ps, paramIndex, (CBID)queryParameter.getValue());
					break;
				default:
					break;
				}

				paramIndex++;
			}

			queryParameter = queryInfo.locateNext();
		}
	}

	public void setParameter(String sParameterName, BigDecimal cValue) throws CBException
	{
		CBQueryParameter queryParameter = queryInfo.locate(sParameterName);
		queryParameter.setNumericLikeValueSet(true);
		queryParameter.setValue(cValue);
		queryParameter.setValueSet(true);
	}

	/**
	 * The field is cleared only after a successful close; if close fails, the field stays set and
	 * the error is dropped.
	 */
	private void closeConnection()
	{
		try
		{
			if(connection != null)
			{
				connection.close();
				connection = null;
			}
		}
		catch(SQLException e) { }
	}

	public void setParameter(String sParameterName, double fValue) throws CBException
	{
		CBQueryParameter queryParameter = queryInfo.locate(sParameterName);
		queryParameter.setNumericLikeValueSet(true);
		queryParameter.setDoubleValue(fValue);
		queryParameter.setValueSet(true);
	}

	/**
	 * Returns 0.0 when no query has run; JDBC also gives 0.0 for SQL NULL.
	 */
	public double getDouble(String column) throws CBException
	{
		if(rst == null)
			return 0.0D;

		try
		{
			return rst.getDouble(column);
		}
		catch(SQLException e)
		{
			CBBag errorBag = CBBagFactory.createBag();
			errorBag.put(8, e.getMessage());
			throw new CBException(CBSMGExceptions.QUERY_GET_ERROR, errorBag);
		}
	}

	/**
	 * Takes a connection from CBDataSource, through getConnectionNew for JDBC-type queries and
	 * getConnection otherwise, and marks the instance open either way. It requires queryInfo,
	 * which every constructor sets.
	 */
	private void getConnection() throws CBException
	{
		if (queryInfo == null)
			throw new CBException(CBSMGExceptions.QUERY_INITIALIZATION_ERROR, null);

		if (queryInfo.getConnectionType() == CBQueryInfo.CONNECTION_TYPE_JDBC)
		{
			connection = cb.smg.datasource.CBDataSource.getConnectionNew();
			closed = false;
		}
		else
		{
			connection = cb.smg.datasource.CBDataSource.getConnection();
			closed = false;
		}
	}

	/**
	 * Returns a fresh CBTime when no query has run and null for SQL NULL; values shorter than six
	 * characters go through fillSpace with "L" and "0" before CBTime parses them.
	 */
	public CBTime getCBTime(String column) throws CBException
	{
		if(rst == null)
		{
			return new CBTime();
		}
		try
		{

			String value = rst.getString(column);
			if(value == null)
				return null;
			else
			{
				int len = value.length();
				if(len < 6)
				{
					value = CBStringFormatter.fillSpace(6, value, "L", "0");
				}
				return new CBTime(value);
			}
		}
		catch(SQLException e)
		{
			CBBag errorBag = CBBagFactory.createBag();
			errorBag.put(8, e.getMessage());
			throw new CBException(CBSMGExceptions.QUERY_GET_ERROR, errorBag);
		}
	}

	/**
	 * Sends the rows queued by addBatch and returns the driver's per-row counts; without a prior
	 * addBatch there is no prepared statement, and QUERY_EXECUTION_ERROR is raised. The timeout is
	 * set to 0, which JDBC treats as no limit. No running-query name, transaction finalisation or
	 * timeout routing is done here.
	 */
	public int[] executeBatch() throws CBException
	{
		if(ps == null)
		{
			CBBag bag = CBBagFactory.createBag();
			bag.put(8, "Ge\u00e7ersiz kullan\u00fdm.");
			throw new CBException(CBSMGExceptions.QUERY_EXECUTION_ERROR, bag);
		}
		try
		{
			int[] s = null;
			CBProcess PROCESS = CBProcess.currentProcess();

			TraceElement telement = null;

			if (PROCESS != null && ProcessAdminManager.isIslemLogging(PROCESS.getProcessInfo()))
				telement = PROCESS.addLogItemInfo(queryInfo.getQueryName(), 0L, "Q");

			ps.setQueryTimeout(0);
			s = ps.executeBatch();
			if (telement != null)
				PROCESS.updateLogItemInfo(telement);

			return s;
		}
		catch(SQLException e)
		{
			CBBag bag = CBBagFactory.createBag();
			bag.put(8, (new StringBuffer("ORA-")).append(e.getErrorCode()).toString());
			throw new CBException(CBSMGExceptions.QUERY_EXECUTION_ERROR, bag);
		}
	}

	public void setParameter(String sParameterName, long lValue) throws CBException
	{
		CBQueryParameter queryParameter = queryInfo.locate(sParameterName);
		queryParameter.setNumericLikeValueSet(true);
		queryParameter.setLongValue(lValue);
		queryParameter.setValueSet(true);
	}

	/**
	 * Rebuilds the working SQL before each execution. The text and the IN text are reset from the
	 * template and all ignored flags cleared, then each ? is paired with the next parameter. "$"
	 * parameters are filled by setSystemData. A numeric LIKE parameter with a value set has its
	 * "like" rewritten to "="; an unset one receives a floor value while the LIKE stays and the
	 * binders send "%". The rewritten text is stored only if some numeric LIKE parameter exists.
	 */
	private void generateQueryAgain() throws CBException
	{
		StringBuffer sSQL = null;
		// Floor value given to unset double, BigDecimal and currency LIKE parameters.
		double minVal = -1.0E25D;
		boolean result = false;
		String sQuery = null;
		queryInfo.setQuery(templateQueryInfo.getQuery());
		queryInfo.setInQueryString(templateQueryInfo.getInQueryString());
		for(CBQueryParameter parameter = queryInfo.locateFirst(); parameter != null; parameter = queryInfo.locateNext())
			parameter.setIgnored(false);
		// Prepared queries with IN lists work on the separate IN text, which keeps the list
		// markers that parseInExpression later expands into the query to prepare.
		if(queryInfo.isInExists() && queryInfo.getQueryType() == CBQueryConstants.QUERY_TYPE_PREPARESTATEMENT)
			sQuery = queryInfo.getInQueryString();
		else
			sQuery = queryInfo.getQuery();
		CBQueryParameter queryParameter = queryInfo.locateFirst();

		sSQL = new StringBuffer();
		int nPosition = 0, nOldPosition = 0, nOrderByPosition, nTablePosition;
		nOrderByPosition = sQuery.toLowerCase().indexOf(" order by ");
		nTablePosition = sQuery.toLowerCase().indexOf(" where ");

		if(nTablePosition == -1)
		{
			nTablePosition = sQuery.toLowerCase().indexOf(" group by ");

			if(nTablePosition == -1)
				nTablePosition = nOrderByPosition;
		}

		while(queryInfo.hasMoreParameter())
		{
			nPosition = sQuery.indexOf("?", nOldPosition);
			sSQL.append(sQuery.substring(nOldPosition, nPosition));
			if(queryParameter.getParameterName().startsWith("$"))
				setSystemData(queryParameter);
			if(queryParameter.isNumericLike())
			{
				result = true;
				switch(queryParameter.getParameterType())
				{
				default:
					break;
				// Example: "AMOUNT like ?" with a value set becomes "AMOUNT = ?"; when unset it
				// stays as it is, the int parameter gets Integer.MIN_VALUE, and the binders send
				// "%".
				case CBQueryConstants.DATA_TYPE_INT:
					if(queryParameter.isNumericLikeValueSet())
						replaceLike(sSQL);
					else
						queryParameter.setLongValue(Integer.MIN_VALUE);
					break;
				case CBQueryConstants.DATA_TYPE_LONG:
					if(queryParameter.isNumericLikeValueSet())
						replaceLike(sSQL);
					else
						queryParameter.setLongValue(Long.MIN_VALUE);
					break;
				case CBQueryConstants.DATA_TYPE_DOUBLE:
					if(queryParameter.isNumericLikeValueSet())
						replaceLike(sSQL);
					else
						queryParameter.setDoubleValue(minVal);
					break;
				case CBQueryConstants.DATA_TYPE_BIGDECIMAL:
					if(queryParameter.isNumericLikeValueSet())
						replaceLike(sSQL);
					else
						queryParameter.setValue(new BigDecimal(minVal));
					break;
				case CBQueryConstants.DATA_TYPE_CBCURRENCY:
					if(queryParameter.isNumericLikeValueSet())
						replaceLike(sSQL);
					else
						try
						{
							queryParameter.setValue(CBCurrencyFactory.newCBCurrency(String.valueOf(minVal)));
						}
						catch (CBException cbex) {}
						break;
				case CBQueryConstants.DATA_TYPE_CBACCOUNTID:
					if(queryParameter.isNumericLikeValueSet())
					{
						// Only BigDecimal-type account ids switch to "="; string-type ids keep the
						// LIKE, and an unset parameter gets the account id "0".
						if(queryParameter.getValue() instanceof CBID && ((CBID)queryParameter.getValue()).getDataType() == CBIDConstants.DATA_TYPE_BIGDECIMAL)
							replaceLike(sSQL);
					}
					else
						queryParameter.setValue(CBIDFactory.newID("0", CBIDFactory.ID_TYPE_ACCOUNT));
					break;
				case CBQueryConstants.DATA_TYPE_CBDATE:
					if (queryParameter.isNumericLikeValueSet())
						replaceLike(sSQL);
					else
						queryParameter.setValue(CBDateFactory.newCBDate(1900, 1, 1));
					break;
				case CBQueryConstants.DATA_TYPE_CBTIME:
					if (queryParameter.isNumericLikeValueSet())
						replaceLike(sSQL);
					else
						queryParameter.setValue(new CBTime(0, 0, 0));
					break;
				}
			}
			// Every ? is written back unchanged, so apart from the LIKE rewrites the rebuilt text
			// has the same placeholders as before.
			sSQL.append("?");
			queryParameter = queryInfo.locateNext();
			nOldPosition = nPosition + 1;
		}
		if(nOldPosition < sQuery.length())
			sSQL.append(sQuery.substring(nOldPosition));

		if(result)
		{
			if(queryInfo.isInExists() && queryInfo.getQueryType() == CBQueryConstants.QUERY_TYPE_PREPARESTATEMENT)
				queryInfo.setInQueryString(sSQL.toString());
			else
				queryInfo.setQuery(sSQL.toString());
		}

		// <if> blocks are resolved after the LIKE rewrite and before IN expansion, so the
		// parameters they mark ignored are skipped by parseInExpression and by the binders.
		if(queryInfo.isIfStatementExists())
		{
			if(queryInfo.isInExists() && queryInfo.getQueryType() == CBQueryConstants.QUERY_TYPE_PREPARESTATEMENT)
				queryInfo.setInQueryString(evaluateExpressionPart(queryInfo.getInQueryString()));
			else
				queryInfo.setQuery(evaluateExpressionPart(queryInfo.getQuery()));
		}

		if(queryInfo.isInExists() && queryInfo.getQueryType() == CBQueryConstants.QUERY_TYPE_PREPARESTATEMENT)
			parseInExpression();

		// A prepared statement built for other text is closed so that the next execution prepares
		// the new text; preparedQuery then records the text in use.
		if(queryInfo.getQueryType() == CBQueryConstants.QUERY_TYPE_PREPARESTATEMENT)
		{
			if(ps != null && !queryInfo.getQuery().equals(preparedQuery))
				closeStatement();
			preparedQuery = queryInfo.getQuery();
		}
	}

	/**
	 * Strings do not set the numeric-value flag; they feed ? positions and the <if> isSet checks
	 * through valueSet.
	 */
	public void setParameter(String sParameterName, String sValue) throws CBException
	{
		CBQueryParameter queryParameter = queryInfo.locate(sParameterName);
		queryParameter.setValue(sValue);
		queryParameter.setValueSet(true);
	}

	/**
	 * Runs the query and keeps its result set for next() and the getters. The previous result set
	 * is closed and the page counter reset first, and an invalid query definition is refused
	 * before any database work. Scroll-insensitive read-only statements are created only when no
	 * statement exists yet. After the first execution of a cached query, the OID/last-update
	 * columns are located once; only then is queryExecuted set.
	 */
	public void executeQuery() throws CBException
	{
		TraceElement telement = null;
		String sSQL = null;

		CBProcess PROCESS = null;

		try
		{
			closeResultSet();
			readCount = 0;
			if(!queryInfo.isValidQuery())
			{
				throw new CBException(CBSMGExceptions.INVALID_QUERY, null);
			}
			 PROCESS = CBProcess.currentProcess();
			 generateQueryAgain();
			 if(connection == null)
				 getConnection();

			 switch(queryInfo.getQueryType())
			 {
			 case CBQueryConstants.QUERY_TYPE_STATEMENT:
				 if(st == null)
				 {
					 if(scrollable)
						 st = connection.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
					 else
						 st = connection.createStatement();
				 }
				 sSQL = setSTParameters();
				 needToBeStopped();
				 telement = null;
				 if (PROCESS != null)
				 {
					 PROCESS.setRunningQuery(queryInfo.getQueryName());
					 if (ProcessAdminManager.isIslemLogging(PROCESS.getProcessInfo()))
						 telement = PROCESS.addLogItemInfo(queryInfo.getQueryName(), 0L, "Q");
				 }
				 setQueryTimeout(PROCESS, st);
				 rst = st.executeQuery(sSQL);
				 if (telement != null)
					PROCESS.updateLogItemInfo(telement);
				 if (PROCESS != null)
					PROCESS.setRunningQuery("");
				 handleTrxFinalization(PROCESS);
				 break;

			 case CBQueryConstants.QUERY_TYPE_PREPARESTATEMENT:
				 if(ps == null)
				 {
					 if(scrollable)
						 ps = connection.prepareStatement(queryInfo.getQuery(), ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
					 else
						 ps = connection.prepareStatement(queryInfo.getQuery());
				 }
				 setPSParameters();
				 needToBeStopped();
				 if (PROCESS != null)
				 {
					 PROCESS.setRunningQuery(queryInfo.getQueryName());
					 if (ProcessAdminManager.isIslemLogging(PROCESS.getProcessInfo()))
						 telement = PROCESS.addLogItemInfo(queryInfo.getQueryName(), 0L, "Q");
				 }
				 setQueryTimeout(PROCESS, ps);
				 rst = ps.executeQuery();
				 if (telement != null)
					PROCESS.updateLogItemInfo(telement);
				 if (PROCESS != null)
					PROCESS.setRunningQuery("");
				 handleTrxFinalization(PROCESS);
				 break;

			 default:
				 break;
			 }

			 // The working copy's flag was copied from the template at construction, so only
			 // instances built before the pairs were found reach evaluateQuerySessionData, which
			 // checks again under the lock.
			 if(!queryInfo.isSessionDataFound())
				 evaluateQuerySessionData();

			 queryExecuted = true;
		}
		catch(SQLException e)
		{
			String message = null;

			if(e.getErrorCode() != 1013 && e.getErrorCode()!= 2393 && e.getErrorCode()!= 2395 && e.getErrorCode() != 28)
				message = writeLog(e, sSQL);
			else
				handleQueryTimeout(PROCESS, e.getErrorCode());

			if(message != null)
			{
				CBBag errorBag = CBBagFactory.createBag();
				errorBag.put(8, message);
				throw new CBException(CBSMGExceptions.QUERY_EXECUTION_ERROR, errorBag);
			}
		}
	}

	/**
	 * Returns a zero currency when no query has run and null for SQL NULL; otherwise
	 * CBCurrencyFactory wraps the column's BigDecimal.
	 */
	public CBCurrency getCBCurrency(String column) throws CBException
	{
		if(rst == null)
			return CBCurrencyFactory.newCBCurrency("0.0");
		try
		{
			BigDecimal value = rst.getBigDecimal(column);
			if(value == null)
				return null;
			else
				return CBCurrencyFactory.newCBCurrency(value);
		}
		catch(SQLException e)
		{
			CBBag errorBag = CBBagFactory.createBag();
			errorBag.put(8, e.getMessage());
			throw new CBException(CBSMGExceptions.QUERY_GET_ERROR, errorBag);
		}
	}

	/**
	 * Returns null when no query has run or the column is SQL NULL; otherwise CBIDFactory builds
	 * an id of the requested type from the column's string.
	 */
	public CBID getCBID(String column, byte type) throws CBException
	{
		if (rst == null)
			return null;

		try
		{
			String value = rst.getString(column);
			if (value == null)
				return null;

			return CBIDFactory.newID(value, type);
		}
		catch (SQLException e)
		{
			CBBag errorBag = CBBagFactory.createBag();
			errorBag.put(8, e.getMessage());
			throw new CBException(CBSMGExceptions.QUERY_GET_ERROR, errorBag);
		}
	}

	/**
	 * Writes a row to SMG.TIMEOUT_LOG through the log manager for a timed-out query, and does
	 * nothing when the session's transaction type is 1. The row holds a name (the server type, or
	 * the process's islemAdi on a "clone" server), the date and the time as two ints cut from a
	 * yyyyMMddHHmmss stamp, the error type, the query name, the SQL in three pieces, the parameter
	 * values and the transaction id. Any exception is printed and dropped, so handleQueryTimeout
	 * still reaches its throw.
	 */
	private void insertLog(int type)
	{
		if(CBSessionInfo.getTrxType() == 1)
			return;
		try
		{
			CBLogElement logElement = new CBLogElement("INSERT INTO SMG.TIMEOUT_LOG VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?)");
			String name = CBFlags.getServerType();
			if(CBFlags.getServerType().equals("clone"))
			{
				CBProcess PROCESS = CBProcess.currentProcess();
				if(PROCESS != null)
					name = PROCESS.getProcessInfo().islemAdi;
			}
			logElement.setString(1, name);
			Date date = new Date();
			SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss");
			String sDate = formatter.format(date);
			logElement.setInt(2, Integer.parseInt(sDate.substring(0, 8)));
			logElement.setInt(3, Integer.parseInt(sDate.substring(8)));
			// Codes 1013, 2393 and 2395 are stored as 2, 3 and 4; any other code, such as 28, is
			// stored as it arrived.
			switch(type)
			{
			case 1013:
				type = 2;
				break;

			case 2393:
				type = 3;
				break;

			case 2395:
				type = 4;
				break;

			default:
				break;
			}
			logElement.setInt(4, type);
			logElement.setString(5, queryInfo.getQueryName());
			String text1 = "", text2 = "", text3 = "";
			String sSQL = queryInfo.getQuery();
			// The SQL is cut into 3500-character pieces across three columns: an 8000-character
			// text gives pieces of 3500, 3500 and 1000, and everything past 7000 characters goes
			// into the third piece.
			if(sSQL.length() > 3500)
			{
				text1 = sSQL.substring(0, 3500);
				if(sSQL.length() > 7000)
				{
					text2 = sSQL.substring(3500, 7000);
					text3 = sSQL.substring(7000);
				}
				else
				{
					text2 = sSQL.substring(3500);
				}
			}
			else
			{
				text1 = sSQL;
			}
			CBQueryParameter queryParameter = queryInfo.locateFirst();
			StringBuffer params = new StringBuffer();
			// Values are joined with "#". Each array element gets a trailing octal-escaped
			// separator character, unset numeric LIKE parameters show "%", and ignored parameters
			// are tagged "(I)".
			while(queryInfo.hasMoreParameter())
			{
				if (params.length() != 0)
					params.append("#");

				switch(queryParameter.getParameterType())
				{
				case CBQueryConstants.DATA_TYPE_STRING:
					if(queryParameter.isArray())
					{
						String array[] = (String[])queryParameter.getValue();
						for(int i = 0; i < array.length; i++)
							params.append((new StringBuffer(String.valueOf(array[i]))).append("\346").toString());

					}
					else
					{
						params.append((String)queryParameter.getValue());
					}
					break;
				case CBQueryConstants.DATA_TYPE_INT:	// fall through
				case CBQueryConstants.DATA_TYPE_CBDATE:
				case CBQueryConstants.DATA_TYPE_CBTIME:
					if(queryParameter.isNumericLike() && !queryParameter.isNumericLikeValueSet())
						params.append("%");
					else if(queryParameter.isArray())
					{
						int array[] = (int[])queryParameter.getValue();
						for(int i = 0; i < array.length; i++)
							params.append((new StringBuffer(String.valueOf(array[i]))).append("\346").toString());

					}
					else
					{
						params.append(queryParameter.getLongValue());
					}
					break;
				case CBQueryConstants.DATA_TYPE_LONG:
					if(queryParameter.isNumericLike() && !queryParameter.isNumericLikeValueSet())
						params.append("%");
					else if(queryParameter.isArray())
					{
						long array[] = (long[])queryParameter.getValue();
						for(int i = 0; i < array.length; i++)
							params.append((new StringBuffer(String.valueOf(array[i]))).append("\346").toString());

					}
					else
					{
						params.append(queryParameter.getLongValue());
					}
					break;

				case CBQueryConstants.DATA_TYPE_DOUBLE:
					if(queryParameter.isNumericLike() && !queryParameter.isNumericLikeValueSet())
						params.append("%");
					else if(queryParameter.isArray())
					{
						double array[] = (double[])queryParameter.getValue();
						for(int i = 0; i < array.length; i++)
							params.append((new StringBuffer(String.valueOf(array[i]))).append("\346").toString());

					}
					else
					{
						params.append(queryParameter.getDoubleValue());
					}
					break;

				case CBQueryConstants.DATA_TYPE_BIGDECIMAL: // fall through
				case CBQueryConstants.DATA_TYPE_CBCURRENCY:
				case CBQueryConstants.DATA_TYPE_CBACCOUNTID:
					if(queryParameter.isNumericLike() && !queryParameter.isNumericLikeValueSet())
						params.append("%");
					else if(queryParameter.isArray())
					{
						Object array[] = (Object[])queryParameter.getValue();
						for(int i = 0; i < array.length; i++)
							params.append((new StringBuffer(String.valueOf(array[i].toString()))).append("\346").toString());

					}
					else
					{
						params.append(queryParameter.getValue().toString());
					}
					break;
				default:
					break;
				}
				if(queryParameter.isIgnored())
					params.append("(I)");
				queryParameter = queryInfo.locateNext();
			}
			logElement.setString(6, text1);
			logElement.setString(7, text2);
			logElement.setString(8, text3);
			logElement.setString(9, params.toString());
			CBSessionInfo.getSessionInfo();
			logElement.setLong(10, CBSessionInfo.getTransactionID());
			logElement.sendToLogManager();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Resolves conditional blocks of the form <if><isSet>NAME</isSet><then>TEXT</then></if>,
	 * leftmost first. A set parameter keeps the then-text; if the then element has child elements,
	 * its first child's serialized form is used instead. An unset parameter removes the block and
	 * marks the parameters of the ? marks inside it as ignored. Example: "where A = ?
	 * <if><isSet>B</isSet><then>and B = ?</then></if>" with B unset gives "where A = ? " and
	 * ignores the second parameter. A block without isSet returns the text as it stands.
	 */
	private String evaluateExpressionPart(String content) throws CBException
	{
		for(int idx = content.indexOf("<if>"); idx > -1; idx = content.indexOf("<if>"))
		{
			int idxEnd = content.indexOf("</if>");
			// Each further <if> found before the current end pushes the end to the next </if>, so
			// the chosen block runs from the first <if> to the end tag that balances it; running
			// out of end tags returns the text unchanged.
			for(int idxCheck = content.indexOf("<if>", idx + 4); idxCheck > -1 && idxCheck < idxEnd; idxCheck = content.indexOf("<if>", idxCheck + 4))
			{
				idxEnd = content.indexOf("</if>", idxEnd + 1);
				if(idxEnd == -1)
					return content;
			}

			String parseStr = content.substring(idx, idxEnd + 5);
			XMLElement xml = new XMLElement(new Properties(), false, false);
			xml.parseString(parseStr);
			Vector children = xml.getChildren();
			String isSet = null;
			String stThen = null;
			for(int i = 0; i < children.size(); i++)
			{
				XMLElement xmlChild = (XMLElement)children.elementAt(i);
				if(xmlChild.getTagName().equals("isSet"))
				{
					isSet = xmlChild.getContents();
					continue;
				}
				if(xmlChild.getTagName().equals("then"))
				{
					stThen = xmlChild.getContents();
					if(stThen == null)
						stThen = xmlChild.getChildren().elementAt(0).toString();
				}
			}

			if(isSet == null)
				return content;
			String result = null;
			CBQueryParameter queryParameter = queryInfo.locate(isSet);
			if(!queryParameter.isValueSet())
			{
				int countQuestionMarkBefore = 0;
				int countQuestionMarkEndIf = 0;
				// Counts the ? marks before the block and up to its end. The parameters are then
				// walked skipping those already ignored: the first "before" count are passed over,
				// and the rest up to the total are marked ignored.
				for(int idxQuestionMark = content.indexOf('?'); idxQuestionMark > -1 && idxQuestionMark < idxEnd; idxQuestionMark = content.indexOf('?', idxQuestionMark + 1))
				{
					if(idxQuestionMark < idx)
						countQuestionMarkBefore++;
					countQuestionMarkEndIf++;
				}

				CBQueryParameter param = queryInfo.locateFirst();
				int j = 0;
				for(; j < countQuestionMarkBefore && param != null; param = queryInfo.locateNext())
					if (!param.isIgnored())
						j++;

				if(param != null)
				{
					for(; j < countQuestionMarkEndIf && param != null; param = queryInfo.locateNext())
						if (!param.isIgnored())
						{
							param.setIgnored(true); //The optional parameter is not used in the query
							j++;
						}
				}

				result = "";
			}
			else
			{
				result = stThen;
			}
			StringBuffer buffer = new StringBuffer(content);
			buffer.replace(idx, idxEnd + 5, result);
			content = buffer.toString();
		}

		return content;
	}

	/**
	 * Returns 0 when no query has run; JDBC also gives 0 for SQL NULL.
	 */
	public int getInt(String column) throws CBException
	{
		if(rst == null)
			return 0;
		try
		{
			return rst.getInt(column);
		}
		catch(SQLException e)
		{
			CBBag errorBag = CBBagFactory.createBag();
			errorBag.put(8, e.getMessage());
			throw new CBException(CBSMGExceptions.QUERY_GET_ERROR, errorBag);
		}
	}

	/**
	 * Marks the parameter as a NULL or NOT NULL test and switches the whole query to the statement
	 * path, because only setSTParameters writes these literals. The switch lasts until setQuery or
	 * a new instance rebuilds the working copy.
	 */
	public void setNull(String sParameterName, boolean nullValue) throws CBException
	{
		CBQueryParameter queryParameter = queryInfo.locate(sParameterName);
		queryParameter.setNull(nullValue);
		queryInfo.setQueryType(CBQueryConstants.QUERY_TYPE_STATEMENT);
		queryParameter.setValueSet(true);
	}

	/**
	 * Expands every IN marker in the IN text into one ? per element of the next non-ignored IN
	 * parameter, taken in order, and stores the result as the query to prepare. The count is the
	 * array length, or the number of comma tokens for a string value, so an array of three gives
	 * "?,?,?". The scan resumes five characters after each marker. If the IN parameters run out,
	 * the remaining text, marker included, is copied unchanged.
	 */
	private void parseInExpression()
	{
		String inQueryString = queryInfo.getInQueryString();
		StringBuffer buffer = new StringBuffer();
		CBQueryParameter queryParameter = queryInfo.locateFirst();
		int startPos = 0;
		int idx = inQueryString.indexOf(CBQueryConstants.IN_REPLACER);
		while(idx > -1)
		{
			while(queryParameter != null)
			{
				if (queryParameter.isIgnored())
				{
					queryParameter = queryInfo.locateNext();
					continue;
				}
				if(queryParameter.isInParameter())
					break;
				queryParameter = queryInfo.locateNext();
			}
			if(queryParameter == null)
				break;
			int count = 0;
			if(queryParameter.isArray())
				switch(queryParameter.getParameterType())
				{
				default:
					break;

				case CBQueryConstants.DATA_TYPE_STRING:
				case CBQueryConstants.DATA_TYPE_BIGDECIMAL:
				case CBQueryConstants.DATA_TYPE_CBCURRENCY:
				case CBQueryConstants.DATA_TYPE_CBDATE:
				case CBQueryConstants.DATA_TYPE_CBTIME:
				case CBQueryConstants.DATA_TYPE_CBACCOUNTID:
					count = ((Object[])queryParameter.getValue()).length;
					break;

				case CBQueryConstants.DATA_TYPE_INT:
					count = ((int[])queryParameter.getValue()).length;
					break;

				case CBQueryConstants.DATA_TYPE_LONG:
					count = ((long[])queryParameter.getValue()).length;
					break;

				case CBQueryConstants.DATA_TYPE_DOUBLE:
					count = ((double[])queryParameter.getValue()).length;
					break;
				}
			else
			{
				StringTokenizer st = new StringTokenizer((String)queryParameter.getValue(), ",");
				count = st.countTokens();
			}
			buffer.append(inQueryString.substring(startPos, idx));
			for(int j = 0; j < count; j++)
			{
				if(j != 0)
					buffer.append(",");
				buffer.append("?");
			}

			startPos = idx + 5;
			idx = inQueryString.indexOf(CBQueryConstants.IN_REPLACER, startPos);
			queryParameter = queryInfo.locateNext();
		}

		buffer.append(inQueryString.substring(startPos));
		queryInfo.setQuery(buffer.toString());
	}

	/**
	 * Closes both statements, clearing each field in finally, so a failed close still forces a
	 * fresh statement next time; close errors are dropped.
	 */
	private void closeStatement()
	{
		try
		{
			if(ps != null)
				ps.close();
		}
		catch(SQLException e)
		{
		}
		finally
		{
			ps = null;
		}
		try
		{
			if(st != null)
				st.close();
		}
		catch(SQLException e)
		{
		}
		finally
		{
			st = null;
		}
	}

	/**
	 * Handles the driver codes the executors route here. With a current process, it stops the
	 * transaction timer, clears the process's stop flag and writes a timeout log row. It always
	 * ends by throwing CBTimeoutError; since the method declares no checked exception, that type
	 * is unchecked and passes through the callers' CBException handling.
	 */
	private void handleQueryTimeout(CBProcess PROCESS, int type)
	{
		if (PROCESS != null)
		{
			PROCESS.getTransaction().getTimer().stop();
			PROCESS.setStopProcess(false);
			insertLog(type);
		}
		throw new CBTimeoutError(CBSMGExceptions.QUERY_TIMEOUT);
	}

	/**
	 * Turns a trailing "like" before the ? being rebuilt into "= ", ignoring case and trailing
	 * spaces: "AMOUNT LIKE " becomes "AMOUNT = ". Text that does not end in those four letters is
	 * left alone.
	 */
	private void replaceLike(StringBuffer buffer)
	{
		int i=0;
		for(i=buffer.length()-1; i > 0 && buffer.charAt(i) == ' ' ; --i) {}
		if(i > 3 && (buffer.charAt(i) == 'e' || buffer.charAt(i) == 'E') && (buffer.charAt(i-1) == 'k' || buffer.charAt(i-1) == 'K') && (buffer.charAt(i-2) == 'i' || buffer.charAt(i-2) == 'I') && (buffer.charAt(i-3) == 'l' || buffer.charAt(i-3) == 'L'))
			buffer.replace(i-3, buffer.length(), "= ");
	}

	public void setParameter(String sParameterName, CBCurrency cValue) throws CBException
	{
		CBQueryParameter queryParameter = queryInfo.locate(sParameterName);
		queryParameter.setNumericLikeValueSet(true);
		queryParameter.setValue(cValue);
		queryParameter.setValueSet(true);
	}

	/**
	 * The numeric-value flag is set for every id, but generateQueryAgain rewrites LIKE to "=" only
	 * for BigDecimal-type ids.
	 */
	public void setParameter(String sParameterName, CBID cValue) throws CBException
	{
		CBQueryParameter queryParameter = queryInfo.locate(sParameterName);
		queryParameter.setNumericLikeValueSet(true);
		queryParameter.setValue(cValue);
		queryParameter.setValueSet(true);
	}

	/**
	 * Takes effect on the next call to next(), move() or nextPageExists(); readCount is not reset
	 * here.
	 */
	public void setRowsInPage(int newRowsInPage)
	{
		rowsInPage = newRowsInPage;
	}

	/**
	 * Fills a parameter whose name starts with "$" from system state. A fixed set of names reads
	 * the default currency, the system dates (as toDB numbers) or session fields; any other name
	 * is looked up as a system parameter with the "$" removed and converted by its data type.
	 * Numeric results also set the numeric-value flag so LIKE placeholders become equality, while
	 * byte and string values do not. valueSet is set only when no exception occurred; a failure is
	 * printed and dropped.
	 */
	public void setSystemData(CBQueryParameter queryParameter)
	{
		String sysDataName = queryParameter.getParameterName();
		try
		{
			if(sysDataName.equals("$DEFAULTCURRENCY"))
				queryParameter.setValue(CBCurrencyInfo.getDefaultCurrencyInfo().getCurrencyCode());
			else if(sysDataName.equals("$DEFAULTMINORLENGTH"))
			{
				queryParameter.setLongValue(CBCurrencyInfo.getDefaultCurrencyInfo().getMinorLength());
				queryParameter.setNumericLikeValueSet(true);
			}
			else if(sysDataName.equals("$DEFAULTMAJORLENGTH"))
			{
				queryParameter.setLongValue(CBCurrencyInfo.getDefaultCurrencyInfo().getMajorLength());
				queryParameter.setNumericLikeValueSet(true);
			}
			else if(sysDataName.equals("$DEFAULTCURRENCYNAME"))
				queryParameter.setValue(CBCurrencyInfo.getDefaultCurrencyInfo().getCurrencyName());
			else if(sysDataName.equals("$DEFAULTCURRENCYISOCODE"))
				queryParameter.setValue(CBCurrencyInfo.getDefaultCurrencyInfo().getCurrencyISOCode());
			else if(sysDataName.equals("$DEFAULTCURRENCYROUNDINGMODE"))
			{
				queryParameter.setLongValue(CBCurrencyInfo.getDefaultCurrencyInfo().getRoundingMode());
				queryParameter.setNumericLikeValueSet(true);
			}
			else if(sysDataName.equals("$DEFAULTCURRENCYDIVISOR"))
			{
				queryParameter.setLongValue(CBCurrencyInfo.getDefaultCurrencyInfo().getCurrencyDivisor());
				queryParameter.setNumericLikeValueSet(true);
			}
			else if(sysDataName.equals("$MUHASEBELESMETARIHI"))
			{
				queryParameter.setLongValue(CBSystem.getInstance().getDate().toDB());
				queryParameter.setNumericLikeValueSet(true);
			}
			else if(sysDataName.equals("$PROCESSDATE"))
			{
				queryParameter.setLongValue(CBSystem.getInstance().getProcessDate().toDB());
				queryParameter.setNumericLikeValueSet(true);
			}
			else if(sysDataName.equals("$CREDITVALUEDATE"))
			{
				queryParameter.setLongValue(CBSystem.getInstance().getCreditValueDate().toDB());
				queryParameter.setNumericLikeValueSet(true);
			}
			else if(sysDataName.equals("$DEBITVALUEDATE"))
			{
				queryParameter.setLongValue(CBSystem.getInstance().getDebitValueDate().toDB());
				queryParameter.setNumericLikeValueSet(true);
			}
			else if(sysDataName.equals("$ALTBIRIMKODU"))
				queryParameter.setValue(CBSessionInfo.getAltBirimKodu());
			else if(sysDataName.equals("$ANABIRIMKODU"))
				queryParameter.setValue(CBSessionInfo.getAnaBirimKodu());
			else if(sysDataName.equals("$GISENO"))
				queryParameter.setValue(CBSessionInfo.getGiseNo());
			else if(sysDataName.equals("$ISLEMALTBIRIMKODU"))
				queryParameter.setValue(CBSessionInfo.getIslemAltBirimKodu());
			else if(sysDataName.equals("$ISLEMANABIRIMKODU"))
				queryParameter.setValue(CBSessionInfo.getIslemAnaBirimKodu());
			else if(sysDataName.equals("$KANALKODU"))
				queryParameter.setValue(CBSessionInfo.getKanalKodu());
			else if(sysDataName.equals("$KULLANICIAYGKODU"))
				queryParameter.setValue(CBSessionInfo.getKullaniciAygKodu());
			else if(sysDataName.equals("$KULLANICIKODU"))
				queryParameter.setValue(CBSessionInfo.getKullaniciKodu());
			else if(sysDataName.equals("$KULLANICIUNVANI"))
				queryParameter.setValue(CBSessionInfo.getKullaniciUnvani());
			else if(sysDataName.equals("$KULLANICIUYGKODU"))
				queryParameter.setValue(CBSessionInfo.getKullaniciUygKodu());
			else if(sysDataName.equals("$ORGANIZASYONTIPKODU"))
				queryParameter.setValue(CBSessionInfo.getOrganizasyonTipKodu());
			else if(sysDataName.equals("$SUBEGRUPKODU"))
				queryParameter.setValue(CBSessionInfo.getSubeGrupKodu());
			else if(sysDataName.equals("$SUBETIPKODU"))
				queryParameter.setValue(CBSessionInfo.getSubeTipKodu());
			else if(sysDataName.equals("$URUNKODU"))
				queryParameter.setValue(CBSessionInfo.getUrunKodu());
			else if(sysDataName.equals("$URUNISLEMKODU"))
				queryParameter.setValue(CBSessionInfo.getUrunIslemKodu());
			else
			{
				// Data types outside the listed cases leave the value untouched but still mark it
				// as set.
				CBSystemValue sysValue = CBSystem.getInstance().getSystemParameter(sysDataName.substring(1));
				switch(sysValue.dataType)
				{
				case CBBagConstants.DATA_TYPE_BOOLEAN:
					queryParameter.setLongValue(sysValue.toBoolean() ? 1L : 0L);
					queryParameter.setNumericLikeValueSet(true);
					break;

				case CBBagConstants.DATA_TYPE_BYTE:
					queryParameter.setLongValue(sysValue.toByte());
					break;

				case CBBagConstants.DATA_TYPE_CHAR:
					queryParameter.setLongValue(sysValue.toChar());
					queryParameter.setNumericLikeValueSet(true);
					break;

				case CBBagConstants.DATA_TYPE_SHORT:
					queryParameter.setLongValue(sysValue.toSimpleShort());
					queryParameter.setNumericLikeValueSet(true);
					break;

				case CBBagConstants.DATA_TYPE_INT:
					queryParameter.setLongValue(sysValue.toSimpleInt());
					queryParameter.setNumericLikeValueSet(true);
					break;

				case CBBagConstants.DATA_TYPE_LONG:
					queryParameter.setLongValue(sysValue.toSimpleLong());
					queryParameter.setNumericLikeValueSet(true);
					break;

				case CBBagConstants.DATA_TYPE_FLOAT:
					queryParameter.setDoubleValue(sysValue.toSimpleFloat());
					queryParameter.setNumericLikeValueSet(true);
					break;

				case CBBagConstants.DATA_TYPE_DOUBLE:
					queryParameter.setDoubleValue(sysValue.toSimpleDouble());
					queryParameter.setNumericLikeValueSet(true);
					break;

				case CBBagConstants.DATA_TYPE_DATE:
					queryParameter.setLongValue(sysValue.toCBDate().toDB());
					queryParameter.setNumericLikeValueSet(true);
					break;

				case CBBagConstants.DATA_TYPE_TIME:
					queryParameter.setLongValue(sysValue.toCBTime().toDB());
					queryParameter.setNumericLikeValueSet(true);
					break;

				case CBBagConstants.DATA_TYPE_CURRENCY:
					queryParameter.setValue(sysValue.toCBCurrency());
					queryParameter.setNumericLikeValueSet(true);
					break;

				case CBBagConstants.DATA_TYPE_STRING:
					queryParameter.setValue(sysValue.toString());
					break;
				}
			}
			queryParameter.setValueSet(true);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Exports the query and its bind values into a bag. For the statement path, only the spliced
	 * SQL goes under key 3277. For prepared statements, the text is regenerated, and for each bind
	 * index, counted as in setPSParameters, a type tag goes under 8178 and the value under 8179 in
	 * row index-1 of key 6065. Tag 1 covers strings and "%", 2 int, date and time, 3 long, 4
	 * double as text, 5 BigDecimal and currency as text, and 9 account ids. The texts and ignored
	 * flags are restored afterwards.
	 */
	public void getQueryAndParameters(CBBag inBag, boolean isPreparedStatement)
	{
		if(!isPreparedStatement)
		{
			inBag.put(3277, getQueryString());
			return;
		}
		String queryString = queryInfo.getQuery();
		String queryInString = queryInfo.getInQueryString();
		// Regeneration also closes the prepared statement when the text it was built for differs,
		// and its errors are dropped.
		try
		{
			generateQueryAgain();
		}
		catch(Exception e) { }

		CBQueryParameter queryParameter = queryInfo.locateFirst();
		int paramIndex = 1, count = 0;

		while(queryInfo.hasMoreParameter())
		{
			if (queryParameter.isIgnored())
			{
				queryParameter = queryInfo.locateNext();
				continue;
			}

			// The query text is written inside the loop, so it reaches the bag only when at least
			// one non-ignored parameter exists.
			inBag.put(3277, queryInfo.getQuery());
			if(queryParameter.isInParameter())
			{
				if(!queryParameter.isArray())
				{
					StringTokenizer st = new StringTokenizer((String)queryParameter.getValue(), ",");
					count = st.countTokens();
					for(int i=0; i<count; i++, paramIndex++)
					{
						String item = st.nextToken().trim();
						switch(queryParameter.getParameterType())
						{
						case CBQueryConstants.DATA_TYPE_STRING:
							if(item.startsWith("'"))
								item = item.substring(1);
							if(item.endsWith("'"))
								item = item.substring(0, item.length()-1);
							inBag.put(6065, paramIndex-1, 8178, (byte) 1);
							inBag.put(6065, paramIndex-1, 8179, item);
							break;

						case CBQueryConstants.DATA_TYPE_INT:
						case CBQueryConstants.DATA_TYPE_CBDATE:	// fall through
						case CBQueryConstants.DATA_TYPE_CBTIME:
							inBag.put(6065, paramIndex-1, 8178, (byte) 2);
							inBag.put(6065, paramIndex-1, 8179, Integer.parseInt(item));
							break;
						case CBQueryConstants.DATA_TYPE_LONG:
							inBag.put(6065, paramIndex-1, 8178, (byte) 3);
							inBag.put(6065, paramIndex-1, 8179, Long.parseLong(item));
							break;
						case CBQueryConstants.DATA_TYPE_DOUBLE:
							inBag.put(6065, paramIndex-1, 8178, (byte) 4);
							inBag.put(6065, paramIndex-1, 8179, item);
							break;
						case CBQueryConstants.DATA_TYPE_BIGDECIMAL:
							inBag.put(6065, paramIndex-1, 8178, (byte) 5);
							inBag.put(6065, paramIndex-1, 8179, item);
							break;
						case CBQueryConstants.DATA_TYPE_CBCURRENCY:
							inBag.put(6065, paramIndex-1, 8178, (byte) 5);
							inBag.put(6065, paramIndex-1, 8179, item);
							break;
						case CBQueryConstants.DATA_TYPE_CBACCOUNTID:
							inBag.put(6065, paramIndex-1, 8178, (byte) 9);
							inBag.put(6065, paramIndex-1, 8179, item);
							break;
						default:
							break;
						}
					}
				}
				else
				{
					switch(queryParameter.getParameterType())
					{
					case CBQueryConstants.DATA_TYPE_STRING:
						count = ((String[])queryParameter.getValue()).length;
						for(int i=0; i<count; i++, paramIndex++)
						{
							inBag.put(6065, paramIndex-1, 8178, (byte) 1);
							inBag.put(6065, paramIndex-1, 8179, ((String[])queryParameter.getValue())[i]);
						}
						break;
					case CBQueryConstants.DATA_TYPE_INT:
						count = ((int[])queryParameter.getValue()).length;
						for(int i=0; i<count; i++, paramIndex++)
						{
							inBag.put(6065, paramIndex-1, 8178, (byte) 2);
							inBag.put(6065, paramIndex-1, 8179, ((int[])queryParameter.getValue())[i]);
						}
						break;
					case CBQueryConstants.DATA_TYPE_LONG:
						count = ((long[])queryParameter.getValue()).length;
						for(int i=0; i<count; i++, paramIndex++)
						{
							inBag.put(6065, paramIndex-1, 8178, (byte) 3);
							inBag.put(6065, paramIndex-1, 8179, ((long[])queryParameter.getValue())[i]);
						}
						break;
					case CBQueryConstants.DATA_TYPE_DOUBLE:
						count = ((double[])queryParameter.getValue()).length;
						for(int i=0; i<count; i++, paramIndex++)
						{
							inBag.put(6065, paramIndex-1, 8178, (byte) 4);
							inBag.put(6065, paramIndex-1, 8179, String.valueOf(((double[])queryParameter.getValue())[i]));
						}
						break;
					case CBQueryConstants.DATA_TYPE_BIGDECIMAL:
						count = ((Object[])queryParameter.getValue()).length;
						for(int i=0; i<count; i++, paramIndex++)
						{
							inBag.put(6065, paramIndex-1, 8178, (byte) 5);
							inBag.put(6065, paramIndex-1, 8179, ((Object[])queryParameter.getValue())[i].toString());
						}
						break;
					case CBQueryConstants.DATA_TYPE_CBCURRENCY:
						count = ((CBCurrency[])queryParameter.getValue()).length;
						for(int i=0; i<count; i++, paramIndex++)
						{
							inBag.put(6065, paramIndex-1, 8178, (byte) 5);
							inBag.put(6065, paramIndex-1, 8179, ((Object[])queryParameter.getValue())[i].toString());
						}
						break;
					case CBQueryConstants.DATA_TYPE_CBDATE:
						count = ((CBDate[])queryParameter.getValue()).length;
						for(int i=0; i<count; i++, paramIndex++)
						{
							inBag.put(6065, paramIndex-1, 8178, (byte) 2);
							inBag.put(6065, paramIndex-1, 8179, ((CBDate[])queryParameter.getValue())[i].toDB());
						}
						break;
					case CBQueryConstants.DATA_TYPE_CBTIME:
						count = ((CBTime[])queryParameter.getValue()).length;
						for(int i=0; i<count; i++, paramIndex++)
						{
							inBag.put(6065, paramIndex-1, 8178, (byte) 2);
							inBag.put(6065, paramIndex-1, 8179, ((CBTime[])queryParameter.getValue())[i].toDB());
						}
						break;
					case CBQueryConstants.DATA_TYPE_CBACCOUNTID:
						count = ((CBID[])queryParameter.getValue()).length;
						for(int i=0; i<count; i++, paramIndex++)
						{
							inBag.put(6065, paramIndex-1, 8178, (byte) 9);
							inBag.put(6065, paramIndex-1, 8179, ((Object[])queryParameter.getValue())[i].toString());
						}
						break;
					default:
						break;
					}
				}
			}
			else
			{
				switch(queryParameter.getParameterType())
				{
				case CBQueryConstants.DATA_TYPE_STRING:
					inBag.put(6065, paramIndex-1, 8178, (byte) 1);
					inBag.put(6065, paramIndex-1, 8179, (String)queryParameter.getValue());
					break;
				case CBQueryConstants.DATA_TYPE_INT:
				case CBQueryConstants.DATA_TYPE_CBDATE:	// fall through
				case CBQueryConstants.DATA_TYPE_CBTIME:
					if(queryParameter.isNumericLike() && !queryParameter.isNumericLikeValueSet())
					{
						inBag.put(6065, paramIndex-1, 8178, (byte) 1);
						inBag.put(6065, paramIndex-1, 8179, "%");
					}
					else
					{
						inBag.put(6065, paramIndex-1, 8178, (byte) 2);
						inBag.put(6065, paramIndex-1, 8179, (int)queryParameter.getLongValue());
					}
					break;
				case CBQueryConstants.DATA_TYPE_LONG:
					if(queryParameter.isNumericLike() && !queryParameter.isNumericLikeValueSet())
					{
						inBag.put(6065, paramIndex-1, 8178, (byte) 1);
						inBag.put(6065, paramIndex-1, 8179, "%");
					}
					else
					{
						inBag.put(6065, paramIndex-1, 8178, (byte) 3);
						inBag.put(6065, paramIndex-1, 8179, queryParameter.getLongValue());
					}
					break;
				case CBQueryConstants.DATA_TYPE_DOUBLE:
					if(queryParameter.isNumericLike() && !queryParameter.isNumericLikeValueSet())
					{
						inBag.put(6065, paramIndex-1, 8178, (byte) 1);
						inBag.put(6065, paramIndex-1, 8179, "%");
					}
					else
					{
						inBag.put(6065, paramIndex-1, 8178, (byte) 4);
						inBag.put(6065, paramIndex-1, 8179, String.valueOf(queryParameter.getDoubleValue()));
					}
					break;
				case CBQueryConstants.DATA_TYPE_BIGDECIMAL:
					if(queryParameter.isNumericLike() && !queryParameter.isNumericLikeValueSet())
					{
						inBag.put(6065, paramIndex-1, 8178, (byte) 1);
						inBag.put(6065, paramIndex-1, 8179, "%");
					}
					else
					{
						inBag.put(6065, paramIndex-1, 8178, (byte) 5);
						inBag.put(6065, paramIndex-1, 8179, queryParameter.getValue().toString());
					}
					break;
				case CBQueryConstants.DATA_TYPE_CBCURRENCY:
					if(queryParameter.isNumericLike() && !queryParameter.isNumericLikeValueSet())
					{
						inBag.put(6065, paramIndex-1, 8178, (byte) 1);
						inBag.put(6065, paramIndex-1, 8179, "%");
					}
					else
					{
						inBag.put(6065, paramIndex-1, 8178, (byte) 5);
						inBag.put(6065, paramIndex-1, 8179, queryParameter.getValue().toString());
					}
					break;
				case CBQueryConstants.DATA_TYPE_CBACCOUNTID:
					if(queryParameter.isNumericLike() && !queryParameter.isNumericLikeValueSet())
					{
						inBag.put(6065, paramIndex-1, 8178, (byte) 1);
						inBag.put(6065, paramIndex-1, 8179, "%");
					}
					else
					{
						inBag.put(6065, paramIndex-1, 8178, (byte) 9);
						inBag.put(6065, paramIndex-1, 8179, queryParameter.getValue().toString());
					}
					break;
				default:
					break;
				}
				paramIndex++;
			}

			queryParameter = queryInfo.locateNext();
		}
		queryInfo.setQuery(queryString);
		queryInfo.setInQueryString(queryInString);
		for(queryParameter = queryInfo.locateFirst(); queryParameter != null; queryParameter = queryInfo.locateNext())
			queryParameter.setIgnored(false);
	}

	/**
	 * Returns the query names of instances registered under the transaction that still hold a
	 * connection, or null when there are none. When CBFlags.hasResourceUnclosedException is on,
	 * the first open instance instead raises CBQUERYEXECUTER_NOT_CLOSED with its query name under
	 * key 2236. The table entry is left in place for releaseAssociated.
	 */
	static Vector checkUnclosedResources(long trxID) throws CBException
	{
		Vector associated = (Vector)transactionAssociated.get(trxID);
		Vector unclosedResources = null;

		if (associated != null)
		{
			for (int i = 0; i < associated.size(); i++)
			{
				CBQueryExecuter qe = (CBQueryExecuter)associated.elementAt(i);
				if (!qe.closed)
				{
					if (CBFlags.hasResourceUnclosedException())
					{
						CBBag errBag = CBBagFactory.createBag();
						errBag.put(2236, qe.queryInfo.getQueryName());
						throw new CBException(CBSMGExceptions.CBQUERYEXECUTER_NOT_CLOSED, errBag);
					}

					if (unclosedResources == null)
						unclosedResources = new Vector();

					unclosedResources.addElement(qe.queryInfo.getQueryName());
				}
			}
		}
		return unclosedResources;
	}

	/**
	 * Numeric ids are bound as BigDecimal built from their string form and string ids as strings;
	 * any other id type raises CBException 1301.
	 */
	private void setPsCBIDParameter(PreparedStatement ps, int paramIndex, CBID id) throws CBException, SQLException
	{
		if (id.getDataType() == CBIDConstants.DATA_TYPE_BIGDECIMAL)
			ps.setBigDecimal(paramIndex, new BigDecimal(id.toString()));
		else if(id.getDataType() == CBIDConstants.DATA_TYPE_STRING)
			ps.setString(paramIndex, id.toString());
		else throw new CBException(1301, null);
	}

	/**
	 * Statement-path counterpart: numeric ids are written bare and string ids quoted with inner
	 * quotes doubled; other types append nothing, so that ? disappears from the text.
	 */
	private void setStCBIDParameters(StringBuffer sb, CBID id)
	{
		if (id.getDataType() == CBIDConstants.DATA_TYPE_BIGDECIMAL)
			sb.append(id.toString());
		else if (id.getDataType() == CBIDConstants.DATA_TYPE_STRING)
		{
			sb.append("'");
			sb.append(id.toString().replace("'", "''"));
			sb.append("'");
		}
	}

}
