package unnamed;

import javax.swing.JEditorPane;
import javax.swing.event.HyperlinkEvent;

/**
 * A read-only HTML text pane of the wizard pages; its links open in the browser.
 */
class HelpPane extends JEditorPane {

	HelpPane() {
		this(-1);
	}

	/** With a text id of 0 or more the pane shows that text; a negative id leaves it empty. */
	HelpPane(final int textId) {
		// A negative id gives an empty page and reads no message.
		super("text/html", textId < 0 ? "" : Messages.get(textId));
		setEditable(false);
		setOpaque(false);
		addHyperlinkListener(e -> {
			if (e.getEventType() == HyperlinkEvent.EventType.ACTIVATED) {
				// Only clicks act, not hover. The raw href text is passed, so relative links still
				// reach the handler.
				Router.route(HTTPServer.INSTANCE.handler, e.getDescription());
			}
		});
	}
}
