package app.ui;

import java.util.ArrayList;
import java.util.HashMap;

import app.util.FileLogger;

/**
 * Holds objects that are passed between tasks, identified by key.
 * 
 * Keys put via a passer id are registered under it, so that they can be
 * removed together with clearPasser.
 */
public abstract class TaskRegistry { 
	public static final String LOG_TAG = FileLogger.simpleClassName(TaskRegistry.class.getName());
	public static final HashMap cache = new HashMap();
	/**
	 * Keys count up from 1 and are never reused, so a stale key cannot match a newer item.
	 */
	public static int nextKey;
	public static int passerCounter = 0;
	// keys registered under each passer id
	public static final HashMap passerMap = new HashMap();
	
	static {
		nextKey = 1;
	}

	/**
	 * Removes cached items but keeps the passer entry itself in passerMap.
	 */
	public static synchronized void clearPasser(int passerKey) {
		
		String logStr = LOG_TAG + "/clear";
		
		FileLogger.debug(logStr, "passerid=" + passerKey);
		
		ArrayList<String> passers = (ArrayList<String>) passerMap.get(passerKey);
		if (passers != null) {
			for (String s: passers) {
				cache.remove(s);
				FileLogger.debug(logStr, "removed " + s);
			}
		}
	}
	
	/**
	 * A null result is logged as an error but returned, so callers must check for it.
	 */
	public static synchronized Object getItem(String key, boolean remove) {
		
		String logStr = LOG_TAG + "/get";
		Object m;
		
		if (remove) {
			m = cache.remove(key);
		} else {
			m = cache.get(key);
		}
		
		if (m == null) {
			FileLogger.error(logStr, "cannot find " + key);
		}
		
		return m;
	}
	
	public static synchronized int newPasser() {
		passerCounter++;
		// Each passer starts with an empty key list; put only registers under ids made here.
		passerMap.put(passerCounter, new ArrayList<String>());
		return passerCounter;
	}
	
	/**
	 * Stores an item under a new unique key.
	 * @param m label used in the log
	 * @param n label used in the log
	 * @param passerId passer under which the key is registered
	 * @param o item to store
	 * @return key
	 */
	public static synchronized String put(String m, String n, int passerId, Object o) {
	    return putImpl (m, n, passerId, o, false);	
	}
	
	/**
	 * With overrides true, or an unknown passer id, the key is not registered, and clearPasser
	 * never removes it.
	 */
	public static synchronized String putImpl(String m, String n, int passerId, Object o, boolean overrides) {

		String logStr = LOG_TAG + "/putImp";
		String key = String.valueOf(nextKey);
		nextKey++;
		
		cache.put(key, o);
		
		FileLogger.debug(logStr, "passerid=" + passerId + " key=" + key + ": " + m + "/" + n);
		
		if (!overrides) {
			ArrayList<String> passers = (ArrayList<String>) passerMap.get(passerId);
			if (passers != null) {
				// register under passerKey
				passers.add(key);
			}
		}
		
		return key;
	}
	
	public static synchronized Object removeItem(String m) {
		String logStr = LOG_TAG + "/remove";
		
		Object obj = cache.remove(m);
		if (obj == null) {
			FileLogger.error(logStr, "cannot find ".concat(m));
		} else {
			FileLogger.debug(logStr, "removed ".concat(m));
		}
		
		return obj;
	}
	
	/**
	 * Overwrites or restores an item under an existing key without advancing nextKey.
	 */
	public static synchronized void reput(Object o, String key) {
		String logStr = LOG_TAG + "/reput";
		
		cache.put(key, o);
		
		FileLogger.debug(logStr, key);
	}
}
