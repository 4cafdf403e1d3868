/*
 * Keeps the caches of this JVM in step with the other cluster JVMs over one socket to a central
 * cache manager. initialize starts the manager thread, which connects, re-registers every known
 * cache through CBCacheWorker threads, and then reads length-prefixed XML messages without end,
 * handing each to executeNotification. A KeepAlive thread writes a keepAlive message every 60
 * seconds on the same socket. Callers on other threads send register, notify or info messages and
 * block on the message ID string for up to 60 seconds, until the reader thread stores the reply in
 * refreshResults and wakes them. classDefinition maps each cache name to the Vector of cache
 * classes registered under it and is shared by all these paths.
 */
package cb.smg.general.utility;

import cb.infra.classloader.CBModuleClassLoader;
import cb.smg.directory.CBFlags;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.lang.reflect.Method;
import java.net.Socket;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;
import nanoxml.XMLElement;

/**
This class is responsible for cache refresh requests between cluster members. 
As a result of a user save action, the relative cache may need to be reloaded on the other cluster members of this instance. 
This responsibility is requested to a cache manager whose host and port are configured in CBFlags.
To make this possible, a single instance of CBCacheManager is run and several caches register to it,
when this instance sends out or receives a notification/refresh request, all registered caches react by clearing themselves and, if necessary, by reloading themselves.
Furthermore a KeepAlive thread runs and sends a keepalive message through the socket.
At the same time the received messages are handled by CBCacheWorker instances.

@see cb.smg.general.utility.CBCacheWorker
@see cb.smg.general.utility.CBCache
 */
public class CBCacheManager implements Runnable {
    
    /**
     * @exclude hidden
     */
    private class KeepAlive implements Runnable {
        KeepAlive() {}
        
        /**
         * @exclude hidden
         */
        public void run() {
            // The wait on its own monitor only serves as a 60 second timer between keepalives;
            // interrupting the thread, as run does when it ends, throws InterruptedException and
            // leaves the loop.
            synchronized (this) {
                try {
                    while(true) {
                        this.wait(60000);
                        keepAlive();
                    }
                } catch (InterruptedException ie) {
                }
            }
        }
    }   
    
	/**
	 * Set only by initialize, and only when the manager is active; static entry points that use it
	 * depend on initialize having run first.
	 */
	static CBCacheManager instance = null;								// instance
	
	/**
	 * Read once when the class loads, so later changes to the flags do not affect an existing
	 * connection.
	 */
	static String cacheManagerHost = CBFlags.getCacheManagerHost();		// cache manager address
	static int cacheManagerPort = CBFlags.getCacheManagerPort();		// cache manager port
	/**
	 * When false, initialize creates no instance, thread or socket, and the notify and info entry
	 * points return at once.
	 */
	static boolean cacheManagerActive = CBFlags.isCacheManagerActive();	// activation switch       
	
    /**
     * @exclude hidden
     */    
    static Hashtable classDefinition = new Hashtable();
    
    /**
     * @exclude hidden
     */    
    InputStreamReader inputStream = null;
    
    /**
     * @exclude hidden
     */    
    OutputStreamWriter outputStream = null;
    
    /**
     * @exclude hidden
     */    
    Socket sckClient = null;
    
    /**
     * Monitor on which initialize waits until run has begun its first loop pass.
     */
    private Object lock = new Object();									// lock object
    private static boolean initialized = false;							// initialization flag
    Properties properties = new Properties();
    /**
     * Messages queued here are executed in arrival order once registration succeeds, before any
     * new message is read from the socket.
     */
    private Vector notificationDuringRegistration = new Vector();		// vector containing notification messages requested during registration
    /**
     * IDs of outgoing messages that still expect a reply; executeNotification looks an ID up here
     * to find the very String object the sender is waiting on.
     */
    private Vector waitMessages = new Vector();							// vector containing ID of message sent that expect a response 
    /**
     * Reply texts keyed by message ID; a notify counts as failed when an entry exists, while an
     * info request needs one to succeed.
     */
    private Hashtable refreshResults = new Hashtable();					// hashtable containing responses to refresh/info messages
    /**
     * Guards the indexOf and remove on waitMessages so the found index still points at the same ID
     * when it is removed.
     */
    private Object lockMsg = new Object();								// lock object for synchronizing message parsing execution
    private static Thread thread = null;								// reference for thread running this class
    private static Object stoplock = new Object();						// lock object for synchronizing stop request
    /**
     * Every CBCacheWorker thread joins this group, so stop can wait until its active count drops
     * to zero.
     */
    private static ThreadGroup workerthreadgroup = null;				// threadgroup for worker threads   
    private boolean stop = false;										// stop flag
    
    /**
     * Task types read by CBCacheWorker.run to pick refresh or registration.
     */
    static final int TYPE_REFRESH_REQUEST = 0;							// message: refresh request
    static final int TYPE_REGISTER_ALL_REQUEST = 1;						// message: registration request
  
    
	/**
	  Notifies the cache manager that data requested by other JVMs in the cluster is obsolete and needs to be refreshed.
	  @param refreshName the unique name of the notified attribute 
	 */
    public static boolean justNotifyCacheManager(String refreshName, String refreshOnly) {
        // Returns false when inactive, so callers can tell that nothing was sent.
        if (cacheManagerActive == false)
            return false;
       
        // Locking on the name string only serialises callers that hold the same String object;
        // equal strings from different sources lock separately.
        synchronized (refreshName) {

            StringBuffer records = new StringBuffer();

            try {
                // The message has the form <notify id=".." class=".." refreshOnly=".."
                // jvmID=".."/>, with refreshOnly left out when null; unlike notifyCacheManager,
                // the class is not added to classDefinition here.
                records.append("<notify ");
                // A fresh OID per message lets the reply be paired with this call.
                String messageID = String.valueOf(CBOIDFactory.getOID());
                records.append("id=\"");
                records.append(messageID);
                records.append("\" class=\"");
                records.append(refreshName);
                if (refreshOnly != null) {
                    records.append("\" refreshOnly=\"");
                    records.append(refreshOnly);
                }
                records.append("\" jvmID=\"" +CBFlags.getJVMID());
                records.append("\"/>");              
                // Added before sending so a fast reply can already find the ID; before initialize,
                // instance is null, and the resulting exception ends in the catch below with
                // false.
                instance.waitMessages.addElement(messageID);
                
                // Holding the monitor across send and wait means the reader thread's notify on
                // this same object cannot run before the wait has started, so the wakeup is not
                // lost.
                synchronized (messageID) {
                    instance.send(records.toString());
                    try {
                        // The wait ends on the reply or after 60 seconds; with no reply at all,
                        // res stays null and the call still returns true.
                        messageID.wait(60000);
                    } catch (Exception e) {
                    }     
                    
                    String res = (String) instance.refreshResults.get(messageID);
                    
                    // Only a result other than done is stored, so an entry means a failure; its
                    // text is logged as the JVMs concerned.
                    if (res != null) {
                    	CBLogManager.log(CBLogManager.APP_ERROR,"CBCacheManager.justNotifyCacheManager", "Error occured while refreshing. Type -> " + refreshName +", JVMs -> " + res);
                    	return false;
                    }
                }
            }
            catch (Exception e) {
            	CBLogManager.log(CBLogManager.APP_ERROR,"CBCacheManager.justNotifyCacheManager", "Can not send notify message to cache manager");
                return false;
            }
        
            return true;
        }
    }
    
    /**
     * Each close sits in its own try, so a failure on one still closes the others. Called on
     * reconnect from run and from stop, where closing the socket breaks the blocked read in get.
     */
    private void close() {
        try {
            if (sckClient != null)
                sckClient.close();
        }
        catch (IOException ie) {
        }
        try {
            if (inputStream != null)
                inputStream.close();
        }
        catch (IOException ie) {
        }
        try {
            if (outputStream != null)
                outputStream.close();
        }
        catch (IOException ie) {
        }
        return;
    }

    /**
     * @exclude hidden
     */
    public void run() {
        // The keepalive thread starts even when the manager is inactive, and in that case it is
        // interrupted straight away at the end of run.
        Thread keepalive = new Thread(new KeepAlive(),"CacheManagerClient_KeepAlive");
        keepalive.start();
        boolean connecting = true;
        
        if (cacheManagerActive) {
            while (!stop) {
                // Wakes initialize, which waits on lock; initialize holds lock until it calls
                // wait, so this block cannot run before that wait has begun.
                synchronized (lock) {
                    lock.notify();    
                }
                try {
                    // Stays true on later passes where no new connection was opened.
                    boolean registered = true;
                    
                    if (connecting) {
                        sckClient = new Socket(cacheManagerHost, cacheManagerPort);                    
                        inputStream = new InputStreamReader(sckClient.getInputStream());
                        outputStream = new OutputStreamWriter(sckClient.getOutputStream());
                        // Sends a register for every known cache on each new connection, so the
                        // manager learns all caches of this JVM again.
                        registered = registerAll();                    
                    }
                    connecting = false;
                    
                    if (registered) {
                        // The size is taken first and element 0 is removed each time, so the queue
                        // is drained in order exactly once.
                        int size = notificationDuringRegistration.size();
                        for (int i = 0; i< size; i++){
                            String msg = (String) notificationDuringRegistration.remove(0);
                            executeNotification(msg);
                        }
                        String message;
                        // This loop ends only by an exception: an IOException from get (closed
                        // socket, bad length header) leads to a reconnect, while any other
                        // exception keeps connecting false, so the next pass reads again on the
                        // same socket.
                        while (true) {
                            message = get();
                            executeNotification(message);
                        }                        
                    }
                    
                    // Reached only when registerAll failed; the connection is dropped and retried
                    // after the pause.
                    connecting = true;
                    close();
                                       
                } catch (IOException ie) {                    
                    connecting = true;
                    close();
                } catch (Exception e) {
                } finally {
                    // Runs after every exception. stop() closes the socket, which makes the
                    // blocked get() throw, so the thread ends here instead of reconnecting, and
                    // ends the keepalive thread too.
                    if (stop) {
                        keepalive.interrupt();
                        return;
                    }
                }
                //wait for next connection try
                try {
                    // Three seconds between connection attempts; stop interrupts this sleep so the
                    // loop condition is checked sooner.
                    Thread.sleep(3000);
                } catch (InterruptedException ie2) {
                }                
            }
        }               
        // Reached when the manager is inactive, or when the loop ends because stop was set outside
        // an exception.
        keepalive.interrupt();
    }
    
	/**
	  Utility method for notifying the cache manager with the class reference
	  @param object instance of the generating class
	  @param className the unique name of the notified attribute
	  @param refreshOnly name of the part to refresh, or null
	 */    
    public static void notifyManager(CBCache object, String className, String refreshOnly) {
        // Starts the manager lazily on first use.
        if (initialized == false)
            initialize();
        if (cacheManagerActive == false)
            return;
        CBLogManager.log(CBLogManager.INFO,"CBCacheManager.notifyManager","Notification request -> " + className);
        // The runtime class of the cache object is what gets registered under className; the
        // boolean result is dropped.
        instance.notifyCacheManager(object.getClass(), className, refreshOnly);
        return;
    }
 
    /**
     * @exclude hidden
     */
    public static void freeFinalizedCacheClass(String notifyString) {
        // Drops every class registered under the name, not just one.
        classDefinition.remove(notifyString);     
    }
    
    /**
     * Requests information about the given cache type from the cache manager.
     */
    public static String getInfo(CBCache object, String className) {
        if (initialized == false)
            initialize();
        if (cacheManagerActive == false)
            return "";
        CBLogManager.log(CBLogManager.INFO,"CBCacheManager.getInfo","Information request -> " + className);
        // Returns "" when the name has never been registered here, otherwise the reply XML or an
        // error element.
        return instance.getInfo(object.getClass(), className);
    }
       
    /**
     * @exclude hidden
     */
    private boolean registerAll() {
        try {
            // The table is copied and emptied so that each worker's notifyCacheManager call finds
            // the name missing, re-adds its class and sends a fresh register; further classes
            // under the same name are re-added without a message. Example: name X with classes A
            // and B yields one register, with the other class appended silently, whichever worker
            // runs first.
            Hashtable hDummy = (Hashtable) classDefinition.clone();
            classDefinition.clear();
            Enumeration enumer = hDummy.keys();
                    
            while (enumer.hasMoreElements()) {                
                String type = (String) enumer.nextElement();
                Vector vClass = (Vector) hDummy.get(type);
                
                for (int i = 0; i < vClass.size(); i++){
                    Class cls = (Class) vClass.elementAt(i);
                    CBCacheWorker worker = new CBCacheWorker(sckClient);
                    worker.setClass(cls);
                    worker.setName(type);
                    worker.setType(TYPE_REGISTER_ALL_REQUEST);
                    // One thread per class; registration runs concurrently and this method returns
                    // before any of them finish, so true only means the threads were started.
                    Thread t = new Thread(workerthreadgroup, worker, type);
                    t.start();                  
                }
            }
            
            hDummy.clear();     
            hDummy = null;
            
            return true;
        } catch (Exception e) {
            // false makes run drop the connection and retry.
            return false;
        }
    }
    
    /**
     * @exclude hidden
     */
    public static void stop() {
        if (instance == null)
            return;
        
        // Set before closing, so the exception raised in the reader thread by the closed socket
        // finds stop true and returns instead of reconnecting.
        instance.stop = true;
        instance.close();
        
        // The thread may be sleeping between connection attempts, so it is interrupted to reach the
        // stop check.
        if (thread != null)
            thread.interrupt();       
        
        // Polls every 20 ms until all worker threads have ended; stoplock is used only for this
        // timed wait.
        while (workerthreadgroup.activeCount() > 0) {
            synchronized (stoplock) {
                try {
                    stoplock.wait(20);
                } catch (InterruptedException ie) {
                }
            }
        }
        
    }
    
	/**
	  Initialization method. Is needed to link the caches to the cache manager.
	 */        
    public static synchronized void initialize() {

        // The static synchronized modifier ensures concurrent first calls create one instance;
        // when inactive, initialized stays false and each call repeats this cheap check.
        if (initialized == true)
            return;

        if (cacheManagerActive) {
            instance = new CBCacheManager();
            //initialize lock and wait                         
            synchronized (instance.lock) {
                thread = new Thread(instance, "Cache Manager Thread");
                // The group must exist before the thread starts, because run can create workers
                // through registerAll.
                workerthreadgroup = new ThreadGroup("CBCacheWorker_Group");
                thread.start();
                try {
                    // Releases lock and blocks until run notifies at the start of its first loop
                    // pass, which comes before the first connection attempt, so initialize does
                    // not wait for the connection.
                    instance.lock.wait();
                } catch (Exception e) {
                }
                initialized = true;
                CBLogManager.log(CBLogManager.INFO,"CBCacheManager.initialize","Cache Manager Client Initialized");
            }
        }
    }

    /**
     * @exclude hidden
     */
    public static String toAdminXML() {
        // Builds <i> with one <i n ="name" v="size"/> child per cache whose maximum size is above
        // -1; for example, name X with size 500 gives <i n ="X" v="500"/>. Only the first class
        // under each name is asked.
        StringBuffer info = new StringBuffer();
        info.append("<i>");
        Enumeration en = classDefinition.keys();
        while (en.hasMoreElements()) {
            String key = (String) en.nextElement();
            Vector vect = (Vector) classDefinition.get(key);
            if (vect != null) {
                try {
                    Class c = (Class) vect.get(0);
                    // getInstance is looked up as a public static no-argument method, so each
                    // registered cache class needs one; otherwise the exception is printed and the
                    // name is skipped.
                    Method mInstance = c.getMethod("getInstance", null);
                    CBCache cacheElem = (CBCache) (mInstance.invoke(null, null));
                    if (cacheElem.getMaxCacheSize() > -1)
                        info.append("<i n =\"" + key + "\" v=\"" + cacheElem.getMaxCacheSize() + "\"/>");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        info.append("</i>");    
        return info.toString();
    }
    
    /**
     * Returns the cache's refreshSuccess after a refresh of the given part, or false for a null
     * class.
     */
    private boolean invokeRefreshMethod(Class c, String refreshOnly) throws Exception {
        if (c != null) {
            Method mInstance = c.getMethod("getInstance", null);
            CBCache cacheElem = (CBCache) (mInstance.invoke(null, null));                   
            cacheElem.refresh(refreshOnly, false);
            return cacheElem.refreshSuccess;
        } else
            return false;        
    }
    
    /**
     * @exclude hidden
     */
    public static void setCacheSize(String key, int value) {
        // Applies the size to every class registered under the key; an unknown key does nothing.
        try {
            Vector vect = (Vector) classDefinition.get(key);
            Class c = null;
            if (vect != null) {
                for (int i = 0; i < vect.size(); i++) {
                    c = (Class) vect.get(i);                   
                    Method mInstance = c.getMethod("getInstance", null);
                    CBCache cacheElem = (CBCache) (mInstance.invoke(null, null));
                    cacheElem.setMaxCacheSize(value);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    private boolean send(String message) {
        try {
            // Frames the message as a six-digit, zero-padded decimal length followed by the text,
            // the format get reads back; for example, a 42-character message is sent as 000042
            // followed by the message.
            char[] charID = {'0', '0', '0', '0', '0', '0'};
            char[] IDLen = String.valueOf(message.length()).toCharArray();
            // Right-aligns the digits: two digits fill positions 4 and 5.
            for (int i = 0; i < IDLen.length; i++)
                charID[6 - IDLen.length + i] = IDLen[i];
            String sendMsg = new StringBuffer(String.valueOf(charID)).append(message).toString();
            outputStream.write(sendMsg);
            outputStream.flush();
        } catch (IOException e) {
            CBLogManager.log(CBLogManager.APP_ERROR,"CBCacheManager.send", "Error occured while sending message. Message -> " + message + ", Error -> " + e.getMessage());
            // false lets keepAlive close the connection.
            return false;
        }
        return true;
    }
    
    /**
     * @exclude hidden
     */
    public static Thread getThread() {
        return thread;
    }
    
    /**
     * Reads one frame written by send: six length characters, then exactly that many characters in
     * chunks of at most 1000; for example, a length of 2500 is read as 1000, 1000 and 500, or in
     * smaller pieces when the stream returns less.
     */
    private String get() throws IOException {
        //receives string message prefixed with message length
        char[] cLength = new char[6];
        char[] cTmp = new char[1000];
        int nRead = 0;
        int nLength = 0;
        int nCurrRead = 0;
        StringBuffer sbResult = new StringBuffer();
        inputStream.read(cLength, 0, 6);
        try {
            // A non-numeric header is turned into an IOException, so run reconnects.
            nLength = Integer.parseInt(new String(cLength));
        } catch (NumberFormatException e) {
            throw (new IOException());
        }
        while (nCurrRead < nLength) {
            int nRemaining = nLength - nCurrRead;
            nRead = inputStream.read(cTmp, 0, (nRemaining < 1000) ? nRemaining : 1000);
            sbResult.append(cTmp, 0, nRead);
            nCurrRead += nRead;
        }
        return sbResult.toString();
    }
    
    /**
     * Called by notifyManager and by CBCacheWorker during registerAll; returns true when a message
     * was sent and no failure result came back.
     */
    boolean notifyCacheManager(Class clazz, String className, String refreshOnly) {
        if (cacheManagerActive == false)
            return false;
        
        synchronized(className) {
            StringBuffer records = new StringBuffer();
            
            try {
                // The first class seen under a name sends a register instead of a notify.
                if (classDefinition.get(className) == null) {
                    // register a new object cache
                    records.append("<register ");
                    Vector vClass = new Vector();
                    vClass.addElement(clazz);
                    classDefinition.put(className, vClass);
                } else {
                    // object cache already registered
                    Vector vClass = (Vector) classDefinition.get(className);
                    // A new class under a known name is only recorded: no message is sent and
                    // false is returned.
                    if (vClass.contains(clazz) == false) {
                        vClass.addElement(clazz);
                        return false;
                    } else {                
                        // A known class notifies: first the other classes under the same name in
                        // this JVM are refreshed directly. For example, with classes A and B under
                        // X and A notifying, B refreshes here and then the notify goes out.
                        if (vClass.size() > 1) {
                            // refresh all other class definition instances
                            for (int i= 0; i < vClass.size(); i++) {                       
                                Class vClazz = (Class)vClass.elementAt(i);
                                
                                if (vClazz != null && vClazz.equals(clazz)==false)
                                	invokeRefreshMethod(vClazz, refreshOnly);                          
                            }                    
                        }           
                        // Modification Notification
                        records.append("<notify ");
                    }           
                }
                
                String messageID = String.valueOf(CBOIDFactory.getOID());
                records.append("id=\"");
                records.append(messageID);
                records.append("\" class=\"");
                records.append(className);
                if (refreshOnly != null) {
                    records.append("\" refreshOnly=\"");
                    records.append(refreshOnly);
                }
                records.append("\" jvmID=\"" +CBFlags.getJVMID());
                records.append("\"/>");
                
                // Registered before send so the reply can be matched; see executeNotification.
                waitMessages.addElement(messageID);
                
                synchronized (messageID) {
                    send(records.toString());
                    try {
                        messageID.wait(60000);
                    } catch (Exception e) {
                    }
                    
                    String res = (String) refreshResults.get(messageID);
                    
                    if (res != null) {
                        CBLogManager.log(CBLogManager.APP_ERROR,"CBCacheManager.notifyCacheManager", "Error occured during notification. Type -> " + className );
                        return false;
                    }
                }
            }
            catch (Exception e) {
            	CBLogManager.log(CBLogManager.APP_ERROR,"CBCacheManager.notifyCacheManager", "Error occured during notification. Type -> " + className +", Error -> "+ e.getMessage() );
                return false;
            }
        
            return true;
        }
    }
    
    private String getInfo(Class clazz, String className) {
        if (cacheManagerActive == false)
            return "";
        
        synchronized(className) {
            
            // Without a local registration, no request is sent and "" is returned.
            if (classDefinition.get(className) == null)
                return "";  
            
            StringBuffer records = new StringBuffer();
            
            try {
                // Information Retrieval
                records.append("<info ");
                String messageID = String.valueOf(CBOIDFactory.getOID());
                records.append("id=\"");
                records.append(messageID);
                records.append("\" class=\"");
                records.append(className);
                records.append("\" jvmID=\"" +CBFlags.getJVMID());
                records.append("\"/>");
                
                waitMessages.addElement(messageID);
                
                synchronized (messageID) {
                    send(records.toString());
                    try {
                        messageID.wait(60000);
                    } catch (Exception e) {
                    }
                    
                    // An inforesult or table reply is stored as its whole XML text and returned;
                    // none within 60 seconds yields an error element.
                    String res = (String) refreshResults.get(messageID);
                    
                    if (res == null) {
                    	CBLogManager.log(CBLogManager.APP_ERROR,"CBCacheManager.getInfo", "Error occured while refreshing. Type -> " + className +", JVMs -> " + res);
                    	return "<error>Error occured while getting info. Type = " + className + "</error>";
                    } else return res;
                }
            }
            catch (Exception e) {
            	CBLogManager.log(CBLogManager.APP_ERROR,"CBCacheManager.getInfo", "Error occured while refreshing. Type -> " + className +", Error -> " + e.getMessage());
                return "<error>Can not send notify message to cache manager</error>";
            }
        
        }
    }
    
    /**
     * Runs on the manager thread for every message read; returns true for keepAlive and for a done
     * result, false otherwise, and logs parse failures instead of throwing, so the read loop
     * continues.
     */
    private boolean executeNotification(String message) {
        //used to process common messages like notify refresh result
        boolean bRet = false;
        String type = null, mesID = null;
        
        try {
            XMLElement e = new XMLElement(properties, false, false);            
            e.parseString(message);
            if (e.getTagName().equals("keepAlive")) {
                //keepalive message
                bRet = true;
            } else if (e.getTagName().equals("result")) {
                mesID = e.getProperty("id");
                String res = e.getContents();
                // Only failure texts are kept, so notify callers treat any stored entry as a
                // failure.
                if (res.equals("done")) {
                    bRet = true;                    
                } else
                    refreshResults.put(mesID, res);                     
                synchronized (lockMsg) {
                    int idx = waitMessages.indexOf(mesID);
                    
                    if (idx != -1) {
                        // Replaces the parsed ID with the stored String object, which is the one
                        // the sender holds and waits on; if the ID is unknown, the notify below
                        // wakes nobody.
                        mesID = (String) waitMessages.elementAt(idx);
                        waitMessages.remove(idx);
                    }
                }
                synchronized (mesID) {
                    mesID.notify();
                }
            } else if (e.getTagName().equals("notify")) {
                //refresh all coherent instances               
                type = e.getProperty("class");
                mesID = e.getProperty("id");
                String refreshOnly = e.getProperty("refreshOnly");
                // Refreshes run on a worker thread so the reader can keep reading; the worker
                // answers with a result message on the same socket.
                CBCacheWorker worker = new CBCacheWorker(sckClient);               
                worker.setClassname(type);
                worker.setRefreshonly(refreshOnly);
                worker.setMesid(mesID);              
                worker.setType(TYPE_REFRESH_REQUEST);
                Thread t = new Thread(workerthreadgroup, worker, type);
                t.start();                
            } else if (e.getTagName().equals("info")) {              
                mesID = e.getProperty("id");
                StringBuffer records = new StringBuffer();
                // Answers an info request with the JVM ID, the date information and, for plm,
                // clone and prt servers, the default currency code.
                records.append("<inforesult id=\"");
                records.append(mesID);
                records.append("\" jvmID=\"");
                records.append(CBFlags.getJVMID());
                records.append("\">"); 
                // Add date informations
                records.append(CBSystem.getInstance().getAllDate());
                String srvType = CBFlags.getServerType();
                // If server type is plm, clone, or prt then add currency info
                if (srvType != null && (srvType.equalsIgnoreCase("plm") || srvType.equalsIgnoreCase("clone") || srvType.equalsIgnoreCase("prt"))) {
                    records.append(" - ");
                    records.append(CBCurrencyInfo.getDefaultCurrencyInfo().getCurrencyCode());
                }
                records.append("</inforesult>");
                send(records.toString());
            } else if (e.getTagName().equals("table")) {                      
                mesID = e.getProperty("id");                
                // A table reply stores its whole element text as the result for the waiting
                // caller.
                refreshResults.put(mesID, e.toString());
                synchronized (lockMsg) {
                    int idx = waitMessages.indexOf(mesID);
                    
                    if (idx != -1) {
                        mesID = (String) waitMessages.elementAt(idx);
                        waitMessages.remove(idx);
                    }
                }
                synchronized (mesID) {
                    mesID.notify();
                }
            }else if (e.getTagName().equals("inforesult")) {              
                mesID = e.getProperty("id");
                refreshResults.put(mesID, e.toString());                
                synchronized (lockMsg) {
                    int idx = waitMessages.indexOf(mesID);
                    
                    if (idx != -1) {
                        mesID = (String) waitMessages.elementAt(idx);                        
                        waitMessages.remove(idx);
                    }
                }
                synchronized (mesID) {
                    mesID.notify();
                }                          
            }  else
                bRet = false;
        } catch (Exception e) {
        	CBLogManager.log(CBLogManager.APP_ERROR, "CBCacheManager.executeNotification", "Notification failure. Error -> " + e.getMessage());
            bRet = false;
        } 
        
        return bRet;
    }
    
    private CBCacheManager() {}

    public static Hashtable getClassDefinition() {
        return classDefinition;
    }
    
    /**
     * Called by KeepAlive every 60 seconds; a failed write closes the socket and streams, which
     * makes the blocked read in get fail, so run reconnects.
     */
    private void keepAlive() {
        if (sckClient != null)
            if (!send("<keepAlive/>")) {               
                try {
                    sckClient.close();  
                } catch (Exception e) {}
                try {
                    outputStream.close();
                } catch (Exception e) {}
                try {
                    inputStream.close();
                } catch (Exception e) {}               
            }
    }
    
    /**
     * Removes every class whose module class loader has the given ID, drops names left without
     * classes, and returns the removed class names for refreshModuleCaches.
     */
    public static Vector releaseModuleCaches(String moduleID) {
		Vector removedCaches = new Vector();
		Enumeration enumer = classDefinition.keys();
		Class clazz = null;
		CBModuleClassLoader loader = null;
		String cacheName = null;
		Vector vClasses;
		while ( enumer.hasMoreElements() ) {
			cacheName = (String) enumer.nextElement();
			vClasses = (Vector) classDefinition.get(cacheName);
			for (int i=0; i<vClasses.size(); i++) {
				clazz = (Class) vClasses.elementAt(i);
				loader = (CBModuleClassLoader) clazz.getClassLoader();
				if ( loader.getModuleId().equals(moduleID) ){
					removedCaches.add(clazz.getName());
					// The index is stepped back after a removal so the element that moved into its
					// place is not skipped.
					vClasses.remove(i--);
				}
			} // classname loop
			if ( vClasses.size() == 0 )
				classDefinition.remove(cacheName);
		} // cache loop
		
		return removedCaches;
    }
    
	/**
	 * Recreates each named cache by loading its class through the loader CBServiceCache finds and
	 * calling its static getInstance; a failure is logged and the next name is tried.
	 */
	public static void refreshModuleCaches(Vector caches) {
		CBServiceCache sc = CBServiceCache.getInstance();
		String clazzName = null;
		for ( int i=0; i<caches.size(); i++ ) {
			// Try to build the cache by getting its instance
			try {
				clazzName = (String) caches.elementAt(i);
				ClassLoader loader = sc.findLoader(clazzName);
				// Loaded without static initialisation; the getInstance call below triggers it.
				Class clazz = Class.forName(clazzName, false, loader);
				
				Method mInstance = clazz.getMethod("getInstance", null);
				CBCache cacheInstance = (CBCache) (mInstance.invoke(null, null));
			} catch (Exception e) {
				CBLogManager.log(CBLogManager.SYS_ERROR, "CBCacheManager.refreshModuleCaches", "Unable to build cache "+clazzName );
				e.printStackTrace();
			}
		} // refresh cache loop
	}
}
