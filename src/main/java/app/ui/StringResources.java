/*
 * Keeps a process-wide table of display strings read from a strings file through SecureFileStore.
 * loadFile adds each one-line string element of a file to cache with its value capitalized,
 * without clearing earlier entries. getString looks a key up and falls back to the key itself.
 * reinit chooses the file from the settings language and reloads only when that choice differs
 * from currentFile; then it lets phrase records of that language override cached values.
 */
package app.ui;

import android.content.Context;

import app.ledger.AppSettings;
import app.ledger.CompanyManager;
import app.ledger.DataStore;
import app.ledger.KeyedRecord;
import app.util.FileLogger;
import app.util.SecureFileStore;
import app.util.StringUtils;
import com.lantazo.activity.TcApplication;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public abstract class StringResources {

	/**
	 * Maps each key to its display value; filled by loadFile and overridden by phrases in reinit.
	 */
	public final static HashMap cache = new HashMap();
	public final static ArrayList lines = new ArrayList();
	/**
	 * Holds the name passed to loadFile before the xx mapping, so strings-xx.xml is recorded as
	 * such.
	 */
	public static String currentFile = "";

	/**
	 * Copies cache into NamedValue pairs; the order is the HashMap's, not the file's.
	 */
	public static ArrayList getEntries() {
		ArrayList list = new ArrayList();
		for (Iterator<String> it = cache.keySet().iterator(); it.hasNext();) {
			String key = it.next();
			String value = (String) cache.get(key);
			NamedValue nv = new NamedValue();
			nv.label = key;
			nv.value = value;
			list.add(nv);
		}
		return list;
	}

	public static String getString(String keyword) {
		String s = (String) cache.get(keyword);
		if (s != null) {
			return s;
		}
		FileLogger.debug("S/Get", "cannot find key=" + keyword);
		// A missing key is logged and returned as its own text.
		return keyword;
	}

	public static void loadFile(String fname) {
		StringResources.currentFile = fname;
		// The xx code reads the default file, while currentFile keeps the xx name, so a switch
		// between en and xx still reloads.
		if (fname.equals("strings-xx.xml")) {
			fname = "strings.xml";
		}
		FileLogger.debug("S/readFileToMap", "v fname="+fname);
		ArrayList lines = SecureFileStore.readStreamLines(TcApplication.appContext, fname, null);
		for (Iterator it = lines.iterator(); it.hasNext();) {
			String line = (String) it.next();
			line = line.trim();
			// <string name="February">Helmikuu</string>
			if (line.startsWith("<string")) {
				String[] parts = StringUtils.splitLiteral(line, "\"");
				// tag in 0, key in 1, value in 2
				if (parts.length > 2) {
					String key = parts[1];
					// The value lies between the first '>' and the closing tag; an element split
					// over several lines lacks the closing tag on its first line and is skipped.
					int p1 = line.indexOf('>');
					int p2 = line.indexOf("</string>");
					if (p1 > 0 && p2 > 0) {
						String value = line.substring(p1+1, p2);
						value = StringUtils.capitalize(value);
						cache.put(key, value);
					}
				}
			}
		}
		FileLogger.debug("S/readFileToMap", "- count="+cache.size());
		FileLogger.debug("S/readFile", fname+" count="+cache.size());
	}

	public static void reinit() {
		FileLogger.debug("S/reinit", "v");

		// Find strings file.
		FileLogger.debug("S/getLangFile", "x");
		AppSettings settings = null;
		// Without a company set, the default strings.xml is kept.
		if (CompanyManager.companySet != null) {
			settings = CompanyManager.settings;
		}
		String fname = "strings.xml"; // default on error
		if (settings != null) {
			String langCode = settings.languageCode.toLowerCase();
			if (langCode.equals("en")) {
				FileLogger.debug("S/getLangFile", "using strings.xml");
			} else if (langCode.equals("xx")) {
				fname = "strings-xx.xml";
			} else {
				fname = "strings-"+langCode+".xml";
				// check is there
				boolean found = false;
				Context context = TcApplication.appContext;
				String tag = SecureFileStore.logTag + "/assetsFileExist";
				FileLogger.debug(tag, "fname="+fname);
				ArrayList lines = SecureFileStore.listAssets(context);
				// The language file is used only if its exact name is among those listed by
				// SecureFileStore.listAssets; otherwise strings.xml is used.
				for (Iterator it = lines.iterator(); it.hasNext();) {
					String line = (String) it.next();
					if (line.equals(fname)) {
						found = true;
						break;
					}
				}
				if (found) {
					FileLogger.debug(tag, "found "+fname);
					FileLogger.debug("S/getLangFile", "found "+fname);
				} else {
					FileLogger.error(tag, "not found "+fname);
					FileLogger.debug("S/getLangFile", "cannot find any!?");
					fname = "strings.xml";
				}
			}
		}
		// Reloading is skipped when the same file was loaded last.
		if (!StringResources.currentFile.equals(fname)) {
			loadFile(fname);
		} else {
			FileLogger.debug("S/reinit", "already ok");
		}

		// read phrases
		DataStore phraseSet = CompanyManager.phraseSet;
		// The phrases follow the language of the file chosen above: English without settings.
		String code = settings != null ? settings.languageCode.toLowerCase() : "en";

		// replace old language values
		if (phraseSet.size2() > 0) {
			// Only records whose language equals code, and only keys already in cache, replace
			// values; a phrase for a key the file lacks is ignored.
			ArrayList entries = phraseSet.store.items;
			for (Iterator it = entries.iterator(); it.hasNext();) {
				KeyedRecord kr = (KeyedRecord) it.next();
				// replace values for this language
				if (code.equals(kr.language)) {
					String value = (String) cache.get(kr.key);
					if (value != null) {
						cache.put(kr.key, kr.value);
						FileLogger.debug("S/reinit", "replaced key=" + kr.key + " value=" + value + " with " + kr.value);
					}
				}
			}
		}
	}

}
