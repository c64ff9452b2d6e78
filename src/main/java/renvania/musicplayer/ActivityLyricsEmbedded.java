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

import power.amp.musicplayer.pi.audioplayer.R;

import app.ui.BaseActivity;
import app.ui.MediaUtils;

import app.model.PlaylistListener;
import app.model.Song;

import app.task.MuteTask;
import app.task.SongReadTask;
import app.task.NamedTask;
import app.task.TrackUriLoader;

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

/**
 * Activity to display embedded lyrics from the currently playing song.
 * Reads lyrics from the song's metadata using JAudioTagger library.
 * Allows editing or deleting embedded lyrics tags.
 */
public class ActivityLyricsEmbedded extends BaseActivity implements PlaylistListener 
{
    boolean mainServiceBound = false, preferencesServiceBound = false;
    Intent mainServiceIntent, prefsServiceIntent;
    PreferencesService preferencesService;
    MainService mainService;

    SharedPreferences preferences;
    Handler handler;
    Timer timer;
    TimerTask timerTask;

    LinearLayout root;
    LinearLayout header;
    TextView songName, artistName, lyricsText;
    ImageView playPause;
    SeekBar seekBar;

    // shared preferences values and the values currently applied to this activity
    String language, appliedLanguage;
    int appFont, appliedFont;
    int textSize, appliedTextSize;
    int theme = 0, appliedTheme = 0, backgroundNumber = 0, themeColorLight = 0, appliedThemeColorLight = 0, themeColorDark = 0, appliedThemeColorDark = 0;
    float dayStartTime, dayEndTime, appliedDayStartTime, appliedDayEndTime;
    boolean oLEDTheme, appliedOLEDTheme;

    // current playing track variables
    boolean playing = false;
    /**
     * Starts negative so the first timer tick always sees a different id from any real MediaStore
     * id and loads the header and lyrics. Negative ids are also refused by requestWritePermission.
     */
    long songId = -2L;
    boolean seeking = false;

    int settingsTextSize = 1;
    boolean settingsScreenOn = false;

    boolean hasEmbeddedLyrics = false;

    // number of the latest lyrics load, only that load may update the lyrics view
    int lyricsLoadNumber = 0;

    // window background drawables, selected by the background number
    int[] backgrounds = {R.drawable.z_bk_1, R.drawable.z_bk_2, R.drawable.z_bk_3};

    /**
     * Requests write permission for the current song file to modify its metadata.
     * Creates a write request for the specific audio file URI.
     */
    private void requestWritePermission() {
        // A negative id has no MediaStore row, so no content uri can be built for the write
        // request.
        if (songId < 0) {
            mainService.showToastMessage(getString(R.string.no_write_permission_for_this_file));
        }
        else {
            // select the uri first
            Uri uriContent = ContentUris.withAppendedId(
                    MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, songId);

            // create a list where you can add one or more uris to change
            List<Uri> uriList = new ArrayList<>();
            uriList.add(uriContent);

            // create write request for android 11+ (R)
            PendingIntent intent = MediaStore.createWriteRequest(
                    this.getContentResolver(), uriList);

            // then send the write request
            try {
                // The request code 1240 must match the check in onActivityResult. If the sender
                // cannot be started, the exception is swallowed and nothing further happens.
                startIntentSenderForResult(intent.getIntentSender(), 1240, null, 0, 0, 0);
            } catch (Exception ignored) { }
        }
    }

    /**
     * Applies display settings based on preferences.
     * Sets text size for lyrics and screen-on flag.
     */
    public void applyDisplaySettings() 
    {
        try {
            settingsTextSize = mainService.getLyricsTextSize(); 
            settingsScreenOn = mainService.isLyricsKeepScreenOn();

            // Only 0 and 1 are matched. Every other value, including negative ones, falls through
            // to the large size.
            if (settingsTextSize == 0) {
                // COMPLEX_UNIT_PX is used because getDimensionPixelSize already returns pixels.
                // Passing them as sp would scale them a second time.
                lyricsText.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                        getResources().getDimensionPixelSize(R.dimen.lyricsLayoutLyricsTextSizeSmall));
            }
            else if (settingsTextSize == 1) {
                lyricsText.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                        getResources().getDimensionPixelSize(R.dimen.lyricsLayoutLyricsTextSizeMedium));
            }
            else { // large
                lyricsText.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                        getResources().getDimensionPixelSize(R.dimen.lyricsLayoutLyricsTextSizeLarge));
            }

            // keep screen on if requested
            if (settingsScreenOn) {
                // The flag sits on this activity's window only, so it stops applying once the
                // window goes away.
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            } else {
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            }
        } catch (Exception ignored) { }
    }

    /**
     * Loads shared preferences for theme, language, font, and text size settings.
     * Recreates the activity if any settings have been modified.
     */
    public void loadPreferences() 
    {
        try {
            // This runs on every resume. The values are compared with the applied copies below to
            // catch changes made on the settings screen.
            theme = preferences.getInt("theme", 0);
            themeColorLight = preferences.getInt("theme_color_light", 0); // regular day theme color
            themeColorDark = preferences.getInt("theme_color_dark", 0); // dark/night theme color

            language = preferences.getString("language", "system");
            appFont = preferences.getInt("app_font", 0);
            textSize = preferences.getInt("app_text_size", 100);
            dayStartTime = preferences.getFloat("day_start_time", 8.0F); // automatic theme day/night start time
            dayEndTime = preferences.getFloat("day_end_time", 20.0F); // automatic theme day/night end time

            oLEDTheme = preferences.getBoolean("use_amoled_in_day_night_mode", false); // if true, use amoled dark themes instead

            // apply the colors of the status bar and navigation bar and the window background
            applyWindowTheme(ActivityLyricsEmbedded.this);

            // restart this activity if needed
            if (appliedTheme != theme ||
                    appliedThemeColorLight != themeColorLight ||
                    appliedFont != appFont ||
                    !appliedLanguage.equals(language) ||
                    appliedThemeColorDark != themeColorDark ||
                    appliedDayStartTime != dayStartTime ||
                    appliedTextSize != textSize ||
                    appliedDayEndTime != dayEndTime ||
                    appliedOLEDTheme != oLEDTheme) {
                // The applied copies are updated before recreate(), so a second call on this
                // instance does not request another recreate.
                appliedTheme = theme;
                appliedThemeColorLight = themeColorLight;
                appliedThemeColorDark = themeColorDark;
                appliedDayStartTime = dayStartTime;
                appliedDayEndTime = dayEndTime;
                appliedOLEDTheme = oLEDTheme;
                appliedFont = appFont;
                appliedLanguage = language;
                appliedTextSize = textSize;

                recreate();
            }
        } catch (Exception ignored) { }
    }

    /**
     * Reloads lyrics when the "refresh_lyrics" message is received.
     * @param key Received message
     */
    public void onPreferenceChanged(String key) 
    {
        try {
            // Only this key matters here. A null key throws, and the exception is swallowed.
            if (key.equals("refresh_lyrics")) {
                loadLyrics();
            }
        } catch (Exception ignored) { }
    }

    /**
     * Formats the artist and album name for display in the header.
     * @param artistName Artist name
     * @param albumName Album name
     * @return Formatted string "Artist  •  Album" or empty if no artist
     */
    public String formatArtistAlbum(String artistName, String albumName) {
        // show nothing if there is no artist name
        if (artistName.isEmpty()) {
            return "";
        }
        // build a single artist album string
        return artistName + "  •  " + albumName;
    }

    /**
     * Loads and displays embedded lyrics from the current song's metadata.
     * Reads the lyrics using JAudioTagger in the background.
     */
    public void loadLyrics() 
    {
        try {
            // This placeholder stays visible if anything below throws before the background task
            // starts.
            lyricsText.setText(getString(R.string.reading_lyrics));

            // get the current playing track uri
            Song playingTrack = mainService.findSongById(songId);
            String playingTrackFilePath = playingTrack.getFilePath();
            Uri playingTrackUri = ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, songId);
            final int loadNumber = ++lyricsLoadNumber;

            // copy the playing song to a temporary file and read the metadata from that copy
            // in a background task
            new TrackUriLoader(getApplicationContext(), playingTrackUri, playingTrackFilePath, playingTrack) {
                @Override
                public void run() {

                    // initialize the lyrics
                    String lyrics = "";
                    
                    // the temporary file is shared, so only one task uses it at a time
                    synchronized (ActivityLyricsEmbedded.class) {
                    try {
                        // FileOutputStream does not create missing parent directories. If
                        // music_player does not exist, opening the file throws, and the result is
                        // shown as "not found".
                        String tempPath = context.getFilesDir().getPath() + "/music_player/"; 
                        // The copy keeps the track's extension, for example "mp3" gives
                        // .../music_player/tmp.mp3. AudioFileIO picks its reader from that
                        // extension. deleteEmbeddedLyrics builds the same path.
                        String tempFilePath = tempPath + "tmp." + track.getFileExtension();

                        File tempFile = new File(tempFilePath);

                        // copy this track to the temporary file
                        try (OutputStream os = new FileOutputStream(tempFile);
                             InputStream is = context.getContentResolver().openInputStream(uri)) {

                            byte[] buffer = new byte[1024];
                            int bytesRead = 0;
                            // Copies in 1 KB chunks until read() returns -1 at end of stream.
                            while ((bytesRead = is.read(buffer)) > 0) {
                                os.write(buffer, 0, bytesRead);
                            }

                            // output stream should be flushed
                            os.flush();
                        }

                        // This is set before every read so the library runs in its Android mode.
                        TagOptionSingleton.getInstance().setAndroid(true);

                        // reading metadata from the copied tmp file instead
                        AudioFile audioFile = AudioFileIO.read(tempFile);

                        // A file with no tag gets an empty default tag here. getFirst then returns
                        // an empty string instead of failing.
                        Tag tag = audioFile.getTagOrCreateAndSetDefault();
                        lyrics = tag.getFirst(FieldKey.LYRICS);
                    } catch(Exception ignored) { }
                    }

                    // update the views on the UI thread
                    handler.post(new NamedTask(lyrics, true) {
                        @Override
                        public void run() {
                            // a newer load has started, so this result is out of date
                            if (loadNumber != lyricsLoadNumber) {
                                return;
                            }

                            // show 'no lyrics found' message if no embedded lyrics has been available
                            if (name.isEmpty()) {
                                lyricsText.setText(getString(R.string.embedded_lyrics_not_found));
                                // This flag decides whether deleteLyricsClicked asks for write
                                // permission or just shows a toast.
                                hasEmbeddedLyrics = false;
                            }
                            // else show the embedded lyrics 
                            else {
                                lyricsText.setText(name);
                                hasEmbeddedLyrics = true;
                            }
                        }
                    });
                }
            }.start();
        } catch (Exception ignored) { }
    }

    /**
     * Deletes the embedded lyrics from the current song's metadata.
     */
    public void deleteEmbeddedLyrics() {
        try {
            // first, show a waiting dialog while the lyrics are being deleted
            LinearLayout view = (LinearLayout) LayoutInflater.from(ActivityLyricsEmbedded.this).inflate(R.layout.layout_delete_lyrics_waiting, null);

            // finally build the dialog
            AlertDialog.Builder builder = new AlertDialog.Builder(ActivityLyricsEmbedded.this);
            builder.setView(view);
            builder.setCancelable(false);
            AlertDialog dialog = builder.show();

            // get the current playing track uri
            Song playingTrack = mainService.findSongById(songId);

            // handler to run the statements after the deletion on the UI thread
            Handler mainHandler = new Handler();

            // the deletion runs in a background task
            new SongReadTask(this, songId, playingTrack) {

                @Override
                public void run() {
                    boolean deleted = false;
                    // the temporary file is shared, so only one task uses it at a time
                    synchronized (ActivityLyricsEmbedded.class) {
                    try {
                        // copy the file to a temporary file and modify that copy
                        String tempPath = context.getFilesDir().getPath() + "/music_player/";
                        String tempFilePath = tempPath + "tmp." + song.getFileExtension();
                        File tempFile = new File(tempFilePath);

                        // Uses the id captured when the task was created, not the current songId.
                        // The track may change while the task runs.
                        Uri fileUri = ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, id);

                        try (OutputStream os = new FileOutputStream(tempFile);
                             InputStream is = context.getContentResolver().openInputStream(fileUri)) {

                            byte[] buffer = new byte[1024];
                            int bytesRead = 0;
                            while ((bytesRead = is.read(buffer)) > 0) {
                                os.write(buffer, 0, bytesRead);
                            }

                            // output stream should be flushed
                            os.flush();
                        }

                        TagOptionSingleton.getInstance().setAndroid(true);

                        AudioFile audioFile = AudioFileIO.read(tempFile);

                        // set the lyrics to empty string and write it
                        Tag tag = audioFile.getTagOrCreateAndSetDefault();
                        // The field is set to an empty string rather than removed. A later read
                        // then returns "" and shows "not found".
                        tag.setField(FieldKey.LYRICS,"");

                        // apply changes
                        audioFile.setTag(tag);

                        // write it!
                        AudioFileIO.write(audioFile);

                        // copy the modified temporary file back to the original song
                        // input stream refers to the temporary file
                        // output stream refers to the actual song file, truncated before writing
                        try (InputStream tis = new FileInputStream(tempFile);
                             OutputStream tos = context.getContentResolver().openOutputStream(fileUri, "wt")) {

                            byte[] tbuffer = new byte[1024];
                            int tbytesRead = 0;
                            while ((tbytesRead = tis.read(tbuffer)) > 0) {
                                tos.write(tbuffer, 0, tbytesRead);
                            }

                            // output stream should be flushed
                            tos.flush();
                        }

                        deleted = true;
                    } catch (Exception ignored) {
                    }
                    }
                    final boolean succeeded = deleted;

                    // Posted after the try block, so the dialog is dismissed whether or not the
                    // write succeeded. The toast is shown only on success. The lyrics view is not
                    // reloaded here.
                    mainHandler.post(new MuteTask(true) {
                        @Override
                        public void run() {
                            // deletion has been finished, so dismiss the dialog now
                            dialog.cancel();

                            try {
                                // and show this message, in a toast
                                if (succeeded) {
                                    mainService.showToast(getApplicationContext(), getString(R.string.lyrics_deleted_successfully), Toast.LENGTH_SHORT);
                                }
                            } catch (Exception ignored) { }
                        }
                    });
                }
            }.start(); // start the task
        } catch (Exception ignored) { }
    }

    /**
     * Applies window theme based on current preferences.
     * Sets status bar, navigation bar, and background colors.
     * @param activity Activity to apply theme to
     */
    public void applyWindowTheme(Activity activity) 
    {
        try {
            Window window = activity.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

            window.setStatusBarColor(activity.getResources().getColor(R.color.topStatusBarColorMax));

            window.setNavigationBarColor(activity.getResources().getColor(R.color.bottomNavColorMax));

            // Valid indexes are 0 to 2. Any other backgroundNumber throws, and the window keeps
            // its current background.
            window.setBackgroundDrawableResource(backgrounds[backgroundNumber]);
        } catch (Exception ignored) { }
    }

    /**
     * Called when back button is clicked. Finishes this activity.
     * @param view The view that was clicked (can be null)
     */
    public void backButtonClicked(View view) { finish(); }

    /**
     * Finishes this activity.
     * @param shuffleEnabled Ignored
     */
    @Override
    public void onShuffleChanged(boolean shuffleEnabled) { finish(); }

    /**
     * Called when delete button is clicked. Requests write permission to delete the embedded lyrics.
     * @param view The view that was clicked
     */
    public void deleteLyricsClicked(View view) {
        try {
            // if no embedded lyrics has been found on the song file
            if (!hasEmbeddedLyrics) {
                // then just show 'no lyrics found' message
                mainService.showToastMessage(getString(R.string.lyrics_not_found));
            }
            // else ask for the write permission first
            else {
                requestWritePermission();
            }
        } catch (Exception ignored) { }
    }

    /**
     * Called when edit button is clicked. Opens lyrics editor activity.
     * @param view The view that was clicked
     */
    public void editLyricsClicked(View view) {
        try {
            // show edit lyrics activity now
            Intent intent = new Intent(ActivityLyricsEmbedded.this, ActivityLyricsEdit.class);
            // The id is passed as a long, so the receiver must read it with getLongExtra under
            // this key.
            intent.putExtra("sent_song_id", songId);

            try {
                // An existing instance of the editor is brought forward instead of starting a
                // second one.
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            } catch (Exception ignored) { }

            startActivity(intent);
        } catch (Exception ignored) { }
    }

    /**
     * Unused in this activity.
     * @param repeatEnabled Ignored
     */
    @Override
    public void onRepeatChanged(boolean repeatEnabled) { }

    /**
     * Reapplies display settings.
     * @param loopEnabled Ignored
     */
    @Override
    public void onLoopChanged(boolean loopEnabled) {
        applyDisplaySettings();
    }

    /**
     * Called when menu button is clicked. Shows popup menu with lyrics options.
     * @param view The view that was clicked
     */
    public void menuButtonClicked(View view) 
    {
        try {
            PopupMenu popupMenu = new PopupMenu(ActivityLyricsEmbedded.this, view);
            getMenuInflater().inflate(R.menu.menu_main_embedded_lyrics, popupMenu.getMenu());

            popupMenu.show();

            //Handle item clicks
            popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    try {
                        if (item.getItemId() == R.id.delete_lyrics) {
                            // null is fine here because these handlers never use the view.
                            deleteLyricsClicked(null);
                        }
                        else if (item.getItemId() == R.id.edit_lyrics) {
                            editLyricsClicked(null);
                        }
                        else if (item.getItemId() == R.id.show_online_lyrics) {
                            onlineLyricsClicked(null);
                        }
                    } catch (Exception ignored) { }

                    // Returning true marks every item click as handled.
                    return true;
                }
            });
        } catch (Exception ignored) { }
    }

    /**
     * Forwards the received message to onPreferenceChanged.
     * @param sortBy Received message
     */
    @Override
    public void onSortChanged(String sortBy) {
        // Only "refresh_lyrics" has an effect. Other values are ignored by onPreferenceChanged.
        onPreferenceChanged(sortBy);
    }

    /**
     * Called when next button is clicked. Skips to next track.
     * @param view The view that was clicked
     */
    public void nextButtonClicked(View view) {
        try {
            mainService.playNext();
        } catch (Exception ignored) { }
    }

    /**
     * Handles the write request result from MediaStore.
     * @param requestCode Request code (1240 for the write request)
     * @param resultCode Result code (RESULT_OK if approved)
     * @param data Result data
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) 
    {
        super.onActivityResult(requestCode, resultCode, data);
        // this is for the delete button
        if (requestCode == 1240) {
            // Deletion only starts when the user grants write access in the system dialog.
            if (resultCode == RESULT_OK) {
                // then delete the lyrics
                try {
                    deleteEmbeddedLyrics();
                } catch (Exception ignored) { }
            }
        }
    }

    /**
     * Called when back button is pressed. Uses the default behavior.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Called when activity is created. Initializes UI, preferences, and starts timer.
     * @param savedInstanceState Saved instance state bundle
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // load the settings and apply theme, language, font and text size
        try {
            // get the shared preference values to check if the user changes anything in the settings screen
            // and store them as applied values, and reload this activity if needed
            preferences = getApplicationContext().getSharedPreferences("my_settings", Activity.MODE_PRIVATE); // get shared preferences

            language = preferences.getString("language", "system");
            appliedLanguage = language;

            appFont = preferences.getInt("app_font", 0);
            appliedFont = appFont;

            textSize = preferences.getInt("app_text_size", 100);
            appliedTextSize = textSize;

            theme = preferences.getInt("theme", 0);
            appliedTheme = theme;

            themeColorLight = preferences.getInt("theme_color_light", 0); // regular day theme color
            appliedThemeColorLight = themeColorLight;

            themeColorDark = preferences.getInt("theme_color_dark", 0); // dark/night theme color
            appliedThemeColorDark = themeColorDark;

            dayStartTime = preferences.getFloat("day_start_time", 8.0F); // automatic theme day/night start time
            appliedDayStartTime = dayStartTime;

            dayEndTime = preferences.getFloat("day_end_time", 20.0F); // automatic theme day/night end time
            appliedDayEndTime = dayEndTime;

            oLEDTheme = preferences.getBoolean("use_amoled_in_day_night_mode", false); // if true, use amoled dark themes instead
            appliedOLEDTheme = oLEDTheme;

            // apply the theme and get the number of the window background to use
            backgroundNumber = MediaUtils.applyAutoTheme(ActivityLyricsEmbedded.this, theme, dayStartTime,
                    dayEndTime, themeColorLight, themeColorDark, oLEDTheme);

            // apply and set the language
            MediaUtils.setAppLocale(this, language);

            // apply the user's selected font style
            MediaUtils.applyFontStyle(ActivityLyricsEmbedded.this, appFont);

            // apply the user's selected text size style
            MediaUtils.applyTextSizeStyle(ActivityLyricsEmbedded.this, textSize);
        } catch (Exception ignored) { }

        // Theme, locale, font and text size are applied before super.onCreate and setContentView,
        // so the layout is inflated with them.
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_lyrics_embedded);
        root = (LinearLayout) findViewById(R.id.root);
        header = (LinearLayout) findViewById(R.id.header);
        lyricsText = (TextView) findViewById(R.id.lyrics_text_view);
        playPause = (ImageView) findViewById(R.id.play_pause);
        artistName = (TextView) findViewById(R.id.artist_name);
        songName = (TextView) findViewById(R.id.song_name);
        seekBar = (SeekBar) findViewById(R.id.seek_bar);

        // set these as selected for the marquee effect
        try {
            songName.setSelected(true);
            artistName.setSelected(true);
        } catch (Exception ignored) { }

        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seek, int progress, boolean fromUser) { }

            @Override
            public void onStartTrackingTouch(SeekBar seek) {
                seeking = true;
            }

            @Override
            public void onStopTrackingTouch(SeekBar seek) {
                try {
                    seeking = false;

                    // set the track position now, after calculating its ratio
                    long position = seek.getProgress() * mainService.getTrackDuration() / 1000L;

                    mainService.seek((int) position);
                } catch (Exception ignored) { }
            }
        });

        // create a timer to refresh the current track position of the seekbar and view
        timer = new Timer();
        handler = new Handler();

        timerTask = new TimerTask() {
            @Override
            public void run() {
                handler.post(new Runnable() {
                    @Override
                    public void run() {

                        // update the play/pause icon
                        try {
                            // The icon is only changed when the state flips.
                            // playPauseButtonClicked relies on this cached value, which can be up
                            // to one tick old.
                            if (playing != mainService.isPlaybackActive()) {
                                playing = mainService.isPlaybackActive();

                                if (playing) {
                                    playPause.setImageResource(R.drawable.pause_1);
                                }
                                else {
                                    playPause.setImageResource(R.drawable.play_1);
                                }
                            }
                        } catch (Exception ignored) { }

                        try {
                            // Detects a track change by id. The header and lyrics are reloaded
                            // only then, not on every tick.
                            if (songId != mainService.getCurrentTrackId()) {
                                songId = mainService.getCurrentTrackId();

                                // reset the artist and song name views, since the current track has been changed
                                artistName.setText(formatArtistAlbum(mainService.getArtistName(), mainService.getAlbumName()));

                                songName.setText(mainService.getCurrentTrackTitle());

                                // and load the lyrics of the new track
                                loadLyrics();
                            }
                        } catch (Exception ignored) { }

                        try {
                            // update the track position only if we're not seeking
                            if (!seeking) {
                                // set the track position
                                long position = mainService.getPosition() * seekBar.getMax() / mainService.getTrackDuration();

                                // and then set the progress
                                seekBar.setProgress((int) position);
                            }
                        } catch (Exception ignored) { }
                    }
                });
            }
        };

        // First run after 100 ms, then every 200 ms on the Timer's own thread. That is why all
        // view work is posted to the handler.
        timer.schedule(timerTask, 100L, 200L); // refresh every 200ms
    }

    /**
     * Called when activity is destroyed. Unbinds services and cancels timer.
     */
    @Override
    public void onDestroy() 
    {
        // unbind the services
        try {
            if (mainServiceBound) {
                // The listener is removed before unbinding so the service stops calling back into
                // this finished activity.
                mainService.removeListener(this);
            }
        } catch (Exception ignored) { }

        try {
            // A connection that was never bound throws here, and the exception is swallowed.
            unbindService(mainServiceConnection);
            mainServiceBound = false;
        } catch (Exception ignored) { }

        try {
            // unbind the preferences service too
            unbindService(preferencesServiceConnection);
            preferencesServiceBound = false;
        } catch (Exception ignored) { }

        try {
            // stop the refresh timer
            timer.cancel();
        } catch (Exception ignored) { }

        super.onDestroy();
    }

    /**
     * Called when activity receives new intent. Updates intent.
     * @param intent New intent
     */
    @Override
    protected void onNewIntent(Intent intent) 
    {
        try {
            // set this intent so it can be got from other classes
            setIntent(intent);
        } catch (Exception ignored) { }

        super.onNewIntent(intent);
    }

    /**
     * Called when activity is paused.
     */
    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Called when activity resumes. Starts preferences service and loads preferences.
     */
    @Override
    public void onResume() 
    {
        // start and bind the preferences service if the main service is not bound
        try {
            // The bind chain is: preferences service, then on connect the main service, then on
            // connect the listener and display settings. When the main service is already bound,
            // for example on return from the write request dialog, the chain is not restarted.
            if (mainServiceBound == false) {
                prefsServiceIntent = new Intent(ActivityLyricsEmbedded.this,
                        PreferencesService.class);
                // A service started this way must call startForeground shortly afterwards, or the
                // platform stops the app.
                startForegroundService(prefsServiceIntent);
                bindService(prefsServiceIntent, preferencesServiceConnection, Context.BIND_AUTO_CREATE);
            }
        } catch (Exception ignored) { }

        // then apply settings and startup things
        loadPreferences();

        super.onResume();
    }

    /**
     * Called when activity starts.
     */
    @Override
    public void onStart() 
    {
        super.onStart();
    }

    /**
     * Called when activity stops.
     */
    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Called when online lyrics button is clicked. Opens online lyrics activity.
     * @param view The view that was clicked
     */
    public void onlineLyricsClicked(View view) {
        try {
            // show online lyrics screen instead of this one
            Intent intent = new Intent(ActivityLyricsEmbedded.this, ActivityLyricsOnline.class);

            try {
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            } catch (Exception ignored) { }

            startActivity(intent);

            // and finish this activity
            finish();
        } catch (Exception ignored) { }
    }

    /**
     * Called when play/pause button is clicked. Toggles playback.
     * @param view The view that was clicked
     */
    public void playPauseButtonClicked(View view) {
        try {
            // just toggle to play or stop current playing track
            if (playing) {
                mainService.pauseOrStopPlayback();
            } else {
                mainService.resumePlayback();
            }
        } catch (Exception ignored) { }
    }

    /**
     * Called when previous button is clicked. Skips to previous track or seeks back.
     * @param view The view that was clicked
     */
    public void prevButtonClicked(View view) {
        try {
            mainService.skipBackOrPrevious();
        } catch (Exception ignored) { }
    }

    // ============================================================
    // SERVICE CONNECTIONS
    // ============================================================

    /**
     * Connection to MainService for playback control.
     * Binds to the service and adds this activity as a listener.
     */
    ServiceConnection mainServiceConnection = new ServiceConnection()
    {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) 
        {
            // connect to main service first
            try {
                MainService.LocalBinder binder = (MainService.LocalBinder)service;
                mainService = binder.getService();
                // The flag is set before the listener is added, so onDestroy unbinds even if
                // addListener throws.
                mainServiceBound = true;

                // then register this activity as a listener
                mainService.addListener(ActivityLyricsEmbedded.this);
            } catch (Exception ignored) { }

            // Kept outside the try because it needs mainService. It is called here because the
            // service is not available when the activity is created.
            applyDisplaySettings();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) 
        {
            // Only the flag is cleared. The mainService reference is kept, and later calls on it
            // are caught by each method's own handler.
            mainServiceBound = false;
        }
    };

    /**
     * Connection to PreferencesService for settings management.
     * Binds to the service and starts MainService.
     */
    ServiceConnection preferencesServiceConnection = new ServiceConnection()
    {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) 
        {
            // connect to preferences service first
            try {
                PreferencesService.LocalBinder binder = (PreferencesService.LocalBinder)service;
                preferencesService = binder.getService();
                preferencesServiceBound = true;
            } catch (Exception ignored) { }

            // then connect to main service to continue
            try {
                mainServiceIntent = new Intent(getApplicationContext(), MainService.class);
                // The main service is started only after the preferences service has connected,
                // which fixes their start order.
                startForegroundService(mainServiceIntent);

                // start and bind to the main service now
                bindService(mainServiceIntent, mainServiceConnection, Context.BIND_AUTO_CREATE);

            } catch (Exception ignored) { }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) 
        {
            preferencesServiceBound = false;
        }
    };
}
