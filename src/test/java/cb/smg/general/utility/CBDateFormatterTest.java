/*
 * Checks that CBDateFormatter renders a CBDate through SimpleDateFormat-style patterns in a given
 * locale, that it works as a java.text.Format, and that it refuses an unknown pattern letter.
 */
package cb.smg.general.utility;

import static org.junit.Assert.assertEquals;

import java.text.Format;
import java.text.SimpleDateFormat;
import java.util.Locale;

import org.junit.Test;

public class CBDateFormatterTest {

	private final CBDate date = CBDateFactory.newCBDate(2024, 2, 29);

	@Test
	public void formatsWithPatternAndLocale() {
		assertEquals("29/02/2024 Perşembe Şubat",
				new CBDateFormatter("dd/MM/yyyy EEEE MMMM", new Locale("tr", "TR")).format(date));
		// A doubled quote prints a single quote, so ''G'' gives 'AD'. D is the day of the year: 31
		// + 29 = 60 for 29 February.
		assertEquals("Thu, 29 Feb 24 'AD' day 60",
				new CBDateFormatter("EEE, d MMM yy ''G'' 'day' D", Locale.ENGLISH).format(date));
		// the zone letter prints the zone's name, as SimpleDateFormat does
		assertEquals(new SimpleDateFormat("z zzzz", Locale.ENGLISH).format(date.calendar.getTime()),
				new CBDateFormatter("z zzzz", Locale.ENGLISH).format(date));
	}

	@Test
	public void formatAsPlainFormatUsesTheDate() {
		Format format = new CBDateFormatter("yyyyMMdd");
		assertEquals("20240229", format.format(date));
	}

	@Test(expected = IllegalArgumentException.class)
	public void unknownPatternLetterIsRefused() {
		// q is not a pattern letter, so IllegalArgumentException is thrown.
		new CBDateFormatter("dd-qq").format(date);
	}
}
