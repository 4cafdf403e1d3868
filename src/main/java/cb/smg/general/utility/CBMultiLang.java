/*
 * Holds one language's settings: name, encoding, prefix, order, default flag and Locale.
 * CBMultiLangCache fills these through the package-private setters. The static lookups delegate to
 * the cache singleton.
 */
package cb.smg.general.utility;

import java.util.Locale;
import java.util.StringTokenizer;

public class CBMultiLang
{
    private String languageName;
    private String languageEncoding;

    private String languagePrefix;

    private boolean systemDefault = false;
    /**
     * Stays -1 until the cache sets the value from LANGUAGE_ORDER.
     */
    private int languageOrder = -1;
    private Locale locale = null;

   public String getLanguageName()
   {
      return languageName;
   }

   public String getLanguagePrefix()
   {
      return languagePrefix;
   }

   public void setLanguagePrefix(String prefix)
   {
      languagePrefix = prefix;
   }

   public String getLanguageEncoding()
   {
      return languageEncoding;
   }

   public boolean isSystemDefault()
   {
      return systemDefault;
   }

   void setLanguageName(String languageName)
   {
      this.languageName = languageName;
   }

   void setLanguageEncoding(String lnaguageEncoding)
   {
      languageEncoding = lnaguageEncoding;
   }

   void setDefaultLanguage(boolean systemDefault)
   {
      this.systemDefault = systemDefault;
   }

   /**
    * Needs at least two "_" tokens: "tr_TR" gives Locale("tr", "TR"), and "en_US_POSIX" adds a
    * variant. A single token such as "tr" throws NoSuchElementException, and any tokens after the
    * third are ignored.
    */
   void setLocale(String sLocale)
   {
      StringTokenizer st = new StringTokenizer(sLocale, "_");
      String lang = st.nextToken();
      String country = st.nextToken();
      if (st.hasMoreElements())
      {
         String variant = st.nextToken();
         locale = new Locale(lang, country, variant);
      }
      else
      {
         locale = new Locale(lang, country);
      }
   }

   public static CBMultiLang getDefaultLanguage()
   {
      return CBMultiLangCache.getInstance().getDefaultLanguage();
   }

   /**
    * The code is upper-cased because the cache is keyed by prefix. A null code throws inside the
    * try and so yields the default language, but an unknown code yields null, since the cache
    * returns null without throwing.
    */
   public static CBMultiLang getLanguage(String languageCode)
   {
      try
      {
         return CBMultiLangCache.getInstance().getLanguage(languageCode.toUpperCase());
      }
      catch (Exception e)
      {
         return CBMultiLangCache.getInstance().getDefaultLanguage();
      }
   }

   public int getLanguageOrder()
   {
      return languageOrder;
   }

   public void setLanguageOrder(int languageOrder)
   {
      this.languageOrder = languageOrder;
   }
   
   public Locale getLocale()
   {
      return locale;
   }
}
