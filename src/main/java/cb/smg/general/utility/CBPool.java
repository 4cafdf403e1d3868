package cb.smg.general.utility;

import cb.infra.classloader.CBEApplication;
import cb.infra.classloader.CBModuleClassLoader;
import cb.smg.directory.CBFlags;
import cb.smg.process.management.CBProcess;

import java.lang.reflect.Method;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Enumeration;
import java.util.Hashtable;
import nanoxml.XMLElement;

/**
 *	<p>This is a strictly internal class meant to be used by the APS Core. It should not be used
 *	inside CB Modules.</p>
 *
 *	<p>This is one of the utility class of APS MODULE. It is responsible for pooling instances of
 *	classes. It maintains the pool sizes of the pooled classes in the SMG table SMG_POOLED_CLASSES_TABLE.
 *	It has utility functions get() and release(). Free objects are kept in linked lists per class and
 *	objects in use in linked lists per thread (THREAD_INUSE); the counters are kept in hashtables.</p>
 *
 */
public class CBPool {
	/**
	 * <p>Identifies the pool type as Administration type.</p>
	 * Value:<b>1</b>.
	 */
	public static final int ADMINTYPE     = 1;

	/** Used for loading the pool sizes of this JVM */
	private static final String selectAllSql =
			"SELECT * FROM SMG.SMG_POOLED_CLASSES_TABLE WHERE JVMID = ?";
	private static final String insertSql =
			"INSERT INTO SMG.SMG_POOLED_CLASSES_TABLE VALUES(?,?,?,?)";
	private static final String updateSql =
			"UPDATE SMG.SMG_POOLED_CLASSES_TABLE " +
			"SET POOLSIZEL1 = ?,POOLSIZEL2 = ? " +
			"WHERE CLASSNAME = ? AND JVMID = ?";
	
	/** Internal constant indicating that pooling is turned off */
	public static final int POOL_TYPE_NONE = 0;
	/** Internal constant indicating a single level of pooling,
	 * where on a release() an object is kept in pool if size permits */
	public static final int POOL_TYPE_1LEVEL = 1;
	/** Internal constant indicating two levels of pooling,
	 *  where a certain number of free objects are kept in pool, and
	 * if more free objects are needed at release() then they are stored
	 * on a per process basis. At get() time if the object cannot be gotten
	 * from the current process then it is attempted from the pool, and if
	 * the object cannot be found in the pool a new object is created. */
	public static final int POOL_TYPE_2LEVEL = 2;
	
	// arguments for dynamic invocation of the pooled object
	private static final Class[]	spiClazz = new Class[]{StopProcessInfo.class};
	private static final String DEFAULTINSTANCE = "defaultInstance";
	private static final String SETSPI  = "setSPI";

	public static boolean flag1 = true;
	public static boolean flag2 = true;
	/** Singleton instance */
	private static CBPool instance = null;
	/** To store the Pool size and the Pooled class Names */
	private CBHashTableOL _POOLSIZESL1 =
			new CBHashTableOL();	//[Class(LEVEL1Pool)]= POOLSIZE1(Long)
	// only used for 2-level pool
	private CBHashTableOL _POOLSIZESL2 =
			new CBHashTableOL();	//[Class(LEVEL2Pool)]= POOLSIZE2(Long)
	/** to store the free pooled objects */
	private Hashtable _FREE = new Hashtable(); //[Class] = LinkedList
	/** to store the inuse pooled objects thread wise */
	private CBHashTableLO THREAD_INUSE =
			new CBHashTableLO(); //[Thread hashCode] = LinkedList
	/** total number of objects */
	private CBHashTableOL TOTAL = new CBHashTableOL();
	/** total number of inuse objects */
	private CBHashTableOL TOTAL_INUSE = new CBHashTableOL();
	/** total number of inuse objects per process name */
	private Hashtable PER_THREAD_INUSE = new Hashtable();
	/** total number of objects per process name */
	private Hashtable PER_THREAD_ALL = new Hashtable();

// Pvt. Constructor
private CBPool() {
}

/**
 * <p>Returns the current level one pool size of this class.</p>
 *
 * @param clazz - the class for which the pool size has to be returned.
 *
 * @return - pool size.
 *
 * @see #getL2PoolSize
 *
 */
public int getL1PoolSize(Class clazz){
	return (int)_POOLSIZESL1.get(clazz);
}
	
/**
 * <p>Returns the current level two pool size of this class.</p>
 *
 * @param clazz - the class for which the pool size has to be returned.
 *
 * @return - pool size.
 *
 * @see #getL1PoolSize
 *
 */
public int getL2PoolSize(Class clazz) {
	return (int)_POOLSIZESL2.get(clazz);
}
/**
 * Sets the level one pool size of the class; the level two size is set to 0.
 */
public boolean setPoolSize(String className, long poolSize) {
	return setPoolSize(className,poolSize,0);
}
	
public void getPoolSizesFromDB() {
	Connection conn = null;			//Connection object for Data Source
	PreparedStatement pStmt = null;	//PreparedStatement Object to execute query
	ResultSet rs = null;			//Result Set Object to store the results
	try
	{
		conn = CBDataSource.getConnection();
		pStmt = conn.prepareStatement(selectAllSql);
		// The JVM id must parse as an int. If it does not, the NumberFormatException is caught by
		// the generic handler below and no sizes are loaded.
		pStmt.setInt(1, Integer.parseInt(CBFlags.getJVMID()));
		rs = pStmt.executeQuery();
		long sizeL1 = 0L; long sizeL2 = 0L;
		String cls = null;
		while (rs.next()) {
			try {
				sizeL1 = rs.getLong("POOLSIZEL1");
				// A stored size of 0 is read as 1, so a class listed in the table always keeps at
				// least one free object.
				if(sizeL1 == 0)
					sizeL1 = 1;
				sizeL2 = rs.getLong("POOLSIZEL2");
				// The level two size gets the same rule: a stored 0 becomes 1.
				if(sizeL2 == 0)
					sizeL2 = 1;
				cls = rs.getString("CLASSNAME"); //for this particular class
				// The class is loaded and initialised through its module's class loader. If one
				// row names a class that cannot be found, only that row is logged and skipped; the
				// remaining rows still load.
				Class cl = Class.forName(cls, true,CBEApplication.findModuleClassLoader(cls));

				_POOLSIZESL1.put(cl, sizeL1);
				_POOLSIZESL2.put(cl, sizeL2);
			}
			catch (ClassNotFoundException ce) {
				CBLogManager.log(CBLogManager.INFO,"CBPool.getPoolSizesFromDB",
						"Class not found Class : " + cls);
			}
		}
	}
	catch (SQLException sq) {
		CBLogManager.logException(CBLogManager.SYS_ERROR,
				"CBPool.getPoolSizesFromDB",	"SQLException",
				sq.getErrorCode(), sq.getMessage(), null);
	}
	catch (Exception ex) {
		CBLogManager.logException(CBLogManager.SYS_ERROR,
				"CBPool.getPoolSizesFromDB", ex.getClass().getName(),
				0, ex.getMessage(), null);
	}
	finally {
		CBDataSource.closeResultSet(rs);
		CBDataSource.closeStatement(pStmt);
		CBDataSource.closeConnection(conn);
	}
}
	
public void setPoolSize(Class c, int sizeL1) {
	// This overload never overwrites a size that is already known.
	if (_POOLSIZESL1.contains(c)) {
		// pool size for this class already exists
		return;
	}
	// the level two size is a fifth of the level one size
	int sizeL2 = sizeL1 / 5;
	this.setPoolSize(c.getName(), sizeL1, sizeL2);
}
	
/**
 * Stores the level one and level two pool sizes of the class in the pool
 * table, updating an existing row or inserting a new one, and keeps them
 * in memory.
 */
// This function is used to set the size of the pool programmatically
public boolean setPoolSize(String className, long sizeLevelOne, long sizeLevelTwo) {
	// With pooling off, this reports success without touching the table or the in-memory sizes.
	if (CBFlags.getPoolType() == CBPool.POOL_TYPE_NONE) {
		return true;
	}
	if(className == null)
		return false;
	Connection conn = null;			//Connection object for Data Source
	PreparedStatement pStmt = null;	//PreparedStatement Object to execute query
	try
	{
		boolean isUpdated = false;
		conn = CBDataSource.getConnection();
		// first try update
		pStmt = conn.prepareStatement(updateSql);
		pStmt.setLong(1, sizeLevelOne);
		pStmt.setLong(2, sizeLevelTwo);
		pStmt.setString(3, className);
		pStmt.setInt(4, Integer.parseInt(CBFlags.getJVMID()));
		int res = pStmt.executeUpdate();
		// Only an update count of exactly one counts as an existing row. Any other count falls
		// through to the insert.
		isUpdated = (res == 1);
		// The update statement is closed here because the variable is reused for the insert, and
		// the finally block closes only the last statement.
		pStmt.close();
		if (!isUpdated) {
			// no existing rows for this class in the pool size table,
			// so we need to insert a new row.
			pStmt = conn.prepareStatement(insertSql);
			// The insert has no column list, so the bind order CLASSNAME, JVMID, POOLSIZEL1,
			// POOLSIZEL2 must match the table's column order.
			pStmt.setString(1, className);
			pStmt.setInt(2, Integer.parseInt(CBFlags.getJVMID()));
			pStmt.setLong(3, sizeLevelOne);
			pStmt.setLong(4, sizeLevelTwo);
			pStmt.execute();
		}
		//otherwise this is an update and we are done
		// A size of 0 is kept as 1, as getPoolSizesFromDB reads it; the size table refuses 0.
		_POOLSIZESL1.put(Class.forName(className,true,
				CBEApplication.findModuleClassLoader(className)),Math.max(sizeLevelOne, 1));
		_POOLSIZESL2.put(Class.forName(className,true,
				CBEApplication.findModuleClassLoader(className)),Math.max(sizeLevelTwo, 1));
		return true;
	}
	catch (SQLException sq) {
		CBLogManager.logException(CBLogManager.SYS_ERROR, "CBPool.setPoolSize",
				"SQLException", sq.getErrorCode(), sq.getMessage() +
				"Clazz : " + className, null);
		return false;
	}
	catch (Exception ex) {
		CBLogManager.logException(CBLogManager.SYS_ERROR, "CBPool.setPoolSize",
				ex.getClass().getName(), 0, ex.getMessage() +
				"Class : " + className, null);
		return false;
	}
	finally {
		CBDataSource.closeStatement(pStmt);
		CBDataSource.closeConnection(conn);
	}
}

private CBPooledObject getPooledObjectInstance(Class clazz){
	CBPooledObject obj = null;
	try {
		// The pooled class must declare its own static no-argument defaultInstance method;
		// inherited ones are not found by getDeclaredMethod. Any failure is swallowed and null is
		// returned.
		Method method = clazz.getDeclaredMethod(DEFAULTINSTANCE, null);
		method.setAccessible(true);
		obj = (CBPooledObject)method.invoke(null, null);
	}
	catch(Exception e){
	}
	return obj;
}

private CBPooledObject getWithoutPool(Class clazz) {
	return getPooledObjectInstance(clazz);
}

/*
	get the object from Pool, If not obtained create one and return it
*/
private CBPooledObject getFrom1Level(Class clazz) {
	CBPooledObject obj = null;
	CBPoolLinkedList	linkL = null;
	// The Class object is the per-class lock. The counters, release() and releaseAll() take the
	// same lock.
	synchronized(clazz){
		linkL = (CBPoolLinkedList)_FREE.get(clazz);
		if(linkL != null)
			obj = linkL.removeItem();
	}
	if(obj == null){
		obj = getPooledObjectInstance(clazz);
		if (obj != null) {
			// incrementing total..
			incTotal(clazz, null);
		}else{
			CBLogManager.log(CBLogManager.SYS_ERROR_CRITICAL,"CBPool.getFrom1evel",
					"Class : " + clazz + " Object  creation failed");
		}
	}
	if (obj == null) {
		return obj;
	}
	// add to the in-use list of the current thread
	int threadID = Thread.currentThread().hashCode();
	CBPoolLinkedList	INUSELinkL =
			(CBPoolLinkedList)THREAD_INUSE.get(threadID);
	if(INUSELinkL == null){
		INUSELinkL = new CBPoolLinkedList();
		THREAD_INUSE.put(threadID, INUSELinkL);
	}
	INUSELinkL.addItem(obj);
	// incrementing total inuse..
	incTotalInUse(clazz, null);
	return obj;
}

/**
 * To get the object after incrementing the current Process reference count
 */
private CBPooledObject getFrom2Level(Class clazz) {
	CBPooledObject obj = null;
	CBPoolLinkedList	linkL = null;
	CBProcess PROCESS = CBProcess.currentProcess();
	// Objects handed out here are not counted and not tracked, so they are never returned to the
	// pool.
	if (PROCESS == null ||
			PROCESS.getTransaction().transactionID == 0) {
		// unless there is a process and a transaction
		// there is no context, create a new instance without pooling
		return getPooledObjectInstance(clazz);
	}
	// The current process's own object is preferred. The shared free list is tried only when the
	// process has none.
	obj = PROCESS.getPooledObj(clazz);
	if (obj == null) {
		synchronized(clazz) {
			linkL = (CBPoolLinkedList) _FREE.get(clazz);
			if(linkL != null) {
				obj = linkL.removeItem();
				// Only objects taken from the free list are counted here. New instances are
				// counted per process inside incTotal.
				if (obj != null) {
					// incrementing per thread..
					incPerThreadAll(clazz, PROCESS.getName());
				}
			}
		}
		if(obj == null) {
			obj = getPooledObjectInstance(clazz);
			if (obj != null) {
				// incrementing total..
				incTotal(clazz, PROCESS.getName());
			}else{
				CBLogManager.log(CBLogManager.SYS_ERROR_CRITICAL,"CBPool.getFrom2evel",
						"Class : " + clazz + " Object  creation failed");
			}
		}
		if (obj != null){
			try{
				// setSPI must be declared on the class itself. If it is missing or fails, the
				// object is still returned, just without the process info.
				Method method = clazz.getDeclaredMethod(SETSPI, spiClazz);
				method.setAccessible(true);
				method.invoke(obj, new Object[]{PROCESS.getProcessInfo().sPI});
			}
			catch(Exception e){
			}
		}
		if (obj != null) {
			// Only objects newly taken for this process are registered with it.
			PROCESS.setInUse(obj);
		}
	}
	return obj;
}
// get the object based on pool type
public CBPooledObject get(Class clazz){
	switch (CBFlags.getPoolType()) {
	case POOL_TYPE_NONE:
		return getWithoutPool(clazz); 
	case POOL_TYPE_1LEVEL:
		return getFrom1Level(clazz);
	case POOL_TYPE_2LEVEL:
		return getFrom2Level(clazz);
	default:
		// An unknown pool type behaves like pooling turned off.
		return getWithoutPool(clazz); 
	}
}
/*
	release the object to Pool
*/
public void release(Class clazz, CBPoolLinkedList bulkElements) {
	// An empty list (no head) is a no-op.
	if(bulkElements == null || bulkElements.linkHead == null)
		return;
	CBPoolLinkedList linkL = null;
	// The size is read before taking the lock.
	int POOLSIZE = getL1PoolSize(clazz);
	synchronized(clazz){
		linkL = (CBPoolLinkedList)_FREE.get(clazz);
		if (linkL == null) {
			// add all at once
			_FREE.put(clazz, bulkElements);
		} else if((linkL.size + bulkElements.size) >= POOLSIZE) {
			// Example: pool size 5, 3 free, 4 released. Two are moved in, and the two left in
			// bulkElements are subtracted from the total.
			while (linkL.size < POOLSIZE) {
				linkL.addItem (bulkElements.removeItem());
			}
			// dec total now by bulkElements.size
			decTotal(clazz, (int)bulkElements.size,
			         CBProcess.currentProcess().getName());
			bulkElements = null; // not in pool at all anymore
		} else { // append all elements to pool linkL
			// This branch runs only while the combined size stays below the pool size.
			linkL.addItem(bulkElements);
		}
	}
}
// Returns the per thread information
public String perThreadPoolInfo(){
	StringBuffer buffer = new StringBuffer();
	Enumeration Enumerator = PER_THREAD_ALL.keys();
	Enumeration CLS = null;
	String tname = null;
	Class   clazz = null;
	XMLElement temp = null;
	CBHashTableOL allSize = null;
	CBHashTableOL inuseSize = null;
	long    all ,inuse;
	buffer.append("<table>");
	while(Enumerator.hasMoreElements()){
		tname = (String)Enumerator.nextElement();
		allSize = (CBHashTableOL)PER_THREAD_ALL.get(tname);
		inuseSize = (CBHashTableOL)PER_THREAD_INUSE.get(tname);
		CLS = allSize.keys();
		clazz = null;
		while(CLS.hasMoreElements()){
			clazz  = (Class)CLS.nextElement();
			all = allSize.get(clazz);
			inuse = inuseSize.get(clazz);
			buffer.append("<tr>");
			buffer.append("<td>" + tname + "</td>");
			buffer.append("<td>" + clazz.getName()+ "</td>");
			buffer.append("<td>" + inuse + "</td>");
			// Free is derived as all minus in-use, for example 7 all and 5 in use gives 2.
			buffer.append("<td>" + (all - inuse) + "</td>");
			buffer.append("</tr>");
		}
	}
	buffer.append("</table>");
	return buffer.toString();
}
// Returns the detailed pool information
public String toAdminString(){
	StringBuffer buffer = new StringBuffer();
	Enumeration Enumerator = _POOLSIZESL1.keys();
	Class inElement = null;
	XMLElement temp = null;
	long all ,inuse,sizeL1,sizeL2 = 0L;
	int poolType = CBFlags.getPoolType();
	while(Enumerator.hasMoreElements()){
		buffer.append("<tr>");
		inElement = (Class)Enumerator.nextElement();
		sizeL1 = _POOLSIZESL1.get(inElement);
		if (poolType == CBPool.POOL_TYPE_2LEVEL) {
			sizeL2 = _POOLSIZESL2.get(inElement);
		}
		all = TOTAL.get(inElement);
		inuse = TOTAL_INUSE.get(inElement);
		buffer.append("<td>" + inElement.getName() + "</td>");
		buffer.append("<td>" + inuse + "</td>");
		buffer.append("<td>" + (all - inuse) + "</td>");
		buffer.append("<td>" + sizeL1 + "</td>");
		if (poolType == CBPool.POOL_TYPE_2LEVEL) {
			buffer.append("<td>" + sizeL2 + "</td>");
		}
		// The last column is always 1.
		buffer.append("<td>1</td>");
		buffer.append("</tr>");
	}
	return buffer.toString();
}
// Release all the Objects of the Thread
public void releaseAll(){
	// The thread's list is removed first, so a second call on the same thread releases nothing.
	int 	threadID = Thread.currentThread().hashCode();
	CBPoolLinkedList	linkL =
			(CBPoolLinkedList)THREAD_INUSE.remove(threadID);
	Class clazz = null;
	CBPooledObject obj = null;
	if(linkL != null) {
		while (linkL.size > 0) {
			obj = linkL.removeItem();
			clazz = obj.getClass();
			// Each object is invalidated before it can go back to the free list.
			obj.invalidate();
			int POOLSIZE = getL1PoolSize(clazz);
			synchronized(clazz){
				// decrementing total inuse..
				decTotalInUse(clazz, null);
				CBPoolLinkedList	poolL =
				(CBPoolLinkedList)_FREE.get(clazz);
				// The first released object always starts a free list, even when the pool size is
				// 0.
				if(poolL == null) {
					poolL =	new CBPoolLinkedList();
					poolL.addItem(obj);
					_FREE.put(clazz,poolL);
				} else if(poolL.size < POOLSIZE) {
					poolL.addItem(obj);
				}else{
					obj = null;
					// decrementing total..
					//  if not kept, it is freed upon dereference by
					// garbage collector next.
					decTotal(clazz, 1, null);
				}
			}
		}
		linkL = null;
	}
}
/**
 * Removes the per process counts of the current process and marks its
 * pool as cleared.
 */
public void removePerThreadInfo() {
	CBProcess PROCESS = CBProcess.currentProcess();
	String tname = PROCESS.getName();
	PER_THREAD_ALL.remove(tname);
	PER_THREAD_INUSE.remove(tname);
	// This flag is shown in the diagnostics that decTotalInUse logs when a count goes negative.
	PROCESS.getProcessInfo().isPoolCleared = true;
}

public void freeFinalizedObjects(String modId) {
	Enumeration Enumerator = _FREE.keys();
	Class inElement = null;
	ClassLoader clssLoader = null;
	CBPoolLinkedList	linkedElement = null;
	while(Enumerator.hasMoreElements()){
		inElement = (Class)Enumerator.nextElement();
		clssLoader  = inElement.getClassLoader();
		// Only classes loaded by this module's class loader are dropped.
		if(clssLoader instanceof CBModuleClassLoader){
			if(((CBModuleClassLoader)clssLoader).getModuleId().equals(modId)){
				_FREE.remove(inElement);
				_POOLSIZESL1.remove(inElement);
				_POOLSIZESL2.remove(inElement);
				TOTAL.remove(inElement);
				TOTAL_INUSE.remove(inElement);
				// The per-process tables are keyed by process name rather than class, so they are
				// cleared completely whenever any class of the module is removed.
				PER_THREAD_ALL.clear();
				PER_THREAD_INUSE.clear();
				CBLogManager.log(CBLogManager.INFO,
						"CBPool.freeFinalizedObjects",
						"Removed : Class : " + inElement +
						" Class Ldr : " + clssLoader + " Group code : " + modId);
			}
		}
		// This logs every class still enumerated, including the ones just removed.
		CBLogManager.log(CBLogManager.INFO,
				"CBPool.freeFinalizedObjects",
				"In Pool : Class : " + inElement +
				" Class Ldr : " + clssLoader + " Group code : " + modId);
	}
}

/*
	Increase the inuse reference count
*/
public void incTotalInUse(Class clazz, String procName) {
	synchronized(clazz){
		long inUse = TOTAL_INUSE.get(clazz);
		inUse += 1;
		TOTAL_INUSE.put(clazz,inUse);
		if (procName != null) {
			CBHashTableOL perThreadInUse =
				(CBHashTableOL)PER_THREAD_INUSE.get(procName);
			if (perThreadInUse == null) {
				perThreadInUse = new CBHashTableOL();
				PER_THREAD_INUSE.put(procName, perThreadInUse);
			}
			long perThreadCount = perThreadInUse.get(clazz);
			perThreadCount += 1;
			perThreadInUse.put(clazz, perThreadCount); 
		}
	}
}
/*
	Decrease the inuse reference count
*/
public void decTotalInUse(Class clazz, String procName) {
	synchronized(clazz){
		long inUse = TOTAL_INUSE.get(clazz);
		inUse -= 1;
		// A count that reaches zero removes the entry instead of storing 0.
		if(inUse == 0){
			TOTAL_INUSE.remove(clazz);
		}
		else if(inUse < 0){
			try {//intentional
				CBProcess PROCESS = CBProcess.currentProcess();
				String currentProcname = null;
				String isPoolClear = null;
				if (PROCESS != null) {
					isPoolClear = PROCESS.getProcessInfo().isPoolCleared
							? "true" : "false";
					currentProcname = PROCESS.getName();
				}
				String str = "TOTAL Class : " + clazz +
						" Free : " + inUse + "ProcessName : " + procName +
						" Curr_ProcessName : " + currentProcname +
						" isPoolCleared : " + isPoolClear;
				CBLogManager.log(CBLogManager.SYS_ERROR, "CBPool.decTotalInUse", str);
				// The exception is thrown and caught here only to print a stack trace of the
				// caller. The negative value is not stored, so the entry keeps its previous value.
				throw (new Exception("CBPool_3"));
			}
			catch (Exception e) {
				e.printStackTrace();
			}
		}else{
			TOTAL_INUSE.put(clazz,inUse);
		}
		if(procName != null){
			CBHashTableOL perThreadInUse =
			(CBHashTableOL)PER_THREAD_INUSE.get(procName);
			if(perThreadInUse != null){
				long perThreadCount = perThreadInUse.get(clazz);
				perThreadCount -=1;
				if(perThreadCount == 0){
					perThreadInUse.remove(clazz);
				}else if(perThreadCount < 0){
					// flag2 is public and static, and only the first negative per-process count in
					// the JVM is reported until it is set back to true.
					if (flag2) {
						try {//intentional
							CBProcess PROCESS = CBProcess.currentProcess();
							String currentProcname = null;
							String isPoolClear = null;
							if (PROCESS != null) {
								isPoolClear = PROCESS.getProcessInfo()
										.isPoolCleared ? "true" : "false";
								currentProcname = PROCESS.getName();
							}
							String str = "PER Class : " + clazz + " Free : " + perThreadCount +
									"ProcessName : " + procName + " Curr_ProcessName : " +
									currentProcname + " isPoolCleared : " + isPoolClear;
							CBLogManager.log(CBLogManager.SYS_ERROR, "CBPool.decTotalInUse", str);
							throw (new Exception("CBPool_2"));
						}
						catch (Exception e) {
							e.printStackTrace();
							flag2 = false;
						}
					}
				} else {
					perThreadInUse.put(clazz,perThreadCount);
				}
			} else {
				try {//intentional
					CBProcess PROCESS = CBProcess.currentProcess();
					String currentProcname = null;
					String isPoolClear = null;
					if (PROCESS != null) {
						isPoolClear = PROCESS.getProcessInfo().isPoolCleared
								? "true" : "false";
						currentProcname = PROCESS.getName();
					}
					String str = "PER Class : " + clazz +
							" Value not found.. ProcessName : " + procName +
							" Curr_ProcessName : " + currentProcname +
							" isPoolCleared : " + isPoolClear;
					CBLogManager.log(CBLogManager.SYS_ERROR, "CBPool.decTotalInUse", str);
					throw (new Exception("CBPool_1"));
				}
				catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
}
/* 
	Increment total object count on per thread basis
*/
public void incPerThreadAll(Class clazz, String procName) {
	synchronized(clazz){
		CBHashTableOL freeH =
		(CBHashTableOL)PER_THREAD_ALL.get(procName);
		if(freeH == null){
			freeH = new CBHashTableOL();
			PER_THREAD_ALL.put(procName, freeH);
		}
		long perfree = freeH.get(clazz);
		perfree +=1;
		freeH.put(clazz, perfree); 
	}
}
/*
	Increment object count 
*/
public void incTotal(Class clazz, String procName) {
	synchronized(clazz){
		long free = TOTAL.get(clazz);
		free += 1;
		TOTAL.put(clazz, free);
		if(procName != null){
			CBHashTableOL freeH =
			(CBHashTableOL)PER_THREAD_ALL.get(procName);
			if(freeH == null){
				freeH = new CBHashTableOL();
				PER_THREAD_ALL.put(procName, freeH);
			}
			long perfree = freeH.get(clazz);
			perfree +=1;
			freeH.put(clazz, perfree); 
		}
	}
}
/*
	Decrement object count
*/
public void decTotal(Class clazz, int num, String procName) {
	synchronized(clazz){
		long free = TOTAL.get(clazz);
		free -= num;
		if (free == 0) {
			TOTAL.remove(clazz);
		} else if(free < 0){
			// A negative total is only logged, and the entry keeps its previous value.
			CBLogManager.log(CBLogManager.SYS_ERROR, " TOTAL CBPool.decTotal",
					"Class : " + clazz + " Free : " + free);
		}else {
			TOTAL.put(clazz,free);
		}
		if (procName != null) {
			CBHashTableOL freeH =
			(CBHashTableOL)PER_THREAD_ALL.get(procName);
			if(freeH != null){
				long perfree = freeH.get(clazz);
				perfree -= num;
				if (perfree == 0) {
					freeH.remove(clazz);
				}else if(perfree < 0){
					// logged only once
					if (flag1) {
						CBLogManager.log(CBLogManager.SYS_ERROR, " PER CBPool.decTotal",
								"Class : " + clazz + " Free : " + perfree);
						flag1 = false;
					}
				} else {
					freeH.put(clazz,perfree);
				}
			}else{
				CBLogManager.log(CBLogManager.SYS_ERROR, " PER CBPool.decTotal",
						"Class : " + clazz + " Value not found ");
			}
		}
	}
}
/*
	Returns the singleton instance of this class
*/
public static CBPool getInstance() {
	return instance;
}

static {
	// to initialize only once in the VM.
	instance = new CBPool();
	instance.getPoolSizesFromDB();
}
} // End of CBPool
