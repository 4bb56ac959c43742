/*
 * Applies a choice from an option dialog in one of three ways, chosen by mode. Mode 0 turns the
 * position into a code string for click value 4 of the account activity. Mode 1 stores the level
 * code at that position as click value 5 and clears the account set's cached names. Any other mode
 * builds a theme from the chosen position, saves it into the theme settings and shows a copy in
 * the theme activity.
 */
package app.ui;

import app.callback.ChoiceCallback;
import app.ledger.LedgerEntry;
import app.ledger.ThemeData;
import app.ledger.ThemeSettings;
import app.util.FileLogger;
import com.lantazo.activity.ActivityAccount;
import com.lantazo.activity.ActivityTheme;

/**
 * 処理種類選択ダイアログのコールバック。
 */
public final class OptionSelectListener extends ChoiceCallback {

    public final int mode;
    public final Object data;

    /**
     * コンストラクタ。
     * @param mode モード
     * @param data データ
     */
    public OptionSelectListener(
            final int mode,
            final Object data
    ) {
        super(0);
        this.mode = mode;
        this.data = data;
    }

    @Override
    public final void onItemSelected(final int id) {
        switch (mode) {
        case 0 : {
            // Positions 0 and 1 swap to the codes "1" and "0", position 2 keeps "2", and any other
            // position falls back to the initial "1".
            String cl = "1";
            switch (id) {
            case 0 -> cl = "1";
            case 1 -> cl = "0";
            case 2 -> cl = "2";
            default -> {}
            }
            final var activity = (ActivityAccount) data;
            activity.setClickValue(4, cl);
            break;
        }
        case 1 : {
            final var activity = (ActivityAccount) data;
            // id must be a valid index into levelCodes. The cached names are cleared only after
            // the new level code has been stored.
            final var cl = LedgerEntry.levelCodes[id];
            activity.setClickValue(5, cl);
            activity.accountSet.cachedNames = null;
            break;
        }
        default : {
            // In this mode data must be a MenuActionHandler whose first argument is the theme,
            // second a BackgroundTask holding the ActivityTheme and a String log tag, and third
            // the ThemeSettings.
            MenuActionHandler v = (MenuActionHandler) data;
            final var themeSettings = (ThemeSettings) v.thirdArg;
            final var holder = (BackgroundTask) v.secondArg;
            final var theme = (ThemeData) v.firstArg;
            // The chosen id goes into text colour 1 and font colour 1 in both branches, and also
            // into text colour 2 when ld is not 0. Every other field takes fixed values that
            // depend on whether ld is 0.
            if (theme.ld == 0) {
                theme.bgColor = 0;
                theme.bgLight = 0;
                theme.textColor1 = id;
                theme.textLight1 = 10;
                theme.textColor2 = 20;
                theme.textLight2 = 10;
                theme.fontColor1 = id;
                theme.fontLight1 = 2;
                theme.fontColor2 = 18;
                theme.fontLight2 = 3;
                theme.accentColor = 1;
                theme.accentLight = 5;
            } else {
                theme.bgColor = 20;
                theme.bgLight = 10;
                theme.textColor1 = id;
                theme.textLight1 = 5;
                theme.textColor2 = id;
                theme.textLight2 = 5;
                theme.fontColor1 = 18;
                theme.fontLight1 = 6;
                theme.fontColor2 = 18;
                theme.fontLight2 = 5;
                theme.accentColor = 1;
                theme.accentLight = 9;
            }
            // sort runs after insert and before saveTheme, so the saved settings hold the new
            // theme in sorted order.
            themeSettings.insert(theme);
            themeSettings.sort();
            themeSettings.saveTheme();
            final ActivityTheme activity = (ActivityTheme) holder.target;
            // The activity gets a copy of the theme, and modelToView then runs so the screen
            // reflects it.
            activity.setCurrentData(theme.copy());
            activity.modelToView();
            FileLogger.debug((String) holder.extra, "-");
            break;
        }
        }
    }
}
