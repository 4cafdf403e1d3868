package cb.smg.general.utility;

/**
 * dataType decides which field holds the value: 11–16 longValue, 17–18 doubleValue, 21 date, 22
 * time, 24 currency, 25 the raw string in object. Type 25 is accepted by every accessor and parsed
 * on each call. A mismatched type raises 1174.
 */
public class CBSystemValue {
	byte dataType;
	Object object = null;
	long longValue = 0;
	double doubleValue = 0;

	/**
	 * For type 25, null or empty gives 0, and non-numeric text throws NumberFormatException.
	 */
	public long toSimpleLong() throws CBException {
		if (dataType == 16 || dataType == 25) {
			if (dataType == 16)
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
	 * Type 11 is true only for exactly 1, and type 25 only for "1". A null string is replaced by
	 * "0" in the field.
	 */
	public boolean toBoolean() throws CBException {
		if (dataType == 11 || dataType == 25) {
			if (dataType == 11) {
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
	 * Parse errors from Long or Double propagate to the caller; only CBException is caught here.
	 * Types not listed, including 23, leave every field at its default.
	 */
	public void setData(String strVal) {
		try {
			switch (dataType) {
			case 11:
				longValue = Long.parseLong(strVal);
				break;
			case 12:
				longValue = Long.parseLong(strVal);
				break;
			case 13:
				longValue = Long.parseLong(strVal);
				break;
			case 14:
				longValue = Long.parseLong(strVal);
				break;
			case 15:
				longValue = Long.parseLong(strVal);
				break;
			case 16:
				longValue = Long.parseLong(strVal);
				break;
			case 17:
				doubleValue = Double.parseDouble(strVal);
				break;
			case 18:
				doubleValue = Double.parseDouble(strVal);
				break;
			case 21:
				object = CBDateFactory.getDateInstance(strVal);
				break;
			case 22:
				object = new CBTime(strVal);
				break;
			case 24:
				object = new CBCurrency(strVal);
				break;
			case 25:
				object = strVal;
				break;
			}
		} catch (CBException e) {
			CBLogManager.log(CBLogManager.SYS_ERROR, "CBSystemValue.setData",
					"Exception during changing system parameters. Message = " + e.getMessage());
		}
	}

	/**
	 * A null object yields null for both types; type 25 builds a new CBTime on each call.
	 */
	public CBTime toCBTime() throws CBException {
		if (dataType == 22 || dataType == 25) {
			if (object == null)
				return (CBTime) object;
			if (dataType == 22)
				return (CBTime) object;
			if (object == null)
				object = "";
			return new CBTime((String) object);
		}
		throw new CBException(CBSMGExceptions.PARAMETER_VALUE_CONVERSION_ERROR, null);
	}

	public CBCurrency toCBCurrency() throws CBException {
		if (dataType == 24 || dataType == 25) {
			if (object == null)
				return (CBCurrency) object;
			if (dataType == 24)
				return (CBCurrency) object;
			// Empty text is stored back as "0" before parsing.
			if (object == null || ((String) object).length() == 0)
				object = "0";
			return new CBCurrency((String) object);
		}
		throw new CBException(CBSMGExceptions.PARAMETER_VALUE_CONVERSION_ERROR, null);
	}

	public CBDate toCBDate() throws CBException {
		if (dataType == 21 || dataType == 25) {
			if (object == null)
				return (CBDate) object;
			if (dataType == 21)
				return (CBDate) object;
			if (object == null)
				object = "";
			return CBDateFactory.getDateInstance((String) object);
		}
		throw new CBException(CBSMGExceptions.PARAMETER_VALUE_CONVERSION_ERROR, null);
	}

	/**
	 * Type 23 is accepted and prints "" because setData never fills it.
	 */
	public String toString() throws ClassCastException {
		switch (dataType) {
		case 11:
		case 12:
		case 13:
		case 14:
		case 15:
		case 16:
			return String.valueOf(longValue);
		case 17:
		case 18:
			return String.valueOf(doubleValue);
		case 21:
		case 22:
		case 23:
		case 24:
		case 25:
			if (object == null)
				return "";
			else
				return object.toString();
		default:
			throw new ClassCastException();
		}
	}

	/**
	 * The narrowing cast truncates: 4294967297 becomes 1.
	 */
	public int toSimpleInt() throws CBException {
		if (dataType == 15 || dataType == 25) {
			if (dataType == 15)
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

	/**
	 * Type 17 narrows the stored double to float.
	 */
	public float toSimpleFloat() throws CBException {
		if (dataType == 17 || dataType == 25) {
			if (dataType == 17)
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

	/**
	 * The narrowing cast truncates: 65537 becomes 1.
	 */
	public short toSimpleShort() throws CBException {
		if (dataType == 14 || dataType == 25) {
			if (dataType == 14)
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
		if (dataType == 12 || dataType == 25) {
			if (dataType == 12)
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
		if (dataType == 18 || dataType == 25) {
			if (dataType == 18)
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
	 * For type 25 this returns the first character: "AB" gives 'A'.
	 */
	public char toChar() throws CBException {
		if (dataType == 13 || dataType == 25) {
			if (dataType == 13)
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
