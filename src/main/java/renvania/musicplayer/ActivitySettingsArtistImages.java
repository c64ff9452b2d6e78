/*
 * Runs the artist image settings screen: it binds a preferences service and then the main player
 * service, and routes the user's choices to the main service or to file deletions in the app's
 * artist image folder. On resume it binds the preferences service if the main service is not yet
 * bound. That connection then starts and binds the main service, whose connection registers this
 * activity as a playlist listener and fills the checkboxes. Theme, font, text size and language
 * are applied before the layout is inflated and are rechecked on every resume, and the activity is
 * recreated when a stored value differs from the last applied snapshot. Deletions report back
 * through Handlers made on the UI thread, and a running download is tracked by a Timer that polls
 * the service until it reports completion.
 */
package renvania.musicplayer;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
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
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import power.amp.musicplayer.pi.audioplayer.R;

import app.ui.BaseActivity;
import app.ui.MediaUtils;

import app.model.PlaylistListener;

import app.task.ShuffleTask;
import app.task.BaseContextTask;
import app.task.SortTask;
import app.task.SongPathChecker;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

public class ActivitySettingsArtistImages extends BaseActivity implements PlaylistListener
{
    /**
     * Null until mainServiceConnection receives the binder, which happens only after the
     * preferences service has connected.
     */
    MainService mainService;
    Intent mainServiceIntent;
    PreferencesService preferencesService;
    Intent preferencesServiceIntent;
    boolean mainServiceBound = false;
    boolean preferencesServiceBound = false;
    /**
     * Each appearance setting read from prefs has a previous* twin holding the value last applied;
     * reloadSettings compares the pairs to decide whether the activity must be recreated.
     */
    int theme = 0;
    int previousTheme = 0;
    /**
     * Index into backgroundDrawables, returned by MediaUtils.applyAutoTheme in onCreate and read
     * by applyWindowStyle, so it needs to stay within 0 to 2.
     */
    int backgroundIndex = 0;
    int themeColorLight = 0;
    int previousThemeColorLight = 0;
    int themeColorDark = 0;
    int previousThemeColorDark = 0;
    int appFont = 0;
    int previousAppFont = 0;
    int appTextSize;
    int previousAppTextSize;
    String language;
    String previousLanguage;
    /**
     * Text view inside the download progress dialog; null whenever no such dialog is showing,
     * which turns setProgressText into a no-op.
     */
    TextView progressText = null;
    float dayStartTime;
    float dayEndTime;
    float previousDayStartTime;
    float previousDayEndTime;
    boolean useAmoled = false;
    boolean previousUseAmoled = false;
    /**
     * Local copies of the two service flags, loaded by updateCheckboxes and flipped by the click
     * handlers.
     */
    boolean downloadOnWifi = false;
    boolean downloadArtistImagesOnStart = false;

    SharedPreferences prefs;

    /**
     * Download polling state: timer fires on its own thread, handler moves each tick to the UI
     * thread, and downloadDialog is the dialog that cancelDownload closes.
     */
    Timer timer;
    Handler handler;
    TimerTask timerTask;
    AlertDialog downloadDialog;


    /**
     * Rereads every appearance setting, reapplies the window colors and background, and calls
     * recreate() only when at least one value differs from its previous* snapshot. Example: the
     * theme changes from 0 to 1 in another screen; on resume previousTheme is still 0, so all
     * snapshots are refreshed and the activity is rebuilt with the new theme.
     */
    public void reloadSettings ()
    {
        try {
            theme = prefs.getInt("theme", 0);
            themeColorLight = prefs.getInt("theme_color_light", 0);
            themeColorDark = prefs.getInt("theme_color_dark", 0);
            language = prefs.getString("language", "system");
            appFont = prefs.getInt("app_font", 0);
            appTextSize = prefs.getInt("app_text_size", 100);
            dayStartTime = prefs.getFloat("day_start_time", 8);
            dayEndTime = prefs.getFloat("day_end_time", 20);
            useAmoled = prefs.getBoolean("use_amoled_in_day_night_mode", false);

            applyWindowStyle(this);

            // Floats are compared exactly and the language with equals; any single difference is
            // enough for a full recreate.
            if (previousTheme != theme || previousThemeColorLight != themeColorLight || previousAppFont != appFont || !previousLanguage.equals(language) || previousThemeColorDark != themeColorDark
                    || previousDayStartTime != dayStartTime || previousAppTextSize != appTextSize || previousDayEndTime != dayEndTime || previousUseAmoled != useAmoled) {
                previousTheme = theme;
                previousThemeColorLight = themeColorLight;
                previousThemeColorDark = themeColorDark;
                previousDayStartTime = dayStartTime;
                previousDayEndTime = dayEndTime;
                previousUseAmoled = useAmoled;
                previousAppFont = appFont;
                previousLanguage = language;
                previousAppTextSize = appTextSize;
                recreate();
            }
        }
        catch (Exception ex) {
        }
    }

    /**
     * Receives the main service binder, registers this activity as a PlaylistListener, then fills
     * the checkboxes from the service. updateCheckboxes sits outside the try so it still runs if
     * the cast or registration throws; it has its own guard.
     */
    ServiceConnection mainServiceConnection = new ServiceConnection() ///// Service Connection
    {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service)
        {
            try {
                MainService.LocalBinder binder = (MainService.LocalBinder) service;
                mainService = binder.getService();
                mainServiceBound = true;
                mainService.addListener(ActivitySettingsArtistImages.this);
            }
            catch (Exception ex) {
            }
            updateCheckboxes();
        }

        @Override
        public void onServiceDisconnected(ComponentName arg0)
        {
            mainServiceBound = false;
        }
    };

    /**
     * Closes the download progress dialog and stops polling, but leaves the download itself alone.
     * progressText is cleared first so a tick already posted to the handler cannot write into the
     * closed dialog. Called from both dialog buttons, from the poll when the service reports
     * completion, and from onDestroy; nothing happens if no download dialog was ever shown.
     */
    public void cancelDownload()
    {
        try {
            if (downloadDialog != null) {
                progressText = null;
                timer.cancel();
                downloadDialog.cancel();
            }
        }
        catch (Exception ex) {
        }
    }

    /**
     * Locale, font, text size and theme are applied before super.onCreate and setContentView so
     * the inflated layout picks them up. Every previous* field is seeded equal to its current
     * value, so the first reloadSettings in onResume finds no change and does not recreate.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        try {
            prefs = getApplicationContext().getSharedPreferences("my_settings", Context.MODE_PRIVATE);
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
            dayStartTime = prefs.getFloat("day_start_time", 8);
            previousDayStartTime = dayStartTime;
            dayEndTime = prefs.getFloat("day_end_time", 20);
            previousDayEndTime = dayEndTime;
            useAmoled = prefs.getBoolean("use_amoled_in_day_night_mode", false);
            previousUseAmoled = useAmoled;

            // applyAutoTheme returns which background to use; applyWindowStyle reads it later
            // through backgroundDrawables.
            backgroundIndex = MediaUtils.applyAutoTheme(this, theme, dayStartTime, dayEndTime, themeColorLight, themeColorDark, useAmoled);

            MediaUtils.setAppLocale(this, language);
            MediaUtils.applyFontStyle(this, appFont);
            MediaUtils.applyTextSizeStyle(this, appTextSize);
        }
        catch (Exception ex) {
        }

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings_artist_images);

        root = (LinearLayout) findViewById(R.id.root);
        header = (LinearLayout) findViewById(R.id.header);
    }

    /**
     * Deletes every file directly inside the artist image folder once the user confirms in
     * showDeleteArtistImagesDialog. A non-cancelable waiting dialog stays up while the task's
     * run() does the deletion after start(). Closing the dialog and showing the toast are posted
     * back through uiHandler, which is created here on the UI thread, so they run there.
     */
    public void deleteArtistImages ()
    {
        try {
            LinearLayout linearLayout = (LinearLayout) LayoutInflater.from(this).inflate (R.layout.layout_delete_artist_images_waiting, null);
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setView(linearLayout);
            builder.setCancelable(false);
            final AlertDialog dialog = builder.show();

            final Handler uiHandler = new Handler();
            new BaseContextTask (getApplicationContext())
            {
                @Override
                public void run() {
                    try {
                        // Same folder string as in deleteUnusedArtistImages; the two must stay in
                        // sync.
                        String folder = context.getFilesDir().getPath() + "/music_player/artist_images/";
                        File[] files = new File (folder).listFiles();
                        // Each delete has its own try so one failing file does not stop the rest;
                        // File.delete returns false rather than removing a non-empty subfolder.
                        for (int i = 0; i < files.length; i++) {
                            try {
                                files[i].delete();
                            }
                            catch (Exception ignored) {
                            }
                        }
                    }
                    catch (Exception ignored) {
                    }
                    // ShuffleTask serves here as the Runnable posted to the UI thread; its run
                    // override closes the waiting dialog, shows the toast and refreshes the
                    // notification.
                    uiHandler.post (new ShuffleTask (true)
                    {
                        @Override
                        public void run() {
                            try {
                                dialog.cancel();
                            }
                            catch (Exception ignored) {
                            }
                            try {
                                mainService.showToast (getApplicationContext(), getString(R.string.deleted_artist_images_successfully), Toast.LENGTH_SHORT);
                            }
                            catch (Exception ignored) {
                            }
                            mainService.refreshNotification ();
                        }
                    });
                }
            }.start();
        }
        catch (Exception ex) {
        }
    }

    /**
     * Deletes the images that containsArtist rejects for the current song list, using the same
     * waiting dialog, task and UI post pattern as deleteArtistImages. It returns before showing
     * anything when the main service is not yet bound, because the song list comes from it.
     */
    public void deleteUnusedArtistImages ()
    {
        try {
            if (mainService == null)
                return;
            LinearLayout linearLayout = (LinearLayout) LayoutInflater.from(this).inflate (R.layout.layout_delete_unused_artist_images_waiting, null);
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setView(linearLayout);
            builder.setCancelable(false);
            final AlertDialog dialog = builder.show();

            final Handler uiHandler = new Handler();
            new SongPathChecker (getApplicationContext(), mainService.getSongList())
            {
                @Override
                public void run() {
                    try {
                        String folder = context.getFilesDir().getPath() + "/music_player/artist_images/";
                        File[] files = new File (folder).listFiles();
                        for (int i = 0; i < files.length; i++) {
                            try {
                                // A file is kept when containsArtist accepts its name for the song
                                // list taken from mainService when the task was built. All other
                                // files are deleted.
                                if (!containsArtist(files[i].getName()))
                                    files[i].delete();
                            }
                            catch (Exception ignored) {
                            }
                        }
                    }
                    catch (Exception ignored) {
                    }
                    // SortTask serves as the posted Runnable here, as ShuffleTask does in
                    // deleteArtistImages.
                    uiHandler.post (new SortTask (true)
                    {
                        @Override
                        public void run() {
                            try {
                                dialog.cancel();
                            }
                            catch (Exception ignored) {
                            }
                            try {
                                mainService.showToast (getApplicationContext(), getString(R.string.deleted_unused_artist_images_successfully), Toast.LENGTH_SHORT);
                            }
                            catch (Exception ignored) {
                            }
                            mainService.refreshNotification ();
                        }
                    });
                }
            }.start();
        }
        catch (Exception ex) {
        }
    }

    /**
     * Resets the artist image settings in the service, then reruns updateCheckboxes so the cached
     * flags and both boxes show the restored values instead of the old ones.
     */
    public void restoreDefaultSettings ()
    {
        try {
            mainService.resetArtistImageSettings();
            mainService.showToastMessage(getString(R.string.restored_default_settings));
            updateCheckboxes();
        }
        catch (Exception ignored) {
        }
    }

    public void updateCheckboxes ()
    {
        try {
            // downloadOnWifi mirrors isDownloadArtistImageWifiOnly and downloadArtistImagesOnStart mirrors isDownloadArtistImagesOnStart.
            // The toggles below flip these fields, so they must be loaded from the service first.
            downloadOnWifi = mainService.isDownloadArtistImageWifiOnly();
            downloadArtistImagesOnStart = mainService.isDownloadArtistImagesOnStart();

            CheckBox checkBox = findViewById(R.id.download_on_wifi_checkbox);
            checkBox.setChecked(downloadOnWifi);
            checkBox = findViewById(R.id.download_artist_images_on_start_checkbox);
            checkBox.setChecked(downloadArtistImagesOnStart);
        }
        catch (Exception ex) {
        }
    }

    /**
     * Shows the size chooser with the stored size preselected. Each change is written to the
     * service at once, so the OK button only closes the dialog.
     */
    public void artistImagesSizeClicked (View view)
    {
        try {
            LinearLayout linearLayout = (LinearLayout) LayoutInflater.from(this).inflate (R.layout.chooser_artist_images_download_size, null);
            final RadioGroup radioGroup = linearLayout.findViewById(R.id.chooser);

            try {
                String imageSize = mainService.getDownloadArtistImageSize();
                // Stored values map to child positions: "500" to 0, "1200" to 2, "full" to 4. Any
                // other value leaves no button checked. Example: a stored "1200" checks the
                // group's third child.
                if (imageSize.equals("500"))
                    ((RadioButton) radioGroup.getChildAt(0)).setChecked(true);
                else if (imageSize.equals("1200"))
                    ((RadioButton) radioGroup.getChildAt(2)).setChecked(true);
                else if (imageSize.equals("full"))
                    ((RadioButton) radioGroup.getChildAt(4)).setChecked(true);
            }
            catch (Exception ignored) {
            }
            // The listener is attached after the preselection, so setting the initial button does
            // not write the value back through setDownloadArtistImageSize.
            radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    try {
                        // These strings must match the ones compared against getDownloadArtistImageSize
                        // above, or the saved choice will not be preselected next time.
                        if (checkedId == R.id.size_500)
                            mainService.setDownloadArtistImageSize("500");
                        else if (checkedId == R.id.size_1200)
                            mainService.setDownloadArtistImageSize("1200");
                        else if (checkedId == R.id.full_size)
                            mainService.setDownloadArtistImageSize("full");
                    }
                    catch (Exception ignored) {
                    }
                }
            });

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setView(linearLayout);
            builder.setCancelable(false);
            builder.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.cancel();
                }
            });
            builder.show();
        }
        catch (Exception ex) {
        }
    }

    /**
     * Called on the UI thread by each poll tick; the null check makes ticks that arrive after
     * cancelDownload do nothing.
     */
    public void setProgressText(String txt)
    {
        try {
            if (progressText != null)
                progressText.setText(txt);
        }
        catch (Exception ex) {
        }
    }

    /**
     * Checks only the currently active network and returns true when its capabilities include
     * Wi-Fi transport. With no active network the capabilities are null, and a thrown exception
     * also leaves the result false. Example: a phone on mobile data with Wi-Fi off reports
     * cellular transport, so this returns false.
     */
    public boolean isWifiConnected ()
    {
        boolean isConnected = false;
        try {
            ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkCapabilities capabilities = connectivityManager.getNetworkCapabilities(connectivityManager.getActiveNetwork());

            if (capabilities != null && capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
                isConnected = true;
            }
        }
        catch (Exception ignored) {
        }

        return isConnected;
    }


    ///// layout clicks /////
    public void deleteArtistImagesClicked (View view)
    {
        showDeleteArtistImagesDialog ();
    }
    public void deleteUnusedArtistImagesClicked (View view)
    {
        showDeleteUnusedArtistImagesDialog ();
    }
    /**
     * Starts a download through the service and shows a progress dialog fed by a polling timer.
     * The wifi-only check reads the flag from the service rather than the cached downloadOnWifi
     * field.
     */
    public void downloadArtistImagesNowClicked (View view)
    {
        try {
            if (mainService.isDownloadArtistImageWifiOnly() && !isWifiConnected()) {
                mainService.showToastMessage(getString(R.string.wifi_not_connected_disable_wifi_only_in_settings));
                return;
            }

            // The download starts before the dialog exists; progressText is then pointed at the
            // dialog's text view so setProgressText can reach it.
            mainService.downloadArtistImages();

            LinearLayout linearLayout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.layout_dialog_downloading_artist_images, null);
            progressText = (TextView) linearLayout.findViewById(R.id.txt1);

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setView(linearLayout);
            builder.setCancelable(false);
            // Background only hides the dialog and stops polling through cancelDownload; the
            // download keeps running in the service.
            builder.setPositiveButton(getResources().getString(R.string.background), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    cancelDownload ();
                }
            });
            builder.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    // Unlike the other button, this one also cancels the download before
                    // closing the dialog.
                    mainService.stopArtworkLoader();
                    cancelDownload ();
                }
            });
            downloadDialog = builder.show();

            // A fresh Timer is made on each click, and cancelDownload cancels it. Its task runs on
            // the timer's own thread, so every view update is posted through handler, which is
            // created here on the UI thread.
            timer = new Timer();
            handler = new Handler();
            timerTask = new TimerTask() {
                @Override
                public void run() {
                    handler.post(new Runnable() {
                        public void run() {
                            try {
                                if (mainService.artistDownloadInProgress)
                                    setProgressText(mainService.getStatusMessage());
                                else {
                                    mainService.showToastMessage(getString(R.string.downloading_artist_images_completed));
                                    cancelDownload();
                                }
                            }
                            catch (Exception ignored) {
                            }
                        }
                    });
                }
            };
            // Polls every 100 ms, starting after 50 ms. Each tick either shows the download status
            // or, once artistDownloadInProgress is false, shows the completion toast and stops
            // polling.
            timer.schedule(timerTask, 50, 100);
        }
        catch (Exception ignored) {
        }
    }
    /**
     * Flips the cached flag, stores it in the service and sets the box from the field, so the box
     * shows the stored value whichever view received the click.
     */
    public void downloadArtistImagesOnStartClicked (View view)
    {
        try {
            downloadArtistImagesOnStart = !downloadArtistImagesOnStart;
            mainService.setDownloadArtistImagesOnStart(downloadArtistImagesOnStart);
            CheckBox checkBox = findViewById(R.id.download_artist_images_on_start_checkbox);
            checkBox.setChecked(downloadArtistImagesOnStart);
        }
        catch (Exception ignored) {
        }
    }
    public void downloadOnWifiClicked (View view)
    {
        try {
            // Same flip-then-store pattern as the start-download toggle, written through
            // setDownloadArtistImageWifiOnly.
            downloadOnWifi = !downloadOnWifi;
            mainService.setDownloadArtistImageWifiOnly(downloadOnWifi);
            CheckBox checkBox = findViewById(R.id.download_on_wifi_checkbox);
            checkBox.setChecked(downloadOnWifi);
        }
        catch (Exception ignored) {
        }
    }
    /**
     * Asks for confirmation: only Yes calls restoreDefaultSettings, and Cancel closes the dialog
     * with nothing changed.
     */
    public void restoreSettingsClicked (View view)
    {
        try {
            LinearLayout linearLayout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.layout_dialog_confirm_restore_page_settings, null);

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setView(linearLayout);
            builder.setCancelable(false);
            builder.setPositiveButton(getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    restoreDefaultSettings ();
                }
            });
            builder.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.cancel();
                }
            });
            builder.show();
        }
        catch (Exception ex) {
        }
    }

    /**
     * Sends the fixed string "artist_images_chooser_settings_changed" through searchFor before
     * closing. A failure there is ignored, so finish() still runs.
     */
    public void backButtonClicked (View view)
    {
        try {
            mainService.searchFor("artist_images_chooser_settings_changed");
        }
        catch (Exception ignored) {
        }
        finish();
    }

    /////// show dialogs///////

    public void showDeleteArtistImagesDialog ()
    {
        // Confirmation step for deleteArtistImages; the dialog is non-cancelable, so it closes
        // only through Yes or Cancel.
        try {
            LinearLayout linearLayout = (LinearLayout) LayoutInflater.from(this).inflate (R.layout.layout_dialog_confirm_delete_artist_images, null);
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setView(linearLayout);
            builder.setCancelable(false);
            builder.setPositiveButton(getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    deleteArtistImages ();
                }
            });
            builder.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.cancel();
                }
            });
            builder.show();
        }
        catch (Exception ignored) {
        }
    }

    public void showDeleteUnusedArtistImagesDialog ()
    {
        // Same confirmation flow as showDeleteArtistImagesDialog, leading to
        // deleteUnusedArtistImages.
        try {
            LinearLayout linearLayout = (LinearLayout) LayoutInflater.from(this).inflate (R.layout.layout_dialog_confirm_delete_unused_artist_images, null);
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setView(linearLayout);
            builder.setCancelable(false);
            builder.setPositiveButton(getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    deleteUnusedArtistImages ();
                }
            });
            builder.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.cancel();
                }
            });
            builder.show();
        }
        catch (Exception ignored) {
        }
    }

    /////////////////////  Keyboard, Mouse, Touch Events  Overrides  ///////////////////
    public void onBackPressed()
    {
        // System back takes the same path as the on-screen back button, including the searchFor
        // call.
        backButtonClicked (null);
    }

    ///////////////////// onActivity events /////////////////////////////////////////////
    protected void onNewIntent (Intent intent)
    {
        try {
            // setIntent makes getIntent return the newest intent instead of the one that first
            // started the activity.
            setIntent(intent);
        }
        catch (Exception ex) {
        }

        super.onNewIntent(intent);
    }

    public void onPause ()
    {
        super.onPause();
    }

    /**
     * Starts the binding chain only while the main service is not bound: the preferences service
     * is started and bound here, and its connection then starts and binds the main service. Once
     * the main service is bound, later resumes skip this. reloadSettings runs every time to pick
     * up appearance changes made while this screen was away.
     */
    public void onResume ()
    {
        try {
            if (!mainServiceBound) {
                preferencesServiceIntent = new Intent(this, PreferencesService.class);
                startForegroundService(preferencesServiceIntent);
                bindService(preferencesServiceIntent, preferencesServiceConnection, Context.BIND_AUTO_CREATE);
            }
        }
        catch (Exception ignored) {
        }

        reloadSettings ();
        super.onResume();
    }

    public void onStart ()
    {
        super.onStart();
    }

    public void onStop ()
    {
        super.onStop();
    }

    public void onDestroy()
    {
        // Polling is stopped first, so the timer no longer posts ticks during teardown.
        cancelDownload ();
        try {
            // The listener is removed before unbinding, so the service no longer calls back into a
            // destroyed activity. The preferences service is unbound on its own below.
            if (mainServiceBound) {
                mainService.removeListener (this);
            }
            unbindService(mainServiceConnection);
            mainServiceBound = false;
        }
        catch (Exception ignored) {
        }
        // unbindService throws when the connection was never bound, and each unbind has its own
        // try so one failure does not skip the other.
        try {
            unbindService(preferencesServiceConnection);
            preferencesServiceBound = false;
        }
        catch (Exception ignored) {
        }
        super.onDestroy();
    }

    /**
     * Colors the status and navigation bars and sets the window background from
     * backgroundDrawables[backgroundIndex]. FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is needed for the
     * bar colors to take effect.
     */
    public void applyWindowStyle (Activity activity)
    {
        try {
            Window window = activity.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            int statusBarColor = activity.getResources ().getColor (R.color.topStatusBarColorMax);
            window.setStatusBarColor (statusBarColor);
            int bottomNavColor = activity.getResources ().getColor (R.color.bottomNavColorMax);
            window.setNavigationBarColor (bottomNavColor);
            window.setBackgroundDrawableResource (backgroundDrawables[backgroundIndex]);
        }
        catch (Exception ex) {
        }
    }

    /**
     * Backgrounds picked by backgroundIndex; the valid indexes are 0, 1 and 2.
     */
    int[] backgroundDrawables = new int[] {R.drawable.z_bk_1, R.drawable.z_bk_2, R.drawable.z_bk_3};
    /**
     * Once the preferences service connects, the main service is started in the foreground and
     * bound, so the main service is bound only after this callback has run.
     */
    ServiceConnection preferencesServiceConnection = new ServiceConnection() ///// Service Connection
    {
        @Override
        public void onServiceConnected (ComponentName name, IBinder service)
        {
            try {
                PreferencesService.LocalBinder binder = (PreferencesService.LocalBinder) service;
                preferencesService = binder.getService();
                preferencesServiceBound = true;
            }
            catch (Exception ex) {
            }

            try {
                mainServiceIntent = new Intent(getApplicationContext(), MainService.class);
                startForegroundService (mainServiceIntent);
                bindService(mainServiceIntent, mainServiceConnection, Context.BIND_AUTO_CREATE);
            }
            catch (Exception ignored) {
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName arg0)
        {
            preferencesServiceBound = false;
        }
    };
    LinearLayout root;
    LinearLayout header;

    ///////////// PlaylistListener overrides ////////////////
    @Override
    public void onSortChanged (String sortBy){
    }
    /**
     * Only a shuffle change closes this screen; sort, loop and repeat notifications are ignored.
     */
    @Override
    public void onShuffleChanged (boolean shuffle){

        finish();
    }
    @Override
    public void onLoopChanged (boolean loop){
    }
    @Override
    public void onRepeatChanged (boolean repeat){
    }
}
