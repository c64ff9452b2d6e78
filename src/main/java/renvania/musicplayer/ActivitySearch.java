package renvania.musicplayer;

import android.app.Activity;
import android.app.Dialog;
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
import android.view.MenuInflater;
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
import android.widget.SearchView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import androidx.appcompat.app.AlertDialog;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;
import app.model.Album;
import app.model.Playlist2;
import app.model.Playlist;
import app.model.PlaylistListener;
import app.model.Song;
import app.model.SongViewHolder;
import app.task.ListCopyTask;
import app.task.SearchTask;
import app.ui.AlbumListAdapter;
import app.ui.ArtistListAdapter;
import app.ui.BaseActivity;
import app.ui.EmptyListAdapter;
import app.ui.MediaUtils;
import app.ui.SongListAdapter;
import com.google.android.material.slider.Slider;
import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;
import power.amp.musicplayer.pi.audioplayer.R;

// Search screen listing the songs, albums and artists that match a query.
public class ActivitySearch extends BaseActivity implements PlaylistListener {
    /**
     * Set by prefsConnection once the preferences service binds; runSearch reads the per-list
     * display settings from it when it builds the adapters, so those adapters depend on that
     * binding having completed.
     */
    PreferencesService preferences;
    LinearLayout albumsTab;
    Intent launchIntent;
    LinearLayout artistsTab;
    Intent prefsIntent;
    SearchView searchView;
    long[] songIdArray;
    String selectedAlbum;
    String selectedArtist;
    int songsTop;
    int albumsTop;
    int artistsTop;
    SharedPreferences sharedPreferences;
    /**
     * Index of the visible tab: 0 songs, 1 albums, 2 artists. onPageSelected stores it, and each
     * search result reapplies it with setCurrentItem after the pager adapter is replaced, so the
     * user stays on the same tab while typing.
     */
    int currentTab;
    ImageView playerAlbumArt;
    ImageView playerPlayPause;
    ImageView playerBackground;
    TextView playerTitle;
    boolean dialogShown;
    TextView playerArtist;
    boolean listsLoaded;
    /**
     * Ids sent in the latest delete request. onActivityResult hands them to the service's
     * removeTracks only after the system reports RESULT_OK, then clears the list; a cancelled
     * request leaves them here until the next delete replaces the list.
     */
    ArrayList<Long> pendingDeleteIds;
    AlertDialog songMenuDialog;
    float touchStartX;
    AlertDialog albumMenuDialog;
    float touchStartY;
    AlertDialog playlistMenuDialog;
    float touchEndX;
    AlertDialog sortDialog;
    float touchEndY;
    /**
     * Countdown timer of the sleep timer dialog, created in showSleepTimerDialog and cancelled by
     * that dialog's buttons and by onDestroy. It is null until that dialog first opens, and the
     * cancel calls sit in try blocks for that case.
     */
    Timer progressTimer;
    AlertDialog trackMenuDialog;
    Handler progressHandler;
    AlertDialog renameDialog;
    TimerTask progressTask;
    /**
     * Polls playback for the song preview dialog; startProgressTimer creates it and
     * stopRefreshTimer cancels it, both when the preview is cancelled and in onDestroy.
     */
    Timer refreshTimer;
    AlertDialog infoDialog;
    Handler refreshHandler;
    TimerTask refreshTask;
    /**
     * Drives the mini player refresh scheduled in onCreate; it is cancelled only in onDestroy.
     */
    Timer previewTimer;
    Handler previewHandler;
    ArrayList songsList;
    TimerTask previewTask;
    ImageView menuCurrentImage;
    /**
     * Seek bar of the song preview dialog. It is a field because the polling task in
     * startProgressTimer writes its progress.
     */
    SeekBar progressBar;
    /**
     * The seven list and grid views are inflated once in onCreate and reused for every search;
     * runSearch only swaps their adapters, and SearchPagerAdapter picks which one each tab shows.
     */
    ListView songsListView;
    Timer seekTimer;
    ListView albumsListView;
    Handler seekHandler;
    ListView artistsListView;
    TimerTask seekTask;
    GridView songsGridView;
    HorizontalSeekBar horizontalSeekBar;
    GridView albumsGridView;
    GridView albumGrid;
    GridView artistGridView;
    SongListAdapter songListAdapter;
    AlbumListAdapter albumListAdapter;
    ArtistListAdapter artistListAdapter;
    EmptyListAdapter emptyListAdapter;
    LinearLayout playerBarLayout;
    LayoutInflater inflater;
    ViewPager viewPager;
    SearchPagerAdapter pagerAdapter;
    /**
     * Bound main service that holds the library, the queue and playback. It stays null until
     * mainConnection connects, and most calls on it sit in try blocks.
     */
    MainService mainService;
    LinearLayout songsTab;
    /**
     * Set in mainConnection; onDestroy also clears it after unbinding, and onResume starts the
     * binding chain again only while it is false.
     */
    boolean mainServiceBound = false;
    boolean isPrefsBound = false;
    boolean isActivityVisible = false;
    /**
     * Id of the track the mini player last showed. Starting at -2 makes the first poll redraw the
     * title, artist and art unless the service itself reports -2.
     */
    long currentId = -2L;
    int songsFirstVisible = 0;
    int albumsFirstVisible = 0;
    int artistsFirstVisible = 0;
    int themeIndex = 0;
    int accentIndex = 0;
    int backgroundIndex = 0;
    int fontIndex = 0;
    boolean isRefreshing = false;
    boolean searchOpened = false;
    /**
     * Trimmed query text. Each search result carries the query it was made for, and runSearch
     * drops any result whose query no longer equals this field, so only the newest search reaches
     * the views.
     */
    String searchQuery = "";
    Parcelable songsListState = null;
    Parcelable albumsListState = null;
    Parcelable albumsGridState = null;
    Parcelable albumsListState2 = null;
    Parcelable albumsGridAltState = null;
    Parcelable artistsListState = null;
    Parcelable artistsGridState = null;
    int colorIndex = 0;
    int dialogChoice = 0;
    TextView selectedTabText = null;
    boolean isDragging = false;
    /**
     * The touch listener on the low bottom bar reuses these fields: swipeStartX holds the x of
     * ACTION_DOWN and swipeStartY the x of ACTION_UP, whatever their names suggest.
     */
    float swipeStartX = 0.0F;
    float swipeStartY = 0.0F;
    float swipeEndX = 0.0F;
    float swipeEndY = 0.0F;
    final int maxProgress = 100;

    /**
     * Window background per backgroundIndex, which applyAutoTheme returns in onCreate.
     * applyWindowTheme indexes this array directly, so an index outside 0 to 2 throws inside its
     * try and the window background is left unset.
     */
    int[] backgroundIds = {
            R.drawable.z_bk_1,
            R.drawable.z_bk_2,
            R.drawable.z_bk_3
    };

    /**
     * Second step of the binding chain, bound from prefsConnection. On connect it registers this
     * activity with the service so the PlaylistListener callbacks below start to arrive, and then
     * fills the lists.
     */
    ServiceConnection mainConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName component_name, IBinder i) {
            try {
                // The cast succeeds only for the local binder a service hands to in-process
                // clients; if it fails, the catch leaves mainService and the flag unchanged.
                MainService.LocalBinder b = (MainService.LocalBinder) i;
                mainService = b.getService();
                // mainServiceBound is true while the main service is bound and false after it
                // disconnects.
                mainServiceBound = true;
                mainService.addListener(ActivitySearch.this);
            } catch (Exception ignored) {}
            // The bar layout reads several service settings, so it is applied here, the first
            // point where the service is known; onResume repeats it later only while the flag is
            // set.
            updatePlayerBarVisibility();
            // While the library is loading, a loading dialog is shown instead of loading the library
            // directly.
            if (mainService.isLoading()) {
                showLoadingDialog();
            } else {
                loadLibrary();
                // The scroll position is restored only after the lists have been loaded; while
                // the dialog is shown, onRepeatChanged restores it.
                restoreScrollPosition();
            }
        }
        @Override
        public void onServiceDisconnected(ComponentName component_name) {
            // Only the flag is cleared; mainService keeps its last reference.
            mainServiceBound = false;
        }
    };

    /**
     * First step of the binding chain, bound in onResume. The main service is started and bound
     * only after this connects, so preferences is already set when loadLibrary builds adapters
     * that read from it.
     */
    ServiceConnection prefsConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName component_name, IBinder i) {
            try {
                PreferencesService.LocalBinder b = (PreferencesService.LocalBinder) i;
                preferences = b.getService();
                isPrefsBound = true;
            } catch (Exception ignored) {}
            try {
                launchIntent = new Intent(getApplicationContext(), MainService.class);
                // Starting the service before binding keeps it running after this activity unbinds
                // in onDestroy; with BIND_AUTO_CREATE alone its life would follow the binding.
                startForegroundService(launchIntent);
                bindService(launchIntent, mainConnection, BIND_AUTO_CREATE);
            } catch (Exception ignored) {}
        }
        @Override
        public void onServiceDisconnected(ComponentName component_name) {
            // Only the flag changes here; preferences keeps its last reference.
            isPrefsBound = false;
        }
    };

    TextView songNameView;
    TextView artistNameView;
    ImageView albumArtView;
    /**
     * Each setting below has a current value and an initial copy taken in onCreate;
     * reloadPreferencesIfChanged compares the pairs on every resume and recreates the activity
     * when any pair differs.
     */
    String language, initialLanguage;
    AlertDialog loadingDialog ,artistMenuDialog;
    int theme = 0, initialTheme = 0, lightThemeColor = 0, initialLightThemeColor = 0;
    int appFont, initialAppFont, initialTextSize,darkThemeColor = 0, initialDarkThemeColor  = 0 ;
    int appTextSize;
    float dayStartTime, initialDayStartTime;
    float dayEndTime;

    /**
     * Read from use_amoled_in_day_night_mode; passed to applyAutoTheme in onCreate and compared
     * with its initial copy on resume like the other theme settings.
     */
    boolean initialUseAmoled, useAmoled;
    SharedPreferences settings;
    ImageView settingsButton;
    /**
     * dragX holds the y coordinate of ACTION_DOWN on the low bottom bar, despite its name; the
     * touch listener in onCreate pairs it with dragY, the y of ACTION_UP.
     */
    float initialDayEndTime, dragX = 0;
    /**
     * Current search results, replaced with fresh copies each time a result is applied. They stay
     * null until the first result arrives, which is also when the list adapters and the pager are
     * first set, so createPage and the long-click handlers only see them filled.
     */
    ArrayList foundTracks;
    ArrayList foundAlbums;
    /**
     * Song ids of the current result in result order; songClicked and playSongInQueue hand them to
     * the service as the queue source when the play-search-results setting is on.
     */
    long[] searchIds;
    ArrayList foundArtists;
    AlertDialog optionsDialog;
    Timer updateTimer;
    AlertDialog playlistDialog;
    Handler updateHandler;
    TimerTask updateTask;
    Timer searchTimer;
    Handler searchHandler;
    TimerTask searchTimerTask;
    /**
     * Library snapshot built by loadLibrary: every track, the tracks grouped into Album objects,
     * and the artists as Playlist objects. runSearch passes these lists to each SearchTask.
     */
    ArrayList allTracks;
    ArrayList allAlbums;
    ImageView previewPlayPauseButton;
    ArrayList<Playlist> allArtists;
    /**
     * Adapters for the current result, rebuilt on every search. trackAdapter is also notified by
     * the mini player poll when the playing track changes, so its rows can redraw.
     */
    SongListAdapter trackAdapter;
    AlbumListAdapter albumAdapter;
    ArtistListAdapter artistAdapter;
    /**
     * Shows one line of text instead of results: a prompt for an empty query, otherwise a no-match
     * message. Every empty tab shares this one adapter.
     */
    EmptyListAdapter messageAdapter;
    int previousPosition = 0;
    int scrollPosition = 0;
    /**
     * Set by the query listener and cleared by the 300 ms search task, so several keystrokes
     * between two ticks lead to a single search with the latest text.
     */
    boolean hasPendingSearch = false;
    /**
     * Scroll states saved just before the adapters are swapped and restored right after, so a new
     * result keeps each view's position where the new data allows.
     */
    Parcelable tracksListState = null;
    Parcelable tracksGridState = null;
    Parcelable albumsCardGridState = null;
    int dialogSelection = 0;
    /**
     * Countdown label of the sleep timer dialog. The dialog buttons set it to null so the timer
     * task, which checks it, stops writing to a dismissed view.
     */
    TextView sleepTimerText = null;
    float lastTouchX = 0.0F;
    float lastTouchY = 0.0F;
    ImageView headerImageView;
    TextView textViewNowPlaying;
    AlertDialog menuDialog;
    Timer pollTimer;
    Handler pollHandler;
    TimerTask pollTask;
    ImageView playerImageView;
    int youWantToFinish = 0;


    /**
     * Holds seconds in showSleepTimerDialog but minutes in showSleepTimerDialog2, where each seek
     * step adds five; only the second dialog sends it to the service, as minutes times 60000 ms.
     */
    int sleepTimerValue            = 0;
            /**
             * Main-thread handler that receives the search timer's ticks, so runSearch and the
             * views it touches run on the main thread.
             */
            Handler scanHandler;
            /**
             * Scheduled on searchTimer in onCreate; each tick runs a search only when
             * hasPendingSearch is set.
             */
            TimerTask searchTask;
            AlertDialog addToPlaylistDialog;

    LinearLayout rootLayout,
            headerLayout,
            bottomLayout,
            lowBottomLayout;

    PreferencesService preferencesService;
    boolean isPlaying = false;
    ImageView playPauseButton;



    /**
     * Mini player slider. The poll writes position * 1000 / duration into it, and releasing it
     * seeks to value / 1000 * duration; e.g. 30000 ms into a 120000 ms track gives 250, and 250
     * maps back to 30000 ms.
     */
    HorizontalSeekBar seekBar;
    float dragY = 0f;

    /**
     * True while the user drags the slider, so the mini player poll does not move the thumb under
     * the finger.
     */
    boolean isSeeking = false;
    /**
     * Intent for the preferences service; rebuilt on each resume that starts the binding chain.
     */
    Intent preferencesIntent;
    ArtistListAdapter albumAdapter2;
    int pendingTab = 0;
    /**
     * False until the first resume; that first resume expands the search field, later ones only
     * clear its focus.
     */
    boolean searchExpanded = false;
    ImageView backgroundImage;
    ArrayList searchList;
    ArrayList displayList;
    Handler uiHandler;
    GridView artistsGridView;
    GridView genresGridView;
    boolean updatePending = false;
    int selectedIndex = 0;
    float touchDelta = 0.0F;

	SongListAdapter songsAdapter;
	AlbumListAdapter albumsAdapter;
	ArtistListAdapter artistsAdapter;

	int mode = 0;
	float touchX = 0.0F;



    // ---- Delete helpers ----

    // Asks the system to delete the given songs; ids that are not positive cannot be deleted.
    private void deleteSongs(final ArrayList<Long> songIds) {
        // Only the requested ids that go into the request below are kept here.
        pendingDeleteIds = new ArrayList<>();

        // Each id above 0 becomes a content URI under the external audio collection; e.g. ids [5,
        // -3, 7] give two URIs and pendingDeleteIds [5, 7].
        ArrayList<Uri> fileUris = new ArrayList<>();
        for (int i = 0; i < songIds.size(); i++) {
            if (songIds.get(i) > 0L) {
                final long mediastore_song_id = songIds.get(i);
                Uri fileUri = ContentUris.withAppendedId(
                        MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                        mediastore_song_id);
                fileUris.add(fileUri);
                pendingDeleteIds.add(mediastore_song_id);
            }
        }

        // The toast reports how many ids were dropped, the requested count minus the URIs built;
        // in the example above, 3 - 2 = 1.
        if (fileUris.size() < songIds.size()) {
            mainService.showToastMessage(String.format(Locale.getDefault(),
                    getString(R.string.no_write_permission_for_this_many_files),
                    songIds.size() - fileUris.size()));
        }

        // With no URI left no request is made, and pendingDeleteIds stays empty.
        if (fileUris.size() > 0) {
            final List<Uri> urilist = fileUris.subList(0, fileUris.size());
            // The system shows its own confirmation for these URIs; the user's answer comes back
            // to onActivityResult under request code 1236, where pendingDeleteIds is consumed.
            PendingIntent pi = MediaStore.createDeleteRequest(getContentResolver(), urilist);
            try {
                startIntentSenderForResult(pi.getIntentSender(),
                        1236,
                        null, 0, 0, 0);
            } catch (Exception ignored) {}
        }
    }

    private void deleteSong(final long mediastore_song_id) {
        pendingDeleteIds = new ArrayList<>();
        // The id is recorded before the check, so even a refused negative id replaces the previous
        // pendingDeleteIds.
        pendingDeleteIds.add(mediastore_song_id);

        // Only negative ids are refused here, so an id of 0 is still sent in a request, while
        // deleteSongs keeps only ids above 0.
        if (mediastore_song_id < 0L) {
            mainService.showToastMessage(getString(R.string.no_write_permission_for_this_file));
        } else {
            Uri fileUri = ContentUris.withAppendedId(
                    MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                    mediastore_song_id);
            // Same request flow as deleteSongs with a single URI; the answer also arrives under
            // code 1236.
            final List<Uri> urilist = Collections.singletonList(fileUri);
            PendingIntent pi = MediaStore.createDeleteRequest(getContentResolver(), urilist);
            try {
                startIntentSenderForResult(pi.getIntentSender(),
                        1236,
                        null, 0, 0, 0);
            } catch (Exception ignored) {}
        }
    }

    // ---- Navigation helpers ----

    public void openGenre(String albumName, String artistName) {
        // Opens the genre screen for the first genre of the matching album. The id extra is always
        // -1 here, while genreClicked and openGenreById send real ids; a null album match throws
        // inside the try and nothing opens.
        try {
            int genre_id = -1;
            String genre_name = findMatchingItem(albumName, artistName).getFirstGenre();
            Intent i = new Intent(getApplicationContext(), ActivityGenreSongs.class);
            i.putExtra("genre_id", (long) genre_id);
            i.putExtra("genre_name", genre_name);
            try {
                i.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            } catch (Exception ignored) {}
            startActivity(i);
        } catch (Exception ignored) {}
    }

    /**
     * Despite its name the parameter is a song id: the song's genre name and genre id are looked
     * up, and the parameter is then overwritten with that genre id before it goes into the intent.
     */
    public void openGenreById(long genre_id) {
        try {
            String genre_name = mainService.findSongById(genre_id).getGenre();
            genre_id = mainService.findSongById(genre_id).getGenreId();
            Intent i = new Intent(getApplicationContext(), ActivityGenreSongs.class);
            i.putExtra("genre_id", genre_id);
            i.putExtra("genre_name", genre_name);
            try {
                i.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            } catch (Exception ignored) {}
            startActivity(i);
        } catch (Exception ignored) {}
    }

    /**
     * Sends the highest year among the matching album's tracks, as getMaxYear reports it; a null
     * match opens nothing.
     */
    public void openYear(String albumName, String artistName) {
        try {
            int year = findMatchingItem(albumName, artistName).getMaxYear();
            Intent i = new Intent(getApplicationContext(), ActivityYearSongs.class);
            i.putExtra("year", year);
            try {
                i.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            } catch (Exception ignored) {}
            startActivity(i);
        } catch (Exception ignored) {}
    }

    /**
     * The year comes from the single song; a year of 0 is sent as it is.
     */
    public void openYearById(long songId) {
        try {
            int year = mainService.findSongById(songId).getYear();
            Intent i = new Intent(getApplicationContext(), ActivityYearSongs.class);
            i.putExtra("year", year);
            try {
                i.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            } catch (Exception ignored) {}
            startActivity(i);
        } catch (Exception ignored) {}
    }

    // ---- Miscellaneous ----

    public void handleAction(String tag) {
        // Only the tag refresh_artists_and_composers reloads the library; other tags are ignored,
        // and a null tag throws into the catch. onSortChanged forwards its argument here.
        try {
            if (tag.equals("refresh_artists_and_composers")) loadLibrary();
        } catch (Exception ignored) {}
    }

    /**
     * Compares with the id the mini player poll last stored, which can trail the service by up to
     * one 200 ms tick.
     */
    public boolean isCurrentId(long id) {
        return id == currentId;
    }

    /**
     * Empty hook; a downward swipe on the low bottom bar calls it, so that gesture has no effect
     * on this screen.
     */
    public void onDataRefreshed() {
    }

    /**
     * Empty hook; a leftward swipe on the low bottom bar calls it.
     */
    public void onScrollIdle() {
    }

    /**
     * Empty hook; a rightward swipe on the low bottom bar calls it.
     */
    public void onTabChanged() {
    }

    /**
     * An upward swipe on the low bottom bar lands here and opens the player screen.
     */
    public void triggerBottomClick() {
        try {
            bottomClicked(null);
        } catch (Exception ignored) {}
    }

    // ---- List type dialogs ----

    public void showAlbumListTypeDialog() {
        // Pre-checks the radio button for the stored album list type, stores the chosen one on OK
        // and reloads, so the pager can show the matching view.
        try {
            LinearLayout dialogLayout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.chooser_albums_list_type, null);
            final RadioGroup chooser = dialogLayout.findViewById(R.id.chooser);
            // Radio buttons sit at even child positions, so type n checks child 2 * (n - 1); type
            // 3 checks child 4. A type outside 1 to 5 leaves nothing checked.
            int listType = mainService.getSearchAlbumsListType();
            if (listType == 1) {
                RadioButton button = (RadioButton) chooser.getChildAt(0);
                button.setChecked(true);
            } else if (listType == 2) {
                RadioButton button = (RadioButton) chooser.getChildAt(2);
                button.setChecked(true);
            } else if (listType == 3) {
                RadioButton button = (RadioButton) chooser.getChildAt(4);
                button.setChecked(true);
            } else if (listType == 4) {
                RadioButton button = (RadioButton) chooser.getChildAt(6);
                button.setChecked(true);
            } else if (listType == 5) {
                RadioButton button = (RadioButton) chooser.getChildAt(8);
                button.setChecked(true);
            }

            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
            dialogBuilder.setView(dialogLayout);
            // Not cancelable, so the only way out is OK, which always reloads.
            dialogBuilder.setCancelable(false);
            dialogBuilder.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    // With nothing checked the id is -1, no branch matches and the stored type
                    // stays as it was, but the library is still reloaded.
                    int selectedOption = chooser.getCheckedRadioButtonId();
                    if (selectedOption == R.id.list_type_1) {
                        onAlbumSortSelected(1);
                    } else if (selectedOption == R.id.list_type_2) {
                        onAlbumSortSelected(2);
                    } else if (selectedOption == R.id.list_type_3) {
                        onAlbumSortSelected(3);
                    } else if (selectedOption == R.id.list_type_4) {
                        onAlbumSortSelected(4);
                    } else if (selectedOption == R.id.list_type_5) {
                        onAlbumSortSelected(5);
                    }
                    dialog.cancel();
                    // loadLibrary ends in runSearch, which installs a new pager adapter;
                    // createPage then returns the grid or list for the new type.
                    loadLibrary();
                }
            });
            dialogBuilder.show();
        } catch (Exception exception) {}
    }

    public void showArtistListTypeDialog() {
        // Same flow as the album chooser with four artist list types; a type outside 1 to 4 leaves
        // nothing checked.
        try {
            LinearLayout dialogLayout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.chooser_list_type, null);
            final RadioGroup chooser = dialogLayout.findViewById(R.id.chooser);
            int listType = mainService.getSearchArtistsListType();
            if (listType == 1) {
                RadioButton button = (RadioButton) chooser.getChildAt(0);
                button.setChecked(true);
            } else if (listType == 2) {
                RadioButton button = (RadioButton) chooser.getChildAt(2);
                button.setChecked(true);
            } else if (listType == 3) {
                RadioButton button = (RadioButton) chooser.getChildAt(4);
                button.setChecked(true);
            } else if (listType == 4) {
                RadioButton button = (RadioButton) chooser.getChildAt(6);
                button.setChecked(true);
            }

            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
            dialogBuilder.setView(dialogLayout);
            dialogBuilder.setCancelable(false);
            dialogBuilder.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    int selectedOption = chooser.getCheckedRadioButtonId();
                    if (selectedOption == R.id.list_type_1) {
                        onArtistSortSelected(1);
                    } else if (selectedOption == R.id.list_type_2) {
                        onArtistSortSelected(2);
                    } else if (selectedOption == R.id.list_type_3) {
                        onArtistSortSelected(3);
                    } else if (selectedOption == R.id.list_type_4) {
                        onArtistSortSelected(4);
                    }
                    dialog.cancel();
                    loadLibrary();
                }
            });
            dialogBuilder.show();
        } catch (Exception exception) {}
    }

    public void showSongListTypeDialog() {
        // Same flow as the album chooser with four song list types; type 4 is the one createPage
        // shows as a grid.
        try {
            LinearLayout dialogLayout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.chooser_songs_list_type, null);
            final RadioGroup chooser = dialogLayout.findViewById(R.id.chooser);
            int listType = mainService.getSearchSongsListType();
            if (listType == 1) {
                RadioButton button = (RadioButton) chooser.getChildAt(0);
                button.setChecked(true);
            } else if (listType == 2) {
                RadioButton button = (RadioButton) chooser.getChildAt(2);
                button.setChecked(true);
            } else if (listType == 3) {
                RadioButton button = (RadioButton) chooser.getChildAt(4);
                button.setChecked(true);
            } else if (listType == 4) {
                RadioButton button = (RadioButton) chooser.getChildAt(6);
                button.setChecked(true);
            }

            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
            dialogBuilder.setView(dialogLayout);
            dialogBuilder.setCancelable(false);
            dialogBuilder.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    int selectedOption = chooser.getCheckedRadioButtonId();
                    if (selectedOption == R.id.list_type_1) {
                        onTrackSortSelected(1);
                    } else if (selectedOption == R.id.list_type_2) {
                        onTrackSortSelected(2);
                    } else if (selectedOption == R.id.list_type_3) {
                        onTrackSortSelected(3);
                    } else if (selectedOption == R.id.list_type_4) {
                        onTrackSortSelected(4);
                    }
                    dialog.cancel();
                    loadLibrary();
                }
            });
            dialogBuilder.show();
        } catch (Exception exception) {}
    }

    // ---- Multi-select navigation ----

    public void openMultiSelectSongs(long id) {
        // Opens the multi-select screen for songs with the current scroll position, so that screen
        // can open at the same place. Type 4 reads the grid, any other type the list.
        try {
            int fp, top;
            Parcelable listState;
            if (mainService.getSearchSongsListType() == 4) {
                fp = songsGridView.getFirstVisiblePosition();
                // getChildAt(0) is null when the view shows no rows, and getTop then throws into
                // the outer catch so nothing opens; the long-click handlers call this only when
                // results exist.
                View v = songsGridView.getChildAt(0);
                top = v.getTop();
                listState = songsGridView.onSaveInstanceState();
            } else {
                fp = songsListView.getFirstVisiblePosition();
                View v = songsListView.getChildAt(0);
                top = v.getTop();
                listState = songsListView.onSaveInstanceState();
            }
            Intent i = new Intent(getApplicationContext(), ActivityMultiSelectSearchSongs.class);
            try {
                // tmp1 and tmp2 carry the first visible position and its pixel offset under the
                // same names restoreScrollPosition reads; tmp3 is the pressed song and
                // search_query the current text.
                i.putExtra("tmp1", fp);
                i.putExtra("tmp2", top);
                i.putExtra("tmp5", listState);
                i.putExtra("tmp3", id);
                i.putExtra("intent_extra", "search_songs");
                i.putExtra("search_query", searchQuery);
            } catch (Exception ignored) {}
            try {
                i.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            } catch (Exception ignored) {}
            startActivity(i);
        } catch (Exception ignored) {}
    }

    public void openMultiSelectAlbums(String albumName, String artistName) {
        // Same as openMultiSelectSongs for albums, with the view chosen exactly as createPage
        // chooses it: type 5 the large grid, type 4 the small grid, any other type the list.
        try {
            int fp, top;
            Parcelable listState;
            if (mainService.getSearchAlbumsListType() == 5) {
                fp = albumsGridView.getFirstVisiblePosition();
                View v = albumsGridView.getChildAt(0);
                top = v.getTop();
                listState = albumsGridView.onSaveInstanceState();
            } else if (mainService.getSearchAlbumsListType() == 4) {
                fp = albumGrid.getFirstVisiblePosition();
                View v = albumGrid.getChildAt(0);
                top = v.getTop();
                listState = albumGrid.onSaveInstanceState();
            } else {
                fp = albumsListView.getFirstVisiblePosition();
                View v = albumsListView.getChildAt(0);
                top = v.getTop();
                listState = albumsListView.onSaveInstanceState();
            }
            Intent i = new Intent(getApplicationContext(), ActivityMultiSelectSearchAlbums.class);
            try {
                i.putExtra("tmp1", fp);
                i.putExtra("tmp2", top);
                i.putExtra("tmp5", listState);
                i.putExtra("tmp3", albumName);
                i.putExtra("tmp4", artistName);
                i.putExtra("intent_extra", "search_albums");
                i.putExtra("search_query", searchQuery);
            } catch (Exception ignored) {}
            try {
                i.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            } catch (Exception ignored) {}
            startActivity(i);
        } catch (Exception ignored) {}
    }

    public void openMultiSelectArtists(String artistName) {
        // Same as openMultiSelectSongs for artists; type 4 uses the grid.
        try {
            int fp, top;
            Parcelable listState;
            if (mainService.getSearchArtistsListType() == 4) {
                fp = artistGridView.getFirstVisiblePosition();
                View v = artistGridView.getChildAt(0);
                top = v.getTop();
                listState = artistGridView.onSaveInstanceState();
            } else {
                fp = artistsListView.getFirstVisiblePosition();
                View v = artistsListView.getChildAt(0);
                top = v.getTop();
                listState = artistsListView.onSaveInstanceState();
            }
            Intent i = new Intent(getApplicationContext(), ActivityMultiSelectSearchArtists.class);
            try {
                i.putExtra("tmp1", fp);
                i.putExtra("tmp2", top);
                i.putExtra("tmp5", listState);
                i.putExtra("tmp3", artistName);
                i.putExtra("intent_extra", "search_artists");
                i.putExtra("search_query", searchQuery);
            } catch (Exception ignored) {}
            try {
                i.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            } catch (Exception ignored) {}
            startActivity(i);
        } catch (Exception ignored) {}
    }

    // ---- Save / playlist menus ----

    public void showPlaylistMenuForList(final ArrayList<Long> selection, View v) {
        // Lists every playlist by name below a new-playlist entry; picking a playlist adds the
        // whole selection to it, picking the new entry opens showCreatePlaylistDialog with the
        // same selection.
        try {
            LayoutInflater inflater = LayoutInflater.from(this);
            LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.layout_dialog_menu_playlists_list, null);
            View newPlaylistButton = layout.findViewById(R.id.new_playlist);
            LinearLayout playlistItems = layout.findViewById(R.id.items_container);
            newPlaylistButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showCreatePlaylistDialog(selection);
                    playlistMenuDialog.cancel();
                }
            });
            // getSortedPlaylists is called for the loop bound and twice per item, so the list is
            // read from the service again on every pass.
            for (int i = 0; i < mainService.getSortedPlaylists().size(); i++) {
                TextView item = (TextView) inflater.inflate(R.layout.layout_playlist_item_text, layout, false);
                LinearLayout divider = (LinearLayout) inflater.inflate(R.layout.layout_playlist_item_divider, layout, false);
                item.setText(((Playlist2) mainService.getSortedPlaylists().get(i)).getName());
                // The playlist is identified only by its name, which the click handler takes back
                // from the tag.
                item.setTag(((Playlist2) mainService.getSortedPlaylists().get(i)).getName());
                item.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v1) {
                        addSongsToPlaylist(selection, (String) v1.getTag());
                        playlistMenuDialog.cancel();
                    }
                });
                // Each entry is followed by its own divider, the last one included.
                playlistItems.addView(item);
                playlistItems.addView(divider);
            }
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setView(layout);
            // Both playlist menus store their dialog in playlistMenuDialog. The item handlers cancel
            // whichever dialog that field holds when they are clicked.
            playlistMenuDialog = builder.show();
        } catch (Exception ignored) {}
    }

    public void showPlaylistMenuForSong(final long songId, View v) {
        // Same menu for one song; its new-playlist entry goes to createPlaylistForTrack instead.
        try {
            LayoutInflater inflater = LayoutInflater.from(this);
            LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.layout_dialog_menu_playlists_list, null);
            View newPlaylistButton = layout.findViewById(R.id.new_playlist);
            LinearLayout playlistItems = layout.findViewById(R.id.items_container);
            newPlaylistButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    createPlaylistForTrack(songId);
                    playlistMenuDialog.cancel();
                }
            });
            for (int i = 0; i < mainService.getSortedPlaylists().size(); i++) {
                TextView item = (TextView) inflater.inflate(R.layout.layout_playlist_item_text, layout, false);
                LinearLayout divider = (LinearLayout) inflater.inflate(R.layout.layout_playlist_item_divider, layout, false);
                item.setText(((Playlist2) mainService.getSortedPlaylists().get(i)).getName());
                item.setTag(((Playlist2) mainService.getSortedPlaylists().get(i)).getName());
                item.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v1) {
                        addSongToPlaylist(songId, (String) v1.getTag());
                        playlistMenuDialog.cancel();
                    }
                });
                playlistItems.addView(item);
                playlistItems.addView(divider);
            }
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setView(layout);
            playlistMenuDialog = builder.show();
        } catch (Exception ignored) {}
    }

    public void updatePlayerBarVisibility() {
        try {
            // The extended header bar setting shows the extended header bar and its divider and hides the header
            // bottom margin. These three must stay in step.
            findViewById(R.id.extended_header_bar).setVisibility(mainService.isShowExtendedHeaderBar() ? View.VISIBLE : View.GONE);
            findViewById(R.id.header_2_divider).setVisibility(mainService.isShowExtendedHeaderBar() ? View.VISIBLE : View.GONE);
            findViewById(R.id.header_margin_bottom).setVisibility(mainService.isShowExtendedHeaderBar() ? View.GONE:View.VISIBLE);
            findViewById(R.id.extended_bottom_bar).setVisibility(mainService.isShowExtendedBottomBar() ? View.VISIBLE : View.GONE);
            // Floating buttons show only with the extended header bar off and only when the service allows
            // them in lists.
            findViewById(R.id.floating_buttons_container).setVisibility(mainService.isShowExtendedHeaderBar() || !mainService.isShowFloatingButtonsInLists() ? View.GONE : View.VISIBLE);
            // The seek bar and its placeholder show only when the extended bottom bar and its seek
            // bar are on. The bottom divider below shows when the bar is on and its seek bar is
            // off, so with the bar on exactly one of the two appears.
            findViewById(R.id.simple_seek_bar).setVisibility(mainService.isShowExtendedBottomBar() && mainService.isShowBottomBarSeekBar() ? View.VISIBLE : View.GONE);
            findViewById(R.id.seek_bar_placeholder).setVisibility(mainService.isShowExtendedBottomBar() && mainService.isShowBottomBarSeekBar() ? View.VISIBLE : View.GONE);
            findViewById(R.id.bottom_1_divider).setVisibility(mainService.isShowExtendedBottomBar() && !mainService.isShowBottomBarSeekBar() ? View.VISIBLE : View.GONE);
            // The up arrow and the previous and next buttons each follow their own bottom-bar
            // setting.
            findViewById(R.id.up_arrow).setVisibility(mainService.isShowBottomBarUpArrow() ? View.VISIBLE:View.GONE);
            findViewById(R.id.prev).setVisibility(mainService.isShowBottomBarPreviousNextButtons() ? View.VISIBLE:View.GONE);
            findViewById(R.id.next).setVisibility(mainService.isShowBottomBarPreviousNextButtons() ? View.VISIBLE:View.GONE);
            // The bottom bar itself is always made visible. If any view lookup above returns null,
            // the exception skips every later line in this method.
            findViewById(R.id.bottom).setVisibility(View.VISIBLE);
        } catch (Exception e) {}
    }

    public void openSearchAlbumsSettings() {
        // Opens the list settings of the albums tab; REORDER_TO_FRONT brings an instance already
        // in the task to the front instead of stacking a new one.
        try {
            Intent startIntent = new Intent(getApplicationContext(), ActivitySettingsListsSearchAlbums.class);
            try {
                startIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            } catch (Exception ex) {
            }
            startActivity(startIntent);
        } catch (Exception ex) {
        }
    }

    public void openSearchSongsSettings() {
        // List settings of the songs tab, opened the same way.
        try {
            Intent startIntent = new Intent(getApplicationContext(), ActivitySettingsListsSearchSongs.class);
            try {
                startIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            } catch (Exception ex) {
            }
            startActivity(startIntent);
        } catch (Exception ex) {
        }
    }

    public void openSearchArtistsSettings() {
        // List settings of the artists tab, opened the same way.
        try {
            Intent startIntent = new Intent(getApplicationContext(), ActivitySettingsListsSearchArtists.class);
            try {
                startIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            } catch (Exception ex) {
            }
            startActivity(startIntent);
        } catch (Exception ex) {
        }
    }

    public void showArtistSortDialog() {

        // Builds the artists sort chooser. The stored order is a key such as name or name_inverse;
        // both forms check the same radio button, and the button pressed decides the suffix:
        // ascending stores the bare key, descending adds _inverse.
        try {
            LayoutInflater layoutInflater = LayoutInflater.from(this);
            LinearLayout sortChooserView
                    = (LinearLayout) layoutInflater.inflate(R.layout.chooser_sort_search_artists, null);

            final RadioGroup group = sortChooserView.findViewById(R.id.chooser);


            // Example: a stored order of tracks_count_inverse checks child 10. An unknown key
            // checks nothing.
            String tag = mainService.getSearchArtistsSortOrder();
            if(tag.equals("name") || tag.equals("name_inverse")){
                ((RadioButton)group.getChildAt(0)).setChecked(true);
            }else if(tag.equals("genre") || tag.equals("genre_inverse")){
                ((RadioButton)group.getChildAt(2)).setChecked(true);
            }else if(tag.equals("date") || tag.equals("date_inverse")){
                ((RadioButton)group.getChildAt(4)).setChecked(true);
            }else if(tag.equals("year") || tag.equals("year_inverse")){
                ((RadioButton)group.getChildAt(6)).setChecked(true);
            }else if(tag.equals("duration") || tag.equals("duration_inverse")){
                ((RadioButton)group.getChildAt(8)).setChecked(true);
            }else if(tag.equals("tracks_count") || tag.equals("tracks_count_inverse")){
                ((RadioButton)group.getChildAt(10)).setChecked(true);
            }else if (tag.equals("albums_count") || tag.equals("albums_count_inverse")) {
                ((RadioButton) group.getChildAt(12)).setChecked(true);
            }

            final AlertDialog.Builder sortDialogBuilder
                    = new AlertDialog.Builder(
                    ActivitySearch.this);
            sortDialogBuilder
                    .setView(sortChooserView);

            // Not cancelable, so only the ascending or descending button closes it, and either one
            // reloads.
            sortDialogBuilder.setCancelable(false);
            sortDialogBuilder
                    .setPositiveButton(
                            getResources().getString(
                                    R.string.ascending),
                            new DialogInterface.OnClickListener() {
                                public void onClick(
                                        DialogInterface dialog,
                                        int which) {
                                    // With no checked button no branch matches; the stored order
                                    // stays and the library is still reloaded.
                                    int selectedId = group.getCheckedRadioButtonId();
                                    if(selectedId == R.id.name){
                                        setArtistsSortOrder("name");
                                    }else if(selectedId == R.id.genre){
                                        setArtistsSortOrder("genre");
                                    }else if(selectedId == R.id.date){
                                        setArtistsSortOrder("date");
                                    }else if(selectedId == R.id.year){
                                        setArtistsSortOrder("year");
                                    }else if(selectedId == R.id.duration){
                                        setArtistsSortOrder("duration");
                                    }else if(selectedId == R.id.tracks_count){
                                        setArtistsSortOrder("tracks_count");
                                    }else if (selectedId == R.id.albums_count) {
                                        setArtistsSortOrder("albums_count");
                                    }

                                    // loadLibrary ends in runSearch, and the new SearchTask
                                    // receives the sort orders read from the service at that
                                    // moment.
                                    dialog.cancel();
                                    loadLibrary();
                                }
                            });

            sortDialogBuilder
                    .setNegativeButton(
                            getResources().getString(
                                    R.string.descending),
                            new DialogInterface.OnClickListener() {
                                public void onClick(
                                        DialogInterface dialog,
                                        int id) {

                                    int selectedId = group.getCheckedRadioButtonId();
                                    if(selectedId == R.id.name){
                                        setArtistsSortOrder("name_inverse");
                                    }else if(selectedId == R.id.genre){
                                        setArtistsSortOrder("genre_inverse");
                                    }else if(selectedId == R.id.date){
                                        setArtistsSortOrder("date_inverse");
                                    }else if(selectedId == R.id.year){
                                        setArtistsSortOrder("year_inverse");
                                    }else if(selectedId == R.id.duration){
                                        setArtistsSortOrder("duration_inverse");
                                    }else if(selectedId == R.id.tracks_count){
                                        setArtistsSortOrder("tracks_count_inverse");
                                    }else if (selectedId == R.id.albums_count) {
                                        setArtistsSortOrder("albums_count_inverse");
                                    }

                                    dialog.cancel();
                                    loadLibrary();
                                }
                            });

            sortDialogBuilder.show();
        }catch (Exception exx){}
    }

    public void showSongSortDialog() {

        // Songs sort chooser with eleven keys at children 0 to 20; the same bare or _inverse rule
        // as the artists chooser applies.
        try {
            LayoutInflater layoutInflater = LayoutInflater.from(this);
            LinearLayout sortChooserView
                    = (LinearLayout) layoutInflater.inflate(R.layout.chooser_sort_search_songs, null);

            final RadioGroup group = sortChooserView.findViewById(R.id.chooser);


            // The stored order is read with getSortSearchSongs, the same getter runSearch passes
            // to SearchTask.
            String key = mainService.getSortSearchSongs();
            if (key.equals("name") || key.equals("name_inverse")) {
                ((RadioButton) group.getChildAt(0)).setChecked(true);
            } else if (key.equals("artist") || key.equals("artist_inverse")) {
                ((RadioButton) group.getChildAt(2)).setChecked(true);
            } else if (key.equals("album_artist") || key.equals("album_artist_inverse")) {
                ((RadioButton) group.getChildAt(4)).setChecked(true);
            } else if (key.equals("composer") || key.equals("composer_inverse")) {
                ((RadioButton) group.getChildAt(6)).setChecked(true);
            } else if (key.equals("album") || key.equals("album_inverse")) {
                ((RadioButton) group.getChildAt(8)).setChecked(true);
            } else if (key.equals("genre") || key.equals("genre_inverse")) {
                ((RadioButton) group.getChildAt(10)).setChecked(true);
            } else if (key.equals("date") || key.equals("date_inverse")) {
                ((RadioButton) group.getChildAt(12)).setChecked(true);
            }else if (key.equals("track_number") || key.equals("track_number_inverse")) {
                ((RadioButton) group.getChildAt(14)).setChecked(true);
            }else if (key.equals("year") || key.equals("year_inverse")) {
                ((RadioButton) group.getChildAt(16)).setChecked(true);
            }else if (key.equals("duration") || key.equals("duration_inverse")) {
                ((RadioButton) group.getChildAt(18)).setChecked(true);
            }else if (key.equals("file_name") || key.equals("file_name_inverse")) {
                ((RadioButton) group.getChildAt(20)).setChecked(true);
            }

            final AlertDialog.Builder sortDialogBuilder
                    = new AlertDialog.Builder(
                    ActivitySearch.this);
            sortDialogBuilder
                    .setView(sortChooserView);

            sortDialogBuilder.setCancelable(false);
            sortDialogBuilder
                    .setPositiveButton(
                            getResources().getString(
                                    R.string.ascending),
                            new DialogInterface.OnClickListener() {
                                public void onClick(
                                        DialogInterface dialog,
                                        int which) {
                                    int selectedId = group.getCheckedRadioButtonId();
                                    if (selectedId == R.id.name) {
                                        setSongsSortOrder("name");
                                    } else if (selectedId == R.id.artist) {
                                        setSongsSortOrder("artist");
                                    } else if (selectedId == R.id.album_artist) {
                                        setSongsSortOrder("album_artist");
                                    } else if (selectedId == R.id.composer) {
                                        setSongsSortOrder("composer");
                                    } else if (selectedId == R.id.album) {
                                        setSongsSortOrder("album");
                                    } else if (selectedId == R.id.genre) {
                                        setSongsSortOrder("genre");
                                    } else if (selectedId == R.id.date) {
                                        setSongsSortOrder("date");
                                    } else if (selectedId == R.id.track_number) {
                                        setSongsSortOrder("track_number");
                                    } else if (selectedId == R.id.year) {
                                        setSongsSortOrder("year");
                                    } else if (selectedId == R.id.duration) {
                                        setSongsSortOrder("duration");
                                    }else if (selectedId == R.id.file_name) {
                                        setSongsSortOrder("file_name");
                                    }

                            // Cancelling and reloading happen even when no button is checked.
                            dialog.cancel();
                                    loadLibrary();
                                }
                            });

                sortDialogBuilder
                    .setNegativeButton(
                            getResources().getString(
                                    R.string.descending),
                            new DialogInterface.OnClickListener() {
                                public void onClick(
                                        DialogInterface dialog,
                                        int id) {

                                    int selectedId = group.getCheckedRadioButtonId();
                                    if (selectedId == R.id.name) {
                                        setSongsSortOrder("name_inverse");
                                    } else if (selectedId == R.id.artist) {
                                        setSongsSortOrder("artist_inverse");
                                    } else if (selectedId == R.id.album_artist) {
                                        setSongsSortOrder("album_artist_inverse");
                                    } else if (selectedId == R.id.composer) {
                                        setSongsSortOrder("composer_inverse");
                                    } else if (selectedId == R.id.album) {
                                        setSongsSortOrder("album_inverse");
                                    } else if (selectedId == R.id.genre) {
                                        setSongsSortOrder("genre_inverse");
                                    } else if (selectedId == R.id.date) {
                                        setSongsSortOrder("date_inverse");
                                    } else if (selectedId == R.id.track_number) {
                                        setSongsSortOrder("track_number_inverse");
                                    } else if (selectedId == R.id.year) {
                                        setSongsSortOrder("year_inverse");
                                    } else if (selectedId == R.id.duration) {
                                        setSongsSortOrder("duration_inverse");
                                    }else if (selectedId == R.id.file_name) {
                                        setSongsSortOrder("file_name_inverse");
                                    }

                            dialog.cancel();
                                    loadLibrary();
                                }
                            });

            sortDialogBuilder.show();
        }catch (Exception exx){}
    }

    public void showAlbumSortDialog() {

        // Albums sort chooser with nine keys at children 0 to 16, following the same ascending and
        // descending rule.
        try {
            LayoutInflater layoutInflater = LayoutInflater.from(this);
            LinearLayout sortChooserView
                    = (LinearLayout) layoutInflater.inflate(R.layout.chooser_sort_search_albums, null);

            final RadioGroup group = sortChooserView.findViewById(R.id.chooser);


            // Example: a stored order of year or year_inverse checks child 12.
            String tag = mainService.getSearchAlbumsSortOrder();
            if(tag.equals("name") || tag.equals("name_inverse")){
                ((RadioButton)group.getChildAt(0)).setChecked(true);
            }else if(tag.equals("artist") || tag.equals("artist_inverse")){
                ((RadioButton)group.getChildAt(2)).setChecked(true);
            }else if(tag.equals("album_artist") || tag.equals("album_artist_inverse")){
                ((RadioButton)group.getChildAt(4)).setChecked(true);
            }else if(tag.equals("composer") || tag.equals("composer_inverse")){
                ((RadioButton)group.getChildAt(6)).setChecked(true);
            }else if(tag.equals("genre") || tag.equals("genre_inverse")){
                ((RadioButton)group.getChildAt(8)).setChecked(true);
            }else if(tag.equals("date") || tag.equals("date_inverse")){
                ((RadioButton)group.getChildAt(10)).setChecked(true);
            }else if(tag.equals("year") || tag.equals("year_inverse")){
                ((RadioButton)group.getChildAt(12)).setChecked(true);
            }else if(tag.equals("duration") || tag.equals("duration_inverse")){
                ((RadioButton)group.getChildAt(14)).setChecked(true);
            }else if(tag.equals("tracks_count") || tag.equals("tracks_count_inverse")){
                ((RadioButton)group.getChildAt(16)).setChecked(true);
            }

            final AlertDialog.Builder sortDialogBuilder
                    = new AlertDialog.Builder(
                    ActivitySearch.this);
            sortDialogBuilder
                    .setView(sortChooserView);

            sortDialogBuilder.setCancelable(false);
            sortDialogBuilder
                    .setPositiveButton(
                            getResources().getString(
                                    R.string.ascending),
                            new DialogInterface.OnClickListener() {
                                public void onClick(
                                        DialogInterface dialog,
                                        int which) {


                                    int selectedId = group.getCheckedRadioButtonId();
                                    if(selectedId == R.id.name){
                                        setAlbumsSortOrder("name");
                                    }else if(selectedId == R.id.artist){
                                        setAlbumsSortOrder("artist");
                                    }else if(selectedId == R.id.album_artist){
                                        setAlbumsSortOrder("album_artist");
                                    }else if(selectedId == R.id.composer){
                                        setAlbumsSortOrder("composer");
                                    }else if(selectedId == R.id.genre){
                                        setAlbumsSortOrder("genre");
                                    }else if(selectedId == R.id.date){
                                        setAlbumsSortOrder("date");
                                    }else if(selectedId == R.id.year){
                                        setAlbumsSortOrder("year");
                                    }else if(selectedId == R.id.duration){
                                        setAlbumsSortOrder("duration");
                                    }else if(selectedId == R.id.tracks_count){
                                        setAlbumsSortOrder("tracks_count");
                                    }

                                    dialog.cancel();
                                    loadLibrary();
                                }
                            });

            sortDialogBuilder
                    .setNegativeButton(
                            getResources().getString(
                                    R.string.descending),
                            new DialogInterface.OnClickListener() {
                                public void onClick(
                                        DialogInterface dialog,
                                        int id) {

                                    int selectedId = group.getCheckedRadioButtonId();
                                    if(selectedId == R.id.name){
                                        setAlbumsSortOrder("name_inverse");
                                    }else if(selectedId == R.id.artist){
                                        setAlbumsSortOrder("artist_inverse");
                                    }else if(selectedId == R.id.album_artist){
                                        setAlbumsSortOrder("album_artist_inverse");
                                    }else if(selectedId == R.id.composer){
                                        setAlbumsSortOrder("composer_inverse");
                                    }else if(selectedId == R.id.genre){
                                        setAlbumsSortOrder("genre_inverse");
                                    }else if(selectedId == R.id.date){
                                        setAlbumsSortOrder("date_inverse");
                                    }else if(selectedId == R.id.year){
                                        setAlbumsSortOrder("year_inverse");
                                    }else if(selectedId == R.id.duration){
                                        setAlbumsSortOrder("duration_inverse");
                                    }else if(selectedId == R.id.tracks_count){
                                        setAlbumsSortOrder("tracks_count_inverse");
                                    }

                                    dialog.cancel();
                                    loadLibrary();
                                }
                            });

            sortDialogBuilder.show();
        }catch (Exception exx){}
    }

    public void enqueueLast(long id){
        try {
            // Appends one song to the end of the queue; any service error is swallowed.
            mainService.enqueueLast(id);
        }catch (Exception exc){}
    }

    public void addSongToPlaylist(long id, String playlistName){
        try {
            // The service takes the playlist name first and the song id second.
            mainService.addToPlaylist(playlistName, id);
        }catch (Exception exc){}
    }

    public void addSongsToPlaylist(ArrayList list, String playlistName){

        try {
            // list holds song ids, as songsToIds produces them in the callers.
            mainService.addSongsToPlaylist(playlistName, list);
        }catch (Exception exc){}
    }


    // Recreates the activity when a theme, language, font or day/night setting has changed.
    public void reloadPreferencesIfChanged(){

        // Called from onResume. Reads every theme-related setting again, reapplies the window
        // colors, and recreates only when a value differs from the copy taken in onCreate.
        try {

            // The defaults match those used in onCreate, so a key that is still missing compares
            // equal and does not trigger a recreate.
            theme = settings.getInt("theme", 0);

            lightThemeColor = settings.getInt("theme_color_light",0);

            darkThemeColor = settings.getInt("theme_color_dark", 0);

            language = settings.getString("language","system");
            appFont = settings.getInt("app_font",0);

            appTextSize = settings.getInt("app_text_size",100);

            dayStartTime = settings.getFloat("day_start_time", 8);
            dayEndTime = settings.getFloat("day_end_time", 20);
            useAmoled = settings.getBoolean("use_amoled_in_day_night_mode", false);

            // The window bar colors and background are reapplied on every resume, changed or not.
            applyWindowTheme(ActivitySearch.this);

            // The day times are floats compared exactly; e.g. a start time moved from 8.0 to 8.5
            // counts as a change.
            if (initialTheme != theme || initialLightThemeColor != lightThemeColor ||  initialAppFont != appFont
                    || !initialLanguage.equals(language) ||  initialDarkThemeColor != darkThemeColor  || initialDayStartTime != dayStartTime || initialTextSize != appTextSize ||
                    initialDayEndTime != dayEndTime || initialUseAmoled != useAmoled)
            {
                // The copies are updated first, so this instance does not act on the same
                // difference again.
                initialTheme = theme;
                initialLightThemeColor = lightThemeColor;
                initialDarkThemeColor = darkThemeColor;
                initialDayStartTime = dayStartTime;
                initialDayEndTime = dayEndTime;
                initialUseAmoled = useAmoled;
                initialAppFont = appFont;
                initialLanguage = language;
                initialTextSize = appTextSize;
                // recreate runs onCreate on a new instance, which applies the theme, locale, font
                // and text size before its layout is set.
                recreate();
            }

        }catch (Exception e){
        }

    }

    public void playSongInQueue(long trackId) {

        // Plays a song from the song menus. The same song only resumes when it is not already
        // active, so a paused song continues where it was instead of restarting.
        try {
            if (mainService.getCurrentTrackId() == trackId) {
                if (mainService.isPlaybackActive() == false) mainService.resumePlayback();
            } else {
                mainService.playTrackNow(trackId);
            }
            // The queue source is then set either to the search result ids, named by the query, or
            // to every song in the service's sorted order.
            if (mainService.isPlaySearchResults() == true) {
                mainService.setPlaylistSource(searchIds, searchQuery, getString(power.amp.musicplayer.pi.audioplayer.R.string.search_results), false, false);
            } else {
                mainService.setPlaylistSource(mainService.toIdArray(mainService.getSortedSongs()), "", getString(power.amp.musicplayer.pi.audioplayer.R.string.all_tracks), false, false);
            }
        } catch (Exception e) {
        }
    }

    public void dismissLoadingDialog() {

        // loadingDialog is null until showLoadingDialog first runs; the check skips that case.
        try {
            if (loadingDialog != null)
                loadingDialog.cancel();
        } catch (Exception e) {}
    }

    public void deleteSongById(long deletedTrackId) {

        // Goes through deleteTrack to deleteSong, whose answer arrives in onActivityResult.
        try {
            deleteTrack(deletedTrackId);
        } catch (Exception e) {
        }
    }

    public void stopRefreshTimer() {

        // refreshTimer is null until startProgressTimer runs; the catch absorbs a cancel on null.
        try {
            refreshTimer.cancel();
        } catch (Exception e) {}
    }

    public void showSongPreviewDialog(final long previewTrackId) {

        // Shows a preview dialog for one song with its own play button and seek bar, preloads the
        // song in the service and starts polling its progress.
        try {
            Song previewSong = mainService.findSongById(previewTrackId);
            // An unknown id shows nothing.
            if (previewSong == null) return;
            AlertDialog.Builder previewDialog = new AlertDialog.Builder(ActivitySearch.this);
            LinearLayout dialogLayout = (LinearLayout) LayoutInflater.from(ActivitySearch.this)
                    .inflate(power.amp.musicplayer.pi.audioplayer.R.layout.layout_dialog_song_preview, null);
            TextView titleLabel = (TextView) dialogLayout.findViewById(power.amp.musicplayer.pi.audioplayer.R.id.song_title);
            // Both views are kept in fields because the polling task from startProgressTimer
            // updates them.
            previewPlayPauseButton = (ImageView) dialogLayout.findViewById(power.amp.musicplayer.pi.audioplayer.R.id.play_pause);
            progressBar = (SeekBar) dialogLayout.findViewById(power.amp.musicplayer.pi.audioplayer.R.id.seek_bar);
            titleLabel.setText(previewSong.getTitle());
            progressBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    // The poll sets progress with fromUser false, so only drags reach the service
                    // and a poll never triggers a seek.
                    if (!fromUser) return;
                    // progress is passed as a percent; the poll writes getPlaybackPercent into the
                    // same bar.
                    mainService.seekToPercent(progress);
                }
                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {}
                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {}
            });
            // Both branches call togglePlayPause, so every tap flips the state the service
            // reports.
            previewPlayPauseButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mainService.isPlaying()) {
                        mainService.togglePlayPause();
                    } else {
                        mainService.togglePlayPause();
                    }
                }
            });
            previewDialog.setView(dialogLayout);
            // Not cancelable, so the Cancel button is the only way out of the dialog and the one
            // that releases the preload player and stops the poll; onDestroy repeats both steps.
            previewDialog.setCancelable(false);
            previewDialog.setNegativeButton(getString(power.amp.musicplayer.pi.audioplayer.R.string.cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    mainService.releasePreloadPlayer();
                    stopRefreshTimer();
                    dialog.cancel();
                }
            });
            // The dialog is shown first, then the song is preloaded and polling starts; if
            // preloadTrack throws, the catch skips startProgressTimer and the bar stays still.
            previewDialog.show();
            mainService.preloadTrack(previewTrackId);
            startProgressTimer();
        } catch (Exception e) {}
    }

    public void albumClicked(View view) {

        // Opens the album screen for the row's album name, artist and album id, all read from the
        // row view's SongViewHolder tag.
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
            } catch (Exception e) {}
            startActivity(intent);
        } catch (Exception e) {}
    }

    public void albumsListImageClicked(View view) {

        // Plays the row's album at once: its first track starts and the whole album becomes the
        // queue source. An empty track list makes get(0) throw, so nothing plays and no toast
        // shows.
        try {
            String albumName = ((SongViewHolder) view.getTag()).albumName;
            String artistName = ((SongViewHolder) view.getTag()).artistName;

            mainService.playTrackNow(mainService.findTracks(albumName, artistName).get(0).getId());
            // findTracks is called again here, so the queue is built from a second lookup.
            mainService.setPlaylistSource(mainService.toIdArray(mainService.findTracks(albumName, artistName)), albumName, getString(power.amp.musicplayer.pi.audioplayer.R.string.album), false, false);
            mainService.showToast(getApplicationContext(), getString(power.amp.musicplayer.pi.audioplayer.R.string.playing_this_album), 0);
        } catch (Exception e) {
        }
    }

    public void artistClicked(View view) {

        // Artist rows keep the artist in the tag's name field.
        try {
            String artistName = ((SongViewHolder) view.getTag()).name;
            Intent intent = new Intent(getApplicationContext(), ActivityArtistSongs.class);
            intent.putExtra("artist_name", artistName);
            try {
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            } catch (Exception e) {}
            startActivity(intent);
        } catch (Exception e) {}
    }

    public void artistsListImageClicked(View view) {

        // Plays the songs of the row's artist, starting with the first returned, and makes all of
        // them the queue source.
        try {
            String artistName = ((SongViewHolder) view.getTag()).name;

            mainService.playTrackNow(((Song) mainService.getArtistSongs(artistName).get(0)).getId());
            mainService.setPlaylistSource(mainService.toIdArray(mainService.getArtistSongs(artistName)), artistName, getString(power.amp.musicplayer.pi.audioplayer.R.string.artist), false, false);
            mainService.showToast(getApplicationContext(), getString(power.amp.musicplayer.pi.audioplayer.R.string.playing_this_artist), 0);
        } catch (Exception e) {
        }
    }

    public void changeAlbumCover(String albumName, String artistName) {

        // Hands the album's song ids to the service as the edit set and opens the tag editor with
        // the change_cover command; an empty album shows the empty-list toast instead.
        try {
            ArrayList selectedTracks = new ArrayList<>();
            selectedTracks.addAll(mainService.songsToIds(mainService.findTracks(albumName, artistName)));
            if (selectedTracks.size() > 0) {
                mainService.setTracksToEdit(selectedTracks);
                Intent intent = new Intent(this, ActivityEditTags3.class);
                intent.putExtra("edit_tags_command", "change_cover");
                try {
                    intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                } catch (Exception e) {}
                startActivity(intent);
            } else {
                mainService.showToast(getApplicationContext(), getResources().getString(power.amp.musicplayer.pi.audioplayer.R.string.empty_list), 0);
            }
        } catch (Exception e) {}
    }

    /**
     * Runs one search over the library snapshot with the current searchQuery field, not the text
     * argument, and applies the result through a handler. Each call starts its own SearchTask, so
     * several can be in flight; only a result whose query still equals searchQuery is applied.
     */
    public void runSearch(String text) {

        // A Handler made with no argument uses the calling thread's looper; the search timer posts
        // its calls to the main thread, so on that path the result block below runs there.
        Handler resultHandler = new Handler();
        // The task gets the library lists by reference, along with the sort orders and the two
        // search options read from the service at this moment.
        new SearchTask(getApplicationContext(), allTracks, allAlbums, allArtists, searchQuery,
                mainService.getSortSearchSongs(), mainService.getSearchAlbumsSortOrder(), mainService.getSearchArtistsSortOrder(),
                mainService.isSearchRelatedText(), mainService.isSearchAllFields()) {
            @Override
            public void run() {
                // search() fills the task's songResults, albumResults, artistResults and songIds,
                // which go into the ListCopyTask posted below.
                search();
                resultHandler.post(new ListCopyTask(songResults, albumResults, artistResults, songIds, query) {
                    @Override
                    public void run() {
                        ActivitySearch activity = ActivitySearch.this;
                        // Results of a search that is no longer the current one are dropped
                        if (!query.equals(activity.searchQuery)) {
                            return;
                        }
                        // Fresh lists are built from the task's results, so the activity no longer
                        // shares list objects with the finished task.
                        activity.foundTracks = new ArrayList<>();
                        activity.foundTracks.addAll(songs);
                        activity.foundAlbums = new ArrayList<>();
                        activity.foundAlbums.addAll(albums);
                        activity.foundArtists = new ArrayList<>();
                        activity.foundArtists.addAll(artists);
                        // The search always sets ids, to an empty array for an empty query, so
                        // searchIds never keeps the ids of an earlier search.
                        if (ids != null) {
                            activity.searchIds = new long[ids.length];
                            System.arraycopy(ids, 0, activity.searchIds, 0, ids.length);
                        }
                        // States are saved from the old adapters before the swap; the restore
                        // after it brings each view back to the same position where the new data
                        // allows.
                        try {
                            activity.tracksListState = activity.songsListView.onSaveInstanceState();
                            activity.tracksGridState = activity.songsGridView.onSaveInstanceState();
                            activity.albumsGridState = activity.albumGrid.onSaveInstanceState();
                            activity.albumsListState = activity.albumsListView.onSaveInstanceState();
                            activity.albumsCardGridState = activity.albumsGridView.onSaveInstanceState();
                            activity.artistsListState = activity.artistsListView.onSaveInstanceState();
                            activity.artistsGridState = activity.artistGridView.onSaveInstanceState();
                        } catch (Exception e) {}
                        try {
                            // New adapters are built for every result with the list types and
                            // display settings read now, so a changed setting shows after the next
                            // search.
                            activity.trackAdapter = new SongListAdapter(activity, activity.foundTracks,
                                    activity.mainService.getSearchSongsListType(), activity.preferences.getSearchSongsDisplaySettings(),
                                    activity.mainService.isReadEmbeddedAlbumArts(), activity.mainService.isJAudioTagger(),
                                    activity.mainService.isReadAlbumArtsFromFilePaths(), activity.mainService.isHighlightPlayingTrackInLists(),
                                    activity.mainService.isLoadAlbumArtsInLists(), activity.mainService.isExtraSpacingInListMenu(), false);
                            activity.albumAdapter = new AlbumListAdapter(activity, activity.foundAlbums,
                                    activity.mainService.getSearchAlbumsListType(), activity.preferences.getSearchAlbumsDisplaySettings(),
                                    activity.mainService.isReadEmbeddedAlbumArts(), activity.mainService.isJAudioTagger(),
                                    activity.mainService.isReadAlbumArtsFromFilePaths(), activity.mainService.isLoadAlbumArtsInLists(),
                                    activity.mainService.isExtraSpacingInListMenu());
                            activity.artistAdapter = new ArtistListAdapter(activity, activity.foundArtists,
                                    activity.mainService.getSearchArtistsListType(), activity.preferences.getSearchArtistsDisplaySettings(),
                                    activity.mainService.isLoadArtistImagesInLists(), activity.mainService.isExtraSpacingInListMenu());
                            // Example: an empty query shows the type-something prompt on every
                            // tab; a query with songs but no albums shows the no-match text only
                            // where a tab is empty.
                            activity.messageAdapter = new EmptyListAdapter(activity,
                                    new ArrayList<>(Collections.singleton(activity.searchQuery.length() == 0
                                    ? activity.getString(power.amp.musicplayer.pi.audioplayer.R.string.type_something_to_search)
                                    : activity.getString(power.amp.musicplayer.pi.audioplayer.R.string.no_match_found))));
                            // Each tab's views get the result adapter when there are results and
                            // the message adapter otherwise; the pager then shows one of each
                            // tab's views.
                            activity.songsListView.setAdapter(activity.foundTracks.size() > 0 ? activity.trackAdapter : activity.messageAdapter);
                            activity.songsGridView.setAdapter(activity.foundTracks.size() > 0 ? activity.trackAdapter : activity.messageAdapter);
                            activity.albumGrid.setAdapter(activity.foundAlbums.size() > 0 ? activity.albumAdapter : activity.messageAdapter);
                            activity.albumsListView.setAdapter(activity.foundAlbums.size() > 0 ? activity.albumAdapter : activity.messageAdapter);
                            activity.albumsGridView.setAdapter(activity.foundAlbums.size() > 0 ? activity.albumAdapter : activity.messageAdapter);
                            activity.artistsListView.setAdapter(activity.foundArtists.size() > 0 ? activity.artistAdapter : activity.messageAdapter);
                            activity.artistGridView.setAdapter(activity.foundArtists.size() > 0 ? activity.artistAdapter : activity.messageAdapter);
                        } catch (Exception e) {}
                        try {
                            activity.songsListView.onRestoreInstanceState(activity.tracksListState);
                            activity.songsGridView.onRestoreInstanceState(activity.tracksGridState);
                            activity.albumGrid.onRestoreInstanceState(activity.albumsGridState);
                            activity.albumsListView.onRestoreInstanceState(activity.albumsListState);
                            activity.albumsGridView.onRestoreInstanceState(activity.albumsCardGridState);
                            activity.artistsListView.onRestoreInstanceState(activity.artistsListState);
                            activity.artistGridView.onRestoreInstanceState(activity.artistsGridState);
                        } catch (Exception e) {}
                        // A new pager adapter makes the pager instantiate its pages again, so
                        // createPage can switch between the list with its message and the grid
                        // when the result count or list type has changed.
                        activity.pagerAdapter = activity.new SearchPagerAdapter(3,
                                new String[]{activity.getString(power.amp.musicplayer.pi.audioplayer.R.string.tracks),
                                activity.getString(power.amp.musicplayer.pi.audioplayer.R.string.albums),
                                activity.getString(power.amp.musicplayer.pi.audioplayer.R.string.artists)});
                        activity.viewPager.setAdapter(activity.pagerAdapter);
                        // Old listeners are cleared so repeated searches do not stack copies of
                        // this listener.
                        activity.viewPager.clearOnPageChangeListeners();
                        activity.viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                            @Override
                            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

                            @Override
                            public void onPageScrollStateChanged(int state) {}

                            @Override
                            public void onPageSelected(int position) {
                                // The tab index is stored so the next result can return to it.
                                activity.currentTab = position;
                                activity.updateTabColors();
                            }
                        });
                        try {
                            // A limit of 3 keeps all three pages alive, so none is destroyed while
                            // the user swipes.
                            activity.viewPager.setOffscreenPageLimit(3);
                        } catch (Exception e) {}
                        try {
                            // Switches without animation to the tab that was open before the swap.
                            activity.viewPager.setCurrentItem(activity.currentTab, false);
                        } catch (Exception e) {}
                    }
                });
            }
        }.start();
    }

    /**
     * Closes the search screen.
     */
    public void backButtonClicked(View view) {
        finish();
    }

    /**
     * Called with null by triggerBottomClick and the bottom bar gestures; it only opens the
     * player.
     */
    public void bottomClicked(View view) {
        openPlayer();
    }

    public void changeTrackCover(long trackId) {

        // Same flow as changeAlbumCover for one song id.
        try {
            ArrayList selectedTracks = new ArrayList<>();
            selectedTracks.add(Long.valueOf(trackId));
            if (selectedTracks.size() > 0) {
                mainService.setTracksToEdit(selectedTracks);
                Intent intent = new Intent(this, ActivityEditTags3.class);
                intent.putExtra("edit_tags_command", "change_cover");
                try {
                    intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                } catch (Exception e) {}
                startActivity(intent);
            } else {
                mainService.showToast(getApplicationContext(), getResources().getString(power.amp.musicplayer.pi.audioplayer.R.string.empty_list), 0);
            }
        } catch (Exception e) {}
    }

    /**
     * Rebuilds the library snapshot from the service and then searches again. Grouping scans the
     * groups built so far for every song, so the work grows with songs times groups.
     */
    public void loadLibrary() {

        try {
            // If the service is not available, allTracks is left as an empty list and both
            // groupings below produce nothing.
            allTracks = new ArrayList<>();
            allTracks.addAll(mainService.getTracks());
        } catch (Exception e) {}
        try {
            allAlbums = new ArrayList<>();
            // Songs join an existing Album when findMatchingItem finds one; with album splitting
            // off, an album named Hits by one artist and another Hits by a second artist become
            // one Album.
            for (int i = 0; i < allTracks.size(); i++) {
                Song song = (Song) allTracks.get(i);
                if (findMatchingItem(song.getAlbum(), song.getArtistNames()) != null) {
                    findMatchingItem(song.getAlbum(), song.getArtistNames()).addTrack(song);
                } else {
                    // A new Album takes its id and artist names from the first song seen for it.
                    Album album = new Album(song.getAlbumId(), song.getAlbum(), song.getArtistNames());
                    album.addTrack(song);
                    allAlbums.add(album);
                }
            }
            // Sorted by upper-cased name; Collections.sort is stable, so albums with equal names
            // keep the order in which their first songs appeared.
            Collections.sort(allAlbums, new Comparator() {
                public int compareAlbums(Album first, Album second) {
                    return first.getName().toUpperCase().compareTo(second.getName().toUpperCase());
                }

                @Override
                public int compare(Object first, Object second) {
                    return compareAlbums((Album) first, (Album) second);
                }
            });
        } catch (Exception e) {}
        try {
            allArtists = new ArrayList<>();
            for (int i = 0; i < allTracks.size(); i++) {
                Song song = (Song) allTracks.get(i);
                // getArtistList follows the split-artists setting, so a song with two artists can
                // be added to two Playlist entries.
                ArrayList artistNames = song.getArtistList(mainService.isSplitArtists());
                for (int j = 0; j < artistNames.size(); j++) {
                    // findItemByKey matches names exactly and case-sensitively, so differently
                    // cased spellings make separate artists.
                    if (findItemByKey((String) artistNames.get(j)) != null) {
                        findItemByKey((String) artistNames.get(j)).addTrack(song, mainService.isSplitAlbums());
                    } else {
                        // Each artist entry is a Playlist seeded with its first song's album id.
                        Playlist artist = new Playlist(song.getAlbumId(), (String) artistNames.get(j));
                        artist.addTrack(song, mainService.isSplitAlbums());
                        allArtists.add(artist);
                    }
                }
            }
            Collections.sort(allArtists, new Comparator() {
                public int compareArtists(Playlist first, Playlist second) {
                    return first.getName().toUpperCase().compareTo(second.getName().toUpperCase());
                }

                @Override
                public int compare(Object first, Object second) {
                    return compareArtists((Playlist) first, (Playlist) second);
                }
            });
        } catch (Exception e) {}
        // The search runs even if a grouping step failed, using whatever lists were built.
        runSearch(searchQuery);
    }

    public void createPlaylistButtonClicked(View view) {

        // Creates an empty playlist from the typed name; the name is trimmed, and a name of only
        // spaces shows a toast instead.
        try {
            LinearLayout dialogLayout = (LinearLayout) LayoutInflater.from(this)
                    .inflate(power.amp.musicplayer.pi.audioplayer.R.layout.layout_dialog_create_playlist, null);
            EditText nameInput = (EditText) dialogLayout.findViewById(power.amp.musicplayer.pi.audioplayer.R.id.edit_text);
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setView(dialogLayout);
            builder.setPositiveButton(getResources().getString(power.amp.musicplayer.pi.audioplayer.R.string.ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    String playlistName = nameInput.getText().toString().trim();
                    if (!playlistName.isEmpty()) {
                        mainService.createPlaylist(playlistName);
                    } else {
                        try {
                            mainService.showToast(getApplicationContext(), getString(power.amp.musicplayer.pi.audioplayer.R.string.empty_name), 0);
                        } catch (Exception e) {}
                    }
                    dialog.cancel();
                }
            });
            builder.setNegativeButton(getResources().getString(power.amp.musicplayer.pi.audioplayer.R.string.cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            });
            builder.show();
        } catch (Exception e) {}
    }

    /**
     * Closes the screen whenever the service reports this change.
     */
    @Override
    public void onShuffleChanged(boolean playbackReset) {
        finish();
    }

    public void openArtistTagEditor(String artistName) {

        try {
            // The primary artist name, not the raw one, is passed to the tag editor.
            String cleanedName = MediaUtils.getPrimaryArtist(artistName);
            // ActivityEditTags4 receives only the cleaned name, under sent_artist_name.
            Intent intent = new Intent(this, ActivityEditTags4.class);
            intent.putExtra("sent_artist_name", cleanedName);
            try {
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            } catch (Exception e) {}
            startActivity(intent);
        } catch (Exception e) {}
    }

    public void renameAlbum(String albumName, String artistName) {

        // Loads the album's song ids as the edit set and opens the rename editor with the old
        // album name; an empty album shows a toast.
        try {
            ArrayList selectedTracks = new ArrayList<>();
            selectedTracks.addAll(mainService.songsToIds(mainService.findTracks(albumName, artistName)));
            if (selectedTracks.size() > 0) {
                mainService.setTracksToEdit(selectedTracks);
                Intent intent = new Intent(this, ActivityEditTags2.class);
                intent.putExtra("edit_tags_command", "rename_album");
                intent.putExtra("old_text", albumName);
                try {
                    intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                } catch (Exception e) {}
                startActivity(intent);
            } else {
                mainService.showToast(getApplicationContext(), getResources().getString(power.amp.musicplayer.pi.audioplayer.R.string.empty_list), 0);
            }
        } catch (Exception e) {}
    }

    /**
     * Stores the songs list type chosen in showSongListTypeDialog; the value is a view type, not a
     * sort order.
     */
    public void onTrackSortSelected(int sortOrder) {

        try {
            mainService.setSearchSongsListType(sortOrder);
        } catch (Exception e) {}
    }

    /**
     * Like renameAlbum, using every song of the artist and the rename_artist command.
     */
    public void renameArtist(String artistName) {

        try {
            ArrayList selectedTracks = new ArrayList<>();
            selectedTracks.addAll(mainService.songsToIds(mainService.getArtistSongs(artistName)));
            if (selectedTracks.size() > 0) {
                mainService.setTracksToEdit(selectedTracks);
                Intent intent = new Intent(this, ActivityEditTags2.class);
                intent.putExtra("edit_tags_command", "rename_artist");
                intent.putExtra("old_text", artistName);
                try {
                    intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                } catch (Exception e) {}
                startActivity(intent);
            } else {
                mainService.showToast(getApplicationContext(), getResources().getString(power.amp.musicplayer.pi.audioplayer.R.string.empty_list), 0);
            }
        } catch (Exception e) {}
    }

    public void eqButtonClicked(View view) {
        // Opens the equalizer screen without REORDER_TO_FRONT, unlike the album and artist
        // openers.
        try {
            startActivity(new Intent(getApplicationContext(), ActivityEqualizer.class));
        } catch (Exception e) {}
    }

    public void exitButtonClicked(View view) {

        try {
            // Playback is reinitialized only when mainServiceBound is set. Otherwise this click does
            // nothing.
            if (mainServiceBound == true) {
                mainService.closeApp();
            }
        } catch (Exception e) {}
    }

    /**
     * Stores the albums list type 1 to 5 chosen in showAlbumListTypeDialog.
     */
    public void onAlbumSortSelected(int sortOrder) {

        try {
            mainService.setSearchAlbumsListType(sortOrder);
        } catch (Exception e) {}
    }

    public void favoritesListButtonClicked(View view) {
        // Opens the favorite songs screen.
        try {
            Intent intent = new Intent(getApplicationContext(), ActivityFavoriteSongs.class);
            startActivity(intent);
        } catch (Exception e) {
        }
    }

    /**
     * Stores the artists list type 1 to 4 chosen in showArtistListTypeDialog.
     */
    public void onArtistSortSelected(int sortOrder) {

        try {
            mainService.setSearchArtistsListType(sortOrder);
        } catch (Exception e) {}
    }

    public void genreClicked(View view) {

        // Genre rows keep the genre id in the tag's id field and its name in name; both are sent
        // to the genre screen.
        try {
            long genreId = ((SongViewHolder) view.getTag()).id;
            String genreName = ((SongViewHolder) view.getTag()).name;
            Intent intent = new Intent(getApplicationContext(), ActivityGenreSongs.class);
            intent.putExtra("genre_id", genreId);
            intent.putExtra("genre_name", genreName);
            try {
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            } catch (Exception e) {}
            startActivity(intent);
        } catch (Exception e) {}
    }

    public void restoreScrollPosition() {
        try {
            // The saved position travels in the launch intent: tmp1 is the first visible item and
            // tmp2 its pixel offset from the top. -1 in tmp1 marks a missing value, and nothing is
            // restored unless both numbers and intent_extra are present.
            int tmp1 = getIntent().getIntExtra("tmp1", -1);
            int tmp2 = getIntent().getIntExtra("tmp2", -1);
            // tmp2 is tested with hasExtra because -1 is a valid pixel offset: a row scrolled one
            // pixel above the top has offset -1.
            boolean hasOffset = getIntent().hasExtra("tmp2");
            getIntent().getParcelableExtra("tmp5");
            String intent_extra = getIntent().getStringExtra("intent_extra");
            // The extras are removed after reading, so the restore happens once per intent; a
            // later onRepeatChanged or reconnect finds nothing and leaves the scroll alone.
            getIntent().removeExtra("tmp1");
            getIntent().removeExtra("tmp2");
            getIntent().removeExtra("tmp5");
            getIntent().removeExtra("intent_extra");
            //restore the scroll position
            if (tmp1 != -1 && hasOffset && intent_extra != null) {
                // Example: intent_extra multiselect_search_albums with tmp1 12 and tmp2 -30
                // scrolls the album list so item 12 sits 30 pixels above its top; the grids use
                // tmp1 only.
                if (intent_extra.equals("multiselect_search_albums")) {
                    //current view is albums:
                    if (mainService.getSearchAlbumsListType() == 5) {
                        albumsGridView.setSelection(tmp1);
                    } else if (mainService.getSearchAlbumsListType() == 4) {
                        albumGrid.setSelection(tmp1);
                    } else {
                        albumsListView.setSelectionFromTop(tmp1, tmp2);
                    }
                } else if (intent_extra.equals("multiselect_search_artists")) {
                    //current view is artists:
                    if (mainService.getSearchArtistsListType() == 4) {
                        artistGridView.setSelection(tmp1);
                    } else {
                        artistsListView.setSelectionFromTop(tmp1, tmp2);
                    }
                } else {
                    //current view is songs:
                    if (mainService.getSearchSongsListType() == 4) {
                        songsGridView.setSelection(tmp1);
                    } else {
                        songsListView.setSelectionFromTop(tmp1, tmp2);
                    }
                }
            }
        } catch (Exception e) {}
    }

    /**
     * Thin wrapper over deleteSong used by the song menus.
     */
    public void deleteTrack(long songId) {
        try {
            deleteSong(songId);
        } catch (Exception e) {}
    }

    public void applyWindowTheme(Activity activity) {
        try {
            Window window = activity.getWindow();
            // This flag is needed for the status and navigation bar colors set next to take
            // effect.
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            // finally change the color
            window.setStatusBarColor(activity.getResources().getColor(R.color.topStatusBarColorMax));
            window.setNavigationBarColor(activity.getResources().getColor(R.color.bottomNavColorMax));
            // backgroundIds is indexed by backgroundIndex from onCreate.
            window.setBackgroundDrawableResource(backgroundIds[backgroundIndex]);
        } catch (Exception e) {}
    }

    /**
     * Each call reloads the library and searches again, applies any pending scroll position and
     * closes the loading dialog if one is open.
     */
    @Override
    public void onRepeatChanged(boolean repeat) {
        loadLibrary();
        restoreScrollPosition();
        dismissLoadingDialog();
    }

    public void editTags(final long songId) {
        // Opens the single-song tag editor.
        try {openEditTagsActivity(songId);} catch (Exception e) {}
    }

    public void updateTabColors() {
        // Colors the tab labels from the pager's current item, not from currentTab: the selected
        // label gets the selected color and background, the other two the plain ones.
        try {
            TextView textView1 = findViewById(R.id.tab_item_1), textView2 = findViewById(R.id.tab_item_2), textView3 = findViewById(R.id.tab_item_3);
            // An item outside 0 to 2 leaves all labels as they were.
            if (viewPager.getCurrentItem() == 0)
            {
                textView1.setTextColor(getColor(R.color.tabLayoutSelectedTxtColor));
                textView2.setTextColor(getColor(R.color.tabLayoutTxtColor));
                textView3.setTextColor(getColor(R.color.tabLayoutTxtColor));

                textView1.setBackgroundResource(R.drawable.z_view_bk21);
                textView2.setBackgroundResource(R.drawable.z_view_bk22);
                textView3.setBackgroundResource(R.drawable.z_view_bk22);
            } else if (viewPager.getCurrentItem() == 1)
            {
                textView2.setTextColor(getColor(R.color.tabLayoutSelectedTxtColor));
                textView1.setTextColor(getColor(R.color.tabLayoutTxtColor));
                textView3.setTextColor(getColor(R.color.tabLayoutTxtColor));

                textView2.setBackgroundResource(R.drawable.z_view_bk21);
                textView1.setBackgroundResource(R.drawable.z_view_bk22);
                textView3.setBackgroundResource(R.drawable.z_view_bk22);
            } else if (viewPager.getCurrentItem() == 2)
            {
                textView3.setTextColor(getColor(R.color.tabLayoutSelectedTxtColor));
                textView1.setTextColor(getColor(R.color.tabLayoutTxtColor));
                textView2.setTextColor(getColor(R.color.tabLayoutTxtColor));

                textView3.setBackgroundResource(R.drawable.z_view_bk21);
                textView1.setBackgroundResource(R.drawable.z_view_bk22);
                textView2.setBackgroundResource(R.drawable.z_view_bk22);
            }
        } catch (Exception e) {}
    }

    /**
     * Lays out the player bars again when the service reports this change.
     */
    @Override
    public void onLoopChanged(boolean loop) {
        updatePlayerBarVisibility();
    }

    /**
     * The name is trimmed before use, so a name of only spaces counts as empty and shows a toast
     * instead. The dialog closes in both cases. songIds is kept by reference until OK is
     * pressed.
     */
    public void showCreatePlaylistDialog(final ArrayList songIds) {
        try {
            LinearLayout mainView = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.layout_dialog_create_playlist, null);
            final EditText editText = (EditText) mainView.findViewById(R.id.edit_text);
            AlertDialog.Builder a = new AlertDialog.Builder(this);
            a.setView(mainView);
            a.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    String inputPlaylistName = editText.getText().toString().trim();
                    if (!inputPlaylistName.isEmpty()) {
                        mainService.createPlaylistWithSongs(songIds, inputPlaylistName);
                    } else {
                        try {
                            mainService.showToast(getApplicationContext(), getString(R.string.empty_name), 0);
                        } catch (Exception e) {}
                    }
                    dialogInterface.cancel();
                }
            });
            a.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    dialogInterface.cancel();
                }
            });
            a.show();
        } catch (Exception e) {}
    }

    public void shareTracks(ArrayList songIds) {
        // Shares many songs at once; each id must be a Long, since the (long) cast unboxes it, and
        // any other element type throws so nothing is shared.
        try {
            ArrayList<Uri> uriList = new ArrayList<Uri>();
            for (int i = 0; i < songIds.size(); i++) {
                long songId = (long) songIds.get(i);
                Uri trackUri = ContentUris.withAppendedId(
                        MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                        songId);
                uriList.add(trackUri);
            }
            // ACTION_SEND_MULTIPLE with an EXTRA_STREAM list lets the chooser offer apps that
            // accept several audio files.
            Intent sendIntent = new Intent(Intent.ACTION_SEND_MULTIPLE);
            sendIntent.setType("audio/*");
            sendIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uriList);
            startActivity(Intent.createChooser(sendIntent, getResources().getString(R.string.share)));
        } catch (Exception e) {}
    }

    public void createPlaylistForTrack(long songId) {
        // Like showCreatePlaylistDialog, but with a one-element list holding songId.
        try {
            final ArrayList songIds = new ArrayList();
            songIds.add(songId);
            LinearLayout mainView = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.layout_dialog_create_playlist, null);
            final EditText editText = (EditText) mainView.findViewById(R.id.edit_text);
            AlertDialog.Builder a = new AlertDialog.Builder(this);
            a.setView(mainView);
            a.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    String inputPlaylistName = editText.getText().toString().trim();
                    if (!inputPlaylistName.isEmpty()) {
                        // create the new playlist with only the current track.
                        mainService.createPlaylistWithSongs(songIds, inputPlaylistName);
                    } else {
                        try {
                            mainService.showToast(getApplicationContext(), getString(R.string.empty_name), 0);
                        } catch (Exception e) {}
                    }
                    dialogInterface.cancel();
                }
            });
            a.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    dialogInterface.cancel();
                }
            });
            a.show();
        } catch (Exception e) {}
    }

    public void shareTrack(long songId) {
        // Shares one song by its media content URI through the system chooser.
        try {
            Uri trackUri = ContentUris.withAppendedId(
                    MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                    songId);
            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.setType("audio/*");
            sendIntent.putExtra(Intent.EXTRA_STREAM, trackUri);
            startActivity(Intent.createChooser(sendIntent, getResources().getString(R.string.share_track)));
        } catch (Exception e) {}
    }

    public void listOptionsButtonClicked(View view) {
        // Opens the list settings of the current tab, or shows the empty-list toast when that tab
        // has no results.
        try {
            if (getListSize(viewPager.getCurrentItem()) == 0) {
                try {
                    mainService.showToast(getApplicationContext(), getString(R.string.empty_list), 0);
                } catch (Exception e) {}
                return;
            }
            if (viewPager.getCurrentItem() == 0) {
                openSearchSongsSettings();
            } else if (viewPager.getCurrentItem() == 1) {
                openSearchAlbumsSettings();
            } else if (viewPager.getCurrentItem() == 2) {
                openSearchArtistsSettings();
            }
        } catch (Exception e) {}
    }

    public void lyricsButtonClicked(View v) {
        // Opens the online lyrics screen.
        try {
            startActivity(new Intent(getApplicationContext(), ActivityLyricsOnline.class));
        } catch (Exception e) {}
    }

    public void openEditTagsActivity(long songId) {
        // The editor receives the song id under sent_song_id.
        try {
            Intent intent2 = new Intent(this, ActivityEditTags.class);
            intent2.putExtra("sent_song_id", songId);
            try {
                intent2.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            } catch (Exception e) {}
            startActivity(intent2);
        } catch (Exception e) {}
    }

    public void showTrackDetails(long songId) {
        // Shows a details dialog for one song: tag fields from the library, size from the file and
        // audio format from the file's first track.
        Song s;
        try {
            s = mainService.findSongById(songId);
            if (s != null) {
                final LinearLayout view = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.layout_dialog_details, null);
                TextView name = view.findViewById(R.id.name);
                TextView album = view.findViewById(R.id.album);
                TextView artist = view.findViewById(R.id.artist);
                TextView composer = view.findViewById(R.id.composer);
                TextView album_artist = view.findViewById(R.id.album_artist);
                TextView genre = view.findViewById(R.id.genre);
                TextView year = view.findViewById(R.id.year);
                TextView track_number = view.findViewById(R.id.track_number);
                TextView dur = view.findViewById(R.id.dur);
                TextView file_path = view.findViewById(R.id.file_path);
                TextView size = view.findViewById(R.id.size);
                TextView bitrate = view.findViewById(R.id.bitrate);
                TextView sample_rate = view.findViewById(R.id.sample_rate);
                TextView channels_count = view.findViewById(R.id.channels_count);
                name.setText(s.getTitle());
                album.setText(s.getAlbum());
                artist.setText(s.getArtistNames());
                composer.setText(s.getComposer());
                album_artist.setText(s.getAlbumArtist());
                genre.setText(s.getGenre());
                // A year, track number or duration of 0 shows as unknown.
                year.setText(String.format(Locale.getDefault(), "%s", s.getYear() == 0 ? getString(R.string.unknown) : Integer.toString(s.getYear())));
                track_number.setText(String.format(Locale.getDefault(), "%s", s.getTrackNumber() == 0 ? getString(R.string.unknown) : Integer.toString(s.getTrackNumber())));
                dur.setText(String.format(Locale.getDefault(), "%s", s.getDuration() == 0 ? getString(R.string.unknown) : s.getDurationText()));
                file_path.setText(s.getFilePath());
                File file = new File(s.getFilePath());
                // Bytes divided by 1024 * 1024; e.g. 5242880 bytes show as 5.0 MB. A missing file
                // has length 0 and shows 0.
                float size_MB = ((float) file.length() / (1024 * 1024));
                size.setText(String.format(Locale.getDefault(), getString(R.string.this_many_megabytes), size_MB));
                //set other details
                MediaExtractor mext = new MediaExtractor();
                int bitrate_i = 0, sample_rate_i = 0, channels_count_i = 0;
                try {
                    mext.setDataSource(s.getFilePath());
                    // Only track 0 of the file is examined.
                    MediaFormat mf = mext.getTrackFormat(0);

                    // getInteger throws when a key is absent, so if any of the three is missing
                    // all three fields show unknown.
                    bitrate_i = mf.getInteger(MediaFormat.KEY_BIT_RATE);
                    sample_rate_i = mf.getInteger(MediaFormat.KEY_SAMPLE_RATE);
                    channels_count_i = mf.getInteger(MediaFormat.KEY_CHANNEL_COUNT);
                    // Integer division gives whole kbps; e.g. 320000 shows as 320 and 127999 as
                    // 127.
                    bitrate.setText(String.format(Locale.getDefault(), getString(R.string.this_many_kbps), bitrate_i / 1000));
                    sample_rate.setText(String.format(Locale.getDefault(), getString(R.string.this_many_hertz), sample_rate_i));
                    channels_count.setText(String.format(Locale.getDefault(), "%d", channels_count_i));
                } catch (Exception e) {
                    bitrate.setText(getString(R.string.unknown));
                    sample_rate.setText(getString(R.string.unknown));
                    channels_count.setText(getString(R.string.unknown));
                } finally {
                    // Released in finally so the extractor is freed on both paths.
                    mext.release();
                }
                AlertDialog.Builder aa = new AlertDialog.Builder(this);
                aa.setView(view);
                aa.show();
            }
        } catch (Exception e) {}
    }

    public void menuButtonClicked(View v) {
        // Dialog version of the main menu; each entry runs its action and then cancels menuDialog,
        // which holds this dialog once show returns.
        try {
            final LinearLayout view = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.layout_dialog_menu_main_search, null);
            View childView = view.findViewById(R.id.sort);
            childView.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    sortButtonClicked(null);
                    menuDialog.cancel();
                }
            });
            childView = view.findViewById(R.id.view_as);
            childView.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    viewAsButtonClicked(null);
                    menuDialog.cancel();
                }
            });
            childView = view.findViewById(R.id.list_options);
            childView.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    listOptionsButtonClicked(null);
                    menuDialog.cancel();
                }
            });
            childView = view.findViewById(R.id.refresh);
            childView.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    refreshButtonClicked(null);
                    menuDialog.cancel();
                }
            });
            childView = view.findViewById(R.id.equalizer);
            childView.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    eqButtonClicked(null);
                    menuDialog.cancel();
                }
            });
            childView = view.findViewById(R.id.queue);
            childView.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    queueButtonClicked(null);
                    menuDialog.cancel();
                }
            });
            childView = view.findViewById(R.id.settings);
            childView.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    settingsButtonClicked(null);
                    menuDialog.cancel();
                }
            });
            childView = view.findViewById(R.id.quit);
            childView.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    exitButtonClicked(null);
                    menuDialog.cancel();
                }
            });

            AlertDialog.Builder ab = new AlertDialog.Builder(this);
            ab.setView(view);
            // The handlers cancel through this field, so opening the menu again replaces the
            // reference the earlier dialog's handlers would use.
            menuDialog = ab.show();
        } catch (Exception e) {}
    }

    public void menuButtonPopupClicked(View view) {
        // Popup version of the same menu; it also offers the sleep timer, which the dialog menu
        // has no entry for.
        try {
            PopupMenu pop = new PopupMenu(this, view);
            final MenuInflater inflater = getMenuInflater();
            inflater.inflate(R.menu.menu_main_search, pop.getMenu());
            // The listener is attached right after show; clicks arrive later on the main thread,
            // so none are missed.
            pop.show();
            pop.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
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
                    } catch (Exception e) {}
                    return true;
                }
            });
        } catch (Exception e) {}
    }

    /**
     * Forwards the value to handleAction, which only reacts to refresh_artists_and_composers.
     */
    @Override
    public void onSortChanged(String playlistFormat) {
        handleAction(playlistFormat);
    }

    /**
     * Returns the first match in allAlbums order, or null when none match. albumName, and
     * artistName when grouping by artist, must be non-null because equals is called on them
     * outside any catch.
     */
    public Album findMatchingItem(String albumName, String artistName) {
        // match on the artist too when albums are grouped by artist
        if (mainService.isSplitAlbums()) {
            // Example: with split albums on, Hits by A and Hits by B are separate entries, and
            // only the one whose artist equals artistName is returned.
            for (int i = 0; i < allAlbums.size(); i++) {
                if (albumName.equals(((Album) allAlbums.get(i)).getName()) && artistName.equals(((Album) allAlbums.get(i)).getArtist())) {
                    return (Album) allAlbums.get(i);
                }
            }
        } else {
            for (int i = 0; i < allAlbums.size(); i++) {
                if (albumName.equals(((Album) allAlbums.get(i)).getName())) {
                    return (Album) allAlbums.get(i);
                }
            }
        }
        return null;
    }

    public void showLoadingDialog() {
        // Non-cancelable loading dialog; onRepeatChanged closes it through dismissLoadingDialog.
        try {
            LinearLayout layout2 = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.layout_loading_media_files, null);
            AlertDialog.Builder builder2 = new AlertDialog.Builder(this);
            builder2.setView(layout2);
            builder2.setCancelable(false);
            loadingDialog = builder2.show();
        } catch (Exception e) {}
    }


    /**
     * Returns the first artist whose name equals key exactly, or null; a null key throws, and this
     * method has no catch.
     */
    public Playlist findItemByKey(String key) {

        for (int i = 0; i < allArtists.size(); i++) {

            if (key.equals(allArtists.get(i).getName())) {

                return allArtists.get(i);
            }
        }

        return null;
    }


    public void nextButtonClicked(View view) {

        // Skips to the next song through the service.
        try {

            mainService.playNext();

        } catch (Exception e) {

        }
    }

    public void showSleepTimerDialog() {

        // Shown when a sleep timer is already running: displays the time left and ticks it down
        // every 500 ms, with OK to close and turn-off to stop the timer.
        try {

            LinearLayout sectionLayout = (LinearLayout) LayoutInflater.from(this)

                    .inflate(R.layout.layout_sleep_timer_already_set_dialog, null);

            sleepTimerText = sectionLayout.findViewById(R.id.sleep_timer_txt_2);

            // Milliseconds to whole seconds; e.g. 3725000 ms gives 3725 s, shown as 01:02:05 by
            // the format below.
            sleepTimerValue = (int) (mainService.getSleepTimerRemaining() / 1000L);

            // Hours first, then minutes modulo 60, then seconds modulo 60.
            String hms = String.format(Locale.getDefault(), "%02d:%02d:%02d",

                    TimeUnit.SECONDS.toHours(sleepTimerValue),

                    TimeUnit.SECONDS.toMinutes(sleepTimerValue)

                            % TimeUnit.HOURS.toMinutes(1),

                    TimeUnit.SECONDS.toSeconds(sleepTimerValue)

                            % TimeUnit.MINUTES.toSeconds(1)
            );

            sleepTimerText.setText(hms);

            AlertDialog.Builder builder = new AlertDialog.Builder(this);

            builder.setView(sectionLayout);

            builder.setCancelable(false);

            builder.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {

                @Override

                public void onClick(DialogInterface dialog, int whichButton) {

                    try {

                        // The dialog is held in albumMenuDialog, the same field the album menu
                        // uses, and these buttons cancel whatever that field holds.
                        if (albumMenuDialog != null) {

                            sleepTimerText = null;

                            progressTimer.cancel();

                            albumMenuDialog.cancel();
                        }
                    } catch (Exception e) {

                    }
                }
            });

            builder.setNegativeButton(getResources().getString(R.string.turn_off), new DialogInterface.OnClickListener() {

                @Override

                public void onClick(DialogInterface dialog, int whichButton) {

                    try {

                        // A duration of 0 is what turns the timer off.
                        mainService.startSleepTimer(0L);

                        try {

                            mainService.showToast(getApplicationContext(),

                                    getString(R.string.sleep_timer_is_off), 0);

                        } catch (Exception r) {

                        }

                        if (albumMenuDialog != null) {

                            sleepTimerText = null;

                            progressTimer.cancel();

                            albumMenuDialog.cancel();
                        }
                    } catch (Exception e) {

                    }
                }
            });

            albumMenuDialog = builder.show();

            // A new Timer is created each time the dialog opens; the buttons and onDestroy cancel
            // the one held in progressTimer.
            progressTimer = new Timer();

            progressHandler = new Handler();

            // Refreshes the remaining sleep time shown in the dialog
            progressTask = new TimerTask() {

                @Override

                public void run() {

                    progressHandler.post(new Runnable() {

                        public void run() {

                            try {

                                // The remaining time is read from the service again on every tick.
                                int seconds = (int) (mainService.getSleepTimerRemaining() / 1000L);

                                String hms = String.format(Locale.getDefault(), "%02d:%02d:%02d",

                                        TimeUnit.SECONDS.toHours(seconds),

                                        TimeUnit.SECONDS.toMinutes(seconds)

                                                % TimeUnit.HOURS.toMinutes(1),

                                        TimeUnit.SECONDS.toSeconds(seconds)

                                                % TimeUnit.MINUTES.toSeconds(1));

                                if (sleepTimerText != null) {

                                    sleepTimerText.setText(hms);
                                }
                            } catch (Exception e) {

                            }
                        }
                    });
                }
            };

            // First tick after 50 ms, then every 500 ms, so the shown seconds change at least once
            // per second.
            progressTimer.schedule(progressTask, 50, 500);

        } catch (Exception e) {

        }
    }

    @Override

    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Handles the answer to the system delete request.
        super.onActivityResult(requestCode, resultCode, data);

        try {

            // 1236 is the code both delete helpers use; after a confirmed delete the ids go to the
            // service and the screen stays open.
            if (requestCode == 1236) {

                if (resultCode == RESULT_OK) {

                    // removeTracks receives the same list that is cleared next.
                    mainService.removeTracks(pendingDeleteIds);

                    pendingDeleteIds.clear();

                    mainService.showToast(getApplicationContext(), getString(R.string.deleted_successfully), 0);
                }
            } else if (requestCode == 1237) {

                // 1237 follows the same steps but also closes the screen after the removal.
                if (resultCode == RESULT_OK) {

                    mainService.removeTracks(pendingDeleteIds);

                    pendingDeleteIds.clear();

                    finish();

                    mainService.showToast(getApplicationContext(), getString(R.string.deleted_successfully), 0);
                }
            }
        } catch (Exception e) {

        }
    }

    @Override

    public void onBackPressed() {

        // Default back handling, which finishes the activity.
        super.onBackPressed();
    }

    /** Called when the activity is first created. */

    @Override

    protected void onCreate(Bundle savedInstanceState) {

        // Theme, locale, font and text size are applied before super.onCreate and setContentView,
        // so the inflated layout picks them up.
        try {

            settings =

                    getApplicationContext()
                            .getSharedPreferences("my_settings", Context.MODE_PRIVATE);
            // Each read fills both the current value and its initial copy, which
            // reloadPreferencesIfChanged later compares.
            language                = initialLanguage = settings
                    .getString("language", "system");
            appFont                 = initialAppFont  = settings
                    .getInt("app_font", 0);
            appTextSize             = initialTextSize = settings
                    .getInt("app_text_size", 100);
            theme                   = initialTheme    = settings
                    .getInt("theme", 0);
            lightThemeColor = initialLightThemeColor  = settings
                    .getInt("theme_color_light", 0);
            initialDarkThemeColor = darkThemeColor    = settings
                    .getInt("theme_color_dark", 0);
            dayStartTime = initialDayStartTime        = settings
                    .getFloat("day_start_time", 8);
            initialDayEndTime = dayEndTime            = settings
                    .getFloat("day_end_time", 20);
            // The AMOLED flag is read first and copied on the next line, unlike the chained
            // assignments above.
            useAmoled               = settings
                    .getBoolean("use_amoled_in_day_night_mode", false);
            initialUseAmoled        = useAmoled;
            // Auto theme logic
            backgroundIndex = MediaUtils.applyAutoTheme(this, theme,
                    dayStartTime, dayEndTime, lightThemeColor, darkThemeColor, useAmoled);
            // Locale, font and text size are applied to this activity before any view exists.
            MediaUtils.setAppLocale(this, language);
            MediaUtils.applyFontStyle(this, appFont);
            MediaUtils.applyTextSizeStyle(this, appTextSize);
        } catch (Exception e) {

        }

        super.onCreate(savedInstanceState);

        // The layout holds the search box, the pager, the tab labels and the header and bottom
        // bars looked up below.
        setContentView(R.layout.activity_search);

        searchView = findViewById(R.id.searchbox);

        rootLayout = findViewById(R.id.root);

        headerLayout = findViewById(R.id.header);

        bottomLayout = findViewById(R.id.bottom);

        lowBottomLayout = findViewById(R.id.low_bottom);

        seekBar = findViewById(R.id.simple_seek_bar);

        viewPager = findViewById(R.id.viewpager);

        // Both callbacks only record the trimmed text and mark a search as pending; the search
        // timer runs it within about 300 ms.
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            public boolean onQueryTextChange(String query) {

                searchQuery = query.trim();

                hasPendingSearch = true;

                return true;
            }

            public boolean onQueryTextSubmit(String query) {

                searchQuery = query.trim();

                hasPendingSearch = true;

                // Submitting also drops focus from the box, which hides the soft keyboard.
                searchView.clearFocus();

                return true;
            }
        });

        playPauseButton = findViewById(R.id.play_pause);

        settingsButton = findViewById(R.id.settings_button);

        albumArtView = findViewById(R.id.album_art);

        songNameView = findViewById(R.id.song_name);

        artistNameView = findViewById(R.id.artist_name);

        // A long press shows the settings sub-menu only when the service allows it; the press is
        // consumed either way.
        settingsButton.setOnLongClickListener(new View.OnLongClickListener() {

            public boolean onLongClick(View v) {

                try {

                    if (mainService.isSettingsButtonLongClickable()) {

                        PopupMenu    popupMenu =

                                new PopupMenu(ActivitySearch.this, v);

                        getMenuInflater()

                                .inflate(R.menu.menu_sub_settings, popupMenu.getMenu());

                        popupMenu.show();

                        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {

                            @Override

                            public boolean onMenuItemClick(MenuItem item) {

                                try {

                                    if (item.getItemId()

                                            == R.id.general_ui) {

                                        settingsGeneralUIButtonClicked(
                                                null);
                                    } else if (item.getItemId()

                                            == R.id.themes) {

                                        settingsThemesButtonClicked(
                                                null);
                                    } else if (item.getItemId()

                                            == R.id.tabs_and_lists) {

                                        settingsTabsAndListsButtonClicked(
                                                null);
                                    } else if (item.getItemId()

                                            == R.id.playback_tab) {

                                        settingsPlaybackTabButtonClicked(
                                                null);
                                    } else if (item.getItemId()

                                            == R.id.library_and_database) {

                                        settingsLibraryAndDatabaseButtonClicked(
                                                null);
                                    } else if (item.getItemId()

                                            == R.id.audio_and_playback) {

                                        settingsAudioAndPlaybackButtonClicked(
                                                null);
                                    } else if (item.getItemId()

                                            == R.id.bluetooth_and_headphones) {

                                        settingsBluetoothAndHeadphonesButtonClicked(
                                                null);
                                    } else if (item.getItemId()

                                            == R.id.tags) {

                                        settingsTagsButtonClicked(
                                                null);
                                    } else if (item.getItemId()

                                            == R.id.album_arts) {

                                        settingsAlbumArtsButtonClicked(
                                                null);
                                    } else if (item.getItemId()

                                            == R.id.artist_images) {

                                        settingsArtistImagesButtonClicked(
                                                null);
                                    } else if (item.getItemId()

                                            == R.id.lyrics) {

                                        settingsLyricsButtonClicked(
                                                null);
                                    } else if (item.getItemId()

                                            == R.id.miscellaneous) {

                                        settingsMiscellaneousButtonClicked(
                                                null);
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

        // No action on value changes; seeking happens only when the drag ends.
        seekBar.addOnChangeListener(new Slider.OnChangeListener() {

            @Override

            public void onValueChange(Slider slider, float value, boolean fromUser) {

            }
        });

        seekBar.addOnSliderTouchListener(

                new Slider.OnSliderTouchListener() {

            @Override

            public void onStartTrackingTouch(Slider slider) {

                isSeeking = true;
            }

            @Override

            public void onStopTrackingTouch(Slider slider) {

                isSeeking = false;

                // The slider holds per-mille of the track; e.g. 500 on a 200000 ms track seeks to
                // 100000 ms.
                mainService.seek((int) (slider.getValue() / 1000f * mainService.getTrackDuration()));
            }
        });

        // Reads swipes on the low bottom bar. The larger of the horizontal and vertical distances
        // decides the direction; more than 100 px is a swipe, less than 60 px a tap that opens the
        // player.
        lowBottomLayout.setOnTouchListener(new View.OnTouchListener() {

            public boolean onTouch(View v, MotionEvent event) {

                switch (event.getAction()) {

                    case MotionEvent.ACTION_DOWN:

                        // On down, x goes to swipeStartX and y to dragX.
                        swipeStartX = event.getX();

                        dragX = event.getY();

                        break;
                    case MotionEvent.ACTION_UP:

                        swipeStartY = event.getX();

                        dragY = event.getY();

                        // Example: down at (200, 50) and up at (350, 60) gives dx 150 and dy 10, a
                        // rightward swipe that calls onTabChanged.
                        float dragResultX = swipeStartY - swipeStartX;

                        float dragResultY = dragY - dragX;

                        if (Math.abs(dragResultX) > Math.abs(dragResultY)) {
                            // A move between 60 and 100 px along the dominant axis does nothing.
                            if (dragResultX > 100) {

                                onTabChanged();

                            } else if (dragResultX < -100) {

                                onScrollIdle();

                            } else if (Math.abs(dragResultX) < 60) {

                                bottomClicked(null);
                            }
                        } else if (Math.abs(dragResultY) > Math.abs(dragResultX)) {

                            if (dragResultY > 100) {

                                onDataRefreshed();

                            } else if (dragResultY < -100) {

                                triggerBottomClick();

                            } else if (Math.abs(dragResultY) < 60) {

                                bottomClicked(null);
                            }
                        } else {

                            // Equal distances, including no movement at all, open the player
                            // whatever their size.
                            if (Math.abs(dragResultY) == Math.abs(dragResultX)) {

                                bottomClicked(null);
                            }
                        }
                }

                // Returning false leaves the event to the bar's other handlers, such as a click
                // listener.
                return false;
            }
        });

        // The views are inflated without a parent; SearchPagerAdapter adds the chosen one to the
        // pager when a page is created.
        inflater = LayoutInflater.from(ActivitySearch.this);

        songsListView =

                (ListView) inflater.inflate(R.layout.listview, null);

        songsGridView =

                (GridView) inflater.inflate(R.layout.gridview_small, null);

        albumsGridView =

                (GridView) inflater.inflate(R.layout.gridview, null);

        albumsListView =

                (ListView) inflater.inflate(R.layout.listview, null);

        albumGrid =

                (GridView) inflater.inflate(R.layout.gridview_small, null);

        artistsListView =

                (ListView) inflater.inflate(R.layout.listview, null);

        artistGridView =

                (GridView) inflater.inflate(R.layout.gridview_small, null);

        // ------------------- songs LIST -------------------

        songsListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            @Override

            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {

                // When the tab shows only the message adapter the found list is empty, so a long
                // press on the message row does nothing.
                if (foundTracks.size() > 0) {

                    // The service gets the found songs before the multi-select screen opens.
                    mainService.setLastQueue(foundTracks);

                    openMultiSelectSongs(

                            ((SongViewHolder) view.getTag()).songId);
                }

                return true;
            }
        });

        // ------------------- songs GRID -------------------

        songsGridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            @Override

            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {

                if (foundTracks.size() > 0) {

                    mainService.setLastQueue(foundTracks);

                    openMultiSelectSongs(

                            ((SongViewHolder) view.getTag()).songId);
                }

                return true;
            }
        });

        // ------------------- ALBUMS GRID -------------------

        albumsGridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            @Override

            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {

                // Album views use foundAlbums and the play-queue snapshot rather than the song
                // list.
                if (foundAlbums.size() > 0) {

                    // Hands foundAlbums to the service before opening multi-select.
                    mainService.setSearchResultAlbums(foundAlbums);

                    openMultiSelectAlbums(

                            ((SongViewHolder) view.getTag())
                                    .albumName,
                            ((SongViewHolder) view.getTag())
                                    .artistName);
                }

                return true;
            }
        });

        // ------------------- ALBUMS LIST -------------------

        albumsListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            @Override

            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {

                if (foundAlbums.size() > 0) {

                    mainService.setSearchResultAlbums(foundAlbums);

                    openMultiSelectAlbums(

                            ((SongViewHolder) view.getTag())
                                    .albumName,
                            ((SongViewHolder) view.getTag())
                                    .artistName);
                }

                return true;
            }
        });

        // ------------------- ALBUMS SMALL GRID -------------------

        albumGrid.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            @Override

            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {

                if (foundAlbums.size() > 0) {

                    mainService.setSearchResultAlbums(foundAlbums);

                    openMultiSelectAlbums(

                            ((SongViewHolder) view.getTag())
                                    .albumName,
                            ((SongViewHolder) view.getTag())
                                    .artistName);
                }

                return true;
            }
        });

        // ------------------- ARTISTS LIST -------------------

        artistsListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            @Override

            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {

                // Artist views hand foundArtists to the history queue and open multi-select by
                // artist name only.
                if (foundArtists.size() > 0) {

                    mainService.setHistoryList(foundArtists);

                    openMultiSelectArtists(

                            ((SongViewHolder) view.getTag())
                                    .name);
                }

                return true;
            }
        });

        // ------------------- ARTISTS GRID -------------------

        artistGridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            @Override

            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {

                if (foundArtists.size() > 0) {

                    mainService.setHistoryList(foundArtists);

                    openMultiSelectArtists(

                            ((SongViewHolder) view.getTag())
                                    .name);
                }

                return true;
            }
        });

        // Search polling: the Timer runs its task on its own thread, which posts to scanHandler so
        // runSearch runs on the main thread.
        searchTimer = new Timer();

        scanHandler = new Handler();

        // Runs a pending search on the main thread
        searchTask = new TimerTask() {

            @Override

            public void run() {

                scanHandler.post(new Runnable() {

                    public void run() {

                        try {

                            // The flag is cleared before the search starts, so text typed during
                            // it marks a new search for a later tick.
                            if (hasPendingSearch) {

                                hasPendingSearch = false;

                                runSearch(searchQuery);
                            }
                        } catch (Exception e) {

                        }
                    }
                });
            }
        };

        // First tick after 100 ms, then every 300 ms.
        searchTimer.schedule(searchTask, 100, 300);

        // Mini player polling, also posted to the main thread, through previewHandler.
        previewTimer = new Timer();

        previewHandler = new Handler();

        // Keeps the mini player (play state, progress, current song) in sync with the service
        previewTask = new TimerTask() {
            public void run() {

                previewHandler.post(new Runnable() {

                    public void run() {

                        try {

                            // The icon is set only when the state flips, not on every tick.
                            if (isPlaying != mainService.isPlaying()) {

                                isPlaying = mainService.isPlaying();

                                if (isPlaying) {

                                    playPauseButton.setImageResource(R.drawable.pause_1);

                                } else {

                                    playPauseButton.setImageResource(R.drawable.play_1);
                                }
                            }
                        } catch (Exception e) {

                        }

                        try {

                            if (!isSeeking) {

                                // Position times 1000 over the duration, a per-mille value; e.g.
                                // 30000 ms into a 120000 ms track gives 250.
                                long progress = mainService.getPosition() * 1000L
                                        / mainService.getTrackDuration();

                                seekBar.setValue(progress);
                            }
                        } catch (Exception e) {

                        }

                        try {

                            // A new track refreshes title, artist and art, and notifies
                            // trackAdapter so its rows can redraw.
                            if (currentId != mainService.getCurrentTrackId()) {

                                currentId = mainService.getCurrentTrackId();

                                songNameView.setText(mainService.getCurrentTrackTitle());

                                artistNameView.setText(mainService.getArtistName());

                                albumArtView
                                        .setImageBitmap(mainService.getAlbumArtBitmap(
                                                getApplicationContext()));

                                // trackAdapter is null before the first search result; the catch
                                // then swallows this call after the labels are already set.
                                trackAdapter.notifyDataSetChanged();
                            }
                        } catch (Exception e) {

                        }
                    }
                });
            }
        };
        // First tick after 100 ms, then every 200 ms.
        previewTimer.schedule(previewTask, 100, 200);

    }

    @Override
    public void onDestroy() {
        // The service listener and binding are released only while mainServiceBound is true; the
        // listener is removed before the unbind, while mainService is still usable.
        try {
            if (mainServiceBound) {
                mainService.releasePreloadPlayer();
                mainService.removeListener(this);
                unbindService(mainConnection);
                mainServiceBound = false;
            }
            // The prefs connection is released under its own flag.
            if (isPrefsBound) {
                unbindService(prefsConnection);
                isPrefsBound = false;
            }
        } catch (Exception e) {
        }
        try {
            // Both polling timers are stopped so their tasks no longer post work for a destroyed
            // activity.
            searchTimer.cancel();
            previewTimer.cancel();
        } catch (Exception e) {
        }
        // Also stops the preview poll if one is running.
        stopRefreshTimer();
        try {
            progressTimer.cancel();
        } catch (Exception e) {
        }
        // super.onDestroy runs last, after the bindings and timers are released.
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // setIntent makes getIntent return the newest intent, so restoreScrollPosition reads its
        // extras.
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
    public void onRestoreInstanceState(Bundle bundle) {
        super.onRestoreInstanceState(bundle);
    }

    @Override
    public void onResume() {
        try {
            // Each resume starts and binds the preferences service again while mainServiceBound is
            // false; starting it as a foreground service keeps it alive apart from this binding.
            if (!mainServiceBound) {
                // bindService returns whether the bind request was accepted, and that result goes
                // into isPrefsBound before the connection callback runs.
                startForegroundService(preferencesIntent = new Intent(this, PreferencesService.class));
                isPrefsBound = bindService(preferencesIntent, prefsConnection, Context.BIND_AUTO_CREATE);
            }
        } catch (Exception e) {
        }
        try {
            // The first time the search field is expanded, afterwards it only loses focus
            if (!searchExpanded) {
                searchExpanded = true;
                // Expands the search view 100 ms after resume; the runnable is posted to the
                // view's own queue.
                searchView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        searchView.onActionViewExpanded();
                    }
                }, 100L);
            } else {
                // On later resumes the box only loses focus, keeping the keyboard closed.
                searchView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        searchView.clearFocus();
                    }
                }, 100L);
            }
        } catch (Exception e) {
        }
        // May call recreate; the code after it still runs on this instance.
        reloadPreferencesIfChanged();
        // The bar layout is refreshed from the service's settings only while bound; otherwise
        // mainConnection does it once it connects.
        if (mainServiceBound) {
            updatePlayerBarVisibility();
        }
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    public void openArtistMenu(final View view) {
        try {
            // Artist rows keep the artist in the tag's name field, used as the key for every
            // action below.
            final String artistKey = ((SongViewHolder) view.getTag()).name;

            LinearLayout layout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.layout_dialog_menu_artist, null);
            LinearLayout play = layout.findViewById(R.id.play);
            LinearLayout open = layout.findViewById(R.id.open);
            LinearLayout enqueueNext = layout.findViewById(R.id.enqueue_next);
            LinearLayout enqueueLast = layout.findViewById(R.id.enqueue_last);
            LinearLayout addToPlaylist = layout.findViewById(R.id.add_to_playlist);
            LinearLayout rename = layout.findViewById(R.id.rename);
            LinearLayout editImage = layout.findViewById(R.id.artist_image);
            LinearLayout delete = layout.findViewById(R.id.delete);
            LinearLayout share = layout.findViewById(R.id.share);
            play.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view1) {
                    // Before playing, repeat modes 1 and 4 reset to 0; mode 3 resets only when
                    // isCancelShuffleOnPlayCategory is true.
                    if (mainService.getRepeatMode() == 1 || mainService.getRepeatMode() == 4) {
                        mainService.setRepeatMode(0);
                    }
                    if (mainService.isCancelShuffleOnPlayCategory() && mainService.getRepeatMode() == 3) {
                        mainService.setRepeatMode(0);
                    }
                    // Starts the first song of the artist and then makes all of them the queue
                    // source.
                    mainService.playTrackNow(((Song) mainService.getArtistSongs(artistKey).get(0)).getId());
                    mainService.setPlaylistSource(mainService.toIdArray(mainService.getArtistSongs(artistKey)), artistKey, getString(R.string.artist), false, false);
                    try {mainService.showToast(getApplicationContext(), getString(R.string.playing_this_artist), Toast.LENGTH_SHORT);} catch (Exception e) {
                    }
                    // artistMenuDialog is assigned only after this listener is attached, but a
                    // click can only arrive once builder.show() has returned, so the field is set
                    // by then.
                    artistMenuDialog.cancel();
                }
            });
            open.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view1) {
                    artistClicked(view);
                    artistMenuDialog.cancel();
                }
            });
            enqueueNext.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view1) {
                    mainService.addAllToQueueNext(mainService.toIdArray(mainService.getArtistSongs(artistKey)));
                    artistMenuDialog.cancel();
                }
            });
            enqueueLast.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view1) {
                    mainService.enqueueAllLast(mainService.toIdArray(mainService.getArtistSongs(artistKey)));
                    artistMenuDialog.cancel();
                }
            });
            addToPlaylist.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view1) {
                    // The playlist chooser opens as its own dialog; the cancel that follows closes
                    // only this artist menu.
                    showPlaylistMenuForList(mainService.songsToIds(mainService.getArtistSongs(artistKey)), view);
                    artistMenuDialog.cancel();
                }
            });
            rename.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view1) {
                    renameArtist(artistKey);
                    artistMenuDialog.cancel();
                }
            });

            editImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view1) {
                    openArtistTagEditor(artistKey);
                    artistMenuDialog.cancel();
                }
            });

            share.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view1) {
                    shareTracks(mainService.songsToIds(mainService.getArtistSongs(artistKey)));
                    artistMenuDialog.cancel();
                }
            });

            delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view1) {
                    // Requests deletion of every song of the artist through the system
                    // confirmation.
                    deleteSongs(mainService.songsToIds(mainService.getArtistSongs(artistKey)));
                    artistMenuDialog.cancel();
                }
            });

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setView(layout);
            artistMenuDialog = builder.show();
        } catch (Exception e) {
        }
    }

    public void openAlbumPopupMenu(final View view) {
        try {
            // Popup version of the album menu. Album name and artist are read from the row's tag
            // after the popup is shown, before any item can be clicked.
            PopupMenu popup = new PopupMenu(this, view);

            getMenuInflater().inflate(R.menu.menu_album, popup.getMenu());
            popup.show();

            final String albumKey = ((SongViewHolder) view.getTag()).albumName;
            final String artistKey = ((SongViewHolder) view.getTag()).artistName;

            popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    try {
                        if (item.getItemId() == R.id.play) {
                            if (mainService.getRepeatMode() == 1 || mainService.getRepeatMode() == 4) {
                                mainService.setRepeatMode(0);
                            }
                            if (mainService.isCancelShuffleOnPlayCategory() && mainService.getRepeatMode() == 3)
                                mainService.setRepeatMode(0);
                            // Same repeat reset and queue setup as the play entry of the album
                            // dialog menu.
                            mainService.playTrackNow(mainService.findTracks(albumKey, artistKey).get(0).getId());
                            mainService.setPlaylistSource(mainService.toIdArray(mainService.findTracks(albumKey, artistKey)), albumKey, getString(R.string.album), false, false);
                            mainService.showToast(getApplicationContext(), getString(R.string.playing_this_album), Toast.LENGTH_SHORT);
                        } else if (item.getItemId() == R.id.open) {
                            albumClicked(view);
                        } else if (item.getItemId() == R.id.play_next) {
                            mainService.addAllToQueueNext(mainService.toIdArray(mainService.findTracks(albumKey, artistKey)));
                        } else if (item.getItemId() == R.id.add_to_queue) {
                            mainService.enqueueAllLast(mainService.toIdArray(mainService.findTracks(albumKey, artistKey)));
                        } else if (item.getItemId() == R.id.add_to_playlist) {
                            showPlaylistMenuForList(mainService.songsToIds(mainService.findTracks(albumKey, artistKey)), view);
                        } else if (item.getItemId() == R.id.rename) {
                            renameAlbum(albumKey, artistKey);
                        } else if (item.getItemId() == R.id.album_art) {
                            changeAlbumCover(albumKey, artistKey);
                        } else if (item.getItemId() == R.id.share) {
                            shareTracks(mainService.songsToIds(mainService.findTracks(albumKey, artistKey)));
                        } else if (item.getItemId() == R.id.delete) {
                            deleteSongs(mainService.songsToIds(mainService.findTracks(albumKey, artistKey)));
                        } else if (item.getItemId() == R.id.go_to_artist) {
                            // The go-to entries start from the matching Album, so a name with no
                            // match opens nothing.
                            openArtistGroup(albumKey, artistKey);
                        } else if (item.getItemId() == R.id.go_to_composer) {
                            openComposerGroup(albumKey, artistKey);
                        } else if (item.getItemId() == R.id.go_to_album_artist) {
                            openAlbumArtistSongs(albumKey, artistKey);
                        } else if (item.getItemId() == R.id.go_to_year) {
                            openYear(albumKey, artistKey);
                        } else if (item.getItemId() == R.id.go_to_genre) {
                            openGenre(albumKey, artistKey);
                        } else if (item.getItemId() == R.id.go_to_folder) {
                            openFolderGroup(albumKey, artistKey);
                        }
                    } catch (Exception ignored) {
                    }
                    return true;
                }
            });
        } catch (Exception e) {
        }
    }

    public void openAlbumMenu(final View view) {
        // Dialog version of the album menu with the same actions; each handler runs its action and
        // then cancels albumMenuDialog.
        try {
            final String albumKey = ((SongViewHolder) view.getTag()).albumName;
            final String artistKey = ((SongViewHolder) view.getTag()).artistName;

            LinearLayout layout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.layout_dialog_menu_album, null);
            LinearLayout play = layout.findViewById(R.id.play);
            LinearLayout open = layout.findViewById(R.id.open);
            LinearLayout enqueueNext = layout.findViewById(R.id.enqueue_next);
            LinearLayout enqueueLast = layout.findViewById(R.id.enqueue_last);
            LinearLayout addToPlaylist = layout.findViewById(R.id.add_to_playlist);
            LinearLayout rename = layout.findViewById(R.id.rename);
            LinearLayout artwork = layout.findViewById(R.id.album_art);
            LinearLayout share = layout.findViewById(R.id.share);
            LinearLayout delete = layout.findViewById(R.id.delete);
            LinearLayout goToArtist = layout.findViewById(R.id.go_to_artist);
            LinearLayout goToFolder = layout.findViewById(R.id.go_to_folder);
            LinearLayout goToYear = layout.findViewById(R.id.go_to_year);
            LinearLayout goToAlbumArtist = layout.findViewById(R.id.go_to_album_artist);
            LinearLayout goToComposer = layout.findViewById(R.id.go_to_composer);
            LinearLayout goToGenre = layout.findViewById(R.id.go_to_genre);

            play.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (mainService.getRepeatMode() == 1 || mainService.getRepeatMode() == 4) {
                        mainService.setRepeatMode(0);
                    }
                    if (mainService.isCancelShuffleOnPlayCategory() && mainService.getRepeatMode() == 3) {
                        mainService.setRepeatMode(0);
                    }
                    mainService.playTrackNow(mainService.findTracks(albumKey, artistKey).get(0).getId());
                    mainService.setPlaylistSource(mainService.toIdArray(mainService.findTracks(albumKey, artistKey)), albumKey, getString(R.string.album), false, false);
                    try {mainService.showToast(getApplicationContext(), getString(R.string.playing_this_album), Toast.LENGTH_SHORT);} catch (Exception e) {
                    }
                    albumMenuDialog.cancel();
                }
            });
            open.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view1) {
                    // This handler names its parameter view1 so albumClicked gets the row view
                    // captured by the menu; handlers that name their parameter view shadow the row
                    // view but use only albumKey and artistKey.
                    albumClicked(view);
                    albumMenuDialog.cancel();
                }
            });
            enqueueNext.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mainService.addAllToQueueNext(mainService.toIdArray(mainService.findTracks(albumKey, artistKey)));
                    albumMenuDialog.cancel();
                }
            });
            enqueueLast.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mainService.enqueueAllLast(mainService.toIdArray(mainService.findTracks(albumKey, artistKey)));
                    albumMenuDialog.cancel();
                }
            });
            addToPlaylist.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view2) {
                    // view2 keeps the outer row view in reach for showPlaylistMenuForList.
                    showPlaylistMenuForList(mainService.songsToIds(mainService.findTracks(albumKey, artistKey)), view);
                    albumMenuDialog.cancel();
                }
            });
            rename.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    renameAlbum(albumKey, artistKey);
                    albumMenuDialog.cancel();
                }
            });
            artwork.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    changeAlbumCover(albumKey, artistKey);
                    albumMenuDialog.cancel();
                }
            });
            share.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    shareTracks(mainService.songsToIds(mainService.findTracks(albumKey, artistKey)));
                    albumMenuDialog.cancel();
                }
            });
            delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    deleteSongs(mainService.songsToIds(mainService.findTracks(albumKey, artistKey)));
                    albumMenuDialog.cancel();
                }
            });
            goToArtist.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    openArtistGroup(albumKey, artistKey);
                    albumMenuDialog.cancel();
                }
            });
            goToFolder.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    openFolderGroup(albumKey, artistKey);
                    albumMenuDialog.cancel();
                }
            });
            goToYear.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    openYear(albumKey, artistKey);
                    albumMenuDialog.cancel();
                }
            });
            goToAlbumArtist.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    openAlbumArtistSongs(albumKey, artistKey);
                    albumMenuDialog.cancel();
                }
            });
            goToComposer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    openComposerGroup(albumKey, artistKey);
                    albumMenuDialog.cancel();
                }
            });
            goToGenre.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    openGenre(albumKey, artistKey);
                    albumMenuDialog.cancel();
                }
            });
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setView(layout);
            albumMenuDialog = builder.show();
        } catch (Exception e) {
        }
    }

	  /**
	   * Popup version of the artist menu.
	   */
	  public void openArtistPopupMenu(View paramView)
	  {
	    try
	    {
	      PopupMenu localPopupMenu = new PopupMenu(this, paramView);
	      getMenuInflater().inflate(R.menu.menu_artist, localPopupMenu.getMenu());
	      localPopupMenu.show();
	      SongViewHolder localSongViewHolder = (SongViewHolder)paramView.getTag();
	      final View localView = paramView;
	      // This reads the tag's artistName field, while openArtistMenu and artistClicked read
	      // name.
	      final String artistName = localSongViewHolder.artistName;
	      localPopupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener()
	      {
	        public boolean onMenuItemClick(MenuItem paramAnonymousMenuItem)
	        {
	          try
	          {
	            if (paramAnonymousMenuItem.getItemId() == R.id.play)
	            {
	              // Same repeat reset as the other play entries.
	              if ((mainService.getRepeatMode() == 1) || (mainService.getRepeatMode() == 4)) {
	            	  mainService.setRepeatMode(0);
	              }
	              if ((mainService.isCancelShuffleOnPlayCategory()) && (mainService.getRepeatMode() == 3)) {
	            	  mainService.setRepeatMode(0);
	              }
	              MainService localMainService3 = mainService;
	              localMainService3.playTrackNow(((Song)localMainService3.getArtistSongs(artistName).get(0)).getId());
	              MainService localMainService2 = mainService;
	              // The playlist source is built from a second getArtistSongs call, separate from
	              // the list whose first id was played above.
	              localMainService2.setPlaylistSource(localMainService2.toIdArray(localMainService2.getArtistSongs(artistName)), artistName, getString(R.string.artist), false, false);
	              mainService.showToast(getApplicationContext(), getString(R.string.playing_this_artist), 0);
	            }
	            else
	            {
	              if (paramAnonymousMenuItem.getItemId() == R.id.open)
	              {
	            	  // Each branch returns right after its action; an unknown item falls through
	            	  // to the final return.
	            	  artistClicked(localView);
	                return true;
	              }
	              if (paramAnonymousMenuItem.getItemId() == R.id.play_next)
	              {
	            	  MainService localMainService1 = mainService;
	            	  localMainService1.addAllToQueueNext(localMainService1.toIdArray(localMainService1.getArtistSongs(artistName)));
	                return true;
	              }
	              if (paramAnonymousMenuItem.getItemId() == R.id.add_to_queue)
	              {
	            	  MainService localMainService1 = mainService;
	            	  localMainService1.enqueueAllLast(localMainService1.toIdArray(localMainService1.getArtistSongs(artistName)));
	                return true;
	              }
	              if (paramAnonymousMenuItem.getItemId() == R.id.add_to_playlist)
	              {
	                MainService localMainService4 = mainService;
	                showPlaylistMenuForList(localMainService4.songsToIds(localMainService4.getArtistSongs(artistName)), localView);
	                return true;
	              }
	              if (paramAnonymousMenuItem.getItemId() == R.id.rename)
	              {
	            	  renameArtist(artistName);
	                return true;
	              }
	              if (paramAnonymousMenuItem.getItemId() == R.id.artist_image)
	              {
	            	  openArtistTagEditor(artistName);
	                return true;
	              }
	              if (paramAnonymousMenuItem.getItemId() == R.id.share)
	              {
	                MainService localMainService5 = mainService;
	                shareTracks(localMainService5.songsToIds(localMainService5.getArtistSongs(artistName)));
	                return true;
	              }
	              if (paramAnonymousMenuItem.getItemId() == R.id.delete)
	              {
	                MainService localMainService6 = mainService;
	                deleteSongs(localMainService6.songsToIds(localMainService6.getArtistSongs(artistName)));
	                return true;
	              }
	            }
	            return true;
	          }
	          catch (Exception localException) {}
	          // Returns true whether the action succeeded or threw, so the popup treats every
	          // click as handled.
	          return true;
	        }
	      });
	      return;
	    }
	    catch (Exception localException) {}
	  }
	  public void openSongMenu(final View paramView)
	  {
	    try
	    {
	      // Reads the row's song id once; every entry below acts on it and then cancels
	      // trackMenuDialog.
	      final long songId = ((SongViewHolder)paramView.getTag()).songId;
	      LinearLayout localLinearLayout = (LinearLayout)LayoutInflater.from(this).inflate(R.layout.layout_dialog_menu_song, null);
	      LinearLayout localLinearLayout2 = (LinearLayout)localLinearLayout.findViewById(R.id.play);
	      LinearLayout localLinearLayout3 = (LinearLayout)localLinearLayout.findViewById(R.id.preview);
	      LinearLayout localLinearLayout4 = (LinearLayout)localLinearLayout.findViewById(R.id.enqueue_next);
	      LinearLayout localLinearLayout5 = (LinearLayout)localLinearLayout.findViewById(R.id.enqueue_last);
	      LinearLayout localLinearLayout6 = (LinearLayout)localLinearLayout.findViewById(R.id.add_to_playlist);
	      LinearLayout localLinearLayout7 = (LinearLayout)localLinearLayout.findViewById(R.id.details);
	      LinearLayout localLinearLayout8 = (LinearLayout)localLinearLayout.findViewById(R.id.tags);
	      LinearLayout localLinearLayout9 = (LinearLayout)localLinearLayout.findViewById(R.id.album_art);
	      LinearLayout localLinearLayout10 = (LinearLayout)localLinearLayout.findViewById(R.id.share);
	      LinearLayout localLinearLayout11 = (LinearLayout)localLinearLayout.findViewById(R.id.delete);
	      LinearLayout localLinearLayout12 = (LinearLayout)localLinearLayout.findViewById(R.id.go_to_artist);
	      LinearLayout localLinearLayout13 = (LinearLayout)localLinearLayout.findViewById(R.id.go_to_album);
	      LinearLayout localLinearLayout14 = (LinearLayout)localLinearLayout.findViewById(R.id.go_to_album_artist);
	      LinearLayout localLinearLayout16 = (LinearLayout)localLinearLayout.findViewById(R.id.go_to_folder);
	      LinearLayout localLinearLayout15 = (LinearLayout)localLinearLayout.findViewById(R.id.go_to_year);
	      LinearLayout localLinearLayout17 = (LinearLayout)localLinearLayout.findViewById(R.id.go_to_composer);
	      LinearLayout localLinearLayout18 = (LinearLayout)localLinearLayout.findViewById(R.id.go_to_genre);
	      
	      localLinearLayout2.setOnClickListener(new View.OnClickListener()
	      {
	        public void onClick(View paramAnonymousView)
	        {
	          playSongInQueue(songId);
	          trackMenuDialog.cancel();
	        }
	      });
	      localLinearLayout3.setOnClickListener(new View.OnClickListener()
	      {
	        public void onClick(View paramAnonymousView)
	        {
	          // Opens the preview dialog; the menu closes right after, leaving the preview on
	          // screen.
	          showSongPreviewDialog(songId);
	          trackMenuDialog.cancel();
	        }
	      });
	      localLinearLayout4.setOnClickListener(new View.OnClickListener()
	      {
	        public void onClick(View paramAnonymousView)
	        {
	          // Puts the song right after the current one in the queue.
	          mainService.addToQueueNext(songId);
	          trackMenuDialog.cancel();
	        }
	      });
	      localLinearLayout5.setOnClickListener(new View.OnClickListener()
	      {
	        public void onClick(View paramAnonymousView)
	        {
	          enqueueLast(songId);
	          trackMenuDialog.cancel();
	        }
	      });
	      localLinearLayout6.setOnClickListener(new View.OnClickListener()
	      {
	        public void onClick(View paramAnonymousView)
	        {
	          showPlaylistMenuForSong(songId, paramView);
	          trackMenuDialog.cancel();
	        }
	      });
	      localLinearLayout7.setOnClickListener(new View.OnClickListener()
	      {
	        public void onClick(View paramAnonymousView)
	        {
	          showTrackDetails(songId);
	          trackMenuDialog.cancel();
	        }
	      });
	      localLinearLayout8.setOnClickListener(new View.OnClickListener()
	      {
	        public void onClick(View paramAnonymousView)
	        {
	          editTags(songId);
	          trackMenuDialog.cancel();
	        }
	      });
	      localLinearLayout9.setOnClickListener(new View.OnClickListener()
	      {
	        public void onClick(View paramAnonymousView)
	        {
	          changeTrackCover(songId);
	          trackMenuDialog.cancel();
	        }
	      });
	      localLinearLayout10.setOnClickListener(new View.OnClickListener()
	      {
	        public void onClick(View paramAnonymousView)
	        {
	          shareTrack(songId);
	          trackMenuDialog.cancel();
	        }
	      });
	      localLinearLayout11.setOnClickListener(new View.OnClickListener()
	      {
	        public void onClick(View paramAnonymousView)
	        {
	          deleteTrack(songId);
	          trackMenuDialog.cancel();
	        }
	      });
	      localLinearLayout12.setOnClickListener(new View.OnClickListener()
	      {
	        public void onClick(View paramAnonymousView)
	        {
	          openArtistById(songId);
	          trackMenuDialog.cancel();
	        }
	      });
	      localLinearLayout13.setOnClickListener(new View.OnClickListener()
	      {
	        public void onClick(View paramAnonymousView)
	        {
	          openAlbumById(songId);
	          trackMenuDialog.cancel();
	        }
	      });
	      localLinearLayout16.setOnClickListener(new View.OnClickListener()
	      {
	        public void onClick(View paramAnonymousView)
	        {
	          openFolderById(songId);
	          trackMenuDialog.cancel();
	        }
	      });
	      localLinearLayout15.setOnClickListener(new View.OnClickListener()
	      {
	        public void onClick(View paramAnonymousView)
	        {
	          openYearById(songId);
	          trackMenuDialog.cancel();
	        }
	      });
	      localLinearLayout14.setOnClickListener(new View.OnClickListener()
	      {
	        public void onClick(View paramAnonymousView)
	        {
	          openAlbumArtistSongsById(songId);
	          trackMenuDialog.cancel();
	        }
	      });
	      localLinearLayout17.setOnClickListener(new View.OnClickListener()
	      {
	        public void onClick(View paramAnonymousView)
	        {
	          openComposerById(songId);
	          trackMenuDialog.cancel();
	        }
	      });
	      localLinearLayout18.setOnClickListener(new View.OnClickListener()
	      {
	        public void onClick(View paramAnonymousView)
	        {
	          openGenreById(songId);
	          trackMenuDialog.cancel();
	        }
	      });
	      AlertDialog.Builder localBuilder = new AlertDialog.Builder(this);
	      localBuilder.setView(localLinearLayout);
	      // trackMenuDialog is set when show returns, before any entry can be clicked.
	      trackMenuDialog = localBuilder.show();
	      return;
	    }
	    catch (Exception localException) {}
	  }
	  public void openSongPopupMenu(View paramView)
	  {
	    try
	    {
	      PopupMenu localPopupMenu2 = new PopupMenu(this, paramView);
	      getMenuInflater().inflate(R.menu.menu_song, localPopupMenu2.getMenu());
	      localPopupMenu2.show();
	      // The song id is read after show, before any item click can arrive.
	      final long songId = ((SongViewHolder)paramView.getTag()).songId;
	      final View localView3 = paramView;
	      localPopupMenu2.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener()
	      {
	        public boolean onMenuItemClick(MenuItem paramAnonymousMenuItem2)
	        {
	          try
	          {
	            // Each item maps to the same helper as the matching entry in openSongMenu.
	            if (paramAnonymousMenuItem2.getItemId() == R.id.play)
	            {
	            	playSongInQueue(songId);
	              return true;
	            }
	            if (paramAnonymousMenuItem2.getItemId() == R.id.preview)
	            {
	            	showSongPreviewDialog(songId);
	              return true;
	            }
	            if (paramAnonymousMenuItem2.getItemId() == R.id.play_next)
	            {
	            	mainService.addToQueueNext(songId);
	              return true;
	            }
	            if (paramAnonymousMenuItem2.getItemId() == R.id.add_to_queue)
	            {
	            	enqueueLast(songId);
	              return true;
	            }
	            if (paramAnonymousMenuItem2.getItemId() == R.id.add_to_playlist)
	            {
	            	showPlaylistMenuForSong(songId, localView3);
	              return true;
	            }
	            if (paramAnonymousMenuItem2.getItemId() == R.id.share)
	            {
	            	shareTrack(songId);
	              return true;
	            }
	            if (paramAnonymousMenuItem2.getItemId() == R.id.details)
	            {
	            	showTrackDetails(songId);
	              return true;
	            }
	            if (paramAnonymousMenuItem2.getItemId() == R.id.delete)
	            {
	            	deleteTrack(songId);
	              return true;
	            }
	            if (paramAnonymousMenuItem2.getItemId() == R.id.tags)
	            {
	            	editTags(songId);
	              return true;
	            }
	            if (paramAnonymousMenuItem2.getItemId() == R.id.album_art)
	            {
	            	changeTrackCover(songId);
	              return true;
	            }
	            if (paramAnonymousMenuItem2.getItemId() == R.id.go_to_artist)
	            {
	            	openArtistById(songId);
	              return true;
	            }
	            if (paramAnonymousMenuItem2.getItemId() == R.id.go_to_album)
	            {
	            	openAlbumById(songId);
	              return true;
	            }
	            if (paramAnonymousMenuItem2.getItemId() == R.id.go_to_composer)
	            {
	            	openComposerById(songId);
	              return true;
	            }
	            if (paramAnonymousMenuItem2.getItemId() == R.id.go_to_album_artist)
	            {
	            	openAlbumArtistSongsById(songId);
	              return true;
	            }
	            if (paramAnonymousMenuItem2.getItemId() == R.id.go_to_year)
	            {
	            	openYearById(songId);
	              return true;
	            }
	            if (paramAnonymousMenuItem2.getItemId() == R.id.go_to_genre)
	            {
	            	openGenreById(songId);
	              return true;
	            }
	            if (paramAnonymousMenuItem2.getItemId() == R.id.go_to_folder)
	            {
	            	openFolderById(songId);
	              return true;
	            }
	          }
	          catch (Exception localException)
	          {
	            return true;
	          }
	          return true;
	        }
	      });
	      return;
	    }
	    catch (Exception localException2) {}
	  }
	  
	/**
	 * Returns everything before the last slash; e.g. /music/rock/song.mp3 gives /music/rock, and a
	 * path with no slash or a null path gives the empty string.
	 */
	public String getParentPath(String paramString)
	  {
	    try
	    {
	      String str = paramString.substring(0, paramString.lastIndexOf("/"));
	      return str;
	    }
	    catch (Exception localException) {}
	    return "";
	  }
	  
	public void showSleepTimerDialog2()
	  {
	    try
	    {
	      LinearLayout localLinearLayout = (LinearLayout)LayoutInflater.from(this).inflate(R.layout.layout_sleep_timer_dialog, null);
	      final TextView localTextView = (TextView)localLinearLayout.findViewById(R.id.value_txt);
	      SeekBar localSeekBar = (SeekBar)localLinearLayout.findViewById(R.id.seek_bar);
	      // Each opening starts at 0 with the off label, whatever was chosen before.
	      sleepTimerValue = 0;
	      localTextView.setText(getString(R.string.off));
	      localSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
	      {
	        public void onProgressChanged(SeekBar paramAnonymousSeekBar, int paramAnonymousInt, boolean paramAnonymousBoolean)
	        {
	        	// each seek bar step is five minutes
	        	sleepTimerValue = (5 * paramAnonymousSeekBar.getProgress());
	          if (sleepTimerValue == 0)
	          {
	        	  localTextView.setText(getString(R.string.off));
	            return;
	          }
                localTextView.setText(String.format(Locale.getDefault(), getString(R.string.this_many_minutes), new Object[] { Integer.valueOf(sleepTimerValue) }));
	        }
	          
	        public void onStartTrackingTouch(SeekBar paramAnonymousSeekBar) {}
	        
	        // Repeats the onProgressChanged computation when the drag ends.
	        public void onStopTrackingTouch(SeekBar paramAnonymousSeekBar)
	        {
	        	sleepTimerValue = (5 * paramAnonymousSeekBar.getProgress());
	          if (sleepTimerValue == 0)
	          {
	        	  localTextView.setText(getString(R.string.off));
	            return;
	          }
                localTextView.setText(String.format(Locale.getDefault(), getString(R.string.this_many_minutes), new Object[] { Integer.valueOf(sleepTimerValue) }));
	        }
	      });
	      AlertDialog.Builder localBuilder = new AlertDialog.Builder(this);
	      localBuilder.setView(localLinearLayout);
	      localBuilder.setCancelable(false);
	      localBuilder.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener()
	      {
	        public void onClick(DialogInterface paramAnonymousDialogInterface, int paramAnonymousInt)
	        {
	          // Minutes to milliseconds; e.g. 30 minutes sends 1800000 ms. A value of 0 turns the
	          // timer off.
	          mainService.startSleepTimer(sleepTimerValue * 60000L);
	          try
	          {
	            if (sleepTimerValue != 0)
	            {
	              Context localContext2 = getApplicationContext();
	              mainService.showToast(localContext2, String.format(Locale.getDefault(), getString(R.string.music_will_stop_after_this_many_minutes), new Object[] { Integer.valueOf(sleepTimerValue) }), 0);
	            }
	            else
	            {
	              mainService.showToast(getApplicationContext(), getString(R.string.sleep_timer_is_off), 0);
	            }
	          }
	          catch (Exception localException) {}
	          paramAnonymousDialogInterface.cancel();
	        }
	      });
	      localBuilder.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener()
	      {
	        public void onClick(DialogInterface paramAnonymousDialogInterface, int paramAnonymousInt)
	        {
	          paramAnonymousDialogInterface.cancel();
	        }
	      });
	      localBuilder.show();
	      return;
	    }
	    catch (Exception localException) {}
	  }
	  /**
	   * Uses isPlaying as last seen by the mini player poll, so a state change within the last 200
	   * ms is not yet reflected.
	   */
	  public void playPauseButtonClicked(View paramView)
	  {
	    try
	    {
	      if (isPlaying)
	      {
	    	  mainService.pauseOrStopPlayback();
	        return;
	      }
	      mainService.resumePlayback();
	      return;
	    }
	    catch (Exception localException) {}
	  }
	  /**
	   * Delegates to skipBackOrPrevious on the service.
	   */
	  public void prevButtonClicked(View paramView)
	  {
	    try
	    {
	      mainService.skipBackOrPrevious();
	      return;
	    }
	    catch (Exception localException) {}
	  }
	  /**
	   * Result count of the given tab; any other index returns 0. It reads the found lists without
	   * a check, so callers run it inside try blocks.
	   */
	  public int getListSize(int paramInt)
	  {
	    if (paramInt == 0) {
	      return foundTracks.size();
	    }
	    if (paramInt == 1) {
	      return foundAlbums.size();
	    }
	    if (paramInt == 2) {
	      return foundArtists.size();
	    }
	    return 0;
	  }
	  /**
	   * Stores the artists sort key; the next runSearch passes the service's orders to SearchTask.
	   */
	  public void setArtistsSortOrder(String sortOrder)
	  {
	    try
	    {
	    	mainService.setSortSearchArtists(sortOrder);
	      return;
	    }
	    catch (Exception localException) {}
	  }
	  /**
	   * Opens the playing queue screen.
	   */
	  public void queueButtonClicked(View paramView)
	  {
	    try
	    {
	      startActivity(new Intent(getApplicationContext(), ActivityPlayingQueue.class));
	      return;
	    }
	    catch (Exception localException) {}
	  }
	  public void openAlbumArtistSongs(String albumName, String artistName)
	  {
	    try
	    {
	      // A null match makes getFirstAlbumArtist throw; the catch ends the method and no screen
	      // opens.
	      Album localAlbum = findMatchingItem(albumName, artistName);
	      String albumArtistName = localAlbum.getFirstAlbumArtist();
	      Intent localIntent = new Intent(getApplicationContext(), ActivityAlbumArtistSongs.class);
	      localIntent.putExtra("album_artist_name", albumArtistName);
	      try
	      {
	        localIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
	      }
	      catch (Exception localException) {}
	      startActivity(localIntent);
	    }
	    catch (Exception localException) {}
	  }
	  
	  /**
	   * Stores the albums sort key, such as year or year_inverse.
	   */
	  public void setAlbumsSortOrder(String sortOrder)
	  {
	    try
	    {
	      mainService.setSortSearchAlbums(sortOrder);
	      return;
	    }
	    catch (Exception localException) {}
	  }
	  /**
	   * Asks the service to reload its library and shows the loading dialog, which stays up until
	   * onRepeatChanged dismisses it.
	   */
	  public void refreshButtonClicked(View paramView)
	  {
	    try
	    {
	      mainService.reloadLibrary();
	      showLoadingDialog();
	      return;
	    }
	    catch (Exception localException) {}
	  }
	  /**
	   * Opens the album artist screen for the album artist tag of one song.
	   */
	  public void openAlbumArtistSongsById(long songId)
	  {
	    try
	    {
	      String albumArtistName = mainService.findSongById(songId).getAlbumArtist();
	      Intent localIntent = new Intent(getApplicationContext(), ActivityAlbumArtistSongs.class);
	      localIntent.putExtra("album_artist_name", albumArtistName);
	      try
	      {
	        localIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
	      }
	      catch (Exception localException) {}
	      startActivity(localIntent);
	    }
	    catch (Exception localException) {}
	  }
	  
	  /**
	   * Stores the songs sort key, such as name or name_inverse.
	   */
	  public void setSongsSortOrder(String sortOrder)
	  {
	    try
	    {
	      mainService.setSortSearchSongs(sortOrder);
	      return;
	    }
	    catch (Exception localException) {}
	  }
	  /**
	   * The settings openers below each start one settings screen; the long-press settings menu
	   * calls them.
	   */
	  public void settingsAlbumArtsButtonClicked(View paramView)
	  {
	    try
	    {
	      startActivity(new Intent(getApplicationContext(), ActivitySettingsAlbumArts.class));
	      return;
	    }
	    catch (Exception localException) {}
	  }
	  public void settingsArtistImagesButtonClicked(View paramView)
	  {
	    try
	    {
	      startActivity(new Intent(getApplicationContext(), ActivitySettingsArtistImages.class));
	      return;
	    }
	    catch (Exception localException) {}
	  }
	  public void settingsAudioAndPlaybackButtonClicked(View paramView)
	  {
	    try
	    {
	      startActivity(new Intent(getApplicationContext(), ActivitySettingsAudioAndPlayback.class));
	      return;
	    }
	    catch (Exception localException) {}
	  }
	  public void settingsBluetoothAndHeadphonesButtonClicked(View paramView)
	  {
	    try
	    {
	      startActivity(new Intent(getApplicationContext(), ActivitySettingsBluetoothAndHeadphones.class));
	      return;
	    }
	    catch (Exception localException) {}
	  }
	  /**
	   * Opens the main settings screen, bringing an open instance to the front.
	   */
	  public void settingsButtonClicked(View paramView)
	  {
	    try
	    {
	      Intent localIntent = new Intent(getApplicationContext(), ActivitySettings.class);
	      try
	      {
	        localIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
	      }
	      catch (Exception localException) {}
	      startActivity(localIntent);
	    }
	    catch (Exception localException) {}
	  }
	  public void settingsGeneralUIButtonClicked(View paramView)
	  {
	    try
	    {
	      startActivity(new Intent(getApplicationContext(), ActivitySettingsInterfaceGeneral.class));
	      return;
	    }
	    catch (Exception localException) {}
	  }
	  public void settingsLibraryAndDatabaseButtonClicked(View paramView)
	  {
	    try
	    {
	      startActivity(new Intent(getApplicationContext(), ActivitySettingsLibraryAndDatabase.class));
	      return;
	    }
	    catch (Exception localException) {}
	  }
	  public void settingsLyricsButtonClicked(View paramView)
	  {
	    try
	    {
	      startActivity(new Intent(getApplicationContext(), ActivitySettingsLyrics.class));
	      return;
	    }
	    catch (Exception localException) {}
	  }
	  public void settingsMiscellaneousButtonClicked(View paramView)
	  {
	    try
	    {
	      startActivity(new Intent(getApplicationContext(), ActivitySettingsMiscellaneous.class));
	      return;
	    }
	    catch (Exception localException) {}
	  }
	  public void settingsPlaybackTabButtonClicked(View paramView)
	  {
	    try
	    {
	      startActivity(new Intent(getApplicationContext(), ActivitySettingsInterfacePlaybackTab.class));
	      return;
	    }
	    catch (Exception localException) {}
	  }
	  public void settingsTabsAndListsButtonClicked(View paramView)
	  {
	    try
	    {
	      startActivity(new Intent(getApplicationContext(), ActivitySettingsInterfaceTabsAndLists.class));
	      return;
	    }
	    catch (Exception localException) {}
	  }
	  public void settingsTagsButtonClicked(View paramView)
	  {
	    try
	    {
	      startActivity(new Intent(getApplicationContext(), ActivitySettingsTags.class));
	      return;
	    }
	    catch (Exception localException) {}
	  }

	public void settingsThemesButtonClicked(View view) {
		try {
			startActivity(new Intent(getApplicationContext(), ActivitySettingsInterfaceThemes.class));
		} catch (Exception e) {
		}
	}

	/**
	 * A nonzero remaining time opens the countdown dialog; otherwise the dialog for setting a new
	 * timer opens.
	 */
	public void sleepTimerButtonClicked(View view) {
		try {
			if (mainService.getSleepTimerRemaining() != 0L) {
				showSleepTimerDialog();
			} else {
				showSleepTimerDialog2();
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Plays the tapped row. The same song resumes only when inactive; a different song starts
	 * playing.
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

			// With the play-search-results setting on, the queue is the search result ids;
			// otherwise every song in the service's sorted order.
			if (mainService.isPlaySearchResults()) {
				mainService.setPlaylistSource(searchIds, searchQuery, getString(R.string.search_results), false, false);
			} else {
				mainService.setPlaylistSource(mainService.toIdArray(mainService.getSortedSongs()), "", getString(R.string.all_tracks), false, false);
			}

			// Opens the player afterwards only when that setting is on.
			if (mainService.isOpenPlayerScreenOnSongClick()) {
				openPlayer();
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Opens the album of the tapped song; the artist is the first entry of its unsplit artist
	 * list.
	 */
	public void songsListImageClicked(View view) {
		try {
			long songId = ((SongViewHolder) view.getTag()).songId;
			String AlbumName = mainService.findSongById(songId).getAlbum();
			String ArtistName = (String) mainService.findSongById(songId).getArtistList(false).get(0);
			long AlbumId = mainService.findSongById(songId).getAlbumId();
			Intent i = new Intent(getApplicationContext(), ActivityAlbumSongs.class);
			i.putExtra("album_name", AlbumName);
			i.putExtra("artist_name", ArtistName);
			i.putExtra("album_id", AlbumId);
			try {
				// bring an already running instance to the front
				i.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			} catch (Exception e) {
			}
			startActivity(i);
		} catch (Exception e) {
		}
	}

	/**
	 * Opens the sort dialog of the current tab, or shows the empty-list toast when it has no
	 * results.
	 */
	public void sortButtonClicked(View view) {
		try {
			if (getListSize(viewPager.getCurrentItem()) != 0) {
				if (viewPager.getCurrentItem() == 0) {
					showSongSortDialog();
				} else if (viewPager.getCurrentItem() == 1) {
					showAlbumSortDialog();
				} else if (viewPager.getCurrentItem() == 2) {
					showArtistSortDialog();
				}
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
	 * Opens the album screen of one song, sending its album name, first artist and album id.
	 */
	public void openAlbumById(long id) {
		try {
			// Unlike the artist openers, this always passes false to getArtistList, so the album
			// artist setting is ignored here.
			String AlbumName = mainService.findSongById(id).getAlbum();
			String ArtistName = (String) mainService.findSongById(id).getArtistList(false).get(0);
			long AlbumId = mainService.findSongById(id).getAlbumId();
			Intent i = new Intent(getApplicationContext(), ActivityAlbumSongs.class);
			i.putExtra("album_name", AlbumName);
			i.putExtra("artist_name", ArtistName);
			i.putExtra("album_id", AlbumId);
			try {
				i.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			} catch (Exception e) {
			}
			startActivity(i);
		} catch (Exception e) {
		}
	}

	/**
	 * Opens the full player screen, bringing an open instance to the front.
	 */
	public void openPlayer() {
		try {
			Intent i = new Intent(getApplicationContext(), ActivityPlayer.class);
			try {
				i.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			} catch (Exception e) {
			}
			startActivity(i);
		} catch (Exception e) {
		}
	}

	/**
	 * Tab labels switch pages with animation; onPageSelected then stores the tab and recolors the
	 * labels.
	 */
	public void tabLayoutClicked(View view) {
		try {
			if (view.getId() == R.id.tab_item_1) {
				viewPager.setCurrentItem(0);
			} else if (view.getId() == R.id.tab_item_2) {
				viewPager.setCurrentItem(1);
			} else if (view.getId() == R.id.tab_item_3) {
				viewPager.setCurrentItem(2);
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Opens the theme settings, as settingsThemesButtonClicked does.
	 */
	public void themesButtonClicked(View view) {
		try {
			startActivity(new Intent(getApplicationContext(), ActivitySettingsInterfaceThemes.class));
		} catch (Exception e) {
		}
	}

	/**
	 * Opens the artist screen for the first artist of the album's first track, following the
	 * split-artists setting.
	 */
	public void openArtistGroup(String albumName, String artistName) {
		try {
			String ArtistName = (String) findMatchingItem(albumName, artistName).getTrack(0).getArtistList(mainService.isSplitArtists()).get(0);
			Intent i = new Intent(getApplicationContext(), ActivityArtistSongs.class);
			i.putExtra("artist_name", ArtistName);
			try {
				i.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			} catch (Exception e) {
			}
			startActivity(i);
		} catch (Exception e) {
		}
	}

	// refreshes the play/pause icon and the progress bar every 100 ms
	public void startProgressTimer() {
		try {
			// Each call creates a new timer and handler; stopRefreshTimer cancels the one held in
			// refreshTimer.
			refreshTimer = new Timer();
			pollHandler = new Handler();
			pollTask = new TimerTask() {
				@Override
				public void run() {
					pollHandler.post(new Runnable() {
						@Override
						public void run() {
							try {
								previewPlayPauseButton.setImageResource(mainService.isPlaying() ? R.drawable.pause_1 : R.drawable.play_1);
								// The false argument sets the progress without animation.
								progressBar.setProgress(mainService.getPlaybackPercent(), false);
							} catch (Exception e) {
							}
						}
					});
				}
			};
			// First tick after 100 ms, then every 100 ms.
			refreshTimer.schedule(pollTask, 100L, 100L);
		} catch (Exception e) {
		}
	}

	/**
	 * Opens the artist screen for the first artist of one song, following the split-artists
	 * setting.
	 */
	public void openArtistById(long id) {
		try {
			String ArtistName = (String) mainService.findSongById(id).getArtistList(mainService.isSplitArtists()).get(0);
			Intent i = new Intent(getApplicationContext(), ActivityArtistSongs.class);
			i.putExtra("artist_name", ArtistName);
			try {
				i.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			} catch (Exception e) {
			}
			startActivity(i);
		} catch (Exception e) {
		}
	}

	/**
	 * Opens the view-type chooser of the current tab, or shows the empty-list toast when it has no
	 * results.
	 */
	public void viewAsButtonClicked(View view) {
		try {
			if (getListSize(viewPager.getCurrentItem()) != 0) {
				if (viewPager.getCurrentItem() == 0) {
					showSongListTypeDialog();
				} else if (viewPager.getCurrentItem() == 1) {
					showAlbumListTypeDialog();
				} else if (viewPager.getCurrentItem() == 2) {
					showArtistListTypeDialog();
				}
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
	 * Opens the composer screen for the first composer of the matching album.
	 */
	public void openComposerGroup(String albumName, String artistName) {
		try {
			String composerName = findMatchingItem(albumName, artistName).getFirstComposer();
			Intent i = new Intent(getApplicationContext(), ActivityComposerSongs.class);
			i.putExtra("composer_name", composerName);
			try {
				i.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			} catch (Exception e) {
			}
			startActivity(i);
		} catch (Exception e) {
		}
	}

	/**
	 * Opens the composer screen for one song's composer.
	 */
	public void openComposerById(long id) {
		try {
			String composerName = mainService.findSongById(id).getComposer();
			Intent i = new Intent(getApplicationContext(), ActivityComposerSongs.class);
			i.putExtra("composer_name", composerName);
			try {
				i.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			} catch (Exception e) {
			}
			startActivity(i);
		} catch (Exception e) {
		}
	}

	/**
	 * Opens the folder of the album's first track, using getParentPath.
	 */
	public void openFolderGroup(String albumName, String artistName) {
		try {
			String folderPath = getParentPath(findMatchingItem(albumName, artistName).getTrack(0).getFilePath());
			Intent i = new Intent(getApplicationContext(), ActivityFolderSongs.class);
			i.putExtra("folder_path", folderPath);
			try {
				i.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			} catch (Exception e) {
			}
			startActivity(i);
		} catch (Exception e) {
		}
	}

	/**
	 * Opens the folder of one song; a path with no slash sends the empty string.
	 */
	public void openFolderById(long id) {
		try {
			String folderPath = getParentPath(mainService.findSongById(id).getFilePath());
			Intent i = new Intent(getApplicationContext(), ActivityFolderSongs.class);
			i.putExtra("folder_path", folderPath);
			try {
				i.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			} catch (Exception e) {
			}
			startActivity(i);
		} catch (Exception e) {
		}
	}

	/**
	 * Pager adapter whose pages are the activity's own long-lived list and grid views; runSearch
	 * makes a new instance for every result, and createPage chooses each tab's view when the pager
	 * asks for it.
	 */
	public class SearchPagerAdapter extends PagerAdapter {

		int pageCount;
		String[] pageTitles;

		/**
		 * runSearch passes 3 pages with the tracks, albums and artists titles.
		 */
		public SearchPagerAdapter(int pageCount, String[] pageTitles) {
			this.pageCount = pageCount;
			this.pageTitles = pageTitles;
		}

		/**
		 * Removes the page view so it can be added to the pager again later.
		 */
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			((ViewPager) container).removeView((View) object);
		}

		@Override
		public int getCount() {
			return pageCount;
		}

		/**
		 * Adds the chosen view at index 0 of the container and returns the view itself as the page
		 * key.
		 */
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			View page = createPage(position);
			((ViewPager) container).addView(page, 0);
			return page;
		}

		/**
		 * Works because the page key is the view itself.
		 */
		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == ((View) object);
		}

		// picks the grid or the list for each tab, depending on the chosen view mode
		public View createPage(int position) {
			if (position == 0) {
				// The grid is used only when results exist; with none, the list shows the message
				// adapter.
				if ((mainService.getSearchSongsListType() == 4) && (foundTracks.size() > 0)) {
					return songsGridView;
				} else {
					return songsListView;
				}
			} else if (position == 1) {
				// Type 5 picks the large grid and type 4 the small grid, matching
				// openMultiSelectAlbums.
				if ((mainService.getSearchAlbumsListType() == 5) && (foundAlbums.size() > 0)) {
					return albumsGridView;
				} else if ((mainService.getSearchAlbumsListType() == 4) && (foundAlbums.size() > 0)) {
					return albumGrid;
				} else {
					return albumsListView;
				}
			} else if (position == 2) {
				if ((mainService.getSearchArtistsListType() == 4) && (foundArtists.size() > 0)) {
					return artistGridView;
				} else {
					return artistsListView;
				}
			} else {
				// Positions past 2 return null; getCount is 3, so the pager does not ask for them.
				return null;
			}
		}
	}
}
