package unnamed;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

/**
 * The program's HTTP server and proxy: accepts connections on Settings address:httpPort, one handler thread each.
 */
final class HTTPServer implements Runnable {

	static final HTTPServer INSTANCE = new HTTPServer();

	/** Opens the server's pages in the browser. */
	final Router handler = GuiHolder::showPage;
	private ServerSocket server;

	/** Starts listening; the accept loop runs in a daemon thread. */
	synchronized void start() throws IOException {
		if (server != null) return;
		final Settings s = Settings.current;
		server = new ServerSocket(s.httpPort, 100, InetAddress.getByName(s.address));
		final Thread t = new Thread(this, "HTTPServer");
		t.setDaemon(true);
		t.start();
	}

	@Override
	public void run() {
		while (!server.isClosed()) try {
			final Socket socket = server.accept();
			final Thread t = new Thread(new LastModifiedHandler(socket), "ClientHandler");
			t.setDaemon(true);
			t.start();
		} catch (final IOException ignore) {
		}
	}

	/** The URL of a documentation page on this server, with an anchor (or null). */
	String pageUrl(final String[] keys, final String file) {
		final Settings s = Settings.current;
		final StringBuilder b = new StringBuilder(100).append("http://").append(s.address).append(':').append(s.httpPort)
				.append("/documentation/").append(LicenseManager.edition).append('/')
				.append(keys[s.languageIndex]).append(".html");
		return file == null ? b.toString() : b.append('#').append(file).toString();
	}
}
