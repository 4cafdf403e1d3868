package cb.smg.general.utility;

/**
 * 
 * Bu sınıf tüm resource'lar sadece bir thread de tutuluyor ise connection, cursor gibi vb. resource leak
 * olmuyor. Bu sebeple, framework ün handle edebileceği resource lar için timeout kullanılıyor. Bu
 * kullanım yukarıda verilen resource leak durumunun olduğu resource ların kullanıldığı yerlerde doğru 
 * değildir, uygun değildir. 
 *
 */
public class CBTimeoutError extends java.lang.Error
{

    /**
     * Extends Error, so catch (Exception) blocks do not catch it. The no-arg constructor leaves
     * errID at 0, which none of the checks match.
     */
    int errID = 0;
    public static int ESI_TIMEOUT = 1209;
    public static int LM_TIMEOUT = 1210;
    public CBTimeoutError()
    {
        super();
    }

    /**
     * The checks recognise 1205 as transaction, 1208 as query, 1209 as ESI and 1210 as LM.
     */
    public CBTimeoutError(int errID)
    {
        this.errID = errID;
    }

    public boolean isLMTimeout()
    {
        if(errID == LM_TIMEOUT)
            return true;
        else
            return false;
    }

    public boolean isTransactionTimeout()
    {
        if(errID == 1205)
            return true;
        else
            return false;
    }

    /**
     * Always creates code 1205. The type letter comes from the first check that matches, and any
     * unmatched id reports "LT".
     */
    public CBException toCBException()
    {
        CBBag bagException = CBBagFactory.createBag();
        String message = "\nTransaction ID = " +CBSessionInfo.getSessionInfo().getTransactionID()+
                "\nType = " +
                (isTransactionTimeout()?"TT":isQueryTimeout()?"QT":isESITimeout()?"ET":"LT");
        bagException.put(8, message);
        return new CBException(CBSMGExceptions.TRANSACTION_TIMEOUT,bagException);
    }
    public boolean isQueryTimeout()
    {
        if(errID == 1208)
            return true;
        else
            return false;
    }
    public boolean isESITimeout()
    {
        if(errID == ESI_TIMEOUT)
            return true;
        else
            return false;
    }
}
