/*
 * Lets the user choose how recently added songs are shown in four layouts (small list, medium
 * list, large list, medium grid), one page of a ViewPager each. onCreate applies the saved theme,
 * locale, font and text size and inflates the four pages. onResume starts and binds
 * PreferencesService, whose connection then starts and binds MainService, whose connection calls
 * initViews and opens the page for the current list type. Each click handler reads the pager's
 * current page (0 to 3), turns it into layout number 1 to 4, updates the matching cached field and
 * writes it through PreferencesService. loadSettings recreates the screen when an appearance
 * setting has changed.
 */
package renvania.musicplayer;

import android.app.Activity;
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

import androidx.viewpager.widget.ViewPager;
import androidx.viewpager.widget.PagerAdapter;
import androidx.appcompat.app.AlertDialog;

import app.model.PlaylistListener;
import power.amp.musicplayer.pi.audioplayer.R;
import app.ui.BaseActivity;
import app.ui.MediaUtils;

public class ActivitySettingsListsRecentlyAddedSongs extends BaseActivity implements PlaylistListener {
    /**
     * Set true once MainService's binder is received and false on disconnect or destroy; onDestroy
     * checks it before removing this activity as a listener, and onResume checks it before binding
     * again.
     */
    boolean mainServiceBound;
    boolean preferencesServiceBound;
    Intent mainServiceIntent;
    Intent preferencesServiceIntent;
    LayoutInflater layoutInflater;
    SettingsPagerAdapter pagerAdapter;
    ViewPager viewPager;
    /**
     * Private preferences file "my_settings", opened in onCreate; only the appearance keys are
     * read from it here, while list settings go through PreferencesService.
     */
    SharedPreferences settings;
    /**
     * The four page views are inflated once in onCreate and kept for the activity's lifetime, so
     * the adapter reuses the same objects and the click handlers can find their checkboxes even
     * when a page is not attached.
     */
    LinearLayout rootLayout, headerLayout, layoutList1, layoutList2, layoutList3, layoutList4;
    MainService mainService;
    PreferencesService preferencesService;
    /**
     * Each current appearance value has a last* twin holding the value last applied; loadSettings
     * compares the pairs to decide whether to recreate. The last*Color fields start at 0 until
     * onCreate copies the saved values into them.
     */
    int theme, themeColorLight, themeColorDark, appTextSize, appFont, lastThemeColorLight = 0
            , lastThemeColorDark = 0;
    /**
     * Start and end hours read as floats with defaults 8.0 and 20.0; they are passed to
     * MediaUtils.applyAutoTheme together with the theme values.
     */
    float dayStartTime, dayEndTime, lastDayStartTime, lastDayEndTime;
    /**
     * Cached per-layout choices: the Small, Medium, Large and Grid suffixes match layout numbers
     * 1, 2, 3 and 4 and pager pages 0, 1, 2 and 3.
     */
    String lastLanguage, language, firstLineTextSmall, firstLineTextMedium, firstLineTextLarge, firstLineTextGrid, secondLineTextSmall,
            secondLineTextMedium, secondLineTextLarge, secondLineTextGrid, thirdLineTextSmall, thirdLineTextMedium, thirdLineTextLarge, thirdLineTextGrid;
    /**
     * backgroundIndex is the value returned by MediaUtils.applyAutoTheme in onCreate and is used
     * as an index into backgroundDrawables.
     */
    int maxLinesSmall, maxLinesMedium, maxLinesLarge, maxLinesGrid, backgroundIndex,
            lastTheme, lastAppTextSize, lastAppFont;
    /**
     * Cached toggle states, loaded in initViews and flipped by the *Clicked handlers before being
     * saved, so each cache has to match the stored value for a toggle to invert correctly.
     */
    boolean showIndexSmall, showIndexMedium, showIndexLarge, showIndexGrid, showImageSmall, showImageMedium,
            showImageLarge, showImageGrid, imageClickableSmall, imageClickableMedium, imageClickableLarge, imageClickableGrid, extendedTitleSmall, extendedTitleMedium,
            extendedTitleLarge, extendedTitleGrid, useAmoledInDayNightMode, lastUseAmoledInDayNightMode;
    /**
     * Window background choices; applyWindowStyle indexes this with backgroundIndex, so valid
     * indexes are 0 to 2.
     */
    int[] backgroundDrawables = {R.drawable.z_bk_1, R.drawable.z_bk_2, R.drawable.z_bk_3};
    /**
     * Second step of the startup chain, reached only after PreferencesService is bound, so
     * initViews can read settings from it.
     */
    ServiceConnection mainServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            try {
                MainService.LocalBinder binder = (MainService.LocalBinder) service;
                mainService = binder.getService();
                mainServiceBound = true;
                // Registers for playlist callbacks; a shuffle change then closes this screen
                // through onShuffleChanged.
                mainService.addListener(ActivitySettingsListsRecentlyAddedSongs.this);
            } catch (Exception ignored) {}
            // Runs outside the try, so the pages and pager are set up even if the binder cast or
            // the listener registration failed.
            initViews();
            try {
                // The list type is 1-based and pages are 0-based; for example, type 3 opens page
                // 2, the large list. Any failure, such as a null mainService, leaves the pager on
                // its first page.
                viewPager.setCurrentItem(mainService.getRecentlyAddedListType() - 1);
            } catch (Exception ignored) {}
        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            mainServiceBound = false;
        }
    };
    /**
     * First step of the startup chain, bound from onResume; MainService is started only from here,
     * which gives the required order of preferences first and the main service second.
     */
    ServiceConnection preferencesServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            try {
                PreferencesService.LocalBinder binder = (PreferencesService.LocalBinder) service;
                preferencesService = binder.getService();
                preferencesServiceBound = true;
            } catch (Exception ignored) {}
            try {
                // The application context is used for the Intent so it does not hold this
                // activity; startForegroundService is followed by a bind with BIND_AUTO_CREATE.
                mainServiceIntent = new Intent(getApplicationContext(), MainService.class);
                startForegroundService(mainServiceIntent);
                bindService(mainServiceIntent, mainServiceConnection, BIND_AUTO_CREATE);
            } catch (Exception ignored) {}
        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            preferencesServiceBound = false;
        }
    };

    // Recreates the activity when any appearance setting changed since it was last applied.
    public void loadSettings() {
        // Reads the same keys with the same defaults as onCreate, so a first call after onCreate
        // finds no difference unless a value changed in between.
        try {
            theme = settings.getInt("theme", 0);
            themeColorLight = settings.getInt("theme_color_light", 0);
            themeColorDark = settings.getInt("theme_color_dark", 0);
            language = settings.getString("language", "system");
            appFont = settings.getInt("app_font", 0);
            appTextSize = settings.getInt("app_text_size", 100);
            dayStartTime = settings.getFloat("day_start_time", 8.0f);
            dayEndTime = settings.getFloat("day_end_time", 20.0f);
            useAmoledInDayNightMode = settings.getBoolean("use_amoled_in_day_night_mode", false);
            // Reapplied on each call, so the bar colours and background are set again on every
            // resume even when nothing changed.
            applyWindowStyle(this);
            // Any single difference is enough: for example, going from text size 100 to 120 makes
            // lastAppTextSize != appTextSize true and triggers a recreate. The day times are
            // compared exactly as floats.
            if (lastTheme != theme || lastThemeColorLight != themeColorLight || lastAppFont != appFont ||
                    !lastLanguage.equals(language) || lastThemeColorDark != themeColorDark || lastDayStartTime != dayStartTime || lastAppTextSize != appTextSize || lastDayEndTime != dayEndTime ||
                    lastUseAmoledInDayNightMode != useAmoledInDayNightMode) {
                lastTheme = theme;
                lastThemeColorLight = themeColorLight;
                lastThemeColorDark = themeColorDark;
                lastDayStartTime = dayStartTime;
                lastDayEndTime = dayEndTime;
                lastUseAmoledInDayNightMode = useAmoledInDayNightMode;
                lastAppFont = appFont;
                lastLanguage = language;
                lastAppTextSize = appTextSize;
                // Recreating runs onCreate again, which applies the new theme, locale, font and
                // size before any views are built.
                recreate();
            }
        } catch (Exception ignored) {}
    }

    /**
     * Stores the chosen first-line value for the page on screen; page index i becomes layout
     * number i + 1, so on page 3 (grid) the value goes to layout 4. A page outside 0 to 3 changes
     * nothing.
     */
    public void setFirstLineText(String firstLineText) {
        try {
            if (viewPager.getCurrentItem() == 0) {
                firstLineTextSmall = firstLineText;
                preferencesService.setRecentlyAddedSongsFirstLineText(1, firstLineTextSmall);
            } else if (viewPager.getCurrentItem() == 1) {
                firstLineTextMedium = firstLineText;
                preferencesService.setRecentlyAddedSongsFirstLineText(2, firstLineTextMedium);
            } else if (viewPager.getCurrentItem() == 2) {
                firstLineTextLarge = firstLineText;
                preferencesService.setRecentlyAddedSongsFirstLineText(3, firstLineTextLarge);
            } else if (viewPager.getCurrentItem() == 3) {
                firstLineTextGrid = firstLineText;
                preferencesService.setRecentlyAddedSongsFirstLineText(4, firstLineTextGrid);
            }
        } catch (Exception ignored) {}
    }

    /**
     * Same page-to-layout mapping as the text setters; maxLinesClicked calls it with 1, 2 or 3.
     */
    public void setMaxLines(int maxLines) {
        try {
            if (viewPager.getCurrentItem() == 0) {
                maxLinesSmall = maxLines;
                preferencesService.setRecentlyAddedSongsMaxLines(1, maxLinesSmall);
            } else if (viewPager.getCurrentItem() == 1) {
                maxLinesMedium = maxLines;
                preferencesService.setRecentlyAddedSongsMaxLines(2, maxLinesMedium);
            } else if (viewPager.getCurrentItem() == 2) {
                maxLinesLarge = maxLines;
                preferencesService.setRecentlyAddedSongsMaxLines(3, maxLinesLarge);
            }else if (viewPager.getCurrentItem() == 3) {
                maxLinesGrid = maxLines;
                preferencesService.setRecentlyAddedSongsMaxLines(4, maxLinesGrid);
            }
        } catch (Exception ignored) {}
    }

    /**
     * Same page-to-layout mapping as setFirstLineText, applied to the second line.
     */
    public void setSecondLineText(String secondLineText) {
        try {
            if (viewPager.getCurrentItem() == 0) {
                secondLineTextSmall = secondLineText;
                preferencesService.setRecentlyAddedSongsSecondLineText(1, secondLineTextSmall);
            } else if (viewPager.getCurrentItem() == 1) {
                secondLineTextMedium = secondLineText;
                preferencesService.setRecentlyAddedSongsSecondLineText(2, secondLineTextMedium);
            } else if (viewPager.getCurrentItem() == 2) {
                secondLineTextLarge = secondLineText;
                preferencesService.setRecentlyAddedSongsSecondLineText(3, secondLineTextLarge);
            } else if (viewPager.getCurrentItem() == 3) {
                secondLineTextGrid = secondLineText;
                preferencesService.setRecentlyAddedSongsSecondLineText(4, secondLineTextGrid);
            }
        } catch (Exception ignored) {}
    }

    /**
     * Same page-to-layout mapping as setFirstLineText, applied to the third line.
     */
    public void setThirdLineText(String thirdLineText) {
        try {
            if (viewPager.getCurrentItem() == 0) {
                thirdLineTextSmall = thirdLineText;
                preferencesService.setRecentlyAddedSongsThirdLineText(1, thirdLineTextSmall);
            } else if (viewPager.getCurrentItem() == 1) {
                thirdLineTextMedium = thirdLineText;
                preferencesService.setRecentlyAddedSongsThirdLineText(2, thirdLineTextMedium);
            } else if (viewPager.getCurrentItem() == 2) {
                thirdLineTextLarge = thirdLineText;
                preferencesService.setRecentlyAddedSongsThirdLineText(3, thirdLineTextLarge);
            } else if (viewPager.getCurrentItem() == 3) {
                thirdLineTextGrid = thirdLineText;
                preferencesService.setRecentlyAddedSongsThirdLineText(4, thirdLineTextGrid);
            }
        } catch (Exception ignored) {}
    }

    /**
     * Reads from PreferencesService rather than the cached fields, so the dialogs show the stored
     * value. The final branch returns an empty string, which matches no radio option. There is no
     * try here, so a null service throws to the caller, whose own try catches it.
     */
    public String getFirstLineText() {
        if (viewPager.getCurrentItem() == 0) {
            return preferencesService.getRecentlyAddedSongsFirstLineText(1);
        } else if (viewPager.getCurrentItem() == 1) {
            return preferencesService.getRecentlyAddedSongsFirstLineText(2);
        } else if (viewPager.getCurrentItem() == 2) {
            return preferencesService.getRecentlyAddedSongsFirstLineText(3);
        } else if (viewPager.getCurrentItem() == 3) {
            return preferencesService.getRecentlyAddedSongsFirstLineText(4);
        } else {
            return "";
        }
    }

    /**
     * The final branch returns 0; in maxLinesClicked that gives child index -2, so no option is
     * pre-checked.
     */
    public int getMaxLines() {
        if (viewPager.getCurrentItem() == 0) {
            return preferencesService.getRecentlyAddedSongsMaxLines(1);
        } else if (viewPager.getCurrentItem() == 1) {
            return preferencesService.getRecentlyAddedSongsMaxLines(2);
        } else if (viewPager.getCurrentItem() == 2) {
            return preferencesService.getRecentlyAddedSongsMaxLines(3);
        } else if (viewPager.getCurrentItem() == 3) {
            return preferencesService.getRecentlyAddedSongsMaxLines(4);
        } else {
            return 0;
        }
    }

    public String getSecondLineText() {
        if (viewPager.getCurrentItem() == 0) {
            return preferencesService.getRecentlyAddedSongsSecondLineText(1);
        } else if (viewPager.getCurrentItem() == 1) {
            return preferencesService.getRecentlyAddedSongsSecondLineText(2);
        } else if (viewPager.getCurrentItem() == 2) {
            return preferencesService.getRecentlyAddedSongsSecondLineText(3);
        } else if (viewPager.getCurrentItem() == 3) {
            return preferencesService.getRecentlyAddedSongsSecondLineText(4);
        } else {
            return "";
        }
    }

    /**
     * Refreshes MainService's notification before closing, the same as onBackPressed, so the
     * header back button and the system back action behave alike.
     */
    public void backButtonClicked(View view) {
        try {
            mainService.refreshNotification();
        } catch (Exception ignored) {}
        finish();
    }

    public String getThirdLineText() {
        if (viewPager.getCurrentItem() == 0) {
            return preferencesService.getRecentlyAddedSongsThirdLineText(1);
        } else if (viewPager.getCurrentItem() == 1) {
            return preferencesService.getRecentlyAddedSongsThirdLineText(2);
        } else if (viewPager.getCurrentItem() == 2) {
            return preferencesService.getRecentlyAddedSongsThirdLineText(3);
        } else if (viewPager.getCurrentItem() == 3) {
            return preferencesService.getRecentlyAddedSongsThirdLineText(4);
        } else {
            return "";
        }
    }

    /**
     * Closes the screen whenever MainService reports a shuffle change.
     */
    @Override
    public void onShuffleChanged(boolean isShuffleModeEnabled) {
        finish();
    }

    /**
     * Loads all 32 per-layout values (eight settings times four layouts) into the cache, then
     * ticks the checkboxes. It must run after preferencesService is set; if a read fails, the rest
     * of the try is skipped but the pager is still built below.
     */
    public void initViews() {
        try {
            firstLineTextSmall = preferencesService.getRecentlyAddedSongsFirstLineText(1);
            firstLineTextMedium = preferencesService.getRecentlyAddedSongsFirstLineText(2);
            firstLineTextLarge = preferencesService.getRecentlyAddedSongsFirstLineText(3);
            firstLineTextGrid = preferencesService.getRecentlyAddedSongsFirstLineText(4);
            secondLineTextSmall = preferencesService.getRecentlyAddedSongsSecondLineText(1);
            secondLineTextMedium = preferencesService.getRecentlyAddedSongsSecondLineText(2);
            secondLineTextLarge = preferencesService.getRecentlyAddedSongsSecondLineText(3);
            secondLineTextGrid = preferencesService.getRecentlyAddedSongsSecondLineText(4);
            thirdLineTextSmall = preferencesService.getRecentlyAddedSongsThirdLineText(1);
            thirdLineTextMedium = preferencesService.getRecentlyAddedSongsThirdLineText(2);
            thirdLineTextLarge = preferencesService.getRecentlyAddedSongsThirdLineText(3);
            thirdLineTextGrid = preferencesService.getRecentlyAddedSongsThirdLineText(4);
            maxLinesSmall = preferencesService.getRecentlyAddedSongsMaxLines(1);
            maxLinesMedium = preferencesService.getRecentlyAddedSongsMaxLines(2);
            maxLinesLarge = preferencesService.getRecentlyAddedSongsMaxLines(3);
            maxLinesGrid = preferencesService.getRecentlyAddedSongsMaxLines(4);
            showIndexSmall = preferencesService.isRecentlyAddedSongsShowIndex(1);
            showIndexMedium = preferencesService.isRecentlyAddedSongsShowIndex(2);
            showIndexLarge = preferencesService.isRecentlyAddedSongsShowIndex(3);
            showIndexGrid = preferencesService.isRecentlyAddedSongsShowIndex(4);
            showImageSmall = preferencesService.isRecentlyAddedSongsShowImage(1);
            showImageMedium = preferencesService.isRecentlyAddedSongsShowImage(2);
            showImageLarge = preferencesService.isRecentlyAddedSongsShowImage(3);
            showImageGrid = preferencesService.isRecentlyAddedSongsShowImage(4);
            imageClickableSmall = preferencesService.isRecentlyAddedSongsImageClickable(1);
            imageClickableMedium = preferencesService.isRecentlyAddedSongsImageClickable(2);
            imageClickableLarge = preferencesService.isRecentlyAddedSongsImageClickable(3);
            imageClickableGrid = preferencesService.isRecentlyAddedSongsImageClickable(4);
            extendedTitleSmall = preferencesService.isRecentlyAddedSongsExtendedTitle(1);
            extendedTitleMedium = preferencesService.isRecentlyAddedSongsExtendedTitle(2);
            extendedTitleLarge = preferencesService.isRecentlyAddedSongsExtendedTitle(3);
            extendedTitleGrid = preferencesService.isRecentlyAddedSongsExtendedTitle(4);
            // Only the checkboxes looked up here are ticked from stored state; any checkbox not
            // looked up keeps its layout default until its toggle is clicked.
            CheckBox showIndexSmallCheckBox = layoutList1.findViewById(R.id.show_index_checkbox);
            showIndexSmallCheckBox.setChecked(showIndexSmall);
            CheckBox showIndexMediumCheckBox = layoutList2.findViewById(R.id.show_index_checkbox);
            showIndexMediumCheckBox.setChecked(showIndexMedium);
            CheckBox showIndexLargeCheckBox = layoutList3.findViewById(R.id.show_index_checkbox);
            showIndexLargeCheckBox.setChecked(showIndexLarge);
            CheckBox showIndexGridCheckBox = layoutList4.findViewById(R.id.show_index_checkbox);
            showIndexGridCheckBox.setChecked(showIndexGrid);
            CheckBox showImageMediumCheckBox = layoutList2.findViewById(R.id.show_image_checkbox);
            showImageMediumCheckBox.setChecked(showImageMedium);
            CheckBox showImageLargeCheckBox = layoutList3.findViewById(R.id.show_image_checkbox);
            showImageLargeCheckBox.setChecked(showImageLarge);
            CheckBox imageClickableMediumCheckBox = layoutList2.findViewById(R.id.image_clickable_checkbox);
            imageClickableMediumCheckBox.setChecked(imageClickableMedium);
            CheckBox imageClickableLargeCheckBox = layoutList3.findViewById(R.id.image_clickable_checkbox);
            imageClickableLargeCheckBox.setChecked(imageClickableLarge);
            CheckBox extendedTitleMediumCheckBox = layoutList2.findViewById(R.id.extended_title_checkbox);
            extendedTitleMediumCheckBox.setChecked(extendedTitleMedium);
            CheckBox extendedTitleLargeCheckBox = layoutList3.findViewById(R.id.extended_title_checkbox);
            extendedTitleLargeCheckBox.setChecked(extendedTitleLarge);
            CheckBox extendedTitleGridCheckBox = layoutList4.findViewById(R.id.extended_title_checkbox);
            extendedTitleGridCheckBox.setChecked(extendedTitleGrid);
        } catch (Exception ignored) {}
        // Four pages with titles in layout order; the count has to stay equal to the number of
        // cases in getPageView.
        pagerAdapter = new SettingsPagerAdapter(4, new String[]{getString(R.string.small_list), getString(R.string.medium_list),
                getString(R.string.large_list), getString(R.string.medium_grid)});
        viewPager.setAdapter(pagerAdapter);
        // Only page selection matters; it repaints the tab strip so the highlighted tab follows
        // swipes as well as tab clicks.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) { }

            @Override
            public void onPageScrollStateChanged(int i) { }

            @Override
            public void onPageSelected(int i) {
                updateTabColors();
            }
        });
        try {
            // A limit of 4 covers every page, so the pager keeps all four layouts attached instead
            // of removing and re-adding them while swiping.
            viewPager.setOffscreenPageLimit(4);
        } catch (Exception ignored) {}
    }

    /**
     * Takes the activity as a parameter but reads backgroundIndex from this instance.
     * FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is needed for the status and navigation bar colours to
     * take effect.
     */
    public void applyWindowStyle(Activity activity) {
        try {
            Window window = activity.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(activity.getResources().getColor(R.color.topStatusBarColorMax));
            window.setNavigationBarColor(activity.getResources().getColor(R.color.bottomNavColorMax));
            // An index outside 0 to 2 throws ArrayIndexOutOfBoundsException, which the catch
            // swallows, leaving the earlier bar colours applied and the background unchanged.
            window.setBackgroundDrawableResource(backgroundDrawables[backgroundIndex]);
        } catch (Exception ignored) {}
    }

    /**
     * Flips the cached flag first, saves it, then sets the checkbox from the flag, so the box
     * shows the saved state whatever its own click did.
     */
    public void extendedTitleClicked(View view) {
        try {
            if (viewPager.getCurrentItem() == 0) {
                extendedTitleSmall= !extendedTitleSmall;
                preferencesService.setRecentlyAddedSongsExtendedTitle(1, extendedTitleSmall);
                CheckBox checkBox = layoutList1.findViewById(R.id.extended_title_checkbox);
                checkBox.setChecked(extendedTitleSmall);
            } else if (viewPager.getCurrentItem() == 1) {
                extendedTitleMedium= !extendedTitleMedium;
                preferencesService.setRecentlyAddedSongsExtendedTitle(2, extendedTitleMedium);
                CheckBox checkBox = layoutList2.findViewById(R.id.extended_title_checkbox);
                checkBox.setChecked(extendedTitleMedium);
            } else if (viewPager.getCurrentItem() == 2) {
                extendedTitleLarge= !extendedTitleLarge;
                preferencesService.setRecentlyAddedSongsExtendedTitle(3, extendedTitleLarge);
                CheckBox checkBox = layoutList3.findViewById(R.id.extended_title_checkbox);
                checkBox.setChecked(extendedTitleLarge);
            } else if (viewPager.getCurrentItem() == 3) {
                extendedTitleGrid= !extendedTitleGrid;
                preferencesService.setRecentlyAddedSongsExtendedTitle(4, extendedTitleGrid);
                CheckBox checkBox = layoutList4.findViewById(R.id.extended_title_checkbox);
                checkBox.setChecked(extendedTitleGrid);
            }
        } catch (Exception ignored) {}
    }

    /**
     * The page on screen gets the selected text colour and background, and the other three get the
     * normal ones; the four branches differ only in which tab is selected.
     */
    public void updateTabColors() {
        try {
            TextView tabItem_1 = findViewById(R.id.tab_item_1);
            TextView tabItem_2 = findViewById(R.id.tab_item_2);
            TextView tabItem_3 = findViewById(R.id.tab_item_3);
            TextView tabItem_4 = findViewById(R.id.tab_item_4);
            if (viewPager.getCurrentItem() == 0) {
                tabItem_1.setTextColor(getColor(R.color.tabLayoutSelectedTxtColor));
                tabItem_2.setTextColor(getColor(R.color.tabLayoutTxtColor));
                tabItem_3.setTextColor(getColor(R.color.tabLayoutTxtColor));
                tabItem_4.setTextColor(getColor(R.color.tabLayoutTxtColor));
                tabItem_1.setBackgroundResource(R.drawable.z_view_bk21);
                tabItem_2.setBackgroundResource(R.drawable.z_view_bk22);
                tabItem_3.setBackgroundResource(R.drawable.z_view_bk22);
                tabItem_4.setBackgroundResource(R.drawable.z_view_bk22);
                // Names the selected tab as its parent's focused child.
                tabItem_1.getParent().requestChildFocus(tabItem_1, tabItem_1);
            } else if (viewPager.getCurrentItem() == 1) {
                tabItem_2.setTextColor(getColor(R.color.tabLayoutSelectedTxtColor));
                tabItem_1.setTextColor(getColor(R.color.tabLayoutTxtColor));
                tabItem_3.setTextColor(getColor(R.color.tabLayoutTxtColor));
                tabItem_4.setTextColor(getColor(R.color.tabLayoutTxtColor));
                tabItem_2.setBackgroundResource(R.drawable.z_view_bk21);
                tabItem_1.setBackgroundResource(R.drawable.z_view_bk22);
                tabItem_3.setBackgroundResource(R.drawable.z_view_bk22);
                tabItem_4.setBackgroundResource(R.drawable.z_view_bk22);
                tabItem_2.getParent().requestChildFocus(tabItem_2, tabItem_2);
            } else if (viewPager.getCurrentItem() == 2) {
                tabItem_3.setTextColor(getColor(R.color.tabLayoutSelectedTxtColor));
                tabItem_1.setTextColor(getColor(R.color.tabLayoutTxtColor));
                tabItem_2.setTextColor(getColor(R.color.tabLayoutTxtColor));
                tabItem_4.setTextColor(getColor(R.color.tabLayoutTxtColor));
                tabItem_3.setBackgroundResource(R.drawable.z_view_bk21);
                tabItem_1.setBackgroundResource(R.drawable.z_view_bk22);
                tabItem_2.setBackgroundResource(R.drawable.z_view_bk22);
                tabItem_4.setBackgroundResource(R.drawable.z_view_bk22);
                tabItem_3.getParent().requestChildFocus(tabItem_3, tabItem_3);
            } else if (viewPager.getCurrentItem() == 3) {
                tabItem_4.setTextColor(getColor(R.color.tabLayoutSelectedTxtColor));
                tabItem_1.setTextColor(getColor(R.color.tabLayoutTxtColor));
                tabItem_2.setTextColor(getColor(R.color.tabLayoutTxtColor));
                tabItem_3.setTextColor(getColor(R.color.tabLayoutTxtColor));
                tabItem_4.setBackgroundResource(R.drawable.z_view_bk21);
                tabItem_1.setBackgroundResource(R.drawable.z_view_bk22);
                tabItem_2.setBackgroundResource(R.drawable.z_view_bk22);
                tabItem_3.setBackgroundResource(R.drawable.z_view_bk22);
                tabItem_4.getParent().requestChildFocus(tabItem_4, tabItem_4);
            }
        } catch (Exception ignored) {}
    }

    /**
     * Builds a fresh dialog on each click; values are saved as soon as a radio changes, so the OK
     * button only closes the dialog.
     */
    public void firstLineTextClicked(View view) {
        try {
            LinearLayout dialogLayout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.chooser_songs_list_first_line_text, null);
            RadioGroup radioGroup = dialogLayout.findViewById(R.id.radio_group);
            // "title" maps to child 0 and "filename" to child 2; any other stored value leaves
            // nothing checked.
            if (getFirstLineText().equals("title")) {
                RadioButton radioButton = (RadioButton) radioGroup.getChildAt(0);
                radioButton.setChecked(true);
            } else if (getFirstLineText().equals("filename")) {
                RadioButton radioButton = (RadioButton) radioGroup.getChildAt(2);
                radioButton.setChecked(true);
            }
            // Attached after the pre-check on purpose, so setting the initial selection does not
            // write the same value back.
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
            alertDialogBuilder.setView(dialogLayout);
            // Not cancelable, so the dialog closes only through OK; choices have already been
            // saved by the listener.
            alertDialogBuilder.setCancelable(false);
            alertDialogBuilder.setPositiveButton(getResources().getString(R.string.ok),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    });
            alertDialogBuilder.show();
        } catch (Exception ignored) {}
    }

    /**
     * Same flip, save and sync steps as extendedTitleClicked, for the image-clickable setting.
     */
    public void imageClickableClicked(View view) {
        try {
            if (viewPager.getCurrentItem() == 0) {
                imageClickableSmall= !imageClickableSmall;
                preferencesService.setRecentlyAddedSongsImageClickable(1, imageClickableSmall);
                CheckBox checkBox = layoutList1.findViewById(R.id.image_clickable_checkbox);
                checkBox.setChecked(imageClickableSmall);
            } else if (viewPager.getCurrentItem() == 1) {
                imageClickableMedium= !imageClickableMedium;
                preferencesService.setRecentlyAddedSongsImageClickable(2, imageClickableMedium);
                CheckBox checkBox = layoutList2.findViewById(R.id.image_clickable_checkbox);
                checkBox.setChecked(imageClickableMedium);
            } else if (viewPager.getCurrentItem() == 2) {
                imageClickableLarge= !imageClickableLarge;
                preferencesService.setRecentlyAddedSongsImageClickable(3, imageClickableLarge);
                CheckBox checkBox = layoutList3.findViewById(R.id.image_clickable_checkbox);
                checkBox.setChecked(imageClickableLarge);
            } else if (viewPager.getCurrentItem() == 3) {
                imageClickableGrid= !imageClickableGrid;
                preferencesService.setRecentlyAddedSongsImageClickable(4, imageClickableGrid);
                CheckBox checkBox = layoutList4.findViewById(R.id.image_clickable_checkbox);
                checkBox.setChecked(imageClickableGrid);
            }
        } catch (Exception ignored) {}
    }

    /**
     * Required by PlaylistListener; repeat, loop and sort changes do not affect this screen.
     */
    @Override
    public void onRepeatChanged(boolean repeat) {}

    @Override
    public void onLoopChanged(boolean loop) {}

    /**
     * Shows the choice of 1, 2 or 3 lines, limited by the layout on screen, and saves on each
     * radio change.
     */
    public void maxLinesClicked(View view) {
        try {
            LinearLayout dialogLayout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.chooser_max_lines_three, null);
            RadioGroup radioGroup = dialogLayout.findViewById(R.id.radio_group);
            try {
                // Children 2 and 3 are hidden on page 0 and children 4 and 5 are shown only on
                // page 2. So the small list offers one line, the medium list and grid offer one or
                // two, and the large list offers up to three.
                radioGroup.getChildAt(2).setVisibility(viewPager.getCurrentItem() == 0 ? View.GONE : View.VISIBLE);
                radioGroup.getChildAt(3).setVisibility(viewPager.getCurrentItem() == 0 ? View.GONE : View.VISIBLE);
                radioGroup.getChildAt(4).setVisibility(viewPager.getCurrentItem() == 2 ? View.VISIBLE : View.GONE);
                radioGroup.getChildAt(5).setVisibility(viewPager.getCurrentItem() == 2 ? View.VISIBLE : View.GONE);
            } catch (Exception ignored) {}
            try {
                // Option n sits at child (n - 1) * 2; for example, 3 lines selects child 4. A
                // stored value with no such child, such as 0, makes the cast or setChecked fail
                // inside this inner try, so the dialog still opens.
                RadioButton radioButton = (RadioButton) radioGroup.getChildAt((getMaxLines() - 1) * 2);
                radioButton.setChecked(true);
            } catch (Exception ignored){}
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
            alertDialogBuilder.setView(dialogLayout);
            alertDialogBuilder.setCancelable(false);
            alertDialogBuilder.setPositiveButton(getResources().getString(R.string.ok),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    });
            alertDialogBuilder.show();
        } catch (Exception ignored) {}
    }

    @Override
    public void onSortChanged(String sortBy) {}

    /**
     * Refreshes the notification before the default back handling finishes the activity.
     */
    @Override
    public void onBackPressed() {
        try {
            mainService.refreshNotification();
        } catch (Exception ignored) {}
        super.onBackPressed();
    }

    /**
     * The saved appearance values are applied before super.onCreate and setContentView so the
     * views are built with that theme, locale, font and size. Each value is also copied into its
     * last* twin as the baseline for loadSettings.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            settings = getApplicationContext().getSharedPreferences("my_settings", MODE_PRIVATE);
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
            dayStartTime = settings.getFloat("day_start_time", 8.0f);
            lastDayStartTime = dayStartTime;
            dayEndTime = settings.getFloat("day_end_time", 20.0f);
            lastDayEndTime = dayEndTime;
            useAmoledInDayNightMode = settings.getBoolean("use_amoled_in_day_night_mode", false);
            lastUseAmoledInDayNightMode = useAmoledInDayNightMode;
            // The returned index later selects the window background in applyWindowStyle.
            backgroundIndex = MediaUtils.applyAutoTheme(this, theme, dayStartTime, dayEndTime, themeColorLight, themeColorDark, useAmoledInDayNightMode);
            MediaUtils.setAppLocale(this, language);
            MediaUtils.applyFontStyle(this, appFont);
            MediaUtils.applyTextSizeStyle(this, appTextSize);
        } catch (Exception ignored) {}
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings_lists_recently_added_songs);
        rootLayout = findViewById(R.id.root);
        headerLayout = findViewById(R.id.header);
        layoutInflater = LayoutInflater.from(this);
        // Inflated with no parent because the pager adds them itself in instantiateItem; their
        // checkboxes exist from here on, before any service is bound.
        layoutList1 = (LinearLayout) layoutInflater.inflate(R.layout.layout_settings_list1, null);
        layoutList2 = (LinearLayout) layoutInflater.inflate(R.layout.layout_settings_list2_tracks, null);
        layoutList3 = (LinearLayout) layoutInflater.inflate(R.layout.layout_settings_list3_tracks, null);
        layoutList4 = (LinearLayout) layoutInflater.inflate(R.layout.layout_settings_list4, null);
        viewPager = findViewById(R.id.viewpager);
    }

    /**
     * Removes the listener only when the main binding succeeded. Each unbind has its own try, so a
     * failure on one, such as unbinding a connection that was never bound, does not skip the
     * other.
     */
    @Override
    public void onDestroy() {
        try {
            if (mainServiceBound) {
                mainService.removeListener(this);
            }
            unbindService(mainServiceConnection);
            mainServiceBound = false;
        } catch (Exception ignored) {}
        try {
            unbindService(preferencesServiceConnection);
            preferencesServiceBound = false;
        } catch (Exception ignored) {}
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        try {
            setIntent(intent);
        } catch (Exception ignored) {}
        super.onNewIntent(intent);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Starts the binding chain only while MainService is not bound, so returning to a bound screen
     * does not bind again; loadSettings then runs whether or not binding started.
     */
    @Override
    public void onResume() {
        try {
            if (!mainServiceBound) {
                preferencesServiceIntent = new Intent(this, PreferencesService.class);
                startForegroundService(preferencesServiceIntent);
                bindService(preferencesServiceIntent, preferencesServiceConnection, BIND_AUTO_CREATE);
            }
        } catch (Exception ignored) {}
        loadSettings();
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
     * Same steps as firstLineTextClicked with six options; stored values map to children 0, 2, 4,
     * 6, 8 and 10 in the order title, filename, artist, composer, album-artist, album.
     */
    public void secondLineTextClicked(View view) {
        try {
            LinearLayout dialogLayout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.chooser_songs_list_second_line_text, null);
            RadioGroup radioGroup = dialogLayout.findViewById(R.id.radio_group);
            // Each comparison calls getSecondLineText again, making another read from
            // PreferencesService per branch tried.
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
            alertDialogBuilder.setView(dialogLayout);
            alertDialogBuilder.setCancelable(false);
            alertDialogBuilder.setPositiveButton(getResources().getString(R.string.ok),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    });
            alertDialogBuilder.show();
        } catch (Exception ignored) {}
    }

    /**
     * Same flip, save and sync steps as extendedTitleClicked, for the show-image setting.
     */
    public void showImageClicked(View view) {
        try {
            if (viewPager.getCurrentItem() == 0) {
                showImageSmall= !showImageSmall;
                preferencesService.setRecentlyAddedSongsShowImage(1, showImageSmall);
                CheckBox checkBox = layoutList1.findViewById(R.id.show_image_checkbox);
                checkBox.setChecked(showImageSmall);
            } else if (viewPager.getCurrentItem() == 1) {
                showImageMedium= !showImageMedium;
                preferencesService.setRecentlyAddedSongsShowImage(2, showImageMedium);
                CheckBox checkBox = layoutList2.findViewById(R.id.show_image_checkbox);
                checkBox.setChecked(showImageMedium);
            } else if (viewPager.getCurrentItem() == 2) {
                showImageLarge= !showImageLarge;
                preferencesService.setRecentlyAddedSongsShowImage(3, showImageLarge);
                CheckBox checkBox = layoutList3.findViewById(R.id.show_image_checkbox);
                checkBox.setChecked(showImageLarge);
            } else if (viewPager.getCurrentItem() == 3) {
                showImageGrid= !showImageGrid;
                preferencesService.setRecentlyAddedSongsShowImage(4, showImageGrid);
                CheckBox checkBox = layoutList4.findViewById(R.id.show_image_checkbox);
                checkBox.setChecked(showImageGrid);
            }
        } catch (Exception ignored) {}
    }

    /**
     * Same flip, save and sync steps as extendedTitleClicked, for the show-index setting.
     */
    public void showIndexClicked(View view) {
        try {
            if (viewPager.getCurrentItem() == 0) {
                showIndexSmall= !showIndexSmall;
                preferencesService.setRecentlyAddedSongsShowIndex(1, showIndexSmall);
                CheckBox checkBox = layoutList1.findViewById(R.id.show_index_checkbox);
                checkBox.setChecked(showIndexSmall);
            } else if (viewPager.getCurrentItem() == 1) {
                showIndexMedium= !showIndexMedium;
                preferencesService.setRecentlyAddedSongsShowIndex(2, showIndexMedium);
                CheckBox checkBox = layoutList2.findViewById(R.id.show_index_checkbox);
                checkBox.setChecked(showIndexMedium);
            } else if (viewPager.getCurrentItem() == 2) {
                showIndexLarge= !showIndexLarge;
                preferencesService.setRecentlyAddedSongsShowIndex(3, showIndexLarge);
                CheckBox checkBox = layoutList3.findViewById(R.id.show_index_checkbox);
                checkBox.setChecked(showIndexLarge);
            } else if (viewPager.getCurrentItem() == 3) {
                showIndexGrid= !showIndexGrid;
                preferencesService.setRecentlyAddedSongsShowIndex(4, showIndexGrid);
                CheckBox checkBox = layoutList4.findViewById(R.id.show_index_checkbox);
                checkBox.setChecked(showIndexGrid);
            }
        } catch (Exception ignored) {}
    }

    /**
     * Maps the four tab views to pages 0 to 3; a page change triggers the pager listener, which
     * recolours the tabs.
     */
    public void tabLayoutClicked(View view) {
        try {
            if (view.getId() == R.id.tab_item_1){
                viewPager.setCurrentItem(0);
            } else if (view.getId() == R.id.tab_item_2) {
                viewPager.setCurrentItem(1);
            } else if (view.getId() == R.id.tab_item_3) {
                viewPager.setCurrentItem(2);
            } else if (view.getId() == R.id.tab_item_4) {
                viewPager.setCurrentItem(3);
            }
        } catch (Exception ignored) {}
    }

    /**
     * Nine options at children 0, 2, ... 16, in the order filename, artist, composer,
     * album-artist, album, genre, duration_year, extension_duration, extension_duration_year;
     * unlike the first and second lines, "title" is not offered.
     */
    public void thirdLineTextClicked(View view) {
        try {
            LinearLayout dialogLayout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.chooser_songs_list_third_line_text, null);
            RadioGroup radioGroup = dialogLayout.findViewById(R.id.radio_group);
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
                        }  else if (checkedId == R.id.extension_duration) {
                            setThirdLineText("extension_duration");
                        } else if (checkedId == R.id.extension_duration_year) {
                            setThirdLineText("extension_duration_year");
                        }
                    } catch (Exception ignored) {}
                }
            });
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
            alertDialogBuilder.setView(dialogLayout);
            alertDialogBuilder.setCancelable(false);
            alertDialogBuilder.setPositiveButton(getResources().getString(R.string.ok),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    });
            alertDialogBuilder.show();
        } catch (Exception ignored) {}
    }

    /**
     * Pager adapter that serves the activity's four prebuilt page layouts instead of creating
     * views.
     */
    public class SettingsPagerAdapter extends PagerAdapter {
        int pageCount;
        String[] titles;

        public SettingsPagerAdapter(int pageCount, String[] titles) {
            this.pageCount = pageCount;
            this.titles = titles;
        }

        @Override
        public int getCount() {
            return pageCount;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Pages are compared by identity because instantiateItem returns the page view itself
            // as its key.
            return view == (View) object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Adds the page at child index 0 of the pager; getPageView returns null for a position
            // above 3, but getCount limits positions to 0 to 3.
            View pageView = getPageView(position);
            ((ViewPager) container).addView(pageView, 0);
            return pageView;
        }

        /**
         * Only detaches the view; the layout stays in its field, so re-adding it keeps its
         * checkbox states.
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            ((ViewPager) container).removeView((View) object);
        }

        /**
         * Position 0 to 3 maps to the small, medium, large and grid layouts; any other position
         * yields null.
         */
        public View getPageView(int position) {
            if (position == 0) {
                return layoutList1;
            } else if (position == 1) {
                return layoutList2;
            } else if (position == 2) {
                return layoutList3;
            } else if (position == 3) {
                return layoutList4;
            } else {
                return null;
            }
        }
    }
}
