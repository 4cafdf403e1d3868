package cb.smg.general.utility;

import cb.smg.bagkeys.CBBagKey;
import cb.smg.bagkeys.CBBagKeys;
import cb.smg.businesstype.CBID;
import cb.smg.businesstype.CBIDFactory;

import java.io.Serializable;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Container of typed values keyed by a long that CBBagKey.getKeyValue splits into {key, first
 * index, second index}. Indexes -2,-2 mark a scalar, row,-1 an element of a 1-D array and row,col
 * one of a 2-D array. Row -1 and column -2 are kept for the size entries that setBagSize
 * maintains. Type codes used by the puts: 11 boolean, 12 byte, 13 char, 14 short, 15 int, 16 long,
 * 21 CBDate, 22 CBTime, 23 bag, 24 CBCurrency, 25 String; a CBID stores its own getIdType().
 * Iteration uses the single cursor m_iteratePos, so every internal walk saves and restores it. As
 * a CBPooledObject the bag carries a pool link and a level.
 */
public class CBBag extends CBBagBase implements Serializable, CBPooledObject {

  // Stops the processing thread
  StopProcessInfo sPI = null;
  CBPooledObject  next = null;
  
  // CBPooledObject
  int level = 0;

  // for hashing scheme
  CBBagValue lastValue = null;
  /**
   * Ends of the value chain that clear() hands to CBBagFactory and remove() keeps joined.
   */
  CBBagValue firstValue = null;

  //--Class variables for getAllElements() iteration
  int     m_iteratePos=0;
  private String appServer = "";
  /**
   * Changing this value stops Java deserialization of instances serialized with the current one.
   */
  static final long serialVersionUID = 3206093459760846163L;
  private String serviceName = "";
  int bagValueCount = 0;
	
// ==PUBLIC==
  
  CBBag() { 
  }
  
  public String toString () {
    
    // Lists one line per element. Each line has the data type name padded to column 9, then the
    // key name with its indexes padded to column 25, then the value, ended by CR LF.
    resetBuffer();

    // Save variables that are global to getElementKey()
    int savedPos = m_iteratePos;
    
    getAllElements();
    while (hasMoreElements()) {
      int length = 0;
      long keyValue = getElementKey();
      CBBagValue bagValue = getElementValue();
      
      int[] keys = CBBagKey.getKeyValue(keyValue);
      String sVal = null; 
      
      try {
        sVal = CBBagKey.getName(keys[0]);
      } catch (CBException e) {
        // here I must consider that the key cannot be found 
        // and do not need to generate an exception
        sVal = "UNKNOWN KEY";
      }

      // if the value is not contained in an array
      if ((keys[1] == CBBagConstants.FIRST_IDX_NULL && keys[2] == CBBagConstants.SECOND_IDX_NULL) ||
       // if the value is contained in a array of one dimension
          (keys[1] >  -1 && keys[2] == -1) ||
       // if the value is contained in a array of two dimensions
          (keys[1] >  -1 && keys[2] > -1)) {
        // Only data elements are listed: scalars (-2,-2), 1-D elements (row,-1) and 2-D elements
        // (row,col). The size entries (-1,-1), (-1,0) and (row,-2) are skipped.
        length = addString (bagValue.dataTypeName(), true);
        addChar (' ', 9 - length);
        if (keys [1] == CBBagConstants.FIRST_IDX_NULL && keys [2] == CBBagConstants.SECOND_IDX_NULL) {
          length = addString(sVal, true );
        }
        else {
          if (keys [1] > -1 && keys [2] == -1)
           length = addString(sVal + "[" + keys [1] + "]", true );
          else {
            if (keys [1] > -1 && keys [2] > -1)  
              length = addString(sVal + "[" + keys [1] + "][" + keys [2] + "]", true );
          }
        }
        addChar (' ', 25 - length );
        String str = bagValue.expose();
        addString(str, false );
        
        // new row
        addChar ('\r', 1 );
        addChar ('\n', 1 );
      }
      nextElement();
    }
    
    // Restore variables that are global to getElementKey()
    m_iteratePos=savedPos;
    
    // Return a string 
    return bufferToString();   
  }


  // ====================METHODS ABLE TO DESERIALIZE A BAG=====================
 
  /** 
   * methods able to serialize/deserialize a Bag.
   */
 

  private void imposeDB(char[] serialized ) {
    // Reads the compact form written by exposeDB. The service name runs up to the first '~'. Each
    // element then has four key chars, one type char and the value text, closed by '~'. Entries
    // with the same key are overwritten and all others stay.
    needToBeStopped();
    resetBuffer();
    
    long keyValue = 0;
    byte dataType = 0;

    char character = ' ';
    char character1 = ' ';
    char character2 = ' ';
    int  token  = 0;
    int  length ;
    int i = 0;

    StringBuffer sServiceBuffer = new StringBuffer();
    length = serialized.length;
    
    // there isn't the possibility to manage an error from inside the imposeDB
    character = serialized[i];
    // An empty array, or one with no '~', makes this loop read past the end and throw
    // ArrayIndexOutOfBoundsException.
    while (character != '~') {
      sServiceBuffer.append(character);
      i++;
      character = serialized[i];
    }
    setServiceName(sServiceBuffer.toString());
    
    for (int idx = i+1; idx < length; idx++) {

      // decide what to do depending on the character value
      character = serialized[idx];
      if (character != '~') {
        // An escape needs its two hex digits plus at least one more char after them. Otherwise
        // parsing stops and the rest is dropped. Example: with length 10 and '%' at 7, it returns
        // since 7 + 3 = 10.
        if (character == '%') {
          // character escaped as two hex digits
          if (idx + 3 >= length)
            return;
          character1 = serialized[idx+1];
          character2 = serialized[idx+2];
          character = hexToChar (character1, character2);
          // Skips the two hex digits; the loop's idx++ then moves past the last one.
          idx += 2;
        }
        // add this character to the list
        addChar (character, 1);
      }
      else {
        // we have reached the end of a row:
        // four chars of key, one char of data type, then the value
          char[] buf = bufferToCharArray();
          // Each char carries 16 bits, so four chars rebuild the 64-bit key, high part first.
          // Chars 0x0001, 0x0002, 0x0003, 0x0004 give 0x0001000200030004.
          long l1 = buf[0];
          l1 = l1<<48;
          long l2 = buf[1];
          l2 = l2<<32;
          long l3 = buf[2];
          l3 = l3<<16;
          long l4 = buf[3];
          keyValue = l1 | l2 | l3 | l4;
          
          // Only the low 8 bits of the type char are kept, which gives back the byte exposeDB
          // wrote, negative codes included.
          dataType = (byte) buf[4];
          //impose the last value
          CBBagValue bagValue = getValue (keyValue);
          if (bagValue == null) {
            bagValue = CBBagFactory.createBagValue(this);
            putValue (keyValue, bagValue);
          }
          bagValue.dataType = dataType;
          bagValue.impose(String.valueOf(buf, 5, buf.length - 5));
          resetBuffer();
      }
    }
  }
  
  /**
   * This method removes all the values of a row in a table.
   *  @param keyValue is idTable
   *  @param firstIndex is idRow
   **/
	public void removeRow(int keyValue, int firstIndex) {
    // Stops the thread in case it is needed
    needToBeStopped();

    // save variables that are global to getElementKey
    int savedPos = m_iteratePos;
    // Drops every element whose key and first index match, including that row's (key,row,-2)
    // column count. The row count (key,-1,0) and the dimension entry are left unchanged.
    getAllElements();
    while (hasMoreElements()) {
      long keyLongValue = getElementKey();
      int[] keys = CBBagKey.getKeyValue(keyLongValue);
      // if the first key is the same of idTable and also the 
      // second key is equal to the idRaw we can remove these fields
      // remove does not accept longValue as parameter.
      if (keys[0] == keyValue && keys[1] == firstIndex) {
        // remove() moves the cursor back one, so nextElement lands on the element that slid into
        // the freed slot. The saved caller cursor also moves down when the removed slot is at or
        // before it. Example: saved 5, removal at 2, restored as 4.
        if (m_iteratePos <= savedPos) 
          savedPos-=1; 
        remove(keys[0], keys[1], keys[2]);
      }
      nextElement();
    }
    
    // restore variables that are global to getElementKey
    m_iteratePos=savedPos;
	}
	
  // =====================METHODS ABLE TO SET/GET THE VALUES INTO THE BAG======
  /**
   * Sets a Currency into the bag starting from a row and a column.
   *
   * @param keyValue the value of the key of the Currency
   * @param firstIndex the value of the row of the Currency
   * @param secondIndex the value of the column of the Currency
   * @param value the new value of the Currency
   * @return the bag after the insertion
   **/
  
  public CBBag put(int keyValue, int firstIndex, int secondIndex, CBCurrency value) {

    // Stops the thread in case it is needed
    needToBeStopped();
   
    // Insert the currency in the HashTable

    CBBagValue bagValue = getValue (keyValue, firstIndex, secondIndex);
    // setBagSize runs only when putValue returns true for a new entry. Overwriting an existing
    // element never touches the sizes.
    if (bagValue == null) {
      bagValue = CBBagFactory.createBagValue(this);
      boolean bRetval = putValue (keyValue, firstIndex, secondIndex, bagValue);
      if (bRetval)
        setBagSize(keyValue, firstIndex, secondIndex);
    }
    
    // Set the values into the object
    bagValue.doubleValue = 0;   // set the value in a object BagValue
    bagValue.longValue = 0;
    bagValue.object = value;
    bagValue.dataType = CBBagConstants.DATA_TYPE_CURRENCY; //set the data type
    
    // Track the pooled object and align its level
    if (value != null) {
      // The object is recorded for getContentToMark, and its level is lowered to this bag's, so a
      // contained object never has a higher level than its bag. Objects leave this list only
      // through clear(), so overwriting the element keeps the old object listed.
      pooledObjectContent.addElement (value);
      if (level < value.getLevel())
        value.setLevel(level);
    }
    
    return this;
  }
  
  /**
   * Return all the pooledObjects contained in the bag
   */
  private Vector pooledObjectContent = new Vector();
  /**
   * Returns the live list, not a copy, so later puts and clear() show up in it.
   */
  public Vector getContentToMark() {
    return pooledObjectContent;
  }
  

  
  // ================= CBPooledObject implementation =======================
  
  private static CBBag defaultInstance () {
    return new CBBag ();
  }
  /**
   * Removes a value identified by key keyValue.
   *
   * @param keyValue the value of the key to be deleted
   **/
  
  public boolean remove(int keyValue) {
    return remove(keyValue, CBBagConstants.FIRST_IDX_NULL, CBBagConstants.SECOND_IDX_NULL);
  }
  
  /**
   * Sets a BagValue into the bag starting from a row and a column.
   *
   * @param keyValue the value of the key of the BagValue
   * @param firstIndex the value of the row of the BagValue
   * @param secondIndex the value of the column of the BagValue
   * @param sourceBagValue the new value of the BagValue
   * @return the bag after the insertion
   **/
  public CBBag put(int keyValue, int firstIndex, int secondIndex, CBBagValue sourceBagValue) {
    // Stop the thread if it is needed
    needToBeStopped();
    
    // If the CBBagValue is null we don't need to do anything
    if (sourceBagValue == null)
      return this;
    
    // Insert the value in the HashTable
    CBBagValue bagValue = getValue (keyValue, firstIndex, secondIndex );
    if (bagValue == null) {
      bagValue        = CBBagFactory.createBagValue(this);
      boolean bRetval = putValue (keyValue, firstIndex, secondIndex, bagValue);
      if (bRetval)
        setBagSize(keyValue, firstIndex, secondIndex);
    }

    // Set the values into the object
    bagValue.dataType   = sourceBagValue.dataType;
    // The source's fields are copied into this bag's own value, so the source value object is not
    // linked in. The object field itself is shared by reference.
    bagValue.doubleValue = sourceBagValue.doubleValue;
    bagValue.object        = sourceBagValue.object;
    bagValue.longValue = sourceBagValue.longValue;
    
    // Track the pooled object and align its level
    if (bagValue.object != null && bagValue.object instanceof CBPooledObject) {
      pooledObjectContent.addElement (bagValue.object);
      if (level < ((CBPooledObject)bagValue.object).getLevel())
        ((CBPooledObject)bagValue.object).setLevel(level);
    }
    
    return this;
  }

  /**
   * Deletes all values contained in the Bag.
   * The Service Name of the Bag will be reset to "".
   **/
  
  public void clear() {
    // Returns every value and buffer to CBBagFactory and empties the bag. The service name becomes
    // "", but the app server becomes null rather than the "" a new bag starts with.
    needToBeStopped();

    CBBagFactory.deleteBagValue(lastValue, firstValue);
    values.removeAllElements();
    keys.removeAllElements();
    
    // set the pointers to null
    lastValue = null;
    firstValue = null;
        
    while (headBuffer != null) {
      CBBagFactory.deleteBagBuffer(headBuffer);
      headBuffer = headBuffer.next;
    }
    // delete everything
    pooledObjectContent.removeAllElements();
    bagValueCount = 0;
    serviceName = "";
    appServer = null;
    headBuffer=null;
    thisBuffer=null;
    bufferSize=0;  
  }
  /**
   * Returns the value of the current element of the iteration.
   **/
  
  public CBBagValue getElementValue() {
    // Stop the thread if it is needed
    needToBeStopped();
    
    // Valid only while hasMoreElements() is true; past the end, Vector.elementAt throws
    // ArrayIndexOutOfBoundsException.
    return (CBBagValue)values.elementAt(m_iteratePos);
  }
  /**
   * Takes the value of a variable given its key.
   *
   * @param keyValue the key of the value to be returned
   *
   * @exception CBException if the key is not in the Bag.
   * @return the BagValue related to that key
   **/
  
  public CBBagValue get(int keyValue)  throws CBException {
    // Stop the thread if it is needed
    needToBeStopped();
    
    // A missing key throws CBException code 2, with the key's name under key 2236 of the attached
    // bag. getName itself may also throw CBException for an unregistered key.
    CBBagValue value = getValue(keyValue);
    if (value == null) {
      CBBag b = CBBagFactory.createBag();
      b.put(CBBagKeys.KEY_NAME, CBBagKey.getName(keyValue));
      throw new CBException (CBSMGExceptions.BAGKEY_NOT_FOUND, b);
    }
    return value;
  }
  /**
   * Sets a long into the bag starting from a key value.
   *
   * @param keyValue the value of the key of the long
   * @param value the new value of the long
   * @return the bag after the insertion
   **/
  
  public CBBag put(int keyValue, long value) {
    // Stop the thread if it is needed
    needToBeStopped();
    
    // Insert the long in the HashTable
    CBBagValue bagValue = getValue (keyValue);
    // Scalar puts keep no size entries, so the result of putValue is not needed.
    if (bagValue == null) {
      bagValue = CBBagFactory.createBagValue(this);
      putValue (keyValue, bagValue);
    }
    
    // Set the values into the object
    bagValue.dataType     = CBBagConstants.DATA_TYPE_LONG;   // set the value in a object BagValue
    bagValue.doubleValue = 0;
    bagValue.object    = null;
    bagValue.longValue = value;
    return this;
  }
  /**
   * Sets a byte into the bag starting from a key value.
   *
   * @param keyValue the value of the key of the byte
   * @param value the new value of the byte
   * @return the bag after the insertion
   **/
  
  public CBBag put(int keyValue, byte value) {
    // Stop the thread if it is needed
    needToBeStopped();
    
    // Insert the byte in the HashTable
    CBBagValue bagValue = getValue (keyValue);
    if (bagValue == null) {
      bagValue = CBBagFactory.createBagValue(this);
      putValue (keyValue, bagValue);
    }
    
    // Set the values into the object
    bagValue.dataType     = CBBagConstants.DATA_TYPE_BYTE;    // Set the value in a object BagValue
    bagValue.doubleValue = 0;
    bagValue.object    = null;
    bagValue.longValue = value;
    return this;
  }
    
  /**
   * Nearly every method calls this first, so raising the stop flag in sPI makes the next bag
   * access throw CBTimeoutError 1205. With sPI null, as it starts, this never throws.
   */
  private void needToBeStopped() {
    if (sPI != null && sPI.stopProcessNeeded)
      throw new CBTimeoutError(CBSMGExceptions.TRANSACTION_TIMEOUT);   
  }
  
  /**
   * Sets the name of the service contained in the Bag.
   *
   * @param newServiceName the new ServiceName of the Bag
   **/
	  
  public  void setServiceName(String newServiceName) {
    serviceName = newServiceName;
  }

  // Serializes the bag writing each key as four chars and the data type as one char
  private char[] exposeDB() {
    // Stops the thread in case of overtime
    needToBeStopped();
    
    // Writes the form imposeDB reads. The name comes from getServiceName(), so a value under key
    // 10268 replaces the serviceName field here.
    resetBuffer();

    // first token is the Servicename
    addString(getServiceName(),true);
    addChar('~',1);
    getAllElements();
    while (hasMoreElements()) {
      char[] chars = new char[4];
      
      long keyValue = getElementKey();
      CBBagValue bagValue = getElementValue();
    
      // set the key 
      chars[0] = (char)(keyValue>>48);
      // Each shift brings the next 16 bits to the top. The >>48 keeps the sign, but the char cast
      // keeps only the low 16 bits, so key 0x0001000200030004 gives chars 1, 2, 3, 4.
      keyValue = keyValue << 16;
      chars[1] = (char)(keyValue>>48);
      keyValue = keyValue << 16;
      chars[2] = (char)(keyValue>>48);
      keyValue = keyValue << 16;
      chars[3] = (char)(keyValue>>48);

      // set the key
      addChar(chars[0], 1);
      addChar(chars[1], 1);
      addChar(chars[2], 1);
      addChar(chars[3], 1);
      
      // set the dataType
      addChar((char)bagValue.dataType, 1);
      
      // set the value
      addString(bagValue.expose(), true);
      
      // close the row of tokens
      addChar ('~', 1 );
      nextElement();
    }
    
    return bufferToCharArray();
  }
  
  public void removeAll(int keyValue) {
		// Stops the thread in case it is needed
		needToBeStopped();
		
	      // save variables that are global to getElementKey
	      int savedPos = m_iteratePos;
	      // Same walk as removeRow, but it matches the key alone, so the size and dimension
	      // entries of that key are removed too.
	      getAllElements();
	      while (hasMoreElements()) {
	        long keyLongValue = getElementKey();
	        int[] keys = CBBagKey.getKeyValue(keyLongValue);
	        // if the first key is the same of idTable 
	        if (keys[0] == keyValue) {
	          if (m_iteratePos <= savedPos) 
	            savedPos-=1; 
	          remove(keys[0], keys[1], keys[2]);
	        }
	        nextElement();
	      }
	      
	      // restore variables that are global to getElementKey
	      m_iteratePos=savedPos;
		
	}
  
  /**
   * Checks if a value identified by a hierarchial key is already set.
   *
   * @param key the value of the key of the BagValue to check
   **/
  
  public boolean existsBagKey(int key, int firstIndex, int secondIndex) {
    // Stop the thread if it is needed
    needToBeStopped();
    
    if (getValue(key, firstIndex, secondIndex) == null)
      return false;
    else
      return true;
  }
  /**
   * Sets a float into the bag starting from a row and a column.
   *
   * @param keyValue the value of the key of the float
   * @param firstIndex the value of the row of the float
   * @param secondIndex the value of the column of the float
   * @param value the new value of the float
   * @return the bag after the insertion
   **/
  
  public CBBag put(int keyValue, int firstIndex, int secondIndex, float value) {
    return put(keyValue, firstIndex, secondIndex, (double)value);
  }
  /**
   * Checks if a value identified by key keyValue is already put in this Table.
   *
   * @param key the value of the key of the BagValue to check
   **/
  
  public boolean existsBagKey(int key) {
    // Stop the thread if it is needed
    needToBeStopped();
   
    if (getValue(key) == null)
      return false;
    else
      return true;
  }
  /**
   * Sets a CBTime into the bag starting from a key value.
   *
   * @param keyValue the value of the key of the CBTime
   * @param value the new value of the CBTime
   * @return the bag after the insertion
   **/
  
  public CBBag put(int keyValue, CBTime value) {

    // Stops the thread in case it is needed
    needToBeStopped();

    // Insert the CBTime in the HashTable
    CBBagValue bagValue = getValue (keyValue);
    if (bagValue == null) {
      bagValue = CBBagFactory.createBagValue(this);
      putValue (keyValue, bagValue);
    }

    // Set the values into the object
    bagValue.doubleValue = 0;   // set the value in a object BagValue
    bagValue.longValue = 0;
    bagValue.object = value;
    bagValue.dataType = CBBagConstants.DATA_TYPE_TIME;

    return this;
  }
  /**
   * Puts a short into the bag starting from a key.
   *
   * @param keyValue the value of the key of the short
   * @param value the new value of the short
   * @return the bag after the insertion
   **/
  
  public CBBag put(int keyValue, short value) {
    // Stops the thread in case it is needed
    needToBeStopped();
    
    // Insert the short in the HashTable

    CBBagValue bagValue = getValue (keyValue);
    if (bagValue == null) {
      bagValue = CBBagFactory.createBagValue(this);
      putValue (keyValue, bagValue);
    }

    // Set the values into the object
    bagValue.dataType    = CBBagConstants.DATA_TYPE_SHORT;    // set the value in a object BagValue
    bagValue.doubleValue = 0;
    bagValue.object      = null;
    bagValue.longValue = value;
    return this;
  }
  /**
   * Sets a float into the bag starting from a key value.
   *
   * @param keyValue the value of the key of the float
   * @param value the new value of the float
   * @return the bag after the insertion
   **/
  
  public CBBag put(int keyValue, float value) {
    return put(keyValue, (double)value);
  }
  /**
   * Puts a BagValue into the bag starting from a key value.
   *
   * @param keyValue the value of the key of the BagValue
   * @param sourceBagValue the new value of the BagValue
   * @return the bag after the insertion
   **/
  
  public CBBag put(int keyValue, CBBagValue sourceBagValue) {
    // Stops the thread in case it is needed
    needToBeStopped();
    
    // If the CBBagValue is null we don't need to do anything
    if (sourceBagValue == null) 
      return this;
    
    // Insert the value in the HashTable
    CBBagValue bagValue = getValue (keyValue);
    if (bagValue == null) {
      bagValue = CBBagFactory.createBagValue(this);
      putValue(keyValue, bagValue);
    }
    
    // Set the values into the object
    bagValue.dataType        = sourceBagValue.dataType;    // Set the value in a object BagValue
    bagValue.doubleValue = sourceBagValue.doubleValue;
    bagValue.object        = sourceBagValue.object;
    bagValue.longValue      = sourceBagValue.longValue;
    
    // Track the pooled object and align its level
    if (bagValue.object != null && bagValue.object instanceof CBPooledObject) {
      pooledObjectContent.addElement (bagValue.object);
      if (level < ((CBPooledObject)bagValue.object).getLevel())
        ((CBPooledObject)bagValue.object).setLevel(level);
    }
    
    return this;
  }
  /**
   * Sets a String into the bag starting from a row and a column.
   *
   * @param keyValue the value of the key of the String
   * @param firstIndex the value of the row of the String
   * @param secondIndex the value of the column of the String
   * @param value the new value of the String
   * @return the bag after the insertion
   **/
  
  public CBBag put(int keyValue, int firstIndex, int secondIndex, String value) {
    // Stop the thread if it is needed
    needToBeStopped();
    
    // Insert the string in the HashTable
    CBBagValue bagValue = getValue(keyValue, firstIndex, secondIndex);
    if (bagValue == null) {
      bagValue        = CBBagFactory.createBagValue(this);
      boolean bRetval = putValue (keyValue, firstIndex, secondIndex, bagValue);
      if (bRetval)
        setBagSize(keyValue, firstIndex, secondIndex);
    }
    
    // Set the values into the object
    bagValue.dataType = CBBagConstants.DATA_TYPE_STRING;  // Set the value in a object BagValue
    bagValue.doubleValue = 0;
    bagValue.object = value;
    bagValue.longValue = 0;
    
    return this;
  }
  /**
   * hasMoreElements() query method.
   * It returns true if there are still more elements to be retrieved (using the nextElement() method) from the current iteration.
   **/
  
  public boolean hasMoreElements() {
    // Stop the thread if it is needed
    needToBeStopped();
    
    if (m_iteratePos < keys.size())
      return true;
    else
      return false;
  }
  
  /**
   * Takes the dimension of an array given its key.<BR>
   * Returns 0 if this key is not found.
   *
   * @param key which represent the key of element that represents the dim of the array
   **/
  public int getDim(int key) {
    // Stop the thread if it is needed
    needToBeStopped();
    
    // Reads the (key,-1,-1) entry kept by setBagSize, which is 1 or 2. Returns 0 when the entry is
    // missing or not convertible to an int.
    CBBagValue dim = getValue (key, CBBagConstants.FIRST_IDX_DIM, CBBagConstants.SECOND_IDX_DIM);
    if (dim == null) {
      return 0;
    }
    else {
      try {
        return dim.toSimpleInt();
      } catch (CBException e) {
        return 0;
      }
    }
  }
  /**
   * Removes a value identified by a hierarchial key.
   *
   * @param keyValue the value of the key to be deleted
   * @param firstIndex the value of the row of the Value to be deleted
   * @param secondIndex the value of the column of the Value to be deleted
   **/
  
  public boolean remove(int keyValue, int firstIndex, int secondIndex) {
    // Stop the thread if it is needed
    needToBeStopped();
    
    boolean removed = false;
    long lKeyValue = generateKey(keyValue, firstIndex, secondIndex);
    int position = locate (lKeyValue);
    // A missing key returns false and leaves the cursor untouched.
    if( position != -1 ) {
      // values and keys drop the same position so they stay index-aligned. The value is unlinked
      // from the firstValue/lastValue chain by joining its two neighbours.
      CBBagValue value = (CBBagValue)values.remove(position);
      if (value == firstValue) 
        firstValue = value.valueBefore;
      if (value == lastValue)
        lastValue = lastValue.freeNext;
      if (value.valueBefore != null) 
        value.valueBefore.freeNext = value.freeNext;
      if (value.freeNext != null) {
        value.freeNext.valueBefore = value.valueBefore;
      }
      CBBagFactory.deleteSingleBagValue(value);      
      // After both lists shrink, the cursor steps back one on every removal, wherever the removed
      // element sat. So a walk that removes its current element still reaches the next one after
      // nextElement().
      keys.remove(position); // it is delete too
      // update the position used from  hasMoreElements() and nextElement()
      m_iteratePos--;
      removed = true;
    }
    return removed;
  }
  // Sets the level and lowers the level of the contained pooled objects to it
  public void setLevel(int lvl) {
    // Levels only move down. Contained objects above lvl are lowered to it, and objects already
    // lower keep their own level.
    level = lvl;
    CBPooledObject obj;
    // forall contained pooledObjects
    for (int i = 0; i < pooledObjectContent.size(); i++) {
      obj = (CBPooledObject)pooledObjectContent.elementAt(i);
      if (obj.getLevel() > lvl)
        obj.setLevel(lvl);
    }
  }
  /**
   * Sets a char into the bag starting a key value.
   *
   * @param keyValue the value of the key of the char
   * @param value the new value of the char
   * @return the bag after the insertion
   **/
  
  public CBBag put(int keyValue, char value) {
    // Stops the thread in case it is needed
    needToBeStopped();
   
    // Insert the char in the HashTable
    CBBagValue bagValue = getValue (keyValue);
    if (bagValue == null) {
      bagValue = CBBagFactory.createBagValue(this);
      putValue (keyValue, bagValue);
    }
    
    // Set the values into the object
    bagValue.dataType     = CBBagConstants.DATA_TYPE_CHAR;      // Set the value in a object BagValue
    bagValue.doubleValue = 0;
    bagValue.object    = null;
    bagValue.longValue = value;
    return this;
  }

  public int getLevel() {
    return level;
  }
  
  /**
   * Sets the APP  Server of start type service.
   *
   * @param newAppServer APP  Server of start type service
   **/
	  
  public  void setAppServer(String newAppServer) {
    appServer = newAppServer;
  }

  /**
   * Sets a boolean into the bag starting from a row and a column.
   *
   * @param keyValue the value of the key of the boolean
   * @param firstIndex the value of the row of the boolean
   * @param secondIndex the value of the column of the boolean
   * @param value the new value of the boolean
   * @return the bag after the insertion
   **/
  
  public CBBag put(int keyValue, int firstIndex, int secondIndex, boolean value) {
    // Stops the thread in case it is needed
    needToBeStopped();
    
    // Insert the boolean in the HashTable
    CBBagValue bagValue = getValue(keyValue, firstIndex, secondIndex);
    if (bagValue == null) {
      bagValue        = CBBagFactory.createBagValue(this);
      boolean bRetval = putValue (keyValue, firstIndex, secondIndex, bagValue);
      if (bRetval)
        setBagSize(keyValue, firstIndex, secondIndex);
    }
    
    // Set the values into the object
    bagValue.dataType     = CBBagConstants.DATA_TYPE_BOOLEAN;    // Set the value in a object BagValue
    bagValue.doubleValue = 0;
    bagValue.object    = null;
    // Stored as 1 for true and 0 for false.
    bagValue.longValue = value ? 1 : 0;
    
    return this;
  }
  /**
   * Sets a long into the bag starting from a row and a column.
   *
   * @param keyValue the value of the key of the long
   * @param firstIndex the value of the row of the long
   * @param secondIndex the value of the column of the long
   * @param value the new value of the long
   * @return the bag after the insertion
   **/
  
  public CBBag put(int keyValue, int firstIndex, int secondIndex, long value) {
    // Stops the thread in case it is needed
    needToBeStopped();
   
    // Insert the long in the HashTable
    CBBagValue bagValue = getValue (keyValue, firstIndex, secondIndex);
    if (bagValue == null) {
      bagValue = CBBagFactory.createBagValue(this);
      boolean bRetval = putValue (keyValue, firstIndex, secondIndex, bagValue);
      if (bRetval)
        setBagSize(keyValue, firstIndex, secondIndex);
    }
    
    // Set the values into the object
    bagValue.dataType     = CBBagConstants.DATA_TYPE_LONG;   // set the value in a object BagValue
    bagValue.doubleValue = 0;
    bagValue.object    = null;
    bagValue.longValue = value;
    return this;
  }
  /**
   * Sets an int into the bag starting from a row and a column.
   *
   * @param keyValue the value of the key of the interger
   * @param firstIndex the value of the row of the interger
   * @param secondIndex the value of the column of the interger
   * @param value the new value of the int
   * @return the bag after the insertion
   **/
  
  public CBBag put(int keyValue, int firstIndex, int secondIndex, int value) {
    // Stops the thread in case it is needed
    needToBeStopped();
   
    // Insert the int in the HashTable
    CBBagValue bagValue = getValue (keyValue, firstIndex, secondIndex);
    if (bagValue == null) {
      bagValue = CBBagFactory.createBagValue(this);
      boolean bRetval = putValue (keyValue, firstIndex, secondIndex, bagValue);
      if (bRetval)
        setBagSize(keyValue, firstIndex, secondIndex);
    }
    
    // Set the values into the object
    bagValue.dataType     = CBBagConstants.DATA_TYPE_INT;    // Set the value in a object BagValue
    bagValue.doubleValue = 0;
    bagValue.object    = null;
    bagValue.longValue = value;
    return this;
  }
  /**
   * Sets a CBTime into the bag starting from a row and a column.
   *
   * @param keyValue the value of the key of the CBTime
   * @param firstIndex the value of the row of the CBTime
   * @param secondIndex the value of the column of the CBTime
   * @param value the new value of the CBTime
   * @return the bag after the insertion
   **/
  
  public CBBag put(int keyValue, int firstIndex, int secondIndex, CBTime value) {

    // Stops the thread in case it is needed
    needToBeStopped();

    // Insert the CBTime in the HashTable
    CBBagValue bagValue = getValue (keyValue, firstIndex, secondIndex);
    if (bagValue == null) {
      bagValue = CBBagFactory.createBagValue(this);
      boolean bRetval = putValue (keyValue, firstIndex, secondIndex, bagValue);
      if (bRetval)
        setBagSize(keyValue, firstIndex, secondIndex);
    }

    // Set the values into the object
    bagValue.dataType = CBBagConstants.DATA_TYPE_TIME;   // set the value in a object BagValue
    bagValue.doubleValue = 0;
    bagValue.object = value;
    bagValue.longValue = 0;

    return this;
  }
  /**
   * Sets an CBID into the bag starting from a row and a column.
   *
   * @param keyValue the value of the key of the CBID
   * @param firstIndex the value of the row of the CBID
   * @param secondIndex the value of the column of the CBID
   * @param value the new value of the CBID
   * @return the bag after the insertion
   **/
  
  public CBBag put(int keyValue, int firstIndex, int secondIndex, CBID value) {
    // Stops the thread in case it is needed
    needToBeStopped();
   
    // Insert the CBID in the HashTable
    CBBagValue bagValue = getValue (keyValue, firstIndex, secondIndex);
    if (bagValue == null) {
      bagValue = CBBagFactory.createBagValue(this);
      boolean bRetval = putValue (keyValue, firstIndex, secondIndex, bagValue);
      if (bRetval)
        setBagSize(keyValue, firstIndex, secondIndex);
    }
    
    // Set the values into the object
    bagValue.dataType     = value.getIdType();
    bagValue.doubleValue = 0;
    bagValue.object    = value;
    bagValue.longValue = 0;

    return this;
  }
  /**
   * Process all Bag value string and initializes the type and values of each BagValue.
   *
   * @param serialized A non-null Bag and a non-empty String representation of the Bag.
   **/
  
  public void impose(char[] serialized) {
	  // Reads the text form written by expose(). The service name runs up to the first '~'. Each
	  // element then has three '~'-terminated tokens: the key in decimal, the type in decimal and
	  // the value text. Example: S~100~15~7~ sets service S and key 100 to type 15 with value text
	  // 7. Existing entries with the same key are overwritten and all others stay.
	  needToBeStopped();
	    resetBuffer();

	    long keyValue = 0;
	    byte   dataType = 0;

	    char   c = ' ';
	    char   c1 = ' ';
	    char   c2 = ' ';
	    int   iToken  = 0;
	    int   iSize;

	    int     iPos = 0;

	    StringBuffer sServiceBuffer = new StringBuffer();
	    iSize = serialized.length;
	  
	    // An empty array, or one with no '~', throws ArrayIndexOutOfBoundsException here.
	    c = serialized[iPos];
	    while (c!='~'){
	      sServiceBuffer.append(c);
	      c = serialized[++iPos];
	    }

	    setServiceName(sServiceBuffer.toString());
	    for (int idx = iPos+1; idx < iSize; idx++)  {
	      // decide what to do depending on the character value
	      c = serialized[idx];

	      if (c != '~') {
	        // An escape needs its two hex digits plus at least one more char; otherwise parsing
	        // stops and the rest is dropped.
	        if (c == '%') {
	          // character escaped as two hex digits
	          if (idx + 3 >= iSize)
	            return;

	          c1 = serialized[idx+1];
	          c2 = serialized[idx+2];
	          c = hexToChar (c1, c2);
	          idx += 2;
	        }
	        // add this character to the list
	        addChar (c, 1);
	      }
	      else {
	        // we have reached the end of token
	        // depending on the number of the token 
	        // this character has a different meaning
	        switch (iToken) {
	        // each 3 tokens there is a value
	        case 0:
	          keyValue = bufferToLongValue(); 
	          break;
	        case 1:
	          dataType = (byte) bufferToLongValue();
	          break;
	        case 2:
	          //impose the last value
	          CBBagValue bagValue = getValue (keyValue);
	          if (bagValue == null) {
	            bagValue = CBBagFactory.createBagValue(this);
	            putValue (keyValue, bagValue);
	          }
	          bagValue.dataType = dataType;
	          bagValue.impose(bufferToString());
	        }

	        // go to the next token
	        iToken = (iToken+1) % 3;
	        // iToken cycles 0, 1, 2, so every element takes exactly three tokens.
	        resetBuffer();
	      }
	    }
		
	}
  /**
   * Copies all the CBBagValue contained in this Bag into the Bag passed (deep clone).
   *
   * @param bag the Bag to copy the CBBagValue
   **/
  
  public void copyTo(CBBag bag)  {

    // Stop the thread if it is needed
    needToBeStopped();
    
    // Copying a bag onto itself does nothing. Entries are matched by their long key. An existing
    // target entry is overwritten in place, a missing one is created and appended, and target
    // entries absent here are kept.
    if (bag == this)
      return;

    int size = keys.size();
    long key;
    boolean bFound = false;
    for (int i = 0; i < size; i++)  {
      bFound = false;
      // Relies on keys and values being index-aligned, so keys.get(i) is the key of
      // values.elementAt(i).
      key = keys.get(i);
      CBBagValue value = (CBBagValue)values.elementAt(i);
      CBBagValue bagValue = bag.getValue(key);
      if (bagValue == null)
        bagValue = CBBagFactory.createBagValue(bag);
      else
        bFound = true;
      
      bagValue.dataType = value.dataType;
      bagValue.doubleValue = value.doubleValue;
      bagValue.longValue = value.longValue;
      // The object is rebuilt per type below, and any type not listed leaves it null in the copy.
      // Numeric content travels in longValue and doubleValue.
      bagValue.object = null;
      
      if (value.object != null) {
        switch (value.dataType) {
          case CBBagConstants.DATA_TYPE_BAG:
            CBBag b = null;
            CBBag bNew = null;
            try {
              b = value.toBag();
              bNew = CBBagFactory.createBag();
            } catch (Exception e) {}
            // Nested bags are copied recursively, so the copy shares no bag with the source. The
            // new bag takes the target's level and is listed among the target's pooled objects.
            b.copyTo (bNew);
            bagValue.object = bNew;
            bNew.setLevel (bag.getLevel());
            bag.pooledObjectContent.addElement(bNew);
          break;
          case CBBagConstants.DATA_TYPE_STRING:
            // Strings are immutable, so sharing the reference is enough.
            bagValue.object = value.object;
          break;
          case CBBagConstants.DATA_TYPE_TIME:
            CBTime t = null;
            CBTime tNew = null;
            try {
              t = value.toCBTime();
              // Only hour, minute and second are carried into the new CBTime.
              tNew = new CBTime (t.getHour(), t.getMinute(), t.getSecond());
            } catch (Exception e) {}
            bagValue.object = tNew;
          break;
          case CBBagConstants.DATA_TYPE_DATE:
            CBDate d = null;
            CBDate dNew = null;
            try {
              d = value.toCBDate();
              // Only year, month and day are carried into the new CBDate.
              dNew = CBDateFactory.newCBDate(d.getYear(), d.getMonth(), d.getDay());
            } catch (Exception e) {}
            bagValue.object = dNew;
            dNew.setLevel (bag.getLevel());
            bag.pooledObjectContent.addElement(dNew);
          break;
          case CBBagConstants.DATA_TYPE_CURRENCY:
            CBCurrency c = null;
            try {
              // The currency is rebuilt from its string form.
              c = CBCurrencyFactory.newCBCurrency(value.toString());
            } catch (Exception e) {}
            bagValue.object = c;
            c.setLevel (bag.getLevel());
            bag.pooledObjectContent.addElement(c);
          break;
          case CBBagConstants.DATA_TYPE_CBACCOUNTID:
            CBID id = null;
            try {
              // The CBID is rebuilt from its string form and type code.
              id = CBIDFactory.newID(value.toString(), value.dataType);
            } catch (CBException e) {}
            bagValue.object = id;
          break;
        }
      }
      // Values found in the target were changed in place, so only new ones are added.
      if (!bFound)
        bag.putValue (key, bagValue);
    }
  }

	/**
	* Returns the appServer
	*/
	public String getAppServer() {
	return appServer;
	}

  /**
   * Returns a list of indexes of the columns of a given key
   * @param  key the ID of the element of the column into the Bag
   **/

	public int[] getColumnIndexes(int key) {
	  // Stop the threadif it is needed
	  needToBeStopped();
	    
	  // Collects the distinct column indexes used by 2-D elements of key, across all rows. The
	  // Hashtable drops duplicates, and the order of the result is not defined. A key with no 2-D
	  // elements gives an empty array.
	  Hashtable columns = new Hashtable();
	    // Save variables that are global to getElementKey()
	    int savedPos = m_iteratePos;
	    
	    getAllElements();
	    while (hasMoreElements()) {
	      int length = 0;
	      long keyValue = getElementKey();
	      getElementValue();
	      
	      int[] keys = CBBagKey.getKeyValue(keyValue);
	      if ( keys[0] == key && 
	           keys[1] > -1 && keys[2] > -1)  
	          columns.put(String.valueOf(keys[2]),"");
	          
	      nextElement();
	    }
	    // Restore variables that are global to getElementKey()
	    m_iteratePos=savedPos;
	    
	    int indexes[] = new int[columns.size()];
	    Enumeration enumeration = columns.keys();
	    int i = 0;
	    while (enumeration.hasMoreElements())
	      indexes[i++] = Integer.parseInt((String) enumeration.nextElement());
	    
	    return indexes;
	}
  /**
   * Puts a Bag into the bag starting from a key value.
   *
   * @param keyValue the value of the key of the Bag
   * @param value the new value of the Bag
   * @return the bag after the insertion
   **/
  
  public CBBag put(int keyValue, CBBag value) {
    
    needToBeStopped();
    
    if (value == null)
      return this;
    
    // Insert the Bag in the HashTable
    CBBagValue bagValue = getValue (keyValue);
    if (bagValue == null) {
      bagValue = CBBagFactory.createBagValue(this);
      putValue (keyValue, bagValue);
    }
    
    // Set the values into the object
    bagValue.dataType   = CBBagConstants.DATA_TYPE_BAG;   // Set the value in a object BagValue
    bagValue.doubleValue = 0;
    
    // Create a deep copy of the bag
    CBBag bag = CBBagFactory.createBag();
    // Stores a deep copy made with copyTo, so later changes to value do not reach this bag. A null
    // value leaves the bag unchanged.
    value.copyTo(bag);
    bagValue.object = bag;
    bagValue.longValue = 0;
    
    // Track the pooled object and align its level
    if (bag != null) {
      pooledObjectContent.addElement (bag);
      if (level < bag.getLevel())
        bag.setLevel(level);
    }
    
    return this;
  }
  /**
   * Sets spi.
   **/
  
  private void setSPI(StopProcessInfo spi) {
    sPI = spi;
  }
  
  /**
   * Takes the size of a row of a two-dimensional array.
   * If the key is not found this method returns 0.
   * @param key the key of the array
   * @param firstIndex the row of the array
   **/
  
  public int getSize(int key, int firstIndex) {

    // Stop the thread if it is needed
    needToBeStopped();
    // Reads the column count of one row, stored at (key,row,-2). Returns 0 when it is missing or
    // not convertible.
    CBBagValue size = getValue(key, firstIndex, -2);
    if (size == null) {
      return 0;
    }
    else {
      try {
        return size.toSimpleInt();
      } catch (CBException e) {
        return 0;
      }
    }
  }
  /**
   * Sets a CBDate into the bag starting from a key value.
   *
   * @param keyValue the value of the key of the CBDate
   * @param value the new value of the CBDate
   * @return the bag after the insertion
   **/
  
  public CBBag put(int keyValue, CBDate value) {

    // Stops the thread in case it is needed
    needToBeStopped();

    // Insert the CBDate in the HashTable
    CBBagValue bagValue = getValue (keyValue);
    if (bagValue == null) {
      bagValue = CBBagFactory.createBagValue(this);
      putValue (keyValue, bagValue);
    }
    
    // Set the values into the object
    bagValue.doubleValue  = 0;   // Set the value in a object BagValue
    bagValue.longValue  = 0;
    bagValue.object     = value;
    bagValue.dataType   = CBBagConstants.DATA_TYPE_DATE; //Set the data Type

    // Track the pooled object and align its level
    if (value != null) {
      pooledObjectContent.addElement (value);
      if (level < value.getLevel())
        value.setLevel(level);
    }
    
    return this;
  }
  /**
   * Sets a String into the bag starting from a key value.
   *
   * @param keyValue the value of the key of the String
   * @param value the new value of the String
   * @return the bag after the insertion
   **/
  
  public CBBag put(int keyValue, String value) {
    // Stops the thread in case it is needed
    needToBeStopped();
    
    // Insert the string in the HashTable
    CBBagValue bagValue = getValue (keyValue);
    if (bagValue == null) {
      bagValue = CBBagFactory.createBagValue(this);
      putValue (keyValue, bagValue);
    }
    
    // Set the values into the object
    bagValue.dataType = CBBagConstants.DATA_TYPE_STRING;  // Set the value in a object BagValue
    bagValue.doubleValue = 0;
    bagValue.object = value;
    bagValue.longValue = 0;
    
    return this;
  }
  /**
   * A getAllElements() call resets the internal iteration pointer
   * so that values may be enumerated beginning from the first value(if one exists)
   * in the Bag until hasMoreElements() returns false and iteration ends.
   *
   * Usage:
   *
   *  Bag.getAllElements
   *  while ( Bag.hasMoreElements() )
   *  {
   *   key   = Bag.getElementKey();
   *   value = Bag.getElementValue();
   *   Bag.nextElement()
   *  }
   **/
  
  public void getAllElements() {
    // Stop the thread if it is needed
    needToBeStopped();

    m_iteratePos = 0;
  }
  
  /**
   * Removes any element/value from this bag, sets next to null and resets the level.
   **/
  
  public  void invalidate() {
    // Readies the bag for reuse from a pool: all content goes, the pool link is cut and the level
    // returns to 0.
    this.clear();
    next = null;
    level = 0;
  }
  /**
   * Puts a short into the bag starting from a row and a column.
   *
   * @param keyValue the value of the key of the short
   * @param firstIndex the value of the row of the short
   * @param secondIndex the value of the column of the short
   * @param value the new value of the short
   * @return the bag after the insertion
   **/
  
  public CBBag put(int keyValue, int firstIndex, int secondIndex, short value) {
    
    needToBeStopped();
    
    CBBagValue bagValue = getValue (keyValue, firstIndex, secondIndex);
    if (bagValue == null) {
      bagValue = CBBagFactory.createBagValue(this);
      boolean bRetval = putValue (keyValue, firstIndex, secondIndex, bagValue);
      if (bRetval)
        setBagSize(keyValue, firstIndex, secondIndex);
    }
    bagValue.dataType = CBBagConstants.DATA_TYPE_SHORT;
    bagValue.doubleValue = 0;
    bagValue.object = null;
    bagValue.longValue = value;
    return this;
  }
  /**
   * Sets an int into the bag starting from a key value.
   *
   * @param keyValue the value of the key of the int
   * @param value the new value of the int
   * @return the bag after the insertion
   **/
  
  public CBBag put(int keyValue, int value) {
    // Stops the thread in case it is needed
    needToBeStopped();
   
    // Insert the int in the HashTable
    CBBagValue bagValue = getValue (keyValue);
    if (bagValue == null) {
      bagValue = CBBagFactory.createBagValue(this);
      putValue (keyValue, bagValue);
    }
    
    // Set the values into the object
    bagValue.dataType = CBBagConstants.DATA_TYPE_INT;   // Set the value in a object BagValue
    bagValue.doubleValue = 0;
    bagValue.object = null;
    bagValue.longValue = value;
    return this;
  }

  /**
   * Sets a CBDate into the bag starting from a row and a column.
   *
   * @param keyValue the value of the key of the CBDate
   * @param firstIndex the value of the row of the CBDate
   * @param secondIndex the value of the column of the CBDate
   * @param value the new value of the CBDate
   * @return the bag after the insertion
   **/
  
  public CBBag put(int keyValue, int firstIndex, int secondIndex, CBDate value) {
    // Stops the thread in case it is needed
    needToBeStopped();
   
    // Insert the CBDate in the HashTable
    CBBagValue bagValue = getValue (keyValue, firstIndex, secondIndex);
    if (bagValue == null) {
      bagValue = CBBagFactory.createBagValue(this);
      boolean bRetval = putValue (keyValue, firstIndex, secondIndex, bagValue);
      if (bRetval)
        setBagSize(keyValue, firstIndex, secondIndex);
    }
    
    // Set the values into the object
    bagValue.dataType = CBBagConstants.DATA_TYPE_DATE; //set the data type
    bagValue.doubleValue = 0;
    bagValue.object = value;
    bagValue.longValue = 0;
    
    // Track the pooled object and align its level
    if (value != null) {
      pooledObjectContent.addElement (value);
      if (level < value.getLevel())
        value.setLevel(level);
    }
    return this;
  }
  
  /**
   * It sets the number of elements within the table.
   * This method must be called ONLY if the element /value associated with the (in)dexes will be really add.
   *
   * @param idIndex the index of the table to change is size (starting from 0)
   * @param idRow the principal dimension of the table to change
   * @param idColumn the secondary dimension of the table to change
   **/
  private void setBagSize(int idIndex, int idRow, int idColumn)  {
    // Keeps three size entries per key so readers need not scan the bag. (key,-1,-1) holds the
    // dimension count, (key,-1,0) the number of rows and (key,row,-2) the number of columns in
    // that row. This method only ever raises sizes. Example: on an empty bag, put(7,3,4,x) writes
    // (7,-1,-1)=2, (7,3,-2)=5 and (7,-1,0)=4. The dimension entry is rewritten on every new
    // element, so if 1-D and 2-D elements share a key, the shape added last wins.
    if (idRow > -1 && idColumn > -1)
      // table with 2 dimensions
      put(idIndex, CBBagConstants.FIRST_IDX_DIM, CBBagConstants.SECOND_IDX_DIM, 2);
    else
      // table with one dimension
      if (idRow > -1 && idColumn == -1)
        put(idIndex, CBBagConstants.FIRST_IDX_DIM, CBBagConstants.SECOND_IDX_DIM, 1);
    
    // Check table size - here we suppose that there is at least one value
    if (idRow > -1 && idColumn > -1 && getSize(idIndex, idRow) < idColumn + 1)
      put(idIndex, idRow, -2, idColumn + 1);
    
    
    // The recursive puts end here. The entries written use row -1 or column -2, and setBagSize
    // with those indexes writes nothing except this row count for column -2, and that put uses row
    // -1 again.
    if (idRow > -1 && getSize(idIndex) < idRow + 1)
      put(idIndex, CBBagConstants.FIRST_IDX_SIZE, CBBagConstants.SECOND_IDX_SIZE, idRow + 1);
    return;
  }
  
  /**
   * Sets a Bag into the bag starting from a row and a column.
   *
   * @param keyValue the value of the key of the Bag
   * @param firstIndex the value of the row of the Bag
   * @param secondIndex the value of the column of the Bag
   * @param value the new value of the Bag
   * @return the bag after the insertion
   **/
  
  public CBBag put(int keyValue, int firstIndex, int secondIndex, CBBag value) {
    // Stops the thread in case it is needed
    needToBeStopped();
    
    if (value == null)
      return this;
    
    // Insert the Bag in the HashTable
    CBBagValue bagValue = getValue (keyValue, firstIndex, secondIndex);
    if (bagValue == null) {
      bagValue = CBBagFactory.createBagValue(this);
      boolean bRetval = putValue (keyValue, firstIndex, secondIndex, bagValue);
      if (bRetval)
        setBagSize(keyValue, firstIndex, secondIndex);
    }
    
    // Set the values into the object
    bagValue.dataType   = CBBagConstants.DATA_TYPE_BAG;   // set the value in a object BagValue
    bagValue.doubleValue = 0;
    
    // Create a deep copy of the bag
    CBBag bag = CBBagFactory.createBag();
    value.copyTo(bag);
    bagValue.object = bag;
    bagValue.longValue = 0;
    
    // Track the pooled object and align its level
    if (bag != null) {
      pooledObjectContent.addElement (bag);
      if (level < bag.getLevel())
        bag.setLevel(level);
    }
    
    return this;
  }
  /**
   * Sets a double into the bag starting from a row and a column.
   
   * @param keyValue the value of the key of the double
   * @param firstIndex the value of the row of the double
   * @param secondIndex the value of the column of the double
   * @param value the new value of the double
   * @return the bag after the insertion
   **/
  
  public CBBag put(int keyValue, int firstIndex, int secondIndex, double value) {
    // Doubles, and floats widened to them, are stored as CBCurrency with type 24, never as a raw
    // double. If the factory rejects the value, the currency from the no-argument factory call is
    // stored instead. The stop check runs in the put this delegates to.
    CBCurrency c = null;
    try {
      c = CBCurrencyFactory.newCBCurrency(value);
    } catch (Exception e) {
      c = CBCurrencyFactory.newCBCurrency();
    }
    return put(keyValue, firstIndex, secondIndex,c);
  }
  /**
   * Sets a boolean into the bag starting from a key value.
   *
   * @param keyValue the value of the key of the boolean
   * @param value the new value of the boolean
   * @return the bag after the insertion
   **/
  
  public CBBag put(int keyValue, boolean value) {
    // Stops the thread in case it is needed
    needToBeStopped();
    
    // Insert the boolean in the HashTable
    CBBagValue bagValue = getValue (keyValue);
    if (bagValue == null) {
      bagValue = CBBagFactory.createBagValue(this);
      putValue (keyValue, bagValue);
    }
    
    // Set the values into the object
    bagValue.dataType      = CBBagConstants.DATA_TYPE_BOOLEAN;    // Set the value in a object BagValue
    bagValue.doubleValue = 0;
    bagValue.object    = null;
    bagValue.longValue = value ? 1 : 0;
    return this;
  }
  /**
   * Sets a Currency into the bag starting from a key value.
   *
   * @param keyValue the value of the key of the Currency
   * @param value the new value of the Currency
   * @return the bag after the insertion
   **/
  
  public CBBag put(int keyValue, CBCurrency value) {

    // Stops the thread in case it is needed
    needToBeStopped();

    // Insert the currency in the HashTable
    CBBagValue bagValue = getValue (keyValue);
    if (bagValue == null) {
      bagValue = CBBagFactory.createBagValue(this);
      putValue (keyValue, bagValue);
    }

    // Set the values into the object
    bagValue.doubleValue = 0;   // set the value in a object BagValue
    bagValue.longValue = 0;
    bagValue.object = value;
    bagValue.dataType = CBBagConstants.DATA_TYPE_CURRENCY; //set the data type

    // Track the pooled object and align its level
    if (value != null) {
      pooledObjectContent.addElement (value);
      if (level < value.getLevel())
        value.setLevel(level);
    }

    return this;
  }
  /**
   * Sets a CBID into the bag starting from a key value.
   *
   * @param keyValue the value of the key of the CBID
   * @param value the new value of the CBID
   * @return the bag after the insertion
   **/
  
  public CBBag put(int keyValue, CBID value) {
    // Stops the thread in case it is needed
    needToBeStopped();
    
    // Insert the id in the HashTable
    CBBagValue bagValue = getValue(keyValue);
    if (bagValue == null) {
      bagValue = CBBagFactory.createBagValue(this);
      putValue(keyValue, bagValue);
    }
    
    // Set the values into the object
    bagValue.dataType     = value.getIdType();
    bagValue.doubleValue = 0;
    bagValue.object    = value;
    bagValue.longValue = 0;
    
    return this;
  }
  
  
  // put the Object on the Collection and set the level
  void addPooledObject(CBPooledObject obj) {
    if (obj != null) {
      pooledObjectContent.addElement (obj);
      if (level < obj.getLevel())
        obj.setLevel(level);
    }
  }
  
  /**
   * Sets a char into the bag starting from a row and a column.
   *
   * @param keyValue the value of the key of the char
   * @param firstIndex the value of the row of the char
   * @param secondIndex the value of the column of the char
   * @param value the new value of the char
   * @return the bag after the insertion
   **/
  
  public CBBag put(int keyValue, int firstIndex, int secondIndex, char value) {
    // Stops the thread in case it is needed
    needToBeStopped();
    
    // Insert the char in the HashTable
    CBBagValue bagValue = getValue(keyValue, firstIndex, secondIndex);
    if (bagValue == null) {
      bagValue        = CBBagFactory.createBagValue(this);
      boolean bRetval = putValue (keyValue, firstIndex, secondIndex, bagValue);
      if (bRetval)
        setBagSize(keyValue, firstIndex, secondIndex);
    }
    
    // Set the values into the object
    bagValue.dataType    = CBBagConstants.DATA_TYPE_CHAR;  // Set the value in a object BagValue
    bagValue.doubleValue = 0;
    bagValue.object      = null;
    bagValue.longValue = value;
    
    return this;
  }

  /**
   * Sets next.
   **/
  
  public void setNext(CBPooledObject obj) {
    next = obj;
  }
  /**
   * Sets a byte into the bag starting from a row and a column.
   *
   * @param keyValue the value of the key of the byte
   * @param firstIndex the value of the row of the byte
   * @param secondIndex the value of the column of the byte
   * @param value the new value of the byte
   * @return the bag after the insertion
   **/
  
  public CBBag put(int keyValue, int firstIndex, int secondIndex, byte value) {
    // Stops the thread in case it is needed
    needToBeStopped();
    
    // Insert the byte in the HashTable
    CBBagValue bagValue = getValue(keyValue, firstIndex, secondIndex);
    if (bagValue == null) {
      bagValue        = CBBagFactory.createBagValue(this);
      boolean bRetval = putValue (keyValue, firstIndex, secondIndex, bagValue);
      if (bRetval)
        setBagSize(keyValue, firstIndex, secondIndex);
    }
    
    // Set the values into the object
    bagValue.dataType     = CBBagConstants.DATA_TYPE_BYTE;    // Set the value in a object BagValue
    bagValue.doubleValue = 0;
    bagValue.object      = null;
    bagValue.longValue = value;
    
    return this;
  }
  /**
   * Takes a value of a variable given its hierarchial key.
   *
   * @param keyValue the value of the key to return
   * @param firstIndex the value of the row of the Value to return
   * @param secondIndex the value of the column of the Value to return
   *
   * @exception CBException if the key is not in the Bag.
   **/
  
  public CBBagValue get(int keyValue, int firstIndex, int secondIndex) throws CBException {
    // Stop the thread if it is needed
    needToBeStopped();
    
    CBBagValue value = getValue(keyValue, firstIndex, secondIndex);
    if (value == null) {
      CBBag b = CBBagFactory.createBag();
      // The error label adds one index when secondIndex is -1 and two otherwise, so a failed
      // scalar lookup shows as name[-2][-2].
      String val = CBBagKey.getName(keyValue);
      if (secondIndex == -1)
        val = val + "[" + firstIndex + "]";
      else
        val = val + "[" + firstIndex +"][" + secondIndex + "]";
      b.put(CBBagKeys.KEY_NAME, val);
      throw new CBException (CBSMGExceptions.BAGKEY_NOT_FOUND, b);
    }
    return value;
  }
  /**
   * Sets a double into the bag starting from a key value.
   *
   * @param keyValue the value of the key of the double
   * @param value the new value of the double
   * @return the bag after the insertion
   **/
  
  public CBBag put(int keyValue, double value) {
    CBCurrency c = null;
    try {
      c = CBCurrencyFactory.newCBCurrency(value);
    } catch (Exception e) {
      c = CBCurrencyFactory.newCBCurrency();
    }
    return put(keyValue,c);
  }
  /**
   * Moves the iteration to the next element of the Bag.
   **/
  
  public void nextElement() {
    needToBeStopped();
    // No bounds check here; hasMoreElements() tells the caller when to stop.
    m_iteratePos += 1;
  }

  public CBPooledObject getNext() {
    return next;
  }

  /**
   * Returns current element's key.
   **/
  
  public long getElementKey() {
    // Stop the thread if it is needed
    needToBeStopped();
    
    // Valid only while hasMoreElements() is true.
    return keys.get (m_iteratePos);
  }
  
	public char[] expose() {
	  
	  // Stops the thread in case of overtime
	  needToBeStopped();
	  
	  // Text form read by impose(). Keys and types are written as decimal numbers, so each key
	  // takes as many chars as its digits rather than a fixed four. The serviceName field is
	  // written directly, without the key 10268 override of getServiceName().
	  resetBuffer();

	  // first token is the Servicename
	  addString(serviceName,true);
	  addChar('~',1);
	  getAllElements();
	  while (hasMoreElements()) {
	    long keyValue = getElementKey();
	    CBBagValue bagValue = getElementValue();
	    
	     //set the key 
	    addString(Long.toString(keyValue),true);
	    addChar('~',1);
	    
	    //set the dataType
	    addString(Byte.toString(bagValue.dataType),true);
	    addChar('~',1);
	    
	    //set the value
	    addString(bagValue.expose(),true);
	    
	    //close the row of tokens
	    addChar ('~', 1 );
	    nextElement();
	  }
	    
	    return bufferToCharArray();
	}
  /** 
   * Takes the size of an array given its key.
   * If the key is not found this method returns 0.
   * @param key represents the key of array from which we want to know the size.
   **/
  
  public int getSize(int key) {
    
    // Stop the thread if it is needed
    needToBeStopped();
    
    // Reads the row count stored at (key,-1,0). Returns 0 when it is missing or not convertible to
    // an int.
    CBBagValue size = getValue (key, CBBagConstants.FIRST_IDX_SIZE, CBBagConstants.SECOND_IDX_SIZE);
    if (size == null) {
      return 0;
    }
    else {
      try {
        return size.toSimpleInt();
      } catch (CBException e) {
        return 0;
      }
    }
  }
  
  /**
   * Takes the name of the service contained in the Bag.
   **/
  
  public String getServiceName() {
    // A value stored under key 10268 overrides the serviceName field. If its lookup fails, null is
    // returned.
    if (existsBagKey(CBBagKeys.BAG_SERVICE_NAME)){
      try {
      return get(CBBagKeys.BAG_SERVICE_NAME).toString();
      } catch (CBException e) {
        return null;
      }
    }
    
    return serviceName;
  }
  
}
