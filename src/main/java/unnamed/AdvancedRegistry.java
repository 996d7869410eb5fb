/*
 * Gives FilterRegistry the archival folder name, AdvancedRule rows and arrays, and the defaults
 * text, which stays empty unless something assigns it.
 */
package unnamed;

/** The named archival rule lists in config/filter/archival/. */
public final class AdvancedRegistry extends FilterRegistry
{
	public static final AdvancedRegistry registry=new AdvancedRegistry();
	public static String defaults="";

	private AdvancedRegistry()
	{
		super("archival");
	}

	protected FilterRow create(final String line)
	{
		return new AdvancedRule(line);
	}

	protected FilterRow[] array(final int size)
	{
		return new AdvancedRule[size];
	}

	protected String defaultText()
	{
		return defaults;
	}
}
