package unnamed;

import java.util.Map;

/**
 * Takes over the settings of an option file from before format 5, whose entries carry the same names.
 */
public class LegacyConverter {

	public void convert(final Object legacyData) {
		// Anything but a Map is ignored. Keys and values go in as text, so a null value becomes
		// "null".
		if (legacyData instanceof Map) {
			((Map<?, ?>) legacyData).forEach((k, v) -> OptionStore.set(Settings.current, String.valueOf(k), String.valueOf(v)));
		}
	}
}
