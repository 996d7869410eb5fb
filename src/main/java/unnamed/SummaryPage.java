/*
 * Wizard page showing a confirmation text with config's proxy description. getNextPage asks once
 * for confirmation, then routes to page index 30 in ultimate mode or 31 otherwise.
 */
package unnamed;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import javax.swing.JEditorPane;

final class SummaryPage extends OptionPage {
	private JEditorPane descriptionPane;
	/**
	 * Set after the first confirmed Next, so later Next presses on this page instance skip the
	 * dialog.
	 */
	private boolean verified = false;

	SummaryPage(final Wizard wizard) {
		super(wizard);
		descriptionPane = new HelpPane(-2);
		wizard.addHelpPane(descriptionPane);
		setLayout(new FormLayout("p", "p"));
		final CellConstraints constraints = new CellConstraints();
		add(descriptionPane, constraints.xy(1, 1));
	}

	@Override
	public final void onShow() {
	}

	@Override
	public final int getPreviousPage() {
		return 27;
	}

	@Override
	public final int getNextPage() {
		if (!verified) {
			final String choices[] = { Messages.get(438), Messages.get(437) };
			// Any answer other than the second choice returns -2 and leaves verified false, so the
			// question is asked again next time.
			if (texts.choose(this, 457, 455, choices, 0) != choices[1])
				return -2;
			verified = true;
		}
		if (LicenseManager.ultimateMode)
			return 30;
		return 31;
	}

	@Override
	protected final void updateStrings() {
		wizard.setTitle(-1, 457);
		texts.set(descriptionPane, Messages.get(456, config.getProxyDescription()), null);
	}

	@Override
	protected final String[][] getOptionKeys() {
		return new String[][] { PageKeywords.installationPage };
	}
}
