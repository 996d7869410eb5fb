package unnamed;

import java.io.File;

import javax.swing.filechooser.FileFilter;

/**
 * Shows folders and licence files (*.txt, *.license, *.key) in the licence import chooser.
 */
final class LicenseFileFilter extends FileFilter {

	@Override
	public boolean accept(final File f) {
		// Lower-cased, so ".TXT" and ".Key" match too. Folders always pass so the user can move
		// through them.
		final String n = f.getName().toLowerCase();
		return f.isDirectory() || n.endsWith(".txt") || n.endsWith(".license") || n.endsWith(".key");
	}

	@Override
	public String getDescription() {
		return "*.txt, *.license, *.key";
	}
}
