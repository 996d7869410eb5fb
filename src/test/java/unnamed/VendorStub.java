package unnamed;

import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

/**
 * Test helper: the vendor server stand-in stubs/VendorServer.java run as a subprocess of the current JVM's java, and
 * a copy of stubs/vendor.pac pointing at it.
 */
final class VendorStub {

	private static Process process;
	static int port;

	/** Starts the stand-in on a free port and waits until it accepts connections; returns the port. */
	static synchronized int start() throws Exception {
		final int free;
		try (ServerSocket s = new ServerSocket(0)) { free = s.getLocalPort(); }
		return start(free);
	}

	/** Starts it on that port; a mode ("same", "major") changes its update answer. */
	static synchronized int start(final int onPort, final String... mode) throws Exception {
		// An earlier instance is ended first, so only one process is ever held.
		stop();
		port = onPort;
		// The launcher comes from this JVM's java.home and runs the source file directly. The
		// modes are joined with no separator, and no mode passes an empty argument.
		process = new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "java").toString(),
				"stubs/VendorServer.java", Integer.toString(port), String.join("", mode)).inheritIO().start();
		// This polls every 200 ms for up to 60 s. It gives up at once if the process has exited,
		// rethrowing the last connect failure.
		for (long end = System.currentTimeMillis() + 60000; ; Thread.sleep(200)) {
			try (Socket s = new Socket("127.0.0.1", port)) { return port; }
			catch (final java.io.IOException e) { if (!process.isAlive() || System.currentTimeMillis() > end) throw e; }
		}
	}

	static synchronized void stop() throws InterruptedException {
		// waitFor() makes sure the process has ended before this returns.
		if (process != null) { process.destroy(); process.waitFor(); }
		process = null;
	}

	/** A PAC script (stubs/vendor.pac with the stand-in's port) in a new file, as a file: URL for a surf set's pacUrl. */
	static String pacUrl() throws Exception {
		final Path pac = Files.createTempFile("vendor", ".pac");
		// Every "8099" in the template becomes the current port, so this must run after start().
		Files.writeString(pac, Files.readString(Paths.get("stubs/vendor.pac")).replace("8099", Integer.toString(port)));
		return pac.toUri().toString();
	}

	private VendorStub() { }
}
