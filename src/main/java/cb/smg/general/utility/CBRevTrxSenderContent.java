/*
 * Carries one logged reversal to its sender thread: retry limit, serialized bag, reversal service
 * name, transaction id, the mode written to the log, and failure keys.
 */
package cb.smg.general.utility;

public class CBRevTrxSenderContent {

	
	
	/**
	 * Bounds the sender's call loop, so zero or less means the service is never called.
	 */
	public int retryCount;
	public String bagContent;
	public String revServiceName;
	public long trxID;
	/**
	 * Null unless set after construction; a failed reversal copies both keys into the result bag.
	 */
	public String key1 = null;
	public String key2 = null;
	public int mRev;
	
	public CBRevTrxSenderContent(long transactionID,int rCount, String bContent, String revServName, int manualRev){
		retryCount = rCount;
		bagContent = bContent;
		revServiceName = revServName;
		trxID = transactionID;
		mRev = manualRev;
	}
	
}
