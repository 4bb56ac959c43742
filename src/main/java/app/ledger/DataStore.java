/*
 * Keeps the records of one data type in a RecordList and wraps the list's operations with sorting,
 * logging and subclass reset hooks. Insert, remove and reload re-sort or refresh the list after
 * changing it. Records move between stores in two ways: mergeInto copies them to a new parent,
 * while mergeFrom shares the same objects. Contents leave the store as serialized lines for saving
 * or as delimiter-joined lines in an export file.
 */
package app.ledger;

import android.app.Activity;

import com.lantazo.activity.BaseDataActivity;

import app.util.FileLogger;
import app.util.SecureFileStore;

import java.util.ArrayList;

/**
 *  DataStore 
 *  ---------
 *  abstract base class for storage of data items of one type
 *  
 */
public abstract class DataStore {

	public static final String TAG = FileLogger.simpleClassName(DataStore.class.getName());

	public final int type;  // voucher, account, entry, etc
	public final RecordList store;  
	
	// ---------------------------
	// lifecycle 
	// ---------------------------
	public DataStore(int type_,  Company parent_) {
		this.type = type_;
		this.company = parent_;
		this.store = new RecordList();
	}	

	// returns dest       
	public static DataStore mergeInto(Company parent_, DataStore src, DataStore dest) {
		RecordList srcList = src.store;	
		for (int i=0; i< srcList.size2(); i++) {
			// Each record is copied with the new parent and upserted, so the source store keeps
			// its own objects.
			Record r = srcList.elementAt(i).copyWith(parent_);
			dest.store.upsert(r);
		}		
		return dest;
	}
	
	// ---------------
	// methods
	// ---------------

	// identify parent company
	public Company company;
	
	public final void mergeFrom(DataStore src, Company parent_) {
		// The source's record objects themselves are added, not copies, and their parent is then
		// reassigned along with every existing record.
		this.store.items.addAll(src.store.items);
		this.store.itemsByKey.putAll(src.store.itemsByKey);
		this.company = parent_;
		for (int i=0; i < this.store.size2(); i++) {
			((DataLine) this.store.items.get(i)).parent = parent_;
		}
	}

	// for saving to file
	public final void collectLines(ArrayList lines) {
		final String TAG = DataStore.TAG + "/addSaveLines";
		
		int size = this.store.size2();
		
		for (int i=0; i < size; i++) {
			Record r = this.store.elementAt(i);
			// Lines are appended in current list order to a list the caller supplies.
			lines.add(r.serialize());
		}
		FileLogger.debug(TAG, "added " + size + " " + DataLine.typeNames[this.type] + " lines");
	}
	
	public abstract void onBeforeReset();

	public abstract void onAfterReset();

	// ---------------
	// Processable api
	// ---------------
	
    public final void add(Record v) {    
    	// An invalid record is only logged and not stored. Unlike insert, add does not re-sort.
    	if( v.isValid()) {
			this.store.put(v);
    	}
    	else {
			FileLogger.error(TAG + "/put", "error in dataob " );
    	}
    }

    // puts the record (valid or not yet) and sorts
    public final void insert(Record v) {
		this.store.put(v);
		this.sort();
    }

    public final Record findNext(String rkey) {
    	RecordList rl = this.store;
		// An empty store or an unknown key gives null.
		if (rl.size2() != 0) {
			Record cur = rl.getByKey(rkey);
			if (cur != null) {
				Record pre = rl.getNext(rkey);
                // A neighbour whose index is not after the current one gives null, for example
                // current 4 and next 0.
                if ((pre != null) && (((DataLine) pre).index <= ((DataLine) cur).index)) {
                    return null;
				}
				return pre;
			}
		}
		return null;
    }
    
    public final Record findPrevious(String rkey) {      
    	RecordList rl = this.store;
		if (rl.size2() != 0) {
			Record cur = rl.getByKey(rkey);
			if (cur != null) {
				Record pre = rl.getPrevious(rkey);
                // Mirrors findNext: a neighbour whose index is not before the current one, say
                // current 0 and previous 4, gives null.
                if ((pre != null) && (((DataLine) pre).index >= ((DataLine) cur).index)) {
                    return null;
				}
				return pre;
			}
		}
		return null;
    }
	
	public Record remove(String rkey) {
		Record r = store.remove(rkey);  
		// Re-sorts only when a record was actually removed. Subclasses may override this method to
		// add side effects.
		if(r!=null) this.sort();
		return r;
 	}
	
    public final void clearAll() {
		store.clear();
	}
	
	public final void reload() {

		String tag = TAG + "/reset";
		FileLogger.debug(tag, "x");
		// Hooks bracket the list reload so subclasses can act before and after it, and the refresh
		// runs last.
		this.onBeforeReset();
		this.store.reload();
		this.onAfterReset();
		this.store.refreshAll();
		FileLogger.debug(tag, "-");
	}

	public final void sort() {
		String tag = DataStore.TAG + "/sort";
		this.store.sort();
		
		int cnt = this.store.size2();
		FileLogger.debug(tag, "sorted " + DataLine.typeNames[this.type] + " " + cnt + " lines");
		this.store.refreshAll();
	}
	
	public final int size2() {
		return this.store.size2();
	}

	public final boolean isLast(Record v) {
		return this.store.isLast(v);
	}
	
	// --------------------------
	// dump to file for export
	// --------------------------
	public String exportToFile(Activity a, String fname) {

		String fpath = AppInfo.backupDir + "/" + fname;
		ArrayList lines = new ArrayList();

		for(Object v : this.store.items) {
			// The activity must be a BaseDataActivity, or the cast throws. Each record becomes one
			// delimiter-joined line in a file under backupDir.
			lines.add(((DataLine) v).joinFields((BaseDataActivity) a));
		}
		SecureFileStore.writeAllLines(fpath, lines, false); // not append
		return fpath;
	}

}
