package unnamed;

import java.util.Arrays;
import java.util.Map;

/** Applies the surf-set options a request gives by URL (the fields of the settings form) and records each in the table of changes. */
public class SurfSetOptions implements PageSource {

	@SuppressWarnings("rawtypes")
	public static void apply(final Preferences p, final Map changes, final ProxySettings s) {
		s.usePrimary = GeneralOptions.flag(p, changes, "isOnline", s.usePrimary);
		// Only when the request names it. The chosen label's position picks the time in
		// reloadTimes.
		if (p.has("htmlReloadTime")) s.cacheSize = reloadTimes[GeneralOptions.choice(p, changes, "htmlReloadTime", reloadLabels, index(s.cacheSize))];
		if (p.has("gifReloadTime")) s.limit = reloadTimes[GeneralOptions.choice(p, changes, "gifReloadTime", reloadLabels, index(s.limit))];
		s.primaryEnabled = GeneralOptions.flag(p, changes, "isLocalLinkOffline", s.primaryEnabled);
		s.secondaryEnabled = GeneralOptions.flag(p, changes, "isLocalLinkOnline", s.secondaryEnabled);
		s.rulesFlag = GeneralOptions.flag(p, changes, "isMark", s.rulesFlag);
		// The depth choices are the numbers in prefetchDepths as text. retryCount holds the chosen
		// position, not the depth.
		final String[] depths = Arrays.stream(prefetchDepths).mapToObj(String::valueOf).toArray(String[]::new);
		s.retryCount = GeneralOptions.choice(p, changes, "prefetchDepth", depths, s.retryCount);
		s.timeoutCount = GeneralOptions.choice(p, changes, "prefetchFollow", prefetchFollowLabels, s.timeoutCount);
		s.flagL = GeneralOptions.flag(p, changes, "isStore", s.flagL);
		s.flagM = GeneralOptions.flag(p, changes, "isGZip", s.flagM);
		// Setters are used, not fields, so the state that depends on these switches follows.
		s.setAdvancedRulesEnabled(GeneralOptions.flag(p, changes, "isArchivalFilter", s.advancedRulesEnabled));
		s.setFiltersEnabled(GeneralOptions.flag(p, changes, "isAdvertisingFilter", s.filtersEnabled));
		s.setRulesEnabled(GeneralOptions.flag(p, changes, "isSessionFilter", s.rulesEnabled));
	}

	/** The position of a reload time in reloadTimes, 0 when it is not there. */
	private static int index(final long time) {
		// A time not in the table gives 0, so it shows as the first choice.
		for (int i = reloadTimes.length; i-- > 0;) if (reloadTimes[i] == time) return i;
		return 0;
	}
}
