/*
 * Restores the original tags of every song in MainService's song list, as recorded by
 * MusicFileStore, once the user confirms. onResume starts and binds PreferencesService, and that
 * connection starts and binds MainService; when MainService connects, its songs are copied and the
 * confirmation dialog opens. Confirming runs a background AbstractLibraryTask, first asking for
 * MediaStore write access when tags are also to be rewritten inside the audio files. The task
 * posts its result back to the main thread, which closes the progress dialog, reloads the library
 * and finishes the activity. Throughout, a timer polls MainService for playback state.
 */
package renvania.musicplayer;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.ContentUris;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import app.model.PlaylistListener;
import app.model.Song;
import app.model.Track;
import app.model.TrackMetadata;

import app.task.AbstractLibraryTask;
import app.task.FlagTask;

import app.ui.BaseActivity;
import app.ui.MediaUtils;
import app.ui.MusicFileStore;

import power.amp.musicplayer.pi.audioplayer.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.jaudiotagger.audio.AudioFile;
import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.tag.FieldKey;
import org.jaudiotagger.tag.Tag;
import org.jaudiotagger.tag.TagOptionSingleton;

public class ActivityRestoreOriginalTags extends BaseActivity implements PlaylistListener {
    /**
     * Drives the polling task scheduled in onCreate; onDestroy cancels it.
     */
    Timer timer;
    Handler handler;
    TimerTask timerTask;
    PreferencesService preferencesService;
    AbstractLibraryTask restoreTask;
    LinearLayout rootLayout, headerLayout;
    Intent mainServiceIntent, preferencesServiceIntent;
    SharedPreferences settings;
    /**
     * Songs copied from MainService in loadTrackList; they are handed to the write request and to
     * the restore task.
     */
    ArrayList tracks;
    TextView statusText;
    MainService mainService;
    /**
     * restoreInFile mirrors the confirm dialog's checkbox. It decides whether the audio files
     * themselves are rewritten or only the stored edited-tag records.
     */
    boolean mainServiceBound = false, preferencesServiceBound = false, playing = false, useAmoled, previousUseAmoled, restoreStarted = false, restoreInFile = false;
    /**
     * Last current-track id read from MainService by the polling task; -2 is its value before the
     * first successful poll.
     */
    long cachedCurrentTrackId = -2;
    /**
     * Each setting has a previous* twin holding the value this instance was built with, so
     * loadSettings can tell whether a recreate is needed.
     */
    int theme = 0, previousTheme = 0, themeIndex = 0, lightThemeColor = 0, previousLightThemeColor = 0, darkThemeColor = 0, previousDarkThemeColor = 0, appFont, previousAppFont, appTextSize, previousAppTextSize;
    String language, previousLanguage;
    float dayStartTime, previousDayStartTime, dayEndTime, previousDayEndTime;
    /**
     * Window backgrounds indexed by the themeIndex returned from MediaUtils.applyAutoTheme; an
     * index outside 0..2 throws inside applyWindowStyle and is swallowed there.
     */
    int[] backgroundDrawables = new int[]{R.drawable.z_bk_1, R.drawable.z_bk_2, R.drawable.z_bk_3};
    ServiceConnection mainServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            try {
                MainService.LocalBinder binder = (MainService.LocalBinder) service;
                mainService = binder.getService();
                mainServiceBound = true;
                mainService.addListener(ActivityRestoreOriginalTags.this);
            } catch (Exception ignored) {
            }
            // This runs even if the cast above failed and mainService is still null. loadTrackList
            // then leaves tracks empty, and the confirm dialog still opens.
            loadTrackList();
            restoreTagsButtonClicked(null);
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
                PreferencesService.LocalBinder binder = (PreferencesService.LocalBinder) service;
                preferencesService = binder.getService();
                preferencesServiceBound = true;
            } catch (Exception ignored) {
            }
            // MainService is started and bound only after the preferences service connects, so the
            // MainService callback always fires second.
            try {
                mainServiceIntent = new Intent(getApplicationContext(), MainService.class);
                startForegroundService(mainServiceIntent);
                bindService(mainServiceIntent, mainServiceConnection, Context.BIND_AUTO_CREATE);
            } catch (Exception ignored) {
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            preferencesServiceBound = false;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            // Settings are read and applied before super.onCreate and setContentView, so the
            // chosen theme, locale, font and text size take effect when the layout inflates.
            settings = getApplicationContext().getSharedPreferences("my_settings", MODE_PRIVATE);
            language = settings.getString("language", "system");
            previousLanguage = language;
            appFont = settings.getInt("app_font", 0);
            previousAppFont = appFont;
            appTextSize = settings.getInt("app_text_size", 100);
            previousAppTextSize = appTextSize;
            theme = settings.getInt("theme", 0);
            previousTheme = theme;
            lightThemeColor = settings.getInt("theme_color_light", 0);
            previousLightThemeColor = lightThemeColor;
            darkThemeColor = settings.getInt("theme_color_dark", 0);
            previousDarkThemeColor = darkThemeColor;
            dayStartTime = settings.getFloat("day_start_time", 8.0F);
            previousDayStartTime = dayStartTime;
            dayEndTime = settings.getFloat("day_end_time", 20.0F);
            previousDayEndTime = dayEndTime;
            useAmoled = settings.getBoolean("use_amoled_in_day_night_mode", false);
            previousUseAmoled = useAmoled;
            themeIndex = MediaUtils.applyAutoTheme(ActivityRestoreOriginalTags.this, theme, dayStartTime, dayEndTime, lightThemeColor, darkThemeColor, useAmoled);
            MediaUtils.setAppLocale(ActivityRestoreOriginalTags.this, language);
            MediaUtils.applyFontStyle(ActivityRestoreOriginalTags.this, appFont);
            MediaUtils.applyTextSizeStyle(ActivityRestoreOriginalTags.this, appTextSize);
        } catch (Exception ignored) {
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_restore_original_tags);
        rootLayout = findViewById(R.id.root);
        headerLayout = findViewById(R.id.header);
        timer = new Timer();
        handler = new Handler();
        // After a 100 ms delay, and every 200 ms after that, the timer thread posts to the
        // main-thread handler, which copies playback state and the current track id from
        // MainService. Before MainService binds, the null dereference is caught and the poll does
        // nothing.
        timerTask = new TimerTask() {
            @Override
            public void run() {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (playing != mainService.isPlaybackActive()) {
                                playing = mainService.isPlaybackActive();
                            }
                        } catch (Exception ignored) {
                        }
                        try {
                            if (cachedCurrentTrackId != mainService.getCurrentTrackId()) {
                                cachedCurrentTrackId = mainService.getCurrentTrackId();
                            }
                        } catch (Exception ignored) {
                        }
                    }
                });
            }
        };
        timer.schedule(timerTask, 100, 200);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
        try {
            // 1243 is the request code passed by requestWriteAccess. Approval starts the restore,
            // refusal closes the activity, and any other result is ignored.
            if (requestCode == 1243 && resultCode == Activity.RESULT_OK) {
                startRestore();
            } else if (requestCode == 1243 && resultCode == Activity.RESULT_CANCELED) {
                finish();
            }
        } catch (Exception ignored) {
        }


    }

    private void requestWriteAccess() {
        // Only songs with a positive MediaStore id get a content URI; for example, ids 12, 0 and
        // 40 yield URIs for 12 and 40 only.
        List<Uri> urisToModify = new ArrayList<>();
        for (int i = 0; i < tracks.size(); i++) {
            if (((Song) tracks.get(i)).getId() > 0L) {
                urisToModify.add(ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, ((Song) tracks.get(i)).getId()));
            }
        }
        if (urisToModify.size() > 0) {
            // The system dialog asks the user to grant write access to all listed URIs at once;
            // the answer arrives in onActivityResult.
            PendingIntent editPendingIntent = MediaStore.createWriteRequest(getContentResolver(), urisToModify);
            try {
                startIntentSenderForResult(editPendingIntent.getIntentSender(), 1243, null, 0, 0, 0);
            } catch (Exception ignored) {
            }
        } else {
            // With nothing to request, the restore proceeds directly; the task only rewrites files
            // for songs with a positive id anyway.
            startRestore();
        }
    }

    /**
     * Called from every onResume: it rereads all display settings, restyles the window, and
     * recreates the activity only when a setting differs from the value this instance was built
     * with.
     */
    public void loadSettings() {
        try {
            theme = settings.getInt("theme", 0);
            lightThemeColor = settings.getInt("theme_color_light", 0);
            darkThemeColor = settings.getInt("theme_color_dark", 0);
            language = settings.getString("language", "system");
            appFont = settings.getInt("app_font", 0);
            appTextSize = settings.getInt("app_text_size", 100);
            dayStartTime = settings.getFloat("day_start_time", 8.0F);
            dayEndTime = settings.getFloat("day_end_time", 20.0F);
            useAmoled = settings.getBoolean("use_amoled_in_day_night_mode", false);
            applyWindowStyle(ActivityRestoreOriginalTags.this);
            // The previous values are updated before recreate, so the comparison matches
            // afterwards; onCreate of the new instance also reseeds them from the same
            // preferences.
            if (previousTheme != theme || previousLightThemeColor != lightThemeColor || previousAppFont != appFont || !(previousLanguage.equals(language)) || previousDarkThemeColor != darkThemeColor || previousDayStartTime != dayStartTime || previousAppTextSize != appTextSize || previousDayEndTime != dayEndTime || previousUseAmoled != useAmoled) {
                previousTheme = theme;
                previousLightThemeColor = lightThemeColor;
                previousDarkThemeColor = darkThemeColor;
                previousDayStartTime = dayStartTime;
                previousDayEndTime = dayEndTime;
                previousUseAmoled = useAmoled;
                previousAppFont = appFont;
                previousLanguage = language;
                previousAppTextSize = appTextSize;
                recreate();
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Shows a progress dialog and runs the restore on the task's own thread, in two phases:
     * optionally rewriting tags inside each file, then resetting the stored edited-tag records.
     */
    public void startRestore() {
        try {
            LinearLayout customTitle = (LinearLayout) LayoutInflater.from(ActivityRestoreOriginalTags.this).inflate(R.layout.layout_restore_tags_waiting, null);
            statusText = customTitle.findViewById(R.id.txt1);
            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(ActivityRestoreOriginalTags.this);
            dialogBuilder.setView(customTitle);
            // Back presses and outside touches cannot dismiss the dialog. The cancel button only
            // flags the task to stop; the task still posts its result, and that result finishes
            // the activity.
            dialogBuilder.setCancelable(false);
            dialogBuilder.setNegativeButton(getResources().getString(R.string.cancel_process), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    if (restoreTask != null) {
                        restoreTask.cancel();
                    }
                }
            });
            AlertDialog dialog = dialogBuilder.show();
            // Created on the main thread, so the task can post status and result updates back to
            // the UI.
            Handler handler = new Handler();
            restoreTask = new AbstractLibraryTask(getApplicationContext(), restoreInFile, tracks) {
                @Override
                public void run() {
                    // Both tag sets are read fresh at the start of each run, before any lookup
                    // below.
                    originalTags = MusicFileStore.readOrgTags(context);
                    editedTags = MusicFileStore.readEditTags(context);
                    boolean success = true;
                    try {
                        // Scratch location for the temporary copy; every song reuses the same
                        // name, with its own file extension.
                        String dirPath = context.getFilesDir().getPath() + "/music_player/";
                        // Switches jaudiotagger to its Android mode before any file is read.
                        TagOptionSingleton.getInstance().setAndroid(true);
                        // Phase one makes one pass per song and stops early once cancelled is set.
                        // When restoreInFile is false it still runs, but only posts progress.
                        for (int i = 0; i < songs.size() && !cancelled; i++) {
                            try {
                                // Progress text is the restoring_tags string followed by a count,
                                // such as 2/5 for the second of five songs. It is built on the
                                // worker thread and applied on the main thread.
                                final String status = getString(R.string.restoring_tags) + (i + 1) + "/" + songs.size();
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        setStatusText(status);
                                    }
                                });
                            } catch (Exception ignored) {
                            }
                            OutputStream fos = null;
                            InputStream is = null;
                            try {
                                // jaudiotagger works on a real file, so the MediaStore content is
                                // copied to the temporary file, edited there, then copied back.
                                if (restoreInFile) {
                                    if (((Song) songs.get(i)).getId() > 0) {
                                        File tmpTagsFile = new File(dirPath + "tmp." + ((Song) songs.get(i)).getFileExtension());
                                        fos = new FileOutputStream(tmpTagsFile);
                                        Uri mFileUri = ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, ((Song) songs.get(i)).getId());
                                        is = context.getContentResolver().openInputStream(mFileUri);
                                        byte[] buffer = new byte[1024];
                                        // Copies in 1024-byte chunks; read returns -1 at end of
                                        // stream, which the length <= 0 test treats as the end.
                                        while (true) {
                                            int length = is.read(buffer);
                                            if (length <= 0) {
                                                break;
                                            }
                                            fos.write(buffer, 0, length);
                                        }
                                        fos.flush();
                                        fos.close();
                                        is.close();
                                        AudioFile audioFile = AudioFileIO.read(tmpTagsFile);
                                        // Files that carry no tag get a default one, so the fields
                                        // can still be set.
                                        Tag tag = audioFile.getTagOrCreateAndSetDefault();
                                        // Here the original tags are matched by file path, while
                                        // phase two matches them by id.
                                        TrackMetadata trackMetadata = findOriginalTagsByPath(((Song) songs.get(i)).getFilePath());
                                        // With no stored original for this path, the tag is
                                        // written back unchanged.
                                        if (trackMetadata != null) {
                                            tag.setField(FieldKey.TITLE, trackMetadata.getTitle());
                                            tag.setField(FieldKey.ARTIST, trackMetadata.getArtist());
                                            tag.setField(FieldKey.ALBUM, trackMetadata.getAlbum());
                                            tag.setField(FieldKey.COMPOSER, trackMetadata.getComposer());
                                            tag.setField(FieldKey.ALBUM_ARTIST, trackMetadata.getAlbumArtist());
                                            tag.setField(FieldKey.GENRE, trackMetadata.getGenre());
                                            tag.setField(FieldKey.TRACK, trackMetadata.getTrackNumber());
                                            tag.setField(FieldKey.YEAR, trackMetadata.getYear());
                                        }
                                        audioFile.setTag(tag);
                                        AudioFileIO.write(audioFile);
                                        is = new FileInputStream(tmpTagsFile);
                                        // "wt" opens the MediaStore item for writing with
                                        // truncation, so the temporary file replaces the whole
                                        // content instead of overwriting only a prefix.
                                        fos = context.getContentResolver().openOutputStream(mFileUri, "wt");
                                        buffer = new byte[1024];
                                        while (true) {
                                            int length = is.read(buffer);
                                            if (length <= 0) {
                                                break;
                                            }
                                            fos.write(buffer, 0, length);
                                        }
                                        fos.flush();
                                        fos.close();
                                        is.close();
                                    }
                                }
                            } catch (Exception ignored) {
                                // A failure on one song marks the whole run unsuccessful, but the
                                // loop goes on with the next song.
                                success = false;
                            } finally {
                                // Releases any stream left open when a step throws partway
                                // through.
                                try {
                                    if (fos != null) fos.close();
                                } catch (Exception ignored) {
                                }
                                try {
                                    if (is != null) is.close();
                                } catch (Exception ignored) {
                                }
                            }
                        }

                    } catch (Exception ignored) {
                    }
                    // Phase two runs over every song, even after a cancel. Each edited-tag record
                    // whose song also has an original record gets its eight fields reset, and the
                    // whole edited set is saved once at the end.
                    try {
                        for (int i = 0; i < songs.size(); i++) {
                            TrackMetadata trackMetadata = findOriginalTagsById(((Song) songs.get(i)).getId());
                            Track track = findEditedTagsById(((Song) songs.get(i)).getId());
                            if (track != null && trackMetadata != null) {
                                track.setTitle(trackMetadata.getTitle());
                                track.setArtist(trackMetadata.getArtist());
                                track.setAlbum(trackMetadata.getAlbum());
                                track.setComposer(trackMetadata.getComposer());
                                track.setAlbumArtist(trackMetadata.getAlbumArtist());
                                track.setGenre(trackMetadata.getGenre());
                                track.setTrackNumber(trackMetadata.getTrackNumber());
                                track.setYear(trackMetadata.getYear());
                            }
                        }
                        MusicFileStore.writeEditTags(context, editedTags);
                    } catch (Exception ignored) {
                    }
                    // FlagTask carries success to the main thread as flag. The toast appears only
                    // if every song succeeded, but the library is reloaded and the activity
                    // finishes either way.
                    handler.post(new FlagTask(success) {
                        @Override
                        public void run() {
                            try {
                                dialog.cancel();
                            } catch (Exception ignored) {
                            }
                            try {
                                if (flag)
                                    mainService.showToast(getApplicationContext(), getString(R.string.restored_tags_successfully), Toast.LENGTH_SHORT);
                            } catch (Exception ignored) {
                            }
                            mainService.reloadLibrary();
                            finish();
                        }
                    });
                }
            };
            restoreTask.start();
        } catch (Exception ignored) {
        }
    }

    /**
     * Builds a new list holding the service's songs. If mainService is null, the exception is
     * thrown after the assignment, so tracks is left as an empty list rather than null.
     */
    public void loadTrackList() {
        try {
            tracks = new ArrayList<Song>();
            tracks.addAll(mainService.getSongList());
        } catch (Exception ignored) {
        }
    }

    /**
     * Reached through handler posts on the main thread; it does nothing until startRestore has
     * inflated the waiting layout.
     */
    public void setStatusText(String text) {
        try {
            if (statusText != null) {
                statusText.setText(text);
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Draws the system bar backgrounds with the app's colors and sets the window background that
     * matches the current themeIndex.
     */
    public void applyWindowStyle(Activity activity) {
        try {
            Window window = activity.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(activity.getResources().getColor(R.color.topStatusBarColorMax));
            window.setNavigationBarColor(activity.getResources().getColor(R.color.bottomNavColorMax));
            window.setBackgroundDrawableResource(backgroundDrawables[themeIndex]);
        } catch (Exception ignored) {
        }
    }

    public void showConfirmDialog() {
        try {
            LinearLayout customDialog = (LinearLayout) LayoutInflater.from(ActivityRestoreOriginalTags.this).inflate(R.layout.layout_dialog_confirm_restore_tags, null);
            CheckBox checkBoxRestoreTagsInFileAlso = customDialog.findViewById(R.id.check_box_restore_tags_in_file_also);
            // The checkbox starts from the current flag and writes every change straight back to
            // it, so the Yes handler reads the latest choice.
            checkBoxRestoreTagsInFileAlso.setChecked(restoreInFile);
            checkBoxRestoreTagsInFileAlso.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                          @Override
                          public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                              restoreInFile = isChecked;
                          }
                      });
            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(ActivityRestoreOriginalTags.this);
            dialogBuilder.setView(customDialog);
            dialogBuilder.setCancelable(false);
            dialogBuilder.setPositiveButton(getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    // Rewriting the files first needs MediaStore write consent; updating only the
                    // stored records does not.
                    if (!restoreInFile) {
                        startRestore();
                    } else {
                        requestWriteAccess();
                    }
                }
            });
            dialogBuilder.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    // Declining closes the dialog and the activity, with no restore.
                    dialogInterface.cancel();
                    finish();
                }
            });
            dialogBuilder.show();
        } catch (Exception ignored) {
        }
    }

    /**
     * Takes a View so it can act as a click handler; the MainService connection also calls it with
     * null to open the dialog automatically.
     */
    public void restoreTagsButtonClicked(View v) {
        showConfirmDialog();
    }

    public void backButtonClicked(View v) {
        finish();
    }

    public void cancelClicked(View v) {
        finish();
    }

    /**
     * Each unbind call sits behind its own bound flag, so the preferences binding is released
     * even when MainService never bound.
     */
    @Override
    public void onDestroy() {
        try {
            if (mainServiceBound) {
                // The listener is removed while the service reference is still valid, before
                // unbinding.
                mainService.removeListener(this);
                unbindService(mainServiceConnection);
                mainServiceBound = false;
            }
            if (preferencesServiceBound) {
                unbindService(preferencesServiceConnection);
                preferencesServiceBound = false;
            }
        } catch (Exception ignored) {
        }
        try {
            // Stops the polling task, so it no longer posts to the handler after destruction.
            timer.cancel();
        } catch (Exception ignored) {
        }
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        try {
            // setIntent makes later getIntent calls return this newest intent.
            setIntent(intent);
        } catch (Exception ignored) {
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
            // The binding chain starts only while MainService is unbound, so resuming after a
            // successful connection does not bind again. preferencesServiceBound takes
            // bindService's return value here.
            if (!mainServiceBound) {
                preferencesServiceIntent = new Intent(ActivityRestoreOriginalTags.this, PreferencesService.class);
                startForegroundService(preferencesServiceIntent);
                preferencesServiceBound = bindService(preferencesServiceIntent, preferencesServiceConnection, Context.BIND_AUTO_CREATE);
            }
        } catch (Exception ignored) {
        }
        // This may recreate the activity when a display setting changed while it was paused.
        loadSettings();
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


    /*
     * All listeners
     * */
    @Override
    public void onShuffleChanged(boolean isEnabled3) {
        // A shuffle change reported by MainService closes the activity; the other listener
        // callbacks do nothing.
        finish();
    }

    @Override
    public void onRepeatChanged(boolean isRepeatEnabled) {
    }

    @Override
    public void onLoopChanged(boolean isLoopEnabled) {
    }

    @Override
    public void onSortChanged(String sortType) {
    }
}
