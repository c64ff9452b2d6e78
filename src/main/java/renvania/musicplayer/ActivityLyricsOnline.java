/*
 * Shows lyrics for the track that the bound MainService is playing, either as time-synced lines in
 * an LrcView or as plain text. Lyrics missing on disk are fetched from an online search API into
 * per-track files. onResume binds PreferencesService, and its connection callback starts and binds
 * MainService; that second connection registers this activity as a playlist listener and applies
 * the display settings. A 200 ms timer, posted to the main thread, moves the lyric highlight, the
 * play/pause icon and the seek bar, and detects track changes, which call loadLyrics. Files are
 * keyed by track id in lyrics/ (synced) and plain_lyrics/ (plain), and lyricsMode picks which
 * folder is read.
 */
package renvania.musicplayer;

import android.app.Activity;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.ContentUris;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.provider.MediaStore;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.lauzy.freedom.library.LrcView;

import power.amp.musicplayer.pi.audioplayer.R;

import app.ui.BaseActivity;
import app.ui.MediaUtils;

import app.model.PlaylistListener;
import app.model.Song;

import app.task.EnableTask;
import app.task.IdTask;
import app.task.ItemTask;
import app.task.LyricsFetchResult;
import app.task.MuteTask;
import app.task.SongReadTask;

import app.lyrics.LrcParser;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;
import java.util.Timer;
import java.util.TimerTask;

import org.jaudiotagger.audio.AudioFile;
import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.tag.FieldKey;
import org.jaudiotagger.tag.Tag;
import org.jaudiotagger.tag.TagOptionSingleton;
import org.json.JSONArray;

/**
 * Implements PlaylistListener so MainService can call the on...Changed callbacks below. The
 * listener is added in mainConnection and removed in onDestroy before unbinding.
 */
public class ActivityLyricsOnline extends BaseActivity implements PlaylistListener {

    /**
     * mainBound and prefsBound let onDestroy unbind only what is bound. playing holds the state
     * last drawn on the play/pause icon, so the timer swaps the image only on a change.
     * userSeeking keeps the timer from moving the seek bar while the user drags it.
     */
    boolean mainBound = false, prefsBound = false, playing = false, userSeeking = false;

    Timer progressTimer;
    TimerTask progressTask;
    Intent mainServiceIntent, prefsServiceIntent;

    /**
     * The most recent online fetch. Its run skips posting a result to the UI once its cancelled
     * flag is set.
     */
    ItemTask lyricsFetchTask;

    TextView artistNameView, songNameView, plainLyricsView;

    ImageView playPauseButton;

    SeekBar seekBar;

    LinearLayout rootLayout, headerLayout;

    LrcView lyricView;

    /**
     * timerHandler carries timer ticks to the main thread. uiHandler is made anew in each
     * fetchOnlineLyrics call, on the calling thread, and receives that fetch's result.
     */
    Handler timerHandler, uiHandler;

    PreferencesService prefsService;

    SharedPreferences settings;

    MainService mainService;

    /**
     * backgroundIndex comes from MediaUtils.applyAutoTheme and selects one of backgroundDrawables.
     * textSizeMode 0 means small, 1 medium and anything else large. Each applied* field keeps the
     * value used when the activity was built; checkThemeChanged compares these with fresh settings
     * to decide whether to recreate.
     */
    int backgroundIndex = 0, appFont, appliedAppFont, appTextSize,
            appliedAppTextSize, textSizeMode = 1,
            theme = 0, appliedTheme = 0,
            themeColorLight = 0, appliedThemeColorLight = 0,
            themeColorDark = 0, appliedThemeColorDark = 0;

    float dayStartTime, dayEndTime, appliedDayStartTime, appliedDayEndTime;

    /**
     * lyricsMode "plain" selects plain text; any other value selects synced lyrics. searchField
     * picks which song attribute is added to the online search term.
     */
    String language, appliedLanguage, emptyStatus = "", emptyLabel = "",
            lyricsMode = "synced", searchField = "artist", searchUrl = "https://www.google.com/search?q=";

    boolean keepScreenOn = false, useAmoled, appliedUseAmoled;

    /**
     * Indexed by backgroundIndex in applyStatusBarTheme to set the window background.
     */
    int[] backgroundDrawables = new int[] { R.drawable.z_bk_1, R.drawable.z_bk_2, R.drawable.z_bk_3 };

    /**
     * Starts at -2 so the first timer tick that reads a different current track id treats it as a
     * track change and loads lyrics. requestAudioWriteAccess rejects any negative id.
     */
    long songId = -2;

    ServiceConnection mainConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName p1, IBinder p2) {

            try {
                // The binder cast only succeeds for MainService's own LocalBinder. A failure here
                // leaves mainBound false and mainService null.
                MainService.LocalBinder b = (MainService.LocalBinder) p2;
                mainService = b.getService();
                mainBound = true;
                mainService.addListener(ActivityLyricsOnline.this);
            } catch (Exception ignore) {
            }

            try {
                // lyricsMode is read before applyDisplaySettings runs. Its mode comparison then
                // finds no change and does not load lyrics itself; the first timer tick that sees
                // the track id loads them instead.
                lyricsMode = mainService.getLyricsSyncType();
            } catch (Exception ignore) {
            }

            applyDisplaySettings();
        }

        @Override
        public void onServiceDisconnected(ComponentName p1) {
            mainBound = false;
        }
    };

    /**
     * Connection to PreferencesService. MainService is started and bound only from this callback,
     * so it is always bound after the preferences service.
     */
    ServiceConnection prefsConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName p1, IBinder p2) {

            try {
                PreferencesService.LocalBinder b = (PreferencesService.LocalBinder) p2;
                prefsService = b.getService();
                prefsBound = true;
            } catch (Exception ignore) {
            }

            try {
                mainServiceIntent = new Intent(getApplicationContext(), MainService.class);
                // The service is started as well as bound, which keeps it running independently of
                // this binding.
                startForegroundService(mainServiceIntent);
                bindService(mainServiceIntent, mainConnection, Service.BIND_AUTO_CREATE);
            } catch (Exception ignore) {
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName p1) {
            prefsBound = false;
        }
    };

    public void backButtonClicked(View v) {
        this.finish();
    }

    public void menuButtonClicked(View v) {

        try {

            // Builds the overflow menu anchored to the tapped view. The click listener is attached
            // after show, which still works because it is only consulted when an item is tapped.
            PopupMenu pm = new PopupMenu(this, v);
            getMenuInflater().inflate(R.menu.menu_main_online_lyrics, pm.getMenu());

            pm.show();

            pm.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem p1) {

                    try {

                        // Each item calls the matching handler with a null view, which those
                        // handlers ignore. Unknown ids do nothing, and true is returned so the
                        // click counts as handled.
                        if (p1.getItemId() == R.id.delete_lyrics)
                            deleteLyricsClicked(null);

                        else if (p1.getItemId() == R.id.save_to_audio_file)
                            saveToAudioFileClicked(null);

                        else if (p1.getItemId() == R.id.manually_choose_lyrics)
                            chooseLyricsClicked(null);

                        else if (p1.getItemId() == R.id.show_embedded_lyrics)
                            embeddedLyricsClicked(null);

                    } catch (Exception ignore) {
                    }

                    return true;
                }
            });

        } catch (Exception ignore) {
        }
    }

    public void deleteLyricsClicked(View v) {

        try {

            // Only the file for the current lyricsMode is checked, so deletion is offered only
            // when the lyrics shown in this mode exist.
            if (!hasLyricsFile(songId)) {
                mainService.showToastMessage(getString(R.string.lyrics_not_found));
                return;
            }

            // Created on the main thread so the result posted below runs there.
            final Handler h = new Handler();

            (new IdTask(this, songId) {

                @Override
                public void run() {

                    try {

                        // Both the synced and the plain file are overwritten with the localized
                        // deletion message instead of being removed. The file is then non-empty,
                        // so hasLyricsFile stays true and loadLyrics shows the message rather than
                        // fetching the lyrics online again.
                        String dir = context.getFilesDir().getPath().toString() + "/music_player/lyrics/";
                        String info = context.getString(R.string.lyrics_deleted_by_user);
                        File infoFile = new File(dir + Long.toString(id));

                        try {
                            if (infoFile.exists())
                                infoFile.delete();
                        } catch (Exception ignore) {
                        }

                        BufferedWriter writer = new BufferedWriter(new FileWriter(dir + Long.toString(id)));
                        writer.write(info);
                        writer.flush();
                        writer.close();

                    } catch (Exception ignore) {
                    }

                    try {

                        // Same replacement for the plain-text file, done in its own try so a
                        // failure on the synced file does not skip it.
                        String dir = context.getFilesDir().getPath().toString() + "/music_player/plain_lyrics/";
                        String info = context.getString(R.string.lyrics_deleted_by_user);
                        File infoFile = new File(dir + Long.toString(id));

                        try {
                            if (infoFile.exists())
                                infoFile.delete();
                        } catch (Exception ignore) {
                        }

                        BufferedWriter writer = new BufferedWriter(new FileWriter(dir + Long.toString(id)));
                        writer.write(info);
                        writer.flush();
                        writer.close();

                    } catch (Exception ignore) {
                    }

                    h.post(new EnableTask(true) {

                        @Override
                        public void run() {
                            mainService.showToastMessage(getString(R.string.lyrics_deleted_successfully));
                            // Reloads on the main thread, so the deletion message now appears in
                            // the view.
                            loadLyrics();
                        }
                    });
                }
            }).start();

        } catch (Exception ignore) {
        }
    }

    public void chooseLyricsClicked(View v) {

        try {

            Intent i = new Intent(this, ActivityLyricsChooser.class);
            // Passes the current track id so the chooser knows which song the lyrics are for.
            i.putExtra("sent_song_id", songId);

            try {
                i.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            } catch (Exception ignore) {
            }

            startActivity(i);

        } catch (Exception ignore) {
        }
    }

    public void embeddedLyricsClicked(View v) {

        try {

            // Opens the embedded-lyrics screen and closes this one, so back does not return here.
            Intent i = new Intent(this, ActivityLyricsEmbedded.class);

            try {
                i.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            } catch (Exception ignore) {
            }

            startActivity(i);
            this.finish();

        } catch (Exception ignore) {
        }
    }

    public void saveToAudioFileClicked(View v) {

        try {

            // The check uses the current mode's file, while writeLyricsToAudioFile always reads
            // the plain-text file.
            if (!hasLyricsFile(songId)) {
                mainService.showToastMessage(getString(R.string.lyrics_not_found));
                return;
            }

            requestAudioWriteAccess();

        } catch (Exception e) {
        }
    }

    private void requestAudioWriteAccess() {

        // A negative id has no MediaStore row to request access for.
        if (songId < 0) {
            mainService.showToastMessage(getString(R.string.no_write_permission_for_this_file));
            return;
        }

        Uri u;
        List<Uri> req = new ArrayList<Uri>();

        u = ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, songId);
        req.add(u);

        // MediaStore.createWriteRequest builds the system consent prompt for writing the listed
        // media item. The result comes back to onActivityResult under request code 1240.
        PendingIntent pi = MediaStore.createWriteRequest(getContentResolver(), req);

        try {
            startIntentSenderForResult(pi.getIntentSender(), 1240, null, 0, 0, 0);
        } catch (Exception ignore) {
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        // Writes only when the result matches this request code and the user granted access.
        if (requestCode == 1240 && resultCode == Activity.RESULT_OK) {
            try {
                writeLyricsToAudioFile();
            } catch (Exception ignore) {
            }
        }
    }

    public void writeLyricsToAudioFile() {

        try {

            LinearLayout l;
            LayoutInflater in;

            in = LayoutInflater.from(this);
            // A non-cancelable waiting dialog stays up until the background task posts back and
            // cancels it.
            l = (LinearLayout) in.inflate(R.layout.layout_write_lyrics_waiting, null);

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setView(l);
            builder.setCancelable(false);
            AlertDialog dialog = builder.show();

            Song song = mainService.findSongById(songId);
            Handler handler = new Handler();

            // The tag edit runs on a SongReadTask thread. Results return through a handler created
            // on the main thread.
            SongReadTask task = new SongReadTask(this, songId, song) {

                @Override
                public void run() {

                    boolean saved = false;

                    try {

                        String dir = context.getFilesDir().getPath() + "/music_player/plain_lyrics/";
                        File f = new File(dir + Long.toString(id));
                        // readFile gives "" for a missing file, which would empty the tag.
                        if (!f.isFile())
                            throw new FileNotFoundException(f.getPath());
                        String lyrics = readFile(f);

                        dir = context.getFilesDir().getPath() + "/music_player/";
                        // The track is copied into a temporary file named after the song's
                        // extension, because jaudiotagger works on a File and chooses the format
                        // by its extension.
                        f = new File(dir + "tmp." + song.getFileExtension());

                        Uri u = ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, id);

                        try (OutputStream out = new FileOutputStream(f);
                                InputStream inp = context.getContentResolver().openInputStream(u)) {

                            byte[] buffer = new byte[1024];
                            int length;

                            // Copies in 1 KB chunks until read returns 0 or -1.
                            while ((length = inp.read(buffer)) > 0)
                                out.write(buffer, 0, length);

                            out.flush();
                            out.close();
                            inp.close();
                        }

                        // Turns on jaudiotagger's Android option before any file is read.
                        TagOptionSingleton.getInstance().setAndroid(true);

                        AudioFile audioFile = AudioFileIO.read(f);
                        // Uses the existing tag, or creates the format's default tag when the file
                        // has none.
                        Tag tag = audioFile.getTagOrCreateAndSetDefault();

                        tag.setField(FieldKey.LYRICS, lyrics);

                        audioFile.setTag(tag);
                        AudioFileIO.write(audioFile);

                        try (InputStream inputStream = new FileInputStream(f);
                                OutputStream outputStream = context.getContentResolver().openOutputStream(u, "wt")) {

                            int offset = 0;
                            byte[] buff = new byte[1024];

                            while ((offset = inputStream.read(buff)) > 0)
                                outputStream.write(buff, 0, offset);

                            outputStream.flush();
                            outputStream.close();
                            inputStream.close();
                        }

                        // Reached only if reading, tagging and both copies succeed. Any exception
                        // leaves saved false, so the dialog still closes but no toast is shown.
                        saved = true;

                    } catch (Exception ignore) {
                    }

                    // Copied into a final local so the posted runnable can read it.
                    final boolean ok = saved;

                    handler.post(new MuteTask(true) {

                        @Override
                        public void run() {

                            try {
                                dialog.cancel();
                            } catch (Exception ignore) {
                            }

                            try {
                                if (ok)
                                    mainService.showToast(getApplicationContext(), getString(R.string.lyrics_saved_successfully), Toast.LENGTH_SHORT);
                            } catch (Exception ignore) {
                            }
                        }
                    });
                }
            };

            task.start();

        } catch (Exception ignore) {
        }
    }

    public void fetchOnlineLyrics() {

        try {

            String secondSearchText = "";

            // searchField is read in applyDisplaySettings. Any value other than
            // these three leaves secondSearchText empty, so the search uses the title only.
            if (searchField.equals("artist"))
                secondSearchText = mainService.findSongById(songId).getFirstArtist();
            else if (searchField.equals("composer"))
                secondSearchText = mainService.findSongById(songId).getComposer();
            else if (searchField.equals("album"))
                secondSearchText = mainService.findSongById(songId).getAlbum();

            // Made on the calling thread, which is the main thread when reached through
            // loadLyrics, so the posted result updates views there.
            uiHandler = new Handler();

            // Searches by the current title plus the secondary text chosen above, on the task's
            // own thread.
            lyricsFetchTask = new ItemTask(this, songId, mainService.getCurrentTrackTitle(), secondSearchText) {

                @Override
                public void run() {

                    String lyrics = "", plainLyrics = "";
                    int responseCode = 0;
                    // Stays "null" when no exception occurs. Otherwise it holds the exception
                    // message, which is passed on with the result.
                    String errStr = "null";
                    HttpURLConnection urlConnection = null;

                    try {

                        // Runs once; the loop is only a block around the request.
                        do {

                            // The base address is the lyrics service's, unless the system property
                            // lrclib.url names another (the local stand-in sets it).
                            String urlString = System.getProperty("lrclib.url", "https://lrclib.net") + "/api/search?q=";
                            String query = name;

                            // The search term is name alone when secondaryTerm is empty or equals the
                            // localized "unknown" string. Otherwise secondaryTerm is appended after a space
                            // before URL encoding.
                            if (!secondaryTerm.isEmpty() && !secondaryTerm.equals(getString(R.string.unknown)))
                                query += " " + secondaryTerm;

                            // The title and the secondary term are joined, then URL-encoded; for
                            // example, title "Hello" with artist "Adele" gives the query
                            // "Hello+Adele".
                            urlString += URLEncoder.encode(query, "UTF-8");

                            URL url = new URL(urlString);
                            urlConnection = (HttpURLConnection) url.openConnection();

                            // HttpURLConnection throws from getInputStream on error status codes.
                            // The catch then records the message and the lyrics stay empty.
                            responseCode = urlConnection.getResponseCode();

                            InputStream in = urlConnection.getInputStream();
                            InputStreamReader reader = new InputStreamReader(in);
                            BufferedReader bufferedReader = new BufferedReader(reader);

                            int inHolder;
                            StringBuilder stringBuilder = new StringBuilder();

                            // Reads the body one char at a time into the builder.
                            while ((inHolder = bufferedReader.read()) != -1) {

                                char ch = (char) inHolder;
                                stringBuilder.append(ch);
                            }

                            bufferedReader.close();

                            // The response is parsed as a JSON array of matches.
                            JSONArray arr = new JSONArray(stringBuilder.toString());

                            // Takes the first match whose syncedLyrics is real text, along with
                            // that match's plainLyrics. org.json returns the string "null" for
                            // JSON null, hence that check. If no match has synced lyrics, both
                            // values are those of the last element. An empty array leaves both as
                            // "".
                            for (int i = 0; i < arr.length(); i++) {

                                lyrics = arr.getJSONObject(i).getString("syncedLyrics");
                                plainLyrics = arr.getJSONObject(i).getString("plainLyrics");

                                if (!lyrics.isEmpty() && !lyrics.equals("null"))
                                    break;
                            }

                        } while (false);

                    } catch (Exception ex) {
                        errStr = ex.getMessage();
                    } finally {
                        if (urlConnection != null)
                            urlConnection.disconnect();
                    }

                    // Reflects only the synced file. Plain lyrics can be saved while success stays
                    // false.
                    boolean success = false;

                    try {

                        if (!lyrics.isEmpty() && !lyrics.equals("null")) {

                            String dir = context.getFilesDir().getPath() + "/music_player/lyrics/";

                            // Replaces any earlier file for this track, deletion marker included.
                            File f = new File(dir + Long.toString(itemId));

                            try {
                                if (f.exists())
                                    f.delete();
                            } catch (Exception ignore) {
                            }

                            BufferedWriter writer = new BufferedWriter(new FileWriter(dir + Long.toString(itemId)));
                            writer.write(lyrics);
                            writer.flush();
                            writer.close();

                            success = true;
                        }

                    } catch (Exception ignore) {
                    }

                    try {

                        // Written independently of the synced file, so either kind can exist on
                        // disk without the other.
                        if (!plainLyrics.isEmpty() && !plainLyrics.equals("null")) {

                            String dir = context.getFilesDir().getPath() + "/music_player/plain_lyrics/";

                            File f = new File(dir + Long.toString(itemId));

                            try {
                                if (f.exists())
                                    f.delete();
                            } catch (Exception ignore) {
                            }

                            BufferedWriter writer = new BufferedWriter(new FileWriter(dir + Long.toString(itemId)));
                            writer.write(plainLyrics);
                            writer.flush();
                            writer.close();
                        }

                    } catch (Exception ignore) {
                    }

                    // A cancelled task still writes its files but does not touch the UI.
                    if (this.cancelled)
                        return;

                    // run ignores the values carried by LyricsFetchResult. showLyrics rereads the
                    // files for the current mode and shows lyrics_not_found when nothing usable
                    // was saved.
                    uiHandler.post(new LyricsFetchResult(success, responseCode, lyrics, plainLyrics, errStr) {

                        @Override
                        public void run() {
                            showLyrics();
                        }
                    });
                }
            };

            lyricsFetchTask.start();

        } catch (Exception ignore) {
        }
    }

    /**
     * Returns "" whenever a is empty, even if b is not; for example, "Adele" and "25" give "Adele
     * •  25".
     */
    public String joinWithBullet(String a, String b) {

        if (a.isEmpty())
            return "";

        return a + "  " + "\u2022" + "  " + b;
    }

    public void handleRefresh(String s) {

        try {

            // Only the "refresh_lyrics" message reloads lyrics.
            if (s.equals("refresh_lyrics"))
                loadLyrics();

        } catch (Exception ignore) {
        }
    }

    @Override
    public void onSortChanged(String p1) {
        // MainService's sort callback carries message strings, which handleRefresh interprets.
        handleRefresh(p1);
    }

    @Override
    public void onRepeatChanged(boolean p1) {
        // Used here only to re-read the lyrics display settings from MainService.
        applyDisplaySettings();
    }

    @Override
    public void onLoopChanged(boolean p1) {
    }

    @Override
    public void onShuffleChanged(boolean p1) {
        // A shuffle change closes this screen.
        this.finish();
    }

    public void nextButtonClicked(View v) {

        try {
            mainService.playNext();
        } catch (Exception ignore) {
        }
    }

    public void playPauseButtonClicked(View v) {

        try {

            // Decides from the state last observed by the timer, so the action matches the icon on
            // screen.
            if (playing)
                mainService.pauseOrStopPlayback();
            else
                mainService.resumePlayback();

        } catch (Exception ignore) {
        }
    }

    public void prevButtonClicked(View v) {

        try {
            mainService.skipBackOrPrevious();
        } catch (Exception ignore) {
        }
    }

    /**
     * Called after MainService connects and on every repeat change. It reapplies text size,
     * keep-screen-on and search field, and reloads lyrics only when the sync type changed.
     */
    public void applyDisplaySettings() {

        try {

            textSizeMode = mainService.getLyricsTextSize();
            keepScreenOn = mainService.isLyricsKeepScreenOn();
            searchField = mainService.getLyricsSecondText();

            if (textSizeMode == 0) {

                lyricView.setLrcTextSize(getResources().getDimensionPixelSize(R.dimen.lyricsLayoutLyricsTextSizeSmall));
                // The dimension is already converted to pixels, so it is set in COMPLEX_UNIT_PX to
                // avoid scaling it a second time.
                plainLyricsView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.lyricsLayoutLyricsTextSizeSmall));

            } else if (textSizeMode == 1) {

                lyricView.setLrcTextSize(getResources().getDimensionPixelSize(R.dimen.lyricsLayoutLyricsTextSizeMedium));
                plainLyricsView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.lyricsLayoutLyricsTextSizeMedium));

            } else {

                lyricView.setLrcTextSize(getResources().getDimensionPixelSize(R.dimen.lyricsLayoutLyricsTextSizeLarge));
                plainLyricsView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.lyricsLayoutLyricsTextSizeLarge));
            }

            // Adding or clearing the window flag keeps the screen awake only while this activity
            // is visible with the setting on.
            if (keepScreenOn)
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            else
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

            // A change between plain and synced mode switches to the other folder and reloads.
            if (!lyricsMode.equals(mainService.getLyricsSyncType())) {

                lyricsMode = mainService.getLyricsSyncType();
                loadLyrics();
            }

        } catch (Exception ignore) {
        }
    }

    public void showLyrics() {

        try {

            if (lyricsMode.equals("plain"))
                showPlainLyrics();
            else
                showSyncedLyrics();

        } catch (Exception ignore) {
        }
    }

    public void loadLyrics() {

        try {

            // An existing non-empty file for the current mode is shown directly. Otherwise a
            // "getting lyrics" placeholder appears and an online fetch starts, once for each call.
            if (hasLyricsFile(songId)) {

                showLyrics();

            } else {

                // The placeholder goes into whichever view the current mode displays, and the
                // other view is hidden.
                if (lyricsMode.equals("plain")) {

                    showPlainText(getString(R.string.getting_lyrics));
                    lyricView.setVisibility(View.GONE);
                    plainLyricsView.setVisibility(View.VISIBLE);

                } else {

                    showSyncedEmpty(getString(R.string.getting_lyrics));
                    lyricView.setVisibility(View.VISIBLE);
                    plainLyricsView.setVisibility(View.GONE);
                }

                fetchOnlineLyrics();
            }

        } catch (Exception ignore) {
        }
    }

    public boolean hasLyricsFile(long id) {

        File f;

        try {

            // Checks only the current mode's folder. An empty file counts as missing.
            if (lyricsMode.equals("plain")) {

                String dir = getFilesDir().getPath() + "/music_player/plain_lyrics/";
                f = new File(dir + Long.toString(id));

                if (f.exists() && f.isFile() && f.length() > 0)
                    return true;

                return false;

            } else {

                String dir = getFilesDir().getPath() + "/music_player/lyrics/";
                f = new File(dir + Long.toString(id));

                if (f.exists() && f.isFile() && f.length() > 0)
                    return true;
            }

        } catch (Exception ignore) {
        }

        return false;
    }

    public void showPlainLyrics() {

        try {

            File f;
            String dir = getFilesDir().getPath() + "/music_player/plain_lyrics/";

            f = new File(dir + Long.toString(songId));

            if (f.exists() && f.isFile() && f.length() > 0) {

                // Shows the file as text, with line endings normalized by readFileText.
                plainLyricsView.setText(readFileText(f));

                lyricView.setVisibility(View.GONE);
                plainLyricsView.setVisibility(View.VISIBLE);

                return;
            }

            // Without a usable plain file, the message is shown in the plain view.
            showPlainText(getString(R.string.lyrics_not_found));
            lyricView.setVisibility(View.GONE);
            plainLyricsView.setVisibility(View.VISIBLE);

        } catch (Exception ignore) {
        }
    }

    public void showSyncedLyrics() {

        try {

            File f;
            String dir = getFilesDir().getPath() + "/music_player/lyrics/";

            f = new File(dir + Long.toString(songId));

            if (f.exists() && f.isFile() && f.length() > 0) {

                // LrcParser turns the synced file into the line list the LrcView displays.
                List lines = LrcParser.parse(f);

                lyricView.setLrcData(lines);
                lyricView.setVisibility(View.VISIBLE);
                plainLyricsView.setVisibility(View.GONE);

                return;
            }

            // Without a usable synced file, the LrcView shows the message as its empty content.
            showSyncedEmpty(getString(R.string.lyrics_not_found));
            lyricView.setVisibility(View.VISIBLE);
            plainLyricsView.setVisibility(View.GONE);

        } catch (Exception ignore) {
        }
    }

    public void showPlainText(String msg) {

        try {
            plainLyricsView.setText(msg);
        } catch (Exception ignore) {
        }
    }

    public void showSyncedEmpty(String msg) {

        try {

            // Clearing the data first makes the LrcView show the empty-content text.
            lyricView.setLrcData(null);
            lyricView.setEmptyContent(msg);

        } catch (Exception ignore) {
        }
    }

    public String readFileText(File f) {
        try {

            // Rebuilds the text with the platform line separator after every line, including the
            // last. A missing or unreadable file yields "".
            String ln = System.getProperty("line.separator");
            Scanner s = new Scanner(f);
            StringBuilder b = new StringBuilder();

            while (s.hasNextLine()) {
                b.append(s.nextLine());
                b.append(ln);
            }

            s.close();

            return b.toString();

        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Runs on each onResume. The keys and defaults match onCreate. Any difference from the applied
     * values is stored and the activity is recreated, so onCreate applies the new look.
     */
    public void checkThemeChanged() {

        try {

            theme = settings.getInt("theme", 0);
            themeColorLight = settings.getInt("theme_color_light", 0);
            themeColorDark = settings.getInt("theme_color_dark", 0);
            language = settings.getString("language", "system");
            appFont = settings.getInt("app_font", 0);
            appTextSize = settings.getInt("app_text_size", 100);
            dayStartTime = settings.getFloat("day_start_time", 8f);
            dayEndTime = settings.getFloat("day_end_time", 20f);
            useAmoled = settings.getBoolean("use_amoled_in_day_night_mode", false);

            // Status and navigation bar colors and the background are reapplied on every call,
            // whether or not anything changed.
            applyStatusBarTheme(this);

            // appliedLanguage is set in onCreate, so it is non-null when compared here.
            if (appliedTheme != theme || appliedThemeColorLight != themeColorLight || appliedAppFont != appFont
                    || !appliedLanguage.equals(language) || appliedThemeColorDark != themeColorDark
                    || appliedDayStartTime != dayStartTime || appliedAppTextSize != appTextSize
                    || appliedDayEndTime != dayEndTime || appliedUseAmoled != useAmoled) {

                appliedTheme = theme;
                appliedThemeColorLight = themeColorLight;
                appliedThemeColorDark = themeColorDark;
                appliedDayStartTime = dayStartTime;
                appliedDayEndTime = dayEndTime;
                appliedUseAmoled = useAmoled;
                appliedAppFont = appFont;
                appliedLanguage = language;
                appliedAppTextSize = appTextSize;

                recreate();
            }

        } catch (Exception ignore) {
        }
    }

    public void applyStatusBarTheme(Activity a) {

        try {

            Window window = a.getWindow();

            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            // Bar colors are taken from the resources of the activity's current theme and
            // configuration.
            window.setStatusBarColor(a.getResources().getColor(R.color.topStatusBarColorMax));
            window.setNavigationBarColor(a.getResources().getColor(R.color.bottomNavColorMax));

            window.setBackgroundDrawableResource(backgroundDrawables[backgroundIndex]);

        } catch (Exception ignore) {
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        try {

            // Theme, locale, font and text size are read and applied before super.onCreate and
            // setContentView, so the inflated layout uses them.
            settings = getApplicationContext().getSharedPreferences("my_settings", MODE_PRIVATE);

            language = settings.getString("language", "system");
            appliedLanguage = language;

            appFont = settings.getInt("app_font", 0);
            appliedAppFont = appFont;

            appTextSize = settings.getInt("app_text_size", 100);
            appliedAppTextSize = appTextSize;

            theme = settings.getInt("theme", 0);
            appliedTheme = theme;

            themeColorLight = settings.getInt("theme_color_light", 0);
            appliedThemeColorLight = themeColorLight;

            themeColorDark = settings.getInt("theme_color_dark", 0);
            appliedThemeColorDark = themeColorDark;

            dayStartTime = settings.getFloat("day_start_time", 8f);
            appliedDayStartTime = dayStartTime;

            dayEndTime = settings.getFloat("day_end_time", 20f);
            appliedDayEndTime = dayEndTime;

            useAmoled = settings.getBoolean("use_amoled_in_day_night_mode", false);
            appliedUseAmoled = useAmoled;

            // Returns the background index that applyStatusBarTheme uses later.
            backgroundIndex = MediaUtils.applyAutoTheme(this, theme, dayStartTime, dayEndTime, themeColorLight, themeColorDark, useAmoled);
            MediaUtils.setAppLocale(this, language);
            MediaUtils.applyFontStyle(this, appFont);
            MediaUtils.applyTextSizeStyle(this, appTextSize);

        } catch (Exception ignore) {
        }

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_lyrics_online);

        rootLayout = findViewById(R.id.root);
        headerLayout = findViewById(R.id.header);
        lyricView = findViewById(R.id.lyric_view);
        plainLyricsView = findViewById(R.id.plain_lyrics_txt);
        playPauseButton = findViewById(R.id.play_pause);
        artistNameView = findViewById(R.id.artist_name);
        songNameView = findViewById(R.id.song_name);
        seekBar = findViewById(R.id.seek_bar);

        try {
            // TextView scrolls a marquee only while selected, so the title and artist lines are
            // selected here.
            songNameView.setSelected(true);
            artistNameView.setSelected(true);
        } catch (Exception ignore) {
        }

        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onProgressChanged(SeekBar p1, int p2, boolean p3) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar p1) {
                userSeeking = true;
            }

            @Override
            public void onStopTrackingTouch(SeekBar p1) {

                try {

                    // Cleared before the seek so the timer resumes moving the bar.
                    userSeeking = false;

                    // Scales progress against a 1000-step range. For example, progress 250 of a
                    // 200000 duration seeks to 50000.
                    mainService.seek((int) (p1.getProgress() * mainService.getTrackDuration() / 1000L));

                } catch (Exception ignore) {
                }
            }
        });

        // TimerTask runs on a background thread, so each tick posts its work to the main thread,
        // where views may be touched.
        progressTimer = new Timer();
        timerHandler = new Handler();

        progressTask = new TimerTask() {

            @Override
            public void run() {

                timerHandler.post(new Runnable() {

                    @Override
                    public void run() {

                        try {
                            // Advances the synced-lyric highlight to the current playback
                            // position.
                            lyricView.updateTime(mainService.getPosition());
                        } catch (Exception ignore) {
                        }

                        try {

                            if (playing != mainService.isPlaybackActive()) {

                                playing = mainService.isPlaybackActive();

                                if (playing)
                                    playPauseButton.setImageResource(R.drawable.pause_1);
                                else
                                    playPauseButton.setImageResource(R.drawable.play_1);
                            }

                        } catch (Exception ignore) {
                        }

                        try {

                            // A change in the current track id updates the title lines and loads
                            // that track's lyrics.
                            if (songId != mainService.getCurrentTrackId()) {

                                songId = mainService.getCurrentTrackId();

                                artistNameView.setText(joinWithBullet(mainService.getArtistName(), mainService.getAlbumName()));
                                songNameView.setText(mainService.getCurrentTrackTitle());

                                loadLyrics();
                            }

                        } catch (Exception ignore) {
                        }

                        try {

                            // Maps the position onto the bar's max. For example, position 50000 of
                            // duration 200000 with max 1000 gives 250.
                            if (!userSeeking) {

                                long currentPosition = mainService.getPosition() * seekBar.getMax() / mainService.getTrackDuration();

                                seekBar.setProgress((int) currentPosition);

                            }

                        } catch (Exception ignore) {

                        }
                    }
                });
            }
        };

        // First tick after 100 ms, then every 200 ms until onDestroy cancels the timer.
        progressTimer.schedule(progressTask, 100, 200);
    }

    @Override
    public void onDestroy() {

        try {

            // Each connection is released on its own, according to its bound flag.
            if (mainBound) {

                // The listener is removed before unbinding, so MainService stops calling this
                // destroyed activity.
                mainService.removeListener(this);

                unbindService(mainConnection);
                mainBound = false;
            }

            if (prefsBound) {

                unbindService(prefsConnection);
                prefsBound = false;
            }

        } catch (Exception ignore) {
        }

        try {
            // Cancelling stops further ticks from posting view updates after destruction.
            progressTimer.cancel();
        } catch (Exception ignore) {
        }

        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {

        try {
            setIntent(intent);
        } catch (Exception ignore) {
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

            // The binding chain starts only when MainService is not already bound, so returning to
            // a live activity does not bind again. prefsBound takes bindService's return value.
            if (!mainBound) {
                prefsServiceIntent = new Intent(this, PreferencesService.class);
                startForegroundService(prefsServiceIntent);
                prefsBound = bindService(prefsServiceIntent, prefsConnection, Service.BIND_AUTO_CREATE);
            }

        } catch (Exception ignore) {
        }

        // Runs after binding starts and may recreate the activity when a theme setting changed.
        checkThemeChanged();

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
