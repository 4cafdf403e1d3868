/*
 * Builds intervals from yyyyMMdd text and checks their length, where a date falls relative to
 * them, their overlap codes, and error 1176 for an end before the begin.
 */
package cb.smg.general.utility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import org.junit.Test;

public class CBDateIntervalTest {

	private static CBDateInterval interval(String begin, String end) throws CBException {
		return CBDateInterval.dbToDateInterval(begin, end);
	}

	@Test
	public void intervalsContainAndOverlap() throws CBException {
		CBDateInterval q1 = interval("20240101", "20240331");
		// 1 January to 31 March 2024 gives 90, the end minus the begin (31 + 29 + 31 days less
		// one).
		assertEquals(90, q1.getInterval());
		// checkDate gives 0 inside the interval, -1 before it and 1 after it.
		assertEquals(0, q1.checkDate(CBDateFactory.newCBDate(20240229)));
		assertEquals(-1, q1.checkDate(CBDateFactory.newCBDate(20231231)));
		assertEquals(1, q1.checkDate(CBDateFactory.newCBDate(20240401)));
		// Touching at the begin gives 1, touching at the end gives 2, and no shared day gives 0.
		assertEquals(1, q1.hasCoincide(interval("20231201", "20240101")));
		assertEquals(2, q1.hasCoincide(interval("20240331", "20240501")));
		assertEquals(0, q1.hasCoincide(interval("20240401", "20240501")));
	}

	@Test
	public void endBeforeBeginIsRefused() {
		try {
			interval("20240331", "20240101");
			fail();
		} catch (CBException e) {
			assertEquals(1176, e.id);
		}
	}
}
