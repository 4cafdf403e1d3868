/*
 * Caches language records keyed by LANGUAGE_PREFIX in one instance that is loaded when the class
 * is initialized. refresh reloads the whole table, records the system default and notifies the
 * CBCache manager. getLanguage serves from the map; on a miss it queries a single row and adds it
 * if found. getAllLanguageInfos copies the current values.
 */
package cb.smg.general.utility;


import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class CBMultiLangCache extends CBCache
{
   private Hashtable multiLangCache = new Hashtable();

   /**
    * This field must come before the static block: static initializers run in source order, and
    * refresh(null) uses instance.
    */
   private static CBMultiLangCache instance = new CBMultiLangCache();
   private CBMultiLang defaultLanguage = null;

   static
   {
      refresh(null);
   }

   public static void refresh(String languageCode)
   {
      instance.refresh(languageCode, true);
   }

   /**
    * Always returns null.
    */
   protected Object readForLRU(String key)
   {
      return null;
   }

   public CBMultiLangCache()
   {
      super("LANGUAGE");
   }

   static CBMultiLang getLanguage(String languageCode) throws CBException
   {
      // Misses are not cached, so each lookup of an unknown code queries the database again.
      CBMultiLang language = (CBMultiLang) instance.multiLangCache.get(languageCode);
      if (language == null)
      {
         language = instance.getLanguageFromDB(languageCode);
         if (language != null)
         {
            instance.multiLangCache.put(languageCode, language);
         }
      }
      return language;
   }

   public static CBMultiLangCache getInstance()
   {
      return instance;
   }

   public void refresh(String languageCode, boolean notifyManager)
   {
      Connection conn = null;
      Statement st = null;
      ResultSet rst = null;

      try
      {
         // The rows fill a local table that is swapped in only at the end. Readers keep the old,
         // complete map during a reload, and a failed reload leaves it in place.
         Hashtable languageCacheDummy = new Hashtable();

         conn = CBDataSource.getConnection();
         st = conn.createStatement();
         rst = st
               .executeQuery("SELECT LANGUAGE_NAME, LOCALE, LANGUAGE_ENCODING, LANGUAGE_ORDER,"
                     + " COALESCE(SYSTEM_DEFAULT, 0) SYSTEM_DEFAULT, LANGUAGE_PREFIX FROM PRM.PRM_SMG_LANGUAGE_INFO ORDER BY LANGUAGE_ORDER");
         while (rst.next())
         {
            CBMultiLang language = new CBMultiLang();
            String sLocale = rst.getString("LOCALE");
            language = new CBMultiLang();
            language.setLanguageName(rst.getString("LANGUAGE_NAME"));
            language.setLocale(sLocale);
            language.setLanguageOrder(rst.getInt("LANGUAGE_ORDER"));
            language.setLanguageEncoding(rst.getString("LANGUAGE_ENCODING"));
            language.setLanguagePrefix(rst.getString("LANGUAGE_PREFIX"));
            // COALESCE turns a null SYSTEM_DEFAULT into 0, so only a stored 1 marks the default.
            // If several rows have 1, the last in LANGUAGE_ORDER wins. If none has 1,
            // defaultLanguage keeps its earlier value, which is null on the first load.
            language.setDefaultLanguage(rst.getInt("SYSTEM_DEFAULT") == 1);

            if (language.isSystemDefault())
            {
               defaultLanguage = language;
            }
            // A prefix repeated in two rows keeps the later row. A null prefix makes Hashtable.put
            // throw; the catch below handles it and the old map stays.
            languageCacheDummy.put(language.getLanguagePrefix(), language);
         }
         multiLangCache = languageCacheDummy;
         if (notifyManager)
         {
            notifyManager(languageCode);
         }
         refreshSuccess = true;
      }
      catch (SQLException e)
      {
         CBLogManager.log(CBLogManager.SYS_ERROR, "CBMultiLangCache.refresh", "SQLException = " + e.getMessage());
         refreshSuccess = false;
      }
      catch (Exception e)
      {
         CBLogManager.log(CBLogManager.SYS_ERROR, "CBMultiLangCache.refresh", "Exception = " + e.getMessage());
         refreshSuccess = false;
      }
      finally
      {
         if (multiLangCache == null)
         {
            multiLangCache = new Hashtable();
         }
         CBDataSource.closeResultSet(rst);
         CBDataSource.closeStatement(st);
         CBDataSource.closeConnection(conn);
      }
   }

   /**
    * Returns null when no row matches or when the query fails. Errors are logged, not thrown, and
    * resources are closed afterwards either way.
    */
   private CBMultiLang getLanguageFromDB(String languageCode)
   {
      Connection conn = null;
      PreparedStatement st = null;
      ResultSet rst = null;
      CBMultiLang returnLanguage = null;
      try
      {
         try
         {
            conn = CBDataSource.getConnection();
            st = conn.prepareStatement("SELECT LANGUAGE_NAME, LOCALE, LANGUAGE_ENCODING, LANGUAGE_ORDER, "
                  + "NVL(SYSTEM_DEFAULT, 0) SYSTEM_DEFAULT, LANGUAGE_PREFIX FROM PRM.PRM_SMG_LANGUAGE_INFO "
                  + "WHERE LANGUAGE_PREFIX = ? ");
            st.setString(1, languageCode);
            rst = st.executeQuery();

            // Only the first matching row is used.
            if (rst.next())
            {
               returnLanguage = new CBMultiLang();
               returnLanguage.setLanguageName(rst.getString("LANGUAGE_NAME"));
               returnLanguage.setLocale(rst.getString("LOCALE"));
               returnLanguage.setLanguageEncoding(rst.getString("LANGUAGE_ENCODING"));
               returnLanguage.setLanguagePrefix(rst.getString("LANGUAGE_PREFIX"));
               returnLanguage.setLanguageOrder(rst.getInt("LANGUAGE_ORDER"));
               returnLanguage.setDefaultLanguage(rst.getInt("SYSTEM_DEFAULT") == 1);
            }
         }
         catch (SQLException e)
         {
            CBLogManager.log(CBLogManager.SYS_ERROR, "CBMultiLangCache.getLanguageInfoFromDB", "SQLException = "
                  + e.getMessage());
         }
         catch (Exception e)
         {
            CBLogManager.log(CBLogManager.SYS_ERROR, "CBMultiLangCache.getLanguageInfoFromDBByCode", "Exception = "
                  + e.getMessage());
         }

      }
      catch (Throwable e)
      {
         // any other failure is ignored; resources are released below
      }
      CBDataSource.closeResultSet(rst);
      CBDataSource.closeStatement(st);
      CBDataSource.closeConnection(conn);
      return returnLanguage;
   }

   public CBMultiLang getDefaultLanguage()
   {
      return defaultLanguage;
   }

   /**
    * The Vector follows the Hashtable's order, not LANGUAGE_ORDER.
    */
   public static Vector getAllLanguageInfos()
   {
      Enumeration enumeration = instance.multiLangCache.elements();
      Vector allLanguages = new Vector();
      while (enumeration.hasMoreElements())
      {
         allLanguages.addElement(enumeration.nextElement());
      }
      return allLanguages;
   }
}
