/*
 * An Android screen that shows the lyrics tag of one song and lets the user change it and save it.
 * The song is picked by a media-store id passed in the launching intent under "sent_song_id". On
 * resume it starts and binds PreferencesService. Once that connects it starts and binds
 * MainService, and only after MainService connects does it read the song id and load the lyrics.
 * Loading and saving both copy the track into a temporary file in app storage and use jaudiotagger
 * on that copy. Saving first needs a system write grant (request code 1240) and then copies the
 * edited file back over the track's content URI.
 */
package renvania.musicplayer;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import app.model.PlaylistListener;
import app.model.Song;

import power.amp.musicplayer.pi.audioplayer.R;

import app.task.BooleanArgRunnable;
import app.task.NamedTask;
import app.task.TrackUriLoader;
import app.task.UriSongTask;

import app.ui.BaseActivity;
import app.ui.MediaUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import org.jaudiotagger.audio.AudioFile;
import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.tag.FieldKey;
import org.jaudiotagger.tag.Tag;
import org.jaudiotagger.tag.TagOptionSingleton;

/**
 * Of the PlaylistListener callbacks, only a shuffle change has an effect: it closes the editor.
 * Repeat, loop and sort changes are ignored.
 */
public class ActivityLyricsEdit extends BaseActivity implements PlaylistListener {
    Intent mainServiceIntent;
    Intent preferencesServiceIntent;
    /**
     * Set true only in mainServiceConnection and cleared on disconnect or in onDestroy. onResume
     * checks it so that the service chain is not started again once MainService is bound.
     */
    boolean mainServiceBound = false;
    MainService mainService;

    boolean preferencesServiceBound = false;
    PreferencesService preferences;
    boolean playing = false;
    boolean albumsAdapterInitialized = false;
    /**
     * Each setting below has a "last" partner holding the value this instance was built with.
     * applyThemeSettings compares each pair to decide whether to recreate.
     */
    int theme = 0;
    int lastTheme = 0;
    /**
     * Returned by MediaUtils.applyAutoTheme in onCreate and used as an index into
     * backgroundDrawables. Any value outside 0 to 2 throws inside applyWindowStyle's try, so the
     * background is skipped while the bar colors set before it stay.
     */
    int backgroundIndex = 0;
    int[] backgroundDrawables = {
            R.drawable.z_bk_1,
            R.drawable.z_bk_2,
            R.drawable.z_bk_3
    };
    String language;
    String lastLanguage;
    int appFont;
    int lastAppFont;
    int appTextSize;
    int lastAppTextSize;
    int themeColorLight = 0;
    int lastThemeColorLight = 0;
    int themeColorDark = 0;
    int lastThemeColorDark = 0;
    float dayStartTime;
    float lastDayStartTime;
    float dayEndTime;
    float lastDayEndTime;
    boolean useAmoled;
    boolean lastUseAmoled;
    /**
     * Filled from the intent extra with -1 as the default. A negative id makes
     * requestWritePermission show a toast instead of asking for access.
     */
    long songId;
    SharedPreferences sharedPreferences;
    LinearLayout rootLayout;
    LinearLayout headerLayout;
    EditText lyricsEditText;


    /**
     * Builds the track's content URI by appending songId to the external audio collection. It
     * wraps the URI in a one-element list for MediaStore.createWriteRequest and launches the
     * system prompt with request code 1240. onActivityResult matches that code. If the launch
     * throws, the exception is swallowed and nothing visible happens.
     */
    private void requestWritePermission() {
        if (songId < 0) {
            mainService.showToastMessage(getString(R.string.no_write_permission_for_this_file));
        } else {
            Uri track = ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, songId);
            List uri = new ArrayList<Uri>(); uri.add(track);
            PendingIntent pi = MediaStore.createWriteRequest(getContentResolver(), uri);
            try {
                startIntentSenderForResult(pi.getIntentSender(), 1240, null, 0, 0, 0);
            } catch (Exception e) {
            }
        }
    }

    /**
     * Rereads all nine display settings and reapplies the window style on every call. It calls
     * recreate() only when at least one setting differs from its "last" value. The last values are
     * updated first so they match what the new instance is built from.
     */
    public void applyThemeSettings() {
        try {
            theme = sharedPreferences.getInt("theme", 0); themeColorLight = sharedPreferences.getInt("theme_color_light", 0);
            themeColorDark = sharedPreferences.getInt("theme_color_dark", 0); language = sharedPreferences.getString("language", "system");
            appFont = sharedPreferences.getInt("app_font", 0);
            appTextSize = sharedPreferences.getInt("app_text_size", 100);
            dayStartTime = sharedPreferences.getFloat("day_start_time", 8); dayEndTime = sharedPreferences.getFloat("day_end_time", 20);
            useAmoled = sharedPreferences.getBoolean("use_amoled_in_day_night_mode", false);
            applyWindowStyle(this);
            // Floats are compared exactly, so any change to the day start or end time, however
            // small, triggers a recreate.
            if (lastTheme != theme || lastThemeColorLight != themeColorLight || lastAppFont != appFont
                    || !lastLanguage.equals(language) || lastThemeColorDark != themeColorDark
                    || lastDayStartTime != dayStartTime || lastAppTextSize != appTextSize
                    || lastDayEndTime != dayEndTime || lastUseAmoled != useAmoled) {
                lastTheme = theme; lastThemeColorLight = themeColorLight;
                lastThemeColorDark = themeColorDark; lastDayStartTime = dayStartTime; lastDayEndTime = dayEndTime;
                lastUseAmoled = useAmoled; lastAppFont = appFont; lastLanguage = language; lastAppTextSize = appTextSize;
                recreate();
            }
        } catch (Exception e) {
        }
    }

    /**
     * Shows a non-cancelable waiting dialog, then starts a UriSongTask carrying the trimmed text
     * and the song. The dialog is removed only by one of the two runnables the task posts back, on
     * failure or on success.
     */
    public void writeLyricsToFile() {
        try {
            LinearLayout dialogLayout = (LinearLayout) LayoutInflater.from(ActivityLyricsEdit.this).inflate(R.layout.layout_lyrics_waiting, null);
            AlertDialog.Builder builder = new AlertDialog.Builder(ActivityLyricsEdit.this);
            builder.setView(dialogLayout); builder.setCancelable(false);
            AlertDialog loader = builder.show();
            Song trackFound = mainService.findSongById(songId);
            Uri track = ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, songId);
            // Handler() binds to the calling thread's looper. Because this is called from
            // onActivityResult on the UI thread, the posted runnables can safely cancel the dialog
            // and finish the activity.
            Handler loadLyricsHandler = new Handler();
            UriSongTask tagLoader = new UriSongTask(getApplicationContext(), track, lyricsEditText.getText().toString().trim(), trackFound) {
                @Override
                public void run() {
                    try {
                        // The temporary copy goes to files dir + "/music_player/tmp.<extension>",
                        // the same name loadLyrics uses. The folder is not created here, so it
                        // must already exist or the copy fails into the catch.
                        String defaultFolderPath = context.getFilesDir().getPath() + "/music_player/";
                        // The song's real extension is kept because jaudiotagger chooses the audio
                        // format from the file's extension.
                        File desFile = new File(defaultFolderPath+"tmp."+song.getFileExtension());
                        byte[] buf = new byte[1024]; int len;
                        try (OutputStream outputStream = new FileOutputStream(desFile);
                             InputStream inputStream = context.getContentResolver().openInputStream(uri)) {
                            while ((len = inputStream.read(buf)) > 0) {
                                outputStream.write(buf, 0, len);
                            }
                            outputStream.flush();
                            outputStream.close();
                            inputStream.close();
                        }

                        // Switches jaudiotagger into its Android mode before any file is read.
                        TagOptionSingleton.getInstance().setAndroid(true);
                        AudioFile audioFile = AudioFileIO.read(desFile);
                        // Creates a default tag when the file has none, so untagged files can
                        // still receive lyrics.
                        Tag tag = audioFile.getTagOrCreateAndSetDefault();
                        tag.setField(FieldKey.LYRICS, lyrics);
                        audioFile.setTag(tag);
                        // Writes the change into the temporary copy only. The track behind the URI
                        // keeps its old bytes until the copy-back below.
                        AudioFileIO.write(audioFile);

                        buf = new byte[1024];
                        try (InputStream inputStream1 = new FileInputStream(desFile);
                             OutputStream outputStream1 = context.getContentResolver().openOutputStream(uri, "wt")) {
                            while ((len = inputStream1.read(buf)) > 0) {
                                outputStream1.write(buf, 0, len);
                            }
                            outputStream1.flush();
                            outputStream1.close();
                            inputStream1.close();
                        }
                    } catch (Exception e) {
                        loadLyricsHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                loader.cancel();
                            }
                        });
                        return;
                    }

                    // Success path: close the dialog, show a confirmation toast, then leave the
                    // screen.
                    loadLyricsHandler.post(new BooleanArgRunnable(true) {
                        @Override
                        public void run() {
                            loader.cancel();
                            try {
                                mainService.showToast(getApplicationContext(), getString(R.string.edited_tags_successfully), Toast.LENGTH_SHORT);
                            } catch (Exception e) {
                            }
                            finish();
                        }
                    });
                }
            };
            tagLoader.start();
        } catch (Exception ex) {
        }
    }

    /**
     * Called only from mainServiceConnection, after songId has been read. It reads the lyrics from
     * a temporary copy the same way the save path does, then posts the text to the UI thread.
     */
    public void loadLyrics() {
        try {
            Song trackFound = mainService.findSongById(songId);
            // If findSongById returns null, this call throws into the outer catch and the field
            // stays as it was.
            String path = trackFound.getFilePath();
            Uri track = ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, songId);
            Handler loadLyricsHandler = new Handler();
            TrackUriLoader tagLoader = new TrackUriLoader(getApplicationContext(), track, path, trackFound) {
                @Override
                public void run() {
                    // Stays empty when any step fails, so a read error clears the field instead of
                    // leaving a stale value.
                    String lyrics = "";
                    try {
                        String defaultFolderPath = context.getFilesDir().getPath() + "/music_player/";
                        File desFile = new File(defaultFolderPath+"tmp."+track.getFileExtension());
                        byte[] buf = new byte[1024]; int len;
                        try (OutputStream outputStream = new FileOutputStream(desFile);
                             InputStream inputStream = context.getContentResolver().openInputStream(uri)) {
                            while ((len = inputStream.read(buf)) > 0) {
                                outputStream.write(buf, 0, len);
                            }
                            outputStream.flush();
                            outputStream.close();
                            inputStream.close();
                        }

                        TagOptionSingleton.getInstance().setAndroid(true);
                        AudioFile audioFile = AudioFileIO.read(desFile);
                        Tag tag = audioFile.getTagOrCreateAndSetDefault();
                        lyrics = tag.getFirst(FieldKey.LYRICS);
                    } catch (Exception e) {
                    }

                    // NamedTask carries the lyrics as its name, so the text is applied to the
                    // EditText on the Handler's thread.
                    loadLyricsHandler.post(new NamedTask(lyrics, true) {
                        @Override
                        public void run() {
                            lyricsEditText.setText(name);
                        }
                    });
                }
            };
            tagLoader.start();
        } catch (Exception ex) {
        }
    }

    /**
     * Colors the status and navigation bars from resources and sets the window background picked
     * by backgroundIndex. Any exception stops the remaining steps.
     */
    public void applyWindowStyle(Activity activity) {
        try {
            Window w = activity.getWindow();
            w.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            w.setStatusBarColor(activity.getResources().getColor(R.color.topStatusBarColorMax));
            w.setNavigationBarColor(activity.getResources().getColor(R.color.bottomNavColorMax));
            w.setBackgroundDrawableResource(backgroundDrawables[backgroundIndex]);
        } catch (Exception e) {
        }
    }

    public void backButtonClicked(View v) {
        finish();
    }

    @Override
    public void onRepeatChanged(boolean isRepeat) {
    }

    @Override
    public void onLoopChanged(boolean isLoop) {
    }

    @Override
    public void onShuffleChanged(boolean isShuffle) {
        finish();
    }

    @Override
    public void onSortChanged(String newSort) {
    }

    /**
     * Every playback button delegates to MainService. Before the service connects, mainService is
     * null, the call throws, and the catch turns the tap into a no-op.
     */
    public void nextButtonClicked(View v) {
        try {
            mainService.playNext();
        } catch (Exception e) {
        }
    }

    /**
     * Text that is empty after trimming gets a toast. Anything else only triggers the write grant
     * request; the save itself runs from onActivityResult once access is granted.
     */
    public void okClicked(View v) {
        try {
            if (lyricsEditText.getText().toString().trim().isEmpty()) {
                mainService.showToast(getApplicationContext(), getString(R.string.empty_field), Toast.LENGTH_SHORT);
            } else {
                requestWritePermission();
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A refused or cancelled grant does not match, so the screen stays as it is and nothing is
        // written.
        if (requestCode == 1240 && resultCode == Activity.RESULT_OK) {
            try {
                writeLyricsToFile();
            } catch (Exception e) {
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Settings are read and applied before super.onCreate and setContentView so that theme,
     * locale, font and text size affect the inflated layout. Each "last" value starts equal to its
     * current one, so the first applyThemeSettings in onResume does not recreate.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            sharedPreferences = getApplicationContext().getSharedPreferences("my_settings", Context.MODE_PRIVATE);
            language = sharedPreferences.getString("language", "system"); lastLanguage = language;
            appFont = sharedPreferences.getInt("app_font", 0); lastAppFont = appFont;
            appTextSize = sharedPreferences.getInt("app_text_size", 100); lastAppTextSize = appTextSize;
            theme = sharedPreferences.getInt("theme", 0); lastTheme = theme;
            themeColorLight = sharedPreferences.getInt("theme_color_light", 0); lastThemeColorLight = themeColorLight;
            themeColorDark = sharedPreferences.getInt("theme_color_dark", 0); lastThemeColorDark = themeColorDark;
            dayStartTime = sharedPreferences.getFloat("day_start_time", 8); lastDayStartTime = dayStartTime;
            dayEndTime = sharedPreferences.getFloat("day_end_time", 20);
            lastDayEndTime = dayEndTime;
            useAmoled = sharedPreferences.getBoolean("use_amoled_in_day_night_mode", false);
            lastUseAmoled = useAmoled;
            backgroundIndex = MediaUtils.applyAutoTheme(this, theme, dayStartTime, dayEndTime, themeColorLight, themeColorDark, useAmoled);
            MediaUtils.setAppLocale(this, language);
            MediaUtils.applyFontStyle(this, appFont);
            MediaUtils.applyTextSizeStyle(this, appTextSize);
        } catch (Exception e) {
        }

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lyrics_edit);
        rootLayout = findViewById(R.id.root);
        headerLayout = findViewById(R.id.header);
        lyricsEditText = findViewById(R.id.lyrics_edit_text);
    }

    @Override
    public void onDestroy() {
        try {
            // MainService is unbound only when it is bound. PreferencesService is unbound whenever
            // onResume started its binding, even if the main binding never completed.
            if (mainServiceBound) {
                // The listener is removed before unbinding so the service no longer calls back
                // into this finishing activity.
                mainService.removeListener(this);
                unbindService(mainServiceConnection); mainServiceBound = false;
            }
            if (preferencesServiceIntent != null) {
                unbindService(preferencesServiceConnection); preferencesServiceBound = false;
            }
        } catch (Exception e) {
        }
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        try {
            // songId is read only when MainService connects, so a new intent arriving while it is
            // already bound does not change songId by itself.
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
        try {
            // Starts the chain that ends in MainService binding. This branch binds
            // PreferencesService, and its connection callback then binds MainService.
            if (!mainServiceBound) {
                preferencesServiceIntent = new Intent(this, PreferencesService.class);
                startForegroundService(preferencesServiceIntent); bindService(preferencesServiceIntent, preferencesServiceConnection, BIND_AUTO_CREATE);
            }
        } catch (Exception e) {
        }

        try {
            // Simulated tap on the lyrics field shortly after resuming
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Both events share one timestamp and position (0,0 in the field's own
                    // coordinates), so the field treats them as a single tap at its top-left
                    // corner.
                    lyricsEditText.dispatchTouchEvent(MotionEvent.obtain(
                            SystemClock.uptimeMillis(),
                            SystemClock.uptimeMillis(),
                            MotionEvent.ACTION_DOWN, 0, 0, 0
                    ));
                    lyricsEditText.dispatchTouchEvent(MotionEvent.obtain(
                            SystemClock.uptimeMillis(),
                            SystemClock.uptimeMillis(),
                            MotionEvent.ACTION_UP, 0, 0, 0
                    ));
                }
            }, 200);
        } catch (Exception e) {
        }

        // Runs before super.onResume and may recreate the activity if settings changed while it
        // was in the background.
        applyThemeSettings();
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

    public void playPauseButtonClicked(View v) {
        try {
            // Playback state is read fresh from the service on each tap, so the button toggles
            // whatever is actually happening.
            playing = mainService.isPlaybackActive();
            if (playing) {
                mainService.pauseOrStopPlayback();
            } else {
                mainService.resumePlayback();
            }
        } catch (Exception e) {
        }
    }

    public void prevButtonClicked(View v) {
        try {
            mainService.skipBackOrPrevious();
        } catch (Exception e) {
        }
    }

    /**
     * Caches the service and registers this activity as a listener, then reads the song id and
     * loads the lyrics. Those last two steps sit outside the try, so loading is attempted even if
     * the binder cast fails.
     */
    ServiceConnection mainServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            try {
                MainService.LocalBinder binder = (MainService.LocalBinder) service;
                mainService = binder.getService();
                mainServiceBound = true;
                mainService.addListener(ActivityLyricsEdit.this);
            } catch (Exception e) {
            }

            songId = getIntent().getLongExtra("sent_song_id", -1);
            loadLyrics();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            mainServiceBound = false;
        }
    };

    /**
     * Binding MainService is deferred to this callback, so MainService is always bound after
     * PreferencesService has connected.
     */
    ServiceConnection preferencesServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            try {
                PreferencesService.LocalBinder binder = (PreferencesService.LocalBinder) service;
                preferences = binder.getService();
                preferencesServiceBound = true;
            } catch (Exception e) {
            }
            try {
                mainServiceIntent = new Intent(getApplicationContext(), MainService.class);
                startForegroundService(mainServiceIntent); bindService(mainServiceIntent, mainServiceConnection, BIND_AUTO_CREATE);
            } catch (Exception e) {
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            preferencesServiceBound = false;
        }
    };
}
