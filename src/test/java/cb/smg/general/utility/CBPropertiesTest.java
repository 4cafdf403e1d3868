/*
 * Checks that CBProperties.setProperty changes both the value in memory and the properties file in
 * the library path. The file's bytes are saved before each test and written back after it, so the
 * probe keys do not stay in the file. Setting a key twice leaves one line at the end of the file.
 * A key leaves alone the line of a longer key that ends with it.
 */
package cb.smg.general.utility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * setProperty rewrites the FBCB.properties the build loaded; each test puts the file back.
 */
public class CBPropertiesTest {

	private File file;
	private byte[] saved;

	@Before
	public void save() throws Exception {
		file = new File(CBProperties.getLibraryPath(), CBProperties.PROPERTIES_FILENAME);
		saved = Files.readAllBytes(file.toPath());
	}

	@After
	public void restore() throws Exception {
		Files.write(file.toPath(), saved);
	}

	private String text() throws Exception {
		// Decodes the file with the platform default charset.
		return new String(Files.readAllBytes(file.toPath()));
	}

	@Test
	public void setPropertyChangesMemoryAndFile() throws Exception {
		CBProperties.setProperty("I4Probe", "one");
		CBProperties.setProperty("I4Probe", "two");
		assertEquals("two", CBProperties.getProperty("I4Probe"));
		String text = text();
		// After two sets the key occurs once, as the last line, with the new value.
		assertTrue(text, text.endsWith("\nI4Probe=two\n"));
		assertEquals(text.indexOf("I4Probe"), text.lastIndexOf("I4Probe"));
		// Compares with the trimmed original, so the original text is still in front whatever
		// whitespace ended it.
		assertTrue(text.startsWith(new String(saved).trim()));
	}

	@Test
	public void setPropertyLeavesLinesOfLongerKeys() throws Exception {
		CBProperties.setProperty("Fltr.I4Probe2", "other");
		CBProperties.setProperty("I4Probe2", "mine");
		String text = text();
		assertTrue(text, text.contains("\nFltr.I4Probe2=other\n"));
		assertTrue(text, text.contains("\nI4Probe2=mine\n"));
		assertEquals("other", CBProperties.getProperty("Fltr.I4Probe2"));
	}
}
