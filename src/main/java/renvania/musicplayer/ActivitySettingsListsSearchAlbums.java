/*
 * Lets the user set how album search results are drawn in five layouts, one ViewPager page each,
 * and stores every choice through PreferencesService under list numbers 1 to 5, always one more
 * than the zero-based page index. onCreate applies theme, locale, font and text size from the
 * my_settings SharedPreferences and inflates the five page views. onResume starts and binds
 * PreferencesService, whose connection then starts and binds MainService, and only when
 * MainService connects does initSettingsViews load the stored values and attach the pager adapter.
 * Checkbox handlers flip a cached per-page flag, store it and sync the box, while the line-text
 * and max-lines handlers open dialogs that save a pick the moment a radio button is checked.
 * readSettings runs on every resume and recreates the activity when an appearance preference no
 * longer matches the values it was built with.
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
 * Registered with MainService as a PlaylistListener once the service connects; of the four
 * callbacks only a shuffle change does anything, and it closes the screen.
 */
public class ActivitySettingsListsSearchAlbums extends BaseActivity implements PlaylistListener {


    /**
     * Created inside preferencesServiceConnection rather than in a lifecycle method, because
     * MainService is started only after PreferencesService has connected.
     */
    Intent mainServiceIntent;
    MainService mainService;
    /**
     * Becomes true only inside mainServiceConnection. onResume reads it to decide whether to start
     * the bind chain again, and onDestroy reads it to decide whether to remove the listener.
     */
    boolean mainServiceBound = false;

    /**
     * Built fresh in onResume each time the bind chain starts; its connection callback is what
     * leads on to MainService.
     */
    Intent preferencesServiceIntent;
    PreferencesService preferencesService;
    boolean preferencesServiceBound = false;
    /**
     * The my_settings SharedPreferences, opened in onCreate and read again by readSettings for the
     * appearance keys; the per-list display values go through PreferencesService instead.
     */
    SharedPreferences settings;

    SettingsPagerAdapter pagerAdapter;
    LayoutInflater layoutInflater;

    /**
     * Cached per-list flags, where suffix n means list number n and page index n-1. The click
     * handlers flip these instead of reading the checkbox, so they have to start equal to the
     * stored values, which initSettingsViews loads.
     */
    boolean showIndexList1, showIndexList2, showIndexList3, showIndexList4, showIndexList5;
    boolean showImageList1, showImageList2, showImageList3, showImageList4, showImageList5;
    boolean imageClickableList1, imageClickableList2, imageClickableList3, imageClickableList4, imageClickableList5;
    boolean extendedTitleList1, extendedTitleList2, extendedTitleList3, extendedTitleList4, extendedTitleList5;

    /**
     * Copies of the stored line-content keys per list, refreshed by initSettingsViews and by each
     * setter. The dialogs preselect from the getters, which ask PreferencesService, not from these
     * fields.
     */
    String firstLineText1, secondLineText1, thirdLineText1;
    String firstLineText2, secondLineText2, thirdLineText2;
    String firstLineText3, secondLineText3, thirdLineText3;
    String firstLineText4, secondLineText4, thirdLineText4;
    String firstLineText5, secondLineText5, thirdLineText5;

    /**
     * Stored line limits per list. The max-lines dialog writes 1, 2 or 3 here, and
     * initSettingsViews fills all five.
     */
    int maxLines1, maxLines2, maxLines3, maxLines4, maxLines5;

    /**
     * Page views inflated once in onCreate. The adapter hands out these same instances every time,
     * so checkbox state set on them survives page changes.
     */
    LinearLayout settingsList1, settingsList2, settingsList3, settingsList4, settingsList5;

    LinearLayout rootLayout;
    LinearLayout headerLayout;

    /**
     * Each appearance setting is held twice: the value just read and the value the activity was
     * built with. readSettings compares each pair and recreates the activity on any mismatch.
     */
    String language;
    String appliedLanguage;
    int appFont;
    int appliedAppFont;
    int appTextSize;
    int appliedAppTextSize;
    boolean useAmoledInDayNightMode;
    boolean appliedUseAmoledInDayNightMode;
    float dayStartTime;
    float appliedDayStartTime;
    float dayEndTime;
    float appliedDayEndTime;

    int theme = 0;
    int appliedTheme = 0;
    /**
     * Set from the return value of MediaUtils.applyAutoTheme in onCreate and used only as an index
     * into backgroundDrawables.
     */
    int backgroundIndex = 0;
    int themeColorLight = 0;
    int appliedThemeColorLight = 0;
    int themeColorDark = 0;
    int appliedThemeColorDark = 0;

    /**
     * Window backgrounds chosen by backgroundIndex. An index outside 0 to 2 makes
     * applyWindowColors throw after the bar colours are set, so the window background stays as it
     * was.
     */
    int[] backgroundDrawables={
            R.drawable.z_bk_1,
            R.drawable.z_bk_2,
            R.drawable.z_bk_3,
    };

    /**
     * Found in onCreate but given its adapter only in initSettingsViews, so it shows no pages
     * until MainService has connected.
     */
    ViewPager viewPager;

    /**
     * Second link of the bind chain started in onResume: it keeps the PreferencesService instance,
     * then starts and binds MainService. The two steps sit in separate try blocks, so a failed
     * cast still lets MainService bind while preferencesService stays null.
     */
    ServiceConnection preferencesServiceConnection=new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            try {
                PreferencesService.LocalBinder localBinder = (PreferencesService.LocalBinder) iBinder;
                preferencesService = localBinder.getService();
                preferencesServiceBound = true;

            } catch (Exception e) {}

                try {

                    mainServiceIntent = new Intent(getApplicationContext(), MainService.class);
                    // Started as well as bound, so under Android rules the service keeps running
                    // after this activity unbinds, until it is stopped.
                    startForegroundService(mainServiceIntent);
                    bindService(mainServiceIntent, mainServiceConnection, Context.BIND_AUTO_CREATE);

                } catch (Exception e) {}

        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            // Only the flag is cleared; preferencesService still refers to the old instance.
            preferencesServiceBound = false;
        }
    };

    /**
     * Last link of the bind chain: it registers this activity for playlist callbacks and then
     * builds the settings pages. initSettingsViews sits outside the first try, so the pages are
     * built even if registering the listener fails.
     */
    ServiceConnection mainServiceConnection=new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            try {
                MainService.LocalBinder localBinder = (MainService.LocalBinder) iBinder;
                mainService = localBinder.getService();
                mainServiceBound = true;
                mainService.addListener(ActivitySettingsListsSearchAlbums.this);
            } catch (Exception e) {}
            // Called here rather than in onCreate because it reads every value from
            // preferencesService, which is only set once the earlier connection has fired.
            initSettingsViews();
            try {
                // Must follow initSettingsViews, because the adapter is only set there. For
                // example, a stored list type of 3 opens page index 2, the third tab.
                viewPager.setCurrentItem(mainService.getSearchAlbumsListType()-1);
            } catch (Exception ex) {}
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            mainServiceBound = false;
        }
    };

    /**
     * Acts on whichever page is showing: index 0 to 4 maps to list number 1 to 5, and any other
     * index does nothing. The cached field is written before the service call, so with a null
     * preferencesService the field holds the new value, nothing is stored and the exception is
     * swallowed.
     */
    public void setFirstLineText(String t){
        try {
            if(viewPager.getCurrentItem() == 0){
                firstLineText1 = t;
                preferencesService.setSearchAlbumsFirstLineText(1, t);
            }else if(viewPager.getCurrentItem() == 1){
                firstLineText2 = t;
                preferencesService.setSearchAlbumsFirstLineText(2, t);
            }else if(viewPager.getCurrentItem() == 2){
                firstLineText3 = t;
                preferencesService.setSearchAlbumsFirstLineText(3, t);
            }else if(viewPager.getCurrentItem() == 3){
                firstLineText4 = t;
                preferencesService.setSearchAlbumsFirstLineText(4, t);
            }else if(viewPager.getCurrentItem() == 4){
                firstLineText5 = t;
                preferencesService.setSearchAlbumsFirstLineText(5, t);
            }
        } catch (Exception e) {}
    }

    /**
     * Same page-to-list mapping as setFirstLineText. For example, choosing two lines while the
     * third page shows sets maxLines3 to 2 and stores 2 under list 3.
     */
    public void setMaxLines(int maxLines){
        try {
            if(viewPager.getCurrentItem() == 0){
                maxLines1 = maxLines;
                preferencesService.setSearchAlbumsMaxLines(1, maxLines);
            }else if(viewPager.getCurrentItem() == 1){
                maxLines2 = maxLines;
                preferencesService.setSearchAlbumsMaxLines(2, maxLines);
            }else if(viewPager.getCurrentItem() == 2){
                maxLines3 = maxLines;
                preferencesService.setSearchAlbumsMaxLines(3, maxLines);
            }else if(viewPager.getCurrentItem() == 3){
                maxLines4 = maxLines;
                preferencesService.setSearchAlbumsMaxLines(4, maxLines);
            }else if(viewPager.getCurrentItem() == 4){
                maxLines5 = maxLines;
                preferencesService.setSearchAlbumsMaxLines(5, maxLines);
            }
        } catch (Exception e) {}
    }

    /**
     * Stores artist, composer or album-artist for the showing page's list, as picked in
     * secondLineTextClicked.
     */
    public void setSecondLineText(String t){
        try {
            if(viewPager.getCurrentItem() == 0){
                secondLineText1 = t;
                preferencesService.setSearchAlbumsSecondLineText(1, t);
            }else if(viewPager.getCurrentItem() == 1){
                secondLineText2 = t;
                preferencesService.setSearchAlbumsSecondLineText(2, t);
            }else if(viewPager.getCurrentItem() == 2){
                secondLineText3 = t;
                preferencesService.setSearchAlbumsSecondLineText(3, t);
            }else if(viewPager.getCurrentItem() == 3){
                secondLineText4 = t;
                preferencesService.setSearchAlbumsSecondLineText(4, t);
            }else if(viewPager.getCurrentItem() == 4){
                secondLineText5 = t;
                preferencesService.setSearchAlbumsSecondLineText(5, t);
            }
        } catch (Exception e) {}
    }

    /**
     * Stores one of the seven third-line keys offered by thirdLineTextClicked for the showing
     * page's list.
     */
    public void setThirdLineText(String t){
        try {
            if(viewPager.getCurrentItem() == 0){
                thirdLineText1 = t;
                preferencesService.setSearchAlbumsThirdLineText(1, t);
            }else if(viewPager.getCurrentItem() == 1){
                thirdLineText2 = t;
                preferencesService.setSearchAlbumsThirdLineText(2, t);
            }else if(viewPager.getCurrentItem() == 2){
                thirdLineText3 = t;
                preferencesService.setSearchAlbumsThirdLineText(3, t);
            }else if(viewPager.getCurrentItem() == 3){
                thirdLineText4 = t;
                preferencesService.setSearchAlbumsThirdLineText(4, t);
            }else if(viewPager.getCurrentItem() == 4){
                thirdLineText5 = t;
                preferencesService.setSearchAlbumsThirdLineText(5, t);
            }
        } catch (Exception e) {}
    }

    /**
     * Reads the showing page's value straight from PreferencesService, not from the cached fields,
     * so it returns what was last stored. There is no try here: a null preferencesService throws
     * to the caller, and the dialog's catch then skips showing the dialog. The empty string comes
     * back only for a page index outside 0 to 4.
     */
    public String getFirstLineText(){
        if(viewPager.getCurrentItem() == 0){
            return preferencesService.getSearchAlbumsFirstLineText(1);
        }else if(viewPager.getCurrentItem() == 1){
            return preferencesService.getSearchAlbumsFirstLineText(2);
        }else if(viewPager.getCurrentItem() == 2){
            return preferencesService.getSearchAlbumsFirstLineText(3);
        }else if(viewPager.getCurrentItem() == 3){
            return preferencesService.getSearchAlbumsFirstLineText(4);
        }else if(viewPager.getCurrentItem() == 4){
            return preferencesService.getSearchAlbumsFirstLineText(5);
        }
        return "";
    }

    /**
     * Returns 0 for a page index outside 0 to 4. maxLinesClicked turns 0 into child index -2, for
     * which nothing gets preselected.
     */
    public int getMaxLines(){
        if(viewPager.getCurrentItem() == 0){
            return preferencesService.getSearchAlbumsMaxLines(1);
        }else if(viewPager.getCurrentItem() == 1){
            return preferencesService.getSearchAlbumsMaxLines(2);
        }else if(viewPager.getCurrentItem() == 2){
            return preferencesService.getSearchAlbumsMaxLines(3);
        }else if(viewPager.getCurrentItem() == 3){
            return preferencesService.getSearchAlbumsMaxLines(4);
        }else if(viewPager.getCurrentItem() == 4){
            return preferencesService.getSearchAlbumsMaxLines(5);
        }
        return 0;
    }

    /**
     * Same lookup as getFirstLineText; secondLineTextClicked compares the result against its three
     * keys.
     */
    public String getSecondLineText(){
        if(viewPager.getCurrentItem() == 0){
            return preferencesService.getSearchAlbumsSecondLineText(1);
        }else if(viewPager.getCurrentItem() == 1){
            return preferencesService.getSearchAlbumsSecondLineText(2);
        }else if(viewPager.getCurrentItem() == 2){
            return preferencesService.getSearchAlbumsSecondLineText(3);
        }else if(viewPager.getCurrentItem() == 3){
            return preferencesService.getSearchAlbumsSecondLineText(4);
        }else if(viewPager.getCurrentItem() == 4){
            return preferencesService.getSearchAlbumsSecondLineText(5);
        }
        return "";
    }

    /**
     * Same lookup as getFirstLineText; thirdLineTextClicked compares the result against its seven
     * keys.
     */
    public String getThirdLineText(){
        if(viewPager.getCurrentItem() == 0){
            return preferencesService.getSearchAlbumsThirdLineText(1);
        }else if(viewPager.getCurrentItem() == 1){
            return preferencesService.getSearchAlbumsThirdLineText(2);
        }else if(viewPager.getCurrentItem() == 2){
            return preferencesService.getSearchAlbumsThirdLineText(3);
        }else if(viewPager.getCurrentItem() == 3){
            return preferencesService.getSearchAlbumsThirdLineText(4);
        }else if(viewPager.getCurrentItem() == 4){
            return preferencesService.getSearchAlbumsThirdLineText(5);
        }
        return "";
    }

    /**
     * Sort, repeat and loop changes from MainService are ignored on this screen.
     */
    @Override
    public void onSortChanged(String type) {

    }

    /**
     * A shuffle change reported by MainService closes this settings screen.
     */
    @Override
    public void onShuffleChanged(boolean isShuffle) { this.finish(); }

    @Override
    public void onRepeatChanged(boolean isRepeat) {

    }

    @Override
    public void onLoopChanged(boolean isLoop) {

    }

    /**
     * Copies every stored display value for lists 1 to 5 into the cached fields, sets the
     * checkboxes it looks up, then attaches a new five-page adapter. Loading and checkbox setup
     * share one try, so the first failing call skips everything after it in that block, yet the
     * adapter below is still attached.
     */
    public void initSettingsViews(){
        try {
            firstLineText1 = preferencesService.getSearchAlbumsFirstLineText(1);
            firstLineText2 = preferencesService.getSearchAlbumsFirstLineText(2);
            firstLineText3 = preferencesService.getSearchAlbumsFirstLineText(3);
            firstLineText4 = preferencesService.getSearchAlbumsFirstLineText(4);
            firstLineText5 = preferencesService.getSearchAlbumsFirstLineText(5);

            secondLineText1 = preferencesService.getSearchAlbumsSecondLineText(1);
            secondLineText2 = preferencesService.getSearchAlbumsSecondLineText(2);
            secondLineText3 = preferencesService.getSearchAlbumsSecondLineText(3);
            secondLineText4 = preferencesService.getSearchAlbumsSecondLineText(4);
            secondLineText5 = preferencesService.getSearchAlbumsSecondLineText(5);

            thirdLineText1 = preferencesService.getSearchAlbumsThirdLineText(1);
            thirdLineText2 = preferencesService.getSearchAlbumsThirdLineText(2);
            thirdLineText3 = preferencesService.getSearchAlbumsThirdLineText(3);
            thirdLineText4 = preferencesService.getSearchAlbumsThirdLineText(4);
            thirdLineText5 = preferencesService.getSearchAlbumsThirdLineText(5);

            maxLines1 = preferencesService.getSearchAlbumsMaxLines(1);
            maxLines2 = preferencesService.getSearchAlbumsMaxLines(2);
            maxLines3 = preferencesService.getSearchAlbumsMaxLines(3);
            maxLines4 = preferencesService.getSearchAlbumsMaxLines(4);
            maxLines5 = preferencesService.getSearchAlbumsMaxLines(5);

            showIndexList1 = preferencesService.isSearchAlbumsShowIndex(1);
            showIndexList2 = preferencesService.isSearchAlbumsShowIndex(2);
            showIndexList3 = preferencesService.isSearchAlbumsShowIndex(3);
            showIndexList4 = preferencesService.isSearchAlbumsShowIndex(4);
            showIndexList5 = preferencesService.isSearchAlbumsShowIndex(5);

            showImageList1 = preferencesService.isSearchAlbumsShowImage(1);
            showImageList2 = preferencesService.isSearchAlbumsShowImage(2);
            showImageList3 = preferencesService.isSearchAlbumsShowImage(3);
            showImageList4 = preferencesService.isSearchAlbumsShowImage(4);
            showImageList5 = preferencesService.isSearchAlbumsShowImage(5);

            imageClickableList1 = preferencesService.isSearchAlbumsImageClickable(1);
            imageClickableList2 = preferencesService.isSearchAlbumsImageClickable(2);
            imageClickableList3 = preferencesService.isSearchAlbumsImageClickable(3);
            imageClickableList4 = preferencesService.isSearchAlbumsImageClickable(4);
            imageClickableList5 = preferencesService.isSearchAlbumsImageClickable(5);

            extendedTitleList1 = preferencesService.isSearchAlbumsExtendedTitle(1);
            extendedTitleList2 = preferencesService.isSearchAlbumsExtendedTitle(2);
            extendedTitleList3 = preferencesService.isSearchAlbumsExtendedTitle(3);
            extendedTitleList4 = preferencesService.isSearchAlbumsExtendedTitle(4);
            extendedTitleList5 = preferencesService.isSearchAlbumsExtendedTitle(5);

            // Checkboxes are set per page: show-index on all five pages, extended-title on pages 2
            // to 5, show-image and image-clickable only on pages 2 and 3. Boxes not set here keep
            // whatever the inflated layout gives them.
            CheckBox showIndexCheckBox1 = settingsList1.findViewById(R.id.show_index_checkbox);
            showIndexCheckBox1.setChecked(showIndexList1);

            CheckBox showIndexCheckBox2 = settingsList2.findViewById(R.id.show_index_checkbox);
            showIndexCheckBox2.setChecked(showIndexList2);

            CheckBox showIndexCheckBox3 = settingsList3.findViewById(R.id.show_index_checkbox);
            showIndexCheckBox3.setChecked(showIndexList3);

            CheckBox showIndexCheckBox4 = settingsList4.findViewById(R.id.show_index_checkbox);
            showIndexCheckBox4.setChecked(showIndexList4);

            CheckBox showIndexCheckBox5 = settingsList5.findViewById(R.id.show_index_checkbox);
            showIndexCheckBox5.setChecked(showIndexList5);

            CheckBox showImageCheckBox2 = settingsList2.findViewById(R.id.show_image_checkbox);
            showImageCheckBox2.setChecked(showImageList2);

            CheckBox showImageCheckBox3 = settingsList3.findViewById(R.id.show_image_checkbox);
            showImageCheckBox3.setChecked(showImageList3);

            CheckBox imageClickableCheckBox2 = settingsList2.findViewById(R.id.image_clickable_checkbox);
            imageClickableCheckBox2.setChecked(imageClickableList2);

            CheckBox imageClickableCheckBox3 = settingsList3.findViewById(R.id.image_clickable_checkbox);
            imageClickableCheckBox3.setChecked(imageClickableList3);

            CheckBox extendedTitleCheckBox2 = settingsList2.findViewById(R.id.extended_title_checkbox);
            extendedTitleCheckBox2.setChecked(extendedTitleList2);

            CheckBox extendedTitleCheckBox3 = settingsList3.findViewById(R.id.extended_title_checkbox);
            extendedTitleCheckBox3.setChecked(extendedTitleList3);

            CheckBox extendedTitleCheckBox4 = settingsList4.findViewById(R.id.extended_title_checkbox);
            extendedTitleCheckBox4.setChecked(extendedTitleList4);

            CheckBox extendedTitleCheckBox5 = settingsList5.findViewById(R.id.extended_title_checkbox);
            extendedTitleCheckBox5.setChecked(extendedTitleList5);
        } catch (Exception e) {}

        // Five pages titled from the small_list, medium_list, large_list, medium_grid and
        // large_grid string resources in page order, so index 0 through 4 matches list numbers 1
        // through 5.
        pagerAdapter = new SettingsPagerAdapter(5,
                new String[]{
                        getString(R.string.small_list),
                        getString(R.string.medium_list),
                        getString(R.string.large_list),
                        getString(R.string.medium_grid),
                        getString(R.string.large_grid)
                });
        viewPager.setAdapter(pagerAdapter);
        // Each page change, from a swipe or from tabLayoutClicked, restyles the tab strip through
        // updateTabColors.
        viewPager.addOnPageChangeListener(
                new ViewPager.OnPageChangeListener() {
                    @Override
                    public void onPageScrolled(int position, float positionOffset,
                                               int positionOffsetPixels) {
                    }
                    @Override
                    public void onPageScrollStateChanged(int value) {
                    }
                    @Override
                    public void onPageSelected(int value) {
                        updateTabColors();
                    }
                });
        try {
            // With five pages a limit of 4 keeps every page attached, so each pre-inflated view is
            // added once and not removed while the user swipes.
            viewPager.setOffscreenPageLimit(4);
        } catch (Exception e){}

    }

    /**
     * Asks MainService to refresh its notification before leaving. If the service never connected,
     * the call throws into the catch and back navigation still goes ahead.
     */
    @Override
    public void onBackPressed() {
        try {
            mainService.refreshNotification();
        } catch (Exception ex) {}
        super.onBackPressed();
    }

    /**
     * Gives the tab for the current page the selected text colour and the z_view_bk21 background,
     * and every other tab the normal colour and z_view_bk22. The five branches differ only in
     * which tab is the selected one; a page index outside 0 to 4 changes nothing.
     */
    public void updateTabColors(){
        try {
            TextView tab1 = findViewById(R.id.tab_item_1);
            TextView tab2 = findViewById(R.id.tab_item_2);
            TextView tab3 = findViewById(R.id.tab_item_3);
            TextView tab4 = findViewById(R.id.tab_item_4);
            TextView tab5 = findViewById(R.id.tab_item_5);
            if(viewPager.getCurrentItem() == 0){
                tab1.setTextColor(getColor(R.color.tabLayoutSelectedTxtColor));
                tab2.setTextColor(getColor(R.color.tabLayoutTxtColor));
                tab3.setTextColor(getColor(R.color.tabLayoutTxtColor));
                tab4.setTextColor(getColor(R.color.tabLayoutTxtColor));
                tab5.setTextColor(getColor(R.color.tabLayoutTxtColor));
                tab1.setBackgroundResource(R.drawable.z_view_bk21);
                tab2.setBackgroundResource(R.drawable.z_view_bk22);
                tab3.setBackgroundResource(R.drawable.z_view_bk22);
                tab4.setBackgroundResource(R.drawable.z_view_bk22);
                tab5.setBackgroundResource(R.drawable.z_view_bk22);
                // Tells the selected tab's parent to treat the tab as its focused child, so a
                // scrolling tab container can bring it into view.
                tab1.getParent().requestChildFocus(tab1, tab1);
            }else if(viewPager.getCurrentItem() == 1){
                tab2.setTextColor(getColor(R.color.tabLayoutSelectedTxtColor));
                tab1.setTextColor(getColor(R.color.tabLayoutTxtColor));
                tab3.setTextColor(getColor(R.color.tabLayoutTxtColor));
                tab4.setTextColor(getColor(R.color.tabLayoutTxtColor));
                tab5.setTextColor(getColor(R.color.tabLayoutTxtColor));
                tab2.setBackgroundResource(R.drawable.z_view_bk21);
                tab1.setBackgroundResource(R.drawable.z_view_bk22);
                tab3.setBackgroundResource(R.drawable.z_view_bk22);
                tab4.setBackgroundResource(R.drawable.z_view_bk22);
                tab5.setBackgroundResource(R.drawable.z_view_bk22);
                tab2.getParent().requestChildFocus(tab2, tab2);
            }else if(viewPager.getCurrentItem() == 2){
                tab3.setTextColor(getColor(R.color.tabLayoutSelectedTxtColor));
                tab1.setTextColor(getColor(R.color.tabLayoutTxtColor));
                tab2.setTextColor(getColor(R.color.tabLayoutTxtColor));
                tab4.setTextColor(getColor(R.color.tabLayoutTxtColor));
                tab5.setTextColor(getColor(R.color.tabLayoutTxtColor));
                tab3.setBackgroundResource(R.drawable.z_view_bk21);
                tab1.setBackgroundResource(R.drawable.z_view_bk22);
                tab2.setBackgroundResource(R.drawable.z_view_bk22);
                tab4.setBackgroundResource(R.drawable.z_view_bk22);
                tab5.setBackgroundResource(R.drawable.z_view_bk22);
                tab3.getParent().requestChildFocus(tab3, tab3);
            }else if(viewPager.getCurrentItem() == 3){
                tab4.setTextColor(getColor(R.color.tabLayoutSelectedTxtColor));
                tab1.setTextColor(getColor(R.color.tabLayoutTxtColor));
                tab2.setTextColor(getColor(R.color.tabLayoutTxtColor));
                tab3.setTextColor(getColor(R.color.tabLayoutTxtColor));
                tab5.setTextColor(getColor(R.color.tabLayoutTxtColor));
                tab4.setBackgroundResource(R.drawable.z_view_bk21);
                tab1.setBackgroundResource(R.drawable.z_view_bk22);
                tab2.setBackgroundResource(R.drawable.z_view_bk22);
                tab3.setBackgroundResource(R.drawable.z_view_bk22);
                tab5.setBackgroundResource(R.drawable.z_view_bk22);
                tab4.getParent().requestChildFocus(tab4, tab4);
            }else if(viewPager.getCurrentItem() == 4){
                tab5.setTextColor(getColor(R.color.tabLayoutSelectedTxtColor));
                tab1.setTextColor(getColor(R.color.tabLayoutTxtColor));
                tab2.setTextColor(getColor(R.color.tabLayoutTxtColor));
                tab3.setTextColor(getColor(R.color.tabLayoutTxtColor));
                tab4.setTextColor(getColor(R.color.tabLayoutTxtColor));
                tab5.setBackgroundResource(R.drawable.z_view_bk21);
                tab1.setBackgroundResource(R.drawable.z_view_bk22);
                tab2.setBackgroundResource(R.drawable.z_view_bk22);
                tab3.setBackgroundResource(R.drawable.z_view_bk22);
                tab4.setBackgroundResource(R.drawable.z_view_bk22);
                tab5.getParent().requestChildFocus(tab5, tab5);
            }
        } catch (Exception e) {}
    }

    /**
     * Serves the five page views inflated in onCreate instead of creating new ones, and uses each
     * view itself as the key object that ViewPager tracks.
     */
    public class SettingsPagerAdapter extends PagerAdapter {

        int pageCount;
        String[] titles;

        public SettingsPagerAdapter(int count, String[] titles) {
            this.pageCount = count;
            this.titles = titles;
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            // An identity check is enough because instantiateItem returns the very view it added.
            return arg0 == ((View)arg1);
        }

        @Override
        public int getCount() {
            return pageCount;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {

            // A view that still has a parent would make addView throw, so a pre-inflated page can
            // be served again only after destroyItem has removed it.
            View view = getPageView(position);
            ViewPager vp=((ViewPager) container);
            vp.addView(view, 0);

            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            ((ViewPager)container).removeView((View)object);
        }

        /**
         * Maps positions 0 to 4 to settingsList1 to settingsList5. Any other position returns
         * null, and a page count of 5 means ViewPager never asks for one.
         */
        public View getPageView(int position) {
            if(position == 0){
                return settingsList1;
            }else if(position == 1){
                return settingsList2;
            }else if(position == 2){
                return settingsList3;
            }else if(position == 3){
                return settingsList4;
            }else if(position == 4){
                return settingsList5;
            }
            return null;
        }

    }

    /**
     * Does the same notification refresh as onBackPressed, then closes the screen with finish.
     */
    public void backButtonClicked(View v) {
        try {
            mainService.refreshNotification();
        } catch (Exception ex) {}
        finish();
    }

    /**
     * Maps the tapped tab's id to page index 0 to 4. The page change fires onPageSelected, which
     * restyles the tabs; a view with any other id is ignored.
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
            } else if (v.getId() == R.id.tab_item_5) {
                viewPager.setCurrentItem(4);
            }
        } catch (Exception e) {}
    }

    /**
     * Flips the showing page's cached flag, stores the new value under list number index + 1, then
     * sets that page's checkbox to match. Because the flag is flipped rather than read from the
     * box, the box ends up equal to the stored value. For example, on the second page with
     * extendedTitleList2 false, one click stores true and checks the box.
     */
    public void extendedTitleClicked(View v) {
        try {
            if (viewPager.getCurrentItem() == 0) {
                extendedTitleList1 = !extendedTitleList1;
                preferencesService.setSearchAlbumsExtendedTitle(1, extendedTitleList1);
                CheckBox extendedTitleCheckBox1 = settingsList1.findViewById(R.id.extended_title_checkbox);
                extendedTitleCheckBox1.setChecked(extendedTitleList1);
            } else if (viewPager.getCurrentItem() == 1) {
                extendedTitleList2 = !extendedTitleList2;
                preferencesService.setSearchAlbumsExtendedTitle(2, extendedTitleList2);
                CheckBox extendedTitleCheckBox2 = settingsList2.findViewById(R.id.extended_title_checkbox);
                extendedTitleCheckBox2.setChecked(extendedTitleList2);
            } else if (viewPager.getCurrentItem() == 2) {
                extendedTitleList3 = !extendedTitleList3;
                preferencesService.setSearchAlbumsExtendedTitle(3, extendedTitleList3);
                CheckBox extendedTitleCheckBox3 = settingsList3.findViewById(R.id.extended_title_checkbox);
                extendedTitleCheckBox3.setChecked(extendedTitleList3);
            } else if (viewPager.getCurrentItem() == 3) {
                extendedTitleList4 = !extendedTitleList4;
                preferencesService.setSearchAlbumsExtendedTitle(4, extendedTitleList4);
                CheckBox extendedTitleCheckBox4 = settingsList4.findViewById(R.id.extended_title_checkbox);
                extendedTitleCheckBox4.setChecked(extendedTitleList4);
            } else if (viewPager.getCurrentItem() == 4) {
                extendedTitleList5 = !extendedTitleList5;
                preferencesService.setSearchAlbumsExtendedTitle(5, extendedTitleList5);
                CheckBox extendedTitleCheckBox5 = settingsList5.findViewById(R.id.extended_title_checkbox);
                extendedTitleCheckBox5.setChecked(extendedTitleList5);
            }
        } catch (Exception e) {}
    }

    /**
     * Same flip, store and sync steps as extendedTitleClicked, applied to the image-clickable flag
     * and its checkbox on the showing page.
     */
    public void imageClickableClicked(View v) {
        try {
            if (viewPager.getCurrentItem() == 0) {
                imageClickableList1 = !imageClickableList1;
                preferencesService.setSearchAlbumsImageClickable(1, imageClickableList1);
                CheckBox imageClickableCheckBox1 = settingsList1.findViewById(R.id.image_clickable_checkbox);
                imageClickableCheckBox1.setChecked(imageClickableList1);
            } else if (viewPager.getCurrentItem() == 1) {
                imageClickableList2 = !imageClickableList2;
                preferencesService.setSearchAlbumsImageClickable(2, imageClickableList2);
                CheckBox imageClickableCheckBox2 = settingsList2.findViewById(R.id.image_clickable_checkbox);
                imageClickableCheckBox2.setChecked(imageClickableList2);
            } else if (viewPager.getCurrentItem() == 2) {
                imageClickableList3 = !imageClickableList3;
                preferencesService.setSearchAlbumsImageClickable(3, imageClickableList3);
                CheckBox imageClickableCheckBox3 = settingsList3.findViewById(R.id.image_clickable_checkbox);
                imageClickableCheckBox3.setChecked(imageClickableList3);
            } else if (viewPager.getCurrentItem() == 3) {
                imageClickableList4 = !imageClickableList4;
                preferencesService.setSearchAlbumsImageClickable(4, imageClickableList4);
                CheckBox imageClickableCheckBox4 = settingsList4.findViewById(R.id.image_clickable_checkbox);
                imageClickableCheckBox4.setChecked(imageClickableList4);
            } else if (viewPager.getCurrentItem() == 4) {
                imageClickableList5 = !imageClickableList5;
                preferencesService.setSearchAlbumsImageClickable(5, imageClickableList5);
                CheckBox imageClickableCheckBox5 = settingsList5.findViewById(R.id.image_clickable_checkbox);
                imageClickableCheckBox5.setChecked(imageClickableList5);
            }
        } catch (Exception e) {}
    }

    /**
     * Same flip, store and sync steps, applied to the show-index flag; this is the only box that
     * initSettingsViews set on all five pages.
     */
    public void showIndexClicked(View v) {
        try {
            if (viewPager.getCurrentItem() == 0) {
                showIndexList1 = !showIndexList1;
                preferencesService.setSearchAlbumsShowIndex(1, showIndexList1);
                CheckBox showIndexCheckBox1 = settingsList1.findViewById(R.id.show_index_checkbox);
                showIndexCheckBox1.setChecked(showIndexList1);
            } else if (viewPager.getCurrentItem() == 1) {
                showIndexList2 = !showIndexList2;
                preferencesService.setSearchAlbumsShowIndex(2, showIndexList2);
                CheckBox showIndexCheckBox2 = settingsList2.findViewById(R.id.show_index_checkbox);
                showIndexCheckBox2.setChecked(showIndexList2);
            } else if (viewPager.getCurrentItem() == 2) {
                showIndexList3 = !showIndexList3;
                preferencesService.setSearchAlbumsShowIndex(3, showIndexList3);
                CheckBox showIndexCheckBox3 = settingsList3.findViewById(R.id.show_index_checkbox);
                showIndexCheckBox3.setChecked(showIndexList3);
            } else if (viewPager.getCurrentItem() == 3) {
                showIndexList4 = !showIndexList4;
                preferencesService.setSearchAlbumsShowIndex(4, showIndexList4);
                CheckBox showIndexCheckBox4 = settingsList4.findViewById(R.id.show_index_checkbox);
                showIndexCheckBox4.setChecked(showIndexList4);
            } else if (viewPager.getCurrentItem() == 4) {
                showIndexList5 = !showIndexList5;
                preferencesService.setSearchAlbumsShowIndex(5, showIndexList5);
                CheckBox showIndexCheckBox5 = settingsList5.findViewById(R.id.show_index_checkbox);
                showIndexCheckBox5.setChecked(showIndexList5);
            }
        } catch (Exception e) {}
    }

    /**
     * Same flip, store and sync steps for the show-image flag. On pages 1, 4 and 5,
     * initSettingsViews left this box unset, so the first click there sets it from the flipped
     * cached value.
     */
    public void showImageClicked(View v) {
        try {
            if (viewPager.getCurrentItem() == 0) {
                showImageList1 = !showImageList1;
                preferencesService.setSearchAlbumsShowImage(1, showImageList1);
                CheckBox showImageCheckBox1 = settingsList1.findViewById(R.id.show_image_checkbox);
                showImageCheckBox1.setChecked(showImageList1);
            } else if (viewPager.getCurrentItem() == 1) {
                showImageList2 = !showImageList2;
                preferencesService.setSearchAlbumsShowImage(2, showImageList2);
                CheckBox showImageCheckBox2 = settingsList2.findViewById(R.id.show_image_checkbox);
                showImageCheckBox2.setChecked(showImageList2);
            } else if (viewPager.getCurrentItem() == 2) {
                showImageList3 = !showImageList3;
                preferencesService.setSearchAlbumsShowImage(3, showImageList3);
                CheckBox showImageCheckBox3 = settingsList3.findViewById(R.id.show_image_checkbox);
                showImageCheckBox3.setChecked(showImageList3);
            } else if (viewPager.getCurrentItem() == 3) {
                showImageList4 = !showImageList4;
                preferencesService.setSearchAlbumsShowImage(4, showImageList4);
                CheckBox showImageCheckBox4 = settingsList4.findViewById(R.id.show_image_checkbox);
                showImageCheckBox4.setChecked(showImageList4);
            } else if (viewPager.getCurrentItem() == 4) {
                showImageList5 = !showImageList5;
                preferencesService.setSearchAlbumsShowImage(5, showImageList5);
                CheckBox showImageCheckBox5 = settingsList5.findViewById(R.id.show_image_checkbox);
                showImageCheckBox5.setChecked(showImageList5);
            }
        } catch (Exception e) {}
    }

    /**
     * Opens a one-option chooser and preselects it only when the stored value is album.
     * Preselection happens before the listener is attached, so it writes nothing back.
     */
    public void firstLineTextClicked(View v){
        try {
            LinearLayout radioButtonViews = (LinearLayout) (LayoutInflater.from(this).inflate(R.layout.chooser_albums_list_first_line_text, null));
            RadioGroup radioGroup = (RadioGroup) (radioButtonViews.findViewById(R.id.radio_group));
            if(getFirstLineText().equals("album")) ((RadioButton) radioGroup.getChildAt(0)).setChecked(true);
            // Saves whenever the checked button changes, not when OK is pressed; the only id
            // handled is album.
            radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    if(checkedId == R.id.album){
                        try {
                            setFirstLineText("album");
                        } catch (Exception e){}
                    }
                }
            });
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setView(radioButtonViews);
            // Back presses and outside taps do not dismiss the dialog. OK is the only way out and
            // it just cancels, because the choice is already stored.
            builder.setCancelable(false);
            builder.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.cancel();
                }
            });
            builder.show();
        }catch (Exception e){
        }
    }
    /**
     * Radio buttons sit at children 0, 2 and 4 for artist, composer and album-artist. A stored
     * value matching none of them leaves nothing checked, and the preselection runs before the
     * listener exists.
     */
    public void secondLineTextClicked(View v){
        try {
            LinearLayout radioButtonViews = (LinearLayout) (LayoutInflater.from(this).inflate(R.layout.chooser_albums_list_second_line_text, null));
            RadioGroup radioGroup = (RadioGroup) (radioButtonViews.findViewById(R.id.radio_group));
            if(getSecondLineText().equals("artist")) ((RadioButton) radioGroup.getChildAt(0)).setChecked(true);
            else if(getSecondLineText().equals("composer")) ((RadioButton) radioGroup.getChildAt(2)).setChecked(true);
            else if(getSecondLineText().equals("album-artist")) ((RadioButton) radioGroup.getChildAt(4)).setChecked(true);
            // Stores the key for the checked id as soon as it changes; other ids are ignored.
            radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    try {
                        if(checkedId == R.id.artist){
                            setSecondLineText("artist");
                        }else if(checkedId == R.id.composer){
                            setSecondLineText("composer");
                        }else if(checkedId == R.id.album_artist){
                            setSecondLineText("album-artist");
                        }
                    } catch (Exception e){}
                }
            });
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setView(radioButtonViews);
            builder.setCancelable(false);
            builder.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.cancel();
                }
            });
            builder.show();
        }catch (Exception e){
        }
    }
    /**
     * Seven options at even children 0 to 12, tested in the same order as the keys handled below.
     * For example, a stored year_genre checks child 6 and a stored tracks checks child 8.
     */
    public void thirdLineTextClicked(View v){
        try {
            LinearLayout radioButtonViews = (LinearLayout) (LayoutInflater.from(this).inflate(R.layout.chooser_albums_list_third_line_text, null));
            RadioGroup radioGroup = (RadioGroup) (radioButtonViews.findViewById(R.id.radio_group));
            if(getThirdLineText().equals("year")) ((RadioButton) radioGroup.getChildAt(0)).setChecked(true);
            else if(getThirdLineText().equals("year_tracks")) ((RadioButton) radioGroup.getChildAt(2)).setChecked(true);
            else if(getThirdLineText().equals("year_tracks_duration")) ((RadioButton) radioGroup.getChildAt(4)).setChecked(true);
            else if(getThirdLineText().equals("year_genre")) ((RadioButton) radioGroup.getChildAt(6)).setChecked(true);
            else if(getThirdLineText().equals("tracks")) ((RadioButton) radioGroup.getChildAt(8)).setChecked(true);
            else if(getThirdLineText().equals("tracks_genre")) ((RadioButton) radioGroup.getChildAt(10)).setChecked(true);
            else if(getThirdLineText().equals("genre")) ((RadioButton) radioGroup.getChildAt(12)).setChecked(true);
            // Each checked id is stored at once under the showing page's list through
            // setThirdLineText.
            radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    try {
                        if(checkedId == R.id.year){
                            setThirdLineText("year");
                        }else if(checkedId == R.id.year_tracks){
                            setThirdLineText("year_tracks");
                        }else if(checkedId == R.id.year_tracks_duration){
                            setThirdLineText("year_tracks_duration");
                        }else if(checkedId == R.id.year_genre){
                            setThirdLineText("year_genre");
                        }else if(checkedId == R.id.tracks){
                            setThirdLineText("tracks");
                        }else if(checkedId == R.id.tracks_genre){
                            setThirdLineText("tracks_genre");
                        }else if(checkedId == R.id.genre){
                            setThirdLineText("genre");
                        }
                    } catch (Exception e){}
                }
            });
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setView(radioButtonViews);
            builder.setCancelable(false);
            builder.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.cancel();
                }
            });
            builder.show();
        }catch (Exception e){
        }
    }
    /**
     * Offers a number of line choices that depends on the page: children 2 and 3 (option two) are
     * hidden on the first page, and children 4 and 5 (option three) show only on the third page.
     * The first page therefore offers one line, the third up to three, and the others up to two.
     */
    public void maxLinesClicked(View v){
        try {
            LinearLayout radioButtonViews = (LinearLayout) (LayoutInflater.from(this).inflate(R.layout.chooser_max_lines_three, null));
            RadioGroup radioGroup = (RadioGroup) (radioButtonViews.findViewById(R.id.radio_group));
            try {
                radioGroup.getChildAt(2).setVisibility(viewPager.getCurrentItem() == 0?View.GONE:View.VISIBLE);
                radioGroup.getChildAt(3).setVisibility(viewPager.getCurrentItem() == 0?View.GONE:View.VISIBLE);

                radioGroup.getChildAt(4).setVisibility(viewPager.getCurrentItem() == 2?View.VISIBLE:View.GONE);
                radioGroup.getChildAt(5).setVisibility(viewPager.getCurrentItem() == 2?View.VISIBLE:View.GONE);
            } catch (Exception ex){}
            // With a stored value of 3 the child index is (3 - 1) * 2 = 4. A stored 0 gives -2,
            // getChildAt returns null there, and the inner catch leaves nothing checked.
            try {
                // radio buttons sit at even child positions of the group
                ((RadioButton) radioGroup.getChildAt((getMaxLines() - 1) * 2)).setChecked(true);
            } catch (Exception ex){}
            // Stores 1, 2 or 3 for the showing page as soon as a button is checked.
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
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setView(radioButtonViews);
            builder.setCancelable(false);
            builder.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.cancel();
                }
            });
            builder.show();
        }catch (Exception e){
        }
    }

    /**
     * Called from onResume. It reads the appearance keys again with the same defaults as onCreate
     * and repaints the window bars. If any value differs from its applied copy, it updates every
     * applied copy and calls recreate, so onCreate runs again and applies them. Example: a text
     * size changed elsewhere from 100 to 120 gives appTextSize 120 against appliedAppTextSize 100,
     * so the activity recreates once; on the next resume the pair matches and nothing happens.
     */
    public void readSettings() {
        try {
            theme = settings.getInt("theme", 0);
            themeColorLight = settings.getInt("theme_color_light", 0);
            themeColorDark = settings.getInt("theme_color_dark", 0);
            language = settings.getString("language", "system");
            appFont = settings.getInt("app_font", 0);
            appTextSize = settings.getInt("app_text_size", 100);
            dayStartTime = settings.getFloat("day_start_time", 8);
            dayEndTime = settings.getFloat("day_end_time", 20);
            useAmoledInDayNightMode = settings.getBoolean("use_amoled_in_day_night_mode", false);

            // Uses the backgroundIndex computed in onCreate and not recomputed here, so a new
            // background follows only from the recreate below.
            applyWindowColors(this);

            if(appliedTheme != theme || appliedThemeColorLight != themeColorLight || appliedAppFont != appFont
                    || !appliedLanguage.equals(language) || appliedThemeColorDark != themeColorDark
                    || appliedDayStartTime != dayStartTime || appliedAppTextSize != appTextSize
                    || appliedDayEndTime != dayEndTime || appliedUseAmoledInDayNightMode != useAmoledInDayNightMode){
                appliedTheme = theme;
                appliedThemeColorLight = themeColorLight;
                appliedThemeColorDark = themeColorDark;
                appliedDayStartTime = dayStartTime;
                appliedDayEndTime = dayEndTime;
                appliedUseAmoledInDayNightMode = useAmoledInDayNightMode;
                appliedAppFont = appFont;
                appliedLanguage = language;
                appliedAppTextSize = appTextSize;
                recreate();
            }
        } catch (Exception e){}
    }

    /**
     * Colours the status and navigation bars from fixed colour resources and sets the window
     * background picked by backgroundIndex; any failure is swallowed.
     */
    public void applyWindowColors(Activity context){
        try {
            Window window = context.getWindow();

            // Android applies the bar colours set next only while this flag is on the window.
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

            window.setStatusBarColor(context.getResources().getColor(R.color.topStatusBarColorMax));
            window.setNavigationBarColor(context.getResources().getColor(R.color.bottomNavColorMax));

            // Throws for an index outside backgroundDrawables, after the bar colours are already
            // set; the catch absorbs it.
            window.setBackgroundDrawableResource(backgroundDrawables[backgroundIndex]);
        } catch (Exception ignore) { }
    }

    /**
     * Called when the activity is first created.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Appearance settings are applied before super.onCreate and setContentView, so the theme,
        // locale, font and text size are in effect when the layout is inflated. Each value goes
        // into both its current and its applied field, so the first readSettings after creation
        // finds no difference. Defaults are text size 100, day start 8, day end 20 and language
        // system.
        try {
            settings = getApplicationContext().getSharedPreferences("my_settings", Context.MODE_PRIVATE);
            language = settings.getString("language", "system");
            appliedLanguage = language ;
            appFont = settings.getInt("app_font", 0);
            appliedAppFont = appFont ;
            appTextSize = settings.getInt("app_text_size", 100);
            appliedAppTextSize = appTextSize ;
            theme = settings.getInt("theme", 0);
            appliedTheme = theme ;
            themeColorLight = settings.getInt("theme_color_light", 0);
            appliedThemeColorLight = themeColorLight ;
            themeColorDark = settings.getInt("theme_color_dark", 0);
            appliedThemeColorDark = themeColorDark ;
            dayStartTime = settings.getFloat("day_start_time", 8);
            appliedDayStartTime = dayStartTime ;
            dayEndTime = settings.getFloat("day_end_time", 20);
            appliedDayEndTime = dayEndTime ;
            useAmoledInDayNightMode = settings.getBoolean("use_amoled_in_day_night_mode", false);
            appliedUseAmoledInDayNightMode = useAmoledInDayNightMode ;

            // The value returned by applyAutoTheme picks the backgroundDrawables entry that
            // applyWindowColors uses.
            backgroundIndex = MediaUtils.applyAutoTheme(this, theme, dayStartTime, dayEndTime, themeColorLight, themeColorDark, useAmoledInDayNightMode);
            MediaUtils.setAppLocale(this, language);
            MediaUtils.applyFontStyle(this, appFont);
            MediaUtils.applyTextSizeStyle(this, appTextSize);

        } catch (Exception e) {}
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_settings_lists_search_albums);

        rootLayout = findViewById(R.id.root);
        headerLayout = findViewById(R.id.header);
        layoutInflater = LayoutInflater.from(this);
        // Inflated with no parent because the pager attaches them in instantiateItem. Their
        // checkboxes show stored values only after initSettingsViews runs.
        settingsList1 = (LinearLayout) layoutInflater.inflate(R.layout.layout_settings_list1, null);
        settingsList2 = (LinearLayout) layoutInflater.inflate(R.layout.layout_settings_list2, null);
        settingsList3 = (LinearLayout) layoutInflater.inflate(R.layout.layout_settings_list3, null);
        settingsList4 = (LinearLayout) layoutInflater.inflate(R.layout.layout_settings_list4, null);
        settingsList5 = (LinearLayout) layoutInflater.inflate(R.layout.layout_settings_list5, null);
        // No adapter is set here; that waits until MainService connects.
        viewPager = findViewById(R.id.viewpager);

    }

    /**
     * Replaces the activity's intent, so later getIntent calls return the newest one.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        try {
            setIntent(intent);
        } catch (Exception ex) {}
        super.onNewIntent(intent);
    }

    @Override
    public void onPause() {
        super.onPause();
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
     * MainService cleanup runs only if it was bound, and PreferencesService is unbound on its own.
     * If the listener removal throws, MainService is not unbound.
     */
    @Override
    public void onDestroy() {
        try {
            if (mainServiceBound) {
                // Undoes the addListener call made in mainServiceConnection.
                mainService.removeListener(ActivitySettingsListsSearchAlbums.this);
            }
            // Runs whether or not mainServiceBound is true. When this connection was never
            // registered, Android throws IllegalArgumentException and the catch absorbs it.
            unbindService(mainServiceConnection);
            mainServiceBound = false;
        } catch (Exception e) {}
        try {
            // Unbound in its own try, so a failure while cleaning up MainService does not prevent
            // this unbind.
            unbindService(preferencesServiceConnection);
            preferencesServiceBound = false;
        } catch (Exception e) {}
        super.onDestroy();
    }

    /**
     * Starts the bind chain only while MainService is not bound, so coming back to the screen with
     * a live connection reuses it. readSettings then runs on every resume, before super.onResume.
     */
    @Override
    public void onResume() {
        try {
            if(!mainServiceBound) {
                preferencesServiceIntent = new Intent(this, PreferencesService.class);
                // PreferencesService is started as a foreground service as well as bound; its
                // connection callback carries the chain on to MainService.
                startForegroundService(preferencesServiceIntent);
                bindService(preferencesServiceIntent, preferencesServiceConnection, Context.BIND_AUTO_CREATE);
            }
        } catch (Exception e) {}
        readSettings();
        super.onResume();
    }



}
