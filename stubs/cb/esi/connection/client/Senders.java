// Stand-in: replaces the client of the external service bus (ESI) and the external systems behind
// it. Nothing goes over a socket: sendMessage rebuilds the bag from its text, runs it against one
// small in-memory remote system (shared by the JVM) and returns the text of a reply bag with the
// message's service name and 3294 set. The remote system's rules:
// - A message is carried out under its client transaction id (719). A reference (2239, when the
//   message has one) stays held by the message until the message is reversed.
// - A forward message (no 3355) whose reference is held by another message is refused with 70005
//   (a business error, text under 1171) and not carried out; any other is carried out and answered
//   0. A file transfer (3949 "021") is answered 0 at once but carried out only when CBFileFactory
//   commits it with the transaction.
// - A reversal (3355 set) is answered 0 and frees the reference when the message of its 719 was
//   carried out and not yet reversed, 70018 when it was already reversed, 70017 when it was never
//   carried out.
// - A message may ask the remote system to take time to carry it out: ANSWER_TIME, in ms (a message
//   it refuses is answered at once). When that is longer than the timeout sendMessage is given (ms,
//   0 for none), the message is carried out all the same but its answer comes too late:
//   sendMessage waits out the timeout and throws PooledExceptionRollBack. So a reversal that timed
//   out is answered 70018 when sent again.
// - After releaseConnections, and for a text that is no bag, sendMessage throws PooledException.
package cb.esi.connection.client;

import cb.esi.connection.util.PooledException;
import cb.esi.connection.util.PooledExceptionRollBack;
import cb.esi.fltr.util.CBFileFactory;
import cb.smg.general.utility.CBBag;
import cb.smg.general.utility.CBBagFactory;

import java.util.Hashtable;
import java.util.Vector;

public class Senders {

	/** Bag key of this stand-in only: the ms the remote system takes to carry a message out. */
	public static final int ANSWER_TIME = 90001;

	/** The remote system: reference ("" for none) of each message carried out, by its 719. */
	private static Hashtable<String, String> carriedOut = new Hashtable<String, String>();
	private static Vector<String> reversed = new Vector<String>();
	/** The 719 of the message holding each reference. */
	private static Hashtable<String, String> held = new Hashtable<String, String>();

	private String address;
	private boolean released = false;

	public Senders(String name, String host, int port, int connCount) {
		address = host + ":" + port;
	}

	public String sendMessage(String exposedBag, int timeout) throws PooledExceptionRollBack, PooledException {
		if (released)
			throw new PooledException("Connections to " + address + " are released");
		CBBag reply = CBBagFactory.createBag();
		long answerTime = 0;
		try {
			CBBag bag = CBBagFactory.createBag(exposedBag);
			reply.setServiceName(bag.getServiceName());
			if (run(bag, reply) == 0 && bag.existsBagKey(ANSWER_TIME))
				answerTime = bag.get(ANSWER_TIME).toSimpleLong();
		} catch (Exception e) {
			throw new PooledException("Message not understood: " + e);
		}
		boolean late = timeout > 0 && answerTime > timeout;
		try {
			Thread.sleep(late ? timeout : answerTime);
		} catch (InterruptedException e) {
		}
		if (late)
			throw new PooledExceptionRollBack("No answer from " + address + " within " + timeout + " ms");
		return String.valueOf(reply.expose());
	}

	private static synchronized int run(CBBag bag, CBBag reply) throws Exception {
		final String cTrxID = bag.get(719).toString();
		final String reference = bag.existsBagKey(2239) ? bag.get(2239).toString() : "";
		int returnCode = 0;
		if (bag.existsBagKey(3355)) {
			if (reversed.contains(cTrxID))
				returnCode = 70018;
			else if (!carriedOut.containsKey(cTrxID))
				returnCode = 70017;
			else {
				reversed.add(cTrxID);
				if (cTrxID.equals(held.get(carriedOut.get(cTrxID))))
					held.remove(carriedOut.get(cTrxID));
			}
		} else if (held.containsKey(reference)) {
			returnCode = 70005;
			reply.put(1171, "Reference " + reference + " is held by transaction " + held.get(reference));
		} else if (bag.get(3949).toString().equals("021"))
			CBFileFactory.stage(new Runnable() {
				public void run() {
					carryOut(cTrxID, reference);
				}
			});
		else
			carryOut(cTrxID, reference);
		reply.put(719, cTrxID);
		reply.put(3294, returnCode);
		return returnCode;
	}

	private static synchronized void carryOut(String cTrxID, String reference) {
		carriedOut.put(cTrxID, reference);
		if (reference.length() > 0)
			held.put(reference, cTrxID);
	}

	public void releaseConnections() {
		released = true;
	}

	/** The in-process client runs no sender threads. */
	public Thread[] getThreads() {
		return new Thread[0];
	}
}
