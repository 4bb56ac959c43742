package app.ledger;

import app.util.FileLogger;

/**
 * Backs phrase sets with a store that needs no work before or after a reset; the path of its data
 * file is built by appending a fixed file name to AppInfo.baseDir.
 */
public final class PhraseSetStore extends DataStore implements Exporter {
    public static final String LOG_TAG = FileLogger.simpleClassName(PhraseSetStore.class.getName());

    @Override
    public void onBeforeReset() {
        //-- nothing to do
    }

    @Override
    public void onAfterReset() {
        //-- nothing to do
    }

    // ---------------------------------------------------------------------------------------

    public PhraseSetStore(int dataType, Company parent) {
        super(dataType, parent);
    }

    // -----------------------------------

    public static String getPhraseSetPath() {
        return AppInfo.baseDir+"/tphraseset.dat";
    }
}
// ---
