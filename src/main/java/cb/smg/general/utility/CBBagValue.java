package cb.smg.general.utility;

import cb.smg.bagkeys.CBBagKey;
import cb.smg.bagkeys.CBBagKeys;
import cb.smg.businesstype.CBID;
import cb.smg.businesstype.CBIDFactory;

import java.io.Serializable;

/**
Holds a single typed value stored in a CBBag, together with the links used by the bag.
 */
public class CBBagValue implements Serializable {

    /**
    currently unused field.
    */
    CBBagValue freeNext = null;

    /**
    Link to the previous CBBagValue.
    */
    CBBagValue valueBefore = null;

    /**
    Holds a reference of the CBBag in which this CBBagValue is located.
    */
    CBBag bag = null;

    /**
    Type code of the stored value:
    11 boolean, 12 byte, 13 char, 14 short, 15 int, 16 long, 17 float, 18 double,
    21 date, 22 time, 23 bag, 24 currency, 25 string, 26 account ID, 0 none.
    */
    byte dataType = 0;

    /**
    If the data type is one of the following, the referenced object is stored in this field.
    date, time, bag, currency, string, account ID
    */
    Object object = null;

    /**
    If the data type is one of the following, the referenced value is stored in this field.
    boolean, byte, char, short, int, long
    */
    long longValue = 0L;

    /**
    If the data type is one of the following, the referenced value is stored in this field.
    float, double
    */
    double doubleValue = 0.0;
    
    /**
    Returns the received value in primitive long type.
    A string value is converted to a primitive long value using the parseLong function
    of the Wrapper class java.lang.Long.
    @exception <CODE>CBException</CODE> Thrown if the stored value can not be converted to
    a primitive long value.
    @return A primitive long value.

    */
    public long toSimpleLong() throws CBException{
        if (dataType==CBBagConstants.DATA_TYPE_LONG || dataType==CBBagConstants.DATA_TYPE_STRING||dataType==CBBagConstants.DATA_TYPE_CBACCOUNTID){
            if (dataType==CBBagConstants.DATA_TYPE_LONG)
                return longValue;
            if (dataType == CBBagConstants.DATA_TYPE_CBACCOUNTID && object != null) {
                return Long.parseLong(object.toString());
            }
            if (object == null || ((String) object).length() == 0) {
                return 0;
            }else{
                return Long.parseLong((String)object);
            }
        }else{
            // 2236: key for the name of the object, 21: type cast error
            CBBag exBag = CBBagFactory.createBag();
            int keyValue[]=CBBagKey.getKeyValue(bag.m_locatedKey);
            exBag.put(CBBagKeys.KEY_NAME,CBBagKey.getName(keyValue[0]));
            throw new CBException(CBSMGExceptions.BAGVALUE_INVALID_TYPE,exBag);
        }
    }


    /**
    Returns the received value as a boolean.
    If the stored value is "1", "true" will be returned.
    @exception <CODE>CBException</CODE> Thrown if the value can not be converted
    to the boolean type.
    @return A primitive boolean value.
    */
    public boolean toBoolean()
    throws CBException{
        if (dataType==CBBagConstants.DATA_TYPE_BOOLEAN || dataType==CBBagConstants.DATA_TYPE_STRING){
            if (dataType==CBBagConstants.DATA_TYPE_BOOLEAN){
                if (longValue == 1) {
                    return true;
                }else{
                    return false;
                }
            }else{
                if (object == null) {
                    object = "0";
                }
                return ((String) object).equals("1");
            }
        }else{
            CBBag exBag = CBBagFactory.createBag();
            int keyValue[]=CBBagKey.getKeyValue(bag.m_locatedKey);
            exBag.put(CBBagKeys.KEY_NAME,CBBagKey.getName(keyValue[0]));
            throw new CBException(CBSMGExceptions.BAGVALUE_INVALID_TYPE,exBag);
        }
    }


    /**
    Returns the received value as CBTime object.
    A null value is returned as null.
    @exception <CODE>CBException</CODE> Thrown if the stored value can not be converted
    to the CBTime type.
    @return A CBTime object.
    */
    public CBTime toCBTime() throws CBException{
        if (object == null) {
            return (CBTime)object;
        }
        if (dataType==CBBagConstants.DATA_TYPE_TIME || dataType==CBBagConstants.DATA_TYPE_STRING){
            if (dataType==CBBagConstants.DATA_TYPE_TIME){
                return (CBTime)object;
            }else{
                if (((String)object).length()!=0){
                    return new CBTime((String)object);
                }else{
                    return null;
                }
            }
        }else{
            CBBag exBag = CBBagFactory.createBag();
            int keyValue[]=CBBagKey.getKeyValue(bag.m_locatedKey);
            exBag.put(CBBagKeys.KEY_NAME,CBBagKey.getName(keyValue[0]));
            throw new CBException(CBSMGExceptions.BAGVALUE_INVALID_TYPE,exBag);
        }
    }


    /**
    Returns the received value as CBID object.
    @exception <CODE>CBException</CODE> Thrown if the stored value can not be converted
    to the CBID type.
    @return A CBID object.
    */
    public CBID toCBID(byte idType)
    throws CBException{
        if (dataType==CBBagConstants.DATA_TYPE_CBACCOUNTID ||dataType==CBBagConstants.DATA_TYPE_STRING  || dataType==CBBagConstants.DATA_TYPE_LONG){
            if (dataType==CBBagConstants.DATA_TYPE_CBACCOUNTID){
                return (CBID)object;
            }else if(object != null && ((String) object).length() != 0) {
                // The ID instance is created for the requested ID type
                return CBIDFactory.newID((String) object, idType);
            } else if(dataType == CBBagConstants.DATA_TYPE_LONG){
                return CBIDFactory.newID(String.valueOf(longValue), idType);
            }
        }else{
            CBBag exBag = CBBagFactory.createBag();
            int keyValue[]=CBBagKey.getKeyValue(bag.m_locatedKey);
            exBag.put(CBBagKeys.KEY_NAME,CBBagKey.getName(keyValue[0]));
            throw new CBException(CBSMGExceptions.BAGVALUE_INVALID_TYPE,exBag);
        }
        return null;
    }


    /**
    Returns the received value as CBCurrency object.
    A null value is returned as null.
    @exception <CODE>CBException</CODE> Thrown if the stored value can not be converted
    to the CBCurrency type.
    @return A CBCurrency object.

    */
    public CBCurrency toCBCurrency()
    throws CBException{
        if (object == null) {
            return (CBCurrency)object;
        }
        if (dataType==CBBagConstants.DATA_TYPE_CURRENCY || dataType==CBBagConstants.DATA_TYPE_STRING){
            if (dataType==CBBagConstants.DATA_TYPE_CURRENCY){
                return (CBCurrency)object;
            }else{
                if(((String)object).length()==0)
                    object="0";
                return CBCurrencyFactory.newCBCurrency((String)object);
            }
        }else{
            CBBag exBag = CBBagFactory.createBag();
            int keyValue[]=CBBagKey.getKeyValue(bag.m_locatedKey);
            exBag.put(CBBagKeys.KEY_NAME,CBBagKey.getName(keyValue[0]));
            throw new CBException(CBSMGExceptions.BAGVALUE_INVALID_TYPE,exBag);
        }
    }

    /**
    Returns the serialized form of the value; a null object is written as '\u0005'.
    */
    String expose()throws ClassCastException{
        switch(dataType){
            case CBBagConstants.DATA_TYPE_BOOLEAN:
            case CBBagConstants.DATA_TYPE_BYTE:
            case CBBagConstants.DATA_TYPE_CHAR:
            case CBBagConstants.DATA_TYPE_SHORT:
            case CBBagConstants.DATA_TYPE_INT:
            case CBBagConstants.DATA_TYPE_LONG:
                return Long.toString(longValue);
            case CBBagConstants.DATA_TYPE_FLOAT:
            case CBBagConstants.DATA_TYPE_DOUBLE:
                return Double.toString(doubleValue);
            case CBBagConstants.DATA_TYPE_DATE:
                if(object==null) return String.valueOf('\u0005');
                return ((CBDate)object).toDBString();
            case CBBagConstants.DATA_TYPE_TIME:
            case CBBagConstants.DATA_TYPE_STRING:
            case CBBagConstants.DATA_TYPE_CBACCOUNTID:
            case CBBagConstants.DATA_TYPE_CURRENCY:
                if(object==null) return String.valueOf('\u0005');
                return object.toString();
            case CBBagConstants.DATA_TYPE_BAG:
                if(object==null) return String.valueOf('\u0005');
                return String.valueOf(((CBBag)object).expose());
            default:
            throw  new ClassCastException();
        }
    }

    /**
    Returns the received value as CBDate object.
    A null value is returned as null.
    @exception CBException Thrown if the stored value can not be converted
    to the CBDate type.
    @return A CBDate set with the received value.
    */
    public CBDate toCBDate()
    throws CBException{
        if (object == null) {
            return (CBDate)object;
        }
        if (dataType==CBBagConstants.DATA_TYPE_DATE || dataType==CBBagConstants.DATA_TYPE_STRING){
            if (dataType==CBBagConstants.DATA_TYPE_DATE)
                return (CBDate)object;
            if(((String)object).length()!=0){
                return CBDateFactory.newCBDate((String) object);
            }else{
                return null;
            }
        }else{
            CBBag exBag = CBBagFactory.createBag();
            int keyValue[]=CBBagKey.getKeyValue(bag.m_locatedKey);
            exBag.put(CBBagKeys.KEY_NAME,CBBagKey.getName(keyValue[0]));
            throw new CBException(CBSMGExceptions.BAGVALUE_INVALID_TYPE,exBag);
        }
    }

    /**
    Returns the received value as CBBag object.
    @return A Bag.

    @exception <CODE>CBException</CODE> Thrown if the stored value is not a CBBag.
    */
    public CBBag toBag() throws CBException {
        if (dataType == CBBagConstants.DATA_TYPE_BAG || dataType == CBBagConstants.DATA_TYPE_STRING) {
            if (dataType == CBBagConstants.DATA_TYPE_STRING && object != null)
                return CBBagFactory.createBag((String)object);
            return (CBBag)object;
        }else{
            CBBag exBag = CBBagFactory.createBag();
            int keyValue[]=CBBagKey.getKeyValue(bag.m_locatedKey);
            exBag.put(CBBagKeys.KEY_NAME,CBBagKey.getName(keyValue[0]));
            throw new CBException(CBSMGExceptions.BAGVALUE_INVALID_TYPE,exBag);
        }

    }


    /**
    Returns the received value as String object.
    A null value is returned as an empty String.
    @return A String object.
    */
    public String toString()
    throws ClassCastException{
        switch(dataType){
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
                if (object == null) {
                    return "";
                }
                return ((CBDate)object).toDBString();
            case CBBagConstants.DATA_TYPE_TIME:
            case CBBagConstants.DATA_TYPE_CURRENCY:
            case CBBagConstants.DATA_TYPE_CBACCOUNTID:
            case CBBagConstants.DATA_TYPE_STRING:
                if (object == null) {
                    return "";
                }
                return object.toString();
            case CBBagConstants.DATA_TYPE_BAG:
                if (object == null) {
                    return "";
                }
                return String.valueOf(((CBBag) object).expose());
            default:
            throw  new ClassCastException();
        }
    }

    String dataTypeName()
    throws ClassCastException{
        switch(dataType){
            case CBBagConstants.DATA_TYPE_BOOLEAN:
                return "Boolean";
            case CBBagConstants.DATA_TYPE_BYTE:
                return "Byte";
            case CBBagConstants.DATA_TYPE_CHAR:
                return "Char";
            case CBBagConstants.DATA_TYPE_SHORT:
                return "Short";
            case CBBagConstants.DATA_TYPE_INT:
                return "Int";
            case CBBagConstants.DATA_TYPE_LONG:
                return "Long";
            case CBBagConstants.DATA_TYPE_FLOAT:
                return "Float";
            case CBBagConstants.DATA_TYPE_DOUBLE:
                return "Double";
            case CBBagConstants.DATA_TYPE_DATE:
                return "Date";
            case CBBagConstants.DATA_TYPE_TIME:
                return "Time";
            case CBBagConstants.DATA_TYPE_STRING:
                return "String";
            case CBBagConstants.DATA_TYPE_BAG:
                return "Bag";
            case CBBagConstants.DATA_TYPE_CURRENCY:
                return "Currency";
            case CBBagConstants.DATA_TYPE_CBACCOUNTID:
                return "CBAccountID";
            default:
            throw  new ClassCastException();
        }
    }


    /**
    Returns the received value in primitive int type.
    A string value is converted to a primitive int value using the parseInt function
    of the Wrapper class java.lang.Integer.
    @exception CBException Thrown if the stored value can not be converted to
    a primitive int value.
    @return A primitive int value.
    */
    public int toSimpleInt() 
    throws CBException{
        if (dataType==CBBagConstants.DATA_TYPE_INT || dataType==CBBagConstants.DATA_TYPE_STRING){
            if (dataType==CBBagConstants.DATA_TYPE_INT){
                return (int)longValue;
            }else if (object != null && ((String) object).length() != 0) {
                return Integer.parseInt((String) object);
            }
            return 0;
        }else{
            CBBag exBag = CBBagFactory.createBag();
            int keyValue[]=CBBagKey.getKeyValue(bag.m_locatedKey);
            exBag.put(CBBagKeys.KEY_NAME,CBBagKey.getName(keyValue[0]));
            throw new CBException(CBSMGExceptions.BAGVALUE_INVALID_TYPE,exBag);
        }
        
    }


    /**
    Clears the stored value and the links, and sets the type back to none (zero).
    <p>
    It is used to reuse the instance.
    */
    void clear(){
        valueBefore=null;
        freeNext=null;
        object=null;
        dataType=0;
        longValue=0;
        doubleValue=0;
    }

    /**
    Sets the value from its serialized form; '\u0005' stands for a null object.
    */
    void impose(String value)
    throws ClassCastException{
        switch(dataType){
            case CBBagConstants.DATA_TYPE_BOOLEAN:
            case CBBagConstants.DATA_TYPE_BYTE:
            case CBBagConstants.DATA_TYPE_CHAR:
            case CBBagConstants.DATA_TYPE_SHORT:
            case CBBagConstants.DATA_TYPE_INT:
            case CBBagConstants.DATA_TYPE_LONG:
                longValue=Long.parseLong(value);
                return;
            case CBBagConstants.DATA_TYPE_FLOAT:
            case CBBagConstants.DATA_TYPE_DOUBLE:
                doubleValue=Double.parseDouble(value);
                return;
            case CBBagConstants.DATA_TYPE_DATE:
                if(value.equals(String.valueOf('\u0005'))){
                    object=null;
                }else {
                    object= CBDateFactory.newCBDate(value);
                    bag.addPooledObject(((CBPooledObject) object));
                }
                return ;
            case CBBagConstants.DATA_TYPE_TIME:
                try {
                    if (value.equals(String.valueOf('\u0005'))) {
                        object = null;
                        return;
                    }
                    object = new CBTime(value);
                }catch(CBException e){}
                return;
            case CBBagConstants.DATA_TYPE_STRING:
                if(value.equals(String.valueOf('\u0005'))) {
                    object = null;
                    return;
                }
                object= value;
                return;
            case CBBagConstants.DATA_TYPE_BAG:
                if(value.equals(String.valueOf('\u0005'))) object=null;
                else{
                    CBBag bag=CBBagFactory.createBag(value);
                    object=bag;
                    this.bag.addPooledObject(((CBPooledObject) object));
                }
                return;
            case CBBagConstants.DATA_TYPE_CURRENCY:
                try {
                    if (value.equals(String.valueOf('\u0005'))) {
                        object = null;
                        return;
                    }
                    object = CBCurrencyFactory.newCBCurrency(value);
                    bag.addPooledObject(((CBPooledObject) object));
                }catch(CBException e){}
                return;
            case CBBagConstants.DATA_TYPE_CBACCOUNTID:
                try {
                    if (value.equals(String.valueOf('\u0005'))) {
                        object = null;
                        return;
                    }
                    object = CBIDFactory.newID(value, CBIDFactory.ID_TYPE_ACCOUNT);
                }catch(CBException e){}
                return;
            default:
            throw  new ClassCastException();
        }
    }

    /**
    Returns the received value in primitive float type.
    A currency value is converted using the doubleValue function of the CBCurrency class,
    a string value is parsed with Float.parseFloat.
    @exception CBException Thrown if the stored value can not be converted to
    a primitive float value.
    @return A primitive float value.

    */
    public float toSimpleFloat()
    throws CBException{
        if (dataType==CBBagConstants.DATA_TYPE_FLOAT || dataType==CBBagConstants.DATA_TYPE_STRING ||
            dataType==CBBagConstants.DATA_TYPE_CURRENCY){

            if (dataType==CBBagConstants.DATA_TYPE_FLOAT){
                return (float)doubleValue;
            }else if(dataType==CBBagConstants.DATA_TYPE_CURRENCY){
                if (object == null) {
                    return 0.0f;
                }
                return (float)((CBCurrency)object).doubleValue();
            }else if (object != null && ((String) object).length() != 0) {
                return Float.parseFloat((String) object);
            }
            return 0.0f;
        }else{
            CBBag exBag = CBBagFactory.createBag();
            int keyValue[]=CBBagKey.getKeyValue(bag.m_locatedKey);
            exBag.put(CBBagKeys.KEY_NAME,CBBagKey.getName(keyValue[0]));
            throw new CBException(CBSMGExceptions.BAGVALUE_INVALID_TYPE,exBag);
        }
    }


    /**
    Returns the received value in primitive short type.
    A string value is converted to a primitive short value using the parseShort function
    of the Wrapper class java.lang.Short.
    @exception CBException Thrown if the stored value can not be converted to
    a primitive short value.
    @return A primitive short value.

    */
    public short toSimpleShort()
    throws CBException{
        if (dataType==CBBagConstants.DATA_TYPE_SHORT || dataType==CBBagConstants.DATA_TYPE_STRING){
            if (dataType==CBBagConstants.DATA_TYPE_SHORT){
                return (short)longValue;
            }else if (object != null && ((String) object).length() != 0) {
                return Short.parseShort((String) object);
            }
            return 0;
        }else{
            CBBag exBag = CBBagFactory.createBag();
            int keyValue[]=CBBagKey.getKeyValue(bag.m_locatedKey);
            exBag.put(CBBagKeys.KEY_NAME,CBBagKey.getName(keyValue[0]));
            throw new CBException(CBSMGExceptions.BAGVALUE_INVALID_TYPE,exBag);
        }
    }


    /**
    Returns the received value in a primitive byte type.
    For a string value, the first value in the byte array
    which is obtained from the String is returned as a primitive byte value.
    @exception CBException Thrown if the stored value can not be converted to
    a primitive byte value.
    @return A primitive byte value.
    */
    public byte toByte()
    throws CBException{
        if (dataType==CBBagConstants.DATA_TYPE_BYTE || dataType==CBBagConstants.DATA_TYPE_STRING){
            if (dataType==CBBagConstants.DATA_TYPE_BYTE){
                return (byte)longValue;
            }else if (object != null && ((String) object).length() != 0) {
                return ((String) object).getBytes()[0];
            }
            return 0;
        }else{
            CBBag exBag = CBBagFactory.createBag();
            int keyValue[]=CBBagKey.getKeyValue(bag.m_locatedKey);
            exBag.put(CBBagKeys.KEY_NAME,CBBagKey.getName(keyValue[0]));
            throw new CBException(CBSMGExceptions.BAGVALUE_INVALID_TYPE,exBag);
        }
    }


    /**
    Returns the type code of the stored value.
    @return A byte value that indicates the type of the stored data.
    */
    public byte getDataType(){
        return dataType;
    }


    /**
    Returns the received value as a primitive char type: for a string value, the first character is returned.
    @exception CBException Thrown if the stored value can not be converted to
    a primitive char value.
    @return A primitive char value.
    */
    public char toChar()
    throws CBException{
        if (dataType==CBBagConstants.DATA_TYPE_CHAR || dataType==CBBagConstants.DATA_TYPE_STRING){
            if (dataType==CBBagConstants.DATA_TYPE_CHAR){
                return (char)longValue;
            }else if (object != null && ((String) object).length() != 0) {
                return ((String) object).toCharArray()[0];
            }
            return 0;
        }else{
            CBBag exBag = CBBagFactory.createBag();
            int keyValue[]=CBBagKey.getKeyValue(bag.m_locatedKey);
            exBag.put(CBBagKeys.KEY_NAME,CBBagKey.getName(keyValue[0]));
            throw new CBException(CBSMGExceptions.BAGVALUE_INVALID_TYPE,exBag);
        }
    }

    void activate(){
    }

    /**
    Returns the received value in primitive double type.
    A currency value is converted using the doubleValue() function of the CBCurrency class,
    a string value is parsed with Double.parseDouble.
    @exception CBException Thrown if the stored value can not be converted to
    a primitive double value.
    @return A primitive double value.

    */
    public double toSimpleDouble()
    throws CBException{
        if (dataType == CBBagConstants.DATA_TYPE_DOUBLE || dataType == CBBagConstants.DATA_TYPE_STRING ||
            dataType == CBBagConstants.DATA_TYPE_CURRENCY) {
            if (dataType == CBBagConstants.DATA_TYPE_DOUBLE) {
                return doubleValue;
            } else if (dataType == CBBagConstants.DATA_TYPE_CURRENCY) {
                if (object == null) {
                    return 0.0d;
                }
                return ((CBCurrency)object).doubleValue();
            }
            if (object != null && ((String) object).length() != 0) {
                return Double.parseDouble((String) object);
            }
            return 0.0d;
        }else{
        CBBag exBag = CBBagFactory.createBag();
            int keyValue[] = CBBagKey.getKeyValue(bag.m_locatedKey);
            exBag.put(CBBagKeys.KEY_NAME,CBBagKey.getName(keyValue[0]));
            throw new CBException(CBSMGExceptions.BAGVALUE_INVALID_TYPE,exBag);
        }
    }


}
