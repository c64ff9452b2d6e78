/*
 * Lets the user choose how each row of the most-played songs list is drawn, for four layout sizes.
 * Each choice is stored at once through PreferencesService, under a list type from 1 to 4 that is
 * the current ViewPager page plus one. Startup is chained: onResume binds PreferencesService,
 * whose callback starts and binds MainService, whose callback then builds the pages and opens the
 * page for the stored list type. Each option lives both as a per-tab field and as a stored value;
 * toggles flip the field and write it, while the choosers and getMaxLines read the stored value
 * back. The appearance values read in onCreate are compared again on every resume, and a change
 * recreates the activity.
 */
package renvania.musicplayer;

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
 * Settings screen with four tabs, in order small list, medium list, large list and medium grid.
 * Each tab edits its own set of row display options, and every change is written through
 * PreferencesService as it is made. It registers with MainService as a PlaylistListener.
 */
public class ActivitySettingsListsMostPlayedSongs extends BaseActivity implements     PlaylistListener{
    /**
     * Window backgrounds chosen by backgroundIndex in applyWindowTheme; only indexes 0 to 2 select
     * one, and any other index throws inside that method's try, so the background stays unchanged.
     */
    int[] backgroundDrawables = {R.drawable.z_bk_1, R.drawable.z_bk_2, R.drawable.z_bk_3};
    Intent mainServiceIntent, preferencesServiceIntent;
    MainService mainService;
    /**
     * Each flag is set true in its onServiceConnected and false on disconnect or unbind. onResume
     * uses mainServiceBound to decide whether the whole bind chain must start again, and onDestroy
     * uses it to decide whether to remove the listener.
     */
    boolean mainServiceBound = false, preferencesServiceBound = false;
    PreferencesService preferencesService;
    SharedPreferences settingsPreferences;
    /**
     * These and the fields at the end of the block come in current/previous pairs: onCreate makes
     * both halves equal, and reloadPreferences compares them to notice a setting changed elsewhere
     * while this screen was in the background.
     */
    String  language, previousLanguage;
    int backgroundIndex = 0;
    LayoutInflater layoutInflater;
    /**
     * The four tab layouts are inflated once in onCreate and reused for the life of the activity;
     * SettingsPagerAdapter hands out these same objects, and every checkbox lookup goes through
     * them rather than through the activity.
     */
    LinearLayout rootLayout, headerLayout, firstTabLayout, secondTabLayout, thirdTabLayout, fourthTabLayout;
    SettingsPagerAdapter pagerAdapter;
    ViewPager viewPager;
    /**
     * Per-tab cached copies filled by setupTabs; the line-text and max-lines copies are only
     * passed on to PreferencesService, while the choosers read the stored value back.
     */
    String firstLineTextSmallList, firstLineTextMediumList, firstLineTextLargeList, firstLineTextMediumGrid;
    String secondLineTextSmallList, secondLineTextMediumList, secondLineTextLargeList, secondLineTextMediumGrid;
    String thirdLineTextSmallList, thirdLineTextMediumList, thirdLineTextLargeList, thirdLineTextMediumGrid;
    int maxLinesSmallList, maxLinesMediumList, maxLinesLargeList, maxLinesMediumGrid;
    /**
     * Per-tab toggles: each click handler flips its field and writes the result. The field must
     * equal the stored value for a click to invert it correctly, and setupTabs establishes this
     * when the pages are built.
     */
    boolean showIndexSmallList, showIndexMediumList, showIndexLargeList, showIndexMediumGrid;
    boolean showImageSmallList, showImageMediumList, showImageLargeList, showImageMediumGrid;
    boolean imageClickableSmallList, imageClickableMediumList, imageClickableLargeList, imageClickableMediumGrid;
    boolean extendedTitleSmallList, extendedTitleMediumList, extendedTitleLargeList, extendedTitleMediumGrid;
    int theme = 0, previousTheme = 0, themeColorLight = 0, previousThemeColorLight = 0, themeColorDark = 0, previousThemeColorDark = 0;
    /**
     * Passed with the theme colours to MediaUtils.applyAutoTheme; defaults are 8.00 and 20.00.
     */
    float dayStartTime, previousDayStartTime, dayEndTime, previousDayEndTime;
    int  appFont, previousAppFont, appTextSize, previousAppTextSize;
    boolean useAmoled, previousUseAmoled;

    // Re-reads the appearance settings and recreates the activity when any of them changed
    public void reloadPreferences() {
        // Uses the same keys and defaults as onCreate, and they must stay identical. Otherwise a
        // missing key would read differently here, the comparison would always differ, and every
        // resume would recreate the activity.
        try {theme = settingsPreferences.getInt("theme", 0);
            themeColorLight = settingsPreferences.getInt("theme_color_light", 0);
            themeColorDark = settingsPreferences.getInt("theme_color_dark", 0);
            language = settingsPreferences.getString("language", "system");
            appFont = settingsPreferences.getInt("app_font", 0);
            appTextSize = settingsPreferences.getInt("app_text_size", 100);
            dayStartTime = settingsPreferences.getFloat("day_start_time", 8.00f);
            dayEndTime = settingsPreferences.getFloat("day_end_time", 20.00f);
            useAmoled = settingsPreferences.getBoolean("use_amoled_in_day_night_mode", false);
            // Reapplies bar colours and background using the backgroundIndex computed in the last
            // onCreate; the index is not recomputed here.
            applyWindowTheme(this);
            // Example: another screen changes theme from 0 to 1. On return onResume calls this
            // method, previousTheme 0 differs from theme 1, the pairs are synced and the activity
            // is recreated; the new onCreate applies theme 1 before inflating. When nothing
            // changed, no recreate happens.
            if (previousTheme!=theme || previousThemeColorLight!=themeColorLight || previousAppFont!=appFont || !previousLanguage.equals(language) || previousThemeColorDark!=themeColorDark || previousDayStartTime!=dayStartTime || previousAppTextSize!=appTextSize || previousDayEndTime!=dayEndTime || previousUseAmoled!=useAmoled) {
                // Syncing first means any later call on this instance finds no difference and does
                // not request a second recreation.
                previousTheme=theme; previousThemeColorLight=themeColorLight; previousThemeColorDark=themeColorDark; previousDayStartTime=dayStartTime; previousDayEndTime=dayEndTime; previousUseAmoled=useAmoled; previousAppFont=appFont; previousLanguage=language; previousAppTextSize = appTextSize;
                recreate();
            }}
        catch (Exception e) {};
    }

    /**
     * Second step of the chain. It registers for playback events, then builds the pages, which
     * need preferencesService from the first step, and selects a page, which needs mainService.
     */
    ServiceConnection mainServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder binder) {
            // The cast succeeds only for MainService's local binder. If it throws, mainService
            // stays null; setupTabs still runs, and the page selection below fails silently.
            try {MainService.LocalBinder mainServiceBinder = (MainService.LocalBinder) binder;
                mainService = mainServiceBinder.getService();
                mainServiceBound = true;
                // Registering the listener is what lets onShuffleChanged close this screen.
                mainService.addListener(ActivitySettingsListsMostPlayedSongs.this);}
            catch (Exception e) {}

            // Built here rather than in onCreate because it reads every option from
            // preferencesService, assigned earlier in the chain.
            setupTabs();
            // The stored list type is 1-based: 1 opens the first tab. ViewPager clamps
            // out-of-range items, so 0 opens tab 0 and 9 opens tab 3.
            try {viewPager.setCurrentItem(mainService.getMostPlayedListType()-1);}
            catch (Exception e) {};
        }
        // Only the flag is cleared; the service reference and the listener registration are left
        // as they are.
        @Override
        public void onServiceDisconnected(ComponentName componentName) {mainServiceBound = false;}
    };

    /**
     * First step of the chain, bound from onResume. Once PreferencesService is available,
     * MainService is started and bound so that its callback can build the tabs.
     */
    ServiceConnection preferencesServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder binder) {
            try {PreferencesService.LocalBinder preferencesBinder = (PreferencesService.LocalBinder) binder;
                preferencesService = preferencesBinder.getService();
                preferencesServiceBound = true;
            } catch (Exception e) {}

            // Starting the service as well as binding it means unbinding in onDestroy does not
            // stop MainService by itself; a started service keeps running after its last client
            // unbinds.
            try {mainServiceIntent = new Intent(getApplicationContext(), MainService.class);
                startForegroundService(mainServiceIntent);
                bindService(mainServiceIntent, mainServiceConnection, Context.BIND_AUTO_CREATE);}
            catch (Exception e) {}
        }
        @Override
        public void onServiceDisconnected(ComponentName componentName) {preferencesServiceBound = false;}
    };

    /**
     * Theme, locale, font and text size are applied before super.onCreate and setContentView so
     * the inflated views use them. Each value is also copied into its previous twin for later
     * comparison in reloadPreferences.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {// Read and apply all preferences
            // Read through the application context; the file name must match the one the
            // appearance keys are written to, or every default below applies.
            settingsPreferences = getApplicationContext().getSharedPreferences("my_settings", Context.MODE_PRIVATE);
            language = settingsPreferences.getString("language", "system");
            previousLanguage = language;
            appFont = settingsPreferences.getInt("app_font", 0);
            previousAppFont = appFont;
            appTextSize = settingsPreferences.getInt("app_text_size", 100);
            previousAppTextSize = appTextSize;
            theme = settingsPreferences.getInt("theme", 0);
            previousTheme = theme;
            themeColorLight = settingsPreferences.getInt("theme_color_light", 0);
            previousThemeColorLight = themeColorLight;
            themeColorDark = settingsPreferences.getInt("theme_color_dark", 0);
            previousThemeColorDark = themeColorDark;
            dayStartTime = settingsPreferences.getFloat("day_start_time", 8.00f);
            previousDayStartTime = dayStartTime;
            dayEndTime = settingsPreferences.getFloat("day_end_time", 20.00f);
            previousDayEndTime = dayEndTime;
            useAmoled = settingsPreferences.getBoolean("use_amoled_in_day_night_mode", false);
            previousUseAmoled = useAmoled;
            // Returns the background index later used by applyWindowTheme. If anything in this
            // block throws, backgroundIndex keeps its initial 0 and the remaining style calls are
            // skipped.
            backgroundIndex = MediaUtils.applyAutoTheme(this, theme, dayStartTime, dayEndTime, themeColorLight, themeColorDark, useAmoled);
            MediaUtils.setAppLocale(this, language);
            MediaUtils.applyFontStyle(this, appFont);
            MediaUtils.applyTextSizeStyle(this, appTextSize);}
        catch (Exception e) {}

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings_lists_most_played_songs);
        rootLayout = findViewById(R.id.root); headerLayout = findViewById(R.id.header);
        layoutInflater = LayoutInflater.from(this);
        // Inflated without a parent because the adapter attaches them to the ViewPager later, one
        // parent at a time.
        firstTabLayout = (LinearLayout) layoutInflater.inflate(R.layout.layout_settings_list1, null);
        secondTabLayout = (LinearLayout) layoutInflater.inflate(R.layout.layout_settings_list2_tracks, null);
        thirdTabLayout = (LinearLayout) layoutInflater.inflate(R.layout.layout_settings_list3_tracks, null);
        fourthTabLayout = (LinearLayout) layoutInflater.inflate(R.layout.layout_settings_list4, null);
        // The pager has no adapter until setupTabs runs after MainService connects, so the page
        // area stays empty until then.
        viewPager = findViewById(R.id.viewpager);}

    /**
     * Toggle for the current tab: page index 0 to 3 picks the field and list type 1 to 4. If
     * preferencesService is still unset, the write throws after the field has flipped, and the
     * checkbox is left unchanged.
     */
    public void extendedTitleClicked(View v) {
        try {
            // The box is set from the field rather than read from the view, so it shows exactly
            // what was just written.
            if (viewPager.getCurrentItem()==0) {extendedTitleSmallList=!extendedTitleSmallList; preferencesService.setMostPlayedSongsExtendedTitle(1, extendedTitleSmallList);
                ((CheckBox) firstTabLayout.findViewById(R.id.extended_title_checkbox)).setChecked(extendedTitleSmallList);}
            else if (viewPager.getCurrentItem()==1) {extendedTitleMediumList=!extendedTitleMediumList; preferencesService.setMostPlayedSongsExtendedTitle(2, extendedTitleMediumList);
                ((CheckBox) secondTabLayout.findViewById(R.id.extended_title_checkbox)).setChecked(extendedTitleMediumList);}
            else if (viewPager.getCurrentItem()==2) {extendedTitleLargeList=!extendedTitleLargeList; preferencesService.setMostPlayedSongsExtendedTitle(3, extendedTitleLargeList);
                ((CheckBox) thirdTabLayout.findViewById(R.id.extended_title_checkbox)).setChecked(extendedTitleLargeList);}
            else if (viewPager.getCurrentItem()==3) {extendedTitleMediumGrid=!extendedTitleMediumGrid; preferencesService.setMostPlayedSongsExtendedTitle(4, extendedTitleMediumGrid);
                ((CheckBox) fourthTabLayout.findViewById(R.id.extended_title_checkbox)).setChecked(extendedTitleMediumGrid);}}
        catch (Exception e) {}
    }

    /**
     * Loads eight options for each of the four list types into the fields, then marks the
     * checkboxes and installs the adapter.
     */
    public void setupTabs() {
        // If any service call or checkbox lookup throws, the rest of this block is skipped and the
        // remaining fields and boxes keep their old values. Show-index is marked on every tab;
        // show-image and image-clickable only on the medium and large list; extended-title on all
        // but the small list.
        try {firstLineTextSmallList = preferencesService.getMostPlayedSongsFirstLineText(1);
            firstLineTextMediumList = preferencesService.getMostPlayedSongsFirstLineText(2);
            firstLineTextLargeList = preferencesService.getMostPlayedSongsFirstLineText(3);
            firstLineTextMediumGrid = preferencesService.getMostPlayedSongsFirstLineText(4);

            secondLineTextSmallList = preferencesService.getMostPlayedSongsSecondLineText(1);
            secondLineTextMediumList = preferencesService.getMostPlayedSongsSecondLineText(2);
            secondLineTextLargeList = preferencesService.getMostPlayedSongsSecondLineText(3);
            secondLineTextMediumGrid = preferencesService.getMostPlayedSongsSecondLineText(4);

            thirdLineTextSmallList = preferencesService.getMostPlayedSongsThirdLineText(1);
            thirdLineTextMediumList = preferencesService.getMostPlayedSongsThirdLineText(2);
            thirdLineTextLargeList = preferencesService.getMostPlayedSongsThirdLineText(3);
            thirdLineTextMediumGrid = preferencesService.getMostPlayedSongsThirdLineText(4);

            // Cached here, but maxLinesClicked reads the value back through getMaxLines instead of
            // using these fields.
            maxLinesSmallList = preferencesService.getMostPlayedSongsMaxLines(1);
            maxLinesMediumList = preferencesService.getMostPlayedSongsMaxLines(2);
            maxLinesLargeList = preferencesService.getMostPlayedSongsMaxLines(3);
            maxLinesMediumGrid = preferencesService.getMostPlayedSongsMaxLines(4);

            showIndexSmallList = preferencesService.isMostPlayedSongsShowIndex(1);
            showIndexMediumList = preferencesService.isMostPlayedSongsShowIndex(2);
            showIndexLargeList = preferencesService.isMostPlayedSongsShowIndex(3);
            showIndexMediumGrid = preferencesService.isMostPlayedSongsShowIndex(4);

            showImageSmallList = preferencesService.isMostPlayedSongsShowImage(1);
            showImageMediumList = preferencesService.isMostPlayedSongsShowImage(2);
            showImageLargeList = preferencesService.isMostPlayedSongsShowImage(3);
            showImageMediumGrid = preferencesService.isMostPlayedSongsShowImage(4);

            imageClickableSmallList = preferencesService.isMostPlayedSongsImageClickable(1);
            imageClickableMediumList = preferencesService.isMostPlayedSongsImageClickable(2);
            imageClickableLargeList = preferencesService.isMostPlayedSongsImageClickable(3);
            imageClickableMediumGrid = preferencesService.isMostPlayedSongsImageClickable(4);

            extendedTitleSmallList = preferencesService.isMostPlayedSongsExtendedTitle(1);
            extendedTitleMediumList = preferencesService.isMostPlayedSongsExtendedTitle(2);
            extendedTitleLargeList = preferencesService.isMostPlayedSongsExtendedTitle(3);
            extendedTitleMediumGrid = preferencesService.isMostPlayedSongsExtendedTitle(4);

            ((CheckBox) firstTabLayout.findViewById(R.id.show_index_checkbox)).setChecked(showIndexSmallList);
            ((CheckBox) secondTabLayout.findViewById(R.id.show_index_checkbox)).setChecked(showIndexMediumList);
            ((CheckBox) thirdTabLayout.findViewById(R.id.show_index_checkbox)).setChecked(showIndexLargeList);
            ((CheckBox) fourthTabLayout.findViewById(R.id.show_index_checkbox)).setChecked(showIndexMediumGrid);

            ((CheckBox) secondTabLayout.findViewById(R.id.show_image_checkbox)).setChecked(showImageMediumList);
            ((CheckBox) thirdTabLayout.findViewById(R.id.show_image_checkbox)).setChecked(showImageLargeList);

            ((CheckBox) secondTabLayout.findViewById(R.id.image_clickable_checkbox)).setChecked(imageClickableMediumList);
            ((CheckBox) thirdTabLayout.findViewById(R.id.image_clickable_checkbox)).setChecked(imageClickableLargeList);

            ((CheckBox) secondTabLayout.findViewById(R.id.extended_title_checkbox)).setChecked(extendedTitleMediumList);
            ((CheckBox) thirdTabLayout.findViewById(R.id.extended_title_checkbox)).setChecked(extendedTitleLargeList);
            ((CheckBox) fourthTabLayout.findViewById(R.id.extended_title_checkbox)).setChecked(extendedTitleMediumGrid);}
        catch (Exception e) {}

        // Outside the try so the pages still appear even when reading the options failed; titles
        // follow tab order.
        String[] titles = {getString(R.string.small_list), getString(R.string.medium_list), getString(R.string.large_list), getString(R.string.medium_grid)};
        pagerAdapter = new SettingsPagerAdapter(4, titles);
        viewPager.setAdapter(pagerAdapter);
        // Keeps the tab strip highlight in step with the page, whether the page changed by swipe
        // or through tabLayoutClicked.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {}
            @Override
            public void onPageSelected(int i) {updateTabHighlight();}
            @Override
            public void onPageScrollStateChanged(int i) {}});
        // With four pages, a limit of four keeps every page alive, so the adapter never has to
        // detach and re-add the shared layout objects.
        try {viewPager.setOffscreenPageLimit(4);}
        catch (Exception e) {}
    }

    /**
     * Reads the stored value for the current tab fresh from preferencesService rather than from
     * the cached field; returns 0 when the page index is outside 0 to 3.
     */
    public int getMaxLines() {
        int maxLines = 0;
        // Example: on page 2 this asks for list type 3.
        if (viewPager.getCurrentItem()==0) maxLines = preferencesService.getMostPlayedSongsMaxLines(1);
        else if (viewPager.getCurrentItem()==1) maxLines = preferencesService.getMostPlayedSongsMaxLines(2);
        else if (viewPager.getCurrentItem()==2) maxLines = preferencesService.getMostPlayedSongsMaxLines(3);
        else if (viewPager.getCurrentItem()==3) maxLines = preferencesService.getMostPlayedSongsMaxLines(4);
        return maxLines;
    }

    /**
     * Sort, repeat and loop changes need no reaction on this screen.
     */
    @Override
    public void onSortChanged(String sort) {}

    @Override
    public void onRepeatChanged(boolean repeat) {}

    @Override
    public void onLoopChanged(boolean loop) {}

    /**
     * A shuffle change reported by MainService closes this screen; this is the only listener
     * callback here with an effect.
     */
    @Override
    public void onShuffleChanged(boolean shuffle) {finish();}

    /**
     * Serves the four prebuilt tab layouts as pages; the page object is the view itself, so
     * identity comparison is enough in isViewFromObject.
     */
    public class SettingsPagerAdapter extends PagerAdapter {
        int pageCount;
        String[] titles;
        /**
         * pageCount must not exceed four, since getPageView returns null past position 3.
         */
        public SettingsPagerAdapter(int pageCount, String[] titles) {
            this.pageCount=pageCount;
            this.titles=titles;}
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The view added is also returned as the page object, so isViewFromObject can match it
            // by identity.
            View view = getPageView(position);
            ((ViewPager) container).addView(view, 0);
            return view;}
        @Override
        public boolean isViewFromObject(View view, Object object) {return view==((View)object);}
        @Override
        public int getCount() {return pageCount;}
        /**
         * Detaching matters because the same layout object is added again if this position is
         * instantiated later, and a view can have only one parent.
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {((ViewPager) container).removeView((View) object);}
        /**
         * Positions 0 to 3 map to the four layouts; any other position gives null.
         */
        public View getPageView(int position) {
            if (position == 0) return firstTabLayout;
            else if (position == 1) return secondTabLayout;
            else if (position == 2) return thirdTabLayout;
            else if (position == 3) return fourthTabLayout;
            else return null;}}

    /**
     * Same pattern as extendedTitleClicked, for the image option. The small list and medium grid
     * also flip and store it, though setupTabs never marks their boxes.
     */
    public void showImageClicked(View v) {
        try {
            if (viewPager.getCurrentItem()==0) {showImageSmallList=!showImageSmallList; preferencesService.setMostPlayedSongsShowImage(1, showImageSmallList);
                ((CheckBox) firstTabLayout.findViewById(R.id.show_image_checkbox)).setChecked(showImageSmallList);
            } else if (viewPager.getCurrentItem()==1) {showImageMediumList=!showImageMediumList; preferencesService.setMostPlayedSongsShowImage(2, showImageMediumList);
                ((CheckBox) secondTabLayout.findViewById(R.id.show_image_checkbox)).setChecked(showImageMediumList);
            } else if (viewPager.getCurrentItem()==2) {showImageLargeList=!showImageLargeList; preferencesService.setMostPlayedSongsShowImage(3, showImageLargeList);
                ((CheckBox) thirdTabLayout.findViewById(R.id.show_image_checkbox)).setChecked(showImageLargeList);
            } else if (viewPager.getCurrentItem()==3) {showImageMediumGrid=!showImageMediumGrid; preferencesService.setMostPlayedSongsShowImage(4, showImageMediumGrid);
                ((CheckBox) fourthTabLayout.findViewById(R.id.show_image_checkbox)).setChecked(showImageMediumGrid);}}
        catch (Exception e) {}
    }
    /**
     * Offers one to three line counts depending on the tab, and stores a choice as soon as its
     * button is checked.
     */
    public void maxLinesClicked(View v) {
        try {LinearLayout maxLinesLayout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.chooser_max_lines_three, null);
            RadioGroup radioGroup = maxLinesLayout.findViewById(R.id.radio_group);
            // Buttons sit at even child positions, so hiding children 2 and 3 removes the second
            // choice together with the element after it. Result: the small list offers one line,
            // the medium list and medium grid one or two, the large list one to three.
            try {radioGroup.getChildAt(2).setVisibility(viewPager.getCurrentItem()==0?View.GONE:View.VISIBLE);
                radioGroup.getChildAt(3).setVisibility(viewPager.getCurrentItem()==0?View.GONE:View.VISIBLE);
                radioGroup.getChildAt(4).setVisibility(viewPager.getCurrentItem()==2?View.VISIBLE:View.GONE);
                radioGroup.getChildAt(5).setVisibility(viewPager.getCurrentItem()==2?View.VISIBLE:View.GONE);}
            catch (Exception e) {}

            // Example: a stored 2 checks child (2-1)*2 = 2. A result of 0 from getMaxLines gives
            // index -2, getChildAt returns null, and the caught exception leaves nothing checked.
            try {((RadioButton) radioGroup.getChildAt((getMaxLines()-1)*2)).setChecked(true);}
            catch (Exception e) {}

            // Attached after the initial check so that pre-selecting the stored value does not
            // write it back.
            radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup radioGroup, int i) {
                    try {
                        if (i == R.id.one) setMaxLines(1);
                        else if (i == R.id.two) setMaxLines(2);
                        else if (i == R.id.three) setMaxLines(3);}
                    catch (Exception e) {}
                }
            });
            // Not cancelable, so the dialog closes only through OK. The choice is already stored
            // by then, so OK just dismisses it; the other choosers below work the same way.
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setView(maxLinesLayout);
            builder.setCancelable(false);
            builder.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {dialogInterface.cancel();}});
            builder.show();}
        catch (Exception e) {}
    }
    /**
     * The first line offers only title and filename; any other stored value leaves no button
     * checked.
     */
    public void firstLineTextClicked(View v) {
        try {
            LinearLayout firstLineTagChooserLayout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.chooser_songs_list_first_line_text, null);
            RadioGroup radioGroup = firstLineTagChooserLayout.findViewById(R.id.radio_group);
            // Each comparison calls getFirstLineText again and reads from preferencesService. A
            // null result would make equals throw, and the outer catch would then skip showing the
            // dialog.
            if (getFirstLineText().equals("title")) ((RadioButton) radioGroup.getChildAt(0)).setChecked(true);
            else if (getFirstLineText().equals("filename")) ((RadioButton) radioGroup.getChildAt(2)).setChecked(true);

            // Attached after the pre-check, as in maxLinesClicked, so the initial selection is not
            // written back.
            radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup radioGroup, int i) {
                    try {
                        if (i == R.id.title) setFirstLineText("title");
                        else if (i == R.id.file_name) setFirstLineText("filename");}
                    catch (Exception e) {}
                }
            });
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setView(firstLineTagChooserLayout);
            builder.setCancelable(false);
            builder.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {dialogInterface.cancel();}});
            builder.show();}
        catch (Exception e) {}
    }
    /**
     * Nine choices map to even child positions 0 to 16, in the same order as the ids in the
     * listener below. A stored string must match one written by setThirdLineText exactly, or no
     * button is checked.
     */
    public void thirdLineTextClicked(View v) {
        try {LinearLayout thirdLineTagChooserLayout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.chooser_songs_list_third_line_text, null);
            RadioGroup radioGroup = thirdLineTagChooserLayout.findViewById(R.id.radio_group);
            if (getThirdLineText().equals("filename")) ((RadioButton) radioGroup.getChildAt(0)).setChecked(true);
            else if (getThirdLineText().equals("artist")) ((RadioButton) radioGroup.getChildAt(2)).setChecked(true);
            else if (getThirdLineText().equals("composer")) ((RadioButton) radioGroup.getChildAt(4)).setChecked(true);
            else if (getThirdLineText().equals("album-artist")) ((RadioButton) radioGroup.getChildAt(6)).setChecked(true);
            else if (getThirdLineText().equals("album")) ((RadioButton) radioGroup.getChildAt(8)).setChecked(true);
            else if (getThirdLineText().equals("genre")) ((RadioButton) radioGroup.getChildAt(10)).setChecked(true);
            else if (getThirdLineText().equals("duration_year")) ((RadioButton) radioGroup.getChildAt(12)).setChecked(true);
            else if (getThirdLineText().equals("extension_duration")) ((RadioButton) radioGroup.getChildAt(14)).setChecked(true);
            else if (getThirdLineText().equals("extension_duration_year")) ((RadioButton) radioGroup.getChildAt(16)).setChecked(true);

            // Attached after the pre-check so the initial selection is not stored again.
            radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup radioGroup, int i) {
                    try {
                        if (i == R.id.file_name) setThirdLineText("filename");
                        else if (i == R.id.artist) setThirdLineText("artist");
                        else if (i == R.id.composer) setThirdLineText("composer");
                        else if (i == R.id.album_artist) setThirdLineText("album-artist");
                        else if (i == R.id.album) setThirdLineText("album");
                        else if (i == R.id.genre) setThirdLineText("genre");
                        else if (i == R.id.duration_year) setThirdLineText("duration_year");
                        else if (i == R.id.extension_duration) setThirdLineText("extension_duration");
                        else if (i == R.id.extension_duration_year) setThirdLineText("extension_duration_year");}
                    catch (Exception e) {}
                }
            });
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setView(thirdLineTagChooserLayout);
            builder.setCancelable(false);
            builder.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {dialogInterface.cancel();}});
            builder.show();}
        catch (Exception e) {}
    }
    /**
     * Six choices at even child positions 0 to 10. The strings here and in the listener must agree
     * exactly; for example album-artist uses a hyphen, while the third-line values with two parts
     * use underscores.
     */
    public void secondLineTextClicked(View v) {
        try {LinearLayout secondLineTagChooserLayout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.chooser_songs_list_second_line_text, null);
            RadioGroup radioGroup = secondLineTagChooserLayout.findViewById(R.id.radio_group);
            if (getSecondLineText().equals("title")) ((RadioButton) radioGroup.getChildAt(0)).setChecked(true);
            else if (getSecondLineText().equals("filename")) ((RadioButton) radioGroup.getChildAt(2)).setChecked(true);
            else if (getSecondLineText().equals("artist")) ((RadioButton) radioGroup.getChildAt(4)).setChecked(true);
            else if (getSecondLineText().equals("composer")) ((RadioButton) radioGroup.getChildAt(6)).setChecked(true);
            else if (getSecondLineText().equals("album-artist")) ((RadioButton) radioGroup.getChildAt(8)).setChecked(true);
            else if (getSecondLineText().equals("album")) ((RadioButton) radioGroup.getChildAt(10)).setChecked(true);

            radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup radioGroup, int i) {
                    try {
                        if (i == R.id.title) setSecondLineText("title");
                        else if (i == R.id.file_name) setSecondLineText("filename");
                        else if (i == R.id.artist) setSecondLineText("artist");
                        else if (i == R.id.composer) setSecondLineText("composer");
                        else if (i == R.id.album_artist) setSecondLineText("album-artist");
                        else if (i == R.id.album) setSecondLineText("album");}
                    catch (Exception e) {}
                }
            });
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setView(secondLineTagChooserLayout);
            builder.setCancelable(false);
            builder.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {dialogInterface.cancel();}});
            builder.show();}
        catch (Exception e) {}
    }
    /**
     * Page index 0 to 3 becomes list type 1 to 4. The field is updated before the write, so a
     * failed write leaves the cached copy changed but the stored value as it was.
     */
    public void setFirstLineText(String text) {
        try {if (viewPager.getCurrentItem()==0) {firstLineTextSmallList=text; preferencesService.setMostPlayedSongsFirstLineText(1, firstLineTextSmallList);}
            else if (viewPager.getCurrentItem()==1) {firstLineTextMediumList=text; preferencesService.setMostPlayedSongsFirstLineText(2, firstLineTextMediumList);}
            else if (viewPager.getCurrentItem()==2) {firstLineTextLargeList=text; preferencesService.setMostPlayedSongsFirstLineText(3, firstLineTextLargeList);}
            else if (viewPager.getCurrentItem()==3) {firstLineTextMediumGrid=text; preferencesService.setMostPlayedSongsFirstLineText(4, firstLineTextMediumGrid);}}
        catch (Exception e) {}
    }
    /**
     * Same mapping as setFirstLineText, called only from the second-line chooser.
     */
    public void setSecondLineText(String text) {
        try {if (viewPager.getCurrentItem()==0) {secondLineTextSmallList=text; preferencesService.setMostPlayedSongsSecondLineText(1, secondLineTextSmallList);}
            else if (viewPager.getCurrentItem()==1) {secondLineTextMediumList=text; preferencesService.setMostPlayedSongsSecondLineText(2, secondLineTextMediumList);}
            else if (viewPager.getCurrentItem()==2) {secondLineTextLargeList=text; preferencesService.setMostPlayedSongsSecondLineText(3, secondLineTextLargeList);}
            else if (viewPager.getCurrentItem()==3) {secondLineTextMediumGrid=text; preferencesService.setMostPlayedSongsSecondLineText(4, secondLineTextMediumGrid);}}
        catch (Exception e) {}
    }
    /**
     * Same mapping, called only from the third-line chooser.
     */
    public void setThirdLineText(String text) {
        try {if (viewPager.getCurrentItem()==0) {thirdLineTextSmallList=text; preferencesService.setMostPlayedSongsThirdLineText(1, thirdLineTextSmallList);}
            else if (viewPager.getCurrentItem()==1) {thirdLineTextMediumList=text; preferencesService.setMostPlayedSongsThirdLineText(2, thirdLineTextMediumList);}
            else if (viewPager.getCurrentItem()==2) {thirdLineTextLargeList=text; preferencesService.setMostPlayedSongsThirdLineText(3, thirdLineTextLargeList);}
            else if (viewPager.getCurrentItem()==3) {thirdLineTextMediumGrid=text; preferencesService.setMostPlayedSongsThirdLineText(4, thirdLineTextMediumGrid);}}
        catch (Exception e) {}
    }
    /**
     * Called from the max-lines dialog with 1, 2 or 3.
     */
    public void setMaxLines(int maxLines) {
        try {if (viewPager.getCurrentItem()==0) {maxLinesSmallList=maxLines; preferencesService.setMostPlayedSongsMaxLines(1, maxLinesSmallList);}
            else if (viewPager.getCurrentItem()==1) {maxLinesMediumList=maxLines; preferencesService.setMostPlayedSongsMaxLines(2, maxLinesMediumList);}
            else if (viewPager.getCurrentItem()==2) {maxLinesLargeList=maxLines; preferencesService.setMostPlayedSongsMaxLines(3, maxLinesLargeList);}
            else if (viewPager.getCurrentItem()==3) {maxLinesMediumGrid=maxLines; preferencesService.setMostPlayedSongsMaxLines(4, maxLinesMediumGrid);}}
        catch (Exception e) {}
    }
    /**
     * Returns an empty string when the page index is outside 0 to 3, which matches none of the
     * chooser values.
     */
    public String getFirstLineText() {
        String text = "";
        if (viewPager.getCurrentItem()==0) text = preferencesService.getMostPlayedSongsFirstLineText(1);
        else if (viewPager.getCurrentItem()==1) text = preferencesService.getMostPlayedSongsFirstLineText(2);
        else if (viewPager.getCurrentItem()==2) text = preferencesService.getMostPlayedSongsFirstLineText(3);
        else if (viewPager.getCurrentItem()==3) text = preferencesService.getMostPlayedSongsFirstLineText(4);
        return text;
    }
    /**
     * Same lookup as getFirstLineText, for the second line.
     */
    public String getSecondLineText() {
        String text = "";
        if (viewPager.getCurrentItem()==0) text = preferencesService.getMostPlayedSongsSecondLineText(1);
        else if (viewPager.getCurrentItem()==1) text = preferencesService.getMostPlayedSongsSecondLineText(2);
        else if (viewPager.getCurrentItem()==2) text = preferencesService.getMostPlayedSongsSecondLineText(3);
        else if (viewPager.getCurrentItem()==3) text = preferencesService.getMostPlayedSongsSecondLineText(4);
        return text;
    }
    /**
     * Same lookup, for the third line.
     */
    public String getThirdLineText() {
        String text = "";
        if (viewPager.getCurrentItem()==0) text = preferencesService.getMostPlayedSongsThirdLineText(1);
        else if (viewPager.getCurrentItem()==1) text = preferencesService.getMostPlayedSongsThirdLineText(2);
        else if (viewPager.getCurrentItem()==2) text = preferencesService.getMostPlayedSongsThirdLineText(3);
        else if (viewPager.getCurrentItem()==3) text = preferencesService.getMostPlayedSongsThirdLineText(4);
        return text;
    }
    /**
     * The selected tab gets the selected text colour and background, the other three the plain
     * ones. requestChildFocus on the tab's parent lets a scrolling parent bring the selected tab
     * into view.
     */
    public void updateTabHighlight() {
        try {TextView tabItem1 = findViewById(R.id.tab_item_1);
            TextView tabItem2 = findViewById(R.id.tab_item_2);
            TextView tabItem3 = findViewById(R.id.tab_item_3);
            TextView tabItem4 = findViewById(R.id.tab_item_4);
            if (viewPager.getCurrentItem()==0) {
                tabItem1.setTextColor(getColor(R.color.tabLayoutSelectedTxtColor));
                tabItem2.setTextColor(getColor(R.color.tabLayoutTxtColor));
                tabItem3.setTextColor(getColor(R.color.tabLayoutTxtColor));
                tabItem4.setTextColor(getColor(R.color.tabLayoutTxtColor));
                tabItem1.setBackgroundResource(R.drawable.z_view_bk21);
                tabItem2.setBackgroundResource(R.drawable.z_view_bk22);
                tabItem3.setBackgroundResource(R.drawable.z_view_bk22);
                tabItem4.setBackgroundResource(R.drawable.z_view_bk22);
                tabItem1.getParent().requestChildFocus(tabItem1, tabItem1);}
            else if (viewPager.getCurrentItem()==1) {
                tabItem2.setTextColor(getColor(R.color.tabLayoutSelectedTxtColor));
                tabItem1.setTextColor(getColor(R.color.tabLayoutTxtColor));
                tabItem3.setTextColor(getColor(R.color.tabLayoutTxtColor));
                tabItem4.setTextColor(getColor(R.color.tabLayoutTxtColor));
                tabItem2.setBackgroundResource(R.drawable.z_view_bk21);
                tabItem1.setBackgroundResource(R.drawable.z_view_bk22);
                tabItem3.setBackgroundResource(R.drawable.z_view_bk22);
                tabItem4.setBackgroundResource(R.drawable.z_view_bk22);
                tabItem2.getParent().requestChildFocus(tabItem2, tabItem2);}
            else if (viewPager.getCurrentItem()==2) {
                tabItem3.setTextColor(getColor(R.color.tabLayoutSelectedTxtColor));
                tabItem1.setTextColor(getColor(R.color.tabLayoutTxtColor));
                tabItem2.setTextColor(getColor(R.color.tabLayoutTxtColor));
                tabItem4.setTextColor(getColor(R.color.tabLayoutTxtColor));
                tabItem3.setBackgroundResource(R.drawable.z_view_bk21);
                tabItem1.setBackgroundResource(R.drawable.z_view_bk22);
                tabItem2.setBackgroundResource(R.drawable.z_view_bk22);
                tabItem4.setBackgroundResource(R.drawable.z_view_bk22);
                tabItem3.getParent().requestChildFocus(tabItem3, tabItem3);}
            else if (viewPager.getCurrentItem()==3) {
                tabItem4.setTextColor(getColor(R.color.tabLayoutSelectedTxtColor));
                tabItem1.setTextColor(getColor(R.color.tabLayoutTxtColor));
                tabItem2.setTextColor(getColor(R.color.tabLayoutTxtColor));
                tabItem3.setTextColor(getColor(R.color.tabLayoutTxtColor));
                tabItem4.setBackgroundResource(R.drawable.z_view_bk21);
                tabItem1.setBackgroundResource(R.drawable.z_view_bk22);
                tabItem2.setBackgroundResource(R.drawable.z_view_bk22);
                tabItem3.setBackgroundResource(R.drawable.z_view_bk22);
                tabItem4.getParent().requestChildFocus(tabItem4, tabItem4);}}
        catch (Exception e) {}
    }
    /**
     * Only the page is switched here; the resulting onPageSelected restyles the tabs. Clicking the
     * tab already shown changes nothing.
     */
    public void tabLayoutClicked(View v) {
        try {if (v.getId()==R.id.tab_item_1) viewPager.setCurrentItem(0);
            else if (v.getId()==R.id.tab_item_2) viewPager.setCurrentItem(1);
            else if (v.getId()==R.id.tab_item_3) viewPager.setCurrentItem(2);
            else if (v.getId()==R.id.tab_item_4) viewPager.setCurrentItem(3);}
        catch (Exception e) {}
    }
    /**
     * Asks MainService to refresh its notification before leaving. If MainService never connected,
     * the call throws and the screen still closes.
     */
    public void backButtonClicked(View v) {
        try {mainService.refreshNotification();}
        catch (Exception e) {}
        finish();
    }

    /**
     * Same refresh as the back button, for the system back action.
     */
    @Override
    public void onBackPressed() {
        try {mainService.refreshNotification();}
        catch (Exception e) {}
        super.onBackPressed();
    }
    /**
     * Show-index toggle for the current tab; this is the one option whose box setupTabs marks on
     * all four tabs.
     */
    public void showIndexClicked(View v) {
        try {
            if (viewPager.getCurrentItem()==0) {showIndexSmallList=!showIndexSmallList; preferencesService.setMostPlayedSongsShowIndex(1, showIndexSmallList);
                ((CheckBox) firstTabLayout.findViewById(R.id.show_index_checkbox)).setChecked(showIndexSmallList);
            } else if (viewPager.getCurrentItem()==1) {showIndexMediumList=!showIndexMediumList; preferencesService.setMostPlayedSongsShowIndex(2, showIndexMediumList);
                ((CheckBox) secondTabLayout.findViewById(R.id.show_index_checkbox)).setChecked(showIndexMediumList);
            } else if (viewPager.getCurrentItem()==2) {showIndexLargeList=!showIndexLargeList; preferencesService.setMostPlayedSongsShowIndex(3, showIndexLargeList);
                ((CheckBox) thirdTabLayout.findViewById(R.id.show_index_checkbox)).setChecked(showIndexLargeList);
            } else if (viewPager.getCurrentItem()==3) {showIndexMediumGrid=!showIndexMediumGrid; preferencesService.setMostPlayedSongsShowIndex(4, showIndexMediumGrid);
                ((CheckBox) fourthTabLayout.findViewById(R.id.show_index_checkbox)).setChecked(showIndexMediumGrid);}
        }
        catch (Exception e) {}
    }

    /**
     * Image-clickable toggle; like show-image, setupTabs marks its box only on the medium and
     * large list.
     */
    public void imageClickableClicked(View v) {
        try {
            if (viewPager.getCurrentItem()==0) {imageClickableSmallList=!imageClickableSmallList; preferencesService.setMostPlayedSongsImageClickable(1, imageClickableSmallList);
                ((CheckBox) firstTabLayout.findViewById(R.id.image_clickable_checkbox)).setChecked(imageClickableSmallList);
            } else if (viewPager.getCurrentItem()==1) {imageClickableMediumList=!imageClickableMediumList; preferencesService.setMostPlayedSongsImageClickable(2, imageClickableMediumList);
                ((CheckBox) secondTabLayout.findViewById(R.id.image_clickable_checkbox)).setChecked(imageClickableMediumList);
            } else if (viewPager.getCurrentItem()==2) {imageClickableLargeList=!imageClickableLargeList; preferencesService.setMostPlayedSongsImageClickable(3, imageClickableLargeList);
                ((CheckBox) thirdTabLayout.findViewById(R.id.image_clickable_checkbox)).setChecked(imageClickableLargeList);
            } else if (viewPager.getCurrentItem()==3) {imageClickableMediumGrid=!imageClickableMediumGrid; preferencesService.setMostPlayedSongsImageClickable(4, imageClickableMediumGrid);
                ((CheckBox) fourthTabLayout.findViewById(R.id.image_clickable_checkbox)).setChecked(imageClickableMediumGrid);}
        }
        catch (Exception e) {}
    }

    /**
     * Colours the status and navigation bars and sets the window background from backgroundIndex.
     * FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is needed for the bar colours to take effect.
     */
    public void applyWindowTheme(Activity activity) {
        try {Window window = activity.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(activity.getResources().getColor(R.color.topStatusBarColorMax));
            window.setNavigationBarColor(activity.getResources().getColor(R.color.bottomNavColorMax));
            window.setBackgroundDrawableResource(backgroundDrawables[backgroundIndex]);}
        catch (Exception e) {}
    }
    @Override
    public void onDestroy() {
        // The listener is removed before unbinding so MainService does not call back into a
        // destroyed activity. The preferences connection is released on its own.
        try {if (mainServiceBound) {mainService.removeListener(this);}
                unbindService(mainServiceConnection);
                mainServiceBound = false;}
        catch (Exception e) {}
        // unbindService throws IllegalArgumentException for a connection that was never bound; the
        // catch absorbs it and the flag keeps its value.
        try {unbindService(preferencesServiceConnection);
                preferencesServiceBound = false;}
        catch (Exception e) {}
        super.onDestroy();
    }
    @Override
    protected void onNewIntent(Intent intent) {
        // Makes later getIntent calls return this newest intent instead of the one that created
        // the activity.
        try {setIntent(intent);}
        catch (Exception e) {}
        super.onNewIntent(intent);
    }
    /**
     * Pause, start and stop add nothing to the base behaviour; the services stay bound until
     * onDestroy.
     */
    @Override
    public void onPause() {
        super.onPause();
    }
    @Override
    public void onResume() {
        // The chain starts only while MainService is not bound, so resuming with both services
        // connected does not bind again.
        try {if (!mainServiceBound) {
                // PreferencesService is started before binding so it keeps running after this
                // activity unbinds.
                preferencesServiceIntent = new Intent(this, PreferencesService.class);
                startForegroundService(preferencesServiceIntent);
                bindService(preferencesServiceIntent, preferencesServiceConnection, Context.BIND_AUTO_CREATE);}}
        catch (Exception e) {}
        // Runs on every resume, including the first. There the pairs set in onCreate are equal, so
        // nothing is recreated.
        reloadPreferences();
        super.onResume();
    }
    @Override
    public void onStart() {
        super.onStart();
    }
    @Override
    public void onStop() {
        super.onStop();
    }
}
