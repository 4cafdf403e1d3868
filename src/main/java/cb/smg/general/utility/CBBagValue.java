package cb.smg.general.utility;

import cb.smg.bagkeys.CBBagKey;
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
        if (dataType==16 || dataType==25||dataType==26){
            if (dataType==16)
                return longValue;
            if (dataType == 26 && object != null) {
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
            exBag.put(2236,CBBagKey.getName(keyValue[0]));
            throw new CBException(21,exBag);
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
        if (dataType==11 || dataType==25){
            if (dataType==11){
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
            exBag.put(2236,CBBagKey.getName(keyValue[0]));
            throw new CBException(21,exBag);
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
        if (dataType==22 || dataType==25){
            if (dataType==22){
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
            exBag.put(2236,CBBagKey.getName(keyValue[0]));
            throw new CBException(21,exBag);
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
        if (dataType==26 ||dataType==25  || dataType==16){
            if (dataType==26){
                return (CBID)object;
            }else if(object != null && ((String) object).length() != 0) {
                // The ID instance is created for the requested ID type
                return CBIDFactory.newID((String) object, idType);
            } else if(dataType == 16){
                return CBIDFactory.newID(String.valueOf(longValue), idType);
            }
        }else{
            CBBag exBag = CBBagFactory.createBag();
            int keyValue[]=CBBagKey.getKeyValue(bag.m_locatedKey);
            exBag.put(2236,CBBagKey.getName(keyValue[0]));
            throw new CBException(21,exBag);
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
        if (dataType==24 || dataType==25){
            if (dataType==24){
                return (CBCurrency)object;
            }else{
                if(((String)object).length()==0)
                    object="0";
                return CBCurrencyFactory.newCBCurrency((String)object);
            }
        }else{
            CBBag exBag = CBBagFactory.createBag();
            int keyValue[]=CBBagKey.getKeyValue(bag.m_locatedKey);
            exBag.put(2236,CBBagKey.getName(keyValue[0]));
            throw new CBException(21,exBag);
        }
    }

    /**
    Returns the serialized form of the value; a null object is written as '\u0005'.
    */
    String expose()throws ClassCastException{
        switch(dataType){
            case 11:
            case 12:
            case 13:
            case 14:
            case 15:
            case 16:
                return Long.toString(longValue);
            case 17:
            case 18:
                return Double.toString(doubleValue);
            case 21:
                if(object==null) return String.valueOf('\u0005');
                return ((CBDate)object).toDBString();
            case 22:
            case 25:
            case 26:
            case 24:
                if(object==null) return String.valueOf('\u0005');
                return object.toString();
            case 23:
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
        if (dataType==21 || dataType==25){
            if (dataType==21)
                return (CBDate)object;
            if(((String)object).length()!=0){
                return CBDateFactory.newCBDate((String) object);
            }else{
                return null;
            }
        }else{
            CBBag exBag = CBBagFactory.createBag();
            int keyValue[]=CBBagKey.getKeyValue(bag.m_locatedKey);
            exBag.put(2236,CBBagKey.getName(keyValue[0]));
            throw new CBException(21,exBag);
        }
    }

    /**
    Returns the received value as CBBag object.
    @return A Bag.

    @exception <CODE>CBException</CODE> Thrown if the stored value is not a CBBag.
    */
    public CBBag toBag() throws CBException {
        if (dataType == 23 || dataType == 25) {
            if (dataType == 25 && object != null)
                return CBBagFactory.createBag((String)object);
            return (CBBag)object;
        }else{
            CBBag exBag = CBBagFactory.createBag();
            int keyValue[]=CBBagKey.getKeyValue(bag.m_locatedKey);
            exBag.put(2236,CBBagKey.getName(keyValue[0]));
            throw new CBException(21,exBag);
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
                if (object == null) {
                    return "";
                }
                return ((CBDate)object).toDBString();
            case 22:
            case 24:
            case 26:
            case 25:
                if (object == null) {
                    return "";
                }
                return object.toString();
            case 23:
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
            case 11:
                return "Boolean";
            case 12:
                return "Byte";
            case 13:
                return "Char";
            case 14:
                return "Short";
            case 15:
                return "Int";
            case 16:
                return "Long";
            case 17:
                return "Float";
            case 18:
                return "Double";
            case 21:
                return "Date";
            case 22:
                return "Time";
            case 25:
                return "String";
            case 23:
                return "Bag";
            case 24:
                return "Currency";
            case 26:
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
        if (dataType==15 || dataType==25){
            if (dataType==15){
                return (int)longValue;
            }else if (object != null && ((String) object).length() != 0) {
                return Integer.parseInt((String) object);
            }
            return 0;
        }else{
            CBBag exBag = CBBagFactory.createBag();
            int keyValue[]=CBBagKey.getKeyValue(bag.m_locatedKey);
            exBag.put(2236,CBBagKey.getName(keyValue[0]));
            throw new CBException(21,exBag);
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
            case 11:
            case 12:
            case 13:
            case 14:
            case 15:
            case 16:
                longValue=Long.parseLong(value);
                return;
            case 17:
            case 18:
                doubleValue=Double.parseDouble(value);
                return;
            case 21:
                if(value.equals(String.valueOf('\u0005'))){
                    object=null;
                }else {
                    object= CBDateFactory.newCBDate(value);
                    bag.addPooledObject(((CBPooledObject) object));
                }
                return ;
            case 22:
                try {
                    if (value.equals(String.valueOf('\u0005'))) {
                        object = null;
                        return;
                    }
                    object = new CBTime(value);
                }catch(CBException e){}
                return;
            case 25:
                if(value.equals(String.valueOf('\u0005'))) {
                    object = null;
                    return;
                }
                object= value;
                return;
            case 23:
                if(value.equals(String.valueOf('\u0005'))) object=null;
                else{
                    CBBag bag=CBBagFactory.createBag(value);
                    object=bag;
                    this.bag.addPooledObject(((CBPooledObject) object));
                }
                return;
            case 24:
                try {
                    if (value.equals(String.valueOf('\u0005'))) {
                        object = null;
                        return;
                    }
                    object = CBCurrencyFactory.newCBCurrency(value);
                    bag.addPooledObject(((CBPooledObject) object));
                }catch(CBException e){}
                return;
            case 26:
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
        if (dataType==17 || dataType==25 ||
            dataType==24){

            if (dataType==17){
                return (float)doubleValue;
            }else if(dataType==24){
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
            exBag.put(2236,CBBagKey.getName(keyValue[0]));
            throw new CBException(21,exBag);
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
        if (dataType==14 || dataType==25){
            if (dataType==14){
                return (short)longValue;
            }else if (object != null && ((String) object).length() != 0) {
                return Short.parseShort((String) object);
            }
            return 0;
        }else{
            CBBag exBag = CBBagFactory.createBag();
            int keyValue[]=CBBagKey.getKeyValue(bag.m_locatedKey);
            exBag.put(2236,CBBagKey.getName(keyValue[0]));
            throw new CBException(21,exBag);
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
        if (dataType==12 || dataType==25){
            if (dataType==12){
                return (byte)longValue;
            }else if (object != null && ((String) object).length() != 0) {
                return ((String) object).getBytes()[0];
            }
            return 0;
        }else{
            CBBag exBag = CBBagFactory.createBag();
            int keyValue[]=CBBagKey.getKeyValue(bag.m_locatedKey);
            exBag.put(2236,CBBagKey.getName(keyValue[0]));
            throw new CBException(21,exBag);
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
        if (dataType==13 || dataType==25){
            if (dataType==13){
                return (char)longValue;
            }else if (object != null && ((String) object).length() != 0) {
                return ((String) object).toCharArray()[0];
            }
            return 0;
        }else{
            CBBag exBag = CBBagFactory.createBag();
            int keyValue[]=CBBagKey.getKeyValue(bag.m_locatedKey);
            exBag.put(2236,CBBagKey.getName(keyValue[0]));
            throw new CBException(21,exBag);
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
        if (dataType == 18 || dataType == 25 ||
            dataType == 24) {
            if (dataType == 18) {
                return doubleValue;
            } else if (dataType == 24) {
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
            exBag.put(2236,CBBagKey.getName(keyValue[0]));
            throw new CBException(21,exBag);
        }
    }


}
