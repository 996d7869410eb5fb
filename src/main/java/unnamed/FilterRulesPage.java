package unnamed;

/** Filter sub-page for the session rules. */
final class FilterRulesPage extends FilterListPage {
	/**
	 * Kind 1: the session switch and editor of FilterListPage.
	 */
	FilterRulesPage(final FilterPage page) {
		super(page, 1);
	}
}
