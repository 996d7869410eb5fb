/*
 * Wizard page with three radio choices, the second of which is selected on each show. On Next, the
 * first goes to page index 24 and the second to 26. The third turns off config.options.enabled and
 * jumps directly through wizard.context.goTo, to 27 when page 18 exists and to 28 otherwise, then
 * returns -2. The description names the HttpsStepPage title at page index 24 and, like the first
 * label, the configured HTTP port.
 */
package unnamed;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import javax.swing.ButtonGroup;
import javax.swing.JEditorPane;
import javax.swing.JRadioButton;

final class ProxyTypePage extends OptionPage {
	private JEditorPane descriptionPane = new HelpPane();

	private JRadioButton defaultButton = new JRadioButton("", true);
	private JRadioButton secondButton;
	private JRadioButton thirdButton;

	ProxyTypePage(final Wizard wizard) {
		super(wizard);
		defaultButton.setOpaque(false);
		secondButton = new JRadioButton("", false);
		secondButton.setOpaque(false);
		thirdButton = new JRadioButton("", false);
		thirdButton.setOpaque(false);
		final ButtonGroup group = new ButtonGroup();
		group.add(defaultButton);
		group.add(secondButton);
		group.add(thirdButton);

		wizard.addHelpPane(descriptionPane);
		linkHelp(defaultButton, descriptionPane);
		linkHelp(secondButton, descriptionPane);
		linkHelp(thirdButton, descriptionPane);
		setLayout(new FormLayout("p", "p, 20dlu, p, 3dlu, p, 3dlu, p"));
		final CellConstraints constraints = new CellConstraints();
		add(defaultButton, constraints.xy(1, 3));
		add(secondButton, constraints.xy(1, 5));
		add(thirdButton, constraints.xy(1, 7));
		add(descriptionPane, constraints.xy(1, 1));
	}

	@Override
	public final void onShow() {
		secondButton.setSelected(true);
	}

	@Override
	public final boolean canGoBack() {
		return false;
	}

	@Override
	public final int getPreviousPage() {
		return -2;
	}

	@Override
	public final int getNextPage() {
		if (defaultButton.isSelected())
			return 24;
		if (secondButton.isSelected())
			return 26;
		if (thirdButton.isSelected()) {
			config.options.enabled = false;
			// The target is handed to goTo rather than returned, so getNextPage itself still
			// yields -2 on this path.
			wizard.context.goTo(wizard.context.pages[18] != null ? 27 : 28);
		}
		return -2;
	}

	@Override
	protected final void updateStrings() {
		wizard.setTitle(-2, 476);
		// pages[24] must hold an HttpsStepPage for this cast. httpPort is shown as plain decimal
		// text, so 8888 becomes "8888".
		texts.set(descriptionPane, Messages.get(475, new String[] {
				((HttpsStepPage) (wizard.context.pages[24])).title,
				Integer.toString(config.httpPort) }), null);
		texts.set(defaultButton, Messages.get(474, Integer.toString(config.httpPort)));
		texts.set(secondButton, 473);
		texts.set(thirdButton, 472);
	}

	@Override
	protected final String[][] getOptionKeys() {
		return new String[][] { PageKeywords.optionsMenuPage, { "https" } };
	}
}
