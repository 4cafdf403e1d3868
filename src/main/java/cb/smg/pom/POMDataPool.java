package cb.smg.pom;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Field information of POMData classes, found once per class. This library creates no POMData
 * objects of its own, so a transaction leaves none here to release.
 */
public class POMDataPool {
	private static Hashtable fieldInfo = new Hashtable();

	/**
	 * The instance fields of the object's class and its superclasses up to POMData, accessible.
	 */
	public static Field[] getPOMDataFieldInfo(POMData data) {
		Class clazz = data.getClass();
		Field[] fields = (Field[]) fieldInfo.get(clazz);
		if (fields == null) {
			Vector found = new Vector();
			for (Class c = clazz; c != Object.class; c = c.getSuperclass()) {
				Field[] declared = c.getDeclaredFields();
				for (int i = 0; i < declared.length; i++) {
					if (!Modifier.isStatic(declared[i].getModifiers())) {
						declared[i].setAccessible(true);
						found.add(declared[i]);
					}
				}
			}
			fields = (Field[]) found.toArray(new Field[found.size()]);
			fieldInfo.put(clazz, fields);
		}
		return fields;
	}

	public static void release() {
	}
}
