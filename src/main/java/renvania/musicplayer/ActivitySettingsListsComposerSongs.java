/*
 * Lets the user pick, for each of four composer-songs list layouts, which text goes on each line,
 * how many lines to show, and whether the index, the image, a clickable image and an extended
 * title are shown. onResume binds PreferencesService; once that connects, its callback starts and
 * binds MainService, and once that connects, populateViews loads every per-list value, ticks the
 * checkboxes, attaches the pager and jumps to the list type the service reports. The click
 * handlers and dialogs act on the page the ViewPager is showing: page index i is stored as list
 * number i + 1. Each change updates the cached field and writes it through to PreferencesService
 * straight away, so there is no separate save step. Theme, language, font and text-size values are
 * read before the layout is set and are checked again on each resume, and the activity is
 * recreated when any of them has changed.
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

import androidx.appcompat.app.AlertDialog;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.model.PlaylistListener;
import app.ui.BaseActivity;
import app.ui.MediaUtils;

import power.amp.musicplayer.pi.audioplayer.R;

/**
 * Settings screen with one pager page per list layout. It also registers as a playlist listener on
 * MainService, and only the shuffle callback does anything.
 */
public class ActivitySettingsListsComposerSongs extends BaseActivity implements PlaylistListener {

    /**
     * Views and inflater filled in by onCreate; the four list layouts below are inflated there
     * without a parent so the pager adapter can attach them later.
     */
    LinearLayout rootLayout;
    LinearLayout headerLayout;
    LayoutInflater inflater;
    ViewPager viewPager;
    SettingsPagerAdapter pagerAdapter;
    /**
     * Cached per-list text choices, kept as the tokens the dialogs write, for example "title",
     * "filename" or "album-artist". Suffix N is the list number N passed to PreferencesService,
     * which is pager page N - 1.
     */
    String firstLineTextList1;
    String firstLineTextList2;
    String firstLineTextList3;
    String firstLineTextList4;
    String secondLineTextList1;
    String secondLineTextList2;
    String secondLineTextList3;
    String secondLineTextList4;
    String thirdLineTextList1;
    String thirdLineTextList2;
    String thirdLineTextList3;
    String thirdLineTextList4;
    /**
     * Cached max-lines value per list. maxLinesClicked offers 1 on page 0, 1 or 2 on pages 1 and
     * 3, and 1 to 3 on page 2.
     */
    int maxLinesList1;
    int maxLinesList2;
    int maxLinesList3;
    int maxLinesList4;
    /**
     * Cached checkbox states per list. The toggle handlers flip these and persist the result, so
     * they must hold the stored value first; populateViews takes care of that.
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
     * Prebuilt page views. The adapter hands out these same instances on every call instead of
     * inflating new ones.
     */
    LinearLayout list1Layout;
    LinearLayout list2Layout;
    LinearLayout list3Layout;
    LinearLayout list4Layout;
    Intent mainServiceIntent;
    /**
     * Set by the connection callbacks and cleared on disconnect and in onDestroy. onResume only
     * starts a new bind chain while mainServiceBound is false.
     */
    boolean mainServiceBound = false;
    MainService mainService;
    Intent preferencesServiceIntent;
    boolean preferencesServiceBound = false;
    PreferencesService preferences;
    SharedPreferences settings;
    /**
     * Each setting has a current value and an applied value. onCreate sets both from the stored
     * settings. refreshSettingsIfChanged rereads the current value and compares it with the
     * applied one to decide whether to recreate.
     */
    int theme = 0;
    int appliedTheme = 0;
    /**
     * Index into backgroundDrawables returned by MediaUtils.applyAutoTheme in onCreate.
     * applyWindowStyle uses it, so it has to fall within 0 to 2.
     */
    int backgroundIndex = 0;
    int themeColorLight = 0;
    int appliedThemeColorLight = 0;
    int themeColorDark = 0;
    int appliedThemeColorDark = 0;
    /**
     * Day window bounds, compared for exact float equality against the applied copies. The
     * defaults are 8 and 20 in both onCreate and refreshSettingsIfChanged, so an unset key never
     * reads as a change.
     */
    float dayStartTime;
    float appliedDayStartTime;
    float dayEndTime;
    float appliedDayEndTime;
    boolean useAmoled;
    boolean appliedUseAmoled;
    String language;
    String appliedLanguage;
    int appFont;
    int appliedAppFont;
    int appTextSize;
    int appliedAppTextSize;
    /**
     * Three window backgrounds, chosen by backgroundIndex.
     */
    int[] backgroundDrawables = {R.drawable.z_bk_1, R.drawable.z_bk_2, R.drawable.z_bk_3};

    /**
     * Second link in the bind chain. It runs after preferencesServiceConnection has started
     * MainService, so by the time populateViews runs here, preferences is normally already set.
     */
    ServiceConnection mainServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName arg0, IBinder binder) {
            try {
                // A failed cast or getService call is swallowed. populateViews still runs after
                // that, and the pager gets attached even when no service is held.
                MainService.LocalBinder mLocalBinder = (MainService.LocalBinder) binder;
                mainService = mLocalBinder.getService();
                mainServiceBound = true;
                mainService.addListener(ActivitySettingsListsComposerSongs.this);
            } catch (Exception e) {

            }
            // Fills the pages from PreferencesService and attaches the adapter. This is the first
            // point at which the pager has an adapter, so it must come before setCurrentItem
            // below.
            populateViews();
            try {
                // The service reports a 1-based list type and the pager is 0-based. For example,
                // type 3 opens page 2, the third layout. If mainService is null, the failure is
                // swallowed and the pager stays on page 0.
                viewPager.setCurrentItem(mainService.getComposerSongsListType() - 1);
            } catch (Exception e) {

            }
        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            // Only the flag is cleared. mainService keeps its last reference, and the listener is
            // not removed here.
            mainServiceBound = false;
        }
    };

    /**
     * First link in the bind chain, bound from onResume.
     */
    ServiceConnection preferencesServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName arg0, IBinder binder) {
            try {
                PreferencesService.LocalBinder mLocalBinder = (PreferencesService.LocalBinder) binder;
                // If the cast fails, preferences stays null. The main service is still started
                // below, and populateViews will then skip every stored value.
                preferences = mLocalBinder.getService();
                preferencesServiceBound = true;
            } catch (Exception e) {

            }
            // The main service is started and bound only once the preferences are available
            try {
                // The application context is used for the intent, while the binding itself belongs
                // to this activity and is released in onDestroy.
                mainServiceIntent = new Intent(getApplicationContext(), MainService.class);
                startForegroundService(mainServiceIntent);
                bindService(mainServiceIntent, mainServiceConnection, BIND_AUTO_CREATE);
            } catch (Exception e) {

            }
        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            // Clearing the flag does not affect mainServiceBound, so a later resume only rebinds
            // if the main service link is also down.
            preferencesServiceBound = false;
        }
    };

    /**
     * Adapter over the four prebuilt layouts. The object that identifies each page is the page
     * View itself.
     */
    public class SettingsPagerAdapter extends PagerAdapter {

        /**
         * The count is fixed at construction. populateViews passes 4, matching the four branches
         * in getPageView. The titles are stored but no method here reads them.
         */
        int pageCount;
        String[] pageTitles;

        public SettingsPagerAdapter(int pageCount, String[] pageTitles) {
            this.pageCount = pageCount;
            this.pageTitles = pageTitles;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Identity comparison works because instantiateItem returns the view it adds as the
            // page's key.
            return view == ((View) object);
        }

        @Override
        public int getCount() {

            return pageCount;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Adds the cached layout at child position 0. Because populateViews sets the offscreen
            // limit to 4, all four pages stay attached and none is removed and re-added while
            // swiping.
            View view = getPageView(position);
            ((ViewPager) container).addView(view, 0);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Detaches the view but does not discard it, since the list layout fields still hold
            // it for reuse.
            View view = (View) object;
            ((ViewPager) container).removeView(view);
        }

        /**
         * Maps page index 0 to 3 onto list1Layout to list4Layout.
         */
        public View getPageView(int position) {

            if (position == 0) {
                return list1Layout;
            }
            if (position == 1) {
                return list2Layout;
            }
            if (position == 2) {
                return list3Layout;
            }
            if (position == 3) {
                return list4Layout;
            }

            // Reached only for positions outside 0 to 3, which getCount never produces with a
            // count of 4.
            return null;
        }
    }

    /**
     * Runs on every MainService connection. Stored values are loaded inside one try block, so a
     * null preferences or a missing checkbox stops the loading at that point, but the adapter
     * setup after the block still runs.
     */
    public void populateViews() {
        try {
            // Each getter takes a list number from 1 to 4. The fields are then used by the toggle
            // handlers, which invert them without rereading.
            firstLineTextList1 = preferences.getComposerSongsFirstLineText(1);
            firstLineTextList2 = preferences.getComposerSongsFirstLineText(2);
            firstLineTextList3 = preferences.getComposerSongsFirstLineText(3);
            firstLineTextList4 = preferences.getComposerSongsFirstLineText(4);
            secondLineTextList1 = preferences.getComposerSongsSecondLineText(1);
            secondLineTextList2 = preferences.getComposerSongsSecondLineText(2);
            secondLineTextList3 = preferences.getComposerSongsSecondLineText(3);
            secondLineTextList4 = preferences.getComposerSongsSecondLineText(4);
            thirdLineTextList1 = preferences.getComposerSongsThirdLineText(1);
            thirdLineTextList2 = preferences.getComposerSongsThirdLineText(2);
            thirdLineTextList3 = preferences.getComposerSongsThirdLineText(3);
            thirdLineTextList4 = preferences.getComposerSongsThirdLineText(4);
            maxLinesList1 = preferences.getComposerSongsMaxLines(1);
            maxLinesList2 = preferences.getComposerSongsMaxLines(2);
            maxLinesList3 = preferences.getComposerSongsMaxLines(3);
            maxLinesList4 = preferences.getComposerSongsMaxLines(4);
            showIndexList1 = preferences.isComposerSongsShowIndex(1);
            showIndexList2 = preferences.isComposerSongsShowIndex(2);
            showIndexList3 = preferences.isComposerSongsShowIndex(3);
            showIndexList4 = preferences.isComposerSongsShowIndex(4);
            showImageList1 = preferences.isComposerSongsShowImage(1);
            showImageList2 = preferences.isComposerSongsShowImage(2);
            showImageList3 = preferences.isComposerSongsShowImage(3);
            showImageList4 = preferences.isComposerSongsShowImage(4);
            imageClickableList1 = preferences.isComposerSongsImageClickable(1);
            imageClickableList2 = preferences.isComposerSongsImageClickable(2);
            imageClickableList3 = preferences.isComposerSongsImageClickable(3);
            imageClickableList4 = preferences.isComposerSongsImageClickable(4);
            extendedTitleList1 = preferences.isComposerSongsExtendedTitle(1);
            extendedTitleList2 = preferences.isComposerSongsExtendedTitle(2);
            extendedTitleList3 = preferences.isComposerSongsExtendedTitle(3);
            extendedTitleList4 = preferences.isComposerSongsExtendedTitle(4);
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

        } catch (Exception e) {

        }
        // Four pages with fixed titles in page order: small list, medium list, large list, medium
        // grid.
        pagerAdapter = new SettingsPagerAdapter(4, new String[]{getString(R.string.small_list), getString(R.string.medium_list), getString(R.string.large_list), getString(R.string.medium_grid)});
        viewPager.setAdapter(pagerAdapter);
        // A new listener is added on each call. Both callbacks that recolor the tabs read the
        // pager's current item rather than the index passed in.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i2) {

            }

            @Override
            public void onPageSelected(int i) {
                // Fires after setCurrentItem from tabLayoutClicked or from the service callback,
                // and after a completed swipe.
                updateTabColors();
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
                // Tabs are recolored on page selection, which covers a jump without scrolling, and
                // on scroll-state changes. getCurrentItem is read by the time the state changes,
                // which covers both swipes and tab taps.
                updateTabColors();
            }
        });
        try {
            // Keeps up to four pages on each side of the current one alive, so all four layouts
            // stay attached and their checkbox states are never rebuilt.
            viewPager.setOffscreenPageLimit(4);
        } catch (Exception e) {

        }
    }

    /**
     * Makes the tab at the pager's current index the selected one: it gets the selected text
     * colour and background, and the other three get the normal ones. Any other index changes
     * nothing, and a missing tab view makes the whole update fail silently.
     */
    public void updateTabColors() {
        try {
            TextView tab1 = findViewById(R.id.tab_item_1);
            TextView tab2 = findViewById(R.id.tab_item_2);
            TextView tab3 = findViewById(R.id.tab_item_3);
            TextView tab4 = findViewById(R.id.tab_item_4);
            // The four branches differ only in which tab is treated as selected. Each branch sets
            // all four tabs, so no stale highlight is left behind.
            if (viewPager.getCurrentItem() == 0) {

                tab1.setTextColor(getColor(R.color.tabLayoutSelectedTxtColor));
                tab2.setTextColor(getColor(R.color.tabLayoutTxtColor));
                tab3.setTextColor(getColor(R.color.tabLayoutTxtColor));
                tab4.setTextColor(getColor(R.color.tabLayoutTxtColor));

                tab1.setBackgroundResource(R.drawable.z_view_bk21);
                tab2.setBackgroundResource(R.drawable.z_view_bk22);
                tab3.setBackgroundResource(R.drawable.z_view_bk22);
                tab4.setBackgroundResource(R.drawable.z_view_bk22);

                // Asks the tab's parent to bring the selected tab into focus, so it is in view
                // when the page is reached by swiping.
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
     * Click handler for the four tab views. It only moves the pager, and the page-change listener
     * then recolors the tabs.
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
     * Writes the chosen token for the list on the current page. For example, on page 1 it sets
     * firstLineTextList2 and stores it as list 2. A page index outside 0 to 3 does nothing.
     */
    public void setFirstLineText(String firstLineText) {
        try {
            // The pager index is read again in each else-if. This stays consistent because the
            // method runs entirely on the UI thread.
            if (viewPager.getCurrentItem() == 0) {
                firstLineTextList1 = firstLineText;
                preferences.setComposerSongsFirstLineText(1, firstLineText);
            } else if (viewPager.getCurrentItem() == 1) {
                firstLineTextList2 = firstLineText;
                preferences.setComposerSongsFirstLineText(2, firstLineText);
            } else if (viewPager.getCurrentItem() == 2) {
                firstLineTextList3 = firstLineText;
                preferences.setComposerSongsFirstLineText(3, firstLineText);
            } else if (viewPager.getCurrentItem() == 3) {
                firstLineTextList4 = firstLineText;
                preferences.setComposerSongsFirstLineText(4, firstLineText);
            }
        } catch (Exception e) {

        }
    }

    public void setSecondLineText(String secondLineText) {
        try {
            if (viewPager.getCurrentItem() == 0) {
                secondLineTextList1 = secondLineText;
                preferences.setComposerSongsSecondLineText(1, secondLineText);
            } else if (viewPager.getCurrentItem() == 1) {
                secondLineTextList2 = secondLineText;
                preferences.setComposerSongsSecondLineText(2, secondLineText);
            } else if (viewPager.getCurrentItem() == 2) {
                secondLineTextList3 = secondLineText;
                preferences.setComposerSongsSecondLineText(3, secondLineText);
            } else if (viewPager.getCurrentItem() == 3) {
                secondLineTextList4 = secondLineText;
                preferences.setComposerSongsSecondLineText(4, secondLineText);
            }
        } catch (Exception e) {

        }
    }

    public void setThirdLineText(String thirdLineText) {
        try {
            if (viewPager.getCurrentItem() == 0) {
                thirdLineTextList1 = thirdLineText;
                preferences.setComposerSongsThirdLineText(1, thirdLineText);
            } else if (viewPager.getCurrentItem() == 1) {
                thirdLineTextList2 = thirdLineText;
                preferences.setComposerSongsThirdLineText(2, thirdLineText);
            } else if (viewPager.getCurrentItem() == 2) {
                thirdLineTextList3 = thirdLineText;
                preferences.setComposerSongsThirdLineText(3, thirdLineText);
            } else if (viewPager.getCurrentItem() == 3) {
                thirdLineTextList4 = thirdLineText;
                preferences.setComposerSongsThirdLineText(4, thirdLineText);
            }
        } catch (Exception e) {

        }
    }

    /**
     * Reads straight from PreferencesService, not from the cached field, so the dialog shows the
     * stored value. There is no try block here. A null preferences throws to the dialog method,
     * whose own catch then drops the dialog.
     */
    public String getFirstLineText() {
        if (viewPager.getCurrentItem() == 0) {
            return preferences.getComposerSongsFirstLineText(1);
        } else if (viewPager.getCurrentItem() == 1) {
            return preferences.getComposerSongsFirstLineText(2);
        } else if (viewPager.getCurrentItem() == 2) {
            return preferences.getComposerSongsFirstLineText(3);
        } else if (viewPager.getCurrentItem() == 3) {
            return preferences.getComposerSongsFirstLineText(4);
        } else {
            // Fallback for a page index outside 0 to 3. It matches no dialog option, so no radio
            // button is preselected.
            return "";
        }
    }

    public String getSecondLineText() {
        if (viewPager.getCurrentItem() == 0) {
            return preferences.getComposerSongsSecondLineText(1);
        } else if (viewPager.getCurrentItem() == 1) {
            return preferences.getComposerSongsSecondLineText(2);
        } else if (viewPager.getCurrentItem() == 2) {
            return preferences.getComposerSongsSecondLineText(3);
        } else if (viewPager.getCurrentItem() == 3) {
            return preferences.getComposerSongsSecondLineText(4);
        } else {
            return "";
        }
    }

    public String getThirdLineText() {
        if (viewPager.getCurrentItem() == 0) {
            return preferences.getComposerSongsThirdLineText(1);
        } else if (viewPager.getCurrentItem() == 1) {
            return preferences.getComposerSongsThirdLineText(2);
        } else if (viewPager.getCurrentItem() == 2) {
            return preferences.getComposerSongsThirdLineText(3);
        } else if (viewPager.getCurrentItem() == 3) {
            return preferences.getComposerSongsThirdLineText(4);
        } else {
            return "";
        }
    }

    /**
     * Same page-to-list mapping as the text setters. The value comes only from the max-lines
     * dialog, as 1, 2 or 3.
     */
    public void setMaxLines(int maxLines) {
        try {
            if (viewPager.getCurrentItem() == 0) {
                maxLinesList1 = maxLines;
                preferences.setComposerSongsMaxLines(1, maxLines);
            } else if (viewPager.getCurrentItem() == 1) {
                maxLinesList2 = maxLines;
                preferences.setComposerSongsMaxLines(2, maxLines);
            } else if (viewPager.getCurrentItem() == 2) {
                maxLinesList3 = maxLines;
                preferences.setComposerSongsMaxLines(3, maxLines);
            } else if (viewPager.getCurrentItem() == 3) {
                maxLinesList4 = maxLines;
                preferences.setComposerSongsMaxLines(4, maxLines);
            }
        } catch (Exception e) {

        }
    }

    /**
     * Returns 0 for an unmatched page. maxLinesClicked turns 0 into child position -2, which
     * matches no button.
     */
    public int getMaxLines() {
        if (viewPager.getCurrentItem() == 0) {
            return preferences.getComposerSongsMaxLines(1);
        } else if (viewPager.getCurrentItem() == 1) {
            return preferences.getComposerSongsMaxLines(2);
        } else if (viewPager.getCurrentItem() == 2) {
            return preferences.getComposerSongsMaxLines(3);
        } else if (viewPager.getCurrentItem() == 3) {
            return preferences.getComposerSongsMaxLines(4);
        } else {
            return 0;
        }
    }

    /**
     * Checkbox click handler for the current page: it flips the cached flag, stores it, then sets
     * the checkbox to the new value. If the cached flag differed from the stored one, the first
     * click stores the same value the checkbox already shows.
     */
    public void showIndexClicked(View view) {
        try {
            if (viewPager.getCurrentItem() == 0) {
                // If the page layout has no show_index_checkbox, the preference is still written
                // before the null lookup fails and the failure is swallowed.
                showIndexList1 = !showIndexList1;
                preferences.setComposerSongsShowIndex(1, showIndexList1);
                ((CheckBox) list1Layout.findViewById(R.id.show_index_checkbox)).setChecked(showIndexList1);
            } else if (viewPager.getCurrentItem() == 1) {
                showIndexList2 = !showIndexList2;
                preferences.setComposerSongsShowIndex(2, showIndexList2);
                ((CheckBox) list2Layout.findViewById(R.id.show_index_checkbox)).setChecked(showIndexList2);
            } else if (viewPager.getCurrentItem() == 2) {
                showIndexList3 = !showIndexList3;
                preferences.setComposerSongsShowIndex(3, showIndexList3);
                ((CheckBox) list3Layout.findViewById(R.id.show_index_checkbox)).setChecked(showIndexList3);
            } else if (viewPager.getCurrentItem() == 3) {
                showIndexList4 = !showIndexList4;
                preferences.setComposerSongsShowIndex(4, showIndexList4);
                ((CheckBox) list4Layout.findViewById(R.id.show_index_checkbox)).setChecked(showIndexList4);
            }
        } catch (Exception e) {

        }
    }

    /**
     * Same flip, store and reflect sequence for the image flag. Pages whose layout has no
     * show_image_checkbox still get the preference written.
     */
    public void showImageClicked(View view) {
        try {
            if (viewPager.getCurrentItem() == 0) {
                showImageList1 = !showImageList1;
                preferences.setComposerSongsShowImage(1, showImageList1);
                ((CheckBox) list1Layout.findViewById(R.id.show_image_checkbox)).setChecked(showImageList1);
            } else if (viewPager.getCurrentItem() == 1) {
                showImageList2 = !showImageList2;
                preferences.setComposerSongsShowImage(2, showImageList2);
                ((CheckBox) list2Layout.findViewById(R.id.show_image_checkbox)).setChecked(showImageList2);
            } else if (viewPager.getCurrentItem() == 2) {
                showImageList3 = !showImageList3;
                preferences.setComposerSongsShowImage(3, showImageList3);
                ((CheckBox) list3Layout.findViewById(R.id.show_image_checkbox)).setChecked(showImageList3);
            } else if (viewPager.getCurrentItem() == 3) {
                showImageList4 = !showImageList4;
                preferences.setComposerSongsShowImage(4, showImageList4);
                ((CheckBox) list4Layout.findViewById(R.id.show_image_checkbox)).setChecked(showImageList4);
            }
        } catch (Exception e) {

        }
    }

    /**
     * Same flip, store and reflect sequence for the clickable-image flag. The checkbox update is
     * the last step in each branch.
     */
    public void imageClickableClicked(View view) {
        try {
            if (viewPager.getCurrentItem() == 0) {
                imageClickableList1 = !imageClickableList1;
                preferences.setComposerSongsImageClickable(1, imageClickableList1);
                ((CheckBox) list1Layout.findViewById(R.id.image_clickable_checkbox)).setChecked(imageClickableList1);
            } else if (viewPager.getCurrentItem() == 1) {
                imageClickableList2 = !imageClickableList2;
                preferences.setComposerSongsImageClickable(2, imageClickableList2);
                ((CheckBox) list2Layout.findViewById(R.id.image_clickable_checkbox)).setChecked(imageClickableList2);
            } else if (viewPager.getCurrentItem() == 2) {
                imageClickableList3 = !imageClickableList3;
                preferences.setComposerSongsImageClickable(3, imageClickableList3);
                ((CheckBox) list3Layout.findViewById(R.id.image_clickable_checkbox)).setChecked(imageClickableList3);
            } else if (viewPager.getCurrentItem() == 3) {
                imageClickableList4 = !imageClickableList4;
                preferences.setComposerSongsImageClickable(4, imageClickableList4);
                ((CheckBox) list4Layout.findViewById(R.id.image_clickable_checkbox)).setChecked(imageClickableList4);
            }
        } catch (Exception e) {

        }
    }

    /**
     * Same flip, store and reflect sequence for the extended-title flag.
     */
    public void extendedTitleClicked(View view) {
        try {
            if (viewPager.getCurrentItem() == 0) {
                extendedTitleList1 = !extendedTitleList1;
                preferences.setComposerSongsExtendedTitle(1, extendedTitleList1);
                ((CheckBox) list1Layout.findViewById(R.id.extended_title_checkbox)).setChecked(extendedTitleList1);
            } else if (viewPager.getCurrentItem() == 1) {
                extendedTitleList2 = !extendedTitleList2;
                preferences.setComposerSongsExtendedTitle(2, extendedTitleList2);
                ((CheckBox) list2Layout.findViewById(R.id.extended_title_checkbox)).setChecked(extendedTitleList2);
            } else if (viewPager.getCurrentItem() == 2) {
                extendedTitleList3 = !extendedTitleList3;
                preferences.setComposerSongsExtendedTitle(3, extendedTitleList3);
                ((CheckBox) list3Layout.findViewById(R.id.extended_title_checkbox)).setChecked(extendedTitleList3);
            } else if (viewPager.getCurrentItem() == 3) {
                extendedTitleList4 = !extendedTitleList4;
                preferences.setComposerSongsExtendedTitle(4, extendedTitleList4);
                ((CheckBox) list4Layout.findViewById(R.id.extended_title_checkbox)).setChecked(extendedTitleList4);
            }
        } catch (Exception e) {

        }
    }

    /**
     * Builds a non-cancelable chooser dialog. The radio buttons sit at even child positions, so
     * option k is child 2k: title is child 0 and filename is child 2. Any stored token other than
     * these two leaves nothing checked.
     */
    public void firstLineTextClicked(View view) {
        try {
            LayoutInflater inflater = LayoutInflater.from(ActivitySettingsListsComposerSongs.this);
            LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.chooser_songs_list_first_line_text, null);
            RadioGroup radioGroup = layout.findViewById(R.id.radio_group);
            // Preselection happens before the listener is attached, so opening the dialog does not
            // write the current value back.
            if (getFirstLineText().equals("title")) {
                ((RadioButton) radioGroup.getChildAt(0)).setChecked(true);
            } else if (getFirstLineText().equals("filename")) {
                ((RadioButton) radioGroup.getChildAt(2)).setChecked(true);
            }
            // Every selection is stored immediately through setFirstLineText, so the OK button
            // only closes the dialog.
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
            // setCancelable(false) means back and outside taps do not close the dialog; only OK
            // does.
            AlertDialog.Builder builder = new AlertDialog.Builder(ActivitySettingsListsComposerSongs.this);
            builder.setView(layout);
            builder.setCancelable(false);
            builder.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    // cancel here just dismisses the dialog. The choice was already stored when it
                    // was selected.
                    dialog.cancel();
                }
            });
            builder.show();
        } catch (Exception e) {

        }
    }

    /**
     * Six options at child positions 0, 2, 4, 6, 8 and 10, in the order title, filename, artist,
     * composer, album-artist, album. Each token must match exactly what the listener writes, or
     * reopening the dialog shows no selection.
     */
    public void secondLineTextClicked(View view) {
        try {
            LayoutInflater inflater = LayoutInflater.from(ActivitySettingsListsComposerSongs.this);
            LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.chooser_songs_list_second_line_text, null);
            RadioGroup radioGroup = layout.findViewById(R.id.radio_group);
            // getSecondLineText makes a separate PreferencesService read for each comparison. An
            // unmatched token leaves all buttons unchecked.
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
            // The ids map one-to-one onto the tokens checked above. Adding an option means adding
            // a branch in both places.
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
            AlertDialog.Builder builder = new AlertDialog.Builder(ActivitySettingsListsComposerSongs.this);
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
     * Nine options at child positions 0 to 16 in steps of 2, from filename to
     * extension_duration_year. Title is not offered on the third line.
     */
    public void thirdLineTextClicked(View view) {
        try {
            LayoutInflater inflater = LayoutInflater.from(ActivitySettingsListsComposerSongs.this);
            LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.chooser_songs_list_third_line_text, null);
            RadioGroup radioGroup = layout.findViewById(R.id.radio_group);
            // Same even-position rule. For example, duration_year is the seventh option, so it is
            // child 12.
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
            // Every checked id is stored at once through setThirdLineText. An id not listed here
            // stores nothing.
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
            AlertDialog.Builder builder = new AlertDialog.Builder(ActivitySettingsListsComposerSongs.this);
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
     * The number of options depends on the page. Hiding children 2 and 3 on page 0 leaves only
     * "one". Showing 4 and 5 only on page 2 gives it "three". Pages 1 and 3 offer one and two.
     */
    public void maxLinesClicked(View view) {
        try {
            LayoutInflater inflater = LayoutInflater.from(ActivitySettingsListsComposerSongs.this);
            LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.chooser_max_lines_three, null);
            RadioGroup radioGroup = layout.findViewById(R.id.radio_group);
            try {
                // Children 2 and 3 form the "two" option pair, shown on every page except page 0.
                radioGroup.getChildAt(2).setVisibility(viewPager.getCurrentItem() == 0 ? View.GONE : View.VISIBLE);
                radioGroup.getChildAt(3).setVisibility(viewPager.getCurrentItem() == 0 ? View.GONE : View.VISIBLE);
                radioGroup.getChildAt(4).setVisibility(viewPager.getCurrentItem() == 2 ? View.VISIBLE : View.GONE);
                radioGroup.getChildAt(5).setVisibility(viewPager.getCurrentItem() == 2 ? View.VISIBLE : View.GONE);
            } catch (Exception e) {

            }
            // Maps the stored value to a child position. For example, 3 gives (3 - 1) * 2 = 4. A
            // stored value of 0 gives -2, which has no child, and the resulting failure is caught.
            try {
                ((RadioButton) radioGroup.getChildAt((getMaxLines() - 1) * 2)).setChecked(true);
            } catch (Exception e) {

            }
            // Stores the new count immediately. Buttons hidden above cannot be picked, so page 0
            // can only store 1.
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
            AlertDialog.Builder builder = new AlertDialog.Builder(ActivitySettingsListsComposerSongs.this);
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
     * Back-arrow handler. It asks MainService to refresh its notification before closing, and
     * closing happens even if the service is not bound.
     */
    public void backButtonClicked(View view) {
        try {
            // Fails harmlessly when mainService is still null because the bind chain never
            // completed.
            mainService.refreshNotification();
        } catch (Exception e) {

        }
        finish();
    }

    /**
     * Called from onResume. It rereads the display settings and reapplies the window style every
     * time. If any value differs from the applied one, it records the new values and recreates the
     * activity so onCreate applies them again.
     */
    public void refreshSettingsIfChanged() {
        try {
            // The keys and defaults match onCreate exactly. A mismatch in a default would make an
            // unset key look like a change and trigger recreation on every resume.
            theme = settings.getInt("theme", 0);
            themeColorLight = settings.getInt("theme_color_light", 0);
            themeColorDark = settings.getInt("theme_color_dark", 0);
            language = settings.getString("language", "system");
            appFont = settings.getInt("app_font", 0);
            appTextSize = settings.getInt("app_text_size", 100);
            dayStartTime = settings.getFloat("day_start_time", 8);
            dayEndTime = settings.getFloat("day_end_time", 20);
            useAmoled = settings.getBoolean("use_amoled_in_day_night_mode", false);
            // Runs before the comparison, so the window colours and background are refreshed even
            // when nothing changed.
            applyWindowStyle(ActivitySettingsListsComposerSongs.this);
            // Language is compared with equals and the other values with !=. The floats compare
            // exactly, so any stored change, however small, counts.
            if (appliedTheme != theme || appliedThemeColorLight != themeColorLight || appliedAppFont != appFont || !appliedLanguage.equals(language) || appliedThemeColorDark != themeColorDark || appliedDayStartTime != dayStartTime || appliedAppTextSize != appTextSize || appliedDayEndTime != dayEndTime || appliedUseAmoled != useAmoled) {
                appliedTheme = theme;
                appliedThemeColorLight = themeColorLight;
                appliedThemeColorDark = themeColorDark;
                appliedDayStartTime = dayStartTime;
                appliedDayEndTime = dayEndTime;
                appliedUseAmoled = useAmoled;
                appliedAppFont = appFont;
                appliedLanguage = language;
                appliedAppTextSize = appTextSize;
                // The applied values are updated before recreate, but the new instance's onCreate
                // reloads them from settings anyway.
                recreate();
            }
        } catch (Exception e) {

        }
    }

    /**
     * Colours the status and navigation bars and sets the window background from backgroundIndex.
     * An index outside 0 to 2 throws after the bar colours are set, leaving the previous
     * background in place.
     */
    public void applyWindowStyle(Activity activity) {
        try {
            Window window = activity.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(activity.getResources().getColor(R.color.topStatusBarColorMax));
            window.setNavigationBarColor(activity.getResources().getColor(R.color.bottomNavColorMax));
            // Uses the index chosen in onCreate, not one recomputed here, so it changes only after
            // a recreate.
            window.setBackgroundDrawableResource(backgroundDrawables[backgroundIndex]);
        } catch (Exception e) {

        }
    }

    /**
     * Refreshes the notification, as the back arrow does, before the default back behaviour closes
     * the screen.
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
     * A shuffle change reported by MainService closes this screen. The other playlist callbacks do
     * nothing.
     */
    @Override
    public void onShuffleChanged(boolean isShuffleOn) {
        finish();
    }

    @Override
    public void onRepeatChanged(boolean isRepeat) {

    }

    @Override
    public void onLoopChanged(boolean isLooping) {

    }

    @Override
    public void onSortChanged(String sort) {

    }

    /**
     * The display settings are read and applied before super.onCreate and setContentView, so the
     * inflated views already use the chosen theme, locale, font and text size. Each value is
     * copied into its applied counterpart for later change checks.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            // The same settings file is read again by refreshSettingsIfChanged through the
            // settings field.
            settings = getApplicationContext().getSharedPreferences("my_settings", MODE_PRIVATE);
            language = settings.getString("language", "system");
            appliedLanguage = language;
            appFont = settings.getInt("app_font", 0);
            appliedAppFont = appFont;
            appTextSize = settings.getInt("app_text_size", 100);
            appliedAppTextSize = appTextSize;
            theme = settings.getInt("theme", 0);
            appliedTheme = theme;
            themeColorLight = settings.getInt("theme_color_light", 0);
            appliedThemeColorLight = themeColorLight;
            themeColorDark = settings.getInt("theme_color_dark", 0);
            appliedThemeColorDark = themeColorDark;
            dayStartTime = settings.getFloat("day_start_time", 8);
            appliedDayStartTime = dayStartTime;
            dayEndTime = settings.getFloat("day_end_time", 20);
            appliedDayEndTime = dayEndTime;
            useAmoled = settings.getBoolean("use_amoled_in_day_night_mode", false);
            appliedUseAmoled = useAmoled;
            // applyAutoTheme both applies a theme and returns the background index that
            // applyWindowStyle uses later.
            backgroundIndex = MediaUtils.applyAutoTheme(this, theme, dayStartTime, dayEndTime, themeColorLight, themeColorDark, useAmoled);
            MediaUtils.setAppLocale(ActivitySettingsListsComposerSongs.this, language);
            MediaUtils.applyFontStyle(ActivitySettingsListsComposerSongs.this, appFont);
            MediaUtils.applyTextSizeStyle(this, appTextSize);
        } catch (Exception e) {

        }
        // Everything after this line runs outside the try block, so a failed layout or lookup here
        // aborts creation.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings_lists_composer_songs);
        rootLayout = findViewById(R.id.root);
        headerLayout = findViewById(R.id.header);
        inflater = LayoutInflater.from(this);
        // Inflated with no parent because the pager attaches them itself in instantiateItem. Pages
        // 2 and 3 use the track variants of the list layouts.
        list1Layout = (LinearLayout) inflater.inflate(R.layout.layout_settings_list1, null);
        list2Layout = (LinearLayout) inflater.inflate(R.layout.layout_settings_list2_tracks, null);
        list3Layout = (LinearLayout) inflater.inflate(R.layout.layout_settings_list3_tracks, null);
        list4Layout = (LinearLayout) inflater.inflate(R.layout.layout_settings_list4, null);
        // The pager has no adapter yet. populateViews attaches one after the services connect, so
        // until then the handlers act on page index 0.
        viewPager = findViewById(R.id.viewpager);
    }

    @Override
    protected void onNewIntent(Intent mIntent) {
        try {
            setIntent(mIntent);
        } catch (Exception e) {

        }
        super.onNewIntent(mIntent);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * Starts the bind chain whenever MainService is not bound, then checks for display-setting
     * changes before the framework resume.
     */
    @Override
    public void onResume() {
        try {
            // Only mainServiceBound is checked. A resume while the preferences link is up but the
            // main one is not rebinds the preferences service too.
            if (!(mainServiceBound)) {
                preferencesServiceIntent = new Intent(this, PreferencesService.class);
                startForegroundService(preferencesServiceIntent);
                bindService(preferencesServiceIntent, preferencesServiceConnection, BIND_AUTO_CREATE);
            }
        } catch (Exception e) {

        }
        // This may call recreate, in which case this instance is replaced and the pending bind
        // callbacks belong to an instance that is being destroyed.
        refreshSettingsIfChanged();
        super.onResume();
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
     * Tears down both bindings in separate try blocks, so a failure releasing one, such as
     * unbinding a connection that was never bound, does not skip the other.
     */
    @Override
    public void onDestroy() {
        try {
            // The listener removal happens only when the main service is bound; the main unbind
            // runs even before it connects. The preferences binding is released on its own below.
            if (mainServiceBound) {
                mainService.removeListener(ActivitySettingsListsComposerSongs.this);
            }
            // unbindService throws for a connection that was never bound, and the catch absorbs
            // that. When it throws, the line after it does not run.
            unbindService(mainServiceConnection);
            mainServiceBound = false;
        } catch (Exception e) {

        }
        try {
            // Released independently of the main service, and even if its connection never
            // completed.
            unbindService(preferencesServiceConnection);
            preferencesServiceBound = false;
        } catch (Exception e) {

        }
        super.onDestroy();
    }
}
