package unnamed;

/** The same resolving of stored folder names, under the name UpdateReport uses. */
public class FileUtils extends FileResolver {
}
