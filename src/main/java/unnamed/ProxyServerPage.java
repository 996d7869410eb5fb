/*
 * Wizard page that edits config.proxyHost and config.proxyPort in two fields. onShow calls
 * updateValidity, whose cached result isComplete reports. getNextPage writes both values, fills in
 * defaults, saves the whole config and moves to page index 21. In pro mode the host field is
 * disabled and a titled notice panel appears below, though updateStrings fills that panel's texts
 * in every mode.
 */
package unnamed;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.jgoodies.forms.layout.RowSpec;

import java.awt.Color;

import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.text.Document;

/**
 * Page for a host and port pair; Next stays disabled until both fields hold text (in pro mode,
 * where the host field is disabled, until the port field does).
 */
final class ProxyServerPage extends OptionPage {
	private JEditorPane descriptionPane = new HelpPane();
	private JLabel serverLabel;
	private JLabel portLabel;
	private JTextField serverField;
	private JTextField portField;
	private FormPanel bottomPanel;
	private JEditorPane hintPane;
	private boolean valid;

	ProxyServerPage(final Wizard wizard) {
		super(wizard);
		final DocumentChangeListener listener = new DocumentChangeListener(this);

		serverField = Dialogs.field(null, null, 15);
		serverField.getDocument().addDocumentListener(listener);
		serverLabel = new JLabel();
		serverLabel.setForeground(Color.BLACK);
		serverLabel.addMouseListener(new ClearFieldListener(serverField));

		portField = Dialogs.field(new PortDocument(config.proxyPort), null, 5);
		portField.getDocument().addDocumentListener(listener);
		portLabel = new JLabel();
		portLabel.setForeground(Color.BLACK);
		portLabel.addMouseListener(new ClearFieldListener(portField));
		// Set after the listener is attached, so this text change reaches the listener just as a
		// typed edit would.
		serverField.setText(config.proxyHost);

		hintPane = new HelpPane();

		wizard.addHelpPane(descriptionPane);
		linkHelp(serverLabel, descriptionPane);
		linkHelp(serverField, descriptionPane);
		linkHelp(portLabel, descriptionPane);
		linkHelp(portField, descriptionPane);
		final CellConstraints constraints = new CellConstraints();
		// bottomPanel is always built and registered so updateStrings can fill it, but it is added
		// to the layout only in pro mode.
		final FormLayout layout3 = new FormLayout("p:g", "p");
		bottomPanel = new FormPanel(layout3);
		bottomPanel.add(hintPane, constraints.xy(1, 1));
		wizard.addHelpPane(bottomPanel);
		linkHelp(hintPane, bottomPanel);

		// Seven columns hold host label, host field, gap, port label and port field; the
		// description spans all seven and only the host field takes spare width.
		final FormLayout layout1 = new FormLayout("p, 3dlu, p:g, 4dlu, p, 3dlu, p:n", "p, 15dlu, p");
		setLayout(layout1);
		add(descriptionPane, constraints.xyw(1, 1, 7));
		add(serverLabel, constraints.xy(1, 3));
		add(serverField, constraints.xy(3, 3));
		add(portLabel, constraints.xy(5, 3));
		add(portField, constraints.xy(7, 3));
		if (LicenseManager.proMode) {
			// Appends rows 4 to 6 (15dlu gap, panel, 3dlu margin) so bottomPanel lands in row 5
			// across all columns.
			layout1.appendRow(RowSpec.decode("15dlu"));
			layout1.appendRow(RowSpec.decode("p"));
			layout1.appendRow(RowSpec.decode("3dlu"));
			add(bottomPanel, constraints.xyw(1, 5, 7));
			Wizard.setEnabled(serverLabel, false);
			Wizard.setEnabled(serverField, false);
		}
	}

	@Override
	public final void onShow() {
		updateValidity();
		portField.grabFocus();
	}

	@Override
	public final int getPreviousPage() {
		return 22;
	}

	@Override
	public final boolean isComplete() {
		return valid;
	}

	@Override
	public final int getNextPage() {
		config.proxyHost = Dialogs.readText(serverField);
		// An empty host, which can remain when the field is disabled in pro mode, is stored as the
		// loopback address.
		if (config.proxyHost.isEmpty())
			config.proxyHost = "127.0.0.1";
		// 8080 is the fallback passed to readPort for the port field.
		config.proxyPort = Dialogs.readPort(portField, 8080);
		(new OptionStore()).save(config);
		return 21;
	}

	@Override
	public final void updateValidity() {
		// The host is required only outside pro mode: an empty host with port "3128" gives true in
		// pro mode and false otherwise.
		final boolean flag = ((LicenseManager.proMode || Dialogs.textOrNull(serverField) != null) && Dialogs
				.textOrNull(portField) != null);
		if (flag != valid) {
			valid = flag;
			wizard.updateNavigation();
		}
	}

	@Override
	protected final void updateStrings() {
		wizard.setTitle(-1, 754);
		texts.set(descriptionPane, 752);
		texts.set(serverLabel, 750);
		texts.set(serverField, -1, 750);
		texts.set(portLabel, 749);
		texts.set(portField, -1, 749);
		bottomPanel.setTitle(779, 779);
		texts.set(hintPane, getNotice());
	}

	@Override
	protected final String[][] getOptionKeys() {
		return new String[][] { PageKeywords.optionsMenuPage,
				{ "proxyServer" } };
	}
}
