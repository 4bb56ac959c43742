package app.ledger;

import app.util.FileLogger;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Ordered list of records with a key-to-record map kept alongside it. Each record's index field
 * must match its position in items, because getPrevious and getNext rely on it.
 */
public final class RecordList {
    public static final String logTag = FileLogger.simpleClassName(RecordList.class.getName());
    public final ArrayList items;
    public final HashMap itemsByKey;
    public boolean descending;
    public RecordList() {
        items = new ArrayList();
        itemsByKey = new HashMap();
        descending = false;
    }
    public void add(Record ob) {
        // In descending mode, new items go at the front, so every stored index is renumbered. That
        // makes an insert cost O(n).
        if (descending) {
            ((RecordBase) ob).index = 0;
            items.add(0, ob);
            reindex();
        } else {
            ((RecordBase) ob).index = items.size();
            items.add(ob);
        }
        ob.appendFields(ob, "added");
    }
    /**
     * Steps to the item before key, wrapping from the first item to the last. If the key is
     * missing, it scans backward against an empty string. Because "" sorts first and the loop
     * never reaches item 0, the result is in practice item 1. With only one item, the loop does
     * not run and the last item is returned.
     */
    public Record getPrevious(String key) {
        if (items.size() == 0) return null;
        Record candidate = getByKey(key);
        if (null == candidate) {
            for (int i = items.size() - 1; i > 0; i--) {
                candidate = ((Record) items.get(i));
                int cmp = descending ? "".compareTo(candidate.getListKey()) : candidate.getListKey().compareTo("");
                if (cmp < 0) {
                    break;
                }
            }
            if (null == candidate) {
                candidate = (Record) items.get(items.size() - 1);
            }
            return candidate;
        } else {
            int candNo = ((RecordBase) candidate).index;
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
        for (i = 0; i < items.size(); i++) {
            if (((Record) items.get(i)).getListKey().equals(key)) {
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
     * missing, it returns the first item whose key compares above "" (in descending mode, none
     * does, so the last item is returned).
     */
    public Record getNext(String key) {
        if (items.size() == 0) return null;
        Record candidate = getByKey(key);
        if (null == candidate) {
            for (int i = 0; i < items.size(); i++) {
                candidate = (Record) items.get(i);
                int cmp = descending ? "".compareTo(candidate.getListKey()) : candidate.getListKey().compareTo("");
                if (cmp > 0) {
                    break;
                }
            }
            if (null == candidate) {
                candidate = (Record) items.get(0);
            }
            return candidate;
        } else {
            int candNo = ((RecordBase) candidate).index;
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
     * put and upsert differ only in new or missing items: put goes through add, which honours
     * descending order, while upsert always appends at the end. A duplicate key keeps its position
     * and replaces the record both in items and in the map.
     */
    public void put(Record item) {
        String key = item.getListKey();
        Record prev = (Record) itemsByKey.put(key, item);
        if (null == prev) {
            add(item);
        } else {
            int index = indexOfKey(key);
            // If the key is in the map but not in items, the two have fallen out of step, and the
            // item is added again.
            if (index < 0) {
                add(item);
            } else {
                ((RecordBase) item).index = index;
                items.set(index, item);
                prev.appendFields(prev, "replaced/old");
                item.appendFields(item, "replaced/new");
            }
        }
    }
    public void upsert(Record item) {
        String key = item.getListKey();
        Record prev = (Record) itemsByKey.put(key, item);
        if (null == prev) {
            ((RecordBase) item).index = items.size();
            items.add(item);
            item.appendFields(item, "added");
        } else {
            int index = indexOfKey(key);
            if (index < 0) {
                ((RecordBase) item).index = items.size();
                items.add(item);
                item.appendFields(item, "added");
            } else {
                ((RecordBase) item).index = index;
                items.set(index, item);
                prev.appendFields(prev, "replaced/old");
                item.appendFields(item, "replaced/new");
            }
        }
    }
    /**
     * Rebuilds every index from its position. This must be called after any insert or removal that
     * is not at the end.
     */
    public void reindex() {
        for (int i = 0,t = items.size(); i < t; i++) {
            Record item = (Record) items.get(i);
            ((RecordBase) item).index = i;
        }
    }
    public void refreshAll() {
        for (int i = 0; i < items.size(); i++) {
            ((Record) items.get(i)).refresh();
        }
    }
}
