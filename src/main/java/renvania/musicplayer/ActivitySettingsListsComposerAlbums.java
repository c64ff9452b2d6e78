/*
 * Edits the display options of five composer-album layouts (small, medium and large list, medium
 * and large grid) through a five-page ViewPager with a custom row of tab labels. On resume it
 * starts and binds PreferencesService, whose connection then starts and binds MainService.
 * MainService's connection fills the pages from stored values and opens the page named by the
 * service's list type. Page index p maps to layout key p + 1 in every PreferencesService getter
 * and setter, so each toggle, chooser and setter first reads viewPager.getCurrentItem() to pick
 * its field and key. Theme, font, text size and locale come from SharedPreferences before
 * inflation and are compared again on each resume to decide whether to recreate the activity.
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
 * Keeps a cached copy of every per-layout option in the fields below, which the setters and
 * toggles keep in step with PreferencesService. Once registered with MainService, it also receives
 * PlaylistListener callbacks.
 */
public class ActivitySettingsListsComposerAlbums extends BaseActivity implements PlaylistListener {
    /**
     * Opened in onCreate from the "my_settings" file; applyChangedSettings reads it again on every
     * resume.
     */
    SharedPreferences settings;
    LayoutInflater layoutInflater;
    /**
     * Current appearance values, refreshed from the stored settings by onCreate and
     * applyChangedSettings. Missing keys fall back to defaults such as 100 for text size and 8.0
     * and 20.0 for the day start and end times.
     */
    int theme;
    int themeColorLight, themeColorDark;
    String language;
    int appFont;
    int appTextSize;
    float dayStartTime;
    boolean useAmoled;
    float dayEndTime;

    /**
     * Snapshot of the appearance values this instance was built with. applyChangedSettings
     * compares fresh values against it, and any difference triggers recreate().
     */
    int lastTheme;
    int lastThemeColorLight, lastThemeColorDark;
    String lastLanguage;
    int lastAppFont;
    int lastAppTextSize;
    float lastDayStartTime;
    boolean lastUseAmoled;
    float lastDayEndTime;

    /**
     * Position in backgroundDrawables, returned by MediaUtils.applyAutoTheme in onCreate. Only 0
     * to 2 select a drawable; any other value throws inside applyWindowTheme's catch and leaves
     * the window background as it was.
     */
    int backgroundIndex;
    int[] backgroundDrawables = {R.drawable.z_bk_1, R.drawable.z_bk_2, R.drawable.z_bk_3};
    /**
     * Cached text choice for each of the three lines per layout. The SmallList, MediumList,
     * LargeList, MediumGrid and LargeGrid suffixes match layout keys 1 to 5 and pages 0 to 4.
     */
    String firstLineSmallList, firstLineMediumList, firstLineLargeList, firstLineMediumGrid, firstLineLargeGrid;
    String secondLineSmallList, secondLineMediumList, secondLineLargeList, secondLineMediumGrid, secondLineLargeGrid;
    String thirdLineSmallList, thirdLineMediumList, thirdLineLargeList, thirdLineMediumGrid, thirdLineLargeGrid;
    /**
     * Line limit per layout, filled by setupPages and changed by setMaxLines. maxLinesClicked
     * reads the stored value through getMaxLines rather than from these fields.
     */
    int maxLinesSmallList, maxLinesMediumList, maxLinesLargeList, maxLinesMediumGrid, maxLinesLargeGrid;
    /**
     * Boolean options per layout. Each click handler flips the field for the current page, stores
     * it, and mirrors it onto that page's checkbox.
     */
    boolean showIndexSmallList, showIndexMediumList, showIndexLargeList, showIndexMediumGrid, showIndexLargeGrid;
    boolean showImageSmallList, showImageMediumList, showImageLargeList, showImageMediumGrid, showImageLargeGrid;
    boolean imageClickableSmallList, imageClickableMediumList, imageClickableLargeList, imageClickableMediumGrid, imageClickableLargeGrid;
    boolean extendedTitleSmallList, extendedTitleMediumList, extendedTitleLargeList, extendedTitleMediumGrid, extendedTitleLargeGrid;

    LinearLayout root, header;
    /**
     * One inflated settings page per layout, created once in onCreate without a parent. The
     * adapter attaches and detaches these same instances rather than inflating new ones, so
     * checkbox states set on them persist while the activity lives.
     */
    LinearLayout smallListLayout, mediumListLayout, largeListLayout, mediumGridLayout, largeGridLayout;
    /**
     * Created in setupPages, not onCreate, so the pager has no adapter until MainService has
     * connected.
     */
    SettingsPagerAdapter pagerAdapter;
    ViewPager viewPager;

    /**
     * Serves the five pre-inflated page layouts to the ViewPager, using each page's view as its
     * own key object.
     */
    public class SettingsPagerAdapter extends PagerAdapter {
        int pageCount;
        String[] pageTitles;

        /**
         * pageCount sets how many positions the pager asks for. setupPages passes 5, which keeps
         * positions within the 0 to 4 that getPageView handles.
         */
        public SettingsPagerAdapter(int pageCount, String[] pageTitles) {
            this.pageCount = pageCount;
            this.pageTitles = pageTitles;
        }

        /**
         * Detaches the page view from the pager. The view itself lives on in its field and can be
         * attached again by instantiateItem.
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object view) {
            ((ViewPager) container).removeView((View) view);
        }

        @Override
        public int getCount() {
            return pageCount;
        }


        /**
         * Attaches the page's view to the container and returns that same view as the page key.
         */
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View view = getPageView(position);
            ((ViewPager) container).addView(view, 0);
            return view;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Identity comparison works because instantiateItem returns the view itself as the
            // key.
            return view == ((View) object);
        }

        /**
         * Maps a pager position to its layout field: 0 small list, 1 medium list, 2 large list, 3
         * medium grid, 4 large grid. Any other position returns null.
         */
        public View getPageView(int position) {
            View view = null;
            if (position == 0) {
                view = smallListLayout;
            } else if (position == 1) {
                view = mediumListLayout;
            } else if (position == 2) {
                view = largeListLayout;
            } else if (position == 3) {
                view = mediumGridLayout;
            } else if (position == 4) {
                view = largeGridLayout;
            }
            return view;
        }
    }

    /**
     * Set true only after the MainService binder has been cast and obtained; onResume checks it to
     * skip starting the binding chain again.
     */
    boolean mainServiceBound;
    MainService mainService;
    Intent mainServiceIntent;
    /**
     * Second step of the startup chain, run after the preferences connection has bound
     * MainService.
     */
    ServiceConnection mainServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder iBinder) {
            // A binder of another type fails this cast, leaving mainService null and the flag
            // false; setupPages below still runs.
            try {
                MainService.LocalBinder binder = (MainService.LocalBinder) iBinder;
                mainService = binder.getService();
                mainServiceBound = true;
                // Registering here lets MainService call the PlaylistListener methods, such as
                // onShuffleChanged, on this activity until onDestroy removes it.
                mainService.addListener(ActivitySettingsListsComposerAlbums.this);
            } catch (Exception e) {
            }
            // Sits outside the try above, so the adapter is installed even if the binder cast
            // failed. The stored values still need preferencesService, which was bound in the
            // earlier step.
            setupPages();
            try {
                // The value from getSearchAlbumsListType, minus one, is used as the starting page. For
                // example, 3 opens page 2, the large list. If mainService is null the exception is
                // swallowed and the pager stays on page 0.
                viewPager.setCurrentItem(mainService.getComposerAlbumsListType() - 1);
            } catch (Exception e) {
            }
        }

        // The system calls this when the service's process goes away unexpectedly, not on a normal
        // unbind. Only the flag is cleared; mainService keeps its last reference.
        @Override
        public void onServiceDisconnected(ComponentName name) {
            mainServiceBound = false;
        }
    };

    /**
     * Set once PreferencesService's binder has been obtained; onDestroy clears it after unbinding.
     */
    boolean preferencesServiceBound;
    PreferencesService preferencesService;
    Intent preferencesServiceIntent;
    /**
     * First step of the startup chain, begun from onResume. The preferences service must be bound
     * before MainService so that setupPages, called when MainService connects, can read stored
     * values from it.
     */
    ServiceConnection preferencesServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder iBinder) {
            try {
                PreferencesService.LocalBinder binder = (PreferencesService.LocalBinder) iBinder;
                preferencesService = binder.getService();
                preferencesServiceBound = true;
            } catch (Exception e) {
            }
            // The main service is started and bound only once the preferences service is available
            try {
                mainServiceIntent = new Intent(getApplicationContext(), MainService.class);
                // startForegroundService exists from API 26 on. If it or bindService throws, the
                // catch swallows it; MainService then never connects and the pages are never set
                // up.
                startForegroundService(mainServiceIntent);
                bindService(mainServiceIntent, mainServiceConnection, Context.BIND_AUTO_CREATE);
            } catch (Exception e) {
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            preferencesServiceBound = false;
        }
    };

    /**
     * Takes a View so it can serve as an onClick handler. It refreshes MainService's notification
     * before finishing; a null mainService only skips the refresh.
     */
    public void backButtonClicked(View view) {
        try {
            mainService.refreshNotification();
        } catch (Exception e) {
        }
        finish();
    }

    /**
     * Re-reads every appearance setting and compares it with the last* snapshot. Because onResume
     * calls it, changes saved on another screen take effect when the user returns here.
     */
    public void applyChangedSettings() {
        try {
            // Same keys and defaults as onCreate. A key never written yields its default, such as
            // 100 for app_text_size, and so compares equal to the snapshot.
            theme = settings.getInt("theme", 0);
            themeColorLight = settings.getInt("theme_color_light", 0);
            themeColorDark = settings.getInt("theme_color_dark", 0);
            language = settings.getString("language", "system");
            appFont = settings.getInt("app_font", 0);
            appTextSize = settings.getInt("app_text_size", 100);
            dayStartTime = settings.getFloat("day_start_time", 8.0f);
            dayEndTime = settings.getFloat("day_end_time", 20.0f);
            useAmoled = settings.getBoolean("use_amoled_in_day_night_mode", false);
            // Window bar colours and background are reapplied on every resume, whether or not
            // anything changed.
            applyWindowTheme(this);
            // Recreate the activity when any appearance setting has changed
            if (lastTheme != theme || lastThemeColorLight != themeColorLight || lastAppFont != appFont || !lastLanguage.equals(language)
                    || lastThemeColorDark != themeColorDark || lastDayStartTime != dayStartTime || lastAppTextSize != appTextSize
                    || lastDayEndTime != dayEndTime || lastUseAmoled != useAmoled) {
                // Updates the snapshot in this instance. The recreated instance reloads both
                // current and last values in onCreate, so they start out equal there.
                lastTheme = theme;
                lastThemeColorLight = themeColorLight;
                lastThemeColorDark = themeColorDark;
                lastDayStartTime = dayStartTime;
                lastDayEndTime = dayEndTime;
                lastUseAmoled = useAmoled;
                lastAppFont = appFont;
                lastLanguage = language;
                lastAppTextSize = appTextSize;
                recreate();
            }
        } catch (Exception e) {
        }
    }

    /**
     * MainService calls this when shuffle changes, and this screen closes itself in response. The
     * repeat, loop and sort callbacks below do nothing.
     */
    @Override
    public void onShuffleChanged(boolean checked) {
        finish();
    }

    @Override
    public void onRepeatChanged(boolean checked) {
    }

    @Override
    public void onLoopChanged(boolean checked) {
    }

    @Override
    public void onSortChanged(String sort) {
    }

    /**
     * Same notification refresh as backButtonClicked, for the system back action.
     * super.onBackPressed still runs when the refresh throws.
     */
    @Override
    public void onBackPressed() {
        try {
            mainService.refreshNotification();
        } catch (Exception e) {
        }
        super.onBackPressed();
    }

    /**
     * Fills the cached fields and checkboxes from PreferencesService, then installs the adapter
     * and tab listener on the pager. Called each time MainService connects.
     */
    public void setupPages() {
        // An exception here, such as from a null preferencesService, stops the remaining reads and
        // checkbox updates but not the pager setup after the catch. Only these checkboxes are set:
        // show index on all five pages, show image and image clickable on the medium and large
        // lists, and extended title on the medium and large lists and both grids.
        try {
            firstLineSmallList = preferencesService.getComposerAlbumsFirstLineText(1);
            firstLineMediumList = preferencesService.getComposerAlbumsFirstLineText(2);
            firstLineLargeList = preferencesService.getComposerAlbumsFirstLineText(3);
            firstLineMediumGrid = preferencesService.getComposerAlbumsFirstLineText(4);
            firstLineLargeGrid = preferencesService.getComposerAlbumsFirstLineText(5);
            secondLineSmallList = preferencesService.getComposerAlbumsSecondLineText(1);
            secondLineMediumList = preferencesService.getComposerAlbumsSecondLineText(2);
            secondLineLargeList = preferencesService.getComposerAlbumsSecondLineText(3);
            secondLineMediumGrid = preferencesService.getComposerAlbumsSecondLineText(4);
            secondLineLargeGrid = preferencesService.getComposerAlbumsSecondLineText(5);
            thirdLineSmallList = preferencesService.getComposerAlbumsThirdLineText(1);
            thirdLineMediumList = preferencesService.getComposerAlbumsThirdLineText(2);
            thirdLineLargeList = preferencesService.getComposerAlbumsThirdLineText(3);
            thirdLineMediumGrid = preferencesService.getComposerAlbumsThirdLineText(4);
            thirdLineLargeGrid = preferencesService.getComposerAlbumsThirdLineText(5);
            maxLinesSmallList = preferencesService.getComposerAlbumsMaxLines(1);
            maxLinesMediumList = preferencesService.getComposerAlbumsMaxLines(2);
            maxLinesLargeList = preferencesService.getComposerAlbumsMaxLines(3);
            maxLinesMediumGrid = preferencesService.getComposerAlbumsMaxLines(4);
            maxLinesLargeGrid = preferencesService.getComposerAlbumsMaxLines(5);
            showIndexSmallList = preferencesService.isComposerAlbumsShowIndex(1);
            showIndexMediumList = preferencesService.isComposerAlbumsShowIndex(2);
            showIndexLargeList = preferencesService.isComposerAlbumsShowIndex(3);
            showIndexMediumGrid = preferencesService.isComposerAlbumsShowIndex(4);
            showIndexLargeGrid = preferencesService.isComposerAlbumsShowIndex(5);
            showImageSmallList = preferencesService.isComposerAlbumsShowImage(1);
            showImageMediumList = preferencesService.isComposerAlbumsShowImage(2);
            showImageLargeList = preferencesService.isComposerAlbumsShowImage(3);
            showImageMediumGrid = preferencesService.isComposerAlbumsShowImage(4);
            showImageLargeGrid = preferencesService.isComposerAlbumsShowImage(5);
            imageClickableSmallList = preferencesService.isComposerAlbumsImageClickable(1);
            imageClickableMediumList = preferencesService.isComposerAlbumsImageClickable(2);
            imageClickableLargeList = preferencesService.isComposerAlbumsImageClickable(3);
            imageClickableMediumGrid = preferencesService.isComposerAlbumsImageClickable(4);
            imageClickableLargeGrid = preferencesService.isComposerAlbumsImageClickable(5);
            extendedTitleSmallList = preferencesService.isComposerAlbumsExtendedTitle(1);
            extendedTitleMediumList = preferencesService.isComposerAlbumsExtendedTitle(2);
            extendedTitleLargeList = preferencesService.isComposerAlbumsExtendedTitle(3);
            extendedTitleMediumGrid = preferencesService.isComposerAlbumsExtendedTitle(4);
            extendedTitleLargeGrid = preferencesService.isComposerAlbumsExtendedTitle(5);
            ((CheckBox) smallListLayout.findViewById(R.id.show_index_checkbox)).setChecked(showIndexSmallList);
            ((CheckBox) mediumListLayout.findViewById(R.id.show_index_checkbox)).setChecked(showIndexMediumList);
            ((CheckBox) largeListLayout.findViewById(R.id.show_index_checkbox)).setChecked(showIndexLargeList);
            ((CheckBox) mediumGridLayout.findViewById(R.id.show_index_checkbox)).setChecked(showIndexMediumGrid);
            ((CheckBox) largeGridLayout.findViewById(R.id.show_index_checkbox)).setChecked(showIndexLargeGrid);
            ((CheckBox) mediumListLayout.findViewById(R.id.show_image_checkbox)).setChecked(showImageMediumList);
            ((CheckBox) largeListLayout.findViewById(R.id.show_image_checkbox)).setChecked(showImageLargeList);
            ((CheckBox) mediumListLayout.findViewById(R.id.image_clickable_checkbox)).setChecked(imageClickableMediumList);
            ((CheckBox) largeListLayout.findViewById(R.id.image_clickable_checkbox)).setChecked(imageClickableLargeList);
            ((CheckBox) mediumListLayout.findViewById(R.id.extended_title_checkbox)).setChecked(extendedTitleMediumList);
            ((CheckBox) largeListLayout.findViewById(R.id.extended_title_checkbox)).setChecked(extendedTitleLargeList);
            ((CheckBox) mediumGridLayout.findViewById(R.id.extended_title_checkbox)).setChecked(extendedTitleMediumGrid);
            ((CheckBox) largeGridLayout.findViewById(R.id.extended_title_checkbox)).setChecked(extendedTitleLargeGrid);
        } catch (Exception e) {
        }

        // Five pages, with titles taken from string resources; the count must match the five
        // positions getPageView knows.
        pagerAdapter = new SettingsPagerAdapter(5, new String[]{
                getString(R.string.small_list), getString(R.string.medium_list),
                getString(R.string.large_list), getString(R.string.medium_grid), getString(R.string.large_grid)});
        viewPager.setAdapter(pagerAdapter);
        // Tab colours and backgrounds are derived from viewPager.getCurrentItem(), so this
        // listener keeps the custom tab row in step with swipes and programmatic page changes.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {
                // When MainService's list type moves the pager off page 0 before this listener is
                // added, this callback does not run for that first jump.
                updateTabColors();
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // Tab colours are refreshed on every page selection, which covers a jump without
                // scrolling, and on every scroll-state change after swipes and tab clicks.
                updateTabColors();
            }
        });
        try {
            // A limit of 4 keeps all five pages attached at once (the current one plus up to four
            // on either side). destroyItem is therefore not reached during normal swiping, and
            // each page's views stay in place.
            viewPager.setOffscreenPageLimit(4);
        } catch (Exception e) {
        }
    }

    /**
     * Applies theme, locale, font and text size before super.onCreate and setContentView so the
     * inflated views pick them up, then inflates the five page layouts. Services are bound later,
     * in onResume.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            settings = getApplicationContext().getSharedPreferences("my_settings", MODE_PRIVATE);
            // Each current value is copied into its last* partner, so the first
            // applyChangedSettings in onResume finds no change unless the settings moved in
            // between.
            lastLanguage = language = settings.getString("language", "system");
            lastAppFont = appFont = settings.getInt("app_font", 0);
            lastAppTextSize = appTextSize = settings.getInt("app_text_size", 100);
            lastTheme = theme = settings.getInt("theme", 0);
            lastThemeColorLight = themeColorLight = settings.getInt("theme_color_light", 0);
            lastThemeColorDark = themeColorDark = settings.getInt("theme_color_dark", 0);
            lastDayStartTime = dayStartTime = settings.getFloat("day_start_time", 8.0f);
            lastDayEndTime = dayEndTime = settings.getFloat("day_end_time", 20.0f);
            useAmoled = settings.getBoolean("use_amoled_in_day_night_mode", false);
            lastUseAmoled = useAmoled;
            // Returns the background index used by applyWindowTheme. If this or a later call in
            // the block throws, the remaining style calls are skipped and the activity keeps its
            // default styling.
            backgroundIndex = MediaUtils.applyAutoTheme(this, theme, dayStartTime, dayEndTime, themeColorLight, themeColorDark, useAmoled);
            MediaUtils.setAppLocale(this, language);
            MediaUtils.applyFontStyle(this, appFont);
            MediaUtils.applyTextSizeStyle(this, appTextSize);
        } catch (Exception e) {
        }

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings_lists_composer_albums);
        root = findViewById(R.id.root);
        header = findViewById(R.id.header);
        layoutInflater = LayoutInflater.from(this);
        // Inflated with a null parent because the ViewPager adds them itself in instantiateItem.
        smallListLayout = (LinearLayout) layoutInflater.inflate(R.layout.layout_settings_list1, null);
        mediumListLayout = (LinearLayout) layoutInflater.inflate(R.layout.layout_settings_list2, null);
        largeListLayout = (LinearLayout) layoutInflater.inflate(R.layout.layout_settings_list3, null);
        mediumGridLayout = (LinearLayout) layoutInflater.inflate(R.layout.layout_settings_list4, null);
        largeGridLayout = (LinearLayout) layoutInflater.inflate(R.layout.layout_settings_list5, null);
        // The pager is only looked up here; its adapter is set in setupPages once both services
        // have connected.
        viewPager = findViewById(R.id.viewpager);
    }

    @Override
    public void onDestroy() {
        try {
            // The main connection is released even if the main service has not connected yet; the
            // preferences one on its own below. The listener is removed before unbinding so that no
            // callbacks reach a destroyed activity.
            if (mainServiceBound) {
                mainService.removeListener(this);
            }
            unbindService(mainServiceConnection);
            mainServiceBound = false;
        } catch (Exception e) {

        }
        try {
            unbindService(preferencesServiceConnection);
            preferencesServiceBound = false;
        } catch (Exception e) {

        }
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        try {
            // setIntent makes later getIntent() calls return this newer intent instead of the one
            // that first started the activity.
            setIntent(intent);
        } catch (Exception e) {
        }
        super.onNewIntent(intent);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Starts the two-step service binding when MainService is not bound, then checks for changed
     * appearance settings.
     */
    @Override
    public void onResume() {
        try {
            // The flag turns true only after MainService has connected, so once the chain has
            // completed, later resumes skip rebinding.
            if (!mainServiceBound) {
                preferencesServiceIntent = new Intent(this, PreferencesService.class);
                startForegroundService(preferencesServiceIntent);
                bindService(preferencesServiceIntent, preferencesServiceConnection, Context.BIND_AUTO_CREATE);
            }
        } catch (Exception e) {
        }
        // May call recreate(). It runs after the bind request; a recreated activity goes through
        // onCreate and onResume again.
        applyChangedSettings();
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

    /**
     * Colours the status and navigation bars and sets the window background from
     * backgroundDrawables[backgroundIndex]. All steps share one catch, so an index outside 0 to 2
     * fails only the last step, after the bar colours are already set.
     */
    public void applyWindowTheme(Activity activity) {
        try {
            Window window = activity.getWindow();
            // The platform draws the colours given to setStatusBarColor and setNavigationBarColor
            // only when FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is set.
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(activity.getResources().getColor(R.color.topStatusBarColorMax));
            window.setNavigationBarColor(activity.getResources().getColor(R.color.bottomNavColorMax));
            window.setBackgroundDrawableResource(backgroundDrawables[backgroundIndex]);
        } catch (Exception e) {
        }
    }

    /**
     * Flips the show-index option of the page being viewed: the field is negated, stored under key
     * page + 1, then copied onto that page's checkbox. For example, on page 3 showIndexMediumGrid
     * goes from false to true, setComposerAlbumsShowIndex(4, true) is called, and the medium grid
     * checkbox becomes checked.
     */
    public void showIndexClicked(View view) {
        try {
            if (viewPager.getCurrentItem() == 0) {
                showIndexSmallList = !showIndexSmallList;
                preferencesService.setComposerAlbumsShowIndex(1, showIndexSmallList);
                ((CheckBox) smallListLayout.findViewById(R.id.show_index_checkbox)).setChecked(showIndexSmallList);
            } else if (viewPager.getCurrentItem() == 1) {
                showIndexMediumList = !showIndexMediumList;
                preferencesService.setComposerAlbumsShowIndex(2, showIndexMediumList);
                ((CheckBox) mediumListLayout.findViewById(R.id.show_index_checkbox)).setChecked(showIndexMediumList);
            } else if (viewPager.getCurrentItem() == 2) {
                showIndexLargeList = !showIndexLargeList;
                preferencesService.setComposerAlbumsShowIndex(3, showIndexLargeList);
                ((CheckBox) largeListLayout.findViewById(R.id.show_index_checkbox)).setChecked(showIndexLargeList);
            } else if (viewPager.getCurrentItem() == 3) {
                showIndexMediumGrid = !showIndexMediumGrid;
                preferencesService.setComposerAlbumsShowIndex(4, showIndexMediumGrid);
                ((CheckBox) mediumGridLayout.findViewById(R.id.show_index_checkbox)).setChecked(showIndexMediumGrid);
            } else if (viewPager.getCurrentItem() == 4) {
                showIndexLargeGrid = !showIndexLargeGrid;
                preferencesService.setComposerAlbumsShowIndex(5, showIndexLargeGrid);
                ((CheckBox) largeGridLayout.findViewById(R.id.show_index_checkbox)).setChecked(showIndexLargeGrid);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Same order as showIndexClicked for the show-image option: field, then store, then checkbox.
     * For example, on page 2 showImageLargeList is flipped and stored under key 3.
     */
    public void showImageClicked(View view) {
        try {
            if (viewPager.getCurrentItem() == 0) {
                showImageSmallList = !showImageSmallList;
                preferencesService.setComposerAlbumsShowImage(1, showImageSmallList);
                ((CheckBox) smallListLayout.findViewById(R.id.show_image_checkbox)).setChecked(showImageSmallList);
            } else if (viewPager.getCurrentItem() == 1) {
                showImageMediumList = !showImageMediumList;
                preferencesService.setComposerAlbumsShowImage(2, showImageMediumList);
                ((CheckBox) mediumListLayout.findViewById(R.id.show_image_checkbox)).setChecked(showImageMediumList);
            } else if (viewPager.getCurrentItem() == 2) {
                showImageLargeList = !showImageLargeList;
                preferencesService.setComposerAlbumsShowImage(3, showImageLargeList);
                ((CheckBox) largeListLayout.findViewById(R.id.show_image_checkbox)).setChecked(showImageLargeList);
            } else if (viewPager.getCurrentItem() == 3) {
                showImageMediumGrid = !showImageMediumGrid;
                preferencesService.setComposerAlbumsShowImage(4, showImageMediumGrid);
                ((CheckBox) mediumGridLayout.findViewById(R.id.show_image_checkbox)).setChecked(showImageMediumGrid);
            } else if (viewPager.getCurrentItem() == 4) {
                showImageLargeGrid = !showImageLargeGrid;
                preferencesService.setComposerAlbumsShowImage(5, showImageLargeGrid);
                ((CheckBox) largeGridLayout.findViewById(R.id.show_image_checkbox)).setChecked(showImageLargeGrid);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Toggles extended titles for the current page in the same field, store, checkbox order. For
     * example, page 4 flips extendedTitleLargeGrid and writes key 5.
     */
    public void extendedTitleClicked(View view) {
        try {
            if (viewPager.getCurrentItem() == 0) {
                extendedTitleSmallList = !extendedTitleSmallList;
                preferencesService.setComposerAlbumsExtendedTitle(1, extendedTitleSmallList);
                ((CheckBox) smallListLayout.findViewById(R.id.extended_title_checkbox)).setChecked(extendedTitleSmallList);
            } else if (viewPager.getCurrentItem() == 1) {
                extendedTitleMediumList = !extendedTitleMediumList;
                preferencesService.setComposerAlbumsExtendedTitle(2, extendedTitleMediumList);
                ((CheckBox) mediumListLayout.findViewById(R.id.extended_title_checkbox)).setChecked(extendedTitleMediumList);
            } else if (viewPager.getCurrentItem() == 2) {
                extendedTitleLargeList = !extendedTitleLargeList;
                preferencesService.setComposerAlbumsExtendedTitle(3, extendedTitleLargeList);
                ((CheckBox) largeListLayout.findViewById(R.id.extended_title_checkbox)).setChecked(extendedTitleLargeList);
            } else if (viewPager.getCurrentItem() == 3) {
                extendedTitleMediumGrid = !extendedTitleMediumGrid;
                preferencesService.setComposerAlbumsExtendedTitle(4, extendedTitleMediumGrid);
                ((CheckBox) mediumGridLayout.findViewById(R.id.extended_title_checkbox)).setChecked(extendedTitleMediumGrid);
            } else if (viewPager.getCurrentItem() == 4) {
                extendedTitleLargeGrid = !extendedTitleLargeGrid;
                preferencesService.setComposerAlbumsExtendedTitle(5, extendedTitleLargeGrid);
                ((CheckBox) largeGridLayout.findViewById(R.id.extended_title_checkbox)).setChecked(extendedTitleLargeGrid);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Toggles whether the image is clickable for the current page. For example, page 1 flips
     * imageClickableMediumList and writes key 2; a page outside 0 to 4 changes nothing.
     */
    public void imageClickableClicked(View view) {
        try {
            if (viewPager.getCurrentItem() == 0) {
                imageClickableSmallList = !imageClickableSmallList;
                preferencesService.setComposerAlbumsImageClickable(1, imageClickableSmallList);
                ((CheckBox) smallListLayout.findViewById(R.id.image_clickable_checkbox)).setChecked(imageClickableSmallList);
            } else if (viewPager.getCurrentItem() == 1) {
                imageClickableMediumList = !imageClickableMediumList;
                preferencesService.setComposerAlbumsImageClickable(2, imageClickableMediumList);
                ((CheckBox) mediumListLayout.findViewById(R.id.image_clickable_checkbox)).setChecked(imageClickableMediumList);
            } else if (viewPager.getCurrentItem() == 2) {
                imageClickableLargeList = !imageClickableLargeList;
                preferencesService.setComposerAlbumsImageClickable(3, imageClickableLargeList);
                ((CheckBox) largeListLayout.findViewById(R.id.image_clickable_checkbox)).setChecked(imageClickableLargeList);
            } else if (viewPager.getCurrentItem() == 3) {
                imageClickableMediumGrid = !imageClickableMediumGrid;
                preferencesService.setComposerAlbumsImageClickable(4, imageClickableMediumGrid);
                ((CheckBox) mediumGridLayout.findViewById(R.id.image_clickable_checkbox)).setChecked(imageClickableMediumGrid);
            } else if (viewPager.getCurrentItem() == 4) {
                imageClickableLargeGrid = !imageClickableLargeGrid;
                preferencesService.setComposerAlbumsImageClickable(5, imageClickableLargeGrid);
                ((CheckBox) largeGridLayout.findViewById(R.id.image_clickable_checkbox)).setChecked(imageClickableLargeGrid);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Restyles the five tab labels from the pager's current page. The selected tab gets
     * tabLayoutSelectedTxtColor with z_view_bk21, and every other tab gets tabLayoutTxtColor with
     * z_view_bk22.
     */
    public void updateTabColors() {
        try {
            // Tabs are looked up on every call rather than cached; a missing id gives null, and
            // the catch ends the update.
            TextView tabItem1 = findViewById(R.id.tab_item_1);
            TextView tabItem2 = findViewById(R.id.tab_item_2);
            TextView tabItem3 = findViewById(R.id.tab_item_3);
            TextView tabItem4 = findViewById(R.id.tab_item_4);
            TextView tabItem5 = findViewById(R.id.tab_item_5);
            // The five branches differ only in which tab is marked selected; a page outside 0 to 4
            // leaves the tabs unchanged.
            if (viewPager.getCurrentItem() == 0) {
                tabItem1.setTextColor(getColor(R.color.tabLayoutSelectedTxtColor));
                tabItem2.setTextColor(getColor(R.color.tabLayoutTxtColor));
                tabItem3.setTextColor(getColor(R.color.tabLayoutTxtColor));
                tabItem4.setTextColor(getColor(R.color.tabLayoutTxtColor));
                tabItem5.setTextColor(getColor(R.color.tabLayoutTxtColor));
                tabItem1.setBackgroundResource(R.drawable.z_view_bk21);
                tabItem2.setBackgroundResource(R.drawable.z_view_bk22);
                tabItem3.setBackgroundResource(R.drawable.z_view_bk22);
                tabItem4.setBackgroundResource(R.drawable.z_view_bk22);
                tabItem5.setBackgroundResource(R.drawable.z_view_bk22);
                // Passes the selected tab to its parent through requestChildFocus, the call a
                // scrolling parent uses to move a focused child into view.
                tabItem1.getParent().requestChildFocus(tabItem1, tabItem1);
            } else if (viewPager.getCurrentItem() == 1) {
                tabItem1.setTextColor(getColor(R.color.tabLayoutTxtColor));
                tabItem2.setTextColor(getColor(R.color.tabLayoutSelectedTxtColor));
                tabItem3.setTextColor(getColor(R.color.tabLayoutTxtColor));
                tabItem4.setTextColor(getColor(R.color.tabLayoutTxtColor));
                tabItem5.setTextColor(getColor(R.color.tabLayoutTxtColor));
                tabItem1.setBackgroundResource(R.drawable.z_view_bk22);
                tabItem2.setBackgroundResource(R.drawable.z_view_bk21);
                tabItem3.setBackgroundResource(R.drawable.z_view_bk22);
                tabItem4.setBackgroundResource(R.drawable.z_view_bk22);
                tabItem5.setBackgroundResource(R.drawable.z_view_bk22);
                tabItem2.getParent().requestChildFocus(tabItem2, tabItem2);
            } else if (viewPager.getCurrentItem() == 2) {
                tabItem1.setTextColor(getColor(R.color.tabLayoutTxtColor));
                tabItem2.setTextColor(getColor(R.color.tabLayoutTxtColor));
                tabItem3.setTextColor(getColor(R.color.tabLayoutSelectedTxtColor));
                tabItem4.setTextColor(getColor(R.color.tabLayoutTxtColor));
                tabItem5.setTextColor(getColor(R.color.tabLayoutTxtColor));
                tabItem1.setBackgroundResource(R.drawable.z_view_bk22);
                tabItem2.setBackgroundResource(R.drawable.z_view_bk22);
                tabItem3.setBackgroundResource(R.drawable.z_view_bk21);
                tabItem4.setBackgroundResource(R.drawable.z_view_bk22);
                tabItem5.setBackgroundResource(R.drawable.z_view_bk22);
                tabItem3.getParent().requestChildFocus(tabItem3, tabItem3);
            } else if (viewPager.getCurrentItem() == 3) {
                tabItem1.setTextColor(getColor(R.color.tabLayoutTxtColor));
                tabItem2.setTextColor(getColor(R.color.tabLayoutTxtColor));
                tabItem3.setTextColor(getColor(R.color.tabLayoutTxtColor));
                tabItem4.setTextColor(getColor(R.color.tabLayoutSelectedTxtColor));
                tabItem5.setTextColor(getColor(R.color.tabLayoutTxtColor));
                tabItem1.setBackgroundResource(R.drawable.z_view_bk22);
                tabItem2.setBackgroundResource(R.drawable.z_view_bk22);
                tabItem3.setBackgroundResource(R.drawable.z_view_bk22);
                tabItem4.setBackgroundResource(R.drawable.z_view_bk21);
                tabItem5.setBackgroundResource(R.drawable.z_view_bk22);
                tabItem4.getParent().requestChildFocus(tabItem4, tabItem4);
            } else if (viewPager.getCurrentItem() == 4) {
                tabItem1.setTextColor(getColor(R.color.tabLayoutTxtColor));
                tabItem2.setTextColor(getColor(R.color.tabLayoutTxtColor));
                tabItem3.setTextColor(getColor(R.color.tabLayoutTxtColor));
                tabItem4.setTextColor(getColor(R.color.tabLayoutTxtColor));
                tabItem5.setTextColor(getColor(R.color.tabLayoutSelectedTxtColor));
                tabItem1.setBackgroundResource(R.drawable.z_view_bk22);
                tabItem2.setBackgroundResource(R.drawable.z_view_bk22);
                tabItem3.setBackgroundResource(R.drawable.z_view_bk22);
                tabItem4.setBackgroundResource(R.drawable.z_view_bk22);
                tabItem5.setBackgroundResource(R.drawable.z_view_bk21);
                tabItem5.getParent().requestChildFocus(tabItem5, tabItem5);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Maps each tab label's id to its page. setCurrentItem then fires onPageSelected, which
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
            } else if (view.getId() == R.id.tab_item_5) {
                viewPager.setCurrentItem(4);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Opens a chooser for the current page's first text line, handling only the "album" option.
     * Each selection is saved at once through setFirstLine; OK merely closes the dialog.
     */
    public void firstLineTextClicked(View view) {
        try {
            LinearLayout chooser = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.chooser_albums_list_first_line_text, null);
            RadioGroup radioGroup = chooser.findViewById(R.id.radio_group);
            // The stored value is read through getFirstLine. The matching button is checked before
            // the listener is attached, so the preset does not write the value back.
            if (getFirstLine().equals("album")) {
                ((RadioButton) radioGroup.getChildAt(0)).setChecked(true);
            }
            radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    try {
                        if (checkedId == R.id.album) {
                            setFirstLine("album");
                        }
                    } catch (Exception e) {
                    }
                }
            });
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setView(chooser);
            // Not cancelable, so back presses and outside touches leave it open; only OK closes
            // it.
            builder.setCancelable(false);
            builder.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    // cancel() dismisses the dialog. Nothing is saved here because the radio
                    // listener has already stored each pick.
                    dialogInterface.cancel();
                }
            });
            builder.show();
        } catch (Exception e) {
        }
    }

    /**
     * Chooser for the second line with three options. Buttons are looked up at child positions 0,
     * 2 and 4 of the group, so a stored "composer" checks child 2.
     */
    public void secondLineTextClicked(View view) {
        try {
            LinearLayout chooser = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.chooser_albums_list_second_line_text, null);
            RadioGroup radioGroup = chooser.findViewById(R.id.radio_group);
            // A stored value that matches none of the three leaves every button unchecked.
            if (getSecondLine().equals("artist")) {
                ((RadioButton) radioGroup.getChildAt(0)).setChecked(true);
            } else if (getSecondLine().equals("composer")) {
                ((RadioButton) radioGroup.getChildAt(2)).setChecked(true);
            } else if (getSecondLine().equals("album-artist")) {
                ((RadioButton) radioGroup.getChildAt(4)).setChecked(true);
            }
            // The ids map back to the same three strings the preset compares against, so a saved
            // choice is found again the next time the dialog opens.
            radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    try {
                        if (checkedId == R.id.artist) {
                            setSecondLine("artist");
                        } else if (checkedId == R.id.composer) {
                            setSecondLine("composer");
                        } else if (checkedId == R.id.album_artist) {
                            setSecondLine("album-artist");
                        }
                    } catch (Exception e) {
                    }
                }
            });
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setView(chooser);
            builder.setCancelable(false);
            builder.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    dialogInterface.cancel();
                }
            });
            builder.show();
        } catch (Exception e) {
        }
    }

    /**
     * Chooser for the third line with seven options at even child positions 0 to 12. For example,
     * a stored "year_genre" checks child 6, the fourth option.
     */
    public void thirdLineTextClicked(View view) {
        try {
            LinearLayout chooser = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.chooser_albums_list_third_line_text, null);
            RadioGroup radioGroup = chooser.findViewById(R.id.radio_group);
            if (getThirdLine().equals("year")) {
                ((RadioButton) radioGroup.getChildAt(0)).setChecked(true);
            } else if (getThirdLine().equals("year_tracks")) {
                ((RadioButton) radioGroup.getChildAt(2)).setChecked(true);
            } else if (getThirdLine().equals("year_tracks_duration")) {
                ((RadioButton) radioGroup.getChildAt(4)).setChecked(true);
            } else if (getThirdLine().equals("year_genre")) {
                ((RadioButton) radioGroup.getChildAt(6)).setChecked(true);
            } else if (getThirdLine().equals("tracks")) {
                ((RadioButton) radioGroup.getChildAt(8)).setChecked(true);
            } else if (getThirdLine().equals("tracks_genre")) {
                ((RadioButton) radioGroup.getChildAt(10)).setChecked(true);
            } else if (getThirdLine().equals("genre")) {
                ((RadioButton) radioGroup.getChildAt(12)).setChecked(true);
            }
            // Each checked id maps to the string stored for it. These are the same strings the
            // preset branches above compare against, so the two lists must stay in step.
            radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    try {
                        if (checkedId == R.id.year) {
                            setThirdLine("year");
                        } else if (checkedId == R.id.year_tracks) {
                            setThirdLine("year_tracks");
                        } else if (checkedId == R.id.year_tracks_duration) {
                            setThirdLine("year_tracks_duration");
                        } else if (checkedId == R.id.year_genre) {
                            setThirdLine("year_genre");
                        } else if (checkedId == R.id.tracks) {
                            setThirdLine("tracks");
                        } else if (checkedId == R.id.tracks_genre) {
                            setThirdLine("tracks_genre");
                        } else if (checkedId == R.id.genre) {
                            setThirdLine("genre");
                        }
                    } catch (Exception e) {
                    }
                }
            });
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setView(chooser);
            builder.setCancelable(false);
            builder.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    dialogInterface.cancel();
                }
            });
            builder.show();
        } catch (Exception e) {
        }
    }

    /**
     * Chooser for the current page's line limit. Which options are visible depends on the page,
     * and visibility is set before the stored value is preselected.
     */
    public void maxLinesClicked(View view) {
        try {
            LinearLayout chooser = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.chooser_max_lines_three, null);
            RadioGroup radioGroup = chooser.findViewById(R.id.radio_group);
            try {
                // By the preselect formula below, children 0, 2 and 4 hold the one, two and three
                // options. Children 2 and 3 are hidden on page 0, and children 4 and 5 are shown
                // only on page 2. So the small list offers one line, the large list one to three,
                // and the other pages one or two.
                radioGroup.getChildAt(2).setVisibility(viewPager.getCurrentItem() == 0 ? View.GONE : View.VISIBLE);
                radioGroup.getChildAt(3).setVisibility(viewPager.getCurrentItem() == 0 ? View.GONE : View.VISIBLE);
                radioGroup.getChildAt(4).setVisibility(viewPager.getCurrentItem() == 2 ? View.VISIBLE : View.GONE);
                radioGroup.getChildAt(5).setVisibility(viewPager.getCurrentItem() == 2 ? View.VISIBLE : View.GONE);
            } catch (Exception e) {
            }
            // A stored limit n selects child (n - 1) * 2, so 1 gives child 0 and 3 gives child 4.
            // A stored 0 gives -2, for which getChildAt returns null; the resulting exception only
            // skips the preselection.
            try {
                ((RadioButton) radioGroup.getChildAt((getMaxLines() - 1) * 2)).setChecked(true);
            } catch (Exception e) {
            }
            // Selecting an option stores it right away for the current page through setMaxLines.
            radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    try {
                        if (checkedId == R.id.one) {
                            setMaxLines(1);
                        } else if (checkedId == R.id.two) {
                            setMaxLines(2);
                        } else if (checkedId == R.id.three) {
                            setMaxLines(3);
                        }
                    } catch (Exception e) {
                    }
                }
            });
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setView(chooser);
            builder.setCancelable(false);
            builder.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    dialogInterface.cancel();
                }
            });
            builder.show();
        } catch (Exception e) {
        }
    }

    /**
     * Stores a first-line choice for the page being viewed, in both the cached field for that
     * layout and PreferencesService under key page + 1. For example, page 2 writes
     * firstLineLargeList and key 3; a page outside 0 to 4 changes nothing.
     */
    public void setFirstLine(String value) {
        try {
            if (viewPager.getCurrentItem() == 0) {
                firstLineSmallList = value;
                preferencesService.setComposerAlbumsFirstLineText(1, value);
            } else if (viewPager.getCurrentItem() == 1) {
                firstLineMediumList = value;
                preferencesService.setComposerAlbumsFirstLineText(2, value);
            } else if (viewPager.getCurrentItem() == 2) {
                firstLineLargeList = value;
                preferencesService.setComposerAlbumsFirstLineText(3, value);
            } else if (viewPager.getCurrentItem() == 3) {
                firstLineMediumGrid = value;
                preferencesService.setComposerAlbumsFirstLineText(4, value);
            } else if (viewPager.getCurrentItem() == 4) {
                firstLineLargeGrid = value;
                preferencesService.setComposerAlbumsFirstLineText(5, value);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Same mapping for the second line. For example, page 0 writes secondLineSmallList and key 1.
     */
    public void setSecondLine(String value) {
        try {
            if (viewPager.getCurrentItem() == 0) {
                secondLineSmallList = value;
                preferencesService.setComposerAlbumsSecondLineText(1, value);
            } else if (viewPager.getCurrentItem() == 1) {
                secondLineMediumList = value;
                preferencesService.setComposerAlbumsSecondLineText(2, value);
            } else if (viewPager.getCurrentItem() == 2) {
                secondLineLargeList = value;
                preferencesService.setComposerAlbumsSecondLineText(3, value);
            } else if (viewPager.getCurrentItem() == 3) {
                secondLineMediumGrid = value;
                preferencesService.setComposerAlbumsSecondLineText(4, value);
            } else if (viewPager.getCurrentItem() == 4) {
                secondLineLargeGrid = value;
                preferencesService.setComposerAlbumsSecondLineText(5, value);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Same mapping for the third line. For example, page 3 writes thirdLineMediumGrid and key 4.
     */
    public void setThirdLine(String value) {
        try {
            if (viewPager.getCurrentItem() == 0) {
                thirdLineSmallList = value;
                preferencesService.setComposerAlbumsThirdLineText(1, value);
            } else if (viewPager.getCurrentItem() == 1) {
                thirdLineMediumList = value;
                preferencesService.setComposerAlbumsThirdLineText(2, value);
            } else if (viewPager.getCurrentItem() == 2) {
                thirdLineLargeList = value;
                preferencesService.setComposerAlbumsThirdLineText(3, value);
            } else if (viewPager.getCurrentItem() == 3) {
                thirdLineMediumGrid = value;
                preferencesService.setComposerAlbumsThirdLineText(4, value);
            } else if (viewPager.getCurrentItem() == 4) {
                thirdLineLargeGrid = value;
                preferencesService.setComposerAlbumsThirdLineText(5, value);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Stores the line limit chosen in maxLinesClicked for the current page. For example, picking
     * two on page 4 sets maxLinesLargeGrid to 2 and calls setComposerAlbumsMaxLines(5, 2).
     */
    public void setMaxLines(int value) {
        try {
            if (viewPager.getCurrentItem() == 0) {
                maxLinesSmallList = value;
                preferencesService.setComposerAlbumsMaxLines(1, value);
            } else if (viewPager.getCurrentItem() == 1) {
                maxLinesMediumList = value;
                preferencesService.setComposerAlbumsMaxLines(2, value);
            } else if (viewPager.getCurrentItem() == 2) {
                maxLinesLargeList = value;
                preferencesService.setComposerAlbumsMaxLines(3, value);
            } else if (viewPager.getCurrentItem() == 3) {
                maxLinesMediumGrid = value;
                preferencesService.setComposerAlbumsMaxLines(4, value);
            } else if (viewPager.getCurrentItem() == 4) {
                maxLinesLargeGrid = value;
                preferencesService.setComposerAlbumsMaxLines(5, value);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Reads the current page's first-line value straight from PreferencesService, not from the
     * cached field, so it reflects what was last stored. It throws if preferencesService is null;
     * its caller runs it inside a try.
     */
    public String getFirstLine() {
        // Returned unchanged when the page is outside 0 to 4, in which case the chooser presets
        // nothing.
        String firstLine = "";
        if (viewPager.getCurrentItem() == 0) {
            firstLine = preferencesService.getComposerAlbumsFirstLineText(1);
        } else if (viewPager.getCurrentItem() == 1) {
            firstLine = preferencesService.getComposerAlbumsFirstLineText(2);
        } else if (viewPager.getCurrentItem() == 2) {
            firstLine = preferencesService.getComposerAlbumsFirstLineText(3);
        } else if (viewPager.getCurrentItem() == 3) {
            firstLine = preferencesService.getComposerAlbumsFirstLineText(4);
        } else if (viewPager.getCurrentItem() == 4) {
            firstLine = preferencesService.getComposerAlbumsFirstLineText(5);
        }
        return firstLine;
    }

    /**
     * Reads the stored second-line value for the current page, with the same key page + 1 and the
     * same empty-string fallback as getFirstLine.
     */
    public String getSecondLine() {
        String secondLine = "";
        if (viewPager.getCurrentItem() == 0) {
            secondLine = preferencesService.getComposerAlbumsSecondLineText(1);
        } else if (viewPager.getCurrentItem() == 1) {
            secondLine = preferencesService.getComposerAlbumsSecondLineText(2);
        } else if (viewPager.getCurrentItem() == 2) {
            secondLine = preferencesService.getComposerAlbumsSecondLineText(3);
        } else if (viewPager.getCurrentItem() == 3) {
            secondLine = preferencesService.getComposerAlbumsSecondLineText(4);
        } else if (viewPager.getCurrentItem() == 4) {
            secondLine = preferencesService.getComposerAlbumsSecondLineText(5);
        }
        return secondLine;
    }

    /**
     * Reads the stored third-line value for the current page; thirdLineTextClicked compares the
     * result against its seven option strings.
     */
    public String getThirdLine() {
        String thirdLine = "";
        if (viewPager.getCurrentItem() == 0) {
            thirdLine = preferencesService.getComposerAlbumsThirdLineText(1);
        } else if (viewPager.getCurrentItem() == 1) {
            thirdLine = preferencesService.getComposerAlbumsThirdLineText(2);
        } else if (viewPager.getCurrentItem() == 2) {
            thirdLine = preferencesService.getComposerAlbumsThirdLineText(3);
        } else if (viewPager.getCurrentItem() == 3) {
            thirdLine = preferencesService.getComposerAlbumsThirdLineText(4);
        } else if (viewPager.getCurrentItem() == 4) {
            thirdLine = preferencesService.getComposerAlbumsThirdLineText(5);
        }
        return thirdLine;
    }

    /**
     * Reads the stored line limit for the current page from PreferencesService.
     */
    public int getMaxLines() {
        // Stays 0 for a page outside 0 to 4. maxLinesClicked turns that into child index -2, so no
        // option is preselected.
        int maxLines = 0;
        if (viewPager.getCurrentItem() == 0) {
            maxLines = preferencesService.getComposerAlbumsMaxLines(1);
        } else if (viewPager.getCurrentItem() == 1) {
            maxLines = preferencesService.getComposerAlbumsMaxLines(2);
        } else if (viewPager.getCurrentItem() == 2) {
            maxLines = preferencesService.getComposerAlbumsMaxLines(3);
        } else if (viewPager.getCurrentItem() == 3) {
            maxLines = preferencesService.getComposerAlbumsMaxLines(4);
        } else if (viewPager.getCurrentItem() == 4) {
            maxLines = preferencesService.getComposerAlbumsMaxLines(5);
        }
        return maxLines;
    }
}
