package cb.smg.lock;

import cb.smg.general.utility.CBVectorL;

import java.util.Hashtable;

/**
 * In-memory pessimistic locks on OIDs, each held by one transaction until releaseTrx.
 */
public class LockManager {
	/** OID -> holding transaction ID, and transaction ID -> its locked OIDs. */
	private static Hashtable holders = new Hashtable();
	private static Hashtable trxLocks = new Hashtable();

	/**
	 * Locks all the OIDs for the transaction, or none of them when another transaction holds
	 * one; returns whether they are locked.
	 */
	public static synchronized boolean lock(CBVectorL oIDs, long trxID) {
		Long trx = Long.valueOf(trxID);
		for (int i = 0; i < oIDs.size(); i++) {
			Long holder = (Long) holders.get(Long.valueOf(oIDs.get(i)));
			if (holder != null && !holder.equals(trx))
				return false;
		}
		CBVectorL locked = (CBVectorL) trxLocks.get(trx);
		if (locked == null) {
			locked = new CBVectorL();
			trxLocks.put(trx, locked);
		}
		for (int i = 0; i < oIDs.size(); i++) {
			if (holders.put(Long.valueOf(oIDs.get(i)), trx) == null)
				locked.add(oIDs.get(i));
		}
		return true;
	}

	/**
	 * Releases every lock of the transaction, whatever its final state.
	 */
	public static synchronized void releaseTrx(long trxID, int trxState) {
		CBVectorL locked = (CBVectorL) trxLocks.remove(Long.valueOf(trxID));
		if (locked == null)
			return;
		for (int i = 0; i < locked.size(); i++)
			holders.remove(Long.valueOf(locked.get(i)));
	}
}
