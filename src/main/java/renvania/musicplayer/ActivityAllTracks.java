/*
 * Shows every track from MainService as one sorted list or grid, with a mini player bar, per-song
 * menus, and dialogs for playlists, the sleep timer, previews and deletion. Each resume that finds
 * MainService unbound binds PreferencesService. That connection starts and binds MainService,
 * whose connection registers this activity as a listener and fills songs, trackIds and the
 * adapters through loadSongs. songs and trackIds share one order, and playTrack, songClicked,
 * shuffle and play-all all pass trackIds to setPlaylistSource, so the service's queue follows the
 * order on screen. A 200 ms timer polls the service to redraw the play icon, slider and
 * current-track text, while separate timers drive the preview and sleep-timer dialogs.
 */
package renvania.musicplayer;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.ContentUris;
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

import androidx.appcompat.app.AlertDialog;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.slider.Slider;

import app.model.Playlist2;
import app.model.PlaylistListener;
import app.model.Song;
import app.model.SongViewHolder;
import app.ui.BaseActivity;
import app.ui.MediaUtils;
import app.ui.SearchEmptyListAdapter;
import app.ui.SongListAdapter;

import power.amp.musicplayer.pi.audioplayer.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

public class ActivityAllTracks extends BaseActivity implements PlaylistListener {
    /**
     * Set by mainServiceConnection and null until MainService connects. Most methods reach it
     * inside a try, so a call made before the connection throws a NullPointerException that is
     * swallowed, and the action is dropped.
     */
    MainService mainService;
    Intent mainServiceIntent;
    /**
     * True from the main connection's onServiceConnected until onDestroy or a disconnect. onResume
     * uses it to decide whether to run the binding chain again, and whether to restore the scroll
     * position at once.
     */
    boolean serviceBound = false;
    PreferencesService preferencesService;
    Intent preferencesServiceIntent;
    boolean preferencesServiceBound = false;
    /**
     * Created in onCreate and cancelled only in onDestroy. Timer runs its task on a background
     * thread, and views may only be touched on the main thread, so the task posts its work to
     * progressHandler instead of updating views itself.
     */
    Timer progressTimer;
    TimerTask progressTask;
    Handler progressHandler;
    /**
     * The last isPlaybackActive() value seen by the progress tick. playPauseButtonClicked chooses
     * between pause and resume from this cached value, not by asking the service again.
     */
    boolean playing = false;
    /**
     * True while a finger is on simpleSeekBar. The progress tick skips setValue during that time,
     * so polling does not pull the thumb away from the user mid-drag.
     */
    boolean seeking = false;
    LinearLayout rootLayout;
    LinearLayout headerLayout;
    LinearLayout bottomLayout;
    LinearLayout lowBottomBar;
    HorizontalSeekBar simpleSeekBar;
    /**
     * Coordinates of the last ACTION_DOWN and ACTION_UP on lowBottomBar, in that view's own
     * pixels. Only the differences between down and up matter to the swipe test in onCreate.
     */
    float touchDownX = 0.0F;
    float touchUpX = 0.0F;
    float touchDownY = 0.0F;
    float touchUpY = 0.0F;
    Timer sleepTimer;
    TimerTask sleepTimerTask;
    Handler sleepTimerHandler;
    /**
     * Shared by both sleep timer dialogs. The setup dialog stores minutes here, five per seek bar
     * step. The running dialog stores the remaining value divided by 1000.
     */
    int sleepTimerMinutes = 0;
    TextView sleepTimerText = null;
    /**
     * Each appearance setting read from my_settings has a last* twin that holds the value this
     * instance was created with. loadPreferences compares every pair on resume and recreates the
     * activity when any pair differs.
     */
    int theme = 0;
    int lastTheme = 0;
    /**
     * Index into backgroundDrawables, returned by MediaUtils.applyAutoTheme in onCreate.
     * loadPreferences does not recompute it, so it changes only when the activity is created
     * again.
     */
    int backgroundIndex = 0;
    float dayStartTime;
    float lastDayStartTime;
    float dayEndTime;
    float lastDayEndTime;
    boolean amoled;
    boolean lastAmoled;
    int lightThemeColor = 0;
    int lastLightThemeColor = 0;
    int darkThemeColor = 0;
    int lastDarkThemeColor = 0;
    String language;
    String lastLanguage;
    int appFont;
    int textSize;
    int lastAppFont;
    int lastTextSize;
    /**
     * Request codes for startIntentSenderForResult, matched in onActivityResult. The two branches
     * there differ only in whether the activity finishes after a confirmed delete.
     */
    private static final int DELETE_REQUEST_CODE = 1236;
    private static final int DELETE_AND_FINISH_REQUEST_CODE = 1237;
    /**
     * Ids waiting on the system delete confirmation. The list is replaced on each request and
     * cleared only after RESULT_OK, once the ids have been passed to removeTracks.
     */
    ArrayList pendingDeleteIds;
    ImageView albumArt;
    TextView songNameText;
    TextView artistNameText;
    ImageView playPauseButton;
    ImageView settingsButton;
    TextView headerText;
    /**
     * Scroll state captured from listView and gridView at the start of loadSongs. It is re-applied
     * once the new adapters are set, so a reload keeps the user's place in the list.
     */
    Parcelable listState = null;
    Parcelable gridState = null;
    LayoutInflater inflater;
    ListView listView;
    GridView gridView;
    ViewPager viewPager;
    /**
     * Display order of the tracks. trackIds is rebuilt from it in the same order on every
     * loadSongs, and random picks and the per-row checks read it.
     */
    ArrayList songs;
    SongsPagerAdapter pagerAdapter;
    SongListAdapter songsAdapter;
    SearchEmptyListAdapter emptyAdapter;
    AlertDialog songMenuDialog;
    AlertDialog mainMenuDialog;
    AlertDialog playlistDialog;
    /**
     * Last track id seen by the progress tick. Starting at -2 makes the first tick refresh the
     * title, artist and art, unless the service itself reports -2.
     */
    long currentTrackId = -2;
    /**
     * trackIds[i] is the id of songs row i. playTrack, songClicked, shuffleButtonClicked and
     * playAllTracks pass it as the playlist source, so the queue follows the sort shown here.
     */
    long[] trackIds;
    AlertDialog loadingDialog;
    AlertDialog sleepTimerDialog;
    ImageView previewPlayPause;
    SeekBar previewSeekBar;
    /**
     * A new Timer is created by each startPreviewUpdates call. cancelPreviewTimer stops only the
     * instance held in this field at that moment.
     */
    Timer previewTimer;
    TimerTask previewTask;
    Handler previewHandler;

    /**
     * Default for app_text_size. onCreate and loadPreferences both use it, so their two reads
     * agree when the key is absent and do not trigger a needless recreate.
     */
    final int defaultTextSize = 100;
    SharedPreferences settings;

    /**
     * Window backgrounds chosen by backgroundIndex. An index outside 0 to 2 throws inside
     * applyWindowColors, after the bar colors are already set, and the exception is swallowed
     * there.
     */
    int[] backgroundDrawables = {
            R.drawable.z_bk_1,
            R.drawable.z_bk_2,
            R.drawable.z_bk_3,
    };

    /**
     * Applies the bar and button visibility flags from MainService. It runs on connect and from
     * onLoopChanged. Every lookup sits in one try, so a null mainService leaves every view as it
     * was.
     */
    public void updateViewVisibility() {
        try {

            // The extended header and its divider show together. header_margin_bottom takes their
            // place when the extended header is off, so the header keeps a bottom margin either
            // way.
            findViewById(R.id.extended_header_bar).setVisibility(mainService.isShowExtendedHeaderBar() ? View.VISIBLE : View.GONE);
            findViewById(R.id.header_2_divider).setVisibility(mainService.isShowExtendedHeaderBar() ? View.VISIBLE : View.GONE);
            findViewById(R.id.header_margin_bottom).setVisibility(mainService.isShowExtendedHeaderBar() ? View.GONE : View.VISIBLE);

            findViewById(R.id.extended_bottom_bar).setVisibility(mainService.isShowExtendedBottomBar() ? View.VISIBLE : View.GONE);
            // Floating buttons show only with the extended header bar off and isShowFloatingButtonsInLists()
            // true.
            findViewById(R.id.floating_buttons_container).setVisibility(mainService.isShowExtendedHeaderBar() ? View.GONE : mainService.isShowFloatingButtonsInLists() ? View.VISIBLE : View.GONE);


            // The seek bar and its placeholder appear together only with the extended bottom bar on and
            // isShowSimpleSeekBar() true. bottom_1_divider takes their place when the simple seek bar is off,
            // and with the extended bottom bar off all three are hidden.
            findViewById(R.id.simple_seek_bar).setVisibility(mainService.isShowExtendedBottomBar() && mainService.isShowSimpleSeekBar() ? View.VISIBLE : View.GONE);
            findViewById(R.id.seek_bar_placeholder).setVisibility(mainService.isShowExtendedBottomBar() && mainService.isShowSimpleSeekBar() ? View.VISIBLE : View.GONE);
            findViewById(R.id.bottom_1_divider).setVisibility(mainService.isShowExtendedBottomBar() && !mainService.isShowSimpleSeekBar() ? View.VISIBLE : View.GONE);

            // Each of these follows one flag alone. prev and next share
            // isShowBottomBarPreviousNextButtons, so they are always shown or hidden as a pair.
            findViewById(R.id.up_arrow).setVisibility(mainService.isShowBottomBarUpArrow() ? View.VISIBLE : View.GONE);
            findViewById(R.id.prev).setVisibility(mainService.isShowBottomBarPreviousNextButtons() ? View.VISIBLE : View.GONE);
            findViewById(R.id.next).setVisibility(mainService.isShowBottomBarPreviousNextButtons() ? View.VISIBLE : View.GONE);

            // Reached only when every call above succeeded, so the bottom bar is made visible only
            // once the service has answered all the flags.
            findViewById(R.id.bottom).setVisibility(View.VISIBLE);

        } catch (Exception e) {
        }
    }

    /**
     * Registers this activity as a PlaylistListener. It then loads the songs at once, or, when
     * isLoading() is true, shows the loading dialog and leaves the load to onRepeatChanged,
     * which also closes that dialog.
     */
    ServiceConnection mainServiceConnection = new ServiceConnection() {

        // Runs on the main thread after bindService succeeds. If the binder cast fails,
        // mainService stays null and serviceBound stays false, so the next onResume tries the
        // chain again.
        @Override
        public void onServiceConnected(ComponentName className,
                                       IBinder service) {
            try {
                MainService.LocalBinder binder = (MainService.LocalBinder) service;
                mainService = binder.getService();
                serviceBound = true;
                // Registering lets onRepeatChanged, onShuffleChanged and onLoopChanged reach this
                // activity. onDestroy removes the listener before unbinding, so no callback
                // reaches a destroyed screen.
                mainService.addListener(ActivityAllTracks.this);
            } catch (Exception e) {
            }
            updateViewVisibility();
            if (mainService.isLoading()) {
                showLoadingDialog();
            } else {
                loadSongs();
                // Runs after loadSongs so the saved position is applied to the adapters just set;
                // in the loading-dialog path onRepeatChanged applies it after the load.
                restoreScrollPosition();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            // Only the flag is cleared; mainService keeps its old reference. Because serviceBound
            // is now false, the next onResume starts the binding chain again.
            serviceBound = false;
        }
    };

    ServiceConnection preferencesConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName className,
                                       IBinder service) {
            // preferencesService is set before MainService is started below. loadSongs, which the
            // main connection reaches, reads getSongsDisplaySettings from it, so this order lets
            // that read succeed.
            try {
                PreferencesService.LocalBinder binder = (PreferencesService.LocalBinder) service;
                preferencesService = binder.getService();
                preferencesServiceBound = true;
            } catch (Exception e) {
            }
            try {
                mainServiceIntent = new Intent(getApplicationContext(), MainService.class);
                // Starting the service before binding means it keeps running after this activity
                // unbinds. A service that is only bound stops once its last client unbinds.
                startForegroundService(mainServiceIntent);
                bindService(mainServiceIntent, mainServiceConnection, BIND_AUTO_CREATE);
            } catch (Exception e) {
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            preferencesServiceBound = false;
        }
    };


    private void requestDeleteTrack(long trackId) {
        pendingDeleteIds = new ArrayList<>();
        pendingDeleteIds.add(trackId);
        // Negative ids are never sent to MediaStore. The user sees the no-write-permission toast
        // instead, and no request reaches onActivityResult.
        if (trackId < 0) {
            mainService.showToastMessage(getString(R.string.no_write_permission_for_this_file));
            return;
        }
        // The content URI is EXTERNAL_CONTENT_URI with the id appended as the last path segment.
        // createDeleteRequest then produces a PendingIntent for the system's own confirmation
        // screen.
        List<Uri> idsToDelete = Collections.singletonList(ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, trackId));
        PendingIntent deleteRequest = MediaStore.createDeleteRequest(getContentResolver(), idsToDelete);
        try {
            // The request code picks the branch of onActivityResult. The null fill-in intent and
            // the zero flag values leave the sender's intent unchanged.
            startIntentSenderForResult(deleteRequest.getIntentSender(), DELETE_REQUEST_CODE, null, 0, 0, 0);
        } catch (Exception e) {
        }
    }

    /**
     * Insertion after the current track is handled by the service's addToQueueNext. A null
     * mainService throws, and the catch drops the action.
     */
    public void enqueueNext(long trackId) {
        try {
            mainService.addToQueueNext(trackId);
        } catch (Exception e) {
        }
    }

    /**
     * Starts the first displayed song and hands the whole displayed order to the service as the
     * source. Play state is reset to 0 when getRepeatMode() is 1 or 4, or when it is 3 and
     * isCancelShuffleOnPlayAll() is true. With no songs only a toast is shown.
     */
    public void playAllTracks() {
        try {
            if (songs.size() != 0) {
                // getRepeatMode is read again in the next check, after any reset made here. So
                // mode 1 or 4 always ends at 0. Mode 3 becomes 0 only when
                // isCancelShuffleOnPlayAll is true; with it false the mode stays 3.
                if (mainService.getRepeatMode() == 1 || mainService.getRepeatMode() == 4)
                    mainService.setRepeatMode(0);
                if (mainService.isCancelShuffleOnPlayAll() && mainService.getRepeatMode() == 3) {
                    mainService.setRepeatMode(0);
                }

                // The first displayed song is requested first, and the full displayed order is set
                // as the source afterwards. playTrack, songClicked and shuffleButtonClicked use
                // the same order of calls.
                mainService.playTrackNow(((Song) songs.get(0)).getId());
                mainService.setPlaylistSource(trackIds, "", getString(R.string.all_tracks), false, false);
                mainService.showToast(getApplicationContext(), getString(R.string.playing_this_list), 0);
            } else {
                try {
                    mainService.showToast(getApplicationContext(), getString(R.string.empty_list), 0);
                } catch (Exception e2) {
                }
            }
        } catch (Exception e3) {
        }
    }

    /**
     * Opens a dialog that plays the track through the service's preload player. Its seek bar and
     * play/pause button are refreshed every 100 ms by startPreviewUpdates.
     */
    public void showPreviewDialog(long trackId) {
        try {
            Song song = mainService.findSongById(trackId);
            // An id the service cannot find opens nothing and starts no preload.
            if (song == null) return;

            LinearLayout dialogLayout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.layout_dialog_song_preview, null);
            TextView songTitleText = dialogLayout.findViewById(R.id.song_title);
            previewPlayPause = dialogLayout.findViewById(R.id.play_pause);
            previewSeekBar = dialogLayout.findViewById(R.id.seek_bar);

            songTitleText.setText(song.getTitle());

            previewSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    // Only drags by the user seek. The preview tick's own setProgress calls arrive
                    // with fromUser false; without this check they would feed back into
                    // seekToPercent on every tick.
                    if(fromUser){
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

            previewPlayPause.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A tap only toggles playback in the service. The icon is not set here; the
                    // next preview tick sets it, up to 100 ms later.
                    if(mainService.isPlaying()) {
                        mainService.togglePlayPause();
                    } else {
                        mainService.togglePlayPause();
                    }
                }
            });

            AlertDialog.Builder builder = new AlertDialog.Builder(ActivityAllTracks.this);
            builder.setView(dialogLayout);
            // The dialog cannot be cancelled, so back presses and outside taps cannot skip the
            // release and timer cancel done in the Cancel handler.
            builder.setCancelable(false);
            builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    mainService.releasePreloadPlayer();
                    cancelPreviewTimer();
                    dialog.cancel();
                }
            });
            builder.show();

            // The track is preloaded only once the dialog is on screen. The polling that drives
            // the icon and seek bar starts right after.
            mainService.preloadTrack(trackId);
            startPreviewUpdates();

        } catch (Exception e) {
        }
    }

    /**
     * Rebuilds songs, trackIds, both adapters and the pager from getTracks() and getSortSongKey().
     * It runs on connect, from onRepeatChanged, and after the sort and view-type dialogs.
     */
    public void loadSongs() {
        try {
            try {
                listState = listView.onSaveInstanceState();
                gridState = gridView.onSaveInstanceState();
            } catch (Exception e) {
            }
            songs = new ArrayList<>();
            songs.addAll(mainService.getTracks());
            // Every load first sorts by upper-cased title. Collections.sort is stable, so the
            // keyed sorts below keep title order among equal keys. For example, two songs by the
            // same artist under the artist key stay in title order.
            Collections.sort(songs, new Comparator() {
                public int compareSongs(Song song1, Song song2) {
                    return song1.getTitle().toUpperCase().compareTo(song2.getTitle().toUpperCase());
                }

                public int compare(Object obj, Object obj2) {
                    return compareSongs((Song) obj, (Song) obj2);
                }
            });
            // The name key and any unknown key match no branch, so the title order stands. A null
            // key throws here, and the outer catch keeps the title-sorted list.
            String sortKey = mainService.getSortSongKey();
            // Each _inverse branch swaps the arguments to reverse its key's order. Ties still keep
            // ascending title order, because a stable sort never moves elements that compare
            // equal.
            if (sortKey.equals("name_inverse")) {
                Collections.sort(songs, new Comparator() {
                    public int compareSongs(Song song1, Song song2) {
                        return song2.getTitle().toUpperCase().compareTo(song1.getTitle().toUpperCase());
                    }

                    public int compare(Object obj, Object obj2) {
                        return compareSongs((Song) obj, (Song) obj2);
                    }
                });
            } else if (sortKey.equals("artist")) {
                Collections.sort(songs, new Comparator() {
                    public int compareSongs(Song song1, Song song2) {
                        return song1.getArtistNames().toUpperCase().compareTo(song2.getArtistNames().toUpperCase());
                    }

                    public int compare(Object obj, Object obj2) {
                        return compareSongs((Song) obj, (Song) obj2);
                    }
                });
            } else if (sortKey.equals("artist_inverse")) {
                Collections.sort(songs, new Comparator() {
                    public int compareSongs(Song song1, Song song2) {
                        return song2.getArtistNames().toUpperCase().compareTo(song1.getArtistNames().toUpperCase());
                    }

                    public int compare(Object obj, Object obj2) {
                        return compareSongs((Song) obj, (Song) obj2);
                    }
                });
            } else if (sortKey.equals("album_artist")) {
                Collections.sort(songs, new Comparator() {
                    public int compareSongs(Song song1, Song song2) {
                        return song1.getAlbumArtist().toUpperCase().compareTo(song2.getAlbumArtist().toUpperCase());
                    }

                    public int compare(Object obj, Object obj2) {
                        return compareSongs((Song) obj, (Song) obj2);
                    }
                });
            } else if (sortKey.equals("album_artist_inverse")) {
                Collections.sort(songs, new Comparator() {
                    public int compareSongs(Song song1, Song song2) {
                        return song2.getAlbumArtist().toUpperCase().compareTo(song1.getAlbumArtist().toUpperCase());
                    }

                    public int compare(Object obj, Object obj2) {
                        return compareSongs((Song) obj, (Song) obj2);
                    }
                });
            } else if (sortKey.equals("composer")) {
                Collections.sort(songs, new Comparator() {
                    public int compareSongs(Song song1, Song song2) {
                        return song1.getComposer().toUpperCase().compareTo(song2.getComposer().toUpperCase());
                    }

                    public int compare(Object obj, Object obj2) {
                        return compareSongs((Song) obj, (Song) obj2);
                    }
                });
            } else if (sortKey.equals("composer_inverse")) {
                Collections.sort(songs, new Comparator() {
                    public int compareSongs(Song song1, Song song2) {
                        return song2.getComposer().toUpperCase().compareTo(song1.getComposer().toUpperCase());
                    }

                    public int compare(Object obj, Object obj2) {
                        return compareSongs((Song) obj, (Song) obj2);
                    }
                });
            } else if (sortKey.equals("album")) {
                Collections.sort(songs, new Comparator() {
                    public int compareSongs(Song song1, Song song2) {
                        return song1.getAlbum().toUpperCase().compareTo(song2.getAlbum().toUpperCase());
                    }

                    public int compare(Object obj, Object obj2) {
                        return compareSongs((Song) obj, (Song) obj2);
                    }
                });
            } else if (sortKey.equals("album_inverse")) {
                Collections.sort(songs, new Comparator() {
                    public int compareSongs(Song song1, Song song2) {
                        return song2.getAlbum().toUpperCase().compareTo(song1.getAlbum().toUpperCase());
                    }

                    public int compare(Object obj, Object obj2) {
                        return compareSongs((Song) obj, (Song) obj2);
                    }
                });
            } else if (sortKey.equals("genre")) {
                Collections.sort(songs, new Comparator() {
                    public int compareSongs(Song song1, Song song2) {
                        return song1.getGenre().toUpperCase().compareTo(song2.getGenre().toUpperCase());
                    }

                    public int compare(Object obj, Object obj2) {
                        return compareSongs((Song) obj, (Song) obj2);
                    }
                });
            } else if (sortKey.equals("genre_inverse")) {
                Collections.sort(songs, new Comparator() {
                    public int compareSongs(Song song1, Song song2) {
                        return song2.getGenre().toUpperCase().compareTo(song1.getGenre().toUpperCase());
                    }

                    public int compare(Object obj, Object obj2) {
                        return compareSongs((Song) obj, (Song) obj2);
                    }
                });
            } else if (sortKey.equals("date")) {
                // Dates compare by the difference of their getDateAdded values cast to int, oldest
                // first. date_inverse swaps the operands.
                Collections.sort(songs, new Comparator() {
                    public int compareSongs(Song song1, Song song2) {
                        return (int) (song1.getDateAdded() - song2.getDateAdded());
                    }

                    public int compare(Object obj, Object obj2) {
                        return compareSongs((Song) obj, (Song) obj2);
                    }
                });
            } else if (sortKey.equals("date_inverse")) {
                Collections.sort(songs, new Comparator() {
                    public int compareSongs(Song song1, Song song2) {
                        return (int) (song2.getDateAdded() - song1.getDateAdded());
                    }

                    public int compare(Object obj, Object obj2) {
                        return compareSongs((Song) obj, (Song) obj2);
                    }
                });
            } else if (sortKey.equals("track_number")) {
                // Track numbers and years compare by plain subtraction. For example, tracks 3 and
                // 7 give -4, so track 3 comes first.
                Collections.sort(songs, new Comparator() {
                    public int compareSongs(Song song1, Song song2) {
                        return song1.getTrackNumber() - song2.getTrackNumber();
                    }

                    public int compare(Object obj, Object obj2) {
                        return compareSongs((Song) obj, (Song) obj2);
                    }
                });
            } else if (sortKey.equals("track_number_inverse")) {
                Collections.sort(songs, new Comparator() {
                    public int compareSongs(Song song1, Song song2) {
                        return song2.getTrackNumber() - song1.getTrackNumber();
                    }

                    public int compare(Object obj, Object obj2) {
                        return compareSongs((Song) obj, (Song) obj2);
                    }
                });
            } else if (sortKey.equals("year")) {
                Collections.sort(songs, new Comparator() {
                    public int compareSongs(Song song1, Song song2) {
                        return song1.getYear() - song2.getYear();
                    }

                    public int compare(Object obj, Object obj2) {
                        return compareSongs((Song) obj, (Song) obj2);
                    }
                });
            } else if (sortKey.equals("year_inverse")) {
                Collections.sort(songs, new Comparator() {
                    public int compareSongs(Song song1, Song song2) {
                        return song2.getYear() - song1.getYear();
                    }

                    public int compare(Object obj, Object obj2) {
                        return compareSongs((Song) obj, (Song) obj2);
                    }
                });
            } else if (sortKey.equals("duration")) {
                // Durations compare by the difference of their getDuration values cast to int,
                // shortest first.
                Collections.sort(songs, new Comparator() {
                    public int compareSongs(Song song1, Song song2) {
                        return (int) (song1.getDuration() - song2.getDuration());
                    }

                    public int compare(Object obj, Object obj2) {
                        return compareSongs((Song) obj, (Song) obj2);
                    }
                });
            } else if (sortKey.equals("duration_inverse")) {
                Collections.sort(songs, new Comparator() {
                    public int compareSongs(Song song1, Song song2) {
                        return (int) (song2.getDuration() - song1.getDuration());
                    }

                    public int compare(Object obj, Object obj2) {
                        return compareSongs((Song) obj, (Song) obj2);
                    }
                });
            } else if (sortKey.equals("file_name")) {
                // File names are upper-cased like the other text keys, so names that differ only
                // in case compare equal and keep title order.
                Collections.sort(songs, new Comparator() {
                    public int compareSongs(Song song1, Song song2) {
                        return song1.getFileName().toUpperCase().compareTo(song2.getFileName().toUpperCase());
                    }

                    public int compare(Object obj, Object obj2) {
                        return compareSongs((Song) obj, (Song) obj2);
                    }
                });
            } else if (sortKey.equals("file_name_inverse")) {
                Collections.sort(songs, new Comparator() {
                    public int compareSongs(Song song1, Song song2) {
                        return song2.getFileName().toUpperCase().compareTo(song1.getFileName().toUpperCase());
                    }

                    public int compare(Object obj, Object obj2) {
                        return compareSongs((Song) obj, (Song) obj2);
                    }
                });
            }
        } catch (Exception e) {
        }
        try {
            // Rebuilt in the order just sorted, so trackIds lines up with songs index for index.
            this.trackIds = new long[this.songs.size()];
            for (int i = 0; i < this.songs.size(); i++) {
                this.trackIds[i] = ((Song) this.songs.get(i)).getId();
            }
        } catch (Exception e2) {
        }
        try {
            // The adapter takes its display flags from both services, so both must be bound. If
            // either is null, the catch leaves the previous adapters on the views.
            songsAdapter = new SongListAdapter(ActivityAllTracks.this,
                    songs,
                    mainService.getSongsListType(),
                    preferencesService.getSongsDisplaySettings(),
                    mainService.isReadEmbeddedAlbumArts(),
                    mainService.isJAudioTagger(),
                    mainService.isReadAlbumArtsFromFilePaths(),
                    mainService.isHighlightPlayingTrackInLists(),
                    mainService.isLoadAlbumArtsInLists(),
                    mainService.isExtraSpacingInListMenu(),
                    false);
            // With no songs, both views get the empty adapter, whose one-item list is shown in
            // place of song rows.
            emptyAdapter = new SearchEmptyListAdapter(ActivityAllTracks.this, new ArrayList<>(Collections.singleton("")));
            // Both views receive an adapter. SongsPagerAdapter later picks which of the two the
            // pager shows.
            listView.setAdapter(songs.size() > 0 ? songsAdapter : emptyAdapter);
            gridView.setAdapter(songs.size() > 0 ? songsAdapter : emptyAdapter);
        } catch (Exception e) {
        }

        try {
            // Re-applying the saved state after setAdapter puts the scroll position back onto the
            // new rows.
            listView.onRestoreInstanceState(listState);
            gridView.onRestoreInstanceState(gridState);
        } catch (Exception e) {
        }

        // getPageView chooses between gridView and listView only when a page is instantiated.
        // Setting a new pager adapter makes the pager instantiate its page again, so a change of
        // list type or song count takes effect.
        pagerAdapter = new SongsPagerAdapter(1, new String[]{getString(R.string.all_tracks)});
        viewPager.setAdapter(pagerAdapter);

    }

    /**
     * tmp1 is the first visible position and tmp2 the pixel top of that row, as written by
     * openMultiSelect. All the keys are removed right after reading, so a later resume with the
     * same intent does not scroll again. A value of -1 in tmp1, or no tmp2, means no restore. Player
     * state 4 shows the grid, which only takes a position.
     */
    public void restoreScrollPosition() {
        try {
            int extra1 = getIntent().getIntExtra("tmp1", -1);
            // A -1 default cannot tell a missing tmp2 from a real -1, and a row top of -1 is a
            // valid offset. That is why hasExtra is checked on its own line.
            int extra2 = getIntent().getIntExtra("tmp2", -1);
            boolean hasOffset = getIntent().hasExtra("tmp2");
            getIntent().getParcelableExtra("tmp5");

            getIntent().removeExtra("tmp1");
            getIntent().removeExtra("tmp2");
            getIntent().removeExtra("tmp5");
            getIntent().removeExtra("intent_extra");
            // Example: tmp1 of 12 and tmp2 of -30 put row 12 thirty pixels above the list's top
            // edge in list mode. In grid mode they only select item 12.
            if (extra1 != -1 && hasOffset) {
                if (mainService.getSongsListType() == 4) {
                    gridView.setSelection(extra1);
                } else {
                    listView.setSelectionFromTop(extra1, extra2);
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Sets the status and navigation bar colors from fixed color resources, and the window
     * background from backgroundDrawables. loadPreferences calls it on every resume.
     */
    public void applyWindowColors(Activity activity) {
        try {
            Window window = activity.getWindow();
            window.addFlags(Integer.MIN_VALUE);
            window.setStatusBarColor(activity.getResources().getColor(R.color.topStatusBarColorMax));
            window.setNavigationBarColor(activity.getResources().getColor(R.color.bottomNavColorMax));
            window.setBackgroundDrawableResource(backgroundDrawables[backgroundIndex]);
        } catch (Exception e) {
        }
    }

    /**
     * Shares the track by its MediaStore content URI, not its file path, through a system chooser.
     * The id becomes a URI the same way as in requestDeleteTrack.
     */
    public void shareTrack(long trackId) {
        try {
            Uri fileUri = ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, trackId);
            Intent filesintent = new Intent(Intent.ACTION_SEND);
            filesintent.setType("audio/*");
            filesintent.putExtra(Intent.EXTRA_STREAM, fileUri);
            startActivity(Intent.createChooser(filesintent, getResources().getString(R.string.share_track)));
        } catch (Exception e) {
        }
    }

    /**
     * Shows the Song's tags, the file size from the file system, and bit rate, sample rate and
     * channel count from MediaExtractor in one dialog.
     */
    public void showTrackDetails(long trackId) {
        try {
            Song song = mainService.findSongById(trackId);
            if (song == null) return;
            LinearLayout detailsLayout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.layout_dialog_details, null);
            TextView nameText = detailsLayout.findViewById(R.id.name);
            TextView albumText = detailsLayout.findViewById(R.id.album);
            TextView artistText = detailsLayout.findViewById(R.id.artist);
            TextView composerText = detailsLayout.findViewById(R.id.composer);
            TextView albumArtistText = detailsLayout.findViewById(R.id.album_artist);
            TextView genreText = detailsLayout.findViewById(R.id.genre);
            TextView yearText = detailsLayout.findViewById(R.id.year);
            TextView trackNumberText = detailsLayout.findViewById(R.id.track_number);
            TextView durationText = detailsLayout.findViewById(R.id.dur);
            TextView filePathText = detailsLayout.findViewById(R.id.file_path);
            TextView fileSizeText = detailsLayout.findViewById(R.id.size);
            TextView bitrateText = detailsLayout.findViewById(R.id.bitrate);
            TextView sampleRateText = detailsLayout.findViewById(R.id.sample_rate);
            TextView channelsCountText = detailsLayout.findViewById(R.id.channels_count);

            nameText.setText(song.getTitle());
            albumText.setText(song.getAlbum());
            artistText.setText(song.getArtistNames());
            composerText.setText(song.getComposer());
            albumArtistText.setText(song.getAlbumArtist());
            genreText.setText(song.getGenre());
            // A zero year, track number or duration is shown as the unknown string. For example,
            // year 0 shows unknown and year 1999 shows 1999.
            yearText.setText(String.format(Locale.getDefault(), "%s", song.getYear() != 0 ? Integer.toString(song.getYear()) : getString(R.string.unknown)));
            trackNumberText.setText(String.format(Locale.getDefault(), "%s", song.getTrackNumber() != 0 ? Integer.toString(song.getTrackNumber()) : getString(R.string.unknown)));
            durationText.setText(String.format(Locale.getDefault(), "%s", song.getDuration() != 0 ? song.getDurationText() : getString(R.string.unknown)));
            filePathText.setText(song.getFilePath());
            File file = new File(song.getFilePath());
            // File.length returns 0 for a missing file, so an absent file shows 0 MB instead of
            // failing. Example: 5,242,880 bytes divided by 1,048,576 gives 5.0 MB before
            // formatting.
            float sizeInBytes = (float) file.length();
            float sizeInMb = sizeInBytes / (1024 * 1024);
            fileSizeText.setText(String.format(Locale.getDefault(), getString(R.string.this_many_megabytes), sizeInMb));
            MediaExtractor extractor = new MediaExtractor();
            try {
                extractor.setDataSource(song.getFilePath());
                // Only the first track of the container is read. A missing key makes getInteger
                // throw, and then all three fields show unknown together.
                MediaFormat mediaFormat = extractor.getTrackFormat(0);
                int bitRate = mediaFormat.getInteger(MediaFormat.KEY_BIT_RATE);
                int sampleRate = mediaFormat.getInteger(MediaFormat.KEY_SAMPLE_RATE);
                int channels = mediaFormat.getInteger(MediaFormat.KEY_CHANNEL_COUNT);
                // Bit rate is divided by 1000 with integer division, so 320,000 gives 320 and
                // 128,999 gives 128.
                bitrateText.setText(String.format(Locale.getDefault(), getString(R.string.this_many_kbps), bitRate / 1000));
                sampleRateText.setText(String.format(Locale.getDefault(), getString(R.string.this_many_hertz), sampleRate));
                channelsCountText.setText(String.format(Locale.getDefault(), "%d", channels));
            } catch (Exception e) {
                bitrateText.setText(getString(R.string.unknown));
                sampleRateText.setText(getString(R.string.unknown));
                channelsCountText.setText(getString(R.string.unknown));
            } finally {
                // The finally block frees the extractor's native resources on the success path and
                // the failure path alike.
                extractor.release();
            }
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setView(detailsLayout);
            builder.show();
        } catch (Exception e) {
        }
    }

    /**
     * Shows a non-cancelable loading dialog and keeps it in loadingDialog. dismissLoadingDialog
     * closes it from onRepeatChanged.
     */
    public void showLoadingDialog() {
        try {
            LinearLayout loadingLayout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.layout_loading_media_files, null);
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setView(loadingLayout);
            builder.setCancelable(false);
            loadingDialog = builder.show();
        } catch (Exception e) {
        }
    }

    /**
     * Shows a countdown built from getSleepTimerRemaining() and refreshes it every 500 ms. The value is
     * divided by 1000 and shown as hours, minutes and seconds: 5,400,000 gives 5400, shown as
     * 01:30:00.
     */
    public void showSleepTimerActiveDialog() {
        try {
            LinearLayout linearLayout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.layout_sleep_timer_already_set_dialog, null);
            sleepTimerText = linearLayout.findViewById(R.id.sleep_timer_txt_2);
            // Here the field holds the remaining value divided by 1000, which the format below
            // treats as seconds.
            sleepTimerMinutes = (int) (mainService.getSleepTimerRemaining() / 1000);
            // Hours are not wrapped and print in at least two digits. Minutes and seconds are each
            // taken modulo 60.
            String message = String.format(Locale.getDefault(), "%02d:%02d:%02d",
                    TimeUnit.SECONDS.toHours(sleepTimerMinutes),
                    TimeUnit.SECONDS.toMinutes(sleepTimerMinutes) % TimeUnit.HOURS.toMinutes(1),
                    TimeUnit.SECONDS.toSeconds(sleepTimerMinutes) % TimeUnit.MINUTES.toSeconds(1));
            sleepTimerText.setText(message);
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setView(linearLayout);
            builder.setCancelable(false);
            builder.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    try {
                        // sleepTimerText is nulled before the timer is cancelled. A refresh
                        // already posted to the handler checks for null, so it skips its setText.
                        if (sleepTimerDialog != null) {
                            sleepTimerText = null;
                            sleepTimer.cancel();
                            sleepTimerDialog.cancel();
                        }
                    } catch (Exception e) {
                    }
                }
            });
            builder.setNegativeButton(getResources().getString(R.string.turn_off), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    try {
                        // Turning off passes 0 to startSleepTimer. This is the same value the
                        // setup dialog sends when its seek bar is left at zero.
                        mainService.startSleepTimer(0);
                        try {
                            mainService.showToast(getApplicationContext(), getString(R.string.sleep_timer_is_off), 0);
                        } catch (Exception e2) {
                        }
                        if (sleepTimerDialog != null) {
                            sleepTimerText = null;
                            sleepTimer.cancel();
                            sleepTimerDialog.cancel();
                        }
                    } catch (Exception e) {
                    }
                }
            });
            sleepTimerDialog = builder.show();


            sleepTimer = new Timer();
            sleepTimerHandler = new Handler();
            // Each tick recomputes the text from the service instead of counting down locally, so
            // the display follows the service's own timer. Example: 3,725,000 remaining gives
            // 3725, shown as 01:02:05.
            sleepTimerTask = new TimerTask() {
                @Override
                public void run() {
                    sleepTimerHandler.post(new Runnable() {
                        public void run() {
                            String message2;
                            try {
                                int seconds = (int) (mainService.getSleepTimerRemaining() / 1000);
                                message2 = String.format(Locale.getDefault(), "%02d:%02d:%02d",
                                        TimeUnit.SECONDS.toHours(seconds),
                                        TimeUnit.SECONDS.toMinutes(seconds) % TimeUnit.HOURS.toMinutes(1),
                                        TimeUnit.SECONDS.toSeconds(seconds) % TimeUnit.MINUTES.toSeconds(1));
                                if (sleepTimerText != null)
                                    sleepTimerText.setText(message2);
                            } catch (Exception e) {
                            }
                        }
                    });
                }
            };
            // The first refresh comes after 50 ms, then one every 500 ms, until OK, turn off or
            // onDestroy cancels sleepTimer.
            sleepTimer.schedule(sleepTimerTask, 50, 500);
        } catch (Exception e) {
        }
    }

    /**
     * Lets the user pick a sleep time in five-minute steps and passes it to startSleepTimer in
     * milliseconds, with zero meaning off.
     */
    public void showSleepTimerDialog() {
        try {
            LinearLayout linearLayout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.layout_sleep_timer_dialog, null);
            final TextView valueTxt = linearLayout.findViewById(R.id.value_txt);
            final SeekBar seekBar = linearLayout.findViewById(R.id.seek_bar);
            // Reset to 0 so that OK without moving the seek bar sends 0, whatever an earlier
            // dialog left in this shared field.
            sleepTimerMinutes = 0;
            valueTxt.setText(getString(R.string.off));
            // Each seek bar step stands for five minutes.
            seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    sleepTimerMinutes = seekBar.getProgress() * 5;
                    if (sleepTimerMinutes == 0) {
                        valueTxt.setText(getString(R.string.off));
                    } else {
                        valueTxt.setText(String.format(Locale.getDefault(), getString(R.string.this_many_minutes), sleepTimerMinutes));
                    }
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    // Repeats the onProgressChanged computation, so the value and label are final
                    // when the finger lifts.
                    sleepTimerMinutes = seekBar.getProgress() * 5;
                    if (sleepTimerMinutes == 0) {
                        valueTxt.setText(getString(R.string.off));
                    } else {
                        valueTxt.setText(String.format(Locale.getDefault(), getString(R.string.this_many_minutes), sleepTimerMinutes));
                    }
                }
            });
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setView(linearLayout);
            builder.setCancelable(false);
            builder.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    // Minutes are converted to milliseconds: 30 minutes gives 1,800,000.
                    mainService.startSleepTimer(sleepTimerMinutes * 60000L);
                    try {
                        // The toast names the chosen minutes, or says the timer is off when 0 was
                        // chosen.
                        mainService.showToast(getApplicationContext(), sleepTimerMinutes != 0 ? String.format(Locale.getDefault(), getString(R.string.music_will_stop_after_this_many_minutes), sleepTimerMinutes) : getString(R.string.sleep_timer_is_off), 0);
                    } catch (Exception e) {
                    }
                    dialog.cancel();
                }
            });
            builder.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    // Cancel leaves any running timer as it was.
                    dialog.cancel();
                }
            });
            builder.show();
        } catch (Exception e) {
        }
    }

    /**
     * Stores the key in the service only. The caller must then run loadSongs to re-sort what is on
     * screen.
     */
    public void setSortOrder(String str) {
        try {
            mainService.setSortSongs(str);
        } catch (Exception e) {
        }
    }

    /**
     * REORDER_TO_FRONT brings an existing ActivityPlayer forward instead of stacking a new one.
     * The other screens opened from here use the same flag.
     */
    public void openPlayer() {
        try {
            Intent intent = new Intent(getApplicationContext(), ActivityPlayer.class);
            try {
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            } catch (Exception e) {
            }
            startActivity(intent);
        } catch (Exception e) {
        }
    }

    /**
     * Polls the service every 100 ms, after a first delay of 100 ms, and posts each result to the
     * main thread, where the preview icon and seek bar are updated.
     */
    public void startPreviewUpdates() {

        try {

            previewTimer = new Timer();
            previewHandler = new Handler();
            previewTask = new TimerTask() {

                public void run() {
                    previewHandler.post(new Runnable() {
                        public void run() {
                            try {
                                previewPlayPause.setImageResource(mainService.isPlaying() ?
                                        (R.drawable.pause_1) : (R.drawable.play_1));
                                // The percent goes straight into the bar. Passing false for the
                                // animate flag makes the bar jump, and because fromUser is false
                                // the listener does not seek.
                                previewSeekBar.setProgress(mainService.getPlaybackPercent(), false);
                            } catch (Exception e) {
                            }

                        }

                    });

                }

            };

            previewTimer.schedule(previewTask, 100, 100);

        } catch (Exception e) {
        }

    }
    /**
     * Adds by playlist name, which is the tag set on each row by showPlaylistChooser.
     */
    public void addTrackToPlaylist(long trackId, String playlistName) {
        try {
            mainService.addToPlaylist(playlistName, trackId);
        } catch (Exception e) {
        }
    }

    /**
     * Appends to the queue through enqueueLast, while enqueueNext inserts through addToQueueNext.
     */
    public void addToQueue(long trackId) {
        try {
            mainService.enqueueLast(trackId);
        } catch (Exception e) {
        }
    }

    /**
     * playlistIndex is the menu item id set in openPlaylistChooserWholeList, which is the index in
     * getSortedPlaylists(). The playlist is looked up again by that index, so the order must not
     * change between showing the menu and the click. The ids are collected in display order.
     */
    public void addListToPlaylist(int playlistIndex) {
        try {
            // Ids are collected at click time from the current songs, so a reload since the menu
            // opened is reflected.
            ArrayList songsIdsList = new ArrayList();
            for (int i = 0; i < songs.size(); i++) {
                songsIdsList.add(((Song) songs.get(i)).getId());
            }
            mainService.addSongsToPlaylist(((Playlist2) mainService.getSortedPlaylists().get(playlistIndex)).getName(), songsIdsList);
        } catch (Exception e) {
        }
    }

    /**
     * Re-reads the appearance settings on each resume and reapplies the window colors. It
     * recreates the activity when any setting differs from its last* value.
     */
    public void loadPreferences() {
        try {
            theme = settings.getInt("theme", 0);
            lightThemeColor = settings.getInt("theme_color_light", 0);
            darkThemeColor = settings.getInt("theme_color_dark", 0);
            language = settings.getString("language", "system");
            appFont = settings.getInt("app_font", 0);
            textSize = settings.getInt("app_text_size", defaultTextSize);
            dayStartTime = settings.getFloat("day_start_time", 8f);
            dayEndTime = settings.getFloat("day_end_time", 20f);
            amoled = settings.getBoolean("use_amoled_in_day_night_mode", false);
            // applyWindowColors runs before the change check, so the colors are applied even when
            // no recreate follows.
            applyWindowColors(this);
            // Recreate the activity when any appearance setting has changed.
            if (lastTheme != theme || lastLightThemeColor != lightThemeColor || lastAppFont != appFont
                    || !lastLanguage.equals(language) || lastDarkThemeColor != darkThemeColor
                    || lastDayStartTime != dayStartTime || lastTextSize != textSize
                    || lastDayEndTime != dayEndTime || lastAmoled != amoled) {
                // The last* values are updated before recreate, so the stored state matches the
                // new settings. The recreated instance reads them again in onCreate.
                lastTheme = theme;
                lastLightThemeColor = lightThemeColor;
                lastDarkThemeColor = darkThemeColor;
                lastDayStartTime = dayStartTime;
                lastDayEndTime = dayEndTime;
                lastAmoled = amoled;
                lastAppFont = appFont;
                lastLanguage = language;
                lastTextSize = textSize;
                recreate();
            }
        } catch (Exception e) {
        }
    }

    /**
     * Closes the most recent loading dialog. When none was shown, the null check makes the call do
     * nothing.
     */
    public void dismissLoadingDialog() {
        try {
            if (loadingDialog != null) {
                loadingDialog.cancel();
            }
        } catch (Exception e) {
        }
    }

    /**
     * Stops preview polling. The preview Cancel button and onDestroy call it; when no timer was
     * ever created, the call throws and the exception is swallowed.
     */
    public void cancelPreviewTimer() {
        try {
            previewTimer.cancel();
        } catch (Exception e) {
        }
    }

    /**
     * The track reaches ActivityEditTags3 through setTracksToEdit, not through an extra, so the
     * queue is set before the activity starts. The intent carries only the command "change_cover".
     */
    public void changeCover(long trackId) {
        try {

            ArrayList trackIds = new ArrayList();
            trackIds.add(trackId);

            if (trackIds.size() > 0) {

                mainService.setTracksToEdit(trackIds);
                Intent editTagsIntent = new Intent(ActivityAllTracks.this, ActivityEditTags3.class);
                editTagsIntent.putExtra("edit_tags_command", "change_cover");
                try {
                    editTagsIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                } catch (Exception e) {
                }
                startActivity(editTagsIntent);
            } else {
                mainService.showToast(ActivityAllTracks.this.getApplicationContext(), getResources().getString(R.string.empty_list), 0);
            }

        } catch (Exception e) {
        }
    }

    public void backButtonClicked(View v) {
        finish();
    }

    /**
     * A tap on the bottom bar, an upward swipe and a short tap on lowBottomBar all reach
     * openPlayer through this method.
     */
    public void bottomClicked(View v) {
        openPlayer();
    }

    /**
     * Stores the list type in the service. showViewAsDialog then calls loadSongs, so the pager
     * picks the matching view.
     */
    public void setListType(int listType) {
        try {
            mainService.setSongsListType(listType);
        } catch (Exception e) {
        }
    }

    public void createPlaylistAndAddWholeList(View v) {
        try {
            // Ids are copied in display order when the dialog opens. That snapshot, not the list
            // at OK time, goes to createPlaylistWithSongs.
            final ArrayList list = new ArrayList();
            for (int i = 0; i < songs.size(); i++) {
                list.add(((Song) songs.get(i)).getId());
            }
            LinearLayout m = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.layout_dialog_create_playlist, null);
            EditText nameEditText = (EditText) m.findViewById(R.id.edit_text);
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setView(m);
            builder.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    // Names are trimmed. A blank name shows empty_name and creates nothing, and
                    // the dialog closes in both cases.
                    String namePlaylist = nameEditText.getText().toString().trim();
                    if (!namePlaylist.isEmpty()) {
                        mainService.createPlaylistWithSongs(list, namePlaylist);
                    } else {
                        try {
                            mainService.showToast(getApplicationContext(), getString(R.string.empty_name), 0);
                        } catch (Exception e) {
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
        } catch (Exception e) {
        }
    }

    /**
     * Creates an empty playlist with the trimmed name. Blank names follow the same rule as the
     * other create dialogs.
     */
    public void createPlaylistButtonClicked(View v) {
        try {
            LinearLayout l = (LinearLayout) LayoutInflater.from(ActivityAllTracks.this).inflate(R.layout.layout_dialog_create_playlist, null);
            final EditText e = (EditText) l.findViewById(R.id.edit_text);
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setView(l);
            builder.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    String s = e.getText().toString().trim();
                    if (!s.isEmpty()) {
                        mainService.createPlaylist(s);
                    } else {
                        try {
                            mainService.showToast(getApplicationContext(), getString(R.string.empty_name), 0);
                        } catch (Exception e) {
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
        } catch (Exception e) {
        }
    }

    /**
     * A MainService callback received through PlaylistListener that closes this screen. Nothing is
     * saved first.
     */
    @Override
    public void onShuffleChanged(boolean isShuffleEnabled) {
        finish();
    }

    /**
     * Entry point for both song menus. The result of the system confirmation comes back through
     * onActivityResult.
     */
    public void deleteTrack(long trackId) {
        try {
            requestDeleteTrack(trackId);
        } catch (Exception e) {
        }
    }

    public void editTags(long trackId) {
        try {
            openEditTags(trackId);
        } catch (Exception e) {
        }
    }

    public void eqButtonClicked(View v) {
        try {
            startActivity(new Intent(getApplicationContext(), ActivityEqualizer.class));
        } catch (Exception e) {
        }
    }

    /**
     * Asks the service to close the app only while it is bound. Otherwise the tap does nothing.
     */
    public void exitButtonClicked(View v) {
        try {
            if (serviceBound) {
                mainService.closeApp();
            }
        } catch (Exception e) {
        }
    }

    /**
     * The same dialog as createPlaylistAndAddWholeList, but with a one-id list. The New playlist
     * row of showPlaylistChooser uses it.
     */
    public void createPlaylistWithTrack(long trackId) {
        try {
            final ArrayList list = new ArrayList();
            list.add(trackId);

            LinearLayout linearLayout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.layout_dialog_create_playlist, null);
            EditText nameEditText = (EditText) linearLayout.findViewById(R.id.edit_text);
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setView(linearLayout);
            builder.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    String namePlaylist = nameEditText.getText().toString().trim();
                    if (!namePlaylist.isEmpty()) {
                        mainService.createPlaylistWithSongs(list, namePlaylist);
                    } else {
                        try {
                            mainService.showToast(getApplicationContext(), getString(R.string.empty_name), 0);
                        } catch (Exception e) {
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
        } catch (Exception e) {
        }
    }

    public void favoritesListButtonClicked(View v) {
        try {
            startActivity(new Intent(getApplicationContext(), ActivityFavoriteSongs.class));
        } catch (Exception e) {
        }
    }

    /**
     * Passes the id as sent_song_id, while changeCover hands its track to the service instead of
     * the intent.
     */
    public void openEditTags(long trackId) {
        try {

            Intent editTagsIntent = new Intent(ActivityAllTracks.this, ActivityEditTags.class);
            editTagsIntent.putExtra("sent_song_id", trackId);
            try {
                editTagsIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            } catch (Exception e) {
            }
            startActivity(editTagsIntent);

        } catch (Exception e) {
        }
    }

    /**
     * Returns the text before the last slash, so /music/rock/a.mp3 gives /music/rock. With no
     * slash, lastIndexOf returns -1, substring throws, and the empty string is returned; a null
     * path ends the same way.
     */
    public String parentFolder(String filePath) {
        try {
            return filePath.substring(0, filePath.lastIndexOf("/"));
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * An id the service cannot find throws a NullPointerException, and nothing opens.
     */
    public void openAlbumArtistSongs(long trackId) {
        try {
            String albumArtistName = mainService.findSongById(trackId).getAlbumArtist();
            Intent intent = new Intent(getApplicationContext(), ActivityAlbumArtistSongs.class);
            intent.putExtra("album_artist_name", albumArtistName);
            try {
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            } catch (Exception e) {
            }
            startActivity(intent);
        } catch (Exception e) {
        }
    }

    /**
     * The order matters: songs and adapters are rebuilt first, the scroll position is restored
     * onto those adapters, and then the loading dialog closes.
     */
    @Override
    public void onRepeatChanged(boolean isRepeatEnabled) {
        loadSongs();
        restoreScrollPosition();
        dismissLoadingDialog();
    }

    /**
     * When the id is not found, the NullPointerException is caught and nothing opens; the other
     * open*Songs methods behave the same way. The artist is the first entry of
     * getArtistList(false), and an empty list also ends here. album_id is filled from
     * getAlbumId().
     */
    public void openAlbumSongs(long trackId) {
        try {
            String albumName = mainService.findSongById(trackId).getAlbum();
            String artistName = (String) mainService.findSongById(trackId).getArtistList(false).get(0);
            // findSongById runs three times. Each lookup must find the song, or the catch ends the
            // method before startActivity.
            long albumId = mainService.findSongById(trackId).getAlbumId();
            Intent intent = new Intent(getApplicationContext(), ActivityAlbumSongs.class);
            intent.putExtra("album_name", albumName);
            intent.putExtra("artist_name", artistName);
            intent.putExtra("album_id", albumId);
            try {
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            } catch (Exception e) {
            }
            startActivity(intent);
        } catch (Exception e) {
        }
    }

    /**
     * Re-reads every visibility flag from the service through updateViewVisibility.
     */
    @Override
    public void onLoopChanged(boolean isLoopingEnabled) {
        updateViewVisibility();
    }

    /**
     * Passes isSplitArtists() to getArtistList, where openAlbumSongs passes false.
     */
    public void openArtistSongs(long trackId) {
        try {
            String artistName = (String) mainService.findSongById(trackId).getArtistList(mainService.isSplitArtists()).get(0);
            Intent intent = new Intent(getApplicationContext(), ActivityArtistSongs.class);
            intent.putExtra("artist_name", artistName);
            try {
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            } catch (Exception e) {
            }
            startActivity(intent);
        } catch (Exception e) {
        }
    }

    /**
     * Passes the composer text as the only extra.
     */
    public void openComposerSongs(long trackId) {
        try {
            String composerName = mainService.findSongById(trackId).getComposer();
            Intent intent = new Intent(getApplicationContext(), ActivityComposerSongs.class);
            intent.putExtra("composer_name", composerName);
            try {
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            } catch (Exception e) {
            }
            startActivity(intent);
        } catch (Exception e) {
        }
    }

    public void listOptionsButtonClicked(View v) {
        try {
            // Acts only on a non-empty list and only on pager page 0. loadSongs always builds a
            // one-page pager, so with songs present the settings screen opens.
            if (songs.size() != 0) {
                if (viewPager.getCurrentItem() == 0) {
                    openListSettings();
                }
            } else {
                try {
                    mainService.showToast(getApplicationContext(), getString(R.string.empty_list), 0);
                } catch (Exception e) {
                }
            }
        } catch (Exception e2) {
        }
    }

    public void lyricsButtonClicked(View v) {
        try {
            startActivity(new Intent(getApplicationContext(), ActivityLyricsOnline.class));
        } catch (Exception e) {
        }
    }

    /**
     * The folder is the parent of the song's file path, from parentFolder. A path without a slash
     * sends the empty string.
     */
    public void openFolderSongs(long trackId) {
        try {
            String folderPath = parentFolder(mainService.findSongById(trackId).getFilePath());
            Intent intent = new Intent(getApplicationContext(), ActivityFolderSongs.class);
            intent.putExtra("folder_path", folderPath);
            try {
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            } catch (Exception e) {
            }
            startActivity(intent);
        } catch (Exception e) {
        }
    }

    /**
     * Shows the main menu as a dialog. Each row runs its action and then closes the dialog through
     * mainMenuDialog.
     */
    public void menuButtonClicked(View v){

        try {
            LinearLayout l = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.layout_dialog_menu_main, null);
            LinearLayout sort = l.findViewById(R.id.sort);
            LinearLayout viewAs = l.findViewById(R.id.view_as);
            LinearLayout listOptions = l.findViewById(R.id.list_options);
            LinearLayout refresh = l.findViewById(R.id.refresh);
            LinearLayout equalizer = l.findViewById(R.id.equalizer);
            LinearLayout search = l.findViewById(R.id.search);
            LinearLayout queue = l.findViewById(R.id.queue);
            LinearLayout settings = l.findViewById(R.id.settings);
            LinearLayout quit = l.findViewById(R.id.quit);

            // The listeners read mainMenuDialog at click time. By then builder.show below has
            // stored it, so assigning the field last works.
            sort.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    sortButtonClicked(null);
                    mainMenuDialog.cancel();
                }
            });

            viewAs.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    viewAsButtonClicked(null);
                    mainMenuDialog.cancel();
                }
            });

            listOptions.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listOptionsButtonClicked(null);
                    mainMenuDialog.cancel();
                }
            });

            refresh.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    refreshButtonClicked(null);
                    mainMenuDialog.cancel();
                }
            });

            equalizer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    eqButtonClicked(null);
                    mainMenuDialog.cancel();
                }
            });

            search.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    searchButtonClicked(null);
                    mainMenuDialog.cancel();
                }
            });

            queue.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    queueButtonClicked(null);
                    mainMenuDialog.cancel();
                }
            });

            settings.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    settingsButtonClicked(null);
                    mainMenuDialog.cancel();
                }
            });

            quit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    exitButtonClicked(null);
                    mainMenuDialog.cancel();
                }
            });

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setView(l);
            mainMenuDialog = builder.show();
        } catch (Exception e) {
        }
    }

    /**
     * Popup form of the main menu. Unlike the dialog form, it also offers the sleep timer.
     */
    public void menuButtonPopupClicked(View v) {
        try {
            final PopupMenu menu = new PopupMenu(ActivityAllTracks.this, v);
            getMenuInflater().inflate(R.menu.menu_main, menu.getMenu());
            menu.show();
            // The listener is attached after show, but clicks can only arrive later, so none is
            // lost.
            menu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem menuItem) {
                    try {
                        if (menuItem.getItemId() == (R.id.sort)) {
                            sortButtonClicked(null);
                        } else if (menuItem.getItemId() == (R.id.view_as)) {
                            viewAsButtonClicked(null);
                        } else if (menuItem.getItemId() == (R.id.list_options)) {
                            listOptionsButtonClicked(null);
                        } else if (menuItem.getItemId() == (R.id.refresh)) {
                            refreshButtonClicked(null);
                        } else if (menuItem.getItemId() == (R.id.search)) {
                            searchButtonClicked(null);
                        } else if (menuItem.getItemId() == (R.id.sleep_timer)) {
                            sleepTimerButtonClicked(null);
                        } else if (menuItem.getItemId() == (R.id.queue)) {
                            queueButtonClicked(null);
                        } else if (menuItem.getItemId() == (R.id.equalizer)) {
                            eqButtonClicked(null);
                        } else if (menuItem.getItemId() == (R.id.settings)) {
                            settingsButtonClicked(null);
                        } else if (menuItem.getItemId() == (R.id.exit)) {
                            exitButtonClicked(null);
                        }
                    } catch (Exception e) {
                    }
                    // Returning true marks every click as handled, including ids that match no
                    // branch.
                    return true;
                }

            });
        } catch (Exception e){
        }
    }

    /**
     * Does nothing. The sort dialogs in this class call loadSongs themselves after setSortOrder.
     */
    @Override
    public void onSortChanged(String sortKey) {

    }

    /**
     * genre_id is filled from the song's getGenreId().
     */
    public void openGenreSongs(long trackId) {
        try {
            String genreName = mainService.findSongById(trackId).getGenre();
            long genreId = mainService.findSongById(trackId).getGenreId();
            Intent intent = new Intent(getApplicationContext(), ActivityGenreSongs.class);
            intent.putExtra("genre_id", genreId);
            intent.putExtra("genre_name", genreName);
            try {
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            } catch (Exception e) {
            }
            startActivity(intent);
        } catch (Exception e) {
        }
    }

    /**
     * Skips forward in the service's queue. The bar text follows on the next progress tick that
     * sees a new id.
     */
    public void nextButtonClicked(View v) {
        try {
            mainService.playNext();
        } catch (Exception e) {
        }
    }

    /**
     * Year 0 is sent as it is; no unknown substitution happens here.
     */
    public void openYearSongs(long trackId) {
        try {
            int year = mainService.findSongById(trackId).getYear();
            Intent intent = new Intent(getApplicationContext(), ActivityYearSongs.class);
            intent.putExtra("year", year);
            try {
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            } catch (Exception e) {
            }
            startActivity(intent);
        } catch (Exception e) {
        }
    }

    /**
     * Handles the result of the system delete confirmation started in requestDeleteTrack. Only
     * RESULT_OK removes the ids from the service's library. A refusal leaves pendingDeleteIds
     * until the next request replaces it.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try {
            if (requestCode == DELETE_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
                mainService.removeTracks(pendingDeleteIds);
                pendingDeleteIds.clear();
                mainService.showToast(getApplicationContext(), getString(R.string.deleted_successfully), 0);
            } else if (requestCode == DELETE_AND_FINISH_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
                // This branch removes the ids and closes the screen. The toast still appears,
                // because it goes through the service with the application context.
                mainService.removeTracks(pendingDeleteIds);
                pendingDeleteIds.clear();
                finish();
                mainService.showToast(getApplicationContext(), getString(R.string.deleted_successfully), 0);
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Reads the appearance settings and records them in the last* fields, builds the views and
     * listeners, and starts the progress timer. Binding to the services waits for onResume.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            settings = getApplicationContext().getSharedPreferences("my_settings", MODE_PRIVATE);
            language = settings.getString("language", "system");
            appFont = settings.getInt("app_font", 0);
            textSize = settings.getInt("app_text_size", defaultTextSize);
            theme = settings.getInt("theme", 0);
            lightThemeColor = settings.getInt("theme_color_light", 0);
            darkThemeColor = settings.getInt("theme_color_dark", 0);
            dayStartTime = settings.getFloat("day_start_time", 8f);
            dayEndTime = settings.getFloat("day_end_time", 20f);
            amoled = settings.getBoolean("use_amoled_in_day_night_mode", false);

            // The copies made here are what loadPreferences compares against on every resume.
            lastAppFont = appFont;
            lastTextSize = textSize;
            lastLanguage = language;
            lastTheme = theme;
            lastLightThemeColor = lightThemeColor;
            lastDarkThemeColor = darkThemeColor;
            lastDayStartTime = dayStartTime;
            lastDayEndTime = dayEndTime;
            lastAmoled = amoled;

            // These calls run before super.onCreate and setContentView, so whatever they change on
            // this activity is in place before the layout is inflated.
            backgroundIndex = MediaUtils.applyAutoTheme(this,
                    theme,
                    dayStartTime,
                    dayEndTime,
                    lightThemeColor,
                    darkThemeColor,
                    amoled);

            MediaUtils.setAppLocale(this, language);
            MediaUtils.applyFontStyle(this, appFont);
            MediaUtils.applyTextSizeStyle(this, textSize);

        } catch (Exception e) {
        }

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_all_tracks);

        rootLayout = findViewById(R.id.root);
        headerLayout = findViewById(R.id.header);
        bottomLayout = findViewById(R.id.bottom);
        lowBottomBar = findViewById(R.id.low_bottom);
        simpleSeekBar = findViewById(R.id.simple_seek_bar);

        inflater = LayoutInflater.from(this);
        // Both views are inflated without a parent, so neither is part of the layout.
        // SongsPagerAdapter adds the chosen one to the pager and removes it again in destroyItem.
        listView = (ListView) inflater.inflate(R.layout.listview, null);
        gridView = (GridView) inflater.inflate(R.layout.gridview_small, null);
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        albumArt = (ImageView) findViewById(R.id.album_art);
        songNameText = (TextView) findViewById(R.id.song_name);
        artistNameText = (TextView) findViewById(R.id.artist_name);
        headerText = (TextView) findViewById(R.id.header_txt);
        playPauseButton = (ImageView) findViewById(R.id.play_pause);
        settingsButton = findViewById(R.id.settings_button);
        // The submenu shows only when isSettingsButtonLongClickable() is true. The listener returns true either
        // way, so a long press never also fires the button's click.
        settingsButton.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                try {
                    if (mainService.isSettingsButtonLongClickable()) {

                        final PopupMenu menu = new PopupMenu(ActivityAllTracks.this, v);
                        getMenuInflater().inflate(R.menu.menu_sub_settings, menu.getMenu());
                        menu.show();
                        menu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                            @Override
                            public boolean onMenuItemClick(MenuItem menuItem) {
                                try {
                                    // Each item opens one settings screen directly. Ids that match
                                    // no branch do nothing.
                                    if (menuItem.getItemId() == (R.id.general_ui)) {
                                        settingsGeneralUIButtonClicked(null);
                                    } else if (menuItem.getItemId() == (R.id.themes)) {
                                        settingsThemesButtonClicked(null);
                                    } else if (menuItem.getItemId() == (R.id.tabs_and_lists)) {
                                        settingsTabsAndListsButtonClicked(null);
                                    } else if (menuItem.getItemId() == (R.id.playback_tab)) {
                                        settingsPlaybackTabButtonClicked(null);
                                    } else if (menuItem.getItemId() == (R.id.library_and_database)) {
                                        settingsLibraryAndDatabaseButtonClicked(null);
                                    } else if (menuItem.getItemId() == (R.id.audio_and_playback)) {
                                        settingsAudioAndPlaybackButtonClicked(null);
                                    } else if (menuItem.getItemId() == (R.id.bluetooth_and_headphones)) {
                                        settingsBluetoothAndHeadphonesButtonClicked(null);
                                    } else if (menuItem.getItemId() == (R.id.tags)) {
                                        settingsTagsButtonClicked(null);
                                    } else if (menuItem.getItemId() == (R.id.album_arts)) {
                                        settingsAlbumArtsButtonClicked(null);
                                    } else if (menuItem.getItemId() == (R.id.artist_images)) {
                                        settingsArtistImagesButtonClicked(null);
                                    } else if (menuItem.getItemId() == (R.id.lyrics)) {
                                        settingsLyricsButtonClicked(null);
                                    } else if (menuItem.getItemId() == (R.id.miscellaneous)) {
                                        settingsMiscellaneousButtonClicked(null);
                                    }

                                } catch (Exception e) {
                                }
                                return true;
                            }
                        });
                    }
                } catch (Exception e) {
                }
                return true;
            }
        });

        // The value-change callback is empty. A drag is applied only when the finger lifts, in
        // onStopTrackingTouch.
        simpleSeekBar.addOnChangeListener(new Slider.OnChangeListener() {
            @Override
            public void onValueChange(Slider slider, float v, boolean b) {

            }
        });


        simpleSeekBar.addOnSliderTouchListener(new Slider.OnSliderTouchListener() {
            @Override
            public void onStartTrackingTouch(Slider slider) {
                // Setting seeking stops the progress tick from overwriting the thumb during the
                // drag.
                seeking = true;
            }

            @Override
            public void onStopTrackingTouch(Slider slider) {

                seeking = false;

                // Reverses the tick's scaling, where the slider value is thousandths of the
                // duration. Example: a value of 250 with a duration of 240,000 gives 0.25 ×
                // 240,000 = 60,000, which is passed to seek.
                mainService.seek((int) (slider.getValue() / 1000 * mainService.getTrackDuration()));

            }
        });

        lowBottomBar.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The gesture is classified by its dominant axis when the finger lifts. A move
                // over 100 px is a swipe, under 60 px is a tap, and 60 to 100 px does nothing. For
                // example, dx 80 with dy 10 is ignored, and dx 30 with dy 10 is a tap.
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN: {
                        touchDownX = event.getX();
                        touchDownY = event.getY();
                    }
                    break;
                    case MotionEvent.ACTION_UP: {
                        touchUpX = event.getX();
                        touchUpY = event.getY();
                        if (Math.abs(touchUpX - touchDownX) > Math.abs(touchUpY - touchDownY)) {
                            if (touchUpX - touchDownX > 100) {
                                onSwipeRight();
                            } else if (touchUpX - touchDownX < -100) {
                                onSwipeLeft();
                            } else if (Math.abs(touchUpX - touchDownX) < 60) {
                                bottomClicked(null);
                            }
                        } else if (Math.abs(touchUpY - touchDownY) > Math.abs(touchUpX - touchDownX)) {
                            if (touchUpY - touchDownY > 100) {
                                onSwipeDown();
                            } else if (touchUpY - touchDownY < -100) {
                                onSwipeUp();
                            } else if (Math.abs(touchUpY - touchDownY) < 60) {
                                bottomClicked(null);
                            }
                        } else if (Math.abs(touchUpY - touchDownY) == Math.abs(touchUpX - touchDownX)) {
                            bottomClicked(null);
                        }
                    }
                    break;
                }

                // Returning false leaves the event unconsumed by this listener, so the view's own
                // touch handling still runs.
                return false;
            }
        });

        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view,
                                           int position, long id) {
                // Skipped when songs is empty, since the rows then come from the empty adapter.
                // Returning true consumes the long press, so no click follows it.
                if (songs.size() > 0) {
                    openMultiSelect(((SongViewHolder) view.getTag()).songId);
                }
                return true;
            }
        });

        gridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view,
                                           int position, long id) {
                if (songs.size() > 0) {
                    openMultiSelect(((SongViewHolder) view.getTag()).songId);
                }
                return true;
            }
        });

        progressTimer = new Timer();
        progressHandler = new Handler();
        progressTask = new TimerTask() {
            @Override
            public void run() {
                progressHandler.post(new Runnable() {
                    public void run() {

                        try {
                            // playing follows mainService.isPlaybackActive(). The icon is swapped
                            // only when that value flips, not on every tick.
                            if (playing != mainService.isPlaybackActive()) {
                                playing = mainService.isPlaybackActive();
                                if (playing) {
                                    playPauseButton.setImageResource(R.drawable.pause_1);
                                } else {
                                    playPauseButton.setImageResource(R.drawable.play_1);
                                }
                            }
                        } catch (Exception e) {
                        }

                        try {
                            if (!seeking) {
                                // The position is scaled to thousandths of the track duration, so
                                // 60,000 of 240,000 gives 250. A zero duration throws
                                // ArithmeticException, which is caught here, and the slider stays
                                // as it was.
                                long v = mainService.getPosition() * 1000L / mainService.getTrackDuration();
                                simpleSeekBar.setValue(v);
                            }
                        } catch (Exception e) {
                        }

                        try {
                            // Title, artist and art refresh only when the id changes, not every
                            // 200 ms. notifyDataSetChanged then redraws the rows against the new
                            // currentTrackId, the value isCurrentTrack compares with.
                            if (currentTrackId != mainService.getCurrentTrackId()) {
                                currentTrackId = mainService.getCurrentTrackId();
                                songNameText.setText(mainService.getCurrentTrackTitle());
                                artistNameText.setText(mainService.getArtistName());
                                albumArt.setImageBitmap(mainService.getAlbumArtBitmap(getApplicationContext()));
                                songsAdapter.notifyDataSetChanged();
                            }
                        } catch (Exception e) {
                        }

                    }
                });
            }
        };

        // The first tick comes after 100 ms, then one every 200 ms for the life of the activity,
        // until onDestroy cancels the timer.
        progressTimer.schedule(progressTask, 100, 200);

    }

    /**
     * The listener is removed before unbinding so no callback reaches a destroyed activity. The
     * main connection is unbound only when serviceBound is true; the preferences connection is
     * always released. Cancelling progressTimer stops the
     * ticks that keep posting to the views.
     */
    @Override
    public void onDestroy() {
        try {
            if (serviceBound) {
                // The preload player is released here too, in case a preview dialog was still open
                // when the activity was destroyed.
                mainService.releasePreloadPlayer();
                mainService.removeListener(ActivityAllTracks.this);
                unbindService(mainServiceConnection);
                serviceBound = false;
            }
        } catch (Exception e) {
        }
        try {
            unbindService(preferencesConnection);
            preferencesServiceBound = false;
        } catch (Exception e) {
        }
        try {
            progressTimer.cancel();
        } catch (Exception e) {
        }
        cancelPreviewTimer();
        try {
            // The text reference is cleared before the cancel, in the same order as the sleep
            // timer dialog's buttons.
            sleepTimerText = null;
            sleepTimer.cancel();
        } catch (Exception e) {
        }
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // setIntent makes getIntent return the new intent, so restoreScrollPosition in the
        // following onResume reads the new tmp1 and tmp2.
        try {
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
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    /**
     * Binding runs as a chain. This binds PreferencesService, whose connection starts and binds
     * MainService, whose connection loads the songs. The chain makes sure preferencesService is
     * set before loadSongs calls getSongsDisplaySettings(). The check reads serviceBound of the main
     * service, so each resume retries the chain until MainService has connected.
     */
    @Override
    public void onResume() {
        try {
            if (!serviceBound) {
                preferencesServiceIntent = new Intent(this, PreferencesService.class);
                startForegroundService(preferencesServiceIntent);
                bindService(preferencesServiceIntent, preferencesConnection, BIND_AUTO_CREATE);
            }
        } catch (Exception e) {
        }
        // Runs on every resume, even before the services are bound, since it needs only
        // SharedPreferences.
        loadPreferences();
        // With the services already bound, no new load happens, so only the scroll extras, such as
        // those delivered through onNewIntent, are applied.
        if (serviceBound) {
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
     * Playlist items get the playlist's index in getSortedPlaylists() as their item id and index +
     * 1 as their order. For example, the third playlist gets id 2 and order 3. Any click other
     * than make_playlist passes that id to addListToPlaylist.
     */
    public void openPlaylistChooserWholeList(View v){
        try {
            if (songs.size() != 0) {
                final PopupMenu menu = new PopupMenu(this, v);
                getMenuInflater().inflate(R.menu.menu_add_to_playlist, menu.getMenu());
                try {
                    // A failure while reading playlists is swallowed, so the menu still opens with
                    // just its inflated items.
                    for (int i = 0; i < mainService.getSortedPlaylists().size(); i++) {
                        menu.getMenu().add(1, i, i + 1, ((Playlist2) mainService.getSortedPlaylists().get(i)).getName());
                    }
                } catch (Exception e) {
                }
                menu.show();
                menu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem menuItem) {
                        try {
                            if (menuItem.getItemId() == (R.id.make_playlist)) {
                                createPlaylistAndAddWholeList(null);
                            } else {
                                addListToPlaylist(menuItem.getItemId());
                            }
                        } catch (Exception e) {
                        }
                        return true;
                    }
                });
            } else {
                try {
                    mainService.showToast(getApplicationContext(), getString(R.string.empty_list), 0);
                } catch (Exception e) {
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Dialog form of the per-song menu. The song id comes from the SongViewHolder tag of the
     * clicked view, and each row runs one action and then closes songMenuDialog.
     */
    public void openSongMenu(View v) {
        try {
            final long songId = ((SongViewHolder) v.getTag()).songId;

            LinearLayout menu = (LinearLayout) LayoutInflater.from(ActivityAllTracks.this).inflate(R.layout.layout_dialog_menu_song, null);
            LinearLayout play = menu.findViewById(R.id.play);
            LinearLayout preview = menu.findViewById(R.id.preview);
            LinearLayout enqueueNext = menu.findViewById(R.id.enqueue_next);
            LinearLayout enqueueLast = menu.findViewById(R.id.enqueue_last);
            LinearLayout addToPlaylist = menu.findViewById(R.id.add_to_playlist);
            LinearLayout details = menu.findViewById(R.id.details);
            LinearLayout editTags = menu.findViewById(R.id.tags);
            LinearLayout changeCover = menu.findViewById(R.id.album_art);
            LinearLayout share = menu.findViewById(R.id.share);
            LinearLayout delete = menu.findViewById(R.id.delete);
            LinearLayout goToArtist = menu.findViewById(R.id.go_to_artist);
            LinearLayout goToAlbum = menu.findViewById(R.id.go_to_album);
            LinearLayout goToFolder = menu.findViewById(R.id.go_to_folder);
            LinearLayout goToYear = menu.findViewById(R.id.go_to_year);
            LinearLayout goToAlbumArtist = menu.findViewById(R.id.go_to_album_artist);
            LinearLayout goToComposer = menu.findViewById(R.id.go_to_composer);
            LinearLayout goToGenre = menu.findViewById(R.id.go_to_genre);


            play.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Each action runs before this dialog is cancelled, so an action that opens
                    // its own dialog shows it while this one is still up.
                    playTrack(songId);
                    songMenuDialog.cancel();
                }
            });

            preview.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showPreviewDialog(songId);
                    songMenuDialog.cancel();
                }
            });

            enqueueNext.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    enqueueNext(songId);
                    songMenuDialog.cancel();
                }
            });

            enqueueLast.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    addToQueue(songId);
                    songMenuDialog.cancel();
                }
            });

            addToPlaylist.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showPlaylistChooser(songId, v);
                    songMenuDialog.cancel();
                }
            });

            details.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showTrackDetails(songId);
                    songMenuDialog.cancel();
                }
            });

            editTags.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    editTags(songId);
                    songMenuDialog.cancel();
                }
            });

            changeCover.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    changeCover(songId);
                    songMenuDialog.cancel();
                }
            });

            share.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    shareTrack(songId);
                    songMenuDialog.cancel();
                }
            });

            delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    deleteTrack(songId);
                    songMenuDialog.cancel();
                }
            });

            goToArtist.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    openArtistSongs(songId);
                    songMenuDialog.cancel();
                }
            });

            goToAlbum.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    openAlbumSongs(songId);
                    songMenuDialog.cancel();
                }
            });

            goToFolder.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    openFolderSongs(songId);
                    songMenuDialog.cancel();
                }
            });

            goToYear.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    openYearSongs(songId);
                    songMenuDialog.cancel();
                }
            });

            goToAlbumArtist.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    openAlbumArtistSongs(songId);
                    songMenuDialog.cancel();
                }
            });

            goToComposer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    openComposerSongs(songId);
                    songMenuDialog.cancel();
                }
            });

            goToGenre.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    openGenreSongs(songId);
                    songMenuDialog.cancel();
                }
            });

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setView(menu);
            songMenuDialog = builder.show();

        } catch (Exception e) {
        }
    }

    /**
     * Popup form of the same actions as openSongMenu, keyed by menu item id. v is the clicked
     * row's view, whose tag carries the song id.
     */
    public void openSongPopupMenu(View v) {
        try {
            final PopupMenu menu = new PopupMenu(ActivityAllTracks.this, v);

            getMenuInflater().inflate(R.menu.menu_song, menu.getMenu());
            menu.show();

            // The id is read after show but before any click can arrive. If the tag is not a
            // SongViewHolder, the cast throws and no listener is attached.
            final long songId = ((SongViewHolder) v.getTag()).songId;

            menu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {

                @Override
                public boolean onMenuItemClick(MenuItem menuItem) {

                    try {

                        if (menuItem.getItemId() == (R.id.play)) {
                            playTrack(songId);
                        } else if (menuItem.getItemId() == (R.id.preview)) {
                            showPreviewDialog(songId);
                        } else if (menuItem.getItemId() == (R.id.play_next)) {
                            enqueueNext(songId);
                        } else if (menuItem.getItemId() == (R.id.add_to_queue)) {
                            addToQueue(songId);
                        } else if (menuItem.getItemId() == (R.id.add_to_playlist)) {
                            showPlaylistChooser(songId, v);
                        } else if (menuItem.getItemId() == (R.id.share)) {
                            shareTrack(songId);
                        } else if (menuItem.getItemId() == (R.id.details)) {
                            showTrackDetails(songId);
                        } else if (menuItem.getItemId() == (R.id.delete)) {
                            deleteTrack(songId);
                        } else if (menuItem.getItemId() == (R.id.tags)) {
                            editTags(songId);
                        } else if (menuItem.getItemId() == (R.id.album_art)) {
                            changeCover(songId);
                        } else if (menuItem.getItemId() == (R.id.go_to_artist)) {
                            openArtistSongs(songId);
                        } else if (menuItem.getItemId() == (R.id.go_to_album)) {
                            openAlbumSongs(songId);
                        } else if (menuItem.getItemId() == (R.id.go_to_composer)) {
                            openComposerSongs(songId);
                        } else if (menuItem.getItemId() == (R.id.go_to_album_artist)) {
                            openAlbumArtistSongs(songId);
                        } else if (menuItem.getItemId() == (R.id.go_to_year)) {
                            openYearSongs(songId);
                        } else if (menuItem.getItemId() == (R.id.go_to_genre)) {
                            openGenreSongs(songId);
                        } else if (menuItem.getItemId() == (R.id.go_to_folder)) {
                            openFolderSongs(songId);
                        }

                    } catch (Exception e) {
                    }
                    return true;
                }

            });

        } catch (Exception e) {

        }
    }

    /**
     * Compares with the id last seen by the progress tick, so it can lag the service by up to one
     * 200 ms tick.
     */
    public boolean isCurrentTrack(long songId) {
        return songId == currentTrackId;
    }

    public void playAllButtonClicked(View v) {
        playAllTracks();
    }

    /**
     * playing holds the value from the last progress tick, so a tap within about 200 ms of a
     * change acts on the earlier state. When it is true, pauseOrStopPlayback() is called; otherwise
     * resumePlayback() is.
     */
    public void playPauseButtonClicked(View v) {
        try {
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

    public void onSwipeDown() {

    }

    public void queueButtonClicked(View v) {
        try {
            startActivity(new Intent(getApplicationContext(), ActivityPlayingQueue.class));
        } catch (Exception e) {
        }
    }

    public void onSwipeLeft() {

    }

    /**
     * Starts a library reload and shows the loading dialog. onRepeatChanged is what closes that
     * dialog, after reloading the list.
     */
    public void refreshButtonClicked(View v){
        try {
            mainService.reloadLibrary();
            showLoadingDialog();
        } catch (Exception e) {
        }
    }

    public void onSwipeRight() {

    }

    /**
     * REORDER_TO_FRONT returns to an existing search screen with its state instead of opening a
     * new one.
     */
    public void searchButtonClicked(View v){
        try {
            Intent intent = new Intent(getApplicationContext(), ActivitySearch.class);

            try {
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            } catch (Exception e) {
            }
            startActivity(intent);
        } catch (Exception e) {
        }
    }

    public void settingsAlbumArtsButtonClicked(View v){
        try {
            startActivity(new Intent(getApplicationContext(), ActivitySettingsAlbumArts.class));
        } catch (Exception e) {
        }
    }

    public void settingsArtistImagesButtonClicked(View v){
        try {
            startActivity(new Intent(getApplicationContext(), ActivitySettingsArtistImages.class));
        } catch (Exception e) {
        }
    }

    public void settingsAudioAndPlaybackButtonClicked(View v){
        try {
            startActivity(new Intent(getApplicationContext(), ActivitySettingsAudioAndPlayback.class));
        } catch (Exception e) {
        }
    }

    public void settingsBluetoothAndHeadphonesButtonClicked(View v){
        try {
            startActivity(new Intent(getApplicationContext(), ActivitySettingsBluetoothAndHeadphones.class));
        } catch (Exception e) {
        }
    }

    public void settingsButtonClicked(View v){
        try {
            Intent intent = new Intent(getApplicationContext(), ActivitySettings.class);
            try {
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            } catch (Exception e) {
            }
            startActivity(intent);
        } catch (Exception e) {
        }
    }

    public void settingsGeneralUIButtonClicked(View v){
        try {
            startActivity(new Intent(getApplicationContext(), ActivitySettingsInterfaceGeneral.class));
        } catch (Exception e) {
        }
    }

    public void settingsLibraryAndDatabaseButtonClicked(View v){
        try {
            startActivity(new Intent(getApplicationContext(), ActivitySettingsLibraryAndDatabase.class));
        } catch (Exception e) {
        }
    }

    public void settingsLyricsButtonClicked(View v){
        try {
            startActivity(new Intent(getApplicationContext(), ActivitySettingsLyrics.class));
        } catch (Exception e) {
        }
    }

    public void settingsMiscellaneousButtonClicked(View v){
        try {
            startActivity(new Intent(getApplicationContext(), ActivitySettingsMiscellaneous.class));
        } catch (Exception e) {
        }
    }

    public void settingsPlaybackTabButtonClicked(View v){
        try {
            startActivity(new Intent(getApplicationContext(), ActivitySettingsInterfacePlaybackTab.class));
        } catch (Exception e) {
        }
    }

    public void settingsTabsAndListsButtonClicked(View v){
        try {
            startActivity(new Intent(getApplicationContext(), ActivitySettingsInterfaceTabsAndLists.class));
        } catch (Exception e) {
        }
    }

    public void settingsTagsButtonClicked(View v){
        try {
            startActivity(new Intent(getApplicationContext(), ActivitySettingsTags.class));
        } catch (Exception e) {
        }
    }

    public void settingsThemesButtonClicked(View v){
        try {
            startActivity(new Intent(getApplicationContext(), ActivitySettingsInterfaceThemes.class));
        } catch (Exception e) {
        }
    }

    /**
     * Picks one song at random. If it is already the current track it is resumed rather than
     * restarted, and only when isPlaybackActive() is false. The source is then set to the
     * displayed order and the play state to 3.
     */
    public void shuffleButtonClicked(View v){
        try {
            if (songs.size() != 0) {

                Random rnd = new Random();
                // nextInt(size) picks an index from 0 to size - 1 with equal chance; with 10
                // songs, any of rows 0 to 9.
                long id2 = ((Song) songs.get(rnd.nextInt(songs.size()))).getId();
                if (mainService.getCurrentTrackId() == id2) {
                    if (!mainService.isPlaybackActive())
                        mainService.resumePlayback();
                } else {
                    mainService.playTrackNow(id2);
                }

                mainService.setPlaylistSource(trackIds, "", getString(R.string.all_tracks), false, false);
                // Mode 3 is set after the source. playAllTracks checks this same value together
                // with isCancelShuffleOnPlayAll.
                mainService.setRepeatMode(3);
                mainService.showToast(getApplicationContext(), getString(R.string.shuffling_this_list), 0);
            } else {
                try {
                    mainService.showToast(getApplicationContext(), getString(R.string.empty_list), 0);
                } catch (Exception e) {
                }
            }
        } catch (Exception e2) {
        }
    }

    /**
     * A non-zero getSleepTimerRemaining() opens the running-timer dialog; zero opens the setup dialog.
     */
    public void sleepTimerButtonClicked(View v) {
        try {
            if (mainService.getSleepTimerRemaining() != 0) {
                showSleepTimerActiveDialog();
            } else {
                showSleepTimerDialog();
            }
        } catch (Exception e) {
        }
    }

    /**
     * Tapping the current track resumes it instead of restarting it; any other track starts at
     * once. The source is always reset to the displayed order, so the queue then follows this
     * list. The player screen opens only when isOpenPlayerScreenOnSongClick() is true.
     */
    public void songClicked(View v) {
        try {
            if (mainService.getCurrentTrackId() == ((SongViewHolder) v.getTag()).songId) {
                if (!mainService.isPlaybackActive())
                    mainService.resumePlayback();
            } else {
                mainService.playTrackNow(((SongViewHolder) v.getTag()).songId);
            }

            mainService.setPlaylistSource(trackIds, "", getString(R.string.all_tracks), false, false);

            if (mainService.isOpenPlayerScreenOnSongClick()) {
                openPlayer();
            }

        } catch (Exception e) {
        }
    }

    /**
     * Tapping a row's image opens the album screen with the same extras as openAlbumSongs, built
     * from the song id in the row's tag.
     */
    public void songsListImageClicked(View v){
        try {
            final long songId = ((SongViewHolder) v.getTag()).songId;

            String albumName = mainService.findSongById(songId).getAlbum();
            String artistName = (String) mainService.findSongById(songId).getArtistList(false).get(0);
            long albumId = mainService.findSongById(songId).getAlbumId();
            Intent intent = new Intent(getApplicationContext(), ActivityAlbumSongs.class);
            intent.putExtra("album_name", albumName);
            intent.putExtra("artist_name", artistName);
            intent.putExtra("album_id", albumId);
            try {
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            } catch (Exception e) {
            }
            startActivity(intent);

        } catch (Exception e) {
        }
    }

    /**
     * Same gating as listOptionsButtonClicked: a non-empty list on page 0 opens showSortDialog,
     * and an empty list shows empty_list.
     */
    public void sortButtonClicked(View v) {
        try {
            if (songs.size() != 0) {
                if (viewPager.getCurrentItem() == 0) {
                    showSortDialog();
                }
            } else {
                try {
                    mainService.showToast(getApplicationContext(), getString(R.string.empty_list), 0);
                } catch (Exception e) {
                }
            }
        } catch (Exception e2) {
        }
    }

    /**
     * An upward swipe on lowBottomBar opens the player, the same as a tap.
     */
    public void onSwipeUp() {
        try {
            bottomClicked(null);
        } catch (Exception e) {
        }
    }

    /**
     * Opens the same themes screen as settingsThemesButtonClicked.
     */
    public void themesButtonClicked(View v){
        try {
            startActivity(new Intent(getApplicationContext(), ActivitySettingsInterfaceThemes.class));
        } catch (Exception e) {
        }
    }

    /**
     * Player states 1 to 4 check the radio button at child index 0, 2, 4 or 6; any other state
     * leaves nothing checked. The chosen type goes to setSongsListType, then loadSongs rebuilds the
     * adapters and the pager.
     */
    public void showViewAsDialog() {
        try {
            LinearLayout m = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.chooser_songs_list_type, null);
            final RadioGroup group = m.findViewById(R.id.chooser);
            int selected = mainService.getSongsListType();
            if (selected == 1) {
                RadioButton v = (RadioButton) group.getChildAt(0);
                v.setChecked(true);
            } else if (selected == 2) {
                RadioButton v = (RadioButton) group.getChildAt(2);
                v.setChecked(true);
            } else if (selected == 3) {
                RadioButton v = (RadioButton) group.getChildAt(4);
                v.setChecked(true);
            } else if (selected == 4) {
                RadioButton v = (RadioButton) group.getChildAt(6);
                v.setChecked(true);
            }
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setView(m);
            builder.setCancelable(false);
            builder.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    // With no button checked, getCheckedRadioButtonId returns -1, no branch
                    // matches, and loadSongs rebuilds with the old type.
                    int type = group.getCheckedRadioButtonId();

                    if (type == R.id.list_type_1) {
                        setListType(1);
                    } else if (type == R.id.list_type_2) {
                        setListType(2);
                    } else if (type == R.id.list_type_3) {
                        setListType(3);
                    } else if (type == R.id.list_type_4) {
                        setListType(4);
                    }

                    dialog.cancel();

                    loadSongs();
                }
            });
            builder.show();
        } catch (Exception e) {
        }
    }

    /**
     * Opens ActivityMultiSelect with the long-pressed id in tmp3, all_songs in intent_extra, and
     * the current scroll state in tmp1, tmp2 and tmp5. restoreScrollPosition reads keys with the
     * same names from this activity's intent.
     */
    public void openMultiSelect(long trackId) {
        try {
            int extra1;
            int extra2;
            Parcelable extra3;

            if (mainService.getSongsListType() == 4) {
                extra1 = gridView.getFirstVisiblePosition();
                // getChildAt(0) is the first visible child. Its top is negative when that row is
                // partly scrolled off, for example -30. With no children the call throws, and
                // nothing opens.
                extra2 = gridView.getChildAt(0).getTop();
                extra3 = gridView.onSaveInstanceState();
            } else {
                extra1 = listView.getFirstVisiblePosition();
                extra2 = listView.getChildAt(0).getTop();
                extra3 = listView.onSaveInstanceState();
            }

            Intent intent = new Intent(getApplicationContext(), ActivityMultiSelect.class);
            try {
                intent.putExtra("tmp1", extra1);
                intent.putExtra("tmp2", extra2);
                intent.putExtra("tmp5", extra3);

                intent.putExtra("tmp3", trackId);

                intent.putExtra("intent_extra", "all_songs");
            } catch (Exception e) {
            }
            try {
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            } catch (Exception e) {
            }
            startActivity(intent);

        } catch (Exception e) {
        }
    }

    /**
     * Same gating as sortButtonClicked, but it opens showViewAsDialog.
     */
    public void viewAsButtonClicked(View v){
        try {
            if (songs.size() != 0) {
                if (viewPager.getCurrentItem() == 0) {
                    showViewAsDialog();
                }
            } else {
                try {
                    mainService.showToast(getApplicationContext(), getString(R.string.empty_list), 0);
                } catch (Exception e) {
                }
            }
        } catch (Exception e2) {
        }
    }

    /**
     * Lists every playlist from getSortedPlaylists() as a text row followed by a divider, plus a
     * New playlist row. A tap adds the track by name and closes playlistDialog.
     */
    public void showPlaylistChooser(long trackId, View v) {
        try {

            LayoutInflater inflater = LayoutInflater.from(this);
            LinearLayout linearLayout = (LinearLayout) inflater.inflate(R.layout.layout_dialog_menu_playlists_list, null);
            LinearLayout newPlaylistTextView = linearLayout.findViewById(R.id.new_playlist);
            ViewGroup viewGroup = linearLayout.findViewById(R.id.items_container);

            newPlaylistTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    createPlaylistWithTrack(trackId);
                    playlistDialog.cancel();
                }
            });

            for (int i = 0; i < mainService.getSortedPlaylists().size(); i++) {
                // Inflated with linearLayout as parent and attachToRoot false, so the rows get
                // layout params from it but are added to items_container below.
                TextView itemTextView = (TextView) inflater.inflate(R.layout.layout_playlist_item_text, linearLayout, false);
                LinearLayout itemDivider = (LinearLayout) inflater.inflate(R.layout.layout_playlist_item_divider, linearLayout, false);

                itemTextView.setText(((Playlist2) mainService.getSortedPlaylists().get(i)).getName());
                // The name is stored as the tag, so the click listener can tell which playlist was
                // tapped without capturing the loop index.
                itemTextView.setTag(((Playlist2) mainService.getSortedPlaylists().get(i)).getName());
                itemTextView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        addTrackToPlaylist(trackId, (String) view.getTag());
                        playlistDialog.cancel();
                    }
                });

                viewGroup.addView(itemTextView);
                viewGroup.addView(itemDivider);

            }

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setView(linearLayout);
            playlistDialog = builder.show();

        } catch (Exception e) {
        }
    }

    public void openListSettings() {
        try {
            Intent intent = new Intent(getApplicationContext(), ActivitySettingsListsSongs.class);
            try {
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            } catch (Exception e) {
            }
            startActivity(intent);
        } catch (Exception e) {
        }
    }

    public void showSortDialog() {
        try {
            LinearLayout m = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.chooser_sort_songs, null);
            final RadioGroup group = m.findViewById(R.id.chooser);

            // Both directions of a key check the same radio button, at an even child index. The
            // dialog therefore shows the field, and the two buttons choose the direction.
            String selected = mainService.getSortSongKey();
            if (selected.equals("name") || selected.equals("name_inverse")) {
                RadioButton v = (RadioButton) group.getChildAt(0);
                v.setChecked(true);
            } else if (selected.equals("artist") || selected.equals("artist_inverse")) {
                RadioButton v = (RadioButton) group.getChildAt(2);
                v.setChecked(true);
            } else if (selected.equals("album_artist") || selected.equals("album_artist_inverse")) {
                RadioButton v = (RadioButton) group.getChildAt(4);
                v.setChecked(true);
            } else if (selected.equals("composer") || selected.equals("composer_inverse")) {
                RadioButton v = (RadioButton) group.getChildAt(6);
                v.setChecked(true);
            } else if (selected.equals("album") || selected.equals("album_inverse")) {
                RadioButton v = (RadioButton) group.getChildAt(8);
                v.setChecked(true);
            } else if (selected.equals("genre") || selected.equals("genre_inverse")) {
                RadioButton v = (RadioButton) group.getChildAt(10);
                v.setChecked(true);
            } else if (selected.equals("date") || selected.equals("date_inverse")) {
                RadioButton v = (RadioButton) group.getChildAt(12);
                v.setChecked(true);
            } else if (selected.equals("track_number") || selected.equals("track_number_inverse")) {
                RadioButton v = (RadioButton) group.getChildAt(14);
                v.setChecked(true);
            } else if (selected.equals("year") || selected.equals("year_inverse")) {
                RadioButton v = (RadioButton) group.getChildAt(16);
                v.setChecked(true);
            } else if (selected.equals("duration") || selected.equals("duration_inverse")) {
                RadioButton v = (RadioButton) group.getChildAt(18);
                v.setChecked(true);
            } else if (selected.equals("file_name") || selected.equals("file_name_inverse")) {
                RadioButton v = (RadioButton) group.getChildAt(20);
                v.setChecked(true);
            }
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setView(m);
            builder.setCancelable(false);
            // Ascending stores the bare key and Descending stores its _inverse twin. For example,
            // genre with Descending gives genre_inverse, which loadSongs sorts by title and then
            // by reversed genre.
            builder.setPositiveButton(getResources().getString(R.string.ascending), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    int playlistNameFormat = group.getCheckedRadioButtonId();

                    if (playlistNameFormat == R.id.name) {
                        setSortOrder("name");
                    } else if (playlistNameFormat == R.id.artist) {
                        setSortOrder("artist");
                    } else if (playlistNameFormat == R.id.album_artist) {
                        setSortOrder("album_artist");
                    } else if (playlistNameFormat == R.id.composer) {
                        setSortOrder("composer");
                    } else if (playlistNameFormat == R.id.album) {
                        setSortOrder("album");
                    } else if (playlistNameFormat == R.id.genre) {
                        setSortOrder("genre");
                    } else if (playlistNameFormat == R.id.date) {
                        setSortOrder("date");
                    } else if (playlistNameFormat == R.id.track_number) {
                        setSortOrder("track_number");
                    } else if (playlistNameFormat == R.id.year) {
                        setSortOrder("year");
                    } else if (playlistNameFormat == R.id.duration) {
                        setSortOrder("duration");
                    } else if (playlistNameFormat == R.id.file_name) {
                        setSortOrder("file_name");
                    }

                    dialog.cancel();

                    // loadSongs reads the key back through getSortSongKey, so it must run after
                    // setSortOrder.
                    loadSongs();
                }
            });
            builder.setNegativeButton(getResources().getString(R.string.descending), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    int playlistNameFormat = group.getCheckedRadioButtonId();

                    if (playlistNameFormat == R.id.name) {
                        setSortOrder("name_inverse");
                    } else if (playlistNameFormat == R.id.artist) {
                        setSortOrder("artist_inverse");
                    } else if (playlistNameFormat == R.id.album_artist) {
                        setSortOrder("album_artist_inverse");
                    } else if (playlistNameFormat == R.id.composer) {
                        setSortOrder("composer_inverse");
                    } else if (playlistNameFormat == R.id.album) {
                        setSortOrder("album_inverse");
                    } else if (playlistNameFormat == R.id.genre) {
                        setSortOrder("genre_inverse");
                    } else if (playlistNameFormat == R.id.date) {
                        setSortOrder("date_inverse");
                    } else if (playlistNameFormat == R.id.track_number) {
                        setSortOrder("track_number_inverse");
                    } else if (playlistNameFormat == R.id.year) {
                        setSortOrder("year_inverse");
                    } else if (playlistNameFormat == R.id.duration) {
                        setSortOrder("duration_inverse");
                    } else if (playlistNameFormat == R.id.file_name) {
                        setSortOrder("file_name_inverse");
                    }

                    dialog.cancel();

                    loadSongs();
                }
            });
            builder.show();
        } catch (Exception e) {
        }
    }

    /**
     * A one-page adapter whose only page is listView or gridView itself. Those views outlive any
     * one adapter, so destroyItem detaches them from the pager rather than dropping them.
     */
    public class SongsPagerAdapter extends PagerAdapter {

        int pageCount;
        String[] titles;

        public SongsPagerAdapter(int pages, String[] mTitles) {
            pageCount = pages;
            titles = mTitles;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The view is added at index 0 and returned as its own key, which isViewFromObject
            // checks by identity.
            View v = getPageView(position);
            ((ViewPager) container).addView(v, 0);
            return v;
        }

        @Override
        public void destroyItem(ViewGroup arg0, int arg1, Object arg2) {
            ((ViewPager) arg0).removeView((View) arg2);
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == ((View) arg1);
        }

        @Override
        public int getCount() {
            return pageCount;
        }

        public View getPageView(int position) {
            if (position == 0) {
                // The grid is shown only for list type 4 with songs present. An empty list always
                // uses listView, which then holds the empty adapter.
                return mainService.getSongsListType() == 4 && songs.size() > 0 ? gridView : listView;
            } else {
                return null;
            }
        }

    }

    /**
     * Shared by the Play action of both song menus. It resumes the current track when idle, starts
     * any other track, and then sets the displayed order as the source. Unlike songClicked, it
     * never opens the player screen.
     */
    public void playTrack(long songId) {
        try {
            if (mainService.getCurrentTrackId() == songId) {
                if (!mainService.isPlaybackActive())
                    mainService.resumePlayback();
            } else {
                mainService.playTrackNow(songId);
            }
            mainService.setPlaylistSource(trackIds, "", getString(R.string.all_tracks), false, false);
        } catch (Exception e) {
        }
    }

}
