/*
 * Lets the user choose, for each of four list layouts, which text fills each of up to three lines,
 * how many lines show, and several on/off flags. Startup runs as a chain: onResume binds
 * PreferencesService, its connection starts and binds MainService, and that connection calls
 * setupViews, which loads every value from PreferencesService, builds the pager and then opens the
 * page for the service's current list type. Each setter and toggle reads the pager's current page,
 * maps page 0..3 to list type 1..4, updates the cached field and writes the value to
 * PreferencesService at once. Theme, font, language and text size come from shared preferences in
 * onCreate and are checked again on every resume, and any difference recreates the activity.
 */
package renvania.musicplayer;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.IBinder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.model.PlaylistListener;
import power.amp.musicplayer.pi.audioplayer.R;
import app.ui.BaseActivity;
import app.ui.MediaUtils;

/**
 * Settings screen with four pages, one per list layout. Each page keeps its own copy of the line
 * texts, line count and checkbox flags, and every change is written through PreferencesService at
 * once. The class registers as a PlaylistListener with MainService so the service can reach it
 * while it is open.
 */
public class ActivitySettingsListsAddToPLSongs extends BaseActivity implements PlaylistListener {
    /**
     * Set when PreferencesService connects. setupViews and every getter, setter and toggle below
     * go through it, so they have no effect before that connection; their failures end in the
     * surrounding catch blocks.
     */
    PreferencesService prefsService;
    Intent prefsServiceIntent;
    boolean prefsServiceBound = false;
    /**
     * Each look value has a last* twin holding what the activity was built with. applyPreferences
     * compares each pair and recreates the activity when any pair differs.
     */
    int theme = 0, lastTheme = 0;
    /**
     * Index into backgroundDrawables returned by MediaUtils.applyAutoTheme in onCreate and used by
     * applyWindowStyle. A value outside 0..2 makes the background call throw, and the catch there
     * swallows it.
     */
    int backgroundIndex = 0;
    int themeColorLight = 0, lastThemeColorLight = 0;
    int themeColorDark = 0, lastThemeColorDark = 0;
    int[] backgroundDrawables = new int[]{R.drawable.z_bk_1, R.drawable.z_bk_2, R.drawable.z_bk_3};
    boolean amoled, lastAmoled;
    float dayStartTime, lastDayStartTime;
    float dayEndTime, lastDayEndTime;
    int appTextSize, lastAppTextSize;
    int appFont, lastAppFont;
    String language, lastLanguage;
    LinearLayout rootLayout, headerLayout;
    /**
     * The four page views are inflated once in onCreate and handed to the pager by
     * SettingsPagerAdapter. The same instances are added and removed, never rebuilt, so their
     * checkbox states survive page moves.
     */
    LinearLayout settingsLayoutTab0, settingsLayoutTab1, settingsLayoutTab2, settingsLayoutTab3;
    LayoutInflater layoutInflater;
    /**
     * The "my_settings" store holding the app-wide look settings. onCreate opens it and
     * applyPreferences reads it again.
     */
    SharedPreferences settings;
    ViewPager viewPager;
    SettingsPagerAdapter pagerAdapter;
    Intent mainServiceIntent;
    /**
     * Set on connection and used for the starting page, refreshNotification on exit, and adding
     * and removing the listener.
     */
    MainService mainService;
    /**
     * onResume checks this flag before binding, and onDestroy checks it before removing the
     * listener.
     */
    boolean mainServiceBound = false;
    //settings
    boolean showIndexTab0, showIndexTab1, showIndexTab2, showIndexTab3;
    /**
     * Each setting has one field per page. The Tab0..Tab3 suffix is the pager page, and
     * PreferencesService gets it as list type 1..4, so Tab2 is stored under type 3. setupViews
     * loads these caches, and the toggles flip them and write them back. The line and max-lines
     * getters read PreferencesService directly instead.
     */
    boolean extendedTitleTab0, extendedTitleTab1, extendedTitleTab2, extendedTitleTab3;
    boolean showImageTab0, showImageTab1, showImageTab2, showImageTab3;
    boolean imageClickableTab0, imageClickableTab1, imageClickableTab2, imageClickableTab3;
    String firstLineTextTab0, firstLineTextTab1, firstLineTextTab2, firstLineTextTab3;
    String secondLineTextTab0, secondLineTextTab1, secondLineTextTab2, secondLineTextTab3;
    String thirdLineTextTab0, thirdLineTextTab1, thirdLineTextTab2, thirdLineTextTab3;
    int maxLinesTab0, maxLinesTab1, maxLinesTab2, maxLinesTab3;

    /**
     * Second link of the startup chain. It is bound only from prefsServiceConnection, so
     * prefsService is already assigned by the time setupViews runs here.
     */
    ServiceConnection mainServiceConnection = new ServiceConnection() {
        // Registers this activity as a listener, then builds the pages. setupViews sits outside
        // the first try, so the pager is still built when the binder cast or the registration
        // throws.
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            try{
                // The cast works only when the service returns its LocalBinder. If it throws,
                // mainService stays null and mainServiceBound stays false, and later calls on the
                // service fail inside their own try blocks.
                MainService.LocalBinder binder = (MainService.LocalBinder) iBinder;
                ActivitySettingsListsAddToPLSongs.this.mainService = binder.getService();
                mainServiceBound = true;
                ActivitySettingsListsAddToPLSongs.this.mainService.addListener(ActivitySettingsListsAddToPLSongs.this);
            }
            catch (Exception ignored){}
            setupViews();
            try{
                // List types are counted from 1 and pages from 0, so list type 3 opens page 2.
                // If the service is null or the page is out of range, the pager stays on page 0.
                viewPager.setCurrentItem(mainService.getAddToPlSongsListType()-1);
            }
            catch (Exception ignored){}
        }
        // Called when the connection is lost while still bound. The mainService reference is kept,
        // but clearing the flag makes the next onResume start the binding chain again from
        // PreferencesService.
        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            mainServiceBound = false;
        }
    };

    /**
     * First link of the startup chain, bound from onResume.
     */
    ServiceConnection prefsServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            try{
                PreferencesService.LocalBinder binder = (PreferencesService.LocalBinder) iBinder;
                ActivitySettingsListsAddToPLSongs.this.prefsService = binder.getService();
                prefsServiceBound = true;
            }
            catch (Exception ignored){}
            // MainService is started and bound only after PreferencesService has been reached,
            // which keeps setupViews from running before prefsService is set. If this step throws,
            // the pages are never filled and the pager gets no adapter.
            try{
                mainServiceIntent = new Intent(getApplicationContext(), MainService.class);
                startForegroundService(mainServiceIntent);
                bindService(mainServiceIntent, mainServiceConnection, Context.BIND_AUTO_CREATE);
            }
            catch (Exception ignored){}
        }
        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            prefsServiceBound = false;
        }
    };

    /**
     * Applies the saved look, then inflates the screen and the four page layouts. No service is
     * touched here, so the pages stay without values until the binding chain that onResume starts
     * has finished.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Runs before super.onCreate and setContentView, so whatever the MediaUtils helpers set on
        // this activity is in place before any view is inflated. Each value is copied into its
        // last* twin, so the first applyPreferences call from onResume finds no change and does
        // not recreate.
        try{
            settings = getApplicationContext().getSharedPreferences("my_settings", MODE_PRIVATE);
            language = settings.getString("language", "system");
            lastLanguage = language;
            appFont = settings.getInt("app_font", 0);
            lastAppFont = appFont;
            appTextSize = settings.getInt("app_text_size", 100);
            lastAppTextSize = appTextSize;
            theme = settings.getInt("theme", 0);
            lastTheme = theme;
            themeColorLight = settings.getInt("theme_color_light", 0);
            lastThemeColorLight = themeColorLight;
            themeColorDark = settings.getInt("theme_color_dark", 0);
            lastThemeColorDark = themeColorDark;
            dayStartTime = settings.getFloat("day_start_time", 8.0f);
            lastDayStartTime = dayStartTime;
            dayEndTime = settings.getFloat("day_end_time", 20.0f);
            lastDayEndTime = dayEndTime;
            amoled = settings.getBoolean("use_amoled_in_day_night_mode", false);
            lastAmoled = amoled;
            // If this call or any read above it throws, the remaining steps are skipped and
            // backgroundIndex stays 0.
            backgroundIndex = MediaUtils.applyAutoTheme(ActivitySettingsListsAddToPLSongs.this, theme, dayStartTime, dayEndTime, themeColorLight, themeColorDark, amoled);
            MediaUtils.setAppLocale(this, language);
            MediaUtils.applyFontStyle(this, appFont);
            MediaUtils.applyTextSizeStyle(this, appTextSize);
        }
        catch (Exception ignored){}
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings_lists_add_to_pl_songs);
        rootLayout = (LinearLayout) findViewById(R.id.root);
        headerLayout = (LinearLayout) findViewById(R.id.header);
        layoutInflater = LayoutInflater.from(this);
        // Inflated without a parent so SettingsPagerAdapter can later add these exact instances to
        // the pager.
        settingsLayoutTab0 = (LinearLayout) layoutInflater.inflate(R.layout.layout_settings_list1, null);
        settingsLayoutTab1 = (LinearLayout) layoutInflater.inflate(R.layout.layout_settings_list2_tracks, null);
        settingsLayoutTab2 = (LinearLayout) layoutInflater.inflate(R.layout.layout_settings_list3_tracks, null);
        settingsLayoutTab3 = (LinearLayout) layoutInflater.inflate(R.layout.layout_settings_list4, null);
        viewPager = (ViewPager) findViewById(R.id.viewpager);
    }

    /**
     * Maps each tab label's id to a page, and the page-change listener added in setupViews then
     * repaints the tabs. A view with any other id changes nothing.
     */
    public void tabLayoutClicked(View v){
        try {
            if (v.getId() == R.id.tab_item_1)
                viewPager.setCurrentItem(0);
            else if (v.getId() == R.id.tab_item_2)
                viewPager.setCurrentItem(1);
            else if (v.getId() == R.id.tab_item_3)
                viewPager.setCurrentItem(2);
            else if (v.getId() == R.id.tab_item_4)
                viewPager.setCurrentItem(3);
        } catch (Exception ignored) {}
    }

    /**
     * Refreshes MainService's notification before closing, the same step onBackPressed takes. If
     * the service never connected, the call fails quietly and the activity still finishes.
     */
    public void backButtonClicked(View v){
        try{mainService.refreshNotification();}catch (Exception ignored){}
        finish();
    }

    /**
     * Loads every per-page value from PreferencesService, shows the flags in the page checkboxes
     * and attaches the pager. The checkboxes are set per page: show-index on all four, show-image
     * and image-clickable on pages 1 and 2, extended-title on pages 1 to 3. If anything in the
     * loading block throws, the fields after it keep their defaults and the later checkboxes stay
     * unset, but the pager is still built because it sits outside that try. It runs each time
     * MainService connects.
     */
    public void setupViews(){
        try {
            // List type N goes into the TabN-1 field; for example, type 3 fills firstLineTextTab2.
            firstLineTextTab0 = prefsService.getAddToPlaylistSongsFirstLineText(1);
            firstLineTextTab1 = prefsService.getAddToPlaylistSongsFirstLineText(2);
            firstLineTextTab2 = prefsService.getAddToPlaylistSongsFirstLineText(3);
            firstLineTextTab3 = prefsService.getAddToPlaylistSongsFirstLineText(4);
            secondLineTextTab0 = prefsService.getAddToPlaylistSongsSecondLineText(1);
            secondLineTextTab1 = prefsService.getAddToPlaylistSongsSecondLineText(2);
            secondLineTextTab2 = prefsService.getAddToPlaylistSongsSecondLineText(3);
            secondLineTextTab3 = prefsService.getAddToPlaylistSongsSecondLineText(4);
            thirdLineTextTab0 = prefsService.getAddToPlaylistSongsThirdLineText(1);
            thirdLineTextTab1 = prefsService.getAddToPlaylistSongsThirdLineText(2);
            thirdLineTextTab2 = prefsService.getAddToPlaylistSongsThirdLineText(3);
            thirdLineTextTab3 = prefsService.getAddToPlaylistSongsThirdLineText(4);
            maxLinesTab0 = prefsService.getAddToPlaylistSongsMaxLines(1);
            maxLinesTab1 = prefsService.getAddToPlaylistSongsMaxLines(2);
            maxLinesTab2 = prefsService.getAddToPlaylistSongsMaxLines(3);
            maxLinesTab3 = prefsService.getAddToPlaylistSongsMaxLines(4);
            showIndexTab0 = prefsService.isAddToPlaylistSongsShowIndex(1);
            showIndexTab1 = prefsService.isAddToPlaylistSongsShowIndex(2);
            showIndexTab2 = prefsService.isAddToPlaylistSongsShowIndex(3);
            showIndexTab3 = prefsService.isAddToPlaylistSongsShowIndex(4);
            showImageTab0 = prefsService.isAddToPlaylistSongsShowImage(1);
            showImageTab1 = prefsService.isAddToPlaylistSongsShowImage(2);
            showImageTab2 = prefsService.isAddToPlaylistSongsShowImage(3);
            showImageTab3 = prefsService.isAddToPlaylistSongsShowImage(4);
            imageClickableTab0 = prefsService.isAddToPlaylistSongsImageClickable(1);
            imageClickableTab1 = prefsService.isAddToPlaylistSongsImageClickable(2);
            imageClickableTab2 = prefsService.isAddToPlaylistSongsImageClickable(3);
            imageClickableTab3 = prefsService.isAddToPlaylistSongsImageClickable(4);
            extendedTitleTab0 = prefsService.isAddToPlaylistSongsExtendedTitle(1);
            extendedTitleTab1 = prefsService.isAddToPlaylistSongsExtendedTitle(2);
            extendedTitleTab2 = prefsService.isAddToPlaylistSongsExtendedTitle(3);
            extendedTitleTab3 = prefsService.isAddToPlaylistSongsExtendedTitle(4);
            ((CheckBox) settingsLayoutTab0.findViewById(R.id.show_index_checkbox)).setChecked(showIndexTab0);
            ((CheckBox) settingsLayoutTab1.findViewById(R.id.show_index_checkbox)).setChecked(showIndexTab1);
            ((CheckBox) settingsLayoutTab2.findViewById(R.id.show_index_checkbox)).setChecked(showIndexTab2);
            ((CheckBox) settingsLayoutTab3.findViewById(R.id.show_index_checkbox)).setChecked(showIndexTab3);
            ((CheckBox) settingsLayoutTab1.findViewById(R.id.show_image_checkbox)).setChecked(showImageTab1);
            ((CheckBox) settingsLayoutTab2.findViewById(R.id.show_image_checkbox)).setChecked(showImageTab2);
            ((CheckBox) settingsLayoutTab1.findViewById(R.id.image_clickable_checkbox)).setChecked(imageClickableTab1);
            ((CheckBox) settingsLayoutTab2.findViewById(R.id.image_clickable_checkbox)).setChecked(imageClickableTab2);
            ((CheckBox) settingsLayoutTab1.findViewById(R.id.extended_title_checkbox)).setChecked(extendedTitleTab1);
            ((CheckBox) settingsLayoutTab2.findViewById(R.id.extended_title_checkbox)).setChecked(extendedTitleTab2);
            ((CheckBox) settingsLayoutTab3.findViewById(R.id.extended_title_checkbox)).setChecked(extendedTitleTab3);
        } catch (Exception ignored) {}
        // The four titles follow page order 0..3, so they must stay in line with the tab_item_1..4
        // labels, the TabN fields and getPageView.
        pagerAdapter = new SettingsPagerAdapter(4, new String[]{getString(R.string.small_list), getString(R.string.medium_list), getString(R.string.large_list), getString(R.string.medium_grid)});
        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }
            @Override
            public void onPageScrollStateChanged(int i) {

            }
            // Only page selection is handled: the tab colours are repainted whenever the current
            // page changes, whether by swipe, tab click or the setCurrentItem in
            // onServiceConnected.
            @Override
            public void onPageSelected(int i) {
                updateTabColors();
            }
        });
        try {
            // With four pages, a limit of 4 keeps every page attached once it is created. Swiping
            // therefore never reaches destroyItem, and the checkbox views keep their state.
            viewPager.setOffscreenPageLimit(4);
        } catch (Exception ignored) {}
    }

    /**
     * Reads the stored first-line key for the current page straight from PreferencesService, not
     * from the cached field; page 1, for example, asks for list type 2. For a page outside 0..3 it
     * returns an empty string, which matches none of the chooser's keys. It throws while
     * prefsService is null, and every caller in this class runs it inside a try.
     */
    public String getFirstLineText() {
        if (viewPager.getCurrentItem() == 0){
            return prefsService.getAddToPlaylistSongsFirstLineText(1);
        }
        else if (viewPager.getCurrentItem() == 1){
            return prefsService.getAddToPlaylistSongsFirstLineText(2);
        }
        else if (viewPager.getCurrentItem() == 2){
            return prefsService.getAddToPlaylistSongsFirstLineText(3);
        }
        else if (viewPager.getCurrentItem() == 3){
            return prefsService.getAddToPlaylistSongsFirstLineText(4);
        }
        return "";
    }


    /**
     * Same page-to-list-type mapping as getFirstLineText, for the second line.
     */
    public String getSecondLineText() {
        if (viewPager.getCurrentItem() == 0){
            return prefsService.getAddToPlaylistSongsSecondLineText(1);
        }
        else if (viewPager.getCurrentItem() == 1){
            return prefsService.getAddToPlaylistSongsSecondLineText(2);
        }
        else if (viewPager.getCurrentItem() == 2){
            return prefsService.getAddToPlaylistSongsSecondLineText(3);
        }
        else if (viewPager.getCurrentItem() == 3){
            return prefsService.getAddToPlaylistSongsSecondLineText(4);
        }
        return "";
    }

    /**
     * Same page-to-list-type mapping as getFirstLineText, for the third line.
     */
    public String getThirdLineText() {
        if (viewPager.getCurrentItem() == 0){
            return prefsService.getAddToPlaylistSongsThirdLineText(1);
        }
        else if (viewPager.getCurrentItem() == 1){
            return prefsService.getAddToPlaylistSongsThirdLineText(2);
        }
        else if (viewPager.getCurrentItem() == 2){
            return prefsService.getAddToPlaylistSongsThirdLineText(3);
        }
        else if (viewPager.getCurrentItem() == 3){
            return prefsService.getAddToPlaylistSongsThirdLineText(4);
        }
        return "";
    }

    /**
     * Returns 0 when no page matches. maxLinesClicked turns that into child index -2, getChildAt
     * answers with null, and so nothing gets checked.
     */
    public int getMaxLines() {
        if (viewPager.getCurrentItem() == 0){
            return prefsService.getAddToPlaylistSongsMaxLines(1);
        }
        else if (viewPager.getCurrentItem() == 1){
            return prefsService.getAddToPlaylistSongsMaxLines(2);
        }
        else if (viewPager.getCurrentItem() == 2){
            return prefsService.getAddToPlaylistSongsMaxLines(3);
        }
        else if (viewPager.getCurrentItem() == 3){
            return prefsService.getAddToPlaylistSongsMaxLines(4);
        }
        return 0;
    }

    /**
     * Changes only the current page's cache and its list type in PreferencesService. The write
     * happens at once with no separate save step, which is why the choosers' OK button only closes
     * the dialog. If the write throws, for example with a null prefsService, the cached field has
     * already been changed.
     */
    public void setFirstLineText(String text){
        try {
            if (viewPager.getCurrentItem() == 0){
                firstLineTextTab0 = text;
                prefsService.setAddToPlaylistSongsFirstLineText(1, firstLineTextTab0);
            }
            else if (viewPager.getCurrentItem() == 1){
                firstLineTextTab1 = text;
                prefsService.setAddToPlaylistSongsFirstLineText(2, firstLineTextTab1);
            }
            else if (viewPager.getCurrentItem() == 2) {
                firstLineTextTab2 = text;
                prefsService.setAddToPlaylistSongsFirstLineText(3, firstLineTextTab2);
            }
            else if (viewPager.getCurrentItem() == 3) {
                firstLineTextTab3 = text;
                prefsService.setAddToPlaylistSongsFirstLineText(4, firstLineTextTab3);
            }
        }
        catch (Exception ignored){}
    }
    /**
     * Same write-through rule as setFirstLineText, for the second line.
     */
    public void setSecondLineText(String text){
        try {
            if (viewPager.getCurrentItem() == 0) {
                secondLineTextTab0 = text;
                prefsService.setAddToPlaylistSongsSecondLineText(1, secondLineTextTab0);
            }
            else if (viewPager.getCurrentItem() == 1) {
                secondLineTextTab1 = text;
                prefsService.setAddToPlaylistSongsSecondLineText(2, secondLineTextTab1);
            }
            else if (viewPager.getCurrentItem() == 2) {
                secondLineTextTab2 = text;
                prefsService.setAddToPlaylistSongsSecondLineText(3, secondLineTextTab2);
            }
            else if (viewPager.getCurrentItem() == 3) {
                secondLineTextTab3 = text;
                prefsService.setAddToPlaylistSongsSecondLineText(4, secondLineTextTab3);
            }
        }
        catch (Exception ignored){}
    }
    /**
     * Same write-through rule as setFirstLineText, for the third line.
     */
    public void setThirdLineText(String text){
        try {
            if (viewPager.getCurrentItem() == 0) {
                thirdLineTextTab0 = text;
                prefsService.setAddToPlaylistSongsThirdLineText(1, thirdLineTextTab0);
            } else if (viewPager.getCurrentItem() == 1) {
                thirdLineTextTab1 = text;
                prefsService.setAddToPlaylistSongsThirdLineText(2, thirdLineTextTab1);
            } else if (viewPager.getCurrentItem() == 2) {
                thirdLineTextTab2 = text;
                prefsService.setAddToPlaylistSongsThirdLineText(3, thirdLineTextTab2);
            } else if (viewPager.getCurrentItem() == 3) {
                thirdLineTextTab3 = text;
                prefsService.setAddToPlaylistSongsThirdLineText(4, thirdLineTextTab3);
            }
        }
        catch (Exception ignored){}
    }
    /**
     * Stores the line count for the current page. In this class the values come from
     * maxLinesClicked, which passes 1, 2 or 3.
     */
    public void setMaxLines(int value){
        try {
            if (viewPager.getCurrentItem() == 0) {
                maxLinesTab0 = value;
                prefsService.setAddToPlaylistSongsMaxLines(1, maxLinesTab0);
            } else if (viewPager.getCurrentItem() == 1) {
                maxLinesTab1 = value;
                prefsService.setAddToPlaylistSongsMaxLines(2, maxLinesTab1);
            } else if (viewPager.getCurrentItem() == 2) {
                maxLinesTab2 = value;
                prefsService.setAddToPlaylistSongsMaxLines(3, maxLinesTab2);
            } else if (viewPager.getCurrentItem() == 3) {
                maxLinesTab3 = value;
                prefsService.setAddToPlaylistSongsMaxLines(4, maxLinesTab3);
            }
        }
        catch (Exception ignored){}
    }

    /**
     * Opens a single-choice dialog for the current page's first line and saves each pick at once
     * through setFirstLineText.
     */
    public void firstLineTextClicked(View v) {
        try {
            @SuppressLint("InflateParams") LinearLayout view = (LinearLayout) LayoutInflater.from(ActivitySettingsListsAddToPLSongs.this).inflate(R.layout.chooser_songs_list_first_line_text, null);
            RadioGroup radioGroup = (RadioGroup) view.findViewById(R.id.radio_group);
            // The code addresses buttons only at even child positions, so "filename" maps to child
            // 2, not 1. This preselection runs before the listener is attached, so showing the
            // stored choice does not write it back. An unknown or empty stored key leaves nothing
            // checked.
            if (getFirstLineText().equals("title")) {
                ((RadioButton) radioGroup.getChildAt(0)).setChecked(true);
            } else if (getFirstLineText().equals("filename")) {
                ((RadioButton) radioGroup.getChildAt(2)).setChecked(true);
            }
            // The ids map to the stored keys. These strings must match the ones tested above, or
            // the dialog will open with nothing checked next time. An id not listed changes
            // nothing.
            radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup radioGroup, int radioId) {
                    try {
                        if (radioId == R.id.title) {
                            setFirstLineText("title");
                        } else if (radioId == R.id.file_name) {
                            setFirstLineText("filename");
                        }
                    } catch (Exception ignored) {
                    }
                }
            });
            // The dialog cannot be cancelled, so only OK closes it. OK just dismisses it, because
            // each choice was saved the moment it was checked.
            AlertDialog.Builder builder = new AlertDialog.Builder(ActivitySettingsListsAddToPLSongs.this);
            builder.setView(view);
            builder.setCancelable(false);
            builder.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            });
            builder.show();
        } catch (Exception ignored) {
        }
    }
    /**
     * Works like firstLineTextClicked with six choices. The keys map to even children 0 through
     * 10; for example, "artist" is child 4 and "album" is child 10.
     */
    public void secondLineTextClicked(View v) {
        try {
            @SuppressLint("InflateParams") LinearLayout view = (LinearLayout) LayoutInflater.from(ActivitySettingsListsAddToPLSongs.this).inflate(R.layout.chooser_songs_list_second_line_text, null);
            RadioGroup radioGroup = (RadioGroup) view.findViewById(R.id.radio_group);
            if (getSecondLineText().equals("title")) {
                ((RadioButton) radioGroup.getChildAt(0)).setChecked(true);
            } else if (getSecondLineText().equals("filename")) {
                ((RadioButton) radioGroup.getChildAt(2)).setChecked(true);
            } else if (getSecondLineText().equals("artist")) {
                ((RadioButton) radioGroup.getChildAt(4)).setChecked(true);
            } else if (getSecondLineText().equals("composer")) {
                ((RadioButton) radioGroup.getChildAt(6)).setChecked(true);
            } else if (getSecondLineText().equals("album-artist")) {
                ((RadioButton) radioGroup.getChildAt(8)).setChecked(true);
            } else if (getSecondLineText().equals("album")) {
                ((RadioButton) radioGroup.getChildAt(10)).setChecked(true);
            }
            // Six ids map to six keys, spelled exactly as in the preselection above. Each pick is
            // stored through setSecondLineText right away.
            radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup radioGroup, int radioId) {
                    try {
                        if (radioId == R.id.title) {
                            setSecondLineText("title");
                        } else if (radioId == R.id.file_name) {
                            setSecondLineText("filename");
                        } else if (radioId == R.id.artist) {
                            setSecondLineText("artist");
                        } else if (radioId == R.id.composer) {
                            setSecondLineText("composer");
                        } else if (radioId == R.id.album_artist) {
                            setSecondLineText("album-artist");
                        } else if (radioId == R.id.album) {
                            setSecondLineText("album");
                        }
                    } catch (Exception ignored) {
                    }
                }
            });
            // Same OK-only, non-cancelable dialog as the first-line chooser.
            AlertDialog.Builder builder = new AlertDialog.Builder(ActivitySettingsListsAddToPLSongs.this);
            builder.setView(view);
            builder.setCancelable(false);
            builder.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            });
            builder.show();
        } catch (Exception ignored) {
        }
    }

    /**
     * Nine choices for the third line, with title not offered. The list starts with "filename" at
     * child 0, so the indices shift against the second-line dialog: "artist" is child 2 here but
     * child 4 there, and "extension_duration_year" is child 16.
     */
    public void thirdLineTextClicked(View v) {
        try {
            @SuppressLint("InflateParams") LinearLayout view = (LinearLayout) LayoutInflater.from(ActivitySettingsListsAddToPLSongs.this).inflate(R.layout.chooser_songs_list_third_line_text, null);
            RadioGroup radioGroup = (RadioGroup) view.findViewById(R.id.radio_group);
            if (getThirdLineText().equals("filename")) {
                ((RadioButton) radioGroup.getChildAt(0)).setChecked(true);
            } else if (getThirdLineText().equals("artist")) {
                ((RadioButton) radioGroup.getChildAt(2)).setChecked(true);
            } else if (getThirdLineText().equals("composer")) {
                ((RadioButton) radioGroup.getChildAt(4)).setChecked(true);
            } else if (getThirdLineText().equals("album-artist")) {
                ((RadioButton) radioGroup.getChildAt(6)).setChecked(true);
            } else if (getThirdLineText().equals("album")) {
                ((RadioButton) radioGroup.getChildAt(8)).setChecked(true);
            } else if (getThirdLineText().equals("genre")) {
                ((RadioButton) radioGroup.getChildAt(10)).setChecked(true);
            } else if (getThirdLineText().equals("duration_year")) {
                ((RadioButton) radioGroup.getChildAt(12)).setChecked(true);
            } else if (getThirdLineText().equals("extension_duration")) {
                ((RadioButton) radioGroup.getChildAt(14)).setChecked(true);
            } else if (getThirdLineText().equals("extension_duration_year")) {
                ((RadioButton) radioGroup.getChildAt(16)).setChecked(true);
            }
            // Each key is stored as a plain string through setThirdLineText. The spelling must
            // match the preselection above for the stored choice to show checked when the dialog
            // reopens.
            radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup radioGroup, int radioId) {
                    try {
                        if (radioId == R.id.file_name) {
                            setThirdLineText("filename");
                        } else if (radioId == R.id.artist) {
                            setThirdLineText("artist");
                        } else if (radioId == R.id.composer) {
                            setThirdLineText("composer");
                        } else if (radioId == R.id.album_artist) {
                            setThirdLineText("album-artist");
                        } else if (radioId == R.id.album) {
                            setThirdLineText("album");
                        } else if (radioId == R.id.genre) {
                            setThirdLineText("genre");
                        } else if (radioId == R.id.duration_year) {
                            setThirdLineText("duration_year");
                        } else if (radioId == R.id.extension_duration) {
                            setThirdLineText("extension_duration");
                        } else if (radioId == R.id.extension_duration_year) {
                            setThirdLineText("extension_duration_year");
                        }
                    } catch (Exception ignored) {
                    }
                }
            });
            // Same OK-only, non-cancelable dialog as the other line choosers.
            AlertDialog.Builder builder = new AlertDialog.Builder(ActivitySettingsListsAddToPLSongs.this);
            builder.setView(view);
            builder.setCancelable(false);
            builder.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            });
            builder.show();
        } catch (Exception ignored) {
        }
    }

    /**
     * Opens the line-count dialog, hides the options the current page does not offer, and saves a
     * pick at once through setMaxLines.
     */
    public void maxLinesClicked(View v) {
        try {
            @SuppressLint("InflateParams") LinearLayout view = (LinearLayout) LayoutInflater.from(ActivitySettingsListsAddToPLSongs.this).inflate(R.layout.chooser_max_lines_three, null);
            RadioGroup radioGroup = (RadioGroup) view.findViewById(R.id.radio_group);
            // Children 2 and 3 are hidden together, and so are 4 and 5. Page 0 hides both pairs
            // and offers only one line; page 2 shows both and offers up to three; pages 1 and 3
            // offer one or two.
            try {
                radioGroup.getChildAt(2).setVisibility(viewPager.getCurrentItem()==0?View.GONE:View.VISIBLE);
                radioGroup.getChildAt(3).setVisibility(viewPager.getCurrentItem()==0?View.GONE:View.VISIBLE);

                radioGroup.getChildAt(4).setVisibility(viewPager.getCurrentItem()==2?View.VISIBLE:View.GONE);
                radioGroup.getChildAt(5).setVisibility(viewPager.getCurrentItem()==2?View.VISIBLE:View.GONE);
            } catch (Exception ignored) {
            }
            // A stored count n checks child 2*(n-1), so 1 checks child 0, 2 checks child 2 and 3
            // checks child 4. This runs before the listener is set, so it does not write back. A
            // count of 0 gives -2, getChildAt returns null, and the exception is swallowed with
            // nothing checked.
            try {
                ((RadioButton) radioGroup.getChildAt(2 * (getMaxLines()-1))).setChecked(true);
            } catch (Exception ignored) {
            }
            // The ids one, two and three store 1, 2 and 3. Any other id changes nothing.
            radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup radioGroup, int radioId) {
                    try {
                        if (radioId == R.id.one) {
                            setMaxLines(1);
                        } else if (radioId == R.id.two) {
                            setMaxLines(2);
                        } else if (radioId == R.id.three) {
                            setMaxLines(3);
                        }
                    } catch (Exception ignored) {
                    }
                }
            });
            // Same OK-only, non-cancelable dialog as the line choosers.
            AlertDialog.Builder builder = new AlertDialog.Builder(ActivitySettingsListsAddToPLSongs.this);
            builder.setView(view);
            builder.setCancelable(false);
            builder.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            });
            builder.show();
        } catch (Exception ignored) {
        }
    }

    /**
     * Flips the current page's flag, writes it through and shows it on that page's checkbox. The
     * cached field, not the checkbox, decides the new value, so the two agree only while every
     * change goes through here or setupViews. The value is stored before the checkbox lookup, so
     * if the page's layout has no view with this id, the new value is still saved and the
     * exception that follows is swallowed.
     */
    public void imageClickableClicked(View v){
        try{
            if (viewPager.getCurrentItem() == 0) {
                imageClickableTab0 = !imageClickableTab0;
                prefsService.setAddToPlaylistSongsImageClickable(1, imageClickableTab0);
                ((CheckBox) settingsLayoutTab0.findViewById(R.id.image_clickable_checkbox)).setChecked(imageClickableTab0);
            }
            else if (viewPager.getCurrentItem() == 1) {
                imageClickableTab1 = !imageClickableTab1;
                prefsService.setAddToPlaylistSongsImageClickable(2, imageClickableTab1);
                ((CheckBox) settingsLayoutTab1.findViewById(R.id.image_clickable_checkbox)).setChecked(imageClickableTab1);
            }
            else if (viewPager.getCurrentItem() == 2) {
                imageClickableTab2 = !imageClickableTab2;
                prefsService.setAddToPlaylistSongsImageClickable(3, imageClickableTab2);
                ((CheckBox) settingsLayoutTab2.findViewById(R.id.image_clickable_checkbox)).setChecked(imageClickableTab2);
            }
            else if (viewPager.getCurrentItem() == 3) {
                imageClickableTab3 = !imageClickableTab3;
                prefsService.setAddToPlaylistSongsImageClickable(4, imageClickableTab3);
                ((CheckBox) settingsLayoutTab3.findViewById(R.id.image_clickable_checkbox)).setChecked(imageClickableTab3);
            }
        }
        catch (Exception ignored){}
    }

    /**
     * Same flip, write and show sequence as imageClickableClicked, for the extended-title flag.
     */
    public void extendedTitleClicked(View v){
        try{
            if (viewPager.getCurrentItem() == 0) {
                extendedTitleTab0 = !extendedTitleTab0;
                prefsService.setAddToPlaylistSongsExtendedTitle(1, extendedTitleTab0);
                ((CheckBox) settingsLayoutTab0.findViewById(R.id.extended_title_checkbox)).setChecked(extendedTitleTab0);
            }
            else if (viewPager.getCurrentItem() == 1) {
                extendedTitleTab1 = !extendedTitleTab1;
                prefsService.setAddToPlaylistSongsExtendedTitle(2, extendedTitleTab1);
                ((CheckBox) settingsLayoutTab1.findViewById(R.id.extended_title_checkbox)).setChecked(extendedTitleTab1);
            }
            else if (viewPager.getCurrentItem() == 2) {
                extendedTitleTab2 = !extendedTitleTab2;
                prefsService.setAddToPlaylistSongsExtendedTitle(3, extendedTitleTab2);
                ((CheckBox) settingsLayoutTab2.findViewById(R.id.extended_title_checkbox)).setChecked(extendedTitleTab2);
            }
            else if (viewPager.getCurrentItem() == 3) {
                extendedTitleTab3 = !extendedTitleTab3;
                prefsService.setAddToPlaylistSongsExtendedTitle(4, extendedTitleTab3);
                ((CheckBox) settingsLayoutTab3.findViewById(R.id.extended_title_checkbox)).setChecked(extendedTitleTab3);
            }
        }
        catch (Exception ignored){}
    }

    /**
     * Same flip, write and show sequence as imageClickableClicked, for the show-index flag.
     * setupViews sets this checkbox on all four pages.
     */
    public void showIndexClicked(View v){
        try{
            if (viewPager.getCurrentItem() == 0) {
                showIndexTab0 = !showIndexTab0;
                prefsService.setAddToPlaylistSongsShowIndex(1, showIndexTab0);
                ((CheckBox) settingsLayoutTab0.findViewById(R.id.show_index_checkbox)).setChecked(showIndexTab0);
            }
            else if (viewPager.getCurrentItem() == 1) {
                showIndexTab1 = !showIndexTab1;
                prefsService.setAddToPlaylistSongsShowIndex(2, showIndexTab1);
                ((CheckBox) settingsLayoutTab1.findViewById(R.id.show_index_checkbox)).setChecked(showIndexTab1);
            }
            else if (viewPager.getCurrentItem() == 2) {
                showIndexTab2 = !showIndexTab2;
                prefsService.setAddToPlaylistSongsShowIndex(3, showIndexTab2);
                ((CheckBox) settingsLayoutTab2.findViewById(R.id.show_index_checkbox)).setChecked(showIndexTab2);
            }
            else if (viewPager.getCurrentItem() == 3) {
                showIndexTab3 = !showIndexTab3;
                prefsService.setAddToPlaylistSongsShowIndex(4, showIndexTab3);
                ((CheckBox) settingsLayoutTab3.findViewById(R.id.show_index_checkbox)).setChecked(showIndexTab3);
            }
        }
        catch (Exception ignored){}
    }

    /**
     * Same flip, write and show sequence as imageClickableClicked, for the show-image flag.
     */
    public void showImageClicked(View v){
        try{
            if (viewPager.getCurrentItem() == 0) {
                showImageTab0 = !showImageTab0;
                prefsService.setAddToPlaylistSongsShowImage(1, showImageTab0);
                ((CheckBox) settingsLayoutTab0.findViewById(R.id.show_image_checkbox)).setChecked(showImageTab0);
            }
            else if (viewPager.getCurrentItem() == 1) {
                showImageTab1 = !showImageTab1;
                prefsService.setAddToPlaylistSongsShowImage(2, showImageTab1);
                ((CheckBox) settingsLayoutTab1.findViewById(R.id.show_image_checkbox)).setChecked(showImageTab1);
            }
            else if (viewPager.getCurrentItem() == 2) {
                showImageTab2 = !showImageTab2;
                prefsService.setAddToPlaylistSongsShowImage(3, showImageTab2);
                ((CheckBox) settingsLayoutTab2.findViewById(R.id.show_image_checkbox)).setChecked(showImageTab2);
            }
            else if (viewPager.getCurrentItem() == 3) {
                showImageTab3 = !showImageTab3;
                prefsService.setAddToPlaylistSongsShowImage(4, showImageTab3);
                ((CheckBox) settingsLayoutTab3.findViewById(R.id.show_image_checkbox)).setChecked(showImageTab3);
            }
        }
        catch (Exception ignored){}
    }

    /**
     * Gives the current page's label the selected colour and background and the other three the
     * normal ones, then tells the label's parent that this label is its focused child. The labels
     * are looked up on every call. For a page index outside 0..3 nothing changes.
     */
    public void updateTabColors(){
        try{
            TextView tabItem1 = (TextView) findViewById(R.id.tab_item_1);
            TextView tabItem2 = (TextView) findViewById(R.id.tab_item_2);
            TextView tabItem3 = (TextView) findViewById(R.id.tab_item_3);
            TextView tabItem4 = (TextView) findViewById(R.id.tab_item_4);
            if (viewPager.getCurrentItem() == 0){
                tabItem1.setTextColor(getColor(R.color.tabLayoutSelectedTxtColor));
                tabItem2.setTextColor(getColor(R.color.tabLayoutTxtColor));
                tabItem3.setTextColor(getColor(R.color.tabLayoutTxtColor));
                tabItem4.setTextColor(getColor(R.color.tabLayoutTxtColor));
                tabItem1.setBackgroundResource(R.drawable.z_view_bk21);
                tabItem2.setBackgroundResource(R.drawable.z_view_bk22);
                tabItem3.setBackgroundResource(R.drawable.z_view_bk22);
                tabItem4.setBackgroundResource(R.drawable.z_view_bk22);
                tabItem1.getParent().requestChildFocus(tabItem1, tabItem1);
            }
            else if (viewPager.getCurrentItem() == 1){
                tabItem2.setTextColor(getColor(R.color.tabLayoutSelectedTxtColor));
                tabItem1.setTextColor(getColor(R.color.tabLayoutTxtColor));
                tabItem3.setTextColor(getColor(R.color.tabLayoutTxtColor));
                tabItem4.setTextColor(getColor(R.color.tabLayoutTxtColor));
                tabItem2.setBackgroundResource(R.drawable.z_view_bk21);
                tabItem1.setBackgroundResource(R.drawable.z_view_bk22);
                tabItem3.setBackgroundResource(R.drawable.z_view_bk22);
                tabItem4.setBackgroundResource(R.drawable.z_view_bk22);
                tabItem2.getParent().requestChildFocus(tabItem2, tabItem2);
            }
            else if (viewPager.getCurrentItem() == 2){
                tabItem3.setTextColor(getColor(R.color.tabLayoutSelectedTxtColor));
                tabItem1.setTextColor(getColor(R.color.tabLayoutTxtColor));
                tabItem2.setTextColor(getColor(R.color.tabLayoutTxtColor));
                tabItem4.setTextColor(getColor(R.color.tabLayoutTxtColor));
                tabItem3.setBackgroundResource(R.drawable.z_view_bk21);
                tabItem1.setBackgroundResource(R.drawable.z_view_bk22);
                tabItem2.setBackgroundResource(R.drawable.z_view_bk22);
                tabItem4.setBackgroundResource(R.drawable.z_view_bk22);
                tabItem3.getParent().requestChildFocus(tabItem3, tabItem3);
            }
            else if (viewPager.getCurrentItem() == 3){
                tabItem4.setTextColor(getColor(R.color.tabLayoutSelectedTxtColor));
                tabItem1.setTextColor(getColor(R.color.tabLayoutTxtColor));
                tabItem2.setTextColor(getColor(R.color.tabLayoutTxtColor));
                tabItem3.setTextColor(getColor(R.color.tabLayoutTxtColor));
                tabItem4.setBackgroundResource(R.drawable.z_view_bk21);
                tabItem1.setBackgroundResource(R.drawable.z_view_bk22);
                tabItem2.setBackgroundResource(R.drawable.z_view_bk22);
                tabItem3.setBackgroundResource(R.drawable.z_view_bk22);
                tabItem4.getParent().requestChildFocus(tabItem4, tabItem4);
            }
        }
        catch (Exception ignored){}
    }

    /**
     * Same notification refresh as backButtonClicked, then the default back handling.
     */
    @Override
    public void onBackPressed() {
        try{mainService.refreshNotification();}catch (Exception ignored){}
        super.onBackPressed();
    }

    /**
     * Starts the binding chain whenever MainService is not bound, including after a lost
     * connection, then checks the look settings again. applyPreferences runs before super.onResume
     * and may call recreate.
     */
    @Override
    public void onResume() {
        try {
            if (!mainServiceBound) {
                prefsServiceIntent = new Intent(this, PreferencesService.class);
                startForegroundService(prefsServiceIntent);
                bindService(prefsServiceIntent, prefsServiceConnection, Context.BIND_AUTO_CREATE);
            }
        } catch (Exception ignored) {
        }
        applyPreferences();
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * Reads the look settings again from the shared store, applies the window colours and
     * background again, and recreates the activity when any value differs from its last* twin. The
     * new instance reads the same values in its onCreate, so its first applyPreferences finds no
     * difference and does not recreate again.
     */
    public void applyPreferences() {
        try {
            theme = settings.getInt("theme", 0);
            themeColorLight = settings.getInt("theme_color_light", 0);
            themeColorDark = settings.getInt("theme_color_dark", 0);
            language = settings.getString("language", "system");
            appFont = settings.getInt("app_font", 0);
            appTextSize = settings.getInt("app_text_size", 100);
            dayStartTime = settings.getFloat("day_start_time", 8.0f);
            dayEndTime = settings.getFloat("day_end_time", 20.0f);
            amoled = settings.getBoolean("use_amoled_in_day_night_mode", false);
            // applyWindowStyle uses the backgroundIndex from onCreate, which this method does not
            // compute again.
            applyWindowStyle(this);
            // Floats are compared exactly, so any stored change to the start or end time counts.
            // The language is compared with equals because it is a string.
            if (lastTheme != theme || lastThemeColorLight != themeColorLight || lastAppFont != appFont || !lastLanguage.equals(language) ||
                    lastThemeColorDark != themeColorDark || lastDayStartTime != dayStartTime || lastAppTextSize != appTextSize || lastDayEndTime != dayEndTime ||
                    lastAmoled != amoled) {
                lastTheme = theme;
                lastThemeColorLight = themeColorLight;
                lastThemeColorDark = themeColorDark;
                lastDayStartTime = dayStartTime;
                lastDayEndTime = dayEndTime;
                lastAmoled = amoled;
                lastAppFont = appFont;
                lastLanguage = language;
                lastAppTextSize = appTextSize;
                recreate();
            }
        } catch (Exception ignored) {
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Stores the new intent, so later getIntent calls return it instead of the intent that first
     * started the activity.
     */
    @Override
    protected void onNewIntent(Intent intentObtained) {
        try{setIntent(intentObtained);}
        catch (Exception ignored){}
        super.onNewIntent(intentObtained);
    }

    @Override
    public void onDestroy(){
        try {
            // The main unbind happens even if MainService has not connected yet; the prefs one on
            // its own below. The listener is removed before unbinding so the service stops calling
            // this activity.
            if (mainServiceBound) {
                mainService.removeListener(this);
            }
            unbindService(mainServiceConnection);
            mainServiceBound = false;
        } catch (Exception ignored) {
        }
        // Kept in its own try, so a failure while unbinding MainService does not skip this unbind.
        try {
            unbindService(prefsServiceConnection);
            prefsServiceBound = false;
        } catch (Exception ignored) {
        }
        super.onDestroy();
    }

    @Override
    public void onPause(){
        super.onPause();
    }

    /**
     * Serves the four prebuilt page views instead of creating new ones. The same view is added
     * when the pager needs that page and removed when the pager drops it.
     */
    public class SettingsPagerAdapter extends PagerAdapter {
        int pageCount;
        String[] titles;

        public SettingsPagerAdapter(int pageCount, String[] titles) {
            this.pageCount = pageCount;
            this.titles = titles;
        }

        @Override
        public int getCount() {
            return pageCount;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // An identity check, which works because instantiateItem returns the page view itself
            // as the page's key.
            return view == (View) object;
        }

        /**
         * Each index maps to the settingsLayoutTab view with the same number. Any index above 3
         * yields null, and a count of 4 keeps such an index from being asked for.
         */
        public View getPageView(int index){
            if (index == 0)return settingsLayoutTab0;
            else if (index == 1)return settingsLayoutTab1;
            else if (index == 2)return settingsLayoutTab2;
            else if (index == 3)return settingsLayoutTab3;
            return null;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The returned view also serves as the key that isViewFromObject and destroyItem
            // receive.
            View view = getPageView(position);
            ((ViewPager) container).addView(view, 0);
            return view;
        }

        /**
         * Only detaches the view. The instance stays in its settingsLayoutTab field and can be
         * added again with its checkbox states unchanged.
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            ((ViewPager) container).removeView((View) object);
        }
    }



    /**
     * Any shuffle change reported by MainService closes this screen. The other listener callbacks
     * do nothing here.
     */
    @Override
    public void onShuffleChanged(boolean shuffle) {
        finish();
    }

    @Override
    public void onRepeatChanged(boolean repeat) {

    }

    @Override
    public void onLoopChanged(boolean loop) {

    }

    @Override
    public void onSortChanged(String sort) {

    }

    /**
     * Lets the window draw behind the system bars, paints the bars with the app's bar colours,
     * then sets the window background from backgroundDrawables. An index outside 0..2 throws after
     * the bar colours are already set, and the exception is swallowed.
     */
    public void applyWindowStyle(Activity activity) {
        try {
            Window window = activity.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(activity.getResources().getColor(R.color.topStatusBarColorMax));
            window.setNavigationBarColor(activity.getResources().getColor(R.color.bottomNavColorMax));
            window.setBackgroundDrawableResource(backgroundDrawables[backgroundIndex]);
        } catch (Exception ignored) {
        }
    }
}
