/*
 * DescriptionPage for the "filter" type key that holds three sub-pages in fixed order, uses 894 as
 * both title and help id, and builds its help text from message 893 with the convertPage keyword
 * lookup.
 */
package unnamed;

public final class FilterPage extends DescriptionPage implements Closeable {
	FilterPage(final BaseDialog dialog) {
		super(dialog);
		pages = (new SubPage[] { new FilterRulesPage(this), new FilterListPage(this), new FilterOptionsPage(this) });
	}

	@Override
	public final Object getTypeKey() {
		return "filter";
	}

	@Override
	public final int getTitleId() {
		return 894;
	}

	@Override
	public final int getHelpId() {
		return 894;
	}

	@Override
	public final int getNextPage() {
		return -1;
	}

	@Override
	protected final String getHelpText() {
		return Messages.get(893, lookup.find(PageKeywords.convertPage,
				null));
	}
}
