/*
 * Settings hub that opens the album art, artist image, lyrics and tag settings screens, bringing
 * an existing one to the front instead of stacking a copy. onCreate applies the stored theme,
 * locale, font and text size before the layout is inflated. onResume binds PreferencesService,
 * whose connection starts and binds MainService. The main connection then registers this activity
 * as a PlaylistListener. loadSettings runs on each resume and recreates the activity when a stored
 * appearance value differs from the one it was built with.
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

public class ActivitySettingsTagsAndAlbumArts extends BaseActivity implements PlaylistListener {

    //local player service
    Intent mainServiceIntent;
    /**
     * Set true only when the main service's binder arrives; it stops onResume from rebinding and
     * decides whether onDestroy removes the listener.
     */
    boolean mainServiceBound = false;
    MainService mainService;

    LinearLayout rootLayout, headerLayout;

    Intent preferencesServiceIntent;
    boolean preferencesServiceBound = false;
    PreferencesService preferencesService;
    /**
     * Opened in onCreate; loadSettings reads from it, and if it is null that method's catch skips
     * all reapplying.
     */
    SharedPreferences preferences;

    //settings values
    int theme = 0, lastTheme = 0;
    /**
     * Returned by applyAutoTheme; only 0 to 2 pick one of the backgroundResIds, and any other
     * value makes applyWindowStyle skip the background.
     */
    int backgroundIndex = 0;
    /**
     * Each last* twin holds the value this instance was built with; loadSettings compares the
     * pairs.
     */
    int themeColorLight = 0, lastThemeColorLight = 0;
    int themeColorDark = 0, lastThemeColorDark = 0;
    String language, lastLanguage;
    int appFont, lastAppFont, appTextSize, lastAppTextSize;
    float dayStartTime, lastDayStartTime;
    float dayEndTime, lastDayEndTime;
    boolean amoledInDayNight, lastAmoledInDayNight;

    int[] backgroundResIds = new int[]{
            R.drawable.z_bk_1, R.drawable.z_bk_2, R.drawable.z_bk_3,
    };

    /**
     * Rereads the keys and defaults used by onCreate, reapplies the window style, and recreates
     * the activity when any value differs from its twin. Example: theme saved as 1 elsewhere while
     * lastTheme is 0, so recreate runs and the new onCreate applies theme 1. The twins are updated
     * first, so a repeat call on this instance does nothing more.
     */
    public void loadSettings() {
        try {
            //theme
            theme = preferences.getInt("theme", 0);
            //light theme color
            themeColorLight = preferences.getInt("theme_color_light", 0);
            //dark theme color
            themeColorDark = preferences.getInt("theme_color_dark", 0);
            //language
            language = preferences.getString("language", "system");
            //app font
            appFont = preferences.getInt("app_font", 0);
            //app text size
            appTextSize = preferences.getInt("app_text_size", 100);
            //auto theme time
            dayStartTime = preferences.getFloat("day_start_time", 8f);
            dayEndTime = preferences.getFloat("day_end_time", 20f);
            amoledInDayNight = preferences.getBoolean("use_amoled_in_day_night_mode", false);

            applyWindowStyle(this);
            // Floats are compared exactly, so a day end moved from 20.0 to 20.5 counts as a
            // change.
            if ((lastTheme != theme ||
                    lastThemeColorLight != themeColorLight ||
                    lastAppFont != appFont ||
                    !lastLanguage.equals(language) ||
                    lastThemeColorDark != themeColorDark ||
                    lastDayStartTime != dayStartTime ||
                    lastAppTextSize != appTextSize ||
                    lastDayEndTime != dayEndTime ||
                    lastAmoledInDayNight != amoledInDayNight
            )) {
                lastTheme = theme;
                lastThemeColorLight = themeColorLight;
                lastThemeColorDark = themeColorDark;
                lastDayStartTime = dayStartTime;
                lastDayEndTime = dayEndTime;
                lastAmoledInDayNight = amoledInDayNight;
                lastAppFont = appFont;
                lastLanguage = language;
                lastAppTextSize = appTextSize;
                recreate();
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * The flag lets the window paint the bar colors set next; a backgroundIndex outside the array
     * throws at the last step, leaving the colors set.
     */
    public void applyWindowStyle(Activity activity) {
        try {
            Window window = activity.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(activity.getResources().getColor(R.color.topStatusBarColorMax));
            window.setNavigationBarColor(activity.getResources().getColor(R.color.bottomNavColorMax));
            window.setBackgroundDrawableResource(backgroundResIds[backgroundIndex]);
        } catch (Exception ignored) {
        }
    }

    //<editor-fold desc="ServiceConnection mainServiceConnection">
    ServiceConnection mainServiceConnection = new ServiceConnection() {
        //---------------------------------------------
        public void onServiceConnected(ComponentName className, IBinder binder) {
            try {
                // A failed cast leaves mainService null and mainServiceBound false.
                MainService.LocalBinder mainServiceBinder = (MainService.LocalBinder) binder;
                mainService = mainServiceBinder.getService();
                mainServiceBound = true;

                // Registers for PlaylistListener callbacks; unlike the tags screen, no settings
                // hook runs after connecting.
                mainService.addListener(ActivitySettingsTagsAndAlbumArts.this);
            } catch (Exception ignored) {
            }
        }

        //---------------------------------------------
        public void onServiceDisconnected(ComponentName arg0) {
            mainServiceBound = false;
        }
    };
    //</editor-fold>

    //<editor-fold desc="ServiceConnection preferencesServiceConnection">
    ServiceConnection preferencesServiceConnection = new ServiceConnection() {
        //---------------------------------------------
        public void onServiceConnected(ComponentName className, IBinder binder) {
            try {
                PreferencesService.LocalBinder preferencesBinder = (PreferencesService.LocalBinder) binder;
                preferencesService = preferencesBinder.getService();
                preferencesServiceBound = true;
            } catch (Exception ignored) {
            }
            //------start main service
            try {
                // MainService is started only once the preferences service has connected; being
                // started, it outlives this activity's unbind.
                mainServiceIntent = new Intent(getApplicationContext(), MainService.class);
                startForegroundService(mainServiceIntent);

                bindService(mainServiceIntent, mainServiceConnection, Context.BIND_AUTO_CREATE);
            } catch (Exception ignored) {
            }
        }

        //---------------------------------------------
        public void onServiceDisconnected(ComponentName arg0) {
            preferencesServiceBound = false;
        }
    };
    //</editor-fold>

    //------------------------------------------------
    public void albumArtsClicked(View v) {
        // REORDER_TO_FRONT reuses an album art screen already in the task.
        try {
            Intent intent = new Intent(getApplicationContext(), ActivitySettingsAlbumArts.class);
            try {
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            } catch (Exception ignored) {
            }
            startActivity(intent);
        } catch (Exception ignored) {
        }
    }

    //------------------------------------------------
    public void artistImagesClicked(View v) {
        try {
            Intent intent = new Intent(getApplicationContext(), ActivitySettingsArtistImages.class);
            try {
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            } catch (Exception ignored) {
            }
            startActivity(intent);
        } catch (Exception ignored) {
        }
    }

    //on back button clicked
    public void backButtonClicked(View v) {
        // Only closes this screen; no service call is made here.
        finish();
    }

    //------------------------------------------------
    @Override
    public void onShuffleChanged(boolean shuffle) {
        // Any shuffle change reported by the main service closes this screen.
        finish();
    }

    //------------------------------------------------
    @Override
    public void onRepeatChanged(boolean repeat) {
    }

    //------------------------------------------------
    @Override
    public void onLoopChanged(boolean loop) {
    }

    //------------------------------------------------
    public void lyricsClicked(View v) {
        try {
            Intent intent = new Intent(getApplicationContext(), ActivitySettingsLyrics.class);
            try {
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            } catch (Exception ignored) {
            }
            startActivity(intent);
        } catch (Exception ignored) {
        }
    }

    //<editor-fold desc="override methods">
    //------------------------------------------------
    @Override
    public void onSortChanged(String sort) {
    }

    //------------------------------------------------
    @Override
    public void onBackPressed() {
        // System back takes the same path as the on-screen button.
        backButtonClicked(null);
    }

    //------------------------------------------------
    protected void onCreate(Bundle savedInstanceState) {
        // Preferences are read and applied before super.onCreate and setContentView, so the layout
        // inflates with them. Each last* twin is set equal to its value, so the first loadSettings
        // in onResume finds nothing changed.
        try {
            //load settings
            preferences = getApplicationContext().getSharedPreferences("my_settings", Context.MODE_PRIVATE);
            //language
            language = preferences.getString("language", "system");
            lastLanguage = language;
            //app font
            appFont = preferences.getInt("app_font", 0);
            lastAppFont = appFont;
            //app text size
            appTextSize = preferences.getInt("app_text_size", 100);
            lastAppTextSize = appTextSize;
            //theme
            theme = preferences.getInt("theme", 0);
            lastTheme = theme;
            //light theme color
            themeColorLight = preferences.getInt("theme_color_light", 0);
            lastThemeColorLight = themeColorLight;
            //dark theme color
            themeColorDark = preferences.getInt("theme_color_dark", 0);
            lastThemeColorDark = themeColorDark;
            //auto theme time
            dayStartTime = preferences.getFloat("day_start_time", 8f);
            lastDayStartTime = dayStartTime;
            dayEndTime = preferences.getFloat("day_end_time", 20f);
            lastDayEndTime = dayEndTime;
            amoledInDayNight = preferences.getBoolean("use_amoled_in_day_night_mode", false);
            lastAmoledInDayNight = amoledInDayNight;

            // The return value chooses the window background that applyWindowStyle later applies.
            backgroundIndex = MediaUtils.applyAutoTheme(this, theme, dayStartTime, dayEndTime, themeColorLight, themeColorDark, amoledInDayNight);
            MediaUtils.setAppLocale(this, language);
            MediaUtils.applyFontStyle(this, appFont);
            MediaUtils.applyTextSizeStyle(this, appTextSize);
        } catch (Exception ignored) {
        }

        //----------------
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_settings_tags_and_album_arts);

        rootLayout = findViewById(R.id.root);
        headerLayout = findViewById(R.id.header);
    }

    @Override
    public void onDestroy() {
        try {
            // Listener removal happens only when the main service got bound; the main unbind runs
            // even if it has not connected yet. The preferences unbind runs on its own below.
            if (mainServiceBound) {
                mainService.removeListener(this);
            }
            unbindService(mainServiceConnection);
            mainServiceBound = false;
        } catch (Exception ignored) {
        }
        try {
            unbindService(preferencesServiceConnection);

            preferencesServiceBound = false;
        } catch (Exception ignored) {
        }
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        try {
            // Keeps getIntent current when an existing instance is reordered to the front.
            setIntent(intent);
        } catch (Exception ignored) {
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
            // Retried on each resume until the main service connects, because the main service is
            // bound only from the preferences connection.
            if (!mainServiceBound) {
                preferencesServiceIntent = new Intent(this, PreferencesService.class);
                startForegroundService(preferencesServiceIntent);

                bindService(preferencesServiceIntent, preferencesServiceConnection, Context.BIND_AUTO_CREATE);
            }
        } catch (Exception ignored) {
        }
        // Runs after the bind attempt, so appearance changes saved on other screens take effect on
        // return.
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

    //</editor-fold>
    //------------------------------------------------
    public void tagsClicked(View v) {
        try {
            // REORDER_TO_FRONT brings an existing tags settings screen forward instead of creating
            // another.
            Intent intent = new Intent(getApplicationContext(), ActivitySettingsTags.class);
            try {
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            } catch (Exception ignored) {
            }
            startActivity(intent);
        } catch (Exception ignored) {
        }
    }

}
