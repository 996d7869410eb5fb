package unnamed;

import javax.swing.JFrame;

/**
 * The program's window; {@link #current} is set by the main window when it opens.
 */
public abstract class GuiHolder extends JFrame {

	public static GuiHolder current;

	protected GuiHolder(final String title) {
		super(title);
		// The window built last replaces current, so current always refers to the most recently
		// constructed window.
		current = this;
	}

	/** The URL of a page of the program's documentation, with an anchor (or null). */
	public static Object createPage(final String[] pageKeyword, final Object anchor) {
		// A null anchor stays null, so the URL then has no '#' part.
		return HTTPServer.INSTANCE.pageUrl(pageKeyword, anchor == null ? null : anchor.toString());
	}

	/** Opens the page in the system's browser, where the desktop supports that. */
	public static void showPage(final Object url) {
		try {
			// Browsing happens only where the desktop supports it. Every failure is swallowed, so
			// this method never throws, even for a null or malformed url.
			if (java.awt.Desktop.isDesktopSupported() && java.awt.Desktop.getDesktop().isSupported(java.awt.Desktop.Action.BROWSE))
				java.awt.Desktop.getDesktop().browse(new java.net.URI(url.toString()));
		} catch (final Exception ignore) {
		}
	}
}
