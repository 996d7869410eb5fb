package unnamed;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Behind the licence check (set in this JVM only): a task option makes the wizard open that task's window. */
class WizardUltimateTest {

	@BeforeAll
	static void start() throws Exception {
		// This must be set before the program starts, because it decides which path the task
		// option takes.
		LicenseManager.ultimateMode = true;
		Running.start("-update");
	}

	/** Passes the cache folder page of the wizard that is open; ModePage then goes on by itself. */
	private static Wizard passCacheFolder() throws Exception {
		final Wizard w = Wizards.open();
		final OptionPage folder = Wizards.page(w);
		assertInstanceOf(CacheFolderPanel.class, folder);
		Wizards.type(Wizards.all(folder, JTextField.class).get(0), Running.work.resolve("the-cache-folder-of-this-test").toString());
		Wizards.next(w);
		// This answers the dialog raised after the folder page. The mode page then goes on without
		// a click.
		Wizards.answer(1);
		return w;
	}

	@Test
	void updateMirrorAndConvertOpenTheirWindows() throws Exception {
		final Wizard w = passCacheFolder();
		final CacheUpdatePanel update = Wizards.shown(CacheUpdatePanel.class);
		// The task window shares the wizard's prefs object itself, not an equal one.
		assertSame(w.context.prefs, update.prefs);
		assertTrue(update.prefs.isSet("update"));
		assertFalse(w.isDisplayable());
		// A new main window with a different task option opens a fresh wizard.
		SwingUtilities.invokeAndWait(() -> new MainWindow(new SplashWindow(), new CommandLineArguments(new String[] { "-mirror" })));
		final Wizard mirrorWizard = passCacheFolder();
		assertSame(mirrorWizard.context.prefs, Wizards.shown(MirrorOptionsPanel.class).prefs);
		SwingUtilities.invokeAndWait(() -> new MainWindow(new SplashWindow(), new CommandLineArguments(new String[] { "-convert" })));
		passCacheFolder();
		// -convert opens the options dialog.
		Wizards.shown(OptionsDialog.class);
	}
}
