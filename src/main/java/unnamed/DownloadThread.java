package unnamed;

import java.awt.Color;

import javax.swing.JOptionPane;

/**
 * <p>This thread checks for upgrades and updates the
 * GUI.
 */
final class DownloadThread extends Thread {
    /**
     * The containing pane that created this task.
     */
    private UpdateProgressPanel panel;


    /**
     * <p>Creates a thread with the given name.
     *
     * @param panel the containing {@link UpdateProgressPanel}
     * @param name the name of the thread
     */
    DownloadThread(UpdateProgressPanel panel, String name) {
        super(name);
        this.panel = panel;
    }


    /**
     * <p>Checks for an upgrade and shows the result.
     */
    @Override
    public final void run() {
        boolean   enabled;
        int     messageKey;
        int     length;

        enabled = false;
        this.panel.statusLabel.setForeground(Color.BLACK);
        SettingsTree.dialogs.setText(this.panel.statusLabel, 619);
        panel.progressIndicator.repaintNow();
        this.panel.beginCheck();
        panel.progressIndicator.repaintNow();
        try {
            // A true result means the preferences now hold the new version's details; with the
            // "download" preference set no length is shown, and the download button is not
            // re-enabled.
            if (this.panel.checker.checkForUpdate(-1L)) {
                if (UpdateChecker.preferences.getBoolean("download", false)) {
                    messageKey = 613;
                    length   = -1;
                } else {
                    messageKey = 614;
                    length   = UpdateChecker.preferences.getInt("length", 3000000);
                    enabled    = true;
                }
                SettingsTree.dialogs.setText(this.panel.statusLabel,
                        HtmlWriter.getFileInfoTable(messageKey,
                                UpdateChecker.preferences.getString("version", ""),
                                length,
                                UpdateChecker.preferences.getString("info", null)), null);
                // In enterprise mode an error dialog appears when the license expires before the
                // update's date. The fallback date applies when no date was stored.
                if (   LicenseManager.enterpriseMode
                        && LicenseManager.license.updateDate
                        < UpdateChecker.preferences.getLong("date", 1508796000797L)) {
                    JOptionPane.showMessageDialog(this.panel.owner.editor,
                                                  Messages.get(615),
                                                  Messages.get(616),
                                                  JOptionPane.ERROR_MESSAGE);
                }
            } else {
                SettingsTree.dialogs.setText(this.panel.statusLabel, 618);
            }
        } catch (Exception exc) {
            SettingsTree.dialogs.setText(this.panel.statusLabel,
                    Dialogs.toHtml(Messages.get(617)), null);
        }
        // The download button is enabled again only when an update was found and "download" is false.
        Dialogs.setEnabled(this.panel.downloadButton, enabled);
        panel.progressIndicator.repaintNow();
        // The progress bar goes back to zero whether the check succeeded or failed.
        panel.progressIndicator.setProgress(0);
    }
}
