package cb.smg.general.utility;

/** Constants needed in CBBagValue. */
public class CBBagConstants
{
	/** data type for Boolean */
	public final static byte DATA_TYPE_BOOLEAN = 11;
	/** data type for byte */
	public final static byte DATA_TYPE_BYTE = 12;
	/** data type for char */
	public final static byte DATA_TYPE_CHAR = 13;
	/** data type for short */	
	public final static byte DATA_TYPE_SHORT = 14;
	/** data type for int */	
	public final static byte DATA_TYPE_INT = 15;
	/** data type for long */	
	public final static byte DATA_TYPE_LONG = 16;
	/** data type for float */	
	public final static byte DATA_TYPE_FLOAT = 17;
	/** data type for double */		
	public final static byte DATA_TYPE_DOUBLE = 18;
	/** data type for Date */	
	public final static byte DATA_TYPE_DATE = 21;
	/** data type for Time */	
	public final static byte DATA_TYPE_TIME = 22;	
	/** data type for other bag */
	public final static byte DATA_TYPE_BAG = 23;	
	/** data type for Currency */
	public final static byte DATA_TYPE_CURRENCY = 24;	
	/** data type for String */
	public final static byte DATA_TYPE_STRING = 25;
	/** data type for CBAccountID */
	public final static int DATA_TYPE_CBACCOUNTID= 26;	
	

	/** not existing constants */	
	public final static int FIRST_IDX_NULL = -2;
	/**
	 * -2 means no index; generateKey stores it as 0xFFFE.
	 */
	public final static int SECOND_IDX_NULL = -2;
	/** indexes for array */
	public final static int FIRST_IDX_DIM = -1;
	/**
	 * Array entries use (-1,-1) for dimension and (-1,0) for size; these pairs must differ from
	 * each other and from -2 to give distinct keys.
	 */
	public final static int SECOND_IDX_DIM = -1;
	public final static int FIRST_IDX_SIZE = -1;
	public final static int SECOND_IDX_SIZE = 0;

	
	/**
	 * Holds constants only and cannot be instantiated.
	 */
	private CBBagConstants() { }
}
