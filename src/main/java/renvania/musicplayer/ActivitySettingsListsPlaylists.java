/*
 * Lets the user configure how playlists are shown in four list layouts, one ViewPager page each:
 * page 0 maps to preference list type 1 and page 3 to type 4. onCreate reads theme, language, font
 * and text-size values from "my_settings" and applies them before inflating. onResume then starts
 * and binds PreferencesService, and its connection callback starts and binds MainService; that
 * second callback calls setupTabs, so the pages are filled only after both services are connected.
 * Each click handler acts on the visible page only. It stores a value both in a field and through
 * preferencesService, while the getters read straight back from the service.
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

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.model.PlaylistListener;
import power.amp.musicplayer.pi.audioplayer.R;
import app.ui.BaseActivity;
import app.ui.MediaUtils;

public class ActivitySettingsListsPlaylists extends BaseActivity implements PlaylistListener {

    /**
     * Each appearance value below, apart from backgroundIndex, has a previous* twin. onCreate sets
     * both copies from the same read, and refreshSettings compares them to decide whether the
     * activity must be recreated.
     */
    int theme = 0;
    int previousTheme = 0;
    /**
     * Value returned by MediaUtils.applyAutoTheme in onCreate, used by applyWindowStyle as an
     * index into backgroundDrawables. It is not re-read in refreshSettings.
     */
    int backgroundIndex = 0;
    int themeColorLight = 0, previousThemeColorLight = 0;
    int themeColorDark = 0, previousThemeColorDark = 0;
    float dayStartTime = 0, previousDayStartTime = 0;
    float dayEndTime = 0, previousDayEndTime = 0;
    boolean amoledInDayNight = false, previousAmoledInDayNight = false;
    int appFont = 0, previousAppFont = 0;
    int appTextSize = 0, previousAppTextSize = 0;
    String language, previousLanguage;
    /**
     * Three window backgrounds, so only backgroundIndex values 0 to 2 pick one. Any other index
     * throws inside applyWindowStyle's try block and leaves the window background unchanged.
     */
    int[] backgroundDrawables = {R.drawable.z_bk_1, R.drawable.z_bk_2, R.drawable.z_bk_3};

    /**
     * Per-layout copies of the playlist display preferences, filled in setupTabs and kept in step
     * by the click handlers. The suffixes line up with pages 0 to 3 and preference list types 1 to
     * 4.
     */
    int maxLinesSmall, maxLinesMedium, maxLinesLarge, maxLinesGrid;
    boolean showIndexSmall, showIndexMedium, showIndexLarge, showIndexGrid;
    boolean showImageSmall, showImageMedium, showImageLarge, showImageGrid;
    boolean imageClickableSmall, imageClickableMedium, imageClickableLarge, imageClickableGrid;
    String firstLineSmall, firstLineMedium, firstLineLarge, firstLineGrid;
    String secondLineSmall, secondLineMedium, secondLineLarge, secondLineGrid;
    String thirdLineSmall, thirdLineMedium, thirdLineLarge, thirdLineGrid;
    boolean extendedTitleSmall, extendedTitleMedium, extendedTitleLarge, extendedTitleGrid;

    /**
     * Read in onCreate and re-read on every resume by refreshSettings. If it is still null,
     * refreshSettings throws inside its own try and does nothing.
     */
    SharedPreferences sharedPreferences;
    /**
     * Set only when the MainService connection callback runs; stays null until then, so calls on
     * it before that point throw and are swallowed by the surrounding try blocks.
     */
    MainService mainService;
    PreferencesService preferencesService;
    /**
     * mainServiceBound is what onResume checks to avoid restarting the binding chain. It also
     * decides whether onDestroy removes this activity as a MainService listener.
     */
    boolean mainServiceBound = false, preferencesServiceBound = false;
    Intent mainServiceIntent, preferencesServiceIntent;
    ViewPager viewPager;
    /**
     * The four settings layouts are inflated once in onCreate with no parent. The pager adapter
     * then attaches and detaches these same instances instead of creating new views.
     */
    LinearLayout rootLayout, headerLayout, settingsListSmall, settingsListMedium, settingsListLarge, settingsListGrid;
    LayoutInflater layoutInflater;
    /**
     * Rebuilt on every setupTabs call, which happens each time MainService connects.
     */
    SettingsPagerAdapter pagerAdapter;

    /**
     * Reads the appearance values and applies them before super.onCreate and setContentView. The
     * theme, locale, font and text size therefore take effect for the layout inflated just after.
     * Any failure while reading or applying is swallowed, and the activity still builds its views.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        //get settings, apply theme, language, font and text size
        try {
            // Application-context preferences file shared by the whole app; "my_settings" is the
            // key store that refreshSettings reads again later.
            sharedPreferences = getApplicationContext().getSharedPreferences("my_settings", Context.MODE_PRIVATE);
            // Chained assignment makes previous and current equal here, so the first
            // refreshSettings in onResume sees no change and does not recreate.
            previousLanguage = language = sharedPreferences.getString("language", "system");
            previousAppFont = appFont = sharedPreferences.getInt("app_font", 0);
            previousAppTextSize = appTextSize = sharedPreferences.getInt("app_text_size", 100);
            previousTheme = theme = sharedPreferences.getInt("theme", 0);
            previousThemeColorLight = themeColorLight = sharedPreferences.getInt("theme_color_light", 0);
            previousThemeColorDark = themeColorDark = sharedPreferences.getInt("theme_color_dark", 0);
            // Day start and end default to 8 and 20 when never saved; they are floats and are
            // later compared with exact inequality.
            previousDayStartTime = dayStartTime = sharedPreferences.getFloat("day_start_time", 8);
            previousDayEndTime = dayEndTime = sharedPreferences.getFloat("day_end_time", 20);
            previousAmoledInDayNight = amoledInDayNight = sharedPreferences.getBoolean("use_amoled_in_day_night_mode", false);
            // The returned index is kept for applyWindowStyle; the theme itself is applied here,
            // before any views exist.
            backgroundIndex = MediaUtils.applyAutoTheme(this, theme, dayStartTime, dayEndTime, themeColorLight, themeColorDark, amoledInDayNight);
            MediaUtils.setAppLocale(this, language);
            MediaUtils.applyFontStyle(this, appFont);
            MediaUtils.applyTextSizeStyle(this, appTextSize);
        } catch (Exception e) {
        }

        // Called only after the theme work above so the base activity starts with the chosen style
        // already in place.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings_lists_playlists);

        //get views
        rootLayout = findViewById(R.id.root);
        headerLayout = findViewById(R.id.header);
        layoutInflater = LayoutInflater.from(this);
        // Inflated with a null root, so the layouts have no parent until the pager adapter adds
        // them. This matters because a view can belong to only one parent at a time.
        settingsListSmall = (LinearLayout) layoutInflater.inflate(R.layout.layout_settings_list1, null);
        settingsListMedium = (LinearLayout) layoutInflater.inflate(R.layout.layout_settings_list2, null);
        settingsListLarge = (LinearLayout) layoutInflater.inflate(R.layout.layout_settings_list3, null);
        settingsListGrid = (LinearLayout) layoutInflater.inflate(R.layout.layout_settings_list4, null);
        // The adapter is not set here; the pager stays empty until setupTabs runs from the
        // MainService connection callback.
        viewPager = findViewById(R.id.viewpager);
    }

    /**
     * Starts the service chain and re-checks appearance settings each time the activity returns to
     * the front.
     */
    @Override
    public void onResume() {
        //bind preferences service on resume if main service is not bound
        try {
            // Once MainService is bound, later resumes skip this, so the preferences service is
            // started and bound once per successful chain. Until MainService connects, each resume
            // starts and binds it again.
            if (!mainServiceBound) {
                preferencesServiceIntent = new Intent(this, PreferencesService.class);
                // The service is started as a foreground service before binding; binding with
                // BIND_AUTO_CREATE alone would also create it but would not keep it started after
                // unbinding.
                startForegroundService(preferencesServiceIntent);
                bindService(preferencesServiceIntent, preferencesServiceConnection, Context.BIND_AUTO_CREATE);
            }
        } catch (Exception e) {
        }
        // Runs on every resume regardless of binding. If the appearance settings were changed
        // elsewhere while this activity was paused, it is recreated here.
        refreshSettings();
        super.onResume();
    }

    /**
     * Second link of the binding chain, registered from the preferences connection below. Its
     * connect callback is the only caller of setupTabs, so the pages show values only once both
     * services are up.
     */
    ServiceConnection mainServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            try {
                MainService.LocalBinder binder = (MainService.LocalBinder) service;
                mainService = binder.getService();
                mainServiceBound = true;
                // Registers for PlaylistListener callbacks; onDestroy removes it again only if
                // mainServiceBound is still true.
                mainService.addListener(ActivitySettingsListsPlaylists.this);
            } catch (Exception e) {
            }

            // Called outside the try above, so the tabs are built even if the binder cast or
            // listener registration failed.
            setupTabs();
            try {
                // Converts the stored list type (1 to 4) to a page index (0 to 3). For example,
                // type 3 opens page 2, the large list. ViewPager clamps an out-of-range index into
                // the valid pages, and a null mainService throws and is swallowed, leaving page 0.
                viewPager.setCurrentItem(mainService.getPlaylistsListType() - 1);
            } catch (Exception e) {
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            // Only the flag is cleared; mainService keeps its old reference and the listener is
            // not removed here.
            mainServiceBound = false;
        }
    };

    /**
     * First link of the binding chain, bound from onResume. On connect it stores the preferences
     * service and then starts and binds MainService.
     */
    ServiceConnection preferencesServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder binder) {
            try {
                PreferencesService.LocalBinder preferencesBinder = (PreferencesService.LocalBinder) binder;
                preferencesService = preferencesBinder.getService();
                // The flag is set only if the cast succeeded, but MainService is bound below
                // either way, so setupTabs can run with a null preferencesService and then fills
                // nothing.
                preferencesServiceBound = true;
            } catch (Exception e) {
            }
            try {
                // Uses the application context for the intent but binds through this activity, so
                // the binding belongs to this activity and is released in onDestroy.
                mainServiceIntent = new Intent(getApplicationContext(), MainService.class);
                startForegroundService(mainServiceIntent);
                bindService(mainServiceIntent, mainServiceConnection, BIND_AUTO_CREATE);
            } catch (Exception e) {
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            preferencesServiceBound = false;
        }
    };

    /**
     * Sort, loop and repeat changes from MainService are ignored by this screen.
     */
    @Override
    public void onSortChanged(String sort) {
    }

    /**
     * A shuffle change reported by MainService closes this settings screen.
     */
    @Override
    public void onShuffleChanged(boolean shuffle) {
        finish();
    }

    @Override
    public void onLoopChanged(boolean loop) {
    }

    @Override
    public void onRepeatChanged(boolean repeat) {
    }

    /**
     * Each service is unbound in its own try block. unbindService throws IllegalArgumentException
     * for a connection that was never bound, and the separate blocks keep a failure on MainService
     * from skipping the preferences unbind.
     */
    @Override
    public void onDestroy() {
        //unbind services on destroy
        try {
            // Guarded by the bound flag because mainService stays null if MainService never
            // connected.
            if (mainServiceBound) {
                //remove listener
                mainService.removeListener(ActivitySettingsListsPlaylists.this);
            }
            //unbind service
            unbindService(mainServiceConnection);
            // Reached only if unbindService did not throw; otherwise the flag keeps its old value.
            mainServiceBound = false;
        } catch (Exception e) {
        }
        // The flag is cleared only when this unbind succeeds.
        try {
            //unbind service
            unbindService(preferencesServiceConnection);
            preferencesServiceBound = false;
        } catch (Exception e) {
        }
        super.onDestroy();
    }

    /**
     * Re-reads every appearance value, reapplies the window colours, and recreates the activity if
     * any value differs from its previous* copy. The snapshots are updated before recreate(), but
     * the new instance reads everything again in onCreate anyway. For example, changing
     * app_text_size from 100 to 110 elsewhere makes the comparison true and triggers one recreate.
     */
    public void refreshSettings() {
        try {

            // backgroundIndex is not recomputed here, so applyWindowStyle below keeps the
            // background chosen in onCreate until a recreate.
            theme = sharedPreferences.getInt("theme", 0);
            themeColorLight = sharedPreferences.getInt("theme_color_light", 0);
            themeColorDark = sharedPreferences.getInt("theme_color_dark", 0);
            language = sharedPreferences.getString("language", "system");
            appFont = sharedPreferences.getInt("app_font", 0);
            appTextSize = sharedPreferences.getInt("app_text_size", 100);
            dayStartTime = sharedPreferences.getFloat("day_start_time", 8);
            dayEndTime = sharedPreferences.getFloat("day_end_time", 20);
            amoledInDayNight = sharedPreferences.getBoolean("use_amoled_in_day_night_mode", false);
            // Applied on every call, even when nothing changed, so the system bar colours are set
            // before any recreate.
            applyWindowStyle(this);

            //if theme, language, font or text size changed
            if (previousTheme != theme || previousThemeColorLight != themeColorLight ||
                    previousAppFont != appFont || !previousLanguage.equals(language) ||
                    previousThemeColorDark != themeColorDark || previousDayStartTime != dayStartTime ||
                    previousAppTextSize != appTextSize || previousDayEndTime != dayEndTime ||
                    previousAmoledInDayNight != amoledInDayNight) {

                // Snapshots are copied before recreate so that a later call in this instance would
                // not see the same change again.
                previousTheme = theme;
                previousThemeColorLight = themeColorLight;
                previousThemeColorDark = themeColorDark;
                previousDayStartTime = dayStartTime;
                previousDayEndTime = dayEndTime;
                previousAmoledInDayNight = amoledInDayNight;
                previousAppFont = appFont;
                previousLanguage = language;
                previousAppTextSize = appTextSize;

                // Recreating restarts onCreate, which reapplies theme, locale, font and text size
                // before inflating.
                recreate();
            }
        } catch (Exception e) {
        }
    }

    /**
     * Pulls all per-layout values from preferencesService for list types 1 to 4 and pushes the
     * checkbox ones into the four inflated layouts. It then installs a fresh four-page adapter
     * with titles and a page listener that repaints the tab strip. A null preferencesService
     * throws in the first block, which skips the value reads and checkbox updates but still builds
     * the pager.
     */
    public void setupTabs() {
        try {
            // Text and max-line values are only cached here; they are shown through the chooser
            // dialogs, which re-read the service, rather than in the layouts.
            firstLineSmall = preferencesService.getPlaylistsFirstLineText(1);
            firstLineMedium = preferencesService.getPlaylistsFirstLineText(2);
            firstLineLarge = preferencesService.getPlaylistsFirstLineText(3);
            firstLineGrid = preferencesService.getPlaylistsFirstLineText(4);
            secondLineSmall = preferencesService.getPlaylistsSecondLineText(1);
            secondLineMedium = preferencesService.getPlaylistsSecondLineText(2);
            secondLineLarge = preferencesService.getPlaylistsSecondLineText(3);
            secondLineGrid = preferencesService.getPlaylistsSecondLineText(4);
            thirdLineSmall = preferencesService.getPlaylistsThirdLineText(1);
            thirdLineMedium = preferencesService.getPlaylistsThirdLineText(2);
            thirdLineLarge = preferencesService.getPlaylistsThirdLineText(3);
            thirdLineGrid = preferencesService.getPlaylistsThirdLineText(4);
            maxLinesSmall = preferencesService.getPlaylistsMaxLines(1);
            maxLinesMedium = preferencesService.getPlaylistsMaxLines(2);
            maxLinesLarge = preferencesService.getPlaylistsMaxLines(3);
            maxLinesGrid = preferencesService.getPlaylistsMaxLines(4);
            showIndexSmall = preferencesService.isPlaylistsShowIndex(1);
            showIndexMedium = preferencesService.isPlaylistsShowIndex(2);
            showIndexLarge = preferencesService.isPlaylistsShowIndex(3);
            showIndexGrid = preferencesService.isPlaylistsShowIndex(4);
            showImageSmall = preferencesService.isPlaylistsShowImage(1);
            showImageMedium = preferencesService.isPlaylistsShowImage(2);
            showImageLarge = preferencesService.isPlaylistsShowImage(3);
            showImageGrid = preferencesService.isPlaylistsShowImage(4);
            imageClickableSmall = preferencesService.isPlaylistsImageClickable(1);
            imageClickableMedium = preferencesService.isPlaylistsImageClickable(2);
            imageClickableLarge = preferencesService.isPlaylistsImageClickable(3);
            imageClickableGrid = preferencesService.isPlaylistsImageClickable(4);
            extendedTitleSmall = preferencesService.isPlaylistsExtendedTitle(1);
            extendedTitleMedium = preferencesService.isPlaylistsExtendedTitle(2);
            extendedTitleLarge = preferencesService.isPlaylistsExtendedTitle(3);
            extendedTitleGrid = preferencesService.isPlaylistsExtendedTitle(4);


            ((CheckBox) settingsListSmall.findViewById(R.id.show_index_checkbox)).setChecked(showIndexSmall);
            ((CheckBox) settingsListMedium.findViewById(R.id.show_index_checkbox)).setChecked(showIndexMedium);
            ((CheckBox) settingsListLarge.findViewById(R.id.show_index_checkbox)).setChecked(showIndexLarge);
            ((CheckBox) settingsListGrid.findViewById(R.id.show_index_checkbox)).setChecked(showIndexGrid);

            ((CheckBox) settingsListMedium.findViewById(R.id.show_image_checkbox)).setChecked(showImageMedium);
            ((CheckBox) settingsListLarge.findViewById(R.id.show_image_checkbox)).setChecked(showImageLarge);

            ((CheckBox) settingsListMedium.findViewById(R.id.image_clickable_checkbox)).setChecked(imageClickableMedium);
            ((CheckBox) settingsListLarge.findViewById(R.id.image_clickable_checkbox)).setChecked(imageClickableLarge);

            ((CheckBox) settingsListMedium.findViewById(R.id.extended_title_checkbox)).setChecked(extendedTitleMedium);
            ((CheckBox) settingsListLarge.findViewById(R.id.extended_title_checkbox)).setChecked(extendedTitleLarge);
            ((CheckBox) settingsListGrid.findViewById(R.id.extended_title_checkbox)).setChecked(extendedTitleGrid);

        } catch (Exception e) {
        }
        //setup viewPager
        pagerAdapter = new SettingsPagerAdapter(4, new String[]{
                getString(R.string.small_list),
                getString(R.string.medium_list),
                getString(R.string.large_list),
                getString(R.string.medium_grid)
        });
        // Setting a new adapter makes the pager request pages 0 to 3 through instantiateItem,
        // which attaches the four layouts inflated in onCreate.
        viewPager.setAdapter(pagerAdapter);

        //update tab highlight on page changed
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int arg0) {
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageSelected(int position) {
                // The tab strip's colours follow the pager, whether the page was changed by
                // swiping, by tabLayoutClicked or by the initial setCurrentItem.
                updateTabHighlight();
            }
        });
        //set offscreen page limit
        try {
            // With four pages and a limit of 4, every page stays attached, so destroyItem is not
            // called during normal swiping.
            viewPager.setOffscreenPageLimit(4);
        } catch (Exception e) {
        }
    }

    /**
     * Serves the four pre-inflated settings layouts as pages. The views are reused rather than
     * created, so removing them in destroyItem is what allows them to be added again later.
     */
    public class SettingsPagerAdapter extends PagerAdapter {
        int pageCount = 0;
        String[] titles;

        /**
         * count decides getCount; the titles array is stored but not read by any method of this
         * adapter.
         */
        public SettingsPagerAdapter(int count, String[] titles) {
            pageCount = count;
            this.titles = titles;
        }

        /**
         * Fixed mapping from page index to layout; any index outside 0 to 3 yields null.
         */
        public View viewAt(int position) {
            if (position == 0) return settingsListSmall;
            if (position == 1) return settingsListMedium;
            if (position == 2) return settingsListLarge;
            if (position == 3) return settingsListGrid;
            // A null here would make instantiateItem try to add a null view, so pageCount must not
            // exceed 4.
            return null;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Inserts at child index 0; ViewPager positions its pages by layout, so the insertion
            // order does not affect which page is shown.
            View view = viewAt(position);
            ((ViewPager) container).addView(view, 0);
            // The view itself is the page key, which is why isViewFromObject compares by identity.
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object view) {
            ((ViewPager) container).removeView((View) view);
        }

        @Override
        public int getCount() {
            return pageCount;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Identity comparison works because each page's key is its own view object.
            return view == ((View) object);
        }

    }

    /**
     * Maps the four tab views to pages 0 to 3 by id. The page change then calls updateTabHighlight
     * through the listener added in setupTabs; clicks on other views are ignored.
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
     * Colours the tab for the current page with the selected text colour and background and the
     * other three with the normal ones. The branches differ only in which tab is selected. Any
     * page outside 0 to 3 leaves the tabs as they were.
     */
    public void updateTabHighlight() {
        try {
            TextView tabItem1, tabItem2, tabItem3, tabItem4;
            tabItem1 = findViewById(R.id.tab_item_1);
            tabItem2 = findViewById(R.id.tab_item_2);
            tabItem3 = findViewById(R.id.tab_item_3);
            tabItem4 = findViewById(R.id.tab_item_4);

            // The tabs are looked up from the activity layout on every call rather than cached.
            if (viewPager.getCurrentItem() == 0) {
                tabItem1.setTextColor(getColor(R.color.tabLayoutSelectedTxtColor));
                tabItem2.setTextColor(getColor(R.color.tabLayoutTxtColor));
                tabItem3.setTextColor(getColor(R.color.tabLayoutTxtColor));
                tabItem4.setTextColor(getColor(R.color.tabLayoutTxtColor));
                tabItem1.setBackgroundResource(R.drawable.z_view_bk21);
                tabItem2.setBackgroundResource(R.drawable.z_view_bk22);
                tabItem3.setBackgroundResource(R.drawable.z_view_bk22);
                tabItem4.setBackgroundResource(R.drawable.z_view_bk22);
                // Asks the tab's parent to treat the selected tab as its focused child. A
                // scrolling parent responds by bringing that tab into view.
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

    /**
     * Stores the chosen first-line key for the current page, both in the matching field and
     * through the preferences service as list type page+1. For example, on page 3 the value is
     * saved as list type 4 and in firstLineGrid. Pages outside 0 to 3 change nothing, and a null
     * service throws and is swallowed after the field is already updated.
     */
    public void setFirstLineText(String data) {
        try {
            if (viewPager.getCurrentItem() == 0) {
                firstLineSmall = data;
                preferencesService.setPlaylistsFirstLineText(1, data);
            } else if (viewPager.getCurrentItem() == 1) {
                firstLineMedium = data;
                preferencesService.setPlaylistsFirstLineText(2, data);
            } else if (viewPager.getCurrentItem() == 2) {
                firstLineLarge = data;
                preferencesService.setPlaylistsFirstLineText(3, data);
            } else if (viewPager.getCurrentItem() == 3) {
                firstLineGrid = data;
                preferencesService.setPlaylistsFirstLineText(4, data);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Same page-to-list-type mapping as setFirstLineText, applied to the second-line key; the
     * field is set before the service call, so it changes even if the service call fails.
     */
    public void setSecondLineText(String data) {
        try {
            if (viewPager.getCurrentItem() == 0) {
                secondLineSmall = data;
                preferencesService.setPlaylistsSecondLineText(1, data);
            } else if (viewPager.getCurrentItem() == 1) {
                secondLineMedium = data;
                preferencesService.setPlaylistsSecondLineText(2, data);
            } else if (viewPager.getCurrentItem() == 2) {
                secondLineLarge = data;
                preferencesService.setPlaylistsSecondLineText(3, data);
            } else if (viewPager.getCurrentItem() == 3) {
                secondLineGrid = data;
                preferencesService.setPlaylistsSecondLineText(4, data);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Same page-to-list-type mapping as setFirstLineText, applied to the third-line key.
     */
    public void setThirdLineText(String data) {
        try {
            if (viewPager.getCurrentItem() == 0) {
                thirdLineSmall = data;
                preferencesService.setPlaylistsThirdLineText(1, data);
            } else if (viewPager.getCurrentItem() == 1) {
                thirdLineMedium = data;
                preferencesService.setPlaylistsThirdLineText(2, data);
            } else if (viewPager.getCurrentItem() == 2) {
                thirdLineLarge = data;
                preferencesService.setPlaylistsThirdLineText(3, data);
            } else if (viewPager.getCurrentItem() == 3) {
                thirdLineGrid = data;
                preferencesService.setPlaylistsThirdLineText(4, data);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Same page-to-list-type mapping, applied to the number of lines; the value comes from the
     * max-lines chooser, which only offers 1, 2 or 3.
     */
    public void setMaxLines(int lines) {
        try {
            if (viewPager.getCurrentItem() == 0) {
                maxLinesSmall = lines;
                preferencesService.setPlaylistsMaxLines(1, lines);
            } else if (viewPager.getCurrentItem() == 1) {
                maxLinesMedium = lines;
                preferencesService.setPlaylistsMaxLines(2, lines);
            } else if (viewPager.getCurrentItem() == 2) {
                maxLinesLarge = lines;
                preferencesService.setPlaylistsMaxLines(3, lines);
            } else if (viewPager.getCurrentItem() == 3) {
                maxLinesGrid = lines;
                preferencesService.setPlaylistsMaxLines(4, lines);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Reads the current page's first-line key from the preferences service rather than from the
     * cached fields. It is not wrapped in try, so a null preferencesService throws to the caller,
     * whose own try then skips showing the dialog.
     */
    public String getFirstLineText() {
        if (viewPager.getCurrentItem() == 0) {
            return preferencesService.getPlaylistsFirstLineText(1);
        } else if (viewPager.getCurrentItem() == 1) {
            return preferencesService.getPlaylistsFirstLineText(2);
        } else if (viewPager.getCurrentItem() == 2) {
            return preferencesService.getPlaylistsFirstLineText(3);
        } else if (viewPager.getCurrentItem() == 3) {
            return preferencesService.getPlaylistsFirstLineText(4);
        } else {
            // Only reachable for a page index outside 0 to 3; the empty string matches none of the
            // choices, so the chooser opens with nothing checked.
            return "";
        }
    }

    public String getSecondLineText() {
        if (viewPager.getCurrentItem() == 0) {
            return preferencesService.getPlaylistsSecondLineText(1);
        } else if (viewPager.getCurrentItem() == 1) {
            return preferencesService.getPlaylistsSecondLineText(2);
        } else if (viewPager.getCurrentItem() == 2) {
            return preferencesService.getPlaylistsSecondLineText(3);
        } else if (viewPager.getCurrentItem() == 3) {
            return preferencesService.getPlaylistsSecondLineText(4);
        } else {
            return "";
        }
    }

    public String getThirdLineText() {
        if (viewPager.getCurrentItem() == 0) {
            return preferencesService.getPlaylistsThirdLineText(1);
        } else if (viewPager.getCurrentItem() == 1) {
            return preferencesService.getPlaylistsThirdLineText(2);
        } else if (viewPager.getCurrentItem() == 2) {
            return preferencesService.getPlaylistsThirdLineText(3);
        } else if (viewPager.getCurrentItem() == 3) {
            return preferencesService.getPlaylistsThirdLineText(4);
        } else {
            return "";
        }
    }

    /**
     * Reads the current page's line count from the service; the max-lines chooser turns it into a
     * radio child index.
     */
    public int getMaxLines() {
        if (viewPager.getCurrentItem() == 0) {
            return preferencesService.getPlaylistsMaxLines(1);
        } else if (viewPager.getCurrentItem() == 1) {
            return preferencesService.getPlaylistsMaxLines(2);
        } else if (viewPager.getCurrentItem() == 2) {
            return preferencesService.getPlaylistsMaxLines(3);
        } else if (viewPager.getCurrentItem() == 3) {
            return preferencesService.getPlaylistsMaxLines(4);
        } else {
            // A zero count gives child index (0 - 1) * 2 = -2 in maxLinesClicked, which throws and
            // is caught there, leaving nothing checked.
            return 0;
        }
    }

    /**
     * Shows a single-choice dialog for the first-line text of the current page. The stored value
     * is pre-checked before the listener is attached, so opening the dialog never writes the value
     * back. Picking the option saves it at once, and the OK button only closes the dialog.
     */
    public void firstLineTextClicked(View view) {
        try {
            //create view
            LinearLayout line = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.chooser_playlists_list_first_line_text, null);
            // The chooser layout supplies the radio group; its first child is the "playlist"
            // option checked below.
            RadioGroup radioGroup = line.findViewById(R.id.radio_group);
            //check current choice
            if (getFirstLineText().equals("playlist"))
                ((RadioButton) radioGroup.getChildAt(0)).setChecked(true);

            //add event listener
            radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                // Only the "playlist" option is handled; any other checked id leaves the
                // preference unchanged.
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    if (checkedId == R.id.playlist) {
                        try {
                            setFirstLineText("playlist");
                        } catch (Exception e) {
                        }
                    }
                }
            });

            //show chooser
            androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(this);
            builder.setView(line);
            // Not cancelable, so back presses and outside touches do not dismiss it; the OK button
            // is the only way to close it.
            builder.setCancelable(false);
            builder.setPositiveButton(getResources().getString(R.string.ok),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            // Closing does not save anything: the selection was already stored
                            // when the radio button was checked.
                            dialog.cancel();
                        }
                    });
            builder.show();
        } catch (Exception e) {
        }
    }

    /**
     * Same dialog pattern as the first-line chooser, for the second line. The three known keys map
     * to radio group children 0, 2 and 4, and a value matching none of them leaves the group
     * unchecked. The dialog stays open until OK, and each pick is saved immediately.
     */
    public void secondLineTextClicked(View view) {
        try {
            //create view
            LinearLayout line = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.chooser_playlists_list_second_line_text, null);
            // Children are addressed by position, so the keys "tracks", "tracks_duration" and
            // "duration" must stay at positions 0, 2 and 4 of this layout's radio group.
            RadioGroup radioGroup = line.findViewById(R.id.radio_group);
            //check current choice
            if (getSecondLineText().equals("tracks"))
                ((RadioButton) radioGroup.getChildAt(0)).setChecked(true);
            else if (getSecondLineText().equals("tracks_duration"))
                ((RadioButton) radioGroup.getChildAt(2)).setChecked(true);
            else if (getSecondLineText().equals("duration"))
                ((RadioButton) radioGroup.getChildAt(4)).setChecked(true);

            //add event listener
            radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                // Registered after the pre-check above, so only user picks reach
                // setSecondLineText.
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    try {

                        // Maps radio ids back to the stored keys; ids without a branch are
                        // ignored.
                        if (checkedId == R.id.tracks)
                            setSecondLineText("tracks");
                        else if (checkedId == R.id.tracks_duration)
                            setSecondLineText("tracks_duration");
                        else if (checkedId == R.id.duration)
                            setSecondLineText("duration");
                    } catch (Exception e) {
                    }
                }
            });

            //show chooser
            androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(this);
            builder.setView(line);
            builder.setCancelable(false);
            builder.setPositiveButton(getResources().getString(R.string.ok),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    });
            builder.show();
        } catch (Exception e) {
        }
    }

    /**
     * Third-line chooser with the same keys, child positions and save-on-check behaviour as the
     * second-line chooser, but stored through setThirdLineText.
     */
    public void thirdLineTextClicked(View view) {
        try {
            //create view
            LinearLayout line = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.chooser_playlists_list_third_line_text, null);
            RadioGroup radioGroup = line.findViewById(R.id.radio_group);
            //check current choice
            if (getThirdLineText().equals("tracks"))
                ((RadioButton) radioGroup.getChildAt(0)).setChecked(true);
            else if (getThirdLineText().equals("tracks_duration"))
                ((RadioButton) radioGroup.getChildAt(2)).setChecked(true);
            else if (getThirdLineText().equals("duration"))
                ((RadioButton) radioGroup.getChildAt(4)).setChecked(true);

            //add event listener
            radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    try {

                        if (checkedId == R.id.tracks)
                            setThirdLineText("tracks");
                        else if (checkedId == R.id.tracks_duration)
                            setThirdLineText("tracks_duration");
                        else if (checkedId == R.id.duration)
                            setThirdLineText("duration");
                    } catch (Exception e) {
                    }
                }
            });

            //show chooser
            androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(this);
            builder.setView(line);
            builder.setCancelable(false);
            builder.setPositiveButton(getResources().getString(R.string.ok),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    });
            builder.show();
        } catch (Exception e) {
        }
    }

    /**
     * Shows the line-count chooser for the current page. Which options are visible depends on the
     * page, the stored count is pre-checked, and a pick is saved immediately through setMaxLines.
     */
    public void maxLinesClicked(View view) {
        try {
            //create view
            LinearLayout line = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.chooser_max_lines_three, null);
            RadioGroup radioGroup = line.findViewById(R.id.radio_group);
            // Wrapped separately so a radio group with fewer children still gets its pre-check,
            // listener and dialog.
            try {
                // On page 0 the children at positions 2 and 3 are hidden; every other page shows
                // them.
                radioGroup.getChildAt(2).setVisibility(viewPager.getCurrentItem() == 0 ? View.GONE : View.VISIBLE);
                radioGroup.getChildAt(3).setVisibility(viewPager.getCurrentItem() == 0 ? View.GONE : View.VISIBLE);
                // Positions 4 and 5 are shown only on page 2, so the three-line option is offered
                // for that page alone.
                radioGroup.getChildAt(4).setVisibility(viewPager.getCurrentItem() == 2 ? View.VISIBLE : View.GONE);
                radioGroup.getChildAt(5).setVisibility(viewPager.getCurrentItem() == 2 ? View.VISIBLE : View.GONE);
            } catch (Exception e) {
            }
            // Count n maps to child (n - 1) * 2: 1 gives 0, 2 gives 2, 3 gives 4. A count outside
            // 1 to 3 throws here and is caught, so the dialog opens with nothing checked.
            try {
                //set max lines checked
                ((RadioButton) radioGroup.getChildAt((getMaxLines() - 1) * 2)).setChecked(true);
            } catch (Exception e) {
            }

            //add event listener
            radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    try {
                        // Radio ids one, two and three are saved as 1, 2 and 3 lines; other ids
                        // are ignored.
                        if (checkedId == R.id.one)
                            setMaxLines(1);
                        else if (checkedId == R.id.two)
                            setMaxLines(2);
                        else if (checkedId == R.id.three)
                            setMaxLines(3);
                    } catch (Exception e) {
                    }
                }
            });

            //show chooser
            androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(this);
            builder.setView(line);
            builder.setCancelable(false);
            builder.setPositiveButton(getResources().getString(R.string.ok),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    });
            builder.show();
        } catch (Exception e) {
        }
    }

    /**
     * Toggles show-image for the current page's list type, saves the new value, then sets that
     * page's checkbox from the field, so the box matches the stored value whatever state the view
     * was in. The preference is saved before the checkbox lookup, so a layout without that
     * checkbox still gets the new value stored before the lookup throws.
     */
    public void showImageClicked(View view) {
        try {
            //if small
            if (viewPager.getCurrentItem() == 0) {
                // Flips the cached field instead of reading the checkbox, so the field must
                // already match the stored value; setupTabs is what loads it.
                showImageSmall = !showImageSmall;
                preferencesService.setPlaylistsShowImage(1, showImageSmall);
                ((CheckBox) settingsListSmall.findViewById(R.id.show_image_checkbox)).setChecked(showImageSmall);
            }
            //if medium
            else if (viewPager.getCurrentItem() == 1) {
                showImageMedium = !showImageMedium;
                preferencesService.setPlaylistsShowImage(2, showImageMedium);
                ((CheckBox) settingsListMedium.findViewById(R.id.show_image_checkbox)).setChecked(showImageMedium);
            }
            //if large
            else if (viewPager.getCurrentItem() == 2) {
                showImageLarge = !showImageLarge;
                preferencesService.setPlaylistsShowImage(3, showImageLarge);
                ((CheckBox) settingsListLarge.findViewById(R.id.show_image_checkbox)).setChecked(showImageLarge);
            }
            //if grid
            else if (viewPager.getCurrentItem() == 3) {
                showImageGrid = !showImageGrid;
                preferencesService.setPlaylistsShowImage(4, showImageGrid);
                ((CheckBox) settingsListGrid.findViewById(R.id.show_image_checkbox)).setChecked(showImageGrid);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Same toggle, save and checkbox-sync sequence as showImageClicked, applied to the show-index
     * preference for list types 1 to 4.
     */
    public void showIndexClicked(View view) {
        try {
            //if small
            if (viewPager.getCurrentItem() == 0) {
                showIndexSmall = !showIndexSmall;
                preferencesService.setPlaylistsShowIndex(1, showIndexSmall);
                ((CheckBox) settingsListSmall.findViewById(R.id.show_index_checkbox)).setChecked(showIndexSmall);
            }
            //if medium
            else if (viewPager.getCurrentItem() == 1) {
                showIndexMedium = !showIndexMedium;
                preferencesService.setPlaylistsShowIndex(2, showIndexMedium);
                ((CheckBox) settingsListMedium.findViewById(R.id.show_index_checkbox)).setChecked(showIndexMedium);
            }
            //if large
            else if (viewPager.getCurrentItem() == 2) {
                showIndexLarge = !showIndexLarge;
                preferencesService.setPlaylistsShowIndex(3, showIndexLarge);
                ((CheckBox) settingsListLarge.findViewById(R.id.show_index_checkbox)).setChecked(showIndexLarge);
            }
            //if grid
            else if (viewPager.getCurrentItem() == 3) {
                showIndexGrid = !showIndexGrid;
                preferencesService.setPlaylistsShowIndex(4, showIndexGrid);
                ((CheckBox) settingsListGrid.findViewById(R.id.show_index_checkbox)).setChecked(showIndexGrid);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Same toggle, save and checkbox-sync sequence, applied to whether the image in the list can
     * be clicked, for the current page's list type.
     */
    public void imageClickableClicked(View view) {
        try {
            //if small
            if (viewPager.getCurrentItem() == 0) {
                imageClickableSmall = !imageClickableSmall;
                preferencesService.setPlaylistsImageClickable(1, imageClickableSmall);
                ((CheckBox) settingsListSmall.findViewById(R.id.image_clickable_checkbox)).setChecked(imageClickableSmall);
            }
            //if medium
            else if (viewPager.getCurrentItem() == 1) {
                imageClickableMedium = !imageClickableMedium;
                preferencesService.setPlaylistsImageClickable(2, imageClickableMedium);
                ((CheckBox) settingsListMedium.findViewById(R.id.image_clickable_checkbox)).setChecked(imageClickableMedium);
            }
            //if large
            else if (viewPager.getCurrentItem() == 2) {
                imageClickableLarge = !imageClickableLarge;
                preferencesService.setPlaylistsImageClickable(3, imageClickableLarge);
                ((CheckBox) settingsListLarge.findViewById(R.id.image_clickable_checkbox)).setChecked(imageClickableLarge);
            }
            //if grid
            else if (viewPager.getCurrentItem() == 3) {
                imageClickableGrid = !imageClickableGrid;
                preferencesService.setPlaylistsImageClickable(4, imageClickableGrid);
                ((CheckBox) settingsListGrid.findViewById(R.id.image_clickable_checkbox)).setChecked(imageClickableGrid);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Same toggle, save and checkbox-sync sequence, applied to the extended-title preference of
     * the current page's list type.
     */
    public void extendedTitleClicked(View view) {
        try {
            //if small
            if (viewPager.getCurrentItem() == 0) {
                extendedTitleSmall = !extendedTitleSmall;
                preferencesService.setPlaylistsExtendedTitle(1, extendedTitleSmall);
                ((CheckBox) settingsListSmall.findViewById(R.id.extended_title_checkbox)).setChecked(extendedTitleSmall);
            }
            //if medium
            else if (viewPager.getCurrentItem() == 1) {
                extendedTitleMedium = !extendedTitleMedium;
                preferencesService.setPlaylistsExtendedTitle(2, extendedTitleMedium);
                ((CheckBox) settingsListMedium.findViewById(R.id.extended_title_checkbox)).setChecked(extendedTitleMedium);
            }
            //if large
            else if (viewPager.getCurrentItem() == 2) {
                extendedTitleLarge = !extendedTitleLarge;
                preferencesService.setPlaylistsExtendedTitle(3, extendedTitleLarge);
                ((CheckBox) settingsListLarge.findViewById(R.id.extended_title_checkbox)).setChecked(extendedTitleLarge);
            }
            //if grid
            else if (viewPager.getCurrentItem() == 3) {
                extendedTitleGrid = !extendedTitleGrid;
                preferencesService.setPlaylistsExtendedTitle(4, extendedTitleGrid);
                ((CheckBox) settingsListGrid.findViewById(R.id.extended_title_checkbox)).setChecked(extendedTitleGrid);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Asks MainService to refresh its notification, then closes the screen. If MainService never
     * connected, the call throws and is swallowed, and finish still runs.
     */
    public void backButtonClicked(View view) {
        try {
            mainService.refreshNotification();
        } catch (Exception e) {
        }
        finish();
    }

    /**
     * Stores the new intent so later getIntent calls see it instead of the one that first created
     * this activity.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        try {
            setIntent(intent);
        } catch (Exception e) {
        }
        super.onNewIntent(intent);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Same notification refresh as backButtonClicked, so both ways of leaving the screen behave
     * alike before the default back handling.
     */
    @Override
    public void onBackPressed() {
        try {
            mainService.refreshNotification();
        } catch (Exception e) {
        }
        super.onBackPressed();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * Sets the status and navigation bar colours and the window background from the current theme
     * resources and backgroundIndex. Any failure, such as an index outside backgroundDrawables,
     * stops the remaining steps silently.
     */
    public void applyWindowStyle(Activity activity) {
        try {
            Window window = activity.getWindow();
            // The window ignores setStatusBarColor and setNavigationBarColor unless it draws the
            // system bar backgrounds itself, so this flag must come first.
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(activity.getResources().getColor(R.color.topStatusBarColorMax));
            window.setNavigationBarColor(activity.getResources().getColor(R.color.bottomNavColorMax));
            // Uses backgroundIndex from onCreate; refreshSettings does not update it, so the
            // background changes only after a recreate.
            window.setBackgroundDrawableResource(backgroundDrawables[backgroundIndex]);
        } catch (Exception e) {
        }
    }

}
