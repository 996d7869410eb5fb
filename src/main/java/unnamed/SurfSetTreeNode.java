package unnamed;

/** The root of the surf-set dialog's tree: the filter, prefetch, HTTP and cache folder pages. */
public final class SurfSetTreeNode extends SettingsTree
{
	public SurfSetTreeNode(final SurfSetDialog dialog)
	{
		// The order added is the order the pages appear in the tree.
		add(new FilterPage(dialog));
		add(new PrefetchPage(dialog));
		add(new HttpSettingsHost(dialog));
		add(new OptionsPage(dialog));
	}
}
