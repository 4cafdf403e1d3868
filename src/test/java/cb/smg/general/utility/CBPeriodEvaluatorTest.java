/*
 * Checks how CBPeriodEvaluator turns a bag of period fields into a string separated by asterisks
 * and back. It also checks how getNextDate finds the next scheduled date, and the payment date
 * moved off non-working days, from a start date and such a string. Cases cover monthly periods by
 * day and by weekday, weekly and every-N-days periods, moving a payment forward or back, and the
 * errors 1161 and 1162.
 */
package cb.smg.general.utility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import org.junit.Test;

import cb.smg.bagkeys.CBBagKeys;

public class CBPeriodEvaluatorTest {

	/**
	 * The string holds period, type, weekday flag, day of month, four week flags and weekday. The
	 * helper sets no day of month, so (2, 0, 1, {1,0,1,0}, 5) gives 2*0*1*0*1*0*1*0*5 with a 0 in
	 * the fourth place.
	 */
	private static String period(int period, int type, int whichDay, int[] weeks, int wday) throws CBException {
		CBBag bag = CBBagFactory.createBag();
		bag.put(CBBagKeys.PERIOD, period);
		bag.put(CBBagKeys.PERIODTYPE, type);
		bag.put(CBBagKeys.ISWHICHDAY, whichDay);
		bag.put(CBBagKeys.ISFIRST, weeks[0]);
		bag.put(CBBagKeys.ISSECOND, weeks[1]);
		bag.put(CBBagKeys.ISTHIRD, weeks[2]);
		bag.put(CBBagKeys.ISFOURTH, weeks[3]);
		bag.put(CBBagKeys.WDAY, wday);
		return CBPeriodEvaluator.getPeriodString(bag);
	}

	/** scheduled date and paid date, both as yyyymmdd */
	private static String next(int start, String period, boolean nextWorkingDay, boolean startsOnDay) throws CBException {
		// Returns the scheduled and the payment date as two yyyymmdd values separated by a space,
		// so each expectation shows whether the payment was moved.
		CBBag result = CBPeriodEvaluator.getNextDate(CBDateFactory.newCBDate(start), period, nextWorkingDay, startsOnDay);
		return result.get(CBBagKeys.SCHEDULED_DATE).toCBDate().toDB() + " " + result.get(CBBagKeys.PAYMENT_DATE).toCBDate().toDB();
	}

	private static final int[] NONE = {0, 0, 0, 0};

	@Test
	public void periodStringRoundTrip() throws CBException {
		String s = period(2, 0, 1, new int[] {1, 0, 1, 0}, 5);
		assertEquals("2*0*1*0*1*0*1*0*5", s);
		assertEquals(s, CBPeriodEvaluator.getPeriodString(CBPeriodEvaluator.parsePeriodString(s)));
	}

	@Test
	public void monthlyByDayClampsToMonthEndAndShiftsOffHolidays() throws CBException {
		// Day 31 from the last day of January in a leap year lands on the last day of February,
		// which needs no move.
		assertEquals("20240229 20240229", next(20240131, "1*0*0*31*0*0*0*0*0", true, false));
		// the 20th is still ahead in January 2024, a Saturday
		assertEquals("20240120 20240122", next(20240105, "1*0*0*20*0*0*0*0*0", true, false));
		// Same schedule with nextWorkingDay false: the payment on a Saturday moves back to the
		// Friday before instead of forward to the Monday.
		assertEquals("20240120 20240119", next(20240105, "1*0*0*20*0*0*0*0*0", false, false));
		assertEquals("20240220 20240220", next(20240125, "1*0*0*20*0*0*0*0*0", true, true));
		// day 0: the last day of the month a period later
		assertEquals("20250228 20250228", next(20241215, "2*0*0*0*0*0*0*0*0", true, false));
	}

	@Test
	public void monthlyByWeekdayTakesTheFlaggedWeeks() throws CBException {
		String firstAndThirdFriday = period(2, 0, 1, new int[] {1, 0, 1, 0}, 5);
		// From the first Friday, the next date is the third Friday of the same month, as weeks 1
		// and 3 are flagged.
		assertEquals("20010921 20010921", next(20010907, firstAndThirdFriday, true, false));
		// none left in September: the first one two months later
		assertEquals("20011102 20011102", next(20010921, firstAndThirdFriday, true, false));
	}

	@Test
	public void weeklyAndEveryNDays() throws CBException {
		assertEquals("20020801 20020801", next(20020728, period(1, 1, 0, NONE, 4), true, true));
		// 23 April 2024 is a listed holiday
		assertEquals("20240423 20240424", next(20240409, period(2, 1, 0, NONE, 0), true, false));
		// Type 2 counts days: 20 days after the start, with the payment moved back a day when
		// nextWorkingDay is false.
		assertEquals("20240423 20240422", next(20240403, period(20, 2, 0, NONE, 0), false, false));
		// With the last flag true, the every-20-days period returns the start date itself instead
		// of 20 days later.
		assertEquals("20240403 20240403", next(20240403, period(20, 2, 0, NONE, 0), false, true));
	}

	@Test
	public void badPeriodsAreRefused() throws CBException {
		try {
			// The three-argument getNextDate refuses the weekday form with no week flagged with
			// 1161, and type 3 with 1162.
			CBPeriodEvaluator.getNextDate(CBDateFactory.newCBDate(20240105), period(1, 0, 1, NONE, 5), true);
			fail();
		} catch (CBException e) {
			assertEquals(1161, e.id);
		}
		try {
			CBPeriodEvaluator.getNextDate(CBDateFactory.newCBDate(20240105), period(1, 3, 0, NONE, 0), true);
			fail();
		} catch (CBException e) {
			assertEquals(1162, e.id);
		}
	}
}
