/*
 * Settings screen that resets groups of app settings to their defaults after a confirmation
 * dialog. On resume it binds PreferencesService, and that service's connection callback then
 * starts and binds MainService. The reset methods call into these two services, and MainService
 * calls this activity back as a PlaylistListener. Appearance values (theme, colours, language,
 * font, text size, day/night window) are read from the "my_settings" preferences in onCreate,
 * applied before the layout is inflated, and copied into last* snapshots. reloadSettings rereads
 * them on every resume and recreates the activity when any value differs from its snapshot.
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
import android.widget.LinearLayout;

import androidx.appcompat.app.AlertDialog;

import app.model.PlaylistListener;
import power.amp.musicplayer.pi.audioplayer.R;
import app.ui.BaseActivity;
import app.ui.MediaUtils;

public class ActivitySettingsRestoreDefaults extends BaseActivity implements PlaylistListener {

    /**
     * Set only once MainService's binder has connected, and cleared on disconnect or in onDestroy;
     * onResume uses it to decide whether to run the bind chain again.
     */
    MainService mainService;
    Intent mainServiceIntent;
    boolean mainServiceBound = false;

    PreferencesService preferencesService;
    Intent preferencesServiceIntent;
    boolean preferencesServiceBound = false;

    /**
     * Each current value has a last* twin holding what this instance was built with;
     * reloadSettings compares the pairs to detect changes made on other screens.
     */
    String language;
    String lastLanguage;
    int appFont;
    int lastAppFont;
    int appTextSize;
    int lastAppTextSize;

    int theme = 0;
    int lastTheme = 0;
    /**
     * Index into themeBackgrounds, returned by MediaUtils.applyAutoTheme in onCreate;
     * reloadSettings does not recompute it.
     */
    int themeBackgroundIndex = 0;
    int themeColorLight = 0;
    int lastThemeColorLight = 0;
    int themeColorDark = 0;

    int lastThemeColorDark = 0;
    float lastDayStartTime;
    float dayStartTime;
    float lastDayEndTime;
    float dayEndTime;
    boolean lastUseAmoledInDayNightMode;
    boolean useAmoledInDayNightMode;

    SharedPreferences preferences;
    SharedPreferences.Editor preferencesEditor;

    LinearLayout rootLayout;
    LinearLayout headerLayout;


    /**
     * Window backgrounds chosen by themeBackgroundIndex, so valid indices are 0 to 2.
     */
    int[] themeBackgrounds = {
            R.drawable.z_bk_1,
            R.drawable.z_bk_2,
            R.drawable.z_bk_3
    };




    /**
     * Connects to MainService; it is bound from inside the PreferencesService callback, so it
     * connects only after that one does.
     */
    ServiceConnection mainServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            try {
                // Bound to MainService; get the service instance from the binder
                MainService.LocalBinder binder = (MainService.LocalBinder) service;
                mainService  = binder.getService();
                mainServiceBound = true;


                // Registers for playlist callbacks; onDestroy removes the listener before
                // unbinding.
                mainService.addListener(ActivitySettingsRestoreDefaults.this);


            } catch (Exception e) { }
        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            mainServiceBound = false;
        }
    };

    ServiceConnection preferencesServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            try {
                // Bound to PreferencesService; get the service instance from the binder
                PreferencesService.LocalBinder binder = (PreferencesService.LocalBinder) service;
                preferencesService = binder.getService();
                preferencesServiceBound = true;

            } catch (Exception e) {

            }

            // Starting MainService here chains the binds, so the reset methods that need both
            // services become usable only after PreferencesService has connected and this bind has
            // also completed.
            try {
                mainServiceIntent = new Intent(getApplicationContext(), MainService.class);
                startForegroundService(mainServiceIntent);
                bindService(mainServiceIntent, mainServiceConnection, Context.BIND_AUTO_CREATE);
            } catch (Exception e){

            }
        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            preferencesServiceBound = false;
        }
    };


    /**
     * Rereads the appearance preferences with the same defaults as onCreate and recreates the
     * screen if any changed. Example: theme is 0 at creation, the user sets 2 elsewhere and
     * returns; theme 2 differs from lastTheme 0, the snapshots become 2, and recreate() runs. The
     * new instance reads 2 in onCreate, so its own check finds no change and the cycle stops.
     */
    public void reloadSettings(){
        try {
            theme = preferences.getInt("theme", 0);
            themeColorLight = preferences.getInt("theme_color_light", 0);
            themeColorDark = preferences.getInt("theme_color_dark", 0);
            language = preferences.getString("language", "system");
            appFont = preferences.getInt("app_font", 0);
            appTextSize = preferences.getInt("app_text_size", 100);
            dayStartTime =  preferences.getFloat("day_start_time", 8.0F);
            dayEndTime = preferences.getFloat("day_end_time", 20.0F);
            useAmoledInDayNightMode = preferences.getBoolean("use_amoled_in_day_night_mode",false);



            // Reapplies bar colours and the background on every resume, whether or not anything
            // changed.
            applyWindowStyle(this);

            // Snapshots are updated before recreate() so this instance does not report the same
            // change twice.
            if(lastTheme != theme || lastThemeColorLight != themeColorLight || lastAppFont != appFont || !lastLanguage.equals(language)
                || lastThemeColorDark != themeColorDark || lastDayStartTime != dayStartTime || lastAppTextSize != appTextSize || lastDayEndTime != dayEndTime
                    || lastUseAmoledInDayNightMode != useAmoledInDayNightMode
            ){
                lastTheme = theme;
                lastThemeColorLight = themeColorLight;
                lastThemeColorDark = themeColorDark;
                lastDayStartTime = dayStartTime;
                lastDayEndTime = dayEndTime;
                lastUseAmoledInDayNightMode = useAmoledInDayNightMode;
                lastAppFont = appFont;
                lastLanguage = language;
                lastAppTextSize = appTextSize;
                recreate();
            }
        } catch (Exception e){ }
    }

    /**
     * Resets every settings group through MainService, then announces it, refreshes the
     * notification, tells listeners to reload and signals the album-art and artist-image choosers.
     * If MainService has not connected yet, the first call throws and the catch ends the method
     * silently, with no toast.
     */
    public void restoreAllSettings(){
        try {
            mainService.resetLanguageSettings();
            mainService.resetPlayerScreenSettings();
            mainService.resetDisplaySettings();
            mainService.resetThemeSettings();
            mainService.resetAlbumArtSettings();
            mainService.resetArtistImageSettings();
            mainService.resetTaggerKey();
            mainService.resetLyricsSettings();
            mainService.resetLibrarySettings();
            mainService.resetFadeOptions();
            mainService.resetPlaybackOptions();
            mainService.resetMiscellaneousSettings();


            mainService.showToastMessage(getString(R.string.restored_default_settings));
            mainService.refreshNotification();
            mainService.notifyListenersLoading();
            mainService.searchFor("album_arts_chooser_settings_changed");
            mainService.searchFor("artist_images_chooser_settings_changed");

            // Finishing and restarting with the current intent rebuilds the screen so onCreate
            // reads and applies the restored appearance values.
            finish();
            startActivity(getIntent());
        } catch (Exception e){ }
    }
    /**
     * Clears the list options kept by PreferencesService; it needs both services, since the toast
     * and notification refresh go through MainService.
     */
    public void restoreListOptions(){
        try {
            preferencesService.clearPreferences();
            mainService.showToastMessage(getString(R.string.restored_default_settings));
            mainService.refreshNotification();
        } catch (Exception e) { }
    }
    /**
     * Resets the player state only; unlike the other reset methods it does not refresh the
     * notification.
     */
    public void restorePlaybackValues(){
        try {
            mainService.resetPlayerState();

            mainService.showToastMessage(getString(R.string.restored_default_settings));
        } catch (Exception e){ }

    }
    public void restoreSortSettings(){
        try {
            mainService.resetSortSettings();

            mainService.showToastMessage(getString(R.string.restored_default_settings));
            mainService.refreshNotification();
        } catch (Exception e){ }

    }
    public void restoreViewSettings(){
        try {
            mainService.resetListTypes();

            mainService.showToastMessage(getString(R.string.restored_default_settings));

            mainService.refreshNotification();
        } catch (Exception e){ }

    }


    /**
     * Colours both system bars and sets the window background from themeBackgrounds. An index
     * outside 0 to 2 throws at the last step, which the catch swallows after the bar colours are
     * already set.
     */
    public void applyWindowStyle(Activity activity){

        try {
            Window window = activity.getWindow();

            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(activity.getResources().getColor(R.color.topStatusBarColorMax));
            window.setNavigationBarColor(activity.getResources().getColor(R.color.bottomNavColorMax));
            window.setBackgroundDrawableResource(themeBackgrounds[themeBackgroundIndex]);
        } catch (Exception e){ }
    }


    public void backButtonClicked(View view){
        finish();
    }



    /**
     * A shuffle change reported by MainService closes this screen; repeat, loop and sort callbacks
     * do nothing.
     */
    @Override
    public void onShuffleChanged(boolean isShuffle) {
        finish();
    }

    @Override
    public void onRepeatChanged(boolean isRepeat) {

    }

    @Override
    public void onLoopChanged(boolean isLoop) {

    }
    @Override
    public void onSortChanged(String sort){}

    @Override
    public void onBackPressed() {
        super.onBackPressed();

    }

    /**
     * Appearance preferences are read and applied before super.onCreate and setContentView, so the
     * locale, font, text size and theme are in place before the layout is inflated.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        try {
            preferences = this.getApplicationContext().getSharedPreferences("my_settings", Context.MODE_PRIVATE );

            preferencesEditor = preferences.edit();

            language = preferences.getString("language","system");
            lastLanguage = language;
            appFont = preferences.getInt("app_font", 0);
            lastAppFont = appFont;
            appTextSize = preferences.getInt("app_text_size",100);
            lastAppTextSize =  appTextSize;

            theme = preferences.getInt("theme", 0);
            lastTheme = theme;
            themeColorLight = preferences.getInt("theme_color_light", 0);
            lastThemeColorLight = themeColorLight;
            themeColorDark = preferences.getInt("theme_color_dark", 0);
            lastThemeColorDark = themeColorDark;
            dayStartTime = preferences.getFloat("day_start_time", 8.0F);
            lastDayStartTime = dayStartTime;
            dayEndTime = preferences.getFloat("day_end_time", 20.0F);
            lastDayEndTime = dayEndTime;
            // Chained assignment sets the current flag and its snapshot to the same stored value.
            lastUseAmoledInDayNightMode = useAmoledInDayNightMode = preferences.getBoolean("use_amoled_in_day_night_mode",false);

            // Theme, day/night window and colours decide which background index the window later
            // uses.
            themeBackgroundIndex = MediaUtils.applyAutoTheme(this,theme,dayStartTime, dayEndTime, themeColorLight, themeColorDark, useAmoledInDayNightMode);

            MediaUtils.setAppLocale(this, language);
            MediaUtils.applyFontStyle(this, appFont);
            MediaUtils.applyTextSizeStyle(this, appTextSize);

        } catch (Exception e){ }


        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings_restore_defaults);

        rootLayout = findViewById(R.id.root);
        headerLayout = findViewById(R.id.header);



    }




    @Override
    public void onDestroy() {
        try {
            // The listener is removed before unbinding so MainService stops calling into a
            // destroyed activity. PreferencesService is unbound on its own below, even when
            // MainService was not bound.
            if (mainServiceBound) {
                mainService.removeListener(this);
            }
            // unbindService throws when the connection was never bound; the separate try blocks
            // keep that from skipping the PreferencesService unbind.
            unbindService(mainServiceConnection);
            mainServiceBound = false;
        } catch (Exception e){

        }
        try {
            unbindService(preferencesServiceConnection);
            preferencesServiceBound = false;
        } catch (Exception e){

        }
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Storing the new intent makes getIntent() return it, which restoreAllSettings reuses to
        // restart this screen.
        try {
            setIntent(intent);
        } catch (Exception e) {  }
        super.onNewIntent(intent);
    }
    @Override
    public void onPause() {
        super.onPause();
    }


    @Override
    public void onResume() {
        try {
            // Only the MainService flag is checked, so every resume before MainService connects
            // starts and binds PreferencesService again. Once MainService is bound, later resumes
            // skip the whole chain.
            if(!mainServiceBound){
                preferencesServiceIntent = new Intent(this, PreferencesService.class);
                startForegroundService(preferencesServiceIntent);
                bindService(preferencesServiceIntent, preferencesServiceConnection, Context.BIND_AUTO_CREATE);
            }
        } catch (Exception e){ }
        // Runs on each resume even though the binding above completes asynchronously; it reads
        // only shared preferences, not the services.
        reloadSettings();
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
     * Uses its own confirmation layout; the other four restore buttons share the page-settings
     * layout.
     */
    public void restoreAllSettingsClicked(View view){
        try {
            LinearLayout layout = (LinearLayout) LayoutInflater.from(this)
                    .inflate(R.layout.layout_dialog_confirm_restore_all_settings, null);

            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
            alertDialogBuilder.setView(layout);
            // Non-cancelable, so only Yes or Cancel dismisses the dialog; Yes runs
            // restoreAllSettings.
            alertDialogBuilder.setCancelable(false);

            alertDialogBuilder.setPositiveButton(getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    restoreAllSettings();
                }
            });

            alertDialogBuilder.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.cancel();
                }
            });

            alertDialogBuilder.show();

        } catch (Exception e){ }
    }
    /**
     * Confirms and then calls restoreListOptions, which is the only reset that goes through
     * PreferencesService.
     */
    public void restoreListOptionsClicked(View view){
        try {

            LinearLayout layout = (LinearLayout) LayoutInflater.from(this)
                    .inflate(R.layout.layout_dialog_confirm_restore_page_settings, null);

            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
            alertDialogBuilder.setView(layout);
            alertDialogBuilder.setCancelable(false);

            alertDialogBuilder.setPositiveButton(getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    restoreListOptions();
                }
            });

            alertDialogBuilder.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.cancel();
                }
            });

            alertDialogBuilder.show();


        } catch (Exception e){ }
    }
    /**
     * Confirms and then calls restorePlaybackValues to reset the player state.
     */
    public void restorePlaybackValuesClicked(View view){
        try {

            LinearLayout layout = (LinearLayout) LayoutInflater.from(this)
                    .inflate(R.layout.layout_dialog_confirm_restore_page_settings, null);

            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
            alertDialogBuilder.setView(layout);
            alertDialogBuilder.setCancelable(false);

            alertDialogBuilder.setPositiveButton(getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    restorePlaybackValues();
                }
            });

            alertDialogBuilder.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.cancel();
                }
            });

            alertDialogBuilder.show();


        } catch (Exception e){ }
    }
    /**
     * Confirms and then calls restoreSortSettings.
     */
    public void restoreSortSettingsClicked(View view){
        try {

            LinearLayout layout = (LinearLayout) LayoutInflater.from(this)
                    .inflate(R.layout.layout_dialog_confirm_restore_page_settings, null);

            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
            alertDialogBuilder.setView(layout);
            alertDialogBuilder.setCancelable(false);

            alertDialogBuilder.setPositiveButton(getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    restoreSortSettings();
                }
            });

            alertDialogBuilder.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.cancel();
                }
            });

            alertDialogBuilder.show();


        } catch (Exception e){ }
    }
    /**
     * Confirms and then calls restoreViewSettings, which resets the list types.
     */
    public void restoreViewSettingsClicked(View view){
        try {
            LinearLayout layout = (LinearLayout) LayoutInflater.from(this)
                    .inflate(R.layout.layout_dialog_confirm_restore_page_settings, null);

            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
            alertDialogBuilder.setView(layout);
            alertDialogBuilder.setCancelable(false);

            alertDialogBuilder.setPositiveButton(getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    restoreViewSettings();
                }
            });

            alertDialogBuilder.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.cancel();
                }
            });

            alertDialogBuilder.show();

        } catch (Exception e){ }
    }


}
