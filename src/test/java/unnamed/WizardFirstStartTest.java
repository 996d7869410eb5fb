package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Window;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The set-up wizard on the program's first start in a work folder. */
class WizardFirstStartTest {

	@BeforeAll
	static void start() throws Exception {
		Running.start();
	}

	@Test
	void firstStartSavesThePortsAndEndsAtTheDocumentationPage() throws Exception {
		final Wizard w = Wizards.open();
		assertInstanceOf(ProxyModePage.class, Wizards.page(w));
		Wizards.next(w);
		final OptionPage server = Wizards.page(w);
		assertInstanceOf(ProxyServerPage.class, server);
		Wizards.type(Wizards.all(server, JTextField.class).get(1), "3128");
		Wizards.next(w);
		assertInstanceOf(ProxyStepPage.class, Wizards.page(w));
		Wizards.next(w);
		assertInstanceOf(ProxyTypePage.class, Wizards.page(w));
		Wizards.next(w);
		final OptionPage port = Wizards.page(w);
		assertInstanceOf(HttpPortPage.class, port);
		Wizards.type(Wizards.all(port, JTextField.class).get(0), "8123");
		Wizards.next(w);
		assertInstanceOf(HttpsStepPage.class, Wizards.page(w));
		final List<String> options = Files.readAllLines(Running.work.resolve("config/MM3-WebAssistant.option"), StandardCharsets.UTF_8);
		assertTrue(options.contains("proxyPort=3128") && options.contains("httpPort=8123"), options.toString());
		Wizards.next(w);
		final Object[][] questions = { { ServerInfoPanel.class, "#461" }, { SummaryPage.class, "#457" }, { DocumentationPage.class, "#449" } };
		for (Object[] q : questions) {
			assertInstanceOf((Class<?>) q[0], Wizards.page(w));
			Wizards.next(w);
			assertEquals(q[1], Wizards.answer(1));
		}
		assertFalse(w.isDisplayable());
		// a second start in this work folder opens no wizard
		SwingUtilities.invokeAndWait(() -> new MainWindow(new SplashWindow(), new Arguments()));
		SwingUtilities.invokeAndWait(() -> { });
		for (Window x : Window.getWindows()) assertFalse(x instanceof Wizard && x.isShowing());
	}

	@Test
	void anInvalidPortKeepsNextDisabled() throws Exception {
		SwingUtilities.invokeLater(() -> ((MainWindow) GuiHolder.current).showWizard(new Arguments(), 26));
		final Wizard w = Wizards.open();
		final JTextField field = Wizards.all(Wizards.page(w), JTextField.class).get(0);
		for (String text : new String[] { "", "0", "65536" }) {
			Wizards.type(field, text);
			assertFalse(w.nextButton.isEnabled(), text);
		}
		Wizards.type(field, "8081");
		assertTrue(w.nextButton.isEnabled());
		SwingUtilities.invokeAndWait(w::dispose);
	}
}
