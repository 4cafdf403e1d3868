/*
 * Checks that CBCrypto hashes a password to MD5 in hex, and that CBStringFormatter.fillSpace pads
 * text to a width on the given side with the given character.
 */
package cb.smg.general.utility;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class CBCryptoTest {

	@Test
	public void passwordHashIsMd5InHex() {
		// toLowerCase lets the check pass whatever case the hex digits come back in.
		assertEquals("900150983cd24fb0d6963f7d28e17f72", CBCrypto.getInstance().getEncryptedPwd("abc").toLowerCase());
	}

	@Test
	public void fillSpacePadsLeftOrRightAndNeverCuts() {
		assertEquals("000ab", CBStringFormatter.fillSpace(5, "ab", "L", "0"));
		assertEquals("ab   ", CBStringFormatter.fillSpace(5, "ab", "R", " "));
		// Text longer than the width (3 characters against 2) comes back unchanged.
		assertEquals("abc", CBStringFormatter.fillSpace(2, "abc", "L", "0"));
	}
}
