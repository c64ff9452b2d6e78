/*
 * Shows every lyrics result that lrclib returns for one song and saves the one the user taps.
 * onCreate reads the song id, then starts and binds MainService. The search runs only once the
 * connection delivers the service. The query is built on the UI thread, while the HTTP fetch and
 * JSON parsing run on a worker thread. The results come back through a Handler to showResults,
 * which fills the list. A tap passes its position to saveLyrics, which indexes lists kept parallel
 * to the adapter rows.
 */
package renvania.musicplayer;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;

import power.amp.musicplayer.pi.audioplayer.R;

import app.model.LyricLine;
import app.model.PlaylistListener;
import app.model.Song;
import app.ui.BaseActivity;
import app.ui.LyricsAdapter;
import app.ui.MediaUtils;

/**
 * Lists every lrclib result for the song sent as "sent_song_id". The one picked is written to the
 * lyrics files that ActivityLyricsOnline reads, then "refresh_lyrics" is sent and the screen closes.
 */
public class ActivityLyricsChooser extends BaseActivity implements PlaylistListener
{
    MainService mainService;
    boolean mainServiceBound = false;
    /**
     * Stays -2 when the intent carries no "sent_song_id" extra.
     */
    long songId = -2;

    ListView listView;
    TextView statusText;
    ProgressBar progressBar;

    /**
     * Holds the rows that LyricsAdapter shows. Row i of this list matches entry i of syncedLyrics
     * and plainLyrics.
     */
    ArrayList lyricLines = new ArrayList();
    ArrayList<String> syncedLyrics = new ArrayList<>();
    ArrayList<String> plainLyrics = new ArrayList<>();

    /**
     * Indexed by the value that MediaUtils.applyAutoTheme returns in onCreate. An index outside
     * 0..2 is caught there, and the window keeps its default background.
     */
    int[] backgroundDrawables = {
            R.drawable.z_bk_1,
            R.drawable.z_bk_2,
            R.drawable.z_bk_3
    };

    ServiceConnection mainServiceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName className, IBinder binder) {
            try {
                mainService = ((MainService.LocalBinder) binder).getService();
                mainServiceBound = true;
                mainService.addListener(ActivityLyricsChooser.this);
                // The search needs mainService to look up the song and read the settings, so it
                // starts here and not in onCreate. Any failure is swallowed, which leaves the
                // progress bar running.
                searchLyrics();
            } catch(Exception e){}
        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            mainServiceBound = false;
        }
    };

    /**
     * Searches lrclib with the title and the secondary field chosen in the lyrics settings, as
     * ActivityLyricsOnline does, but keeps every result instead of the first synced one.
     */
    public void searchLyrics()
    {
        try
        {
            Song song = mainService.findSongById(songId);
            String field = mainService.getLyricsSecondText();
            String secondSearchText = "";
            // A setting other than the three handled here leaves secondSearchText empty, so only
            // the title is searched.
            if (field.equals("artist")) secondSearchText = song.getFirstArtist();
            else if (field.equals("composer")) secondSearchText = song.getComposer();
            else if (field.equals("album")) secondSearchText = song.getAlbum();

            String query = song.getTitle();
            // With title "Song" and artist "X", the query becomes "Song X", which URL-encodes to
            // "Song+X". An artist equal to the unknown label is left out.
            if (!secondSearchText.isEmpty() && !secondSearchText.equals(getString(R.string.unknown)))
                query += " " + secondSearchText;
            final String urlString = System.getProperty("lrclib.url", "https://lrclib.net") + "/api/search?q=" + URLEncoder.encode(query, "UTF-8");
            // Created on the UI thread, since onServiceConnected runs there. Its posts therefore
            // let showResults touch views safely.
            final Handler handler = new Handler();

            new Thread() {
                @Override
                public void run() {
                    // The worker fills its own lists and never touches the activity's fields, so
                    // those fields change only in showResults on the UI thread.
                    final ArrayList lines = new ArrayList();
                    final ArrayList<String> synced = new ArrayList<>();
                    final ArrayList<String> plain = new ArrayList<>();
                    boolean ok = false;
                    HttpURLConnection connection = null;
                    try {
                        connection = (HttpURLConnection) new URL(urlString).openConnection();
                        BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
                        StringBuilder body = new StringBuilder();
                        String line;
                        while ((line = reader.readLine()) != null) body.append(line).append('\n');
                        reader.close();

                        JSONArray arr = new JSONArray(body.toString());
                        for (int i = 0; i < arr.length(); i++) {
                            JSONObject o = arr.getJSONObject(i);
                            // The "null" fallback covers a missing key. A JSON null also comes
                            // back from Android's optString as the text "null", so one check
                            // handles both.
                            String s = o.optString("syncedLyrics", "null");
                            String p = o.optString("plainLyrics", "null");
                            // Entries without any lyrics text have nothing to pick.
                            if ((s.isEmpty() || s.equals("null")) && (p.isEmpty() || p.equals("null"))) continue;
                            // A duration of 215.4 seconds truncates to 215 and formats as "3:35".
                            // A missing duration shows "0:00".
                            int seconds = (int) o.optDouble("duration", 0);
                            String duration = String.format("%d:%02d", seconds / 60, seconds % 60);
                            // The row shows the plain text when there is any, and the synced text
                            // otherwise.
                            lines.add(new LyricLine(o.optString("trackName"), o.optString("artistName"), o.optString("albumName"), duration, (p.isEmpty() || p.equals("null")) ? s : p));
                            // Both texts are added for every kept entry, even the value "null", so
                            // the indexes stay aligned with lines.
                            synced.add(s);
                            plain.add(p);
                        }
                        // Set only after the whole array is parsed. An exception anywhere before
                        // this line leaves success false.
                        ok = true;
                    } catch (Exception e) {
                    } finally {
                        if (connection != null) connection.disconnect();
                    }

                    final boolean success = ok;
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            showResults(success, lines, synced, plain);
                        }
                    });
                }
            }.start();
        }
        catch (Exception e)
        {
            progressBar.setVisibility(View.GONE);
            statusText.setText(getString(R.string.no_match_found));
        }
    }

    public void showResults(boolean success, ArrayList lines, ArrayList<String> synced, ArrayList<String> plain)
    {
        // The fields are replaced here, on the UI thread, so the item click listener always
        // indexes lists that match the adapter it sees.
        lyricLines = lines;
        syncedLyrics = synced;
        plainLyrics = plain;
        progressBar.setVisibility(View.GONE);
        if (!success) statusText.setText(getString(R.string.internet_connection_error));
        else if (lines.isEmpty()) statusText.setText(getString(R.string.no_match_found));
        else statusText.setText(getString(R.string.search_completed));
        // The adapter is set in every case, including when the search failed.
        listView.setAdapter(new LyricsAdapter(this, lyricLines));
    }

    /**
     * Replaces the lyrics files of the song with the picked entry. As in ActivityLyricsOnline, a
     * value the entry lacks keeps the file already stored.
     */
    public void saveLyrics(int position)
    {
        String dir = getFilesDir().getPath() + "/music_player/";
        // position comes straight from the list click. It is valid for both lists because they
        // were filled in step with the rows.
        writeLyricsFile(dir + "lyrics/" + songId, syncedLyrics.get(position));
        writeLyricsFile(dir + "plain_lyrics/" + songId, plainLyrics.get(position));
        try {
            mainService.searchFor("refresh_lyrics");
        } catch (Exception e) {}
        // Closes the screen after any tap, even when neither file could be written.
        finish();
    }

    public void writeLyricsFile(String path, String lyrics)
    {
        try {
            // A "null" or empty text writes nothing, so the song's existing file for that kind is
            // kept.
            if (lyrics.isEmpty() || lyrics.equals("null")) return;
            java.io.File f = new java.io.File(path);
            if (f.exists()) f.delete();
            // Exceptions are swallowed, for example when the target directory does not exist. A
            // failed write returns silently.
            BufferedWriter writer = new BufferedWriter(new FileWriter(f));
            writer.write(lyrics);
            writer.close();
        } catch (Exception e) {}
    }

    public void backButtonClicked(View view)
    {
        finish();
    }

    @Override
    public void onShuffleChanged(boolean enableShuffle)
    {
        // A shuffle change from the service closes this screen. The other listener callbacks do
        // nothing.
        finish();
    }

    @Override
    public void onRepeatChanged(boolean enableRepeat)
    {
    }

    @Override
    public void onLoopChanged(boolean enableLoop)
    {
    }

    @Override
    public void onSortChanged(String sortMode)
    {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // Index 0 is used when reading the settings or applying the theme throws.
        int backgroundIndex = 0;
        try
        {
            SharedPreferences settings = getApplicationContext().getSharedPreferences("my_settings", MODE_PRIVATE);
            // The theme, locale, font and text size are applied before super.onCreate and
            // setContentView, so the inflated layout picks them up. The defaults give an 8 to 20
            // day window.
            backgroundIndex = MediaUtils.applyAutoTheme(this, settings.getInt("theme", 0), settings.getFloat("day_start_time", 8f), settings.getFloat("day_end_time", 20f), settings.getInt("theme_color_light", 0), settings.getInt("theme_color_dark", 0), settings.getBoolean("use_amoled_in_day_night_mode", false));
            MediaUtils.setAppLocale(this, settings.getString("language", "system"));
            MediaUtils.applyFontStyle(this, settings.getInt("app_font", 0));
            MediaUtils.applyTextSizeStyle(this, settings.getInt("app_text_size", 100));
        }
        catch (Exception e){}

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lyrics_chooser);
        try {
            getWindow().setBackgroundDrawableResource(backgroundDrawables[backgroundIndex]);
        } catch (Exception e) {}

        songId = getIntent().getLongExtra("sent_song_id", -2);
        listView = findViewById(R.id.list_view);
        statusText = findViewById(R.id.search_status_txt);
        progressBar = findViewById(R.id.progress_bar);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                saveLyrics(position);
            }
        });

        Intent intent = new Intent(getApplicationContext(), MainService.class);
        // The service is started as well as bound, so it keeps running after this screen unbinds
        // in onDestroy.
        startForegroundService(intent);
        bindService(intent, mainServiceConnection, BIND_AUTO_CREATE);
    }

    @Override
    public void onDestroy()
    {
        try
        {
            if (mainServiceBound)
            {
                // Guarded by the flag because mainService is still null when the connection never
                // arrived.
                mainService.removeListener(this);
            }
            // onCreate always binds, so this unbinds even before the connection is made or after
            // it was lost.
            unbindService(mainServiceConnection);
            mainServiceBound = false;
        }
        catch(Exception e){}

        super.onDestroy();
    }
}
