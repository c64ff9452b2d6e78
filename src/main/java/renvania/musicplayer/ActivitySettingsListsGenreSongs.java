/*
 * Settings screen for how genre song lists are shown in four layouts, one ViewPager page each.
 * onCreate applies theme, locale, font and text size from shared preferences, then inflates the
 * four page views. onResume binds PreferencesService. Its connection starts and binds MainService,
 * and that connection runs setupViews to load each layout's values, tick the checkboxes, install
 * the pager and jump to the service's current list type. Pager position p always stands for list
 * type p+1 in the service calls. Click handlers and chooser dialogs read and write the value for
 * the current page through PreferencesService, mirroring it in the fields.
 */
package renvania.musicplayer;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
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
 * Receives playlist callbacks from MainService once registered as its listener; the only callback
 * with an effect is a shuffle change, which closes the screen.
 */
public class ActivitySettingsListsGenreSongs extends BaseActivity implements PlaylistListener {

    // layouts
    LinearLayout rootLayout, headerLayout;
    /**
     * The four page views, inflated once in onCreate with no parent and handed out by
     * SettingsPagerAdapter as pages 0 to 3, so each page keeps its own checkbox states.
     */
    LinearLayout smallListView, mediumListView, largeListView , mediumGridView;
    /**
     * Kept from onCreate; the chooser dialogs create their own inflater with LayoutInflater.from
     * instead.
     */
    LayoutInflater inflater;

    // pager
    ViewPager viewPager;
    /**
     * Rebuilt on every call to setupViews, so it exists only after MainService has connected at
     * least once.
     */
    SettingsPagerAdapter pagerAdapter;

    // shared prefs
    SharedPreferences prefs;

    // fields
    int theme, appliedTheme, backgroundIndex;
    /**
     * Each plain field holds the latest stored preference, and its applied twin holds the value
     * this activity instance was styled with; loadPreferences compares each pair to decide on a
     * recreate.
     */
    int themeColorLight , appliedThemeColorLight;
    int themeColorDark  , appliedThemeColorDark;
    int appFont , appliedFont, textSize , appliedTextSize;
    /**
     * Hours of the day; onCreate and loadPreferences fall back to 8 and 20 when nothing is stored.
     */
    float dayStartTime, appliedDayStartTime;
    float dayEndTime, appliedDayEndTime;
    boolean amoledEnabled, appliedAmoledEnabled;
    /**
     * Compared with equals in loadPreferences, so appliedLanguage must be non-null by then;
     * onCreate sets it from the stored value or "system".
     */
    String language , appliedLanguage;
    /**
     * Indexed by backgroundIndex, so only indices 0 to 2 give a window background; any other index
     * throws inside applyWindowStyle and is caught.
     */
    int[] backgroundDrawables = {R.drawable.z_bk_1, R.drawable.z_bk_2, R.drawable.z_bk_3};

    /**
     * Per-layout copies of the stored settings, suffixed by layout: SmallList is page 0 and list
     * type 1, MediumList page 1 and type 2, LargeList page 2 and type 3, MediumGrid page 3 and
     * type 4.
     */
    String firstLineSmallList, secondLineSmallList, thirdLineSmallList;
    String firstLineMediumList, secondLineMediumList, thirdLineMediumList;
    String firstLineLargeList, secondLineLargeList, thirdLineLargeList;
    String firstLineMediumGrid, secondLineMediumGrid, thirdLineMediumGrid;

    /**
     * Written by setupViews and setMaxLines; getMaxLines reads the stored value from the service
     * rather than these fields.
     */
    int maxLinesSmallList, maxLinesMediumList, maxLinesLargeList , maxLinesMediumGrid;
    boolean showIndexSmallList, showIndexMediumList, showIndexLargeList, showIndexMediumGrid;
    boolean showImageSmallList, showImageMediumList, showImageLargeList, showImageMediumGrid;
    /**
     * The toggle handlers treat these booleans as the source of truth: they invert the field,
     * store it, then set the checkbox from it.
     */
    boolean imageClickableSmallList, imageClickableMediumList, imageClickableLargeList, imageClickableMediumGrid;
    boolean extendedTitleSmallList, extendedTitleMediumList, extendedTitleLargeList, extendedTitleMediumGrid;

    // services
    MainService mainService;
    /**
     * Created only after the preferences service connects, so MainService is started and bound
     * only once PreferencesService is available.
     */
    Intent mainServiceIntent;
    /**
     * Second stage of the startup chain. preferencesService was set in the earlier stage, so
     * setupViews can read the stored list settings here.
     */
    ServiceConnection mainServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // A failed cast leaves mainService null and mainServiceBound false; setupViews still
            // runs below because it sits outside this try.
            try {
                MainService.LocalBinder binder = (MainService.LocalBinder) service;
                mainService = binder.getService();
                mainServiceBound = true;
                mainService.addListener(ActivitySettingsListsGenreSongs.this); // get callback from service
            } catch (Exception e) {
            }
            // Must come before the setCurrentItem call, because the pager has no adapter until
            // setupViews installs one.
            setupViews(); // load settings and set up pager
            try {
                // The service reports list types 1 to 4, while pager pages are 0 to 3. For
                // example, type 3 selects page 2, the large list. If mainService is null the
                // exception is caught and the pager stays on page 0.
                viewPager.setCurrentItem(mainService.getGenreSongsListType() - 1);
            } catch (Exception e) {
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Only clears the flag, so onResume will bind the preferences service again on the
            // next resume.
            mainServiceBound = false;
        }
    };
    /**
     * First stage of the startup chain, bound from onResume while MainService is not bound.
     */
    ServiceConnection prefsServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // Connected to preferences service
            try {
                PreferencesService.LocalBinder binder = (PreferencesService.LocalBinder) service;
                preferencesService = binder.getService();
                prefsServiceBound = true;
            } catch (Exception ex) {
                // Failed to connect to preferences service
            }
            // Connect to main service
            try {
                // Started as a foreground service and then bound with BIND_AUTO_CREATE; the
                // resulting connection continues at mainServiceConnection.
                mainServiceIntent = new Intent(getApplicationContext(), MainService.class);
                // start main service
                startForegroundService(mainServiceIntent);
                // bind to main service
                bindService(mainServiceIntent, mainServiceConnection, Context.BIND_AUTO_CREATE);
            } catch (Exception ex) {
                // Failed to start main service
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            prefsServiceBound = false;
        }
    };
    /**
     * Set only in mainServiceConnection. It gates listener removal in onDestroy and decides in
     * onResume whether the binding chain is started again.
     */
    boolean mainServiceBound = false;
    boolean prefsServiceBound = false;
    /**
     * Null until prefsServiceConnection runs. Any getter, setter or handler that uses it before
     * then throws, and the exception is caught by the nearest try.
     */
    PreferencesService preferencesService;
    Intent preferencesIntent;

    /**
     * Serves the same four pre-inflated views for pages 0 to 3 rather than building new ones, so
     * removing a page and adding it back shows its earlier state.
     */
    public class SettingsPagerAdapter extends PagerAdapter {

        int pageCount ;

        String[] titles ;

        /**
         * pageCount sets how many pages the pager asks for; setupViews passes 4, matching the four
         * views viewForPage can return.
         */
        public SettingsPagerAdapter(int pageCount , String[] titles) {
            this.pageCount = pageCount ;
            this.titles = titles ;
        }

        @Override
        public int getCount() {
            return pageCount;
        }

        /**
         * Adds the page's view to the pager and returns that view as its key object, which
         * isViewFromObject later compares by identity.
         */
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // For a position above 3 this is null, and addView then throws.
            View pageView = viewForPage(position);
            ((ViewPager) container).addView(pageView, 0);
            return pageView;
        }

        // Remove Page Nr. position
        @Override
        public void destroyItem(ViewGroup container, int position, Object view) {
            ((ViewPager) container).removeView((View) view);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Identity test, valid because instantiateItem returns the page view itself as the key
            // object.
            return view == ((View) object);
        }

        // page views
        public View viewForPage(int pageNr) {

            // Position to view mapping, which must match the page-to-list-type mapping used by
            // every getter, setter and handler.
            if (pageNr == 0) {
                return smallListView;
            } else if (pageNr == 1) {
                return mediumListView;
            } else if (pageNr == 2) {
                return largeListView;
            } else if (pageNr == 3) {
                return mediumGridView;
            }
            return null;
        }
    }

    /**
     * Runs on every resume. It re-reads the style preferences, reapplies the window colours and
     * background, and recreates the activity if any value differs from the applied one. Right
     * after onCreate all pairs match, so there is no recreate.
     */
    public void loadPreferences() {
        try {
            // load preferences
            theme = prefs.getInt("theme", 0);
            themeColorLight = prefs.getInt("theme_color_light", 0);
            themeColorDark = prefs.getInt("theme_color_dark", 0);
            language = prefs.getString("language", "system");
            appFont = prefs.getInt("app_font", 0);
            textSize = prefs.getInt("app_text_size", 100);
            dayStartTime = prefs.getFloat("day_start_time", 8f);
            dayEndTime = prefs.getFloat("day_end_time", 20f);
            amoledEnabled = prefs.getBoolean("use_amoled_in_day_night_mode", false);
            // apply preferences
            applyWindowStyle(ActivitySettingsListsGenreSongs.this);
            // Float hours are compared with != directly; for example, a stored day_start_time of 8
            // against an applied 7.5 triggers a recreate.
            if (appliedTheme != theme || appliedThemeColorLight != themeColorLight
                    || appliedFont != appFont || !appliedLanguage.equals(language)
                    || appliedThemeColorDark != themeColorDark
                    || appliedDayStartTime != dayStartTime || appliedTextSize != textSize
                    || appliedDayEndTime != dayEndTime || appliedAmoledEnabled != amoledEnabled) {
                // The applied values are updated before recreate(), so a second call on the same
                // instance does not request another recreate for the same change.
                appliedTheme = theme;
                appliedThemeColorLight = themeColorLight;
                appliedThemeColorDark = themeColorDark;
                appliedDayStartTime = dayStartTime;
                appliedDayEndTime = dayEndTime;
                appliedAmoledEnabled = amoledEnabled;
                appliedFont = appFont;
                appliedLanguage = language;
                appliedTextSize = textSize;
                // recreate activity
                recreate();
            }
        } catch (Exception ex) {
        }
    }

    /**
     * Needs preferencesService and the four page views to exist. Each setting is fetched for list
     * types 1 to 4 and mirrored into the fields, and the checkboxes are ticked from them. If any
     * call throws, the remaining loads and ticks are skipped, but the pager setup after the catch
     * still runs.
     */
    public void setupViews() {
        try {
            // load list settings
            firstLineSmallList = preferencesService.getGenreSongsFirstLineText(1);
            // The index passed to every PreferencesService call is the list type, 1 to 4, one
            // greater than the pager position.
            firstLineMediumList = preferencesService.getGenreSongsFirstLineText(2);
            firstLineLargeList = preferencesService.getGenreSongsFirstLineText(3);
            firstLineMediumGrid = preferencesService.getGenreSongsFirstLineText(4);
            secondLineSmallList = preferencesService.getGenreSongsSecondLineText(1);
            secondLineMediumList = preferencesService.getGenreSongsSecondLineText(2);
            secondLineLargeList = preferencesService.getGenreSongsSecondLineText(3);
            secondLineMediumGrid = preferencesService.getGenreSongsSecondLineText(4);
            thirdLineSmallList = preferencesService.getGenreSongsThirdLineText(1);
            thirdLineMediumList = preferencesService.getGenreSongsThirdLineText(2);
            thirdLineLargeList = preferencesService.getGenreSongsThirdLineText(3);
            thirdLineMediumGrid = preferencesService.getGenreSongsThirdLineText(4);
            maxLinesSmallList = preferencesService.getGenreSongsMaxLines(1);
            maxLinesMediumList = preferencesService.getGenreSongsMaxLines(2);
            maxLinesLargeList = preferencesService.getGenreSongsMaxLines(3);
            maxLinesMediumGrid = preferencesService.getGenreSongsMaxLines(4);
            showIndexSmallList = preferencesService.isGenreSongsShowIndex(1);
            showIndexMediumList = preferencesService.isGenreSongsShowIndex(2);
            showIndexLargeList = preferencesService.isGenreSongsShowIndex(3);
            showIndexMediumGrid = preferencesService.isGenreSongsShowIndex(4);
            showImageSmallList = preferencesService.isGenreSongsShowImage(1);
            showImageMediumList = preferencesService.isGenreSongsShowImage(2);
            showImageLargeList = preferencesService.isGenreSongsShowImage(3);
            showImageMediumGrid = preferencesService.isGenreSongsShowImage(4);
            imageClickableSmallList = preferencesService.isGenreSongsImageClickable(1);
            imageClickableMediumList = preferencesService.isGenreSongsImageClickable(2);
            imageClickableLargeList = preferencesService.isGenreSongsImageClickable(3);
            imageClickableMediumGrid = preferencesService.isGenreSongsImageClickable(4);
            extendedTitleSmallList = preferencesService.isGenreSongsExtendedTitle(1);
            extendedTitleMediumList = preferencesService.isGenreSongsExtendedTitle(2);
            extendedTitleLargeList = preferencesService.isGenreSongsExtendedTitle(3);
            extendedTitleMediumGrid = preferencesService.isGenreSongsExtendedTitle(4);
            // show index
            ((CheckBox) smallListView.findViewById(R.id.show_index_checkbox)).setChecked(showIndexSmallList);
            ((CheckBox) mediumListView.findViewById(R.id.show_index_checkbox)).setChecked(showIndexMediumList);
            ((CheckBox) largeListView.findViewById(R.id.show_index_checkbox)).setChecked(showIndexLargeList);
            ((CheckBox) mediumGridView.findViewById(R.id.show_index_checkbox)).setChecked(showIndexMediumGrid);
            // show image
            ((CheckBox) mediumListView.findViewById(R.id.show_image_checkbox)).setChecked(showImageMediumList);
            ((CheckBox) largeListView.findViewById(R.id.show_image_checkbox)).setChecked(showImageLargeList);
            // image clickable
            ((CheckBox) mediumListView.findViewById(R.id.image_clickable_checkbox)).setChecked(imageClickableMediumList);
            ((CheckBox) largeListView.findViewById(R.id.image_clickable_checkbox)).setChecked(imageClickableLargeList);
            // extended title
            ((CheckBox) mediumListView.findViewById(R.id.extended_title_checkbox)).setChecked(extendedTitleMediumList);
            ((CheckBox) largeListView.findViewById(R.id.extended_title_checkbox)).setChecked(extendedTitleLargeList);
            ((CheckBox) mediumGridView.findViewById(R.id.extended_title_checkbox)).setChecked(extendedTitleMediumGrid);
        }catch (Exception e){}
        // setup pager
        pagerAdapter = new SettingsPagerAdapter(4 , new String[]{getString(R.string.small_list), getString(R.string.medium_list)
                , getString(R.string.large_list) , getString(R.string.medium_grid)});
        // Replaces any earlier adapter. The listener added next drives tab highlighting for page
        // changes, including those started by tabLayoutClicked.
        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {
                // Page selection keeps the tab strip in sync whenever the current page changes.
                updateTabColors();
            }

            // Tab highlighting is refreshed whenever a page is selected, which covers a jump
            // without scrolling, and whenever the scroll state changes after swipes and
            // setCurrentItem calls.
            @Override
            public void onPageScrollStateChanged(int i) {
                updateTabColors();
            }
        });
        try {
            // A limit of 4 is at least the three neighbours a four-page pager can have, so no page
            // is destroyed while swiping.
            viewPager.setOffscreenPageLimit(4);
        } catch (Exception ex) {}
    }

    /**
     * Runs from loadPreferences on each resume. It draws the system bar backgrounds with theme
     * colours and sets the window background from backgroundDrawables[backgroundIndex]. A bad
     * index only skips the background step, because the bar colours were already set.
     */
    public void applyWindowStyle(Activity activity){
        try {
            Window window = activity.getWindow();
            // Without FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS the window would not draw the status and
            // navigation bar colours set below.
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            // status bar color
            window.setStatusBarColor(activity.getResources().getColor(R.color.topStatusBarColorMax));
            // navigation bar color
            window.setNavigationBarColor(activity.getResources().getColor(R.color.bottomNavColorMax));
            // change background
            window.setBackgroundDrawableResource(backgroundDrawables[backgroundIndex]);
        }catch (Exception e){
        }
    }
    
    /**
     * Gives the tab for the current page the selected text colour and background, and resets the
     * other three. Pages outside 0 to 3 change nothing. If a tab view is missing, the exception is
     * caught and the highlighting may be left partly applied.
     */
    public void updateTabColors(){
        try {
            // Looked up on every call rather than cached; the tabs live in the activity layout,
            // not in the pager pages.
            TextView tabItem1 = findViewById(R.id.tab_item_1);
            TextView tabItem2 = findViewById(R.id.tab_item_2);
            TextView tabItem3 = findViewById(R.id.tab_item_3);
            TextView tabItem4 = findViewById(R.id.tab_item_4);
            // Each branch styles all four tabs, so no earlier highlight is left behind after a
            // page switch.
            if (viewPager.getCurrentItem() == 0) {
                tabItem1.setTextColor(getColor(R.color.tabLayoutSelectedTxtColor));
                tabItem2.setTextColor(getColor(R.color.tabLayoutTxtColor));
                tabItem3.setTextColor(getColor(R.color.tabLayoutTxtColor));
                tabItem4.setTextColor(getColor(R.color.tabLayoutTxtColor));
                tabItem1.setBackgroundResource(R.drawable.z_view_bk21);
                tabItem2.setBackgroundResource(R.drawable.z_view_bk22);
                tabItem3.setBackgroundResource(R.drawable.z_view_bk22);
                tabItem4.setBackgroundResource(R.drawable.z_view_bk22);
                // layout go to selected tab
                tabItem1.getParent().requestChildFocus(tabItem1, tabItem1);
            }else if (viewPager.getCurrentItem() == 1) {
                tabItem2.setTextColor(getColor(R.color.tabLayoutSelectedTxtColor));
                tabItem1.setTextColor(getColor(R.color.tabLayoutTxtColor));
                tabItem3.setTextColor(getColor(R.color.tabLayoutTxtColor));
                tabItem4.setTextColor(getColor(R.color.tabLayoutTxtColor));
                tabItem2.setBackgroundResource(R.drawable.z_view_bk21);
                tabItem1.setBackgroundResource(R.drawable.z_view_bk22);
                tabItem3.setBackgroundResource(R.drawable.z_view_bk22);
                tabItem4.setBackgroundResource(R.drawable.z_view_bk22);
                // layout go to selected tab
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
                // layout go to selected tab
                tabItem3.getParent().requestChildFocus(tabItem3, tabItem3);
            }else if (viewPager.getCurrentItem() == 3) {
                tabItem4.setTextColor(getColor(R.color.tabLayoutSelectedTxtColor));
                tabItem1.setTextColor(getColor(R.color.tabLayoutTxtColor));
                tabItem2.setTextColor(getColor(R.color.tabLayoutTxtColor));
                tabItem3.setTextColor(getColor(R.color.tabLayoutTxtColor));
                tabItem4.setBackgroundResource(R.drawable.z_view_bk21);
                tabItem1.setBackgroundResource(R.drawable.z_view_bk22);
                tabItem2.setBackgroundResource(R.drawable.z_view_bk22);
                tabItem3.setBackgroundResource(R.drawable.z_view_bk22);
                // layout go to selected tab
                tabItem4.getParent().requestChildFocus(tabItem4, tabItem4);
            }
        }catch (Exception e){}
    }

    /**
     * Reads the stored value for the current page directly from the service. It returns 0 for any
     * page outside 0 to 3, which makes maxLinesClicked pre-select no button.
     */
    public int getMaxLines(){
        if (viewPager.getCurrentItem() == 0) {
            return preferencesService.getGenreSongsMaxLines(1);
        }else if (viewPager.getCurrentItem() == 1) {
            return preferencesService.getGenreSongsMaxLines(2);
        }else if (viewPager.getCurrentItem() == 2) {
            return preferencesService.getGenreSongsMaxLines(3);
        }else if (viewPager.getCurrentItem() == 3) {
            return preferencesService.getGenreSongsMaxLines(4);
        }
        return 0;
    }

    /**
     * Updates the field for the current page and stores the value under list type page+1. If the
     * service is not bound, the exception is caught after the field has already changed.
     */
    public void setMaxLines(int lines){
        try {
            if (viewPager.getCurrentItem() == 0) {
                maxLinesSmallList = lines;
                preferencesService.setGenreSongsMaxLines(1, lines);
            }else if (viewPager.getCurrentItem() == 1) {
                maxLinesMediumList = lines;
                preferencesService.setGenreSongsMaxLines(2, lines);
            }else if (viewPager.getCurrentItem() == 2) {
                maxLinesLargeList = lines;
                preferencesService.setGenreSongsMaxLines(3, lines);
            }else if (viewPager.getCurrentItem() == 3) {
                maxLinesMediumGrid = lines;
                preferencesService.setGenreSongsMaxLines(4, lines);
            }
        }catch (Exception e){}
    }

    /**
     * Asks the service each time, so the first-line chooser shows what is stored now. It returns
     * an empty string for a page outside 0 to 3.
     */
    public String getFirstLineText(){
        if (viewPager.getCurrentItem() == 0) {
            return preferencesService.getGenreSongsFirstLineText(1);
        }else if (viewPager.getCurrentItem() == 1) {
            return preferencesService.getGenreSongsFirstLineText(2);
        }else if (viewPager.getCurrentItem() == 2) {
            return preferencesService.getGenreSongsFirstLineText(3);
        }else if (viewPager.getCurrentItem() == 3) {
            return preferencesService.getGenreSongsFirstLineText(4);
        }
        return "";
    }

    /**
     * Same page-to-type mapping as setMaxLines: page 0 writes type 1, and so on up to page 3
     * writing type 4.
     */
    public void setFirstLineText(String firstLineText){
        try {
            if (viewPager.getCurrentItem() == 0) {
                firstLineSmallList = firstLineText;
                preferencesService.setGenreSongsFirstLineText(1, firstLineText);
            }else if (viewPager.getCurrentItem() == 1) {
                firstLineMediumList = firstLineText;
                preferencesService.setGenreSongsFirstLineText(2, firstLineText);
            }else if (viewPager.getCurrentItem() == 2) {
                firstLineLargeList = firstLineText;
                preferencesService.setGenreSongsFirstLineText(3, firstLineText);
            }else if (viewPager.getCurrentItem() == 3) {
                firstLineMediumGrid = firstLineText;
                preferencesService.setGenreSongsFirstLineText(4, firstLineText);
            }
        }catch (Exception e){}
    }

    /**
     * Returns "" for an unknown page, which matches none of the chooser's options, so no button is
     * pre-selected.
     */
    public String getSecondLineText(){
        if (viewPager.getCurrentItem() == 0) {
            return preferencesService.getGenreSongsSecondLineText(1);
        }else if (viewPager.getCurrentItem() == 1) {
            return preferencesService.getGenreSongsSecondLineText(2);
        }else if (viewPager.getCurrentItem() == 2) {
            return preferencesService.getGenreSongsSecondLineText(3);
        }else if (viewPager.getCurrentItem() == 3) {
            return preferencesService.getGenreSongsSecondLineText(4);
        }
        return "";
    }

    /**
     * Called from the second-line chooser's listener with one of its fixed keys, such as "artist"
     * or "album-artist".
     */
    public void setSecondLineText(String secondLineText){
        try {
            if (viewPager.getCurrentItem() == 0) {
                secondLineSmallList = secondLineText;
                preferencesService.setGenreSongsSecondLineText(1, secondLineText);
            }else if (viewPager.getCurrentItem() == 1) {
                secondLineMediumList = secondLineText;
                preferencesService.setGenreSongsSecondLineText(2, secondLineText);
            }else if (viewPager.getCurrentItem() == 2) {
                secondLineLargeList = secondLineText;
                preferencesService.setGenreSongsSecondLineText(3, secondLineText);
            }else if (viewPager.getCurrentItem() == 3) {
                secondLineMediumGrid = secondLineText;
                preferencesService.setGenreSongsSecondLineText(4, secondLineText);
            }
        }catch (Exception e){}
    }

    /**
     * The third-line chooser compares this value against its own key list, which starts at
     * "filename" rather than "title".
     */
    public String getThirdLineText(){
        if (viewPager.getCurrentItem() == 0) {
            return preferencesService.getGenreSongsThirdLineText(1);
        }else if (viewPager.getCurrentItem() == 1) {
            return preferencesService.getGenreSongsThirdLineText(2);
        }else if (viewPager.getCurrentItem() == 2) {
            return preferencesService.getGenreSongsThirdLineText(3);
        }else if (viewPager.getCurrentItem() == 3) {
            return preferencesService.getGenreSongsThirdLineText(4);
        }
        return "";
    }

    /**
     * Keys written here come only from the third-line chooser's listener.
     */
    public void setThirdLineText(String thirdLineText){
        try {
            if (viewPager.getCurrentItem() == 0) {
                thirdLineSmallList = thirdLineText;
                preferencesService.setGenreSongsThirdLineText(1, thirdLineText);
            }else if (viewPager.getCurrentItem() == 1) {
                thirdLineMediumList = thirdLineText;
                preferencesService.setGenreSongsThirdLineText(2, thirdLineText);
            }else if (viewPager.getCurrentItem() == 2) {
                thirdLineLargeList = thirdLineText;
                preferencesService.setGenreSongsThirdLineText(3, thirdLineText);
            }else if (viewPager.getCurrentItem() == 3) {
                thirdLineMediumGrid = thirdLineText;
                preferencesService.setGenreSongsThirdLineText(4, thirdLineText);
            }
        }catch (Exception e){}
    }

    // Layout click events
    //// tab layout click
    public void tabLayoutClicked(View view){
        // Only changes the page; the pager's page change listener then refreshes the tab colours.
        try {
            if (view.getId() == R.id.tab_item_1) {
                viewPager.setCurrentItem(0);
            }else if (view.getId() == R.id.tab_item_2) {
                viewPager.setCurrentItem(1);
            }else if (view.getId() == R.id.tab_item_3) {
                viewPager.setCurrentItem(2);
            }else if (view.getId() == R.id.tab_item_4) {
                viewPager.setCurrentItem(3);
            }
        }catch (Exception e){}
    }
    //// extended title clicked
    public void extendedTitleClicked(View view){
        // Inverts the flag for the current page, stores it under list type page+1, then sets that
        // page's checkbox from the field. If the store throws, the field keeps the inverted value
        // and the checkbox is not updated.
        try {
            if (viewPager.getCurrentItem() == 0) {
                extendedTitleSmallList = !extendedTitleSmallList;
                preferencesService.setGenreSongsExtendedTitle(1, extendedTitleSmallList);
                ((CheckBox) smallListView.findViewById(R.id.extended_title_checkbox)).setChecked(extendedTitleSmallList);
            }else if (viewPager.getCurrentItem() == 1) {
                extendedTitleMediumList = !extendedTitleMediumList;
                preferencesService.setGenreSongsExtendedTitle(2, extendedTitleMediumList);
                ((CheckBox) mediumListView.findViewById(R.id.extended_title_checkbox)).setChecked(extendedTitleMediumList);
            }else if (viewPager.getCurrentItem() == 2) {
                extendedTitleLargeList = !extendedTitleLargeList;
                preferencesService.setGenreSongsExtendedTitle(3, extendedTitleLargeList);
                ((CheckBox) largeListView.findViewById(R.id.extended_title_checkbox)).setChecked(extendedTitleLargeList);
            }else if (viewPager.getCurrentItem() == 3) {
                extendedTitleMediumGrid = !extendedTitleMediumGrid;
                preferencesService.setGenreSongsExtendedTitle(4, extendedTitleMediumGrid);
                ((CheckBox) mediumGridView.findViewById(R.id.extended_title_checkbox)).setChecked(extendedTitleMediumGrid);
            }
        }catch (Exception e){}
    }
    //// show index clicked
    public void showIndexClicked(View view){
        // Same invert, store and sync sequence as extendedTitleClicked, applied to the index
        // setting of the current page.
        try {
            if (viewPager.getCurrentItem() == 0) {
                showIndexSmallList = !showIndexSmallList;
                preferencesService.setGenreSongsShowIndex(1, showIndexSmallList);
                ((CheckBox) smallListView.findViewById(R.id.show_index_checkbox)).setChecked(showIndexSmallList);
            }else if (viewPager.getCurrentItem() == 1) {
                showIndexMediumList = !showIndexMediumList;
                preferencesService.setGenreSongsShowIndex(2, showIndexMediumList);
                ((CheckBox) mediumListView.findViewById(R.id.show_index_checkbox)).setChecked(showIndexMediumList);
            }else if (viewPager.getCurrentItem() == 2) {
                showIndexLargeList = !showIndexLargeList;
                preferencesService.setGenreSongsShowIndex(3, showIndexLargeList);
                ((CheckBox) largeListView.findViewById(R.id.show_index_checkbox)).setChecked(showIndexLargeList);
            }else if (viewPager.getCurrentItem() == 3) {
                showIndexMediumGrid = !showIndexMediumGrid;
                preferencesService.setGenreSongsShowIndex(4, showIndexMediumGrid);
                ((CheckBox) mediumGridView.findViewById(R.id.show_index_checkbox)).setChecked(showIndexMediumGrid);
            }
        }catch (Exception e){}
    }
    //// show image clicked
    public void showImageClicked(View view){
        // Same sequence for the image setting. If the current page's view has no matching
        // checkbox, the lookup result is null and the exception is caught after the value was
        // stored.
        try {
            if (viewPager.getCurrentItem() == 0) {
                showImageSmallList = !showImageSmallList;
                preferencesService.setGenreSongsShowImage(1, showImageSmallList);
                ((CheckBox) smallListView.findViewById(R.id.show_image_checkbox)).setChecked(showImageSmallList);
            }else if (viewPager.getCurrentItem() == 1) {
                showImageMediumList = !showImageMediumList;
                preferencesService.setGenreSongsShowImage(2, showImageMediumList);
                ((CheckBox) mediumListView.findViewById(R.id.show_image_checkbox)).setChecked(showImageMediumList);
            }else if (viewPager.getCurrentItem() == 2) {
                showImageLargeList = !showImageLargeList;
                preferencesService.setGenreSongsShowImage(3, showImageLargeList);
                ((CheckBox) largeListView.findViewById(R.id.show_image_checkbox)).setChecked(showImageLargeList);
            }else if (viewPager.getCurrentItem() == 3) {
                showImageMediumGrid = !showImageMediumGrid;
                preferencesService.setGenreSongsShowImage(4, showImageMediumGrid);
                ((CheckBox) mediumGridView.findViewById(R.id.show_image_checkbox)).setChecked(showImageMediumGrid);
            }
        }catch (Exception e){}
    }
    //// image clickable clicked
    public void imageClickableClicked(View view){
        // Same sequence for the image-clickable setting of the current page.
        try {
            if (viewPager.getCurrentItem() == 0) {
                imageClickableSmallList = !imageClickableSmallList;
                preferencesService.setGenreSongsImageClickable(1, imageClickableSmallList);
                ((CheckBox) smallListView.findViewById(R.id.image_clickable_checkbox)).setChecked(imageClickableSmallList);
            }else if (viewPager.getCurrentItem() == 1) {
                imageClickableMediumList = !imageClickableMediumList;
                preferencesService.setGenreSongsImageClickable(2, imageClickableMediumList);
                ((CheckBox) mediumListView.findViewById(R.id.image_clickable_checkbox)).setChecked(imageClickableMediumList);
            }else if (viewPager.getCurrentItem() == 2) {
                imageClickableLargeList = !imageClickableLargeList;
                preferencesService.setGenreSongsImageClickable(3, imageClickableLargeList);
                ((CheckBox) largeListView.findViewById(R.id.image_clickable_checkbox)).setChecked(imageClickableLargeList);
            }else if (viewPager.getCurrentItem() == 3) {
                imageClickableMediumGrid = !imageClickableMediumGrid;
                preferencesService.setGenreSongsImageClickable(4, imageClickableMediumGrid);
                ((CheckBox) mediumGridView.findViewById(R.id.image_clickable_checkbox)).setChecked(imageClickableMediumGrid);
            }
        }catch (Exception e){}
    }
    //// max lines clicked
    public void maxLinesClicked(View view){
        // The dialog is created fresh on each click. A choice is saved as soon as a radio button
        // is checked; the OK button only closes the dialog, and setCancelable(false) leaves OK as
        // the only way out.
        try {
            LinearLayout linearLayout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.chooser_max_lines_three, null);
            // The code treats the radio buttons as the group's even-numbered children, which is
            // why every index below is doubled.
            RadioGroup radioGroup = linearLayout.findViewById(R.id.radio_group);
            try {
                // By the even-index rule, child 2 is the second option. The small list (page 0)
                // offers only one line, the large list (page 2) also shows children 4 and 5, and
                // the other pages offer up to two.
                radioGroup.getChildAt(2).setVisibility(viewPager.getCurrentItem() == 0 ? View.GONE : View.VISIBLE);
                radioGroup.getChildAt(3).setVisibility(viewPager.getCurrentItem() == 0 ? View.GONE : View.VISIBLE);
                radioGroup.getChildAt(4).setVisibility(viewPager.getCurrentItem() == 2 ? View.VISIBLE : View.GONE);
                radioGroup.getChildAt(5).setVisibility(viewPager.getCurrentItem() == 2 ? View.VISIBLE : View.GONE);
            }catch (Exception e){}
            // The stored value picks the button. For example, maxLines 2 gives child index (2-1)*2
            // = 2. A value of 0 gives index -2, and the null child makes setChecked throw, which
            // is caught.
            try {
                ((RadioButton) radioGroup.getChildAt(((getMaxLines() - 1) * 2))).setChecked(true);
            } catch (Exception ex) {}
            // Registered after the pre-selection, so ticking the stored value does not write it
            // back; only the user's changes reach setMaxLines.
            radioGroup.setOnCheckedChangeListener((group, checkedId) -> {
                try {
                    if (checkedId == R.id.one) {
                        setMaxLines(1);
                    } else if (checkedId == R.id.two) {
                        setMaxLines(2);
                    } else if (checkedId == R.id.three) {
                        setMaxLines(3);
                    }
                } catch (Exception ex) {
                }
            });
            // builder.show() both creates and displays the dialog. The dialog holds no reference
            // to the result beyond its own listeners.
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setView(linearLayout);
            builder.setCancelable(false);
            builder.setPositiveButton(getResources().getString(R.string.ok), (dialog, which) -> {
                dialog.cancel();
            });
            builder.show();
        }catch (Exception e){}
    }
    //// first line clicked
    public void firstLineTextClicked(View view){
        try {
            // Inflated without a parent because the view only becomes the dialog's content.
            LinearLayout linearLayout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.chooser_songs_list_first_line_text, null);
            RadioGroup radioGroup = linearLayout.findViewById(R.id.radio_group);
            // Only "title" and "filename" have buttons here, at children 0 and 2. Any other stored
            // value leaves the group unchecked. If the service is not bound, the getter throws and
            // no dialog is shown.
            if (getFirstLineText().equals("title")) {
                ((RadioButton) radioGroup.getChildAt(0 * 2)).setChecked(true);
            } else if (getFirstLineText().equals("filename")) {
                ((RadioButton) radioGroup.getChildAt(1 * 2)).setChecked(true);
            }
            // Set after the pre-selection so the initial check does not store anything; each ID
            // maps back to the same key the check above matched.
            radioGroup.setOnCheckedChangeListener((group, checkedId) -> {
                try {
                    if (checkedId == R.id.title) {
                        setFirstLineText("title");
                    } else if (checkedId == R.id.file_name) {
                        setFirstLineText("filename");
                    }
                } catch (Exception ex) {
                }
            });
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setView(linearLayout);
            builder.setCancelable(false);
            builder.setPositiveButton(getResources().getString(R.string.ok), (dialog, which) -> {
                dialog.cancel();
            });
            builder.show();
        }catch (Exception e){}
    }
    //// second line clicked
    public void secondLineTextClicked(View view){
        // Same dialog pattern as firstLineTextClicked, with six second-line keys.
        try {
            LinearLayout linearLayout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.chooser_songs_list_second_line_text, null);
            RadioGroup radioGroup = linearLayout.findViewById(R.id.radio_group);
            // Option k sits at child k*2. For example, "composer" is option 3, so child 6 is
            // checked.
            if (getSecondLineText().equals("title")) {
                ((RadioButton) radioGroup.getChildAt(0 * 2)).setChecked(true);
            } else if (getSecondLineText().equals("filename")) {
                ((RadioButton) radioGroup.getChildAt(1 * 2)).setChecked(true);
            } else if (getSecondLineText().equals("artist")) {
                ((RadioButton) radioGroup.getChildAt(2 * 2)).setChecked(true);
            } else if (getSecondLineText().equals("composer")) {
                ((RadioButton) radioGroup.getChildAt(3 * 2)).setChecked(true);
            } else if (getSecondLineText().equals("album-artist")) {
                ((RadioButton) radioGroup.getChildAt(4 * 2)).setChecked(true);
            } else if (getSecondLineText().equals("album")) {
                ((RadioButton) radioGroup.getChildAt(5 * 2)).setChecked(true);
            }
            // The keys written here must match the strings the pre-selection above compares
            // against, or the next opening of the dialog checks no button.
            radioGroup.setOnCheckedChangeListener((group, checkedId) -> {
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
                } catch (Exception ex) {
                }
            });
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setView(linearLayout);
            builder.setCancelable(false);
            builder.setPositiveButton(getResources().getString(R.string.ok), (dialog, which) -> {
                dialog.cancel();
            });
            builder.show();
        }catch (Exception e){}
    }
    //// third line clicked
    public void thirdLineTextClicked(View view){
        // Same dialog pattern with nine third-line keys; here "filename" is option 0.
        try {
            LinearLayout linearLayout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.chooser_songs_list_third_line_text, null);
            RadioGroup radioGroup = linearLayout.findViewById(R.id.radio_group);
            // For example, "genre" is option 5 and is checked at child 10, while
            // "extension_duration_year" is option 8 at child 16.
            if (getThirdLineText().equals("filename")) {
                ((RadioButton) radioGroup.getChildAt(0 * 2)).setChecked(true);
            } else if (getThirdLineText().equals("artist")) {
                ((RadioButton) radioGroup.getChildAt(1 * 2)).setChecked(true);
            } else if (getThirdLineText().equals("composer")) {
                ((RadioButton) radioGroup.getChildAt(2 * 2)).setChecked(true);
            } else if (getThirdLineText().equals("album-artist")) {
                ((RadioButton) radioGroup.getChildAt(3 * 2)).setChecked(true);
            } else if (getThirdLineText().equals("album")) {
                ((RadioButton) radioGroup.getChildAt(4 * 2)).setChecked(true);
            } else if (getThirdLineText().equals("genre")) {
                ((RadioButton) radioGroup.getChildAt(5 * 2)).setChecked(true);
            } else if (getThirdLineText().equals("duration_year")) {
                ((RadioButton) radioGroup.getChildAt(6 * 2)).setChecked(true);
            } else if (getThirdLineText().equals("extension_duration")) {
                ((RadioButton) radioGroup.getChildAt(7 * 2)).setChecked(true);
            } else if (getThirdLineText().equals("extension_duration_year")) {
                ((RadioButton) radioGroup.getChildAt(8 * 2)).setChecked(true);
            }
            // Maps each radio button ID back to its stored key, mirroring the order of the
            // pre-selection chain.
            radioGroup.setOnCheckedChangeListener((group, checkedId) -> {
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
                } catch (Exception ex) {
                }
            });
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setView(linearLayout);
            builder.setCancelable(false);
            builder.setPositiveButton(getResources().getString(R.string.ok), (dialog, which) -> {
                dialog.cancel();
            });
            builder.show();
        }catch (Exception e){}
    }

    /**
     * Asks MainService to refresh its notification before closing; if the service is not bound,
     * the exception is caught and the screen still closes.
     */
    public void backButtonClicked(View view) {
        try {
            mainService.refreshNotification();
        }catch (Exception e){}
        finish();
    }

    /**
     * Sort changes have no effect on this screen.
     */
    @Override
    public void onSortChanged(String s) {

    }

    /**
     * A shuffle change reported by MainService closes this settings screen.
     */
    @Override
    public void onShuffleChanged(boolean b) {
        finish();
    }

    @Override
    public void onRepeatChanged(boolean b) {

    }

    @Override
    public void onLoopChanged(boolean b) {

    }

    /**
     * Mirrors backButtonClicked for the system back action: it refreshes the notification, then
     * lets the base class close the activity.
     */
    @Override
    public void onBackPressed() {
        try {
            mainService.refreshNotification();
        }catch (Exception e){}
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Style preferences are read and applied before super.onCreate and setContentView, so the
        // theme, locale, font and text size take effect when the layout is inflated. Every applied
        // field starts equal to its stored value, so the first loadPreferences does not recreate.
        try {
            // load preferences
            prefs = getApplicationContext().getSharedPreferences("my_settings", Context.MODE_PRIVATE);
            // The keys and defaults here must stay identical to those in loadPreferences, or every
            // resume would detect a false change and recreate.
            language = prefs.getString("language", "system");
            appliedLanguage = language;
            appFont = prefs.getInt("app_font", 0);
            appliedFont = appFont;
            textSize = prefs.getInt("app_text_size", 100);
            appliedTextSize = textSize;
            theme = prefs.getInt("theme", 0);
            appliedTheme = theme;
            themeColorLight = prefs.getInt("theme_color_light", 0);
            appliedThemeColorLight = themeColorLight;
            themeColorDark = prefs.getInt("theme_color_dark", 0);
            appliedThemeColorDark = themeColorDark;
            dayStartTime = prefs.getFloat("day_start_time", 8f);
            appliedDayStartTime = dayStartTime;
            dayEndTime = prefs.getFloat("day_end_time", 20f);
            appliedDayEndTime = dayEndTime;
            amoledEnabled = prefs.getBoolean("use_amoled_in_day_night_mode", false);
            appliedAmoledEnabled = amoledEnabled;
            // apply preferences
            backgroundIndex = MediaUtils.applyAutoTheme(ActivitySettingsListsGenreSongs.this , theme
                    , dayStartTime, dayEndTime, themeColorLight, themeColorDark , amoledEnabled);
            // Locale, font and text size are applied after the theme, and any failure in this
            // block skips only the remaining style steps.
            MediaUtils.setAppLocale(ActivitySettingsListsGenreSongs.this, language);
            MediaUtils.applyFontStyle(ActivitySettingsListsGenreSongs.this, appFont);
            MediaUtils.applyTextSizeStyle(ActivitySettingsListsGenreSongs.this, textSize);
        } catch (Exception ex) {}
        // The layout is set even if the preference block failed, so the views and pager below
        // always exist.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings_lists_genre_songs);
        // get layouts
        rootLayout = findViewById(R.id.root);
        // Only the root and header views are looked up here; the page views come from separate
        // layouts inflated below.
        headerLayout = findViewById(R.id.header);
        // The page views are inflated with a null parent because the pager adapter adds them to
        // the ViewPager later.
        inflater = LayoutInflater.from(this);
        // Medium and large lists use layouts with more options (image, image clickable, extended
        // title), whose checkboxes setupViews ticks.
        smallListView = (LinearLayout) inflater.inflate(R.layout.layout_settings_list1, null);
        mediumListView = (LinearLayout) inflater.inflate(R.layout.layout_settings_list2_tracks, null);
        largeListView = (LinearLayout) inflater.inflate(R.layout.layout_settings_list3_tracks, null);
        mediumGridView = (LinearLayout) inflater.inflate(R.layout.layout_settings_list4, null);
        // The pager gets no adapter here; setupViews installs one after MainService connects.
        viewPager = findViewById(R.id.viewpager);
    }

    /**
     * Both connections are unbound in separate try blocks, so a failure unbinding MainService
     * still lets the preferences connection be released.
     */
    @Override
    public void onDestroy() {
        try {
            // The listener is removed before unbinding so the service holds no callback to a
            // destroyed activity. The prefs connection is unbound on its own below.
            if (mainServiceBound) {
                // mainServiceBound is true only after onServiceConnected set mainService, so the
                // removal never runs on a null service.
                mainService.removeListener(this);
            }
            // Unbinding a connection that was never bound throws IllegalArgumentException, which
            // is caught; the flag is then not cleared because the next line is skipped.
            unbindService(mainServiceConnection);
            mainServiceBound = false;
        } catch (Exception e) {
        }
        try {
            // Releases the binding made in onResume. The preferences service was also started with
            // startForegroundService, which this unbind does not stop.
            unbindService(prefsServiceConnection);
            prefsServiceBound = false;
        } catch (Exception e) {
        }
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        try {
            // Keeps getIntent() returning the newest intent for a running instance.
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
     * Runs the binding chain on each resume until MainService is bound, then reloads the style
     * preferences. Binding is asynchronous, so loadPreferences runs before either connection
     * callback.
     */
    @Override
    public void onResume() {
        try {
            // start preferences service if main service is not bound
            if (!mainServiceBound) {
                // An explicit intent for PreferencesService; its connection continues at
                // prefsServiceConnection.
                preferencesIntent = new Intent(ActivitySettingsListsGenreSongs.this, PreferencesService.class);
                // start preferences service
                startForegroundService(preferencesIntent);
                // bind to preferences service
                bindService(preferencesIntent, prefsServiceConnection, BIND_AUTO_CREATE);
            }
        }catch (Exception ex){}
        // May call recreate(); in that case this instance is torn down, and the new one repeats
        // the binding chain from its own onResume.
        loadPreferences();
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
