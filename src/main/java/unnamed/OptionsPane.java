package unnamed;

/** Options page "navigation": the sections of the directory and the domain navigation. */
final class OptionsPane extends TreeItem {
	OptionsPane(BaseTreeFrame window) {
		super(window);
		// The first section supplies the page's title and help.
		sections = new BaseOptionsPanel[] { new NavigationOptionsPanel(this), new NavigationDomainPanel(this) };
	}

	/** The edition notice of the boxes headed 779, as on the web pages (HtmlWriter). */
	static String getNotice() {
		// 776 only when feature 1 is off and flag 2 is set; otherwise 777.
		return Messages.get(!LicenseManager.license.isEnabled(1) && LicenseManager.hasFlag(2) ? 776 : 777);
	}

	@Override
	public Object getPageName() {
		return "navigation";
	}

	/** The page has no text of its own: it shows that of its first section. */
	@Override
	public int getTitleKey() {
		return sections[0].getTitleKey();
	}

	@Override
	public int getHelpKey() {
		return sections[0].getHelpKey();
	}

	@Override
	public int getPriority() {
		return -1;
	}

	@Override
	public String getDescription() {
		return Messages.get(getHelpKey());
	}
}
