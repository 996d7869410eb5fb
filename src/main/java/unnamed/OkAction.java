package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.stream.Stream;

import javax.swing.SwingUtilities;

/**
 * The convert dialog's OK: copies the files under the root folder into the target folder (the chosen archive
 * folder or the own one), keeping their relative paths and files already there; when done, OK closes the dialog.
 */
public final class OkAction implements ActionListener {
	private final OptionsDialog dialog;

	public OkAction(final OptionsDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void actionPerformed(final ActionEvent e) {
		if (dialog.mode == 2) {
			dialog.dispose();
			return;
		}
		final File root = new File(dialog.rootField.getText().trim());
		final Object target = dialog.overrideCheck.isSelected() ? dialog.pathField.getText().trim() : dialog.dirCombo.getSelectedItem();
		if (!root.isDirectory() || target == null || target.toString().isEmpty()) {
			dialog.setHelp(0, root.getPath());
			return;
		}
		final Path from = root.toPath(), to = new File(target.toString()).toPath();
		dialog.state.directory = to.toFile();
		dialog.setMode(1);
		new Thread(() -> {
			try (Stream<Path> files = Files.walk(from)) {
				files.filter(Files::isRegularFile).forEach(p -> {
					final Path copy = to.resolve(from.relativize(p).toString());
					try {
						Files.createDirectories(copy.getParent());
						if (!Files.exists(copy))
							Files.copy(p, copy, StandardCopyOption.COPY_ATTRIBUTES);
					} catch (IOException ex) {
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
