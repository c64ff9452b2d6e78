/*
 * Shows the tracks and albums of one album artist in a two-page ViewPager and sends every user
 * action on them to the bound MainService. Binding runs as a chain: onResume starts and binds
 * PreferencesService, that connection starts and binds MainService, and the MainService connection
 * reads the artist name and then either waits behind a loading dialog or calls reloadContent at
 * once. reloadContent copies the service's lists into songs, albums and songIds, rebuilds the
 * shared adapters and the pager, and keeps each view's scroll place across the rebuild. A 200 ms
 * timer task copies playback state into the bottom bar. Dialogs and popup menus for tracks,
 * albums, sorting, view modes, playlists, previews and the sleep timer each call the service
 * directly, and nearly every handler swallows its exceptions, so a failing step ends only that
 * action.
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

import app.model.Album;
import app.model.Playlist2;
import app.model.PlaylistListener;
import app.model.Song;
import app.model.SongViewHolder;
import power.amp.musicplayer.pi.audioplayer.R;
import app.ui.AlbumListAdapter;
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

public class ActivityAlbumArtistSongs extends BaseActivity implements PlaylistListener {

    /**
     * Opened in onCreate on the private "my_settings" file. loadSettings reads it again on every
     * resume to notice theme, colour, font, language, text size or day-window changes made
     * elsewhere.
     */
    SharedPreferences settings;

    PreferencesService preferencesService;
    MainService mainService;

    Intent preferencesServiceIntent;
    Intent mainServiceIntent;

    /**
     * Set only when the main service connection delivers its binder, and cleared on disconnect or
     * in onDestroy. onResume uses it to decide whether the whole bind chain must start again, and
     * exitButtonClicked uses it to avoid calling a service that was never reached.
     */
    boolean serviceBound = false;
    /**
     * Takes the result of bindService in onResume and is set again on connection. onDestroy
     * unbinds the preferences service only while it is true, so an unbind is never attempted for a
     * bind that was refused.
     */
    boolean preferencesBound = false;

    /**
     * Last value of isPlaybackActive seen by the update task. Until the first tick after binding
     * it is false, so a tap on the play/pause button in that window asks the service to resume.
     */
    boolean playing = false;

    /**
     * Id of the track whose title, artist and art the bottom bar shows. Starting at -2 makes the
     * first update tick after binding see a difference from getCurrentTrackId and fill the bar.
     */
    long lastSongId = -2;
    int theme = 0;
    /**
     * Each last* field holds the value applied when this activity instance was created.
     * loadSettings compares the freshly read value with it and calls recreate on any difference,
     * so the new appearance is applied by building the screen again.
     */
    int lastTheme = 0;
    /**
     * Index into backgroundDrawables returned by MediaUtils.applyAutoTheme in onCreate.
     * applyWindowStyle looks it up on every resume; an index outside 0 to 2 makes that lookup
     * throw, and the window background keeps its previous drawable.
     */
    int backgroundIndex = 0;
    int colorLight = 0;
    int lastColorLight = 0;
    int colorDark = 0;
    int lastColorDark = 0;
    /**
     * Scroll state of each of the five content views, taken just before reloadContent swaps their
     * adapters and handed back just after, so a reload keeps the user's place in every view.
     */
    Parcelable songsListState = null;
    Parcelable songsGridState = null;
    Parcelable albumsGridState = null;
    Parcelable albumsListState = null;
    Parcelable albumsSmallGridState = null;
    /**
     * Selected pager page, 0 for tracks and 1 for albums. onPageSelected keeps it current, and
     * reloadContent selects it again after installing a new pager adapter.
     */
    int currentPage = 0;
    TabPagerAdapter tabAdapter;
    /**
     * Filled from the album_artist_name intent extra when the main service connects. It is the key
     * for getAlbumArtistSongs and getAlbumArtistAlbums, the header text, and the label passed with
     * every playlist source started here.
     */
    String albumArtistName = "";

    LayoutInflater inflater;

    ViewPager viewPager;

    LinearLayout rootLayout;
    LinearLayout headerLayout;
    LinearLayout bottomLayout;
    LinearLayout lowBottomBar;

    HorizontalSeekBar simpleSeekBar;
    TextView headerText;
    TextView songNameView;
    TextView artistNameView;
    ImageView albumArtView;
    ImageView playPauseButton;
    ImageView settingsButton;

    ImageView shuffleButton;
    ImageView playAllButton;

    /**
     * The five content views are inflated once in onCreate without a parent. TabPagerAdapter
     * attaches one track view and one album view, chosen by the current list types and list sizes.
     */
    ListView songsList;
    ListView albumsList;

    GridView songsGrid;
    GridView albumsGrid;
    GridView albumsSmallGrid;

    /**
     * Rebuilt on each reloadContent; songAdapter also gets notifyDataSetChanged from the update
     * task when the playing track changes.
     */
    SongListAdapter songAdapter;
    AlbumListAdapter albumAdapter;
    SearchEmptyListAdapter emptyAdapter;

    /**
     * Copies of the service lists made by reloadContent. The empty-tab guards, shuffle, findAlbum
     * and the whole-list playlist actions read these copies, so they see the lists as of the last
     * reload.
     */
    ArrayList<Song> songs;
    ArrayList<Album> albums;

    /**
     * Ids of songs in the same order, rebuilt with them. Passed as the queue source whenever a
     * single track is played or shuffled from this screen.
     */
    long[] songIds;

    /**
     * updateTask runs on the Timer's own background thread and only posts work to updateHandler,
     * which is created on the main thread in onCreate, because the views it changes may be touched
     * only from that thread.
     */
    TimerTask updateTask;
    Timer updateTimer;
    Handler updateHandler;

    /**
     * Same Timer-plus-Handler pattern for the preview dialog, ticking every 100 ms;
     * stopPreviewTimer cancels previewTimer when the dialog closes or the activity ends.
     */
    TimerTask previewTask;
    Timer previewTimer;
    Handler previewHandler;

    /**
     * Ids included in the last delete request. onActivityResult passes them to removeTracks once
     * the system reports that the user confirmed.
     */
    ArrayList pendingDeleteIds;

    /**
     * The blocking dialog shown while the service loads its library; dismissLoadingDialog closes
     * it.
     */
    AlertDialog loadingDialog;

    String language;
    String lastLanguage;

    /**
     * Each menu dialog is kept in a field so that its row listeners, which are created before
     * builder.show returns, can close it when a row is tapped.
     */
    AlertDialog mainMenuDialog;
    AlertDialog songMenuDialog;
    AlertDialog albumMenuDialog;
    AlertDialog playlistDialog;

    int textSize;
    int lastTextSize;

    /**
     * The open sleep timer status dialog; its two buttons close it through this field.
     */
    AlertDialog sleepTimerDialog;

    /**
     * Minutes chosen in the sleep timer setup dialog. showSleepTimerStatus also writes into it
     * when it opens.
     */
    int sleepMinutes = 0;
    /**
     * Countdown label of the open status dialog. It is set to null when that dialog closes, so a
     * refresh tick still pending no longer writes to it.
     */
    TextView sleepTimerText = null;
    Timer sleepTimer;
    TimerTask sleepTimerTask;

    int appFont;
    int lastAppFont;

    boolean amoled;
    boolean lastAmoled;

    float dayStartTime;
    float lastDayStartTime;

    float dayEndTime;
    float lastDayEndTime;

    /**
     * Views of the preview dialog currently open, read by the preview timer task on every tick.
     */
    SeekBar previewSeekBar;
    ImageView previewPlayPauseButton;

    Handler sleepTimerHandler;

    /**
     * True while the user drags the bottom slider, so the update task stops writing the playback
     * position into the slider under the finger.
     */
    boolean seeking = false;

    /**
     * Pointer coordinates from ACTION_DOWN and ACTION_UP on the low bottom bar. The differences
     * decide between a swipe, a tap and no action.
     */
    float touchStartX = 0;
    float touchEndX = 0;
    float touchStartY = 0;
    float touchEndY = 0;
    /**
     * Minimum travel in pixels along the dominant axis for a swipe. Travel below 60 counts as a
     * tap, and travel from 60 up to 100 does nothing.
     */
    final int swipeThreshold = 100;


    /**
     * Window backgrounds selected by backgroundIndex in applyWindowStyle.
     */
    int[] backgroundDrawables = {
            R.drawable.z_bk_1,
            R.drawable.z_bk_2,
            R.drawable.z_bk_3
    };


    /**
     * Second link of the bind chain, started from the preferences connection. On connect it
     * registers this activity as a service listener, reads the artist name and loads the screen.
     */
    ServiceConnection mainServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            try {
                MainService.LocalBinder mainBinder = (MainService.LocalBinder) binder;
                mainService = mainBinder.getService();
                serviceBound = true;
                // From here on the service can call onRepeatChanged, onShuffleChanged and
                // onLoopChanged on this activity; onDestroy removes the listener again.
                mainService.addListener(ActivityAlbumArtistSongs.this);
            } catch (Exception e) {
            }
            try {
                // Read from the current intent on each connection; onNewIntent replaces that
                // intent when this screen is reused.
                albumArtistName = getIntent().getStringExtra("album_artist_name");
            } catch (Exception e) {
            }
            // The order matters. Visibility is set first. Then either the loading dialog opens,
            // and only onRepeatChanged later fills the lists, restores the scroll position and
            // closes it, or the lists are filled at once. restoreScrollPosition runs after the
            // fill because it needs the adapters in place.
            updateViewVisibility();
            if (mainService.isLoading()) {
                showLoadingDialog();
            } else {
                reloadContent();
                restoreScrollPosition();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Only the flag is cleared. mainService still holds its old reference, and because
            // serviceBound is now false the next onResume starts the bind chain again.
            serviceBound = false;
        }
    };


    /**
     * First link of the bind chain. MainService is started and bound from inside this callback,
     * after preferencesService has been assigned, so reloadContent can read display settings from
     * it once the main connection arrives.
     */
    ServiceConnection preferencesServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            try {
                PreferencesService.LocalBinder preferencesBinder = (PreferencesService.LocalBinder) binder;
                preferencesService = preferencesBinder.getService();
                preferencesBound = true;
            } catch (Exception e) {
            }
            try {
                mainServiceIntent = new Intent(getApplicationContext(), MainService.class);
                // startForegroundService keeps the player service running independently of this
                // binding, and bindService gives this activity direct access to its methods.
                startForegroundService(mainServiceIntent);
                bindService(mainServiceIntent, mainServiceConnection, Context.BIND_AUTO_CREATE);
            } catch (Exception e) {
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Clears only the flag, so onDestroy then skips unbinding the preferences service.
            preferencesBound = false;
        }
    };


    /**
     * Asks the system, through a user confirmation, to delete MediaStore audio entries by id.
     * Only the ids included in the request are kept in pendingDeleteIds. The result
     * returns to onActivityResult under request code 1236.
     */
    private void requestDeleteSongs(ArrayList<Long> ids) {
        pendingDeleteIds = new ArrayList<>();

        ArrayList<Uri> uriList = new ArrayList<>();
        for (int i = 0; i < ids.size(); i++) {
            // Only positive ids become content URIs. Example: ids {12, -3, 40, 0} give two URIs
            // and pendingDeleteIds {12, 40}, and the toast below reports 2 files, that is ids.size
            // minus uriList.size.
            if (ids.get(i) > 0) {
                Uri uriSong = ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, ids.get(i));
                uriList.add(uriSong);
                pendingDeleteIds.add(ids.get(i));
            }
        }

        if (uriList.size() < ids.size()) {
            mainService.showToastMessage(String.format(Locale.getDefault(), getString(R.string.no_write_permission_for_this_many_files), (ids.size() - uriList.size())));
        }

        // With no positive id no request is made, so onActivityResult is not reached for it and
        // pendingDeleteIds stays empty.
        if (uriList.size() > 0) {
            // subList over the full range covers every collected URI, so they all go into one
            // system confirmation.
            List<Uri> sorted = uriList.subList(0, uriList.size());
            PendingIntent pi = MediaStore.createDeleteRequest(getContentResolver(), sorted);
            try {
                // Request code 1236 is the one onActivityResult matches; the null fill-in intent
                // and zero flag values send the system request unchanged.
                startIntentSenderForResult(pi.getIntentSender(), 1236, null, 0, 0, 0);
            } catch (Exception e) {
            }
        }
    }

    /**
     * Single-track form of requestDeleteSongs under the same request code 1236. The id is recorded
     * before its sign is checked, and only a negative id is refused with a toast; zero and
     * positive ids go on to the system confirmation.
     */
    private void requestDeleteSong(long id) {
        pendingDeleteIds = new ArrayList<>();
        pendingDeleteIds.add(id);

        if (id < 0) {
            mainService.showToastMessage(getString(R.string.no_write_permission_for_this_file));
        } else {
            Uri uriSong = ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, id);
            List<Uri> sorted = Collections.singletonList(uriSong);
            PendingIntent pi = MediaStore.createDeleteRequest(getContentResolver(), sorted);
            try {
                startIntentSenderForResult(pi.getIntentSender(), 1236, null, 0, 0, 0);
            } catch (Exception e) {
            }
        }
    }

    /**
     * Opens the year screen for the value getMaxYear returns for this album.
     * FLAG_ACTIVITY_REORDER_TO_FRONT brings a running year screen forward instead of stacking a
     * second one.
     */
    public void openYearSongsByAlbum(String albumName, String artistName) {
        try {
            Album album = findAlbum(albumName, artistName);
            int year = album.getMaxYear();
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
     * Same as the album form but with the single track's getYear. If the lookup or any later step
     * throws, the catch ends the action and nothing opens.
     */
    public void openYearSongsBySong(long songId) {
        try {
            Song song = mainService.findSongById(songId);
            int year = song.getYear();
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
     * Compares with lastSongId, which the update task keeps in step with the service, so the
     * answer can trail the service by up to one 200 ms tick.
     */
    public boolean isCurrentSong(long songId) {
        return songId == lastSongId;
    }


    public void onSwipeDown() {
    }


    public void onSwipeLeft() {
    }


    public void onSwipeRight() {
    }


    /**
     * An upward swipe on the bottom bar opens the player screen; the other three swipe directions
     * have no action.
     */
    public void onSwipeUp() {
        try {
            bottomClicked(null);
        } catch (Exception ignored) {
        }
    }


    /**
     * Opens the display settings for the albums tab; listOptionsButtonClicked calls it when page 1
     * is showing and holds albums.
     */
    public void openAlbumListSettings() {
        try {
            Intent intent = new Intent(getApplicationContext(), ActivitySettingsListsAlbumArtistAlbums.class);
            try {
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            } catch (Exception e) {
            }
            startActivity(intent);
        } catch (Exception e) {
        }
    }


    /**
     * Opens the display settings for the tracks tab; listOptionsButtonClicked calls it when page 0
     * is showing and holds tracks.
     */
    public void openSongListSettings() {
        try {
            Intent intent = new Intent(getApplicationContext(), ActivitySettingsListsAlbumArtistSongs.class);
            try {
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            } catch (Exception e) {
            }
            startActivity(intent);
        } catch (Exception e) {
        }
    }


    /**
     * Preselects the radio button for the stored album list type and, on OK, stores the chosen
     * type and reloads so getPageView attaches the view that matches it.
     */
    public void showAlbumsViewChooser() {
        try {
            LayoutInflater layoutInflater = LayoutInflater.from(ActivityAlbumArtistSongs.this);
            LinearLayout linearLayout = (LinearLayout) layoutInflater.inflate(R.layout.chooser_albums_list_type, null);
            RadioGroup radioGroup = linearLayout.findViewById(R.id.chooser);

            int value = mainService.getAlbumArtistAlbumsListType();
            // Type v checks child 2×(v−1), so the layout must keep each option's RadioButton at an
            // even position: type 3 checks child 4. A type outside 1 to 5 leaves nothing checked.
            if (value == 1) {
                ((RadioButton) radioGroup.getChildAt(0)).setChecked(true);
            } else if (value == 2) {
                ((RadioButton) radioGroup.getChildAt(2)).setChecked(true);
            } else if (value == 3) {
                ((RadioButton) radioGroup.getChildAt(4)).setChecked(true);
            } else if (value == 4) {
                ((RadioButton) radioGroup.getChildAt(6)).setChecked(true);
            } else if (value == 5) {
                ((RadioButton) radioGroup.getChildAt(8)).setChecked(true);
            }

            AlertDialog.Builder builder = new AlertDialog.Builder(ActivityAlbumArtistSongs.this);
            builder.setView(linearLayout);
            builder.setCancelable(false);
            builder.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    // With nothing checked the id is -1, so no type is stored, yet the dialog
                    // still closes and reloadContent still runs.
                    int id = radioGroup.getCheckedRadioButtonId();
                    if (id == R.id.list_type_1) {
                        setAlbumsListType(1);
                    } else if (id == R.id.list_type_2) {
                        setAlbumsListType(2);
                    } else if (id == R.id.list_type_3) {
                        setAlbumsListType(3);
                    } else if (id == R.id.list_type_4) {
                        setAlbumsListType(4);
                    } else if (id == R.id.list_type_5) {
                        setAlbumsListType(5);
                    }
                    // The type is already saved in the service, and reloadContent reads it back
                    // through getAlbumArtistAlbumsListType when building the adapter and the
                    // pager.
                    dialogInterface.cancel();
                    reloadContent();
                }
            });
            builder.show();
        } catch (Exception e) {
        }
    }


    /**
     * Track counterpart of showAlbumsViewChooser with four types; type 4 is the grid, the mode
     * getPageView, openMultiSelectSongs and restoreScrollPosition test for.
     */
    public void showSongsViewChooser() {
        try {
            LayoutInflater layoutInflater = LayoutInflater.from(ActivityAlbumArtistSongs.this);
            LinearLayout linearLayout = (LinearLayout) layoutInflater.inflate(R.layout.chooser_songs_list_type, null);
            RadioGroup radioGroup = linearLayout.findViewById(R.id.chooser);

            int value = mainService.getAlbumArtistSongsListType();
            // Type v checks child 2×(v−1): type 4 checks child 6. A stored type outside 1 to 4
            // leaves nothing checked.
            if (value == 1) {
                ((RadioButton) radioGroup.getChildAt(0)).setChecked(true);
            } else if (value == 2) {
                ((RadioButton) radioGroup.getChildAt(2)).setChecked(true);
            } else if (value == 3) {
                ((RadioButton) radioGroup.getChildAt(4)).setChecked(true);
            } else if (value == 4) {
                ((RadioButton) radioGroup.getChildAt(6)).setChecked(true);
            }

            AlertDialog.Builder builder = new AlertDialog.Builder(ActivityAlbumArtistSongs.this);
            builder.setView(linearLayout);
            builder.setCancelable(false);
            builder.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    int id = radioGroup.getCheckedRadioButtonId();
                    if (id == R.id.list_type_1) {
                        setSongsListType(1);
                    } else if (id == R.id.list_type_2) {
                        setSongsListType(2);
                    } else if (id == R.id.list_type_3) {
                        setSongsListType(3);
                    } else if (id == R.id.list_type_4) {
                        setSongsListType(4);
                    }
                    dialogInterface.cancel();
                    reloadContent();
                }
            });
            builder.show();
        } catch (Exception e) {
        }
    }


    /**
     * Opens the multi-select screen with the pressed track and the scroll place of the visible
     * track view, so that screen can start at the same position. The grid is read when the list
     * type is 4, the same test getPageView uses to attach it.
     */
    public void openMultiSelectSongs(long songId) {
        try {
            Intent intent = new Intent(getApplicationContext(), ActivityMultiSelectAlbumArtistSongs.class);

            int index = 0;
            int top = 0;
            Parcelable savedState = null;
            if (mainService.getAlbumArtistSongsListType() == 4) {
                index = songsGrid.getFirstVisiblePosition();
                // getChildAt(0) is the first visible row; with no rows laid out it is null and the
                // catch ends the action. The long-click listeners check that songs is not empty
                // before calling here.
                top = songsGrid.getChildAt(0).getTop();
                savedState = songsGrid.onSaveInstanceState();
            } else {
                index = songsList.getFirstVisiblePosition();
                top = songsList.getChildAt(0).getTop();
                savedState = songsList.onSaveInstanceState();
            }

            try {
                // tmp1 is the first visible position, tmp2 the pixel offset of that row's top
                // edge, tmp5 the saved view state and tmp3 the selected id. intent_extra names
                // this screen and album_artist_name lets the other screen load the same artist.
                intent.putExtra("tmp1", index);
                intent.putExtra("tmp2", top);
                intent.putExtra("tmp5", savedState);
                intent.putExtra("tmp3", songId);
                intent.putExtra("intent_extra", "album_artist_songs");
                intent.putExtra("album_artist_name", albumArtistName);
            } catch (Exception e) {
            }

            startActivity(intent);

        } catch (Exception e) {
        }
    }


    public void openMultiSelectAlbums(String albumName, String artistName) {
        try {
            Intent intent = new Intent(getApplicationContext(), ActivityMultiSelectAlbumArtistAlbums.class);

            int index = 0;
            int top = 0;
            Parcelable savedState = null;
            // Type 5 reads the large grid, type 4 the small grid and any other type the list, the
            // same split getPageView uses. tmp3 and tmp4 carry the pressed album's name and
            // artist.
            if (mainService.getAlbumArtistAlbumsListType() == 5) {
                index = albumsGrid.getFirstVisiblePosition();
                top = albumsGrid.getChildAt(0).getTop();
                savedState = albumsGrid.onSaveInstanceState();
            } else if (mainService.getAlbumArtistAlbumsListType() == 4) {
                index = albumsSmallGrid.getFirstVisiblePosition();
                top = albumsSmallGrid.getChildAt(0).getTop();
                savedState = albumsSmallGrid.onSaveInstanceState();
            } else {
                index = albumsList.getFirstVisiblePosition();
                top = albumsList.getChildAt(0).getTop();
                savedState = albumsList.onSaveInstanceState();
            }

            try {
                intent.putExtra("tmp1", index);
                intent.putExtra("tmp2", top);
                intent.putExtra("tmp5", savedState);
                intent.putExtra("tmp3", albumName);
                intent.putExtra("tmp4", artistName);
                intent.putExtra("intent_extra", "album_artist_songs");
                intent.putExtra("album_artist_name", albumArtistName);
            } catch (Exception e) {
            }

            startActivity(intent);

        } catch (Exception e) {
        }
    }


    /**
     * One row per playlist from getSortedPlaylists. Each row carries the playlist name as its tag,
     * because the loop index is not effectively final and cannot be read inside the click
     * listener.
     */
    public void showAddAlbumToPlaylistMenu(ArrayList<Long> ids, View view) {
        try {
            LayoutInflater inflater = LayoutInflater.from(ActivityAlbumArtistSongs.this);
            LinearLayout linearLayout = (LinearLayout) inflater.inflate(R.layout.layout_dialog_menu_playlists_list, null);
            LinearLayout newPlaylistView = linearLayout.findViewById(R.id.new_playlist);
            LinearLayout itemsContainer = linearLayout.findViewById(R.id.items_container);

            // The new-playlist row hands the same ids to createPlaylistFromSongs, which opens its
            // own naming dialog, and then closes this one.
            newPlaylistView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    createPlaylistFromSongs(ids);
                    playlistDialog.cancel();
                }
            });

            // getSortedPlaylists is read again for every test and every row.
            for (int i = 0; i < mainService.getSortedPlaylists().size(); i++) {
                TextView textView = (TextView) inflater.inflate(R.layout.layout_playlist_item_text, linearLayout, false);
                LinearLayout dividerView = (LinearLayout) inflater.inflate(R.layout.layout_playlist_item_divider, linearLayout, false);
                textView.setText(((Playlist2) mainService.getSortedPlaylists().get(i)).getName());
                textView.setTag(((Playlist2) mainService.getSortedPlaylists().get(i)).getName());

                textView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        addSongsToPlaylist(ids, (String) view.getTag());
                        playlistDialog.cancel();
                    }
                });

                // Each playlist row is followed by a divider, so the container ends with two
                // children per playlist.
                itemsContainer.addView(textView);
                itemsContainer.addView(dividerView);
            }

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setView(linearLayout);
            // The field is assigned as soon as the dialog shows, before any row can be tapped, so
            // the row listeners above find the dialog to close.
            playlistDialog = builder.show();

        } catch (Exception ignored) {
        }
    }


    /**
     * Single-track counterpart of showAddAlbumToPlaylistMenu: each row carries its playlist name
     * as the tag and adds songId through addSongToPlaylist, and the new-playlist row goes to
     * createPlaylistWithSong.
     */
    public void showAddSongToPlaylistMenu(long songId, View view) {
        try {
            LayoutInflater inflater = LayoutInflater.from(ActivityAlbumArtistSongs.this);
            LinearLayout linearLayout = (LinearLayout) inflater.inflate(R.layout.layout_dialog_menu_playlists_list, null);
            LinearLayout newPlaylistView = linearLayout.findViewById(R.id.new_playlist);
            LinearLayout itemsContainer = linearLayout.findViewById(R.id.items_container);

            newPlaylistView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    createPlaylistWithSong(songId);
                    playlistDialog.cancel();
                }
            });

            for (int i = 0; i < mainService.getSortedPlaylists().size(); i++) {
                TextView textView = (TextView) inflater.inflate(R.layout.layout_playlist_item_text, linearLayout, false);
                LinearLayout dividerView = (LinearLayout) inflater.inflate(R.layout.layout_playlist_item_divider, linearLayout, false);
                textView.setText(((Playlist2) mainService.getSortedPlaylists().get(i)).getName());
                textView.setTag(((Playlist2) mainService.getSortedPlaylists().get(i)).getName());

                textView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        addSongToPlaylist(songId, (String) view.getTag());
                        playlistDialog.cancel();
                    }
                });

                itemsContainer.addView(textView);
                itemsContainer.addView(dividerView);
            }

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setView(linearLayout);
            playlistDialog = builder.show();

        } catch (Exception ignored) {
        }
    }

    /**
     * Preselects the radio button for the stored albums sort key, treating a key and its _inverse
     * form alike, and stores a new key with the direction the user picks.
     */
    public void showAlbumsSortChooser() {
        try {
            LayoutInflater layoutInflater = LayoutInflater.from(ActivityAlbumArtistSongs.this);
            LinearLayout linearLayout = (LinearLayout) layoutInflater.inflate(R.layout.chooser_sort_album_artist_albums, null);
            RadioGroup radioGroup = linearLayout.findViewById(R.id.chooser);

            String value = mainService.getSortAlbumArtistAlbums();

            // Each key's button sits at an even child position: both "year" and "year_inverse"
            // check child 12. A key not listed here leaves nothing checked.
            if (value.equals("name") || value.equals("name_inverse")) {
                ((RadioButton) radioGroup.getChildAt(0)).setChecked(true);

            } else if (value.equals("artist") || value.equals("artist_inverse")) {
                ((RadioButton) radioGroup.getChildAt(2)).setChecked(true);

            } else if (value.equals("album_artist") || value.equals("album_artist_inverse")) {
                ((RadioButton) radioGroup.getChildAt(4)).setChecked(true);

            } else if (value.equals("composer") || value.equals("composer_inverse")) {
                ((RadioButton) radioGroup.getChildAt(6)).setChecked(true);

            } else if (value.equals("genre") || value.equals("genre_inverse")) {
                ((RadioButton) radioGroup.getChildAt(8)).setChecked(true);

            } else if (value.equals("date") || value.equals("date_inverse")) {
                ((RadioButton) radioGroup.getChildAt(10)).setChecked(true);

            } else if (value.equals("year") || value.equals("year_inverse")) {
                ((RadioButton) radioGroup.getChildAt(12)).setChecked(true);

            } else if (value.equals("duration") || value.equals("duration_inverse")) {
                ((RadioButton) radioGroup.getChildAt(14)).setChecked(true);

            } else if (value.equals("tracks_count") || value.equals("tracks_count_inverse")) {
                ((RadioButton) radioGroup.getChildAt(16)).setChecked(true);
            }

            AlertDialog.Builder builder = new AlertDialog.Builder(ActivityAlbumArtistSongs.this);
            builder.setView(linearLayout);
            builder.setCancelable(false);
            // The two buttons choose the direction: Ascending stores the bare key and Descending
            // the same key with _inverse appended, so duration becomes duration_inverse.
            builder.setPositiveButton(getResources().getString(R.string.ascending), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    int id = radioGroup.getCheckedRadioButtonId();
                    if (id == R.id.name) {
                        setSongsSortOrder("name");

                    } else if (id == R.id.artist) {
                        setSongsSortOrder("artist");

                    } else if (id == R.id.album_artist) {
                        setSongsSortOrder("album_artist");

                    } else if (id == R.id.composer) {
                        setSongsSortOrder("composer");

                    } else if (id == R.id.genre) {
                        setSongsSortOrder("genre");

                    } else if (id == R.id.date) {
                        setSongsSortOrder("date");

                    } else if (id == R.id.year) {
                        setSongsSortOrder("year");

                    } else if (id == R.id.duration) {
                        setSongsSortOrder("duration");

                    } else if (id == R.id.tracks_count) {
                        setSongsSortOrder("tracks_count");
                    }

                    // When nothing is checked no key is stored, but the dialog closes and the
                    // lists reload either way.
                    dialogInterface.cancel();
                    reloadContent();
                }
            });
            builder.setNegativeButton(getResources().getString(R.string.descending), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    int id = radioGroup.getCheckedRadioButtonId();
                    if (id == R.id.name) {
                        setSongsSortOrder("name_inverse");

                    } else if (id == R.id.artist) {
                        setSongsSortOrder("artist_inverse");

                    } else if (id == R.id.album_artist) {
                        setSongsSortOrder("album_artist_inverse");

                    } else if (id == R.id.composer) {
                        setSongsSortOrder("composer_inverse");

                    } else if (id == R.id.genre) {
                        setSongsSortOrder("genre_inverse");

                    } else if (id == R.id.date) {
                        setSongsSortOrder("date_inverse");

                    } else if (id == R.id.year) {
                        setSongsSortOrder("year_inverse");

                    } else if (id == R.id.duration) {
                        setSongsSortOrder("duration_inverse");

                    } else if (id == R.id.tracks_count) {
                        setSongsSortOrder("tracks_count_inverse");
                    }

                    dialogInterface.cancel();
                    reloadContent();
                }
            });
            builder.show();
        } catch (Exception e) {
        }
    }


    /**
     * Same scheme as the albums chooser over eleven keys; album, track_number and file_name appear
     * here and not in the albums chooser.
     */
    public void showSongsSortChooser() {
        try {
            LayoutInflater layoutInflater = LayoutInflater.from(ActivityAlbumArtistSongs.this);
            LinearLayout linearLayout = (LinearLayout) layoutInflater.inflate(R.layout.chooser_sort_album_artist_songs, null);
            RadioGroup radioGroup = linearLayout.findViewById(R.id.chooser);

            String value = mainService.getSortAlbumArtistSongs();

            // Example: a stored "file_name_inverse" checks child 20, the last of the eleven
            // buttons.
            if (value.equals("name") || value.equals("name_inverse")) {
                ((RadioButton) radioGroup.getChildAt(0)).setChecked(true);

            } else if (value.equals("artist") || value.equals("artist_inverse")) {
                ((RadioButton) radioGroup.getChildAt(2)).setChecked(true);

            } else if (value.equals("album_artist") || value.equals("album_artist_inverse")) {
                ((RadioButton) radioGroup.getChildAt(4)).setChecked(true);

            } else if (value.equals("composer") || value.equals("composer_inverse")) {
                ((RadioButton) radioGroup.getChildAt(6)).setChecked(true);

            } else if (value.equals("album") || value.equals("album_inverse")) {
                ((RadioButton) radioGroup.getChildAt(8)).setChecked(true);

            } else if (value.equals("genre") || value.equals("genre_inverse")) {
                ((RadioButton) radioGroup.getChildAt(10)).setChecked(true);

            } else if (value.equals("date") || value.equals("date_inverse")) {
                ((RadioButton) radioGroup.getChildAt(12)).setChecked(true);

            } else if (value.equals("track_number") || value.equals("track_number_inverse")) {
                ((RadioButton) radioGroup.getChildAt(14)).setChecked(true);

            } else if (value.equals("year") || value.equals("year_inverse")) {
                ((RadioButton) radioGroup.getChildAt(16)).setChecked(true);

            } else if (value.equals("duration") || value.equals("duration_inverse")) {
                ((RadioButton) radioGroup.getChildAt(18)).setChecked(true);

            } else if (value.equals("file_name") || value.equals("file_name_inverse")) {
                ((RadioButton) radioGroup.getChildAt(20)).setChecked(true);
            }

            AlertDialog.Builder builder = new AlertDialog.Builder(ActivityAlbumArtistSongs.this);
            builder.setView(linearLayout);
            builder.setCancelable(false);
            // Ascending stores the bare key, for instance "track_number".
            builder.setPositiveButton(getResources().getString(R.string.ascending), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    int id = radioGroup.getCheckedRadioButtonId();
                    if (id == R.id.name) {
                        setAlbumsSortOrder("name");

                    } else if (id == R.id.artist) {
                        setAlbumsSortOrder("artist");

                    } else if (id == R.id.album_artist) {
                        setAlbumsSortOrder("album_artist");

                    } else if (id == R.id.composer) {
                        setAlbumsSortOrder("composer");

                    } else if (id == R.id.album) {
                        setAlbumsSortOrder("album");

                    } else if (id == R.id.genre) {
                        setAlbumsSortOrder("genre");

                    } else if (id == R.id.date) {
                        setAlbumsSortOrder("date");

                    } else if (id == R.id.track_number) {
                        setAlbumsSortOrder("track_number");

                    } else if (id == R.id.year) {
                        setAlbumsSortOrder("year");

                    } else if (id == R.id.duration) {
                        setAlbumsSortOrder("duration");

                    } else if (id == R.id.file_name) {
                        setAlbumsSortOrder("file_name");
                    }

                    dialogInterface.cancel();
                    reloadContent();
                }
            });
            // Descending stores the key with _inverse appended, for instance
            // "track_number_inverse".
            builder.setNegativeButton(getResources().getString(R.string.descending), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    int id = radioGroup.getCheckedRadioButtonId();
                    if (id == R.id.name) {
                        setAlbumsSortOrder("name_inverse");

                    } else if (id == R.id.artist) {
                        setAlbumsSortOrder("artist_inverse");

                    } else if (id == R.id.album_artist) {
                        setAlbumsSortOrder("album_artist_inverse");

                    } else if (id == R.id.composer) {
                        setAlbumsSortOrder("composer_inverse");

                    } else if (id == R.id.album) {
                        setAlbumsSortOrder("album_inverse");

                    } else if (id == R.id.genre) {
                        setAlbumsSortOrder("genre_inverse");

                    } else if (id == R.id.date) {
                        setAlbumsSortOrder("date_inverse");

                    } else if (id == R.id.track_number) {
                        setAlbumsSortOrder("track_number_inverse");

                    } else if (id == R.id.year) {
                        setAlbumsSortOrder("year_inverse");

                    } else if (id == R.id.duration) {
                        setAlbumsSortOrder("duration_inverse");

                    } else if (id == R.id.file_name) {
                        setAlbumsSortOrder("file_name_inverse");
                    }

                    dialogInterface.cancel();
                    reloadContent();
                }
            });
            builder.show();
        } catch (Exception e) {
        }
    }


    /**
     * Plays a song with this screen's list as the queue. Choosing the current track does not
     * restart it: it only resumes, and only when isPlaybackActive reports false, the flag the
     * update task shows as the pause icon. In every case the source is then reset to songIds.
     */
    public void playSong(long songId) {
        try {
            if (mainService.getCurrentTrackId() == songId) {
                if (!mainService.isPlaybackActive()) {
                    mainService.resumePlayback();
                }
            } else {
                mainService.playTrackNow(songId);
            }
            // songIds comes from the last reloadContent, so the queue holds this screen's tracks
            // in the order shown at that reload.
            mainService.setPlaylistSource(songIds, albumArtistName, getString(R.string.album_artist), false, false);
        } catch (Exception e) {
        }
    }


    /**
     * Passes the id to addToQueueNext without changing the playlist source.
     */
    public void playSongNext(long songId) {
        try {
            mainService.addToQueueNext(songId);
        } catch (Exception e) {
        }
    }


    /**
     * The empty check uses the cached songs, but playback reads getAlbumArtistSongs again, so it starts
     * at the first track of the service's current list. If that list is empty, get(0) throws and
     * nothing plays.
     */
    public void playAllSongs() {

        try {
            if (songs.size() == 0) {
                try {
                    mainService.showToast(getApplicationContext(), getString(R.string.empty_list), Toast.LENGTH_SHORT);
                } catch (Exception ignored) {
                }
                return;
            }

            // setRepeatMode(0) is applied for selected index 1 or 4, and for index 3 only while
            // isCancelShuffleOnPlayAll is true.
            if (mainService.getRepeatMode() == 1 || mainService.getRepeatMode() == 4) {
                mainService.setRepeatMode(0);
            }
            if (mainService.isCancelShuffleOnPlayAll() && mainService.getRepeatMode() == 3) {
                mainService.setRepeatMode(0);
            }

            mainService.playTrackNow(((Song) mainService.getAlbumArtistSongs(albumArtistName).get(0)).getId());
            mainService.setPlaylistSource(mainService.toIdArray(mainService.getAlbumArtistSongs(albumArtistName)), albumArtistName, getString(R.string.album_artist), false, false);
            mainService.showToast(getApplicationContext(), getString(R.string.playing_this_list), Toast.LENGTH_SHORT);
        } catch (Exception e) {
        }
    }


    public void addSongsToPlaylist(ArrayList<Long> ids, String name) {
        try {
            mainService.addSongsToPlaylist(name, ids);
        } catch (Exception e) {
        }
    }


    /**
     * Opens a non-cancelable dialog, asks the service to preload the track and mirrors progress
     * through the preview timer. Only the Cancel button closes it, and that button releases the
     * preload player and stops the timer, so both steps follow every preview that opened.
     */
    public void showSongPreview(long songId) {
        try {
            Song song = mainService.findSongById(songId);
            // An id the service cannot find returns before any dialog or preload work starts.
            if (song == null) {
                return;
            }

            LayoutInflater inflater = LayoutInflater.from(ActivityAlbumArtistSongs.this);
            LinearLayout linearLayout = (LinearLayout) inflater.inflate(R.layout.layout_dialog_song_preview, null);

            TextView titleView = linearLayout.findViewById(R.id.song_title);
            previewPlayPauseButton = linearLayout.findViewById(R.id.play_pause);
            previewSeekBar = linearLayout.findViewById(R.id.seek_bar);

            titleView.setText(song.getTitle());

            previewSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(final SeekBar seekBar, int i, boolean fromUser) {
                    // Only user drags seek. The timer's setProgress calls report fromUser as
                    // false, so they do not feed back into seeking.
                    if (fromUser) {
                        mainService.seekToPercent(i);
                    }
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onStopTrackingTouch(final SeekBar seekBar) {
                }
            });

            previewPlayPauseButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (mainService.isPlaying()) {
                        mainService.togglePlayPause();
                    } else {
                        mainService.togglePlayPause();
                    }
                }
            });

            AlertDialog.Builder builder = new AlertDialog.Builder(ActivityAlbumArtistSongs.this);
            builder.setView(linearLayout);
            builder.setCancelable(false);

            builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    mainService.releasePreloadPlayer();
                    stopPreviewTimer();
                    dialogInterface.cancel();
                }
            });

            builder.show();

            // Preload and timer start after the dialog is shown; if show throws, the catch skips
            // both.
            mainService.preloadTrack(songId);
            startPreviewTimer();

        } catch (Exception e) {
        }
    }


    public void addSongToPlaylist(long songId, String name) {
        try {
            mainService.addToPlaylist(name, songId);
        } catch (Exception e) {
        }
    }


    /**
     * Copies the artist's tracks and albums from the service, rebuilds adapters and pager, and
     * keeps each view's scroll place. It runs on first connection, after every list type or sort
     * choice, and from onRepeatChanged.
     */
    public void reloadContent() {

        try {
            // States are saved before setAdapter, which resets a view's scroll position; all five
            // views are saved, not only those on screen.
            songsListState = songsList.onSaveInstanceState();
            songsGridState = songsGrid.onSaveInstanceState();
            albumsGridState = albumsGrid.onSaveInstanceState();
            albumsListState = albumsList.onSaveInstanceState();
            albumsSmallGridState = albumsSmallGrid.onSaveInstanceState();
        } catch (Exception e) {
        }

        try {
            // The list is replaced before addAll, so if the service call throws, the tab shows as
            // empty instead of keeping older entries.
            songs = new ArrayList<>();
            songs.addAll(mainService.getAlbumArtistSongs(albumArtistName));
        } catch (Exception e) {
        }

        try {
            albums = new ArrayList<>();
            albums.addAll(mainService.getAlbumArtistAlbums(albumArtistName));
        } catch (Exception e) {
        }

        try {
            // songIds always matches songs in length and order: songs [A with id 7, B with id 3]
            // gives {7, 3}.
            songIds = new long[songs.size()];
            for (int i = 0; i < songs.size(); i++) {
                songIds[i] = songs.get(i).getId();
            }
        } catch (Exception e) {
        }

        try {
            // Two adapters serve five views: the track list and track grid share songAdapter, and
            // the three album views share albumAdapter, each built with the current list type and
            // the display options read from both services.
            songAdapter = new SongListAdapter(ActivityAlbumArtistSongs.this, songs, mainService.getAlbumArtistSongsListType(), preferencesService.getAlbumArtistSongsDisplaySettings(), mainService.isReadEmbeddedAlbumArts(), mainService.isJAudioTagger(), mainService.isReadAlbumArtsFromFilePaths(), mainService.isHighlightPlayingTrackInLists(), mainService.isLoadAlbumArtsInLists(), mainService.isExtraSpacingInListMenu(), false);
            albumAdapter = new AlbumListAdapter(ActivityAlbumArtistSongs.this, albums, mainService.getAlbumArtistAlbumsListType(), preferencesService.getAlbumArtistAlbumsDisplaySettings(), mainService.isReadEmbeddedAlbumArts(), mainService.isJAudioTagger(), mainService.isReadAlbumArtsFromFilePaths(), mainService.isLoadAlbumArtsInLists(), mainService.isExtraSpacingInListMenu());
            // A one-item list holding an empty string lets an empty tab show a single placeholder
            // row instead of a blank view.
            emptyAdapter = new SearchEmptyListAdapter(ActivityAlbumArtistSongs.this, new ArrayList<String>(Collections.singleton("")));

            songsList.setAdapter(songs.size() > 0 ? songAdapter : emptyAdapter);
            songsGrid.setAdapter(songs.size() > 0 ? songAdapter : emptyAdapter);
            albumsGrid.setAdapter(albums.size() > 0 ? albumAdapter : emptyAdapter);
            albumsList.setAdapter(albums.size() > 0 ? albumAdapter : emptyAdapter);
            albumsSmallGrid.setAdapter(albums.size() > 0 ? albumAdapter : emptyAdapter);

        } catch (Exception e) {
        }

        try {
            // Restoring after setAdapter puts each view back at the place saved above.
            songsList.onRestoreInstanceState(songsListState);
            songsGrid.onRestoreInstanceState(songsGridState);
            albumsGrid.onRestoreInstanceState(albumsGridState);
            albumsList.onRestoreInstanceState(albumsListState);
            albumsSmallGrid.onRestoreInstanceState(albumsSmallGridState);
        } catch (Exception e) {
        }

        try {
            headerText.setText(String.format("%s", albumArtistName));
        } catch (Exception e) {
        }

        // Setting a fresh adapter makes the pager instantiate its pages again through getPageView,
        // which picks each page's view from the list type and the list sizes just loaded.
        tabAdapter = new TabPagerAdapter(2, new String[]{getString(R.string.tracks), getString(R.string.albums)});
        viewPager.setAdapter(tabAdapter);
        // Clearing first keeps a single page listener however many times reloadContent runs.
        viewPager.clearOnPageChangeListeners();
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {
            }

            @Override
            public void onPageScrollStateChanged(int position) {
            }

            @Override
            public void onPageSelected(int position) {
                try {
                    // Shuffle and play-all act on tracks only, so they are visible on page 0
                    // alone.
                    currentPage = position;
                    shuffleButton.setVisibility(position == 0 ? View.VISIBLE : View.GONE);
                    playAllButton.setVisibility(position == 0 ? View.VISIBLE : View.GONE);
                    updateTabColors();
                } catch (Exception e) {
                }
            }
        });

        try {
            // A limit of 2 covers the only neighbour a two-page pager has, so both pages stay
            // attached while the user swipes between them.
            viewPager.setOffscreenPageLimit(2);
        } catch (Exception e) {
        }

        try {
            // currentPage is applied again without animation so a reload keeps the tab the user
            // was on, and the two track-only buttons are set to match it.
            viewPager.setCurrentItem(currentPage, false);
            shuffleButton.setVisibility(viewPager.getCurrentItem() == 0 ? View.VISIBLE : View.GONE);
            playAllButton.setVisibility(viewPager.getCurrentItem() == 0 ? View.VISIBLE : View.GONE);
        } catch (Exception e) {
        }

    }


    public void enqueueSong(long songId) {
        try {
            mainService.enqueueLast(songId);
        } catch (Exception e) {
        }
    }


    /**
     * The edit screens take the track ids through setTracksToEdit on the service. The intent
     * carries only the command and the old album name. An album with no tracks shows the
     * empty-list toast instead.
     */
    public void renameAlbum(String albumName, String artistName) {
        try {
            ArrayList<Long> ids = new ArrayList<>();
            ids.addAll(mainService.songsToIds(mainService.findTracks(albumName, artistName)));

            if (ids.size() > 0) {
                mainService.setTracksToEdit(ids);
                Intent intent = new Intent(ActivityAlbumArtistSongs.this, ActivityEditTags2.class);
                intent.putExtra("edit_tags_command", "rename_album");
                intent.putExtra("old_text", albumName);
                try {
                    intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                } catch (Exception e) {
                }
                startActivity(intent);
            } else {
                mainService.showToast(getApplicationContext(), getResources().getString(R.string.empty_list), Toast.LENGTH_SHORT);
            }
        } catch (Exception e) {
        }
    }


    /**
     * index is a position in getSortedPlaylists. An index out of range throws, and nothing is added.
     */
    public void addSongsToPlaylistAt(int index) {
        try {
            ArrayList<Long> ids = new ArrayList<>();
            for (int i = 0; i < songs.size(); i++) {
                ids.add(songs.get(i).getId());
            }

            mainService.addSongsToPlaylist(((Playlist2) mainService.getSortedPlaylists().get(index)).getName(), ids);
        } catch (Exception e) {
        }
    }


    /**
     * Shows or hides header, bottom bar and control views from service flags. simple_seek_bar and
     * seek_bar_placeholder are always shown together. bottom_1_divider shows only when
     * isShowExtendedBottomBar is true and those two are hidden. If any line throws, the views after it keep
     * their previous state.
     */
    public void updateViewVisibility() {
        try {
            findViewById(R.id.extended_header_bar).setVisibility(mainService.isShowExtendedHeaderBar() ? View.VISIBLE : View.GONE);
            findViewById(R.id.header_2_divider).setVisibility(mainService.isShowExtendedHeaderBar() ? View.VISIBLE : View.GONE);
            findViewById(R.id.header_margin_bottom).setVisibility(mainService.isShowExtendedHeaderBar() ? View.GONE : View.VISIBLE);
            findViewById(R.id.extended_bottom_bar).setVisibility(mainService.isShowExtendedBottomBar() ? View.VISIBLE : View.GONE);
            // Floating buttons show only when the extended header is off and
            // isShowFloatingButtonsInLists is on; with the header on they are hidden whatever the
            // floating setting says.
            findViewById(R.id.floating_buttons_container).setVisibility((mainService.isShowExtendedHeaderBar()) || !mainService.isShowFloatingButtonsInLists() ? View.GONE : View.VISIBLE);
            findViewById(R.id.simple_seek_bar).setVisibility((mainService.isShowExtendedBottomBar() && mainService.isShowSimpleSeekBar()) ? View.VISIBLE : View.GONE);
            findViewById(R.id.seek_bar_placeholder).setVisibility((mainService.isShowExtendedBottomBar() && mainService.isShowSimpleSeekBar()) ? View.VISIBLE : View.GONE);
            findViewById(R.id.bottom_1_divider).setVisibility((mainService.isShowExtendedBottomBar() && !mainService.isShowSimpleSeekBar()) ? View.VISIBLE : View.GONE);
            findViewById(R.id.up_arrow).setVisibility(mainService.isShowBottomBarUpArrow() ? View.VISIBLE : View.GONE);
            findViewById(R.id.prev).setVisibility((mainService.isShowBottomBarPreviousNextButtons()) ? View.VISIBLE : View.GONE);
            findViewById(R.id.next).setVisibility((mainService.isShowBottomBarPreviousNextButtons()) ? View.VISIBLE : View.GONE);
            // The bottom container itself is always made visible.
            findViewById(R.id.bottom).setVisibility(View.VISIBLE);
        } catch (Exception ignored) {
        }
    }


    /**
     * Re-reads the appearance settings on every resume, reapplies the window style, and recreates
     * the activity when any value differs from the one applied at creation, so changes made on a
     * settings screen take effect on return.
     */
    public void loadSettings() {
        try {
            theme = settings.getInt("theme", 0);
            colorLight = settings.getInt("theme_color_light", 0);
            colorDark = settings.getInt("theme_color_dark", 0);
            language = settings.getString("language", "system");
            appFont = settings.getInt("app_font", 0);
            textSize = settings.getInt("app_text_size", 100);
            dayStartTime = settings.getFloat("day_start_time", 8f);
            dayEndTime = settings.getFloat("day_end_time", 20f);
            amoled = settings.getBoolean("use_amoled_in_day_night_mode", false);

            // Applied on every call, before the change check, so the system bar colours and
            // background are set even when nothing changed.
            applyWindowStyle(ActivityAlbumArtistSongs.this);

            if (lastTheme != theme ||
                    lastColorLight != colorLight ||
                    lastAppFont != appFont ||
                    !lastLanguage.equals(language) ||
                    lastColorDark != colorDark ||
                    lastDayStartTime != dayStartTime ||
                    lastTextSize != textSize ||
                    lastDayEndTime != dayEndTime ||
                    lastAmoled != amoled) {

                // The last* values are updated before recreate so this change triggers one
                // rebuild; the new instance also sets them from the file in its onCreate.
                lastTheme = theme;
                lastColorLight = colorLight;
                lastColorDark = colorDark;
                lastDayStartTime = dayStartTime;
                lastDayEndTime = dayEndTime;
                lastAmoled = amoled;
                lastAppFont = appFont;
                lastLanguage = language;
                lastTextSize = textSize;

                recreate();
            }

        } catch (Exception ignored) {
        }
    }


    /**
     * Applies the scroll place sent back in the tmp1 and tmp2 extras to the matching view, then
     * removes those extras so the same place is not applied again on the next resume.
     */
    public void restoreScrollPosition() {

        try {
            int index = getIntent().getIntExtra("tmp1", -1);
            int top = getIntent().getIntExtra("tmp2", -1);
            // hasExtra is checked because -1 is a valid pixel offset; only the index uses -1 to
            // mean absent.
            boolean hasOffset = getIntent().hasExtra("tmp2");
            getIntent().getParcelableExtra("tmp5");
            String intent_extra = getIntent().getStringExtra("intent_extra");

            getIntent().removeExtra("tmp1");
            getIntent().removeExtra("tmp2");
            getIntent().removeExtra("tmp5");
            getIntent().removeExtra("intent_extra");

            // Nothing moves unless both an index and an offset arrived and intent_extra names the
            // sender; "multiselect_album_artist_albums" targets the album views and any other name
            // the track views.
            if (index != -1 && hasOffset) {
                if (intent_extra != null) {
                    if (intent_extra.equals("multiselect_album_artist_albums")) {
                        if (mainService.getAlbumArtistAlbumsListType() == 5) {
                            // The grids take only the index, while the lists also take the pixel
                            // offset: index 12 with top -35 places row 12 so that its top edge
                            // sits 35 px above the list's top.
                            albumsGrid.setSelection(index);
                        } else if (mainService.getAlbumArtistAlbumsListType() == 4) {
                            albumsSmallGrid.setSelection(index);
                        } else {
                            albumsList.setSelectionFromTop(index, top);
                        }
                    } else {
                        if (mainService.getAlbumArtistSongsListType() == 4) {
                            songsGrid.setSelection(index);
                        } else {
                            songsList.setSelectionFromTop(index, top);
                        }
                    }
                }
            }
        } catch (Exception ignored) {
        }
    }


    /**
     * loadingDialog stays null until showLoadingDialog has run, so the check covers loads that
     * never showed the dialog.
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
     * FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is needed for the status and navigation bar colours to
     * take effect. The background then comes from backgroundDrawables, and since all four steps
     * repeat on each call the method can run on every resume.
     */
    public void applyWindowStyle(Activity activity) {
        try {
            Window window = activity.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(activity.getResources().getColor(R.color.topStatusBarColorMax));
            window.setNavigationBarColor(activity.getResources().getColor(R.color.bottomNavColorMax));
            window.setBackgroundDrawableResource(backgroundDrawables[backgroundIndex]);
        } catch (Exception e) {
        }
    }


    /**
     * Reads the album from the pressed view's SongViewHolder tag and opens its track screen with
     * name, artist and album id.
     */
    public void albumClicked(View view) {
        try {
            long albumId = ((SongViewHolder) view.getTag()).albumId;
            String albumName = ((SongViewHolder) view.getTag()).albumName;
            String artistName = ((SongViewHolder) view.getTag()).artistName;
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
     * Tapping an album's image plays it: the first track findTracks returns starts, and the whole
     * album becomes the source, labelled with the album name. An album with no tracks throws on
     * get(0), so nothing plays and no toast shows.
     */
    public void albumsListImageClicked(View view) {
        try {
            String albumName = ((SongViewHolder) view.getTag()).albumName;
            String artistName = ((SongViewHolder) view.getTag()).artistName;
            mainService.playTrackNow(mainService.findTracks(albumName, artistName).get(0).getId());
            mainService.setPlaylistSource(mainService.toIdArray(mainService.findTracks(albumName, artistName)), albumName, getString(R.string.album), false, false);
            mainService.showToast(getApplicationContext(), getString(R.string.playing_this_album), Toast.LENGTH_SHORT);
        } catch (Exception e) {
        }
    }


    /**
     * Cancelling also drops any tick not yet run; a previewTimer never created throws and the
     * catch ignores it.
     */
    public void stopPreviewTimer() {
        try {
            previewTimer.cancel();
        } catch (Exception e) {
        }
    }


    /**
     * Swaps text colour and background between the two tab labels to mark the pager's current
     * page; a page other than 0 and 1 leaves them as they are.
     */
    public void updateTabColors() {
        try {
            TextView tabLayout1Text = findViewById(R.id.tab_item_1);
            TextView tabLayout2Text = findViewById(R.id.tab_item_2);

            if (viewPager.getCurrentItem() == 0) {
                tabLayout1Text.setTextColor(getColor(R.color.tabLayoutSelectedTxtColor));
                tabLayout2Text.setTextColor(getColor(R.color.tabLayoutTxtColor));
                tabLayout1Text.setBackgroundResource(R.drawable.z_view_bk21);
                tabLayout2Text.setBackgroundResource(R.drawable.z_view_bk22);
            } else if (viewPager.getCurrentItem() == 1) {
                tabLayout2Text.setTextColor(getColor(R.color.tabLayoutSelectedTxtColor));
                tabLayout1Text.setTextColor(getColor(R.color.tabLayoutTxtColor));
                tabLayout2Text.setBackgroundResource(R.drawable.z_view_bk21);
                tabLayout1Text.setBackgroundResource(R.drawable.z_view_bk22);
            }
        } catch (Exception ignored) {
        }
    }


    public void backButtonClicked(View view) {
        try {
            finish();
        } catch (Exception e) {
        }
    }


    /**
     * Both a tap on the bottom bar and an upward swipe end here.
     */
    public void bottomClicked(View view) {
        openPlayerActivity();
    }


    /**
     * Only stores the type in the service; the views change at the next reloadContent, which the
     * chooser runs right after.
     */
    public void setAlbumsListType(int type) {
        try {
            mainService.setAlbumArtistAlbumsListType(type);
        } catch (Exception e) {
        }
    }


    /**
     * Builds one MediaStore content URI per id, every id included, and offers them all at once
     * through the system share sheet as audio.
     */
    public void shareSongs(ArrayList<Long> ids) {
        try {
            ArrayList<Uri> arrayList = new ArrayList<>();
            for (int i = 0; i < ids.size(); i++) {
                Uri uri = ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, ids.get(i));
                arrayList.add(uri);
            }

            Intent shareIntent = new Intent(Intent.ACTION_SEND_MULTIPLE);
            shareIntent.setType("audio/*");
            shareIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, arrayList);
            startActivity(Intent.createChooser(shareIntent, getResources().getString(R.string.share)));
        } catch (Exception e) {
        }
    }


    /**
     * Collects the ids from the songs copy when the dialog opens, so the playlist gets the list as
     * it was then, and on OK creates a playlist holding them under the trimmed name.
     */
    public void createPlaylistAndAddWholeList(View view) {
        try {
            ArrayList<Long> ids = new ArrayList<>();
            for (int i = 0; i < songs.size(); i++) {
                ids.add(songs.get(i).getId());
            }

            LayoutInflater inflater = LayoutInflater.from(ActivityAlbumArtistSongs.this);
            LinearLayout linearLayout = (LinearLayout) inflater.inflate(R.layout.layout_dialog_create_playlist, null);
            EditText editText = linearLayout.findViewById(R.id.edit_text);
            AlertDialog.Builder builder = new AlertDialog.Builder(ActivityAlbumArtistSongs.this);
            builder.setView(linearLayout);
            builder.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    String name = editText.getText().toString().trim();
                    // A name that is empty after trimming, such as three spaces, creates nothing
                    // and shows the empty-name toast; the dialog closes in both cases.
                    if (!name.isEmpty()) {
                        mainService.createPlaylistWithSongs(ids, name);
                    } else {
                        try {
                            mainService.showToast(getApplicationContext(), getString(R.string.empty_name), Toast.LENGTH_SHORT);
                        } catch (Exception ignored) {
                        }
                    }
                    dialogInterface.cancel();
                }
            });
            builder.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    dialogInterface.cancel();
                }
            });
            builder.show();
        } catch (Exception e) {
        }
    }


    /**
     * Same naming dialog, but OK creates an empty playlist with the given name.
     */
    public void createPlaylistButtonClicked(View view) {
        try {
            LayoutInflater inflater = LayoutInflater.from(ActivityAlbumArtistSongs.this);
            LinearLayout linearLayout = (LinearLayout) inflater.inflate(R.layout.layout_dialog_create_playlist, null);
            EditText editText = linearLayout.findViewById(R.id.edit_text);
            AlertDialog.Builder builder = new AlertDialog.Builder(ActivityAlbumArtistSongs.this);
            builder.setView(linearLayout);
            builder.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    String name = editText.getText().toString().trim();
                    if (!name.isEmpty()) {
                        mainService.createPlaylist(name);
                    } else {
                        try {
                            mainService.showToast(getApplicationContext(), getString(R.string.empty_name), Toast.LENGTH_SHORT);
                        } catch (Exception ignored) {
                        }
                    }
                    dialogInterface.cancel();
                }
            });
            builder.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    dialogInterface.cancel();
                }
            });
            builder.show();
        } catch (Exception e) {
        }
    }


    /**
     * A shuffle-change callback from the service closes this screen.
     */
    @Override
    public void onShuffleChanged(boolean isMixOn) {
        finish();
    }


    /**
     * Only stores the type in the service; the chooser calls reloadContent right after.
     */
    public void setSongsListType(int type) {
        try {
            mainService.setAlbumArtistSongsListType(type);
        } catch (Exception e) {
        }
    }


    /**
     * Single-track share: one content URI through ACTION_SEND.
     */
    public void shareSong(long songId) {
        try {
            Uri uri = ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, songId);
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("audio/*");
            shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
            startActivity(Intent.createChooser(shareIntent, getResources().getString(R.string.share_track)));
        } catch (Exception e) {
        }
    }


    /**
     * Hands the album's track ids to the cover editor through setTracksToEdit. The intent carries
     * only the command. An album with no tracks shows the empty-list toast.
     */
    public void changeAlbumCover(String albumName, String artistName) {
        try {
            ArrayList<Long> ids = new ArrayList<>();
            ids.addAll(mainService.songsToIds(mainService.findTracks(albumName, artistName)));

            if (ids.size() > 0) {
                mainService.setTracksToEdit(ids);
                Intent intent = new Intent(ActivityAlbumArtistSongs.this, ActivityEditTags3.class);
                intent.putExtra("edit_tags_command", "change_cover");
                try {
                    intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                } catch (Exception e) {
                }
                startActivity(intent);
            } else {
                mainService.showToast(getApplicationContext(), getResources().getString(R.string.empty_list), Toast.LENGTH_SHORT);
            }
        } catch (Exception e) {
        }
    }


    /**
     * Fills a details dialog from the service's Song and reads technical data from the file
     * itself. An id the service cannot find shows nothing.
     */
    public void showSongDetails(long songId) {
        try {
            Song song = mainService.findSongById(songId);
            if (song != null) {

                LayoutInflater inflater = LayoutInflater.from(ActivityAlbumArtistSongs.this);
                LinearLayout linearLayout = (LinearLayout) inflater.inflate(R.layout.layout_dialog_details, null);

                TextView tv_1 = linearLayout.findViewById(R.id.name);
                TextView tv_2 = linearLayout.findViewById(R.id.album);
                TextView tv_3 = linearLayout.findViewById(R.id.artist);
                TextView tv_4 = linearLayout.findViewById(R.id.composer);
                TextView tv_5 = linearLayout.findViewById(R.id.album_artist);
                TextView tv_6 = linearLayout.findViewById(R.id.genre);
                TextView tv_7 = linearLayout.findViewById(R.id.year);
                TextView tv_8 = linearLayout.findViewById(R.id.track_number);
                TextView tv_9 = linearLayout.findViewById(R.id.dur);
                TextView tv_10 = linearLayout.findViewById(R.id.file_path);
                TextView tv_11 = linearLayout.findViewById(R.id.size);
                TextView tv_12 = linearLayout.findViewById(R.id.bitrate);
                TextView tv_13 = linearLayout.findViewById(R.id.sample_rate);
                TextView tv_14 = linearLayout.findViewById(R.id.channels_count);

                tv_1.setText(song.getTitle());
                tv_2.setText(song.getAlbum());
                tv_3.setText(song.getArtistNames());
                tv_4.setText(song.getComposer());
                tv_5.setText(song.getAlbumArtist());
                tv_6.setText(song.getGenre());
                // A zero year, track number or duration is shown as the unknown string rather than
                // as 0.
                tv_7.setText(String.format(Locale.getDefault(), "%s", song.getYear() != 0 ? Integer.toString(song.getYear()) : getString(R.string.unknown)));
                tv_8.setText(String.format(Locale.getDefault(), "%s", song.getTrackNumber() != 0 ? Integer.toString(song.getTrackNumber()) : getString(R.string.unknown)));
                tv_9.setText(String.format(Locale.getDefault(), "%s", song.getDuration() != 0 ? song.getDurationText() : getString(R.string.unknown)));
                tv_10.setText(song.getFilePath());

                // Bytes divided by 1,048,576 give mebibytes: 5,242,880 bytes shows as 5.0 through
                // the format string. File.length returns 0 for a file that is not there, so the
                // size then reads as zero.
                float size = new File(song.getFilePath()).length() / 1048576f;
                tv_11.setText(String.format(Locale.getDefault(), getString(R.string.this_many_megabytes), size));

                MediaExtractor extractor = new MediaExtractor();
                try {
                    extractor.setDataSource(song.getFilePath());
                    // Only the first track of the file is inspected.
                    MediaFormat format = extractor.getTrackFormat(0);

                    // All three keys are read before any text is set, so if any one is absent
                    // every field shows unknown. Bitrate is shown in kbps by integer division:
                    // 320,000 becomes 320 and 128,999 becomes 128.
                    int bitrate = format.getInteger(MediaFormat.KEY_BIT_RATE);
                    int sampleRate = format.getInteger(MediaFormat.KEY_SAMPLE_RATE);
                    int channels = format.getInteger(MediaFormat.KEY_CHANNEL_COUNT);

                    tv_12.setText(String.format(Locale.getDefault(), getString(R.string.this_many_kbps), (bitrate / 1000)));
                    tv_13.setText(String.format(Locale.getDefault(), getString(R.string.this_many_hertz), sampleRate));
                    tv_14.setText(String.format(Locale.getDefault(), "%d", channels));

                } catch (Exception ignored) {
                    tv_12.setText(getString(R.string.unknown));
                    tv_13.setText(getString(R.string.unknown));
                    tv_14.setText(getString(R.string.unknown));
                } finally {
                    // Released in finally so the extractor's native resources are returned whether
                    // reading worked or not.
                    extractor.release();
                }

                AlertDialog.Builder builder = new AlertDialog.Builder(ActivityAlbumArtistSongs.this);
                builder.setView(linearLayout);
                builder.show();
            }
        } catch (Exception e) {
        }
    }


    public void eqButtonClicked(View view) {
        try {
            Intent intent = new Intent(getApplicationContext(), ActivityEqualizer.class);
            startActivity(intent);
        } catch (Exception e) {
        }
    }


    /**
     * closeApp is called only while bound, since before the first connection mainService has not
     * been set.
     */
    public void exitButtonClicked(View view) {
        try {
            if (serviceBound) {
                mainService.closeApp();
            }
        } catch (Exception e) {
        }
    }


    /**
     * Hands a one-element id list to the cover editor through setTracksToEdit, as changeAlbumCover
     * does for a whole album.
     */
    public void changeSongCover(long songId) {
        try {
            ArrayList<Long> ids = new ArrayList<>();
            ids.add(songId);

            if (ids.size() > 0) {
                mainService.setTracksToEdit(ids);
                Intent intent = new Intent(ActivityAlbumArtistSongs.this, ActivityEditTags3.class);
                intent.putExtra("edit_tags_command", "change_cover");
                try {
                    intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                } catch (Exception e) {
                }
                startActivity(intent);
            } else {
                mainService.showToast(getApplicationContext(), getResources().getString(R.string.empty_list), Toast.LENGTH_SHORT);
            }
        } catch (Exception e) {
        }
    }


    /**
     * Non-cancelable, so it stays up until dismissLoadingDialog; each call replaces the reference
     * kept in loadingDialog.
     */
    public void showLoadingDialog() {
        try {
            LayoutInflater inflater = LayoutInflater.from(ActivityAlbumArtistSongs.this);
            LinearLayout linearLayout = (LinearLayout) inflater.inflate(R.layout.layout_loading_media_files, null);
            AlertDialog.Builder builder = new AlertDialog.Builder(ActivityAlbumArtistSongs.this);
            builder.setView(linearLayout);
            builder.setCancelable(false);
            loadingDialog = builder.show();
        } catch (Exception e) {
        }
    }


    public void favoritesListButtonClicked(View view) {
        try {
            Intent intent = new Intent(getApplicationContext(), ActivityFavoriteSongs.class);
            startActivity(intent);
        } catch (Exception e) {
        }
    }


    public void deleteSongs(ArrayList<Long> ids) {
        try {
            requestDeleteSongs(ids);
        } catch (Exception e) {
        }
    }


    public void showSleepTimerStatus() {
        try {
            LayoutInflater inflater = LayoutInflater.from(ActivityAlbumArtistSongs.this);
            LinearLayout linearLayout = (LinearLayout) inflater.inflate(R.layout.layout_sleep_timer_already_set_dialog, null);

            sleepTimerText = linearLayout.findViewById(R.id.sleep_timer_txt_2);
            // The remaining time arrives in milliseconds and is cut to whole seconds: 3,725,000 ms
            // becomes 3725, shown as 01:02:05.
            sleepMinutes = (int) (mainService.getSleepTimerRemaining() / 1000);

            // Hours, minutes modulo 60 and seconds modulo 60, each padded to two digits.
            String hms = String.format(Locale.getDefault(), "%02d:%02d:%02d", TimeUnit.SECONDS.toHours(sleepMinutes), TimeUnit.SECONDS.toMinutes(sleepMinutes) % TimeUnit.HOURS.toMinutes(1), TimeUnit.SECONDS.toSeconds(sleepMinutes) % TimeUnit.MINUTES.toSeconds(1));
            sleepTimerText.setText(hms);

            AlertDialog.Builder builder = new AlertDialog.Builder(ActivityAlbumArtistSongs.this);
            builder.setView(linearLayout);
            builder.setCancelable(false);
            builder.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    try {
                        // OK only closes the dialog and stops the countdown refresh; the service's
                        // timer keeps running.
                        if (sleepTimerDialog != null) {
                            sleepTimerText = null;
                            sleepTimer.cancel();
                            sleepTimerDialog.cancel();
                        }
                    } catch (Exception ignored) {
                    }
                }
            });
            builder.setNegativeButton(getResources().getString(R.string.turn_off), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    try {
                        // A zero duration is how this screen switches the service timer off; the
                        // setup dialog sends zero the same way.
                        mainService.startSleepTimer(0);
                        try {
                            mainService.showToast(getApplicationContext(), getString(R.string.sleep_timer_is_off), Toast.LENGTH_SHORT);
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

            // The dialog shows before the refresh timer starts. The first refresh comes after 50
            // ms and then every 500 ms, each posted to the main thread through sleepTimerHandler.
            sleepTimerDialog = builder.show();
            sleepTimer = new Timer();
            sleepTimerHandler = new Handler();

            sleepTimerTask = new TimerTask() {
                @Override
                public void run() {
                    sleepTimerHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                int seconds = (int) (mainService.getSleepTimerRemaining() / 1000);
                                String hms = String.format(Locale.getDefault(), "%02d:%02d:%02d", TimeUnit.SECONDS.toHours(seconds), TimeUnit.SECONDS.toMinutes(seconds) % TimeUnit.HOURS.toMinutes(1), TimeUnit.SECONDS.toSeconds(seconds) % TimeUnit.MINUTES.toSeconds(1));
                                // After either button sets sleepTimerText to null, a tick already
                                // posted finds null and skips the update.
                                if (sleepTimerText != null) {
                                    sleepTimerText.setText(hms);
                                }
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


    public void deleteSong(long songId) {
        try {
            requestDeleteSong(songId);
        } catch (Exception e) {
        }
    }


    public void showSleepTimerDialog() {
        try {
            LayoutInflater inflater = LayoutInflater.from(ActivityAlbumArtistSongs.this);
            LinearLayout linearLayout = (LinearLayout) inflater.inflate(R.layout.layout_sleep_timer_dialog, null);

            TextView txt = linearLayout.findViewById(R.id.value_txt);
            SeekBar seekBar = linearLayout.findViewById(R.id.seek_bar);

            // Reset to zero whenever the dialog opens, so OK without touching the bar sends zero
            // and switches the timer off.
            sleepMinutes = 0;
            txt.setText(getString(R.string.off));

            seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                    // Each step of the bar is 5 minutes: progress 6 gives 30 minutes.
                    sleepMinutes = (seekBar.getProgress() * 5);
                    if (sleepMinutes == 0) {
                        txt.setText(getString(R.string.off));
                    } else {
                        txt.setText(String.format(Locale.getDefault(), getString(R.string.this_many_minutes), sleepMinutes));
                    }
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    sleepMinutes = (seekBar.getProgress() * 5);
                    if (sleepMinutes == 0) {
                        txt.setText(getString(R.string.off));
                    } else {
                        txt.setText(String.format(Locale.getDefault(), getString(R.string.this_many_minutes), sleepMinutes));
                    }
                }
            });

            AlertDialog.Builder builder = new AlertDialog.Builder(ActivityAlbumArtistSongs.this);
            builder.setView(linearLayout);
            builder.setCancelable(false);
            builder.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    // Minutes to milliseconds: 30 × 60,000 = 1,800,000. The toast then depends on
                    // whether the value was zero.
                    mainService.startSleepTimer(sleepMinutes * 60000L);
                    try {
                        if (sleepMinutes != 0) {
                            mainService.showToast(getApplicationContext(), String.format(Locale.getDefault(), getString(R.string.music_will_stop_after_this_many_minutes), sleepMinutes), Toast.LENGTH_SHORT);
                        } else {
                            mainService.showToast(getApplicationContext(), getString(R.string.sleep_timer_is_off), Toast.LENGTH_SHORT);
                        }
                    } catch (Exception ignored) {
                    }
                    dialogInterface.cancel();
                }
            });
            builder.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    dialogInterface.cancel();
                }
            });
            builder.show();
        } catch (Exception e) {
        }
    }


    public void editSongTags(long songId) {
        try {
            openEditTags(songId);
        } catch (Exception e) {
        }
    }


    // Called by the albums sort chooser (its twin by the songs chooser), so it sets the albums tab's sort.
    public void setSongsSortOrder(String value) {
        try {
            mainService.setSortAlbumArtistAlbums(value);
        } catch (Exception e) {
        }
    }


    /**
     * Each call rebuilds the lists and applies any scroll extras still in the intent; when no
     * loading dialog was ever shown, dismissLoadingDialog finds null and does nothing.
     */
    @Override
    public void onRepeatChanged(boolean isLoopOn) {
        reloadContent();
        restoreScrollPosition();
        dismissLoadingDialog();
    }


    /**
     * Naming dialog for a given id list, reached from the new-playlist row of the album playlist
     * menu.
     */
    public void createPlaylistFromSongs(ArrayList<Long> ids) {
        try {
            LayoutInflater inflater = LayoutInflater.from(ActivityAlbumArtistSongs.this);
            LinearLayout linearLayout = (LinearLayout) inflater.inflate(R.layout.layout_dialog_create_playlist, null);
            EditText editText = linearLayout.findViewById(R.id.edit_text);
            AlertDialog.Builder builder = new AlertDialog.Builder(ActivityAlbumArtistSongs.this);
            builder.setView(linearLayout);
            builder.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    String name = editText.getText().toString().trim();
                    if (!name.isEmpty()) {
                        mainService.createPlaylistWithSongs(ids, name);
                    } else {
                        try {
                            mainService.showToast(getApplicationContext(), getString(R.string.empty_name), Toast.LENGTH_SHORT);
                        } catch (Exception ignored) {
                        }
                    }
                    dialogInterface.cancel();
                }
            });
            builder.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    dialogInterface.cancel();
                }
            });
            builder.show();
        } catch (Exception e) {
        }
    }


    // Called by the songs sort chooser, so it sets the tracks tab's sort.
    public void setAlbumsSortOrder(String value) {
        try {
            mainService.setSortAlbumArtistSongs(value);
        } catch (Exception e) {
        }
    }


    /**
     * No action on sort-change callbacks; sort choices on this screen take effect through the
     * reloadContent calls the choosers make.
     */
    @Override
    public void onSortChanged(String type) {
    }


    /**
     * Only re-applies view visibility; the lists are not rebuilt.
     */
    @Override
    public void onLoopChanged(boolean isLoopOn) {
        updateViewVisibility();
    }


    /**
     * Naming dialog that creates a playlist holding the single track, reached from the
     * new-playlist row of the track playlist menu.
     */
    public void createPlaylistWithSong(long songId) {
        try {
            ArrayList<Long> ids = new ArrayList<>();
            ids.add(songId);

            LayoutInflater inflater = LayoutInflater.from(ActivityAlbumArtistSongs.this);
            LinearLayout linearLayout = (LinearLayout) inflater.inflate(R.layout.layout_dialog_create_playlist, null);
            EditText editText = linearLayout.findViewById(R.id.edit_text);
            AlertDialog.Builder builder = new AlertDialog.Builder(ActivityAlbumArtistSongs.this);
            builder.setView(linearLayout);
            builder.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    String name = editText.getText().toString().trim();
                    if (!name.isEmpty()) {
                        mainService.createPlaylistWithSongs(ids, name);
                    } else {
                        try {
                            mainService.showToast(getApplicationContext(), getString(R.string.empty_name), Toast.LENGTH_SHORT);
                        } catch (Exception ignored) {
                        }
                    }
                    dialogInterface.cancel();
                }
            });
            builder.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    dialogInterface.cancel();
                }
            });
            builder.show();

        } catch (Exception e) {
        }
    }


    public void openPlayerActivity() {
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
     * The editor receives the id in the sent_song_id extra instead of through setTracksToEdit, and
     * no reorder flag is added.
     */
    public void openEditTags(long songId) {
        try {
            Intent intent = new Intent(ActivityAlbumArtistSongs.this, ActivityEditTags.class);
            intent.putExtra("sent_song_id", songId);
            startActivity(intent);
        } catch (Exception e) {
        }
    }


    /**
     * Every 100 ms, after a first 100 ms delay, the preview button icon and seek bar are set from
     * the service on the main thread; setProgress with false sets the value without animation.
     */
    public void startPreviewTimer() {
        try {
            previewTimer = new Timer();
            previewHandler = new Handler();

            previewTask = new TimerTask() {
                @Override
                public void run() {
                    previewHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                previewPlayPauseButton.setImageResource(mainService.isPlaying() ? R.drawable.pause_1 : R.drawable.play_1);
                                previewSeekBar.setProgress(mainService.getPlaybackPercent(), false);
                            } catch (Exception ignored) {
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
     * An empty current tab shows a toast instead of opening settings; page 0 opens the track list
     * settings and page 1 the album ones.
     */
    public void listOptionsButtonClicked(View view) {
        try {
            if (getTabItemCount(viewPager.getCurrentItem()) == 0) {
                try {
                    mainService.showToast(getApplicationContext(), getString(R.string.empty_list), Toast.LENGTH_SHORT);
                } catch (Exception ignored) {
                }
                return;
            }

            if (viewPager.getCurrentItem() == 0) {
                openSongListSettings();
            } else if (viewPager.getCurrentItem() == 1) {
                openAlbumListSettings();
            }

        } catch (Exception e) {
        }
    }


    public void lyricsButtonClicked(View view) {
        try {
            startActivity(new Intent(getApplicationContext(), ActivityLyricsOnline.class));
        } catch (Exception e) {
        }
    }


    /**
     * Returns the first album whose name matches. When isSplitAlbums is true, the artist must match as
     * well. Returns null when nothing matches; the open*ByAlbum callers then throw on it, and
     * their catch ends the action without a message.
     */
    public Album findAlbum(String albumName, String artistName) {
        if (mainService.isSplitAlbums()) {
            for (int i = 0; i < albums.size(); i++) {
                Album album = albums.get(i);
                // Names are compared exactly, case included, so "Live" and "live" do not match.
                if (albumName.equals(album.getName()) && artistName.equals(album.getArtist())) {
                    return album;
                }
            }
        } else {
            for (int i = 0; i < albums.size(); i++) {
                Album album = albums.get(i);
                if (albumName.equals(album.getName())) {
                    return album;
                }
            }
        }
        return null;
    }


    /**
     * Dialog form of the main menu. Each row runs the same handler as the popup form, with a null
     * view, and then closes the dialog; this form has no sleep-timer row.
     */
    public void menuButtonClicked(View view) {
        try {

            LayoutInflater inflater = LayoutInflater.from(ActivityAlbumArtistSongs.this);
            LinearLayout linearLayout = (LinearLayout) inflater.inflate(R.layout.layout_dialog_menu_main, null);

            LinearLayout sort = linearLayout.findViewById(R.id.sort);
            LinearLayout viewAs = linearLayout.findViewById(R.id.view_as);
            LinearLayout listOptions = linearLayout.findViewById(R.id.list_options);
            LinearLayout refresh = linearLayout.findViewById(R.id.refresh);
            LinearLayout equalizer = linearLayout.findViewById(R.id.equalizer);
            LinearLayout search = linearLayout.findViewById(R.id.search);
            LinearLayout queue = linearLayout.findViewById(R.id.queue);
            LinearLayout settings = linearLayout.findViewById(R.id.settings);
            LinearLayout quit = linearLayout.findViewById(R.id.quit);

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

            AlertDialog.Builder builder = new AlertDialog.Builder(ActivityAlbumArtistSongs.this);
            builder.setView(linearLayout);
            mainMenuDialog = builder.show();

        } catch (Exception e) {
        }
    }


    /**
     * Popup form of the main menu from R.menu.menu_main; the listener is attached right after
     * show, before the user can pick an item.
     */
    public void menuButtonPopupClicked(View view) {
        try {
            PopupMenu popupMenu = new PopupMenu(ActivityAlbumArtistSongs.this, view);
            getMenuInflater().inflate(R.menu.menu_main, popupMenu.getMenu());
            popupMenu.show();
            popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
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
                    } catch (Exception ignored) {
                    }
                    return true;
                }
            });
        } catch (Exception e) {
        }
    }


    /**
     * Cuts the path at its last slash: "/storage/Music/a.mp3" gives "/storage/Music". A path with
     * no slash makes substring throw, and a null path throws too; both return an empty string.
     */
    public String getParentFolder(String path) {
        try {
            return path.substring(0, path.lastIndexOf("/"));
        } catch (Exception ignored) {
            return "";
        }
    }


    public void nextButtonClicked(View view) {
        try {
            mainService.playNext();
        } catch (Exception ignored) {
        }
    }


    /**
     * Reads the cached lists for the sort, view-as and list-options guards; any position other
     * than 0 or 1 counts as empty.
     */
    public int getTabItemCount(int position) {
        if (position == 0) {
            return songs.size();
        } else if (position == 1) {
            return albums.size();
        }
        return 0;
    }


    /**
     * Serves the two pages from the content views created in onCreate; it never inflates anything,
     * it only attaches and detaches those views.
     */
    public class TabPagerAdapter extends PagerAdapter {
        public View getPageView(int position) {
            if (position == 0) {
                // Mode 4 from getAlbumArtistSongsListType shows the song grid, but only when there are songs. An
                // empty list always falls back to the list view with the placeholder.
                // openMultiSelectSongs and restoreScrollPosition use the same mode number, so all
                // three must stay in agreement.
                if (mainService.getAlbumArtistSongsListType() == 4 && songs.size() > 0) {
                    return songsGrid;
                } else {
                    return songsList;
                }
            } else if (position == 1) {
                // Album modes from getAlbumArtistAlbumsListType: 5 is the large grid, 4 the small grid, and
                // anything else the list, again only when albums exist. openMultiSelectAlbums and
                // restoreScrollPosition use the same numbering.
                if (mainService.getAlbumArtistAlbumsListType() == 5 && albums.size() > 0) {
                    return albumsGrid;
                } else if (mainService.getAlbumArtistAlbumsListType() == 4 && albums.size() > 0) {
                    return albumsSmallGrid;
                } else {
                    return albumsList;
                }
            }
            return null;
        }

        int pageCount;

        String[] titles;

        public TabPagerAdapter(int pageCount, String[] titles) {
            this.pageCount = pageCount;
            this.titles = titles;
        }

        @Override
        public int getCount() {
            return pageCount;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The same view objects serve every adapter built by reloadContent, and a view can
            // have only one parent, so destroyItem must remove each page view before it is added
            // again.
            View view = getPageView(position);
            ((ViewPager) container).addView(view, 0);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object view) {
            ((ViewPager) container).removeView((View) view);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Pages are the views themselves, so identity is the test.
            return view == (View) object;
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        try {
            // Tracks leave the service only after the user confirmed. On cancel nothing is
            // removed, and pendingDeleteIds keeps its content until the next request replaces it.
            // The list passed to removeTracks holds only ids that were part of the request.
            if (requestCode == 1236 && resultCode == RESULT_OK) {
                mainService.removeTracks(pendingDeleteIds);
                pendingDeleteIds.clear();
                mainService.showToast(getApplicationContext(), getString(R.string.deleted_successfully), Toast.LENGTH_SHORT);

            } else if (requestCode == 1237 && resultCode == RESULT_OK) {
                // Request code 1237 does the same removal and then closes this screen; the toast
                // after finish goes through the service with the application context.
                mainService.removeTracks(pendingDeleteIds);
                pendingDeleteIds.clear();
                finish();
                mainService.showToast(getApplicationContext(), getString(R.string.deleted_successfully), Toast.LENGTH_SHORT);
            }
        } catch (Exception e) {
        }
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Locale, theme, font and text size are applied before super.onCreate and setContentView
        // so the layout inflates with them; every value is also stored as its last* twin for
        // loadSettings to compare.
        try {
            settings = getApplicationContext().getSharedPreferences("my_settings", MODE_PRIVATE);
            language = settings.getString("language", "system");
            lastLanguage = language;
            appFont = settings.getInt("app_font", 0);
            lastAppFont = appFont;
            textSize = settings.getInt("app_text_size", 100);
            lastTextSize = textSize;
            theme = settings.getInt("theme", 0);
            lastTheme = theme;
            colorLight = settings.getInt("theme_color_light", 0);
            lastColorLight = colorLight;
            colorDark = settings.getInt("theme_color_dark", 0);
            lastColorDark = colorDark;
            dayStartTime = settings.getFloat("day_start_time", 8f);
            lastDayStartTime = dayStartTime;
            dayEndTime = settings.getFloat("day_end_time", 20f);
            lastDayEndTime = dayEndTime;
            amoled = settings.getBoolean("use_amoled_in_day_night_mode", false);
            lastAmoled = amoled;
            // applyAutoTheme takes the theme, the day window and both colours and returns the
            // background index that applyWindowStyle uses.
            backgroundIndex = MediaUtils.applyAutoTheme(this, theme, dayStartTime, dayEndTime, colorLight, colorDark, amoled);
            MediaUtils.setAppLocale(this, language);
            MediaUtils.applyFontStyle(this, appFont);
            MediaUtils.applyTextSizeStyle(this, textSize);
        } catch (Exception e) {
        }

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_album_artist_songs);

        rootLayout = (LinearLayout) findViewById(R.id.root);
        headerLayout = (LinearLayout) findViewById(R.id.header);
        bottomLayout = (LinearLayout) findViewById(R.id.bottom);
        lowBottomBar = (LinearLayout) findViewById(R.id.low_bottom);
        simpleSeekBar = (HorizontalSeekBar) findViewById(R.id.simple_seek_bar);
        shuffleButton = (ImageView) findViewById(R.id.shuffle_button);
        playAllButton = (ImageView) findViewById(R.id.play_all_button);

        inflater = LayoutInflater.from(ActivityAlbumArtistSongs.this);
        // Inflated without a parent; only TabPagerAdapter attaches them. The track grid and the
        // small album grid share the gridview_small layout.
        songsList = (ListView) inflater.inflate(R.layout.listview, null);
        songsGrid = (GridView) inflater.inflate(R.layout.gridview_small, null);
        albumsGrid = (GridView) inflater.inflate(R.layout.gridview, null);
        albumsList = (ListView) inflater.inflate(R.layout.listview, null);
        albumsSmallGrid = (GridView) inflater.inflate(R.layout.gridview_small, null);

        viewPager = (ViewPager) findViewById(R.id.viewpager);
        playPauseButton = findViewById(R.id.play_pause);
        settingsButton = findViewById(R.id.settings_button);
        headerText = (TextView) findViewById(R.id.header_txt);
        albumArtView = (ImageView) findViewById(R.id.album_art);
        songNameView = findViewById(R.id.song_name);
        artistNameView = findViewById(R.id.artist_name);


        settingsButton.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                try {
                    // The settings submenu appears only when isSettingsButtonLongClickable is true. The long
                    // press is consumed either way, since the listener always returns true.
                    if (mainService.isSettingsButtonLongClickable()) {
                        PopupMenu popupMenu = new PopupMenu(ActivityAlbumArtistSongs.this, view);
                        getMenuInflater().inflate(R.menu.menu_sub_settings, popupMenu.getMenu());
                        popupMenu.show();
                        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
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
                                } catch (Exception ignored) {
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

        // The value-change listener does nothing; seeking happens once, when the drag ends.
        simpleSeekBar.addOnChangeListener(new Slider.OnChangeListener() {
            @Override
            public void onValueChange(Slider slider, float v, boolean b) {
            }
        });

        simpleSeekBar.addOnSliderTouchListener(new Slider.OnSliderTouchListener() {
            @Override
            public void onStartTrackingTouch(Slider slider) {
                // Set on touch so the update task stops moving the slider during the drag.
                seeking = true;
            }

            @Override
            public void onStopTrackingTouch(Slider slider) {
                // Example: a value of 250 on a 200,000 ms track seeks to 0.25 × 200,000 = 50,000
                // ms.
                seeking = false;
                // slider value is in thousandths of the track duration
                mainService.seek((int) ((slider.getValue() / 1000.0f) * mainService.getTrackDuration()));

            }
        });


        lowBottomBar.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        touchStartX = event.getX();
                        touchStartY = event.getY();
                        break;

                    case MotionEvent.ACTION_UP:
                        touchEndX = event.getX();
                        touchEndY = event.getY();
                        float deltaX = touchEndX - touchStartX;
                        float deltaY = touchEndY - touchStartY;

                        // The larger distance picks the axis. Down at (100, 50) and up at (260,
                        // 70) gives dx 160 and dy 20, a right swipe with no action; dx 40 and dy
                        // 10 counts as a tap and opens the player; dx 80 and dy 10 does nothing.
                        if (Math.abs(deltaX) > Math.abs(deltaY)) {
                            if (deltaX > swipeThreshold) {
                                onSwipeRight();
                            } else if (deltaX < -swipeThreshold) {
                                onSwipeLeft();
                            } else {
                                if (Math.abs(deltaX) < 60) {
                                    bottomClicked(null);
                                }
                            }
                        } else if (Math.abs(deltaY) > Math.abs(deltaX)) {
                            if (deltaY > swipeThreshold) {
                                onSwipeDown();
                            } else if (deltaY < -swipeThreshold) {
                                onSwipeUp();
                            } else {
                                if (Math.abs(deltaY) < 60) {
                                    bottomClicked(null);
                                }
                            }
                        } else if (Math.abs(deltaY) == Math.abs(deltaX)) {
                            // Equal distances, including no movement at all, count as a tap.
                            bottomClicked(null);
                        }

                        break;
                }
                // Returning false leaves the events to the bar's own touch handling.
                return false;
            }
        });


        // A long press opens multi-select only when real tracks are listed, so the empty
        // placeholder row does nothing; returning true keeps the press from also counting as a
        // click.
        songsList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, int i, long l) {
                if (songs.size() > 0) {
                    openMultiSelectSongs(((SongViewHolder) view.getTag()).songId);
                }
                return true;
            }
        });

        songsGrid.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, int i, long l) {
                if (songs.size() > 0) {
                    openMultiSelectSongs(((SongViewHolder) view.getTag()).songId);
                }
                return true;
            }
        });


        // Same rule for the three album views: only real albums open multi-select, and the press
        // is consumed either way.
        albumsGrid.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, int i, long l) {
                if (albums.size() > 0) {
                    openMultiSelectAlbums(((SongViewHolder) view.getTag()).albumName, ((SongViewHolder) view.getTag()).artistName);
                }
                return true;
            }
        });

        albumsList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, int i, long l) {
                if (albums.size() > 0) {
                    openMultiSelectAlbums(((SongViewHolder) view.getTag()).albumName, ((SongViewHolder) view.getTag()).artistName);
                }
                return true;
            }
        });

        albumsSmallGrid.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, int i, long l) {
                if (albums.size() > 0) {
                    openMultiSelectAlbums(((SongViewHolder) view.getTag()).albumName, ((SongViewHolder) view.getTag()).artistName);
                }
                return true;
            }
        });

        // Created once per activity instance and cancelled in onDestroy; the first tick comes
        // after 100 ms, then one every 200 ms.
        updateTimer = new Timer();
        updateHandler = new Handler();

        updateTask = new TimerTask() {
            @Override
            public void run() {
                updateHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // The icon changes only when the value of isPlaybackActive differs
                            // from the cached playing flag, so most ticks leave the button alone.
                            // playPauseButtonClicked uses the same cached flag.
                            if (playing != mainService.isPlaybackActive()) {
                                playing = mainService.isPlaybackActive();
                                if (playing) {
                                    playPauseButton.setImageResource(R.drawable.pause_1);
                                } else {
                                    playPauseButton.setImageResource(R.drawable.play_1);
                                }
                            }
                        } catch (Exception ignored) {
                        }

                        try {
                            if (!seeking) {
                                // The slider holds thousandths of the track: position 45,000 of
                                // 180,000 ms gives 250. A zero duration throws
                                // ArithmeticException, caught here, and the slider keeps its
                                // value.
                                long progress = (mainService.getPosition() * 1000L) / mainService.getTrackDuration();
                                simpleSeekBar.setValue(progress);
                            }
                        } catch (Exception ignored) {
                        }

                        try {
                            // Title, artist and art are fetched only when the track id changes,
                            // not on every tick. notifyDataSetChanged redraws the rows so a
                            // highlight based on isCurrentSong moves to the new track.
                            if (lastSongId != mainService.getCurrentTrackId()) {
                                lastSongId = mainService.getCurrentTrackId();
                                songNameView.setText(mainService.getCurrentTrackTitle());
                                artistNameView.setText(mainService.getArtistName());
                                albumArtView.setImageBitmap(mainService.getAlbumArtBitmap(getApplicationContext()));
                                songAdapter.notifyDataSetChanged();
                            }
                        } catch (Exception e) {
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
            // The listener is removed before unbinding, so service callbacks stop reaching this
            // activity. Each unbind call depends on its own bound flag.
            if (serviceBound) {
                mainService.releasePreloadPlayer();
                mainService.removeListener(this);
                unbindService(mainServiceConnection);
                serviceBound = false;
            }
            if (preferencesBound) {
                unbindService(preferencesServiceConnection);
                preferencesBound = false;
            }
        } catch (Exception ignored) {
        }

        // Both timers share one try: stopPreviewTimer catches its own failure, but a sleepTimer
        // that was never created throws here. The update timer has its own try, so it is cancelled
        // in any case.
        try {
            stopPreviewTimer();
            sleepTimer.cancel();
        } catch (Exception e) {
        }

        try {
            updateTimer.cancel();
        } catch (Exception e) {
        }

        super.onDestroy();
    }


    /**
     * Replacing the stored intent lets the following onResume read the scroll extras that came
     * with the reused screen.
     */
    @Override
    protected void onNewIntent(Intent intent) {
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
     * While not bound, each resume starts the bind chain with the preferences service; when
     * already bound, only the scroll extras are applied. loadSettings runs in both cases and may
     * recreate the activity.
     */
    @Override
    public void onResume() {

        try {
            if (!serviceBound) {
                preferencesServiceIntent = new Intent(this, PreferencesService.class);
                startForegroundService(preferencesServiceIntent);
                // bindService returns whether the bind was accepted; the connection callback sets
                // the flag again when it arrives.
                preferencesBound = bindService(preferencesServiceIntent, preferencesServiceConnection, Context.BIND_AUTO_CREATE);
            }
        } catch (Exception e) {
        }

        loadSettings();

        // On the first resume the service is not bound yet, so the scroll place is applied after
        // the first load instead, from the connection callback or from onRepeatChanged.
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
     * Dialog menu for one album read from the pressed view's SongViewHolder; every row acts on the
     * name and artist captured here and then closes albumMenuDialog.
     */
    public void openAlbumMenu(View albumView) {
        try {
            final String albumName = ((SongViewHolder) albumView.getTag()).albumName;
            final String artistName = ((SongViewHolder) albumView.getTag()).artistName;

            LayoutInflater inflater = LayoutInflater.from(ActivityAlbumArtistSongs.this);
            LinearLayout linearLayout = (LinearLayout) inflater.inflate(R.layout.layout_dialog_menu_album, null);

            LinearLayout play = linearLayout.findViewById(R.id.play);
            LinearLayout open = linearLayout.findViewById(R.id.open);
            LinearLayout enqueueNext = linearLayout.findViewById(R.id.enqueue_next);
            LinearLayout enqueueLast = linearLayout.findViewById(R.id.enqueue_last);
            LinearLayout addToPlaylist = linearLayout.findViewById(R.id.add_to_playlist);
            LinearLayout rename = linearLayout.findViewById(R.id.rename);
            LinearLayout albumArt = linearLayout.findViewById(R.id.album_art);
            LinearLayout share = linearLayout.findViewById(R.id.share);
            LinearLayout delete = linearLayout.findViewById(R.id.delete);
            LinearLayout goToArtist = linearLayout.findViewById(R.id.go_to_artist);
            LinearLayout goToFolder = linearLayout.findViewById(R.id.go_to_folder);
            LinearLayout goToYear = linearLayout.findViewById(R.id.go_to_year);
            LinearLayout goToAlbumArtist = linearLayout.findViewById(R.id.go_to_album_artist);
            LinearLayout goToComposer = linearLayout.findViewById(R.id.go_to_composer);
            LinearLayout goToGenre = linearLayout.findViewById(R.id.go_to_genre);

            play.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // setRepeatMode(0) is applied for selected index 1 or 4, and for index 3 only
                    // while isCancelShuffleOnPlayCategory is true, before the album starts from its first track.
                    if (mainService.getRepeatMode() == 1 || mainService.getRepeatMode() == 4) {
                        mainService.setRepeatMode(0);
                    }
                    if (mainService.isCancelShuffleOnPlayCategory() && mainService.getRepeatMode() == 3) {
                        mainService.setRepeatMode(0);
                    }
                    // Playback starts at the first track findTracks returns, and the same lookup
                    // then becomes the source, labelled with the album name.
                    mainService.playTrackNow(mainService.findTracks(albumName, artistName).get(0).getId());
                    mainService.setPlaylistSource(mainService.toIdArray(mainService.findTracks(albumName, artistName)), albumName, getString(R.string.album), false, false);
                    try {
                        mainService.showToast(getApplicationContext(), getString(R.string.playing_this_album), Toast.LENGTH_SHORT);
                    } catch (Exception ignored) {
                    }
                    albumMenuDialog.cancel();
                }
            });

            open.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    albumClicked(albumView);
                    albumMenuDialog.cancel();
                }
            });

            enqueueNext.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mainService.addAllToQueueNext(mainService.toIdArray(mainService.findTracks(albumName, artistName)));
                    albumMenuDialog.cancel();
                }
            });

            enqueueLast.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mainService.enqueueAllLast(mainService.toIdArray(mainService.findTracks(albumName, artistName)));
                    albumMenuDialog.cancel();
                }
            });

            addToPlaylist.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showAddAlbumToPlaylistMenu(mainService.songsToIds(mainService.findTracks(albumName, artistName)), albumView);
                    albumMenuDialog.cancel();
                }
            });

            rename.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    renameAlbum(albumName, artistName);
                    albumMenuDialog.cancel();
                }
            });

            albumArt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    changeAlbumCover(albumName, artistName);
                    albumMenuDialog.cancel();
                }
            });

            share.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    shareSongs(mainService.songsToIds(mainService.findTracks(albumName, artistName)));
                    albumMenuDialog.cancel();
                }
            });

            delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    deleteSongs(mainService.songsToIds(mainService.findTracks(albumName, artistName)));
                    albumMenuDialog.cancel();
                }
            });

            goToArtist.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    openArtistSongsByAlbum(albumName, artistName);
                    albumMenuDialog.cancel();
                }
            });

            goToFolder.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    openFolderSongsByAlbum(albumName, artistName);
                    albumMenuDialog.cancel();
                }
            });

            goToYear.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    openYearSongsByAlbum(albumName, artistName);
                    albumMenuDialog.cancel();
                }
            });

            goToAlbumArtist.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // This screen already shows an album artist, so the go-to row only shows a
                    // toast.
                    showAlbumArtistAlreadyOpen(albumName, artistName);
                    albumMenuDialog.cancel();
                }
            });

            goToComposer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    openComposerSongsByAlbum(albumName, artistName);
                    albumMenuDialog.cancel();
                }
            });

            goToGenre.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    openGenreSongsByAlbum(albumName, artistName);
                    albumMenuDialog.cancel();
                }
            });

            AlertDialog.Builder builder = new AlertDialog.Builder(ActivityAlbumArtistSongs.this);
            builder.setView(linearLayout);
            albumMenuDialog = builder.show();
        } catch (Exception e) {
        }
    }


    /**
     * Popup form of the album menu with the same actions as openAlbumMenu; the tag is read after
     * show, and the listener is set before any choice can arrive.
     */
    public void openAlbumPopupMenu(View view) {
        try {
            final PopupMenu popupMenu = new PopupMenu(ActivityAlbumArtistSongs.this, view);
            getMenuInflater().inflate(R.menu.menu_album, popupMenu.getMenu());
            popupMenu.show();

            final String albumName = ((SongViewHolder) view.getTag()).albumName;
            final String artistName = ((SongViewHolder) view.getTag()).artistName;

            popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem menuItem) {
                    try {
                        // Play clears repeat modes 1 and 4, and mode 3 under
                        // isCancelShuffleOnPlayCategory, the same steps as the dialog's play row.
                        if (menuItem.getItemId() == R.id.play) {
                            if (mainService.getRepeatMode() == 1 || mainService.getRepeatMode() == 4) {
                                mainService.setRepeatMode(0);
                            }
                            if (mainService.isCancelShuffleOnPlayCategory() && mainService.getRepeatMode() == 3) {
                                mainService.setRepeatMode(0);
                            }
                            mainService.playTrackNow(mainService.findTracks(albumName, artistName).get(0).getId());
                            mainService.setPlaylistSource(mainService.toIdArray(mainService.findTracks(albumName, artistName)), albumName, getString(R.string.album), false, false);
                            mainService.showToast(getApplicationContext(), getString(R.string.playing_this_album), Toast.LENGTH_SHORT);

                        } else if (menuItem.getItemId() == R.id.open) {
                            albumClicked(view);

                        } else if (menuItem.getItemId() == R.id.play_next) {
                            mainService.addAllToQueueNext(mainService.toIdArray(mainService.findTracks(albumName, artistName)));

                        } else if (menuItem.getItemId() == R.id.add_to_queue) {
                            mainService.enqueueAllLast(mainService.toIdArray(mainService.findTracks(albumName, artistName)));

                        } else if (menuItem.getItemId() == R.id.add_to_playlist) {
                            showAddAlbumToPlaylistMenu(mainService.songsToIds(mainService.findTracks(albumName, artistName)), view);

                        } else if (menuItem.getItemId() == R.id.rename) {
                            renameAlbum(albumName, artistName);

                        } else if (menuItem.getItemId() == R.id.album_art) {
                            changeAlbumCover(albumName, artistName);

                        } else if (menuItem.getItemId() == R.id.share) {
                            shareSongs(mainService.songsToIds(mainService.findTracks(albumName, artistName)));

                        } else if (menuItem.getItemId() == R.id.delete) {
                            deleteSongs(mainService.songsToIds(mainService.findTracks(albumName, artistName)));

                        } else if (menuItem.getItemId() == R.id.go_to_artist) {
                            openArtistSongsByAlbum(albumName, artistName);

                        } else if (menuItem.getItemId() == R.id.go_to_composer) {
                            openComposerSongsByAlbum(albumName, artistName);

                        } else if (menuItem.getItemId() == R.id.go_to_album_artist) {
                            showAlbumArtistAlreadyOpen(albumName, artistName);

                        } else if (menuItem.getItemId() == R.id.go_to_year) {
                            openYearSongsByAlbum(albumName, artistName);

                        } else if (menuItem.getItemId() == R.id.go_to_genre) {
                            openGenreSongsByAlbum(albumName, artistName);

                        } else if (menuItem.getItemId() == R.id.go_to_folder) {
                            openFolderSongsByAlbum(albumName, artistName);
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
     * Adds every playlist below the fixed items of menu_add_to_playlist and puts the whole current
     * track list into the one picked. An empty track list shows a toast and no menu.
     */
    public void openPlaylistChooserWholeList(View view) {

        try {
            if (songs.size() == 0) {
                try {
                    mainService.showToast(getApplicationContext(), getString(R.string.empty_list), Toast.LENGTH_SHORT);
                } catch (Exception ignored) {
                }
                return;
            }

            PopupMenu popupMenu = new PopupMenu(ActivityAlbumArtistSongs.this, view);
            getMenuInflater().inflate(R.menu.menu_add_to_playlist, popupMenu.getMenu());
            try {
                for (int i = 0; i < mainService.getSortedPlaylists().size(); i++) {
                    // Each playlist becomes an item in group 1 whose id is its position in
                    // getSortedPlaylists and whose order is that position plus one.
                    popupMenu.getMenu().add(1, i, i + 1, ((Playlist2) mainService.getSortedPlaylists().get(i)).getName());
                }
            } catch (Exception ignored) {
            }
            popupMenu.show();

            popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem menuItem) {
                    try {
                        // make_playlist is tested first; any other item id is taken as a playlist
                        // position for addSongsToPlaylistAt.
                        if (menuItem.getItemId() == R.id.make_playlist) {
                            createPlaylistAndAddWholeList(null);
                        } else {
                            addSongsToPlaylistAt(menuItem.getItemId());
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
     * Dialog menu for one track; every row uses the songId captured from the pressed row's tag and
     * then closes songMenuDialog.
     */
    public void openSongMenu(View songView) {
        try {
            final long songId = ((SongViewHolder) songView.getTag()).songId;

            LayoutInflater inflater = LayoutInflater.from(ActivityAlbumArtistSongs.this);
            LinearLayout linearLayout = (LinearLayout) inflater.inflate(R.layout.layout_dialog_menu_song, null);

            LinearLayout play = linearLayout.findViewById(R.id.play);
            LinearLayout preview = linearLayout.findViewById(R.id.preview);
            LinearLayout enqueueNext = linearLayout.findViewById(R.id.enqueue_next);
            LinearLayout enqueueLast = linearLayout.findViewById(R.id.enqueue_last);
            LinearLayout addToPlaylist = linearLayout.findViewById(R.id.add_to_playlist);
            LinearLayout details = linearLayout.findViewById(R.id.details);
            LinearLayout tags = linearLayout.findViewById(R.id.tags);
            LinearLayout albumArt = linearLayout.findViewById(R.id.album_art);
            LinearLayout share = linearLayout.findViewById(R.id.share);
            LinearLayout delete = linearLayout.findViewById(R.id.delete);
            LinearLayout goToArtist = linearLayout.findViewById(R.id.go_to_artist);
            LinearLayout goToAlbum = linearLayout.findViewById(R.id.go_to_album);
            LinearLayout goToFolder = linearLayout.findViewById(R.id.go_to_folder);
            LinearLayout goToYear = linearLayout.findViewById(R.id.go_to_year);
            LinearLayout goToAlbumArtist = linearLayout.findViewById(R.id.go_to_album_artist);
            LinearLayout goToComposer = linearLayout.findViewById(R.id.go_to_composer);
            LinearLayout goToGenre = linearLayout.findViewById(R.id.go_to_genre);

            play.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    playSong(songId);
                    songMenuDialog.cancel();
                }
            });

            preview.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showSongPreview(songId);
                    songMenuDialog.cancel();
                }
            });

            enqueueNext.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    playSongNext(songId);
                    songMenuDialog.cancel();
                }
            });

            enqueueLast.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    enqueueSong(songId);
                    songMenuDialog.cancel();
                }
            });

            addToPlaylist.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showAddSongToPlaylistMenu(songId, songView);
                    songMenuDialog.cancel();
                }
            });

            details.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showSongDetails(songId);
                    songMenuDialog.cancel();
                }
            });

            tags.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    editSongTags(songId);
                    songMenuDialog.cancel();
                }
            });

            albumArt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    changeSongCover(songId);
                    songMenuDialog.cancel();
                }
            });

            share.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    shareSong(songId);
                    songMenuDialog.cancel();
                }
            });

            delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    deleteSong(songId);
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
                    openYearSongsBySong(songId);
                    songMenuDialog.cancel();
                }
            });

            goToAlbumArtist.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Go-to-album-artist only shows a toast, as in the album menus, since this
                    // screen is already that view.
                    showAlbumArtistAlreadyOpenById(songId);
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

            AlertDialog.Builder builder = new AlertDialog.Builder(ActivityAlbumArtistSongs.this);
            builder.setView(linearLayout);
            songMenuDialog = builder.show();

        } catch (Exception e) {
        }
    }


    /**
     * Popup form of the track menu with the same actions as openSongMenu; songId is read after
     * show and before any choice can arrive.
     */
    public void openSongPopupMenu(View view) {
        try {
            final PopupMenu popupMenu = new PopupMenu(ActivityAlbumArtistSongs.this, view);
            getMenuInflater().inflate(R.menu.menu_song, popupMenu.getMenu());
            popupMenu.show();
            final long songId = ((SongViewHolder) view.getTag()).songId;

            popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem menuItem) {
                    try {
                        if (menuItem.getItemId() == R.id.play) {
                            playSong(songId);

                        } else if (menuItem.getItemId() == R.id.preview) {
                            showSongPreview(songId);

                        } else if (menuItem.getItemId() == R.id.play_next) {
                            playSongNext(songId);

                        } else if (menuItem.getItemId() == R.id.add_to_queue) {
                            enqueueSong(songId);

                        } else if (menuItem.getItemId() == R.id.add_to_playlist) {
                            showAddSongToPlaylistMenu(songId, view);

                        } else if (menuItem.getItemId() == R.id.share) {
                            shareSong(songId);

                        } else if (menuItem.getItemId() == R.id.details) {
                            showSongDetails(songId);

                        } else if (menuItem.getItemId() == R.id.delete) {
                            deleteSong(songId);

                        } else if (menuItem.getItemId() == R.id.tags) {
                            editSongTags(songId);

                        } else if (menuItem.getItemId() == R.id.album_art) {
                            changeSongCover(songId);

                        } else if (menuItem.getItemId() == R.id.go_to_artist) {
                            openArtistSongs(songId);

                        } else if (menuItem.getItemId() == R.id.go_to_album) {
                            openAlbumSongs(songId);

                        } else if (menuItem.getItemId() == R.id.go_to_composer) {
                            openComposerSongs(songId);

                        } else if (menuItem.getItemId() == R.id.go_to_album_artist) {
                            showAlbumArtistAlreadyOpenById(songId);

                        } else if (menuItem.getItemId() == R.id.go_to_year) {
                            openYearSongsBySong(songId);

                        } else if (menuItem.getItemId() == R.id.go_to_genre) {
                            openGenreSongs(songId);

                        } else if (menuItem.getItemId() == R.id.go_to_folder) {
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
     * Shows the toast saying the album artist screen is already open.
     */
    public void showAlbumArtistAlreadyOpen(String albumName, String artistName) {
        try {
            mainService.showToast(getApplicationContext(), getString(R.string.album_artist_tab_is_already_open), Toast.LENGTH_SHORT);
        } catch (Exception e) {
        }
    }


    public void playAllButtonClicked(View view) {
        playAllSongs();
    }


    public void playPauseButtonClicked(View view) {
        try {
            if (playing) {
                mainService.pauseOrStopPlayback();
            } else {
                mainService.resumePlayback();
            }
        } catch (Exception ignored) {
        }
    }


    public void prevButtonClicked(View view) {
        try {
            mainService.skipBackOrPrevious();
        } catch (Exception ignored) {
        }
    }


    /**
     * Track-menu form of the same toast.
     */
    public void showAlbumArtistAlreadyOpenById(long songId) {
        try {
            mainService.showToast(getApplicationContext(), getString(R.string.album_artist_tab_is_already_open), Toast.LENGTH_SHORT);
        } catch (Exception e) {
        }
    }


    /**
     * Opens the queue screen without the reorder flag; queueClicked opens it with
     * FLAG_ACTIVITY_REORDER_TO_FRONT.
     */
    public void queueButtonClicked(View view) {
        try {
            Intent intent = new Intent(getApplicationContext(), ActivityPlayingQueue.class);
            startActivity(intent);
        } catch (Exception e) {
        }
    }


    public void queueClicked(View view) {
        try {
            Intent intent = new Intent(getApplicationContext(), ActivityPlayingQueue.class);
            try {
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            } catch (Exception e) {
            }
            startActivity(intent);
        } catch (Exception e) {
        }
    }


    /**
     * Opens the album screen for a track's album, taking the first entry of its unsplit artist
     * list as the artist; an empty artist list throws and nothing opens.
     */
    public void openAlbumSongs(long songId) {
        try {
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
     * Asks the service to reload its library and shows the blocking dialog, which stays until the
     * service calls onRepeatChanged.
     */
    public void refreshButtonClicked(View view) {
        try {
            mainService.reloadLibrary();
            showLoadingDialog();
        } catch (Exception e) {
        }
    }


    /**
     * Uses the first artist of the album's first track, split or not according to isSplitArtists,
     * as the artist screen to open.
     */
    public void openArtistSongsByAlbum(String albumName, String artistName) {
        try {
            Album album = findAlbum(albumName, artistName);
            String artist = (String) album.getTrack(0).getArtistList(mainService.isSplitArtists()).get(0);
            Intent intent = new Intent(getApplicationContext(), ActivityArtistSongs.class);
            intent.putExtra("artist_name", artist);
            try {
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            } catch (Exception e) {
            }
            startActivity(intent);
        } catch (Exception e) {
        }
    }


    public void searchButtonClicked(View view) {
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


    /**
     * Each settings*ButtonClicked opens one settings screen; those reached from the long-press
     * submenu start without the reorder flag, while settingsButtonClicked adds it.
     */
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


    public void settingsButtonClicked(View view) {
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


    public void settingsGeneralUIButtonClicked(View view) {
        try {
            Intent intent = new Intent(getApplicationContext(), ActivitySettingsInterfaceGeneral.class);
            startActivity(intent);
        } catch (Exception e) {
        }
    }


    public void settingsLibraryAndDatabaseButtonClicked(View view) {
        try {
            Intent intent = new Intent(getApplicationContext(), ActivitySettingsLibraryAndDatabase.class);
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


    public void settingsPlaybackTabButtonClicked(View view) {
        try {
            Intent intent = new Intent(getApplicationContext(), ActivitySettingsInterfacePlaybackTab.class);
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


    public void settingsTagsButtonClicked(View view) {
        try {
            Intent intent = new Intent(getApplicationContext(), ActivitySettingsTags.class);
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


    public void shuffleButtonClicked(View view) {
        try {
            if (songs.size() == 0) {
                try {
                    mainService.showToast(getApplicationContext(), getString(R.string.empty_list), Toast.LENGTH_SHORT);
                } catch (Exception ignored) {
                }
                return;
            }

            Random rand = new Random();
            // A random index over the cached list picks the starting track: with 8 songs
            // nextInt(8) yields 0 to 7.
            long randomId = songs.get(rand.nextInt(songs.size())).getId();

            if (mainService.getCurrentTrackId() == randomId) {
                if (!mainService.isPlaybackActive()) {
                    mainService.resumePlayback();
                }
            } else {
                mainService.playTrackNow(randomId);
            }

            mainService.setPlaylistSource(songIds, albumArtistName, getString(R.string.album_artist), false, false);
            // Repeat mode 3 is the value the play-all and album play paths clear under their
            // cancel-shuffle settings; it is set here after the source.
            mainService.setRepeatMode(3);
            mainService.showToast(getApplicationContext(), getString(R.string.shuffling_this_list), Toast.LENGTH_SHORT);
        } catch (Exception e) {
        }
    }


    public void sleepTimerButtonClicked(View view) {
        try {
            // A nonzero getSleepTimerRemaining value is taken as a running sleep timer, so its status
            // dialog opens instead of the setup dialog.
            if (mainService.getSleepTimerRemaining() != 0) {
                showSleepTimerStatus();
            } else {
                showSleepTimerDialog();
            }
        } catch (Exception e) {
        }
    }


    /**
     * Same current-track rule as playSong. After the source is set, the player screen opens only
     * when isOpenPlayerScreenOnSongClick reports true.
     */
    public void songClicked(View view) {
        try {
            if (mainService.getCurrentTrackId() == ((SongViewHolder) view.getTag()).songId) {
                if (!mainService.isPlaybackActive()) {
                    mainService.resumePlayback();
                }
            } else {
                mainService.playTrackNow(((SongViewHolder) view.getTag()).songId);
            }
            mainService.setPlaylistSource(songIds, albumArtistName, getString(R.string.album_artist), false, false);
            if (mainService.isOpenPlayerScreenOnSongClick()) {
                openPlayerActivity();
            }
        } catch (Exception e) {
        }
    }


    /**
     * Tapping a track's image opens its album, built the same way as in openAlbumSongs.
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
            } catch (Exception e) {
            }
            startActivity(intent);
        } catch (Exception e) {
        }
    }


    /**
     * An empty current tab shows a toast; page 0 opens the track sort chooser and page 1 the album
     * one.
     */
    public void sortButtonClicked(View view) {
        try {
            if (getTabItemCount(viewPager.getCurrentItem()) == 0) {
                try {
                    mainService.showToast(getApplicationContext(), getString(R.string.empty_list), Toast.LENGTH_SHORT);
                } catch (Exception ignored) {
                }
                return;
            }

            if (viewPager.getCurrentItem() == 0) {
                showSongsSortChooser();
            } else if (viewPager.getCurrentItem() == 1) {
                showAlbumsSortChooser();
            }

        } catch (Exception e) {
        }
    }


    /**
     * Uses the first artist of the track, split or not according to isSplitArtists.
     */
    public void openArtistSongs(long songId) {
        try {
            String artist = (String) mainService.findSongById(songId).getArtistList(mainService.isSplitArtists()).get(0);
            Intent intent = new Intent(getApplicationContext(), ActivityArtistSongs.class);
            intent.putExtra("artist_name", artist);
            try {
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            } catch (Exception e) {
            }
            startActivity(intent);
        } catch (Exception e) {
        }
    }


    /**
     * setCurrentItem animates the move, and a change of page fires onPageSelected, which updates
     * currentPage, the track-only buttons and the tab colours.
     */
    public void tabLayoutClicked(View view) {
        try {
            if (view.getId() == R.id.tab_item_1) {
                viewPager.setCurrentItem(0);
            } else if (view.getId() == R.id.tab_item_2) {
                viewPager.setCurrentItem(1);
            }
        } catch (Exception ignored) {
        }
    }


    public void themesButtonClicked(View view) {
        try {
            Intent intent = new Intent(getApplicationContext(), ActivitySettingsInterfaceThemes.class);
            startActivity(intent);
        } catch (Exception e) {
        }
    }


    /**
     * Opens the composer screen for the value getFirstComposer returns for this album.
     */
    public void openComposerSongsByAlbum(String albumName, String artistName) {
        try {
            Album album = findAlbum(albumName, artistName);
            String composer = album.getFirstComposer();
            Intent intent = new Intent(getApplicationContext(), ActivityComposerSongs.class);
            intent.putExtra("composer_name", composer);
            try {
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            } catch (Exception e) {
            }
            startActivity(intent);
        } catch (Exception e) {
        }
    }


    public void openComposerSongs(long songId) {
        try {
            String composer = mainService.findSongById(songId).getComposer();
            Intent intent = new Intent(getApplicationContext(), ActivityComposerSongs.class);
            intent.putExtra("composer_name", composer);
            try {
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            } catch (Exception e) {
            }
            startActivity(intent);
        } catch (Exception e) {
        }
    }


    /**
     * An empty current tab shows a toast; page 0 opens the track view chooser and page 1 the album
     * one.
     */
    public void viewAsButtonClicked(View view) {
        try {
            if (getTabItemCount(viewPager.getCurrentItem()) == 0) {
                try {
                    mainService.showToast(getApplicationContext(), getString(R.string.empty_list), Toast.LENGTH_SHORT);
                } catch (Exception ignored) {
                }
                return;
            }

            if (viewPager.getCurrentItem() == 0) {
                showSongsViewChooser();
            } else if (viewPager.getCurrentItem() == 1) {
                showAlbumsViewChooser();
            }

        } catch (Exception e) {
        }
    }


    /**
     * Opens the folder holding the album's first track; a path with no slash gives an empty folder
     * path.
     */
    public void openFolderSongsByAlbum(String albumName, String artistName) {
        try {
            Album album = findAlbum(albumName, artistName);
            String folderPath = getParentFolder(album.getTrack(0).getFilePath());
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


    public void openFolderSongs(long songId) {
        try {
            String folderPath = getParentFolder(mainService.findSongById(songId).getFilePath());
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
     * Sends -1 as genre_id together with the album's first genre name, while openGenreSongs sends
     * the track's own genre id.
     */
    public void openGenreSongsByAlbum(String albumName, String artistName) {
        try {
            Album album = findAlbum(albumName, artistName);
            String genre = album.getFirstGenre();
            Intent intent = new Intent(getApplicationContext(), ActivityGenreSongs.class);
            intent.putExtra("genre_id", (long) -1);
            intent.putExtra("genre_name", genre);
            try {
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            } catch (Exception e) {
            }
            startActivity(intent);
        } catch (Exception e) {
        }
    }


    public void openGenreSongs(long songId) {
        try {
            String genreName = mainService.findSongById(songId).getGenre();
            long genreId = mainService.findSongById(songId).getGenreId();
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

}
