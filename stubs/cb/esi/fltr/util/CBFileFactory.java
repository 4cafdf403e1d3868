// Stand-in: replaces the service bus (ESI) file-transfer filter. The file transfers made during a
// transaction are staged per thread; commit() carries them out once the database commit has
// succeeded, rollback() drops them.
package cb.esi.fltr.util;

import java.util.Vector;

public class CBFileFactory {

	private static ThreadLocal<Vector<Runnable>> staged = new ThreadLocal<Vector<Runnable>>();

	public static void stage(Runnable transfer) {
		if (staged.get() == null)
			staged.set(new Vector<Runnable>());
		staged.get().add(transfer);
	}

	public static void commit() {
		Vector<Runnable> transfers = staged.get();
		staged.remove();
		if (transfers != null)
			for (int i = 0; i < transfers.size(); i++)
				transfers.get(i).run();
	}

	public static void rollback() {
		staged.remove();
	}
}
