/*
 * Holds one service's definition as read by CBServiceCache: target class and method names,
 * component id, timeouts, flags and an optional wrapper name. The reflective Method is resolved on
 * the first getMethod call through the cache's loader for the component. It is kept until
 * CBServiceCache.deployComponent clears it with setMethod(null).
 */
package cb.smg.general.utility;

import java.lang.reflect.Method;

public class CBServiceInfo {

	private String serviceName;

    /**
     * Default channel id set by the constructor; loading from the database replaces it with the
     * CHANNELID column.
     */
    public static final String AS_CHANNEL_ID = "001";
    /**
     * Value written to the in-use table by CBServiceCache.setServiceAsUsedToDB.
     */
    public static final int SERVICE_IN_USE = 1;

    private long revServOID; 
    
    private String channelID;   
    /**
     * Null means not yet resolved or cleared after a deploy; getMethod fills it.
     */
    private Method method = null; 
    
    private String className; 
    
    private String methodName; 
    /**
     * Every service method is looked up with exactly one CBBag parameter.
     */
    private static Class[] params = {CBBag.class}; 
   
    private String componentID;

    /**
     * All three default to 0, which is also what the query yields when no timeout row exists.
     */
    private int oltpTimeout = 0,
                  batchTimeout = 0,
                  archiveTimeout = 0;

    /**
     * 1 is both the default and the query's value for a NULL ACTIVE column.
     */
    private int serviceActive = 1;

    private boolean canAccessArchive = false;
    private int tType = 0;
    private String environment = "CB";

    private int inUse = 0;

    private String wrapperServiceName;

    /**
     * Timeout setters are package-private, so only classes in this package such as CBServiceCache
     * can set them.
     */
    void setOltpTimeout(int newOltpTimeout)
    {
        oltpTimeout = newOltpTimeout;
    }

    void setArchiveTimeout(int newArchiveTimeout)
    {
        archiveTimeout = newArchiveTimeout;
    }

    public String getComponentID()
    {
        return (componentID);
    }

    
    public String getMethodName()
    {
        return methodName;
    }

    /**
     * Package-private duplicate of getOLTPTimeout.
     */
    int getOltpTimeout()
    {
        return oltpTimeout;
    }

    public void setRevServOID(long newRevServOID)
    {
        revServOID = newRevServOID;
    }

    public void setChannelID(String newChannelID)
    {
        channelID = newChannelID;
    }

    public String getChannelID()
    {
        return channelID;
    }

    public long getRevServOID()
    {
        return revServOID;
    }

    public void setComponentID(String newComponentID)
    {
        componentID = newComponentID;
    }

    public void setMethodName(String newMethodName)
    {
        methodName = newMethodName;
    }

    public String getClassName()
    {
        return className;
    }

    public void setClassName(String newClassName)
    {
        className = newClassName;
    }


    void setBatchTimeout(int newBatchTimeout)
    {
        batchTimeout = newBatchTimeout;
    }

    public CBServiceInfo()
    {
	setChannelID(AS_CHANNEL_ID);
    }
    
    public void setMethod(Method newMethod)
    {
        method = newMethod;
    }

    /**
     * With a null loader the class is loaded by Class.forName with initialization, otherwise
     * through the loader without initializing it. getDeclaredMethod finds the method whatever its
     * access, but not an inherited one. Failures are logged and raised as CBException with the
     * class name under key 683 and, for a missing method, the method name under 5708.
     */
    public Method getMethod() throws CBException
    {
        if (method == null)
        {
            try {

            	ClassLoader loader = CBServiceCache.getInstance().getLoader(componentID);
                Class clazz =null;
                if( loader ==null ){
                    clazz= Class.forName(className);
                }else {
                    clazz =  Class.forName(className, false, loader);

                }    
                method = clazz.getDeclaredMethod(methodName, params );
            } 
            catch (ClassNotFoundException nf)
            {
                CBLogManager.log(
                    CBLogManager.APP_ERROR,
                    "CBServiceInfo.getMethod",
                    "Class not found. " + "Class = "
                        + className);
                CBBag errorBag = CBBagFactory.createBag();
                errorBag.put(683,className);
                throw new CBException(CBSMGExceptions.INVALID_CLASS_ERROR, errorBag);
            } 
            catch (NoSuchMethodException nfe)
            {
                CBLogManager.log(
                    CBLogManager.APP_ERROR,
                    "CBServiceInfo.getMethod",
                    "Method not found. " 
                    + "Class = " + className 
                    + " - Method = " + methodName);
                CBBag errorBag = CBBagFactory.createBag();
                errorBag.put(683,className);
                errorBag.put(5708,methodName);
                throw new CBException(CBSMGExceptions.INVALID_METHOD_ERROR, errorBag);
            }
        }
        return method;
  
    }

    public void setServiceName( String newServiceName ) {
        serviceName = newServiceName;
    }

    public String getServiceName( ) {
        return serviceName;
    }
    
    public int getServiceActive() {
    	return serviceActive;
    }
    
    public void setServiceActive(int servActive) {
    	this.serviceActive = servActive;
    }
    
    public String getEnvironment() {
    	return environment;
    }
    
    public boolean getCanAccessArchive() {
    	return canAccessArchive;
    }
    
    public int getTType() {
    	return tType;
    }
    
    public void setEnvironment(String environment) {
    	this.environment = environment;
    }
    
    public void setCanAccessArchive(boolean canAccessArchive) {
    	this.canAccessArchive = canAccessArchive;
    }
    
    public void setTType( int tType ) {
    	this.tType = tType;
    }   

    public int getOLTPTimeout() {
        return oltpTimeout;
    }

    public int getBatchTimeout() {
        return batchTimeout;
    }

    public int getArchiveTimeout() {
        return archiveTimeout;
    }

    public int getInUse() {
        return inUse;
    }

    public void setInUse( int inUse ) {
        this.inUse = inUse;
    }

    public String getWrapperServiceName() {
        return wrapperServiceName;
    }

    public void setWrapperServiceName( String wrapperServiceName ) {
        this.wrapperServiceName = wrapperServiceName;
    }
}
