/*
 * Dialog for a conversion task with a root field, an archive-directory choice, and an override
 * checkbox that enables a custom path field and its browse button. It is built from the inherited
 * task state: the directory list, the stored directory and the use-default flag. The directory
 * combo, path field and override checkbox are package-visible so the action objects created in
 * addListeners, which receive this dialog, can reach them. setMode switches the controls and the
 * OK button between editable, busy and finished states, and updateArchiveList reloads the combo
 * when the archive list changes.
 */
package unnamed;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.text.Document;

public final class OptionsDialog extends TaskDialog {

    JComboBox dirCombo;
    JTextField pathField;
    private JButton selectButton;
    private JButton browseButton;
    JCheckBox overrideCheck;

    public OptionsDialog() {
        // The title gets an "MM3-" prefix when the mm3 flag is set.
        super((AppFlags.mm3 ? "MM3-" : "") + Messages.get(312));
    }

    /**
     * The path field and browse button are always enabled together; both callers tie them to the
     * override checkbox.
     */
    final void setBrowseEnabled(boolean enabled) {
        setControlEnabled(pathField, enabled);
        setControlEnabled(browseButton, enabled);
    }

    @Override
    public final void buildControls() {
        super.buildControls();
        dirCombo = new JComboBox(state.archives.directories);
        selectButton = new JButton(Messages.get(717));
        pathField = Dialogs.createTextField(null, null, 0);
        if (state.directory != null) {
            pathField.setText(state.directory.toString());
        }
        browseButton = new JButton(Messages.get(717));
        overrideCheck = new JCheckBox();
        // The checkbox shows the inverse of the use-default flag, and the path controls start
        // enabled only when it is checked.
        overrideCheck.setSelected(!state.useDefault);
        setBrowseEnabled(!state.useDefault);
        overrideCheck.setToolTipText(Messages.get(306));
        okButton = new JButton(Messages.get(304));
        getRootPane().setDefaultButton(okButton);
        FormLayout layout;
        (layout = new FormLayout("3dlu, r:p, 1dlu, p, p:g, 3dlu, p, 3dlu", "3dlu, p, 3dlu, p, 3dlu, p, 8dlu, p, 8dlu")).setRowGroups(new int[][]{{2, 4, 6, 8}});
        JPanel panel = new JPanel(layout);
        CellConstraints constraints = new CellConstraints();
        panel.add(new JLabel(Messages.get(310)), constraints.xy(2, 2));
        panel.add(rootField, constraints.xy(4, 2));
        panel.add(rootButton, constraints.xy(5, 2));
        panel.add(new JLabel(Messages.get(309)), constraints.xy(2, 4));
        panel.add(dirCombo, constraints.xy(5, 4));
        panel.add(selectButton, constraints.xy(7, 4));
        panel.add(new JLabel(Messages.get(307)), constraints.xy(2, 6));
        panel.add(overrideCheck, constraints.xy(4, 6));
        panel.add(pathField, constraints.xy(5, 6));
        panel.add(browseButton, constraints.xy(7, 6));
        panel.add(okButton, constraints.xyw(4, 8, 2, "l,c"));
        panel.add(cancelButton, constraints.xy(7, 8, "r,c"));
        setContent(panel);
    }

    @Override
    public final void addListeners() {
        super.addListeners();
        selectButton.addActionListener(new SelectAction(this));
        browseButton.addActionListener(new BrowseAction(this));
        overrideCheck.addActionListener(new OverrideAction(this));
        okButton.addActionListener(new OkAction(this));
    }

    @Override
    final void setMode(int mode) {
        this.mode = mode;
        boolean controlsEnabled = false;
        int id = 303;
        boolean okEnabled = false;
        switch (this.mode) {
            case 0:
                controlsEnabled = true;
                id = 304;
                okEnabled = true;
                break;
            case 1:
                controlsEnabled = false;
                id = 304;
                okEnabled = false;
                break;
            case 2:
                id = 303;
                okEnabled = true;
                break;
        }
        if (this.mode == 0 || this.mode == 1) {
            // The root field is editable only in mode 0 and only while no selection exists; the
            // path controls additionally follow the override checkbox.
            setControlEnabled(rootField, controlsEnabled ? selection == null : false);
            setControlEnabled(rootButton, controlsEnabled);
            setControlEnabled(dirCombo, controlsEnabled);
            setControlEnabled(selectButton, controlsEnabled);
            setControlEnabled(overrideCheck, controlsEnabled);
            setBrowseEnabled(controlsEnabled ? overrideCheck.isSelected() : false);
        }
        // Focus is moved off the OK button before it is disabled so that focus does not rest on a
        // disabled control.
        if (!okEnabled && okButton.hasFocus()) {
            okButton.transferFocus();
        }
        okButton.setEnabled(okEnabled);
        okButton.setText(Messages.get(id));
    }

    @Override
    public final void fillHelpTexts() {
        clearHelp();
        setHeading(1, Messages.get(302));
        setHelp(1, Messages.get(374) + "\n");
        setHelp(2, Messages.get(301));
        setHelp(3, Messages.get(298));
        setHelp(1, Messages.get(296));
        setHelp(0, "Error");
        // Both text areas are scrolled back to the top after their text is replaced.
        helpText.setCaretPosition(0);
        errorText.setCaretPosition(0);
    }

    @Override
    public final void updateArchiveList(ProxySettings archives) {
        // The combo was built from an array, which gives it a DefaultComboBoxModel, so its
        // contents can be replaced in place with the new directories.
        rootButton.repaint();
        DefaultComboBoxModel dirModel;
        (dirModel = (DefaultComboBoxModel) dirCombo.getModel()).removeAllElements();
        for (int i = 0; i < archives.directories.length; i++) {
            dirModel.addElement(archives.directories[i]);
        }
    }

    @Override
    protected final String getPageUrl() {
        return TextCatalog.INSTANCE.get(PageKeywords.convertPage, null);
    }
}
