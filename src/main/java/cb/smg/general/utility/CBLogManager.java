/*
 * Builds one-line log messages and prints them to standard output or standard error, depending on
 * the severity and the static enable flags. It also routes CBLogElement records either to a
 * background CBDBLogger or straight to the database. Every text line starts with a header from
 * formatHeader, which holds the tag, severity, source and a timestamp. log(CBLogElement) first
 * runs control, which rejects any element whose SQL begins with DROP, CREATE or TRUNCATE. It then
 * queues the element on the logger, starting that logger on first use, or persists it at once.
 */
package cb.smg.general.utility;


import java.sql.Connection;
import java.text.SimpleDateFormat;
import java.util.Date;

public class CBLogManager
{
   /**
    * SimpleDateFormat is not thread-safe, so formatHeader locks on this instance around each
    * format call.
    */
   private static final SimpleDateFormat dFormat = new SimpleDateFormat("dd/MM/yyyy-HH:mm:ss:SSS");
   private static final String ERROR_TAG = "ERROR";
   private static final String INFO_TAG = "INFO";

   /**
    * log(int, ...) handles only these four severity codes; any other value builds a header with
    * the ERROR tag and prints nothing.
    */
   public static final int APP_ERROR = 1;
   public static final int SYS_ERROR = 2;
   public static final int SYS_ERROR_CRITICAL = 3;
   public final static int INFO = 11;

   /**
    * The field is volatile so that the unlocked null check in log(CBLogElement) sees an instance
    * published by the synchronized startDBLogger.
    */
   private static volatile CBDBLogger dbLogger = null;

   public static boolean detailEnabled = false;
   public static boolean infoEnabled = true;
   public static boolean errEnabled = true;

   private static String insertControlLogSql = "INSERT INTO SMG.LOGMANAGER_LOG VALUES (?, ?, ?, ?)";

   /**
    * The null check runs under the class lock, so callers racing on their first element create and
    * start only one logger.
    */
   private static synchronized void startDBLogger()
   {
      if (dbLogger != null)
      {
         return;
      }
      dbLogger = new CBDBLogger();
      dbLogger.start();
      log(INFO, "CBLogManager.startDBLogger", "DBLogger started...");
   }

   public static void logException(int severity, String source, String excptName, int errID, String message,
         String detail)
   {
      if (errEnabled)
      {
         StringBuffer sb = formatHeader(ERROR_TAG, severity, source);
         if (excptName != null)
         {
            sb.append("[ EXCPT = ");
            sb.append(excptName);
            sb.append(" ID = ");
            // An errID of 0 leaves the ID slot empty, for example "[ EXCPT = X ID = ] ".
            if (errID != 0)
            {
               sb.append(errID);
            }
            sb.append("] ");
         }

         if (message != null)
         {
            sb.append(message);
         }
         // The detail goes on its own lines between brackets only when detailEnabled is set; a
         // null detail prints as "null".
         if (detailEnabled)
         {
            sb.append("\n");
            sb.append("[");
            sb.append("\n");
            sb.append(detail);
            sb.append("\n");
            sb.append("]");
         }
         System.err.println(sb.toString());
      }
   }

   public static void enableDetailLogging(boolean enabled)
   {
      detailEnabled = enabled;
   }

   public static void enableInfoLogging(boolean enabled)
   {
      infoEnabled = enabled;
   }

   public static Thread stopDBLogger()
   {
      if (dbLogger != null)
      {
         // dbLogger is not cleared here, so a later log(CBLogElement) reuses this instance instead
         // of starting a new one.
         dbLogger.stop();
         log(INFO, "CBLogManager.stopDBLogger", "DBLogger stopped...");
         return dbLogger.getThread();
      }
      return null;
   }

   public static void log(int severity, String source, String message)
   {
      String tag = null;
      if (severity == INFO)
      {
         tag = INFO_TAG;
      }
      else
      {
         tag = ERROR_TAG;
      }

      StringBuffer info = formatHeader(tag, severity, source);
      info.append(" ");
      info.append(message);

      // SYS_ERROR_CRITICAL prints even when errEnabled is false. INFO is the only severity that
      // goes to standard output.
      switch (severity)
      {
         case APP_ERROR:
         case SYS_ERROR:
            if (errEnabled)
            {
               System.err.println(info.toString());
            }
            break;
         case SYS_ERROR_CRITICAL:
            System.err.println(info.toString());
            break;
         case INFO:
            if (infoEnabled)
            {
               System.out.println(info.toString());
            }
            break;
      }
   }

   public static void enableErrLogging(boolean enabled)
   {
      errEnabled = enabled;
   }

   /**
    * Produces text such as "INFO(L = 11, S = Src, " followed by the formatted time and ") ".
    * Callers append their message to the returned buffer.
    */
   private static StringBuffer formatHeader(String tag, int severity, String source)
   {
      StringBuffer sb = new StringBuffer();
      sb.append(tag);
      sb.append("(");
      sb.append("L = ");
      sb.append(severity);
      sb.append(", ");
      sb.append("S = ");
      // A null source leaves "S = " with nothing after it, so the header is still well formed.
      if (source != null)
      {
         sb.append(source);
      }
      sb.append(", ");
      synchronized (dFormat)
      {
         sb.append(dFormat.format(new Date()));
      }
      sb.append(") ");

      return sb;
   }

   private CBLogManager()
   {

   }

   /**
    * A null element is ignored. control may throw CBException before anything is queued or
    * written.
    */
   public static void log(CBLogElement elem) throws CBException
   {
      if (elem == null)
      {
         return;
      }
      control(elem);
      if (!elem.isImmediate())
      {
         if (dbLogger == null)
         {
            startDBLogger();
         }
         dbLogger.log(elem);
      }
      else
      {
         // An immediate element is written synchronously on its own connection. Failures are
         // printed to standard error, not thrown, and the connection is closed in every case.
         Connection conn = null;
         try
         {
            conn = CBDataSource.getConnection();
            elem.persist(conn);
         }
         catch (Exception e)
         {
            System.err.println("[CBLogManager] Log Immediate. Exception : " + e.getClass().getName() + " Detail : "
                  + e.getMessage());
         }
         finally
         {
            CBDataSource.closeConnection(conn);
            conn = null;
         }
      }
   }

   private static void control(CBLogElement e) throws CBException
   {
      String sql = e.getSql();
      if (sql == null)
      {
         return;
      }

      // Trimming and upper-casing make the check ignore case and leading spaces, so " drop table
      // t" is rejected too.
      sql = sql.trim().toUpperCase();

      if (!sql.startsWith("DROP") && !sql.startsWith("CREATE") && !sql.startsWith("TRUNCATE"))
      {
         return;
      }

      // Key 8 of the bag carries the SQL exactly as the element supplied it, before trimming.
      CBBag error = CBBagFactory.createBag();
      error.put(8, e.getSql());
      throw new CBException(CBSMGExceptions.INVALID_LOGMANAGER_USE, error);

   }
}
