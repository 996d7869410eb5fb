package unnamed;

/** The parameters a page is built with. */
public class UserPreferences extends Preferences {
}
