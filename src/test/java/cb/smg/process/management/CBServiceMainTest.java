package cb.smg.process.management;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

public class CBServiceMainTest {

	/** The start runs in a JVM of its own, as a user runs it: it must print the replies and end. */
	@Test
	public void theStartRunsEachRequestAndEnds() throws Exception {
		Process p = new ProcessBuilder(System.getProperty("java.home") + File.separator + "bin" + File.separator + "java",
				"-cp", System.getProperty("java.class.path"), CBServiceMain.class.getName(),
				"EXAMPLE_BILL_PAYMENT~3092376387582~25~B7~9620726677502~25~R-Q~38667590500350~16~12~", "not bag text",
				"EXAMPLE_DEPOSIT~38663295533054~25~100~38667590500350~16~50~", "NO_SUCH_SERVICE~").redirectErrorStream(true).start();
		assertTrue(p.waitFor(60, TimeUnit.SECONDS));
		String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		assertEquals(0, p.exitValue());
		// a request that fails with no CBException, or is no bag text, prints its error and the run goes on
		assertTrue(out, out.contains("ERROR: java.lang.NumberFormatException: For input string: \"B7\""));
		assertTrue(out, out.contains("ERROR: java.lang.ArrayIndexOutOfBoundsException"));
		assertTrue(out, out.contains("Long     BALANCE                  550"));
		assertTrue(out, out.contains("ERROR: (9) Unknown service NO_SUCH_SERVICE"));
	}
}
