/*
 * Reads tag fields from the songs in the main service's library, saves them as edited tags, then
 * reloads the library and closes. onResume binds the preferences service, whose connection starts
 * and binds the main service; that connection loads the song list and shows a confirm dialog, and
 * confirming starts a background task. The task reads each song with jaudiotagger or
 * MediaMetadataRetriever, fills blank fields with defaults, collects Track objects and writes them
 * in one call. Progress and completion are posted back through a main-thread handler. Theme, font,
 * language and text size are read from shared preferences in onCreate and rechecked on each
 * resume, and the activity is recreated when any of them changed.
 */
package renvania.musicplayer;

import android.app.Activity;
import android.content.ComponentName;
import android.content.ContentUris;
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

import androidx.appcompat.app.AlertDialog;

import app.model.PlaylistListener;
import app.model.Song;
import app.model.Track;

import app.task.LoopTask;
import app.task.SortSelectionTask;

import app.ui.BaseActivity;
import app.ui.MediaUtils;
import app.ui.MusicFileStore;

import power.amp.musicplayer.pi.audioplayer.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.tag.FieldKey;
import org.jaudiotagger.tag.Tag;
import org.jaudiotagger.tag.TagOptionSingleton;

/**
 * Activity that imports tags from the song files.
 */
public class ActivityImportTagsFromFiles extends BaseActivity  implements PlaylistListener {

    /**
     * Set by mainServiceConnection once the binder is cast; null until then, so calls on it before
     * connection throw and are caught by the surrounding try blocks.
     */
    MainService mainService;

    //variables for preferences service
    PreferencesService preferencesService;

    /**
     * Checked in onResume to skip rebinding, and in onDestroy to decide whether to remove the
     * listener and unbind.
     */
    boolean mainServiceBound = false;

    boolean preferencesServiceBound = false;

    Intent preferencesIntent;

    Intent mainServiceIntent;

    SharedPreferences settings;

    /**
     * Raw list of Song objects filled by loadSongs and handed to the import task, which casts each
     * item to Song.
     */
    ArrayList songs;

    boolean playing = false;

    /**
     * Starts at -2 so the first poll differs from any id the service reports and stores it.
     */
    long currentTrackId = -2;

    Timer timer;

    Handler handler;

    TimerTask updateTask;

    /**
     * The previous* fields hold the last applied settings; applyPreferences compares against them
     * to decide whether a recreate is needed.
     */
    String language, previousLanguage;

    int font, previousFont;

    int theme = 0, previousTheme = 0;

    int dayNightStyle = 0;

    int textSize, previousTextSize;

    int lightThemeColor = 0, previousLightThemeColor = 0;

    int darkThemeColor = 0, previousDarkThemeColor = 0;

    float dayStartTime, dayEndTime, previousDayStartTime, previousDayEndTime;

    boolean useAmoled, previousUseAmoled;

    LinearLayout rootLayout;

    LinearLayout headerLayout;

    TextView statusText;

    //task for importing tags of media files
    SortSelectionTask importTask;

    boolean importStarted = false;

    /**
     * Indexed by dayNightStyle in applyWindowStyle, so dayNightStyle must be 0, 1 or 2; any other
     * value throws there and is swallowed, leaving the window background unchanged.
     */
    int[] backgroundDrawables =
            {
                    R.drawable.z_bk_1,
                    R.drawable.z_bk_2,
                    R.drawable.z_bk_3,
            };

    /**
     * Methods for main service
     */
    ServiceConnection mainServiceConnection = new ServiceConnection() {
        // Runs on the main thread after bindService in the preferences connection succeeds.
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder binder) {
            try {
                MainService.LocalBinder mainServiceBinder = (MainService.LocalBinder) binder;
                mainService = mainServiceBinder.getService();
                mainServiceBound = true;
                // Registering the listener lets onShuffleChanged close this screen; onDestroy
                // removes it again.
                mainService.addListener(ActivityImportTagsFromFiles.this);
            } catch (Exception ex) {
            }
            // Even when the cast above fails, the song list is still loaded and the confirm dialog
            // still appears, because these calls sit outside the try.
            loadSongs();
            // Passing null is fine because the view argument is not used; the confirm dialog opens
            // as soon as the main service is connected.
            importTagsButtonClicked(null);
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            mainServiceBound = false;
        }
    };

    /**
     * Methods for preferences service
     */
    ServiceConnection preferencesServiceConnection = new ServiceConnection() {
        // The main service is started only from here, so it is always bound after the preferences
        // service.
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder binder) {
            try {
                PreferencesService.LocalBinder preferencesServiceBinder = (PreferencesService.LocalBinder) binder;
                preferencesService = preferencesServiceBinder.getService();
                preferencesServiceBound = true;
            } catch (Exception ex) {
            }
            try {
                mainServiceIntent = new Intent(getApplicationContext(), MainService.class);
                startForegroundService(mainServiceIntent);
                // BIND_AUTO_CREATE creates the service if needed; connection is reported later
                // through mainServiceConnection.
                bindService(mainServiceIntent, mainServiceConnection, BIND_AUTO_CREATE);
            } catch (Exception ex) {
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            preferencesServiceBound = false;
        }
    };

    /**
     * To apply preferences when changing preferences in preferences activity
     */
    public void applyPreferences() {
        try {
            // Keys and defaults must match those read in onCreate; otherwise the first resume
            // would see a false change and recreate the activity.
            theme = settings.getInt("theme", 0);
            lightThemeColor = settings.getInt("theme_color_light", 0);
            darkThemeColor = settings.getInt("theme_color_dark", 0);
            language = settings.getString("language", "system");
            font = settings.getInt("app_font", 0);
            textSize = settings.getInt("app_text_size", 100);
            dayStartTime = settings.getFloat("day_start_time", 8);
            dayEndTime = settings.getFloat("day_end_time", 20);
            useAmoled = settings.getBoolean("use_amoled_in_day_night_mode", false);

            // Window styling is reapplied on every call, whether or not any preference changed.
            applyWindowStyle(ActivityImportTagsFromFiles.this);
            // Float fields are compared with != as well, so any change to the day start or end
            // time counts as a change.
            if (previousTheme != theme ||
                    previousLightThemeColor != lightThemeColor ||
                    previousFont != font ||
                    !previousLanguage.equals(language) ||
                    previousDarkThemeColor != darkThemeColor ||
                    previousDayStartTime != dayStartTime ||
                    previousTextSize != textSize ||
                    previousDayEndTime != dayEndTime ||
                    previousUseAmoled != useAmoled
            ) {
                // The previous values are updated before recreate, so a later call on this
                // instance with the same settings does not recreate again.
                previousTheme = theme;
                previousLightThemeColor = lightThemeColor;
                previousDarkThemeColor = darkThemeColor;
                previousDayStartTime = dayStartTime;
                previousDayEndTime = dayEndTime;
                previousUseAmoled = useAmoled;
                previousFont = font;
                previousLanguage = language;
                previousTextSize = textSize;
                recreate();
            }
        } catch (Exception ex) {
        }
    }

    /**
     * To start import tag task
     */
    public void startImport() {
        try {
            // statusText is taken from this layout so setStatus can update the dialog while the
            // task runs.
            LinearLayout element_linear = (LinearLayout) LayoutInflater.from(ActivityImportTagsFromFiles.this).inflate(R.layout.layout_import_tags_waiting, null);
            statusText = (TextView) element_linear.findViewById(R.id.txt1);
            AlertDialog.Builder alert_dialog_builder = new AlertDialog.Builder(ActivityImportTagsFromFiles.this);
            alert_dialog_builder.setView(element_linear);
            // With cancel disabled, Back and outside taps do not close the dialog; only the
            // negative button or the task's completion step closes it.
            alert_dialog_builder.setCancelable(false);
            alert_dialog_builder.setNegativeButton(getResources().getString(R.string.cancel_process), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int which) {
                    if (importTask != null) {
                        // Cancelling only sets the task's flag; the loop stops before the next
                        // song, and the tracks already read are still written and the completion
                        // step still runs.
                        importTask.cancel();
                    }
                }
            });
            final AlertDialog dialog = alert_dialog_builder.show();
            // Created on the main thread, because startImport is called from a dialog click or
            // onActivityResult, so work posted to it runs on the UI thread.
            final Handler handler1 = new Handler();
            importTask = new SortSelectionTask(getApplicationContext(), songs, mainService.usesTagLibrary(), mainService.isReadTagsFromFilePaths()) {
                @Override
                public void run() {
                    ArrayList<Track> trackData = new ArrayList<>();
                    try {
                        String path = context.getFilesDir().getPath() + "/music_player/";
                        TagOptionSingleton.getInstance().setAndroid(true);
                        // The cancelled flag is checked before each song, so a song already being
                        // read always finishes first.
                        for (int i = 0; i < items.size() && !cancelled; i++) {
                            // One-based position for display: with 5 songs, the first pass shows
                            // the importing_tags text followed by "1/5".
                            final int x = i + 1;
                            try {
                                final String status = getString(R.string.importing_tags) + x + "/" + items.size();
                                // The text view is updated through the main-thread handler because
                                // run() executes on the task's own thread.
                                handler1.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        setStatus(status);
                                    }
                                });
                            } catch (Exception ex) {
                            }
                            String title, artist, composer, albumArtist, album, disctNo, year, genre;
                            try {
                                // When useJAudioTagger is set, tags come from jaudiotagger; otherwise
                                // from MediaMetadataRetriever. Both branches fill the same eight
                                // strings, so the defaulting below applies to either.
                                if (useJAudioTagger) {
                                    // With useFilePaths set, or with a negative id, are always
                                    // read by their file path; only songs with a non-negative id
                                    // are opened through their MediaStore content URI.
                                    if (useFilePaths || ((Song) items.get(i)).getId() < 0) {
                                        // getTagOrCreateAndSetDefault gives a tag even for files
                                        // without one, so missing fields come back empty and fall
                                        // to the defaults below.
                                        Tag tag = AudioFileIO.read(new File(((Song) items.get(i)).getFilePath())).getTagOrCreateAndSetDefault();
                                        title = tag.getFirst(FieldKey.TITLE);
                                        artist = tag.getFirst(FieldKey.ARTIST);
                                        album = tag.getFirst(FieldKey.ALBUM);
                                        composer = tag.getFirst(FieldKey.COMPOSER);
                                        albumArtist = tag.getFirst(FieldKey.ALBUM_ARTIST);
                                        genre = tag.getFirst(FieldKey.GENRE);
                                        disctNo = tag.getFirst(FieldKey.TRACK);
                                        year = tag.getFirst(FieldKey.YEAR
                                        );
                                    } else {
                                        //copy the song's content uri into a temporary file so the tag library can read it
                                        File file = new File(path + "tmp." + ((Song) items.get(i)).getFileExtension());
                                        Uri songUri = ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, ((Song) items.get(i)).getId());
                                        try (OutputStream fout = new FileOutputStream(file);
                                             InputStream inputStream = context.getContentResolver().openInputStream(songUri)) {
                                            byte[] buf = new byte[1024];
                                            int len;
                                            // Copies 1024 bytes at a time until read returns 0 or
                                            // -1 at end of stream.
                                            while ((len = inputStream.read(buf)) > 0) {
                                                fout.write(buf, 0, len);
                                            }
                                            fout.flush();
                                            fout.close();
                                            inputStream.close();
                                        }
                                        // The tag is read from the local copy, not from the
                                        // content URI.
                                        Tag tag = AudioFileIO.read(file).getTagOrCreateAndSetDefault();
                                        title = tag.getFirst(FieldKey.TITLE);
                                        artist = tag.getFirst(FieldKey.ARTIST);
                                        album = tag.getFirst(FieldKey.ALBUM);
                                        composer = tag.getFirst(FieldKey.COMPOSER);
                                        albumArtist = tag.getFirst(FieldKey.ALBUM_ARTIST);
                                        genre = tag.getFirst(FieldKey.GENRE);
                                        disctNo = tag.getFirst(FieldKey.TRACK);
                                        year = tag.getFirst(FieldKey.YEAR
                                        );
                                    }
                                } else {
                                    // MediaMetadataRetriever returns null for keys the file lacks;
                                    // those nulls are handled by the checks after this branch.
                                    MediaMetadataRetriever mmr = new MediaMetadataRetriever();
                                    try {
                                        if (useFilePaths || ((Song) items.get(i)).getId() < 0) {
                                            mmr.setDataSource(((Song) items.get(i)).getFilePath());
                                        } else {
                                            Uri songUri = ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, ((Song) items.get(i)).getId());
                                            mmr.setDataSource(context, songUri);
                                        }
                                        title = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE);
                                        artist = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST);
                                        album = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM);
                                        composer = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_COMPOSER);
                                        albumArtist = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUMARTIST);
                                        genre = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_GENRE);
                                        disctNo = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_CD_TRACK_NUMBER);
                                        year = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_YEAR);
                                    } finally {
                                        // Closing in finally releases the retriever even when
                                        // setDataSource throws for an unreadable song.
                                        mmr.close();
                                    }
                                }
                                // A title of null, "" or "   " is replaced by the song's file
                                // name; other text fields fall back to the unknown string, and the
                                // two numeric fields fall back to "0".
                                if (title == null || title.trim().isEmpty()) {
                                    title = ((Song) items.get(i)).getFileName();
                                }
                                if (artist == null || artist.trim().isEmpty()) {
                                    artist = context.getString(R.string.unknown);
                                }
                                if (composer == null || composer.trim().isEmpty()) {
                                    composer = context.getString(R.string.unknown);
                                }
                                if (albumArtist == null || albumArtist.trim().isEmpty()) {
                                    albumArtist = context.getString(R.string.unknown);
                                }
                                if (album == null || album.trim().isEmpty()) {
                                    album = context.getString(R.string.unknown);
                                }
                                if (genre == null || genre.trim().isEmpty()) {
                                    genre = context.getString(R.string.unknown);
                                }
                                if (disctNo == null || disctNo.trim().isEmpty()) {
                                    disctNo = "0";
                                }
                                if (year == null || year.trim().isEmpty()) {
                                    year = "0";
                                }
                                // Every value is already non-blank here; trimming stores a tag
                                // such as " Rock " as "Rock". The last argument is always an empty
                                // string.
                                Track track = new Track(
                                        ((Song) items.get(i)).getId(),
                                        title.trim(),
                                        artist.trim(),
                                        composer.trim(),
                                        albumArtist.trim(),
                                        album.trim(),
                                        disctNo.trim(),
                                        genre.trim(),
                                        year.trim(),
                                        "");
                                // Any exception for one song skips only that song: it is not
                                // added, and the loop moves on to the next one.
                                trackData.add(track);
                            } catch (Exception ex) {
                            }
                        }
                    } catch (Exception ex) {
                    }
                    try {
                        // All gathered tracks are written in one call after the loop; the
                        // completion step below runs whether or not this write throws.
                        MusicFileStore.writeEditTags(context, trackData);
                    } catch (Exception ex) {
                    }
                    // Posted to the main-thread handler because it closes the dialog, shows a
                    // toast and finishes the activity.
                    handler1.post(new LoopTask(true) {
                        @Override
                        public void run() {
                            try {
                                dialog.cancel();
                            } catch (Exception ex) {
                            }
                            try {
                                mainService.showToast(getApplicationContext(), getString(R.string.imported_tags_successfully), 0);
                            } catch (Exception ex) {
                            }
                            // Reloading lets the service pick up the tags just written before this
                            // screen closes.
                            mainService.reloadLibrary();
                            finish();
                        }
                    });
                }
            };
            importTask.start();
        } catch (Exception ex) {
        }
    }

    /**
     * Method to load songs.
     */
    public void loadSongs() {
        try {
            songs = new ArrayList<>();
            // The import works on this new list rather than the service's list; if getSongList
            // returns null, addAll throws, the exception is caught, and songs stays empty.
            songs.addAll(mainService.getSongList());
        } catch (Exception ex) {
        }
    }

    /**
     * To set status text
     */
    public void setStatus(String text) {
        try {
            // Before startImport has inflated the progress dialog, statusText is null and the call
            // does nothing.
            if (statusText != null) {
                statusText.setText(text);
            }
        } catch (Exception ex) {
        }
    }

    /**
     * Applies status bar, navigation bar and background styling to the window.
     */
    public void applyWindowStyle(Activity activity) {
        try {
            Window w = activity.getWindow();
            w.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            w.setStatusBarColor(activity.getResources().getColor(R.color.topStatusBarColorMax));
            w.setNavigationBarColor(activity.getResources().getColor(R.color.bottomNavColorMax));
            //change background image
            w.setBackgroundDrawableResource(backgroundDrawables[dayNightStyle]);
        } catch (Exception ex) {
        }
    }

    /**
     * To show confirm dialog for importing tags.
     */
    public void showConfirmDialog() {
        try {
            LinearLayout element_linear = (LinearLayout) LayoutInflater.from(ActivityImportTagsFromFiles.this).inflate(R.layout.layout_dialog_confirm_import_tags, null);
            AlertDialog.Builder alert_dialog_builder = new AlertDialog.Builder(ActivityImportTagsFromFiles.this);
            alert_dialog_builder.setView(element_linear);
            alert_dialog_builder.setCancelable(false);
            alert_dialog_builder.setPositiveButton(getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int which) {
                    // The progress dialog and background task start only after the user confirms
                    // here.
                    startImport();
                }
            });
            alert_dialog_builder.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int which) {
                    dialogInterface.cancel();
                    // Declining closes the activity without reading any tags.
                    finish();
                }
            });
            alert_dialog_builder.show();
        } catch (Exception ex) {
        }
    }

    /**
     * Method for back button in header clicked.
     */
    public void backButtonClicked(View view) {
        finish();
    }

    /**
     * Method for cancel button clicked.
     */
    public void cancelClicked(View view) {
        finish();
    }

    /**
     * Method for receiving from playlist interface when shuffle enabled/ disabled.
     */
    @Override
    public void onShuffleChanged(boolean enabled) {
        // Any shuffle change reported by the main service closes this screen, whether shuffle was
        // turned on or off.
        finish();
    }

    /**
     * Method for clicking on import tags button.
     */
    public void importTagsButtonClicked(View view) {
        showConfirmDialog();
    }

    /**
     * Methods for receiving from main service when repeat enabled/ disabled.
     */
    @Override
    public void onRepeatChanged(boolean enabled) {
    }

    /**
     * Method for receiving from playlist interface when sort changed.
     */
    @Override
    public void onSortChanged(String sort) {
    }

    /**
     * Method for receiving from playlist interface; not used here.
     */
    @Override
    public void onLoopChanged(boolean status) {
    }

    /**
     * Starts importing tags when the result is OK, finishes when it is cancelled.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        try {
            // Only request code 1243 is handled: OK starts the import, CANCELED closes the screen,
            // and any other result code leaves the activity as it is.
            if (requestCode == 1243 && resultCode == RESULT_OK) {
                startImport();
            } else if (requestCode == 1243 && resultCode == RESULT_CANCELED) {
                finish();
            }
        } catch (Exception ex) {
        }
    }

    /**
     * To apply preferences and start the timer polling the main service.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            // Settings are applied before super.onCreate so that theme, locale, font and text size
            // are in place before the layout is inflated.
            settings = getApplicationContext().getSharedPreferences("my_settings", MODE_PRIVATE);
            language = settings.getString("language", "system");
            previousLanguage = language;
            font = settings.getInt("app_font", 0);
            previousFont = font;
            textSize = settings.getInt("app_text_size", 100);
            previousTextSize = textSize;
            theme = settings.getInt("theme", 0);
            previousTheme = theme;
            lightThemeColor = settings.getInt("theme_color_light", 0);
            previousLightThemeColor = lightThemeColor;
            darkThemeColor = settings.getInt("theme_color_dark", 0);
            previousDarkThemeColor = darkThemeColor;
            dayStartTime = settings.getFloat("day_start_time", 8);
            previousDayStartTime = dayStartTime;
            dayEndTime = settings.getFloat("day_end_time", 20);
            previousDayEndTime = dayEndTime;
            useAmoled = settings.getBoolean("use_amoled_in_day_night_mode", false);
            previousUseAmoled = useAmoled;
            // applyAutoTheme returns the style index that selects the window background in
            // applyWindowStyle.
            dayNightStyle = MediaUtils.applyAutoTheme(ActivityImportTagsFromFiles.this, theme, dayStartTime, dayEndTime, lightThemeColor, darkThemeColor, useAmoled);
            //change language of application
            MediaUtils.setAppLocale(ActivityImportTagsFromFiles.this, language);
            //change font of application
            MediaUtils.applyFontStyle(ActivityImportTagsFromFiles.this, font);
            //change text size of application
            MediaUtils.applyTextSizeStyle(ActivityImportTagsFromFiles.this, textSize);
        } catch (Exception ex) {
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_import_tags_from_files);
        rootLayout = (LinearLayout) findViewById(R.id.root);
        headerLayout = (LinearLayout) findViewById(R.id.header);

        /*timer to poll the main service state*/
        timer = new Timer();
        // Created on the main thread, so the timer's callbacks update the fields below on the UI
        // thread rather than on the timer's own thread.
        handler = new Handler();
        updateTask = new TimerTask() {
            @Override
            public void run() {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        //track shuffle state
                        try {
                            // Polls whether playback is active; until the main service is bound,
                            // mainService is null and the exception is swallowed.
                            if (playing != mainService.isPlaybackActive()) {
                                playing = mainService.isPlaybackActive();
                            }
                        } catch (Exception ex) {
                        }
                        //track current track id
                        try {
                            if (currentTrackId != mainService.getCurrentTrackId()) {
                                currentTrackId = mainService.getCurrentTrackId();
                            }
                        } catch (Exception ex) {
                        }
                    }
                });
            }
        };
        // First run after 100 ms, then every 200 ms until onDestroy cancels the timer.
        timer.schedule(updateTask, 100, 200);
    }

    /**
     * To release resources.
     */
    @Override
    public void onDestroy() {
        try {
            // Each service is unbound only when it is bound. The listener is
            // removed first, so the service stops calling back into this activity.
            if (mainServiceBound) {
                mainService.removeListener(this);
                unbindService(mainServiceConnection);
                mainServiceBound = false;
            }
            if (preferencesServiceBound) {
                unbindService(preferencesServiceConnection);
                preferencesServiceBound = false;
            }
        } catch (Exception ex) {
        }
        try {
            // Cancelling stops the timer thread, so it no longer posts polls after the activity is
            // gone.
            timer.cancel();
        } catch (Exception ex) {
        }
        super.onDestroy();
    }

    /**
     * To set new intent (to receive new intents from other activities).
     */
    @Override
    protected void onNewIntent(Intent intent) {
        try {
            // Stores the new intent so later getIntent calls return it instead of the one that
            // created the activity.
            setIntent(intent);
        } catch (Exception ex) {
        }
        super.onNewIntent(intent);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * To start and bind the preferences service if the main service is not bound, and apply preferences.
     */
    @Override
    public void onResume() {
        try {
            // Once the main service is bound, returning to this screen does not start the service
            // chain again.
            if (!mainServiceBound) {
                preferencesIntent = new Intent(ActivityImportTagsFromFiles.this, PreferencesService.class);
                startForegroundService(preferencesIntent);
                // The bind result is stored as the bound flag, so onDestroy unbinds only a binding
                // that was accepted.
                preferencesServiceBound = bindService(preferencesIntent, preferencesServiceConnection, BIND_AUTO_CREATE);
            }
        } catch (Exception ex) {
        }
        // Runs on every resume, so changes made in the preferences screen are picked up when the
        // user returns here.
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
}
