/*
 * Drives CBPoolController with a fake CBControlable whose in-use count falls from 10 to 4 after
 * the first resize, and checks the sizes the controller sets. Flags shorten the control interval
 * and the sampling time before the controller thread reads them, and are restored at the end.
 * Tests run in name order so the short-window case comes last. setParameter and toMC are checked
 * for the DEFAULT row.
 */
package cb.smg.general.utility;

import static org.junit.Assert.*;

import cb.smg.directory.CBFlags;

import java.util.Vector;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

@FixMethodOrder(MethodSorters.NAME_ASCENDING)	// the short window last: a window that never ends holds up register
public class CBPoolControllerTest {

	/** In use: 10 until the first resize, then 4. */
	static class Sessions implements CBControlable {
		/**
		 * Every size the controller sets, in order, guarded by this object's monitor so awaitSizes
		 * can wait on it.
		 */
		Vector sizes = new Vector();

		public synchronized void setPoolSize(String poolName, int size) {
			sizes.add(Integer.valueOf(size));
			notifyAll();
		}

		public int getInUseSize(String poolName) {
			// Answers 10 until the first size arrives and 4 after it, which is what makes the
			// later sizes smaller.
			return sizes.isEmpty() ? 10 : 4;
		}

		synchronized void awaitSizes(int count) throws InterruptedException {
			// Waits in 100 ms slices until count sizes have arrived or 10 s have passed; a timeout
			// just returns, leaving the caller's assertion to fail.
			for (long end = System.currentTimeMillis() + 10000; sizes.size() < count && System.currentTimeMillis() < end;)
				wait(100);
		}
	}

	static void setFlag(String key, String value) {
		// Writes the value as U##normal##disaster##P0 with the same value in both places.
		CBFlags.setProperty(key, "U##" + value + "##" + value + "##P0");
	}

	@BeforeClass
	public static void shortRounds() {
		// read by the controller thread, which starts when the class loads
		setFlag("PoolControlInterval", "100");
		setFlag("PoolControlSampTime", "50");
	}

	@AfterClass
	public static void restore() {
		CBPoolController.stop();
		setFlag("PoolControlInterval", "60000");
		setFlag("PoolControlSampTime", "1000");
	}

	@Test
	public void poolsAreResizedToTheWeightedAverageOfTheirPeaks() throws Exception {
		Sessions sessions = new Sessions();
		CBPoolController.register("SESSIONS", sessions);
		try {
			sessions.awaitSizes(3);
		} finally {
			CBPoolController.deregister("SESSIONS");
		}
		// peaks 10; 4,10 weighed 2:1; 4,4,10 weighed 3:2:1
		assertEquals("[10, 6, 5]", sessions.sizes.subList(0, 3).toString());
		int after = sessions.sizes.size();
		Thread.sleep(500);
		// After deregister, no further size arrives within half a second.
		assertEquals(after, sessions.sizes.size());
	}

	@Test(timeout = 20000)
	public void theWindowEndsWhenTheSamplingTimeIsBelowTheSampleSize() throws Exception {
		setFlag("PoolControlSampTime", "4");	// 5 samples
		Sessions sessions = new Sessions();
		CBPoolController.register("SHORT", sessions);
		try {
			sessions.awaitSizes(1);
			// Even with 4 ms against 5 samples, the window still ends and sets the first size, 10.
			assertEquals(Integer.valueOf(10), sessions.sizes.get(0));
		} finally {
			setFlag("PoolControlSampTime", "50");
			CBPoolController.deregister("SHORT");
		}
	}

	@Test
	public void onlyKnownParametersAreChanged() {
		assertFalse(CBPoolController.setParameter("NOSUCHTYPE", 2, 3, 1));
		assertTrue(CBPoolController.setParameter("DEFAULT", 2, 3, 1));
		try {
			assertEquals("<table><tr><td>DEFAULT</td><td>2</td><td>3</td><td>1</td></tr></table>", CBPoolController.toMC());
		} finally {
			// Resets DEFAULT to 1, 5, 1 even when the assertion fails.
			CBPoolController.setParameter("DEFAULT", 1, 5, 1);
		}
	}
}
