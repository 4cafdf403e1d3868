/*
 * Holds one system parameter as a type code plus its parsed value: integral and boolean types go
 * in longValue, float and double in doubleValue, and date, time, currency and string in object.
 * setData must run after dataType is set, because the code picks the parser. Each toX accessor
 * accepts only its own type or a string and parses a string on each call. For the numeric
 * accessors, empty or missing text means zero. Any other type throws
 * PARAMETER_VALUE_CONVERSION_ERROR.
 */
package cb.smg.general.utility;

public class CBSystemValue {
	/**
	 * Set directly by CBSystem.loadSystemParameters from HTYPE before setData is called.
	 */
	byte dataType;
	Object object = null;
	long longValue = 0;
	double doubleValue = 0;

	public long toSimpleLong() throws CBException {
		if (dataType == CBBagConstants.DATA_TYPE_LONG || dataType == CBBagConstants.DATA_TYPE_STRING) {
			if (dataType == CBBagConstants.DATA_TYPE_LONG)
				return longValue;
			else {
				if (object == null || ((String) object).length() == 0)
					return 0;
				else
					return Long.parseLong((String) object);
			}
		}
		throw new CBException(CBSMGExceptions.PARAMETER_VALUE_CONVERSION_ERROR, null);
	}

	/**
	 * For the boolean type, only a stored 1 is true, so 2 or -1 give false. For a string, only the
	 * exact text 1 is true, and a null string is first replaced by 0 in the field.
	 */
	public boolean toBoolean() throws CBException {
		if (dataType == CBBagConstants.DATA_TYPE_BOOLEAN || dataType == CBBagConstants.DATA_TYPE_STRING) {
			if (dataType == CBBagConstants.DATA_TYPE_BOOLEAN) {
				if (longValue == 1) {
					return true;
				} else {
					return false;
				}
			}
			if (object == null) {
				object = "0";
			}
			return ((String) object).equals("1");
		}
		throw new CBException(CBSMGExceptions.PARAMETER_VALUE_CONVERSION_ERROR, null);
	}

	/**
	 * A bad number raises NumberFormatException, which is not a CBException and so reaches the
	 * caller; loadSystemParameters catches it for each row. A type code with no case here, such as
	 * the bag type, leaves every field at its default.
	 */
	public void setData(String strVal) {
		try {
			switch (dataType) {
			case CBBagConstants.DATA_TYPE_BOOLEAN:
				longValue = Long.parseLong(strVal);
				break;
			case CBBagConstants.DATA_TYPE_BYTE:
				longValue = Long.parseLong(strVal);
				break;
			case CBBagConstants.DATA_TYPE_CHAR:
				longValue = Long.parseLong(strVal);
				break;
			case CBBagConstants.DATA_TYPE_SHORT:
				longValue = Long.parseLong(strVal);
				break;
			case CBBagConstants.DATA_TYPE_INT:
				longValue = Long.parseLong(strVal);
				break;
			case CBBagConstants.DATA_TYPE_LONG:
				longValue = Long.parseLong(strVal);
				break;
			case CBBagConstants.DATA_TYPE_FLOAT:
				doubleValue = Double.parseDouble(strVal);
				break;
			case CBBagConstants.DATA_TYPE_DOUBLE:
				doubleValue = Double.parseDouble(strVal);
				break;
			case CBBagConstants.DATA_TYPE_DATE:
				object = CBDateFactory.getDateInstance(strVal);
				break;
			case CBBagConstants.DATA_TYPE_TIME:
				object = new CBTime(strVal);
				break;
			case CBBagConstants.DATA_TYPE_CURRENCY:
				object = new CBCurrency(strVal);
				break;
			case CBBagConstants.DATA_TYPE_STRING:
				object = strVal;
				break;
			}
		} catch (CBException e) {
			CBLogManager.log(CBLogManager.SYS_ERROR, "CBSystemValue.setData",
					"Exception during changing system parameters. Message = " + e.getMessage());
		}
	}

	/**
	 * A missing object returns null for both accepted types. Otherwise a time value is returned as
	 * stored, and a string is parsed into a new CBTime on each call.
	 */
	public CBTime toCBTime() throws CBException {
		if (dataType == CBBagConstants.DATA_TYPE_TIME || dataType == CBBagConstants.DATA_TYPE_STRING) {
			if (object == null)
				return (CBTime) object;
			if (dataType == CBBagConstants.DATA_TYPE_TIME)
				return (CBTime) object;
			if (object == null)
				object = "";
			return new CBTime((String) object);
		}
		throw new CBException(CBSMGExceptions.PARAMETER_VALUE_CONVERSION_ERROR, null);
	}

	/**
	 * For a string, empty text is replaced by 0 in the field before parsing, so later calls see 0
	 * too.
	 */
	public CBCurrency toCBCurrency() throws CBException {
		if (dataType == CBBagConstants.DATA_TYPE_CURRENCY || dataType == CBBagConstants.DATA_TYPE_STRING) {
			if (object == null)
				return (CBCurrency) object;
			if (dataType == CBBagConstants.DATA_TYPE_CURRENCY)
				return (CBCurrency) object;
			if (object == null || ((String) object).length() == 0)
				object = "0";
			return new CBCurrency((String) object);
		}
		throw new CBException(CBSMGExceptions.PARAMETER_VALUE_CONVERSION_ERROR, null);
	}

	public CBDate toCBDate() throws CBException {
		if (dataType == CBBagConstants.DATA_TYPE_DATE || dataType == CBBagConstants.DATA_TYPE_STRING) {
			if (object == null)
				return (CBDate) object;
			if (dataType == CBBagConstants.DATA_TYPE_DATE)
				return (CBDate) object;
			if (object == null)
				object = "";
			return CBDateFactory.getDateInstance((String) object);
		}
		throw new CBException(CBSMGExceptions.PARAMETER_VALUE_CONVERSION_ERROR, null);
	}

	/**
	 * Throws ClassCastException for any type code outside the listed cases. The bag type is
	 * accepted here although setData has no case that fills it.
	 */
	public String toString() throws ClassCastException {
		switch (dataType) {
		case CBBagConstants.DATA_TYPE_BOOLEAN:
		case CBBagConstants.DATA_TYPE_BYTE:
		case CBBagConstants.DATA_TYPE_CHAR:
		case CBBagConstants.DATA_TYPE_SHORT:
		case CBBagConstants.DATA_TYPE_INT:
		case CBBagConstants.DATA_TYPE_LONG:
			return String.valueOf(longValue);
		case CBBagConstants.DATA_TYPE_FLOAT:
		case CBBagConstants.DATA_TYPE_DOUBLE:
			return String.valueOf(doubleValue);
		case CBBagConstants.DATA_TYPE_DATE:
		case CBBagConstants.DATA_TYPE_TIME:
		case CBBagConstants.DATA_TYPE_BAG:
		case CBBagConstants.DATA_TYPE_CURRENCY:
		case CBBagConstants.DATA_TYPE_STRING:
			if (object == null)
				return "";
			else
				return object.toString();
		default:
			throw new ClassCastException();
		}
	}

	/**
	 * The int type narrows longValue with a cast. For example, text 4294967297 stored under the
	 * int type returns 1. String text out of int range throws NumberFormatException instead.
	 */
	public int toSimpleInt() throws CBException {
		if (dataType == CBBagConstants.DATA_TYPE_INT || dataType == CBBagConstants.DATA_TYPE_STRING) {
			if (dataType == CBBagConstants.DATA_TYPE_INT)
				return (int) longValue;
			else {
				if (object == null || ((String) object).length() == 0)
					return 0;
				else
					return Integer.parseInt((String) object);
			}
		}
		throw new CBException(CBSMGExceptions.PARAMETER_VALUE_CONVERSION_ERROR, null);
	}

	public float toSimpleFloat() throws CBException {
		if (dataType == CBBagConstants.DATA_TYPE_FLOAT || dataType == CBBagConstants.DATA_TYPE_STRING) {
			if (dataType == CBBagConstants.DATA_TYPE_FLOAT)
				return (float) doubleValue;
			else {
				if (object == null || ((String) object).length() == 0)
					return (float) 0.0;
				else
					return Float.parseFloat((String) object);
			}
		}
		throw new CBException(CBSMGExceptions.PARAMETER_VALUE_CONVERSION_ERROR, null);
	}

	public short toSimpleShort() throws CBException {
		if (dataType == CBBagConstants.DATA_TYPE_SHORT || dataType == CBBagConstants.DATA_TYPE_STRING) {
			if (dataType == CBBagConstants.DATA_TYPE_SHORT)
				return (short) longValue;
			else {
				if (object == null || ((String) object).length() == 0)
					return 0;
				else
					return Short.parseShort((String) object);
			}
		}
		throw new CBException(CBSMGExceptions.PARAMETER_VALUE_CONVERSION_ERROR, null);
	}

	public byte getDataType() {
		return dataType;
	}

	public byte toByte() throws CBException {
		if (dataType == CBBagConstants.DATA_TYPE_BYTE || dataType == CBBagConstants.DATA_TYPE_STRING) {
			if (dataType == CBBagConstants.DATA_TYPE_BYTE)
				return (byte) longValue;
			else {
				if (object == null || ((String) object).length() == 0)
					return 0;
				else
					return Byte.parseByte((String) object);
			}
		}
		throw new CBException(CBSMGExceptions.PARAMETER_VALUE_CONVERSION_ERROR, null);
	}

	public double toSimpleDouble() throws CBException {
		if (dataType == CBBagConstants.DATA_TYPE_DOUBLE || dataType == CBBagConstants.DATA_TYPE_STRING) {
			if (dataType == CBBagConstants.DATA_TYPE_DOUBLE)
				return doubleValue;
			else {
				if (object == null || ((String) object).length() == 0)
					return 0.0;
				else
					return Double.parseDouble((String) object);
			}
		}
		throw new CBException(CBSMGExceptions.PARAMETER_VALUE_CONVERSION_ERROR, null);
	}

	/**
	 * A string gives its first character, so ABC gives A. The char type casts the stored number to
	 * a UTF-16 code unit, so 65 gives A.
	 */
	public char toChar() throws CBException {
		if (dataType == CBBagConstants.DATA_TYPE_CHAR || dataType == CBBagConstants.DATA_TYPE_STRING) {
			if (dataType == CBBagConstants.DATA_TYPE_CHAR)
				return (char) longValue;
			else {
				if (object == null || ((String) object).length() == 0)
					return 0;
				else
					return ((String) object).toCharArray()[0];
			}
		}
		throw new CBException(CBSMGExceptions.PARAMETER_VALUE_CONVERSION_ERROR, null);
	}
}
