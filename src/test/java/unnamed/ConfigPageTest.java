/*
 * Starts the program once for the whole class and drives its settings pages over HTTP. The pages
 * covered are the form at /config, settings given as query parameters on the root page, the url
 * redirect, and the state script. Query settings are applied to the current settings and written
 * to the surf set file and the option store. All tests share the one running program, so any test
 * that changes a setting puts it back before it ends.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The settings pages of the web interface: the form, settings by URL (applied, saved, listed), the redirect, the add-on script. */
class ConfigPageTest {

	@BeforeAll
	static void start() throws Exception {
		Running.start();
	}

	@Test
	void configShowsTheSettingsForm() throws Exception {
		Running.Response r = Running.get("/config");
		assertEquals(200, r.status);
		assertTrue(r.body.contains("<form action='/config' method='get'"), r.body);
		assertTrue(r.body.contains("name='isOnline' value='yes'"));
		assertTrue(r.body.contains("href='/7.css'"));
		assertTrue(r.body.contains("name='isStore' value='yes' checked='checked'"));
		assertTrue(r.body.contains("<input type='submit' value='" + Messages.get(1001) + "' /></form>"));
	}

	@Test
	void settingsByUrlAreAppliedSavedAndListed() throws Exception {
		// isOnline=no shows up below as usePrimary false in the proxy settings.
		Running.Response r = Running.get("/?isOnline=no&isMark=yes");
		assertEquals(200, r.status);
		// changed settings are header cells, unchanged ones plain cells; the value in use is in brackets
		assertTrue(r.body.contains("<table id='config'>"), r.body);
		assertTrue(r.body.contains("<tr><th>isOnline</th><td>"), r.body);
		assertTrue(r.body.contains("[no]"), r.body);
		assertTrue(r.body.contains("<tr><td>isMark</td><td>"), r.body);
		assertFalse(Settings.current.proxySettings.usePrimary);
		// The change is saved: the surf set file gets usePrimary=false, and the option store file
		// appears under config.
		Path set = Running.work.resolve("config/surfSet/Surf Set.surfSet");
		assertTrue(Files.readString(set).contains("usePrimary=false"));
		assertTrue(Files.isRegularFile(Running.work.resolve("config/" + OptionStore.FILE)));

		// The script now reports the offline state. Then isOnline=yes switches back, so the other
		// tests find the program online.
		assertTrue(Running.get("/firefox").body.contains("isOffline:true,"));
		assertTrue(Running.get("/?isOnline=yes").body.contains("[yes]"));
		assertTrue(Settings.current.proxySettings.usePrimary);
	}

	@Test
	void urlParameterRedirectsAfterApplying() throws Exception {
		// The target's own query "?b=1" must come back whole in Location. Any 3xx status is
		// accepted.
		Running.Response r = Running.get("/?isOnline=yes&url=http://site.example/a?b=1");
		assertEquals(3, r.status / 100);
		assertEquals("http://site.example/a?b=1", r.location);
	}

	@Test
	void firefoxGetsTheStateScript() throws Exception {
		Running.Response r = Running.get("/firefox");
		assertEquals(200, r.status);
		assertTrue(r.body.startsWith("({\nisProfessional:"), r.body);
		assertTrue(r.body.contains("htmlReloadTime:'always',\ngifReloadTime:'always',"), r.body);
		assertTrue(r.body.contains("{surfSet:'Surf Set', select:true}\n]\n})"), r.body);
		// a stored time that is not in the table (3h): the first label, as on the form
		Settings.current.proxySettings.cacheSize = 10800000L;
		r = Running.get("/firefox");
		// The value is restored before the assert, so a failing assert cannot leave the shared
		// setting changed.
		Settings.current.proxySettings.cacheSize = 1L;
		assertTrue(r.body.contains("htmlReloadTime:'always',\ngifReloadTime:'always',"), r.body);
	}
}
