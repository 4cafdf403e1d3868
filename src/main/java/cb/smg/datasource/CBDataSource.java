package cb.smg.datasource;

import cb.smg.directory.CBFlags;
import cb.smg.general.utility.CBException;
import cb.smg.general.utility.CBSMGExceptions;
import cb.smg.general.utility.CBTimeoutError;
import cb.smg.process.management.CBProcess;
import cb.smg.process.management.ProcessInfo;
import cb.smg.server.sql.CBConnection;
import cb.smg.server.tm.CBTransaction;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * The one source of JDBC connections. They come from DriverManager with DBURL, DBUser and DBPwd,
 * which CBFlags reads from the local file only, so this works while CBFlags itself is loading. The
 * first connection of the JVM runs the schema script and the dictionary-view stand-in.
 */
public class CBDataSource
{
	private static boolean initialized = false;

	/**
	 * The connection of the current thread's open transaction, or else a new autocommit
	 * connection. The transaction alone ends its connection, so close, commit, rollback and
	 * setAutoCommit on it do nothing here.
	 */
	public static Connection getConnection() throws CBException
	{
		CBProcess process = CBProcess.currentProcess();
		CBTransaction transaction = process == null ? null : process.getTransaction();
		Connection conn = transaction == null ? null : transaction.getConnection();
		if(conn == null)
			return getConnectionNew();
		return wrap(conn, true);
	}

	/**
	 * Always a new physical autocommit connection; the caller commits and closes it.
	 */
	public static Connection getConnectionNew() throws CBException
	{
		return wrap(open(), false);
	}

	public static void closeResultSet(ResultSet rset)
	{
		cb.smg.general.utility.CBDataSource.closeResultSet(rset);
	}

	public static void closeStatement(Statement statement)
	{
		cb.smg.general.utility.CBDataSource.closeStatement(statement);
	}

	public static void closeConnection(Connection conn)
	{
		cb.smg.general.utility.CBDataSource.closeConnection(conn);
	}

	/**
	 * Throws CBException 20 made from plain text: the (int, CBBag) form reads its template
	 * through this class and would recurse.
	 */
	private static synchronized Connection open() throws CBException
	{
		try
		{
			Connection conn = DriverManager.getConnection(CBFlags.getDBURL(), CBFlags.getDBUser(), CBFlags.getDBPwd());
			if(!initialized)
			{
				Statement st = conn.createStatement();
				st.execute("RUNSCRIPT FROM 'classpath:/db/smg-schema.sql'");
				st.execute("RUNSCRIPT FROM 'classpath:/oracle/oracle-dictionary.sql'");
				st.close();
				initialized = true;
			}
			return conn;
		}
		catch(SQLException e)
		{
			throw new CBException(CBSMGExceptions.CONNECTION_NOT_GET, "Can not get connection: " + e.getMessage(), false);
		}
	}

	private static Connection wrap(final Connection conn, final boolean logical)
	{
		return (Connection)Proxy.newProxyInstance(CBConnection.class.getClassLoader(), new Class[] {CBConnection.class},
			new InvocationHandler()
			{
				public Object invoke(Object proxy, Method method, Object[] args) throws Throwable
				{
					String name = method.getName();
					if(name.equals("needToBeStopped"))
					{
						CBProcess process = CBProcess.currentProcess();
						ProcessInfo info = process == null ? null : process.getProcessInfo();
						if(info != null && info.sPI != null && info.sPI.stopProcessNeeded)
							throw new CBTimeoutError(CBSMGExceptions.TRANSACTION_TIMEOUT);
						return null;
					}
					if(logical && (name.equals("close") || name.equals("commit") || name.equals("setAutoCommit")
						|| (name.equals("rollback") && args == null)))
						return null;
					Object result = call(conn, method, args);
					return name.equals("createStatement") ? statement((Statement)result, conn) : result;
				}
			});
	}

	/**
	 * Statement texts go first to the Oracle stand-in, which runs the EXPLAIN PLAN ones.
	 */
	private static Statement statement(final Statement st, final Connection conn)
	{
		return (Statement)Proxy.newProxyInstance(Statement.class.getClassLoader(), new Class[] {Statement.class},
			new InvocationHandler()
			{
				public Object invoke(Object proxy, Method method, Object[] args) throws Throwable
				{
					if(method.getName().startsWith("execute") && args != null && args.length > 0 && args[0] instanceof String
						&& oracle.ExplainPlan.execute(conn, (String)args[0]))
						return method.getReturnType() == boolean.class ? (Object)Boolean.FALSE : Integer.valueOf(0);
					return call(st, method, args);
				}
			});
	}

	private static Object call(Object target, Method method, Object[] args) throws Throwable
	{
		try
		{
			return method.invoke(target, args);
		}
		catch(InvocationTargetException e)
		{
			throw e.getTargetException();
		}
	}
}
