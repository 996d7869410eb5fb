package unnamed;

/** Filter sub-page for the archival (advanced) rules. */
final class FilterOptionsPage extends FilterListPage {
	/**
	 * Kind 2: the archival switch and editor of FilterListPage.
	 */
	FilterOptionsPage(final FilterPage page) {
		super(page, 2);
	}
}
