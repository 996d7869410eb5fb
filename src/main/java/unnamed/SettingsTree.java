package unnamed;

import java.util.Enumeration;

import javax.swing.tree.DefaultMutableTreeNode;

/** A node of the tree of an options window (the options and the surf-set windows): the root or a page. */
public abstract class SettingsTree extends DefaultMutableTreeNode {
	/** Sets the texts of the controls. */
	static final Dialogs dialogs = Dialogs.INSTANCE;

	/** Sets the texts again, here of all pages below. */
	public void refreshLabels() {
		// Every child must be a SettingsTree; any other node type fails with a cast error.
		for (Enumeration<?> e = children(); e.hasMoreElements(); ) ((SettingsTree) e.nextElement()).refreshLabels();
	}

	/** Marks the pages below as changed or not. */
	public void setDirty(boolean dirty) {
		// A node without children does nothing here unless it overrides this.
		for (Enumeration<?> e = children(); e.hasMoreElements(); ) ((SettingsTree) e.nextElement()).setDirty(dirty);
	}
}
