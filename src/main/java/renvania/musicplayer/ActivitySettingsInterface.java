/*
 * Hub screen for interface settings that opens the playback tab, general, tabs and lists, and
 * themes screens. onCreate loads the appearance preferences into current and last-seen fields and
 * applies them before inflating the layout, and applySettings, run on every resume, recreates the
 * activity when any of them has changed. onResume starts and binds PreferencesService, whose
 * connection then starts and binds MainService, which registers this activity as a playlist
 * listener. Unlike the developer screen, it reads no values back from MainService.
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
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import app.model.PlaylistListener;
import power.amp.musicplayer.pi.audioplayer.R;
import app.ui.BaseActivity;
import app.ui.MediaUtils;

public class ActivitySettingsInterface extends BaseActivity implements PlaylistListener
{

    // defs
    boolean mainServiceBound=false;
    /**
     * Set true when PreferencesService connects and false on disconnect or destroy; onResume
     * decides whether to bind by checking mainServiceBound instead.
     */
    boolean preferencesServiceBound=false;
    Intent preferencesServiceIntent;
    /**
     * Null until mainServiceConnection receives the binder; its only use here is adding and
     * removing this activity as a listener.
     */
    MainService mainService;
    PreferencesService preferencesService;
    Intent mainServiceIntent;
    int theme=0;
    /**
     * Each last* field keeps the value applied when this instance was created, for the comparison
     * in applySettings.
     */
    int lastTheme=0;
    /**
     * Set from MediaUtils.applyAutoTheme in onCreate and used to pick a window background; it is
     * not recomputed on resume.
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
     * Valid backgroundIndex values are 0 to 2; any other index makes applyWindowStyle throw after
     * the bar colours are set.
     */
    int[] backgroundDrawables=new int[]{R.drawable.z_bk_1,R.drawable.z_bk_2,R.drawable.z_bk_3};

    // configs
    public void applySettings()
    {
        // Re-reads each preference with the same defaults as onCreate; if any differs from its
        // last* copy the copies are updated and recreate() rebuilds the screen. Example:
        // day_end_time saved as 22.0 against a last value of 20.0 triggers the recreate.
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
                // Refreshing the last* values before recreate() means another applySettings call
                // on this instance finds nothing changed.
                lastTheme=theme;
                lastThemeColorLight=themeColorLight;
                lastThemeColorDark=themeColorDark;
                lastDayStartTime=dayStartTime;
                lastUseAmoled=useAmoled;
                lastDayEndTime=dayEndTime;
                lastAppFont=appFont;
                lastLanguage=language;
                lastAppTextSize=appTextSize;
                recreate();
            }
        }
        catch (Exception exception){}
    }
    public void applyWindowStyle(Activity activity)
    {
        try
        {
            // window
            Window window=activity.getWindow();
            // The flag lets the window draw the bar backgrounds, which the colours set next need
            // in order to show.
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(activity.getResources().getColor(R.color.topStatusBarColorMax));
            window.setNavigationBarColor(activity.getResources().getColor(R.color.bottomNavColorMax));
            window.setBackgroundDrawableResource(backgroundDrawables[backgroundIndex]);
        }
        catch (Exception exception){}
    }

    // listeners
    public void playbackTabInterfaceClicked(View v)
    {
        try
        {
            // FLAG_ACTIVITY_REORDER_TO_FRONT reuses an existing instance of the target screen in
            // this task instead of stacking a new one; the other three navigation handlers follow
            // the same pattern.
            Intent intent = new Intent(getApplicationContext(), ActivitySettingsInterfacePlaybackTab.class);
            try
            {
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            }
            catch (Exception ignored){}
            startActivity(intent);
        }
        catch (Exception ignored){}
    }
    public void backButtonClicked(View v)
    {
        finish();
    }
    /**
     * Called by MainService through PlaylistListener; a shuffle change closes this screen, while
     * repeat, loop and sort changes are ignored.
     */
    @Override
    public void onShuffleChanged(boolean shuffle)
    {
        finish();
    }
    public void generalInterfaceClicked(View v)
    {
        try
        {
            // Opens the general interface settings.
            Intent intent = new Intent(getApplicationContext(), ActivitySettingsInterfaceGeneral.class);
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
    public void onRepeatChanged(boolean repeat)
    {

    }
    @Override
    public void onLoopChanged(boolean loop)
    {

    }
    public void listsAndTabsInterfaceClicked(View v)
    {
        try
        {
            // Opens the tabs and lists settings.
            Intent intent = new Intent(getApplicationContext(), ActivitySettingsInterfaceTabsAndLists.class);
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
    public void themesInterfaceClicked(View v)
    {
        try
        {
            // Opens the theme settings; a saved change there is picked up by applySettings when
            // this screen resumes.
            Intent intent = new Intent(getApplicationContext(), ActivitySettingsInterfaceThemes.class);
            try
            {
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            }
            catch (Exception ignored){}
            startActivity(intent);
        }
        catch (Exception ignored){}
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
        catch (Exception exception){}
        // These calls run after the style calls and outside their try, so the layout always
        // inflates with theme, locale, font and text size already applied.
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.activity_settings_interface);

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
            // The listener is removed before unbinding so MainService stops calling this destroyed
            // activity. The preferences service is unbound on its own below.
            if(mainServiceBound)
            {
                mainService.removeListener(this);
            }
            unbindService(mainServiceConnection);
            mainServiceBound=false;
        }
        catch (Exception exception){}
        try
        {
            unbindService(preferencesServiceConnection);
            preferencesServiceBound=false;
        }
        catch (Exception exception){}
        super.onDestroy();
    }
    @Override
    protected void onNewIntent(Intent intent)
    {
        try
        {
            // Keeps getIntent in step with the intent that reordered this instance to the front.
            setIntent(intent);
        }
        catch (Exception exception){}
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
                // Starts only PreferencesService; MainService follows from
                // preferencesServiceConnection. applySettings runs on every resume even if this
                // step throws.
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
                // The binder must be MainService.LocalBinder; after the reference is stored this
                // activity is registered to receive PlaylistListener calls.
                MainService.LocalBinder binder=(MainService.LocalBinder) iBinder;
                mainService=binder.getService();
                mainServiceBound=true;
                // listener
                mainService.addListener(ActivitySettingsInterface.this);
            }
            catch (Exception ignored){}
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName)
        {
            // Clearing the flag makes the next onResume start the bind chain again.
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
                PreferencesService.LocalBinder binder=(PreferencesService.LocalBinder) iBinder;
                preferencesService=binder.getService();
                preferencesServiceBound=true;
            }
            catch (Exception ignored){}
            try
            {
                // start the main service and bind to it
                mainServiceIntent=new Intent(getApplicationContext(), MainService.class);
                // MainService is started and bound only after PreferencesService connects, and
                // this block has its own try, so it runs even when the cast above failed.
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
