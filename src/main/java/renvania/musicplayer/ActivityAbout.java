/*
 * Shows an about screen that displays the app's version string, styled from the display settings
 * stored in the "my_settings" shared preferences. onCreate reads those settings, applies theme,
 * locale, font and text size before inflating the layout, and keeps a last-seen copy of each
 * value. On each resume, if the main service isn't bound, the activity binds PreferencesService,
 * and that connection's callback then starts and binds MainService, which registers this activity
 * as a playlist listener. loadSettings re-reads the settings on resume and recreates the activity
 * when any of them differs from its last-seen copy. onDestroy removes the listener and releases
 * both bindings.
 */
package renvania.musicplayer;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.IBinder;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import power.amp.musicplayer.pi.audioplayer.R;

import app.ui.BaseActivity;
import app.ui.MediaUtils;

import app.model.PlaylistListener;

public  class ActivityAbout extends BaseActivity implements PlaylistListener
{
    PreferencesService preferencesService;
    Intent mainServiceIntent;
    Intent preferencesIntent;
    MainService mainService;
    SharedPreferences settings;

    /**
     * Each setting below is paired with a last* copy; loadSettings compares the pairs to decide
     * whether the activity must be recreated.
     */
    String language;
    String lastLanguage;
    int appFont;
    int lastAppFont;
    int appTextSize;
    int lastAppTextSize;

    boolean useAmoled;
    boolean lastUseAmoled;

    boolean mainServiceBound = false;
    boolean preferencesBound = false;

    float dayStartTime;
    float lastDayStartTime;
    float dayEndTime;
    float lastDayEndTime;

    String versionName = "";

    int theme = 0;
    int lastTheme = 0;

    /**
     * Set from the return value of MediaUtils.applyAutoTheme in onCreate and used as an index into
     * backgroundDrawables, so its useful range is 0 to 2.
     */
    int backgroundIndex = 0;

    int themeColorLight = 0;
    int lastThemeColorLight = 0;

    int themeColorDark = 0;
    int lastThemeColorDark = 0;

    int[] backgroundDrawables = {
            R.drawable.z_bk_1,
            R.drawable.z_bk_2,
            R.drawable.z_bk_3
    };

    TextView headerText;
    TextView appNameText;
    TextView versionText;

    LinearLayout rootLayout;
    LinearLayout headerLayout;

    ServiceConnection mainServiceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName className, IBinder binder) {
            try {
                // If the binder is not a MainService.LocalBinder the cast throws, the exception is
                // swallowed, and mainServiceBound stays false, so onDestroy will not unbind or
                // remove the listener.
                MainService.LocalBinder b = (MainService.LocalBinder) binder;
                mainService = b.getService();
                mainServiceBound = true;
                mainService.addListener(ActivityAbout.this);
            } catch(Exception e){}
        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            mainServiceBound = false;
        }

    };

    ServiceConnection preferencesConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName className, IBinder binder) {
            try {
                PreferencesService.LocalBinder b = (PreferencesService.LocalBinder) binder;
                preferencesService = b.getService();
                preferencesBound = true;
            } catch(Exception e){}

            // Runs even if the first block failed, so MainService is started and bound only once
            // the preferences connection has been established, giving the two services a fixed
            // start order.
            try {
                mainServiceIntent = new Intent(getApplicationContext(), MainService.class);
                startForegroundService(mainServiceIntent);
                bindService(mainServiceIntent, mainServiceConnection, BIND_AUTO_CREATE);
            } catch(Exception e){}

        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            preferencesBound = false;
        }

    };


    /**
     * Uses the same keys and defaults as onCreate. Example: another screen changes "theme" from 0
     * to 1; on resume theme becomes 1, lastTheme is still 0, so every last* copy is refreshed and
     * recreate() rebuilds the activity, whose onCreate applies the new theme. If nothing changed,
     * only the window style is reapplied.
     */
    public void loadSettings()
    {
        try
        {
            theme = settings.getInt("theme", 0);
            themeColorLight = settings.getInt("theme_color_light", 0);
            themeColorDark = settings.getInt("theme_color_dark", 0);
            language = settings.getString("language", "system");
            appFont = settings.getInt("app_font", 0);
            appTextSize = settings.getInt("app_text_size", 100);

            dayStartTime = settings.getFloat("day_start_time", 8f);
            dayEndTime = settings.getFloat("day_end_time", 20f);
            useAmoled = settings.getBoolean("use_amoled_in_day_night_mode", false);

            // Called before the comparison, so the bar colours and background are reapplied on
            // every call, whether or not a recreate follows.
            applyWindowStyle(ActivityAbout.this);

            if (lastTheme != theme || lastThemeColorLight != themeColorLight || lastAppFont != appFont || !lastLanguage.equals(language) || lastThemeColorDark != themeColorDark || lastDayStartTime != dayStartTime || lastAppTextSize != appTextSize || lastDayEndTime != dayEndTime || lastUseAmoled != useAmoled)
            {
                lastTheme = theme;
                lastThemeColorLight = themeColorLight;
                lastThemeColorDark = themeColorDark;
                lastDayStartTime = dayStartTime;
                lastDayEndTime = dayEndTime;
                lastUseAmoled = useAmoled;
                lastAppFont = appFont;
                lastLanguage = language;
                lastAppTextSize = appTextSize;

                recreate();
            }
        }
        catch (Exception e){}
    }

    public void applyWindowStyle(Activity activity) {

        try
        {
            Window window = activity.getWindow();

            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

            window.setStatusBarColor(activity.getResources().getColor(R.color.topStatusBarColorMax));
            window.setNavigationBarColor(activity.getResources().getColor(R.color.bottomNavColorMax));

            // backgroundIndex selects one of the three drawables; an index outside 0 to 2 throws
            // ArrayIndexOutOfBoundsException, which the catch below absorbs, leaving the window
            // background unchanged.
            window.setBackgroundDrawableResource(backgroundDrawables[backgroundIndex]);
        }
        catch (Exception e){}
    }

    public void backButtonClicked(View view)
    {
        finish();
    }

    /**
     * A shuffle change reported by MainService closes this screen; the repeat, loop and sort
     * callbacks below do nothing.
     */
    @Override
    public void onShuffleChanged(boolean enableShuffle)
    {
        finish();
    }

    @Override
    public void onRepeatChanged(boolean enableRepeat)
    {
    }

    @Override
    public void onLoopChanged(boolean enableLoop)
    {
    }

    @Override
    public void onSortChanged(String sortMode)
    {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // All settings are applied before super.onCreate and setContentView so they are already in
        // effect when the layout is inflated. Any exception skips the rest of this block but still
        // lets the screen be created.
        try
        {
            settings = getApplicationContext().getSharedPreferences("my_settings", MODE_PRIVATE);

            language = settings.getString("language", "system");
            lastLanguage = language;

            appFont = settings.getInt("app_font", 0);
            lastAppFont = appFont;

            appTextSize = settings.getInt("app_text_size", 100);
            lastAppTextSize = appTextSize;

            theme = settings.getInt("theme", 0);
            lastTheme = theme;

            themeColorLight = settings.getInt("theme_color_light", 0);
            lastThemeColorLight = themeColorLight;

            themeColorDark = settings.getInt("theme_color_dark", 0);
            lastThemeColorDark = themeColorDark;

            dayStartTime = settings.getFloat("day_start_time", 8f);
            lastDayStartTime = dayStartTime;

            dayEndTime = settings.getFloat("day_end_time", 20f);
            lastDayEndTime = dayEndTime;

            useAmoled = settings.getBoolean("use_amoled_in_day_night_mode", false);
            lastUseAmoled = useAmoled;

            // The returned index is kept for applyWindowStyle, which picks the window background
            // from it.
            backgroundIndex = MediaUtils.applyAutoTheme(this, theme, dayStartTime, dayEndTime, themeColorLight, themeColorDark, useAmoled);

            MediaUtils.setAppLocale(this, language);
            MediaUtils.applyFontStyle(this, appFont);
            MediaUtils.applyTextSizeStyle(this, appTextSize);
        }
        catch (Exception e){}

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);

        rootLayout = (LinearLayout) findViewById(R.id.root);

        headerLayout = (LinearLayout) findViewById(R.id.header);
        appNameText  = (TextView) findViewById(R.id.app_name_txt);
        versionText  = (TextView) findViewById(R.id.app_ver_txt);
        headerText   = (TextView) findViewById(R.id.header_txt);

        //Get current version name
        String separator = " ";
        try
        {
            // If the package lookup fails, "1" is used instead. The displayed text is the version
            // resource, a space, then the name: for example, a resource reading "Version" and a
            // name of "2.3" give "Version 2.3".
            versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        }
        catch (Exception e)
        {
            versionName = "1";
        }
        versionName = getResources().getString(R.string.version) + separator + versionName;
        versionText.setText(versionName);
    }

    @Override
    public void onDestroy()
    {
        try
        {
            // The main service connection is released under its own flag. The preferences one is
            // released separately below, since it may be bound while the main service is not.
            if (mainServiceBound)
            {
                mainService.removeListener(this);
                unbindService(mainServiceConnection);
                mainServiceBound = false;
            }
        }
        catch(Exception e){}

        try
        {
            // Attempted whether or not preferencesConnection is bound; unbindService throws
            // IllegalArgumentException for a connection that isn't registered, and the catch
            // absorbs it so super.onDestroy still runs.
            unbindService(preferencesConnection);
            preferencesBound = false;
        }
        catch(Exception e){}

        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent)
    {
        try
        {
            // Replaces the stored intent so later getIntent calls return the newest one rather
            // than the one that first launched the activity.
            setIntent(intent);
        }
        catch(Exception e){}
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
            // The binding chain is started only while MainService is unbound; once its connection
            // has succeeded, later resumes skip it.
            if (!mainServiceBound)
            {
                preferencesIntent = new Intent(this, PreferencesService.class);
                startForegroundService(preferencesIntent);
                bindService(preferencesIntent, preferencesConnection, BIND_AUTO_CREATE);
            }
        } catch (Exception ex) {}

        // Runs before super.onResume so a changed setting triggers recreate before the screen
        // resumes.
        loadSettings();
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

}
