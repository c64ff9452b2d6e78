/*
 * A settings screen for how favorite songs are displayed in four layouts (small list, medium list,
 * large list and grid), each shown as a page of a ViewPager with a row of tab labels above it.
 * onResume binds PreferencesService, and that connection then starts and binds MainService. The
 * MainService connection registers this activity as a playlist listener, fills the pages from
 * stored values through setupViews and opens the page for the current favorites list type. Every
 * toggle, chooser, setter and getter acts on the page currently shown and maps pager position 0..3
 * to layout number 1..4 for the preferences service. Appearance settings are read from shared
 * preferences before super.onCreate and checked again on each resume, and the activity is
 * recreated when any of them changed.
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
import app.ui.BaseActivity;
import app.ui.MediaUtils;

import power.amp.musicplayer.pi.audioplayer.R;

/**
 * Implements PlaylistListener so MainService can notify it once the listener is added; only a
 * shuffle change has an effect here, and it closes the screen.
 */
public class ActivitySettingsListsFavSongs extends BaseActivity implements PlaylistListener {
    /**
     * Set from the binder in preferencesServiceConnection and null until then, so any read or
     * write of list settings before that connection arrives throws inside a try and is dropped.
     */
    PreferencesService preferencesService;
    /**
     * Set from the binder in mainServiceConnection, which is bound only after the preferences
     * service has connected.
     */
    MainService mainService;
    SharedPreferences sharedPreferences;
    /**
     * Per-layout copies of the favorite-songs display settings, one per page: small list, medium
     * list, large list and grid use layout numbers 1, 2, 3 and 4 in every preferencesService call.
     * setupViews fills these fields and the setters update them, but the getters further down read
     * the service directly instead.
     */
    String firstLineTextSmallList, firstLineTextMediumList, firstLineTextLargeList, firstLineTextGrid;
    String secondLineTextSmallList, secondLineTextMediumList, secondLineTextLargeList, secondLineTextGrid;
    String thirdLineTextSmallList, thirdLineTextMediumList, thirdLineTextLargeList, thirdLineTextGrid;
    /**
     * Max line counts per layout; the max-lines chooser stores 1, 2 or 3.
     */
    int maxLinesSmallList, maxLinesMediumList, maxLinesLargeList, maxLinesGrid;
    /**
     * Each click handler flips one of these flags, saves it for the page shown and mirrors it on
     * that page's checkbox.
     */
    boolean showIndexSmallList, showIndexMediumList, showIndexLargeList, showIndexGrid;
    boolean showImageSmallList, showImageMediumList, showImageLargeList, showImageGrid;
    boolean imageClickableSmallList, imageClickableMediumList, imageClickableLargeList, imageClickableGrid, extendedTitleSmallList, extendedTitleMediumList, extendedTitleLargeList, extendedTitleGrid;
    Intent mainServiceIntent, preferencesServiceIntent;
    /**
     * These flags are set in the service connections and read in onResume and onDestroy to decide
     * whether to bind or to remove the listener.
     */
    boolean mainServiceBound = false, preferencesServiceBound = false;
    /**
     * The plain fields hold the appearance values last read from shared preferences, and the
     * applied* fields hold the values this instance was built with; applySettingsIfChanged
     * compares the two sets to decide whether to recreate.
     */
    int theme = 0;
    /**
     * Hours of the day passed to MediaUtils.applyAutoTheme, read with defaults 8 and 20.
     */
    float dayStartTime, dayEndTime;
    int appFont, appTextSize;
    int themeColorLight = 0, themeColorDark;
    /**
     * Window backgrounds chosen by backgroundIndex in applyWindowStyle; an index outside 0..2
     * throws inside that method's try and leaves the background as it was.
     */
    int[] backgroundDrawables = new int[]{R.drawable.z_bk_1, R.drawable.z_bk_2, R.drawable.z_bk_3};
    int appliedTheme = 0;
    boolean amoled;
    boolean appliedAmoled;
    int appliedAppTextSize, appliedThemeColorDark, appliedAppFont, appliedThemeColorLight;
    String appliedLanguage;
    float appliedDayStartTime, appliedDayEndTime;
    /**
     * Returned by MediaUtils.applyAutoTheme in onCreate; in this class it is read only as the
     * index into backgroundDrawables.
     */
    int backgroundIndex = 0;
    ViewPager viewPager;
    SettingsPagerAdapter pagerAdapter;
    LayoutInflater layoutInflater;
    /**
     * The four page layouts are inflated once in onCreate and reused as the pager's pages, so
     * their checkbox states stay intact across page changes.
     */
    LinearLayout rootLayout,headerLayout, smallListLayout, mediumListLayout, largeListLayout, gridLayout;
    String language;
    /**
     * Second step of the binding chain: this connection is bound only from
     * preferencesServiceConnection, after PreferencesService has connected.
     */
    ServiceConnection mainServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            try {
                // If the binder cast fails, the flag stays false and no listener is added, but
                // setupViews below still runs.
                MainService.LocalBinder binder = (MainService.LocalBinder) service;
                mainService = binder.getService();
                mainServiceBound = true;
                mainService.addListener(ActivitySettingsListsFavSongs.this);
            }catch (Exception ignored){}
            // setupViews runs only here, once both services are bound, because every setting it
            // loads comes through preferencesService.
            setupViews();
            try {
                // Favorites list type 1..4 maps to page 0..3; for example, type 3 opens the large
                // list page. When this changes the page, onPageSelected fires and recolors the
                // tabs.
                viewPager.setCurrentItem(mainService.getFavoritesListType() - 1);
            }catch (Exception ignored){}
        }
        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Only the flag is cleared; the mainService reference is kept.
            mainServiceBound = false;
        }
    };
    /**
     * First step of the binding chain, bound from onResume.
     */
    ServiceConnection preferencesServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            try {
                PreferencesService.LocalBinder binder = (PreferencesService.LocalBinder) service;
                preferencesService = binder.getService();
                preferencesServiceBound = true;
            }catch (Exception ignored){}
            try {
                // MainService is started as a foreground service before it is bound, so it stays
                // running on its own after this activity unbinds; BIND_AUTO_CREATE creates it if
                // it does not exist yet.
                mainServiceIntent = new Intent(getApplicationContext(), MainService.class);
                startForegroundService(mainServiceIntent);
                bindService(mainServiceIntent, mainServiceConnection, Context.BIND_AUTO_CREATE);
            }catch (Exception ignored){}
        }
        @Override
        public void onServiceDisconnected(ComponentName name) {
            preferencesServiceBound = false;
        }
    };

    /**
     * The appearance work runs before super.onCreate and setContentView so that the theme, locale,
     * font and text size are already in place when the layout inflates. Each value is copied into
     * its applied* twin, which becomes the baseline for applySettingsIfChanged. If anything in the
     * block throws, the rest of it is skipped and the screen is built with whatever was already
     * set.
     */
    protected void onCreate(Bundle savedInstanceState) {
        // read settings
        try{
            // Defaults when a key is missing: language "system", font 0, text size 100, theme 0,
            // both colors 0, day window 8 to 20 and amoled off.
            sharedPreferences = getApplicationContext().getSharedPreferences("my_settings", Context.MODE_PRIVATE);
            language = sharedPreferences.getString("language", "system");
            appliedLanguage = language;
            appFont = sharedPreferences.getInt("app_font", 0);
            appliedAppFont = appFont;
            appTextSize = sharedPreferences.getInt("app_text_size", 100);
            appliedAppTextSize = appTextSize;
            theme = sharedPreferences.getInt("theme", 0);
            appliedTheme = theme;
            themeColorLight = sharedPreferences.getInt("theme_color_light", 0);
            appliedThemeColorLight = themeColorLight;
            themeColorDark = sharedPreferences.getInt("theme_color_dark", 0);
            appliedThemeColorDark = themeColorDark;
            dayStartTime = sharedPreferences.getFloat("day_start_time", 8f);
            appliedDayStartTime = dayStartTime;
            dayEndTime = sharedPreferences.getFloat("day_end_time", 20f);
            appliedDayEndTime = dayEndTime;
            amoled = sharedPreferences.getBoolean("use_amoled_in_day_night_mode", false);
            appliedAmoled = amoled;
            // applyAutoTheme receives the theme mode, the day window, both theme colors and the
            // amoled flag; it returns the background index that applyWindowStyle uses later.
            backgroundIndex = MediaUtils.applyAutoTheme(this, theme, dayStartTime, dayEndTime, themeColorLight, themeColorDark, amoled);
            MediaUtils.setAppLocale(this, language);
            MediaUtils.applyFontStyle(this, appFont);
            MediaUtils.applyTextSizeStyle(this, appTextSize);
        }catch (Exception ignored){}
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings_lists_fav_songs);
        rootLayout = findViewById(R.id.root);
        headerLayout = findViewById(R.id.header);
        layoutInflater = LayoutInflater.from(this);
        // Inflated with no parent so that the pager adapter can attach them itself in
        // instantiateItem.
        smallListLayout = (LinearLayout) layoutInflater.inflate(R.layout.layout_settings_list1, null);
        mediumListLayout = (LinearLayout) layoutInflater.inflate(R.layout.layout_settings_list2_tracks, null);
        largeListLayout = (LinearLayout) layoutInflater.inflate(R.layout.layout_settings_list3_tracks, null);
        gridLayout = (LinearLayout) layoutInflater.inflate(R.layout.layout_settings_list4, null);
        // No adapter is set here. setupViews creates it after the services connect, so the pager
        // stays empty until then.
        viewPager = findViewById(R.id.viewpager);
    }

    /**
     * Copies each layout's stored settings into the fields, checks the matching checkboxes and
     * then builds the pager. Only these checkboxes are synced: show index on all four pages, show
     * image, image clickable and extended title on the medium and large list pages, and extended
     * title on the grid page. If preferencesService is null, the first call throws and all of the
     * loading is skipped, but the adapter and page listener below are still set up.
     */
    public void setupViews() {
        // set up views
        try {
            firstLineTextSmallList = preferencesService.getFavoriteSongsFirstLineText(1);
            firstLineTextMediumList = preferencesService.getFavoriteSongsFirstLineText(2);
            firstLineTextLargeList = preferencesService.getFavoriteSongsFirstLineText(3);
            firstLineTextGrid = preferencesService.getFavoriteSongsFirstLineText(4);
            secondLineTextSmallList = preferencesService.getFavoriteSongsSecondLineText(1);
            secondLineTextMediumList = preferencesService.getFavoriteSongsSecondLineText(2);
            secondLineTextLargeList = preferencesService.getFavoriteSongsSecondLineText(3);
            secondLineTextGrid = preferencesService.getFavoriteSongsSecondLineText(4);
            thirdLineTextSmallList = preferencesService.getFavoriteSongsThirdLineText(1);
            thirdLineTextMediumList = preferencesService.getFavoriteSongsThirdLineText(2);
            thirdLineTextLargeList = preferencesService.getFavoriteSongsThirdLineText(3);
            thirdLineTextGrid = preferencesService.getFavoriteSongsThirdLineText(4);
            maxLinesSmallList = preferencesService.getFavoriteSongsMaxLines(1);
            maxLinesMediumList = preferencesService.getFavoriteSongsMaxLines(2);
            maxLinesLargeList = preferencesService.getFavoriteSongsMaxLines(3);
            maxLinesGrid = preferencesService.getFavoriteSongsMaxLines(4);
            showIndexSmallList = preferencesService.isFavoriteSongsShowIndex(1);
            showIndexMediumList = preferencesService.isFavoriteSongsShowIndex(2);
            showIndexLargeList = preferencesService.isFavoriteSongsShowIndex(3);
            showIndexGrid = preferencesService.isFavoriteSongsShowIndex(4);
            showImageSmallList = preferencesService.isFavoriteSongsShowImage(1);
            showImageMediumList = preferencesService.isFavoriteSongsShowImage(2);
            showImageLargeList = preferencesService.isFavoriteSongsShowImage(3);
            showImageGrid = preferencesService.isFavoriteSongsShowImage(4);
            imageClickableSmallList = preferencesService.isFavoriteSongsImageClickable(1);
            imageClickableMediumList = preferencesService.isFavoriteSongsImageClickable(2);
            imageClickableLargeList = preferencesService.isFavoriteSongsImageClickable(3);
            imageClickableGrid = preferencesService.isFavoriteSongsImageClickable(4);
            extendedTitleSmallList = preferencesService.isFavoriteSongsExtendedTitle(1);
            extendedTitleMediumList = preferencesService.isFavoriteSongsExtendedTitle(2);
            extendedTitleLargeList = preferencesService.isFavoriteSongsExtendedTitle(3);
            extendedTitleGrid = preferencesService.isFavoriteSongsExtendedTitle(4);
            // One variable is reused for each lookup; if a lookup returns null, the next
            // setChecked throws and the remaining checkboxes are left unsynced.
            CheckBox checkbox;
            checkbox = smallListLayout.findViewById(R.id.show_index_checkbox);
            checkbox.setChecked(showIndexSmallList);
            checkbox = mediumListLayout.findViewById(R.id.show_index_checkbox);
            checkbox.setChecked(showIndexMediumList);
            checkbox = largeListLayout.findViewById(R.id.show_index_checkbox);
            checkbox.setChecked(showIndexLargeList);
            checkbox = gridLayout.findViewById(R.id.show_index_checkbox);
            checkbox.setChecked(showIndexGrid);
            checkbox = mediumListLayout.findViewById(R.id.show_image_checkbox);
            checkbox.setChecked(showImageMediumList);
            checkbox = largeListLayout.findViewById(R.id.show_image_checkbox);
            checkbox.setChecked(showImageLargeList);
            checkbox = mediumListLayout.findViewById(R.id.image_clickable_checkbox);
            checkbox.setChecked(imageClickableMediumList);
            checkbox = largeListLayout.findViewById(R.id.image_clickable_checkbox);
            checkbox.setChecked(imageClickableLargeList);
            checkbox = mediumListLayout.findViewById(R.id.extended_title_checkbox);
            checkbox.setChecked(extendedTitleMediumList);
            checkbox = largeListLayout.findViewById(R.id.extended_title_checkbox);
            checkbox.setChecked(extendedTitleLargeList);
            checkbox = gridLayout.findViewById(R.id.extended_title_checkbox);
            checkbox.setChecked(extendedTitleGrid);
        }catch (Exception ignored){}
        // Four pages, with titles taken from string resources; the page views themselves come from
        // the four layout fields through getPageView.
        pagerAdapter = new SettingsPagerAdapter(4, new String[]{getString(R.string.small_list), getString(R.string.medium_list), getString(R.string.large_list), getString(R.string.medium_grid)});
        viewPager.setAdapter(pagerAdapter);
        // Only page selection is handled. onPageSelected fires for swipes and for setCurrentItem
        // calls that change the page, so tab clicks and the initial page chosen from MainService
        // also recolor the tabs.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }
            @Override
            public void onPageSelected(int position) {
                updateTabColors();
            }
            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        try{
            // A limit of 4 with only 4 pages keeps every page attached instead of destroying
            // off-screen ones, so the shared layout views are not removed and re-added while the
            // user swipes.
            viewPager.setOffscreenPageLimit(4);
        }catch (Exception ignored) {}
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Adapter over the four prebuilt layouts. It creates no views, so each page is the same view
     * object every time it is shown.
     */
    public class SettingsPagerAdapter extends PagerAdapter {
        int pageCount;
        String[] pageTitles;

        public SettingsPagerAdapter(int pageCount, String[] pageTitles) {
            this.pageCount = pageCount;
            this.pageTitles = pageTitles;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The page view is returned as its own key, and isViewFromObject matches it by
            // identity.
            View view = getPageView(position);
            ((ViewPager) container).addView(view, 0);
            return view;
        }

        /**
         * Maps positions 0..3 to the small list, medium list, large list and grid layouts; any
         * other position yields null.
         */
        public View getPageView(int position) {
            if (position == 0){
                return smallListLayout;
            }else if (position == 1){
                return mediumListLayout;
            }else if (position == 2){
                return largeListLayout;
            }else if (position == 3){
                return gridLayout;
            }
            return null;
        }

        @Override
        public int getCount() {
            return pageCount;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Identity comparison, which works because instantiateItem returns the page view
            // itself as the key.
            return view == (View) object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            ((ViewPager) container).removeView((View) object);
        }
    }

    /**
     * Gives the tab label of the current page the selected text color and background, resets the
     * other three labels to the normal ones, and then asks the label's parent to treat it as the
     * focused child so that a scrolling parent can bring it into view. If a tab view is missing,
     * the update stops at the first null inside the try. A page outside 0..3 changes nothing.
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
                View view = tabItem1;
                view.getParent().requestChildFocus(view, view);
            } else if (viewPager.getCurrentItem() == 1) {
                tabItem2.setTextColor(getColor(R.color.tabLayoutSelectedTxtColor));
                tabItem1.setTextColor(getColor(R.color.tabLayoutTxtColor));
                tabItem3.setTextColor(getColor(R.color.tabLayoutTxtColor));
                tabItem4.setTextColor(getColor(R.color.tabLayoutTxtColor));
                tabItem2.setBackgroundResource(R.drawable.z_view_bk21);
                tabItem1.setBackgroundResource(R.drawable.z_view_bk22);
                tabItem3.setBackgroundResource(R.drawable.z_view_bk22);
                tabItem4.setBackgroundResource(R.drawable.z_view_bk22);
                View view = tabItem2;
                view.getParent().requestChildFocus(view, view);
            } else if (viewPager.getCurrentItem() == 2) {
                tabItem3.setTextColor(getColor(R.color.tabLayoutSelectedTxtColor));
                tabItem1.setTextColor(getColor(R.color.tabLayoutTxtColor));
                tabItem2.setTextColor(getColor(R.color.tabLayoutTxtColor));
                tabItem4.setTextColor(getColor(R.color.tabLayoutTxtColor));
                tabItem3.setBackgroundResource(R.drawable.z_view_bk21);
                tabItem1.setBackgroundResource(R.drawable.z_view_bk22);
                tabItem2.setBackgroundResource(R.drawable.z_view_bk22);
                tabItem4.setBackgroundResource(R.drawable.z_view_bk22);
                View view = tabItem3;
                view.getParent().requestChildFocus(view, view);
            } else if (viewPager.getCurrentItem() == 3) {
                tabItem4.setTextColor(getColor(R.color.tabLayoutSelectedTxtColor));
                tabItem1.setTextColor(getColor(R.color.tabLayoutTxtColor));
                tabItem2.setTextColor(getColor(R.color.tabLayoutTxtColor));
                tabItem3.setTextColor(getColor(R.color.tabLayoutTxtColor));
                tabItem4.setBackgroundResource(R.drawable.z_view_bk21);
                tabItem1.setBackgroundResource(R.drawable.z_view_bk22);
                tabItem2.setBackgroundResource(R.drawable.z_view_bk22);
                tabItem3.setBackgroundResource(R.drawable.z_view_bk22);
                View view = tabItem4;
                view.getParent().requestChildFocus(view, view);
            }
        } catch (Exception ignored) {}
    }

    /**
     * Sets the system bar colors and the window background on the given activity.
     * FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is added first because setStatusBarColor and
     * setNavigationBarColor only take effect with that flag.
     */
    public void applyWindowStyle(Activity activity) {
        try {
            Window w = activity.getWindow();
            w.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            w.setStatusBarColor(activity.getResources().getColor(R.color.topStatusBarColorMax));
            w.setNavigationBarColor(activity.getResources().getColor(R.color.bottomNavColorMax));
            w.setBackgroundDrawableResource(backgroundDrawables[backgroundIndex]);
        } catch (Exception ignored) {}
    }

    /**
     * Starts the binding chain on each resume while MainService is not bound, and checks
     * appearance settings before calling super.onResume. Once MainService is bound, later resumes
     * skip the binding.
     */
    public void onResume() {
        try {
            if (!mainServiceBound) {
                // PreferencesService is bound first because its connection is what binds
                // MainService, and setupViews, which runs from the MainService connection, needs
                // it.
                preferencesServiceIntent = new Intent(this, PreferencesService.class);
                startForegroundService(preferencesServiceIntent);
                bindService(preferencesServiceIntent, preferencesServiceConnection, Context.BIND_AUTO_CREATE);
            }
        }catch (Exception ignored){}
        // Checked on every resume so that appearance changes made on another screen take effect
        // when the user comes back here.
        applySettingsIfChanged();
        super.onResume();
    }

    /**
     * Reads every appearance value again, reapplies the window colors and background, and
     * recreates the activity when any value differs from its applied* baseline. For example, if
     * the text size was changed from 100 to 120 elsewhere, appliedAppTextSize 100 differs from
     * 120, so the baselines are updated and recreate() rebuilds the screen, whose onCreate then
     * applies 120. The day hours are floats and are compared exactly.
     */
    public void applySettingsIfChanged() {
        // if any appearance setting changed, recreate the current activity
        try {
            theme = sharedPreferences.getInt("theme", 0);
            themeColorLight = sharedPreferences.getInt("theme_color_light", 0);
            themeColorDark = sharedPreferences.getInt("theme_color_dark", 0);
            language = sharedPreferences.getString("language", "system");
            appFont = sharedPreferences.getInt("app_font", 0);
            appTextSize = sharedPreferences.getInt("app_text_size", 100);
            dayStartTime = sharedPreferences.getFloat("day_start_time", 8f);
            dayEndTime = sharedPreferences.getFloat("day_end_time", 20f);
            amoled = sharedPreferences.getBoolean("use_amoled_in_day_night_mode", false);
            // Runs before the comparison, so the bar colors and background are refreshed even when
            // nothing changed; backgroundIndex itself is not recomputed here.
            applyWindowStyle(this);
            // Any single difference leads to one recreate call, and the baselines are brought up
            // to date before it.
            if (appliedTheme != theme || appliedThemeColorLight != themeColorLight || appliedAppFont != appFont || !appliedLanguage.equals(language) || appliedThemeColorDark != themeColorDark || appliedDayStartTime != dayStartTime || appliedAppTextSize != appTextSize || appliedDayEndTime != dayEndTime || appliedAmoled != amoled) {
                appliedTheme = theme;
                appliedThemeColorLight = themeColorLight;
                appliedThemeColorDark = themeColorDark;
                appliedDayStartTime = dayStartTime;
                appliedDayEndTime = dayEndTime;
                appliedAmoled = amoled;
                appliedAppFont = appFont;
                appliedLanguage = language;
                appliedAppTextSize = appTextSize;
                recreate();
            }
        }catch (Exception ignored){}
    }

    /**
     * Flips the show-image flag of the page shown, saves it under that page's layout number and
     * mirrors it on the page's checkbox. The save comes before the checkbox lookup, so if the page
     * has no show_image_checkbox the value is still stored and only the checkbox update fails
     * inside the try.
     */
    public void showImageClicked(View v) {
        try {
            if (viewPager.getCurrentItem() == 0) {
                showImageSmallList = !showImageSmallList;
                preferencesService.setFavoriteSongsShowImage(1, showImageSmallList);
                CheckBox checkbox = smallListLayout.findViewById(R.id.show_image_checkbox);
                checkbox.setChecked(showImageSmallList);
            } else if (viewPager.getCurrentItem() == 1) {
                showImageMediumList = !showImageMediumList;
                preferencesService.setFavoriteSongsShowImage(2, showImageMediumList);
                CheckBox checkbox = mediumListLayout.findViewById(R.id.show_image_checkbox);
                checkbox.setChecked(showImageMediumList);
            } else if (viewPager.getCurrentItem() == 2) {
                showImageLargeList = !showImageLargeList;
                preferencesService.setFavoriteSongsShowImage(3, showImageLargeList);
                CheckBox checkbox = largeListLayout.findViewById(R.id.show_image_checkbox);
                checkbox.setChecked(showImageLargeList);
            } else if (viewPager.getCurrentItem() == 3) {
                showImageGrid = !showImageGrid;
                preferencesService.setFavoriteSongsShowImage(4, showImageGrid);
                CheckBox checkbox = gridLayout.findViewById(R.id.show_image_checkbox);
                checkbox.setChecked(showImageGrid);
            }
        }catch (Exception ignored){}
    }

    /**
     * Same flow as showImageClicked, applied to the image-clickable flag: flip it, save it for
     * layout currentItem+1, then sync the page's checkbox.
     */
    public void imageClickableClicked(View v) {
        try {
            if (viewPager.getCurrentItem() == 0) {
                imageClickableSmallList = !imageClickableSmallList;
                preferencesService.setFavoriteSongsImageClickable(1, imageClickableSmallList);
                CheckBox checkbox = smallListLayout.findViewById(R.id.image_clickable_checkbox);
                checkbox.setChecked(imageClickableSmallList);
            } else if (viewPager.getCurrentItem() == 1) {
                imageClickableMediumList = !imageClickableMediumList;
                preferencesService.setFavoriteSongsImageClickable(2, imageClickableMediumList);
                CheckBox checkbox = mediumListLayout.findViewById(R.id.image_clickable_checkbox);
                checkbox.setChecked(imageClickableMediumList);
            } else if (viewPager.getCurrentItem() == 2) {
                imageClickableLargeList = !imageClickableLargeList;
                preferencesService.setFavoriteSongsImageClickable(3, imageClickableLargeList);
                CheckBox checkbox = largeListLayout.findViewById(R.id.image_clickable_checkbox);
                checkbox.setChecked(imageClickableLargeList);
            } else if (viewPager.getCurrentItem() == 3) {
                imageClickableGrid = !imageClickableGrid;
                preferencesService.setFavoriteSongsImageClickable(4, imageClickableGrid);
                CheckBox checkbox = gridLayout.findViewById(R.id.image_clickable_checkbox);
                checkbox.setChecked(imageClickableGrid);
            }
        }catch (Exception ignored){}
    }

    /**
     * Same toggle flow for the show-index flag, whose checkbox setupViews syncs on all four pages.
     */
    public void showIndexClicked(View v) {
        try {
            if (viewPager.getCurrentItem() == 0) {
                showIndexSmallList = !showIndexSmallList;
                preferencesService.setFavoriteSongsShowIndex(1, showIndexSmallList);
                CheckBox checkbox = smallListLayout.findViewById(R.id.show_index_checkbox);
                checkbox.setChecked(showIndexSmallList);
            } else if (viewPager.getCurrentItem() == 1) {
                showIndexMediumList = !showIndexMediumList;
                preferencesService.setFavoriteSongsShowIndex(2, showIndexMediumList);
                CheckBox checkbox = mediumListLayout.findViewById(R.id.show_index_checkbox);
                checkbox.setChecked(showIndexMediumList);
            } else if (viewPager.getCurrentItem() == 2) {
                showIndexLargeList = !showIndexLargeList;
                preferencesService.setFavoriteSongsShowIndex(3, showIndexLargeList);
                CheckBox checkbox = largeListLayout.findViewById(R.id.show_index_checkbox);
                checkbox.setChecked(showIndexLargeList);
            } else if (viewPager.getCurrentItem() == 3) {
                showIndexGrid = !showIndexGrid;
                preferencesService.setFavoriteSongsShowIndex(4, showIndexGrid);
                CheckBox checkbox = gridLayout.findViewById(R.id.show_index_checkbox);
                checkbox.setChecked(showIndexGrid);
            }
        }catch (Exception ignored){}
    }

    /**
     * Same toggle flow for the extended-title flag; setupViews syncs this checkbox on every page
     * except the small list.
     */
    public void extendedTitleClicked(View v) {
        try {
            if (viewPager.getCurrentItem() == 0) {
                extendedTitleSmallList = !extendedTitleSmallList;
                preferencesService.setFavoriteSongsExtendedTitle(1, extendedTitleSmallList);
                CheckBox checkbox = smallListLayout.findViewById(R.id.extended_title_checkbox);
                checkbox.setChecked(extendedTitleSmallList);
            } else if (viewPager.getCurrentItem() == 1) {
                extendedTitleMediumList = !extendedTitleMediumList;
                preferencesService.setFavoriteSongsExtendedTitle(2, extendedTitleMediumList);
                CheckBox checkbox = mediumListLayout.findViewById(R.id.extended_title_checkbox);
                checkbox.setChecked(extendedTitleMediumList);
            } else if (viewPager.getCurrentItem() == 2) {
                extendedTitleLargeList = !extendedTitleLargeList;
                preferencesService.setFavoriteSongsExtendedTitle(3, extendedTitleLargeList);
                CheckBox checkbox = largeListLayout.findViewById(R.id.extended_title_checkbox);
                checkbox.setChecked(extendedTitleLargeList);
            } else if (viewPager.getCurrentItem() == 3) {
                extendedTitleGrid = !extendedTitleGrid;
                preferencesService.setFavoriteSongsExtendedTitle(4, extendedTitleGrid);
                CheckBox checkbox = gridLayout.findViewById(R.id.extended_title_checkbox);
                checkbox.setChecked(extendedTitleGrid);
            }
        }catch (Exception ignored){}
    }

    /**
     * Opens the first-line chooser for the page shown, with the stored value pre-checked: "title"
     * checks child 0 and "filename" checks child 2, because the radio buttons sit at even child
     * indexes. Any other stored value leaves nothing checked. If preferencesService is null,
     * getFirstLineText throws and no dialog appears.
     */
    public void firstLineTextClicked(View v) {
        try {
            LinearLayout dialogView = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.chooser_songs_list_first_line_text, null);
            RadioGroup radioGroup = dialogView.findViewById(R.id.radio_group);
            if (getFirstLineText().equals("title")) {
                RadioButton radioButton = (RadioButton) radioGroup.getChildAt(0);
                radioButton.setChecked(true);
            } else if (getFirstLineText().equals("filename")) {
                RadioButton radioButton = (RadioButton) radioGroup.getChildAt(2);
                radioButton.setChecked(true);
            }
            // The listener is attached after the pre-check, so marking the stored value does not
            // write it back. Each later selection is saved at once through setFirstLineText.
            radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    try {
                        if (checkedId == R.id.title) {
                            setFirstLineText("title");
                        } else if (checkedId == R.id.file_name) {
                            setFirstLineText("filename");
                        }
                    } catch (Exception ignored) {}
                }
            });
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
            alertDialogBuilder.setView(dialogView);
            // Selections are already saved, so OK only closes the dialog; setCancelable(false)
            // makes OK the only way to close it.
            alertDialogBuilder.setCancelable(false).setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.cancel();
                }
            });
            AlertDialog alertDialog = alertDialogBuilder.create();
            alertDialog.show();
        }catch (Exception ignored){}
    }

    /**
     * Same chooser flow for the second line. The keys title, filename, artist, composer,
     * album-artist and album pre-check children 0, 2, 4, 6, 8 and 10.
     */
    public void secondLineTextClicked(View v) {
        try {
            LinearLayout dialogView = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.chooser_songs_list_second_line_text, null);
            RadioGroup radioGroup = dialogView.findViewById(R.id.radio_group);
            if (getSecondLineText().equals("title")) {
                RadioButton radioButton = (RadioButton) radioGroup.getChildAt(0);
                radioButton.setChecked(true);
            } else if (getSecondLineText().equals("filename")) {
                RadioButton radioButton = (RadioButton) radioGroup.getChildAt(2);
                radioButton.setChecked(true);
            } else if (getSecondLineText().equals("artist")) {
                RadioButton radioButton = (RadioButton) radioGroup.getChildAt(4);
                radioButton.setChecked(true);
            } else if (getSecondLineText().equals("composer")) {
                RadioButton radioButton = (RadioButton) radioGroup.getChildAt(6);
                radioButton.setChecked(true);
            } else if (getSecondLineText().equals("album-artist")) {
                RadioButton radioButton = (RadioButton) radioGroup.getChildAt(8);
                radioButton.setChecked(true);
            } else if (getSecondLineText().equals("album")) {
                RadioButton radioButton = (RadioButton) radioGroup.getChildAt(10);
                radioButton.setChecked(true);
            }
            // Maps each radio id to its stored key; an id not listed here saves nothing.
            radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    try {
                        if (checkedId == R.id.title) {
                            setSecondLineText("title");
                        } else if (checkedId == R.id.file_name) {
                            setSecondLineText("filename");
                        } else if (checkedId == R.id.artist) {
                            setSecondLineText("artist");
                        } else if (checkedId == R.id.composer) {
                            setSecondLineText("composer");
                        } else if (checkedId == R.id.album_artist) {
                            setSecondLineText("album-artist");
                        } else if (checkedId == R.id.album) {
                            setSecondLineText("album");
                        }
                    } catch (Exception ignored) {}
                }
            });
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
            alertDialogBuilder.setView(dialogView);
            alertDialogBuilder.setCancelable(false).setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.cancel();
                }
            });
            AlertDialog alertDialog = alertDialogBuilder.create();
            alertDialog.show();
        }catch (Exception ignored){}
    }

    /**
     * Same chooser flow for the third line, with nine keys, from filename at child 0 to
     * extension_duration_year at child 16, two children apart each.
     */
    public void thirdLineTextClicked(View v) {
        try {
            LinearLayout dialogView = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.chooser_songs_list_third_line_text, null);
            RadioGroup radioGroup = dialogView.findViewById(R.id.radio_group);
            if (getThirdLineText().equals("filename")) {
                RadioButton radioButton = (RadioButton) radioGroup.getChildAt(0);
                radioButton.setChecked(true);
            } else if (getThirdLineText().equals("artist")) {
                RadioButton radioButton = (RadioButton) radioGroup.getChildAt(2);
                radioButton.setChecked(true);
            } else if (getThirdLineText().equals("composer")) {
                RadioButton radioButton = (RadioButton) radioGroup.getChildAt(4);
                radioButton.setChecked(true);
            } else if (getThirdLineText().equals("album-artist")) {
                RadioButton radioButton = (RadioButton) radioGroup.getChildAt(6);
                radioButton.setChecked(true);
            } else if (getThirdLineText().equals("album")) {
                RadioButton radioButton = (RadioButton) radioGroup.getChildAt(8);
                radioButton.setChecked(true);
            } else if (getThirdLineText().equals("genre")) {
                RadioButton radioButton = (RadioButton) radioGroup.getChildAt(10);
                radioButton.setChecked(true);
            } else if (getThirdLineText().equals("duration_year")) {
                RadioButton radioButton = (RadioButton) radioGroup.getChildAt(12);
                radioButton.setChecked(true);
            } else if (getThirdLineText().equals("extension_duration")) {
                RadioButton radioButton = (RadioButton) radioGroup.getChildAt(14);
                radioButton.setChecked(true);
            } else if (getThirdLineText().equals("extension_duration_year")) {
                RadioButton radioButton = (RadioButton) radioGroup.getChildAt(16);
                radioButton.setChecked(true);
            }
            // Each radio id is saved as its key through setThirdLineText as soon as it is checked.
            radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    try {
                        if (checkedId == R.id.file_name) {
                            setThirdLineText("filename");
                        } else if (checkedId == R.id.artist) {
                            setThirdLineText("artist");
                        } else if (checkedId == R.id.composer) {
                            setThirdLineText("composer");
                        } else if (checkedId == R.id.album_artist) {
                            setThirdLineText("album-artist");
                        } else if (checkedId == R.id.album) {
                            setThirdLineText("album");
                        } else if (checkedId == R.id.genre) {
                            setThirdLineText("genre");
                        } else if (checkedId == R.id.duration_year) {
                            setThirdLineText("duration_year");
                        } else if (checkedId == R.id.extension_duration) {
                            setThirdLineText("extension_duration");
                        } else if (checkedId == R.id.extension_duration_year) {
                            setThirdLineText("extension_duration_year");
                        }
                    } catch (Exception ignored) {}
                }
            });
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
            alertDialogBuilder.setView(dialogView);
            alertDialogBuilder.setCancelable(false).setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.cancel();
                }
            });
            AlertDialog alertDialog = alertDialogBuilder.create();
            alertDialog.show();
        }catch (Exception ignored){}
    }

    /**
     * Opens the max-lines chooser for the page shown. Children 2 and 3 are hidden on the small
     * list page, and children 4 and 5 are visible only on the large list page. The visible options
     * are therefore child 0 alone on the small list, children 0 and 2 on the medium list and grid,
     * and children 0, 2 and 4 on the large list.
     */
    public void maxLinesClicked(View v) {
        try {
            LinearLayout dialogView = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.chooser_max_lines_three, null);
            RadioGroup radioGroup = dialogView.findViewById(R.id.radio_group);
            try {
                radioGroup.getChildAt(2).setVisibility(viewPager.getCurrentItem() == 0 ? View.GONE : View.VISIBLE);
                radioGroup.getChildAt(3).setVisibility(viewPager.getCurrentItem() == 0 ? View.GONE : View.VISIBLE);
                radioGroup.getChildAt(4).setVisibility(viewPager.getCurrentItem() == 2 ? View.VISIBLE : View.GONE);
                radioGroup.getChildAt(5).setVisibility(viewPager.getCurrentItem() == 2 ? View.VISIBLE : View.GONE);
            }catch (Exception ignored){}
            try{
                // radio buttons sit at even child indexes
                RadioButton radioButton = (RadioButton) radioGroup.getChildAt((getMaxLines()-1)*2);
                // For example, a stored 3 gives (3-1)*2 = 4. A stored 0 gives -2, for which
                // getChildAt returns null, so setChecked throws and nothing is pre-checked. A
                // stored value whose button is hidden on this page is still checked, but the user
                // cannot see it.
                radioButton.setChecked(true);
            }catch (Exception ignored){}
            // Attached after the pre-check so that the stored value is not written back; each
            // choice is saved immediately through setMaxLines.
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
                    } catch (Exception ignored) {}
                }
            });
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
            alertDialogBuilder.setView(dialogView);
            alertDialogBuilder.setCancelable(false).setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.cancel();
                }
            });
            AlertDialog alertDialog = alertDialogBuilder.create();
            alertDialog.show();
        }catch (Exception ignored){
        }
    }

    /**
     * Stores the chosen key in the field for the page shown and saves it under layout number
     * currentItem+1; for example, page 2 writes layout 3. If preferencesService is null, the field
     * is updated and then the save throws.
     */
    public void setFirstLineText(String text) {
        try {
            if (viewPager.getCurrentItem() == 0) {
                firstLineTextSmallList = text;
                preferencesService.setFavoriteSongsFirstLineText(1, text);
            } else if (viewPager.getCurrentItem() == 1) {
                firstLineTextMediumList = text;
                preferencesService.setFavoriteSongsFirstLineText(2, text);
            } else if (viewPager.getCurrentItem() == 2) {
                firstLineTextLargeList = text;
                preferencesService.setFavoriteSongsFirstLineText(3, text);
            } else if (viewPager.getCurrentItem() == 3) {
                firstLineTextGrid = text;
                preferencesService.setFavoriteSongsFirstLineText(4, text);
            }
        }catch (Exception ignored){}
    }

    /**
     * Same page-to-layout mapping as setFirstLineText, for the second line.
     */
    public void setSecondLineText(String text) {
        try {
            if (viewPager.getCurrentItem() == 0) {
                secondLineTextSmallList = text;
                preferencesService.setFavoriteSongsSecondLineText(1, text);
            } else if (viewPager.getCurrentItem() == 1) {
                secondLineTextMediumList = text;
                preferencesService.setFavoriteSongsSecondLineText(2, text);
            } else if (viewPager.getCurrentItem() == 2) {
                secondLineTextLargeList = text;
                preferencesService.setFavoriteSongsSecondLineText(3, text);
            } else if (viewPager.getCurrentItem() == 3) {
                secondLineTextGrid = text;
                preferencesService.setFavoriteSongsSecondLineText(4, text);
            }
        }catch (Exception ignored){}
    }

    /**
     * Same page-to-layout mapping, for the third line.
     */
    public void setThirdLineText(String text) {
        try {
            if (viewPager.getCurrentItem() == 0) {
                thirdLineTextSmallList = text;
                preferencesService.setFavoriteSongsThirdLineText(1, text);
            } else if (viewPager.getCurrentItem() == 1) {
                thirdLineTextMediumList = text;
                preferencesService.setFavoriteSongsThirdLineText(2, text);
            } else if (viewPager.getCurrentItem() == 2) {
                thirdLineTextLargeList = text;
                preferencesService.setFavoriteSongsThirdLineText(3, text);
            } else if (viewPager.getCurrentItem() == 3) {
                thirdLineTextGrid = text;
                preferencesService.setFavoriteSongsThirdLineText(4, text);
            }
        }catch (Exception ignored){}
    }

    /**
     * Caches and saves the max line count for layout currentItem+1, using the same mapping as the
     * text setters.
     */
    public void setMaxLines(int maxLines) {
        try {
            if (viewPager.getCurrentItem() == 0) {
                maxLinesSmallList = maxLines;
                preferencesService.setFavoriteSongsMaxLines(1, maxLines);
            } else if (viewPager.getCurrentItem() == 1) {
                maxLinesMediumList = maxLines;
                preferencesService.setFavoriteSongsMaxLines(2, maxLines);
            } else if (viewPager.getCurrentItem() == 2) {
                maxLinesLargeList = maxLines;
                preferencesService.setFavoriteSongsMaxLines(3, maxLines);
            } else if (viewPager.getCurrentItem() == 3) {
                maxLinesGrid = maxLines;
                preferencesService.setFavoriteSongsMaxLines(4, maxLines);
            }
        }catch (Exception ignored){}
    }

    /**
     * Reads the stored value straight from preferencesService, not from the cached fields, for
     * layout currentItem+1. A page outside 0..3 returns an empty string, which matches none of the
     * chooser keys. With no service bound the call throws, and the calling dialog method catches
     * it.
     */
    public String getFirstLineText() {
        if (viewPager.getCurrentItem() == 0) {
            return preferencesService.getFavoriteSongsFirstLineText(1);
        } else if (viewPager.getCurrentItem() == 1) {
            return preferencesService.getFavoriteSongsFirstLineText(2);
        } else if (viewPager.getCurrentItem() == 2) {
            return preferencesService.getFavoriteSongsFirstLineText(3);
        } else if (viewPager.getCurrentItem() == 3) {
            return preferencesService.getFavoriteSongsFirstLineText(4);
        }
        return "";
    }

    /**
     * Same lookup for the second line, used only by secondLineTextClicked to pre-check its
     * chooser.
     */
    public String getSecondLineText() {
        if (viewPager.getCurrentItem() == 0) {
            return preferencesService.getFavoriteSongsSecondLineText(1);
        } else if (viewPager.getCurrentItem() == 1) {
            return preferencesService.getFavoriteSongsSecondLineText(2);
        } else if (viewPager.getCurrentItem() == 2) {
            return preferencesService.getFavoriteSongsSecondLineText(3);
        } else if (viewPager.getCurrentItem() == 3) {
            return preferencesService.getFavoriteSongsSecondLineText(4);
        }
        return "";
    }

    /**
     * Same lookup for the third line, used only by thirdLineTextClicked to pre-check its chooser.
     */
    public String getThirdLineText() {
        if (viewPager.getCurrentItem() == 0) {
            return preferencesService.getFavoriteSongsThirdLineText(1);
        } else if (viewPager.getCurrentItem() == 1) {
            return preferencesService.getFavoriteSongsThirdLineText(2);
        } else if (viewPager.getCurrentItem() == 2) {
            return preferencesService.getFavoriteSongsThirdLineText(3);
        } else if (viewPager.getCurrentItem() == 3) {
            return preferencesService.getFavoriteSongsThirdLineText(4);
        }
        return "";
    }

    /**
     * Returns 0 for a page outside 0..3, which maxLinesClicked turns into child index -2, so no
     * option is pre-checked.
     */
    public int getMaxLines() {
        if (viewPager.getCurrentItem() == 0) {
            return preferencesService.getFavoriteSongsMaxLines(1);
        } else if (viewPager.getCurrentItem() == 1) {
            return preferencesService.getFavoriteSongsMaxLines(2);
        } else if (viewPager.getCurrentItem() == 2) {
            return preferencesService.getFavoriteSongsMaxLines(3);
        } else if (viewPager.getCurrentItem() == 3) {
            return preferencesService.getFavoriteSongsMaxLines(4);
        }
        return 0;
    }

    /**
     * Asks MainService to refresh its notification before closing so that it picks up the new
     * settings. If the service is not bound, the refresh fails silently and the activity still
     * finishes.
     */
    public void backButtonClicked(View v) {
        try {
            mainService.refreshNotification();
        } catch (Exception ignored) {}
        finish();
    }

    /**
     * Same notification refresh on the system back action, followed by the normal back handling.
     */
    public void onBackPressed() {
        try {
            mainService.refreshNotification();
        } catch (Exception ignored) {}
        super.onBackPressed();
    }

    /**
     * Maps the four tab label ids to pages 0..3. The resulting page change fires onPageSelected,
     * which recolors the tabs.
     */
    public void tabLayoutClicked(View view){
        try {
            if(view.getId() == R.id.tab_item_1) {
                viewPager.setCurrentItem(0);
            }else if(view.getId() == R.id.tab_item_2) {
                viewPager.setCurrentItem(1);
            }else if(view.getId() == R.id.tab_item_3) {
                viewPager.setCurrentItem(2);
            }else if(view.getId() == R.id.tab_item_4) {
                viewPager.setCurrentItem(3);
            }
        }catch (Exception ignored){}
    }

    /**
     * A shuffle change reported by MainService closes this settings screen.
     */
    @Override
    public void onShuffleChanged(boolean enabled) {
        finish();
    }

    /**
     * Repeat, loop and sort changes need no action on this screen.
     */
    @Override
    public void onRepeatChanged(boolean enabled) {

    }

    @Override
    public void onLoopChanged(boolean enabled) {

    }

    @Override
    public void onSortChanged(String sortBy) {

    }

    /**
     * Removes the listener only while MainService is bound, then unbinds both connections. Each
     * unbind sits in its own try, so if unbindService rejects a connection that was never bound,
     * the other connection is still released.
     */
    public void onDestroy() {
        // stop listening to service events
        try {
            if (mainServiceBound) {
                mainService.removeListener(this);
            }
            unbindService(mainServiceConnection);
            mainServiceBound = false;
        }catch (Exception ignored){}
        try {
            unbindService(preferencesServiceConnection);
            preferencesServiceBound = false;
        }catch (Exception ignored){}
        super.onDestroy();
    }

    public void onStart() {
        super.onStart();
    }

    public void onStop() {
        super.onStop();
    }

    /**
     * Stores the new intent so that later getIntent calls return it instead of the intent that
     * started the activity.
     */
    protected void onNewIntent(Intent intent) {
        try {
            setIntent(intent);
        }catch (Exception ignored){}
        super.onNewIntent(intent);
    }
}
