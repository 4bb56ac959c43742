package app.ui;

import com.lantazo.activity.ActivitySettings;

/**
 * 数値選択コールバック。
 */
public final class NumberPickCallback extends KeyDispatchCallback {

    public final int mode;
    public final ActivitySettings settings;

    /**
     * コンストラクタ。
     * @param settings 対象アクティビティ
     * @param mode モード
     */
    public NumberPickCallback(
        final ActivitySettings settings,
        final int mode
    ) {
        super();
        this.mode = mode;
        this.settings = settings;
    }

    @Override
    public final void onValue(final int value) {
        // Modes 0 to 3 write to settings slots 7 to 10; any other mode also goes to slot 10.
        switch (mode) {
        case 0 : {
            final var value2 = String.valueOf(value);
            settings.setClickValue(7, value2);
            break;
        }
        case 1 : {
            final var value2 = String.valueOf(value);
            settings.setClickValue(8, value2);
            break;
        }
        case 2 : {
            final var value2 = String.valueOf(value);
            settings.setClickValue(9, value2);
            break;
        }
        default :
            final var value2 = String.valueOf(value);
            settings.setClickValue(10, value2);
            break;
        }
    }
}
