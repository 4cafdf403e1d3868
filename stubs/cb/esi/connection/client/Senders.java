// Stand-in: replaces the client of the external service bus (ESI) and the bus behind it. Nothing
// goes over a socket: each message is answered in-process. The bag is rebuilt from its text and
// the reply is the text of a bag with 3294 set. A forwarded message is recorded under its client
// transaction id (719) and answered 0; a file transfer (channel "021") is recorded only when
// CBFileFactory commits it with the transaction. A reversal (3355 set) is answered from that
// record: 0 the first time, 70018 when already reversed, 70017 when never forwarded.
package cb.esi.connection.client;

import cb.esi.connection.util.PooledException;
import cb.esi.connection.util.PooledExceptionRollBack;
import cb.esi.fltr.util.CBFileFactory;
import cb.smg.general.utility.CBBag;
import cb.smg.general.utility.CBBagFactory;
import cb.smg.general.utility.CBException;

import java.util.Hashtable;

public class Senders {

	/** Client transaction id of each forwarded message, mapped to whether it was reversed. */
	private Hashtable<String, Boolean> forwarded = new Hashtable<String, Boolean>();
	private String address;
	private boolean released = false;

	public Senders(String name, String host, int port, int connCount) {
		address = host + ":" + port;
	}

	public String sendMessage(String exposedBag, int timeout) throws PooledExceptionRollBack, PooledException {
		if (released)
			throw new PooledException("Connections to " + address + " are released");
		CBBag reply = CBBagFactory.createBag();
		try {
			CBBag bag = CBBagFactory.createBag(exposedBag);
			final String cTrxID = bag.get(719).toString();
			int returnCode = 0;
			if (bag.existsBagKey(3355))
				returnCode = reverse(cTrxID);
			else if (bag.get(3949).toString().equals("021"))
				CBFileFactory.stage(new Runnable() {
					public void run() {
						forwarded.put(cTrxID, Boolean.FALSE);
					}
				});
			else
				forwarded.put(cTrxID, Boolean.FALSE);
			reply.setServiceName(bag.getServiceName());
			reply.put(3294, returnCode);
		} catch (CBException e) {
			throw new PooledException("Message not understood: error " + e.id);
		}
		return String.valueOf(reply.expose());
	}

	private synchronized int reverse(String cTrxID) {
		Boolean reversed = forwarded.get(cTrxID);
		if (reversed == null)
			return 70017;
		if (reversed.booleanValue())
			return 70018;
		forwarded.put(cTrxID, Boolean.TRUE);
		return 0;
	}

	public void releaseConnections() {
		released = true;
	}

	/** The in-process client runs no sender threads. */
	public Thread[] getThreads() {
		return new Thread[0];
	}
}
