/*
 * Computes the next payment date for a recurring schedule stored as a nine-field string separated
 * by '*'. getPeriodString builds that string from a bag, parsePeriodString splits it back under
 * the same keys, and getNextDate reads those keys to apply a monthly, weekly or daily rule.
 * getNextDate returns the rule date under 3921 and the holiday-adjusted date under 3013. Callers
 * chaining dates feed 3921 back in as the next start, so holiday shifts do not accumulate.
 */
package cb.smg.general.utility;

import java.util.StringTokenizer;

public class CBPeriodEvaluator {
	/**
	 * Values of key 4805 that select the switch branch in getNextDate.
	 */
	private static final int PERIOD_MONTH = 0;
	private static final int PERIOD_WEEK = 1;
	private static final int PERIOD_DAY = 2;

	/**
	 * Values of key 1605 for monthly schedules: a fixed day number, or a weekday in selected
	 * weeks.
	 */
	private static final int TYPE_DAY_NUMBER = 0;
	private static final int TYPE_DAY_NAME = 1;

	/**
	 * Tokens are read in the order getPeriodString writes them. StringTokenizer skips empty
	 * tokens, so a missing field would shift every later key. nextToken throws
	 * NoSuchElementException when there are fewer than nine tokens.
	 */
	public static CBBag parsePeriodString(String periodString) {
		StringTokenizer period = new StringTokenizer(periodString, "*");
		CBBag outBag = CBBagFactory.createBag();
		outBag.put(5408, period.nextToken());	 						    // PERIOD
		outBag.put(4805, period.nextToken()); 						// PERIODTYPE
		outBag.put(1605, period.nextToken());	   						// ISWHICHDAY
		outBag.put(1622, period.nextToken());	   							// DAYNUM
		outBag.put(5400, period.nextToken());							// ISFIRST
		outBag.put(5405, period.nextToken());	 			  			// ISSECOND
		outBag.put(5409, period.nextToken());   							// ISTHIRD
		outBag.put(5401, period.nextToken());   						// ISFOURTH
		outBag.put(5402, period.nextToken());	   							// WDAY

		return outBag;
	}

	/**
	 * Same as the four-argument form with startsOnDay false, so the result is one period after
	 * startDate.
	 */
	public static CBBag getNextDate(CBDate startDate, String periodString, boolean nextWorkingDay) throws CBException {
		return getNextDate(startDate, periodString, nextWorkingDay, false);
	}

	/**
	 * Encodes several sample schedules, evaluates them and prints the results; any exception ends
	 * the run silently before detach.
	 */
	public static void main(String[] args) {
		CBBagFactory.attach();
		CBBag bag = CBBagFactory.createBag();
		try {
			bag.put(5408, 1);
			bag.put(4805, 0);
			bag.put(1605, 0);
			bag.put(1622, 30);
			bag.put(5400, 0);
			bag.put(5405,0);
			bag.put(5409, 0);
			bag.put(5401, 0);

			String periodString = getPeriodString(bag);
			CBBag result = getNextDate(CBDateFactory.newCBDate(2002, 9, 30), periodString, false);

			System.out.println("2 ayda bir her ayın 20 sinde (20/03/2001 Başlangıç)");
			System.out.println(periodString);
			System.out.println(result.toString());
			System.out.println("***************************************");

			bag.clear();

			bag.put(5408, 2);
			bag.put(4805, 1);
			bag.put(1605, 1);
			bag.put(5400, 0);
			bag.put(5405,0);
			bag.put(5409, 0);
			bag.put(5401, 0);
			bag.put(5402, 3);

			periodString = getPeriodString(bag);
			result = getNextDate(CBDateFactory.newCBDate(2002, 9, 5), periodString, false);
			System.out.println("2 haftada bir Çarşamba günleri (05/09/2001 Başlangıç)");
			System.out.println(periodString);
			System.out.println(result.toString());
			System.out.println("***************************************");

			bag.clear();

			bag.put(5408, 20);
			bag.put(4805, 2);
			bag.put(1605, 0);
			bag.put(5400, 0);
			bag.put(5405,0);
			bag.put(5409, 0);
			bag.put(5401, 0);

			periodString = getPeriodString(bag);
			result = getNextDate(CBDateFactory.newCBDate(2001, 9, 3), periodString, false);
			System.out.println("20 günde bir (03/09/2001 Başlangıç)");
			System.out.println(periodString);
			System.out.println(result.toString());
			System.out.println("***************************************");

			bag.clear();

			bag.put(5408, 2);
			bag.put(4805, 0);
			bag.put(1605, 1);
			bag.put(5400, 1);
			bag.put(5405,0);
			bag.put(5409, 1);
			bag.put(5401, 0);
			bag.put(5402, 5);

			periodString = getPeriodString(bag);
			result = getNextDate(CBDateFactory.newCBDate(2001, 9, 7), periodString, true);
			System.out.println("2 ayda bir her ayın ilk ve üçüncü Cuma günü (07/09/2001 Başlangıç)");
			System.out.println(periodString);
			System.out.println(result.toString());
			System.out.println("***************************************");

			bag.clear();

			bag.put(5408, 1);
			bag.put(4805, 1);
			bag.put(1605, 0);
			bag.put(5400, 0);
			bag.put(5405,0);
			bag.put(5409, 0);
			bag.put(5401, 0);
			bag.put(5402, 4);

			periodString = getPeriodString(bag);

			System.out.println("Haftada bir Perşembe günleri");
			System.out.println(periodString);

			// The first call uses startsOnDay to land on the first matching weekday on or after
			// the start. Later calls step one period from the previous unadjusted date (3921) and
			// print the holiday-adjusted one (3013).
			CBDate date =  CBDateFactory.newCBDate(2002, 7, 28);
			CBDate payDate = null;
			for(int i=0; i<12; i++)
			{
			if(i==0)
				result = getNextDate(date, periodString, true, true);
			 else
				result = getNextDate(date, periodString, true);

			date = result.get(3921).toCBDate();
			payDate = result.get(3013).toCBDate();

			System.out.println(payDate);

			}

			System.out.println("***************************************");

			bag.clear();

			bag.put(5408, 1);
			bag.put(4805, 1);
			bag.put(1605, 1);
			bag.put(5400, 0);
			bag.put(5405,0);
			bag.put(5409, 0);
			bag.put(5401, 0);
			bag.put(5402, 1);

			periodString = getPeriodString(bag);
			result = getNextDate(CBDateFactory.newCBDate(2001, 9, 3), periodString, true);
			System.out.println("Her Pazartesi (03/09/2001 Başlangıç)");
			System.out.println(periodString);
			System.out.println(result.toString());
			System.out.println("***************************************");


		} catch (Exception e) {
		}

		CBBagFactory.detach();
	}

	/**
	 * startsOnDay asks for the first matching date counted from startDate itself rather than one
	 * period later. An unknown period type throws INVALID_PERIOD_TYPE, and a weekday schedule with
	 * no week flagged throws NO_WEEK_SELECTED.
	 */
	public static CBBag getNextDate(CBDate startDate, String periodString, boolean nextWorkingDay,boolean startsOnDay) throws CBException {
		CBBag bag = parsePeriodString(periodString);
		CBDate paymentDate = null;
		CBBag returnBag = CBBagFactory.createBag();

		int periodType = bag.get(4805).toSimpleInt();
		int periodks = bag.get(5408).toSimpleInt();
		switch (periodType) {
		case PERIOD_MONTH:
			int gunBilgisi = bag.get(1605).toSimpleInt();
			if (gunBilgisi == TYPE_DAY_NUMBER) {
				int gunsayi = bag.get(1622).toSimpleInt();
				if (gunsayi > 0 && gunsayi <= 31) {


					int startDay = startDate.getDay();
					int startMonth = startDate.getMonth();
					int startYear = startDate.getYear();
					int realMonth = startMonth;
					int realYear = startYear;
					int numberOfDaysStart = CBDate.getNumberOfDaysInMonth(startYear, startMonth);

					// With startsOnDay, the target day stays in the start month if it is not yet
					// passed; otherwise it moves to the next month.
					if (startsOnDay)
					{
						if (gunsayi >= startDay)
						 realMonth=startMonth;
						else
						 realMonth= (startMonth+1);
					}
					else
					{
					 // Example: start 2002-09-30, day 30, periodks 1 gives 30 <= 30, so month 10
					 // and 2002-10-30. If the day is still ahead, one month less is added, so the
					 // 15th with day 20 and periodks 2 gives October. A start on the month's last
					 // day counts as already past.
					 if (gunsayi <= startDay)
						realMonth = startMonth + periodks;
					else
					{
					 if (startDay == numberOfDaysStart)
						realMonth = startMonth + periodks;
					else
						realMonth = (startMonth + periodks) - 1; // the chosen day is still ahead in the start month
					  }
					}
					// Months past December wrap into the next year, so 11 + 2 = 13 becomes January
					// of the following year.
					if (realMonth > 12) {
						realMonth -= 12;
						realYear++;
					} //end if

					// Short months clamp to their last day, so day 31 in a 30-day month gives the
					// 30th.
					if (CBDate.getNumberOfDaysInMonth(realYear, realMonth) < gunsayi)
						paymentDate = CBDate.getLastDayOfMonth(realYear, realMonth);
					else
						paymentDate = CBDateFactory.newCBDate(realYear, realMonth, gunsayi);
				} else
				{
					// A day number outside 1..31 selects the last day of either the start month or
					// the month periodks later.
					if (startsOnDay)
						paymentDate = CBDate.getLastDayOfMonth(startDate.getYear(), startDate.getMonth());
					else
					paymentDate = CBDate.getLastDayOfMonth(startDate.getYear(), (startDate.getMonth() + periodks));
				}
			} else //PERIOD_DAYS_TYPE
			{

				// weeks[i] flags the (i+1)th occurrence of weekday dayNum in the month; dayNum
				// must use the same numbering as getDayOfWeek.
				int iStartDay = startDate.getDay();
				int[] weeks = new int[4];
				int dayNum = bag.get(5402).toSimpleInt();

				weeks[0] = bag.get(5400).toSimpleInt();
				weeks[1] = bag.get(5405).toSimpleInt();
				weeks[2] = bag.get(5409).toSimpleInt();
				weeks[3] = bag.get(5401).toSimpleInt();

				if (weeks[0] == 0 && weeks[1] == 0 && weeks[2] == 0 &&
					weeks[3] == 0)
					throw new CBException(CBSMGExceptions.NO_WEEK_SELECTED, null);

				paymentDate = CBDateFactory.newCBDate(startDate.getYear(), startDate.getMonth(), 1);
				int dayDiff = dayNum - paymentDate.getDayOfWeek();
				// Offset from the 1st to the month's first dayNum weekday, kept in 0..6, so that
				// occurrence falls on day totalAdd + 1.
				int totalAdd = (dayDiff < 0 ? dayDiff + 7 : dayDiff);
				int i;
				// Unflagged weeks and flagged occurrences on or before the start day add 7; the
				// first later flagged one stops the loop. Example: offset 6, start day 7, weeks
				// 1,0,1,0 gives 6 < 7 then 13, then 20, then a break, so the date is day 21.
				for (i = 0; i < 4; i++)
					if (weeks[i] == 1) {
						//eger dayofthemonth iSTART coktan gectiyse tekrar doneceksin
						//bir defa daha eklemen lazim;
						if (totalAdd < startDate.getDay())
							totalAdd += 7;
						else
							break;
					} else
						totalAdd += 7;

				// No flagged occurrence remains this month, so the date restarts from the 1st of
				// the month periodks later. It takes the first flagged week there, next * 7 days
				// past that month's first dayNum weekday.
				if (i == 4) {
					paymentDate = CBDateFactory.newCBDate(startDate.getYear(),
						startDate.getMonth() + periodks, 1);
					int next = -1;
					for (i = 0; i < 4; i++)
						if (weeks[i] == 1) {
							next = i;
							break;
						}
					dayDiff = dayNum - paymentDate.getDayOfWeek();
					totalAdd = next * 7 +
						(dayDiff < 0 ? dayDiff + 7 : dayDiff);
				}

				paymentDate = paymentDate.add(totalAdd);
			}

			break;
		case PERIOD_WEEK:
			// Week mode with startsOnDay moves 0..6 days forward to weekday dayNum, using 0 when
			// 5402 is absent; otherwise it adds periodks whole weeks.
			if(startsOnDay)
			{
				int dayNum = 0;
				if(bag.existsBagKey(5402))
					dayNum  = bag.get(5402).toSimpleInt();
				int iStartDay = startDate.getDay();
				int dayDiff = dayNum - startDate.getDayOfWeek();
				dayDiff= (dayDiff<0)?dayDiff+7:dayDiff;

				paymentDate = CBDateFactory.newCBDate(startDate.getYear(), startDate.getMonth(), startDate.getDay() + dayDiff);
			}
			else
			{
				paymentDate = startDate.add(periodks * 7);
			}
			break;
		case PERIOD_DAY:
			// Day mode with startsOnDay returns a copy of startDate; otherwise it returns the date
			// periodks days later.
			if(startsOnDay)
			{
				paymentDate = CBDateFactory.newCBDate(startDate.getYear(), startDate.getMonth(),  startDate.getDay());
			}
			else
				paymentDate = startDate.add(periodks);
			break;
		default:
			throw new CBException(CBSMGExceptions.INVALID_PERIOD_TYPE, null);

		};

		// The copy is taken before the holiday shift, so chained calls advance from the rule date.
		CBDate realDate = CBDateFactory.newCBDate(paymentDate.getYear(), paymentDate.getMonth(), paymentDate.getDay());

		if(paymentDate.isHoliday()) // tatil gunu ise degisiklik
		{
			if (nextWorkingDay)
				paymentDate = paymentDate.getNextWorkingDate();
			else
				paymentDate = paymentDate.getPreviousWorkingDate();
		} //end if

		returnBag.put(3921, realDate);
		returnBag.put(3013, paymentDate);

		return returnBag;
	}

	/**
	 * Writes the fields in parse order. 1622 and 5402 are written as 0 when absent or empty, which
	 * keeps an empty token from collapsing in parsePeriodString.
	 */
	public static String getPeriodString(CBBag inBag) throws CBException {
		StringBuffer periodString = new StringBuffer();
		char seperator = '*';

		periodString.append(inBag.get(5408).toString());
		periodString.append(seperator);

		periodString.append(inBag.get(4805).toString());
		periodString.append(seperator);

		periodString.append(inBag.get(1605).toString());
		periodString.append(seperator);

		if (inBag.existsBagKey(1622)) {
			String gunSayisi = inBag.get(1622).toString();
			if (gunSayisi == null || gunSayisi.length() == 0)
				periodString.append(0);
			else
				periodString.append(gunSayisi);
		} else
			periodString.append(0);

		periodString.append(seperator);

		periodString.append(inBag.get(5400).toString());
		periodString.append(seperator);

		periodString.append(inBag.get(5405).toString());
		periodString.append(seperator);

		periodString.append(inBag.get(5409).toString());
		periodString.append(seperator);

		periodString.append(inBag.get(5401).toString());
		periodString.append(seperator);

		if (inBag.existsBagKey(5402)) {
			String gunAdi = inBag.get(5402).toString();
			if (gunAdi == null || gunAdi.length() == 0)
				periodString.append(0);
			else
				periodString.append(gunAdi);
		} else
			periodString.append(0);

		return periodString.toString();
	}

}
