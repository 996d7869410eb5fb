package unnamed;

import javax.swing.JComponent;
import javax.swing.tree.DefaultMutableTreeNode;

/** A settings sub-page in the surf-set tree: shows a panel and moves values between it and a surf set. */
public abstract class SubPage extends DefaultMutableTreeNode {
	/**
	 * A flag kept on the node itself, apart from isModified, which compares with a given set.
	 */
	public boolean modified;

	/**
	 * Returns the panel this page shows in the dialog.
	 */
	abstract JComponent getView();

	/** Controls to surf set. */
	abstract void save(ProxySettings settings);

	/** Surf set to controls. */
	abstract void load(ProxySettings settings);

	/** Whether the controls' values (already saved into settings) differ from the dialog's current set. */
	public abstract boolean isModified(ProxySettings settings);
}
