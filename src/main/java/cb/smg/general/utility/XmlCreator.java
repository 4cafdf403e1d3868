/*
 * Serializes Java objects by reflection into a nanoxml message tree, and reads such messages back.
 * writeObjectToXml, called alone or through toXML over the objects queued by addParam, links an
 * INTERFACE root holding DATATYPES and a MESSAGE with PARAMS, then writes the value. Scalars
 * become one "p" param, arrays and Vectors also get a DATATYPES entry, and other objects go
 * through writeClassFieldsToXml, which walks their declared fields and recurses into collections
 * and array fields. The four XMLElement fields are shared state that every call appends to, so
 * each returned string holds everything written so far, and the skeleton should be linked only on
 * the first write. getValue and convertXMLtoHashtable parse a returned message to find one named
 * value or to gather all typed values into a Hashtable.
 */
package cb.smg.general.utility;

import java.lang.reflect.Field;
import java.math.BigDecimal;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;
import nanoxml.XMLElement;

/**
 * An instance holds one message under construction. Nothing in this class clears the element
 * fields or the queue, so every write adds to what earlier writes left, and a new instance starts
 * a new message.
 */
public class XmlCreator {
  
  /**
   * Root of the message. constructSkeleton names it INTERFACE and links dataTypes and message
   * beneath it, and writeObjectToXml returns its serialized text, which covers the whole tree.
   */
  XMLElement Interface = new XMLElement();
  /**
   * Receives every type definition: the "clazz" entries from writeClassFieldsToXml when this field
   * is passed in, and the "p" and "Array" entries from addDataTypeToXml, which always appends here
   * even while params is redirected.
   */
  XMLElement dataTypes = new XMLElement();
  /**
   * Carries the ID, CLASS and METHOD attributes set by constructSkeleton and holds params as its
   * child.
   */
  XMLElement message = new XMLElement();
  /**
   * Target of addParamToXml. writeClassFieldsToXml points it at an object's "p" node while it
   * writes an array field, then puts the saved element back, so during that call it is not the
   * PARAMS element.
   */
  XMLElement params = new XMLElement();
  /**
   * Objects queued by addParam. toXML writes them in insertion order.
   */
  Vector classObjects = new Vector();

  /**
   * Class objects for the supported reference types. Each is looked up with Class.forName on first
   * use and kept in these static fields for all instances. Types are then matched by comparing
   * toString forms such as "class java.lang.String", so the declared or component class must be
   * exactly that class.
   */
  static Class stringClass;
  static Class integerClass;
  static Class doubleClass;
  static Class floatClass;
  static Class longClass;
  static Class bigDecimalClass;
  static Class vectorClass;
  static Class hashtableClass;
  static Class booleanClass;

  /**
   * Leaves the message empty. The element objects already exist but stay unnamed and unlinked
   * until constructSkeleton runs.
   */
  public XmlCreator() {}
  /**
   *
   * @param objectToImplement Object
   */
  public void writeClassFieldsToXml(final Object objectToImplement,
                                    final XMLElement mDataTypes,
                                    final XMLElement mParam,
                                    final boolean writeDef,
                                    final XMLElement joinTo) {

    // Writes one value under joinTo, or under mParam when an object comes with joinTo null, and
    // adds its class definition to mDataTypes when writeDef is set. String and the wrapper types
    // become a single "p" leaf with the type in "t" and the text in "v", and these leaves need a
    // non-null joinTo. An empty string leaves "v" off, because addNodeToXml drops empty
    // properties.
    if (objectToImplement instanceof String) {
      addNodeToXml(joinTo, "p", "", "java.lang.String", objectToImplement.toString());
      return;
    }
    else if (objectToImplement instanceof Integer) {
      addNodeToXml(joinTo, "p", "", "java.lang.Integer", objectToImplement.toString());
      return;
    }
    else if (objectToImplement instanceof Boolean) {
      // Booleans travel as "1" or "0". getFieldValue turns them back into a Boolean by testing for
      // "1".
      addNodeToXml(joinTo, "p", "", "java.lang.Boolean",
                   ( ( (Boolean) objectToImplement).booleanValue()) ? "1" : "0");
      return;
    }
    
    else if (objectToImplement instanceof Double || objectToImplement instanceof Float) {
      // Double and Float share one branch that differs only in the type name. toString supplies
      // the text, so for example 2.5f is written as "2.5".
      addNodeToXml(joinTo, "p", "", (objectToImplement instanceof Double) ? "java.lang.Double" : "java.lang.Float",
                   objectToImplement.toString());
      return;

    }
    else if (objectToImplement instanceof Long) {
      addNodeToXml(joinTo, "p", "", "java.lang.Long", objectToImplement.toString());
      return;
    }
    else if (objectToImplement instanceof BigDecimal) {
      addNodeToXml(joinTo, "p", "", "java.math.BigDecimal", objectToImplement.toString());
      return;
    }

    // A null object, such as an unset array element, writes nothing.
    if (objectToImplement == null) {
      return;
    }

    // getDeclaredFields lists only the fields declared by the object's own class, static ones
    // included. Inherited fields are therefore not written.
    Field[] retFields = objectToImplement.getClass().getDeclaredFields();

    // Make an XMLElement with name of class and add all contents
    XMLElement xmlelementType = null;
    XMLElement xmlelementValue = null;
    if (writeDef) {
      // The definition is a "clazz" node named after the class. The loop below adds one "m" child
      // to it for each field it writes. With writeDef false all of these are skipped, which lets
      // many objects of one class share a single definition.
      xmlelementType = addNodeToXml(mDataTypes, "clazz", objectToImplement.getClass().getName(), "", "");
    }

    if (joinTo != null) {
      // The value node carries the class name in "t" and has no "n" or "v". Each field written
      // below becomes a child of this node.
      xmlelementValue = addNodeToXml(joinTo, "p", "", objectToImplement.getClass().getName(), "");
    }
    else {
      xmlelementValue = addNodeToXml(mParam, "p", "", objectToImplement.getClass().getName(), "");
    }

    // Each field type is tried in a fixed order and writes one "m" definition when writeDef is
    // set, plus one value child. Fields of other declared types, such as byte, char, short,
    // Boolean, Short or a nested object, fail every test and write nothing.
    for (int i = 0; i < retFields.length; i++) {
      // Lifts the access checks so private fields can be read by reflection.
      retFields[i].setAccessible(true);
      // This int test stands apart from the else-if chain that follows. An int field then fails
      // every later test, including the toString comparisons, so it is still written only once.
      if (retFields[i].getType().equals(int.class)) {
        int ret = 0;
        try {
          // A failed read leaves ret at 0 and prints nothing, so the field is written as "0".
          ret = retFields[i].getInt(objectToImplement);
        }
        catch (Exception e) {

        }
        if (writeDef) {
          addNodeToXml(xmlelementType, "m", retFields[i].getName(), "java.lang.Integer", "");
        }
        // A primitive's text is never empty, so "v" is always present. For example, a field
        // holding 7 writes v="7".
        addNodeToXml(xmlelementValue, "v", retFields[i].getName(), "java.lang.Integer", String.valueOf(ret));
      }
      if (retFields[i].getType().equals(long.class)) {
        long ret = 0;
        try {
          ret = retFields[i].getLong(objectToImplement);
        }
        catch (Exception e) {

        }
        if (writeDef) {
          addNodeToXml(xmlelementType, "m", retFields[i].getName(), "java.lang.Long", "");
        }
        addNodeToXml(xmlelementValue, "v", retFields[i].getName(), "java.lang.Long", String.valueOf(ret));
      }
      else if (retFields[i].getType().equals(boolean.class)) {
        boolean ret = false;
        try {
          ret = retFields[i].getBoolean(objectToImplement);
        }
        catch (Exception e) {

        }
        if (writeDef) {
          addNodeToXml(xmlelementType, "m", retFields[i].getName(), "java.lang.Boolean", "");
        }
        // Written as "1" or "0", the same form the scalar Boolean branch above uses.
        addNodeToXml(xmlelementValue, "v", retFields[i].getName(), "java.lang.Boolean", ret ? "1" : "0");

      }
      else if (retFields[i].getType().equals(double.class)) {
        double ret = 0;
        try {
          ret = retFields[i].getDouble(objectToImplement);
        }
        catch (Exception e) {
          // A failed read prints the exception message, and the default 0.0 is written in its
          // place.
          System.out.println(e.getMessage());
        }
        if (writeDef) {
          addNodeToXml(xmlelementType, "m", retFields[i].getName(), "java.lang.Double", "");
        }
        addNodeToXml(xmlelementValue, "v", retFields[i].getName(), "java.lang.Double", String.valueOf(ret));
      }
      else if (retFields[i].getType().equals(float.class)) {
        float ret = 0;
        try {
          ret = retFields[i].getFloat(objectToImplement);
        }
        catch (Exception e) {
          System.out.println(e.getMessage());
        }
        if (writeDef) {
          addNodeToXml(xmlelementType, "m", retFields[i].getName(), "java.lang.Float", "");
        }
        addNodeToXml(xmlelementValue, "v", retFields[i].getName(), "java.lang.Float", String.valueOf(ret));
      }
      else if (retFields[i].getType().isArray() && !retFields[i].getType().getName().matches("\\[+[A-Z]")) {
        // An array field of objects goes through the array path of writeObjectToXml with this
        // object's "p" standing in for PARAMS, so its "array" param and values hang under this
        // object. Arrays of primitives, which that path does not take, are skipped like other types.
        if (writeDef) {
          // The definition records the field's array type name, for example "[Ljava.lang.String;",
          // in "t".
          addNodeToXml(xmlelementType, "m", retFields[i].getName(), retFields[i].getType().getName(), "");
        }
        // The current params is saved because writeObjectToXml sends every array value to whatever
        // params holds at the time. It is put back after the call returns.
        XMLElement topParams = params;
        params = xmlelementValue;
        try {
          // newXML is false, so no second skeleton is linked, and the returned text is discarded.
          // A null array returns at once with no value written, though its "m" definition above is
          // already in place. The array's header still goes to the shared dataTypes field rather
          // than to mDataTypes.
          writeObjectToXml(retFields[i].get(objectToImplement), "", false, "", "");
        }
        catch (IllegalAccessException e) {
          System.out.println(e.getMessage());
        }
        params = topParams;
      }
      else {
        // Reference fields are matched by the toString form of their declared type, not by the
        // runtime class of the value. A field declared as Object is therefore skipped even when it
        // holds a String.
        String stringTypeName = retFields[i].getType().toString();
        Class stringTypeClass = stringClass;
        if (stringTypeClass == null) {
          try {
            // Class.forName loads a core class here. A ClassNotFoundException is rethrown as
            // NoClassDefFoundError, carrying its message.
            stringTypeClass = Class.forName("java.lang.String");
          }
          catch (ClassNotFoundException e) {
            throw new  NoClassDefFoundError(e.getMessage());
          }
          stringClass = stringTypeClass;
        }

        if (stringTypeName.equals(stringTypeClass.toString())) {
          String ret = null;
          try {
            ret = (String) retFields[i].get(objectToImplement);
          }
          catch (Exception e) {
            System.out.println(e.getMessage());
          }
          if (writeDef) {
            addNodeToXml(xmlelementType, "m", retFields[i].getName(), "java.lang.String", "");
          }
          // A null String writes no "v", exactly like an empty one, so the two cannot be told
          // apart when the message is read back.
          addNodeToXml(xmlelementValue, "v", retFields[i].getName(), "java.lang.String", (ret == null) ? "" : ret);

        }
        else {

          String integerTypeName = retFields[i].getType().toString();
          Class integerTypeClass = integerClass;
          if (integerTypeClass == null) {
            try {
              integerTypeClass = Class.forName("java.lang.Integer");
            }
            catch (ClassNotFoundException e) {
              throw new  NoClassDefFoundError(e.getMessage());
            }
            integerClass = integerTypeClass;
          }

          if (integerTypeName.equals(integerTypeClass.toString())) {
            Integer ret = null;
            try {
              ret = (Integer) retFields[i].get(objectToImplement);
            }
            catch (Exception e) {
              System.out.println(e.getMessage());
            }
            if (writeDef) {
              addNodeToXml(xmlelementType, "m", retFields[i].getName(), "java.lang.Integer", "");
            }
            // A null wrapper writes no "v". getFieldValue turns a null or empty number into 0, so
            // such a field reads back as zero.
            addNodeToXml(xmlelementValue, "v", retFields[i].getName(), "java.lang.Integer", (ret == null) ? "" : ret.toString());
          }
          else {
            String doubleTypeName = retFields[i].getType().toString();
            Class doubleTypeClass = doubleClass;
            if (doubleTypeClass == null) {
              try {
                doubleTypeClass = Class.forName("java.lang.Double");
              }
              catch (ClassNotFoundException e) {
                throw new  NoClassDefFoundError(e.getMessage());
              }
              doubleClass = doubleTypeClass;
            }

            if (doubleTypeName.equals(doubleTypeClass.toString())) {
              Double ret = null;
              try {
                ret = (Double) retFields[i].get(objectToImplement);
              }
              catch (Exception e) {
                System.out.println(e.getMessage());
              }
              if (writeDef) {
                addNodeToXml(xmlelementType, "m", retFields[i].getName(), "java.lang.Double", "");
              }
              addNodeToXml(xmlelementValue, "v", retFields[i].getName(), "java.lang.Double", (ret == null) ? "" : ret.toString());
            }
            else {

              String floatTypeName = retFields[i].getType().toString();
              Class floatTypeClass = floatClass;
              if (floatTypeClass == null) {
                try {
                  floatTypeClass = Class.forName("java.lang.Float");
                }
                catch (ClassNotFoundException e) {
                  throw new  NoClassDefFoundError(e.getMessage());
                }
                floatClass = floatTypeClass;
              }

              if (floatTypeName.equals(floatTypeClass.toString())) {
                Float ret = null;
                try {
                  ret = (Float) retFields[i].get(objectToImplement);
                }
                catch (Exception e) {
                  System.out.println(e.getMessage());
                }
                if (writeDef) {
                  addNodeToXml(xmlelementType, "m", retFields[i].getName(), "java.lang.Float", "");
                }
                addNodeToXml(xmlelementValue, "v", retFields[i].getName(), "java.lang.Float", (ret == null) ? "" : ret.toString());
              }
              else {

                String longTypeName = retFields[i].getType().toString();
                Class longTypeClass = longClass;
                if (longTypeClass == null) {
                  try {
                    longTypeClass = Class.forName("java.lang.Long");
                  }
                  catch (ClassNotFoundException e) {
                    throw new  NoClassDefFoundError(e.getMessage());
                  }
                  longClass = longTypeClass;
                }

                if (longTypeName.equals(longTypeClass.toString())) {
                  Long ret = null;
                  try {
                    ret = (Long) retFields[i].get(objectToImplement);
                  }
                  catch (Exception e) {
                    System.out.println(e.getMessage());
                  }
                  if (writeDef) {
                    addNodeToXml(xmlelementType, "m", retFields[i].getName(), "java.lang.Long", "");
                  }
                  addNodeToXml(xmlelementValue, "v", retFields[i].getName(), "java.lang.Long", (ret == null) ? "" : ret.toString());
                }
                else {

                  String bigDecimalTypeName = retFields[i].getType().toString();
                  Class bigDecimalTypeClass = bigDecimalClass;
                  if (bigDecimalTypeClass == null) {
                    try {
                      bigDecimalTypeClass = Class.forName("java.math.BigDecimal");
                    }
                    catch (ClassNotFoundException e) {
                      throw new  NoClassDefFoundError(e.getMessage());
                    }
                    bigDecimalClass = bigDecimalTypeClass;
                  }

                  if (bigDecimalTypeName.equals(bigDecimalTypeClass.toString())) {
                    BigDecimal ret = null;
                    try {
                      ret = (BigDecimal) retFields[i].get(objectToImplement);
                    }
                    catch (Exception e) {
                      System.out.println(e.getMessage());
                    }
                    if (writeDef) {
                      addNodeToXml(xmlelementType, "m", retFields[i].getName(),
                                   "java.math.BigDecimal", "");
                    }
                    // BigDecimal.toString may use exponent notation, such as "1E+3". The
                    // BigDecimal constructor in getFieldValue accepts that form.
                    addNodeToXml(xmlelementValue, "v", retFields[i].getName(), "java.math.BigDecimal", (ret == null) ? "" : ret.toString());
                  }
                  else {

                    String vectorTypeName = retFields[i].getType().toString();
                    Class vectorTypeClass = vectorClass;
                    if (vectorTypeClass == null) {
                      try {
                        vectorTypeClass = Class.forName("java.util.Vector");
                      }
                      catch (ClassNotFoundException e) {
                        throw new  NoClassDefFoundError(e.getMessage());
                      }
                      vectorClass = vectorTypeClass;
                    }

                    if (vectorTypeName.equals(vectorTypeClass.toString())) {
                      Vector ret = null;
                      try {
                        ret = (Vector) retFields[i].get(objectToImplement);
                      }
                      catch (Exception e) {
                        System.out.println(e.getMessage());
                      }
                      // A null Vector counts as empty, so only its definition is written.
                      int count = (ret == null) ? 0 : ret.size();
                      if (writeDef) {
                        // The definition records the element count in "size" and has no "v".
                        addNodeToXml(xmlelementType, "m", retFields[i].getName(), "java.util.Vector",
                                     String.valueOf(count), "");
                      }
                      for (int index = 0; index < count; index++) {
                        // Elements hang under this object's value node with writeDef true. Each
                        // object element therefore adds another "clazz" definition, even for a
                        // class already defined, while scalar elements add a "p" leaf and null
                        // elements nothing. For example, a Vector holding two objects of one class
                        // defines that class twice.
                        writeClassFieldsToXml(ret.elementAt(index), mDataTypes, mParam, true, xmlelementValue);
                      }
                    }

                    /*** beginning of Hashtable */

                    else {
                      String hashtableTypeName = retFields[i].getType().toString();
                      Class hashtableTypeClass = hashtableClass;
                      if (hashtableTypeClass == null) {
                        try {
                          hashtableTypeClass = Class.forName("java.util.Hashtable");
                        }
                        catch (ClassNotFoundException e) {
                          throw new  NoClassDefFoundError(e.getMessage());
                        }
                        hashtableClass = hashtableTypeClass;
                      }

                      if (hashtableTypeName.equals(hashtableTypeClass.toString())) {
                        Hashtable ret = null;
                        try {
                          ret = (Hashtable) retFields[i].get(objectToImplement);
                        }
                        catch (Exception e) {
                          System.out.println(e.getMessage());
                        }
                        if (writeDef) {
                          // The recorded size is the number of entries, or 0 for a null table.
                          addNodeToXml(xmlelementType, "m", retFields[i].getName(),
                                       "java.util.Hashtable", String.valueOf((ret == null) ? 0 : ret.size()), "");
                        }
                        // A null table is replaced by the keys of an empty one, so the loop body,
                        // which reads ret, never runs on null.
                        Enumeration e = (ret == null) ? new Hashtable().keys() : ret.keys();
                        while (e.hasMoreElements()) {

                          // Keys must be Strings, or the cast throws ClassCastException. Only the
                          // values are written, in the table's enumeration order, so the keys are
                          // not kept in the message.
                          String nextkey = (String) e.nextElement();
                          Object nextval = ret.get(nextkey);
                          writeClassFieldsToXml(nextval, mDataTypes, mParam, true, xmlelementValue);
                        }
                      }

                      /*** end of Hashtable */

                    }
                  }
                }
              }
            }
          }
        }
      }
    }
  }

  /**
   * @param xmlElement XMLElement
   * @param tag String
   * @param content String
   */
  public void addNodeToXml(final XMLElement xmlElement, final String tag, final String content) {
    // The value goes into the child's text content, not a "v" property, and xmlElement must be
    // non-null. The child is named by its position and takes the parent's type, so the values of
    // an array read back as "0", "1", ... of the array's element type.
    XMLElement mXmlElement = new XMLElement();
    mXmlElement.setTagName(tag);
    // countChildren is read before addChild, so the "n" of a new child equals its zero-based
    // position among its siblings.
    mXmlElement.addProperty("n", String.valueOf(xmlElement.countChildren()));
    mXmlElement.addProperty("t", xmlElement.getProperty("t"));
    mXmlElement.setContent(content);
    xmlElement.addChild(mXmlElement);
  }

  /**
   * Builds the INTERFACE, DATATYPES, MESSAGE and PARAMS elements of the message.
   *
   * @param id String
   * @param mClass String
   * @param mMethod String
   */
  public void constructSkeleton(final String id, final String mClass, final String mMethod) {
    // This is the only method that names and links the elements. The add methods append to the
    // same element objects whether or not it has run, so values written before it still appear
    // once the tree is linked.
    Interface.setTagName("INTERFACE");
    dataTypes.setTagName("DATATYPES");
    message.setTagName("MESSAGE");
    message.addProperty("ID", id);
    message.addProperty("CLASS", mClass);
    message.addProperty("METHOD", mMethod);
    params.setTagName("PARAMS");
    // The resulting tree has INTERFACE holding DATATYPES and then MESSAGE, with PARAMS under
    // MESSAGE. Params sit three levels below INTERFACE and their fields four levels below it,
    // within the depth that getValue searches.
    Interface.addChild(dataTypes);
    Interface.addChild(message);
    message.addChild(params);

  }

  private Object getFieldValue(final String className, final String value) {
    // The type is matched by its short class name, such as "Integer" for "java.lang.Integer". A
    // null or empty value yields zero of that type, or "" for String, and a non-numeric value lets
    // the parse exception escape. Any type not listed here prints a message and returns null,
    // which the caller skips.
    final String type = className.substring(className.lastIndexOf('.') + 1);
    // Any text other than "1", including "true" and null, gives false.
    if (type.equals("Boolean")) {
      return Boolean.valueOf("1".equals(value));
    }
    if (type.equals("Integer")) {
      // For example, "42" gives 42 and "" gives 0. Text such as "4.2" throws
      // NumberFormatException.
      return ( ( (value != null) && (!value.equals(""))) ? (Integer.valueOf(value)) : new Integer("0"));
    }
    if (type.equals("Double")) {
		return ( ( (value != null) && (!value.equals(""))) ? (Double.valueOf(value)) : new Double("0"));
    }
    if (type.equals("Long")) {
		return ( ( (value != null) && (!value.equals(""))) ? (Long.valueOf(value)) : new Long("0"));
    }
    if (type.equals("Float")) {
		return ( ( (value != null) && (!value.equals(""))) ? (Float.valueOf(value)) : new Float("0"));
    }
    if (type.equals("Short")) {
		// Short is accepted here even though no write path in this class produces a
		// java.lang.Short type.
		return ( ( (value != null) && (!value.equals(""))) ? (Short.valueOf(value)) : new Short("0"));
    }

    if (type.equals("String")) {
      // Only null is replaced, so an empty value stays an empty String.
      return ( (value == null) ? "" : value);
    }
    if (type.equals("BigDecimal")) {
      return ( ( (value != null) && (!value.equals(""))) ? (new BigDecimal(value)) :
              new BigDecimal("0"));
    }
    
    // Reached for any short type name not listed above, such as a user class name.
    System.out.println("XmlCreator Field value conversion Error--getFieldValue");
    return null;
  }

  /**
   * Writes the given object into the params of the message, adding its data type definitions
   * where needed, and returns the whole message as XML.
   *
   * @param what Object
   * @param id String
   * @param newXML boolean, builds a new message skeleton first
   * @param mClass String
   * @param mMethod String
   * @return StringBuffer
   */
  public StringBuffer writeObjectToXml(final Object what, final String id, final boolean newXML, final String mClass,
                                       final String mMethod) {
    // Holders for the cast input, one for each supported array depth.
    Object singleObject = null;
    Object[] oneDim = null;
    Object[][] twoDim = null;
    Object[][][] threeDim = null;
    Class componentType = null;

    // Links the skeleton. Pass true only on the first write into an instance, because the elements
    // are the same objects on every call.
    if (newXML) {
      constructSkeleton(id, mClass, mMethod);
    }

    // Null writes nothing and returns an empty buffer instead of the message, even when newXML has
    // just built the skeleton.
    if (what == null) {
      return new  StringBuffer("");
    }

    if (what instanceof String) {
      // A scalar becomes one "p" param with an empty name. addParamToXml always sets "n", "t" and
      // "v", so empty ones are kept as empty properties here, unlike in addNodeToXml.
      addParamToXml("p", "", "java.lang.String", what.toString());
    }
    else if (what instanceof Integer) {
      addParamToXml("p", "", "java.lang.Integer", what.toString());
    }
    else if (what instanceof Boolean) {
      addParamToXml("p", "", "java.lang.Boolean", ( ( (Boolean) what).booleanValue()) ? "1" : "0");

    }
    
    else if (what instanceof Double || what instanceof Float) {
      addParamToXml("p", "", (what instanceof Double) ? "java.lang.Double" : "java.lang.Float", what.toString());

    }
    
    else if (what instanceof Long) {
      addParamToXml("p", "", "java.lang.Long", what.toString());
    }
    else if (what instanceof BigDecimal) {
      addParamToXml("p", "", "java.math.BigDecimal", what.toString());
    }

    //Vector
    else if (what instanceof Vector) {
      // Every element must be non-null, because its class is read to type its param.
      Vector v = (Vector) what;
      int size = v.size();
      // One DATATYPES entry named "vector" records the size, and each element then gets its own
      // "p" param named "vector" whose "t" is the element's runtime class. For example, a Vector
      // of two Strings gives size "2" and two params, each holding a nested "p" leaf with its
      // string.
      addDataTypeToXml("p", "vector", "java.util.Vector", String.valueOf(size), "");
      for (int index = 0; index < size; index++) {
        XMLElement xmlelement = addParamToXml("p", "vector", v.elementAt(index).getClass().getName(), "");
        // writeDef is true for every element, so each object element adds its own "clazz"
        // definition.
        writeClassFieldsToXml(v.elementAt(index), dataTypes, params, true, xmlelement);
      }
    }
    //Hashtable
    else if (what instanceof Hashtable) {

      Hashtable h = (Hashtable) what;
      Enumeration e = h.keys();

      while (e.hasMoreElements()) {

        // Keys must be Strings. Only the values are written, each as its own top-level value
        // through a recursive call that keeps the existing skeleton.
        String nextkey = (String) e.nextElement();
        Object nextval = h.get(nextkey);
        writeObjectToXml(nextval, id, false, mClass, mMethod);
      }

    }
    //Enumeration
    else if (what instanceof Enumeration) {

      // The enumeration is consumed by this loop and is empty afterwards. Each element is written
      // like a top-level value.
      Enumeration h = (Enumeration) what;

      while (h.hasMoreElements()) {

        Object nextval = h.nextElement();
        writeObjectToXml(nextval, id, false, mClass, mMethod);

      }

    }
    
    //Arrays of up to three dimensions
    else {
      // Arrays are sorted by depth, one to three dimensions, by peeling component types, and
      // componentType ends as the element type of the deepest level reached. Each branch casts to
      // an array of references, so the innermost element type must be a reference type.
      if (what.getClass().isArray()) {
        componentType = what.getClass();
        if (componentType.isArray()) {
          componentType = componentType.getComponentType();
          if (componentType.isArray()) {
            componentType = componentType.getComponentType();
            if (componentType.isArray()) {
              componentType = componentType.getComponentType();

              //Integer[][][]
              Object elementType = componentType;
              String integerElementName = elementType.toString();
              Class integerElementClass = integerClass;
              if (integerElementClass == null) {
                try {
                  integerElementClass = Class.forName("java.lang.Integer");
                }
                catch (ClassNotFoundException e) {
                  throw new  NoClassDefFoundError(e.getMessage());
                }
                integerClass = integerElementClass;
              }
              // The header size joins the lengths of the outer array, its first row and that row's
              // first row with ":", for example "2:3:4". It reads [0] and [0][0], so the outer
              // array and its first row must be non-empty.
              if (integerElementName.equals(integerElementClass.toString())) {
                threeDim = (Integer[][][]) what;
                addDataTypeToXml("Array", "array", "java.lang.Integer",
                                 String.valueOf(threeDim.length) + ":" + threeDim[0].length + ":" + threeDim[0][0].length,
                                 "");
                // One param named "array" holds all the values flattened in index order. Each
                // value is added by the three-argument addNodeToXml as a "v" child whose text is
                // the value and whose "n" is its position.
                XMLElement xmlelementParam = addParamToXml("p", "array", "java.lang.Integer", "");
                for (int i = 0; i < threeDim.length; i++) {
                  for (int j = 0; j < threeDim[0].length; j++) {
                    for (int k = 0; k < threeDim[i][j].length; k++) {
                      // A null element is written as empty content, which getFieldValue maps to 0,
                      // or to "" for String.
                      addNodeToXml(xmlelementParam, "v",
                                   (threeDim[i][j][k] == null) ? "" : threeDim[i][j][k].toString());
                    }
                  }
                }

              }

              else {

                // String[][][]
                String stringElementName = elementType.toString();
                Class stringElementClass = stringClass;
                if (stringElementClass == null) {
                  try {
                    stringElementClass = Class.forName("java.lang.String");
                  }
                  catch (ClassNotFoundException e) {
                    throw new  NoClassDefFoundError(e.getMessage());
                  }
                  stringClass = stringElementClass;
                }
                if (stringElementName.equals(stringElementClass.toString())) {
                  threeDim = (String[][][]) what;
                  addDataTypeToXml("Array", "array", "java.lang.String",
                                   String.valueOf(threeDim.length) + ":" + threeDim[0].length + ":" +
                                   threeDim[0][0].length,
                                   "");
                  XMLElement xmlelementParam = addParamToXml("p", "array", "java.lang.String", "");
                  for (int i = 0; i < threeDim.length; i++) {
                    for (int j = 0; j < threeDim[0].length; j++) {
                      for (int k = 0; k < threeDim[i][j].length; k++) {
                        addNodeToXml(xmlelementParam, "v",
                                     (threeDim[i][j][k] == null) ? "" : threeDim[i][j][k].toString());
                      }
                    }
                  }

                }

                else {

                  //Boolean[][][]
                  String booleanElementName = elementType.toString();
                  Class booleanElementClass = booleanClass;
                  if (booleanElementClass == null) {
                    try {
                      booleanElementClass = Class.forName("java.lang.Boolean");
                    }
                    catch (ClassNotFoundException e) {
                      throw new  NoClassDefFoundError(e.getMessage());
                    }
                    booleanClass = booleanElementClass;
                  }
                  if (booleanElementName.equals(booleanElementClass.toString())) {
                    // Boolean elements are written as "1" or "0", and a null element as empty
                    // content.
                    threeDim = (Boolean[][][]) what;
                    addDataTypeToXml("Array", "array", "java.lang.Boolean",
                                     String.valueOf(threeDim.length) + ":" + threeDim[0].length + ":" +
                                     threeDim[0][0].length, "");
                    XMLElement xmlelementParam = addParamToXml("p", "array", "java.lang.Boolean", "");
                    for (int i = 0; i < threeDim.length; i++) {
                      for (int j = 0; j < threeDim[0].length; j++) {
                        for (int k = 0; k < threeDim[i][j].length; k++) {
                          addNodeToXml(xmlelementParam, "v",
                                       (threeDim[i][j][k] == null) ? "" :
                                       ( ( (Boolean) threeDim[i][j][k]).booleanValue()) ? "1" : "0");
                        }
                      }
                    }
                  }

                  else {

                    //Long[][][]
                    String longElementName = elementType.toString();
                    Class longElementClass = longClass;
                    if (longElementClass == null) {
                      try {
                        longElementClass = Class.forName("java.lang.Long");
                      }
                      catch (ClassNotFoundException e) {
                        throw new  NoClassDefFoundError(e.getMessage());
                      }
                      longClass = longElementClass;
                    }
                    if (longElementName.equals(longElementClass.toString())) {
                      threeDim = (Long[][][]) what;
                      addDataTypeToXml("Array", "array", "java.lang.Long",
                                       String.valueOf(threeDim.length) + ":" + threeDim[0].length + ":" +
                                       threeDim[0][0].length, "");
                      XMLElement xmlelementParam = addParamToXml("p", "array", "java.lang.Long", "");
                      for (int i = 0; i < threeDim.length; i++) {
                        for (int j = 0; j < threeDim[0].length; j++) {
                          for (int k = 0; k < threeDim[i][j].length; k++) {
                            addNodeToXml(xmlelementParam, "v",
                                         (threeDim[i][j][k] == null) ? "" : threeDim[i][j][k].toString());
                          }
                        }
                      }
                    }

                    else {

                      //Double[][][]
                      String doubleElementName = elementType.toString();
                      Class doubleElementClass = doubleClass;
                      if (doubleElementClass == null) {
                        try {
                          doubleElementClass = Class.forName("java.lang.Double");
                        }
                        catch (ClassNotFoundException e) {
                          throw new  NoClassDefFoundError(e.getMessage());
                        }
                        doubleClass = doubleElementClass;
                      }
                      if (doubleElementName.equals(doubleElementClass.toString())) {
                        threeDim = (Double[][][]) what;
                        addDataTypeToXml("Array", "array", "java.lang.Double",
                                         String.valueOf(threeDim.length) + ":" + threeDim[0].length + ":" +
                                         threeDim[0][0].length, "");
                        XMLElement xmlelementParam = addParamToXml("p", "array", "java.lang.Double", "");
                        for (int i = 0; i < threeDim.length; i++) {
                          for (int j = 0; j < threeDim[0].length; j++) {
                            for (int k = 0; k < threeDim[i][j].length; k++) {
                              addNodeToXml(xmlelementParam, "v",
                                           (threeDim[i][j][k] == null) ? "" : threeDim[i][j][k].toString());
                            }
                          }
                        }
                      }

                      else {

                        //Float[][][]
                        String floatElementName = elementType.toString();
                        Class floatElementClass = floatClass;
                        if (floatElementClass == null) {
                          try {
                            floatElementClass = Class.forName("java.lang.Float");
                          }
                          catch (ClassNotFoundException e) {
                            throw new  NoClassDefFoundError(e.getMessage());
                          }
                          floatClass = floatElementClass;
                        }
                        if (floatElementName.equals(floatElementClass.toString())) {
                          threeDim = (Float[][][]) what;
                          addDataTypeToXml("Array", "array", "java.lang.Float",
                                           String.valueOf(threeDim.length) + ":" + threeDim[0].length + ":" +
                                           threeDim[0][0].length, "");
                          XMLElement xmlelementParam = addParamToXml("p", "array", "java.lang.Float", "");
                          for (int i = 0; i < threeDim.length; i++) {
                            for (int j = 0; j < threeDim[0].length; j++) {
                              for (int k = 0; k < threeDim[i][j].length; k++) {
                                addNodeToXml(xmlelementParam, "v",
                                             (threeDim[i][j][k] == null) ? "" : threeDim[i][j][k].toString());
                              }
                            }
                          }
                        }

                        else {

                          //BigDecimal[][][]
                          String bigDecimalElementName = elementType.toString();
                          Class bigDecimalElementClass = bigDecimalClass;
                          if (bigDecimalElementClass == null) {
                            try {
                              bigDecimalElementClass = Class.forName("java.math.BigDecimal");
                            }
                            catch (ClassNotFoundException e) {
                              throw new  NoClassDefFoundError(e.getMessage());
                            }
                            bigDecimalClass = bigDecimalElementClass;
                          }
                          if (bigDecimalElementName.equals(bigDecimalElementClass.toString())) {
                            threeDim = (BigDecimal[][][]) what;
                            addDataTypeToXml("Array", "array", "java.math.BigDecimal",
                                             String.valueOf(threeDim.length) + ":" + threeDim[0].length + ":" +
                                             threeDim[0][0].length, "");
                            XMLElement xmlelementParam = addParamToXml("p", "array", "java.math.BigDecimal", "");
                            for (int i = 0; i < threeDim.length; i++) {
                              for (int j = 0; j < threeDim[0].length; j++) {
                                for (int k = 0; k < threeDim[i][j].length; k++) {
                                  addNodeToXml(xmlelementParam, "v",
                                               (threeDim[i][j][k] == null) ? "" : threeDim[i][j][k].toString());
                                }
                              }
                            }
                          }

                          else {
                            //Array of Objects
                            threeDim = (Object[][][]) what;
                            // A null element [0][0][0] leaves the type to the array's component type.
                            String elementClass = (threeDim[0][0][0] == null) ?
                                                  componentType.getName() : threeDim[0][0][0].getClass().getName();
                            // Object arrays are described as "arrayObject" with the element class
                            // taken from the first element. Their values are not flattened to
                            // text: each non-null element becomes one nested "p" under the param,
                            // holding that element's fields.
                            addDataTypeToXml("Array", "arrayObject", elementClass,
                                             String.valueOf(threeDim.length) + ":" + threeDim[0].length + ":" +
                                             threeDim[0][0].length, "");
                            XMLElement xmlelementParam = addParamToXml("p", "arrayObject",
                                elementClass, "");
                            for (int j = 0; j < threeDim.length; j++) {
                              for (int k = 0; k < threeDim[j].length; k++) {
                                for (int index = 0; index < threeDim[j][k].length; index++) {
                                  // writeDef is true only for [0][0][0], whose class also names
                                  // the element type; a null element writes nothing. Each inner
                                  // loop uses the length of the row it walks, so every row is
                                  // walked to its own end.
                                  writeClassFieldsToXml(threeDim[j][k][index], dataTypes, params,
                                                        (j == 0 && k == 0 && index == 0), xmlelementParam);
                                }
                              }
                            }

                          }
                        }
                      }
                    }
                  }
                }
              }
            }
            else {
              //Integer[][]
              Object elementType = componentType;
              String integerElementName = elementType.toString();
              Class integerElementClass = integerClass;
              if (integerElementClass == null) {
                try {
                  integerElementClass = Class.forName("java.lang.Integer");
                }
                catch (ClassNotFoundException e) {
                  throw new  NoClassDefFoundError(e.getMessage());
                }
                integerClass = integerElementClass;
              }
              if (integerElementName.equals(integerElementClass.toString())) {
                // For a 2 by 3 array the header size is "2:3" and the param gets six "v" children
                // numbered "0" to "5", with element [i][j] at position i*3+j.
                twoDim = (Integer[][]) what;
                addDataTypeToXml("Array", "array", "java.lang.Integer",
                                 String.valueOf(twoDim.length) + ":" + twoDim[0].length, "");
                XMLElement xmlelementParam = addParamToXml("p", "array", "java.lang.Integer", "");
                for (int i = 0; i < twoDim.length; i++) {
                  for (int j = 0; j < twoDim[0].length; j++) {
                    addNodeToXml(xmlelementParam, "v", (twoDim[i][j] == null) ? "" : twoDim[i][j].toString());
                  }
                }

              }

              else {

                // String[][]
                String stringElementName = elementType.toString();
                Class stringElementClass = stringClass;
                if (stringElementClass == null) {
                  try {
                    stringElementClass = Class.forName("java.lang.String");
                  }
                  catch (ClassNotFoundException e) {
                    throw new  NoClassDefFoundError(e.getMessage());
                  }
                  stringClass = stringElementClass;
                }
                if (stringElementName.equals(stringElementClass.toString())) {
                  twoDim = (String[][]) what;
                  addDataTypeToXml("Array", "array", "java.lang.String",
                                   String.valueOf(twoDim.length) + ":" + twoDim[0].length, "");
                  XMLElement xmlelementParam = addParamToXml("p", "array", "java.lang.String", "");
                  for (int i = 0; i < twoDim.length; i++) {
                    for (int j = 0; j < twoDim[0].length; j++) {
                      addNodeToXml(xmlelementParam, "v", (twoDim[i][j] == null) ? "" : twoDim[i][j].toString());
                    }
                  }

                }

                else {

                  //Boolean[][]
                  String booleanElementName = elementType.toString();
                  Class booleanElementClass = booleanClass;
                  if (booleanElementClass == null) {
                    try {
                      booleanElementClass = Class.forName("java.lang.Boolean");
                    }
                    catch (ClassNotFoundException e) {
                      throw new  NoClassDefFoundError(e.getMessage());
                    }
                    booleanClass = booleanElementClass;
                  }
                  if (booleanElementName.equals(booleanElementClass.toString())) {
                    twoDim = (Boolean[][]) what;
                    addDataTypeToXml("Array", "array", "java.lang.Boolean",
                                     String.valueOf(twoDim.length) + ":" + twoDim[0].length, "");
                    XMLElement xmlelementParam = addParamToXml("p", "array", "java.lang.Boolean", "");
                    for (int i = 0; i < twoDim.length; i++) {
                      for (int j = 0; j < twoDim[0].length; j++) {
                        addNodeToXml(xmlelementParam, "v",
                                     (twoDim[i][j] == null) ? "" : ( ( (Boolean) twoDim[i][j]).booleanValue()) ? "1" :
                                     "0");
                      }
                    }
                  }

                  else {

                    //Long[][]
                    String longElementName = elementType.toString();
                    Class longElementClass = longClass;
                    if (longElementClass == null) {
                      try {
                        longElementClass = Class.forName("java.lang.Long");
                      }
                      catch (ClassNotFoundException e) {
                        throw new  NoClassDefFoundError(e.getMessage());
                      }
                      longClass = longElementClass;
                    }
                    if (longElementName.equals(longElementClass.toString())) {
                      twoDim = (Long[][]) what;
                      addDataTypeToXml("Array", "array", "java.lang.Long",
                                       String.valueOf(twoDim.length) + ":" + twoDim[0].length, "");
                      XMLElement xmlelementParam = addParamToXml("p", "array", "java.lang.Long", "");
                      for (int i = 0; i < twoDim.length; i++) {
                        for (int j = 0; j < twoDim[0].length; j++) {
                          addNodeToXml(xmlelementParam, "v", (twoDim[i][j] == null) ? "" : twoDim[i][j].toString());
                        }
                      }
                    }

                    else {

                      //BigDecimal[][]
                      String bigDecimalElementName = elementType.toString();
                      Class bigDecimalElementClass = bigDecimalClass;
                      if (bigDecimalElementClass == null) {
                        try {
                          bigDecimalElementClass = Class.forName("java.math.BigDecimal");
                        }
                        catch (ClassNotFoundException e) {
                          throw new  NoClassDefFoundError(e.getMessage());
                        }
                        bigDecimalClass = bigDecimalElementClass;
                      }
                      if (bigDecimalElementName.equals(bigDecimalElementClass.toString())) {
                        twoDim = (BigDecimal[][]) what;
                        addDataTypeToXml("Array", "array", "java.math.BigDecimal",
                                         String.valueOf(twoDim.length) + ":" + twoDim[0].length, "");
                        XMLElement xmlelementParam = addParamToXml("p", "array", "java.math.BigDecimal", "");
                        for (int i = 0; i < twoDim.length; i++) {
                          for (int j = 0; j < twoDim[0].length; j++) {
                            addNodeToXml(xmlelementParam, "v", (twoDim[i][j] == null) ? "" : twoDim[i][j].toString());
                          }
                        }
                      }

                      else {
                        //Double[][]
                        String doubleElementName = elementType.toString();
                        Class doubleElementClass = doubleClass;
                        if (doubleElementClass == null) {
                          try {
                            doubleElementClass = Class.forName("java.lang.Double");
                          }
                          catch (ClassNotFoundException e) {
                            throw new  NoClassDefFoundError(e.getMessage());
                          }
                          doubleClass = doubleElementClass;
                        }
                        if (doubleElementName.equals(doubleElementClass.toString())) {
                          twoDim = (Double[][]) what;
                          addDataTypeToXml("Array", "array", "java.lang.Double",
                                           String.valueOf(twoDim.length) + ":" + twoDim[0].length, "");
                          XMLElement xmlelementParam = addParamToXml("p", "array", "java.lang.Double", "");
                          for (int i = 0; i < twoDim.length; i++) {
                            for (int j = 0; j < twoDim[0].length; j++) {
                              addNodeToXml(xmlelementParam, "v", (twoDim[i][j] == null) ? "" : twoDim[i][j].toString());
                            }
                          }
                        }

                        else {

                          //Float[][]
                          String floatElementName = elementType.toString();
                          Class floatElementClass = floatClass;
                          if (floatElementClass == null) {
                            try {
                              floatElementClass = Class.forName("java.lang.Float");
                            }
                            catch (ClassNotFoundException e) {
                              throw new  NoClassDefFoundError(e.getMessage());
                            }
                            floatClass = floatElementClass;
                          }
                          if (floatElementName.equals(floatElementClass.toString())) {
                            twoDim = (Float[][]) what;
                            addDataTypeToXml("Array", "array", "java.lang.Float",
                                             String.valueOf(twoDim.length) + ":" + twoDim[0].length, "");
                            XMLElement xmlelementParam = addParamToXml("p", "array", "java.lang.Float", "");
                            for (int i = 0; i < twoDim.length; i++) {
                              for (int j = 0; j < twoDim[0].length; j++) {
                                addNodeToXml(xmlelementParam, "v",
                                             (twoDim[i][j] == null) ? "" : twoDim[i][j].toString());
                              }
                            }
                          }

                          else {

                            //Array of Objects
                            twoDim = (Object[][]) what;
                            // A null element [0][0] leaves the type to the array's component type.
                            String elementClass = (twoDim[0][0] == null) ?
                                                  componentType.getName() : twoDim[0][0].getClass().getName();
                            // Same layout as the three-dimensional object case, with a two-part
                            // size such as "2:3". Reading [0][0] requires the outer array and its
                            // first row to be non-empty.
                            addDataTypeToXml("Array", "arrayObject", elementClass,
                                             String.valueOf(twoDim.length) + ":" + twoDim[0].length, "");
                            XMLElement xmlelementParam = addParamToXml("p", "arrayObject",
                                elementClass, "");
                            for (int j = 0; j < twoDim.length; j++) {
                              for (int k = 0; k < twoDim[0].length; k++) {

                                // Only the element at [0][0] writes its class definition. Its
                                // class also names the type of every element; a null element
                                // writes nothing.
                                writeClassFieldsToXml(twoDim[j][k], dataTypes, params, (j == 0 && k == 0),
                                                      xmlelementParam);
                              }
                            }

                          }
                        }
                      }
                    }
                  }
                }
              }

            }
          }
          else {
            //Integer[]
            Object elementType = componentType;
            String integerElementName = elementType.toString();
            Class integerElementClass = integerClass;
            if (integerElementClass == null) {
              try {
                integerElementClass = Class.forName("java.lang.Integer");
              }
              catch (ClassNotFoundException e) {
                throw new  NoClassDefFoundError(e.getMessage());
              }
              integerClass = integerElementClass;
            }
            if (integerElementName.equals(integerElementClass.toString())) {
              // For Integer[] {4, null, 6} the header size is "3", and the values are "4", empty
              // and "6", numbered "0" to "2".
              oneDim = (Integer[]) what;
              addDataTypeToXml("Array", "array", "java.lang.Integer", String.valueOf(oneDim.length), "");
              XMLElement xmlelementParam = addParamToXml("p", "array", "java.lang.Integer", "");
              for (int i = 0; i < oneDim.length; i++) {
                addNodeToXml(xmlelementParam, "v", (oneDim[i] == null) ? "" : oneDim[i].toString());
              }

            }

            else {

              // String[]
              String stringElementName = elementType.toString();
              Class stringElementClass = stringClass;
              if (stringElementClass == null) {
                try {
                  stringElementClass = Class.forName("java.lang.String");
                }
                catch (ClassNotFoundException e) {
                  throw new  NoClassDefFoundError(e.getMessage());
                }
                stringClass = stringElementClass;
              }
              if (stringElementName.equals(stringElementClass.toString())) {
                oneDim = (String[]) what;
                addDataTypeToXml("Array", "array", "java.lang.String", String.valueOf(oneDim.length), "");
                XMLElement xmlelementParam = addParamToXml("p", "array", "java.lang.String", "");
                for (int i = 0; i < oneDim.length; i++) {
                  addNodeToXml(xmlelementParam, "v", (oneDim[i] == null) ? "" : oneDim[i].toString());
                }

              }

              else {

                //Boolean[]
                String booleanElementName = elementType.toString();
                Class booleanElementClass = booleanClass;
                if (booleanElementClass == null) {
                  try {
                    booleanElementClass = Class.forName("java.lang.Boolean");
                  }
                  catch (ClassNotFoundException e) {
                    throw new  NoClassDefFoundError(e.getMessage());
                  }
                  booleanClass = booleanElementClass;
                }
                if (booleanElementName.equals(booleanElementClass.toString())) {
                  oneDim = (Boolean[]) what;
                  addDataTypeToXml("Array", "array", "java.lang.Boolean", String.valueOf(oneDim.length), "");
                  XMLElement xmlelementParam = addParamToXml("p", "array", "java.lang.Boolean", "");
                  for (int i = 0; i < oneDim.length; i++) {
                    addNodeToXml(xmlelementParam, "v",
                                 (oneDim[i] == null) ? "" : ( ( (Boolean) oneDim[i]).booleanValue()) ? "1" : "0");
                  }
                }

                else {

                  //Long[]
                  String longElementName = elementType.toString();
                  Class longElementClass = longClass;
                  if (longElementClass == null) {
                    try {
                      longElementClass = Class.forName("java.lang.Long");
                    }
                    catch (ClassNotFoundException e) {
                      throw new  NoClassDefFoundError(e.getMessage());
                    }
                    longClass = longElementClass;
                  }
                  if (longElementName.equals(longElementClass.toString())) {
                    oneDim = (Long[]) what;
                    addDataTypeToXml("Array", "array", "java.lang.Long", String.valueOf(oneDim.length), "");
                    XMLElement xmlelementParam = addParamToXml("p", "array", "java.lang.Long", "");
                    for (int i = 0; i < oneDim.length; i++) {
                      addNodeToXml(xmlelementParam, "v", (oneDim[i] == null) ? "" : oneDim[i].toString());
                    }
                  }

                  else {

                    //BigDecimal[]
                    String bigDecimalElementName = elementType.toString();
                    Class bigDecimalElementClass = bigDecimalClass;
                    if (bigDecimalElementClass == null) {
                      try {
                        bigDecimalElementClass = Class.forName("java.math.BigDecimal");
                      }
                      catch (ClassNotFoundException e) {
                        throw new  NoClassDefFoundError(e.getMessage());
                      }
                      bigDecimalClass = bigDecimalElementClass;
                    }
                    if (bigDecimalElementName.equals(bigDecimalElementClass.toString())) {
                      oneDim = (BigDecimal[]) what;
                      addDataTypeToXml("Array", "array", "java.math.BigDecimal", String.valueOf(oneDim.length), "");
                      XMLElement xmlelementParam = addParamToXml("p", "array", "java.math.BigDecimal", "");
                      for (int i = 0; i < oneDim.length; i++) {
                        addNodeToXml(xmlelementParam, "v", (oneDim[i] == null) ? "" : oneDim[i].toString());
                      }
                    }

                    else {

                      //Double[]
                      String doubleElementName = elementType.toString();
                      Class doubleElementClass = doubleClass;
                      if (doubleElementClass == null) {
                        try {
                          doubleElementClass = Class.forName("java.lang.Double");
                        }
                        catch (ClassNotFoundException e) {
                          throw new  NoClassDefFoundError(e.getMessage());
                        }
                        doubleClass = doubleElementClass;
                      }
                      if (doubleElementName.equals(doubleElementClass.toString())) {
                        oneDim = (Double[]) what;
                        addDataTypeToXml("Array", "array", "java.lang.Double", String.valueOf(oneDim.length), "");
                        XMLElement xmlelementParam = addParamToXml("p", "array", "java.lang.Double", "");
                        for (int i = 0; i < oneDim.length; i++) {
                          addNodeToXml(xmlelementParam, "v", (oneDim[i] == null) ? "" : oneDim[i].toString());
                        }
                      }

                      else {

                        //Float[]
                        String floatElementName = elementType.toString();
                        Class floatElementClass = floatClass;
                        if (floatElementClass == null) {
                          try {
                            floatElementClass = Class.forName("java.lang.Float");
                          }
                          catch (ClassNotFoundException e) {
                            throw new  NoClassDefFoundError(e.getMessage());
                          }
                          floatClass = floatElementClass;
                        }
                        if (floatElementName.equals(floatElementClass.toString())) {
                          oneDim = (Float[]) what;
                          addDataTypeToXml("Array", "array", "java.lang.Float", String.valueOf(oneDim.length), "");
                          XMLElement xmlelementParam = addParamToXml("p", "array", "java.lang.Float", "");
                          for (int i = 0; i < oneDim.length; i++) {
                            addNodeToXml(xmlelementParam, "v", (oneDim[i] == null) ? "" : oneDim[i].toString());
                          }
                        }

                        else {

                          //Array of Objects
                          oneDim = (Object[]) what;
                          // The declared element type comes from element 0, and the whole array is
                          // described by that one class; an empty array, or one whose element 0
                          // is null, takes the array's component type.
                          String elementClass = (oneDim.length == 0 || oneDim[0] == null) ?
                                                componentType.getName() : oneDim[0].getClass().getName();
                          // An empty array still writes its header with size "0" and an empty
                          // param, with the component type as the element class.
                          addDataTypeToXml("Array", "arrayObject", elementClass,
                                           String.valueOf(oneDim.length), "");
                          XMLElement xmlelementParam = addParamToXml("p", "arrayObject",
                                                                     elementClass, "");
                          for (int j = 0; j < oneDim.length; j++) {
                            // writeDef is true only for j == 0, so the element class is defined
                            // at most once in DATATYPES however long the array is, and not when
                            // element 0 is null. Every element's fields hang under the one shared
                            // "p" param; a null element writes nothing.
                            writeClassFieldsToXml(oneDim[j], dataTypes, params, (j == 0), xmlelementParam);
                          }

                        }
                      }
                    }
                  }
                }
              }
            }
          }
        }
        else {
          //Object[]
          oneDim = (Object[]) what;
          String elementClass = (oneDim.length == 0 || oneDim[0] == null) ?
                                what.getClass().getComponentType().getName() : oneDim[0].getClass().getName();
          addDataTypeToXml("Array", "arrayObject", elementClass, String.valueOf(oneDim.length), "");
          XMLElement xmlelementParam = addParamToXml("p", "arrayObject", elementClass, "");
          for (int j = 0; j < oneDim.length; j++) {

            writeClassFieldsToXml(oneDim[j], dataTypes, params, (j == 0), xmlelementParam);

          }

        }
      }

      //Assuming generic objects

      else {

        singleObject = what;
        // A plain object is defined in DATATYPES and written with joinTo null, so its "p" node
        // goes straight into mParam, which here is params.
        writeClassFieldsToXml(singleObject, dataTypes, params, true, null);

      }

    }

    // Convert to a StringBuffer and return
    return new  StringBuffer(Interface.toString());

  }

  /**
   * Call this function to add a parameter to the xml and add the parameter to the params.
   *
   * @param tag String
   * @param name String
   * @param type String
   * @param value String
   * @return XMLElement datastructure of params
   */
  public XMLElement addParamToXml(final String tag, final String name, final String type, final String value) {
    // Unlike addNodeToXml, this sets "n", "t" and "v" even when they are empty. It appends to
    // whatever params points at at the time of the call.
    XMLElement mXmlElement = new XMLElement();
    mXmlElement.setTagName(tag);
    mXmlElement.addProperty("n", name);
    mXmlElement.addProperty("t", type);
    mXmlElement.addProperty("v", value);
    params.addChild(mXmlElement);
    // The new param is returned so that callers can hang value or field nodes beneath it.
    return mXmlElement;
  }

  /**
   * @param xmlElement XMLElement
   * @param tag String
   * @param name String
   * @param type String
   * @param value String
   * @return XMLElement the node added, parent of nested nodes
   */
  public XMLElement addNodeToXml(final XMLElement xmlElement, final String tag, final String name, final String type,
                           final String value) {
    // An empty name, type or value leaves that property off, so a missing property means empty.
    // None of the three may be null, because each is tested with equals.
    XMLElement mXmlElement = new XMLElement();
    mXmlElement.setTagName(tag);
    if (!name.equals("")) {
      mXmlElement.addProperty("n", name);
    }
    if (!type.equals("")) {
      mXmlElement.addProperty("t", type);
    }
    if (!value.equals("")) {
      mXmlElement.addProperty("v", value);
    }
    xmlElement.addChild(mXmlElement);
    // The new node is returned so callers can nest fields or definitions beneath it.
    return mXmlElement;
  }

  /**
   * Walks the elements depth-first. It converts each one that is tagged "v" or carries a "V"
   * value, then descends into its children whether or not it converted it. Every converted element
   * must carry a "T" type, because getFieldValue reads its class name.
   */
  public void convertXMLtoHashtable(Hashtable hash, Enumeration enumeration) {
    while (enumeration.hasMoreElements()) {

      // Every item in the enumeration must be an XMLElement, or the cast throws.
      XMLElement element = (XMLElement) enumeration.nextElement();
      if (element.getTagName().equals("v") || element.getProperty("V") != null) {
        System.out.println("getFieldValue = " + element.getProperty("T"));
        // A "V" property wins over the element's text content, so values stored as attributes and
        // values stored as content are both read.
        Object hashObject = getFieldValue(element.getProperty("T"),
                                          (element.getProperty("V") != null) ? element.getProperty("V") :
                                          element.getContents());

        if (hashObject != null) {
          // Entries are keyed by the "N" property, "" when it is absent, so a later element with
          // the same name overwrites an earlier one. A null conversion result is not stored, since
          // Hashtable rejects null values.
          hash.put(element.getProperty("N", ""), hashObject);
        }

      }
      // The children of every element are visited, so values from every depth end up in the same
      // flat table.
      Enumeration level = element.enumerateChildren();
      convertXMLtoHashtable(hash, level);
    }
  }

  /**
   * Adds a data type definition to the DATATYPES element.
   *
   * @param tag String
   * @param name String
   * @param type String
   * @param size String
   * @param value String
   * @return XMLElement
   */
  public XMLElement addDataTypeToXml(final String tag, final String name, final String type, final String size,
                                     final String value) {
    // "n" and "t" are always set, while "v" and "size" are set only when non-empty. The node
    // always goes into dataTypes, even while params is redirected.
    XMLElement mXmlElement = new XMLElement();
    mXmlElement.setTagName(tag);
    mXmlElement.addProperty("n", name);
    mXmlElement.addProperty("t", type);
    if (!value.equals("")) {
      mXmlElement.addProperty("v", value);
    }
    if (!size.equals("")) {
      mXmlElement.addProperty("size", size);
    }

    dataTypes.addChild(mXmlElement);
    return mXmlElement;
  }

  /**
   * Writes all added parameters into one message.
   *
   * @return StringBuffer
   */
  public StringBuffer toXML(final String remoteClassName, final String methodName) {
    // An empty queue returns this empty buffer, and no skeleton is built.
    StringBuffer xml = new  StringBuffer();

    for (int i = 0; i < classObjects.size(); i++) {
      // Only the first object builds the skeleton, and later ones append into it. Since each call
      // returns the whole tree, the last result holds every queued object in queue order, all
      // under message ID "0".
      xml = writeObjectToXml(classObjects.elementAt(i), "0", (i == 0), remoteClassName, methodName);
    }

    return xml;
  }

  /**
   * @param xmlElement XMLElement
   * @param tag String
   * @param name String
   * @param type String
   * @param size String
   * @param value String
   */
  public void addNodeToXml(final XMLElement xmlElement, final String tag, final String name, final String type,
                           final String size, final String value) {
    // Same as the five-argument form, with an optional "size" property. It returns nothing, so
    // nothing can be nested under the node it adds.
    XMLElement mXmlElement = new XMLElement();
    mXmlElement.setTagName(tag);
    if (!name.equals("")) {
      mXmlElement.addProperty("n", name);
    }
    if (!type.equals("")) {
      mXmlElement.addProperty("t", type);
    }
    if (!size.equals("")) {
      mXmlElement.addProperty("size", size);
    }
    if (!value.equals("")) {
      mXmlElement.addProperty("v", value);
    }
    xmlElement.addChild(mXmlElement);
  }

  public String getValue(final StringBuffer returnXML, final String fieldName) {
    // Searches up to four levels below the parsed root for the named field, skipping first-level
    // elements tagged "DATATYPES". Returns null when no level produced a result.
    XMLElement reader = new  XMLElement();
    // For a message built here, the levels searched are MESSAGE, PARAMS, the "p" params and their
    // field children, with DATATYPES skipped.
    reader.parseString(returnXML.toString());
    Enumeration firstLevel = reader.enumerateChildren();
    String result = "";

    XMLElement element;
    while (firstLevel.hasMoreElements()) {

      element = (XMLElement) firstLevel.nextElement();
      if (element.getTagName().equals("DATATYPES")) {
        continue;
      }
      // fieldName must be non-null, because equals is called on it. The first match in document
      // order wins.
      if (fieldName.equals(element.getProperty("n"))) {
        // Levels one and two take only the "v" property, so a match there without one returns
        // null.
        result = element.getProperty("v");
      }
      // != compares identity with the starting literal, not text. result changes only on a match,
      // so any match ends the search, including one whose value is null.
      if (result != "") {
        return result;
      }

      // enumerate second level xml elements
      Enumeration secondLevel = element.enumerateChildren();
      XMLElement child;
      while (secondLevel.hasMoreElements()) {
        child = (XMLElement) secondLevel.nextElement();
        if (fieldName.equals(child.getProperty("n"))) {
          result = child.getProperty("v");
        }
        if (result != "") {
          return result;
        }

        // enumerate third level xml elements
        Enumeration thirdLevel = child.enumerateChildren();
        XMLElement grandchild;
        while (thirdLevel.hasMoreElements()) {
          grandchild = (XMLElement) thirdLevel.nextElement();
          if (fieldName.equals(grandchild.getProperty("n"))) {
            // Levels three and four fall back to the text content when "v" is absent, which covers
            // array values stored as content.
            result = (grandchild.getProperty("v") == null) ? grandchild.getContents() : grandchild.getProperty("v");
          }
          if (result != "") {
            return result;
          }

          // enumerate fourth level xml elements
          Enumeration fourthLevel = grandchild.enumerateChildren();
          XMLElement leaf;
          while (fourthLevel.hasMoreElements()) {
            leaf = (XMLElement) fourthLevel.nextElement();
            if (fieldName.equals(leaf.getProperty("n"))) {
              result = (leaf.getProperty("v") == null) ? leaf.getContents() : leaf.getProperty("v");
            }
            if (result != "") {
              return result;
            }
          }
        }

      }
    }

    return null;
  }

  public void addParam(final Object parameter) {
    // Queues an object for toXML. Nothing is written until toXML runs.
    classObjects.add(parameter);
  }

  public Hashtable convertXMLtoHashtable(final StringBuffer xmlToHash) {

    // A new table is made on each call, so earlier results are never mixed in.
    Hashtable retHash = new  Hashtable();

    XMLElement reader = new  XMLElement();
    reader.parseString(xmlToHash.toString());
    Enumeration firstLevel = reader.enumerateChildren();
    // The search starts at the root's children, so the root element itself is never converted.
    convertXMLtoHashtable(retHash, firstLevel);
    return retHash;
  }
}
