/*
 * Covers the accepted spellings "-name value", a bare "-flag", "--name=value", "name=value" and
 * "/name". Also checks that removing every option read leaves the arguments empty.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class CommandLineArgumentsTest {

	@Test
	void spellingsOfOptions() {
		// "-plainMode" is followed by another option, so the test expects it to be only set, not
		// given a value.
		Arguments a = new CommandLineArguments(new String[] { "-workdir", "/tmp/x", "-plainMode", "--httpPort=81", "address=::1", "/h", "-version" });
		assertEquals("/tmp/x", a.get("workdir", null));
		assertTrue(a.isSet("plainMode"));
		assertEquals("81", a.get("httpPort", null));
		assertEquals("::1", a.get("address", null));
		assertTrue(a.has("h") && a.has("version"));
		for (String n : new String[] { "workdir", "plainMode", "httpPort", "address", "h", "version" }) a.remove(n);
		assertTrue(a.isEmpty());
		assertFalse(new CommandLineArguments(new String[0]).has("version"));
	}
}
