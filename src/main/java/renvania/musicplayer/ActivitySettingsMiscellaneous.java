/*
 * Shows and edits the app's miscellaneous playback, search and app-closing toggles, which live in
 * MainService. On resume it starts and binds PreferencesService, and once that connects it starts
 * and binds MainService; when MainService connects, the activity registers as its playlist
 * listener and fills the checkboxes from the service's getters. Each click handler flips a cached
 * boolean, writes it through the matching MainService setter and mirrors it in its checkbox.
 * Appearance values (theme, colours, language, font, text size, day window, AMOLED) come from the
 * "my_settings" preferences before the layout is set, are re-read on every resume, and any
 * difference recreates the activity. Most steps sit in try blocks whose exceptions are ignored, so
 * a failure leaves the screen as it was without notice.
 */
package renvania.musicplayer;

import android.app.Activity;
import android.content.ComponentName;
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
import app.ui.BaseActivity;
import app.ui.MediaUtils;

import power.amp.musicplayer.pi.audioplayer.R;

/**
 * Of the listener callbacks, only a shuffle change does anything here: it closes the screen.
 */
public class ActivitySettingsMiscellaneous extends BaseActivity implements PlaylistListener{
    PreferencesService preferencesService;
    Intent preferencesServiceIntent;
    Intent mainServiceIntent;
    LinearLayout rootLayout;
    LinearLayout headerLayout;
    SharedPreferences settingsPrefs;
    MainService mainService;
    /**
     * Set and cleared by the connection callbacks and onDestroy; onResume and onDestroy use
     * mainServiceBound to decide whether to bind or remove the listener.
     */
    boolean mainServiceBound = false;
    boolean preferencesServiceBound = false;

    /**
     * Each appearance value has a last* partner holding the value currently applied to this
     * instance; applyPreferences compares the pairs to decide whether to recreate.
     */
    int theme = 0;
    int lastTheme = 0;
    /**
     * Returned by MediaUtils.applyAutoTheme in onCreate and used as an index into
     * backgroundDrawables, so only 0 to 2 select a background.
     */
    int backgroundIndex = 0;
    int themeColorLight = 0;
    int lastThemeColorLight = 0;
    int themeColorDark = 0;
    int lastThemeColorDark = 0;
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
    /**
     * Defaults shown until MainService connects; updateCheckboxes then overwrites all nine from
     * the service.
     */
    boolean cancelShuffleOnQueueChange = true;
    boolean cancelShuffleOnPlayAll = true;
    boolean cancelShuffleOnPlayCategory = true;
    boolean searchRelatedText = true;
    boolean searchAllFields = false;
    boolean playSearchResults = false;
    boolean closeAppOnSleepTimer = false;
    boolean closeAppOnNotificationSwipe = false;
    boolean closeAppOnBackPress = false;
    /**
     * If backgroundIndex falls outside 0..2, the array access in applyWindowStyle throws and is
     * caught, leaving the window background unchanged.
     */
    int [] backgroundDrawables ={R.drawable.z_bk_1, R.drawable.z_bk_2, R.drawable.z_bk_3};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Appearance is applied before super.onCreate and setContentView, so whatever these
        // helpers set on the activity is already in place when the layout is inflated.
        try {
            settingsPrefs = getApplicationContext().getSharedPreferences("my_settings", MODE_PRIVATE);
            language = settingsPrefs.getString("language", "system");
            // Each last* copy equals its current value here, so the applyPreferences call from the
            // first onResume finds no difference and does not recreate.
            lastLanguage = language;
            appFont = settingsPrefs.getInt("app_font", 0);
            lastAppFont = appFont;
            appTextSize = settingsPrefs.getInt("app_text_size", 100);
            lastAppTextSize = appTextSize;
            theme = settingsPrefs.getInt("theme", 0);
            lastTheme = theme;
            themeColorLight = settingsPrefs.getInt("theme_color_light", 0);
            lastThemeColorLight = themeColorLight;
            themeColorDark = settingsPrefs.getInt("theme_color_dark", 0);
            lastThemeColorDark = themeColorDark;
            dayStartTime = settingsPrefs.getFloat("day_start_time", 8.0F);
            lastDayStartTime = dayStartTime;
            dayEndTime = settingsPrefs.getFloat("day_end_time", 20.0F);
            lastDayEndTime = dayEndTime;
            useAmoled = settingsPrefs.getBoolean("use_amoled_in_day_night_mode", false);
            lastUseAmoled = useAmoled;
            // The same theme inputs are passed to applyAutoTheme, which also returns the
            // background index used later by applyWindowStyle.
            backgroundIndex = MediaUtils.applyAutoTheme(this, theme, dayStartTime, dayEndTime, themeColorLight, themeColorDark, useAmoled);
            MediaUtils.setAppLocale(this, language);
            MediaUtils.applyFontStyle(this, appFont);
            MediaUtils.applyTextSizeStyle(this, appTextSize);
        }catch (Exception ignored){}
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings_miscellanous);
        rootLayout = findViewById(R.id.root);
        headerLayout = findViewById(R.id.header);
    }
    @Override
    public void onBackPressed(){backButtonClicked(null);}
    @Override
    public void onStart(){super.onStart();}
    @Override
    protected void onNewIntent(Intent intent) {
        try {
            // Stores the new intent so later getIntent calls return it instead of the one that
            // first started the activity.
            setIntent(intent);
        }catch(Exception ignored){}
        super.onNewIntent(intent);
    }
    @Override
    public void onShuffleChanged(boolean state) {
        // Runs for any shuffle change reported by MainService, whatever the new state, and closes
        // the screen.
        finish();
    }
    /**
     * Loop, repeat and sort changes need no reaction on this screen.
     */
    @Override
    public void onLoopChanged(boolean state) {

    }

    @Override
    public void onRepeatChanged(boolean state) {

    }

    @Override
    public void onSortChanged(String sort) {

    }
    @Override
    public void onDestroy() {
        try {
            // The main connection is released even if it has not connected yet; the preferences one
            // on its own below. The listener is removed before unbinding so the service keeps no
            // reference to this destroyed activity.
            if (mainServiceBound) {
                mainService.removeListener(this);
            }
            unbindService(mainServiceConnection);
            mainServiceBound = false;
        }catch(Exception ignored){}
        try {
            // If this connection was never bound, unbindService throws IllegalArgumentException;
            // the catch keeps onDestroy going to super.onDestroy.
            unbindService(preferencesServiceConnection);
            preferencesServiceBound = false;
        }catch(Exception ignored){}
        super.onDestroy();
    }

    @Override
    public void onStop() {
        super.onStop();
    }
    @Override
    public void onResume() {
        try {
            // The check uses mainServiceBound, so the bind chain restarts from the preferences
            // service whenever the main service is not connected, and is skipped once it is.
            if (!mainServiceBound) {
                preferencesServiceIntent = new Intent(this, PreferencesService.class);
                // The service is started as well as bound, so it stays running after this activity
                // unbinds.
                startForegroundService(preferencesServiceIntent);
                bindService(preferencesServiceIntent, preferencesServiceConnection, BIND_AUTO_CREATE);
            }
        }catch (Exception ignored){}
        // Runs on every resume, so appearance values changed in the preferences while the activity
        // was away are picked up here.
        applyPreferences();
        super.onResume();
    }
    @Override
    public void onPause() {
        super.onPause();
    }

    ServiceConnection mainServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            try {
                // If the cast or getService fails, mainService stays null and the flag stays
                // false; updateCheckboxes below still runs and its calls fail inside its own try.
                MainService.LocalBinder binder = (MainService.LocalBinder) service;
                mainService = binder.getService();
                mainServiceBound = true;
                mainService.addListener(ActivitySettingsMiscellaneous.this);
            }catch(Exception ignored){}

            // Called after the listener is registered, so the checkboxes and cached flags reflect
            // the service's stored values before any click is handled.
            updateCheckboxes();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Only the flag is cleared; mainService keeps its reference and the listener stays
            // registered.
            mainServiceBound = false;
        }
    };

    // Once the preferences service is bound, the main service is started and bound in turn.
    ServiceConnection preferencesServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            try {
                PreferencesService.LocalBinder binder = (PreferencesService.LocalBinder) service;
                preferencesService = binder.getService();
                preferencesServiceBound = true;
            }catch(Exception ignored){}

            try {
                // The main service is started and bound only from here, so it is never bound
                // before the preferences service has connected.
                mainServiceIntent = new Intent(getApplicationContext(), MainService.class);
                startForegroundService(mainServiceIntent);
                bindService(mainServiceIntent, mainServiceConnection, BIND_AUTO_CREATE);
            }catch(Exception ignored){}
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            preferencesServiceBound = false;
        }
    };
    // Re-reads the appearance settings and recreates the activity if any of them changed.
    public void applyPreferences(){
        try {
            theme = settingsPrefs.getInt("theme", 0);
            themeColorLight = settingsPrefs.getInt("theme_color_light", 0);
            themeColorDark = settingsPrefs.getInt("theme_color_dark", 0);
            language = settingsPrefs.getString("language", "system");
            appFont = settingsPrefs.getInt("app_font", 0);
            appTextSize = settingsPrefs.getInt("app_text_size", 100);
            dayStartTime = settingsPrefs.getFloat("day_start_time", 8.0F);
            dayEndTime = settingsPrefs.getFloat("day_end_time", 20.0F);
            useAmoled = settingsPrefs.getBoolean("use_amoled_in_day_night_mode", false);
            // Restyles the window on every call, using the backgroundIndex chosen in onCreate;
            // only a recreate computes a new index.
            applyWindowStyle(this);
            // Example: if theme was changed from 0 to 1 in the preferences, theme is 1 and
            // lastTheme is 0, so the activity recreates; floats such as dayStartTime are compared
            // exactly, so 8.0 against 8.5 also triggers it.
            if(lastTheme!=theme || lastThemeColorLight!=themeColorLight|| lastAppFont!=appFont || !lastLanguage.equals(language) ||
                     lastThemeColorDark!=themeColorDark || lastDayStartTime!=dayStartTime  ||
                     lastAppTextSize!=appTextSize ||lastDayEndTime!=dayEndTime ||lastUseAmoled!=useAmoled){
                // After recreate the new instance's onCreate reads the same preferences and sets
                // matching last* values, so its first applyPreferences finds no difference and the
                // activity does not recreate again.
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
        }catch(Exception ignored){}
    }
    /**
     * Resets the values in MainService, shows a toast, then rereads them so the cached flags and
     * checkboxes match the defaults; with no connected service the first call throws and nothing
     * changes.
     */
    public void restoreDefaults() {
        try {
            mainService.resetMiscellaneousSettings();
            mainService.showToastMessage( getString( R.string.restored_default_settings ) );
            updateCheckboxes();
        }catch(Exception ignored){}
    }
    /**
     * The cached fields are the base every click handler flips, so they are refreshed from the
     * service before the nine checkboxes are set from them.
     */
    public void updateCheckboxes() {
        try {
            cancelShuffleOnQueueChange = mainService.isCancelShuffleOnQueueChange();
            cancelShuffleOnPlayAll = mainService.isCancelShuffleOnPlayAll();
            cancelShuffleOnPlayCategory = mainService.isCancelShuffleOnPlayCategory();
            searchRelatedText = mainService.isSearchRelatedText();
            searchAllFields = mainService.isSearchAllFields();
            playSearchResults = mainService.isPlaySearchResults();
            closeAppOnSleepTimer = mainService.isCloseAppOnSleepTimer();
            closeAppOnNotificationSwipe = mainService.isCloseAppOnNotificationSwipe();
            closeAppOnBackPress = mainService.isCloseAppOnBackPress();
            ((CheckBox) findViewById( R.id.cancel_shuffle_on_queue_change_checkbox )).setChecked( cancelShuffleOnQueueChange );
            ((CheckBox) findViewById( R.id.cancel_shuffle_on_play_all_checkbox )).setChecked( cancelShuffleOnPlayAll );
            ((CheckBox) findViewById( R.id.cancel_shuffle_on_play_category_checkbox )).setChecked( cancelShuffleOnPlayCategory );
            ((CheckBox) findViewById( R.id.search_related_text_checkbox )).setChecked( searchRelatedText );
            ((CheckBox) findViewById( R.id.search_all_fields_checkbox )).setChecked( searchAllFields );
            ((CheckBox) findViewById( R.id.play_search_results_checkbox )).setChecked( playSearchResults );
            ((CheckBox) findViewById( R.id.close_app_on_sleep_timer_checkbox )).setChecked( closeAppOnSleepTimer );
            ((CheckBox) findViewById( R.id.close_app_on_notification_swipe_checkbox )).setChecked( closeAppOnNotificationSwipe );
            ((CheckBox) findViewById( R.id.close_app_on_back_press_checkbox )).setChecked( closeAppOnBackPress );
        }catch(Exception ignored){}
    }
    /**
     * FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS has to be set for the status and navigation bar colours
     * below to take effect.
     */
    public void applyWindowStyle(Activity activity){
        try {
            Window window = activity.getWindow();
            window.addFlags( WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS );
            window.setStatusBarColor( activity.getResources().getColor( R.color.topStatusBarColorMax ) );
            window.setNavigationBarColor( activity.getResources().getColor( R.color.bottomNavColorMax ) );
            window.setBackgroundDrawableResource( backgroundDrawables[backgroundIndex] );
        }catch(Exception ignored){}
    }
    public void backButtonClicked(View v) {
        finish();
    }
    /**
     * The cached field is flipped first and then written to the service; if the service is not
     * connected the setter throws and the checkbox is left as it was.
     */
    public void cancelShuffleOnPlayAllClicked(View v) {
        try {
            cancelShuffleOnPlayAll = !cancelShuffleOnPlayAll;
            mainService.setCancelShuffleOnPlayAll( cancelShuffleOnPlayAll );
            ((CheckBox) findViewById( R.id.cancel_shuffle_on_play_all_checkbox )).setChecked( cancelShuffleOnPlayAll );
        }catch(Exception ignored){}
    }

    /**
     * Same flip, store and mirror sequence, for the play-category flag.
     */
    public void cancelShuffleOnPlayCategoryClicked(View v) {
        try {
            cancelShuffleOnPlayCategory = !cancelShuffleOnPlayCategory;
            mainService.setCancelShuffleOnPlayCategory( cancelShuffleOnPlayCategory );
            ((CheckBox) findViewById( R.id.cancel_shuffle_on_play_category_checkbox )).setChecked( cancelShuffleOnPlayCategory );
        }catch(Exception ignored){}
    }

    /**
     * Same sequence for the queue-change flag; the handler name omits "Change" but the checkbox
     * and setter are the queue-change ones.
     */
    public void cancelShuffleOnQueueClicked(View v) {
        try {
            cancelShuffleOnQueueChange = !cancelShuffleOnQueueChange;
            mainService.setCancelShuffleOnQueueChange( cancelShuffleOnQueueChange );
            ((CheckBox) findViewById( R.id.cancel_shuffle_on_queue_change_checkbox )).setChecked( cancelShuffleOnQueueChange );
        }catch(Exception ignored){}
    }

    /**
     * Same sequence for closing the app on back press; this activity's own back handling always
     * finishes just this screen.
     */
    public void closeAppOnBackPressClicked(View v) {
        try {
            closeAppOnBackPress = !closeAppOnBackPress;
            mainService.setCloseAppOnBackPress( closeAppOnBackPress );
            ((CheckBox) findViewById( R.id.close_app_on_back_press_checkbox )).setChecked( closeAppOnBackPress );
        }catch(Exception ignored){}
    }

    /**
     * The new swipe setting is stored before the notification is rebuilt, so the rebuilt
     * notification sees it.
     */
    public void closeAppOnNotificationSwipeClicked(View v) {
        try {
            closeAppOnNotificationSwipe = !closeAppOnNotificationSwipe;
            mainService.setCloseAppOnNotificationSwipe( closeAppOnNotificationSwipe );
            // After the change the notification is shown again, using the service's current
            // isPlaybackActive value.
            mainService.showNotification( mainService.isPlaybackActive());
            ((CheckBox) findViewById( R.id.close_app_on_notification_swipe_checkbox )).setChecked( closeAppOnNotificationSwipe );
        }catch(Exception ignored){}
    }

    /**
     * Same flip, store and mirror sequence for closing the app when the sleep timer ends.
     */
    public void closeAppOnSleepTimerClicked(View v) {
        try {
            closeAppOnSleepTimer = !closeAppOnSleepTimer;
            mainService.setCloseAppOnSleepTimer( closeAppOnSleepTimer );
            ((CheckBox) findViewById( R.id.close_app_on_sleep_timer_checkbox )).setChecked( closeAppOnSleepTimer );
        }catch(Exception ignored){}
    }

    /**
     * Same sequence for the flag that plays search results.
     */
    public void playSearchResultsClicked(View v) {
        try {
            playSearchResults = !playSearchResults;
            mainService.setPlaySearchResults( playSearchResults );
            ((CheckBox) findViewById( R.id.play_search_results_checkbox )).setChecked( playSearchResults );
        }catch(Exception ignored){}
    }

    /**
     * Asks for confirmation before resetting; the dialog is not cancelable, so it closes only
     * through one of its two buttons.
     */
    public void restoreSettingsClicked(View v) {
        try {
            LinearLayout confirmationDialogLayout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.layout_dialog_confirm_restore_page_settings, null);
            androidx.appcompat.app.AlertDialog.Builder builder =
                    new androidx.appcompat.app.AlertDialog.Builder(this);
            builder.setView(confirmationDialogLayout);
            builder.setCancelable( false );
            builder.setPositiveButton(getResources().getString( R.string.yes), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Runs the reset only on the positive button; the negative button just
                    // dismisses the dialog.
                    restoreDefaults();
                }
            });
            builder.setNegativeButton(getResources().getString( R.string.cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            });
            builder.show();
        }catch(Exception ignored){}
    }

    /**
     * Same flip, store and mirror sequence for searching all fields.
     */
    public void searchAllFieldsClicked(View v) {
        try {
            searchAllFields = !searchAllFields;
            mainService.setSearchAllFields( searchAllFields );
            ((CheckBox) findViewById( R.id.search_all_fields_checkbox )).setChecked( searchAllFields );
        }catch(Exception ignored){}
    }

    /**
     * Same sequence for the related-text search flag; its default before the service connects is
     * true.
     */
    public void searchRelatedTextClicked(View v) {
        try {
            searchRelatedText = !searchRelatedText;
            mainService.setSearchRelatedText( searchRelatedText );
            ((CheckBox) findViewById( R.id.search_related_text_checkbox )).setChecked( searchRelatedText );
        }catch(Exception ignored){}
    }

}
