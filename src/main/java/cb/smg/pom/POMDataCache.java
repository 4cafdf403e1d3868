package cb.smg.pom;

/**
 * POMData objects cached for the current transaction. This library caches none, so clear() has
 * nothing to drop.
 */
public class POMDataCache {
	private static POMDataCache instance = new POMDataCache();

	public static POMDataCache getInstance() {
		return instance;
	}

	public void clear() {
	}
}
