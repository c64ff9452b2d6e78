/*
 * Settings screen for how recently played songs appear in four list styles (small, medium, large
 * and grid), each shown as one page of a ViewPager. onCreate applies the stored appearance
 * preferences and inflates the four page views once. Each onResume that finds MainService unbound
 * starts and binds PreferencesService. Its connection then starts and binds MainService, whose
 * connection registers this activity as a PlaylistListener, loads every per-style option through
 * setupViews and opens the pager on the stored list type. Every edit picks its style from the
 * current page (page index plus one) and writes the new value through PreferencesService at once,
 * and applySettings recreates the activity when appearance preferences changed while it was away.
 */
package renvania.musicplayer;

import android.app.Activity;
import android.content.ComponentName;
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
import app.ui.BaseActivity;
import app.ui.MediaUtils;

import power.amp.musicplayer.pi.audioplayer.R;

/**
 * Also receives PlaylistListener callbacks from MainService; of these, only a shuffle change has
 * an effect, and it closes the screen.
 */
public class ActivitySettingsListsRecentlyPlayedSongs extends BaseActivity implements PlaylistListener {

    /**
     * Each appearance value is paired with a last* copy; onCreate fills both from the same
     * preference, and applySettings compares them to decide whether the activity must be
     * recreated.
     */
    int theme;
    int lastTheme;
    int themeColorLight;
    int lastThemeColorLight;
    int themeColorDark;
    int lastThemeColorDark;
    /**
     * Returned by MediaUtils.applyAutoTheme in onCreate and used as an index into
     * backgroundDrawables, so it must be 0, 1 or 2.
     */
    int backgroundIndex;
    float dayStartTime;
    float lastDayStartTime;
    float dayEndTime;
    float lastDayEndTime;
    boolean amoled;
    boolean lastAmoled;
    int appFont;
    int lastAppFont;
    String language;
    String lastLanguage;
    int appTextSize;
    int lastAppTextSize;

    /**
     * The four page layouts are inflated once in onCreate and reused by the pager adapter for the
     * life of the activity, so checkbox state set on them survives page changes.
     */
    LinearLayout rootLayout;
    LinearLayout headerLayout;
    LinearLayout smallListLayout;
    LinearLayout mediumListLayout;
    LinearLayout largeListLayout;
    LinearLayout gridListLayout;
    ViewPager viewPager;
    SettingsPagerAdapter pagerAdapter;
    LayoutInflater layoutInflater;
    SharedPreferences settings;

    /**
     * Per-style copies of the stored options; the Small, Medium, Large and Grid suffixes match
     * layout numbers 1, 2, 3 and 4 in PreferencesService calls and pager pages 0 to 3.
     */
    String firstLineSmall;
    String firstLineMedium;
    String firstLineLarge;
    String firstLineGrid;
    String secondLineSmall;
    String secondLineMedium;
    String secondLineLarge;
    String secondLineGrid;
    String thirdLineSmall;
    String thirdLineMedium;
    String thirdLineLarge;
    String thirdLineGrid;
    /**
     * Allowed values are limited by maxLinesClicked: 1 for the small page, 1 or 2 for the medium
     * and grid pages, 1 to 3 for the large page.
     */
    int maxLinesSmall;
    int maxLinesMedium;
    int maxLinesLarge;
    int maxLinesGrid;
    boolean showIndexSmall;
    boolean showIndexMedium;
    boolean showIndexLarge;
    boolean showIndexGrid;
    boolean showImageSmall;
    boolean showImageMedium;
    boolean showImageLarge;
    boolean showImageGrid;
    boolean imageClickableSmall;
    boolean imageClickableMedium;
    boolean imageClickableLarge;
    boolean imageClickableGrid;
    boolean extendedTitleSmall;
    boolean extendedTitleMedium;
    boolean extendedTitleLarge;
    boolean extendedTitleGrid;

    /**
     * Both stay null until their connections fire; most methods that use them catch the resulting
     * exception and do nothing.
     */
    PreferencesService preferencesService;
    MainService mainService;
    Intent mainServiceIntent;
    Intent preferencesServiceIntent;
    /**
     * mainServiceBound gates the service startup in onResume and the listener removal in
     * onDestroy.
     */
    boolean mainServiceBound;
    boolean preferencesServiceBound;

    /**
     * Window background choices; backgroundIndex selects one, and any index outside 0 to 2 makes
     * applyWindowStyle throw inside its try and leave the background unchanged.
     */
    int[] backgroundDrawables = {R.drawable.z_bk_1,R.drawable.z_bk_2,R.drawable.z_bk_3};

    //Creating Connection for MainService
    ServiceConnection mainServiceConnection = new ServiceConnection() {
        // Runs only after the preferences connection has bound MainService, so preferencesService
        // is already set when setupViews reads from it here.
        @Override
        public void onServiceConnected(ComponentName serviceName, IBinder mainBinder) {
            try {
                MainService.LocalBinder mainBinding = (MainService.LocalBinder) mainBinder;
                mainService = mainBinding.getService();
                mainServiceBound = true;
                // Registers this activity for PlaylistListener events from MainService.
                // onDestroy() removes it again.
                mainService.addListener(ActivitySettingsListsRecentlyPlayedSongs.this);
            }catch (Exception e){}

            // Runs even if the binder cast failed, so the pages still get an adapter; the stored
            // options then fail to load and the checkboxes keep their layout defaults.
            setupViews();

            try {
                // getRecentlyPlayedSongsListType() minus one picks the starting page: a value of 3 opens page 2.
                // If the call fails, the pager stays on page 0.
                viewPager.setCurrentItem(mainService.getRecentlyPlayedSongsListType()-1);
            }catch (Exception e){

            }
        }
        // Only clears the flag; mainService keeps its old reference, and later calls on it fall
        // into the surrounding catch blocks if they fail.
        @Override
        public void onServiceDisconnected(ComponentName serviceName) {
            mainServiceBound = false;
        }
    };

    //Creating Connection for PreferencesService
    ServiceConnection preferencesServiceConnection = new ServiceConnection() {
        // Second step of the startup chain: PreferencesService must be connected before
        // MainService is started, because MainService's connection immediately reads preferences
        // through setupViews.
        @Override
        public void onServiceConnected(ComponentName serviceName, IBinder preferencesBinder) {
            try {
                PreferencesService.LocalBinder preferencesBinding = (PreferencesService.LocalBinder) preferencesBinder;
                preferencesService = preferencesBinding.getService();
                preferencesServiceBound = true;
            }catch (Exception e){}

            //Starting MainService
            try {
                // The application context gives an Intent that does not depend on this activity
                // instance.
                mainServiceIntent = new Intent(getApplicationContext(), MainService.class);
                // Started as a foreground service as well as bound, so the service is not tied
                // only to this binding.
                startForegroundService(mainServiceIntent);
                bindService(mainServiceIntent, mainServiceConnection, BIND_AUTO_CREATE);
            }catch (Exception e){}
        }
        @Override
        public void onServiceDisconnected(ComponentName serviceName) {
            preferencesServiceBound = false;
        }
    };

    /**
     * Appearance preferences are applied before super.onCreate and setContentView so whatever
     * MediaUtils configures is in place when the layout is inflated.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Any failure while reading or applying preferences is swallowed; the activity then
        // inflates with its default styling.
        try {
            //Managing Preferences
            settings = getApplicationContext().getSharedPreferences("my_settings", MODE_PRIVATE);
            // Defaults used when a key is missing: language "system", font 0, text size 100, theme
            // and colours 0, day from 8.0 to 20.0, AMOLED off.
            language = settings.getString("language", "system");
            lastLanguage = language;
            appFont = settings.getInt("app_font", 0);
            lastAppFont = appFont;
            appTextSize = settings.getInt("app_text_size",100);
            lastAppTextSize = appTextSize;
            theme = settings.getInt("theme", 0);
            lastTheme = theme;
            themeColorLight = settings.getInt("theme_color_light", 0);
            lastThemeColorLight = themeColorLight;
            themeColorDark = settings.getInt("theme_color_dark",0);
            lastThemeColorDark = themeColorDark;
            dayStartTime = settings.getFloat("day_start_time",8.0f);
            lastDayStartTime = dayStartTime;
            dayEndTime = settings.getFloat("day_end_time",20.00f);
            lastDayEndTime = dayEndTime;
            amoled = settings.getBoolean("use_amoled_in_day_night_mode",false);
            lastAmoled = amoled;
            // Uses the theme, day window and colours just read; the returned index later picks the
            // window background in applyWindowStyle.
            backgroundIndex = MediaUtils.applyAutoTheme(this, theme,dayStartTime,dayEndTime,themeColorLight,themeColorDark,amoled);
            MediaUtils.setAppLocale(this, language);
            MediaUtils.applyFontStyle(this,appFont);
            MediaUtils.applyTextSizeStyle(this,appTextSize);
        }catch (Exception e){

        }

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings_lists_recently_played_songs);

        rootLayout = findViewById(R.id.root);
        headerLayout = findViewById(R.id.header);

        layoutInflater = LayoutInflater.from(this);
        // Inflated with a null parent because the ViewPager adapter attaches them later through
        // instantiateItem.
        smallListLayout = (LinearLayout) layoutInflater.inflate(R.layout.layout_settings_list1, null);
        mediumListLayout = (LinearLayout) layoutInflater.inflate(R.layout.layout_settings_list2_tracks, null);
        largeListLayout = (LinearLayout) layoutInflater.inflate(R.layout.layout_settings_list3_tracks, null);
        gridListLayout = (LinearLayout) layoutInflater.inflate(R.layout.layout_settings_list4, null);
        viewPager = findViewById(R.id.viewpager);

    }

    /**
     * PreferencesService is started and bound only while MainService is unbound, so a resume after
     * both connections have completed does not bind again.
     */
    @Override
    public void onResume() {

        //Starting PreferencesService
        try {
            if(!mainServiceBound) {
                preferencesServiceIntent = new Intent(this, PreferencesService.class);
                startForegroundService(preferencesServiceIntent);
                bindService(preferencesServiceIntent, preferencesServiceConnection, BIND_AUTO_CREATE);
            }
        }catch (Exception e){}

        // Called before super.onResume; when preferences changed while another screen was shown,
        // this triggers recreate().
        applySettings();
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Each unbind is in its own try so a failure for one service, such as unbinding a connection
     * that was never bound, does not skip the other.
     */
    @Override
    public void onDestroy() {
        try {
            // The listener was added only after a successful MainService connection, so removal is
            // guarded by the same flag.
            if (mainServiceBound) {
                mainService.removeListener(this);
            }
            unbindService(mainServiceConnection);
            mainServiceBound = false;
        }catch (Exception e){}
        try {
            unbindService(preferencesServiceConnection);
            preferencesServiceBound = false;
        }catch (Exception e){}
        super.onDestroy();
    }

    /**
     * setIntent makes later getIntent() calls return the intent that reused this activity instead
     * of the one that first created it.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        try {
            setIntent(intent);
        }catch (Exception e){

        }
        super.onNewIntent(intent);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Refreshes the MainService notification before leaving; if the service is not connected the
     * call fails silently and the screen still closes.
     */
    @Override
    public void onBackPressed() {
        try {
            mainService.refreshNotification();
        }catch (Exception e){}
        super.onBackPressed();
    }

    /**
     * Loads every option for all four styles from PreferencesService into the fields, ticks the
     * matching checkboxes, then installs the pager adapter and page listener. The load and
     * checkbox step sits in one try, so an exception partway leaves later fields and checkboxes
     * untouched, while the adapter setup below it always runs.
     */
    public void setupViews(){

        try {

            // Layout numbers passed to PreferencesService are 1 to 4, one higher than the pager
            // page index for the same style.
            firstLineSmall = preferencesService.getRecentlyPlayedSongsFirstLineText(1);
            firstLineMedium = preferencesService.getRecentlyPlayedSongsFirstLineText(2);
            firstLineLarge = preferencesService.getRecentlyPlayedSongsFirstLineText(3);
            firstLineGrid = preferencesService.getRecentlyPlayedSongsFirstLineText(4);

            secondLineSmall = preferencesService.getRecentlyPlayedSongsSecondLineText(1);
            secondLineMedium = preferencesService.getRecentlyPlayedSongsSecondLineText(2);
            secondLineLarge = preferencesService.getRecentlyPlayedSongsSecondLineText(3);
            secondLineGrid = preferencesService.getRecentlyPlayedSongsSecondLineText(4);

            thirdLineSmall = preferencesService.getRecentlyPlayedSongsThirdLineText(1);
            thirdLineMedium = preferencesService.getRecentlyPlayedSongsThirdLineText(2);
            thirdLineLarge = preferencesService.getRecentlyPlayedSongsThirdLineText(3);
            thirdLineGrid = preferencesService.getRecentlyPlayedSongsThirdLineText(4);

            maxLinesSmall = preferencesService.getRecentlyPlayedSongsMaxLines(1);
            maxLinesMedium = preferencesService.getRecentlyPlayedSongsMaxLines(2);
            maxLinesLarge = preferencesService.getRecentlyPlayedSongsMaxLines(3);
            maxLinesGrid = preferencesService.getRecentlyPlayedSongsMaxLines(4);

            // Only the checkboxes set below are synced here; the small page gets only its index
            // checkbox, and the grid page its index and extended-title checkboxes.
            showIndexSmall = preferencesService.isRecentlyPlayedSongsShowIndex(1);
            showIndexMedium = preferencesService.isRecentlyPlayedSongsShowIndex(2);
            showIndexLarge = preferencesService.isRecentlyPlayedSongsShowIndex(3);
            showIndexGrid = preferencesService.isRecentlyPlayedSongsShowIndex(4);

            showImageSmall = preferencesService.isRecentlyPlayedSongsShowImage(1);
            showImageMedium = preferencesService.isRecentlyPlayedSongsShowImage(2);
            showImageLarge = preferencesService.isRecentlyPlayedSongsShowImage(3);
            showImageGrid = preferencesService.isRecentlyPlayedSongsShowImage(4);

            imageClickableSmall = preferencesService.isRecentlyPlayedSongsImageClickable(1);
            imageClickableMedium = preferencesService.isRecentlyPlayedSongsImageClickable(2);
            imageClickableLarge = preferencesService.isRecentlyPlayedSongsImageClickable(3);
            imageClickableGrid = preferencesService.isRecentlyPlayedSongsImageClickable(4);

            extendedTitleSmall = preferencesService.isRecentlyPlayedSongsExtendedTitle(1);
            extendedTitleMedium = preferencesService.isRecentlyPlayedSongsExtendedTitle(2);
            extendedTitleLarge = preferencesService.isRecentlyPlayedSongsExtendedTitle(3);
            extendedTitleGrid = preferencesService.isRecentlyPlayedSongsExtendedTitle(4);

            ((CheckBox) smallListLayout.findViewById(R.id.show_index_checkbox)).setChecked(showIndexSmall);
            ((CheckBox) mediumListLayout.findViewById(R.id.show_index_checkbox)).setChecked(showIndexMedium);
            ((CheckBox) largeListLayout.findViewById(R.id.show_index_checkbox)).setChecked(showIndexLarge);
            ((CheckBox) gridListLayout.findViewById(R.id.show_index_checkbox)).setChecked(showIndexGrid);

            ((CheckBox) mediumListLayout.findViewById(R.id.show_image_checkbox)).setChecked(showImageMedium);
            ((CheckBox) largeListLayout.findViewById(R.id.show_image_checkbox)).setChecked(showImageLarge);

            ((CheckBox) mediumListLayout.findViewById(R.id.image_clickable_checkbox)).setChecked(imageClickableMedium);
            ((CheckBox) largeListLayout.findViewById(R.id.image_clickable_checkbox)).setChecked(imageClickableLarge);

            ((CheckBox) mediumListLayout.findViewById(R.id.extended_title_checkbox)).setChecked(extendedTitleMedium);
            ((CheckBox) largeListLayout.findViewById(R.id.extended_title_checkbox)).setChecked(extendedTitleLarge);
            ((CheckBox) gridListLayout.findViewById(R.id.extended_title_checkbox)).setChecked(extendedTitleGrid);

        }catch (Exception e){}

        // Four pages, with titles in page order: small list, medium list, large list, medium grid.
        pagerAdapter = new SettingsPagerAdapter(4,new String[]{getString(R.string.small_list),getString(R.string.medium_list),getString(R.string.large_list),getString(R.string.medium_grid)});

        // Setting the adapter creates the pages; the starting page is chosen afterwards by the
        // caller in the MainService connection.
        viewPager.setAdapter(pagerAdapter);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {}

            @Override
            public void onPageSelected(int i) {updateTabColors();}

            @Override
            public void onPageScrollStateChanged(int i) {
                // Tab colours follow getCurrentItem() and are refreshed on every page selection,
                // also a jump without scrolling, and on every scroll-state change. By then the
                // current item already names the target page.
                updateTabColors();
            }
        });

        try {
            // With a limit of 4, larger than the three neighbours any page can have, all four
            // pages stay attached once created.
            viewPager.setOffscreenPageLimit(4);
        }catch (Exception e){

        }
    }

    /**
     * Serves the four pre-inflated layouts instead of building new views, so each page is always
     * the same View instance.
     */
    public class SettingsPagerAdapter extends PagerAdapter {

        int pageCount;
        String[] pageTitles;

        /**
         * titles is kept as pageTitles; getCount returns pageCount, which is 4 as constructed in
         * setupViews.
         */
        public SettingsPagerAdapter(int pageCount, String[] titles){
            this.pageCount = pageCount;
            this.pageTitles = titles;
        }

        @Override
        public int getCount() {
            return pageCount;
        }

        /**
         * The page key returned by instantiateItem is the view itself, so identity comparison is
         * enough.
         */
        @Override
        public boolean isViewFromObject(View view, Object o) {
            return view == (View) o;
        }

        /**
         * Adds the cached layout to the pager; because the same View is reused, destroyItem must
         * remove it first, or adding it again would fail since a View can have only one parent.
         */
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View view;
            view = getPageView(position);
            ((ViewPager) container).addView(view, 0);
            return view;
        }

        /**
         * Detaching the view here is what allows instantiateItem to attach the same instance again
         * later.
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            ((ViewPager) container).removeView((View) object);
        }

        /**
         * Maps page 0 to 3 to the small, medium, large and grid layouts.
         */
        public View getPageView(int position) {

            if(position == 0){
                return smallListLayout;
            }
            else if(position == 1){
                return mediumListLayout;
            }
            else if(position == 2){
                return largeListLayout;
            }
            else if(position == 3){
                return gridListLayout;
            }
            // Positions other than 0 to 3 yield null; getCount of 4 keeps the pager from asking
            // for them.
            return null;
        }
    }

    /**
     * Click handler for the header back control; mirrors onBackPressed by refreshing the
     * notification before finish().
     */
    public void backButtonClicked(View view){
        try {
            mainService.refreshNotification();
        }catch (Exception e){}
        finish();
    }

    /**
     * A shuffle change reported by MainService closes this screen; repeat, sort and loop changes
     * are ignored.
     */
    @Override
    public void onShuffleChanged(boolean shuffle) {
        finish();
    }

    @Override
    public void onRepeatChanged(boolean repeat) {

    }

    @Override
    public void onSortChanged(String sort) {

    }

    @Override
    public void onLoopChanged(boolean loop) {

    }

    /**
     * Marks the tab matching the current page with the selected text colour and background, resets
     * the other three, and passes the selected tab to its parent through requestChildFocus, which
     * a scrolling parent can use to bring it into view. Page indices outside 0 to 3 change
     * nothing, and a missing tab view is absorbed by the catch.
     */
    public void updateTabColors(){

        try {
            TextView tabItem1 = findViewById(R.id.tab_item_1);
            TextView tabItem2 = findViewById(R.id.tab_item_2);
            TextView tabItem3 = findViewById(R.id.tab_item_3);
            TextView tabItem4 = findViewById(R.id.tab_item_4);

            // getCurrentItem() is read afresh in each branch test; only one branch runs per call.
            if (viewPager.getCurrentItem() == 0) {
                tabItem1.setTextColor(getColor(R.color.tabLayoutSelectedTxtColor));
                tabItem2.setTextColor(getColor(R.color.tabLayoutTxtColor));
                tabItem3.setTextColor(getColor(R.color.tabLayoutTxtColor));
                tabItem4.setTextColor(getColor(R.color.tabLayoutTxtColor));

                tabItem1.setBackgroundResource(R.drawable.z_view_bk21);
                tabItem2.setBackgroundResource(R.drawable.z_view_bk22);
                tabItem3.setBackgroundResource(R.drawable.z_view_bk22);
                tabItem4.setBackgroundResource(R.drawable.z_view_bk22);

                // Asks the tab's parent to treat the selected tab as its focused child.
                tabItem1.getParent().requestChildFocus(tabItem1, tabItem1);

            }
            else if (viewPager.getCurrentItem() == 1) {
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
            else if (viewPager.getCurrentItem() == 2) {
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
            else if (viewPager.getCurrentItem() == 3) {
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

        }catch (Exception e){}

    }

    /**
     * Each of the four setters takes the style from the current page: page 0 writes layout 1, page
     * 1 writes layout 2, and so on. The field is updated before the service call, so if
     * preferencesService is null the field changes but nothing is stored and the exception is
     * swallowed.
     */
    public void setFirstLineText(String text){
        try {
            // Example: on page 2 (large list), setFirstLineText("album") stores "album" for layout
            // 3.
            if(viewPager.getCurrentItem() == 0) {
                firstLineSmall = text;
                preferencesService.setRecentlyPlayedSongsFirstLineText(1, firstLineSmall);
            }else if(viewPager.getCurrentItem() == 1) {
                firstLineMedium = text;
                preferencesService.setRecentlyPlayedSongsFirstLineText(2, firstLineMedium);
            }else if(viewPager.getCurrentItem() == 2) {
                firstLineLarge = text;
                preferencesService.setRecentlyPlayedSongsFirstLineText(3, firstLineLarge);
            }else if(viewPager.getCurrentItem() == 3) {
                firstLineGrid = text;
                preferencesService.setRecentlyPlayedSongsFirstLineText(4, firstLineGrid);
            }
        }catch (Exception e){}
    }

    public void setSecondLineText(String text){
        try {
            if(viewPager.getCurrentItem() == 0) {
                secondLineSmall = text;
                preferencesService.setRecentlyPlayedSongsSecondLineText(1, secondLineSmall);
            }else if(viewPager.getCurrentItem() == 1) {
                secondLineMedium = text;
                preferencesService.setRecentlyPlayedSongsSecondLineText(2, secondLineMedium);
            }else if(viewPager.getCurrentItem() == 2) {
                secondLineLarge = text;
                preferencesService.setRecentlyPlayedSongsSecondLineText(3, secondLineLarge);
            }else if(viewPager.getCurrentItem() == 3) {
                secondLineGrid = text;
                preferencesService.setRecentlyPlayedSongsSecondLineText(4, secondLineGrid);
            }
        }catch (Exception e){}
    }

    public void setThirdLineText(String text){
        try {
            if(viewPager.getCurrentItem() == 0) {
                thirdLineSmall = text;
                preferencesService.setRecentlyPlayedSongsThirdLineText(1, thirdLineSmall);
            }else if(viewPager.getCurrentItem() == 1) {
                thirdLineMedium = text;
                preferencesService.setRecentlyPlayedSongsThirdLineText(2, thirdLineMedium);
            }else if(viewPager.getCurrentItem() == 2) {
                thirdLineLarge = text;
                preferencesService.setRecentlyPlayedSongsThirdLineText(3, thirdLineLarge);
            }else if(viewPager.getCurrentItem() == 3) {
                thirdLineGrid = text;
                preferencesService.setRecentlyPlayedSongsThirdLineText(4, thirdLineGrid);
            }
        }catch (Exception e){}
    }

    public void setMaxLines(int max){
        try {
            if(viewPager.getCurrentItem() == 0) {
                maxLinesSmall = max;
                preferencesService.setRecentlyPlayedSongsMaxLines(1, maxLinesSmall);
            }else if(viewPager.getCurrentItem() == 1) {
                maxLinesMedium = max;
                preferencesService.setRecentlyPlayedSongsMaxLines(2, maxLinesMedium);
            }else if(viewPager.getCurrentItem() == 2) {
                maxLinesLarge = max;
                preferencesService.setRecentlyPlayedSongsMaxLines(3, maxLinesLarge);
            }else if(viewPager.getCurrentItem() == 3) {
                maxLinesGrid = max;
                preferencesService.setRecentlyPlayedSongsMaxLines(4, maxLinesGrid);
            }
        }catch (Exception e){}
    }

    /**
     * The four getters read from PreferencesService rather than the cached fields, so they reflect
     * what is stored. They have no try of their own; the dialog methods that call them catch any
     * exception.
     */
    public String getFirstLineText(){
        if(viewPager.getCurrentItem() == 0) {
            return preferencesService.getRecentlyPlayedSongsFirstLineText(1);
        }else if(viewPager.getCurrentItem() == 1) {
            return preferencesService.getRecentlyPlayedSongsFirstLineText(2);
        }else if(viewPager.getCurrentItem() == 2) {
            return preferencesService.getRecentlyPlayedSongsFirstLineText(3);
        }else if(viewPager.getCurrentItem() == 3) {
            return preferencesService.getRecentlyPlayedSongsFirstLineText(4);
        }
        // Returned only when the current page is outside 0 to 3; the dialogs then preselect
        // nothing.
        return "";
    }

    /**
     * Same page-to-layout mapping as getFirstLineText, for the second line.
     */
    public String getSecondLineText(){
            if(viewPager.getCurrentItem() == 0) {
                return preferencesService.getRecentlyPlayedSongsSecondLineText(1);
            }else if(viewPager.getCurrentItem() == 1) {
                return preferencesService.getRecentlyPlayedSongsSecondLineText(2);
            }else if(viewPager.getCurrentItem() == 2) {
                return preferencesService.getRecentlyPlayedSongsSecondLineText(3);
            }else if(viewPager.getCurrentItem() == 3) {
                return preferencesService.getRecentlyPlayedSongsSecondLineText(4);
            }
            return "";
    }

    /**
     * Same page-to-layout mapping, for the third line.
     */
    public String getThirdLineText(){
            if(viewPager.getCurrentItem() == 0) {
                return preferencesService.getRecentlyPlayedSongsThirdLineText(1);
            }else if(viewPager.getCurrentItem() == 1) {
                return preferencesService.getRecentlyPlayedSongsThirdLineText(2);
            }else if(viewPager.getCurrentItem() == 2) {
                return preferencesService.getRecentlyPlayedSongsThirdLineText(3);
            }else if(viewPager.getCurrentItem() == 3) {
                return preferencesService.getRecentlyPlayedSongsThirdLineText(4);
            }
            return "";
    }

    /**
     * Same page-to-layout mapping, for the line limit; 0 here leads maxLinesClicked to preselect
     * nothing.
     */
    public int getMaxLines(){
        if(viewPager.getCurrentItem() == 0) {
            return preferencesService.getRecentlyPlayedSongsMaxLines(1);
        }else if(viewPager.getCurrentItem() == 1) {
            return preferencesService.getRecentlyPlayedSongsMaxLines(2);
        }else if(viewPager.getCurrentItem() == 2) {
            return preferencesService.getRecentlyPlayedSongsMaxLines(3);
        }else if(viewPager.getCurrentItem() == 3) {
            return preferencesService.getRecentlyPlayedSongsMaxLines(4);
        }
        // With 0, maxLinesClicked computes child index (0 - 1) * 2 = -2, which has no child, and
        // leaves every option unchecked.
        return 0;
    }

    /**
     * Tab click handler; setCurrentItem triggers onPageSelected, which recolours the tabs.
     */
    public void tabLayoutClicked(View view){
        try {
            if (view.getId() == R.id.tab_item_1) {
                viewPager.setCurrentItem(0);
            }else if (view.getId() == R.id.tab_item_2) {
                viewPager.setCurrentItem(1);
            }else if (view.getId() == R.id.tab_item_3) {
                viewPager.setCurrentItem(2);
            }else if (view.getId() == R.id.tab_item_4) {
                viewPager.setCurrentItem(3);
            }
        }catch (Exception e){}
    }

    /**
     * Shows a dialog of radio options for the first line of the current page's style. Choices are
     * saved the moment a button is checked; the OK button only closes the dialog.
     */
    public void firstLineTextClicked(View view){
        try {
            LinearLayout chooserLayout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.chooser_songs_list_first_line_text, null);
            final RadioGroup radioGroup = chooserLayout.findViewById(R.id.radio_group);
            // Preselection relies on radio buttons sitting at even child positions of the group: 0
            // for "title" and 2 for "filename". A stored value matching neither leaves nothing
            // checked.
            if(getFirstLineText().equals("title")){
                ((RadioButton) radioGroup.getChildAt(0)).setChecked(true);
            }else if(getFirstLineText().equals("filename")){
                ((RadioButton) radioGroup.getChildAt(2)).setChecked(true);
            }

            // Registered after the preselection above, so checking the current value does not
            // write it back through setFirstLineText.
            radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    try {
                        if(checkedId == R.id.title){
                            setFirstLineText("title");
                        }else if(checkedId == R.id.file_name){
                            setFirstLineText("filename");
                        }
                    }catch (Exception e){}
                }
            });

            final AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setView(chooserLayout);
            // Not cancelable, so the dialog closes only through its OK button; nothing is undone
            // on close, because each choice is already stored.
            builder.setCancelable(false);
            // cancel() only dismisses; there is no commit step here.
            builder.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.cancel();
                }
            });

            builder.show();
        }catch (Exception e){}
    }

    /**
     * Same pattern as firstLineTextClicked, with six choices for the second line of the current
     * style.
     */
    public void secondLineTextClicked(View view){
        try {
            LinearLayout chooserLayout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.chooser_songs_list_second_line_text, null);
            final RadioGroup radioGroup = chooserLayout.findViewById(R.id.radio_group);
            // Buttons are at even child positions in this order: title 0, filename 2, artist 4,
            // composer 6, album-artist 8, album 10; the stored string must match these exactly to
            // be preselected.
            if(getSecondLineText().equals("title")){
                ((RadioButton) radioGroup.getChildAt(0)).setChecked(true);
            }else if(getSecondLineText().equals("filename")){
                ((RadioButton) radioGroup.getChildAt(2)).setChecked(true);
            }else if(getSecondLineText().equals("artist")){
                ((RadioButton) radioGroup.getChildAt(4)).setChecked(true);
            }else if(getSecondLineText().equals("composer")){
                ((RadioButton) radioGroup.getChildAt(6)).setChecked(true);
            }else if(getSecondLineText().equals("album-artist")){
                ((RadioButton) radioGroup.getChildAt(8)).setChecked(true);
            }else if(getSecondLineText().equals("album")){
                ((RadioButton) radioGroup.getChildAt(10)).setChecked(true);
            }

            // Each radio id maps to the same string used for preselection, so a value saved here
            // is recognised the next time the dialog opens.
            radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {

                    try {
                        if(checkedId == R.id.title){
                            setSecondLineText("title");
                        }else if(checkedId == R.id.file_name){
                            setSecondLineText("filename");
                        }else if(checkedId == R.id.artist){
                            setSecondLineText("artist");
                        }else if(checkedId == R.id.composer){
                            setSecondLineText("composer");
                        }else if(checkedId == R.id.album_artist){
                            setSecondLineText("album-artist");
                        }else if(checkedId == R.id.album){
                            setSecondLineText("album");
                        }
                    }catch (Exception e){}
                }
            });

            final AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setView(chooserLayout);
            builder.setCancelable(false);
            builder.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.cancel();
                }
            });

            builder.show();
        }catch (Exception e){}
    }

    /**
     * Same pattern again, with nine choices for the third line; unlike the first two dialogs,
     * "title" is not offered.
     */
    public void thirdLineTextClicked(View view){
        try {
            LinearLayout chooserLayout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.chooser_songs_list_third_line_text, null);
            final RadioGroup radioGroup = chooserLayout.findViewById(R.id.radio_group);
            // Child positions: filename 0, artist 2, composer 4, album-artist 6, album 8, genre
            // 10, duration_year 12, extension_duration 14, extension_duration_year 16.
            if(getThirdLineText().equals("filename")){
                ((RadioButton) radioGroup.getChildAt(0)).setChecked(true);
            }else if(getThirdLineText().equals("artist")){
                ((RadioButton) radioGroup.getChildAt(2)).setChecked(true);
            }else if(getThirdLineText().equals("composer")){
                ((RadioButton) radioGroup.getChildAt(4)).setChecked(true);
            }else if(getThirdLineText().equals("album-artist")){
                ((RadioButton) radioGroup.getChildAt(6)).setChecked(true);
            }else if(getThirdLineText().equals("album")){
                ((RadioButton) radioGroup.getChildAt(8)).setChecked(true);
            }else if(getThirdLineText().equals("genre")){
                ((RadioButton) radioGroup.getChildAt(10)).setChecked(true);
            }else if(getThirdLineText().equals("duration_year")){
                ((RadioButton) radioGroup.getChildAt(12)).setChecked(true);
            }else if(getThirdLineText().equals("extension_duration")){
                ((RadioButton) radioGroup.getChildAt(14)).setChecked(true);
            }else if(getThirdLineText().equals("extension_duration_year")){
                ((RadioButton) radioGroup.getChildAt(16)).setChecked(true);
            }

            // The combined-field choices are stored under the same compound strings that the
            // preselection above compares against.
            radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    try {
                        if(checkedId == R.id.file_name){
                            setThirdLineText("filename");
                        }else if(checkedId == R.id.artist){
                            setThirdLineText("artist");
                        }else if(checkedId == R.id.composer){
                            setThirdLineText("composer");
                        }else if(checkedId == R.id.album_artist){
                            setThirdLineText("album-artist");
                        }else if(checkedId == R.id.album){
                            setThirdLineText("album");
                        }else if(checkedId == R.id.genre){
                            setThirdLineText("genre");
                        }
                        else if(checkedId == R.id.duration_year){
                            setThirdLineText("duration_year");
                        }
                        else if(checkedId == R.id.extension_duration){
                            setThirdLineText("extension_duration");
                        }
                        else if(checkedId == R.id.extension_duration_year){
                            setThirdLineText("extension_duration_year");
                        }
                    }catch (Exception e){}
                }
            });

            final AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setView(chooserLayout);
            builder.setCancelable(false);
            builder.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.cancel();
                }
            });

            builder.show();
        }catch (Exception e){}
    }

    /**
     * Line-limit dialog whose visible options depend on the current page, with the stored limit
     * preselected and each choice saved immediately.
     */
    public void maxLinesClicked(View view){
        try {
            LinearLayout chooserLayout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.chooser_max_lines_three, null);
            final RadioGroup radioGroup = chooserLayout.findViewById(R.id.radio_group);

            try {
                // Children 2 and 3 (the option for two lines and the child after it) are hidden on
                // the small page, so that page offers only one line.
                radioGroup.getChildAt(2).setVisibility(viewPager.getCurrentItem() == 0?View.GONE:View.VISIBLE);
                radioGroup.getChildAt(3).setVisibility(viewPager.getCurrentItem() == 0?View.GONE:View.VISIBLE);
                // Children 4 and 5 (the option for three lines and the child after it) are shown
                // only on the large page; medium and grid pages offer one or two lines.
                radioGroup.getChildAt(4).setVisibility(viewPager.getCurrentItem() == 2?View.VISIBLE:View.GONE);
                radioGroup.getChildAt(5).setVisibility(viewPager.getCurrentItem() == 2?View.VISIBLE:View.GONE);
            }catch (Exception e){}

            // The button for a limit sits at child (max - 1) * 2: a limit of 1 checks child 0, 2
            // checks child 2, 3 checks child 4.
            try {
               ((RadioButton) radioGroup.getChildAt((getMaxLines() - 1)*2)).setChecked(true);
            }catch (Exception e){}

            // Registered after the preselection, so opening the dialog does not rewrite the stored
            // limit.
            radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    try {
                        if(checkedId == R.id.one){
                            setMaxLines(1);
                        }else if(checkedId == R.id.two){
                            setMaxLines(2);
                        }else if(checkedId == R.id.three){
                            setMaxLines(3);
                        }
                    }catch (Exception e){}
                }
            });

            final AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setView(chooserLayout);
            builder.setCancelable(false);
            builder.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.cancel();
                }
            });

            builder.show();
        }catch (Exception e){}
    }

    /**
     * Toggles the show-index option for the current page's style, stores it and sets the checkbox
     * from the field. Setting the checkbox explicitly keeps it equal to the stored value whether
     * the click came from the checkbox or from the row around it.
     */
    public void showIndexClicked(View view){
        try {
            if (viewPager.getCurrentItem() == 0) {
                // Flipping the cached field assumes it matches what is stored; setupViews loaded
                // it from PreferencesService.
                showIndexSmall = !showIndexSmall;
                // Persisted before the checkbox update, so a failure while updating the checkbox
                // still leaves the new value stored.
                preferencesService.setRecentlyPlayedSongsShowIndex(1, showIndexSmall);
                ((CheckBox) smallListLayout.findViewById(R.id.show_index_checkbox)).setChecked(showIndexSmall);
            } else if (viewPager.getCurrentItem() == 1) {
                showIndexMedium = !showIndexMedium;
                preferencesService.setRecentlyPlayedSongsShowIndex(2, showIndexMedium);
                ((CheckBox) mediumListLayout.findViewById(R.id.show_index_checkbox)).setChecked(showIndexMedium);
            } else if (viewPager.getCurrentItem() == 2) {
                showIndexLarge = !showIndexLarge;
                preferencesService.setRecentlyPlayedSongsShowIndex(3, showIndexLarge);
                ((CheckBox) largeListLayout.findViewById(R.id.show_index_checkbox)).setChecked(showIndexLarge);
            } else if (viewPager.getCurrentItem() == 3) {
                showIndexGrid = !showIndexGrid;
                preferencesService.setRecentlyPlayedSongsShowIndex(4, showIndexGrid);
                ((CheckBox) gridListLayout.findViewById(R.id.show_index_checkbox)).setChecked(showIndexGrid);
            }
        }catch (Exception e){}
    }

    /**
     * Same toggle, store and sync sequence for the show-image option of the current style.
     */
    public void showImageClicked(View view){
        try {
            if (viewPager.getCurrentItem() == 0) {
                showImageSmall = !showImageSmall;
                preferencesService.setRecentlyPlayedSongsShowImage(1, showImageSmall);
                ((CheckBox) smallListLayout.findViewById(R.id.show_image_checkbox)).setChecked(showImageSmall);
            } else if (viewPager.getCurrentItem() == 1) {
                showImageMedium = !showImageMedium;
                preferencesService.setRecentlyPlayedSongsShowImage(2, showImageMedium);
                ((CheckBox) mediumListLayout.findViewById(R.id.show_image_checkbox)).setChecked(showImageMedium);
            } else if (viewPager.getCurrentItem() == 2) {
                showImageLarge = !showImageLarge;
                preferencesService.setRecentlyPlayedSongsShowImage(3, showImageLarge);
                ((CheckBox) largeListLayout.findViewById(R.id.show_image_checkbox)).setChecked(showImageLarge);
            } else if (viewPager.getCurrentItem() == 3) {
                showImageGrid = !showImageGrid;
                preferencesService.setRecentlyPlayedSongsShowImage(4, showImageGrid);
                ((CheckBox) gridListLayout.findViewById(R.id.show_image_checkbox)).setChecked(showImageGrid);
            }
        }catch (Exception e){}
    }

    /**
     * Same toggle, store and sync sequence for whether the image is clickable in the current
     * style.
     */
    public void imageClickableClicked(View view){
        try {
            if (viewPager.getCurrentItem() == 0) {
                imageClickableSmall = !imageClickableSmall;
                preferencesService.setRecentlyPlayedSongsImageClickable(1, imageClickableSmall);
                ((CheckBox) smallListLayout.findViewById(R.id.image_clickable_checkbox)).setChecked(imageClickableSmall);
            } else if (viewPager.getCurrentItem() == 1) {
                imageClickableMedium = !imageClickableMedium;
                preferencesService.setRecentlyPlayedSongsImageClickable(2, imageClickableMedium);
                ((CheckBox) mediumListLayout.findViewById(R.id.image_clickable_checkbox)).setChecked(imageClickableMedium);
            } else if (viewPager.getCurrentItem() == 2) {
                imageClickableLarge = !imageClickableLarge;
                preferencesService.setRecentlyPlayedSongsImageClickable(3, imageClickableLarge);
                ((CheckBox) largeListLayout.findViewById(R.id.image_clickable_checkbox)).setChecked(imageClickableLarge);
            } else if (viewPager.getCurrentItem() == 3) {
                imageClickableGrid = !imageClickableGrid;
                preferencesService.setRecentlyPlayedSongsImageClickable(4, imageClickableGrid);
                ((CheckBox) gridListLayout.findViewById(R.id.image_clickable_checkbox)).setChecked(imageClickableGrid);
            }
        }catch (Exception e){

        }
    }

    /**
     * Same toggle, store and sync sequence for the extended-title option of the current style.
     */
    public void extendedTitleClicked(View view){

        try {
            if (viewPager.getCurrentItem() == 0) {
                extendedTitleSmall = !extendedTitleSmall;
                preferencesService.setRecentlyPlayedSongsExtendedTitle(1, extendedTitleSmall);
                ((CheckBox) smallListLayout.findViewById(R.id.extended_title_checkbox)).setChecked(extendedTitleSmall);
            } else if (viewPager.getCurrentItem() == 1) {
                extendedTitleMedium = !extendedTitleMedium;
                preferencesService.setRecentlyPlayedSongsExtendedTitle(2, extendedTitleMedium);
                ((CheckBox) mediumListLayout.findViewById(R.id.extended_title_checkbox)).setChecked(extendedTitleMedium);
            } else if (viewPager.getCurrentItem() == 2) {
                extendedTitleLarge = !extendedTitleLarge;
                preferencesService.setRecentlyPlayedSongsExtendedTitle(3, extendedTitleLarge);
                ((CheckBox) largeListLayout.findViewById(R.id.extended_title_checkbox)).setChecked(extendedTitleLarge);
            } else if (viewPager.getCurrentItem() == 3) {
                extendedTitleGrid = !extendedTitleGrid;
                preferencesService.setRecentlyPlayedSongsExtendedTitle(4, extendedTitleGrid);
                ((CheckBox) gridListLayout.findViewById(R.id.extended_title_checkbox)).setChecked(extendedTitleGrid);
            }
        }catch (Exception e){}
    }

    /**
     * Re-reads the appearance preferences, reapplies window colours and background, and recreates
     * the activity if any value differs from its last* copy. Because onCreate sets both copies
     * from the same read, the first resume after creation finds no difference and does not
     * recreate.
     */
    public void applySettings(){

        // The whole check is in one try; if anything fails, no recreate happens on this resume.
        try {
            //Retrieving settings
            theme = settings.getInt("theme", 0);
            themeColorLight = settings.getInt("theme_color_light", 0);
            themeColorDark = settings.getInt("theme_color_dark", 0);
            language = settings.getString("language", "system");
            appFont = settings.getInt("app_font", 0);
            appTextSize = settings.getInt("app_text_size",100);
            dayStartTime = settings.getFloat("day_start_time",8.0f);
            dayEndTime = settings.getFloat("day_end_time",20.00f);
            amoled = settings.getBoolean("use_amoled_in_day_night_mode",false);

            // Runs on every resume, changed or not, using the backgroundIndex from the latest
            // onCreate.
            applyWindowStyle(this);

            //Checking theme changes
            if(lastTheme != theme || lastThemeColorLight != themeColorLight || lastAppFont != appFont || !lastLanguage.equals(language)||lastThemeColorDark != themeColorDark||lastDayStartTime != dayStartTime||lastAppTextSize != appTextSize||lastDayEndTime != dayEndTime||lastAmoled!=amoled) {
                lastTheme = theme;
                lastThemeColorLight = themeColorLight;
                lastThemeColorDark = themeColorDark;
                lastDayStartTime = dayStartTime;
                lastDayEndTime = dayEndTime;
                lastAmoled=amoled;
                lastAppFont = appFont;
                lastLanguage = language;
                lastAppTextSize = appTextSize;
                // recreate() runs onCreate again, which reapplies theme, locale, font and text
                // size and recomputes backgroundIndex from the new values.
                recreate();
            }
        }catch (Exception e){

        }
    }

    /**
     * Colours the status and navigation bars from fixed colour resources and sets the window
     * background from backgroundDrawables.
     */
    public void applyWindowStyle(Activity activity){
        try {
            Window window = activity.getWindow();
            // This flag lets the window draw the system bar backgrounds itself, so the bar colours
            // set next take effect.
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(activity.getResources().getColor(R.color.topStatusBarColorMax));
            window.setNavigationBarColor(activity.getResources().getColor(R.color.bottomNavColorMax));
            // An index outside 0 to 2 throws here and is swallowed after the bar colours are
            // already applied.
            window.setBackgroundDrawableResource(backgroundDrawables[backgroundIndex]);
        }catch (Exception e){}
    }

}
