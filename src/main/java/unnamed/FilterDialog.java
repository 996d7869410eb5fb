package unnamed;

import java.awt.BorderLayout;
import java.awt.Desktop;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.UIManager;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.text.Document;

/**
 * Modal dialog that edits the named filter lists of one kind (&lt;folder&gt;/&lt;name&gt;.filter in the
 * work folder): choose or name a list, edit its rows in a table, save it.
 */
public abstract class FilterDialog extends JDialog implements ActionListener
{
	/** The text of the list "default" when the folder holds no list yet. */
	protected String defaults;
	protected FilterTableModel tableModel;
	protected JTable table;
	/** The folder of the lists. */
	protected final File store;
	private final JComboBox names=new JComboBox();
	private final JButton add=new JButton("+"), remove=new JButton("\u2212"), help=new JButton("?"),
		save=new JButton(UIManager.getString("OptionPane.okButtonText")),
		close=new JButton(UIManager.getString("OptionPane.cancelButtonText"));
	private String savedName, savedText;
	private int editColumn;

	protected FilterDialog(final Dialog owner, final String title, final BrowserWindow browser, final String folder)
	{
		super(owner, title, true);
		// The folder may not exist yet; it is only read here.
		store=new File(Settings.current.workDir, folder);
	}

	/** Lays out and shows the dialog with the list "default" (or the first list); new rows are edited from editColumn on. */
	protected final void initDialog(final int textId, final int editColumn)
	{
		this.editColumn=editColumn;
		names.setEditable(true);
		// File.list gives null for a missing folder; the combo then holds only "default".
		final String[] lists=store.list((dir, name) -> name.endsWith(".filter"));
		if (lists!=null)
			for (String list : lists)
				names.addItem(list.substring(0, list.length()-7));
		if (names.getItemCount()==0)
			names.addItem("default");
		names.setSelectedItem(((DefaultComboBoxModel)names.getModel()).getIndexOf("default")<0 ? names.getItemAt(0) : "default");
		// Loaded before the listener is added, so this first selection fires no second load.
		load();
		names.addActionListener(this);
		((JTextField)names.getEditor().getEditorComponent()).addCaretListener(e -> updateState());
		tableModel.addTableModelListener(e -> updateState());
		final JPanel buttons=new JPanel(new FlowLayout(FlowLayout.RIGHT));
		for (JButton b : new JButton[]{add, remove, help, save, close})
		{
			buttons.add(b);
			b.addActionListener(this);
		}
		final JPanel north=new JPanel(new BorderLayout(5, 5));
		north.add(new JLabel("<html>"+Messages.get(textId)+"</html>"), BorderLayout.NORTH);
		north.add(names, BorderLayout.SOUTH);
		getContentPane().add(north, BorderLayout.NORTH);
		getContentPane().add(new JScrollPane(table), BorderLayout.CENTER);
		getContentPane().add(buttons, BorderLayout.SOUTH);
		// Commits an open cell edit when focus leaves the table, for example to the Save button.
		table.putClientProperty("terminateEditOnFocusLost", Boolean.TRUE);
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		updateState();
		pack();
		setLocationRelativeTo(getOwner());
		setVisible(true);
	}

	/** Shows the rows of the list named in the combo. */
	private void load()
	{
		// Remembering the name loaded lets updateState tell an unchanged list from a renamed one.
		final String name=savedName=listName();
		final List<FilterRow> rows=new ArrayList<>();
		String text;
		try
		{
			text=new String(Files.readAllBytes(new File(store, name+".filter").toPath()), StandardCharsets.UTF_8);
		}
		catch (final IOException e)
		{
			// A missing or unreadable file shows as an empty list, except "default", which shows
			// the defaults when they are set.
			text="default".equals(name) && defaults!=null ? defaults : "";
		}
		for (String line : text.split("\r?\n"))
			if (!line.isEmpty())
				rows.add(createRow().parse(line));
		tableModel.setRows(rows);
		// Compared in saved form, so adding an empty row, which is never written, does not count
		// as a change.
		savedText=formatRows(tableModel.rows);
	}

	private String listName()
	{
		// With the editable combo, this is the typed text even before it is committed.
		final Object item=names.isEditable() ? names.getEditor().getItem() : names.getSelectedItem();
		return item==null ? "" : item.toString().trim();
	}

	/** Save is enabled while the list has a name and differs from the one last loaded or saved. */
	private void updateState()
	{
		final String name=listName();
		// A new name enables Save even with identical rows, so a list can be saved under another
		// name.
		save.setEnabled(!name.isEmpty() && !(name.equals(savedName) && formatRows(tableModel.rows).equals(savedText)));
		remove.setEnabled(tableModel.getRowCount()>0);
	}

	public void actionPerformed(final ActionEvent event)
	{
		final Object source=event.getSource();
		// Any button first ends a running cell edit, so the typed value reaches the model before a
		// load, save or removal.
		if (table.isEditing())
			table.getCellEditor().stopCellEditing();
		// The editable combo also fires "comboBoxEdited"; only a real selection change reloads,
		// and unsaved edits are then dropped.
		if (source==names && "comboBoxChanged".equals(event.getActionCommand()))
			load();
		else if (source==add)
		{
			tableModel.addRow(createRow());
			final int row=tableModel.getRowCount()-1;
			table.changeSelection(row, editColumn, false, false);
			table.editCellAt(row, editColumn);
		}
		else if (source==remove)
		{
			final int row=table.getSelectedRow();
			// Removes the last row when none is selected. Remove is enabled only while rows exist,
			// so the index is never -1.
			tableModel.removeRow(row>=0 ? row : tableModel.getRowCount()-1);
		}
		else if (source==save)
		{
			final String name=listName();
			saveFilters(name, tableModel.rows);
			// A name typed into the combo joins its list after the first save.
			if (((DefaultComboBoxModel)names.getModel()).getIndexOf(name)<0)
				names.addItem(name);
			savedName=name;
			savedText=formatRows(tableModel.rows);
		}
		else if (source==help)
			try
			{
				final String[][] keywords=getKeywords();
				// Any failure to open the page, such as an unsupported desktop or a bad URI, is
				// silently ignored.
				Desktop.getDesktop().browse(new URI(Settings.current.findKey(keywords[0], keywords[1][0])));
			}
			catch (final Exception ignore)
			{
			}
		else if (source==close)
			dispose();
		updateState();
	}

	/** Shows the column with the renderer and edits it with a text field on the document. */
	protected final void installEditor(final TableColumn column, final Document document,
		final TableCellRenderer renderer, final SessionFilterEditor editor)
	{
		column.setCellRenderer(renderer);
		((JTextField)editor.getComponent()).setDocument(document);
		column.setCellEditor(editor);
	}

	/** Writes the list and renews the surf sets that use it. */
	protected abstract void saveFilters(String name, List rows);

	/** The saved form of the rows: each row with content on a line of its own. */
	protected String formatRows(final List list)
	{
		final StringBuilder out=new StringBuilder(1000);
		// Writes only active rows, with CRLF line ends; load splits on "\r?\n", so either line end
		// reads back.
		for (FilterRow row : (List<FilterRow>)list)
			if (row.isActive())
				out.append(row).append("\r\n");
		return out.toString();
	}

	/** The help page names and the anchor. */
	protected abstract String[][] getKeywords();

	protected abstract FilterRow createRow();
}
