/*
 * Shows the songs of one folder, whose path arrives as the "folder_path" intent extra, in a
 * one-page ViewPager. The page holds either a list or a grid, and a bottom bar tracks what
 * MainService is playing. Startup is a chain: onResume binds PreferencesService, its connection
 * starts and binds MainService, and MainService's connection reads the path and calls reloadSongs
 * to build songs, songIds and the adapters. Per-song menus, sort and view dialogs, playlist
 * dialogs, a preview dialog and sleep-timer dialogs all act through the bound mainService, and
 * sort or view changes end with another reloadSongs. Three java.util.Timer tasks post to Handlers
 * on the main thread: a 200 ms refresh of the bar, a 100 ms preview update and a 500 ms countdown.
 * The PlaylistListener callbacks reload the list, refresh the header or close the screen.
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
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.slider.Slider;

import app.model.Playlist2;
import app.model.PlaylistListener;
import app.model.Song;
import app.model.SongViewHolder;

import power.amp.musicplayer.pi.audioplayer.R;

import app.ui.BaseActivity;
import app.ui.MediaUtils;
import app.ui.SearchEmptyListAdapter;
import app.ui.SongListAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

public class ActivityFolderSongs extends BaseActivity implements PlaylistListener
{
    /**
     * Set once PreferencesService connects. reloadSongs reads its files display settings, so the
     * list can only be built after this connection has run.
     */
    PreferencesService settingsService;
    /**
     * Ids waiting on the system delete confirmation. requestDeleteSong replaces the list on each
     * call, and onActivityResult hands it to removeTracks on success and then clears it.
     */
    ArrayList pendingDeleteIds;
    Intent serviceIntent;
    AlertDialog loadingDialog;
    Intent settingsServiceIntent;
    AlertDialog menuDialog;
    AlertDialog playlistDialog;
    AlertDialog songMenuDialog;
    AlertDialog sleepTimerDialog;
    /**
     * Kept parallel to songs (same order, same length) by reloadSongs. It is the id array passed
     * to setPlaylistSource when a song is played from this screen.
     */
    long[] songIds;
    /**
     * Countdown machinery for the "sleep timer already set" dialog. The TimerTask runs on the
     * Timer thread and posts each UI update through sleepHandler, which is created on the main
     * thread.
     */
    Timer sleepTimer;
    Handler sleepHandler;
    TimerTask sleepTask;
    String language;
    /**
     * Views of the preview dialog. showSongPreview assigns them on each open, and the preview
     * timer task reads whichever pair was assigned last.
     */
    ImageView playPauseIcon;
    String lastLanguage;
    SeekBar previewSeekBar;
    int appFont;
    int lastFont;
    Timer previewTimer;
    Handler previewHandler;
    TimerTask previewTask;
    /**
     * Its value is in thousandths of the current track: the refresh task writes
     * position*1000/duration, and releasing a drag seeks to value/1000 of the duration.
     */
    HorizontalSeekBar progressSlider;
    int textSize;
    /**
     * Each last* field is the value applied when the activity was created. checkThemeChanged
     * compares fresh preference reads against them to decide whether to recreate.
     */
    int lastTextSize;
    boolean amoled;
    boolean lastAmoled;
    float dayStart;
    float lastDayStart;
    float dayEnd;
    float lastDayEnd;
    LinearLayout lowBottomLayout;
    Timer refreshTimer;
    Handler refreshHandler;
    TimerTask refreshTask;
    /**
     * Raw list of Song objects for the current folder, filled by reloadSongs. Most actions cast
     * its elements to Song, and its size gates the empty-list toasts.
     */
    ArrayList songs;
    ListView listView;
    GridView gridView;
    SongListAdapter songsAdapter;
    /**
     * Holds a single empty-string row. It stands in for songsAdapter when the folder has no songs,
     * so the view shows one blank row instead of nothing.
     */
    SearchEmptyListAdapter emptyAdapter;
    LinearLayout rootLayout;
    LinearLayout headerLayout;
    LinearLayout bottomLayout;
    SharedPreferences prefs;
    LayoutInflater inflater;
    ViewPager viewPager;
    FolderPagerAdapter pagerAdapter;
    ImageView playPauseButton;
    ImageView albumArtView;
    ImageView settingsButton;
    TextView songNameView;
    TextView artistNameView;
    TextView headerText;
    /**
     * Null until MainService connects. Almost every call on it sits inside try/catch, so actions
     * taken before binding fail without effect.
     */
    MainService mainService;
    String folderPath;
    boolean serviceBound = false;
    boolean settingsBound = false;
    /**
     * Last playback state shown on playPauseButton. The refresh task changes the icon only when
     * this differs from isPlaybackActive, and playPauseButtonClicked chooses pause or resume from
     * it.
     */
    boolean playing = false;
    /**
     * Starts at -2 so that the first refresh tick reporting a different track id fills in the
     * title, artist and art.
     */
    long currentSongId = -2;
    int theme = 0;
    int lastTheme = 0;
    /**
     * Value returned by MediaUtils.applyAutoTheme. It is used as an index into wallpaperIds, so
     * only 0, 1 or 2 selects a background; any other value throws inside applyWindowStyle and is
     * caught there.
     */
    int themeStyle = 0;
    int themeColorLight = 0;
    int lastThemeColorLight = 0;
    int themeColorDark = 0;
    int lastThemeColorDark = 0;
    /**
     * Scroll states saved by reloadSongs before the adapters are replaced and restored right
     * after, so a reload keeps the visible position.
     */
    Parcelable listState = null;
    Parcelable gridState = null;
    String folderName = "";
    /**
     * Minutes chosen in the sleep timer picker, from the seek bar position times 5.
     * showSleepTimerDialog also writes the remaining time into it, in whole seconds.
     */
    int sleepTimerMinutes = 0;
    TextView sleepTimerText = null;
    /**
     * True while the user drags progressSlider. The refresh task then skips its update, so the
     * thumb does not jump back under the finger.
     */
    boolean seeking = false;
    /**
     * Pointer coordinates on lowBottomLayout at ACTION_DOWN and ACTION_UP. Their difference
     * decides between swipe and tap.
     */
    float touchDownX = 0;
    float touchUpX = 0;
    float touchDownY = 0;
    float touchUpY = 0;
    /**
     * Default for the "app_text_size" preference, used by both onCreate and checkThemeChanged so
     * their reads agree when the key is absent.
     */
    final int defaultTextSize = 100;

    /**
     * Window backgrounds indexed by themeStyle in applyWindowStyle.
     */
    int[] wallpaperIds = new int[]{
            R.drawable.z_bk_1,
            R.drawable.z_bk_2,
            R.drawable.z_bk_3
    };

    /**
     * Asks the user, through the platform's MediaStore delete dialog, to delete one audio item by
     * id. The outcome returns to onActivityResult with request code 1236, where removeTracks
     * consumes pendingDeleteIds.
     */
    private void requestDeleteSong(long id) {
        pendingDeleteIds = new ArrayList();
        pendingDeleteIds.add(Long.valueOf(id));

        // A negative id gets only the toast. No MediaStore URI is built for it, though
        // pendingDeleteIds still holds it.
        if (id < 0) {
            mainService.showToastMessage(getString(R.string.no_write_permission_for_this_file));
        }
        else
        {
            List<Uri> uriList = Collections.singletonList(
                    ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, id)
            );
            // MediaStore.createDeleteRequest returns a PendingIntent for the system confirmation
            // UI. The file is deleted only if the user accepts there.
            PendingIntent pi = MediaStore.createDeleteRequest(getContentResolver(), uriList);

            try {
                // 1236 must match the check in onActivityResult. Any failure to launch is
                // swallowed, so nothing is deleted and no message is shown.
                startIntentSenderForResult(pi.getIntentSender(), 1236, null, 0, 0, 0);
            } catch (Exception e)
            {

            }
        }
    }

    /**
     * Runs after MainService binds. It registers this activity as a listener, reads the folder
     * path, applies the header settings, then either waits behind a loading dialog or builds the
     * list at once.
     */
    ServiceConnection mainServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            try {
                MainService.LocalBinder binder = (MainService.LocalBinder) service;
                mainService = binder.getService();
                serviceBound = true;
                // Registers for the PlaylistListener callbacks defined below. onDestroy removes
                // the listener before unbinding.
                mainService.addListener(ActivityFolderSongs.this);
            } catch (Exception e)
            {

            }

            try {
                // Retrieve folder path from the intent
                Intent intent = getIntent();
                // The folder path is read here, not in onCreate, so folderPath stays null until
                // MainService connects. Every list build depends on it.
                folderPath = intent.getStringExtra("folder_path");
            } catch (Exception e)
            {

            }
            updateHeaderVisibility();

            // While the service is still loading, the list is not built here. onRepeatChanged
            // later reloads, restores the scroll and dismisses this dialog.
            if (mainService.isLoading())
            {
                showLoadingDialog();
            }
            else
            {
                reloadSongs();

                // scroll page to saved position
                restoreScrollPosition();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Only the flag is cleared. mainService still refers to the old instance, and onResume
            // then starts binding again.
            serviceBound = false;
        }
    };

    /**
     * Runs after PreferencesService binds. Only then is MainService started and bound, which keeps
     * settingsService set before reloadSongs reads it.
     */
    ServiceConnection settingsServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            try {
                PreferencesService.LocalBinder binder = (PreferencesService.LocalBinder) service;
                settingsService = binder.getService();
                settingsBound = true;
            } catch (Exception e)
            {

            }
            try {
                // Start the service explicitly
                serviceIntent = new Intent(getApplicationContext(), MainService.class);
                // MainService is started as well as bound, so it keeps running after this activity
                // unbinds in onDestroy.
                startForegroundService(serviceIntent);
                // Bind to the service
                bindService(serviceIntent, mainServiceConnection, Context.BIND_AUTO_CREATE);
            } catch (Exception e)
            {

            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            settingsBound = false;
        }
    };

    /**
     * Puts the song right after the current track in the playback queue.
     */
    public void enqueueSongNext(long songId)
    {
        try {
            mainService.addToQueueNext(songId);
        } catch (Exception e)
        {

        }
    }

    /**
     * Plays the folder from its first song and makes the whole folder the playlist source. An
     * empty folder shows a toast instead.
     */
    public void playFolder()
    {
        try {
            if (songs.size() == 0) {
                try {
                    mainService.showToast(getApplicationContext(), getString(R.string.empty_list), Toast.LENGTH_SHORT);
                } catch (Exception e)
                {

                }
            }
            else
            {
                // This local shadows the folderName field. It holds the full path, which is the
                // key passed to getSongsByFolder and setPlaylistSource.
                String folderName = folderPath;

                // Repeat modes 1 and 4 are switched to 0 before playing all. Mode 3, which
                // shuffleButtonClicked sets, is cleared only when the service's
                // cancel-shuffle-on-play-all option is on.
                if (mainService.getRepeatMode() == 1 || mainService.getRepeatMode() == 4)
                {
                    mainService.setRepeatMode(0);
                }

                if (mainService.isCancelShuffleOnPlayAll() && mainService.getRepeatMode() == 3)
                {
                    mainService.setRepeatMode(0);
                }

                // play first song
                mainService.playTrackNow(((Song) mainService.getSongsByFolder(folderName).get(0)).getId());

                // set new play list
                mainService.setPlaylistSource(mainService.toIdArray(mainService.getSongsByFolder(folderName)), folderName, getString(R.string.folder), false, false);

                // show message
                mainService.showToast(getApplicationContext(), getString(R.string.playing_this_list), Toast.LENGTH_SHORT);
            }
        } catch (Exception e)
        {

        }
    }

    /**
     * Opens a modal dialog that plays songId through the service's preload player, with a
     * play/pause icon and a seek bar in percent. The preview timer keeps both in step until Cancel
     * releases the player and stops the timer.
     */
    public void showSongPreview(long songId)
    {
        try {
            // Returns quietly when the id is not in the library.
            Song selectedSong = mainService.findSongById(songId);

            if (selectedSong == null)
            {
                return;
            }

            LinearLayout dialogLayout = (LinearLayout) LayoutInflater.from(ActivityFolderSongs.this)
                    .inflate(R.layout.layout_dialog_song_preview, null);

            TextView songTitleView = dialogLayout.findViewById(R.id.song_title);
            // These fields are what the preview timer task updates, so they must be assigned
            // before startPreviewTimer runs.
            playPauseIcon = dialogLayout.findViewById(R.id.play_pause);
            previewSeekBar = dialogLayout.findViewById(R.id.seek_bar);

            songTitleView.setText(selectedSong.getTitle());
            previewSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    if (fromUser) {
                        // Only user drags seek; the timer's own setProgress calls arrive with
                        // fromUser false and are ignored here.
                        mainService.seekToPercent(progress);
                    }
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {

                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {

                }
            });
            playPauseIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Both branches call togglePlayPause, so a tap flips the state whatever it
                    // currently is.
                    if (mainService.isPlaying())
                    {
                        mainService.togglePlayPause();
                    }
                    else
                    {

                        mainService.togglePlayPause();
                    }
                }
            });

            AlertDialog.Builder builder = new AlertDialog.Builder(ActivityFolderSongs.this);
            builder.setView(dialogLayout);
            // Not cancelable, so Cancel is the only way out. That keeps the preload player release
            // and the timer stop on a single path.
            builder.setCancelable(false);

            builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    // stop preload player
                    mainService.releasePreloadPlayer();

                    // stop progress timer
                    cancelPreviewTimer();

                    dialog.cancel();
                }
            });
            builder.show();

            // start preload player
            mainService.preloadTrack(songId);

            // start progress timer
            startPreviewTimer();
        } catch (Exception e)
        {

        }
    }

    /**
     * Rebuilds everything shown from the service's current folder contents. In order it saves
     * scroll, fetches songs, builds songIds and the adapters, restores scroll, sets the header
     * name and installs a fresh one-page pager adapter. Each step has its own try, so a failure in
     * one does not stop the later ones.
     */
    public void reloadSongs()
    {
        try {
            // save current scroll position
            listState = listView.onSaveInstanceState();
            gridState = gridView.onSaveInstanceState();
        } catch (Exception e)
        {

        }

        try {
            songs = new ArrayList();
            // The service returns the folder's songs; sort and view changes take effect because
            // reloadSongs queries it again after they are stored.
            songs.addAll(mainService.getSongsByFolder(folderPath));
        } catch (Exception e)
        {

        }

        try {
            // Built right after songs so both share index order. For example, songs [A, B, C] give
            // songIds [A.id, B.id, C.id].
            songIds = new long[songs.size()];
            for (int i=0; i < songs.size(); i++)
            {
                songIds[i] = ((Song) songs.get(i)).getId();
            }
        } catch (Exception e)
        {

        }

        try {
            // The adapter takes the list type and display flags from the services at build time,
            // so a change to those settings shows only after the next reloadSongs.
            songsAdapter = new SongListAdapter(
                    ActivityFolderSongs.this,
                    songs,
                    mainService.getFolderSongsListType(),
                    settingsService.getFilesDisplaySettings(),
                    mainService.isReadEmbeddedAlbumArts(),
                    mainService.isJAudioTagger(),
                    mainService.isReadAlbumArtsFromFilePaths(),
                    mainService.isHighlightPlayingTrackInLists(),
                    mainService.isLoadAlbumArtsInLists(),
                    mainService.isExtraSpacingInListMenu(),
                    false
            );
            emptyAdapter = new SearchEmptyListAdapter(ActivityFolderSongs.this, new ArrayList<>(Collections.singleton("")));
            // Both views get the same adapter, and getPageView decides which one is on screen.
            // With no songs, both show the single blank row from emptyAdapter.
            listView.setAdapter(songs.size() > 0 ? songsAdapter : emptyAdapter);
            gridView.setAdapter(songs.size() > 0 ? songsAdapter : emptyAdapter);
        } catch (Exception e)
        {

        }

        try {
            // scroll to saved scroll position
            listView.onRestoreInstanceState(listState);
            gridView.onRestoreInstanceState(gridState);
        } catch (Exception e)
        {

        }

        try {
            folderName = folderNameOf(folderPath);
            // For example, a folderPath of "/storage/emulated/0/Music" shows "Music".
            headerText.setText(String.format("%s", folderName));
        } catch (Exception e)
        {

        }

        pagerAdapter = new FolderPagerAdapter(
                1,
                new String[]{getString(R.string.tracks)}
        );
        // Setting a new adapter makes the ViewPager instantiate its page again. getPageView then
        // picks list or grid for the current type and song count.
        viewPager.setAdapter(pagerAdapter);
    }

    public void restoreScrollPosition()
    {
        try {
            // tmp1 holds a first visible position and tmp2 a pixel offset from the top, as
            // openMultiSelect writes them. A value of -1 in tmp1, or no tmp2, means nothing was
            // passed. The extras are removed right away, so a later resume does not scroll again.
            int pos_1 = getIntent().getIntExtra("tmp1", -1);
            int pos_2 = getIntent().getIntExtra("tmp2", -1);
            boolean hasOffset = getIntent().hasExtra("tmp2");
            // Removing the extras right after the read means the scroll is applied once per
            // delivered intent.
            getIntent().getParcelableExtra("tmp5");
            getIntent().removeExtra("tmp1");
            getIntent().removeExtra("tmp2");
            getIntent().removeExtra("tmp5");
            getIntent().removeExtra("intent_extra");

            // With a position of 5 and an offset of -40, the list puts item 5 so its top sits 40
            // px above the view's top.
            if (pos_1 != -1 && hasOffset)
            {
                // List type 4 is the grid, the same test getPageView uses. GridView gets only the
                // position, so the pixel offset applies to the list alone.
                if (mainService.getFolderSongsListType() == 4)
                {
                    gridView.setSelection(pos_1);
                }
                else
                {
                    listView.setSelectionFromTop(pos_1, pos_2);
                }
            }
        } catch (Exception e)
        {

        }
    }

    /**
     * Colors the status and navigation bars and sets the themed wallpaper as the window
     * background. It runs on every resume through checkThemeChanged.
     */
    public void applyWindowStyle(Activity activity)
    {
        try {
            Window window = activity.getWindow();
            // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is required for setStatusBarColor and
            // setNavigationBarColor to take effect.
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(activity.getResources().getColor(R.color.topStatusBarColorMax));
            window.setNavigationBarColor(activity.getResources().getColor(R.color.bottomNavColorMax));
            window.setBackgroundDrawableResource(wallpaperIds[themeStyle]);
        } catch (Exception e)
        {

        }
    }

    public void shareSong(long songId)
    {
        try {
            Uri path = ContentUris.withAppendedId(
                    android.provider.MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                    songId
            );
            Intent share = new Intent(Intent.ACTION_SEND);
            share.setType("audio/*");
            share.putExtra(Intent.EXTRA_STREAM, path);
            startActivity(Intent.createChooser(share, getResources().getString(R.string.share_track)));
        } catch (Exception e)
        {

        }
    }

    /**
     * Fills a details dialog from the Song record and from the file itself: size from File.length
     * and technical fields from MediaExtractor. A zero year, track number or duration shows the
     * "unknown" string.
     */
    public void showSongDetails(long songId)
    {
        try {
            Song selectedSong = mainService.findSongById(songId);

            if (selectedSong == null)
            {
                return;
            }

            LinearLayout dialogLayout = (LinearLayout) LayoutInflater.from(ActivityFolderSongs.this)
                    .inflate(R.layout.layout_dialog_details, null);

            TextView nameView = dialogLayout.findViewById(R.id.name);
            TextView albumView = dialogLayout.findViewById(R.id.album);
            TextView artistView = dialogLayout.findViewById(R.id.artist);
            TextView composerView = dialogLayout.findViewById(R.id.composer);
            TextView albumArtistView = dialogLayout.findViewById(R.id.album_artist);
            TextView genreView = dialogLayout.findViewById(R.id.genre);
            TextView yearView = dialogLayout.findViewById(R.id.year);
            TextView trackNumberView = dialogLayout.findViewById(R.id.track_number);
            TextView durationView = dialogLayout.findViewById(R.id.dur);
            TextView filePathView = dialogLayout.findViewById(R.id.file_path);
            TextView sizeView = dialogLayout.findViewById(R.id.size);
            TextView bitrateView = dialogLayout.findViewById(R.id.bitrate);
            TextView sampleRateView = dialogLayout.findViewById(R.id.sample_rate);
            TextView channelsCountView = dialogLayout.findViewById(R.id.channels_count);

            nameView.setText(selectedSong.getTitle());
            albumView.setText(selectedSong.getAlbum());
            artistView.setText(selectedSong.getArtistNames());
            composerView.setText(selectedSong.getComposer());
            albumArtistView.setText(selectedSong.getAlbumArtist());
            genreView.setText(selectedSong.getGenre());
            yearView.setText(String.format(Locale.getDefault(), "%s", selectedSong.getYear() != 0 ? Integer.toString(selectedSong.getYear()) : getString(R.string.unknown)));
            trackNumberView.setText(String.format(Locale.getDefault(), "%s", selectedSong.getTrackNumber() != 0 ? Integer.toString(selectedSong.getTrackNumber()) : getString(R.string.unknown)));
            durationView.setText(String.format(Locale.getDefault(), "%s", selectedSong.getDuration() != 0 ? selectedSong.getDurationText() : getString(R.string.unknown)));
            filePathView.setText(selectedSong.getFilePath());

            // Bytes to megabytes as a float. For example, 5,242,880 bytes give 5.0. A missing file
            // has length 0 and shows as zero.
            float fileSize = (float) (new File(selectedSong.getFilePath()).length()) / 1024 / 1024;
            sizeView.setText(String.format(Locale.getDefault(), getString(R.string.this_many_megabytes), fileSize));

            MediaExtractor extractor = null;
            try {
                extractor = new MediaExtractor();
                extractor.setDataSource(selectedSong.getFilePath());
                // Only the first track's format is read. If any of the three keys is absent,
                // getInteger throws and all three fields show "unknown", because none is set until
                // all are read.
                MediaFormat format = extractor.getTrackFormat(0);
                int bitRate = format.getInteger(MediaFormat.KEY_BIT_RATE);
                int sampleRate = format.getInteger(MediaFormat.KEY_SAMPLE_RATE);
                int channelsCount = format.getInteger(MediaFormat.KEY_CHANNEL_COUNT);
                // Integer division truncates: 320,000 bps shows 320 and 128,999 shows 128.
                bitrateView.setText(String.format(Locale.getDefault(), getString(R.string.this_many_kbps), bitRate / 1000));
                sampleRateView.setText(String.format(Locale.getDefault(), getString(R.string.this_many_hertz), sampleRate));
                channelsCountView.setText(String.format(Locale.getDefault(), "%d", channelsCount));
            } catch (Exception e)
            {
                bitrateView.setText(getString(R.string.unknown));
                sampleRateView.setText(getString(R.string.unknown));
                channelsCountView.setText(getString(R.string.unknown));
            } finally {
                if (extractor != null) {
                    // Released in finally so the native extractor is freed on the error path too.
                    extractor.release();
                }
            }

            AlertDialog.Builder builder = new AlertDialog.Builder(ActivityFolderSongs.this);
            builder.setView(dialogLayout);
            builder.show();
        } catch (Exception e)
        {

        }
    }

    /**
     * Shows a modal "loading" dialog and keeps it in loadingDialog, which dismissLoadingDialog
     * closes once the service reports the reload. Each call replaces the reference.
     */
    public void showLoadingDialog()
    {
        try {
            LinearLayout dialogLayout = (LinearLayout) LayoutInflater.from(ActivityFolderSongs.this)
                    .inflate(R.layout.layout_loading_media_files, null);

            AlertDialog.Builder builder = new AlertDialog.Builder(ActivityFolderSongs.this);
            builder.setView(dialogLayout);
            builder.setCancelable(false);
            loadingDialog = builder.show();
        } catch (Exception e)
        {

        }
    }

    /**
     * Shown when a sleep timer is already running. It displays the remaining time as hh:mm:ss,
     * ticking every 500 ms, and offers OK (close) or turn off.
     */
    public void showSleepTimerDialog()
    {
        try {
            LinearLayout dialogLayout = (LinearLayout) LayoutInflater.from(ActivityFolderSongs.this)
                    .inflate(R.layout.layout_sleep_timer_already_set_dialog, null);

            sleepTimerText = dialogLayout.findViewById(R.id.sleep_timer_txt_2);

            // Milliseconds to whole seconds. For example, 3,725,000 ms gives 3725.
            sleepTimerMinutes = (int) (mainService.getSleepTimerRemaining() / 1000);

            // 3725 seconds format as hours 1, minutes 62 % 60 = 2 and seconds 3725 % 60 = 5,
            // giving "01:02:05".
            String hms = String.format(Locale.getDefault(), "%02d:%02d:%02d",
                    TimeUnit.SECONDS.toHours(sleepTimerMinutes),
                    TimeUnit.SECONDS.toMinutes(sleepTimerMinutes) % TimeUnit.HOURS.toMinutes(1),
                    TimeUnit.SECONDS.toSeconds(sleepTimerMinutes) % TimeUnit.MINUTES.toSeconds(1));
            sleepTimerText.setText(hms);

            AlertDialog.Builder builder = new AlertDialog.Builder(ActivityFolderSongs.this);
            builder.setView(dialogLayout);
            builder.setCancelable(false);

            builder.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    try {
                        if (sleepTimerDialog != null) {
                            // sleepTimerText is cleared before cancelling, so a tick already
                            // posted to the handler finds null and skips the update.
                            sleepTimerText = null;
                            sleepTimer.cancel();
                            sleepTimerDialog.cancel();
                        }
                    }
                    catch (Exception e) {

                    }
                }
            });
            builder.setNegativeButton(getResources().getString(R.string.turn_off), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    try {
                        // A duration of 0 turns the service's sleep timer off, the same value the
                        // picker sends for "off".
                        mainService.startSleepTimer(0);

                        try {
                            mainService.showToast(getApplicationContext(), getString(R.string.sleep_timer_is_off), Toast.LENGTH_SHORT);
                        } catch (Exception e)
                        {

                        }

                        if (sleepTimerDialog != null) {
                            sleepTimerText = null;
                            sleepTimer.cancel();
                            sleepTimerDialog.cancel();
                        }
                    }
                    catch (Exception e) {

                    }
                }
            });
            sleepTimerDialog = builder.show();

            // A new Timer is created for each opening. The buttons cancel it, and onDestroy
            // cancels whichever is current.
            sleepTimer = new Timer();
            sleepHandler = new Handler();

            sleepTask = new TimerTask() {
                @Override
                public void run() {

                    sleepHandler.post(new Runnable() {
                        public void run() {
                            try {
                                int remainingSeconds = (int) (mainService.getSleepTimerRemaining() / 1000);

                                String hms = String.format(Locale.getDefault(), "%02d:%02d:%02d",
                                        TimeUnit.SECONDS.toHours(remainingSeconds),
                                        TimeUnit.SECONDS.toMinutes(remainingSeconds) % TimeUnit.HOURS.toMinutes(1),
                                        TimeUnit.SECONDS.toSeconds(remainingSeconds) % TimeUnit.MINUTES.toSeconds(1));

                                if (sleepTimerText != null) {
                                    sleepTimerText.setText(hms);
                                }

                            } catch (Exception e) {

                            }
                        }
                    });

                }
            };

            // First tick after 50 ms, then every 500 ms. The TimerTask runs off the main thread,
            // so the view is touched only inside the posted Runnable.
            sleepTimer.schedule(sleepTask, 50L, 500L);
        } catch (Exception e)
        {

        }
    }

    /**
     * Lets the user choose a sleep duration in 5-minute steps. Position 0 means off, and OK sends
     * the choice to the service in milliseconds.
     */
    public void showSleepTimerPicker()
    {
        try {
            LinearLayout dialogLayout = (LinearLayout) LayoutInflater.from(ActivityFolderSongs.this)
                    .inflate(R.layout.layout_sleep_timer_dialog, null);

            TextView valueTxt = dialogLayout.findViewById(R.id.value_txt);
            SeekBar seekBar = dialogLayout.findViewById(R.id.seek_bar);

            // Reset on every opening, so pressing OK without moving the bar turns the timer off.
            sleepTimerMinutes = 0;
            valueTxt.setText(getString(R.string.off));

            seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    // Each seek bar step is 5 minutes. For example, progress 3 gives 15 minutes.
                    sleepTimerMinutes = seekBar.getProgress() * 5;

                    if (sleepTimerMinutes == 0)
                    {
                        valueTxt.setText(getString(R.string.off));
                    }
                    else
                    {
                        valueTxt.setText(String.format(Locale.getDefault(), getString(R.string.this_many_minutes), sleepTimerMinutes));
                    }
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {

                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    // Repeats the onProgressChanged computation, so the value shown matches the
                    // final thumb position.
                    sleepTimerMinutes = seekBar.getProgress() * 5;

                    if (sleepTimerMinutes == 0)
                    {
                        valueTxt.setText(getString(R.string.off));
                    }
                    else
                    {
                        valueTxt.setText(String.format(Locale.getDefault(), getString(R.string.this_many_minutes), sleepTimerMinutes));
                    }
                }
            });

            AlertDialog.Builder builder = new AlertDialog.Builder(ActivityFolderSongs.this);
            builder.setView(dialogLayout);
            builder.setCancelable(false);

            builder.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    // Minutes to milliseconds. For example, 15 gives 900,000. The long literal
                    // keeps the product in long arithmetic.
                    mainService.startSleepTimer(sleepTimerMinutes * 60000L);

                    try {
                        if (sleepTimerMinutes != 0) {
                            mainService.showToast(getApplicationContext(), String.format(Locale.getDefault(), getString(R.string.music_will_stop_after_this_many_minutes), sleepTimerMinutes), Toast.LENGTH_SHORT);
                        } else {
                            mainService.showToast(getApplicationContext(), getString(R.string.sleep_timer_is_off), Toast.LENGTH_SHORT);
                        }
                    } catch (Exception e) {

                    }

                    dialog.cancel();
                }
            });
            builder.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.cancel();
                }
            });
            builder.show();
        } catch (Exception e)
        {

        }
    }

    /**
     * Stores the sort key in the service. The callers follow with reloadSongs so the list is
     * fetched in the new order.
     */
    public void setSortOrder(String sort)
    {
        try {
            mainService.setSortFolderSongs(sort);
        } catch (Exception e)
        {

        }
    }

    public void openNowPlaying() {
        try {
            Intent intent = new Intent(getApplicationContext(), ActivityPlayer.class);

            try {
                // REORDER_TO_FRONT brings an existing player screen forward instead of stacking a
                // new one.
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            } catch (Exception e)
            {

            }
            startActivity(intent);
        } catch (Exception e)
        {

        }
    }

    /**
     * Polls the service every 100 ms and mirrors play state and percent into the preview dialog's
     * icon and seek bar. Each call makes a new Timer, and cancelPreviewTimer stops only the
     * latest.
     */
    public void startPreviewTimer() {
        try {
            previewTimer = new Timer();
            previewHandler = new Handler();

            previewTask = new TimerTask() {
                @Override
                public void run() {

                    previewHandler.post(new Runnable() {
                        public void run() {
                            try {
                                playPauseIcon.setImageResource(mainService.isPlaying() ? R.drawable.pause_1 : R.drawable.play_1);
                                // The two-argument setProgress sets the value without animation,
                                // so the bar steps directly every 100 ms.
                                previewSeekBar.setProgress(mainService.getPlaybackPercent(), false);

                            } catch (Exception e) {
                            }
                        }
                    });

                }
            };

            previewTimer.schedule(previewTask, 100L, 100L);
        } catch (Exception e)
        {

        }
    }

    /**
     * Adds one song to the playlist with this name.
     */
    public void addSongToPlaylist(long songId, String playlistName)
    {
        try {
            mainService.addToPlaylist(playlistName, songId);
        } catch (Exception e)
        {

        }
    }

    public void addSongToQueue(long songId)
    {
        try {
            mainService.enqueueLast(songId);
        } catch (Exception e)
        {

        }
    }

    public void addToPlaylistByIndex(int index)
    {
        try {
            ArrayList songIds = new ArrayList();
            for (int i=0; i < songs.size(); i++) {
                songIds.add(((Song) songs.get(i)).getId());
            }

            // index is a position in getSortedPlaylists as it stood when the menu was built. Every
            // song in this folder is added under that playlist's name.
            mainService.addSongsToPlaylist(((Playlist2) mainService.getSortedPlaylists().get(index)).getName(), songIds);
        } catch (Exception e)
        {

        }
    }

    /**
     * Applies the bar-layout settings from the service. The bottom margin shows only without the
     * extended header, and floating buttons need the extended header hidden and their own option
     * on. The simple seek bar and its placeholder need the extended bottom bar plus the seek bar
     * option; otherwise the extended bottom bar shows a divider in the seek bar's place.
     */
    public void updateHeaderVisibility()
    {
        try {
            findViewById(R.id.extended_header_bar).setVisibility(mainService.isShowExtendedHeaderBar() ? View.VISIBLE : View.GONE);
            findViewById(R.id.header_2_divider).setVisibility(mainService.isShowExtendedHeaderBar() ? View.VISIBLE : View.GONE);
            findViewById(R.id.header_margin_bottom).setVisibility(mainService.isShowExtendedHeaderBar() ? View.GONE : View.VISIBLE);
            findViewById(R.id.extended_bottom_bar).setVisibility(mainService.isShowExtendedBottomBar() ? View.VISIBLE : View.GONE);
            findViewById(R.id.floating_buttons_container).setVisibility(!mainService.isShowExtendedHeaderBar() && mainService.isShowFloatingButtonsInLists() ? View.VISIBLE : View.GONE);
            findViewById(R.id.simple_seek_bar).setVisibility(mainService.isShowExtendedBottomBar() && mainService.isShowSimpleSeekBar() ? View.VISIBLE : View.GONE);
            findViewById(R.id.seek_bar_placeholder).setVisibility(mainService.isShowExtendedBottomBar() && mainService.isShowSimpleSeekBar() ? View.VISIBLE : View.GONE);
            findViewById(R.id.bottom_1_divider).setVisibility(mainService.isShowExtendedBottomBar() && !mainService.isShowSimpleSeekBar() ? View.VISIBLE : View.GONE);
            findViewById(R.id.up_arrow).setVisibility(mainService.isShowBottomBarUpArrow() ? View.VISIBLE : View.GONE);
            findViewById(R.id.prev).setVisibility(mainService.isShowBottomBarPreviousNextButtons() ? View.VISIBLE : View.GONE);
            findViewById(R.id.next).setVisibility(mainService.isShowBottomBarPreviousNextButtons() ? View.VISIBLE : View.GONE);
            findViewById(R.id.bottom).setVisibility(View.VISIBLE);
        } catch (Exception e)
        {

        }
    }

    /**
     * Rereads the look-and-feel preferences on each resume and reapplies the window style. If any
     * of them differs from the last* snapshot, it updates the snapshot and recreates the activity,
     * so onCreate applies the new theme, locale, font or size.
     */
    public void checkThemeChanged()
    {
        try {
            theme = prefs.getInt("theme", 0);
            themeColorLight = prefs.getInt("theme_color_light", 0);
            themeColorDark = prefs.getInt("theme_color_dark", 0);
            language = prefs.getString("language", "system");
            appFont = prefs.getInt("app_font", 0);
            textSize = prefs.getInt("app_text_size", defaultTextSize);
            dayStart = prefs.getFloat("day_start_time", 8);
            dayEnd = prefs.getFloat("day_end_time", 20);
            amoled = prefs.getBoolean("use_amoled_in_day_night_mode", false);

            applyWindowStyle(ActivityFolderSongs.this);

            // For example, choosing another theme in a settings screen changes "theme" from 0 to
            // 2; on return, lastTheme (0) differs and the activity is recreated.
            if (lastTheme != theme || lastThemeColorLight != themeColorLight || lastFont != appFont || !lastLanguage.equals(language) || lastThemeColorDark != themeColorDark || lastDayStart != dayStart || lastTextSize != textSize || lastDayEnd != dayEnd || lastAmoled != amoled)
            {
                lastTheme = theme;
                lastThemeColorLight = themeColorLight;
                lastThemeColorDark = themeColorDark;
                lastDayStart = dayStart;
                lastDayEnd = dayEnd;
                lastAmoled = amoled;
                lastFont = appFont;
                lastLanguage = language;
                lastTextSize = textSize;
                // The last* fields are updated before recreate.
                recreate();
            }
        } catch (Exception e)
        {

        }
    }

    public void dismissLoadingDialog()
    {
        try {
            if (loadingDialog != null)
            {
                loadingDialog.cancel();
            }
        } catch (Exception e)
        {

        }
    }

    /**
     * Before any preview, previewTimer is null. The exception is caught, so onDestroy can call
     * this without a check.
     */
    public void cancelPreviewTimer()
    {
        try {
            previewTimer.cancel();
        } catch (Exception e)
        {

        }
    }

    /**
     * Hands a one-id list to the service with setTracksToEdit, then opens the cover editor with
     * the command "change_cover". Only the command string travels in the intent.
     */
    public void changeCover(long songId)
    {
        try {
            // first create list from song id
            ArrayList songIds = new ArrayList();
            songIds.add(songId);

            if (songIds.size() > 0) {
                mainService.setTracksToEdit(songIds);

                Intent intent = new Intent(ActivityFolderSongs.this, ActivityEditTags3.class);
                intent.putExtra("edit_tags_command", "change_cover");

                try {
                    intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                } catch (Exception e) {

                }
                startActivity(intent);
            }
            else
            {
                mainService.showToast(getApplicationContext(), getResources().getString(R.string.empty_list), Toast.LENGTH_SHORT);
            }
        } catch (Exception e)
        {

        }
    }

    /**
     * Takes a View so it fits a click handler's signature. Menus call these handlers with null.
     */
    public void backButtonClicked(View view) {
        finish();
    }

    public void bottomClicked(View view) {
        openNowPlaying();
    }

    /**
     * Stores the list type in the service. showChooseListTypeDialog then reloads to rebuild the
     * page.
     */
    public void setListType(int type) {
        try {
            mainService.setFolderSongsListType(type);
        } catch (Exception e)
        {

        }
    }

    /**
     * Collects the ids of every song in the folder when the dialog opens, then creates a playlist
     * holding them under the trimmed name. A blank name shows a toast, and the dialog closes
     * either way.
     */
    public void createPlaylistAndAddWholeList(View view) {
        try {
            ArrayList songIds = new ArrayList();
            for (int i=0; i < songs.size(); i++) {
                songIds.add(((Song) songs.get(i)).getId());
            }

            LinearLayout dialogLayout = (LinearLayout) LayoutInflater.from(ActivityFolderSongs.this)
                    .inflate(R.layout.layout_dialog_create_playlist, null);
            EditText editText = dialogLayout.findViewById(R.id.edit_text);

            AlertDialog.Builder builder = new AlertDialog.Builder(ActivityFolderSongs.this);
            builder.setView(dialogLayout);

            builder.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    if (!editText.getText().toString().trim().isEmpty())
                    {
                        mainService.createPlaylistWithSongs(songIds, editText.getText().toString().trim());
                    }
                    else
                    {
                        try {
                            mainService.showToast(getApplicationContext(), getString(R.string.empty_name), Toast.LENGTH_SHORT);
                        } catch (Exception e)
                        {

                        }
                    }

                    dialog.cancel();
                }
            });
            builder.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.cancel();
                }
            });
            builder.show();
        } catch (Exception e)
        {

        }
    }

    /**
     * Creates an empty playlist with the trimmed name; a blank name shows a toast instead.
     */
    public void createPlaylistButtonClicked(View view) {
        try {
            LinearLayout dialogLayout = (LinearLayout) LayoutInflater.from(ActivityFolderSongs.this)
                    .inflate(R.layout.layout_dialog_create_playlist, null);
            EditText editText = dialogLayout.findViewById(R.id.edit_text);

            AlertDialog.Builder builder = new AlertDialog.Builder(ActivityFolderSongs.this);
            builder.setView(dialogLayout);

            builder.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    if (!editText.getText().toString().trim().isEmpty())
                    {
                        mainService.createPlaylist(editText.getText().toString().trim());
                    }
                    else
                    {
                        try {
                            mainService.showToast(getApplicationContext(), getString(R.string.empty_name), Toast.LENGTH_SHORT);
                        } catch (Exception e)
                        {

                        }
                    }

                    dialog.cancel();
                }
            });
            builder.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.cancel();
                }
            });
            builder.show();
        } catch (Exception e)
        {

        }
    }

    /**
     * Any shuffle-change callback from the service closes this screen.
     */
    @Override
    public void onShuffleChanged(boolean newModeThree) {
        finish();
    }

    public void deleteSong(long songId) {
        try {
            requestDeleteSong(songId);
        } catch (Exception e)
        {

        }
    }

    public void editTags(long songId)
    {
        try {
            openTagEditor(songId);
        } catch (Exception e)
        {

        }
    }

    public void eqButtonClicked(View view) {
        try {
            startActivity(new Intent(getApplicationContext(), ActivityEqualizer.class));
        } catch (Exception e)
        {

        }
    }

    public void exitButtonClicked(View view) {
        try {
            // closeApp is called only while MainService is bound.
            if (serviceBound) {
                mainService.closeApp();
            }
        } catch (Exception e)
        {

        }
    }

    /**
     * Same dialog as createPlaylistAndAddWholeList, but the new playlist gets just this one song.
     */
    public void createPlaylistWithSong(long songId) {
        try {
            ArrayList songIds = new ArrayList();
            songIds.add(songId);

            LinearLayout dialogLayout = (LinearLayout) LayoutInflater.from(ActivityFolderSongs.this)
                    .inflate(R.layout.layout_dialog_create_playlist, null);
            EditText editText = dialogLayout.findViewById(R.id.edit_text);

            AlertDialog.Builder builder = new AlertDialog.Builder(ActivityFolderSongs.this);
            builder.setView(dialogLayout);

            builder.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    if (!editText.getText().toString().trim().isEmpty())
                    {
                        mainService.createPlaylistWithSongs(songIds, editText.getText().toString().trim());
                    }
                    else
                    {
                        try {
                            mainService.showToast(getApplicationContext(), getString(R.string.empty_name), Toast.LENGTH_SHORT);
                        } catch (Exception e)
                        {

                        }
                    }

                    dialog.cancel();
                }
            });
            builder.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.cancel();
                }
            });
            builder.show();
        } catch (Exception e)
        {

        }
    }

    public void favoritesListButtonClicked(View view) {
        try {
            startActivity(new Intent(getApplicationContext(), ActivityFavoriteSongs.class));
        } catch (Exception e)
        {

        }
    }

    public void openTagEditor(long songId)
    {
        try {
            // The tag editor receives the song by id in the "sent_song_id" extra.
            Intent intent = new Intent(ActivityFolderSongs.this, ActivityEditTags.class);
            intent.putExtra("sent_song_id", songId);

            try {
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            } catch (Exception e)
            {

            }
            startActivity(intent);
        } catch (Exception e)
        {

        }
    }

    /**
     * Returns the text after the last '/'. "/a/b/Music" gives "Music", a path without '/' is
     * returned whole (index -1 + 1 = 0), and a trailing '/' gives "". A null path throws inside
     * the try and yields "".
     */
    public String folderNameOf(String folderPath)
    {
        String str = "";
        try {
            str = folderPath.substring(folderPath.lastIndexOf("/") + 1);
        } catch (Exception e)
        {

        }
        return str;
    }

    public void openAlbumArtistSongs(long songId)
    {
        try {
            // findSongById returning null throws here, and the catch means nothing opens.
            String albumArtistName = mainService.findSongById(songId).getAlbumArtist();

            Intent intent = new Intent(getApplicationContext(), ActivityAlbumArtistSongs.class);
            intent.putExtra("album_artist_name", albumArtistName);

            try {
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            } catch (Exception e)
            {

            }
            startActivity(intent);
        } catch (Exception e)
        {

        }
    }

    /**
     * The service's repeat callback rebuilds the list, restores the scroll and closes any loading
     * dialog, which is how the dialog shown at connection time goes away.
     */
    @Override
    public void onRepeatChanged(boolean newModeOne) {
        reloadSongs();
        restoreScrollPosition();
        dismissLoadingDialog();
    }

    public void openAlbumSongs(long songId)
    {
        try {
            String albumName = mainService.findSongById(songId).getAlbum();
            // The album screen gets the first artist without splitting. An empty artist list
            // throws, and nothing opens.
            String artistName = (String) mainService.findSongById(songId).getArtistList(false).get(0);
            long albumId = mainService.findSongById(songId).getAlbumId();

            Intent intent = new Intent(getApplicationContext(), ActivityAlbumSongs.class);
            intent.putExtra("album_name", albumName);
            intent.putExtra("artist_name", artistName);
            intent.putExtra("album_id", albumId);

            try {
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            } catch (Exception e)
            {

            }

            startActivity(intent);
        } catch (Exception e)
        {

        }
    }

    @Override
    public void onSortChanged(String newSort) {

    }

    /**
     * A loop change only reapplies the bar-layout settings.
     */
    @Override
    public void onLoopChanged(boolean loopValue) {
        updateHeaderVisibility();
    }

    public void openArtistSongs(long songId)
    {
        try {
            // The first artist name, with splitting as the service's setting decides. That name is
            // the key the artist screen receives.
            String artistName = (String) mainService.findSongById(songId).getArtistList(mainService.isSplitArtists()).get(0);

            Intent intent = new Intent(getApplicationContext(), ActivityArtistSongs.class);
            intent.putExtra("artist_name", artistName);

            try {
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            } catch (Exception e)
            {

            }
            startActivity(intent);
        } catch (Exception e)
        {

        }
    }

    public void openComposerSongs(long songId)
    {
        try {
            String composerName = mainService.findSongById(songId).getComposer();

            Intent intent = new Intent(getApplicationContext(), ActivityComposerSongs.class);
            intent.putExtra("composer_name", composerName);

            try {
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            } catch (Exception e)
            {

            }
            startActivity(intent);
        } catch (Exception e)
        {

        }
    }

    /**
     * Opens the folder-songs list settings. Only page 0 exists, so the page test passes whenever
     * the pager is on its sole page.
     */
    public void listOptionsButtonClicked(View view) {
        try {
            if (songs.size() == 0)
            {
                try {
                    mainService.showToast(getApplicationContext(), getString(R.string.empty_list), Toast.LENGTH_SHORT);
                } catch (Exception e)
                {

                }
            }
            else
            {
                if (viewPager.getCurrentItem() == 0)
                {
                    openFoldersSettings();
                }
            }
        } catch (Exception e)
        {

        }
    }

    public void lyricsButtonClicked(View view) {
        try {
            Intent intent4 = new Intent(getApplicationContext(), ActivityLyricsOnline.class);
            startActivity(intent4);
        } catch (Exception e)
        {

        }
    }

    /**
     * Used for "go to folder" from the song menus. It only shows a toast, and the song id is not
     * used.
     */
    public void showFolderAlreadyOpen(long songId)
    {
        try {
            mainService.showToast(getApplicationContext(), getString(R.string.folder_tab_is_already_open), Toast.LENGTH_SHORT);
        } catch (Exception e)
        {

        }
    }

    /**
     * Dialog version of the main menu. Each entry runs the same handler as the popup version and
     * then closes menuDialog. This dialog has no sleep timer entry.
     */
    public void menuButtonClicked(View view) {
        try {
            LinearLayout dialogLayout = (LinearLayout) LayoutInflater.from(ActivityFolderSongs.this)
                    .inflate(R.layout.layout_dialog_menu_main, null);

            LinearLayout sortButton = dialogLayout.findViewById(R.id.sort);
            LinearLayout viewAsButton = dialogLayout.findViewById(R.id.view_as);
            LinearLayout listOptionsButton = dialogLayout.findViewById(R.id.list_options);
            LinearLayout refreshButton = dialogLayout.findViewById(R.id.refresh);
            LinearLayout equalizerButton = dialogLayout.findViewById(R.id.equalizer);
            LinearLayout searchButton = dialogLayout.findViewById(R.id.search);
            LinearLayout queueButton = dialogLayout.findViewById(R.id.queue);
            LinearLayout settingsButton = dialogLayout.findViewById(R.id.settings);
            LinearLayout quitButton = dialogLayout.findViewById(R.id.quit);

            sortButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    sortButtonClicked(null);
                    // Cancelling after the action is fine, because menuDialog was assigned by
                    // builder.show before any click could arrive.
                    menuDialog.cancel();
                }
            });
            viewAsButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    viewAsButtonClicked(null);
                    menuDialog.cancel();
                }
            });
            listOptionsButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listOptionsButtonClicked(null);
                    menuDialog.cancel();
                }
            });
            refreshButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    refreshButtonClicked(null);
                    menuDialog.cancel();
                }
            });
            equalizerButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    eqButtonClicked(null);
                    menuDialog.cancel();
                }
            });
            searchButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    searchButtonClicked(null);
                    menuDialog.cancel();
                }
            });
            queueButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    queueButtonClicked(null);
                    menuDialog.cancel();
                }
            });
            settingsButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    settingsButtonClicked(null);
                    menuDialog.cancel();
                }
            });
            quitButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    exitButtonClicked(null);
                    menuDialog.cancel();
                }
            });

            AlertDialog.Builder builder = new AlertDialog.Builder(ActivityFolderSongs.this);
            builder.setView(dialogLayout);
            menuDialog = builder.show();
        } catch (Exception e)
        {

        }
    }

    /**
     * Popup version of the main menu. The listener is attached after show, which works because
     * item clicks arrive later on the main thread.
     */
    public void menuButtonPopupClicked(View view) {
        try {
            PopupMenu popup = new PopupMenu(ActivityFolderSongs.this, view);
            getMenuInflater()
                    .inflate(R.menu.menu_main, popup.getMenu());
            popup.show();

            // item click event for menu
            popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    try {
                        if (item.getItemId() == R.id.sort) {
                            sortButtonClicked(null);
                        } else if (item.getItemId() == R.id.view_as) {
                            viewAsButtonClicked(null);
                        } else if (item.getItemId() == R.id.list_options) {
                            listOptionsButtonClicked(null);
                        } else if (item.getItemId() == R.id.refresh) {
                            refreshButtonClicked(null);
                        } else if (item.getItemId() == R.id.search) {
                            searchButtonClicked(null);
                        } else if (item.getItemId() == R.id.sleep_timer) {
                            sleepTimerButtonClicked(null);
                        } else if (item.getItemId() == R.id.queue) {
                            queueButtonClicked(null);
                        } else if (item.getItemId() == R.id.equalizer) {
                            eqButtonClicked(null);
                        } else if (item.getItemId() == R.id.settings) {
                            settingsButtonClicked(null);
                        } else if (item.getItemId() == R.id.exit) {
                            exitButtonClicked(null);
                        }
                    } catch (Exception e)
                    {

                    }

                    // Returns true for every item, so the click is consumed whether or not an id
                    // matched.
                    return true;
                }
            });
        } catch (Exception e)
        {

        }
    }

    public void openGenreSongs(long songId)
    {
        try {
            String genreName = mainService.findSongById(songId).getGenre();
            // The genre screen takes both the id and the display name.
            long genreId = mainService.findSongById(songId).getGenreId();

            Intent intent = new Intent(getApplicationContext(), ActivityGenreSongs.class);
            intent.putExtra("genre_id", genreId);
            intent.putExtra("genre_name", genreName);

            try {
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            } catch (Exception e)
            {

            }
            startActivity(intent);
        } catch (Exception e)
        {

        }
    }

    public void nextButtonClicked(View view) {
        try {
            mainService.playNext();
        } catch (Exception e)
        {

        }
    }

    public void openYearSongs(long songId)
    {
        try {
            int year = mainService.findSongById(songId).getYear();

            Intent intent = new Intent(getApplicationContext(), ActivityYearSongs.class);
            // The year goes as an int; a song with year 0 opens the screen with 0.
            intent.putExtra("year", year);

            try {
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            } catch (Exception e)
            {

            }
            startActivity(intent);
        } catch (Exception e)
        {

        }
    }

    /**
     * Completes deletions confirmed in the system dialog. On RESULT_OK the service drops the ids
     * from its library and the pending list is cleared. A cancel leaves pendingDeleteIds as it
     * was, until the next request replaces it.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        try {
            if (requestCode == 1236 && resultCode == RESULT_OK)
            {
                // all done. now you can remove items
                mainService.removeTracks(pendingDeleteIds);
                pendingDeleteIds.clear();
                mainService.showToast(getApplicationContext(), getString(R.string.deleted_successfully), android.widget.Toast.LENGTH_SHORT);
            }
            else if (requestCode == 1237)
            {
                if (resultCode == RESULT_OK)
                {
                    // all done. now you can remove items
                    mainService.removeTracks(pendingDeleteIds);
                    pendingDeleteIds.clear();

                    finish();

                    mainService.showToast(getApplicationContext(), getString(R.string.deleted_successfully), android.widget.Toast.LENGTH_SHORT);
                }
            }
        } catch (Exception e)
        {

        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // read preferences
        try {
            // Everything in this block runs before super.onCreate and setContentView, so the
            // theme, locale, font and text size that MediaUtils applies are in place when the
            // layout inflates.
            prefs = getApplicationContext().getSharedPreferences("my_settings", MODE_PRIVATE);
            language = prefs.getString("language", "system");
            // The last* snapshot starts equal to the values applied here. checkThemeChanged
            // recreates only when a later read differs from it.
            lastLanguage = language;
            appFont = prefs.getInt("app_font", 0);
            lastFont = appFont;
            textSize = prefs.getInt("app_text_size", defaultTextSize);
            lastTextSize = textSize;
            theme = prefs.getInt("theme", 0);
            lastTheme = theme;
            themeColorLight = prefs.getInt("theme_color_light", 0);
            lastThemeColorLight = themeColorLight;
            themeColorDark = prefs.getInt("theme_color_dark", 0);
            lastThemeColorDark = themeColorDark;
            dayStart = prefs.getFloat("day_start_time", 8);
            lastDayStart = dayStart;
            dayEnd = prefs.getFloat("day_end_time", 20);
            lastDayEnd = dayEnd;
            amoled = prefs.getBoolean("use_amoled_in_day_night_mode", false);
            lastAmoled = amoled;

            // The returned index selects the wallpaper in applyWindowStyle.
            themeStyle = MediaUtils.applyAutoTheme(
                    ActivityFolderSongs.this,
                    theme,
                    dayStart,
                    dayEnd,
                    themeColorLight,
                    themeColorDark,
                    amoled
            );
            MediaUtils.setAppLocale(ActivityFolderSongs.this, language);
            MediaUtils.applyFontStyle(ActivityFolderSongs.this, appFont);
            MediaUtils.applyTextSizeStyle(ActivityFolderSongs.this, textSize);
        } catch (Exception e)
        {

        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_folder_songs);

        // find main elements
        rootLayout = findViewById(R.id.root);
        headerLayout = findViewById(R.id.header);
        bottomLayout = findViewById(R.id.bottom);
        lowBottomLayout = findViewById(R.id.low_bottom);
        progressSlider = findViewById(R.id.simple_seek_bar);

        inflater = LayoutInflater.from(this);
        // Both views are inflated without a parent. The pager adapter attaches one of them as its
        // page.
        listView = (ListView) inflater.inflate(R.layout.listview, null);
        gridView = (GridView) inflater.inflate(R.layout.gridview_small, null);

        viewPager = findViewById(R.id.viewpager);
        albumArtView = findViewById(R.id.album_art);
        songNameView = findViewById(R.id.song_name);
        artistNameView = findViewById(R.id.artist_name);
        headerText = findViewById(R.id.header_txt);
        playPauseButton = findViewById(R.id.play_pause);
        settingsButton = findViewById(R.id.settings_button);

        // A long press opens a secondary settings menu only when the service allows it. True is
        // returned either way, so the long press is consumed.
        settingsButton.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                try
                {
                    if (mainService.isSettingsButtonLongClickable()) {
                        // show secondary settings menu
                        PopupMenu popup = new PopupMenu(ActivityFolderSongs.this, v);
                        getMenuInflater()
                                .inflate(R.menu.menu_sub_settings, popup.getMenu());
                        popup.show();

                        // item click event for menu
                        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                            @Override
                            public boolean onMenuItemClick(MenuItem item) {
                                try {
                                    if (item.getItemId() == R.id.general_ui) {
                                        settingsGeneralUIButtonClicked(null);
                                    } else if (item.getItemId() == R.id.themes) {
                                        settingsThemesButtonClicked(null);
                                    } else if (item.getItemId() == R.id.tabs_and_lists) {
                                        settingsTabsAndListsButtonClicked(null);
                                    } else if (item.getItemId() == R.id.playback_tab) {
                                        settingsPlaybackTabButtonClicked(null);
                                    } else if (item.getItemId() == R.id.library_and_database) {
                                        settingsLibraryAndDatabaseButtonClicked(null);
                                    } else if (item.getItemId() == R.id.audio_and_playback) {
                                        settingsAudioAndPlaybackButtonClicked(null);
                                    } else if (item.getItemId() == R.id.bluetooth_and_headphones) {
                                        settingsBluetoothAndHeadphonesButtonClicked(null);
                                    } else if (item.getItemId() == R.id.tags) {
                                        settingsTagsButtonClicked(null);
                                    } else if (item.getItemId() == R.id.album_arts) {
                                        settingsAlbumArtsButtonClicked(null);
                                    } else if (item.getItemId() == R.id.artist_images) {
                                        settingsArtistImagesButtonClicked(null);
                                    } else if (item.getItemId() == R.id.lyrics) {
                                        settingsLyricsButtonClicked(null);
                                    } else if (item.getItemId() == R.id.miscellaneous) {
                                        settingsMiscellaneousButtonClicked(null);
                                    }
                                } catch (Exception e)
                                {

                                }

                                return true;
                            }
                        });
                    }
                } catch (Exception e)
                {

                }

                return true;
            }
        });

        progressSlider.addOnChangeListener(new Slider.OnChangeListener() {
            @Override
            public void onValueChange(Slider slider, float value, boolean fromUser) {

            }
        });

        // Dragging suppresses refresh updates. On release the position is sent as a fraction of
        // the track: value 250 on a 240,000 ms track seeks to 60,000 ms.
        progressSlider.addOnSliderTouchListener(new Slider.OnSliderTouchListener() {
            @Override
            public void onStartTrackingTouch(Slider slider) {
                seeking = true;
            }

            @Override
            public void onStopTrackingTouch(Slider slider) {
                seeking = false;
                mainService.seek((int) ((slider.getValue() / 1000.0f) * mainService.getTrackDuration()));
            }
        });

        // Classifies a touch on the bottom bar by its larger axis. Movement over 100 px is a
        // swipe, under 60 px is a tap that opens the player, and 60 to 100 px does nothing. For
        // example, dx 30 and dy 10 count as a tap, while dx 80 does nothing.
        lowBottomLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch(event.getAction())
                {
                    case MotionEvent.ACTION_DOWN:
                        touchDownX = event.getX();
                        touchDownY = event.getY();
                        break;
                    case MotionEvent.ACTION_UP:
                        touchUpX = event.getX();
                        touchUpY = event.getY();

                        float deltaX = touchUpX - touchDownX;
                        float deltaY = touchUpY - touchDownY;

                        if (Math.abs(deltaX) > Math.abs(deltaY))
                        {
                            if (deltaX > 100) {
                                onSwipeRight();
                            } else if (deltaX < -100){
                                onSwipeLeft();
                            }
                            else if (Math.abs(deltaX) < 60)
                            {
                                bottomClicked(null);
                            }
                        }
                        else if (Math.abs(deltaY) > Math.abs(deltaX))
                        {
                            if (deltaY > 100) {
                                onSwipeDown();
                            } else if (deltaY < -100){
                                onSwipeUp();
                            }
                            else if (Math.abs(deltaY) < 60)
                            {
                                bottomClicked(null);
                            }
                        }
                        else if (Math.abs(deltaY) == Math.abs(deltaX))
                        {
                            bottomClicked(null);
                        }
                        break;
                }
                // Returns false, so the event is not consumed by this listener.
                return false;
            }
        });

        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // Only song rows carry a SongViewHolder tag. The guard keeps the blank empty-list
                // row from reaching the cast.
                if (songs.size() > 0)
                {
                    // go to multi select activity
                    openMultiSelect(((SongViewHolder) view.getTag()).songId);
                }
                return true;
            }
        });

        gridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                if (songs.size() > 0)
                {
                    // go to multi select activity
                    openMultiSelect(((SongViewHolder) view.getTag()).songId);
                }
                return true;
            }
        });

        // Drives the bottom bar: every 200 ms, after a first delay of 100 ms, the Timer thread
        // posts one update to the main thread. Each of the three parts has its own try, so one
        // failing does not block the others.
        refreshTimer = new Timer();
        refreshHandler = new Handler();

        refreshTask = new TimerTask() {
            @Override
            public void run() {

                refreshHandler.post(new Runnable() {
                    public void run() {
                        try
                        {
                            if (playing != mainService.isPlaybackActive())
                            {
                                playing = mainService.isPlaybackActive();

                                if (playing)
                                {
                                    playPauseButton.setImageResource(R.drawable.pause_1);
                                }
                                else
                                {
                                    playPauseButton.setImageResource(R.drawable.play_1);
                                }
                            }
                        } catch (Exception e)
                        {

                        }

                        try {
                            if (!seeking) {
                                // For example, position 90,000 ms of 180,000 ms gives 500 on the
                                // 0-1000 scale. A zero duration throws, and the slider keeps its
                                // value.
                                long progress = (mainService.getPosition() * 1000L) / mainService.getTrackDuration();
                                progressSlider.setValue(progress);
                            }
                        } catch (Exception e) {

                        }

                        try {
                            // The bar's title, artist and art change only on a track change. The
                            // adapter is then notified so every row redraws for the new current
                            // track.
                            if (currentSongId != mainService.getCurrentTrackId())
                            {
                                currentSongId = mainService.getCurrentTrackId();
                                songNameView.setText(mainService.getCurrentTrackTitle());
                                artistNameView.setText(mainService.getArtistName());
                                albumArtView.setImageBitmap(mainService.getAlbumArtBitmap(getApplicationContext()));

                                songsAdapter.notifyDataSetChanged();
                            }
                        } catch (Exception e)
                        {

                        }
                    }
                });

            }
        };

        refreshTimer.schedule(refreshTask, 100L, 200L);
    }

    @Override
    public void onDestroy() {
        // unbind service
        try {
            // The listener is removed before unbinding, so the service stops calling back into a
            // finished activity. Each connection is released if it is bound.
            if (serviceBound) {
                mainService.releasePreloadPlayer();
                // remove listener
                mainService.removeListener(this);
                unbindService(mainServiceConnection);
                serviceBound = false;
            }
            if (settingsBound) {
                // unbind service
                unbindService(settingsServiceConnection);
                settingsBound = false;
            }
        } catch (Exception e)
        {

        }

        try {
            // The refresh timer is created in onCreate, so it is cancelled here. Its thread would
            // otherwise keep posting to a destroyed activity.
            refreshTimer.cancel();
            if (sleepTimer != null) {
                sleepTimer.cancel();
            }
            cancelPreviewTimer();
        } catch (Exception e)
        {

        }
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent newIntent)
    {
        try {
            // setIntent makes later getIntent calls see the new extras. The next onResume runs
            // restoreScrollPosition against them, which is how positions passed back to this
            // screen take effect.
            setIntent(newIntent);
        } catch (Exception e)
        {

        }
        super.onNewIntent(newIntent);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void onResume() {
        try {
            // Startup runs as a chain. onResume starts and binds PreferencesService. Its
            // connection then starts and binds MainService, and MainService's connection reads
            // folder_path and loads the list. This order makes settingsService available before
            // reloadSongs calls getFilesDisplaySettings. The guard tests serviceBound, which is the
            // MainService flag.
            if (!serviceBound) {
                // start settings service
                settingsServiceIntent = new Intent(ActivityFolderSongs.this, PreferencesService.class);
                startForegroundService(settingsServiceIntent);

                // Bind to the settings service
                bindService(settingsServiceIntent, settingsServiceConnection, Context.BIND_AUTO_CREATE);
            }
        } catch (Exception e)
        {

        }

        // Runs on every resume, so returning from a settings screen applies changes at once.
        checkThemeChanged();

        // On the first resume the service is not bound yet, and the connection callback restores
        // the scroll instead.
        if (serviceBound)
        {
            restoreScrollPosition();
        }

        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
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
     * Popup for adding the whole folder to a playlist: a fixed "new playlist" entry plus one entry
     * per sorted playlist. An empty folder gets a toast instead.
     */
    public void openPlaylistChooserWholeList(View view) {
        try {
            if (songs.size() != 0) {
                PopupMenu popup = new PopupMenu(ActivityFolderSongs.this, view);
                getMenuInflater()
                        .inflate(R.menu.menu_add_to_playlist, popup.getMenu());

                // add playlists to end
                try {
                    for (int i=0; i < mainService.getSortedPlaylists().size(); i++) {
                        // Group 1, the playlist's list index as item id, and order index+1 so the
                        // playlists follow the inflated entries.
                        popup.getMenu().add(1, i, i+1, ((Playlist2) mainService.getSortedPlaylists().get(i)).getName());
                    }
                } catch (Exception e)
                {

                }

                popup.show();

                // item click event for menu
                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        try {
                            // Each playlist item was added with its list index as its item id. So
                            // make_playlist is checked first, and every other id is treated as an
                            // index into getSortedPlaylists. The playlists must keep their order
                            // between building the menu and the click.
                            if (item.getItemId() == R.id.make_playlist) {
                                createPlaylistAndAddWholeList(null);
                            } else {
                                addToPlaylistByIndex(item.getItemId());
                            }
                        } catch (Exception e)
                        {

                        }

                        return true;
                    }
                });
            } else {
                try {
                    mainService.showToast(getApplicationContext(), getString(R.string.empty_list), Toast.LENGTH_SHORT);
                } catch (Exception e)
                {

                }
            }
        } catch (Exception e)
        {

        }
    }

    /**
     * Dialog version of the per-song menu. The song id comes from the SongViewHolder tag of the
     * tapped view, each entry calls the matching action and then closes songMenuDialog.
     */
    public void openSongMenu(View view) {
        try {
            long songId = ((SongViewHolder) view.getTag()).songId;

            LinearLayout dialogLayout = (LinearLayout) LayoutInflater.from(ActivityFolderSongs.this)
                    .inflate(R.layout.layout_dialog_menu_song, null);

            LinearLayout playButton = dialogLayout.findViewById(R.id.play);
            LinearLayout previewButton = dialogLayout.findViewById(R.id.preview);
            LinearLayout playNextButton = dialogLayout.findViewById(R.id.enqueue_next);
            LinearLayout addToQueueButton = dialogLayout.findViewById(R.id.enqueue_last);
            LinearLayout addToPlaylistButton = dialogLayout.findViewById(R.id.add_to_playlist);
            LinearLayout detailsButton = dialogLayout.findViewById(R.id.details);
            LinearLayout tagsButton = dialogLayout.findViewById(R.id.tags);
            LinearLayout albumArtButton = dialogLayout.findViewById(R.id.album_art);
            LinearLayout shareButton = dialogLayout.findViewById(R.id.share);
            LinearLayout deleteButton = dialogLayout.findViewById(R.id.delete);
            LinearLayout goToArtistButton = dialogLayout.findViewById(R.id.go_to_artist);
            LinearLayout goToAlbumButton = dialogLayout.findViewById(R.id.go_to_album);
            LinearLayout goToFolderButton = dialogLayout.findViewById(R.id.go_to_folder);
            LinearLayout goToYearButton = dialogLayout.findViewById(R.id.go_to_year);
            LinearLayout goToArtistArtistButton = dialogLayout.findViewById(R.id.go_to_album_artist);
            LinearLayout goToComposerButton = dialogLayout.findViewById(R.id.go_to_composer);
            LinearLayout goToGenreButton = dialogLayout.findViewById(R.id.go_to_genre);

            playButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    playSong(songId);
                    songMenuDialog.cancel();
                }
            });

            previewButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showSongPreview(songId);
                    songMenuDialog.cancel();
                }
            });

            playNextButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    enqueueSongNext(songId);
                    songMenuDialog.cancel();
                }
            });

            addToQueueButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    addSongToQueue(songId);
                    songMenuDialog.cancel();
                }
            });

            addToPlaylistButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The tapped row view is passed along as the anchor argument.
                    showAddToPlaylistMenu(songId, view);
                    songMenuDialog.cancel();
                }
            });

            detailsButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showSongDetails(songId);
                    songMenuDialog.cancel();
                }
            });

            tagsButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    editTags(songId);
                    songMenuDialog.cancel();
                }
            });

            albumArtButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    changeCover(songId);
                    songMenuDialog.cancel();
                }
            });

            shareButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    shareSong(songId);
                    songMenuDialog.cancel();
                }
            });

            deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    deleteSong(songId);
                    songMenuDialog.cancel();
                }
            });

            goToArtistButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openArtistSongs(songId);
                    songMenuDialog.cancel();
                }
            });

            goToAlbumButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openAlbumSongs(songId);
                    songMenuDialog.cancel();
                }
            });

            goToFolderButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showFolderAlreadyOpen(songId);
                    songMenuDialog.cancel();
                }
            });

            goToYearButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openYearSongs(songId);
                    songMenuDialog.cancel();
                }
            });

            goToArtistArtistButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openAlbumArtistSongs(songId);
                    songMenuDialog.cancel();
                }
            });

            goToComposerButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openComposerSongs(songId);
                    songMenuDialog.cancel();
                }
            });

            goToGenreButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openGenreSongs(songId);
                    songMenuDialog.cancel();
                }
            });

            AlertDialog.Builder builder = new AlertDialog.Builder(ActivityFolderSongs.this);
            builder.setView(dialogLayout);
            songMenuDialog = builder.show();
        } catch (Exception e)
        {

        }
    }

    /**
     * Popup version of the per-song menu, covering the same actions as openSongMenu.
     */
    public void openSongPopupMenu(View view) {
        try {
            PopupMenu popup = new PopupMenu(ActivityFolderSongs.this, view);
            getMenuInflater()
                    .inflate(R.menu.menu_song, popup.getMenu());
            popup.show();

            // Read after show but before any click, so each lambda captures this row's id.
            long songId = ((SongViewHolder) view.getTag()).songId;

            // item click event for menu
            popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    try {
                        if (item.getItemId() == R.id.play) {
                            playSong(songId);
                        } else if (item.getItemId() == R.id.preview) {
                            showSongPreview(songId);
                        } else if (item.getItemId() == R.id.play_next) {
                            enqueueSongNext(songId);
                        } else if (item.getItemId() == R.id.add_to_queue) {
                            addSongToQueue(songId);
                        } else if (item.getItemId() == R.id.add_to_playlist) {
                            showAddToPlaylistMenu(songId, view);
                        } else if (item.getItemId() == R.id.share) {
                            shareSong(songId);
                        } else if (item.getItemId() == R.id.details) {
                            showSongDetails(songId);
                        } else if (item.getItemId() == R.id.delete) {
                            deleteSong(songId);
                        } else if (item.getItemId() == R.id.tags) {
                            editTags(songId);
                        } else if (item.getItemId() == R.id.album_art) {
                            changeCover(songId);
                        } else if (item.getItemId() == R.id.go_to_artist) {
                            openArtistSongs(songId);
                        } else if (item.getItemId() == R.id.go_to_album) {
                            openAlbumSongs(songId);
                        } else if (item.getItemId() == R.id.go_to_composer) {
                            openComposerSongs(songId);
                        } else if (item.getItemId() == R.id.go_to_album_artist) {
                            openAlbumArtistSongs(songId);
                        } else if (item.getItemId() == R.id.go_to_year) {
                            openYearSongs(songId);
                        } else if (item.getItemId() == R.id.go_to_genre) {
                            openGenreSongs(songId);
                        } else if (item.getItemId() == R.id.go_to_folder) {
                            showFolderAlreadyOpen(songId);
                        }
                    } catch (Exception e)
                    {

                    }

                    return true;
                }
            });
        } catch (Exception e)
        {

        }
    }

    /**
     * Compares with the id the refresh task last saw. Before its first update that is -2.
     */
    public boolean isCurrentSong(long songID)
    {
        return songID == currentSongId;
    }

    public void playAllButtonClicked(View view) {
        playFolder();
    }

    /**
     * Decides from the cached playing flag, which may trail the service by up to one 200 ms
     * refresh.
     */
    public void playPauseButtonClicked(View view) {
        try {
            if (playing)
            {
                mainService.pauseOrStopPlayback();
            }
            else
            {
                mainService.resumePlayback();
            }
        } catch (Exception e)
        {

        }
    }

    public void prevButtonClicked(View view) {
        try {
            mainService.skipBackOrPrevious();
        } catch (Exception e)
        {

        }
    }

    public void onSwipeDown() {

    }

    /**
     * Opens the playing queue screen.
     */
    public void queueButtonClicked(View view) {
        try {
            Intent intent2 = new Intent(getApplicationContext(), ActivityPlayingQueue.class);
            startActivity(intent2);
        } catch (Exception e)
        {

        }
    }

    public void onSwipeLeft() {

    }

    /**
     * Asks the service to rescan the library and covers the screen with the loading dialog. The
     * reload callback is what dismisses it.
     */
    public void refreshButtonClicked(View view) {
        try {
            mainService.reloadLibrary();
            showLoadingDialog();
        } catch (Exception e)
        {

        }
    }

    public void onSwipeRight() {

    }

    /**
     * REORDER_TO_FRONT reuses an existing search screen if there is one.
     */
    public void searchButtonClicked(View view) {
        try {
            Intent intent = new Intent(getApplicationContext(), ActivitySearch.class);

            try {
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            } catch (Exception e)
            {

            }

            startActivity(intent);
        } catch (Exception e)
        {

        }
    }

    public void settingsAlbumArtsButtonClicked(View view)
    {
        try {
            Intent intent = new Intent(getApplicationContext(), ActivitySettingsAlbumArts.class);
            startActivity(intent);
        } catch (Exception e)
        {

        }
    }

    public void settingsArtistImagesButtonClicked(View view)
    {
        try {
            Intent intent = new Intent(getApplicationContext(), ActivitySettingsArtistImages.class);
            startActivity(intent);
        } catch (Exception e)
        {

        }
    }

    public void settingsAudioAndPlaybackButtonClicked(View view)
    {
        try {
            Intent intent = new Intent(getApplicationContext(), ActivitySettingsAudioAndPlayback.class);
            startActivity(intent);
        } catch (Exception e)
        {

        }
    }

    public void settingsBluetoothAndHeadphonesButtonClicked(View view)
    {
        try {
            Intent intent = new Intent(getApplicationContext(), ActivitySettingsBluetoothAndHeadphones.class);
            startActivity(intent);
        } catch (Exception e)
        {

        }
    }

    public void settingsButtonClicked(View view)
    {
        try {
            Intent intent = new Intent(getApplicationContext(), ActivitySettings.class);

            try {
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            } catch (Exception e)
            {

            }
            startActivity(intent);
        } catch (Exception e)
        {

        }
    }

    public void settingsGeneralUIButtonClicked(View view)
    {
        try {
            Intent intent = new Intent(getApplicationContext(), ActivitySettingsInterfaceGeneral.class);
            startActivity(intent);
        } catch (Exception e)
        {

        }
    }

    public void settingsLibraryAndDatabaseButtonClicked(View view)
    {
        try {
            Intent intent = new Intent(getApplicationContext(), ActivitySettingsLibraryAndDatabase.class);
            startActivity(intent);
        } catch (Exception e)
        {

        }
    }

    public void settingsLyricsButtonClicked(View view)
    {
        try {
            Intent intent = new Intent(getApplicationContext(), ActivitySettingsLyrics.class);
            startActivity(intent);
        } catch (Exception e)
        {

        }
    }

    public void settingsMiscellaneousButtonClicked(View view)
    {
        try {
            Intent intent = new Intent(getApplicationContext(), ActivitySettingsMiscellaneous.class);
            startActivity(intent);
        } catch (Exception e)
        {

        }
    }

    public void settingsPlaybackTabButtonClicked(View view)
    {
        try {
            Intent intent = new Intent(getApplicationContext(), ActivitySettingsInterfacePlaybackTab.class);
            startActivity(intent);
        } catch (Exception e)
        {

        }
    }

    public void settingsTabsAndListsButtonClicked(View view)
    {
        try {
            Intent intent = new Intent(getApplicationContext(), ActivitySettingsInterfaceTabsAndLists.class);
            startActivity(intent);
        } catch (Exception e)
        {

        }
    }

    public void settingsTagsButtonClicked(View view)
    {
        try {
            Intent intent = new Intent(getApplicationContext(), ActivitySettingsTags.class);
            startActivity(intent);
        } catch (Exception e)
        {

        }
    }

    public void settingsThemesButtonClicked(View view)
    {
        try {
            Intent intent = new Intent(getApplicationContext(), ActivitySettingsInterfaceThemes.class);
            startActivity(intent);
        } catch (Exception e)
        {

        }
    }

    /**
     * Starts a random song from the folder, makes the folder the playlist source and sets repeat
     * mode 3. For four songs, nextInt(4) picks an index from 0 to 3. If the pick is already the
     * current track, it is only resumed.
     */
    public void shuffleButtonClicked(View view) {
        try {
            if (songs.size() != 0) {
                // get random song id
                Random rand = new Random();
                long newSongId = ((Song) songs.get(rand.nextInt(songs.size()))).getId();

                // check for play mode
                if (mainService.getCurrentTrackId() == newSongId)
                {
                    if (!mainService.isPlaybackActive()) {
                        mainService.resumePlayback();
                    }
                }
                else
                {
                    // play new song
                    mainService.playTrackNow(newSongId);
                }

                // songIds comes from the last reloadSongs, so the playlist matches what the list
                // shows.
                mainService.setPlaylistSource(songIds, folderPath, getString(R.string.folder), false, false);

                // set shuffle
                mainService.setRepeatMode(3);

                mainService.showToast(getApplicationContext(), getString(R.string.shuffling_this_list), Toast.LENGTH_SHORT);
            } else {
                try {
                    mainService.showToast(getApplicationContext(), getString(R.string.empty_list), Toast.LENGTH_SHORT);
                } catch (Exception e)
                {

                }
            }
        } catch (Exception e)
        {

        }
    }

    /**
     * A nonzero remaining time means a timer is running, so the countdown dialog is shown.
     * Otherwise the picker opens.
     */
    public void sleepTimerButtonClicked(View view) {
        try {
            if (mainService.getSleepTimerRemaining() != 0)
            {
                // sleep timer already set: show remaining time dialog
                showSleepTimerDialog();
            }
            else
            {
                // show sleep timer picker dialog
                showSleepTimerPicker();
            }
        } catch (Exception e)
        {

        }
    }

    /**
     * A tap on a row plays that song, or resumes it if it is the current track and paused. The
     * folder then becomes the playlist source, and the player may open depending on the service
     * option.
     */
    public void songClicked(View view) {
        try {
            long clickedItemId = ((SongViewHolder) view.getTag()).songId;

            // check for play mode
            if (mainService.getCurrentTrackId() == clickedItemId)
            {
                if (!mainService.isPlaybackActive()) {
                    mainService.resumePlayback();
                }
            }
            else
            {
                // play new song
                mainService.playTrackNow(((SongViewHolder) view.getTag()).songId);
            }

            mainService.setPlaylistSource(songIds, folderPath, getString(R.string.folder), false, false);

            if (mainService.isOpenPlayerScreenOnSongClick())
            {
                openNowPlaying();
            }
        } catch (Exception e)
        {

        }
    }

    /**
     * Tapping a row's image opens the song's album, with the same extras as openAlbumSongs.
     */
    public void songsListImageClicked(View view)
    {
        try {
            long songId = ((SongViewHolder) view.getTag()).songId;
            String albumName = mainService.findSongById(songId).getAlbum();
            String artistName = (String) mainService.findSongById(songId).getArtistList(false).get(0);
            long albumId = mainService.findSongById(songId).getAlbumId();

            Intent intent = new Intent(getApplicationContext(), ActivityAlbumSongs.class);
            intent.putExtra("album_name", albumName);
            intent.putExtra("artist_name", artistName);
            intent.putExtra("album_id", albumId);

            try {
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            } catch (Exception e)
            {

            }

            startActivity(intent);
        } catch (Exception e)
        {

        }
    }

    /**
     * Sorting applies only to page 0, the single page; an empty folder shows a toast.
     */
    public void sortButtonClicked(View view) {
        try {
            if (songs.size() == 0)
            {
                try {
                    mainService.showToast(getApplicationContext(), getString(R.string.empty_list), Toast.LENGTH_SHORT);
                } catch (Exception e)
                {

                }
            }
            else
            {
                if (viewPager.getCurrentItem() == 0)
                {
                    showSortDialog();
                }
            }
        } catch (Exception e)
        {

        }
    }

    /**
     * An upward swipe on the bottom bar opens the player, the same as a tap.
     */
    public void onSwipeUp() {
        try {
            bottomClicked(null);
        } catch (Exception e)
        {

        }
    }

    public void themesButtonClicked(View view) {
        try {
            Intent intent3 = new Intent(getApplicationContext(), ActivitySettingsInterfaceThemes.class);
            startActivity(intent3);
        } catch (Exception e)
        {

        }
    }

    /**
     * Offers the four list types. The current type preselects the radio child at position 0, 2, 4
     * or 6 for types 1 to 4. OK stores the checked type and then calls reloadSongs, so getPageView
     * can swap between list and grid.
     */
    public void showChooseListTypeDialog()
    {
        try {
            LinearLayout dialog = (LinearLayout) LayoutInflater.from(ActivityFolderSongs.this)
                    .inflate(R.layout.chooser_songs_list_type, null);
            final RadioGroup chooser = dialog.findViewById(R.id.chooser);

            int listType = mainService.getFolderSongsListType();
            if(listType == 1) {
                ((RadioButton) chooser.getChildAt(0)).setChecked(true);
            }
            else if(listType == 2) {
                ((RadioButton) chooser.getChildAt(2)).setChecked(true);
            }
            else if(listType == 3) {
                ((RadioButton) chooser.getChildAt(4)).setChecked(true);
            }
            else if(listType == 4) {
                ((RadioButton) chooser.getChildAt(6)).setChecked(true);
            }

            AlertDialog.Builder builder = new AlertDialog.Builder(ActivityFolderSongs.this);
            builder.setView(dialog);
            builder.setCancelable(false);
            builder.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    int selectedId = chooser.getCheckedRadioButtonId();
                    // With nothing checked, the id is -1, no type is stored, and the list is still
                    // reloaded.
                    if (selectedId == R.id.list_type_1) {
                        setListType(1);
                    } else if (selectedId == R.id.list_type_2) {
                        setListType(2);
                    } else if (selectedId == R.id.list_type_3) {
                        setListType(3);
                    } else if (selectedId == R.id.list_type_4) {
                        setListType(4);
                    }
                    dialog.cancel();

                    reloadSongs();
                }
            });
            builder.show();
        } catch (Exception e)
        {

        }
    }

    public void openFoldersSettings()
    {
        try {
            Intent intent = new Intent(getApplicationContext(), ActivitySettingsListsFolderSongs.class);

            try {
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            } catch (Exception e)
            {

            }
            startActivity(intent);
        } catch (Exception e)
        {

        }
    }

    public void viewAsButtonClicked(View view) {
        try {
            if (songs.size() == 0)
            {
                try {
                    mainService.showToast(getApplicationContext(), getString(R.string.empty_list), Toast.LENGTH_SHORT);
                } catch (Exception e)
                {

                }
            }
            else
            {
                if (viewPager.getCurrentItem() == 0)
                {
                    showChooseListTypeDialog();
                }
            }
        } catch (Exception e)
        {

        }
    }

    /**
     * Records the first visible position, its pixel offset and the view state, then opens the
     * multi-select screen for this folder with the long-pressed song. These extras follow the
     * tmp1/tmp2 format that restoreScrollPosition reads.
     */
    public void openMultiSelect(long songId)
    {
        try {
            int pos_1 = 0;
            int pos_2 = 0;
            Parcelable scroll_state = null;

            if (mainService.getFolderSongsListType() == 4)
            {
                pos_1 = gridView.getFirstVisiblePosition();
                // getChildAt(0) is null when no row is laid out. The resulting exception is caught
                // and nothing opens.
                pos_2 = gridView.getChildAt(0).getTop();
                scroll_state = gridView.onSaveInstanceState();
            }
            else
            {
                pos_1 = listView.getFirstVisiblePosition();
                pos_2 = listView.getChildAt(0).getTop();
                scroll_state = listView.onSaveInstanceState();
            }

            Intent intent = new Intent(getApplicationContext(), ActivityMultiSelectFolderSongs.class);
            try {
                intent.putExtra("tmp1", pos_1);
                intent.putExtra("tmp2", pos_2);
                intent.putExtra("tmp5", scroll_state);
                intent.putExtra("tmp3", songId);
                intent.putExtra("intent_extra", "folder_songs");
                intent.putExtra("folder_path", folderPath);
            } catch (Exception e)
            {

            }

            try {
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            } catch (Exception e)
            {

            }

            startActivity(intent);
        } catch (Exception e)
        {

        }
    }

    /**
     * Lists every sorted playlist under a "new playlist" entry, each followed by a divider. A
     * tapped entry adds the song by the name stored in its tag, not by index.
     */
    public void showAddToPlaylistMenu(long songId, View view) {
        try {
            // inflate playlists menu layout
            LayoutInflater inflater = LayoutInflater.from(ActivityFolderSongs.this);
            LinearLayout dialogLayout = (LinearLayout) inflater.inflate(R.layout.layout_dialog_menu_playlists_list, null);
            LinearLayout createPlaylistButton = dialogLayout.findViewById(R.id.new_playlist);
            LinearLayout playlistsContainer = dialogLayout.findViewById(R.id.items_container);

            // Set click listeners for buttons and items
            createPlaylistButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    createPlaylistWithSong(songId);
                    playlistDialog.cancel();
                }
            });

            // add playlists to end
            for (int i=0; i < mainService.getSortedPlaylists().size(); i++) {
                // Inflated against dialogLayout without attaching, so the items get layout params
                // from that parent before being added to playlistsContainer.
                TextView textView = (TextView) inflater.inflate(R.layout.layout_playlist_item_text, dialogLayout, false);
                LinearLayout dividerView = (LinearLayout) inflater.inflate(R.layout.layout_playlist_item_divider, dialogLayout, false);
                textView.setText(((Playlist2) mainService.getSortedPlaylists().get(i)).getName());
                textView.setTag(((Playlist2) mainService.getSortedPlaylists().get(i)).getName());
                textView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        addSongToPlaylist(songId, (String) v.getTag());
                        playlistDialog.cancel();
                    }
                });
                playlistsContainer.addView(textView);
                playlistsContainer.addView(dividerView);
            }

            AlertDialog.Builder builder = new AlertDialog.Builder(ActivityFolderSongs.this);
            builder.setView(dialogLayout);
            playlistDialog = builder.show();
        } catch (Exception e)
        {

        }
    }

    /**
     * Sort dialog: the radio button comes from the field, and the button pressed sets the
     * direction. The current key preselects the radio child at an even position 0 to 20, and a key
     * and its "_inverse" form select the same one. For example, Artist plus Descending stores
     * "artist_inverse".
     */
    public void showSortDialog()
    {
        try {
            LinearLayout dialog = (LinearLayout) LayoutInflater.from(ActivityFolderSongs.this)
                    .inflate(R.layout.chooser_sort_folder_songs, null);
            final RadioGroup chooser = dialog.findViewById(R.id.chooser);

            String sort_field = mainService.getSortFolderSongs();
            if (sort_field.equals("name") || sort_field.equals("name_inverse")) {
                ((RadioButton) chooser.getChildAt(0)).setChecked(true);
            } else if (sort_field.equals("artist") || sort_field.equals("artist_inverse")) {
                ((RadioButton) chooser.getChildAt(2)).setChecked(true);
            } else if (sort_field.equals("album_artist") || sort_field.equals("album_artist_inverse")) {
                ((RadioButton) chooser.getChildAt(4)).setChecked(true);
            } else if (sort_field.equals("composer") || sort_field.equals("composer_inverse")) {
                ((RadioButton) chooser.getChildAt(6)).setChecked(true);
            } else if (sort_field.equals("album") || sort_field.equals("album_inverse")) {
                ((RadioButton) chooser.getChildAt(8)).setChecked(true);
            } else if (sort_field.equals("genre") || sort_field.equals("genre_inverse")) {
                ((RadioButton) chooser.getChildAt(10)).setChecked(true);
            } else if (sort_field.equals("date") || sort_field.equals("date_inverse")) {
                ((RadioButton) chooser.getChildAt(12)).setChecked(true);
            } else if (sort_field.equals("track_number") || sort_field.equals("track_number_inverse")) {
                ((RadioButton) chooser.getChildAt(14)).setChecked(true);
            } else if (sort_field.equals("year") || sort_field.equals("year_inverse")) {
                ((RadioButton) chooser.getChildAt(16)).setChecked(true);
            } else if (sort_field.equals("duration") || sort_field.equals("duration_inverse")) {
                ((RadioButton) chooser.getChildAt(18)).setChecked(true);
            } else if (sort_field.equals("file_name") || sort_field.equals("file_name_inverse")) {
                ((RadioButton) chooser.getChildAt(20)).setChecked(true);
            }

            AlertDialog.Builder builder = new AlertDialog.Builder(ActivityFolderSongs.this);
            builder.setView(dialog);
            builder.setCancelable(false);
            builder.setPositiveButton(getResources().getString(R.string.ascending), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {

                    int selectedId = chooser.getCheckedRadioButtonId();

                    if (selectedId == R.id.name) {
                        setSortOrder("name");
                    } else if (selectedId == R.id.artist) {
                        setSortOrder("artist");
                    } else if (selectedId == R.id.album_artist) {
                        setSortOrder("album_artist");
                    } else if (selectedId == R.id.composer) {
                        setSortOrder("composer");
                    } else if (selectedId == R.id.album) {
                        setSortOrder("album");
                    } else if (selectedId == R.id.genre) {
                        setSortOrder("genre");
                    } else if (selectedId == R.id.date) {
                        setSortOrder("date");
                    } else if (selectedId == R.id.track_number) {
                        setSortOrder("track_number");
                    } else if (selectedId == R.id.year) {
                        setSortOrder("year");
                    } else if (selectedId == R.id.duration) {
                        setSortOrder("duration");
                    } else if (selectedId == R.id.file_name) {
                        setSortOrder("file_name");
                    }
                    // Closed before reloadSongs fetches the folder again in the new order.
                    dialog.cancel();

                    reloadSongs();
                }
            });
            builder.setNegativeButton(getResources().getString(R.string.descending), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {

                    int selectedId = chooser.getCheckedRadioButtonId();
                    if (selectedId == R.id.name) {
                        setSortOrder("name_inverse");
                    } else if (selectedId == R.id.artist) {
                        setSortOrder("artist_inverse");
                    } else if (selectedId == R.id.album_artist) {
                        setSortOrder("album_artist_inverse");
                    } else if (selectedId == R.id.composer) {
                        setSortOrder("composer_inverse");
                    } else if (selectedId == R.id.album) {
                        setSortOrder("album_inverse");
                    } else if (selectedId == R.id.genre) {
                        setSortOrder("genre_inverse");
                    } else if (selectedId == R.id.date) {
                        setSortOrder("date_inverse");
                    } else if (selectedId == R.id.track_number) {
                        setSortOrder("track_number_inverse");
                    } else if (selectedId == R.id.year) {
                        setSortOrder("year_inverse");
                    } else if (selectedId == R.id.duration) {
                        setSortOrder("duration_inverse");
                    } else if (selectedId == R.id.file_name) {
                        setSortOrder("file_name_inverse");
                    }
                    dialog.cancel();

                    reloadSongs();
                }
            });
            builder.show();
        } catch (Exception e)
        {

        }
    }

    /**
     * Used by the song menus. It plays the song, or resumes it if it is current and paused, and
     * then makes the whole folder the playlist source.
     */
    public void playSong(long songId)
    {
        try {
            // check for play mode
            if (mainService.getCurrentTrackId() == songId)
            {
                if (!mainService.isPlaybackActive()) {
                    mainService.resumePlayback();
                }
            }
            else
            {
                // play new song
                mainService.playTrackNow(songId);
            }
            // Set even when the song was already current, so choosing any song here makes this
            // folder the active list.
            mainService.setPlaylistSource(songIds, folderPath, getString(R.string.folder), false, false);
        } catch (Exception e)
        {

        }
    }

    /**
     * Pager adapter over a fixed number of pages (reloadSongs passes 1). Each page's key object is
     * the page view itself, and that view is one of the activity's shared listView or gridView.
     */
    public class FolderPagerAdapter extends PagerAdapter {
        int pageCount;
        String[] pageTitles;

        public FolderPagerAdapter(int pages, String[] tabsNames)
        {
            this.pageCount = pages;
            this.pageTitles = tabsNames;
        }

        @Override
        public int getCount() {
            return pageCount;
        }

        @Override
        public boolean isViewFromObject(View container, Object object) {
            // The key returned by instantiateItem is the view, so identity is the whole test.
            return container == object;
        }

        /**
         * Removing the view lets the same shared list or grid be added again under a new adapter.
         * ViewPager destroys the old adapter's items when reloadSongs sets a new one.
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            ((ViewPager) container).removeView((View) object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The view comes from getPageView, which decides list or grid.
            View v = getPageView(position);
            ((ViewPager) container).addView(v, 0);
            return v;
        }

        /**
         * Page 0 is the grid only when the list type is 4 and the folder has songs. With no songs
         * it is the list, whose single blank row comes from emptyAdapter. Positions above 0 return
         * null.
         */
        public View getPageView(int position) {
            if (position == 0) {
                if (mainService.getFolderSongsListType() == 4) {
                    if (songs.size() > 0)
                    {
                        return gridView;
                    }
                    else
                    {
                        return listView;
                    }
                } else {
                    return listView;
                }
            }
            return null;
        }
    }
}
