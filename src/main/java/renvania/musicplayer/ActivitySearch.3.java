package renvania.musicplayer;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.viewpager.widget.ViewPager;

import app.ui.AlbumListAdapter;
import app.ui.ArtistListAdapter;
import app.ui.BaseActivity;
import app.ui.EmptyListAdapter;
import app.ui.MediaUtils;
import app.ui.SongListAdapter;

import app.model.Album;
import model.Artist;
import app.model.PlaylistListener;
import app.model.Song;
import app.model.SongViewHolder;

import app.task.ListCopyTask;
import app.task.SearchTask;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Timer;
import java.util.TimerTask;

public class ActivitySearch extends BaseActivity implements PlaylistListener {

    PreferencesService preferences;
    ArrayList foundTracks;
    ArrayList foundAlbums;
    long[] searchIds;
    ArrayList foundArtists;
    AlertDialog loadingDialog;
    AlertDialog optionsDialog;
    float touchStartX;
    AlertDialog sortDialog;
    float touchStartY;
    AlertDialog renameDialog;
    Timer updateTimer;
    AlertDialog playlistDialog;
    Handler updateHandler;
    AlertDialog infoDialog;
    TimerTask updateTask;
    Timer searchTimer;
    AlertDialog deleteDialog;
    Handler searchHandler;
    TimerTask searchTimerTask;
    ArrayList allTracks;
    ArrayList allAlbums;
    ImageView coverImage;
    ArrayList allArtists;
    SeekBar progressBar;
    ListView tracksList;
    Timer refreshTimer;
    ListView albumsList;
    ListView artistsList;
    GridView tracksGrid;
    GridView albumsGrid;
    GridView albumsCardGrid;
    GridView artistsGrid;
    SongListAdapter trackAdapter;
    AlbumListAdapter albumAdapter;
    ArtistListAdapter artistAdapter;
    EmptyListAdapter messageAdapter;
    ViewPager viewPager;
    SearchPagerAdapter pagerAdapter;
    MainService mainService;
    boolean exitPending = false;
    int previousPosition = 0;
    int scrollPosition = 0;
    boolean hasPendingSearch = false;
    /**
     * Starts empty, so the first search shows the prompt to type something. Result sets whose
     * query differs from this value are discarded.
     */
    String searchQuery = "";
    /**
     * These scroll states are filled just before the adapters are swapped and restored just after.
     */
    Parcelable tracksListState = null;
    Parcelable tracksGridState = null;
    Parcelable albumsGridState = null;
    Parcelable albumsListState = null;
    Parcelable albumsCardGridState = null;
    Parcelable artistsListState = null;
    Parcelable artistsGridState = null;
    int currentTab = 0;
    int dialogSelection = 0;
    TextView emptyView = null;
    float lastTouchX = 0.0F;
    float lastTouchY = 0.0F;
    final int maxProgress;

    /**
     * Plays the track, or resumes it if it is already the current track and paused, so it does not
     * restart from zero. The queue is then set to the search results when the current queue came
     * from search, otherwise to all tracks. Any exception is swallowed, and playback may then have
     * started without the queue being set.
     */
    public void playSongInQueue(long trackId) {

        try {
            if (mainService.getCurrentTrackId() == trackId) {
                if (mainService.isTrackPlaying() == false) mainService.resumePlayback();
            } else {
                mainService.playTrack(trackId);
            }
            if (mainService.isQueueFromSearch() == true) {
                mainService.setQueue(searchIds, searchQuery, getString(power.amp.musicplayer.pi.audioplayer.R.string.search_results), false, false);
            } else {
                mainService.setQueue(mainService.toIdArray(mainService.getAllTracks()), "", getString(power.amp.musicplayer.pi.audioplayer.R.string.all_tracks), false, false);
            }
        } catch (Exception e) {
        }
    }

    public void dismissLoadingDialog() {

        try {
            if (loadingDialog != null)
                loadingDialog.cancel();
        } catch (Exception e) {}
    }

    public void deleteSongById(long deletedTrackId) {

        try {
            mainService.deleteTrack(deletedTrackId);
        } catch (Exception e) {
        }
    }

    public void stopRefreshTimer() {

        try {
            refreshTimer.cancel();
        } catch (Exception e) {}
    }

    public void showSongPreviewDialog(final long previewTrackId) {

        try {
            // An unknown id returns before any dialog is built.
            Song previewSong = mainService.getTrackById(previewTrackId);
            if (previewSong == null) return;
            AlertDialog.Builder previewDialog = new AlertDialog.Builder(ActivitySearch.this);
            LinearLayout dialogLayout = (LinearLayout) LayoutInflater.from(ActivitySearch.this)
                    .inflate(power.amp.musicplayer.pi.audioplayer.R.layout.layout_dialog_song_preview, null);
            TextView titleLabel = (TextView) dialogLayout.findViewById(power.amp.musicplayer.pi.audioplayer.R.id.song_title);
            coverImage = (ImageView) dialogLayout.findViewById(power.amp.musicplayer.pi.audioplayer.R.id.play_pause);
            progressBar = (SeekBar) dialogLayout.findViewById(power.amp.musicplayer.pi.audioplayer.R.id.seek_bar);
            titleLabel.setText(previewSong.getTitle());
            progressBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    // Only user drags seek. Progress set from code reports fromUser as false, so
                    // the refresh timer moving the bar cannot feed back into a seek.
                    if (!fromUser) return;
                    mainService.seekToPercent(progress);
                }
                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {}
                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {}
            });
            coverImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mainService.isPlaying()) {
                        mainService.togglePlayPause();
                    } else {
                        mainService.togglePlayPause();
                    }
                }
            });
            previewDialog.n(dialogLayout);
            previewDialog.d(false);
            previewDialog.h(getString(power.amp.musicplayer.pi.audioplayer.R.string.cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Cancelling releases the preload player and stops the progress timer, so
                    // neither outlives the dialog.
                    mainService.releasePreloadPlayer();
                    stopRefreshTimer();
                    dialog.cancel();
                }
            });
            previewDialog.o();
            // The track is preloaded and the timer started only after the dialog is shown. If
            // building the dialog throws, nothing is preloaded.
            mainService.preloadTrack(previewTrackId);
            startProgressTimer();
        } catch (Exception e) {}
    }

    public void albumClicked(View view) {

        try {
            // The clicked view's tag must be a SongViewHolder. Otherwise the cast throws, the
            // exception is swallowed, and nothing opens.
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

        try {
            String albumName = ((SongViewHolder) view.getTag()).albumName;
            String artistName = ((SongViewHolder) view.getTag()).artistName;

            // Playback starts with the first track of the album, and the queue is set afterwards.
            // An album with no tracks throws on get(0), so nothing plays, the queue is left
            // unchanged and no toast appears.
            mainService.playTrack(((Song) mainService.getAlbumTracks(albumName, artistName).get(0)).getId());
            mainService.setQueue(mainService.toIdArray(mainService.getAlbumTracks(albumName, artistName)), albumName, getString(power.amp.musicplayer.pi.audioplayer.R.string.album), false, false);
            mainService.showToast(getApplicationContext(), getString(power.amp.musicplayer.pi.audioplayer.R.string.playing_this_album), 0);
        } catch (Exception e) {
        }
    }

    public void artistClicked(View view) {

        try {
            String artistName = ((SongViewHolder) view.getTag()).artistName;
            Intent intent = new Intent(getApplicationContext(), ActivityArtistSongs.class);
            intent.putExtra("artist_name", artistName);
            try {
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            } catch (Exception e) {}
            startActivity(intent);
        } catch (Exception e) {}
    }

    public void artistsListImageClicked(View view) {

        try {
            String artistName = ((SongViewHolder) view.getTag()).artistName;

            // Same order as the album case: play the first track, then queue the artist's tracks.
            // An artist with no tracks does nothing.
            mainService.playTrack(((Song) mainService.getArtistTracks(artistName).get(0)).getId());
            mainService.setQueue(mainService.toIdArray(mainService.getArtistTracks(artistName)), artistName, getString(power.amp.musicplayer.pi.audioplayer.R.string.artist), false, false);
            mainService.showToast(getApplicationContext(), getString(power.amp.musicplayer.pi.audioplayer.R.string.playing_this_artist), 0);
        } catch (Exception e) {
        }
    }

    public void changeAlbumCover(String albumName, String artistName) {

        // The editor is opened only when the album has at least one track. The id list is handed
        // to the service before the activity starts. An empty album shows the empty-list toast
        // instead.
        try {
            ArrayList selectedTracks = new ArrayList<>();
            selectedTracks.addAll(mainService.toIdList(mainService.getAlbumTracks(albumName, artistName)));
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

    public void runSearch(String text) {

        Handler resultHandler = new Handler();
        new SearchTask(getApplicationContext(), allTracks, allAlbums, allArtists, searchQuery,
                mainService.isSearchInTitles(), mainService.isSearchInAlbums(), mainService.isSearchInArtists(),
                mainService.isSearchInGenres(), mainService.isSearchInPaths()) {
            @Override
            public void run() {
                search();
                // The Handler is created on the thread that calls runSearch, so this block runs on
                // that thread's looper, while search() runs on the SearchTask's own thread started
                // below. View updates here therefore rely on runSearch being called from the UI
                // thread.
                resultHandler.post(new ListCopyTask(songResults, albumResults, artistResults, songIds, query) {
                    @Override
                    public void run() {
                        ActivitySearch activity = ActivitySearch.this;
                        // Results of a search that is no longer the current one are dropped
                        if (!query.equals(activity.searchQuery)) {
                            return;
                        }
                        // Results are copied into fresh lists, so the adapters never hold the
                        // lists owned by the search task.
                        activity.foundTracks = new ArrayList<>();
                        activity.foundTracks.addAll(songs);
                        activity.foundAlbums = new ArrayList<>();
                        activity.foundAlbums.addAll(albums);
                        activity.foundArtists = new ArrayList<>();
                        activity.foundArtists.addAll(artists);
                        // When ids is null, searchIds keeps the array from the previous search,
                        // and playSongInQueue may queue those older ids.
                        if (ids != null) {
                            activity.searchIds = new long[ids.length];
                            System.arraycopy(ids, 0, activity.searchIds, 0, ids.length);
                        }
                        // Scroll positions are saved before the adapters are replaced and restored
                        // right after. Without this, every new result set would jump each list and
                        // grid back to the top. A failure in one save skips the remaining saves,
                        // but the adapter block below still runs.
                        try {
                            activity.tracksListState = activity.tracksList.onSaveInstanceState();
                            activity.tracksGridState = activity.tracksGrid.onSaveInstanceState();
                            activity.albumsGridState = activity.albumsGrid.onSaveInstanceState();
                            activity.albumsListState = activity.albumsList.onSaveInstanceState();
                            activity.albumsCardGridState = activity.albumsCardGrid.onSaveInstanceState();
                            activity.artistsListState = activity.artistsList.onSaveInstanceState();
                            activity.artistsGridState = activity.artistsGrid.onSaveInstanceState();
                        } catch (Exception e) {}
                        try {
                            activity.trackAdapter = new SongListAdapter(activity, activity.foundTracks,
                                    activity.mainService.getTracksLayoutMode(), activity.preferences.getTracksItemStyle(),
                                    activity.mainService.isCoverArtShown(), activity.mainService.isCoverArtCached(),
                                    activity.mainService.isCoverArtRounded(), activity.mainService.isDurationShown(),
                                    activity.mainService.isTrackCountShown(), activity.mainService.isDividerShown(), false);
                            activity.albumAdapter = new AlbumListAdapter(activity, activity.foundAlbums,
                                    activity.mainService.getAlbumsLayoutMode(), activity.preferences.getAlbumsItemStyle(),
                                    activity.mainService.isCoverArtShown(), activity.mainService.isCoverArtCached(),
                                    activity.mainService.isCoverArtRounded(), activity.mainService.isTrackCountShown(),
                                    activity.mainService.isDividerShown());
                            activity.artistAdapter = new ArtistListAdapter(activity, activity.foundArtists,
                                    activity.mainService.getArtistsLayoutMode(), activity.preferences.getArtistsItemStyle(),
                                    activity.mainService.isArtistArtShown(), activity.mainService.isDividerShown());
                            // One adapter serves every empty view with a single message row. An
                            // empty query shows the prompt to type something, and any other query
                            // shows the no-match text.
                            activity.messageAdapter = new EmptyListAdapter(activity,
                                    new ArrayList<>(Collections.singleton(activity.searchQuery.length() == 0
                                    ? activity.getString(power.amp.musicplayer.pi.audioplayer.R.string.type_something_to_search)
                                    : activity.getString(power.amp.musicplayer.pi.audioplayer.R.string.no_match_found))));
                            // Each view gets the real adapter only when its own result list is
                            // non-empty. For example, a query matching 2 tracks and 0 albums shows
                            // tracks but the message in all three album views.
                            activity.tracksList.setAdapter(activity.foundTracks.size() > 0 ? activity.trackAdapter : activity.messageAdapter);
                            activity.tracksGrid.setAdapter(activity.foundTracks.size() > 0 ? activity.trackAdapter : activity.messageAdapter);
                            activity.albumsGrid.setAdapter(activity.foundAlbums.size() > 0 ? activity.albumAdapter : activity.messageAdapter);
                            activity.albumsList.setAdapter(activity.foundAlbums.size() > 0 ? activity.albumAdapter : activity.messageAdapter);
                            activity.albumsCardGrid.setAdapter(activity.foundAlbums.size() > 0 ? activity.albumAdapter : activity.messageAdapter);
                            activity.artistsList.setAdapter(activity.foundArtists.size() > 0 ? activity.artistAdapter : activity.messageAdapter);
                            activity.artistsGrid.setAdapter(activity.foundArtists.size() > 0 ? activity.artistAdapter : activity.messageAdapter);
                        } catch (Exception e) {}
                        try {
                            activity.tracksList.onRestoreInstanceState(activity.tracksListState);
                            activity.tracksGrid.onRestoreInstanceState(activity.tracksGridState);
                            activity.albumsGrid.onRestoreInstanceState(activity.albumsGridState);
                            activity.albumsList.onRestoreInstanceState(activity.albumsListState);
                            activity.albumsCardGrid.onRestoreInstanceState(activity.albumsCardGridState);
                            activity.artistsList.onRestoreInstanceState(activity.artistsListState);
                            activity.artistsGrid.onRestoreInstanceState(activity.artistsGridState);
                        } catch (Exception e) {}
                        // The three titles map in order to pages 0, 1 and 2: tracks, albums and
                        // artists.
                        activity.pagerAdapter = activity.new SearchPagerAdapter(3,
                                new String[]{activity.getString(power.amp.musicplayer.pi.audioplayer.R.string.tracks),
                                activity.getString(power.amp.musicplayer.pi.audioplayer.R.string.albums),
                                activity.getString(power.amp.musicplayer.pi.audioplayer.R.string.artists)});
                        activity.viewPager.setAdapter(activity.pagerAdapter);
                        activity.viewPager.b(new ViewPager.OnPageChangeListener() {
                            @Override
                            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

                            @Override
                            public void b(int state) {}

                            @Override
                            public void c(int position) {
                                // Keeping currentTab current lets the next rebuild of the pager
                                // reopen the same tab.
                                activity.currentTab = position;
                                activity.updateTabColors();
                            }
                        });
                        try {
                            // A limit of 3 keeps all three pages alive, so switching tabs does not
                            // recreate their views.
                            activity.viewPager.setOffscreenPageLimit(3);
                        } catch (Exception e) {}
                        try {
                            // Passing false restores the last tab without a scroll animation after
                            // the adapter is replaced.
                            activity.viewPager.setCurrentItem(activity.currentTab, false);
                        } catch (Exception e) {}
                    }
                });
            }
        }.start();
    }

    public void backButtonClicked(View view) {
        finish();
    }

    public void bottomClicked(View view) {
        startSleepTimer();
    }

    public void changeTrackCover(long trackId) {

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
     * Rebuilds the full track, album and artist lists and then reruns the current query against
     * them. Each stage has its own try, so a failed stage leaves its list empty or partly filled
     * without stopping the later stages.
     */
    public void loadLibrary() {

        try {
            allTracks = new ArrayList<>();
            // If loading tracks throws, allTracks stays an empty list, so the album and artist
            // loops below produce empty lists rather than failing.
            allTracks.addAll(mainService.getLibraryTracks());
        } catch (Exception e) {}
        try {
            allAlbums = new ArrayList<>();
            for (int i = 0; i < allTracks.size(); i++) {
                Song song = (Song) allTracks.get(i);
                // A new Album is made only when findAlbum returns null for this album and artist
                // pair. Otherwise the song joins the album already found.
                if (findAlbum(song.getAlbum(), song.getArtist()) != null) {
                    findAlbum(song.getAlbum(), song.getArtist()).addSong(song);
                } else {
                    Album album = new Album(song.getAlbumId(), song.getAlbum(), song.getArtist());
                    album.addSong(song);
                    allAlbums.add(album);
                }
            }
            // Ordering is case-insensitive by upper-cased name. Collections.sort is stable, so
            // "abba" and "ABBA" keep the order in which they were first added.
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
                // A song naming several artists, split on the service's delimiters, is added to
                // every one of them. A song credited to two artists therefore counts under both.
                ArrayList artistNames = song.getArtists(mainService.getArtistDelimiters());
                for (int j = 0; j < artistNames.size(); j++) {
                    if (findArtist((String) artistNames.get(j)) != null) {
                        findArtist((String) artistNames.get(j)).addSong(song, mainService.getArtistGroupingMode());
                    } else {
                        // A new artist takes the album id of the song that first created it.
                        Artist artist = new Artist(song.getAlbumId(), (String) artistNames.get(j));
                        artist.addSong(song, mainService.getArtistGroupingMode());
                        allArtists.add(artist);
                    }
                }
            }
            Collections.sort(allArtists, new Comparator() {
                public int compareArtists(Artist first, Artist second) {
                    return first.getName().toUpperCase().compareTo(second.getName().toUpperCase());
                }

                @Override
                public int compare(Object first, Object second) {
                    return compareArtists((Artist) first, (Artist) second);
                }
            });
        } catch (Exception e) {}
        // The search reruns with the stored query, not a new one, so visible results follow the
        // reloaded library.
        runSearch(searchQuery);
    }

    public void createPlaylistButtonClicked(View view) {

        try {
            LinearLayout dialogLayout = (LinearLayout) LayoutInflater.from(this)
                    .inflate(power.amp.musicplayer.pi.audioplayer.R.layout.layout_dialog_create_playlist, null);
            EditText nameInput = (EditText) dialogLayout.findViewById(power.amp.musicplayer.pi.audioplayer.R.id.edit_text);
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.n(dialogLayout);
            builder.k(getResources().getString(power.amp.musicplayer.pi.audioplayer.R.string.ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The name is trimmed first, so a name of only spaces counts as empty and
                    // shows a toast instead of creating a playlist. The dialog closes in both
                    // cases.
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
            builder.h(getResources().getString(power.amp.musicplayer.pi.audioplayer.R.string.cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            });
            builder.o();
        } catch (Exception e) {}
    }

    /**
     * Any shuffle change closes this screen, whatever playbackReset says.
     */
    @Override
    public void onShuffleChanged(boolean playbackReset) {
        finish();
    }

    public void openArtistTagEditor(String artistName) {

        try {
            // The normalized name, not the raw one, is passed to the tag editor.
            String cleanedName = MediaUtils.normalizeName(artistName);
            Intent intent = new Intent(this, ActivityEditTags4.class);
            intent.putExtra("sent_artist_name", cleanedName);
            try {
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            } catch (Exception e) {}
            startActivity(intent);
        } catch (Exception e) {}
    }

    public void renameAlbum(String albumName, String artistName) {

        try {
            ArrayList selectedTracks = new ArrayList<>();
            selectedTracks.addAll(mainService.toIdList(mainService.getAlbumTracks(albumName, artistName)));
            // The editor starts only when the album has tracks. The old name travels as an extra
            // together with the command string.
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

    public void onTrackSortSelected(int sortOrder) {

        try {
            mainService.setTrackSortOrder(sortOrder);
        } catch (Exception e) {}
    }

    public void renameArtist(String artistName) {

        try {
            ArrayList selectedTracks = new ArrayList<>();
            selectedTracks.addAll(mainService.toIdList(mainService.getArtistTracks(artistName)));
            // Same rule as the album rename: an artist with no tracks shows the empty-list toast
            // and opens nothing.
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
        try {
            startActivity(new Intent(getApplicationContext(), ActivityEqualizer.class));
        } catch (Exception e) {}
    }

    public void exitButtonClicked(View view) {

        try {
            // Playback is reinitialized only when exitPending is set. Otherwise this click does
            // nothing.
            if (exitPending == true) {
                mainService.initializePlayback();
            }
        } catch (Exception e) {}
    }

    public void onAlbumSortSelected(int sortOrder) {

        try {
            mainService.setAlbumSortOrder(sortOrder);
        } catch (Exception e) {}
    }

    public void favoritesListButtonClicked(View view) {
        try {
            Intent intent = new Intent(getApplicationContext(), ActivityFavoriteSongs.class);
            startActivity(intent);
        } catch (Exception e) {
        }
    }

    public void onArtistSortSelected(int sortOrder) {

        try {
            mainService.setArtistSortOrder(sortOrder);
        } catch (Exception e) {}
    }

    public void genreClicked(View view) {

        try {
            long genreId = ((SongViewHolder) view.getTag()).genreId;
            String genreName = ((SongViewHolder) view.getTag()).genreName;
            Intent intent = new Intent(getApplicationContext(), ActivityGenreSongs.class);
            intent.putExtra("genre_id", genreId);
            intent.putExtra("genre_name", genreName);
            try {
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            } catch (Exception e) {}
            startActivity(intent);
        } catch (Exception e) {}
    }

    public void deleteSongs(ArrayList tracksToDelete) {

        try {
            showDeleteDialog(tracksToDelete);
        } catch (Exception e) {}
    }

}
