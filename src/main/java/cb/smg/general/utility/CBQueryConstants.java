/*
 * Holds package-level query constants: byte codes for data types, codes for the two statement
 * kinds, and a replacement marker.
 */
package cb.smg.general.utility;

/**
 * This class is defined final constants
 */
public class CBQueryConstants {

    	static final byte DATA_TYPE_STRING=1;
    	static final byte DATA_TYPE_INT=2;
    	static final byte DATA_TYPE_LONG=3;
    	static final byte DATA_TYPE_DOUBLE=4;
    	static final byte DATA_TYPE_BIGDECIMAL=5;
    	static final byte DATA_TYPE_CBCURRENCY=6;
    	static final byte DATA_TYPE_CBDATE=7;
    	static final byte DATA_TYPE_CBTIME=8;
    	static final byte DATA_TYPE_CBACCOUNTID=9;    	


	static final int QUERY_TYPE_STATEMENT = 1;
	static final int QUERY_TYPE_PREPARESTATEMENT = 2;
    	// Used for parameter substituting.
	static String IN_REPLACER="#$?$#";

    	/**
    	 * Private so the class is never instantiated.
    	 */
    	private CBQueryConstants() {
	}
}
