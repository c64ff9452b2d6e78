/*
 * Settings screen that opens one sub-screen for each library list type and keeps its own look in
 * step with stored preferences. onCreate reads appearance values from the "my_settings" shared
 * preferences, applies theme, locale, font and text size through MediaUtils, and then inflates the
 * layout. onResume binds the preferences service; that connection's callback then starts and binds
 * the main service, which registers the activity as a playlist listener. onDestroy releases both
 * bindings. Every resume re-reads the preferences and recreates the activity when any value
 * differs from the copies kept in the last* fields.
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
import app.ui.BaseActivity;
import app.ui.MediaUtils;
import power.amp.musicplayer.pi.audioplayer.R;

public class ActivitySettingsListsAndGrids extends BaseActivity implements PlaylistListener {

    /**
     * Both intents are built lazily: the preferences intent in onResume and the main intent only
     * once the preferences service has connected.
     */
    Intent mainServiceIntent, preferencesServiceIntent;

    MainService mainService;
    PreferencesService preferencesService;

    /**
     * These flags are set only by the connection callbacks and gate listener removal in onDestroy
     * and the binding step in onResume.
     */
    boolean mainServiceBound = false, preferencesServiceBound = false;

    LinearLayout rootLayout, headerLayout;

    /**
     * Each appearance value is paired with a last* copy holding what was applied when the activity
     * was built, so reapplyThemeIfChanged can detect edits made elsewhere.
     */
    int theme = 0, lastTheme = 0, backgroundIndex = 0;
    int themeColorLight = 0, lastThemeColorLight = 0;
    int themeColorDark = 0, lastThemeColorDark = 0;

    float dayStartTime, lastDayStartTime;
    float dayEndTime, lastDayEndTime;
    boolean useAmoled, lastUseAmoled;

    /**
     * backgroundIndex, as returned by MediaUtils.applyAutoTheme, must be 0, 1 or 2 to address this
     * three-entry table.
     */
    int[] backgroundDrawables = {
            R.drawable.z_bk_1,
            R.drawable.z_bk_2,
            R.drawable.z_bk_3
    };

    String language, lastLanguage;
    int appFont, lastAppFont;

    int appTextSize, lastAppTextSize;

    SharedPreferences preferences;

    /**
     * On connect, the activity registers itself as a listener, so the service can call the
     * PlaylistListener methods below. If the binder cast fails, the catch leaves mainServiceBound
     * false, and onDestroy then skips removeListener.
     */
    ServiceConnection mainServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            try {
                MainService.LocalBinder binder = (MainService.LocalBinder) service;
                mainService = binder.getService();
                mainServiceBound = true;
                mainService.addListener(ActivitySettingsListsAndGrids.this);
            } catch (Exception e) {

            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Only the flag is cleared; the mainService reference is kept, but removeListener in
            // onDestroy is skipped while the flag is false.
            mainServiceBound = false;
        }
    };

    /**
     * Main-service startup is chained here, so the main service is started and bound only after
     * the preferences service is reached. The second try block runs even if the cast in the first
     * one failed.
     */
    ServiceConnection preferencesServiceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            try {
                PreferencesService.LocalBinder binder = (PreferencesService.LocalBinder) service;
                preferencesService = binder.getService();
                preferencesServiceBound = true;

            } catch (Exception e) {

            }

            try {
                mainServiceIntent = new Intent(getApplicationContext(), MainService.class);
                // The service is started as well as bound, so it remains a started service that is
                // not torn down when this activity unbinds.
                startForegroundService(mainServiceIntent);
                bindService(mainServiceIntent, mainServiceConnection, Context.BIND_AUTO_CREATE);
            } catch (Exception e) {

            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            preferencesServiceBound = false;
        }
    };

    // Re-reads the appearance settings and recreates the activity if any differ from the applied ones.
    public void reapplyThemeIfChanged() {
        // Uses the same keys and defaults as onCreate. For example, if another screen changes
        // "theme" from 0 to 1, this reads 1, finds it differs from lastTheme 0, and recreates the
        // activity; the new instance applies it in onCreate.
        try {
            theme = preferences.getInt("theme", 0);
            themeColorLight = preferences.getInt("theme_color_light", 0);
            themeColorDark = preferences.getInt("theme_color_dark", 0);

            language = preferences.getString("language", "system");
            appFont = preferences.getInt("app_font", 0);
            appTextSize = preferences.getInt("app_text_size", 100);
            dayStartTime = preferences.getFloat("day_start_time", 8.0f);
            dayEndTime = preferences.getFloat("day_end_time", 20.0f);
            useAmoled = preferences.getBoolean("use_amoled_in_day_night_mode", false);

            // The window colours and background are reapplied on every resume, whether or not
            // anything changed.
            applyWindowTheme(this);

            // Floats are compared with != on purpose, since both sides come straight from the same
            // stored values; an unchanged preference yields an identical float.
            if (lastTheme != theme || lastThemeColorLight != themeColorLight || lastAppFont != appFont || !lastLanguage.equals(language)
                    || lastThemeColorDark != themeColorDark || lastDayStartTime != dayStartTime || lastAppTextSize != appTextSize || lastDayEndTime != dayEndTime || lastUseAmoled != useAmoled) {
                lastTheme = theme;
                lastThemeColorLight = themeColorLight;
                lastThemeColorDark = themeColorDark;

                lastDayStartTime = dayStartTime;
                lastDayEndTime = dayEndTime;
                lastUseAmoled = useAmoled;

                lastAppFont = appFont;
                lastLanguage = language;
                lastAppTextSize = appTextSize;
                // recreate() runs only after the last* copies are updated, so this instance will
                // not trigger again for the same values.
                recreate();
            }
        } catch (Exception e) {

        }
    }

    /**
     * The status and navigation bar colours come from resources and so follow whatever theme is
     * active. The background lookup is last: if the index falls outside 0..2, it throws, and the
     * catch keeps the bar colours already set.
     */
    public void applyWindowTheme(Activity activity) {
        try {
            Window window = activity.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(activity.getResources().getColor(R.color.topStatusBarColorMax));
            window.setNavigationBarColor(activity.getResources().getColor(R.color.bottomNavColorMax));
            window.setBackgroundDrawableResource(backgroundDrawables[backgroundIndex]);
        } catch (Exception e) {

        }
    }

    /**
     * This and each of the *ListsClicked handlers below follow the same pattern.
     * FLAG_ACTIVITY_REORDER_TO_FRONT brings an existing instance of the target screen to the top
     * instead of stacking a new one. Any failure to start the activity is swallowed, leaving this
     * screen in place.
     */
    public void songsListsClicked(View view) {
        try{
            Intent intent = new Intent(this.getApplicationContext(), ActivitySettingsListsSongs.class);
            try {
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            } catch (Exception e) {

            }
            startActivity(intent);
        } catch (Exception e) {

        }
    }

    public void artistsListsClicked(View view) {
        try{
            Intent intent = new Intent(this.getApplicationContext(), ActivitySettingsListsArtists.class);
            try {
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            } catch (Exception e) {

            }
            startActivity(intent);
        } catch (Exception e) {

        }
    }

    public void albumArtistsListsClicked(View view) {
        try{
            Intent intent = new Intent(this.getApplicationContext(), ActivitySettingsListsAlbumArtists.class);
            try {
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            } catch (Exception e) {

            }
            startActivity(intent);
        } catch (Exception e) {

        }
    }

    public void albumsListsClicked(View view) {
        try{
            Intent intent = new Intent(this.getApplicationContext(), ActivitySettingsListsAlbums.class);
            try {
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            } catch (Exception e) {

            }
            startActivity(intent);
        } catch (Exception e) {

        }
    }

    public void genresListsClicked(View view) {
        try{
            Intent intent = new Intent(this.getApplicationContext(), ActivitySettingsListsGenres.class);
            try {
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            } catch (Exception e) {

            }
            startActivity(intent);
        } catch (Exception e) {

        }
    }

    public void composersListsClicked(View view) {
        try{
            Intent intent = new Intent(this.getApplicationContext(), ActivitySettingsListsComposers.class);
            try {
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            } catch (Exception e) {

            }
            startActivity(intent);
        } catch (Exception e) {

        }
    }

    public void yearsListsClicked(View view) {
        try{
            Intent intent = new Intent(this.getApplicationContext(), ActivitySettingsListsYears.class);
            try {
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            } catch (Exception e) {

            }
            startActivity(intent);
        } catch (Exception e) {

        }
    }

    public void foldersListsClicked(View view) {
        try{
            Intent intent = new Intent(this.getApplicationContext(), ActivitySettingsListsFolders.class);
            try {
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            } catch (Exception e) {

            }
            startActivity(intent);
        } catch (Exception e) {

        }
    }

    public void playlistsListsClicked(View view) {
        try{
            Intent intent = new Intent(this.getApplicationContext(), ActivitySettingsListsPlaylists.class);
            try {
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            } catch (Exception e) {

            }
            startActivity(intent);
        } catch (Exception e) {

        }
    }

    public void filesListsClicked(View view) {
        try{
            Intent intent = new Intent(this.getApplicationContext(), ActivitySettingsListsFiles.class);
            try {
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            } catch (Exception e) {

            }
            startActivity(intent);
        } catch (Exception e) {

        }
    }

    public void backButtonClicked(View view) {
        finish();
    }

    @Override
    public void onShuffleChanged(boolean shuffle) {
        // A shuffle change reported by the main service closes this screen; the other listener
        // callbacks are ignored.
        finish();
    }

    @Override
    public void onRepeatChanged(boolean repeat) {
    }

    @Override
    public void onLoopChanged(boolean loop) {
    }

    @Override
    public void onSortChanged(String sort) {
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            // All styling is done before super.onCreate and setContentView, so whatever MediaUtils
            // sets on the activity is in place when the layout is inflated. If any read throws,
            // the remaining styling steps are skipped, but the layout still loads.
            preferences = getApplicationContext().getSharedPreferences("my_settings", MODE_PRIVATE);
            language = preferences.getString("language", "system");
            lastLanguage = language;
            appFont = preferences.getInt("app_font", 0);
            lastAppFont = appFont;
            appTextSize = preferences.getInt("app_text_size", 100);
            lastAppTextSize = appTextSize;
            theme = preferences.getInt("theme", 0);
            lastTheme = theme;
            themeColorLight = preferences.getInt("theme_color_light", 0);
            lastThemeColorLight = themeColorLight;
            themeColorDark = preferences.getInt("theme_color_dark", 0);
            lastThemeColorDark = themeColorDark;
            dayStartTime = preferences.getFloat("day_start_time", 8);
            lastDayStartTime = dayStartTime;
            dayEndTime = preferences.getFloat("day_end_time", 20);
            lastDayEndTime = dayEndTime;
            useAmoled = preferences.getBoolean("use_amoled_in_day_night_mode", false);
            lastUseAmoled = useAmoled;
            // The returned index selects the window background from backgroundDrawables in
            // applyWindowTheme.
            backgroundIndex = MediaUtils.applyAutoTheme(this, theme, dayStartTime, dayEndTime, themeColorLight, themeColorDark, useAmoled);
            MediaUtils.setAppLocale(this, language);
            MediaUtils.applyFontStyle(this, appFont);
            MediaUtils.applyTextSizeStyle(this, appTextSize);
        } catch (Exception e) {

        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings_lists_and_grids);
        rootLayout = (LinearLayout) findViewById(R.id.root);
        headerLayout = (LinearLayout) findViewById(R.id.header);
    }

    @Override
    public void onDestroy() {
        try {
            // The main connection is released even if the main service has not connected yet; the
            // preferences one on its own below. The listener is removed before unbinding so the
            // service stops calling back into a dying activity.
            if (mainServiceBound) {
                mainService.removeListener(this);
            }
            unbindService(mainServiceConnection);
            mainServiceBound = false;
        } catch (Exception e) {

        }
        try {
            // If onResume never bound this connection, unbindService throws
            // IllegalArgumentException. The catch absorbs it, so super.onDestroy still runs.
            unbindService(preferencesServiceConnection);
            preferencesServiceBound = false;
        } catch (Exception e) {

        }
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        try {
            // Storing the new intent means later getIntent calls see the intent that reordered
            // this instance to the front, not the one that first created it.
            setIntent(intent);
        } catch (Exception e) {

        }
        super.onNewIntent(intent);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        try {
            // Binding starts only while the main service is unbound, because the main service can
            // be bound only through the preferences connection's callback. Once it is bound, later
            // resumes skip both steps.
            if (!mainServiceBound) {
                preferencesServiceIntent = new Intent(this, PreferencesService.class);
                startForegroundService(preferencesServiceIntent);
                bindService(preferencesServiceIntent, preferencesServiceConnection, Context.BIND_AUTO_CREATE);
            }
        } catch (Exception e) {

        }
        // The check runs on every resume, so settings changed on another screen take effect when
        // the user returns here.
        reapplyThemeIfChanged();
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
