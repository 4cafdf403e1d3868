package cb.smg.general.utility;

/**
 * Each finished sender writes its result to the reversal log; with an indicator, it also reports
 * any failure back to the waiting caller.
 */
public class CBRevTrxSender implements Runnable, CBTSMConstants{

	
	CBRevTrxSenderContent content = null;	

	Thread thread = null;

	CBRevTrxSenderAgent.Indicator indicator = null;

	
	/**
	 * Gets the thread.
	 * Bu methot, threadi geri donderir
	 * 
	 * @return Thread
	 */
	public Thread getThread(){
		return thread;
	}


	public void stop(){}

	public void run(){
		if(content != null){
			boolean esiResult = false;
			CBBag inBag = null;
			int counter = 0;
			int status = STAT_SEND_REV_TO_ESI_FAILED;
			try{
				int returnCode = 0;
				if(content.revServiceName != null){
					inBag = CBBagFactory.createBag(content.bagContent);
					// With a retryCount of 0 or less no call is made, so counter stays 0 and
					// status stays 3.
					while(counter < content.retryCount && !esiResult){
						try{
							returnCode = CBCaller.callESIForReversal(content.revServiceName, inBag);
						}catch(Exception e){
							// Cagri hatasi basarisiz deneme olarak sayilir
							returnCode = -1;
						}
						counter++;
						esiResult = (returnCode == 0 || returnCode == ESICallerPooled.ERR_REV_ALREADY_REVERSED || returnCode == ESICallerPooled.ERR_REV_ORIGINAL_NOT_FOUND); // 70018 ve 70017 de basarili reversal olarak kabul edilir
						if (returnCode == 0) 
							status = STAT_SEND_REV_TO_ESI_SUCC;
						else if (returnCode == ESICallerPooled.ERR_REV_ALREADY_REVERSED) 
							status = STAT_ALREADY_REVERSED;	
						else if (returnCode == ESICallerPooled.ERR_REV_ORIGINAL_NOT_FOUND) 
							status = STAT_ORIGINAL_NOT_FOUND;
					}
				}
			}catch(Exception e){
				CBLogManager.logException(CBLogManager.SYS_ERROR,"CBRevTrxSender.run",e.getClass().getName(), 0,e.getMessage(), null);
			}
			try{
				// Runs whether or not the reversal succeeded; status 3 means no attempt returned
				// 0, 70017 or 70018.
				CBRevTrxLogger.updateLog(inBag.get(719).toSimpleLong(),content.trxID,status,counter,content.mRev);				
			}catch(Exception e){
				CBLogManager.logException(CBLogManager.SYS_ERROR,"CBRevTrxSender.run",e.getClass().getName(), 0,e.getMessage(), null);
			}
			if(indicator!=null){
				synchronized(indicator.autoRevLock){
					if(!esiResult){
						// Each failed record appends one row under 2236 at index size; holding
						// autoRevLock keeps concurrent senders from taking the same index.
						int size = indicator.bag.getSize(2236);
						indicator.bag.put(2236,size,2239,content.key1);
						indicator.bag.put(2236,size,2240,content.key2);
					}
					// Counted down under autoRevLock after the keys are added, so the waiting caller
					// sees neither a zero count before them nor misses this notify.
					indicator.revSenderIndicator(-1);
					indicator.autoRevLock.notify();
				}
			}
		}
		CBRevTrxSenderAgent.getInstance().removeSender(this);
	}
	
	public void start(){
		thread = new Thread(this, "ReversalSender");
		thread.start();
	}

}
