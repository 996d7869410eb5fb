/*
 * A wizard page showing one help pane about browser proxy setup, filled from the HTTPS license
 * feature, the proxy host and port, and the edition. It requires one confirmation before advancing
 * to page 28; the previous page is 18.
 */
package unnamed;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import javax.swing.JEditorPane;

final class ServerInfoPanel extends OptionPage {
    private JEditorPane infoEditor;
    private boolean confirmed;


    ServerInfoPanel(Wizard owner) {
        super(owner);

        this.confirmed = false;
        infoEditor = new HelpPane(-1);
        super.wizard.addHelpPane(infoEditor);

        setLayout(new FormLayout("p", "p"));
        CellConstraints cc = new CellConstraints();
        add(infoEditor, cc.xy(1, 1));
    }


    @Override
    public final void onShow() {
        /* no default component */
    }


    @Override
    public final int getPreviousPage() {
        return 18;
    }


    @Override
    public final int getNextPage() {
        String[]   labels;

        // The question is asked until the second label is chosen, and any other answer returns -2.
        // Once confirmed, the flag stays set for this panel instance, so later passes skip the
        // question.
        if (!confirmed) {
            labels = new String[]{ Messages.get(459), Messages.get(458) };
            if (texts.ask(this, 461, 460, labels, 0) != labels[1]) {
                return -2;
            }
            confirmed = true;
        }

        return 28;
    }


    @Override
    protected final void updateStrings() {
        wizard.setTitle(-1, 464);
        texts.setText(infoEditor,
                      Messages.format(463,
                                  new String[]{
                                      LicenseManager.license.isEnabled(4)
                                      ? ", HTTPS" : "",
                                      Settings.current.proxyHost,
                                      Integer.toString(Settings.current.proxyPort),
                                      LicenseManager.edition
                                  }),
                      null);
    }


    @Override
    protected final String[][] getOptionKeys() {
        return new String[][]{ PageKeywords.browserProxyConfigPage };
    }
}
