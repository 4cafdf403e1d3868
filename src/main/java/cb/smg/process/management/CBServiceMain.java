package cb.smg.process.management;

import cb.smg.general.utility.CBBag;
import cb.smg.general.utility.CBBagFactory;
import cb.smg.general.utility.CBCacheManager;
import cb.smg.general.utility.CBException;
import cb.smg.general.utility.CBLogManager;
import cb.smg.general.utility.CBOIDFactory;
import cb.smg.general.utility.CBSessionInfo;
import cb.smg.general.utility.CBTSM;
import cb.smg.general.utility.CBTimeoutError;
import cb.smg.general.utility.CBTimerQueue;
import cb.smg.server.tm.CBTransaction;

/**
 * The start of service requests. Each argument is a request bag in CBBag expose text, whose first
 * token names the service ("EXAMPLE_DEPOSIT~key~type~value~..."); each runs as one transaction of
 * the process bound to this thread and its reply bag, or its error, is printed.
 */
public class CBServiceMain {
	public static void main(String[] args) throws Exception {
		CBProcess process = CBProcess.bind("CBServiceMain", CBProcess.TYPE_OLTP);
		CBTransaction transaction = process.getTransaction();
		try {
			for (int i = 0; i < args.length; i++) {
				try {
					CBBag bag = CBBagFactory.createBag(args[i]);
					CBSessionInfo.setSessionInfo(bag);
					transaction.transactionID = CBOIDFactory.getOID();
					CBSessionInfo.setTransactionID(transaction.transactionID);
					System.out.println(CBTSM.execute(transaction, bag));
				} catch (CBException e) {
					System.out.println(e.toXML());
				} catch (CBTimeoutError e) {
					System.out.println(e.toCBException().toXML());
				} catch (RuntimeException e) {
					System.out.println("ERROR: " + e);
				} finally {
					CBSessionInfo.releaseResourcesInTrx(transaction.getState());
					process.releasePooledObjects();
				}
			}
		} finally {
			process.end();
			Thread logger = CBLogManager.stopDBLogger();
			if (logger != null)
				logger.join();
			CBTimerQueue.getInstance().stop();
			CBCacheManager.stop();
		}
	}
}
