package app.ledger;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;

import app.ui.CompanyTask;
import app.ui.DialogUtil;
import app.ui.KeyDispatchCallback;
import app.util.CallbackRunnable;
import app.util.DateUtils;
import app.util.FileLogger;
import app.util.SecureFileStore;

import java.io.File;
import java.util.Date;
import java.util.concurrent.atomic.AtomicReference;

public final class BackupStore extends DataStore implements Processable {

	public static final String LOG_TAG = FileLogger.simpleClassName(BackupStore.class.getName());
	
	// the backup last handed on to be saved in the cloud
	public final AtomicReference<Backstore> backstore = new AtomicReference<>();

	public BackupStore(int type, Company parent) {
		super(type, parent); 
		this.store.descending = true; // newest first, so the oldest are trimmed from the end
	}
	
	/**
	 * Looks up the backup by bid with the default prefix added; returns false when bid is null or
	 * no backup matches, and then nothing is sent and the cloud date is left unchanged.
	 */
	public final boolean backupCloud(Activity a, String bid) {
		String tag = LOG_TAG + "/backupCloud";
		FileLogger.debug(tag, "bid =" + bid);

		logAll();
		boolean ok = false;
		if(bid!=null) {
			String bid_pfx = Backstore.withDefaultPrefix(bid);			
			Backstore b = (Backstore) this.store.getByKey(bid_pfx);
			if(b!=null) {
				String fpath = b.zipPath();
				backstore.set(b);
				DialogUtil.saveToCloud(a, "application/octet-stream", fpath);
				// The last cloud date is recorded once the save dialog has been started, so it
				// does not show whether the save itself completed.
				CompanyManager.settings.cloudLast = new Date(); CompanyManager.saveSettings();
				ok = true;
			}
		}
		FileLogger.debug(tag, "- " + ((ok)?"ok":"failed"));
		return ok;
	}

	public final void startCloudSync(KeyDispatchCallback a) {
		new Thread(new CallbackRunnable(new CompanyTask(this, a, 7)) ).start();
	}
	
	// support
	
	public final void logAll() {
		String tag = LOG_TAG + "/" + "LogAll";
		for (Object o : this.store.items) {
			Backstore b = (Backstore) o;
			FileLogger.debug(tag, "type=" + b.backupId  + " bid=" + b.backupName + " size=" + b.size);
		}
	}
	
	
	/**
	 * populate Backup list from backup zip files in logDir  
	 */
	public final void populate() {
		final String tag = LOG_TAG + "/populate";
		FileLogger.debug(tag, "x");
		
		// The list is rebuilt from the files in the directory each time, so entries whose files
		// are gone drop out.
		this.clearAll();
		long total = 0;		
		File pdir = new File(AppInfo.logDir);
		File[] children = pdir.listFiles();
		// listFiles gives null when the directory is missing or cannot be read: no backups then
		if (children != null) for (File child : children) {
			String fname = child.getName();
			// This strips every ".zip" in the name, not only the suffix; a name without ".zip" is
			// used as it stands.
			String bid = fname.replace(".zip", "");  
			long fsize = child.length();
			total += fsize;
			Backstore bk = new Backstore(1, fsize, bid);
			this.store.upsert(bk);
		}
		this.sort();
		
		int bkmaxnum = CompanyManager.settings.blockNumMax;
		// The size limit is stored in megabytes of 1,000,000 bytes, so a setting of 5 allows
		// 5,000,000 bytes in total.
		long bkmaxsize = (1000000 * CompanyManager.settings.blockSizeMax);
		FileLogger.debug(tag, "bkmaxnum=" + bkmaxnum + " bkmaxsize=" + bkmaxsize);
		
		// remove backups from the end of the list until backup restrictions are satisfied
		RecordList lst = this.store;
		// A limit of zero or less turns that check off. Entries are taken from the end of the
		// sorted list until both limits hold.
		while( (bkmaxnum > 0 && this.size2() > bkmaxnum)
		|| (bkmaxsize > 0 && total > bkmaxsize) ) {
			String blk = lst.last().getLookupKey();
			Backstore bk = (Backstore) super.remove(blk);
			// Stops the loop when the last label cannot be removed, so a key that does not match
			// cannot make the loop run forever.
			if (bk==null) break;
			
			SecureFileStore.deleteFile(bk.zipPath());
			total -= bk.size;
			FileLogger.debug(tag, "total=" + total + " size=" + this.size2());
		}
		// After trimming, adds an entry with bid "-" whose size is the total bytes kept.
		this.store.upsert(new Backstore(1, total, "-"));
		
		FileLogger.debug(tag, "- size=" + this.size2() + " total=" + total);
	}
	
	@Override
	public final void onBeforeReset() { }

	@Override
	public final void onAfterReset() { }

	
	// override super 
	
	@Override
	public final Record remove(String rkey) {
		Record b = super.remove(rkey);
		if(b!=null) {
			SecureFileStore.deleteFile(((Backstore) b).zipPath());
			this.populate();
		}
		return b;
	}

	// restore

	public static boolean restoreLocal(Context ctx, String filename, boolean nosave) {
		final  String tag = LOG_TAG + "/restoreLocal";
		FileLogger.debug(tag, "x bidorpath=" + filename);
		
		// A name without '/' is a backup id and is looked up in the store; anything else is used
		// as a file path.
		boolean isBid = (filename.indexOf('/') < 0); // pathnames begin '/'  
		String fpath = isBid? ((Backstore) CompanyManager.dataSet.store.getByKey(
				Backstore.withDefaultPrefix(filename))).zipPath() : filename;
		
		FileLogger.debug(tag, "fpath=" + fpath);
		boolean ok = SecureFileStore.unzipDb(ctx, fpath, null, nosave);
        if(ok) FileLogger.debug(tag, "unzip ok");

		FileLogger.debug(tag, "-");
		return ok;
	}

	// restores the zip picked in the document picker; null when done
	public final String restoreCloud(Activity a, Uri uri) {
		return SecureFileStore.unzipDb(a, null, uri, false) ? null : "failed";
	}

	public static String makeBackupName() {
	    return DateUtils.timestampFormat.format(new Date()) + "-A";
	}
	
	/**
	 * Returns the first ".zip" in the directory listing, or null if there is none; the listing
	 * order is not defined.
	 */
	public static String findEmergencyZip() {
		final  String tag = LOG_TAG + "/getEmergencyPath" + "x";		
		String path = null;
		File pdir = new File(AppInfo.emergencyDir);
		File[] children = pdir.listFiles();
		// a missing or unreadable directory holds no zip
		if (children != null) for (File child : children) {
			String fname = child.getName();
			if(fname.endsWith(".zip")) {
				path = child.getAbsolutePath();
				break;
			}
		}
		FileLogger.debug(tag, "- ret=" + ((path==null)? "null" : path));
		return path;
	}
}
