/*
 * Tests CBTimer through Named, a subclass whose execute appends its name to the shared fired
 * vector. Each test sleeps past the delays and then reads the firing order. The cases are ordering
 * by delay, stop, a throwing execute, suspend and resume, and setDelay.
 */
package cb.smg.general.utility;

import static org.junit.Assert.*;

import java.util.Vector;

import org.junit.Test;

public class CBTimerTest {
	/**
	 * An instance field: JUnit creates a new instance per test, so each test starts with an empty
	 * list.
	 */
	final Vector fired = new Vector();

	class Named extends CBTimer {
		String name;

		Named(String name, long delay) {
			super(delay);
			this.name = name;
		}

		public void execute() {
			fired.add(name);
		}
	}

	@Test
	public void timersFireInTheOrderOfTheirDelaysAndAStoppedOneNever() throws Exception {
		Named slow = new Named("slow", 300), fast = new Named("fast", 100), stopped = new Named("stopped", 200);
		slow.start();
		fast.start();
		stopped.start();
		stopped.stop();
		// Read right after start, so a little under 300 ms should remain.
		int left = slow.getDurationToExpire();
		assertTrue(left > 200 && left <= 300);
		Thread.sleep(600);
		assertEquals("[fast, slow]", fired.toString());
		assertFalse(slow.isRunning());
		assertEquals(0, slow.getDurationToExpire());
	}

	@Test
	public void aTimerThatThrowsRunsOnceAndTheNextStillFires() throws Exception {
		// Records its name before throwing, so fired shows it ran once and the later timer still
		// fired.
		new Named("failing", 50) {
			public void execute() {
				super.execute();
				throw new IllegalStateException(name);
			}
		}.start();
		new Named("next", 100).start();
		Thread.sleep(300);
		assertEquals("[failing, next]", fired.toString());
	}

	@Test
	public void aSuspendedTimerKeepsItsRemainingTimeUntilResumed() throws Exception {
		Named timer = new Named("t", 200);
		timer.start();
		Thread.sleep(50);
		// Suspended after about 50 of its 200 ms, so about 150 remain on resume; the lower bound
		// of 100 allows for scheduling delay.
		timer.suspend();
		assertFalse(timer.isRunning());
		Thread.sleep(300);
		assertTrue(fired.isEmpty());
		timer.resume();
		int left = timer.getDurationToExpire();
		assertTrue(left > 100 && left <= 150);
		Thread.sleep(300);
		assertEquals("[t]", fired.toString());
	}

	@Test
	public void aNewDelayCountsOnlyWhileStoppedAndMustNotBeNegative() throws Exception {
		Named timer = new Named("t", 100);
		timer.start();
		// Changing the delay of a running timer leaves the current run at 100 ms; the second
		// setDelay takes effect at the next start.
		timer.setDelay(5000);
		Thread.sleep(300);
		assertEquals("[t]", fired.toString());
		timer.setDelay(5000);
		timer.start();
		assertTrue(timer.getDurationToExpire() > 4000);
		timer.stop();
		try {
			// After stop, a negative delay is refused with IllegalArgumentException.
			timer.setDelay(-1);
			fail("negative delay taken");
		} catch (IllegalArgumentException e) {
		}
	}
}
