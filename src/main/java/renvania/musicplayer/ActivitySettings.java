/*
 * Hosts the main settings screen, which opens each settings sub-screen, handles the
 * battery-optimisation exemption request and sends feedback by email. onCreate reads the
 * appearance preferences and applies them before the layout is inflated. It also copies each value
 * into a matching last* field. onResume starts and binds PreferencesService, and that connection's
 * callback then starts and binds MainService, whose callback registers this activity as a playlist
 * listener and refreshes the battery block. Each later onResume calls applySettings, which
 * re-reads the same preferences and recreates the activity if any differ from the last* snapshot.
 * onDestroy unbinds both services.
 */
package renvania.musicplayer;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.os.PowerManager;
import android.provider.Settings;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import app.model.PlaylistListener;
import app.ui.BaseActivity;
import app.ui.MediaUtils;
import power.amp.musicplayer.pi.audioplayer.R;

/**
 * Of the PlaylistListener callbacks, only onShuffleChanged does anything: it closes this screen.
 * The repeat, loop and sort callbacks are empty.
 */
public class ActivitySettings extends BaseActivity implements PlaylistListener {
    LinearLayout rootLayout, headerLayout;

    //Shared Preferences
    SharedPreferences settingsPreferences;
    SharedPreferences.Editor settingsEditor;

    //Service
    Intent mainServiceIntent;
    Intent preferencesServiceIntent;
    /**
     * Stays null until the MainService connection callback runs. Calls on it made before then
     * throw NullPointerException, which the surrounding try blocks absorb, so the toasts are
     * simply skipped.
     */
    MainService mainService;
    PreferencesService preferencesService;
    /**
     * onResume reads this flag to decide whether to start the service chain again, and onDestroy
     * reads it to decide whether removeListener is needed. It is set only by the MainService
     * connection callback.
     */
    boolean isMainServiceBound = false;
    boolean isPreferencesServiceBound = false;

    //Variable
    int theme = 0;
    /**
     * Each last* field holds the value applied when the activity was created. applySettings
     * compares it against a fresh preference read to detect changes made on a sub-screen.
     */
    int lastTheme = 0;
    /**
     * Set by MediaUtils.applyAutoTheme in onCreate and used as an index into backgroundDrawables.
     * A value outside 0 to 2 throws inside applyWindowStyle's try, so the window background is
     * then left unset.
     */
    int backgroundIndex = 0;
    int themeColorLight = 0;
    int lastThemeColorLight = 0;
    int themeColorDark = 0;
    int lastThemeColorDark = 0;
    /**
     * Read with defaults of 8 and 20 and passed to applyAutoTheme together with the colour and
     * AMOLED settings.
     */
    float dayStartTime;
    float lastDayStartTime;
    float dayEndTime;
    float lastDayEndTime;
    boolean useAmoled;
    boolean lastUseAmoled;
    String language;
    String lastLanguage;
    int appFont;
    int lastAppFont;
    int appTextSize;
    int lastAppTextSize;
    /**
     * Three window backgrounds, so backgroundIndex is valid only from 0 to 2.
     */
    int[] backgroundDrawables = {R.drawable.z_bk_1, R.drawable.z_bk_2, R.drawable.z_bk_3};

    /**
     * This callback runs only after preferencesServiceConnection has started and bound
     * MainService. The cast and listener registration are in a separate try from the battery
     * refresh, so the block is still updated if registration fails.
     */
    ServiceConnection mainServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {

            try {
                MainService.LocalBinder binder = (MainService.LocalBinder) service;
                mainService = binder.getService();
                isMainServiceBound = true;
                mainService.addListener(ActivitySettings.this);
            } catch (Exception e) {
            }
            try {
                updateBatteryOptimisationsBlock();
            } catch (Exception e) {
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            isMainServiceBound = false;

        }
    };

    /**
     * Starting MainService from inside this callback makes the order fixed: PreferencesService
     * connects first, then MainService. A failed cast here still lets MainService start, because
     * the two steps are in separate try blocks.
     */
    ServiceConnection preferencesServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            try {
                PreferencesService.LocalBinder binder = (PreferencesService.LocalBinder) service;
                preferencesService = binder.getService();
                isPreferencesServiceBound = true;
            } catch (Exception e) {
            }
            try {
                mainServiceIntent = new Intent(getApplicationContext(), MainService.class);
                startForegroundService(mainServiceIntent);
                bindService(mainServiceIntent, mainServiceConnection, BIND_AUTO_CREATE);
            } catch (Exception e) {
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            isPreferencesServiceBound = false;

        }
    };

    /**
     * Like the other sub-screen handlers, this takes a View and adds
     * FLAG_ACTIVITY_REORDER_TO_FRONT. If an instance of the target activity already exists in the
     * task, it is brought forward instead of a second copy being stacked.
     */
    public void onInterfaceClicked(View v) {
        try {
            Intent intent = new Intent(getApplicationContext(), ActivitySettingsInterface.class);
            try {
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            } catch (Exception e) {
            }
            startActivity(intent);
        } catch (Exception e) {
        }
    }

    public void onBluetoothAndHeadphonesClicked(View v) {
        try {
            Intent intent = new Intent(getApplicationContext(), ActivitySettingsBluetoothAndHeadphones.class);
            try {
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            } catch (Exception e) {
            }
            startActivity(intent);
        } catch (Exception e) {
        }
    }

    public void onAudioAndPlaybackClicked(View v) {
        try {
            Intent intent = new Intent(getApplicationContext(), ActivitySettingsAudioAndPlayback.class);
            try {
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            } catch (Exception e) {
            }
            startActivity(intent);
        } catch (Exception e) {
        }
    }

    public void onLibraryAndDatabaseClicked(View v) {
        try {
            Intent intent = new Intent(getApplicationContext(), ActivitySettingsLibraryAndDatabase.class);
            try {
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            } catch (Exception e) {
            }
            startActivity(intent);
        } catch (Exception e) {
        }
    }

    public void onTagsAndAlbumArtsClicked(View v) {
        try {
            Intent intent = new Intent(getApplicationContext(), ActivitySettingsTagsAndAlbumArts.class);
            try {
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            } catch (Exception e) {
            }
            startActivity(intent);
        } catch (Exception e) {
        }
    }

    /**
     * Asks the system to exempt this package, named through a "package:" URI built from
     * getPackageName(). Request code 1250 is the value onActivityResult matches to refresh the
     * block on return.
     */
    public void onRemoveBatteryOptimisationsClicked(View v) {
        try {
            Intent batteryOptimisationsIntent = new Intent();
            batteryOptimisationsIntent.setAction(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
            batteryOptimisationsIntent.setData(Uri.parse("package:" + getPackageName()));
            startActivityForResult(batteryOptimisationsIntent, 1250);
        } catch (Exception e) {
        }
    }

    public void onMiscellaneousClicked(View v) {
        try {
            Intent intent = new Intent(getApplicationContext(), ActivitySettingsMiscellaneous.class);
            try {
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            } catch (Exception e) {
            }
            startActivity(intent);
        } catch (Exception e) {
        }
    }

    public void onDeveloperSettingsClicked(View v) {
        try {
            Intent intent = new Intent(getApplicationContext(), ActivitySettingsDeveloper.class);
            try {
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            } catch (Exception e) {
            }
            startActivity(intent);
        } catch (Exception e) {
        }
    }

    public void onRestoreDefaultsClicked(View v) {
        try {
            Intent intent = new Intent(getApplicationContext(), ActivitySettingsRestoreDefaults.class);
            try {
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            } catch (Exception e) {
            }
            startActivity(intent);
        } catch (Exception e) {
        }
    }

    public void backButtonClicked(View v) {
        finish();
    }

    /**
     * The subject is the app name followed by versionName from PackageManager. If the package
     * lookup throws or no app handles ACTION_SENDTO, the outer catch shows the error toast
     * instead. The prompt toast is shown before the email app opens.
     */
    public void onFeedbackClicked(View v) {
        try {
            PackageManager pm = getPackageManager();
            PackageInfo packageInfo = pm.getPackageInfo(getPackageName(), 0);
            String versionName = packageInfo.versionName;
            String subject = "Feedback " + getString(R.string.app_name) + " " + versionName;
            try {
                mainService.showToast(getApplicationContext(), getString(R.string.please_type_your_message), 0);
            } catch (Exception e) {
            }
            // The subject goes both into the mailto query and into EXTRA_SUBJECT, so whichever one
            // the mail app reads carries it.
            Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + "feedback@app.example" + "?subject=" + subject));
            emailIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
            startActivity(emailIntent);
        } catch (Exception e) {
            try {
                mainService.showToast(getApplicationContext(), getString(R.string.error_sending_message), 0);
            } catch (Exception e1) {
            }
        }
    }

    public void aboutClicked(View v) {
        try {
            Intent intent = new Intent(getApplicationContext(), ActivityAbout.class);
            try {
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            } catch (Exception e) {
            }
            startActivity(intent);
        } catch (Exception e) {
        }
    }

    /**
     * Runs on every onResume. It re-reads the same keys and defaults as onCreate and re-applies
     * the window style each time. For example, if a sub-screen changed "theme" from 0 to 1, the
     * return to this screen sees lastTheme 0 != theme 1, stores 1 and calls recreate(). The new
     * onCreate then recomputes backgroundIndex, locale, font and text size from the stored values.
     */
    public void applySettings() {
        try {
            //Apply theme
            theme = settingsPreferences.getInt("theme", 0);
            themeColorLight = settingsPreferences.getInt("theme_color_light", 0);
            themeColorDark = settingsPreferences.getInt("theme_color_dark", 0);

            language = settingsPreferences.getString("language", "system");
            appFont = settingsPreferences.getInt("app_font", 0);
            appTextSize = settingsPreferences.getInt("app_text_size", 100);
            dayStartTime = settingsPreferences.getFloat("day_start_time", 8);
            dayEndTime = settingsPreferences.getFloat("day_end_time", 20);
            useAmoled = settingsPreferences.getBoolean("use_amoled_in_day_night_mode", false);
            applyWindowStyle(this);
            // Recreate the activity when any appearance setting changed since it was last applied
            if (lastTheme != theme || lastThemeColorLight != themeColorLight || lastAppFont != appFont || !lastLanguage.equals(language) || lastThemeColorDark != themeColorDark || lastDayStartTime != dayStartTime || lastAppTextSize != appTextSize || lastDayEndTime != dayEndTime || lastUseAmoled != useAmoled) {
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
        } catch (Exception e) {
        }
    }

    /**
     * Reads the live exemption state from PowerManager, not a saved flag. The block and its
     * divider are hidden together once the app is exempt and shown together otherwise.
     */
    public void updateBatteryOptimisationsBlock() {
        try {
            final String packageName = getPackageName();
            final PowerManager pm = (PowerManager) getSystemService(POWER_SERVICE);
            if (pm.isIgnoringBatteryOptimizations(packageName)) {
                findViewById(R.id.remove_battery_optimisations_block).setVisibility(View.GONE);
                findViewById(R.id.remove_battery_optimisations_divider).setVisibility(View.GONE);
            } else {
                findViewById(R.id.remove_battery_optimisations_block).setVisibility(View.VISIBLE);
                findViewById(R.id.remove_battery_optimisations_divider).setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
        }
    }

    /**
     * FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS must be set for the status and navigation bar colours to
     * take effect. The background comes from backgroundDrawables at backgroundIndex.
     */
    public void applyWindowStyle(Activity a) {
        try {
            Window window = a.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(a.getResources().getColor(R.color.topStatusBarColorMax));
            window.setNavigationBarColor(a.getResources().getColor(R.color.bottomNavColorMax));
            window.setBackgroundDrawableResource(backgroundDrawables[backgroundIndex]);
        } catch (Exception e) {
        }
    }

    /**
     * setIntent makes getIntent() return the newest intent when this activity is brought forward
     * by FLAG_ACTIVITY_REORDER_TO_FRONT rather than created again.
     */
    @Override
    protected void onNewIntent(Intent new_intent) {
        try {
            setIntent(new_intent);
        } catch (Exception e) {
        }
        super.onNewIntent(new_intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Preferences are read and applied before super.onCreate and setContentView, so theme,
        // locale, font and text size are in effect when the layout inflates. Because the last*
        // snapshot equals the values just read, the first applySettings call from onResume does
        // not recreate the activity unless the stored values change in between.
        try {
            Context context = getApplicationContext();
            settingsPreferences = context.getSharedPreferences("my_settings", MODE_PRIVATE);
            settingsEditor = settingsPreferences.edit();
            language = settingsPreferences.getString("language", "system");
            appFont = settingsPreferences.getInt("app_font", 0);
            appTextSize = settingsPreferences.getInt("app_text_size", 100);

            theme = settingsPreferences.getInt("theme", 0);
            themeColorLight = settingsPreferences.getInt("theme_color_light", 0);
            themeColorDark = settingsPreferences.getInt("theme_color_dark", 0);
            dayStartTime = settingsPreferences.getFloat("day_start_time", 8);
            dayEndTime = settingsPreferences.getFloat("day_end_time", 20);
            useAmoled = settingsPreferences.getBoolean("use_amoled_in_day_night_mode", false);
            lastLanguage = language;
            lastAppFont = appFont;
            lastAppTextSize = appTextSize;
            lastTheme = theme;
            lastThemeColorLight = themeColorLight;
            lastThemeColorDark = themeColorDark;
            lastDayStartTime = dayStartTime;
            lastDayEndTime = dayEndTime;
            lastUseAmoled = useAmoled;

            // Index into backgroundDrawables for the active theme
            backgroundIndex = MediaUtils.applyAutoTheme(this, theme, dayStartTime, dayEndTime, themeColorLight, themeColorDark, useAmoled);

            MediaUtils.setAppLocale(this, language);
            MediaUtils.applyFontStyle(this, appFont);
            MediaUtils.applyTextSizeStyle(this, appTextSize);
        } catch (Exception e) {
        }
        // Kept outside the try, so super.onCreate and the layout inflation run even if reading or
        // applying preferences failed.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        rootLayout = (LinearLayout) findViewById(R.id.root);
        headerLayout = (LinearLayout) findViewById(R.id.header);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        //Unbind services
        try {
            if (isMainServiceBound) {
                mainService.removeListener(this);
            }
            unbindService(mainServiceConnection);
            isMainServiceBound = false;
        } catch (Exception e) {
        }

        try {
            unbindService(preferencesServiceConnection);
            isPreferencesServiceBound = false;
        } catch (Exception e) {
        }

        super.onDestroy();
    }

    @Override
    public void onResume() {
        // The service chain is started only while MainService is not bound, as on the first resume
        // or after a disconnect. Later resumes keep the existing bindings. applySettings runs
        // before super.onResume.
        try {
            if (!isMainServiceBound) {
                preferencesServiceIntent = new Intent(this, PreferencesService.class);
                startForegroundService(preferencesServiceIntent);
                bindService(preferencesServiceIntent, preferencesServiceConnection, BIND_AUTO_CREATE);
            }
        } catch (Exception e) {
        }
        applySettings();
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
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Returning from the battery optimisation request
        if (requestCode == 1250) {
            try {
                // Refreshes the block whatever resultCode the system returned, since
                // updateBatteryOptimisationsBlock checks the actual exemption state.
                updateBatteryOptimisationsBlock();
            } catch (Exception e) {
            }
        }
    }

    @Override
    public void onShuffleChanged(boolean enabled) {
        // A shuffle change reported by MainService closes this screen. Any other activity in the
        // task is left as it is.
        finish();
    }

    @Override
    public void onRepeatChanged(boolean enabled) {

    }

    @Override
    public void onLoopChanged(boolean enabled) {

    }

    @Override
    public void onSortChanged(String sortMode) {

    }
}
