/*
 * Static access point for database work. Connections come from cb.smg.datasource.CBDataSource, and
 * the close helpers accept null and ignore SQLException. The batch operations (dropping and
 * creating indexes, savepoints, rollback, truncation) call static methods of
 * cb.smg.batch.CBBatchBase, found by name through reflection. Their failures come back as
 * CBException with an operation-specific code and the cause's message under bag key 8. The admin
 * report methods return fixed text.
 */
package cb.smg.general.utility;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

public class CBDataSource
{

    /**
     * Returns the only instance, built in the static block; the constructor is private.
     */
    public static CBDataSource getInstance()
    {
        return DS;
    }

    /**
     * Ignores null and swallows SQLException, so finally blocks can call it unconditionally,
     * followed by closeStatement and closeConnection.
     */
    public static void closeResultSet(ResultSet rset)
    {
        try
        {
            if(rset != null)
                rset.close();
        }
        catch(SQLException sqlexception) { }
    }

    /**
     * Returns two fixed HTML table rows with constant cell values; nothing is read from a pool.
     */
    public static String toAdminString()
    {
        StringBuffer buffer = new StringBuffer();
        buffer.append("<tr>");
        buffer.append("<td>OLTPConnectionSize</td>");
        buffer.append("<td>0</td>");
        buffer.append("<td>0</td>");
        buffer.append("<td>0</td>");
        buffer.append("<td>4</td>");
        buffer.append("</tr>");
        buffer.append("<tr>");
        buffer.append("<td>BatchConnectionSize</td>");
        buffer.append("<td>0</td>");
        buffer.append("<td>0</td>");
        buffer.append("<td>0</td>");
        buffer.append("<td>4</td>");
        buffer.append("</tr>");
        return buffer.toString();
    }

    public static void setOLTPSize(int size)
    {
    }

    public static void closeStatement(Statement statement)
    {
        try
        {
            if(statement != null)
                statement.close();
        }
        catch(SQLException sqlexception) { }
    }

    public static void closeConnection(Connection conn)
    {
        try
        {
            if(conn != null)
                conn.close();
        }
        catch(SQLException sqlexception) { }
    }

    /**
     * Looks up CBBatchBase.dropIndex(String) by name at run time, so this class holds no
     * compile-time reference to it. The target is static, hence the null receiver. A CBException
     * thrown by the target is unwrapped and rethrown unchanged. Any other cause, or a lookup
     * failure such as a missing class or method, becomes DROP_INDEX_ERROR.
     */
    public static void dropIndex(String tableName)
    throws CBException
    {
        try
        {
            Class batchClass = Class.forName("cb.smg.batch.CBBatchBase");
            Class parameterTypes[] = new Class[1];
            parameterTypes[0] = String.class;
            Method method = batchClass.getMethod("dropIndex", parameterTypes);
            method.invoke(null, new Object[] {
                tableName
            });
        }
        catch(InvocationTargetException invocationtargetexception)
        {
            // Java does not pass an exception thrown in one catch clause to a sibling catch, so a
            // CBException thrown here leaves the method instead of being wrapped again below.
            Throwable throwable = invocationtargetexception.getTargetException();
            if(throwable instanceof CBException)
                throw (CBException)throwable;
            CBBag cbbag = CBBagFactory.createBag();
            cbbag.put(8, throwable.getMessage());
            throw new CBException(CBSMGExceptions.DROP_INDEX_ERROR, cbbag);
        }
        catch(Exception exception)
        {
            CBBag errorBag = CBBagFactory.createBag();
            errorBag.put(8, exception.getMessage());
            throw new CBException(CBSMGExceptions.DROP_INDEX_ERROR, errorBag);
        }
    }

    /**
     * Same reflective pattern with no arguments: getMethod and invoke treat the null type and
     * argument arrays as empty. Other failures become ROLLBACK_TO_ERROR.
     */
    public static void rollbackTo()
    throws CBException
    {
        try
        {
            Class batchClass = Class.forName("cb.smg.batch.CBBatchBase");
            Method method = batchClass.getMethod("rollbackTo", null);
            method.invoke(null, null);
        }
        catch(InvocationTargetException invocationtargetexception)
        {
            Throwable throwable = invocationtargetexception.getTargetException();
            if(throwable instanceof CBException)
                throw (CBException)throwable;
            CBBag cbbag = CBBagFactory.createBag();
            cbbag.put(8, throwable.getMessage());
            throw new CBException(CBSMGExceptions.ROLLBACK_TO_ERROR, cbbag);
        }
        catch(Exception exception)
        {
            CBBag errorBag = CBBagFactory.createBag();
            errorBag.put(8, exception.getMessage());
            throw new CBException(CBSMGExceptions.ROLLBACK_TO_ERROR, errorBag);
        }
    }

    /**
     * Fixed XML form of toAdminString, reporting both sizes as 0.
     */
    public static String toAdminXML()
    {
        StringBuffer buffer = new StringBuffer();
        buffer.append("<i>");
        buffer.append("<i n=\"OLTPConnectionSize\" v=\"0\"/>");
        buffer.append("<i n=\"BatchConnectionSize\" v=\"0\"/>");
        buffer.append("</i>");
        return buffer.toString();
    }

    /**
     * Reflective call to CBBatchBase.createIndex(String), unwrapped as in dropIndex. Other
     * failures become CREATE_INDEX_ERROR.
     */
    public static void createIndex(String tableName)
    throws CBException
    {
        try
        {
            Class batchClass = Class.forName("cb.smg.batch.CBBatchBase");
            Class parameterTypes[] = new Class[1];
            parameterTypes[0] = String.class;
            Method method = batchClass.getMethod("createIndex", parameterTypes);
            method.invoke(null, new Object[] {
                tableName
            });
        }
        catch(InvocationTargetException invocationtargetexception)
        {
            Throwable throwable = invocationtargetexception.getTargetException();
            if(throwable instanceof CBException)
                throw (CBException)throwable;
            CBBag cbbag = CBBagFactory.createBag();
            cbbag.put(8, throwable.getMessage());
            throw new CBException(CBSMGExceptions.CREATE_INDEX_ERROR, cbbag);
        }
        catch(Exception exception)
        {
            CBBag errorBag = CBBagFactory.createBag();
            errorBag.put(8, exception.getMessage());
            throw new CBException(CBSMGExceptions.CREATE_INDEX_ERROR, errorBag);
        }
    }

    public static void setBatchSize(int size)
    {
    }

    private CBDataSource()
    {
    }

    /**
     * Reflective no-argument call to CBBatchBase.addSavePoint. Other failures become
     * SAVEPOINT_ADD_ERROR.
     */
    public static void addSavePoint()
    throws CBException
    {
        try
        {
            Class batchClass = Class.forName("cb.smg.batch.CBBatchBase");
            Method method = batchClass.getMethod("addSavePoint", null);
            method.invoke(null, null);
        }
        catch(InvocationTargetException invocationtargetexception)
        {
            Throwable throwable = invocationtargetexception.getTargetException();
            if(throwable instanceof CBException)
                throw (CBException)throwable;
            CBBag cbbag = CBBagFactory.createBag();
            cbbag.put(8, throwable.getMessage());
            throw new CBException(CBSMGExceptions.SAVEPOINT_ADD_ERROR, cbbag);
        }
        catch(Exception exception)
        {
            CBBag errorBag = CBBagFactory.createBag();
            errorBag.put(8, exception.getMessage());
            throw new CBException(CBSMGExceptions.SAVEPOINT_ADD_ERROR, errorBag);
        }
    }

    /**
     * The qualified name is required because an unqualified CBDataSource would name this class and
     * make the method call itself.
     */
    public static Connection getConnection() throws CBException
    {
        return cb.smg.datasource.CBDataSource.getConnection();
    }

    /**
     * Reflective call to CBBatchBase.truncateTable(String), unwrapped as in dropIndex. Other
     * failures become TRUNCATE_TABLE_ERROR.
     */
    public static void truncateTable(String tableName)
    throws CBException
    {
        try
        {
            Class batchClass = Class.forName("cb.smg.batch.CBBatchBase");
            Class parameterTypes[] = new Class[1];
            parameterTypes[0] = String.class;
            Method method = batchClass.getMethod("truncateTable", parameterTypes);
            method.invoke(null, new Object[] {
                tableName
            });
        }
        catch(InvocationTargetException invocationtargetexception)
        {
            Throwable throwable = invocationtargetexception.getTargetException();
            if(throwable instanceof CBException)
                throw (CBException)throwable;
            CBBag cbbag = CBBagFactory.createBag();
            cbbag.put(8, throwable.getMessage());
            throw new CBException(CBSMGExceptions.TRUNCATE_TABLE_ERROR, cbbag);
        }
        catch(Exception exception)
        {
            CBBag errorBag = CBBagFactory.createBag();
            errorBag.put(8, exception.getMessage());
            throw new CBException(CBSMGExceptions.TRUNCATE_TABLE_ERROR, errorBag);
        }
    }

    /**
     * Returns a new four-element array of zeros on each call.
     */
    public static int[] getDBConnectionSizes()
    {
        return new int[4];
    }

    /**
     * Forwards to getConnectionNew of the datasource package class; how it differs from
     * getConnection is decided there.
     */
    public static Connection getConnectionNew() throws CBException
    {
        return cb.smg.datasource.CBDataSource.getConnectionNew();
    }

    private static CBDataSource DS;
    public static final int ADMINTYPE = 4;

	static 
	{
		DS = new CBDataSource();
	}

}
