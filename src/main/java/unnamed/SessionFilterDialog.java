/*
 * Configures session rules in a table-backed filter dialog. Column 3 is shown and edited through
 * the eight columnChoices, column 4 gets a SessionFilterEditor over a plain document, and a
 * SessionTableListener watches model changes. Saving hands the rows to SessionFilterSaver and
 * re-applies each surf set's rule flag, and new rows are created as RuleType(null, 2, null).
 */
package unnamed;

import java.awt.Dialog;
import java.util.ArrayList;
import java.util.List;

import javax.swing.DefaultCellEditor;
import javax.swing.JComboBox;
import javax.swing.JTable;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;
import javax.swing.text.PlainDocument;

public final class SessionFilterDialog extends FilterDialog
{
	public static final ChoiceItem columnChoices[] = {
			new ChoiceOption(0, 842), new ChoiceOption(1, 841), new ChoiceOption(2, 840), new ChoiceOption(3, 839), new ChoiceOption(4, 838), new ChoiceOption(5, 837), new ChoiceOption(6, 836), new ChoiceOption(7, 835)
	};

	public SessionFilterDialog(Dialog dialog, BrowserWindow browser)
	{
		super(dialog, Messages.get(860), browser, "config/filter/session/");
		defaults = RuleRegistry.defaults;
		tableModel = new SessionFilterTableModel(true);
		table = new JTable(tableModel);
		// Column 4 shares the same renderer.
		ChoiceCellRenderer renderer = new ChoiceCellRenderer(0, columnChoices);
		TableColumnModel tablecolumnmodel;
		TableColumn tablecolumn;
		tablecolumn = (tablecolumnmodel = table.getColumnModel()).getColumn(3);
		tablecolumn.setCellRenderer(renderer);
		// The editor combo draws on the same array as the renderer, so a value picked in the
		// editor is displayed with its matching label.
		JComboBox jcombobox = new JComboBox(new ChoiceComboModel(0, columnChoices));
		tablecolumn.setCellEditor(new DefaultCellEditor(jcombobox));
		SessionFilterEditor editor = new SessionFilterEditor(this);
		// installEditor receives a fresh PlainDocument to back the column-4 editor's text.
		installEditor(tablecolumnmodel.getColumn(4), new PlainDocument(), renderer, editor);
		tableModel.addTableModelListener(new SessionTableListener(this));
		initDialog(859, 0);
	}

	@Override
	protected final void saveFilters(String s, List list)
	{
		(new SessionFilterSaver()).save(s, list);
		// refresh every surf set with its own session rule setting
		for (ProxySettings settings : Settings.current.surfSets.items)
		{
			settings.setRulesEnabled(settings.rulesEnabled);
		}
	}

	@Override
	protected final String[][] getKeywords()
	{
		return (new String[][] {
		PageKeywords.filterPage, {
			"session"
		}
	});
	}

	@Override
	protected final FilterRow createRow()
	{
		return new RuleType(null, 2, null);
	}
}
