/*
 * Wizard page offering radio choices for four background jobs or none. onShow enables the job
 * choices only in ultimate mode, preselects one from the wizard preferences and, if a job ends up
 * selected, clicks Next itself. getNextPage then starts the matching thread and moves to page
 * index 39, while the none choice leads to page index 21 with no thread. getOptionKeys maps the
 * same selection to keyword arrays. Outside enterprise mode an extra titled notice panel is added
 * below.
 */
package unnamed;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.jgoodies.forms.layout.RowSpec;

import javax.swing.ButtonGroup;
import javax.swing.JEditorPane;
import javax.swing.JRadioButton;

final class ModePage extends OptionPage {
	private JEditorPane descriptionPane;
	private JRadioButton indexerButton;
	private JRadioButton updateButton;
	private JRadioButton noneButton;
	private JRadioButton mirrorButton;
	// neither grouped nor laid out; only linked to the help pane and enabled with the others
	private JRadioButton unusedButton;
	private JRadioButton convertButton;
	private FormPanel extraPanel = null;
	private JEditorPane extraPane = null;

	ModePage(final Wizard wizard) {
		super(wizard);
		descriptionPane = new HelpPane();
		indexerButton = new JRadioButton("", false);
		updateButton = new JRadioButton("", false);
		mirrorButton = new JRadioButton("", false);
		convertButton = new JRadioButton("", false);
		unusedButton = new JRadioButton("", false);
		noneButton = new JRadioButton("", true);
		noneButton.grabFocus();
		indexerButton.setOpaque(false);
		updateButton.setOpaque(false);
		mirrorButton.setOpaque(false);
		convertButton.setOpaque(false);
		unusedButton.setOpaque(false);
		noneButton.setOpaque(false);
		final ButtonGroup group = new ButtonGroup();
		group.add(indexerButton);
		group.add(updateButton);
		group.add(mirrorButton);
		group.add(convertButton);
		group.add(noneButton);
		wizard.addHelpPane(descriptionPane);
		linkHelp(indexerButton, descriptionPane);
		linkHelp(updateButton, descriptionPane);
		linkHelp(mirrorButton, descriptionPane);
		linkHelp(convertButton, descriptionPane);
		linkHelp(unusedButton, descriptionPane);
		linkHelp(noneButton, descriptionPane);
		final CellConstraints constraints = new CellConstraints();
		// Row 1 holds the description and rows 3, 5, 7 and 9 the four job buttons; the two 0px
		// rows add no space before the none button in row 13, and rows from 14 on exist only when
		// appended for the notice panel.
		final FormLayout layout = new FormLayout("f:p:g", "p, 10dlu, p, 10dlu, p, 10dlu, p, 10dlu, p, 10dlu, 0px, 0px,p");
		setLayout(layout);
		add(indexerButton, constraints.xy(1, 3));
		add(updateButton, constraints.xy(1, 5));
		add(mirrorButton, constraints.xy(1, 7));
		add(convertButton, constraints.xy(1, 9));
		add(descriptionPane, constraints.xy(1, 1));
		add(noneButton, constraints.xy(1, 13));
		if(!LicenseManager.enterpriseMode) {
			// Appends rows 14 to 16 (10dlu gap, panel, 3dlu margin) so the notice panel fits in
			// row 15.
			layout.appendRow(RowSpec.decode("10dlu"));
			layout.appendRow(RowSpec.decode("p"));
			layout.appendRow(RowSpec.decode("3dlu"));
			extraPane = new HelpPane();
			extraPanel = new FormPanel(new FormLayout("p:g", "p"));
			extraPanel.add(extraPane, constraints.xy(1, 1));
			add(extraPanel, constraints.xy(1, 15));
			// The panel itself is registered with the wizard, and extraPane is linked to the panel
			// rather than to descriptionPane.
			wizard.addHelpPane(extraPanel);
			linkHelp(extraPane, extraPanel);
		}
		noneButton.grabFocus();
	}

	@Override
	protected final void updateStrings() {
		wizard.setTitle(-1, 471);
		texts.set(descriptionPane, 470);
		texts.set(indexerButton, 469);
		texts.set(updateButton, 468);
		texts.set(mirrorButton, 467);
		texts.set(convertButton, 466);
		texts.set(noneButton, 465);
		// extraPanel is null in enterprise mode, so the notice is filled only when the panel was
		// built.
		if(extraPanel != null) {
			extraPanel.setTitle(779, 779);
			texts.set(extraPane, getNotice());
		}
	}

	@Override
	protected final String[][] getOptionKeys() {
		// The first selected job button wins; when noneButton is selected, the chain falls through
		// to the installationPage keys.
		if (indexerButton.isSelected())
			return new String[][] { PageKeywords.searchPage, { "index" } };
		else if (updateButton.isSelected())
			return new String[][] { PageKeywords.updatePage };
		else if (mirrorButton.isSelected())
			return new String[][] { PageKeywords.mirrorPage };
		else if (convertButton.isSelected())
			return new String[][] { PageKeywords.convertPage };
		else
			return new String[][] { PageKeywords.installationPage };
	}

	@Override
	public final void onShow() {
		final Preferences prefs = wizard.context.prefs;
		noneButton.grabFocus();
		final boolean ultimateMode = LicenseManager.ultimateMode;
		setEnabled(indexerButton, ultimateMode);
		setEnabled(updateButton, ultimateMode);
		setEnabled(mirrorButton, ultimateMode);
		setEnabled(convertButton, ultimateMode);
		setEnabled(unusedButton, ultimateMode);
		// Preferences are checked in a fixed order, so with both "update" and "mirror" set,
		// updateButton is chosen; outside ultimate mode nothing is preselected here.
		if (ultimateMode)
			if (prefs.isSet("indexer")) {
				indexerButton.setSelected(true);
				indexerButton.grabFocus();
			} else if (prefs.isSet("update")) {
				updateButton.setSelected(true);
				updateButton.grabFocus();
			} else if (prefs.isSet("mirror")) {
				mirrorButton.setSelected(true);
				mirrorButton.grabFocus();
			} else if (prefs.isSet("convert")) {
				convertButton.setSelected(true);
				convertButton.grabFocus();
			}
		// A job chosen from preferences or left from an earlier visit (selections persist in the
		// fields) makes the page advance on its own through a programmatic Next click. Otherwise,
		// in ultimate mode, indexer becomes the suggested choice without advancing.
		if (noneButton.isSelected()) {
			if (ultimateMode) {
				indexerButton.setSelected(true);
				indexerButton.grabFocus();
			}
		} else {
			wizard.nextButton.doClick();
		}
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
		if (noneButton.isSelected())
			return 21;
		final Preferences prefs = wizard.context.prefs;
		if (indexerButton.isSelected()) {
			new IndexerThread("", prefs).start();
		} else if (convertButton.isSelected()) {
			new ConvertThread("", prefs).start();
		} else if (updateButton.isSelected()) {
			new UpdateThread("", prefs).start();
		} else if (mirrorButton.isSelected()) {
			new MirrorThread("", prefs).start();
		}
		// 39 is returned right after start() is called, whichever job button was selected; each
		// thread receives an empty string and the shared prefs.
		return 39;
	}
}
