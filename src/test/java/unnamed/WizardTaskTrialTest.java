/*
 * Starts the program with -mirror, so the wizard opens at the cache folder page. The program
 * folder typed as the cache is refused with a message box and the page stays. A new folder is
 * accepted, saved as the first archive folder and listed in cacheArchive.txt. The mode page then
 * offers one enabled, selected choice.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import javax.swing.JRadioButton;
import javax.swing.JTextField;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** A task option on the command line (trial): the wizard opens at the cache folder page. */
class WizardTaskTrialTest {

	@BeforeAll
	static void start() throws Exception {
		Running.start("-mirror");
	}

	@Test
	void mirrorOptionOpensTheCacheFolderPageThenOnlyNoTask() throws Exception {
		final Wizard w = Wizards.open();
		final OptionPage folder = Wizards.page(w);
		assertInstanceOf(CacheFolderPanel.class, folder);
		final JTextField path = Wizards.all(folder, JTextField.class).get(0);
		Wizards.type(path, Settings.current.programDir.getPath());
		Wizards.next(w);
		assertEquals("#483", Wizards.answer(0));
		assertInstanceOf(CacheFolderPanel.class, Wizards.page(w));
		// Canonical, so that it matches both the stored File and the path line in the archive
		// list.
		final File cache = Running.work.resolve("the-cache-folder-of-this-test").toFile().getCanonicalFile();
		Wizards.type(path, cache.getPath());
		Wizards.next(w);
		assertEquals("#960", Wizards.answer(1));
		assertEquals(cache, Settings.current.archiveFiles[0]);
		final List<String> archive = Files.readAllLines(Running.work.resolve("CacheArchive/cacheArchive.txt"), StandardCharsets.UTF_8);
		assertTrue(archive.contains(cache.getPath()), archive.toString());
		final OptionPage mode = Wizards.page(w);
		assertInstanceOf(ModePage.class, mode);
		final List<JRadioButton> enabled = Wizards.all(mode, JRadioButton.class);
		// Only enabled buttons are kept, so the check counts the choices the user can still make.
		enabled.removeIf(b -> !b.isEnabled());
		assertTrue(enabled.size() == 1 && enabled.get(0).isSelected());
		Wizards.next(w);
		assertInstanceOf(ProxyStepPage.class, Wizards.page(w));
	}
}
