package cb.smg.bagkeys;

import cb.smg.directory.CBFlags;
import cb.smg.general.utility.CBBag;
import cb.smg.general.utility.CBBagFactory;
import cb.smg.general.utility.CBException;
import cb.smg.general.utility.CBLogManager;
import cb.smg.general.utility.CBSMGExceptions;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Hashtable;

/**
 * Reads the parts of a bag element key and names bag keys through the fields of CBBagKeys and of
 * the application's keys class named by the BagkeysAppClassName setting.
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
	 * A key that no keys class names throws CBException 27 with the key number under 2236.
	 */
	public static String getName(int key) throws CBException {
		String name = (String) getNames().get(Integer.valueOf(key));
		if (name == null) {
			CBBag bag = CBBagFactory.createBag().put(CBBagKeys.KEY_NAME, String.valueOf(key));
			throw new CBException(CBSMGExceptions.INVALID_BAGKEY, bag);
		}
		return name;
	}

	private static synchronized Hashtable getNames() {
		if (names == null) {
			Hashtable table = new Hashtable();
			Field[] fields = CBBagKeys.class.getFields();
			String appClassName = CBFlags.getBagkeysAppClassName();
			if (appClassName != null) {
				try {
					Field[] appFields = Class.forName(appClassName).getFields();
					Field[] all = new Field[fields.length + appFields.length];
					System.arraycopy(fields, 0, all, 0, fields.length);
					System.arraycopy(appFields, 0, all, fields.length, appFields.length);
					fields = all;
				} catch (ClassNotFoundException e) {
					CBLogManager.log(CBLogManager.SYS_ERROR, "CBBagKey.getNames", "BagkeysAppClassName not found: " + appClassName);
				}
			}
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
