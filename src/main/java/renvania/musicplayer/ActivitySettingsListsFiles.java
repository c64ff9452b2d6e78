/*
 * A settings screen for four file-list layouts, shown as pager pages; each page's controls edit
 * the list whose number is the page index plus one. On resume it starts and binds
 * PreferencesService, whose connection then starts and binds MainService. MainService's connection
 * loads the list settings into fields, builds the pager and opens the page for the current list
 * type. Radio-button dialogs and checkbox toggles write each change at once through
 * PreferencesService and keep the cached fields in step. Appearance values come from a
 * SharedPreferences file; a snapshot taken in onCreate is compared on each resume, and any
 * difference rebuilds the activity.
 */
package renvania.musicplayer;

import android.app.Activity;
import android.app.Service;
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
import power.amp.musicplayer.pi.audioplayer.R;
import app.ui.BaseActivity;
import app.ui.MediaUtils;

/**
 * Registered as a PlaylistListener with MainService once that service connects; of the listener
 * callbacks, only the shuffle change does anything, and it closes this screen.
 */
public class ActivitySettingsListsFiles extends BaseActivity implements PlaylistListener {

    /**
     * The current page index, 0 to 3, decides which list every getter, setter and toggle below
     * works on; the list number passed to PreferencesService is that index plus one.
     */
    ViewPager viewPager;
    SettingsPagerAdapter pagerAdapter;
    /**
     * Opened in onCreate and read only for appearance values; the per-list settings go through
     * preferencesService instead.
     */
    SharedPreferences preferences;
    /**
     * Assigned when its binding connects; before that, the list getters and setters throw on it
     * and their callers' catch blocks drop the exception.
     */
    PreferencesService preferencesService;
    Intent preferencesServiceIntent;
    Intent mainServiceIntent;
    /**
     * Set true when PreferencesService connects and false on disconnect or in onDestroy.
     */
    boolean preferencesServiceBound = false;

    LayoutInflater layoutInflater;
    /**
     * Four page views inflated once in onCreate and kept for the activity's life; the pager
     * attaches and detaches these same objects, and the toggle handlers find their checkboxes
     * through them.
     */
    LinearLayout list1Layout, list2Layout, list3Layout, list4Layout;

    LinearLayout rootLayout;
    LinearLayout headerLayout;
    /**
     * Cached per-list values; the suffix 1 to 4 is the list number, and each setter updates the
     * cache and the stored value together.
     */
    String firstLineText1, firstLineText2, firstLineText3, firstLineText4;
    String secondLineText1, secondLineText2, secondLineText3, secondLineText4;
    String thirdLineText1, thirdLineText2, thirdLineText3, thirdLineText4;
    /**
     * Line limits per list, cached like the text choices; the max-lines dialog only offers 1, 2 or
     * 3.
     */
    int maxLines1, maxLines2, maxLines3, maxLines4;
    /**
     * These flags are flipped in place by the click handlers, so initSettingsViews must load them
     * from storage first; otherwise the first flip starts from false rather than from the stored
     * state.
     */
    boolean showIndexList1, showIndexList2, showIndexList3, showIndexList4;
    boolean showImageList1, showImageList2, showImageList3, showImageList4;
    boolean imageClickableList1, imageClickableList2, imageClickableList3, imageClickableList4;
    boolean extendedTitleList1, extendedTitleList2, extendedTitleList3, extendedTitleList4;

    /**
     * Appearance values as last read from preferences, passed to the MediaUtils calls in onCreate.
     */
    String language;
    int appFont;
    int appTextSize;
    /**
     * Theme selector handed to MediaUtils.applyAutoTheme together with the day window and the
     * light and dark color choices.
     */
    int theme = 0;
    /**
     * Read with defaults 8.0 and 20.0 and compared exactly against the snapshot in applySettings.
     */
    float dayStartTime;
    float dayEndTime;
    boolean amoled;
    /**
     * Index into themeBackgrounds returned by MediaUtils.applyAutoTheme in onCreate;
     * applyWindowStyle reads it, so it must stay within 0..2 or that call stops before setting the
     * background.
     */
    int backgroundIndex = 0;
    int themeColorLight = 0;
    int themeColorDark = 0;
    /**
     * Snapshot of the appearance values the current UI was built with; applySettings compares
     * fresh values against it to decide whether to rebuild.
     */
    String previousLanguage;
    int previousAppFont;
    int previousAppTextSize;
    int previousTheme = 0;
    int previousThemeColorLight = 0;
    int previousThemeColorDark = 0;
    float previousDayStartTime;
    float previousDayEndTime;
    boolean previousAmoled;

    MainService mainService;
    /**
     * True once MainService connects; onResume skips the service chain while this is set, and
     * onDestroy checks it before removing the listener.
     */
    boolean mainServiceBound = false;

    /**
     * Window backgrounds selected by backgroundIndex in applyWindowStyle.
     */
    int[] themeBackgrounds = {
            R.drawable.z_bk_1, R.drawable.z_bk_2, R.drawable.z_bk_3
    };

    /**
     * Runs on every onResume. It rereads the appearance preferences, reapplies the window style
     * and calls recreate() when any value differs from the snapshot, so a change made on another
     * screen shows up on return here.
     */
    public void applySettings() {
        try {

            // The defaults match those used in onCreate, so a missing key reads the same value
            // both times and does not count as a change.
            theme = preferences.getInt("theme", 0);
            themeColorLight = preferences.getInt("theme_color_light", 0);
            themeColorDark = preferences.getInt("theme_color_dark", 0);
            language = preferences.getString("language", "system");
            appFont = preferences.getInt("app_font", 0);
            appTextSize = preferences.getInt("app_text_size", 100);
            dayStartTime = preferences.getFloat("day_start_time", 8.0f);
            dayEndTime = preferences.getFloat("day_end_time", 20.0f);
            amoled = preferences.getBoolean("use_amoled_in_day_night_mode", false);

            // Applied on every call, not just on change, so the bar colors and background are set
            // again on each resume.
            applyWindowStyle(this);

            // Floats are compared exactly: a stored day_start_time of 8.0 against a snapshot of
            // 8.0 is no change, while any other value triggers a rebuild. If previousLanguage were
            // null, equals would throw and the catch below would skip the rebuild.
            if (previousTheme != theme || previousThemeColorLight != themeColorLight
                    || previousAppFont != appFont || !previousLanguage.equals(language)
                        || previousThemeColorDark != themeColorDark
                    || previousDayStartTime != dayStartTime || previousAppTextSize != appTextSize || previousDayEndTime != dayEndTime || previousAmoled != amoled)
            {
                previousTheme = theme;
                previousThemeColorLight = themeColorLight;
                previousThemeColorDark = themeColorDark;
                previousDayStartTime = dayStartTime;
                previousDayEndTime = dayEndTime;
                previousAmoled = amoled;
                previousAppFont = appFont;
                previousLanguage = language;
                previousAppTextSize = appTextSize;
                // recreate() builds a new instance, whose onCreate applies theme, locale, font and
                // text size from the new values before inflating the layout.
                recreate();
            }
        } catch (Exception e) {
        }
    }

    /**
     * The page index picks the list: for example, page 2 sets firstLineText3 and writes list 3. An
     * index outside 0..3 changes nothing. The field is set before the service call, so an unbound
     * service leaves the cache changed but the stored value unchanged, and the exception is
     * dropped.
     */
    public void setFirstLineText(String text) {

        try {

            // getCurrentItem is read at the moment the radio choice arrives, so the page showing
            // when the dialog was opened is the one updated.
            if (viewPager.getCurrentItem() == 0) {
                firstLineText1 = text;
                preferencesService.setFilesFirstLineText(1, text);
            }
            else if (viewPager.getCurrentItem() == 1) {
                firstLineText2 = text;
                preferencesService.setFilesFirstLineText(2, text);
            }
            else if (viewPager.getCurrentItem() == 2) {
                firstLineText3 = text;
                preferencesService.setFilesFirstLineText(3, text);
            }
            else if (viewPager.getCurrentItem() == 3) {
                firstLineText4 = text;
                preferencesService.setFilesFirstLineText(4, text);
            }

        }
        catch (Exception e) {}

    }

    /**
     * Same page-to-list mapping as setFirstLineText, for the second line of each row.
     */
    public void setSecondLineText(String text) {
        try {

            if (viewPager.getCurrentItem() == 0) {
                secondLineText1 = text;
                preferencesService.setFilesSecondLineText(1, text);
            }
            else if (viewPager.getCurrentItem() == 1) {
                secondLineText2 = text;
                preferencesService.setFilesSecondLineText(2, text);
            }
            else if (viewPager.getCurrentItem() == 2) {
                secondLineText3 = text;
                preferencesService.setFilesSecondLineText(3, text);
            }
            else if (viewPager.getCurrentItem() == 3) {
                secondLineText4 = text;
                preferencesService.setFilesSecondLineText(4, text);
            }
        }
        catch (Exception e) {}

    }

    /**
     * Same page-to-list mapping, for the third line.
     */
    public void setThirdLineText(String text) {
        try {
            if (viewPager.getCurrentItem() == 0) {
                thirdLineText1 = text;
                preferencesService.setFilesThirdLineText(1, text);
            }
            else if (viewPager.getCurrentItem() == 1) {
                thirdLineText2 = text;
                preferencesService.setFilesThirdLineText(2, text);
            }
            else if (viewPager.getCurrentItem() == 2) {
                thirdLineText3 = text;
                preferencesService.setFilesThirdLineText(3, text);
            }
            else if (viewPager.getCurrentItem() == 3) {
                thirdLineText4 = text;
                preferencesService.setFilesThirdLineText(4, text);
            }
        } catch (Exception e) {}
    }

    /**
     * Same mapping for the line limit; the listener in maxLinesClicked passes 1, 2 or 3.
     */
    public void setMaxLines(int n) {
        try {
            if (viewPager.getCurrentItem() == 0) {
                maxLines1 = n;
                preferencesService.setFilesMaxLines(1, n);
            }
            else if (viewPager.getCurrentItem() == 1) {
                maxLines2 = n;
                preferencesService.setFilesMaxLines(2, n);
            }
            else if (viewPager.getCurrentItem() == 2) {
                maxLines3 = n;
                preferencesService.setFilesMaxLines(3, n);
            }
            else if (viewPager.getCurrentItem() == 3) {
                maxLines4 = n;
                preferencesService.setFilesMaxLines(4, n);
            }
        } catch (Exception e) {}
    }

    /**
     * Reads straight from PreferencesService rather than from the cached fields, for list page
     * index plus one. It returns an empty string for an index outside 0..3 and has no try, so an
     * unbound service throws to the caller, whose catch then stops the dialog.
     */
    public String getFirstLineText() {
        String text = "";
        if (viewPager.getCurrentItem() == 0) {
            text = preferencesService.getFilesFirstLineText(1);
        }
        else if (viewPager.getCurrentItem() == 1) {
            text = preferencesService.getFilesFirstLineText(2);
        }
        else if (viewPager.getCurrentItem() == 2) {
            text = preferencesService.getFilesFirstLineText(3);
        }
        else if (viewPager.getCurrentItem() == 3) {
            text = preferencesService.getFilesFirstLineText(4);
        }
        return text;
    }

    /**
     * Same lookup for the second line, with the same empty-string result outside 0..3.
     */
    public String getSecondLineText() {
        String text = "";
        if (viewPager.getCurrentItem() == 0) {
            text = preferencesService.getFilesSecondLineText(1);
        }
        else if (viewPager.getCurrentItem() == 1) {
            text = preferencesService.getFilesSecondLineText(2);
        }
        else if (viewPager.getCurrentItem() == 2) {
            text = preferencesService.getFilesSecondLineText(3);
        }
        else if (viewPager.getCurrentItem() == 3) {
            text = preferencesService.getFilesSecondLineText(4);
        }
        return text;
    }

    /**
     * Same lookup for the third line.
     */
    public String getThirdLineText() {
        String text = "";
        if (viewPager.getCurrentItem() == 0) {
            text = preferencesService.getFilesThirdLineText(1);
        }
        else if (viewPager.getCurrentItem() == 1) {
            text = preferencesService.getFilesThirdLineText(2);
        }
        else if (viewPager.getCurrentItem() == 2) {
            text = preferencesService.getFilesThirdLineText(3);
        }
        else if (viewPager.getCurrentItem() == 3) {
            text = preferencesService.getFilesThirdLineText(4);
        }
        return text;
    }

    /**
     * Returns 0 for an index outside 0..3; maxLinesClicked turns the result into a radio child
     * position.
     */
    public int getMaxLines() {
        int n = 0;
        if (viewPager.getCurrentItem() == 0) {
            n = preferencesService.getFilesMaxLines(1);
        }
        else if (viewPager.getCurrentItem() == 1) {
            n = preferencesService.getFilesMaxLines(2);
        }
        else if (viewPager.getCurrentItem() == 2) {
            n = preferencesService.getFilesMaxLines(3);
        }
        else if (viewPager.getCurrentItem() == 3) {
            n = preferencesService.getFilesMaxLines(4);
        }
        return n;
    }

    /**
     * Called from MainService's connection callback, which comes after PreferencesService has
     * connected. It fills the cached fields, syncs the checkboxes it looks up in the page layouts,
     * and then builds the pager. The adapter must exist before that callback calls setCurrentItem.
     */
    public void initSettingsViews() {
        try {
            // Settings for all four lists are loaded up front, so a toggle on any page starts from
            // the stored state.
            firstLineText1 = preferencesService.getFilesFirstLineText(1);
            firstLineText2 = preferencesService.getFilesFirstLineText(2);
            firstLineText3 = preferencesService.getFilesFirstLineText(3);
            firstLineText4 = preferencesService.getFilesFirstLineText(4);
            secondLineText1 = preferencesService.getFilesSecondLineText(1);
            secondLineText2 = preferencesService.getFilesSecondLineText(2);
            secondLineText3 = preferencesService.getFilesSecondLineText(3);
            secondLineText4 = preferencesService.getFilesSecondLineText(4);
            thirdLineText1 = preferencesService.getFilesThirdLineText(1);
            thirdLineText2 = preferencesService.getFilesThirdLineText(2);
            thirdLineText3 = preferencesService.getFilesThirdLineText(3);
            thirdLineText4 = preferencesService.getFilesThirdLineText(4);
            maxLines1 = preferencesService.getFilesMaxLines(1);
            maxLines2 = preferencesService.getFilesMaxLines(2);
            maxLines3 = preferencesService.getFilesMaxLines(3);
            maxLines4 = preferencesService.getFilesMaxLines(4);
            showIndexList1 = preferencesService.isFilesShowIndex(1);
            showIndexList2 = preferencesService.isFilesShowIndex(2);
            showIndexList3 = preferencesService.isFilesShowIndex(3);
            showIndexList4 = preferencesService.isFilesShowIndex(4);
            showImageList1 = preferencesService.isFilesShowImage(1);
            showImageList2 = preferencesService.isFilesShowImage(2);
            showImageList3 = preferencesService.isFilesShowImage(3);
            showImageList4 = preferencesService.isFilesShowImage(4);
            imageClickableList1 = preferencesService.isFilesImageClickable(1);
            imageClickableList2 = preferencesService.isFilesImageClickable(2);
            imageClickableList3 = preferencesService.isFilesImageClickable(3);
            imageClickableList4 = preferencesService.isFilesImageClickable(4);
            extendedTitleList1 = preferencesService.isFilesExtendedTitle(1);
            extendedTitleList2 = preferencesService.isFilesExtendedTitle(2);
            extendedTitleList3 = preferencesService.isFilesExtendedTitle(3);
            extendedTitleList4 = preferencesService.isFilesExtendedTitle(4);


            ((CheckBox) list1Layout.findViewById(R.id.show_index_checkbox)).setChecked(showIndexList1);
            ((CheckBox) list2Layout.findViewById(R.id.show_index_checkbox)).setChecked(showIndexList2);
            ((CheckBox) list3Layout.findViewById(R.id.show_index_checkbox)).setChecked(showIndexList3);
            ((CheckBox) list4Layout.findViewById(R.id.show_index_checkbox)).setChecked(showIndexList4);
            ((CheckBox) list2Layout.findViewById(R.id.show_image_checkbox)).setChecked(showImageList2);
            ((CheckBox) list3Layout.findViewById(R.id.show_image_checkbox)).setChecked(showImageList3);


            ((CheckBox) list2Layout.findViewById(R.id.image_clickable_checkbox)).setChecked(imageClickableList2);
            ((CheckBox) list3Layout.findViewById(R.id.image_clickable_checkbox)).setChecked(imageClickableList3);
            ((CheckBox) list2Layout.findViewById(R.id.extended_title_checkbox)).setChecked(extendedTitleList2);
            ((CheckBox) list3Layout.findViewById(R.id.extended_title_checkbox)).setChecked(extendedTitleList3);
            ((CheckBox) list4Layout.findViewById(R.id.extended_title_checkbox)).setChecked(extendedTitleList4);
        }

        catch (Exception e) {}

        // This runs outside the try above, so the pager is built even if a lookup or a checkbox
        // sync failed part way.
        pagerAdapter = new SettingsPagerAdapter(4, new String[]{getString(R.string.small_list), getString(R.string.medium_list), getString(R.string.large_list), getString(R.string.medium_grid)});
        // Setting the adapter makes the pager request page views through instantiateItem.
        viewPager.setAdapter(pagerAdapter);
        // Swipes and setCurrentItem calls, including those from tab clicks, end in onPageSelected,
        // which recolors the tabs.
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
        try {
            // A limit of 4 keeps every page within range of the current one, so the pager does not
            // remove pages while the user swipes between them.
            viewPager.setOffscreenPageLimit(4);
        } catch (Exception e) {}
    }

    /**
     * Serves the four prebuilt page layouts instead of inflating new ones. The page view itself is
     * the key object passed between instantiateItem, isViewFromObject and destroyItem.
     */
    public class SettingsPagerAdapter extends PagerAdapter {
        int pageCount;
        String[] tabTitles;
        /**
         * initSettingsViews passes a count of 4 and one label per page.
         */
        public SettingsPagerAdapter(int pageCount, String[] tabTitles) {
            this.pageCount = pageCount;
            this.tabTitles = tabTitles;
        }


        /**
         * Detaches the held layout without discarding it, so a later instantiateItem can add the
         * same object back.
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            ((ViewPager) container).removeView((View) object);
        }

        @Override
        public int getCount() {
            return pageCount; // number of pages
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // The identity check holds because instantiateItem returns the page view itself as the
            // key.
            return view == ((View) object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // getCount limits positions to 0..3 here; any other position would yield null from
            // getPageView, and addView would reject it.
            View pageView = getPageView(position);
            ((ViewPager) container).addView(pageView, 0);
            return pageView;
        }

        /**
         * Maps positions 0..3 to list1Layout through list4Layout and returns null for any other
         * position.
         */
        public View getPageView(int position) {
            View view = null;
            if (position == 0) {
                view = list1Layout;
            }
            else if (position == 1) {
                view = list2Layout;
            }
            else if (position == 2) {
                view = list3Layout;
            }
            else if (position == 3) {
                view = list4Layout;
            }
            return view;
        }
    }

    /**
     * Bound from the layout's back control. It refreshes MainService's notification before
     * closing; if the service is not bound, the exception is dropped and finish() still runs.
     */
    public void backButtonClicked(View v) {
        try {
            mainService.refreshNotification();

        } catch (Exception e) {}
        finish();
    }

    /**
     * FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is required for the status and navigation bar colors to
     * take effect. A failure at any step skips the steps after it, and the background is set last.
     */
    public void applyWindowStyle(Activity activity) {
        try {
            Window window = activity.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            // Set the top status bar color.
            window.setStatusBarColor(activity.getResources().getColor(R.color.topStatusBarColorMax));
            // Set the bottom navigation bar color.
            window.setNavigationBarColor(activity.getResources().getColor(R.color.bottomNavColorMax));
            // Set custom background.
            window.setBackgroundDrawableResource(themeBackgrounds[backgroundIndex]);
        } catch (Exception exception) {}

    }

    /**
     * Appearance settings are applied before super.onCreate and setContentView so that the layout
     * inflates with the chosen theme, locale, font and text size. Each previous value starts equal
     * to its current one, so the applySettings call in the first onResume finds no change.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            // MODE_PRIVATE keeps this preferences file readable by this app only.
            preferences = getApplicationContext().getSharedPreferences("my_settings", MODE_PRIVATE);
            previousLanguage = language = preferences.getString("language", "system");
            previousAppFont = appFont = preferences.getInt("app_font", 0);
            previousAppTextSize = appTextSize = preferences.getInt("app_text_size", 100);
            previousTheme = theme = preferences.getInt("theme", 0);
            previousThemeColorLight = themeColorLight = preferences.getInt("theme_color_light", 0);
            previousThemeColorDark = themeColorDark = preferences.getInt("theme_color_dark", 0);
            previousDayStartTime = dayStartTime = preferences.getFloat("day_start_time", 8.0f);
            previousDayEndTime = dayEndTime = preferences.getFloat("day_end_time", 20.0f);
            previousAmoled = amoled = preferences.getBoolean("use_amoled_in_day_night_mode", false);

            // applyAutoTheme also returns the background to use; for example, a return of 1
            // selects the second entry of themeBackgrounds.
            backgroundIndex = MediaUtils.applyAutoTheme(this, theme, dayStartTime, dayEndTime, themeColorLight, themeColorDark, amoled);
            MediaUtils.setAppLocale(this, language);
            MediaUtils.applyFontStyle(this, appFont);
            MediaUtils.applyTextSizeStyle(this, appTextSize);
        } catch (Exception e) {}

        super.onCreate(savedInstanceState);
        // The content view must be set before the findViewById calls below, which otherwise return
        // null.
        setContentView(R.layout.activity_settings_lists_files);

        // Get layout views and objects
        rootLayout = findViewById(R.id.root);
        headerLayout = findViewById(R.id.header);
        layoutInflater = LayoutInflater.from(this);
        // Inflated with no parent because the ViewPager attaches each one in instantiateItem, and
        // a view can have only one parent.
        list1Layout = (LinearLayout) layoutInflater.inflate(R.layout.layout_settings_list1, null);
        list2Layout = (LinearLayout) layoutInflater.inflate(R.layout.layout_settings_list2_tracks, null);
        list3Layout = (LinearLayout) layoutInflater.inflate(R.layout.layout_settings_list3_tracks, null);
        list4Layout = (LinearLayout) layoutInflater.inflate(R.layout.layout_settings_list4, null);
        // The pager gets no adapter here; that happens in initSettingsViews once both services are
        // bound.
        viewPager = findViewById(R.id.viewpager);
    }

    // Bind to the service
    ServiceConnection mainServiceConnection = new ServiceConnection() {
        // Last link of the binding chain that starts in onResume; it runs after
        // preferencesServiceConnection has bound this service.
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
        try {
            // Cast the IBinder and get the MainService instance
            MainService.LocalBinder binder = (MainService.LocalBinder) service;
            mainService = binder.getService();
            mainServiceBound = true;
            // Registering routes playlist callbacks to this activity; onDestroy removes the
            // listener before unbinding.
            mainService.addListener(ActivitySettingsListsFiles.this);
        } catch (Exception e) {}
            // This call sits outside the try, so the pager is built even if the binder cast or the
            // listener registration failed.
            initSettingsViews();

            try {
                // getFilesListType gives a 1-based list number, so type 1 shows page 0; for
                // example, type 3 opens the third page at index 2. If the result lands on page 0,
                // the page does not change and onPageSelected does not fire.
                viewPager.setCurrentItem(mainService.getFilesListType() - 1);
            } catch (Exception e) {}
        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            // Only the flag is cleared; mainService keeps its last reference.
            mainServiceBound = false;
        }
    };

    /**
     * First link of the chain. The main service is bound from here rather than from onResume, so
     * its connection callback, which reads preferences, comes after preferencesService is
     * assigned.
     */
    ServiceConnection preferencesServiceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            try {
                // Cast the IBinder and get the PreferencesService instance
                PreferencesService.LocalBinder binder = (PreferencesService.LocalBinder) service;
                preferencesService = binder.getService();
                preferencesServiceBound = true;
            } catch (Exception e) {}
            // Start and bind the main service once the preferences are available.
            try {
                mainServiceIntent = new Intent(getApplicationContext(), MainService.class);
                // The service is started as well as bound, so its life does not depend on this
                // binding alone; BIND_AUTO_CREATE creates it if needed, and the callback arrives
                // later on the main thread.
                startForegroundService(mainServiceIntent);
                bindService(mainServiceIntent, mainServiceConnection, Service.BIND_AUTO_CREATE);
            } catch (Exception e) {}

        }


        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            // Only the flag is cleared; preferencesService keeps its last reference.
            preferencesServiceBound = false;
        }
    };

    /**
     * System back path; it refreshes the notification the same way backButtonClicked does before
     * the default back handling.
     */
    @Override
    public void onBackPressed() {
        try {
            mainService.refreshNotification();
        } catch (Exception e) {}
        super.onBackPressed();
    }

    @Override
    public void onStart() {
        super.onStart();

    }

    /**
     * setIntent makes later getIntent calls return this newest intent instead of the one that
     * started the activity.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        try {
            setIntent(intent);
        } catch (Exception e) {}
        super.onNewIntent(intent);
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onPause() {
        super.onPause();

    }

    /**
     * The chain starts only while MainService is unbound, so each resume before the first
     * connection starts and binds PreferencesService again. After MainService connects, later
     * resumes only run applySettings.
     */
    @Override
    public void onResume() {
        try {
            if (!mainServiceBound) {
                preferencesServiceIntent = new Intent(this, PreferencesService.class);
                startForegroundService(preferencesServiceIntent);
                bindService(preferencesServiceIntent, preferencesServiceConnection, Service.BIND_AUTO_CREATE);
            }
        } catch (Exception e) {}


        // This runs on every resume, including the first, where the onCreate snapshot matches and
        // nothing is rebuilt.
        applySettings();

        super.onResume();

    }

    /**
     * Unbinds MainService even if it has not connected yet, and PreferencesService on its own. The
     * listener is removed first, so the service stops calling back into this instance.
     */
    @Override
    public void onDestroy() {
        try {
            if (mainServiceBound) {
                mainService.removeListener(this);
            }
            // unbindService throws if this connection was never bound. The separate try blocks
            // keep that failure from skipping the preferences unbind below.
            unbindService(mainServiceConnection);
            mainServiceBound = false;
        } catch (Exception e) {}
        try {
            unbindService(preferencesServiceConnection);
            preferencesServiceBound = false;
        } catch (Exception e) {}
        super.onDestroy();
    }
    /**
     * A shuffle change reported by MainService closes this screen.
     */
    @Override
    public void onShuffleChanged(boolean isShuffle) {
        finish();
    }

    /**
     * No-op; this screen ignores repeat, sort and loop changes.
     */
    @Override
    public void onRepeatChanged(boolean isRepeat) {

    }

    @Override
    public void onSortChanged(String sortMode) {

    }

    @Override
    public void onLoopChanged(boolean isLooping) {

    }

    /**
     * Bound from the four tab views. setCurrentItem goes through onPageSelected when the page
     * actually changes, and that recolors the tabs.
     */
    public void tabLayoutClicked(View v) {

        try {
            if (v.getId() == R.id.tab_item_1) {
                viewPager.setCurrentItem(0);

            }
            else if (v.getId() == R.id.tab_item_2) {
                viewPager.setCurrentItem(1);

            }
            else if (v.getId() == R.id.tab_item_3) {
                viewPager.setCurrentItem(2);
            }
            else if (v.getId() == R.id.tab_item_4) {
                viewPager.setCurrentItem(3);
            }
        }
        catch (Exception e) {}

    }

    /**
     * Gives the tab for the current page the selected text color and background, gives the other
     * three the plain pair, and then calls requestChildFocus on that tab's parent with the
     * selected tab. It runs from onPageSelected.
     */
    public void updateTabColors() {

        try {
            TextView tabItem1 = (TextView) findViewById(R.id.tab_item_1);
            TextView tabItem2 = (TextView) findViewById(R.id.tab_item_2);
            TextView tabItem3 = (TextView) findViewById(R.id.tab_item_3);
            TextView tabItem4 = (TextView) findViewById(R.id.tab_item_4);

            if (viewPager.getCurrentItem() == 0) {
                tabItem1.setTextColor(getColor(R.color.tabLayoutSelectedTxtColor));
                tabItem2.setTextColor(getColor(R.color.tabLayoutTxtColor));
                tabItem3.setTextColor(getColor(R.color.tabLayoutTxtColor));
                tabItem4.setTextColor(getColor(R.color.tabLayoutTxtColor));

                tabItem1.setBackgroundResource(R.drawable.z_view_bk21);
                tabItem2.setBackgroundResource(R.drawable.z_view_bk22);
                tabItem3.setBackgroundResource(R.drawable.z_view_bk22);
                tabItem4.setBackgroundResource(R.drawable.z_view_bk22);

                // The same view is passed as both the child and the focused view.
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

        } catch (Exception e) {}
    }

    /**
     * Opens a chooser for the current page's first line. The stored value is marked before the
     * listener is attached, so pre-checking does not write it back; each later selection is saved
     * at once through setFirstLineText.
     */
    public void firstLineTextClicked(View v) {
        try {
            LinearLayout view = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.chooser_files_list_first_line_text, null);
            RadioGroup radioGroup = view.findViewById(R.id.radio_group);
            // The radio buttons sit at even child positions: "title" is child 0 and "filename" is
            // child 2. Any other stored value, including the empty string from an out-of-range
            // page, leaves nothing checked.
            if (getFirstLineText().equals("title")) {
                ((RadioButton) radioGroup.getChildAt(0)).setChecked(true);
            }
            else if (getFirstLineText().equals("filename")) {
                ((RadioButton) radioGroup.getChildAt(2)).setChecked(true);
            }
            radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    try {
                        if (checkedId == R.id.title) {
                            setFirstLineText("title");
                        }
                        else if (checkedId == R.id.file_name) {
                            setFirstLineText("filename");
                        }
                    } catch (Exception e) {}
                }
            });


        AlertDialog.Builder builder = new AlertDialog.Builder(ActivitySettingsListsFiles.this);
        builder.setView(view);
        builder.setCancelable(false);
        // OK only closes the dialog, because choices are already saved; setCancelable(false) makes
        // OK the only way to dismiss it.
        builder.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.cancel();

            }
        });
        builder.show();
        } catch (Exception e) {}
    }

    /**
     * Same pattern as firstLineTextClicked, with six choices for the second line.
     */
    public void secondLineTextClicked(View v) {
        try {
        LinearLayout view = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.chooser_files_list_second_line_text, null);
        RadioGroup radioGroup = view.findViewById(R.id.radio_group);

            // The child position is twice the choice's place in the list: "composer" is the fourth
            // choice, counting from 0 as 3, so it maps to child 6.
            if (getSecondLineText().equals("title")) {
                ((RadioButton) radioGroup.getChildAt(0)).setChecked(true);
            }
            else if (getSecondLineText().equals("filename")) {
                ((RadioButton) radioGroup.getChildAt(2)).setChecked(true);
            }
            else if (getSecondLineText().equals("artist")) {
                ((RadioButton) radioGroup.getChildAt(4)).setChecked(true);
            }
            else if (getSecondLineText().equals("composer")) {
                ((RadioButton) radioGroup.getChildAt(6)).setChecked(true);
            }
            else if (getSecondLineText().equals("album-artist")) {
                ((RadioButton) radioGroup.getChildAt(8)).setChecked(true);
            }
            else if (getSecondLineText().equals("album")) {
                ((RadioButton) radioGroup.getChildAt(10)).setChecked(true);
            }

            // An ID not matched below leaves the stored value unchanged.
            radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    try {
                        if (checkedId == R.id.title) {
                            setSecondLineText("title");
                        }
                        else if (checkedId == R.id.file_name) {
                            setSecondLineText("filename");
                        }
                        else if (checkedId == R.id.artist) {
                            setSecondLineText("artist");
                        }
                        else if (checkedId == R.id.composer) {
                            setSecondLineText("composer");
                        }
                        else if (checkedId == R.id.album_artist) {
                            setSecondLineText("album-artist");
                        }
                        else if (checkedId == R.id.album) {
                            setSecondLineText("album");
                        }
                    } catch (Exception e) {}
                }
            });
        AlertDialog.Builder builder = new AlertDialog.Builder(ActivitySettingsListsFiles.this);
        builder.setView(view);
        builder.setCancelable(false);
        builder.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.cancel();

            }
        });
        builder.show();
    } catch (Exception e) {}
    }

    /**
     * Same pattern with nine choices; unlike the other two choosers, this one has no "title"
     * option.
     */
    public void thirdLineTextClicked(View v) {
        try {
        LinearLayout view = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.chooser_files_list_third_line_text, null);
        RadioGroup radioGroup = view.findViewById(R.id.radio_group);
            // Choice k, counting from 0, is child 2k: "extension_duration" is choice 7, so it maps
            // to child 14.
            if (getThirdLineText().equals("filename")) {
                ((RadioButton) radioGroup.getChildAt(0)).setChecked(true);
            }
            else if (getThirdLineText().equals("artist")) {
                ((RadioButton) radioGroup.getChildAt(2)).setChecked(true);
            }
            else if (getThirdLineText().equals("composer")) {
                ((RadioButton) radioGroup.getChildAt(4)).setChecked(true);
            }
            else if (getThirdLineText().equals("album-artist")) {
                ((RadioButton) radioGroup.getChildAt(6)).setChecked(true);
            }
            else if (getThirdLineText().equals("album")) {
                ((RadioButton) radioGroup.getChildAt(8)).setChecked(true);
            }
            else if (getThirdLineText().equals("genre")) {
                ((RadioButton) radioGroup.getChildAt(10)).setChecked(true);
            }
            else if (getThirdLineText().equals("duration_year")) {
                ((RadioButton) radioGroup.getChildAt(12)).setChecked(true);
            }
            else if (getThirdLineText().equals("extension_duration")) {
                ((RadioButton) radioGroup.getChildAt(14)).setChecked(true);
            }
            else if (getThirdLineText().equals("extension_duration_year")) {
                ((RadioButton) radioGroup.getChildAt(16)).setChecked(true);
            }
            // Attached after the pre-check for the same reason as in firstLineTextClicked, so
            // opening the dialog does not rewrite the stored value.
            radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    try {
                        if (checkedId == R.id.file_name) {
                            setThirdLineText("filename");
                        }
                        else if (checkedId == R.id.artist) {
                            setThirdLineText("artist");
                        }
                        else if (checkedId == R.id.composer) {
                            setThirdLineText("composer");
                        }
                        else if (checkedId == R.id.album_artist) {
                            setThirdLineText("album-artist");
                        }
                        else if (checkedId == R.id.album) {
                            setThirdLineText("album");
                        }
                        else if (checkedId == R.id.genre) {
                            setThirdLineText("genre");
                        }
                        else if (checkedId == R.id.duration_year) {
                            setThirdLineText("duration_year");
                        }
                        else if (checkedId == R.id.extension_duration) {
                            setThirdLineText("extension_duration");
                        }
                        else if (checkedId == R.id.extension_duration_year) {
                            setThirdLineText("extension_duration_year");
                        }
                    } catch (Exception e) {}
                }
            });

        AlertDialog.Builder builder = new AlertDialog.Builder(ActivitySettingsListsFiles.this);
        builder.setView(view);
        builder.setCancelable(false);
        builder.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.cancel();

            }
        });
        builder.show();
    } catch (Exception e) {}
    }

    /**
     * Offers line limits of 1 to 3, hides the options the current page does not show, and saves
     * each selection at once.
     */
    public void maxLinesClicked(View v) {
        try {
            LinearLayout view = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.chooser_max_lines_three, null);
            RadioGroup radioGroup = view.findViewById(R.id.radio_group);
            try {
                // Children 2 and 3 are hidden on page 0, and children 4 and 5 are shown only on
                // page 2. With the buttons at even positions, page 0 offers one line, pages 1 and
                // 3 up to two, and page 2 up to three.
                radioGroup.getChildAt(2).setVisibility((viewPager.getCurrentItem()) == 0? View.GONE : View.VISIBLE);
                radioGroup.getChildAt(3).setVisibility((viewPager.getCurrentItem()) == 0? View.GONE : View.VISIBLE);
                radioGroup.getChildAt(4).setVisibility((viewPager.getCurrentItem()) == 2? View.VISIBLE : View.GONE);
                radioGroup.getChildAt(5).setVisibility((viewPager.getCurrentItem()) == 2? View.VISIBLE : View.GONE);
            } catch (Exception e) {}
            // A stored 3 gives child (3 - 1) * 2 = 4. A result of 0 gives -2, for which getChildAt
            // returns null; setChecked then throws into this inner catch, so the dialog still
            // opens with nothing checked.
            try {
                ((RadioButton) radioGroup.getChildAt((getMaxLines() - 1) * 2)).setChecked(true);
            } catch (Exception e) {}
            // Set after the pre-check, so the initial check does not call setMaxLines.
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
                    } catch (Exception e) {}
                }
            });
            AlertDialog.Builder builder = new AlertDialog.Builder(ActivitySettingsListsFiles.this);
            builder.setView(view);
            builder.setCancelable(false);
            builder.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    dialogInterface.cancel();

                }
            });
            builder.show();
        } catch (Exception e) {}
    }

    /**
     * Flips the current page's cached flag, stores it for list page index plus one, and sets the
     * checkbox to the new value. Setting the box explicitly makes it match the stored flag,
     * whatever the click itself did to it.
     */
    public void showIndexClicked(View v) {
        try {
            if (viewPager.getCurrentItem() == 0) {
                showIndexList1 = !showIndexList1;
                preferencesService.setFilesShowIndex(1, showIndexList1);
                ((CheckBox) list1Layout.findViewById(R.id.show_index_checkbox)).setChecked(showIndexList1);
            }
            else if (viewPager.getCurrentItem() == 1) {
                showIndexList2 = !showIndexList2;
                preferencesService.setFilesShowIndex(2, showIndexList2);
                ((CheckBox) list2Layout.findViewById(R.id.show_index_checkbox)).setChecked(showIndexList2);
            }
            else if (viewPager.getCurrentItem() == 2) {
                showIndexList3 = !showIndexList3;
                preferencesService.setFilesShowIndex(3, showIndexList3);
                ((CheckBox) list3Layout.findViewById(R.id.show_index_checkbox)).setChecked(showIndexList3);
            }
            else if (viewPager.getCurrentItem() == 3) {
                showIndexList4 = !showIndexList4;
                preferencesService.setFilesShowIndex(4, showIndexList4);

                ((CheckBox) list4Layout.findViewById(R.id.show_index_checkbox)).setChecked(showIndexList4);
            }
        } catch (Exception e) {}
    }

    /**
     * Same flip, store and sync pattern as showIndexClicked, for the image flag.
     */
    public void showImageClicked(View v) {
        try {
            if (viewPager.getCurrentItem() == 0) {
                showImageList1 = !showImageList1;
                preferencesService.setFilesShowImage(1, showImageList1);
                ((CheckBox) list1Layout.findViewById(R.id.show_image_checkbox)).setChecked(showImageList1);
            }
            else if (viewPager.getCurrentItem() == 1) {
                showImageList2 = !showImageList2;
                preferencesService.setFilesShowImage(2, showImageList2);
                ((CheckBox) list2Layout.findViewById(R.id.show_image_checkbox)).setChecked(showImageList2);
            }
            else if (viewPager.getCurrentItem() == 2) {
                showImageList3 = !showImageList3;
                preferencesService.setFilesShowImage(3, showImageList3);
                ((CheckBox) list3Layout.findViewById(R.id.show_image_checkbox)).setChecked(showImageList3);
            }
            else if (viewPager.getCurrentItem() == 3) {
                showImageList4 = !showImageList4;
                preferencesService.setFilesShowImage(4, showImageList4);

                ((CheckBox) list4Layout.findViewById(R.id.show_image_checkbox)).setChecked(showImageList4);
            }
        } catch (Exception e) {}
    }

    /**
     * Same flip, store and sync pattern, for whether the image is clickable.
     */
    public void imageClickableClicked(View v) {
        try {
            if (viewPager.getCurrentItem() == 0) {
                imageClickableList1 = !imageClickableList1;
                preferencesService.setFilesImageClickable(1, imageClickableList1);
                ((CheckBox) list1Layout.findViewById(R.id.image_clickable_checkbox)).setChecked(imageClickableList1);
            }
            else if (viewPager.getCurrentItem() == 1) {
                imageClickableList2 = !imageClickableList2;
                preferencesService.setFilesImageClickable(2, imageClickableList2);
                ((CheckBox) list2Layout.findViewById(R.id.image_clickable_checkbox)).setChecked(imageClickableList2);
            }
            else if (viewPager.getCurrentItem() == 2) {
                imageClickableList3 = !imageClickableList3;
                preferencesService.setFilesImageClickable(3, imageClickableList3);
                ((CheckBox) list3Layout.findViewById(R.id.image_clickable_checkbox)).setChecked(imageClickableList3);
            }
            else if (viewPager.getCurrentItem() == 3) {
                imageClickableList4 = !imageClickableList4;
                preferencesService.setFilesImageClickable(4, imageClickableList4);

                ((CheckBox) list4Layout.findViewById(R.id.image_clickable_checkbox)).setChecked(imageClickableList4);
            }
        } catch (Exception e) {}
    }

    /**
     * Same flip, store and sync pattern, for the extended-title flag.
     */
    public void extendedTitleClicked(View v) {

        try {
            if (viewPager.getCurrentItem() == 0) {
                extendedTitleList1 = !extendedTitleList1;
                preferencesService.setFilesExtendedTitle(1, extendedTitleList1);
                ((CheckBox) list1Layout.findViewById(R.id.extended_title_checkbox)).setChecked(extendedTitleList1);
            }
            else if (viewPager.getCurrentItem() == 1) {
                extendedTitleList2 = !extendedTitleList2;
                preferencesService.setFilesExtendedTitle(2, extendedTitleList2);
                ((CheckBox) list2Layout.findViewById(R.id.extended_title_checkbox)).setChecked(extendedTitleList2);
            }
            else if (viewPager.getCurrentItem() == 2) {
                extendedTitleList3 = !extendedTitleList3;
                preferencesService.setFilesExtendedTitle(3, extendedTitleList3);
                ((CheckBox) list3Layout.findViewById(R.id.extended_title_checkbox)).setChecked(extendedTitleList3);
            }
            else if (viewPager.getCurrentItem() == 3) {
                extendedTitleList4 = !extendedTitleList4;
                preferencesService.setFilesExtendedTitle(4, extendedTitleList4);
                ((CheckBox) list4Layout.findViewById(R.id.extended_title_checkbox)).setChecked(extendedTitleList4);
            }
        }
        catch(Exception e){}
    }

}
