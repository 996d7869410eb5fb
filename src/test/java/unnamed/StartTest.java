/*
 * Performs one cold start with a prepared work folder instead of Running.start. An option file
 * from an earlier start sets httpPort 8095, a free proxyPort and language de. The command line
 * then sets the language to fr, passes the task flag -indexer, and passes the unknown option
 * -nosuch 1. System.err is captured during the constructor, and afterwards the settings, the
 * listening port and the windows are checked. Finally the options are saved with httpPort 8096 and
 * loaded into a fresh Settings to show that the round trip keeps both the changed port and the
 * command-line language.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Window;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.net.Proxy;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import de.mm3.ProxyOfflineBrowser;

/** A start with a new work folder, an option file from an earlier start (the server on its proxy address), a setting, a task and an unknown option on the command line. */
class StartTest {

	@TempDir
	Path work;

	@Test
	void startReadsOptionsAppliesCommandLineAndOpensMainWindow() throws Exception {
		Files.createDirectories(work.resolve("config"));
		final int port;
		// A free port is found by binding port 0; it goes into the option file as the proxy
		// address.
		try (ServerSocket s = new ServerSocket(0)) { port = s.getLocalPort(); }
		Files.writeString(work.resolve("config/MM3-WebAssistant.option"), "MM3-WebAssistant Option 6\r\nhttpPort=8095\r\nproxyPort=" + port
				+ "\r\nlanguage=de\r\n");

		PrintStream err = System.err;
		ByteArrayOutputStream captured = new ByteArrayOutputStream();
		System.setErr(new PrintStream(captured, true));
		try {
			new ProxyOfflineBrowser(new String[] { "-workdir", work.toString(), "-language", "fr", "-indexer", "-nosuch", "1" });
		} finally {
			// System.err is restored in finally so a failing constructor does not leave the
			// capture in place.
			System.setErr(err);
		}
		// Waits until the event thread has run what the start queued, so the window checks below
		// see the final state.
		SwingUtilities.invokeAndWait(() -> { });
		// Only -nosuch may be reported as unknown; -indexer is a known task flag.
		assertTrue(captured.toString().contains("unknown option: nosuch") && !captured.toString().contains("unknown option: indexer"), captured.toString());

		Settings s = Settings.current;
		assertEquals(8095, s.httpPort);
		// the server listens on the saved proxy address
		assertEquals(200, Running.request(new URL("http://127.0.0.1:" + port + "/"), Proxy.NO_PROXY).status);
		assertEquals("fr", s.language);
		assertEquals(work.toFile().getCanonicalFile(), s.workDir);
		assertTrue(new File(s.workDir, "config/surfSet").isDirectory());
		assertTrue(GuiHolder.current instanceof MainWindow && GuiHolder.current.isVisible());
		for (Window w : Window.getWindows()) if (w instanceof SplashWindow) assertFalse(w.isDisplayable());

		s.httpPort = 8096;
		new OptionStore().save(s);
		Settings next = new Settings();
		// load returns the version read from the header line, 6 here, and fills next.
		assertEquals(6, new OptionStore().load(OptionStore.configDir, "MM3-WebAssistant.option", "MM3-WebAssistant Option ", 6, next));
		assertEquals(8096, next.httpPort);
		assertEquals("fr", next.language);
	}
}
