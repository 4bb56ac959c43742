/*
 * Edits color themes. onCreate builds six labelled groups into layoutMain (background, text 1,
 * text 2, color 1, color 2, accent). Each group has a wide row of 21 palette colors at shade 5 and
 * a narrow row of 11 shades of the chosen color. Each cell's tag routes clicks to colClick, which
 * writes the picked index into the ThemeData held in currentData, activates it through ColorTheme
 * and calls resetFields to repaint and re-mark every row. Themes with an id below 3 refuse edits.
 * Saving copies currentData into the store record found from the theme id.
 */
package com.lantazo.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lantazo.R;

import java.util.ArrayList;

import app.ledger.AppSettings;
import app.ledger.CompanyManager;
import app.ledger.Record;
import app.ledger.ThemeData;
import app.ledger.ThemeSettings;
import app.ui.ActionTask;
import app.ui.BackgroundTask;
import app.ui.ColorTheme;
import app.ui.DialogUtil;
import app.ui.MessageUtil;
import app.ui.ScreenUtil;
import app.ui.StringResources;
import app.ui.SwitchTask;
import app.ui.TaskRegistry;
import app.ui.ThemeNavAction;
import app.util.FileLogger;
import app.util.IntUtils;
import app.util.StringUtils;

/**
 * Theme maintenance screen.
 * Each color group has a row of 21 selectable colors and a row of 11 shades of the selected color.
 */
public class ActivityTheme extends BaseDataActivity {

  public static final String TAG = FileLogger.simpleClassName(ActivityTheme.class.getName());

  public TextView lightButton, darkButton, currentButton;  //bottom panel
  public TextView idText;                            //id value field on top
  public EditText nameInput;                            //name input field on top
  public LinearLayout layoutMain;

  /**
   * In each wide row the array index equals the palette color index, so data.bgColor, textColor1
   * and the other color fields can index these arrays directly.
   */
  public TextView[] backgroundViews, text1Views, text2Views;  //rows of 21, selected index=bgColor, textColor1, textColor2
  public TextView[] color1Views, color2Views, accentViews;    //rows of 21, selected index=fontColor1, fontColor2, accentColor
  /**
   * In each narrow row the array index equals the shade index 0..10 within the palette color
   * picked in the matching wide row.
   */
  public TextView[] backgroundLineViews, text1LineViews, text2LineViews;   //rows of 11, selected index=bgLight, textLight1, textLight2
  public TextView[] color1LineViews, color2LineViews, accentLineViews;     //rows of 11, selected index=fontLight1, fontLight2, accentLight
  /**
   * rowGroups holds the 12 row arrays, wide rows first and then narrow rows. resetFields uses it
   * to clear every mark. labelViews and separatorViews get one entry per group, in build order.
   */
  public ArrayList rowGroups, labelViews, separatorViews;          //arrays of all selectable rows, label views, separators

  //static utility methods

  public static void paintRow(TextView[] rowViews, int selectedI) {
    // Recolors an existing narrow row with the shades of palette color selectedI. It also rewrites
    // the tag_id_1 color, so markSelected compares against the new shade and not the color the
    // cell was built with.
    for (int i = 0; i < rowViews.length; i++) {
      rowViews[i].setBackgroundColor(ColorTheme.palette[selectedI][i]);
      rowViews[i].setTag(R.string.tag_id_1, ColorTheme.palette[selectedI][i]);
    }
  }

  /**
   * Sets the "X" mark and picks its text color from the color stored under tag_id_1.
   */
  public static void markSelected(TextView bgView) {
    bgView.setText("X");
    Object bgTag = bgView.getTag(R.string.tag_id_1);
    // Cells made by createTextView always carry this tag. A view without it just gets the theme
    // text color.
    if (bgTag != null) {
      int bgColor = (int)bgTag;
      // If the theme text color equals this cell's background, the mark would be invisible, so
      // shade 5 of palette color 0 (dark mode) or 20 is used instead. Only the exact color is compared.
      int textColor = ColorTheme.palette[ColorTheme.darkMode ? 0 : 20][5];
      // For example, if ColorTheme.textColor equals this cell's color, the fallback shade is used.
      // Any other text color is kept as is.
      textColor = ColorTheme.textColor != bgColor ? ColorTheme.textColor : textColor;
      bgView.setTextColor(textColor);
    } else {
      bgView.setTextColor(ColorTheme.textColor);
    }
  }

  //inner methods

  public final LinearLayout createRowLayout() {
    // Builds a full-width horizontal row with a 4dp bottom margin. It is used for both label rows
    // and color rows.
    LinearLayout row = new LinearLayout(this);
    row.setOrientation(LinearLayout.HORIZONTAL);
    LinearLayout.LayoutParams rowParams = new LinearLayout.LayoutParams(
        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    rowParams.setMargins(0, 0, 0, ScreenUtil.toPixels(4));
    row.setLayoutParams(rowParams);
    return row;
  }

  public final TextView createTextView(int i, int color, String tagPrefix) {
    // Width 0 with a weight makes every cell in a row an equal share of the width. The 21 wide
    // cells each get 1/21, and the 11 narrow cells each get 1/11.
    LinearLayout.LayoutParams tvParams = new LinearLayout.LayoutParams(
        0, ViewGroup.LayoutParams.WRAP_CONTENT);
    tvParams.setMargins(0, 0, ScreenUtil.toPixels(2), 0);//right margin=2dp
    tvParams.weight = 0.09f;

    TextView tv = new TextView(this);
    tv.setLayoutParams(tvParams);
    tv.setText("");
    tv.setTextAppearance(this, android.R.style.TextAppearance_Medium);
    tv.setBackgroundColor(color);
    // The keyed tag keeps the cell color for markSelected.
    tv.setTag(R.string.tag_id_1, color);
    tv.setTextColor(ColorTheme.labelTextColor);
    tv.setGravity(Gravity.CENTER);
    // The plain tag becomes, for example, "bc-7". colClick reads char 0 as the group, char 1 as
    // the row kind, and the text from index 3 as the cell index.
    tv.setTag(tagPrefix + "-" + i);
    tv.setOnClickListener(v -> colClick(v));
    return tv;
  }

  /**
   * Separator, label row and a row of 21 selectable color views.
   *
   * @param i           selected index
   * @param tagPrefix   tag prefix
   * @param currentName label name
   * @return array of 21 selectable tViews
   */
  public final TextView[] buildWideRow(int i, String tagPrefix, String currentName) {
    // Each group starts with a 2dp line with 4dp above and below. It is kept in separatorViews so
    // resetFields can recolor it to the current line color.
    LinearLayout.LayoutParams sepParams = new LinearLayout.LayoutParams(
        ViewGroup.LayoutParams.MATCH_PARENT, ScreenUtil.toPixels(2));
    int top_margin = ScreenUtil.toPixels(4);
    int bottom_margin = ScreenUtil.toPixels(4);
    sepParams.setMargins(0, top_margin, 0, bottom_margin);

    //separator
    View sep = new View(this);
    sep.setLayoutParams(sepParams);
    sep.setBackgroundColor(ColorTheme.lineColor);
    separatorViews.add(sep);
    layoutMain.addView(sep);

    //row of label
    LinearLayout row = createRowLayout();
    layoutMain.addView(row);
    //label
    ViewGroup.LayoutParams lParams = new ViewGroup.LayoutParams(
        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    TextView labelView = new TextView(this);
    labelView.setLayoutParams(lParams);
    labelView.setText(currentName);
    labelView.setTextAppearance(this, android.R.style.TextAppearance_Medium);
    labelView.setTextColor(ColorTheme.labelTextColor);
    labelView.setGravity(Gravity.CENTER);
    // The label is stored so applyTheme can recolor its text and updateNavVisibility can set its
    // background by position.
    labelViews.add(labelView);
    //add to row
    row.addView(labelView);

    //row of 21 tViews
    row = createRowLayout();
    layoutMain.addView(row);
    // The cells show shade 5 of each of the 21 palette colors. Index i must be in 0..20 or marking
    // it fails.
    TextView[] newViews = new TextView[21];
    int color;
    for (int c = 0; c < 21; c++) {   //0 to 20
      color = ColorTheme.palette[c][5];
      TextView tView = createTextView(c, color, tagPrefix);
      newViews[c] = tView;
      row.addView(tView);
    }

    //mark selected
    newViews[i].setText("X");

    return newViews;
  }

  /**
   * Line array of 11 tViews.
   *
   * @param y           the index in the color table
   * @param selectedI   selected
   * @param tagPrefix   tag prefix
   * @return array of 11 tViews
   */
  public final TextView[] buildNarrowRow(int y, int selectedI, String tagPrefix) {
    // Builds a row of the 11 shades of palette color y. selectedI must be in 0..10.
    LinearLayout row = createRowLayout();
    layoutMain.addView(row);
    TextView[] newViews = new TextView[11];
    for (int s = 0; s < 11; s++) {   //0-10
      int color = ColorTheme.palette[y][s];
      TextView tView = createTextView(s, color, tagPrefix);
      newViews[s] = tView;
      row.addView(tView);
    }

    //select
    newViews[selectedI].setText("X");

    return newViews;
  }

  /**
   * Reset controls according to the current theme data:
   * id, name, colors, buttons and selection marks.
   */
  public final void resetFields() {
    // Redraws the screen from currentData. Activation comes first, so the ColorTheme colors used
    // by the later steps are those of the edited theme. Marks are then cleared in every row and
    // set again from the data.
    FileLogger.debug(TAG + "/resetFields", "x");
    ThemeData data = (ThemeData) this.currentData;

    //id field  (readonly)
    idText.setText(String.valueOf(data.themeId));
    //name field
    nameInput.setText(data.name);
    //row selectors
    FileLogger.debug(TAG + "/changeTheme", "x");
    // Makes the edited theme live on screen. Click handlers rely on this to preview changes before
    // saving.
    ColorTheme.activate(this, (ThemeData) this.currentData);
    applyTitle(R.id.tb_theme, StringResources.getString("theme"));
    updateLabels();
    applyTheme();
    //set buttons
    initViews(R.id.nb_theme);
    updateNavVisibility();

    AppSettings appSettings = CompanyManager.settings;
    // Shows a checked box when this theme is the one stored as in use in the settings, and an
    // empty box otherwise.
    if (data.themeId == appSettings.themeId) {
      currentButton.setText("\u2612");
    } else {
      currentButton.setText("\u2610");
    }

    //separators
    for (Object vo : separatorViews) {
      View sepView = (View)vo;
      sepView.setBackgroundColor(ColorTheme.lineColor);
    }

    //clear marks in all rows
    for (Object rowo : rowGroups) {
      // Clears all marks, because a click may move a selection in any row.
      TextView[] rowViews = (TextView[]) rowo;
      for (int i = 0; i < rowViews.length; i++) {
        rowViews[i].setText("");
      }
    }

    //background tViews
    markSelected(backgroundViews[data.bgColor]);
    // The narrow row is repainted before its mark is set, so the mark's contrast check uses the
    // new shade.
    paintRow(backgroundLineViews, data.bgColor);
    markSelected(backgroundLineViews[data.bgLight]);

    //text1 tViews
    markSelected(text1Views[data.textColor1]);
    paintRow(text1LineViews, data.textColor1);
    markSelected(text1LineViews[data.textLight1]);

    //text2 tViews
    markSelected(text2Views[data.textColor2]);
    paintRow(text2LineViews, data.textColor2);
    markSelected(text2LineViews[data.textLight2]);

    //color1 tViews
    markSelected(color1Views[data.fontColor1]);
    paintRow(color1LineViews, data.fontColor1);
    // Font colors mark five consecutive shades starting at fontLight1. colClick caps the start at
    // 6, so a start of 6 marks shades 6, 7, 8, 9 and 10 and stays within the 11 cells.
    int lightindex = data.fontLight1;
    for (int i = 0; i < 5; i++) {
      markSelected(color1LineViews[lightindex]);
      lightindex++;
    }

    //color2 tViews
    color2Views[data.fontColor2].setText("X");
    paintRow(color2LineViews, data.fontColor2);
    lightindex = data.fontLight2;
    for (int i = 0; i < 5; i++) {
      markSelected(color2LineViews[lightindex]);
      lightindex++;
    }

    //accent tViews
    accentViews[data.accentColor].setText("X");
    paintRow(accentLineViews, data.accentColor);
    lightindex = data.accentLight;
    // Accent marks two shades. The start is capped at 9, so it marks at most shades 9 and 10.
    for (int i = 0; i < 2; i++) {
      markSelected(accentLineViews[lightindex]);
      lightindex++;
    }
  }

  /**
   * Applies the screen colors and colors the row labels with the edited text 2 color.
   */
  public final void applyTheme() {
    // Applies the screen background, the read-only look of the id field, the field colors for the
    // name and in-use boxes, and the divider line.
    FileLogger.debug(TAG + "/setTheme", "x");
    int[] ids = {R.id.th_root, R.id.th_lmain};
    ColorTheme.applyBackground(this, ColorTheme.backgroundColor, ids);
    ColorTheme.applyReadOnly(this, R.id.th_tid);
    ids = new int[] {R.id.th_tname, R.id.th_bcurrent};
    ColorTheme.applyTextColor(this, ColorTheme.fieldTextColor, ids);
    ColorTheme.applyBackground(this, ColorTheme.fieldBackgroundColor, ids);
    ColorTheme.applyLine(this, R.id.th_line1);

    // Labels take palette[textColor2][textLight2] straight from currentData, so they follow the
    // text 2 selection as it is edited.
    ThemeData data = (ThemeData) this.currentData;
    for (Object o : labelViews) {
      ((TextView)o).setTextColor(ColorTheme.palette[data.textColor2][data.textLight2]);
    }
  }

  /**
   * Sets the title and the static labels.
   */
  public final void updateLabels() {
    // Fills the title and the light, dark and in-use captions from StringResources. onResume calls
    // it again when strings need refreshing.
    String logmsg = TAG + "/setUlabels";
    FileLogger.debug(logmsg, "x");
    applyTitle(R.id.tb_theme, StringResources.getString("theme"));
    setTextValue(R.id.th_ulight, StringResources.getString("light"));
    setTextValue(R.id.th_udark, StringResources.getString("dark"));
    setTextValue(R.id.th_ucurrent, StringResources.getString("inuse"));
    FileLogger.debug(logmsg, "-");
  }

  //listeners

  /**
   * @param ldx 0 for light, 1 for dark
   */
  public final void selectTheme(int ldx) {
    // Switches the theme between light (0) and dark (1). Choosing the mode that is already set
    // does nothing. Otherwise both boxes are redrawn and resetFields re-activates the theme with
    // the new mode.
    String logmsg = TAG + "/tldClick";
    FileLogger.debug(logmsg, "x");
    ThemeData data = (ThemeData) this.currentData;
    // Ids below 3 cannot be changed. The error toast names ids 1 and 2.
    if (data.themeId < 3) {
      MessageUtil.showErrorToast(this, StringResources.getString("nomodif"),
          StringResources.getString("theme"), "1, 2");
      return;
    }
    if (ldx != data.ld) {
      data.ld = ldx;
      lightButton.setText(ldx == 0 ? "\u2612" : "\u2610");
      darkButton.setText(data.ld == 1 ? "\u2612" : "\u2610");
      resetFields();
    }
    FileLogger.debug(logmsg, "-");
  }

  //topbar methods

  /**
   * Restores the current theme when leaving without modification.
   *
   * @param v caller
   */
  @Override
  public void back(View v) {
    // Browsing and editing activate other themes globally through ColorTheme.activate. When
    // nothing was modified and the shown theme is not the one in the settings, the settings theme
    // is activated again before leaving.
    ThemeData data = (ThemeData) this.currentData;
    ThemeData settingsTheme = CompanyManager.getCurrentTheme();
    if (!isModified()) {
      if (data.themeId != settingsTheme.themeId) {
        ColorTheme.activate(this, settingsTheme);
      }
    }
    super.back(v);
  }

  public void fst(View v) {
    FileLogger.debug(TAG + "/fst", "x");
    // Each navigation button passes its own code to ThemeNavAction: 0 first, 3 backward, 1 last, 2
    // forward. The action goes through checkModification.
    checkModification(new ThemeNavAction(this, 0));
  }

  public void bwd(View v) {
    FileLogger.debug(TAG + "/bwd", "x");
    checkModification(new ThemeNavAction(this, 3));
  }

  public void lst(View v) {
    FileLogger.debug(TAG + "/lst", "x");
    checkModification(new ThemeNavAction(this, 1));
  }

  public void fwd(View v) {
    FileLogger.debug(TAG + "/fwd", "x");
    checkModification(new ThemeNavAction(this, 2));
  }

  public void save(View v) {
    save();
  }

  /**
   * Deletion needs an id of 3 or more, and the theme must not be the one currently in use. The
   * delete itself is an ActionTask with code 2, run from the confirm dialog.
   */
  public void del(View v) {
    String logmsg = TAG + "/del";
    FileLogger.debug(logmsg, "x");
    AppSettings appSettings = CompanyManager.settings;
    ThemeSettings themeSet = CompanyManager.themeSet;
    ThemeData temp = (ThemeData) currentData;

    //exec
    if (temp.themeId >= 3
        && appSettings.themeId != temp.themeId) {
      DialogUtil.showConfirmDialog(this, StringResources.getString("confirmdel"),
          null, new ActionTask(this, logmsg, themeSet, temp, 2));
      FileLogger.debug(logmsg, "-");
    } else {
      MessageUtil.showErrorToast(this, StringResources.getString("nodel"));
    }
  }

  @Override
  public void cancel(View v) {
    super.cancel(v);
  }

  public void ins(View v) {
    String logmsg = TAG + "/ins";
    FileLogger.debug(logmsg, "x");
    // Insertion runs as a BackgroundTask with code 5 and goes through checkModification like
    // navigation.
    checkModification(new BackgroundTask(this, this, logmsg, 5, false));
  }

  /**
   * search() not implemented.
   * @param v source
   */
  @Override
  public void search(View v) {
  }

  /**
   * Decodes the tag from createTextView. For example, "1l-8" gives group '1', row 'l' and x = 8,
   * and the cap sets fontLight1 to 6.
   */
  public void colClick(View v) {
    String logmsg = TAG + "/colorClick";
    String colorTag = (String) v.getTag();
    FileLogger.debug(logmsg, "tag=" + colorTag);
    char group = colorTag.charAt(0);
    char scene = colorTag.charAt(1);
    // A text that is not a number gives 0, so the first cell is selected.
    int x = IntUtils.parseIntOr(0, colorTag.substring(3));
    ThemeData data = (ThemeData) this.currentData;

    if (data.themeId < 3) {
      MessageUtil.showErrorToast(this, StringResources.getString("nomodif"),
          StringResources.getString("theme"), "1, 2");
      return;
    }
    if (group == 'b') {
      //background: color row or shade line
      if (scene == 'c') {       //background row
        data.bgColor = x;
        // Palette colors 0 and 20 force shade 0 and shade 10 respectively. Their narrow-row clicks
        // are then ignored below, so those backgrounds keep a fixed shade.
        if (x == 20) {
          data.bgLight = 10;
        } else if (x == 0) {
          data.bgLight = 0;
        }
      } else {       //background line, ignored for colors 0 and 20
        if (data.bgColor != 20 && data.bgColor != 0) {
          data.bgLight = x;
        }
      }
    } else if (group == 't') {
      // Text color rows use tags "t1" and "t2", and their shade rows use "l1" and "l2". Here the
      // second character tells text 1 from text 2.
      if (scene == '1') {
        data.textColor1 = x;
      } else {
        data.textColor2 = x;
      }
    } else if (group == 'l') {
      if (scene == '1') {
        data.textLight1 = x;
      } else {
        data.textLight2 = x;
      }
    } else if (group == '1') { //font 1 row, line
      if (scene == 'c') {
        data.fontColor1 = x;
      } else {
        // Capped at 6 so the five marked shades in resetFields stay within 0..10.
        data.fontLight1 = x > 6 ? 6 : x;
      }
    } else if (group == '2') { //font 2 row, line
      if (scene == 'c') {
        data.fontColor2 = x;
      } else {
        data.fontLight2 = x > 6 ? 6 : x;
      }
    } else if (group == 'a') {
      if (scene == 'c') {
        data.accentColor = x;
      } else {
        // Capped at 9 so the two marked accent shades stay within 0..10.
        data.accentLight = x > 9 ? 9 : x;
      }
    }
    ColorTheme.activate(this, data);
    resetFields();
  }

  public void lightClick(View v) {
    FileLogger.debug(TAG + "/lightClick", "x");
    selectTheme(0);
  }

  public void darkClick(View v) {
    FileLogger.debug(TAG + "/darkClick", "x");
    selectTheme(1);
  }

  public void curClick(View v) {
    FileLogger.debug(TAG + "/curClick", "x");
    AppSettings appSettings = CompanyManager.settings;
    ThemeData data = (ThemeData) this.currentData;
    // The in-use theme is stored in themeId. Other screens are told through TaskRegistry to
    // redraw.
    if (data.themeId != appSettings.themeId) {
      // The setting is saved at once, apart from saving the theme. Clicking a theme that is
      // already in use does nothing.
      appSettings.themeId = data.themeId;
      appSettings.save();
      currentButton.setText("\u2612");
      //reset dependent views
      TaskRegistry.reput("x", "ActivityMain-resetview");
      TaskRegistry.reput("x", "ActivityMaintenance-resetview");
    }
  }

  //interface implementation

  @Override
  public final Record getDbData() {
    // Finds the stored record for the shown theme, keyed by the id passed through
    // IntUtils.zeroPad3. Callers cast the result to ThemeData.
    ThemeData data = (ThemeData) this.currentData;
    ThemeSettings themeSet = CompanyManager.themeSet;
    String key = IntUtils.zeroPad3(data.themeId);
    Record rec = themeSet.store.find(key);
    return rec;
  }
  /**
   * Fills currentData from the name field.
   */
  @Override
  public final void copyViewsToModel() {
    // Only the name is read from a view. Color and mode choices are already written into
    // currentData by the click handlers. The name is passed through toFullWidthSymbols before it
    // is stored.
    FileLogger.debug(TAG + "/viewToModel", "x");
    ThemeData tobj = (ThemeData) this.currentData;
    String name = nameInput.getText().toString();
    tobj.name = StringUtils.toFullWidthSymbols(name);
  }

  @Override
  public final void updateNavVisibility() {
    ThemeData tobj = (ThemeData) this.currentData;
    firstButton.setVisibility(View.VISIBLE);
    prevButton.setVisibility(View.VISIBLE);
    nextButton.setVisibility(View.VISIBLE);
    lastButton.setVisibility(View.VISIBLE);

    //themes below id 3 are not modifiable
    if (tobj.themeId < 3) {
      nameInput.setEnabled(false);
      ColorTheme.applyReadOnly(this, R.id.th_tname);
      setButtonsVisible(true, true, false);
    } else {
      nameInput.setEnabled(true);
      int TNAMEID[] = {R.id.th_tname};
      ColorTheme.applyTextColor(this, ColorTheme.fieldTextColor, TNAMEID);
      ColorTheme.applyBackground(this, ColorTheme.fieldBackgroundColor, TNAMEID);
      //settings
      setButtonsVisible(true, true, true);
    }
    ((TextView)labelViews.get(0)).setBackgroundColor( ColorTheme.bgLabelColor);
    ((TextView)labelViews.get(1)).setBackgroundColor( ColorTheme.text1LabelColor);
    ((TextView)labelViews.get(2)).setBackgroundColor( ColorTheme.text2LabelColor);
    ((TextView)labelViews.get(3)).setBackgroundColor( ColorTheme.font1LabelColor);
    ((TextView)labelViews.get(4)).setBackgroundColor( ColorTheme.font2LabelColor);
  }

  @Override
  public final void confirmBack() {
    // Asks before discarding changes. A SwitchTask with code 3 runs on confirmation.
    FileLogger.debug(TAG + "/confirmBack", "x");
    DialogUtil.showConfirmDialog(this, StringResources.getString("confirmcancel"),
        null, new SwitchTask(3, this));
  }

  @Override
  public final void resetCurrentData() {
    // Drops the edits by copying the stored record back into currentData, then redraws.
    FileLogger.debug(TAG + "/resetCurrentData", "x");
    ((ThemeData) this.currentData).copyFrom((ThemeData)getDbData());
    resetFields();
  }

  @Override
  public final boolean save() {
    //validate
    if (saveCurrentData()) {
      //copy model to company store
      ThemeData dataSaved = (ThemeData) getDbData();
      // Only after saveCurrentData succeeds is the edited copy written into the shared record. The
      // whole theme set is then saved, and the main and maintenance screens are flagged to redraw.
      dataSaved.copyFrom((ThemeData) this.currentData);
      CompanyManager.themeSet.saveTheme();
      //reset dependent views
      TaskRegistry.reput("x", "ActivityMain-resetview");
      TaskRegistry.reput("x", "ActivityMaintenance-resetview");
      MessageUtil.showSavedToast(this);
      return true;
    } else {
      return false;
    }
  }

  @Override
  public void menu(View v) {
    //nop
  }


  //activity methods

  @Override
  public final void onActivityResult(int requestCode, int resultCode, Intent intent) {
    super.onActivityResult(requestCode, resultCode, intent);
    // Results are also passed to handleActivityResult after the base handling.
    handleActivityResult(requestCode, resultCode, intent);
  }

  @Override
  public final void onCreate(Bundle savedInstanceState) {
    String logmsg = TAG + "/onCreate";
    super.onCreate(savedInstanceState);
    this.className = "Theme";
    setContentView(R.layout.activity_theme);
    ImageView imageviewSearch = (ImageView) findViewById(R.id.tb_search);
    ImageView imageviewMenu = (ImageView) findViewById(R.id.tb_menu);
    imageviewSearch.setVisibility(View.GONE);
    imageviewMenu.setVisibility(View.GONE);
    FileLogger.debug(logmsg, "x");

    //titlebar
    applyTitle(R.id.tb_theme, StringResources.getString("theme"));

    //init class attrs
    layoutMain = findViewById(R.id.th_lmain);
    nameInput = findViewById(R.id.th_tname);
    idText = findViewById(R.id.th_tid);
    lightButton = findViewById(R.id.th_blight);
    darkButton = findViewById(R.id.th_bdark);
    currentButton = findViewById(R.id.th_bcurrent);

    // On first creation the screen edits a copy of the in-use theme, not the shared object. Saved
    // instance state, when present, is restored into that copy.
    if (this.currentData == null) {
      ThemeData appTheme = CompanyManager.getCurrentTheme();
      ThemeData newData = appTheme.copy();
      setCurrentData(newData);
      if (savedInstanceState != null) {
        restoreInstanceState(savedInstanceState);
      }
    }
    ThemeData data = (ThemeData) this.currentData;
    lightButton.setText(data.ld == 0 ? "\u2612" : "\u2610");
    darkButton.setText(data.ld == 1 ? "\u2612" : "\u2610");

    //labels and rows: background, text1, text2, color1, color2, accent
    labelViews = new ArrayList(5);
    separatorViews = new ArrayList(6);
    String labelName = StringResources.getString("background");
    // The tag prefixes here must match the group and row letters tested in colClick. The build
    // order fixes the labelViews positions that updateNavVisibility colors.
    backgroundViews = buildWideRow(data.bgColor, "bc", labelName);
    backgroundLineViews = buildNarrowRow(data.bgColor, data.bgLight, "bl");
    labelName = StringResources.getString("text") + " 1";
    text1Views = buildWideRow(data.textColor1, "t1", labelName);
    text1LineViews = buildNarrowRow(data.textColor1, data.textLight1, "l1");
    labelName = StringResources.getString("text") + " 2";
    text2Views = buildWideRow(data.textColor2, "t2", labelName);
    text2LineViews = buildNarrowRow(data.textColor2, data.textLight2, "l2");
    labelName = StringResources.getString("color") + " 1";
    color1Views = buildWideRow(data.fontColor1, "1c", labelName);
    color1LineViews = buildNarrowRow(data.fontColor1, data.fontLight1, "1l");
    labelName = StringResources.getString("color") + " 2";
    color2Views = buildWideRow(data.fontColor2, "2c", labelName);
    color2LineViews = buildNarrowRow(data.fontColor2, data.fontLight2, "2l");
    labelName = StringResources.getString("accent");
    accentViews = buildWideRow(data.accentColor, "ac", labelName);
    accentLineViews = buildNarrowRow(data.accentColor, data.accentLight, "al");
    // rowGroups must be filled before resetFields runs, because resetFields clears marks through
    // it.
    rowGroups = new ArrayList(12);
    rowGroups.add(backgroundViews);
    rowGroups.add(text1Views);
    rowGroups.add(text2Views);
    rowGroups.add(color1Views);
    rowGroups.add(color2Views);
    rowGroups.add(accentViews);
    rowGroups.add(backgroundLineViews);
    rowGroups.add(text1LineViews);
    rowGroups.add(text2LineViews);
    rowGroups.add(color1LineViews);
    rowGroups.add(color2LineViews);
    rowGroups.add(accentLineViews);

    //setSize
    String logmsg2 = logmsg + "/setSize";
    FileLogger.debug(logmsg2, "x");
    // Sizing runs after all rows exist, so the padding and text size reach every generated cell.
    resizeButtons(R.id.nb_theme);
    applyRowPaddingFixed(4, R.id.th_lmain);
    applyTextSize(R.id.th_lmain);
    FileLogger.debug(logmsg2, "-");

    updateLabels();
    applyTheme();
    initViews(R.id.nb_theme);
    // Leads to resetFields, which sets the final marks, the contrast colors and the button states.
    this.modelToView();
  }

  @Override
  public final void onResume() {
    String logmsg = TAG + "/onResume";
    super.onResume();
    FileLogger.debug(logmsg, "x");
    // The labels are refreshed only when an item is registered under this screen's resetview key.
    Object rslt = TaskRegistry.getItem("ActivityTheme-resetview", true);
    //updates strings if need
    if (rslt != null) {
      FileLogger.debug(logmsg, "got resetview");
      updateLabels();
    }
  }

  @Override
  public final void modelToView() {
    FileLogger.debug(TAG + "/modelToView", "x");
    resetFields();
  }
}
