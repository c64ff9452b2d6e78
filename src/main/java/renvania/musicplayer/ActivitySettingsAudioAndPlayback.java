/*
 * Shows audio and playback options (legacy mode, fade in/out, cross fade, cross fade on shuffle
 * only, fade on seek and their durations) and sends each change to MainService, which holds the
 * real values. On resume it binds PreferencesService, whose connection starts and binds
 * MainService, whose connection registers the activity as a playlist listener and fills the
 * checkboxes, so every option handler depends on that chain having finished. Appearance settings
 * come from the "my_settings" shared preferences: onCreate styles the activity from them, and each
 * resume re-reads them and recreates the activity when any differs from the values it was built
 * with.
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
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;

import app.model.PlaylistListener;
import power.amp.musicplayer.pi.audioplayer.R;
import app.ui.BaseActivity;
import app.ui.MediaUtils;

import java.util.Locale;

public class ActivitySettingsAudioAndPlayback extends BaseActivity implements PlaylistListener{
    // Preferences Service
    Intent preferencesServiceIntent;
    boolean isPreferencesServiceBound = false;
    PreferencesService preferencesService;

    // Main Service
    Intent mainServiceIntent;
    /**
     * Null until the MainService connection callback runs. Every handler that calls it sits in a
     * try block, so before the connection a click or dialog does nothing past the point where the
     * service is first used.
     */
    MainService mainService;
    /**
     * Guards removing the listener in onDestroy and decides in onResume whether the service chain
     * is bound again. It turns false on disconnect, so a resume after that binds again.
     */
    boolean isMainServiceBound = false;

    // Settings
    int theme = 0;
    /**
     * The previous* fields hold the values this activity instance was styled with in onCreate.
     * loadSettings compares fresh preference values with them to decide whether to recreate.
     */
    int previousTheme = 0;
    /**
     * Returned by MediaUtils.applyAutoTheme in onCreate and used as the index into both drawable
     * arrays below. loadSettings does not recompute it, so a new value takes effect only through
     * recreation.
     */
    int backgroundIndex = 0;
    int themeColorLight = 0;
    int previousThemeColorLight = 0;
    int themeColorDark = 0;
    int previousThemeColorDark = 0;
    float dayStartTime;
    float previousDayStartTime;
    float dayEndTime;
    float previousDayEndTime;
    boolean useAmoledInDayNightMode;
    boolean previousUseAmoledInDayNightMode;
    SharedPreferences preferences;
    /**
     * Local copies of the MainService flags, refreshed by updateCheckBoxes. The click handlers
     * flip these copies and push the result to the service, so they must match the service before
     * a toggle. The initial values here only hold until the first refresh.
     */
    boolean legacyMode = true;
    boolean fadeInOut = true;
    boolean crossFade = true;
    boolean crossFadeOnShuffleOnly = false;
    boolean fadeOnSeek = true;
    int appFont = 0, previousAppFont;
    int appTextSize, previousAppTextSize;
    String language, previousLanguage;
    /**
     * Indexed by backgroundIndex together with viewBlockerDrawables, so both arrays need the same
     * length and order. An index past the end throws inside applyWindowTheme's try block, and
     * neither the window background nor the blocker backgrounds are then set.
     */
    int[] backgroundDrawables = {
            R.drawable.z_bk_1,
            R.drawable.z_bk_2,
            R.drawable.z_bk_3,
    };
    int[] viewBlockerDrawables = {
            R.drawable.z_view_blocker_bk_1,
            R.drawable.z_view_blocker_bk_2,
            R.drawable.z_view_blocker_bk_3,
    };
    LinearLayout rootLayout;
    LinearLayout headerLayout;

    // declare object for callback to interact with main service using main service binder
    ServiceConnection mainServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            try {
                MainService.LocalBinder binder = (MainService.LocalBinder) service;
                mainService = binder.getService(); // MainService instance
                isMainServiceBound = true;
                mainService.addListener(ActivitySettingsAudioAndPlayback.this);
            }catch (Exception ignore){}

            // Outside the try, so it runs even if the cast failed. updateCheckBoxes has its own
            // try and leaves the checkboxes as inflated when mainService is null.
            updateCheckBoxes();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            isMainServiceBound = false;
        }
    };

    // declare object for callback to interact with preferences service using preferences service binder
    ServiceConnection preferencesServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            try {
                PreferencesService.LocalBinder binder = (PreferencesService.LocalBinder) service;
                preferencesService = binder.getService(); // PreferencesService instance
                isPreferencesServiceBound = true;
            }catch (Exception ignore){}
            // bind main service
            try {
                mainServiceIntent = new Intent(getApplicationContext(), MainService.class);
                // Starting the service before binding keeps it running beyond this binding.
                // BIND_AUTO_CREATE creates it if the start has not done so yet.
                startForegroundService(mainServiceIntent);
                bindService(mainServiceIntent, mainServiceConnection, BIND_AUTO_CREATE);
            }catch (Exception ignore){}
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            isPreferencesServiceBound = false;
        }
    };

    /**
     * Preferences are read once here and copied into the previous* fields, so a later loadSettings
     * finds no difference unless they changed in between. All styling runs before super.onCreate
     * and setContentView, so it is in place when the views are created. If reading or styling
     * throws, the rest of the block is skipped and the layout is still inflated with whatever
     * already took effect.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            // load preferences
            preferences = getApplicationContext().getSharedPreferences("my_settings", MODE_PRIVATE);

            // load settings
            language = preferences.getString("language", "system");
            previousLanguage = language;

            appFont = preferences.getInt("app_font", 0);
            previousAppFont = appFont;

            appTextSize = preferences.getInt("app_text_size", 100);
            previousAppTextSize = appTextSize;

            theme = preferences.getInt("theme", 0);
            previousTheme = theme;

            themeColorLight = preferences.getInt("theme_color_light", 0);
            previousThemeColorLight = themeColorLight;

            themeColorDark = preferences.getInt("theme_color_dark", 0);
            previousThemeColorDark = themeColorDark;

            // The day window defaults to 8 and 20. It is passed with the colours and the AMOLED
            // flag to applyAutoTheme, whose result picks the background drawables.
            dayStartTime = preferences.getFloat("day_start_time", 8);
            previousDayStartTime = dayStartTime;

            dayEndTime = preferences.getFloat("day_end_time", 20);
            previousDayEndTime = dayEndTime;

            useAmoledInDayNightMode = preferences.getBoolean("use_amoled_in_day_night_mode", false);
            previousUseAmoledInDayNightMode = useAmoledInDayNightMode;

            // apply theme
            backgroundIndex = MediaUtils.applyAutoTheme(this, theme, dayStartTime, dayEndTime, themeColorLight, themeColorDark, useAmoledInDayNightMode);

            // apply locale, font and text size before the layout is inflated
            MediaUtils.setAppLocale(this, language);
            MediaUtils.applyFontStyle(this, appFont);
            MediaUtils.applyTextSizeStyle(this, appTextSize);
        }catch (Exception ignore){}

        // load activity
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings_audio_and_playback);

        rootLayout = findViewById(R.id.root);
        headerLayout = findViewById(R.id.header);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * Storing the new intent makes later getIntent calls return it instead of the intent that
     * launched the activity.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        try {
            setIntent(intent);
        }catch (Exception ignore){}

        super.onNewIntent(intent);
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Binding is attempted on every resume while MainService is not bound; once it is, later
     * resumes go straight to loadSettings. loadSettings runs before super.onResume and may call
     * recreate. In that case this instance is replaced, and its onDestroy unbinds both
     * connections.
     */
    @Override
    public void onResume() {
        // start preferences service
        try {
            if(!isMainServiceBound){
                preferencesServiceIntent = new Intent(this, PreferencesService.class);
                startForegroundService(preferencesServiceIntent);
                bindService(preferencesServiceIntent, preferencesServiceConnection, BIND_AUTO_CREATE);
            }
        }catch (Exception ignore){}

        // load settings first
        loadSettings();

        super.onResume();
    }

    @Override
    public void onDestroy(){
        try {
            // The main connection is unbound even if MainService has not connected yet; the
            // preferences one is unbound on its own below. The listener is removed first, so the
            // service does not call back into a destroyed activity.
            if(isMainServiceBound){
                mainService.removeListener(this);
            }
            unbindService(mainServiceConnection);
            isMainServiceBound = false;
        }catch (Exception ignore){}

        try {
            unbindService(preferencesServiceConnection);
            isPreferencesServiceBound = false;
        }catch (Exception ignore){}

        super.onDestroy();
    }

    /**
     * Sets the bar colours and the window background from backgroundIndex, then gives the seven
     * view blockers the matching drawable. Any failure, such as an index out of range, stops the
     * remaining steps without notice.
     */
    public void applyWindowTheme(Activity activity) {
        try {
            Window window = activity.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

            window.setStatusBarColor(activity.getResources().getColor(R.color.topStatusBarColorMax));
            window.setNavigationBarColor(activity.getResources().getColor(R.color.bottomNavColorMax));

            window.setBackgroundDrawableResource(backgroundDrawables[backgroundIndex]);

            // apply view blocker background drawables
            this.applyViewBlockerBackground();
        }catch (Exception ignore){}
    }

    /**
     * Re-reads the same keys and defaults as onCreate. Example: theme is stored as 0 at creation
     * and changed to 1 elsewhere. On return theme is 1 and previousTheme is 0, so all previous
     * fields are updated and recreate runs. The new instance's onCreate applies theme 1, and its
     * own loadSettings then sees no difference, so recreation does not repeat.
     */
    public void loadSettings(){
        try {
            // load settings
            language = preferences.getString("language", "system");
            appFont = preferences.getInt("app_font", 0);
            appTextSize = preferences.getInt("app_text_size", 100);
            theme = preferences.getInt("theme", 0);
            themeColorLight = preferences.getInt("theme_color_light", 0);
            themeColorDark = preferences.getInt("theme_color_dark", 0);
            dayStartTime = preferences.getFloat("day_start_time", 8);
            dayEndTime = preferences.getFloat("day_end_time", 20);
            useAmoledInDayNightMode = preferences.getBoolean("use_amoled_in_day_night_mode", false);

            // update theme
            applyWindowTheme(this);

            // recreate activity to apply it
            if (previousTheme != theme || previousThemeColorLight != themeColorLight || previousAppFont != appFont || !previousLanguage.equals(language) || previousThemeColorDark != themeColorDark || previousDayStartTime != dayStartTime || previousAppTextSize != appTextSize
                    || previousDayEndTime != dayEndTime || previousUseAmoledInDayNightMode != useAmoledInDayNightMode) {
                previousTheme = theme;
                previousThemeColorLight = themeColorLight;
                previousThemeColorDark = themeColorDark;
                previousDayStartTime = dayStartTime;
                previousDayEndTime = dayEndTime;
                previousUseAmoledInDayNightMode = useAmoledInDayNightMode;
                previousAppFont = appFont;
                previousAppTextSize = appTextSize;
                previousLanguage = language;
                recreate();
            }
        }catch (Exception ignore){}
    }

    /**
     * Also used as the layout's back button handler, which passes a view. onBackPressed passes
     * null, so the argument is not read.
     */
    public void backButtonClicked(@Nullable View view){
        finish();
    }

    @Override
    public void onBackPressed() {
        backButtonClicked(null);
    }

    /**
     * Callers pass !legacyMode, so the blockers show while legacy mode is on and hide when it is
     * off. GONE rather than INVISIBLE also frees their layout space.
     */
    public void setViewBlockersHidden(boolean hidden){
        try {
            findViewById(R.id.view_blocker_1).setVisibility(hidden ? View.GONE : View.VISIBLE);
            findViewById(R.id.view_blocker_2).setVisibility(hidden ? View.GONE : View.VISIBLE);
            findViewById(R.id.view_blocker_3).setVisibility(hidden ? View.GONE : View.VISIBLE);
            findViewById(R.id.view_blocker_4).setVisibility(hidden ? View.GONE : View.VISIBLE);
            findViewById(R.id.view_blocker_5).setVisibility(hidden ? View.GONE : View.VISIBLE);
            findViewById(R.id.view_blocker_6).setVisibility(hidden ? View.GONE : View.VISIBLE);
            findViewById(R.id.view_blocker_7).setVisibility(hidden ? View.GONE : View.VISIBLE);
        }catch (Exception ignore){}
    }

    /**
     * Uses the same backgroundIndex as the window background so the blockers match it. A missing
     * blocker id makes findViewById return null and stops the remaining ones.
     */
    public void applyViewBlockerBackground(){
        try {
            findViewById(R.id.view_blocker_1).setBackgroundResource(viewBlockerDrawables[backgroundIndex]);
            findViewById(R.id.view_blocker_2).setBackgroundResource(viewBlockerDrawables[backgroundIndex]);
            findViewById(R.id.view_blocker_3).setBackgroundResource(viewBlockerDrawables[backgroundIndex]);
            findViewById(R.id.view_blocker_4).setBackgroundResource(viewBlockerDrawables[backgroundIndex]);
            findViewById(R.id.view_blocker_5).setBackgroundResource(viewBlockerDrawables[backgroundIndex]);
            findViewById(R.id.view_blocker_6).setBackgroundResource(viewBlockerDrawables[backgroundIndex]);
            findViewById(R.id.view_blocker_7).setBackgroundResource(viewBlockerDrawables[backgroundIndex]);
        }catch (Exception ignore){}
    }

    @Override
    public void onSortChanged(String sortBy) {

    }

    /**
     * A shuffle change reported by MainService closes this screen.
     */
    @Override
    public void onShuffleChanged(boolean shuffle) {
        finish();
    }

    @Override
    public void onLoopChanged(boolean loop) {

    }

    @Override
    public void onRepeatChanged(boolean repeat) {

    }

    /**
     * Thin wrapper called from the fade in/out dialog's OK button. By then the value is already a
     * multiple of 100 between 100 and the bar's top value.
     */
    public void setFadeInOutDuration(int duration){
        try {
            mainService.setFadeInOutDuration(duration);
        }catch (Exception ignore){
        }
    }

    public void setFadeOnSeekDuration(int duration){
        try {
            mainService.setFadeOnSeekDuration(duration);
        }catch (Exception ignore){
        }
    }

    public void setCrossFadeDuration(int duration){
        try {
            mainService.setCrossFadeDuration(duration);
        }catch (Exception ignore){
        }
    }

    /**
     * The dialog cannot be dismissed by back or an outside tap, so only Yes or Cancel closes it.
     * Yes runs restoreDefaultSettings.
     */
    public void restoreSettingsClicked(View view) {
        try{
            // define dialog
            LinearLayout dialoglayout = (LinearLayout)LayoutInflater.from(this).inflate(R.layout.layout_dialog_confirm_restore_page_settings, null);
            AlertDialog.Builder builder=new AlertDialog.Builder(this);
            builder.setView(dialoglayout);
            builder.setCancelable(false);
            builder.setPositiveButton(getResources().getString(R.string.yes),
                    new DialogInterface.OnClickListener() {
                        public void onClick(
                                DialogInterface dialog, int which) {
                            restoreDefaultSettings();
                        }
                    });
            builder.setNegativeButton(getResources().getString(R.string.cancel),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog,
                                            int which) {
                            dialog.cancel();
                        }
                    });
            builder.show();
            // end of dialog

        }catch (Exception ignore){}
    }

    /**
     * The reset happens inside MainService. The checkboxes are re-read afterwards so the local
     * flags match the service again before the next toggle. A null mainService stops at the first
     * call, so there is no toast and no refresh.
     */
    public void restoreDefaultSettings() {
        try {
            // restore defaults
            mainService.resetFadeOptions();

            // show confirmation message
            mainService.showToastMessage(getString(R.string.restored_default_settings));

            // update checkboxes to reflect current state of settings after restoring default
            updateCheckBoxes();
        } catch (Exception ignore) {
        }
    }

    /**
     * All five flags are read before any checkbox is touched, so a failing service call changes no
     * checkbox. Legacy mode also decides whether the blockers cover the other options.
     */
    public void updateCheckBoxes() {
        try {
            // load settings
            legacyMode = mainService.isLegacyMode();
            fadeInOut = mainService.isFadeInOut();
            crossFade = mainService.isCrossFade();
            crossFadeOnShuffleOnly = mainService.isCrossFadeOnShuffleOnly();
            fadeOnSeek = mainService.isFadeOnSeek();

            ((CheckBox) findViewById(R.id.legacy_mode_checkbox)).setChecked(legacyMode);
            ((CheckBox) findViewById(R.id.fade_in_out_checkbox)).setChecked(fadeInOut);
            ((CheckBox) findViewById(R.id.cross_fade_checkbox)).setChecked(crossFade);
            ((CheckBox) findViewById(R.id.cross_fade_on_shuffle_only_checkbox)).setChecked(crossFadeOnShuffleOnly);
            ((CheckBox) findViewById(R.id.fade_on_seek_checkbox)).setChecked(fadeOnSeek);

            // set view blockers
            setViewBlockersHidden(!legacyMode);
        }catch (Exception ignore){}
    }

    /**
     * Clicks on a visible blocker land here and change nothing.
     */
    public void viewBlockerClicked(View view){

    }

    /**
     * Flips the local copy, sends it to the service, then syncs the checkbox and the blockers. The
     * checkbox is set from the field, so it shows the value that was sent to the service.
     */
    public void legacyModeClicked(View view){
        try {
            // toggle setting
            legacyMode = !legacyMode;
            mainService.setLegacyMode(legacyMode);

            ((CheckBox) findViewById(R.id.legacy_mode_checkbox)).setChecked(legacyMode);

            setViewBlockersHidden(!legacyMode);
        } catch (Exception ignore) {
        }
    }

    public void fadeInOutClicked(View view){
        try {
            // toggle setting
            fadeInOut = !fadeInOut;
            mainService.setFadeInOut(fadeInOut);

            ((CheckBox) findViewById(R.id.fade_in_out_checkbox)).setChecked(fadeInOut);
        }catch (Exception ignore){}
    }

    /**
     * Seek bar progress p stands for (p + 1) * 100 ms, so progress 0 is 100 ms. The stored
     * duration is shown only when it lies within 100..5000. Example: 1500 gives progress 14 and
     * the text 1500 ms, and OK turns progress 14 back into 1500. A value such as 1550 shows 1550
     * but sits at progress 14, so OK without moving the bar stores 1500. Outside the range, the
     * bar keeps the layout's starting position.
     */
    public void fadeInOutDurationClicked(View view){
        try {
            // define dialog
            LinearLayout dialoglayout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.layout_fade_in_out_dialog, null);
            TextView valueTxt = dialoglayout.findViewById(R.id.value_txt);
            SeekBar seekBar = dialoglayout.findViewById(R.id.seek_bar);

            if (mainService.getFadeInOutDuration() >= 100 && mainService.getFadeInOutDuration() <= 5000) {
                seekBar.setProgress((mainService.getFadeInOutDuration() / 100) - 1);
                valueTxt.setText(String.format(Locale.getDefault(), getString(R.string.this_many_milli_seconds), mainService.getFadeInOutDuration()));
            }

            seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar1, int progress, boolean b) {
                    // The live label uses the same progress-to-milliseconds mapping as the OK
                    // button, so the text matches what will be saved.
                    valueTxt.setText(String.format(Locale.getDefault(), getString(R.string.this_many_milli_seconds), (progress + 1) * 100));
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar1) {

                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar1) {

                }
            });


            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setView(dialoglayout);
            builder.setCancelable(false);
            builder.setPositiveButton(getResources().getString(R.string.ok),
                    new DialogInterface.OnClickListener() {
                        public void onClick(
                                DialogInterface dialog, int which) {
                            // Only OK saves. The dialog cannot be cancelled otherwise, and Cancel
                            // leaves the service value unchanged.
                            setFadeInOutDuration((seekBar.getProgress() + 1) * 100);
                            dialog.cancel();
                        }
                    });
            builder.setNegativeButton(getResources().getString(R.string.cancel),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog,
                                            int which) {
                            dialog.cancel();
                        }
                    });
            builder.show();
            // end of dialog

        }catch (Exception ignore){}
    }

    /**
     * Same toggle pattern as legacy mode, without the blocker update.
     */
    public void fadeOnSeekClicked(View view) {
        try {
            // toggle setting
            fadeOnSeek = !fadeOnSeek;
            mainService.setFadeOnSeek(fadeOnSeek);

            ((CheckBox) findViewById(R.id.fade_on_seek_checkbox)).setChecked(fadeOnSeek);
        } catch (Exception ignore) {
        }
    }

    /**
     * Uses the same progress mapping and the same 100..5000 window as the fade in/out dialog,
     * applied to the seek fade duration.
     */
    public void fadeOnSeekDurationClicked(View view) {
        try {
            // define dialog
            LinearLayout dialoglayout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.layout_fade_on_seek_dialog, null);
            TextView valueTxt = dialoglayout.findViewById(R.id.value_txt);
            SeekBar seekBar = dialoglayout.findViewById(R.id.seek_bar);

            if (mainService.getFadeOnSeekDuration() >= 100 && mainService.getFadeOnSeekDuration() <= 5000) {
                seekBar.setProgress((mainService.getFadeOnSeekDuration() / 100) - 1);
                valueTxt.setText(String.format(Locale.getDefault(), getString(R.string.this_many_milli_seconds), mainService.getFadeOnSeekDuration()));
            }

            seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar1, int progress, boolean b) {
                    valueTxt.setText(String.format(Locale.getDefault(), getString(R.string.this_many_milli_seconds), (progress + 1) * 100));
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar1) {

                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar1) {

                }
            });


            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setView(dialoglayout);
            builder.setCancelable(false);
            builder.setPositiveButton(getResources().getString(R.string.ok),
                    new DialogInterface.OnClickListener() {
                        public void onClick(
                                DialogInterface dialog, int which) {
                            setFadeOnSeekDuration((seekBar.getProgress() + 1) * 100);
                            dialog.cancel();
                        }
                    });
            builder.setNegativeButton(getResources().getString(R.string.cancel),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog,
                                            int which) {
                            dialog.cancel();
                        }
                    });
            builder.show();
            // end of dialog

        } catch (Exception ignore) {
        }
    }

    /**
     * Toggled on its own here. How it combines with the shuffle-only flag is decided inside
     * MainService.
     */
    public void crossFadeClicked(View view){
        try {
            // toggle setting
            crossFade = !crossFade;
            mainService.setCrossFade(crossFade);

            ((CheckBox) findViewById(R.id.cross_fade_checkbox)).setChecked(crossFade);
        }catch (Exception ignore){}
    }

    public void crossFadeOnShuffleOnlyClicked(View view){
        try {
            // toggle setting
            crossFadeOnShuffleOnly = !crossFadeOnShuffleOnly;
            mainService.setCrossFadeOnShuffleOnly(crossFadeOnShuffleOnly);

            ((CheckBox) findViewById(R.id.cross_fade_on_shuffle_only_checkbox)).setChecked(crossFadeOnShuffleOnly);
        }catch (Exception ignore){}
    }

    /**
     * Uses the same progress mapping as the other dialogs but accepts up to 10000 ms; for example,
     * 8000 gives progress 79. The bar's maximum comes from the layout, and setProgress clamps a
     * larger value to it.
     */
    public void crossFadeDurationClicked(View view){
        try {
            // define dialog
            LinearLayout dialoglayout = (LinearLayout)LayoutInflater.from(this).inflate(R.layout.layout_cross_fade_dialog, null);
            TextView valueTxt = dialoglayout.findViewById(R.id.value_txt);
            SeekBar seekBar = dialoglayout.findViewById(R.id.seek_bar);

            if(mainService.getCrossfadeMs() >= 100 && mainService.getCrossfadeMs() <= 10000){
                seekBar.setProgress((mainService.getCrossfadeMs() / 100) - 1);
                valueTxt.setText(String.format(Locale.getDefault(), getString(R.string.this_many_milli_seconds), mainService.getCrossfadeMs()));
            }

            seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar1, int progress, boolean b) {
                    valueTxt.setText(String.format(Locale.getDefault(), getString(R.string.this_many_milli_seconds), (progress + 1) * 100));
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar1) {

                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar1) {

                }
            });


            AlertDialog.Builder builder=new AlertDialog.Builder(this);
            builder.setView(dialoglayout);
            builder.setCancelable(false);
            builder.setPositiveButton(getResources().getString(R.string.ok),
                    new DialogInterface.OnClickListener() {
                        public void onClick(
                                DialogInterface dialog, int which) {
                            setCrossFadeDuration((seekBar.getProgress() + 1) * 100);
                            dialog.cancel();
                        }
                    });
            builder.setNegativeButton(getResources().getString(R.string.cancel),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog,
                                            int which) {
                            dialog.cancel();
                        }
                    });
            builder.show();
            // end of dialog

        }catch (Exception ignore){}
    }

}
