/*
 * Settings screen for how album-artist lists are drawn in four layouts, one pager page per layout,
 * with each page's choices stored through PreferencesService under list types 1 to 4 (page index
 * plus one). On resume the activity starts and binds PreferencesService. Once that connects, it
 * starts and binds MainService, and only that second connection fills the cached per-page fields
 * and checkboxes, builds the pager and jumps to the list type MainService reports. Checkbox
 * toggles and radio dialogs act on whichever page is current: they update the cached field,
 * persist it at once and sync the widget. Appearance settings from SharedPreferences are applied
 * before the layout inflates and rechecked on every resume, which recreates the activity when any
 * has changed.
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

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.model.PlaylistListener;
import power.amp.musicplayer.pi.audioplayer.R;
import app.ui.BaseActivity;
import app.ui.MediaUtils;

public class ActivitySettingsListsAlbumArtists extends BaseActivity implements PlaylistListener {

    /**
     * Set when MainService connects. onResume skips all binding while it is true, and onDestroy
     * removes the listener only when it is true.
     */
    boolean mainServiceBound = false;
    /**
     * Set and cleared by the PreferencesService connection callbacks and by onDestroy.
     */
    boolean prefsServiceBound = false;
    /**
     * Taken from the local binder and null until the connection arrives, so every call on it sits
     * inside a try whose catch swallows the resulting exception.
     */
    MainService mainService;
    Intent mainIntent;
    Intent prefsIntent;
    /**
     * Source and sink of every per-page list setting; all getters and setters below pass it a list
     * type from 1 to 4.
     */
    PreferencesService prefsService;
    /**
     * Opened in onCreate for theme, language, font and text size; this screen only reads it.
     */
    SharedPreferences sharedPreferences;

    LayoutInflater layoutInflater;

    LinearLayout rootLayout;

    LinearLayout headerLayout;

    /**
     * The four page layouts, inflated once in onCreate and reused by the pager for the life of the
     * activity; settingsList1 is page 0 and list type 1, through settingsList4 for page 3 and list
     * type 4.
     */
    LinearLayout settingsList1;
    LinearLayout settingsList2;
    LinearLayout settingsList3;
    LinearLayout settingsList4;

    ViewPager viewPager;
    SettingsPagerAdapter pagerAdapter;

    /**
     * Theme setting as read now. Each last* field holds the value this instance was built with,
     * and applyPreferences recreates the activity when a pair differs.
     */
    int theme = 0;
    int lastTheme = 0;

    /**
     * Index into backgroundDrawables returned by MediaUtils.applyAutoTheme in onCreate. It is not
     * recomputed on resume, so a new value only arrives through recreate.
     */
    int backgroundIndex = 0;

    int themeColorLight = 0;
    int lastThemeColorLight = 0;
    int themeColorDark = 0;
    int lastThemeColorDark = 0;

    /**
     * Three window backgrounds chosen by backgroundIndex. An index outside 0 to 2 throws inside
     * applyWindowStyle's try and leaves the window background as it was.
     */
    int[] backgroundDrawables = {R.drawable.z_bk_1, R.drawable.z_bk_2, R.drawable.z_bk_3};

    /**
     * A shuffle change reported by MainService closes this screen; the other three listener
     * callbacks do nothing here.
     */
    @Override
    public void onShuffleChanged(boolean isShuffleOn) {
        finish();
    }

    @Override
    public void onSortChanged(String sortType) {

    }

    @Override
    public void onLoopChanged(boolean isLoopOn) {

    }

    @Override
    public void onRepeatChanged(boolean isRepeatOn) {

    }

    /**
     * Cached copies of page 0's settings (list type 1). The groups ending in 1, 2 and 3 mirror
     * pages 1 to 3 and list types 2 to 4. The toggle handlers flip these copies instead of
     * rereading the service, so loadSettingsIntoViews must fill them before the first click.
     */
    String firstLineValue0;
    String secondLineValue0;
    String thirdLineValue0;
    boolean extendedTitle0;
    int maxLines0;
    boolean showIndex0;
    boolean showImage0;
    boolean imageClickable0;

    String firstLineValue1;
    String secondLineValue1;
    String thirdLineValue1;
    boolean extendedTitle1;
    int maxLines1;
    boolean showIndex1;
    boolean showImage1;
    boolean imageClickable1;

    String firstLineValue2;
    String secondLineValue2;
    String thirdLineValue2;
    boolean extendedTitle2;
    int maxLines2;
    boolean showIndex2;
    boolean showImage2;
    boolean imageClickable2;

    String firstLineValue3;
    String secondLineValue3;
    String thirdLineValue3;
    boolean extendedTitle3;
    int maxLines3;
    boolean showIndex3;
    boolean showImage3;
    boolean imageClickable3;

    /**
     * Second connection in the chain: registers this activity as a MainService listener, then
     * fills the pages and selects the saved layout.
     */
    ServiceConnection mainServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            try {
                MainService.LocalBinder binder = (MainService.LocalBinder) service;
                mainService = binder.getService();
                mainServiceBound = true;
                mainService.addListener(ActivitySettingsListsAlbumArtists.this);
            }catch (Exception ignored) {}

            // Outside the first try, so it runs even if the binder cast or listener registration
            // threw. It relies on prefsService, which the preferences connection set before
            // binding this service.
            loadSettingsIntoViews();

            try {
                // The service reports a 1-based list type while pager pages are 0-based; for
                // example, type 3 selects page 2, the large list.
                viewPager.setCurrentItem(mainService.getAlbumArtistsListType() - 1);
            }catch (Exception ignored) {}
        }

        // Only clears the flag, so the next onResume restarts the whole binding chain from the
        // preferences service.
        @Override
        public void onServiceDisconnected(ComponentName name) {
            mainServiceBound = false;
        }
    };

    /**
     * First connection in the chain, bound from onResume.
     */
    ServiceConnection prefsServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            try {
                // A failed cast leaves prefsService null, yet the main service is still bound
                // below because that step has its own try.
                PreferencesService.LocalBinder binder = (PreferencesService.LocalBinder) service;
                prefsService = binder.getService();
                prefsServiceBound = true;
            }catch (Exception ignored) {}

            // the main service is started and bound only once the preferences service is available
            try {
                // Started as a foreground service before binding, so the service keeps running as
                // a started service after this activity unbinds.
                mainIntent = new Intent(getApplicationContext(), MainService.class);
                startForegroundService(mainIntent);
                bindService(mainIntent, mainServiceConnection, Context.BIND_AUTO_CREATE);
            }catch (Exception ignored) {}
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            prefsServiceBound = false;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Reads the appearance settings and applies theme, locale, font and text size before
        // super.onCreate and setContentView, so whatever these helpers set on the activity is in
        // place when the layout inflates. Each current value is copied into its last* twin, so the
        // first applyPreferences after creation finds no change and does not recreate.
        try {
            sharedPreferences = getApplicationContext().getSharedPreferences("my_settings", Context.MODE_PRIVATE);

            language = sharedPreferences.getString("language", "system");
            lastLanguage = language;

            appFont = sharedPreferences.getInt("app_font", 0);
            lastAppFont = appFont;
            appTextSize = sharedPreferences.getInt("app_text_size", 100);
            lastAppTextSize = appTextSize;

            theme = sharedPreferences.getInt("theme", 0);
            lastTheme = theme;
            themeColorLight = sharedPreferences.getInt("theme_color_light", 0);
            lastThemeColorLight = themeColorLight;
            themeColorDark = sharedPreferences.getInt("theme_color_dark", 0);
            lastThemeColorDark = themeColorDark;
            // Day window defaults to 8.0 through 20.0. The values are passed to applyAutoTheme
            // below along with the two theme colors and the amoled flag.
            dayStartTime = sharedPreferences.getFloat("day_start_time", 8.0F);
            lastDayStartTime = dayStartTime;
            dayEndTime = sharedPreferences.getFloat("day_end_time", 20.0F);
            lastDayEndTime = dayEndTime;

            amoledMode = sharedPreferences.getBoolean("use_amoled_in_day_night_mode", false);
            lastAmoledMode = amoledMode;

            // Evaluated once per instance; applyWindowStyle reads the result on every resume.
            backgroundIndex = MediaUtils.applyAutoTheme(this, theme, dayStartTime, dayEndTime, themeColorLight, themeColorDark, amoledMode);

            // Locale, font and text size are applied after the theme. If any earlier call throws,
            // these are skipped, and the activity still lays out with whatever was applied before
            // the exception.
            MediaUtils.setAppLocale(this, language);
            MediaUtils.applyFontStyle(this, appFont);
            MediaUtils.applyTextSizeStyle(this, appTextSize);
        }catch (Exception ignored) {}

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings_lists_album_artists);

        // Only the root, header and pager come from the content layout; the four page layouts are
        // inflated separately below.
        rootLayout = findViewById(R.id.root);

        headerLayout = findViewById(R.id.header);

        layoutInflater = LayoutInflater.from(this);

        // Inflated with no parent so the pager adapter can add them later. They exist before any
        // service connects, which lets loadSettingsIntoViews set their checkboxes.
        settingsList1 = (LinearLayout) layoutInflater.inflate(R.layout.layout_settings_list1, null);
        settingsList2 = (LinearLayout) layoutInflater.inflate(R.layout.layout_settings_list2, null);
        settingsList3 = (LinearLayout) layoutInflater.inflate(R.layout.layout_settings_list3, null);
        settingsList4 = (LinearLayout) layoutInflater.inflate(R.layout.layout_settings_list4, null);

        // Left without an adapter here; loadSettingsIntoViews attaches one after both services
        // connect.
        viewPager = findViewById(R.id.viewpager);
    }

    @Override
    protected void onNewIntent(@NonNull Intent intent) {
        try {
            // Makes getIntent return the newest intent when an existing instance is brought back
            // to the front.
            setIntent(intent);
        }catch (Exception ignored) {}
        super.onNewIntent(intent);
    }

    @Override
    public void onStart() {

        super.onStart();
    }

    @Override
    public void onResume() {
        try {
            // Binding starts only while MainService is not bound, so a resume with the connection
            // still held does nothing here. The prefs connection's callback carries the chain on
            // to MainService.
            if (!mainServiceBound) {
                prefsIntent = new Intent(this, PreferencesService.class);
                startForegroundService(prefsIntent);
                bindService(prefsIntent, prefsServiceConnection, Context.BIND_AUTO_CREATE);
            }
        }catch (Exception ignored) {}

        // Runs on every resume so appearance changes made on other screens are picked up; it may
        // recreate this activity.
        applyPreferences();

        super.onResume();
    }

    @Override
    public void onPause() {

        super.onPause();
    }

    @Override
    public void onStop() {

        super.onStop();
    }

    @Override
    public void onDestroy() {
        // The listener is removed before unbinding, so the service stops calling into this
        // activity. The prefs connection is released on its own, outside this check.
        try {
            if (mainServiceBound) {
                mainService.removeListener(this);
            }
            // Attempted even when the flag is false. An exception from it is swallowed, and the
            // separate try below still releases the prefs connection.
            unbindService(mainServiceConnection);
            mainServiceBound = false;
        }catch (Exception ignored) {}
        try {
            unbindService(prefsServiceConnection);
            prefsServiceBound = false;
        }catch (Exception ignored) {}
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        try {
            // Refreshes MainService's notification before leaving. If the service was never bound,
            // the call throws and is ignored, and back navigation still proceeds.
            mainService.refreshNotification();
        }catch (Exception ignored) {}

        super.onBackPressed();
    }

    /**
     * Rereads the appearance settings, reapplies window colors and background, and calls recreate
     * when any setting differs from the value this instance was built with. Example: theme stored
     * as 1 while lastTheme is 0 updates every last* field and recreates, and the new instance's
     * onCreate then applies theme 1 before inflating.
     */
    public void applyPreferences() {
        try {
            theme = sharedPreferences.getInt("theme", 0);
            themeColorLight = sharedPreferences.getInt("theme_color_light", 0);
            themeColorDark = sharedPreferences.getInt("theme_color_dark", 0);
            language = sharedPreferences.getString("language", "system");
            appFont = sharedPreferences.getInt("app_font", 0);
            appTextSize = sharedPreferences.getInt("app_text_size", 100);
            dayStartTime = sharedPreferences.getFloat("day_start_time", 8.0F);
            dayEndTime = sharedPreferences.getFloat("day_end_time", 20.0F);
            amoledMode = sharedPreferences.getBoolean("use_amoled_in_day_night_mode", false);

            // Applied before the comparison, so the bars and background are set on every resume
            // even when no recreate follows.
            applyWindowStyle(this);

            // Float fields are compared exactly, so any stored change to the day start or end
            // time, however small, triggers a recreate.
            if (lastTheme != theme ||
                lastThemeColorLight != themeColorLight ||
                lastAppFont != appFont ||
                !lastLanguage.equals(language) ||
                lastThemeColorDark != themeColorDark ||
                lastDayStartTime != dayStartTime ||
                lastAppTextSize != appTextSize ||
                lastDayEndTime != dayEndTime ||
                lastAmoledMode != amoledMode) {
                lastTheme = theme;
                lastThemeColorLight = themeColorLight;
                lastThemeColorDark = themeColorDark;
                lastDayStartTime = dayStartTime;
                lastDayEndTime = dayEndTime;
                lastAmoledMode = amoledMode;

                lastAppFont = appFont;
                lastLanguage = language;
                lastAppTextSize = appTextSize;

                recreate();
            }
        }catch (Exception ignored) {}
    }

    /**
     * Copies all eight settings for list types 1 to 4 from PreferencesService into the cached
     * fields and sets the checkboxes each page carries. It then attaches a four-page adapter and a
     * listener that restyles the tabs. It is called from the MainService connection callback,
     * after prefsService has been set.
     */
    public void loadSettingsIntoViews() {
        try {
            // Page index p reads list type p+1, so firstLineValue2 holds type 3's first line.
            firstLineValue0 = prefsService.getAlbumArtistsFirstLineText(1);
            firstLineValue1 = prefsService.getAlbumArtistsFirstLineText(2);
            firstLineValue2 = prefsService.getAlbumArtistsFirstLineText(3);
            firstLineValue3 = prefsService.getAlbumArtistsFirstLineText(4);

            secondLineValue0 = prefsService.getAlbumArtistsSecondLineText(1);
            secondLineValue1 = prefsService.getAlbumArtistsSecondLineText(2);
            secondLineValue2 = prefsService.getAlbumArtistsSecondLineText(3);
            secondLineValue3 = prefsService.getAlbumArtistsSecondLineText(4);

            thirdLineValue0 = prefsService.getAlbumArtistsThirdLineText(1);
            thirdLineValue1 = prefsService.getAlbumArtistsThirdLineText(2);
            thirdLineValue2 = prefsService.getAlbumArtistsThirdLineText(3);
            thirdLineValue3 = prefsService.getAlbumArtistsThirdLineText(4);

            // Line counts are cached here for completeness; the max-lines dialog reads them fresh
            // through getMaxLines instead.
            maxLines0 = prefsService.getAlbumArtistsMaxLines(1);
            maxLines1 = prefsService.getAlbumArtistsMaxLines(2);
            maxLines2 = prefsService.getAlbumArtistsMaxLines(3);
            maxLines3 = prefsService.getAlbumArtistsMaxLines(4);

            showIndex0 = prefsService.isAlbumArtistsShowIndex(1);
            showIndex1 = prefsService.isAlbumArtistsShowIndex(2);
            showIndex2 = prefsService.isAlbumArtistsShowIndex(3);
            showIndex3 = prefsService.isAlbumArtistsShowIndex(4);

            showImage0 = prefsService.isAlbumArtistsShowImage(1);
            showImage1 = prefsService.isAlbumArtistsShowImage(2);
            showImage2 = prefsService.isAlbumArtistsShowImage(3);
            showImage3 = prefsService.isAlbumArtistsShowImage(4);

            imageClickable0 = prefsService.isAlbumArtistsImageClickable(1);
            imageClickable1 = prefsService.isAlbumArtistsImageClickable(2);
            imageClickable2 = prefsService.isAlbumArtistsImageClickable(3);
            imageClickable3 = prefsService.isAlbumArtistsImageClickable(4);

            extendedTitle0 = prefsService.isAlbumArtistsExtendedTitle(1);
            extendedTitle1 = prefsService.isAlbumArtistsExtendedTitle(2);
            extendedTitle2 = prefsService.isAlbumArtistsExtendedTitle(3);
            extendedTitle3 = prefsService.isAlbumArtistsExtendedTitle(4);

            // Every page gets a show-index checkbox. Show-image and image-clickable are set only
            // on pages 1 and 2, and extended-title on pages 1 to 3, matching which layouts are
            // queried here.
            CheckBox showIndexCheckBox1 = (CheckBox)settingsList1.findViewById(R.id.show_index_checkbox);
            showIndexCheckBox1.setChecked(showIndex0);

            CheckBox showIndexCheckBox2 = (CheckBox)settingsList2.findViewById(R.id.show_index_checkbox);
            showIndexCheckBox2.setChecked(showIndex1);

            CheckBox showIndexCheckBox3 = (CheckBox)settingsList3.findViewById(R.id.show_index_checkbox);
            showIndexCheckBox3.setChecked(showIndex2);

            CheckBox showIndexCheckBox4 = (CheckBox)settingsList4.findViewById(R.id.show_index_checkbox);
            showIndexCheckBox4.setChecked(showIndex3);

            CheckBox showImageCheckBox2 = (CheckBox)settingsList2.findViewById(R.id.show_image_checkbox);
            showImageCheckBox2.setChecked(showImage1);

            CheckBox showImageCheckBox3 = (CheckBox)settingsList3.findViewById(R.id.show_image_checkbox);
            showImageCheckBox3.setChecked(showImage2);

            CheckBox ImageClickableCheckBox2 = (CheckBox)settingsList2.findViewById(R.id.image_clickable_checkbox);
            ImageClickableCheckBox2.setChecked(imageClickable1);

            CheckBox ImageClickableCheckBox3 = (CheckBox)settingsList3.findViewById(R.id.image_clickable_checkbox);
            ImageClickableCheckBox3.setChecked(imageClickable2);

            CheckBox extendedTitleCheckBox2 = (CheckBox)settingsList2.findViewById(R.id.extended_title_checkbox);
            extendedTitleCheckBox2.setChecked(extendedTitle1);

            CheckBox extendedTitleCheckBox3 = (CheckBox)settingsList3.findViewById(R.id.extended_title_checkbox);
            extendedTitleCheckBox3.setChecked(extendedTitle2);

            CheckBox extendedTitleCheckBox4 = (CheckBox)settingsList4.findViewById(R.id.extended_title_checkbox);
            extendedTitleCheckBox4.setChecked(extendedTitle3);

        }catch (Exception ignored) {}

        // Outside the try above, so the pager is built even if a read failed; fields past the
        // failure keep their defaults of null, false or 0. Titles follow page order, from page 0
        // (small list) through page 3 (medium grid).
        pagerAdapter = new SettingsPagerAdapter(4, new String[] {
                getString(R.string.small_list),
                getString(R.string.medium_list),
                getString(R.string.large_list),
                getString(R.string.medium_grid)
        });
        // Attaching the adapter is what first adds the page views to the pager.
        viewPager.setAdapter(pagerAdapter);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {

            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Page changes from swipes and from tabLayoutClicked both arrive here, keeping the
                // tab highlight in step with the pager.
                updateTabColors();
            }
        });

        try {
            // With four pages, a limit of four keeps every page instantiated, so the shared page
            // views are not removed and re-added while swiping.
            viewPager.setOffscreenPageLimit(4);
        }catch (Exception ignored) {}
    }

    /**
     * Sets the status and navigation bar colors from resources and the window background from
     * backgroundIndex. FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is required for the bar colors to take
     * effect.
     */
    public void applyWindowStyle(Activity activity) {
        try {
            Window window = activity.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(activity.getResources().getColor(R.color.topStatusBarColorMax));
            window.setNavigationBarColor(activity.getResources().getColor(R.color.bottomNavColorMax));

            // Uses the index computed in onCreate; applyPreferences does not refresh it.
            window.setBackgroundDrawableResource(backgroundDrawables[backgroundIndex]);
        }catch (Exception ignored) {}
    }

    /**
     * Header back-button handler: refreshes the notification just as onBackPressed does, then
     * finishes directly without going through the back dispatch.
     */
    public void backButtonClicked(View view) {
        try {
            mainService.refreshNotification();
        }catch (Exception ignored) {}

        finish();
    }

    /**
     * Serves the four layouts inflated in onCreate as pages; each page's key object is the view
     * itself.
     */
    public class SettingsPagerAdapter extends PagerAdapter {
        int pageCount;
        String[] titles;

        public SettingsPagerAdapter(int pageCount, String[] titles) {
            super();
            // The titles are stored alongside the count in the same page order.
            this.pageCount = pageCount;
            this.titles = titles;
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            // The identity check works because instantiateItem returns the very view it added.
            return view == ((object));
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            // Adds the same preinflated layout each time the page is created. Positions come from
            // getCount, so they stay within 0 to 3 and getPageView never returns null here.
            View view = getPageView(position);
            ((ViewPager) container).addView(view, 0);
            return view;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            ((ViewPager) container).removeView((View) object);
        }

        @Override
        public int getCount() {
            // Fixed at four by loadSettingsIntoViews, matching the four layouts getPageView knows.
            return pageCount;
        }

        /**
         * Maps a page index to its layout; any index outside 0 to 3 yields null.
         */
        public View getPageView(int position) {
            if (position == 0) {
                return settingsList1;
            }else if (position == 1) {
                return settingsList2;
            }else if (position == 2) {
                return settingsList3;
            }else if (position == 3) {
                return settingsList4;
            }

            return null;
        }
    }

    /**
     * Appearance values with last* twins, used the same way as theme and lastTheme. All of them go
     * to MediaUtils in onCreate; on resume they only feed the change check in applyPreferences.
     */
    String language;
    String lastLanguage;

    int appFont;
    int lastAppFont;
    int appTextSize;
    int lastAppTextSize;

    float dayStartTime;
    float lastDayStartTime;
    float dayEndTime;
    float lastDayEndTime;
    boolean amoledMode;
    boolean lastAmoledMode;

    /**
     * Reads the current page's first-line choice straight from PreferencesService rather than from
     * the cached field. Page p maps to list type p+1, so page 2 asks for type 3. Nothing here
     * catches a failing service call, so it reaches the caller's try, which then skips showing the
     * dialog.
     */
    public String getFirstLineValue() {
        if (viewPager.getCurrentItem() == 0) {
            return prefsService.getAlbumArtistsFirstLineText(1);
        } else if (viewPager.getCurrentItem() == 1) {
            return prefsService.getAlbumArtistsFirstLineText(2);
        } else if (viewPager.getCurrentItem() == 2) {
            return prefsService.getAlbumArtistsFirstLineText(3);
        } else if (viewPager.getCurrentItem() == 3) {
            return prefsService.getAlbumArtistsFirstLineText(4);
        }

        // Reached only when the current item is outside 0 to 3. The empty string matches no dialog
        // option, so nothing is preselected.
        return "";
    }

    /**
     * Same page-to-type mapping as getFirstLineValue, for the second line.
     */
    public String getSecondLineValue() {
        if (viewPager.getCurrentItem() == 0) {
            return prefsService.getAlbumArtistsSecondLineText(1);
        } else if (viewPager.getCurrentItem() == 1) {
            return prefsService.getAlbumArtistsSecondLineText(2);
        } else if (viewPager.getCurrentItem() == 2) {
            return prefsService.getAlbumArtistsSecondLineText(3);
        } else if (viewPager.getCurrentItem() == 3) {
            return prefsService.getAlbumArtistsSecondLineText(4);
        }

        return "";
    }

    /**
     * Same page-to-type mapping as getFirstLineValue, for the third line.
     */
    public String getThirdLineValue() {
        if (viewPager.getCurrentItem() == 0) {
            return prefsService.getAlbumArtistsThirdLineText(1);
        } else if (viewPager.getCurrentItem() == 1) {
            return prefsService.getAlbumArtistsThirdLineText(2);
        } else if (viewPager.getCurrentItem() == 2) {
            return prefsService.getAlbumArtistsThirdLineText(3);
        } else if (viewPager.getCurrentItem() == 3) {
            return prefsService.getAlbumArtistsThirdLineText(4);
        }

        return "";
    }

    /**
     * Returns the stored line limit for the current page, or 0 when the page is outside 0 to 3;
     * maxLinesClicked turns the result into a radio child index.
     */
    public int getMaxLines() {
        if (viewPager.getCurrentItem() == 0) {
            return prefsService.getAlbumArtistsMaxLines(1);
        } else if (viewPager.getCurrentItem() == 1) {
            return prefsService.getAlbumArtistsMaxLines(2);
        } else if (viewPager.getCurrentItem() == 2) {
            return prefsService.getAlbumArtistsMaxLines(3);
        } else if (viewPager.getCurrentItem() == 3) {
            return prefsService.getAlbumArtistsMaxLines(4);
        }
        return 0;
    }

    /**
     * Updates the current page's cached field and persists it under list type page+1. Both writes
     * share one try, so if the service call throws, the cached field has already changed.
     */
    public void setFirstLineValue(String text) {
        try {
            if (viewPager.getCurrentItem() == 0) {
                firstLineValue0 = text;
                prefsService.setAlbumArtistsFirstLineText(1, firstLineValue0);
            } else if (viewPager.getCurrentItem() == 1) {
                firstLineValue1 = text;
                prefsService.setAlbumArtistsFirstLineText(2, firstLineValue1);
            } else if (viewPager.getCurrentItem() == 2) {
                firstLineValue2 = text;
                prefsService.setAlbumArtistsFirstLineText(3, firstLineValue2);
            } else if (viewPager.getCurrentItem() == 3) {
                firstLineValue3 = text;
                prefsService.setAlbumArtistsFirstLineText(4, firstLineValue3);
            }
        }catch (Exception ignored) {}
    }

    /**
     * Mirrors setFirstLineValue for the second line. It runs on every radio change, so the value
     * is saved before the dialog's OK is pressed.
     */
    public void setSecondLineValue(String text) {
        try {
            if (viewPager.getCurrentItem() == 0) {
                secondLineValue0 = text;
                prefsService.setAlbumArtistsSecondLineText(1, secondLineValue0);
            } else if (viewPager.getCurrentItem() == 1) {
                secondLineValue1 = text;
                prefsService.setAlbumArtistsSecondLineText(2, secondLineValue1);
            } else if (viewPager.getCurrentItem() == 2) {
                secondLineValue2 = text;
                prefsService.setAlbumArtistsSecondLineText(3, secondLineValue2);
            } else if (viewPager.getCurrentItem() == 3) {
                secondLineValue3 = text;
                prefsService.setAlbumArtistsSecondLineText(4, secondLineValue3);
            }
        }catch (Exception ignored) {}
    }

    /**
     * Mirrors setFirstLineValue for the third line, with the same save-on-change timing.
     */
    public void setThirdLineValue(String text) {
        try {
            if (viewPager.getCurrentItem() == 0) {
                thirdLineValue0 = text;
                prefsService.setAlbumArtistsThirdLineText(1, thirdLineValue0);
            } else if (viewPager.getCurrentItem() == 1) {
                thirdLineValue1 = text;
                prefsService.setAlbumArtistsThirdLineText(2, thirdLineValue1);
            } else if (viewPager.getCurrentItem() == 2) {
                thirdLineValue2 = text;
                prefsService.setAlbumArtistsThirdLineText(3, thirdLineValue2);
            } else if (viewPager.getCurrentItem() == 3) {
                thirdLineValue3 = text;
                prefsService.setAlbumArtistsThirdLineText(4, thirdLineValue3);
            }
        }catch (Exception ignored) {}
    }

    /**
     * Stores the line limit for the current page; the max-lines dialog only passes 1, 2 or 3.
     */
    public void setMaxLines(int maxLines) {
        try {
            if (viewPager.getCurrentItem() == 0) {
                maxLines0 = maxLines;
                prefsService.setAlbumArtistsMaxLines(1, maxLines0);
            } else if (viewPager.getCurrentItem() == 1) {
                maxLines1 = maxLines;
                prefsService.setAlbumArtistsMaxLines(2, maxLines1);
            } else if (viewPager.getCurrentItem() == 2) {
                maxLines2 = maxLines;
                prefsService.setAlbumArtistsMaxLines(3, maxLines2);
            } else if (viewPager.getCurrentItem() == 3) {
                maxLines3 = maxLines;
                prefsService.setAlbumArtistsMaxLines(4, maxLines3);
            }
        }catch (Exception ignored) {}
    }

    /**
     * Flips the cached flag for the current page, persists it, and sets the checkbox to the new
     * value, so the widget shows the saved state whatever it displayed before. The View argument
     * is not read; the current page decides which setting changes.
     */
    public void imageClickableClicked(View view) {
        try {
            if (viewPager.getCurrentItem() == 0) {
                imageClickable0 = !imageClickable0;
                prefsService.setAlbumArtistsImageClickable(1, imageClickable0);

                // Looked up on the current page's layout, so each page's checkbox only ever
                // reflects its own list type.
                CheckBox checkBox = (CheckBox) (settingsList1.findViewById(R.id.image_clickable_checkbox));
                checkBox.setChecked(imageClickable0);
            } else if (viewPager.getCurrentItem() == 1) {
                imageClickable1 = !imageClickable1;
                prefsService.setAlbumArtistsImageClickable(2, imageClickable1);

                CheckBox checkBox = (CheckBox) (settingsList2.findViewById(R.id.image_clickable_checkbox));
                checkBox.setChecked(imageClickable1);
            } else if (viewPager.getCurrentItem() == 2) {
                imageClickable2 = !imageClickable2;
                prefsService.setAlbumArtistsImageClickable(3, imageClickable2);

                CheckBox checkBox = (CheckBox) (settingsList3.findViewById(R.id.image_clickable_checkbox));
                checkBox.setChecked(imageClickable2);
            } else if (viewPager.getCurrentItem() == 3) {
                imageClickable3 = !imageClickable3;
                prefsService.setAlbumArtistsImageClickable(4, imageClickable3);

                CheckBox checkBox = (CheckBox) (settingsList4.findViewById(R.id.image_clickable_checkbox));
                checkBox.setChecked(imageClickable3);
            }
        } catch (Exception ignored) {}
    }

    /**
     * Same flip, persist and sync steps as imageClickableClicked, for the index setting; every
     * page carries this checkbox.
     */
    public void showIndexClicked(View view) {
        try {
            if (viewPager.getCurrentItem() == 0) {
                showIndex0 = !showIndex0;
                prefsService.setAlbumArtistsShowIndex(1, showIndex0);

                CheckBox checkBox = (CheckBox) (settingsList1.findViewById(R.id.show_index_checkbox));
                checkBox.setChecked(showIndex0);
            }else if (viewPager.getCurrentItem() == 1) {
                showIndex1 = !showIndex1;
                prefsService.setAlbumArtistsShowIndex(2, showIndex1);

                CheckBox checkBox = (CheckBox) (settingsList2.findViewById(R.id.show_index_checkbox));
                checkBox.setChecked(showIndex1);
            }else if (viewPager.getCurrentItem() == 2) {
                showIndex2 = !showIndex2;
                prefsService.setAlbumArtistsShowIndex(3, showIndex2);

                CheckBox checkBox = (CheckBox) (settingsList3.findViewById(R.id.show_index_checkbox));
                checkBox.setChecked(showIndex2);
            }else if (viewPager.getCurrentItem() == 3) {
                showIndex3 = !showIndex3;
                prefsService.setAlbumArtistsShowIndex(4, showIndex3);

                CheckBox checkBox = (CheckBox) (settingsList4.findViewById(R.id.show_index_checkbox));
                checkBox.setChecked(showIndex3);
            }
        }catch (Exception ignored) {}
    }

    /**
     * Same flip, persist and sync steps as imageClickableClicked, for the image setting.
     */
    public void showImageClicked(View view) {
        try {
            if (viewPager.getCurrentItem() == 0) {
                showImage0 = !showImage0;
                prefsService.setAlbumArtistsShowImage(1, showImage0);

                CheckBox checkBox = (CheckBox) (settingsList1.findViewById(R.id.show_image_checkbox));
                checkBox.setChecked(showImage0);
            }else if (viewPager.getCurrentItem() == 1) {
                showImage1 = !showImage1;
                prefsService.setAlbumArtistsShowImage(2, showImage1);

                CheckBox checkBox = (CheckBox) (settingsList2.findViewById(R.id.show_image_checkbox));
                checkBox.setChecked(showImage1);
            }else if (viewPager.getCurrentItem() == 2) {
                showImage2 = !showImage2;
                prefsService.setAlbumArtistsShowImage(3, showImage2);

                CheckBox checkBox = (CheckBox) (settingsList3.findViewById(R.id.show_image_checkbox));
                checkBox.setChecked(showImage2);
            }else if (viewPager.getCurrentItem() == 3) {
                showImage3 = !showImage3;
                prefsService.setAlbumArtistsShowImage(4, showImage3);

                CheckBox checkBox = (CheckBox) (settingsList4.findViewById(R.id.show_image_checkbox));
                checkBox.setChecked(showImage3);
            }
        }catch (Exception ignored) {}
    }

    /**
     * Same flip, persist and sync steps as imageClickableClicked, for the extended-title setting.
     */
    public void extendedTitleClicked(View view) {
        try {
            if (viewPager.getCurrentItem() == 0) {
                extendedTitle0 = !extendedTitle0;
                prefsService.setAlbumArtistsExtendedTitle(1, extendedTitle0);

                CheckBox checkBox = (CheckBox) (settingsList1.findViewById(R.id.extended_title_checkbox));
                checkBox.setChecked(extendedTitle0);
            } else if (viewPager.getCurrentItem() == 1) {
                extendedTitle1 = !extendedTitle1;
                prefsService.setAlbumArtistsExtendedTitle(2, extendedTitle1);

                CheckBox checkBox = (CheckBox) (settingsList2.findViewById(R.id.extended_title_checkbox));
                checkBox.setChecked(extendedTitle1);
            } else if (viewPager.getCurrentItem() == 2) {
                extendedTitle2 = !extendedTitle2;
                prefsService.setAlbumArtistsExtendedTitle(3, extendedTitle2);

                CheckBox checkBox = (CheckBox) (settingsList3.findViewById(R.id.extended_title_checkbox));
                checkBox.setChecked(extendedTitle2);
            } else if (viewPager.getCurrentItem() == 3) {
                extendedTitle3 = !extendedTitle3;
                prefsService.setAlbumArtistsExtendedTitle(4, extendedTitle3);

                CheckBox checkBox = (CheckBox) (settingsList4.findViewById(R.id.extended_title_checkbox));
                checkBox.setChecked(extendedTitle3);
            }
        }catch (Exception ignored) {}
    }

    /**
     * Opens a chooser for the first-line text of the current page. The "album_artist" button is
     * preselected when that is the stored value; any other value leaves nothing checked.
     */
    public void firstLineTextClicked(View view) {
        try {
            LinearLayout dialogContent = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.chooser_album_artists_list_first_line_text, null);

            RadioGroup radioGroup = (RadioGroup) dialogContent.findViewById(R.id.radio_group);

            if (getFirstLineValue().equals("album_artist")) {
                RadioButton radioButton = (RadioButton)radioGroup.getChildAt(0);
                radioButton.setChecked(true);
            }

            // Attached after the preselection, so checking the initial button does not write the
            // stored value back.
            radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    try {
                        if (checkedId == R.id.album_artist) {
                            setFirstLineValue("album_artist");
                        }
                    }catch (Exception ignored) {}
                }
            });

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setView(dialogContent);
            // Not cancelable, so OK is the only way out. OK only closes the dialog, because every
            // choice was already saved by the listener.
            builder.setCancelable(false);
            builder.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            });
            builder.show();
        }catch (Exception ignored) {}
    }

    /**
     * Preselects from the stored value, with buttons at children 0, 2, 4, 6 and 8 in the order
     * tracks_albums, tracks_albums_duration, duration, genre, genre_duration. For example, a
     * stored "genre" checks child 6; an unknown value checks nothing.
     */
    public void secondLineTextClicked(View view) {
        try {
            LinearLayout dialogContent = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.chooser_album_artists_list_second_line_text, null);

            RadioGroup radioGroup = (RadioGroup) dialogContent.findViewById(R.id.radio_group);

            if (getSecondLineValue().equals("tracks_albums")) {
                RadioButton radioButton = (RadioButton)radioGroup.getChildAt(0);
                radioButton.setChecked(true);
            }else if (getSecondLineValue().equals("tracks_albums_duration")) {
                RadioButton radioButton = (RadioButton)radioGroup.getChildAt(2);
                radioButton.setChecked(true);
            }else if (getSecondLineValue().equals("duration")) {
                RadioButton radioButton = (RadioButton)radioGroup.getChildAt(4);
                radioButton.setChecked(true);
            }else if (getSecondLineValue().equals("genre")) {
                RadioButton radioButton = (RadioButton)radioGroup.getChildAt(6);
                radioButton.setChecked(true);
            }else if (getSecondLineValue().equals("genre_duration")) {
                RadioButton radioButton = (RadioButton)radioGroup.getChildAt(8);
                radioButton.setChecked(true);
            }

            // Each change saves immediately through setSecondLineValue, for the page that is
            // current at the moment of the change.
            radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    try {
                        if (checkedId == R.id.tracks_albums) {
                            setSecondLineValue("tracks_albums");
                        }else if (checkedId == R.id.tracks_albums_duration) {
                            setSecondLineValue("tracks_albums_duration");
                        }else if (checkedId == R.id.duration) {
                            setSecondLineValue("duration");
                        }else if (checkedId == R.id.genre) {
                            setSecondLineValue("genre");
                        }else if (checkedId == R.id.genre_duration) {
                            setSecondLineValue("genre_duration");
                        }
                    }catch (Exception ignored) {}
                }
            });

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setView(dialogContent);
            builder.setCancelable(false);
            builder.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            });
            builder.show();
        }catch (Exception ignored) {}
    }

    /**
     * Same flow as the second-line chooser, with the same value-to-child mapping, but it inflates
     * its own layout and saves through setThirdLineValue.
     */
    public void thirdLineTextClicked(View view) {
        try {
            LinearLayout dialogContent = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.chooser_album_artists_list_third_line_text, null);

            RadioGroup radioGroup = (RadioGroup) dialogContent.findViewById(R.id.radio_group);

            if (getThirdLineValue().equals("tracks_albums")) {
                RadioButton radioButton = (RadioButton)radioGroup.getChildAt(0);
                radioButton.setChecked(true);
            }else if (getThirdLineValue().equals("tracks_albums_duration")) {
                RadioButton radioButton = (RadioButton)radioGroup.getChildAt(2);
                radioButton.setChecked(true);
            }else if (getThirdLineValue().equals("duration")) {
                RadioButton radioButton = (RadioButton)radioGroup.getChildAt(4);
                radioButton.setChecked(true);
            }else if (getThirdLineValue().equals("genre")) {
                RadioButton radioButton = (RadioButton)radioGroup.getChildAt(6);
                radioButton.setChecked(true);
            }else if (getThirdLineValue().equals("genre_duration")) {
                RadioButton radioButton = (RadioButton)radioGroup.getChildAt(8);
                radioButton.setChecked(true);
            }

            radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    try {
                        if (checkedId == R.id.tracks_albums) {
                            setThirdLineValue("tracks_albums");
                        }else if (checkedId == R.id.tracks_albums_duration) {
                            setThirdLineValue("tracks_albums_duration");
                        }else if (checkedId == R.id.duration) {
                            setThirdLineValue("duration");
                        }else if (checkedId == R.id.genre) {
                            setThirdLineValue("genre");
                        }else if (checkedId == R.id.genre_duration) {
                            setThirdLineValue("genre_duration");
                        }
                    }catch (Exception ignored) {}
                }
            });

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setView(dialogContent);
            builder.setCancelable(false);
            builder.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            });
            builder.show();
        }catch (Exception ignored) {}
    }

    /**
     * Line-limit chooser sized per page: page 0 offers one option, page 2 three, and pages 1 and 3
     * two.
     */
    public void maxLinesClicked(View view) {
        try {
            LinearLayout dialogContent = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.chooser_max_lines_three, null);

            RadioGroup radioGroup = (RadioGroup) dialogContent.findViewById(R.id.radio_group);

            try {
                // The second option's children 2 and 3 are hidden only on page 0, and the third
                // option's children 4 and 5 are shown only on page 2. A failure here is caught on
                // its own, so the dialog still opens.
                radioGroup.getChildAt(2).setVisibility(viewPager.getCurrentItem() == 0 ? View.GONE : View.VISIBLE);
                radioGroup.getChildAt(3).setVisibility(viewPager.getCurrentItem() == 0 ? View.GONE : View.VISIBLE);

                radioGroup.getChildAt(4).setVisibility(viewPager.getCurrentItem() == 2 ? View.VISIBLE : View.GONE);
                radioGroup.getChildAt(5).setVisibility(viewPager.getCurrentItem() == 2 ? View.VISIBLE : View.GONE);
            }catch (Exception ignored) {}

            // the radio buttons sit at every second child index of the group
            try {
                // A limit of 1, 2 or 3 maps to child 0, 2 or 4. A stored 0 gives index -2;
                // getChildAt then returns null, and setChecked throws into the ignored catch,
                // leaving nothing checked.
                RadioButton radioButton = (RadioButton)radioGroup.getChildAt((getMaxLines() - 1) * 2);
                radioButton.setChecked(true);
            }catch (Exception ignored) {}

            radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    try {
                        // Saved on each change; only the buttons with ids one, two and three map
                        // to values.
                        if (checkedId == R.id.one) {
                            setMaxLines(1);
                        } else if (checkedId == R.id.two) {
                            setMaxLines(2);
                        } else if (checkedId == R.id.three) {
                            setMaxLines(3);
                        }
                    }catch (Exception ignored) {}
                }
            });

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setView(dialogContent);
            builder.setCancelable(false);
            builder.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            });
            builder.show();
        }catch (Exception ignored) {}
    }

    /**
     * Handler for the four tab labels; moving the pager to a new page fires onPageSelected, which
     * restyles the tabs.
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
        }catch (Exception ignored) {}
    }

    /**
     * Highlights the tab matching the current page with the selected text color and background,
     * and gives the other three the normal ones. The tabs are looked up on every call, so the
     * method holds no references to them.
     */
    public void updateTabColors() {
        try {
            TextView tabLayoutItem1 = (TextView) findViewById(R.id.tab_item_1);
            TextView tabLayoutItem2 = (TextView) findViewById(R.id.tab_item_2);
            TextView tabLayoutItem3 = (TextView) findViewById(R.id.tab_item_3);
            TextView tabLayoutItem4 = (TextView) findViewById(R.id.tab_item_4);

            if (viewPager.getCurrentItem() == 0) {
                tabLayoutItem1.setTextColor(getColor(R.color.tabLayoutSelectedTxtColor));
                tabLayoutItem2.setTextColor(getColor(R.color.tabLayoutTxtColor));
                tabLayoutItem3.setTextColor(getColor(R.color.tabLayoutTxtColor));
                tabLayoutItem4.setTextColor(getColor(R.color.tabLayoutTxtColor));

                tabLayoutItem1.setBackgroundResource(R.drawable.z_view_bk21);
                tabLayoutItem2.setBackgroundResource(R.drawable.z_view_bk22);
                tabLayoutItem3.setBackgroundResource(R.drawable.z_view_bk22);
                tabLayoutItem4.setBackgroundResource(R.drawable.z_view_bk22);

                // Asks the tab's parent to treat the selected tab as its focused child, which a
                // scrolling container answers by bringing that tab into view.
                tabLayoutItem1.getParent().requestChildFocus(tabLayoutItem1, tabLayoutItem1);
            } else if (viewPager.getCurrentItem() == 1) {
                tabLayoutItem2.setTextColor(getColor(R.color.tabLayoutSelectedTxtColor));
                tabLayoutItem1.setTextColor(getColor(R.color.tabLayoutTxtColor));
                tabLayoutItem3.setTextColor(getColor(R.color.tabLayoutTxtColor));
                tabLayoutItem4.setTextColor(getColor(R.color.tabLayoutTxtColor));

                tabLayoutItem2.setBackgroundResource(R.drawable.z_view_bk21);
                tabLayoutItem1.setBackgroundResource(R.drawable.z_view_bk22);
                tabLayoutItem3.setBackgroundResource(R.drawable.z_view_bk22);
                tabLayoutItem4.setBackgroundResource(R.drawable.z_view_bk22);

                tabLayoutItem2.getParent().requestChildFocus(tabLayoutItem2, tabLayoutItem2);
            } else if (viewPager.getCurrentItem() == 2) {
                tabLayoutItem3.setTextColor(getColor(R.color.tabLayoutSelectedTxtColor));
                tabLayoutItem1.setTextColor(getColor(R.color.tabLayoutTxtColor));
                tabLayoutItem2.setTextColor(getColor(R.color.tabLayoutTxtColor));
                tabLayoutItem4.setTextColor(getColor(R.color.tabLayoutTxtColor));

                tabLayoutItem3.setBackgroundResource(R.drawable.z_view_bk21);
                tabLayoutItem1.setBackgroundResource(R.drawable.z_view_bk22);
                tabLayoutItem2.setBackgroundResource(R.drawable.z_view_bk22);
                tabLayoutItem4.setBackgroundResource(R.drawable.z_view_bk22);

                tabLayoutItem3.getParent().requestChildFocus(tabLayoutItem3, tabLayoutItem3);
            } else if (viewPager.getCurrentItem() == 3) {
                tabLayoutItem4.setTextColor(getColor(R.color.tabLayoutSelectedTxtColor));
                tabLayoutItem1.setTextColor(getColor(R.color.tabLayoutTxtColor));
                tabLayoutItem2.setTextColor(getColor(R.color.tabLayoutTxtColor));
                tabLayoutItem3.setTextColor(getColor(R.color.tabLayoutTxtColor));

                tabLayoutItem4.setBackgroundResource(R.drawable.z_view_bk21);
                tabLayoutItem1.setBackgroundResource(R.drawable.z_view_bk22);
                tabLayoutItem2.setBackgroundResource(R.drawable.z_view_bk22);
                tabLayoutItem3.setBackgroundResource(R.drawable.z_view_bk22);

                tabLayoutItem4.getParent().requestChildFocus(tabLayoutItem4, tabLayoutItem4);
            }
        }catch (Exception ignored) {}
    }
}
