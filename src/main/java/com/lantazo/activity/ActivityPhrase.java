/*
 * Builds an editable list of translatable phrases and saves the user's translations for the
 * company's current language. onCreate reads one-line string entries from a strings.xml file
 * through SecureFileStore, adds the display values from StringResources, then overlays saved
 * translations from companySet.phraseSet whose language matches. The list, the edit field and the
 * navigation buttons all work on one current PhraseRecord: okClick writes the edit into that
 * record and sets the modified flag, and save() rewrites the shared phrase set while keeping the
 * entries of every other language. A CSV import merges its lines straight into the phrase set,
 * saves, reloads string resources and restarts the activity. The saved flag lets back() reload
 * resources only after a save from this screen.
 */
package com.lantazo.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lantazo.R;

import java.util.ArrayList;
import java.util.Iterator;

import app.ui.CallbackTask;
import app.ui.ChoiceListener;
import app.ui.ColorTheme;
import app.ui.DialogUtil;
import app.ui.MessageUtil;
import app.ui.NamedValue;
import app.ui.PhraseListAdapter;
import app.ui.ScreenUtil;
import app.ui.StringResources;
import app.ui.TaskRegistry;

import app.ledger.DataLine;
import app.ledger.DataStore;
import app.ledger.KeyedRecord;
import app.ledger.PhraseRecord;
import app.ledger.PhraseSetStore;
import app.ledger.PhraseList;
import app.ledger.Record;
import app.ledger.RecordList;

import static app.ledger.CompanyManager.companySet;

import app.util.FileLogger;
import app.util.SecureFileStore;
import app.util.StringUtils;

/**
 List of translations within a company for special meanings
 
 This activity displays a list of all standard words and expressions which have to
 be translated, such as column headers in tables and months. Many of these words come
 from resource strings. 
 */
public class ActivityPhrase extends BaseDataActivity {

    /**
     * Short class name, used as the prefix of every log tag in this activity.
     */
    public static final String TAG =
            FileLogger.simpleClassName(ActivityPhrase.class.getName());

    /**
     * Shows the current phrase's original value; copyClick copies its text into editValue.
     */
    public TextView originalText;
    /**
     * Input for the current phrase's translation; only okClick reads it back into the record.
     */
    public EditText editValue;
    public TextView moreButton;
    public LinearLayout optionsLayout;
    public LinearLayout extraLayout;
    public ListView listView;
    public PhraseListAdapter adapter;

    /**
     * Set by okClick and cleared by onCreate and save(); save() writes nothing while it is false.
     */
    public boolean modified;
    public PhraseList store;
    /**
     * Flat copy of the phrase records that backs the adapter; list click positions index into it,
     * so it must stay in the same order as store.store.items.
     */
    public ArrayList phrases;
    /**
     * Key returned by TaskRegistry.put for the current record; setCurrent re-registers under it
     * and the adapter is given the same key.
     */
    public String passkey;

    public boolean saved = false;// set after saving; back() then reloads the strings

@Override public final Record
        getDbData() {return currentData;}

@Override public final boolean
        isModified() {
            FileLogger.debug(TAG + "/isModified", "x");
            return modified;
        }

@Override public final void
        updateNavVisibility() {
            applyRowColors(R.id.ph_lmain);
        }

/**
 * Clears and refills the same list object rather than replacing it, so the adapter keeps pointing
 * at it; every item must be a PhraseRecord or the cast throws.
 */
public final void
        rebuildItemList() {
            FileLogger.debug(TAG + "/rebuildItemList", "x");
            phrases.clear();
            ArrayList rows = store.store.items;
            int n = rows.size();
            for (int i = 0; i < n; i++) {
                Record r = (Record) rows.get(i);
                PhraseRecord phrase_ = (PhraseRecord) r;
                phrases.add(phrase_);
            }
        }

public final void
        scrollToCurrent() {
        String tag = TAG + "/scroll";
            // The record's own index is used as the list position, which holds because phrases is
            // copied from store.store.items in order.
            int index = ((DataLine) currentData).index;

            int height = listView.getHeight();
            FileLogger.debug(tag, "listView.getHeight=" + height);

          // keep the current item near the middle of the list
            int center;
            // height / 2 is integer division, so the added 0.5 does not change the result: a
            // height of 801 gives 400, and the pixel size of 14 units is then subtracted so the
            // row sits a little above the middle.
            center = (int) (height / 2 + 0.5);
                int textsize = 14;
                center -= ScreenUtil.toPixels(textsize);
            listView.smoothScrollToPositionFromTop(index, center, 0);
        }

/**
 * Order matters: the current record is set first and then shown, then re-registered under passkey,
 * and only then is the adapter told to redraw so it sees the new current record.
 */
public final void
        setCurrent(PhraseRecord phrase) {
        String tag = TAG + "/setCurrent";
            FileLogger.debug(tag, "for " + phrase.pkey);
            setCurrentData(phrase);
            modelToView();
            TaskRegistry.reput(phrase, passkey);

            adapter.notifyDataSetChanged();
        }

@Override public void
        back(View v) {
            // save() sets saved, so resources and company views are reloaded only when
            // translations were written; clearing the flag keeps a later back from reloading
            // again.
            if (saved) {
                StringResources.reinit();
                companySet.resetViews();
                saved = false;
            }

            super.back(v);
        };

public void
        bwd(View v) {
            FileLogger.debug(TAG + "/bwd", "x");
            // Looks up the record before the current key; at the first record this is null and
            // nothing moves.
            PhraseRecord currPhrase =
                    (PhraseRecord) store.store.getPrevious(currentData.getKey());
            if (currPhrase != null) {
                setCurrent(currPhrase);
                scrollToCurrent();
            }
        }

@Override public void
        cancel(View v) {
            // Only logs; cancel does nothing else on this screen.
            FileLogger.debug(TAG + "/cancel", "x");
        }

public void
        copyClick(View v) {
            FileLogger.debug(TAG + "/copyClick", "v");
            // The copied text is just a starting point for editing; the record is unchanged until
            // okClick.
            editValue.setText(originalText.getText());
        }

public void
        fst(View v) {
            FileLogger.debug(TAG + "/fst", "start");
            PhraseRecord phrase = (PhraseRecord) store.store.first();
            if (phrase != null) {
                setCurrent(phrase);
                scrollToCurrent();
            }
        }

public void
        fwd(View v) {
            FileLogger.debug(TAG + "/fwd", "x");
            // Unlike bwd, fst and lst, forward navigation does not move here; it goes through
            // checkModification with callback code 1.
            CallbackTask callBack = new CallbackTask(1, this);
            checkModification(callBack);
        }

@Override public final void
        importCsvFromUri(Uri u) {
            String tag = TAG + "/importCsvFromUri";
            FileLogger.debug(tag, "x uri=" + u.toString());

            final String logTag =
                    companySet.phraseSet.LOG_TAG + "/" + "ImportCsv";
            FileLogger.debug(logTag, "x");

            String filesubdir = null;
            // Each CSV line must split into exactly three fields, which are rebuilt below into a
            // data line with the markers g, i and v and parsed as a KeyedRecord.
            ArrayList plines =
                    SecureFileStore.readStreamLines(this, filesubdir, u);

            DataStore phraseSet = companySet.phraseSet;

            FileLogger.debug(logTag, "processing " + plines.size() + " lines");
            int lcount = 0;
            Iterator pl = plines.iterator();

            while (pl.hasNext()) {
                String line = (String) pl.next();
                lcount++;

              // skip too short or comment lines
                boolean skip = line.length() < 6 || line.startsWith("#");
                if (skip) continue;

                FileLogger.debug(logTag, lcount + " " + line);

                String[] fields = StringUtils.splitByDelimiter(line);
                // Import stops at the first bad line. The phrase set is then not sorted or saved
                // and the activity is not restarted, but entries from earlier lines are already in
                // the in-memory store.
                if (fields.length != 3) {
                    MessageUtil.showErrorToast(this,
                            StringResources.getString("line"), String.valueOf(
                                    lcount), StringResources.getString("illegal"));
                    FileLogger.error(logTag,
                            "line " + lcount + " fields.Length()=" + fields.length +
                                    " line=" + line);
                    FileLogger.debug(tag, "errors found");
                    FileLogger.debug(tag, "-");
                    return;
                }

                // For fields "de", "ok" and "gut" this builds "p gde|iok|vgut".
                String parseline = new StringBuffer("p g").append(fields[0]).
                                           append("|i").append(fields[1]).append("|v").
                                           append(fields[2]).toString();
                FileLogger.debug(logTag, "parseline=" + parseline);

                KeyedRecord entry = new KeyedRecord();
                entry.parseDataLine(parseline);
                // Parse problems show up through hasErrors below and end the import the same way
                // as a wrong field count.
                entry.appendFields(entry, null);

                if (entry.hasErrors()) {
                    MessageUtil.showErrorToast(this,
                            StringResources.getString("line"), String.valueOf(
                                    lcount), entry.toText(this));
                    FileLogger.debug(tag, "errors found");
                    FileLogger.debug(tag, "-");
                    return;
                }
                String keyString = entry.getLookupKey();

                RecordList store = phraseSet.store;

                KeyedRecord existing = (KeyedRecord) store.getByKey(keyString);
                // An existing entry with the same lookup key only gets its value replaced,
                // converted with toFullWidthSymbols; nothing else about it changes.
                if (existing != null) {
                    existing.value = StringUtils.toFullWidthSymbols(entry.value);
                    FileLogger.debug(logTag, "updated: " + entry.value);
                    continue;
                }

              // check with real phrase
                String localLang = StringResources.getString(entry.key);
                if (localLang != null && localLang.equals(entry.value)) {
                    // skip
                    FileLogger.debug(logTag, "already ok: " + localLang);
                    continue;
                }

              // insert new word record if not found
                store.upsert(entry);
                FileLogger.debug(logTag, "added: " + localLang);
            }

            // Sorting, saving, reloading resources and resetting views happen once after all lines
            // are processed. saved is cleared because the reload has already been done here.
            phraseSet.sort();
            companySet.saveTphraseSet();
            FileLogger.debug(logTag, "-");

          // init StringResources anew
            StringResources.reinit();
            companySet.resetViews();
            saved = false;

          // reload activity
            restartActivity(this, ActivityPhrase.class);
            FileLogger.debug(tag, "-");
        }

public void
        lst(View v) {
            FileLogger.debug(TAG + "/lst", "start");
            PhraseRecord phrase = (PhraseRecord) store.store.last();
            if (phrase != null) {
                setCurrent(phrase);
                scrollToCurrent();
            }
        }

@Override public void
        menu(View v) {
            FileLogger.debug(TAG + "/menu", "x");

            // Edits still in the views are copied into the model before the dialog opens.
            copyViewsToModel();
            
            String marker = "#";
            ArrayList menuitems = new ArrayList(4);
            menuitems.add(MessageUtil.joinMessage(
                    marker + "export", "csv", marker + "modified"));
            menuitems.add(StringResources.getString("export") + " csv");
            menuitems.add(StringResources.getString("importx") + " csv");

            // Choice code 3 identifies this menu when the listener reports the selected item.
            ChoiceListener l = new ChoiceListener(this, this, 3);
            DialogUtil.showChoiceDialog(this, null, menuitems, l);          
        }
 
public void
        moreClick(View v) {
            String tag = TAG + "/moreClick";
            FileLogger.debug(tag, "start");

            // The state is read from extraLayout alone and both layouts are set to match. onCreate
            // calls this once, so the visibility the layout declares is flipped at start.
            boolean visible = extraLayout.getVisibility() == View.VISIBLE;
            optionsLayout.setVisibility(visible ? View.GONE : View.VISIBLE);
            extraLayout.setVisibility(visible ? View.GONE : View.VISIBLE);
            // The down triangle is shown while the extra panes are hidden, the up triangle while
            // they are shown.
            moreButton.setText(visible ? "\u25BC" : "\u25B2");
        }

@Override public final void
        onActivityResult(int requestCode, int resultCode, Intent data) {
            super.onActivityResult(requestCode, resultCode, data);
            // Results are handed to the shared handler after the base class has seen them.
            handleActivityResult(requestCode, resultCode, data);

            FileLogger.debug(TAG + "/onActivityResult", "-");
        }

public void
        okClick(View v) {
            String tag = TAG + "/okClick";
            FileLogger.debug(tag, "x");

            String uvalue = editValue.getText().toString();
            FileLogger.debug(tag, "uvalue=" + uvalue);
            // Blank input is ignored, so a translation cannot be cleared to empty from this
            // screen.
            if (StringUtils.isNotBlank(uvalue)) {
                PhraseRecord phrase = (PhraseRecord) currentData;
                FileLogger.debug(tag, "phrase key=" + phrase.pkey);

                phrase.puvalue = uvalue;

                // The list is refilled and the record made current again so the adapter shows the
                // new translation at once.
                rebuildItemList();
                setCurrent(phrase);

                modified = true;
            }

            FileLogger.debug(tag, "-");
        }

@Override public final void
        onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);

            className = "Translation";
            setContentView(R.layout.activity_phrase);
            String tag = TAG + "/onCreate";
            FileLogger.debug(tag, "start");

            new Handler();

            applyTitle(R.id.tb_phrase, StringResources.getString("translation"));

            ImageView ivsearch = (ImageView) findViewById(R.id.tb_search);
            ImageView ivmenu = (ImageView) findViewById(R.id.tb_menu);

            ivsearch.setVisibility(View.GONE);

            applyRowColors(R.id.ph_lmain);

            String tagSize = TAG + "/setSize";
            FileLogger.debug(tagSize, "x");
            resizeButtons(R.id.nb_phrase);
            applyRowPaddingFixed(8, R.id.ph_lmain);
            applyTextSize(R.id.ph_lmain);
            FileLogger.debug(tagSize, "-");

          // fuer textviews, nur einmal anlegen
            addTextView(R.id.ph_pevalue);
            originalText = addTextView(R.id.ph_povalue);
            editValue = addEditText(R.id.ph_puvalue);

            moreButton = (TextView) findViewById(R.id.ph_more);
            optionsLayout = (LinearLayout) findViewById(R.id.ph_lpo);
            extraLayout = (LinearLayout) findViewById(R.id.ph_lpu);

            // Both language labels show the same company language code.
            TextView tv = (TextView) findViewById(R.id.ph_polang);
            String lang = companySet.settings.languageCode;
            tv.setText(lang);
            tv = (TextView) findViewById(R.id.ph_pulang);
            tv.setText(lang);

            initViews(R.id.nb_phrase);

            int[] tvids = {R.id.ph_root, R.id.ph_lmain};
            ColorTheme.applyBackground(this, ColorTheme.BG_MAIN, tvids);
            int[] enIds = {R.id.ph_en};
            ColorTheme.applyTextColor(this, ColorTheme.TEXT_EN, enIds);

            ColorTheme.applyPairColors(this, R.id.ph_pevalue, R.id.ph_polang,
                    R.id.ph_povalue, R.id.ph_pulang);
            int[] editIds = {R.id.ph_puvalue, R.id.ph_more};
            ColorTheme.applyTextColor(this, ColorTheme.TEXT_EDIT, editIds);
            ColorTheme.applyBackground(this, ColorTheme.BG_EDIT, editIds);

            View view = findViewById(R.id.ph_iok);
            if (view != null) {
                ImageButton imb = (ImageButton) view;
                imb.setColorFilter(ColorTheme.TEXT_EDIT);
                imb.setBackgroundColor(ColorTheme.BG_BUTTON);
            }

            ColorTheme.applyBackground(this, ColorTheme.LINE_COLOR, R.id.ph_hline);

            setButtonsVisible(false, false, false);

            modified = false;
            // Sets the initial state of the options and extra panes by toggling them once.
            moreClick(null);

            store = new PhraseList(8, null);
            String entryTag = PhraseList.logTag;
            String createTag = entryTag + "/" + "create";
            FileLogger.debug(createTag, "x");

            // Both the XML file name and the subdirectory are passed to the reader, unlike the CSV
            // import, which reads from a URI.
            String filename = "strings.xml";
            String filesubdir = null;

            ArrayList plines =
                    SecureFileStore.readStreamLines(this, filename, filesubdir);

          // /////////////////////////////
          // get phrases from resources
          // /////////////////////////////

             //   <string name="originid">orig_id</string>
            int n = plines.size();
            // Only single-line entries are used. For the line `<string
            // name="originid">orig_id</string>`, splitting on quotes gives ["<string name=",
            // "originid", ">orig_id</string>"], so the key is originid and the value is the text
            // between the first '>' and "</string>", orig_id. Entries marked translatable="false"
            // and entries whose closing tag is on a later line are skipped.
            for (int i = 0; i < n; i++) {
                String line = (String) plines.get(i);
                line = line.trim();
                if (!line.startsWith("<string"))
                    continue;
                if (line.indexOf("translatable=\"false\"") >= 0) continue;
                String fields[] = StringUtils.splitLiteral(line, "\"");
                if (fields.length > 2) {
                    String key = fields[1];                   
                    int idx1 = line.indexOf('>');
                    int idx2 = line.indexOf("</string>");
                    if (idx1 > 0 && idx2 > 0) {
                        String value = line.substring(idx1 + 1, idx2);
                        PhraseRecord phrase = new PhraseRecord();
                        phrase.pkey = key;
                        phrase.pevalue = value;
                        store.store.upsert(phrase);
                    }
                }
            }

          // /////////////////////////////
          // get original strings from StringResources
          // /////////////////////////////

            try {

                // Only resource entries whose label matches a parsed key fill povalue; other
                // entries are ignored.
                Iterator entries = StringResources.getEntries().iterator();
                while (entries.hasNext()) {
                    NamedValue keyvalue = (NamedValue) entries.next();
                    PhraseRecord phrase = (PhraseRecord) store.store.getByKey(keyvalue.label);
                    if (phrase != null) {
                        String s = keyvalue.value;
                        // The first letter of each resource value is upper-cased for display; an
                        // empty value stays empty.
                        s = StringUtils.capitalize(s);
                        phrase.povalue = s;
                    }
                }
            } catch (Exception ex) {
                FileLogger.errorWithException(entryTag + "/create", "e1", ex);
            }
            store.sort();

          // /////////////////////////////
          // take over saved translations of the current language
          // /
            
            lang = companySet.settings.languageCode.toLowerCase();
            FileLogger.debug(createTag, "currlang=" + lang);

            DataStore phraseSet = companySet.phraseSet;
            FileLogger.debug(createTag, "tsize=" + phraseSet.size2());

            ArrayList rows = phraseSet.store.items;
            n = rows.size();
            for (int i = 0; i < n; i++) {
                Record r = (Record) rows.get(i);
                KeyedRecord entry = (KeyedRecord) r;

                if (lang.equals(entry.language)) {
                    String key = entry.key;
                    PhraseRecord phrase = (PhraseRecord) store.store.getByKey(key);
                    if (phrase != null) {
                        phrase.puvalue = entry.value;
                        FileLogger.debug(createTag, "set " + phrase.pkey + " " +
                                      phrase.puvalue);
                    }
                }
            }
            store.store.refreshAll();

            FileLogger.debug(createTag, "- size=" + store.size2());
            // On a fresh start the first record becomes current; a saved instance state then
            // replaces it if present.
            if (currentData == null) {
                setCurrentData(store.store.first());
                if (savedInstanceState != null)
                    restoreInstanceState(savedInstanceState);
            }

            modelToView();

          // /////////////////////////////
          // Adapters
          // /////////////////////////////

            listView = (ListView) findViewById(R.id.ph_ListView);
            // The adapter list can only be filled after the store is complete and sorted above.
            phrases = new ArrayList();
            rebuildItemList();

            String passkeyPhrase = "passkeyPhrase";
            String passkeyPhraseSet = "passkeyPhraseSet";
            // The phrase list and the current record are registered under TAG and passerId; the
            // key for the record is kept so setCurrent can update that entry.
            TaskRegistry.put(TAG, passkeyPhraseSet, passerId, store);
            passkey = TaskRegistry.put(TAG, passkeyPhrase, passerId, currentData);
            adapter =
                    new PhraseListAdapter(this, 0, phrases);
            adapter.key = passkey;
            FileLogger.debug(PhraseListAdapter.TAG + "/ArrayAdapterPhrase", "x");
            listView.setAdapter(adapter);
            listView.setDivider(null);

            // A list click only selects the record; it does not scroll, unlike the navigation
            // buttons.
            android.widget.AdapterView.OnItemClickListener clickListener =
                    new android.widget.AdapterView.OnItemClickListener() {
                        public void onItemClick(AdapterView<?> parent, View v,
                                                int i, long l) {
                            String tag = TAG + "/OnItemClickListener()/onItemClick";
                            FileLogger.debug(tag, "x");
                            PhraseRecord currPhrase =
                                    (PhraseRecord) phrases.get(i);
                            setCurrent(currPhrase);
                        }
                   };

            listView.setOnItemClickListener(clickListener);
        }

@Override public final void
        onDestroy() {
            super.onDestroy();
            FileLogger.debug(TAG + "/onDestroy", "x");
        }

public void
         save(View v) {
            save();
         }
   
/**
 * Returns true in every case, including when nothing was modified and nothing was written.
 */
@Override public final boolean
         save() {
            FileLogger.debug(TAG + "/save", "x");
            if (modified) {
                final String tag2 = PhraseSetStore.LOG_TAG + "/save";

                DataStore phraseSet = companySet.phraseSet;

                RecordList rows = phraseSet.store;

                FileLogger.debug(tag2, "x size=" + phraseSet.size2());

                String lang = companySet.settings.languageCode.toLowerCase();
                FileLogger.debug(tag2, "currlang=" + lang);

              // keep the translations of all other languages
                ArrayList others = new ArrayList();
                int n = rows.items.size();
                for (int i = 0; i < n; i++) {
                    Record r = (Record) rows.items.get(i);
                    KeyedRecord entry = (KeyedRecord) r;
                    if (!lang.equals(entry.language))
                        others.add(entry);
                }
                // Everything is cleared first, so any current-language entry whose key is no
                // longer in the phrase list is gone after saving.
                phraseSet.clearAll();

                n = store.store.items.size();
                for (int i = 0; i < n; i++) {
                    Record r = (Record) store.store.items.get(i);
                    PhraseRecord phrase = (PhraseRecord) r;
                    if (StringUtils.isNotBlank(phrase.puvalue)) {
                        KeyedRecord entry = new KeyedRecord();
                        // The language is stored lower-cased, as the phrase file is read and as
                        // onCreate and the filter above match it.
                        entry.language =
                                StringUtils.toFullWidthSymbols(lang).toLowerCase();
                        // Key and value get the same full-width conversion as values updated by
                        // the CSV import.
                        entry.key = StringUtils.toFullWidthSymbols(phrase.pkey);
                        entry.value = StringUtils.toFullWidthSymbols(phrase.puvalue);
                        rows.upsert(entry);
                    }
                }

                n = others.size();
                for (int i = 0; i < n; i++) {
                    Record r = (Record) others.get(i);
                    KeyedRecord entry = (KeyedRecord) r;
                    rows.upsert(entry);
                }

                // The merged set is sorted before it is written.
                phraseSet.sort();
                companySet.saveTphraseSet();
                // show new phrases
                TaskRegistry.reput("x", "ActivityMain-resetview");

                FileLogger.debug(tag2, "- size=" + phraseSet.size2());
                MessageUtil.showSavedToast(this);
                modified = false;
                // modified is cleared so a second save writes nothing until the next edit.
                saved = true;
            }
            return true;
         }
}
