/*
 * Options page for navigation settings with two checkboxes, a level choice, a direction choice and
 * a numeric limit field. applyValues loads the controls from a Settings object and collectValues
 * writes them back, while isChanged compares the page's current settings with another set. Most
 * controls report edits to the editor's shared listeners. The direction combo reports to this
 * panel instead, which updates the limit field's enabled state before passing the change on. In
 * pro mode an extra notice row is appended and several controls are disabled.
 */
package unnamed;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.jgoodies.forms.layout.RowSpec;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JTextField;

/**
 * The value-3 direction is the first entry in directionOptions, so it is also the default
 * selection.
 */
final class NavigationOptionsPanel extends BaseOptionsPanel implements ActionListener {

    private JCheckBox firstCheck;
    private JCheckBox secondCheck;
    private JLabel levelLabel;
    private JComboBox levelCombo;
    private JLabel directionLabel;
    private JComboBox directionCombo;
    private JLabel limitLabel;
    private JTextField limitField;
    private FormPanel infoPanel;
    private JEditorPane helpPane;
    private ChoiceItem[] directionOptions;
    private ChoiceItem[] levelOptions;
    private OptionsPane owner;

    {
        // Both lists run from value 3 down to 0, so a value's position is 3 minus the value, the
        // mapping applyValues relies on.
        directionOptions = new ChoiceItem[]{new ChoiceOption(3, 647), new ChoiceOption(2, 646), new ChoiceOption(1, 645), new ChoiceOption(0, 644)};
        levelOptions = new ChoiceItem[]{new ChoiceOption(3, 63), new ChoiceOption(2, 67), new ChoiceOption(1, 62), new ChoiceOption(0, 64)};
    }

    NavigationOptionsPanel(OptionsPane owner) {
        super(owner);
        this.owner = owner;
    }

    @Override
    public final void actionPerformed(ActionEvent event) {
        updateFieldStates();
        owner.editor.fireChanged();
    }

    @Override
    protected final void buildComponents() {
        firstCheck = Dialogs.createCheckBox(owner.editor.actionListener);
        secondCheck = Dialogs.createCheckBox(owner.editor.actionListener);
        levelLabel = new JLabel();
        levelCombo = new JComboBox(levelOptions);
        levelCombo.addActionListener(owner.editor.actionListener);
        levelCombo.setOpaque(false);
        Dialogs.bindLabel(levelCombo, levelLabel);
        directionLabel = new JLabel();
        directionCombo = new JComboBox(directionOptions);
        directionCombo.addActionListener(this);
        directionCombo.setOpaque(false);
        Dialogs.bindLabel(directionCombo, directionLabel);
        limitLabel = new JLabel();
        limitField = Dialogs.createTextField(new PortDocument(50), null, 10, owner.editor.documentListener);
        CellConstraints constraints = new CellConstraints();
        helpPane = Dialogs.createTextPane(false, 0, 0);
        FormLayout infoLayout = new FormLayout("p:g", "p");
        infoPanel = new FormPanel(infoLayout);
        infoPanel.add(helpPane, constraints.xy(1, 1));
        // Columns hold a right-aligned label, a gap, the control and a growing filler; the title
        // and checkboxes span all four columns, and odd rows from 3 on are spacers.
        FormLayout mainLayout = new FormLayout("p, 2dlu, p, p:g", "p, p, 3dlu, p, 3dlu, p, 3dlu, p, 3dlu, p");
        panel.setLayout(mainLayout);
        panel.add(titleLabel, constraints.xyw(1, 1, 4));
        panel.add(firstCheck, constraints.xyw(1, 2, 4));
        panel.add(secondCheck, constraints.xyw(1, 4, 4));
        panel.add(levelLabel, constraints.xy(1, 6, "r,c"));
        panel.add(levelCombo, constraints.xy(3, 6));
        panel.add(directionLabel, constraints.xy(1, 8, "r,c"));
        panel.add(directionCombo, constraints.xy(3, 8));
        panel.add(limitLabel, constraints.xy(1, 10, "r,c"));
        panel.add(limitField, constraints.xy(3, 10));
        // The three appended rows become rows 11 to 13, so the notice panel goes into row 12
        // between a 15dlu gap and a 3dlu gap.
        if (LicenseManager.proMode) {
            mainLayout.appendRow(RowSpec.decode("15dlu"));
            mainLayout.appendRow(RowSpec.decode("p"));
            mainLayout.appendRow(RowSpec.decode("3dlu"));
            panel.add(infoPanel, constraints.xyw(1, 12, 4));
            Dialogs.setControlEnabled(firstCheck, false);
            Dialogs.setControlEnabled(directionLabel, false);
            Dialogs.setControlEnabled(directionCombo, false);
            Dialogs.setControlEnabled(limitLabel, false);
            Dialogs.setControlEnabled(limitField, false);
        }
    }

    private void updateFieldStates() {
        if (LicenseManager.enterpriseMode) {
            // Only in enterprise mode: the limit label and field are disabled when the direction
            // with value 3 is selected and enabled for any other.
            boolean limitEnabled = !((ChoiceItem) directionCombo.getSelectedItem()).matches(3);
            Dialogs.setControlEnabled(limitLabel, limitEnabled);
            Dialogs.setControlEnabled(limitField, limitEnabled);
        }
    }

    @Override
    protected final void collectValues(Settings settings) {
        settings.firstFlag = firstCheck.isSelected();
        settings.secondFlag = secondCheck.isSelected();
        settings.levelValue = ((ChoiceItem) levelCombo.getSelectedItem()).value;
        settings.directionValue = ((ChoiceItem) directionCombo.getSelectedItem()).value;
        settings.setLimit(((PortDocument) limitField.getDocument()).getValue(50));
    }

    @Override
    protected final void applyValues(Settings settings) {
        firstCheck.setSelected(settings.firstFlag);
        secondCheck.setSelected(settings.secondFlag);
        // Example: a level value of 1 selects index 2, which is the option built with value 1.
        levelCombo.setSelectedIndex(3 - settings.levelValue);
        directionCombo.setSelectedIndex(3 - settings.directionValue);
        ((PortDocument) limitField.getDocument()).setValue(settings.limitValue);
        // Runs after the direction has been loaded so the limit field's enabled state matches it.
        updateFieldStates();
    }

    @Override
    public final boolean isChanged(Settings settings) {
        // The result is also stored in the inherited changed field, not only returned.
        changed = currentSettings.firstFlag != settings.firstFlag || currentSettings.levelValue != settings.levelValue || currentSettings.secondFlag != settings.secondFlag || currentSettings.directionValue != settings.directionValue || currentSettings.limitValue != settings.limitValue;
        return changed;
    }

    @Override
    public final void applyLabels() {
        // The title message is filled with a link to the navigation page and the current start
        // directory.
        dialogs.setLabel(titleLabel, Messages.get(654, new String[]{currentSettings.getPageLink(PageKeywords.navigationPage, "directory"), currentSettings.startDirectory}), null);
        dialogs.setLabel(firstCheck, 666, 665);
        dialogs.setLabel(secondCheck, 650, 649);
        dialogs.setLabel(levelLabel, 651);
        dialogs.setLabel(directionLabel, 648);
        dialogs.setLabel(limitLabel, 653, 652);
        dialogs.setLabel(limitField, -1, 653);
        infoPanel.setText(779, 779);
        dialogs.setLabel(helpPane, OptionsPane.getNotice());
    }

    @Override
    public final int getTitleKey() {
        return 656;
    }

    @Override
    public final int getHelpKey() {
        return 655;
    }

    @Override
    public final Object getPageName() {
        return "navigationDirectory";
    }
}
