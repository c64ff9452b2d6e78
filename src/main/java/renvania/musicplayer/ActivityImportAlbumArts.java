/*
 * Lets the user confirm an import, then pulls the embedded artwork out of every song known to
 * MainService and saves each picture as a file named after the song id under the app's files
 * directory, in music_player/song_arts/. Services come up in a chain: onResume starts and binds
 * PreferencesService, its connection starts and binds MainService, and that connection copies the
 * song list and shows the confirmation dialog. Yes runs a ShuffleSelectionTask whose loop reports
 * progress through a Handler to a non-cancelable dialog. At the end the dialog closes, a toast is
 * shown and the activity finishes. Appearance settings are saved in onCreate and checked again on
 * each resume, and a timer keeps polling MainService for playback state.
 */
package renvania.musicplayer;

import android.app.Activity;
import android.content.ComponentName;
import android.content.ContentUris;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import power.amp.musicplayer.pi.audioplayer.R;

import app.ui.BaseActivity;
import app.ui.MediaUtils;

import app.model.PlaylistListener;
import app.model.Song;

import app.task.RepeatTask;
import app.task.ShuffleSelectionTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.tag.TagOptionSingleton;

/**
 * Listens to MainService's playlist events while bound. Only a shuffle change does anything: it
 * closes the screen.
 */
public class ActivityImportAlbumArts extends BaseActivity implements PlaylistListener {
    LinearLayout rootLayout;
    LinearLayout headerLayout;
    Intent mainServiceIntent;
    Intent preferencesServiceIntent;
    MainService mainService;
    PreferencesService preferencesService;
    boolean mainServiceBound = false;
    boolean preferencesServiceBound = false;
    TextView statusText;
    boolean playingState = false;
    long currentTrackId = -2;
    SharedPreferences settingsPrefs;
    Timer settingsTimer;
    Handler uiHandler;
    TimerTask statusTimerTask;

    String language;
    int appFont;
    int textSize;
    int theme = 0;
    /**
     * Each last* field holds the value the activity was built with, and applySettings compares it
     * with the current preference to decide whether to recreate.
     */
    int lastTheme = 0;
    int dayNightThemeIndex = 0;
    int themeColorLight = 0;
    int lastThemeColorLight = 0;
    int themeColorDark = 0;
    int lastThemeColorDark = 0;
    float dayStartTime;
    float dayEndTime;

    boolean amoledMode;
    boolean lastAmoledMode;

    String lastLanguage;
    int lastAppFont;
    int lastTextSize;
    float lastDayStartTime;
    float lastDayEndTime;


    /**
     * Set by startImport. The dialog's cancel button reads it, so it has to be assigned before the
     * user can press that button.
     */
    ShuffleSelectionTask importTask;

    boolean importStarted = false;

    /**
     * Raw list of Song objects. Each use in the import loop casts the element back to Song.
     */
    ArrayList songItems;

    /**
     * Indexed by dayNightThemeIndex from MediaUtils.applyAutoTheme, so that index must be 0, 1 or
     * 2. Any other value throws inside applyWindowStyle's try, and the background is simply not
     * set.
     */
    int[] windowBackgrounds = new int[]{R.drawable.z_bk_1, R.drawable.z_bk_2, R.drawable.z_bk_3};

    /**
     * Second link in the binding chain. It is bound only from preferencesServiceConnection, never
     * straight from the lifecycle methods.
     */
    ServiceConnection mainServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            // If the cast fails, mainService stays null. loadSongItems then ends with an empty
            // list, because the list is created before addAll throws.
            try {
                MainService.LocalBinder binder = (MainService.LocalBinder) service;
                mainService = binder.getService();
                mainServiceBound = true;
                mainService.addListener(ActivityImportAlbumArts.this);
            } catch (Exception e) {
            }

            // The song list has to be loaded before the confirmation appears, since startImport
            // hands songItems to the task. Each new connection loads the list again and shows the
            // dialog again.
            loadSongItems();
            importAlbumArtsButtonClicked(null);
        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            mainServiceBound = false;
        }
    };

    /**
     * First link in the chain. MainService is started only once this preferences service has
     * connected.
     */
    ServiceConnection preferencesServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            try {
                PreferencesService.LocalBinder binder = (PreferencesService.LocalBinder) service;
                preferencesService = binder.getService();
                preferencesServiceBound = true;
            } catch (Exception e) {
            }

            try {
                mainServiceIntent = new Intent(getApplicationContext(), MainService.class);
                // The service is started as well as bound, so it keeps running after this activity
                // unbinds.
                startForegroundService(mainServiceIntent);
                bindService(mainServiceIntent, mainServiceConnection, Context.BIND_AUTO_CREATE);
            } catch (Exception e) {
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            preferencesServiceBound = false;
        }
    };

    /**
     * Reads the same keys with the same defaults as onCreate. Called on every resume so that
     * changes made on other screens show up here.
     */
    public void applySettings() {
        try {
            theme = settingsPrefs.getInt("theme", 0);
            themeColorLight = settingsPrefs.getInt("theme_color_light", 0);
            themeColorDark = settingsPrefs.getInt("theme_color_dark", 0);

            language = settingsPrefs.getString("language", "system");
            appFont = settingsPrefs.getInt("app_font", 0);
            textSize = settingsPrefs.getInt("app_text_size", 100);

            dayStartTime = settingsPrefs.getFloat("day_start_time", 8);
            dayEndTime = settingsPrefs.getFloat("day_end_time", 20);
            amoledMode = settingsPrefs.getBoolean("use_amoled_in_day_night_mode", false);

            // Uses the dayNightThemeIndex computed in onCreate. It is not recomputed here, so the
            // background changes only after a recreate.
            applyWindowStyle(this);

            // Recreate the activity when any appearance setting changed since it was built
            if (
                    lastTheme != theme ||
                            lastThemeColorLight != themeColorLight ||
                            lastAppFont != appFont ||
                            !lastLanguage.equals(language) ||
                            lastThemeColorDark != themeColorDark ||
                            lastDayStartTime != dayStartTime ||
                            lastTextSize != textSize ||
                            lastDayEndTime != dayEndTime ||
                            lastAmoledMode != amoledMode
            ) {
                // Example: onCreate read text size 100 and the user sets 120 on another screen. On
                // return, 100 != 120, so the last* values are updated and recreate() rebuilds the
                // activity, whose onCreate reads everything again.
                lastTheme = theme;
                lastThemeColorLight = themeColorLight;
                lastThemeColorDark = themeColorDark;

                lastDayStartTime = dayStartTime;
                lastDayEndTime = dayEndTime;
                lastAmoledMode = amoledMode;

                lastAppFont = appFont;
                lastLanguage = language;
                lastTextSize = textSize;

                recreate();
            }
        } catch (Exception e) {
        }
    }

    /**
     * Shows the progress dialog first, then builds and starts the task. The task reads the
     * tag-library and file-path choices from mainService at this moment, so MainService must
     * already be bound.
     */
    public void startImport() {
        try {
            LinearLayout linearLayout = (LinearLayout) LayoutInflater.from(ActivityImportAlbumArts.this).inflate(R.layout.layout_import_album_arts_waiting, null);
            statusText = linearLayout.findViewById(R.id.txt1);

            AlertDialog.Builder builder = new AlertDialog.Builder(ActivityImportAlbumArts.this);
            builder.setView(linearLayout);
            builder.setCancelable(false);
            // Pressing cancel only raises the task's cancelled flag. The loop checks it at the
            // start of each song, so the song in progress still completes before the loop stops.
            builder.setNegativeButton(this.getResources().getString(R.string.cancel_process), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (importTask != null)
                        importTask.cancel();
                }
            });

            // The task keeps this reference so it can close the dialog when it is done.
            AlertDialog dialog = builder.show();

            // A Handler created without a Looper uses the current thread's looper, here the UI
            // thread's. Every post from the task therefore runs on the UI thread.
            Handler handler = new Handler();

            // Subclasses the task and works through its inherited fields: context, items,
            // useJAudioTagger, useFilePaths and cancelled. It touches views only through handler
            // posts.
            importTask = new ShuffleSelectionTask(getApplicationContext(), songItems, mainService.isJAudioTagger(), mainService.isReadAlbumArtsFromFilePaths()) {
                @Override
                public void run() {
                    try {
                        // The art for song id 42 goes to song_arts/42. path2 is the parent folder,
                        // where the temporary copy of a media store entry is written.
                        String path = context.getFilesDir().getPath() + "/music_player/song_arts/";
                        String path2 = context.getFilesDir().getPath() + "/music_player/";
                        // Switches jaudiotagger to its Android mode before any file in the loop is
                        // read.
                        TagOptionSingleton.getInstance().setAndroid(true);

                        for (int i = 0; i < items.size(); i++) {
                            if (cancelled) {
                                break;
                            }

                            try {
                                // With 250 songs, the third pass shows the importing_album_arts
                                // text followed by "3/250". The text is built before posting, so
                                // the Runnable captures a fixed string.
                                final String status = getString(R.string.importing_album_arts) + (i + 1) + "/" + items.size();
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        setStatusText(status);
                                    }
                                });
                            } catch (Exception e) {
                            }

                            // Three routes: jaudiotagger on the file path, jaudiotagger on a
                            // temporary copy of the media store entry, or Android's
                            // MediaMetadataRetriever. Every route writes the same file name.
                            if (useJAudioTagger) {
                                // A negative id is treated as having no media store row, so the
                                // song's file path is read directly whichever setting is on.
                                if (useFilePaths || ((Song) items.get(i)).getId() < 0) {
                                    try {
                                        // If the tag holds no artwork, getFirstArtwork returns
                                        // null and the chained call throws. The catch below then
                                        // skips the song without writing anything.
                                        byte[] art = AudioFileIO.read(new File(((Song) items.get(i)).getFilePath())).getTagOrCreateAndSetDefault().getFirstArtwork().getBinaryData();
                                        if (art != null) {
                                            // An existing file for this id is deleted first, so a
                                            // new picture replaces the previous import rather than
                                            // sitting beside it.
                                            File file2 = new File(path + Long.toString(((Song) items.get(i)).getId()));
                                            try {
                                                if (file2.exists()) {
                                                    file2.delete();
                                                }
                                            } catch (Exception e) {
                                            }
                                            // Try-with-resources closes the stream even if the
                                            // write fails. The catch around it then moves on to
                                            // the next song.
                                            try (FileOutputStream fileOutputStream = new FileOutputStream(file2.getPath())) {
                                                fileOutputStream.write(art);
                                            }
                                        }
                                    } catch (Exception e) {
                                    }

                                } else {
                                    try {
                                        // Copy the media store entry to a temporary file so the tag reader can open it
                                        File file = new File(path2 + "tmp." + ((Song) items.get(i)).getFileExtension());
                                        // Builds the content URI from the song id, e.g. id 42
                                        // becomes the external audio URI with /42 appended.
                                        Uri uri = ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, ((Song) items.get(i)).getId());
                                        try (OutputStream outputStream = new FileOutputStream(file);
                                             InputStream inputStream = context.getContentResolver().openInputStream(uri)) {
                                            // Copies in 1 KB chunks. read returns -1 at end of
                                            // stream, which ends the loop.
                                            byte[] b = new byte[1024];
                                            int n = 0;

                                            while ((n = inputStream.read(b)) > 0) {
                                                outputStream.write(b, 0, n);
                                            }

                                            outputStream.flush();
                                            outputStream.close();
                                            inputStream.close();
                                        }
                                        // A single temp name is used per extension, so one tmp.mp3
                                        // is reused for every MP3 song. FileOutputStream truncates
                                        // it each time, so no earlier song's bytes remain.
                                        byte[] art = AudioFileIO.read(file).getTagOrCreateAndSetDefault().getFirstArtwork().getBinaryData();
                                        if (art != null) {
                                            File file2 = new File(path + Long.toString(((Song) items.get(i)).getId()));
                                            try {
                                                if (file2.exists()) {
                                                    file2.delete();
                                                }
                                            } catch (Exception e) {
                                            }
                                            try (FileOutputStream fileOutputStream = new FileOutputStream(file2.getPath())) {
                                                fileOutputStream.write(art);
                                            }
                                        }
                                    } catch (Exception e) {
                                    }
                                }
                            } else {
                                try {
                                    // Used when jaudiotagger is turned off. It reads from the file
                                    // path or from the media store URI, following the same rule as
                                    // the jaudiotagger branch.
                                    MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
                                    byte[] art;
                                    try {
                                        if (useFilePaths || ((Song) items.get(i)).getId() < 0)
                                            mediaMetadataRetriever.setDataSource(((Song) items.get(i)).getFilePath());
                                        else {
                                            Uri songUri = ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, ((Song) items.get(i)).getId());
                                            mediaMetadataRetriever.setDataSource(context, songUri);
                                        }

                                        // getEmbeddedPicture returns null when the song has no
                                        // picture, and in that case nothing is written for it.
                                        art = mediaMetadataRetriever.getEmbeddedPicture();
                                    } finally {
                                        // The retriever is released once the picture bytes are
                                        // read or reading fails, before the file is written.
                                        mediaMetadataRetriever.release();
                                    }

                                    if (art != null) {
                                        File file2 = new File(path + Long.toString(((Song) items.get(i)).getId()));
                                        try {
                                            if (file2.exists()) {
                                                file2.delete();
                                            }
                                        } catch (Exception e) {
                                        }
                                        try (FileOutputStream fileOutputStream = new FileOutputStream(file2.getPath())) {
                                            fileOutputStream.write(art);
                                        }
                                    }
                                } catch (Exception e) {
                                }
                            }
                        }
                    } catch (Exception e) {
                    }

                    // Posted to the UI thread once the loop ends, whether it finished or broke out
                    // because of cancel. The dialog closes, the toast shows, the notification
                    // refreshes and the activity finishes.
                    handler.post(new RepeatTask(true) {
                        @Override
                        public void run() {
                            try {
                                dialog.cancel();
                            } catch (Exception e) {
                            }
                            try {
                                mainService.showToast(getApplicationContext(), getString(R.string.imported_album_arts_successfully), Toast.LENGTH_SHORT);
                            } catch (Exception e) {
                            }
                            mainService.refreshNotification();
                            finish();
                        }
                    });
                }
            };
            importTask.start();
        } catch (Exception e) {
        }
    }

    /**
     * Copies the service's songs into a new list, so the task's loop walks this list rather than
     * the service's. The Song objects themselves are shared.
     */
    public void loadSongItems() {
        try {
            songItems = new ArrayList();
            songItems.addAll(mainService.getSongList());
        } catch (Exception e) {
        }
    }

    /**
     * statusText stays null until startImport inflates the progress layout. Progress posted before
     * then is ignored.
     */
    public void setStatusText(String text) {
        try {
            if (statusText != null) {
                statusText.setText(text);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Styles the given activity using this instance's dayNightThemeIndex. A resource lookup
     * failure is swallowed, leaving the window as it was.
     */
    public void applyWindowStyle(Activity activity) {
        try {
            Window window = activity.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(activity.getResources().getColor(R.color.topStatusBarColorMax));
            window.setNavigationBarColor(activity.getResources().getColor(R.color.bottomNavColorMax));
            window.setBackgroundDrawableResource(windowBackgrounds[dayNightThemeIndex]);
        } catch (Exception e) {
        }
    }

    /**
     * Made non-cancelable so the user must pick a button: Yes starts the import, Cancel closes the
     * screen.
     */
    public void showConfirmDialog() {
        try {
            LinearLayout linearLayout = (LinearLayout) LayoutInflater.from(ActivityImportAlbumArts.this).inflate(R.layout.layout_dialog_confirm_import_album_arts, null);

            AlertDialog.Builder builder = new AlertDialog.Builder(ActivityImportAlbumArts.this);
            builder.setView(linearLayout);
            builder.setCancelable(false);
            builder.setPositiveButton(this.getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    startImport();
                }
            });
            builder.setNegativeButton(this.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                    finish();
                }
            });
            builder.show();
        } catch (Exception e) {
        }
    }

    public void backButtonClicked(View view) {
        finish();
    }

    public void cancelClicked(View view) {
        finish();
    }

    /**
     * Any shuffle change reported by MainService closes this screen, even while an import is
     * running.
     */
    @Override
    public void onShuffleChanged(boolean isShuffleOn) {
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

    /**
     * The view argument is never read, which is why the service connection can pass null.
     */
    public void importAlbumArtsButtonClicked(View view) {
        showConfirmDialog();
    }

    /**
     * Request code 1243 with RESULT_OK starts the import right away, skipping the confirmation.
     * With RESULT_CANCELED the screen closes. Any other code or result is ignored.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        try {
            if (requestCode == 1243 && resultCode == Activity.RESULT_OK) {
                startImport();
            } else if (requestCode == 1243 && resultCode == Activity.RESULT_CANCELED) {
                finish();
            }
        } catch (Exception e) {
        }
    }

    /**
     * Locale, font, text size and theme are applied before super.onCreate and setContentView, so
     * the inflated views pick them up.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            settingsPrefs = getApplicationContext().getSharedPreferences("my_settings", Context.MODE_PRIVATE);
            // Each chained assignment makes the last* value equal to the current one, so the first
            // applySettings call on resume finds no change and does not recreate.
            lastLanguage = language = settingsPrefs.getString("language", "system");
            lastAppFont = appFont = settingsPrefs.getInt("app_font", 0);
            lastTextSize = textSize = settingsPrefs.getInt("app_text_size", 100);
            lastTheme = theme = settingsPrefs.getInt("theme", 0);
            lastThemeColorLight = themeColorLight = settingsPrefs.getInt("theme_color_light", 0);
            lastThemeColorDark = themeColorDark = settingsPrefs.getInt("theme_color_dark", 0);

            lastDayStartTime = dayStartTime = settingsPrefs.getFloat("day_start_time", 8);
            lastDayEndTime = dayEndTime = settingsPrefs.getFloat("day_end_time", 20);
            lastAmoledMode = amoledMode = settingsPrefs.getBoolean("use_amoled_in_day_night_mode", false);

            // The returned index chooses the window background from windowBackgrounds.
            dayNightThemeIndex = MediaUtils.applyAutoTheme(this, theme, dayStartTime, dayEndTime, themeColorLight, themeColorDark, amoledMode);
            MediaUtils.setAppLocale(this, language);
            MediaUtils.applyFontStyle(this, appFont);
            MediaUtils.applyTextSizeStyle(this, textSize);
        } catch (Exception e) {
        }

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_import_album_arts);
        rootLayout = findViewById(R.id.root);
        headerLayout = findViewById(R.id.header);

        // Polls every 200 ms, starting after 100 ms. TimerTask runs on the Timer's own thread, so
        // the service is read inside a post to uiHandler.
        settingsTimer = new Timer();
        uiHandler = new Handler();
        statusTimerTask = new TimerTask() {
            @Override
            public void run() {
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // Until MainService is bound, mainService is null and both checks
                            // throw into their empty catches, leaving the cached values unchanged.
                            if (playingState != mainService.isPlaybackActive()) {
                                playingState = mainService.isPlaybackActive();
                            }
                        } catch (Exception e) {
                        }

                        try {
                            if (currentTrackId != mainService.getCurrentTrackId()) {
                                currentTrackId = mainService.getCurrentTrackId();
                            }
                        } catch (Exception e) {
                        }
                    }
                });
            }
        };
        settingsTimer.schedule(statusTimerTask, 100, 200);
    }

    /**
     * The listener is removed before unbinding so the service stops calling back into this
     * activity. The timer is cancelled so polling stops.
     */
    @Override
    public void onDestroy() {
        try {
            if (mainServiceBound) {
                mainService.removeListener(this);
                unbindService(mainServiceConnection);
                mainServiceBound = false;
            }
            if (preferencesServiceBound) {
                unbindService(preferencesServiceConnection);
                preferencesServiceBound = false;
            }
        } catch (Exception e) {
        }

        try {
            settingsTimer.cancel();
        } catch (Exception e) {
        }

        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        try {
            // Makes getIntent return the newest intent rather than the one that first launched the
            // activity.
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
        // The chain restarts only while MainService is unbound. preferencesServiceBound takes
        // bindService's return value, so it can be true before the connection callback runs.
        try {
            if (!mainServiceBound) {
                preferencesServiceIntent = new Intent(this, PreferencesService.class);
                startForegroundService(preferencesServiceIntent);
                preferencesServiceBound = bindService(preferencesServiceIntent, preferencesServiceConnection, Context.BIND_AUTO_CREATE);
            }
        } catch (Exception e) {
        }

        // Runs before super.onResume. If something changed, recreate() takes effect at that point.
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
}
