/*
 * Holds the page keywords that the local pages are recognised by, as interface constants. Each
 * constant is a two-element array with an English keyword at index 0 and a German one at index 1.
 * Callers such as servePage accept either element as the same page.
 */
package unnamed;

public interface PageKeywords {
    String[] contactPage = {"contact", "Kontakt"};
    String[] downloadPage = {"download", "Download"};
    String[] licenseAgreementPage = {"licenseAgreement", "Lizenzvereinbarung"};
    String[] installationPage = {"installation", "Installation"};
    String[] protocolHttpsPage = {"ProtocolHTTPS", "ProtokollHTTPS"};
    /** The section of protocolHttpsPage the set-up wizard links to (empty: the page top). */
    String[] protocolHttpsAnchor = {"", ""};
    /**
     * The German keyword writes its umlaut as a Unicode escape, so the source stays ASCII while
     * the constant holds the real character.
     */
    String[] strongKeyPage = {"strongCryptographicKey", "starkeKryptographischeSchl\u00fcssel"};
    String[] mirrorPage = {"mirror", "Spiegeln"};
    String[] updatePage = {"update", "Update"};
    String[] browserProxyConfigPage = {"BrowserProxyConfiguration", "BrowserProxyKonfiguration"};
    String[] edgeChromeOperaLanProxyPage = {"EdgeChromeOperaLanProxyConfiguration", "EdgeChromeOperaLanProxyKonfiguration"};
    String[] edgeChromeOperaDialUpProxyPage = {"EdgeChromeOperaDialUpProxyConfiguration", "EdgeChromeOperaDialUpProxyKonfiguration"};
    String[] ieWindowsLanProxyPage ={"InternetExplorerWindowsLanProxyConfiguration", "InternetExplorerWindowsLanProxyKonfiguration"};
    String[] ieWindowsDialUpProxyPage = {"InternetExplorerWindowsDialUpProxyConfiguration", "InternetExplorerWindowsDialUpProxyKonfiguration"};
    String[] safariLanProxyPage = {"SafariLanProxyConfiguration", "SafariLanProxyKonfiguration"};
    String[] safariDialUpProxyPage = {"SafariDialUpProxyConfiguration", "SafariDialUpProxyKonfiguration"};
    /**
     * licenseAgreementText holds the same two strings as licenseAgreementPage, and updateEntry the
     * same as updatePage, but each is a separate array. Comparing them by reference fails, while
     * equals on the elements succeeds.
     */
    String[] licenseAgreementText = {"licenseAgreement", "Lizenzvereinbarung"};
    String[] mainMenuPage = {"mainMenu", "Hauptmenue"};
    String[] optionsMenuPage = {"option", "Optionen"};
    String[] surfSetPage = {"surfSet", "Surf-Set"};
    String[] navigationPage = {"navigation", "Navigation"};
    String[] localSiteMapPage = {"localSiteMap", "LokaleSitemap"};
    /**
     * Unlike the literal pairs, filterPage and evaluationPage are filled by a static helper that
     * runs once while the interface is initialised; only the returned array is kept.
     */
    String[] filterPage = initFilterPage();

    /**
     * Returns a fresh pair on each call, so calling it again does not hand back the array stored
     * in filterPage.
     */
    static String[] initFilterPage() {
        String[] configurationPage = {"configuration", "Konfiguration"};
        return new String[]{"filter", "Filter"};
    }

    String[] searchPage = {"search", "Suche"};
    String[] updateEntry = {"update", "Update"};
    String[] convertPage = {"convert", "Konvertieren"};
    String[] evaluationPage = initEvaluationPage();

    static String[] initEvaluationPage() {
        String[] standalonePage = {"standalone", "standalone"};
        return new String[]{"evaluation", "Evaluierung"};
    }

    String[] evaluationLicensePage = {"evaluationLicense", "EvaluierungsLizenz"};
}
