package cb.smg.businesstype;

import cb.smg.general.utility.CBException;

import java.util.HashMap;

public class CBIDFactory {
	
	public static byte ID_TYPE_ACCOUNT 	= 26;

	private static HashMap typeInfo 	= new HashMap();
	private static HashMap dataTypeInfo = new HashMap();	
	
	static {
		// Both maps are keyed by the fully qualified class name, so lookups must pass getName().
		typeInfo.put(CBAccountID.class.getName(), new Byte(ID_TYPE_ACCOUNT));

		dataTypeInfo.put(CBAccountID.class.getName(), new Byte(CBIDConstants.DATA_TYPE_BIGDECIMAL));		
	}
	/**
	* ID Factory to create a new ID Object depending on ID type and the initial value.
	*
	* @param value - the value of the ID to be created
	* @param idType - the ID type of the ID to be created
	* @return a new ID object which type depends on the ID type
	**/ 	
	public static CBID newID(String value, byte idType) throws CBException {
		if (idType == CBIDFactory.ID_TYPE_ACCOUNT) {
			return new CBAccountID(value);
		}
		// Every id type except ID_TYPE_ACCOUNT ends here with INVALID_ID_TYPE.
		throw new CBException(CBIDExceptions.INVALID_ID_TYPE, null);
	}

	public static byte getIDType4Class(String className) {
		// Unboxing throws NullPointerException for a class name not registered in the static
		// block.
		return ((Byte)typeInfo.get(className)).byteValue();
	}

	public static byte getDataType4Class(String className) {
		return ((Byte)dataTypeInfo.get(className)).byteValue();
	}	
}
