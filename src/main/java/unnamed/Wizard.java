package unnamed;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

/**
 * The set-up wizard: a dialog that shows its {@link OptionPage}s by slot, with Help, Back, Next and Cancel.
 */
public class Wizard extends JDialog implements ActionListener {

	/** The pages by slot, the start options, and moving between pages. */
	public final class Context {
		/**
		 * Slots run from 0 to 39. Adding a page at any other slot throws.
		 */
		public final OptionPage[] pages = new OptionPage[40];
		public Preferences prefs;

		/** Shows the page in that slot; a slot without a page ends the wizard. */
		public void goTo(final int slot) {
			// Any slot outside 0-39, or an empty one, closes the dialog. This is how the wizard
			// ends.
			if (slot < 0 || slot >= pages.length || pages[slot] == null) {
				dispose();
				return;
			}
			// Set before updateNavigation, which reads current.
			current = pages[slot];
			((CardLayout) cards.getLayout()).show(cards, Integer.toString(slot));
			// Texts are set before onShow.
			current.updateStrings();
			current.onShow();
			updateNavigation();
			// a page gets its texts when shown: the dialog grows to fit them, once the HTML panes know their height
			SwingUtilities.invokeLater(() -> {
				// Runs only once the dialog is showing. start packs the dialog itself before
				// showing it.
				if (isVisible()) pack();
			});
		}
	}

	public static final class Options {
		/** The set-up ran before: the cache folder page may be left through Back. */
		public boolean readOnly;
	}

	public final Context context = new Context();
	public final Options options = new Options();
	public final JButton nextButton = new JButton(), backButton = new JButton();
	private final JButton helpButton = new JButton(), cancelButton = new JButton();
	private final JLabel titleLabel = new JLabel();
	private final JPanel cards = new JPanel(new CardLayout());
	private OptionPage current;

	public Wizard(final Frame owner, final Preferences prefs) {
		// Modal, so setVisible(true) in start blocks until the dialog is disposed.
		super(owner, true);
		context.prefs = prefs;
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		titleLabel.setFont(titleLabel.getFont().deriveFont(Font.BOLD, 14f));
		titleLabel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		cards.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		final JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		for (JButton b : new JButton[] { helpButton, backButton, nextButton, cancelButton }) {
			b.addActionListener(this);
			buttons.add(b);
		}
		// Enter activates Next.
		getRootPane().setDefaultButton(nextButton);
		getContentPane().add(titleLabel, BorderLayout.NORTH);
		getContentPane().add(cards, BorderLayout.CENTER);
		getContentPane().add(buttons, BorderLayout.SOUTH);
		// F1 works anywhere inside the page area.
		addHelpPane(cards);
	}

	/** Puts a page into its slot. */
	public final void add(final int slot, final OptionPage page) {
		context.pages[slot] = page;
		cards.add(page, Integer.toString(slot));
	}

	/** Shows the page in that slot and the dialog; returns when the wizard is closed. */
	public final void start(final int slot) {
		setTitle("MM3-WebAssistant");
		// help, back and next show symbols
		helpButton.setText("?");
		backButton.setText("<");
		nextButton.setText(">");
		cancelButton.setText(Messages.get(996));
		context.goTo(slot);
		// If the first slot holds no page, goTo has already disposed the dialog, so it is never
		// shown.
		if (current == null) return;
		pack();
		setLocationRelativeTo(getOwner());
		setVisible(true);
	}

	@Override
	public void actionPerformed(final ActionEvent e) {
		final Object src = e.getSource();
		if (src == nextButton) {
			final int next = current.getNextPage();
			// -2 means the page keeps the wizard where it is.
			if (next != -2) context.goTo(next);
		} else if (src == backButton) {
			context.goTo(current.getPreviousPage());
		} else if (src == helpButton) {
			showHelp();
		} else {
			// Cancel, and any other source, closes the wizard.
			dispose();
		}
	}

	/** Enables Next and Back as the page allows. */
	public final void updateNavigation() {
		if (current == null) return;
		final int back = current.getPreviousPage();
		// Next is enabled only when the page reports itself complete.
		nextButton.setEnabled(current.isComplete());
		// Back is enabled only when its slot holds a page, so Back never ends the wizard.
		backButton.setEnabled(current.canGoBack() && back >= 0 && context.pages[back] != null);
	}

	/** Shows the text as the page title; icon -2 marks a question page. */
	public final void setTitle(final int icon, final int textId) {
		titleLabel.setText(Messages.get(textId));
		// Any other icon value shows no icon.
		titleLabel.setIcon(icon == -2 ? UIManager.getIcon("OptionPane.questionIcon") : null);
	}

	/** F1 on the component opens the help of the page shown. */
	public final void addHelpPane(final JComponent c) {
		// WHEN_ANCESTOR_OF_FOCUSED_COMPONENT makes F1 work while the focus is anywhere inside c.
		c.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke("F1"), "help");
		c.getActionMap().put("help", new AbstractAction() {
			public void actionPerformed(final ActionEvent e) {
				showHelp();
			}
		});
	}

	/** Opens the documentation page of the page shown, at its anchor. */
	final void showHelp() {
		// keys[0] names the page. A second row's first entry is the anchor; with only one row
		// there is no anchor.
		final String[][] keys = current.getOptionKeys();
		Router.route(HTTPServer.INSTANCE.handler,
				HTTPServer.INSTANCE.pageUrl(keys[0], keys.length > 1 ? keys[1][0] : null));
	}

	/** Enables or disables the component and all it holds. */
	public static void setEnabled(final Component c, final boolean enabled) {
		c.setEnabled(enabled);
		if (c instanceof Container) {
			// Recurses through every descendant, not just the direct children.
			for (Component child : ((Container) c).getComponents()) setEnabled(child, enabled);
		}
	}
}
