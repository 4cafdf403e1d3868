/*
 * Carries out one cache task on its own thread for CBCacheManager. For a register task, it hands
 * its class and name to the manager's notifyCacheManager. For a refresh task, it clears and
 * refreshes every class registered under classname and writes a framed result message back on the
 * shared socket. The manager creates it with the socket, sets the fields through the setters and
 * then starts it.
 */
package cb.smg.general.utility;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.lang.reflect.Method;
import java.net.Socket;
import java.util.Properties;
import java.util.Vector;

/**
 * @exclude hidden
 */
public class CBCacheWorker implements Runnable {
    Socket sckClient = null;
    Properties properties = new Properties();
    OutputStreamWriter outputStream = null;
    String refreshonly = null;
    String classname = null;
    String mesid = null;
    /**
     * Defaults to a refresh task when setType is not called.
     */
    private int type = CBCacheManager.TYPE_REFRESH_REQUEST;
    Class clazz = null;
    String name = null;
    
    public void setType(int type){
       this.type = type;                
    }
    
    public int getType() {
    	return type;
    }
    
    public void setClass(Class clz){
       clazz = clz;
    }
    
    public void setName(String name){
       this.name = name;
    }
    
    public void run() {
       // Unknown types do nothing.
       switch (type){
           case CBCacheManager.TYPE_REFRESH_REQUEST :
               refreshRequest();
               break;
           case CBCacheManager.TYPE_REGISTER_ALL_REQUEST:
               registerAll();
               break;
           default:
               break;
       }
    }
    
    private void registerAll() {
        CBCacheManager.instance.notifyCacheManager(clazz,name,null);
    }
    
    private void refreshRequest() {
        boolean retval = false;   

        // Reads the manager's shared table; a name with no classes only logs an error and sends no
        // reply.
        Vector vec = (Vector) CBCacheManager.getClassDefinition().get(classname);
        if (vec != null && vec.size() > 0){
        
	        // Locks the class list, so registrations appending to the same Vector wait until the
	        // refresh loop ends.
	        synchronized (vec) { 
	        	try {
	        	// A separate writer on the manager's socket stream; send writes through it.
	        	outputStream = new OutputStreamWriter(sckClient.getOutputStream());
	                for (int i = 0; i < vec.size(); i++) {
	                    Class clazz = (Class) vec.elementAt(i);
	                    if (clazz != null) {
	                        Method mInstance = clazz.getMethod("getInstance", null);
	                        CBCache cache = (CBCache) (mInstance.invoke(null, null));
	                        cache.clearCache();
	                        cache.refresh(refreshonly, false);
	                        // retval keeps only the last class's outcome: with A failing and B
	                        // succeeding the reply is done, with A succeeding and B failing it is
	                        // fail.
	                        retval = cache.refreshSuccess;
	                    } else
	                        retval = false;
	                }
	                StringBuffer records = new StringBuffer();
			// The reply has the form <result id="mesid" type="classname">done</result>, or fail in
			// place of done, and is matched to the waiting notify by its id.
			records.append("<result id=\"");
			records.append(mesid);
			records.append("\" type=\"");
			records.append(classname);
			records.append("\">");
			if (retval)
				records.append("done");
			else
				records.append("fail");
			records.append("</result>"); 
	    		send(records.toString());
	    	} catch (IOException ie) {
	    		CBLogManager.log(CBLogManager.APP_ERROR, "CBCacheManager.executeNotification", "Notification failure. Error -> " + ie.getMessage());
	    	} catch (Exception e) {
			CBLogManager.log(CBLogManager.APP_ERROR, "CBCacheManager.executeNotification", "Notification failure. Error -> " + e.getMessage());
			// Any other failure, including a failed getInstance call, still sends a fail result,
			// so the notifier is not left waiting.
			send("<result id=\"" + mesid + "\" type=\"" + classname + "\">fail</result>");
	    	} 
        } // sync
        } else 
            CBLogManager.log(CBLogManager.APP_ERROR, "CBCacheManager.executeNotification", "Notification failure. Error -> Class Definition not contains" + classname);
    }
    
    
    public CBCacheWorker(Socket socket) {
       sckClient = socket;
    }
    
    
    private void send(String message) {
        try {
            // Uses the same six-digit, zero-padded length header as CBCacheManager.send, written
            // as two writes before one flush.
            char[] charID = {'0', '0', '0', '0', '0', '0'};
            char[] IDLen = String.valueOf(message.length()).toCharArray();
            for (int i = 0; i < IDLen.length; i++)
                charID[6 - IDLen.length + i] = IDLen[i];
            outputStream.write(charID); 	
            outputStream.write(message);
            outputStream.flush();
        } catch (IOException e) {
            CBLogManager.log(CBLogManager.APP_ERROR,"CBCacheManager.send", "Error occured while sending message. Message -> " + message + ", Error -> " + e.getMessage());           
        }
    }


	public String getClassname() {
		return classname;
	}


	public String getMesid() {
		return mesid;
	}


	public String getRefreshonly() {
		return refreshonly;
	}


	public void setClassname(String classname) {
		this.classname = classname;
	}


	public void setMesid(String mesid) {
		this.mesid = mesid;
	}


	public void setRefreshonly(String refresh) {
		this.refreshonly = refresh;
	}
}
