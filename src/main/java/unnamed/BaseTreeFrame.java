package unnamed;

import java.awt.BorderLayout;
import java.awt.Desktop;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.net.URI;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTree;
import javax.swing.KeyStroke;
import javax.swing.UIManager;
import javax.swing.WindowConstants;
import javax.swing.event.DocumentListener;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

/**
 * An options window: a tree of pages on the left, the selected page on the right, OK and Cancel
 * below, F1 opens the documentation of the page. Changes in the controls reach {@link #actionListener}
 * or {@link #documentListener}.
 */
public abstract class BaseTreeFrame extends JDialog implements ActionListener {
	/** The settings the window edits. */
	static Settings activeSettings = Settings.current;
	protected JSplitPane splitPane;
	protected JTree tree;
	protected JButton applyButton;
	protected boolean changed;
	private JButton closeButton;
	private final JScrollPane pageView = new JScrollPane();
	/**
	 * Any control change marks the window changed and compares the pages again.
	 */
	final ActionListener actionListener = e -> fireChanged();
	final DocumentListener documentListener = new DocumentChangeListener(this::fireChanged);

	protected BaseTreeFrame(JFrame owner) {
		super(owner);
		// The close box goes through onClose, like the close button.
		setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
		addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosing(WindowEvent e) {
				onClose();
			}
		});
	}

	protected abstract TreeNode createRootNode();

	/** Sets {@link #changed} again from the pages. */
	public abstract void updateChanged();

	/** Stores the values of all pages in the active settings. */
	protected abstract void applyChanges();

	/** Shows the active settings in all pages. */
	protected abstract void pushSettings();

	/** @return the page names of the window's documentation */
	protected abstract String[] getHelpPages();

	protected void buildLayout() {
		tree = new JTree(new DefaultTreeModel(createRootNode()));
		tree.setRootVisible(false);
		tree.addTreeSelectionListener(e -> showPage());
		splitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, new JScrollPane(tree), pageView);
		applyButton = new JButton();
		applyButton.addActionListener(this);
		closeButton = new JButton();
		closeButton.addActionListener(this);
		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		buttons.add(applyButton);
		buttons.add(closeButton);
		getContentPane().add(splitPane, BorderLayout.CENTER);
		getContentPane().add(buttons, BorderLayout.SOUTH);
		getRootPane().registerKeyboardAction(e -> openHelp(), KeyStroke.getKeyStroke(KeyEvent.VK_F1, 0), JComponent.WHEN_IN_FOCUSED_WINDOW);
		setSize(800, 600);
		setLocationRelativeTo(getOwner());
	}

	private void showPage() {
		Object node = tree.getLastSelectedPathComponent();
		// A node that is not a TreeItem shows an empty view.
		pageView.setViewportView(node instanceof TreeItem ? ((TreeItem) node).getPage() : null);
		// a page built just now has shown the settings: compare again
		fireChanged();
	}

	private void openHelp() {
		Object node = tree.getLastSelectedPathComponent();
		try {
			// Any failure, such as no desktop or a bad URI, is dropped.
			Desktop.getDesktop().browse(new URI(activeSettings.renderPage(getHelpPages(), node instanceof TreeItem ? ((TreeItem) node).getPageName() : null)));
		} catch (Exception e) {
			// no desktop browser
		}
	}

	protected void updateTitle() {
		// The buttons take the look and feel's OK and Cancel texts.
		applyButton.setText(UIManager.getString("OptionPane.okButtonText"));
		closeButton.setText(UIManager.getString("OptionPane.cancelButtonText"));
		tree.repaint();
	}

	protected void setChanged(boolean changed) {
		this.changed = changed;
		// Apply can be pressed only while there are changes.
		applyButton.setEnabled(changed);
	}

	/** A control changed: the pages are compared with the settings again. */
	void fireChanged() {
		// changed is set before updateChanged, which decides the final state; setChanged also
		// enables the apply button.
		changed = true;
		updateChanged();
	}

	/** Takes the settings to edit from source and shows them. */
	protected void loadSettings(SettingsSource source) {
		// activeSettings is static, so all sections created after this edit these settings.
		// Sections already created keep the ones they took at creation.
		activeSettings = source.getSettings();
		pushSettings();
	}

	/** Selects the page at that position. */
	protected void selectNode(int index) {
		TreeNode root = (TreeNode) tree.getModel().getRoot();
		// An index past the last page selects nothing.
		if (index < root.getChildCount()) tree.setSelectionPath(new TreePath(new Object[] { root, root.getChildAt(index) }));
	}

	public void actionPerformed(ActionEvent event) {
		// Apply is left to subclasses.
		if (event.getSource() == closeButton) onClose();
	}

	protected void onClose() {
		dispose();
	}
}
