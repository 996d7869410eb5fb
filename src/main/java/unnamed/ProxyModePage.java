/*
 * Wizard page with two radio choices; on Next the default choice goes to page index 21 and the
 * custom one to page index 23. Its description and default label show config's proxy description,
 * and the description also quotes the title of the ProxyStepPage at page index 21.
 */
package unnamed;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import javax.swing.ButtonGroup;
import javax.swing.JEditorPane;
import javax.swing.JRadioButton;

final class ProxyModePage extends OptionPage {
	private JEditorPane descriptionPane = new HelpPane();

	private JRadioButton defaultButton = new JRadioButton("", true);
	private JRadioButton customButton;

	ProxyModePage(final Wizard wizard) {
		super(wizard);
		defaultButton.setOpaque(false);
		customButton = new JRadioButton("", false);
		customButton.setOpaque(false);
		final ButtonGroup group = new ButtonGroup();
		group.add(defaultButton);
		group.add(customButton);

		wizard.addHelpPane(descriptionPane);
		linkHelp(defaultButton, descriptionPane);
		linkHelp(customButton, descriptionPane);
		setLayout(new FormLayout("p", "p, 20dlu, p, 3dlu, p"));
		final CellConstraints constraints = new CellConstraints();
		add(defaultButton, constraints.xy(1, 3));
		add(customButton, constraints.xy(1, 5));
		add(descriptionPane, constraints.xy(1, 1));
	}

	@Override
	public final void onShow() {
		// Each time the page is shown, the custom choice is selected, overriding the constructor's
		// default on defaultButton.
		customButton.setSelected(true);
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
			return 21;
		if (customButton.isSelected())
			return 23;
		// Reached only when neither button is selected.
		return -2;
	}

	@Override
	protected final void updateStrings() {
		wizard.setTitle(-2, 481);
		final String proxyAddress = config.getProxyDescription();
		// pages[21] must exist and be a ProxyStepPage, or this cast fails whenever strings are
		// updated.
		texts.set(descriptionPane, Messages.get(480, new String[] {
				((ProxyStepPage) (wizard.context.pages[21])).title, proxyAddress }), null);
		texts.set(defaultButton, Messages.get(479, proxyAddress));
		texts.set(customButton, 478);
	}

	@Override
	protected final String[][] getOptionKeys() {
		return new String[][] { PageKeywords.optionsMenuPage,
				{ "proxyServer" } };
	}
}
