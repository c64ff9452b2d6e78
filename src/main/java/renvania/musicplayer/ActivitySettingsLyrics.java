/*
 * Lyrics settings screen that applies the app-wide appearance preferences from the "my_settings"
 * store, then offers a keep-screen-on checkbox and several choosers whose picks go to the bound
 * MainService. onResume starts and binds PreferencesService, and that service's connection
 * callback starts and binds MainService, whose own callback registers this activity as a listener
 * and fills the checkbox. Appearance values are snapshotted into last* fields in onCreate and
 * compared on each resume, and the activity is recreated when any of them differ. Each chooser
 * dialog reads its current value from the service, preselects it and saves every new pick at once,
 * while OK only closes the dialog. Service calls made before MainService connects throw on the
 * null reference and are swallowed by the surrounding catch blocks.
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
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.appcompat.app.AlertDialog;

import app.model.PlaylistListener;
import power.amp.musicplayer.pi.audioplayer.R;
import app.ui.BaseActivity;
import app.ui.MediaUtils;

/**
 * Settings screen for lyrics options. Every change is written straight to MainService, which is
 * bound only after PreferencesService connects. Listener callbacks from MainService arrive through
 * PlaylistListener.
 */
public class ActivitySettingsLyrics extends BaseActivity implements PlaylistListener
{
    /**
     * Opened in onCreate and read again by reloadSettingsIfChanged on every resume.
     */
    SharedPreferences settingsPreferences;

    Intent mainServiceIntent, preferencesServiceIntent;
    MainService mainService;
    PreferencesService preferencesService;
    /**
     * The bound flags are set in the connection callbacks, not when bindService is called, so
     * mainServiceBound stays false from the bind request until MainService has actually connected.
     */
    boolean mainServiceBound = false, preferencesServiceBound = false;

    LinearLayout rootLayout, headerLayout;

    /**
     * Each appearance setting is held twice: the current value and a last* copy taken when this
     * instance was created. reloadSettingsIfChanged compares the pairs to decide whether to
     * recreate.
     */
    int theme = 0, lastTheme = 0;
    /**
     * Result of MediaUtils.applyAutoTheme in onCreate, used as an index into backgroundDrawables
     * by applyWindowColors. It is not recomputed on resume, only when the activity is recreated.
     */
    int themeIndex = 0;
    int themeColorLight = 0, lastThemeColorLight = 0;
    int themeColorDark = 0, lastThemeColorDark = 0;
    /**
     * Day start and end are float hours that default to 8 and 20 when unset. They are compared
     * exactly with != when checking for changes.
     */
    float dayStartTime = 0, lastDayStartTime = 0;
    float dayEndTime = 0, lastDayEndTime = 0;
    boolean amoledInDayNight = false, lastAmoledInDayNight = false;
    String language, lastLanguage;
    int appFont = 0, lastAppFont = 0;
    int appTextSize, lastAppTextSize;
    /**
     * Local mirror of MainService's lyrics keep-screen-on flag. It is filled by
     * refreshKeepScreenOnCheckbox and flipped by lyricsKeepScreenOnClicked.
     */
    boolean keepScreenOn = false;
    /**
     * Three window backgrounds, so only a themeIndex of 0 to 2 selects one. A larger index throws
     * in applyWindowColors and the background is left unchanged.
     */
    int[] backgroundDrawables = {R.drawable.z_bk_1, R.drawable.z_bk_2, R.drawable.z_bk_3};

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        try
        {
            // Preferences are read and applied before super.onCreate and setContentView, so
            // whatever MediaUtils sets on this activity is in place when the layout is inflated.
            // Each value also seeds its last* copy, so the first onResume finds no change unless
            // the stored values move in between.
            settingsPreferences = getApplicationContext().getSharedPreferences("my_settings", Context.MODE_PRIVATE);
            language = settingsPreferences.getString("language", "system");
            lastLanguage = language;
            appFont = settingsPreferences.getInt("app_font", 0);
            lastAppFont = appFont;
            appTextSize = settingsPreferences.getInt("app_text_size", 100);
            lastAppTextSize = appTextSize;
            theme = settingsPreferences.getInt("theme", 0);
            lastTheme = theme;
            themeColorLight = settingsPreferences.getInt("theme_color_light", 0);
            lastThemeColorLight = themeColorLight;
            themeColorDark = settingsPreferences.getInt("theme_color_dark", 0);
            lastThemeColorDark = themeColorDark;
            dayStartTime = settingsPreferences.getFloat("day_start_time", 8);
            lastDayStartTime = dayStartTime;
            dayEndTime = settingsPreferences.getFloat("day_end_time", 20);
            lastDayEndTime = dayEndTime;
            amoledInDayNight = settingsPreferences.getBoolean("use_amoled_in_day_night_mode", false);
            lastAmoledInDayNight = amoledInDayNight;

            // All day/night inputs go in together, and the returned index later picks the window
            // background.
            themeIndex = MediaUtils.applyAutoTheme(this, theme, dayStartTime, dayEndTime, themeColorLight, themeColorDark, amoledInDayNight);
            MediaUtils.setAppLocale(this, language);
            MediaUtils.applyFontStyle(this, appFont);
            MediaUtils.applyTextSizeStyle(this, appTextSize);
        }
        catch (Exception e)
        {
        }

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings_lyrics);

        rootLayout = findViewById(R.id.root);
        headerLayout = findViewById(R.id.header);
    }

    @Override
    protected void onNewIntent(Intent intent)
    {
        try
        {
            // setIntent replaces what getIntent returns, so later reads see the newest launch
            // intent rather than the one that first created this instance.
            setIntent(intent);
        }
        catch (Exception e)
        {
        }

        super.onNewIntent(intent);
    }

    @Override
    public void onStart()
    {
        super.onStart();
    }

    @Override
    public void onResume()
    {
        try
        {
            // The bind chain is started only while MainService is not connected. Once it is, later
            // resumes skip both the start and the bind.
            if (!mainServiceBound)
            {
                preferencesServiceIntent = new Intent(this, PreferencesService.class);
                // PreferencesService is started as a foreground service as well as bound.
                // MainService is not started here but from the PreferencesService connection
                // callback.
                startForegroundService(preferencesServiceIntent);
                bindService(preferencesServiceIntent, preferencesServiceConnection, Context.BIND_AUTO_CREATE);
            }
        }
        catch (Exception e)
        {
        }

        // Runs on every resume, including the first one right after onCreate, where the last*
        // copies still match unless another screen changed the stored values.
        reloadSettingsIfChanged();

        super.onResume();
    }

    /**
     * Rereads the appearance preferences, recolors the window, and recreates the activity if any
     * value differs from its last* copy. Example: another screen stores theme 1 while lastTheme is
     * 0. On return 1 != 0, so the copies are updated and recreate() runs, and the new instance's
     * onCreate applies theme 1.
     */
    public void reloadSettingsIfChanged()
    {
        try
        {
            theme = settingsPreferences.getInt("theme", 0);
            themeColorLight = settingsPreferences.getInt("theme_color_light", 0);
            themeColorDark = settingsPreferences.getInt("theme_color_dark", 0);
            language = settingsPreferences.getString("language", "system");
            appFont = settingsPreferences.getInt("app_font", 0);
            appTextSize = settingsPreferences.getInt("app_text_size", 100);
            dayStartTime = settingsPreferences.getFloat("day_start_time", 8);
            dayEndTime = settingsPreferences.getFloat("day_end_time", 20);
            amoledInDayNight = settingsPreferences.getBoolean("use_amoled_in_day_night_mode", false);

            // Window colors are reapplied on every call, whether or not anything changed. The
            // background still uses the themeIndex computed in onCreate.
            applyWindowColors(this);

            // Recreate the activity when any appearance setting changed since the last load
            if(lastTheme != theme || lastThemeColorLight != themeColorLight || lastAppFont != appFont || (!lastLanguage.equals(language)) || lastThemeColorDark != themeColorDark || lastDayStartTime != dayStartTime || lastAppTextSize != appTextSize
                    || lastDayEndTime != dayEndTime || lastAmoledInDayNight != amoledInDayNight)
            {
                // The copies are updated before recreate(), so a second call on this same instance
                // does not trigger another recreate for the same change.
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
        }
        catch (Exception e)
        {
        }
    }

    @Override
    public void onPause()
    {
        super.onPause();
    }

    @Override
    public void onStop()
    {
        super.onStop();
    }

    @Override
    public void onDestroy()
    {
        try
        {
            // The MainService connection is released even if it has not connected yet; the
            // preferences one on its own below. The listener is removed before unbinding so the
            // service stops calling back into this destroyed activity.
            if (mainServiceBound)
            {
                mainService.removeListener(this);
            }
            unbindService(mainServiceConnection);
            mainServiceBound = false;
        }
        catch (Exception e)
        {
        }

        // This is a separate try block, so a failure while unbinding MainService cannot skip the
        // unbinding of PreferencesService.
        try
        {
            unbindService(preferencesServiceConnection);
            preferencesServiceBound = false;
        }
        catch (Exception e)
        {
        }

        super.onDestroy();
    }

    ServiceConnection mainServiceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName className, IBinder service)
        {
            try
            {
                // The cast expects MainService's LocalBinder. getService returns the instance that
                // every setting method below calls directly.
                MainService.LocalBinder binder = (MainService.LocalBinder) service;
                mainService = binder.getService();
                mainServiceBound = true;

                // Registering as a listener is what lets onShuffleChanged close this screen.
                mainService.addListener(ActivitySettingsLyrics.this);
            }
            catch (Exception e)
            {
            }

            // This call is outside the try, so the checkbox refresh is attempted even if setup
            // failed. refreshKeepScreenOnCheckbox catches its own errors.
            refreshKeepScreenOnCheckbox();
        }

        @Override
        public void onServiceDisconnected(ComponentName className)
        {
            // Only the flag is cleared here; the mainService reference is kept.
            mainServiceBound = false;
        }
    };

    ServiceConnection preferencesServiceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName className, IBinder service)
        {
            try
            {
                PreferencesService.LocalBinder binder = (PreferencesService.LocalBinder) service;
                preferencesService = binder.getService();
                preferencesServiceBound = true;
            }
            catch (Exception e)
            {
            }

            try
            {
                // MainService is started and bound only here, after PreferencesService has
                // connected, which fixes the order: PreferencesService first, MainService second.
                // The application context is used only to build the intent, while the bind still
                // goes through this activity.
                mainServiceIntent = new Intent(getApplicationContext(), MainService.class);
                startForegroundService(mainServiceIntent);
                bindService(mainServiceIntent, mainServiceConnection, Context.BIND_AUTO_CREATE);
            }
            catch (Exception e)
            {
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName className)
        {
            preferencesServiceBound = false;
        }
    };

    @Override
    public void onBackPressed()
    {
        // Back goes through the same path as the header button, so refreshNotification is always
        // called before finish.
        backButtonClicked(null);
    }

    /**
     * Shared by the header button and the system back key. If MainService is not connected,
     * refreshNotification throws, the catch swallows it, and the screen still closes.
     */
    public void backButtonClicked(View view)
    {
        try
        {
            mainService.refreshNotification();
        }
        catch (Exception e)
        {
        }

        finish();
    }

    /**
     * Asks for confirmation before resetting. Only Yes resets and Cancel leaves everything as it
     * is. setCancelable(false) keeps a tap outside the dialog or the back key from closing it.
     */
    public void restoreSettingsClicked(View view)
    {
        try
        {
            LinearLayout view1 = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.layout_dialog_confirm_restore_page_settings, null);
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setView(view1);
            builder.setCancelable(false);
            builder.setPositiveButton(getResources().getString(R.string.yes), new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface alertDialog, int i)
                {
                    restoreDefaultSettings();
                }
            });
            builder.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface alertDialog, int i)
                {
                    alertDialog.cancel();
                }
            });
            builder.show();
        }
        catch (Exception e)
        {
        }
    }

    /**
     * Resets the lyrics settings in MainService and reports it with a toast. Only the checkbox
     * needs refreshing afterwards, because each chooser dialog reads its value from the service
     * whenever it opens.
     */
    public void restoreDefaultSettings()
    {
        try
        {
            mainService.resetLyricsSettings();
            mainService.showToastMessage(getString(R.string.restored_default_settings));
            refreshKeepScreenOnCheckbox();
        }
        catch (Exception e)
        {
        }
    }

    @Override
    public void onShuffleChanged(boolean isOn)
    {
        // A shuffle change reported by MainService closes this screen. The repeat, loop and sort
        // callbacks below do nothing.
        finish();
    }

    @Override
    public void onRepeatChanged(boolean isOn)
    {
    }

    @Override
    public void onLoopChanged(boolean isOn)
    {
    }

    @Override
    public void onSortChanged(String sort)
    {
    }

    /**
     * Sets the status bar color, navigation bar color and window background for the given
     * activity. The background step comes last, so an out-of-range themeIndex leaves only the
     * background unchanged.
     */
    public void applyWindowColors(Activity activity)
    {
        try
        {
            Window window = activity.getWindow();
            // This flag is needed for the status and navigation bar colors set below to take
            // effect.
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

            window.setStatusBarColor(activity.getResources().getColor(R.color.topStatusBarColorMax));
            window.setNavigationBarColor(activity.getResources().getColor(R.color.bottomNavColorMax));
            window.setBackgroundDrawableResource(backgroundDrawables[themeIndex]);
        }
        catch (Exception e)
        {
        }
    }

    /**
     * Reads the flag from MainService into keepScreenOn and shows it on the checkbox. If the
     * service is not connected, the read throws first and both the field and the checkbox stay as
     * they were.
     */
    public void refreshKeepScreenOnCheckbox()
    {
        try
        {
            keepScreenOn = mainService.isLyricsKeepScreenOn();
            CheckBox checkbox = findViewById(R.id.keep_screen_on_checkbox);
            checkbox.setChecked(keepScreenOn);
        }
        catch (Exception e)
        {
        }
    }

    /**
     * Toggles the local mirror instead of reading the checkbox, so it depends on keepScreenOn
     * matching the service. refreshKeepScreenOnCheckbox keeps them matched on connect and after a
     * reset. The new value goes to the service before the checkbox is set.
     */
    public void lyricsKeepScreenOnClicked(View view)
    {
        try
        {
            this.keepScreenOn = !this.keepScreenOn;
            mainService.setLyricsKeepScreenOn(keepScreenOn);
            CheckBox checkbox = findViewById(R.id.keep_screen_on_checkbox);
            checkbox.setChecked(keepScreenOn);
        }
        catch (Exception e)
        {
        }
    }

    /**
     * Opens a chooser between embedded and online lyrics priority.
     */
    public void lyricsPriorityClicked(View view)
    {
        try
        {
            view = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.chooser_lyrics_priority, null);

            // Preselection uses the group's children at index 0 for embedded and index 2 for
            // online.
            RadioGroup sourceTypeChooser = view.findViewById(R.id.chooser);

            try
            {
                // A stored value other than embedded or online leaves nothing checked. A null
                // value throws and is swallowed by this inner catch, so the dialog still opens.
                String sourceType = mainService.getLyricsScreenPriority();
                if(sourceType.equals("embedded")) ((RadioButton) sourceTypeChooser.getChildAt(0)).setChecked(true);
                else if(sourceType.equals("online")) ((RadioButton) sourceTypeChooser.getChildAt(2)).setChecked(true);
            }
            catch (Exception e)
            {
            }

            // The listener is attached after the preselection, so checking the current value does
            // not write it back to MainService. Each later pick is saved immediately.
            sourceTypeChooser.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener()
            {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId)
                {
                    try
                    {
                        if (checkedId == R.id.embedded_lyrics)
                        {
                            mainService.setLyricsScreenPriority("embedded");
                        }
                        else if (checkedId == R.id.online_lyrics)
                        {
                            mainService.setLyricsScreenPriority("online");
                        }
                    }
                    catch (Exception e)
                    {
                    }
                }
            });

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setView(view);
            // The dialog can close only through OK, which just dismisses it because the picks are
            // already saved.
            builder.setCancelable(false);
            builder.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialogInterface, int i)
                {
                    dialogInterface.cancel();
                }
            });
            builder.show();
        }
        catch (Exception e)
        {
        }
    }

    public void lyricsSecondaryTextClicked(View view)
    {
        try
        {
            view = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.chooser_lyrics_secondary_text, null);

            RadioGroup secondaryTextChooser = view.findViewById(R.id.chooser);

            try
            {
                // Stored values map to child indices 0, 2, 4 and 6 for none, artist, composer and
                // album. Any other value leaves nothing checked.
                String secondaryText = mainService.getLyricsSecondText();
                if(secondaryText.equals("none")) ((RadioButton) secondaryTextChooser.getChildAt(0)).setChecked(true);
                else if(secondaryText.equals("artist")) ((RadioButton) secondaryTextChooser.getChildAt(2)).setChecked(true);
                else if(secondaryText.equals("composer")) ((RadioButton) secondaryTextChooser.getChildAt(4)).setChecked(true);
                else if(secondaryText.equals("album")) ((RadioButton) secondaryTextChooser.getChildAt(6)).setChecked(true);
            }
            catch (Exception e)
            {
            }

            // Same pattern as the priority chooser: the listener is added after the preselection,
            // and each pick is saved at once.
            secondaryTextChooser.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener()
            {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId)
                {
                    try
                    {
                        if (checkedId == R.id.none)
                        {
                            mainService.setLyricsSecondText("none");
                        }
                        else if (checkedId == R.id.artist)
                        {
                            mainService.setLyricsSecondText("artist");
                        }
                        else if (checkedId == R.id.composer)
                        {
                            mainService.setLyricsSecondText("composer");
                        }
                        else if (checkedId == R.id.album)
                        {
                            mainService.setLyricsSecondText("album");
                        }
                    }
                    catch (Exception e)
                    {
                    }
                }
            });

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setView(view);
            builder.setCancelable(false);
            builder.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialogInterface, int i)
                {
                    dialogInterface.cancel();
                }
            });
            builder.show();
        }
        catch (Exception e)
        {
        }
    }

    public void lyricsTextSizeClicked(View view)
    {
        try
        {
            view = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.chooser_lyrics_text_size, null);

            RadioGroup textSizeChooser = view.findViewById(R.id.chooser);

            try
            {
                // Stored size index n selects child n*2. For example, medium is index 1 and checks
                // child 2. An index with no child yields null, setChecked then throws into this
                // catch, and nothing is checked.
                int textSizeIndex = mainService.getLyricsTextSize();
                ((RadioButton) textSizeChooser.getChildAt(textSizeIndex*2)).setChecked(true);
            }
            catch (Exception e)
            {
            }

            // Button ids map back to 0, 1 and 2 for small, medium and large, matching the n*2
            // lookup above.
            textSizeChooser.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener()
            {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId)
                {
                    try
                    {
                        if (checkedId == R.id.text_size_small)
                        {
                            mainService.setLyricsTextSize(0);
                        }
                        else if (checkedId == R.id.text_size_medium)
                        {
                            mainService.setLyricsTextSize(1);
                        }
                        else if (checkedId == R.id.text_size_large)
                        {
                            mainService.setLyricsTextSize(2);
                        }
                    }
                    catch (Exception e)
                    {
                    }
                }
            });

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setView(view);
            builder.setCancelable(false);
            builder.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialogInterface, int i)
                {
                    dialogInterface.cancel();
                }
            });
            builder.show();
        }
        catch (Exception e)
        {
        }
    }

    /**
     * Confirmation before asking MainService to delete files in the background. Cancel only closes
     * the dialog.
     */
    public void deleteLyricsFilesClicked(View view)
    {
        try
        {
            LinearLayout deleteLayout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.layout_dialog_delete_lyrics_files, null);

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setView(deleteLayout);
            builder.setCancelable(false);
            builder.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialogInterface, int i)
                {
                    // Deletion is started and the dialog closed straight away, without waiting for
                    // the background work.
                    mainService.deleteFilesInBackground();
                    dialogInterface.cancel();
                }
            });
            builder.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialogInterface, int i)
                {
                    dialogInterface.cancel();
                }
            });
            builder.show();
        }
        catch (Exception e)
        {
        }
    }

    /**
     * Chooser between synced and plain online lyrics, using the same read, preselect and
     * save-on-pick steps as the other choosers.
     */
    public void onlineLyricsTypeClicked(View view)
    {
        try
        {
            view = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.chooser_online_lyrics_type, null);

            RadioGroup lyricsTypeChooser = view.findViewById(R.id.chooser);

            try
            {
                // The value is read with getLyricsSyncType but written with setOnlineLyricsType.
                // Synced is child 0 and plain is child 2; any other value leaves nothing checked.
                String lyricsType = mainService.getLyricsSyncType();
                if(lyricsType.equals("synced")) ((RadioButton) lyricsTypeChooser.getChildAt(0)).setChecked(true);
                else if(lyricsType.equals("plain")) ((RadioButton) lyricsTypeChooser.getChildAt(2)).setChecked(true);
            }
            catch (Exception e)
            {
            }

            lyricsTypeChooser.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener()
            {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId)
                {
                    try
                    {
                        if (checkedId == R.id.synced_lyrics)
                        {
                            mainService.setOnlineLyricsType("synced");
                        }
                        else if (checkedId == R.id.plain_lyrics)
                        {
                            mainService.setOnlineLyricsType("plain");
                        }
                    }
                    catch (Exception e)
                    {
                    }
                }
            });

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setView(view);
            builder.setCancelable(false);
            builder.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialogInterface, int i)
                {
                    dialogInterface.cancel();
                }
            });
            builder.show();
        }
        catch (Exception e)
        {
        }
    }
}
