package cb.smg.bagkeys;

import cb.smg.general.utility.CBException;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Hashtable;

/**
 * Reads the parts of a bag element key and names bag keys through the fields of CBBagKeys.
 */
public class CBBagKey {
	private static Hashtable names = null;

	private CBBagKey() {
	}

	/**
	 * Undoes CBBagBase.generateKey: [0] key from bits 32-63, [1] and [2] the indexes from bits
	 * 16-31 and 0-15, sign-extended so that 0xFFFE gives -2 and 0xFFFF gives -1.
	 */
	public static int[] getKeyValue(long key) {
		return new int[] {(int) (key >> 32), (short) (key >>> 16), (short) key};
	}

	/**
	 * A key that CBBagKeys does not name is given as its number, so the errors that name a key
	 * (2 missing key, 21 type cast) keep their own id.
	 */
	public static String getName(int key) throws CBException {
		String name = (String) getNames().get(Integer.valueOf(key));
		return (name == null) ? String.valueOf(key) : name;
	}

	private static synchronized Hashtable getNames() {
		if (names == null) {
			Hashtable table = new Hashtable();
			Field[] fields = CBBagKeys.class.getFields();
			for (int i = 0; i < fields.length; i++) {
				if (Modifier.isStatic(fields[i].getModifiers()) && fields[i].getType() == int.class) {
					try {
						table.put(Integer.valueOf(fields[i].getInt(null)), fields[i].getName());
					} catch (IllegalAccessException e) {
						// public fields are always readable
					}
				}
			}
			names = table;
		}
		return names;
	}
}
