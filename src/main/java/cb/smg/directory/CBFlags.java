/*
 * Serves as a static front for configuration: most getters ask getProperty for a key, trim the
 * text, and then parse it to a number or boolean or fall back to a built-in default when the key
 * is absent. getProperty checks the database-backed CBDBProperties first and then the local
 * CBProperties file. The database URL, user, password, server type, JVM id and disaster flag read
 * the file directly, since some of them are needed to build the database-backed store while the
 * class is being initialised. Encoded secrets are turned back into text by _x, the inverse of _p,
 * which hides a value behind a random eight-character key. A shared writeflags list holds file
 * names that iswritable should refuse; addFlag fills it and remove empties it.
 */
package cb.smg.directory;

import cb.smg.general.utility.CBDBProperties;
import cb.smg.general.utility.CBHex;
import cb.smg.general.utility.CBProperties;

import java.math.BigInteger;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Date;
import java.util.Random;
import java.util.Vector;

public class CBFlags {

 /**
  * Holds file names marked as not writable, and iswritable answers false for any name in it. Being
  * public, it can also be changed directly, not only through addFlag and remove.
  */
 public static final Vector writeflags = new Vector();
 private static final Vector
 lockedUser = new Vector();
 /**
  * The local property source, consulted second by getProperty and alone by the database identity
  * getters.
  */
 private static final CBProperties properties = new CBProperties();
 private static final CBDBProperties dbproperties;

 static {
  // The fields above are set in textual order before this block runs, so properties already exists
  // here. isDisaster, getServerType and getJVMID read properties directly rather than through
  // getProperty, which would dereference dbproperties while it is still null.
  dbproperties = new CBDBProperties(isDisaster(), getServerType(), getJVMID());
 }

 public static String getFltrDBURL() {
  String st = getProperty("ESIFltr.FltrDBURL");
  // Falls back to the main database URL when no filter-specific URL is set, so a setup with one
  // database needs only DBURL.
  return st == null ? getDBURL() : st.trim();
 }

 public static String getFDEServletDir() {
  // No null check, so a missing FDEServletDir key raises NullPointerException at trim.
  return getProperty("FDEServletDir").trim();
 }

 public static boolean isLocal() {
  String sLocal = getProperty("LocalEnv");
  // Treats a missing key as local. Any value other than exactly "true" (untrimmed, case-sensitive)
  // means not local, so "TRUE" or "true " gives false.
  return sLocal == null || sLocal.equals("true");
 }

 public static Vector getWriteflags() {
  // Returns the shared list itself, so changes made through it are seen by iswritable, addFlag and
  // remove.
  return writeflags;
 }

 public static String getCacheManagerHost() {
  String st = getProperty("CacheManagerHost");
  return st == null ? null : st.trim();
 }

 public static boolean isPopupLog() {
  String sRun = getProperty("PopupLog");
  return sRun == null ? false : sRun.trim().equals("true");
 }

 public static String getSessionDir() {
  String st = getProperty("SessionDir");
  return st == null ? null : st.trim();
 }

 public static String getDBUser() {
  // Reads only the local file and skips the database store, so a DBUser entry kept in the database
  // is never seen here.
  String st = properties.getProperty("DBUser");
  return st == null ? null : st.trim();
 }

 public static String getDBBatchPwd() {
  String st = getProperty("DBBatchPwd");
  // The stored value is hex text in the layout made by _p, and _x turns it back into the plain
  // password.
  return st == null ? null : _x(st.trim());
 }

 public static String getSMTPServerName() {
  String serverName = getProperty("SMTPServerName");
  return serverName == null ? "outconn" : serverName.trim();
 }

 public static int getCodeBasePort() {
  try {
   // getCodeBase is called without a null check, so an unset CodeBase raises NullPointerException,
   // which this method does not catch.
   URL url = new URL(getCodeBase().trim());
   // URL.getPort returns -1 when the URL names no explicit port, so callers get -1 for a URL
   // without a port and 0 only for a malformed one.
   return url.getPort();
  } catch (MalformedURLException e) {
   return 0;
  }
 }

 public static String getPOMLogFile() {
  String f = getProperty("POMLogFile");
  return f == null ? "c://pomlog//POMLogFile.log" : f.trim();
 }

 public static String getExternalSystemsPort() {
  String st = getProperty("ESIServerPort");
  return st == null ? null : st.trim();
 }

 public static int getPopupQueryTimeout() {
  String timeout = getProperty("PopupQueryTimeout");
  if (timeout == null)
   return 2;

  // The value is trimmed before parsing, so surrounding spaces are allowed. A non-numeric value
  // throws NumberFormatException.
  return Integer.parseInt(timeout.trim());
 }

 public static String getSchedulerName() {
  String schedulerName = getProperty("SchedulerName");
  return schedulerName == null ? "SchedulerDev" : schedulerName.trim();
 }


 // Returns null if the text holds a character above 'z' or a backslash;
 // otherwise maps NUL, tab, LF, CR and space to '~', '{', '|', '}' and DEL.
 public static String _chk(String e) throws Exception {
  StringBuffer x = new StringBuffer();
  for (int i = 0; i < e.length(); i++) {
   int ich = e.charAt(i);
   // '{', '|', '}', '~' and DEL all lie above 'z' and are rejected on input, so any of them in the
   // result can only come from the mapping below. That makes the result reversible without
   // ambiguity.
   if ((ich > 'z') || (ich == '\\')) {
    return null;
   }
   switch (ich) {
   case '\0':
    ich = '~';
    break;
   case '\t':
    ich = '{';
    break;
   case '\n':
    ich = '|';
    break;
   case '\r':
    ich = '}';
    break;
   case ' ':
    // Space is 32 and '_' is 95, so the sum is 127, the DEL character.
    ich = (char) (ich + '_');
    break;
   default:
    break;
   }
   x.append((char) ich);
  }
  return x.toString();
 }

 public static int getExternalSystemsDebugLevel() {
  String level = getProperty("ESIDebugLevel");
  return level == null ? 0 : Integer.parseInt(level.trim());
 }

 public static String getFRECacheDir() {
  // No separator is put between the home directory and the FRECacheDir value, so the value must
  // start with one: a home of /home/u and a value of /cache/ give /home/u/cache/. A missing key
  // raises NullPointerException.
  return new StringBuffer(String.valueOf(System.getProperty("user.home"))).append(getProperty("FRECacheDir").trim()).
          toString();
 }

 public static String toCloneAdminString() {
  // Each to...AdminString method returns this same dump from the database store, whichever
  // component its name mentions.
  return dbproperties.getPropertiesFromDB();
 }

 public static boolean isConnectionTrace() {
  String sRun = getProperty("ConnectionTrace");
  return sRun == null ? false : sRun.trim().equals("true");
 }

 public static String getServerType() {
  String serverType = properties.getProperty("ServerType");
  // Reads the local file only, because the static initialiser calls it before dbproperties exists.
  // Returns null when unset and trims only a present value.
  if (serverType != null)
   serverType = serverType.trim();
  return serverType;
 }

 public static int getApplicationServerConnectionCount() {
  String count = getProperty("AppServerConnectionCount");
  if (count == null)
   return 50;
  // Parsed without trimming, so a value with spaces throws NumberFormatException. The default is
  // 50 when unset.
  return Integer.parseInt(count);
 }

 public static int getCacheManagerPort() {
  String sPort = getProperty("CacheManagerPort");
  if (sPort == null)
   return 0;
  return Integer.parseInt(sPort.trim());
 }

 public static long getLMCommPoolReinitCount() {
  String count = getProperty("LMCommPoolReinitCount");
  if (count == null)
   return 1;
  return Long.parseLong(count.trim());
 }

 public static long getLMWorkerPoolSize() {
  String size = getProperty("LMWorkerPoolSize");
  if (size == null)
   return 100;
  return Long.parseLong(size.trim());
 }

 // Decodes a value made by _p: the first and last four characters form the
 // key that is XOR-ed with the middle part.
 public static String _x(String sOrigHex) {
  // The hex must decode to at least eight characters, or substring throws
  // StringIndexOutOfBoundsException. For text that decodes to "1234" + body + "5678", the body is
  // taken here and the key later becomes "12345678".
  String sOrig = new String(CBHex.toByteArray(sOrigHex));
  String k = sOrig.substring(4, sOrig.length() - 4);

  StringBuffer x = new StringBuffer();

  // Copies k one character at a time, so x ends up equal to k.
  for (int i = 0; i < k.length(); i++) {
   int ich = (int) k.charAt(i);
   x.append((char) ich);
  }

  String s = new StringBuffer(String.valueOf(sOrig.substring(0, 4))).append(sOrig.substring(sOrig.length() - 4)).
          toString();
  // BigInteger XOR lines the two byte strings up at their right ends, so the eight key bytes meet
  // only the last eight bytes of the body. This applies the same XOR that _p applied, with the
  // same key.
  return new String((new BigInteger(x.toString().getBytes())).xor(new BigInteger(s.getBytes())).toByteArray());
 }

 public static int getPLMPort() {
  String st = getProperty("PLMPort");
  return st == null ? 0 : Integer.parseInt(st.trim());
 }

 public static long getLMAutoReleaseControlPeriod() {
  String period = getProperty("LMAutoReleaseControlPeriod");
  if (period == null)
   return 180000;
  return Long.parseLong(period.trim());
 }

 public static int getPLMAuditLevel() {
  String st = getProperty("PLMAuditLevel");
  return st == null ? 0 : Integer.parseInt(st.trim());
 }

 public static String getDBPwd() {
  String st = properties.getProperty("DBPwd");
  // Like getDBUser, this reads the local file only, and the stored text is decoded by _x.
  return st == null ? null : _x(st.trim());
 }

 public static String getFRMAdminRoot() {
  return getProperty("FRMAdminRoot").trim();
 }

 public static boolean getFREDebugMode() {
  // Boolean.valueOf accepts "true" in any letter case. A missing key raises NullPointerException
  // at trim.
  return (Boolean.valueOf(getProperty("FREDebugMode").trim())).booleanValue();
 }

 public static int getRPAPort() {
  String st = getProperty("RPAPort");
  return st == null ? 0 : Integer.parseInt(st.trim());
 }

 public static int getPLMCount() {
  String st = getProperty("PLMCount");
  return st == null ? 0 : Integer.parseInt(st.trim());
 }

 /**
  * Synchronized on the class, but addFlag and remove are not. Those two rely on Vector's own
  * per-call locking.
  */
 public static synchronized boolean iswritable(String filename) {
  return !writeflags.contains(filename);
 }

 public static String getDaemonIP() {
  String st = getProperty("DeamonIP");
  return st == null ? null : st.trim();
 }

 public static String getCodeBase() {
  // No null check, so every caller, getCodeBasePort included, fails with NullPointerException when
  // CodeBase is unset.
  return getProperty("CodeBase").trim();
 }

 public static int getLMListenerPort() {
  String port = getProperty("LMListenerPort");
  return port == null ? 0 : Integer.parseInt(port.trim());
 }

 public static String toCMAdminString() {
  return dbproperties.getPropertiesFromDB();
 }

 public static int getPoolControlSampSize() {
  String sampSize = getProperty("PoolControlSampSize");
  if (sampSize == null)
   return 5;
  return Integer.parseInt(sampSize);
 }

 public static String getPLMAuditLogPath() {
  String sPath = getProperty("PLMAuditLogPath");
  return sPath == null ? null : sPath.trim();
 }

 public static boolean isSystemDateBasedOnIPActive() {
  String ipBasedDateActive = getProperty("IPBASEDDATEACTIVE");
  if (ipBasedDateActive == null)
   return false;
  // Compared untrimmed and case-sensitive, so only exactly "true" turns it on.
  return ipBasedDateActive.equals("true");
 }

 public static int getMonitorIntervals() {
  String mon = getProperty("MonitorIntervals");
  if (mon == null)
   return 60000;
  return Integer.parseInt(mon);
 }

 public static String getFltrDBUser() {
  String st = getProperty("ESIFltr.FltrDBUser");
  // Falls back to the main database user, which itself comes only from the local file.
  return st == null ? getDBUser() : st.trim();
 }

 public static String getExternalSystemsDebugFile() {
  String debugFile = getProperty("ESIDebugFile");
  // Returns an empty string rather than null when unset, so callers can use the result without a
  // null check.
  return debugFile == null ? "" : debugFile.trim();
 }

 public static String getPLMAuditLogFilePrefix() {
  String sPrefix = getProperty("PLMAuditLogFilePrefix");
  return sPrefix == null ? "CB_Audit" : sPrefix.trim();
 }

 public static String getDateImplClassName() {
  String className = getProperty("DateImplClassName");
  if (className == null)
   return "cb.smg.general.utility.CBDateImpl";
  return className.trim();
 }

 public static String getSystemImplClassName() {
  String className = getProperty("SystemImplClassName");
  if (className == null)
   return "cb.smg.general.utility.CBSystemImpl";
  return className.trim();
 }

 public static int getLMMaxCommChannelSize() {
  String maxSize = getProperty("LMMaxComChannelSize");
  if (maxSize == null)
   return 0;
  return Integer.parseInt(maxSize.trim());
 }

 public static String getAppServer() {
  return getProperty("AppServer").trim();
 }

 public static int getPerformanceLogLimit() {
  String limit = getProperty("PerformanceLogLimit");
  if (limit == null)
   return 3000;
  return Integer.parseInt(limit.trim());
 }

 public static boolean isIPCheckActive() {
  String ipCheckActive = getProperty("IPCheckActive");
  if (ipCheckActive == null)
   return false;
  return ipCheckActive.equals("true");
 }

 public static void addFlag(String filename) {
  // Appends without looking for an existing entry, so a name can be listed more than once.
  writeflags.addElement(filename);
 }

 public static String toNMAdminString() {
  return dbproperties.getPropertiesFromDB();
 }

 public static boolean isTresholdTrxLog() {
  String log = getProperty("TresholdTrxLog");
  if (log == null)
   return false;
  return log.trim().equals("true");
 }

 public static String getSWIFTMessagePath() {
  String st = getProperty("SWIFTMessagePath");
  return st == null ? null : st.trim();
 }

 public static int getLocalCacheManagerPort() {
  String sPort = getProperty("LocalCacheManagerPort");
  if (sPort == null)
   return 0;
  return Integer.parseInt(sPort.trim());
 }

 public static int getCMListenerPort() {
  String port = getProperty("CMListenerPort");
  return port == null ? 0 : Integer.parseInt(port.trim());
 }

 public static String getExternalSystemsHost() {
  String st = getProperty("ESIServerHost");
  return st == null ? null : st.trim();
 }

 public static int getPLMBatchTimeOut() {
  String st = getProperty("PLMBatchTimeOut");
  if (st == null)
   return 18000000;
  return Integer.parseInt(st.trim());
 }

 public static int getFTMPoolSize() {
  String poolSize = getProperty("FTMPoolSize");
  if (poolSize == null)
   return 3;
  return Integer.parseInt(poolSize.trim());
 }

 public static int getPLMClientCount() {
  String st = getProperty("PLMClient");
  return st == null ? 0 : Integer.parseInt(st.trim());
 }

 public static int getSAProcessCount() {
  String st = getProperty("SAProcessCount");
  return st == null ? 0 : Integer.parseInt(st.trim());
 }

 public static long getSessionTimeout() {
  String sessionTimeout = getProperty("SessionTimeout");
  if (sessionTimeout == null)
   return 1800000;
  // The property is in minutes: 45 gives 45*60*1000 = 2,700,000. The product is formed in int
  // before widening to long, so it is correct only up to 35791 minutes. The default 1,800,000
  // equals 30 minutes on the same scale, and the value is not trimmed.
  return Integer.parseInt(sessionTimeout) * 60 * 1000;
 }

 public static int getLockManagerPort() {
  String sPort = getProperty("LockManagerPort");
  if (sPort == null)
   return 0;
  return Integer.parseInt(sPort.trim());
 }

 public static String getDBURL() {
  // Reads the local file only, the same as getDBUser and getDBPwd.
  String st = properties.getProperty("DBURL");
  return st == null ? null : st.trim();
 }

 public static String getSchedulerPort() {
  String schedulerPort = getProperty("SchedulerPort");
  return schedulerPort == null ? "1099" : schedulerPort.trim();
 }

 public static int getExternalSystemsTimeoutFLTR() {
  String timeout = getProperty("ESITimeoutFLTR");
  return timeout == null ? 0 : Integer.parseInt(timeout.trim());
 }

 public static String getLogDir() {
  String st = getProperty("LogDir");
  return st == null ? null : st.trim();
 }

 public static boolean isCacheManagerActive() {
  String cacheManagerActive = getProperty("CacheManagerActive");
  if (cacheManagerActive == null)
   return false;
  return cacheManagerActive.equals("true");
 }

 public static String toPLMAdminString() {
  return dbproperties.getPropertiesFromDB();
 }

 // Encodes a value with a random 8-digit key; the key's halves are placed
 // around the XOR-ed value and the whole is returned as hex.
 public static String _p(String sOrig) throws Exception {
  String e = null;
  String s = null;
  Random rand = new Random();
  // Sleeping 100 ms before seeding with the current time puts the seeds of back-to-back calls at
  // least that far apart, unless the sleep is interrupted. An interrupt only shortens the wait.
  try {
   Thread.currentThread();
   Thread.sleep(100L);
  } catch (Exception e1) {
  }
  rand.setSeed((new Date()).getTime());
  // nextInt may be negative, so the key text can contain a minus sign.
  s = String.valueOf(rand.nextInt());
  // Short results are padded with '1' up to eight characters, so "-4821" becomes "-4821111".
  if (s.length() < 8) {
   int k = s.length();
   for (int j = 0; j < 8 - k; j++) s = new StringBuffer(String.valueOf(s)).append("1").toString();
  }
  // Longer results keep their last eight characters, so "-1234567890" becomes "34567890".
  s = s.substring(s.length() - 8);
  // XOR through BigInteger aligns both byte strings at their right ends, so the key changes only
  // the last eight bytes of the value.
  e = new String((new BigInteger(sOrig.getBytes())).xor(new BigInteger(s.getBytes())).toByteArray());
  // The layout is the first four key characters, then the XOR-ed text, then the last four key
  // characters, which is what _x takes apart. Hex encoding turns any control bytes the XOR
  // produced into printable text.
  return CBHex.toString(new StringBuffer(String.valueOf(s.substring(0, 4))).append(e).append(s.substring(4)).toString().
                        getBytes());
 }

 public static int getIIOPPort() {
  String st = getProperty("IIOPPort");
  if (st == null)
   return 9999;
  return Integer.parseInt(st.trim());
 }

 public static boolean isManagementCenterRun() {
  String sRun = getProperty("RunManagementCenter");
  return sRun == null ? false : sRun.trim().equals("true");
 }

 public static boolean checkValidity() {
  String validityCheck = getProperty("CheckValidity");
  return validityCheck == null ? false : validityCheck.equals("true");
 }

 public static String getPLMDeployRoot() {
  String st = getProperty("PLMDeployRoot");
  return st == null ? null : st.trim();
 }

 public static int getTresholdTrxLogValue() {
  String value = getProperty("TresholdTrxLogValue");
  if (value == null)
   return 999999999;
  return Integer.parseInt(value);
 }

 public static int getLMMinCommChannelSize() {
  String initSize = getProperty("LMMinComChannelSize");
  if (initSize == null)
   return 0;
  return Integer.parseInt(initSize.trim());
 }

 public static boolean isLockManagerRun() {
  String sRun = getProperty("RunLockManager");
  return sRun == null ? false : sRun.trim().equals("true");
 }

 public static String getBatchPerfClass() {
  String st = getProperty("BatchPerfClass");
  return st == null ? null : st.trim();
 }

 public static String getPRMCacheDir() {
  String st = getProperty("PRMCacheDir");
  return st == null ? null : st.trim();
 }

 public static String getAppServerCtxFactoryClassName() {
  return getProperty("AppServerCtxFactoryClassName").trim();
 }

 public static String getNumaratorLogDir() {
  String sDir = getProperty("NumaratorLogDir");
  return sDir == null ? "/" : sDir.trim();
 }

 public static boolean isSchedulerRun() {
  String schedulerRun = getProperty("RunScheduler");
  if (schedulerRun == null)
   return false;
  return schedulerRun.equals("true");
 }

 public static int getFltrDBMaxConnection() {
  String st = getProperty("ESIFltr.FltrDBMaxConnection");
  return st == null ? 2 : Integer.parseInt(st.trim());
 }

 public static long getLMAutoReleaseExpirePeriod() {
  String period = getProperty("LMAutoReleaseExpirePeriod");
  if (period == null)
   return 600000;
  return Long.parseLong(period.trim());
 }

 public static long getOLTPTrxTimeOut() {
  String timeout = getProperty("OLTPTrxTimeOut");
  if (timeout == null)
   return 600000;
  return Long.parseLong(timeout.trim());
 }

 public static long getArchiveTrxTimeOut() {
  String timeout = getProperty("ArchiveTrxTimeOut");
  if (timeout == null)
   return 600000;
  return Long.parseLong(timeout.trim());
 }

 public static boolean isNumaratorRun() {
  String sRun = getProperty("RunNumarator");
  return sRun == null ? false : sRun.trim().equals("true");
 }

 public static int getDBBatchConnectionSize() {
  String size = getProperty("BatchConnectionSize");
  if (size == null)
   return 5;
  return Integer.parseInt(size.trim());
 }

 public static boolean isFltrDBDebug() {
  String st = getProperty("ESIFltr.FltrDBDebug");
  return st == null ? false : st.trim().equals("true");
 }

 public static int getPLMOLTPTimeOut() {
  String st = getProperty("PLMOLTPTimeOut");
  if (st == null)
   return 600000;
  return Integer.parseInt(st.trim());
 }

 private static boolean isSystemDateBasedOnIPDefined() {
  String ipBasedDateActive = getProperty("IPBASEDDATEACTIVE");
  // Reports only whether IPBASEDDATEACTIVE is present at all. isSystemDateBasedOnIPActive also
  // requires the value "true".
  return ipBasedDateActive != null;
 }

 public static String getRefDataDBPwd() {
  String st = getProperty("RefDataDBPwd");
  return st == null ? null : _x(st.trim());
 }

 public static boolean isMuhasebeCacheRun() {
  String sRun = getProperty("MuhasebeCacheRun");
  return sRun == null ? false : sRun.trim().equals("true");
 }

 public static int getPoolControlSampTime() {
  String sampTime = getProperty("PoolControlSampTime");
  if (sampTime == null)
   return 1000;
  return Integer.parseInt(sampTime);
 }

 public static String getFREPrintDir() {
  // Backslash separators are appended to user.home whatever the platform is, and no property is
  // consulted.
  return new StringBuffer(String.valueOf(System.getProperty("user.home"))).append("\\printing\\").toString();
 }

 public static boolean getLMDebug() {
  String flag = getProperty("LMDebug");
  if (flag == null)
   return true;
  // Defaults to true when unset. Boolean.valueOf ignores letter case but does not trim, so " true"
  // yields false.
  return Boolean.valueOf(flag).booleanValue();
 }

 public static boolean isAdminManagerActive() {
  String sRun = getProperty("RunAdminManager");
  return sRun == null ? false : sRun.trim().equals("true");
 }

 public static int getPoolType() {
  String poolType = getProperty("PoolType");
  if (poolType == null)
   return 0;
  return Integer.parseInt(poolType.trim());
 }

 public static String getFRECacheFile() {
  return new StringBuffer(String.valueOf(CBFlags.getFRECacheDir())).append(getProperty("FRECacheFile").trim()).
          toString();
 }

 public static String getFRMServletDir() {
  String st = getProperty("FRMServletDir");
  return st == null ? null : st.trim();
 }

 public static boolean isServicePoolInfoLog() {
  String sLog = getProperty("ServicePoolInfoLog");
  return sLog == null ? false : sLog.trim().equals("true");
 }

 public static long getBatchTrxTimeOut() {
  String timeout = getProperty("BatchTrxTimeOut");
  if (timeout == null)
   return 600000;
  return Long.parseLong(timeout.trim());
 }

 public static int getPoolControlInterval() {
  String interval = getProperty("PoolControlInterval");
  if (interval == null)
   return 60000;
  return Integer.parseInt(interval);
 }

 public static boolean isReturnSystemDate() {
  String sSystemDate = getProperty("ReturnSystemDate");
  return sSystemDate == null ? false : sSystemDate.trim().equals("true");
 }

 public static boolean isTransactionLog() {
  String sLog = getProperty("TransactionLog");
  // Unlike most flags here, transaction logging is on when the key is absent.
  return sLog == null ? true : sLog.trim().equals("true");
 }

 public static long getLMLogFileCleanPeriod() {
  String period = getProperty("LMLogFileCleanPeriod");
  if (period == null)
   return 10000;
  return Long.parseLong(period.trim());
 }

 public static String getRefDataDBUser() {
  String st = getProperty("RefDataDBUser");
  return st == null ? null : st.trim();
 }

 public static String getPLMHostBackup(int plmID) {
  // For plmID 2 the key is "PLMHost.2.Backup", while getPLMHost(int) and getPLMPort(int) use
  // "PLMHost.2" and "PLMPort.2".
  String st = getProperty(new StringBuffer("PLMHost.").append(plmID).append(".Backup").toString());
  return st == null ? null : st.trim();
 }

 public static boolean isCacheManagerRun() {
  String cacheManagerRun = getProperty("RunCacheManager");
  if (cacheManagerRun == null)
   return false;
  return cacheManagerRun.equals("true");
 }

 public static boolean getHttpEncode() {
  String st = getProperty("HttpEncode");
  return st == null ? false : Boolean.valueOf(st.trim()).booleanValue();
 }

 public static String getSchedulerHost() {
  String schedulerHost = getProperty("SchedulerHost");
  return schedulerHost == null ? "devapp.example" : schedulerHost.trim();
 }

 public static String getRPSAddress() {
  String st = getProperty("RPSAddress");
  return st == null ? null : st.trim();
 }

 public static boolean isRunOnServer() {
  String sRun = getProperty("RunOnServer");
  return sRun == null ? false : sRun.trim().equals("true");
 }

 public static int getExternalSystemsTimeoutGeneral() {
  String timeout = getProperty("ESITimeoutGeneral");
  return timeout == null ? 0 : Integer.parseInt(timeout.trim());
 }

 public static String toRPAAdminString() {
  return dbproperties.getPropertiesFromDB();
 }

 public static String getDebugJVMID() {
  return (getProperty("DebugJVMID") == null) ? "49" : (getProperty("DebugJVMID").trim());
 }

 public static String getJVMID() {
  String jvmID = properties.getProperty("JVMID");
  // Reads the local file only, because the static initialiser needs it before dbproperties exists.
  // Returns "-1" when unset.
  return jvmID == null ? "-1" : jvmID.trim();
 }

 public static int getExternalSystemsSocketCount() {
  String count = getProperty("ESISocketCount");
  return count == null ? 0 : Integer.parseInt(count.trim());
 }

 public static int getPLMListenerPort() {
  String port = getProperty("PLMListenerPort");
  return port == null ? 0 : Integer.parseInt(port.trim());
 }

 public static String getPopupLocation() {
  String st = getProperty("PopupLocation");
  return st == null ? null : st.trim();
 }

 public static int getRPSListenerPort() {
  String port = getProperty("RPSListenerPort");
  return port == null ? 0 : Integer.parseInt(port.trim());
 }

 public static long getSessionDBTimeout() {
  String sessionDBTimeout = getProperty("SessionDBTimeout");
  if (sessionDBTimeout == null)
   return 7200000;
  // The property is in minutes, with the same 35791-minute int limit as getSessionTimeout. The
  // default 7,200,000 equals 120 minutes.
  return Integer.parseInt(sessionDBTimeout) * 60 * 1000;
 }

 public static int getCloneListenerPort() {
  String port = getProperty("CloneListenerPort");
  return port == null ? 0 : Integer.parseInt(port.trim());
 }

 public static int getNMListenerPort() {
  String port = getProperty("NMListenerPort");
  return port == null ? 0 : Integer.parseInt(port.trim());
 }

 public static String getFRMRoot() {
  return getProperty("FRMRoot").trim();
 }

 public static String getPLMServletDir() {
  String st = getProperty("PLMServletDir");
  return st == null ? null : st.trim();
 }

 public static String getPLMHost() {
  String st = getProperty("PLMHost");
  return st == null ? null : st.trim();
 }

 public static int getPLMPort(int plmID) {
  String st = getProperty(new StringBuffer("PLMPort.").append(plmID).toString());
  return st == null ? 0 : Integer.parseInt(st.trim());
 }

 public static String _p(long seed, String sOrig) throws Exception {
  return null;
 }

 public static boolean remove(String filename) {
  if (writeflags.contains(filename)) {
   // removeElement deletes only the first match, so after two addFlag calls for a name it stays
   // flagged until remove is called again.
   writeflags.removeElement(filename);
   return true;
  } else
   return false;
 }

 public static int getServicePoolLogSize() {
  String sLog = getProperty("ServicePoolLogSize");
  if (sLog == null)
   return 3000;
  return Integer.parseInt(sLog.trim());
 }

 public static String getPLMHost(int plmID) {
  String st = getProperty(new StringBuffer("PLMHost.").append(plmID).toString());
  return st == null ? null : st.trim();
 }

 public static String getDBBatchUser() {
  String st = getProperty("DBBatchUser");
  return st == null ? null : st.trim();
 }

 public static String getLockManagerLogFilePath() {
  String logFilePath = getProperty("LockMangerLogFilePath");
  if (logFilePath == null)
   return "";
  return logFilePath.trim();
 }

 public static String getFltrDBPwd() {
  String st = getProperty("ESIFltr.FltrDBPwd");
  // Falls back to getDBPwd, which already decodes, so _x runs exactly once in either branch.
  return st == null ? getDBPwd() : _x(st.trim());
 }

 public static String getClones() {
  String clones = getProperty("Clones");
  return clones == null ? null : clones.trim();
 }

 public static long getLMLogFileSwitchPeriod() {
  String period = getProperty("LMLogFileSwitchPeriod");
  if (period == null)
   return 10000;
  return Long.parseLong(period.trim());
 }

 public static int getDBOLTPConnectionSize() {
  String size = getProperty("OLTPConnectionSize");
  if (size == null)
   return 5;
  return Integer.parseInt(size.trim());
 }

 public static String getMenuDir() {
  String st = getProperty("MenuDir");
  return st == null ? null : st.trim();
 }

 public static boolean isDeploymentActive() {
  String deploymentActive = getProperty("DeploymentActive");
  return deploymentActive == null ? false : deploymentActive.equals("true");
 }

 public static void setProperty(String key, String value) {
  // Writes only to the database-backed store. getProperty asks that store first, so a value it
  // returns for the key takes precedence over the file.
  dbproperties.setProperty(key, value);
 }

 public static boolean isTest() {
  String st = getProperty("test_dev");
  // A missing key means test mode. After trimming, "true" gives true and "false" gives false; any
  // other value is true only if it is "0", so "1" or "yes" give false.
  if (st == null)
   return true;
  else if (st.trim().equals("true"))
   return true;
  else if (st.trim().equals("false"))
   return false;
  else
   return st.trim().equals("0");
 }

 public static String toLMAdminString() {
  return dbproperties.getPropertiesFromDB();
 }

 public static String getDefaultCurrency() {
  String dc = getProperty("DefaultCurrency");
  return dc == null ? null : dc.trim();
 }

 public static long getMaxSessionInactiveTime() {
  String maxSessionInactiveTime = getProperty("MaxSessionInactiveTime");
  if (maxSessionInactiveTime == null)
   return 2 * 24 * 60 * 60 * 1000;
  return Integer.parseInt(maxSessionInactiveTime) * 60 * 1000;
 }

 public static boolean hasResourceClosureControl() {
  String resourceClosureControl = getProperty("ResourceClosureControl");
  if (resourceClosureControl == null)
   return false;
  return resourceClosureControl.equals("true");
 }

 public static boolean hasResourceUnclosedException() {
  String resourceUnclosedException = getProperty("ResourceUnclosedException");
  if (resourceUnclosedException == null)
   return false;
  return resourceUnclosedException.equals("true");
 }

 public static boolean isDisaster() {
  // Reads the local file only, since the static initialiser calls it to build dbproperties.
  String disaster = properties.getProperty("disaster");
  if (disaster == null)
   return false;
  return disaster.equals("true");
 }

 public static int getNumeratorAlertPercent() {
  String numeratorAlertPercent = getProperty("NumeratorAlertPercent");
  if (numeratorAlertPercent == null)
   return 90;
  return Integer.parseInt(numeratorAlertPercent);
 }

 // Database properties take precedence over the local property file.
 private static String getProperty(String key) {
  // Only a null from the database store falls through to the file. Any non-null database value,
  // even a blank one, is returned as it is.
  String value = dbproperties.getProperty(key);
  if (value != null)
   return value;
  return properties.getProperty(key);
 }

 public static String getBagkeysAppClassName() {
  String className = getProperty("BagkeysAppClassName");
  if (className == null)
   return null;
  return className.trim();
 }

 public static int getPortalServerPort() {
  // There is no default: a missing key makes Integer.parseInt(null) throw NumberFormatException,
  // and spaces are not trimmed.
  return Integer.parseInt(getProperty("PortalServerPort"));
 }

 public static int getPortalListenerCount() {
  return Integer.parseInt(getProperty("PortalListenerCount"));
 }

 public static boolean isDebug() {
  String debug = getProperty("__DEBUG__");
  // Debug is on when the key is absent. The value is compared ignoring letter case but is not
  // trimmed.
  if (debug == null)
   return true;
  return debug.equalsIgnoreCase("true");
 }

 public static int getSFThreadCount() {
  String threadCount = getProperty("SFThreadCount");
  if (threadCount == null)
   return 4;
  return Integer.parseInt(threadCount.trim());
 }

 public static int getSFWaitTime() {
  String waitTime = getProperty("SFWaitTime");
  if (waitTime == null)
   return 3 * 60 * 1000;
  return Integer.parseInt(waitTime.trim());
 }

 public static int getSFMaxTryCount() {
  String maxTryCount = getProperty("SFMaxTryCount");
  if (maxTryCount == null)
   return 5;
  return Integer.parseInt(maxTryCount.trim());
 }

 public static boolean isCBHashTableLog() {
  // "true".equals returns false for a missing key, and matching is exact and untrimmed.
  return "true".equals(getProperty("CBHashTableLog"));
 }

 public static int getSFMaxRowCount() {
  String rows = getProperty("SFMaxRowCount");
  return rows == null ? 500 : Integer.parseInt(rows.trim());
 }
}
