/*
 * The single registry of session rule lists; each line becomes a RuleType with mode 0 and no
 * extra, and the default text is the static defaults.
 */
package unnamed;

/** The named session rule lists in config/filter/session/. */
public final class RuleRegistry extends FilterRegistry
{
	public static final RuleRegistry registry=new RuleRegistry();
	public static String defaults="";

	private RuleRegistry()
	{
		super("session");
	}

	protected FilterRow create(final String line)
	{
		return new RuleType(line, 0, null);
	}

	protected FilterRow[] array(final int size)
	{
		return new RuleType[size];
	}

	protected String defaultText()
	{
		return defaults;
	}
}
