package unnamed;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

/** The common part of the handlers of the program's own pages: the connection they answer and the built-in images and stylesheets. */
public class BaseHandler {

	final ClientHandler client;

	BaseHandler(final ClientHandler client) {
		this.client = client;
	}

	/** Answers the request when it is one of this handler's; false lets it go on. */
	public boolean handleRequest(final HttpRequest request) throws IOException {
		// The base answers nothing.
		return false;
	}

	/** Sends the image {@code <name>.png} (numbered images only, as blank placeholders); false when there is none. */
	final boolean sendImage(final String name) {
		// Only all-digit names count, and every one of them gets the same blank PNG. An empty name
		// is refused.
		if (name.isEmpty() || !name.chars().allMatch(Character::isDigit)) return false;
		client.sendBytes(Icons.blank, "image/png");
		return true;
	}

	/** Sends the stylesheet {@code <name>.css} from HtmlWriter's style builders; false when there is none. */
	final boolean sendStyle(final String name) {
		final String css;
		// "lsr" and "lsd" pass their name on to getPageStyle. An unknown name returns false and
		// sends nothing.
		switch (name) {
		case "2": css = HtmlWriter.getPrintStyle(); break;
		case "4": final StringBuilder out = new StringBuilder(3000); HtmlWriter.appendStyles(out); css = out.toString(); break;
		case "5": css = HtmlWriter.getStatisticStyle(); break;
		case "6": css = HtmlWriter.getDirectoryStyle(); break;
		case "7": css = HtmlWriter.getConfigStyle(); break;
		case "8": css = HtmlWriter.getInfobarStyle(); break;
		case "9": css = HtmlWriter.getTestStyle(); break;
		case "lsr": case "lsd": css = HtmlWriter.getPageStyle(name); break;
		default: return false;
		}
		// Always sent with status 200 as UTF-8.
		client.sendResponse(200, css.getBytes(StandardCharsets.UTF_8), "text/css", "UTF-8");
		return true;
	}
}
