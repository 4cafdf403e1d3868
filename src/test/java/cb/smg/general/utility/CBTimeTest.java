/*
 * Tests CBTime parsing, conversion and comparison, and that the no-argument constructor reads the
 * clock under the shipped time mode.
 */
package cb.smg.general.utility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.time.LocalTime;

import org.junit.Test;

public class CBTimeTest {

	@Test
	public void timesParseConvertAndCompare() throws CBException {
		// A five-digit text is read as HHmmss: 93015 is 09:30:15, printed as "093015" and stored
		// as the int 93015.
		CBTime morning = new CBTime("93015");
		assertEquals("093015", morning.toString());
		assertEquals(93015, morning.toDB());
		CBTime afternoon = CBTime.dbToCBTime(140507);
		assertEquals("14:05:07", afternoon.getCurrentTime(":"));
		assertTrue(afternoon.equals(new CBTime(14, 5, 7)));
		assertTrue(afternoon.greaterThan(morning) && morning.smallerThan(afternoon));
		assertFalse(afternoon.smallerThan(morning));

		// time mode 0 of the shipped data: the clock
		int before = LocalTime.now().toSecondOfDay();
		CBTime now = new CBTime();
		int after = LocalTime.now().toSecondOfDay();
		int seconds = now.getHour() * 3600 + now.getMinute() * 60 + now.getSecond();
		assertTrue(before <= seconds && seconds <= after);
	}

	@Test
	public void malformedTimeTextIsRefused() throws CBException {
		try {
			// Three digits fail with CBException 7, while text with separators reaches integer
			// parsing and throws NumberFormatException.
			new CBTime("930");
			fail();
		} catch (CBException e) {
			assertEquals(7, e.id);
		}
		try {
			new CBTime("9:30:15");
			fail();
		} catch (NumberFormatException e) {
		}
	}
}
