/*
 * Keeps the shared, static company list, the active company and the global settings, theme and
 * phrase sets, and moves them between memory and their data files. At start-up readData loads the
 * themes and the company list, picks the active company and fills only that company from its file.
 * firstTime seeds everything from bundled asset files instead. Company files are written as
 * ledger, voucher, entry and report lines followed by an "h " hash line, and reading checks that
 * hash. When the hash or a license limit check fails, a message is collected in pendingMessage
 * rather than thrown.
 */
package app.ledger;

import com.lantazo.activity.ActivityCompany;
import com.lantazo.activity.ActivityMain;
import com.lantazo.activity.BaseDataActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import app.ui.BackgroundTask;
import app.ui.CompanyTask;
import app.ui.KeyDispatchCallback;
import app.ui.MessageUtil;
import app.ui.StringResources;
import app.ui.TaskRegistry;
import app.util.CallbackRunnable;
import app.util.DateUtils;
import app.util.FileLogger;
import app.util.IntUtils;
import app.util.SecureFileStore;
import app.util.StringUtils;

/*
 * Holds the company set and the global data sets (settings, themes, phrases)
 * and reads and writes their files.
 */
public final class CompanyManager extends DataStore implements Exporter {

	public CompanyManager(int dataType, Company company) {
		super(dataType, company);
	}
	 
	/**
	 * The one shared company list; the static methods below read and change it rather than an
	 * instance's own store.
	 */
	public static CompanyManager companySet;

	public static BackupStore dataSet;
	
	public static ThemeSettings themeSet;
		
	public static PhraseSetStore phraseSet;

	public static AppSettings settings;

	/**
	 * Only one company carries the active flag at a time, because setActiveCompany clears the flag
	 * on the previous one.
	 */
	public static Company activeCompany = null;

	/**
	 * Null until the first addMessage call; later messages are appended after a "<br>".
	 */
	public static String pendingMessage;

	/**
	 * Once set, later voucher and entry lines skip the license message, so it is added only once.
	 */
	public static boolean limitReached;
	// ---------------------- file names of app resources -------------------------------------

	public static String companyListFile;
	public static String themeListFile;

	/**
	 * Bundled data for the first, second and third companies of the seeded list, read by
	 * firstTime.
	 */
	public static String companyFileOne;
	public static String companyFileTwo;
	public static String companyFileThree;
	// template of a new company
	public static String PROPERTIES_FILE_TW;

	// ------------------------ individual company data su file functions ------------------------------

	public static void resetViews() {

		FileLogger.debug(tag + "/rePopulateUlabels", "v");

		// Stores "x" in TaskRegistry under a reset-view key for each of seven activity names.
		TaskRegistry.reput("x", "ActivityMain-resetview");
		TaskRegistry.reput("x", "ActivityAccount-resetview");
		TaskRegistry.reput("x", "ActivityCompany-resetview");
		TaskRegistry.reput("x", "ActivityMaintenance-resetview");
		TaskRegistry.reput("x", "ActivityProblem-resetview");
		TaskRegistry.reput("x", "ActivityReport-resetview");
		TaskRegistry.reput("x", "ActivityTheme-resetview");

	}

	// --------------------- private procedures for data stores

	// if the company is not populated yet, populate it synchronously
	public static void ensurePopulated(Company company) {

		String dbgme = tag + "/populateCompanyX";

		FileLogger.debug(dbgme, "x " + company.getKey());

		// A non-null ledger marks a filled company, so a second call does not read the file again.
		if (company.ledger!= null)
			FileLogger.debug(dbgme, "already populated");
		else
			populateCompany(company);

		FileLogger.debug(dbgme, "- " + company.getKey());

	}

	// read the company data file again, apply a pending update file
	public static void populateCompany(Company company) {

		String dbgme = tag + "/readDataCompany";
		FileLogger.debug(dbgme, "x");
		FileLogger.debug(dbgme, "populating " + company.getKey());

		// The old stores are released and recreated before parsing, so records are not added on
		// top of earlier contents.
		company.releasePopulation();
		company.initPopulations();

		// record deserialization ---------------------------------------------------------------------------------------------------------------------------

		List lines = SecureFileStore.readDbFile(company.getDataFilePath());

		// ENTRY LINES

		for (int i = 0; i < lines.size(); i++) {

			String line = (String) lines.get(i);
			parseEntryLine(company, line);

		}

		// HASH LINE ================================================================ 

		// the last line holds the hash of the lines before it
		String calchash = SecureFileStore.joinAndHash(lines.subList(0, lines.size() - 1));  
		// The hash line is written as "h " followed by the hash, so the first two characters are
		// dropped before comparing; the calculation covers every line except this last one.
		String filehash = ((String) lines.get(lines.size() - 1)).substring(2);  

		if (calchash.equals(filehash)) 
			FileLogger.debug(dbgme, "hash ok");
		else {
			FileLogger.error(dbgme, "hash error");
			FileLogger.debug(dbgme, "calchash=|" + calchash + "| len=" + calchash.length());
			FileLogger.debug(dbgme, "filehash=|" + filehash + "| len=" + filehash.length());
			// A hash mismatch does not stop loading; the records are kept and a restore error
			// message is queued.
			addMessage(MessageUtil.restoreError(company.getLabel()));

		}

		// UPDATE FILE (Y/N)       ==================================================

		boolean updateFound = 
				SecureFileStore.fileExists(company.getUpdateDataPath()) || 
				SecureFileStore.fileExists(company.getUpdateEncPath());     

				if (updateFound) {    

					FileLogger.debug(dbgme, "updatefile found");

					// read updates
					lines = SecureFileStore.readDbFile(company.getUpdateDataPath());
					// Update lines are parsed into the same stores after the main file, so they
					// are added on top of the records just read.
					for (int i = 0; i < lines.size(); i++) {
						String line = (String) lines.get(i);
						parseEntryLine(company, line);
					}

					company.ledger.onBeforeReset();
					company.journal.onBeforeReset();
					company.population.onBeforeReset();
				}

				company.flushData(); 

				// Saving writes the merged records into the main file and deletes the update
				// files, so the next read finds no update.
				if (updateFound)
					// save the file so that the updates are not needed next time
					saveCompanyFile(company);

				FileLogger.debug(dbgme, "-");
	}

	public static void readThemeSet() {

		String dbgme = tag + "/readDataThemeSet";
		FileLogger.debug(dbgme, "x");

		themeSet.clearAll();

		String dataFile = ThemeSettings.themePath();
		List lines = SecureFileStore.readDbFile(dataFile);

		for (int i = 0; i < lines.size(); i++) {
			String line = (String) lines.get(i);

			// Only lines with the theme type code become themes; other lines in the file are
			// skipped.
			if (line.charAt(0) == DataLine.typeCodes[9]) {
				// add new
				ThemeData theme = new ThemeData();
				theme.parseDataLine(line);
				themeSet.store.add(theme);
			}
		}

		// Sorting runs once after all themes are added instead of on each add.
		themeSet.sort();

		FileLogger.debug(dbgme, "- size=" + themeSet.size2());
	}

	// loads a company from a resource file and saves it
	public static void readCompanyFile(BaseDataActivity activity, Company company, String propfile) {

		String dbgme = tag + "/parseLine";
		FileLogger.debug(dbgme, "x propfile=" + propfile);

		List<String> lines = SecureFileStore.readStreamLines(activity, propfile, null);
		// The company's stores are created again here, so the template's records start from empty
		// stores.
		company.initPopulations();
		for (int i = 0; i < lines.size(); i++) {
			String line = lines.get(i);
			parseEntryLine(company, line);
		}

		company.flushData();

		saveCompanyFile(company);

		FileLogger.debug(dbgme, "-");
	}

	public static void firstTime(CompanyManager companies, ActivityMain instance)  {

		String dbgme = tag + "/firstTime"; FileLogger.debug(dbgme, "x");

		List<String> lines = SecureFileStore.readStreamLines(instance, companyListFile, null);

		// you need an instance of the ActivityMain class to access the assets file
		for (int i = 0; i < lines.size(); i++) {
			String line = lines.get(i);
			// Lines of three characters or fewer cannot hold a record and are skipped, as are
			// lines without the company type code followed by a space.
			if (line.length() <= 3) continue;

			if (line.startsWith(Character.toString(DataLine.typeCodes[0]) + " ")) {
				// add new
				Company company = new Company();
				company.parseDataLine(line);

				// The two template years are moved to two years and one year before the current
				// year, so seeded companies are recent.
				if (company.year == 2019)
					company.year = DateUtils.getCurrentYear() - 2;
				else if (company.year == 2020)
					company.year = DateUtils.getCurrentYear() - 1;

				company.appendFields(company, null);
				companySet.store.add(company);
			}
		}

		saveSettings();

		// themeset
		String themeTag = tag + "/doConfigThemeset";
		FileLogger.debug(themeTag, "x");
		lines = SecureFileStore.readStreamLines(instance, themeListFile, null);

		// you need an instance of the ActivityMain class to access the assets file
		for (int i = 0; i < lines.size(); i++) {
			String line = lines.get(i);
			if (line.length() <= 3) continue;

			if (line.startsWith(Character.toString(DataLine.typeCodes[9]) + " ")) {
				// add new
				ThemeData theme = new ThemeData();
				theme.parseDataLine(line);

				// Themes 1 and 2 get translated names, "light 1" and "dark 2", turned into
				// full-width symbols.
				if (theme.themeId == 1)
					theme.name = StringUtils.toFullWidthSymbols( 
							MessageUtil.joinMessage(StringResources.getString("light"), " 1"));
				else if (theme.themeId == 2) 
					theme.name = StringUtils.toFullWidthSymbols( 
							MessageUtil.joinMessage(StringResources.getString("dark"), " 2"));

				theme.appendFields(theme, null);
				themeSet.store.add(theme);
			}
		}

		themeSet.saveTheme();

		FileLogger.debug(themeTag, "- size=" + themeSet.size2());

		FileLogger.debug(dbgme, "added " + companySet.size2() + " companies");
		saveCompanySet();
		
		// read from assets
		Company company = (Company) companySet.store.first();
		readCompanyFile(instance, company, companyFileOne);

		// The second and third files belong to the second and third company of the list.
		company = (Company) companySet.store.elementAt(1);
		readCompanyFile(instance, company, companyFileTwo);

		company = (Company) companySet.store.elementAt(2);
		readCompanyFile(instance, company, companyFileThree);

		if (AppInfo.debugMode && ! "en".equalsIgnoreCase(Locale.getDefault().getLanguage())) {
			addMessage("You can change the language from Maintenance / Settings");

		}

		FileLogger.debug(dbgme, "-");

	}

	public static void setActiveCompany(Company company) {

		if (activeCompany != null)
			activeCompany.active = false;	
		activeCompany = company;
		activeCompany.active = true;
		FileLogger.debug(tag + "/setActiveCompany ", activeCompany.getKey());
	}

	// first year in the given direction that is not used by the company yet
	public static int getAvailableYear(int direction, Company company) {

		String dbgme = tag + "/getAvailableYear";

		int id = company.id;
		int year = company.year;
		boolean found = true;
		// The year moves by direction before each lookup, so the company's own year is never
		// returned; with direction +1, if years Y+1 and Y+2 exist for the same id, the loop ends
		// at Y+3.
		while (found) {
			String mapkey = Company.keyOf(id, year += direction);
			found = companySet.findCompany(mapkey) != null ? true : false;
		}

		FileLogger.debug(dbgme, "free year " + year);
		return year;
	}

	// search the company of the previous year
	public static Company getCompany(Company company) {

		String dbgme = tag + "/getCompany";

		int id = company.id;
		// Looks up the same id one year earlier; returns null when that year is not in the set.
		int year = company.year - 1;
		Company prevcomp = 
				companySet.findCompany(Company.keyOf(id, year));
		if (prevcomp == null) 
			FileLogger.debug(dbgme, "cannot find " + id + " " + year);

		return prevcomp;	
	}

	public static ThemeData getCurrentTheme() {

		String dbgme = tag + "/getCurrentTheme";
		FileLogger.debug(dbgme, "x stid=" + settings.themeId);

		FileLogger.debug(dbgme, "mapkey=" + IntUtils.toKey(settings.themeId));

		// Themes are keyed by IntUtils.toKey of the id, so settings and themes must be loaded
		// first; a missing theme gives null.
		ThemeData theme = (ThemeData) themeSet.store.find(IntUtils.toKey(settings.themeId));
		if (theme == null)
			FileLogger.debug(dbgme, "theme is null");
		return (ThemeData) themeSet.store.find(IntUtils.toKey(settings.themeId));
	}

	public static String getCompanySetPath() {
		return AppInfo.baseDir + "/companyset.dat";
	}

	public static void saveCompanyFile(Company company) {

		String dbgme = tag + "/saveFileCompany";
		FileLogger.debug(dbgme, "x");

		// collect lines from ledger and descendants
		ArrayList lines = new ArrayList();
		// Ledger and voucher lines come before entry lines, because parseEntryLine finds an
		// entry's voucher in the journal, which works only once that voucher has been read.
		company.ledger.collectLines(lines);  // ACCOUNTSET
		company.journal.collectLines(lines); // VOUCHERSET

		// get voucher entries
		int entrycnt = 0;
		DataStore vouchers = company.journal;
		ArrayList voucherList = vouchers.store.items;
		for (int i = 0; i < voucherList.size(); i++) {
			ArrayList entryList = ((Voucher) voucherList.get(i)).entries.store.items;
			for (int j = 0; j < entryList.size(); j++) {
				lines.add(((VoucherEntry) entryList.get(j)).serialize());
				entrycnt++;
			}
		}

		FileLogger.debug(VoucherSet.TAG + "/addEntrySaveLines", "added " + entrycnt + " ENTRY lines");

		// report settings
		company.population.collectLines(lines);

		// save lines
		lines.add("h " + SecureFileStore.joinAndHash(lines));
		SecureFileStore.writeDbFile(company.getDataFilePath(), lines);

		FileLogger.debug(dbgme, "wrote " + lines.size() + " lines to " + company.getDataFilePath());
	
		// the updates are in the data file now
		SecureFileStore.deleteFile(company.getUpdateDataPath());
		SecureFileStore.deleteFile(company.getUpdateEncPath());
	}

	public static void saveCompanySet()  {

		String dbgme = tag + "/saveFileCompanySet";
		FileLogger.debug(dbgme, "x");

		ArrayList lines = new ArrayList();
		// Unlike the company and settings files, the company set is written without a hash line,
		// and readData does not check one.
		companySet.collectLines(lines);

		SecureFileStore.writeDbFile(getCompanySetPath(), lines );

		FileLogger.debug(dbgme, "wrote " + lines.size() + " lines to " + getCompanySetPath());  
	}

	public static void saveTphraseSet() {

		String dbgme = tag + "/saveFileTphraseSet";
		FileLogger.debug(dbgme, "x");

		ArrayList lines = new ArrayList(); phraseSet.collectLines(lines);

		SecureFileStore.writeDbFile(PhraseSetStore.getPhraseSetPath(), lines );

		FileLogger.debug(dbgme, "wrote " + lines.size() + " lines to " + PhraseSetStore.getPhraseSetPath());

	}

	public static void saveSettings() {

		String dbgme = tag + "/saveFileSettings";
		FileLogger.debug(dbgme, "x");

		ArrayList lines = new ArrayList();
		lines.add(settings.serialize());
		// The settings file has two lines, the settings line and its hash, which is the layout
		// readSettings expects.
		lines.add("h " + SecureFileStore.joinAndHash(lines));

		SecureFileStore.writeDbFile(AppSettings.settingsPath(), lines);

		FileLogger.debug(dbgme, "wrote " + lines.size() + " lines to " + AppSettings.settingsPath());

	}

	// reads settings.dat ("s" line and hash line); without the file the defaults stay
	public static void readSettings() {

		String dbgme = tag + "/readFileSettings";
		settings = new AppSettings();
		List lines = SecureFileStore.readDbFile(AppSettings.settingsPath());
		// With fewer than two lines (for example, no file yet) the new AppSettings keeps its
		// defaults and no hash is checked.
		if (lines.size() < 2) return;
		settings.parseDataLine((String) lines.get(0));
		// The settings line is parsed before the hash check, so a mismatch still uses the values
		// read and only queues a message.
		if (!SecureFileStore.joinAndHash(lines.subList(0, 1)).equals(((String) lines.get(1)).substring(2))) {
			FileLogger.error(dbgme, "hash error");
			addMessage(MessageUtil.restoreError("settings"));
		}
	}

	// reads the phrases ("p" lines) of tphraseset.dat; needs the settings for the language
	public static void readTphraseSet() {

		phraseSet.clearAll();
		List lines = SecureFileStore.readDbFile(PhraseSetStore.getPhraseSetPath());
		for (Object o : lines) {
			String line = (String) o;
			if (line.length() > 3 && line.charAt(0) == DataLine.typeCodes[8]) {
				KeyedRecord phrase = new KeyedRecord();
				phrase.parseDataLine(line);
				phraseSet.store.add(phrase);
			}
		}
		phraseSet.sort();
		FileLogger.debug(tag + "/readFileTphraseSet", "- size=" + phraseSet.size2());
	}

	// ---------------------- background tasks ----------------------------

	public static void startCompanyAction(Company company, KeyDispatchCallback callback) {

		// Each call starts its own thread and returns at once; the callback is how the caller
		// learns of the result.
		BackgroundTask task = new BackgroundTask(companySet, company, callback, 7);
		new Thread(new CallbackRunnable(task)).start();
	}

	public void populateAsync(Company company, KeyDispatchCallback callback) {
	
		KeyDispatchCallback task = new CompanyTask(this, company, callback);
		new Thread(new CallbackRunnable(task)).start();
	}

	public final void saveAsync(Company company) {

		// Returns before the save finishes; the write runs on a new thread.
		SaveCompanyTask job = new SaveCompanyTask(this, company, 0);
		new Thread(new CallbackRunnable(job)).start();
	}

	public static void addMessage(String... message) {
		// Two calls with "A" and then "B" leave "A<br>B"; each call's parts are first joined by
		// MessageUtil.joinMessage.
		if (pendingMessage == null) 
			pendingMessage = MessageUtil.joinMessage(message);
		else
			pendingMessage = pendingMessage + "<br>" + MessageUtil.joinMessage(message);
	}

	// parses one data line of a company file and adds the record to its store
	public static void parseEntryLine(Company company, String line) {

		// Lines shorter than four characters and lines whose type matches none of the codes add
		// nothing.
		if (line.length() >= 4) {
			char type = line.charAt(0);
			char[] codes = DataLine.typeCodes;
			if (type == codes[1]) {
				LedgerEntry account = new LedgerEntry(company);
				account.parseDataLine(line);
				company.ledger.store.add(account);
				return;
			}
			if (type == codes[2]) {
				Voucher voucher = new Voucher(company);
				voucher.parseDataLine(line);
				// The voucher is stored before the license check, so vouchers numbered above 99
				// are still loaded; only the message and limitReached flag follow.
				company.journal.store.add(voucher);
				if (!AppInfo.IS_FULL_LICENSE && !limitReached && voucher.voucherNo > 99) {
					addMessage(MessageUtil.licenseError("voucher"));
					limitReached = true;
					return;
				}
			} else if (type == codes[3]) {
				VoucherEntry entry = new VoucherEntry(company);
				entry.parseDataLine(line);
				DataStore journal = company.journal;
				// Vouchers are found by the padded form of their number, so the entry's number
				// must be padded in the same way as the voucher's key.
				Voucher voucher = (Voucher) journal.store.find(IntUtils.toPaddedKey(entry.voucherNum));
				if (voucher == null) {
					// An entry whose voucher is not loaded yet is logged and dropped, not kept for
					// later.
					FileLogger.debug(VoucherSet.TAG + "/getVoucherOfEntry",
							"cannot find voucher for evnum=" + entry.voucherNum);
				}
				if (voucher != null) {
					voucher.entries.store.add(entry);
				}
				if (!AppInfo.IS_FULL_LICENSE && !limitReached && entry.voucherNum > 99) {
					addMessage(MessageUtil.licenseError("voucher"));
					limitReached = true;
					return;
				}
			} else if (type == codes[4]) {
				ReportSettings recurring = new ReportSettings(company);
				recurring.parseDataLine(line);
				company.population.store.add(recurring);
			}
		}
	}

	@Override
	public final void onBeforeReset() {}

	@Override
	public final void onAfterReset() {}

	// id for a new company: one above the highest id in the set
	public final int getNewCid() {
		// Starting at -1 makes an empty set return 0; with ids 0, 2 and 5 the result is 6.
		int max = -1;
		for (Object o : store.items)
			max = Math.max(max, ((Company) o).id);
		return max + 1;
	}

	// forgets the companies after a restore, so that they are read again
	public final void reset() {
		// Companies are cleared and the active company is set to null, so the next readData can
		// choose the active company again from the restored files.
		clearAll();
		activeCompany = null;
		// the settings and phrases of restored files are read as at a start
		readSettings();
		readTphraseSet();
	}

	// replaces the company's data with the new-company template and saves it
	public final void resetCompany(ActivityCompany activity, Company company) {
		// Releasing first drops the current records; readCompanyFile then creates empty stores,
		// parses the template and saves it over the company's data file.
		company.releasePopulation();
		readCompanyFile(activity, company, PROPERTIES_FILE_TW);
	}

	public final Company findCompany(String key) {
		return (Company) store.find(key);
	}

	// ---------------------- singleton static constructor -------------------------------------

	public static void readData(CompanyManager companies)  {

		String dbgme = tag + "/readData";
		FileLogger.debug(dbgme, "x");
		
		// Themes are read first, then the company list, then only the active company is filled;
		// other companies are filled later through ensurePopulated or populateAsync.
		readThemeSet();

		String setTag = tag + "/readDataCompanySet";
		FileLogger.debug(setTag, "x");

		companySet.clearAll();
		
		List lines = SecureFileStore.readDbFile(getCompanySetPath());

		for (int i = 0; i < lines.size(); i++) {
			String line = (String) lines.get(i);

			if (line.charAt(0) == DataLine.typeCodes[0]) {
				Company company = new Company();
				company.parseDataLine(line);
				// The check runs before the add, so once size2 exceeds 3 each further company adds
				// a message; the company is still stored.
				if (! AppInfo.IS_FULL_LICENSE && companySet.size2() > 3) {
					CompanyManager.addMessage(MessageUtil.licenseError("companyset"));
					CompanyManager.limitReached = true;
				}
				companySet.store.add(company);

				// if no company has the flag, the first is used as default
				if (company.active)
					CompanyManager.setActiveCompany(company);
			}
		}

		companySet.sort();
		// A set with no flagged company uses the first company after sorting.
		if (CompanyManager.activeCompany == null)
			CompanyManager.setActiveCompany((Company) companySet.store.first());

		FileLogger.debug(setTag, "- size=" + companySet.size2());

		populateCompany(CompanyManager.activeCompany);

		// delete old reports
		String reportTag = SecureFileStore.logTag + "/deloldreports";
		FileLogger.debug(reportTag, "x");
		File dirFile = new File(AppInfo.backupDir);
		File[] filelist = dirFile.listFiles();
		// listFiles returns null when the backup directory is missing or unreadable; then there is
		// nothing to delete.
		if (filelist != null) for (File f:filelist) {
			Date filedate = new Date(f.lastModified());
			long diff = DateUtils.getDateDiff(new Date(), filedate);

			// Any file in the backup directory for which getDateDiff against now gives 1 or more
			// is deleted.
			if (diff >= 1) {
				SecureFileStore.deleteFile(f.getAbsolutePath());
			}
		}
		FileLogger.debug(reportTag, "-");

		FileLogger.debug(dbgme, "-");

	}

	/**
	 * Simple class name used as the prefix of every log tag in this class.
	 */
	public final static String tag = FileLogger.simpleClassName(CompanyManager.class.getName());

}
