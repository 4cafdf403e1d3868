package cb.smg.general.utility;

import cb.smg.directory.CBFlags;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Vector;

public class CBRevTrxSenderAgent {
	
	private static CBRevTrxSenderAgent trxAgent = null;

	/** Sql to get reversal log records */
	private final static String selectRLogSql = "SELECT * FROM SMG.SMG_REVERSAL_LOG WHERE TRXID = ? AND STATUS =?";
	
	/** Sql to get bag contents */
	private final static String trxBagInfoSql = "SELECT BAGCONTENT FROM SMG.SMG_REVERSAL_BAG_LOG WHERE CTRXID = ? ORDER BY PARTNUM ASC";
	
	
	private Vector allSenders = null;
	
	static{
		// The instance is built once when the class loads, before getInstance can be called.
		if(trxAgent == null){
			trxAgent = new CBRevTrxSenderAgent();
			trxAgent.allSenders = new Vector();
		}
	}
	
	
	public class Indicator{
		public Object autoRevLock = new Object();
		public Object lock = new Object();
		public int revSenderIndicator = 0;
		public CBBag bag = CBBagFactory.createBag();
		
		public void revSenderIndicator(int n){
			synchronized(lock){
				revSenderIndicator+=n;
			}
		}
	}

	
	/** 
	 * Loglanan reversal kayitlarini okuyup her biri icin reversal rutinini cagirdigimiz methottur.
	 *   
	 * @param trxID
	 */
	
	public void sendReversal(long trxID, int manualRev) {
		
		Connection conn = null;
		PreparedStatement pStmt = null;
		PreparedStatement pStmt1 = null;
		ResultSet rs = null;
		ResultSet rs1 = null;
		try{
			conn = CBDataSource.getConnectionNew();
			
			pStmt = conn.prepareStatement(selectRLogSql); // SMG.SMG_REVERSAL_LOG daki kayitlari bul
			pStmt.setLong(1, trxID);
			// Only log records with status 1 are picked up.
			pStmt.setInt(2, CBTSMConstants.STAT_SEND_REV_TO_ESI);
			rs = pStmt.executeQuery();

			while(rs.next()){
				String cTrxID = rs.getString("CTRXID");
				int retryCount = rs.getInt("RETRYCOUNT");
			
				try{
					String bagContent = "";
					pStmt1 = conn.prepareStatement(trxBagInfoSql); // SMG.SMG_REVERSAL_LOG daki CTRXID ile SMG_REVERSAL_BAG_LOG dan butunu donsun
					pStmt1.setString(1, cTrxID);
					rs1 = pStmt1.executeQuery();

					// Parts are joined in PARTNUM order; null parts are skipped, and a record with
					// no parts yields empty bag content.
					while (rs1.next()) {
						String part = rs1.getString("BAGCONTENT");
						if (part != null)
							bagContent = new StringBuffer(bagContent).append(part).toString();
					}
					
					String serviceName = rs.getString("SERVICENAME");
					
					CBBag bag = CBBagFactory.createBag();
					bag.impose(bagContent.toCharArray());
					bag.put(3355, "REV"); // REV tokeni eklenir
					bag.setServiceName(serviceName);
					
					CBRevTrxSender rTS = new CBRevTrxSender();
					rTS.content = new CBRevTrxSenderContent (trxID, retryCount,String.valueOf(bag.expose()), serviceName,manualRev);
					// Each record gets its own thread, and this method returns without waiting for
					// them; the sender removes itself from allSenders when run ends.
					allSenders.add(rTS);
					rTS.start();
				}catch(Exception e){
					String message = new StringBuffer("Excpt Message : ").append(e.getMessage()).append(" TRXID : ").append(trxID).toString();
					CBLogManager.logException(CBLogManager.SYS_ERROR,"CBRevTrxSenderAgent.sendReversal",e.getClass().getName(), 0,message, null);		
					e.printStackTrace();
					// A record whose sender could not be started is logged with status 4 and zero
					// attempts.
					CBRevTrxLogger.updateLog(Long.parseLong(cTrxID),trxID,CBTSMConstants.STAT_PREP_REV_MSG_TO_ESI_FAILED,0,manualRev);
				}finally{
					CBDataSource.closeResultSet(rs1);
					CBDataSource.closeStatement(pStmt1);
				}				
			}
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			CBDataSource.closeResultSet(rs);
			CBDataSource.closeStatement(pStmt);			
			CBDataSource.closeConnection(conn);
		}
	}
		
	
	/**
	 * Bos bir thread dizisi doner.
	 */
	public Thread[] getThreads(){
		return new Thread[0];
	}
	
	
	 /**
	  * Bu methot sendReversal'in aksine, tum reversallarin bitmesini bekler ve basarisiz olan
	  * reversallarin key'lerini bir bag'de donmektedir
	  * 
	  * @param trxID
	  * @return CBBag basarisiz reversallarin key'lerinin donulecegi bag
	  */
	 public CBBag sendReversalAndGetResults(long trxID) throws CBException {
	  
	  Connection conn = null;
	  PreparedStatement pStmt = null;
	  PreparedStatement pStmt1 = null;
	  ResultSet rs = null;
	  ResultSet rs1 = null;
	  // Passed as the mRev value of every record handled here, in place of a caller-supplied
	  // manualRev.
	  int autoReverse = 2;
	  Indicator indicator = new Indicator();
	  
	  try{
	   conn = CBDataSource.getConnectionNew();
	   
	   pStmt = conn.prepareStatement(selectRLogSql); // SMG.SMG_REVERSAL_LOG daki kayitlari bul
	   pStmt.setLong(1, trxID);
	   pStmt.setInt(2, CBTSMConstants.STAT_SEND_REV_TO_ESI);
	   rs = pStmt.executeQuery();
	   
	   while(rs.next()){
	    String cTrxID = rs.getString("CTRXID");
	    int retryCount = rs.getInt("RETRYCOUNT");
	   
	    try{
	     String bagContent = "";
	     pStmt1 = conn.prepareStatement(trxBagInfoSql); // SMG.SMG_REVERSAL_LOG daki CTRXID ile SMG_REVERSAL_BAG_LOG dan butunu donsun
	     pStmt1.setString(1, cTrxID);
	     rs1 = pStmt1.executeQuery();
	   
	     while (rs1.next()) {
	      String part = rs1.getString("BAGCONTENT");
	      if (part != null)
	       bagContent = new StringBuffer(bagContent).append(part).toString();
	     }
	   
	     String serviceName = rs.getString("SERVICENAME");
	     
	     CBBag bag = CBBagFactory.createBag();
	     bag.impose(bagContent.toCharArray());
	     bag.put(3355, "REV"); // REV tokeni eklenir
	     bag.setServiceName(serviceName);
	     
	     CBRevTrxSender rTS = new CBRevTrxSender();
	     rTS.content = new CBRevTrxSenderContent (trxID, retryCount,String.valueOf(bag.expose()), serviceName,autoReverse);
	     rTS.content.key1 = rs.getString("KEY1");
	     rTS.content.key2 = rs.getString("KEY2");
	     rTS.indicator = indicator;
	     allSenders.add(rTS);
	     rTS.start();
	     
	     // Counted after start, so a fast sender may decrement first; the total is checked only
	     // after all records are started.
	     indicator.revSenderIndicator(1);
	    }
	    catch(Exception e){
	     String message = new StringBuffer("Excpt Message : ").append(e.getMessage()).append(" TRXID : ").append(trxID).toString();
	     CBLogManager.logException(CBLogManager.SYS_ERROR,"CBRevTrxSenderAgent.sendReversal",e.getClass().getName(), 0,message, null); 
	     e.printStackTrace();
	     // Such a record gets status 4, but its keys are not added to the returned bag.
	     CBRevTrxLogger.updateLog(Long.parseLong(cTrxID),trxID,CBTSMConstants.STAT_PREP_REV_MSG_TO_ESI_FAILED,0,autoReverse);
	    }finally{
	     CBDataSource.closeResultSet(rs1);
	     CBDataSource.closeStatement(pStmt1);
	    
	    } 
	   }
	   // Rechecks the count under autoRevLock after every notify or timeout; a timeout that halves
	   // to 0 waits until a notify.
	   synchronized(indicator.autoRevLock){
	    while(indicator.revSenderIndicator>0){
	     try{
	      indicator.autoRevLock.wait(CBFlags.getOLTPTrxTimeOut()/2);
	     }
	     catch(Exception e){     
	     }     
	    }
	   }
	  }
	  catch(Exception e){
	   e.printStackTrace();
	   // The log could not be read, so which reversals failed is unknown.
	   CBBag errorBag = CBBagFactory.createBag();
	   errorBag.put(8,e.getMessage());
	   throw new CBException(CBSMGExceptions.REVERSAL_EXECUTION_ERROR,errorBag);
	  }
	  catch(Throwable e){
	  }
	  finally{
	   CBDataSource.closeResultSet(rs);
	   CBDataSource.closeStatement(pStmt); 
	   CBDataSource.closeConnection(conn);
	  }
	  
	  // Holds KEY1 and KEY2 of each failed reversal as rows under 2236, fields 2239 and 2240;
	  // empty when no sender failed.
	  return indicator.bag;  
	 }


	/**
	 * Gets the single instance of CBRevTrxSenderAgent.
	 * Bu methot, CBRevTrxSenderAgent'in singleton implementasyonunu saglar.
	 * 
	 * @return single instance of CBRevTrxSenderAgent
	 */
	public static CBRevTrxSenderAgent getInstance(){
		return trxAgent;
	}
	
	
	private CBRevTrxSenderAgent(){
	}

	
	/**
	 * Removes the sender.
	 * Bu methot, calisan thread'in bittigini haber etmekle gorevlidir. 
	 * 
	 * @param sender the sender
	 */
	public void removeSender(CBRevTrxSender sender){
		// Called by each sender as the last step of run, even when it had no content.
		allSenders.remove(sender);
	}
	
	
	/**
	 * Gets the number of active senders.
	 * Bu methot, aktif threadlerin sayisini geri donderir. 
	 * 
	 * @return the number of active senders
	 */
	public int getNumberOfActiveSenders(){
		return allSenders.size();
	}
	
	
	public void stop(){
	}
	
}
