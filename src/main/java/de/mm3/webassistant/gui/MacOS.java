package de.mm3.webassistant.gui;

import java.awt.Desktop;

/**
 * The macOS application integration: the application menu's quit ends the program.
 */
public final class MacOS {

	private MacOS() { }

	/**
	 * Does nothing where the desktop or its quit handler is unsupported; setQuitHandler would
	 * throw UnsupportedOperationException there.
	 */
	public static void mac() {
		if (Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(Desktop.Action.APP_QUIT_HANDLER)) {
			Desktop.getDesktop().setQuitHandler((e, response) -> System.exit(0));
		}
	}
}
