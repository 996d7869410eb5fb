/*
 * Wizard page that shows a localized text carrying a documentation link, plus one checkbox.
 * updateStrings builds the link and fills both widgets. On Next, getNextPage asks a two-choice
 * question; only when the second choice is picked does it optionally run a BackgroundTask and
 * advance to page index 38.
 */
package unnamed;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import javax.swing.JCheckBox;
import javax.swing.JEditorPane;

final class DocumentationPage extends OptionPage {
	private JEditorPane descriptionPane = new HelpPane(-2);
	private JCheckBox openDocsCheckBox = new JCheckBox();

	DocumentationPage(final Wizard wizard) {
		super(wizard);
		openDocsCheckBox.setOpaque(false);
		wizard.addHelpPane(descriptionPane);
		// Row 3 grows, so the checkbox in row 4 sits at the bottom above a 5dlu margin, away from
		// the description in row 1.
		setLayout(new FormLayout("p", "p, 10dlu, p:g, p,  5dlu"));
		final CellConstraints constraints = new CellConstraints();
		add(descriptionPane, constraints.xy(1, 1));
		add(openDocsCheckBox, constraints.xy(1, 4));
	}

	@Override
	public final void onShow() {
	}

	@Override
	public final boolean canGoBack() {
		// Back is offered only when the wizard holds a page at index 4, the same index
		// getPreviousPage returns.
		if (wizard.context.pages[4] != null)
			return true;
		return false;
	}

	@Override
	public final int getPreviousPage() {
		return 4;
	}

	@Override
	public final int getNextPage() {
		// The dialog hands back the chosen array element itself, so comparing with != against
		// choices[1] is an identity check on the second option.
		final String choices[] = { Messages.get(438), Messages.get(437) };
		if (texts.choose(this, 449, 450, choices, 0) != choices[1])
			return -2;
		if (openDocsCheckBox.isSelected()) {
			final BackgroundTask task = new BackgroundTask();
			task.mode = 2;
			// run() is called directly rather than started as a thread, so the call completes
			// before 38 is returned.
			task.run();
		}
		return 38;
	}

	@Override
	protected final void updateStrings() {
		wizard.setTitle(-1, 449);
		final Settings settings = config;
		final StringBuilder builder = new StringBuilder(70);
		builder.append("http://");
		settings.appendHost(builder);
		builder.append("/documentation/").append(LicenseManager.edition).append('/')
				.append(PageKeywords.protocolHttpsPage[settings.languageIndex]).append(".html");
		builder.append('#').append(PageKeywords.protocolHttpsAnchor[settings.languageIndex]);
		final String url = builder.toString();
		texts.set(descriptionPane, Messages.get(448, url), url);
		texts.set(openDocsCheckBox, 447);
	}

	@Override
	protected final String[][] getOptionKeys() {
		return new String[][] { PageKeywords.protocolHttpsPage };
	}
}
