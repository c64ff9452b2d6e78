/*
 * Shows the tracks and albums of one genre in a two-page pager, with a mini player that polls
 * MainService. Services start in a chain: onResume starts and binds PreferencesService, that
 * connection starts and binds MainService, and the MainService connection reads the genre extras
 * and builds the lists. If the library is still loading, the lists are built later in
 * onRepeatChanged instead. refreshLists reloads both lists from the service, replaces every
 * adapter including the pager's, and keeps the scroll positions. Nearly every service call sits in
 * a catch-all block, so calls made before binding fail silently.
 */
package renvania.musicplayer;

import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;
import com.google.android.material.slider.Slider;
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
import java.util.ArrayList;
import java.util.Collections;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

/**
 * One genre, keyed by genre_name (genre_id may be -1 and is only handed on to the multi-select
 * screen): a tracks tab and an albums tab, the song and album menus, the mini player, and the
 * starters of the genre multi-select and list-settings screens. The genre counterpart of
 * ActivityComposerSongs.
 */
public class ActivityGenreSongs extends BaseActivity implements PlaylistListener {
    MainService mainService;
    PreferencesService preferencesService;
    Intent mainServiceIntent;
    Intent preferencesServiceIntent;
    /**
     * Set only after the binder cast succeeds. onResume reads it to choose between binding the
     * services and refreshing the lists directly.
     */
    boolean serviceBound = false;
    /**
     * Takes the result of bindService in onResume and is set again on connect; onDestroy unbinds
     * only while it is true.
     */
    boolean prefsServiceBound = false;
    ViewPager viewPager;
    TabsPagerAdapter tabsAdapter;
    /**
     * The five list and grid views are inflated once and reused on every refresh; getTabView picks
     * which song view and which album view the pager shows.
     */
    ListView songsListView;
    GridView songsGridView;
    /**
     * Album views: a list, a large grid for list type 5 and a small grid for list type 4.
     */
    ListView albumsListView;
    GridView albumsGridView;
    GridView albumsSmallGridView;
    SongListAdapter songsAdapter;
    AlbumListAdapter albumsAdapter;
    /**
     * Holds a single empty-string row and replaces the real adapter on any view whose list is
     * empty.
     */
    SearchEmptyListAdapter placeholderAdapter;
    /**
     * Both lists are replaced with new ones on each refreshLists; the long-press handlers read
     * their sizes to ignore the placeholder row.
     */
    ArrayList songs = new ArrayList();
    ArrayList albums = new ArrayList();
    /**
     * Ids of songs in the same order, used as the play queue by playSong, play all and shuffle;
     * empty until the first refresh.
     */
    long[] songIds = new long[0];
    /**
     * Empty until a genre_name extra is read; the header then shows the "unknown" string.
     */
    String genreName = "";
    long genreId = -1;
    /**
     * Tab to show again after refreshLists swaps in a new pager adapter; onPageSelected keeps it
     * current.
     */
    int currentPage = 0;
    TextView headerText;
    ImageView playPauseButton;
    ImageView albumArtImage;
    TextView songNameText;
    TextView artistNameText;
    HorizontalSeekBar seekBar;
    AlertDialog loadingDialog;
    AlertDialog playlistDialog;
    /**
     * The timer thread only posts to uiHandler, which is created in onCreate and so runs the mini
     * player updates on the main thread.
     */
    Timer uiTimer;
    Handler uiHandler;
    /**
     * Last play state drawn. The icon is changed only when the service reports a different state,
     * and playPauseButtonClicked uses this value to choose between pause and resume.
     */
    boolean playing = false;
    /**
     * True between touch start and stop on the slider, so the poll does not move the thumb under
     * the user's finger.
     */
    boolean userSeeking = false;
    /**
     * Starts at -2 so the first UI poll treats the current track as a change.
     */
    long currentSongId = -2;

    ServiceConnection mainServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // If the cast fails, serviceBound stays false and the listener is not added.
            try {
                mainService = ((MainService.LocalBinder) service).getService();
                serviceBound = true;
                // Registers for the PlaylistListener callbacks below; onDestroy removes the
                // registration before unbinding.
                mainService.addListener(ActivityGenreSongs.this);
            } catch (Exception ignored) {
            }
            // The extras must be read before refreshLists, which queries the service by genreName.
            readGenreExtras();
            // Applies the bottom bar flags once on connect; onLoopChanged ignores its argument.
            onLoopChanged(true);
            // While the library loads, onRepeatChanged builds the lists and closes the dialog.
            if (mainService.isLoading()) {
                showLoadingDialog();
            } else {
                refreshLists();
                // Runs after refreshLists because it scrolls views that need their adapters in
                // place.
                handleIntentExtras();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            serviceBound = false;
        }
    };
    /**
     * The main service is started only once the preferences service is bound, so the display
     * settings are there when refreshLists builds the adapters.
     */
    ServiceConnection preferencesServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            try {
                preferencesService = ((PreferencesService.LocalBinder) service).getService();
                prefsServiceBound = true;
                mainServiceIntent = new Intent(getApplicationContext(), MainService.class);
                // The service is started as well as bound, so it keeps running when this screen
                // unbinds.
                startForegroundService(mainServiceIntent);
                bindService(mainServiceIntent, mainServiceConnection, Context.BIND_AUTO_CREATE);
            } catch (Exception ignored) {
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            prefsServiceBound = false;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            // Theme, locale, font and text size are applied before super.onCreate and
            // setContentView so the inflated layout uses them; any failure leaves the defaults in
            // place.
            SharedPreferences prefs = getApplicationContext().getSharedPreferences("my_settings", MODE_PRIVATE);
            MediaUtils.applyAutoTheme(this, prefs.getInt("theme", 0), prefs.getFloat("day_start_time", 8), prefs.getFloat("day_end_time", 20),
                    prefs.getInt("theme_color_light", 0), prefs.getInt("theme_color_dark", 0), prefs.getBoolean("use_amoled_in_day_night_mode", false));
            MediaUtils.setAppLocale(this, prefs.getString("language", "system"));
            MediaUtils.applyFontStyle(this, prefs.getInt("app_font", 0));
            MediaUtils.applyTextSizeStyle(this, prefs.getInt("app_text_size", 100));
        } catch (Exception ignored) {
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_genre_songs);
        LayoutInflater inflater = LayoutInflater.from(this);
        // Inflated without a parent so the pager can add and remove them as pages later.
        songsListView = (ListView) inflater.inflate(R.layout.listview, null);
        songsGridView = (GridView) inflater.inflate(R.layout.gridview_small, null);
        albumsListView = (ListView) inflater.inflate(R.layout.listview, null);
        albumsGridView = (GridView) inflater.inflate(R.layout.gridview, null);
        albumsSmallGridView = (GridView) inflater.inflate(R.layout.gridview_small, null);
        viewPager = findViewById(R.id.viewpager);
        headerText = findViewById(R.id.header_txt);
        playPauseButton = findViewById(R.id.play_pause);
        albumArtImage = findViewById(R.id.album_art);
        songNameText = findViewById(R.id.song_name);
        artistNameText = findViewById(R.id.artist_name);
        seekBar = findViewById(R.id.simple_seek_bar);
        seekBar.addOnSliderTouchListener(new Slider.OnSliderTouchListener() {
            @Override
            public void onStartTrackingTouch(Slider slider) {
                // Stops the poll from overwriting the slider value while the user drags it.
                userSeeking = true;
            }

            @Override
            public void onStopTrackingTouch(Slider slider) {
                // Cleared before seeking so the next poll shows the position the service reports.
                userSeeking = false;
                // The slider runs from 0 to 1000: 250 on a 200000 ms track seeks to 50000.
                mainService.seek((long) (slider.getValue() / 1000 * mainService.getTrackDuration()));
            }
        });
        // A long press opens the multi-select screen of the row's tab; an empty tab holds only the
        // placeholder row.
        AdapterView.OnItemLongClickListener songsLongClick = new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                if (songs.size() > 0) {
                    openMultiSelectSongs(((SongViewHolder) view.getTag()).songId);
                }
                return true;
            }
        };
        AdapterView.OnItemLongClickListener albumsLongClick = new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                if (albums.size() > 0) {
                    openMultiSelectAlbums(((SongViewHolder) view.getTag()).albumName, ((SongViewHolder) view.getTag()).artistName);
                }
                return true;
            }
        };
        // The list and grid views of a tab share one handler, so the long-press result does not
        // depend on the current view type.
        songsListView.setOnItemLongClickListener(songsLongClick);
        songsGridView.setOnItemLongClickListener(songsLongClick);
        albumsListView.setOnItemLongClickListener(albumsLongClick);
        albumsGridView.setOnItemLongClickListener(albumsLongClick);
        albumsSmallGridView.setOnItemLongClickListener(albumsLongClick);
        // The first poll runs after 100 ms; onDestroy cancels the timer so the thread stops
        // posting.
        uiTimer = new Timer();
        uiHandler = new Handler();
        // Polls the service every 200 ms for the mini player.
        uiTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        updateMiniPlayer();
                    }
                });
            }
        }, 100, 200);
    }

    public void updateMiniPlayer() {
        try {
            // The icon is redrawn only on a change, not on every 200 ms poll.
            if (playing != mainService.isPlaybackActive()) {
                playing = mainService.isPlaybackActive();
                playPauseButton.setImageResource(playing ? R.drawable.pause_1 : R.drawable.play_1);
            }
            if (!userSeeking) {
                // Maps the position onto the 0 to 1000 slider: 50000 ms into a 200000 ms track
                // gives 50000 × 1000 / 200000 = 250. A zero duration throws in the division, and
                // the catch leaves the bar unchanged.
                seekBar.setValue(mainService.getPosition() * 1000L / mainService.getTrackDuration());
            }
        } catch (Exception ignored) {
        }
        // A separate try, so a failure in the play state block does not skip the track info
        // update.
        try {
            if (currentSongId != mainService.getCurrentTrackId()) {
                currentSongId = mainService.getCurrentTrackId();
                songNameText.setText(mainService.getCurrentTrackTitle());
                artistNameText.setText(mainService.getArtistName());
                albumArtImage.setImageBitmap(mainService.getAlbumArtBitmap(getApplicationContext()));
                // Re-binds the song rows so anything in them that depends on the current track is
                // redrawn.
                songsAdapter.notifyDataSetChanged();
            }
        } catch (Exception ignored) {
        }
    }

    @Override
    public void onResume() {
        try {
            // While the main service is not bound, start and bind the preferences service; its
            // connection then binds the main service.
            if (!serviceBound) {
                preferencesServiceIntent = new Intent(this, PreferencesService.class);
                startForegroundService(preferencesServiceIntent);
                // Keeping bindService's result means onDestroy does not unbind a connection that
                // never bound.
                prefsServiceBound = bindService(preferencesServiceIntent, preferencesServiceConnection, Context.BIND_AUTO_CREATE);
            }
        } catch (Exception ignored) {
        }
        // On the first resume the service is not bound yet and onServiceConnected does this.
        if (serviceBound) {
            // Rebuilding on every later resume picks up changes made on screens opened from here,
            // such as list settings, sort order or multi-select.
            readGenreExtras();
            refreshLists();
            handleIntentExtras();
        }
        super.onResume();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // REORDER_TO_FRONT brings this screen back with another genre or with the scroll extras of
        // a multi-select screen; onResume reads them.
        setIntent(intent);
        super.onNewIntent(intent);
    }

    @Override
    public void onDestroy() {
        try {
            if (serviceBound) {
                // The listener is removed before unbinding so no callbacks reach a destroyed
                // activity.
                mainService.removeListener(this);
                unbindService(mainServiceConnection);
                serviceBound = false;
            }
            if (prefsServiceBound) {
                unbindService(preferencesServiceConnection);
                prefsServiceBound = false;
            }
        } catch (Exception ignored) {
        }
        try {
            // Without this the timer thread would keep posting mini player updates after the
            // screen is gone.
            uiTimer.cancel();
        } catch (Exception ignored) {
        }
        super.onDestroy();
    }

    /**
     * genre_name keys the screen; the multi-select albums screen returns without genre_id, so the
     * last id is kept then.
     */
    public void readGenreExtras() {
        try {
            String name = getIntent().getStringExtra("genre_name");
            if (name != null) {
                genreName = name;
            }
            // The current genreId is the default, so an intent without genre_id leaves it
            // unchanged.
            genreId = getIntent().getLongExtra("genre_id", genreId);
        } catch (Exception ignored) {
        }
    }

    public void refreshLists() {
        // Saves the scroll state of all five views, because setting new adapters resets their
        // positions; the states are restored after the adapters are set.
        Parcelable[] states = new Parcelable[5];
        try {
            states[0] = songsListView.onSaveInstanceState();
            states[1] = songsGridView.onSaveInstanceState();
            states[2] = albumsListView.onSaveInstanceState();
            states[3] = albumsGridView.onSaveInstanceState();
            states[4] = albumsSmallGridView.onSaveInstanceState();
        } catch (Exception ignored) {
        }
        try {
            // A new list is made before the query, so if getSongsByGenre throws, songs is left
            // empty rather than stale.
            songs = new ArrayList();
            songs.addAll(mainService.getSongsByGenre(genreName));
        } catch (Exception ignored) {
        }
        try {
            // getGenreAlbums is the genre's albums query (albums holding a track of this genre).
            albums = new ArrayList();
            albums.addAll(mainService.getGenreAlbums(genreName));
        } catch (Exception ignored) {
        }
        try {
            // Built from songs right after the query, so queue order matches row order.
            songIds = mainService.toIdArray(songs);
            // Built with the list type and display settings, so preferencesService must already be
            // bound, which the binding chain ensures.
            songsAdapter = new SongListAdapter(this, songs, mainService.getGenreSongsListType(), preferencesService.getGenreSongsDisplaySettings(),
                    mainService.isReadEmbeddedAlbumArts(), mainService.isJAudioTagger(), mainService.isReadAlbumArtsFromFilePaths(),
                    mainService.isHighlightPlayingTrackInLists(), mainService.isLoadAlbumArtsInLists(), mainService.isExtraSpacingInListMenu(), false);
            albumsAdapter = new AlbumListAdapter(this, albums, mainService.getGenreAlbumsListType(), preferencesService.getGenreAlbumsDisplaySettings(),
                    mainService.isReadEmbeddedAlbumArts(), mainService.isJAudioTagger(), mainService.isReadAlbumArtsFromFilePaths(),
                    mainService.isLoadAlbumArtsInLists(), mainService.isExtraSpacingInListMenu());
            // One placeholder row, with an empty string as its only item.
            placeholderAdapter = new SearchEmptyListAdapter(this, new ArrayList<>(Collections.singleton("")));
            // Each view gets the real adapter only when its list has items; the list and grid of a
            // tab share one adapter instance.
            songsListView.setAdapter(songs.size() > 0 ? songsAdapter : placeholderAdapter);
            songsGridView.setAdapter(songs.size() > 0 ? songsAdapter : placeholderAdapter);
            albumsListView.setAdapter(albums.size() > 0 ? albumsAdapter : placeholderAdapter);
            albumsGridView.setAdapter(albums.size() > 0 ? albumsAdapter : placeholderAdapter);
            albumsSmallGridView.setAdapter(albums.size() > 0 ? albumsAdapter : placeholderAdapter);
        } catch (Exception ignored) {
        }
        try {
            // Restoring after the new adapters are set keeps the user's scroll position across a
            // refresh.
            songsListView.onRestoreInstanceState(states[0]);
            songsGridView.onRestoreInstanceState(states[1]);
            albumsListView.onRestoreInstanceState(states[2]);
            albumsGridView.onRestoreInstanceState(states[3]);
            albumsSmallGridView.onRestoreInstanceState(states[4]);
        } catch (Exception ignored) {
        }
        try {
            // An empty genreName shows the "unknown" string instead of a blank header.
            headerText.setText(genreName.isEmpty() ? getString(R.string.unknown) : genreName);
        } catch (Exception ignored) {
        }
        // A new pager adapter on every refresh picks the views that match the list types.
        tabsAdapter = new TabsPagerAdapter(2, new String[]{getString(R.string.tracks), getString(R.string.albums)});
        viewPager.setAdapter(tabsAdapter);
        // Clearing first keeps repeated refreshes from stacking page listeners that would each
        // call updateTabs.
        viewPager.clearOnPageChangeListeners();
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageSelected(int position) {
                currentPage = position;
                updateTabs();
            }
        });
        // Keeps both pages attached, so switching tabs does not destroy either view.
        viewPager.setOffscreenPageLimit(2);
        // A new adapter starts on page 0; this returns to the tab that was shown, without
        // animation.
        viewPager.setCurrentItem(currentPage, false);
        // Called directly because selecting the page already shown does not fire onPageSelected.
        updateTabs();
    }

    /**
     * Play all and shuffle apply to the tracks tab only.
     */
    public void updateTabs() {
        try {
            findViewById(R.id.shuffle_button).setVisibility(viewPager.getCurrentItem() == 0 ? View.VISIBLE : View.GONE);
            findViewById(R.id.play_all_button).setVisibility(viewPager.getCurrentItem() == 0 ? View.VISIBLE : View.GONE);
            TextView tab1 = findViewById(R.id.tab_item_1);
            TextView tab2 = findViewById(R.id.tab_item_2);
            // Only the selected tab's label gets the selected text colour.
            tab1.setTextColor(getColor(viewPager.getCurrentItem() == 0 ? R.color.tabLayoutSelectedTxtColor : R.color.tabLayoutTxtColor));
            tab2.setTextColor(getColor(viewPager.getCurrentItem() == 1 ? R.color.tabLayoutSelectedTxtColor : R.color.tabLayoutTxtColor));
        } catch (Exception ignored) {
        }
    }

    /**
     * Restores the tab and scroll position sent back by ActivityMultiSelectGenreSongs or
     * ActivityMultiSelectGenreAlbums, then drops the extras so a later resume does not jump again.
     */
    public void handleIntentExtras() {
        try {
            int pos = getIntent().getIntExtra("tmp1", -1);
            int top = getIntent().getIntExtra("tmp2", -1);
            // A top offset of -1 is a valid value for a row partly scrolled off, so the presence
            // of tmp2 is checked instead of comparing it with the default.
            boolean hasOffset = getIntent().hasExtra("tmp2");
            String method = getIntent().getStringExtra("intent_extra");
            getIntent().removeExtra("tmp1");
            getIntent().removeExtra("tmp2");
            // tmp5, the saved list state sent to the multi-select screen, is dropped without being
            // read.
            getIntent().removeExtra("tmp5");
            getIntent().removeExtra("intent_extra");
            // Scrolls only when the position, the offset and the caller tag are all present.
            if (pos != -1 && hasOffset && method != null) {
                // The album multi-select tag selects the albums tab; any other tag goes to the
                // tracks tab.
                if (method.equals("multiselect_genre_albums")) {
                    viewPager.setCurrentItem(1, false);
                    if (mainService.getGenreAlbumsListType() == 5) {
                        // Grids only support setSelection, so the pixel offset is lost there.
                        // Lists use it: pos 12 with top -30 shows row 12 with 30 px hidden above
                        // the top edge.
                        albumsGridView.setSelection(pos);
                    } else if (mainService.getGenreAlbumsListType() == 4) {
                        albumsSmallGridView.setSelection(pos);
                    } else {
                        albumsListView.setSelectionFromTop(pos, top);
                    }
                } else {
                    viewPager.setCurrentItem(0, false);
                    if (mainService.getGenreSongsListType() == 4) {
                        songsGridView.setSelection(pos);
                    } else {
                        songsListView.setSelectionFromTop(pos, top);
                    }
                }
            }
        } catch (Exception ignored) {
        }
    }

    public boolean isCurrentSong(long songId) {
        // Compares with the track id seen by the last poll, so the answer can lag the service by
        // up to one 200 ms poll.
        return songId == currentSongId;
    }

    public void songClicked(View view) {
        try {
            playSong(((SongViewHolder) view.getTag()).songId);
            // Opens the player only when the open-player-on-song-click setting is on;
            // bottomClicked ignores its view argument.
            if (mainService.isOpenPlayerScreenOnSongClick()) {
                bottomClicked(null);
            }
        } catch (Exception ignored) {
        }
    }

    public void songsListImageClicked(View view) {
        // A tap on a song row's image acts like a tap on the row.
        songClicked(view);
    }

    /**
     * The track already loaded is resumed, not restarted; the queue becomes this genre's tracks.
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
            // Runs in both branches, so the queue becomes this genre's tracks even when the same
            // track is only resumed.
            mainService.setPlaylistSource(songIds, genreName, getString(R.string.genre), false, false);
        } catch (Exception ignored) {
        }
    }

    public void albumClicked(View v) {
        try {
            SongViewHolder holder = (SongViewHolder) v.getTag();
            Intent i = new Intent(getApplicationContext(), ActivityAlbumSongs.class);
            i.putExtra("album_name", holder.albumName);
            i.putExtra("artist_name", holder.artistName);
            i.putExtra("album_id", holder.albumId);
            // REORDER_TO_FRONT brings back an album screen that is already open instead of
            // stacking a new one.
            i.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            startActivity(i);
        } catch (Exception ignored) {
        }
    }

    public void albumsListImageClicked(View v) {
        try {
            // A tap on an album row's image plays the album instead of opening it.
            playAlbum(((SongViewHolder) v.getTag()).albumName, ((SongViewHolder) v.getTag()).artistName);
        } catch (Exception ignored) {
        }
    }

    public void playAlbum(String albumName, String artistName) {
        try {
            // Repeat modes 1 and 4 are reset to 0 before the album starts; mode 3 is reset only
            // when the cancel-shuffle-on-play-category setting is on.
            if (mainService.getRepeatMode() == 1 || mainService.getRepeatMode() == 4) {
                mainService.setRepeatMode(0);
            }
            if (mainService.isCancelShuffleOnPlayCategory() && mainService.getRepeatMode() == 3) {
                mainService.setRepeatMode(0);
            }
            long[] ids = mainService.toIdArray(mainService.findTracks(albumName, artistName));
            // An album with no tracks throws here, and the catch skips both playing and the toast.
            mainService.playTrackNow(ids[0]);
            // The queue becomes the album's tracks, labelled with the album's name.
            mainService.setPlaylistSource(ids, albumName, getString(R.string.album), false, false);
            mainService.showToast(getApplicationContext(), getString(R.string.playing_this_album), 0);
        } catch (Exception ignored) {
        }
    }

    public void openSongMenu(View v) {
        try {
            // The id is read when the menu opens, so the listener acts on that row even if the
            // view is later reused for another item.
            long songId = ((SongViewHolder) v.getTag()).songId;
            PopupMenu popup = new PopupMenu(this, v);
            getMenuInflater().inflate(R.menu.menu_genre_song, popup.getMenu());
            popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    try {
                        if (item.getItemId() == R.id.play) {
                            playSong(songId);
                        } else if (item.getItemId() == R.id.play_next) {
                            mainService.addToQueueNext(songId);
                        } else if (item.getItemId() == R.id.add_to_queue) {
                            mainService.enqueueLast(songId);
                        } else if (item.getItemId() == R.id.add_to_playlist) {
                            // A one-element list lets a single song use the same playlist dialog
                            // as a whole album.
                            ArrayList ids = new ArrayList();
                            ids.add(songId);
                            showPlaylistMenu(ids);
                        }
                    } catch (Exception ignored) {
                    }
                    return true;
                }
            });
            popup.show();
        } catch (Exception ignored) {
        }
    }

    public void openAlbumMenu(View v) {
        try {
            // Album name and artist are captured when the menu opens and together identify the
            // album in every action below.
            String albumName = ((SongViewHolder) v.getTag()).albumName;
            String artistName = ((SongViewHolder) v.getTag()).artistName;
            PopupMenu popup = new PopupMenu(this, v);
            getMenuInflater().inflate(R.menu.menu_genre_album, popup.getMenu());
            popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    try {
                        if (item.getItemId() == R.id.play) {
                            playAlbum(albumName, artistName);
                        } else if (item.getItemId() == R.id.open) {
                            // Open reuses albumClicked with the anchor view, which reads the
                            // view's tag again.
                            albumClicked(v);
                        } else if (item.getItemId() == R.id.play_next) {
                            // Play next and add to queue pass all of the album's track ids in one
                            // call.
                            mainService.addAllToQueueNext(mainService.toIdArray(mainService.findTracks(albumName, artistName)));
                        } else if (item.getItemId() == R.id.add_to_queue) {
                            mainService.enqueueAllLast(mainService.toIdArray(mainService.findTracks(albumName, artistName)));
                        } else if (item.getItemId() == R.id.add_to_playlist) {
                            showPlaylistMenu(mainService.songsToIds(mainService.findTracks(albumName, artistName)));
                        }
                    } catch (Exception ignored) {
                    }
                    return true;
                }
            });
            popup.show();
        } catch (Exception ignored) {
        }
    }

    /**
     * Lists every playlist by name, plus "new playlist"; the song ids go to the one tapped.
     */
    public void showPlaylistMenu(ArrayList ids) {
        try {
            LayoutInflater inflater = LayoutInflater.from(this);
            LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.layout_dialog_menu_playlists_list, null);
            LinearLayout container = layout.findViewById(R.id.items_container);
            layout.findViewById(R.id.new_playlist).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The list dialog is closed before the naming dialog opens, and the ids are
                    // carried over.
                    playlistDialog.cancel();
                    showCreatePlaylistDialog(ids);
                }
            });
            ArrayList playlists = mainService.getSortedPlaylists();
            for (int i = 0; i < playlists.size(); i++) {
                TextView textView = (TextView) inflater.inflate(R.layout.layout_playlist_item_text, layout, false);
                textView.setText(((Playlist2) playlists.get(i)).getName());
                // The playlist name is stored as the tag, so one click handler reads it back;
                // playlists are addressed by name.
                textView.setTag(((Playlist2) playlists.get(i)).getName());
                textView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mainService.addSongsToPlaylist((String) v.getTag(), ids);
                        playlistDialog.cancel();
                    }
                });
                container.addView(textView);
                // A divider follows each playlist row, including the last one.
                container.addView(inflater.inflate(R.layout.layout_playlist_item_divider, layout, false));
            }
            AlertDialog.Builder dialog = new AlertDialog.Builder(this);
            dialog.setView(layout);
            // Kept so the row and new-playlist clicks can close the dialog.
            playlistDialog = dialog.show();
        } catch (Exception ignored) {
        }
    }

    public void showCreatePlaylistDialog(ArrayList ids) {
        try {
            LinearLayout layout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.layout_dialog_create_playlist, null);
            EditText editText = layout.findViewById(R.id.edit_text);
            AlertDialog.Builder dialog = new AlertDialog.Builder(this);
            dialog.setView(layout);
            dialog.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    // Whitespace-only input counts as empty and gives a toast instead of a
                    // playlist; the dialog closes in both cases.
                    String name = editText.getText().toString().trim();
                    if (!name.isEmpty()) {
                        mainService.createPlaylistWithSongs(ids, name);
                    } else {
                        mainService.showToast(getApplicationContext(), getString(R.string.empty_name), 0);
                    }
                    dialog.cancel();
                }
            });
            dialog.setNegativeButton(getResources().getString(R.string.cancel), null);
            dialog.show();
        } catch (Exception ignored) {
        }
    }

    public void playAllButtonClicked(View view) {
        try {
            // This check keeps songIds[0] below from running on an empty genre.
            if (songs.size() == 0) {
                mainService.showToast(getApplicationContext(), getString(R.string.empty_list), 0);
                return;
            }
            if (mainService.getRepeatMode() == 1 || mainService.getRepeatMode() == 4) {
                mainService.setRepeatMode(0);
            }
            // Same repeat reset as playAlbum, but shuffle is cancelled according to the
            // cancel-shuffle-on-play-all setting.
            if (mainService.isCancelShuffleOnPlayAll() && mainService.getRepeatMode() == 3) {
                mainService.setRepeatMode(0);
            }
            // Play all always starts from the first song in list order.
            mainService.playTrackNow(songIds[0]);
            mainService.setPlaylistSource(songIds, genreName, getString(R.string.genre), false, false);
            mainService.showToast(getApplicationContext(), getString(R.string.playing_this_list), 0);
        } catch (Exception ignored) {
        }
    }

    public void shuffleButtonClicked(View view) {
        try {
            if (songs.size() == 0) {
                mainService.showToast(getApplicationContext(), getString(R.string.empty_list), 0);
                return;
            }
            // The index is in the range 0 to length minus 1: with 10 songs it is 0 to 9. playSong
            // also sets this genre as the source.
            playSong(songIds[new Random().nextInt(songIds.length)]);
            // Play state 3 (shuffle) is set after the source, so it applies to this genre's list.
            mainService.setRepeatMode(3);
            mainService.showToast(getApplicationContext(), getString(R.string.shuffling_this_list), 0);
        } catch (Exception ignored) {
        }
    }

    public void openMultiSelectSongs(long songId) {
        try {
            // Chooses the view the tracks tab is showing; type 4 is the grid, and a long press
            // only gets here when the list is not empty.
            AbsListView view = mainService.getGenreSongsListType() == 4 ? songsGridView : songsListView;
            Intent i = new Intent(getApplicationContext(), ActivityMultiSelectGenreSongs.class);
            // tmp1 is the first visible row and tmp2 its top offset; the multi-select screen sends
            // them back for handleIntentExtras.
            i.putExtra("tmp1", view.getFirstVisiblePosition());
            // With no child rows getChildAt returns null, the call throws, and the catch skips
            // starting the screen.
            i.putExtra("tmp2", view.getChildAt(0).getTop());
            i.putExtra("tmp5", view.onSaveInstanceState());
            // tmp3 carries the long-pressed song's id, and intent_extra tags the caller as genre
            // songs.
            i.putExtra("tmp3", songId);
            i.putExtra("intent_extra", "genre_songs");
            i.putExtra("genre_name", genreName);
            i.putExtra("genre_id", genreId);
            startActivity(i);
        } catch (Exception ignored) {
        }
    }

    public void openMultiSelectAlbums(String albumName, String artistName) {
        try {
            // Same choice as getTabView: type 5 is the large grid, type 4 the small grid, and
            // anything else the list.
            AbsListView view = mainService.getGenreAlbumsListType() == 5 ? albumsGridView
                    : mainService.getGenreAlbumsListType() == 4 ? albumsSmallGridView : albumsListView;
            Intent i = new Intent(getApplicationContext(), ActivityMultiSelectGenreAlbums.class);
            i.putExtra("tmp1", view.getFirstVisiblePosition());
            i.putExtra("tmp2", view.getChildAt(0).getTop());
            i.putExtra("tmp5", view.onSaveInstanceState());
            // The album is passed as name and artist, the same pair used by findTracks.
            i.putExtra("tmp3", albumName);
            i.putExtra("tmp4", artistName);
            i.putExtra("intent_extra", "genre_albums");
            i.putExtra("genre_name", genreName);
            startActivity(i);
        } catch (Exception ignored) {
        }
    }

    /**
     * Opens the list settings of the tab shown: ActivitySettingsListsGenreSongs or
     * ActivitySettingsListsGenreAlbums.
     */
    public void listOptionsButtonClicked(View view) {
        try {
            Intent i = new Intent(getApplicationContext(), viewPager.getCurrentItem() == 0 ? ActivitySettingsListsGenreSongs.class : ActivitySettingsListsGenreAlbums.class);
            // REORDER_TO_FRONT reuses an open settings screen; on return, onResume rebuilds the
            // lists with the new options.
            i.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            startActivity(i);
        } catch (Exception ignored) {
        }
    }

    /**
     * Songs: list types 1-4 (4 = grid); albums: 1-5 (4 = small grid, 5 = large grid).
     */
    public void viewAsButtonClicked(View view) {
        try {
            boolean songsTab = viewPager.getCurrentItem() == 0;
            LinearLayout layout = (LinearLayout) LayoutInflater.from(this).inflate(songsTab ? R.layout.chooser_songs_list_type : R.layout.chooser_albums_list_type, null);
            RadioGroup chooser = layout.findViewById(R.id.chooser);
            int listType = songsTab ? mainService.getGenreSongsListType() : mainService.getGenreAlbumsListType();
            // Buttons sit at even child indices: type n is child 2(n-1).
            if (listType >= 1 && 2 * (listType - 1) < chooser.getChildCount()) {
                ((RadioButton) chooser.getChildAt(2 * (listType - 1))).setChecked(true);
            }
            // Radio ids map to list types by position: list_type_3 checked gives type 3.
            final int[] ids = {R.id.list_type_1, R.id.list_type_2, R.id.list_type_3, R.id.list_type_4, R.id.list_type_5};
            AlertDialog.Builder dialog = new AlertDialog.Builder(this);
            dialog.setView(layout);
            dialog.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    // If no button matches, the stored type stays as it was, but the lists are
                    // still rebuilt.
                    for (int type = 1; type <= ids.length; type++) {
                        if (chooser.getCheckedRadioButtonId() == ids[type - 1]) {
                            if (songsTab) {
                                mainService.setGenreSongsListType(type);
                            } else {
                                mainService.setGenreAlbumsListType(type);
                            }
                        }
                    }
                    dialog.cancel();
                    // Rebuilding the adapters and the pager applies the new type at once.
                    refreshLists();
                }
            });
            dialog.show();
        } catch (Exception ignored) {
        }
    }

    /**
     * The composer screen's sort choosers hold the same keys. Ascending stores the key,
     * descending the key with "_inverse".
     */
    public void sortButtonClicked(View view) {
        try {
            boolean songsTab = viewPager.getCurrentItem() == 0;
            LinearLayout layout = (LinearLayout) LayoutInflater.from(this).inflate(songsTab ? R.layout.chooser_sort_composer_songs : R.layout.chooser_sort_composer_albums, null);
            RadioGroup chooser = layout.findViewById(R.id.chooser);
            // Stripping the suffix checks the same button in either direction: a stored key ending
            // in "_inverse" checks the button named by the key without it.
            String sortOrder = (songsTab ? mainService.getSortGenreSongs() : mainService.getSortGenreAlbums()).replace("_inverse", "");
            for (int i = 0; i < chooser.getChildCount(); i++) {
                View child = chooser.getChildAt(i);
                // Buttons are matched to sort keys through their resource entry names.
                if (child instanceof RadioButton && getResources().getResourceEntryName(child.getId()).equals(sortOrder)) {
                    ((RadioButton) child).setChecked(true);
                }
            }
            AlertDialog.Builder dialog = new AlertDialog.Builder(this);
            dialog.setView(layout);
            // One listener serves both buttons; which tells descending from ascending.
            DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // With nothing checked, the stored sort order is left unchanged, but the lists
                    // are still rebuilt.
                    if (chooser.getCheckedRadioButtonId() != -1) {
                        String key = getResources().getResourceEntryName(chooser.getCheckedRadioButtonId())
                                + (which == DialogInterface.BUTTON_NEGATIVE ? "_inverse" : "");
                        if (songsTab) {
                            mainService.setSortGenreSongs(key);
                        } else {
                            mainService.setSortGenreAlbums(key);
                        }
                    }
                    dialog.cancel();
                    refreshLists();
                }
            };
            dialog.setPositiveButton(getResources().getString(R.string.ascending), listener);
            dialog.setNegativeButton(getResources().getString(R.string.descending), listener);
            dialog.show();
        } catch (Exception ignored) {
        }
    }

    public void showLoadingDialog() {
        try {
            AlertDialog.Builder dialog = new AlertDialog.Builder(this);
            dialog.setView(LayoutInflater.from(this).inflate(R.layout.layout_loading_media_files, null));
            // Cannot be dismissed by the user; only onRepeatChanged closes it.
            dialog.setCancelable(false);
            loadingDialog = dialog.show();
        } catch (Exception ignored) {
        }
    }

    public void tabLayoutClicked(View v) {
        // Any tab view other than tab_item_2 selects the tracks tab; onPageSelected then updates
        // the tab bar.
        viewPager.setCurrentItem(v.getId() == R.id.tab_item_2 ? 1 : 0);
    }

    public void backButtonClicked(View view) {
        finish();
    }

    public void bottomClicked(View view) {
        try {
            Intent i = new Intent(getApplicationContext(), ActivityPlayer.class);
            // REORDER_TO_FRONT brings back a player screen that is already open.
            i.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            startActivity(i);
        } catch (Exception ignored) {
        }
    }

    public void playPauseButtonClicked(View view) {
        try {
            // Acts on the state seen at the last poll, so a tap just after a state change follows
            // the earlier state.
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

    public void nextButtonClicked(View view) {
        try {
            mainService.playNext();
        } catch (Exception ignored) {
        }
    }

    /**
     * Library reloaded: the lists are rebuilt, then the loading dialog closes.
     */
    @Override
    public void onRepeatChanged(boolean enabled) {
        refreshLists();
        // Covers the case where loading was still running on connect and the scroll extras were
        // not applied yet.
        handleIntentExtras();
        try {
            // Null when the dialog was never shown.
            if (loadingDialog != null) {
                loadingDialog.cancel();
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Display flags changed: the simple seek bar and the previous/next buttons follow them. A tap
     * on the mini player (bottom) opens the player.
     */
    @Override
    public void onLoopChanged(boolean enabled) {
        try {
            // The simple seek bar needs both the extended bottom bar and the simple seek bar
            // flags.
            seekBar.setVisibility(mainService.isShowExtendedBottomBar() && mainService.isShowSimpleSeekBar() ? View.VISIBLE : View.GONE);
            findViewById(R.id.prev).setVisibility(mainService.isShowBottomBarPreviousNextButtons() ? View.VISIBLE : View.GONE);
            findViewById(R.id.next).setVisibility(mainService.isShowBottomBarPreviousNextButtons() ? View.VISIBLE : View.GONE);
            // The bottom bar is made visible whenever the flags are applied.
            findViewById(R.id.bottom).setVisibility(View.VISIBLE);
        } catch (Exception ignored) {
        }
    }

    @Override
    public void onShuffleChanged(boolean enabled) {
        // This callback closes the screen.
        finish();
    }

    @Override
    public void onSortChanged(String message) {
    }

    /**
     * Two tabs, tracks and albums; the pages are the activity's own list and grid views.
     */
    public class TabsPagerAdapter extends PagerAdapter {
        int tabCount;
        String[] tabTitles;

        public TabsPagerAdapter(int tabCount, String[] titles) {
            this.tabCount = tabCount;
            this.tabTitles = titles;
        }

        @Override
        public int getCount() {
            return tabCount;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The view is chosen from the current list type and list sizes; refreshLists makes a
            // new adapter so this runs again after a change.
            View view = getTabView(position);
            ((ViewPager) container).addView(view, 0);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            ((ViewPager) container).removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Each page's key is its own view, so the match is by identity.
            return view == object;
        }

        /**
         * An empty tab always shows its list, which holds the placeholder row.
         */
        public View getTabView(int position) {
            if (position == 0) {
                // The grid is used only for type 4 with songs present; an empty list keeps the
                // list view and its placeholder row.
                return mainService.getGenreSongsListType() == 4 && songs.size() > 0 ? songsGridView : songsListView;
            }
            // Type 5 with albums present uses the large grid, and type 4 the small grid.
            if (mainService.getGenreAlbumsListType() == 5 && albums.size() > 0) {
                return albumsGridView;
            } else if (mainService.getGenreAlbumsListType() == 4 && albums.size() > 0) {
                return albumsSmallGridView;
            }
            return albumsListView;
        }
    }
}
