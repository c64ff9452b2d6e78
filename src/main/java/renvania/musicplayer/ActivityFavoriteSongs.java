/*
 * Shows the user's favourite songs as a drag-sortable list or a grid, with a mini-player bar, and
 * drives the bound MainService for playback, favourites, playlists, tag editing and navigation. On
 * resume it starts and binds PreferencesService; that connection callback then starts and binds
 * MainService, and once that connects the list is built by reloadSongs, or held behind a loading
 * dialog until onRepeatChanged arrives. Row taps, dialog menus and popup menus pass a song id to
 * small wrappers that call the service, and most of them discard any exception. A 200 ms timer
 * keeps the bar's play icon, seek slider, title and art in step with the service. Theme, font,
 * language and text-size preferences are snapshotted in onCreate and compared again on each resume
 * to decide whether to recreate.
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
import com.mobeta.android.dslv.DragSortListView;

import com.mobeta.android.dslv.DragSortController;

import app.model.Playlist2;
import app.model.PlaylistListener;
import app.model.SongViewHolder;
import app.model.Song;

import power.amp.musicplayer.pi.audioplayer.R;

import app.ui.BaseActivity;
import app.ui.MediaUtils;
import app.ui.ModifyPlaylistSongAdapter;
import app.ui.SearchEmptyListAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

/**
 * Implements PlaylistListener so that, after addListener in the MainService connection, the
 * service can reach onShuffleChanged, onSortChanged, onRepeatChanged and onLoopChanged;
 * removeListener in onDestroy undoes the registration. Nearly all work goes through the
 * mainService field, so most methods do nothing useful, and throw into their own catch, until that
 * connection has run.
 */
public class ActivityFavoriteSongs extends BaseActivity implements PlaylistListener {
    /**
     * Fallback for the "app_text_size" preference. onCreate and applySettings both use it, so a
     * missing preference reads the same value on both sides and the text-size comparison does not
     * force a recreate.
     */
    final int defaultTextSize = 100;
    /**
     * Window backgrounds indexed by backgroundIndex, the value returned by
     * MediaUtils.applyAutoTheme in onCreate. An index outside 0 to 2 throws inside
     * applyWindowStyle's try, and the background is then left unset.
     */
    int[] backgroundDrawables =
            {R.drawable.z_bk_1, R.drawable.z_bk_2, R.drawable.z_bk_3};

    LinearLayout rootLayout;
    LinearLayout headerLayout;
    LinearLayout bottomLayout;
    LinearLayout lowBottomLayout;
    TextView headerText;
    ImageView playPauseButton;
    ImageView settingsButton;
    ImageView albumArtView;
    TextView songNameText;
    TextView artistNameText;
    /**
     * Inflated on its own in onCreate rather than found in the content view. It reaches the screen
     * only when SongsPagerAdapter.getPage returns it as the single pager page.
     */
    DragSortListView listView;
    /**
     * The grid alternative to listView. getPage shows it only for favourites list type 4 with at
     * least one song, and restoreScrollPosition and openMultiSelect read or set its position in
     * that case.
     */
    GridView gridView;
    /**
     * Mini-player slider whose value is in per-mille of the current track. The update loop writes
     * it from position and duration, and the touch listener converts it back to milliseconds on
     * release.
     */
    HorizontalSeekBar simpleSeekBar;

    /**
     * Holds one page only, because reloadSongs always creates the pager adapter with a count of 1.
     */
    ViewPager viewPager;
    /**
     * Raw list of Song objects, replaced by a new list on every reloadSongs call. It is also
     * changed in place by the drag-drop handler, which rebuilds songIds to match.
     */
    ArrayList songs;

    /**
     * Adapter shared by listView and gridView whenever songs is non-empty; the update loop calls
     * notifyDataSetChanged on it when the current track changes.
     */
    ModifyPlaylistSongAdapter songsAdapter;
    /**
     * Placeholder adapter installed on both views instead of songsAdapter when songs is empty.
     */
    SearchEmptyListAdapter emptyAdapter;
    /**
     * Recreated on every reloadSongs so getPage picks the grid or the list again for the current
     * list type and song count.
     */
    SongsPagerAdapter pagerAdapter;

    /**
     * Scroll state captured at the start of reloadSongs and restored after the new adapters are
     * set, because setting an adapter resets the position.
     */
    Parcelable listViewState = null;
    /**
     * Grid counterpart of listViewState, saved and restored in the same steps of reloadSongs.
     */
    Parcelable gridViewState = null;

    LayoutInflater layoutInflater;
    /**
     * Held in a field because each row's click listener is created before builder.show() returns
     * the dialog, and it cancels the dialog through this field when clicked later.
     */
    AlertDialog menuDialog;
    /**
     * Assigned when openSongMenu shows the per-song dialog; every row listener in that dialog
     * cancels it after running its action.
     */
    AlertDialog songMenuDialog;
    /**
     * Assigned by showAddToPlaylistMenu; the New playlist row and every playlist row cancel it
     * after their action.
     */
    AlertDialog playlistDialog;
    /**
     * True while a finger is on simpleSeekBar, which stops the update loop from moving the slider
     * under the user's drag.
     */
    boolean isSeeking = false;
    /**
     * Main-thread handler the update timer posts to, since Timer callbacks run on a background
     * thread and views must be touched on the main thread.
     */
    Handler updateHandler;
    Timer updateTimer;
    TimerTask updateTask;
    /**
     * Ids awaiting the system delete confirmation. requestDeleteSong replaces it with a
     * one-element list, and onActivityResult removes those tracks and clears it on success; if the
     * user declines it keeps the id until the next request.
     */
    ArrayList pendingDeleteIds;
    /**
     * Touch coordinates for gesture detection on lowBottomLayout: the down point is stored on
     * ACTION_DOWN and compared with the up point on ACTION_UP.
     */
    float touchUpX = 0.0F;
    float touchDownX = 0.0F;
    float touchUpY = 0.0F;
    float touchDownY = 0.0F;
    /**
     * Last isPlaybackActive() value seen by the update loop. It decides both the play-pause icon
     * and what playPauseButtonClicked asks the service to do.
     */
    boolean playing = false;
    /**
     * Starts at -2 so that, unless the service itself reports -2, the first update tick sees a
     * different track id and fills in title, artist and album art.
     */
    long currentSongId = -2L;
    MainService mainService;
    PreferencesService preferencesService;
    /**
     * Ids of songs in display order, passed to setPlaylistSource by the play paths. reloadSongs
     * and the drop handler rebuild it whenever songs changes.
     */
    long[] songIds;
    Intent mainServiceIntent;
    Intent preferencesServiceIntent;
    /**
     * Set from bindService's return in onResume and again when the connection arrives; onDestroy
     * unbinds only when it is true.
     */
    boolean preferencesBound = false;
    /**
     * Becomes true only after the MainService binder cast succeeds. onResume uses it to decide
     * whether to start the binding chain again and whether to restore the scroll position.
     */
    boolean serviceBound = false;
    SharedPreferences prefs;
    /**
     * Current preference values; each has a last- twin set in onCreate. applySettings compares the
     * pairs and recreates the activity when any differ.
     */
    String language;
    int appFont;
    int appTextSize;
    int theme = 0;
    int lastTheme = 0;
    int backgroundIndex = 0;
    int lightThemeColor = 0;
    int lastLightThemeColor = 0;
    int darkThemeColor = 0;
    int lastDarkThemeColor = 0;
    float dayStartTime;
    float lastDayStartTime;
    float dayEndTime;
    float lastDayEndTime;
    boolean amoledInDayNight;
    boolean lastAmoledInDayNight;
    /**
     * Snapshot taken in onCreate. applySettings calls equals on it, so it must be non-null by
     * then; onCreate assigns it before any resume.
     */
    String lastLanguage;
    int lastAppFont;
    int lastAppTextSize;
    AlertDialog loadingDialog;
    /**
     * Shared by both sleep-timer dialogs. The picker keeps its chosen minute count here so the OK
     * handler can pass it to startSleepTimer.
     */
    int sleepTimerMinutes = 0;
    /**
     * Points at the countdown text while the already-set dialog is open. Both buttons null it
     * before closing, so a tick already posted to the handler skips the update.
     */
    TextView sleepTimerText = null;
    AlertDialog sleepTimerDialog;
    Timer sleepTimer;
    Handler sleepHandler;
    TimerTask sleepTimerTask;
    /**
     * The preview dialog's seek bar, which startPreviewTimer moves every 100 ms from
     * getPlaybackPercent.
     */
    SeekBar previewSeekBar;
    ImageView previewPlayPauseButton;
    /**
     * Started by startPreviewTimer and stopped by cancelPreviewTimer from the preview's Cancel
     * button and from onDestroy.
     */
    Timer previewTimer;
    Handler previewHandler;
    TimerTask previewTimerTask;
    /**
     * MainService connection. On connect it caches the service, registers this activity as a
     * listener, sets bar visibility and then builds the list or shows the loading dialog.
     */
    ServiceConnection mainServiceConnection =
            new ServiceConnection() {
                @Override
                public void onServiceConnected(ComponentName className, IBinder service) {
                    try {
                        // The binder is cast to the service's LocalBinder. If this throws, the
                        // catch leaves mainService and serviceBound unset.
                        MainService.LocalBinder binder = (MainService.LocalBinder) service;
                        mainService = binder.getService();
                        serviceBound = true;
                        // Registration is what lets the service call back into onRepeatChanged,
                        // onLoopChanged and onShuffleChanged here.
                        mainService.addListener(ActivityFavoriteSongs.this);
                    } catch (Exception e) {
                    }

                    // Visibility is set before the list is built because it only reads service
                    // display flags and does not depend on songs.
                    updateHeaderVisibility();
                    // When isLoading() is true the list is not built here. The loading
                    // dialog stays up until onRepeatChanged calls reloadSongs and dismisses it.
                    if (mainService.isLoading()) showLoadingDialog();
                    else {
                        // The list is built first because restoreScrollPosition calls setSelection
                        // on views that need their adapters in place.
                        reloadSongs();
                        restoreScrollPosition();
                    }
                }

                @Override
                public void onServiceDisconnected(ComponentName arg0) {
                    // Clearing the flag makes the next onResume start the PreferencesService and
                    // MainService binding chain again.
                    serviceBound = false;
                }
            };
    /**
     * PreferencesService connection. Only after it connects is MainService started and bound, so
     * reloadSongs can count on preferencesService for getFavoriteSongsDisplaySettings.
     */
    ServiceConnection preferencesServiceConnection =
            new ServiceConnection() {
                @Override
                public void onServiceConnected(ComponentName className, IBinder service) {
                    try {
                        // If this cast fails, preferencesService stays null and reloadSongs'
                        // adapter construction later throws into its catch, leaving the list
                        // without a songs adapter.
                        PreferencesService.LocalBinder binder = (PreferencesService.LocalBinder) service;
                        preferencesService = binder.getService();
                        preferencesBound = true;
                    } catch (Exception e) {
                    }
                    try {
                        // MainService is started as a foreground service before it is bound, so
                        // its lifetime does not hinge only on this binding; a failure in either
                        // call is discarded.
                        mainServiceIntent = new Intent(getApplicationContext(), MainService.class);
                        startForegroundService(mainServiceIntent);
                        bindService(mainServiceIntent, mainServiceConnection, Context.BIND_AUTO_CREATE);
                    } catch (Exception e) {
                    }
                }

                @Override
                public void onServiceDisconnected(ComponentName arg0) {
                    // Only the flag is cleared; the cached preferencesService reference is kept.
                    preferencesBound = false;
                }
            };
    /**
     * Drag-reorder handler. The service favourites order is moved first, then the local list is changed to
     * match, and songIds is rebuilt so later play calls send the new order.
     */
    private DragSortListView.DropListener dropListener = new DragSortListView.DropListener() {
        @Override
        public void drop(int from, int to) {
            // The service reorder goes first, so if moveFavorite throws the local list and songIds
            // stay in their old order.
            try {
                mainService.moveFavorite(from, to);
                // Example: songs [A, B, C] with from 0 and to 2. Removing A gives [B, C], then
                // adding it at index 2 gives [B, C, A].
                Song track = (Song) songs.get(from);
                songs.remove(from);
                songs.add(to, track);
                // A fresh array is built rather than shifting entries, so songIds matches songs
                // position for position after the move.
                songIds = new long[songs.size()];
                for (int j = 0; j < songs.size(); j++)
                    songIds[j] = ((Song) songs.get(j)).getId();
                songsAdapter.notifyDataSetChanged();
            } catch (Exception e) {
            }
        }
    };
    /**
     * Swipe or click removal only tells the service; the local songs list and songIds are not
     * changed by this listener.
     */
    private DragSortListView.RemoveListener removeListener =
            new DragSortListView.RemoveListener() {
                @Override
                public void remove(int position) {
                    try {
                        mainService.removeFavorite(((Song) songs.get(position)).getId());
                    } catch (Exception e) {
                    }
                }
            };

    /**
     * Starts a system delete request for one track. A negative id shows a toast instead; any other
     * id becomes a MediaStore audio content URI passed to createDeleteRequest (available from API
     * 30), whose confirmation screen returns to onActivityResult with request code 1236.
     */
    private void requestDeleteSong(long songId) {
        pendingDeleteIds = new ArrayList<>();
        pendingDeleteIds.add(songId);
        if (songId < 0)
            mainService.showToastMessage(getString(R.string.no_write_permission_for_this_file));
        else {
            // The content URI is built from the MediaStore audio collection and the song id, so
            // the id must be a MediaStore row id for the request to match a file.
            final List<Uri> uris = Collections.singletonList(ContentUris.withAppendedId(
                    MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                    songId));

            final PendingIntent pi = MediaStore.createDeleteRequest(getContentResolver(), uris);
            try {
                // The pending intent is launched for a result; if launching throws, nothing is
                // shown and pendingDeleteIds keeps the id.
                startIntentSenderForResult(pi.getIntentSender(), 1236, null, 0, 0, 0);
            } catch (Exception ignored) {

            }
        }
    }

    /**
     * If the tapped song is already current it is not restarted. It is resumed only when
     * isPlaybackActive() is false. In every case the playlist source is reset to this screen's
     * songIds and the favorites title.
     */
    public void playSong(long songId) {
        try {
            if (mainService.getCurrentTrackId() == songId) {
                if (!mainService.isPlaybackActive()) mainService.resumePlayback();
            } else mainService.playTrackNow(songId);

            // The cached songIds is sent so the service's queue follows this screen's current
            // order, including any drag reorders made since the last reload.
            mainService.setPlaylistSource(
                    songIds,
                    "",
                    getString(R.string.favorites),
                    false,
                    false);
        } catch (Exception e) {
        }
    }

    /**
     * Inserts the song right after the current one through the service; failures are discarded
     * with no message.
     */
    public void enqueueSongNext(long songId) {
        try {
            mainService.addToQueueNext(songId);
        } catch (Exception ignored) {

        }
    }

    /**
     * Plays the list from the first song. Play states 1 and 4 are reset to 0 first. State 3, which
     * shuffleButtonClicked sets, is reset to 0 only when isCancelShuffleOnPlayAll() is true.
     */
    public void playAll() {
        try {
            // An empty list only shows a toast and returns before any repeat mode is changed.
            if (songs.size() == 0) {
                try {
                    mainService.showToast(
                            getApplicationContext(),
                            getString(R.string.empty_list),
                            Toast.LENGTH_SHORT);
                } catch (Exception ignored) {
                }
                return;
            }
            // Repeat modes 1 and 4 are cleared before playback starts.
            if (mainService.getRepeatMode() == 1 || mainService.getRepeatMode() == 4)
                mainService.setRepeatMode(0);
            if (mainService.isCancelShuffleOnPlayAll() && mainService.getRepeatMode() == 3)
                mainService.setRepeatMode(0);
            // The first song is started before the source list is set, so the service begins
            // playback and then receives the favourites order.
            mainService.playTrackNow(((Song) songs.get(0)).getId());
            // The ids come from toIdArray(songs) here, where the other play paths use the cached
            // songIds array.
            mainService.setPlaylistSource(
                    mainService.toIdArray(songs),
                    "",
                    getString(R.string.favorites),
                    false,
                    false);
            // The confirmation toast is shown only after both service calls return; an exception
            // in either skips it.
            mainService.showToast(
                    getApplicationContext(),
                    getString(R.string.playing_this_list),
                    Toast.LENGTH_SHORT);
        } catch (Exception e) {
        }
    }

    /**
     * Opens a preview dialog for one song. The track is preloaded after the dialog is shown, and
     * startPreviewTimer then keeps the dialog's seek bar and play icon in step with the service. A
     * null lookup returns before anything is shown.
     */
    public void showSongPreview(long songId) {
        try {
            Song track = mainService.findSongById(songId);
            if (track == null) return;
            LinearLayout layout =
                    (LinearLayout)
                            LayoutInflater.from(this)
                                    .inflate(R.layout.layout_dialog_song_preview, null);
            TextView songTitle = layout.findViewById(R.id.song_title);
            previewPlayPauseButton = layout.findViewById(R.id.play_pause);
            previewSeekBar = layout.findViewById(R.id.seek_bar);
            songTitle.setText(track.getTitle());
            previewSeekBar.setOnSeekBarChangeListener(
                    new SeekBar.OnSeekBarChangeListener() {
                        @Override
                        public void onProgressChanged(
                                SeekBar seekBar, int progress, boolean fromUser) {
                            // Only user drags are forwarded, so the timer's own setProgress calls
                            // do not turn into seek requests.
                            if (fromUser) {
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

            // The button's icon is not changed here; the preview timer redraws it within 100 ms
            // from mainService.isPlaying().
            previewPlayPauseButton.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (mainService.isPlaying()) mainService.togglePlayPause();
                            else mainService.togglePlayPause();
                        }
                    });

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setView(layout);
            // Not cancellable by back or outside taps, so Cancel is the only way out, and it is
            // the path that releases the preload player and stops the preview timer.
            builder.setCancelable(false);
            builder.setNegativeButton(
                    getString(R.string.cancel),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            mainService.releasePreloadPlayer();
                            cancelPreviewTimer();
                            dialog.cancel();
                        }
                    });
            builder.show();
            // The dialog is shown before preloading starts, so an exception in preloadTrack leaves
            // the dialog open with no timer running.
            mainService.preloadTrack(songId);
            startPreviewTimer();
        } catch (Exception e) {
        }
    }

    /**
     * Rebuilds the screen's data from the service: it saves scroll states, fills songs, derives
     * songIds, builds the adapters for both views, restores scroll states and creates a fresh
     * pager adapter. Each step has its own try, so a failure in one still lets the later ones run.
     */
    public void reloadSongs() {
        try {
            // Captured before setAdapter below, which would otherwise reset both views to the top.
            listViewState = listView.onSaveInstanceState();
            gridViewState = gridView.onSaveInstanceState();
        } catch (Exception ignored) {
        }
        try {
            // A new list is created before the fill. If getFavoriteSongs throws, songs is left empty
            // and the empty adapter is shown.
            songs = new ArrayList<>();
            songs.addAll(mainService.getFavoriteSongs());
        } catch (Exception ignored) {

        }
        try {
            // Built in the same order as songs. If songs were null this would throw and songIds
            // would keep its previous contents.
            songIds = new long[songs.size()];
            for (int j = 0; j < songs.size(); j++) songIds[j] = ((Song) songs.get(j)).getId();
        } catch (Exception ignored) {
        }
        try {
            // Display options come from both services. A null preferencesService makes this throw,
            // so neither adapter is set and the views keep whatever adapter they had.
            songsAdapter =
                    new ModifyPlaylistSongAdapter(
                            this,
                            songs,
                            mainService.getFavoritesListType(),
                            preferencesService.getFavoriteSongsDisplaySettings(),
                            mainService.isReadEmbeddedAlbumArts(),
                            mainService.isJAudioTagger(),
                            mainService.isReadAlbumArtsFromFilePaths(),
                            mainService.isHighlightPlayingTrackInLists(),
                            mainService.isLoadAlbumArtsInLists(),
                            mainService.isExtraSpacingInListMenu());
            // A one-element list gives the placeholder adapter a single row to draw.
            emptyAdapter = new SearchEmptyListAdapter(this, new ArrayList<>(Collections.singleton("")));
            // The same adapter goes to both views, so switching between grid and list by list type
            // needs no extra adapter.
            listView.setAdapter(songs.size() > 0 ? songsAdapter : emptyAdapter);
            gridView.setAdapter(songs.size() > 0 ? songsAdapter : emptyAdapter);
        } catch (Exception ignored) {

        }
        try {
            // Restores the states saved at the start; a null state on first load makes the restore
            // throw into the empty catch.
            listView.onRestoreInstanceState(listViewState);
            gridView.onRestoreInstanceState(gridViewState);
        } catch (Exception ignored) {

        }
        // A new adapter with count 1 makes the pager ask getPage again, so the grid or list choice
        // follows the list type and song count just loaded.
        pagerAdapter = new SongsPagerAdapter(1, new String[]{getString(R.string.tracks)});
        viewPager.setAdapter(pagerAdapter);
    }

    /**
     * Removes the song from favourites in the service only; the local songs list is not edited
     * here.
     */
    public void removeFavorite(long songId) {
        try {
            mainService.removeFavorite(songId);
        } catch (Exception ignored) {

        }
    }

    /**
     * Restores a scroll position passed in extras, then strips them so later calls do not scroll
     * again. For example tmp1 = 12 and tmp2 = -30 in list mode call setSelectionFromTop(12, -30),
     * putting row 12 30 px above the top edge.
     */
    public void restoreScrollPosition() {
        try {
            // Both offsets default to -1 when absent; tmp2's presence is tested separately because
            // -1 can be a real top offset.
            int t1 = getIntent().getIntExtra("tmp1", -1);
            int t2 = getIntent().getIntExtra("tmp2", -1);
            boolean hasOffset = getIntent().hasExtra("tmp2");
            // tmp5 is read and the value discarded; it is then removed with the other extras.
            getIntent().getParcelableExtra("tmp5");
            getIntent().removeExtra("tmp1");
            getIntent().removeExtra("tmp2");
            getIntent().removeExtra("tmp5");
            // intent_extra is removed with the others, so it applies only to this one restore.
            getIntent().removeExtra("intent_extra");
            // -1 is the "absent" default of tmp1. Both values must be present before anything is
            // restored.
            if (t1 != -1 && hasOffset) {
                // Grid mode uses only the position; the pixel offset in tmp2 is applied only to
                // the list.
                if (mainService.getFavoritesListType() == 4) gridView.setSelection(t1);
                else listView.setSelectionFromTop(t1, t2);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Colours the status and navigation bars and sets the window background from backgroundIndex.
     * Any failure, such as an out-of-range index, is discarded, leaving the earlier steps applied.
     */
    public void applyWindowStyle(Activity activity) {
        try {
            Window window = activity.getWindow();
            // setStatusBarColor and setNavigationBarColor take effect only when the window draws
            // the system bar backgrounds, so the flag is added first.
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(activity.getResources().getColor(R.color.topStatusBarColorMax));
            window.setNavigationBarColor(activity.getResources().getColor(R.color.bottomNavColorMax));
            window.setBackgroundDrawableResource(backgroundDrawables[backgroundIndex]);
        } catch (Exception ignored) {
        }
    }

    /**
     * Shares the MediaStore content URI, not a file path, with a generic audio MIME type through
     * the system chooser.
     */
    public void shareSong(long songId) {
        try {
            Uri uri = ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, songId);
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("audio/*");
            intent.putExtra(Intent.EXTRA_STREAM, uri);
            startActivity(
                    Intent.createChooser(intent, getResources().getString(R.string.share_track)));
        } catch (Exception e) {
        }
    }

    /**
     * Fills a details dialog from the Song and reads codec data with MediaExtractor. A null lookup
     * returns before anything is shown.
     */
    public void showSongDetails(long songId) {
        try {
            Song track = mainService.findSongById(songId);
            if (track == null) return;
            LinearLayout layout =
                    (LinearLayout)
                            LayoutInflater.from(this).inflate(R.layout.layout_dialog_details, null);
            TextView name = layout.findViewById(R.id.name);
            TextView album = layout.findViewById(R.id.album);
            TextView artist = layout.findViewById(R.id.artist);
            TextView composer = layout.findViewById(R.id.composer);
            TextView albumArtist = layout.findViewById(R.id.album_artist);
            TextView genre = layout.findViewById(R.id.genre);
            TextView year = layout.findViewById(R.id.year);
            TextView trackNumber = layout.findViewById(R.id.track_number);
            TextView duration = layout.findViewById(R.id.dur);
            TextView path = layout.findViewById(R.id.file_path);
            TextView fileSize = layout.findViewById(R.id.size);
            TextView bitrate = layout.findViewById(R.id.bitrate);
            TextView sampleRate = layout.findViewById(R.id.sample_rate);
            TextView channelCount = layout.findViewById(R.id.channels_count);
            name.setText(track.getTitle());
            album.setText(track.getAlbum());
            artist.setText(track.getArtistNames());
            composer.setText(track.getComposer());
            albumArtist.setText(track.getAlbumArtist());
            genre.setText(track.getGenre());
            // A year of 0 is shown as unknown rather than "0"; track number and duration below
            // follow the same rule.
            year.setText(
                    String.format(
                            Locale.getDefault(),
                            "%s",
                            track.getYear() != 0
                                    ? Integer.toString(track.getYear())
                                    : getString(R.string.unknown)));
            trackNumber.setText(
                    String.format(
                            Locale.getDefault(),
                            "%s",
                            track.getTrackNumber() != 0
                                    ? Integer.toString(track.getTrackNumber())
                                    : getString(R.string.unknown)));
            duration.setText(
                    String.format(
                            Locale.getDefault(),
                            "%s",
                            track.getDuration() != 0
                                    ? track.getDurationText()
                                    : getString(R.string.unknown)));
            path.setText(track.getFilePath());
            // Bytes are divided by 1048576 to give MiB, for example 5242880 bytes gives 5.0.
            // File.length() returns 0 for a missing file, so that shows 0.0 rather than failing.
            float fileSizeInMB = new File(track.getFilePath()).length() / 1048576.0f;
            fileSize.setText(
                    String.format(
                            Locale.getDefault(),
                            getString(R.string.this_many_megabytes),
                            fileSizeInMB));
            // The extractor reads only the first track's format. An unreadable file or a format
            // without one of the three keys throws, and the catch then sets all three fields to
            // unknown together.
            MediaExtractor mex = new MediaExtractor();
            try {
                mex.setDataSource(track.getFilePath());
                MediaFormat mf = mex.getTrackFormat(0);
                int bitrateInKbps = mf.getInteger(MediaFormat.KEY_BIT_RATE);
                int sampleRateInHz = mf.getInteger(MediaFormat.KEY_SAMPLE_RATE);
                int channelCountValue = mf.getInteger(MediaFormat.KEY_CHANNEL_COUNT);

                // KEY_BIT_RATE is in bits per second; dividing by 1000 gives kbps, for example
                // 320000 becomes 320.
                bitrate.setText(
                        String.format(
                                Locale.getDefault(),
                                getString(R.string.this_many_kbps),
                                bitrateInKbps / 1000));
                sampleRate.setText(
                        String.format(
                                Locale.getDefault(),
                                getString(R.string.this_many_hertz),
                                sampleRateInHz));
                channelCount.setText(
                        String.format(Locale.getDefault(), "%d", channelCountValue));
            } catch (Exception e) {
                bitrate.setText(getString(R.string.unknown));
                sampleRate.setText(getString(R.string.unknown));
                channelCount.setText(getString(R.string.unknown));
            } finally {
                // Released in finally so the extractor's native resources are freed on both the
                // success and the failure path.
                mex.release();
            }
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setView(layout);
            builder.show();
        } catch (Exception e) {
        }
    }

    /**
     * Non-cancellable dialog kept in loadingDialog. dismissLoadingDialog, called from
     * onRepeatChanged, is what closes it.
     */
    public void showLoadingDialog() {
        try {
            LinearLayout layout =
                    (LinearLayout)
                            LayoutInflater.from(this)
                                    .inflate(R.layout.layout_loading_media_files, null);
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setView(layout);
            builder.setCancelable(false);
            loadingDialog = builder.show();
        } catch (Exception e) {
        }
    }

    /**
     * Shows the time left on an active sleep timer, refreshed every 500 ms after a 50 ms delay.
     * The getSleepTimerRemaining() value is treated as milliseconds and divided by 1000 to get seconds.
     */
    public void showSleepTimerAlreadySetDialog() {
        try {
            LinearLayout layout =
                    (LinearLayout)
                            LayoutInflater.from(this)
                                    .inflate(R.layout.layout_sleep_timer_already_set_dialog, null);
            sleepTimerText = layout.findViewById(R.id.sleep_timer_txt_2);
            // Example: 3725000 ms remaining becomes 3725 s, formatted as 01:02:05, since 3725 /
            // 3600 = 1 hour, 62 mod 60 = 2 minutes and 3725 mod 60 = 5 seconds.
            sleepTimerMinutes = (int) (mainService.getSleepTimerRemaining() / 1000L);
            String remained =
                    String.format(
                            Locale.getDefault(),
                            "%02d:%02d:%02d",
                            TimeUnit.SECONDS.toHours(sleepTimerMinutes),
                            TimeUnit.SECONDS.toMinutes(sleepTimerMinutes)
                                    % TimeUnit.HOURS.toMinutes(1),
                            TimeUnit.SECONDS.toSeconds(sleepTimerMinutes)
                                    % TimeUnit.MINUTES.toSeconds(1));
            sleepTimerText.setText(remained);
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setView(layout);
            builder.setCancelable(false);
            // Closing only cancels the countdown timer and the dialog; the sleep timer in the
            // service keeps running.
            builder.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            try {
                                // sleepTimerDialog is set by builder.show() below, so by the time
                                // a button is pressed it points at this dialog.
                                if (sleepTimerDialog != null) {
                                    sleepTimerText = null;
                                    sleepTimer.cancel();
                                    sleepTimerDialog.cancel();
                                }
                            } catch (Exception e) {
                            }
                        }
                    });
            // Turn off passes 0 to startSleepTimer, the same value the picker sends when its seek
            // bar is at 0.
            builder.setNegativeButton(getResources().getString(R.string.turn_off), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            try {
                                mainService.startSleepTimer(0);
                                try {
                                    mainService.showToast(
                                            getApplicationContext(),
                                            getString(R.string.sleep_timer_is_off),
                                            Toast.LENGTH_SHORT);
                                } catch (Exception ignored) {

                                }
                                if (sleepTimerDialog != null) {
                                    sleepTimerText = null;
                                    sleepTimer.cancel();
                                    sleepTimerDialog.cancel();
                                }
                            } catch (Exception ignored) {
                            }
                        }
                    });

            sleepTimerDialog = builder.show();
            // A fresh Timer per dialog; onDestroy cancels whichever one sleepTimer holds last.
            sleepTimer = new Timer();
            sleepHandler = new Handler();
            sleepTimerTask =
                    new TimerTask() {
                        @Override
                        public void run() {
                            // The tick posts to a main-thread handler so the TextView is updated
                            // on the UI thread instead of the Timer's thread.
                            sleepHandler.post(
                                    new Runnable() {
                                        @Override
                                        public void run() {
                                            try {
                                                int remainingSeconds = (int) (mainService.getSleepTimerRemaining() / 1000L);
                                                String remained =
                                                        String.format(
                                                                Locale.getDefault(),
                                                                "%02d:%02d:%02d",
                                                                TimeUnit.SECONDS.toHours(remainingSeconds),
                                                                TimeUnit.SECONDS.toMinutes(remainingSeconds)
                                                                        % TimeUnit.HOURS.toMinutes(1),
                                                                TimeUnit.SECONDS.toSeconds(remainingSeconds)
                                                                        % TimeUnit.MINUTES.toSeconds(1));
                                                // The null check is what makes nulling
                                                // sleepTimerText in the button handlers enough to
                                                // stop updates to a closed dialog.
                                                if (sleepTimerText != null) sleepTimerText.setText(remained);
                                            } catch (Exception ignored) {
                                            }
                                        }
                                    });
                        }
                    };
            sleepTimer.schedule(sleepTimerTask, 50, 500);
        } catch (Exception e) {
        }
    }

    /**
     * Picker for a new sleep timer. The seek bar moves in 5-minute steps, the text shows off at 0,
     * and OK passes the choice to startSleepTimer in milliseconds.
     */
    public void showSleepTimerDialog() {
        try {
            LinearLayout layout =
                    (LinearLayout)
                            LayoutInflater.from(this)
                                    .inflate(R.layout.layout_sleep_timer_dialog, null);
            TextView valueTxt = layout.findViewById(R.id.value_txt);
            SeekBar seekBar = layout.findViewById(R.id.seek_bar);
            // Reset to 0 each time the dialog opens, matching the off text set next, so OK without
            // touching the bar turns the timer off.
            sleepTimerMinutes = 0;
            valueTxt.setText(getString(R.string.off));
            seekBar.setOnSeekBarChangeListener(
                    new SeekBar.OnSeekBarChangeListener() {
                        @Override
                        public void onProgressChanged(SeekBar p1, int p2, boolean p3) {
                            // Example: progress 6 gives 30 minutes; OK then sends 30 × 60000 =
                            // 1800000 ms.
                            sleepTimerMinutes = p1.getProgress() * 5;
                            if (sleepTimerMinutes == 0) valueTxt.setText(getString(R.string.off));
                            else
                                valueTxt.setText(
                                        String.format(
                                                Locale.getDefault(),
                                                getString(R.string.this_many_minutes),
                                                sleepTimerMinutes));
                        }

                        @Override
                        public void onStartTrackingTouch(SeekBar p1) {
                        }

                        @Override
                        public void onStopTrackingTouch(SeekBar p1) {
                            sleepTimerMinutes = p1.getProgress() * 5;
                            if (sleepTimerMinutes == 0) valueTxt.setText(getString(R.string.off));
                            else
                                valueTxt.setText(
                                        String.format(
                                                Locale.getDefault(),
                                                getString(R.string.this_many_minutes),
                                                sleepTimerMinutes));
                        }
                    });
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setView(layout);
            builder.setCancelable(false);
            builder.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The L suffix makes the product a long; 0 minutes sends 0, which the
                            // service treats as off in the same way as the Turn off button.
                            mainService.startSleepTimer(sleepTimerMinutes * 60000L);
                            try {
                                if (sleepTimerMinutes != 0)
                                    mainService.showToast(
                                            getApplicationContext(),
                                            String.format(
                                                    Locale.getDefault(),
                                                    getString(R.string.music_will_stop_after_this_many_minutes),
                                                    sleepTimerMinutes),
                                            Toast.LENGTH_SHORT);
                                else
                                    mainService.showToast(
                                            getApplicationContext(),
                                            getString(R.string.sleep_timer_is_off),
                                            Toast.LENGTH_SHORT);
                            } catch (Exception ignored) {
                            }
                            dialog.cancel();
                        }
                    });
            builder.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    });
            builder.show();
        } catch (Exception e) {
        }
    }

    /**
     * Passes one of the keys built by showSortDialog, such as "name" or "name_inverse", to the
     * service.
     */
    public void setSortOrder(String sort) {
        try {
            mainService.sortTracks(sort);
        } catch (Exception e) {
        }
    }

    /**
     * REORDER_TO_FRONT brings an existing player activity forward instead of stacking a new one.
     */
    public void openPlayer() {
        try {
            Intent intent = new Intent(getApplicationContext(), ActivityPlayer.class);
            try {
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            } catch (Exception ignored) {
            }

            startActivity(intent);
        } catch (Exception ignored) {

        }
    }

    /**
     * Starts the 100 ms preview refresh. Each tick posts to a main-thread handler that sets the
     * play or pause icon and moves the seek bar without animation.
     */
    public void startPreviewTimer() {
        try {
            previewTimer = new Timer();
            previewHandler = new Handler();
            previewTimerTask =
                    new TimerTask() {
                        @Override
                        public void run() {
                            previewHandler.post(
                                    new Runnable() {
                                        @Override
                                        public void run() {
                                            try {
                                                previewPlayPauseButton.setImageResource(
                                                        mainService.isPlaying()
                                                                ? R.drawable.pause_1
                                                                : R.drawable.play_1);
                                                // The false argument selects the non-animated
                                                // overload, and because fromUser is false for these
                                                // calls the seek bar listener does not send them
                                                // back to the service.
                                                previewSeekBar.setProgress(
                                                        mainService.getPlaybackPercent(), false);
                                            } catch (Exception ignored) {
                                            }
                                        }
                                    });
                        }
                    };
            previewTimer.schedule(previewTimerTask, 100, 100);
        } catch (Exception ignored) {

        }
    }

    /**
     * Adds one song to a named playlist; the name is the playlist item's view tag from
     * showAddToPlaylistMenu.
     */
    public void addSongToPlaylist(long id, String playlistName) {
        try {
            mainService.addToPlaylist(playlistName, id);
        } catch (Exception ignored) {

        }
    }

    /**
     * Appends the song at the end of the service queue; errors are discarded.
     */
    public void addSongToQueue(long id) {
        try {
            mainService.enqueueLast(id);
        } catch (Exception ignored) {

        }
    }

    /**
     * i must be a valid index into getSortedPlaylists(). All current song ids are added, in list
     * order.
     */
    public void addToPlaylistByIndex(int i) {
        try {
            // This local list of boxed ids shadows the songIds field and follows the current songs
            // order.
            ArrayList songIds = new ArrayList<>();
            for (int j = 0; j < songs.size(); j++) songIds.add(((Song) songs.get(j)).getId());

            mainService.addSongsToPlaylist(
                    ((Playlist2) mainService.getSortedPlaylists().get(i)).getName(),
                    songIds);
        } catch (Exception ignored) {

        }
    }

    /**
     * Shows or hides the header and bottom bar parts from the service's display flags. Each
     * findViewById call is inside one try, so a missing view stops the rest of the updates.
     */
    public void updateHeaderVisibility() {
        try {
            findViewById(R.id.extended_header_bar)
                    .setVisibility(mainService.isShowExtendedHeaderBar() ? View.VISIBLE : View.GONE);
            findViewById(R.id.header_2_divider)
                    .setVisibility(mainService.isShowExtendedHeaderBar() ? View.VISIBLE : View.GONE);
            findViewById(R.id.header_margin_bottom)
                    .setVisibility(mainService.isShowExtendedHeaderBar() ? View.GONE : View.VISIBLE);
            findViewById(R.id.extended_bottom_bar)
                    .setVisibility(mainService.isShowExtendedBottomBar() ? View.VISIBLE : View.GONE);
            // Floating buttons appear only when the extended header is hidden and the
            // floating-buttons option is on, for example extended header off and option on gives
            // VISIBLE.
            findViewById(R.id.floating_buttons_container)
                    .setVisibility(
                            !mainService.isShowExtendedHeaderBar() && mainService.isShowFloatingButtonsInLists()
                                    ? View.VISIBLE
                                    : View.GONE);
            // The seek bar and its placeholder share one condition. bottom_1_divider takes the
            // opposite isShowSimpleSeekBar case, so when isShowExtendedBottomBar() is true exactly one of the two
            // is shown.
            findViewById(R.id.simple_seek_bar)
                    .setVisibility(
                            mainService.isShowExtendedBottomBar() && mainService.isShowSimpleSeekBar()
                                    ? View.VISIBLE
                                    : View.GONE);
            findViewById(R.id.seek_bar_placeholder)
                    .setVisibility(
                            mainService.isShowExtendedBottomBar() && mainService.isShowSimpleSeekBar()
                                    ? View.VISIBLE
                                    : View.GONE);
            findViewById(R.id.bottom_1_divider)
                    .setVisibility(
                            mainService.isShowExtendedBottomBar() && !mainService.isShowSimpleSeekBar()
                                    ? View.VISIBLE
                                    : View.GONE);
            // The up arrow and the previous and next buttons follow their own flags regardless of
            // whether the extended bottom bar is shown.
            findViewById(R.id.up_arrow)
                    .setVisibility(mainService.isShowBottomBarUpArrow() ? View.VISIBLE : View.GONE);
            findViewById(R.id.prev)
                    .setVisibility(mainService.isShowBottomBarPreviousNextButtons() ? View.VISIBLE : View.GONE);
            findViewById(R.id.next)
                    .setVisibility(mainService.isShowBottomBarPreviousNextButtons() ? View.VISIBLE : View.GONE);
            // The bottom bar container is forced visible on every call.
            findViewById(R.id.bottom).setVisibility(View.VISIBLE);
        } catch (Exception e) {
        }
    }

    /**
     * Re-reads the theme-related preferences, reapplies the window style, and recreates the
     * activity if any value differs from its last- snapshot. The recreate lets onCreate apply
     * theme, locale, font and text size before the layout is inflated again.
     */
    public void applySettings() {
        try {
            theme = prefs.getInt("theme", 0);
            lightThemeColor = prefs.getInt("theme_color_light", 0);
            darkThemeColor = prefs.getInt("theme_color_dark", 0);
            language = prefs.getString("language", "system");
            appFont = prefs.getInt("app_font", 0);
            appTextSize = prefs.getInt("app_text_size", defaultTextSize);
            dayStartTime = prefs.getFloat("day_start_time", 8);
            dayEndTime = prefs.getFloat("day_end_time", 20);
            amoledInDayNight = prefs.getBoolean("use_amoled_in_day_night_mode", false);
            applyWindowStyle(this);
            if (lastTheme != theme
                    || lastLightThemeColor != lightThemeColor
                    || lastAppFont != appFont
                    || !lastLanguage.equals(language)
                    || lastDarkThemeColor != darkThemeColor
                    || lastDayStartTime != dayStartTime
                    || lastAppTextSize != appTextSize
                    || lastDayEndTime != dayEndTime
                    || lastAmoledInDayNight != amoledInDayNight) {
                // The snapshots are updated before recreate so the recreated instance and later
                // resumes do not see the same change again.
                lastTheme = theme;
                lastLightThemeColor = lightThemeColor;
                lastDarkThemeColor = darkThemeColor;
                lastDayStartTime = dayStartTime;
                lastDayEndTime = dayEndTime;
                lastAmoledInDayNight = amoledInDayNight;
                lastAppFont = appFont;
                lastLanguage = language;
                lastAppTextSize = appTextSize;
                recreate();
            }
        } catch (Exception e) {
        }
    }

    public void dismissLoadingDialog() {
        try {
            // Safe to call with no dialog shown; only a previously created loading dialog is
            // cancelled.
            if (loadingDialog != null) loadingDialog.cancel();
        } catch (Exception e) {
        }
    }

    public void cancelPreviewTimer() {
        try {
            // previewTimer is null until a preview has been opened, and the resulting exception is
            // discarded.
            previewTimer.cancel();
        } catch (Exception ignored) {
        }
    }

    /**
     * ActivityEditTags3 receives the song through setTracksToEdit, not through the intent. Only
     * the command string travels in the extra.
     */
    public void changeCover(long songId) {
        // Puts the one song id into the service's edit set and opens the tag editor with the
        // change_cover command.
        try {
            ArrayList songIds = new ArrayList<>();
            songIds.add(songId);
            // The list was just given one element, so the toast branch is not reached from this
            // method.
            if (songIds.size() > 0) {
                mainService.setTracksToEdit(songIds);
                Intent intent = new Intent(this, ActivityEditTags3.class);
                intent.putExtra("edit_tags_command", "change_cover");
                try {
                    intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                } catch (Exception ignored) {
                }
                startActivity(intent);
            } else
                mainService.showToast(
                        getApplicationContext(),
                        getResources().getString(R.string.empty_list),
                        Toast.LENGTH_SHORT);
        } catch (Exception e) {
        }
    }

    /**
     * Back button in the header closes this screen.
     */
    public void backButtonClicked(View view) {
        finish();
    }

    /**
     * The bottom bar tap opens the player screen.
     */
    public void bottomClicked(View view) {
        openPlayer();
    }

    /**
     * The chosen list type is passed to setFavoritesListType. getFavoritesListType() is the value read back
     * everywhere the list type matters.
     */
    public void setListType(int typeIndex) {
        // Only stores the new type; showListTypeDialog calls reloadSongs afterwards so the
        // adapters and pager pick it up.
        try {
            mainService.setFavoritesListType(typeIndex);
        } catch (Exception ignored) {

        }
    }

    /**
     * Asks for a playlist name and creates an empty playlist. The name is trimmed, so a name of
     * spaces only counts as empty and shows a toast; the dialog closes in both cases.
     */
    public void createPlaylistButtonClicked(View view) {
        try {
            LinearLayout layout =
                    (LinearLayout)
                            LayoutInflater.from(this)
                                    .inflate(R.layout.layout_dialog_create_playlist, null);
            EditText editText = layout.findViewById(R.id.edit_text);
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setView(layout);
            builder.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            String name = editText.getText().toString().trim();
                            if (!name.isEmpty()) mainService.createPlaylist(name);
                            else
                                try {
                                    mainService.showToast(
                                            getApplicationContext(),
                                            getString(R.string.empty_name),
                                            Toast.LENGTH_SHORT);
                                } catch (Exception ignored) {
                                }
                            dialog.cancel();
                        }
                    });
            builder.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    });

            builder.show();
        } catch (Exception ignored) {
        }
    }

    /**
     * A shuffle change from the service closes this screen.
     */
    @Override
    public void onShuffleChanged(boolean enabled) {
        finish();
    }

    /**
     * Goes through requestDeleteSong, which needs mainService only for the negative-id toast.
     */
    public void deleteSong(long songId) {
        try {
            requestDeleteSong(songId);
        } catch (Exception ignored) {

        }
    }

    public void editTags(long songId) {
        try {
            openEditTags(songId);
        } catch (Exception ignored) {

        }
    }

    /**
     * Opens the equalizer screen; launch failures are discarded.
     */
    public void eqButtonClicked(View view) {
        try {
            startActivity(new Intent(getApplicationContext(), ActivityEqualizer.class));
        } catch (Exception ignored) {

        }
    }

    /**
     * closeApp is called only while MainService is bound.
     */
    public void exitButtonClicked(View view) {
        try {
            if (serviceBound) mainService.closeApp();
        } catch (Exception e) {
        }
    }

    /**
     * Like createPlaylistButtonClicked, but the new playlist starts with this one song. The id
     * list is built before the dialog so the OK handler can capture it.
     */
    public void createPlaylistWithSong(long songId) {
        try {
            ArrayList songIds = new ArrayList<>();
            songIds.add(songId);
            LinearLayout layout =
                    (LinearLayout)
                            LayoutInflater.from(this)
                                    .inflate(R.layout.layout_dialog_create_playlist, null);
            EditText editText = layout.findViewById(R.id.edit_text);
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setView(layout);
            builder.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            String name = editText.getText().toString().trim();
                            if (!name.isEmpty()) mainService.createPlaylistWithSongs(songIds, name);
                            else
                                try {
                                    mainService.showToast(
                                            getApplicationContext(),
                                            getString(R.string.empty_name),
                                            Toast.LENGTH_SHORT);
                                } catch (Exception ignored) {
                                }
                            dialog.cancel();
                        }
                    });
            builder.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    });

            builder.show();
        } catch (Exception ignored) {
        }
    }

    /**
     * The ids are collected when the dialog opens, so the new playlist gets the list as it stood
     * then, in display order.
     */
    public void createPlaylistWithAllSongs() {
        try {
            ArrayList songIds = new ArrayList<>();
            for (int j = 0; j < songs.size(); j++) songIds.add(((Song) songs.get(j)).getId());

            LinearLayout layout =
                    (LinearLayout)
                            LayoutInflater.from(this)
                                    .inflate(R.layout.layout_dialog_create_playlist, null);
            EditText editText = layout.findViewById(R.id.edit_text);
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setView(layout);
            builder.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            String name = editText.getText().toString().trim();
                            if (!name.isEmpty()) mainService.createPlaylistWithSongs(songIds, name);
                            else
                                try {
                                    mainService.showToast(
                                            getApplicationContext(),
                                            getString(R.string.empty_name),
                                            Toast.LENGTH_SHORT);
                                } catch (Exception ignored) {
                                }
                            dialog.cancel();
                        }
                    });
            builder.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    });

            builder.show();
        } catch (Exception ignored) {
        }
    }

    /**
     * Unlike changeCover, the song id travels in the sent_song_id extra rather than through the
     * service's edit set.
     */
    public void openEditTags(long songId) {
        try {
            Intent intent = new Intent(this, ActivityEditTags.class);
            intent.putExtra("sent_song_id", songId);
            startActivity(intent);
        } catch (Exception e) {
        }
    }

    /**
     * Returns the text before the last slash, for example "/music/rock/song.mp3" gives
     * "/music/rock". A path with no slash makes substring(0, -1) throw, and a null path throws
     * too; both return an empty string.
     */
    public String getParentFolderPath(String folderName) {
        try {
            return folderName.substring(0, folderName.lastIndexOf("/"));
        } catch (Exception e) {
            return "";
        }
    }

    @Override
    public void onSortChanged(String sort) {
    }

    /**
     * Rebuilds the list, reapplies any passed-in scroll position and then dismisses the loading
     * dialog, so that dialog stays up until the data is in place.
     */
    @Override
    public void onRepeatChanged(boolean newValue) {
        reloadSongs();
        restoreScrollPosition();
        dismissLoadingDialog();
    }

    /**
     * A null lookup throws inside the try, so nothing opens for an unknown id.
     */
    public void openAlbumArtistSongs(long songId) {
        try {
            String albumArtistName = mainService.findSongById(songId).getAlbumArtist();
            Intent intent = new Intent(getApplicationContext(), ActivityAlbumArtistSongs.class);
            intent.putExtra("album_artist_name", albumArtistName);
            try {
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            } catch (Exception ignored) {
            }
            startActivity(intent);
        } catch (Exception ignored) {

        }
    }

    /**
     * Refreshes the header and bottom bar visibility from the service flags.
     */
    @Override
    public void onLoopChanged(boolean newValue) {
        updateHeaderVisibility();
    }

    /**
     * Opens the album screen with album name, first artist and album id; it uses the unsplit
     * artist list, unlike openArtistSongs.
     */
    public void openAlbumSongs(long songId) {
        try {
            String albumName = mainService.findSongById(songId).getAlbum();
            // get(0) on an empty artist list throws, and the catch then skips navigation.
            String artistName = (String) mainService.findSongById(songId).getArtistList(false).get(0);
            long albumId = mainService.findSongById(songId).getAlbumId();
            Intent intent = new Intent(getApplicationContext(), ActivityAlbumSongs.class);
            intent.putExtra("album_name", albumName);
            intent.putExtra("artist_name", artistName);
            intent.putExtra("album_id", albumId);
            try {
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            } catch (Exception ignored) {
            }
            startActivity(intent);
        } catch (Exception e) {
        }
    }

    public void openArtistSongs(long songId) {
        try {
            // The artist list is split according to isSplitArtists(), and the first name is the one
            // sent.
            String artistName =
                    (String) mainService
                            .findSongById(songId)
                            .getArtistList(mainService.isSplitArtists())
                            .get(0);
            Intent intent = new Intent(getApplicationContext(), ActivityArtistSongs.class);
            intent.putExtra("artist_name", artistName);
            try {
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            } catch (Exception ignored) {
            }
            startActivity(intent);
        } catch (Exception ignored) {

        }
    }

    /**
     * List options open only for a non-empty list on page 0, the only page the pager has.
     */
    public void listOptionsButtonClicked(View view) {
        try {
            if (songs.size() == 0) {
                try {
                    mainService.showToast(
                            getApplicationContext(),
                            getString(R.string.empty_list),
                            Toast.LENGTH_SHORT);
                } catch (Exception ignored) {
                }
                return;
            }
            if (viewPager.getCurrentItem() == 0) openListSettings();
        } catch (Exception e) {
        }
    }

    public void lyricsButtonClicked(View view) {
        try {
            startActivity(new Intent(getApplicationContext(), ActivityLyricsOnline.class));
        } catch (Exception ignored) {

        }
    }

    public void openComposerSongs(long songId) {
        try {
            String composerName = mainService.findSongById(songId).getComposer();
            Intent intent = new Intent(getApplicationContext(), ActivityComposerSongs.class);
            intent.putExtra("composer_name", composerName);
            try {
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            } catch (Exception ignored) {
            }
            startActivity(intent);
        } catch (Exception e) {
        }
    }

    /**
     * Main menu as a dialog. Each row calls the same handler as the matching toolbar button with a
     * null view and then cancels the dialog through menuDialog.
     */
    public void menuButtonClicked(View view) {
        try {
            LinearLayout layout =
                    (LinearLayout)
                            LayoutInflater.from(this)
                                    .inflate(R.layout.layout_dialog_menu_main_3, null);
            LinearLayout sortLayout = layout.findViewById(R.id.sort);
            LinearLayout viewAsLayout = layout.findViewById(R.id.view_as);
            LinearLayout listOptionsLayout = layout.findViewById(R.id.list_options);
            LinearLayout refreshLayout = layout.findViewById(R.id.refresh);
            LinearLayout eqLayout = layout.findViewById(R.id.equalizer);
            LinearLayout searchLayout = layout.findViewById(R.id.search);
            LinearLayout queueLayout = layout.findViewById(R.id.queue);
            LinearLayout settingsLayout = layout.findViewById(R.id.settings);
            LinearLayout quitLayout = layout.findViewById(R.id.quit);
            sortLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            sortButtonClicked(null);
                            menuDialog.cancel();
                        }
                    });
            viewAsLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            viewAsButtonClicked(null);
                            menuDialog.cancel();
                        }
                    });

            listOptionsLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            listOptionsButtonClicked(null);
                            menuDialog.cancel();
                        }
                    });

            refreshLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            refreshButtonClicked(null);
                            menuDialog.cancel();
                        }
                    });

            eqLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            eqButtonClicked(null);
                            menuDialog.cancel();
                        }
                    });

            searchLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            searchButtonClicked(null);
                            menuDialog.cancel();
                        }
                    });

            queueLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            queueButtonClicked(null);
                            menuDialog.cancel();
                        }
                    });

            settingsLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            settingsButtonClicked(null);
                            menuDialog.cancel();
                        }
                    });

            quitLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            exitButtonClicked(null);
                            menuDialog.cancel();
                        }
                    });

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setView(layout);
            // The field is set here, after the listeners above were created; they read it only
            // when clicked, by which time it holds this dialog.
            menuDialog = builder.show();
        } catch (Exception e) {
        }
    }

    /**
     * Popup version of the main menu. Unlike the dialog version it also has a sleep timer entry,
     * and each item calls its handler with a null view.
     */
    public void menuButtonPopupClicked(View view) {
        try {
            PopupMenu popupMenu = new PopupMenu(this, view);
            getMenuInflater().inflate(R.menu.menu_main, popupMenu.getMenu());
            popupMenu.show();
            // The listener is attached right after show(); items can only be clicked after that,
            // so the order makes no difference.
            popupMenu.setOnMenuItemClickListener(
                    new PopupMenu.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem item) {
                            try {
                                if (item.getItemId() == R.id.sort) sortButtonClicked(null);
                                else if (item.getItemId() == R.id.view_as) viewAsButtonClicked(null);
                                else if (item.getItemId() == R.id.list_options) listOptionsButtonClicked(null);
                                else if (item.getItemId() == R.id.refresh) refreshButtonClicked(null);
                                else if (item.getItemId() == R.id.search) searchButtonClicked(null);
                                else if (item.getItemId() == R.id.sleep_timer) sleepTimerButtonClicked(null);
                                else if (item.getItemId() == R.id.queue) queueButtonClicked(null);
                                else if (item.getItemId() == R.id.equalizer) eqButtonClicked(null);
                                else if (item.getItemId() == R.id.settings) settingsButtonClicked(null);
                                else if (item.getItemId() == R.id.exit) exitButtonClicked(null);
                            } catch (Exception e) {
                            }
                            return true;
                        }
                    });
        } catch (Exception e) {
        }
    }

    /**
     * Opens the folder screen with the parent directory of the song's file, as computed by
     * getParentFolderPath.
     */
    public void openFolderSongs(long songId) {
        try {
            String folderPath = getParentFolderPath(mainService.findSongById(songId).getFilePath());
            Intent intent = new Intent(getApplicationContext(), ActivityFolderSongs.class);
            intent.putExtra("folder_path", folderPath);
            try {
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            } catch (Exception ignored) {
            }
            startActivity(intent);
        } catch (Exception e) {
        }
    }

    /**
     * Skips to the next track in the service's queue.
     */
    public void nextButtonClicked(View view) {
        try {
            mainService.playNext();
        } catch (Exception ignored) {

        }
    }

    /**
     * Sends both the genre id and the name to the genre screen.
     */
    public void openGenreSongs(long songId) {
        try {
            String genreName = mainService.findSongById(songId).getGenre();
            long genreId = mainService.findSongById(songId).getGenreId();
            Intent intent = new Intent(getApplicationContext(), ActivityGenreSongs.class);
            intent.putExtra("genre_id", genreId);
            intent.putExtra("genre_name", genreName);
            try {
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            } catch (Exception ignored) {
            }
            startActivity(intent);
        } catch (Exception e) {
        }
    }

    /**
     * Completes deletions confirmed in the system dialog. Only a RESULT_OK for request code 1236,
     * set by requestDeleteSong, or 1237 removes pendingDeleteIds from the library; the 1237 path
     * also closes this screen. Other results leave the ids in place.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try {
            if (requestCode == 1236 && resultCode == Activity.RESULT_OK) {
                mainService.removeTracks(pendingDeleteIds);
                pendingDeleteIds.clear();
                mainService.showToast(
                        getApplicationContext(),
                        getString(R.string.deleted_successfully),
                        Toast.LENGTH_SHORT);
            } else if (requestCode == 1237 && resultCode == Activity.RESULT_OK) {
                mainService.removeTracks(pendingDeleteIds);
                pendingDeleteIds.clear();
                finish();
                mainService.showToast(
                        getApplicationContext(),
                        getString(R.string.deleted_successfully),
                        Toast.LENGTH_SHORT);
            }
        } catch (Exception ignored) {
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Applies preferences before super.onCreate and setContentView so the inflated layout uses the
     * chosen theme, locale, font and text size. It then wires the drag-sort list, item clicks, the
     * mini-player slider and gestures, and starts the 200 ms update timer.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            // Every last- field is set equal to its current value here, so the first applySettings
            // from onResume finds no difference unless preferences changed in between.
            prefs = getApplicationContext().getSharedPreferences("my_settings", Context.MODE_PRIVATE);
            language = prefs.getString("language", "system");
            lastLanguage = language;
            appFont = prefs.getInt("app_font", 0);
            lastAppFont = appFont;
            appTextSize = prefs.getInt("app_text_size", defaultTextSize);
            lastAppTextSize = appTextSize;
            theme = prefs.getInt("theme", 0);
            lastTheme = theme;
            lightThemeColor = prefs.getInt("theme_color_light", 0);
            lastLightThemeColor = lightThemeColor;
            darkThemeColor = prefs.getInt("theme_color_dark", 0);
            lastDarkThemeColor = darkThemeColor;
            dayStartTime = prefs.getFloat("day_start_time", 8);
            lastDayStartTime = dayStartTime;
            dayEndTime = prefs.getFloat("day_end_time", 20);
            lastDayEndTime = dayEndTime;
            amoledInDayNight = prefs.getBoolean("use_amoled_in_day_night_mode", false);
            lastAmoledInDayNight = amoledInDayNight;
            // applyAutoTheme picks the theme from the time window and colours and returns the
            // background index applyWindowStyle uses.
            backgroundIndex =
                    MediaUtils.applyAutoTheme(this, theme, dayStartTime, dayEndTime, lightThemeColor, darkThemeColor, amoledInDayNight);
            MediaUtils.setAppLocale(this, language);
            MediaUtils.applyFontStyle(this, appFont);
            MediaUtils.applyTextSizeStyle(this, appTextSize);
        } catch (Exception e) {
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_favorite_songs);
        rootLayout = findViewById(R.id.root);
        headerLayout = findViewById(R.id.header);
        bottomLayout = findViewById(R.id.bottom);
        lowBottomLayout = findViewById(R.id.low_bottom);
        simpleSeekBar = findViewById(R.id.simple_seek_bar);
        layoutInflater = LayoutInflater.from(this);
        // Inflated with no parent because the pager attaches them later through instantiateItem.
        listView = (DragSortListView) layoutInflater.inflate(R.layout.listview_dslv, null);
        gridView = (GridView) layoutInflater.inflate(R.layout.gridview_small, null);
        viewPager = findViewById(R.id.viewpager);
        listView.setDropListener(dropListener);
        listView.setRemoveListener(removeListener);
        // Drags start from the row's img1 handle and removal is by the row's remove view; the
        // controller draws the dragged row in multiSelectedColor.
        DragSortController controller = new DragSortController(listView);
        controller.setDragHandleId(R.id.img1);
        controller.setClickRemoveId(R.id.remove);
        controller.setRemoveEnabled(true);
        controller.setRemoveMode(0);
        controller.setSortEnabled(true);
        controller.setDragInitMode(1);
        controller.setBackgroundColor(getResources().getColor(R.color.multiSelectedColor));
        listView.setFloatViewManager(controller);
        // The controller is also the touch listener, so it sees the gestures that start a drag or
        // a removal.
        listView.setOnTouchListener(controller);
        listView.setDragEnabled(true);
        listView.setMaxScrollSpeed(4f);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The row's menu_button is passed because songClicked reads the SongViewHolder
                // from that view's tag.
                songClicked(view.findViewById(R.id.menu_button));
            }
        });
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // The check skips the empty placeholder row, which does not carry a
                // SongViewHolder.
                if (songs.size() > 0) {
                    openMultiSelect(((SongViewHolder) view.findViewById(R.id.menu_button).getTag()).songId);
                }
                return true;
            }
        });
        gridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                if (songs.size() > 0) {
                    // Grid cells carry the SongViewHolder on the cell view itself, not on a
                    // menu_button child.
                    openMultiSelect(((SongViewHolder) view.getTag()).songId);
                }
                return true;
            }
        });
        playPauseButton = findViewById(R.id.play_pause);
        settingsButton = findViewById(R.id.settings_button);
        headerText = findViewById(R.id.header_txt);
        albumArtView = findViewById(R.id.album_art);
        songNameText = findViewById(R.id.song_name);
        artistNameText = findViewById(R.id.artist_name);
        // Long press on the settings button opens a submenu of settings sections.
        settingsButton.setOnLongClickListener(
                new View.OnLongClickListener() {
                    // The submenu opens only when isSettingsButtonLongClickable() is true. The long
                    // press is consumed either way.
                    @Override
                    public boolean onLongClick(View v) {
                        try {
                            if (mainService.isSettingsButtonLongClickable()) {
                                PopupMenu popupMenu = new PopupMenu(ActivityFavoriteSongs.this, v);
                                getMenuInflater()
                                        .inflate(R.menu.menu_sub_settings, popupMenu.getMenu());
                                popupMenu.show();
                                popupMenu.setOnMenuItemClickListener(
                                        new PopupMenu.OnMenuItemClickListener() {
                                            @Override
                                            public boolean onMenuItemClick(MenuItem item) {
                                                try {
                                                    if (item.getItemId() == R.id.general_ui) settingsGeneralUIButtonClicked(null);
                                                    else if (item.getItemId() == R.id.themes) settingsThemesButtonClicked(null);
                                                    else if (item.getItemId() == R.id.tabs_and_lists)
                                                        settingsTabsAndListsButtonClicked(null);
                                                    else if (item.getItemId() == R.id.playback_tab) settingsPlaybackTabButtonClicked(null);
                                                    else if (item.getItemId() == R.id.library_and_database)
                                                        settingsLibraryAndDatabaseButtonClicked(null);
                                                    else if (item.getItemId() == R.id.audio_and_playback)
                                                        settingsAudioAndPlaybackButtonClicked(null);
                                                    else if (item.getItemId() == R.id.bluetooth_and_headphones)
                                                        settingsBluetoothAndHeadphonesButtonClicked(null);
                                                    else if (item.getItemId() == R.id.tags) settingsTagsButtonClicked(null);
                                                    else if (item.getItemId() == R.id.album_arts) settingsAlbumArtsButtonClicked(null);
                                                    else if (item.getItemId() == R.id.artist_images) settingsArtistImagesButtonClicked(null);
                                                    else if (item.getItemId() == R.id.lyrics) settingsLyricsButtonClicked(null);
                                                    else if (item.getItemId() == R.id.miscellaneous) settingsMiscellaneousButtonClicked(null);
                                                } catch (Exception ignored) {
                                                }
                                                return true;
                                            }
                                        });
                            }
                        } catch (Exception ignored) {
                        }
                        return true;
                    }
                });
        // Value changes are not handled; seeking happens only when the touch ends.
        simpleSeekBar.addOnChangeListener(
                new Slider.OnChangeListener() {
                    @Override
                    public void onValueChange(Slider slider, float value, boolean fromUser) {
                    }
                });

        simpleSeekBar.addOnSliderTouchListener(
                new Slider.OnSliderTouchListener() {
                    @Override
                    public void onStartTrackingTouch(Slider slider) {
                        // Set at touch start so the update loop stops writing to the slider during
                        // the drag.
                        isSeeking = true;
                    }

                    // Converts the released slider value from per-mille back to milliseconds. For
                    // example, 250 / 1000 = 0.25, and 0.25 × 200000 ms duration = 50000 ms passed
                    // to seek.
                    @Override
                    public void onStopTrackingTouch(Slider slider) {
                        // Cleared before seeking so the next update tick can move the slider
                        // again.
                        isSeeking = false;
                        float index = slider.getValue() / 1000f;
                        long seekToMillis = (int) (index * mainService.getTrackDuration());
                        mainService.seek((int) seekToMillis);
                    }
                });
        // Reads swipes and taps on the lower bar. A dominant horizontal move over 100 px, or a
        // vertical one under -100 px, triggers a swipe handler. A dominant move under 60 px, or
        // equal movement on both axes, counts as a tap that opens the player. For example dx = 80
        // and dy = 10 falls between 60 and 100 and does nothing.
        lowBottomLayout.setOnTouchListener(
                new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent motionEvent) {
                        switch (motionEvent.getAction()) {
                            case MotionEvent.ACTION_DOWN:
                                touchDownX = motionEvent.getX();
                                touchDownY = motionEvent.getY();
                                break;
                            case MotionEvent.ACTION_UP:
                                touchUpX = motionEvent.getX();
                                touchUpY = motionEvent.getY();
                                float distX = touchUpX - touchDownX;
                                float distY = touchUpY - touchDownY;

                                // Check if horizontal movement is dominant
                                if (Math.abs(distX) > Math.abs(distY)) {
                                    if (distX > 100) {
                                        onSwipeRight();
                                    } else if (distX < -100) {
                                        onSwipeLeft();
                                    } else if (Math.abs(distX) < 60) {
                                        bottomClicked(null);
                                    }
                                } else if (Math.abs(distY) > Math.abs(distX)) {
                                    // Vertical movement is dominant
                                    if (distY > 100) {
                                        onSwipeDown();
                                    } else if (distY < -100) {
                                        onSwipeUp();
                                    } else if (Math.abs(distY) < 60) {
                                        bottomClicked(null);
                                    }
                                } else if (Math.abs(distY) == Math.abs(distX)) {
                                    // Equal magnitudes include a touch with no movement at all,
                                    // which opens the player.
                                    bottomClicked(null);
                                }

                                break;
                        }
                        // Returning false lets the view's own touch handling still receive the
                        // event.
                        return false;
                    }
                });

        // Update loop: after 100 ms and then every 200 ms, posts a refresh of the play icon, seek
        // slider and current-track info to the main thread.
        updateTimer = new Timer();
        updateHandler = new Handler();
        updateTask =
                new TimerTask() {
                    @Override
                    public void run() {
                        updateHandler.post(
                                new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            // The icon is redrawn only when isPlaybackActive()
                                            // differs from the cached playing flag. The same flag
                                            // decides what playPauseButtonClicked does.
                                            if (playing != mainService.isPlaybackActive()) {
                                                // Read again inside the check, so the cached flag
                                                // and the icon follow the service's current value.
                                                playing = mainService.isPlaybackActive();
                                                if (playing)
                                                    playPauseButton.setImageResource(R.drawable.pause_1);
                                                else playPauseButton.setImageResource(R.drawable.play_1);
                                            }
                                        } catch (Exception ignored) {
                                        }
                                        try {
                                            if (!isSeeking) {
                                                long position = mainService.getPosition();
                                                long duration = mainService.getTrackDuration();
                                                // Integer math in per-mille: position 90000 and
                                                // duration 120000 give 90000 × 1000 / 120000 = 750.
                                                // A duration of 0 throws an ArithmeticException,
                                                // which the catch turns into no change.
                                                simpleSeekBar.setValue(
                                                        (float) (position * 1000 / duration));
                                            }
                                        } catch (Exception ignored) {
                                        }
                                        try {
                                            // Title, artist and album art are reloaded only when
                                            // the track id changes, not on every tick.
                                            if (currentSongId != mainService.getCurrentTrackId()) {
                                                currentSongId = mainService.getCurrentTrackId();
                                                songNameText.setText(mainService.getCurrentTrackTitle());
                                                artistNameText.setText(mainService.getArtistName());
                                                albumArtView.setImageBitmap(
                                                        mainService.getAlbumArtBitmap(getApplicationContext()));
                                                // Rows are redrawn after currentSongId changes, so
                                                // anything drawn from isCurrentSong sees the new id.
                                                songsAdapter.notifyDataSetChanged();
                                            }
                                        } catch (Exception ignored) {
                                        }
                                    }
                                });
                    }
                };
        updateTimer.schedule(updateTask, 100, 200);
    }

    @Override
    public void onDestroy() {
        try {
            // The preload player is released and the listener removed before unbinding, while
            // mainService is still reachable.
            if (serviceBound) {
                mainService.releasePreloadPlayer();
                mainService.removeListener(this);
                unbindService(mainServiceConnection);
                serviceBound = false;
            }
            // PreferencesService is unbound after MainService, the reverse of the order they were
            // bound in.
            if (preferencesBound) {
                unbindService(preferencesServiceConnection);
                preferencesBound = false;
            }
        } catch (Exception ignored) {
        }
        try {
            // Cancelling the update timer stops the 200 ms ticks, which would otherwise keep
            // posting UI work for this activity. The dialog timers are stopped too.
            updateTimer.cancel();
            // sleepTimer exists only after the already-set dialog has been opened, hence the null
            // check.
            if (sleepTimer != null) {
                sleepTimer.cancel();
            }
            cancelPreviewTimer();
        } catch (Exception ignored) {
        }
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        try {
            // Replacing the intent lets restoreScrollPosition in the following onResume read the
            // new extras instead of those from launch.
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
    public void onRestoreInstanceState(Bundle savedInstanceState) {

        super.onRestoreInstanceState(savedInstanceState);
    }

    /**
     * Starts the binding chain only when MainService is not bound. It then checks for changed
     * preferences, and restores a passed-in scroll position only when the service is already
     * bound; on first start the connection callback does that restore instead.
     */
    @Override
    public void onResume() {
        try {
            if (!serviceBound) {
                preferencesServiceIntent =
                        new Intent(this, PreferencesService.class);
                startForegroundService(preferencesServiceIntent);
                // The flag takes bindService's return right away; the connection callback sets it
                // again once the binder arrives.
                preferencesBound = bindService(
                        preferencesServiceIntent,
                        preferencesServiceConnection,
                        Context.BIND_AUTO_CREATE);
            }
        } catch (Exception e) {
        }
        applySettings();
        // Runs after applySettings; if that triggered recreate, the new instance goes through
        // onCreate and the binding chain again.
        if (serviceBound) restoreScrollPosition();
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
     * Add-all-to-playlist menu. Each playlist item uses its index in getSortedPlaylists() as the item
     * id, with order i + 1, so the items follow the static entries from menu_add_to_playlist.
     */
    public void openPlaylistChooserWholeList(View view) {
        // The empty-list check stops the menu from opening when there is nothing to add.
        try {
            if (songs.size() == 0) {
                try {
                    mainService.showToast(
                            getApplicationContext(),
                            getString(R.string.empty_list),
                            Toast.LENGTH_SHORT);
                } catch (Exception ignored) {
                }
                return;
            }
            PopupMenu popupMenu = new PopupMenu(this, view);
            getMenuInflater().inflate(R.menu.menu_add_to_playlist, popupMenu.getMenu());

            try {
                // Added items use group 1, id i and order i + 1, so clicking the third sorted
                // playlist passes id 2 to addToPlaylistByIndex.
                for (int i = 0; i < mainService.getSortedPlaylists().size(); i++)
                    popupMenu
                            .getMenu()
                            .add(1, i, i + 1, ((Playlist2) mainService.getSortedPlaylists().get(i))
                                            .getName());
            } catch (Exception e) {
            }
            popupMenu.show();
            popupMenu.setOnMenuItemClickListener(
                    new PopupMenu.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem item) {
                            try {
                                // make_playlist, from the inflated menu, is tested first; every
                                // other id is taken as a playlist index.
                                if (item.getItemId() == R.id.make_playlist) createPlaylistWithAllSongs();
                                else addToPlaylistByIndex(item.getItemId());
                            } catch (Exception ignored) {
                            }
                            return true;
                        }
                    });
        } catch (Exception e) {
        }
    }

    /**
     * Per-song menu dialog. The id comes from the clicked view's SongViewHolder tag, and each row
     * runs one action for that id and then cancels songMenuDialog.
     */
    public void openSongMenu(View view) {
        try {
            long songId = ((SongViewHolder) view.getTag()).songId;
            LinearLayout layout =
                    (LinearLayout)
                            LayoutInflater.from(this)
                                    .inflate(R.layout.layout_dialog_menu_playlist_song, null);
            LinearLayout playLayout = layout.findViewById(R.id.play);
            LinearLayout previewLayout = layout.findViewById(R.id.preview);
            LinearLayout enqueueNextLayout = layout.findViewById(R.id.enqueue_next);
            LinearLayout enqueueLastLayout = layout.findViewById(R.id.enqueue_last);
            LinearLayout addToPlaylistLayout =
                    layout.findViewById(R.id.add_to_playlist);
            LinearLayout detailsLayout = layout.findViewById(R.id.details);
            LinearLayout tagsLayout = layout.findViewById(R.id.tags);
            LinearLayout albumArtLayout = layout.findViewById(R.id.album_art);
            LinearLayout shareLayout = layout.findViewById(R.id.share);
            LinearLayout deleteLayout = layout.findViewById(R.id.delete);
            LinearLayout removeLayout =
                    layout.findViewById(R.id.remove);
            LinearLayout artistLayout = layout.findViewById(R.id.go_to_artist);
            LinearLayout albumLayout = layout.findViewById(R.id.go_to_album);
            LinearLayout folderLayout = layout.findViewById(R.id.go_to_folder);
            LinearLayout yearLayout = layout.findViewById(R.id.go_to_year);
            LinearLayout albumArtistLayout = layout.findViewById(R.id.go_to_album_artist);
            LinearLayout composerLayout = layout.findViewById(R.id.go_to_composer);
            LinearLayout genreLayout = layout.findViewById(R.id.go_to_genre);
            playLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            playSong(songId);
                            songMenuDialog.cancel();
                        }
                    });
            previewLayout.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            showSongPreview(songId);
                            songMenuDialog.cancel();
                        }
                    });
            enqueueNextLayout.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            enqueueSongNext(songId);
                            songMenuDialog.cancel();
                        }
                    });
            enqueueLastLayout.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            addSongToQueue(songId);
                            songMenuDialog.cancel();
                        }
                    });
            addToPlaylistLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // view here is openSongMenu's own parameter, the clicked row view,
                            // because this listener's parameter is named v.
                            showAddToPlaylistMenu(songId, view);
                            songMenuDialog.cancel();
                        }
                    });
            detailsLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            showSongDetails(songId);
                            songMenuDialog.cancel();
                        }
                    });
            tagsLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            editTags(songId);
                            songMenuDialog.cancel();
                        }
                    });
            albumArtLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            changeCover(songId);
                            songMenuDialog.cancel();
                        }
                    });
            shareLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            shareSong(songId);
                            songMenuDialog.cancel();
                        }
                    });
            deleteLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            deleteSong(songId);
                            songMenuDialog.cancel();
                        }
                    });
            removeLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Removes from favourites only, unlike the delete row, which asks the
                            // system to delete the file.
                            removeFavorite(songId);
                            songMenuDialog.cancel();
                        }
                    });
            artistLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            openArtistSongs(songId);
                            songMenuDialog.cancel();
                        }
                    });
            albumLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            openAlbumSongs(songId);
                            songMenuDialog.cancel();
                        }
                    });
            folderLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            openFolderSongs(songId);
                            songMenuDialog.cancel();
                        }
                    });
            yearLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            openYearSongs(songId);
                            songMenuDialog.cancel();
                        }
                    });
            albumArtistLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            openAlbumArtistSongs(songId);
                            songMenuDialog.cancel();
                        }
                    });
            composerLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            openComposerSongs(songId);
                            songMenuDialog.cancel();
                        }
                    });
            genreLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            openGenreSongs(songId);
                            songMenuDialog.cancel();
                        }
                    });

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setView(layout);
            songMenuDialog = builder.show();
        } catch (Exception ignored) {
        }
    }

    /**
     * Popup version of the song menu. It reuses the playlist song menu, renames its remove entry
     * to remove from favorites and routes each item to the same helpers as openSongMenu.
     */
    public void openSongPopupMenu(View view) {
        try {
            PopupMenu popupMenu = new PopupMenu(this, view);
            getMenuInflater().inflate(R.menu.menu_playlist_song, popupMenu.getMenu());
            popupMenu.getMenu().findItem(R.id.remove_from_playlist).setTitle(getString(R.string.remove_from_favorites));
            popupMenu.show();
            // Read after show(); the listener below runs only on a later click, so the id is set
            // by then.
            long songId = ((SongViewHolder) view.getTag()).songId;
            popupMenu.setOnMenuItemClickListener(
                    new PopupMenu.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem item) {
                            try {
                                if (item.getItemId() == R.id.play) playSong(songId);
                                else if (item.getItemId() == R.id.preview) showSongPreview(songId);
                                else if (item.getItemId() == R.id.play_next) enqueueSongNext(songId);
                                else if (item.getItemId() == R.id.add_to_queue) addSongToQueue(songId);
                                else if (item.getItemId() == R.id.add_to_playlist) showAddToPlaylistMenu(songId, view);
                                else if (item.getItemId() == R.id.remove_from_playlist) removeFavorite(songId);
                                else if (item.getItemId() == R.id.share) shareSong(songId);
                                else if (item.getItemId() == R.id.details) showSongDetails(songId);
                                else if (item.getItemId() == R.id.delete) deleteSong(songId);
                                else if (item.getItemId() == R.id.tags) editTags(songId);
                                else if (item.getItemId() == R.id.album_art) changeCover(songId);
                                else if (item.getItemId() == R.id.go_to_artist) openArtistSongs(songId);
                                else if (item.getItemId() == R.id.go_to_album) openAlbumSongs(songId);
                                else if (item.getItemId() == R.id.go_to_composer) openComposerSongs(songId);
                                else if (item.getItemId() == R.id.go_to_album_artist) openAlbumArtistSongs(songId);
                                else if (item.getItemId() == R.id.go_to_year) openYearSongs(songId);
                                else if (item.getItemId() == R.id.go_to_genre) openGenreSongs(songId);
                                else if (item.getItemId() == R.id.go_to_folder) openFolderSongs(songId);
                            } catch (Exception ignored) {
                            }
                            return true;
                        }
                    });
        } catch (Exception e) {
        }
    }

    /**
     * Passes the year as an int extra; a year of 0 is sent as it is.
     */
    public void openYearSongs(long songId) {
        try {
            int year = mainService.findSongById(songId).getYear();
            Intent intent = new Intent(getApplicationContext(), ActivityYearSongs.class);
            intent.putExtra("year", year);
            try {
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            } catch (Exception ignored) {
            }
            startActivity(intent);
        } catch (Exception e) {
        }
    }

    public void playAllButtonClicked(View view) {
        playAll();
    }

    /**
     * Pauses when the cached flag says playing, otherwise resumes; the icon updates on the next
     * tick once the flag changes.
     */
    public void playPauseButtonClicked(View view) {
        try {
            // The button's meaning follows the playing flag that the update loop caches from
            // isPlaybackActive().
            if (playing) mainService.pauseOrStopPlayback();
            else mainService.resumePlayback();
        } catch (Exception ignored) {

        }
    }

    /**
     * The service chooses between going back within the track and going to the previous one.
     */
    public void prevButtonClicked(View view) {
        try {
            mainService.skipBackOrPrevious();
        } catch (Exception ignored) {

        }
    }

    /**
     * Compares with the cached id, which can be up to one 200 ms update tick behind the service.
     */
    public boolean isCurrentSong(long songId) {
        return songId == currentSongId;
    }

    /**
     * Opens the playing queue screen.
     */
    public void queueButtonClicked(View view) {
        try {
            startActivity(new Intent(getApplicationContext(), ActivityPlayingQueue.class));
        } catch (Exception ignored) {

        }
    }

    /**
     * Swipe down on the bottom bar has no action.
     */
    public void onSwipeDown() {
    }

    /**
     * Asks the service to rescan and shows the non-cancellable loading dialog, which
     * onRepeatChanged later dismisses after reloading the list.
     */
    public void refreshButtonClicked(View view) {
        try {
            mainService.reloadLibrary();
            showLoadingDialog();
        } catch (Exception ignored) {

        }
    }

    /**
     * Swipe left on the bottom bar has no action.
     */
    public void onSwipeLeft() {
    }

    /**
     * Opens search, bringing an existing search activity forward if there is one.
     */
    public void searchButtonClicked(View view) {
        try {
            Intent intent = new Intent(getApplicationContext(), ActivitySearch.class);
            try {
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            } catch (Exception ignored) {
            }
            startActivity(intent);
        } catch (Exception ignored) {

        }
    }

    /**
     * The settings launchers below each open one settings screen from the long-press submenu or a
     * button, with failures discarded.
     */
    public void settingsAlbumArtsButtonClicked(View view) {
        try {
            startActivity(new Intent(getApplicationContext(), ActivitySettingsAlbumArts.class));
        } catch (Exception ignored) {

        }
    }

    public void settingsArtistImagesButtonClicked(View view) {
        try {
            startActivity(new Intent(getApplicationContext(), ActivitySettingsArtistImages.class));
        } catch (Exception ignored) {

        }
    }

    public void settingsAudioAndPlaybackButtonClicked(View view) {
        try {
            startActivity(new Intent(getApplicationContext(), ActivitySettingsAudioAndPlayback.class));
        } catch (Exception ignored) {

        }
    }

    public void settingsBluetoothAndHeadphonesButtonClicked(View view) {
        try {
            startActivity(new Intent(getApplicationContext(), ActivitySettingsBluetoothAndHeadphones.class));
        } catch (Exception ignored) {

        }
    }

    /**
     * Opens the main settings screen, bringing an existing one forward instead of creating
     * another.
     */
    public void settingsButtonClicked(View view) {
        try {
            Intent intent = new Intent(getApplicationContext(), ActivitySettings.class);
            try {
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            } catch (Exception ignored) {
            }
            startActivity(intent);
        } catch (Exception e) {
        }
    }

    public void settingsGeneralUIButtonClicked(View view) {
        try {
            startActivity(new Intent(getApplicationContext(), ActivitySettingsInterfaceGeneral.class));
        } catch (Exception ignored) {

        }
    }

    public void settingsLibraryAndDatabaseButtonClicked(View view) {
        try {
            startActivity(new Intent(getApplicationContext(), ActivitySettingsLibraryAndDatabase.class));
        } catch (Exception ignored) {

        }
    }

    public void settingsLyricsButtonClicked(View view) {
        try {
            startActivity(new Intent(getApplicationContext(), ActivitySettingsLyrics.class));
        } catch (Exception ignored) {

        }
    }

    public void settingsMiscellaneousButtonClicked(View view) {
        try {
            startActivity(new Intent(getApplicationContext(), ActivitySettingsMiscellaneous.class));
        } catch (Exception ignored) {

        }
    }

    public void settingsPlaybackTabButtonClicked(View view) {
        try {
            startActivity(new Intent(getApplicationContext(), ActivitySettingsInterfacePlaybackTab.class));
        } catch (Exception ignored) {

        }
    }

    public void settingsTabsAndListsButtonClicked(View view) {
        try {
            startActivity(new Intent(getApplicationContext(), ActivitySettingsInterfaceTabsAndLists.class));
        } catch (Exception ignored) {

        }
    }

    public void settingsTagsButtonClicked(View view) {
        try {
            startActivity(new Intent(getApplicationContext(), ActivitySettingsTags.class));
        } catch (Exception e) {
        }
    }

    public void settingsThemesButtonClicked(View view) {
        try {
            startActivity(new Intent(getApplicationContext(), ActivitySettingsInterfaceThemes.class));
        } catch (Exception e) {
        }
    }

    /**
     * Plays a random song from the list, sets the favourites as the source and switches the
     * service to repeat mode 3. For 5 songs nextInt(5) gives an index from 0 to 4. An empty list
     * only shows a toast.
     */
    public void shuffleButtonClicked(View v) {
        try {
            if (songs.size() == 0) {
                try {
                    mainService.showToast(
                            getApplicationContext(),
                            getString(R.string.empty_list),
                            Toast.LENGTH_SHORT);
                } catch (Exception ignored) {
                }
                return;
            }
            Random rand = new Random();
            int index = rand.nextInt(songs.size());
            long songId = ((Song) songs.get(index)).getId();

            // Same current-track rule as playSong: the chosen song is resumed if it is already
            // current and paused, and not restarted.
            if (mainService.getCurrentTrackId() == songId) {
                if (!mainService.isPlaybackActive()) mainService.resumePlayback();
            } else mainService.playTrackNow(songId);

            mainService.setPlaylistSource(
                    songIds,
                    "",
                    getString(R.string.favorites),
                    false,
                    false);
            // Mode 3 is set after the source, and playAll clears it again only when
            // isCancelShuffleOnPlayAll() is true.
            mainService.setRepeatMode(3);
            try {
                mainService.showToast(
                        getApplicationContext(),
                        getString(R.string.shuffling_this_list),
                        Toast.LENGTH_SHORT);
            } catch (Exception ignored) {
            }
        } catch (Exception e) {
        }
    }

    /**
     * A non-zero getSleepTimerRemaining() means a sleep timer is running, so the remaining time is shown
     * instead of the picker.
     */
    public void sleepTimerButtonClicked(View view) {
        // Any non-zero remaining value, including a negative one, opens the countdown dialog.
        try {
            if (mainService.getSleepTimerRemaining() != 0) showSleepTimerAlreadySetDialog();
            else showSleepTimerDialog();
        } catch (Exception e) {
        }
    }

    /**
     * Handles a row tap. The view passed in is the row's menu_button, whose tag is the
     * SongViewHolder carrying the song id. Play handling matches playSong, and the player then
     * opens if isOpenPlayerScreenOnSongClick() is true.
     */
    public void songClicked(View view) {
        try {
            // The tag read here is the menu_button's SongViewHolder, which onCreate's item click
            // listener passes in.
            long songId = ((SongViewHolder) view.getTag()).songId;
            if (mainService.getCurrentTrackId() == songId) {
                if (!mainService.isPlaybackActive()) mainService.resumePlayback();
            } else mainService.playTrackNow(songId);

            mainService.setPlaylistSource(
                    songIds,
                    "",
                    getString(R.string.favorites),
                    false,
                    false);
            // The player opens only after playback and source are set, and only when the service
            // option is on.
            if (mainService.isOpenPlayerScreenOnSongClick()) openPlayer();
        } catch (Exception e) {
        }
    }

    /**
     * Tapping a row's image opens that song's album screen with the same extras as openAlbumSongs,
     * reading the id from the image view's tag.
     */
    public void songsListImageClicked(View view) {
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
            } catch (Exception ignored) {
            }
            startActivity(intent);
        } catch (Exception e) {
        }
    }

    /**
     * Sorting is offered only for a non-empty list on the single pager page.
     */
    public void sortButtonClicked(View view) {
        try {
            if (songs.size() == 0) {
                try {
                    mainService.showToast(
                            getApplicationContext(),
                            getString(R.string.empty_list),
                            Toast.LENGTH_SHORT);
                } catch (Exception ignored) {
                }
                return;
            }
            if (viewPager.getCurrentItem() == 0) showSortDialog();
        } catch (Exception e) {
        }
    }

    public void onSwipeRight() {
    }

    /**
     * Opens the themes settings screen directly.
     */
    public void themesButtonClicked(View view) {
        try {
            startActivity(new Intent(getApplicationContext(), ActivitySettingsInterfaceThemes.class));
        } catch (Exception ignored) {

        }
    }

    /**
     * Swipe up on the bottom bar opens the player, the same as a tap.
     */
    public void onSwipeUp() {
        try {
            bottomClicked(null);
        } catch (Exception ignored) {

        }
    }

    /**
     * Chooser for list type 1–4. The current type comes from getFavoritesListType(), and the choice is saved
     * through setFavoritesListType and applied by reloadSongs.
     */
    public void showListTypeDialog() {
        try {
            LinearLayout layout =
                    (LinearLayout)
                            LayoutInflater.from(this)
                                    .inflate(R.layout.chooser_songs_list_type, null);
            // The radio buttons are read at child indices 0, 2, 4 and 6, so list type n pre-checks
            // child 2 × (n − 1); a type outside 1 to 4 leaves nothing checked.
            RadioGroup chooser = layout.findViewById(R.id.chooser);
            RadioButton rb;
            int listType = mainService.getFavoritesListType();
            if (listType == 1) {
                rb = (RadioButton) chooser.getChildAt(0);
                rb.setChecked(true);
            } else if (listType == 2) {
                rb = (RadioButton) chooser.getChildAt(2);
                rb.setChecked(true);
            } else if (listType == 3) {
                rb = (RadioButton) chooser.getChildAt(4);
                rb.setChecked(true);
            } else if (listType == 4) {
                rb = (RadioButton) chooser.getChildAt(6);
                rb.setChecked(true);
            }
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setView(layout);
            builder.setCancelable(false);
            builder.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Chosen by checked view id, not by child index; with nothing checked
                            // no type is set, but reloadSongs still runs.
                            int checkedId = chooser.getCheckedRadioButtonId();
                            if (checkedId == R.id.list_type_1) setListType(1);
                            else if (checkedId == R.id.list_type_2) setListType(2);
                            else if (checkedId == R.id.list_type_3) setListType(3);
                            else if (checkedId == R.id.list_type_4) setListType(4);
                            dialog.cancel();
                            // Reloading after the type is saved lets the pager and adapters switch
                            // between grid and list right away.
                            reloadSongs();
                        }
                    });
            builder.show();
        } catch (Exception ignored) {
        }
    }

    public void viewAsButtonClicked(View view) {
        try {
            if (songs.size() == 0) {
                try {
                    mainService.showToast(
                            getApplicationContext(),
                            getString(R.string.empty_list),
                            Toast.LENGTH_SHORT);
                } catch (Exception ignored) {
                }
                return;
            }
            if (viewPager.getCurrentItem() == 0) showListTypeDialog();
        } catch (Exception e) {
        }
    }

    /**
     * Opens the favourites list display settings, bringing an existing instance forward.
     */
    public void openListSettings() {
        try {
            Intent intent = new Intent(getApplicationContext(), ActivitySettingsListsFavSongs.class);
            try {
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            } catch (Exception ignored) {
            }
            startActivity(intent);
        } catch (Exception ignored) {
        }
    }

    /**
     * Opens the multi-select screen for favourites with this song pre-selected. It passes the
     * first visible position, that row's top offset and the view's saved state as tmp1, tmp2 and
     * tmp5; restoreScrollPosition reads the same keys from this activity's intent.
     */
    public void openMultiSelect(long songId) {
        try {
            int t1;
            int t2;
            Parcelable t5;
            if (mainService.getFavoritesListType() == 4) {
                t1 = gridView.getFirstVisiblePosition();
                // getChildAt(0) is null when no rows are laid out, and the exception then skips
                // opening multi-select.
                t2 = gridView.getChildAt(0).getTop();
                t5 = gridView.onSaveInstanceState();
            } else {
                t1 = listView.getFirstVisiblePosition();
                t2 = listView.getChildAt(0).getTop();
                t5 = listView.onSaveInstanceState();
            }
            Intent intent = new Intent(getApplicationContext(), ActivityMultiSelectFavoriteSongs.class);
            try {
                intent.putExtra("tmp1", t1);
                intent.putExtra("tmp2", t2);
                intent.putExtra("tmp5", t5);
                // tmp3 carries the long-pressed song id and intent_extra is set to "fav_songs".
                intent.putExtra("tmp3", songId);
                intent.putExtra("intent_extra", "fav_songs");
            } catch (Exception ignored) {
            }
            startActivity(intent);
        } catch (Exception ignored) {
        }
    }

    /**
     * Builds a dialog with a New playlist row and one text row plus divider for each sorted
     * playlist. Each row's tag holds the playlist name, which addSongToPlaylist receives on click
     * before the dialog is cancelled.
     */
    public void showAddToPlaylistMenu(long songId, View view) {
        try {
            LayoutInflater layoutInflater = LayoutInflater.from(this);
            LinearLayout layout =
                    (LinearLayout)
                            layoutInflater.inflate(
                                    R.layout.layout_dialog_menu_playlists_list, null);
            LinearLayout newPlaylistLayout =
                    layout.findViewById(R.id.new_playlist);
            LinearLayout linearLayout =
                    (LinearLayout) layout.findViewById(R.id.items_container);

            newPlaylistLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            createPlaylistWithSong(songId);
                            playlistDialog.cancel();
                        }
                    });
            // getSortedPlaylists() is called again on each pass and each lookup, so rows follow
            // whatever the service returns at each call.
            for (int i = 0; i < mainService.getSortedPlaylists().size(); i++) {
                TextView txt =
                        (TextView)
                                layoutInflater
                                        .inflate(
                                                R.layout.layout_playlist_item_text,
                                                layout,
                                                false);
                LinearLayout div =
                        (LinearLayout)
                                layoutInflater
                                        .inflate(
                                                R.layout.layout_playlist_item_divider,
                                                layout,
                                                false);

                txt.setText(((Playlist2) mainService.getSortedPlaylists().get(i)).getName());
                // The name is stored as the tag so the shared click listener can read it back from
                // the clicked view.
                txt.setTag(((Playlist2) mainService.getSortedPlaylists().get(i)).getName());
                txt.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                addSongToPlaylist(songId, (String) view.getTag());
                                playlistDialog.cancel();
                            }
                        });

                // Rows go into items_container, while the inflations above use the root layout
                // only for layout parameters.
                linearLayout.addView(txt);
                linearLayout.addView(div);
            }
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setView(layout);
            playlistDialog = builder.show();
        } catch (Exception e) {
        }
    }

    /**
     * Sort chooser whose first option starts checked. Ascending sends the plain key, Descending
     * the same key with "_inverse" appended, for example name gives "name_inverse"; Cancel sends
     * nothing.
     */
    public void showSortDialog() {
        try {
            LinearLayout layout =
                    (LinearLayout)
                            LayoutInflater.from(this)
                                    .inflate(R.layout.chooser_sort_playlist_songs, null);
            RadioGroup chooser = layout.findViewById(R.id.chooser);
            ((RadioButton) chooser.getChildAt(0)).setChecked(true);
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setView(layout);
            builder.setCancelable(false);
            builder.setPositiveButton(getResources().getString(R.string.ascending), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            int checkedId = chooser.getCheckedRadioButtonId();
                            // An unknown checked id matches no branch, so no sort request is sent
                            // and the dialog just closes.
                            if (checkedId == R.id.name) setSortOrder("name");
                            else if (checkedId == R.id.artist) setSortOrder("artist");
                            else if (checkedId == R.id.album_artist) setSortOrder("album_artist");
                            else if (checkedId == R.id.composer) setSortOrder("composer");
                            else if (checkedId == R.id.album) setSortOrder("album");
                            else if (checkedId == R.id.genre) setSortOrder("genre");
                            else if (checkedId == R.id.date) setSortOrder("date");
                            else if (checkedId == R.id.track_number) setSortOrder("track_number");
                            else if (checkedId == R.id.year) setSortOrder("year");
                            else if (checkedId == R.id.duration) setSortOrder("duration");
                            else if (checkedId == R.id.file_name) setSortOrder("file_name");
                            dialog.cancel();
                        }
                    });
            builder.setNegativeButton(getResources().getString(R.string.descending), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            int checkedId = chooser.getCheckedRadioButtonId();
                            if (checkedId == R.id.name) setSortOrder("name_inverse");
                            else if (checkedId == R.id.artist) setSortOrder("artist_inverse");
                            else if (checkedId == R.id.album_artist) setSortOrder("album_artist_inverse");
                            else if (checkedId == R.id.composer) setSortOrder("composer_inverse");
                            else if (checkedId == R.id.album) setSortOrder("album_inverse");
                            else if (checkedId == R.id.genre) setSortOrder("genre_inverse");
                            else if (checkedId == R.id.date) setSortOrder("date_inverse");
                            else if (checkedId == R.id.track_number) setSortOrder("track_number_inverse");
                            else if (checkedId == R.id.year) setSortOrder("year_inverse");
                            else if (checkedId == R.id.duration) setSortOrder("duration_inverse");
                            else if (checkedId == R.id.file_name) setSortOrder("file_name_inverse");
                            dialog.cancel();
                        }
                    });
            builder.setNeutralButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    });

            builder.show();
        } catch (Exception e) {
        }
    }

    /**
     * Pager adapter with a fixed page count and titles. Pages come from getPage, which hands out
     * the activity's own grid or list view instead of inflating new ones.
     */
    public class SongsPagerAdapter extends PagerAdapter {
        int count;
        String[] titles;

        public SongsPagerAdapter(int count, String[] titles) {
            this.count = count;
            this.titles = titles;
        }

        /**
         * The view is detached so the same list or grid can be added again the next time the page
         * is instantiated.
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            ((ViewPager) container).removeView((View) object);
        }

        @Override
        public int getCount() {
            return count;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View view = getPage(position);
            ((ViewPager) container).addView(view, 0);
            return view;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Identity comparison works because instantiateItem returns the page view itself as
            // the key object.
            return view == (View) object;
        }

        /**
         * The grid is shown only when getFavoritesListType() is 4 and there are songs. Otherwise the list is
         * shown, which is also where the empty placeholder appears. Only position 0 exists,
         * because count is 1.
         */
        public View getPage(int position) {
            // Only position 0 returns a view; any other position returns null.
            if (position == 0)
                return mainService.getFavoritesListType() == 4 && songs.size() > 0 ? gridView : listView;
            else return null;
        }
    }


}
