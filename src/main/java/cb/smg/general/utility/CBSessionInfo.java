/*
 * Holds per-thread session state for a transaction: user and branch details in a CBUserInfo,
 * transaction and last-update tracking in a CBRecordInfo, a bag of document requests, and nested
 * product and operation context kept on parallel stacks. Static accessors reach the current
 * thread's instance through getSessionInfo, so callers never pass the session around.
 * setSessionInfo loads a bag into the record and user info and resets the stacks and document bag.
 * Nested work then pushes codes, reference numbers and accounting bags, and urunIslemFinished pops
 * one level from each. releaseResourcesInTrx ends a transaction by releasing locks, queries and
 * pooled objects, then zeroes the transaction ID.
 */
package cb.smg.general.utility;

import cb.smg.directory.CBFlags;
import cb.smg.lock.LockManager;
import cb.smg.pom.POMCacheManager;
import cb.smg.pom.POMDataCache;
import cb.smg.pom.POMDataPool;
import cb.smg.pom.POMPool;
import cb.smg.process.management.CBProcess;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.EmptyStackException;
import java.util.Hashtable;
import java.util.Stack;
import java.util.Vector;

/**
 * Thread local'de tutulan oturum, kullanıcı ve işlem bilgileri.
 */
public class CBSessionInfo implements CBSimpleTypeConstants {
	public CBRecordInfo recordInfo = new CBRecordInfo();

	private CBUserInfo userInfo = new CBUserInfo();

	/**
	 * Holds one CBSessionInfo per thread. An instance set here stays with its thread, which is why
	 * setSessionInfo and releaseResourcesInTrx reset its per-transaction fields.
	 */
	private static ThreadLocal threadInfo = new ThreadLocal();

	private static String SEPERATOR = "-";

	/**
	 * Created by setSessionInfo and set to null by releaseResourcesInTrx, so document requests can
	 * only be added between those two calls.
	 */
	private CBBag documentBag = null;

	private CBBag refreshBag = null;

	/**
	 * urunKodu, urunIslemKodu, urunRefNo, urunIslemRefNo and muhasebeBag act as parallel stacks.
	 * The setters push, urunIslemFinished pops one entry from each, index 0 holds the outermost
	 * value and the top holds the innermost.
	 */
	private Stack urunKodu = new Stack();

	private Stack urunIslemKodu = new Stack();

	/**
	 * Accumulates code pairs as one tilde-separated string; only setSessionInfo resets it.
	 */
	private StringBuffer urunUrunIslemBuffer = null;

	private static String FTM_CHANNEL_CODE = "021";

	private Stack urunRefNo = new Stack();

	private Stack urunIslemRefNo = new Stack();

	private Stack muhasebeBag = new Stack();

	/**
	 * Pushes rather than replaces, so each call opens a nesting level that urunIslemFinished has
	 * to close.
	 */
	public static void setUrunIslemKodu(String newUrunIslemKodu) {
		CBSessionInfo sessionInfo = getSessionInfo();
		sessionInfo.urunIslemKodu.push(newUrunIslemKodu);
	}

	public static String getKullaniciUygKodu() {
		return getSessionInfo().userInfo.getUygKodu();
	}

	public static void setAnaBirimKodu(String newAnaBirimKodu) {
		CBSessionInfo sessionInfo = getSessionInfo();
		// The branch changes only for trxType 1, or on the ATM channel or the FTM_CHANNEL_CODE
		// channel when user info exists; otherwise the call is ignored. The group code is looked
		// up from the new branch code so the two stay consistent.
		if (getTrxType() == 1
				|| (CBSessionInfo.isATM() && sessionInfo.userInfo != null)
				|| (FTM_CHANNEL_CODE.equals(CBSessionInfo.getKanalKodu()) && sessionInfo.userInfo != null)) {
			sessionInfo.userInfo.setAnaBirimKodu(newAnaBirimKodu);
			sessionInfo.userInfo.setSubeGrupKodu(findBrachGroupCode(newAnaBirimKodu));
		}
	}

	public String getReversalTransactionID() {
		return recordInfo.getReversalTransactionID();
	}

	public static void setTransactionID(long sTransactionID) {
		getSessionInfo().recordInfo.setTransactionID(sTransactionID);
	}

	public static void setGiseNo(String newGiseNo) {
		CBSessionInfo sessionInfo = getSessionInfo();
		// Same gate as setAnaBirimKodu, but without the FTM_CHANNEL_CODE case.
		if (getTrxType() == 1 || (CBSessionInfo.isATM() && sessionInfo.userInfo != null)) {
			sessionInfo.userInfo.setGiseNo(newGiseNo);
		}
	}

	public static String getClientIP() {
		return getSessionInfo().userInfo.getClientIP();
	}

	public static String expose() {
		return getSessionInfo().recordInfo.expose();
	}

	public static void setRollbackErrorText(String errText) {
		getSessionInfo().recordInfo.setRollbackErrorText(errText);
	}

	public static String getKullaniciAygKodu() {
		return getSessionInfo().userInfo.getAygKodu();
	}

	public static boolean isLockReleaseNeeded() {
		return getSessionInfo().recordInfo.isLockReleaseNeeded();
	}

	/**
	 * Returns the bottom of the stack, which is the first code pushed, or null when the stack is
	 * empty; getCurrentUrunKodu returns the latest code instead.
	 */
	public static String getUrunKodu() {
		if (getSessionInfo().urunKodu.size() == 0)
			return null;
		return (String) getSessionInfo().urunKodu.elementAt(0);
	}

	public static String getCurrentUrunKodu() {
		// Stack.peek throws EmptyStackException when nothing has been pushed, unlike getUrunKodu,
		// which returns null.
		return (String) getSessionInfo().urunKodu.peek();
	}

	public static String getIslemAltBirimKodu() {
		return getSessionInfo().userInfo.getIslemAltBirimKodu();
	}

	public static void addRefreshBag(CBBag refBag) {
	}

	public static String getGiseNo() {
		return getSessionInfo().userInfo.getGiseNo();
	}

	public static String getSubeTipKodu() {
		return getSessionInfo().userInfo.getSubeTipKodu();
	}

	static CBDate getSBMBatchDate() {
		return getSessionInfo().recordInfo.getSBMBatchDate();
	}

	public static String getRollbackErrorText() {
		return getSessionInfo().recordInfo.getRollbackErrorText();
	}

	public static void setRollbackErrorCodeAndText(int errCode, String errText) {
		getSessionInfo().recordInfo.setRollbackErrorCodeAndText(errCode, errText);
	}

	public Hashtable getPOTLaterUseInfo() {
		return recordInfo.getPOTLaterUseInfo();
	}

	public static void setLockReleaseNeeded(boolean needed) {
		getSessionInfo().recordInfo.setLockReleaseNeeded(needed);
	}

	public static void addDocumentRequest(CBBag docBag) {
		// Appends docBag at an index equal to the current count under key 293, so entries keep
		// their insertion order. documentBag must already have been created by setSessionInfo.
		getSessionInfo().documentBag.put(293, getSessionInfo().documentBag.getSize(293), -1, docBag);
	}

	/**
	 * Lazily creates the calling thread's instance on first access, so this never returns null,
	 * and each thread sees only its own instance.
	 */
	public static CBSessionInfo getSessionInfo() {
		CBSessionInfo sessionInfo = (CBSessionInfo) threadInfo.get();
		if (sessionInfo == null) {
			sessionInfo = new CBSessionInfo();
			threadInfo.set(sessionInfo);
		}
		return sessionInfo;
	}

	public static String getAltBirimKodu() {
		return getSessionInfo().userInfo.getAltBirimKodu();
	}

	public static void setReversalNeeded() {
		getSessionInfo().recordInfo.setReverseNeeded();
	}

	public static void setTrxType(int trxType) {
		getSessionInfo().recordInfo.setTrxType(trxType);
	}

	public static String getKullaniciKodu() {
		return getSessionInfo().userInfo.getKullaniciKodu();
	}

	private static void addUrunUrunIslemInfo(String urunKodu, String urunIslemKodu) {
		CBSessionInfo info = getSessionInfo();
		// The first pair starts the buffer and each later pair is preceded by a tilde, so (X,Y)
		// followed by (Z,W) gives X~Y~Z~W.
		if (info.urunUrunIslemBuffer == null)
			info.urunUrunIslemBuffer = new StringBuffer();
		else
			info.urunUrunIslemBuffer.append("~");
		info.urunUrunIslemBuffer.append(urunKodu);
		info.urunUrunIslemBuffer.append("~");
		info.urunUrunIslemBuffer.append(urunIslemKodu);
	}

	public static void setLastUpdateForRead(long sOID, long sLastUpdate) {
		// Records the version seen on read in the current-I map; a zero OID or a zero timestamp is
		// ignored.
		if (sOID != 0 && sLastUpdate != 0)
			getSessionInfo().recordInfo.getLUCurrentI().put(sOID, sLastUpdate);
	}

	public static String getUrunIslemKodu() {
		if (getSessionInfo().urunIslemKodu.size() == 0)
			return null;
		return (String) getSessionInfo().urunIslemKodu.elementAt(0);
	}

	public static String getCurrentUrunIslemKodu() {
		// Throws EmptyStackException when the stack is empty, unlike getUrunIslemKodu, which
		// returns null.
		return (String) getSessionInfo().urunIslemKodu.peek();
	}

	public static long getLastUpdate(long sOID) throws CBException {
		return getSessionInfo().recordInfo.getLastUpdate(sOID);
	}

	public static void setRollbackErrorCode(int errCode) {
		getSessionInfo().recordInfo.setRollbackErrorCode(errCode);
	}

	public void setPOTLaterUseInfo(String key, String value) {
		recordInfo.setPOTLaterUseInfo(key, value);
	}

	public static int getRollbackErrorCode() {
		return getSessionInfo().recordInfo.getRollbackErrorCode();
	}

	public static boolean isSubeKullanicisi() {
		return getSessionInfo().userInfo.isSubeKullanicisi();
	}

	public static void setLastUpdate(long sOID, long sLastUpdate) {
		// Removes the OID from the current-I map and puts its new timestamp in the previous-I map;
		// as in setLastUpdateForRead, zero values are ignored.
		if (sOID != 0 && sLastUpdate != 0) {
			CBSessionInfo sI = getSessionInfo();
			sI.recordInfo.getLUCurrentI().remove(sOID);
			sI.recordInfo.getLUPreviousI().put(sOID, sLastUpdate);
		}
	}

	public static String getKullaniciInitial() {
		return getSessionInfo().userInfo.getKullaniciInitial();
	}

	public static boolean isFomer() {
		return getSessionInfo().userInfo.isFomer();
	}

	public static String getIslemAnaBirimKodu() {
		return getSessionInfo().userInfo.getIslemAnaBirimKodu();
	}

	public static void clearLastUpdate() {
		CBRecordInfo recInfo = getSessionInfo().recordInfo;
		recInfo.getLUCurrentI().clear();
		recInfo.getLUCurrentII().clear();
		recInfo.getLUPreviousI().clear();
		recInfo.getLUPreviousII().clear();
	}

	public static void setRollback(boolean throwEx) {
	}

	public static String getOrganizasyonTipKodu() {
		return getSessionInfo().userInfo.getOrganizasyonTipKodu();
	}

	public static void setUrunKodu(String newUrunKodu) {
		CBSessionInfo sessionInfo = getSessionInfo();
		sessionInfo.urunKodu.push(newUrunKodu);
	}

	public static String getAnaBirimKodu() {
		return getSessionInfo().userInfo.getAnaBirimKodu();
	}

	public static boolean getThrowException() {
		return getSessionInfo().recordInfo.getThrowException();
	}

	static CBDate getSBMProcessDate() {
		return getSessionInfo().recordInfo.getSBMProcessDate();
	}

	public static void setKanalKodu(String newKanalKodu) {
		CBSessionInfo sessionInfo = getSessionInfo();
		// Only trxType 1 may change the channel, and the channel drives isATM, isInternet and the
		// other channel checks.
		if (getTrxType() == 1) {
			sessionInfo.userInfo.setKanalKodu(newKanalKodu);
		}
	}

	public static String getBatchTableName() {
		return getSessionInfo().recordInfo.getBatchTableName();
	}

	public static long getTransactionID() {
		return getSessionInfo().recordInfo.getTransactionID();
	}

	public static boolean isBaskaSubeAdina() {
		return getSessionInfo().userInfo.isBaskaSubeAdina();
	}

	public static CBBag getDocumentRequests() {
		return getSessionInfo().documentBag;
	}

	public static void setIslemAnaBirimKodu(String newIslemAnaBirimKodu) {
		CBSessionInfo sessionInfo = getSessionInfo();
		// Same gate as setAnaBirimKodu, applied to the operation branch, which also sets the group
		// code from the lookup.
		if (getTrxType() == 1 || (CBSessionInfo.isATM() && sessionInfo.userInfo != null)
				|| (FTM_CHANNEL_CODE.equals(CBSessionInfo.getKanalKodu()) && sessionInfo.userInfo != null)) {
			sessionInfo.userInfo.setIslemAnaBirimKodu(newIslemAnaBirimKodu);
			sessionInfo.userInfo.setSubeGrupKodu(findBrachGroupCode(newIslemAnaBirimKodu));
		}
	}

	public static void performRollbackToOnLU() {
		getSessionInfo().recordInfo.performRollbackToOnLU();
	}

	public static boolean isReversalNeeded() {
		return getSessionInfo().recordInfo.isReverseNeeded();
	}

	public static void addDekontInfo(String fisno, String maker, String verifier) {
		try {
			CBBag inBag, data;
			String doccode;
			int i;
			CBSessionInfo info = getSessionInfo();
			int documentcount = info.documentBag.getSize(293);
			// Walks every document request under key 293; only those whose code under key 5475
			// equals 0006, ignoring case, are changed.
			for (i = 0; i < documentcount; i++) {
				inBag = info.documentBag.get(293, i, -1).toBag();
				if (inBag.existsBagKey(5475)) {
					doccode = inBag.get(5475).toString();
					// 0006 kodlu belgelere fiş numarası ve maker/verifier bilgisi eklenir
					if (doccode.equalsIgnoreCase("0006")) {
						data = inBag.get(5737).toBag();
						// The receipt number under key 1326 is set only when absent, so later
						// calls never overwrite the first value.
						if (!data.existsBagKey(1326)) {
							data.put(1326, fisno);
							inBag.put(5737, data);
							info.documentBag.put(293, i, -1, inBag);
						}

						// Key 7122 is rewritten on every call: the maker alone when it equals the
						// verifier ignoring case, otherwise maker/verifier. For example, u1 and U1
						// give u1, while u1 and u2 give u1/u2.
						data.put(7122, maker
								+ (maker.equalsIgnoreCase(verifier) ? "" : "/" + verifier));
						inBag.put(5737, data);
						info.documentBag.put(293, i, -1, inBag);
					}
				}
			}
		} catch (Exception e) {
			// Any failure, including a missing sub-bag or a null documentBag, stops the loop and
			// is only logged at INFO level.
			CBLogManager.log(CBLogManager.INFO, "CBSessionInfo.addDekontInfo", "Dekont fisno put = " + e.getMessage());
		}
	}

	public static void releaseResourcesInTrx(int trxState) {
		try {
			CBSessionInfo sessionInfo = getSessionInfo();
			long trxID = CBSessionInfo.getTransactionID();
			// The cleanup runs only for an open transaction; with ID 0 it is skipped and only the
			// finally block runs.
			if (trxID != 0) {
				// Locks are released when isLockReleaseNeeded is set, and always for trxType 1.
				if (CBSessionInfo.isLockReleaseNeeded() || CBSessionInfo.getTrxType() == 1) {
					LockManager.releaseTrx(trxID, trxState);
				}
				CBQueryExecuter.releaseAssociated(trxID);
				POMDataPool.release();
				POMPool.release();
				POMCacheManager.releaseSQLParser();
				POMDataCache.getInstance().clear();
				sessionInfo.urunIslemKodu.clear();
				sessionInfo.urunIslemRefNo.clear();
				sessionInfo.urunKodu.clear();
				sessionInfo.urunRefNo.clear();
				sessionInfo.muhasebeBag.clear();
				// documentBag is emptied and then nulled, so addDocumentRequest needs
				// setSessionInfo to run again before it can add anything.
				sessionInfo.documentBag.clear();
				sessionInfo.documentBag = null;
			}
		} catch (Exception ex) {
		} finally {
			// Runs whether or not a release step failed, so the thread is always left with
			// transaction ID 0 and no pending lock release.
			CBSessionInfo.getSessionInfo().setTransactionID(0);
			CBSessionInfo.getSessionInfo().setLockReleaseNeeded(false);
		}
	}

	public static boolean isBranchSelected() {
		return getSessionInfo().userInfo.isBranchSelected();
	}

	public static String getKullaniciEmergency() {
		return getSessionInfo().userInfo.getEmergency();
	}

	public static void performAddSavePointOnLU() {
		getSessionInfo().recordInfo.performAddSavePointOnLU();
	}

	public static boolean isGiseYetkilisi() {
		return getSessionInfo().userInfo.isGiseYetkilisi();
	}

	public static boolean isEODJob() {
		return getSessionInfo().recordInfo.isEODJob();
	}

	private static String getUrunUrunIslemInfo() {
		CBSessionInfo info = getSessionInfo();
		if (info.urunUrunIslemBuffer == null)
			return null;
		return info.urunUrunIslemBuffer.toString();
	}

	public static int getTrxType() {
		return getSessionInfo().recordInfo.getTrxType();
	}

	public static void setSessionInfo(CBBag bag) {
		CBSessionInfo sessionInfo = getSessionInfo();
		// Overwrites the record and user info from the bag, then gives a fresh document bag and
		// empties every stack and the code-pair buffer, so nothing from an earlier transaction on
		// this thread carries over.
		sessionInfo.recordInfo.impose(bag);
		sessionInfo.userInfo.setUserInfo(bag);
		sessionInfo.documentBag = CBBagFactory.createBag();
		sessionInfo.urunKodu.clear();
		sessionInfo.urunIslemKodu.clear();
		sessionInfo.urunUrunIslemBuffer = null;
		sessionInfo.urunRefNo.clear();
		sessionInfo.urunIslemRefNo.clear();
		sessionInfo.muhasebeBag.clear();
	}

	public static String getKanalKodu() {
		return getSessionInfo().userInfo.getKanalKodu();
	}

	public static CBBag getRefreshRequests() {
		return getSessionInfo().refreshBag;
	}

	public static String getKullaniciUnvani() {
		return getSessionInfo().userInfo.getKullaniciUnvani();
	}

	public static void setIslemAltBirimKodu(String newIslemAltBirimKodu) {
		CBSessionInfo sessionInfo = getSessionInfo();
		if (getTrxType() == 1) {
			sessionInfo.userInfo.setIslemAltBirimKodu(newIslemAltBirimKodu);
		}
	}

	public static String getSubeGrupKodu() {
		return getSessionInfo().userInfo.getSubeGrupKodu();
	}

	/**
	 * Reads SUBEGRUPKODU from the PRM_ORGANIZASYON reference data for the row whose
	 * ORGANIZASYONKODU equals bid, at the date given by CBDateFactory.newCBDate. A null bid makes
	 * Hashtable.put throw NullPointerException.
	 */
	private static String findBrachGroupCode(String bid) {
		CBReferenceData data = new CBReferenceData("PRM_ORGANIZASYON");
		Hashtable criteria = new Hashtable();
		criteria.put("ORGANIZASYONKODU", bid);
		CBDate date = CBDateFactory.newCBDate();
		return data.getValue(date, criteria, "SUBEGRUPKODU");
	}

	public static boolean isInternet() {
		String channelCode = CBSessionInfo.getKanalKodu();

		// True only for channel codes 002, 003 and 059.
		if (channelCode.equalsIgnoreCase("002") || channelCode.equalsIgnoreCase("003")
				|| channelCode.equalsIgnoreCase("059")) {
			return true;
		}

		return false;
	}

	public static boolean isCallCenter() {
		String channelCode = CBSessionInfo.getKanalKodu();

		// True only for channel codes 005, 055 and 057.
		if (channelCode.equalsIgnoreCase("005")
				|| channelCode.equalsIgnoreCase("055") || channelCode.equalsIgnoreCase("057")) {
			return true;
		}
		return false;
	}

	public static boolean isATM() {
		String channelCode = CBSessionInfo.getKanalKodu();
		return channelCode.equalsIgnoreCase("007");
	}

	public static boolean isADK() {
		String channelCode = CBSessionInfo.getKanalKodu();

		// Covers the internet, call-center and ATM codes plus 006, 056 and 058, so any channel
		// that passes one of those three checks also passes here.
		if (CBSessionInfo.isInternet() || CBSessionInfo.isCallCenter() || CBSessionInfo.isATM()
				|| channelCode.equalsIgnoreCase("006")
				|| channelCode.equalsIgnoreCase("056") || channelCode.equalsIgnoreCase("058")) {
			return true;
		}

		return false;
	}

	public static long getUrunIslemRefNo() {
		// Returns the outermost reference number, unboxed from the stored Long, or 0 when none has
		// been pushed.
		if (getSessionInfo().urunIslemRefNo.size() == 0)
			return 0L;
		return (Long) getSessionInfo().urunIslemRefNo.elementAt(0);
	}

	public static long getCurrentUrunIslemRefNo() {
		// Throws EmptyStackException when nothing has been pushed; getUrunIslemRefNo returns 0 in
		// that case instead.
		return (Long) getSessionInfo().urunIslemRefNo.peek();
	}

	public static long getUrunRefNo() {
		if (getSessionInfo().urunRefNo.size() == 0)
			return 0L;
		return (Long) getSessionInfo().urunRefNo.elementAt(0);
	}

	public static long getCurrentUrunRefNo() {
		return (Long) getSessionInfo().urunRefNo.peek();
	}

	public static void setUrunIslemRefNo(long newurunIslemRefNo) {
		CBSessionInfo sessionInfo = getSessionInfo();
		sessionInfo.urunIslemRefNo.push(new Long(newurunIslemRefNo));
	}

	public static void setUrunRefNo(long newurunRefNo) {
		CBSessionInfo sessionInfo = getSessionInfo();
		sessionInfo.urunRefNo.push(new Long(newurunRefNo));
	}

	public static void checkUnclosedResources() throws CBException {
		// Does nothing unless resource-closure control is enabled and a transaction is open.
		if (CBFlags.hasResourceClosureControl()) {
			getSessionInfo();
			long trxID = getTransactionID();
			if (trxID != 0) {
				Vector resources = CBQueryExecuter.checkUnclosedResources(trxID);
				if (resources != null) {
					// Drains the returned vector, logging each leftover query name as type 0;
					// leftovers from the POM pool below are logged as type 1.
					while (resources.size() != 0) {
						logUnclosedResources(trxID, (String) resources.remove(0), 0);
					}
				}
				resources = POMPool.checkUnclosedResources(trxID);
				if (resources != null) {
					while (resources.size() != 0) {
						logUnclosedResources(trxID, (String) resources.remove(0), 1);
					}
				}
			}
		}
	}

	private static void logUnclosedResources(long trxID, String resourceName, int type) {
		try {
			CBLogElement logElement = null;
			// type selects the target table: 0 for the query log and 1 for the POM log.
			if (type == 0) {
				logElement = new CBLogElement("INSERT INTO SMG.SMG_UNCLOSED_QUERY_LOG VALUES (?, ?, ?, ?, ?)");
			} else if (type == 1) {
				logElement = new CBLogElement("INSERT INTO SMG.SMG_UNCLOSED_POM_LOG VALUES (?, ?, ?, ?, ?)");
			}
			// The current process's operation name identifies the source, falling back to the
			// server type when the name is null.
			String name = CBProcess.currentProcess().getProcessInfo().islemAdi;
			if (name == null) {
				name = CBFlags.getServerType();
			}
			logElement.setLong(1, trxID);
			logElement.setString(2, name);
			logElement.setString(3, resourceName);
			Date date = new Date();
			SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss");
			String sDate = formatter.format(date);
			// The timestamp is split into two ints: the first eight digits as yyyyMMdd and the
			// last six as HHmmss, so a time of 09:30:05 is stored as 93005.
			logElement.setInt(4, Integer.parseInt(sDate.substring(0, 8)));
			logElement.setInt(5, Integer.parseInt(sDate.substring(8)));
			logElement.sendToLogManager();
		} catch (Exception ce) {
			ce.printStackTrace();
		}
	}

	public static void urunIslemFinished() {
		// Closes one nesting level by popping each of the five stacks on its own. An empty stack
		// is skipped, so an uneven number of pushes does not stop the other stacks from popping.
		CBSessionInfo sessionInfo = getSessionInfo();
		try {
			sessionInfo.urunKodu.pop();
		} catch (EmptyStackException es) {
		}
		try {
			sessionInfo.urunIslemKodu.pop();
		} catch (EmptyStackException es) {
		}
		try {
			sessionInfo.urunRefNo.pop();
		} catch (EmptyStackException es) {
		}
		try {
			sessionInfo.urunIslemRefNo.pop();
		} catch (EmptyStackException es) {
		}
		try {
			sessionInfo.muhasebeBag.pop();
		} catch (EmptyStackException es) {
		}
	}

	public static void setMuhasebeBag(CBBag bag) {
		// Pushes a new bag filled by copyTo, not the caller's bag itself.
		CBBag clone = CBBagFactory.createBag();
		bag.copyTo(clone);
		getSessionInfo().muhasebeBag.push(clone);
	}

	public static CBBag getMuhasebeBag() {
		// With nothing pushed, a new empty bag is returned, so changes made to it are not kept in
		// the session.
		if (getSessionInfo().muhasebeBag.size() == 0)
			return CBBagFactory.createBag();
		return (CBBag) getSessionInfo().muhasebeBag.peek();
	}
}// class CBSessionInfo
