/*
 * Configures URL filter rules in a table-backed filter dialog with FilterRegistry defaults. Saving
 * passes the rows to a UrlFilterSaver and then re-applies each surf set's filter flag.
 */
package unnamed;

import java.awt.Dialog;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JTable;

public final class UrlFilterDialog extends FilterDialog
{
	public UrlFilterDialog(Dialog dialog, BrowserWindow browser)
	{
		super(dialog, Messages.get(869), browser, "config/filter/url/");
		defaults = FilterRegistry.defaults;
		tableModel = new UrlFilterTableModel(true);
		table = new JTable(tableModel);
		initDialog(868, 0);
	}

	@Override
	protected final void saveFilters(String s, List list)
	{
		(new UrlFilterSaver(store, "URL")).save(s, list);
		// refresh every surf set with its own filter setting
		for (ProxySettings settings : Settings.current.surfSets.items)
		{
			settings.setFiltersEnabled(settings.filtersEnabled);
		}
	}

	@Override
	protected final String[][] getKeywords()
	{
		return (new String[][] {
		PageKeywords.filterPage, {
			"advertising"
		}
	});
	}

	@Override
	protected final FilterRow createRow()
	{
		// Rows added in the table start as a FilterRule built with a null argument.
		return new FilterRule(null);
	}
}
