/*
 * Swing options page for mirror settings that edits a MirrorSettings object through the inherited
 * settings field and adds mirror-specific controls to the general layout of FilterOptionsPanel.
 * buildGeneralPanel and createFilterArea create every mirror widget, so they must run before
 * loadFromConfig, saveToConfig or updateEnabledState touch them. loadFromConfig copies settings
 * into the widgets and saveToConfig copies them back, including the filter rules parsed from the
 * text area. The enabled state of each field follows two inputs: its paired checkbox, handled per
 * click in actionPerformed, and the readOnly flag of the settings, which updateEnabledState
 * combines with every checkbox.
 */
package unnamed;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.util.List;
import java.util.function.Consumer;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.SwingUtilities;

public final class MirrorOptionsPanel extends FilterOptionsPanel
{
	/**
	 * Each checkbox below is paired with a field, and for the white list and disable pairs also
	 * with a label, whose enabled state follows the checkbox.
	 */
	private JLabel matchLabel;
	private JCheckBox matchCheckBox;
	private JTextField matchField;
	private JCheckBox blackListCheckBox;
	private JTextField blackListField;
	private JCheckBox whiteListCheckBox;
	private JTextField whiteListField;
	private JLabel whiteListLabel;
	private JCheckBox disableCheckBox;
	private JTextField disableField;
	private JLabel disableLabel;
	private JCheckBox modeCheckBox;
	private JComboBox modeComboBox;
	/**
	 * Created by createFilterArea and holds the filter rules as text, which FilePageReader.parse
	 * turns into rules on save.
	 */
	private JTextArea filterTextArea;

	public MirrorOptionsPanel(BrowserWindow browser, Preferences preferences)
	{
		// The display name depends on AppFlags.mm3, while the config directory, file extension and
		// page keyword stay the same in both cases.
		super(AppFlags.mm3 ? "MM3-Mirror" : "Mirror", "config/mirror/", ".mirror", PageKeywords.mirrorPage, browser, preferences);
	}

	@Override
	public final void actionPerformed(ActionEvent ae)
	{
		// Sources are matched by identity, and any event not from one of the five mirror
		// checkboxes goes to the superclass handler. This path uses only the checkbox state, while
		// updateEnabledState also takes the readOnly flag into account.
		final Object source = ae.getSource();
		if (matchCheckBox == source)
		{
			setEnabledState(matchField, matchCheckBox.isSelected());
		}
		else if (blackListCheckBox == source)
		{
			setEnabledState(blackListField, blackListCheckBox.isSelected());
		}
		else if (whiteListCheckBox == source)
		{
			setEnabledState(whiteListField, whiteListCheckBox.isSelected());
			setEnabledState(whiteListLabel, whiteListCheckBox.isSelected());
		}
		else if (disableCheckBox == source)
		{
			setEnabledState(disableField, disableCheckBox.isSelected());
			setEnabledState(disableLabel, disableCheckBox.isSelected());
		}
		else if (modeCheckBox == source)
		{
			setEnabledState(modeComboBox, modeCheckBox.isSelected());
			setEnabledState(modeLabel, modeCheckBox.isSelected());
		}
		else
		{
			super.actionPerformed(ae);
		}
	}

	@Override
	protected final void refreshAfterLoad()
	{
		// After the inherited refresh, readOnly is set before updateEnabledState runs, so that
		// call sees enabled as false and disables every mirror checkbox, field, label and the
		// filter area. A DeferredRefresh is then queued on the event dispatch thread and runs
		// after the current event finishes.
		super.refreshAfterLoad();
		((MirrorSettings)settings).readOnly = true;
		updateEnabledState();
		SwingUtilities.invokeLater(new DeferredRefresh(this));
	}

	@Override
	protected final void initFilterSettings()
	{
		// Assigned before the superclass initialisation runs, so activeStyle already holds this
		// view during that call.
		activeStyle = loadView(173);
		super.initFilterSettings();
	}

	@Override
	protected final void createFilterArea()
	{
		// Preferred size is five rows by five columns; the area is later placed in a scroll pane
		// in the growing row 16 of the top panel.
		filterTextArea = new JTextArea(5, 5);
	}

	@Override
	protected final Component buildGeneralPanel()
	{
		// Any exception or error thrown while building is caught here, and the method then returns
		// null instead of a panel.
		try
		{
			// Called ahead of every use of inherited components such as descriptionArea,
			// reloadButton, headerField and urlField.
			super.initPanel();
			JTextPane introPane = createIntroPane();
			introPane.setText(Messages.get(282));
			// The viewport is painted white while the scroll pane itself stays transparent over
			// the panel background.
			JScrollPane scrollPane = new JScrollPane(descriptionArea);
			scrollPane.getViewport().setBackground(Color.WHITE);
			scrollPane.setOpaque(false);
			reloadButton.addActionListener(new ReloadListener(this));
			// Initial selection comes from the settings, and registering this panel as action
			// listener sends clicks to actionPerformed, which toggles the matching field.
			matchCheckBox = new JCheckBox(Messages.get(241), ((MirrorSettings)settings).matchEnabled);
			matchCheckBox.addMouseListener(mouseHandler);
			matchCheckBox.setOpaque(false);
			matchCheckBox.addActionListener(this);
			matchField = Dialogs.createField(new PortDocument(((MirrorSettings)settings).matchValue), null, 2);
			matchField.addMouseListener(mouseHandler);
			blackListCheckBox = new JCheckBox(Messages.get(238), ((MirrorSettings)settings).blackListEnabled);
			blackListCheckBox.addMouseListener(mouseHandler);
			blackListCheckBox.setOpaque(false);
			blackListCheckBox.addActionListener(this);
			blackListField = Dialogs.createField(new PortDocument(((MirrorSettings)settings).blackListValue), null, 4);
			blackListField.addMouseListener(mouseHandler);
			whiteListCheckBox = new JCheckBox(Messages.get(236), ((MirrorSettings)settings).whiteListEnabled);
			whiteListCheckBox.addMouseListener(mouseHandler);
			whiteListCheckBox.setOpaque(false);
			whiteListCheckBox.addActionListener(this);
			whiteListField = Dialogs.createField(new PortDocument(((MirrorSettings)settings).whiteListValue), null, 4);
			whiteListField.addMouseListener(mouseHandler);
			whiteListLabel = new JLabel(Messages.get(235));
			whiteListLabel.addMouseListener(mouseHandler);
			disableCheckBox = new JCheckBox(Messages.get(233), ((MirrorSettings)settings).disableEnabled);
			disableCheckBox.addMouseListener(mouseHandler);
			disableCheckBox.setOpaque(false);
			disableCheckBox.addActionListener(this);
			disableField = Dialogs.createField(new PortDocument(((MirrorSettings)settings).disableValue), null, 4);
			disableField.addMouseListener(mouseHandler);
			disableLabel = new JLabel(Messages.get(232));
			disableLabel.addMouseListener(mouseHandler);
			matchLabel = new JLabel(Messages.get(243));
			// Unlike the other widgets, the row label gets a ToggleMouseListener tied to the match
			// field and checkbox instead of the shared mouseHandler.
			matchLabel.addMouseListener(new ToggleMouseListener(this, matchField, matchCheckBox));
			// The list order fixes what modeIndex means: index 0 is the first message and index 1
			// the second, and saveToConfig stores the selected index as is.
			modeComboBox = new JComboBox(new String[] {Messages.get(225), Messages.get(224)});
			modeComboBox.setEditable(false);
			modeComboBox.setMaximumRowCount(2);
			modeComboBox.setOpaque(false);
			// The mouse handler goes on the combo's first child component, while focus events are
			// taken on the combo itself.
			modeComboBox.getComponent(0).addMouseListener(mouseHandler);
			modeComboBox.addFocusListener(focusHandler);
			// The checkbox has no text of its own, because modeLabel is placed next to it inside
			// modePanel.
			modeCheckBox = new JCheckBox("", ((MirrorSettings)settings).modeEnabled);
			modeCheckBox.addMouseListener(mouseHandler);
			modeCheckBox.setOpaque(false);
			modeCheckBox.addActionListener(this);
			modeRowLabel.addMouseListener(new ToggleMouseListener(this, modeLabel, modeCheckBox));
			// Uses the same message as the intro pane above.
			headerField.setText(Messages.get(282));
			final CellConstraints cc = new CellConstraints();
			FormLayout layout = new FormLayout("p:g", "p");
			FormPanel headerPanel = new FormPanel(layout);
			headerPanel.add(headerField, cc.xy(1, 1));
			headerPanel.setLayoutBounds(212, -1);
			// Columns: margin, right-aligned row labels, gap, left-aligned content, gap, growing
			// column, margin. Rows after the intro alternate a 3dlu gap with a centred
			// minimum-height row, giving content rows 2, 4, 6, 8, 10, 12, 14, the filter rules at 16
			// and the header at 18 after an 8dlu gap.
			layout = new FormLayout("3dlu, r:p, 2dlu, l:p, 2dlu, p:g,3dlu", "p, f:p:g, 3dlu, m:n, 3dlu, m:n, 3dlu, m:n, 3dlu, m:n, 3dlu, m:n, 3dlu, m:n, 3dlu, f:p:g, 8dlu, m:n");
			JPanel topPanel = new JPanel(layout);
			topPanel.setOpaque(false);
			// The intro spans columns 2 to 7; noteLabel is aligned right and top so it sits beside
			// the top of the growing description row.
			topPanel.add(introPane, cc.xyw(2, 1, 6));
			topPanel.add(noteLabel, cc.xy(2, 2, "r,t"));
			topPanel.add(scrollPane, cc.xyw(4, 2, 3));
			topPanel.add(urlLabel, cc.xy(2, 4));
			topPanel.add(urlField, cc.xyw(4, 4, 3));
			topPanel.add(limitLabel, cc.xy(2, 6));
			// The limit field occupies only column 4, centred horizontally and filled vertically,
			// leaving the growing column 6 to the reload button.
			topPanel.add(limitField, cc.xyw(4, 6, 1, "c,f"));
			topPanel.add(reloadButton, cc.xy(6, 6));
			// Four groups of checkbox, 1dlu gap and growing field, separated by 5dlu gaps; the
			// white list and disable groups each add a trailing label column, so their checkboxes
			// land at 9 and 14 and their labels at 12 and 17.
			layout = new FormLayout("p, 1dlu, p:g,    5dlu, p, 1dlu, p:g,    5dlu, p, 1dlu, p:g, p, 5dlu, p, 1dlu, p:g, p", "p");
			JPanel checkPanel = new JPanel(layout);
			checkPanel.setOpaque(false);
			checkPanel.add(matchCheckBox, cc.xy(1, 1));
			checkPanel.add(matchField, cc.xy(3, 1));
			checkPanel.add(blackListCheckBox, cc.xy(5, 1));
			checkPanel.add(blackListField, cc.xy(7, 1));
			checkPanel.add(whiteListCheckBox, cc.xy(9, 1));
			checkPanel.add(whiteListField, cc.xy(11, 1));
			checkPanel.add(whiteListLabel, cc.xy(12, 1));
			checkPanel.add(disableCheckBox, cc.xy(14, 1));
			checkPanel.add(disableField, cc.xy(16, 1));
			checkPanel.add(disableLabel, cc.xy(17, 1));
			topPanel.add(matchLabel, cc.xy(2, 8));
			topPanel.add(checkPanel, cc.xyw(4, 8, 3));
			// Columns 1, 3, 5, 7 and 9 hold the label, hour field, colon, minute field and suffix.
			layout = new FormLayout("p, 1dlu, p:g, 10dlu, p, 10dlu, p:g, 5dlu, p", "p");
			JPanel startTimePanel = new JPanel(layout);
			startTimePanel.setOpaque(false);
			startTimePanel.add(startTimeLabel, cc.xy(1, 1));
			startTimePanel.add(startHourField, cc.xy(3, 1));
			startTimePanel.add(startTimeColon, cc.xy(5, 1));
			startTimePanel.add(startMinuteField, cc.xy(7, 1));
			startTimePanel.add(startTimeSuffix, cc.xy(9, 1));
			topPanel.add(startTimeCheckBox, cc.xy(2, 10));
			topPanel.add(startTimePanel, cc.xyw(4, 10, 3));
			layout = new FormLayout("p, 1dlu, p:g, 5dlu, p", "p");
			JPanel modePanel = new JPanel(layout);
			modePanel.setOpaque(false);
			modePanel.add(modeCheckBox, cc.xy(1, 1));
			modePanel.add(modeLabel, cc.xy(3, 1));
			modePanel.add(modeComboBox, cc.xy(5, 1));
			topPanel.add(modeRowLabel, cc.xy(2, 12));
			topPanel.add(modePanel, cc.xyw(4, 12, 3));
			layout = new FormLayout("p, 10dlu, p", "p");
			JPanel cachePanel = new JPanel(layout);
			cachePanel.setOpaque(false);
			cachePanel.add(timeoutLabel, cc.xy(1, 1));
			cachePanel.add(timeoutField, cc.xy(3, 1));
			topPanel.add(cacheLabel, cc.xy(2, 14));
			topPanel.add(cachePanel, cc.xyw(4, 14, 3));
			topPanel.add(new JScrollPane(filterTextArea), cc.xyw(4, 16, 3));
			topPanel.add(headerPanel, cc.xyw(2, 18, 6));
			// The panel name is set to "general".
			topPanel.setName("general");
			return topPanel;
		}
		catch (Throwable ignored) { }
		return null;
	}

	@Override
	protected final void setComponentHelp(Component component)
	{
		// Components that match no branch leave helpText null, and null is still passed on to
		// showHelp.
		String helpText = null;
		if ((limitField == component) || (limitLabel == component) || (reloadButton == component))
		{
			helpText = Messages.get(272);
		}
		else if (matchLabel == component)
		{
			helpText = Messages.get(242);
		}
		else if (matchCheckBox == component)
		{
			helpText = Messages.get(240);
		}
		else if (matchField == component)
		{
			helpText = Messages.get(239);
		}
		else if ((blackListCheckBox == component) || (blackListField == component))
		{
			helpText = Messages.get(237);
		}
		else if ((whiteListCheckBox == component) || (whiteListField == component))
		{
			helpText = Messages.get(234);
		}
		else if ((disableCheckBox == component) || (disableField == component))
		{
			helpText = Messages.get(231);
		}
		else if ((modeCheckBox == component) || (modeComboBox == component))
		{
			// The mode help is filled with the state description and the formatted text of
			// modeLabel.
			helpText = Messages.get(228, new String[]{state.describe(), formatValue(modeLabel.getText())});
		}
		super.showHelp(component, helpText);
	}

	@Override
	protected final Component getHeaderComponent()
	{
		return createHeader(196);
	}

	@Override
	protected final void saveToConfig()
	{
		((MirrorSettings)settings).matchEnabled = matchCheckBox.isSelected();
		((MirrorSettings)settings).matchValue = ((PortDocument)matchField.getDocument()).valueOr(((MirrorSettings)settings).matchValue);
		((MirrorSettings)settings).blackListEnabled = blackListCheckBox.isSelected();
		((MirrorSettings)settings).blackListValue = ((PortDocument)blackListField.getDocument()).valueOr(((MirrorSettings)settings).blackListValue);
		((MirrorSettings)settings).whiteListEnabled = whiteListCheckBox.isSelected();
		((MirrorSettings)settings).whiteListValue = ((PortDocument)whiteListField.getDocument()).valueOr(((MirrorSettings)settings).whiteListValue);
		((MirrorSettings)settings).disableEnabled = disableCheckBox.isSelected();
		((MirrorSettings)settings).disableValue = ((PortDocument)disableField.getDocument()).valueOr(((MirrorSettings)settings).disableValue);
		((MirrorSettings)settings).modeEnabled = modeCheckBox.isSelected();
		((MirrorSettings)settings).modeIndex = modeComboBox.getSelectedIndex();
		// An empty parse result is stored as null, which refreshFilterText later treats as having
		// no rules and answers by showing the template text.
		List<MirrorFilter> rules = FilePageReader.parse(filterTextArea.getText());
		((MirrorSettings)settings).filterGroup.rules = rules.isEmpty() ? null : rules;
		// Runs after the mirror fields are written, so the inherited save sees the updated
		// settings.
		super.saveToConfig();
	}

	@Override
	protected final void loadFromConfig()
	{
		// setSelected does not fire an ActionEvent, so actionPerformed is not run here and the
		// field enabled states stay as they are until updateEnabledState runs.
		matchCheckBox.setSelected(((MirrorSettings)settings).matchEnabled);
		((PortDocument)matchField.getDocument()).setValue(((MirrorSettings)settings).matchValue);
		blackListCheckBox.setSelected(((MirrorSettings)settings).blackListEnabled);
		((PortDocument)blackListField.getDocument()).setValue(((MirrorSettings)settings).blackListValue);
		whiteListCheckBox.setSelected(((MirrorSettings)settings).whiteListEnabled);
		((PortDocument)whiteListField.getDocument()).setValue(((MirrorSettings)settings).whiteListValue);
		disableCheckBox.setSelected(((MirrorSettings)settings).disableEnabled);
		((PortDocument)disableField.getDocument()).setValue(((MirrorSettings)settings).disableValue);
		modeCheckBox.setSelected(((MirrorSettings)settings).modeEnabled);
		// JComboBox throws IllegalArgumentException for an index below -1 or beyond the list; with
		// two entries only -1, 0 and 1 are accepted, and -1 clears the selection.
		modeComboBox.setSelectedIndex(((MirrorSettings)settings).modeIndex);
		refreshFilterText();
		super.loadFromConfig();
	}

	final void refreshFilterText()
	{
		// The initial capacity is only a size hint and the builder grows past 500 characters as
		// needed.
		StringBuilder filterBuffer = new StringBuilder(500);
		// A non-null rule list is written by letting each rule append itself, so a non-null empty
		// list yields empty text instead of the template.
		if (((MirrorSettings)settings).filterGroup.rules != null)
		{
			((MirrorSettings)settings).filterGroup.rules.forEach((Consumer<MirrorFilter>) r -> r.appendTo(filterBuffer));
		}
		else
		{
			// With no rules, the area shows a template of one filter block with a match pattern
			// and empty black, white and disable lists.
			filterBuffer.append("[filter\n match=*.*.com/path/*/*.html\n black=[");
			filterBuffer.append("\n  \n ]\n white=[\n  \n ]\n disable=[\n  \n ]\n]\n");
		}
		filterTextArea.setText(filterBuffer.toString());
		// Moves the caret to the start so the view shows the first rule rather than the end of the
		// replaced text.
		filterTextArea.setCaretPosition(0);
	}

	@Override
	public final FilePageReader createReader()
	{
		// The reader is built from the source held in logContext.
		return new FileConfigReader(logContext.source);
	}

	@Override
	protected final Logger createReportLogger()
	{
		// Report output goes through a Logger bound to the browser window and named "mirror".
		return new Logger(browser, "mirror");
	}

	@Override
	public final void updateEnabledState()
	{
		super.updateEnabledState();
		// Each field and label is enabled only when the settings are not read-only and its
		// checkbox is selected. For example, with readOnly false and the black-list box checked
		// the black-list field is enabled, while with readOnly true every checkbox, field and the
		// filter area is disabled.
		boolean enabled = !((MirrorSettings)settings).readOnly;
		setEnabledState(matchCheckBox, enabled);
		setEnabledState(matchField, enabled && matchCheckBox.isSelected());
		setEnabledState(blackListCheckBox, enabled);
		setEnabledState(blackListField, enabled && blackListCheckBox.isSelected());
		setEnabledState(whiteListCheckBox, enabled);
		setEnabledState(whiteListField, enabled && whiteListCheckBox.isSelected());
		setEnabledState(whiteListLabel, enabled && whiteListCheckBox.isSelected());
		setEnabledState(disableCheckBox, enabled);
		setEnabledState(disableField, enabled && disableCheckBox.isSelected());
		setEnabledState(disableLabel, enabled && disableCheckBox.isSelected());
		setEnabledState(modeCheckBox, enabled);
		setEnabledState(modeComboBox, enabled && modeCheckBox.isSelected());
		setEnabledState(modeLabel, enabled && modeCheckBox.isSelected());
		setEnabledState(filterTextArea, enabled);
	}

	@Override
	protected final SettingsBase createSettings()
	{
		MirrorSettings settings = new MirrorSettings();
		// The endpoint is the string form of the item selected in state.choices, which must be a
		// ProxySettings instance and must not be null, or the cast or toString call throws.
		settings.endpoint = ((ProxySettings)state.choices.getSelectedItem()).toString();
		return settings;
	}
}
