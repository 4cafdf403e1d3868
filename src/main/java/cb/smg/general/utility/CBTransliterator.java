package cb.smg.general.utility;

import java.util.Hashtable;

/**
 * This class provides methods to transform Latin characters to Cyrillic and
 * Cyrillic to Latin characters. It supports both conversions.
 */
public class CBTransliterator
{

    // **********************************************************************
    // ***************** Class Constants ************************************
    // **********************************************************************
    public static final int crLetterCount = 33; // letter count 
    /**
     * These counts bound the loops over the paired tables and must equal their lengths.
     */
    public static final int trLetterCount = 12; //letter count    

    // ******************************************************************
    // **************** destination language variables ******************
    public static boolean toUpperCase = false; // Indicates if string must be done into upper case before convert it to Latin chars
    public static boolean noTransliteration = true; // Indicates conversion is skipped (conversion is only done for the Russian language pack)

    // ******************************************************************
    // **************** conversion variables ****************************
    public static Hashtable toLatin = new Hashtable(); // hash table for conversion
    public static Hashtable fromLatin = new Hashtable(); // hash table for conversion

    /**
     * Paired index by index with crTolatin: cyrill[i] converts to crTolatin[i] and back.
     */
    public static int cyrill[] = {1040, //A 
        1041, //B 
        1042, //V 
        1043, //G 
        1044, //D 
        1045, //E 
        1025, //JO 
        1046, //ZH 
        1047, //Z 
        1048, //I 
        1049, //J 
        1050, //K 
        1051, //L 
        1052, //M 
        1053, //N 
        1054, //O 
        1055, //P 
        1056, //R 
        1057, //S 
        1058, //T 
        1059, //U 
        1060, //F 
        1061, //H 
        1062, //C 
        1063, //CH 
        1064, //SH 
        1065, //TSH 
        1066, //HARD SIGN
        1067, //Y 
        1068, //MJAGKIJ ZNAK
        1069, //EH REVERSED 
        1070, //JU 
        1071}; //JA 

    /**
     * Every value here is distinct, so fromLatin is one-to-one. Some letters map to lowercase
     * Latin to keep them apart from the uppercase ones.
     */
    public static int crTolatin[] = {65, //A 
        66, //B 
        86, //V 
        71, //G 
        68, //D 
        69, //E 
        111, //o 
        74, //J 
        90, //Z 
        73, //I 
        105, //i 
        75, //K 
        76, //L 
        77, //M 
        78, //N 
        79, //O 
        80, //P 
        82, //R 
        83, //S 
        84, //T 
        85, //U 
        70, //F 
        72, //H 
        67, //C 
        99, //c 
        81, //Q 
        113, //q 
        120, //x 
        89, //Y 
        88, //X 
        101, //e 
        117, //u 
        97}; //a 

    /**
     * Paired index by index with trTolatin. Only the toLatin direction is filled from these.
     */
    public static int turkish[] = {305, //dotless i
        304, //i with a dot above
        252, //u with diaeresis
        220, //U with diaeresis
        351, //s with cedilla
        350, //S with cedilla
        231, //C with cedilla 
        199, //c with cedilla
        246, //o with diaeresis
        214, //O with diaeresis
        287, //g with breve
        286}; //G with breve 

    public static int trTolatin[] = {105, //i
        73, //I                                	
        117, //u 
        85, //U
        115, //s
        83, //S
        99, //c
        67, //C 
        111, //o
        79, //O 
        103, //g
        71}; //G

    static {
        // ****************************************************
        // ********************************* Check the needed destination conversion
        if (CBMultiLang.getDefaultLanguage().getLanguagePrefix().equals("RU")) {
            // The language is checked once, at class load. For RU, input is uppercased and both
            // tables are filled.
            toUpperCase = true;
            noTransliteration = false;

            for (int i = 0; i < crLetterCount; i++) {
                // Integer.decode of the decimal text yields the same int value as the array entry.
                toLatin.put(
                        Integer.decode(String.valueOf(cyrill[i])),
                        Integer.decode(String.valueOf(crTolatin[i])));
                fromLatin.put(
                        Integer.decode(String.valueOf(crTolatin[i])),
                        Integer.decode(String.valueOf(cyrill[i])));
            }
        } else if (CBMultiLang.getDefaultLanguage().getLanguagePrefix().equals("TR")) {
            // For TR the table is filled but conversion stays off, so both convert methods return
            // input unchanged. Any other language leaves both tables empty.
            noTransliteration = true;
            for (int i = 0; i < trLetterCount; i++) {
                toLatin.put(
                        Integer.decode(String.valueOf(turkish[i])),
                        Integer.decode(String.valueOf(trTolatin[i])));
            }
        }

    }

    /**
     * convertToLatin
     *
     * Converts a String which contents Cyrillic characters to a String
     * represents this group of characters in Latin
     *
     *
     * @param inpStr
     * @return String
     */
    public static String convertToLatin(String inpStr) {

        // With conversion off, a null input is returned as null. With it on, a null input throws
        // NullPointerException.
        if (noTransliteration) { // No conversion for the default language, there is no need to transform
            return inpStr;
        }

        String resultStr = new String();
        String m_inpStr = inpStr;

        // Table keys are uppercase Cyrillic only, so lowercase input must be uppercased to match.
        if (toUpperCase) {
            m_inpStr = m_inpStr.toUpperCase(CBMultiLang.getDefaultLanguage().getLocale());
        }

        for (int i = 0; i < m_inpStr.length(); i++) {

            Integer toLat = (Integer) toLatin.get(Integer.decode(String.valueOf((int) m_inpStr.charAt(i))));

            if (toLat != null) {
                resultStr = resultStr.concat(String.valueOf((char) toLat.intValue()));
            } else {
                // Unmapped characters are taken from the original input, not the uppercased copy,
                // so they keep their case.
                resultStr = resultStr.concat(String.valueOf(inpStr.charAt(i)));
            }
        }

        return resultStr;
    }

    /**
     * convertFromLatin
     *
     * Converts a String which contents Latin characters to a String represents
     * this group of characters in Cyrillic
     *
     *
     * @param inpStr
     * @return String
     */
    public static String convertFromLatin(String inpStr) {

        if (noTransliteration) { // No conversion for the default language, there is no need to transform
            return inpStr;
        }

        String resultStr = new String();

        for (int i = 0; i < inpStr.length(); i++) {

            // No uppercasing is done here. Lowercase Latin letters convert only where they appear
            // in crTolatin; for example, 'o' becomes cyrill[6].
            Integer frLat = (Integer) fromLatin.get(Integer.decode(String.valueOf((int) inpStr.charAt(i))));

            if (frLat != null) {
                resultStr = resultStr.concat(String.valueOf((char) frLat.intValue()));
            } else {
                resultStr = resultStr.concat(String.valueOf(inpStr.charAt(i)));
            }
        }

        return resultStr;
    }
}
