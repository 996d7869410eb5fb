/*
 * Builds the page's controls on first use, so each of getView, save and load calls build before
 * touching them. A subclass creates the controls in buildUi, places them in layoutComponents and
 * moves values between them and a surf set.
 */
package unnamed;

import java.awt.Font;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

/** A surf-set sub-page with a titled content panel, built and labelled on first use. */
public abstract class SettingsPage extends SubPage {
	protected final JPanel contentPanel = new JPanel();
	protected final JLabel titleLabel = new JLabel();
	protected final Dialogs layoutHelper = Dialogs.INSTANCE;
	protected final TextCatalog textResolver = TextCatalog.INSTANCE;
	protected final DescriptionPage page;
	/**
	 * True from the first build on.
	 */
	private boolean built;

	protected SettingsPage(final DescriptionPage page) {
		this.page = page;
		titleLabel.setFont(titleLabel.getFont().deriveFont(Font.BOLD));
	}

	protected abstract void buildUi();

	protected abstract void saveSettings(ProxySettings settings);

	protected abstract void loadSettings(ProxySettings settings);

	public abstract void layoutComponents();

	public abstract int getTitleId();

	public abstract int getHelpId();

	public boolean isEnterprise() {
		return LicenseManager.enterpriseMode;
	}

	public Object getTypeKey() {
		return page.getTypeKey();
	}

	@Override
	public String toString() {
		return Messages.get(getTitleId());
	}

	private void build() {
		if (!built) {
			// Set before buildUi, so a call to build during building does not start another one.
			built = true;
			buildUi();
			layoutComponents();
			// The tooltip comes from the help text after the layout is done.
			contentPanel.setToolTipText(Messages.get(getHelpId()));
		}
	}

	@Override
	JComponent getView() {
		build();
		return contentPanel;
	}

	@Override
	void save(final ProxySettings settings) {
		build();
		saveSettings(settings);
	}

	@Override
	void load(final ProxySettings settings) {
		build();
		loadSettings(settings);
	}
}
