/*
 * Settings screen for how album song rows look in four layouts: small list, medium list, large
 * list and medium grid. Each layout is a page of a ViewPager, with a row of tab labels above it.
 * Startup is a chain: onResume binds PreferencesService, its connection binds MainService, and
 * MainService's connection fills the pages and opens the page for the current list type. Every
 * edit acts on the page on screen, maps page 0..3 to layout key 1..4, and writes to
 * PreferencesService while updating a cached field. Theme, font, text size and language come from
 * the "my_settings" SharedPreferences and are rechecked on each resume.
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
import power.amp.musicplayer.pi.audioplayer.R;
import app.ui.BaseActivity;
import app.ui.MediaUtils;

public class ActivitySettingsListsAlbumSongs extends BaseActivity implements PlaylistListener{

    /**
     * Theme values as last read from SharedPreferences, each paired with a last* copy that holds
     * what the activity was styled with. refreshSettingsIfChanged compares the two sets to decide
     * whether to recreate. backgroundIndex is the value returned by MediaUtils.applyAutoTheme, and
     * it selects an entry of backgroundDrawables.
     */
    int theme=0,lastTheme=0,backgroundIndex=0,themeColorLight=0,lastThemeColorLight=0,themeColorDark=0,lastThemeColorDark=0;
    String language,lastLanguage;
    int appFont,lastAppFont,appTextSize,lastAppTextSize;
    boolean amoledInDayNight,lastAmoledInDayNight;
    /**
     * Day start and end are floats that default to 8.0 and 20.0 when never saved. They are passed
     * to applyAutoTheme along with the theme colors and the AMOLED flag.
     */
    float dayStartTime,lastDayStartTime,dayEndTime,lastDayEndTime;
    LinearLayout rootLayout,headerLayout;
    SharedPreferences sharedPreferences;
    /**
     * Page views, inflated once in onCreate without a parent and kept for the activity's life. The
     * pager adapter hands back these same instances, so the checkbox lookups in the toggle
     * handlers reach them whether or not a page is attached.
     */
    LinearLayout smallListLayout,mediumListLayout,largeListLayout,mediumGridLayout;
    ViewPager viewPager;
    LayoutInflater layoutInflater;
    TabPagerAdapter tabAdapter;
    /**
     * Per-layout caches, one field per page: SmallList is page 0 and key 1, MediumList page 1 and
     * key 2, LargeList page 2 and key 3, MediumGrid page 3 and key 4. initSettingsViews loads them
     * from PreferencesService, and the setters and toggles keep them equal to what they write.
     */
    String firstLineTextSmallList,firstLineTextMediumList,firstLineTextLargeList,firstLineTextMediumGrid;
    String secondLineTextSmallList,secondLineTextMediumList,secondLineTextLargeList,secondLineTextMediumGrid;
    String thirdLineTextSmallList,thirdLineTextMediumList,thirdLineTextLargeList,thirdLineTextMediumGrid;
    int maxLinesSmallList,maxLinesMediumList,maxLinesLargeList,maxLinesMediumGrid;
    /**
     * The toggle handlers flip these flags and save the result, so each flag must hold the saved
     * value before the first click. Otherwise the first click would write back the value already
     * stored.
     */
    boolean showIndexSmallList,showIndexMediumList,showIndexLargeList,showIndexMediumGrid;
    boolean showImageSmallList,showImageMediumList,showImageLargeList,showImageMediumGrid;
    boolean imageClickableSmallList,imageClickableMediumList,imageClickableLargeList,imageClickableMediumGrid;
    boolean extendedTitleSmallList,extendedTitleMediumList,extendedTitleLargeList,extendedTitleMediumGrid;
    MainService mainService;
    /**
     * Set only in MainService's connection callback. onResume uses it to decide whether to start
     * the binding chain, and onDestroy uses it to decide whether to remove the listener.
     */
    boolean mainServiceBound=false;
    Intent mainServiceIntent,preferencesServiceIntent;
    /**
     * Window backgrounds, indexed by backgroundIndex in applyWindowStyle. An index outside 0..2
     * throws there, and the exception is swallowed, so the window background is left unchanged.
     */
    int[] backgroundDrawables={R.drawable.z_bk_1,R.drawable.z_bk_2,R.drawable.z_bk_3};


    //MainService
    ServiceConnection mainServiceConnection = new ServiceConnection() {
        // Runs last in the binding chain, after PreferencesService has connected, and
        // initSettingsViews relies on that for every read. Registering as a listener lets
        // MainService's playlist callbacks reach this activity.
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            try {
                MainService.LocalBinder binder = (MainService.LocalBinder) service;
                mainService = binder.getService();
                mainServiceBound = true;
                mainService.addListener(ActivitySettingsListsAlbumSongs.this);
            } catch (Exception ignored){}

            // the settings views are filled once MainService is bound
            initSettingsViews();

            // The list type is taken as 1-based, so a list type of 3 opens page 2, the large list.
            // This runs after initSettingsViews because the pager adapter is only attached there.
            try{
                viewPager.setCurrentItem(mainService.getAlbumSongsListType()-1);
            }catch (Exception ignored){}
        }

        // Only the flag is cleared; mainService keeps its last reference.
        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            mainServiceBound = false;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Theme, locale, font and text size are applied before super.onCreate and setContentView,
        // so the views below are built with them. Each value read is also copied into its last*
        // field as the baseline that refreshSettingsIfChanged compares against.
        try {
            sharedPreferences = getApplicationContext().getSharedPreferences("my_settings", MODE_PRIVATE);
            language=sharedPreferences.getString("language","system");
            lastLanguage=language;

            appFont=sharedPreferences.getInt("app_font",0);
            lastAppFont=appFont;

            appTextSize=sharedPreferences.getInt("app_text_size",100);
            lastAppTextSize=appTextSize;

            theme=sharedPreferences.getInt("theme",0);
            lastTheme=theme;

            themeColorLight=sharedPreferences.getInt("theme_color_light",0);
            lastThemeColorLight=themeColorLight;

            themeColorDark=sharedPreferences.getInt("theme_color_dark",0);
            lastThemeColorDark=themeColorDark;

            dayStartTime=sharedPreferences.getFloat("day_start_time",8.0f);
            lastDayStartTime=dayStartTime;

            dayEndTime=sharedPreferences.getFloat("day_end_time",20.0f);
            lastDayEndTime=dayEndTime;

            amoledInDayNight=sharedPreferences.getBoolean("use_amoled_in_day_night_mode",false);
            lastAmoledInDayNight=amoledInDayNight;

            // The returned index is kept for applyWindowStyle, which runs from
            // refreshSettingsIfChanged on every resume.
            backgroundIndex=MediaUtils.applyAutoTheme(this,theme,dayStartTime,dayEndTime,themeColorLight,themeColorDark,amoledInDayNight);

            MediaUtils.setAppLocale(this,language);

            MediaUtils.applyFontStyle(this,appFont);

            MediaUtils.applyTextSizeStyle(this,appTextSize);
        }catch (Exception ignored){}
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings_lists_album_songs);

        rootLayout=findViewById(R.id.root);
        headerLayout=findViewById(R.id.header);

        layoutInflater=LayoutInflater.from(this);

        // All four page views are inflated here rather than by the adapter, so initSettingsViews
        // can set their checkboxes before the pager ever shows them.
        smallListLayout=(LinearLayout) layoutInflater.inflate(R.layout.layout_settings_list1_album_tracks,null);
        mediumListLayout=(LinearLayout) layoutInflater.inflate(R.layout.layout_settings_list2_album_tracks,null);
        largeListLayout=(LinearLayout) layoutInflater.inflate(R.layout.layout_settings_list3_album_tracks,null);
        mediumGridLayout=(LinearLayout) layoutInflater.inflate(R.layout.layout_settings_list4_album_tracks,null);
        // The adapter is attached later, in initSettingsViews, once both services are bound. Until
        // then the pager has no pages, and getCurrentItem reports 0.
        viewPager=findViewById(R.id.viewpager);

    }

    @Override
    public void onResume() {
        // The chain starts with PreferencesService, and its connection then binds MainService. The
        // check skips this once MainService is bound, so later resumes do not bind again. Any
        // resume before MainService connects starts another bind.
        try {
            if (!mainServiceBound) {
                preferencesServiceIntent = new Intent(this, PreferencesService.class);
                startForegroundService(preferencesServiceIntent);
                bindService(preferencesServiceIntent, preferencesServiceConnection, Context.BIND_AUTO_CREATE);
            }
        }catch (Exception ignored){}

        // Runs on every resume, including the first, so a theme change made on another screen is
        // applied when this one comes back. On the first resume the current and last* values are
        // equal, so nothing is recreated.
        refreshSettingsIfChanged();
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
    public void onPause() {
        super.onPause();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        try {
            // setIntent makes later getIntent calls return this intent rather than the one that
            // started the activity.
            setIntent(intent);
        }catch (Exception ignored){}
        super.onNewIntent(intent);
    }

    @Override
    public void onDestroy() {
        try {
            // The main unbind happens even if MainService has not connected yet; the preferences
            // one on its own below. The listener is removed first, so no callbacks reach a
            // destroyed activity.
            if (mainServiceBound) {
                mainService.removeListener(this);
            }
            unbindService(mainServiceConnection);
            mainServiceBound = false;
        }catch (Exception ignored){}
        try {
            unbindService(preferencesServiceConnection);
            preferencesServiceBound = false;
        }catch (Exception ignored){}
        super.onDestroy();
    }
    @Override
    public void onLoopChanged(boolean loop) {
    }

    @Override
    public void onRepeatChanged(boolean repeat) {
    }

    @Override
    public void onShuffleChanged(boolean shuffle) {
        finish();
    }

    @Override
    public void onSortChanged(String s) {
    }

    @Override
    public void onBackPressed() {
        // MainService refreshes its notification before the back action. If MainService is not
        // bound yet, the call throws and is ignored, and back still proceeds.
        try {
            mainService.refreshNotification();
        }catch (Exception ignored){}
        super.onBackPressed();
    }

    public void backButtonClicked(View v){
        // Same steps as onBackPressed: refresh the notification, ignoring a missing service, then
        // finish.
        try {
            mainService.refreshNotification();
        }catch (Exception ignored){}
        finish();
    }

    public String getFirstLineText(){
        // Reads the current page's first-line choice straight from PreferencesService, not from
        // the cached fields, mapping page 0..3 to key 1..4. Any other page gives "", which matches
        // no radio option. It throws if PreferencesService is not bound, and each caller catches
        // that.
        if (viewPager.getCurrentItem()==0){
            return preferencesService.getAlbumSongsFirstLineText(1);
        }else if (viewPager.getCurrentItem()==1){
            return preferencesService.getAlbumSongsFirstLineText(2);
        }else if (viewPager.getCurrentItem()==2){
            return preferencesService.getAlbumSongsFirstLineText(3);
        }else if (viewPager.getCurrentItem()==3){
            return preferencesService.getAlbumSongsFirstLineText(4);
        }
        return "";
    }

    public void firstLineTextClicked(View v){
        try {
            // Opens a chooser for the current page's first line. Radio buttons sit at even child
            // positions: title at 0 and filename at 2. A saved value matching neither leaves both
            // unchecked.
            LinearLayout chooserLayout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.chooser_songs_list_first_line_text, null);
            RadioGroup radioGroup=chooserLayout.findViewById(R.id.radio_group);
            if (getFirstLineText().equals("title")){
                ((RadioButton) radioGroup.getChildAt(0)).setChecked(true);
            }else if (getFirstLineText().equals("filename")){
                ((RadioButton) radioGroup.getChildAt(2)).setChecked(true);
            }

            // The listener is attached after the saved option is pre-checked, so pre-checking
            // writes nothing back. Each new choice is saved at once, and OK only closes the
            // dialog, so there is no undo.
            radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    try {
                        if (checkedId==R.id.title){
                            setFirstLineText("title");
                        }else if (checkedId==R.id.file_name){
                            setFirstLineText("filename");
                        }
                    }catch (Exception ignored){}
                }
            });

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setView(chooserLayout);
            // Not cancelable, so a back press or a tap outside does not close the dialog; OK is
            // the only way out.
            builder.setCancelable(false);
            builder.setPositiveButton(getResources().getString(R.string.ok),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    });
            builder.show();
        }catch (Exception ignored) {}
    }

    public void setFirstLineText(String text){
        // Writes the choice to the page's cached field and to PreferencesService under the page's
        // key. For example, on page 1 the value goes to firstLineTextMediumList and key 2. The
        // page is read when the choice is made, and the dialog blocks paging while it is open.
        try {
            if (viewPager.getCurrentItem() == 0) {
                firstLineTextSmallList = text;
                preferencesService.setAlbumSongsFirstLineText(1, text);
            } else if (viewPager.getCurrentItem() == 1) {
                firstLineTextMediumList = text;
                preferencesService.setAlbumSongsFirstLineText(2, text);
            } else if (viewPager.getCurrentItem() == 2) {
                firstLineTextLargeList = text;
                preferencesService.setAlbumSongsFirstLineText(3, text);
            } else if (viewPager.getCurrentItem() == 3) {
                firstLineTextMediumGrid = text;
                preferencesService.setAlbumSongsFirstLineText(4, text);
            }
        }catch (Exception ignored){}
    }

    public void secondLineTextClicked(View v){
        // Same pattern as the first-line chooser, with six options at child positions 0, 2, 4, 6,
        // 8 and 10. A saved "composer" checks child 6.
        try {
            LinearLayout chooserLayout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.chooser_songs_list_second_line_text, null);
            RadioGroup radioGroup=chooserLayout.findViewById(R.id.radio_group);
            if (getSecondLineText().equals("title")){
                ((RadioButton) radioGroup.getChildAt(0)).setChecked(true);
            }else if (getSecondLineText().equals("filename")){
                ((RadioButton) radioGroup.getChildAt(2)).setChecked(true);
            }else if (getSecondLineText().equals("artist")){
                ((RadioButton) radioGroup.getChildAt(4)).setChecked(true);
            }else if (getSecondLineText().equals("composer")){
                ((RadioButton) radioGroup.getChildAt(6)).setChecked(true);
            }else if (getSecondLineText().equals("album-artist")){
                ((RadioButton) radioGroup.getChildAt(8)).setChecked(true);
            }else if (getSecondLineText().equals("album")){
                ((RadioButton) radioGroup.getChildAt(10)).setChecked(true);
            }

            // Maps the checked radio id back to the exact string that is saved. These strings must
            // match the ones compared above, or the dialog would reopen with nothing checked.
            radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    try {
                        if (checkedId==R.id.title){
                            setSecondLineText("title");
                        }else if (checkedId==R.id.file_name){
                            setSecondLineText("filename");
                        }else if (checkedId==R.id.artist){
                            setSecondLineText("artist");
                        }else if (checkedId==R.id.composer){
                            setSecondLineText("composer");
                        }else if (checkedId==R.id.album_artist){
                            setSecondLineText("album-artist");
                        }else if (checkedId==R.id.album){
                            setSecondLineText("album");
                        }
                    }catch (Exception ignored){}
                }
            });

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setView(chooserLayout);
            builder.setCancelable(false);
            builder.setPositiveButton(getResources().getString(R.string.ok),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    });
            builder.show();
        }catch (Exception ignored) {}
    }

    public void setSecondLineText(String text){
        try {
            if (viewPager.getCurrentItem() == 0) {
                secondLineTextSmallList = text;
                preferencesService.setAlbumSongsSecondLineText(1, text);
            } else if (viewPager.getCurrentItem() == 1) {
                secondLineTextMediumList = text;
                preferencesService.setAlbumSongsSecondLineText(2, text);
            } else if (viewPager.getCurrentItem() == 2) {
                secondLineTextLargeList = text;
                preferencesService.setAlbumSongsSecondLineText(3, text);
            } else if (viewPager.getCurrentItem() == 3) {
                secondLineTextMediumGrid = text;
                preferencesService.setAlbumSongsSecondLineText(4, text);
            }
        }catch (Exception ignored){}
    }

    public void thirdLineTextClicked(View v){
        // Third-line chooser with nine options at child positions 0 to 16, and no title option. A
        // saved "extension_duration" is the eighth option and checks child 14.
        try {
            LinearLayout chooserLayout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.chooser_songs_list_third_line_text, null);
            RadioGroup radioGroup=chooserLayout.findViewById(R.id.radio_group);
            if (getThirdLineText().equals("filename")){
                ((RadioButton) radioGroup.getChildAt(0)).setChecked(true);
            }else if (getThirdLineText().equals("artist")){
                ((RadioButton) radioGroup.getChildAt(2)).setChecked(true);
            }else if (getThirdLineText().equals("composer")){
                ((RadioButton) radioGroup.getChildAt(4)).setChecked(true);
            }else if (getThirdLineText().equals("album-artist")){
                ((RadioButton) radioGroup.getChildAt(6)).setChecked(true);
            }else if (getThirdLineText().equals("album")){
                ((RadioButton) radioGroup.getChildAt(8)).setChecked(true);
            }else if (getThirdLineText().equals("genre")){
                ((RadioButton) radioGroup.getChildAt(10)).setChecked(true);
            }else if (getThirdLineText().equals("duration_year")){
                ((RadioButton) radioGroup.getChildAt(12)).setChecked(true);
            }else if (getThirdLineText().equals("extension_duration")){
                ((RadioButton) radioGroup.getChildAt(14)).setChecked(true);
            }else if (getThirdLineText().equals("extension_duration_year")){
                ((RadioButton) radioGroup.getChildAt(16)).setChecked(true);
            }

            // Each radio id maps to the string stored for the third line, and the choice is saved
            // immediately, as in the other choosers.
            radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    try {
                        if (checkedId==R.id.file_name){
                            setThirdLineText("filename");
                        }else if (checkedId==R.id.artist){
                            setThirdLineText("artist");
                        }else if (checkedId==R.id.composer){
                            setThirdLineText("composer");
                        }else if (checkedId==R.id.album_artist){
                            setThirdLineText("album-artist");
                        }else if (checkedId==R.id.album){
                            setThirdLineText("album");
                        }else if (checkedId==R.id.genre){
                            setThirdLineText("genre");
                        }else if (checkedId==R.id.duration_year){
                            setThirdLineText("duration_year");
                        }else if (checkedId==R.id.extension_duration){
                            setThirdLineText("extension_duration");
                        }else if (checkedId==R.id.extension_duration_year){
                            setThirdLineText("extension_duration_year");
                        }
                    }catch (Exception ignored){}
                }
            });

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setView(chooserLayout);
            builder.setCancelable(false);
            builder.setPositiveButton(getResources().getString(R.string.ok),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    });
            builder.show();
        }catch (Exception ignored) {}
    }

    public void setThirdLineText(String text){
        // Same page-to-key mapping as setFirstLineText, writing the third-line value and its
        // cached field.
        try {
            if (viewPager.getCurrentItem() == 0) {
                thirdLineTextSmallList = text;
                preferencesService.setAlbumSongsThirdLineText(1, text);
            } else if (viewPager.getCurrentItem() == 1) {
                thirdLineTextMediumList = text;
                preferencesService.setAlbumSongsThirdLineText(2, text);
            } else if (viewPager.getCurrentItem() == 2) {
                thirdLineTextLargeList = text;
                preferencesService.setAlbumSongsThirdLineText(3, text);
            } else if (viewPager.getCurrentItem() == 3) {
                thirdLineTextMediumGrid = text;
                preferencesService.setAlbumSongsThirdLineText(4, text);
            }
        }catch (Exception ignored){}
    }

    public String getThirdLineText(){
        // Same lookup as getFirstLineText, for the third-line value.
        if (viewPager.getCurrentItem()==0){
            return preferencesService.getAlbumSongsThirdLineText(1);
        }else if (viewPager.getCurrentItem()==1){
            return preferencesService.getAlbumSongsThirdLineText(2);
        }else if (viewPager.getCurrentItem()==2){
            return preferencesService.getAlbumSongsThirdLineText(3);
        }else if (viewPager.getCurrentItem()==3){
            return preferencesService.getAlbumSongsThirdLineText(4);
        }
        return "";
    }

    public String getSecondLineText(){
        // Same lookup as getFirstLineText, for the second-line value.
        if (viewPager.getCurrentItem()==0){
            return preferencesService.getAlbumSongsSecondLineText(1);
        }else if (viewPager.getCurrentItem()==1){
            return preferencesService.getAlbumSongsSecondLineText(2);
        }else if (viewPager.getCurrentItem()==2){
            return preferencesService.getAlbumSongsSecondLineText(3);
        }else if (viewPager.getCurrentItem()==3){
            return preferencesService.getAlbumSongsSecondLineText(4);
        }
        return "";
    }

    public int getMaxLines(){
        // Returns the saved max-lines count for the current page, or 0 for a page outside 0..3.
        // maxLinesClicked turns this count into a radio child position.
        if (viewPager.getCurrentItem()==0){
            return preferencesService.getAlbumSongsMaxLines(1);
        }else if (viewPager.getCurrentItem()==1){
            return preferencesService.getAlbumSongsMaxLines(2);
        }else if (viewPager.getCurrentItem()==2){
            return preferencesService.getAlbumSongsMaxLines(3);
        }else if (viewPager.getCurrentItem()==3){
            return preferencesService.getAlbumSongsMaxLines(4);
        }
        return 0;
    }

    public void refreshSettingsIfChanged(){
        // Rereads every theme setting and reapplies the window colors and background. If any value
        // differs from its last* copy, the activity is recreated.
        try {
            boolean overrideSetting=false;
            theme=sharedPreferences.getInt("theme",0);
            themeColorLight=sharedPreferences.getInt("theme_color_light",0);
            themeColorDark=sharedPreferences.getInt("theme_color_dark",0);

            language=sharedPreferences.getString("language","system");
            appFont=sharedPreferences.getInt("app_font",0);

            appTextSize=sharedPreferences.getInt("app_text_size",100);

            dayStartTime=sharedPreferences.getFloat("day_start_time",8.0f);
            dayEndTime=sharedPreferences.getFloat("day_end_time",20.0f);
            amoledInDayNight=sharedPreferences.getBoolean("use_amoled_in_day_night_mode",false);

            // The window style is applied on every pass, even when nothing changed, and before any
            // recreate.
            applyWindowStyle(this);

            // apply the changes if the current theme preferences have been changed
            if (lastTheme!=theme || lastThemeColorLight!=themeColorLight || lastAppFont!=appFont
                    || !lastLanguage.equals(language) || lastThemeColorDark!=themeColorDark
                    || lastDayStartTime!=dayStartTime || lastAppTextSize!=appTextSize
                    || lastDayEndTime!=dayEndTime || lastAmoledInDayNight!=amoledInDayNight ){

                // The last* copies are updated before recreate. Example: text size is changed
                // elsewhere from 100 to 110. The check sees 110 != 100, lastAppTextSize becomes
                // 110, and the activity is recreated. The new instance's onCreate then reads 110
                // and applies it before building its views.
                lastTheme=theme;
                lastThemeColorLight=themeColorLight;
                lastThemeColorDark=themeColorDark;
                lastDayStartTime=dayStartTime;
                lastDayEndTime=dayEndTime;
                lastAmoledInDayNight=amoledInDayNight;
                lastAppFont=appFont;
                lastLanguage=language;
                lastAppTextSize=appTextSize;
                overrideSetting=true;
            }

            if (overrideSetting){
                recreate();
            }
        }catch (Exception ignored){}
    }

    public void initSettingsViews(){
        // Loads every row setting for keys 1 to 4 into the cached fields, sets the page checkboxes
        // from them, then attaches the pager adapter. The loading step has its own try, so if
        // PreferencesService is missing the fields keep their defaults. The pager still gets its
        // adapter.
        try {
            firstLineTextSmallList = preferencesService.getAlbumSongsFirstLineText(1);
            firstLineTextMediumList = preferencesService.getAlbumSongsFirstLineText(2);
            firstLineTextLargeList = preferencesService.getAlbumSongsFirstLineText(3);
            firstLineTextMediumGrid = preferencesService.getAlbumSongsFirstLineText(4);

            secondLineTextSmallList = preferencesService.getAlbumSongsSecondLineText(1);
            secondLineTextMediumList = preferencesService.getAlbumSongsSecondLineText(2);
            secondLineTextLargeList = preferencesService.getAlbumSongsSecondLineText(3);
            secondLineTextMediumGrid = preferencesService.getAlbumSongsSecondLineText(4);

            thirdLineTextSmallList = preferencesService.getAlbumSongsThirdLineText(1);
            thirdLineTextMediumList = preferencesService.getAlbumSongsThirdLineText(2);
            thirdLineTextLargeList = preferencesService.getAlbumSongsThirdLineText(3);
            thirdLineTextMediumGrid = preferencesService.getAlbumSongsThirdLineText(4);

            maxLinesSmallList = preferencesService.getAlbumSongsMaxLines(1);
            maxLinesMediumList = preferencesService.getAlbumSongsMaxLines(2);
            maxLinesLargeList = preferencesService.getAlbumSongsMaxLines(3);
            maxLinesMediumGrid = preferencesService.getAlbumSongsMaxLines(4);

            showIndexSmallList = preferencesService.isAlbumSongsShowIndex(1);
            showIndexMediumList = preferencesService.isAlbumSongsShowIndex(2);
            showIndexLargeList = preferencesService.isAlbumSongsShowIndex(3);
            showIndexMediumGrid = preferencesService.isAlbumSongsShowIndex(4);

            showImageSmallList = preferencesService.isAlbumSongsShowImage(1);
            showImageMediumList = preferencesService.isAlbumSongsShowImage(2);
            showImageLargeList = preferencesService.isAlbumSongsShowImage(3);
            showImageMediumGrid = preferencesService.isAlbumSongsShowImage(4);

            imageClickableSmallList = preferencesService.isAlbumSongsImageClickable(1);
            imageClickableMediumList = preferencesService.isAlbumSongsImageClickable(2);
            imageClickableLargeList = preferencesService.isAlbumSongsImageClickable(3);
            imageClickableMediumGrid = preferencesService.isAlbumSongsImageClickable(4);

            extendedTitleSmallList = preferencesService.isAlbumSongsExtendedTitle(1);
            extendedTitleMediumList = preferencesService.isAlbumSongsExtendedTitle(2);
            extendedTitleLargeList = preferencesService.isAlbumSongsExtendedTitle(3);
            extendedTitleMediumGrid = preferencesService.isAlbumSongsExtendedTitle(4);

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

        }catch (Exception ignored){}

        // Four pages with titles from string resources. What the user sees as tabs are separate
        // TextViews, which updateTabHighlight recolors.
        tabAdapter=new TabPagerAdapter(4, new String[]{getString(R.string.small_list),
                getString(R.string.medium_list),
                getString(R.string.large_list),
                getString(R.string.medium_grid)});

        viewPager.setAdapter(tabAdapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {
                // A new selection recolors the tabs to match the page now shown.
                updateTabHighlight();
            }

            @Override
            public void onPageScrollStateChanged(int i) {
                // Highlighting follows page selection, including a jump without scrolling, and
                // scroll-state changes after a swipe or a setCurrentItem from a tab click.
                updateTabHighlight();
            }
        });
        try {
            // A limit of 4 is above the 3 neighbours any of the four pages can have, so once
            // created, all pages stay attached while paging.
            viewPager.setOffscreenPageLimit(4);
        }catch (Exception ignored){}
    }

    public void applyWindowStyle(Activity activity) {
        // The FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS flag lets the window paint the status and
        // navigation bars, which the two color calls need in order to take effect. The background
        // comes from backgroundDrawables[backgroundIndex].
        try {
            Window window = activity.getWindow();

            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(activity.getResources().getColor(R.color.topStatusBarColorMax));
            window.setNavigationBarColor(activity.getResources().getColor(R.color.bottomNavColorMax));
            window.setBackgroundDrawableResource(backgroundDrawables[backgroundIndex]);
        }catch (Exception ignored){}
    }

    public void tabLayoutClicked(View v){
        // Each tab TextView maps to a page 0..3. Changing the page fires the page-change listener
        // set in initSettingsViews, and that listener updates the highlight.
        try {
            if (v.getId()==R.id.tab_item_1){
                viewPager.setCurrentItem(0);
            }else if (v.getId()==R.id.tab_item_2){
                viewPager.setCurrentItem(1);
            }else if (v.getId()==R.id.tab_item_3){
                viewPager.setCurrentItem(2);
            }else if (v.getId()==R.id.tab_item_4){
                viewPager.setCurrentItem(3);
            }
        }catch (Exception ignored){}
    }

    public void updateTabHighlight(){
        // Gives the current page's tab the selected text color and the z_view_bk21 background, and
        // resets the other three tabs to the normal color and z_view_bk22. requestChildFocus tells
        // the tab's parent that the selected tab holds focus, and scrolling containers respond by
        // bringing it into view.
        try {
            TextView tabItem1 = findViewById(R.id.tab_item_1);
            TextView tabItem2 = findViewById(R.id.tab_item_2);
            TextView tabItem3 = findViewById(R.id.tab_item_3);
            TextView tabItem4 = findViewById(R.id.tab_item_4);

            if (viewPager.getCurrentItem() == 0) {
                tabItem1.setTextColor(getColor(R.color.tabLayoutSelectedTxtColor));
                tabItem2.setTextColor(getColor(R.color.tabLayoutTxtColor));
                tabItem3.setTextColor(getColor(R.color.tabLayoutTxtColor));
                tabItem4.setTextColor(getColor(R.color.tabLayoutTxtColor));
                tabItem1.setBackgroundResource(R.drawable.z_view_bk21);
                tabItem2.setBackgroundResource(R.drawable.z_view_bk22);
                tabItem3.setBackgroundResource(R.drawable.z_view_bk22);
                tabItem4.setBackgroundResource(R.drawable.z_view_bk22);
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
        }catch (Exception ignored){}
    }

    public void showIndexClicked(View v){
        // Flips the current page's cached flag, saves it under the page's key, then sets that
        // page's checkbox from the flag, so the box shows what was saved. The save happens before
        // the checkbox lookup, so if the lookup throws, the saved value has still changed.
        try {
            if (viewPager.getCurrentItem() == 0) {
                showIndexSmallList=!showIndexSmallList;
                preferencesService.setAlbumSongsShowIndex(1, showIndexSmallList);
                ((CheckBox) smallListLayout.findViewById(R.id.show_index_checkbox)).setChecked(showIndexSmallList);

            } else if (viewPager.getCurrentItem() == 1) {
                showIndexMediumList=!showIndexMediumList;
                preferencesService.setAlbumSongsShowIndex(2, showIndexMediumList);
                ((CheckBox) mediumListLayout.findViewById(R.id.show_index_checkbox)).setChecked(showIndexMediumList);

            } else if (viewPager.getCurrentItem() == 2) {
                showIndexLargeList=!showIndexLargeList;
                preferencesService.setAlbumSongsShowIndex(3, showIndexLargeList);
                ((CheckBox) largeListLayout.findViewById(R.id.show_index_checkbox)).setChecked(showIndexLargeList);

            } else if (viewPager.getCurrentItem() == 3) {
                showIndexMediumGrid=!showIndexMediumGrid;
                preferencesService.setAlbumSongsShowIndex(4, showIndexMediumGrid);
                ((CheckBox) mediumGridLayout.findViewById(R.id.show_index_checkbox)).setChecked(showIndexMediumGrid);
            }
        }catch (Exception ignored){}
    }

    public void showImageClicked(View v){
        // Same flip, save and checkbox steps as showIndexClicked, for the show-image flag of the
        // current page.
        try {
            if (viewPager.getCurrentItem() == 0) {
                showImageSmallList=!showImageSmallList;
                preferencesService.setAlbumSongsShowImage(1, showImageSmallList);
                ((CheckBox) smallListLayout.findViewById(R.id.show_image_checkbox)).setChecked(showImageSmallList);

            } else if (viewPager.getCurrentItem() == 1) {
                showImageMediumList=!showImageMediumList;
                preferencesService.setAlbumSongsShowImage(2, showImageMediumList);
                ((CheckBox) mediumListLayout.findViewById(R.id.show_image_checkbox)).setChecked(showImageMediumList);

            } else if (viewPager.getCurrentItem() == 2) {
                showImageLargeList=!showImageLargeList;
                preferencesService.setAlbumSongsShowImage(3, showImageLargeList);
                ((CheckBox) largeListLayout.findViewById(R.id.show_image_checkbox)).setChecked(showImageLargeList);

            } else if (viewPager.getCurrentItem() == 3) {
                showImageMediumGrid=!showImageMediumGrid;
                preferencesService.setAlbumSongsShowImage(4, showImageMediumGrid);
                ((CheckBox) mediumGridLayout.findViewById(R.id.show_image_checkbox)).setChecked(showImageMediumGrid);
            }
        }catch (Exception ignored){}
    }

    public void imageClickableClicked(View v){
        // Same flip, save and checkbox steps as showIndexClicked, for the image-clickable flag.
        try {
            if (viewPager.getCurrentItem() == 0) {
                imageClickableSmallList = !imageClickableSmallList;
                preferencesService.setAlbumSongsImageClickable(1, imageClickableSmallList);
                ((CheckBox) smallListLayout.findViewById(R.id.image_clickable_checkbox)).setChecked(imageClickableSmallList);
            } else if (viewPager.getCurrentItem() == 1) {
                imageClickableMediumList = !imageClickableMediumList;
                preferencesService.setAlbumSongsImageClickable(2, imageClickableMediumList);
                ((CheckBox) mediumListLayout.findViewById(R.id.image_clickable_checkbox)).setChecked(imageClickableMediumList);
            } else if (viewPager.getCurrentItem() == 2) {
                imageClickableLargeList = !imageClickableLargeList;
                preferencesService.setAlbumSongsImageClickable(3, imageClickableLargeList);
                ((CheckBox) largeListLayout.findViewById(R.id.image_clickable_checkbox)).setChecked(imageClickableLargeList);
            } else if (viewPager.getCurrentItem() == 3) {
                imageClickableMediumGrid = !imageClickableMediumGrid;
                preferencesService.setAlbumSongsImageClickable(4, imageClickableMediumGrid);
                ((CheckBox) mediumGridLayout.findViewById(R.id.image_clickable_checkbox)).setChecked(imageClickableMediumGrid);
            }
        }catch (Exception ignored){}
    }

    public void extendedTitleClicked(View v){
        // Same flip, save and checkbox steps as showIndexClicked, for the extended-title flag.
        try {
            if (viewPager.getCurrentItem() == 0) {
                extendedTitleSmallList = !extendedTitleSmallList;
                preferencesService.setAlbumSongsExtendedTitle(1, extendedTitleSmallList);
                ((CheckBox) smallListLayout.findViewById(R.id.extended_title_checkbox)).setChecked(extendedTitleSmallList);
            } else if (viewPager.getCurrentItem() == 1) {
                extendedTitleMediumList = !extendedTitleMediumList;
                preferencesService.setAlbumSongsExtendedTitle(2, extendedTitleMediumList);
                ((CheckBox) mediumListLayout.findViewById(R.id.extended_title_checkbox)).setChecked(extendedTitleMediumList);
            } else if (viewPager.getCurrentItem() == 2) {
                extendedTitleLargeList = !extendedTitleLargeList;
                preferencesService.setAlbumSongsExtendedTitle(3, extendedTitleLargeList);
                ((CheckBox) largeListLayout.findViewById(R.id.extended_title_checkbox)).setChecked(extendedTitleLargeList);
            } else if (viewPager.getCurrentItem() == 3) {
                extendedTitleMediumGrid = !extendedTitleMediumGrid;
                preferencesService.setAlbumSongsExtendedTitle(4, extendedTitleMediumGrid);
                ((CheckBox) mediumGridLayout.findViewById(R.id.extended_title_checkbox)).setChecked(extendedTitleMediumGrid);
            }
        }catch (Exception ignored){}
    }

    public void maxLinesClicked(View v){
        try {
            LinearLayout chooserLayout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.chooser_max_lines_three, null);
            RadioGroup radioGroup=chooserLayout.findViewById(R.id.radio_group);
            try {
                // Children 2 and 3 are hidden on the small list, and children 4 and 5 are shown
                // only on the large list. So the small list offers one line, the medium list and
                // the grid offer one or two, and the large list offers one to three.
                radioGroup.getChildAt(2).setVisibility(viewPager.getCurrentItem()==0 ? View.GONE : View.VISIBLE);
                radioGroup.getChildAt(3).setVisibility(viewPager.getCurrentItem()==0 ? View.GONE : View.VISIBLE);

                radioGroup.getChildAt(4).setVisibility(viewPager.getCurrentItem()==2 ? View.VISIBLE : View.GONE);
                radioGroup.getChildAt(5).setVisibility(viewPager.getCurrentItem()==2 ? View.VISIBLE : View.GONE);
            }catch (Exception ignored){}
            // Options sit two children apart, so a saved count n checks child (n-1)*2: 1 checks
            // child 0, and 3 checks child 4. A saved 0 gives -2, getChildAt returns null, and the
            // call on it throws and is ignored, leaving nothing checked.
            try {
                ((RadioButton) radioGroup.getChildAt((getMaxLines()-1)*2)).setChecked(true);
            }catch (Exception ignored){}

            // Only the chosen count is saved, and options hidden for this page cannot be picked.
            // As in the text choosers, the listener is attached after pre-checking.
            radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    try {
                        if (checkedId==R.id.one){
                            setMaxLines(1);
                        }else if (checkedId==R.id.two){
                            setMaxLines(2);
                        }else if (checkedId==R.id.three){
                            setMaxLines(3);
                        }
                    }catch (Exception ignored){}
                }
            });

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setView(chooserLayout);
            builder.setCancelable(false);
            builder.setPositiveButton(getResources().getString(R.string.ok),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    });
            builder.show();
        }catch (Exception ignored) {}

    }

    public void setMaxLines(int maxLines){
        // Saves the count under the current page's key and keeps the cached field equal to it. The
        // value is stored as given, with no comparison against what the chooser offered for that
        // page.
        try {
            if (viewPager.getCurrentItem() == 0) {
                maxLinesSmallList = maxLines;
                preferencesService.setAlbumSongsMaxLines(1, maxLinesSmallList);
            } else if (viewPager.getCurrentItem() == 1) {
                maxLinesMediumList = maxLines;
                preferencesService.setAlbumSongsMaxLines(2, maxLinesMediumList);
            } else if (viewPager.getCurrentItem() == 2) {
                maxLinesLargeList = maxLines;
                preferencesService.setAlbumSongsMaxLines(3, maxLinesLargeList);
            } else if (viewPager.getCurrentItem() == 3) {
                maxLinesMediumGrid = maxLines;
                preferencesService.setAlbumSongsMaxLines(4, maxLinesMediumGrid);
            }
        }catch (Exception ignored){}
    }

    /**
     * Serves the four prebuilt page views by position instead of creating views. instantiateItem
     * adds the page to the pager and returns the view itself as the key, and isViewFromObject
     * compares by identity. destroyItem only detaches the view, so the same instance can be added
     * again later.
     */
    public class TabPagerAdapter extends PagerAdapter {

        int pageCount;
        String[] pageTitles;

        public TabPagerAdapter(int pageCount, String[] pageTitles) {
            this.pageCount = pageCount;
            this.pageTitles = pageTitles;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            ((ViewPager) container).removeView((View) object);
        }

        @Override
        public int getCount() {
            return pageCount;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // getPageView returns null for positions past 3. The adapter's count of 4 keeps the
            // pager from asking for them.
            View view = getPageView(position);
            ((ViewPager) container).addView(view, 0);
            return view;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return (view == (View) object);
        }

        public View getPageView(int position) {
            if (position == 0) {
                return smallListLayout;
            } else if (position == 1) {
                return mediumListLayout;
            } else if (position == 2) {
                return largeListLayout;
            } else if (position == 3) {
                return mediumGridLayout;
            }
            return null;
        }
    }

    //Preferences
    ServiceConnection preferencesServiceConnection = new ServiceConnection() {
        // First link of the binding chain. MainService is bound only after preferencesService is
        // assigned, and only MainService's connection fills the views, so every PreferencesService
        // read there comes after this assignment.
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            try {
                PreferencesService.LocalBinder binder = (PreferencesService.LocalBinder) service;
                preferencesService = binder.getService();
                preferencesServiceBound = true;
            } catch (Exception ignored){}
            try{
                //bind MainService service
                mainServiceIntent = new Intent(getApplicationContext(), MainService.class);
                // MainService is started as well as bound. The intent is built from the
                // application context, while the bind is made from this activity and undone in
                // onDestroy.
                startForegroundService(mainServiceIntent);
                // Bind to the service
                bindService(mainServiceIntent, mainServiceConnection, Context.BIND_AUTO_CREATE);
            }catch (Exception ignored){}
        }

        // Only the flag is cleared; preferencesService keeps its last reference, so later reads
        // still go through it.
        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            preferencesServiceBound = false;
        }
    };

    /**
     * Set by the connection above. They are declared after it, but the callbacks run only after
     * the activity is constructed, so the order does not matter.
     */
    boolean preferencesServiceBound = false;
    PreferencesService preferencesService;

}
