/*
 * A wizard page where the user picks a cache folder and the choice is checked before the wizard
 * moves on. The text field starts with the first remembered folder, or else the default archive
 * directory, and a directory chooser can overwrite it. getNextPage canonicalizes the entered path
 * and refuses the program directory. It asks for confirmation when the path is long. Only when
 * both checks pass does it move the folder to the front of the remembered list, save the settings
 * and return page 19. The refusal paths return -2.
 */
package unnamed;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JEditorPane;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.text.Document;

/**
 * A wizard page for entering the cache folder.
 */
final class CacheFolderPanel extends OptionPage implements ActionListener {
    private JEditorPane descriptionEditor;
    private JLabel      pathLabel;
    private JTextField  pathField;
    private JButton     browseButton;
    private boolean readOnly;


    /**
     * Creates a new panel populated with the widgets
     * for entering the cache folder.
     */
    CacheFolderPanel(Wizard owner) {
        super(owner);

        // Copied once at construction; its only reader is canGoBack.
        readOnly = owner.options.readOnly;

        /* create widgets */
        descriptionEditor = new HelpPane();
        pathLabel    = new JLabel();
        pathField  = Dialogs.createTextField(null, null, 25);
        // A null or empty remembered list falls back to cacheArchiveDir.
        if (Settings.current.archiveFiles != null && Settings.current.archiveFiles.length > 0) {
            pathField.setText(Settings.current.archiveFiles[0].toString());
        } else {
        	pathField.setText(Settings.current.cacheArchiveDir.toString());
        }
        browseButton   = Dialogs.createButton(this);

        super.wizard.addHelpPane(descriptionEditor);

        /* arrange widgets in layout */
        linkHelp(pathLabel, descriptionEditor);
        linkHelp(pathField, descriptionEditor);
        linkHelp(browseButton, descriptionEditor);
        // Five columns hold label, gap, growing field, gap and button. The description spans all
        // five in row 1, and the input line sits in row 3 after a 20dlu gap.
        setLayout(new FormLayout(
                      /* columns */
                      "p,"
                      +" 4dlu,"
                      +" p:g,"
                      +" 4dlu,"
                      +" p",
                      /* rows */
                      "p,"
                      +" 20dlu,"
                      +" p"));
        CellConstraints cc = new CellConstraints();
        add(descriptionEditor, cc.xyw(1, 1, 5));
        add(pathLabel, cc.xy(1, 3));
        add(pathField, cc.xy(3, 3));
        add(browseButton, cc.xy(5, 3));
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected final String[][] getOptionKeys() {
        return new String[][] {
                   PageKeywords.surfSetPage,
                   new String[] { "cacheArchive" }
               };
    }


    @Override
    public final void actionPerformed(ActionEvent event) {
    	File currentDirectory = new File(Dialogs.getText(pathField));
        JFileChooser chooser;
        File selection;
        
        // If canonicalization throws, the raw path from the field is used as it is.
        try { 
            currentDirectory = currentDirectory.getCanonicalFile(); 
            } catch (Exception exc) {             	
            } 

        
        // getParentFile is null for a single-name path; JFileChooser then opens in its default
        // directory while still preselecting the file.
        chooser = new JFileChooser(currentDirectory.getParentFile());
        chooser.setSelectedFile(currentDirectory);
        chooser.setDialogTitle(Messages.get(961));
        chooser.setDialogType(JFileChooser.OPEN_DIALOG);
        chooser.setMultiSelectionEnabled(false);
        chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
        // Only an approved choice overwrites the field; cancelling leaves the typed text.
        if (chooser.showOpenDialog(super.wizard)
                == JFileChooser.APPROVE_OPTION) {            	
            selection = chooser.getSelectedFile();
            pathField.setText(selection.toString());
        }
    }


    @Override
    protected final void updateStrings() {
        super.wizard.setTitle(-1, 487);
        texts.setText(descriptionEditor, 486);
        texts.setText(pathLabel, 485);
        texts.setText(pathField, -1, 484);
        texts.setText(browseButton, 717);
    }


	@Override
    public final void onShow() {
        super.wizard.nextButton.grabFocus();
    }

    
	/**
	 * Puts the folder first in the list of cache folders and saves that list.
	 */
	private static void rememberFile(File file) {		
	    // Builds the new list with the file first, followed by the previous entries minus any
	    // equal to it. For example, [A, B, C] with file B becomes [B, A, C]. The list is then
	    // stored and written through Migrator.
	    List newList = new ArrayList();
	    File[] previousList;
	    int i;
	    
		newList.add(file);
	    if ((previousList = Settings.current.archiveFiles) != null) {
	        for (i = 0; i < previousList.length; i++) {
	            if (!file.equals(previousList[i])) {
	                newList.add(previousList[i]);
	            }
	        }
	    }
	    File[] newArray = new File[newList.size()];
	    newList.toArray(newArray);
	    Settings.current.archiveFiles = newArray;
	    new Migrator().save(Settings.current);
	}
    

    @Override
	public final boolean canGoBack() {
        return readOnly;
    }


    @Override
    public final int getPreviousPage() {
        return 4;
    }


    @Override
    public final int getNextPage() {
    	File proposedValue;
    	String text;
    	int index;
    	String[]   selection;

    	// An unreadable or uncanonicalizable entry silently becomes the default cacheArchiveDir.
    	try {
    		proposedValue = new File(Dialogs.getText(pathField));
			proposedValue = proposedValue.getCanonicalFile();
		} catch (Exception exc) {
			proposedValue = Settings.current.cacheArchiveDir;
		}
		
		try {
			// Canonical paths are compared so that different spellings of the program directory
			// still match. If canonicalization throws, this check is skipped.
			if (Settings.current.programDir.getCanonicalPath().equals(proposedValue.getCanonicalPath())) {
	            super.texts.showMessage(this, 483,
	                           Messages.get(482),
	                           JOptionPane.WARNING_MESSAGE,
	                           -1, null, 0);
	            return -2;
			}
		} catch (Exception exc) {
			/* no canonical path available */
		}
    	
        // Length is counted from the first separator on. For example, "C:\data\cache" counts
        // "\data\cache", which is 11 characters. A path starting with "/" counts in full, and a
        // path with no separator counts the whole text.
        if ((index = (text = proposedValue.getPath()).indexOf(File.separatorChar)) != -1) {
            text = text.substring(index);
        }
        if (text.length() > 24) {
            selection = new String[]{ Messages.get(958),
                                      Messages.get(957) };
            // The answer is compared by identity with the first option string. Only that choice
            // keeps the user on the page; any other answer continues.
            if (   texts.ask(this, 960,
					Messages.format(959,
							new Object[] { Integer.toString(text.length()),
										   Integer.toString(24),
										   proposedValue }),
					selection)
					== selection[0]) {
                return -2;
            }
        }
        // Reached only after both checks pass, so the remembered list is saved only for an
        // accepted folder.
        rememberFile(proposedValue);

        return 19;
}
}
