package app.ledger;

import app.util.DateUtils;
import app.util.FileLogger;
import app.util.StringUtils;

import java.util.ArrayList;
import java.util.Date;

public final class AccountTree extends DataStore implements Exporter {
    public static final String LOG_TAG = FileLogger.simpleClassName(AccountTree.class.getName());

    @Override
    public void onBeforeReset() {
        String method = LOG_TAG + "/renumber";
        FileLogger.debug(method, "x");

        //-- number the records in steps of 10
        ArrayList accounts = store.items;
        // Records are renumbered 10, 20, 30, ... in list order, so a later insert can take a
        // number between two neighbours without renumbering the rest.
        int subIndex = 10;
        for (int i = 0; i < accounts.size(); i++) {
            ((LedgerEntry) accounts.get(i)).subIndex = subIndex;
            subIndex += 10;
        }
        FileLogger.debug(method, "-");
    }

    @Override
    public void onAfterReset() {
        String method = LOG_TAG + "/setDerivedFields";
        FileLogger.debug(method, "x");

        ArrayList accounts = store.items;
        LedgerEntry group = null; // last group record

        //-- compute rank
        int[] ranks = new int[9];
        for (int i = 0; i < accounts.size(); i++) {
            LedgerEntry a = (LedgerEntry) accounts.get(i);
            if (a.isGroup()) {
                // Each group remembers its own position at its level; a later record at that level
                // reads this slot as its rank.
                ranks[a.level] = a.subIndex; // positional number
                group = a;

            } else if (a.isAccount()) {
                // An account takes rank and level from the last group seen before it, so the list
                // must start with a group before any account, or group is still null here.
                a.rank = group.subIndex; // master group position
                a.level = group.level; // level of the master group
            } else {
                //-- subgroup
                a.rank = ranks[a.level];
            }
        }
        FileLogger.debug(method, "-");
    }

    /** link vouchers with accounts using the common account number field
     * @param vouchers all vouchers */
    public void addEntries(VoucherSet vouchers) {
        final String method = LOG_TAG + "/addEntries";
        FileLogger.debug(method, "x");

        //-- use accounts to hold the vouchers entries

        //-- clear all
        for (Object r : store.items) {
            LedgerEntry a = (LedgerEntry) r;
            if (a.isAccount()) {
                if (a.parentNode != null) {
                    a.parentNode.clearAll();
                }
            }
        }

        int n = 0;
        for (Object r : vouchers.store.items) {
            Voucher v = ((Voucher)r);
            DataStore elist = v.entries;
            for (Object r1 : elist.store.items) {
                VoucherEntry ve = (VoucherEntry) r1;
                LedgerEntry acct = findAccount(ve.accountCode);
                if (acct != null) {
                    // The entry list is created lazily, so accounts that never receive a voucher
                    // keep a null list, and later code must test for it.
                    if (acct.parentNode == null) {
                        acct.parentNode = new RenumberingEntryList(3, acct.parent); // for voucher entries
                    }
                    // upsert keeps one copy per entry key, so an entry seen twice replaces its
                    // earlier copy instead of being doubled.
                    acct.parentNode.store.upsert(ve);
                    n += 1;
                } else {
                    FileLogger.debug(method, "cannot find anum=" + ve.accountCode);
                }
            }
        }
        FileLogger.debug(method, "added "+ n + " entries");
    }

    /** calculates the current debit & credit totals for each account that has vouchers, for debit and credit entries
     * creates the primary list of applicable vouchers for each account
     * @param settings contains start & end dates
     * @param vouchers all vouchers */
    public void calcClosingBalances(ReportSettings settings, VoucherSet vouchers) {
        String method = LOG_TAG + "/calcCbalances";

        //-- init
        FileLogger.debug(method, company.getKey()
            + " sdate=" + DateUtils.formatIso(settings.startDate)
            + " edate=" + DateUtils.formatIso(settings.endDate));
        ArrayList accounts = store.items;

        //-- prepare entry lists and init balances to default (opening balances)
        for (Object r : accounts) {
            LedgerEntry a = (LedgerEntry) r;
            // Totals start from the stored debit and credit, which act as opening balances;
            // voucher amounts in range are added on top.
            a.total = a.debit; a.paid = a.credit;
            a.clearLists();
        }

        //-- access vouchers linked to accounts
        int n = 0;
        //-- iterate over accounts and access linked vouchers
        Date sdate = settings.startDate;
        Date edate = settings.endDate;
        for (Object a : accounts) {
            LedgerEntry l = (LedgerEntry) a;
            if (l.isAccount()) {
                DataStore subList = l.parentNode; // list of vouchers linked to the account
                if (subList != null) { // account may have no vouchers
                    for (Object r5 : subList.store.items) {
                        VoucherEntry vl = (VoucherEntry) r5;
                        // The voucher is looked up by the entry, so each entry must belong to a
                        // voucher in the given set, or v is null here.
                        Voucher v = vl.findVoucher(vouchers); // get voucher form global set
                        Date d = v.date;
                        // Report id 1 takes only entries dated strictly before the start date; for
                        // example, with start 1 April, an entry on 1 April is left out.
                        if (settings.reportId == 1) {
                            // balancesheet: cumulative
                            if (d.compareTo(sdate) < 0) { // before as on date
                                if (l.primaryList == null) l.primaryList = new ArrayList<>();
                                l.primaryList.add(vl);
                                if (vl.debitAmount != 0) { l.total += vl.debitAmount; }
                                if (vl.creditAmount != 0) { l.paid += vl.creditAmount; }
                                n++; // count all vouchers
                            }
                        } else {
                            // income: only entries of the period
                            if (settings.isIncomeStatement()) {
                                // The income statement takes both ends of the period inclusively.
                                if (d.compareTo(sdate) >= 0 && d.compareTo(edate) <= 0) { // in date range
                                    if (l.primaryList == null) l.primaryList = new ArrayList<>();
                                    l.primaryList.add(vl);
                                    if (vl.debitAmount != 0) { l.total += vl.debitAmount; }
                                    if (vl.creditAmount != 0) { l.paid += vl.creditAmount; }
                                    n++; // count all vouchers
                                }
                            } else {
                                // Other reports take everything up to and including the end date,
                                // with no lower bound.
                                if (d.compareTo(edate) <= 0) { // up to end date
                                    if (l.primaryList == null) l.primaryList = new ArrayList<>();
                                    l.primaryList.add(vl);
                                    if (vl.debitAmount != 0) { l.total += vl.debitAmount; }
                                    if (vl.creditAmount != 0) { l.paid += vl.creditAmount; }
                                    n++; // count all vouchers
                                }
                            }
                        }
                    }
                }
            }
        }

        for (int i = 0; i < accounts.size(); i++) {
            LedgerEntry a = (LedgerEntry) accounts.get(i);
            if (a.isAccount()) {
                if (a.total != 0 || a.paid != 0) {
                    FileLogger.debug(method, "anum=" + a.text
                        + " asnum=" + a.subIndex
                        + " cdebit=" + a.total + " ccredit=" + a.paid + " balance=" + a.getBalance());
                }
            }
        }
        FileLogger.debug(method, "size=" + size2() + " n=" + n);
    }

    /** level calculations
     * add up child accounts post calcClosingBalances
     * @param settings for print within range
     */
    public void calcGroupBalances(ReportSettings settings) {
        String method = LOG_TAG + "/calcGroupBalances";
        FileLogger.debug(method, company.getKey());

        //-- tree of group nodes
        LedgerEntry[] gitems = new LedgerEntry[9];
        ArrayList accounts = store.items;

        LedgerEntry a;
        boolean first = true;

        for (int i = 0; i < accounts.size(); i++) {
            a = (LedgerEntry) accounts.get(i);
            if (a.isGroup()) {
                if (a.level <= 8) {
                    FileLogger.debug(method, "G found " + a.level + " " + a.label);
                    gitems[a.level] = a;
                }

                //-- reset all lower levels, not current the parent
                for (int k4 = a.level + 1; k4 <= 8; k4++) {
                    gitems[k4] = null;
                }

            } else if (a.isAccount()) {
                //-- update non-zero groups from account item
                FileLogger.debug(method, "A found " + a.text + " " + a.getBalance());
                first = true; // first cprint per account only
                // Walking from the deepest level up marks the deepest open group within toLevel as
                // printable; for example, with groups at levels 1, 2 and 3 and toLevel 2, level 2
                // is marked.
                for (int k4 = 8; k4 >= 1; k4--) {
                    if (gitems[k4] != null) { // valid group items only
                        if (gitems[k4].secondaryList == null) {
                            gitems[k4].secondaryList = new ArrayList<>();
                        }
                        gitems[k4].secondaryList.add(a); // map group to child account
                        // Every open ancestor receives the full account total, so totals at each
                        // level already include all deeper levels.
                        if (a.total != 0) gitems[k4].total += a.total;
                        if (a.paid != 0) gitems[k4].paid += a.paid;
                        FileLogger.debug(method, "added to level " + k4 + " " + gitems[k4].getBalance());
                        if (first && k4 <= settings.toLevel) { // only once per account
                            first = false;
                            gitems[k4].checked = true; // level to print
                            FileLogger.debug(method, "cprint set "+k4+" " + gitems[k4].label);
                        }
                    }
                }
            } else {
                //-- propagate parent (to level> total)
                if (a.level <= 8) {
                    // This copies the totals collected so far, so only accounts listed before this
                    // record are counted.
                    LedgerEntry a2 = gitems[a.level];
                    a.total = a2.total;
                    a.paid = a2.paid;
                }
            }
        }

        //-- FLOG check
        for (int i=0;i<accounts.size();i++) {
            a = (LedgerEntry) accounts.get(i);
            if (a.total != 0 || a.paid != 0) {
                FileLogger.debug(method, "anum=" + a.text
                    + " alevel=" + a.level
                    + " aname=" + a.label
                    + " asnum=" + a.subIndex
                    + " cdebit=" + a.total + " ccredit=" + a.paid + " balance=" + a.getBalance());
            }
        }
    }

    // --------------------------------------------------------------------------------------- lib

    /** checks if all account codes are found
     * @param vouchers all
     * @return bad account number or null
     */
    public String checkAccounts(VoucherSet vouchers) {
        final String method = LOG_TAG + "/checkAccounts";
        FileLogger.debug(method, "x");
        for (Object r4 : vouchers.store.items) {
            Voucher v = (Voucher)r4;
            if (v.entries != null) {
                for (Object r5 : v.entries.store.items) {
                    VoucherEntry e = (VoucherEntry) r5;
                    String anum = e.accountCode; //-- line item's account
                    if (StringUtils.isNotBlank(anum)) {
                        LedgerEntry a = findAccount(anum);
                        if (a == null) {
                            FileLogger.debug(method, "cannot find " + e.accountCode);
                            return e.accountCode;
                        }
                    }
                }
            }
        }
        FileLogger.debug(method, "- ok");
        return null;
    }

    public AccountTree(int dataType, Company parent) {
        super(dataType, parent);
    }

    //----------- lib

    public LedgerEntry findAccount(String u) {
        return (LedgerEntry) store.getByKey(u);
    }

    public String[] cachedNames;

    /** guess account numbers for special account in this class
     * @param specCount see LedgerEntry.specCount
     * @return account number with special spec count
     */
    public String getNumberByIndex(int specCount) {
        if (cachedNames == null) {
            cachedNames = new String[LedgerEntry.levelCodes.length];
            for (Object a : store.items) {
                LedgerEntry a1 = (LedgerEntry) a;
                if (a1.specCount != 0) {
                    // specCount must be below the length of levelCodes, or this write goes out of
                    // bounds.
                    cachedNames[a1.specCount] = a1.text;
                }
            }
        }
        return cachedNames[specCount];
    }

    /** find the next record of the given type, moving forward
     * @param item start with this record
     * @param flag find this type
     * @return found or null
     */
    public LedgerEntry findForward(LedgerEntry item, char flag) {
        String method = LOG_TAG + "/getFwd";
        FileLogger.debug(method, "x");
        // Records are stepped through by display name, so names must be unique keys in the record
        // list.
        while (item.type2 != flag) {
            // move fwd
            if (isLast(item)) {
                return null;
            }
            String key = item.getDisplayName();
            item = (LedgerEntry) store.getNext(key);
            FileLogger.debug(method, "next " + item.getDisplayName());
        }
        FileLogger.debug(method, "found " + item.getDisplayName());
        return item;
    }

    /** find the previous record of the given type, moving backward
     * @param item start with this record
     * @param flag find this type
     * @return found or null
     */
    public LedgerEntry findBackward(LedgerEntry item, char flag) {
        String method = LOG_TAG + "/getBwd";
        FileLogger.debug(method, "x");
        while (item.type2 != flag) {
            // move bwd
            if (item.index == 0) {
                return null;
            }
            item = (LedgerEntry) store.getPrevious(item.getDisplayName());
            FileLogger.debug(method, "next " + item.getDisplayName());
        }
        FileLogger.debug(method, "found "+item.getDisplayName());
        return item;
    }

    /** finds the parent group for a given account or group
     * @param item starting item
     * @param level filter for level
     * @return found
     */
    public LedgerEntry findParent(LedgerEntry item, int level) {
        String method = LOG_TAG + "/getParent";
        FileLogger.debug(method, "x");
        while (true) {
            // The first record is returned as the fallback when no group at or above the level
            // comes before.
            if (item.index == 0) {
                return item;
            }
            if (item.type2 == 'G') {
                // A lower level number is nearer the top, so this accepts the requested level or
                // any group above it.
                if (item.level <= level) {
                    FileLogger.debug(method, "found " + item.getDisplayName());
                    return item;
                }
            }
            //-- next
            item = (LedgerEntry) store.getPrevious(item.getDisplayName());
            FileLogger.debug(method, "next "+item.getDisplayName());
        }
    }

    public AccountTree createSubtree(Company company) {
        AccountTree subTree = new AccountTree(1, company);
        mergeInto(company, this, subTree);
        return subTree;
    }

    /** links each group, subtotal and total with the entry of the same type, level and label in
     * compare, through position = its subIndex (0 if none); accounts match by code
     * @param compare tree of the comparison period */
    public void pair(AccountTree compare) {
        for (Object r : store.items) {
            LedgerEntry a = (LedgerEntry) r;
            a.position = 0;
            if (a.isAccount()) continue;
            for (Object r2 : compare.store.items) {
                LedgerEntry b = (LedgerEntry) r2;
                if (b.type2 == a.type2 && b.level == a.level && b.label.equals(a.label)) {
                    a.position = b.subIndex;
                    break;
                }
            }
        }
    }

    /** @return true if every account number is made of digits only */
    public boolean isAllAnumsNumeric() {
        for (Object r : store.items) {
            LedgerEntry a = (LedgerEntry) r;
            if (a.isAccount() && !a.text.matches("[0-9]+")) return false;
        }
        return true;
    }

    /** formats every account number again after the company's number format changed */
    public void reformatAnum() {
        for (Object r : store.items) {
            LedgerEntry a = (LedgerEntry) r;
            a.setValue(a.text);
        }
        store.rekey();
    }

    /** carry the balances over from the previous year, or zero them
     * @param from company of the previous year or null */
    public void setOpeningBalances(Company from) {
        AccountTree prev = null;
        if (from != null) {
            CompanyManager.ensurePopulated(from);
            prev = from.ledger.createSubtree(from);
            ReportSettings settings = new ReportSettings(from);
            settings.endDate = from.journal.getFYEnd();
            prev.addEntries(from.journal);
            prev.calcClosingBalances(settings, from.journal);
        }
        for (Object r : store.items) {
            LedgerEntry a = (LedgerEntry) r;
            LedgerEntry p = (prev == null || !a.isAccount()) ? null : prev.findAccount(a.text);
            long balance = (p == null) ? 0 : p.getBalance();
            a.debit = Math.max(balance, 0);
            a.credit = Math.max(-balance, 0);
        }
    }

    //-------------------------------------------------- rset
    /** insert a new account record in the account list and sort the list
     */
    public void insertAccount(LedgerEntry account) {
        String method = LOG_TAG + "/insert";
        FileLogger.debug(method, "x");
        // The record is appended first and sorted afterwards, so the list order holds again after
        // the insert.
        add(account);
        sort();
    }

    /**
     * Tries the nine numbers after index, from index+1 to index+9, and returns an empty string
     * when all are taken.
     */
    public String generateFreeKey(int index) {
        for (int i = 1; i < 10; i++) {
            int num = (index + i);
            String key = LedgerEntry.formatValue(company, 'A', String.valueOf(num));
            if (findAccount(key) == null) {
                return key;
            }
        }
        return "";
    }
}
// ---
