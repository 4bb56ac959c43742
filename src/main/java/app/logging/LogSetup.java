package app.logging;

import java.util.logging.Logger;

import app.api.AppSettings;

/**
 * Has no members; loading the class is its only effect.
 */
public final class LogSetup {
    static {
        // Creates the AppSettings logger when this class is loaded.
        Logger.getLogger(AppSettings.class.getName());
    }
}
