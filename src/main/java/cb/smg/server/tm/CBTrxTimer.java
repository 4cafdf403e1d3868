package cb.smg.server.tm;

import cb.smg.general.utility.CBTimer;

/**
 * The timeout timer of a CBTransaction. On expiry the transaction is timed out and its process
 * is asked to stop.
 */
public class CBTrxTimer extends CBTimer {
	private CBTransaction transaction;

	CBTrxTimer(CBTransaction transaction) {
		super(0L);
		this.transaction = transaction;
	}

	public void execute() {
		transaction.timeOut();
	}
}
