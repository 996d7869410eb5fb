/*
 * DescriptionPage for the "prefetch" type key with one HttpCachePage sub-page; its help text joins
 * message 910, a bold heading from 742 and message 895 filled with the mirrorPage keyword lookup,
 * separated by HTML line breaks.
 */
package unnamed;

final class PrefetchPage extends DescriptionPage implements Closeable {
	public PrefetchPage(final BaseDialog baseDialog) {
		super(baseDialog);
		pages = (new SubPage[] { new HttpCachePage(this) });
	}

	@Override
	public final Object getTypeKey() {
		return "prefetch";
	}

	@Override
	public final int getTitleId() {
		return 912;
	}

	@Override
	public final int getHelpId() {
		return 911;
	}

	@Override
	public final int getNextPage() {
		return -1;
	}

	@Override
	protected final String getHelpText() {
		return Messages.get(910) + "<br><br><b>" + Messages.get(742) + "</b><br>" + Messages.get(895, lookup.find(PageKeywords.mirrorPage, null));
	}
}
