/*
 * Settings screen for how folder lists look, with four swipeable pages (small list, medium list,
 * large list, medium grid) whose pager position plus one is the list type passed to
 * PreferencesService. Startup is a chain: onResume starts and binds PreferencesService, that
 * connection starts and binds MainService, and MainService's connection fills the pages through
 * setupViews and opens the page for the current folder list type. Each page keeps its options in
 * cached per-tab fields. Each dialog choice or checkbox toggle updates that field and writes the
 * value for the visible page. Appearance settings are applied before the layout is built, and
 * applySettings recreates the activity when any of them has changed since the last snapshot.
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
 * Registers itself with MainService as a PlaylistListener; of the four callbacks, only the shuffle
 * change does anything, and it closes the screen.
 */
public class ActivitySettingsListsFolders extends BaseActivity implements PlaylistListener {

    /**
     * Set only once MainService's connection has delivered the service; onResume uses it to decide
     * whether to run the binding chain again, and onDestroy uses it to decide whether to remove
     * the listener.
     */
    boolean mainServiceBound = false;
    /**
     * Null until mainServiceConnection connects; every use is wrapped in a try block, so calls
     * made before that are swallowed.
     */
    MainService mainService;
    /**
     * Built inside the preferences connection and used to both start and bind MainService.
     */
    Intent serviceIntent;
    boolean preferencesServiceBound = false;
    /**
     * Source and sink for every folder list option; null until preferencesServiceConnection
     * connects, so setupViews and the getters depend on that connection having happened first.
     */
    PreferencesService preferencesService;
    Intent preferencesIntent;
    LayoutInflater inflater;
    LinearLayout rootLayout;
    LinearLayout headerLayout;
    SharedPreferences settings;
    /**
     * Four page views inflated once in onCreate without a parent; the pager adapter hands back
     * these same instances, and the click handlers look up checkboxes in them directly.
     */
    LinearLayout settingsList0;
    LinearLayout settingsList1;
    LinearLayout settingsList2;
    LinearLayout settingsList3;
    ViewPager viewPager;
    SettingsPagerAdapter pagerAdapter;
    /**
     * Cached per-page values whose suffix 0 to 3 matches the pager position and list types 1 to 4;
     * loaded in setupViews and updated by the setters and toggles.
     */
    String firstLineTab0;
    String firstLineTab1;
    String firstLineTab2;
    String firstLineTab3;
    String secondLineTab0;
    String secondLineTab1;
    String secondLineTab2;
    String secondLineTab3;
    String thirdLineTab0;
    String thirdLineTab1;
    String thirdLineTab2;
    String thirdLineTab3;
    int maxLinesTab0;
    int maxLinesTab1;
    int maxLinesTab2;
    int maxLinesTab3;
    /**
     * The toggle handlers flip these cached flags rather than reading the checkbox, so they rely
     * on setupViews having loaded them; if loading failed they start at false.
     */
    boolean showIndexTab0;
    boolean showIndexTab1;
    boolean showIndexTab2;
    boolean showIndexTab3;
    boolean showImageTab0;
    boolean showImageTab1;
    boolean showImageTab2;
    boolean showImageTab3;
    boolean imageClickableTab0;
    boolean imageClickableTab1;
    boolean imageClickableTab2;
    boolean imageClickableTab3;
    boolean extendedTitleTab0;
    boolean extendedTitleTab1;
    boolean extendedTitleTab2;
    boolean extendedTitleTab3;

    /**
     * Current appearance values read from shared preferences; each one has a saved copy that
     * applySettings compares against.
     */
    int theme = 0;
    int appFont;
    String language;
    int appTextSize;
    /**
     * Snapshot taken in onCreate and refreshed when a change is found; any difference from the
     * current value triggers recreate().
     */
    int savedTheme = 0;
    int themeColorLight = 0;
    int savedThemeColorLight = 0;
    int themeColorDark = 0;
    int savedThemeColorDark = 0;
    String savedLanguage;
    int savedAppFont;
    int savedAppTextSize;
    /**
     * Index into themeBackgrounds returned by MediaUtils.applyAutoTheme; it stays 0 if reading the
     * settings failed.
     */
    int backgroundIndex = 0;
    /**
     * Three window backgrounds selected by backgroundIndex; an index outside 0 to 2 makes
     * applyWindowStyle throw at its last step, so only the background is skipped.
     */
    int[] themeBackgrounds = {
            R.drawable.z_bk_1,
            R.drawable.z_bk_2,
            R.drawable.z_bk_3
    };
    /**
     * Day and night boundaries as hour floats with defaults 8.0 and 20.0, passed to applyAutoTheme
     * together with the AMOLED flag.
     */
    float dayStartTime;
    float savedDayStartTime;
    float dayEndTime;
    float savedDayEndTime;
    boolean amoledMode;
    boolean savedAmoledMode;


    /**
     * Sort, repeat and loop changes from MainService need no action on this screen.
     */
    @Override
    public void onSortChanged(String sort) {
    }

    @Override
    public void onRepeatChanged(boolean isRepeat) {
    }

    @Override
    public void onShuffleChanged(boolean isShuffle) {
        // Any shuffle change reported while this screen is open ends the activity.
        finish();
    }

    @Override
    public void onLoopChanged(boolean isLoop) {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {


        // init settings.
        try {
            // Each appearance value is read into both its current and its saved field, so the
            // first applySettings call in onResume finds no difference unless the preferences
            // changed in between.
            settings = getApplicationContext().getSharedPreferences("my_settings", Context.MODE_PRIVATE);
            language = settings.getString("language", "system");
            savedLanguage = language;
            appFont = settings.getInt("app_font", 0);
            savedAppFont = appFont;
            appTextSize = settings.getInt("app_text_size", 100);
            savedAppTextSize = appTextSize;
            theme = settings.getInt("theme", 0);
            savedTheme = theme;
            themeColorLight = settings.getInt("theme_color_light", 0);
            savedThemeColorLight = themeColorLight;
            themeColorDark = settings.getInt("theme_color_dark", 0);
            savedThemeColorDark = themeColorDark;
            dayStartTime = settings.getFloat("day_start_time", 8.0f);
            savedDayStartTime = dayStartTime;
            dayEndTime = settings.getFloat("day_end_time", 20.0f);
            savedDayEndTime = dayEndTime;
            amoledMode = settings.getBoolean("use_amoled_in_day_night_mode", false);
            savedAmoledMode = amoledMode;

            // This whole block runs before super.onCreate and setContentView, so theme, locale,
            // font and text size are in place when the layout is inflated; a failure is swallowed
            // and the activity carries on with the values read so far.
            backgroundIndex = MediaUtils.applyAutoTheme(this, theme, dayStartTime, dayEndTime, themeColorLight,
                    themeColorDark, amoledMode);

            MediaUtils.setAppLocale(this, language);
            MediaUtils.applyFontStyle(this, appFont);
            MediaUtils.applyTextSizeStyle(this, appTextSize);

        } catch (Exception ignored) {
        }// do nothing.


        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings_lists_folders);


        rootLayout = findViewById(R.id.root);
        headerLayout = findViewById(R.id.header);
        inflater = LayoutInflater.from(this);
        // Inflated with a null parent because the ViewPager attaches them later through
        // SettingsPagerAdapter.instantiateItem; their controls get no values until setupViews runs
        // after both services connect.
        settingsList0 = (LinearLayout) inflater.inflate(R.layout.layout_settings_list1, null);
        settingsList1 = (LinearLayout) inflater.inflate(R.layout.layout_settings_list2, null);
        settingsList2 = (LinearLayout) inflater.inflate(R.layout.layout_settings_list3, null);
        settingsList3 = (LinearLayout) inflater.inflate(R.layout.layout_settings_list4, null);
        // No adapter is set here; the pager stays empty until MainService connects and setupViews
        // installs one.
        viewPager = findViewById(R.id.viewpager);

    }


    @Override
    protected void onNewIntent(Intent intent) {
        try {
            // Replaces the stored intent so later getIntent calls see the newest one.
            setIntent(intent);
        } catch (Exception ignored) {
        }// do nothing.
        super.onNewIntent(intent);
    }

    @Override
    public void onDestroy() {
        try {
            // MainService is unbound even if it has not connected yet; the preferences service is
            // unbound on its own below.
            if (mainServiceBound) {
                // The listener is removed only after a real connection, since before one
                // mainService is still null.
                mainService.removeListener(this);
            }
            unbindService(mainServiceConnection);
            mainServiceBound = false;
        } catch (Exception ignored) {
        }

        try {
            // Unbinding a connection that was never bound throws, and the catch absorbs it so
            // super.onDestroy still runs.
            unbindService(preferencesServiceConnection);
            preferencesServiceBound = false;
        } catch (Exception ignored) {
        }

        super.onDestroy();
    }

    @Override
    public void onResume() {

        try {
            // The guard checks MainService, not PreferencesService: until MainService connects,
            // every resume starts and binds PreferencesService again, and after it has connected,
            // resumes skip the chain.
            if (!mainServiceBound) {
                preferencesIntent = new Intent(this, PreferencesService.class);
                // start the service.
                startForegroundService(preferencesIntent);
                bindService(preferencesIntent, preferencesServiceConnection, BIND_AUTO_CREATE);
            }
        } catch (Exception ignored) {
        }// do nothing.

        // Runs on every resume so appearance changes made on other screens are picked up; it may
        // call recreate().
        applySettings();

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

    @Override
    public void onPause() {
        super.onPause();
    }

    public void setupViews() {

        // Needs preferencesService; if it is still null, the first call throws, so no fields or
        // checkboxes are loaded, yet the adapter below is still installed.
        try {
            // Pager position n maps to list type n + 1, so fields ending in 0 read type 1 and
            // those ending in 3 read type 4.
            firstLineTab0 = preferencesService.getFoldersFirstLineText(1);
            firstLineTab1 = preferencesService.getFoldersFirstLineText(2);
            firstLineTab2 = preferencesService.getFoldersFirstLineText(3);
            firstLineTab3 = preferencesService.getFoldersFirstLineText(4);
            secondLineTab0 = preferencesService.getFoldersSecondLineText(1);
            secondLineTab1 = preferencesService.getFoldersSecondLineText(2);
            secondLineTab2 = preferencesService.getFoldersSecondLineText(3);
            secondLineTab3 = preferencesService.getFoldersSecondLineText(4);
            thirdLineTab0 = preferencesService.getFoldersThirdLineText(1);
            thirdLineTab1 = preferencesService.getFoldersThirdLineText(2);
            thirdLineTab2 = preferencesService.getFoldersThirdLineText(3);
            thirdLineTab3 = preferencesService.getFoldersThirdLineText(4);
            maxLinesTab0 = preferencesService.getFoldersMaxLines(1);
            maxLinesTab1 = preferencesService.getFoldersMaxLines(2);
            maxLinesTab2 = preferencesService.getFoldersMaxLines(3);
            maxLinesTab3 = preferencesService.getFoldersMaxLines(4);
            showIndexTab0 = preferencesService.isFoldersShowIndex(1);
            showIndexTab1 = preferencesService.isFoldersShowIndex(2);
            showIndexTab2 = preferencesService.isFoldersShowIndex(3);
            showIndexTab3 = preferencesService.isFoldersShowIndex(4);
            showImageTab0 = preferencesService.isFoldersShowImage(1);
            showImageTab1 = preferencesService.isFoldersShowImage(2);
            showImageTab2 = preferencesService.isFoldersShowImage(3);
            showImageTab3 = preferencesService.isFoldersShowImage(4);
            imageClickableTab0 = preferencesService.isFoldersImageClickable(1);
            imageClickableTab1 = preferencesService.isFoldersImageClickable(2);
            imageClickableTab2 = preferencesService.isFoldersImageClickable(3);
            imageClickableTab3 = preferencesService.isFoldersImageClickable(4);
            extendedTitleTab0 = preferencesService.isFoldersExtendedTitle(1);
            extendedTitleTab1 = preferencesService.isFoldersExtendedTitle(2);
            extendedTitleTab2 = preferencesService.isFoldersExtendedTitle(3);
            extendedTitleTab3 = preferencesService.isFoldersExtendedTitle(4);

            ((CheckBox) settingsList0.findViewById(R.id.show_index_checkbox)).setChecked(showIndexTab0);
            ((CheckBox) settingsList1.findViewById(R.id.show_index_checkbox)).setChecked(showIndexTab1);
            ((CheckBox) settingsList2.findViewById(R.id.show_index_checkbox)).setChecked(showIndexTab2);
            ((CheckBox) settingsList3.findViewById(R.id.show_index_checkbox)).setChecked(showIndexTab3);
            ((CheckBox) settingsList1.findViewById(R.id.show_image_checkbox)).setChecked(showImageTab1);
            ((CheckBox) settingsList2.findViewById(R.id.show_image_checkbox)).setChecked(showImageTab2);
            ((CheckBox) settingsList1.findViewById(R.id.image_clickable_checkbox)).setChecked(imageClickableTab1);
            ((CheckBox) settingsList2.findViewById(R.id.image_clickable_checkbox)).setChecked(imageClickableTab2);
            ((CheckBox) settingsList1.findViewById(R.id.extended_title_checkbox)).setChecked(extendedTitleTab1);
            ((CheckBox) settingsList2.findViewById(R.id.extended_title_checkbox)).setChecked(extendedTitleTab2);
            ((CheckBox) settingsList3.findViewById(R.id.extended_title_checkbox)).setChecked(extendedTitleTab3);
        } catch (Exception ignored) {

        }

        // Four page titles in the order of settingsList0 to settingsList3, that is list types 1 to
        // 4.
        pagerAdapter = new SettingsPagerAdapter(4,
                new String[]{
                        getString(R.string.small_list),
                        getString(R.string.medium_list),
                        getString(R.string.large_list),
                        getString(R.string.medium_grid)
                }
        );

        // Setting an adapter puts the pager back on its first page, which is why the MainService
        // connection selects the current page after calling setupViews.
        viewPager.setAdapter(pagerAdapter);

        // Refresh the tab colors when the page changes
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {
            }

            @Override
            public void onPageScrollStateChanged(int i) {
            }

            @Override
            public void onPageSelected(int position) {
                updateTabColors();
            }
        });

        /*
         * Retain Pages
         */
        try {
            // With four pages, a limit of 4 keeps every page attached, so the pre-inflated views
            // stay in the pager while the user swipes.
            viewPager.setOffscreenPageLimit(4);
        } catch (Exception ignored) {
        }
    }

    /**
     * Second link in the chain: bound from preferencesServiceConnection; once connected it
     * registers this activity as a listener and builds the pages.
     */
    ServiceConnection mainServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {

            try {
                // The cast succeeds only for MainService's own LocalBinder; any failure here
                // leaves mainServiceBound false.
                MainService.LocalBinder binder = (MainService.LocalBinder) service;
                mainService = binder.getService();
                mainServiceBound = true;
                mainService.addListener(ActivitySettingsListsFolders.this);
            } catch (Exception ignored) {
            }
            // Runs even if the cast or listener registration failed, since setupViews reads from
            // PreferencesService rather than MainService.
            setupViews();
            try {
                // Opens the page at the list type - 1, so a type of 1 to 4 selects pages 0 to 3.
                // For example, 3 opens the large-list page. Any exception here leaves the pager on
                // its current page.
                viewPager.setCurrentItem(mainService.getFoldersListType() - 1);
            } catch (Exception ignored) {
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            // Only the flag is cleared; the mainService reference is kept.
            mainServiceBound = false;
        }
    };

    /**
     * First link in the chain, bound from onResume; MainService is started and bound only after
     * this connects, so preferencesService is normally set before setupViews uses it.
     */
    ServiceConnection preferencesServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            try {
                // We've bound to PreferencesService, cast the IBinder and get
                // PreferencesService instance.
                PreferencesService.LocalBinder binder = (PreferencesService.LocalBinder) service;
                preferencesService = binder.getService();
                preferencesServiceBound = true;
            } catch (Exception ignored) {
            }
            try {
                // Runs even when getting PreferencesService failed, in which case setupViews later
                // loads nothing.
                serviceIntent = new Intent(getApplicationContext(), MainService.class);
                startForegroundService(serviceIntent);
                bindService(serviceIntent, mainServiceConnection, BIND_AUTO_CREATE);
            } catch (Exception ignored) {
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            preferencesServiceBound = false;
        }
    };

    @Override
    public void onBackPressed() {

        try {
            // Asks MainService to refresh its notification before leaving; a null service throws
            // and is swallowed, so back navigation still goes ahead.
            mainService.refreshNotification();
        } catch (Exception ignored) {
        }
        super.onBackPressed();
    }

    /*
     * To go back to parent activity.
     */
    public void backButtonClicked(View view) {
        try {
            // Same notification refresh as onBackPressed, then the activity finishes directly.
            mainService.refreshNotification();
        } catch (Exception ignored) {
        }
        finish();
    }

    public void applySettings() {

        try {
            // Re-reads every appearance value from shared preferences; the window style below is
            // reapplied on each call whether or not anything changed.
            theme = settings.getInt("theme", 0);
            themeColorLight = settings.getInt("theme_color_light", 0);
            themeColorDark = settings.getInt("theme_color_dark", 0);
            language = settings.getString("language", "system");
            appFont = settings.getInt("app_font", 0);
            appTextSize = settings.getInt("app_text_size", 100);
            dayStartTime = settings.getFloat("day_start_time", 8.0f);
            dayEndTime = settings.getFloat("day_end_time", 20.0f);
            amoledMode = settings.getBoolean("use_amoled_in_day_night_mode", false);
            // Reuses the backgroundIndex computed in onCreate; a change in the day or night times
            // is caught by the comparison below, not here.
            applyWindowStyle(this);

            // Recreate theme.
            if (savedTheme != theme
                    || savedThemeColorLight != themeColorLight
                    || savedAppFont != appFont
                    || !savedLanguage.equals(language)
                    || savedThemeColorDark != themeColorDark
                    || savedDayStartTime != dayStartTime
                    || savedAppTextSize != appTextSize
                    || savedDayEndTime != dayEndTime
                    || savedAmoledMode != amoledMode
            ) {
                // Example: if theme was 0 in onCreate and another screen stored 2, the comparison
                // sees 2 != 0, the snapshot takes 2 and the activity is recreated.
                savedTheme = theme;
                savedThemeColorLight = themeColorLight;
                savedThemeColorDark = themeColorDark;
                savedDayStartTime = dayStartTime;
                savedDayEndTime = dayEndTime;
                savedAmoledMode = amoledMode;
                savedAppFont = appFont;
                savedLanguage = language;
                savedAppTextSize = appTextSize;
                // Recreation runs onCreate again, which re-reads the preferences and applies them
                // before inflation; the services and pages are then set up again through the
                // normal chain.
                recreate();
            }
        } catch (Exception ignored) {
        }// do nothing.
    }

    public void applyWindowStyle(Activity activity) {

        try {
            // Status and navigation bar colors come from fixed color resources; only the
            // background depends on the auto theme result.
            Window window = activity.getWindow();
            // let the window draw the system bar backgrounds.
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(activity.getResources().getColor(R.color.topStatusBarColorMax));
            window.setNavigationBarColor(activity.getResources().getColor(R.color.bottomNavColorMax));
            window.setBackgroundDrawableResource(themeBackgrounds[backgroundIndex]);
        } catch (Exception ignored) {
        }
    }

    /**
     * Handler for the four tab views; the view id picks the pager page, and the resulting page
     * change calls updateTabColors.
     */
    public void tabLayoutClicked(View view) {
        try {
            if (view.getId() == R.id.tab_item_1) {
                viewPager.setCurrentItem(0);
            } else if (view.getId() == R.id.tab_item_2) {
                viewPager.setCurrentItem(1);
            } else if (view.getId() == R.id.tab_item_3) {
                viewPager.setCurrentItem(2);
            } else if (view.getId() == R.id.tab_item_4) {
                viewPager.setCurrentItem(3);
            }
        } catch (Exception ignored) {
        }
    }

    public void updateTabColors() {

        try {
            final TextView tabItem0 = findViewById(R.id.tab_item_1);
            final TextView tabItem1 = findViewById(R.id.tab_item_2);
            final TextView tabItem2 = findViewById(R.id.tab_item_3);
            final TextView tabItem3 = findViewById(R.id.tab_item_4);
            // The selected tab gets the selected text color and the bk21 background, the other
            // three get the normal color and bk22; a current item outside 0 to 3 changes nothing.
            if (viewPager.getCurrentItem() == 0) {
                tabItem0.setTextColor(getColor(R.color.tabLayoutSelectedTxtColor));
                tabItem1.setTextColor(getColor(R.color.tabLayoutTxtColor));
                tabItem2.setTextColor(getColor(R.color.tabLayoutTxtColor));
                tabItem3.setTextColor(getColor(R.color.tabLayoutTxtColor));

                tabItem0.setBackgroundResource(R.drawable.z_view_bk21);
                tabItem1.setBackgroundResource(R.drawable.z_view_bk22);
                tabItem2.setBackgroundResource(R.drawable.z_view_bk22);
                tabItem3.setBackgroundResource(R.drawable.z_view_bk22);

                // Makes the selected tab the parent's focused child, so a scrolling parent brings
                // it into view.
                tabItem0.getParent().requestChildFocus(tabItem0, tabItem0);
            } else if (viewPager.getCurrentItem() == 1) {
                tabItem1.setTextColor(getColor(R.color.tabLayoutSelectedTxtColor));
                tabItem0.setTextColor(getColor(R.color.tabLayoutTxtColor));
                tabItem2.setTextColor(getColor(R.color.tabLayoutTxtColor));
                tabItem3.setTextColor(getColor(R.color.tabLayoutTxtColor));

                tabItem1.setBackgroundResource(R.drawable.z_view_bk21);
                tabItem0.setBackgroundResource(R.drawable.z_view_bk22);
                tabItem2.setBackgroundResource(R.drawable.z_view_bk22);
                tabItem3.setBackgroundResource(R.drawable.z_view_bk22);

                tabItem1.getParent().requestChildFocus(tabItem1, tabItem1);
            } else if (viewPager.getCurrentItem() == 2) {
                tabItem2.setTextColor(getColor(R.color.tabLayoutSelectedTxtColor));
                tabItem0.setTextColor(getColor(R.color.tabLayoutTxtColor));
                tabItem1.setTextColor(getColor(R.color.tabLayoutTxtColor));
                tabItem3.setTextColor(getColor(R.color.tabLayoutTxtColor));

                tabItem2.setBackgroundResource(R.drawable.z_view_bk21);
                tabItem0.setBackgroundResource(R.drawable.z_view_bk22);
                tabItem1.setBackgroundResource(R.drawable.z_view_bk22);
                tabItem3.setBackgroundResource(R.drawable.z_view_bk22);

                tabItem2.getParent().requestChildFocus(tabItem2, tabItem2);
            } else if (viewPager.getCurrentItem() == 3) {
                tabItem3.setTextColor(getColor(R.color.tabLayoutSelectedTxtColor));
                tabItem0.setTextColor(getColor(R.color.tabLayoutTxtColor));
                tabItem1.setTextColor(getColor(R.color.tabLayoutTxtColor));
                tabItem2.setTextColor(getColor(R.color.tabLayoutTxtColor));

                tabItem3.setBackgroundResource(R.drawable.z_view_bk21);
                tabItem0.setBackgroundResource(R.drawable.z_view_bk22);
                tabItem1.setBackgroundResource(R.drawable.z_view_bk22);
                tabItem2.setBackgroundResource(R.drawable.z_view_bk22);

                tabItem3.getParent().requestChildFocus(tabItem3, tabItem3);
            }
        } catch (Exception ignored) {
        }
    }

    public String getFirstLine() {

        // Reads the stored value for the visible page from PreferencesService rather than from the
        // cached field; returns an empty string for any other page, which matches none of the
        // dialog options.
        if (viewPager.getCurrentItem() == 0)
            return preferencesService.getFoldersFirstLineText(1);
        else if (viewPager.getCurrentItem() == 1)
            return preferencesService.getFoldersFirstLineText(2);
        else if (viewPager.getCurrentItem() == 2)
            return preferencesService.getFoldersFirstLineText(3);
        else if (viewPager.getCurrentItem() == 3)
            return preferencesService.getFoldersFirstLineText(4);
        return "";
    }

    public String getSecondLine() {
        // Second-line counterpart of getFirstLine, with the same position-to-type mapping and
        // empty-string fallback.
        if (viewPager.getCurrentItem() == 0)
            return preferencesService.getFoldersSecondLineText(1);
        else if (viewPager.getCurrentItem() == 1)
            return preferencesService.getFoldersSecondLineText(2);
        else if (viewPager.getCurrentItem() == 2)
            return preferencesService.getFoldersSecondLineText(3);
        else if (viewPager.getCurrentItem() == 3)
            return preferencesService.getFoldersSecondLineText(4);
        return "";
    }

    public String getThirdLine() {
        // Third-line counterpart of getFirstLine, with the same position-to-type mapping and
        // empty-string fallback.
        if (viewPager.getCurrentItem() == 0)
            return preferencesService.getFoldersThirdLineText(1);
        else if (viewPager.getCurrentItem() == 1)
            return preferencesService.getFoldersThirdLineText(2);
        else if (viewPager.getCurrentItem() == 2)
            return preferencesService.getFoldersThirdLineText(3);
        else if (viewPager.getCurrentItem() == 3)
            return preferencesService.getFoldersThirdLineText(4);
        return "";
    }

    public void firstLineTextClicked(View view) {

        try {
            // A new chooser is inflated on each click, so no selection state carries over between
            // dialogs.
            final LinearLayout layout = (LinearLayout) LayoutInflater.from(this)
                    .inflate(R.layout.chooser_folders_list_first_line_text, null);
            final RadioGroup radioGroup = layout.findViewById(R.id.radio_group);
            // Pre-checks the option that matches the stored value; the options are treated as
            // children 0 and 2, and any other value leaves nothing checked.
            if (getFirstLine().equals("name")) {
                ((RadioButton) radioGroup.getChildAt(0)).setChecked(true);
            } else if (getFirstLine().equals("path")) {
                ((RadioButton) radioGroup.getChildAt(2)).setChecked(true);
            }
            // Attached after the pre-check, so setting the initial selection does not write it
            // back.
            radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
                    try {
                        if (checkedId == R.id.name) {
                            // Each selection is saved at once; the OK button only closes the
                            // dialog.
                            setFirstLine("name");
                        } else if (checkedId == R.id.path) {
                            setFirstLine("path");
                        }
                    } catch (Exception ignored) {
                    }
                }
            });
            final AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setView(layout);
            // Not cancelable, so the dialog closes only through OK.
            builder.setCancelable(false);
            builder.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    // Closing the dialog stores nothing; the choice was already saved by the radio
                    // listener.
                    dialog.cancel();

                }
            });
            builder.show();
        } catch (Exception ignored) {
        }// do nothing.
    }

    public void secondLineTextClicked(View view) {

        try {
            final LinearLayout layout = (LinearLayout) LayoutInflater.from(this)
                    .inflate(R.layout.chooser_folders_list_second_line_text, null);
            final RadioGroup radioGroup = layout.findViewById(R.id.radio_group);
            // Four options at children 0, 2, 4 and 6; for example, a stored value of duration
            // checks child 6.
            if (getSecondLine().equals("path")) {
                ((RadioButton) radioGroup.getChildAt(0)).setChecked(true);
            } else if (getSecondLine().equals("tracks_albums")) {
                ((RadioButton) radioGroup.getChildAt(2)).setChecked(true);
            } else if (getSecondLine().equals("tracks_albums_duration")) {
                ((RadioButton) radioGroup.getChildAt(4)).setChecked(true);
            } else if (getSecondLine().equals("duration")) {
                ((RadioButton) radioGroup.getChildAt(6)).setChecked(true);
            }
            radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
                    try {
                        // The radio ids map one-to-one to the same strings the pre-check compares
                        // against, so a saved choice is checked the next time the dialog opens.
                        if (checkedId == R.id.path) {
                            setSecondLine("path");
                        } else if (checkedId == R.id.tracks_albums) {
                            setSecondLine("tracks_albums");
                        } else if (checkedId == R.id.tracks_albums_duration) {
                            setSecondLine("tracks_albums_duration");
                        } else if (checkedId == R.id.duration) {
                            setSecondLine("duration");
                        }
                    } catch (Exception ignored) {
                    }
                }
            });
            final AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setView(layout);
            builder.setCancelable(false);
            builder.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.cancel();

                }
            });
            builder.show();
        } catch (Exception ignored) {
        }// do nothing.
    }

    public void thirdLineTextClicked(View view) {

        try {
            final LinearLayout layout = (LinearLayout) LayoutInflater.from(this)
                    .inflate(R.layout.chooser_folders_list_third_line_text, null);
            final RadioGroup radioGroup = layout.findViewById(R.id.radio_group);
            // The third line offers three options at children 0, 2 and 4; any other stored value
            // leaves nothing checked.
            if (getThirdLine().equals("tracks_albums")) {
                ((RadioButton) radioGroup.getChildAt(0)).setChecked(true);
            } else if (getThirdLine().equals("tracks_albums_duration")) {
                ((RadioButton) radioGroup.getChildAt(2)).setChecked(true);
            } else if (getThirdLine().equals("duration")) {
                ((RadioButton) radioGroup.getChildAt(4)).setChecked(true);
            }
            radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
                    try {
                        if (checkedId == R.id.tracks_albums) {
                            setThirdLine("tracks_albums");
                        } else if (checkedId == R.id.tracks_albums_duration) {
                            setThirdLine("tracks_albums_duration");
                        } else if (checkedId == R.id.duration) {
                            setThirdLine("duration");
                        }
                    } catch (Exception ignored) {
                    }
                }
            });
            final AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setView(layout);
            builder.setCancelable(false);
            builder.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.cancel();
                }
            });
            builder.show();
        } catch (Exception ignored) {
        }
    }

    public void setFirstLine(String firstLine) {

        try {
            // Updates the cached field and stores the value under type page + 1; for example, on
            // the large list page, position 2, the value is stored under type 3.
            if (viewPager.getCurrentItem() == 0) {
                firstLineTab0 = firstLine;
                preferencesService.setFoldersFirstLineText(1, firstLine);
            } else if (viewPager.getCurrentItem() == 1) {
                firstLineTab1 = firstLine;
                preferencesService.setFoldersFirstLineText(2, firstLine);
            } else if (viewPager.getCurrentItem() == 2) {
                firstLineTab2 = firstLine;
                preferencesService.setFoldersFirstLineText(3, firstLine);
            } else if (viewPager.getCurrentItem() == 3) {
                firstLineTab3 = firstLine;
                preferencesService.setFoldersFirstLineText(4, firstLine);
            }
        } catch (Exception ignored) {
        }
    }

    public void setSecondLine(String secondLine) {

        try {
            // Same page-to-type mapping as setFirstLine, applied to the second line.
            if (viewPager.getCurrentItem() == 0) {
                secondLineTab0 = secondLine;
                preferencesService.setFoldersSecondLineText(1, secondLine);
            } else if (viewPager.getCurrentItem() == 1) {
                secondLineTab1 = secondLine;
                preferencesService.setFoldersSecondLineText(2, secondLine);
            } else if (viewPager.getCurrentItem() == 2) {
                secondLineTab2 = secondLine;
                preferencesService.setFoldersSecondLineText(3, secondLine);
            } else if (viewPager.getCurrentItem() == 3) {
                secondLineTab3 = secondLine;
                preferencesService.setFoldersSecondLineText(4, secondLine);
            }
        } catch (Exception ignored) {
        }

    }

    public void setThirdLine(String thirdLine) {

        try {
            // Same page-to-type mapping as setFirstLine, applied to the third line.
            if (viewPager.getCurrentItem() == 0) {
                thirdLineTab0 = thirdLine;
                preferencesService.setFoldersThirdLineText(1, thirdLine);
            } else if (viewPager.getCurrentItem() == 1) {
                thirdLineTab1 = thirdLine;
                preferencesService.setFoldersThirdLineText(2, thirdLine);
            } else if (viewPager.getCurrentItem() == 2) {
                thirdLineTab2 = thirdLine;
                preferencesService.setFoldersThirdLineText(3, thirdLine);
            } else if (viewPager.getCurrentItem() == 3) {
                thirdLineTab3 = thirdLine;
                preferencesService.setFoldersThirdLineText(4, thirdLine);
            }
        } catch (Exception ignored) {
        }

    }

    public void maxLinesClicked(View view) {

        try {
            final LinearLayout layout = (LinearLayout) LayoutInflater.from(this)
                    .inflate(R.layout.chooser_max_lines_three, null);
            final RadioGroup radioGroup = layout.findViewById(R.id.radio_group);
            try {
                // Children 2 and 3 are hidden on page 0, and children 4 and 5 are shown only on
                // page 2. So page 0 offers one line, pages 1 and 3 offer up to two, and page 2
                // offers up to three.
                radioGroup.getChildAt(2).setVisibility((viewPager.getCurrentItem() == 0) ? View.GONE : View.VISIBLE);
                radioGroup.getChildAt(3).setVisibility((viewPager.getCurrentItem() == 0) ? View.GONE : View.VISIBLE);
                radioGroup.getChildAt(4).setVisibility((viewPager.getCurrentItem() == 2) ? View.VISIBLE : View.GONE);
                radioGroup.getChildAt(5).setVisibility((viewPager.getCurrentItem() == 2) ? View.VISIBLE : View.GONE);
            } catch (Exception ignored) {
            }
            // Maps a count to its button as (count - 1) * 2, so 1 checks child 0 and 3 checks
            // child 4; a count of 0 gives index -2, for which getChildAt returns null, and the
            // exception is caught here so the dialog still opens.
            try {
                ((RadioButton) radioGroup.getChildAt((getMaxLines() - 1) * 2)).setChecked(true);
            } catch (Exception ignored) {
            }
            radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
                    try {
                        // checkedId is the RadioButton selected
                        if (checkedId == R.id.one) {
                            // Only the one, two and three buttons are handled; any other id leaves
                            // the stored value unchanged.
                            setMaxLines(1);
                        } else if (checkedId == R.id.two) {
                            setMaxLines(2);
                        } else if (checkedId == R.id.three) {
                            setMaxLines(3);
                        }
                    } catch (Exception ignored) {
                    }
                }
            });
            final AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setView(layout);
            builder.setCancelable(false);
            builder.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.cancel();

                }
            });
            builder.show();
        } catch (Exception ignored) {
        }
    }

    public int getMaxLines() {
        // Returns 0 for a page outside 0 to 3; throws if preferencesService is null, which
        // maxLinesClicked's inner try absorbs.
        if (viewPager.getCurrentItem() == 0)
            return preferencesService.getFoldersMaxLines(1);
        else if (viewPager.getCurrentItem() == 1)
            return preferencesService.getFoldersMaxLines(2);
        else if (viewPager.getCurrentItem() == 2)
            return preferencesService.getFoldersMaxLines(3);
        else if (viewPager.getCurrentItem() == 3)
            return preferencesService.getFoldersMaxLines(4);
        return 0;
    }

    public void setMaxLines(int maxLines) {
        try {
            // Stores under type page + 1; for example, choosing two lines on the medium grid page,
            // position 3, stores 2 for type 4.
            if (viewPager.getCurrentItem() == 0) {
                maxLinesTab0 = maxLines;
                preferencesService.setFoldersMaxLines(1, maxLines);
            } else if (viewPager.getCurrentItem() == 1) {
                maxLinesTab1 = maxLines;
                preferencesService.setFoldersMaxLines(2, maxLines);
            } else if (viewPager.getCurrentItem() == 2) {
                maxLinesTab2 = maxLines;
                preferencesService.setFoldersMaxLines(3, maxLines);
            } else if (viewPager.getCurrentItem() == 3) {
                maxLinesTab3 = maxLines;
                preferencesService.setFoldersMaxLines(4, maxLines);
            }
        } catch (Exception ignored) {
        }
    }


    public void showIndexClicked(View view) {
        try {
            // Flips the cached flag, stores it for type page + 1, then mirrors it into that page's
            // checkbox; if the page's layout has no such checkbox, the lookup gives null and the
            // exception comes after the value is already stored.
            if (viewPager.getCurrentItem() == 0) {
                showIndexTab0 = !showIndexTab0;
                preferencesService.setFoldersShowIndex(1, showIndexTab0);
                ((CheckBox) settingsList0.findViewById(R.id.show_index_checkbox)).setChecked(showIndexTab0);
            } else if (viewPager.getCurrentItem() == 1) {
                showIndexTab1 = !showIndexTab1;
                preferencesService.setFoldersShowIndex(2, showIndexTab1);
                ((CheckBox) settingsList1.findViewById(R.id.show_index_checkbox)).setChecked(showIndexTab1);
            } else if (viewPager.getCurrentItem() == 2) {
                showIndexTab2 = !showIndexTab2;
                preferencesService.setFoldersShowIndex(3, showIndexTab2);
                ((CheckBox) settingsList2.findViewById(R.id.show_index_checkbox)).setChecked(showIndexTab2);
            } else if (viewPager.getCurrentItem() == 3) {
                showIndexTab3 = !showIndexTab3;
                preferencesService.setFoldersShowIndex(4, showIndexTab3);
                ((CheckBox) settingsList3.findViewById(R.id.show_index_checkbox)).setChecked(showIndexTab3);
            }
        } catch (Exception ignored) {
        }
    }

    public void showImageClicked(View view) {
        try {
            // Same flip, store and mirror sequence for the image flag; setupViews pre-fills this
            // checkbox only on pages 1 and 2.
            if (viewPager.getCurrentItem() == 0) {
                showImageTab0 = !showImageTab0;
                preferencesService.setFoldersShowImage(1, showImageTab0);
                ((CheckBox) settingsList0.findViewById(R.id.show_image_checkbox)).setChecked(showImageTab0);
            } else if (viewPager.getCurrentItem() == 1) {
                showImageTab1 = !showImageTab1;
                preferencesService.setFoldersShowImage(2, showImageTab1);
                ((CheckBox) settingsList1.findViewById(R.id.show_image_checkbox)).setChecked(showImageTab1);
            } else if (viewPager.getCurrentItem() == 2) {
                showImageTab2 = !showImageTab2;
                preferencesService.setFoldersShowImage(3, showImageTab2);
                ((CheckBox) settingsList2.findViewById(R.id.show_image_checkbox)).setChecked(showImageTab2);
            } else if (viewPager.getCurrentItem() == 3) {
                showImageTab3 = !showImageTab3;
                preferencesService.setFoldersShowImage(4, showImageTab3);
                ((CheckBox) settingsList3.findViewById(R.id.show_image_checkbox)).setChecked(showImageTab3);
            }
        } catch (Exception ignored) {
        }
    }

    public void imageClickableClicked(View view) {
        try {
            // Image-clickable counterpart of the same sequence; like the image flag, it is
            // pre-filled only on pages 1 and 2.
            if (viewPager.getCurrentItem() == 0) {
                imageClickableTab0 = !imageClickableTab0;
                preferencesService.setFoldersImageClickable(1, imageClickableTab0);
                ((CheckBox) settingsList0.findViewById(R.id.image_clickable_checkbox)).setChecked(imageClickableTab0);
            } else if (viewPager.getCurrentItem() == 1) {
                imageClickableTab1 = !imageClickableTab1;
                preferencesService.setFoldersImageClickable(2, imageClickableTab1);
                ((CheckBox) settingsList1.findViewById(R.id.image_clickable_checkbox)).setChecked(imageClickableTab1);
            } else if (viewPager.getCurrentItem() == 2) {
                imageClickableTab2 = !imageClickableTab2;
                preferencesService.setFoldersImageClickable(3, imageClickableTab2);
                ((CheckBox) settingsList2.findViewById(R.id.image_clickable_checkbox)).setChecked(imageClickableTab2);
            } else if (viewPager.getCurrentItem() == 3) {
                imageClickableTab3 = !imageClickableTab3;
                preferencesService.setFoldersImageClickable(4, imageClickableTab3);
                ((CheckBox) settingsList3.findViewById(R.id.image_clickable_checkbox)).setChecked(imageClickableTab3);
            }
        } catch (Exception ignored) {
        }
    }

    public void extendedTitleClicked(View view) {
        try {
            // Extended-title counterpart of the same sequence; setupViews pre-fills it on pages 1,
            // 2 and 3.
            if (viewPager.getCurrentItem() == 0) {
                extendedTitleTab0 = !extendedTitleTab0;
                preferencesService.setFoldersExtendedTitle(1, extendedTitleTab0);
                ((CheckBox) settingsList0.findViewById(R.id.extended_title_checkbox)).setChecked(extendedTitleTab0);
            } else if (viewPager.getCurrentItem() == 1) {
                extendedTitleTab1 = !extendedTitleTab1;
                preferencesService.setFoldersExtendedTitle(2, extendedTitleTab1);
                ((CheckBox) settingsList1.findViewById(R.id.extended_title_checkbox)).setChecked(extendedTitleTab1);
            } else if (viewPager.getCurrentItem() == 2) {
                extendedTitleTab2 = !extendedTitleTab2;
                preferencesService.setFoldersExtendedTitle(3, extendedTitleTab2);
                ((CheckBox) settingsList2.findViewById(R.id.extended_title_checkbox)).setChecked(extendedTitleTab2);
            } else if (viewPager.getCurrentItem() == 3) {
                extendedTitleTab3 = !extendedTitleTab3;
                preferencesService.setFoldersExtendedTitle(4, extendedTitleTab3);
                ((CheckBox) settingsList3.findViewById(R.id.extended_title_checkbox)).setChecked(extendedTitleTab3);
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Serves the four pre-inflated page views instead of creating new ones, so each page keeps its
     * control state across instantiations.
     */
    public class SettingsPagerAdapter extends PagerAdapter {
        /**
         * Set to 4 by setupViews, matching the four views getPageView can return.
         */
        int pageCount;
        String[] pageTitles;

        public SettingsPagerAdapter(int pageCount, String[] pageTitles) {
            this.pageCount = pageCount;
            this.pageTitles = pageTitles;
        }

        @Override
        public int getCount() {
            return pageCount;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Each page's key object is the view itself, so an identity comparison is enough.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Returns the same view instance for a position every time; it is inserted at index 0
            // of the pager and handed back as its own key.
            View pageView = getPageView(position);
            ((ViewPager) container).addView(pageView, 0);
            return pageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            ((ViewPager) container).removeView((View) object);
        }

        // Helper method to return the corresponding view for each tab page
        public View getPageView(int position) {
            // Positions 0 to 3 match settingsList0 to settingsList3; any other position gives
            // null.
            if (position == 0) {
                return settingsList0;
            } else if (position == 1) {
                return settingsList1;
            } else if (position == 2) {
                return settingsList2;
            } else if (position == 3) {
                return settingsList3;
            }
            return null;
        }
    }
}
