/*
 * Tests the CBSystem singleton. With LocalEnv at its true value, dates follow the clock, and
 * parameters are read from GEN.SYSTEMPARAMETERS on refresh and converted to several types. With
 * LocalEnv false, dates come from the system table, moved for a holiday. When IP-based dates are
 * also active, they come instead from the row matching the session's client address.
 */
package cb.smg.general.utility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Test;

import cb.smg.directory.CBFlags;

public class CBSystemTest {

	@Test
	public void localDatesComeFromTheClockAndParametersFromTheTable() throws Exception {
		// The last column is 1 for three rows and 0 for I7S_OFF, whose lookup is expected to throw
		// id 13.
		CBTestServices.update("INSERT INTO GEN.SYSTEMPARAMETERS VALUES('I7S_TEXT', '7', 25, 1), ('I7S_DATE', '20240301', 21, 1),"
				+ " ('I7S_LONG', '12', 16, 1), ('I7S_OFF', '1', 11, 0)");
		// refresh rereads the table so the rows inserted above are visible.
		CBSystem.refresh();
		CBSystem system = CBSystem.getInstance();
		// Today as a yyyyMMdd int, the form toDB returns, e.g. 20240301.
		int today = Integer.parseInt(new SimpleDateFormat("yyyyMMdd").format(new Date()));
		assertEquals(today, system.getProcessDate().toDB());
		assertEquals(today, system.getDebitValueDate().toDB());
		assertFalse(system.getDate().isHoliday());
		assertTrue(system.getAllDate().contains("<i n=\"ProcessDate\">" + system.getProcessDate().toString("/") + "</i>"));
		assertEquals("TR", system.getCountryCode());
		assertEquals("0001", system.getBankCode());

		CBSystemValue text = system.getSystemParameter("I7S_TEXT");
		assertEquals(7, text.toByte());
		assertEquals(7, text.toSimpleShort());
		assertEquals(7, text.toSimpleInt());
		assertEquals(7L, text.toSimpleLong());
		assertEquals(7.0, text.toSimpleDouble(), 0.0);
		assertEquals('7', text.toChar());
		// The text "7" gives 7 in every numeric form and '7' as a char, but toBoolean gives false.
		assertFalse(text.toBoolean());
		assertEquals(20240301, system.getSystemParameter("I7S_DATE").toCBDate().toDB());
		assertEquals(12L, system.getSystemParameter("I7S_LONG").toSimpleLong());
		try {
			// I7S_LONG converts to a long, but toSimpleInt on it throws CBException 1174.
			system.getSystemParameter("I7S_LONG").toSimpleInt();
			fail();
		} catch (CBException e) {
			assertEquals(1174, e.id);
		}
		try {
			system.getSystemParameter("I7S_OFF");
			fail();
		} catch (CBException e) {
			assertEquals(13, e.id);
		}
	}

	@Test
	public void datesComeFromTheSystemTableOrTheClientsAddress() throws Exception {
		CBSystem system = CBSystem.getInstance();
		CBTestServices.update("INSERT INTO SMG.SMG_IP_BASED_DATES VALUES('10.7.7.7', 20230102, 20230103, 20230104)");
		CBFlags.setProperty("LocalEnv", "U##false##false##G0");
		try {
			CBSystem.refresh();
			assertEquals(20240315, system.getDate().toDB());
			assertEquals(20240315, system.getProcessDate().toDB());
			// 20240315 is a Friday, so the credit value date is the following Monday, 20240318.
			assertEquals(20240318, system.getCreditValueDate().toDB());
			// 2024-04-12 is an official holiday: the OLTP and batch dates move to Monday
			system.setDate(2024, 4, 12);
			assertEquals(20240415, system.getDate().toDB());
			assertEquals(20240412, system.getProcessDate().toDB());

			CBFlags.setProperty("IPBASEDDATEACTIVE", "U##true##true##G0");
			// The IP date cache is refreshed after the flag is set so it loads the row inserted
			// above.
			cb.smg.support.util.CBIPBasedSysDateCache.getInstance().refresh(null, false);
			CBBag user = CBBagFactory.createBag();
			user.put(8393, "10.7.7.7");
			CBSessionInfo.setSessionInfo(user);
			assertEquals(20230102, system.getDate().toDB());
			assertEquals(20230104, system.getProcessDate().toDB());
		} finally {
			// Every change is undone, the date reset to 2024-03-15 and the system refreshed, so
			// later tests see the clock-based setup again.
			CBSessionInfo.setSessionInfo(CBBagFactory.createBag());
			CBFlags.setProperty("IPBASEDDATEACTIVE", "U##false##false##G0");
			system.setDate(2024, 3, 15);
			CBFlags.setProperty("LocalEnv", "U##true##true##G0");
			CBSystem.refresh();
		}
	}
}
