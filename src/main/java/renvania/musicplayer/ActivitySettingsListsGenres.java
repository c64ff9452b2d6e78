/*
 * Lets the user set, for each of four genre list layouts, which text fills the first, second and
 * third line, how many lines are allowed, and whether an index, an image, a clickable image and an
 * extended title are shown. Opening the screen starts a bind chain: onResume binds
 * PreferencesService, its connection starts and binds MainService, and that connection fills the
 * per-page fields and checkboxes from PreferencesService, attaches the pager and jumps to
 * MainService's current genres list type. Pager position 0 to 3 maps to list type 1 to 4 in every
 * PreferencesService call. Each click handler acts on the page now showing, writes the new value
 * straight to PreferencesService and mirrors it in that page's cached field. Theme, language, font
 * and text size are read from SharedPreferences and compared on every resume, and any change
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
 * Settings screen for how genre lists look, with four pages titled small list, medium list, large
 * list and medium grid. Each page's values are stored through PreferencesService, and the screen
 * registers itself with MainService as a PlaylistListener.
 */
public class ActivitySettingsListsGenres extends BaseActivity implements PlaylistListener {

    /**
     * The app-wide "my_settings" file; onCreate and applyPreferences both read the look-and-feel
     * keys from it with the same defaults.
     */
    SharedPreferences preferences;

    /**
     * Each look-and-feel value comes in a pair: the plain field holds what was last read, and its
     * applied twin holds what this activity instance was built with, so applyPreferences can tell
     * when something has changed.
     */
    int theme = 0;
    int appliedTheme = 0;
    String language;
    String appliedLanguage;
    int appFont;
    int appliedFont;
    int textSize;
    int appliedTextSize;

    /**
     * Window backgrounds picked by backgroundIndex, which onCreate takes from
     * MediaUtils.applyAutoTheme; only indices 0 to 2 have an entry here.
     */
    int backgroundDrawables[] = {R.drawable.z_bk_1, R.drawable.z_bk_2, R.drawable.z_bk_3};
    int backgroundIndex = 0;
    int themeColorLight = 0;
    int appliedThemeColorLight = 0;
    int themeColorDark = 0;
    int appliedThemeColorDark = 0;
    /**
     * Hours of the day, read with defaults 8.0 and 20.0; they are handed to applyAutoTheme
     * together with the light and dark colors and the AMOLED flag.
     */
    float dayStartTime;
    float appliedDayStartTime;
    float dayEndTime;
    float appliedDayEndTime;
    boolean amoledInDayNight;
    boolean appliedAmoledInDayNight;

    /**
     * The four list layouts are inflated once in onCreate and reused by the pager for the life of
     * the activity, so their checkboxes keep their state while the user swipes between pages.
     */
    LinearLayout rootLayout, headerLayout, listLayoutTab0, listLayoutTab1, listLayoutTab2, listLayoutTab3;

    LayoutInflater layoutInflater;

    ViewPager viewPager;
    SettingsPagerAdapter pagerAdapter;

    Intent mainServiceIntent;
    Intent preferencesServiceIntent;

    /**
     * Set by the MainService connection and null until that bind completes, which is why every
     * call on it sits inside a try block.
     */
    MainService mainService;
    /**
     * Also the guard in onResume: while it is true, no new bind chain is started.
     */
    boolean mainServiceBound = false;

    /**
     * Serves the four pre-inflated list layouts instead of building a new view per position. The
     * view itself is the key object returned from instantiateItem, which is why isViewFromObject
     * compares by identity.
     */
    public class SettingsPagerAdapter extends PagerAdapter {

        int pageCount;
        String titles[];

        /**
         * pageCount should not exceed 4, because getPageView has a layout only for positions 0 to
         * 3.
         */
        public SettingsPagerAdapter(int pageCount, String titles[]) {
            this.pageCount = pageCount;
            this.titles = titles;
        }

        @Override
        public int getCount() {
            // Fixed at construction; initPages passes 4, one page per genre list type.
            return pageCount;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == ((View) object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Adds the same cached layout each time the pager asks for this position; destroyItem
            // removes it again, so a layout is never attached to the pager twice.
            View page = getPageView(position);
            ((ViewPager) container).addView(page, 0);
            return page;
        }

        /**
         * Position 0 is the small list, 1 medium list, 2 large list, 3 medium grid; any other
         * position gets null.
         */
        public View getPageView(int position) {
            if (position == 0)
                return listLayoutTab0;
            if (position == 1)
                return listLayoutTab1;
            if (position == 2)
                return listLayoutTab2;
            if (position == 3)
                return listLayoutTab3;
            return null;
        }

        /**
         * Only detaches the cached layout; the object is kept, so a later instantiateItem can add
         * it back with its checkbox states intact.
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            ((ViewPager) container).removeView((View) object);
        }
    }

    /**
     * Per-page cache of the PreferencesService values, with suffix 0 to 3 matching the pager
     * position and list type equal to suffix plus one. The toggle handlers flip these cached
     * booleans, so initPages has to load them before the first click, or the first flip would
     * start from false rather than the stored value.
     */
    String firstLineTextTab0, secondLineTextTab0, thirdLineTextTab0;
    int maxLinesTab0;
    boolean showIndexTab0, showImageTab0, imageClickableTab0, extendedTitleTab0;
    String firstLineTextTab1, secondLineTextTab1, thirdLineTextTab1;
    int maxLinesTab1;
    boolean showIndexTab1, showImageTab1, imageClickableTab1, extendedTitleTab1;
    String firstLineTextTab2, secondLineTextTab2, thirdLineTextTab2;
    int maxLinesTab2;
    boolean showIndexTab2, showImageTab2, imageClickableTab2, extendedTitleTab2;
    String firstLineTextTab3, secondLineTextTab3, thirdLineTextTab3;
    int maxLinesTab3;
    boolean showIndexTab3, showImageTab3, imageClickableTab3, extendedTitleTab3;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        try {
            // All of this runs before super.onCreate and setContentView, so whatever the
            // MediaUtils calls set on the activity is in place when the layouts below are
            // inflated. Each value is copied into its applied twin, so the first applyPreferences
            // in onResume sees no change and does not recreate.
            preferences = getApplicationContext().getSharedPreferences("my_settings", MODE_PRIVATE);

            language = preferences.getString("language", "system");
            appliedLanguage = language;
            appFont = preferences.getInt("app_font", 0);
            appliedFont = appFont;
            textSize = preferences.getInt("app_text_size", 100);
            appliedTextSize = textSize;

            theme = preferences.getInt("theme", 0);
            appliedTheme = theme;
            themeColorLight = preferences.getInt("theme_color_light", 0);
            appliedThemeColorLight = themeColorLight;
            themeColorDark = preferences.getInt("theme_color_dark", 0);
            appliedThemeColorDark = themeColorDark;
            dayStartTime = preferences.getFloat("day_start_time", 8.0f);
            appliedDayStartTime = dayStartTime;
            dayEndTime = preferences.getFloat("day_end_time", 20.0f);
            appliedDayEndTime = dayEndTime;
            amoledInDayNight = preferences.getBoolean("use_amoled_in_day_night_mode", false);
            appliedAmoledInDayNight = amoledInDayNight;

            // The returned index is kept for applyWindowStyle, which uses it to pick the window
            // background.
            backgroundIndex = MediaUtils.applyAutoTheme(this, theme, dayStartTime, dayEndTime, themeColorLight, themeColorDark, amoledInDayNight);

            MediaUtils.setAppLocale(this, language);

            MediaUtils.applyFontStyle(this, appFont);
            MediaUtils.applyTextSizeStyle(this, textSize);
        } catch (Exception e) {
        }

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_settings_lists_genres);

        rootLayout = findViewById(R.id.root);
        headerLayout = findViewById(R.id.header);

        layoutInflater = LayoutInflater.from(this);
        // Inflated with no parent; the ViewPager becomes their parent when instantiateItem adds
        // them.
        listLayoutTab0 = (LinearLayout) layoutInflater.inflate(R.layout.layout_settings_list1, null);
        listLayoutTab1 = (LinearLayout) layoutInflater.inflate(R.layout.layout_settings_list2, null);
        listLayoutTab2 = (LinearLayout) layoutInflater.inflate(R.layout.layout_settings_list3, null);
        listLayoutTab3 = (LinearLayout) layoutInflater.inflate(R.layout.layout_settings_list4, null);

        // No adapter is attached here; that waits for initPages, which needs both services bound.
        viewPager = findViewById(R.id.viewpager);
    }

    /**
     * Last link of the bind chain: stores MainService, registers this activity as its
     * PlaylistListener, then builds the pages and selects the page for the current list type.
     */
    ServiceConnection mainServiceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName arg0, IBinder binder) {

            try {
                MainService.LocalBinder mLocalBinder = (MainService.LocalBinder) binder;
                mainService = mLocalBinder.getService();
                mainServiceBound = true;
                // From here on a shuffle change reported by MainService closes this screen;
                // onDestroy removes the listener again.
                mainService.addListener(ActivitySettingsListsGenres.this);
            } catch (Exception e) {
            }

            // Placed outside the try, so the pager is still built even if the cast or addListener
            // throws.
            initPages();

            try {
                // Turns MainService's genres list type into a pager position: list type 3, for
                // example, opens page 2, the large list. If mainService is null the exception is
                // swallowed and the pager stays on page 0.
                viewPager.setCurrentItem(mainService.getGenresListType() - 1);
            } catch (Exception e) {
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            // Clearing the flag lets the next onResume start a fresh bind chain.
            mainServiceBound = false;
        }
    };

    /**
     * Source and store of every per-page value; each of its genre getters and setters takes the
     * list type 1 to 4.
     */
    PreferencesService preferencesService;
    boolean preferencesServiceBound = false;

    ServiceConnection preferencesServiceConnection = new ServiceConnection() {

        // Second step of the bind chain. MainService is bound only after preferencesService is
        // set, because the MainService connection runs initPages, which reads from it.
        @Override
        public void onServiceConnected(ComponentName arg0, IBinder binder) {

            try {
                PreferencesService.LocalBinder mLocalBinder = (PreferencesService.LocalBinder) binder;
                preferencesService = mLocalBinder.getService();
                preferencesServiceBound = true;
            } catch (Exception e) {
            }

            // In its own try, so a failure in the cast above does not stop MainService from being
            // started and bound.
            try {
                //---------------start main service
                mainServiceIntent = new Intent(getApplicationContext(), MainService.class);
                startForegroundService(mainServiceIntent);
                bindService(mainServiceIntent, mainServiceConnection, Context.BIND_AUTO_CREATE);
            } catch (Exception e) {
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            // onResume checks mainServiceBound, not this flag, so clearing it alone does not start
            // a new bind.
            preferencesServiceBound = false;
        }
    };

    @Override
    public void onShuffleChanged(boolean shuffle) {

        // Any shuffle change reported by MainService closes this screen; the loop, repeat and sort
        // callbacks do nothing.
        finish();
    }

    @Override
    public void onLoopChanged(boolean loop) {

    }

    @Override
    public void onRepeatChanged(boolean repeat) {

    }

    @Override
    public void onSortChanged(String sort) {

    }

    /**
     * Takes any Activity but indexes this activity's backgroundDrawables; applyPreferences calls
     * it on every resume. Status and navigation bar colors are set first, so they still apply if
     * the background step throws.
     */
    public void applyWindowStyle(Activity a) {

        try {
            Window window = a.getWindow();

            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(a.getResources().getColor(R.color.topStatusBarColorMax));
            window.setNavigationBarColor(a.getResources().getColor(R.color.bottomNavColorMax));

            // A backgroundIndex outside 0 to 2 throws inside the try and leaves the window's
            // current background in place.
            window.setBackgroundDrawableResource(backgroundDrawables[backgroundIndex]);
        } catch (Exception e) {
        }
    }

    /**
     * Runs from the MainService connection, after PreferencesService has been bound, because every
     * read below goes through it.
     */
    public void initPages() {

        try {
            // Loads all seven values for list types 1 to 4 into the cached fields before any
            // checkbox is touched.
            firstLineTextTab0 = preferencesService.getGenresFirstLineText(1);
            firstLineTextTab1 = preferencesService.getGenresFirstLineText(2);
            firstLineTextTab2 = preferencesService.getGenresFirstLineText(3);

            firstLineTextTab3 = preferencesService.getGenresFirstLineText(4);

            secondLineTextTab0 = preferencesService.getGenresSecondLineText(1);
            secondLineTextTab1 = preferencesService.getGenresSecondLineText(2);
            secondLineTextTab2 = preferencesService.getGenresSecondLineText(3);

            secondLineTextTab3 = preferencesService.getGenresSecondLineText(4);

            thirdLineTextTab0 = preferencesService.getGenresThirdLineText(1);
            thirdLineTextTab1 = preferencesService.getGenresThirdLineText(2);
            thirdLineTextTab2 = preferencesService.getGenresThirdLineText(3);

            thirdLineTextTab3 = preferencesService.getGenresThirdLineText(4);

            maxLinesTab0 = preferencesService.getGenresMaxLines(1);
            maxLinesTab1 = preferencesService.getGenresMaxLines(2);
            maxLinesTab2 = preferencesService.getGenresMaxLines(3);

            maxLinesTab3 = preferencesService.getGenresMaxLines(4);

            showIndexTab0 = preferencesService.isGenresShowIndex(1);
            showIndexTab1 = preferencesService.isGenresShowIndex(2);
            showIndexTab2 = preferencesService.isGenresShowIndex(3);

            showIndexTab3 = preferencesService.isGenresShowIndex(4);

            showImageTab0 = preferencesService.isGenresShowImage(1);
            showImageTab1 = preferencesService.isGenresShowImage(2);
            showImageTab2 = preferencesService.isGenresShowImage(3);

            showImageTab3 = preferencesService.isGenresShowImage(4);

            imageClickableTab0 = preferencesService.isGenresImageClickable(1);
            imageClickableTab1 = preferencesService.isGenresImageClickable(2);
            imageClickableTab2 = preferencesService.isGenresImageClickable(3);

            imageClickableTab3 = preferencesService.isGenresImageClickable(4);

            extendedTitleTab0 = preferencesService.isGenresExtendedTitle(1);
            extendedTitleTab1 = preferencesService.isGenresExtendedTitle(2);
            extendedTitleTab2 = preferencesService.isGenresExtendedTitle(3);

            extendedTitleTab3 = preferencesService.isGenresExtendedTitle(4);

            // Pushes the cached booleans into each page's checkboxes. One try covers both the
            // reads and the checkboxes, so the first failure skips everything after it, while the
            // adapter below is still created.
            CheckBox showIndexCheckbox0 = listLayoutTab0.findViewById(R.id.show_index_checkbox);
            showIndexCheckbox0.setChecked(showIndexTab0);
            CheckBox showIndexCheckbox1 = listLayoutTab1.findViewById(R.id.show_index_checkbox);
            showIndexCheckbox1.setChecked(showIndexTab1);
            CheckBox showIndexCheckbox2 = listLayoutTab2.findViewById(R.id.show_index_checkbox);
            showIndexCheckbox2.setChecked(showIndexTab2);
            CheckBox showIndexCheckbox3 = listLayoutTab3.findViewById(R.id.show_index_checkbox);
            showIndexCheckbox3.setChecked(showIndexTab3);

            CheckBox showImageCheckbox1 = listLayoutTab1.findViewById(R.id.show_image_checkbox);
            showImageCheckbox1.setChecked(showImageTab1);
            CheckBox showImageCheckbox2 = listLayoutTab2.findViewById(R.id.show_image_checkbox);
            showImageCheckbox2.setChecked(showImageTab2);

            CheckBox imageClickableCheckbox1 = listLayoutTab1.findViewById(R.id.image_clickable_checkbox);
            imageClickableCheckbox1.setChecked(imageClickableTab1);
            CheckBox imageClickableCheckbox2 = listLayoutTab2.findViewById(R.id.image_clickable_checkbox);
            imageClickableCheckbox2.setChecked(imageClickableTab2);

            CheckBox extendedTitleCheckbox1 = listLayoutTab1.findViewById(R.id.extended_title_checkbox);
            extendedTitleCheckbox1.setChecked(extendedTitleTab1);
            CheckBox extendedTitleCheckbox2 = listLayoutTab2.findViewById(R.id.extended_title_checkbox);
            extendedTitleCheckbox2.setChecked(extendedTitleTab2);
            CheckBox extendedTitleCheckbox3 = listLayoutTab3.findViewById(R.id.extended_title_checkbox);
            extendedTitleCheckbox3.setChecked(extendedTitleTab3);
        } catch (Exception e) {
        }

        // Four pages in the order small list, medium list, large list, medium grid, matching list
        // types 1 to 4.
        pagerAdapter = new SettingsPagerAdapter(4, new String[]{getString(R.string.small_list), getString(R.string.medium_list), getString(R.string.large_list), getString(R.string.medium_grid)});

        viewPager.setAdapter(pagerAdapter);
        // onPageSelected is the only caller of updateTabHighlight, so tab colors follow both
        // swipes and taps routed through tabLayoutClicked.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {

                updateTabHighlight();
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }
        });
        try {
            // With four pages and a limit of 4, every page stays within reach of the current one,
            // so all the pre-inflated layouts remain attached while swiping.
            viewPager.setOffscreenPageLimit(4);
        } catch (Exception e) {
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        try {
            // Makes getIntent return the newest intent when an existing instance is brought back
            // instead of a new one being created.
            setIntent(intent);
        } catch (Exception e) {
        }
        super.onNewIntent(intent);
    }

    @Override
    public void onResume() {

        try {
            // Starts the bind chain with PreferencesService, but only while MainService is not
            // bound, so returning to the screen after the chain has finished does not bind again.
            if (!mainServiceBound) {
                preferencesServiceIntent = new Intent(this, PreferencesService.class);
                startForegroundService(preferencesServiceIntent);
                bindService(preferencesServiceIntent, preferencesServiceConnection, Context.BIND_AUTO_CREATE);
            }
        } catch (Exception e) {
        }
        // Runs on every resume, so theme, language, font or text size changed elsewhere are picked
        // up when the user comes back here.
        applyPreferences();

        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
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
        // The listener is removed before unbinding, so this activity leaves MainService's
        // listeners before the connection goes away.
        try {
            if (mainServiceBound) {
                mainService.removeListener(this);
            }
            // Each unbind has its own try, so a failure unbinding MainService, for instance when
            // it was never bound, still lets the PreferencesService unbind run.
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
    public void onBackPressed() {

        try {
            // Asks MainService to refresh its notification before leaving; if the service was
            // never bound, the null call is swallowed and the screen still closes.
            mainService.refreshNotification();
        } catch (Exception e) {
        }

        super.onBackPressed();
    }

    /**
     * Gives the tab matching the current page the selected text color and background, and the
     * other three tabs the plain ones; a position outside 0 to 3 changes nothing.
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

                // Asks the tab's parent to treat the selected tab as its focused child, which lets
                // a scrolling tab strip bring that tab into view.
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
     * Maps the four tab views to pages 0 to 3; the highlight is not changed here but through the
     * page listener set in initPages.
     */
    public void tabLayoutClicked(View v) {

        try {
            if (v.getId() == R.id.tab_item_1) {
                viewPager.setCurrentItem(0);
            } else if (v.getId() == R.id.tab_item_2) {
                viewPager.setCurrentItem(1);
            } else if (v.getId() == R.id.tab_item_3) {
                viewPager.setCurrentItem(2);
            } else if (v.getId() == R.id.tab_item_4) {
                viewPager.setCurrentItem(3);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Reads from PreferencesService rather than the cached field, so the dialog shows the stored
     * value; a position outside 0 to 3 returns an empty string, which matches no option.
     */
    public String getFirstLineText() {

        if (viewPager.getCurrentItem() == 0)
            return preferencesService.getGenresFirstLineText(1);
        else if (viewPager.getCurrentItem() == 1)
            return preferencesService.getGenresFirstLineText(2);
        else if (viewPager.getCurrentItem() == 2)
            return preferencesService.getGenresFirstLineText(3);
        else if (viewPager.getCurrentItem() == 3)
            return preferencesService.getGenresFirstLineText(4);

        return "";
    }

    /**
     * The dialog offers a single choice, "genre". The choice is saved as soon as a button is
     * checked; the OK button only closes the dialog, and with cancel turned off it is the only way
     * out.
     */
    public void firstLineTextClicked(View v) {

        try {
            LayoutInflater factory = LayoutInflater.from(this);
            LinearLayout layout = (LinearLayout) factory.inflate(R.layout.chooser_genres_list_first_line_text, null);

            RadioGroup radioGroup1 = layout.findViewById(R.id.radio_group);

            // If preferencesService is still null this call throws, and the outer try drops the
            // whole dialog.
            if (getFirstLineText().equals("genre")) {
                RadioButton r = (RadioButton) radioGroup1.getChildAt(0);
                r.setChecked(true);
            }

            // Attached after the stored value is pre-checked, so opening the dialog does not write
            // the same value back.
            radioGroup1.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    try {
                        if (checkedId == R.id.genre) {
                            setFirstLineText("genre");
                        }
                    } catch (Exception e) {
                    }
                }
            });

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setView(layout);
            builder.setCancelable(false);
            builder.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.cancel();
                }
            });
            builder.show();
        } catch (Exception e) {
        }
    }

    /**
     * Saves the value for the page now showing: page 0 writes list type 1 and so on up to page 3
     * writing list type 4, with the cached field updated before the PreferencesService write.
     */
    public void setFirstLineText(String value) {

        try {
            if (viewPager.getCurrentItem() == 0) {
                firstLineTextTab0 = value;
                preferencesService.setGenresFirstLineText(1, value);
            } else if (viewPager.getCurrentItem() == 1) {
                firstLineTextTab1 = value;
                preferencesService.setGenresFirstLineText(2, value);
            } else if (viewPager.getCurrentItem() == 2) {
                firstLineTextTab2 = value;
                preferencesService.setGenresFirstLineText(3, value);
            } else if (viewPager.getCurrentItem() == 3) {
                firstLineTextTab3 = value;
                preferencesService.setGenresFirstLineText(4, value);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Returns 0 for a position outside 0 to 3, which the dialog turns into no checked button.
     */
    public int getMaxLines() {

        if (viewPager.getCurrentItem() == 0)
            return preferencesService.getGenresMaxLines(1);
        else if (viewPager.getCurrentItem() == 1)
            return preferencesService.getGenresMaxLines(2);
        else if (viewPager.getCurrentItem() == 2)
            return preferencesService.getGenresMaxLines(3);
        else if (viewPager.getCurrentItem() == 3)
            return preferencesService.getGenresMaxLines(4);

        return 0;
    }

    /**
     * One dialog layout serves all four pages; the visibility settings below limit which line
     * counts each page offers.
     */
    public void maxLinesClicked(View v) {

        try {
            LayoutInflater factory = LayoutInflater.from(this);
            LinearLayout layout = (LinearLayout) factory.inflate(R.layout.chooser_max_lines_three, null);

            RadioGroup radioGroup1 = layout.findViewById(R.id.radio_group);

            try {
                // With buttons at even child indices, as the check formula below expects, children
                // 2 and 3 are hidden on page 0 and children 4 and 5 shown only on page 2. So the
                // small list offers one line, the large list up to three, and the other two pages
                // one or two.
                radioGroup1.getChildAt(2).setVisibility(viewPager.getCurrentItem() == 0 ? View.GONE : View.VISIBLE);
                radioGroup1.getChildAt(3).setVisibility(viewPager.getCurrentItem() == 0 ? View.GONE : View.VISIBLE);

                radioGroup1.getChildAt(4).setVisibility(viewPager.getCurrentItem() == 2 ? View.VISIBLE : View.GONE);
                radioGroup1.getChildAt(5).setVisibility(viewPager.getCurrentItem() == 2 ? View.VISIBLE : View.GONE);
            } catch (Exception e) {
            }

            try {
                // A stored value n checks child 2*(n-1): 1 gives 0, 2 gives 2, 3 gives 4. A stored
                // 0 gives -2, for which getChildAt returns null, so the call throws inside this
                // try and nothing is checked.
                RadioButton r = (RadioButton) radioGroup1.getChildAt(2 * (getMaxLines() - 1));
                r.setChecked(true);
            } catch (Exception e) {
            }

            // Attached after the pre-check, so opening the dialog does not rewrite the stored line
            // count.
            radioGroup1.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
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
            builder.setView(layout);
            builder.setCancelable(false);
            builder.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.cancel();
                }
            });
            builder.show();
        } catch (Exception e) {
        }
    }

    /**
     * Same page-to-list-type mapping as setFirstLineText, with the cached field updated before the
     * PreferencesService write.
     */
    public void setMaxLines(int value) {

        try {
            if (viewPager.getCurrentItem() == 0) {
                maxLinesTab0 = value;
                preferencesService.setGenresMaxLines(1, value);
            } else if (viewPager.getCurrentItem() == 1) {
                maxLinesTab1 = value;
                preferencesService.setGenresMaxLines(2, value);
            } else if (viewPager.getCurrentItem() == 2) {
                maxLinesTab2 = value;
                preferencesService.setGenresMaxLines(3, value);
            } else if (viewPager.getCurrentItem() == 3) {
                maxLinesTab3 = value;
                preferencesService.setGenresMaxLines(4, value);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Read fresh from PreferencesService; an empty string comes back for a position outside 0 to
     * 3.
     */
    public String getSecondLineText() {

        if (viewPager.getCurrentItem() == 0)
            return preferencesService.getGenresSecondLineText(1);
        else if (viewPager.getCurrentItem() == 1)
            return preferencesService.getGenresSecondLineText(2);
        else if (viewPager.getCurrentItem() == 2)
            return preferencesService.getGenresSecondLineText(3);
        else if (viewPager.getCurrentItem() == 3)
            return preferencesService.getGenresSecondLineText(4);


        return "";
    }

    /**
     * Three choices, with the stored values "tracks_albums", "tracks_albums_duration" and
     * "duration" mapped to children 0, 2 and 4; an unknown or empty stored value leaves every
     * button unchecked.
     */
    public void secondLineTextClicked(View v) {

        try {
            LayoutInflater factory = LayoutInflater.from(this);
            LinearLayout layout = (LinearLayout) factory.inflate(R.layout.chooser_genres_list_second_line_text, null);

            RadioGroup radioGroup1 = layout.findViewById(R.id.radio_group);

            // getSecondLineText may run up to three times here, each a separate read from
            // PreferencesService.
            if (getSecondLineText().equals("tracks_albums")) {
                RadioButton r = (RadioButton) radioGroup1.getChildAt(0);
                r.setChecked(true);
            } else if (getSecondLineText().equals("tracks_albums_duration")) {
                RadioButton r = (RadioButton) radioGroup1.getChildAt(2);
                r.setChecked(true);
            } else if (getSecondLineText().equals("duration")) {
                RadioButton r = (RadioButton) radioGroup1.getChildAt(4);
                r.setChecked(true);
            }

            // Attached after the pre-check, so only a real user choice reaches setSecondLineText.
            radioGroup1.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    try {
                        if (checkedId == R.id.tracks_albums) {
                            setSecondLineText("tracks_albums");
                        } else if (checkedId == R.id.tracks_albums_duration) {
                            setSecondLineText("tracks_albums_duration");
                        } else if (checkedId == R.id.duration) {
                            setSecondLineText("duration");
                        }
                    } catch (Exception e) {
                    }
                }
            });

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setView(layout);
            builder.setCancelable(false);
            builder.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.cancel();
                }
            });
            builder.show();
        } catch (Exception e) {
        }
    }

    /**
     * Same page-to-list-type mapping as setFirstLineText; page 2, for example, writes list type 3.
     */
    public void setSecondLineText(String value) {

        try {
            if (viewPager.getCurrentItem() == 0) {
                secondLineTextTab0 = value;
                preferencesService.setGenresSecondLineText(1, value);
            } else if (viewPager.getCurrentItem() == 1) {
                secondLineTextTab1 = value;
                preferencesService.setGenresSecondLineText(2, value);
            } else if (viewPager.getCurrentItem() == 2) {
                secondLineTextTab2 = value;
                preferencesService.setGenresSecondLineText(3, value);
            } else if (viewPager.getCurrentItem() == 3) {
                secondLineTextTab3 = value;
                preferencesService.setGenresSecondLineText(4, value);
            }
        } catch (Exception e) {
        }
    }

    public String getThirdLineText() {

        if (viewPager.getCurrentItem() == 0)
            return preferencesService.getGenresThirdLineText(1);
        else if (viewPager.getCurrentItem() == 1)
            return preferencesService.getGenresThirdLineText(2);
        else if (viewPager.getCurrentItem() == 2)
            return preferencesService.getGenresThirdLineText(3);
        else if (viewPager.getCurrentItem() == 3)
            return preferencesService.getGenresThirdLineText(4);

        return "";
    }

    /**
     * Uses the same three stored values and child positions as the second-line dialog, but with
     * its own layout and setter.
     */
    public void thirdLineTextClicked(View v) {

        try {
            LayoutInflater factory = LayoutInflater.from(this);
            LinearLayout layout = (LinearLayout) factory.inflate(R.layout.chooser_genres_list_third_line_text, null);

            RadioGroup radioGroup1 = layout.findViewById(R.id.radio_group);

            if (getThirdLineText().equals("tracks_albums")) {
                RadioButton r = (RadioButton) radioGroup1.getChildAt(0);
                r.setChecked(true);
            } else if (getThirdLineText().equals("tracks_albums_duration")) {
                RadioButton r = (RadioButton) radioGroup1.getChildAt(2);
                r.setChecked(true);
            } else if (getThirdLineText().equals("duration")) {
                RadioButton r = (RadioButton) radioGroup1.getChildAt(4);
                r.setChecked(true);
            }

            radioGroup1.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    try {
                        if (checkedId == R.id.tracks_albums) {
                            setThirdLineText("tracks_albums");
                        } else if (checkedId == R.id.tracks_albums_duration) {
                            setThirdLineText("tracks_albums_duration");
                        } else if (checkedId == R.id.duration) {
                            setThirdLineText("duration");
                        }
                    } catch (Exception e) {
                    }
                }
            });

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setView(layout);
            builder.setCancelable(false);
            builder.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.cancel();
                }
            });
            builder.show();
        } catch (Exception e) {
        }
    }

    public void setThirdLineText(String value) {

        try {
            if (viewPager.getCurrentItem() == 0) {
                thirdLineTextTab0 = value;
                preferencesService.setGenresThirdLineText(1, value);
            } else if (viewPager.getCurrentItem() == 1) {
                thirdLineTextTab1 = value;
                preferencesService.setGenresThirdLineText(2, value);
            } else if (viewPager.getCurrentItem() == 2) {
                thirdLineTextTab2 = value;
                preferencesService.setGenresThirdLineText(3, value);
            } else if (viewPager.getCurrentItem() == 3) {
                thirdLineTextTab3 = value;
                preferencesService.setGenresThirdLineText(4, value);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Flips the page's cached flag, saves it for that page's list type, then sets the checkbox to
     * the new value, so the box ends up matching the stored flag. For example, on page 1 with
     * showIndexTab1 false, a click stores true for list type 2 and checks the box.
     */
    public void showIndexClicked(View v) {

        try {
            if (viewPager.getCurrentItem() == 0) {
                showIndexTab0 = !showIndexTab0;
                preferencesService.setGenresShowIndex(1, showIndexTab0);

                CheckBox showIndexCheckbox = listLayoutTab0.findViewById(R.id.show_index_checkbox);
                showIndexCheckbox.setChecked(showIndexTab0);
            } else if (viewPager.getCurrentItem() == 1) {
                showIndexTab1 = !showIndexTab1;
                preferencesService.setGenresShowIndex(2, showIndexTab1);

                CheckBox showIndexCheckbox = listLayoutTab1.findViewById(R.id.show_index_checkbox);
                showIndexCheckbox.setChecked(showIndexTab1);
            } else if (viewPager.getCurrentItem() == 2) {
                showIndexTab2 = !showIndexTab2;
                preferencesService.setGenresShowIndex(3, showIndexTab2);

                CheckBox showIndexCheckbox = listLayoutTab2.findViewById(R.id.show_index_checkbox);
                showIndexCheckbox.setChecked(showIndexTab2);
            } else if (viewPager.getCurrentItem() == 3) {
                showIndexTab3 = !showIndexTab3;
                preferencesService.setGenresShowIndex(4, showIndexTab3);

                CheckBox showIndexCheckbox = listLayoutTab3.findViewById(R.id.show_index_checkbox);
                showIndexCheckbox.setChecked(showIndexTab3);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Same flip, save and sync sequence as showIndexClicked, applied to the image flag of the page
     * now showing.
     */
    public void showImageClicked(View v) {

        try {
            if (viewPager.getCurrentItem() == 0) {
                showImageTab0 = !showImageTab0;
                preferencesService.setGenresShowImage(1, showImageTab0);

                CheckBox showImageCheckbox = listLayoutTab0.findViewById(R.id.show_image_checkbox);
                showImageCheckbox.setChecked(showImageTab0);
            } else if (viewPager.getCurrentItem() == 1) {
                showImageTab1 = !showImageTab1;
                preferencesService.setGenresShowImage(2, showImageTab1);

                CheckBox showImageCheckbox = listLayoutTab1.findViewById(R.id.show_image_checkbox);
                showImageCheckbox.setChecked(showImageTab1);
            } else if (viewPager.getCurrentItem() == 2) {
                showImageTab2 = !showImageTab2;
                preferencesService.setGenresShowImage(3, showImageTab2);

                CheckBox showImageCheckbox = listLayoutTab2.findViewById(R.id.show_image_checkbox);
                showImageCheckbox.setChecked(showImageTab2);
            } else if (viewPager.getCurrentItem() == 3) {
                showImageTab3 = !showImageTab3;
                preferencesService.setGenresShowImage(4, showImageTab3);

                CheckBox showImageCheckbox = listLayoutTab3.findViewById(R.id.show_image_checkbox);
                showImageCheckbox.setChecked(showImageTab3);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Same flip, save and sync sequence as showIndexClicked, applied to whether the image on the
     * current page's list type is clickable.
     */
    public void imageClickableClicked(View v) {

        try {
            if (viewPager.getCurrentItem() == 0) {
                imageClickableTab0 = !imageClickableTab0;
                preferencesService.setGenresImageClickable(1, imageClickableTab0);

                CheckBox imageClickableCheckbox = listLayoutTab0.findViewById(R.id.image_clickable_checkbox);
                imageClickableCheckbox.setChecked(imageClickableTab0);
            } else if (viewPager.getCurrentItem() == 1) {
                imageClickableTab1 = !imageClickableTab1;
                preferencesService.setGenresImageClickable(2, imageClickableTab1);

                CheckBox imageClickableCheckbox = listLayoutTab1.findViewById(R.id.image_clickable_checkbox);
                imageClickableCheckbox.setChecked(imageClickableTab1);
            } else if (viewPager.getCurrentItem() == 2) {
                imageClickableTab2 = !imageClickableTab2;
                preferencesService.setGenresImageClickable(3, imageClickableTab2);

                CheckBox imageClickableCheckbox = listLayoutTab2.findViewById(R.id.image_clickable_checkbox);
                imageClickableCheckbox.setChecked(imageClickableTab2);
            } else if (viewPager.getCurrentItem() == 3) {
                imageClickableTab3 = !imageClickableTab3;
                preferencesService.setGenresImageClickable(4, imageClickableTab3);

                CheckBox imageClickableCheckbox = listLayoutTab3.findViewById(R.id.image_clickable_checkbox);
                imageClickableCheckbox.setChecked(imageClickableTab3);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Same flip, save and sync sequence as showIndexClicked, applied to the extended title flag of
     * the current page.
     */
    public void extendedTitleClicked(View v) {

        try {
            if (viewPager.getCurrentItem() == 0) {
                extendedTitleTab0 = !extendedTitleTab0;
                preferencesService.setGenresExtendedTitle(1, extendedTitleTab0);

                CheckBox extendedTitleCheckbox = listLayoutTab0.findViewById(R.id.extended_title_checkbox);
                extendedTitleCheckbox.setChecked(extendedTitleTab0);
            } else if (viewPager.getCurrentItem() == 1) {
                extendedTitleTab1 = !extendedTitleTab1;
                preferencesService.setGenresExtendedTitle(2, extendedTitleTab1);

                CheckBox extendedTitleCheckbox = listLayoutTab1.findViewById(R.id.extended_title_checkbox);
                extendedTitleCheckbox.setChecked(extendedTitleTab1);
            } else if (viewPager.getCurrentItem() == 2) {
                extendedTitleTab2 = !extendedTitleTab2;
                preferencesService.setGenresExtendedTitle(3, extendedTitleTab2);

                CheckBox extendedTitleCheckbox = listLayoutTab2.findViewById(R.id.extended_title_checkbox);
                extendedTitleCheckbox.setChecked(extendedTitleTab2);
            } else if (viewPager.getCurrentItem() == 3) {
                extendedTitleTab3 = !extendedTitleTab3;
                preferencesService.setGenresExtendedTitle(4, extendedTitleTab3);

                CheckBox extendedTitleCheckbox = listLayoutTab3.findViewById(R.id.extended_title_checkbox);
                extendedTitleCheckbox.setChecked(extendedTitleTab3);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Mirrors onBackPressed: refreshes the notification, then finishes; finish runs even when the
     * refresh throws.
     */
    public void backButtonClicked(View v) {

        try {
            mainService.refreshNotification();
        } catch (Exception e) {
        }

        finish();
    }

    /**
     * Re-reads every look-and-feel key, reapplies the window colors and background, then compares
     * the new values with the applied ones.
     */
    public void applyPreferences() {

        try {
            theme = preferences.getInt("theme", 0);
            themeColorLight = preferences.getInt("theme_color_light", 0);
            themeColorDark = preferences.getInt("theme_color_dark", 0);

            language = preferences.getString("language", "system");

            appFont = preferences.getInt("app_font", 0);
            textSize = preferences.getInt("app_text_size", 100);

            dayStartTime = preferences.getFloat("day_start_time", 8.0f);
            dayEndTime = preferences.getFloat("day_end_time", 20.0f);
            amoledInDayNight = preferences.getBoolean("use_amoled_in_day_night_mode", false);

            applyWindowStyle(this);

            // Any difference in the nine pairs updates every applied field and recreates the
            // activity. If another screen switched the theme from 0 to 1, theme no longer equals
            // appliedTheme, and recreate runs onCreate again, which reads and applies the new
            // theme.
            if (appliedTheme != theme || appliedThemeColorLight != themeColorLight || appliedFont != appFont || !appliedLanguage.equals(language) || appliedThemeColorDark != themeColorDark || appliedDayStartTime != dayStartTime || appliedTextSize != textSize || appliedDayEndTime != dayEndTime || appliedAmoledInDayNight != amoledInDayNight) {
                appliedTheme = theme;
                appliedThemeColorLight = themeColorLight;
                appliedThemeColorDark = themeColorDark;
                appliedDayStartTime = dayStartTime;
                appliedDayEndTime = dayEndTime;
                appliedAmoledInDayNight = amoledInDayNight;
                appliedFont = appFont;
                appliedLanguage = language;
                appliedTextSize = textSize;
                // The new instance reads every key afresh in onCreate and fills its own applied
                // fields from them.
                recreate();
            }
        } catch (Exception e) {
        }
    }
}
