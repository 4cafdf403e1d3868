/*
 * Shows CBException filling its text from a message template, using values from the bag and from
 * system parameters, and marking an id with no message as unknown.
 */
package cb.smg.general.utility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class CBExceptionTest {

	@Test
	public void messagesAreFilledFromTheBagAndSystemParameters() throws Exception {
		CBBag bag = CBBagFactory.createBag();
		bag.put(3278, "MY_QUERY");
		CBException known = new CBException(22, bag);
		assertEquals("Invalid query MY_QUERY", known.text);
		assertFalse(known.isUnknown());

		// One system parameter is added for each type code (11, 12, 14, 15, 17, 18), and CBSystem
		// is refreshed so the $-prefixed tags can read them. Each value prints by its type, so '1'
		// with code 11 shows as true.
		CBTestServices.update("INSERT INTO GEN.SYSTEMPARAMETERS VALUES('I7E_BOOL', '1', 11, 1), ('I7E_BYTE', '3', 12, 1),"
				+ " ('I7E_SHORT', '4', 14, 1), ('I7E_INT', '2', 15, 1), ('I7E_FLOAT', '1.5', 17, 1), ('I7E_DOUBLE', '2.5', 18, 1)");
		CBSystem.refresh();
		// <PARAM=$NAME/> reads a system parameter and <PARAM=QUERY_NAME/> reads the bag's query
		// name. The unknown NO_SUCH_KEY prints nothing, so the expected text ends in "MY_QUERY ".
		CBTestServices.update("INSERT INTO SMG.SMG_EXCEPTION_UNION VALUES(99071, 'TR', 'Bank <PARAM=$BANKCODE/>: <PARAM=$I7E_BOOL/>"
				+ " <PARAM=$I7E_BYTE/> <PARAM=$I7E_SHORT/> <PARAM=$I7E_INT/> <PARAM=$I7E_FLOAT/> <PARAM=$I7E_DOUBLE/>"
				+ " <PARAM=QUERY_NAME/><PARAM=NO_SUCH_KEY/>')");
		assertEquals("Bank 0001: true 3 4 2 1.5 2.5 MY_QUERY ", new CBException(99071, bag).text);

		// 99072 has no message row, so the exception is unknown but keeps its id.
		CBException unknown = new CBException(99072, bag);
		assertTrue(unknown.isUnknown());
		assertEquals(99072, unknown.id);
	}
}
