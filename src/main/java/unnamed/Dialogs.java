/*
 * Static helpers build and label the Swing controls of the program's dialogs: text fields,
 * buttons, grouped radio buttons and HTML panes. They read trimmed text and numbers back from
 * fields, and show option dialogs. Message ids are turned into text through Messages.get, and a
 * negative id means no text. The many set, setLabel and readText variants all route to the same
 * setText and getText methods, so a change there changes every caller.
 */
package unnamed;

import java.awt.Component;
import java.awt.Desktop;
import java.awt.Dimension;
import java.awt.event.ActionListener;

import javax.swing.AbstractButton;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.event.DocumentListener;
import javax.swing.event.HyperlinkEvent;
import javax.swing.text.Document;
import javax.swing.text.JTextComponent;

/** Shared Swing helpers: component factories, field readers, message-id labelling and option dialogs. */
public class Dialogs {
	public static final Dialogs INSTANCE = new Dialogs();

	public static JTextField createTextField(Document doc, String text, int columns) {
		// With a document given, the field shows and edits that document, so several fields built
		// on one document always show the same text; without one, the field gets a fresh empty
		// document.
		JTextField f = doc == null ? new JTextField() : new JTextField(doc, null, 0);
		// A null text keeps whatever the given document already holds.
		if (text != null)
			f.setText(text);
		f.setColumns(columns);
		return f;
	}

	public static JTextField createTextField(Document doc, String text, int columns, DocumentListener l) {
		JTextField f = createTextField(doc, text, columns);
		// The listener goes onto the field's document, so with a shared document it also hears
		// edits made through the other fields.
		f.getDocument().addDocumentListener(l);
		return f;
	}

	public static JTextField createTextField(DocumentListener l) {
		return createTextField(null, null, 0, l);
	}

	public static JTextField createField(Document doc, String text, int columns) {
		return createTextField(doc, text, columns);
	}

	/** Sets up a given field (e.g. a password field). */
	public static JTextField createField(JTextField f, String text, int columns) {
		if (text != null)
			f.setText(text);
		f.setColumns(columns);
		return f;
	}

	public static JTextField field(Document doc, String text, int columns) {
		return createTextField(doc, text, columns);
	}

	public static JTextField createInputField(Document doc, String text) {
		// 20 columns sets the preferred width of the input fields made here.
		return createTextField(doc, text, 20);
	}

	public static JButton createButton(ActionListener l) {
		JButton b = new JButton();
		b.addActionListener(l);
		return b;
	}

	public static JCheckBox createCheckBox(ActionListener l) {
		JCheckBox b = new JCheckBox();
		// Not opaque, so the panel background shows through around the box.
		b.setOpaque(false);
		b.addActionListener(l);
		return b;
	}

	/** n radio buttons in one group, the first selected. */
	public static JRadioButton[] createRadioButtons(int n, ActionListener l) {
		// The shared ButtonGroup keeps at most one button selected. Selecting the first one means
		// getSelectedIndex answers 0 before any click; n = 0 gives an empty array.
		JRadioButton[] r = new JRadioButton[n];
		ButtonGroup g = new ButtonGroup();
		for (int i = 0; i < n; i++) {
			r[i] = new JRadioButton();
			r[i].setOpaque(false);
			r[i].addActionListener(l);
			g.add(r[i]);
		}
		if (n > 0)
			r[0].setSelected(true);
		return r;
	}

	public static int getSelectedIndex(JRadioButton[] r) {
		for (int i = 0; i < r.length; i++)
			if (r[i].isSelected())
				return i;
		// -1 when no button is selected, as for an empty array.
		return -1;
	}

	public static JLabel createLabel(int textId) {
		return new JLabel(Messages.get(textId));
	}

	/** A read-only (or editable) HTML pane whose links open in the desktop browser; width/height 0 = natural. */
	public static JEditorPane createEditorPane(boolean editable, int width, int height) {
		return initPane(new JEditorPane(), editable, width, height);
	}

	public static JTextPane createTextPane(boolean editable, int width, int height) {
		return initPane(new JTextPane(), editable, width, height);
	}

	private static <T extends JEditorPane> T initPane(T p, boolean editable, int width, int height) {
		p.setContentType("text/html");
		p.setEditable(editable);
		p.setOpaque(false);
		// A preferred size is set once either side is positive, e.g. (300, 0) asks for 300 wide
		// and 0 high; (0, 0) leaves the size to the content.
		if (width > 0 || height > 0)
			p.setPreferredSize(new Dimension(width, height));
		p.addHyperlinkListener(e -> {
			// Only a click (ACTIVATED) opens a link, not hovering. getURL is null for a link that
			// does not resolve to a URL, so such a link does nothing.
			if (e.getEventType() == HyperlinkEvent.EventType.ACTIVATED && e.getURL() != null)
				try {
					// Desktop.getDesktop throws where the platform has no desktop support, and
					// browse can fail too; the catch below takes both.
					Desktop.getDesktop().browse(e.getURL().toURI());
				} catch (Exception ex) {
					// no desktop browser
				}
		});
		return p;
	}

	public static void setEnabled(Component c, boolean enabled) {
		c.setEnabled(enabled);
	}

	public static void setControlEnabled(Component c, boolean enabled) {
		c.setEnabled(enabled);
	}

	public static void bindLabel(JComboBox<?> combo, JLabel label) {
		label.setLabelFor(combo);
	}

	/** The trimmed text of a field, never null. */
	public static String getText(JTextComponent f) {
		return f.getText().trim();
	}

	public static String readText(JTextComponent f) {
		return getText(f);
	}

	public static String readField(JTextComponent f) {
		return getText(f);
	}

	/** The trimmed text, or null when empty. */
	public static String textOrNull(JTextComponent f) {
		String s = getText(f);
		return s.isEmpty() ? null : s;
	}

	public static int getInt(JTextComponent f, int fallback) {
		try {
			// Text that is empty or not a whole number, such as "12a", gives the fallback.
			return Integer.parseInt(getText(f));
		} catch (NumberFormatException e) {
			return fallback;
		}
	}

	public static int readPort(JTextComponent f, int fallback) {
		final int port = getInt(f, fallback);
		// Out-of-range ports fall back: "70000" and "0" give the fallback, "8080" gives 8080. The
		// fallback itself is returned as given.
		return port > 0 && port <= 65535 ? port : fallback;
	}

	public static void setInt(JTextComponent f, int value) {
		f.setText(Integer.toString(value));
	}

	/** Plain text as HTML: escaped, line breaks kept. */
	public static String toHtml(String s) {
		// The & is replaced first, so the &lt; and &gt; added afterwards are not escaped a second
		// time; "a<b" becomes "<html>a&lt;b</html>".
		return "<html>" + s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\n", "<br>")
				+ "</html>";
	}

	/** Labels a component from message ids (-1 = none): text of labels, buttons and panes; a field's text id is its tooltip. */
	public static void setText(JComponent c, int textId, int tipId) {
		// Any negative id, not just -1, becomes null and so sets nothing.
		setText(c, textId < 0 ? null : Messages.get(textId), tipId < 0 ? null : Messages.get(tipId));
	}

	public static void setText(JComponent c, int textId) {
		setText(c, textId, -1);
	}

	/** As setText(c, textId, tipId); the third id names the component for accessibility. */
	public static void setText(JComponent c, int textId, int tipId, int nameId) {
		setText(c, textId, tipId);
		if (nameId >= 0)
			c.getAccessibleContext().setAccessibleName(Messages.get(nameId));
	}

	public static void setText(JComponent c, String text) {
		setText(c, text, null);
	}

	public static void setText(JComponent c, String text, String tip) {
		// When a component that is not a label, button or pane also gets an explicit tip, the tip
		// is used and the text is dropped.
		if (text != null) {
			if (c instanceof JLabel)
				((JLabel) c).setText(text);
			else if (c instanceof AbstractButton)
				((AbstractButton) c).setText(text);
			else if (c instanceof JEditorPane) {
				((JEditorPane) c).setText(text);
				((JEditorPane) c).setCaretPosition(0);
			} else if (tip == null)
				tip = text;
		}
		// A null tip leaves the component's current tooltip in place.
		if (tip != null)
			c.setToolTipText(tip);
	}

	public static void set(JComponent c, int textId) {
		setText(c, textId);
	}

	public static void set(JComponent c, int textId, int tipId) {
		setText(c, textId, tipId);
	}

	public static void set(JComponent c, String text) {
		setText(c, text);
	}

	public static void set(JComponent c, String text, String tip) {
		setText(c, text, tip);
	}

	public static void setLabel(JComponent c, int textId) {
		setText(c, textId);
	}

	public static void setLabel(JComponent c, int textId, int tipId) {
		setText(c, textId, tipId);
	}

	public static void setLabel(JComponent c, String text) {
		setText(c, text);
	}

	public static void setLabel(JComponent c, String text, String tip) {
		setText(c, text, tip);
	}

	/** An option dialog; answers the chosen option (or index when options is null), null if closed. */
	public static Object showMessage(Component parent, int titleId, Object message, int messageType, int optionType,
			Object[] options, int defaultIndex) {
		// showOptionDialog answers -1 when the dialog is closed. When options are given,
		// defaultIndex must lie within them, because options[defaultIndex] is read before the
		// dialog opens.
		int i = JOptionPane.showOptionDialog(parent, message, Messages.get(titleId), optionType, messageType, null,
				options, options == null || options.length == 0 ? null : options[defaultIndex]);
		// Without options the raw index is boxed, -1 included. With options, e.g. a click on the
		// second one gives options[1], and -1 gives null.
		return options == null ? (Object) i : i < 0 || i >= options.length ? null : options[i];
	}

	/** Asks a question with the given option labels; answers the chosen label (same instance) or null. */
	public static Object ask(Component parent, int titleId, Object message, Object[] options) {
		return showMessage(parent, titleId, message, JOptionPane.QUESTION_MESSAGE, JOptionPane.DEFAULT_OPTION,
				options, 0);
	}

	public static Object ask(Component parent, int titleId, int messageId, Object[] options, int defaultIndex) {
		return showMessage(parent, titleId, Messages.get(messageId), JOptionPane.QUESTION_MESSAGE,
				JOptionPane.DEFAULT_OPTION, options, defaultIndex);
	}

	public static Object choose(Component parent, int titleId, int messageId, Object[] options, int defaultIndex) {
		// Same as ask with a message id.
		return ask(parent, titleId, messageId, options, defaultIndex);
	}

	/** True when the first option is chosen. */
	public static boolean confirm(Component parent, int titleId, Object message, Object[] options) {
		Object o = ask(parent, titleId, message, options);
		// The answer is compared by identity with options[0], so only that exact object counts;
		// closing the dialog gives false.
		return o != null && o == options[0];
	}

	public static boolean showConfirm(Component parent, int titleId, Object message, Object[] options) {
		return confirm(parent, titleId, message, options);
	}
}
