/*
 * Stores a number chosen in a picker as a string click value on the settings activity, with mode
 * choosing the slot: 0 writes slot 7, 1 slot 8, 2 slot 9 and any other mode slot 10. For example,
 * mode 1 with value 25 calls setClickValue(8, "25").
 */
package app.ui;

import com.lantazo.activity.ActivitySettings;

/**
 * 数値選択コールバック。
 */
public final class NumberPickCallback extends KeyDispatchCallback {

    /**
     * Fixed per instance, so each callback always writes the same slot.
     */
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
        switch (mode) {
        case 0 : {
            settings.setClickValue(7, String.valueOf(value));
            break;
        }
        case 1 : {
            settings.setClickValue(8, String.valueOf(value));
            break;
        }
        case 2 : {
            settings.setClickValue(9, String.valueOf(value));
            break;
        }
        default :
            settings.setClickValue(10, String.valueOf(value));
            break;
        }
    }
}
