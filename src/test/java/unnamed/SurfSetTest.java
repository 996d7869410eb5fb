/*
 * Tests surf sets on the program that Running.start launches with no surf set of its own, so it
 * creates the default set "Surf Set". The tests write surf set files, filter lists and PAC scripts
 * into that shared work folder and read them back through ProxySettings. The last test opens the
 * surf-set dialog from the main window, deletes a copied set and confirms with OK. It then
 * restores the licence flag and the selected set in finally.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Surf set files, the filter lists as the surf sets load them, PAC scripts, and deleting a set in the surf-set dialog. */
class SurfSetTest {

	/**
	 * The program's own work folder, taken from Running after the start.
	 */
	static Path work;

	@BeforeAll
	static void start() throws Exception {
		Running.start();
		work = Running.work;
	}

	@Test
	void defaultSetIsCreatedAtStart() {
		SurfSetList sets = Settings.current.surfSets;
		assertEquals(1, sets.getSize());
		ProxySettings set = sets.get(0);
		assertEquals("Surf Set", set.name);
		assertSame(set, Settings.current.proxySettings);
		assertTrue(new File(work.toFile(), "config/surfSet/Surf Set.surfSet").isFile());
		assertTrue(set.directories[0].getPath().startsWith(work.toString()));
	}

	@Test
	void surfSetFileIsWrittenAndReadBack() {
		ProxySettings set = new ProxySettings("Offline");
		set.usePrimary = false;
		// A directory name with a space checks that paths survive the file format.
		set.directories = new File[] { new File(work.toFile(), "a"), new File(work.toFile(), "b c") };
		set.ruleSpecs = new String[] { "default", "more" };
		set.cacheSize = 7;
		SurfSetList.save(set);
		ProxySettings back = SurfSetList.read(new File(work.toFile(), "config/surfSet/Offline.surfSet"));
		assertFalse(back.usePrimary);
		assertTrue(back.active); // refreshed: primaryEnabled when not usePrimary
		// A path given with a trailing separator still matches the stored directory.
		assertTrue(back.containsDirectory(new File(work.toFile(), "b c" + File.separator)));
		assertArrayEquals(set.ruleSpecs, back.ruleSpecs);
		assertEquals(1, back.effectiveSize);
	}

	@Test
	void filterListsLoadIntoTheSurfSet() {
		// follow sets column 0 to 2 and column 1 to a host pattern; refer sets columns 1 and 3;
		// empty sets nothing. After loading, group 1 holds only one rule, refer's.
		AdvancedRule follow = new AdvancedRule(null), refer = new AdvancedRule(null), empty = new AdvancedRule(null);
		follow.set(0, 2);
		follow.set(1, "*.example.org");
		refer.set(1, "site");
		refer.set(3, "x");
		new ArchivalFilterSaver().save("mine", List.of(follow, refer, empty));
		ProxySettings set = new ProxySettings();
		set.filterNames = new String[] { "mine" };
		set.setAdvancedRulesEnabled(true);
		// With the list "mine" found, ruleMode becomes 2. With the unknown list "none" it falls
		// back to 1 and the groups are null.
		assertEquals(2, set.ruleMode);
		assertEquals("*.example.org", set.advancedRuleGroups[0][0].name);
		assertEquals(1, set.advancedRuleGroups[1].length);
		assertEquals("x", set.advancedRuleGroups[1][0].detail);
		set.filterNames = new String[] { "none" };
		set.setAdvancedRulesEnabled(true);
		assertEquals(1, set.ruleMode);
		assertNull(set.advancedRuleGroups);

		RuleType rule = new RuleType(null, 2, null);
		rule.set(0, "sid");
		rule.set(4, "keep");
		// The session rule saved as the list "default" is reloaded by resetDefaults. The lookup
		// through ruleSpecs then returns it with its extra value keep and the column index 2 given
		// to its constructor.
		new SessionFilterSaver().save("default", List.of(rule));
		set.resetDefaults();
		RuleType[] rules = (RuleType[]) RuleRegistry.registry.lookup(set.ruleSpecs);
		assertEquals("keep", rules[0].getExtra());
		assertEquals(2, set.rules[0].columnIndex);
		assertNull(set.filters);
	}

	@Test
	void pacScriptChoosesTheProxy() throws Exception {
		Path pac = work.resolve("proxy.pac");
		Files.writeString(pac, "function FindProxyForURL(url, host) {\n"
			+ "if (isPlainHostName(host) || dnsDomainIs(host, '.local')) return 'DIRECT';\n"
			+ "if (shExpMatch(url, '*/via/*')) return 'PROXY up.example:3128; DIRECT';\n"
			+ "return isInNet('10.1.2.3', '10.0.0.0', '255.0.0.0') ? 'PROXY ten:80' : 'DIRECT'; }\n");
		ProxySettings set = new ProxySettings();
		set.pacUrl = pac.toUri().toString();
		ProxyScript script = set.loadProxyScript();
		ProxyEndpoint up = script.resolve(new HttpRequest("http://www.example.com/via/x.html"));
		assertEquals("up.example", up.host);
		assertEquals(3128, up.port);
		assertNull(script.resolve(new HttpRequest("http://intranet/x")));
		assertNull(script.resolve(new HttpRequest("http://a.local/x")));
		assertEquals("ten", script.resolve(new HttpRequest("http://www.example.com/")).host);
		// A truncated script makes loadProxyScript return null and clear scriptText.
		set.scriptText = "function FindProxyForURL(url, host) { return ";
		assertNull(set.loadProxyScript());
		assertNull(set.scriptText);
	}

	@Test
	void aSetDeletedInTheDialogIsNotWrittenAgainByOk() throws Exception {
		SurfSetList sets = Settings.current.surfSets;
		// The copy is saved as Other.surfSet and selected, so the dialog opens with it as the set
		// to delete.
		SurfSetList.save(sets.addCopy(Settings.current.proxySettings, "Other"));
		sets.select(sets.indexOf("Other"));
		LicenseManager.proMode = false; // the licensed edition: the set buttons are enabled
		try {
			((MainWindow) GuiHolder.current).showSurfSetPage();
			SurfSetDialog dialog = Wizards.shown(SurfSetDialog.class);
			for (javax.swing.JButton b : Wizards.all(dialog, javax.swing.JButton.class))
				if ("#1011".equals(b.getText())) javax.swing.SwingUtilities.invokeLater(b::doClick);
			Wizards.answer(0);
			javax.swing.SwingUtilities.invokeAndWait(dialog.okButton::doClick);
			// The deleted set's file must not be written again when OK saves the dialog.
			assertFalse(new File(work.toFile(), "config/surfSet/Other.surfSet").exists());
		} finally {
			LicenseManager.proMode = true;
			sets.select(sets.indexOf("Surf Set"));
		}
	}
}
