// Stand-in: replaces a channel of the communication framework and the remote job scheduler at its
// other end. send() hands a CommPacket to an in-process scheduler that answers it from its table
// of submitted jobs; receive() puts that answer into the message. Method ids: 5 ping, 54 submit,
// 13 status, 14 cancel, 22 change date, 32 similar jobs. Requests and replies are bag texts: 1768
// job id, 4958 job name, 368/7937 start date/time, 3294 return code, 1171 error text, and the
// job's status (a CBBatchSubmitter.STATUS_* value) under 1769 (CBBagKeys.JOB_STATUS).
package com.fbt.framework.comm;

import cb.js.remote.CommPacket;
import cb.smg.bagkeys.CBBagKeys;
import cb.smg.general.utility.CBBag;
import cb.smg.general.utility.CBBagFactory;
import cb.smg.general.utility.CBBatchSubmitter;
import com.fbt.framework.common.Closable;
import com.fbt.framework.exception.InitializationException;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public class CommChannel implements Closable {

	/** Bag text of each submitted job, by job id, in order of submission. */
	private static Map<String, String> jobs = new LinkedHashMap<String, String>();
	private static long lastJobID = 0;

	private boolean open = false;
	private boolean closed = false;
	private CommPacket answer = null;

	public void open() throws InitializationException {
		if (closed)
			throw new InitializationException("Channel is closed");
		open = true;
	}

	public void close() {
		open = false;
		closed = true;
	}

	public void send(SerializableMessage msg) {
		if (!open)
			throw new IllegalStateException("Channel is not open");
		CommPacket request = (CommPacket) msg.getContent();
		answer = new CommPacket();
		try {
			synchronized (jobs) {
				answer.retVal = answer(request.methodID, request.params == null ? null : (String) request.params.get(0));
			}
		} catch (Exception e) {
			answer.retCode = 1;
			answer.retVal = e.getMessage();
		}
	}

	public void receive(SerializableMessage msg) {
		msg.setContent(answer);
		answer = null;
	}

	private String answer(int methodID, String param) throws Exception {
		if (methodID == 5)
			return null;
		CBBag reply = CBBagFactory.createBag();
		if (methodID == 54) {
			CBBag job = CBBagFactory.createBag(param);
			String id = String.valueOf(++lastJobID);
			job.put(1768, id);
			job.put(CBBagKeys.JOB_STATUS, CBBatchSubmitter.STATUS_WAIT);
			jobs.put(id, String.valueOf(job.expose()));
			reply.put(3294, 0);
			reply.put(1768, id);
		} else if (methodID == 32) {
			String name = CBBagFactory.createBag(param).get(4958).toString();
			int row = 0;
			for (Iterator<String> it = jobs.values().iterator(); it.hasNext();) {
				CBBag job = CBBagFactory.createBag(it.next());
				if (job.get(4958).toString().equals(name) && job.get(CBBagKeys.JOB_STATUS).toSimpleInt() != CBBatchSubmitter.STATUS_CANCEL)
					reply.put(1768, row++, -1, job.get(1768).toString());
			}
			reply.put(3294, "1");
		} else if (methodID == 13 || methodID == 14 || methodID == 22) {
			CBBag request = methodID == 13 ? null : CBBagFactory.createBag(param);
			String id = methodID == 13 ? param : request.get(1768).toString();
			String text = null;
			if (!jobs.containsKey(id))
				text = "No job " + id;
			else if (methodID != 13 && CBBagFactory.createBag(jobs.get(id)).get(CBBagKeys.JOB_STATUS).toSimpleInt() == CBBatchSubmitter.STATUS_CANCEL)
				text = "Job " + id + " is cancelled";
			if (text != null) {
				// a cancel answers a failure with retCode 1, the others with 3294 "0" and the text
				if (methodID == 14)
					throw new Exception(text);
				return String.valueOf(reply.put(3294, "0").put(1171, text).expose());
			}
			reply = CBBagFactory.createBag(jobs.get(id));
			if (methodID == 14)
				reply.put(CBBagKeys.JOB_STATUS, CBBatchSubmitter.STATUS_CANCEL);
			if (methodID == 22)
				reply.put(368, request.get(368)).put(7937, request.get(7937));
			jobs.put(id, String.valueOf(reply.expose()));
			reply.put(3294, "1");
		} else
			throw new Exception("Unknown method " + methodID);
		return String.valueOf(reply.expose());
	}
}
