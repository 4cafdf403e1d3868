/*
 * Keeps an in-memory table of service definitions keyed by service name, filled from one database
 * query that joins services with their components, classes, methods, timeouts, in-use rows and
 * wrapper links. The single shared instance loads every service when the class initializes.
 * getServiceInfo reads from the table, falls back to a one-row query for names not yet cached, and
 * may then swap the result for its wrapper service. refresh rebuilds the whole table for a null
 * name or updates one entry otherwise, while deployComponent clears cached reflective methods so
 * CBServiceInfo resolves them again through getLoader.
 */
package cb.smg.general.utility;

import cb.infra.classloader.CBEApplication;
import cb.smg.directory.CBFlags;
import cb.smg.process.management.CBProcess;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class CBServiceCache extends CBCache {

    /**
     * Replaced by a new table on a full refresh rather than cleared, so code holding the old
     * reference still sees a complete set of entries.
     */
    private Hashtable serviceInfoCache = new Hashtable(); /*- Stores the service info. String - CBServiceInfo */
    /**
     * Declared before the static block because static initializers run in text order, so the
     * instance exists when refresh(null) runs.
     */
    private static CBServiceCache _this = new CBServiceCache();

    // Loads all services into the cache when the class is initialized
    static {
        // refresh logs SQL and other exceptions instead of throwing them, so a database failure
        // here leaves the table empty rather than failing class initialization.
        refresh(null);
    }

    /**
    * When a component is deployed, this method reloads its class loader
    * and clears the cached methods of its services.
    * @param moduleID, The component id.
    */
    public static void deployComponent(String moduleID) {
        CBEApplication.reloadModuleClassLoader(moduleID);
        // Only the Method handle is dropped; the rest of each entry stays, and the next getMethod
        // call looks the class up again through getLoader.
        Enumeration enumeration = _this.serviceInfoCache.elements();
        while (enumeration.hasMoreElements()) {
            CBServiceInfo service = (CBServiceInfo) enumeration.nextElement();
            // The query turns a missing GROUPCODE into a single blank, so entries loaded from the
            // database always carry a non-null id here.
            if (service.getComponentID().equals(moduleID))
                service.setMethod(null);
        }
    }
    /**
     * Always notifies the manager; a null name reloads every service, any other name reloads just
     * that one.
     */
    public static void refresh(String serviceName) {
        _this.refresh(serviceName, true);
    }
    /**
     * This cache fills itself through refresh and getServiceInfo instead, so this returns null for
     * every key.
     */
    protected Object readForLRU(String key) {
        return null;
    }
    /**
     * In local mode every component shares the loader that loaded this class, found once by name
     * and kept in serviceCacheClass; otherwise the module's own loader comes from CBEApplication.
     * A null result makes CBServiceInfo.getMethod fall back to plain Class.forName.
     */
    public ClassLoader getLoader(String componentID) {
        if (CBFlags.isLocal()) {
            Class c = serviceCacheClass;
            try {
                if (c == null) {
                    serviceCacheClass = c = Class.forName("cb.smg.general.utility.CBServiceCache");
                }
            } catch (ClassNotFoundException exception) {
                // Turns the checked exception into an Error so the method declares none.
                throw new NoClassDefFoundError(exception.getMessage());
            }
            return c.getClassLoader();
        }
        return CBEApplication.getModuleClassLoader(componentID);
    }
    /**
     * Makes the same choice as getLoader, but outside local mode it looks the loader up by the
     * component's full path instead of its id.
     */
    public ClassLoader findLoader(String componentfullpath) {

        // In local testing the classes are loaded by this class's own loader
        if (CBFlags.isLocal()) {
            Class c = serviceCacheClass;
            try {
                if (c == null) {
                    serviceCacheClass = c = Class.forName("cb.smg.general.utility.CBServiceCache");
                }
            } catch (ClassNotFoundException exception) {
                throw new NoClassDefFoundError(exception.getMessage());
            }
            return c.getClassLoader();
        }
        return CBEApplication.findModuleClassLoader(componentfullpath);
    }
    public CBServiceCache()
    {
        // Passes SERVICE to CBCache as this cache's name, the same label used in the timing line
        // printed by refresh.
        super("SERVICE");
    }

    /**
    * Gets the service info of the requested service, reading it from the
    * database when it is not cached.
    * @param serviceName, The service name.
    * @return CBServiceInfo, The service info or the info of its wrapper service.
    */
    public static CBServiceInfo getServiceInfo(String serviceName)
            throws CBException {

        // Hashtable.get throws NullPointerException for a null key, so callers must pass a name.
        CBServiceInfo serviceInfo = (CBServiceInfo) _this.serviceInfoCache.get(serviceName);

        if (serviceInfo == null) {
            // A miss costs one query filtered to this name; a name with no active row yields null
            // and is not cached, so every later lookup of it queries again.
            serviceInfo=_this.getServiceInfoFromDB(serviceName);
            if (serviceInfo != null) {
                _this.serviceInfoCache.put(serviceName,serviceInfo);
            }
        }
        // A null result passes straight through wrapService; a found entry may be replaced by its
        // wrapper.
        return wrapService(serviceInfo);
    }
    public static CBServiceCache getInstance() {
        return _this;
    }
    /**
     * A null name builds a fresh table of every active service and swaps it in, so services the
     * query no longer returns disappear; a given name is put into the live table, and if it no
     * longer matches, its old entry stays.
     */
    public void refresh(String serviceName, boolean notifyManager) {
        Connection conn = null;
        Statement st = null;
        ResultSet rst = null;
        long millis = 0;
        long millis1 = 0;
        // Collects four elapsed times in milliseconds: opening the connection and statement,
        // running the query, reading the rows and notifying the manager.
        Vector v = new Vector();
        try {
            Hashtable serviceTable;

            millis=System.currentTimeMillis();

            if (serviceName == null) {
                serviceTable = new Hashtable();
            }
            else {
                // For a single name the existing table is updated in place.
                serviceTable = (serviceInfoCache == null) ? new Hashtable() : serviceInfoCache;
            }

            conn = CBDataSource.getConnection();
            st=conn.createStatement();

            millis1=System.currentTimeMillis();
            v.addElement( new Long(millis1-millis) );

            rst = st.executeQuery(getRefreshQuery(serviceName));

            millis=System.currentTimeMillis();
            v.addElement( new Long(millis-millis1) );

            while (rst.next()) {

                CBServiceInfo serviceInfo = new CBServiceInfo();

                String sServiceName=rst.getString("SERVICENAME");

                serviceInfo.setServiceName(sServiceName);
                serviceInfo.setRevServOID(rst.getLong("REVERSALSERVICEOID"));
                serviceInfo.setChannelID(rst.getString("CHANNELID"));
                serviceInfo.setClassName(rst.getString("CLASSNAME"));
                serviceInfo.setMethodName(rst.getString("METHODNAME"));
                // The component id comes from GROUPCODE, which deployComponent compares against
                // module ids.
                serviceInfo.setComponentID(rst.getString("GROUPCODE"));
                serviceInfo.setOltpTimeout(rst.getInt("OLTPTIMEOUT"));
                serviceInfo.setBatchTimeout(rst.getInt("BATCHTIMEOUT"));
                serviceInfo.setArchiveTimeout(rst.getInt("ARCHIVETIMEOUT"));
                serviceInfo.setServiceActive(rst.getInt("ACTIVE"));
                serviceInfo.setEnvironment(rst.getString("ORTAM"));

                // Only TARGET equal to 1 grants archive access; the query turns NULL into 0, so a
                // missing value means no access.
                serviceInfo.setCanAccessArchive((rst.getInt("TARGET") == 1) );
                serviceInfo.setTType(rst.getInt("TTYPE"));
                serviceInfo.setInUse(rst.getInt("INUSE"));
                // Non-null only when an active wrapper row for the current bank and country joined
                // this service in getRefreshQuery.
                serviceInfo.setWrapperServiceName(rst.getString("WRAPPERSERVICENAME"));

                serviceTable.put(sServiceName,serviceInfo);
            }

            // Published only after every row is read, so a failure partway through a full refresh
            // keeps the previous table.
            serviceInfoCache=serviceTable;

            millis1=System.currentTimeMillis();
            v.addElement( new Long(millis1-millis) );

            if (notifyManager) {
                notifyManager(serviceName);
            }

            millis=System.currentTimeMillis();
            v.addElement( new Long(millis-millis1) );

            // Set only when the query, reading and notification all finished without an exception.
            refreshSuccess = true;
            StringBuffer buffer= new StringBuffer("SERVICE -> ");
            for (int i=0;i<v.size();i++) {
                buffer.append(v.elementAt(i).toString());
                buffer.append(", ");
            }
            System.out.println( buffer.toString() );
        }
        catch (SQLException exception) {
            CBLogManager.log(CBLogManager.SYS_ERROR, "CBServiceCache.refresh", "SQLException = " + exception.getMessage());
            refreshSuccess = false;
        }
        catch (Exception exception) {
            CBLogManager.log(CBLogManager.SYS_ERROR, "CBServiceCache.refresh", "Exception = " + exception.getMessage());
            refreshSuccess = false;
        }
        finally {
            // Ensures readers never find a null table, even after a failed refresh.
            if (serviceInfoCache == null) {
               serviceInfoCache = new Hashtable();
            }
            CBDataSource.closeResultSet(rst);
            CBDataSource.closeStatement(st);
            CBDataSource.closeConnection(conn);
        }
    }
    // Looks up the service info from the database without adding it to the cache
    private CBServiceInfo getServiceInfoFromDB(String serviceName)
    {
        Connection conn = null;
        Statement st = null;
        ResultSet rst = null;
        CBServiceInfo returnServiceInfo = null;
        try {
            try {
                conn = CBDataSource.getConnection();
                st = conn.createStatement();

                rst = st.executeQuery(getRefreshQuery(serviceName));

                // Uses the same query as refresh filtered to one name, and takes only the first
                // row.
                if (rst.next()) {
                    returnServiceInfo = new CBServiceInfo();

                    returnServiceInfo.setServiceName(rst.getString("SERVICENAME"));
                    returnServiceInfo.setComponentID(rst.getString("GROUPCODE"));
                    returnServiceInfo.setRevServOID(rst.getLong("REVERSALSERVICEOID"));
                    returnServiceInfo.setChannelID(rst.getString("CHANNELID"));
                    returnServiceInfo.setClassName(rst.getString("CLASSNAME"));
                    returnServiceInfo.setMethodName(rst.getString("METHODNAME"));
                    returnServiceInfo.setOltpTimeout(rst.getInt("OLTPTIMEOUT"));
                    returnServiceInfo.setBatchTimeout(rst.getInt("BATCHTIMEOUT"));
                    returnServiceInfo.setArchiveTimeout(rst.getInt("ARCHIVETIMEOUT"));
                    returnServiceInfo.setServiceActive(rst.getInt("ACTIVE"));
                    returnServiceInfo.setEnvironment(rst.getString("ORTAM"));
                    returnServiceInfo.setCanAccessArchive((rst.getInt("TARGET") == 1));
                    returnServiceInfo.setTType(rst.getInt("TTYPE"));
                    returnServiceInfo.setInUse(rst.getInt("INUSE"));
                    returnServiceInfo.setWrapperServiceName(rst.getString("WRAPPERSERVICENAME"));
                }
            }
            catch (SQLException exception) {
                CBLogManager.log(CBLogManager.SYS_ERROR, "CBServiceCache.refresh", "SQLException = " + exception.getMessage());
            }
            catch (Exception exception) {
                CBLogManager.log(CBLogManager.SYS_ERROR, "CBServiceCache.refresh", "Exception = " + exception.getMessage());
            }
        }
        catch (Throwable exception) {
            // any other error is ignored; the resources are closed below
        }
        // Closing runs after all the catches, so resources are released whether the lookup found a
        // row, found none or failed; a failure returns null just like a miss.
        CBDataSource.closeResultSet(rst);
        CBDataSource.closeStatement(st);
        CBDataSource.closeConnection(conn);
        return returnServiceInfo;
    }

    /**
     * Records a service as in use by inserting its name with SERVICE_IN_USE into
     * SMG.SMG_SERVICES_INUSE, which getRefreshQuery reads back as INUSE. Errors are logged, not
     * thrown, and String.valueOf writes a null name as the text null.
     */
    public static void setServiceAsUsedToDB(String serviceName)
    {
        Connection conn = null;
        Statement st = null;
        ResultSet rst = null;
        CBServiceInfo returnServiceInfo = null;
        try {
            // a connection of its own, so the row outlives a rollback of the request
            conn = CBDataSource.getConnectionNew();
            st = conn.createStatement();

            // Single quotes in the name are doubled so the name stays one SQL string literal.
            st.executeUpdate("INSERT INTO SMG.SMG_SERVICES_INUSE values ('"+String.valueOf(serviceName).replace("'", "''")+"', "+CBServiceInfo.SERVICE_IN_USE+") ");
        }
        catch (SQLException exception) {
            CBLogManager.log(CBLogManager.SYS_ERROR, "CBServiceCache.setServiceAsUsedToDB", "SQLException = " + exception.getMessage());
        }
        catch (Exception exception) {
            CBLogManager.log(CBLogManager.SYS_ERROR, "CBServiceCache.setServiceAsUsedToDB", "Exception = " + exception.getMessage());
        }
        finally {
            CBDataSource.closeResultSet(rst);
            CBDataSource.closeStatement(st);
            CBDataSource.closeConnection(conn);
        }
    }

    /**
     * Services are left-joined to component, timeout, in-use and wrapper rows and inner-joined to
     * classes and methods, so a service appears only when it, its class and its method all have
     * STATUS 1. COALESCE supplies defaults: timeouts 0, ACTIVE 1, ORTAM CB, TARGET 0, TTYPE 0,
     * INUSE 0 and a blank GROUPCODE.
     */
    private static String getRefreshQuery(String serviceName)
            throws CBException
    {
        StringBuffer sb = new StringBuffer();
        sb.append(" SELECT GEN.DAD_SERVICES.SERVICENAME,REVERSALSERVICEOID,GEN.DAD_COMPONENTS.COMPONENTNAME,GEN.DAD_CLASSES.CLASSNAME,");
        // WRAPPERSERVICENAME stays NULL unless a wrapper row joined on this service's OID as
        // WRAPPERSERVICEOID; then it is the name of the service whose OID is that row's
        // SERVICEOID.
        sb.append(" DECODE(GEN.DAD_SERVICE_WRAPPER.WRAPPERSERVICEOID,NULL,NULL,");
        sb.append("(SELECT SERVICENAME FROM GEN.DAD_SERVICES WHERE OID =GEN.DAD_SERVICE_WRAPPER.SERVICEOID )) AS WRAPPERSERVICENAME, ");
        sb.append(" GEN.DAD_CLASS_METHODS.NAME AS METHODNAME,CHANNELID, COALESCE(GEN.DAD_COMPONENTS.GROUPCODE,' ') AS GROUPCODE,");
        sb.append(" COALESCE(GSST.OLTPTIMEOUT,0) AS OLTPTIMEOUT,COALESCE(GSST.BATCHTIMEOUT,0) AS BATCHTIMEOUT,");
        sb.append(" COALESCE(GSST.ARCHIVETIMEOUT,0) AS ARCHIVETIMEOUT,COALESCE(GEN.DAD_SERVICES.ACTIVE,1) AS ACTIVE,");
        sb.append(" COALESCE(GEN.DAD_SERVICES.ORTAM,'CB') AS ORTAM,COALESCE(GEN.DAD_SERVICES.TARGET,0) AS TARGET,");
        sb.append(" COALESCE(GEN.DAD_SERVICES.TTYPE,0) AS TTYPE, COALESCE(SSSI.INUSE,0) AS INUSE");
        sb.append(" FROM (((GEN.DAD_SERVICES LEFT JOIN GEN.DAD_COMPONENTS ON GEN.DAD_COMPONENTS.OID = GEN.DAD_SERVICES.COMPONENTOID)");
        sb.append(" LEFT JOIN GEN.SMG_SERVICE_TIMEOUT GSST ON GSST.SERVICEOID = GEN.DAD_SERVICES.OID)");
        sb.append(" LEFT JOIN SMG.SMG_SERVICES_INUSE  SSSI ON SSSI.SERVICENAME = GEN.DAD_SERVICES.SERVICENAME)  ");

        sb.append(" LEFT JOIN GEN.DAD_SERVICE_WRAPPER ON GEN.DAD_SERVICES.OID=GEN.DAD_SERVICE_WRAPPER.WRAPPERSERVICEOID ");
        // The wrapper join is limited to the current system's country and bank codes and to STATUS
        // 1, so wrapper rows for other banks leave the column NULL.
        sb.append(" AND GEN.DAD_SERVICE_WRAPPER.COUNTRYCODE= '");
        sb.append(CBSystem.getInstance().getCountryCode());
        sb.append("'");

        sb.append(" AND GEN.DAD_SERVICE_WRAPPER.COMPANYCODE = '");
        sb.append(CBSystem.getInstance().getBankCode());
        sb.append("'");

        sb.append(" AND GEN.DAD_SERVICE_WRAPPER.STATUS");
        sb.append("=1");

        sb.append(" , GEN.DAD_CLASSES, GEN.DAD_CLASS_METHODS");
        sb.append(" WHERE GEN.DAD_CLASSES.OID = GEN.DAD_CLASS_METHODS.CLASSOID");
        sb.append(" AND GEN.DAD_CLASS_METHODS.OID = GEN.DAD_SERVICES.CLASSMETHODOID AND GEN.DAD_SERVICES.STATUS = 1 ");
        sb.append(" AND GEN.DAD_CLASSES.STATUS = 1 AND GEN.DAD_CLASS_METHODS.STATUS = 1");

        // A null name returns every active service; otherwise single quotes in the name are
        // doubled and a name filter is added.
        if (serviceName != null) {
            sb.append(" AND DAD_SERVICES.SERVICENAME = '");
            sb.append(serviceName.replace("'", "''"));
            sb.append("' ");
        }

        return sb.toString();
    }
    /**
     * Redirects to the wrapper only when a non-empty wrapper name is set and a current process
     * exists. The wrapper's info is fetched through getServiceInfo, and an unknown wrapper raises
     * SERVICE_NOT_FOUND with its name under key 3527.
     */
    private static CBServiceInfo wrapService(CBServiceInfo serviceInfoOri )
    throws CBException {
        if( serviceInfoOri !=null && serviceInfoOri.getWrapperServiceName() !=null &&
            !serviceInfoOri.getWrapperServiceName().equals("") ){

            CBProcess PROCESS  = CBProcess.currentProcess() ;

            if( PROCESS !=null ){
                CBServiceInfo wrapperServiceInfo = getServiceInfo(serviceInfoOri.getWrapperServiceName());

                if( wrapperServiceInfo ==null ){
                    CBBag errorBag = CBBagFactory.createBag() ;
                    errorBag.put( 3527, serviceInfoOri.getWrapperServiceName() );

                    throw new CBException(CBSMGExceptions.SERVICE_NOT_FOUND, errorBag);
                }

                // Returns the original when the running service is the wrapper itself, so the
                // wrapper reaches the real service instead of itself. Example: if A names wrapper
                // W, a lookup of A from any other service gets W, but inside W it gets A.
                if( !CBProcess.currentProcess().getRunningServiceInfo().basicServiceInfo.getServiceName().equals(wrapperServiceInfo.getServiceName())){
                    return wrapperServiceInfo;
                }
            }
        }
        return serviceInfoOri;
    }
    /**
     * Holds the Class found by name in local mode, so getLoader and findLoader usually look it up
     * only once.
     */
    static Class serviceCacheClass;
}
