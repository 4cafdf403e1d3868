/*
 * Keeps a per-thread Locale: the setters store it in a ThreadLocal, and the getter returns it or,
 * if this thread has none, the locale of CBMultiLang's default language.
 */
package cb.smg.general.utility;

import java.util.Locale;
import java.util.StringTokenizer;

public class SessionLocale {

    private static ThreadLocal threadInfo = new ThreadLocal();

    private SessionLocale(){}

    public static Locale getSessionLocale() {
    	Locale usrLocale=(java.util.Locale)threadInfo.get();
    	if(usrLocale!=null) return usrLocale;
        return CBMultiLang.getDefaultLanguage().getLocale();
    }

/**
 * 
 * @param locale Locale
 */
    public static void setSessionLocale(Locale locale) {
        threadInfo.set(locale);
    }

/**
 * 
 * @param locale String
 */
    public static void setSessionLocale(String locale) {
        if (locale == null) {
            setSessionLocale(CBMultiLang.getDefaultLanguage().getLocale());
        } else {
            StringTokenizer st = new StringTokenizer(locale, "_");
            // Only the text before the first underscore is used, upper-cased, as the language key:
            // "tr_TR" looks up "TR". An unknown key falls back to the default.
            String lang = st.nextToken();
            if (lang != null && CBMultiLang.getLanguage(lang.toUpperCase()) != null) {
                setSessionLocale(CBMultiLang.getLanguage(lang.toUpperCase()).getLocale());
            } else {
                setSessionLocale(CBMultiLang.getDefaultLanguage().getLocale());
            }
        }
    }

}
