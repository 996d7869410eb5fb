/*
 * Runs the program's main class in a separate headless Java process whose working folder is
 * target. Checks the text that the print-and-exit options write and the exit status they return.
 */
package de.mm3;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

/** The options that print and exit, run as the user runs them: a java process of its own. */
class CommandLineTest {

	/**
	 * Standard error is merged into the captured text. The output is read to the end before
	 * waitFor, so the child cannot stall on a full pipe. The exit status is returned through the
	 * list, as a string. The class path is the test runner's surefire property when it is set, and
	 * java.class.path otherwise.
	 */
	static String run(List<String> out, String... args) throws Exception {
		List<String> cmd = new ArrayList<>(List.of(System.getProperty("java.home") + "/bin/java", "-Djava.awt.headless=true",
			"-cp", System.getProperty("surefire.test.class.path", System.getProperty("java.class.path")), "de.mm3.ProxyOfflineBrowser"));
		cmd.addAll(List.of(args));
		Process p = new ProcessBuilder(cmd).redirectErrorStream(true).directory(new File("target")).start();
		String text = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		out.add(String.valueOf(p.waitFor()));
		return text;
	}

	@Test
	void versionPrintsTheBuildAndExits() throws Exception {
		List<String> rc = new ArrayList<>();
		assertEquals("MM3-WebAssistant - Proxy Offline Browser - 2017/431", run(rc, "-version").trim());
		assertEquals("130", rc.get(0));
	}

	@Test
	void helpPrintsUsageOptionsAndUrls() throws Exception {
		// All three help spellings must give the same text and the same status.
		for (String option : new String[] { "-help", "-h", "-?" }) {
			List<String> rc = new ArrayList<>();
			String text = run(rc, option);
			assertTrue(text.startsWith("java -jar MM3-WebAssistant.jar [options]"), text);
			assertTrue(text.contains("-workdir <dir>"), text);
			assertTrue(text.contains("URL: http://www.proxybrowser.") && text.contains("URL: http://www.toolsite."), text);
			assertEquals("130", rc.get(0));
		}
	}
}
