// Stand-in: replaces the application server's registry of module class loaders. Each module
// (group code) gets its own CBModuleClassLoader over the application's loader, and reloading a
// module gives it a new one. A class name does not tell its module here, so findModuleClassLoader
// gives the application's own loader.
package cb.infra.classloader;

import java.util.Hashtable;

public class CBEApplication {

	private static Hashtable<String, ClassLoader> loaders = new Hashtable<String, ClassLoader>();

	public static void reloadModuleClassLoader(String moduleID) {
		loaders.put(moduleID, new CBModuleClassLoader(moduleID, CBEApplication.class.getClassLoader()));
	}

	public static ClassLoader getModuleClassLoader(String moduleID) {
		synchronized (loaders) {
			if (!loaders.containsKey(moduleID))
				reloadModuleClassLoader(moduleID);
			return loaders.get(moduleID);
		}
	}

	public static ClassLoader findModuleClassLoader(String className) {
		return CBEApplication.class.getClassLoader();
	}
}
