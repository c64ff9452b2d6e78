/*
 * Settings screen for how composer lists are laid out, with four pager pages titled by the
 * small_list, medium_list, large_list and medium_grid strings. onResume binds PreferencesService,
 * its connection starts and binds MainService, and that connection registers this activity as a
 * listener, runs refreshViews to build the pager, and jumps to the page for the service's list
 * type. Each dialog and toggle handler picks its tab from the pager's current page (0 to 3) and
 * passes values to preferencesService as tab number page+1. Appearance settings from the
 * "my_settings" preferences are applied in onCreate before super.onCreate, and loadSettings
 * recreates the activity on resume when any of them changed.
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
 * Registered with MainService as a PlaylistListener once bound; of the four callbacks only
 * onShuffleChanged does anything.
 */
public class ActivitySettingsListsComposers extends BaseActivity implements PlaylistListener {
    

    /**
     * Opened in onCreate on the private "my_settings" file and read again by loadSettings on every
     * resume, so both see the same keys and defaults.
     */
    SharedPreferences prefs;

    /**
     * Each appearance value has a last* snapshot. loadSettings compares against the snapshots to
     * decide whether to recreate.
     */
    int theme=0;
    int lastTheme=0;
    int themeColorLight=0;
    int themeColorDark=0;
    int lastThemeColorLight=0;
    int lastThemeColorDark=0;
    String language;
    String lastLanguage;
    int appFont;
    int lastAppFont;
    int textSize;
    int lastTextSize;
    boolean amoled;
    boolean lastAmoled;
    /**
     * Read with defaults 8.0 and 20.0 and passed with the theme and colours to
     * MediaUtils.applyAutoTheme in onCreate; a change seen by loadSettings triggers a recreate.
     */
    float dayStartTime;
    float lastDayStartTime;
    float dayEndTime;
    float lastDayEndTime;

    LinearLayout root;
    LinearLayout headerLayout;

    /**
     * Its current item, 0 to 3, is what every setter, getter and toggle below uses to pick the
     * tab, so the page shown decides which tab's value a click changes.
     */
    ViewPager viewPager;
    SettingsPagerAdapter pagerAdapter;

    /**
     * Index into backgroundDrawables returned by applyAutoTheme in onCreate; applyWindowStyle
     * reads it, so a value outside 0 to 2 makes that call throw and leaves the background
     * unchanged.
     */
    int backgroundIndex=0;
    int[] backgroundDrawables={R.drawable.z_bk_1,R.drawable.z_bk_2,R.drawable.z_bk_3};

    LayoutInflater inflater;

    /**
     * Cached per-tab line choices; TabN in a name matches pager page N-1 and the number N passed
     * to preferencesService. refreshViews fills them, and the setters update them.
     */
    String firstLineTab1;
    String firstLineTab2;
    String firstLineTab3;
    String firstLineTab4;
    String secondLineTab1;
    String secondLineTab2;
    String secondLineTab3;
    String secondLineTab4;
    String thirdLineTab1;
    String thirdLineTab2;
    String thirdLineTab3;
    String thirdLineTab4;
    /**
     * Line counts per tab; maxLinesClicked offers 1 on page 0, 1 or 2 on pages 1 and 3, and up to
     * 3 on page 2.
     */
    int maxLinesTab1;
    int maxLinesTab2;
    int maxLinesTab3;
    int maxLinesTab4;

    /**
     * Toggle states flipped by the *Clicked handlers. Each flip is passed to preferencesService
     * and mirrored into the matching CheckBox of that page's layout.
     */
    boolean showIndexTab1;
    boolean showIndexTab2;
    boolean showIndexTab3;
    boolean showIndexTab4;
    boolean showImageTab1;
    boolean showImageTab2;
    boolean showImageTab3;
    boolean showImageTab4;
    boolean imageClickableTab1;
    boolean imageClickableTab2;
    boolean imageClickableTab3;
    boolean imageClickableTab4;
    boolean extendedTitleTab1;
    boolean extendedTitleTab2;
    boolean extendedTitleTab3;
    boolean extendedTitleTab4;

    /**
     * Rereads the appearance keys with the same defaults as onCreate, reapplies bar colours and
     * background, then recreates the activity if any value differs from its snapshot. Any
     * exception ends the method quietly without recreating, for example when lastLanguage is null
     * and equals cannot be called on it.
     */
    public void loadSettings() {
        try {

            theme=prefs.getInt("theme",0);
            themeColorLight=prefs.getInt("theme_color_light",0);
            themeColorDark=prefs.getInt("theme_color_dark",0);
            language = prefs.getString("language", "system");
            appFont = prefs.getInt("app_font", 0);
            textSize = prefs.getInt("app_text_size", 100);
            dayStartTime = prefs.getFloat("day_start_time", 8.0f);
                    dayEndTime = prefs.getFloat("day_end_time", 20.0f);
                            amoled = prefs.getBoolean("use_amoled_in_day_night_mode", false);

                                    // Uses the backgroundIndex chosen in onCreate. loadSettings
                                    // never recomputes it, so the window background only changes
                                    // when the activity is recreated.
                                    applyWindowStyle(this);

            // Recreate the activity when any appearance setting changed meanwhile
            if (lastTheme !=theme ||
                    lastThemeColorLight !=themeColorLight ||
                    lastAppFont !=appFont ||
                    !lastLanguage.equals(language) ||
                    lastThemeColorDark!=themeColorDark ||
                    lastDayStartTime!=dayStartTime ||
                    lastTextSize!=textSize ||
                    lastDayEndTime!=dayEndTime ||
                    lastAmoled!=amoled)

            {
                // The snapshots are brought up to date before recreate, so a further loadSettings
                // on this instance before it is torn down finds no difference and does not ask for
                // a second recreate.
                lastTheme=theme;
                lastThemeColorLight=themeColorLight;
                lastThemeColorDark=themeColorDark;
                lastDayStartTime=dayStartTime;
                lastDayEndTime=dayEndTime;
                lastAmoled=amoled;
                lastAppFont=appFont;
                lastLanguage=language;
                lastTextSize=textSize;
                recreate();
            }
        }

        catch (Exception e) {

        }

    }

    /**
     * Repeat, loop and sort changes reported by the service need no reaction on this screen.
     */
    @Override
    public void onRepeatChanged(boolean repeatEnabled) {

    }

    /**
     * A shuffle change reported by MainService closes this screen.
     */
    @Override
    public void onShuffleChanged(boolean shuffleEnabled) {
        finish();
    }

    @Override
    public void onLoopChanged(boolean loopEnabled) {

    }

    @Override
    public void onSortChanged(String sortName) {

    }

    /**
     * Refreshes the service notification before leaving. If MainService was never bound,
     * mainService is null, the call throws into the catch, and back navigation still proceeds.
     */
    @Override
    public void onBackPressed() {
        try{mainService.refreshNotification();}catch (Exception e){}

        super.onBackPressed();

    }

    /**
     * Sets the field for the visible page and passes the choice to preferencesService with the
     * 1-based tab number, so on page 2 "composer" goes to tab 3. A page outside 0 to 3 changes
     * nothing, and any exception is swallowed.
     */
    public void setFirstLine(String firstLineType) {
        try{
            if (viewPager.getCurrentItem()==0)
            {
                firstLineTab1 = firstLineType;
                preferencesService.setComposersFirstLineText(1, firstLineType);
            }

            else if (viewPager.getCurrentItem()==1)
            {
                firstLineTab2 = firstLineType;
                preferencesService.setComposersFirstLineText(2, firstLineType);
            }

            else if (viewPager.getCurrentItem()==2)
            {
                firstLineTab3 = firstLineType;
                preferencesService.setComposersFirstLineText(3, firstLineType);
            }

            else if (viewPager.getCurrentItem()==3)
            {
                firstLineTab4 = firstLineType;
                preferencesService.setComposersFirstLineText(4, firstLineType);
            }

        }catch (Exception e){}
    }
    
    /**
     * Same page-to-tab mapping as setFirstLine, for the second line; for example "genre" chosen on
     * page 0 sets secondLineTab1 and goes to tab 1.
     */
    public void setSecondLine(String secondLineType) {
        try{if (viewPager.getCurrentItem()==0)
        {
            secondLineTab1 =secondLineType;
            preferencesService.setComposersSecondLineText(1, secondLineType);
        }

        else if (viewPager.getCurrentItem()==1)
        {
            secondLineTab2 =secondLineType;
            preferencesService.setComposersSecondLineText(2, secondLineType);
        }

        else if (viewPager.getCurrentItem()==2)
        {
            secondLineTab3 =secondLineType;
            preferencesService.setComposersSecondLineText(3, secondLineType);
        }

        else if (viewPager.getCurrentItem()==3)
        {
            secondLineTab4 =secondLineType;
            preferencesService.setComposersSecondLineText(4, secondLineType);
        }
        }catch (Exception e){}
    }
    
    /**
     * Same page-to-tab mapping as setFirstLine, for the third line.
     */
    public void setThirdLine(String thirdLineType) {
        try{if (viewPager.getCurrentItem()==0)
        {
            thirdLineTab1 =thirdLineType;
            preferencesService.setComposersThirdLineText(1, thirdLineType);
        }

        else if (viewPager.getCurrentItem()==1)
        {
            thirdLineTab2 =thirdLineType;
            preferencesService.setComposersThirdLineText(2, thirdLineType);
        }

        else if (viewPager.getCurrentItem()==2)
        {
            thirdLineTab3 =thirdLineType;
            preferencesService.setComposersThirdLineText(3, thirdLineType);
        }

        else if (viewPager.getCurrentItem()==3)
        {
            thirdLineTab4 =thirdLineType;
            preferencesService.setComposersThirdLineText(4, thirdLineType);
        }
        }catch (Exception e){}
    }

    /**
     * Same page-to-tab mapping, for the line count; values arrive from maxLinesClicked as 1, 2 or
     * 3.
     */
    public void setMaxLines(int value) {
        try{if (viewPager.getCurrentItem()==0)
        {
            maxLinesTab1 =value;
            preferencesService.setComposersMaxLines(1, value);
        }

        else if (viewPager.getCurrentItem()==1)
        {
            maxLinesTab2 =value;
            preferencesService.setComposersMaxLines(2, value);
        }

        else if (viewPager.getCurrentItem()==2)
        {
            maxLinesTab3 =value;
            preferencesService.setComposersMaxLines(3, value);
        }

        else if (viewPager.getCurrentItem()==3)
        {
            maxLinesTab4 =value;
            preferencesService.setComposersMaxLines(4, value);
        }
        }catch (Exception e){}
    }
    
    /**
     * Reads from preferencesService, not the cached field, for the current page's tab, and returns
     * an empty string for any other page. It has no try, so a null preferencesService throws to
     * the caller; there the dialog handler's catch stops the dialog from opening.
     */
    public String getFirstLine() {

if (viewPager.getCurrentItem()==0)
    return preferencesService.getComposersFirstLineText(1);
if (viewPager.getCurrentItem()==1)
    return preferencesService.getComposersFirstLineText(2);
if (viewPager.getCurrentItem()==2)
    return preferencesService.getComposersFirstLineText(3);
if (viewPager.getCurrentItem()==3)
    return preferencesService.getComposersFirstLineText(4);

    return "";
    }
    
    /**
     * Same lookup as getFirstLine for the second line, with an empty string when no page matches.
     */
    public String getSecondLine() {
        if (viewPager.getCurrentItem()==0)
            return preferencesService.getComposersSecondLineText(1);
        if (viewPager.getCurrentItem()==1)
            return preferencesService.getComposersSecondLineText(2);
        if (viewPager.getCurrentItem()==2)
            return preferencesService.getComposersSecondLineText(3);
        if (viewPager.getCurrentItem()==3)
            return preferencesService.getComposersSecondLineText(4);

        return "";
    }
    
    /**
     * Same lookup as getFirstLine for the third line.
     */
    public String getThirdLine() {
        if (viewPager.getCurrentItem()==0)
            return preferencesService.getComposersThirdLineText(1);
        if (viewPager.getCurrentItem()==1)
            return preferencesService.getComposersThirdLineText(2);
        if (viewPager.getCurrentItem()==2)
            return preferencesService.getComposersThirdLineText(3);
        if (viewPager.getCurrentItem()==3)
            return preferencesService.getComposersThirdLineText(4);

        return "";
    }

    /**
     * Returns 0 when no page matches; maxLinesClicked turns 0 into child index -2 and so checks no
     * option.
     */
    public int getMaxLines() {
        if (viewPager.getCurrentItem()==0)
            return preferencesService.getComposersMaxLines(1);
        if (viewPager.getCurrentItem()==1)
            return preferencesService.getComposersMaxLines(2);
        if (viewPager.getCurrentItem()==2)
            return preferencesService.getComposersMaxLines(3);
        if (viewPager.getCurrentItem()==3)
            return preferencesService.getComposersMaxLines(4);

        return 0;
    }

    /**
     * Runs each time the main service connects. It reads every per-tab value into the fields, then
     * syncs only some checkboxes: show index on all four pages, show image and image clickable on
     * pages 1 and 2, extended title on pages 1 to 3. It then installs a new adapter over the four
     * prebuilt layouts. The first try covers only the reads and checkbox updates, so a failure
     * there still lets the pager be built.
     */
    public void refreshViews() {
        try{
            firstLineTab1 = preferencesService.getComposersFirstLineText(1);
            firstLineTab2 = preferencesService.getComposersFirstLineText(2);
            firstLineTab3 = preferencesService.getComposersFirstLineText(3);
            firstLineTab4 = preferencesService.getComposersFirstLineText(4);
            secondLineTab1 = preferencesService.getComposersSecondLineText(1);
            secondLineTab2 = preferencesService.getComposersSecondLineText(2);
            secondLineTab3 = preferencesService.getComposersSecondLineText(3);
            secondLineTab4 = preferencesService.getComposersSecondLineText(4);
            thirdLineTab1 = preferencesService.getComposersThirdLineText(1);
            thirdLineTab2 = preferencesService.getComposersThirdLineText(2);
            thirdLineTab3 = preferencesService.getComposersThirdLineText(3);
            thirdLineTab4 = preferencesService.getComposersThirdLineText(4);
            maxLinesTab1 = preferencesService.getComposersMaxLines(1);
            maxLinesTab2 = preferencesService.getComposersMaxLines(2);
            maxLinesTab3 = preferencesService.getComposersMaxLines(3);
            maxLinesTab4 = preferencesService.getComposersMaxLines(4);

            showIndexTab1 = preferencesService.isComposersShowIndex(1);
            showIndexTab2 = preferencesService.isComposersShowIndex(2);
            showIndexTab3 = preferencesService.isComposersShowIndex(3);
            showIndexTab4 = preferencesService.isComposersShowIndex(4);
            showImageTab1 = preferencesService.isComposersShowImage(1);
            showImageTab2 = preferencesService.isComposersShowImage(2);
            showImageTab3 = preferencesService.isComposersShowImage(3);
            showImageTab4 = preferencesService.isComposersShowImage(4);
            imageClickableTab1 = preferencesService.isComposersImageClickable(1);
            imageClickableTab2 = preferencesService.isComposersImageClickable(2);
            imageClickableTab3 = preferencesService.isComposersImageClickable(3);
            imageClickableTab4 = preferencesService.isComposersImageClickable(4);
            extendedTitleTab1 = preferencesService.isComposersExtendedTitle(1);
            extendedTitleTab2 = preferencesService.isComposersExtendedTitle(2);
            extendedTitleTab3 = preferencesService.isComposersExtendedTitle(3);
            extendedTitleTab4 = preferencesService.isComposersExtendedTitle(4);

            ((CheckBox)listLayout1.findViewById(R.id.show_index_checkbox)).setChecked(showIndexTab1);
            ((CheckBox)listLayout2.findViewById(R.id.show_index_checkbox)).setChecked(showIndexTab2);
            ((CheckBox)listLayout3.findViewById(R.id.show_index_checkbox)).setChecked(showIndexTab3);
            ((CheckBox)listLayout4.findViewById(R.id.show_index_checkbox)).setChecked(showIndexTab4);

            ((CheckBox)listLayout2.findViewById(R.id.show_image_checkbox)).setChecked(showImageTab2);
            ((CheckBox)listLayout3.findViewById(R.id.show_image_checkbox)).setChecked(showImageTab3);

            ((CheckBox)listLayout2.findViewById(R.id.image_clickable_checkbox)).setChecked(imageClickableTab2);
            ((CheckBox)listLayout3.findViewById(R.id.image_clickable_checkbox)).setChecked(imageClickableTab3);

            ((CheckBox)listLayout2.findViewById(R.id.extended_title_checkbox)).setChecked(extendedTitleTab2);
            ((CheckBox)listLayout3.findViewById(R.id.extended_title_checkbox)).setChecked(extendedTitleTab3);
            ((CheckBox)listLayout4.findViewById(R.id.extended_title_checkbox)).setChecked(extendedTitleTab4);

        }catch (Exception e){}

        // The titles follow page order. getPageView returns the same four layouts every time, so a
        // new adapter reattaches existing views with their checkbox states instead of inflating
        // new ones.
        pagerAdapter = new SettingsPagerAdapter(4, new String[]{getString(R.string.small_list), getString(R.string.medium_list), getString(R.string.large_list), getString(R.string.medium_grid)});
        viewPager.setAdapter(pagerAdapter);

        // Tab highlighting follows the pager only through this listener. tabLayoutClicked just
        // moves the pager and relies on these callbacks to recolour the tabs.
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
                // Colours are refreshed on page selection, which covers a jump without scrolling,
                // and on scroll state changes as the pager settles, after swipes and tab clicks.
                updateTabColors();
            }
        });


        try{
            // With a limit of 4 and only four pages, no page is ever far enough from the current
            // one to be destroyed, so all layouts stay attached while the user swipes.
            viewPager.setOffscreenPageLimit(4);
        }catch (Exception e){}


    }

    /**
     * Click handler taking the clicked View: the same notification refresh as onBackPressed, then
     * finish directly.
     */
    public void backButtonClicked(View view) {

        try{mainService.refreshNotification();}catch (Exception e){}

        finish();
    }

    /**
     * Serves fixed, prebuilt page views instead of creating them; the count and titles come from
     * the constructor.
     */
    public class SettingsPagerAdapter extends PagerAdapter {

        int pageCount;
        String[] pageTitles;


        public SettingsPagerAdapter(int count, String[] titles) {
            super();

            pageCount=count;
            pageTitles=titles;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View pageView = getPageView(position);
            ((ViewPager) container).addView(pageView, 0);
            return pageView;
        }

        /**
         * Only detaches the view. The listLayout fields still hold it, so instantiateItem can
         * attach the same instance again later.
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            ((ViewPager) container).removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            // instantiateItem returns the page view itself as its key, so an identity check is
            // enough here.
            return arg0 == ((View) arg1);
        }

        @Override
        public int getCount() {
            return pageCount;
        }

        /**
         * Maps positions 0 to 3 to listLayout1 to listLayout4; any other position returns null,
         * which a count of 4 keeps the pager from requesting.
         */
        public View getPageView(int position)
        {
            if (position==0)
                return listLayout1;
            else if (position==1)
                return listLayout2;
            else if (position==2)
                return listLayout3;
            else if (position==3)
                return listLayout4;
            return null;
        }

    }

    /**
     * Inflated once in onCreate with no parent and reused as pager pages. refreshViews and the
     * toggles find their checkboxes in these by id.
     */
    LinearLayout listLayout1;
    LinearLayout listLayout2;
    LinearLayout listLayout3;
    LinearLayout listLayout4;

    /**
     * Set when PreferencesService binds and null before that; handlers that reach it earlier throw
     * into their catch blocks and change at most their own field.
     */
    PreferencesService preferencesService;

    /**
     * Set when MainService binds, which only starts after the preferences connection has run.
     */
    MainService mainService;

    /**
     * mainBound gates both the bind chain in onResume and removeListener in onDestroy. It becomes
     * true only in the main connection, the last step of the chain.
     */
    boolean mainBound=false;
    boolean preferencesBound=false;

    Intent mainServiceIntent;
    Intent preferencesServiceIntent;

    /**
     * Last step of startup: registers this activity as a listener, builds the pages, then opens
     * the page for the list type the service reports.
     */
    ServiceConnection mainServiceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName arg0, IBinder arg1) {
            try{
                MainService.LocalBinder binder = (MainService.LocalBinder) arg1;
                mainService = binder.getService();
                mainBound = true;
                mainService.addListener(ActivitySettingsListsComposers.this);
            }catch (Exception e){}

            // Kept outside the try, so the pages are built even if the cast or addListener failed.
            refreshViews();

            try{
                // The first page shown comes from getComposersListType minus one, so 2 opens page 1.
                // ViewPager clamps an out-of-range item to the nearest valid page, 0 to 3. A
                // missing service throws here and the pager stays where it was.
                viewPager.setCurrentItem(mainService.getComposersListType()-1);
            }catch (Exception e){}

        }

        // Only the flag is cleared, so the next onResume starts the whole bind chain again;
        // mainService still holds its old reference.
        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            mainBound = false;
        }
    };

    /**
     * Second step of startup: once the preferences binder arrives, it starts MainService as a
     * foreground service and binds it. That order makes sure preferencesService is set before
     * refreshViews reads from it.
     */
    ServiceConnection preferencesServiceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName arg0, IBinder arg1) {
            try{
                PreferencesService.LocalBinder binder = (PreferencesService.LocalBinder) arg1;
                preferencesService = binder.getService();
                preferencesBound = true;
            }catch (Exception e){}

            // The main service is started only once the preferences service is available
            try{
                mainServiceIntent = new Intent(getApplicationContext(), MainService.class);
                startForegroundService(mainServiceIntent);
                bindService(mainServiceIntent, mainServiceConnection, Context.BIND_AUTO_CREATE);
            }catch (Exception e){}

        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            preferencesBound = false;
        }
    };



    /**
     * Colours the status and navigation bars and sets the window background from
     * backgroundDrawables[backgroundIndex]. Any failure skips the remaining steps and is
     * swallowed.
     */
    public void applyWindowStyle(Activity activity) {

        try {

Window window=activity.getWindow();

// The bar colour setters only take effect while the window draws the system bar backgrounds, so
// this flag is added first.
window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

            window.setStatusBarColor(activity.getResources().getColor(R.color.topStatusBarColorMax));
            window.setNavigationBarColor(activity.getResources().getColor(R.color.bottomNavColorMax));

            // An index outside 0 to 2 throws here after the bar colours were already applied, so
            // only the background is left unchanged.
            window.setBackgroundDrawableResource(backgroundDrawables[backgroundIndex]);

        }
        catch (Exception e)
        {

        }
    }

    /**
     * Applies theme, locale, font and text size before super.onCreate and setContentView, so the
     * views created afterwards pick them up. It then sets the layout and inflates the four page
     * layouts. Services are not bound here; onResume does that.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        try {
            // The same private file that loadSettings later reads through this field.
            prefs = getApplicationContext().getSharedPreferences("my_settings", Context.MODE_PRIVATE);
            language = prefs.getString("language", "system");
            // Each last* value starts equal to its current value. That way the first loadSettings
            // call in onResume finds no change and does not recreate the activity right after
            // creation.
            lastLanguage = language;
            appFont = prefs.getInt("app_font", 0);
            lastAppFont = appFont;

            textSize = prefs.getInt("app_text_size", 100);
            lastTextSize = textSize;

            theme = prefs.getInt("theme", 0);
            lastTheme = theme;
            themeColorLight=prefs.getInt("theme_color_light",0);
            lastThemeColorLight=themeColorLight;
            themeColorDark=prefs.getInt("theme_color_dark",0);
            lastThemeColorDark=themeColorDark;
            dayStartTime = prefs.getFloat("day_start_time", 8.0f);
            lastDayStartTime = dayStartTime;
                    dayEndTime = prefs.getFloat("day_end_time", 20.0f);
                            lastDayEndTime = dayEndTime;
                                    amoled = prefs.getBoolean("use_amoled_in_day_night_mode", false);
                                            lastAmoled = amoled;

// Receives the theme with both day bounds, both theme colours and the amoled flag, and returns the
// background index later read by applyWindowStyle.
backgroundIndex = MediaUtils.applyAutoTheme(this,theme,dayStartTime,dayEndTime,themeColorLight,themeColorDark,amoled);



// Locale, font and text size are applied to this activity ahead of setContentView, so the inflated
// text uses them.
MediaUtils.setAppLocale(this, language );
            MediaUtils.applyFontStyle(this, appFont);
            MediaUtils.applyTextSizeStyle(this, textSize);

        }
        catch (Exception e)
        {

        }

        // Kept outside the try, so a styling failure above still lets the activity be created with
        // default styling.
        super.onCreate(savedInstanceState);


        setContentView(R.layout.activity_settings_lists_composers);

        root=(LinearLayout)findViewById(R.id.root);
        headerLayout=(LinearLayout)findViewById(R.id.header);

        inflater = LayoutInflater.from(this);
        // Inflated without a parent, so the adapter can add them to and remove them from the pager
        // as standalone pages.
        listLayout1 = (LinearLayout) inflater.inflate(R.layout.layout_settings_list1, null);
        listLayout2 = (LinearLayout) inflater.inflate(R.layout.layout_settings_list2, null);
        listLayout3 = (LinearLayout) inflater.inflate(R.layout.layout_settings_list3, null);
        listLayout4 = (LinearLayout) inflater.inflate(R.layout.layout_settings_list4, null);

        // The pager gets its adapter only in refreshViews after the services connect, so it shows
        // no pages until then.
        viewPager=(ViewPager)findViewById(R.id.viewpager);

    }

    @Override
    public void onDestroy() {

        try {
            // The listener is removed before unbinding so the service stops calling back into a
            // destroyed activity. The preferences connection is released on its own below.
            if (mainBound)
            {
                mainService.removeListener(this);
            }
            // Runs even when mainBound is false; unbinding a connection that was never bound
            // throws, and the catch then skips the flag reset.
            unbindService(mainServiceConnection);
            mainBound = false;
        }catch (Exception e){}
        try {
            // Has its own try, so a failure releasing the main connection does not keep the
            // preferences connection bound.
            unbindService(preferencesServiceConnection);
            preferencesBound = false;
        }catch (Exception e){}

        super.onDestroy();
    }

    /**
     * Replaces the stored intent, so later getIntent calls on this running instance return the
     * newest one.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        try {
            setIntent(intent);
        }
        catch (Exception e){}
        super.onNewIntent(intent);

    }

    @Override
        public void onPause(){
        super.onPause();

    }

    /**
     * Starts the bind chain on each resume until MainService is bound, then reloads appearance
     * settings. If loadSettings calls recreate, the new instance binds afresh in its own onResume.
     */
    @Override
    public void onResume() 
    {

        try{
            if(!mainBound)
            {
                preferencesServiceIntent = new Intent(this, PreferencesService.class);
                startForegroundService(preferencesServiceIntent);
                bindService(preferencesServiceIntent, preferencesServiceConnection, Context.BIND_AUTO_CREATE);
            }}catch(Exception e){}

        // Runs before super.onResume, so a detected appearance change requests the recreate while
        // this resume is still in progress.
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
     * Opens a non-cancelable chooser for the current page's first line. The only choice handled is
     * "composer" at child 0, and it is passed on the moment it is checked; OK just closes the
     * dialog.
     */
    public void firstLineTextClicked(View v)
    {


        try{
            LinearLayout dialogLayout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.chooser_composers_list_first_line_text,null);

            RadioGroup rg = ((RadioGroup)dialogLayout.findViewById(R.id.radio_group));

            // The stored value is checked before the listener is attached, so pre-checking does
            // not write the same value back.
            if (getFirstLine().equals("composer"))
                ((RadioButton)rg.getChildAt(0)).setChecked(true);

            rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup radioGroup, int i) {
                    try
                    {
                        if(i== R.id.composer)
                        {
                            setFirstLine("composer");
                        }
                    }catch (Exception e){}
                }
            });

            // With setCancelable(false), back and outside taps don't close the dialog. OK is the
            // only way out, and it only cancels because choices were already passed on when
            // checked.
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setView(dialogLayout);
            builder.setCancelable(false);
            builder.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    dialogInterface.cancel();
                }
            });

            builder.show();


        } catch (Exception e){}

    }

    /**
     * Same pattern as the first-line chooser with five choices. An unknown or empty stored value
     * leaves every button unchecked.
     */
    public void secondLineTextClicked(View v)
    {


        try{
            LinearLayout dialogLayout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.chooser_composers_list_second_line_text,null);

            RadioGroup rg = ((RadioGroup)dialogLayout.findViewById(R.id.radio_group));

            // Radio buttons sit at even child indexes, separated by dividers
            if (getSecondLine().equals("tracks_albums"))
                ((RadioButton)rg.getChildAt(0)).setChecked(true);
            else
                if (getSecondLine().equals("tracks_albums_duration"))
                    ((RadioButton)rg.getChildAt(2)).setChecked(true);
                else if (getSecondLine().equals("duration"))
                    ((RadioButton)rg.getChildAt(4)).setChecked(true);
                else if (getSecondLine().equals("genre"))
                    ((RadioButton)rg.getChildAt(6)).setChecked(true);
                else if (getSecondLine().equals("genre_duration"))
                    ((RadioButton)rg.getChildAt(8)).setChecked(true);

            // Attached after pre-checking, so only user picks reach setSecondLine; for example,
            // picking R.id.genre on page 1 sets "genre" for tab 2.
            rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup radioGroup, int i) {
                    try
                    {
                        if(i== R.id.tracks_albums)
                        {
                            setSecondLine("tracks_albums");
                        }
                        else if(i== R.id.tracks_albums_duration)
                        {
                            setSecondLine("tracks_albums_duration");
                        }
                        else if(i== R.id.duration)
                        {
                            setSecondLine("duration");
                        }
                        else if(i== R.id.genre)
                        {
                            setSecondLine("genre");
                        }
                        else if(i== R.id.genre_duration)
                        {
                            setSecondLine("genre_duration");
                        }
                    }catch (Exception e){}
                }
            });

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setView(dialogLayout);
            builder.setCancelable(false);
            builder.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    dialogInterface.cancel();
                }
            });

            builder.show();


        } catch (Exception e){}
        
    }

    /**
     * Reuses the second line's five choices and child index layout, but reads getThirdLine and
     * writes through setThirdLine.
     */
    public void thirdLineTextClicked(View v)
    {
        try{
            LinearLayout dialogLayout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.chooser_composers_list_third_line_text,null);

            RadioGroup rg = ((RadioGroup)dialogLayout.findViewById(R.id.radio_group));

            if (getThirdLine().equals("tracks_albums"))
                ((RadioButton)rg.getChildAt(0)).setChecked(true);
            else
            if (getThirdLine().equals("tracks_albums_duration"))
                ((RadioButton)rg.getChildAt(2)).setChecked(true);
            else if (getThirdLine().equals("duration"))
                ((RadioButton)rg.getChildAt(4)).setChecked(true);
            else if (getThirdLine().equals("genre"))
                ((RadioButton)rg.getChildAt(6)).setChecked(true);
            else if (getThirdLine().equals("genre_duration"))
                ((RadioButton)rg.getChildAt(8)).setChecked(true);

            // Attached after the pre-check for the same reason as in the second-line chooser; each
            // radio id maps to the string of the same name.
            rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup radioGroup, int i) {
                    try
                    {
                        if(i== R.id.tracks_albums)
                        {
                            setThirdLine("tracks_albums");
                        }
                        else if(i== R.id.tracks_albums_duration)
                        {
                            setThirdLine("tracks_albums_duration");
                        }
                        else if(i== R.id.duration)
                        {
                            setThirdLine("duration");
                        }
                        else if(i== R.id.genre)
                        {
                            setThirdLine("genre");
                        }
                        else if(i== R.id.genre_duration)
                        {
                            setThirdLine("genre_duration");
                        }
                    }catch (Exception e){}
                }
            });

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setView(dialogLayout);
            builder.setCancelable(false);
            builder.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    dialogInterface.cancel();
                }
            });

            builder.show();


        } catch (Exception e){}
    }

    /**
     * Shows one to three line options depending on the page, pre-checks the stored count, and
     * passes any new pick on at once through setMaxLines.
     */
    public void maxLinesClicked(View v)
    {
        try{
            LinearLayout dialogLayout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.chooser_max_lines_three,null);

            RadioGroup rg = ((RadioGroup)dialogLayout.findViewById(R.id.radio_group));

            // The first tab allows one line only, the third tab up to three
            try{rg.getChildAt(2).setVisibility(viewPager.getCurrentItem()==0 ? View.GONE : View.VISIBLE);
                rg.getChildAt(3).setVisibility(viewPager.getCurrentItem()==0 ? View.GONE : View.VISIBLE);
                // Together with the two lines above, this gives page 0 only the one-line option,
                // pages 1 and 3 one or two, and page 2 all three.
                rg.getChildAt(4).setVisibility(viewPager.getCurrentItem()==2 ? View.VISIBLE : View.GONE);
                rg.getChildAt(5).setVisibility(viewPager.getCurrentItem()==2 ? View.VISIBLE : View.GONE);}catch (Exception ignore){}

            // Buttons sit at even indexes, so a count n maps to child (n-1)*2, and 3 gives child
            // 4. A stored 0 gives -2, getChildAt returns null, setChecked then throws into this
            // catch, and nothing is checked.
            try{((RadioButton)rg.getChildAt((getMaxLines()-1)*2)).setChecked(true);}catch (Exception ignore){}

            // Attached after the pre-check, so only the user's pick is passed on; R.id.two on page
            // 3 sends 2 for tab 4.
            rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup radioGroup, int i) {
                    try
                    {
                        if(i== R.id.one)
                        {
                            setMaxLines(1);
                        }
                        else if(i== R.id.two)
                        {
                            setMaxLines(2);
                        }
                        else if(i== R.id.three)
                        {
                            setMaxLines(3);
                        }
                    }catch (Exception e){}
                }
            });

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setView(dialogLayout);
            builder.setCancelable(false);
            builder.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    dialogInterface.cancel();
                }
            });

            builder.show();


        } catch (Exception e){}
    }

    /**
     * Flips the visible page's flag, passes the new value with tab number page+1, then sets that
     * page's checkbox from the flag, so the box shows the flag whatever state the click left it
     * in.
     */
    public void showIndexClicked(View v)
    {
        try{
            if (viewPager.getCurrentItem()==0) {
                showIndexTab1=!showIndexTab1;
                preferencesService.setComposersShowIndex(1, showIndexTab1);
                ((CheckBox)listLayout1.findViewById(R.id.show_index_checkbox)).setChecked(showIndexTab1);
            }
            else if (viewPager.getCurrentItem()==1) {
                showIndexTab2=!showIndexTab2;
                preferencesService.setComposersShowIndex(2, showIndexTab2);
                ((CheckBox)listLayout2.findViewById(R.id.show_index_checkbox)).setChecked(showIndexTab2);
            }
            else if (viewPager.getCurrentItem()==2) {
                showIndexTab3=!showIndexTab3;
                preferencesService.setComposersShowIndex(3, showIndexTab3);
                ((CheckBox)listLayout3.findViewById(R.id.show_index_checkbox)).setChecked(showIndexTab3);
            }
            else if (viewPager.getCurrentItem()==3) {
                showIndexTab4=!showIndexTab4;
                preferencesService.setComposersShowIndex(4, showIndexTab4);
                ((CheckBox)listLayout4.findViewById(R.id.show_index_checkbox)).setChecked(showIndexTab4);
            }

        }catch (Exception e){}
    }

    /**
     * Same flip, pass and sync pattern as showIndexClicked, for the show-image flag.
     */
    public void showImageClicked(View v)
    {
        try{
            if (viewPager.getCurrentItem()==0) {
                showImageTab1=!showImageTab1;
                preferencesService.setComposersShowImage(1, showImageTab1);
                ((CheckBox)listLayout1.findViewById(R.id.show_image_checkbox)).setChecked(showImageTab1);
            }
            else if (viewPager.getCurrentItem()==1) {
                showImageTab2=!showImageTab2;
                preferencesService.setComposersShowImage(2, showImageTab2);
                ((CheckBox)listLayout2.findViewById(R.id.show_image_checkbox)).setChecked(showImageTab2);
            }
            else if (viewPager.getCurrentItem()==2) {
                showImageTab3=!showImageTab3;
                preferencesService.setComposersShowImage(3, showImageTab3);
                ((CheckBox)listLayout3.findViewById(R.id.show_image_checkbox)).setChecked(showImageTab3);
            }
            else if (viewPager.getCurrentItem()==3) {
                showImageTab4=!showImageTab4;
                preferencesService.setComposersShowImage(4, showImageTab4);
                ((CheckBox)listLayout4.findViewById(R.id.show_image_checkbox)).setChecked(showImageTab4);
            }

        }catch (Exception e){}
    }

    /**
     * Same flip, pass and sync pattern, for the image-clickable flag.
     */
    public void imageClickableClicked(View v)
    {
        try{
            if (viewPager.getCurrentItem()==0) {
                imageClickableTab1=!imageClickableTab1;
                preferencesService.setComposersImageClickable(1, imageClickableTab1);
                ((CheckBox)listLayout1.findViewById(R.id.image_clickable_checkbox)).setChecked(imageClickableTab1);
            }
            else if (viewPager.getCurrentItem()==1) {
                imageClickableTab2=!imageClickableTab2;
                preferencesService.setComposersImageClickable(2, imageClickableTab2);
                ((CheckBox)listLayout2.findViewById(R.id.image_clickable_checkbox)).setChecked(imageClickableTab2);
            }
            else if (viewPager.getCurrentItem()==2) {
                imageClickableTab3=!imageClickableTab3;
                preferencesService.setComposersImageClickable(3, imageClickableTab3);
                ((CheckBox)listLayout3.findViewById(R.id.image_clickable_checkbox)).setChecked(imageClickableTab3);
            }
            else if (viewPager.getCurrentItem()==3) {
                imageClickableTab4=!imageClickableTab4;
                preferencesService.setComposersImageClickable(4, imageClickableTab4);
                ((CheckBox)listLayout4.findViewById(R.id.image_clickable_checkbox)).setChecked(imageClickableTab4);
            }

        }catch (Exception e){}
    }

    /**
     * Same flip, pass and sync pattern, for the extended-title flag.
     */
    public void extendedTitleClicked(View v)
    {
        try{
            if (viewPager.getCurrentItem()==0) {
                extendedTitleTab1=!extendedTitleTab1;
                preferencesService.setComposersExtendedTitle(1, extendedTitleTab1);
                ((CheckBox)listLayout1.findViewById(R.id.extended_title_checkbox)).setChecked(extendedTitleTab1);
            }
            else if (viewPager.getCurrentItem()==1) {
                extendedTitleTab2=!extendedTitleTab2;
                preferencesService.setComposersExtendedTitle(2, extendedTitleTab2);
                ((CheckBox)listLayout2.findViewById(R.id.extended_title_checkbox)).setChecked(extendedTitleTab2);
            }
            else if (viewPager.getCurrentItem()==2) {
                extendedTitleTab3=!extendedTitleTab3;
                preferencesService.setComposersExtendedTitle(3, extendedTitleTab3);
                ((CheckBox)listLayout3.findViewById(R.id.extended_title_checkbox)).setChecked(extendedTitleTab3);
            }
            else if (viewPager.getCurrentItem()==3) {
                extendedTitleTab4=!extendedTitleTab4;
                preferencesService.setComposersExtendedTitle(4, extendedTitleTab4);
                ((CheckBox)listLayout4.findViewById(R.id.extended_title_checkbox)).setChecked(extendedTitleTab4);
            }

        }catch (Exception e){}
    }

    /**
     * Maps the four tab ids to pages 0 to 3. Before refreshViews installs the adapter, the pager
     * has none and ignores these calls.
     */
    public void tabLayoutClicked(View v)
    {
        try {
            if (v.getId()==R.id.tab_item_1) viewPager.setCurrentItem(0);
            else if (v.getId()==R.id.tab_item_2) viewPager.setCurrentItem(1);
            else if (v.getId()==R.id.tab_item_3) viewPager.setCurrentItem(2);
            else if (v.getId()==R.id.tab_item_4) viewPager.setCurrentItem(3);

        }catch (Exception ignore){}
    }

    /**
     * Gives the current page's tab the selected text colour and z_view_bk21 background and the
     * others the plain colour and z_view_bk22. It then passes the selected tab to its parent's
     * requestChildFocus, which scrolling ancestors use to bring a child into view.
     */
    public void updateTabColors()
    {
        try {

            TextView tabItem1 = findViewById(R.id.tab_item_1);
            TextView tabItem2 = findViewById(R.id.tab_item_2);
            TextView tabItem3 = findViewById(R.id.tab_item_3);
            TextView tabItem4 = findViewById(R.id.tab_item_4);

            // Each branch sets all four tabs, so no highlight from an earlier page survives; on
            // page 2, tab_item_3 gets the selected look and the other three are reset.
            if (viewPager.getCurrentItem()==0) {
                tabItem1.setTextColor(getColor(R.color.tabLayoutSelectedTxtColor));
                tabItem2.setTextColor(getColor(R.color.tabLayoutTxtColor));
                tabItem3.setTextColor(getColor(R.color.tabLayoutTxtColor));
                tabItem4.setTextColor(getColor(R.color.tabLayoutTxtColor));
                tabItem1.setBackgroundResource(R.drawable.z_view_bk21);
                tabItem2.setBackgroundResource(R.drawable.z_view_bk22);
                tabItem3.setBackgroundResource(R.drawable.z_view_bk22);
                tabItem4.setBackgroundResource(R.drawable.z_view_bk22);
                ((tabItem1.getParent())).requestChildFocus(tabItem1, tabItem1);
            }
            else if (viewPager.getCurrentItem()==1) {
                tabItem2.setTextColor(getColor(R.color.tabLayoutSelectedTxtColor));
                tabItem1.setTextColor(getColor(R.color.tabLayoutTxtColor));
                tabItem3.setTextColor(getColor(R.color.tabLayoutTxtColor));
                tabItem4.setTextColor(getColor(R.color.tabLayoutTxtColor));
                tabItem2.setBackgroundResource(R.drawable.z_view_bk21);
                tabItem1.setBackgroundResource(R.drawable.z_view_bk22);
                tabItem3.setBackgroundResource(R.drawable.z_view_bk22);
                tabItem4.setBackgroundResource(R.drawable.z_view_bk22);
                ((tabItem2.getParent())).requestChildFocus(tabItem2, tabItem2);
            }
            else if (viewPager.getCurrentItem()==2) {
                tabItem3.setTextColor(getColor(R.color.tabLayoutSelectedTxtColor));
                tabItem1.setTextColor(getColor(R.color.tabLayoutTxtColor));
                tabItem2.setTextColor(getColor(R.color.tabLayoutTxtColor));
                tabItem4.setTextColor(getColor(R.color.tabLayoutTxtColor));
                tabItem3.setBackgroundResource(R.drawable.z_view_bk21);
                tabItem1.setBackgroundResource(R.drawable.z_view_bk22);
                tabItem2.setBackgroundResource(R.drawable.z_view_bk22);
                tabItem4.setBackgroundResource(R.drawable.z_view_bk22);
                ((tabItem3.getParent())).requestChildFocus(tabItem3, tabItem3);
            }
            else if (viewPager.getCurrentItem()==3) {
                tabItem4.setTextColor(getColor(R.color.tabLayoutSelectedTxtColor));
                tabItem1.setTextColor(getColor(R.color.tabLayoutTxtColor));
                tabItem3.setTextColor(getColor(R.color.tabLayoutTxtColor));
                tabItem2.setTextColor(getColor(R.color.tabLayoutTxtColor));
                tabItem4.setBackgroundResource(R.drawable.z_view_bk21);
                tabItem1.setBackgroundResource(R.drawable.z_view_bk22);
                tabItem3.setBackgroundResource(R.drawable.z_view_bk22);
                tabItem2.setBackgroundResource(R.drawable.z_view_bk22);
                ((tabItem4.getParent())).requestChildFocus(tabItem4, tabItem4);
            }

        }catch (Exception ignore){}
    }


}
