/*
 * Builds the update page of the options dialog: a form with source, target folder, daily and
 * weekly interval fields, schedule and action controls, all bound to an UpdateConfig held in the
 * inherited config field. createContent creates the widgets, so it has to run before loadSettings
 * and saveSettings, which read and write them. loadSettings copies the config into the widgets and
 * shows the selected setting's folder, and saveSettings copies the widgets back. startUpdate
 * resolves the target folder, asks before writing into a non-empty folder, may ask for an
 * interval, and then queues an UpdateRunnable on the event thread. Which controls are enabled
 * depends on dirHidden, dirDisabled and the two interval check boxes.
 */
package unnamed;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.Color;
import java.awt.Component;
import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.SwingUtilities;
import javax.swing.text.Document;

/**
 * A <code>OptionPanel</code> for update settings.
 */

public final class CacheUpdatePanel extends OptionPanel 
{
	private JLabel     useDirLabel, infoLabel;

	JLabel dirLabel;

	JLabel dirPathLabel; JTextField dirField; JCheckBox useDirCheck;

	private JLabel dailyLabel;

	private JCheckBox dailyCheck, weeklyCheck;

	private JTextField dailyField, weeklyField; 

	IntervalListener dailyListener, weeklyListener;

	static SimpleDateFormat dateFormat 
	= new SimpleDateFormat ("yyyy.MM.dd HH:mm", Locale.GERMAN);

	// constructors ---------------------------

	/**
	 * Creates a new <code>CacheUpdatePanel</code>.
	 *
	 * @param   settings the current preferences.
	 */

	public CacheUpdatePanel (Preferences settings) 
	{
		super 
		(
			AppFlags.mm3 ? "MM3-Update" : "Update",
			"config/update/", ".update", 
			PageKeywords.updatePage, null, settings
		);
	}

	// init -----------------------------------

	/** @see OptionPanel#init() */
	@Override
	protected final void init ()
	{
		// Assigned before super.init() runs, so the inherited setup already sees this list.
		content = createList (174);
		
		super.init();
	}

	/** @see OptionPanel#createExtraControls() */
	@Override
	protected final void createExtraControls(){}

	// protected ------------------------------

	/** @see OptionPanel#createContent() */
	@Override
	protected final Component createContent() 
	{
		super.prepare();

		JTextPane descField = createDescriptionPane();

		descField.setText (Messages.get (283));

		infoLabel = new JLabel (Messages.get (256)); 

		infoLabel.addMouseListener (mouseTips);

		// directory -----

		dirLabel = new JLabel();
		dirLabel.addMouseListener (mouseTips);

		useDirCheck = new JCheckBox();
		useDirCheck.addMouseListener (mouseTips); useDirCheck.addFocusListener (focusTips);
		useDirCheck.setOpaque (false);
		// UseDirListener receives this panel, so toggling the box can act on the panel's folder
		// controls.
		useDirCheck.addActionListener (new UseDirListener (this));

		dirPathLabel = new JLabel();

		dirField = Dialogs.createTextField (null, "", 0);
		dirField.addMouseListener (mouseTips); dirField.addFocusListener (focusTips);

		// Kept in a field because updateTip reads its path and defaultPath to describe the folder
		// that will be used.
		dirChangeListener = new DirDocListener (this, dirField);

		dirField.getDocument().addDocumentListener (dirChangeListener);

		useDirLabel = new JLabel (Messages.get (254));

		// Both labels toggle the same field and check box, so a click on either text acts like a
		// click on the box.
		useDirLabel.addMouseListener (new ToggleMouseListener (this, dirField, useDirCheck));
		dirPathLabel.addMouseListener (new ToggleMouseListener (this, dirField, useDirCheck));

		browseButton.addActionListener (new BrowseListener (this));

		// intervals -----

		dailyCheck = new JCheckBox (Messages.get (270));

		dailyCheck.setOpaque (false);
		dailyCheck.addMouseListener (mouseTips);

		dailyField = Dialogs.createTextField (new IntervalDocument(), "", 15);
		dailyField.addMouseListener (mouseTips); dailyField.addFocusListener (focusTips);

		dailyListener = new IntervalListener (this, dailyField, 2, 267);

		// The listener is registered before setText("1d") below, so it is notified of that default
		// value like any typed value.
		dailyField.getDocument().addDocumentListener (dailyListener);

		// One listener instance serves both interval check boxes.
		DailyToggleListener toggler = new DailyToggleListener (this);

		dailyCheck.addActionListener (toggler);

		dailyField.setText ("1d");

		dailyLabel = new JLabel (Messages.get (271));

		dailyLabel.addMouseListener (mouseTips);

		dailyLabel.addMouseListener (new ToggleMouseListener (this, dailyField, dailyCheck));

		weeklyCheck = new JCheckBox (Messages.get (269));

		weeklyCheck.setOpaque (false);
		weeklyCheck.addMouseListener (mouseTips);

		weeklyField = Dialogs.createTextField (new IntervalDocument(), "", 15);
		weeklyField.addMouseListener (mouseTips); weeklyField.addFocusListener (focusTips);

		weeklyListener = new IntervalListener (this, weeklyField, 3, 266);

		weeklyField.getDocument().addDocumentListener (weeklyListener);

		weeklyCheck.addActionListener (toggler);

		weeklyField.setText ("1w");

		// layout -----

		setControlsEnabled (true);

		JScrollPane listScroll = new JScrollPane (list);

		listScroll.getViewport().setBackground (Color.WHITE);
		listScroll.setOpaque (false);

		noteArea.setText (Messages.get (283));

		// Cell positions use the panelLayout grid: column 2 holds the right-aligned labels, and
		// even rows 4 to 16 hold one control row each, separated by 3dlu gap rows; row 18 holds
		// the note.
		CellConstraints cc = new CellConstraints();

		FormLayout 

		noteLayout = new FormLayout 
		(
			"p:g", // columns
			"p"    // rows
		),

		panelLayout = new FormLayout
		(
			"3dlu, r:p, 2dlu, l:p, 2dlu, p, p:g, p, 3dlu", // columns

			"p, f:p:g, " +
			"3dlu,m:n,3dlu,m:n,3dlu,m:n,3dlu,m:n,3dlu,m:n,3dlu,m:n,3dlu,m:n," +
			"8dlu,m:n,8dlu"    // rows
		);

		FormLayout

		timeLayout = new FormLayout 
		(
			"p, 5dlu, p:g, 10dlu, p, 10dlu, p:g, 5dlu, p", // columns

			"p"   // row
		),

		daysLayout = new FormLayout
		(
			"p, p:g, 10dlu, p, p:g", // columns

			"p"   // row
		);

		FormLayout actionLayout = new FormLayout ("p, 10dlu, p", "p");

		FormPanel notePanel = new FormPanel (noteLayout, "0px, p:g, 0px", "min, 0px, p:g");

		notePanel.add (noteArea, cc.xy (1,1));
		notePanel.setWidthHint (212, -1);

		JPanel contentPane = new JPanel (panelLayout);

		contentPane.setOpaque (false);

		// xyw(2, 1, 8) spans the description across columns 2 through 9, the full width inside the
		// 3dlu margins.
		contentPane.add (descField, cc.xyw (2, 1, 8));
		contentPane.add (titleLabel, cc.xy (2, 2, "r,t"));
		contentPane.add (listScroll, cc.xyw (4, 2, 5));
		contentPane.add (sourceBox, cc.xy (2, 4));
		contentPane.add (sourceField, cc.xyw (3, 4, 2, "c,f"));
		contentPane.add (browseButton, cc.xyw (6, 4, 3));

		contentPane.add (infoLabel, cc.xy (2, 6));
		contentPane.add (dirLabel, cc.xyw (6, 6, 4));
		contentPane.add (useDirLabel, cc.xy (2, 8));
		contentPane.add (useDirCheck, cc.xy (4, 8));
		contentPane.add (dirPathLabel, cc.xy (6, 8));
		contentPane.add (dirField, cc.xyw (7, 8, 2));

		JPanel daysPanel = new JPanel (daysLayout); daysPanel.setOpaque (false);

		daysPanel.add (dailyCheck, cc.xy (1, 1)); daysPanel.add (dailyField, cc.xy (2, 1));
		daysPanel.add (weeklyCheck, cc.xy (4, 1)); daysPanel.add (weeklyField, cc.xy (5, 1));

		contentPane.add (dailyLabel, cc.xy (2, 10));
		contentPane.add (daysPanel, cc.xyw (4, 10, 5));

		JPanel timePanel = new JPanel (timeLayout); timePanel.setOpaque (false);

		timePanel.add (timeLabel, cc.xy (1, 1));
		timePanel.add (timeField, cc.xy (3, 1));
		timePanel.add (timeSeparator, cc.xy (5, 1));
		timePanel.add (minuteField, cc.xy (7, 1));
		timePanel.add (suffixLabel, cc.xy (9, 1));

		contentPane.add (timeCheckBox, cc.xy (2, 12));
		contentPane.add (timePanel, cc.xyw (4, 12, 5));

		contentPane.add (actionLabel, cc.xy (2, 14));
		contentPane.add (actionCombo, cc.xyw (6, 14, 3));

		JPanel actionPanel = new JPanel (actionLayout); actionPanel.setOpaque (false);

		actionPanel.add (extraCheck, cc.xy (1, 1)); actionPanel.add (extraField, cc.xy (3, 1));
		contentPane.add (extraLabel, cc.xy (2, 16));
		contentPane.add (actionPanel, cc.xyw (4, 16, 5));

		contentPane.add (notePanel, cc.xyw (2, 18, 8)); contentPane.setName("general");

		return contentPane;
	}

	/** @see OptionPanel#updateTip(Component) */
	@Override
	protected final void updateTip (Component source)
	{
		// Stays null when the source matches none of the branches, and that null is what is passed
		// to setTip.
		String tip = null;

		// Matches by identity, so only these exact component instances select a tip.
		if (sourceBox == source || sourceField == source || browseButton == source)
		{
			tip = Messages.get (273);
		} 	else
		if (dailyLabel == source)
		{
			tip = Messages.get (268);
		} else
		if (dailyField == source)
		{
			tip = dailyListener.tooltip();
		} 	else
		if (weeklyField == source)
		{
			tip = weeklyListener.tooltip();
		} 	else
		if (dailyCheck == source)
		{
			tip = describeInterval (265);
		} else
		if (weeklyCheck == source)
		{
			tip = describeInterval (264);
		} else
		if (infoLabel == source || dirLabel == source)
		{
			tip = Messages.get (255);
		} else
		if (useDirCheck == source)
		{
			tip = Messages.get (252);
		} else
		if (useDirLabel == source || dirPathLabel == source || dirField == source)
		{
			// Uses the path the folder listener tracks and falls back to its defaultPath when that
			// path is null.
			String targetDir = CacheUpdatePanel.this.dirChangeListener.path != null
			? CacheUpdatePanel.this.dirChangeListener.path
			: CacheUpdatePanel.this.dirChangeListener.defaultPath
			;

			tip = Messages.format (253, targetDir);
		}

		super.setTip (source, tip);
	}

	// looks up the interval matching the selected setting and formats it with the given message
	private static String describeInterval (int label)
	{
		// Reads the currently selected setting each time, so the text follows the selection rather
		// than the saved config.
		ProxySettings settings = (ProxySettings) state.choices.getSelectedItem();

		Interval interval;

		// Label 265 describes cacheSize; any other label describes limit.
		long value = label == 265 
		? settings.cacheSize 
		: settings.limit;

		// Walks MainWindow.intervals from index 14 down to 0, skips null slots, and formats the
		// first interval whose value equals the setting. With no match it returns an empty string.
		for (int i = 15; i > 0; )
		{
			if 
			(
				(interval = MainWindow.intervals[--i]) != null
				&& interval.value == value
			)
			{ return Messages.format (label, interval); }
		}

		return "";
	}

	/** @see OptionPanel#createCommandBar() */
	@Override
	protected final Component createCommandBar() 
	{
		return createButton (197);
	}

	/** @see OptionPanel#saveSettings() */
	@Override
	protected final void saveSettings()
	{
		((UpdateConfig) config).dailyEnabled = dailyCheck.isSelected();

		// An empty document value falls back to the raw field text, so text the document could not
		// turn into a value is still stored.
		String interval = dailyListener.document.getValue();

		((UpdateConfig) config).dailyInterval = interval.length() > 0 ? interval : dailyField.getText();

		((UpdateConfig) config).weeklyEnabled = weeklyCheck.isSelected();

		interval = weeklyListener.document.getValue();

		((UpdateConfig) config).weeklyInterval = interval.length() > 0 ? interval : weeklyField.getText();

		((UpdateConfig) config).dir = new File (dirLabel.getText().trim());

		((UpdateConfig) config).dirName = dirField.getText();

		super.saveSettings();
	}

	/** @see OptionPanel#loadSettings() */
	@Override
	protected final void loadSettings()
	{
		dailyCheck.setSelected (((UpdateConfig) config).dailyEnabled);

		dailyField.setText (((UpdateConfig) config).dailyInterval);

		weeklyCheck.setSelected (((UpdateConfig) config).weeklyEnabled);

		weeklyField.setText (((UpdateConfig) config).weeklyInterval);

		useDirCheck.setSelected (!((UpdateConfig) config).dirDisabled);

		// Runs after the check boxes are set, so each interval field's enabled state matches its
		// loaded box.
		setControlsEnabled (true);

		super.loadSettings();

		// Runs after super.loadSettings() and shows the selected setting's cache folder. It
		// also overwrites dirField with the saved dirName.
		showDirectory (state.selected);
	}

	/**
	 * Shows the setting's first directory, canonical when possible and otherwise as given. For
	 * /tmp/cache, dirLabel shows " /tmp/cache/" with a leading space and an added separator, and
	 * dirPathLabel shows the same text minus its last character, " /tmp/cache".
	 */
	final void showDirectory (ProxySettings settings)
	{
		File dir = settings.directories [0];

		String path;

		try { path = dir.getCanonicalPath(); }
		catch (IOException ex) { path = dir.toString(); }

		// The builder gets room for the leading space and one added separator.
		int length        = path.length();
		StringBuilder buf = new StringBuilder (length + 2).append (' ').append (path);

		final char last = path.charAt (length - 1);

		// A separator is appended only when the path does not already end with '/', '\\' or the
		// platform separator.
		if
		(
			last != '/' && last != '\\'
			&& last != File.separatorChar
		)
		{
			buf.append (File.separatorChar);
		}

		path = buf.toString();

		dirLabel.setText (path);

		dirPathLabel.setText (path.substring (0, path.length() - 1));

		dirField.setText (((UpdateConfig) config).dirName);
	}

	/** @see OptionPanel#startUpdate() */
	@Override
	protected final void startUpdate() 
	{
		// super.startUpdate() runs first; every later return only skips queuing the
		// UpdateRunnable.
		super.startUpdate();

		boolean overWrite = false;

		((UpdateConfig) config).resolvedDir = null;

		// The target is the trimmed dirPathLabel text and the dirName with its date patterns
		// expanded, joined as plain strings; canonicalization is attempted but a failure keeps the
		// joined path.
		if (!((UpdateConfig) config).dirDisabled)
		{
			((UpdateConfig) config).resolvedDir = new File
			(
				dirPathLabel.getText().trim() 
				+ expandDatePattern (((UpdateConfig) config).dirName));

			try
			{
				((UpdateConfig) config).resolvedDir = ((UpdateConfig) config).resolvedDir.getCanonicalFile();
			} catch (Exception ignored) { }

			String[] children;

			// Only an existing directory whose listing succeeds and holds at least one entry
			// triggers the question.
			if 
			(
				((UpdateConfig) config).resolvedDir.isDirectory() 
				&& (children = ((UpdateConfig) config).resolvedDir.list()) != null
				&& children.length > 0
			)
			{
				String[] options = 
				{
					Messages.get (245), 
					Messages.get (244), 
					Messages.get (996)
				};
				int choice;

				// The third option is preselected. YES continues without overwriting, NO continues
				// with overWrite set, and any other result, including closing the dialog, aborts
				// the update.
				if 
				(
					(choice = JOptionPane.showOptionDialog
					(
						this, 
						Messages.get (246), 
						Messages.get (247), 
						JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE,
						null, options, options [2] // default
					))
					!= JOptionPane.YES_OPTION
				)
				{
					if (choice == JOptionPane.NO_OPTION) { overWrite = true; }
					else { return; }
				}
			}
			ProxySettings settings = (ProxySettings) state.choices.getSelectedItem();

			// When daily updates are off and cacheSize holds exactly this value, the user must
			// pick an interval first; index 14 is the preselected entry.
			if
			(
				!((UpdateConfig) config).dailyEnabled
				&& settings.cacheSize == 290304000000L
			)
			{
				String message = Messages.get (171)
				, title = Messages.get (172);

				Object choice = JOptionPane.showInputDialog 
				(
					this, message, title, 
					JOptionPane.QUESTION_MESSAGE, null, 
					MainWindow.intervals, MainWindow.intervals [14]
				);
				
				// Cancelling the choice aborts the update; otherwise the picked interval's value
				// overwrites cacheSize on the selected setting.
				if (choice == null) { return; }
				
				settings.cacheSize = ((Interval) choice).value;
			}
		}
		// invokeLater defers the run until this event finishes, so the dialogs above have closed
		// first.
		SwingUtilities.invokeLater (new UpdateRunnable (this, overWrite));
	}

	// created by createContent()
	private DirChangeListener dirChangeListener;

	// replaces every [pattern] with the current date formatted by that pattern
	static String expandDatePattern (String source)
	{
		// null yields "" rather than an exception.
		if (source == null) { return ""; }

		// start marks the first character not yet copied to result; cursor is where the search for
		// the next '[' begins.
		int cursor, end, start = cursor = 0;

		String result = "";

		// Stops when no '[' remains or the last '[' has no ']' after it; that trailing text is
		// then copied unchanged by the final append.
		while
		(
			(cursor = source.indexOf ('[', cursor)) != -1
			&& (end = source.indexOf (']', cursor)) != -1
		)
		{
			try
			{
				String substring = source.substring (cursor + 1, end);

				// SimpleDateFormat throws for an illegal pattern, such as one containing the
				// letter q. The catch then advances cursor by one, so that bracket stays as
				// literal text and the search continues after it.
				SimpleDateFormat format = new SimpleDateFormat (substring, Locale.ENGLISH);

				Date date = new Date();

				substring = format.format (date);

				// For "log-[yyyy]", the text before '[' is copied and "[yyyy]" is replaced by the
				// current four-digit year.
				result += source.substring (start, cursor) + substring;

				start = (cursor = end + 1);
			} catch (Exception ex) { ++cursor; }
		}
		return result += source.substring (start);
	}

	/** @see OptionPanel#refreshState() */
	@Override
	public final void refreshState()
	{
		super.refreshState();

		// A hidden folder option disables the use-folder box and, through setControlsEnabled,
		// every dependent control.
		boolean force = !((UpdateConfig) config).dirHidden;

		setEnabledFor (useDirCheck, force);

		setControlsEnabled (force);
	}

	final void setControlsEnabled (boolean force)
	{
		// A disabled folder also disables the schedule and action controls, whatever force is
		// passed in.
		force &= !((UpdateConfig) config).dirDisabled;

		setEnabledFor (dirPathLabel, force);
		setEnabledFor (dirField, force);

		setEnabledFor (dailyLabel, force);
		setEnabledFor (dailyCheck, force);
		// Each interval field needs force and its own check box to be selected.
		setEnabledFor (dailyField, force && dailyCheck.isSelected());
		setEnabledFor (weeklyCheck, force);
		setEnabledFor (weeklyField, force && weeklyCheck.isSelected());
		setEnabledFor (timeCheckBox, force);
		setEnabledFor (timeLabel, force);
		setEnabledFor (force);
		setEnabledFor (actionLabel, force);
		setEnabledFor (actionCombo, force);
	}

	// implementation ----------------------------------------------------------

	/** @see OptionPanel#createTask() */
	@Override
	public final Task createTask() 
	{
		return new UpdateTask (logContext.source);
	}

	/** @see OptionPanel#createLogger() */
	@Override
	protected final Logger createLogger() 
	{
		return new Logger (baseName, "update");
	}

	/** @see OptionPanel#createConfig() */
	@Override
	protected final SettingsBase createConfig() 
	{
		// A fresh config takes its folder from the first directory of the selected setting and its
		// display name from that setting's toString().
		UpdateConfig config = new UpdateConfig();

		ProxySettings selected = (ProxySettings) state.choices.getSelectedItem();

		config.dir  = selected.directories [0];
		
		config.displayName = selected.toString();
 
		return config;
	}
}
