/*
 * Settings sub-page holding one on/off switch of the surf set and a button that opens the list
 * editor. The kind number, 0, 1 or 2, chooses the title text, which switch of ProxySettings is
 * read and written, and which editor dialog opens.
 */
package unnamed;

import java.awt.Dialog;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JCheckBox;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

/**
 * Filter sub-page for the URL filters (0): a switch for the surf set and a button to the list editor.
 * The rules (1) and archival (2) pages are the same with another switch and editor.
 */
class FilterListPage extends SettingsPage implements ActionListener {
	/**
	 * 0 URL filters, 1 session rules, any other value archival rules.
	 */
	private final int kind;
	private JCheckBox enabledCheck;
	private JButton editButton;

	FilterListPage(final FilterPage page) {
		this(page, 0);
	}

	FilterListPage(final FilterPage page, final int kind) {
		super(page);
		this.kind = kind;
	}

	private int titleId() {
		return kind == 0 ? 869 : kind == 1 ? 860 : 876;
	}

	private boolean isEnabled(final ProxySettings s) {
		return kind == 0 ? s.filtersEnabled : kind == 1 ? s.rulesEnabled : s.advancedRulesEnabled;
	}

	@Override
	protected void buildUi() {
		enabledCheck = Dialogs.createCheckBox(page.host.changeListener);
		editButton = Dialogs.createButton(this);
		final CellConstraints cc = new CellConstraints();
		contentPanel.setLayout(new FormLayout("3dlu, p, 5dlu, p, p:g", "p, 5dlu, p"));
		contentPanel.add(titleLabel, cc.xyw(2, 1, 4));
		contentPanel.add(enabledCheck, cc.xy(2, 3));
		contentPanel.add(editButton, cc.xy(4, 3));
	}

	/**
	 * Kinds 0 and 2 go through their setters, and only when the value changed. Kind 1 assigns the
	 * field directly on every save.
	 */
	@Override
	protected void saveSettings(final ProxySettings s) {
		final boolean b = enabledCheck.isSelected();
		if (kind == 0 && s.filtersEnabled != b)
			s.setFiltersEnabled(b);
		else if (kind == 1)
			s.rulesEnabled = b;
		else if (kind == 2 && s.advancedRulesEnabled != b)
			s.setAdvancedRulesEnabled(b);
	}

	@Override
	protected void loadSettings(final ProxySettings s) {
		// The modified flag is cleared here; isModified sets it again.
		modified = false;
		enabledCheck.setSelected(isEnabled(s));
	}

	/**
	 * Compares the switch of the host dialog's current set with the given set and keeps the answer
	 * in modified. It does not read the check box.
	 */
	@Override
	public boolean isModified(final ProxySettings s) {
		return modified = isEnabled(((SurfSetDialog) page.host).currentSet) != isEnabled(s);
	}

	@Override
	public void layoutComponents() {
		layoutHelper.setText(titleLabel, titleId());
		layoutHelper.setText(enabledCheck, titleId());
		// The label and the check box share one text; the button adds an ellipsis to it.
		layoutHelper.setText(editButton, Messages.get(titleId()) + " …", null);
	}

	@Override
	public int getTitleId() {
		return titleId();
	}

	@Override
	public int getHelpId() {
		return titleId();
	}

	/** Opens the filter list editor of this page. */
	@Override
	public void actionPerformed(final ActionEvent e) {
		final Dialog d = page.host;
		// The dialog is only constructed; no reference to it is kept.
		if (kind == 0)
			new UrlFilterDialog(d, null);
		else if (kind == 1)
			new SessionFilterDialog(d, null);
		else
			new ArchivalFilterDialog(d, null);
	}
}
