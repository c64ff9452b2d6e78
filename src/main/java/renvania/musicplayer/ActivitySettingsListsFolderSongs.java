/*
 * Settings screen that edits how folder song lists are displayed, with one ViewPager page per list
 * type: pages 0 to 3 are stored as types 1 to 4. onCreate reads theme, language, font and text
 * size from the my_settings SharedPreferences, applies them and inflates the four page layouts.
 * onResume binds PreferencesService, whose connection then starts and binds MainService.
 * MainService's connection registers this activity as a PlaylistListener, fills the pages through
 * setupPages and opens the page for the service's current list type. Click handlers toggle flags
 * or open radio-button dialogs, and each change is written at once to PreferencesService for the
 * page on screen; loadSettings recreates the activity when stored appearance values change.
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
import android.view.ViewParent;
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
 * Implements PlaylistListener to receive playback events from MainService; of its callbacks, only
 * a shuffle change has an effect here, which is to close the screen.
 */
public class ActivitySettingsListsFolderSongs extends BaseActivity implements PlaylistListener {
    
    /**
     * The bound flags track whether each connection has delivered its service. They are cleared
     * when the service disconnects, and mainBound is checked before binding again and before
     * removing the listener.
     */
    boolean mainBound = false;
    /**
     * Set from the binder once MainService connects and null until then, which is why every use of
     * it sits inside a try block.
     */
    MainService mainService;
    /**
     * Used both to start MainService in the foreground and to bind it; it is created inside
     * prefsConnection, not in onCreate.
     */
    Intent mainIntent;
    
    boolean prefsBound = false;
    /**
     * Source and sink of every per-page list setting; the getters call it directly, so they throw
     * while it is still null.
     */
    PreferencesService prefsService;
    Intent prefsIntent;
    
    /**
     * Built in setupPages once the service chain has connected; the ViewPager has no adapter
     * before then.
     */
    SettingsPagerAdapter pagerAdapter;
    ViewPager viewPager;
    /**
     * Page views are inflated once in onCreate and handed out by SettingsPagerAdapter; handlers
     * look up checkboxes through these fields by page index, not through the pager.
     */
    LinearLayout pageView0;
    LinearLayout pageView1;
    LinearLayout pageView2;
    LinearLayout pageView3;
    LayoutInflater inflater;
    /**
     * language, font and textSize hold the values most recently read from preferences, while
     * lastLanguage, lastFont and lastTextSize hold the values this instance was built with.
     */
    String language;
    String lastLanguage;
    int font = 0;
    int textSize;

    
    /**
     * theme and the two theme colors are passed to MediaUtils.applyAutoTheme in onCreate, and
     * themeBackgroundIndex holds its result.
     */
    int theme = 0;
    int themeBackgroundIndex = 0;
    
    int themeColorLight = 0;
    int themeColorDark = 0;
    
    /**
     * Snapshot of the appearance values the current instance was created with; loadSettings
     * compares against these snapshots to decide whether to call recreate().
     */
    int lastTheme = 0;
    int lastThemeColorLight = 0;
    int lastThemeColorDark = 0;
    
    /**
     * Window backgrounds indexed by themeBackgroundIndex; with three entries, an index outside 0
     * to 2 throws in applyWindowStyle and the window background is left unchanged.
     */
    int[] themeBackgrounds = new int[]{
        R.drawable.z_bk_1, 
        R.drawable.z_bk_2, 
        R.drawable.z_bk_3, 
    };
    
    /**
     * Second link of the binding chain. It fires only after prefsConnection has bound MainService,
     * so prefsService is normally set when setupPages runs.
     */
    ServiceConnection mainConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName arg0, IBinder binder) {
            try {
                MainService.LocalBinder b = (MainService.LocalBinder) binder;
                mainService = b.getService();
                mainBound = true;
                // Registering here pairs with removeListener in onDestroy, which runs only while
                // mainBound is true.
                mainService.addListener(ActivitySettingsListsFolderSongs.this);
            } catch (Exception e){}
            
            // setupPages sits outside the first try, so the pages and adapter are still built when
            // the cast or the listener registration fails.
            setupPages();
            
            try {
                // List types count from 1 and pages from 0, so a stored type of 3 opens page 2. If
                // mainService is null, the exception is swallowed and the pager stays where it is.
                viewPager.setCurrentItem(mainService.getFolderSongsListType() - 1);
            } catch (Exception e){}
        }
        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            // Only the flag is cleared here; mainService keeps its last reference.
            mainBound = false;
        }
    };
    
    /**
     * First link of the chain, bound in onResume. MainService is bound only from this callback, so
     * it never connects before PreferencesService has replied.
     */
    ServiceConnection prefsConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName arg0, IBinder binder) {
            try {
                PreferencesService.LocalBinder b = (PreferencesService.LocalBinder) binder;
                prefsService = b.getService();
                prefsBound = true;
            } catch (Exception e){}
            
            try {
                // Because the service is started as well as bound, unbinding it in onDestroy does
                // not by itself stop it.
                mainIntent =  new Intent(getApplicationContext(), MainService.class);
                startForegroundService(mainIntent);
                bindService(mainIntent, mainConnection, Context.BIND_AUTO_CREATE);
            } catch (Exception e) {}
        }
        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            prefsBound = false;
        }
    };
    
    /**
     * Opened in onCreate on the application context under the name my_settings; loadSettings reads
     * the same keys again on every resume.
     */
    SharedPreferences sharedPrefs;
    int lastFont = 0;
    int lastTextSize;
    
    /**
     * Per-page cache of list display options. The suffix TabN belongs to page N, which is stored
     * in PreferencesService as list type N+1. The fields are filled in setupPages and updated by
     * the setters and toggle handlers.
     */
    String firstLineTab0;
    String secondLineTab0;
    String thirdLineTab0;
    int maxLinesTab0;
    boolean showIndexTab0;
    boolean showImageTab0;
    boolean imageClickableTab0;
    boolean extendedTitleTab0;
    
    
    
    String firstLineTab1;
    String secondLineTab1;
    String thirdLineTab1;
    int maxLinesTab1;
    boolean showIndexTab1;
    boolean showImageTab1;
    boolean imageClickableTab1;
    boolean extendedTitleTab1;
    
    
    
    String firstLineTab2;
    String secondLineTab2;
    String thirdLineTab2;
    int maxLinesTab2;
    boolean showIndexTab2;
    boolean showImageTab2;
    boolean imageClickableTab2;
    boolean extendedTitleTab2;
    
    
    
    String firstLineTab3;
    String secondLineTab3;
    String thirdLineTab3;
    int maxLinesTab3;
    boolean showIndexTab3;
    boolean showImageTab3;
    boolean imageClickableTab3;
    boolean extendedTitleTab3; 
    
    
    /**
     * Hours of the day passed to applyAutoTheme, defaulting to 8.0 and 20.0; amoledMode is passed
     * along with them.
     */
    float dayStartTime;
    float dayEndTime;
    boolean amoledMode = false;
    float lastDayStartTime;
    float lastDayEndTime;
    boolean lastAmoledMode = false;
    
    LinearLayout rootLayout;
    LinearLayout headerLayout;
    
    /**
     * Called on every resume. It rereads the appearance keys, reapplies the window colors, then
     * calls recreate() when any value differs from its snapshot. Example: if app_text_size was
     * changed elsewhere from 100 to 120, lastTextSize != textSize, so the snapshots are updated
     * and the activity is rebuilt with 120; with nothing changed, no recreate happens. A null
     * lastLanguage would throw inside the try and skip the check.
     */
    public void loadSettings() {
        try {
            //load values
            theme = sharedPrefs.getInt("theme", 0);
            themeColorLight = sharedPrefs.getInt("theme_color_light", 0);
            themeColorDark = sharedPrefs.getInt("theme_color_dark", 0);
            language = sharedPrefs.getString("language", "system");
            font = sharedPrefs.getInt("app_font", 0);
            textSize = sharedPrefs.getInt("app_text_size", 100);
            dayStartTime = sharedPrefs.getFloat("day_start_time", 8.0F);
            dayEndTime = sharedPrefs.getFloat("day_end_time", 20.0F);
            amoledMode = sharedPrefs.getBoolean("use_amoled_in_day_night_mode", false);
            
            
            // Runs before the comparison, so window colors are refreshed on every resume, not only
            // on recreate; themeBackgroundIndex is not recomputed here and keeps its value from
            // onCreate.
            applyWindowStyle(this);
    
            // Recreate only when necessary
            if (lastTheme != theme || 
                lastThemeColorLight != themeColorLight || 
                lastFont != font || !lastLanguage.equals(language) || 
                lastThemeColorDark != themeColorDark || 
                lastDayStartTime != dayStartTime || 
                lastTextSize != textSize || 
                lastDayEndTime != dayEndTime || 
                lastAmoledMode != amoledMode) { 
                lastTheme = theme;
                lastThemeColorLight = themeColorLight;
                lastThemeColorDark = themeColorDark;
                
                lastDayStartTime = dayStartTime;
                lastDayEndTime = dayEndTime;
                
                lastAmoledMode = amoledMode;
                lastFont = font;
                lastLanguage = language;
                lastTextSize = textSize;
                recreate();
            }
            
        
        } catch (Exception e){}
    }
    
    /**
     * The setters share one pattern: the current page's field is updated first, then written under
     * list type page+1, so page 2 writes type 3. A page index outside 0 to 3 changes nothing. If
     * prefsService is null, the field is still updated and the write's exception is swallowed.
     */
    public void setFirstLine(String v) {
        try {
            if (viewPager.getCurrentItem() == 0) {
                firstLineTab0 = v;
                prefsService.setFolderSongsFirstLineText(1, firstLineTab0);
            }
            else if (viewPager.getCurrentItem() == 1) {
                firstLineTab1 = v;
                prefsService.setFolderSongsFirstLineText(2, firstLineTab1);
            }
            else if (viewPager.getCurrentItem() == 2) {
                firstLineTab2 = v;
                prefsService.setFolderSongsFirstLineText(3, firstLineTab2);
            }
            else if (viewPager.getCurrentItem() == 3) {
                firstLineTab3 = v;
                prefsService.setFolderSongsFirstLineText(4, firstLineTab3);
            }
        } catch (Exception e) {}
    }
    
    /**
     * Receives 1, 2 or 3 from maxLinesClicked's dialog and stores it for the current page's list
     * type.
     */
    public void setMaxLines(int v) {
        try {
            if (viewPager.getCurrentItem() == 0) {
                maxLinesTab0 = v;
                prefsService.setFolderSongsMaxLines(1, maxLinesTab0);
                
            }
            else if (viewPager.getCurrentItem() == 1) {
                maxLinesTab1 = v;
                prefsService.setFolderSongsMaxLines(2, maxLinesTab1);
            }
            else if (viewPager.getCurrentItem() == 2) {
                maxLinesTab2 = v;
                prefsService.setFolderSongsMaxLines(3, maxLinesTab2);
            }
            else if (viewPager.getCurrentItem() == 3) {
                maxLinesTab3 = v;
                prefsService.setFolderSongsMaxLines(4, maxLinesTab3);
            }
        } catch (Exception e) {}
    }
    
    /**
     * Same page-to-type mapping as setFirstLine, for the second line's key, such as artist or
     * album.
     */
    public void setSecondLine(String v) {
        try {
            if (viewPager.getCurrentItem() == 0) {
                secondLineTab0 = v;
                prefsService.setFolderSongsSecondLineText(1, secondLineTab0);
            }
            else if (viewPager.getCurrentItem() == 1) {
                secondLineTab1 = v;
                prefsService.setFolderSongsSecondLineText(2, secondLineTab1);
            }
            else if (viewPager.getCurrentItem() == 2) {
                secondLineTab2 = v;
                prefsService.setFolderSongsSecondLineText(3, secondLineTab2);
            }
            else if (viewPager.getCurrentItem() == 3) {
                secondLineTab3 = v;
                prefsService.setFolderSongsSecondLineText(4, secondLineTab3);
            }
        } catch (Exception e) {}
    }
    
    /**
     * Same mapping as setFirstLine; values come from thirdLineTextClicked, which offers keys such
     * as genre or extension_duration_year.
     */
    public void setThirdLine(String v) {
        try {
            if (viewPager.getCurrentItem() == 0) {
                thirdLineTab0 = v;
                prefsService.setFolderSongsThirdLineText(1, thirdLineTab0);
            }
            else if (viewPager.getCurrentItem() == 1) {
                thirdLineTab1 = v;
                prefsService.setFolderSongsThirdLineText(2, thirdLineTab1);
            }
            else if (viewPager.getCurrentItem() == 2) {
                thirdLineTab2 = v;
                prefsService.setFolderSongsThirdLineText(3, thirdLineTab2);
            }
            else if (viewPager.getCurrentItem() == 3) {
                thirdLineTab3 = v;
                prefsService.setFolderSongsThirdLineText(4, thirdLineTab3);
            }
        } catch (Exception e) {}
    }
    
    /**
     * The getters read PreferencesService directly rather than the cached Tab fields, so they
     * return what was actually stored. They have no try of their own; with prefsService null they
     * throw to their callers, and each caller here invokes them inside a try.
     */
    public String getFirstLine() {
        if (viewPager.getCurrentItem() == 0) {
            return prefsService.getFolderSongsFirstLineText(1);
        }
        else if (viewPager.getCurrentItem() == 1) {
            return prefsService.getFolderSongsFirstLineText(2);
        }
        else if (viewPager.getCurrentItem() == 2) {
            return prefsService.getFolderSongsFirstLineText(3);
        }
        else if (viewPager.getCurrentItem() == 3) {
            return prefsService.getFolderSongsFirstLineText(4);
        }
        // Reached only when the current item is not 0 to 3. The empty string matches no dialog
        // option, so nothing is pre-checked.
        return "";
    }
    
    public int getMaxLines() {
        if (viewPager.getCurrentItem() == 0) {
            return prefsService.getFolderSongsMaxLines(1);
        }
        else if (viewPager.getCurrentItem() == 1) {
            return prefsService.getFolderSongsMaxLines(2);
        }
        else if (viewPager.getCurrentItem() == 2) {
            return prefsService.getFolderSongsMaxLines(3);
        }
        else if (viewPager.getCurrentItem() == 3) {
            return prefsService.getFolderSongsMaxLines(4);
        }
        // A result of zero makes maxLinesClicked compute child index -2, for which getChildAt
        // returns null, so no button is pre-checked.
        return 0;
    }
    
    public String getSecondLine() {
        if (viewPager.getCurrentItem() == 0) {
            return prefsService.getFolderSongsSecondLineText(1);
        }
        else if (viewPager.getCurrentItem() == 1) {
            return prefsService.getFolderSongsSecondLineText(2);
        }
        else if (viewPager.getCurrentItem() == 2) {
            return prefsService.getFolderSongsSecondLineText(3);
        }
        else if (viewPager.getCurrentItem() == 3) {
            return prefsService.getFolderSongsSecondLineText(4);
        }
        return "";
    }
    
    /**
     * Bound to the layout's back button and mirrors onBackPressed. The refresh is tried before
     * finish(), and a failure, such as mainService still being null, does not stop the screen from
     * closing.
     */
    public void backButtonClicked(View view) {
        try {
            mainService.refreshNotification();
        } catch (Exception e) {}
        finish();
    }
    
    public String getThirdLine() {
        if (viewPager.getCurrentItem() == 0) {
            return prefsService.getFolderSongsThirdLineText(1);
        }
        else if (viewPager.getCurrentItem() == 1) {
            return prefsService.getFolderSongsThirdLineText(2);
        }
        else if (viewPager.getCurrentItem() == 2) {
            return prefsService.getFolderSongsThirdLineText(3);
        }
        else if (viewPager.getCurrentItem() == 3) {
            return prefsService.getFolderSongsThirdLineText(4);
        }
        return "";
    }
    
    
    /**
     * Called once MainService connects. It loads every per-page option from PreferencesService
     * into the Tab fields, syncs the page checkboxes, then installs the adapter and a page
     * listener. The loads and the checkbox sync share one try, so the first exception skips the
     * rest of them, while the adapter setup below always runs.
     */
    public void setupPages() {
        try {
        
            firstLineTab0 = prefsService.getFolderSongsFirstLineText(1);
            firstLineTab1 = prefsService.getFolderSongsFirstLineText(2);
            firstLineTab2 = prefsService.getFolderSongsFirstLineText(3);
            firstLineTab3 = prefsService.getFolderSongsFirstLineText(4);
            
            secondLineTab0 = prefsService.getFolderSongsSecondLineText(1);
            secondLineTab1 = prefsService.getFolderSongsSecondLineText(2);
            secondLineTab2 = prefsService.getFolderSongsSecondLineText(3);
            secondLineTab3 = prefsService.getFolderSongsSecondLineText(4);
            
            thirdLineTab0 = prefsService.getFolderSongsThirdLineText(1);
            thirdLineTab1 = prefsService.getFolderSongsThirdLineText(2);
            thirdLineTab2 = prefsService.getFolderSongsThirdLineText(3);
            thirdLineTab3 = prefsService.getFolderSongsThirdLineText(4);
            
            maxLinesTab0 = prefsService.getFolderSongsMaxLines(1);
            maxLinesTab1 = prefsService.getFolderSongsMaxLines(2);
            maxLinesTab2 = prefsService.getFolderSongsMaxLines(3);
            maxLinesTab3 = prefsService.getFolderSongsMaxLines(4);
            
            showIndexTab0 = prefsService.isFolderSongsShowIndex(1);
            showIndexTab1 = prefsService.isFolderSongsShowIndex(2);
            showIndexTab2 = prefsService.isFolderSongsShowIndex(3);
            showIndexTab3 = prefsService.isFolderSongsShowIndex(4);
            
            showImageTab0 = prefsService.isFolderSongsShowImage(1);
            showImageTab1 = prefsService.isFolderSongsShowImage(2);
            showImageTab2 = prefsService.isFolderSongsShowImage(3);
            showImageTab3 = prefsService.isFolderSongsShowImage(4);
            
            imageClickableTab0 = prefsService.isFolderSongsImageClickable(1);
            imageClickableTab1 = prefsService.isFolderSongsImageClickable(2);
            imageClickableTab2 = prefsService.isFolderSongsImageClickable(3);
            imageClickableTab3 = prefsService.isFolderSongsImageClickable(4);
            
            extendedTitleTab0 = prefsService.isFolderSongsExtendedTitle(1);
            extendedTitleTab1 = prefsService.isFolderSongsExtendedTitle(2);
            extendedTitleTab2 = prefsService.isFolderSongsExtendedTitle(3);
            extendedTitleTab3 = prefsService.isFolderSongsExtendedTitle(4);
            
            
            // The checkboxes are found in the held page views, which exist from onCreate on, so
            // they can be set before the adapter attaches the pages to the pager.
            CheckBox showIndexCheckBox1 = pageView0.findViewById(R.id.show_index_checkbox);
            showIndexCheckBox1.setChecked(showIndexTab0);
            
            CheckBox showIndexCheckBox2 = pageView1.findViewById(R.id.show_index_checkbox);
            showIndexCheckBox2.setChecked(showIndexTab1);
            
            CheckBox showIndexCheckBox3 = pageView2.findViewById(R.id.show_index_checkbox);
            showIndexCheckBox3.setChecked(showIndexTab2);
            
            CheckBox showIndexCheckBox4 = pageView3.findViewById(R.id.show_index_checkbox);
            showIndexCheckBox4.setChecked(showIndexTab3);
            
            
            
            CheckBox showImageCheckBox2 = pageView1.findViewById(R.id.show_image_checkbox);
            showImageCheckBox2.setChecked(showImageTab1);
            
            CheckBox showImageCheckBox3 = pageView2.findViewById(R.id.show_image_checkbox);
            showImageCheckBox3.setChecked(showImageTab2);
            
            
            
            CheckBox imageClickableCheckBox2 = pageView1.findViewById(R.id.image_clickable_checkbox);
            imageClickableCheckBox2.setChecked(imageClickableTab1);
            
            CheckBox imageClickableCheckBox3 = pageView2.findViewById(R.id.image_clickable_checkbox);
            imageClickableCheckBox3.setChecked(imageClickableTab2);
            
            
            
            CheckBox extendedTitleCheckBox2 = pageView1.findViewById(R.id.extended_title_checkbox);
            extendedTitleCheckBox2.setChecked(extendedTitleTab1);
            
            CheckBox extendedTitleCheckBox3 = pageView2.findViewById(R.id.extended_title_checkbox);
            extendedTitleCheckBox3.setChecked(extendedTitleTab2);
            
            CheckBox extendedTitleCheckBox4 = pageView3.findViewById(R.id.extended_title_checkbox);
            extendedTitleCheckBox4.setChecked(extendedTitleTab3);
            
        } catch (Exception e) {}
        
        
        
        
        
        
        
        
        
        // The count of 4 must match the positions getPageView can serve; a larger count would hand
        // a null view to addView.
        pagerAdapter = new SettingsPagerAdapter(
            4,
            new String[]{
                getString(R.string.small_list),
                getString(R.string.medium_list),
                getString(R.string.large_list),
                getString(R.string.medium_grid)
            }
        );
        // Attaching the adapter makes the pager request its pages through instantiateItem, which
        // returns the prebuilt views.
        viewPager.setAdapter(pagerAdapter);
        
        // The tab strip is made of separate TextViews, so the selection styling is refreshed from
        // here whenever a page is selected, whether by swipe or by tabLayoutClicked.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            public void onPageScrollStateChanged(int state) {}
            public void onPageScrolled(int p1, float p2, int p3) {}
            public void onPageSelected(int position) {
                updateTabColors();
            }
        });
        
        // With four pages, a limit of 4 keeps every page attached, so destroyItem is not reached
        // during normal swiping.
        try {
            // Keep all four pages alive
            viewPager.setOffscreenPageLimit(4);
        } catch (Exception e) {}
    }
    
    /**
     * Takes the window and resources from the Activity argument, but the background array and
     * index from this instance. Colors are set before the background, so an out-of-range index
     * still leaves the new bar colors in place when its exception is swallowed.
     */
    public void applyWindowStyle(Activity act) {
        try {
            Window window;
            window = act.getWindow();
            
            // Let the window draw the system bar backgrounds
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

            // Set the status bar color
            window.setStatusBarColor(act.getResources().getColor(R.color.topStatusBarColorMax));
            // Both bar colors come from fixed color resources, not from the theme values read in
            // loadSettings.
            window.setNavigationBarColor(act.getResources().getColor(R.color.bottomNavColorMax));
            window.setBackgroundDrawableResource(themeBackgrounds[themeBackgroundIndex]);
            
        } catch (Exception e){}
    }
    
    /**
     * The toggle handlers share one pattern: flip the current page's field, store it under type
     * page+1, then set the checkbox from the field, so the field is what the box displays.
     * Example: on page 1 with extendedTitleTab1 false, a click stores true for type 2 and checks
     * the box.
     */
    public void extendedTitleClicked(View view) {
        try {
            if (viewPager.getCurrentItem() == 0) {
                extendedTitleTab0 = !extendedTitleTab0;
                
                prefsService.setFolderSongsExtendedTitle(1, extendedTitleTab0);
                
                CheckBox extendedTitleCheckBox = pageView0.findViewById(R.id.extended_title_checkbox);
                extendedTitleCheckBox.setChecked(extendedTitleTab0);
            }
            else if (viewPager.getCurrentItem() == 1) {
                extendedTitleTab1 = !extendedTitleTab1;
                
                prefsService.setFolderSongsExtendedTitle(2, extendedTitleTab1);
                
                CheckBox extendedTitleCheckBox = pageView1.findViewById(R.id.extended_title_checkbox);
                extendedTitleCheckBox.setChecked(extendedTitleTab1);
            }
            else if (viewPager.getCurrentItem() == 2) {
                extendedTitleTab2 = !extendedTitleTab2;
                
                prefsService.setFolderSongsExtendedTitle(3, extendedTitleTab2);
                
                CheckBox extendedTitleCheckBox = pageView2.findViewById(R.id.extended_title_checkbox);
                extendedTitleCheckBox.setChecked(extendedTitleTab2);
            }
            else if (viewPager.getCurrentItem() == 3) {
                extendedTitleTab3 = !extendedTitleTab3;
                
                prefsService.setFolderSongsExtendedTitle(4, extendedTitleTab3);
                
                CheckBox extendedTitleCheckBox = pageView3.findViewById(R.id.extended_title_checkbox);
                extendedTitleCheckBox.setChecked(extendedTitleTab3);
            }
            
        } catch (Exception e){}
    }
    

    
    
    /**
     * Restyles the four tab TextViews from the pager's current item. The selected tab gets the
     * selected text color and background z_view_bk21; the other three get the plain color and
     * z_view_bk22.
     */
    public void updateTabColors() {
        try {
            TextView tab1 = findViewById(R.id.tab_item_1);
            TextView tab2 = findViewById(R.id.tab_item_2);
            TextView tab3 = findViewById(R.id.tab_item_3);
            TextView tab4 = findViewById(R.id.tab_item_4);

            if (viewPager.getCurrentItem() == 0) {
                tab1.setTextColor(getColor(R.color.tabLayoutSelectedTxtColor));
                tab2.setTextColor(getColor(R.color.tabLayoutTxtColor));
                tab3.setTextColor(getColor(R.color.tabLayoutTxtColor));
                tab4.setTextColor(getColor(R.color.tabLayoutTxtColor));

                tab1.setBackgroundResource(R.drawable.z_view_bk21);
                tab2.setBackgroundResource(R.drawable.z_view_bk22);
                tab3.setBackgroundResource(R.drawable.z_view_bk22);
                tab4.setBackgroundResource(R.drawable.z_view_bk22);

                // Asks the tab's parent to treat the selected tab as its focused child; if that
                // parent is a scrolling container, it scrolls the tab into view.
                ViewParent parent = tab1.getParent();
                parent.requestChildFocus(tab1, tab1);
            }
            else if (viewPager.getCurrentItem() == 1) {
                tab2.setTextColor(getColor(R.color.tabLayoutSelectedTxtColor));
                tab1.setTextColor(getColor(R.color.tabLayoutTxtColor));
                tab3.setTextColor(getColor(R.color.tabLayoutTxtColor));
                tab4.setTextColor(getColor(R.color.tabLayoutTxtColor));

                tab2.setBackgroundResource(R.drawable.z_view_bk21);
                tab1.setBackgroundResource(R.drawable.z_view_bk22);
                tab3.setBackgroundResource(R.drawable.z_view_bk22);
                tab4.setBackgroundResource(R.drawable.z_view_bk22);

                ViewParent parent = tab2.getParent();
                parent.requestChildFocus(tab2, tab2);
            }
            else if (viewPager.getCurrentItem() == 2) {
                tab3.setTextColor(getColor(R.color.tabLayoutSelectedTxtColor));
                tab1.setTextColor(getColor(R.color.tabLayoutTxtColor));
                tab2.setTextColor(getColor(R.color.tabLayoutTxtColor));
                tab4.setTextColor(getColor(R.color.tabLayoutTxtColor));

                tab3.setBackgroundResource(R.drawable.z_view_bk21);
                tab1.setBackgroundResource(R.drawable.z_view_bk22);
                tab2.setBackgroundResource(R.drawable.z_view_bk22);
                tab4.setBackgroundResource(R.drawable.z_view_bk22);

                ViewParent parent = tab3.getParent();
                parent.requestChildFocus(tab3, tab3);
            }
            else if (viewPager.getCurrentItem() == 3) {
                tab4.setTextColor(getColor(R.color.tabLayoutSelectedTxtColor));
                tab1.setTextColor(getColor(R.color.tabLayoutTxtColor));
                tab2.setTextColor(getColor(R.color.tabLayoutTxtColor));
                tab3.setTextColor(getColor(R.color.tabLayoutTxtColor));

                tab4.setBackgroundResource(R.drawable.z_view_bk21);
                tab1.setBackgroundResource(R.drawable.z_view_bk22);
                tab2.setBackgroundResource(R.drawable.z_view_bk22);
                tab3.setBackgroundResource(R.drawable.z_view_bk22);

                ViewParent parent = tab4.getParent();
                parent.requestChildFocus(tab4, tab4);
            }

        } catch (Exception e) {}
    }

    
    /**
     * The dialog handlers share one pattern: inflate a chooser layout, pre-check the button for
     * the stored value, then attach a listener that saves each new choice at once through the
     * setter. The dialog cannot be dismissed by back or outside taps, and OK only closes it
     * because the value is already saved.
     */
    public void firstLineTextClicked(View view) {
        try {
            LayoutInflater inflater = LayoutInflater.from(this);
            LinearLayout linearLayout = (LinearLayout) inflater.inflate(R.layout.chooser_songs_list_first_line_text, null);
            
            RadioGroup radioGroup = linearLayout.findViewById(R.id.radio_group);
            
            // Only title and filename have matching buttons, at child 0 and child 2; any other
            // stored value leaves the group unchecked.
            if (getFirstLine().equals("title")) {
                RadioButton rButton = (RadioButton) radioGroup.getChildAt(0);
                rButton.setChecked(true);
            }
            else if (getFirstLine().equals("filename")) {
                RadioButton rButton = (RadioButton) radioGroup.getChildAt(2);
                rButton.setChecked(true);
            }
            
            // Attached after the pre-check, so checking the stored button does not call
            // setFirstLine.
            radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    try {
                        if (checkedId == R.id.title) {
                            setFirstLine("title");
                        }
                        else if (checkedId == R.id.file_name) {
                            setFirstLine("filename");
                        }
                    } catch (Exception e){}
                }
            });
            
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setView(linearLayout);
            builder.setCancelable(false);
            builder.setPositiveButton(getResources().getString(R.string.ok),new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog,int which) {
                    dialog.cancel();
                }
            });
        
            builder.show();
        } catch (Exception e){}
    }
    
    /**
     * Same toggle pattern as extendedTitleClicked, applied to the image-clickable flag.
     */
    public void imageClickableClicked(View view) {
        try {
            if (viewPager.getCurrentItem() == 0) {
                imageClickableTab0 = !imageClickableTab0;
                prefsService.setFolderSongsImageClickable(1, imageClickableTab0);
                
                CheckBox imageClickableCheckBox = pageView0.findViewById(R.id.image_clickable_checkbox);
                imageClickableCheckBox.setChecked(imageClickableTab0);
            }
            else if (viewPager.getCurrentItem() == 1) {
                imageClickableTab1 = !imageClickableTab1;
                prefsService.setFolderSongsImageClickable(2, imageClickableTab1);
                
                CheckBox imageClickableCheckBox = pageView1.findViewById(R.id.image_clickable_checkbox);
                imageClickableCheckBox.setChecked(imageClickableTab1);
            }
            else if (viewPager.getCurrentItem() == 2) {
                imageClickableTab2 = !imageClickableTab2;
                prefsService.setFolderSongsImageClickable(3, imageClickableTab2);
                
                CheckBox imageClickableCheckBox = pageView2.findViewById(R.id.image_clickable_checkbox);
                imageClickableCheckBox.setChecked(imageClickableTab2);
            }
            else if (viewPager.getCurrentItem() == 3) {
                imageClickableTab3 = !imageClickableTab3;
                prefsService.setFolderSongsImageClickable(4, imageClickableTab3);
                
                CheckBox imageClickableCheckBox = pageView3.findViewById(R.id.image_clickable_checkbox);
                imageClickableCheckBox.setChecked(imageClickableTab3);
            }
        } catch (Exception e){}
    }
    
    /**
     * The chooser's buttons are read at even child positions, with child (n-1)*2 standing for n
     * lines. As in the other dialogs, the listener is attached after the pre-check, so restoring
     * the stored value does not write it back.
     */
    public void maxLinesClicked(View view) {
        try {
            LayoutInflater inflater = LayoutInflater.from(this);
            LinearLayout linearLayout = (LinearLayout) inflater.inflate(R.layout.chooser_max_lines_three, null);

            RadioGroup radioGroup = linearLayout.findViewById(R.id.radio_group);

            // Handle visibility for specific radio buttons
            try {
                // Page 0 hides children 2 and 3, leaving one option, and only page 2 shows
                // children 4 and 5. So pages 1 and 3 offer up to two lines and page 2 up to three.
                radioGroup.getChildAt(2).setVisibility( viewPager.getCurrentItem() == 0 ? View.GONE : View.VISIBLE);
                radioGroup.getChildAt(3).setVisibility( viewPager.getCurrentItem() == 0 ? View.GONE : View.VISIBLE);
                radioGroup.getChildAt(4).setVisibility( viewPager.getCurrentItem() == 2 ? View.VISIBLE : View.GONE);
                radioGroup.getChildAt(5).setVisibility( viewPager.getCurrentItem() == 2 ? View.VISIBLE : View.GONE);
            } catch (Exception e) {}

            // Check the proper radio button
            try {
                // Example: getMaxLines() returns 2 on page 1, giving child (2-1)*2 = 2. An
                // out-of-range value yields a null child, and the exception is caught here so the
                // dialog still opens.
                RadioButton rButton = (RadioButton) radioGroup.getChildAt((getMaxLines() - 1) * 2);
                rButton.setChecked(true);
            } catch (Exception e) {}

            // Listen for radio button selection
            radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    try {
                        // Ids one, two and three map to 1, 2 and 3, which setMaxLines stores for
                        // the page on screen.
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

            // Show the dialog
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setView(linearLayout);
            builder.setCancelable(false);
            builder.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            });

            builder.show();
        } catch (Exception e) {}
    }

    
    /**
     * Same dialog pattern as firstLineTextClicked, with six options; the stored key picks an even
     * child from 0 to 10, so album-artist checks child 8.
     */
    public void secondLineTextClicked(View view) {
        try {
            LayoutInflater inflater = LayoutInflater.from(this);
            LinearLayout layout   = (LinearLayout) inflater.inflate(R.layout.chooser_songs_list_second_line_text, null);
            
            RadioGroup radioGroup = layout.findViewById(R.id.radio_group);
            
            if (getSecondLine().equals("title")) {
                ((RadioButton) radioGroup.getChildAt(0)).setChecked(true);
            }
            else if (getSecondLine().equals("filename")) {
                ((RadioButton) radioGroup.getChildAt(2)).setChecked(true);
            }
            else if (getSecondLine().equals("artist")) {
                ((RadioButton) radioGroup.getChildAt(4)).setChecked(true);
            }
            else if (getSecondLine().equals("composer")) {
                ((RadioButton) radioGroup.getChildAt(6)).setChecked(true);
            }
            else if (getSecondLine().equals("album-artist")) {
                ((RadioButton) radioGroup.getChildAt(8)).setChecked(true);
            }
            else if (getSecondLine().equals("album")) {
                ((RadioButton) radioGroup.getChildAt(10)).setChecked(true);
            }
            
            // Each checked id maps back to the same key the pre-check compares against, so a
            // stored choice round-trips through this dialog unchanged.
            radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    try {
                        if (checkedId == R.id.title) {
                            setSecondLine("title");
                        }
                        else if (checkedId == R.id.file_name) {
                            setSecondLine("filename");
                        }
                        else if (checkedId == R.id.artist) {
                            setSecondLine("artist");
                        }
                        else if (checkedId == R.id.composer) {
                            setSecondLine("composer");
                        }
                        else if (checkedId == R.id.album_artist) {
                            setSecondLine("album-artist");
                        }
                        else if (checkedId == R.id.album) {
                            setSecondLine("album");
                        }
                    } catch (Exception e){}
                }
            });
            
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setView(layout);
            builder.setCancelable(false);
            builder.setPositiveButton(getResources().getString(R.string.ok),new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog,int which) {
                    dialog.cancel();
                }
            });
        
            builder.show();
            
            
            
            
        } catch (Exception e){}
    }
    
    /**
     * Same toggle pattern as extendedTitleClicked, applied to the show-image flag.
     */
    public void showImageClicked(View view) {
        try {
            if (viewPager.getCurrentItem() == 0) {
                showImageTab0 = !showImageTab0;
                prefsService.setFolderSongsShowImage(1, showImageTab0);
                
                CheckBox showImageCheckBox = pageView0.findViewById(R.id.show_image_checkbox);
                showImageCheckBox.setChecked(showImageTab0);
            }
            else if (viewPager.getCurrentItem() == 1) {
                showImageTab1 = !showImageTab1;
                prefsService.setFolderSongsShowImage(2, showImageTab1);
                
                CheckBox showImageCheckBox = pageView1.findViewById(R.id.show_image_checkbox);
                showImageCheckBox.setChecked(showImageTab1);
            }
            else if (viewPager.getCurrentItem() == 2) {
                showImageTab2 = !showImageTab2;
                prefsService.setFolderSongsShowImage(3, showImageTab2);
                
                CheckBox showImageCheckBox = pageView2.findViewById(R.id.show_image_checkbox);
                showImageCheckBox.setChecked(showImageTab2);
            }
            else if (viewPager.getCurrentItem() == 3) {
                showImageTab3 = !showImageTab3;
                prefsService.setFolderSongsShowImage(4, showImageTab3);
                
                CheckBox showImageCheckBox = pageView3.findViewById(R.id.show_image_checkbox);
                showImageCheckBox.setChecked(showImageTab3);
            }
        } catch (Exception e){}
    }
    
    /**
     * Same toggle pattern, applied to the show-index flag; setupPages syncs this checkbox on all
     * four pages.
     */
    public void showIndexClicked(View view) {
        try {
            if (viewPager.getCurrentItem() == 0) {
                showIndexTab0 = !showIndexTab0;
                prefsService.setFolderSongsShowIndex(1, showIndexTab0);
                
                CheckBox showIndexCheckBox = pageView0.findViewById(R.id.show_index_checkbox);
                showIndexCheckBox.setChecked(showIndexTab0);
            }
            else if (viewPager.getCurrentItem() == 1) {
                showIndexTab1 = !showIndexTab1;
                prefsService.setFolderSongsShowIndex(2, showIndexTab1);
                
                CheckBox showIndexCheckBox = pageView1.findViewById(R.id.show_index_checkbox);
                showIndexCheckBox.setChecked(showIndexTab1);
            }
            else if (viewPager.getCurrentItem() == 2) {
                showIndexTab2 = !showIndexTab2;
                prefsService.setFolderSongsShowIndex(3, showIndexTab2);
                
                CheckBox showIndexCheckBox = pageView2.findViewById(R.id.show_index_checkbox);
                showIndexCheckBox.setChecked(showIndexTab2);
            }
            else if (viewPager.getCurrentItem() == 3) {
                showIndexTab3 = !showIndexTab3;
                prefsService.setFolderSongsShowIndex(4, showIndexTab3);
                
                CheckBox showIndexCheckBox = pageView3.findViewById(R.id.show_index_checkbox);
                showIndexCheckBox.setChecked(showIndexTab3);
            }
        } catch (Exception e){}
    }
    
    /**
     * Maps tab ids 1 to 4 to pages 0 to 3; a resulting page change fires onPageSelected, which
     * restyles the tabs.
     */
    public void tabLayoutClicked(View view) {
        try {
            if (view.getId() == R.id.tab_item_1) {
                viewPager.setCurrentItem(0);
            }
            else if (view.getId() == R.id.tab_item_2) {
                viewPager.setCurrentItem(1);
            }
            else if (view.getId() == R.id.tab_item_3) {
                viewPager.setCurrentItem(2);
            }
            else if (view.getId() == R.id.tab_item_4) {
                viewPager.setCurrentItem(3);
            }
        } catch (Exception e){}
    }
    
    /**
     * Nine options at even children 0 to 16, with no title option, unlike the first two lines.
     * Example: duration_year checks child 12, and extension_duration_year checks child 16.
     */
    public void thirdLineTextClicked(View view) {
        try {
            LayoutInflater inflater = LayoutInflater.from(this);
            LinearLayout layout   = (LinearLayout) inflater.inflate(R.layout.chooser_songs_list_third_line_text, null);
            
            RadioGroup radioGroup = layout.findViewById(R.id.radio_group);
            
            if (getThirdLine().equals("filename")) {
                ((RadioButton) radioGroup.getChildAt(0)).setChecked(true);
            }
            else if (getThirdLine().equals("artist")) {
                ((RadioButton) radioGroup.getChildAt(2)).setChecked(true);
            }
            else if (getThirdLine().equals("composer")) {
                ((RadioButton) radioGroup.getChildAt(4)).setChecked(true);
            }
            else if (getThirdLine().equals("album-artist")) {
                ((RadioButton) radioGroup.getChildAt(6)).setChecked(true);
            }
            else if (getThirdLine().equals("album")) {
                ((RadioButton) radioGroup.getChildAt(8)).setChecked(true);
            }
            else if (getThirdLine().equals("genre")) {
                ((RadioButton) radioGroup.getChildAt(10)).setChecked(true);
            }
            else if (getThirdLine().equals("duration_year")) {
                ((RadioButton) radioGroup.getChildAt(12)).setChecked(true);
            }
            else if (getThirdLine().equals("extension_duration")) {
                ((RadioButton) radioGroup.getChildAt(14)).setChecked(true);
            }
            else if (getThirdLine().equals("extension_duration_year")) {
                ((RadioButton) radioGroup.getChildAt(16)).setChecked(true);
            }
            
            // The nine ids map back to the same keys used in the pre-check above.
            radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    try {
                        if (checkedId == R.id.file_name) {
                            setThirdLine("filename");
                        }
                        else if (checkedId == R.id.artist) {
                            setThirdLine("artist");
                        }
                        else if (checkedId == R.id.composer) {
                            setThirdLine("composer");
                        }
                        else if (checkedId == R.id.album_artist) {
                            setThirdLine("album-artist");
                        }
                        else if (checkedId == R.id.album) {
                            setThirdLine("album");
                        }
                        else if (checkedId == R.id.genre) {
                            setThirdLine("genre");
                        }
                        else if (checkedId == R.id.duration_year) {
                            setThirdLine("duration_year");
                        }
                        else if (checkedId == R.id.extension_duration) {
                            setThirdLine("extension_duration");
                        }
                        else if (checkedId == R.id.extension_duration_year) {
                            setThirdLine("extension_duration_year");
                        }
                    } catch (Exception e){}
                }
            });
            
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setView(layout);
            builder.setCancelable(false);
            builder.setPositiveButton(getResources().getString(R.string.ok),new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog,int which) {
                    dialog.cancel();
                }
            });
        
            builder.show();
        } catch (Exception e){}
    }
    
    /**
     * Refreshes the notification before the normal back handling closes the screen; an error from
     * an unbound service is ignored.
     */
    @Override
    public void onBackPressed() {
        try {
            mainService.refreshNotification();
        } catch (Exception e) {}
        
        super.onBackPressed();
    }
    
    /**
     * Runs before either service is bound, so it only reads local preferences and builds views;
     * everything that needs PreferencesService waits for setupPages.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        
        //load values
        try {
            // Each value is stored in both its working field and its snapshot, so the first
            // loadSettings call in onResume finds no change and does not recreate.
            sharedPrefs = getApplicationContext().getSharedPreferences("my_settings", Context.MODE_PRIVATE);
            
            lastLanguage = language = sharedPrefs.getString("language", "system");
            lastFont = font = sharedPrefs.getInt("app_font", 0);
            lastTextSize = textSize = sharedPrefs.getInt("app_text_size", 100);
            
            theme = sharedPrefs.getInt("theme", 0);
            lastTheme = theme;
            
            themeColorLight = sharedPrefs.getInt("theme_color_light", 0);
            lastThemeColorLight = themeColorLight;
            
            themeColorDark = sharedPrefs.getInt("theme_color_dark", 0);
            lastThemeColorDark = themeColorDark;
            
            lastDayStartTime = dayStartTime = sharedPrefs.getFloat("day_start_time", 8.0F);
            lastDayEndTime = dayEndTime = sharedPrefs.getFloat("day_end_time", 20.0F);
            
            lastAmoledMode = amoledMode = sharedPrefs.getBoolean("use_amoled_in_day_night_mode", false);
            
            
            // The style calls run before super.onCreate and setContentView, so whatever they set
            // on this activity is in place when the layout is inflated. applyAutoTheme's return
            // value selects the window background from themeBackgrounds.
            themeBackgroundIndex = MediaUtils.applyAutoTheme(this, theme, dayStartTime, dayEndTime, themeColorLight, themeColorDark, amoledMode);
            MediaUtils.setAppLocale(this, language);
            MediaUtils.applyFontStyle(this, font);
            MediaUtils.applyTextSizeStyle(this, textSize);
            
            
        } catch (Exception e){}
        
        // Runs even when the preference block throws; the activity then starts with the field
        // defaults.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings_lists_folder_songs);

        rootLayout = (LinearLayout)findViewById(R.id.root);
        headerLayout = (LinearLayout)findViewById(R.id.header);
        
        
        
        
        
        inflater = LayoutInflater.from(this);
        // Pages are inflated without a parent, and the adapter adds them to the pager later. Pages
        // 1 and 2 use the _tracks variants of the list layouts.
        pageView0 = (LinearLayout) inflater.inflate(R.layout.layout_settings_list1, null);
        pageView1 = (LinearLayout) inflater.inflate(R.layout.layout_settings_list2_tracks, null);
        pageView2 = (LinearLayout) inflater.inflate(R.layout.layout_settings_list3_tracks, null);
        pageView3 = (LinearLayout) inflater.inflate(R.layout.layout_settings_list4, null);
        
        
        // The pager gets its adapter only in setupPages, after MainService connects.
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        
        
    }
    
    @Override
    public void onDestroy() {
        // Removes the listener only while mainBound is true, then unbinds both connections.
        // unbindService throws IllegalArgumentException for a connection that was never bound, so
        // each unbind has its own try, and a failure on the first does not skip the second.
        try {
            if (mainBound) {
                mainService.removeListener(this);
            }
            unbindService(mainConnection);
            mainBound = false;
        } catch (Exception e) {}

        try {
            unbindService(prefsConnection);
            prefsBound = false;
        } catch (Exception e) {}
        
        super.onDestroy();
    }
    
    @Override 
    protected void onNewIntent(Intent intent) {
        try {
            // Lets later getIntent calls see the newest launch intent instead of the one that
            // created the activity.
            setIntent(intent); // Update the current intent
        } catch (Exception e) {}
        super.onNewIntent(intent);
    }
    
    @Override
    public void onPause() {
        
        super.onPause();
        
    }
    
    @Override
    public void onResume() {
        
        // Binds PreferencesService while mainBound is false, which starts the chain that ends in
        // setupPages; once MainService is bound, later resumes of this instance skip the bind.
        try {
            if (!mainBound) {
                prefsIntent =  new Intent(this, PreferencesService.class);
                startForegroundService(prefsIntent);
                bindService(prefsIntent, prefsConnection, Context.BIND_AUTO_CREATE);
            }
        } catch (Exception e){}
        
        // Runs on every resume without waiting for the bind, since it reads only
        // SharedPreferences; it may call recreate().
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
    
    
    @Override
    public void onSortChanged(String sort) {
    }
    
    /**
     * Any shuffle change reported by MainService closes this settings screen.
     */
    @Override
    public void onShuffleChanged(boolean shuffle) {
        this.finish();
        
    }
    
    @Override
    public void onRepeatChanged(boolean repeat) {}
    
    @Override
    public void onLoopChanged(boolean loop) {}
    
    
    
    /**
     * Serves the four prebuilt page views instead of creating new ones. instantiateItem returns
     * the view itself as the page key, which is why isViewFromObject is a plain identity check.
     */
    public class SettingsPagerAdapter extends PagerAdapter {
        String[] titles;
        int count;

        public SettingsPagerAdapter(int count, String[] titles) {
            this.count = count;
            this.titles = titles;
        }

        @Override
        public int getCount() {
            return count;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View v = getPageView(position);
            container.addView(v, 0);
            return v;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Only detaches the view; the same instance stays in its pageView field and is added
            // again when the page returns, keeping its checkbox state.
            container.removeView((View) object);
        }

        /**
         * Positions beyond 3 return null, which addView would reject; getCount keeps the pager's
         * positions within 0 to 3.
         */
        public View getPageView(int position) {
            if (position == 0)
                return pageView0;
            else if (position == 1)
                return pageView1;
            else if (position == 2)
                return pageView2;
            else if (position == 3)
                return pageView3;
            else return null;
        }
    }

}
