/*
 * Runs the dialog for editing named surf sets, each a ProxySettings, with a tree of settings pages
 * plus a top bar to pick, copy, rename or delete a set. selectSet makes a set current, and
 * reloadPages pushes it into every page with the initialized flag lowered, so change events raised
 * meanwhile are ignored. Page edits call updateDirtyState, which gates saving and, in enterprise
 * mode, set switching. OK saves the pages into currentSet, writes it to disk and optionally
 * records the cache archive list before closing. The BrowserWindow manager is told of each newly
 * current or saved set.
 */
package unnamed;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.io.File;
import java.util.Enumeration;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.JViewport;
import javax.swing.tree.TreeNode;

public final class SurfSetDialog extends BaseDialog implements KeyListener
{
	/**
	 * This is passed to each page's hasChanges when the dirty state is recomputed; it is created
	 * once and never replaced.
	 */
	private ProxySettings scratchSettings;
	private int currentIndex;
	protected ProxySettings currentSet;
	private boolean dirty;
	private JLabel nameLabel;
	private SurfSetList setList;
	private JComboBox setCombo;
	private JButton copyButton;
	private JButton renameButton;
	private JButton deleteButton;
	private BrowserWindow manager;

	public SurfSetDialog(JFrame frame, BrowserWindow manager, SurfSetList setList)
	{
		super(frame);
		scratchSettings = new ProxySettings();
		dirty = false;
		this.manager = manager;
		this.setList = setList;
		initComponents();
		initTexts();
		selectSet(setList.selectedIndex);
		// After the current set is loaded, the pages are applied to the manager's current
		// settings.
		applySettings(manager.getCurrentSettings());
		selectPage(0);
		splitPane.setDividerLocation(0.25D);
		tree.grabFocus();
		setVisible(true);
		// The divider is set both before and after showing, because a fractional location only
		// takes effect once the split pane is realized and has a size.
		splitPane.setDividerLocation(0.2D);
	}

	@Override
	protected final void initComponents()
	{
		super.initComponents();
		nameLabel = new JLabel();
		setCombo = new JComboBox(setList);
		setCombo.setMaximumRowCount(20);
		setCombo.addActionListener(this);
		setCombo.addKeyListener(this);
		copyButton = Dialogs.createButton(this);
		renameButton = Dialogs.createButton(this);
		deleteButton = Dialogs.createButton(this);
		// If the tree is not inside a viewport inside a component, the cast throws and the border
		// is simply not set.
		try
		{
			((JComponent) ((JViewport) tree.getParent()).getParent()).setBorder(new ScrollBorder());
		}
		catch (Exception exception) { }
		host.enabledLocked = !AppConfig.unlocked;
		// Column group 5, 7, 9 gives the copy, rename and delete buttons one shared width.
		FormLayout formLayout;
		(formLayout = new FormLayout("10dlu, p, p:g, 10dlu, min(p;70dlu), 10dlu, p, 10dlu, p, 10dlu", "2dlu, p, 2dlu")).setColumnGroups(new int[][]
		{
			{
				5, 7, 9
			}});
		JPanel jpanel = new JPanel(formLayout);
		CellConstraints cellConstraints = new CellConstraints();
		jpanel.add(nameLabel, cellConstraints.xy(2, 2));
		jpanel.add(setCombo, cellConstraints.xy(3, 2));
		jpanel.add(copyButton, cellConstraints.xy(5, 2));
		jpanel.add(renameButton, cellConstraints.xy(7, 2));
		jpanel.add(deleteButton, cellConstraints.xy(9, 2));
		getContentPane().add(jpanel, "North");
		if (LicenseManager.proMode)
		{
			Dialogs.setEnabled(setCombo, false);
			Dialogs.setEnabled(copyButton, false);
			Dialogs.setEnabled(renameButton, false);
			Dialogs.setEnabled(deleteButton, false);
		}
	}

	@Override
	public final void actionPerformed(ActionEvent event)
	{
		// initialized is false while reloadPages pushes values into the widgets, so events caused
		// by that reload are dropped.
		if (!initialized)
		{
			return;
		}
		Object obj;
		if (setCombo == (obj = event.getSource()))
		{
			// Only combo events with a nonzero modifier mask switch sets here; keyboard selection
			// is handled in keyTyped.
			if (event.getModifiers() > 0)
			{
				selectSet(setList.selectedIndex);
			}
		}
		else
		if (okButton == obj)
		{
			if (dirty)
			{
				saveSettings();
			}
			saveCacheArchive();
			closeDialog();
		}
		else
		if (copyButton == obj)
		{
			String s;
			if ((s = promptName(currentSet.name, 1017, 1016, 1019)) != null)
			{
				currentSet = setList.addCopy(currentSet, s);
				if (dirty)
				{
					// When edits are pending, the pages are applied to the new copy so it reflects
					// them before selectSet reloads the pages from it.
					applySettings(currentSet);
				}
				manager.useSettings(currentSet);
				saveCacheArchive();
				selectSet(setList.indexOf(currentSet.toString()));
			}
		}
		else
		if (renameButton == obj)
		{
			String oldName = currentSet.name;
			String newName;
			// A cancelled prompt, an empty name or an unchanged name leaves everything as it was;
			// for example, renaming "Home" to "Home" does nothing.
			if ((newName = promptName(oldName, 1013, 1012, 1015)) != null && newName.length() > 0 && !oldName.equals(newName))
			{
				setList.removeSet(currentIndex);
				currentSet = setList.addCopy(currentSet, newName);
				// The file for the old name under config/surfSet/ is deleted, and the renamed set
				// is then written.
				new File(settings.workDir, (new StringBuilder(40)).append("config/surfSet/").append(oldName).append(".surfSet").toString()).delete();
				(new Migrator()).write(currentSet);
				selectSet(setList.indexOf(currentSet.toString()));
			}
		}
		else
		if (deleteButton == obj)
		{
			if (Dialogs.showConfirm(this, 1009, Messages.format(1008, currentSet.name), new String[] {
			Messages.get(1011), Messages.get(996)
		}))
			{
				// The list entry is removed only if the file was deleted. selectSet then falls
				// back to index 0 when the removed set was last: deleting index 2 of three sets
				// leaves two and selects index 0.
				if ((new File(settings.workDir, (new StringBuilder(40)).append("config/surfSet/").append(currentSet.name).append(".surfSet").toString())).delete())
				{
					setList.removeSet(currentIndex);
					selectSet(currentIndex);
				}
			}
		}
		else
		{
			super.actionPerformed(event);
		}
	}

	/**
	 * Returns the trimmed text the user typed, or null if the dialog is cancelled. The field starts
	 * with the given name.
	 */
	private String promptName(String name, int titleId, int promptId, int buttonId)
	{
		JTextField field = Dialogs.createInputField(new TextInputModel(), name);
		String result = null;
		if (Dialogs.showConfirm(this, titleId, new Object[] {
		Messages.get(promptId), field
		}, new String[] {
		Messages.get(buttonId), Messages.get(996)
	}))
		{
			result = field.getText().trim();
		}
		return result;
	}

	@Override
	protected final TreeNode createRootNode()
	{
		return new SurfSetTreeNode(this);
	}

	@Override
	public final void updateDirtyState()
	{
		if (!initialized)
		{
			return;
		}
		dirty = false;
		// The loop does not stop at the first change, so every page is queried.
		Enumeration enumeration = ((SettingsTree) tree.getModel().getRoot()).children();
		while (enumeration.hasMoreElements())
		{
			if (((DescriptionPage) enumeration.nextElement()).hasChanges(scratchSettings))
			{
				dirty = true;
			}
		}
		setSaveEnabled(dirty);
	}

	@Override
	protected final String[] titleKeys()
	{
		return PageKeywords.surfSetPage;
	}

	private void applySettings(ProxySettings settings)
	{
		for (Enumeration enumeration = ((SettingsTree) tree.getModel().getRoot()).children(); enumeration.hasMoreElements(); ((DescriptionPage) enumeration.nextElement()).collectSettings(settings));
	}

	@Override
	protected final void reloadPages()
	{
		initialized = false;
		Enumeration enumeration = ((SettingsTree) tree.getModel().getRoot()).children();
		while (enumeration.hasMoreElements())
		{
			((DescriptionPage) enumeration.nextElement()).showSettings(currentSet);
		}
		setSaveEnabled(false);
		initialized = true;
	}

	@Override
	protected final void saveSettings()
	{
		applySettings(currentSet);
		Enumeration enumeration = ((SettingsTree) tree.getModel().getRoot()).children();
		// Every top-level page has its modified flag cleared after its values are applied, so the
		// next dirty check starts clean.
		while (enumeration.hasMoreElements())
		{
			((SettingsGroup) enumeration.nextElement()).setModified(false);
		}
		dirty = false;
		setSaveEnabled(dirty);
		manager.settingsSaved(currentSet);
	}

	private void saveCacheArchive()
	{
		(new Migrator()).write(currentSet);
		// Page 3 of the tree is expected to be the OptionsPage; the cast fails otherwise.
		OptionsPage page = (OptionsPage) getPage(3);
		if (page.isArchiveEnabled())
		{
			List list = page.archiveList.getEntries();
			int size = list.size();
			File files[] = new File[size];
			// Each archive entry contributes its file, in list order, to the array stored in the
			// global settings before the archive list is written.
			for (int j = 0; j < size; j++)
			{
				files[j] = ((PageRow) list.get(j)).file;
			}

			settings.archiveFiles = files;
			settings.store();
			(new CacheArchiveWriter()).write(CacheArchiveWriter.archiveDir, "cacheArchive.txt", "MM3-WebAssistant CacheArchive ", 1, null);
		}
	}

	private void selectSet(int i)
	{
		// out-of-range indices fall back to the first set
		currentIndex = i < 0 || i >= setList.getSize() ? 0 : i;
		currentSet = setList.getSet(currentIndex);
		setCombo.setSelectedItem(currentSet);
		reloadPages();
		// The flag is cleared after reloadPages, since a freshly loaded set has no unsaved edits.
		dirty = false;
		setSaveEnabled(dirty);
		manager.useSettings(currentSet);
	}

	@Override
	protected final void setSaveEnabled(boolean flag)
	{
		if (LicenseManager.enterpriseMode)
		{
			// While there are unsaved edits, switching or renaming sets is blocked. Delete stays
			// available only if more than one set is left.
			Dialogs.setEnabled(setCombo, ! flag);
			Dialogs.setEnabled(renameButton, ! flag);
			Dialogs.setEnabled(deleteButton, setList.getSize() > 1);
		}
		super.setSaveEnabled(flag);
	}

	@Override
	protected final void initTexts()
	{
		setTitle(Messages.get(994));
		labels.setText(nameLabel, 1021, 1020);
		labels.setText(setCombo, 1021, 1020);
		labels.setText(copyButton, 1019, 1018, 1018);
		labels.setText(renameButton, 1015, 1014, 1014);
		labels.setText(deleteButton, 1011, 1010, 1010);
		super.initTexts();
	}

	@Override
	protected final void closeDialog()
	{
		super.closeDialog();
		manager.refreshView();
	}

	@Override
	public final void keyPressed(KeyEvent keyevent)
	{
	}

	@Override
	public final void keyReleased(KeyEvent keyevent)
	{
	}

	@Override
	public final void keyTyped(KeyEvent keyevent)
	{
		// Any typed key re-selects from the list's selectedIndex and reloads the pages.
		selectSet(setList.selectedIndex);
	}
}
