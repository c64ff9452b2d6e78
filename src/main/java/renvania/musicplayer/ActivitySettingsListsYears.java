/*
 * Shows the settings for four styles of year list, one pager page each, and writes each change the
 * user makes straight to a bound preferences service. On resume the activity starts and binds the
 * preferences service, whose connection callback then starts and binds the main service; that
 * second callback registers this activity as a playlist listener, fills the pages from the
 * preferences service through setupViews and opens the page for the stored list type. Tab clicks
 * and swipes keep the pager and the tab colours in step, and the click handlers toggle a checkbox
 * or open a chooser dialog for whichever page is current. Appearance settings come from shared
 * preferences, and if they change while the screen is paused the activity is recreated.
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
 * Settings screen for the four year list styles, one pager page per style. Pages 0 to 3 map to the
 * service's years settings for layouts 1 to 4 everywhere in this class.
 */
public class ActivitySettingsListsYears extends BaseActivity implements PlaylistListener {

    /**
     * Serves the four page views that onCreate inflated once, so swiping back to a page shows the
     * same view with its checkbox states intact rather than a fresh inflation.
     */
    public class SettingsPagerAdapter extends PagerAdapter {

        /**
         * Page count given by setupViews, which passes 4; getPageView has views only for positions
         * 0 to 3, so a larger count would hand the pager a null view.
         */
        int count;
        String[] titles;

        public SettingsPagerAdapter(int count, String[] titles) {
            this.count = count;
            this.titles = titles;
        }

        @Override
        public int getCount() {
            return count;
        }

        /**
         * instantiateItem returns the page view itself as the page key, so a plain identity check
         * is enough to match a view to its key.
         */
        @Override
        public boolean isViewFromObject(View view, Object object) { return view == (View) object; }

        /**
         * The same LinearLayout instance is added each time a page is shown. It must not already
         * have a parent here, which relies on destroyItem having removed it.
         */
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // For positions 0 to 3 this is one of the four layouts held by the activity; any other
            // position gives null, which the count of 4 keeps from happening.
            View v = getPageView(position);
            ((ViewPager) container).addView(v, 0);
            return v;
        }

        // Removes the page view from the pager
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            ((ViewPager) container).removeView((View) object);
        }

        /**
         * Maps a pager position to its pre-inflated layout, position 0 to settingsListLayout1 up
         * to position 3 to settingsListLayout4.
         */
        public View getPageView(int position) {

            if (position == 0) return settingsListLayout1;
            else if (position == 1) return settingsListLayout2;
            else if (position == 2) return settingsListLayout3;
            else if (position == 3) return settingsListLayout4;
            else return null;
        }
    }

    /**
     * Built anew on every call to setupViews, that is each time the main service connects.
     */
    SettingsPagerAdapter pagerAdapter;

    // Settings...
    SharedPreferences settings;

    ViewPager viewPager;

    LinearLayout rootLayout;
    LinearLayout headerLayout;

    /**
     * Inflated in onCreate with no parent so the pager adapter can add and remove them; setupViews
     * and the click handlers find their checkboxes by id inside these views.
     */
    LinearLayout settingsListLayout1;
    LinearLayout settingsListLayout2;
    LinearLayout settingsListLayout3;
    LinearLayout settingsListLayout4;

    /**
     * Per-page copies of the years settings, suffix 1 to 4 for pages 0 to 3, filled in setupViews
     * and updated by the setters. The dialogs read the current value back from the preferences
     * service, not from these fields.
     */
    String firstLineTextList1;
    String firstLineTextList2;
    String firstLineTextList3;
    String firstLineTextList4;

    /**
     * Line counts stored as 1, 2 or 3 by setMaxLines; maxLinesClicked turns the stored value into
     * a radio child index.
     */
    int maxLinesList1;
    int maxLinesList2;
    int maxLinesList3;
    int maxLinesList4;

    String secondLineTextList1;
    String secondLineTextList2;
    String secondLineTextList3;
    String secondLineTextList4;

    String thirdLineTextList1;
    String thirdLineTextList2;
    String thirdLineTextList3;
    String thirdLineTextList4;

    /**
     * The click handlers flip these flags and persist the flipped value, so each flag must match
     * the stored setting or a click would store the value it already had.
     */
    boolean showIndexList1;
    boolean showIndexList2;
    boolean showIndexList3;
    boolean showIndexList4;

    boolean showImageList1;
    boolean showImageList2;
    boolean showImageList3;
    boolean showImageList4;

    boolean imageClickableList1;
    boolean imageClickableList2;
    boolean imageClickableList3;
    boolean imageClickableList4;

    boolean extendedTitleList1;
    boolean extendedTitleList2;
    boolean extendedTitleList3;
    boolean extendedTitleList4;

    /**
     * Created in onCreate and used only for the four page layouts; the chooser dialogs get their
     * own inflater.
     */
    LayoutInflater layoutInflater;

    /**
     * Set true inside the connection callbacks once the binder cast succeeds and false on
     * disconnect or in onDestroy. The main flag also decides in onResume whether the service chain
     * is started again.
     */
    boolean mainServiceBound = false;
    boolean preferencesServiceBound = false;
    /**
     * Stays null until the main service connects, so calls made on it before then throw and are
     * swallowed by the surrounding catch blocks.
     */
    MainService mainService;
    PreferencesService preferencesService;

    // Settings...
    int theme = 0;
    /**
     * Each applied value records what was in force when onCreate last ran; reloadSettings compares
     * the freshly read value with it to decide whether the activity must be recreated.
     */
    int appliedTheme = 0;
    int backgroundIndex = 0;

    int lightThemeColor = 0;
    int appliedLightThemeColor = 0;
    int darkThemeColor = 0;
    int appliedDarkThemeColor = 0;

    /**
     * Indexed by backgroundIndex, which MediaUtils.applyAutoTheme returns in onCreate;
     * applyWindowStyle uses the entry as the window background.
     */
    int[] backgroundDrawables = new int[]{
            R.drawable.z_bk_1,
            R.drawable.z_bk_2,
            R.drawable.z_bk_3
    };

    String language;
    String appliedLanguage;

    int appFont;
    int appliedAppFont;

    int appTextSize;
    int appliedTextSize;

    float dayStartTime;
    float appliedDayStartTime;

    float dayEndTime;
    float appliedDayEndTime;

    boolean useAmoled;
    boolean appliedUseAmoled;

    // Services...
    Intent mainServiceIntent;
    /**
     * Kept so the same intents can be used to start and bind each service.
     */
    Intent preferencesServiceIntent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // The theme, locale, font and text size are applied before super.onCreate and
        // setContentView so the layout inflates with them. If reading or applying fails, the
        // exception is swallowed and fields keep their defaults, for example backgroundIndex stays
        // 0.
        try {

            // Settings...
            settings = getApplicationContext().getSharedPreferences("my_settings", Context.MODE_PRIVATE);

            // Each value is copied into its applied counterpart so the first reloadSettings call,
            // from onResume, finds nothing changed and does not recreate.
            language = settings.getString("language", "system");
            appliedLanguage = language;

            appFont = settings.getInt("app_font", 0);
            appliedAppFont = appFont;

            appTextSize = settings.getInt("app_text_size", 100);
            appliedTextSize = appTextSize;

            theme = settings.getInt("theme", 0);
            appliedTheme = theme;

            lightThemeColor = settings.getInt("theme_color_light", 0);
            appliedLightThemeColor = lightThemeColor;

            darkThemeColor = settings.getInt("theme_color_dark", 0);
            appliedDarkThemeColor = darkThemeColor;

            dayStartTime = settings.getFloat("day_start_time", 8f);
            appliedDayStartTime = dayStartTime;

            dayEndTime = settings.getFloat("day_end_time", 20f);
            appliedDayEndTime = dayEndTime;

            useAmoled = settings.getBoolean("use_amoled_in_day_night_mode", false);
            appliedUseAmoled = useAmoled;

            // Apply properties...
            backgroundIndex = MediaUtils.applyAutoTheme(this, theme,
                    dayStartTime, dayEndTime, lightThemeColor, darkThemeColor, useAmoled);
            MediaUtils.setAppLocale(this, language);
            MediaUtils.applyFontStyle(this, appFont);
            MediaUtils.applyTextSizeStyle(this, appTextSize);

        } catch (Exception ignored) {
        }

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings_lists_years);

        // Load components...
        rootLayout = findViewById(R.id.root);
        headerLayout = findViewById(R.id.header);

        // The four page layouts are inflated here, before any service connects, so setupViews can
        // set their checkboxes as soon as the preferences arrive.
        layoutInflater = LayoutInflater.from(this);

        settingsListLayout1 = (LinearLayout) layoutInflater.inflate(R.layout.layout_settings_list1, null);
        settingsListLayout2 = (LinearLayout) layoutInflater.inflate(R.layout.layout_settings_list2, null);
        settingsListLayout3 = (LinearLayout) layoutInflater.inflate(R.layout.layout_settings_list3, null);
        settingsListLayout4 = (LinearLayout) layoutInflater.inflate(R.layout.layout_settings_list4, null);

        // The pager gets no adapter here; setupViews sets one after the main service connects, so
        // until then the pager shows no pages.
        viewPager = (ViewPager) findViewById(R.id.viewpager);
    }

    /**
     * Part of the playlist listener contract; a change to shuffle closes this screen, while
     * repeat, loop and sort changes are ignored.
     */
    @Override
    public void onShuffleChanged(boolean value) { finish(); }
    @Override
    public void onRepeatChanged(boolean value) {}
    @Override
    public void onLoopChanged(boolean value) {}
    @Override
    public void onSortChanged(String value) {}

    @Override
    public void onBackPressed() {

        // Asks the main service to refresh its notification before leaving; if the service never
        // connected, mainService is null and the exception is ignored so back still works.
        try {
            mainService.refreshNotification();
        } catch (Exception ignored) { }

        super.onBackPressed();
    }

    @Override
    public void onDestroy() {

        try {

            // Each service is unbound on its own, even if the main connection was never made.
            if (mainServiceBound) {

                // Guarded by the flag because mainService is only set once the connection callback
                // ran; unbinding itself is tried regardless and any failure is swallowed.
                mainService.removeListener(this);
            }
            unbindService(mainServiceConnection);
            mainServiceBound = false;
        } catch (Exception ignored) { }

        try {
            // Unbound in its own try so a failure while unbinding the main service cannot stop
            // this one being released.
            unbindService(preferencesServiceConnection);
            preferencesServiceBound = false;
        } catch (Exception ignored) { }

        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {

        // Replaces the stored intent so later getIntent calls see the newest one rather than the
        // intent that first created the activity.
        try {
            setIntent(intent);
        } catch (Exception ignored) {}

        super.onNewIntent(intent);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {

        // Do it first!
        try {
            // The chain starts with the preferences service; its connection callback starts and
            // binds the main service. While the main service is not yet bound, each resume starts
            // and binds the preferences service again.
            if (!mainServiceBound) {

                preferencesServiceIntent = new Intent(this, PreferencesService.class);
                // Started as a foreground service before binding, so it runs independently of this
                // binding; the bind then delivers the local binder to
                // preferencesServiceConnection.
                startForegroundService(preferencesServiceIntent);

                bindService(preferencesServiceIntent, preferencesServiceConnection, Context.BIND_AUTO_CREATE);
            }
        } catch (Exception ignored) { }

        // Runs after the binding request so a pending recreate does not stop the services being
        // requested first.
        reloadSettings();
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

    // Methods
    public void reloadSettings() {

        // Re-reads the appearance keys that onCreate read, applies the window colours and
        // background, and recreates the activity when any value differs from what was applied.
        // Example: another screen changes theme from 0 to 1, so on resume appliedTheme 0 differs
        // from 1 and the activity is rebuilt.
        try {

            theme = settings.getInt("theme", 0);
            lightThemeColor = settings.getInt("theme_color_light", 0);
            darkThemeColor = settings.getInt("theme_color_dark", 0);
            language = settings.getString("language", "system");
            appFont = settings.getInt("app_font", 0);
            appTextSize = settings.getInt("app_text_size", 100);
            dayStartTime = settings.getFloat("day_start_time", 8f);
            dayEndTime = settings.getFloat("day_end_time", 20f);
            useAmoled = settings.getBoolean("use_amoled_in_day_night_mode", false);

            // Runs on every resume, changed or not, using the backgroundIndex computed in the
            // latest onCreate; reloadSettings does not recompute that index.
            applyWindowStyle(this);

            // Floats are compared with != directly; they come straight from stored values, so an
            // unchanged setting reads back the same.
            if (appliedTheme != theme || appliedLightThemeColor != lightThemeColor ||
                    appliedAppFont != appFont || (!appliedLanguage.equals(language)) ||
                    appliedDarkThemeColor != darkThemeColor || appliedDayStartTime != dayStartTime ||
                    appliedTextSize != appTextSize ||
                    appliedDayEndTime != dayEndTime || appliedUseAmoled != useAmoled) {

                // The applied values are updated before recreate, though the new instance reads
                // everything again in its own onCreate.
                appliedTheme = theme;
                appliedLightThemeColor = lightThemeColor;
                appliedDarkThemeColor = darkThemeColor;
                appliedDayStartTime = dayStartTime;
                appliedDayEndTime = dayEndTime;
                appliedUseAmoled = useAmoled;

                appliedAppFont = appFont;
                appliedLanguage = language;

                appliedTextSize = appTextSize;

                // Recreating reruns onCreate, where the new theme, locale, font and text size take
                // effect before the layout inflates.
                recreate();
            }

        } catch (Exception ignored) { }
    }

    // Service connections
    ServiceConnection mainServiceConnection = new ServiceConnection() {

        // Runs on the main thread after bindService in preferencesServiceConnection. By then
        // preferencesService is set, which setupViews relies on to read the page settings.
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {

            try {
                // The binder is cast to the service's local binder, which works only because the
                // service runs in this process.
                MainService.LocalBinder binder = (MainService.LocalBinder) service;
                ActivitySettingsListsYears.this.mainService = binder.getService();
                ActivitySettingsListsYears.this.mainServiceBound = true;
                // Registers this activity for the PlaylistListener events handled above. It is
                // removed again in onDestroy.
                ActivitySettingsListsYears.this.mainService.addListener(ActivitySettingsListsYears.this);
            } catch (Exception ignored) { }

            // Runs outside the try above, so the pages are set up from the preferences service
            // even if the main service cast or listener registration failed.
            setupViews();
            try {
                // The stored list type is a 1-based page number. A value of 1 opens page 0 and 4
                // opens page 3. ViewPager clamps values outside the page range.
                ActivitySettingsListsYears.this.viewPager.setCurrentItem(ActivitySettingsListsYears.this.mainService.getYearsListType() - 1);
            } catch (Exception e) { }
        }

        // Only clears the flag; the mainService reference is left as it was.
        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            ActivitySettingsListsYears.this.mainServiceBound = false;
        }
    };

    ServiceConnection preferencesServiceConnection = new ServiceConnection() {

        // First link in the chain begun by onResume: keeps the preferences service and only then
        // starts and binds the main service.
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {

            try {
                PreferencesService.LocalBinder binder = (PreferencesService.LocalBinder) service;
                ActivitySettingsListsYears.this.preferencesService = binder.getService();
                ActivitySettingsListsYears.this.preferencesServiceBound = true;
            } catch (Exception ignored) {}

            // Start main service...
            try {

                // Uses the application context for the intent, while binding still goes through
                // this activity so onDestroy's unbind matches it.
                mainServiceIntent = new Intent(getApplicationContext(), MainService.class);
                startForegroundService(mainServiceIntent);
                bindService(mainServiceIntent, mainServiceConnection, Context.BIND_AUTO_CREATE);
            } catch (Exception ignored) {}
        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            ActivitySettingsListsYears.this.preferencesServiceBound = false;
        }
    };

    /**
     * Reads all years settings for layouts 1 to 4, pushes the boolean ones into the page
     * checkboxes, then installs the adapter and page listener. It must run after
     * preferencesService is set; if it is null, the reads throw and are skipped, but the adapter
     * is still installed.
     */
    public void setupViews() {

        try {

            // Numbers 1 to 4 passed to the service stand for pages 0 to 3.
            firstLineTextList1 = preferencesService.getYearsFirstLineText(1);
            firstLineTextList2 = preferencesService.getYearsFirstLineText(2);
            firstLineTextList3 = preferencesService.getYearsFirstLineText(3);
            firstLineTextList4 = preferencesService.getYearsFirstLineText(4);

            secondLineTextList1 = preferencesService.getYearsSecondLineText(1);
            secondLineTextList2 = preferencesService.getYearsSecondLineText(2);
            secondLineTextList3 = preferencesService.getYearsSecondLineText(3);
            secondLineTextList4 = preferencesService.getYearsSecondLineText(4);

            thirdLineTextList1 = preferencesService.getYearsThirdLineText(1);
            thirdLineTextList2 = preferencesService.getYearsThirdLineText(2);
            thirdLineTextList3 = preferencesService.getYearsThirdLineText(3);
            thirdLineTextList4 = preferencesService.getYearsThirdLineText(4);

            maxLinesList1 = preferencesService.getYearsMaxLines(1);
            maxLinesList2 = preferencesService.getYearsMaxLines(2);
            maxLinesList3 = preferencesService.getYearsMaxLines(3);
            maxLinesList4 = preferencesService.getYearsMaxLines(4);

            showIndexList1 = preferencesService.isYearsShowIndex(1);
            showIndexList2 = preferencesService.isYearsShowIndex(2);
            showIndexList3 = preferencesService.isYearsShowIndex(3);
            showIndexList4 = preferencesService.isYearsShowIndex(4);

            showImageList1 = preferencesService.isYearsShowImage(1);
            showImageList2 = preferencesService.isYearsShowImage(2);
            showImageList3 = preferencesService.isYearsShowImage(3);
            showImageList4 = preferencesService.isYearsShowImage(4);

            imageClickableList1 = preferencesService.isYearsImageClickable(1);
            imageClickableList2 = preferencesService.isYearsImageClickable(2);
            imageClickableList3 = preferencesService.isYearsImageClickable(3);
            imageClickableList4 = preferencesService.isYearsImageClickable(4);

            extendedTitleList1 = preferencesService.isYearsExtendedTitle(1);
            extendedTitleList2 = preferencesService.isYearsExtendedTitle(2);
            extendedTitleList3 = preferencesService.isYearsExtendedTitle(3);
            // Next the checkboxes are set: show index on all four pages, show image and image
            // clickable on pages 1 and 2, and extended title on pages 1 to 3. Other flags are read
            // but not shown in a checkbox here.
            extendedTitleList4 = preferencesService.isYearsExtendedTitle(4);

            ((CheckBox) ActivitySettingsListsYears.this.settingsListLayout1.findViewById(R.id.show_index_checkbox)).setChecked(showIndexList1);
            ((CheckBox) ActivitySettingsListsYears.this.settingsListLayout2.findViewById(R.id.show_index_checkbox)).setChecked(showIndexList2);
            ((CheckBox) ActivitySettingsListsYears.this.settingsListLayout3.findViewById(R.id.show_index_checkbox)).setChecked(showIndexList3);
            ((CheckBox) ActivitySettingsListsYears.this.settingsListLayout4.findViewById(R.id.show_index_checkbox)).setChecked(showIndexList4);

            ((CheckBox) ActivitySettingsListsYears.this.settingsListLayout2.findViewById(R.id.show_image_checkbox)).setChecked(showImageList2);
            ((CheckBox) ActivitySettingsListsYears.this.settingsListLayout3.findViewById(R.id.show_image_checkbox)).setChecked(showImageList3);

            ((CheckBox) ActivitySettingsListsYears.this.settingsListLayout2.findViewById(R.id.image_clickable_checkbox)).setChecked(imageClickableList2);
            ((CheckBox) ActivitySettingsListsYears.this.settingsListLayout3.findViewById(R.id.image_clickable_checkbox)).setChecked(imageClickableList3);

            ((CheckBox) ActivitySettingsListsYears.this.settingsListLayout2.findViewById(R.id.extended_title_checkbox)).setChecked(extendedTitleList2);
            ((CheckBox) ActivitySettingsListsYears.this.settingsListLayout3.findViewById(R.id.extended_title_checkbox)).setChecked(extendedTitleList3);
            ((CheckBox) ActivitySettingsListsYears.this.settingsListLayout4.findViewById(R.id.extended_title_checkbox)).setChecked(extendedTitleList4);

        } catch (Exception ignored) {}

        // The title strings follow page order: small list, medium list, large list, medium grid.
        pagerAdapter = new SettingsPagerAdapter(4, new String[] { getString(R.string.small_list),
                getString(R.string.medium_list), getString(R.string.large_list), getString(R.string.medium_grid) });
        // Setting the adapter makes the pager ask for the pages through instantiateItem;
        // setCurrentItem in the main connection callback then moves to the stored page.
        viewPager.setAdapter(pagerAdapter);
        // The page listener recolours the tabs through onPageSelected. The other two methods do
        // nothing.
        ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(final int position) {
                updateTabColors();
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

            @Override
            public void onPageScrollStateChanged(int state) {}
        };
        // Only page selection matters here; scroll progress and scroll state changes are not used.
        viewPager.addOnPageChangeListener(pageChangeListener);
        try {
            // With four pages and a limit of 4, every page lies within the limit of the current
            // one, so the pager keeps all four views attached and destroyItem is not needed while
            // swiping.
            viewPager.setOffscreenPageLimit(4);
        } catch (Exception ignored) {
        }
    }

    /**
     * Paints the status and navigation bars and sets the window background from
     * backgroundDrawables. Any failure is swallowed, and steps before the failing one keep their
     * effect.
     */
    public void applyWindowStyle(Activity activity) {

        try {

            Window window = activity.getWindow();

            // System bar colours set below only take effect while the window draws the bar
            // backgrounds itself, which this flag turns on.
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

            window.setStatusBarColor(activity.getResources().getColor(R.color.topStatusBarColorMax));
            window.setNavigationBarColor(activity.getResources().getColor(R.color.bottomNavColorMax));

            // An index outside 0 to 2 throws here, leaving the bar colours set but the background
            // unchanged.
            window.setBackgroundDrawableResource(backgroundDrawables[backgroundIndex]);
        } catch (Exception ignored) { }
    }

    /**
     * Handler for the header back view, doing the same as onBackPressed: refresh the notification
     * if possible, then finish.
     */
    public void backButtonClicked(View view) {

        try {
            mainService.refreshNotification();
        } catch (Exception ignored) { }

        this.finish();
    }

    /**
     * Marks the tab for the current page with the selected text colour and background and gives
     * the other three the plain colour and background. A current item outside 0 to 3 leaves all
     * tabs as they were.
     */
    public void updateTabColors() {

        try {
            TextView tabItem1 = findViewById(R.id.tab_item_1);
            TextView tabItem2 = findViewById(R.id.tab_item_2);
            TextView tabItem3 = findViewById(R.id.tab_item_3);
            TextView tabItem4 = findViewById(R.id.tab_item_4);
            if (viewPager.getCurrentItem() == 0) {
                tabItem1.setTextColor(getColor(R.color.tabLayoutSelectedTxtColor));
                tabItem2.setTextColor(getColor(R.color.tabLayoutTxtColor));
                tabItem3.setTextColor(getColor(R.color.tabLayoutTxtColor));
                tabItem4.setTextColor(getColor(R.color.tabLayoutTxtColor));
                tabItem1.setBackgroundResource(R.drawable.z_view_bk21);
                tabItem2.setBackgroundResource(R.drawable.z_view_bk22);
                tabItem3.setBackgroundResource(R.drawable.z_view_bk22);
                tabItem4.setBackgroundResource(R.drawable.z_view_bk22);
                // Tells the tab's parent that this tab is the focused child, after its colours are
                // set.
                tabItem1.getParent().requestChildFocus(tabItem1, tabItem1);
            } else if (viewPager.getCurrentItem() == 1) {
                tabItem2.setTextColor(getColor(R.color.tabLayoutSelectedTxtColor));
                tabItem1.setTextColor(getColor(R.color.tabLayoutTxtColor));
                tabItem3.setTextColor(getColor(R.color.tabLayoutTxtColor));
                tabItem4.setTextColor(getColor(R.color.tabLayoutTxtColor));
                tabItem2.setBackgroundResource(R.drawable.z_view_bk21);
                tabItem1.setBackgroundResource(R.drawable.z_view_bk22);
                tabItem3.setBackgroundResource(R.drawable.z_view_bk22);
                tabItem4.setBackgroundResource(R.drawable.z_view_bk22);
                tabItem2.getParent().requestChildFocus(tabItem2, tabItem2);
            } else if (viewPager.getCurrentItem() == 2) {
                tabItem3.setTextColor(getColor(R.color.tabLayoutSelectedTxtColor));
                tabItem1.setTextColor(getColor(R.color.tabLayoutTxtColor));
                tabItem2.setTextColor(getColor(R.color.tabLayoutTxtColor));
                tabItem4.setTextColor(getColor(R.color.tabLayoutTxtColor));
                tabItem3.setBackgroundResource(R.drawable.z_view_bk21);
                tabItem1.setBackgroundResource(R.drawable.z_view_bk22);
                tabItem2.setBackgroundResource(R.drawable.z_view_bk22);
                tabItem4.setBackgroundResource(R.drawable.z_view_bk22);
                tabItem3.getParent().requestChildFocus(tabItem3, tabItem3);
            } else if (viewPager.getCurrentItem() == 3) {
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
        } catch (Exception ignored) {}
    }

    /**
     * Handler for the four tab views; each maps to its page by view id, and the pager's page
     * listener then recolours the tabs.
     */
    public void tabLayoutClicked(View view) {

        try {
            if (view.getId() == R.id.tab_item_1) viewPager.setCurrentItem(0);
            else if (view.getId() == R.id.tab_item_2) viewPager.setCurrentItem(1);
            else if (view.getId() == R.id.tab_item_3) viewPager.setCurrentItem(2);
            else if (view.getId() == R.id.tab_item_4) viewPager.setCurrentItem(3);
        } catch (Exception ignored) {}
    }

    /**
     * Toggles show index for the current page: flips the cached flag, stores it for the matching
     * layout number, then sets that page's checkbox. Example: on page 2 with showIndexList3 true,
     * it becomes false, setYearsShowIndex(3, false) is called and the checkbox is cleared.
     */
    public void showIndexClicked(View view) {

        try {
            if (viewPager.getCurrentItem() == 0) {
                showIndexList1 = !showIndexList1;
                preferencesService.setYearsShowIndex(1, showIndexList1);
                ((CheckBox) ActivitySettingsListsYears.this.settingsListLayout1.findViewById(R.id.show_index_checkbox)).setChecked(showIndexList1);
            } else if (viewPager.getCurrentItem() == 1) {
                showIndexList2 = !showIndexList2;
                preferencesService.setYearsShowIndex(2, showIndexList2);
                ((CheckBox) ActivitySettingsListsYears.this.settingsListLayout2.findViewById(R.id.show_index_checkbox)).setChecked(showIndexList2);
            } else if (viewPager.getCurrentItem() == 2) {
                showIndexList3 = !showIndexList3;
                preferencesService.setYearsShowIndex(3, showIndexList3);
                ((CheckBox) ActivitySettingsListsYears.this.settingsListLayout3.findViewById(R.id.show_index_checkbox)).setChecked(showIndexList3);
            } else if (viewPager.getCurrentItem() == 3) {
                showIndexList4 = !showIndexList4;
                preferencesService.setYearsShowIndex(4, showIndexList4);
                ((CheckBox) ActivitySettingsListsYears.this.settingsListLayout4.findViewById(R.id.show_index_checkbox)).setChecked(showIndexList4);
            }
        } catch (Exception ignored) {}
    }

    /**
     * Same toggle pattern for the extended title setting, using the current page to pick the flag,
     * layout number and checkbox.
     */
    public void extendedTitleClicked(View view) {

        try {
            if (viewPager.getCurrentItem() == 0) {
                extendedTitleList1 = !extendedTitleList1;
                preferencesService.setYearsExtendedTitle(1, extendedTitleList1);
                ((CheckBox) ActivitySettingsListsYears.this.settingsListLayout1.findViewById(R.id.extended_title_checkbox)).setChecked(extendedTitleList1);
            } else if (viewPager.getCurrentItem() == 1) {
                extendedTitleList2 = !extendedTitleList2;
                preferencesService.setYearsExtendedTitle(2, extendedTitleList2);
                ((CheckBox) ActivitySettingsListsYears.this.settingsListLayout2.findViewById(R.id.extended_title_checkbox)).setChecked(extendedTitleList2);
            } else if (viewPager.getCurrentItem() == 2) {
                extendedTitleList3 = !extendedTitleList3;
                preferencesService.setYearsExtendedTitle(3, extendedTitleList3);
                ((CheckBox) ActivitySettingsListsYears.this.settingsListLayout3.findViewById(R.id.extended_title_checkbox)).setChecked(extendedTitleList3);
            } else if (viewPager.getCurrentItem() == 3) {
                extendedTitleList4 = !extendedTitleList4;
                preferencesService.setYearsExtendedTitle(4, extendedTitleList4);
                ((CheckBox) ActivitySettingsListsYears.this.settingsListLayout4.findViewById(R.id.extended_title_checkbox)).setChecked(extendedTitleList4);
            }
        } catch (Exception ignored) {}
    }

    /**
     * Same toggle pattern for the show image setting; pages 0 and 3 also look up a show image
     * checkbox in their layouts.
     */
    public void showImageClicked(View view) {

        try {
            if (viewPager.getCurrentItem() == 0) {
                showImageList1 = !showImageList1;
                preferencesService.setYearsShowImage(1, showImageList1);
                ((CheckBox) ActivitySettingsListsYears.this.settingsListLayout1.findViewById(R.id.show_image_checkbox)).setChecked(showImageList1);
            } else if (viewPager.getCurrentItem() == 1) {
                showImageList2 = !showImageList2;
                preferencesService.setYearsShowImage(2, showImageList2);
                ((CheckBox) ActivitySettingsListsYears.this.settingsListLayout2.findViewById(R.id.show_image_checkbox)).setChecked(showImageList2);
            } else if (viewPager.getCurrentItem() == 2) {
                showImageList3 = !showImageList3;
                preferencesService.setYearsShowImage(3, showImageList3);
                ((CheckBox) ActivitySettingsListsYears.this.settingsListLayout3.findViewById(R.id.show_image_checkbox)).setChecked(showImageList3);
            } else if (viewPager.getCurrentItem() == 3) {
                showImageList4 = !showImageList4;
                preferencesService.setYearsShowImage(4, showImageList4);
                ((CheckBox) ActivitySettingsListsYears.this.settingsListLayout4.findViewById(R.id.show_image_checkbox)).setChecked(showImageList4);
            }
        } catch (Exception ignored) {}
    }

    /**
     * Same toggle pattern for the image clickable setting, keyed on the current page.
     */
    public void imageClickableClicked(View view) {

        try {
            if (viewPager.getCurrentItem() == 0) {
                imageClickableList1 = !imageClickableList1;
                preferencesService.setYearsImageClickable(1, imageClickableList1);
                ((CheckBox) ActivitySettingsListsYears.this.settingsListLayout1.findViewById(R.id.image_clickable_checkbox)).setChecked(imageClickableList1);
            } else if (viewPager.getCurrentItem() == 1) {
                imageClickableList2 = !imageClickableList2;
                preferencesService.setYearsImageClickable(2, imageClickableList2);
                ((CheckBox) ActivitySettingsListsYears.this.settingsListLayout2.findViewById(R.id.image_clickable_checkbox)).setChecked(imageClickableList2);
            } else if (viewPager.getCurrentItem() == 2) {
                imageClickableList3 = !imageClickableList3;
                preferencesService.setYearsImageClickable(3, imageClickableList3);
                ((CheckBox) ActivitySettingsListsYears.this.settingsListLayout3.findViewById(R.id.image_clickable_checkbox)).setChecked(imageClickableList3);
            } else if (viewPager.getCurrentItem() == 3) {
                imageClickableList4 = !imageClickableList4;
                preferencesService.setYearsImageClickable(4, imageClickableList4);
                ((CheckBox) ActivitySettingsListsYears.this.settingsListLayout4.findViewById(R.id.image_clickable_checkbox)).setChecked(imageClickableList4);
            }
        } catch (Exception ignored) {}
    }

    /**
     * Opens a chooser for the first line text of the current page. The choice is saved as soon as
     * a radio button is checked; the OK button only closes the dialog.
     */
    public void firstLineTextClicked(View view) {

        try {
            // A fresh layout is inflated for each dialog so no view is reused across dialogs.
            LinearLayout layout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.chooser_years_list_first_line_text, null);

            RadioGroup radioGroup = layout.findViewById(R.id.radio_group);

            // Pre-checks the only option when the stored value is "year". getFirstLineText returns
            // an empty string for a page outside 0 to 3 and then nothing is checked.
            if (getFirstLineText().equals("year")) { ((RadioButton) radioGroup.getChildAt(0)).setChecked(true); }

            // The listener is attached after the pre-check, so restoring the stored choice does
            // not write it back.
            radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup arg0, int arg1) {
                    if (arg1 == R.id.year) { try { setFirstLineText("year"); } catch (Exception ignored) { } }
                }
            });

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setView(layout);
            // Back and touches outside the dialog do not close it; only the OK button does.
            builder.setCancelable(false);
            builder.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int arg1) {
                            dialog.cancel();
                        }
                    });
            builder.show();
        } catch (Exception ignored) {}
    }

    /**
     * Reads the first line text straight from the preferences service for the current page's
     * layout number, or an empty string for any other position. A null preferencesService throws
     * here, which the caller catches, so no dialog opens.
     */
    public String getFirstLineText() {

        if (viewPager.getCurrentItem() == 0) return preferencesService.getYearsFirstLineText(1);
        else if (viewPager.getCurrentItem() == 1) return preferencesService.getYearsFirstLineText(2);
        else if (viewPager.getCurrentItem() == 2) return preferencesService.getYearsFirstLineText(3);
        else if (viewPager.getCurrentItem() == 3) return preferencesService.getYearsFirstLineText(4);
        else return "";
    }

    /**
     * Stores the value both in the page's cached field and in the preferences service under the
     * layout number for the current page.
     */
    public void setFirstLineText(String value) {

        try {

            if (viewPager.getCurrentItem() == 0) {
                firstLineTextList1 = value;
                preferencesService.setYearsFirstLineText(1, value);
            } else if (viewPager.getCurrentItem() == 1) {
                firstLineTextList2 = value;
                preferencesService.setYearsFirstLineText(2, value);
            } else if (viewPager.getCurrentItem() == 2) {
                firstLineTextList3 = value;
                preferencesService.setYearsFirstLineText(3, value);
            } else if (viewPager.getCurrentItem() == 3) {
                firstLineTextList4 = value;
                preferencesService.setYearsFirstLineText(4, value);
            }
        } catch (Exception ignored) {}
    }

    /**
     * Opens the max lines chooser, hiding options that do not apply to the current page,
     * pre-checking the stored count and saving each new choice at once.
     */
    public void maxLinesClicked(View view) {

        try {
            // The radio group's children are addressed by position below, so the order of children
            // in this layout matters.
            LinearLayout layout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.chooser_max_lines_three, null);

            RadioGroup radioGroup = layout.findViewById(R.id.radio_group);

            try {
                // Children 2 and 3 are hidden on page 0 and shown on other pages.
                radioGroup.getChildAt(2).setVisibility(viewPager.getCurrentItem() == 0 ? View.GONE : View.VISIBLE);
                radioGroup.getChildAt(3).setVisibility(viewPager.getCurrentItem() == 0 ? View.GONE : View.VISIBLE);

                // Children 4 and 5 are shown only on page 2 and hidden on the others.
                radioGroup.getChildAt(4).setVisibility(viewPager.getCurrentItem() == 2 ? View.VISIBLE : View.GONE);
                radioGroup.getChildAt(5).setVisibility(viewPager.getCurrentItem() == 2 ? View.VISIBLE : View.GONE);
            } catch (Exception ignored) {}

            // A stored count of n checks child 2n minus 2: 1 checks child 0, 2 checks child 2, 3
            // checks child 4. A count of 0, which getMaxLines returns for a page outside 0 to 3,
            // gives index -2, and the resulting failure is caught so nothing is checked.
            try {
                ((RadioButton) radioGroup.getChildAt((2 * getMaxLines()) - 2)).setChecked(true);
            } catch (Exception ignored) {}

            // Radio ids one, two and three store 1, 2 and 3; any other id is ignored.
            radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup arg0, int arg1) {
                    try {
                        if (arg1 == R.id.one) {
                            setMaxLines(1);
                        } else if (arg1 == R.id.two) {
                            setMaxLines(2);
                        } else if (arg1 == R.id.three) {
                            setMaxLines(3);
                        }
                    } catch (Exception ignored) {}
                }
            });

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setView(layout);
            builder.setCancelable(false);
            builder.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int arg1) {
                            dialog.cancel();
                        }
                    });
            builder.show();
        } catch (Exception ignored) {}
    }

    /**
     * Reads the stored max lines for the current page's layout number, or 0 when the position is
     * outside 0 to 3.
     */
    public int getMaxLines() {

        if (viewPager.getCurrentItem() == 0) return preferencesService.getYearsMaxLines(1);
        else if (viewPager.getCurrentItem() == 1) {
            return preferencesService.getYearsMaxLines(2);
        } else if (viewPager.getCurrentItem() == 2) return preferencesService.getYearsMaxLines(3);
        else if (viewPager.getCurrentItem() == 3) return preferencesService.getYearsMaxLines(4);
        else return 0;
    }

    /**
     * Updates the cached count and the stored setting for the current page; a position outside 0
     * to 3 changes nothing.
     */
    public void setMaxLines(int value) {

        try {

            if (viewPager.getCurrentItem() == 0) {
                maxLinesList1 = value;
                preferencesService.setYearsMaxLines(1, value);
            } else if (viewPager.getCurrentItem() == 1) {
                maxLinesList2 = value;
                preferencesService.setYearsMaxLines(2, value);
            } else if (viewPager.getCurrentItem() == 2) {
                maxLinesList3 = value;
                preferencesService.setYearsMaxLines(3, value);
            } else if (viewPager.getCurrentItem() == 3) {
                maxLinesList4 = value;
                preferencesService.setYearsMaxLines(4, value);
            }
        } catch (Exception ignored) {}
    }

    /**
     * Opens the second line text chooser, pre-checks the stored value and saves each new choice as
     * soon as it is checked.
     */
    public void secondLineTextClicked(View view) {

        try {
            LinearLayout layout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.chooser_years_list_second_line_text, null);

            RadioGroup radioGroup = layout.findViewById(R.id.radio_group);

            // The three stored values map to children 0, 2 and 4; an unknown or empty value leaves
            // all unchecked.
            if (getSecondLineText().equals("tracks_albums")) {
                ((RadioButton) radioGroup.getChildAt(0)).setChecked(true);
            } else if (getSecondLineText().equals("tracks_albums_duration")) {
                ((RadioButton) radioGroup.getChildAt(2)).setChecked(true);
            } else if (getSecondLineText().equals("duration")) {
                ((RadioButton) radioGroup.getChildAt(4)).setChecked(true);
            }

            // Each radio id stores a matching string: tracks_albums, tracks_albums_duration or
            // duration.
            radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup arg0, int arg1) {
                    try {
                        if (arg1 == R.id.tracks_albums) {
                            setSecondLineText("tracks_albums");
                        } else if (arg1 == R.id.tracks_albums_duration) {
                            setSecondLineText("tracks_albums_duration");
                        } else if (arg1 == R.id.duration) {
                            setSecondLineText("duration");
                        }
                    } catch (Exception ignored) {}
                }
            });

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setView(layout);
            builder.setCancelable(false);
            builder.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int arg1) {
                            dialog.cancel();
                        }
                    });
            builder.show();
        } catch (Exception ignored) {}
    }

    /**
     * Reads the stored second line text for the current page's layout number, or an empty string
     * when the position is outside 0 to 3.
     */
    public String getSecondLineText() {

        if (viewPager.getCurrentItem() == 0) return preferencesService.getYearsSecondLineText(1);
        else if (viewPager.getCurrentItem() == 1) return preferencesService.getYearsSecondLineText(2);
        else if (viewPager.getCurrentItem() == 2) return preferencesService.getYearsSecondLineText(3);
        else if (viewPager.getCurrentItem() == 3) return preferencesService.getYearsSecondLineText(4);
        else return "";
    }

    /**
     * Updates the cached field and the stored second line text for the current page only.
     */
    public void setSecondLineText(String value) {

        try {

            if (viewPager.getCurrentItem() == 0) {
                secondLineTextList1 = value;
                preferencesService.setYearsSecondLineText(1, value);
            } else if (viewPager.getCurrentItem() == 1) {
                secondLineTextList2 = value;
                preferencesService.setYearsSecondLineText(2, value);
            } else if (viewPager.getCurrentItem() == 2) {
                secondLineTextList3 = value;
                preferencesService.setYearsSecondLineText(3, value);
            } else if (viewPager.getCurrentItem() == 3) {
                secondLineTextList4 = value;
                preferencesService.setYearsSecondLineText(4, value);
            }
        } catch (Exception ignored) {}
    }

    /**
     * Same chooser as the second line, for the third line text: pre-check from the stored value,
     * save on each check, OK only closes.
     */
    public void thirdLineTextClicked(View view) {

        try {
            LinearLayout layout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.chooser_years_list_third_line_text, null);

            RadioGroup radioGroup = layout.findViewById(R.id.radio_group);

            // Values map to children 0, 2 and 4 as in the second line chooser; other values leave
            // nothing checked.
            if (getThirdLineText().equals("tracks_albums")) {
                ((RadioButton) radioGroup.getChildAt(0)).setChecked(true);
            } else if (getThirdLineText().equals("tracks_albums_duration")) {
                ((RadioButton) radioGroup.getChildAt(2)).setChecked(true);
            } else if (getThirdLineText().equals("duration")) {
                ((RadioButton) radioGroup.getChildAt(4)).setChecked(true);
            }

            // Radio ids are shared with the second line chooser, but here they store the third
            // line text.
            radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup arg0, int arg1) {
                    try {
                        if (arg1 == R.id.tracks_albums) {
                            setThirdLineText("tracks_albums");
                        } else if (arg1 == R.id.tracks_albums_duration) {
                            setThirdLineText("tracks_albums_duration");
                        } else if (arg1 == R.id.duration) {
                            setThirdLineText("duration");
                        }
                    } catch (Exception ignored) {}
                }
            });

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setView(layout);
            builder.setCancelable(false);
            builder.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int arg1) {
                            dialog.cancel();
                        }
                    });
            builder.show();
        } catch (Exception ignored) {}
    }

    /**
     * Reads the stored third line text for the current page's layout number, or an empty string
     * outside 0 to 3.
     */
    public String getThirdLineText() {

        if (viewPager.getCurrentItem() == 0) return preferencesService.getYearsThirdLineText(1);
        else if (viewPager.getCurrentItem() == 1) return preferencesService.getYearsThirdLineText(2);
        else if (viewPager.getCurrentItem() == 2) return preferencesService.getYearsThirdLineText(3);
        else if (viewPager.getCurrentItem() == 3) return preferencesService.getYearsThirdLineText(4);
        else return "";
    }

    /**
     * Updates the cached field and the stored third line text for the current page only.
     */
    public void setThirdLineText(String value) {

        try {

            if (viewPager.getCurrentItem() == 0) {
                thirdLineTextList1 = value;
                preferencesService.setYearsThirdLineText(1, value);
            } else if (viewPager.getCurrentItem() == 1) {
                thirdLineTextList2 = value;
                preferencesService.setYearsThirdLineText(2, value);
            } else if (viewPager.getCurrentItem() == 2) {
                thirdLineTextList3 = value;
                preferencesService.setYearsThirdLineText(3, value);
            } else if (viewPager.getCurrentItem() == 3) {
                thirdLineTextList4 = value;
                preferencesService.setYearsThirdLineText(4, value);
            }
        } catch (Exception ignored) {}
    }
}
