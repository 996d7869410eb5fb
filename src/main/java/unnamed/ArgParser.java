package unnamed;

/** A table filled from "name=value" text lines. */
public class ArgParser extends Preferences {
}
