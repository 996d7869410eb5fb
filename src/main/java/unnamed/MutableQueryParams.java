package unnamed;

/** Query parameters being collected from a request. */
public class MutableQueryParams extends QueryParams {

	public MutableQueryParams(final int capacity) {
	}
}
