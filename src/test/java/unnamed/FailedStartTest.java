/*
 * Starts the program on its own thread with a work folder that is a regular file. Answers the
 * first dialog, whose title must be the program name. Then checks that no splash window is still
 * displayable.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.awt.Window;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import de.mm3.ProxyOfflineBrowser;

/** A start that fails: the work folder is a file. */
class FailedStartTest {

	@TempDir
	Path work;

	@Test
	void aFailedStartClosesTheSplashAndShowsTheError() throws Exception {
		final Path file = Files.createFile(work.resolve("file"));
		new Thread(() -> new ProxyOfflineBrowser(new String[] { "-workdir", file.toString() })).start();
		assertEquals("MM3-WebAssistant", Wizards.answer(0));
		// Windows that were already disposed are still returned by getWindows, so the check is on
		// isDisplayable rather than on presence.
		for (Window w : Window.getWindows()) if (w instanceof SplashWindow) assertFalse(w.isDisplayable());
	}
}
