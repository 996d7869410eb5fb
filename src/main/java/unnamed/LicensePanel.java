/*
 * An options section, visible only at level 22, that shows the license status and the license
 * agreement. buildComponents stacks four subpanels: status rows, an import button with a status
 * label, the agreement text, and either accept/reject buttons in trial mode or an explanatory pane
 * otherwise. Button clicks are deferred through SwingUtilities.invokeLater to ImportLicenseTask or
 * LicenseActionTask. buildStatusRows rebuilds the status grid from LicenseManager.license and is
 * package-visible, so it can be run again to refresh. The section holds no editable settings:
 * collect, apply and reset do nothing, and isChanged is always false.
 */
package unnamed;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.jgoodies.forms.layout.RowSpec;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Date;

import javax.swing.JButton;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;

public final class LicensePanel extends BaseOptionsPanel implements ActionListener {
    LicenseManager     licenseManager;
    final UpdatePanel owner;
    private FormPanel               buttonPanel;
    private FormPanel               licenseTextPanel;
    private FormPanel               actionPanel;
    FormPanel               contentPanel;
    private JButton                 openButton;
    private JButton                 rejectButton;
    JButton                 acceptButton;
    private JLabel                  statusLabel;
    private JEditorPane             licenseEditor;
    private JEditorPane             unavailableEditor;

    /**
     * One CellConstraints instance is reused for every add. Each xy or xyw call sets the cell just
     * before the add that uses it.
     */
    private CellConstraints         constraints;


    public LicensePanel(UpdatePanel owner) {
        super(owner);
        this.licenseManager = LicenseManager.INSTANCE;
        this.constraints = new CellConstraints();
        this.owner       = owner;
    }


    @Override
    public final boolean isVisibleFor(int level) {
        if (22 == level) {
            return true;
        }
        return false;
    }


    @Override
    public final void actionPerformed(ActionEvent event) {
        Runnable task;
        Object   component;

        component = event.getSource();
        // The event source is matched by identity. The accept/reject task receives the clicked
        // component so that one task type can serve both buttons, and invokeLater runs the task
        // after this event returns.
        if (openButton == component) {
            task = new ImportLicenseTask(this);
            SwingUtilities.invokeLater(task);
        } else if (   (acceptButton == component)
                      ||   (rejectButton == component)) {
            task = new LicenseActionTask(this, component);
            SwingUtilities.invokeLater(task);
        }
    }


    @Override
    protected final void buildComponents() {
        FormLayout layout;

        openButton = Dialogs.createButton(this);
        statusLabel = new JLabel();
        licenseEditor = Dialogs.createEditorPane(false, 0, 0);
        unavailableEditor = Dialogs.createEditorPane(false, 0, 0);
        acceptButton = Dialogs.createButton(this);
        rejectButton = Dialogs.createButton(this);

        // This initial layout has no rows; buildStatusRows installs a fresh one on
        // contentPanel.panel right away.
        layout = new FormLayout("r:p, 3dlu, p", "");
        contentPanel = new FormPanel(layout);
        buildStatusRows();

        layout = new FormLayout("p, p:g",
                                "3dlu, p,"
                                +" 10dlu,"
                                +" p");
        buttonPanel = new FormPanel(layout);
        buttonPanel.add(openButton, constraints.xy(1, 2));
        buttonPanel.add(statusLabel, constraints.xyw(1, 4, 2));

        layout = new FormLayout("p:g", "p");
        licenseTextPanel = new FormPanel(layout);
        licenseTextPanel.add(licenseEditor, constraints.xy(1, 1));

        // In trial mode, flag 4 shows only reject. Otherwise accept is shown, with reject beside
        // it unless flag 16 is set. Outside trial mode the unavailable pane takes the place of the
        // buttons.
        if (LicenseManager.trialMode) {
            layout = new FormLayout("p, 10dlu, p", "3dlu, p");
            actionPanel = new FormPanel(layout);
            if (LicenseManager.hasFlag(4)) {
                actionPanel.add(rejectButton, constraints.xy(1, 2));
            } else {
                actionPanel.add(acceptButton, constraints.xy(1, 2));
                if (   (!LicenseManager.hasFlag(16))) {
                    actionPanel.add(rejectButton, constraints.xy(3, 2));
                }
            }
        } else {
            layout = new FormLayout("p:g", "p");
            actionPanel = new FormPanel(layout);
            actionPanel.add(unavailableEditor, constraints.xy(1, 1));
        }

        // The four subpanels go in rows 2, 4, 6 and 8, separated by 10dlu gaps, with a 5dlu margin
        // at the top and bottom.
        layout = new FormLayout("p:g",
                                "5dlu, p,"
                                +" 10dlu, p,"
                                +" 10dlu, p,"
                                +" 10dlu, p,"
                                +" 5dlu");
        panel.setLayout(layout);
        panel.add(contentPanel,     constraints.xy(1, 2));
        panel.add(buttonPanel,      constraints.xy(1, 4));
        panel.add(licenseTextPanel, constraints.xy(1, 6));
        panel.add(actionPanel,      constraints.xy(1, 8));

        contentPanel.setNextFocusableComponent(openButton);
        openButton.setNextFocusableComponent(statusLabel);
        contentPanel.grabFocus();
    }


    /**
     * Puts the label in the right-aligned column 1 and the value in column 3. The row must already
     * exist, so callers append a row spec first.
     */
    private void addStatusRow(int rowIndex, int labelKey, String value) {
        contentPanel.add(Dialogs.createLabel(labelKey),
                              constraints.xy(1, rowIndex));
        contentPanel.add(new JLabel(value),
                              constraints.xy(3, rowIndex));
    }


    /**
     * Each block appends a content row and a 3dlu gap and advances rowIndex by 2, so content lands
     * on odd rows. For example, with a notice and a holder but no contact, the notice goes on row
     * 1, the holder on 3, the language on 5 and the license number on 7.
     */
    final void buildStatusRows() {
        DateFormats     formats;
        String           details;
        String           valid;
        String           value;
        FormLayout       layout;
        int rowIndex    = 1;

        formats = LicenseManager.license;

        // Clearing the panel and installing a new layout keeps repeated calls from stacking rows.
        contentPanel.removeAll();
        layout = new FormLayout("r:p, 3dlu, p", "");
        contentPanel.panel.setLayout(layout);

        if (formats.hasNotice()) {
            layout.appendRow(RowSpec.decode("t:p"));
            // A multi-line notice is converted to HTML so its line breaks show. The "t:p" row
            // top-aligns the label with it.
            if ((details = formats.getNotice()).indexOf('\n') != -1) {
                details = Dialogs.toHtml(details);
            }
            addStatusRow(rowIndex, 514, details);
            layout.appendRow(RowSpec.decode("3dlu"));
            rowIndex += 2;
        }

        if (formats.hasHolder()) {
            layout.appendRow(RowSpec.decode("p"));
            // The value is the organization or person prefix followed by the name. Both names are
            // joined with a space, otherwise whichever one is non-null is used, otherwise nothing.
            // For example, firstName "Ann" with lastName null gives the prefix, a space, then
            // "Ann".
            value = (new StringBuilder(30)).append(
                        Messages.get(formats.isOrganization() ? 512 : 513)).append(' ')
                    .append(formats.firstName != null && formats.lastName != null
                            ? new StringBuilder(100).append(formats.firstName).append(' ')
                                  .append(formats.lastName).toString()
                            : formats.firstName != null ? formats.firstName
                            : formats.lastName != null ? formats.lastName : "")
                    .toString();
            addStatusRow(rowIndex, 567, value);
            layout.appendRow(RowSpec.decode("3dlu"));
            rowIndex += 2;
        }

        if (formats.hasContact()) {
            layout.appendRow(RowSpec.decode("p"));
            addStatusRow(rowIndex, 509, formats.getContact());
            layout.appendRow(RowSpec.decode("3dlu"));
            rowIndex += 2;
        }

        // The language row appears only when at least one of the notice, holder or contact rows
        // was added.
        if (rowIndex > 1) {
            layout.appendRow(RowSpec.decode("p"));
            addStatusRow(rowIndex, 713,
                          LicenseManager.getLanguageName());
            layout.appendRow(RowSpec.decode("3dlu"));
            rowIndex += 2;
        }

        layout.appendRow(RowSpec.decode("p"));
        addStatusRow(rowIndex, 597, formats.getLicenseNumber());
        layout.appendRow(RowSpec.decode("3dlu"));
        rowIndex += 2;

        // The first matching branch picks the validity message. When feature 1 is enabled, flag 4
        // is set and flag 2 is not, no message results. The flag-4-only branch adds an update-date
        // row instead of a message.
        valid = null;
        if (formats.isEnabled(1)) {
            if (LicenseManager.hasFlag(2)) {
                valid = Messages.get(592);
            } else {
                if (!LicenseManager.hasFlag(4)) {
                    valid = Messages.get(593);
                }
            }
        } else if (LicenseManager.hasFlag(16)) {
            if (LicenseManager.hasFlag(8)) {
                valid = Messages.get(589);
            } else {
                valid = Messages.format(588, LicenseManager.productName);
            }
        } else if (LicenseManager.hasFlag(2)) {
            if (LicenseManager.hasFlag(8)) {
                valid = Messages.get(590);
            } else {
                valid = Messages.get(591);
            }
        } else if (LicenseManager.hasFlag(4)) {
            layout.appendRow(RowSpec.decode("p"));
            addStatusRow(rowIndex, 596,
                          DateFormats.dateFormat.format(new Date(formats.updateDate)));
            layout.appendRow(RowSpec.decode("3dlu"));
            rowIndex += 2;
        }

        // A remark follows the validity message after two HTML breaks, or stands alone when there
        // is no message.
        if (formats.hasRemark()) {
            valid = (valid == null)
                    ? formats.getRemark()
                    : (new StringBuilder(100)).append(valid).append("<br><br>").append(formats.getRemark()).toString();
        }

        if (valid != null) {
            layout.appendRow(RowSpec.decode("t:p"));
            addStatusRow(rowIndex, 742, valid);
            layout.appendRow(RowSpec.decode("3dlu"));
            rowIndex += 2;
        }

        // The comment row is last and gets no trailing gap.
        if (formats.hasComment()) {
            layout.appendRow(RowSpec.decode("t:p"));
            addStatusRow(rowIndex, 594,
                          formats.comment != null ? formats.comment : "");
        }
    }


    @Override
    protected final void collectValues(Settings settings) {}


    @Override
    protected final void applyValues(Settings settings) {}


    @Override
    public final boolean isChanged(Settings settings) {
        return false;
    }


    @Override
    public final void applyLabels() {
        String text;

        contentPanel.setTitle(598, 598);
        buttonPanel.setTitle(587, 587);
        dialogs.setText(openButton, 586, 548);
        dialogs.setText(statusLabel, 585);

        licenseTextPanel.setTitle(584, 584);

        text = currentSettings.getPageLink(PageKeywords.licenseAgreementText, null);
        dialogs.setText(licenseEditor, Messages.format(583, text), null);

        // This has to branch the same way as buildComponents, because trial mode decides which of
        // the buttons or the unavailable pane were placed. The pane's text depends on flag 8.
        if (LicenseManager.trialMode) {
            actionPanel.setTitle(579, 579);
            dialogs.setText(acceptButton, 578);
            dialogs.setText(rejectButton, 577);
        } else {
            actionPanel.setTitle(582, 582);
            dialogs.setText(unavailableEditor,
                           LicenseManager.hasFlag(8)
                           ? 581 : 580);
        }
    }


    @Override
    protected final void reset() {}


    @Override
    public final Object getPageName() {
        return "license";
    }


    @Override
    public final int getTitleKey() {
        return 599;
    }


    @Override
    public final int getHelpKey() {
        return 599;
    }


    @Override
    public final String toString() {
        return Messages.get(600);
    }
}
