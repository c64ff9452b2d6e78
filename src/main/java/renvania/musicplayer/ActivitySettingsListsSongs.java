/*
 * Provides a settings screen for how song lists look in four layouts (small list, medium list,
 * large list, medium grid), shown as four ViewPager pages with a row of tab labels. On resume it
 * starts and binds PreferencesService; when that connects it starts and binds MainService, and
 * when that connects it reads every per-layout option from PreferencesService, fills the
 * checkboxes, attaches the pager adapter and opens the page for the current songs list type. Page
 * index i maps to layout number i+1 in every PreferencesService call. Each toggle or dialog choice
 * is written straight to PreferencesService and mirrored in a field, while theme, locale, font and
 * text size are read from shared preferences in onCreate and checked again on each resume.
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
 * Registers itself as a PlaylistListener on MainService; of the listener callbacks only a shuffle
 * change has an effect here, and it closes the screen.
 */
public class ActivitySettingsListsSongs extends BaseActivity implements PlaylistListener
{
    LinearLayout rootLayout, headerLayout;
    /**
     * The four page layouts, inflated once in onCreate with no parent and handed to the pager by
     * TabPagerAdapter; each page's option views are found inside its own layout by ids shared
     * across pages.
     */
    LinearLayout smallListLayout, mediumListLayout, largeListLayout, mediumGridLayout;
    /**
     * Per-layout copies of the values last read from or written to PreferencesService; each setter
     * below updates the matching field in the same call that saves it.
     */
    String firstLineTextSmallList, firstLineTextMediumList, firstLineTextLargeList, firstLineTextMediumGrid;
    String secondLineTextSmallList, secondLineTextMediumList, secondLineTextLargeList, secondLineTextMediumGrid;
    String thirdLineTextSmallList, thirdLineTextMediumList, thirdLineTextLargeList, thirdLineTextMediumGrid;
    int maxLinesSmallList, maxLinesMediumList, maxLinesLargeList, maxLinesMediumGrid;
    /**
     * The click handlers flip these before saving, so each must start equal to the stored value;
     * initSettingsViews loads them before any page is shown.
     */
    boolean showIndexSmallList, showIndexMediumList, showIndexLargeList, showIndexMediumGrid;
    boolean showImageSmallList, showImageMediumList, showImageLargeList, showImageMediumGrid;
    boolean imageClickableSmallList, imageClickableMediumList, imageClickableLargeList, imageClickableMediumGrid;
    boolean extendedTitleSmallList, extendedTitleMediumList, extendedTitleLargeList, extendedTitleMediumGrid;
    ViewPager viewPager;
    /**
     * Created in initSettingsViews, not in onCreate, so the pager has no pages until MainService
     * has connected.
     */
    TabPagerAdapter pagerAdapter;

    MainService mainService;
    PreferencesService preferencesService;
    /**
     * Set true only after getService succeeds in the matching connection callback, and back to
     * false on disconnect or in onDestroy.
     */
    boolean mainServiceBound = false;
    boolean preferencesServiceBound = false;
    Intent mainServiceIntent, preferencesServiceIntent;

    SharedPreferences preferences;
    /**
     * Each setting has a current value read from shared preferences and an applied value the
     * screen was built with; applySettingsChanges recreates the activity whenever any pair
     * differs.
     */
    int appTheme = 0, appliedTheme = 0, appFont, appliedFont;
    int appTextSize, appliedTextSize;
    /**
     * Returned by MediaUtils.applyAutoTheme in onCreate and used to pick from themeBackgrounds in
     * applyWindowStyle.
     */
    int backgroundIndex = 0;
    int themeColorLight = 0, appliedThemeColorLight = 0;
    int themeColorDark = 0, appliedThemeColorDark = 0;
    String language, appliedLanguage;
    float dayStartTime, appliedDayStartTime;
    float dayEndTime, appliedDayEndTime;
    boolean useAmoled, appliedUseAmoled;
    /**
     * Window backgrounds indexed by backgroundIndex; an index outside 0 to 2 throws inside
     * applyWindowStyle and is swallowed there, leaving the background unchanged.
     */
    int[] themeBackgrounds = {R.drawable.z_bk_1, R.drawable.z_bk_2, R.drawable.z_bk_3};

    /**
     * Second link in the binding chain: it is bound from preferencesServiceConnection, so
     * PreferencesService is already available when initSettingsViews runs here.
     */
    ServiceConnection mainServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            try {
                MainService.LocalBinder binder = (MainService.LocalBinder) service;
                mainService = binder.getService();
                mainServiceBound = true;
                // The activity stays registered until onDestroy removes it, which only happens
                // while mainServiceBound is true.
                mainService.addListener(ActivitySettingsListsSongs.this);
            } catch (Exception e) {}
            // Runs even if the cast above failed; its own try block keeps a missing service from
            // stopping the pager setup that follows.
            initSettingsViews();
            try {
                // List types are numbered from 1 and pages from 0, so list type 3 opens page 2,
                // the large list. This must follow initSettingsViews, because the pager gets its
                // adapter there.
                ActivitySettingsListsSongs.this.viewPager.setCurrentItem(mainService.getSongsListType()-1);
            } catch (Exception e) {}
        }
        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            mainServiceBound = false;
        }
    };
    /**
     * First link in the binding chain: once PreferencesService is reached, MainService is started
     * and bound, and its connection finishes the screen setup.
     */
    ServiceConnection preferencesServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            try {
                PreferencesService.LocalBinder binder = (PreferencesService.LocalBinder) service;
                preferencesService = binder.getService();
                preferencesServiceBound = true;
            } catch (Exception e) {}
            try {
                // Starting the service as well as binding it keeps it alive after this activity
                // unbinds in onDestroy.
                mainServiceIntent = new Intent(getApplicationContext(), MainService.class);
                startForegroundService(mainServiceIntent);
                bindService(mainServiceIntent, mainServiceConnection, Context.BIND_AUTO_CREATE);
            } catch (Exception e) {}
        }
        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            preferencesServiceBound = false;
        }
    };

    /**
     * Any shuffle change reported by MainService closes this settings screen.
     */
    @Override
    public void onShuffleChanged(boolean shuffle) {
        finish();
    }

    /**
     * Loop, repeat and sort changes need no response here.
     */
    @Override
    public void onLoopChanged(boolean loop) {}
    @Override
    public void onRepeatChanged(boolean repeat) {}
    @Override
    public void onSortChanged(String sort){}

    /**
     * Re-reads the appearance settings, which another screen may have changed while this one was
     * paused, and rebuilds the activity if they no longer match what it was built with. Example:
     * theme stored as 1 while appliedTheme is 0, so the test is true, the applied values are
     * updated and recreate runs onCreate again with theme 1.
     */
    public void applySettingsChanges() {
        try {
            appTheme = preferences.getInt("theme", 0);
            themeColorLight = preferences.getInt("theme_color_light", 0);
            themeColorDark = preferences.getInt("theme_color_dark", 0);
            language = preferences.getString("language", "system");
            appFont = preferences.getInt("app_font", 0);
            appTextSize = preferences.getInt("app_text_size", 100);
            dayStartTime = preferences.getFloat("day_start_time", 8);
            dayEndTime = preferences.getFloat("day_end_time", 20);
            useAmoled = preferences.getBoolean("use_amoled_in_day_night_mode", false);
            // Reapplied on every call, whether or not a recreate follows.
            applyWindowStyle(this);
            // A null appliedLanguage throws here and the catch skips the recreate.
            if (this.appliedTheme != this.appTheme || this.appliedThemeColorLight != this.themeColorLight || this.appliedFont != this.appFont || !this.appliedLanguage.equals(this.language) || this.appliedThemeColorDark != this.themeColorDark || this.appliedDayStartTime != this.dayStartTime || this.appliedTextSize != this.appTextSize || this.appliedDayEndTime != this.dayEndTime || this.appliedUseAmoled != this.useAmoled) {
                // The applied values are updated before recreate so the new instance, which
                // reloads them in onCreate, does not see a difference again.
                this.appliedTheme = this.appTheme;
                this.appliedThemeColorLight = this.themeColorLight;
                this.appliedThemeColorDark = this.themeColorDark;
                this.appliedDayStartTime = this.dayStartTime;
                this.appliedDayEndTime = this.dayEndTime;
                this.appliedUseAmoled = this.useAmoled;
                this.appliedFont = this.appFont;
                this.appliedLanguage = this.language;
                this.appliedTextSize = this.appTextSize;
                this.recreate();
            }
        } catch (Exception e) {}
    }

    /**
     * Loads all options for the four layouts from PreferencesService and sets the checkboxes from
     * them, then builds the pager. The checkboxes set are show index on all four pages, show image
     * and image clickable on the medium and large lists, and extended title on every page but the
     * small list.
     */
    public void initSettingsViews() {
        try {
            // Each getter takes the layout number: 1 small list, 2 medium list, 3 large list, 4
            // medium grid.
            this.firstLineTextSmallList = preferencesService.getSongsFirstLineText(1);             this.firstLineTextMediumList = preferencesService.getSongsFirstLineText(2);
            this.firstLineTextLargeList = preferencesService.getSongsFirstLineText(3);             this.firstLineTextMediumGrid = preferencesService.getSongsFirstLineText(4);
            this.secondLineTextSmallList = preferencesService.getSongsSecondLineText(1);            this.secondLineTextMediumList = preferencesService.getSongsSecondLineText(2);
            this.secondLineTextLargeList = preferencesService.getSongsSecondLineText(3);            this.secondLineTextMediumGrid = preferencesService.getSongsSecondLineText(4);
            this.thirdLineTextSmallList = preferencesService.getSongsThirdLineText(1);             this.thirdLineTextMediumList = preferencesService.getSongsThirdLineText(2);
            this.thirdLineTextLargeList = preferencesService.getSongsThirdLineText(3);             this.thirdLineTextMediumGrid = preferencesService.getSongsThirdLineText(4);
            this.maxLinesSmallList = preferencesService.getSongsMaxLines(1);                  this.maxLinesMediumList = preferencesService.getSongsMaxLines(2);
            this.maxLinesLargeList = preferencesService.getSongsMaxLines(3);                  this.maxLinesMediumGrid = preferencesService.getSongsMaxLines(4);
            this.showIndexSmallList = preferencesService.isSongsShowIndex(1);                 this.showIndexMediumList = preferencesService.isSongsShowIndex(2);
            this.showIndexLargeList = preferencesService.isSongsShowIndex(3);                 this.showIndexMediumGrid = preferencesService.isSongsShowIndex(4);
            this.showImageSmallList = preferencesService.isSongsShowImage(1);                this.showImageMediumList = preferencesService.isSongsShowImage(2);
            this.showImageLargeList = preferencesService.isSongsShowImage(3);                 this.showImageMediumGrid = preferencesService.isSongsShowImage(4);
            this.imageClickableSmallList = preferencesService.isSongsImageClickable(1);            this.imageClickableMediumList = preferencesService.isSongsImageClickable(2);
            this.imageClickableLargeList = preferencesService.isSongsImageClickable(3);            this.imageClickableMediumGrid = preferencesService.isSongsImageClickable(4);
            this.extendedTitleSmallList = preferencesService.isSongsExtendedTitle(1);             this.extendedTitleMediumList = preferencesService.isSongsExtendedTitle(2);
            this.extendedTitleLargeList = preferencesService.isSongsExtendedTitle(3);             this.extendedTitleMediumGrid = preferencesService.isSongsExtendedTitle(4);
            ((CheckBox) smallListLayout.findViewById(R.id.show_index_checkbox)).setChecked(showIndexSmallList);
            ((CheckBox) mediumListLayout.findViewById(R.id.show_index_checkbox)).setChecked(showIndexMediumList);
            ((CheckBox) largeListLayout.findViewById(R.id.show_index_checkbox)).setChecked(showIndexLargeList);
            ((CheckBox) mediumGridLayout.findViewById(R.id.show_index_checkbox)).setChecked(showIndexMediumGrid);
            ((CheckBox) mediumListLayout.findViewById(R.id.show_image_checkbox)).setChecked(showImageMediumList);
            ((CheckBox) largeListLayout.findViewById(R.id.show_image_checkbox)).setChecked(showImageLargeList);
            ((CheckBox) mediumListLayout.findViewById(R.id.image_clickable_checkbox)).setChecked(imageClickableMediumList);
            ((CheckBox) largeListLayout.findViewById(R.id.image_clickable_checkbox)).setChecked(imageClickableLargeList);
            ((CheckBox) mediumListLayout.findViewById(R.id.extended_title_checkbox)).setChecked(extendedTitleMediumList);
            ((CheckBox) largeListLayout.findViewById(R.id.extended_title_checkbox)).setChecked(extendedTitleLargeList);
            ((CheckBox) mediumGridLayout.findViewById(R.id.extended_title_checkbox)).setChecked(extendedTitleMediumGrid);
        } catch (Exception e) {}

        // Four pages, with titles in the same order as getPageView returns the layouts.
        pagerAdapter = new TabPagerAdapter(4, new String[]{getString(R.string.small_list), getString(R.string.medium_list), getString(R.string.large_list), getString(R.string.medium_grid)});
        viewPager.setAdapter(pagerAdapter);
        // Only onPageSelected does anything: it recolours the tabs to match the current page.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i2) {}
            @Override
            public void onPageScrollStateChanged(int i) {}
            @Override
            public void onPageSelected(int i) {
                updateTabColors();
            }
        });
        try {
            // With four pages and a limit of 4, every page stays attached once created, so each
            // shared layout is not removed and added again while swiping.
            viewPager.setOffscreenPageLimit(4);
        } catch (Exception e) {}
    }

    /**
     * Colours the status and navigation bars and sets the window background; the bar colours are
     * applied before the background lookup, so a bad backgroundIndex leaves them in place.
     */
    public void applyWindowStyle(Activity activity) {
        try {
            Window window = activity.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(activity.getResources().getColor(R.color.topStatusBarColorMax));
            window.setNavigationBarColor(activity.getResources().getColor(R.color.bottomNavColorMax));
            window.setBackgroundDrawableResource(themeBackgrounds[backgroundIndex]);
        } catch (Exception e) {}
    }

    /**
     * Refreshes the MainService notification before closing, as onBackPressed does; with no
     * service bound the refresh throws, is ignored, and the screen still closes.
     */
    public void backButtonClicked(View view) {
        try {
            mainService.refreshNotification();
        } catch (Exception e) {}
        finish();
    }

    /**
     * Gives the tab for the current page the selected text colour and background and gives the
     * other three the plain ones. Called from onPageSelected, so it follows both swipes and tab
     * clicks.
     */
    public void updateTabColors() {
        try {
            TextView tabItem1 = findViewById(R.id.tab_item_1);
            TextView tabItem2 = findViewById(R.id.tab_item_2);
            TextView tabItem3 = findViewById(R.id.tab_item_3);
            TextView tabItem4 = findViewById(R.id.tab_item_4);
            // Each branch covers one page; a page index outside 0 to 3 leaves all tabs unchanged.
            if (viewPager.getCurrentItem() == 0) {
                tabItem1.setTextColor(getColor(R.color.tabLayoutSelectedTxtColor));
                tabItem2.setTextColor(getColor(R.color.tabLayoutTxtColor));
                tabItem3.setTextColor(getColor(R.color.tabLayoutTxtColor));
                tabItem4.setTextColor(getColor(R.color.tabLayoutTxtColor));
                tabItem1.setBackgroundResource(R.drawable.z_view_bk21);
                tabItem2.setBackgroundResource(R.drawable.z_view_bk22);
                tabItem3.setBackgroundResource(R.drawable.z_view_bk22);
                tabItem4.setBackgroundResource(R.drawable.z_view_bk22);
                // Asks the tab's parent to treat the selected tab as its focused child.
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
        } catch (Exception e) {}
    }

    /**
     * Maps each tab id to its page; the page change then fires onPageSelected, which recolours the
     * tabs.
     */
    public void tabLayoutClicked(View view) {
        try {
            if (view.getId() == R.id.tab_item_1) viewPager.setCurrentItem(0);
            else if (view.getId() == R.id.tab_item_2) viewPager.setCurrentItem(1);
            else if (view.getId() == R.id.tab_item_3) viewPager.setCurrentItem(2);
            else if (view.getId() == R.id.tab_item_4) viewPager.setCurrentItem(3);
        } catch (Exception e) {}
    }

    /**
     * Serves the four pre-inflated layouts as pages instead of inflating new views, so every page
     * keeps its checkbox state for as long as the activity lives.
     */
    public class TabPagerAdapter extends PagerAdapter {
        int count;
        String[] titles;
        public TabPagerAdapter(int count, String[] titles) {
            super();
            this.count = count;
            this.titles = titles;
        }
        @Override
        public int getCount() {
            return count;
        }
        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            // instantiateItem returns the page view itself as the key, so identity comparison is
            // enough.
            return arg0 == ((View) arg1);
        }
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            ((ViewPager) container).removeView((View) object);
        }
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Adding the same layout twice would throw because it already has a parent; the
            // offscreen limit set in initSettingsViews keeps pages from being destroyed and
            // re-created.
            View view = this.getPageView(position);
            ((ViewPager) container).addView(view, 0);
            return view;
        }
        public View getPageView(int position) {
            // Positions outside 0 to 3 give null, which addView in instantiateItem would reject;
            // getCount keeps positions within that range.
            if (position==0) return smallListLayout;
            else if (position==1) return mediumListLayout;
            else if (position==2) return largeListLayout;
            else if (position==3) return mediumGridLayout;
            else return null;
        }
    }

    /**
     * Toggles show index for the layout on the current page: the field is flipped, the new value
     * is saved under that layout's number, and the checkbox is set from the field. Example: on
     * page 1 with showIndexMediumList false, it becomes true, is saved for layout 2 and the medium
     * list checkbox is checked.
     */
    public void showIndexClicked(View view) {
        try {
            if (viewPager.getCurrentItem() == 0) {
                // The assignment inside the call flips the field first, so the saved value and the
                // checkbox agree.
                preferencesService.setSongsShowIndex(1, showIndexSmallList = !showIndexSmallList);
                ((CheckBox) smallListLayout.findViewById(R.id.show_index_checkbox)).setChecked(showIndexSmallList);
            } else if (viewPager.getCurrentItem() == 1) {
                preferencesService.setSongsShowIndex(2, showIndexMediumList = !showIndexMediumList);
                ((CheckBox) mediumListLayout.findViewById(R.id.show_index_checkbox)).setChecked(showIndexMediumList);
            } else if (viewPager.getCurrentItem() == 2) {
                preferencesService.setSongsShowIndex(3, showIndexLargeList = !showIndexLargeList);
                ((CheckBox) largeListLayout.findViewById(R.id.show_index_checkbox)).setChecked(showIndexLargeList);
            } else if (viewPager.getCurrentItem() == 3) {
                preferencesService.setSongsShowIndex(4, showIndexMediumGrid = !showIndexMediumGrid);
                ((CheckBox) mediumGridLayout.findViewById(R.id.show_index_checkbox)).setChecked(showIndexMediumGrid);
            }
        } catch (Exception e) {}
    }

    /**
     * Same flip, save and checkbox update as showIndexClicked, for the show image option.
     */
    public void showImageClicked(View view) {
        try {
            if (viewPager.getCurrentItem() == 0) {
                preferencesService.setSongsShowImage(1, showImageSmallList = !showImageSmallList);
                ((CheckBox) smallListLayout.findViewById(R.id.show_image_checkbox)).setChecked(showImageSmallList);
            } else if (viewPager.getCurrentItem() == 1) {
                preferencesService.setSongsShowImage(2, showImageMediumList = !showImageMediumList);
                ((CheckBox) mediumListLayout.findViewById(R.id.show_image_checkbox)).setChecked(showImageMediumList);
            } else if (viewPager.getCurrentItem() == 2) {
                preferencesService.setSongsShowImage(3, showImageLargeList = !showImageLargeList);
                ((CheckBox) largeListLayout.findViewById(R.id.show_image_checkbox)).setChecked(showImageLargeList);
            } else if (viewPager.getCurrentItem() == 3) {
                preferencesService.setSongsShowImage(4, showImageMediumGrid = !showImageMediumGrid);
                ((CheckBox) mediumGridLayout.findViewById(R.id.show_image_checkbox)).setChecked(showImageMediumGrid);
            }
        } catch (Exception e) {}
    }

    /**
     * Same flip, save and checkbox update as showIndexClicked, for the image clickable option.
     */
    public void imageClickableClicked(View view) {
        try {
            if (viewPager.getCurrentItem() == 0) {
                preferencesService.setSongsImageClickable(1, imageClickableSmallList = !imageClickableSmallList);
                ((CheckBox) smallListLayout.findViewById(R.id.image_clickable_checkbox)).setChecked(imageClickableSmallList);
            } else if (viewPager.getCurrentItem() == 1) {
                preferencesService.setSongsImageClickable(2, imageClickableMediumList = !imageClickableMediumList);
                ((CheckBox) mediumListLayout.findViewById(R.id.image_clickable_checkbox)).setChecked(imageClickableMediumList);
            } else if (viewPager.getCurrentItem() == 2) {
                preferencesService.setSongsImageClickable(3, imageClickableLargeList = !imageClickableLargeList);
                ((CheckBox) largeListLayout.findViewById(R.id.image_clickable_checkbox)).setChecked(imageClickableLargeList);
            } else if (viewPager.getCurrentItem() == 3) {
                preferencesService.setSongsImageClickable(4, imageClickableMediumGrid = !imageClickableMediumGrid);
                ((CheckBox) mediumGridLayout.findViewById(R.id.image_clickable_checkbox)).setChecked(imageClickableMediumGrid);
            }
        } catch (Exception e) {}
    }

    /**
     * Same flip, save and checkbox update as showIndexClicked, for the extended title option.
     */
    public void extendedTitleClicked(View view) {
        try {
            if (viewPager.getCurrentItem() == 0) {
                preferencesService.setSongsExtendedTitle(1, extendedTitleSmallList = !extendedTitleSmallList);
                ((CheckBox) smallListLayout.findViewById(R.id.extended_title_checkbox)).setChecked(extendedTitleSmallList);
            } else if (viewPager.getCurrentItem() == 1) {
                preferencesService.setSongsExtendedTitle(2, extendedTitleMediumList = !extendedTitleMediumList);
                ((CheckBox) mediumListLayout.findViewById(R.id.extended_title_checkbox)).setChecked(extendedTitleMediumList);
            } else if (viewPager.getCurrentItem() == 2) {
                preferencesService.setSongsExtendedTitle(3, extendedTitleLargeList = !extendedTitleLargeList);
                ((CheckBox) largeListLayout.findViewById(R.id.extended_title_checkbox)).setChecked(extendedTitleLargeList);
            } else if (viewPager.getCurrentItem() == 3) {
                preferencesService.setSongsExtendedTitle(4, extendedTitleMediumGrid = !extendedTitleMediumGrid);
                ((CheckBox) mediumGridLayout.findViewById(R.id.extended_title_checkbox)).setChecked(extendedTitleMediumGrid);
            }
        } catch (Exception e) {}
    }

    /**
     * Shows a dialog for choosing what the first line of a song row shows on the current page's
     * layout; the choice is saved as soon as a radio button is checked, not when OK is pressed.
     */
    public void firstLineTextClicked(View view) {
        try {
            LinearLayout dialogLayout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.chooser_songs_list_first_line_text, null);
            RadioGroup radioGroup = dialogLayout.findViewById(R.id.radio_group);
            // Choice k sits at child index 2*(k-1) of the radio group, so "title" is child 0 and
            // "filename" child 2; a stored value matching neither leaves nothing checked.
            if (getFirstLineText().equals("title")) ((RadioButton) radioGroup.getChildAt(0)).setChecked(true);
            else if (getFirstLineText().equals("filename")) ((RadioButton) radioGroup.getChildAt(2)).setChecked(true);
            // Attached after the pre-selection above, so checking the stored value does not write
            // it back.
            radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    try {
                        if (checkedId == R.id.title) setFirstLineText("title");
                        else if (checkedId == R.id.file_name) setFirstLineText("filename");
                    } catch (Exception e) {}
                }
            });
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setView(dialogLayout);
            // The dialog can only be closed with OK, and OK only dismisses it, since the value is
            // already saved.
            builder.setCancelable(false);
            builder.setPositiveButton(this.getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {@Override public void onClick(DialogInterface dialog, int which) {dialog.cancel();}});
            builder.show();
        } catch (Exception e) {}
    }

    /**
     * Reads the stored first line setting for the current page's layout instead of the cached
     * field.
     */
    public String getFirstLineText() {
        if (viewPager.getCurrentItem() == 0) return preferencesService.getSongsFirstLineText(1);
        else if (viewPager.getCurrentItem() == 1) return preferencesService.getSongsFirstLineText(2);
        else if (viewPager.getCurrentItem() == 2) return preferencesService.getSongsFirstLineText(3);
        else if (viewPager.getCurrentItem() == 3) return preferencesService.getSongsFirstLineText(4);
        // Reached only for a page outside 0 to 3; the empty string matches no option, so no radio
        // button is pre-checked.
        return "";
    }

    /**
     * Saves to PreferencesService and updates the cached field for the current page's layout in
     * one step.
     */
    public void setFirstLineText(String text) {
        try {
            if (viewPager.getCurrentItem() == 0) preferencesService.setSongsFirstLineText(1, this.firstLineTextSmallList = text);
            else if (viewPager.getCurrentItem() == 1) preferencesService.setSongsFirstLineText(2, this.firstLineTextMediumList = text);
            else if (viewPager.getCurrentItem() == 2) preferencesService.setSongsFirstLineText(3, this.firstLineTextLargeList = text);
            else if (viewPager.getCurrentItem() == 3) preferencesService.setSongsFirstLineText(4, this.firstLineTextMediumGrid = text);
        } catch (Exception e) {}
    }

    /**
     * Same dialog pattern as firstLineTextClicked, with six choices for the second line.
     */
    public void secondLineTextClicked(View view) {
        try {
            LinearLayout dialogLayout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.chooser_songs_list_second_line_text, null);
            RadioGroup radioGroup = dialogLayout.findViewById(R.id.radio_group);
            // The six choices sit at children 0, 2, 4, 6, 8 and 10, in the same order as the
            // listener's id checks.
            if (getSecondLineText().equals("title")) ((RadioButton) radioGroup.getChildAt(0)).setChecked(true);
            else if (getSecondLineText().equals("filename")) ((RadioButton) radioGroup.getChildAt(2)).setChecked(true);
            else if (getSecondLineText().equals("artist")) ((RadioButton) radioGroup.getChildAt(4)).setChecked(true);
            else if (getSecondLineText().equals("composer")) ((RadioButton) radioGroup.getChildAt(6)).setChecked(true);
            else if (getSecondLineText().equals("album-artist")) ((RadioButton) radioGroup.getChildAt(8)).setChecked(true);
            else if (getSecondLineText().equals("album")) ((RadioButton) radioGroup.getChildAt(10)).setChecked(true);
            radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    try {
                        if (checkedId == R.id.title) setSecondLineText("title");
                        else if (checkedId == R.id.file_name) setSecondLineText("filename");
                        else if (checkedId == R.id.artist) setSecondLineText("artist");
                        else if (checkedId == R.id.composer) setSecondLineText("composer");
                        else if (checkedId == R.id.album_artist) setSecondLineText("album-artist");
                        else if (checkedId == R.id.album) setSecondLineText("album");
                    } catch (Exception e) {}
                }
            });
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setView(dialogLayout);
            builder.setCancelable(false);
            builder.setPositiveButton(this.getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {@Override public void onClick(DialogInterface dialog, int which) {dialog.cancel();}});
            builder.show();
        } catch (Exception e) {}
    }

    /**
     * Same lookup as getFirstLineText, for the second line.
     */
    public String getSecondLineText() {
        if (viewPager.getCurrentItem() == 0) return preferencesService.getSongsSecondLineText(1);
        else if (viewPager.getCurrentItem() == 1) return preferencesService.getSongsSecondLineText(2);
        else if (viewPager.getCurrentItem() == 2) return preferencesService.getSongsSecondLineText(3);
        else if (viewPager.getCurrentItem() == 3) return preferencesService.getSongsSecondLineText(4);
        return "";
    }

    /**
     * Same save and field update as setFirstLineText, for the second line.
     */
    public void setSecondLineText(String text) {
        try {
            if (viewPager.getCurrentItem() == 0) preferencesService.setSongsSecondLineText(1, this.secondLineTextSmallList = text);
            else if (viewPager.getCurrentItem() == 1) preferencesService.setSongsSecondLineText(2, this.secondLineTextMediumList = text);
            else if (viewPager.getCurrentItem() == 2) preferencesService.setSongsSecondLineText(3, this.secondLineTextLargeList = text);
            else if (viewPager.getCurrentItem() == 3) preferencesService.setSongsSecondLineText(4, this.secondLineTextMediumGrid = text);
        } catch (Exception e) {}
    }

    /**
     * Same dialog pattern as firstLineTextClicked, with nine choices for the third line; "title"
     * is not among them.
     */
    public void thirdLineTextClicked(View view) {
        try {
            LinearLayout dialogLayout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.chooser_songs_list_third_line_text, null);
            RadioGroup radioGroup = dialogLayout.findViewById(R.id.radio_group);
            // The nine choices sit at even children 0 to 16; for example "extension_duration" is
            // the eighth choice and so child 14.
            if (getThirdLineText().equals("filename")) ((RadioButton) radioGroup.getChildAt(0)).setChecked(true);
            else if (getThirdLineText().equals("artist")) ((RadioButton) radioGroup.getChildAt(2)).setChecked(true);
            else if (getThirdLineText().equals("composer")) ((RadioButton) radioGroup.getChildAt(4)).setChecked(true);
            else if (getThirdLineText().equals("album-artist")) ((RadioButton) radioGroup.getChildAt(6)).setChecked(true);
            else if (getThirdLineText().equals("album")) ((RadioButton) radioGroup.getChildAt(8)).setChecked(true);
            else if (getThirdLineText().equals("genre")) ((RadioButton) radioGroup.getChildAt(10)).setChecked(true);
            else if (getThirdLineText().equals("duration_year")) ((RadioButton) radioGroup.getChildAt(12)).setChecked(true);
            else if (getThirdLineText().equals("extension_duration")) ((RadioButton) radioGroup.getChildAt(14)).setChecked(true);
            else if (getThirdLineText().equals("extension_duration_year")) ((RadioButton) radioGroup.getChildAt(16)).setChecked(true);
            radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    try {
                        if (checkedId == R.id.file_name) setThirdLineText("filename");
                        else if (checkedId == R.id.artist) setThirdLineText("artist");
                        else if (checkedId == R.id.composer) setThirdLineText("composer");
                        else if (checkedId == R.id.album_artist) setThirdLineText("album-artist");
                        else if (checkedId == R.id.album) setThirdLineText("album");
                        else if (checkedId == R.id.genre) setThirdLineText("genre");
                        else if (checkedId == R.id.duration_year) setThirdLineText("duration_year");
                        else if (checkedId == R.id.extension_duration) setThirdLineText("extension_duration");
                        else if (checkedId == R.id.extension_duration_year) setThirdLineText("extension_duration_year");
                    } catch (Exception e) {}
                }
            });
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setView(dialogLayout);
            builder.setCancelable(false);
            builder.setPositiveButton(this.getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {@Override public void onClick(DialogInterface dialog, int which) {dialog.cancel();}});
            builder.show();
        } catch (Exception e) {}
    }

    /**
     * Same lookup as getFirstLineText, for the third line.
     */
    public String getThirdLineText() {
        if (viewPager.getCurrentItem() == 0) return preferencesService.getSongsThirdLineText(1);
        else if (viewPager.getCurrentItem() == 1) return preferencesService.getSongsThirdLineText(2);
        else if (viewPager.getCurrentItem() == 2) return preferencesService.getSongsThirdLineText(3);
        else if (viewPager.getCurrentItem() == 3) return preferencesService.getSongsThirdLineText(4);
        return "";
    }

    /**
     * Same save and field update as setFirstLineText, for the third line.
     */
    public void setThirdLineText(String text) {
        try {
            if (viewPager.getCurrentItem() == 0) preferencesService.setSongsThirdLineText(1, this.thirdLineTextSmallList = text);
            else if (viewPager.getCurrentItem() == 1) preferencesService.setSongsThirdLineText(2, this.thirdLineTextMediumList = text);
            else if (viewPager.getCurrentItem() == 2) preferencesService.setSongsThirdLineText(3, this.thirdLineTextLargeList = text);
            else if (viewPager.getCurrentItem() == 3) preferencesService.setSongsThirdLineText(4, this.thirdLineTextMediumGrid = text);
        } catch (Exception e) {}
    }

    /**
     * Shows a dialog for the maximum number of text lines on the current page's layout, offering
     * only the counts that layout supports, and saves a choice as soon as it is checked.
     */
    public void maxLinesClicked(View view) {
        try {
            LinearLayout dialogLayout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.chooser_max_lines_three, null);
            RadioGroup radioGroup = dialogLayout.findViewById(R.id.radio_group);
            try {
                // Children 2 and 3 hold the two-line option; they are hidden on page 0, so the
                // small list offers one line only.
                radioGroup.getChildAt(2).setVisibility(viewPager.getCurrentItem() == 0 ? View.GONE : View.VISIBLE);
                radioGroup.getChildAt(3).setVisibility(viewPager.getCurrentItem() == 0 ? View.GONE : View.VISIBLE);
                // Children 4 and 5 hold the three-line option, shown only on page 2, so the large
                // list is the only layout offering three lines.
                radioGroup.getChildAt(4).setVisibility(viewPager.getCurrentItem() == 2 ? View.VISIBLE : View.GONE);
                radioGroup.getChildAt(5).setVisibility(viewPager.getCurrentItem() == 2 ? View.VISIBLE : View.GONE);
            } catch (Exception e) {}
            // The stored count n is pre-checked at child (n-1)*2, so 2 lines checks child 2. A
            // count of 0 gives index -2, for which getChildAt returns null, and the resulting
            // exception is caught so nothing is checked.
            try {
                ((RadioButton) radioGroup.getChildAt((getMaxLines() - 1)*2)).setChecked(true);
            } catch (Exception e) {}
            radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    try {
                        // Only the three ids are handled, so the saved count is always 1, 2 or 3.
                        if (checkedId == R.id.one) setMaxLines(1);
                        else if (checkedId == R.id.two) setMaxLines(2);
                        else if (checkedId == R.id.three) setMaxLines(3);
                    } catch (Exception e) {}
                }
            });
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setView(dialogLayout);
            builder.setCancelable(false);
            builder.setPositiveButton(this.getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {@Override public void onClick(DialogInterface dialog, int which) {dialog.cancel();}});
            builder.show();
        } catch (Exception e) {}
    }

    /**
     * Reads the stored line count for the current page's layout.
     */
    public int getMaxLines() {
        if (viewPager.getCurrentItem() == 0) return preferencesService.getSongsMaxLines(1);
        else if (viewPager.getCurrentItem() == 1) return preferencesService.getSongsMaxLines(2);
        else if (viewPager.getCurrentItem() == 2) return preferencesService.getSongsMaxLines(3);
        else if (viewPager.getCurrentItem() == 3) return preferencesService.getSongsMaxLines(4);
        // Returned only for a page outside 0 to 3; maxLinesClicked then checks no option.
        return 0;
    }

    /**
     * Saves the count to PreferencesService and updates the cached field for the current page's
     * layout in one step.
     */
    public void setMaxLines(int lineCount) {
        try {
            if (viewPager.getCurrentItem() == 0) preferencesService.setSongsMaxLines(1, this.maxLinesSmallList = lineCount);
            else if (viewPager.getCurrentItem() == 1) preferencesService.setSongsMaxLines(2, this.maxLinesMediumList = lineCount);
            else if (viewPager.getCurrentItem() == 2) preferencesService.setSongsMaxLines(3, this.maxLinesLargeList = lineCount);
            else if (viewPager.getCurrentItem() == 3) preferencesService.setSongsMaxLines(4, this.maxLinesMediumGrid = lineCount);
        } catch (Exception e) {}
    }

    /**
     * Refreshes the MainService notification before the default back handling; a missing service
     * skips only the refresh.
     */
    @Override
    public void onBackPressed() {
        try {
            mainService.refreshNotification();
        } catch (Exception e) {}
        super.onBackPressed();
    }

    /**
     * Loads the appearance settings, records them as the applied values and applies them, then
     * builds the views. The four pages are inflated here but the pager stays empty until
     * MainService connects.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        try {
            preferences = getApplicationContext().getSharedPreferences("my_settings", MODE_PRIVATE);
            // Each value is stored twice so applySettingsChanges starts with no difference to act
            // on.
            appliedLanguage = language = preferences.getString("language", "system");
            appliedFont = appFont = preferences.getInt("app_font", 0);
            appliedTextSize = appTextSize = preferences.getInt("app_text_size", 100);
            appliedTheme = appTheme = preferences.getInt("theme", 0);
            appliedThemeColorLight = themeColorLight = preferences.getInt("theme_color_light", 0);
            appliedThemeColorDark = themeColorDark = preferences.getInt("theme_color_dark", 0);
            appliedDayStartTime = dayStartTime = preferences.getFloat("day_start_time", 8);
            appliedDayEndTime = dayEndTime = preferences.getFloat("day_end_time", 20);
            appliedUseAmoled = useAmoled = preferences.getBoolean("use_amoled_in_day_night_mode", false);
            // Theme, locale, font and text size are applied before super.onCreate and
            // setContentView so the views inflated below use them.
            backgroundIndex = MediaUtils.applyAutoTheme(this, appTheme, dayStartTime, dayEndTime, themeColorLight, themeColorDark, useAmoled);
            MediaUtils.setAppLocale(this, language);
            MediaUtils.applyFontStyle(this, appFont);
            MediaUtils.applyTextSizeStyle(this, appTextSize);
        } catch (Exception e) {}
        // Runs even if reading the settings failed, so the screen still opens with default
        // styling.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings_lists_songs);
        rootLayout = findViewById(R.id.root);
        headerLayout = findViewById(R.id.header);
        LayoutInflater inflater = LayoutInflater.from(this);
        // Inflated with no parent; TabPagerAdapter attaches each one to the pager later.
        smallListLayout = (LinearLayout) inflater.inflate(R.layout.layout_settings_list1, null);
        mediumListLayout = (LinearLayout) inflater.inflate(R.layout.layout_settings_list2_tracks, null);
        largeListLayout = (LinearLayout) inflater.inflate(R.layout.layout_settings_list3_tracks, null);
        mediumGridLayout = (LinearLayout) inflater.inflate(R.layout.layout_settings_list4, null);
        // Only looked up here; it gets its adapter and listener in initSettingsViews.
        viewPager = findViewById(R.id.viewpager);
    }

    /**
     * Unregisters from MainService and unbinds both services; each part has its own try block, so
     * a failure unbinding one service still lets the other be unbound.
     */
    @Override
    public void onDestroy()
    {
        try {
            // The listener is removed only when the main connection completed, which is also when
            // it was added.
            if (mainServiceBound)
            {
                // Removing the activity from service's listeners ...
                mainService.removeListener(this);
            }
            // Unbind from the service ...
            unbindService(mainServiceConnection);
            mainServiceBound = false;
        } catch (Exception e) {}
        try {
            // unbindService throws if the service was never bound, which the catch absorbs.
            unbindService(preferencesServiceConnection);
            preferencesServiceBound = false;
        } catch (Exception e) {}
        super.onDestroy();
    }

    /**
     * Keeps getIntent returning the newest intent when this activity is brought back with a new
     * one.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        try {
            setIntent(intent);
        } catch (Exception e) {}
        super.onNewIntent(intent);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Starts the binding chain while MainService is not yet bound, then checks the appearance
     * settings for changes made elsewhere.
     */
    @Override
    public void onResume()
    {
        try {
            // The check is on the main service flag, so until the main connection completes each
            // resume starts and binds PreferencesService again.
            if (!mainServiceBound) {
                preferencesServiceIntent = new Intent(this, PreferencesService.class);
                startForegroundService(preferencesServiceIntent);
                bindService(preferencesServiceIntent, preferencesServiceConnection, Context.BIND_AUTO_CREATE);
            }
        } catch (Exception e) {}
        // Runs on every resume, including the first, when the values read in onCreate match and
        // nothing is recreated.
        applySettingsChanges();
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
}
