/*
 * Edits the list of cache archive folders on one page of a settings dialog. The page's only
 * sub-page, FolderList, holds a check box and a list model of folder rows. load fills the rows
 * from Settings.current.archiveFiles and ticks the box when there is at least one folder. The
 * browse and remove buttons change the model and then notify the host. isModified compares the box
 * and the rows with the current settings. The Swing view is built on the first getView call and
 * kept afterwards.
 */
package unnamed;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

/** Surf-set tree page of the cache archive: whether archive folders are used, and their list (Settings.archiveFiles). */
public final class OptionsPage extends DescriptionPage
{
	public final FolderList archiveList=new FolderList();

	public OptionsPage(final BaseDialog dialog)
	{
		super(dialog);
		// The folder list is the page's only sub-page.
		pages=new SubPage[]{archiveList};
	}

	public boolean isArchiveEnabled()
	{
		return archiveList.enabled.isSelected();
	}

	public Object getTypeKey()
	{
		return "cacheArchive";
	}

	public int getTitleId()
	{
		return 961;
	}

	public int getHelpId()
	{
		return 961;
	}

	public int getNextPage()
	{
		return -1;
	}

	protected String getHelpText()
	{
		return lookup.find(PageKeywords.surfSetPage, "cacheArchive");
	}

	/** The list of archive folders with a browse and a remove button. */
	public final class FolderList extends SubPage
	{
		final JCheckBox enabled=Dialogs.createCheckBox(host.changeListener);
		private final DefaultListModel<PageRow> rows=new DefaultListModel<>();
		private JPanel view;

		/** The tree shows the page's title. */
		@Override
		public String toString()
		{
			// The tree entry of the sub-page shows the title of the whole page.
			return OptionsPage.this.toString();
		}

		public List<PageRow> getEntries()
		{
			return Collections.list(rows.elements());
		}

		JComponent getView()
		{
			// The view is built once, so the buttons get their listeners only once.
			if (view==null)
			{
				final JList<PageRow> list=new JList<>(rows);
				final JButton browse=new JButton(Messages.get(717)), remove=new JButton("\u2212");
				browse.addActionListener(e -> {
					final JFileChooser chooser=new JFileChooser();
					chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
					if (chooser.showOpenDialog(view)==JFileChooser.APPROVE_OPTION)
						rows.addElement(new PageRow(chooser.getSelectedFile()));
					// The host is notified even when the chooser was cancelled and no row was
					// added.
					host.updateDirtyState();
				});
				remove.addActionListener(e -> {
					// The selected rows are collected first and then removed by value, so removing
					// one row cannot change which other rows are removed.
					for (PageRow row : list.getSelectedValuesList())
						rows.removeElement(row);
					host.updateDirtyState();
				});
				Dialogs.setText(enabled, 961);
				final JPanel buttons=new JPanel(new FlowLayout(FlowLayout.LEFT));
				buttons.add(browse);
				buttons.add(remove);
				view=new JPanel(new BorderLayout());
				view.add(enabled, BorderLayout.NORTH);
				view.add(new JScrollPane(list), BorderLayout.CENTER);
				view.add(buttons, BorderLayout.SOUTH);
			}
			return view;
		}

		void save(final ProxySettings settings)
		{
		}

		void load(final ProxySettings settings)
		{
			// The model is cleared first, so loading again does not add the same rows twice.
			rows.clear();
			for (File f : Settings.current.archiveFiles)
				rows.addElement(new PageRow(f));
			enabled.setSelected(!rows.isEmpty());
		}

		public boolean isModified(final ProxySettings settings)
		{
			final List<File> files=new ArrayList<>();
			for (PageRow row : getEntries())
				files.add(row.file);
			// The page counts as modified when the box no longer matches whether any folders are
			// stored, or when the folders differ in content or order. For example, the same two
			// folders in swapped order count as a change, because list equality compares element
			// by element.
			return enabled.isSelected()!=(Settings.current.archiveFiles.length>0)
				|| !files.equals(Arrays.asList(Settings.current.archiveFiles));
		}
	}
}
