/*
 * Provides the settings screen for album art: reader choice, download size, secondary text, search
 * limit, Wi-Fi-only downloads, embedded art reading, and deleting stored art files. Appearance
 * preferences are read from SharedPreferences and applied in onCreate, then re-checked on every
 * onResume, which recreates the activity when any of them changed. onResume binds
 * PreferencesService, and that connection's callback then starts and binds MainService, which
 * fills the checkboxes once connected. Every album art setting is read from and written straight
 * to MainService, so any action that runs before that chain completes finds mainService null and
 * is silently dropped by its catch block. Deletions run inside a task and post back through a
 * Handler to close a waiting dialog.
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
import android.os.Handler;
import android.os.IBinder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import app.ui.BaseActivity;
import app.ui.MediaUtils;

import app.model.PlaylistListener;

import app.task.SwitchTask;
import app.task.ContextTask;
import app.task.ResumeTask;
import app.task.ContainsIdTask;

import java.io.File;

import power.amp.musicplayer.pi.audioplayer.R;

/**
 * Registers with MainService as a PlaylistListener after binding; of the four callbacks, only the
 * shuffle change has an effect here.
 */
public class ActivitySettingsAlbumArts extends BaseActivity 
    implements PlaylistListener {
    
    /**
     * Set true only in mainServiceConnection.onServiceConnected and false on disconnect or
     * destroy; onResume also uses it to skip the bind chain once MainService is connected.
     */
    boolean mainServiceBound = false;
    boolean preferencesServiceBound = false;
    
    MainService mainService;
    PreferencesService preferencesService;
    
    Intent mainServiceIntent;
    Intent preferencesServiceIntent;
    
    LinearLayout rootLayout;
    LinearLayout headerLayout;
    
    SharedPreferences prefs;
    
    /**
     * Each appearance value has a previous* partner holding the value last applied; applySettings
     * compares the pairs to decide whether the activity must be recreated.
     */
    int theme = 0;
    int previousTheme = 0;
    int themeIndex = 0;
    int themeColorLight = 0;
    int previousThemeColorLight = 0;
    int themeColorDark = 0;
    int previousThemeColorDark = 0;
    /**
     * Read with defaults 8f and 20f and passed to applyAutoTheme with the theme colors; compared
     * with != in applySettings, so any float difference counts as a change.
     */
    float dayStartTime;
    float previousDayStartTime;
    float dayEndTime;
    float previousDayEndTime;
    int appFont;
    int previousAppFont;
    int appTextSize;
    int previousAppTextSize;
    boolean amoledInDayNight;
    boolean previousAmoledInDayNight;
    String language;
    String previousLanguage;
    
    /**
     * Local mirrors of the MainService flags, loaded by updateCheckBoxes and flipped by the two
     * click handlers, which toggle from these fields rather than reading the checkbox state.
     */
    boolean downloadOnWifi = false;
    boolean readEmbeddedAlbumArts = false;
    
    /**
     * Indexed by themeIndex from applyAutoTheme; an index outside 0 to 2 throws in
     * applyWindowStyle, the exception is caught there, and the window background is left as it
     * was.
     */
    int[] backgroundDrawables = {
        R.drawable.z_bk_1,
        R.drawable.z_bk_2,
        R.drawable.z_bk_3
    };
    
    /**
     * Appearance preferences are read and applied before super.onCreate and setContentView so the
     * theme, locale, font and text size are in place when the layout is inflated. Each previous*
     * field is set equal to its current value, so the applySettings call in the first onResume
     * recreates nothing unless a preference changed in between.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            prefs = getApplicationContext()
                .getSharedPreferences("my_settings", Context.MODE_PRIVATE);
            language = prefs.getString("language", "system");
            previousLanguage = language;
            appFont = prefs.getInt("app_font", 0);
            previousAppFont = appFont;
            appTextSize = prefs.getInt("app_text_size", 100);
            previousAppTextSize = appTextSize;
            theme = prefs.getInt("theme", 0);
            previousTheme = theme;
            themeColorLight = prefs.getInt("theme_color_light", 0);
            previousThemeColorLight = themeColorLight;
            themeColorDark = prefs.getInt("theme_color_dark", 0);
            previousThemeColorDark = themeColorDark;
            dayStartTime = prefs.getFloat("day_start_time", 8f);
            previousDayStartTime = dayStartTime;
            dayEndTime = prefs.getFloat("day_end_time", 20f);
            previousDayEndTime = dayEndTime;
            amoledInDayNight = prefs.getBoolean("use_amoled_in_day_night_mode", false);
            previousAmoledInDayNight = amoledInDayNight;
            // The returned index selects the window background from backgroundDrawables; theme and
            // colors are applied first, then locale, font and text size.
            themeIndex = MediaUtils.applyAutoTheme(this, theme, dayStartTime, dayEndTime, 
                    themeColorLight, themeColorDark, amoledInDayNight);
            MediaUtils.setAppLocale(this, language);
            MediaUtils.applyFontStyle(this, appFont);
            MediaUtils.applyTextSizeStyle(this, appTextSize);
        } catch (Exception e) {}
        
        // Runs after the settings block whether or not it threw, so a failure there only leaves
        // the default appearance.
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.activity_settings_album_arts);
        
        rootLayout = findViewById(R.id.root);
        headerLayout = findViewById(R.id.header);
        
    }
    
    @Override
    public void onStart() {
        super.onStart();
    }
    
    @Override
    public void onPause() {
        super.onPause();
    }
    
    @Override
    public void onStop() {
        super.onStop();
    }
    
    /**
     * Replaces the stored intent so a later getIntent call sees the newest one when an existing
     * instance is reused.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        try {
            setIntent(intent);
        } catch (Exception e) {}
        super.onNewIntent(intent);
    }
    
    /**
     * System back goes through the same path as the on-screen back button, so MainService is
     * notified before the activity finishes.
     */
    @Override
    public void onBackPressed() {
        backButtonClicked(null);
    }
    
    @Override
    public void onDestroy() {
        try {
            // Each service is unbound on its own, even before it connected. The listener is removed
            // before unbinding so MainService stops calling back into a destroyed activity.
            if (mainServiceBound) {
                mainService.removeListener(this);
            }
            unbindService(mainServiceConnection);
            mainServiceBound = false;
        } catch (Exception e) {}
        try {
            unbindService(preferencesServiceConnection);
            preferencesServiceBound = false;
        } catch (Exception e) {}
        
        super.onDestroy();
    }
    
    /**
     * The bind order is fixed: PreferencesService here, then MainService from
     * preferencesServiceConnection once the first connects. Checking mainServiceBound means that
     * after MainService is connected, later resumes do not start the chain again. applySettings
     * runs on every resume, so appearance changes made in other screens are picked up on return.
     */
    @Override
    public void onResume() {
        try {
            if (!mainServiceBound) {
                preferencesServiceIntent = new Intent(this, PreferencesService.class);
                // Starting the service as well as binding keeps it running after this activity
                // unbinds in onDestroy.
                startForegroundService(preferencesServiceIntent);
                bindService(preferencesServiceIntent, preferencesServiceConnection, 
                        Context.BIND_AUTO_CREATE);
            }
        } catch (Exception e) {}
        applySettings();
        
        super.onResume();
    }
    
    /**
     * Completes the bind chain: stores MainService, marks it bound, registers this activity for
     * playlist callbacks, then loads the checkboxes from the service.
     */
    ServiceConnection mainServiceConnection = new ServiceConnection() {
        
        @Override
        public void onServiceConnected(ComponentName className, IBinder binderService) {
            try {
                // The cast works only when the binder comes from MainService in the same process;
                // otherwise it throws and mainService stays null.
                MainService.LocalBinder binder = (MainService.LocalBinder) binderService;
                mainService = binder.getService();
                mainServiceBound = true;
                mainService.addListener(ActivitySettingsAlbumArts.this);
            } catch (Exception e) {}
            // Called outside the try, so the checkboxes are still attempted if registering the
            // listener failed; updateCheckBoxes has its own catch.
            updateCheckBoxes();
        }
        
        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            mainServiceBound = false;
        }
        
    };
    
    /**
     * Connecting this service is the trigger for starting and binding MainService, which keeps the
     * two binds in a fixed order.
     */
    ServiceConnection preferencesServiceConnection = new ServiceConnection() {
        
        @Override
        public void onServiceConnected(ComponentName className, IBinder binderService) {
            try {
                PreferencesService.LocalBinder binder = (PreferencesService.LocalBinder) binderService;
                preferencesService = binder.getService();
                preferencesServiceBound = true;
            } catch (Exception e) {}
            // Runs in its own try, so MainService is still started and bound if reading the
            // PreferencesService binder failed.
            try {
                mainServiceIntent = new Intent(getApplicationContext(), MainService.class);
                startForegroundService(mainServiceIntent);
                bindService(mainServiceIntent, mainServiceConnection, Context.BIND_AUTO_CREATE);
            } catch (Exception e) {}
        }
        
        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            preferencesServiceBound = false;
        }
        
    };
    
    /**
     * Any shuffle change reported by MainService closes this screen.
     */
    @Override
    public void onShuffleChanged(boolean shuffle) {
        finish();
    }
    
    @Override
    public void onRepeatChanged(boolean repeat) {}
    
    @Override
    public void onLoopChanged(boolean loop) {}
    
    @Override
    public void onSortChanged(String sort) {}
    
    /**
     * Re-reads all nine appearance keys and reapplies the window colors and background on every
     * call. Only when at least one value differs from its previous* snapshot are the snapshots
     * updated and the activity recreated. Example: the theme is changed from 0 to 1 in another
     * screen; on return previousTheme 0 != theme 1, so all snapshots are refreshed and recreate()
     * runs, and the new instance's onCreate applies theme 1.
     */
    public void applySettings() {
        try {
            theme = prefs.getInt("theme", 0);
            themeColorLight = prefs.getInt("theme_color_light", 0);
            themeColorDark = prefs.getInt("theme_color_dark", 0);
            language = prefs.getString("language", "system");
            appFont = prefs.getInt("app_font", 0);
            appTextSize = prefs.getInt("app_text_size", 100);
            dayStartTime = prefs.getFloat("day_start_time", 8f);
            dayEndTime = prefs.getFloat("day_end_time", 20f);
            amoledInDayNight = prefs.getBoolean("use_amoled_in_day_night_mode", false);
            applyWindowStyle(ActivitySettingsAlbumArts.this);
            if (previousTheme != theme || 
                    previousThemeColorLight != themeColorLight || 
                    previousAppFont != appFont || 
                    !previousLanguage.equals(language) ||
                    previousThemeColorDark != themeColorDark || 
                    previousDayStartTime != dayStartTime || 
                    previousAppTextSize != appTextSize ||
                    previousDayEndTime != dayEndTime || 
                    previousAmoledInDayNight != amoledInDayNight) {
                previousTheme = theme;
                previousThemeColorLight = themeColorLight;
                previousThemeColorDark = themeColorDark;
                previousDayStartTime = dayStartTime;
                previousDayEndTime = dayEndTime;
                previousAmoledInDayNight = amoledInDayNight;
                previousAppFont = appFont;
                previousLanguage = language;
                previousAppTextSize = appTextSize;
                // Recreating runs onCreate again, where the new values are applied before the
                // layout is inflated.
                recreate();
            }
        } catch (Exception e) {}
    }
    
    /**
     * Resets the album art settings inside MainService, then reloads the checkboxes so the
     * mirrored flags match the service's defaults. If MainService is not bound yet, the first call
     * throws and nothing changes.
     */
    public void restoreDefaultSettings() {
        try {
            mainService.resetAlbumArtSettings();
            mainService.showToastMessage(getString(R.string.restored_default_settings));
            updateCheckBoxes();
        } catch (Exception e) {}
    }
    /**
     * MainService is the source of truth: the two mirrored flags are refreshed from it first, then
     * both checkboxes are set from the flags.
     */
    public void updateCheckBoxes() {
        try {
            downloadOnWifi = mainService.isDownloadAlbumArtWifiOnly();
            readEmbeddedAlbumArts = mainService.isReadEmbeddedAlbumArts();
            
            CheckBox checkbox = findViewById(R.id.download_on_wifi_checkbox);
            checkbox.setChecked(downloadOnWifi);
            
            checkbox = findViewById(R.id.read_embedded_album_arts_checkbox);
            checkbox.setChecked(readEmbeddedAlbumArts);
        } catch (Exception e) {}
    }
    
    /**
     * Colors both system bars from fixed color resources; only the window background depends on
     * the theme, through themeIndex.
     */
    public void applyWindowStyle(Activity activity) {
        try {
            Window window = activity.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            int topStatusBarColor = activity.getResources().getColor(R.color.topStatusBarColorMax);
            window.setStatusBarColor(topStatusBarColor);
            int bottomNavColor = activity.getResources().getColor(R.color.bottomNavColorMax);
            window.setNavigationBarColor(bottomNavColor);
            window.setBackgroundDrawableResource(backgroundDrawables[themeIndex]);
        } catch (Exception e) {}
    }
    
    /**
     * The dialog cannot be dismissed by back or an outside tap, so only Yes, which starts
     * deleteAlbumArts, or Cancel closes it.
     */
    public void showDeleteAlbumArtsDialog() {
        try {
            LayoutInflater lf = LayoutInflater.from(this);
            View dialogView = (LinearLayout) lf.inflate(R.layout.layout_dialog_confirm_delete_album_arts, null);
            AlertDialog.Builder alertBox = new AlertDialog.Builder(this);
            alertBox.setView(dialogView);
            alertBox.setCancelable(false);
            alertBox.setPositiveButton(getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
                
                public void onClick(DialogInterface dialog, int id) {
                    deleteAlbumArts();
                }
                
            });
            alertBox.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                
                public void onClick(DialogInterface dialog, int id) {
                    dialog.cancel();
                }
                
            });
            alertBox.show();
        } catch (Exception e) {}
    }
    
    /**
     * Same confirmation pattern as showDeleteAlbumArtsDialog, but Yes starts
     * deleteUnusedAlbumArts.
     */
    public void showDeleteUnusedAlbumArtsDialog() {
        try {
            LayoutInflater lf = LayoutInflater.from(this);
            View dialogView = (LinearLayout) lf.inflate(R.layout.layout_dialog_confirm_delete_unused_album_arts, null);
            AlertDialog.Builder alertBox = new AlertDialog.Builder(this);
            alertBox.setView(dialogView);
            alertBox.setCancelable(false);
            alertBox.setPositiveButton(getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
                
                public void onClick(DialogInterface dialog, int id) {
                    deleteUnusedAlbumArts();
                }
                
            });
            alertBox.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                
                public void onClick(DialogInterface dialog, int id) {
                    dialog.cancel();
                }
                
            });
            alertBox.show();
        } catch (Exception e) {}
    }
    
    /**
     * Returns at once when MainService is not bound, because the task needs the song list to
     * decide which files are still in use. A non-cancelable waiting dialog is shown, and the
     * Handler, created here on the main thread where dialog clicks are handled, later delivers the
     * completion step back to that thread.
     */
    public void deleteUnusedAlbumArts() {
        try {
            if (mainService == null) {
                return;
            }
            LayoutInflater lf = LayoutInflater.from(this);
            View dialogView = (LinearLayout) lf.inflate(R.layout.layout_delete_unused_album_arts_waiting, null);
            AlertDialog.Builder alertBox = new AlertDialog.Builder(this);
            alertBox.setView(dialogView);
            alertBox.setCancelable(false);
            final AlertDialog dialog = alertBox.show();
            final Handler handler = new Handler();
            ContainsIdTask task = new ContainsIdTask(getApplicationContext(), mainService.getSongList()) {
                @Override
                public void run() {
                    try {
                        // Stored art lives in the app's internal files directory; if the folder
                        // does not exist, listFiles returns null, the loop throws, and the outer
                        // catch skips straight to the completion post.
                        String MUSIC_PLAYER_ALBUM_ARTS_PATH = context.getFilesDir().getPath() + "/music_player/song_arts/";
                        File fd = new File(MUSIC_PLAYER_ALBUM_ARTS_PATH);
                        File[] fds = fd.listFiles();
                        for (int i = 0; i < fds.length; i++) {
                            try {
                                // A file is kept only when containsId accepts its name, so file
                                // names are treated as ids against the song list passed to the
                                // task; each file has its own try so one failed delete does not
                                // stop the loop.
                                if (!containsId(fds[i].getName())) {
                                    fds[i].delete();
                                }
                            } catch (Exception e) {}
                        }
                    } catch (Exception e) {}
                    // Posted after the deletion block whatever happened inside it, so the waiting
                    // dialog is closed and the toast shown even when the folder was missing or
                    // empty.
                    handler.post(new ResumeTask(true) {
                            @Override
                            public void run() {
                                try {
                                    dialog.cancel();
                                } catch (Exception e) {}
                                try {
                                    mainService.showToast(getApplicationContext(), getString(R.string.deleted_unused_album_arts_successfully), Toast.LENGTH_SHORT);
                                } catch (Exception e) {}
                                mainService.refreshNotification();
                            }
                        });
                }
            };
            task.start();
        } catch (Exception e) {}
    }
    
    /**
     * Deletes every file in the stored art folder with no check against the song list. Unlike
     * deleteUnusedAlbumArts there is no early return when MainService is null; the files are
     * deleted regardless, and only the completion step calls the service.
     */
    public void deleteAlbumArts() {
        try {
            LayoutInflater lf = LayoutInflater.from(this);
            View dialogView = (LinearLayout) lf.inflate(R.layout.layout_delete_album_arts_waiting, null);
            AlertDialog.Builder alertBox = new AlertDialog.Builder(this);
            alertBox.setView(dialogView);
            alertBox.setCancelable(false);
            final AlertDialog dialog = alertBox.show();
            final Handler handler = new Handler();
            ContextTask task = new ContextTask(getApplicationContext()) {
                @Override
                public void run() {
                    try {
                        String MUSIC_PLAYER_ALBUM_ARTS_PATH = context.getFilesDir().getPath() + "/music_player/song_arts/";
                        File fd = new File(MUSIC_PLAYER_ALBUM_ARTS_PATH);
                        File[] fds = fd.listFiles();
                        for (int i = 0; i < fds.length; i++) {
                            try {
                                fds[i].delete();
                            } catch (Exception e) {}
                        }
                    } catch (Exception e) {}
                    // Completion step posted to the main thread: closes the waiting dialog, shows
                    // the success toast through MainService, then refreshes the notification.
                    handler.post(new SwitchTask(true) {
                            @Override
                            public void run() {
                                try {
                                    dialog.cancel();
                                } catch (Exception e) {}
                                try {
                                    mainService.showToast(getApplicationContext(), getString(R.string.deleted_album_arts_successfully), Toast.LENGTH_SHORT);
                                } catch (Exception e) {}
                                mainService.refreshNotification();
                            }
                        });
                }
            };
            task.start();
        } catch (Exception e) {}
    }
    
    /**
     * Sends the marker string through searchFor so MainService can react to changed album art
     * settings, then refreshes the notification. Each call has its own try, so a failure in one
     * does not block the other, and finish always runs, including when MainService was never
     * bound.
     */
    public void backButtonClicked(View v) {
        try {
            mainService.searchFor("album_arts_chooser_settings_changed");
        } catch (Exception e) {}
        try {
            mainService.refreshNotification();
        } catch (Exception e) {}
        finish();
    }
    
    /**
     * Click handler for the delete-all row; only opens the confirmation, the deletion starts from
     * its Yes button.
     */
    public void deleteAlbumArtsClicked(View v) {
        showDeleteAlbumArtsDialog();
    }
    
    /**
     * Click handler for the delete-unused row; deletion starts only after confirmation.
     */
    public void deleteUnusedAlbumArtsClicked(View v) {
        showDeleteUnusedAlbumArtsDialog();
    }
    
    /**
     * Non-cancelable confirmation; only Yes calls restoreDefaultSettings, which both resets the
     * service settings and reloads the checkboxes.
     */
    public void restoreSettingsClicked(View v) {
        try {
            LayoutInflater lf = LayoutInflater.from(this);
            View dialogView = (LinearLayout) lf.inflate(R.layout.layout_dialog_confirm_restore_page_settings, null);
            AlertDialog.Builder alertBox = new AlertDialog.Builder(this);
            alertBox.setView(dialogView);
            alertBox.setCancelable(false);
            alertBox.setPositiveButton(getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
                    
                    public void onClick(DialogInterface dialog, int id) {
                        restoreDefaultSettings();
                    }
                    
                });
            alertBox.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                    
                });
            alertBox.show();
        } catch (Exception e) {}
    }
    
    /**
     * Flips the mirrored flag, writes it to MainService, then sets the checkbox. Example: the
     * mirror is false after updateCheckBoxes, a tap makes it true, setReadEmbeddedAlbumArts(true)
     * is called and the box is checked.
     */
    public void readEmbeddedAlbumArtsClicked(View v) {
        try {
            readEmbeddedAlbumArts = !readEmbeddedAlbumArts;
            mainService.setReadEmbeddedAlbumArts(readEmbeddedAlbumArts);
            CheckBox checkbox = findViewById(R.id.read_embedded_album_arts_checkbox);
            checkbox.setChecked(readEmbeddedAlbumArts);
        } catch (Exception e) {}
    }
    /**
     * Same toggle sequence as readEmbeddedAlbumArtsClicked, applied to the Wi-Fi-only download
     * flag and its checkbox.
     */
    public void downloadOnWifiClicked(View v) {
        try {
            downloadOnWifi = !downloadOnWifi;
            mainService.setDownloadAlbumArtWifiOnly(downloadOnWifi);
            CheckBox checkbox = findViewById(R.id.download_on_wifi_checkbox);
            checkbox.setChecked(downloadOnWifi);
        } catch (Exception e) {}
    }
    
    /**
     * FLAG_ACTIVITY_REORDER_TO_FRONT brings an existing import screen in this task to the front
     * instead of stacking a second copy.
     */
    public void importAlbumArtsClicked(View v) {
        try {
            Intent intent = new Intent(getApplicationContext(), ActivityImportAlbumArts.class);
            try {
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            } catch (Exception e) {}
            startActivity(intent);
        } catch (Exception e) {}
    }
    
    /**
     * The current reader maps to a radio button at child position 0 or 2; any other value leaves
     * none checked. The listener is attached only after preselection, so setting the initial check
     * does not write back to MainService. A choice is saved as soon as it is checked, and OK only
     * closes the dialog.
     */
    public void albumArtsReaderClicked(View v) {
        try {
            LinearLayout chooser = 
                (LinearLayout) LayoutInflater.from(this).inflate(R.layout.chooser_album_arts_reader, null);
            RadioGroup radioGroup = chooser.findViewById(R.id.chooser);
            try {
                String defaultSource = mainService.getAlbumArtsReader();
                if (defaultSource.equals("j_audio_tagger")) {
                    RadioButton rb = (RadioButton) radioGroup.getChildAt(0);
                    rb.setChecked(true);
                } else if (defaultSource.equals("media_metadata_retriever")) {
                    RadioButton rb = (RadioButton) radioGroup.getChildAt(2);
                    rb.setChecked(true);
                }
            } catch (Exception e) {}
            // Matches on the button ids, not child positions, so the ids in the chooser layout
            // must stay in step with the positions used for preselection above.
            radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                    public void onCheckedChanged(RadioGroup group, int checkedId) {
                        try {
                            if (checkedId == R.id.j_audio_tagger) {
                                mainService.setAlbumArtsReader("j_audio_tagger");
                            } else if (checkedId == R.id.media_metadata_retriever) {
                                mainService.setAlbumArtsReader("media_metadata_retriever");
                            }
                        } catch (Exception e) {}
                    }
                });
            AlertDialog.Builder alertBox = new AlertDialog.Builder(this);
            alertBox.setView(chooser);
            alertBox.setCancelable(false);
            alertBox.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                    
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                    
                });
            alertBox.show();
        } catch (Exception e) {}
    }
    
    /**
     * Same chooser pattern for download size: "500", "1200" and "full" map to child positions 0, 2
     * and 4, and an unknown stored value leaves nothing checked. Choices are written as the same
     * three strings the preselection compares against.
     */
    public void albumArtsSizeClicked(View v) {
        try {
            LinearLayout chooser = 
                    (LinearLayout) LayoutInflater.from(this).inflate(R.layout.chooser_album_arts_download_size, null);
            RadioGroup radioGroup = chooser.findViewById(R.id.chooser);
            try {
                String defaultSize = mainService.getDownloadAlbumArtSize();
                if (defaultSize.equals("500")) {
                    RadioButton rb = (RadioButton) radioGroup.getChildAt(0);
                    rb.setChecked(true);
                } else if (defaultSize.equals("1200")) {
                    RadioButton rb = (RadioButton) radioGroup.getChildAt(2);
                    rb.setChecked(true);
                } else if (defaultSize.equals("full")) {
                    RadioButton rb = (RadioButton) radioGroup.getChildAt(4);
                    rb.setChecked(true);
                }
            } catch (Exception e) {}
            // Attached after preselection so only a user's tap calls setDownloadAlbumArtSize; OK
            // then just closes the dialog.
            radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                    public void onCheckedChanged(RadioGroup group, int checkedId) {
                        try {
                            if (checkedId == R.id.size_500) {
                                mainService.setDownloadAlbumArtSize("500");
                            } else if (checkedId == R.id.size_1200) {
                                mainService.setDownloadAlbumArtSize("1200");
                            } else if (checkedId == R.id.full_size) {
                                mainService.setDownloadAlbumArtSize("full");
                            }
                        } catch (Exception e) {}
                    }
                });
            AlertDialog.Builder alertBox = new AlertDialog.Builder(this);
            alertBox.setView(chooser);
            alertBox.setCancelable(false);
            alertBox.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                    
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                    
                });
            alertBox.show();
        } catch (Exception e) {}
    }
    
    /**
     * Chooser for the secondary text on album art, saved through MainService as soon as a button
     * is checked; OK only closes the dialog.
     */
    public void secondaryTextClicked(View v) {
        try {
            LinearLayout chooser = 
                    (LinearLayout) LayoutInflater.from(this).inflate(R.layout.chooser_album_art_secondary_text, null);
            RadioGroup radioGroup = chooser.findViewById(R.id.chooser);
            // "none", "artist" and "composer" map to child positions 0, 2 and 4. The same strings
            // are written back through setAlbumArtSecondText.
            try {
                String defaultSecondaryText = mainService.getAlbumArtSecondText();
                if (defaultSecondaryText.equals("none")) {
                    RadioButton rb = (RadioButton) radioGroup.getChildAt(0);
                    rb.setChecked(true);
                } else if (defaultSecondaryText.equals("artist")) {
                    RadioButton rb = (RadioButton) radioGroup.getChildAt(2);
                    rb.setChecked(true);
                } else if (defaultSecondaryText.equals("composer")) {
                    RadioButton rb = (RadioButton) radioGroup.getChildAt(4);
                    rb.setChecked(true);
                }
            } catch (Exception e) {}
            // Attached after preselection, so opening the dialog does not rewrite the stored
            // value.
            radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                    public void onCheckedChanged(RadioGroup group, int checkedId) {
                        try {
                            if (checkedId == R.id.none) {
                                mainService.setAlbumArtSecondText("none");
                            } else if (checkedId == R.id.artist) {
                                mainService.setAlbumArtSecondText("artist");
                            } else if (checkedId == R.id.composer) {
                                mainService.setAlbumArtSecondText("composer");
                            }
                        } catch (Exception e) {}
                    }
                });
            AlertDialog.Builder alertBox = new AlertDialog.Builder(this);
            alertBox.setView(chooser);
            alertBox.setCancelable(false);
            alertBox.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                    
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                    
                });
            alertBox.show();
        } catch (Exception e) {}
    }
    
    /**
     * Chooser for how many album art search results to use, built like the other choosers:
     * preselect from MainService, then listen for changes.
     */
    public void searchItemsLimitClicked(View v) {
        try {
            LinearLayout chooser = 
                    (LinearLayout) LayoutInflater.from(this).inflate(R.layout.chooser_album_art_search_items_limit, null);
            RadioGroup radioGroup = chooser.findViewById(R.id.chooser);
            // Only 5, 10, 15 and 20 are recognised, at child positions 0, 2, 4 and 6. Any other
            // value from getAlbumArtSearchLimit leaves nothing checked.
            try {
                int defaultStepSize = mainService.getAlbumArtSearchLimit();
                if (defaultStepSize == 5) {
                    RadioButton rb = (RadioButton) radioGroup.getChildAt(0);
                    rb.setChecked(true);
                } else if (defaultStepSize == 10) {
                    RadioButton rb = (RadioButton) radioGroup.getChildAt(2);
                    rb.setChecked(true);
                } else if (defaultStepSize == 15) {
                    RadioButton rb = (RadioButton) radioGroup.getChildAt(4);
                    rb.setChecked(true);
                } else if (defaultStepSize == 20) {
                    RadioButton rb = (RadioButton) radioGroup.getChildAt(6);
                    rb.setChecked(true);
                }
            } catch (Exception e) {}
            // The value is read with getAlbumArtSearchLimit but written with setAlbumArtSearchLimit. Both ends must
            // be changed together to keep the preselection matching the choice.
            radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                    public void onCheckedChanged(RadioGroup group, int checkedId) {
                        try {
                            if (checkedId == R.id.five) {
                                mainService.setAlbumArtSearchLimit(5);
                            } else if (checkedId == R.id.ten) {
                                mainService.setAlbumArtSearchLimit(10);
                            } else if (checkedId == R.id.fifteen) {
                                mainService.setAlbumArtSearchLimit(15);
                            } else if (checkedId == R.id.twenty) {
                                mainService.setAlbumArtSearchLimit(20);
                            }
                        } catch (Exception e) {}
                    }
                });
            AlertDialog.Builder alertBox = new AlertDialog.Builder(this);
            alertBox.setView(chooser);
            // Not cancelable, so the dialog closes only through OK, after any choice has already
            // been saved.
            alertBox.setCancelable(false);
            alertBox.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                    
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                    
                });
            alertBox.show();
        } catch (Exception e) {}
    }
}
