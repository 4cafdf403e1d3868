// Stand-in: replaces the application server's module class loader (one loader per deployed
// module). The modules' classes sit on the application class path here, so the loader leaves
// every lookup to its parent and only knows the module it was made for.
package cb.infra.classloader;

public class CBModuleClassLoader extends ClassLoader {

	private String moduleId;

	CBModuleClassLoader(String moduleId, ClassLoader parent) {
		super(parent);
		this.moduleId = moduleId;
	}

	public String getModuleId() {
		return moduleId;
	}
}
