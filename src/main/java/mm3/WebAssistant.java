package mm3;

import de.mm3.ProxyOfflineBrowser;

/**
 * The launcher, the jar's Main-Class: ProxyOfflineBrowser finds the program folder as the folder of the jar that holds
 * this class.
 */
public final class WebAssistant {

	/**
	 * Passes the arguments on unchanged. This class has to stay in the program's jar, since that
	 * jar's folder is the program folder.
	 */
	public static void main(final String[] args) {
		ProxyOfflineBrowser.main(args);
	}

	private WebAssistant() { }
}
