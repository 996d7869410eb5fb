/*
 * Wizard page that edits config.httpPort through one numeric field whose document listener is
 * built around this page. onShow calls updateValidity, which caches whether the field holds a port
 * and refreshes navigation only when that verdict changes; isComplete reports the cache.
 * getNextPage writes the port into config, saves the whole config and moves to page index 24.
 */
package unnamed;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.Color;

import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JTextField;

/**
 * Page for a single HTTP port; Next is enabled only while the field holds a port (1 to 65535).
 */
final class HttpPortPage extends OptionPage {
	private JEditorPane descriptionPane = new HelpPane();
	private JLabel portLabel;
	private JTextField portField;
	private boolean valid;

	HttpPortPage(final Wizard wizard) {
		super(wizard);
		final DocumentChangeListener listener = new DocumentChangeListener(this);

		portField = Dialogs.field(new PortDocument(config.httpPort), null, 5);
		portField.getDocument().addDocumentListener(listener);
		portLabel = new JLabel();
		portLabel.setForeground(Color.BLACK);
		portLabel.addMouseListener(new ClearFieldListener(portField));

		wizard.addHelpPane(descriptionPane);
		linkHelp(portLabel, descriptionPane);
		linkHelp(portField, descriptionPane);
		final CellConstraints constraints = new CellConstraints();
		setLayout(new FormLayout("p, 3dlu, p:g", "p, 15dlu, p"));
		add(descriptionPane, constraints.xyw(1, 1, 3));
		add(portLabel, constraints.xy(1, 3));
		add(portField, constraints.xy(3, 3));
	}

	@Override
	public final void onShow() {
		updateValidity();
		portField.grabFocus();
	}

	@Override
	public final int getPreviousPage() {
		return 25;
	}

	@Override
	public final boolean isComplete() {
		return valid;
	}

	@Override
	public final int getNextPage() {
		// Passes 8888 where updateValidity passes 0, so a field without a number is stored as 8888
		// rather than 0.
		config.httpPort = ((PortDocument) portField.getDocument())
				.getValue(8888);
		(new OptionStore()).save(config);
		return 24;
	}

	@Override
	public final void updateValidity() {
		// An empty field, 0 or a number past 65535 is no port.
		final int port = ((PortDocument) portField.getDocument()).getValue(0);
		final boolean flag = port > 0 && port <= 65535;
		// Comparing first means updateNavigation runs only on a change: typing "8" and then "80"
		// keeps flag true and triggers no refresh, while clearing the field flips it to false and
		// refreshes once.
		if (flag != valid) {
			valid = flag;
			wizard.updateNavigation();
		}
	}

	@Override
	protected final void updateStrings() {
		wizard.setTitle(-1, 747);
		texts.set(descriptionPane, 745);
		texts.set(portLabel, 749);
		texts.set(portField, -1, 749);
	}

	@Override
	protected final String[][] getOptionKeys() {
		return new String[][] { PageKeywords.optionsMenuPage, { "https" } };
	}
}
