/*
 * A tree item for the search page with two sections, options then results. It reports priority -1
 * and formats its description from the help root, the search page link and the domain.
 */
package unnamed;

final class SearchPanel extends TreeItem implements PageWriter {
    SearchPanel(BaseTreeFrame window) {
        super(window);
        sections = new BaseOptionsPanel[] {
                       new SearchOptionsPanel(this),
                       new SearchResultsPanel(this) };
    }

    @Override
    public final Object getPageName() {
        return "search";
    }


    @Override
    public final int getTitleKey() {
        return 637;
    }


    @Override
    public final int getHelpKey() {
        return 636;
    }


    @Override
    public final int getPriority() {
        return -1;
    }


    @Override
    public final String getDescription() {
        return Messages.format(635, new String[] {
                           super.settings.getHelpRoot(),
                           super.settings.getPageLink(PageKeywords.searchPage, null),
                           super.settings.domain });
    }
}
