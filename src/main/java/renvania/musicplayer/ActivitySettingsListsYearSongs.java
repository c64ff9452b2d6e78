/*
 * Lets the user choose, for each of four year-songs list layouts (small, medium and large list and
 * medium grid), which text appears on up to three lines, how many lines show, and whether an
 * index, an image, a clickable image and an extended title are used. onCreate reads the appearance
 * settings from shared preferences, applies them, and inflates one page layout per list style.
 * onResume starts and binds PreferencesService. Its connection callback then starts and binds
 * MainService, and that connection calls initViews, which loads the per-layout values into fields
 * and checkboxes and sets up the pager. Every click handler acts on the page currently shown and
 * writes through preferencesService with a 1-based index equal to the page number plus one.
 * checkSettingsChanged recreates the activity when an appearance setting changed while it was in
 * the background.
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
 * Suffixes 1 to 4 on the per-layout fields match preference index N and pager page N-1. Of the
 * PlaylistListener callbacks, only onShuffleChanged does anything here.
 */
public class ActivitySettingsListsYearSongs extends BaseActivity implements PlaylistListener {
    /**
     * Stays null until the main connection's onServiceConnected runs. Every use of it in this
     * class sits inside a try block, so calls made before the connection are silently skipped.
     */
    MainService mainService;
    /**
     * Set by the preferences connection. The getters below call it without a try block, so any
     * exception they raise reaches the chooser methods, which catch it and do not show their
     * dialog.
     */
    PreferencesService preferencesService;
    LinearLayout rootLayout;
    LinearLayout headerLayout;
    /**
     * Set only by the main service callbacks. It gates both the bind chain in onResume and the
     * listener removal in onDestroy.
     */
    boolean mainServiceBound = false;
    /**
     * Created only inside the preferences connection callback, so it stays null until that service
     * has connected.
     */
    Intent mainServiceIntent;
    /**
     * Rebuilt on every onResume that runs while the main service is still unbound.
     */
    Intent preferencesServiceIntent;
    /**
     * Written by initViews and setMaxLines. getMaxLines reads the preference service directly
     * rather than these fields.
     */
    int maxLines1, maxLines2, maxLines3, maxLines4;
    String firstLineText1, firstLineText2, firstLineText3, firstLineText4;
    String secondLineText1, secondLineText2, secondLineText3, secondLineText4;
    String thirdLineText1, thirdLineText2, thirdLineText3, thirdLineText4;
    /**
     * initViews loads all four values of each flag group but sets checkboxes only for some pages.
     * Show index is set on all four, show image and image clickable on pages 1 and 2, and extended
     * title on pages 1 to 3.
     */
    boolean showIndexList1, showIndexList2, showIndexList3, showIndexList4;
    boolean showImageList1, showImageList2, showImageList3, showImageList4;
    boolean imageClickableList1, imageClickableList2, imageClickableList3, imageClickableList4;
    boolean extendedTitleList1, extendedTitleList2, extendedTitleList3, extendedTitleList4;
    /**
     * Each layout is inflated once in onCreate and handed to the pager as the page view itself, so
     * page state survives swiping between tabs.
     */
    LinearLayout layoutList1, layoutList2, layoutList3, layoutList4;
    SharedPreferences sharedPreferences;
    /**
     * The last* copies hold the values this instance was created with. checkSettingsChanged
     * compares against them to decide whether to recreate. backgroundIndex comes from
     * applyAutoTheme and indexes backgroundDrawables.
     */
    int theme = 0, lastTheme = 0, backgroundIndex = 0, themeColorLight = 0, lastThemeColorLight = 0, themeColorDark = 0, lastThemeColorDark = 0;
    /**
     * Compared with equals in checkSettingsChanged, which relies on the "system" default keeping
     * it non-null.
     */
    String language, lastLanguage;
    int appFont, lastAppFont;
    int appTextSize, lastAppTextSize;
    float dayStartTime, lastDayStartTime, dayEndTime, lastDayEndTime;
    boolean useAmoled, lastUseAmoled;
    LayoutInflater layoutInflater;
    ViewPager viewPager;
    TabPagerAdapter pagerAdapter;
    boolean preferencesServiceBound = false;
    /**
     * Three entries, so backgroundIndex must be 0, 1 or 2. Any other value throws inside
     * applyWindowStyle, which catches it and leaves the window background unchanged.
     */
    int[] backgroundDrawables = {R.drawable.z_bk_1, R.drawable.z_bk_2, R.drawable.z_bk_3};
    /**
     * Runs after the preferences connection has bound this service, so preferencesService is
     * normally set by the time initViews is called from here.
     */
    ServiceConnection mainServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            // If the binder is not a MainService.LocalBinder, the cast fails and the exception is
            // swallowed. mainServiceBound then stays false and no listener is registered.
            try {
                MainService.LocalBinder binder = (MainService.LocalBinder) service;
                mainService = binder.getService();
                mainServiceBound = true;
                // Registration lets the service call onShuffleChanged, which closes this screen.
                mainService.addListener(ActivitySettingsListsYearSongs.this);
            } catch (Exception e) {
            }
            // Runs even when the binding steps above failed, because the views depend only on
            // preferencesService.
            initViews();
            try {
                // The stored list type is treated as a 1-based page number; a result of
                // 3 opens page index 2. If mainService is null, the resulting exception is
                // swallowed and the pager stays on its first page.
                viewPager.setCurrentItem(mainService.getYearSongsListType()-1);
            } catch (Exception e) {
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            // Only the flag is cleared. The mainService reference is kept, so later calls still go
            // to the old object.
            mainServiceBound = false;
        }
    };
    /**
     * First link of the bind chain started in onResume. Its callback starts and binds the main
     * service.
     */
    ServiceConnection preferencesServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            // A failed cast here leaves preferencesService null. initViews then throws on its
            // first read, skips the whole settings block, and still builds the pager.
            try {
                PreferencesService.LocalBinder binder = (PreferencesService.LocalBinder) service;
                preferencesService = binder.getService();
                preferencesServiceBound = true;
            } catch (Exception e) {
            }
            // The main service is started and bound once the preferences service is connected
            try {
                mainServiceIntent = new Intent(getApplicationContext(), MainService.class);
                // Starting the service, and not only binding it, keeps it running on its own
                // lifecycle instead of ending when this activity unbinds.
                startForegroundService(mainServiceIntent);
                // BIND_AUTO_CREATE creates the service if it is not already running when the bind
                // is made.
                bindService(mainServiceIntent, mainServiceConnection, Context.BIND_AUTO_CREATE);
            } catch (Exception e) {
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            // Only the flag is cleared. The preferencesService reference stays as it was.
            preferencesServiceBound = false;
        }
    };

    /**
     * The appearance settings are read and applied before super.onCreate and setContentView, so
     * whatever these helpers set on the activity is in place before the layout is inflated.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            // Defaults used when a key is absent: "system" language, font 0, text size 100, theme
            // and colors 0, day window 8 to 20, AMOLED off.
            sharedPreferences = getApplicationContext().getSharedPreferences("my_settings", Context.MODE_PRIVATE);
            language = sharedPreferences.getString("language", "system");
            // Each last* copy starts equal to the value read, so checkSettingsChanged does not
            // recreate on the first resume unless the settings changed in between.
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
            dayStartTime = sharedPreferences.getFloat("day_start_time", 8);
            lastDayStartTime = dayStartTime;
            dayEndTime = sharedPreferences.getFloat("day_end_time", 20);
            lastDayEndTime = dayEndTime;
            useAmoled = sharedPreferences.getBoolean("use_amoled_in_day_night_mode", false);
            lastUseAmoled = useAmoled;
            // The returned index is kept for applyWindowStyle. If this or any earlier read throws,
            // the remaining steps in this try block are skipped and backgroundIndex stays 0.
            backgroundIndex = MediaUtils.applyAutoTheme(this, theme, dayStartTime, dayEndTime, themeColorLight, themeColorDark, useAmoled);
            MediaUtils.setAppLocale(this, language);
            MediaUtils.applyFontStyle(this, appFont);
            MediaUtils.applyTextSizeStyle(this, appTextSize);
        } catch (Exception e) {
        }
        // Runs after the try block, so the activity is still created even if applying the settings
        // failed.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings_lists_year_songs);
        rootLayout = findViewById(R.id.root);
        headerLayout = findViewById(R.id.header);
        layoutInflater = LayoutInflater.from(this);
        // A null parent is needed because these views are later added to the pager by the adapter.
        // A view that already has a parent cannot be added to another one.
        layoutList1 = (LinearLayout) layoutInflater.inflate(R.layout.layout_settings_list1, null);
        layoutList2 = (LinearLayout) layoutInflater.inflate(R.layout.layout_settings_list2_tracks, null);
        layoutList3 = (LinearLayout) layoutInflater.inflate(R.layout.layout_settings_list3_tracks, null);
        layoutList4 = (LinearLayout) layoutInflater.inflate(R.layout.layout_settings_list4, null);
        // The adapter is not attached here. That waits for initViews, so the pager shows nothing
        // until both services have connected.
        viewPager = findViewById(R.id.viewpager);
    }

    /**
     * Called only from the main service connection. Each call creates a fresh adapter and
     * registers one more page change listener on the same pager.
     */
    public void initViews() {
        try {
            // Any exception from a read or a checkbox lookup skips the rest of this block, but the
            // pager setup after the catch still runs.
            firstLineText1 = preferencesService.getYearSongsFirstLineText(1);
            firstLineText2 = preferencesService.getYearSongsFirstLineText(2);
            firstLineText3 = preferencesService.getYearSongsFirstLineText(3);
            firstLineText4 = preferencesService.getYearSongsFirstLineText(4);
            secondLineText1 = preferencesService.getYearSongsSecondLineText(1);
            secondLineText2 = preferencesService.getYearSongsSecondLineText(2);
            secondLineText3 = preferencesService.getYearSongsSecondLineText(3);
            secondLineText4 = preferencesService.getYearSongsSecondLineText(4);
            thirdLineText1 = preferencesService.getYearSongsThirdLineText(1);
            thirdLineText2 = preferencesService.getYearSongsThirdLineText(2);
            thirdLineText3 = preferencesService.getYearSongsThirdLineText(3);
            thirdLineText4 = preferencesService.getYearSongsThirdLineText(4);
            maxLines1 = preferencesService.getYearSongsMaxLines(1);
            maxLines2 = preferencesService.getYearSongsMaxLines(2);
            maxLines3 = preferencesService.getYearSongsMaxLines(3);
            maxLines4 = preferencesService.getYearSongsMaxLines(4);
            showIndexList1 = preferencesService.isYearSongsShowIndex(1);
            showIndexList2 = preferencesService.isYearSongsShowIndex(2);
            showIndexList3 = preferencesService.isYearSongsShowIndex(3);
            showIndexList4 = preferencesService.isYearSongsShowIndex(4);
            showImageList1 = preferencesService.isYearSongsShowImage(1);
            showImageList2 = preferencesService.isYearSongsShowImage(2);
            showImageList3 = preferencesService.isYearSongsShowImage(3);
            showImageList4 = preferencesService.isYearSongsShowImage(4);
            imageClickableList1 = preferencesService.isYearSongsImageClickable(1);
            imageClickableList2 = preferencesService.isYearSongsImageClickable(2);
            imageClickableList3 = preferencesService.isYearSongsImageClickable(3);
            imageClickableList4 = preferencesService.isYearSongsImageClickable(4);
            extendedTitleList1 = preferencesService.isYearSongsExtendedTitle(1);
            extendedTitleList2 = preferencesService.isYearSongsExtendedTitle(2);
            extendedTitleList3 = preferencesService.isYearSongsExtendedTitle(3);
            extendedTitleList4 = preferencesService.isYearSongsExtendedTitle(4);
            ((CheckBox) layoutList1.findViewById(R.id.show_index_checkbox)).setChecked(showIndexList1);
            ((CheckBox) layoutList2.findViewById(R.id.show_index_checkbox)).setChecked(showIndexList2);
            ((CheckBox) layoutList3.findViewById(R.id.show_index_checkbox)).setChecked(showIndexList3);
            ((CheckBox) layoutList4.findViewById(R.id.show_index_checkbox)).setChecked(showIndexList4);
            ((CheckBox) layoutList2.findViewById(R.id.show_image_checkbox)).setChecked(showImageList2);
            ((CheckBox) layoutList3.findViewById(R.id.show_image_checkbox)).setChecked(showImageList3);
            ((CheckBox) layoutList2.findViewById(R.id.image_clickable_checkbox)).setChecked(imageClickableList2);
            ((CheckBox) layoutList3.findViewById(R.id.image_clickable_checkbox)).setChecked(imageClickableList3);
            ((CheckBox) layoutList2.findViewById(R.id.extended_title_checkbox)).setChecked(extendedTitleList2);
            ((CheckBox) layoutList3.findViewById(R.id.extended_title_checkbox)).setChecked(extendedTitleList3);
            ((CheckBox) layoutList4.findViewById(R.id.extended_title_checkbox)).setChecked(extendedTitleList4);
        } catch (Exception e) {
        }
        // The count of 4 must match the four cases in getPageView. A fifth position would return
        // null and fail in addView.
        pagerAdapter = new TabPagerAdapter(4, new String[]{getString(R.string.small_list), getString(R.string.medium_list), getString(R.string.large_list), getString(R.string.medium_grid)});
        viewPager.setAdapter(pagerAdapter);
        // Only onPageSelected does work: it recolors the tab strip. The scroll callbacks are left
        // empty.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {
            }

            @Override
            public void onPageScrollStateChanged(int i) {
            }

            @Override
            public void onPageSelected(int i) {
                // Because this is the only caller of updateTabHighlight, opening on page 0 fires
                // no selection change, and the tabs keep their inflated look until the page
                // changes.
                updateTabHighlight();
            }
        });
        try {
            // A limit of 4 covers the three pages beside any selected one. All four pages stay
            // attached, so destroyItem is not reached during normal swiping.
            viewPager.setOffscreenPageLimit(4);
        } catch (Exception e) {
        }
    }

    /**
     * Hands out the pre-inflated layouts as page views instead of creating new ones. The page view
     * itself serves as the key object.
     */
    public class TabPagerAdapter extends PagerAdapter {
        int count;
        String[] titles;

        public TabPagerAdapter(int count, String[] titles) {
            this.count = count;
            this.titles = titles;
        }

        @Override
        public int getCount() {
            return count;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Works because instantiateItem returns the view itself as the key.
            return view == (View) object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removing the view frees it from the pager, so a later instantiateItem for the same
            // position can add it again without a parent conflict.
            View view = (View) object;
            ((ViewPager) container).removeView(view);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Position 2, for example, returns layoutList3.
            View page = getPageView(position);
            ((ViewPager) container).addView(page, 0);
            return page;
        }

        /**
         * Returns null for positions outside 0 to 3.
         */
        public View getPageView(int position) {
            if (position == 0)
                return layoutList1;
            else if (position == 1)
                return layoutList2;
            else if (position == 2)
                return layoutList3;
            else if (position == 3)
                return layoutList4;
            else
                return null;
        }
    }

    /**
     * The tab id selects the page. The page change listener then updates the highlight, but only
     * when the page actually changes.
     */
    public void tabLayoutClicked(View view) {
        try {
            if (view.getId() == R.id.tab_item_1)
                viewPager.setCurrentItem(0);
            else if (view.getId() == R.id.tab_item_2)
                viewPager.setCurrentItem(1);
            else if (view.getId() == R.id.tab_item_3)
                viewPager.setCurrentItem(2);
            else if (view.getId() == R.id.tab_item_4)
                viewPager.setCurrentItem(3);
        } catch (Exception e) {
        }
    }

    /**
     * Only the selected tab is recolored and given the selected background. The other three get
     * the normal pair, so exactly one tab looks active after each page change.
     */
    public void updateTabHighlight() {
        try {
            TextView tab1 = findViewById(R.id.tab_item_1);
            TextView tab2 = findViewById(R.id.tab_item_2);
            TextView tab3 = findViewById(R.id.tab_item_3);
            TextView tab4 = findViewById(R.id.tab_item_4);
            // The four branches differ only in which tab is treated as selected.
            if (viewPager.getCurrentItem() == 0) {
                tab1.setTextColor(getColor(R.color.tabLayoutSelectedTxtColor));
                tab2.setTextColor(getColor(R.color.tabLayoutTxtColor));
                tab3.setTextColor(getColor(R.color.tabLayoutTxtColor));
                tab4.setTextColor(getColor(R.color.tabLayoutTxtColor));
                tab1.setBackgroundResource(R.drawable.z_view_bk21);
                tab2.setBackgroundResource(R.drawable.z_view_bk22);
                tab3.setBackgroundResource(R.drawable.z_view_bk22);
                tab4.setBackgroundResource(R.drawable.z_view_bk22);
                // Asks the tab's parent to treat the selected tab as its focused child, so a
                // scrolling parent can bring it into view.
                tab1.getParent().requestChildFocus(tab1, tab1);
            } else if (viewPager.getCurrentItem() == 1) {
                tab2.setTextColor(getColor(R.color.tabLayoutSelectedTxtColor));
                tab1.setTextColor(getColor(R.color.tabLayoutTxtColor));
                tab3.setTextColor(getColor(R.color.tabLayoutTxtColor));
                tab4.setTextColor(getColor(R.color.tabLayoutTxtColor));
                tab2.setBackgroundResource(R.drawable.z_view_bk21);
                tab1.setBackgroundResource(R.drawable.z_view_bk22);
                tab3.setBackgroundResource(R.drawable.z_view_bk22);
                tab4.setBackgroundResource(R.drawable.z_view_bk22);
                tab2.getParent().requestChildFocus(tab2, tab2);
            } else if (viewPager.getCurrentItem() == 2) {
                tab3.setTextColor(getColor(R.color.tabLayoutSelectedTxtColor));
                tab1.setTextColor(getColor(R.color.tabLayoutTxtColor));
                tab2.setTextColor(getColor(R.color.tabLayoutTxtColor));
                tab4.setTextColor(getColor(R.color.tabLayoutTxtColor));
                tab3.setBackgroundResource(R.drawable.z_view_bk21);
                tab1.setBackgroundResource(R.drawable.z_view_bk22);
                tab2.setBackgroundResource(R.drawable.z_view_bk22);
                tab4.setBackgroundResource(R.drawable.z_view_bk22);
                tab3.getParent().requestChildFocus(tab3, tab3);
            } else if (viewPager.getCurrentItem() == 3) {
                tab4.setTextColor(getColor(R.color.tabLayoutSelectedTxtColor));
                tab1.setTextColor(getColor(R.color.tabLayoutTxtColor));
                tab2.setTextColor(getColor(R.color.tabLayoutTxtColor));
                tab3.setTextColor(getColor(R.color.tabLayoutTxtColor));
                tab4.setBackgroundResource(R.drawable.z_view_bk21);
                tab1.setBackgroundResource(R.drawable.z_view_bk22);
                tab2.setBackgroundResource(R.drawable.z_view_bk22);
                tab3.setBackgroundResource(R.drawable.z_view_bk22);
                tab4.getParent().requestChildFocus(tab4, tab4);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Flips the flag for the page shown, stores it under that page's index, then syncs the
     * checkbox. For example, on page 2 it flips extendedTitleList3 and writes index 3.
     */
    public void extendedTitleClicked(View view) {
        try {
            // The field and preference are written before the checkbox lookup. If the lookup
            // fails, the stored value has already changed and the exception is swallowed.
            if (viewPager.getCurrentItem() == 0) {
                extendedTitleList1 = !extendedTitleList1;
                preferencesService.setYearSongsExtendedTitle(1, extendedTitleList1);
                ((CheckBox) layoutList1.findViewById(R.id.extended_title_checkbox)).setChecked(extendedTitleList1);
            } else if (viewPager.getCurrentItem() == 1) {
                extendedTitleList2 = !extendedTitleList2;
                preferencesService.setYearSongsExtendedTitle(2, extendedTitleList2);
                ((CheckBox) layoutList2.findViewById(R.id.extended_title_checkbox)).setChecked(extendedTitleList2);
            } else if (viewPager.getCurrentItem() == 2) {
                extendedTitleList3 = !extendedTitleList3;
                preferencesService.setYearSongsExtendedTitle(3, extendedTitleList3);
                ((CheckBox) layoutList3.findViewById(R.id.extended_title_checkbox)).setChecked(extendedTitleList3);
            } else if (viewPager.getCurrentItem() == 3) {
                extendedTitleList4 = !extendedTitleList4;
                preferencesService.setYearSongsExtendedTitle(4, extendedTitleList4);
                ((CheckBox) layoutList4.findViewById(R.id.extended_title_checkbox)).setChecked(extendedTitleList4);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Same toggle, persist and sync order as extendedTitleClicked, applied to the show index
     * option.
     */
    public void showIndexClicked(View view) {
        try {
            if (viewPager.getCurrentItem() == 0) {
                showIndexList1 = !showIndexList1;
                preferencesService.setYearSongsShowIndex(1, showIndexList1);
                ((CheckBox) layoutList1.findViewById(R.id.show_index_checkbox)).setChecked(showIndexList1);
            } else if (viewPager.getCurrentItem() == 1) {
                showIndexList2 = !showIndexList2;
                preferencesService.setYearSongsShowIndex(2, showIndexList2);
                ((CheckBox) layoutList2.findViewById(R.id.show_index_checkbox)).setChecked(showIndexList2);
            } else if (viewPager.getCurrentItem() == 2) {
                showIndexList3 = !showIndexList3;
                preferencesService.setYearSongsShowIndex(3, showIndexList3);
                ((CheckBox) layoutList3.findViewById(R.id.show_index_checkbox)).setChecked(showIndexList3);
            } else if (viewPager.getCurrentItem() == 3) {
                showIndexList4 = !showIndexList4;
                preferencesService.setYearSongsShowIndex(4, showIndexList4);
                ((CheckBox) layoutList4.findViewById(R.id.show_index_checkbox)).setChecked(showIndexList4);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Same pattern for the show image option. initViews sets this checkbox only on pages 1 and 2.
     */
    public void showImageClicked(View view) {
        try {
            if (viewPager.getCurrentItem() == 0) {
                showImageList1 = !showImageList1;
                preferencesService.setYearSongsShowImage(1, showImageList1);
                ((CheckBox) layoutList1.findViewById(R.id.show_image_checkbox)).setChecked(showImageList1);
            } else if (viewPager.getCurrentItem() == 1) {
                showImageList2 = !showImageList2;
                preferencesService.setYearSongsShowImage(2, showImageList2);
                ((CheckBox) layoutList2.findViewById(R.id.show_image_checkbox)).setChecked(showImageList2);
            } else if (viewPager.getCurrentItem() == 2) {
                showImageList3 = !showImageList3;
                preferencesService.setYearSongsShowImage(3, showImageList3);
                ((CheckBox) layoutList3.findViewById(R.id.show_image_checkbox)).setChecked(showImageList3);
            } else if (viewPager.getCurrentItem() == 3) {
                showImageList4 = !showImageList4;
                preferencesService.setYearSongsShowImage(4, showImageList4);
                ((CheckBox) layoutList4.findViewById(R.id.show_image_checkbox)).setChecked(showImageList4);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Same pattern for the clickable image option. Page N-1 writes preference index N.
     */
    public void imageClickableClicked(View view) {
        try {
            if (viewPager.getCurrentItem() == 0) {
                imageClickableList1 = !imageClickableList1;
                preferencesService.setYearSongsImageClickable(1, imageClickableList1);
                ((CheckBox) layoutList1.findViewById(R.id.image_clickable_checkbox)).setChecked(imageClickableList1);
            } else if (viewPager.getCurrentItem() == 1) {
                imageClickableList2 = !imageClickableList2;
                preferencesService.setYearSongsImageClickable(2, imageClickableList2);
                ((CheckBox) layoutList2.findViewById(R.id.image_clickable_checkbox)).setChecked(imageClickableList2);
            } else if (viewPager.getCurrentItem() == 2) {
                imageClickableList3 = !imageClickableList3;
                preferencesService.setYearSongsImageClickable(3, imageClickableList3);
                ((CheckBox) layoutList3.findViewById(R.id.image_clickable_checkbox)).setChecked(imageClickableList3);
            } else if (viewPager.getCurrentItem() == 3) {
                imageClickableList4 = !imageClickableList4;
                preferencesService.setYearSongsImageClickable(4, imageClickableList4);
                ((CheckBox) layoutList4.findViewById(R.id.image_clickable_checkbox)).setChecked(imageClickableList4);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Reads the stored value for the page shown, not the cached field. A page outside 0 to 3 falls
     * through to the empty string.
     */
    public String getFirstLineText() {
        if (viewPager.getCurrentItem() == 0)
            return preferencesService.getYearSongsFirstLineText(1);
        else if (viewPager.getCurrentItem() == 1)
            return preferencesService.getYearSongsFirstLineText(2);
        else if (viewPager.getCurrentItem() == 2)
            return preferencesService.getYearSongsFirstLineText(3);
        else if (viewPager.getCurrentItem() == 3)
            return preferencesService.getYearSongsFirstLineText(4);
        // An empty result matches no option, so the chooser opens with nothing checked.
        return "";
    }

    public String getSecondLineText() {
        if (viewPager.getCurrentItem() == 0)
            return preferencesService.getYearSongsSecondLineText(1);
        else if (viewPager.getCurrentItem() == 1)
            return preferencesService.getYearSongsSecondLineText(2);
        else if (viewPager.getCurrentItem() == 2)
            return preferencesService.getYearSongsSecondLineText(3);
        else if (viewPager.getCurrentItem() == 3)
            return preferencesService.getYearSongsSecondLineText(4);
        return "";
    }

    public String getThirdLineText() {
        if (viewPager.getCurrentItem() == 0)
            return preferencesService.getYearSongsThirdLineText(1);
        else if (viewPager.getCurrentItem() == 1)
            return preferencesService.getYearSongsThirdLineText(2);
        else if (viewPager.getCurrentItem() == 2)
            return preferencesService.getYearSongsThirdLineText(3);
        else if (viewPager.getCurrentItem() == 3)
            return preferencesService.getYearSongsThirdLineText(4);
        return "";
    }

    /**
     * Returns 0 for a page outside 0 to 3. maxLinesClicked then computes child index -2, gets null
     * back, and its guarded setChecked call throws and is caught.
     */
    public int getMaxLines() {
        if (viewPager.getCurrentItem() == 0)
            return preferencesService.getYearSongsMaxLines(1);
        else if (viewPager.getCurrentItem() == 1)
            return preferencesService.getYearSongsMaxLines(2);
        else if (viewPager.getCurrentItem() == 2)
            return preferencesService.getYearSongsMaxLines(3);
        else if (viewPager.getCurrentItem() == 3)
            return preferencesService.getYearSongsMaxLines(4);
        return 0;
    }

    /**
     * Updates the cached field and then the preference for the page shown. The getters never read
     * the cached fields.
     */
    public void setFirstLineText(String text) {
        try {
            if (viewPager.getCurrentItem() == 0) {
                firstLineText1 = text;
                preferencesService.setYearSongsFirstLineText(1, text);
            } else if (viewPager.getCurrentItem() == 1) {
                firstLineText2 = text;
                preferencesService.setYearSongsFirstLineText(2, text);
            } else if (viewPager.getCurrentItem() == 2) {
                firstLineText3 = text;
                preferencesService.setYearSongsFirstLineText(3, text);
            } else if (viewPager.getCurrentItem() == 3) {
                firstLineText4 = text;
                preferencesService.setYearSongsFirstLineText(4, text);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Same page-to-index mapping as setFirstLineText, for the second line.
     */
    public void setSecondLineText(String text) {
        try {
            if (viewPager.getCurrentItem() == 0) {
                secondLineText1 = text;
                preferencesService.setYearSongsSecondLineText(1, text);
            } else if (viewPager.getCurrentItem() == 1) {
                secondLineText2 = text;
                preferencesService.setYearSongsSecondLineText(2, text);
            } else if (viewPager.getCurrentItem() == 2) {
                secondLineText3 = text;
                preferencesService.setYearSongsSecondLineText(3, text);
            } else if (viewPager.getCurrentItem() == 3) {
                secondLineText4 = text;
                preferencesService.setYearSongsSecondLineText(4, text);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Same mapping for the third line. Page 3 writes preference index 4.
     */
    public void setThirdLineText(String text) {
        try {
            if (viewPager.getCurrentItem() == 0) {
                thirdLineText1 = text;
                preferencesService.setYearSongsThirdLineText(1, text);
            } else if (viewPager.getCurrentItem() == 1) {
                thirdLineText2 = text;
                preferencesService.setYearSongsThirdLineText(2, text);
            } else if (viewPager.getCurrentItem() == 2) {
                thirdLineText3 = text;
                preferencesService.setYearSongsThirdLineText(3, text);
            } else if (viewPager.getCurrentItem() == 3) {
                thirdLineText4 = text;
                preferencesService.setYearSongsThirdLineText(4, text);
            }
        } catch (Exception e) {
        }
    }

    /**
     * The value comes from maxLinesClicked, which only passes 1, 2 or 3. This method does not
     * check the range itself.
     */
    public void setMaxLines(int lines) {
        try {
            if (viewPager.getCurrentItem() == 0) {
                maxLines1 = lines;
                preferencesService.setYearSongsMaxLines(1, lines);
            } else if (viewPager.getCurrentItem() == 1) {
                maxLines2 = lines;
                preferencesService.setYearSongsMaxLines(2, lines);
            } else if (viewPager.getCurrentItem() == 2) {
                maxLines3 = lines;
                preferencesService.setYearSongsMaxLines(3, lines);
            } else if (viewPager.getCurrentItem() == 3) {
                maxLines4 = lines;
                preferencesService.setYearSongsMaxLines(4, lines);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Rereads the appearance settings, reapplies the window style, and compares each value with
     * its last* copy. For example, a text size changed from 100 to 120 elsewhere no longer matches
     * lastAppTextSize and triggers a recreate.
     */
    public void checkSettingsChanged() {
        try {
            theme = sharedPreferences.getInt("theme", 0);
            themeColorLight = sharedPreferences.getInt("theme_color_light", 0);
            themeColorDark = sharedPreferences.getInt("theme_color_dark", 0);
            language = sharedPreferences.getString("language", "system");
            appFont = sharedPreferences.getInt("app_font", 0);
            appTextSize = sharedPreferences.getInt("app_text_size", 100);
            dayStartTime = sharedPreferences.getFloat("day_start_time", 8);
            dayEndTime = sharedPreferences.getFloat("day_end_time", 20);
            useAmoled = sharedPreferences.getBoolean("use_amoled_in_day_night_mode", false);
            // Runs on every resume, whether or not anything changed. backgroundIndex is not
            // recomputed here, so the background from the last onCreate is used.
            applyWindowStyle(this);
            // Day start and end times are compared as exact floats, so any stored change at all
            // counts as different.
            if (lastTheme != theme || lastThemeColorLight != themeColorLight || lastAppFont != appFont || !lastLanguage.equals(language) || lastThemeColorDark != themeColorDark || lastDayStartTime != dayStartTime || lastAppTextSize != appTextSize || lastDayEndTime != dayEndTime || lastUseAmoled != useAmoled) {
                lastTheme = theme;
                lastThemeColorLight = themeColorLight;
                lastThemeColorDark = themeColorDark;
                lastDayStartTime = dayStartTime;
                lastDayEndTime = dayEndTime;
                lastUseAmoled = useAmoled;
                lastAppFont = appFont;
                lastLanguage = language;
                lastAppTextSize = appTextSize;
                // The recreated instance rereads every setting in its own onCreate. The last*
                // updates above matter only if this instance keeps running first.
                recreate();
            }
        } catch (Exception e) {
        }
    }

    /**
     * FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is needed for the status and navigation bar colors to take
     * effect. The background drawable is chosen by backgroundIndex.
     */
    public void applyWindowStyle(Activity activity) {
        try {
            Window window = activity.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(activity.getResources().getColor(R.color.topStatusBarColorMax));
            window.setNavigationBarColor(activity.getResources().getColor(R.color.bottomNavColorMax));
            // An index outside 0 to 2 throws here, after the bar colors have already been applied.
            window.setBackgroundDrawableResource(backgroundDrawables[backgroundIndex]);
        } catch (Exception e) {
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * The dialog preselects the stored choice, saves each new selection at once, and can only be
     * closed with OK. Radio buttons sit at even child positions, as in the other choosers.
     */
    public void firstLineTextClicked(View view) {
        try {
            LinearLayout linearLayout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.chooser_songs_list_first_line_text, null);
            RadioGroup radioGroup = linearLayout.findViewById(R.id.radio_group);
            // A null stored value makes equals throw, and the outer catch means no dialog is
            // shown.
            if (getFirstLineText().equals("title")) {
                ((RadioButton) radioGroup.getChildAt(0)).setChecked(true);
            } else if (getFirstLineText().equals("filename")) {
                ((RadioButton) radioGroup.getChildAt(2)).setChecked(true);
            }
            // The listener is attached after the preselection, so checking the stored value does
            // not write it back.
            radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    try {
                        if (checkedId == R.id.title) {
                            setFirstLineText("title");
                        } else if (checkedId == R.id.file_name) {
                            setFirstLineText("filename");
                        }
                    } catch (Exception e) {
                    }
                }
            });
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setView(linearLayout);
            // With cancel disabled, back and outside taps do nothing, and OK is the only way to
            // close.
            builder.setCancelable(false);
            builder.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    // The choice was already saved by the radio listener, so closing only
                    // dismisses the dialog.
                    dialogInterface.cancel();
                }
            });
            builder.show();
        } catch (Exception e) {
        }
    }

    /**
     * This chooser has six options at child positions 0 to 10. The stored strings match the ones
     * the listener writes, so reopening shows the last pick.
     */
    public void secondLineTextClicked(View view) {
        try {
            LinearLayout linearLayout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.chooser_songs_list_second_line_text, null);
            RadioGroup radioGroup = linearLayout.findViewById(R.id.radio_group);
            if (getSecondLineText().equals("title")) {
                ((RadioButton) radioGroup.getChildAt(0)).setChecked(true);
            } else if (getSecondLineText().equals("filename")) {
                ((RadioButton) radioGroup.getChildAt(2)).setChecked(true);
            } else if (getSecondLineText().equals("artist")) {
                ((RadioButton) radioGroup.getChildAt(4)).setChecked(true);
            } else if (getSecondLineText().equals("composer")) {
                ((RadioButton) radioGroup.getChildAt(6)).setChecked(true);
            } else if (getSecondLineText().equals("album-artist")) {
                ((RadioButton) radioGroup.getChildAt(8)).setChecked(true);
            } else if (getSecondLineText().equals("album")) {
                ((RadioButton) radioGroup.getChildAt(10)).setChecked(true);
            }
            // Each radio id maps to the same string the preselection above compares against.
            // Adding an option means changing both places.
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
                    } catch (Exception e) {
                    }
                }
            });
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setView(linearLayout);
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
     * The third line offers no title option, so filename starts at position 0 here instead of 0
     * with title first. Nine options fill positions 0 to 16.
     */
    public void thirdLineTextClicked(View view) {
        try {
            LinearLayout linearLayout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.chooser_songs_list_third_line_text, null);
            RadioGroup radioGroup = linearLayout.findViewById(R.id.radio_group);
            if (getThirdLineText().equals("filename")) {
                ((RadioButton) radioGroup.getChildAt(0)).setChecked(true);
            } else if (getThirdLineText().equals("artist")) {
                ((RadioButton) radioGroup.getChildAt(2)).setChecked(true);
            } else if (getThirdLineText().equals("composer")) {
                ((RadioButton) radioGroup.getChildAt(4)).setChecked(true);
            } else if (getThirdLineText().equals("album-artist")) {
                ((RadioButton) radioGroup.getChildAt(6)).setChecked(true);
            } else if (getThirdLineText().equals("album")) {
                ((RadioButton) radioGroup.getChildAt(8)).setChecked(true);
            } else if (getThirdLineText().equals("genre")) {
                ((RadioButton) radioGroup.getChildAt(10)).setChecked(true);
            } else if (getThirdLineText().equals("duration_year")) {
                ((RadioButton) radioGroup.getChildAt(12)).setChecked(true);
            } else if (getThirdLineText().equals("extension_duration")) {
                ((RadioButton) radioGroup.getChildAt(14)).setChecked(true);
            } else if (getThirdLineText().equals("extension_duration_year")) {
                ((RadioButton) radioGroup.getChildAt(16)).setChecked(true);
            }
            // Attached after the preselection, as in the other choosers, so opening the dialog
            // does not rewrite the stored value.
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
                    } catch (Exception e) {
                    }
                }
            });
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setView(linearLayout);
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
     * Children 0 to 5 form three button-and-spacer pairs. Page 0 shows only one line option, pages
     * 1 and 3 show two, and page 2 shows all three. A stored value of 3 checks child (3-1)*2 = 4.
     */
    public void maxLinesClicked(View view) {
        try {
            LinearLayout linearLayout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.chooser_max_lines_three, null);
            RadioGroup radioGroup = linearLayout.findViewById(R.id.radio_group);
            try {
                // If the layout has fewer children, the exception skips the remaining visibility
                // changes but the dialog still opens.
                radioGroup.getChildAt(2).setVisibility(viewPager.getCurrentItem() == 0 ? View.GONE : View.VISIBLE);
                radioGroup.getChildAt(3).setVisibility(viewPager.getCurrentItem() == 0 ? View.GONE : View.VISIBLE);
                radioGroup.getChildAt(4).setVisibility(viewPager.getCurrentItem() == 2 ? View.VISIBLE : View.GONE);
                radioGroup.getChildAt(5).setVisibility(viewPager.getCurrentItem() == 2 ? View.VISIBLE : View.GONE);
            } catch (Exception e) {
            }
            // Radio buttons sit at even child positions
            try {
                ((RadioButton) radioGroup.getChildAt((getMaxLines() - 1) * 2)).setChecked(true);
            } catch (Exception e) {
            }
            // Registered after the preselection, so checking the stored value does not call
            // setMaxLines.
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
            builder.setView(linearLayout);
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
     * If the main service never connected, the null reference throws inside the try and the
     * activity still finishes.
     */
    public void backButtonClicked(View view) {
        try {
            mainService.refreshNotification();
        } catch (Exception e) {
        }
        this.finish();
    }

    /**
     * Same notification refresh as backButtonClicked, then the default back handling.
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
     * The main connection is released even if the main service has not connected yet; the
     * preferences one on its own. The listener is removed before unbinding so no callback reaches a
     * destroyed activity.
     */
    @Override
    public void onDestroy() {
        try {
            // The listener was added only when this flag was set, so removal is skipped otherwise.
            if (mainServiceBound) {
                mainService.removeListener(this);
            }
            // Unbinding a connection that was never bound throws IllegalArgumentException. The
            // catch then also skips the flag reset, which matters little because the activity is
            // ending.
            unbindService(mainServiceConnection);
            mainServiceBound = false;
        } catch (Exception e) {
        }
        try {
            unbindService(preferencesServiceConnection);
            preferencesServiceBound = false;
        } catch (Exception e) {
        }
        // Runs even if both unbind attempts threw.
        super.onDestroy();
    }

    /**
     * Starts the bind chain and then checks for appearance changes. That check can recreate the
     * activity before super.onResume returns.
     */
    @Override
    public void onResume() {
        try {
            // Once the main service is bound, later resumes skip this. Until then, each resume
            // starts and binds the preferences service again with the same connection object.
            if (!mainServiceBound) {
                preferencesServiceIntent = new Intent(this, PreferencesService.class);
                startForegroundService(preferencesServiceIntent);
                bindService(preferencesServiceIntent, preferencesServiceConnection, Context.BIND_AUTO_CREATE);
            }
        } catch (Exception e) {
        }
        // Runs whether or not binding succeeded, because it uses only shared preferences.
        checkSettingsChanged();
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
     * Stores the new intent so getIntent returns it. Nothing else in this class reads the intent.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        try {
            setIntent(intent);
        } catch (Exception e) {
        }
        super.onNewIntent(intent);
    }

    /**
     * A shuffle change reported by the main service closes this settings screen.
     */
    @Override
    public void onShuffleChanged(boolean isShuffled) {
        finish();
    }

    /**
     * Repeat, loop and sort changes do not affect this screen and are ignored.
     */
    @Override
    public void onRepeatChanged(boolean isRepeated) {
    }

    @Override
    public void onLoopChanged(boolean isLoop) {
    }

    @Override
    public void onSortChanged(String sortBy) {
    }
}
