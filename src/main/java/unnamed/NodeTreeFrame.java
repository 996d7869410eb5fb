/*
 * Options window that shows the settings pages in a tree, loads them from the active settings and
 * writes edits back. The apply button applies every top-level page to the active settings, saves
 * them through OptionStore and closes the window. updateChanged asks every page whether it differs
 * and sets the window's changed flag from the result. applyChanges applies the pages, applies the
 * resulting level again, refreshes labels and the title if the level moved, and clears each page's
 * dirty state. onClose re-enables the main window's options button and restores its layout.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.util.Enumeration;

import javax.swing.JFrame;
import javax.swing.tree.TreeNode;

public final class NodeTreeFrame extends BaseTreeFrame {

    /**
     * Handed to each page's isChanged in updateChanged.
     */
    private Settings settings = new Settings();

    public NodeTreeFrame(JFrame frame, SettingsSource source) {
        super(frame);
        buildLayout();
        updateTitle();
        setChanged(false);
        loadSettings(source);
        selectNode(0);
        // A proportional divider position depends on the split pane's size, so it is set again to
        // 0.2 once the window is visible.
        splitPane.setDividerLocation(0.25);
        setVisible(true);
        splitPane.setDividerLocation(0.2);
    }

    @Override
    public final void actionPerformed(ActionEvent event) {
        Object source = event.getSource();
        // Changes are applied before saving, so OptionStore writes the updated active settings.
        if (applyButton == source) {
            applyChanges();
            new OptionStore().save(NodeTreeFrame.activeSettings);
            onClose();
            return;
        }
        super.actionPerformed(event);
    }

    @Override
    protected final TreeNode createRootNode() {
        return new FolderNode(this);
    }

    @Override
    public final void updateChanged() {
        // The pages are rechecked only while the flag is set, so this call can clear the changed
        // state but never raise it.
        if (!changed) {
            return;
        }
        boolean anyChanged = false;
        Enumeration children = ((SettingsTree) tree.getModel().getRoot()).children();
        while (children.hasMoreElements()) {
            // There is no early break: every page's isChanged runs, and each one updates its own
            // changed state as it does.
            if (((TreeItem) children.nextElement()).isChanged(settings)) {
                anyChanged = true;
            }
        }
        setChanged(anyChanged);
    }

    @Override
    protected final void applyChanges() {
        // Taken before the pages write their values, so a level change can be detected afterwards.
        int previousLevel = NodeTreeFrame.activeSettings.level;
        Enumeration children = ((SettingsTree) tree.getModel().getRoot()).children();
        while (children.hasMoreElements()) {
            ((TreeItem) children.nextElement()).applyTo(NodeTreeFrame.activeSettings);
        }
        // The level the pages set is applied with setLevel.
        NodeTreeFrame.activeSettings.setLevel(NodeTreeFrame.activeSettings.level);
        // In enterprise mode the log is flushed and the main window's menus are rebuilt after the
        // new settings are applied.
        if (LicenseManager.enterpriseMode) {
            LogWriter writer = LogWriter.INSTANCE;
            LogWriter.flush();
            ((MainWindow) GuiHolder.current).refreshMenus();
        }
        // Page labels and the window title are rebuilt only when the level actually changed.
        if (previousLevel != NodeTreeFrame.activeSettings.level) {
            children = ((SettingsTree) tree.getModel().getRoot()).children();
            while (children.hasMoreElements()) {
                ((SettingsTree) children.nextElement()).refreshLabels();
            }
            updateTitle();
        }
        // After a successful apply every page is marked clean and the window's changed flag is
        // cleared.
        children = ((SettingsTree) tree.getModel().getRoot()).children();
        while (children.hasMoreElements()) {
            ((SettingsTree) children.nextElement()).setDirty(false);
        }
        setChanged(false);
    }

    @Override
    protected final void pushSettings() {
        Enumeration children = ((SettingsTree) tree.getModel().getRoot()).children();
        while (children.hasMoreElements()) {
            ((TreeItem) children.nextElement()).loadFrom(NodeTreeFrame.activeSettings);
        }
    }

    @Override
    protected final void updateTitle() {
        setTitle(Messages.get(787));
        super.updateTitle();
    }

    @Override
    protected final String[] getHelpPages() {
        return PageKeywords.optionsMenuPage;
    }

    /**
     * The bounds of a pending component are stored before it is released, and then the main window
     * is laid out again.
     */
    @Override
    protected final void onClose() {
        super.onClose();
        MainWindow mainWindow;
        (mainWindow = (MainWindow) GuiHolder.current).optionsButton.setEnabled(true);
        if (mainWindow.pendingComponent != null) {
            mainWindow.windowState.boundsStore.store(mainWindow.pendingComponent.getBounds());
            mainWindow.pendingComponent = null;
        }
        mainWindow.refreshLayout();
    }
}
