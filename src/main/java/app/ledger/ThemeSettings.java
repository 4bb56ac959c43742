package app.ledger;

import java.util.ArrayList;

import app.util.FileLogger;
import app.util.IntUtils;
import app.util.SecureFileStore;

public final class ThemeSettings extends DataStore implements Exporter {
	public static final String logTag = FileLogger.simpleClassName(ThemeSettings.class.getName());

	@Override
	public final void onAfterReset() {
	}

	@Override
	public final void onBeforeReset() {
	}

	// one label per theme, the active one marked with a check mark
	public final ArrayList<String> buildLabels() {
		ArrayList<String> labels = new ArrayList();
		for (Object o : this.store.items) { ThemeData theme = (ThemeData) o;
			// The id is zero-padded to three digits, so theme 3 named Dark shows as "003 Dark".
			String label = IntUtils.zeroPad3(theme.themeId) + " " + theme.name;
			// The active theme is the one whose id matches the company settings' themeId.
			if (CompanyManager.settings.themeId == theme.themeId) {
				label += " \u2713";
			}
			labels.add(label);
		}
		return labels;
	}

	public static String themePath() {
		String path = AppInfo.baseDir + "/themeset.dat";
		return path;
	}

	public final void saveTheme() {
		String logTag_func = logTag + "/save" + 'x';
		ArrayList<String> lineList = new ArrayList<>();
		this.collectLines(lineList);
		String path = themePath();
		// The whole theme set is rewritten from collectLines in one call to this fixed path.
		SecureFileStore.writeDbFile(path, lineList);
		FileLogger.debug(logTag_func, "- wrote " + lineList.size() + " lines to " + path);
	}

	public ThemeSettings(int dataType, Company comp) {
		super(dataType, comp);
	}
}
