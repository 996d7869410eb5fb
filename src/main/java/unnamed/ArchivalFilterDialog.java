/*
 * Configures archival filter rules in a table-backed dialog whose base class handles loading and
 * editing. This class supplies the defaults, the table model, a choice editor for the first
 * column, and how rows are saved, formatted and created. Saving hands the row list to
 * ArchivalFilterSaver and then re-applies each surf set's advanced-rule flag.
 */
package unnamed;

import java.awt.Dialog;
import java.util.ArrayList;
import java.util.List;

import javax.swing.DefaultCellEditor;
import javax.swing.JComboBox;
import javax.swing.JTable;
import javax.swing.table.TableColumn;

public final class ArchivalFilterDialog extends FilterDialog
{
	public static final ChoiceItem columnChoices[] = {
	new ChoiceOption(0, 879), new ChoiceOption(1, 878), new ChoiceOption(2, 877)
};

	public ArchivalFilterDialog(Dialog dialog, BrowserWindow browser)
	{
		super(dialog, Messages.get(876), browser, "config/filter/archival/");
		defaults = AdvancedRegistry.defaults;
		tableModel = new ArchivalFilterTableModel(true);
		table = new JTable(tableModel);
		// Column 0 shows and edits its value through the three columnChoices entries, using a
		// renderer and a combo-box editor built on the same array.
		ChoiceCellRenderer renderer = new ChoiceCellRenderer(1, columnChoices);
		TableColumn tablecolumn;
		(tablecolumn = table.getColumnModel().getColumn(0)).setCellRenderer(renderer);
		JComboBox jcombobox = new JComboBox(new ChoiceComboModel(0, columnChoices));
		tablecolumn.setCellEditor(new DefaultCellEditor(jcombobox));
		initDialog(875, 1);
	}

	@Override
	protected final void saveFilters(String s, List list)
	{
		(new ArchivalFilterSaver()).save(s, list);
		// refresh every surf set with its own archival rule setting
		for (ProxySettings settings : Settings.current.surfSets.items)
		{
			settings.setAdvancedRulesEnabled(settings.advancedRulesEnabled);
		}
	}

	@Override
	protected final String formatRows(List list)
	{
		StringBuilder stringbuilder = new StringBuilder(1000);
		for (AdvancedRule rule : (List<AdvancedRule>) list)
		{
			// The test reduces to hasMode(2) || isActive(), so an inactive rule is kept only when
			// it has mode 2. Each kept row is written through its toString and ended with CRLF.
			if ((rule.hasMode(2) && !rule.isActive()) || rule.isActive())
			{
				stringbuilder.append(rule).append("\r\n");
			}
		}

		return stringbuilder.toString();
	}

	@Override
	protected final String[][] getKeywords()
	{
		return (new String[][] {
		PageKeywords.filterPage, {
			"archival"
		}
	});
	}

	@Override
	protected final FilterRow createRow()
	{
		return new AdvancedRule(null);
	}
}
