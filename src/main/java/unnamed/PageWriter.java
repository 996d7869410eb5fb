package unnamed;

/** The parameter values of the listing pages' sort and view forms. */
public interface PageWriter {
	/** Sort keys by index: size, date, type, name. */
	String[] sortKeys = {"size", "date", "type", "name"};
	/** View keys by index: list, brief, detailed, all. */
	String[] viewKeys = {"list", "brief", "detail", "all"};
	/** The name of the sort parameter. */
	String sortParameter = "sort";
}
