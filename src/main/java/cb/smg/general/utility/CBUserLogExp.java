/*
 * Plain holder for one logged exception entry: transaction id, date and time strings, message,
 * return code and service name, each with a getter and setter and no validation.
 */
package cb.smg.general.utility;

/**
 * This class holds a logged transaction exception entry.
 * 
 */
public class CBUserLogExp
{
  /**
   * Zero until setTrxID is called; the String fields start as null.
   */
  private long trxID;
  private String date;
  private String time;
  private String message;
  private int returnCode;
  private String serviceName;



  public String getDate()
  {
    return date;
  }

  public void setTrxID(long newTrxID)
  {
    trxID = newTrxID;
  }

  public String getMessage()
  {
    return message;
  }

  public int getReturnCode()
  {
    return returnCode;
  }

  public long getTrxID()
  {
    return trxID;
  }

  public void setDate(String newDate)
  {
    date = newDate;
  }

  public void setMessage(String newMessage)
  {
    message = newMessage;
  }

  public String getTime()
  {
    return time;
  }

  public void setReturnCode(int newReturnCode)
  {
    returnCode = newReturnCode;
  }

  public void setTime(String newTime)
  {
    time = newTime;
  }

      public void setServiceName(String newServiceName)
  {
    serviceName = newServiceName;
  }

   public String getServiceName()
  {
    return serviceName;
  }
}
