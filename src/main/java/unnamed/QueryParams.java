package unnamed;

/** The parameters of a request's query or form body. */
public class QueryParams extends UserPreferences {
}
