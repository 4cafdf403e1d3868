package cb.smg.businesstype;

import cb.smg.general.utility.CBException;

import java.math.BigDecimal;

public class CBAccountID extends CBID {

	static byte dataType 	= CBIDConstants.DATA_TYPE_BIGDECIMAL;
	static byte idType		= CBIDFactory.ID_TYPE_ACCOUNT;
	public static CBID ZERO = null;
	
	static{
		try{
			// If creating ZERO throws, the error is only printed and ZERO stays null.
			ZERO = new CBAccountID("0");
		}
		catch (Exception ex){
			// should never fail
			ex.printStackTrace();
		}
	}
/**
 * @return java.lang.Object
 */
public Object clone() {
	try {
		return CBIDFactory.newID(value, idType);
	} catch (CBException ex) {
		return null;
	}
}
CBAccountID(String value){
	this.value	= value;
	// dataType and idType are static, so these assignments set values shared by every instance.
	this.dataType 	= CBIDConstants.DATA_TYPE_BIGDECIMAL;	
	this.idType 		= CBIDFactory.ID_TYPE_ACCOUNT;
}
/**
 * @return byte
 */
public byte getIdType() {
	return this.idType;
}
/**
 * @return byte
 */
public byte getDataType() {
	return this.dataType;
}
/**
 * @return boolean
 * @param obj java.lang.Object
 */
public boolean equals(Object obj) {
	if (obj instanceof CBAccountID) {
		CBAccountID accountID = (CBAccountID)obj;
		if (this.dataType == CBIDConstants.DATA_TYPE_BIGDECIMAL) {
			// compared by number, so "1.0" and "1.00" are equal; a non-numeric value throws
			// NumberFormatException.
			return new BigDecimal(value).compareTo(new BigDecimal(accountID.value)) == 0;
		}
		else 
			if (this.dataType == CBIDConstants.DATA_TYPE_STRING) {
				return value.equals(accountID.value);	
			}
			
	}
	return false;
}
/**
 * @return int, alike for ids that equals finds equal
 */
public int hashCode() {
	if (this.dataType == CBIDConstants.DATA_TYPE_BIGDECIMAL)
		return new BigDecimal(value).stripTrailingZeros().hashCode();
	return value.hashCode();
}
}
