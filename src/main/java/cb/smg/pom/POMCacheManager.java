package cb.smg.pom;

/**
 * Caches of the POM layer. This library parses no POM SQL, so it holds no parser to release.
 */
public class POMCacheManager {
	public static void releaseSQLParser() {
	}
}
