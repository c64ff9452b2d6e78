package renvania.musicplayer;

import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.ContentUris;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SearchView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.viewpager.widget.ViewPager;

import app.model.Playlist2;
import app.model.PlaylistListener;
import power.amp.musicplayer.pi.audioplayer.R;
import app.ui.AlbumListAdapter;
import app.ui.ArtistListAdapter;
import app.ui.BaseActivity;
import app.ui.EmptyListAdapter;
import app.ui.SongListAdapter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

// Search screen listing the songs, albums and artists that match a query.
public class ActivitySearch extends BaseActivity implements PlaylistListener {
    PreferencesService preferences;
    LinearLayout albumsTab;
    Intent launchIntent;
    LinearLayout artistsTab;
    Intent prefsIntent;
    SearchView searchView;
    ArrayList songResults;
    ArrayList albumResults;
    long[] songIdArray;
    ArrayList artistResults;
    String selectedAlbum;
    String selectedArtist;
    int songsTop;
    int albumsTop;
    int artistsTop;
    SharedPreferences sharedPreferences;
    int currentTab;
    ImageView playerAlbumArt;
    ImageView playerPlayPause;
    ImageView playerBackground;
    TextView playerTitle;
    boolean dialogShown;
    TextView playerArtist;
    boolean listsLoaded;
    ArrayList<Long> pendingDeleteIds;
    AlertDialog songMenuDialog;
    float touchStartX;
    AlertDialog albumMenuDialog;
    float touchStartY;
    AlertDialog artistMenuDialog;
    float touchEndX;
    AlertDialog sortDialog;
    float touchEndY;
    Timer progressTimer;
    AlertDialog deleteDialog;
    Handler progressHandler;
    AlertDialog renameDialog;
    TimerTask progressTask;
    Timer refreshTimer;
    AlertDialog infoDialog;
    Handler refreshHandler;
    TimerTask refreshTask;
    Timer previewTimer;
    Handler previewHandler;
    ArrayList songsList;
    TimerTask previewTask;
    ArrayList albumsList;
    ImageView menuCurrentImage;
    ArrayList artistsList;
    SeekBar progressBar;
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
    MainService mainService;
    LinearLayout songsTab;
    boolean exitPending = false;
    boolean isPrefsBound = false;
    boolean isActivityVisible = false;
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
    float swipeStartX = 0.0F;
    float swipeStartY = 0.0F;
    float swipeEndX = 0.0F;
    float swipeEndY = 0.0F;
    final int maxProgress = 100;

    int[] backgroundIds = {
            R.drawable.z_bk_1,
            R.drawable.z_bk_2,
            R.drawable.z_bk_3
    };

    /**
     * Once the main service is bound, the activity registers as its listener before the library
     * loads, so later list changes reach this screen.
     */
    ServiceConnection mainConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName component_name, IBinder i) {
            try {
                MainService.LocalBinder b = (MainService.LocalBinder) i;
                mainService = b.getService();
                // exitPending is true while the main service is bound and false after it
                // disconnects.
                exitPending = true;
                mainService.addListener(ActivitySearch.this);
            } catch (Exception ignored) {}
            updatePlayerBarVisibility();
            // When looping is enabled, a loading dialog is shown instead of loading the library
            // directly.
            if (mainService.isLoopingEnabled()) {
                showLoadingDialog();
            } else {
                loadLibrary();
            }
            // The scroll position is restored only after the lists have been loaded or the dialog
            // shown.
            restoreScrollPosition();
        }
        @Override
        public void onServiceDisconnected(ComponentName component_name) {
            exitPending = false;
        }
    };

    /**
     * The main service is started and bound only after the preferences service connects. This
     * keeps preferences available before the main service callbacks run.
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
                // Android requires a service started this way to call startForeground soon after,
                // or the system stops it.
                startForegroundService(launchIntent);
                bindService(launchIntent, mainConnection, BIND_AUTO_CREATE);
            } catch (Exception ignored) {}
        }
        @Override
        public void onServiceDisconnected(ComponentName component_name) {
            isPrefsBound = false;
        }
    };


    // ---- Delete helpers ----

    // Asks the system to delete the given songs; ids that are not positive cannot be deleted.
    private void deleteSongs(final ArrayList<Long> songIds) {
        // Every requested id is kept here, including the non-positive ones that are left out of
        // the request below.
        pendingDeleteIds = new ArrayList<>();
        pendingDeleteIds.addAll(songIds);

        ArrayList<Uri> fileUris = new ArrayList<>();
        for (int i = 0; i < songIds.size(); i++) {
            if (songIds.get(i) > 0L) {
                final long mediastore_song_id = songIds.get(i);
                Uri fileUri = ContentUris.withAppendedId(
                        MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                        mediastore_song_id);
                fileUris.add(fileUri);
            }
        }

        // The toast reports how many ids were skipped. For example, 5 ids with 2 non-positive
        // produce a request for 3 files and a toast count of 2.
        if (fileUris.size() < songIds.size()) {
            mainService.showToastMessage(String.format(Locale.getDefault(),
                    getString(R.string.no_write_permission_for_this_many_files),
                    songIds.size() - fileUris.size()));
        }

        if (fileUris.size() > 0) {
            // The subList covers the whole list and is a view of it, not a copy.
            final List<Uri> urilist = fileUris.subList(0, fileUris.size());
            // MediaStore.createDeleteRequest exists only from Android 11 (API 30). The system
            // shows its own confirmation, and the outcome comes back as a result with request code
            // 1236.
            PendingIntent pi = MediaStore.createDeleteRequest(getContentResolver(), urilist);
            try {
                // If the sender cannot be started, the failure is swallowed: no prompt appears and
                // pendingDeleteIds stays set.
                startIntentSenderForResult(pi.getIntentSender(),
                        1236,
                        null, 0, 0, 0);
            } catch (Exception ignored) {}
        }
    }

    /**
     * Deletes one song through the same system request and result code, 1236, as deleteSongs. Only
     * negative ids are refused here, so an id of 0 still reaches the request.
     */
    private void deleteSong(final long mediastore_song_id) {
        pendingDeleteIds = new ArrayList<>();
        pendingDeleteIds.add(mediastore_song_id);

        if (mediastore_song_id < 0L) {
            mainService.showToastMessage(getString(R.string.no_write_permission_for_this_file));
        } else {
            Uri fileUri = ContentUris.withAppendedId(
                    MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                    mediastore_song_id);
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

    public void openGenre(String sort_key, String search_term) {
        try {
            int genre_id = -1;
            // The genre name comes from the first track title of the matching item. The id extra
            // is always -1, so the genre screen gets only a name here.
            String genre_name = findMatchingItem(sort_key, search_term).getFirstTrackTitle();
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
     * The argument is looked up as a song id, and genre_id is then overwritten with that song's
     * genre id. The extra therefore carries the genre, not the value passed in.
     */
    public void openGenreById(long genre_id) {
        try {
            String genre_name = mainService.findSongById(genre_id).getGenreName();
            genre_id = mainService.findSongById(genre_id).getGenreId();
            Intent i = new Intent(getApplicationContext(), ActivityGenreSongs.class);
            i.putExtra("genre_id", (long) genre_id);
            i.putExtra("genre_name", genre_name);
            try {
                i.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            } catch (Exception ignored) {}
            startActivity(i);
        } catch (Exception ignored) {}
    }

    public void openYear(String sort_key, String search_term) {
        try {
            // The year sent is the matching item's max track number.
            int year = findMatchingItem(sort_key, search_term).getMaxTrackNumber();
            Intent i = new Intent(getApplicationContext(), ActivityYearSongs.class);
            i.putExtra("year", year);
            try {
                i.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            } catch (Exception ignored) {}
            startActivity(i);
        } catch (Exception ignored) {}
    }

    /**
     * The argument is a song id. The extra sent is that song's year, not the argument itself.
     */
    public void openYearById(long year) {
        try {
            int o = mainService.findSongById(year).getYear();
            Intent i = new Intent(getApplicationContext(), ActivityYearSongs.class);
            i.putExtra("year", o);
            try {
                i.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            } catch (Exception ignored) {}
            startActivity(i);
        } catch (Exception ignored) {}
    }

    // ---- Miscellaneous ----

    public void handleAction(String tag) {
        // Only the "refresh_artists_and_composers" tag reloads the library; other tags are
        // ignored. A null tag throws, and the catch absorbs it.
        try {
            if (tag.equals("refresh_artists_and_composers")) loadLibrary();
        } catch (Exception ignored) {}
    }

    public boolean isCurrentId(long id) {
        // currentId starts at -2, so no valid id matches until it is set.
        return id == currentId;
    }

    public void onDataRefreshed() {
    }

    public void onScrollIdle() {
    }

    public void onTabChanged() {
    }

    public void triggerBottomClick() {
        try {
            // A null view is passed, so bottomClicked must not rely on its argument here.
            bottomClicked(null);
        } catch (Exception ignored) {}
    }

    // ---- List type dialogs ----

    public void showAlbumListTypeDialog() {
        try {
            LinearLayout dialogLayout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.chooser_albums_list_type, null);
            final RadioGroup chooser = dialogLayout.findViewById(R.id.chooser);
            // Mode N checks child 2*(N-1). For example, mode 3 checks child 4. A value outside 1
            // to 5 leaves nothing checked.
            int para = mainService.getMaxItems();
            if (para == 1) {
                RadioButton button = (RadioButton) chooser.getChildAt(0);
                button.setChecked(true);
            } else if (para == 2) {
                RadioButton button = (RadioButton) chooser.getChildAt(2);
                button.setChecked(true);
            } else if (para == 3) {
                RadioButton button = (RadioButton) chooser.getChildAt(4);
                button.setChecked(true);
            } else if (para == 4) {
                RadioButton button = (RadioButton) chooser.getChildAt(6);
                button.setChecked(true);
            } else if (para == 5) {
                RadioButton button = (RadioButton) chooser.getChildAt(8);
                button.setChecked(true);
            }

            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
            dialogBuilder.n(dialogLayout);
            dialogBuilder.d(false);
            dialogBuilder.k(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    // With no button checked, the mode stays unchanged, but the library is still
                    // reloaded.
                    int selectedOption = chooser.getCheckedRadioButtonId();
                    if (selectedOption == R.id.list_type_1) {
                        setSeekMode(1);
                    } else if (selectedOption == R.id.list_type_2) {
                        setSeekMode(2);
                    } else if (selectedOption == R.id.list_type_3) {
                        setSeekMode(3);
                    } else if (selectedOption == R.id.list_type_4) {
                        setSeekMode(4);
                    } else if (selectedOption == R.id.list_type_5) {
                        setSeekMode(5);
                    }
                    // Each OK applies the chosen mode first and then reloads, so the lists are
                    // rebuilt with the new layout.
                    dialog.cancel();
                    loadLibrary();
                }
            });
            dialogBuilder.o();
        } catch (Exception exception) {}
    }

    public void showArtistListTypeDialog() {
        try {
            LinearLayout dialogLayout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.chooser_list_type, null);
            final RadioGroup chooser = dialogLayout.findViewById(R.id.chooser);
            // Same index rule as the album chooser, but for modes 1 to 4. Mode 4 checks child 6.
            int para = mainService.getSkipCount();
            if (para == 1) {
                RadioButton button = (RadioButton) chooser.getChildAt(0);
                button.setChecked(true);
            } else if (para == 2) {
                RadioButton button = (RadioButton) chooser.getChildAt(2);
                button.setChecked(true);
            } else if (para == 3) {
                RadioButton button = (RadioButton) chooser.getChildAt(4);
                button.setChecked(true);
            } else if (para == 4) {
                RadioButton button = (RadioButton) chooser.getChildAt(6);
                button.setChecked(true);
            }

            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
            dialogBuilder.n(dialogLayout);
            dialogBuilder.d(false);
            dialogBuilder.k(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    int selectedOption = chooser.getCheckedRadioButtonId();
                    if (selectedOption == R.id.list_type_1) {
                        setRepeatOption(1);
                    } else if (selectedOption == R.id.list_type_2) {
                        setRepeatOption(2);
                    } else if (selectedOption == R.id.list_type_3) {
                        setRepeatOption(3);
                    } else if (selectedOption == R.id.list_type_4) {
                        setRepeatOption(4);
                    }
                    dialog.cancel();
                    loadLibrary();
                }
            });
            dialogBuilder.o();
        } catch (Exception exception) {}
    }

    public void showSongListTypeDialog() {
        try {
            LinearLayout dialogLayout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.chooser_songs_list_type, null);
            final RadioGroup chooser = dialogLayout.findViewById(R.id.chooser);
            // Mode 4 here is the one that opens the grid view in openMultiSelectSongs.
            int para = mainService.getCardWidth();
            if (para == 1) {
                RadioButton button = (RadioButton) chooser.getChildAt(0);
                button.setChecked(true);
            } else if (para == 2) {
                RadioButton button = (RadioButton) chooser.getChildAt(2);
                button.setChecked(true);
            } else if (para == 3) {
                RadioButton button = (RadioButton) chooser.getChildAt(4);
                button.setChecked(true);
            } else if (para == 4) {
                RadioButton button = (RadioButton) chooser.getChildAt(6);
                button.setChecked(true);
            }

            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
            dialogBuilder.n(dialogLayout);
            dialogBuilder.d(false);
            dialogBuilder.k(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    int selectedOption = chooser.getCheckedRadioButtonId();
                    if (selectedOption == R.id.list_type_1) {
                        setShuffleOption(1);
                    } else if (selectedOption == R.id.list_type_2) {
                        setShuffleOption(2);
                    } else if (selectedOption == R.id.list_type_3) {
                        setShuffleOption(3);
                    } else if (selectedOption == R.id.list_type_4) {
                        setShuffleOption(4);
                    }
                    dialog.cancel();
                    loadLibrary();
                }
            });
            dialogBuilder.o();
        } catch (Exception exception) {}
    }

    // ---- Multi-select navigation ----

    public void openMultiSelectSongs(long id) {
        try {
            int fp, top;
            Parcelable listState;
            // Which view is read depends on the song layout mode: mode 4 uses the grid, any other
            // mode uses the list.
            if (mainService.getCardWidth() == 4) {
                fp = songsGridView.getFirstVisiblePosition();
                // With no visible rows, getChildAt(0) returns null. The outer catch then swallows
                // the exception, and no screen opens.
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
                // tmp1 holds the first visible position, tmp2 that row's top offset, and tmp5 the
                // saved view state. Together they let the next screen open at the same scroll
                // point.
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

    public void openMultiSelectAlbums(String sort_key, String search_term) {
        try {
            int fp, top;
            Parcelable listState;
            // Album mode 5 reads albumsGridView, mode 4 reads albumGrid, and every other mode
            // reads the list. The view chosen must match the layout the lists were built with.
            if (mainService.getMaxItems() == 5) {
                fp = albumsGridView.getFirstVisiblePosition();
                View v = albumsGridView.getChildAt(0);
                top = v.getTop();
                listState = albumsGridView.onSaveInstanceState();
            } else if (mainService.getMaxItems() == 4) {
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
                i.putExtra("tmp3", sort_key);
                i.putExtra("tmp4", search_term);
                i.putExtra("intent_extra", "search_albums");
                i.putExtra("search_query", searchQuery);
            } catch (Exception ignored) {}
            try {
                i.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            } catch (Exception ignored) {}
            startActivity(i);
        } catch (Exception ignored) {}
    }

    public void openMultiSelectArtists(String search_term) {
        try {
            int fp, top;
            Parcelable listState;
            // Artist mode 4 reads the grid view, and any other mode reads the list.
            if (mainService.getSkipCount() == 4) {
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
                i.putExtra("tmp3", search_term);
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
        try {
            LayoutInflater inflater = LayoutInflater.from(this);
            LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.layout_dialog_menu_playlists_list, null);
            View genre_layout = layout.findViewById(R.id.new_playlist);
            LinearLayout genre_items = layout.findViewById(R.id.items_container);
            genre_layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showCreatePlaylistDialog(selection);
                    artistMenuDialog.cancel();
                }
            });
            // The playlist list is fetched again for the count and for each item. Each row needs a
            // Playlist2 at that index.
            for (int i = 0; i < mainService.sortSongEntries().size(); i++) {
                TextView item = (TextView) inflater.inflate(R.layout.layout_playlist_item_text, layout, false);
                LinearLayout divider = (LinearLayout) inflater.inflate(R.layout.layout_playlist_item_divider, layout, false);
                item.setText(((Playlist2) mainService.sortSongEntries().get(i)).getName());
                // The tag carries the playlist name, so the click handler reads it from the view
                // rather than from the loop index.
                item.setTag(((Playlist2) mainService.sortSongEntries().get(i)).getName());
                item.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v1) {
                        saveSearchList(selection, (String) v1.getTag());
                        artistMenuDialog.cancel();
                    }
                });
                genre_items.addView(item);
                genre_items.addView(divider);
            }
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.n(layout);
            // Both playlist menus store their dialog in artistMenuDialog. The item handlers cancel
            // whichever dialog that field holds when they are clicked.
            artistMenuDialog = builder.o();
        } catch (Exception ignored) {}
    }

    public void showPlaylistMenuForSong(final long songId, View v) {
        try {
            LayoutInflater inflater = LayoutInflater.from(this);
            LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.layout_dialog_menu_playlists_list, null);
            View genre_layout = layout.findViewById(R.id.new_playlist);
            LinearLayout genre_items = layout.findViewById(R.id.items_container);
            genre_layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    createPlaylistForTrack(songId);
                    artistMenuDialog.cancel();
                }
            });
            for (int i = 0; i < mainService.sortSongEntries().size(); i++) {
                TextView item = (TextView) inflater.inflate(R.layout.layout_playlist_item_text, layout, false);
                LinearLayout divider = (LinearLayout) inflater.inflate(R.layout.layout_playlist_item_divider, layout, false);
                item.setText(((Playlist2) mainService.sortSongEntries().get(i)).getName());
                item.setTag(((Playlist2) mainService.sortSongEntries().get(i)).getName());
                item.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v1) {
                        // The chosen playlist is identified only by its name.
                        putLongPreference(songId, (String) v1.getTag());
                        artistMenuDialog.cancel();
                    }
                });
                genre_items.addView(item);
                genre_items.addView(divider);
            }
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.n(layout);
            artistMenuDialog = builder.o();
        } catch (Exception ignored) {}
    }

}
