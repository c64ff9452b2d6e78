/*
 * Shows the tracks of one album in a single-page ViewPager that holds either a ListView or a
 * GridView, and turns taps, menus and dialogs into calls on MainService. Startup is chained:
 * onResume binds PreferencesService, whose connection starts and binds MainService, whose
 * connection reads the album extras and builds the list with reloadSongs. A 200 ms position timer
 * keeps the play/pause icon, slider and now-playing bar in step with the service, and
 * PlaylistListener callbacks reload the list, refresh the bars or close the screen. Theme,
 * language, font and text size are applied before inflation and rechecked on each onResume, which
 * recreates the activity on change.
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
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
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
import androidx.viewpager.widget.ViewPager;
import androidx.viewpager.widget.PagerAdapter;

import com.google.android.material.slider.Slider;

import app.model.Playlist2;
import app.model.PlaylistListener;
import app.model.Song;
import app.model.SongViewHolder;

import power.amp.musicplayer.pi.audioplayer.R;

import app.ui.AlbumSongAdapter;
import app.ui.BaseActivity;
import app.ui.MediaUtils;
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
 * Registers itself as a PlaylistListener on MainService once bound, so sort, shuffle, loop and
 * repeat callbacks reach it. It is removed again in onDestroy before unbinding. Most handlers
 * below wrap their service calls in try/catch, so a tap made before binding finishes, when
 * mainService is still null, is silently ignored instead of crashing.
 */
public class ActivityAlbumSongs extends BaseActivity implements PlaylistListener {
    /**
     * Null until mainServiceConnection connects. Nearly every click handler dereferences it inside
     * a try block, so it doubles as a readiness check: any action taken before binding throws and
     * is swallowed.
     */
    MainService mainService;
    /**
     * Set when MainService connects and cleared on disconnect and in onDestroy. onResume reads it
     * to decide whether to start the bind chain again and whether to restore the list position,
     * and exitButtonClicked only calls closeApp while it is true.
     */
    boolean isServiceBound = false;
    Intent serviceIntent;
    PreferencesService preferencesService;
    /**
     * First takes the boolean returned by bindService in onResume, then is set true again on
     * connect. onDestroy unbinds preferencesServiceConnection only when it is true.
     */
    boolean isPreferencesBound = false;
    Intent preferencesIntent;
    /**
     * artistName and albumName are read from the launch intent when MainService connects. Together
     * they are the key passed to findTracks; albumName also labels the playlist source and fills
     * the header text.
     */
    String artistName;
    String albumName;
    /**
     * Defaults to -1 when the album_id extra is missing. In this class it is only forwarded to the
     * multi-select screen.
     */
    long albumId;
    TextView headerText;
    TextView songNameText;
    TextView artistNameText;
    ImageView albumArtView;
    /**
     * Raw list of Song objects for the album, rebuilt by each reloadSongs. It stays null until the
     * first reload, so size() calls made earlier throw and are caught, meaning the action is
     * dropped.
     */
    ArrayList songs;
    /**
     * Holds the ids of songs in the same order. It is passed as the playlist source when a row is
     * played or shuffled, so the queue follows the order shown on screen.
     */
    long[] songIds;
    ListView songListView;
    GridView songGridView;
    /**
     * One adapter instance is set on both the list and the grid. The position timer calls
     * notifyDataSetChanged on it whenever the current track id changes, so row highlighting can
     * follow playback.
     */
    AlbumSongAdapter songAdapter;
    /**
     * Holds a single empty string, so an empty album shows one placeholder row instead of a blank
     * view.
     */
    SearchEmptyListAdapter emptyAdapter;
    AlertDialog playlistDialog;
    LayoutInflater layoutInflater;
    SharedPreferences preferences;
    boolean isPlaying = false;
    /**
     * Cached copy of the service's current track id. Starting at -2 means the first timer tick
     * that reads any different id fills the now-playing bar; isCurrentSong compares against this
     * cache.
     */
    long currentSongId = -2;
    AlertDialog loadingDialog;
    AlertDialog menuDialog;
    AlertDialog songMenuDialog;
    /**
     * Minutes chosen on the sleep slider (progress times 5). showSleepTimerAlreadySetDialog also
     * writes the remaining seconds into it before formatting them.
     */
    int sleepTimerMinutes = 0;
    /**
     * positionTimer, positionHandler and positionTimerTask drive the 200 ms refresh set up at the
     * end of onCreate; the task runs on the timer thread and posts its work to positionHandler.
     */
    Timer positionTimer;
    Handler positionHandler;
    TimerTask positionTimerTask;
    /**
     * These three exist only while the already-set sleep dialog is open, refreshing its countdown
     * every 500 ms; they are cancelled from that dialog's buttons and again in onDestroy.
     */
    Timer sleepTimer;
    Handler sleepHandler;
    TimerTask sleepTimerTask;
    /**
     * Nulled when the already-set dialog closes, so a tick that was already posted stops writing
     * into a view that is gone.
     */
    TextView sleepTimerText = null;
    AlertDialog sleepTimerDialog;
    /**
     * Preview widgets are kept as fields because the preview timer task, created separately in
     * startPreviewTimer, updates them from outside showSongPreview.
     */
    ImageView previewPlayPauseButton;
    SeekBar previewSeekBar;
    Timer previewTimer;
    Handler previewHandler;
    TimerTask previewTimerTask;
    LinearLayout bottomLayout;
    LinearLayout lowBottomLayout;
    ImageView playPauseButton;
    ImageView settingsButton;
    /**
     * The pager always has one page; its adapter is rebuilt on each reload so the page view is
     * swapped between list and grid.
     */
    ViewPager viewPager;
    AlbumSongsPagerAdapter pagerAdapter;
    LinearLayout rootLayout;
    LinearLayout headerLayout;
    /**
     * Slider whose value runs in per-mille of the track duration: the timer writes position times
     * 1000 over duration, and the touch-stop listener maps the value back to milliseconds.
     */
    HorizontalSeekBar simpleSeekBar;
    /**
     * Each display setting below has a read value and an applied value. The applied copy records
     * what the current layout was built with, and applySettings recreates the activity when any
     * pair differs.
     */
    String language;
    String appliedLanguage;
    int theme = 0;
    int appliedTheme = 0;
    int appFont;
    int appliedFont;
    int textSize;
    int appliedTextSize;
    int lightThemeColor = 0;
    int appliedLightThemeColor = 0;
    int darkThemeColor = 0;
    int appliedDarkThemeColor = 0;
    float dayStartTime;
    float appliedDayStartTime;
    float dayEndTime;
    float appliedDayEndTime;
    boolean amoledInDayNight;
    boolean appliedAmoledInDayNight;
    /**
     * Index into backgroundImages returned by applyAutoTheme. applyWindowStyle indexes the array
     * with it directly, so a value outside 0 to 2 throws inside its try block and the window
     * background stays unchanged.
     */
    int themeStyle = 0;
    /**
     * Scroll states saved at the start of reloadSongs, before new adapters are set, and restored
     * right after, so re-sorting or changing the view type keeps the scroll position.
     */
    Parcelable songListState = null;
    Parcelable songGridState = null;
    /**
     * True while the user drags the slider; the timer then skips writing the slider value so the
     * thumb does not jump back under the finger.
     */
    boolean isSeeking = false;
    /**
     * Touch coordinates of the last down and up events on the bottom bar, compared in the touch
     * listener to tell taps from swipes.
     */
    float touchDownX = 0;
    float touchUpX = 0;
    float touchDownY = 0;
    float touchUpY = 0;
    /**
     * Default for app_text_size when nothing has been stored yet, used both in onCreate and in
     * applySettings so the two readings agree.
     */
    final int textSizeMax = 100;
    /**
     * Ids waiting for the system delete confirmation. Replaced by each requestDelete and handed to
     * removeTracks when the result comes back as RESULT_OK.
     */
    ArrayList pendingDeleteIds;
    /**
     * Window backgrounds chosen by themeStyle; order matters because themeStyle is used as a plain
     * array index.
     */
    int[] backgroundImages = {
            R.drawable.z_bk_1,
            R.drawable.z_bk_2,
            R.drawable.z_bk_3,
    };

    /**
     * Second link of the bind chain. When it connects the activity registers as a listener, reads
     * which album to show, applies the header and bottom-bar flags and then either waits for
     * loading to finish or builds the list at once.
     */
    ServiceConnection mainServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            try {
                // The cast works only for the in-process binder type that MainService returns;
                // listener registration happens here so callbacks start only after the service
                // reference exists.
                MainService.LocalBinder binder = (MainService.LocalBinder) iBinder;
                mainService = binder.getService();
                isServiceBound = true;
                mainService.addListener(ActivityAlbumSongs.this);
            } catch (Exception e) {
            }
            try {
                // Read from getIntent, which onNewIntent replaces, so these hold the album of
                // whatever intent is current when the connection arrives.
                albumName = getIntent().getStringExtra("album_name");
                artistName = getIntent().getStringExtra("artist_name");
                // -1 is the fallback when the extra is absent.
                albumId = getIntent().getLongExtra("album_id", -1);
            } catch (Exception e) {
            }
            // Needs mainService, which is why visibility is applied here and not in onCreate.
            updateHeaderVisibility();
            // While isLoading is true the list is not built here. The loading dialog stays
            // until onRepeatChanged reloads the songs and dismisses it.
            if (mainService.isLoading()) {
                showLoadingDialog();
            } else {
                reloadSongs();
                // restoreListPosition runs after reloadSongs because it selects an item in the
                // adapter that the reload just set.
                restoreListPosition();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            // Only the flag is cleared; mainService keeps its old reference and the listener
            // registration is left as it was.
            isServiceBound = false;
        }
    };
    /**
     * PreferencesService has to connect first, because reloadSongs passes
     * preferencesService.getAlbumSongsDisplaySettings() to the adapter. For that reason MainService is started and
     * bound only from here.
     */
    ServiceConnection preferencesServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            try {
                // The PreferencesService reference must exist before reloadSongs runs, since the
                // song adapter takes its album-song display settings.
                PreferencesService.LocalBinder binder = (PreferencesService.LocalBinder) iBinder;
                preferencesService = binder.getService();
                isPreferencesBound = true;
            } catch (Exception e) {
            }
            try {
                // MainService is started as a foreground service before binding, so it stays
                // started independently of this activity's binding.
                serviceIntent = new Intent(getApplicationContext(), MainService.class);
                startForegroundService(serviceIntent);
                bindService(serviceIntent, mainServiceConnection, Context.BIND_AUTO_CREATE);
            } catch (Exception e) {
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            // Only the flag changes here; preferencesService keeps its last reference.
            isPreferencesBound = false;
        }
    };

    // when user touches on the bottom area, do something
    public void bottomClicked(View view) {
        // Every tap on the bottom bar that the touch listener classifies as a click, and every
        // upward swipe, ends here.
        openPlayer();
    }
    // when user swipes right
    public void swipeRight() {}

    // when user swipes left
    public void swipeLeft() {}

    // when user swipes up
    public void swipeUp() {
        try {
            // Passes null because bottomClicked ignores its view argument.
            bottomClicked(null);
        } catch (Exception e) {
        }
    }

    // when user swipes down
    public void swipeDown() {}

    // open the player
    public void openPlayer() {
        try {
            // FLAG_ACTIVITY_REORDER_TO_FRONT brings an existing player activity forward instead of
            // stacking a new copy on top of this one.
            Intent intent = new Intent(getApplicationContext(), ActivityPlayer.class);
            try {
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            } catch (Exception e) {
            }
            startActivity(intent);
        } catch (Exception e) {
        }
    }

    // show or hide the header and bottom bar parts
    public void updateHeaderVisibility() {
        try {
            // Each bar part is toggled from service flags. The extended header and
            // header_margin_bottom are mutually exclusive, so exactly one of them shows.
            findViewById(R.id.extended_header_bar).setVisibility(mainService.isShowExtendedHeaderBar() ? View.VISIBLE : View.GONE);
            findViewById(R.id.header_2_divider).setVisibility(mainService.isShowExtendedHeaderBar() ? View.VISIBLE : View.GONE);
            findViewById(R.id.header_margin_bottom).setVisibility(mainService.isShowExtendedHeaderBar() ? View.GONE : View.VISIBLE);
            findViewById(R.id.extended_bottom_bar).setVisibility(mainService.isShowExtendedBottomBar() ? View.VISIBLE : View.GONE);
            // Floating buttons appear only when the extended header is hidden and the service
            // allows floating buttons in lists.
            findViewById(R.id.floating_buttons_container).setVisibility(!mainService.isShowExtendedHeaderBar() && mainService.isShowFloatingButtonsInLists() ? View.VISIBLE : View.GONE);
            // The simple seek bar and its placeholder both need the extended bottom bar;
            // bottom_1_divider takes their place when the bar is extended but the simple seek bar
            // is off.
            findViewById(R.id.simple_seek_bar).setVisibility(mainService.isShowExtendedBottomBar() && mainService.isShowSimpleSeekBar() ? View.VISIBLE : View.GONE);
            findViewById(R.id.seek_bar_placeholder).setVisibility(mainService.isShowExtendedBottomBar() && mainService.isShowSimpleSeekBar() ? View.VISIBLE : View.GONE);
            findViewById(R.id.bottom_1_divider).setVisibility(mainService.isShowExtendedBottomBar() && !mainService.isShowSimpleSeekBar() ? View.VISIBLE : View.GONE);
            findViewById(R.id.up_arrow).setVisibility(mainService.isShowBottomBarUpArrow() ? View.VISIBLE : View.GONE);
            findViewById(R.id.prev).setVisibility(mainService.isShowBottomBarPreviousNextButtons() ? View.VISIBLE : View.GONE);
            findViewById(R.id.next).setVisibility(mainService.isShowBottomBarPreviousNextButtons() ? View.VISIBLE : View.GONE);
            // The bottom container itself is made visible on every call, whatever the flags say.
            findViewById(R.id.bottom).setVisibility(View.VISIBLE);
        } catch (Exception e) {
        }
    }

    // click on back button
    public void backButtonClicked(View view) {
        try {
            // finish returns to whatever activity started this one.
            finish();
        } catch (Exception e) {
        }
    }

    // click on play/pause
    public void playPauseButtonClicked(View view) {
        // isPlaying is the position timer's copy of isPlaybackActive, refreshed every 200 ms. A
        // tap right after a state change can therefore act on the old value.
        try {
            if (isPlaying) {
                // pauseOrStopPlayback is used for the playing state and resumePlayback otherwise,
                // so the icon and the action both follow the cached isPlaying flag.
                mainService.pauseOrStopPlayback();
            } else {
                mainService.resumePlayback();
            }
        } catch (Exception e) {
        }
    }

    // click on next
    public void nextButtonClicked(View view) {
        try {
            // Skipping is left entirely to the service; the now-playing bar updates on the next
            // timer tick.
            mainService.playNext();
        } catch (Exception e) {
        }
    }

    // click on prev
    public void prevButtonClicked(View view) {
        try {
            // The name suggests the service may restart the track instead of moving back; the
            // choice is made in the service, not here.
            mainService.skipBackOrPrevious();
        } catch (Exception e) {
        }
    }

    // show main menu
    public void menuButtonClicked(View unused) {
        try {
            // inflate layout
            LayoutInflater inflater = LayoutInflater.from(this);
            // Each row runs its action and then cancels menuDialog. menuDialog is only assigned by
            // dialog.show further down, which is fine because a row click can only happen after
            // the dialog is on screen.
            LinearLayout dialogLayout = (LinearLayout) inflater.inflate(R.layout.layout_dialog_menu_main, null);
            // widgets
            LinearLayout sort = dialogLayout.findViewById(R.id.sort);
            LinearLayout viewAs = dialogLayout.findViewById(R.id.view_as);
            LinearLayout listOptions = dialogLayout.findViewById(R.id.list_options);
            LinearLayout refresh = dialogLayout.findViewById(R.id.refresh);
            LinearLayout equalizer = dialogLayout.findViewById(R.id.equalizer);
            LinearLayout search = dialogLayout.findViewById(R.id.search);
            LinearLayout queue = dialogLayout.findViewById(R.id.queue);
            LinearLayout settings = dialogLayout.findViewById(R.id.settings);
            LinearLayout quit = dialogLayout.findViewById(R.id.quit);
            // listeners
            sort.setOnClickListener(view -> {
                sortButtonClicked(null);
                menuDialog.cancel();
            });
            viewAs.setOnClickListener(view -> {
                viewAsButtonClicked(null);
                menuDialog.cancel();
            });
            listOptions.setOnClickListener(view -> {
                listOptionsButtonClicked(null);
                menuDialog.cancel();
            });
            refresh.setOnClickListener(view -> {
                refreshButtonClicked(null);
                menuDialog.cancel();
            });
            equalizer.setOnClickListener(view -> {
                eqButtonClicked(null);
                menuDialog.cancel();
            });
            search.setOnClickListener(view -> {
                searchButtonClicked(null);
                menuDialog.cancel();
            });
            queue.setOnClickListener(view -> {
                queueButtonClicked(null);
                menuDialog.cancel();
            });
            settings.setOnClickListener(view -> {
                settingsButtonClicked(null);
                menuDialog.cancel();
            });
            quit.setOnClickListener(view -> {
                exitButtonClicked(null);
                menuDialog.cancel();
            });
            // build the dialog
            AlertDialog.Builder dialog = new AlertDialog.Builder(this);
            dialog.setView(dialogLayout);
            // show the dialog
            menuDialog = dialog.show();
        } catch (Exception e) {
        }
    }

    // show main menu as a popup
    public void menuButtonPopupClicked(View view) {
        try {
            // Popup version of the main menu. Unlike the dialog menu it also has a sleep timer
            // item and does not need to be closed by hand.
            PopupMenu popup = new PopupMenu(this, view);
            MenuInflater inflater = getMenuInflater();
            inflater.inflate(R.menu.menu_main, popup.getMenu());
            popup.show();
            // The listener is attached after show, but clicks can only arrive once this method has
            // returned on the UI thread.
            popup.setOnMenuItemClickListener(item -> {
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
                } catch (Exception e) {
                }
                // Returning true marks every item as handled, including ids matched by none of the
                // branches.
                return true;
            });
        } catch (Exception e) {
        }
    }

    // click on sort button
    public void sortButtonClicked(View unused) {
        try {
            // The pager has a single page at index 0, so the page check passes once the adapter is
            // set. An empty album only shows a toast, and a null songs list throws and does
            // nothing.
            if (songs.size() != 0) {
                if (viewPager.getCurrentItem() == 0) {
                    showSortDialog();
                }
            } else {
                mainService.showToast(getApplicationContext(), getString(R.string.empty_list), Toast.LENGTH_SHORT);
            }
        } catch (Exception e) {
        }
    }

    // click on list options
    public void listOptionsButtonClicked(View unused) {
        try {
            // Same guard as sort: the list settings screen opens only for a non-empty album on
            // page 0.
            if (songs.size() != 0) {
                if (viewPager.getCurrentItem() == 0) {
                    openListSettings();
                }
            } else {
                mainService.showToast(getApplicationContext(), getString(R.string.empty_list), Toast.LENGTH_SHORT);
            }
        } catch (Exception e) {
        }
    }

    // click on shuffle button
    public void shuffleButtonClicked(View unused) {
        try {
            if (songs.size() != 0) {
                // get a random song
                Random random = new Random();
                // nextInt(size) picks an index from 0 to size minus 1; with 12 tracks any of
                // indexes 0 to 11 can be chosen and its id becomes the starting track.
                long randomSongId = ((Song) songs.get(random.nextInt(songs.size()))).getId();
                // if current track is what clicked, then resume playing
                if (mainService.getCurrentTrackId() == randomSongId) {
                    // Picking the current track resumes it only while isPlaybackActive is false,
                    // the same test the timer uses for the pause icon. Otherwise playback is left
                    // as it is.
                    if (!mainService.isPlaybackActive()) {
                        mainService.resumePlayback();
                    }
                }
                // play this track
                else {
                    // On either branch the source is set afterwards, followed by setRepeatMode(3).
                    mainService.playTrackNow(randomSongId);
                }
                // set source
                mainService.setPlaylistSource(songIds, albumName, getString(R.string.album), false, false);
                // enable shuffle
                mainService.setRepeatMode(3);
                // show toast message
                mainService.showToast(getApplicationContext(), getString(R.string.shuffling_this_list), Toast.LENGTH_SHORT);
            } else {
                mainService.showToast(getApplicationContext(), getString(R.string.empty_list), Toast.LENGTH_SHORT);
            }
        } catch (Exception e) {
        }
    }

    // click on play all
    public void playAllButtonClicked(View unused) {
        playAll();
    }
    /**
     * Starts the album from its first track as returned by findTracks and makes the whole album
     * the playlist source.
     */
    public void playAll() {
        try {
            if (songs.size() != 0) {
                // get current album name
                String albumNameTmp = albumName;
                // get current artist name
                String artistNameTmp = artistName;
                // reset play state
                if (mainService.getRepeatMode() == 1 || mainService.getRepeatMode() == 4) {
                    // Play state is reset to 0 for selected indexes 1 and 4, and for 3 only when
                    // isCancelShuffleOnPlayAll is true. Other states carry over to the new list.
                    mainService.setRepeatMode(0);
                }
                // Runs after the first check, so a mode already reset to 0 there is not touched
                // again.
                if (mainService.isCancelShuffleOnPlayAll() && mainService.getRepeatMode() == 3) {
                    mainService.setRepeatMode(0);
                }
                // play this track
                mainService.playTrackNow(mainService.findTracks(albumNameTmp, artistNameTmp).get(0).getId());
                // set source
                mainService.setPlaylistSource(
                        mainService.toIdArray(mainService.findTracks(albumNameTmp, artistNameTmp)),
                        albumNameTmp,
                        getString(R.string.album),
                        false,
                        false
                );
                // show a toast message to the user
                mainService.showToast(getApplicationContext(), getString(R.string.playing_this_list), Toast.LENGTH_SHORT);
            } else {
                mainService.showToast(getApplicationContext(), getString(R.string.empty_list), Toast.LENGTH_SHORT);
            }
        } catch (Exception e) {
        }
    }

    // click on add whole list to queue
    public void addWholeListToQueue(View view) {
        try {
            if (songs.size() != 0) {
                String albumNameTmp = albumName;
                String artistNameTmp = artistName;
                // Appends the album to the end of the queue in findTracks order without changing
                // what is playing; no toast is shown on success.
                mainService.enqueueAllLast(mainService.toIdArray(mainService.findTracks(albumNameTmp, artistNameTmp)));
            } else {
                mainService.showToast(getApplicationContext(), getString(R.string.empty_list), Toast.LENGTH_SHORT);
            }
        } catch (Exception e) {
        }
    }

    // click on a song
    public void songClicked(View view) {
        // The clicked row's tag must be a SongViewHolder; any other tag throws and the click is
        // ignored. The player opens afterwards only when isOpenPlayerScreenOnSongClick() is true.
        try {
            // if current track is what clicked, then resume playing
            if (mainService.getCurrentTrackId() == ((SongViewHolder) view.getTag()).songId) {
                if (!mainService.isPlaybackActive()) {
                    mainService.resumePlayback();
                }
            } else {
                // play this track
                mainService.playTrackNow(((SongViewHolder) view.getTag()).songId);
            }
            // set source
            mainService.setPlaylistSource(songIds, albumName, getString(R.string.album), false, false);
            // open player
            if (mainService.isOpenPlayerScreenOnSongClick()) {
                openPlayer();
            }
        } catch (Exception e) {
        }
    }

    // whether a song is the current one
    public boolean isCurrentSong(long songId) {
        // Compares with the id cached by the position timer, not a live service value, so the
        // answer can trail a track change by up to one 200 ms tick.
        return songId == currentSongId;
    }

    // click on album image
    public void songsListImageClicked(View view) {
        try {
            // Tapping the album image here only reminds the user that this album is already the
            // open screen.
            mainService.showToast(getApplicationContext(), getString(R.string.album_tab_is_already_open), Toast.LENGTH_SHORT);
        } catch (Exception e) {
        }
    }

    // click on view as button
    public void viewAsButtonClicked(View unused) {
        try {
            // Same guard as sort and list options: the dialog opens only for a non-empty album on
            // page 0.
            if (songs.size() != 0) {
                if (viewPager.getCurrentItem() == 0) {
                    showViewAsDialog();
                }
            } else {
                mainService.showToast(getApplicationContext(), getString(R.string.empty_list), Toast.LENGTH_SHORT);
            }
        } catch (Exception e) {
        }
    }

    // click on refresh button
    public void refreshButtonClicked(View view) {
        try {
            // reloadLibrary runs first, then the loading dialog appears; the dialog cannot be
            // cancelled by the user, so dismissLoadingDialog is the only way it closes.
            mainService.reloadLibrary();
            showLoadingDialog();
        } catch (Exception e) {
        }
    }

    // click on a song button
    public void openSongMenu(View view) {
        try {
            // get clicked song id
            long songId = ((SongViewHolder)view.getTag()).songId;
            // inflate layout
            LayoutInflater inflater = LayoutInflater.from(this);
            LinearLayout dialogLayout = (LinearLayout) inflater.inflate(R.layout.layout_dialog_menu_song, null);
            // widgets
            LinearLayout play = dialogLayout.findViewById(R.id.play);
            LinearLayout preview = dialogLayout.findViewById(R.id.preview);
            LinearLayout playNext = dialogLayout.findViewById(R.id.enqueue_next);
            LinearLayout playLast = dialogLayout.findViewById(R.id.enqueue_last);
            LinearLayout addToPlaylist = dialogLayout.findViewById(R.id.add_to_playlist);
            LinearLayout details = dialogLayout.findViewById(R.id.details);
            LinearLayout tags = dialogLayout.findViewById(R.id.tags);
            LinearLayout albumArt = dialogLayout.findViewById(R.id.album_art);
            LinearLayout share = dialogLayout.findViewById(R.id.share);
            LinearLayout delete = dialogLayout.findViewById(R.id.delete);
            LinearLayout goToArtist = dialogLayout.findViewById(R.id.go_to_artist);
            LinearLayout goToAlbum = dialogLayout.findViewById(R.id.go_to_album);
            LinearLayout goToFolder = dialogLayout.findViewById(R.id.go_to_folder);
            LinearLayout goToYear = dialogLayout.findViewById(R.id.go_to_year);
            LinearLayout goToAlbumArtist = dialogLayout.findViewById(R.id.go_to_album_artist);
            LinearLayout goToComposer = dialogLayout.findViewById(R.id.go_to_composer);
            LinearLayout goToGenre = dialogLayout.findViewById(R.id.go_to_genre);
            // listeners
            play.setOnClickListener(view1 -> {
                playSong(songId); // play song
                songMenuDialog.cancel();
            });
            preview.setOnClickListener(view1 -> {
                showSongPreview(songId); // show song preview
                songMenuDialog.cancel();
            });
            playNext.setOnClickListener(view1 -> {
                playNext(songId); // play song next
                songMenuDialog.cancel();
            });
            playLast.setOnClickListener(view1 -> {
                addSongToQueue(songId); // enqueue song
                songMenuDialog.cancel();
            });
            addToPlaylist.setOnClickListener(view1 -> {
                showAddToPlaylistDialog(songId, view); // show add to playlist
                songMenuDialog.cancel();
            });
            details.setOnClickListener(view1 -> {
                showSongDetails(songId); // show song details
                songMenuDialog.cancel();
            });
            tags.setOnClickListener(view1 -> {
                editSongTags(songId); // edit song tags
                songMenuDialog.cancel();
            });
            albumArt.setOnClickListener(view1 -> {
                changeCover(songId); // change cover
                songMenuDialog.cancel();
            });
            share.setOnClickListener(view1 -> {
                shareSong(songId); // share song
                songMenuDialog.cancel();
            });
            delete.setOnClickListener(view1 -> {
                deleteSong(songId); // delete song
                songMenuDialog.cancel();
            });
            goToArtist.setOnClickListener(view1 -> {
                openArtistSongs(songId); // open artist songs
                songMenuDialog.cancel();
            });
            goToAlbum.setOnClickListener(view1 -> {
                // The album entry only shows a toast, since this screen already lists that album.
                showAlbumAlreadyOpen(songId); // show album already open
                songMenuDialog.cancel();
            });
            goToFolder.setOnClickListener(view1 -> {
                openFolderSongs(songId); // open folder songs
                songMenuDialog.cancel();
            });
            goToYear.setOnClickListener(view1 -> {
                openYearSongs(songId); // open year songs
                songMenuDialog.cancel();
            });
            goToAlbumArtist.setOnClickListener(view1 -> {
                openAlbumArtistSongs(songId); // open album artist songs
                songMenuDialog.cancel();
            });
            goToComposer.setOnClickListener(view1 -> {
                openComposerSongs(songId); // open composer songs
                songMenuDialog.cancel();
            });
            goToGenre.setOnClickListener(view1 -> {
                openGenreSongs(songId); // open genre songs
                songMenuDialog.cancel();
            });
            // build the dialog
            AlertDialog.Builder dialog = new AlertDialog.Builder(this);
            dialog.setView(dialogLayout);
            // show the dialog
            songMenuDialog = dialog.show();
        } catch (Exception e) {
        }
    }

    // click on a song popup button
    public void openSongPopupMenu(View view) {
        try {
            // Popup variant of the song menu, offering the same actions as openSongMenu without a
            // separate dialog to close.
            PopupMenu popup = new PopupMenu(this, view);
            MenuInflater inflater = getMenuInflater();
            inflater.inflate(R.menu.menu_song, popup.getMenu());
            popup.show();
            // Read after show but before any click can arrive, so each listener branch sees this
            // row's id.
            long songId = ((SongViewHolder)view.getTag()).songId;
            popup.setOnMenuItemClickListener(item -> {
                try {
                    if (item.getItemId() == R.id.play) {
                        playSong(songId); // play song
                    } else if (item.getItemId() == R.id.preview) {
                        showSongPreview(songId); // show song preview
                    } else if (item.getItemId() == R.id.play_next) {
                        playNext(songId); // play song next
                    } else if (item.getItemId() == R.id.add_to_queue) {
                        addSongToQueue(songId); // enqueue song
                    } else if (item.getItemId() == R.id.add_to_playlist) {
                        showAddToPlaylistDialog(songId, view); // show add to playlist
                    } else if (item.getItemId() == R.id.share) {
                        shareSong(songId); // share song
                    } else if (item.getItemId() == R.id.details) {
                        showSongDetails(songId); // show song details
                    } else if (item.getItemId() == R.id.delete) {
                        deleteSong(songId); // delete song
                    } else if (item.getItemId() == R.id.tags) {
                        editSongTags(songId); // edit song tags
                    } else if (item.getItemId() == R.id.album_art) {
                        changeCover(songId); // edit cover
                    } else if (item.getItemId() == R.id.go_to_artist) {
                        openArtistSongs(songId); // open artist songs
                    } else if (item.getItemId() == R.id.go_to_album) {
                        showAlbumAlreadyOpen(songId); // show album already open
                    } else if (item.getItemId() == R.id.go_to_composer) {
                        openComposerSongs(songId); // open composer songs
                    } else if (item.getItemId() == R.id.go_to_album_artist) {
                        openAlbumArtistSongs(songId); // open album artist songs
                    } else if (item.getItemId() == R.id.go_to_year) {
                        openYearSongs(songId); // open year songs
                    } else if (item.getItemId() == R.id.go_to_genre) {
                        openGenreSongs(songId); // open genre songs
                    } else if (item.getItemId() == R.id.go_to_folder) {
                        openFolderSongs(songId); // open folder songs
                    }
                } catch (Exception e) {
                }
                return true;
            });
        } catch (Exception e) {
        }
    }

    // choose a playlist for the whole list
    public void openPlaylistChooserWholeList(View view) {
        try {
            if (songs.size() != 0) {
                // Playlists are appended at run time after the items inflated from
                // menu_add_to_playlist.
                PopupMenu popup = new PopupMenu(this, view);
                MenuInflater inflater = getMenuInflater();
                inflater.inflate(R.menu.menu_add_to_playlist, popup.getMenu());
                // one menu item per playlist, the item id is the playlist index
                try {
                    // Each playlist's index in getSortedPlaylists becomes its item id. The click
                    // handler looks the playlist up again by that index, so the order must not
                    // change while the menu is open.
                    for (int i = 0; i < mainService.getSortedPlaylists().size(); i++) {
                        Menu menu = popup.getMenu();
                        // Item id i is the playlist's index; with three playlists the ids are 0, 1
                        // and 2 and their order values 1, 2 and 3.
                        menu.add(1, i, i + 1, ((Playlist2) mainService.getSortedPlaylists().get(i)).getName());
                    }
                } catch (Exception e) {
                }
                popup.show();
                popup.setOnMenuItemClickListener(item -> {
                    try {
                        // Every id other than make_playlist is treated as a playlist index, so
                        // that resource id must not equal any index from 0 to the playlist count
                        // minus 1.
                        if (item.getItemId() == R.id.make_playlist) {
                            createPlaylistWithAllSongs();
                        } else {
                            addAlbumToPlaylist(item.getItemId());
                        }
                    } catch (Exception e) {
                    }
                    return true;
                });
            } else {
                mainService.showToast(getApplicationContext(), getString(R.string.empty_list), Toast.LENGTH_SHORT);
            }
        } catch (Exception e) {
        }
    }

    // click on search button
    public void searchButtonClicked(View view) {
        try {
            // The search screen is reused through FLAG_ACTIVITY_REORDER_TO_FRONT if it already
            // exists in the task.
            Intent intent = new Intent(getApplicationContext(), ActivitySearch.class);
            try {
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            } catch (Exception e) {
            }
            startActivity(intent);
        } catch (Exception e) {
        }
    }

    // click on sleep timer button
    public void sleepTimerButtonClicked(View view) {
        try {
            // Zero from getSleepTimerRemaining means no timer is running. Any other value is shown as the
            // remaining time, read as milliseconds.
            if (mainService.getSleepTimerRemaining() == 0) {
                showSleepTimerDialog();
            } else {
                showSleepTimerAlreadySetDialog();
            }
        } catch (Exception e) {
        }
    }

    // click on queue button
    public void queueButtonClicked(View view) {
        try {
            // Opens the playing queue; like the other menu targets it is brought to front if
            // already open.
            Intent intent = new Intent(getApplicationContext(), ActivityPlayingQueue.class);
            try {
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            } catch (Exception e) {
            }
            startActivity(intent);
        } catch (Exception e) {
        }
    }

    // click on equalizer button
    public void eqButtonClicked(View view) {
        try {
            // The equalizer screen works on the shared service, so nothing is passed in the
            // intent.
            Intent intent = new Intent(getApplicationContext(), ActivityEqualizer.class);
            try {
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            } catch (Exception e) {
            }
            startActivity(intent);
        } catch (Exception e) {
        }
    }

    // click on favorites button
    public void favoritesListButtonClicked(View view) {
        try {
            // No extras are needed; the favorites screen builds its own list.
            Intent intent = new Intent(getApplicationContext(), ActivityFavoriteSongs.class);
            try {
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            } catch (Exception e) {
            }
            startActivity(intent);
        } catch (Exception e) {
        }
    }

    // click on lyrics button
    public void lyricsButtonClicked(View view) {
        try {
            // Starts the online lyrics screen without passing a track, so it works from the
            // service's current track if it needs one.
            Intent intent = new Intent(getApplicationContext(), ActivityLyricsOnline.class);
            try {
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            } catch (Exception e) {
            }
            startActivity(intent);
        } catch (Exception e) {
        }
    }

    // click on themes button
    public void themesButtonClicked(View view) {
        try {
            // Opens the theme settings directly; any change is picked up by applySettings on the
            // next onResume here.
            Intent intent = new Intent(getApplicationContext(), ActivitySettingsInterfaceThemes.class);
            try {
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            } catch (Exception e) {
            }
            startActivity(intent);
        } catch (Exception e) {
        }
    }

    // click on settings button
    public void settingsButtonClicked(View view) {
        try {
            // The full settings screen; changes made there take effect through applySettings when
            // this activity resumes.
            Intent intent = new Intent(getApplicationContext(), ActivitySettings.class);
            try {
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            } catch (Exception e) {
            }
            startActivity(intent);
        } catch (Exception e) {
        }
    }

    public void settingsGeneralUIButtonClicked(View view) {
        try {
            // This and the following settings shortcuts, reached from the settings button
            // long-press menu, are started without FLAG_ACTIVITY_REORDER_TO_FRONT, unlike the menu
            // entries above.
            Intent intent = new Intent(getApplicationContext(), ActivitySettingsInterfaceGeneral.class);
            startActivity(intent);
        } catch (Exception e) {
        }
    }

    public void settingsThemesButtonClicked(View view) {
        try {
            Intent intent = new Intent(getApplicationContext(), ActivitySettingsInterfaceThemes.class);
            startActivity(intent);
        } catch (Exception e) {
        }
    }

    public void settingsTabsAndListsButtonClicked(View view) {
        try {
            Intent intent = new Intent(getApplicationContext(), ActivitySettingsInterfaceTabsAndLists.class);
            startActivity(intent);
        } catch (Exception e) {
        }
    }

    public void settingsPlaybackTabButtonClicked(View view) {
        try {
            Intent intent = new Intent(getApplicationContext(), ActivitySettingsInterfacePlaybackTab.class);
            startActivity(intent);
        } catch (Exception e) {
        }
    }

    public void settingsLibraryAndDatabaseButtonClicked(View view) {
        try {
            // Library changes made there reach this list when the service reloads and fires
            // onRepeatChanged, not through this method.
            Intent intent = new Intent(getApplicationContext(), ActivitySettingsLibraryAndDatabase.class);
            startActivity(intent);
        } catch (Exception e) {
        }
    }

    public void settingsAudioAndPlaybackButtonClicked(View view) {
        try {
            Intent intent = new Intent(getApplicationContext(), ActivitySettingsAudioAndPlayback.class);
            startActivity(intent);
        } catch (Exception e) {
        }
    }

    public void settingsBluetoothAndHeadphonesButtonClicked(View view) {
        try {
            Intent intent = new Intent(getApplicationContext(), ActivitySettingsBluetoothAndHeadphones.class);
            startActivity(intent);
        } catch (Exception e) {
        }
    }

    public void settingsTagsButtonClicked(View view) {
        try {
            Intent intent = new Intent(getApplicationContext(), ActivitySettingsTags.class);
            startActivity(intent);
        } catch (Exception e) {
        }
    }

    public void settingsAlbumArtsButtonClicked(View view) {
        try {
            Intent intent = new Intent(getApplicationContext(), ActivitySettingsAlbumArts.class);
            startActivity(intent);
        } catch (Exception e) {
        }
    }

    public void settingsArtistImagesButtonClicked(View view) {
        try {
            Intent intent = new Intent(getApplicationContext(), ActivitySettingsArtistImages.class);
            startActivity(intent);
        } catch (Exception e) {
        }
    }

    public void settingsLyricsButtonClicked(View view) {
        try {
            Intent intent = new Intent(getApplicationContext(), ActivitySettingsLyrics.class);
            startActivity(intent);
        } catch (Exception e) {
        }
    }

    public void settingsMiscellaneousButtonClicked(View view) {
        try {
            Intent intent = new Intent(getApplicationContext(), ActivitySettingsMiscellaneous.class);
            startActivity(intent);
        } catch (Exception e) {
        }
    }

    // click on exit button
    public void exitButtonClicked(View view) {
        try {
            // closeApp is called only while bound; a quit tap before binding finishes does
            // nothing.
            if (isServiceBound) {
                mainService.closeApp();
            }
        } catch (Exception e) {
        }
    }

    // play a song
    public void playSong(long songId) {
        // Same play-or-resume logic as songClicked, for the song menus, but it never opens the
        // player screen.
        try {
            // if current track is what clicked, then resume playing
            if (mainService.getCurrentTrackId() == songId) {
                if (!mainService.isPlaybackActive()) {
                    mainService.resumePlayback();
                }
            } else {
                // play this track
                mainService.playTrackNow(songId);
            }
            // set source
            mainService.setPlaylistSource(songIds, albumName, getString(R.string.album), false, false);
        } catch (Exception e) {
        }
    }

    // play a song next
    public void playNext(long songId) {
        try {
            // Inserts the track after the current one without touching the playlist source.
            mainService.addToQueueNext(songId);
        } catch (Exception e) {
        }
    }

    // show song preview
    public void showSongPreview(long songId) {
        try {
            // Unknown ids return before anything is inflated, so no dialog appears.
            Song song = mainService.findSongById(songId);
            if (song == null) {
                return;
            }
            // inflate layout
            LayoutInflater inflater = LayoutInflater.from(this);
            LinearLayout dialogLayout = (LinearLayout) inflater.inflate(R.layout.layout_dialog_song_preview, null);
            // widgets
            TextView songTitle = dialogLayout.findViewById(R.id.song_title);
            // Stored in fields so the preview timer task, created in startPreviewTimer, can update
            // them.
            previewPlayPauseButton = dialogLayout.findViewById(R.id.play_pause);
            previewSeekBar = dialogLayout.findViewById(R.id.seek_bar);
            // set song title
            songTitle.setText(song.getTitle());
            // set listener
            previewSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    if (fromUser) {
                        // Only user drags seek; the timer's setProgress calls arrive with fromUser
                        // false and so do not loop back into seekToPercent.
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
            previewPlayPauseButton.setOnClickListener(view -> {
                if (mainService.isPlaying()) {
                    mainService.togglePlayPause();
                } else {
                    mainService.togglePlayPause();
                }
            });
            // build the dialog
            AlertDialog.Builder dialog = new AlertDialog.Builder(this);
            dialog.setView(dialogLayout);
            // Not cancelable, so the Cancel button is the only way to close it, which makes sure
            // releasePreloadPlayer and cancelPreviewTimer run.
            dialog.setCancelable(false);
            dialog.setNegativeButton(getString(R.string.cancel), (dialogInterface, i) -> {
                mainService.releasePreloadPlayer();
                cancelPreviewTimer();
                dialogInterface.cancel();
            });
            dialog.show();
            // preload track and start updating
            mainService.preloadTrack(songId);
            startPreviewTimer();
        } catch (Exception e) {
        }
    }

    // cancel preview timer
    public void cancelPreviewTimer() {
        try {
            // previewTimer is null until the first preview, for example when onDestroy calls this;
            // the catch covers that case.
            previewTimer.cancel();
        } catch (Exception e) {
        }
    }

    // start preview timer
    public void startPreviewTimer() {
        try {
            // A new Timer and Handler are made on each call; the Handler binds to the calling UI
            // thread's looper.
            previewTimer = new Timer();
            previewHandler = new Handler();
            // init
            previewTimerTask = new TimerTask() {
                @Override
                public void run() {
                    // TimerTask.run executes on the Timer's background thread, so the view updates
                    // are posted to the UI-thread Handler.
                    previewHandler.post(() -> {
                        try {
                            previewPlayPauseButton.setImageResource(mainService.isPlaying() ? R.drawable.pause_1 : R.drawable.play_1);
                            // The two-argument setProgress updates the bar without animation so
                            // 100 ms ticks do not visibly lag.
                            previewSeekBar.setProgress(mainService.getPlaybackPercent(), false);
                        } catch (Exception e) {
                        }
                    });
                }
            };
            // schedule the timer
            previewTimer.schedule(previewTimerTask, 100, 100);
        } catch (Exception e) {
        }
    }

    // click on create playlist button
    public void createPlaylistButtonClicked(View view) {
        try {
            // inflate layout
            LayoutInflater inflater = LayoutInflater.from(this);
            // Creates an empty playlist; no song ids are involved.
            LinearLayout dialogLayout = (LinearLayout) inflater.inflate(R.layout.layout_dialog_create_playlist, null);
            // edit text
            EditText editText = dialogLayout.findViewById(R.id.edit_text);
            // build the dialog
            AlertDialog.Builder dialog = new AlertDialog.Builder(this);
            dialog.setView(dialogLayout);
            dialog.setPositiveButton(getResources().getString(R.string.ok), (dialogInterface, i) -> {
                // get written text
                String text = editText.getText().toString().trim();
                // create an empty playlist
                if (!text.isEmpty()) {
                    mainService.createPlaylist(text);
                } else {
                    try {
                        mainService.showToast(getApplicationContext(), getString(R.string.empty_name), Toast.LENGTH_SHORT);
                    } catch (Exception e) {
                    }
                }
                // close this dialog
                dialogInterface.cancel();
            });
            dialog.setNegativeButton(getResources().getString(R.string.cancel), (dialogInterface, i) -> dialogInterface.cancel());
            // show the dialog
            dialog.show();
        } catch (Exception e) {
        }
    }

    // create a playlist with a song
    public void createPlaylistWithSong(long songId) {
        try {
            // add this song to a temp list
            ArrayList ids = new ArrayList();
            ids.add(songId);
            // inflate layout
            LayoutInflater inflater = LayoutInflater.from(this);
            LinearLayout dialogLayout = (LinearLayout) inflater.inflate(R.layout.layout_dialog_create_playlist, null);
            // edit text
            EditText editText = dialogLayout.findViewById(R.id.edit_text);
            // build the dialog
            AlertDialog.Builder dialog = new AlertDialog.Builder(this);
            dialog.setView(dialogLayout);
            dialog.setPositiveButton(getResources().getString(R.string.ok), (dialogInterface, i) -> {
                // get written text
                String text = editText.getText().toString().trim();
                // create a playlist with one song
                if (!text.isEmpty()) {
                    // The name is trimmed first, so "  Mix " creates a playlist called "Mix".
                    mainService.createPlaylistWithSongs(ids, text);
                } else {
                    try {
                        mainService.showToast(getApplicationContext(), getString(R.string.empty_name), Toast.LENGTH_SHORT);
                    } catch (Exception e) {
                    }
                }
                // close this dialog
                dialogInterface.cancel();
            });
            dialog.setNegativeButton(getResources().getString(R.string.cancel), (dialogInterface, i) -> dialogInterface.cancel());
            // show the dialog
            dialog.show();
        } catch (Exception e) {
        }
    }
    public void createPlaylistWithAllSongs() {
        try {
            // collect the ids of all songs
            ArrayList ids = new ArrayList();
            // Ids are copied from songs at the moment the dialog opens, so a later reload does not
            // change what gets added.
            for (int i=0; i<songs.size(); i++) {
                ids.add(((Song) songs.get(i)).getId());
            }
            // inflate layout
            LayoutInflater inflater = LayoutInflater.from(this);
            LinearLayout dialogLayout = (LinearLayout) inflater.inflate(R.layout.layout_dialog_create_playlist, null);
            // edit text
            EditText editText = dialogLayout.findViewById(R.id.edit_text);
            // build the dialog
            AlertDialog.Builder dialog = new AlertDialog.Builder(this);
            dialog.setView(dialogLayout);
            dialog.setPositiveButton(getResources().getString(R.string.ok), (dialogInterface, i) -> {
                // get written text
                String text = editText.getText().toString().trim();
                // create a playlist with these songs
                if (!text.isEmpty()) {
                    // Same empty-name rule as the single-song dialog.
                    mainService.createPlaylistWithSongs(ids, text);
                } else {
                    try {
                        mainService.showToast(getApplicationContext(), getString(R.string.empty_name), Toast.LENGTH_SHORT);
                    } catch (Exception e) {
                    }
                }
                // close this dialog
                dialogInterface.cancel();
            });
            dialog.setNegativeButton(getResources().getString(R.string.cancel), (dialogInterface, i) -> dialogInterface.cancel());
            // show the dialog
            dialog.show();
        } catch (Exception e) {
        }
    }

    // add a song to a playlist
    public void addSongToPlaylist(long songId, String playlistName) {
        try {
            // Playlists are addressed by name, matching the tags set in showAddToPlaylistDialog.
            mainService.addToPlaylist(playlistName, songId);
        } catch (Exception e) {
        }
    }

    // add a song to the queue
    public void addSongToQueue(long songId) {
        try {
            // Appends to the end of the queue; the playlist source is left as it is.
            mainService.enqueueLast(songId);
        } catch (Exception e) {
        }
    }

    // add current album to a playlist from menu
    public void addAlbumToPlaylist(int index) {
        // index is a position in getSortedPlaylists as read at click time; an out-of-range index
        // throws and nothing is added. Songs are added by playlist name.
        try {
            // list of song ids
            ArrayList songIds = new ArrayList();
            // populate
            for (int i=0; i<songs.size(); i++) {
                songIds.add(((Song) songs.get(i)).getId());
            }
            // add songs to a playlist
            mainService.addSongsToPlaylist(((Playlist2) mainService.getSortedPlaylists().get(index)).getName(), songIds);
        } catch (Exception e) {
        }
    }

    // show playlist menu
    public void showAddToPlaylistDialog(long songId, View anchor) {
        try {
            // inflate layout
            LayoutInflater inflater = LayoutInflater.from(this);
            LinearLayout dialogLayout = (LinearLayout) inflater.inflate(R.layout.layout_dialog_menu_playlists_list, null);
            // widgets
            LinearLayout newPlaylist = dialogLayout.findViewById(R.id.new_playlist);
            // Playlist rows go into itemsContainer, each followed by a divider, in
            // getSortedPlaylists order.
            ViewGroup itemsContainer = dialogLayout.findViewById(R.id.items_container);
            // create a new playlist for this song
            newPlaylist.setOnClickListener(view -> {
                createPlaylistWithSong(songId);
                playlistDialog.cancel();
            });
            // populate list with items
            for (int i=0; i<mainService.getSortedPlaylists().size(); i++) {
                // Inflated against dialogLayout with attachToRoot false, so layout parameters
                // resolve but the views attach only through addView below.
                TextView item = (TextView) inflater.inflate(R.layout.layout_playlist_item_text, dialogLayout, false);
                LinearLayout divider = (LinearLayout) inflater.inflate(R.layout.layout_playlist_item_divider, dialogLayout, false);
                item.setText(((Playlist2) mainService.getSortedPlaylists().get(i)).getName());
                // The tag keeps the playlist name so the shared click listener can read which
                // playlist was chosen.
                item.setTag(((Playlist2) mainService.getSortedPlaylists().get(i)).getName());
                // listener for adding this song to a playlist
                item.setOnClickListener(view -> {
                    // playlistDialog is assigned by dialog.show after this loop, before any row
                    // can be clicked.
                    addSongToPlaylist(songId, (String) view.getTag());
                    playlistDialog.cancel();
                });
                // add this item to the container
                itemsContainer.addView(item);
                itemsContainer.addView(divider);
            }
            // build the dialog
            AlertDialog.Builder dialog = new AlertDialog.Builder(this);
            dialog.setView(dialogLayout);
            // show the dialog
            playlistDialog = dialog.show();
        } catch (Exception e) {
        }
    }

    // show dialog displays song details
    public void showSongDetails(long songId) {
        try {
            // Unknown ids return before any dialog is built.
            Song metaObj = mainService.findSongById(songId);
            if (metaObj == null) {
                return;
            }
            // inflate layout
            LayoutInflater inflater = LayoutInflater.from(this);
            LinearLayout dialogLayout = (LinearLayout) inflater.inflate(R.layout.layout_dialog_details, null);
            // widgets
            TextView name = (TextView) dialogLayout.findViewById(R.id.name);
            TextView album = (TextView) dialogLayout.findViewById(R.id.album);
            TextView artist = (TextView) dialogLayout.findViewById(R.id.artist);
            TextView composer = (TextView) dialogLayout.findViewById(R.id.composer);
            TextView albumArtist = (TextView) dialogLayout.findViewById(R.id.album_artist);
            TextView genre = (TextView) dialogLayout.findViewById(R.id.genre);
            TextView year = (TextView) dialogLayout.findViewById(R.id.year);
            TextView track = (TextView) dialogLayout.findViewById(R.id.track_number);
            TextView dur = (TextView) dialogLayout.findViewById(R.id.dur);
            TextView filePath = (TextView) dialogLayout.findViewById(R.id.file_path);
            TextView size = (TextView) dialogLayout.findViewById(R.id.size);
            TextView bitrate = (TextView) dialogLayout.findViewById(R.id.bitrate);
            TextView samplerate = (TextView) dialogLayout.findViewById(R.id.sample_rate);
            TextView channels_count = (TextView) dialogLayout.findViewById(R.id.channels_count);
            // set values
            name.setText(metaObj.getTitle());
            album.setText(metaObj.getAlbum());
            artist.setText(metaObj.getArtistNames());
            composer.setText(metaObj.getComposer());
            albumArtist.setText(metaObj.getAlbumArtist());
            genre.setText(metaObj.getGenre());
            // Zero year, track number or duration is shown as the unknown string instead of 0.
            year.setText(String.format(Locale.getDefault(), "%s", metaObj.getYear() != 0 ? Integer.toString(metaObj.getYear()) : getString(R.string.unknown)));
            track.setText(String.format(Locale.getDefault(), "%s", metaObj.getTrackNumber() != 0 ? Integer.toString(metaObj.getTrackNumber()) : getString(R.string.unknown)));
            dur.setText(String.format(Locale.getDefault(), "%s", metaObj.getDuration() != 0 ? metaObj.getDurationText() : getString(R.string.unknown)));
            filePath.setText(metaObj.getFilePath());
            // file size
            File file = new File(metaObj.getFilePath());
            // File.length returns 0 for a missing file, so the size shows as 0 MB instead of
            // failing.
            float fileSizeInBytes = file.length();
            // Divides by 1,048,576; for example 5,242,880 bytes gives 5.0 MB.
            float megaBytes = fileSizeInBytes / (1024 * 1024);
            size.setText(String.format(Locale.getDefault(), getString(R.string.this_many_megabytes), megaBytes));
            // audio properties
            MediaExtractor extractor = new MediaExtractor();
            try {
                extractor.setDataSource(metaObj.getFilePath());
                MediaFormat format = extractor.getTrackFormat(0);
                // extract attributes
                int audioBitrate = format.getInteger(MediaFormat.KEY_BIT_RATE);
                int audioSamplerate = format.getInteger(MediaFormat.KEY_SAMPLE_RATE);
                int numChannels = format.getInteger(MediaFormat.KEY_CHANNEL_COUNT);
                // set values
                bitrate.setText(String.format(Locale.getDefault(), getString(R.string.this_many_kbps), audioBitrate / 1000));
                samplerate.setText(String.format(Locale.getDefault(), getString(R.string.this_many_hertz), audioSamplerate));
                channels_count.setText(String.format(Locale.getDefault(), "%d", numChannels));
            } catch (Exception e) {
                bitrate.setText(getString(R.string.unknown));
                samplerate.setText(getString(R.string.unknown));
                channels_count.setText(getString(R.string.unknown));
            } finally {
                // The finally block releases the extractor on both the success and the fallback
                // path.
                extractor.release();
            }
            // build the dialog
            AlertDialog.Builder dialog = new AlertDialog.Builder(this);
            dialog.setView(dialogLayout);
            // show the dialog
            dialog.show();
        } catch (Exception e) {
        }
    }

    // open the tag editor for a song
    public void openTagEditor(long songId) {
        try {
            // The editor receives the song through the sent_song_id extra.
            Intent intent = new Intent(this, ActivityEditTags.class);
            try {
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            } catch (Exception e) {
            }
            intent.putExtra("sent_song_id", songId);
            startActivity(intent);
        } catch (Exception e) {
        }
    }

    public void changeCover(long songId) {
        try {
            // The single id is handed to the service through setTracksToEdit before the editor
            // starts, and the change_cover extra selects the cover mode.
            ArrayList ids = new ArrayList();
            ids.add(songId);
            if (ids.size() > 0) {
                mainService.setTracksToEdit(ids);
                Intent myIntent = new Intent(this, ActivityEditTags3.class);
                myIntent.putExtra("edit_tags_command", "change_cover");
                try {
                    myIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                } catch (Exception e) {
                }
                startActivity(myIntent);
            } else {
                mainService.showToast(getApplicationContext(), getResources().getString(R.string.empty_list), Toast.LENGTH_SHORT);
            }
        } catch (Exception e) {
        }
    }

    // open the selected artist's songs
    public void openArtistSongs(long songId) {
        try {
            // Uses the first artist in the list, split or not according to isSplitArtists; an
            // unknown id throws and nothing opens.
            String artistName = (String) mainService.findSongById(songId).getArtistList(mainService.isSplitArtists()).get(0);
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

    // album tab is already open
    public void showAlbumAlreadyOpen(long songId) {
        try {
            mainService.showToast(getApplicationContext(), getString(R.string.album_tab_is_already_open), Toast.LENGTH_SHORT);
        } catch (Exception e) {
        }
    }

    // open the selected composer's songs
    public void openComposerSongs(long songId) {
        try {
            // An unknown song id throws on the null lookup and the screen is not opened.
            String composerName = mainService.findSongById(songId).getComposer();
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

    // open the selected album artist's songs
    public void openAlbumArtistSongs(long songId) {
        try {
            String albumArtistName = mainService.findSongById(songId).getAlbumArtist();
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

    // open the selected year's songs
    public void openYearSongs(long songId) {
        try {
            // The year is passed as an int, so a zero year still opens the year screen with 0.
            int year = mainService.findSongById(songId).getYear();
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

    // open the selected genre's songs
    public void openGenreSongs(long songId) {
        try {
            // The genre screen receives both the id and the display name.
            String genreString = mainService.findSongById(songId).getGenre();
            long genreId = mainService.findSongById(songId).getGenreId();
            Intent intent = new Intent(getApplicationContext(), ActivityGenreSongs.class);
            intent.putExtra("genre_id", genreId);
            intent.putExtra("genre_name", genreString);
            try {
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            } catch (Exception e) {
            }
            startActivity(intent);
        } catch (Exception e) {
        }
    }

    // open the selected folder's songs
    public void openFolderSongs(long songId) {
        try {
            // The folder is derived from the file path string, not from the library.
            String folderPath = getParentFolderPath(mainService.findSongById(songId).getFilePath());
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

    // calculates the parent absolute path of a file path
    public String getParentFolderPath(String filePath) {
        try {
            // Cuts at the last slash: "/music/a/b.mp3" becomes "/music/a". A path without a slash
            // makes substring(0, -1) throw, and the method returns an empty string; a null path
            // does the same.
            return filePath.substring(0, filePath.lastIndexOf("/"));
        } catch (Exception e) {
            return "";
        }
    }

    // share a song
    public void shareSong(long songId) {
        try {
            // Shares a MediaStore content URI built from the track id instead of a file path.
            Uri uri = ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, songId);
            Intent share = new Intent(Intent.ACTION_SEND);
            share.setType("audio/*");
            share.putExtra(Intent.EXTRA_STREAM, uri);
            startActivity(Intent.createChooser(share, getResources().getString(R.string.share_track)));
        } catch (Exception e) {
        }
    }

    // request the user to allow deleting a track from external storage
    private void requestDelete(long songId) {
        // pendingDeleteIds is replaced before the id check, so a refused negative id still leaves
        // a fresh list holding it.
        pendingDeleteIds = new ArrayList();
        pendingDeleteIds.add(songId);
        // a negative id cannot be deleted
        if (songId < 0) {
            mainService.showToastMessage(getString(R.string.no_write_permission_for_this_file));
            return;
        }
        // add list item to the ArrayList for deletion.
        List<Uri> urilist = Collections.singletonList(ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, songId));
        // get the media collection PendingIntent
        PendingIntent pi = MediaStore.createDeleteRequest(getContentResolver(), urilist);
        // request the user to allow for deleting the track
        try {
            // Request code 1236 is the one onActivityResult checks before calling removeTracks.
            startIntentSenderForResult(pi.getIntentSender(), 1236, null, 0, 0, 0);
        } catch (Exception e) {
        }
    }

    // delete song
    public void deleteSong(long songId) {
        try {
            // Deletion goes through the system confirmation; the list is updated only after
            // onActivityResult sees RESULT_OK.
            requestDelete(songId);
        } catch (Exception e) {
        }
    }

    // open the list settings
    public void openListSettings() {
        try {
            // Opens the per-list display settings for album songs; changes are picked up when the
            // list is rebuilt.
            Intent intent = new Intent(getApplicationContext(), ActivitySettingsListsAlbumSongs.class);
            try {
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            } catch (Exception e) {
            }
            startActivity(intent);
        } catch (Exception e) {
        }
    }

    // show sort order dialog
    public void showSortDialog() {
        try {
            // inflate layout
            LayoutInflater inflater = LayoutInflater.from(this);
            // The current key is matched with or without the _inverse suffix and checks one button
            // at child indexes 0, 2 and so on up to 20; the odd indexes are skipped.
            LinearLayout dialogLayout = (LinearLayout) inflater.inflate(R.layout.chooser_sort_album_songs, null);
            // find widgets
            RadioGroup chooser = (RadioGroup) dialogLayout.findViewById(R.id.chooser);
            // get last state
            String sortOrderString = mainService.getSortAlbumTracks();
            // set it
            if (sortOrderString.equals("name") || sortOrderString.equals("name_inverse")) {
                ((RadioButton) chooser.getChildAt(0)).setChecked(true);
            } else if (sortOrderString.equals("artist") || sortOrderString.equals("artist_inverse")) {
                ((RadioButton) chooser.getChildAt(2)).setChecked(true);
            } else if (sortOrderString.equals("album_artist") || sortOrderString.equals("album_artist_inverse")) {
                ((RadioButton) chooser.getChildAt(4)).setChecked(true);
            } else if (sortOrderString.equals("composer") || sortOrderString.equals("composer_inverse")) {
                ((RadioButton) chooser.getChildAt(6)).setChecked(true);
            } else if (sortOrderString.equals("album") || sortOrderString.equals("album_inverse")) {
                ((RadioButton) chooser.getChildAt(8)).setChecked(true);
            } else if (sortOrderString.equals("genre") || sortOrderString.equals("genre_inverse")) {
                ((RadioButton) chooser.getChildAt(10)).setChecked(true);
            } else if (sortOrderString.equals("date") || sortOrderString.equals("date_inverse")) {
                ((RadioButton) chooser.getChildAt(12)).setChecked(true);
            } else if (sortOrderString.equals("track_number") || sortOrderString.equals("track_number_inverse")) {
                ((RadioButton) chooser.getChildAt(14)).setChecked(true);
            } else if (sortOrderString.equals("year") || sortOrderString.equals("year_inverse")) {
                ((RadioButton) chooser.getChildAt(16)).setChecked(true);
            } else if (sortOrderString.equals("duration") || sortOrderString.equals("duration_inverse")) {
                ((RadioButton) chooser.getChildAt(18)).setChecked(true);
            } else if (sortOrderString.equals("file_name") || sortOrderString.equals("file_name_inverse")) {
                ((RadioButton) chooser.getChildAt(20)).setChecked(true);
            }
            // build the dialog
            AlertDialog.Builder dialog = new AlertDialog.Builder(this);
            dialog.setView(dialogLayout);
            // Not cancelable, so the user must choose ascending or descending to leave.
            dialog.setCancelable(false);
            // The ascending button stores the plain key; the descending button stores the same key
            // with _inverse appended.
            dialog.setPositiveButton(getResources().getString(R.string.ascending), (dialogInterface, i) -> {
                int selectedRadioButtonId = chooser.getCheckedRadioButtonId();
                if (selectedRadioButtonId == R.id.name) {
                    setSortOrder("name");
                } else if (selectedRadioButtonId == R.id.artist) {
                    setSortOrder("artist");
                } else if (selectedRadioButtonId == R.id.album_artist) {
                    setSortOrder("album_artist");
                } else if (selectedRadioButtonId == R.id.composer) {
                    setSortOrder("composer");
                } else if (selectedRadioButtonId == R.id.album) {
                    setSortOrder("album");
                } else if (selectedRadioButtonId == R.id.genre) {
                    setSortOrder("genre");
                } else if (selectedRadioButtonId == R.id.date) {
                    setSortOrder("date");
                } else if (selectedRadioButtonId == R.id.track_number) {
                    setSortOrder("track_number");
                } else if (selectedRadioButtonId == R.id.year) {
                    setSortOrder("year");
                } else if (selectedRadioButtonId == R.id.duration) {
                    setSortOrder("duration");
                } else if (selectedRadioButtonId == R.id.file_name) {
                    setSortOrder("file_name");
                }
                // reloadSongs runs after the order is stored, so the rebuilt list uses the new
                // order.
                dialogInterface.cancel();
                // reloadList
                reloadSongs();
            });
            // Descending writes, for example, "year_inverse" when the year button is checked.
            dialog.setNegativeButton(getResources().getString(R.string.descending), (dialogInterface, i) -> {
                int selectedRadioButtonId = chooser.getCheckedRadioButtonId();
                if (selectedRadioButtonId == R.id.name) {
                    setSortOrder("name_inverse");
                } else if (selectedRadioButtonId == R.id.artist) {
                    setSortOrder("artist_inverse");
                } else if (selectedRadioButtonId == R.id.album_artist) {
                    setSortOrder("album_artist_inverse");
                } else if (selectedRadioButtonId == R.id.composer) {
                    setSortOrder("composer_inverse");
                } else if (selectedRadioButtonId == R.id.album) {
                    setSortOrder("album_inverse");
                } else if (selectedRadioButtonId == R.id.genre) {
                    setSortOrder("genre_inverse");
                } else if (selectedRadioButtonId == R.id.date) {
                    setSortOrder("date_inverse");
                } else if (selectedRadioButtonId == R.id.track_number) {
                    setSortOrder("track_number_inverse");
                } else if (selectedRadioButtonId == R.id.year) {
                    setSortOrder("year_inverse");
                } else if (selectedRadioButtonId == R.id.duration) {
                    setSortOrder("duration_inverse");
                } else if (selectedRadioButtonId == R.id.file_name) {
                    setSortOrder("file_name_inverse");
                }
                dialogInterface.cancel();
                // reloadList
                reloadSongs();
            });
            // show the dialog
            dialog.show();
        } catch (Exception e) {
        }
    }

    // show list type dialog
    public void showViewAsDialog() {
        try {
            // inflate layout
            LayoutInflater inflater = LayoutInflater.from(this);
            // getAlbumSongsListType holds the list type 1 to 4, checked at child indexes 0, 2, 4 and
            // 6. Type 4 is the grid, as getPageView and restoreListPosition show.
            LinearLayout dialogLayout = (LinearLayout) inflater.inflate(R.layout.chooser_songs_list_type, null);
            // find widgets
            RadioGroup chooser = (RadioGroup) dialogLayout.findViewById(R.id.chooser);
            // get last state
            int listType = mainService.getAlbumSongsListType();
            // set it
            if (listType == 1) {
                ((RadioButton) chooser.getChildAt(0)).setChecked(true);
            } else if (listType == 2) {
                ((RadioButton) chooser.getChildAt(2)).setChecked(true);
            } else if (listType == 3) {
                ((RadioButton) chooser.getChildAt(4)).setChecked(true);
            } else if (listType == 4) {
                ((RadioButton) chooser.getChildAt(6)).setChecked(true);
            }
            // build the dialog
            AlertDialog.Builder dialog = new AlertDialog.Builder(this);
            dialog.setView(dialogLayout);
            dialog.setCancelable(false);
            // The chosen type is stored first, then reloadSongs rebuilds the adapters and the
            // pager page, which swaps in the grid for type 4.
            dialog.setPositiveButton(getResources().getString(R.string.ok), (dialogInterface, i) -> {
                int selectedRadioButtonId = chooser.getCheckedRadioButtonId();
                if (selectedRadioButtonId == R.id.list_type_1) {
                    setListType(1);
                } else if (selectedRadioButtonId == R.id.list_type_2) {
                    setListType(2);
                } else if (selectedRadioButtonId == R.id.list_type_3) {
                    setListType(3);
                } else if (selectedRadioButtonId == R.id.list_type_4) {
                    setListType(4);
                }
                dialogInterface.cancel();
                // reloadList
                reloadSongs();
            });
            // show the dialog
            dialog.show();
        } catch (Exception e) {
        }
    }

    public void dismissLoadingDialog() {
        try {
            // Only the dialog currently held in loadingDialog is cancelled.
            if (loadingDialog != null) {
                loadingDialog.cancel();
            }
        } catch (Exception e) {
        }
    }

    // set sort order
    public void setSortOrder(String sortOrder) {
        try {
            // Stored in the service, which findTracks is expected to apply on the next reload.
            mainService.setSortAlbumTracks(sortOrder);
        } catch (Exception e) {
        }
    }

    // set list type
    public void setListType(int listType) {
        try {
            // The same value is read back by reloadSongs, getPageView, restoreListPosition and
            // openMultiSelect.
            mainService.setAlbumSongsListType(listType);
        } catch (Exception e) {
        }
    }

    // callback from mainService
    @Override
    public void onSortChanged(String newSortOrder) {
    }

    // callback from mainService
    @Override
    public void onShuffleChanged(boolean shuffleEnabled) {
        // Any shuffle callback from the service closes this screen.
        finish();
    }

    // callback from mainService
    @Override
    public void onLoopChanged(boolean loopEnabled) {
        // Reapplies the header and bottom bar flags.
        updateHeaderVisibility();
    }

    // callback from mainService
    @Override
    public void onRepeatChanged(boolean repeatEnabled) {
        // Rebuilds the list, reapplies any saved position, then closes the loading dialog if one
        // is showing.
        reloadSongs();
        restoreListPosition();
        dismissLoadingDialog();
    }

    // show loading dialog
    public void showLoadingDialog() {
        try {
            // inflate layout
            LayoutInflater inflater = LayoutInflater.from(this);
            // Not cancelable, so it stays until dismissLoadingDialog is called.
            LinearLayout dialogLayout = (LinearLayout) inflater.inflate(R.layout.layout_loading_media_files, null);
            // build the dialog
            AlertDialog.Builder dialog = new AlertDialog.Builder(this);
            dialog.setView(dialogLayout);
            dialog.setCancelable(false);
            // show the dialog
            loadingDialog = dialog.show();
        } catch (Exception e) {
        }
    }

    // show sleep timer dialog
    public void showSleepTimerAlreadySetDialog() {
        try {
            // inflate layout
            LayoutInflater inflater = LayoutInflater.from(this);
            LinearLayout dialogLayout = (LinearLayout) inflater.inflate(R.layout.layout_sleep_timer_already_set_dialog, null);
            // text
            sleepTimerText = dialogLayout.findViewById(R.id.sleep_timer_txt_2);
            // set it
            sleepTimerMinutes = (int) (mainService.getSleepTimerRemaining() / 1000);
            String text = String.format(Locale.getDefault(), "%02d:%02d:%02d", //
                    TimeUnit.SECONDS.toHours(sleepTimerMinutes), //
                    TimeUnit.SECONDS.toMinutes(sleepTimerMinutes) % TimeUnit.HOURS.toMinutes(1), //
                    TimeUnit.SECONDS.toSeconds(sleepTimerMinutes) % TimeUnit.MINUTES.toSeconds(1));
            sleepTimerText.setText(text);
            // build the dialog
            AlertDialog.Builder dialog = new AlertDialog.Builder(this);
            dialog.setView(dialogLayout);
            dialog.setCancelable(false);
            dialog.setPositiveButton(getResources().getString(R.string.ok), (dialogInterface, i) -> {
                try {
                    // Closing stops the refresh timer and drops the text reference while the sleep
                    // timer itself keeps running.
                    if (sleepTimerDialog != null) {
                        sleepTimerText = null;
                        sleepTimer.cancel();
                        sleepTimerDialog.cancel();
                    }
                } catch (Exception e) {
                }
            });
            dialog.setNegativeButton(getResources().getString(R.string.turn_off), (dialogInterface, i) -> {
                try {
                    // Passing 0 to startSleepTimer turns the sleep timer off.
                    mainService.startSleepTimer(0);
                    try {
                        mainService.showToast(getApplicationContext(), getString(R.string.sleep_timer_is_off), Toast.LENGTH_SHORT);
                    } catch (Exception e) {
                    }
                    if (sleepTimerDialog != null) {
                        sleepTimerText = null;
                        sleepTimer.cancel();
                        sleepTimerDialog.cancel();
                    }
                } catch (Exception e) {
                }
            });
            // show the dialog
            sleepTimerDialog = dialog.show();
            // start a timer for updating displayed time
            sleepTimer = new Timer();
            sleepHandler = new Handler();
            // init
            sleepTimerTask = new TimerTask() {
                @Override
                public void run() {
                    sleepHandler.post(() -> {
                        try {
                            int seconds = (int) (mainService.getSleepTimerRemaining() / 1000);
                            String timeString = String.format(Locale.getDefault(), "%02d:%02d:%02d", //
                                    TimeUnit.SECONDS.toHours(seconds), //
                                    TimeUnit.SECONDS.toMinutes(seconds) % TimeUnit.HOURS.toMinutes(1), //
                                    TimeUnit.SECONDS.toSeconds(seconds) % TimeUnit.MINUTES.toSeconds(1));
                            if (sleepTimerText != null) {
                                sleepTimerText.setText(timeString);
                            }
                        } catch (Exception e) {
                        }
                    });
                }
            };
            // schedule the timer
            sleepTimer.schedule(sleepTimerTask, 50, 500); // 500 = 0.5 seconds
        } catch (Exception e) {
        }
    }

    // show sleep timer dialog
    public void showSleepTimerDialog() {
        try {
            // inflate layout
            LayoutInflater inflater = LayoutInflater.from(this);
            LinearLayout dialogLayout = (LinearLayout) inflater.inflate(R.layout.layout_sleep_timer_dialog, null);
            // find widgets
            TextView valueText = (TextView) dialogLayout.findViewById(R.id.value_txt);
            SeekBar seekBar = (SeekBar) dialogLayout.findViewById(R.id.seek_bar);
            // set minutes
            sleepTimerMinutes = 0;
            // set text
            valueText.setText(getString(R.string.off));
            // set listener for the seekbar
            seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    // Each slider step is five minutes: progress 6 gives 30 minutes.
                    sleepTimerMinutes = seekBar.getProgress() * 5;
                    if (sleepTimerMinutes == 0) {
                        valueText.setText(getString(R.string.off));
                    } else {
                        valueText.setText(String.format(Locale.getDefault(), getString(R.string.this_many_minutes), sleepTimerMinutes));
                    }
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    sleepTimerMinutes = seekBar.getProgress() * 5;
                    if (sleepTimerMinutes == 0) {
                        valueText.setText(getString(R.string.off));
                    } else {
                        valueText.setText(String.format(Locale.getDefault(), getString(R.string.this_many_minutes), sleepTimerMinutes));
                    }
                }
            });
            // build the dialog
            AlertDialog.Builder dialog = new AlertDialog.Builder(this);
            dialog.setView(dialogLayout);
            dialog.setCancelable(false);
            dialog.setPositiveButton(getResources().getString(R.string.ok), (dialogInterface, i) -> {
                // start sleep timer
                mainService.startSleepTimer(sleepTimerMinutes * (long)60000);
                try {
                    if (sleepTimerMinutes != 0) {
                        mainService.showToast(getApplicationContext(), String.format(Locale.getDefault(), getString(R.string.music_will_stop_after_this_many_minutes), sleepTimerMinutes), Toast.LENGTH_SHORT);
                    } else {
                        mainService.showToast(getApplicationContext(), getString(R.string.sleep_timer_is_off), Toast.LENGTH_SHORT);
                    }
                } catch (Exception e) {
                }
                dialogInterface.cancel();
            });
            dialog.setNegativeButton(getResources().getString(R.string.cancel), (dialogInterface, i) -> dialogInterface.cancel());
            // show the dialog
            dialog.show();
        } catch (Exception e) {
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            // get settings
            preferences = getApplicationContext().getSharedPreferences("my_settings", Context.MODE_PRIVATE);
            // language
            language = preferences.getString("language", "system");
            appliedLanguage = language;
            // app font
            appFont = preferences.getInt("app_font", 0);
            appliedFont = appFont;
            // text size
            textSize = preferences.getInt("app_text_size", textSizeMax);
            appliedTextSize = textSize;
            // theme mode & theme color
            theme = preferences.getInt("theme", 0);
            appliedTheme = theme;
            lightThemeColor = preferences.getInt("theme_color_light", 0);
            appliedLightThemeColor = lightThemeColor;
            darkThemeColor = preferences.getInt("theme_color_dark", 0);
            appliedDarkThemeColor = darkThemeColor;
            dayStartTime = preferences.getFloat("day_start_time", 8.0f);
            appliedDayStartTime = dayStartTime;
            dayEndTime = preferences.getFloat("day_end_time", 20.0f);
            appliedDayEndTime = dayEndTime;
            amoledInDayNight = preferences.getBoolean("use_amoled_in_day_night_mode", false);
            appliedAmoledInDayNight = amoledInDayNight;
            // applyAutoTheme chooses the style from the day window and colors; its result later
            // picks the window background.
            themeStyle = MediaUtils.applyAutoTheme(this, theme, dayStartTime, dayEndTime, lightThemeColor, darkThemeColor, amoledInDayNight);
            // locale
            MediaUtils.setAppLocale(this, language);
            // apply font style
            MediaUtils.applyFontStyle(this, appFont);
            // apply text size style
            MediaUtils.applyTextSizeStyle(this, textSize);
        } catch (Exception e) {
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_album_songs);
        // find widgets
        rootLayout = (LinearLayout) findViewById(R.id.root);
        headerLayout = (LinearLayout) findViewById(R.id.header);
        bottomLayout = (LinearLayout) findViewById(R.id.bottom);
        lowBottomLayout = (LinearLayout) findViewById(R.id.low_bottom);
        simpleSeekBar = (HorizontalSeekBar) findViewById(R.id.simple_seek_bar);
        // obtain a layout inflater
        layoutInflater = LayoutInflater.from(this);
        // find widgets
        songListView = (ListView) layoutInflater.inflate(R.layout.listview, null);
        songGridView = (GridView) layoutInflater.inflate(R.layout.gridview_small, null);
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        playPauseButton = (ImageView) findViewById(R.id.play_pause);
        settingsButton = (ImageView) findViewById(R.id.settings_button);
        headerText = (TextView) findViewById(R.id.header_txt);
        songNameText = (TextView) findViewById(R.id.song_name);
        artistNameText = (TextView) findViewById(R.id.artist_name);
        albumArtView = (ImageView) findViewById(R.id.album_art);
        // long press on the settings button
        settingsButton.setOnLongClickListener(view -> {
            try {
                // The submenu opens only when isSettingsButtonLongClickable is true, but the long press is
                // consumed in every case.
                if (mainService.isSettingsButtonLongClickable()) {
                    PopupMenu popup = new PopupMenu(this, view);
                    MenuInflater inflater = getMenuInflater();
                    inflater.inflate(R.menu.menu_sub_settings, popup.getMenu());
                    popup.show();
                    popup.setOnMenuItemClickListener(item -> {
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
                        } catch (Exception e) {
                        }
                        return true;
                    });
                }
            } catch (Exception e) {
            }
            return true;
        });
        // seek bar listeners
        simpleSeekBar.addOnChangeListener(new Slider.OnChangeListener() {
            @Override
            public void onValueChange(Slider slider, float v, boolean b) {
            }
        });
        simpleSeekBar.addOnSliderTouchListener(new Slider.OnSliderTouchListener() {
            @Override
            public void onStartTrackingTouch(Slider slider) {
                isSeeking = true;
            }

            @Override
            public void onStopTrackingTouch(Slider slider) {
                isSeeking = false;
                // Value over 1000 times duration gives milliseconds: value 250 with a 200,000 ms
                // track seeks to 50,000.
                mainService.seek((int) (slider.getValue() / 1000 * mainService.getTrackDuration()));
            }
        });
        // touch listener for the bottom area
        lowBottomLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Only down and up are handled; moves and cancels fall through.
                int action = event.getAction();
                switch (action) {
                    case MotionEvent.ACTION_DOWN:
                        touchDownX = event.getX();
                        touchDownY = event.getY();
                        break;
                    case MotionEvent.ACTION_UP:
                        touchUpX = event.getX();
                        touchUpY = event.getY();
                        float deltaX = touchUpX - touchDownX;
                        float deltaY = touchUpY - touchDownY;
                        // user swiped horizontal
                        if (Math.abs(deltaX) > Math.abs(deltaY)) {
                            if (deltaX > 100) { // left to right
                                swipeRight();
                            } else if (deltaX < -100) { // right to left
                                swipeLeft();
                            } else if (Math.abs(deltaX) < 60) { // click on bottom area
                                bottomClicked(null);
                            }
                        }
                        // user swiped vertical
                        else if (Math.abs(deltaY) > Math.abs(deltaX)) {
                            if (deltaY > 100) { // top to bottom
                                swipeDown();
                            } else if (deltaY < -100) { // bottom to top
                                swipeUp();
                            } else if (Math.abs(deltaY) < 60) { // click on bottom area
                                bottomClicked(null);
                            }
                        }
                        // user made a diagonal swipe
                        else if (Math.abs(deltaY) == Math.abs(deltaX)) {
                            bottomClicked(null);
                        }
                        break;
                }
                // Returns false so the views below still receive the touch events.
                return false;
            }
        });
        // item long click for songs list view
        songListView.setOnItemLongClickListener((adapterView, view, i, l) -> {
            try {
                if (songs.size() > 0) {
                    openMultiSelect(((SongViewHolder)view.getTag()).songId); // open multi select for the selected song
                }
            } catch (Exception e) {
            }
            return true;
        });
        // item long click for songs grid view
        songGridView.setOnItemLongClickListener((adapterView, view, i, l) -> {
            try {
                if (songs.size() > 0) {
                    openMultiSelect(((SongViewHolder)view.getTag()).songId); // open multi select for the selected song
                }
            } catch (Exception e) {
            }
            return true;
        });
        // timer. refresh activity every 200 ms (for updating seek bar, song, artist, album art)
        positionTimer = new Timer();
        positionHandler = new Handler();
        positionTimerTask = new TimerTask() {
            @Override
            public void run() {
                positionHandler.post(() -> {
                    // refresh play/pause state
                    try {
                        // The icon changes only when the state flips, not on every tick.
                        if (isPlaying != mainService.isPlaybackActive()) {
                            isPlaying = mainService.isPlaybackActive();
                            if (isPlaying) {
                                playPauseButton.setImageResource(R.drawable.pause_1);
                            } else {
                                playPauseButton.setImageResource(R.drawable.play_1);
                            }
                        }
                    } catch (Exception e) {
                    }
                    // refresh seek bar position
                    try {
                        if (!isSeeking) {
                            // Position times 1000 over duration: 30,000 ms of a 240,000 ms track
                            // gives 125. A zero duration throws on long division and the slider is
                            // skipped for that tick.
                            long position = mainService.getPosition() * 1000L / mainService.getTrackDuration();
                            simpleSeekBar.setValue(position);
                        }
                    } catch (Exception e) {
                    }
                    // refresh bottom layout
                    try {
                        // update bottom layout
                        if (currentSongId != mainService.getCurrentTrackId()) {
                            currentSongId = mainService.getCurrentTrackId();
                            songNameText.setText(mainService.getCurrentTitle());
                            artistNameText.setText(mainService.getArtistName());
                            albumArtView.setImageBitmap(mainService.getAlbumArtBitmap(getApplicationContext()));
                            songAdapter.notifyDataSetChanged();
                        }
                    } catch (Exception e) {
                    }
                });
            }
        };
        positionTimer.schedule(positionTimerTask, 100, 200); // after 0.1 second, repeated every 0.2 seconds
    }

    // apply settings
    public void applySettings() {
        // Runs from onResume: rereads all display settings and recreates the activity if any
        // differ from what was applied.
        try {
            // restart activity on changing theme, language, or font
            theme = preferences.getInt("theme", 0);
            lightThemeColor = preferences.getInt("theme_color_light", 0);
            darkThemeColor = preferences.getInt("theme_color_dark", 0);
            language = preferences.getString("language", "system");
            appFont = preferences.getInt("app_font", 0);
            textSize = preferences.getInt("app_text_size", textSizeMax);
            dayStartTime = preferences.getFloat("day_start_time", 8.0f);
            dayEndTime = preferences.getFloat("day_end_time", 20.0f);
            amoledInDayNight = preferences.getBoolean("use_amoled_in_day_night_mode", false);
            // The window colors and background are reapplied on every resume, whether or not
            // anything changed.
            applyWindowStyle(this);
            // Floats are compared exactly, so any stored change to the day start or end, even a
            // small one, triggers a recreate.
            if (appliedTheme != theme ||
                    appliedLightThemeColor != lightThemeColor ||
                    appliedFont != appFont ||
                    !appliedLanguage.equals(language) ||
                    appliedDarkThemeColor != darkThemeColor ||
                    appliedDayStartTime != dayStartTime ||
                    appliedTextSize != textSize ||
                    appliedDayEndTime != dayEndTime ||
                    appliedAmoledInDayNight != amoledInDayNight)
            {
                appliedTheme = theme;
                appliedLightThemeColor = lightThemeColor;
                appliedDarkThemeColor = darkThemeColor;
                appliedDayStartTime = dayStartTime;
                appliedDayEndTime = dayEndTime;
                appliedAmoledInDayNight = amoledInDayNight;
                appliedFont = appFont;
                appliedLanguage = language;
                appliedTextSize = textSize;
                // recreate reruns onCreate, which applies the new settings before inflating.
                recreate();
            }
        } catch (Exception e) {
        }
    }

    // apply window style
    public void applyWindowStyle(Activity activity) {
        try {
            Window window = activity.getWindow();
            // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is needed for the status and navigation bar colors
            // below to take effect.
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(activity.getResources().getColor(R.color.topStatusBarColorMax));
            window.setNavigationBarColor(activity.getResources().getColor(R.color.bottomNavColorMax));
            // themeStyle picks one of backgroundImages.
            window.setBackgroundDrawableResource(backgroundImages[themeStyle]);
        } catch (Exception e) {
        }
    }

    // open the tag editor for a song
    public void editSongTags(long songId) {
        try {
            // Routes menu tag edits to openTagEditor.
            openTagEditor(songId);
        } catch (Exception e) {
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try {
            // On RESULT_OK the pending ids are removed from the service library and the list is
            // cleared for the next request.
            if (requestCode == 1236) {
                if (resultCode == RESULT_OK) {
                    mainService.removeTracks(pendingDeleteIds);
                    pendingDeleteIds.clear();
                    mainService.showToast(getApplicationContext(), getString(R.string.deleted_successfully), Toast.LENGTH_SHORT);
                }
            } else if (requestCode == 1237) {
                // Same removal as above, but this branch also closes the activity.
                if (resultCode == RESULT_OK) {
                    mainService.removeTracks(pendingDeleteIds);
                    pendingDeleteIds.clear();
                    finish();
                    mainService.showToast(getApplicationContext(), getString(R.string.deleted_successfully), Toast.LENGTH_SHORT);
                }
            }
        } catch (Exception e) {
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        try {
            // Keeps getIntent current so restoreListPosition and a later service connection read
            // this intent's extras.
            setIntent(intent);
        } catch (Exception e) {
        }
        super.onNewIntent(intent);
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
    }

    // reload the list with a new set of songs
    public void reloadSongs() {
        // Saves the scroll state of both views before the adapters are replaced.
        try {
            songListState = songListView.onSaveInstanceState();
            songGridState = songGridView.onSaveInstanceState();
        } catch (Exception ex) {
        }
        // build the list
        try {
            // songs is reset before findTracks, so if that call throws the list stays empty.
            songs = new ArrayList();
            songs.addAll(mainService.findTracks(albumName, artistName));
        } catch (Exception exception) {
        }
        // build an array to list songs ids
        try {
            // songIds is rebuilt in the same order as songs.
            songIds = new long[songs.size()];
            for (int i=0; i<songs.size(); i++) {
                songIds[i] = ((Song) songs.get(i)).getId();
            }
        } catch (Exception exception) {
        }
        // create adapter objects
        try {
            // Needs both services; before PreferencesService connects this throws and the old
            // adapters stay.
            songAdapter = new AlbumSongAdapter(
                    this,
                    songs,
                    mainService.getAlbumSongsListType(),
                    preferencesService.getAlbumSongsDisplaySettings(),
                    mainService.isReadEmbeddedAlbumArts(),
                    mainService.isJAudioTagger(),
                    mainService.isReadAlbumArtsFromFilePaths(),
                    mainService.isHighlightPlayingTrackInLists(),
                    mainService.isLoadAlbumArtsInLists(),
                    mainService.isExtraSpacingInListMenu()
            );
            emptyAdapter = new SearchEmptyListAdapter(
                    this,
                    new ArrayList(Collections.singleton(""))
            );
            // Both views get the same adapter, so switching the list type needs no second adapter.
            songListView.setAdapter(songs.size() > 0 ? songAdapter : emptyAdapter);
            songGridView.setAdapter(songs.size() > 0 ? songAdapter : emptyAdapter);
        } catch (Exception exception) {
        }
        try {
            // Restores the saved scroll state right after the new adapters are set.
            songListView.onRestoreInstanceState(songListState);
            songGridView.onRestoreInstanceState(songGridState);
        } catch (Exception exception) {
        }
        // set header text
        try {
            // The header shows only the album name, the same string passed to findTracks.
            headerText.setText(String.format("%s", albumName));
        } catch (Exception exception) {
        }
        // create pager adapter
        pagerAdapter = new AlbumSongsPagerAdapter(1, new String[] {
                getString(R.string.tracks),
        });
        viewPager.setAdapter(pagerAdapter);
    }

    // pager adapter holding the songs list
    public class AlbumSongsPagerAdapter extends PagerAdapter {
        /**
         * pageCount and pageTitles are fixed at construction; getPageView only knows page 0.
         */
        int pageCount;
        String[] pageTitles;
        public AlbumSongsPagerAdapter(int pageCount, String[] pageTitles) {
            this.pageCount = pageCount;
            this.pageTitles = pageTitles;
        }
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            ((ViewPager) container).removeView((View) object);
        }
        @Override
        public int getCount() {
            return pageCount;
        }
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The same list or grid object is returned each time, not a new view.
            View view = getPageView(position);
            ((ViewPager)container).addView(view, 0);
            return view;
        }
        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == (View) arg1;
        }
        // get page view
        public View getPageView(int index) {
            switch (index) {
                case 0:
                    // List type 4 shows the grid only when there are songs; an empty album falls
                    // back to the list showing the placeholder.
                    if (mainService.getAlbumSongsListType() == 4) {
                        return songs.size() > 0 ? songGridView : songListView;
                    } else {
                        return songListView;
                    }
            }
            // Any index other than 0 gets null.
            return null;
        }
    }

    // restore list's last position
    public void restoreListPosition() {
        try {
            // tmp1 and tmp2 carry the saved first visible item and pixel offset.
            int firstVisibleItem = getIntent().getIntExtra("tmp1", -1);
            int top = getIntent().getIntExtra("tmp2", -1);
            boolean hasOffset = getIntent().hasExtra("tmp2");
            getIntent().getParcelableExtra("tmp5");
            // The extras are removed after one read so a later onResume does not jump back to the
            // same place.
            getIntent().removeExtra("tmp1");
            getIntent().removeExtra("tmp2");
            getIntent().removeExtra("tmp5");
            getIntent().removeExtra("intent_extra");
            // -1 in tmp1, or no tmp2, means nothing was saved. The grid restores only the first item;
            // it does not use the pixel offset that the list applies.
            if (firstVisibleItem == -1 || !hasOffset) {
                return;
            }
            if (mainService.getAlbumSongsListType() == 4) {
                // grid style
                songGridView.setSelection(firstVisibleItem);
            } else {
                // list style
                songListView.setSelectionFromTop(firstVisibleItem, top);
            }
        } catch (Exception e) {
        }
    }

    // open multi select activity for a selected song
    public void openMultiSelect(long songId) {
        try {
            // store last position in the list
            int firstVisibleItem;
            int top;
            Parcelable listState;
            if (mainService.getAlbumSongsListType() == 4) {
                // grid style
                firstVisibleItem = songGridView.getFirstVisiblePosition();
                // top is the first child's offset; a first row scrolled 40 px up gives -40. An
                // empty view returns null here, throws, and multi-select does not open.
                top = songGridView.getChildAt(0).getTop();
                listState = songGridView.onSaveInstanceState();
            } else {
                // list style
                firstVisibleItem = songListView.getFirstVisiblePosition();
                top = songListView.getChildAt(0).getTop();
                listState = songListView.onSaveInstanceState();
            }
            // open multi select activity
            Intent intent = new Intent(getApplicationContext(), ActivityMultiSelectAlbumSongs.class);
            try {
                // store first visible item
                intent.putExtra("tmp1", firstVisibleItem);
                // store top
                intent.putExtra("tmp2", top);
                // store list state
                intent.putExtra("tmp5", listState);
                // store song id
                intent.putExtra("tmp3", songId);
                // store which list opened the multi select
                intent.putExtra("intent_extra", "album_songs");
                // send album name & artist name
                intent.putExtra("album_name", albumName);
                intent.putExtra("artist_name", artistName);
                intent.putExtra("album_id", albumId);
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

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        try {
            // The bind chain starts again on resume until MainService is bound.
            if (!isServiceBound) {
                preferencesIntent = new Intent(this, PreferencesService.class);
                startForegroundService(preferencesIntent);
                // Only PreferencesService is bound here; its connection starts MainService.
                isPreferencesBound = bindService(preferencesIntent, preferencesServiceConnection, Context.BIND_AUTO_CREATE);
            }
        } catch (Exception e) {
        }
        // apply settings
        applySettings();
        // restore last position in list
        if (isServiceBound) {
            // Only when bound, because restoreListPosition reads the list type from the service.
            restoreListPosition();
        }
        super.onResume();
    }

    @Override
    public void onDestroy() {
        try {
            // Each service is unbound if it is bound. The listener is removed first, so no
            // callback reaches a destroyed screen.
            if (isServiceBound) {
                // Releases any preview player before the listener is removed.
                mainService.releasePreloadPlayer();
                mainService.removeListener(this);
                unbindService(mainServiceConnection);
                isServiceBound = false;
            }
            if (isPreferencesBound) {
                unbindService(preferencesServiceConnection);
                isPreferencesBound = false;
            }
        } catch (Exception e) {
        }
        try {
            // Stops the 200 ms position refresh so no posted task touches views after destroy.
            positionTimer.cancel();
        } catch (Exception e) {
        }
        // Also covers a preview dialog still open when the activity is destroyed.
        cancelPreviewTimer();
        try {
            // sleepTimer is null unless the already-set dialog was opened; the catch covers that
            // case.
            sleepTimer.cancel();
        } catch (Exception e) {
        }
        super.onDestroy();
    }

    @Override
    public void onStart() {
        super.onStart();
    }
}
