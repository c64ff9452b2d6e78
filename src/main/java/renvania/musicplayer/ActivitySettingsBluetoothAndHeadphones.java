/*
 * A settings screen for playback options that react to audio focus, volume mute, headphones,
 * Bluetooth, app start and noisy audio. The options are read from and written to a bound
 * MainService. In onResume the activity starts and binds PreferencesService; when that connects,
 * it starts and binds MainService; when MainService connects, the activity registers itself as a
 * listener and fills the checkboxes. Appearance settings (theme, colours, day/night hours,
 * language, font, text size) come from the "my_settings" SharedPreferences in onCreate. They are
 * re-checked on every resume, and the activity is recreated when any of them changed elsewhere.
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

import androidx.appcompat.app.AlertDialog;

import app.model.PlaylistListener;
import power.amp.musicplayer.pi.audioplayer.R;
import app.ui.BaseActivity;
import app.ui.MediaUtils;

public class ActivitySettingsBluetoothAndHeadphones extends BaseActivity implements PlaylistListener {

    /**
     * Set and bound only from the PreferencesService connection callback, so it stays null until
     * that service has connected.
     */
    Intent mainServiceIntent;
    MainService mainService;
    /**
     * Set true by the connection callback and false on disconnect or destroy; onResume reads it to
     * decide whether to start the binding chain again.
     */
    boolean mainServiceBound = false;
    PreferencesService preferencesService;
    Intent preferencesServiceIntent;
    boolean preferencesServiceBound = false;
    LinearLayout root;
    LinearLayout header;
    SharedPreferences preferences;
    /**
     * Each appearance setting is held twice: the plain field is the latest value read from
     * preferences, and the applied* field is the value the current window was built with.
     * applyPreferences compares the two pairs to decide whether to recreate.
     */
    int theme = 0;
    int appliedTheme = 0;
    int themeBackgroundIndex = 0;
    int themeColorLight = 0;
    int appliedThemeColorLight = 0;
    int themeColorDark = 0;
    int appliedThemeColorDark = 0;
    float dayStartTime;
    float appliedDayStartTime;
    float dayEndTime;
    float appliedDayEndTime;
    boolean amoledInDayNightMode;
    boolean appliedAmoledInDayNightMode;
    String language;
    String appliedLanguage;
    int appFont;
    int appliedAppFont;
    int appTextSize;
    int appliedAppTextSize;
    /**
     * Initial values for the options only; refreshCheckboxes overwrites every one of them from
     * MainService once it connects, and each click handler flips one of them.
     */
    boolean pauseOnAudioFocusLoss = true;
    boolean pauseOnAudioFocusLossTransient = true;
    boolean resumeOnAudioFocusGain = true;
    boolean pauseOnVolumeMute = false;
    boolean resumeOnVolumeUnMute = false;
    boolean playOnAppStart = false;
    boolean playOnHeadphonesIn = false;
    boolean resumeOnHeadphonesIn = false;
    boolean pauseOnHeadphonesOut = true;
    boolean playOnBluetoothIn = false;
    boolean resumeOnBluetoothIn = false;
    boolean pauseOnBluetoothOut = true;
    boolean playOnBluetoothInBackground = false;
    boolean pauseOnSpeakers = false;
    /**
     * Indexed by themeBackgroundIndex, so only results 0 to 2 from MediaUtils.applyAutoTheme
     * select a background here.
     */
    int[] themeBackgrounds = new int[]{
            R.drawable.z_bk_1,
            R.drawable.z_bk_2,
            R.drawable.z_bk_3,
    };
    //#################################################### ACTIVITY EVENTS ##########################################################
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Theme, locale, font and text size are applied before super.onCreate and setContentView,
        // so whatever they set on this activity is already in place when the layout is inflated.
        // Each applied* copy starts equal to its value, so the first applyPreferences call does
        // not recreate.
        try {
            Context context = getApplicationContext();
            preferences = context.getSharedPreferences("my_settings", Context.MODE_PRIVATE);
            language = preferences.getString("language", "system");
            appliedLanguage = language;
            appFont = preferences.getInt("app_font", 0);
            appliedAppFont = appFont;
            appTextSize = preferences.getInt("app_text_size", 100);
            appliedAppTextSize = appTextSize;
            theme = preferences.getInt("theme", 0);
            appliedTheme = theme;
            themeColorLight = preferences.getInt("theme_color_light", 0);
            appliedThemeColorLight = themeColorLight;
            themeColorDark = preferences.getInt("theme_color_dark", 0);
            appliedThemeColorDark = themeColorDark;
            // Default hours are 8 and 20 when no day/night window has been saved yet.
            dayStartTime = preferences.getFloat("day_start_time", 8f);
            appliedDayStartTime = dayStartTime;
            dayEndTime = preferences.getFloat("day_end_time", 20f);
            appliedDayEndTime = dayEndTime;
            amoledInDayNightMode = preferences.getBoolean("use_amoled_in_day_night_mode", false);
            appliedAmoledInDayNightMode = amoledInDayNightMode;
            // The returned index picks the window background later used by applyWindowStyle.
            themeBackgroundIndex = MediaUtils.applyAutoTheme(this, theme, dayStartTime, dayEndTime, themeColorLight, themeColorDark, amoledInDayNightMode);
            MediaUtils.setAppLocale(this, language);
            MediaUtils.applyFontStyle(this, appFont);
            MediaUtils.applyTextSizeStyle(this, appTextSize);
        } catch (Exception ignored) {}
        // Runs outside the try, so a failure while reading preferences or styling still leaves a
        // working activity with default fields.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings_bluetooth_and_headphones);
        root = findViewById(R.id.root);
        header = findViewById(R.id.header);
    }
    @Override
    public void onDestroy() {
        // Each connection is released on its own, even if MainService never connected.
        try {
            // removeListener is only safe once mainService has been assigned, which the bound flag
            // guarantees.
            if(mainServiceBound) {
                mainService.removeListener(this);
            }
            // unbindService throws if the connection was never bound; the catch absorbs that, and
            // the separate try below still releases PreferencesService.
            this.unbindService(mainServiceConnection);
            mainServiceBound = false;
        } catch (Exception ignored) {}
        try {
            this.unbindService(preferencesServiceConnection);
            preferencesServiceBound = false;
        } catch (Exception ignored) {}
        super.onDestroy();
    }
    @Override
    protected void onNewIntent(Intent intent) {
        try {
            // Makes getIntent return the newest intent when the activity is relaunched while it is
            // still alive.
            setIntent(intent);
        } catch (Exception ignored){}
        super.onNewIntent(intent);
    }
    @Override
    public void onPause() {
        super.onPause();
    }
    @Override
    public void onResume() {
        try {
            // Gates on MainService rather than PreferencesService because the MainService binding
            // is what this screen needs. The PreferencesService connection is what goes on to
            // start it.
            if (!mainServiceBound) {
                preferencesServiceIntent = new Intent(this, PreferencesService.class);
                // Started as a foreground service and also bound. BIND_AUTO_CREATE creates it if
                // needed, and the started state keeps it alive after this activity unbinds.
                this.startForegroundService(preferencesServiceIntent);
                this.bindService(preferencesServiceIntent, preferencesServiceConnection, Context.BIND_AUTO_CREATE);
            }
        } catch (Exception ignored) {}
        // Runs on every resume, so changes made on other settings screens show up here when the
        // user returns.
        applyPreferences();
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
    //#################################################### LISTENERS ##########################################################
    ServiceConnection mainServiceConnection = new ServiceConnection(){
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            try {
                // Only works for an in-process binder of MainService's LocalBinder type; any other
                // binder makes the cast throw, and nothing is assigned.
                MainService.LocalBinder binder = (MainService.LocalBinder) service;
                mainService = binder.getService();
                mainServiceBound = true;
                // Registering for playlist callbacks is what lets onShuffleChanged close this
                // screen.
                mainService.addListener(ActivitySettingsBluetoothAndHeadphones.this);
            } catch (Exception ignored) {}
            // Kept outside the try so the checkboxes are refreshed even if registering fails; with
            // a null mainService the refresh's own catch leaves them unchanged.
            refreshCheckboxes();
        }
        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Only the flag is cleared; the stale mainService reference stays, so later clicks
            // still call into it.
            mainServiceBound = false;
        }
    };
    ServiceConnection preferencesServiceConnection = new ServiceConnection(){
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            try {
                PreferencesService.LocalBinder binder = (PreferencesService.LocalBinder) service;
                preferencesService = binder.getService();
                preferencesServiceBound = true;
            } catch (Exception ignored) {}
            // MainService is started and bound only after PreferencesService has connected, so the
            // two services come up in that order. This runs even if obtaining PreferencesService
            // failed above.
            try
            {
                mainServiceIntent = new Intent(getApplicationContext(), MainService.class);
                startForegroundService(mainServiceIntent);
                ActivitySettingsBluetoothAndHeadphones.this.bindService(mainServiceIntent, mainServiceConnection, Context.BIND_AUTO_CREATE);
            } catch (Exception ignored) {}
        }
        @Override
        public void onServiceDisconnected(ComponentName name) {
            preferencesServiceBound = false;
        }
    };
    //#################################################### CUSTOM ACTIVITY EVENTS ##########################################################
    public void applyPreferences(){
        try {
            theme = preferences.getInt("theme", 0);
            themeColorLight = preferences.getInt("theme_color_light", 0);
            themeColorDark = preferences.getInt("theme_color_dark", 0);
            language = preferences.getString("language", "system");
            appFont = preferences.getInt("app_font", 0);
            appTextSize = preferences.getInt("app_text_size", 100);
            dayStartTime = preferences.getFloat("day_start_time", 8f);
            dayEndTime = preferences.getFloat("day_end_time", 20f);
            amoledInDayNightMode = preferences.getBoolean("use_amoled_in_day_night_mode", false);
            applyWindowStyle(this); //apply top & bottom ui color
            // Float hours are compared with exact inequality, so any stored change, however small,
            // triggers a recreate.
            if(appliedTheme != theme || appliedThemeColorLight != themeColorLight || appliedAppFont != appFont
                    || !appliedLanguage.equals(language) || appliedThemeColorDark != themeColorDark || appliedDayStartTime != dayStartTime || appliedAppTextSize != appTextSize
                    || appliedDayEndTime != dayEndTime || appliedAmoledInDayNightMode != amoledInDayNightMode) {
                // The applied copies are updated before recreate so they reflect what the rebuilt
                // window will use.
                appliedTheme = theme;
                appliedThemeColorLight = themeColorLight;
                appliedThemeColorDark = themeColorDark;
                appliedDayStartTime = dayStartTime;
                appliedDayEndTime = dayEndTime;
                appliedAmoledInDayNightMode = amoledInDayNightMode;
                appliedAppFont = appFont;
                appliedLanguage = language;
                appliedAppTextSize = appTextSize;
                recreate(); //change theme
            }
        } catch (Exception ignored){}
    }
    /**
     * Reads all fourteen options from MainService first, then sets each checkbox. An exception on
     * any getter, such as a null mainService, stops the method before any checkbox is touched;
     * only the flags already read have changed.
     */
    public void refreshCheckboxes(){
        try{
            pauseOnAudioFocusLoss = mainService.isPauseOnAudioFocusLoss();
            pauseOnAudioFocusLossTransient = mainService.isPauseOnTransientFocusLoss();
            resumeOnAudioFocusGain = mainService.isResumeOnAudioFocusGain();
            pauseOnVolumeMute = mainService.isPauseWhenVolumeMuted();
            resumeOnVolumeUnMute = mainService.isResumeWhenVolumeUnMuted();
            playOnHeadphonesIn = mainService.isStartPlaybackOnHeadphoneIn();
            resumeOnHeadphonesIn = mainService.isResumePlaybackOnHeadphoneIn();
            pauseOnHeadphonesOut = mainService.isPausePlaybackOnHeadphoneOut();
            playOnBluetoothIn = mainService.isStartPlaybackOnBluetoothIn();
            resumeOnBluetoothIn = mainService.isResumePlaybackOnBluetoothIn();
            pauseOnBluetoothOut = mainService.isPausePlaybackOnBluetoothOut();
            playOnBluetoothInBackground = mainService.isStartPlaybackOnBluetoothInBg();
            playOnAppStart = mainService.isStartPlaybackOnAppStart();
            // The speakers option is backed by the service's audio-noisy setting.
            pauseOnSpeakers = mainService.isPausePlaybackOnAudioNoisy();
            ((CheckBox)findViewById(R.id.pause_on_audio_focus_loss_checkbox)).setChecked(pauseOnAudioFocusLoss);
            ((CheckBox)findViewById(R.id.pause_on_audio_focus_loss_transient_checkbox)).setChecked(pauseOnAudioFocusLossTransient);
            ((CheckBox)findViewById(R.id.resume_on_audio_focus_gain_checkbox)).setChecked(resumeOnAudioFocusGain);
            ((CheckBox)findViewById(R.id.pause_on_volume_mute_checkbox)).setChecked(pauseOnVolumeMute);
            ((CheckBox)findViewById(R.id.resume_on_volume_un_mute_checkbox)).setChecked(resumeOnVolumeUnMute);
            ((CheckBox)findViewById(R.id.play_on_headphones_in_checkbox)).setChecked(playOnHeadphonesIn);
            ((CheckBox)findViewById(R.id.resume_on_headphones_in_checkbox)).setChecked(resumeOnHeadphonesIn);
            ((CheckBox)findViewById(R.id.pause_on_headphones_out_checkbox)).setChecked(pauseOnHeadphonesOut);
            ((CheckBox)findViewById(R.id.play_on_bluetooth_in_checkbox)).setChecked(playOnBluetoothIn);
            ((CheckBox)findViewById(R.id.resume_on_bluetooth_in_checkbox)).setChecked(resumeOnBluetoothIn);
            ((CheckBox)findViewById(R.id.pause_on_bluetooth_out_checkbox)).setChecked(pauseOnBluetoothOut);
            ((CheckBox)findViewById(R.id.play_on_bluetooth_in_background_checkbox)).setChecked(playOnBluetoothInBackground);
            ((CheckBox)findViewById(R.id.play_on_app_start_checkbox)).setChecked(playOnAppStart);
            ((CheckBox)findViewById(R.id.pause_on_speakers_checkbox)).setChecked(pauseOnSpeakers);
        } catch (Exception ignored){}
    }
    /**
     * Used on every resume to colour the status and navigation bars and set the window background.
     * A background index outside the array makes that last step throw, and the catch keeps the
     * previous background.
     */
    public void applyWindowStyle(Activity activity){
        try {
            Window window = activity.getWindow();
            //update style
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(activity.getResources().getColor(R.color.topStatusBarColorMax));
            window.setNavigationBarColor(activity.getResources().getColor(R.color.bottomNavColorMax));
            window.setBackgroundDrawableResource(themeBackgrounds[themeBackgroundIndex]);
        } catch (Exception ignored){}
    }
    /**
     * MainService resets the options and shows a toast; the checkboxes are then reloaded so they
     * show the restored values rather than the old flags.
     */
    public void restoreDefaultSettings(){
        try {
            mainService.resetPlaybackOptions();
            mainService.showToastMessage(getString(R.string.restored_default_settings));
            refreshCheckboxes();
        } catch (Exception ignored){}
    }
    //#################################################### CALLBACKS ##########################################################
    @Override
    public void onBackPressed() {
        // Pressing the back key follows the same path as the on-screen back button and simply
        // closes the screen.
        backButtonClicked(null);
    }
    @Override
    public void onSortChanged(String newSort) {

    }
    @Override
    public void onLoopChanged(boolean isLoop) {

    }
    @Override
    public void onRepeatChanged(boolean isRepeat) {

    }
    /**
     * Any shuffle change reported by MainService closes this screen; the sort, loop and repeat
     * callbacks do nothing.
     */
    @Override
    public void onShuffleChanged(boolean isShuffle) {
        finish();
    }
    //#################################################### CLICK EVENTS ##########################################################
    public void backButtonClicked(View v) {
        finish();
    }
    /**
     * Each handler follows the same three steps: flip the local flag, push it to MainService, then
     * set the matching checkbox to the flag. The flag is then used as the source of truth rather
     * than the checkbox's own toggled state. For example, false becomes true, the service is told
     * true, and the box is checked.
     */
    public void pauseOnAudioFocusLossClicked(View v) {
        try {
            pauseOnAudioFocusLoss = !pauseOnAudioFocusLoss;
            // If mainService is null, this call throws after the flag has flipped and the checkbox
            // is left unchanged. The next refreshCheckboxes reloads the flag from the service.
            mainService.setPauseOnAudioFocusLoss(pauseOnAudioFocusLoss);
            ((CheckBox)findViewById(R.id.pause_on_audio_focus_loss_checkbox)).setChecked(pauseOnAudioFocusLoss);
        } catch (Exception ignored){}
    }
    /**
     * Same toggle pattern, for the option read back by isPauseOnTransientFocusLoss.
     */
    public void pauseOnAudioFocusLossTransientClicked(View v) {
        try {
            pauseOnAudioFocusLossTransient = !pauseOnAudioFocusLossTransient;
            mainService.setPauseOnTransientFocusLoss(pauseOnAudioFocusLossTransient);
            ((CheckBox)findViewById(R.id.pause_on_audio_focus_loss_transient_checkbox)).setChecked(pauseOnAudioFocusLossTransient);
        } catch (Exception ignored){}
    }
    public void resumeOnAudioFocusGainClicked(View v) {
        try {
            resumeOnAudioFocusGain = !resumeOnAudioFocusGain;
            mainService.setResumeOnAudioFocusGain(resumeOnAudioFocusGain);
            ((CheckBox)findViewById(R.id.resume_on_audio_focus_gain_checkbox)).setChecked(resumeOnAudioFocusGain);
        } catch (Exception ignored){}
    }
    /**
     * Same toggle pattern, for pausing when the volume is muted.
     */
    public void pauseOnVolumeMuteClicked(View v) {
        try {
            pauseOnVolumeMute = !pauseOnVolumeMute;
            mainService.setPauseWhenVolumeMuted(pauseOnVolumeMute);
            ((CheckBox)findViewById(R.id.pause_on_volume_mute_checkbox)).setChecked(pauseOnVolumeMute);
        } catch (Exception ignored){}
    }
    public void resumeOnVolumeUnMuteClicked(View v) {
        try {
            resumeOnVolumeUnMute = !resumeOnVolumeUnMute;
            mainService.setResumeWhenVolumeUnMuted(resumeOnVolumeUnMute);
            ((CheckBox)findViewById(R.id.resume_on_volume_un_mute_checkbox)).setChecked(resumeOnVolumeUnMute);
        } catch (Exception ignored){}
    }
    /**
     * Same toggle pattern, for starting playback when headphones are plugged in; the resume option
     * below is a separate flag in the service.
     */
    public void playOnHeadphonesInClicked(View v) {
        try {
            playOnHeadphonesIn = !playOnHeadphonesIn;
            mainService.setStartPlaybackOnHeadphoneIn(playOnHeadphonesIn);
            ((CheckBox)findViewById(R.id.play_on_headphones_in_checkbox)).setChecked(playOnHeadphonesIn);
        } catch (Exception ignored){}
    }
    public void resumeOnHeadphonesInClicked(View v) {
        try {
            resumeOnHeadphonesIn = !resumeOnHeadphonesIn;
            mainService.setResumePlaybackOnHeadphoneIn(resumeOnHeadphonesIn);
            ((CheckBox)findViewById(R.id.resume_on_headphones_in_checkbox)).setChecked(resumeOnHeadphonesIn);
        } catch (Exception ignored){}
    }
    public void pauseOnHeadphonesOutClicked(View v) {
        try {
            pauseOnHeadphonesOut = !pauseOnHeadphonesOut;
            mainService.setPausePlaybackOnHeadphoneOut(pauseOnHeadphonesOut);
            ((CheckBox)findViewById(R.id.pause_on_headphones_out_checkbox)).setChecked(pauseOnHeadphonesOut);
        } catch (Exception ignored){}
    }
    /**
     * Same toggle pattern, for starting playback when a Bluetooth device connects.
     */
    public void playOnBluetoothInClicked(View v) {
        try {
            playOnBluetoothIn = !playOnBluetoothIn;
            mainService.setStartPlaybackOnBluetoothIn(playOnBluetoothIn);
            ((CheckBox)findViewById(R.id.play_on_bluetooth_in_checkbox)).setChecked(playOnBluetoothIn);
        } catch (Exception ignored){}
    }
    public void resumeOnBluetoothInClicked(View v) {
        try {
            resumeOnBluetoothIn = !resumeOnBluetoothIn;
            mainService.setResumePlaybackOnBluetoothIn(resumeOnBluetoothIn);
            ((CheckBox)findViewById(R.id.resume_on_bluetooth_in_checkbox)).setChecked(resumeOnBluetoothIn);
        } catch (Exception ignored){}
    }
    public void pauseOnBluetoothOutClicked(View v) {
        try {
            pauseOnBluetoothOut = !pauseOnBluetoothOut;
            mainService.setPausePlaybackOnBluetoothOut(pauseOnBluetoothOut);
            ((CheckBox)findViewById(R.id.pause_on_bluetooth_out_checkbox)).setChecked(pauseOnBluetoothOut);
        } catch (Exception ignored){}
    }
    /**
     * Same toggle pattern, for the background variant of the Bluetooth start option, which is kept
     * separately from playOnBluetoothIn.
     */
    public void playOnBluetoothInBGClicked(View v) {
        try {
            playOnBluetoothInBackground = !playOnBluetoothInBackground;
            mainService.setStartPlaybackOnBluetoothInBg(playOnBluetoothInBackground);
            ((CheckBox)findViewById(R.id.play_on_bluetooth_in_background_checkbox)).setChecked(playOnBluetoothInBackground);
        } catch (Exception ignored){}
    }
    public void playOnAppStartClicked(View v) {
        try {
            playOnAppStart = !playOnAppStart;
            mainService.setStartPlaybackOnAppStart(playOnAppStart);
            ((CheckBox)findViewById(R.id.play_on_app_start_checkbox)).setChecked(playOnAppStart);
        } catch (Exception ignored){}
    }
    /**
     * Same toggle pattern; the flag is sent to the service's audio-noisy setting.
     */
    public void pauseOnSpeakersClicked(View v) {
        try {
            pauseOnSpeakers = !pauseOnSpeakers;
            mainService.setPausePlaybackOnAudioNoisy(pauseOnSpeakers);
            ((CheckBox)findViewById(R.id.pause_on_speakers_checkbox)).setChecked(pauseOnSpeakers);
        } catch (Exception ignored){}
    }

    /**
     * Asks for confirmation before resetting; nothing changes unless the user presses yes.
     */
    public void restoreSettingsClicked(View v) {
        try{
            LayoutInflater layoutInflater = LayoutInflater.from(this);
            // Inflated with a null parent because the dialog supplies its own container through
            // setView.
            LinearLayout confirmRestoreLayout = (LinearLayout) layoutInflater.inflate(R.layout.layout_dialog_confirm_restore_page_settings, null);
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
            alertDialogBuilder.setView(confirmRestoreLayout);
            // Non-cancelable, so back or an outside tap cannot dismiss it; only one of the two
            // buttons closes it.
            alertDialogBuilder.setCancelable(false);
            alertDialogBuilder.setPositiveButton(getResources().getString(R.string.yes),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            // Runs on the UI thread from the dialog button; it relies on
                            // mainService being connected, and otherwise its catch does nothing.
                            restoreDefaultSettings();
                        }
                    });
            alertDialogBuilder.setNegativeButton(getResources().getString(R.string.cancel),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    });
            alertDialogBuilder.show();
        } catch (Exception ignored){}
    }
}
