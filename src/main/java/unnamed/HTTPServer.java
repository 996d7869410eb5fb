package unnamed;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

/**
 * The program's HTTP server and proxy: accepts connections on Settings proxyHost:proxyPort, one handler thread each.
 */
final class HTTPServer {

	static final HTTPServer INSTANCE = new HTTPServer();

	/** Opens the server's pages in the browser. */
	final Router handler = GuiHolder::showPage;
	private ServerSocket server;

	/** Starts listening; the accept loop runs in a daemon thread. */
	synchronized void start() throws IOException {
		// Only the first call binds. Later address changes go through listen().
		if (server == null) listen();
	}

	/** Listens on the saved address when it is not the one in use: a new server socket, then the old one is closed. */
	synchronized void listen() throws IOException {
		final Settings s = Settings.current;
		final InetAddress address = InetAddress.getByName(s.proxyHost);
		// The same port and address keep the current socket and its accept thread.
		if (server != null && server.getLocalPort() == s.proxyPort && server.getInetAddress().equals(address)) return;
		// The new socket is bound before the field changes, so a failed bind leaves the old server
		// in use. The backlog is 100.
		final ServerSocket old = server, socket = server = new ServerSocket(s.proxyPort, 100, address);
		final Thread t = new Thread(() -> run(socket), "HTTPServer");
		t.setDaemon(true);
		t.start();
		// Closing the old socket ends its accept loop, because run() watches the socket it was
		// given.
		if (old != null) old.close();
	}

	/** The port the server listens on. */
	synchronized int port() { return server == null ? -1 : server.getLocalPort(); }

	private void run(final ServerSocket server) {
		// An accept error on an open socket is ignored and the loop continues. Once the socket is
		// closed, the loop ends.
		while (!server.isClosed()) try {
			final Socket socket = server.accept();
			final Thread t = new Thread(new LastModifiedHandler(socket), "ClientHandler");
			t.setDaemon(true);
			t.start();
		} catch (final IOException ignore) {
		}
	}

	/** The URL of a documentation page on this server, with an anchor (or null). */
	String pageUrl(final String[] keys, final String anchor) {
		final Settings s = Settings.current;
		// keys needs an entry at every languageIndex the settings can hold.
		final StringBuilder b = new StringBuilder(100).append("http://").append(s.getHost())
				.append("/documentation/").append(LicenseManager.edition).append('/')
				.append(keys[s.languageIndex]).append(".html");
		return anchor == null ? b.toString() : b.append('#').append(anchor).toString();
	}
}
