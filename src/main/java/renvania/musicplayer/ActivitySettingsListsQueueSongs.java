/*
 * Lets the user set, for each of four queue song list layouts, which text goes on the first,
 * second and third line, how many lines show, and whether the index, image, clickable image and
 * extended title appear. onCreate applies the stored theme, locale, font and text size before the
 * views exist, then inflates one page layout per list. onResume starts and binds
 * PreferencesService; its connection starts and binds MainService, and that connection fills the
 * pages from stored values, installs the pager adapter and opens the page named by the service.
 * Each click handler uses the pager's current page (0 to 3) to pick the cached field and the
 * preference index (1 to 4) it writes.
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

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.model.PlaylistListener;
import power.amp.musicplayer.pi.audioplayer.R;
import app.ui.BaseActivity;
import app.ui.MediaUtils;

/**
 * Registered as a PlaylistListener with MainService once that service connects, and removed again
 * in onDestroy.
 */
public class ActivitySettingsListsQueueSongs extends BaseActivity implements PlaylistListener {

    /**
     * Stays null until PreferencesService connects. Handlers that use it earlier throw a
     * NullPointerException, which their own try blocks swallow, so nothing is saved or shown.
     */
    PreferencesService preferences;

    /**
     * Per-page flags: Tab1 to Tab4 match pager pages 0 to 3 and preference indexes 1 to 4.
     * refreshSettingsViews loads them and the click handlers toggle them.
     */
    boolean showIndexTab1, showIndexTab2, showIndexTab3,showIndexTab4;
    /**
     * Cached show-image flags. refreshSettingsViews syncs only the checkboxes of pages 1 and 2
     * from them.
     */
    boolean showImageTab1, showImageTab2, showImageTab3,showImageTab4;
    /**
     * Cached clickable-image flags. Like the show-image group, refreshSettingsViews syncs only
     * pages 1 and 2.
     */
    boolean imageClickableTab1, imageClickableTab2, imageClickableTab3,imageClickableTab4;
    /**
     * Cached extended-title flags. refreshSettingsViews syncs the checkboxes of pages 1, 2 and 3.
     */
    boolean extendedTitleTab1, extendedTitleTab2, extendedTitleTab3,extendedTitleTab4;

    /**
     * Built in onResume and used both to start PreferencesService in the foreground and to bind to
     * it.
     */
    Intent preferencesServiceIntent;

    /**
     * Built only after PreferencesService connects, so MainService is always started and bound
     * after the preferences service.
     */
    Intent mainServiceIntent;

    /**
     * Root of the activity layout, looked up in onCreate.
     */
    LinearLayout rootLayout;
    LinearLayout headerLayout;
    LayoutInflater layoutInflater;
    /**
     * The four page layouts are inflated once in onCreate and reused for the whole activity.
     * getPageView hands these same instances to the pager, and every checkbox lookup searches them
     * directly, so updates reach a page even when it is not on screen.
     */
    LinearLayout listPageLayout1;
    LinearLayout listPageLayout2;
    LinearLayout listPageLayout3;
    LinearLayout listPageLayout4;
    /**
     * Has no adapter until refreshSettingsViews runs, which happens only after MainService
     * connects. Until then getCurrentItem returns 0, so handlers act on the first page.
     */
    ViewPager viewPager;
    /**
     * Recreated each time refreshSettingsViews runs.
     */
    SettingsPagerAdapter pagerAdapter;

    /**
     * Per-page line texts: Tab1 to Tab4 are pages 0 to 3, as in the groups above.
     */
    String firstLineTextTab1, firstLineTextTab2, firstLineTextTab3, firstLineTextTab4;
    /**
     * Second-line choices per page, for example "artist" or "album-artist", written by
     * setSecondLineText.
     */
    String secondLineTextTab1, secondLineTextTab2, secondLineTextTab3, secondLineTextTab4;
    /**
     * Third-line choices per page, for example "genre" or "extension_duration_year", written by
     * setThirdLineText.
     */
    String thirdLineTextTab1, thirdLineTextTab2, thirdLineTextTab3, thirdLineTextTab4;

    /**
     * Per-page line counts, 1 to 3, set from the max-lines dialog.
     */
    int maxLinesTab1, maxLinesTab2, maxLinesTab3, maxLinesTab4;

    //------------------------------------------------------------------------------------------------------------------------
    //Variables for theme
    boolean mainServiceBound2 = false;
    /**
     * Null until MainService connects. Calls on it from the back handlers sit in try blocks, so a
     * null value only skips refreshNotification.
     */
    MainService mainService;
    /**
     * Opened in onCreate on the "my_settings" file and read again by loadSettings on every resume.
     */
    SharedPreferences sharedPreferences;
    /**
     * Snapshot of the AMOLED flag taken when the theme was last applied. loadSettings compares the
     * current value with it.
     */
    boolean lastUseAmoled;
    boolean preferencesServiceBound2 = false;
    /**
     * themeIndex is the value applyAutoTheme returned in onCreate and selects the entry of
     * themeBackgrounds. The last* fields keep the values this instance was themed with, and the
     * *Setting fields keep the values just read.
     */
    int themeIndex = 0, lastTheme, lastThemeColorLight, themeSetting, themeColorLightSetting, themeColorDarkSetting, lastThemeColorDark;
    /**
     * Defaults to 8 when no value is stored. Passed to applyAutoTheme together with the end value.
     */
    float dayStartTimeSetting;
    float lastDayStartTime;
    /**
     * Defaults to 20 when no value is stored.
     */
    float dayEndTimeSetting;
    float lastDayEndTime;
    int appTextSizeSetting;
    int lastAppTextSize;
    /**
     * Indexed by themeIndex, so valid indexes are 0 to 2. Any other index throws inside
     * applyWindowColors, and that exception is caught, leaving the window background unchanged.
     */
    int[] themeBackgrounds = { R.drawable.z_bk_1,R.drawable.z_bk_2,R.drawable.z_bk_3 };
    String languageSetting;
    String lastLanguage;
    int appFontSetting;
    int lastAppFont;
    boolean useAmoledSetting;

    //------------------------------------------------------------------------------------------------------------------------
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        //------------------------------------------------------------------------------------------------------------------------
        try {
            // These reads run before super.onCreate so that the theme, locale, font and text size
            // are in force when the layout is inflated. Each value is also copied into its last*
            // snapshot for loadSettings. An exception stops the remaining steps, and the activity
            // then starts with whatever was applied up to that point.
            sharedPreferences = getApplicationContext().getSharedPreferences("my_settings", MODE_PRIVATE);
            languageSetting = sharedPreferences.getString("language", "system");
            lastLanguage = languageSetting;
            appFontSetting = sharedPreferences.getInt("app_font", 0);
            lastAppFont = appFontSetting;
            appTextSizeSetting = sharedPreferences.getInt("app_text_size", 100);
            lastAppTextSize = appTextSizeSetting;
            themeSetting = sharedPreferences.getInt("theme", 0);
            lastTheme = themeSetting;
            themeColorLightSetting = sharedPreferences.getInt("theme_color_light", 0);
            lastThemeColorLight = themeColorLightSetting;
            themeColorDarkSetting = sharedPreferences.getInt("theme_color_dark", 0);
            lastThemeColorDark = themeColorDarkSetting;
            dayStartTimeSetting = sharedPreferences.getFloat("day_start_time", 8f);
            lastDayStartTime = dayStartTimeSetting;
            dayEndTimeSetting = sharedPreferences.getFloat("day_end_time", 20f);
            lastDayEndTime = dayEndTimeSetting;
            useAmoledSetting = sharedPreferences.getBoolean("use_amoled_in_day_night_mode", false);
            lastUseAmoled = useAmoledSetting;

            // Applies the theme chosen from the mode, day window, light and dark colors and the
            // AMOLED flag. The returned index is kept for the window background.
            themeIndex = MediaUtils.applyAutoTheme(ActivitySettingsListsQueueSongs.this, themeSetting, dayStartTimeSetting, dayEndTimeSetting, themeColorLightSetting, themeColorDarkSetting, useAmoledSetting);

            // Locale, font and text size are applied in that order, each from the values read just
            // above.
            MediaUtils.setAppLocale(ActivitySettingsListsQueueSongs.this, languageSetting);

            MediaUtils.applyFontStyle(ActivitySettingsListsQueueSongs.this, appFontSetting);

            MediaUtils.applyTextSizeStyle(ActivitySettingsListsQueueSongs.this, appTextSizeSetting);
        } catch (Exception e) {
        }
        //------------------------------------------------------------------------------------------------------------------------
        super.onCreate(savedInstanceState);
        // Must come after super.onCreate. The page layouts below are inflated with the inflater of
        // this already themed context.
        setContentView(R.layout.activity_settings_lists_queue_songs);
        rootLayout = findViewById(R.id.root);
        headerLayout = findViewById(R.id.header);
        layoutInflater = LayoutInflater.from(this);
        // Inflated with a null parent, so each page has no container until the adapter adds it to
        // the pager.
        listPageLayout1 = (LinearLayout) layoutInflater.inflate(R.layout.layout_settings_list1, null);
        listPageLayout2 = (LinearLayout) layoutInflater.inflate(R.layout.layout_settings_list2_tracks, null);
        listPageLayout3 = (LinearLayout) layoutInflater.inflate(R.layout.layout_settings_list3_tracks, null);
        listPageLayout4 = (LinearLayout) layoutInflater.inflate(R.layout.layout_settings_list4, null);

        // The adapter is not set here. It waits for the service chain that begins in onResume.
        viewPager = findViewById(R.id.viewpager);

    }

    /**
     * Rereads the theme-related settings on every resume and reapplies the window colors. If any
     * value differs from its snapshot, the activity recreates itself.
     */
    public void loadSettings() {
        try {
            // The keys and defaults here must stay the same as in onCreate. Otherwise an unchanged
            // setting would compare as changed and recreate the activity on every resume.
            themeSetting = sharedPreferences.getInt("theme", 0);
            themeColorLightSetting = sharedPreferences.getInt("theme_color_light", 0);
            themeColorDarkSetting = sharedPreferences.getInt("theme_color_dark", 0);
            languageSetting = sharedPreferences.getString("language", "system");
            appFontSetting = sharedPreferences.getInt("app_font", 0);
            appTextSizeSetting = sharedPreferences.getInt("app_text_size", 100);
            dayStartTimeSetting = sharedPreferences.getFloat("day_start_time", 8f);
            dayEndTimeSetting = sharedPreferences.getFloat("day_end_time", 20f);
            useAmoledSetting = sharedPreferences.getBoolean("use_amoled_in_day_night_mode", false);

            // Uses the themeIndex computed in onCreate. That index changes only when recreate
            // below runs onCreate again.
            applyWindowColors(ActivitySettingsListsQueueSongs.this);
            //When theme changes -------------------------------------------------------------------------------------------------------------------
            if (lastTheme != themeSetting || lastThemeColorLight != themeColorLightSetting || lastAppFont != appFontSetting || !lastLanguage.equals(languageSetting) || lastThemeColorDark != themeColorDarkSetting || lastDayStartTime != dayStartTimeSetting || lastAppTextSize != appTextSizeSetting || lastDayEndTime != dayEndTimeSetting || lastUseAmoled != useAmoledSetting)
            {
                // The snapshots are updated before recreate. Example: the stored theme goes from 0
                // to 1 while another screen is open; on return, 1 != 0, lastTheme becomes 1, and
                // the recreated activity applies theme 1 in onCreate.
                lastTheme = themeSetting;
                lastThemeColorLight = themeColorLightSetting;
                lastThemeColorDark = themeColorDarkSetting;
                lastDayStartTime = dayStartTimeSetting;
                lastDayEndTime = dayEndTimeSetting;
                lastUseAmoled = useAmoledSetting;

                lastAppFont = appFontSetting;
                lastLanguage = languageSetting;
                lastAppTextSize = appTextSizeSetting;
                //recreate activity
                recreate();
            }
            //When theme changes -------------------------------------------------------------------------------------------------------------------
        } catch (Exception ignored) {

        }
    }
    /**
     * Starts the service chain and then checks the theme. Binding is attempted only while
     * mainServiceBound2 is false.
     */
    @Override
    public void onResume() {
        try {
            // While MainService is bound, a resume skips this, so the preferences service is not
            // started or bound a second time.
            if (!mainServiceBound2) {
                preferencesServiceIntent = new Intent(this , PreferencesService.class);
                // Started as a foreground service before binding, so it keeps running apart from
                // this binding. BIND_AUTO_CREATE creates it if needed.
                startForegroundService(preferencesServiceIntent);
                bindService(preferencesServiceIntent, preferencesServiceConnection, Context.BIND_AUTO_CREATE );
            }
        }
        catch (Exception e){
        }
        // Runs before super.onResume. If it calls recreate, the rest of the resume work happens on
        // the new instance.
        loadSettings();
        super.onResume();

    }
    @Override
    public void onDestroy() {
        try {
            // MainService is unbound even if it has not connected yet; PreferencesService on its
            // own below. The listener is removed before unbinding so the service stops calling into
            // this activity. An exception at any step skips the remaining ones of that block.
            if ( mainServiceBound2 ){
                // Runs only while the flag is true, so a MainService that never connected, or that
                // has disconnected, is not called.
                mainService.removeListener( this );
            }
            unbindService( mainServiceConnection );
            mainServiceBound2 = false;
        } catch (Exception ignored) { }
        try {
            unbindService( preferencesServiceConnection );
            preferencesServiceBound2 = false;
        } catch (Exception ignored) { }
        // Called after both unbind attempts, whatever they threw.
        super.onDestroy();
    }

    /**
     * Sets the status bar and navigation bar colors from the theme color resources, then the
     * window background from themeBackgrounds. Any failure is swallowed, which leaves the rest of
     * the window unchanged.
     */
    public void applyWindowColors(Activity activity) {
        try {
            Window window = activity.getWindow();

            // Update status bar and navigation bar colors, then the window background
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS, added above, is what makes the window draw the
            // two bar colors set here.
            window.setStatusBarColor(activity.getResources().getColor(R.color.topStatusBarColorMax));
            window.setNavigationBarColor(activity.getResources().getColor(R.color.bottomNavColorMax));
            // An index outside 0 to 2 throws here and is caught by the handler below.
            window.setBackgroundDrawableResource(themeBackgrounds[themeIndex]);
        }
        catch (Exception e){
        }
    }
    //------------------------------------------------------------------------------------------------------------------------
    public void refreshSettingsViews() {
        // Called from mainServiceConnection once MainService is bound, and by then
        // PreferencesService has connected. If preferences is still null, the first read throws,
        // the catch skips all caching and checkbox updates, and the pager is still set up below.
        try {

            //--------------------------------------------------------------------
            firstLineTextTab1 = preferences.getQueueSongsFirstLineText(1);
            // Every getter takes the page's one-based index, so page 0 is read with 1 and page 3
            // with 4.
            firstLineTextTab2 = preferences.getQueueSongsFirstLineText(2);
            firstLineTextTab3 = preferences.getQueueSongsFirstLineText(3);
            firstLineTextTab4 = preferences.getQueueSongsFirstLineText(4);

            secondLineTextTab1 = preferences.getQueueSongsSecondLineText(1);
            secondLineTextTab2 = preferences.getQueueSongsSecondLineText(2);
            secondLineTextTab3 = preferences.getQueueSongsSecondLineText(3);
            secondLineTextTab4 = preferences.getQueueSongsSecondLineText(4);

            thirdLineTextTab1 = preferences.getQueueSongsThirdLineText(1);
            thirdLineTextTab2 = preferences.getQueueSongsThirdLineText(2);
            thirdLineTextTab3 = preferences.getQueueSongsThirdLineText(3);
            thirdLineTextTab4 = preferences.getQueueSongsThirdLineText(4);

            // Stored line counts per page. The max-lines dialog later reads them again from
            // preferences instead of from these fields.
            maxLinesTab1 = preferences.getQueueSongsMaxLines(1);
            maxLinesTab2 = preferences.getQueueSongsMaxLines(2);
            maxLinesTab3 = preferences.getQueueSongsMaxLines(3);
            maxLinesTab4 = preferences.getQueueSongsMaxLines(4);

            // Loaded for all four pages, and the checkboxes of all four pages are synced below.
            showIndexTab1 = preferences.isQueueSongsShowIndex(1);
            showIndexTab2 = preferences.isQueueSongsShowIndex(2);
            showIndexTab3 = preferences.isQueueSongsShowIndex(3);
            showIndexTab4 = preferences.isQueueSongsShowIndex(4);

            // Loaded for all four pages, but only pages 1 and 2 have their checkbox synced below.
            showImageTab1 = preferences.isQueueSongsShowImage(1);
            showImageTab2 = preferences.isQueueSongsShowImage(2);
            showImageTab3 = preferences.isQueueSongsShowImage(3);
            showImageTab4 = preferences.isQueueSongsShowImage(4);

            imageClickableTab1 = preferences.isQueueSongsImageClickable(1);
            imageClickableTab2 = preferences.isQueueSongsImageClickable(2);
            imageClickableTab3 = preferences.isQueueSongsImageClickable(3);
            imageClickableTab4 = preferences.isQueueSongsImageClickable(4);

            extendedTitleTab1 = preferences.isQueueSongsExtendedTitle(1);
            extendedTitleTab2 = preferences.isQueueSongsExtendedTitle(2);
            extendedTitleTab3 = preferences.isQueueSongsExtendedTitle(3);
            extendedTitleTab4 = preferences.isQueueSongsExtendedTitle(4);
            //--------------------------------------------------------------------

            //--------------------------------------------------------------------
            CheckBox showIndexCheckBox = listPageLayout1.findViewById(R.id.show_index_checkbox);
            // The lookup searches the detached page layout, so it works before the page is
            // attached to the pager. An id missing from a layout gives null, and the
            // NullPointerException ends the rest of this block.
            showIndexCheckBox.setChecked(showIndexTab1);
            //--------------------------------------------------------------------
            CheckBox showIndexCheckBox2 = listPageLayout2.findViewById(R.id.show_index_checkbox);
            showIndexCheckBox2.setChecked(showIndexTab2);
            //--------------------------------------------------------------------
            CheckBox showIndexCheckBox3 = listPageLayout3.findViewById(R.id.show_index_checkbox);
            showIndexCheckBox3.setChecked(showIndexTab3);
            //--------------------------------------------------------------------
            CheckBox showIndexCheckBox4 = listPageLayout4.findViewById(R.id.show_index_checkbox);
            showIndexCheckBox4.setChecked(showIndexTab4);
            //--------------------------------------------------------------------

            //--------------------------------------------------------------------
            CheckBox showImageCheckBox2 = listPageLayout2.findViewById(R.id.show_image_checkbox);
            // Only the layouts of pages 1 and 2 are updated here.
            showImageCheckBox2.setChecked(showImageTab2);
            //--------------------------------------------------------------------
            CheckBox showImageCheckBox3 = listPageLayout3.findViewById(R.id.show_image_checkbox);
            showImageCheckBox3.setChecked(showImageTab3);
            //--------------------------------------------------------------------

            //--------------------------------------------------------------------
            CheckBox imageClickableCheckBox2 = listPageLayout2.findViewById(R.id.image_clickable_checkbox);
            // Clickable-image checkboxes are synced for pages 1 and 2.
            imageClickableCheckBox2.setChecked(imageClickableTab2);
            //--------------------------------------------------------------------
            CheckBox imageClickableCheckBox3 = listPageLayout3.findViewById(R.id.image_clickable_checkbox);
            imageClickableCheckBox3.setChecked(imageClickableTab3);
            //--------------------------------------------------------------------

            //--------------------------------------------------------------------
            CheckBox extendedTitleCheckBox2 = listPageLayout2.findViewById(R.id.extended_title_checkbox);
            // Extended-title checkboxes are synced for pages 1, 2 and 3.
            extendedTitleCheckBox2.setChecked(extendedTitleTab2);
            //--------------------------------------------------------------------
            CheckBox extendedTitleCheckBox3 = listPageLayout3.findViewById(R.id.extended_title_checkbox);
            extendedTitleCheckBox3.setChecked(extendedTitleTab3);
            //--------------------------------------------------------------------
            CheckBox extendedTitleCheckBox4 = listPageLayout4.findViewById(R.id.extended_title_checkbox);
            // Last sync step. Any exception earlier in the block skips this and every later step.
            extendedTitleCheckBox4.setChecked(extendedTitleTab4);
            //--------------------------------------------------------------------

        } catch (Exception e) {}
        //--------------------------------------------------------------------
        //Init view pager.
        pagerAdapter = new SettingsPagerAdapter(4, new String[]{
                getString(R.string.small_list),
                getString(R.string.medium_list),
                getString(R.string.large_list),
                getString(R.string.medium_grid),
        });
        // A new adapter is set, and a new page-change listener added, each time this method runs,
        // which happens on each MainService connection. The four labels are passed in pager order.
        viewPager.setAdapter(pagerAdapter);
        //--------------------------------------------------------------------
        //Events.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int arg0) {

            }
            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {

            }
            @Override
            public void onPageSelected(int position) {
                // The tab header is restyled only here, when the pager reports a newly selected
                // page.
                updateTabColors();
            }
        });

        try {
            // With four pages, a limit of four keeps every page attached. The single inflated
            // layout of each page is then never removed and added again while swiping.
            viewPager.setOffscreenPageLimit(4);//cache
        } catch (Exception ignored) {}
        //--------------------------------------------------------------------
    }
    //------------------------------------------------------------------------------------------------------------------------
    @Override
    public void onStart() {
        // Adds nothing to the base behaviour.
        super.onStart();
    }
    //------------------------------------------------------------------------------------------------------------------------
    @Override
    public void onStop() {
        super.onStop();
    }
    //------------------------------------------------------------------------------------------------------------------------
    @Override
    protected void onNewIntent(Intent intent) {
        try {
            // Replaces the stored intent, so later getIntent calls return the newest one.
            setIntent(intent);
        } catch( Exception e ) { }
        super.onNewIntent(intent);
    }
    //------------------------------------------------------------------------------------------------------------------------
    @Override
    public void onPause() { super.onPause(); }
    //------------------------------------------------------------------------------------------------------------------------
    public void backButtonClicked(View view) {
        // Refreshes the notification before closing. If mainService is null or the call fails, the
        // exception is ignored and finish still runs.
        try {
            mainService.refreshNotification();
        } catch (Exception e) {}
        finish();
    }
    //---------------------------------------------------------------------
    public void extendedTitleClicked(View view){
        // Toggles the cached flag of the current page, saves it under index page + 1, then sets
        // the checkbox from the flag. The checkbox therefore ends up matching the saved value,
        // whatever state the click left it in. Example: on page 2 with the flag false, the flag
        // becomes true and is saved as index 3.
        try {
            if(viewPager.getCurrentItem() == 0){
                extendedTitleTab1 = !extendedTitleTab1;
                //---------------------------------------------------------------------
                preferences.setQueueSongsExtendedTitle(1, extendedTitleTab1);
                //---------------------------------------------------------------------
                CheckBox extendedTitleCheckBox = listPageLayout1.findViewById(R.id.extended_title_checkbox);
                // The page 0 layout is searched for an extended_title_checkbox here, although
                // refreshSettingsViews never syncs page 0's extended-title checkbox.
                extendedTitleCheckBox.setChecked(extendedTitleTab1);
                //---------------------------------------------------------------------
            }else if(viewPager.getCurrentItem() == 1){
                extendedTitleTab2 = !extendedTitleTab2;
                //---------------------------------------------------------------------
                preferences.setQueueSongsExtendedTitle(2, extendedTitleTab2);
                //---------------------------------------------------------------------
                CheckBox extendedTitleCheckBox2 = listPageLayout2.findViewById(R.id.extended_title_checkbox);
                extendedTitleCheckBox2.setChecked(extendedTitleTab2);
                //---------------------------------------------------------------------
            }else if(viewPager.getCurrentItem() == 2){
                extendedTitleTab3 = !extendedTitleTab3;
                //---------------------------------------------------------------------
                preferences.setQueueSongsExtendedTitle(3, extendedTitleTab3);
                //---------------------------------------------------------------------
                CheckBox extendedTitleCheckBox3 = listPageLayout3.findViewById(R.id.extended_title_checkbox);
                extendedTitleCheckBox3.setChecked(extendedTitleTab3);
                //---------------------------------------------------------------------
            }else if(viewPager.getCurrentItem() == 3){
                extendedTitleTab4 = !extendedTitleTab4;
                //---------------------------------------------------------------------
                preferences.setQueueSongsExtendedTitle(4, extendedTitleTab4);
                //---------------------------------------------------------------------
                CheckBox extendedTitleCheckBox4 = listPageLayout4.findViewById(R.id.extended_title_checkbox);
                extendedTitleCheckBox4.setChecked(extendedTitleTab4);
                //---------------------------------------------------------------------
            }
        }catch (Exception e){}
    }
    //---------------------------------------------------------------------
    public void tabLayoutClicked(View view){
        // Maps the four header tab ids to pages 0 to 3. Any other view id does nothing. Changing
        // the page fires onPageSelected, which restyles the tabs.
        try {
            if(view.getId() == R.id.tab_item_1){
                viewPager.setCurrentItem(0);
            }else if(view.getId() == R.id.tab_item_2){
                viewPager.setCurrentItem(1);
            }else if(view.getId() == R.id.tab_item_3){
                viewPager.setCurrentItem(2);
            }else if(view.getId() == R.id.tab_item_4){
                viewPager.setCurrentItem(3);
            }
        }catch (Exception e){}
    }
    //---------------------------------------------------------------------
    public void updateTabColors(){
        // Restyles the four header tabs from the current page. The selected tab gets the selected
        // text color and background z_view_bk21, and the other three get the normal color and
        // z_view_bk22.
        try {
            // The tabs are looked up in the activity layout, not in the page layouts.
            TextView textView1 = findViewById(R.id.tab_item_1);
            TextView textView2 = findViewById(R.id.tab_item_2);
            TextView textView3 = findViewById(R.id.tab_item_3);
            TextView textView4 = findViewById(R.id.tab_item_4);
            if(viewPager.getCurrentItem() == 0){
                textView1.setTextColor(getColor(R.color.tabLayoutSelectedTxtColor));
                textView2.setTextColor(getColor(R.color.tabLayoutTxtColor));
                textView3.setTextColor(getColor(R.color.tabLayoutTxtColor));
                textView4.setTextColor(getColor(R.color.tabLayoutTxtColor));
                textView1.setBackgroundResource(R.drawable.z_view_bk21);
                textView2.setBackgroundResource(R.drawable.z_view_bk22);
                textView3.setBackgroundResource(R.drawable.z_view_bk22);
                textView4.setBackgroundResource(R.drawable.z_view_bk22);
                // Passes the selected tab to its parent as the focused child, which a scrolling
                // parent can use to move it into view.
                textView1.getParent().requestChildFocus(textView1,textView1);
            }else if(viewPager.getCurrentItem() == 1){
                textView1.setTextColor(getColor(R.color.tabLayoutTxtColor));
                textView2.setTextColor(getColor(R.color.tabLayoutSelectedTxtColor));
                textView3.setTextColor(getColor(R.color.tabLayoutTxtColor));
                textView4.setTextColor(getColor(R.color.tabLayoutTxtColor));
                textView1.setBackgroundResource(R.drawable.z_view_bk22);
                textView2.setBackgroundResource(R.drawable.z_view_bk21);
                textView3.setBackgroundResource(R.drawable.z_view_bk22);
                textView4.setBackgroundResource(R.drawable.z_view_bk22);
                textView2.getParent().requestChildFocus(textView2,textView2);
            }else if(viewPager.getCurrentItem() == 2){
                textView1.setTextColor(getColor(R.color.tabLayoutTxtColor));
                textView2.setTextColor(getColor(R.color.tabLayoutTxtColor));
                textView3.setTextColor(getColor(R.color.tabLayoutSelectedTxtColor));
                textView4.setTextColor(getColor(R.color.tabLayoutTxtColor));
                textView1.setBackgroundResource(R.drawable.z_view_bk22);
                textView2.setBackgroundResource(R.drawable.z_view_bk22);
                textView3.setBackgroundResource(R.drawable.z_view_bk21);
                textView4.setBackgroundResource(R.drawable.z_view_bk22);
                textView3.getParent().requestChildFocus(textView3,textView3);
            }else if(viewPager.getCurrentItem() == 3){
                textView1.setTextColor(getColor(R.color.tabLayoutTxtColor));
                textView2.setTextColor(getColor(R.color.tabLayoutTxtColor));
                textView3.setTextColor(getColor(R.color.tabLayoutTxtColor));
                textView4.setTextColor(getColor(R.color.tabLayoutSelectedTxtColor));
                textView1.setBackgroundResource(R.drawable.z_view_bk22);
                textView2.setBackgroundResource(R.drawable.z_view_bk22);
                textView3.setBackgroundResource(R.drawable.z_view_bk22);
                textView4.setBackgroundResource(R.drawable.z_view_bk21);
                textView4.getParent().requestChildFocus(textView4,textView4);
            }
        }catch (Exception e){}
    }
    //------------------------------------------------------------------------------------------------------------------------
    //First line text -------------------------------------------------------------------------------------------------------------------
    public void firstLineTextClicked(View view){
        // Builds a new dialog on each click. The radio buttons sit at even child positions of the
        // group: child 0 is "title" and child 2 is "filename".
        try {
            LinearLayout linearLayout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.chooser_songs_list_first_line_text, null);
            RadioGroup radioGroup = linearLayout.findViewById(R.id.radio_group);

            // The current value is read from preferences. A value that matches neither option
            // leaves nothing checked. If preferences is null, this throws, the outer catch runs
            // and no dialog appears.
            if(getFirstLineText().equals("title")){
                ((RadioButton) radioGroup.getChildAt(0)).setChecked(true);
            }else if(getFirstLineText().equals("filename")){
                ((RadioButton) radioGroup.getChildAt(2)).setChecked(true);
            }

            // The listener is attached after the preselection, so checking the stored option does
            // not save it again. Each later change is saved as soon as it is checked.
            radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup radioGroup, int radioId) {
                    try {
                        if(radioId == R.id.title){
                            setFirstLineText("title");
                        }
                        else if(radioId == R.id.file_name){
                            setFirstLineText("filename");
                        }
                    }catch (Exception ignored){}
                }
            });
            // The dialog cannot be cancelled by back or by an outside touch, so only the OK button
            // closes it. Choices are already saved by then.
            androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(this);
            builder.setView(linearLayout);
            builder.setCancelable(false);
            builder.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    // Only closes the dialog. Nothing is saved here.
                    dialog.cancel();
                }
            });
            // show creates and displays the dialog in one call. The Builder is not kept.
            builder.show();
        }catch (Exception e){}
    }
    /**
     * Saves the first-line choice for the page shown and caches it in firstLineTextTab1 to
     * firstLineTextTab4 for pages 0 to 3.
     */
    public void setFirstLineText(String value){
        try {
            // The current page picks the field and the one-based index. A page outside 0 to 3
            // writes nothing.
            if(viewPager.getCurrentItem() == 0){
                firstLineTextTab1 = value;
                preferences.setQueueSongsFirstLineText(1, firstLineTextTab1);
            }else if(viewPager.getCurrentItem() == 1){
                firstLineTextTab2 = value;
                preferences.setQueueSongsFirstLineText(2, firstLineTextTab2);
            }else if(viewPager.getCurrentItem() == 2){
                firstLineTextTab3 = value;
                preferences.setQueueSongsFirstLineText(3, firstLineTextTab3);
            }else if(viewPager.getCurrentItem() == 3){
                firstLineTextTab4 = value;
                preferences.setQueueSongsFirstLineText(4, firstLineTextTab4);
            }
        }catch (Exception e){}
    }
    /**
     * Reads the stored value of the current page rather than the cached field. Any page outside 0
     * to 3 gives "", which matches no radio option.
     */
    public String getFirstLineText(){
        if(viewPager.getCurrentItem() == 0){
            return preferences.getQueueSongsFirstLineText(1);
        }
        else if(viewPager.getCurrentItem() == 1){
            return preferences.getQueueSongsFirstLineText(2);
        }
        else if(viewPager.getCurrentItem() == 2){
            return preferences.getQueueSongsFirstLineText(3);
        }
        else if(viewPager.getCurrentItem() == 3){
            return preferences.getQueueSongsFirstLineText(4);
        }
        return "";
    }

    //Second line text -------------------------------------------------------------------------------------------------------------------
    public void secondLineTextClicked(View view){
        // Six options at even positions 0 to 10: title, filename, artist, composer, album-artist
        // and album.
        try {
            LinearLayout linearLayout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.chooser_songs_list_second_line_text, null);
            RadioGroup radioGroup = linearLayout.findViewById(R.id.radio_group);

            // getSecondLineText is called again for each comparison. Each call reads preferences
            // once more.
            if(getSecondLineText().equals("title")){
                ((RadioButton) radioGroup.getChildAt(0)).setChecked(true);
            }else if(getSecondLineText().equals("filename")){
                ((RadioButton) radioGroup.getChildAt(2)).setChecked(true);
            }else if(getSecondLineText().equals("artist")){
                ((RadioButton) radioGroup.getChildAt(4)).setChecked(true);
            }else if(getSecondLineText().equals("composer")){
                ((RadioButton) radioGroup.getChildAt(6)).setChecked(true);
            }else if(getSecondLineText().equals("album-artist")){
                ((RadioButton) radioGroup.getChildAt(8)).setChecked(true);
            }else if(getSecondLineText().equals("album")){
                ((RadioButton) radioGroup.getChildAt(10)).setChecked(true);
            }

            // The saved strings must match those compared above, for example "album-artist" with a
            // hyphen. Otherwise the next dialog would preselect nothing.
            radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup radioGroup, int radioId) {
                    try {
                        if(radioId == R.id.title){
                            setSecondLineText("title");
                        }
                        else if(radioId == R.id.file_name){
                            setSecondLineText("filename");
                        }
                        else if(radioId == R.id.artist){
                            setSecondLineText("artist");
                        }
                        else if(radioId == R.id.composer){
                            setSecondLineText("composer");
                        }
                        else if(radioId == R.id.album_artist){
                            setSecondLineText("album-artist");
                        }
                        else if(radioId == R.id.album){
                            setSecondLineText("album");
                        }
                    }catch (Exception ignored){}
                }
            });
            // Closed only by OK, as in the other chooser dialogs.
            androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(this);
            builder.setView(linearLayout);
            builder.setCancelable(false);
            builder.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    dialog.cancel();
                }
            });
            builder.show();
        }catch (Exception e){}
    }
    /**
     * Caches per page in secondLineTextTab1 to secondLineTextTab4 for pages 0 to 3.
     */
    public void setSecondLineText(String value){
        // The current page picks the cached field and the index, 1 to 4.
        try {
            if(viewPager.getCurrentItem() == 0){
                secondLineTextTab1 = value;
                preferences.setQueueSongsSecondLineText(1, secondLineTextTab1);
            }else if(viewPager.getCurrentItem() == 1){
                secondLineTextTab2 = value;
                preferences.setQueueSongsSecondLineText(2, secondLineTextTab2);
            }else if(viewPager.getCurrentItem() == 2){
                secondLineTextTab3 = value;
                preferences.setQueueSongsSecondLineText(3, secondLineTextTab3);
            }else if(viewPager.getCurrentItem() == 3){
                secondLineTextTab4 = value;
                preferences.setQueueSongsSecondLineText(4, secondLineTextTab4);
            }
        }catch (Exception e){}
    }
    /**
     * Returns "" for any page outside 0 to 3.
     */
    public String getSecondLineText(){
        if(viewPager.getCurrentItem() == 0){
            return preferences.getQueueSongsSecondLineText(1);
        }
        else if(viewPager.getCurrentItem() == 1){
            return preferences.getQueueSongsSecondLineText(2);
        }
        else if(viewPager.getCurrentItem() == 2){
            return preferences.getQueueSongsSecondLineText(3);
        }
        else if(viewPager.getCurrentItem() == 3){
            return preferences.getQueueSongsSecondLineText(4);
        }
        return "";
    }

    //Max lines -------------------------------------------------------------------------------------------------------------------
    public void maxLinesClicked(View view){
        // Shows the line-count chooser. The options offered depend on the page, and a change is
        // saved as soon as it is checked.
        try {
            LinearLayout linearLayout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.chooser_max_lines_three, null);
            RadioGroup radioGroup = linearLayout.findViewById(R.id.radio_group);
            try{
                // Buttons sit at even positions: "one" at 0, "two" at 2, "three" at 4. Page 0
                // hides children 2 and 3 and so offers one line. Pages 1 and 3 hide children 4 and
                // 5 and so offer one or two. Page 2 offers all three.
                radioGroup.getChildAt(2).setVisibility(viewPager.getCurrentItem() == 0 ? View.GONE : View.VISIBLE);
                radioGroup.getChildAt(3).setVisibility(viewPager.getCurrentItem() == 0 ? View.GONE : View.VISIBLE);
                radioGroup.getChildAt(4).setVisibility(viewPager.getCurrentItem() == 2 ? View.VISIBLE : View.GONE);
                radioGroup.getChildAt(5).setVisibility(viewPager.getCurrentItem() == 2 ? View.VISIBLE : View.GONE);
            }catch (Exception e){}
            // The button index is (lines - 1) * 2. Example: page 2 with 3 stored gives child 4,
            // "three". If getMaxLines returns 0, the index is -2, getChildAt returns null, and
            // setChecked throws into the inner catch.
            try {
                ((RadioButton) radioGroup.getChildAt((getMaxLines() - 1) * 2)).setChecked(true);
            }catch (Exception ignored){}

            radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup radioGroup, int radioId) {
                    try {
                        // Each option id maps to a line count of 1, 2 or 3.
                        if(radioId == R.id.one){
                            setMaxLines(1);
                        }else if(radioId == R.id.two){
                            setMaxLines(2);
                        }else if(radioId == R.id.three){
                            setMaxLines(3);
                        }
                    }catch (Exception ignored){}
                }
            });
            // Closed only by OK, so the dialog cannot be dismissed by back.
            androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(this);
            builder.setView(linearLayout);
            builder.setCancelable(false);
            builder.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    dialog.cancel();
                }
            });
            builder.show();
        }catch (Exception e){}
    }
    /**
     * Caches the count for the current page and saves it under index page + 1. Pages outside 0 to
     * 3 write nothing.
     */
    public void setMaxLines(int value){
        try {
            if(viewPager.getCurrentItem() == 0){
                maxLinesTab1 = value;
                preferences.setQueueSongsMaxLines(1, maxLinesTab1);
            }else if(viewPager.getCurrentItem() == 1){
                maxLinesTab2 = value;
                preferences.setQueueSongsMaxLines(2, maxLinesTab2);
            }else if(viewPager.getCurrentItem() == 2){
                maxLinesTab3 = value;
                preferences.setQueueSongsMaxLines(3, maxLinesTab3);
            }else if(viewPager.getCurrentItem() == 3){
                maxLinesTab4 = value;
                preferences.setQueueSongsMaxLines(4, maxLinesTab4);
            }
        }catch (Exception e){}
    }
    /**
     * Returns 0 for any page outside 0 to 3, which maxLinesClicked turns into the missing child
     * -2.
     */
    public int getMaxLines(){
        if(viewPager.getCurrentItem() == 0){
            return preferences.getQueueSongsMaxLines(1);
        }
        else if(viewPager.getCurrentItem() == 1){
            return preferences.getQueueSongsMaxLines(2);
        }
        else if(viewPager.getCurrentItem() == 2){
            return preferences.getQueueSongsMaxLines(3);
        }
        else if(viewPager.getCurrentItem() == 3){
            return preferences.getQueueSongsMaxLines(4);
        }
        return 0;
    }

    //Third line text -------------------------------------------------------------------------------------------------------------------
    public void thirdLineTextClicked(View view){
        // Nine options at even positions 0 to 16, in the order compared below, from "filename" to
        // "extension_duration_year".
        try {
            LinearLayout linearLayout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.chooser_songs_list_third_line_text, null);
            RadioGroup radioGroup = linearLayout.findViewById(R.id.radio_group);

            // A stored value matching none of the nine options leaves nothing checked.
            if(getThirdLineText().equals("filename")){
                ((RadioButton) radioGroup.getChildAt(0)).setChecked(true);
            }else if(getThirdLineText().equals("artist")){
                ((RadioButton) radioGroup.getChildAt(2)).setChecked(true);
            }else if(getThirdLineText().equals("composer")){
                ((RadioButton) radioGroup.getChildAt(4)).setChecked(true);
            }else if(getThirdLineText().equals("album-artist")){
                ((RadioButton) radioGroup.getChildAt(6)).setChecked(true);
            }else if(getThirdLineText().equals("album")){
                ((RadioButton) radioGroup.getChildAt(8)).setChecked(true);
            }else if(getThirdLineText().equals("genre")){
                ((RadioButton) radioGroup.getChildAt(10)).setChecked(true);
            }else if(getThirdLineText().equals("duration_year")){
                ((RadioButton) radioGroup.getChildAt(12)).setChecked(true);
            }else if(getThirdLineText().equals("extension_duration")){
                ((RadioButton) radioGroup.getChildAt(14)).setChecked(true);
            }else if(getThirdLineText().equals("extension_duration_year")){
                ((RadioButton) radioGroup.getChildAt(16)).setChecked(true);
            }

            // Saves immediately, using the same strings as the preselection, for example
            // "duration_year" with an underscore.
            radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup radioGroup, int radioId) {
                    try {
                        if(radioId == R.id.file_name){
                            setThirdLineText("filename");
                        }
                        else if(radioId == R.id.artist){
                            setThirdLineText("artist");
                        }
                        else if(radioId == R.id.composer){
                            setThirdLineText("composer");
                        }
                        else if(radioId == R.id.album_artist){
                            setThirdLineText("album-artist");
                        }
                        else if(radioId == R.id.album){
                            setThirdLineText("album");
                        }
                        else if(radioId == R.id.genre){
                            setThirdLineText("genre");
                        }
                        else if(radioId == R.id.duration_year){
                            setThirdLineText("duration_year");
                        }
                        else if(radioId == R.id.extension_duration){
                            setThirdLineText("extension_duration");
                        }
                        else if(radioId == R.id.extension_duration_year){
                            setThirdLineText("extension_duration_year");
                        }
                    }catch (Exception ignored){}
                }
            });
            // Closed only by OK.
            androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(this);
            builder.setView(linearLayout);
            builder.setCancelable(false);
            builder.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    dialog.cancel();
                }
            });
            builder.show();
        }catch (Exception e){}
    }
    /**
     * Caches per page in thirdLineTextTab1 to thirdLineTextTab4 for pages 0 to 3.
     */
    public void setThirdLineText(String value){
        // The current page picks the cached field and the index, 1 to 4.
        try {
            if(viewPager.getCurrentItem() == 0){
                thirdLineTextTab1 = value;
                preferences.setQueueSongsThirdLineText(1, thirdLineTextTab1);
            }else if(viewPager.getCurrentItem() == 1){
                thirdLineTextTab2 = value;
                preferences.setQueueSongsThirdLineText(2, thirdLineTextTab2);
            }else if(viewPager.getCurrentItem() == 2){
                thirdLineTextTab3 = value;
                preferences.setQueueSongsThirdLineText(3, thirdLineTextTab3);
            }else if(viewPager.getCurrentItem() == 3){
                thirdLineTextTab4 = value;
                preferences.setQueueSongsThirdLineText(4, thirdLineTextTab4);
            }
        }catch (Exception e){}
    }
    /**
     * Returns "" for any page outside 0 to 3.
     */
    public String getThirdLineText(){
        if(viewPager.getCurrentItem() == 0){
            return preferences.getQueueSongsThirdLineText(1);
        }
        else if(viewPager.getCurrentItem() == 1){
            return preferences.getQueueSongsThirdLineText(2);
        }
        else if(viewPager.getCurrentItem() == 2){
            return preferences.getQueueSongsThirdLineText(3);
        }
        else if(viewPager.getCurrentItem() == 3){
            return preferences.getQueueSongsThirdLineText(4);
        }
        return "";
    }

    //------------------------------------------------------------------------------------------------------------------------
    public void showIndexClicked(View view) {
        // Toggles the current page's flag, saves it, then sets that page's checkbox from the flag.
        // The value is saved before the checkbox lookup, so a failed lookup still leaves the new
        // value stored.
        try{
            if(viewPager.getCurrentItem() == 0){
                showIndexTab1 = !showIndexTab1;
                //---------------------------------------------------------------------
                preferences.setQueueSongsShowIndex(1, showIndexTab1);
                //---------------------------------------------------------------------
                CheckBox showIndexCheckBox = listPageLayout1.findViewById(R.id.show_index_checkbox);
                showIndexCheckBox.setChecked(showIndexTab1);
                //---------------------------------------------------------------------
            }else if(viewPager.getCurrentItem() == 1){
                showIndexTab2 = !showIndexTab2;
                //---------------------------------------------------------------------
                preferences.setQueueSongsShowIndex(2, showIndexTab2);
                //---------------------------------------------------------------------
                CheckBox showIndexCheckBox2 = listPageLayout2.findViewById(R.id.show_index_checkbox);
                showIndexCheckBox2.setChecked(showIndexTab2);
                //---------------------------------------------------------------------
            }else if(viewPager.getCurrentItem() == 2){
                showIndexTab3 = !showIndexTab3;
                //---------------------------------------------------------------------
                preferences.setQueueSongsShowIndex(3, showIndexTab3);
                //---------------------------------------------------------------------
                CheckBox showIndexCheckBox3 = listPageLayout3.findViewById(R.id.show_index_checkbox);
                showIndexCheckBox3.setChecked(showIndexTab3);
                //---------------------------------------------------------------------
            }else if(viewPager.getCurrentItem() == 3){
                showIndexTab4 = !showIndexTab4;
                //---------------------------------------------------------------------
                preferences.setQueueSongsShowIndex(4, showIndexTab4);
                //---------------------------------------------------------------------
                CheckBox showIndexCheckBox4 = listPageLayout4.findViewById(R.id.show_index_checkbox);
                showIndexCheckBox4.setChecked(showIndexTab4);
                //---------------------------------------------------------------------
            }
        }catch (Exception e){}
    }

    //------------------------------------------------------------------------------------------------------------------------
    public void showImageClicked(View view) {
        // Same toggle, save and sync order as showIndexClicked. refreshSettingsViews syncs the
        // show-image checkbox only on pages 1 and 2, but here any page can be toggled.
        try{
            if(viewPager.getCurrentItem() == 0){
                showImageTab1 = !showImageTab1;
                //---------------------------------------------------------------------
                preferences.setQueueSongsShowImage(1, showImageTab1);
                //---------------------------------------------------------------------
                CheckBox showImageCheckBox = listPageLayout1.findViewById(R.id.show_image_checkbox);
                showImageCheckBox.setChecked(showImageTab1);
                //---------------------------------------------------------------------
            }else if(viewPager.getCurrentItem() == 1){
                showImageTab2 = !showImageTab2;
                //---------------------------------------------------------------------
                preferences.setQueueSongsShowImage(2, showImageTab2);
                //---------------------------------------------------------------------
                CheckBox showImageCheckBox2 = listPageLayout2.findViewById(R.id.show_image_checkbox);
                showImageCheckBox2.setChecked(showImageTab2);
                //---------------------------------------------------------------------
            }else if(viewPager.getCurrentItem() == 2){
                showImageTab3 = !showImageTab3;
                //---------------------------------------------------------------------
                preferences.setQueueSongsShowImage(3, showImageTab3);
                //---------------------------------------------------------------------
                CheckBox showImageCheckBox3 = listPageLayout3.findViewById(R.id.show_image_checkbox);
                showImageCheckBox3.setChecked(showImageTab3);
                //---------------------------------------------------------------------
            }else if(viewPager.getCurrentItem() == 3){
                showImageTab4 = !showImageTab4;
                //---------------------------------------------------------------------
                preferences.setQueueSongsShowImage(4, showImageTab4);
                //---------------------------------------------------------------------
                CheckBox showImageCheckBox4 = listPageLayout4.findViewById(R.id.show_image_checkbox);
                showImageCheckBox4.setChecked(showImageTab4);
                //---------------------------------------------------------------------
            }
        }catch (Exception e){}
    }

    //------------------------------------------------------------------------------------------------------------------------
    public void imageClickableClicked(View view) {
        // Same toggle, save and sync order as the other checkbox handlers. The stored value is
        // inverted from the cached flag, not read from the checkbox.
        try{
            if(viewPager.getCurrentItem() == 0){
                imageClickableTab1 = !imageClickableTab1;
                //---------------------------------------------------------------------
                preferences.setQueueSongsImageClickable(1, imageClickableTab1);
                //---------------------------------------------------------------------
                CheckBox imageClickableCheckBox = listPageLayout1.findViewById(R.id.image_clickable_checkbox);
                imageClickableCheckBox.setChecked(imageClickableTab1);
                //---------------------------------------------------------------------
            }else if(viewPager.getCurrentItem() == 1){
                imageClickableTab2 = !imageClickableTab2;
                //---------------------------------------------------------------------
                preferences.setQueueSongsImageClickable(2, imageClickableTab2);
                //---------------------------------------------------------------------
                CheckBox imageClickableCheckBox2 = listPageLayout2.findViewById(R.id.image_clickable_checkbox);
                imageClickableCheckBox2.setChecked(imageClickableTab2);
                //---------------------------------------------------------------------
            }else if(viewPager.getCurrentItem() == 2){
                imageClickableTab3 = !imageClickableTab3;
                //---------------------------------------------------------------------
                preferences.setQueueSongsImageClickable(3, imageClickableTab3);
                //---------------------------------------------------------------------
                CheckBox imageClickableCheckBox3 = listPageLayout3.findViewById(R.id.image_clickable_checkbox);
                imageClickableCheckBox3.setChecked(imageClickableTab3);
                //---------------------------------------------------------------------
            }else if(viewPager.getCurrentItem() == 3){
                imageClickableTab4 = !imageClickableTab4;
                //---------------------------------------------------------------------
                preferences.setQueueSongsImageClickable(4, imageClickableTab4);
                //---------------------------------------------------------------------
                CheckBox imageClickableCheckBox4 = listPageLayout4.findViewById(R.id.image_clickable_checkbox);
                imageClickableCheckBox4.setChecked(imageClickableTab4);
                //---------------------------------------------------------------------
            }
        }catch (Exception e){}
    }

    //------------------------------------------------------------------------------------------------------------------------
    //adapter.....
    public class SettingsPagerAdapter extends PagerAdapter {
        /**
         * Fixed at four by refreshSettingsViews, which keeps positions in the 0 to 3 range that
         * getPageView handles.
         */
        int count;
        /**
         * Tab labels in page order, kept with the count.
         */
        String[] labels;
        /**
         * Takes the page count and the labels, which refreshSettingsViews supplies.
         */
        public SettingsPagerAdapter(int count, String[] labels){
            super();
            this.count = count;
            this.labels = labels;
        }

        // Removes the page view from the pager
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            ((ViewPager) container).removeView((View) object);
        }

        /**
         * The pager asks for positions from 0 to count - 1.
         */
        @Override
        public int getCount() {
            return count;
        }

        /**
         * instantiateItem returns the page view itself as its key, so a plain identity check is
         * enough.
         */
        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        /**
         * Adds the shared page layout to the pager at child index 0 and returns it as its own key.
         */
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // A position above 3 would give null here, and addView would then throw.
            View view = getPageView(position);
            ((ViewPager) container).addView(view, 0);

            return view;
        }
        //------------------------------------------------------------------------------------------------------------------------
        public View getPageView(int position){

            // Each position returns the one layout inflated in onCreate, so the views the pager
            // shows are the same ones that the click handlers update.
            if(position==0){
                return listPageLayout1;
            }
            else if(position==1){
                return listPageLayout2;
            }
            else if(position==2){
                return listPageLayout3;
            }
            else if(position==3){
                return listPageLayout4;
            }
            return null;
        }

    }

    //------------------------------------------------------------------------------------------------------------------------
    @Override
    public void onBackPressed() {
        // Refreshes the notification before the normal back handling. A null mainService is
        // ignored, so the screen still closes.
        try {
            mainService.refreshNotification();
        } catch (Exception e) {}
        super.onBackPressed();
    }

    @Override
    public void onRepeatChanged(boolean repeat) {
        // Any repeat change reported by MainService closes this screen. The other PlaylistListener
        // methods do nothing here.
        finish();
    }

    @Override
    public void onLoopChanged(boolean loop) { }

    @Override
    public void onSortChanged(String sort) { }

    @Override
    public void onShuffleChanged(boolean shuffle) { }
    //------------------------------------------------------------------------------------------------------------------------
    //----------------------------------------------------------------------------------------------------------------
    //Declaring connection to the main service.
    ServiceConnection mainServiceConnection = new ServiceConnection(){
        // Runs after the binding started by preferencesServiceConnection, so the preferences
        // service is normally set by now.
        @Override
        public void onServiceConnected(ComponentName className,
                                       IBinder service) {
            //========================================================================
            try{
                //get service.
                MainService.LocalBinder binder = (MainService.LocalBinder) service;
                // If the cast or getService fails, mainService stays null and the flag stays
                // false. The page refresh below still runs, because it is outside this try.
                mainService = binder.getService();
                //==========
                mainServiceBound2 = true;
                // Set only after the flag, so onDestroy removes this listener only when it was
                // added.
                mainService.addListener(ActivitySettingsListsQueueSongs.this);
            }
            catch (Exception e){}
            //========================================================================
            refreshSettingsViews();
            //========================================================================
            try{
                // getQueueSongsListType() is used as a one-based page number: 1 opens page 0 and 4 opens
                // page 3. Any exception here, including a null mainService, leaves the pager on
                // its current page.
                viewPager.setCurrentItem(mainService.getQueueSongsListType() - 1);
            }
            catch(Exception e) {}
            //========================================================================
        }
        //------------------------------------------------------------------------------------------------------------------------
        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            // Only the flag is cleared. mainService keeps its reference, and onDestroy then skips
            // removing the listener but still unbinds the main service.
            mainServiceBound2 = false;
        }
    };
    /**
     * Connecting to PreferencesService is what starts MainService. That order makes preferences
     * available before refreshSettingsViews runs from the MainService connection.
     */
    ServiceConnection preferencesServiceConnection = new ServiceConnection(){
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            try {
                // If this cast fails, preferences stays null. MainService is still started and
                // bound below, and the refresh then finds no preferences.
                PreferencesService.LocalBinder preferencesBinder = (PreferencesService.LocalBinder) service;
                preferences = preferencesBinder.getService();
                preferencesServiceBound2 = true;
            } catch (Exception ignored) {}
            //--------------------------------------------------------------------------
            try{
                //Start the main service.
                mainServiceIntent = new Intent( getApplicationContext() , MainService.class );
                // Started in the foreground with the application context, then bound so that its
                // connection can fill the pages.
                startForegroundService(mainServiceIntent);
                //Bind to MainService.
                bindService( mainServiceIntent , mainServiceConnection , Context.BIND_AUTO_CREATE );
            }
            catch (Exception ignored){}
            //--------------------------------------------------------------------------
        }
        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            // Only the flag is cleared. preferences keeps its reference, and onDestroy still
            // unbinds this connection.
            preferencesServiceBound2 = false;
        }
    };
    //----------------------------------------------------------------------------------------------------------------

}
