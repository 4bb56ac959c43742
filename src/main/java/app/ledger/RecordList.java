/*
 * Keeps records both in a list, whose order the screens step through, and in a map from lookup key
 * to record for direct access. Each record's DataLine index matches its position in items; add,
 * put, upsert, remove and sort keep it so, and getPrevious, getNext and isLast depend on it. The
 * descending flag makes add insert new items at the front and makes sort order by reversed sort
 * key. Bulk loads can append lines first and then call reload, which collapses equal keys to the
 * one added last and sorts.
 */
package app.ledger;

import app.util.FileLogger;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

public final class RecordList {
    public static final String logTag = FileLogger.simpleClassName(RecordList.class.getName());
    public final ArrayList items;
    /**
     * Lookup key to record; after reload or rekey it holds one entry per distinct key in items.
     */
    public final HashMap itemsByKey;
    public boolean descending;
    public RecordList() {
        items = new ArrayList();
        itemsByKey = new HashMap();
        descending = false;
    }
    /**
     * No check for an existing key: a second record with the same key stays in items beside the
     * first while the map points to the new one, until reload keeps only the latest. Descending
     * inserts at the front and renumbers every item, so each such add costs a full pass.
     */
    public void add(Record ob) {
        if (descending) {
            ((DataLine) ob).index = 0;
            items.add(0, ob);
            reindex();
        } else {
            ((DataLine) ob).index = items.size();
            items.add(ob);
        }
        itemsByKey.put(ob.getLookupKey(), ob);
        ob.appendFields(ob, "added");
    }
    /**
     * Steps to the item before key, wrapping from the first item to the last. If the key is
     * missing, it scans backward for the last item that comes before the key.
     */
    public Record getPrevious(String key) {
        if (items.size() == 0) return null;
        // getByKey logs an error whenever the key is missing, even though a miss is an expected
        // case here.
        Record candidate = getByKey(key);
        if (null == candidate) {
            // Ascending, this stops at the last item with a smaller key: keys 001, 003, 005 and
            // key 004 give 003. If no key is smaller, as with 000, the loop ends on items[0].
            for (int i = items.size() - 1; i >= 0; i--) {
                candidate = ((Record) items.get(i));
                int cmp = descending ? key.compareTo(candidate.getLookupKey()) : candidate.getLookupKey().compareTo(key);
                if (cmp < 0) {
                    break;
                }
            }
            if (null == candidate) {
                candidate = (Record) items.get(items.size() - 1);
            }
            return candidate;
        } else {
            int candNo = ((DataLine) candidate).index;
            // Position 0 wraps to the last item, e.g. with three items index 0 gives items[2].
            if (0 == candNo) {
                candidate = last();
            } else {
                candNo--;
                candidate = (Record) items.get(candNo);
            }
        }
        return candidate;
    }
    public int indexOfKey(String key) {
        final String LOGNAME = logTag + "/findList";
        int i = 0;
        // Scans items rather than the map, so the result is the record's actual position.
        for (i = 0; i < items.size(); i++) {
            if (((Record) items.get(i)).getLookupKey().equals(key)) {
                return i;
            }
        }
        FileLogger.error(LOGNAME, "cannot find key=" + key);
        return -1;
    }
    public Record first() {
        if (items.size() == 0) return null;
        return (Record) items.get(0);
    }
    /**
     * Steps to the item after key, wrapping from the last item back to the first. If the key is
     * missing, it returns the first item that comes after the key.
     */
    public Record getNext(String key) {
        if (items.size() == 0) return null;
        Record candidate = getByKey(key);
        if (null == candidate) {
            // Ascending, this stops at the first item with a larger key: keys 001, 003, 005 and
            // key 004 give 005; with key 006 none is larger and the loop ends on the last item.
            for (int i = 0; i < items.size(); i++) {
                candidate = (Record) items.get(i);
                int cmp = descending ? key.compareTo(candidate.getLookupKey()) : candidate.getLookupKey().compareTo(key);
                if (cmp > 0) {
                    break;
                }
            }
            if (null == candidate) {
                candidate = (Record) items.get(0);
            }
            return candidate;
        } else {
            int candNo = ((DataLine) candidate).index;
            // The last item wraps to the first.
            if (candNo == items.size() - 1) {
                return first();
            }
            if (candNo < items.size() - 1) {
                return (Record) items.get(candNo + 1);
            }
        }
        return null;
    }
    public Record getByKey(String key) {
        Record ob = (Record) itemsByKey.get(key);
        if (null == ob) {
            FileLogger.error(logTag+"/get","cannot find key="+key);
        }
        return ob;
    }
    public Record last() {
        if (items.size() == 0) return null;
        return (Record) items.get(items.size() - 1);
    }
    /**
     * The map is updated first; a new key then goes through add, so it follows the descending
     * rule. An existing key found in items is replaced at the same position with the same index,
     * so order is kept.
     */
    public void put(Record item) {
        String key = item.getLookupKey();
        Record prev = (Record) itemsByKey.put(key, item);
        if (null == prev) {
            add(item);
        } else {
            int index = indexOfKey(key);
            if (index < 0) {
                add(item);
            } else {
                ((DataLine) item).index = index;
                items.set(index, item);
                prev.appendFields(prev, "replaced/old");
                item.appendFields(item, "replaced/new");
            }
        }
    }
    /**
     * Like put, except a new record is appended at the end even when descending is set, and
     * nothing is renumbered.
     */
    public void upsert(Record item) {
        String key = item.getLookupKey();
        Record prev = (Record) itemsByKey.put(key, item);
        if (null == prev) {
            ((DataLine) item).index = items.size();
            items.add(item);
            item.appendFields(item, "added");
        } else {
            int index = indexOfKey(key);
            // A key that is in the map but matches no item in items is appended as new.
            if (index < 0) {
                ((DataLine) item).index = items.size();
                items.add(item);
                item.appendFields(item, "added");
            } else {
                ((DataLine) item).index = index;
                items.set(index, item);
                prev.appendFields(prev, "replaced/old");
                item.appendFields(item, "replaced/new");
            }
        }
    }
    /**
     * Sets each record's index to its position; needed after any insertion or removal that is not
     * at the end.
     */
    public void reindex() {
        for (int i = 0,t = items.size(); i < t; i++) {
            Record item = (Record) items.get(i);
            ((DataLine) item).index = i;
        }
    }
    public int size2() {
        return items.size();
    }
    public Record elementAt(int i) {
        return (Record) items.get(i);
    }
    /**
     * Holds only while indexes are current.
     */
    public boolean isLast(Record r) {
        return ((DataLine) r).index == items.size() - 1;
    }
    /**
     * descending keeps its value.
     */
    public void clear() {
        items.clear();
        itemsByKey.clear();
    }
    /**
     * ArrayList.remove(Object) removes the first element equal to the mapped record, then every
     * later item is renumbered.
     */
    public Record remove(String key) {
        Record ob = (Record) itemsByKey.remove(key);
        if (null != ob) {
            items.remove(ob);
            reindex();
        }
        return ob;
    }
    /**
     * Looks the key up in items; of equal keys the item added last wins, as in reload.
     */
    public Record find(String key) {
        for (int i = 0, t = items.size(); i < t; i++) {
            // Ascending reads from the end and descending from the front, which is where add puts
            // the newest item in each mode.
            Record ob = (Record) items.get(descending ? i : t - 1 - i);
            if (ob.getLookupKey().equals(key)) return ob;
        }
        return null;
    }
    /**
     * Rebuilds the map from items after bulk loads; of equal keys the item added last is kept,
     * so update lines replace the lines read before them. Then sorts.
     */
    public void reload() {
        // Copies items oldest first, reversing descending lists whose newest item is at the front,
        // so later records overwrite earlier ones with the same key. Example: A(001), B(002),
        // A2(001) leaves 001 mapped to A2, and items end up holding A2 and B.
        ArrayList all = new ArrayList(items);
        if (descending) Collections.reverse(all);
        itemsByKey.clear();
        for (Object ob : all) itemsByKey.put(((Record) ob).getLookupKey(), ob);
        items.clear();
        // HashMap values come out in no set order, so the sort below is what fixes the order.
        items.addAll(itemsByKey.values());
        sort();
    }
    // orders items by sort key (reversed when descending), then rebuilds indexes and map
    public void sort() {
        // List.sort is stable, so records with equal sort keys keep their current relative order;
        // descending flips the sign of each comparison.
        items.sort((a, b) -> (descending ? -1 : 1) * ((Record) a).getSortKey().compareTo(((Record) b).getSortKey()));
        rekey();
    }
    // rebuilds indexes and map after keys changed, keeping the order
    public void rekey() {
        reindex();
        itemsByKey.clear();
        // If two items share a lookup key, the map ends up pointing to the one later in items.
        for (Object ob : items) itemsByKey.put(((Record) ob).getLookupKey(), ob);
    }
    /**
     * Calls refresh on each record in list order; it does not sort or rekey afterwards.
     */
    public void refreshAll() {
        for (int i = 0; i < items.size(); i++) {
            ((Record) items.get(i)).refresh();
        }
    }
}
