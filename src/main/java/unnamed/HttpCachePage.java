/*
 * Builds and drives a settings page for the cache options of a surf set, held in ProxySettings.
 * buildUi creates the widgets and nests them in FormLayout panels. loadSettings copies
 * ProxySettings fields into them and saveSettings copies them back, while isModified compares the
 * host dialog's current set with a given one. Changes from the mode combo and the advertising box
 * come back through actionPerformed, which recomputes enablement and asks the host to refresh its
 * dirty state; every other control reports straight to the host's change listener. Outside
 * enterprise mode the whole option area is built disabled and a note is shown.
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
import javax.swing.JPanel;
import javax.swing.JRadioButton;

final class HttpCachePage extends SettingsPage implements ActionListener
{
	private FormPanel topPanel;
	private JLabel modeLabel;
	private ChoiceComboBox modeCombo;
	private FormPanel modeRadioPanel;
	private JRadioButton[] modeRadios;
	private FormPanel optionsPanel;
	private JCheckBox advertisingCheck;
	private JCheckBox blockCheck;
	private JCheckBox hideCheck;
	private JCheckBox dropCheck;
	private FormPanel sessionPanel;
	private JEditorPane infoPane;
	private FormPanel infoPanel;
	private JEditorPane noteEditor;
	private PrefetchPage owner;

	HttpCachePage(PrefetchPage page)
	{
		super(page);
		owner = page;
	}

	/**
	 * This fires only for modeCombo and advertisingCheck, the two controls that decide which other
	 * widgets may be edited.
	 */
	@Override
	public final void actionPerformed(ActionEvent event)
	{
		updateEnabled();
		owner.host.updateDirtyState();
	}

	@Override
	protected final void buildUi()
	{
		modeLabel = new JLabel();
		modeCombo = new ChoiceComboBox(TitleIds.cacheModes);
		modeCombo.addActionListener(this);
		modeRadios = Dialogs.createRadioButtons(4, owner.host.changeListener);
		advertisingCheck = Dialogs.createCheckBox(this);
		blockCheck = Dialogs.createCheckBox(owner.host.changeListener);
		hideCheck = Dialogs.createCheckBox(owner.host.changeListener);
		dropCheck = Dialogs.createCheckBox(owner.host.changeListener);
		infoPane = Dialogs.createEditorPane(false, 0, 0);
		noteEditor = Dialogs.createEditorPane(false, 0, 0);
		CellConstraints cellConstraints = new CellConstraints();

		// Row groups 1, 3, 5 and 7 force the four radio rows to one shared height; the 3dlu rows
		// between them are gaps.
		FormLayout formLayout1;
		(formLayout1 = new FormLayout("p", "p, 3dlu, p, 3dlu, p, 3dlu, p")).setRowGroups(new int[][] {
		{
			1, 3, 5, 7
		}});
		modeRadioPanel = new FormPanel(formLayout1);
		modeRadioPanel.add(modeRadios[0], cellConstraints.xy(1, 1));
		modeRadioPanel.add(modeRadios[1], cellConstraints.xy(1, 3));
		modeRadioPanel.add(modeRadios[2], cellConstraints.xy(1, 5));
		modeRadioPanel.add(modeRadios[3], cellConstraints.xy(1, 7));
		FormLayout formLayout2;
		(formLayout2 = new FormLayout("10dlu, p", "p, 3dlu, p, 3dlu, p, 3dlu, p")).setRowGroups(new int[][] {
		{
			1, 3, 5, 7
		}});
		optionsPanel = new FormPanel(formLayout2);
		// The advertising box spans both columns while the other three boxes sit in column 2, so
		// they appear indented by the 10dlu first column beneath it.
		optionsPanel.add(advertisingCheck, cellConstraints.xyw(1, 1, 2));
		optionsPanel.add(hideCheck, cellConstraints.xy(2, 3));
		optionsPanel.add(blockCheck, cellConstraints.xy(2, 5));
		optionsPanel.add(dropCheck, cellConstraints.xy(2, 7));
		FormLayout formLayout3 = new FormLayout("p, 10dlu, p:g", "p");
		JPanel jpanel;
		(jpanel = new JPanel(formLayout3)).setOpaque(false);
		jpanel.add(modeRadioPanel, cellConstraints.xy(1, 1));
		jpanel.add(optionsPanel, cellConstraints.xy(3, 1));
		FormLayout formLayout4 = new FormLayout("p, 3dlu, p, p:g", "p, 10dlu, p");
		topPanel = new FormPanel(formLayout4);
		topPanel.add(modeLabel, cellConstraints.xy(1, 1));
		topPanel.add(modeCombo, cellConstraints.xy(3, 1));
		topPanel.add(jpanel, cellConstraints.xyw(1, 3, 4));
		FormLayout formLayout5 = new FormLayout("p:g", "p");
		sessionPanel = new FormPanel(formLayout5);
		sessionPanel.add(infoPane, cellConstraints.xy(1, 1));
		FormLayout formLayout6 = new FormLayout("p:g", "p");
		infoPanel = new FormPanel(formLayout6);
		infoPanel.add(noteEditor, cellConstraints.xy(1, 1));
		// Rows are the title, the top panel, a 15dlu gap and the session panel. Outside enterprise
		// mode three more rows are appended so the note panel lands in row 6.
		FormLayout contentLayout = new FormLayout("p:g", "p, p, 15dlu, p");
		contentPanel.setLayout(contentLayout);
		contentPanel.add(titleLabel, cellConstraints.xy(1, 1));
		contentPanel.add(topPanel, cellConstraints.xy(1, 2));
		contentPanel.add(sessionPanel, cellConstraints.xy(1, 4));
		if (!isEnterprise())
		{
			// outside enterprise mode the note is shown and all cache options stay disabled
			contentLayout.appendRow(RowSpec.decode("15dlu"));
			contentLayout.appendRow(RowSpec.decode("p"));
			contentLayout.appendRow(RowSpec.decode("3dlu"));
			contentPanel.add(infoPanel, cellConstraints.xy(1, 6));
			Dialogs.setEnabled(topPanel, false);
			Dialogs.setEnabled(modeLabel, false);
			Dialogs.setEnabled(modeCombo, false);
			Dialogs.setEnabled(jpanel, false);
			Dialogs.setEnabled(modeRadioPanel, false);
			Dialogs.setEnabled(modeRadios[0], false);
			Dialogs.setEnabled(modeRadios[1], false);
			Dialogs.setEnabled(modeRadios[2], false);
			Dialogs.setEnabled(modeRadios[3], false);
			Dialogs.setEnabled(optionsPanel, false);
			Dialogs.setEnabled(advertisingCheck, false);
			Dialogs.setEnabled(hideCheck, false);
			Dialogs.setEnabled(blockCheck, false);
			Dialogs.setEnabled(dropCheck, false);
		}
	}

	/**
	 * This runs only in enterprise mode; otherwise buildUi has disabled the controls and they stay
	 * disabled. Example: combo index 0 disables everything below it, while index 2 with
	 * advertising selected enables the radios and the advertising box but keeps block, hide and
	 * drop disabled.
	 */
	private void updateEnabled()
	{
		if (LicenseManager.enterpriseMode)
		{
			boolean enabled = modeCombo.getSelectedIndex() > 0;
			Dialogs.setEnabled(modeRadios[0], enabled);
			Dialogs.setEnabled(modeRadios[1], enabled);
			Dialogs.setEnabled(modeRadios[2], enabled);
			Dialogs.setEnabled(modeRadios[3], enabled);
			Dialogs.setEnabled(modeRadioPanel, enabled);
			Dialogs.setEnabled(advertisingCheck, enabled);
			Dialogs.setEnabled(optionsPanel, enabled);
			boolean dependentEnabled = enabled && !advertisingCheck.isSelected();
			Dialogs.setEnabled(blockCheck, dependentEnabled);
			Dialogs.setEnabled(hideCheck, dependentEnabled);
			Dialogs.setEnabled(dropCheck, dependentEnabled);
		}
	}

	@Override
	protected final void saveSettings(ProxySettings settings)
	{
		settings.retryCount = ((ChoiceModel) modeCombo.getModel()).selectedValue;
		// timeoutCount takes the position of the selected radio among the four.
		settings.timeoutCount = Dialogs.getSelectedIndex(modeRadios);
		settings.advertisingEnabled = advertisingCheck.isSelected();
		settings.hideEnabled = hideCheck.isSelected();
		settings.blockEnabled = blockCheck.isSelected();
		settings.dropEnabled = dropCheck.isSelected();
	}

	@Override
	protected final void loadSettings(ProxySettings settings)
	{
		// The cached flag is cleared first, and isModified recomputes it on the next comparison.
		modified = false;
		modeCombo.setSelectedIndex(settings.retryCount);
		// timeoutCount must lie in 0 to 3, the radio array's range; any other value throws before
		// the check boxes are loaded.
		modeRadios[settings.timeoutCount].setSelected(true);
		advertisingCheck.setSelected(settings.advertisingEnabled);
		hideCheck.setSelected(settings.hideEnabled);
		blockCheck.setSelected(settings.blockEnabled);
		dropCheck.setSelected(settings.dropEnabled);
		// updateEnabled runs last so enablement follows the values just loaded rather than the
		// previous set's.
		updateEnabled();
	}

	@Override
	public final boolean isModified(ProxySettings settings)
	{
		// The host must be a SurfSetDialog or the cast fails; its currentSet is the baseline each
		// field is compared against.
		ProxySettings current = ((SurfSetDialog) owner.host).currentSet;
		// All six fields that saveSettings writes are compared here.
		modified = current.retryCount != settings.retryCount || current.timeoutCount != settings.timeoutCount || current.advertisingEnabled != settings.advertisingEnabled || current.hideEnabled != settings.hideEnabled || current.blockEnabled != settings.blockEnabled || current.dropEnabled != settings.dropEnabled;
		return modified;
	}

	@Override
	public final boolean isEnterprise()
	{
		return LicenseManager.enterpriseMode;
	}

	@Override
	public final void layoutComponents()
	{
		layoutHelper.setText(titleLabel, 908);
		topPanel.setTextIds(907, 907);
		layoutHelper.setText(modeLabel, 906, 1040);
		layoutHelper.setText(modeCombo, 1040,  - 1);
		modeRadioPanel.setTextIds(905, 905);
		layoutHelper.setText(modeRadios[0], 904);
		layoutHelper.setText(modeRadios[1], 903);
		layoutHelper.setText(modeRadios[2], 902);
		layoutHelper.setText(modeRadios[3], 901);
		optionsPanel.setTextIds(900, 900);
		layoutHelper.setText(advertisingCheck, 899);
		layoutHelper.setText(blockCheck, 898);
		layoutHelper.setText(hideCheck, 897);
		layoutHelper.setText(dropCheck, 896);
		sessionPanel.setTextIds(742, 742);
		// The session text is built by formatting a message with the resolved title of the mirror
		// page.
		layoutHelper.setText(infoPane, Messages.format(895, textResolver.resolve(PageKeywords.mirrorPage, null)), null);
		infoPanel.setTextIds(779, 779);
		layoutHelper.setText(noteEditor, PrefetchPage.noteText());
	}

	@Override
	public final int getTitleId()
	{
		return 909;
	}

	@Override
	public final int getHelpId()
	{
		return 909;
	}
}
