package unnamed;

/** Properties read from the lines of a text. */
public class BaseProperties extends Preferences {
}
