/*
 * Sends bags to external systems through one static pool of socket senders and parses the replies
 * back into bags. Host, port, socket count and debug settings come from CBFlags when the class
 * loads. call adds a message id if it is absent, serializes the bag, picks a timeout by channel,
 * sends it and builds a reply bag; pool failures and null replies become CBException. stopSenders
 * releases the pool's connections and returns its threads.
 */
package cb.smg.general.utility;

import cb.esi.connection.client.Senders;
import cb.esi.connection.util.Debug;
import cb.esi.connection.util.PooledException;
import cb.esi.connection.util.PooledExceptionRollBack;
import cb.smg.directory.CBFlags;

import java.io.PrintWriter;

/**
 * This class is a bridge class for communication with external systems.
 *
 */
public class ESICallerPooled
{

    /**
     * Of these codes, only ERR_TIMOUT is thrown in this class.
     */
    public static final int RC_OK = 0;
    public static final int ERR_TIMOUT = 70001;
    public static final int ERR_CONNECTION = 70002;
    public static final int ERR_MSG_LENGTH = 70003;
    public static final int ERR_MSG_VERSION = 70004;
    public static final int ERR_XML_PARS = 70005;
    public static final int ERR_MSG_FIELD_REQUIRED = 70006;
    public static final int ERR_DB_ACCESS = 70007;
    public static final int ERR_INTERNAL = 70008;
    public static final int ERR_NOT_AUTORIZED_SERVIS = 70009;
    public static final int ERR_NOT_DEFINED_SERVIS = 70010;
    public static final int ERR_MSG_READING_HEADER = 70011;
    public static final int ERR_CHANNEL_DRIVER_NOT_DEFINED = 70012;
    public static final int ERR_SEND_REJECT_THRESHOLD_EXCEEDED = 70013;
    public static final int ERR_RECEIVE_REJECT_THRESHOLD_EXCEEDED = 70014;
    public static final int ERR_CHANNEL_LISTENER_DRIVER_NOT_DEFINED = 70015;
    public static final int ERR_COULD_NOT_REFRESH_PARAMETERS = 70016;
    public static final int ERR_REV_ORIGINAL_NOT_FOUND = 70017;
    public static final int ERR_REV_ALREADY_REVERSED = 70018;
    /**
     * Compared with the channel id from bag key 3949 to choose the file-transfer timeout over the
     * general one.
     */
    public static final String CHANNEL_ID_FILE_TRANSFER = "021";
    private static String host = CBFlags.getExternalSystemsHost();
    private static int port = Integer.parseInt(CBFlags.getExternalSystemsPort());
    private static int connectionCount = CBFlags.getExternalSystemsSocketCount();
    private static int debugLevel = CBFlags.getExternalSystemsDebugLevel();
    private static String debugFile = CBFlags.getExternalSystemsDebugFile();
    /**
     * Built during static initialization from the fields above, so they must be declared before
     * it.
     */
    private static Senders senders = new Senders("NONE", host, port, connectionCount);
    private static PrintWriter output = null;

    public static Thread[] stopSenders()
    {
        senders.releaseConnections();
        return senders.getThreads();
    }

    static
    {
        Debug.setDebugLevel(CBFlags.getExternalSystemsDebugLevel());
        Debug.setLogFileName(CBFlags.getExternalSystemsDebugFile());
    }

    /**
     * Writes a message to the ESI debug log.
     *
     */
    public static void debug(String debugStr)
    {
        Debug.print(4, debugStr);
    }

    public static CBBag call(String sServiceName, CBBag bag)
            throws CBException
    {
        Debug.setDebugLevel(CBFlags.getExternalSystemsDebugLevel());
        Debug.setLogFileName(CBFlags.getExternalSystemsDebugFile());
        CBBag inBag = null;
        String inStr = null;
        String channelID = bag.get(3949).toString();
        // Key 719 gets a fresh OID only when the caller gave none, so an existing id is kept.
        if (!bag.existsBagKey(719))
        {
            bag.put(719, CBOIDFactory.getOID());
        }
        // Serialized after the id is added, so the sent string carries it.
        String outStr = String.valueOf(bag.expose());
        debug(new StringBuffer().append("MESSAGE SENT TO ESI\n").append(bag.toString()).toString());
        try
        {
            if (channelID.equals(CHANNEL_ID_FILE_TRANSFER))
            {
                inStr = senders.sendMessage(outStr, CBFlags.getExternalSystemsTimeoutFLTR());
            }
            else
            {
                inStr = senders.sendMessage(outStr, CBFlags.getExternalSystemsTimeoutGeneral());
            }
        }
        catch (PooledExceptionRollBack pollRollBackEx)
        {
            // A rollback failure is logged and reported as a timeout; the other pool failure below
            // is not logged.
            CBLogManager.logException(CBLogManager.SYS_ERROR, "ESICallerPooled.call", pollRollBackEx.getClass().getName(), 0, pollRollBackEx.getMessage(), null);
            throw new CBException(ERR_TIMOUT, null);
        }
        catch (PooledException pollEx)
        {
            throw new CBException(CBSMGExceptions.ESI_CALL_ERROR, null);
        }
        // A null reply is debug-logged and thrown as a call error rather than returned as an empty
        // bag.
        if (inStr != null)
        {
            inBag = CBBagFactory.createBag();
            inBag.impose(inStr.toCharArray());
            debug(new StringBuffer().append("MESSAGE GET FROM ESI\n").append(inBag.toString()).toString());
        }
        else
        {
            CBException cbEx = new CBException(CBSMGExceptions.ESI_CALL_ERROR, null);
            debug(new StringBuffer().append("MESSAGE GET FROM ESI:Exception \n").append(cbEx.toString()).toString());
            throw cbEx;
        }
        return inBag;
    }
}
