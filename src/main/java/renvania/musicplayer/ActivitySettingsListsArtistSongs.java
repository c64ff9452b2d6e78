/*
 * Settings screen for the rows of an artist's song list, shown as four pager pages: small list,
 * medium list, large list and medium grid, following the tab titles. Each page edits which text
 * fills each row line, the maximum line count, and up to four checkbox options for its list.
 * onResume starts and binds PreferencesService; only when that connects is MainService started and
 * bound, and only MainService's connection builds the pages through initTabs, so the pages read
 * preferences after preferencesService is set. Every getter, setter and toggle maps the pager's
 * current page 0..3 to list number 1..4 for PreferencesService and keeps a per-list copy in
 * fields. Appearance values from the "my_settings" SharedPreferences are applied before the layout
 * is inflated, and the activity recreates itself when they change.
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
import app.ui.BaseActivity;
import app.ui.MediaUtils;
import power.amp.musicplayer.pi.audioplayer.R;

/**
 * Implements PlaylistListener so MainService can call back into this screen once
 * mainServiceConnection registers it; of the four callbacks only onShuffleChanged acts, and it
 * closes the screen.
 */
public class ActivitySettingsListsArtistSongs extends BaseActivity implements PlaylistListener {

    /**
     * Assigned in preferencesServiceConnection and null before that; calls made through it earlier
     * throw NullPointerException, which the try blocks in the callers swallow.
     */
    PreferencesService preferencesService;

    /**
     * Becomes true only after the MainService binder cast succeeds. onResume skips rebinding while
     * it is true, and onDestroy removes the listener only when it is true.
     */
    boolean mainServiceBound = false;
    MainService mainService;
    Intent mainServiceIntent;

    boolean preferencesServiceBound = false;
    Intent preferencesServiceIntent;
    /**
     * The same adapter instance that initTabs installs on viewPager.
     */
    SettingsPagerAdapter pagerAdapter;

    /**
     * Each appearance value has a last* twin. onCreate sets both from the same stored value, and
     * applyPreferences compares the pair to find a setting changed while this screen was in the
     * background.
     */
    String language;
    int theme = 0;
    int appFont;
    int appTextSize;
    float dayStartTime, dayEndTime;
    boolean amoledInDayNight;
    String lastLanguage;
    int lastAppFont;
    int lastAppTextSize;
    int lastTheme = 0;
    /**
     * Returned by MediaUtils.applyAutoTheme and used by applyWindowStyle as an index into
     * backgroundDrawables, so it must fall in 0..2.
     */
    int backgroundIndex = 0;
    int themeColorLight = 0;
    int lastThemeColorLight = 0;
    int themeColorDark = 0;
    int lastThemeColorDark = 0;
    float lastDayStartTime, lastDayEndTime;
    boolean lastAmoledInDayNight;
    /**
     * Three window backgrounds, indexed by backgroundIndex.
     */
    int[] backgroundDrawables = new int[]{
            R.drawable.z_bk_1, R.drawable.z_bk_2, R.drawable.z_bk_3
    };

    LinearLayout rootLayout;
    LinearLayout headerLayout;
    ViewPager viewPager;

    LayoutInflater layoutInflater;
    /**
     * Page views are inflated once in onCreate with no parent. The adapter adds and removes these
     * same instances rather than inflating new ones, so checkbox state set on them persists across
     * paging.
     */
    LinearLayout list1Layout;
    LinearLayout list2Layout;
    LinearLayout list3Layout;
    LinearLayout list4Layout;

    SharedPreferences settings;

    /**
     * Serves the four prebuilt page layouts by position. pageCount must not exceed four, because
     * getPageView returns null for any position past 3.
     */
    public class SettingsPagerAdapter extends PagerAdapter {
        int pageCount;
        String[] pageTitles;

        public SettingsPagerAdapter(int pageCount, String[] pageTitles) {
            this.pageCount = pageCount;
            this.pageTitles = pageTitles;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            ((ViewPager) container).removeView((View) object);
        }

        @Override
        public int getCount() {
            return pageCount;
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            View view = getPageView(position);
            ((ViewPager) container).addView(view, 0);
            return view;
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            // Identity comparison works because instantiateItem returns the page view as its own
            // key.
            return view == object;
        }

        public View getPageView(int position) {
            // Positions 0..3 map to list1Layout..list4Layout; this order must match the tab titles
            // and the list numbers 1..4 used for PreferencesService.
            if (position == 0)
                return list1Layout;
            else if (position == 1)
                return list2Layout;
            else if (position == 2)
                return list3Layout;
            else if (position == 3)
                return list4Layout;
            return null;
        }
    }

    /**
     * Runs after preferencesServiceConnection has started and bound MainService. It registers this
     * activity as a listener, builds the pages, and then jumps to the page for the stored list
     * type.
     */
    ServiceConnection mainServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            try {
                MainService.LocalBinder binder = (MainService.LocalBinder) service;
                mainService = binder.getService();
                mainServiceBound = true;
                // Registered here and removed in onDestroy before unbinding.
                mainService.addListener(ActivitySettingsListsArtistSongs.this);
            } catch (Exception e) {
            }
            // Called outside the try, so the pages are built even if the binder cast failed,
            // because initTabs reads only from preferencesService.
            initTabs();
            try {
                // List types are 1-based and pages are 0-based, so a stored type of 3 opens page 2
                // (large list). If mainService is null or the call fails, the pager stays on page
                // 0.
                viewPager.setCurrentItem(mainService.getArtistSongsListType() - 1);
            } catch (Exception e) {
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Only the flag is cleared; the stale mainService reference is kept, and calls through
            // it sit inside try blocks.
            mainServiceBound = false;
        }
    };

    /**
     * First link in the bind chain: once PreferencesService connects, this connection starts and
     * binds MainService.
     */
    ServiceConnection preferencesServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            try {
                PreferencesService.LocalBinder binder = (PreferencesService.LocalBinder) service;
                preferencesService = binder.getService();
                preferencesServiceBound = true;

            } catch (Exception e) {
            }
            try {
                // After preferencesService is ready, bind to MainService.
                mainServiceIntent = new Intent(getApplicationContext(), MainService.class);
                // The service is started as well as bound, so it keeps running after this activity
                // unbinds in onDestroy.
                startForegroundService(mainServiceIntent);
                // BIND_AUTO_CREATE creates the service if needed;
                // mainServiceConnection.onServiceConnected then follows asynchronously.
                bindService(mainServiceIntent, mainServiceConnection, BIND_AUTO_CREATE);
            } catch (Exception e) {
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            preferencesServiceBound = false;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Theme, locale, font and text size are applied before super.onCreate and setContentView
        // so the inflated views pick them up; any failure leaves the default styling and skips the
        // rest of this block.
        try {
            settings = this.getApplicationContext().getSharedPreferences("my_settings", Context.MODE_PRIVATE);
            // Defaults when nothing is stored: language "system", font 0, text size 100, theme and
            // both colors 0, day window 8 to 20, and AMOLED off.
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
            dayStartTime = settings.getFloat("day_start_time", (float) 8);
            lastDayStartTime = dayStartTime;
            dayEndTime = settings.getFloat("day_end_time", (float) 20);
            lastDayEndTime = dayEndTime;
            amoledInDayNight = settings.getBoolean("use_amoled_in_day_night_mode", false);
            lastAmoledInDayNight = amoledInDayNight;

            // Returns the background index that applyWindowStyle later uses with
            // backgroundDrawables.
            backgroundIndex = MediaUtils.applyAutoTheme(this, theme, dayStartTime, dayEndTime,
                    themeColorLight, themeColorDark, amoledInDayNight);
            MediaUtils.setAppLocale(this, language);
            MediaUtils.applyFontStyle(this, appFont);
            MediaUtils.applyTextSizeStyle(this, appTextSize);
        } catch (Exception e) {
        }
        // super.onCreate runs only after the styling above, which is why that block comes first.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings_lists_artist_songs);

        rootLayout = findViewById(R.id.root);
        headerLayout = findViewById(R.id.header);

        layoutInflater = LayoutInflater.from(this);
        // Inflated with a null root so each layout can later be attached to the pager by the
        // adapter.
        list1Layout = (LinearLayout) layoutInflater.inflate(R.layout.layout_settings_list1, null);
        list2Layout = (LinearLayout) layoutInflater.inflate(R.layout.layout_settings_list2_tracks, null);
        list3Layout = (LinearLayout) layoutInflater.inflate(R.layout.layout_settings_list3_tracks, null);
        list4Layout = (LinearLayout) layoutInflater.inflate(R.layout.layout_settings_list4, null);
        // The pager has no adapter until initTabs runs from mainServiceConnection, so it shows
        // nothing until MainService connects.
        viewPager = findViewById(R.id.viewpager);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        try {

            // Replaces the stored intent so later getIntent calls see the newest one.
            this.setIntent(intent);

        } catch (Exception e) {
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

    @Override
    public void onResume() {
        try {
            // Once MainService is bound, later resumes skip binding. Until then, each resume
            // starts and binds PreferencesService again, which restarts the bind chain.
            if (!mainServiceBound) {
                preferencesServiceIntent = new Intent(this, PreferencesService.class);
                startForegroundService(preferencesServiceIntent);
                bindService(preferencesServiceIntent, preferencesServiceConnection, BIND_AUTO_CREATE);
            }
        } catch (Exception e) {
        }
        // Runs on every resume and may call recreate when an appearance setting changed while this
        // screen was in the background.
        applyPreferences();
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        try {
            // The main connection is released even if MainService has not connected yet; the
            // preferences one on its own below. The listener is removed before unbinding, so the
            // service stops calling back into this activity.
            if (mainServiceBound) {
                mainService.removeListener(this);
            }
            // unbindService throws IllegalArgumentException for a connection that was never
            // registered; that is caught here, and the try below keeps the preferences unbind
            // independent of it.
            unbindService(mainServiceConnection);
            mainServiceBound = false;
        } catch (Exception e) {
        }
        try {
            // Unbinding does not stop PreferencesService, because it was also started with
            // startForegroundService.
            unbindService(preferencesServiceConnection);
            preferencesServiceBound = false;
        } catch (Exception e) {
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        try {
            // Refreshes MainService's notification before leaving; a null mainService is caught,
            // and the back navigation still happens.
            this.mainService.refreshNotification();
        } catch (Exception e) {
        }
        super.onBackPressed();
    }

    public String getFirstLineText() {
        // Maps page 0..3 to list 1..4 and reads straight from PreferencesService, not from the
        // cached fields. Any other page returns "", which matches no radio button in the chooser.
        int page = viewPager.getCurrentItem();
        if (page == 0)
            return this.preferencesService.getArtistSongsFirstLineText(1);
        else if (page == 1)
            return this.preferencesService.getArtistSongsFirstLineText(2);
        else if (page == 2)
            return this.preferencesService.getArtistSongsFirstLineText(3);
        else if (page == 3)
            return this.preferencesService.getArtistSongsFirstLineText(4);
        return "";
    }

    /**
     * Returns 0 for a page outside 0..3. In maxLinesClicked that gives child index (0-1)*2 = -2,
     * so no button is preselected.
     */
    public int getMaxLines() {
        int page = viewPager.getCurrentItem();
        if (page == 0)
            return this.preferencesService.getArtistSongsMaxLines(1);
        else if (page == 1)
            return this.preferencesService.getArtistSongsMaxLines(2);
        else if (page == 2)
            return this.preferencesService.getArtistSongsMaxLines(3);
        else if (page == 3)
            return this.preferencesService.getArtistSongsMaxLines(4);
        return 0;
    }

    /**
     * Same page-to-list mapping as getFirstLineText; returns "" for an unknown page.
     */
    public String getSecondLineText() {
        int page = viewPager.getCurrentItem();
        if (page == 0)
            return this.preferencesService.getArtistSongsSecondLineText(1);
        else if (page == 1)
            return this.preferencesService.getArtistSongsSecondLineText(2);
        else if (page == 2)
            return this.preferencesService.getArtistSongsSecondLineText(3);
        else if (page == 3)
            return this.preferencesService.getArtistSongsSecondLineText(4);
        return "";
    }

    /**
     * Same page-to-list mapping; the returned key selects the preselected button in
     * thirdLineTextClicked.
     */
    public String getThirdLineText() {
        int page = viewPager.getCurrentItem();
        if (page == 0)
            return this.preferencesService.getArtistSongsThirdLineText(1);
        else if (page == 1)
            return this.preferencesService.getArtistSongsThirdLineText(2);
        else if (page == 2)
            return this.preferencesService.getArtistSongsThirdLineText(3);
        else if (page == 3)
            return this.preferencesService.getArtistSongsThirdLineText(4);
        return "";
    }

    /**
     * Updates the cached field, then the stored value, for the list on the current page. If
     * preferencesService is null, the field has already changed before the call throws and the
     * exception is swallowed.
     */
    public void setFirstLineText(String text) {
        try {
            int page = viewPager.getCurrentItem();
            if (page == 0) {
                this.firstLineText1 = text;
                preferencesService.setArtistSongsFirstLineText(1, text);
            } else if (page == 1) {
                this.firstLineText2 = text;
                preferencesService.setArtistSongsFirstLineText(2, text);
            } else if (page == 2) {
                this.firstLineText3 = text;
                preferencesService.setArtistSongsFirstLineText(3, text);
            } else if (page == 3) {
                this.firstLineText4 = text;
                preferencesService.setArtistSongsFirstLineText(4, text);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Same pattern as setFirstLineText; lines arrives as 1, 2 or 3 from the maxLinesClicked
     * listener.
     */
    public void setMaxLines(int lines) {
        try {
            int page = viewPager.getCurrentItem();
            if (page == 0) {
                this.maxLines1 = lines;
                preferencesService.setArtistSongsMaxLines(1, lines);
            } else if (page == 1) {
                this.maxLines2 = lines;
                preferencesService.setArtistSongsMaxLines(2, lines);
            } else if (page == 2) {
                this.maxLines3 = lines;
                preferencesService.setArtistSongsMaxLines(3, lines);
            } else if (page == 3) {
                this.maxLines4 = lines;
                preferencesService.setArtistSongsMaxLines(4, lines);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Same pattern; the text is one of the six keys set by the secondLineTextClicked listener.
     */
    public void setSecondLineText(String text) {
        try {
            int page = viewPager.getCurrentItem();
            if (page == 0) {
                this.secondLineText1 = text;
                preferencesService.setArtistSongsSecondLineText(1, text);
            } else if (page == 1) {
                this.secondLineText2 = text;
                preferencesService.setArtistSongsSecondLineText(2, text);
            } else if (page == 2) {
                this.secondLineText3 = text;
                preferencesService.setArtistSongsSecondLineText(3, text);
            } else if (page == 3) {
                this.secondLineText4 = text;
                preferencesService.setArtistSongsSecondLineText(4, text);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Same pattern; the text is one of the nine keys set by the thirdLineTextClicked listener.
     */
    public void setThirdLineText(String text) {
        try {
            int page = viewPager.getCurrentItem();
            if (page == 0) {
                this.thirdLineText1 = text;
                preferencesService.setArtistSongsThirdLineText(1, text);
            } else if (page == 1) {
                this.thirdLineText2 = text;
                preferencesService.setArtistSongsThirdLineText(2, text);
            } else if (page == 2) {
                this.thirdLineText3 = text;
                preferencesService.setArtistSongsThirdLineText(3, text);
            } else if (page == 3) {
                this.thirdLineText4 = text;
                preferencesService.setArtistSongsThirdLineText(4, text);
            }
        } catch (Exception e) {
        }
    }

    // Loads the per-list settings into the pages and sets up the pager.
    public void initTabs() {
        // Fills every per-list cache from PreferencesService, then ticks the checkboxes. If
        // anything throws, such as a null preferencesService, the remaining loads and checkbox
        // updates are skipped, but the adapter below is still installed.
        try {
            firstLineText1 = this.preferencesService.getArtistSongsFirstLineText(1);
            firstLineText2 = this.preferencesService.getArtistSongsFirstLineText(2);
            firstLineText3 = this.preferencesService.getArtistSongsFirstLineText(3);
            firstLineText4 = this.preferencesService.getArtistSongsFirstLineText(4);

            secondLineText1 = this.preferencesService.getArtistSongsSecondLineText(1);
            secondLineText2 = this.preferencesService.getArtistSongsSecondLineText(2);
            secondLineText3 = this.preferencesService.getArtistSongsSecondLineText(3);
            secondLineText4 = this.preferencesService.getArtistSongsSecondLineText(4);

            thirdLineText1 = this.preferencesService.getArtistSongsThirdLineText(1);
            thirdLineText2 = this.preferencesService.getArtistSongsThirdLineText(2);
            thirdLineText3 = this.preferencesService.getArtistSongsThirdLineText(3);
            thirdLineText4 = this.preferencesService.getArtistSongsThirdLineText(4);

            maxLines1 = this.preferencesService.getArtistSongsMaxLines(1);
            maxLines2 = this.preferencesService.getArtistSongsMaxLines(2);
            maxLines3 = this.preferencesService.getArtistSongsMaxLines(3);
            maxLines4 = this.preferencesService.getArtistSongsMaxLines(4);

            // The toggle handlers flip these cached flags, so they must hold the stored values
            // here; otherwise the first click would store the opposite of what the checkbox
            // showed.
            showIndexList1 = this.preferencesService.isArtistSongsShowIndex(1);
            showIndexList2 = this.preferencesService.isArtistSongsShowIndex(2);
            showIndexList3 = this.preferencesService.isArtistSongsShowIndex(3);
            showIndexList4 = this.preferencesService.isArtistSongsShowIndex(4);

            showImageList1 = this.preferencesService.isArtistSongsShowImage(1);
            showImageList2 = this.preferencesService.isArtistSongsShowImage(2);
            showImageList3 = this.preferencesService.isArtistSongsShowImage(3);
            showImageList4 = this.preferencesService.isArtistSongsShowImage(4);

            imageClickableList1 = this.preferencesService.isArtistSongsImageClickable(1);
            imageClickableList2 = this.preferencesService.isArtistSongsImageClickable(2);
            imageClickableList3 = this.preferencesService.isArtistSongsImageClickable(3);
            imageClickableList4 = this.preferencesService.isArtistSongsImageClickable(4);

            extendedTitleList1 = this.preferencesService.isArtistSongsExtendedTitle(1);
            extendedTitleList2 = this.preferencesService.isArtistSongsExtendedTitle(2);
            extendedTitleList3 = this.preferencesService.isArtistSongsExtendedTitle(3);
            extendedTitleList4 = this.preferencesService.isArtistSongsExtendedTitle(4);

            ((CheckBox) (list1Layout.findViewById(R.id.show_index_checkbox))).setChecked(showIndexList1);
            ((CheckBox) (list2Layout.findViewById(R.id.show_index_checkbox))).setChecked(showIndexList2);
            ((CheckBox) (list3Layout.findViewById(R.id.show_index_checkbox))).setChecked(showIndexList3);
            ((CheckBox) (list4Layout.findViewById(R.id.show_index_checkbox))).setChecked(showIndexList4);

            ((CheckBox) (list2Layout.findViewById(R.id.show_image_checkbox))).setChecked(showImageList2);
            ((CheckBox) (list3Layout.findViewById(R.id.show_image_checkbox))).setChecked(showImageList3);

            ((CheckBox) (list2Layout.findViewById(R.id.image_clickable_checkbox))).setChecked(imageClickableList2);
            ((CheckBox) (list3Layout.findViewById(R.id.image_clickable_checkbox))).setChecked(imageClickableList3);

            ((CheckBox) (list2Layout.findViewById(R.id.extended_title_checkbox))).setChecked(extendedTitleList2);
            ((CheckBox) (list3Layout.findViewById(R.id.extended_title_checkbox))).setChecked(extendedTitleList3);
            ((CheckBox) (list4Layout.findViewById(R.id.extended_title_checkbox))).setChecked(extendedTitleList4);
        } catch (Exception e) {
        }

        // The titles follow page order 0..3, matching list numbers 1..4 and
        // tab_item_1..tab_item_4.
        SettingsPagerAdapter settingsPagerAdapter = pagerAdapter = new SettingsPagerAdapter(
                4,
                new String[]{
                        getString(R.string.small_list),
                        getString(R.string.medium_list),
                        getString(R.string.large_list),
                        getString(R.string.medium_grid),
                }
        );
        // Setting the adapter makes the pager call instantiateItem for the pages it keeps
        // attached.
        viewPager.setAdapter(settingsPagerAdapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {
            }

            @Override
            public void onPageScrollStateChanged(int i) {
            }

            @Override
            public void onPageSelected(int i) {
                // Recolors the tab row whenever the selected page changes, whether by swipe, by
                // tabLayoutClicked or by the jump in mainServiceConnection.
                updateTabHighlight();
            }
        });
        try {
            // A limit of 4 covers every other page, since at most 3 others exist, so all four
            // pages stay attached and destroyItem is not reached while swiping.
            viewPager.setOffscreenPageLimit(4);
        } catch (Exception e) {
        }
    }

    /**
     * Per-list caches where the suffix is the list number, which is the page plus 1. They are
     * filled by initTabs and kept in step with storage by the setters and toggles.
     */
    String firstLineText1;
    String firstLineText2;
    String firstLineText3;
    String firstLineText4;

    String secondLineText1;
    String secondLineText2;
    String secondLineText3;
    String secondLineText4;

    String thirdLineText1;
    String thirdLineText2;
    String thirdLineText3;
    String thirdLineText4;

    int maxLines1;
    int maxLines2;
    int maxLines3;
    int maxLines4;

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
     * Looks up the four tab views on each call. The tab for the current page gets the selected
     * text color and the z_view_bk21 background, and the rest get the normal color and
     * z_view_bk22. A page outside 0..3 changes nothing.
     */
    public void updateTabHighlight() {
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

                // Asks the tab's parent to treat the selected tab as its focused child, which a
                // scrolling container uses to bring that child into view.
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

        } catch (Exception e) {
        }
    }

    // Re-reads the appearance settings and recreates the activity if any of them changed.
    @SuppressWarnings("deprecation")
    public void applyPreferences() {
        try {
            // Re-reads the same keys and defaults that onCreate used, so values with no changes
            // compare equal to the last* twins.
            theme = settings.getInt("theme", 0);
            themeColorLight = settings.getInt("theme_color_light", 0);
            themeColorDark = settings.getInt("theme_color_dark", 0);

            language = settings.getString("language", "system");
            appFont = settings.getInt("app_font", 0);
            appTextSize = settings.getInt("app_text_size", 100);
            dayStartTime = settings.getFloat("day_start_time", (float) 8);
            dayEndTime = settings.getFloat("day_end_time", (float) 20);
            amoledInDayNight = settings.getBoolean("use_amoled_in_day_night_mode", false);

            // Window colors and background are reapplied on every call, even when nothing changed.
            applyWindowStyle(this);
            // The floats are compared exactly, so any change counts: moving day start from 8.0 to
            // 7.5 triggers a recreate. lastLanguage is never null here because getString has a
            // non-null default.
            if (lastTheme != theme || lastThemeColorLight != themeColorLight || lastAppFont != appFont ||
                    !lastLanguage.equals(language) || lastThemeColorDark != themeColorDark || lastDayStartTime != dayStartTime ||
                    lastAppTextSize != appTextSize || lastDayEndTime != dayEndTime || lastAmoledInDayNight != amoledInDayNight) {

                // The last* values are updated before recreate so this instance does not act on
                // the same change twice; the new instance seeds both sets again in onCreate.
                lastTheme = theme;
                lastThemeColorLight = themeColorLight;
                lastThemeColorDark = themeColorDark;
                lastDayStartTime = dayStartTime;
                lastDayEndTime = dayEndTime;
                lastAmoledInDayNight = amoledInDayNight;
                lastAppFont = appFont;
                lastLanguage = language;
                lastAppTextSize = appTextSize;

                recreate();
            }
        } catch (Exception e) {
        }
    }

    /**
     * The status and navigation bar colors take effect only on a window that draws system bar
     * backgrounds, which is why that flag is added first.
     */
    @SuppressWarnings("deprecation")
    public void applyWindowStyle(Activity activity) {
        try {
            Window window = activity.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

            // Resources.getColor without a theme is the deprecated form, hence the suppression on
            // this method.
            int statusBarColor = activity.getResources().getColor(R.color.topStatusBarColorMax);
            int navigationBarColor = activity.getResources().getColor(R.color.bottomNavColorMax);

            window.setStatusBarColor(statusBarColor);
            window.setNavigationBarColor(navigationBarColor);

            // An index outside 0..2 throws ArrayIndexOutOfBoundsException, which is caught, and
            // the window keeps its current background.
            window.setBackgroundDrawableResource(backgroundDrawables[backgroundIndex]);

        } catch (Exception e) {
        }
    }


    /**
     * Click handler for the four tab views; the resulting page change fires onPageSelected, which
     * updates the highlight.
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

        } catch (Exception e) {
        }
    }

    /**
     * Opens a chooser for the first line of the current page's list. The current value is
     * preselected before the listener is attached, so preselecting writes nothing back.
     */
    @SuppressWarnings("deprecation")
    public void firstLineTextClicked(View view) {
        try {
            LayoutInflater layoutInflater = LayoutInflater.from(this);
            LinearLayout ll = (LinearLayout) layoutInflater.inflate(R.layout.chooser_songs_list_first_line_text, null);
            RadioGroup rg = ll.findViewById(R.id.radio_group);
            // Title is child 0 and file name is child 2; any other stored value leaves every
            // button unchecked.
            if (getFirstLineText().equals("title")) {
                ((RadioButton) rg.getChildAt(0)).setChecked(true);
            } else if (getFirstLineText().equals("filename")) {
                ((RadioButton) rg.getChildAt(2)).setChecked(true);
            }
            rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup radioGroup, int id) {
                    try {
                        if (id == R.id.title) {
                            // Each choice is stored at once through setFirstLineText; the OK
                            // button below only closes the dialog.
                            setFirstLineText("title");
                        } else if (id == R.id.file_name) {
                            setFirstLineText("filename");
                        }
                    } catch (Exception e) {
                    }
                }
            });
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
            alertDialogBuilder.setView(ll);
            // The dialog cannot be dismissed by back or an outside touch, so OK is the only way
            // out, and choices already made stay saved.
            alertDialogBuilder.setCancelable(false);
            alertDialogBuilder.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            });
            alertDialogBuilder.show();
        } catch (Exception e) {
        }
    }

    /**
     * Opens a chooser for the maximum number of lines on the current page's list. The listener
     * maps the three ids to values 1, 2 and 3, and the preselection formula places value n at
     * child (n-1)*2.
     */
    @SuppressWarnings("deprecation")
    public void maxLinesClicked(View view) {
        try {
            LayoutInflater layoutInflater = LayoutInflater.from(this);
            LinearLayout ll = (LinearLayout) layoutInflater.inflate(R.layout.chooser_max_lines_three, null);
            RadioGroup rg = ll.findViewById(R.id.radio_group);
            try {
                // On page 0, children 2 and 3 are hidden, which removes the value-2 entry;
                // children 4 and 5, the value-3 entry, are shown only on page 2. So page 0 offers
                // one line, pages 1 and 3 up to two, and page 2 up to three.
                rg.getChildAt(2).setVisibility((viewPager.getCurrentItem() == 0) ? RadioButton.GONE : RadioButton.VISIBLE);
                rg.getChildAt(3).setVisibility((viewPager.getCurrentItem() == 0) ? RadioButton.GONE : RadioButton.VISIBLE);
                rg.getChildAt(4).setVisibility((viewPager.getCurrentItem() == 2) ? RadioButton.VISIBLE : RadioButton.GONE);
                rg.getChildAt(5).setVisibility((viewPager.getCurrentItem() == 2) ? RadioButton.VISIBLE : RadioButton.GONE);
            } catch (Exception e) {
            }
            try {
                ((RadioButton) rg.getChildAt((getMaxLines() - 1) * 2)).setChecked(true);
            } catch (Exception e) {
            }
            // Attached after the preselection, so opening the dialog never rewrites the stored
            // value.
            rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup radioGroup, int id) {
                    try {
                        if (id == R.id.one) {
                            setMaxLines(1);
                        } else if (id == R.id.two) {
                            setMaxLines(2);
                        } else if (id == R.id.three) {
                            setMaxLines(3);
                        }
                    } catch (Exception e) {
                    }
                }
            });
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
            alertDialogBuilder.setView(ll);
            alertDialogBuilder.setCancelable(false);
            alertDialogBuilder.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();

                }
            });
            alertDialogBuilder.show();
        } catch (Exception e) {
        }
    }

    /**
     * Opens a chooser for the second line. Its six choices sit at even children 0..10 in the order
     * title, file name, artist, composer, album artist, album; an unknown stored key leaves
     * nothing checked.
     */
    @SuppressWarnings("deprecation")
    public void secondLineTextClicked(View view) {
        try {
            LayoutInflater layoutInflater = LayoutInflater.from(this);
            LinearLayout ll = (LinearLayout) layoutInflater.inflate(R.layout.chooser_songs_list_second_line_text, null);
            RadioGroup rg = ll.findViewById(R.id.radio_group);
            if (getSecondLineText().equals("title")) {
                ((RadioButton) rg.getChildAt(0)).setChecked(true);
            } else if (getSecondLineText().equals("filename")) {
                ((RadioButton) rg.getChildAt(2)).setChecked(true);
            } else if (getSecondLineText().equals("artist")) {
                ((RadioButton) rg.getChildAt(4)).setChecked(true);
            } else if (getSecondLineText().equals("composer")) {
                ((RadioButton) rg.getChildAt(6)).setChecked(true);
            } else if (getSecondLineText().equals("album-artist")) {
                ((RadioButton) rg.getChildAt(8)).setChecked(true);
            } else if (getSecondLineText().equals("album")) {
                ((RadioButton) rg.getChildAt(10)).setChecked(true);
            }
            // The string keys written here must match the ones compared above, or the saved choice
            // will not be preselected next time.
            rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup radioGroup, int id) {
                    try {
                        if (id == R.id.title) {
                            setSecondLineText("title");
                        } else if (id == R.id.file_name) {
                            setSecondLineText("filename");
                        } else if (id == R.id.artist) {
                            setSecondLineText("artist");
                        } else if (id == R.id.composer) {
                            setSecondLineText("composer");
                        } else if (id == R.id.album_artist) {
                            setSecondLineText("album-artist");
                        } else if (id == R.id.album) {
                            setSecondLineText("album");
                        }
                    } catch (Exception e) {
                    }
                }
            });
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
            alertDialogBuilder.setView(ll);
            alertDialogBuilder.setCancelable(false);
            alertDialogBuilder.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            });
            alertDialogBuilder.show();
        } catch (Exception e) {
        }
    }

    /**
     * Opens a chooser for the third line. Its nine choices sit at even children 0..16; unlike the
     * other text choosers there is no title option, and file name is child 0.
     */
    @SuppressWarnings("deprecation")
    public void thirdLineTextClicked(View view) {
        try {
            LayoutInflater layoutInflater = LayoutInflater.from(this);
            LinearLayout ll = (LinearLayout) layoutInflater.inflate(R.layout.chooser_songs_list_third_line_text, null);
            RadioGroup rg = ll.findViewById(R.id.radio_group);
            if (getThirdLineText().equals("filename")) {
                ((RadioButton) rg.getChildAt(0)).setChecked(true);
            } else if (getThirdLineText().equals("artist")) {
                ((RadioButton) rg.getChildAt(2)).setChecked(true);
            } else if (getThirdLineText().equals("composer")) {
                ((RadioButton) rg.getChildAt(4)).setChecked(true);
            } else if (getThirdLineText().equals("album-artist")) {
                ((RadioButton) rg.getChildAt(6)).setChecked(true);
            } else if (getThirdLineText().equals("album")) {
                ((RadioButton) rg.getChildAt(8)).setChecked(true);
            } else if (getThirdLineText().equals("genre")) {
                ((RadioButton) rg.getChildAt(10)).setChecked(true);
            } else if (getThirdLineText().equals("duration_year")) {
                ((RadioButton) rg.getChildAt(12)).setChecked(true);
            } else if (getThirdLineText().equals("extension_duration")) {
                ((RadioButton) rg.getChildAt(14)).setChecked(true);
            } else if (getThirdLineText().equals("extension_duration_year")) {
                ((RadioButton) rg.getChildAt(16)).setChecked(true);
            }
            // Each key written here matches one branch of the preselection chain above, so a saved
            // choice is found again when the dialog reopens.
            rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup radioGroup, int id) {
                    try {
                        if (id == R.id.file_name) {
                            setThirdLineText("filename");
                        } else if (id == R.id.artist) {
                            setThirdLineText("artist");
                        } else if (id == R.id.composer) {
                            setThirdLineText("composer");
                        } else if (id == R.id.album_artist) {
                            setThirdLineText("album-artist");
                        } else if (id == R.id.album) {
                            setThirdLineText("album");
                        } else if (id == R.id.genre) {
                            setThirdLineText("genre");
                        } else if (id == R.id.duration_year) {
                            setThirdLineText("duration_year");
                        } else if (id == R.id.extension_duration) {
                            setThirdLineText("extension_duration");
                        } else if (id == R.id.extension_duration_year) {
                            setThirdLineText("extension_duration_year");
                        }
                    } catch (Exception e) {
                    }
                }
            });
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
            alertDialogBuilder.setView(ll);
            alertDialogBuilder.setCancelable(false);
            alertDialogBuilder.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();

                }
            });
            alertDialogBuilder.show();
        } catch (Exception e) {
        }
    }

    /**
     * Flips the cached flag for the current page's list, stores it, then forces the checkbox to
     * match. The box therefore shows the flag regardless of its own click toggle, even if the two
     * had drifted apart.
     */
    public void showIndexClicked(View view) {
        try {
            if (viewPager.getCurrentItem() == 0) {
                this.showIndexList1 = !showIndexList1;
                preferencesService.setArtistSongsShowIndex(1, showIndexList1);
                ((CheckBox) (list1Layout.findViewById(R.id.show_index_checkbox))).setChecked(showIndexList1);
            } else if (viewPager.getCurrentItem() == 1) {
                this.showIndexList2 = !showIndexList2;
                preferencesService.setArtistSongsShowIndex(2, showIndexList2);
                ((CheckBox) (list2Layout.findViewById(R.id.show_index_checkbox))).setChecked(showIndexList2);
            } else if (viewPager.getCurrentItem() == 2) {
                this.showIndexList3 = !showIndexList3;
                preferencesService.setArtistSongsShowIndex(3, showIndexList3);
                ((CheckBox) (list3Layout.findViewById(R.id.show_index_checkbox))).setChecked(showIndexList3);
            } else if (viewPager.getCurrentItem() == 3) {
                this.showIndexList4 = !showIndexList4;
                preferencesService.setArtistSongsShowIndex(4, showIndexList4);
                ((CheckBox) (list4Layout.findViewById(R.id.show_index_checkbox))).setChecked(showIndexList4);
            }

        } catch (Exception e) {
        }
    }

    /**
     * Same flip, store and sync pattern as showIndexClicked. initTabs sets this checkbox only on
     * lists 2 and 3; on another page, the value is stored before the checkbox lookup, and if that
     * lookup fails the exception is swallowed.
     */
    public void imageClickableClicked(View view) {
        try {
            if (viewPager.getCurrentItem() == 0) {
                this.imageClickableList1 = !imageClickableList1;
                preferencesService.setArtistSongsImageClickable(1, imageClickableList1);
                ((CheckBox) (list1Layout.findViewById(R.id.image_clickable_checkbox))).setChecked(imageClickableList1);
            } else if (viewPager.getCurrentItem() == 1) {
                this.imageClickableList2 = !imageClickableList2;
                preferencesService.setArtistSongsImageClickable(2, imageClickableList2);
                ((CheckBox) (list2Layout.findViewById(R.id.image_clickable_checkbox))).setChecked(imageClickableList2);
            } else if (viewPager.getCurrentItem() == 2) {
                this.imageClickableList3 = !imageClickableList3;
                preferencesService.setArtistSongsImageClickable(3, imageClickableList3);
                ((CheckBox) (list3Layout.findViewById(R.id.image_clickable_checkbox))).setChecked(imageClickableList3);
            } else if (viewPager.getCurrentItem() == 3) {
                this.imageClickableList4 = !imageClickableList4;
                preferencesService.setArtistSongsImageClickable(4, imageClickableList4);
                ((CheckBox) (list4Layout.findViewById(R.id.image_clickable_checkbox))).setChecked(imageClickableList4);
            }

        } catch (Exception e) {
        }
    }

    /**
     * Same pattern; initTabs sets this checkbox on lists 2, 3 and 4.
     */
    public void extendedTitleClicked(View view) {
        try {
            if (viewPager.getCurrentItem() == 0) {
                this.extendedTitleList1 = !extendedTitleList1;
                preferencesService.setArtistSongsExtendedTitle(1, extendedTitleList1);
                ((CheckBox) (list1Layout.findViewById(R.id.extended_title_checkbox))).setChecked(extendedTitleList1);
            } else if (viewPager.getCurrentItem() == 1) {
                this.extendedTitleList2 = !extendedTitleList2;
                preferencesService.setArtistSongsExtendedTitle(2, extendedTitleList2);
                ((CheckBox) (list2Layout.findViewById(R.id.extended_title_checkbox))).setChecked(extendedTitleList2);
            } else if (viewPager.getCurrentItem() == 2) {
                this.extendedTitleList3 = !extendedTitleList3;
                preferencesService.setArtistSongsExtendedTitle(3, extendedTitleList3);
                ((CheckBox) (list3Layout.findViewById(R.id.extended_title_checkbox))).setChecked(extendedTitleList3);
            } else if (viewPager.getCurrentItem() == 3) {
                this.extendedTitleList4 = !extendedTitleList4;
                preferencesService.setArtistSongsExtendedTitle(4, extendedTitleList4);
                ((CheckBox) (list4Layout.findViewById(R.id.extended_title_checkbox))).setChecked(extendedTitleList4);
            }

        } catch (Exception e) {
        }
    }

    /**
     * Same pattern; initTabs sets this checkbox only on lists 2 and 3.
     */
    public void showImageClicked(View view) {
        try {
            if (viewPager.getCurrentItem() == 0) {
                this.showImageList1 = !showImageList1;
                preferencesService.setArtistSongsShowImage(1, showImageList1);
                ((CheckBox) (list1Layout.findViewById(R.id.show_image_checkbox))).setChecked(showImageList1);
            } else if (viewPager.getCurrentItem() == 1) {
                this.showImageList2 = !showImageList2;
                preferencesService.setArtistSongsShowImage(2, showImageList2);
                ((CheckBox) (list2Layout.findViewById(R.id.show_image_checkbox))).setChecked(showImageList2);
            } else if (viewPager.getCurrentItem() == 2) {
                this.showImageList3 = !showImageList3;
                preferencesService.setArtistSongsShowImage(3, showImageList3);
                ((CheckBox) (list3Layout.findViewById(R.id.show_image_checkbox))).setChecked(showImageList3);
            } else if (viewPager.getCurrentItem() == 3) {
                this.showImageList4 = !showImageList4;
                preferencesService.setArtistSongsShowImage(4, showImageList4);
                ((CheckBox) (list4Layout.findViewById(R.id.show_image_checkbox))).setChecked(showImageList4);
            }

        } catch (Exception e) {
        }
    }

    @Override
    public void onRepeatChanged(boolean isRepeating) {

    }

    @Override
    public void onShuffleChanged(boolean isShuffling) {
        // A shuffle change reported by MainService closes this settings screen.
        finish();
    }

    @Override
    public void onLoopChanged(boolean isLoopSong) {

    }

    @Override
    public void onSortChanged(String sortMode) {

    }

    /**
     * Click handler for the header back button: it refreshes MainService's notification, as
     * onBackPressed does, then finishes the activity directly.
     */
    public void backButtonClicked(View view) {

        try {
            this.mainService.refreshNotification();
        } catch (Exception e) {
        }
        finish();

    }
}
