/*
 * Starts the program once for the class and drives its set-up wizard through the Wizards helpers,
 * reading the saved option file after the steps that write it. The first test walks the whole
 * wizard and moves the proxy server to a free port. It then checks that the old port is closed,
 * that the new one serves and proxies a local origin whose page is cached and logged, and that a
 * later MainWindow opens no wizard. The other tests open the wizard at a given page through
 * showWizard.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Window;
import java.net.ConnectException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import javax.swing.JEditorPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.sun.net.httpserver.HttpServer;

/** The set-up wizard on the program's first start in a work folder. */
class WizardFirstStartTest {

	@BeforeAll
	static void start() throws Exception {
		Running.start();
	}

	@Test
	void firstStartMovesTheServerToTheSavedProxyAddress() throws Exception {
		final Wizard w = Wizards.open();
		assertInstanceOf(ProxyModePage.class, Wizards.page(w));
		Wizards.next(w);
		final OptionPage server = Wizards.page(w);
		assertInstanceOf(ProxyServerPage.class, server);
		// no port: the fallback is saved
		final JTextField serverPort = Wizards.all(server, JTextField.class).get(1);
		// 99999 is above the highest port, 65535, yet the option file then holds 8080.
		Wizards.type(serverPort, "99999");
		Wizards.next(w);
		assertTrue(options().contains("proxyPort=8080"));
		SwingUtilities.invokeAndWait(w.backButton::doClick);
		Wizards.next(w);
		// The port before the move is kept to prove later that it was closed.
		final int start = Running.port, moved;
		// Port 0 lets the system pick a free port; the socket is closed at once so the program can
		// bind that port.
		try (ServerSocket s = new ServerSocket(0)) { moved = s.getLocalPort(); }
		Wizards.type(serverPort, Integer.toString(moved));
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
		// Both ports are already saved once the HTTPS step page shows; the message prints the
		// file's lines on failure.
		assertTrue(options().contains("proxyPort=" + moved) && options().contains("httpPort=8123"), options().toString());
		// the web interface stays where it is while the wizard is open
		assertEquals(200, Running.get("/").status);
		Wizards.next(w);
		// Each row pairs the page expected with the title of the message box its Next opens;
		// answer(1) clicks that box's second button and returns the title.
		final Object[][] questions = { { ServerInfoPanel.class, "#461" }, { SummaryPage.class, "#457" }, { DocumentationPage.class, "#449" } };
		for (Object[] q : questions) {
			final OptionPage page = Wizards.page(w);
			assertInstanceOf((Class<?>) q[0], page);
			if (page instanceof SummaryPage)
				assertTrue(Wizards.all(page, JEditorPane.class).get(0).getText().contains("127.0.0.1:" + moved));
			Wizards.next(w);
			assertEquals(q[1], Wizards.answer(1));
		}
		assertFalse(w.isDisplayable());
		// An empty task run and waited for lets the events queued before it finish first.
		SwingUtilities.invokeAndWait(() -> { });
		assertEquals("http://127.0.0.1:" + moved + "/", ((MainWindow) GuiHolder.current).addressLabel.getText());
		assertThrows(ConnectException.class, () -> new Socket("127.0.0.1", start).close());
		Running.port = moved;
		assertTrue(Running.get("/").body.contains("127.0.0.1:" + moved));
		// A local origin on a free port answers every path with the 5 bytes of "pears".
		final HttpServer origin = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		origin.createContext("/", x -> {
			x.sendResponseHeaders(200, 5);
			x.getResponseBody().write("pears".getBytes(StandardCharsets.UTF_8));
			x.close();
		});
		origin.start();
		final int originPort = origin.getAddress().getPort();
		assertEquals("pears", Running.viaProxy("http://127.0.0.1:" + originPort + "/p.html").body);
		origin.stop(0);
		assertTrue(Files.isRegularFile(Running.work.resolve("Cache/127.0.0.1/127.0.0.1_" + originPort + "/p.html")));
		final String online = Files.readString(Running.work.resolve("report/history/online.txt"));
		// The history names the origin's URL but not the proxy's own address.
		assertTrue(online.contains(":" + originPort + "/p.html") && !online.contains(":" + moved + "/"), online);
		// a second start in this work folder opens no wizard
		SwingUtilities.invokeAndWait(() -> new MainWindow(new SplashWindow(), new Arguments()));
		SwingUtilities.invokeAndWait(() -> { });
		for (Window x : Window.getWindows()) assertFalse(x instanceof Wizard && x.isShowing());
	}

	/**
	 * The file is read anew on each call, so each check sees the latest save.
	 */
	static List<String> options() throws Exception {
		return Files.readAllLines(Running.work.resolve("config/MM3-WebAssistant.option"), StandardCharsets.UTF_8);
	}

	@Test
	void anInvalidPortKeepsNextDisabled() throws Exception {
		SwingUtilities.invokeLater(() -> ((MainWindow) GuiHolder.current).showWizard(new Arguments(), 26));
		final Wizard w = Wizards.open();
		final JTextField field = Wizards.all(Wizards.page(w), JTextField.class).get(0);
		// Empty text, 0 and 65536 all lie outside 1 to 65535; each text is also the failure
		// message.
		for (String text : new String[] { "", "0", "65536" }) {
			Wizards.type(field, text);
			assertFalse(w.nextButton.isEnabled(), text);
		}
		Wizards.type(field, "8081");
		assertTrue(w.nextButton.isEnabled());
		SwingUtilities.invokeAndWait(w::dispose);
	}

	@Test
	void anEmptyHostLeavesNextEnabledAndIsSavedAsTheLoopbackAddress() throws Exception {
		// The host is blanked before the wizard opens at page 23.
		Settings.current.proxyHost = "";
		SwingUtilities.invokeLater(() -> ((MainWindow) GuiHolder.current).showWizard(new Arguments(), 23));
		final Wizard w = Wizards.open();
		assertTrue(Wizards.onEdt(w.nextButton::isEnabled));
		Wizards.next(w);
		assertTrue(options().contains("proxyHost=127.0.0.1"), options().toString());
		SwingUtilities.invokeAndWait(w::dispose);
	}
}
