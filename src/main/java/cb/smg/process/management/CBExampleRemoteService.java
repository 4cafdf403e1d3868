package cb.smg.process.management;

import cb.smg.general.utility.CBBag;
import cb.smg.general.utility.CBBagFactory;
import cb.smg.general.utility.CBBatchSubmitter;
import cb.smg.general.utility.CBCaller;
import cb.smg.general.utility.CBException;
import cb.smg.general.utility.CBOIDFactory;

/**
 * Example services that reach remote systems, registered by the service rows of
 * db/smg-schema.sql. EXAMPLE_PAY_BILL pays bill 2239 at an outside biller through
 * EXAMPLE_BILL_PAYMENT (a service on ESI channel "010" whose reversal the ESI sends), then takes
 * the amount 9002 from account 9001 through EXAMPLE_DEPOSIT. EXAMPLE_SUBMIT_JOB, EXAMPLE_JOB_STATUS,
 * EXAMPLE_MOVE_JOB, EXAMPLE_SIMILAR_JOBS and EXAMPLE_CANCEL_JOB hand their bag to the job
 * scheduler.
 */
public class CBExampleRemoteService {
	public static CBBag payBill(CBBag bag) throws CBException {
		long amount = bag.get(9002).toSimpleLong();
		String bill = bag.get(2239).toString();
		String account = bag.get(9001).toString();
		CBCaller.call("EXAMPLE_BILL_PAYMENT", CBBagFactory.createBag().put(719, CBOIDFactory.getOID())
				.put(2239, bill).put(2240, account).put(9002, amount));
		return CBCaller.call("EXAMPLE_DEPOSIT", CBBagFactory.createBag().put(9001, account).put(9002, -amount))
				.put(2239, bill);
	}

	public static CBBag submitJob(CBBag bag) throws CBException {
		return CBBatchSubmitter.getInstance().submitJob(bag);
	}

	public static CBBag askJobStatus(CBBag bag) throws CBException {
		return CBBatchSubmitter.getInstance().askJobStatus(bag);
	}

	public static CBBag changeSubmittedJobDate(CBBag bag) throws CBException {
		return CBBatchSubmitter.getInstance().changeSubmittedJobDate(bag);
	}

	public static CBBag getSimilarSubmittedJobs(CBBag bag) throws CBException {
		return CBBatchSubmitter.getInstance().getSimilarSubmittedJobs(bag);
	}

	public static CBBag cancelJob(CBBag bag) throws CBException {
		return CBBatchSubmitter.getInstance().cancelJob(bag);
	}
}
