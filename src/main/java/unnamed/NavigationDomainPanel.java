/*
 * An options section for editing a domain name and suffix, an optional redirect host, three
 * numeric port values, a flag and a note. buildComponents lays these out in header, options and
 * ports subpanels, plus a notice subpanel in pro mode. Text edits are reported to owner.editor's
 * document listener. collectValues copies the widgets into a Settings object and rebuilds its
 * combined domain, and applyValues does the reverse. isChanged compares a collected Settings with
 * currentSettings and records the result in super.changed.
 */
package unnamed;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.jgoodies.forms.layout.RowSpec;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBox;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JTextField;

final class NavigationDomainPanel extends BaseOptionsPanel implements ActionListener {
    private FormPanel   headerPanel;
    private FormPanel   optionsPanel;
    private FormPanel   portsPanel;
    private JLabel      domainLabel;
    private JLabel      redirectLabel;
    private JTextField  domainField;
    private JTextField  suffixField;
    private JTextField  redirectField;
    private JCheckBox   enabledCheckBox;
    private JLabel      firstLabel;
    private JLabel      secondLabel;
    private JLabel      thirdLabel;
    private JTextField  firstPortField;
    private JCheckBox   flagCheckBox;
    private JLabel      fourthLabel;
    private JLabel      fifthLabel;
    private JLabel      sixthLabel;
    private JTextField  secondPortField;
    private JLabel      seventhLabel;
    private JLabel      eighthLabel;
    private JTextField  thirdPortField;
    private JLabel      ninthLabel;
    private JTextField  noteField;
    private FormPanel   noticePanel;
    private JEditorPane noticeEditor;

    private OptionsPane owner;


    NavigationDomainPanel(OptionsPane owner) {
        super(owner);
        this.owner = owner;
    }


    @Override
    public final void actionPerformed(ActionEvent event) {
        // The redirect field is enabled exactly when the checkbox is selected, and then the editor
        // is notified of the change. setSelected in applyValues fires no ActionEvent, so this runs
        // only on clicks.
        Dialogs.setEnabled(redirectField, enabledCheckBox.isSelected());
        owner.editor.fireChanged();
    }


    @Override
    protected final void buildComponents() {
        ClearFieldListener clearer;
        FormLayout       layout;
        CellConstraints  cc;

        domainLabel = new JLabel();
        domainField = Dialogs.createTextField(new NameDocument(), null,
                                5, owner.editor.documentListener);
        suffixField = Dialogs.createTextField(new NameDocument(), null,
                                5, owner.editor.documentListener);

        redirectLabel = new JLabel();
        redirectField = Dialogs.createTextField(new NameDocument(), null,
                                  5, owner.editor.documentListener);
        enabledCheckBox = Dialogs.createCheckBox(this);
        // The redirect label's mouse listener is given both the redirect field and the enabling
        // checkbox.
        clearer = new ClearFieldListener(redirectField, enabledCheckBox);
        redirectLabel.addMouseListener(clearer);

        firstLabel   = new JLabel();
        secondLabel  = new JLabel();
        thirdLabel   = new JLabel();
        // The PortDocument arguments 100, 200 and 500 match the fallback values collectValues
        // passes to getInt for the same fields.
        firstPortField = Dialogs.createTextField(new PortDocument(100), null,
                                   10, owner.editor.documentListener);
        // A single listener is shared by the three labels surrounding the first port field.
        clearer = new ClearFieldListener(firstPortField);
        firstLabel.addMouseListener(clearer);
        secondLabel.addMouseListener(clearer);
        thirdLabel.addMouseListener(clearer);

        // The flag checkbox reports to the editor's action listener directly, not to this panel,
        // so toggling it does not touch the redirect field.
        flagCheckBox  = Dialogs.createCheckBox(owner.editor.actionListener);
        fourthLabel   = new JLabel();
        fifthLabel    = new JLabel();
        sixthLabel    = new JLabel();
        secondPortField = Dialogs.createTextField(new PortDocument(200),
                                    null, 10, owner.editor.documentListener);
        clearer = new ClearFieldListener(secondPortField);
        fourthLabel.addMouseListener(clearer);
        fifthLabel.addMouseListener(clearer);
        sixthLabel.addMouseListener(clearer);

        seventhLabel  = new JLabel();
        thirdPortField = Dialogs.createTextField(new PortDocument(500),
                                   null, 10, owner.editor.documentListener);
        eighthLabel   = new JLabel();
        clearer = new ClearFieldListener(thirdPortField);
        seventhLabel.addMouseListener(clearer);
        eighthLabel.addMouseListener(clearer);

        ninthLabel = new JLabel();
        noteField  = Dialogs.createTextField(new TextDocument(), null,
                               10, owner.editor.documentListener);
        clearer    = new ClearFieldListener(noteField);
        ninthLabel.addMouseListener(clearer);

        cc = new CellConstraints();
        // The header row holds the domain label, name field, a literal ".", suffix field, a 20dlu
        // gap, then the redirect label, checkbox and field.
        layout = new FormLayout(
                     "p, p, p, p,"
                     +" 20dlu,"
                     +" p, p, p",
                     "p");
        headerPanel = new FormPanel(layout);
        headerPanel.add(domainLabel, cc.xy(1, 1));
        headerPanel.add(domainField, cc.xy(2, 1));
        headerPanel.add(new JLabel("."), cc.xy(3, 1));
        headerPanel.add(suffixField,     cc.xy(4, 1));
        headerPanel.add(redirectLabel,   cc.xy(6, 1));
        headerPanel.add(enabledCheckBox, cc.xy(7, 1));
        headerPanel.add(redirectField,   cc.xy(8, 1));

        cc = new CellConstraints();
        layout = new FormLayout(
                     "p, p,"
                     +" 3dlu,"
                     +" p,"
                     +" 3dlu,"
                     +" p:g",
                     "p, p,"
                     +" 5dlu,"
                     +" p");
        // Row groups give rows 1, 2 and 4 equal height, so the checkbox row matches the two port
        // rows.
        layout.setRowGroups(new int[][] {{1, 2, 4}});
        optionsPanel = new FormPanel(layout);
        optionsPanel.add(firstLabel,      cc.xy(1, 1));
        optionsPanel.add(secondLabel,     cc.xy(2, 1));
        optionsPanel.add(firstPortField,  cc.xy(4, 1));
        optionsPanel.add(thirdLabel,      cc.xy(6, 1));
        // The checkbox spans columns 2 to 6 of row 2, under the first port line.
        optionsPanel.add(flagCheckBox,    cc.xyw(2, 2, 5));
        optionsPanel.add(fourthLabel,     cc.xy(1, 4));
        optionsPanel.add(fifthLabel,      cc.xy(2, 4));
        optionsPanel.add(secondPortField, cc.xy(4, 4));
        optionsPanel.add(sixthLabel,      cc.xy(6, 4));

        cc = new CellConstraints();
        layout = new FormLayout(
                     "r:p, 3dlu, p, 3dlu, p:g",
                     "p, 3dlu, p");
        // The port row and the note row are kept at equal height.
        layout.setRowGroups(new int[][] {{1, 3}});
        portsPanel = new FormPanel(layout);
        portsPanel = new FormPanel(layout);
        portsPanel.add(seventhLabel,  cc.xy(1, 1));
        portsPanel.add(thirdPortField,cc.xy(3, 1));
        portsPanel.add(eighthLabel,   cc.xy(5, 1));
        portsPanel.add(ninthLabel,    cc.xy(1, 3));
        portsPanel.add(noteField,     cc.xy(3, 3));

        // The notice subpanel is always built but placed only in pro mode. It reuses the ports
        // panel's constraints object.
        noticeEditor = Dialogs.createEditorPane(false, 0, 0);
        layout = new FormLayout("p:g", "p");
        noticePanel = new FormPanel(layout);
        noticePanel.add(noticeEditor, cc.xy(1, 1));

        cc = new CellConstraints();
        layout = new FormLayout("p:g",
                                "p, p, 10dlu, p, 10dlu, p");
        super.panel.setLayout(layout);
        super.panel.add(super.titleLabel, cc.xy(1, 1));
        super.panel.add(headerPanel, cc.xy(1, 2));
        super.panel.add(optionsPanel, cc.xy(1, 4));
        super.panel.add(portsPanel, cc.xy(1, 6));

        // In pro mode the layout gains a 15dlu gap, content row 8 and a 3dlu margin, and the flag
        // checkbox is disabled.
        if (LicenseManager.proMode) {
            layout.appendRow(RowSpec.decode("15dlu"));
            layout.appendRow(RowSpec.decode("p"));
            layout.appendRow(RowSpec.decode("3dlu"));
            super.panel.add(noticePanel, cc.xy(1, 8));
            Dialogs.setEnabled(flagCheckBox, false);
        }
    }


    @Override
    protected final void collectValues(Settings settings) {
        settings.domainName       = Dialogs.getText(domainField);
        settings.domainSuffix      = Dialogs.getText(suffixField);
        settings.redirectEnabled  = enabledCheckBox.isSelected();
        settings.redirectHost = Dialogs.getText(redirectField);

        // Called after name and suffix are stored and before isChanged compares settings.domain,
        // which it builds from those two fields.
        settings.updateDomain();

        // Each port falls back to 100, 200 or 500 when getInt cannot use the field text.
        settings.firstPort     = Dialogs.getInt(firstPortField,   100);
        settings.flag   = flagCheckBox.isSelected();
        settings.secondPort    = Dialogs.getInt(secondPortField, 200);
        settings.thirdPort     = Dialogs.getInt(thirdPortField,  500);
        settings.note       = Dialogs.getText(noteField);
    }


    @Override
    protected final void applyValues(Settings settings) {
        domainField.setText(settings.domainName);
        suffixField.setText(settings.domainSuffix);
        enabledCheckBox.setSelected(settings.redirectEnabled);
        redirectField.setText(settings.redirectHost);

        Dialogs.setInt(firstPortField,   settings.firstPort);
        flagCheckBox.setSelected(settings.flag);
        Dialogs.setInt(secondPortField, settings.secondPort);
        Dialogs.setInt(thirdPortField,  settings.thirdPort);
        noteField.setText(settings.note);
    }


    @Override
    public final boolean isChanged(Settings settings) {
        boolean changed;

        // The name and suffix are compared only through the combined domain, which is why
        // collectValues rebuilds it first. The note goes through StringUtil.equal, while the
        // redirect host uses equals on the current value.
        changed = (  (!currentSettings.domain.equals(settings.domain))
                     ||   (currentSettings.redirectEnabled != settings.redirectEnabled)
                     || (! currentSettings.redirectHost.equals(settings.redirectHost))
                     || (  currentSettings.firstPort != settings.firstPort)
                     ||    currentSettings.flag != settings.flag
                     || (  currentSettings.secondPort != settings.secondPort)
                     || (  currentSettings.thirdPort  != settings.thirdPort)
                     || (! StringUtil.equal(currentSettings.note, settings.note)));

        // The result is stored on the base class as well as returned.
        super.changed = changed;
        return changed;
    }


    @Override
    public final void applyLabels() {
        // The title embeds the navigation page link and the current domain.
        dialogs.setText(super.titleLabel,
                       Messages.format(680, new String[] {
                                    currentSettings.getPageLink(PageKeywords.navigationPage, "domain"),
                                    currentSettings.domain }),
                       null);
        headerPanel.setTitle(679, 679);
        dialogs.setText(domainLabel, 678);
        dialogs.setText(domainField, 677);
        dialogs.setText(suffixField, 676);
        dialogs.setText(redirectLabel, 675);
        dialogs.setText(enabledCheckBox, -1, 674);
        dialogs.setText(redirectField, 673);

        optionsPanel.setTitle(672, 672);
        dialogs.setText(firstLabel, 671, 670);
        dialogs.setText(secondLabel, 669, 670);
        dialogs.setText(thirdLabel, 668, 670);
        dialogs.setText(firstPortField, 670, 667, 670);
        dialogs.setText(flagCheckBox, 666, 665);
        dialogs.setText(fourthLabel, 664, 662);
        dialogs.setText(fifthLabel, 669, 662);
        dialogs.setText(sixthLabel, 668, 662);
        dialogs.setText(secondPortField, 662, 663, 662);

        portsPanel.setTitle(661, 660);
        dialogs.setText(seventhLabel, 659);
        dialogs.setText(eighthLabel, 668);
        dialogs.setText(thirdPortField, -1, 658);
        dialogs.setText(ninthLabel, 657);
        dialogs.setText(noteField, -1, 657);

        noticePanel.setTitle(779, 779);
        // The notice text is set even when the notice subpanel was not added.
        dialogs.setText(noticeEditor, OptionsPane.getNotice());
    }


    @Override
    public final int getTitleKey() {
        return 682;
    }


    @Override
    public final int getHelpKey() {
        return 681;
    }


    @Override
    public final Object getPageName() {
        return "navigationDomain";
    }
}
