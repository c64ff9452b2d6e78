/*
 * Shows developer settings for scanner title matching, reading tags and album art from file paths,
 * and restoring defaults, and links to screens that edit or restore tags. onCreate reads the
 * appearance preferences into current and last-seen fields, then applies theme, locale, font and
 * text size before the layout is inflated. onResume starts and binds PreferencesService, and that
 * connection then starts and binds MainService. Once MainService connects, the activity registers
 * as its playlist listener and copies the three scanner flags into the checkboxes. Each checkbox
 * handler flips its flag and pushes it to MainService, and applySettings recreates the activity
 * whenever a saved appearance preference no longer matches its last-seen value.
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
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import app.model.PlaylistListener;
import power.amp.musicplayer.pi.audioplayer.R;
import app.ui.BaseActivity;
import app.ui.MediaUtils;

public class ActivitySettingsDeveloper extends BaseActivity implements PlaylistListener
{

    // defs
    boolean mainServiceBound=false;
    /**
     * Set true when PreferencesService connects and false on disconnect or destroy;
     * mainServiceBound, just above, is the flag onResume checks before starting the bind chain
     * again.
     */
    boolean preferencesServiceBound=false;
    Intent preferencesServiceIntent;
    /**
     * Null until mainServiceConnection receives the binder; every method that calls it runs inside
     * a try, so a call made before the connection throws and the exception is swallowed.
     */
    MainService mainService;
    PreferencesService preferencesService;
    Intent mainServiceIntent;
    int theme=0;
    /**
     * Each last* field holds the value applied when this instance was created; applySettings
     * compares the freshly read preference with it to decide whether to call recreate().
     */
    int lastTheme=0;
    /**
     * Returned by MediaUtils.applyAutoTheme in onCreate and used by applyWindowStyle as an index
     * into backgroundDrawables; it is not recomputed on resume.
     */
    int backgroundIndex=0;
    int themeColorLight=0;
    int lastThemeColorLight=0;
    int themeColorDark=0;
    int lastThemeColorDark=0;
    String language;
    String lastLanguage;
    int appFont;
    int lastAppFont;
    int appTextSize;
    int lastAppTextSize;
    float dayStartTime;
    float lastDayStartTime;
    float dayEndTime;
    float lastDayEndTime;
    boolean useAmoled;
    boolean lastUseAmoled;
    SharedPreferences preferences;
    LinearLayout rootLayout;
    LinearLayout headerLayout;
    /**
     * Local copies of the three scanner flags held by MainService; these defaults hold only until
     * updateCheckboxes reads the service values, and the click handlers flip these copies rather
     * than reading the checkbox state.
     */
    boolean matchTitleWhenScanning=false;
    boolean readTagsFromFilePaths=true;
    boolean readAlbumArtsFromFilePaths=true;

    /**
     * Window backgrounds chosen by backgroundIndex; valid indexes are 0 to 2, and any other index
     * makes applyWindowStyle throw after the bar colours have already been set.
     */
    int[] backgroundDrawables=new int[]{R.drawable.z_bk_1,R.drawable.z_bk_2,R.drawable.z_bk_3};

    // configs
    public void applySettings()
    {
        // Reads the same keys with the same defaults as onCreate, so a change saved elsewhere is
        // seen on resume. Example: if app_text_size went from 100 to 120, lastAppTextSize 100
        // differs from 120, the last* fields take the new values and recreate() builds a new
        // instance whose onCreate applies 120.
        try
        {
            theme=preferences.getInt("theme",0);
            themeColorLight=preferences.getInt("theme_color_light",0);
            themeColorDark=preferences.getInt("theme_color_dark",0);
            language=preferences.getString("language","system");
            appFont=preferences.getInt("app_font",0);
            appTextSize=preferences.getInt("app_text_size",100);
            dayStartTime=preferences.getFloat("day_start_time", 8.0F);
            dayEndTime=preferences.getFloat("day_end_time",20.0F);
            useAmoled=preferences.getBoolean("use_amoled_in_day_night_mode",false);

            // apply window
            applyWindowStyle(this);

            // recreation
            if((lastTheme!=theme)
                    || (lastThemeColorLight!=themeColorLight)
                    || (lastAppFont!=appFont)
                    || (!lastLanguage.equals(language))
                    || (lastThemeColorDark!=themeColorDark)
                    || (lastDayStartTime!=dayStartTime)
                    || (lastAppTextSize!=appTextSize)
                    || (lastDayEndTime!=dayEndTime)
                    || (lastUseAmoled!=useAmoled))
            {
                // The last* fields are refreshed before recreate(), so a further applySettings
                // call on this instance before it is replaced finds nothing changed.
                lastTheme=theme;
                lastThemeColorLight=themeColorLight;
                lastThemeColorDark=themeColorDark;
                lastDayStartTime=dayStartTime;
                lastDayEndTime=dayEndTime;
                lastUseAmoled=useAmoled;
                lastAppFont=appFont;
                lastLanguage=language;
                lastAppTextSize=appTextSize;
                recreate();
            }
        }
        catch (Exception ignored){}
    }
    public void restoreDefaults()
    {
        // Asks MainService to reset its reader settings, shows a toast, then reads the flags back
        // through updateCheckboxes so the local copies and checkboxes show the restored values;
        // called from the Yes button of the restore dialog.
        try
        {
            mainService.resetReaderSettings();
            mainService.showToastMessage(getString(R.string.restored_default_settings));
            updateCheckboxes();
        }
        catch (Exception exception){}
    }
    public void updateCheckboxes()
    {
        // update checkboxes
        try
        {
            // The service values replace the local copies before the checkboxes are set, so the
            // next toggle flips from the state MainService actually holds.
            matchTitleWhenScanning=mainService.isScannerMatchTitleAndArtist();
            readTagsFromFilePaths=mainService.isReadTagsFromFilePaths();
            readAlbumArtsFromFilePaths=mainService.isReadAlbumArtsFromFilePaths();
            CheckBox matchTitleWhenScanningCheckBox=findViewById(R.id.match_title_when_scanning_checkbox);
            matchTitleWhenScanningCheckBox.setChecked(matchTitleWhenScanning);
            CheckBox readTagsFromFilePathsCheckBox=findViewById(R.id.read_tags_from_file_paths_checkbox);
            readTagsFromFilePathsCheckBox.setChecked(readTagsFromFilePaths);
            CheckBox readAlbumArtsFromFilePathsCheckBox=findViewById(R.id.read_album_arts_from_file_paths_checkbox);
            readAlbumArtsFromFilePathsCheckBox.setChecked(readAlbumArtsFromFilePaths);
        }
        catch (Exception ignored){}
    }
    public void applyWindowStyle(Activity activity)
    {
        try
        {
            // window
            Window window=activity.getWindow();
            // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS lets the window draw the bar backgrounds, which
            // the status and navigation bar colours set next need in order to show.
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(activity.getResources().getColor(R.color.topStatusBarColorMax));
            window.setNavigationBarColor(activity.getResources().getColor(R.color.bottomNavColorMax));
            window.setBackgroundDrawableResource(backgroundDrawables[backgroundIndex]);
        }
        catch (Exception exception){}
    }

    // listeners
    public void backButtonClicked(View v)
    {
        finish();
    }
    /**
     * MainService calls these PlaylistListener methods while this activity is registered; a
     * shuffle change closes this screen, while repeat, loop and sort changes do nothing here.
     */
    @Override
    public void onShuffleChanged(boolean shuffle)
    {
        finish();
    }
    @Override
    public void onRepeatChanged(boolean repeat)
    {

    }
    @Override
    public void onLoopChanged(boolean loop)
    {

    }
    public void matchTitleWhenScanningClicked(View v)
    {
        try
        {
            // Flips the local flag, stores it in MainService and mirrors it on the checkbox; the
            // flag rather than the checkbox is the source, so it must already match the service,
            // as updateCheckboxes ensures.
            matchTitleWhenScanning=!matchTitleWhenScanning;
            mainService.setScannerMatchTitleAndArtist(matchTitleWhenScanning);
            CheckBox matchTitleWhenScanningCheckBox=findViewById(R.id.match_title_when_scanning_checkbox);
            matchTitleWhenScanningCheckBox.setChecked(matchTitleWhenScanning);
        }
        catch (Exception exception){}
    }
    public void modifyTagsClicked(View v)
    {
        try
        {
            // FLAG_ACTIVITY_REORDER_TO_FRONT brings an existing instance of the tag editor in this
            // task to the front instead of stacking a new one.
            Intent intent = new Intent(getApplicationContext(), ActivityEditTagsAdvanced.class);
            try
            {
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            }
            catch (Exception ignored){}
            startActivity(intent);
        }
        catch (Exception ignored){}
    }
    @Override
    public void onSortChanged(String sortingBy)
    {

    }
    @Override
    public void onBackPressed()
    {
        backButtonClicked(null);
    }
    public void restoreTagsClicked(View v)
    {
        try
        {
            // Same launch pattern as modifyTagsClicked, for the screen that restores original
            // tags.
            Intent intent = new Intent(getApplicationContext(), ActivityRestoreOriginalTags.class);
            try
            {
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            }
            catch (Exception ignored){}
            startActivity(intent);
        }
        catch (Exception ignored){}
    }
    public void readTagsFromFilePathsClicked(View v)
    {
        try
        {
            // Same toggle pattern as matchTitleWhenScanningClicked, applied to reading tags from
            // file paths.
            readTagsFromFilePaths=!readTagsFromFilePaths;
            mainService.setReadTagsFromFilePaths(readTagsFromFilePaths);
            CheckBox readTagsFromFilePathsCheckBox=findViewById(R.id.read_tags_from_file_paths_checkbox);
            readTagsFromFilePathsCheckBox.setChecked(readTagsFromFilePaths);
        }
        catch (Exception exception){}
    }
    public void readAlbumArtsFromFilePathsClicked(View v)
    {
        try
        {
            // Same toggle pattern, applied to reading album art from file paths.
            readAlbumArtsFromFilePaths=!readAlbumArtsFromFilePaths;
            mainService.setReadAlbumArtsFromFilePaths(readAlbumArtsFromFilePaths);
            CheckBox readAlbumArtsFromFilePathsCheckBox=findViewById(R.id.read_album_arts_from_file_paths_checkbox);
            readAlbumArtsFromFilePathsCheckBox.setChecked(readAlbumArtsFromFilePaths);
        }
        catch (Exception exception){}
    }
    public void restoreSettingsClicked(View v)
    {
        try
        {
            // show restore dialog
            LinearLayout dialogContent = (LinearLayout) LayoutInflater.from(this)
                    .inflate(R.layout.layout_dialog_confirm_restore_page_settings, null);
            androidx.appcompat.app.AlertDialog.Builder alertDialogBuilder = new androidx.appcompat.app.AlertDialog.Builder(this);
            alertDialogBuilder.setView(dialogContent);
            // Not cancelable, so back presses and outside taps leave the dialog open; only Yes,
            // which runs restoreDefaults, or Cancel closes it.
            alertDialogBuilder.setCancelable(false);
            alertDialogBuilder.setPositiveButton(getResources().getString(R.string.yes), new DialogInterface.OnClickListener()
            {
                public void onClick(DialogInterface dialog, int id)
                {
                    restoreDefaults();
                }
            });
            alertDialogBuilder.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener()
            {
                public void onClick(DialogInterface dialog, int id)
                {
                    dialog.cancel();
                }
            });
            alertDialogBuilder.show();
        }
        catch (Exception exception){}
    }

    // activity calls
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {

        try
        {
            // init
            preferences=getApplicationContext().getSharedPreferences("my_settings", Context.MODE_PRIVATE);

            // init config
            language=preferences.getString("language","system");
            lastLanguage=language;
            appFont=preferences.getInt("app_font",0);
            lastAppFont=appFont;
            appTextSize=preferences.getInt("app_text_size",100);
            lastAppTextSize=appTextSize;
            theme=preferences.getInt("theme",0);
            lastTheme=theme;
            themeColorLight=preferences.getInt("theme_color_light",0);
            lastThemeColorLight=themeColorLight;
            themeColorDark=preferences.getInt("theme_color_dark",0);
            lastThemeColorDark=themeColorDark;
            dayStartTime=preferences.getFloat("day_start_time",8.0F);
            lastDayStartTime=dayStartTime;
            dayEndTime=preferences.getFloat("day_end_time",20.0F);
            lastDayEndTime=dayEndTime;
            useAmoled=preferences.getBoolean("use_amoled_in_day_night_mode",false);
            lastUseAmoled=useAmoled;

            // skim auto mode
            backgroundIndex=MediaUtils.applyAutoTheme(this,theme,dayStartTime,dayEndTime,themeColorLight,themeColorDark,useAmoled);

            // config locale
            MediaUtils.setAppLocale(this,language);

            // font style
            MediaUtils.applyFontStyle(this,appFont);

            // apply text size
            MediaUtils.applyTextSizeStyle(this,appTextSize);

        }
        catch (Exception ignored){}
        // super.onCreate and setContentView run after the style calls and outside their try, so
        // the layout is inflated with theme, locale, font and text size already applied, and is
        // still inflated if one of those calls fails.
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.activity_settings_developer);

        // root layout
        rootLayout=findViewById(R.id.root);

        // header
        headerLayout=findViewById(R.id.header);

    }
    @Override
    public void onDestroy()
    {
        try
        {
            // The listener is removed before unbinding so MainService stops calling back into a
            // destroyed activity. The preferences service is unbound on its own below.
            if(mainServiceBound)
            {
                mainService.removeListener(this);
            }
            unbindService(mainServiceConnection);
            mainServiceBound=false;
        }
        catch (Exception ignored){}
        try
        {
            unbindService(preferencesServiceConnection);
            preferencesServiceBound=false;
        }
        catch (Exception ignored){}
        super.onDestroy();
    }
    @Override
    protected void onNewIntent(Intent intent)
    {
        try
        {
            // Replaces the stored intent so getIntent returns the one that brought this existing
            // instance back, as happens with FLAG_ACTIVITY_REORDER_TO_FRONT launches.
            setIntent(intent);
        }
        catch (Exception ignored){}
        super.onNewIntent(intent);
    }
    @Override
    public void onPause()
    {
        super.onPause();
    }
    @Override
    public void onResume()
    {
        try
        {
            // bind to services if main service is not yet bounded
            if(!mainServiceBound)
            {
                // Only PreferencesService is started here; MainService is started from
                // preferencesServiceConnection once this one connects, so the two always bind in
                // that order. applySettings below runs on every resume, even when this step
                // throws.
                preferencesServiceIntent=new Intent(this,PreferencesService.class);
                startForegroundService(preferencesServiceIntent);
                bindService(preferencesServiceIntent, preferencesServiceConnection, Context.BIND_AUTO_CREATE);
            }
        }
        catch (Exception ignored){}
        // apply
        applySettings();
        super.onResume();
    }
    @Override
    public void onStart()
    {
        super.onStart();
    }
    @Override
    public void onStop()
    {
        super.onStop();
    }
    ServiceConnection mainServiceConnection = new ServiceConnection()
    {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder)
        {
            try
            {
                // The cast needs the binder to be MainService.LocalBinder; once the reference is
                // stored the activity registers itself for PlaylistListener calls, and
                // updateCheckboxes runs after the try, so it is attempted even if this block
                // failed.
                MainService.LocalBinder binder=(MainService.LocalBinder) iBinder;
                mainService=binder.getService();
                mainServiceBound=true;
                // listener
                mainService.addListener(ActivitySettingsDeveloper.this);
            }
            catch (Exception ignored){}

            // update checkboxes
            updateCheckboxes();

        }

        @Override
        public void onServiceDisconnected(ComponentName componentName)
        {
            // Only the flag is cleared, so the next onResume starts the bind chain again; the
            // mainService reference itself stays set.
            mainServiceBound=false;
        }
    };
    ServiceConnection preferencesServiceConnection = new ServiceConnection()
    {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder)
        {
            try
            {
                // The cast needs the binder to be PreferencesService.LocalBinder; a failure here
                // is caught separately, so the MainService start below still happens.
                PreferencesService.LocalBinder binder=(PreferencesService.LocalBinder) iBinder;
                preferencesService=binder.getService();
                preferencesServiceBound=true;
            }
            catch (Exception ignored){}
            try
            {
                // start the main service and bind to it
                mainServiceIntent=new Intent(getApplicationContext(), MainService.class);
                // MainService is started as a foreground service and then bound; its connection
                // callback finishes the setup.
                startForegroundService(mainServiceIntent);
                bindService(mainServiceIntent, mainServiceConnection, Context.BIND_AUTO_CREATE);
            }
            catch (Exception ignored){}
        }
        @Override
        public void onServiceDisconnected(ComponentName componentName)
        {
            preferencesServiceBound=false;
        }
    };

}
