package unnamed;

/**
 * The wizard step of the HTTPS set-up; a step page like {@link ProxyStepPage}.
 */
final class HttpsStepPage extends ProxyStepPage {

	HttpsStepPage(final Wizard wizard, final int titleId, final int textId, final int back, final int next) {
		// Passes the HTTPS protocol page as this step's page keyword.
		super(wizard, titleId, textId, back, next, PageKeywords.protocolHttpsPage);
	}
}
