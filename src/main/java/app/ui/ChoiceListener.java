/*
 * Handles a choice from an item-selection dialog according to mode. Modes 0 to 2 treat data as a
 * list of strings and pass the chosen text to the settings activity as click values 0, 1 and 4;
 * mode 1 passes only the first three characters and then reapplies the theme. Any other mode
 * treats data as the phrase activity and acts by position: 0 exports phrases to a file, 1 writes
 * every string resource entry to a backup file, and 2 starts a CSV import.
 */
package app.ui;

import app.callback.ChoiceCallback;
import app.ledger.AppInfo;
import app.ledger.CompanyManager;
import app.ledger.DataStore;
import app.ledger.KeyedRecord;
import app.ledger.PhraseSetStore;
import app.util.FileLogger;
import app.util.SecureFileStore;
import com.lantazo.activity.ActivityPhrase;
import com.lantazo.activity.ActivitySettings;
import com.lantazo.activity.BaseDataActivity;

import java.util.ArrayList;

/**
 * アイテム選択ダイアログに設定するコールバック。
 */
public final class ChoiceListener extends ChoiceCallback {

    /**
     * Fixed at construction. The caller must pass data and target of the types that this mode's
     * branch casts them to.
     */
    public final int mode;
    public final BaseDataActivity target;
    public final Object data;

    /**
     * コンストラクタ。
     *
     * @param target  対象アクティビティ
     * @param data    選択候補データ
     * @param mode    モード
     */
    public ChoiceListener(
            final BaseDataActivity target,
            final Object data,
            final int mode
    ) {
        super(0);
        this.mode = mode;
        this.target = target;
        this.data = data;
    }

    @Override
    public final void onItemSelected(final int which) {
        switch (mode) {
        case 0 : {
            final var list = (ArrayList<String>) data;
            final var cl = list.get(which);
            ((ActivitySettings) target).setClickValue(0, cl);
            break;
        }
        case 1 : {
            final var list = (ArrayList<String>) data;
            // Only the first three characters are stored; for example, "XYZ-name" gives "XYZ".
            // Items shorter than three characters make substring throw.
            final var cl = list.get(which).substring(0, 3);
            final ActivitySettings activity = (ActivitySettings) target;
            activity.setClickValue(1, cl);
            activity.applyTheme();
            break;
        }
        case 2 :
            final var list = (ArrayList<String>) data;
            ((ActivitySettings) target).setClickValue(4, list.get(which));
            break;
        default :
            final var phrase = (ActivityPhrase) data;
            final var activity = (ActivityPhrase) target;
            DataStore phraseSet = CompanyManager.phraseSet;
            // Positions other than 0, 1 and 2 do nothing.
            if (which == 0) {
                // The phrase activity is handed to exportToFile, and the path it returns is what
                // startExportCsv receives.
                var path = phraseSet.exportToFile(phrase, "tphrase.csv");
                activity.startExportCsv(path);
            } else if (which == 1) {
                {
                    // Each resource entry is looked up under the lower-cased language code, a
                    // hyphen and the entry's label. For example, code "EN" with label "ok" looks
                    // up "en-ok".
                    var prefix = CompanyManager.settings.languageCode.toLowerCase();
                    final var tag = PhraseSetStore.LOG_TAG + "/ExportCsvAll";
                    final var path = AppInfo.backupDir + "/tphraseall.csv";
                    final var lines = new ArrayList<String>();
                    final var mlist = StringResources.getEntries();
                    final var delimiter = CompanyManager.settings.delimiter;
                    for (final Object element : mlist) {
                        final var _names = (NamedValue) element;
                        final var _phrase = prefix + "-" + _names.label;
                        final KeyedRecord phrase2 = (KeyedRecord) phraseSet.store.find(_phrase);
                        // Stored phrases are written with joinFields. An entry with no stored
                        // phrase falls back to code, label and default value joined by the
                        // configured delimiter, so every resource entry yields exactly one line.
                        if (phrase2 != null) {
                            final var line = phrase2.joinFields(phrase);
                            lines.add(line);
                        } else {
                            final var line = prefix + delimiter + _names.label + delimiter + _names.value;
                            lines.add(line);
                        }
                    }
                    // The whole file is written before startExportCsv is called with its path.
                    SecureFileStore.writeAllLines(path, lines, false);
                    FileLogger.debug(tag, "wrote " + path);
                    activity.startExportCsv(path);
                }
            } else if (which == 2) {
                activity.importCsv();
            }
            break;
        }
    }
}
