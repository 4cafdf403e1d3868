/*
 * Sends batch job requests to a remote scheduler over pooled communication channels and turns the
 * replies into CBBag objects or CBExceptions. Each public operation first calls remote method 5
 * with no argument, and if that call fails it tries connect() before giving up with a connection
 * error. The operation then checks required bag keys and sends the request through
 * callRemoteMethod while the caller bag's service name is blank. callRemoteMethod borrows a
 * channel from the "SchedulerChannelPool" pool via getChannel and gives it back when done. In most
 * operations, a reply whose key 3294 signals failure becomes a CBException carrying key 1171's
 * text under key 8 when present. One shared instance is kept in a static field, though the
 * constructor is public.
 */
package cb.smg.general.utility;

import cb.js.remote.CommPacket;
import cb.smg.process.management.CBProcess;

import com.fbt.framework.comm.CommChannel;
import com.fbt.framework.comm.DefaultCommChannelPool;
import com.fbt.framework.comm.SerializableMessage;
import com.fbt.framework.common.Closable;
import com.fbt.framework.exception.InitializationException;
import com.fbt.framework.factory.FactoryManager;
import com.fbt.framework.logging.LogManager;
import com.fbt.framework.pool.Pool;
import com.fbt.framework.pool.PoolManager;

import java.net.InetAddress;
import java.rmi.RemoteException;
import java.util.ArrayList;

public class CBBatchSubmitter {

	/** 
	 * Keeps the single instance of CBBatchSubmitter
	 */
	private static CBBatchSubmitter _this = new CBBatchSubmitter();

	static {
		// Touches the logging, factory and pool managers so they are set up when the class loads.
		// The _this initializer above has already run by then, which works because the constructor
		// does nothing. A failure here is only printed, and class loading goes on.
		try {
			LogManager.getInstance();
			FactoryManager.getInstance();
			PoolManager.getInstance();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static final int STATUS_DONE = 0;
	public static final int STATUS_WAIT = 1;
	public static final int STATUS_ABOK = 2;
	public static final int STATUS_AEOJ = 3;
	public static final int STATUS_ACTV = 4;
	public static final int STATUS_FBOK = 5;
	public static final int STATUS_FEOJ = 6;
	public static final int STATUS_PEND = 7;
	public static final int STATUS_HOLD = 8;
	public static final int STATUS_UNKNOWN = 9;
	public static final int STATUS_STOP = 10;
	public static final int STATUS_CANCEL = 11;

	public CBBatchSubmitter() {
	}

	public CBBag getSimilarSubmittedJobs(CBBag bag) throws CBException {
		String key = null;
		try {
			// Method 5 is sent with no parameter and its reply is ignored; only a failure matters.
			// On failure connect() retries, and the operation stops only if connect() returns
			// false.
			callRemoteMethod(5, null);
		} catch (Exception e) {
			if (!connect()) {
				CBBag tmpbag = CBBagFactory.createBag();
				tmpbag.put(8, "Scheduler ba\u00f0lant\u00fds\u00fd kurulamad\u00fd.");
				e.printStackTrace();
				throw new CBException(CBSMGExceptions.BATCH_JOBS_CHECK_ERROR, tmpbag);
			}
		}
		try {
			
			// Only key 4958 is required here; a missing key is reported by the name held in key,
			// under bag key 2236.
			if (!bag.existsBagKey(4958))
				key = "NAME";
			
			if (key != null) {
				CBBag tmpbag = CBBagFactory.createBag();
				tmpbag.put(2236, key);
				throw new CBException(CBSMGExceptions.BAGKEY_NOT_FOUND, tmpbag);
			}

			String servicename = bag.getServiceName();
			// The service name is blanked only while the bag is serialized, so a failing call
			// leaves it too.
			bag.setServiceName("");
			String exposed = String.valueOf(bag.expose());
			bag.setServiceName(servicename);
			String retval = (String) callRemoteMethod(32, exposed).retVal;
			CBBag bg = CBBagFactory.createBag(retval);

			// Key 3294 is read as a boolean and false counts as failure, with the message taken
			// from 1171 or a fixed text. A reply without 3294 is returned as is.
			if (bg.existsBagKey(3294)) {
				boolean returnCode = bg.get(3294).toBoolean();
				if (!returnCode) {
					CBBag tmpbag = CBBagFactory.createBag();
					if (bg.existsBagKey(1171))
						tmpbag.put(8, bg.get(1171).toString());
					else
						tmpbag.put(8, "Hata mesaj\u00fd al\u00fdnamad\u00fd.");
					throw new CBException(CBSMGExceptions.BATCH_JOBS_CHECK_ERROR, tmpbag);
				}
			}
			return bg;
		} catch (CBException e) {
			e.printStackTrace();
			throw e;
		} catch (Exception e) {
			e.printStackTrace();
			CBBag tmpbag = CBBagFactory.createBag();
			tmpbag.put(8, e.getMessage());
			throw new CBException(CBSMGExceptions.BATCH_JOBS_CHECK_ERROR, tmpbag);
		}
	}

	public CBBag changeSubmittedJobDate(CBBag bag) throws CBException {
		String key = null;
		try {
			callRemoteMethod(5, null);
		} catch (Exception e) {
			if (!connect()) {
				CBBag tmpbag = CBBagFactory.createBag();
				tmpbag.put(8, "Scheduler ba\u00f0lant\u00fds\u00fd kurulamad\u00fd.");
				throw new CBException(CBSMGExceptions.BATCH_TIME_CHANGE_ERROR, tmpbag);
			}
		}
		try {
			// Each missing key overwrites key, so only the last one checked is reported. For
			// example, a bag missing both 1768 and 7937 reports BASLANGICSAATI.
			if (!bag.existsBagKey(1768))
				key = "ID";

			if (!bag.existsBagKey(368))
				key = "BASLANGICTARIHI";
			
			if (!bag.existsBagKey(7937))
				key = "BASLANGICSAATI";
			
			if (key != null) {
				CBBag tmpbag = CBBagFactory.createBag();
				tmpbag.put(2236, key);
				throw new CBException(CBSMGExceptions.BAGKEY_NOT_FOUND, tmpbag);
			}

			String servicename = bag.getServiceName();
			// Here the name is restored only after the call returns, so an exception from
			// callRemoteMethod leaves the caller's bag with a blank service name.
			bag.setServiceName("");
			String retval = (String) callRemoteMethod(22, String.valueOf(bag.expose())).retVal;
			bag.setServiceName(servicename);
			CBBag bg = CBBagFactory.createBag(retval);

			if (bg.existsBagKey(3294)) {
				boolean returnCode = bg.get(3294).toBoolean();
				if (!returnCode) {
					CBBag tmpbag = CBBagFactory.createBag();
					if (bg.existsBagKey(1171))
						tmpbag.put(8, bg.get(1171).toString());
					else
						tmpbag.put(8, "Hata mesaj\u00fd al\u00fdnamad\u00fd.");
					throw new CBException(CBSMGExceptions.BATCH_TIME_CHANGE_ERROR, tmpbag);
				}
			}
			return bg;
		} catch (CBException e) {
			throw e;
		} catch (RemoteException e) {
			CBBag tmpbag = CBBagFactory.createBag();
			tmpbag.put(8, e.getMessage());
			throw new CBException(CBSMGExceptions.BATCH_TIME_CHANGE_ERROR, tmpbag);
		} catch (Exception e) {
			CBBag tmpbag = CBBagFactory.createBag();
			tmpbag.put(8, e.getMessage());
			throw new CBException(CBSMGExceptions.BATCH_TIME_CHANGE_ERROR, tmpbag);
		}
	}

	public CBBag cancelJob(CBBag bag) throws CBException {
		String key = null;
		try {
			callRemoteMethod(5, null);
		} catch (Exception e) {
			if (!connect()) {
				CBBag tmpbag = CBBagFactory.createBag();
				tmpbag.put(8, "Scheduler ba\u00f0lant\u00fds\u00fd kurulamad\u00fd.");
				throw new CBException(CBSMGExceptions.BATCH_PROCESS_SUBMIT_ERROR, tmpbag);
			}
		}
		try {
			// There is no key check here. The request bag is built fresh from the id, the session
			// user code under 2488, and an address under 38, which falls back to this host's IP
			// when the caller gives none.
			String id = bag.get(1768).toString();
			CBBag bg = CBBagFactory.createBag();
			bg.put(1768, id);
			bg.put(2488, CBSessionInfo.getKullaniciKodu());
			if (bag.existsBagKey(38))
				bg.put(38, bag.get(38).toString());
			else
				bg.put(38, InetAddress.getLocalHost().getHostAddress());
			String serviceName = bag.getServiceName();
			// The caller's bag has its name blanked and restored around the call, although the new
			// bag bg is what gets sent.
			bag.setServiceName("");
			String result = (String) callRemoteMethod(14, String.valueOf(bg.expose())).retVal;
			bag.setServiceName(serviceName);

			// The reply is loaded with impose() and returned without the 3294 check that the other
			// operations make.
			CBBag returnBag = CBBagFactory.createBag();
			returnBag.impose(result.toCharArray());
			return returnBag;
		} catch (CBException e) {
			throw e;
		} catch (Exception e) {
			CBBag tmpbag = CBBagFactory.createBag();
			tmpbag.put(8, e.getMessage());
			throw new CBException(CBSMGExceptions.BATCH_PROCESS_SUBMIT_ERROR, tmpbag);
		}
	}

	public CBBag askJobStatus(CBBag bag) throws CBException {
		String key = null;
		try {
			callRemoteMethod(5, null);
		} catch (Exception e) {
			if (!connect()) {
				CBBag tmpbag = CBBagFactory.createBag();
				tmpbag.put(8, "Scheduler ba\u00f0lant\u00fds\u00fd kurulamad\u00fd.");
				e.printStackTrace();
				throw new CBException(CBSMGExceptions.BATCH_STATUS_NOT_GET, tmpbag);
			}
		}
		try {
			if (!bag.existsBagKey(1768))
				key = "ID";

			if (key != null) {
				CBBag tmpbag = CBBagFactory.createBag();
				tmpbag.put(2236, key);
				throw new CBException(CBSMGExceptions.BAGKEY_NOT_FOUND, tmpbag);
			}
			String serviceName = bag.getServiceName();
			bag.setServiceName("");
			// Only the id string from key 1768 is sent as the parameter, not a serialized bag.
			CommPacket pckt = callRemoteMethod(13, bag.get(1768).toString());
			bag.setServiceName(serviceName);
			String retval = (String) pckt.retVal;
			CBBag bg = CBBagFactory.createBag(retval);

			if (bg.existsBagKey(3294)) {
				boolean returnCode = bg.get(3294).toBoolean();
				if (!returnCode) {
					CBBag tmpbag = CBBagFactory.createBag();
					if (bg.existsBagKey(1171))
						tmpbag.put(8, bg.get(1171).toString());
					else
						tmpbag.put(8, "Hata mesaj\u00fd al\u00fdnamad\u00fd.");
					throw new CBException(CBSMGExceptions.BATCH_STATUS_NOT_GET, tmpbag);
				}
			}
			return bg;
		} catch (CBException e) {
			e.printStackTrace();
			throw e;
		} catch (Exception e) {
			e.printStackTrace();
			CBBag tmpbag = CBBagFactory.createBag();
			tmpbag.put(8, e.getMessage());
			throw new CBException(CBSMGExceptions.BATCH_STATUS_NOT_GET, tmpbag);
		}
	}

	public CBBag submitJob(CBBag bag) throws CBException {
		String key = null;
		try {
			callRemoteMethod(5, null);
		} catch (Exception e) {
			if (!connect()) {
				CBBag tmpbag = CBBagFactory.createBag();
				tmpbag.put(8, "Scheduler ba\u00f0lant\u00fds\u00fd kurulamad\u00fd.");
				throw new CBException(CBSMGExceptions.BATCH_PROCESS_SUBMIT_ERROR, tmpbag);
			}
		}

		try {
			// As in changeSubmittedJobDate, the last missing key wins, in the order NAME, then
			// ACIKLAMA, then ONCELIK.
			if (!bag.existsBagKey(4958))
				key = "NAME";
			
			if (!bag.existsBagKey(8))
				key = "ACIKLAMA";
			
			if (!bag.existsBagKey(3079))
				key = "ONCELIK";
			
			if (key != null) {
				CBBag tmpbag = CBBagFactory.createBag();
				tmpbag.put(2236, key);
				throw new CBException(CBSMGExceptions.BAGKEY_NOT_FOUND, tmpbag);
			}

			// The optional properties bag under 293 must not already hold key 8987 or 9587.
			// Without it, a new properties bag is created that holds only the archive flag.
			if (bag.existsBagKey(293)) {
				CBBag propbag = bag.get(293).toBag();
				
				if (propbag.existsBagKey(8987)) {
					CBBag tmpbag = CBBagFactory.createBag();
					tmpbag.put(8, "ONLINE_BATCH_KULLANICIKODU anahtar\u00fd kullan\u00fdlamaz.");
					throw new CBException(CBSMGExceptions.BATCH_PROCESS_SUBMIT_ERROR, tmpbag);
				}
				
				if(propbag.existsBagKey(9587)){
					CBBag tmpbag = CBBagFactory.createBag();
					tmpbag.put(8, "SESSION_SUBMITTEDBATCHDATE anahtar\u00fd kullan\u00fdlamaz.");
					throw new CBException(CBSMGExceptions.BATCH_PROCESS_SUBMIT_ERROR, tmpbag);
				}
				
				propbag.put(10243, CBProcess.currentProcess().getProcessInfo().isIslemArchive());
				 
				// Key 8987 is rejected when the caller supplies it, but it is filled here with the
				// session user code when 8988 is present.
				if (propbag.existsBagKey(8988)) {
					propbag.put(8987, CBSessionInfo.getKullaniciKodu());
				}
				if (propbag.existsBagKey(38))
					bag.put(38, propbag.get(38).toString());
				else
					bag.put(38, InetAddress.getLocalHost().getHostAddress());
			}else {
				CBBag propbag = CBBagFactory.createBag();
				propbag.put(10243, CBProcess.currentProcess().getProcessInfo().isIslemArchive());
				bag.put(293, propbag);
				bag.put(38, InetAddress.getLocalHost().getHostAddress());
			}
			// The session user code is set under 2488 on every submit, replacing any value the
			// caller put there.
			bag.put(2488, CBSessionInfo.getKullaniciKodu());

			String servicename = bag.getServiceName();
			bag.setServiceName("");
			String retval = (String) callRemoteMethod(54, String.valueOf(bag.expose())).retVal;
			bag.setServiceName(servicename);
			CBBag bg = CBBagFactory.createBag(retval);
			if (bg.existsBagKey(3294)) {
				// Unlike the other operations, 3294 is read as an int here, and any nonzero value
				// counts as failure.
				int returnCode = bg.get(3294).toSimpleInt();
				if (returnCode != 0) {
					CBBag tmpbag = CBBagFactory.createBag();
					if (bg.existsBagKey(1171))
						tmpbag.put(8, bg.get(1171).toString());
					else
						tmpbag.put(8, "Hata mesaj\u00fd al\u00fdnamad\u00fd.");
					throw new CBException(CBSMGExceptions.BATCH_PROCESS_SUBMIT_ERROR, tmpbag);
				}
			}
			return bg;
		} catch (CBException e) {
			throw e;
		} catch (RemoteException e) {
			CBBag tmpbag = CBBagFactory.createBag();
			tmpbag.put(8, e.getMessage());
			throw new CBException(CBSMGExceptions.BATCH_PROCESS_SUBMIT_ERROR, tmpbag);
		} catch (Exception e) {
			CBBag tmpbag = CBBagFactory.createBag();
			tmpbag.put(8, e.getMessage());
			throw new CBException(CBSMGExceptions.BATCH_PROCESS_SUBMIT_ERROR, tmpbag);
		}
	}

	public static CBBatchSubmitter getInstance() {
		return _this;
	}

	/**
	 * The channel is opened on every borrow; callRemoteMethod hands it back to the pool, and so
	 * does a failing open.
	 */
	private CommChannel getChannel() throws Exception {
		Pool pool = (DefaultCommChannelPool) PoolManager.getInstance().getPool("SchedulerChannelPool");
		CommChannel channel = (CommChannel) pool.getObject();
		try {
			channel.open();
		} catch (Exception e) {
			pool.release(channel);
			throw e;
		}
		return channel;
	}

	private CommPacket callRemoteMethod(int methodID, String bag) throws Exception {
		CommChannel channel = null;
		try {
			CommPacket pckt = new CommPacket();
			pckt.methodID = methodID;
			// parameters stays null when no argument is given, so method 5 calls carry no list.
			ArrayList parameters = null;
			if (bag != null) {
				parameters = new ArrayList();
				parameters.add(bag);
			}
			pckt.params = parameters;
			SerializableMessage msg = new SerializableMessage(pckt);
			msg.setContent(pckt);
			// The channel is taken only after the packet is built. If anything fails before this
			// line, channel stays null and the finally block releases nothing.
			channel = getChannel();
			channel.send(msg);
			// The same message object is cleared and reused to receive the reply.
			msg.setContent(null);
			channel.receive(msg);

			CommPacket pcktReceived = (CommPacket) msg.getContent();
			// return code 1 signals a failure on the scheduler side
			if (pcktReceived.retCode == 1) {
				// The scheduler's retVal becomes the exception message, which the public methods
				// copy under key 8.
				throw new Exception((String) pcktReceived.retVal);
			}
			return pcktReceived;
		} finally {
			// The channel goes back to the pool when the pool can still be looked up; otherwise it
			// is closed directly.
			if (channel != null) {
				Pool pool = (DefaultCommChannelPool) PoolManager.getInstance().getPool("SchedulerChannelPool");
				if (pool != null)
					pool.release(channel);
				else
					((Closable) channel).close();
			}
		}
	}

	/**
	 * Repeats the method 5 call until it succeeds. An InitializationException returns false at
	 * once, with no retry.
	 */
	private boolean connect() {
		Pool pool = (DefaultCommChannelPool) PoolManager.getInstance().getPool("SchedulerChannelPool");
		int numErros = 0;

		while (true) {
			try {
				callRemoteMethod(5, null);
				break;
			} catch (InitializationException e) {
				return false;
			} catch (Exception e) {
				System.err.println(e.getClass());
				// numErros is compared before it is incremented, so the loop gives up on the 21st
				// failure: failures 1 to 20 compare 0 to 19, and the 21st compares 20. Retries
				// follow each other with no pause.
				if (numErros++ == 20) {
					return false;
				}
			}
		}
		return true;
	}
}
