package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.stream.Stream;

import javax.swing.SwingUtilities;

/**
 * The convert dialog's OK: the files of a saved site under the root folder ({@code <root>/<host>/<path>/<file>})
 * become cache entries of {@code http://<host>/<path>/<file>} in the target folder (the chosen archive folder or the
 * own one), stored as the proxy stores a fetched page; entries already there are kept unless the own folder is
 * chosen. When done, OK closes the dialog.
 */
public final class OkAction implements ActionListener {
	private final OptionsDialog dialog;

	public OkAction(final OptionsDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void actionPerformed(final ActionEvent e) {
		// Mode 2 is set once conversion ends, so the button then only closes the dialog.
		if (dialog.mode == 2) {
			dialog.dispose();
			return;
		}
		final File root = new File(dialog.rootField.getText().trim());
		final Object target = dialog.overrideCheck.isSelected() ? dialog.pathField.getText().trim() : dialog.dirCombo.getSelectedItem();
		// Missing root or target: the help line shows the root path and nothing starts.
		if (!root.isDirectory() || target == null || target.toString().isEmpty()) {
			dialog.setHelp(0, root.getPath());
			return;
		}
		final Path from = root.toPath();
		// ArchiveReader takes the folders as an array; the target is its only element.
		final File[] to = { new File(target.toString()) };
		final boolean replace = dialog.overrideCheck.isSelected();
		dialog.state.directory = to[0];
		// Mode 1 while the walk runs; mode 2 is set on the event thread at the end, even after
		// errors.
		dialog.setMode(1);
		new Thread(() -> {
			try (Stream<Path> files = Files.walk(from)) {
				files.filter(Files::isRegularFile).forEach(p -> {
					final String name = from.relativize(p).toString().replace(File.separatorChar, '/');
					try {
						// Files directly in the root have no host folder and are skipped.
						if (name.indexOf('/') < 0)
							return;
						// ArchiveReader computes the entry path, so the file lands where a lookup
						// of that URL goes.
						final File entry = new ArchiveReader(new HttpRequest("http://" + name), to, null, null, 0, null).getOutputFile();
						if (entry.exists() && !replace)
							return;
						final ResponseHeaders headers = new ConfigStore().open(p.toFile(), "close");
						headers.setHeader("Content-Location", "http://" + name);
						entry.getParentFile().mkdirs();
						try (OutputStream out = Files.newOutputStream(entry.toPath())) {
							// The headers come first and the file's bytes follow, matching the
							// layout of a fetched entry.
							out.write(headers.toBytes());
							Files.copy(p, out);
						}
					} catch (IOException | RuntimeException ex) {
						// A failing file is reported and the walk goes on with the next one.
						SwingUtilities.invokeLater(() -> dialog.setHelp(0, ex.toString()));
					}
				});
			} catch (IOException ex) {
				SwingUtilities.invokeLater(() -> dialog.setHelp(0, ex.toString()));
			}
			SwingUtilities.invokeLater(() -> dialog.setMode(2));
		}, "convert").start();
	}
}
