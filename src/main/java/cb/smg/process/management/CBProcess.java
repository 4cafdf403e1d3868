package cb.smg.process.management;

import cb.smg.directory.CBFlags;
import cb.smg.general.utility.CBBag;
import cb.smg.general.utility.CBLogManager;
import cb.smg.general.utility.CBPool;
import cb.smg.general.utility.CBPoolLinkedList;
import cb.smg.general.utility.CBPooledObject;
import cb.smg.general.utility.CBServiceInfo;
import cb.smg.server.tm.CBTransaction;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Stack;

/**
 * The server process running on a thread: its transaction, the stack of services it runs, its
 * state and, for the 2-level pool, the pooled objects it keeps. A thread has one only after
 * bind(); currentProcess() is null elsewhere.
 */
public class CBProcess {
	public static final int TYPE_OLTP = 0;
	public static final int TYPE_BATCH = 1;

	private static ThreadLocal processes = new ThreadLocal();
	/** CBTimeWriter takes the process name from the thread name after these 11 characters. */
	private static final String THREAD_PREFIX = "CBProcess: ";

	private String name;
	private int type;
	private String threadName;
	private ProcessInfo processInfo = new ProcessInfo();
	private CBTransaction transaction = new CBTransaction(this);
	private Stack runningServices = new Stack();
	/** Stands for the caller while no service runs, so getRunningServiceInfo is never null. */
	private RunningServiceInfo noService = new RunningServiceInfo(new CBServiceInfo(), false);
	/** 2-level pool: free objects of this process per class, and those in use in the transaction. */
	private Hashtable freeObjects = new Hashtable();
	private CBPoolLinkedList inUse = new CBPoolLinkedList();

	/**
	 * A service on the running stack: the service and the archive flag of its caller.
	 */
	public static class RunningServiceInfo {
		public CBServiceInfo basicServiceInfo;
		boolean callerArchive;

		RunningServiceInfo(CBServiceInfo serviceInfo, boolean callerArchive) {
			basicServiceInfo = serviceInfo;
			this.callerArchive = callerArchive;
		}
	}

	private CBProcess(String name, int type) {
		this.name = name;
		this.type = type;
		noService.basicServiceInfo.setServiceName("");
	}

	/**
	 * Creates a process of the given type (TYPE_OLTP or TYPE_BATCH) and binds it to the current
	 * thread, whose name becomes THREAD_PREFIX + name until end().
	 */
	public static CBProcess bind(String name, int type) {
		CBProcess process = new CBProcess(name, type);
		process.threadName = Thread.currentThread().getName();
		Thread.currentThread().setName(THREAD_PREFIX + name);
		processes.set(process);
		return process;
	}

	public static CBProcess currentProcess() {
		return (CBProcess) processes.get();
	}

	/**
	 * Gives the process's pooled objects back to CBPool and unbinds it from the current thread.
	 */
	public void end() {
		releasePooledObjects();
		for (Enumeration e = freeObjects.keys(); e.hasMoreElements();) {
			Class clazz = (Class) e.nextElement();
			CBPool.getInstance().release(clazz, (CBPoolLinkedList) freeObjects.get(clazz));
		}
		freeObjects.clear();
		CBPool.getInstance().removePerThreadInfo();
		Thread.currentThread().setName(threadName);
		processes.remove();
	}

	public String getName() {
		return name;
	}

	public int getType() {
		return type;
	}

	public CBTransaction getTransaction() {
		return transaction;
	}

	public ProcessInfo getProcessInfo() {
		return processInfo;
	}

	public void changeSubStateTo(int subState) {
		processInfo.subState = subState;
	}

	public void setStopProcess(boolean stop) {
		processInfo.sPI.stopProcessNeeded = stop;
	}

	/**
	 * Names the query being executed. This library has no monitor that shows it, so it is not
	 * kept.
	 */
	public void setRunningQuery(String queryName) {
	}

	/**
	 * Pushes a service that starts to run. It runs on the archive when the operation does and
	 * the service may access the archive.
	 */
	public void addServiceInfo(CBServiceInfo serviceInfo) {
		runningServices.push(new RunningServiceInfo(serviceInfo, processInfo.archive));
		processInfo.archive = processInfo.islemArchive && serviceInfo.getCanAccessArchive();
	}

	/**
	 * Pops the service that ended and gives its caller's archive flag back.
	 */
	public void finalizeServiceInfo(CBBag inBag, CBBag outBag) {
		RunningServiceInfo ended = (RunningServiceInfo) runningServices.pop();
		processInfo.archive = ended.callerArchive;
	}

	public RunningServiceInfo getRunningServiceInfo() {
		return runningServices.isEmpty() ? noService : (RunningServiceInfo) runningServices.peek();
	}

	/**
	 * One label per nesting level of the running services.
	 */
	public String getSavePointLabel() {
		return "SP" + runningServices.size();
	}

	/**
	 * Transaction timeout in milliseconds for the service: archive, batch or OLTP, from the
	 * service's own value or, when that is 0, from the CBFlags default.
	 */
	public long getTimeout(CBServiceInfo serviceInfo) {
		if (processInfo.islemArchive && serviceInfo.getCanAccessArchive())
			return serviceInfo.getArchiveTimeout() != 0 ? serviceInfo.getArchiveTimeout() : CBFlags.getArchiveTrxTimeOut();
		if (type == TYPE_BATCH)
			return serviceInfo.getBatchTimeout() != 0 ? serviceInfo.getBatchTimeout() : CBFlags.getBatchTrxTimeOut();
		return serviceInfo.getOLTPTimeout() != 0 ? serviceInfo.getOLTPTimeout() : CBFlags.getOLTPTrxTimeOut();
	}

	/**
	 * Starts tracing an item of the operation; a startTime of 0 means now.
	 */
	public TraceElement addLogItemInfo(String itemName, long startTime, String kind) {
		return new TraceElement(itemName, startTime == 0L ? System.currentTimeMillis() : startTime, kind);
	}

	public void updateLogItemInfo(TraceElement element) {
		element.endTime = System.currentTimeMillis();
		CBLogManager.log(CBLogManager.INFO, "CBProcess.trace", processInfo.islemAdi + " " + element);
	}

	/**
	 * 2-level pool: a free object of this process, now in use, or null.
	 */
	public CBPooledObject getPooledObj(Class clazz) {
		CBPoolLinkedList free = (CBPoolLinkedList) freeObjects.get(clazz);
		CBPooledObject obj = (free == null) ? null : free.removeItem();
		if (obj != null)
			setInUse(obj);
		return obj;
	}

	public void setInUse(CBPooledObject obj) {
		inUse.addItem(obj);
		CBPool.getInstance().incTotalInUse(obj.getClass(), name);
	}

	/**
	 * At the end of a transaction: the objects it used are invalidated and kept free for this
	 * process (2-level pool), or given back to the pool of their class (1-level pool).
	 */
	public void releasePooledObjects() {
		CBPool.getInstance().releaseAll();
		CBPooledObject obj;
		while ((obj = inUse.removeItem()) != null) {
			obj.invalidate();
			CBPool.getInstance().decTotalInUse(obj.getClass(), name);
			CBPoolLinkedList free = (CBPoolLinkedList) freeObjects.get(obj.getClass());
			if (free == null) {
				free = new CBPoolLinkedList();
				freeObjects.put(obj.getClass(), free);
			}
			free.addItem(obj);
		}
	}
}
