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
import javax.swing.event.DocumentListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

/**
 * Base of the tree dialogs that edit settings page by page (surf sets): page tree left, the selected page
 * right, OK and Cancel below; F1 opens the selected page's documentation.
 */
public abstract class BaseDialog extends JDialog implements ActionListener, TreeSelectionListener {
	protected final Settings settings = Settings.current;
	protected final Dialogs labels = Dialogs.INSTANCE;
	/** The dialog the pages report to. */
	protected final BaseDialog host = this;
	/** Set when saving is not allowed; the save state then stays off. */
	public boolean enabledLocked;
	protected boolean initialized;
	protected JTree tree;
	protected JSplitPane splitPane;
	protected JButton okButton, cancelButton;
	private final JPanel pagePanel = new JPanel(new BorderLayout());
	public final ActionListener changeListener = e -> updateDirtyState();
	public final DocumentListener documentListener = new DocumentChangeListener(this::updateDirtyState);

	protected BaseDialog(final JFrame frame) {
		// Modeless: the owner frame stays usable while the dialog is open.
		super(frame, false);
		// The close box goes through closeDialog, like Cancel, so an override of closeDialog
		// handles both.
		setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
		addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosing(WindowEvent e) {
				closeDialog();
			}
		});
	}

	protected abstract TreeNode createRootNode();

	/** Recomputes whether the pages hold unsaved edits. */
	public abstract void updateDirtyState();

	/** The documentation page of the dialog (its pages are anchors). */
	protected abstract String[] titleKeys();

	/** Fills the pages from the edited settings. */
	protected abstract void reloadPages();

	/** Writes the pages into the edited settings. */
	protected abstract void saveSettings();

	protected void initComponents() {
		final TreeNode root = createRootNode();
		// Description pages add their sub-pages before the JTree is built, so the tree shows them
		// from the start. Only top-level children are asked.
		for (int i = 0; i < root.getChildCount(); i++)
			if (root.getChildAt(i) instanceof DescriptionPage)
				((DescriptionPage) root.getChildAt(i)).addPages();
		tree = new JTree(root);
		tree.setRootVisible(false);
		tree.setShowsRootHandles(true);
		tree.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
		tree.addTreeSelectionListener(this);
		splitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, new JScrollPane(tree), new JScrollPane(pagePanel));
		// Both buttons report to actionPerformed. Only Cancel is handled here, and OK is left to
		// subclasses.
		okButton = Dialogs.createButton(this);
		cancelButton = Dialogs.createButton(this);
		final JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		buttons.add(okButton);
		buttons.add(cancelButton);
		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(splitPane, BorderLayout.CENTER);
		getContentPane().add(buttons, BorderLayout.SOUTH);
		// Enter presses OK.
		getRootPane().setDefaultButton(okButton);
		// F1 works wherever the focus is inside the window.
		getRootPane().registerKeyboardAction(e -> showHelp(), KeyStroke.getKeyStroke(KeyEvent.VK_F1, 0),
				JComponent.WHEN_IN_FOCUSED_WINDOW);
		setSize(780, 560);
		setLocationRelativeTo(getOwner());
	}

	protected void initTexts() {
		labels.setText(okButton, 1005);
		labels.setText(cancelButton, 996);
		tree.repaint();
	}

	/** Marks the window as holding unsaved edits. */
	protected void setSaveEnabled(final boolean enabled) {
		// The macOS look and feel reads Window.documentModified to mark the window as unsaved.
		// enabledLocked keeps the mark off, whatever enabled says.
		getRootPane().putClientProperty("Window.documentModified", enabled && !enabledLocked);
	}

	protected void closeDialog() {
		setVisible(false);
		dispose();
	}

	/** The i-th top page. */
	protected final Object getPage(final int i) {
		// i must be below the root's child count.
		return ((TreeNode) tree.getModel().getRoot()).getChildAt(i);
	}

	/** Selects the i-th top page. */
	protected final void selectPage(final int i) {
		tree.setSelectionPath(new TreePath(new Object[] { tree.getModel().getRoot(), getPage(i) }));
	}

	private void showHelp() {
		final TreePath path = tree.getSelectionPath();
		Object node = path == null ? null : path.getLastPathComponent();
		// Help for a sub-page goes to its description page, so every SubPage level is walked up.
		while (node instanceof SubPage)
			node = ((SubPage) node).getParent();
		try {
			// Without a description page the anchor is null. Any failure, such as no desktop or a
			// bad URI, is dropped.
			Desktop.getDesktop().browse(new URI(TextCatalog.INSTANCE.get(titleKeys(),
					node instanceof DescriptionPage ? String.valueOf(((DescriptionPage) node).getTypeKey()) : null)));
		} catch (Exception e) {
			// no desktop browser
		}
	}

	@Override
	public void valueChanged(final TreeSelectionEvent e) {
		final Object node = e.getPath().getLastPathComponent();
		// The old page is removed first, so a node of neither kind leaves the panel empty.
		// Sub-pages sit at the top at their preferred height, while description pages fill the
		// area.
		pagePanel.removeAll();
		if (node instanceof SubPage)
			pagePanel.add(((SubPage) node).getView(), BorderLayout.NORTH);
		else if (node instanceof DescriptionPage)
			pagePanel.add(((DescriptionPage) node).getView(), BorderLayout.CENTER);
		// Needed after removeAll and add on a shown container, or the old page stays drawn.
		pagePanel.revalidate();
		pagePanel.repaint();
	}

	@Override
	public void actionPerformed(final ActionEvent e) {
		if (e.getSource() == cancelButton)
			closeDialog();
	}
}
