/*
 * Covers CBDate arithmetic, comparison, conversion and the holiday calendar. Dates are built by
 * CBDateFactory from yyyyMMdd ints, text or parts; the no-argument form gives CBSystem's process
 * date. The holiday asserts depend on the holidays listed in the test data.
 */
package cb.smg.general.utility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class CBDateTest {

	private static CBDate d(int yyyymmdd) {
		return CBDateFactory.newCBDate(yyyymmdd);
	}

	@Test
	public void datesBuildCountCompareAndConvert() {
		CBDate leap = CBDateFactory.newCBDate(2024, 2, 29);
		CBDate from = d(20240131);
		CBDate to = CBDateFactory.newCBDate("20240315");
		CBDate process = CBSystem.getInstance().getProcessDate();
		assertEquals(process.toDB(), CBDateFactory.newCBDate().toDB());

		// Adding a month to 31 January clamps to 29 February in 2024. Adding 30 days gives 1
		// March, and from itself is left unchanged.
		assertEquals(20240229, from.add(CBDate.MONTH, 1).toDB());
		assertEquals(20240301, from.add(30).toDB());
		assertEquals(20240229, to.subtract(15).toDB());
		// A year before 29 February 2024 clamps to 28 February 2023.
		assertEquals(20230228, leap.subtract(CBDate.YEAR, 1).toDB());
		CBDate moving = d(20240131);
		// increment and decrement change moving in place: 31 January plus a month is 29 February,
		// minus a day is 28 February.
		moving.increment(CBDate.MONTH);
		moving.decrement(CBDate.DAY);
		assertEquals(20240228, moving.toDB());

		// difference is 44 in either order (29 days to the end of February plus 15);
		// differenceSign is negative when the receiver is earlier.
		assertEquals(44, from.difference(to));
		assertEquals(44, CBDate.difference(to, from));
		assertEquals(-44, from.differenceSign(to));
		assertEquals(44, CBDate.differenceSign(to, from));
		// On a 30/360 basis, day 31 counts as 30: (3-1)*30 + 15 - 30 = 45.
		assertEquals(45, from.difference(to, 30, 360));

		assertTrue(to.greaterThan(from) && from.smallerThan(to));
		assertEquals(-1, from.compareTo(to));
		assertEquals(0, leap.compareTo(d(20240229)));
		assertTrue(leap.gEqualTo(d(20240229)) && leap.sEqualTo(to));
		// With false the bounds count as inside; with true, leap, which equals the start, is
		// outside.
		assertTrue(leap.between(leap, to, false));
		assertFalse(leap.between(leap, to, true));

		assertEquals("20240229", leap.toDBString());
		assertEquals("29.02.2024", leap.toString("."));
		// toString without a separator gives ddMMyyyy.
		assertEquals("29022024", leap.getLastDayOfMonth().toString());
		assertEquals(20230228, CBDate.getLastDayOfMonth(2023, 2).toDB());
		assertTrue(leap.isLeapYear());
		assertEquals(29, leap.getNumberOfDaysInMonth());
		assertEquals(31, CBDate.getNumberOfDaysInMonth(2023, 12));
		assertEquals(366, leap.getNumberOfDaysInYear());
		assertEquals(365, CBDate.getNumberOfDaysInYear(2100));
		assertEquals("00010101", CBDate.getMINDate().toDBString());
		assertEquals(99991231, CBDate.getMAXDate().toDB());

		// the default language of the shipped data is Turkish
		assertEquals("Perşembe", leap.getDayString());
		assertEquals("Şubat", leap.getMonthString());
	}

	@Test
	public void malformedDateTextIsRefused() {
		try {
			// Seven digits raise IllegalArgumentException, while dashes raise
			// NumberFormatException.
			CBDateFactory.newCBDate("2024031");
			org.junit.Assert.fail();
		} catch (IllegalArgumentException e) {
		}
		try {
			CBDateFactory.newCBDate("2024-3-1");
			org.junit.Assert.fail();
		} catch (NumberFormatException e) {
		}
	}

	@Test
	public void workingDaysSkipWeekendsAndListedHolidays() throws CBException {
		CBDate saturday = d(20240413), official = d(20240423), exchangeOnly = d(20240409);
		// isHoliday covers weekends and official holidays. isIMKBHoliday also covers exchange-only
		// days such as 9 April.
		assertTrue(saturday.isHoliday() && saturday.isIMKBHoliday());
		assertTrue(official.isHoliday() && official.isOfficialHoliday() && official.isIMKBHoliday());
		assertFalse(exchangeOnly.isHoliday());
		assertTrue(exchangeOnly.isIMKBHoliday());
		assertFalse(d(20240229).isHoliday() || d(20240229).isIMKBHoliday());

		// 10-12 April 2024 are listed holidays, then a weekend
		assertEquals(20240415, exchangeOnly.getNextWorkingDate().toDB());
		assertEquals(20240415, exchangeOnly.getNextOfficialWorkingDate().toDB());
		// From Sunday 14 April, the previous working date is 9 April, which counts as working
		// outside the IMKB calendar.
		assertEquals(20240409, d(20240414).getPreviousWorkingDate().toDB());
		// From 1 January 2024, the previous official working date is Friday 29 December 2023.
		assertEquals(20231229, d(20240101).getPreviousOfficialWorkingDate().toDB());
		// The working-day count gives the same 3 whichever date comes first.
		assertEquals(3, d(20240405).differenceInWorkingDate(d(20240415)));
		assertEquals(3, CBDate.differenceInWorkingDate(d(20240415), d(20240405)));

		// From Thursday 29 February, the last working day of the week is Friday 1 March; from
		// Saturday 13 April, it is the next Friday, 19 April.
		assertEquals(20240301, d(20240229).getLastWorkingDayOfWeek().toDB());
		assertEquals(20240419, saturday.getLastWorkingDayOfWeek().toDB());
		// the rest of that week is off, so the search moves a week on
		assertEquals(20240419, d(20240410).getLastWorkingDayOfWeek().toDB());
	}

	@Test
	public void workingDaysInProcessYearMatchTheDayByDayCalendar() throws CBException {
		int year = CBDateFactory.newCBDate().getYear();
		int expected = 0;
		// The loop counts the non-holiday days of the process year starting at 2 January, and the
		// library's yearly count must match it.
		for (CBDate day = CBDateFactory.newCBDate(year, 1, 2); day.getYear() == year; day = day.add(1))
			if (!day.isHoliday())
				expected++;
		assertEquals(expected, CBDate.getWorkingDateNumberInYear());
	}
}
