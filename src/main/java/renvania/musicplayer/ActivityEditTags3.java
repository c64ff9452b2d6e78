/*
 * Lets the user replace, import or delete album art for the tracks the main service hands over for
 * editing. onResume binds PreferencesService, whose connection starts and binds MainService, and
 * that connection registers this activity as a listener and calls reloadSongs to fill the track
 * list and show the first track's picture. A picked image goes from onActivityResult (code 1242)
 * to loadImageFromIntent, which decodes it off the UI thread into albumArtBitmap and sets
 * albumArtChanged. OK then writes that bitmap, first asking MediaStore for write access when
 * writeToFilesEnabled is set (code 1240). Each long job runs on its own task thread behind a
 * non-cancelable waiting dialog and posts a result runnable to a Handler that closes the dialog
 * and shows a toast through MainService.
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
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import app.model.PlaylistListener;
import app.model.Song;

import app.task.MetadataRenameTask;
import app.task.ListTask;
import app.task.RepeatTask;
import app.task.ShuffleSelectionTask;
import app.task.BitmapFlagTask;
import app.task.StreamWriteTask;
import app.task.BooleanStateRunnable;
import app.task.DeleteResult;

import app.ui.BaseActivity;
import app.ui.MediaUtils;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import org.jaudiotagger.audio.AudioFile;
import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.tag.FieldKey;
import org.jaudiotagger.tag.Tag;
import org.jaudiotagger.tag.TagOptionSingleton;
import org.jaudiotagger.tag.images.Artwork;
import org.jaudiotagger.tag.images.ArtworkFactory;

/**
 * Also acts as a playlist listener once registered with MainService: a shuffle change closes the
 * editor, a repeat change reloads the tracks, and a sort change is passed on as a refresh key.
 */
public class ActivityEditTags3 extends BaseActivity implements PlaylistListener {
    String language;
    /**
     * Each applied* field holds the value the current window was built with, while its partner
     * holds the value last read from preferences; applyPreferences compares the pairs and
     * recreates the activity when any pair differs.
     */
    String appliedLanguage;
    Intent preferencesServiceIntent;
    Intent mainServiceIntent;
    int theme;
    int appliedTheme;
    int lightThemeColor;
    int appliedLightThemeColor;
    int darkThemeColor;
    int appliedDarkThemeColor;
    int appFont;
    int appliedFont;
    int appTextSize;
    int appliedTextSize;
    boolean amoledInDayNight;
    boolean appliedAmoled;
    float dayStartTime;
    float appliedDayStartTime;
    float dayEndTime;
    LinearLayout rootLayout;
    LinearLayout headerLayout;
    float appliedDayEndTime;
    /**
     * Index into backgroundDrawables, set in onCreate from MediaUtils.applyAutoTheme; with three
     * drawables only 0 to 2 are valid, and any other value makes applyWindowTheme throw, which its
     * catch swallows.
     */
    int backgroundIndex;
    PreferencesService preferencesService;
    SharedPreferences prefs;
    MainService mainService;
    /**
     * True between onServiceConnected and onServiceDisconnected of mainConnection; onResume uses
     * it to decide whether the bind chain must be started again, and onDestroy to decide whether
     * to unbind.
     */
    boolean mainBound;
    boolean prefsBound;
    /**
     * Raw list of Song objects, replaced wholesale by reloadSongs; the write and delete methods
     * copy it before handing it to a task.
     */
    ArrayList songs;
    /**
     * Last track id seen by the poll task; it starts at -2 and is overwritten whenever the service
     * reports a different id.
     */
    long lastTrackId;
    boolean lastPlaybackFlag;
    ImageView albumArtView;
    TextView noAlbumArtText;
    CheckBox editFileCheckBox;
    /**
     * Set only when a new picture is put into albumArtView; okClicked and backButtonClicked treat
     * false as "nothing to save" and just finish.
     */
    boolean albumArtChanged;
    boolean unusedFlag;
    /**
     * Mirrors the "edit file also" checkbox; when false, saving skips the MediaStore write request
     * and the embedding step and only stores the saved art.
     */
    boolean writeToFilesEnabled;
    /**
     * Picture that writeTagsAndArt stores; null means no picture, in which case saving writes
     * nothing.
     */
    Bitmap albumArtBitmap;
    Handler uiHandler;
    /**
     * Timer thread that fires pollTask; it is cancelled in onDestroy.
     */
    Timer pollTimer;
    TimerTask pollTask;
    /**
     * Kept in fields so the running tasks stay reachable from the activity while they work.
     */
    ListTask embeddedArtDeleteTask;
    ListTask savedArtDeleteTask;
    ShuffleSelectionTask artImportTask;

    String unusedTextA;
    String unusedTextB;
    String unusedTextC;
    String unusedTextD;
    String unusedTextE;
    String unusedTextF;
    String unusedTextG;
    /**
     * Window background drawables chosen by backgroundIndex.
     */
    int[] backgroundDrawables;

    /**
     * The constructor only seeds defaults; the preference-backed values are read again in onCreate
     * before any of them is used.
     */
    public ActivityEditTags3() {
        lastTrackId = -2;
        theme = 0;
        appliedTheme = 0;
        backgroundIndex = 0;
        lightThemeColor = 0;
        appliedLightThemeColor = 0;
        darkThemeColor = 0;
        appliedDarkThemeColor = 0;
        // Three backgrounds, so backgroundIndex must be 0, 1 or 2.
        backgroundDrawables = new int[]{
                power.amp.musicplayer.pi.audioplayer.R.drawable.z_bk_1,
                power.amp.musicplayer.pi.audioplayer.R.drawable.z_bk_2,
                power.amp.musicplayer.pi.audioplayer.R.drawable.z_bk_3,

        };
        albumArtChanged = false;
        unusedFlag = false;
        // Writing into the audio files is on by default; reloadSongs pushes this value into the
        // checkbox.
        writeToFilesEnabled = true;
        albumArtBitmap = null;
        unusedTextA = "";
        unusedTextB = "";
        unusedTextC = "";
        unusedTextD = "";
        unusedTextE = "";
        unusedTextF = "";
        unusedTextG = "";
    }

    /**
     * Bound from prefsConnection once the preferences service is up, so the main service is always
     * bound second.
     */
    ServiceConnection mainConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            try {
                try {
                    // A binder of another type throws here; the inner catch keeps going so
                    // reloadSongs still runs, and its own catch absorbs the failure caused by a
                    // null mainService.
                    MainService.LocalBinder binder = (MainService.LocalBinder) service;
                    mainService = binder.getService();
                    mainBound = true;
                    // From now on the service can call onShuffleChanged, onRepeatChanged and
                    // onSortChanged on this activity until onDestroy removes it.
                    mainService.addListener(ActivityEditTags3.this);
                } catch (Exception ignored) {
                }

                // The track list comes from the service, so it can only be loaded after
                // mainService is set.
                reloadSongs();
            } catch (Exception ignored) {}
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Only the flag is cleared; mainService keeps its last reference.
            mainBound = false;
        }
    };

    /**
     * Binding chain: this connection, once the preferences service is bound, starts and binds
     * MainService through mainConnection.
     */
    ServiceConnection prefsConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            try {
                try {
                    PreferencesService.LocalBinder binder = (PreferencesService.LocalBinder) service;
                    preferencesService = binder.getService();
                    prefsBound = true;
                } catch (Exception ignored) {
                }
                try {
                    mainServiceIntent = new Intent(getApplicationContext(), MainService.class);
                    // Started as a foreground service before binding, which needs API 26 or later.
                    startForegroundService(mainServiceIntent);
                    bindService(mainServiceIntent, mainConnection, Context.BIND_AUTO_CREATE);
                } catch (Exception ignored) {
                }
            } catch (Exception ignored) {}
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            prefsBound = false;
        }
    };

    /**
     * Asks the system for write access to every track that has a positive media id, then deletes
     * embedded art once the user answers (code 1244). Example: ids 5, 0 and -1 give one URI, so
     * the consent dialog lists one file. If no track has a positive id the dialog is skipped and
     * deleteEmbeddedAlbumArts runs at once, counting those tracks as lacking write permission.
     */
    private void requestEmbeddedArtWrite() {
        List<Uri> targetUris = new ArrayList<>();
        ArrayList<Song> unused = new ArrayList<>();
        unused.addAll(songs);
        Uri uri;
        for (int i = 0; i < unused.size(); i++) {
            if (unused.get(i).getId() > 0) {
                uri = ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, unused.get(i).getId());
                targetUris.add(uri);
            }
        }
        if (targetUris.size() > 0) {
            // MediaStore.createWriteRequest is available from API 30 and returns a PendingIntent
            // for the system consent screen.
            PendingIntent pendingIntent = MediaStore.createWriteRequest(getContentResolver(), targetUris);
            try {
                // If launching the consent screen throws, nothing else happens; no delete is
                // started.
                startIntentSenderForResult(pendingIntent.getIntentSender(), 1244, null, 0, 0, 0);
            } catch (Exception ignored) {
            }
        } else {
            deleteEmbeddedAlbumArts();
        }
    }


    /**
     * Same consent pattern as requestEmbeddedArtWrite but with code 1240, which leads to
     * writeTagsAndArt. With no positive ids it calls writeTagsAndArt directly; that path embeds
     * nothing because only positive ids are embedded, so only the saved art files are written.
     */
    private void requestTagWrite() {
        Uri uri;
        List<Uri> list = new ArrayList<>();
        for (int i = 0; i < songs.size(); i++) {
            if (((Song) songs.get(i)).getId() > 0) {
                uri = ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, ((Song) songs.get(i)).getId());
                list.add(uri);
            }
        }
        if (list.size() > 0) {
            PendingIntent pending = MediaStore.createWriteRequest(getContentResolver(), list);
            try {
                startIntentSenderForResult(pending.getIntentSender(), 1240, null, 0, 0, 0);
            } catch (Exception ignored) {
            }
        } else {
            writeTagsAndArt();
        }
    }

    /**
     * Runs on every onResume: rereads the appearance and language settings, reapplies window
     * colours, and recreates the activity when any of them changed since the window was built.
     * Example: text size changed elsewhere from 100 to 120, so appliedTextSize 100 differs from
     * 120, the applied values are updated and recreate() rebuilds the window, where onCreate reads
     * 120 again.
     */
    public void applyPreferences() {
        try {
            theme = prefs.getInt("theme", 0);
            lightThemeColor = prefs.getInt("theme_color_light", 0);
            darkThemeColor = prefs.getInt("theme_color_dark", 0);
            language = prefs.getString("language", "system");
            appFont = prefs.getInt("app_font", 0);
            appTextSize = prefs.getInt("app_text_size", 100);
            dayStartTime = prefs.getFloat("day_start_time", 8.0f);
            dayEndTime = prefs.getFloat("day_end_time", 20.0f);
            amoledInDayNight = prefs.getBoolean("use_amoled_in_day_night_mode", false);
            // Bar colours and background are reapplied on every resume whether or not anything
            // changed.
            applyWindowTheme(this);
            if (appliedTheme != theme || appliedLightThemeColor != lightThemeColor || appliedFont != appFont ||
                    !appliedLanguage.equals(language) || appliedDarkThemeColor != darkThemeColor || appliedDayStartTime != dayStartTime
                    || appliedTextSize != appTextSize || appliedDayEndTime != dayEndTime || appliedAmoled != amoledInDayNight) {
                // Applied values are updated before recreate() so the comparison won't trigger
                // again if the same values come back.
                appliedTheme = theme;
                appliedLightThemeColor = lightThemeColor;
                appliedDarkThemeColor = darkThemeColor;
                appliedDayStartTime = dayStartTime;
                appliedDayEndTime = dayEndTime;
                appliedAmoled = amoledInDayNight;
                appliedFont = appFont;
                appliedLanguage = language;
                appliedTextSize = appTextSize;
                recreate();
            }


        } catch (Exception ignored) {
        }
    }


    /**
     * Only the key "refresh_bitmap" acts: it takes the current picture from MainService and marks
     * the art as changed, so OK will save it. Any other key is ignored. A null picture clears the
     * image and shows the "no album art" text.
     */
    public void handleRefreshKey(String key) {
        try {
            if (key.equals("refresh_bitmap")) {
                albumArtChanged = true;
                albumArtBitmap = mainService.getAlbumArt();
                albumArtView.setImageBitmap(albumArtBitmap);
                noAlbumArtText.setVisibility(albumArtBitmap == null ? View.VISIBLE : View.GONE);
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Read by okClicked and backButtonClicked to decide between finishing directly and saving or
     * asking first.
     */
    public boolean hasAlbumArtChanged() {
        return albumArtChanged;
    }


    /**
     * Decodes the image the user picked on a StreamWriteTask thread and shows it as the new album
     * art. A null intent shows an error toast. The stream is opened before the waiting dialog is
     * shown, so if opening fails the catch returns quietly with no dialog and no toast.
     */
    public void loadImageFromIntent(Intent intent) {
        InputStream input = null;
        if (intent == null) {
            try {
                mainService.showToast(getApplicationContext(), getString(power.amp.musicplayer.pi.audioplayer.R.string.error_opening_image), 0);
            } catch (Exception ignored) {
            }
            return;
        } else {
            try {
                LayoutInflater inflater = LayoutInflater.from(ActivityEditTags3.this);
                final LinearLayout layout = (LinearLayout) inflater.inflate(power.amp.musicplayer.pi.audioplayer.R.layout.layout_opening_image_waiting, null);
                input = getContentResolver().openInputStream(intent.getData());
                AlertDialog.Builder builder = new AlertDialog.Builder(ActivityEditTags3.this);
                builder.setView(layout);
                builder.setCancelable(false);
                final AlertDialog dialog = builder.show();
                // Created on the calling thread, the UI thread when reached from onActivityResult,
                // so the result runnable below runs there and can touch views.
                final Handler handler = new Handler();
                new StreamWriteTask(getApplicationContext(), input, "") {
                    @Override
                    public void run() {
                        // ok becomes true as soon as decodeStream returns a bitmap, before
                        // cropping and resizing. An exception in those two steps leaves ok true
                        // with the bitmap reached so far.
                        boolean ok = false;
                        Bitmap newBitmap = null;
                        try {
                            newBitmap = BitmapFactory.decodeStream(stream);
                            ok = newBitmap != null;
                            // The decoded bitmap passes through MediaUtils.cropToSquare and then
                            // MediaUtils.limitBitmapSize with 512 before it is shown.
                            newBitmap = MediaUtils.cropToSquare(newBitmap);
                            newBitmap = MediaUtils.limitBitmapSize(newBitmap, 512);
                        } catch (Exception e) {
                        } finally {
                            // The picked stream is closed here whatever happened while decoding.
                            ActivityEditTags3.closeStreamQuietly(stream);
                        }
                        final boolean result = ok;
                        final Bitmap finalNewBitmap = newBitmap;
                        // BitmapFlagTask carries the success flag as enabled and the bitmap as
                        // cover into the UI-thread runnable.
                        handler.post(new BitmapFlagTask(result, finalNewBitmap) {
                            @Override
                            public void run() {
                                try {
                                    // The waiting dialog is closed before anything else so it
                                    // never stays up, even if updating the view throws.
                                    dialog.cancel();
                                } catch (Exception ignored) {}
                                if (enabled) {
                                    albumArtChanged = true;
                                    albumArtBitmap = cover;
                                    albumArtView.setImageBitmap(albumArtBitmap);
                                    noAlbumArtText.setVisibility(albumArtBitmap == null ? View.VISIBLE : View.GONE);
                                } else {
                                    try {
                                        mainService.showToast(getApplicationContext(), getString(power.amp.musicplayer.pi.audioplayer.R.string.error_opening_image), 0);
                                    } catch (Exception ignored) {
                                    }
                                }
                            }
                        });
                    }
                }.start();
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Removes the COVER_ART field from every track with a positive id by copying the file to a
     * temporary file, editing it with jaudiotagger and writing it back. Tracks with an id of 0 or
     * less are only counted as lacking write permission. The toast picks the first non-zero count
     * in the order deleted, not found, no permission, else failure. Example: one track with art,
     * one without, one with id -1 gives 1, 1, 1 and the "deleted successfully" toast.
     */
    public void deleteEmbeddedAlbumArts() {
        try {
            LayoutInflater inflater = LayoutInflater.from(this);
            final LinearLayout layout = (LinearLayout) inflater.inflate(power.amp.musicplayer.pi.audioplayer.R.layout.layout_delete_embedded_album_arts_waiting, null);
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setView(layout);
            builder.setCancelable(false);
            final AlertDialog dialog = builder.show();
            ArrayList<Song> input = new ArrayList<>();
            input.addAll(songs);
            final Handler handler = new Handler();
            embeddedArtDeleteTask = new ListTask(getApplicationContext(), input) {
                @Override
                public void run() {
                    int successCount = 0;
                    int failCount = 0;
                    int notFoundCount = 0;
                    int noPermissionCount = 0;
                    try {
                        // The temporary file name depends only on the extension, tmp.<ext> under
                        // files/music_player/, the same path writeTagsAndArt and importAlbumArts
                        // use, so each track overwrites the previous one's copy.
                        String baseDir = context.getFilesDir().getPath() + "/music_player/";
                        for (int i = 0; i < songs.size(); i++) {
                            // Cancellation is checked once per track, so a cancel stops before the
                            // next track and never in the middle of a file.
                            if (cancelled) {
                                break;
                            }
                            OutputStream output = null;
                            InputStream input = null;
                            try {
                                if (((Song) songs.get(i)).getId() > 0) {
                                    // Edit a temporary copy, then write it back through the content URI
                                    Uri item = ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, ((Song) songs.get(i)).getId());
                                    File tmp = new File(baseDir + "tmp." + ((Song) songs.get(i)).getFileExtension());
                                    output = new FileOutputStream(tmp);
                                    input = context.getContentResolver().openInputStream(item);
                                    int read;
                                    byte[] bytes = new byte[1024];
                                    while ((read = input.read(bytes)) > 0) {
                                        output.write(bytes, 0, read);
                                    }
                                    output.flush();
                                    output.close();
                                    input.close();
                                    // jaudiotagger is switched to its Android mode before the file
                                    // is read.
                                    TagOptionSingleton.getInstance().setAndroid(true);
                                    AudioFile f = AudioFileIO.read(tmp);
                                    Tag tags = f.getTagOrCreateAndSetDefault();
                                    try {
                                        // Each track adds to exactly one of the success or
                                        // not-found counts here, unless the check throws.
                                        if (tags.hasField(FieldKey.COVER_ART)) {
                                            tags.deleteArtworkField();
                                            successCount++;
                                        } else {
                                            notFoundCount++;
                                        }
                                    } catch (Exception ignored) {
                                        // A failed delete still lets the unchanged tag be written
                                        // back below.
                                        failCount++;
                                    }
                                    f.setTag(tags);
                                    // Rewrites the temporary file in place; the content URI still
                                    // holds the old bytes until the copy-back below.
                                    AudioFileIO.write(f);
                                    input = new FileInputStream(tmp);
                                    // Mode "wt" truncates the target first, so a file that got
                                    // shorter after removing the picture leaves no old bytes at
                                    // its end.
                                    output = context.getContentResolver().openOutputStream(item, "wt");
                                    bytes = new byte[1024];
                                    while ((read = input.read(bytes)) > 0) {
                                        output.write(bytes, 0, read);
                                    }
                                    output.flush();
                                    output.close();
                                    input.close();
                                } else {
                                    // No content URI can be built for an id of 0 or less, so the
                                    // file is left untouched.
                                    noPermissionCount++;
                                }

                            } catch (Exception ignored) {
                                // Any error in copying, reading or writing a track counts as a
                                // failure for that track and the loop goes on.
                                failCount++;
                            } finally {
                                // Both streams were normally closed above; these calls cover the
                                // early-exit paths and swallow errors from a second close.
                                ActivityEditTags3.closeStreamQuietly(output);
                                ActivityEditTags3.closeStreamQuietly(input);
                            }
                        }
                    } catch (Exception ignored) {
                    }
                    final int finalSuccessCount = successCount;
                    final int finalFailCount = failCount;
                    final int finalNotFoundCount = notFoundCount;
                    final int finalNoPermissionCount = noPermissionCount;
                    // DeleteResult hands the four counts to the UI thread as deleted, failed,
                    // notFound and noWritePermission.
                    handler.post(new DeleteResult(finalSuccessCount, finalFailCount, finalNotFoundCount, finalNoPermissionCount) {
                        @Override
                        public void run() {
                            try {
                                dialog.cancel();
                            } catch (Exception ignored) {}
                            if (deleted > 0)
                                mainService.showToastMessage(getString(power.amp.musicplayer.pi.audioplayer.R.string.deleted_embedded_album_arts_successfully));
                            else if (notFound > 0)
                                mainService.showToastMessage(getString(power.amp.musicplayer.pi.audioplayer.R.string.embedded_album_arts_not_found));
                            else if (noWritePermission > 0) {
                                int short_ = noWritePermission;
                                // The permission message is a format string filled with the number
                                // of skipped tracks.
                                String mess = String.format(Locale.getDefault(), getString(power.amp.musicplayer.pi.audioplayer.R.string.no_write_permission_for_this_many_files), short_);
                                mainService.showToastMessage(mess);
                            } else
                                mainService.showToastMessage(getString(power.amp.musicplayer.pi.audioplayer.R.string.deleting_embedded_album_arts_failed));
                            // The notification is refreshed after every outcome.
                            mainService.refreshNotification();
                        }
                    });
                }
            };
            embeddedArtDeleteTask.start();
        } catch (Exception ignored) {
        }
    }


    /**
     * Deletes the per-track picture files stored by this app under files/music_player/song_arts/,
     * named by media id; no MediaStore consent is needed because these are the app's own files.
     * The permission count is always 0, so the toast is deleted, not found, or failed. Example:
     * ids 42 and 43, where only song_arts/42 exists, give deleted 1 and not found 1 and the
     * success toast.
     */
    public void deleteSavedAlbumArts() {
        try {
            LayoutInflater inflater = LayoutInflater.from(this);
            final LinearLayout layout = (LinearLayout) inflater.inflate(power.amp.musicplayer.pi.audioplayer.R.layout.layout_delete_saved_album_arts_waiting, null);
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setView(layout);
            builder.setCancelable(false);
            final AlertDialog dialog = builder.show();
            ArrayList<Song> input = new ArrayList<>();
            input.addAll(songs);
            final Handler handler = new Handler();
            savedArtDeleteTask = new ListTask(getApplicationContext(), input) {
                @Override
                public void run() {
                    int successCount = 0;
                    int failCount = 0;
                    int notFoundCount = 0;
                    try {
                        context.getFilesDir().getPath();
                        String basePath = context.getFilesDir().getPath() + "/music_player/song_arts/";
                        for (int i = 0; i < songs.size(); i++) {
                            // Checked once per track, so a cancel takes effect before the next
                            // file.
                            if (cancelled) {
                                break;
                            }
                            try {
                                // The file name is the id in decimal, for example 42 becomes
                                // song_arts/42 and -1 becomes song_arts/-1.
                                File f = new File(basePath + Long.toString(((Song) songs.get(i)).getId()));
                                if (f.exists()) {
                                    f.delete();
                                    successCount++;
                                } else {
                                    notFoundCount++;
                                }
                            } catch (Exception ignored) {
                                failCount++;
                            }
                        }
                    } catch (Exception ignored) {
                    }
                    final int finalSuccessCount = successCount;
                    final int finalFailCount = failCount;
                    final int finalNotFoundCount = notFoundCount;
                    handler.post(new DeleteResult(finalSuccessCount, finalFailCount, finalNotFoundCount, 0) {
                        @Override
                        public void run() {
                            try {
                                dialog.cancel();
                            } catch (Exception ignored) {}
                            if (deleted > 0)
                                mainService.showToastMessage(getString(power.amp.musicplayer.pi.audioplayer.R.string.deleted_saved_album_arts_successfully));
                            else if (notFound > 0)
                                mainService.showToastMessage(getString(power.amp.musicplayer.pi.audioplayer.R.string.saved_album_arts_not_found));
                            else
                                mainService.showToastMessage(getString(power.amp.musicplayer.pi.audioplayer.R.string.deleting_saved_album_arts_failed));
                            mainService.refreshNotification();
                        }
                    });
                }
            };
            savedArtDeleteTask.start();
        } catch (Exception ignored) {
        }
    }


    /**
     * Both phases run only when a bitmap is set. First the picture is embedded into every track
     * with an id above 0, and only when writeToFilesEnabled. Then it is stored as
     * files/music_player/song_arts/<id> for every track. In the first phase an error skips just
     * that track; in the second it ends the whole loop. The finish follows in every case, the
     * success toast only when no track's file step failed.
     */
    public void writeTagsAndArt() {
        try {
            LayoutInflater inflater = LayoutInflater.from(this);
            final LinearLayout layout = (LinearLayout) inflater.inflate(power.amp.musicplayer.pi.audioplayer.R.layout.layout_edit_tags_waiting, null);
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setView(layout);
            builder.setCancelable(false);
            final AlertDialog dialog = builder.show();
            final Handler handler = new Handler();
            // The task is built with the checkbox state, the current picture as cover, the track
            // list and the service's split-artists setting; run() below uses cover and context
            // from it.
            MetadataRenameTask task = new MetadataRenameTask(getApplicationContext(), writeToFilesEnabled, albumArtBitmap, null, null, null, songs, mainService.isSplitArtists()) {
                @Override
                public void run() {
                    boolean success = true;
                    try {
                        if (cover != null) {
                            if (writeToFilesEnabled) {
                                // The picture is compressed once to JPEG at quality 90 into this
                                // file, and every track's artwork object is created from that same
                                // file.
                                String basePath = context.getFilesDir().getPath() + "/music_player/";
                                TagOptionSingleton.getInstance().setAndroid(true);
                                File art = new File(basePath + "tmp_art.png");
                                try (FileOutputStream out = new FileOutputStream(art)) {
                                    cover.compress(Bitmap.CompressFormat.JPEG, 90, out);
                                    out.flush();
                                }
                                File tmp = null;
                                for (int i = 0; i < songs.size(); i++) {
                                    OutputStream output = null;
                                    InputStream input = null;
                                    try {
                                        // Tracks with an id of 0 or less are skipped in this phase
                                        // but still get a saved art file in the next one.
                                        if (((Song) songs.get(i)).getId() > 0) {
                                            tmp = new File(basePath + "tmp." + ((Song) songs.get(i)).getFileExtension());
                                            output = new FileOutputStream(tmp);
                                            Uri item = ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, ((Song) songs.get(i)).getId());
                                            input = context.getContentResolver().openInputStream(item);
                                            int read;
                                            byte[] bytes = new byte[1024];
                                            while ((read = input.read(bytes)) > 0) {
                                                output.write(bytes, 0, read);
                                            }
                                            output.flush();
                                            output.close();
                                            input.close();
                                            AudioFile f = AudioFileIO.read(tmp);
                                            Tag tags = f.getTagOrCreateAndSetDefault();
                                            Artwork artwork = ArtworkFactory.createArtworkFromFile(art);
                                            try {
                                                // Existing artwork is removed first so the new
                                                // picture replaces it rather than being added beside
                                                // it; a failure here is ignored and the new field is
                                                // still added.
                                                tags.deleteArtworkField();
                                            } catch (Exception ignored) {
                                            }
                                            tags.addField(artwork);
                                            f.setTag(tags);
                                            AudioFileIO.write(f);
                                            input = new FileInputStream(tmp);
                                            // Mode "wt" truncates the target before the edited
                                            // copy is written back.
                                            output = context.getContentResolver().openOutputStream(item, "wt");
                                            bytes = new byte[1024];
                                            while ((read = input.read(bytes)) > 0) {
                                                output.write(bytes, 0, read);
                                            }
                                            output.flush();
                                            output.close();
                                            input.close();
                                            // Notifies observers of that track's URI that its
                                            // content changed.
                                            context.getContentResolver().notifyChange(item, null);
                                        }
                                    } catch (Exception ignored) {
                                        // One failed track makes the result false but the loop
                                        // still tries the remaining tracks.
                                        success = false;
                                    } finally {
                                        ActivityEditTags3.closeStreamQuietly(output);
                                        ActivityEditTags3.closeStreamQuietly(input);
                                    }
                                }
                            }
                        }
                    } catch (Exception ignored) {
                    }

                    // Also store the picture as the saved album art of every track
                    try {
                        File f = null;
                        if (cover != null) {
                            for (int i = 0; i < songs.size(); i++) {
                                // Each track's picture is written as song_arts/<id>, replacing any
                                // older file; example: id 42 gets song_arts/42 as a JPEG at
                                // quality 90.
                                String basePath = context.getFilesDir().getPath() + "/music_player/song_arts/";
                                f = new File(basePath + Long.toString(((Song) songs.get(i)).getId()));
                                try {
                                    if (f.exists()) {
                                        f.delete();
                                    }
                                } catch (Exception ignored) {}
                                try (FileOutputStream out = new FileOutputStream(f)) {
                                    cover.compress(Bitmap.CompressFormat.JPEG, 90, out);
                                    out.flush();
                                }
                            }
                        }
                    } catch (Exception ignored) {}
                    // False only when a track's file step threw; the saved-art step doesn't change it.
                    handler.post(new BooleanStateRunnable(success) {
                        @Override
                        public void run() {
                            try {
                                dialog.cancel();
                            } catch (Exception ignored) {}
                            try {
                                if (paused)
                                    mainService.showToast(getApplicationContext(), getString(power.amp.musicplayer.pi.audioplayer.R.string.edited_tags_successfully), 0);
                            } catch (Exception ignored) {}
                            mainService.refreshNotification();
                            // The editor closes after saving in every case, including when some
                            // tracks failed.
                            finish();
                        }
                    });
                }
            };
            task.start();
        } catch (Exception ignored) {}
    }


    /**
     * Closes directly when nothing changed; otherwise asks first, where Save runs the same path as
     * the OK button and Discard just closes.
     */
    public void backButtonClicked(View view) {
        try {
            if (!hasAlbumArtChanged()) {
                finish();
            } else {
                LayoutInflater inflater = LayoutInflater.from(this);
                final LinearLayout layout = (LinearLayout) inflater.inflate(power.amp.musicplayer.pi.audioplayer.R.layout.layout_dialog_confirm_discard_changes, null);
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setView(layout);
                builder.setCancelable(false);
                builder.setPositiveButton(getResources().getString(power.amp.musicplayer.pi.audioplayer.R.string.save), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        okClicked(null);
                    }
                });
                builder.setNegativeButton(getResources().getString(power.amp.musicplayer.pi.audioplayer.R.string.discard), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.cancel();
                        finish();
                    }
                });
                builder.show();
            }
        } catch (Exception ignored) {
        }
    }
    /**
     * Copies each track's embedded picture into files/music_player/song_arts/<id> so it becomes
     * that track's saved art. The reader depends on the service settings: jaudiotagger on a
     * temporary copy of the content URI, jaudiotagger on the file path, or MediaMetadataRetriever
     * on either source. counter counts written files and decides the toast. Example: five tracks,
     * two with art, gives counter 2 and the success toast; zero gives the "not found" toast, also
     * when every track failed.
     */
    public void importAlbumArts() {
        try {
            LayoutInflater inflater = LayoutInflater.from(this);
            final LinearLayout layout = (LinearLayout) inflater.inflate(power.amp.musicplayer.pi.audioplayer.R.layout.layout_import_album_arts_waiting, null);
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setView(layout);
            builder.setCancelable(false);
            final AlertDialog dialog = builder.show();
            final ArrayList<Song> input = new ArrayList<>();
            input.addAll(songs);
            final Handler handler = new Handler();
            artImportTask = new ShuffleSelectionTask(getApplicationContext(), input, mainService.isJAudioTagger(), mainService.isReadAlbumArtsFromFilePaths()) {
                @Override
                public void run() {
                    int counter = 0;
                    try {
                        String basePath = context.getFilesDir().getPath() + "/music_player/song_arts/";
                        String workingPath = context.getFilesDir().getPath() + "/music_player/";
                        TagOptionSingleton.getInstance().setAndroid(true);
                        for (int i = 0; i < songs.size(); i++) {
                            if (cancelled) {
                                break;
                            }
                            // With jaudiotagger and content URIs, both the success and the error
                            // path end in continue, so a track with an id of 0 or more never
                            // reaches the file-path read below; only negative ids fall through to
                            // it.
                            if (useJAudioTagger) {
                                if (!useFilePaths) {
                                    // Tracks with a media id are read through a temporary copy of their content URI
                                    OutputStream output = null;
                                    InputStream input = null;
                                    try {
                                        // This branch accepts id 0 as well, unlike the write and
                                        // delete paths which need an id above 0.
                                        if (((Song) songs.get(i)).getId() >= 0) {
                                            File tmp = new File(workingPath + "tmp." + ((Song) songs.get(i)).getFileExtension());
                                            output = new FileOutputStream(tmp);
                                            Uri item = ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, ((Song) songs.get(i)).getId());
                                            input = context.getContentResolver().openInputStream(item);
                                            int read;
                                            byte[] bytes = new byte[1024];
                                            while ((read = input.read(bytes)) > 0) {
                                                output.write(bytes, 0, read);
                                            }
                                            output.flush();
                                            output.close();
                                            input.close();
                                            AudioFile audioFile = AudioFileIO.read(tmp);
                                            Tag tag = audioFile.getTagOrCreateAndSetDefault();
                                            // A track with no readable artwork ends either in an
                                            // exception, caught below, or in null data; in both
                                            // cases nothing is written and counter stays the same.
                                            byte[] artworkBinaryData = tag.getFirstArtwork().getBinaryData();
                                            if (artworkBinaryData != null) {
                                                File f = new File(basePath + Long.toString(((Song) songs.get(i)).getId()));
                                                try {
                                                    if (f.exists()) {
                                                        f.delete();
                                                    }
                                                } catch (Exception ignored) {}
                                                try (FileOutputStream out = new FileOutputStream(f.getPath())) {
                                                    out.write(artworkBinaryData);
                                                }
                                                counter++;
                                            }
                                            continue;
                                        }
                                    } catch (Exception ignored) {
                                        // Any error for this track skips it without touching
                                        // counter.
                                        continue;
                                    } finally {
                                        ActivityEditTags3.closeStreamQuietly(output);
                                        ActivityEditTags3.closeStreamQuietly(input);
                                    }
                                }
                                try {
                                    // Used when file paths are chosen, or when a track has a
                                    // negative id; errors here just skip the track.
                                    AudioFile audioFile = AudioFileIO.read(new File(((Song) songs.get(i)).getFilePath()));
                                    Tag tag = audioFile.getTagOrCreateAndSetDefault();
                                    byte[] artworkBinaryData = tag.getFirstArtwork().getBinaryData();
                                    if (artworkBinaryData != null) {
                                        File f = new File(basePath + Long.toString(((Song) songs.get(i)).getId()));
                                        try {
                                            if (f.exists()) {
                                                f.delete();
                                            }
                                        } catch (Exception ignored) {}
                                        try (FileOutputStream out = new FileOutputStream(f.getPath())) {
                                            out.write(artworkBinaryData);
                                        }
                                        counter++;
                                    }
                                } catch (Exception ignored) {
                                }
                            } else {
                                MediaMetadataRetriever metaRetriver = null;
                                try {
                                    metaRetriver = new MediaMetadataRetriever();
                                    // File paths are used when chosen in settings or when the
                                    // track has no media id; otherwise the content URI is read.
                                    if (useFilePaths || ((Song) songs.get(i)).getId() < 0) {
                                        metaRetriver.setDataSource(((Song) songs.get(i)).getFilePath());
                                    } else {
                                        Uri item = ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, ((Song) songs.get(i)).getId());
                                        metaRetriver.setDataSource(context, item);
                                    }
                                    byte[] art = metaRetriver.getEmbeddedPicture();
                                    // Released as soon as the picture is read; if writing the file
                                    // then throws, the catch releases again inside its own try so
                                    // that second release can't escape.
                                    metaRetriver.release();
                                    if (art != null) {
                                        File f = new File(basePath + Long.toString(((Song) songs.get(i)).getId()));
                                        try {
                                            if (f.exists()) {
                                                f.delete();
                                            }
                                        } catch (Exception ignored) {}
                                        try (FileOutputStream out = new FileOutputStream(f.getPath())) {
                                            out.write(art);
                                        }
                                        counter++;
                                    }
                                } catch (Exception ignored) {
                                    try {
                                        if (metaRetriver != null) metaRetriver.release();
                                    } catch (Exception e) {
                                    }
                                }
                            }
                        }
                    } catch (Exception ignored) {
                    }
                    final int finalCounter = counter;
                    // RepeatTask gets true when at least one picture was imported and exposes it
                    // as enabled.
                    handler.post(new RepeatTask(finalCounter == 0 ? false : true) {
                        @Override
                        public void run() {
                            try {
                                dialog.cancel();
                            } catch (Exception ignored) {}
                            try {
                                if (enabled)
                                    mainService.showToast(getApplicationContext(), getString(power.amp.musicplayer.pi.audioplayer.R.string.imported_album_arts_successfully), 0);
                                else
                                    mainService.showToast(getApplicationContext(), getString(power.amp.musicplayer.pi.audioplayer.R.string.embedded_album_arts_not_found), 0);
                            } catch (Exception ignored) {
                            }


                            mainService.refreshNotification();
                        }
                    });
                }
            };
            artImportTask.start();
        } catch (Exception ignored) {
        }
    }


    /**
     * Accepts null and swallows close errors, so the finally blocks can call it on streams that
     * were never opened or already closed.
     */
    private static void closeStreamQuietly(Closeable c) {
        try {
            if (c != null) c.close();
        } catch (Exception ignored) {
        }
    }

    /**
     * Unlike the back button, this closes without asking even when the picture has changed.
     */
    public void cancelClicked(View view) {
        finish();
    }

    @Override
    public void onShuffleChanged(boolean shuffle) {
        // Any shuffle change reported by the service closes the editor.
        finish();
    }

    /**
     * Takes a fresh snapshot of the tracks the opener handed over with setTracksToEdit, and each
     * background task copies it again when it starts. The singular string is used only for exactly
     * 1 track, so an empty list shows the plural string formatted with 0.
     */
    public void reloadSongs() {
        try {
            songs = new ArrayList();
            songs.addAll(mainService.getTracksToEdit());
            // An empty list makes songs.get(0) throw inside loadAlbumArt's own catch, so the count
            // text below is still set.
            loadAlbumArt();
            final TextView countText = (TextView) findViewById(power.amp.musicplayer.pi.audioplayer.R.id.items_count_txt);
            if (songs.size() == 1)
                countText.setText(getString(power.amp.musicplayer.pi.audioplayer.R.string.one_track_will_be_affected));
            else
                countText.setText(String.format(Locale.getDefault(), getString(power.amp.musicplayer.pi.audioplayer.R.string.this_many_tracks_will_be_affected), songs.size()));
            // Setting the checkbox fires its listener, which writes the same value back into
            // writeToFilesEnabled.
            editFileCheckBox.setChecked(writeToFilesEnabled);

        } catch (Exception ignored) {
        }
    }

    /**
     * Confirmation for removing embedded pictures; Yes first asks MediaStore for write access,
     * Cancel only closes the dialog.
     */
    public void deleteEmbeddedAlbumArtsClicked(View view) {
        try {
            LayoutInflater inflater = LayoutInflater.from(this);
            final LinearLayout layout = (LinearLayout) inflater.inflate(power.amp.musicplayer.pi.audioplayer.R.layout.layout_dialog_confirm_delete_embedded_album_arts, null);
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setView(layout);
            builder.setCancelable(false);
            builder.setPositiveButton(getResources().getString(power.amp.musicplayer.pi.audioplayer.R.string.yes), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int whichButton) {
                    requestEmbeddedArtWrite();
                }
            });
            builder.setNegativeButton(getResources().getString(power.amp.musicplayer.pi.audioplayer.R.string.cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int whichButton) {
                    dialog.cancel();
                }
            });
            builder.show();
        } catch (Exception ignored) {
        }
    }

    /**
     * Confirmation for removing saved pictures; Yes deletes them directly because they live in the
     * app's own files.
     */
    public void deleteSavedAlbumArtsClicked(View view) {
        try {
            LayoutInflater inflater = LayoutInflater.from(this);
            final LinearLayout layout = (LinearLayout) inflater.inflate(power.amp.musicplayer.pi.audioplayer.R.layout.layout_dialog_confirm_delete_saved_album_arts, null);
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setView(layout);
            builder.setCancelable(false);
            builder.setPositiveButton(getResources().getString(power.amp.musicplayer.pi.audioplayer.R.string.yes), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int whichButton) {
                    deleteSavedAlbumArts();
                }
            });
            builder.setNegativeButton(getResources().getString(power.amp.musicplayer.pi.audioplayer.R.string.cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int whichButton) {
                    dialog.cancel();
                }
            });
            builder.show();
        } catch (Exception ignored) {
        }
    }

    /**
     * Opens the system picker for any image type; the chosen item comes back in onActivityResult
     * with code 1242.
     */
    public void editButtonClicked(View button) {
        try {
            Intent chooseFile = new Intent(Intent.ACTION_GET_CONTENT);
            chooseFile.setType("image/*");
            startActivityForResult(chooseFile, 1242);
        } catch (Exception ignored) {}
    }


    /**
     * Shows only the first track's picture, read with the service's album-art settings. When none
     * is found albumArtBitmap stays null, the placeholder drawable is shown, and the "no album
     * art" text appears; albumArtChanged is not touched, so OK still just closes.
     */
    public void loadAlbumArt() {
        try {
            albumArtBitmap = MediaUtils.loadSongArtwork(this, 0L, (Song) songs.get(0), mainService.isReadEmbeddedAlbumArts(), mainService.isJAudioTagger(), mainService.isReadAlbumArtsFromFilePaths());
            albumArtView.setImageBitmap(albumArtBitmap == null ? BitmapFactory.decodeResource(getResources(), power.amp.musicplayer.pi.audioplayer.R.drawable.albumart_2) : albumArtBitmap);
            noAlbumArtText.setVisibility(albumArtBitmap != null ? View.GONE : View.VISIBLE);
        } catch (Exception ignored) {
        }
    }

    /**
     * Sets the status and navigation bar colours and the window background chosen by
     * backgroundIndex; any failure leaves the window as it was.
     */
    public void applyWindowTheme(Activity activity) {
        try {
            Window window = activity.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(activity.getResources().getColor(power.amp.musicplayer.pi.audioplayer.R.color.topStatusBarColorMax));
            window.setNavigationBarColor(activity.getResources().getColor(power.amp.musicplayer.pi.audioplayer.R.color.bottomNavColorMax));
            window.setBackgroundDrawableResource(backgroundDrawables[backgroundIndex]);
        } catch (Exception ignored) {}
    }

    /**
     * Confirmation for importing embedded pictures into the saved art; Yes starts importAlbumArts.
     */
    public void importAlbumArtsClicked(View view) {
        try {
            LayoutInflater inflater = LayoutInflater.from(this);
            final LinearLayout layout = (LinearLayout) inflater.inflate(power.amp.musicplayer.pi.audioplayer.R.layout.layout_dialog_confirm_import_album_arts, null);
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setView(layout);
            builder.setCancelable(false);
            builder.setPositiveButton(getResources().getString(power.amp.musicplayer.pi.audioplayer.R.string.yes), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int whichButton) {
                    importAlbumArts();
                }
            });
            builder.setNegativeButton(getResources().getString(power.amp.musicplayer.pi.audioplayer.R.string.cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int whichButton) {
                    dialog.cancel();
                }
            });
            builder.show();
        } catch (Exception ignored) {}
    }

    @Override
    public void onRepeatChanged(boolean repeat) {
        // A repeat change rereads the track list and the first track's picture.
        reloadSongs();
    }

    @Override
    public void onLoopChanged(boolean loop) {

    }


    /**
     * Shows the album-cover menu; each of its three items opens the matching confirmation dialog,
     * and every click is reported as handled.
     */
    public void menuButtonClicked(View v) {
        try {
            PopupMenu popup = new PopupMenu(this, v);
            getMenuInflater().inflate(power.amp.musicplayer.pi.audioplayer.R.menu.menu_main_tags_album_cover, popup.getMenu());
            popup.show();
            popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem menuItem) {
                    try {
                        if (menuItem.getItemId() == power.amp.musicplayer.pi.audioplayer.R.id.import_album_arts) {
                            importAlbumArtsClicked(null);
                        } else if (menuItem.getItemId() == power.amp.musicplayer.pi.audioplayer.R.id.delete_saved_album_arts) {
                            deleteSavedAlbumArtsClicked(null);
                        } else if (menuItem.getItemId() == power.amp.musicplayer.pi.audioplayer.R.id.delete_embedded_album_arts) {
                            deleteEmbeddedAlbumArtsClicked(null);
                        }
                    } catch (Exception ignored) {}
                    return true;
                }
            });
        } catch (Exception ignored) {}
    }

    @Override
    public void onSortChanged(String sort) {
        // The sort string is used as a key, so only "refresh_bitmap" has an effect.
        handleRefreshKey(sort);
    }

    /**
     * With no change the editor just closes; with the checkbox off the picture is saved at once as
     * saved art only; with it on, MediaStore write access is requested first and saving starts
     * from onActivityResult.
     */
    public void okClicked(View view) {
        if (!hasAlbumArtChanged()) finish();
        else {
            if (!writeToFilesEnabled) {
                writeTagsAndArt();
            } else {
                requestTagWrite();
            }
        }
    }

    // 1240: write access for editing tags, 1242: picked image, 1244: write access for deleting embedded arts
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Any result other than RESULT_OK, such as the user cancelling the picker or consent
        // screen, does nothing and leaves the editor open.
        super.onActivityResult(requestCode, resultCode, intent);
        try {
            if (requestCode == 1240 && resultCode == RESULT_OK) {
                writeTagsAndArt();
            } else if (requestCode == 1242 && resultCode == RESULT_OK) {
                loadImageFromIntent(intent);
            } else if (requestCode == 1244 && resultCode == RESULT_OK) {
                deleteEmbeddedAlbumArts();
            }
        } catch (Exception ignored) {}
    }


    @Override
    public void onBackPressed() {
        // The system back key goes through the same unsaved-change check as the back button.
        backButtonClicked(null);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            // Settings are read and the locale, font, text size and theme applied before
            // super.onCreate and setContentView, so the views are created with them. Each applied*
            // value is seeded to the same value, so the first applyPreferences in onResume
            // recreates only if a setting changed in between.
            prefs = getApplicationContext().getSharedPreferences("my_settings", MODE_PRIVATE);
            language = prefs.getString("language", "system");
            appliedLanguage = language;
            appFont = prefs.getInt("app_font", 0);
            appliedFont = appFont;
            appTextSize = prefs.getInt("app_text_size", 100);
            appliedTextSize = appTextSize;
            theme = prefs.getInt("theme", 0);
            appliedTheme = theme;
            lightThemeColor = prefs.getInt("theme_color_light", 0);
            appliedLightThemeColor = lightThemeColor;
            darkThemeColor = prefs.getInt("theme_color_dark", 0);
            appliedDarkThemeColor = darkThemeColor;
            dayStartTime = prefs.getFloat("day_start_time", 8.0f);
            appliedDayStartTime = dayStartTime;
            dayEndTime = prefs.getFloat("day_end_time", 20.0f);
            appliedDayEndTime = dayEndTime;
            amoledInDayNight = prefs.getBoolean("use_amoled_in_day_night_mode", false);
            appliedAmoled = amoledInDayNight;
            // The returned index selects the window background used by applyWindowTheme.
            backgroundIndex = MediaUtils.applyAutoTheme(this, theme, dayStartTime, dayEndTime, lightThemeColor, darkThemeColor, amoledInDayNight);
            MediaUtils.setAppLocale(this, language);
            MediaUtils.applyFontStyle(this, appFont);
            MediaUtils.applyTextSizeStyle(this, appTextSize);
        } catch (Exception ignored) {
        }
        super.onCreate(savedInstanceState);
        setContentView(power.amp.musicplayer.pi.audioplayer.R.layout.activity_edit_tags_3);
        rootLayout = (LinearLayout) findViewById(power.amp.musicplayer.pi.audioplayer.R.id.root);
        headerLayout = (LinearLayout) findViewById(power.amp.musicplayer.pi.audioplayer.R.id.header);
        albumArtView = (ImageView) findViewById(power.amp.musicplayer.pi.audioplayer.R.id.album_art);
        noAlbumArtText = (TextView) findViewById(power.amp.musicplayer.pi.audioplayer.R.id.no_album_art_txt);
        editFileCheckBox = (CheckBox) findViewById(power.amp.musicplayer.pi.audioplayer.R.id.check_box_edit_file_also);
        // Keeps writeToFilesEnabled in step with the checkbox on every change, including the one
        // reloadSongs makes.
        editFileCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                writeToFilesEnabled = isChecked;
            }
        });

        pollTimer = new Timer();
        uiHandler = new Handler();
        // Runs on the timer thread and posts to uiHandler, so the service is read on the UI
        // thread. Before the main service is bound mainService is null and both reads throw into
        // their catches.
        pollTask = new TimerTask() {
            @Override
            public void run() {
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (lastPlaybackFlag != mainService.isPlaybackActive()) {
                                lastPlaybackFlag = mainService.isPlaybackActive();
                            }
                        } catch (Exception ignored) {
                        }
                        try {
                            if (lastTrackId != mainService.getCurrentTrackId()) {
                                lastTrackId = mainService.getCurrentTrackId();
                            }
                        } catch (Exception ignored) {
                        }
                    }
                });
            }
        };
        // First run after 100 ms, then every 200 ms until onDestroy cancels the timer.
        pollTimer.schedule(pollTask, 100, 200);
    }


    /**
     * The main service connection is released only when it is bound. The preferences connection
     * and the poll timer are released either way.
     */
    @Override
    public void onDestroy() {
        try {
            if (mainBound) {
                // The listener is removed before unbinding so the service stops calling back into
                // a destroyed activity.
                mainService.removeListener(this);
                unbindService(mainConnection);
                mainBound = false;
            }
        } catch (Exception ignored) {}
        try {
            // Unbinding a connection that was never bound throws, which this catch absorbs.
            unbindService(prefsConnection);
            prefsBound = false;
        } catch (Exception ignored) {}
        try {
            pollTimer.cancel();
        } catch (Exception ignored) {}
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        try {
            // Makes getIntent return the newest intent when the activity is reused.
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
            // The bind chain starts only while the main service is unbound. Returning from the
            // image picker therefore doesn't rebind or rerun reloadSongs, so the picked picture
            // stays on screen.
            if (!mainBound) {
                preferencesServiceIntent = new Intent(this, PreferencesService.class);
                startForegroundService(preferencesServiceIntent);
                bindService(preferencesServiceIntent, prefsConnection, Context.BIND_AUTO_CREATE);
            }
        } catch (Exception ignored) {}
        // Theme and language changes made while the editor was in the background are applied on
        // every resume.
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

    /**
     * Opens the album-art chooser for the first track, passing its id as sent_song_id; an empty
     * list throws into the catch and nothing opens. FLAG_ACTIVITY_REORDER_TO_FRONT brings an
     * existing chooser instance to the front instead of starting another.
     */
    public void webSearchButtonClicked(View view) {
        try {
            Intent intent = new Intent(this, ActivityAlbumArtsChooser.class);
            intent.putExtra("sent_song_id", ((Song) songs.get(0)).getId());
            try {
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            } catch (Exception ignored) {}
            startActivity(intent);
        } catch (Exception ignored) {}
    }
}
