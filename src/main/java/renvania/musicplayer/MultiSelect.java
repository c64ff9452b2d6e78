/*
 * Lets the user tick songs from one source (the whole library, favorites, one playlist, one folder
 * or one artist, chosen by intent extras) and apply a bulk action to the ticked set: play them as
 * a new queue, add to or remove from favorites or a playlist, create a playlist, share or delete.
 * The activity starts and binds MainService in onStart. Once connected, it reads the mode, and
 * loadSongs builds and sorts visibleList, prunes selectedIds and installs the list adapter. Row
 * taps toggle ids in selectedIds, which the header count, three popup menus built the same way,
 * and every action read. A 100 ms timer polls the service to keep a mini player bar (play state,
 * title, artist, album art) current, and most actions hand the selection to the service and then
 * close the activity.
 */
package renvania.musicplayer;

import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Timer;
import java.util.TimerTask;

import power.amp.musicplayer.pi.audioplayer.R;

/**
 * Lifecycle order matters here. onCreate builds the views and the polling timer, onStart starts
 * and binds the service, and only the connection callback loads songs, so the list stays empty
 * until the service is connected. selectedIds is created once in onCreate and survives unbinding
 * and rebinding across onStop and onStart; each reload prunes it rather than resetting it.
 */
public class MultiSelect extends AppCompatActivity {

    /**
     * Set true only at the end of onServiceConnected, after songs are loaded, and set false in
     * onStop or on disconnect. Buttons, dialogs and the timer check it before touching
     * mainService.
     */
    boolean serviceBound = false;
    /**
     * Marks that bindService was called, so onStop can unbind even if the connection callback
     * never arrived and serviceBound is still false.
     */
    boolean bindRequested = false;
    Uri currentUri;
    MainService mainService;
    Intent serviceIntent;

    /**
     * The timer's task runs on a background thread, so it posts through handler, which is created
     * on the main thread in onCreate, to update views there.
     */
    Timer timer;
    Handler handler;
    TimerTask updateTask;
    /**
     * Flipped only by toggleSelectAll and used to label the first menu item. Ticking or unticking
     * single rows does not change it.
     */
    boolean allSongsSelected = false;
    SharedPreferences.Editor editor;
    SharedPreferences prefs;
    /**
     * Local copy of the service's play state. The play/pause button flips it at once, and the
     * timer overwrites it whenever the service reports something different.
     */
    boolean isPlaying = false;
    Bitmap albumBitmap;
    /**
     * Id of the song shown in the bar. It starts at -1, and the timer refreshes the bar whenever
     * the service's current id differs from it.
     */
    long currentSongId = -1;
    TextView songName, artistName, headerText, multiSelectText;
    Typeface typeface;
    boolean isLocalSong = false;
    ImageView previous, playPause, next, dots;
    ImageView albumArt;
    /**
     * Full library from the service. Favorites and playlist modes look their ids up in it, and
     * folder and artist modes filter it.
     */
    ArrayList<Song> allSongsList;
    /**
     * Songs shown, in display order. It backs the adapter, and it is what toggleSelectAll selects
     * and what pruneSelection checks against.
     */
    ArrayList<Song> visibleList;
    ListView listView;
    SongListAdapter adapter;
    ArrayList<Long> favoritesIds;
    Playlist currentPlaylist;
    /**
     * In playlist mode, holds the stored position of each entry of visibleList as first built,
     * index for index; used for the default playlist order.
     */
    ArrayList<Integer> currentPlaylistIds;
    /**
     * Ids of ticked songs in the order they were ticked, or in visible order after select-all, and
     * playSelected queues them in this order. multiselect checks isSelected first, so a tap never
     * adds a duplicate.
     */
    ArrayList<Long> selectedIds;
    LinearLayout linearLayout, rootlayout;
    ImageView backImg;
    SharedPreferences themePrefs;
    /**
     * Index into backgrounds and headers for values 0 to 2, while -1 selects a custom wallpaper
     * file; see applyTheme.
     */
    int theme = 0;
    int[] backgrounds = {R.drawable.z_bk_1, R.drawable.z_bk_2, R.drawable.z_bk_3};
    int[] headers = {R.drawable.z_h_1, R.drawable.z_h_2, R.drawable.z_h_3};
    /**
     * Source mode, overwritten from the "intentextra" extra on connect. Any value other than
     * favorites, playlist, folder or artist, including this default, shows the whole library.
     */
    String intentExtra = "songs";
    /**
     * folderPath, playlistId and artistStr are the filters for folder, playlist and artist modes.
     * Each is read from its own intent extra only in that mode.
     */
    String folderPath = "";
    long playlistId = 0;
    String artistStr = "";
    boolean loaded = false;
    int currentView = 0;
    boolean screenKeepOn = false;

    Intent launchNow;

    ViewPager viewPager;
    LayoutInflater layoutInflater;
    SongPagerAdapter songPagerAdapter;

    /**
     * Linear scan of selectedIds. Comparing the long argument with a Long element unboxes it, so
     * values rather than objects are compared. If selectedIds is null, the exception is swallowed
     * and the result is false.
     */
    public boolean isSelected(long id) {
        try {
            for (int z4 = 0; z4 < selectedIds.size(); z4++) {
                if (id == selectedIds.get(z4)) {
                    return true;
                }
            }
        } catch (Exception e) {

        }
        return false;
    }

    /**
     * Passes the whole selection to the service and closes. With nothing ticked it shows a toast
     * and stays open, so the user can keep selecting.
     */
    public void addToFav() {
        try {
            if (selectedIds.size() > 0) {
                mainService.addToFavorites(selectedIds);
                finish();
            } else {
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.no_song_selected), Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {

        }
    }
    /**
     * i is a position in the service's playlist list, matching the menu item ids that
     * openPlaylistChooser assigns, so that list must keep its order between showing the menu and
     * the click. There is no empty check here because openPlaylistChooser, its caller, already
     * refuses an empty selection.
     */
    public void addToPlaylist(int i) {
        try {
            mainService.addToPlaylist(selectedIds, mainService.getPlaylists().get(i).getId());
            finish();
        } catch (Exception e) {

        }
    }

    /**
     * Linear scan of visibleList by song id. pruneSelection calls this once per selected id, so
     * its cost grows with the number of selected songs times the number of visible songs.
     */
    public boolean isInVisibleSongs(long id) {
        try {
            for (int y = 0; y < visibleList.size(); y++) {
                if (id == visibleList.get(y).getId()) {
                    return true;
                }
            }
        } catch (Exception e) {

        }
        return false;
    }

    /**
     * Closes the screen without acting on the selection.
     */
    public void backClicked(View v) {
        finish();
    }

    /**
     * Opens the full player screen; see openPlayer.
     */
    public void bottomClicked(View v) {
        try {
            openPlayer();
        } catch (Exception e) {

        }
    }

    /**
     * Rebuilds visibleList for the current mode and orders it by the service's sort setting for
     * that mode. It then drops ticked ids that are no longer shown and installs a fresh adapter
     * and the long-press menu. Runs on every service connection and on refresh. One try wraps all
     * the mode branches, so an exception there stops the mode step part way, but pruning and
     * adapter setup below still run.
     */
    public void loadSongs() {


        try {
            // Fetched first because favorites and playlist modes look up their ids in it.
            allSongsList = mainService.getSongs();
        } catch (Exception e) {
        }

        try {
            // Walks favorites in stored order and takes the first library song with each id, so
            // the list keeps favorites order and ids missing from the library are skipped.
            // Example: favorites [7, 3, 9] with 9 not in the library gives songs 7 then 3 before
            // sorting.
            if (intentExtra.equals("favorites")) {
                visibleList = new ArrayList<Song>();
                favoritesIds = mainService.getFavorites();
                for (int y = 0; y < favoritesIds.size(); y++) {
                    for (int r = 0; r < allSongsList.size(); r++) {
                        if (favoritesIds.get(y) == allSongsList.get(r).getId()) {
                            visibleList.add(allSongsList.get(r));
                            break;
                        }

                    }
                }


                // Stays empty if the service call fails, so no branch matches and favorites order
                // is kept. Every mode reads its sort setting the same way.
                String favoritesSort = "";
                try {
                    favoritesSort = mainService.getFavoritesSortOrder();
                } catch (Exception e) {
                }
                if (favoritesSort.equals("name")) {
                    Collections.sort(visibleList, new Comparator<Song>() {
                        public int compare(Song lhs, Song rhs) {
                            // Titles are compared after upper-casing, so case does not affect
                            // order: "abba" and "ABBA" compare equal.
                            return lhs.getTitle().toUpperCase().compareTo(rhs.getTitle().toUpperCase());
                        }
                    });
                } else if (favoritesSort.equals("date")) {
                    Collections.sort(visibleList, new Comparator<Song>() {
                        public int compare(Song lhs, Song rhs) {
                            // Larger dates come first. For dates 100 and 300, compare(100, 300)
                            // returns 200, which is positive, so the song dated 300 sorts ahead.
                            return (int) (rhs.getDate() - lhs.getDate());
                        }
                    });
                } else if (favoritesSort.equals("album")) {
                    Collections.sort(visibleList, new Comparator<Song>() {
                        public int compare(Song lhs, Song rhs) {
                            return lhs.getAlbum().toUpperCase().compareTo(rhs.getAlbum().toUpperCase());
                        }
                    });
                } else if (favoritesSort.equals("artist")) {
                    Collections.sort(visibleList, new Comparator<Song>() {
                        public int compare(Song lhs, Song rhs) {
                            return lhs.getArtist().toUpperCase().compareTo(rhs.getArtist().toUpperCase());
                        }
                    });
                }
            } else if (intentExtra.equals("playlist")) {

                // getSongIds and getPositions are read with the same index, so they are treated as
                // parallel lists. A position is added only when its song is found, which keeps
                // currentPlaylistIds aligned with visibleList as built.
                currentPlaylist = mainService.getPlaylist(playlistId);
                currentPlaylistIds = new ArrayList<Integer>();
                visibleList = new ArrayList<Song>();
                for (int y = 0; y < currentPlaylist.getSongIds().size(); y++) {
                    for (int r = 0; r < allSongsList.size(); r++) {
                        if (currentPlaylist.getSongIds().get(y) == allSongsList.get(r).getId()) {
                            visibleList.add(allSongsList.get(r));
                            currentPlaylistIds.add(currentPlaylist.getPositions().get(y));
                            break;
                        }

                    }
                }

                // Named orders sort visibleList alone. Any other value, including empty, takes the
                // last branch and orders by stored playlist position.
                String sortt = "";
                try {
                    sortt = mainService.getPlaylistSortOrder();
                } catch (Exception e) {
                }
                if (sortt.equals("name")) {
                    Collections.sort(visibleList, new Comparator<Song>() {
                        public int compare(Song lhs, Song rhs) {
                            return lhs.getTitle().toUpperCase().compareTo(rhs.getTitle().toUpperCase());
                        }
                    });
                } else if (sortt.equals("date")) {
                    Collections.sort(visibleList, new Comparator<Song>() {
                        public int compare(Song lhs, Song rhs) {
                            return (int) (rhs.getDate() - lhs.getDate());
                        }
                    });
                } else if (sortt.equals("album")) {
                    Collections.sort(visibleList, new Comparator<Song>() {
                        public int compare(Song lhs, Song rhs) {
                            return lhs.getAlbum().toUpperCase().compareTo(rhs.getAlbum().toUpperCase());
                        }
                    });
                } else if (sortt.equals("artist")) {
                    Collections.sort(visibleList, new Comparator<Song>() {
                        public int compare(Song lhs, Song rhs) {
                            return lhs.getArtist().toUpperCase().compareTo(rhs.getArtist().toUpperCase());
                        }
                    });
                } else {

                    // Bubble sort on a copy of the positions that swaps the songs in visibleList
                    // in step, so both stay paired; currentPlaylistIds itself keeps its original
                    // order. Example: positions [3, 1, 2] for songs A, B, C. Pass one swaps at
                    // x=0, giving [1, 3, 2] (B, A, C), then at x=1, giving [1, 2, 3] (B, C, A).
                    // The outer loop runs one pass per song, which is enough for a full sort.
                    int[] seekSeekBarrIdsArray = new int[currentPlaylistIds.size()];
                    for (int y = 0; y < currentPlaylistIds.size(); y++) {
                        seekSeekBarrIdsArray[y] = currentPlaylistIds.get(y);
                    }
                    for (int z = 0; z < visibleList.size(); z++) {
                        for (int x = 0; x < visibleList.size() - 1; x++) {
                            if (seekSeekBarrIdsArray[x] > seekSeekBarrIdsArray[x + 1]) {

                                int id = seekSeekBarrIdsArray[x];
                                seekSeekBarrIdsArray[x] = seekSeekBarrIdsArray[x + 1];
                                seekSeekBarrIdsArray[x + 1] = id;

                                Song s = visibleList.get(x);
                                visibleList.set(x, visibleList.get(x + 1)); //swap positions in list.
                                visibleList.set(x + 1, s);
                            }
                        }
                    }

                }
            } else if (intentExtra.equals("folder")) {
                // Keeps songs whose file's parent directory path string equals folderPath exactly,
                // so songs in subfolders are not included.
                visibleList = new ArrayList<Song>();
                for (int x = 0; x < allSongsList.size(); x++) {
                    if (new File(allSongsList.get(x).getPath()).getParent().equals(folderPath)) {
                        visibleList.add(allSongsList.get(x));
                    }
                }


                String foldersSort = "";
                try {
                    foldersSort = mainService.getFolderSortOrder();
                } catch (Exception e) {
                }
                if (foldersSort.equals("name")) {
                    Collections.sort(visibleList, new Comparator<Song>() {
                        public int compare(Song lhs, Song rhs) {
                            return lhs.getTitle().toUpperCase().compareTo(rhs.getTitle().toUpperCase());
                        }
                    });
                } else if (foldersSort.equals("date")) {
                    Collections.sort(visibleList, new Comparator<Song>() {
                        public int compare(Song lhs, Song rhs) {
                            return (int) (rhs.getDate() - lhs.getDate());
                        }
                    });
                } else if (foldersSort.equals("album")) {
                    Collections.sort(visibleList, new Comparator<Song>() {
                        public int compare(Song lhs, Song rhs) {
                            return lhs.getAlbum().toUpperCase().compareTo(rhs.getAlbum().toUpperCase());
                        }
                    });
                } else if (foldersSort.equals("artist")) {
                    Collections.sort(visibleList, new Comparator<Song>() {
                        public int compare(Song lhs, Song rhs) {
                            return lhs.getArtist().toUpperCase().compareTo(rhs.getArtist().toUpperCase());
                        }
                    });
                }

            } else if (intentExtra.equals("artist")) {
                visibleList = new ArrayList<Song>();
                for (int x = 0; x < allSongsList.size(); x++) {
                    // Exact, case-sensitive match on the artist string. There is no artist sort
                    // branch below: all songs here share that artist, so "artist" or any unknown
                    // value keeps library order.
                    if ((allSongsList.get(x).getArtist()).equals(artistStr)) {
                        visibleList.add(allSongsList.get(x));
                    }
                }

                String foldersSort = "";
                try {
                    foldersSort = mainService.getArtistSortOrder();
                } catch (Exception e) {
                }
                if (foldersSort.equals("name")) {
                    Collections.sort(visibleList, new Comparator<Song>() {
                        public int compare(Song lhs, Song rhs) {
                            return lhs.getTitle().toUpperCase().compareTo(rhs.getTitle().toUpperCase());
                        }
                    });
                } else if (foldersSort.equals("date")) {
                    Collections.sort(visibleList, new Comparator<Song>() {
                        public int compare(Song lhs, Song rhs) {
                            return (int) (rhs.getDate() - lhs.getDate());
                        }
                    });
                } else if (foldersSort.equals("album")) {
                    Collections.sort(visibleList, new Comparator<Song>() {
                        public int compare(Song lhs, Song rhs) {
                            return lhs.getAlbum().toUpperCase().compareTo(rhs.getAlbum().toUpperCase());
                        }
                    });
                }

            } else {
                // Sorted by title first, then re-sorted if another order is set; "name" or an
                // unknown value keeps title order. Collections.sort is stable, so songs with equal
                // album or artist stay in title order within that group.
                visibleList = mainService.getSongs();
                Collections.sort(visibleList, new Comparator<Song>() {
                    public int compare(Song lhs, Song rhs) {
                        return lhs.getTitle().toUpperCase().compareTo(rhs.getTitle().toUpperCase());
                    }
                });


                String songsSort = "";
                try {
                    songsSort = mainService.getSongsSortOrder();
                } catch (Exception e) {
                }
                if (songsSort.equals("date")) {
                    Collections.sort(visibleList, new Comparator<Song>() {
                        public int compare(Song lhs, Song rhs) {
                            return (int) (rhs.getDate() - lhs.getDate());
                        }
                    });
                } else if (songsSort.equals("album")) {
                    Collections.sort(visibleList, new Comparator<Song>() {
                        public int compare(Song lhs, Song rhs) {
                            return lhs.getAlbum().toUpperCase().compareTo(rhs.getAlbum().toUpperCase());
                        }
                    });
                } else if (songsSort.equals("artist")) {
                    Collections.sort(visibleList, new Comparator<Song>() {
                        public int compare(Song lhs, Song rhs) {
                            return lhs.getArtist().toUpperCase().compareTo(rhs.getArtist().toUpperCase());
                        }
                    });
                }
            }

        } catch (Exception e) {

        }

        // Drops ticked ids no longer on screen, for example after a refresh removed songs. It runs
        // even if the mode step above failed.
        pruneSelection();

        try {
            // A new adapter is created on each load, so the list shows the rebuilt visibleList.
            adapter = new SongListAdapter(MultiSelect.this, visibleList);
            listView.setAdapter(adapter);
        } catch (Exception e) {

        }

        try {
            // A long press on a row opens the same actions menu as the dots button and openMenu,
            // anchored to that row. Returning false leaves the long press unconsumed.
            listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                @Override
                public boolean onItemLongClick(AdapterView<?> parent,
                                               View view, int position, long id) {
                    try {
                        final PopupMenu popup = new PopupMenu(MultiSelect.this, view);
                        MenuInflater inflater = getMenuInflater();
                        inflater.inflate(R.menu.popupmenu6, popup.getMenu());
                        try {
                            // Item 0 of this menu is taken to be the select-all entry, and its
                            // title shows what the next tap will do.
                            if (allSongsSelected) {
                                popup.getMenu().getItem(0).setTitle(getResources().getString(R.string.deselect_all));
                            } else {
                                popup.getMenu().getItem(0).setTitle(getResources().getString(R.string.select_all));
                            }

                            // Favorites mode swaps add-to-favorites for remove-from-favorites, and
                            // playlist mode swaps add-to-playlist for remove-from-playlist. Other
                            // modes keep both add items.
                            if (!intentExtra.equals("favorites")) {
                                popup.getMenu().removeItem(R.id.removefromfav);
                            } else {
                                popup.getMenu().removeItem(R.id.addtofav);
                            }

                            if (!intentExtra.equals("playlist")) {
                                popup.getMenu().removeItem(R.id.removefromplaylist);
                            } else {
                                popup.getMenu().removeItem(R.id.addtoplaylist);
                            }

                        } catch (Exception e) {

                        }
                        popup.show();
                        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                            @Override
                            public boolean onMenuItemClick(MenuItem item) {
                                try {
                                    int i = item.getItemId();
                                    if (i == R.id.selectall) {
                                        toggleSelectAll();
                                    } else if (i == R.id.playselected) {
                                        playSelected();
                                    } else if (i == R.id.addtofav) {
                                        addToFav();
                                    } else if (i == R.id.removefromfav) {
                                        removeFromFavorites();
                                    } else if (i == R.id.addtoplaylist) {
                                        // The playlist chooser is anchored to the long-pressed
                                        // row.
                                        openPlaylistChooser(view);
                                    } else if (i == R.id.removefromplaylist) {
                                        removeFromPlaylist();
                                    } else if (i == R.id.share) {
                                        shareSelected();
                                    } else if (i == R.id.delete) {
                                        confirmDelete();
                                    }
                                } catch (Exception e) {

                                }
                                return false;
                            }
                        });
                    } catch (Exception e) {

                    }
                    return false;
                }
            });
        } catch (Exception e) {

        }


    }

    /**
     * Select-all clears first and then adds every visible id, so already-ticked ids are not
     * duplicated and the order becomes visible order. Deselect-all clears everything. Both notify
     * the adapter so the checkboxes redraw, then the header count is refreshed.
     */
    public void toggleSelectAll() {
        try {

            if (allSongsSelected) {

                selectedIds.clear();
                adapter.notifyDataSetChanged();
                allSongsSelected = false;
            } else {

                selectedIds.clear();
                for (int x = 0; x < visibleList.size(); x++) {
                    selectedIds.add(visibleList.get(x).getId());
                }
                adapter.notifyDataSetChanged();
                allSongsSelected = true;
            }

            headerText.setText(getResources().getString(R.string.selected) + " : " + Integer.toString(selectedIds.size()));

        } catch (Exception e) {

        }
    }

    /**
     * Copies the selection into a long array in tick order and makes it the new queue. Shuffle is
     * turned off and the position set to 0, so playback follows that order from the first ticked
     * song. Example: ticking ids 12 then 4 queues [12, 4] with 12 as the current song.
     */
    public void playSelected() {
        try {
            if (selectedIds.size() > 0) {
                long[] seekSeekBarrIdsArray = new long[selectedIds.size()];
                for (int y = 0; y < selectedIds.size(); y++) {
                    seekSeekBarrIdsArray[y] = selectedIds.get(y);
                }

                mainService.setShuffle(false);
                mainService.setQueuePosition(0);

                mainService.setCurrentSongId(seekSeekBarrIdsArray[0]);
                mainService.setQueue(seekSeekBarrIdsArray);
                mainService.setQueueName(getString(R.string.custom));

                finish();
            } else {
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.no_song_selected), Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {

        }
    }

    public void removeFromFavorites() {
        try {
            if (selectedIds.size() > 0) {
                mainService.removeFromFavorites(selectedIds);
                finish();
            } else {
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.no_song_selected), Toast.LENGTH_SHORT).show();
            }

        } catch (Exception e) {

        }
    }
    /**
     * Removes the ticked songs from the playlist this screen was opened for, identified by
     * playlistId.
     */
    public void removeFromPlaylist() {
        try {
            if (selectedIds.size() > 0) {
                mainService.removeFromPlaylist(selectedIds, playlistId);
                finish();
            } else {
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.no_song_selected), Toast.LENGTH_SHORT).show();
            }

        } catch (Exception e) {

        }
    }

    /**
     * The row's tag holds a SongViewHolder carrying the song id. The checkbox is set directly, so
     * the row updates without redrawing the whole list, and the header count is refreshed.
     * allSongsSelected is not changed here.
     */
    public void multiselect(View v) {
        try {
            SongViewHolder holder = (SongViewHolder) v.getTag();
            if (!isSelected(holder.songId)) {
                SongViewHolder holder2 = (SongViewHolder) v.getTag();
                selectedIds.add(holder2.songId);
                ((CheckBox) v.findViewById(R.id.checkbox)).setChecked(true);
            } else {
                SongViewHolder holder2 = (SongViewHolder) v.getTag();
                // The cast to Long makes the call remove the matching value rather than treating
                // the argument as an index.
                selectedIds.remove((Long) holder2.songId);
                ((CheckBox) v.findViewById(R.id.checkbox)).setChecked(false);
            }
            headerText.setText(getResources().getString(R.string.selected) + " : " + Integer.toString(selectedIds.size()));
        } catch (Exception e) {

        }
    }
    public void shareSelected() {
        try {
            if (selectedIds.size() > 0) {
                ArrayList<Uri> uri_ = new ArrayList<Uri>();
                for (int x = 0; x < selectedIds.size(); x++) {
                    uri_.add(ContentUris.withAppendedId(android.provider.MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, selectedIds.get(x)));
                }
                Intent shareIntent = new Intent(
                        android.content.Intent.ACTION_SEND_MULTIPLE);
                shareIntent.setType("audio/*");

                shareIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM,
                        uri_);
                startActivity(Intent.createChooser(shareIntent,
                        getResources().getString(R.string.share_songs)));
                finish();
            } else {
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.no_song_selected), Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {

        }
    }

    /**
     * Deletion waits for the user to confirm. The OK handler deletes only if the service is still
     * bound at that moment; otherwise the dialog just closes.
     */
    public void confirmDelete() {
        try {
            if (selectedIds.size() > 0) {
                AlertDialog.Builder builder = new AlertDialog.Builder(MultiSelect.this);
                builder.setTitle(getResources().getString(R.string.delete_songs));
                builder.setPositiveButton(getResources().getString(R.string.ok),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                if (serviceBound) {
                                    deleteSelected();
                                }
                                dialog.cancel();
                            }
                        });
                builder.setNegativeButton(getResources().getString(R.string.cancel),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                dialog.cancel();
                            }
                        });

                builder.show();
            } else {
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.no_song_selected), Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {

        }
    }

    /**
     * Reached from the confirm dialog. Hands the selection to the service and closes.
     */
    public void deleteSelected() {
        try {
            mainService.deleteSongs(selectedIds);
            finish();
        } catch (Exception e) {

        }
    }

    /**
     * Because onStop unbinds and onStart binds again, this runs each time the screen returns to
     * the foreground. Each time it re-reads the mode and reloads the list, while selectedIds
     * carries over.
     */
    private ServiceConnection serviceConnection = new ServiceConnection() {

        public void onServiceConnected(ComponentName className, IBinder binder) {
            try {
                MainService.LocalBinder b = (MainService.LocalBinder) binder;
                mainService = b.getService();
            } catch (Exception e) {

            }

            try {
                // Only the extra that belongs to the mode is read: folderpath for folder,
                // playlistid (default 0) for playlist, and artist for artist.
                intentExtra = getIntent().getStringExtra("intentextra");
                if (intentExtra.equals("folder")) {
                    folderPath = getIntent().getStringExtra("folderpath");
                } else if (intentExtra.equals("playlist")) {
                    playlistId = getIntent().getLongExtra("playlistid", 0);
                } else if (intentExtra.equals("artist")) {
                    artistStr = getIntent().getStringExtra("artist");
                }
            } catch (Exception e) {

            }


            loadSongs();

            try {
                // tmp1 and tmp2 go to setSelectionFromTop as the first visible row and its pixel
                // offset from the top, both defaulting to 0, so the list opens scrolled where the
                // caller asked.
                int tmp1 = getIntent().getIntExtra("tmp1", 0);
                int tmp2 = getIntent().getIntExtra("tmp2", 0);
                listView.setSelectionFromTop(tmp1, tmp2);
            } catch (Exception e) {

            }

            // Set last, so the timer and buttons only use the service once the list is loaded.
            serviceBound = true;

        }

        // Called when the connection is lost, for example if the service's process dies. The timer
        // and buttons then stop calling the service.
        public void onServiceDisconnected(ComponentName arg0) {
            serviceBound = false;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Builds the views, preferences, selection list, player-bar buttons and polling timer.
        // Nothing here touches the service, which is bound later in onStart.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_multi_select);
        try {
            currentUri = Uri.parse("one://one");
        } catch (Exception e) {

        }

        rootlayout = (LinearLayout) findViewById(R.id.root);
        backImg = (ImageView) findViewById(R.id.back_img);
        linearLayout = (LinearLayout) findViewById(R.id.header);
        layoutInflater = LayoutInflater.from(this);
        // The list is inflated on its own rather than found in the layout, and it becomes the
        // single page of viewPager through SongPagerAdapter.
        listView = (ListView) layoutInflater.inflate(R.layout.listview, null);
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        viewPager.setPageTransformer(true, new CustomPageTransformer());
        songPagerAdapter = new SongPagerAdapter();
        viewPager.setAdapter(songPagerAdapter);



        try {
            // Mode 0 is MODE_PRIVATE. Theme settings and general settings live in separate
            // preference files.
            themePrefs = getApplicationContext().getSharedPreferences("themesettings", 0);
            prefs = getApplicationContext().getSharedPreferences("mysettings", 0);
            editor = prefs.edit();
            screenKeepOn = prefs.getBoolean("keepscreenon", false);
        } catch (Exception e) {

        }

        try {
            // Keeps the display on while this screen is showing, if the user enabled that option.
            if (screenKeepOn) {
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            }
        } catch (Exception e) {

        }

        try {
            // Created once per activity instance, so the selection survives the reloads that
            // follow each rebind.
            selectedIds = new ArrayList<Long>();
        } catch (Exception e) {

        }


        albumArt = (ImageView) findViewById(R.id.albumart);
        headerText = (TextView) findViewById(R.id.headertxt);
        songName = (TextView) findViewById(R.id.songname);
        artistName = (TextView) findViewById(R.id.artistname);
        multiSelectText = (TextView) findViewById(R.id.multi_select_txt);

        headerText.setText(getResources().getString(R.string.selected) + " : 0");

        try {
            typeface = Typeface.createFromAsset(getAssets(), "fonts/ubuntu.ttf");
            songName.setTypeface(typeface);
            artistName.setTypeface(typeface);
            headerText.setTypeface(typeface);
            multiSelectText.setTypeface(typeface);
        } catch (Exception e) {

        }

        previous = (ImageView) findViewById(R.id.prev);
        playPause = (ImageView) findViewById(R.id.playpause);
        next = (ImageView) findViewById(R.id.next);


        // Previous, play/pause and next do nothing until the service is bound.
        previous.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    if (serviceBound) {
                        mainService.playPrevious();
                    }
                } catch (Exception e) {

                }
            }
        });

        playPause.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                try {
                    if (serviceBound) {
                        // The icon and isPlaying change before the service call. If the service
                        // ends up in another state, the next timer tick corrects both.
                        if (isPlaying) {
                            isPlaying = false;
                            playPause.setImageResource(R.drawable.playselector);
                            mainService.pause();
                        } else {
                            isPlaying = true;
                            playPause.setImageResource(R.drawable.pauseselector);
                            mainService.play();
                        }
                    }
                } catch (Exception e) {

                }
            }
        });


        next.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                try {
                    if (serviceBound) {
                        mainService.playNext();
                    }
                } catch (Exception e) {

                }
            }
        });


        dots = (ImageView) findViewById(R.id.dots);
        // Same actions menu as the long press and openMenu, anchored to the dots button.
        dots.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                try {
                    final PopupMenu popup = new PopupMenu(MultiSelect.this, v);
                    MenuInflater inflater = getMenuInflater();
                    inflater.inflate(R.menu.popupmenu6, popup.getMenu());
                    try {
                        if (allSongsSelected) {
                            popup.getMenu().getItem(0).setTitle(getResources().getString(R.string.deselect_all));
                        } else {
                            popup.getMenu().getItem(0).setTitle(getResources().getString(R.string.select_all));
                        }

                        if (!intentExtra.equals("favorites")) {
                            popup.getMenu().removeItem(R.id.removefromfav);
                        } else {
                            popup.getMenu().removeItem(R.id.addtofav);
                        }

                        if (!intentExtra.equals("playlist")) {
                            popup.getMenu().removeItem(R.id.removefromplaylist);
                        } else {
                            popup.getMenu().removeItem(R.id.addtoplaylist);
                        }

                    } catch (Exception e) {

                    }
                    popup.show();
                    popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem item) {
                            try {
                                int i = item.getItemId();
                                if (i == R.id.selectall) {
                                    toggleSelectAll();
                                } else if (i == R.id.playselected) {
                                    playSelected();
                                } else if (i == R.id.addtofav) {
                                    addToFav();
                                } else if (i == R.id.removefromfav) {
                                    removeFromFavorites();
                                } else if (i == R.id.addtoplaylist) {
                                    openPlaylistChooser(v);
                                } else if (i == R.id.removefromplaylist) {
                                    removeFromPlaylist();
                                } else if (i == R.id.share) {
                                    shareSelected();
                                } else if (i == R.id.delete) {
                                    confirmDelete();
                                }
                            } catch (Exception e) {

                            }
                            return false;
                        }
                    });
                } catch (Exception e) {

                }
            }
        });


        // Ticks every 100 ms starting at once. The work is posted to the main thread because it
        // changes views.
        timer = new Timer();
        handler = new Handler();
        updateTask = new TimerTask() {
            public void run() {
                handler.post(new Runnable() {
                    public void run() {
                        if (serviceBound) {
                            try {
                                // Changes the icon only when the state actually differs, so ticks
                                // with no change leave it alone.
                                if (isPlaying != mainService.isPlaying()) {
                                    isPlaying = mainService.isPlaying();
                                    if (isPlaying) {
                                        playPause.setImageResource(R.drawable.pauseselector);
                                    } else {
                                        playPause.setImageResource(R.drawable.playselector);
                                    }
                                }

                            } catch (Exception e) {

                            }

                            try {
                                // URIs are compared by their string form. The bar's text and art
                                // are reloaded only when the song id or URI changes, not on every
                                // tick.
                                if ((currentSongId != mainService.getCurrentSongId()) || (!currentUri.toString().equals(mainService.getCurrentUri().toString()))) {
                                    loaded = false;
                                    currentSongId = mainService.getCurrentSongId();
                                    currentUri = mainService.getCurrentUri();
                                    isLocalSong = mainService.isLocalSong();
                                    songName.setText(mainService.getCurrentTitle());
                                    artistName.setText(mainService.getCurrentArtist());
                                    if (!currentUri.toString().equals("one://one")) {
                                        if (currentUri.getScheme().equals("content")) {

                                            Uri sArtworkUri = Uri
                                                    .parse("content://media/external/audio/albumart");

                                            ContentResolver res = getContentResolver();
                                            InputStream in = null;
                                            BitmapFactory.Options options = new BitmapFactory.Options();
                                            // inSampleSize 2 decodes at half width and half
                                            // height, a quarter of the pixels: a 600x600 cover
                                            // becomes 300x300.
                                            options.inSampleSize = 2;
                                            Uri uri = ContentUris
                                                    .withAppendedId(sArtworkUri, mainService.getUriAlbumId());
                                            try {
                                                in = res.openInputStream(uri);
                                                albumBitmap = BitmapFactory.decodeStream(in, null, options);
                                                in.close();
                                            } catch (Exception e) {
                                                // Any failure to open or decode gives a null bitmap,
                                                // which falls back to the default art below.
                                                albumBitmap = null;
                                            }

                                            if (albumBitmap == null) {
                                                albumArt.setImageDrawable(getResources().getDrawable(R.drawable.albumart2));
                                            } else {
                                                albumArt.setImageBitmap(albumBitmap);

                                            }
                                        } else if (currentUri.getScheme().equals("file")) {
                                            BitmapFactory.Options options = new BitmapFactory.Options();
                                            options.inSampleSize = 2;
                                            MediaMetadataRetriever mmr = new MediaMetadataRetriever();
                                            byte[] data = null;
                                            try {
                                                // A failed setDataSource is ignored. The retriever
                                                // is released in finally whether or not a picture is
                                                // found.
                                                mmr.setDataSource(currentUri.getPath());
                                            } catch (Exception e) {

                                            }
                                            try {
                                                data = mmr.getEmbeddedPicture();
                                            } finally {
                                                mmr.release();
                                            }


                                            try {
                                                // If there is no embedded picture, data is null and
                                                // reading its length throws. That exception is
                                                // caught and turned into the default art.
                                                albumBitmap = BitmapFactory.decodeByteArray(data, 0, data.length, options);
                                            } catch (Exception e) {
                                                albumBitmap = null;
                                            }


                                            if (albumBitmap == null) {
                                                albumArt.setImageDrawable(getResources().getDrawable(R.drawable.albumart2));
                                            } else {
                                                albumArt.setImageBitmap(albumBitmap);
                                            }
                                        } else {
                                            albumArt.setImageDrawable(getResources().getDrawable(R.drawable.albumart2));
                                        }

                                    } else {
                                        Uri sArtworkUri = Uri
                                                .parse("content://media/external/audio/albumart");

                                        ContentResolver res = getContentResolver();
                                        InputStream in = null;
                                        BitmapFactory.Options options = new BitmapFactory.Options();
                                        options.inSampleSize = 2;
                                        Uri uri = ContentUris
                                                .withAppendedId(sArtworkUri, mainService.getCurrentAlbumId());
                                        try {
                                            in = res.openInputStream(uri);
                                            albumBitmap = BitmapFactory.decodeStream(in, null, options);
                                            in.close();
                                        } catch (Exception e) {
                                            albumBitmap = null;
                                        }

                                        if (albumBitmap == null) {
                                            albumArt.setImageDrawable(getResources().getDrawable(R.drawable.albumart2));
                                        } else {
                                            albumArt.setImageBitmap(albumBitmap);

                                        }
                                    }

                                }
                            } catch (Exception e) {

                            }
                        }
                    }
                });
            }
        };

        // Delay 0 and period 100 ms; the timer keeps running until onDestroy cancels it.
        timer.schedule(updateTask, 0, 100);


    }

    @Override
    public void onDestroy() {
        try {
            // Stops further ticks, so no more work is posted once the activity is gone.
            timer.cancel();
        } catch (Exception e) {

        }
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        try {
            // Disables the transition animation when leaving this screen.
            overridePendingTransition(0, 0);
        } catch (Exception e) {

        }
    }

    @Override
    public void onResume() {
        // The theme is re-read on every resume, so a change made on another screen shows when the
        // user returns.
        applyTheme();
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
        try {
            // The service is started as well as bound, so it keeps running after onStop unbinds.
            // API 26 and up use startForegroundService for that start.
            serviceIntent = new Intent(this, MainService.class);
            if (Build.VERSION.SDK_INT >= 26) {
                startForegroundService(serviceIntent);
            } else {
                startService(serviceIntent);
            }
            // Binds only if not already bound. bindRequested lets onStop undo a bind that is still
            // pending.
            if (!serviceBound) {
                bindRequested = true;
                bindService(serviceIntent, serviceConnection, Context.BIND_AUTO_CREATE);
            }
        } catch (Exception e) {

        }
    }

    @Override
    public void onStop() {
        try {

            // Unbinds if bound or if a bind is pending, and clears both flags so the next onStart
            // binds again.
            if (serviceBound || bindRequested) {
                unbindService(serviceConnection);
                serviceBound = false;
                bindRequested = false;
            }
        } catch (Exception e) {

        }
        super.onStop();
    }

    /**
     * Same actions menu as the dots button and the long press, anchored to the view passed in.
     */
    public void openMenu(View v) {
        try {
            final PopupMenu popup = new PopupMenu(this, v);

            MenuInflater inflater = getMenuInflater();
            inflater.inflate(R.menu.popupmenu6, popup.getMenu());
            try {
                if (allSongsSelected) {
                    popup.getMenu().getItem(0).setTitle(getResources().getString(R.string.deselect_all));
                } else {
                    popup.getMenu().getItem(0).setTitle(getResources().getString(R.string.select_all));
                }

                if (!intentExtra.equals("favorites")) {
                    popup.getMenu().removeItem(R.id.removefromfav);
                } else {
                    popup.getMenu().removeItem(R.id.addtofav);
                }

                if (!intentExtra.equals("playlist")) {
                    popup.getMenu().removeItem(R.id.removefromplaylist);
                } else {
                    popup.getMenu().removeItem(R.id.addtoplaylist);
                }

            } catch (Exception e) {

            }

            popup.show();
            popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    try {
                        int i = item.getItemId();
                        if (i == R.id.selectall) {
                            toggleSelectAll();
                        } else if (i == R.id.playselected) {
                            playSelected();
                        } else if (i == R.id.addtofav) {
                            addToFav();
                        } else if (i == R.id.removefromfav) {
                            removeFromFavorites();
                        } else if (i == R.id.addtoplaylist) {
                            openPlaylistChooser(v);
                        } else if (i == R.id.removefromplaylist) {
                            removeFromPlaylist();
                        } else if (i == R.id.share) {
                            shareSelected();
                        } else if (i == R.id.delete) {
                            confirmDelete();
                        }
                    } catch (Exception e) {

                    }
                    return false;
                }
            });
        } catch (Exception e) {

        }
    }

    /**
     * Builds a menu from popupmenu7, which holds the new-playlist entry, plus one item per service
     * playlist. Each added item's id is its index in the service's list, and its order is that
     * index plus one. Example: playlists Rock and Jazz give ids 0 and 1, and tapping id 1 calls
     * addToPlaylist(1). Any id other than R.id.makeplaylist is treated as such an index.
     */
    public void openPlaylistChooser(View v) {

        try {
            if (selectedIds.size() > 0) {
                final PopupMenu popup = new PopupMenu(MultiSelect.this, v);
                MenuInflater inflater = getMenuInflater();
                inflater.inflate(R.menu.popupmenu7, popup.getMenu());

                try {
                    if (serviceBound) {
                        for (int x = 0; x < mainService.getPlaylists().size(); x++) {
                            popup.getMenu().add(1, x, x + 1, getResources().getString(R.string.add_to) + " " + mainService.getPlaylists().get(x).getName());
                        }
                    }
                } catch (Exception e) {

                }

                popup.show();
                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        try {
                            int i = item.getItemId();
                            if (i == R.id.makeplaylist) {
                                showNewPlaylistDialog();
                            } else {
                                addToPlaylist(item.getItemId());
                            }
                        } catch (Exception e) {

                        }
                        return false;
                    }
                });
            } else {
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.no_song_selected), Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {

        }
    }

    /**
     * Asks for a name and creates a playlist holding the ticked songs. An empty name, or an
     * unbound service, changes nothing and just closes the dialog.
     */
    public void showNewPlaylistDialog() {
        try {
            AlertDialog.Builder alert = new AlertDialog.Builder(MultiSelect.this);
            final EditText edittext = new EditText(this);
            edittext.setLayoutParams(new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.MATCH_PARENT));
            alert.setTitle(getResources().getString(R.string.create_playlist));
            alert.setView(edittext);

            alert.setPositiveButton(getResources().getString(R.string.ok),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            String text = edittext.getText().toString();
                            if (serviceBound && !text.equals("")) {
                                mainService.createPlaylist(selectedIds, text);
                                finish();
                            }
                            dialog.cancel();
                        }
                    });

            alert.setNegativeButton(getResources().getString(R.string.cancel),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog,
                                            int which) {
                            dialog.cancel();
                        }
                    });
            alert.show();
        } catch (Exception e) {

        }

    }

    /**
     * Removes ticked ids that are not in visibleList. The index advances only when an id is kept,
     * because remove shifts the next id into the same slot. Example: [5, 7, 9] with 7 gone keeps
     * 5, removes 7 to give [5, 9], leaves the index at 1, and then checks 9.
     */
    public void pruneSelection() {
        try {
            int x = 0;
            while (x < selectedIds.size()) {
                if (!isInVisibleSongs(selectedIds.get(x))) {
                    selectedIds.remove(x);
                } else {
                    x++;
                }
            }
            headerText.setText(getResources().getString(R.string.selected) + " : " + Integer.toString(selectedIds.size()));
        } catch (Exception e) {

        }

    }

    /**
     * When bound, asks the service to rescan songs, playlists and favorites, then rebuilds the
     * list from the service's data.
     */
    public void refreshClicked(View v) {
        try {

            if (serviceBound) {
                mainService.refreshSongs();
                mainService.refreshPlaylists();
                mainService.refreshFavorites();
            }

            loadSongs();

        } catch (Exception e) {

        }
    }

    public void openPlayer() {
        try {
            // REORDER_TO_FRONT brings an existing player screen forward instead of stacking a new
            // one, and NO_ANIMATION skips the transition.
            launchNow = new Intent(getApplicationContext(), PlayerActivity.class);
            try {
                launchNow.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT | Intent.FLAG_ACTIVITY_NO_ANIMATION);
            } catch (Exception e) {

            }
            startActivity(launchNow);
        } catch (Exception e) {

        }
    }

    public void searchClicked(View v) {
        try {
            // Opens search with the same flags that openPlayer uses.
            launchNow = new Intent(getApplicationContext(), SearchActivity.class);
            try {
                launchNow.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT | Intent.FLAG_ACTIVITY_NO_ANIMATION);
            } catch (Exception e) {

            }
            startActivity(launchNow);
        } catch (Exception e) {

        }
    }

    /**
     * Themes 0 to 2 use built-in background and header images. Theme -1 loads a custom wallpaper
     * PNG from external storage with header 0, and changes nothing if that file is missing. Any
     * other value falls back to theme 0's images.
     */
    public void applyTheme() {
        try {
            theme = themePrefs.getInt("theme", 0);
            if (theme >= 0 && theme < 3) {
                backImg.setImageResource(backgrounds[theme]);
                linearLayout.setBackgroundResource(headers[theme]);
            } else if (theme == -1) {
                File wallFile = new File(Environment.getExternalStorageDirectory().toString() + "/.poweraudio/customwall.png");
                if (wallFile.exists()) {
                    Bitmap bmp = BitmapFactory.decodeFile(wallFile.getAbsolutePath());
                    backImg.setImageDrawable(new BitmapDrawable(bmp));
                    linearLayout.setBackgroundResource(headers[0]);
                }
            } else {
                backImg.setImageResource(backgrounds[0]);
                linearLayout.setBackgroundResource(headers[0]);
            }
        } catch (Exception e) {

        }
    }

    /**
     * Every position returns the same listView.
     */
    public View getPageView(int position) {
        switch (position) {
            case 0:
                return listView;
            default:
                return listView;
        }
    }

    /**
     * Pager adapter with a single page, the shared listView. instantiateItem adds it to the pager,
     * destroyItem removes it, and a page matches its key object only by identity.
     */
    public class SongPagerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return 1;
        }

        @Override
        public Object instantiateItem(ViewGroup parent, int position) {
            View page = getPage(position);
            ((ViewPager) parent).addView(page, 0);
            return page;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            ((ViewPager) container).removeView((View) object);

        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == ((View) arg1);
        }

        public View getPage(int position) {
            return getPageView(position);
        }
    }


}
