/*
 * Dispatches a named service call for the current process: call looks the service up in
 * CBServiceCache, marks it used, and either invokes its static method by reflection or, for any
 * other channel, sends the bag to ESICallerPooled through callESI. Around each call it switches
 * the process sub-state and restores it in finally. For direct invocations outside archive mode it
 * sets a transaction save point so that a failure rolls back to it. Failures leave as CBException
 * or CBTimeoutError: unknown errors go to the Exception log through writeLog, plain runtime errors
 * are mapped to numeric ids by getExceptionID, and the rollback error code and text are recorded
 * on the session.
 */
package cb.smg.general.utility;

import cb.smg.directory.CBFlags;
import cb.smg.process.management.CBProcess;
import cb.smg.server.tm.CBTrxTimer;

import java.io.PrintWriter;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.Date;

public class CBCaller {

	private static String sURL;

	/**
	 * Parameter types for a service method that takes a single CBBag; filled in by the static
	 * block.
	 */
	private static Class[] params;
    private static SimpleDateFormat dateFormatter = new SimpleDateFormat("yyyyMMdd");
    private static SimpleDateFormat timeFormatter = new SimpleDateFormat("HHmmss");
    private static SimpleDateFormat dateTimeFormatter =	new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");

	static {
		params = new Class[] { CBBag.class };
	}

	/**
	 * Turns an expired transaction into a CBTimeoutError after clearing the stop flag, so the
	 * error paths in call report the timeout instead of the service's own error; when it throws,
	 * the save point rollback that follows it in call does not run.
	 */
	private static void checkTransactionTimeout(CBProcess PROCESS) {
		if (PROCESS.getTransaction().isTimedOut()) {
			PROCESS.setStopProcess(false);
			throw new CBTimeoutError(CBSMGExceptions.TRANSACTION_TIMEOUT);
		}
	}
	
	/**
	 * Maps the exception thrown inside the invoked method to an error id. A CBException gives its
	 * own id, or -1 when flagged unknown, and several standard runtime errors map to fixed ids,
	 * with both index-out-of-bounds types sharing 1240. Anything else gives -1, which call treats
	 * as unmapped because it only uses ids above 0.
	 */
	private static int getExceptionID(InvocationTargetException e) {
		if ((e.getTargetException() instanceof CBException)) {
			if (((CBException) e.getTargetException()).isUnknown())
				return -1;

			return ((CBException) e.getTargetException()).id;

		}

		if ((e.getTargetException() instanceof NullPointerException))
			return 1239;

		if ((e.getTargetException() instanceof NumberFormatException))
			return 1243;

		if ((e.getTargetException() instanceof ArrayIndexOutOfBoundsException))
			return 1240;

		if ((e.getTargetException() instanceof StringIndexOutOfBoundsException)) {
			return 1240;
		}
		if ((e.getTargetException() instanceof NoClassDefFoundError)) {
			return 1241;
		}
		if ((e.getTargetException() instanceof ClassCastException)) {
			return 1242;
		}
		return -1;
	}
	
	/**
	 * Appends one block to the Exception log: the transaction id with the current time, the
	 * service name, the bag contents, the stack trace and a separator line. It is synchronized so
	 * that blocks from concurrent callers do not interleave and the shared static formatter is
	 * used by one thread at a time.
	 */
	private static synchronized void writeLog(Exception e, CBBag bag, String service) {
		PrintWriter writer = CBTimeWriter.getPrintWriter("Exception");
		StringBuffer buffer = new StringBuffer();
		buffer.append("Transaction ID = ")
			  .append(CBSessionInfo.getTransactionID())
			  .append(" ( ")
			  .append(dateTimeFormatter.format(new Date()))
			  .append(" )\r\n");

		buffer.append("Service Name = ")
			  .append(service)
			  .append("\r\n");
			
		buffer.append(bag.toString());
		writer.write(buffer.toString());
		e.printStackTrace(writer);
		writer.write("***************************************************************\r\n");
	}

	/**
	 * Sends the bag to an external service through ESICallerPooled and turns the reply's return
	 * code into a result or an exception. The transaction timer is suspended for the call and
	 * resumed in finally only if suspension was reached; the sub-state is set to 8 for the call
	 * and then restored.
	 */
	private static CBBag callESI(CBBag inBag, CBServiceInfo serviceInfo) throws CBException {
		// These keys are written into the caller's own bag, so they stay in it after the call
		// returns.
		inBag.put(1278, "001");
		inBag.put(3949, serviceInfo.getChannelID());
		boolean localServer = CBFlags.getServerType().equals("local");
		CBBag retBag = null;
		int returnCode = 0;

		int prevSubState = 0;
		boolean suspended = false;
		CBProcess PROCESS = CBProcess.currentProcess();
		try {
			// On a non-local server with threshold logging, the time so far is added to
			// elapsedTime and finally restarts startTime, so the external call's duration is left
			// out of the total.
			if ((!localServer) && (CBFlags.isTresholdTrxLog())) {
				PROCESS.getProcessInfo().elapsedTime += new Date().getTime()
						- PROCESS.getProcessInfo().startTime;
			}
		    long revServiceOID = serviceInfo.getRevServOID();
		    // Only a reversal OID equal to 1 enables reversal handling; the request is then logged
		    // with the transaction id before the call.
		    boolean isReversalExists = (revServiceOID == 1L);

			if (isReversalExists) {
				long ctID = inBag.get(719).toSimpleLong();
				long trxID = PROCESS.getTransaction().transactionID;
				CBRevTrxLogger.insertLog(ctID, trxID, serviceInfo.getServiceName(), inBag,
						0);
			}
			try {
				prevSubState = PROCESS.getProcessInfo().getSubState();
				PROCESS.changeSubStateTo(8);
				
	            CBTrxTimer timer = PROCESS.getTransaction().getTimer();
	            timer.suspend();
	            suspended = true;
				retBag = ESICallerPooled.call(serviceInfo.getServiceName(),
						inBag);

				// A CBException from the pooled caller is not rethrown; its id becomes the return
				// code, so the switch below handles both outcomes alike.
				returnCode = retBag.get(3294).toSimpleInt();
			} catch (CBException e) {

				returnCode = e.id;
			}

			// Code 0 returns the reply bag. Code 70005 and any unlisted code throw a CBException
			// built from the reply, which is null when the call itself threw, and ERR_TIMOUT
			// throws an ESI timeout. With reversal enabled, codes 0, 70005 and the timeout mark
			// the session as needing reversal, and 70005 also makes the transaction rollback-only.
			switch (returnCode) {
			case 0:
				if (isReversalExists) {
					CBSessionInfo.getSessionInfo();
					CBSessionInfo.setReversalNeeded();
				}
				break;

			case 70005:
				CBException excpt = new CBException(returnCode, retBag);
				if (isReversalExists) {
					CBProcess.currentProcess().getTransaction()
							.setRollbackOnly();

					CBSessionInfo.setReversalNeeded();
					CBSessionInfo.setRollbackErrorCodeAndText(
							excpt.id, excpt.text);
				}
				throw excpt;
			case ESICallerPooled.ERR_TIMOUT:
				if (isReversalExists) {
					CBSessionInfo.setReversalNeeded();
				}
				throw new CBTimeoutError(CBTimeoutError.ESI_TIMEOUT);

			default:
				throw new CBException(returnCode, retBag);
			}

		} finally {
			if ((!localServer) && (CBFlags.isTresholdTrxLog())) {
				PROCESS.getProcessInfo().startTime = new Date().getTime();
			}
			PROCESS.changeSubStateTo(prevSubState);
            CBTrxTimer timer = PROCESS.getTransaction().getTimer();
            if (suspended)
                timer.resume();
		}
		return retBag;
	}

	/**
	 * Calls a reversal service and returns its numeric code instead of throwing. It returns 9 when
	 * the service is not found, and -1 when the bag lacks key 3355, when the service uses the
	 * direct channel, or when the reply has no return code key.
	 */
	static int callESIForReversal(String sServiceName, CBBag bag) {
		CBBag retObject = null;
		CBServiceInfo serviceInfo = null;
		int returnCode = -1;
		try {
			serviceInfo = CBServiceCache.getServiceInfo(sServiceName);
		} catch (CBException e) {
			return 9;
		}
		if (serviceInfo == null) {
			return 9;
		}
		String sAppServer = CBFlags.getAppServer();
		bag.setServiceName(sServiceName);
		bag.setAppServer(sAppServer);
		if ((bag.existsBagKey(3355))
				&& (!serviceInfo.getChannelID().equals(CBServiceInfo.AS_CHANNEL_ID))) {
			bag.put(1278, "001");
			bag.put(3949, serviceInfo.getChannelID());

			try {
				retObject = ESICallerPooled.call(serviceInfo.getServiceName(),
						bag);

				if (retObject.existsBagKey(3294))
					returnCode = retObject.get(3294).toSimpleInt();

			} catch (CBException e) {
				returnCode = e.id;
			}

		}

		return returnCode;
	}

	public static CBBag call(String sServiceName, CBBag bag)
			throws CBException {

		CBBag retObject = null;
		CBServiceInfo serviceInfo = null;
		CBProcess PROCESS = null;
		int prevSubState = 0;
		boolean savePointAdded = false;
		boolean serviceInfoAdded = false;
		try {
			PROCESS = CBProcess.currentProcess();
			prevSubState = PROCESS.getProcessInfo().getSubState();
			
			// The document-generation service runs under sub-state 10 and every other service
			// under 7.
			if(sServiceName.equals("URN_DOCMANAGER_GENERATEHARDDOCUMENT"))
				PROCESS.changeSubStateTo(10);
			else
				PROCESS.changeSubStateTo(7);
			
			serviceInfo = CBServiceCache.getServiceInfo(sServiceName);

			// A missing service becomes SERVICE_NOT_FOUND with the name under key 3527;
			// serviceInfoAdded is still false here, so finally skips finalizeServiceInfo.
			if (serviceInfo == null) {
				CBBag errorBag = CBBagFactory.createBag();
				errorBag.put(3527, sServiceName);
				throw new CBException(CBSMGExceptions.SERVICE_NOT_FOUND, errorBag);
			}
			// First use of a service is written to the database once; the cached flag then stops
			// later calls from repeating the write.
			if (serviceInfo.getInUse() != CBServiceInfo.SERVICE_IN_USE) {
				CBServiceCache.setServiceAsUsedToDB(sServiceName);
				serviceInfo.setInUse(CBServiceInfo.SERVICE_IN_USE);
			}
			PROCESS.addServiceInfo(serviceInfo);
			serviceInfoAdded = true;

			String sAppServer = CBFlags.getAppServer();
			bag.setServiceName(sServiceName);
			bag.setAppServer(sAppServer);

			if (serviceInfo.getChannelID().equals(CBServiceInfo.AS_CHANNEL_ID)) {
				// savePointAdded guards every later rollbackTo, so no rollback targets a save
				// point that was never set.
				if (!PROCESS.getProcessInfo().isServiceArchive()) {

					PROCESS.getTransaction().addSavePoint(PROCESS.getSavePointLabel());
					savePointAdded = true;
				}

				Method method = serviceInfo.getMethod();

				// Invoked as a static method with the bag as its only argument; anything it throws
				// arrives wrapped in InvocationTargetException.
				retObject = (CBBag)method.invoke(null, new Object[]{bag});

			} else {
				retObject = callESI(bag, serviceInfo);
			}

		} catch (CBTimeoutError e) {
			PROCESS.setStopProcess(false);
			if ((!PROCESS.getProcessInfo().isServiceArchive()) && (savePointAdded))
			{
				PROCESS.getTransaction().rollbackTo(PROCESS.getSavePointLabel());
			}
			throw e;
		} catch (CBException e) {
			// Unknown exceptions are logged and then cleared, so an enclosing call that catches
			// the same exception does not log it again.
			if (e.isUnknown()) {
				writeLog(e, bag, sServiceName);
				e.clearUnknown();
			}

			checkTransactionTimeout(PROCESS);
			if ((!PROCESS.getProcessInfo().isServiceArchive()) && (savePointAdded)) {
				PROCESS.getTransaction().rollbackTo(
						PROCESS.getSavePointLabel());
			}
			throw e;
		} catch (IllegalAccessException e) {

			CBLogManager.logException(CBLogManager.APP_ERROR, "CBCaller.call",
					e.getClass().getName(),
					1137,
					new StringBuffer().append("IllegalAccessException = ")
							.append(e.getMessage()).toString(), null);

			// Reflection access failures make OLTP transactions rollback-only and are reported as
			// INVALID_SERVICE_CALL, with the message under key 8.
			checkTransactionTimeout(PROCESS);
			if (PROCESS.getType() == CBProcess.TYPE_OLTP) {
				PROCESS.getTransaction().setRollbackOnly();
			}
			if ((!PROCESS.getProcessInfo().isServiceArchive()) && (savePointAdded)) {
				PROCESS.getTransaction().rollbackTo(
						PROCESS.getSavePointLabel());
			}
			CBBag bagException = CBBagFactory.createBag();
			bagException.put(8, e.getMessage());
			CBException excpt = new CBException(CBSMGExceptions.INVALID_SERVICE_CALL, bagException);
			CBSessionInfo.setRollbackErrorCodeAndText(excpt.id, excpt.text);
			throw excpt;

		} catch (InvocationTargetException e) {
			// A timeout from inside the service is unwrapped and rethrown without any rollback to
			// the save point.
			if ((e.getTargetException() instanceof CBTimeoutError)) {
				CBTimeoutError ex = (CBTimeoutError) e.getTargetException();
				PROCESS.setStopProcess(false);
				throw ex;
			}

			checkTransactionTimeout(PROCESS);
			if ((!PROCESS.getProcessInfo().isServiceArchive()) && (savePointAdded)) {
				PROCESS.getTransaction().rollbackTo(PROCESS.getSavePointLabel());
			}

			if ((e.getTargetException() instanceof CBException)) {
				CBException ex = (CBException) e.getTargetException();
				if (ex.isUnknown()) {
					writeLog(ex, bag, sServiceName);
					ex.clearUnknown();
				}

				throw ex;
			}

			// Only targets that are not CBExceptions get here. For example, a NullPointerException
			// maps to 1239 and is thrown with that id; unmapped errors become APPLICATION_ERROR
			// carrying the class name and message under key 8.
			if (PROCESS.getType() == CBProcess.TYPE_OLTP) {
				PROCESS.getTransaction().setRollbackOnly();
			}
			int exceptionID = getExceptionID(e);

			writeLog(e, bag, sServiceName);
			if (exceptionID > 0) {
				CBException excpt = new CBException(exceptionID, null);
				CBSessionInfo.setRollbackErrorCodeAndText(excpt.id, excpt.text);

				throw excpt;
			}
			Throwable target = e.getTargetException();
			CBLogManager.logException(
					CBLogManager.APP_ERROR,
					"CBCaller.call",
					e.getClass().getName(),
					1137,
					new StringBuffer().append("InvocationTargetException = ")
							.append(target.getMessage()).toString(), null);

			CBBag errorBag = CBBagFactory.createBag();
			errorBag.put(8, new StringBuffer().append(target
					.getClass().getName()).append(" (").append(
					target.getMessage()).append(")").toString());

			CBException excpt = new CBException(CBSMGExceptions.APPLICATION_ERROR, errorBag);
			CBSessionInfo.setRollbackErrorCodeAndText(excpt.id, excpt.text);

			throw excpt;
		}
		finally {
			PROCESS.changeSubStateTo(prevSubState);
			if(serviceInfoAdded)
				PROCESS.finalizeServiceInfo(bag, retObject);
		}

		return retObject;
	}
}
