/*
 * Edits a surf set's HTTP options: an enable box, a custom toggle paired with a two-entry choice
 * combo and a text field, and two further option boxes, all mapped onto ProxySettings fields.
 * loadSettings fills the widgets, saveSettings reads them back, and isModified compares the host's
 * current set with a given one. Only the custom toggle routes to this page's actionPerformed,
 * which updates enablement before asking the host to refresh its dirty state. The other widgets
 * report to the host's change or document listener.
 */
package unnamed;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JTextField;

final class HttpSettingsPage extends SettingsPage implements ActionListener
{
	private FormPanel topPanel;
	private FormPanel middlePanel;
	private FormPanel bottomPanel;
	private JCheckBox enabledCheck;
	private JCheckBox customCheck;
	private JComboBox modeCombo;
	private JTextField valueField;
	private JCheckBox upperOptionCheck;
	private JCheckBox lowerOptionCheck;
	private final ChoiceItem itemChoices[] = {
			new ChoiceOption(0, 807), new ChoiceOption(1, 806)
	};
	private HttpSettingsHost owner;

	HttpSettingsPage(HttpSettingsHost page)
	{
		super(page);
		owner = page;
	}

	@Override
	public final void actionPerformed(ActionEvent event)
	{
		updateFields();
		owner.host.updateDirtyState();
	}

	@Override
	protected final void buildUi()
	{
		enabledCheck = Dialogs.createCheckBox(owner.host.changeListener);
		// The custom box alone listens here because it is the one control that changes which other
		// fields are editable.
		customCheck = Dialogs.createCheckBox(this);
		modeCombo = new JComboBox(new ChoiceComboModel(0, itemChoices));
		modeCombo.addActionListener(owner.host.changeListener);
		modeCombo.setOpaque(false);
		valueField = Dialogs.createTextField(owner.host.documentListener);
		upperOptionCheck = Dialogs.createCheckBox(owner.host.changeListener);
		lowerOptionCheck = Dialogs.createCheckBox(owner.host.changeListener);
		CellConstraints cellConstraints = new CellConstraints();
		FormLayout formLayout1 = new FormLayout("p:g", "p");
		topPanel = new FormPanel(formLayout1);
		topPanel.add(enabledCheck, cellConstraints.xy(1, 1));
		FormLayout formLayout2 = new FormLayout("p, 3dlu, p, 3dlu, p:g", "p");
		middlePanel = new FormPanel(formLayout2);
		middlePanel.add(customCheck, cellConstraints.xy(1, 1));
		middlePanel.add(modeCombo, cellConstraints.xy(3, 1));
		middlePanel.add(valueField, cellConstraints.xy(5, 1));
		FormLayout formLayout3 = new FormLayout("p:g", "p, 3dlu, p");
		bottomPanel = new FormPanel(formLayout3);
		bottomPanel.add(upperOptionCheck, cellConstraints.xy(1, 1));
		bottomPanel.add(lowerOptionCheck, cellConstraints.xy(1, 3));
		FormLayout formLayout4 = new FormLayout("p:g", "p, p, 10dlu, p, 10dlu, p");
		contentPanel.setLayout(formLayout4);
		contentPanel.add(titleLabel, cellConstraints.xy(1, 1));
		contentPanel.add(topPanel, cellConstraints.xy(1, 2));
		contentPanel.add(middlePanel, cellConstraints.xy(1, 4));
		contentPanel.add(bottomPanel, cellConstraints.xy(1, 6));
	}

	/**
	 * The combo and text field are editable only while the custom box is selected; their values
	 * are still saved when it is not.
	 */
	private void updateFields()
	{
		boolean custom = customCheck.isSelected();
		Dialogs.setEnabled(modeCombo, custom);
		Dialogs.setEnabled(valueField, custom);
	}

	@Override
	protected final void saveSettings(ProxySettings settings)
	{
		settings.httpEnabled = enabledCheck.isSelected();
		// With two choices the stored index is 0 or 1.
		settings.nameIndex = modeCombo.getSelectedIndex();
		settings.appName = Dialogs.getText(valueField);
		settings.customEnabled = customCheck.isSelected();
		// trimName runs after appName and customEnabled are assigned, so it sees the values just
		// read from the form.
		settings.trimName();
		settings.upperOption = upperOptionCheck.isSelected();
		settings.lowerOption = lowerOptionCheck.isSelected();
	}

	@Override
	public final Object getTypeKey()
	{
		return "http";
	}

	@Override
	protected final void loadSettings(ProxySettings settings)
	{
		enabledCheck.setSelected(settings.httpEnabled);
		customCheck.setSelected(settings.customEnabled);
		// JComboBox.setSelectedIndex throws for an index below -1 or beyond the two entries, so
		// nameIndex must be 0, 1 or -1.
		modeCombo.setSelectedIndex(settings.nameIndex);
		// appName must not be null here, because trim is called on it directly.
		valueField.setText(settings.appName.trim());
		upperOptionCheck.setSelected(settings.upperOption);
		lowerOptionCheck.setSelected(settings.lowerOption);
		updateFields();
	}

	@Override
	public final boolean isModified(ProxySettings settings)
	{
		ProxySettings current = ((SurfSetDialog) owner.host).currentSet;
		// appName is compared by content through StringUtil.isEqual, since reference comparison
		// would flag equal strings as changed.
		modified = current.httpEnabled != settings.httpEnabled || current.customEnabled != settings.customEnabled || current.nameIndex != settings.nameIndex || !StringUtil.isEqual(current.appName, settings.appName) || current.lowerOption != settings.lowerOption || current.upperOption != settings.upperOption;
		return modified;
	}

	@Override
	public final void layoutComponents()
	{
		// The title embeds the resolved surf-set page text for the "http" key.
		layoutHelper.setText(titleLabel, Messages.format(813, textResolver.resolve(PageKeywords.surfSetPage, "http")), null);
		topPanel.setTextIds(812, 811);
		layoutHelper.setText(enabledCheck, 810);
		middlePanel.setTextIds(809, 808);
		layoutHelper.setText(customCheck,  - 1, 805);
		layoutHelper.setText(valueField, 804);
		bottomPanel.setTextIds(803, 802);
		layoutHelper.setText(upperOptionCheck, 801);
		layoutHelper.setText(lowerOptionCheck, 800);
	}

	@Override
	public final int getTitleId()
	{
		return 814;
	}

	@Override
	public final String toString()
	{
		return Messages.get(816);
	}

	@Override
	public final int getHelpId()
	{
		return 815;
	}
}
