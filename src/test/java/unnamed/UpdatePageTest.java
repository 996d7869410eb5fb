package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.fail;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.TimeZone;
import java.util.function.Predicate;
import java.util.function.Supplier;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.zip.ZipFile;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPasswordField;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The options window's update page (opened as /?gui=option does) with the surf set's PAC script pointing at the vendor
 * server stand-in: the update check, the download, and the licence section's import and trial buttons.
 */
class UpdatePageTest {

	static Path work, program;

	@BeforeAll
	static void start() throws Exception {
		// a machine west of Central Europe, where the build's own date parsed in the local zone counts as newer
		TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
		work = Files.createTempDirectory("mm3-licensed");
		Files.createDirectories(work.resolve("config/license"));
		Files.writeString(work.resolve("config/license/MM3-WebAssistant.license"), "MM3-WebAssistant Register 5\r\n"
				+ "company=Installed Co\r\nfirstName=Ina\r\nlastName=Stalled\r\nlanguage=en\r\nlicense=ABCDinstalled\r\n");
		program = Files.createTempDirectory("mm3-program");
		Files.createDirectories(program.resolve("lib"));
		// the later -workdir is the one used: it holds the installed licence
		Running.start("-workdir", work.toString(), "-path", program.toString(), "-level", "22");
		VendorStub.start();
		// The surf set's PAC script routes the program's update requests to VendorStub.
		Settings.current.proxySettings.useScript = true;
		Settings.current.proxySettings.pacUrl = VendorStub.pacUrl();
	}

	@AfterAll
	static void stopStandIn() throws Exception {
		VendorStub.stop();
	}

	@AfterEach
	void closeOptions() throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			// The options window is closed after each test, so the next find() meets a fresh one.
			for (Window w : Window.getWindows()) if (w instanceof NodeTreeFrame) w.dispose();
		});
	}

	@Test
	void updatePageShowsTheNewerBuild() throws Exception {
		// Started again on its known port, because other tests stop it.
		VendorStub.start(VendorStub.port);
		final UpdateProgressPanel page = check("#614");
		final String text = page.statusLabel.getText();
		assertTrue(text.contains("#610&nbsp;</td><td>2017/431</td>"), text);
		assertTrue(text.contains("#612&nbsp;</td><td>2017/432</td>"), text);
		assertTrue(text.matches("(?s).*#611&nbsp;</td><td>\\d+ Bytes.*"), text);
		assertTrue(text.contains("Info:&nbsp;</td><td>build 2017/432 follows 2017/431"), text);
		assertTrue(page.downloadButton.isEnabled());
	}

	@Test
	void downloadWritesTheUpdateAndFillsTheBar() throws Exception {
		VendorStub.start(VendorStub.port);
		final UpdateProgressPanel page = check("#614");
		SwingUtilities.invokeAndWait(page.downloadButton::doClick);
		// The bar at its maximum marks the download as finished.
		await(() -> page.progressIndicator.getValue() == page.progressIndicator.getMaximum());
		try (ZipFile zip = new ZipFile(program.resolve("lib/MM3-WebAssistantUpdate.jar").toFile())) {
			assertEquals("MM3-WebAssistant update to build 2017/432\n",
					new String(zip.getInputStream(zip.getEntry("update.txt")).readAllBytes()));
		}
	}

	@Test
	void updateCheckAndDownloadWithoutAnUpdate() throws Exception {
		// the same build (its date is midnight of the build's fixed instant in Central Europe): none
		VendorStub.start(VendorStub.port, "same");
		assertFalse(check("#618").downloadButton.isEnabled());
		closeOptions();
		// a new major number: shown, but not to be downloaded
		VendorStub.start(VendorStub.port, "major");
		final UpdateProgressPanel major = check("#613");
		assertTrue(major.statusLabel.getText().contains("2017/432"));
		assertFalse(major.downloadButton.isEnabled());
		closeOptions();
		// the server gone, before the check or before the download
		VendorStub.stop();
		// Stopped before the check.
		assertFalse(check("#617").downloadButton.isEnabled());
		closeOptions();
		VendorStub.start(VendorStub.port);
		final UpdateProgressPanel page = check("#614");
		// Stopped after the check but before the download. The jar is deleted first, so its
		// absence shows that nothing was written.
		VendorStub.stop();
		Files.deleteIfExists(program.resolve("lib/MM3-WebAssistantUpdate.jar"));
		SwingUtilities.invokeAndWait(page.downloadButton::doClick);
		await(() -> page.statusLabel.getText().contains("#617"));
		assertEquals(0, page.progressIndicator.getValue());
		assertFalse(Files.exists(program.resolve("lib/MM3-WebAssistantUpdate.jar")));
	}

	@Test
	void refusedImportKeepsTheInstalledLicence() throws Exception {
		final LicensePanel licence = openLicence();
		final List<String> rows = rows(licence);
		assertTrue(rows.containsAll(List.of("#514", "Installed Co", "#512 Ina Stalled", "#597", "ABCDinstalled")), rows.toString());
		assertTrue(LicenseManager.trialMode);
		// The edition, trial flag and folder listing from before the import must all be the same
		// afterwards.
		final String edition = LicenseManager.edition, folder = licenceFolder();
		final Path file = Files.writeString(Files.createTempFile("signed", ".license"), refused());
		refuse(licence, importFile(licence, file), rows);
		assertEquals(edition, LicenseManager.edition);
		assertTrue(LicenseManager.trialMode);
		assertEquals(folder, licenceFolder());
	}

	@Test
	void importRefusalsAndTrialButtons() throws Exception {
		final LicensePanel licence = openLicence();
		final List<String> rows = rows(licence);
		final String folder = licenceFolder();
		// a plain text file
		refuse(licence, importFile(licence, Files.writeString(Files.createTempFile("notes", ".txt"), "just notes\n")), rows);
		// an encrypted one (password "right"): an empty and a wrong password are asked again, then cancelled
		final Path crypto = Files.writeString(Files.createTempFile("crypto", ".license"),
				"MM3-WebAssistant Register Crypto 1\r\n" + Base64.getMimeEncoder().encodeToString(encrypt(refused())) + "\r\n");
		JOptionPane pane = importFile(licence, crypto);
		for (final String password : new String[] { "", "wrong" }) {
			final JOptionPane asked = pane;
			// The password prompt's message is an array whose first element is the #521 text.
			assertEquals("#521", ((Object[]) asked.getMessage())[0]);
			SwingUtilities.invokeAndWait(() -> {
				find(asked, JPasswordField.class, f -> true).setText(password);
				find(asked, JButton.class, b -> "#1005".equals(b.getText())).doClick();
			});
			// Each retry shows a new pane, told apart from the old one by identity.
			pane = await(() -> find(JOptionPane.class, p -> p != asked));
		}
		final JOptionPane asked = pane;
		// The third prompt is closed with the #996 button, after which the refusal follows.
		SwingUtilities.invokeAndWait(() -> find(asked, JButton.class, b -> "#996".equals(b.getText())).doClick());
		refuse(licence, await(() -> find(JOptionPane.class, p -> p != asked)), rows);
		assertEquals(folder, licenceFolder());
		// accept greys its button (reject ends the program: tried by hand)
		final JButton accept = find(licence.panel, JButton.class, b -> "#578".equals(b.getText()));
		SwingUtilities.invokeAndWait(accept::doClick);
		await(() -> !accept.isEnabled());
	}

	/** Opens the options window as /?gui=option does and selects its update page (which starts the check). */
	private static UpdatePanel openUpdatePage() throws Exception {
		assertEquals(302, Running.get("/?gui=option").status);
		final NodeTreeFrame frame = await(() -> find(NodeTreeFrame.class, f -> true));
		final UpdatePanel[] page = new UpdatePanel[1];
		SwingUtilities.invokeAndWait(() -> {
			// Row 2 of the tree is the update page. Selecting it starts the check.
			frame.tree.setSelectionRow(2);
			page[0] = (UpdatePanel) frame.tree.getLastSelectedPathComponent();
		});
		return page[0];
	}

	/** The update section once its check has ended, with that text. */
	private static UpdateProgressPanel check(final String text) throws Exception {
		final UpdateProgressPanel page = (UpdateProgressPanel) openUpdatePage().sections[0];
		// The check runs on a thread named "update check", joined for up to 30 s. The label is
		// read after the event thread has caught up.
		for (Thread t : Thread.getAllStackTraces().keySet()) if ("update check".equals(t.getName())) t.join(30000);
		SwingUtilities.invokeAndWait(() -> { });
		assertTrue(page.statusLabel.getText().contains(text), page.statusLabel.getText());
		return page;
	}

	private static LicensePanel openLicence() throws Exception {
		final LicensePanel licence = (LicensePanel) openUpdatePage().sections[2];
		assertTrue(licence.panel.isShowing());
		return licence;
	}

	/** Clicks the import button, picks the file in the chooser, and returns the dialog that follows. */
	private static JOptionPane importFile(final LicensePanel licence, final Path file) throws Exception {
		SwingUtilities.invokeAndWait(() -> find(licence.panel, JButton.class, b -> "#586".equals(b.getText())).doClick());
		final JFileChooser chooser = await(() -> find(JFileChooser.class, c -> true));
		SwingUtilities.invokeAndWait(() -> {
			chooser.setSelectedFile(file.toFile());
			chooser.approveSelection();
		});
		return await(() -> find(JOptionPane.class, p -> true));
	}

	/** The refusal: text 519, closed with OK; then the licence rows are those of before. */
	private static void refuse(final LicensePanel licence, final JOptionPane pane, final List<String> rows) throws Exception {
		assertEquals("#519", pane.getMessage());
		SwingUtilities.invokeAndWait(() -> find(pane, JButton.class,
				b -> UIManager.getString("OptionPane.okButtonText").equals(b.getText())).doClick());
		// This waits until no pane shows and the licence rows have been rebuilt as before.
		await(() -> find(JOptionPane.class, p -> true) == null && rows.equals(rows(licence)));
	}

	private static List<String> rows(final LicensePanel licence) {
		final List<String> texts = new ArrayList<>();
		for (Component c : licence.contentPanel.panel.getComponents()) if (c instanceof JLabel) texts.add(((JLabel) c).getText());
		return texts;
	}

	private static String licenceFolder() throws Exception {
		try (Stream<Path> files = Files.walk(work.resolve("config/license"))) {
			// Every file's path, size and date are listed, sorted, so any write in the folder
			// changes the string.
			return files.map(p -> p + " " + p.toFile().length() + " " + p.toFile().lastModified()).sorted()
					.collect(Collectors.joining("\n"));
		}
	}

	/** A licence naming another holder and the Professional edition, with a signature that does not verify. */
	private static String refused() {
		return "MM3-WebAssistant Register 5\r\ncompany=Refused Co\r\nlanguage=de\r\nlicense=MM3-WebAssistant Professional QUJD\r\n";
	}

	/** The text DES-encrypted with the key the program makes from the password "right". */
	private static byte[] encrypt(final String text) throws Exception {
		// The key is the SHA-256 of the password. DESKeySpec uses the first 8 of its 32 bytes.
		final byte[] hash = MessageDigest.getInstance("SHA-256").digest("right".getBytes("UTF-8"));
		final Cipher cipher = Cipher.getInstance("DES");
		cipher.init(Cipher.ENCRYPT_MODE, SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(hash)));
		// The text is taken as ISO-8859-1 bytes, one byte per character.
		return cipher.doFinal(text.getBytes("ISO-8859-1"));
	}

	/** Waits up to 30 s until the supplier, run on the event thread, gives something other than null or false. */
	@SuppressWarnings("unchecked")
	private static <T> T await(final Supplier<T> found) throws Exception {
		final Object[] result = new Object[1];
		// The supplier is polled every 100 ms for 30 s. It runs on the event thread, because it
		// reads Swing components.
		for (long end = System.currentTimeMillis() + 30000; System.currentTimeMillis() < end; Thread.sleep(100)) {
			SwingUtilities.invokeAndWait(() -> result[0] = found.get());
			// Boolean false counts as not found yet, just like null.
			if (result[0] != null && !Boolean.FALSE.equals(result[0])) return (T) result[0];
		}
		// fail always throws; the return only satisfies the type.
		return fail("timed out");
	}

	/** The first showing component of that type in any window. */
	private static <T extends Component> T find(final Class<T> type, final Predicate<T> test) {
		for (Window w : Window.getWindows()) {
			// Windows not showing are skipped, since disposed windows can still be listed.
			final T found = w.isShowing() ? find(w, type, test) : null;
			if (found != null) return found;
		}
		return null;
	}

	private static <T extends Component> T find(final Component c, final Class<T> type, final Predicate<T> test) {
		// The search is depth-first, a component before its children, and counts only showing
		// components.
		if (type.isInstance(c) && c.isShowing() && test.test(type.cast(c))) return type.cast(c);
		if (c instanceof Container) for (Component child : ((Container) c).getComponents()) {
			final T found = find(child, type, test);
			if (found != null) return found;
		}
		return null;
	}
}
