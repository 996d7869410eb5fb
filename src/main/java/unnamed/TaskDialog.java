package unnamed;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.io.File;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.KeyStroke;
import javax.swing.text.BadLocationException;
import javax.swing.text.JTextComponent;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;

/**
 * Base of the task dialogs (convert): a form with a root folder row, a help pane below it and an error pane, and
 * a mode: 0 input, 1 running, 2 done. F1 opens the dialog's documentation page.
 */
public abstract class TaskDialog extends JDialog {
	/** The surf set whose archive folders are offered, the chosen folder and whether the default one is used. */
	static final class State {
		/**
		 * Taken from the surf set in use when the dialog is made; later changes of the current set
		 * are not followed.
		 */
		ProxySettings archives = Settings.current.proxySettings;
		File directory;
		boolean useDefault = true;
	}

	final State state = new State();
	protected JTextField rootField;
	protected JButton rootButton, okButton, cancelButton;
	/** The item being worked on; null when none. */
	protected Object selection;
	protected int mode;
	protected final JTextPane helpText = new JTextPane(), errorText = new JTextPane();
	private final JPanel contentPanel = new JPanel(new BorderLayout());

	protected TaskDialog(final String title) {
		// A dialog with no owner window.
		super((Frame) null, title);
		helpText.setEditable(false);
		errorText.setEditable(false);
		errorText.setForeground(Color.RED);
		// These run inside the constructor, before a subclass's own field initializers. Overrides
		// must not rely on those fields. The listeners need the buttons made first.
		buildControls();
		addListeners();
		fillHelpTexts();
		setMode(0);
		final JSplitPane texts = new JSplitPane(JSplitPane.VERTICAL_SPLIT, new JScrollPane(helpText), new JScrollPane(errorText));
		// The help pane gets 80% of any extra height.
		texts.setResizeWeight(0.8);
		contentPanel.add(texts, BorderLayout.CENTER);
		setContentPane(contentPanel);
		pack();
		// At least 640 by 480, or larger when the packed size is.
		setSize(Math.max(getWidth(), 640), Math.max(getHeight(), 480));
		setLocationRelativeTo(null);
		// Shown only after the content is complete.
		setVisible(true);
	}

	/** Makes the root row and Cancel; subclasses add their form and call {@link #setContent}. */
	public void buildControls() {
		rootField = Dialogs.createTextField(null, null, 25);
		rootButton = new JButton(Messages.get(717));
		cancelButton = new JButton(Messages.get(996));
	}

	public void addListeners() {
		rootButton.addActionListener(e -> {
			// The typed path, trimmed, is the folder the chooser opens at.
			final File f = chooseFolder(rootField.getText().trim());
			if (f != null)
				rootField.setText(f.getPath());
		});
		cancelButton.addActionListener(e -> dispose());
		// F1 works wherever the focus is inside the window.
		getRootPane().registerKeyboardAction(this::showHelpPage, KeyStroke.getKeyStroke(KeyEvent.VK_F1, 0),
				JComponent.WHEN_IN_FOCUSED_WINDOW);
	}

	abstract void setMode(int mode);

	public abstract void fillHelpTexts();

	public abstract void updateArchiveList(ProxySettings archives);

	/** The URL of the dialog's documentation page. */
	protected abstract String getPageUrl();

	/** A folder picked by the user, or null. */
	final File chooseFolder(final String start) {
		final JFileChooser c = new JFileChooser(start);
		c.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
		return c.showOpenDialog(this) == JFileChooser.APPROVE_OPTION ? c.getSelectedFile() : null;
	}

	private void showHelpPage(final ActionEvent e) {
		try {
			java.awt.Desktop.getDesktop().browse(new java.net.URI(getPageUrl()));
		} catch (Exception ex) {
			// A failure to open the browser, including a desktop without browse support, is shown
			// in the error pane.
			setHelp(0, String.valueOf(ex));
		}
	}

	protected final void setControlEnabled(final JComponent c, final boolean enabled) {
		c.setEnabled(enabled);
	}

	protected final void setContent(final JPanel panel) {
		// The form goes on top; the text panes in the centre take the rest of the space.
		contentPanel.add(panel, BorderLayout.NORTH);
	}

	protected final void clearHelp() {
		// Both panes are cleared.
		helpText.setText("");
		errorText.setText("");
	}

	/** Appends a heading (style 1: large) to the help pane. */
	protected final void setHeading(final int style, final String text) {
		final SimpleAttributeSet a = new SimpleAttributeSet();
		StyleConstants.setBold(a, true);
		StyleConstants.setFontSize(a, style == 1 ? 16 : 13);
		append(helpText, text + "\n\n", a);
	}

	/** Section 0 is the error pane; sections 1 to 3 append a paragraph to the help pane (2 bold, 3 italic). */
	protected final void setHelp(final int section, final String text) {
		final SimpleAttributeSet a = new SimpleAttributeSet();
		StyleConstants.setBold(a, section == 2);
		StyleConstants.setItalic(a, section == 3);
		// Any section other than 0 adds a plain help paragraph. For example, 5 is neither bold nor
		// italic.
		append(section == 0 ? errorText : helpText, text + "\n", a);
	}

	private static void append(final JTextComponent pane, final String text, final SimpleAttributeSet a) {
		try {
			pane.getDocument().insertString(pane.getDocument().getLength(), text, a);
		} catch (BadLocationException e) {
			// An insert at the current length is in range, so this is not expected to happen.
			throw new IllegalStateException(e);
		}
	}
}
