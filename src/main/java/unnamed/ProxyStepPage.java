package unnamed;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

/**
 * A wizard step that shows a text and leads on to a fixed slot; its {@link #title} names it on the pages before.
 */
class ProxyStepPage extends OptionPage {
	public final String title;
	private final HelpPane textPane;
	private final int titleId, back, next;
	private final String[] helpPage;

	ProxyStepPage(final Wizard wizard, final int titleId, final int textId, final int back, final int next, final String[] helpPage) {
		super(wizard);
		this.titleId = titleId;
		this.back = back;
		this.next = next;
		this.helpPage = helpPage;
		// The title is read once here. updateStrings sets only the wizard title.
		title = Messages.get(titleId);
		textPane = new HelpPane(textId);
		wizard.addHelpPane(textPane);
		setLayout(new FormLayout("p:g", "p"));
		add(textPane, new CellConstraints().xy(1, 1));
	}

	@Override
	public int getPreviousPage() {
		return back;
	}

	@Override
	public int getNextPage() {
		return next;
	}

	@Override
	protected void updateStrings() {
		wizard.setTitle(-1, titleId);
	}

	@Override
	protected String[][] getOptionKeys() {
		// The one help page is the only row of option keys.
		return new String[][] { helpPage };
	}
}
