package cb.smg.general.utility;

import java.util.Hashtable;
import java.util.StringTokenizer;

public class CBRecordInfo {
    
    // Master Table Records
    private CBHashTableLL lUPreviousI = new CBHashTableLL();
    private CBHashTableLL lUCurrentI = new CBHashTableLL();
    private CBHashTableLL lUPreviousII = new CBHashTableLL();
    private CBHashTableLL lUCurrentII = new CBHashTableLL();      
    
    private boolean throwException = false;
    private boolean reverseNeeded = false;
    private String reversalTransactionID = "0";
    private long transactionID = 0;
    
    private static String SEPERATOR = "-";
    
    private int trxType;
    private int rollbackErrorCode;
    private String rollbackErrText = null;
    private String batchTableName = null;
    
    private boolean lockReleaseNeeded = false;
    private boolean eodJob = false;
    private Hashtable totInfo = null;
    private CBDate sbm_processDate = null;
    private CBDate sbm_batchDate = null;
    
    /**
	 * @return Returns the last updated value for the given OID, or 0 if none is known.
	 */
	public long getLastUpdate (long sOID) throws CBException {
		
		// Order is previous I, previous II, current I, current II; a value of 0 counts as not
		// found, so the first nonzero match wins even if a current table holds a different value.
		long lastUpdated = lUPreviousI.get(sOID);
		if (lastUpdated == 0 && lUPreviousII.size() > 0)
			lastUpdated = lUPreviousII.get(sOID);
		
		if (lastUpdated == 0)
			lastUpdated = lUCurrentI.get(sOID);
		
		if (lastUpdated == 0 && lUCurrentII.size() > 0)
			lastUpdated = lUCurrentII.get(sOID);
		
        return lastUpdated;
    }
	/**
	 * @param newRollbackErrorCode The rollbackErrorCode to set.
	 */
	public void setRollbackErrorCode(int newRollbackErrorCode) {
		rollbackErrorCode = newRollbackErrorCode;
	}
    /**
     * @return Returns the value of reversalTransactionID
     */
    public String getReversalTransactionID() {
        return reversalTransactionID;
    }        
    
    public void setPOTLaterUseInfo (String key, String value) {
        // The table is created on first use and dropped again by impose; Hashtable rejects a null
        // key or value with NullPointerException.
        if (totInfo == null) 
            totInfo = new Hashtable();
        totInfo.put(key, value);
    }
    
    public void setTransactionID (long newTransactionID) {
	this.transactionID = newTransactionID;
    }

	/**
	 * @return Returns the rollbackErrorCode.
	 */
	public int getRollbackErrorCode() {
		return rollbackErrorCode;
	}

	public String expose () {
        CBHashTableLL previous = lUPreviousI;
        CBHashTableLL current = lUCurrentI;
        
        if (lUPreviousII.size() > 0) {
            for (CBHashEnumeration enumeration = lUPreviousI.keys(); enumeration.hasMoreElements(); ) {
                long sOID = enumeration.nextElement();
                long sLastUpdated = lUPreviousI.get(sOID);
                // Transfer all records of previousI into previousII
                lUPreviousII.put (sOID, sLastUpdated);
            }
            previous = lUPreviousII;
        }
        
        if (lUCurrentII.size() > 0) {
            for (CBHashEnumeration enumeration = lUCurrentI.keys(); enumeration.hasMoreElements(); ) {
                long sOID = enumeration.nextElement();
                long sLastUpdated = lUCurrentI.get(sOID);
                lUCurrentII.put (sOID, sLastUpdated);
            }
            current = lUCurrentII;
        }       
        // Current entries then overwrite previous ones; with previous I {5=100}, current I {5=120,
        // 7=90} and level II empty, previous becomes {5=120, 7=90}.
        for (CBHashEnumeration enumeration = current.keys(); enumeration.hasMoreElements(); ) {
            long sOID = enumeration.nextElement();
            long sLastUpdated = current.get(sOID);
            // Current values override the previous ones
            previous.put (sOID, sLastUpdated);
        }

		// Each pair is written as OID, separator, value, separator, so that map gives
		// "5-120-7-90-" in enumeration order, trailing separator included.
		StringBuffer buffer = new StringBuffer();
		for (CBHashEnumeration enumeration = previous.keys(); enumeration.hasMoreElements(); ) {
			long sOID = enumeration.nextElement();
			long sLastUpdated = previous.get(sOID);
			buffer.append(sOID);
			buffer.append(CBRecordInfo.SEPERATOR);
			buffer.append(sLastUpdated);
			buffer.append(CBRecordInfo.SEPERATOR);
		}
		
		previous = null;
		current = null;
		// clear empties all four tables, so a second expose returns an empty string.
		clear();
		return buffer.toString();
    }
    
    public void setRollbackErrorText (String newErrText) {
	this.rollbackErrText = newErrText;
    }
    
    public void setReverseNeeded () {
	reverseNeeded = true;
    }
    
    public boolean getThrowException () {
    	return throwException;
    }
        
    public boolean isLockReleaseNeeded() {
        return lockReleaseNeeded;
    }
    
    /**
     * Leaves rollbackErrText, totInfo, eodJob, both SBM dates, lockReleaseNeeded and transactionID
     * as they are; impose also resets the first five of these, but unlike clear it keeps trxType.
     */
    public void clear () {
        throwException = true;
	reverseNeeded = false;
	batchTableName = null;
	reversalTransactionID = "0";
	rollbackErrorCode = 4;
	batchTableName = null;
		   trxType = 0;
		   this.lUPreviousI.clear();
		   this.lUPreviousII.clear();
		   this.lUCurrentI.clear();
		   this.lUCurrentII.clear();
    }

    public CBDate getSBMProcessDate () {
        return sbm_processDate;
    }

    public CBDate getSBMBatchDate () {
        return sbm_batchDate;
    }

	public String getRollbackErrorText () {
	return rollbackErrText;
    }
    
    String getBatchTableName () {
	return batchTableName;
    }
    
	 public void setRollbackErrorCodeAndText (int newRollbackErrorCode, String errText) {
		rollbackErrorCode = newRollbackErrorCode;
		rollbackErrText = errText;
    }

	public long getTransactionID () {
		return transactionID;
	}
	
    /**
     * Returns the live table, so changes by the caller alter this record's state directly.
     */
    public CBHashTableLL getLUCurrentI () {
        return lUCurrentI;
    }
    
    public void performRollbackToOnLU () {
        lUCurrentI.clear();
        lUPreviousI.clear(); 
    }

    public Hashtable getPOTLaterUseInfo () {
        return totInfo;
    }
    
    public void setLockReleaseNeeded (boolean needed) {
        lockReleaseNeeded = needed;
    }
        
    public boolean isReverseNeeded() {
    	return reverseNeeded;
    }
    
    public CBHashTableLL getLUCurrentII () {
        return lUCurrentII;
    }
            
    public CBHashTableLL getLUPreviousII () {
        return lUPreviousII;
    }
    
    public void performAddSavePointOnLU () {
        
        for (CBHashEnumeration enumeration = lUPreviousI.keys(); enumeration.hasMoreElements(); ) {
            long sOID = enumeration.nextElement();
            long sLastUpdated = lUPreviousI.get(sOID);
            lUCurrentII.remove (sOID);
            lUPreviousII.put (sOID, sLastUpdated);            
        }
        
        for (CBHashEnumeration enumeration = lUCurrentI.keys(); enumeration.hasMoreElements(); ) {
            long sOID = enumeration.nextElement();
            long sLastUpdated = lUCurrentI.get(sOID);
            lUCurrentII.put (sOID, sLastUpdated);            
        }
        
        lUCurrentI.clear();
        lUPreviousI.clear();
    }
    
    public CBHashTableLL getLUPreviousI () {
        return lUPreviousI;
    }
    
    public boolean isEODJob() {
        return eodJob;
    }
    
    void setBatchTableName (String newBatchTableName) {
	batchTableName = newBatchTableName;
    }
    
	public void setTrxType(int newTrxType) {
		trxType = newTrxType;
	}

	public int getTrxType() {
		return trxType;
	}	
	
	/**
	 * This method is used to set the eodJob.
	 */
	public void setEODJob (boolean eod) {
        eodJob = eod;
    }
	
	/**
	 * This method is used to set the reversalTransactionID.
	 */
	public void setReversalTransactionID(String newReversalTransactionID) {
        reversalTransactionID = newReversalTransactionID;
    }
    
    public void impose(CBBag bag) {
        try {
            // Fields are reset first, so a failure while reading the bag leaves the defaults plus
            // whatever was read before it.
            throwException = true;
        	reverseNeeded = false;
            batchTableName = null;
	    	totInfo = null;
            reversalTransactionID = "0";
			rollbackErrorCode = 4;
			rollbackErrText = null;
            eodJob = false;
                        
            sbm_processDate = null;
            sbm_batchDate = null;
            
            lUPreviousI.clear();
            lUPreviousII.clear();
            lUCurrentI.clear();
            lUCurrentII.clear();
            
            // Keys 8893 and 4642 are removed from the bag once read; 719, 3798 and 9587 are left
            // in it.
            if (bag.existsBagKey (8893)) {
                setEODJob (bag.get (8893).toBoolean());
                bag.remove (8893);
            }
            else {
                setEODJob (false);
            }
            
            // OID / last updated pairs separated by SEPERATOR
            if (bag.existsBagKey (4642)) {
                String sValue = bag.get (4642).toString();
                
                // StringTokenizer skips empty tokens, so the trailing separator from expose is
                // harmless: "5-120-7-90-" loads 5=120 and 7=90 into previous II. An odd token
                // count or a non-numeric token throws, and the catch below swallows it, keeping
                // the pairs already loaded.
                StringTokenizer st = new StringTokenizer(sValue, CBRecordInfo.SEPERATOR);
                while (st.hasMoreTokens ()) {
                	long sOID = Long.parseLong(st.nextToken());
                	long sLastUpdated = Long.parseLong(st.nextToken());
                	lUPreviousII.put (sOID, sLastUpdated);
                }
                bag.remove (4642);
            }

            if (bag.existsBagKey (719)) {
                reversalTransactionID = bag.get (719).toString();
            }
            // trxType is not reset by impose, so it must be set before this call for the batch
            // fields to be read.
            if (getTrxType() == 1) {
                if (bag.existsBagKey (3798)) {
                    batchTableName = bag.get (3798).toString();
                }
                if (bag.existsBagKey (9587)) {
                    sbm_processDate = bag.get(9587).toCBDate(); 
                    // A holiday process date moves the batch date to the next working date;
                    // otherwise both dates are equal.
                    if (sbm_processDate.isHoliday()) {
                        sbm_batchDate = sbm_processDate.getNextWorkingDate(); 
                    } else
                        sbm_batchDate = sbm_processDate;
                }
            }
        } catch(Exception exception){
	}
    }
}
