/*
 * Hosts the main library screen of a music player. It has six swipeable pages (songs, albums,
 * artists, genres, playlists, folders), a mini player bar, and menus for sorting, playlists, the
 * sleep timer, the equalizer, settings and quitting. Playback and the song, genre and playlist
 * data live in MainService: onStart starts and binds it, onStop unbinds it, and many actions check
 * serviceBound before calling it. refreshLists pulls data from the service, groups songs into
 * albums, artists and folders, sorts each page by the service's stored sort key and installs fresh
 * adapters. A Timer ticks every 100 ms and, on the main thread, keeps the play/pause icon, title,
 * artist and album art in step with the service.
 */
package renvania.musicplayer;

import android.Manifest;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.media.RingtoneManager;
import android.media.audiofx.AudioEffect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.support.design.widget.NavigationView;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.text.InputType;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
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
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Timer;
import java.util.TimerTask;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.select.Elements;

import power.amp.musicplayer.pi.audioplayer.R;

/**
 * Registered in onCreate as the navigation view's item listener. Page indices are the same
 * everywhere in this class: 0 songs, 1 albums, 2 artists, 3 genres, 4 playlists, 5 folders.
 */
public class MainActivity extends android.support.v7.app.c implements NavigationView.OnNavigationItemSelectedListener {

    /**
     * Serves the six list views that onCreate builds once. Nothing is inflated here, so a given
     * position always gets the same View instance back, and that view keeps its adapter and scroll
     * state between visits.
     */
    public class MainPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            // Fixed at six to match the indices 0 to 5 used by getPageView, the drawer handler,
            // the page listener and refreshLists.
            return 6;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Each page object is the View itself, so an identity comparison is all the pager
            // needs.
            return view == (View) object;
        }

        public View getPageView(int index) {
            // Any index outside 0 to 5 falls back to the songs list. MainActivity.getPageView
            // repeats this mapping, so a change of page order must be made in both places.
            return (index == 0) ? songsList : (index == 1) ? albumsGrid : (index == 2) ? artistsList : (index == 3) ? genresList :
                    (index == 4) ? playlistsList : (index == 5) ? foldersList : songsList;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The prebuilt view is added at child index 0. onCreate sets an offscreen limit of 5
            // and there are only six pages, so every page stays within the limit of the current
            // page and stays attached instead of being torn down and re-added.
            View view = getPageView(position);
            ((ViewPager) container).addView(view, 0);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            ((ViewPager) container).removeView((View) object);
        }


    }

    /**
     * Created afresh on each first back press, only to post the two-second reset of
     * backPressedOnce.
     */
    Handler backHandler;
    /**
     * Scheduled by timer every 100 ms. Each run only posts UI work through uiHandler.
     */
    TimerTask refreshTask;
    /**
     * Created in onCreate on the main thread. TimerTask runs on the Timer's own background thread,
     * so view changes are posted through this handler.
     */
    Handler uiHandler;
    /**
     * Cancelled in onDestroy so that ticks stop once the activity is gone.
     */
    Timer timer;
    LayoutInflater inflater;
    ViewPager pager;
    GridView albumsGrid;

    SharedPreferences themePrefs;
    SharedPreferences.Editor themeEditor;
    /**
     * Read from themesettings in applyTheme. Values 0 to 2 index themeBackgrounds and themeHeaders
     * together, -1 selects a custom wallpaper file, and any other value is treated as 0.
     */
    int themeIndex = 0;
    /**
     * Parallel with themeHeaders. applyTheme accepts indices below 3, so both arrays need at least
     * three entries in matching order.
     */
    int[] themeBackgrounds = {R.drawable.z_bk_1, R.drawable.z_bk_2,
            R.drawable.z_bk_3};
    int[] themeHeaders = {R.drawable.z_h_1, R.drawable.z_h_2, R.drawable.z_h_3};
    LinearLayout rootLayout;
    ImageView backImage;
    LinearLayout headerLayout;

    ImageView prevButton;
    ImageView playPauseButton;
    ImageView nextButton;
    ImageView dotsIndicator;
    TextView headerText;

    /**
     * The most recently decoded art bitmap, or null when opening or decoding failed.
     */
    Bitmap albumArt;
    boolean artLoaded = false;
    /**
     * The song id last shown in the mini player. Starting at -1 keeps it out of step with real
     * song ids, so the first tick fills in the title and art.
     */
    long currentSongId = -1L;
    Uri currentUri;
    /**
     * Loaded from the getprocount key and increased by one in each onCreate. The back and quit
     * paths compare it against the rating-prompt rule.
     */
    int feedbackPromptCount = 0;
    /**
     * Increased by one and saved under appstartcount in onCreate; a negative stored value is reset
     * to 0.
     */
    int appStartCount = 0;
    int pageIndex = 0;
    /**
     * The page refreshLists moves the pager to. It is seeded from the startupscreen setting and
     * overwritten by the page listener while bound, so a refresh keeps the user on the page they
     * were viewing.
     */
    int startPageIndex = 0;
    /**
     * True for two seconds after a first back press on the songs page; a second press within that
     * window exits.
     */
    boolean backPressedOnce = false;

    /**
     * Read-storage permission state. Until it is true, onStart neither starts nor binds the
     * service.
     */
    boolean hasStoragePermission = false;
    /**
     * Set true only at the end of onServiceConnected. Set false on disconnect, in onStop and in
     * exitApp.
     */
    boolean serviceBound = false;
    /**
     * True from the bindService call until the unbind. This lets onStop and exitApp unbind even
     * when the connection callback has not yet arrived.
     */
    boolean bindRequested = false;
    /**
     * Local view of whether audio is playing. The play button flips it immediately, and each tick
     * resets it from service.isPlaying when the two disagree.
     */
    boolean playing = false;
    /**
     * Copied from service.isPlayingUri on each track change. While true, tapping a song whose id
     * matches the current id goes through playSong instead of play.
     */
    boolean currentIsStream = false;
    NavigationView navView;
    DrawerLayout drawerLayout;
    /**
     * Null until the first connection. The sort dialogs and refreshLists call it without checking
     * serviceBound and rely on their catch blocks when it is null.
     */
    MainService service;
    Intent serviceIntent;
    /**
     * The mysettings file. onCreate reads keepscreenon, startupscreen, rateapp, appstartcount and
     * getprocount from it, and the rating dialogs write rateapp back.
     */
    SharedPreferences settingsPrefs;
    SharedPreferences.Editor settingsEditor;
    Intent intent;
    Handler updateHandler;
    /**
     * versionName of the installed package. It is read just before being compared with the version
     * found on the store page.
     */
    String installedVersion = "";
    /**
     * Rebuilt by refreshLists. Songs, genres and playlists come from the service; albums, artists
     * and folders are grouped from the sorted songs.
     */
    ArrayList<Song> songs;
    ArrayList<Album> albums;
    ArrayList<Artist> artists;
    ArrayList<Genre> genres;
    ArrayList<Playlist> playlists;
    ArrayList<FolderGroup> folders;
    MainPagerAdapter pagerAdapter;

    ListView songsList;
    ListView artistsList;
    ListView genresList;
    ListView playlistsList;
    ListView foldersList;

    /**
     * Scroll states saved at the start of refreshLists and restored at its end, because installing
     * a new adapter resets a list's position.
     */
    Parcelable songsListState;
    Parcelable albumsGridState;
    Parcelable artistsListState;
    Parcelable genresListState;
    Parcelable playlistsListState;
    Parcelable foldersListState;

    /**
     * Replaced with new instances on every refreshLists call, never updated in place.
     */
    SongAdapter songsAdapter;
    AlbumGridAdapter albumsAdapter;
    ArtistAdapter artistsAdapter;
    GenreAdapter genresAdapter;
    PlaylistsAdapter playlistsAdapter;
    FoldersAdapter foldersAdapter;

    /**
     * Value of the startupscreen setting. Text it does not recognise maps to the songs page.
     */
    String startupScreen = "songs";
    Typeface typeface;
    TextView songNameView;
    TextView artistNameView;
    ImageView dotsButton;
    ImageView albumArtView;
    boolean rated = false;
    /**
     * Song ids in the order shown on the songs page. This array becomes the service queue when
     * playback starts from that page.
     */
    long[] songIds;
    /**
     * When true, onCreate adds FLAG_KEEP_SCREEN_ON to the window once.
     */
    boolean keepScreenOn = false;
    /**
     * Ensures the uri the activity was launched with plays only once. It is saved in
     * onSaveInstanceState, so a recreated activity that reconnects to the service does not replay
     * it.
     */
    boolean intentPlayed = false;
    /**
     * Bridges the bound service into the activity. On connection it fetches the service, handles
     * the launch uri and builds the lists.
     */
    private ServiceConnection serviceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder serviceBinder) {
            // The cast assumes MainService's local binder. If it throws, service keeps its
            // previous value, but the steps below still run and serviceBound is still set to true.
            try {

                MainService.LocalBinder binder = (MainService.LocalBinder) serviceBinder;
                service = binder.getService();
            } catch (Exception e) {
            }

            try {

                // Plays the intent's data uri, for example a file opened from another app, at most
                // once per activity instance.
                if (getIntent().getData() != null && !intentPlayed) {
                    Uri data = getIntent().getData();
                    service.playUri(data);
                    intentPlayed = true;
                }
            } catch (Exception e) {
            }

            // refreshLists runs before serviceBound becomes true; it uses service directly, while
            // the page listener's header updates only work after the flag is set.
            refreshLists();
            serviceBound = true;
        }


        @Override
        public void onServiceDisconnected(ComponentName name) {
            serviceBound = false;
        }

    };

    /**
     * Asks for confirmation before deleting a song. The service call and the refresh happen only
     * if the service is still bound when OK is pressed; either button closes the dialog.
     */
    public void confirmDeleteSong(final long id) {

        try {
            android.support.v7.app.b.a dialogBuilder = new android.support.v7.app.b.a(
                    this);

            dialogBuilder.a(getResources().getString(
                    R.string.delete_song));
            dialogBuilder.a(getResources().getString(R.string.ok),
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (serviceBound) {
                                service.deleteSong(id);
                                refreshLists();

                            }
                            dialog.cancel();
                        }
                    });
            dialogBuilder.b(getResources().getString(R.string.cancel),
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    });
            dialogBuilder.c();
        } catch (Exception e) {

        }
    }

    /**
     * Adds to popupmenu7 one "add to" entry per service playlist. Each entry's item id is the
     * playlist's position in service.getPlaylists(), so the click handler can map the id back to a
     * playlist.
     */
    public void showSongMenu(final long id, View view) {

        try {
            PopupMenu popupMenu = new PopupMenu(MainActivity.this, view);
            MainActivity.this.getMenuInflater().inflate(
                    R.menu.popupmenu7, popupMenu.getMenu());
            if (serviceBound) {
                try {
                    // Item i gets id i and order i+1. For example, playlists A and B become ids 0
                    // and 1, labelled with the add_to text followed by the name. If reading the
                    // playlists fails, the menu shows without these entries.
                    for (int i = 0; i < service.getPlaylists().size(); i++) {
                        popupMenu.getMenu().add(1, i, i + 1,
                                getResources().getString(R.string.add_to) + " "
                                        + ((Playlist) service.getPlaylists().get(i)).getName());
                    }
                } catch (Exception e) {

                }

            }
            popupMenu.show();
            popupMenu
                    .setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {

                        @Override
                        public boolean onMenuItemClick(MenuItem item) {

                            try {
                                // Any item id other than makeplaylist is treated as a playlist
                                // index. addToPlaylist looks that index up again at click time, so
                                // the service's playlist order must not change while the menu is
                                // open.
                                if (item.getItemId() == R.id.makeplaylist) {
                                    createPlaylistWithSong(id);
                                } else {
                                    addToPlaylist(id, item.getItemId());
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
     * Starts playback from the songs page. If the service's queue came from another source, it is
     * first replaced by songIds and labelled with the songs string, so the queue follows the order
     * shown here.
     */
    public void playSong(long id, String type) {
        try {
            if (serviceBound) {
                if (!service.getQueueSource().equals(
                        getString(R.string.songs))) {

                    service.setQueue(songIds);
                    service.setQueueSource(getString(R.string.songs));
                }
                // The current library song is resumed with play. Any other song, or any id while a
                // uri stream is current, goes through playSong.
                if (service.getCurrentSongId() == id
                        && !currentIsStream) {
                    service.play();
                } else {
                    service.playSong(id);
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Stores the key in the service, then rebuilds the lists so refreshLists applies it. Keys used
     * by the dialog: name, date, album, artist.
     */
    public void setSongSort(String sort) {
        try {
            if (serviceBound) {
                service.setSongSort(sort);
                refreshLists();

            }
        } catch (Exception e) {

        }
    }


    /**
     * Shows the update offer. The message reads: new_version label, " : ", the version, a blank
     * line, the whats_new label, then the changelog lines. The update button opens this app's
     * store listing through the store app, and the other button only closes the dialog.
     */
    public void showUpdateDialog(String version, String changelog) {

        try {
            android.support.v7.app.b.a dialogBuilder = new android.support.v7.app.b.a(
                    this);

            dialogBuilder.a(getResources().getString(
                    R.string.update_available));
            dialogBuilder
                    .b(getResources().getString(R.string.new_version)
                            + " : "
                            + version
                            + "\n\n"
                            + getResources()
                            .getString(R.string.whats_new)
                            + " : \n\n" + changelog);
            dialogBuilder.a(false);
            dialogBuilder.a(getResources().getString(R.string.update),
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog,
                                            int which) {
                            // The shared intent field is overwritten here; every launch in this
                            // class reuses it.
                            intent = new Intent(Intent.ACTION_VIEW);
                            intent.setData(Uri.parse("market://details?id=power.amp.musicplayer.pi.audioplayer"));
                            intent.setPackage("com.android.vending");
                            // startActivity throws when nothing on the device handles the store
                            // intent, and the catch shows the error toast instead.
                            try {
                                startActivity(intent);

                            } catch (Exception e) {
                                Toast.makeText(
                                        getApplicationContext(),
                                        getResources().getString(
                                                R.string.error), 1).show();
                            }

                            dialog.cancel();
                        }
                    });
            dialogBuilder.b(getResources().getString(R.string.not_now),
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    });

            dialogBuilder.c();
        } catch (Exception e) {

        }

    }

    /**
     * Handles drawer items. The drawer's f(Gravity.START) is called first for every item. Folders
     * go to page 5 and playlists to page 4, matching getPageView; favorites opens a separate
     * activity.
     */
    @Override
    public boolean onNavigationItemSelected(MenuItem menuItem) {

        try {
            drawerLayout.f(Gravity.START);
            if (menuItem.getItemId() == R.id.nav_songs) {

                pager.setCurrentItem(0);

            } else if (menuItem.getItemId() == R.id.nav_albums) {

                pager.setCurrentItem(1);

            } else if (menuItem.getItemId() == R.id.nav_artists) {

                pager.setCurrentItem(2);

            } else if (menuItem.getItemId() == R.id.nav_genres) {

                pager.setCurrentItem(3);

            } else if (menuItem.getItemId() == R.id.nav_folders) {

                pager.setCurrentItem(5);

            } else if (menuItem.getItemId() == R.id.nav_playlists) {

                pager.setCurrentItem(4);

            } else if (menuItem.getItemId() == R.id.nav_favorites) {

                try {
                    intent = new Intent(getApplicationContext(), Favorites.class);
                    try {
                        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    } catch (Exception e) {

                    }
                    startActivity(intent);
                } catch (Exception e) {

                }
            }


        } catch (Exception e) {

        }
        // Returns true whatever happened, including for items not handled above.
        return true;
    }

    /**
     * Does nothing when unbound; otherwise the service adds the song to favourites.
     */
    public void addToFav(long id) {
        try {
            if (serviceBound) {
                service.addToFav(id);
            }
        } catch (Exception e) {

        }
    }

    /**
     * index is a position in service.getPlaylists(), not a playlist id; the id is looked up here.
     * An index that is out of range throws and is swallowed, so nothing is added.
     */
    public void addToPlaylist(long songid, int index) {

        try {
            if (serviceBound) {
                service.addToPlaylist(songid, ((Playlist) service.getPlaylists().get(index)).getId());
                refreshLists();
            }
        } catch (Exception e) {

        }
    }

    /**
     * Click handler for album cells. It reads the AlbumRow tag on the clicked view and passes its
     * albumId to AlbumSongs as the albumid extra.
     */
    public void albumclicked(View view) {
        try {
            AlbumRow temp = (AlbumRow) view.getTag();
            long id = temp.albumId;
            intent = new Intent(getApplicationContext(), AlbumSongs.class);

            try {
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            } catch (Exception e) {

            }

            intent.putExtra("albumid", id);

            startActivity(intent);
        } catch (Exception e) {

        }

    }


    /**
     * Artist rows carry a SongViewHolder tag. Its artistName goes to Albums together with
     * intentextra set to artist.
     */
    public void artistclicked(View view) {
        try {
            SongViewHolder temp1 = (SongViewHolder) view.getTag();
            String artistname = temp1.artistName;

            intent = new Intent(getApplicationContext(), Albums.class);

            try {
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            } catch (Exception e) {

            }

            intent.putExtra("intentextra", "artist");
            intent.putExtra("artist", artistname);
            startActivity(intent);
        } catch (Exception e) {

        }

    }

    /**
     * Same mapping as MainPagerAdapter.getPageView; keep the two in step if the pages change.
     */
    public View getPageView(int index) {

        return (index == 0) ? songsList : (index == 1) ? albumsGrid : (index == 2) ? artistsList : (index == 3) ? genresList :
                (index == 4) ? playlistsList : (index == 5) ? foldersList : songsList;
    }

    /**
     * Returns quietly when the id is not in the current songs list. If the extractor cannot open
     * the file, the dialog shows 0 for the values read from the track format.
     */
    public void showDetailsDialog(long id) {
        // Linear search over the cached songs by id; the first match is used.
        try {
            Song temp = null;
            boolean has = false;
            for (int i = 0; i < songs.size(); i++) {
                if (songs.get(i).getId() == id) {
                    temp = songs.get(i);
                    has = true;
                    break;
                }
            }

            if (has == false) {
                return;
            }

            LinearLayout ln = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.detailslayout, null);

            TextView name_tv = (TextView) ln.findViewById(R.id.name);
            TextView album_tv = (TextView) ln.findViewById(R.id.album);
            TextView artist_tv = (TextView) ln.findViewById(R.id.artist);
            TextView duration_tv = (TextView) ln.findViewById(R.id.dur);
            TextView samplerate_tv = (TextView) ln.findViewById(R.id.samplerate);
            TextView channels_tv = (TextView) ln.findViewById(R.id.chnls);
            TextView bitrate_tv = (TextView) ln.findViewById(R.id.bitrate);
            TextView filename_tv = (TextView) ln.findViewById(R.id.file);
            TextView dir_tv = (TextView) ln.findViewById(R.id.dir);
            TextView size_tv = (TextView) ln.findViewById(R.id.size);

            // Converts milliseconds to m:ss. For example, 245,000 ms gives 245 s, so 4 minutes and
            // 5 seconds, shown as 4:05 because seconds under 10 get a leading zero.
            long secs = temp.getDuration() / 1000;
            long minutes = secs / 60;
            long seconds = secs % 60;

            String duration = "";
            if (seconds < 10) {
                duration = Long.toString(minutes) + ":0" + Long.toString(seconds);

            } else {
                duration = Long.toString(minutes) + ":" + Long.toString(seconds);
            }

            name_tv.setText(temp.getTitle());
            album_tv.setText(temp.getAlbum());
            artist_tv.setText(temp.getArtist());
            duration_tv.setText(duration);

            // File.length returns 0 for a missing file, so the size then shows 0.0 MB and the
            // bitrate estimate comes out as 0.
            File tempf = new File(temp.getPath());
            long bytes = tempf.length();
            // size in MB with one decimal
            float mb = (float) ((int) (bytes / 104857L)) / 10;
            // 104857 is a tenth of 1,048,576, so the truncated quotient counts tenths of a MiB.
            // For example, 5,242,880 bytes gives 50, shown as 5.0 MB; 3,500,000 bytes gives 33,
            // shown as 3.3 MB.
            String s = Float.toString(mb) + " MB";

            filename_tv.setText(tempf.getName());
            dir_tv.setText(tempf.getParent());
            size_tv.setText(s);

            // Only track 0's format is read; it supplies the sample rate and channel count.
            MediaExtractor mex = new MediaExtractor();
            try {
                mex.setDataSource(temp.getPath());
            } catch (Exception e) {

            }

            MediaFormat mf = null;
            try {
                // release runs whether or not getTrackFormat succeeds. On failure mf stays null,
                // so both getInteger calls below throw and their values stay 0.
                mf = mex.getTrackFormat(0);
            } catch (Exception e) {

            } finally {
                mex.release();
            }


            int bitRate = 0;
            int sampleRate = 0;
            int channelCount = 0;
            try {
                sampleRate = mf.getInteger(MediaFormat.KEY_SAMPLE_RATE);
            } catch (Exception e) {

            }
            try {
                channelCount = mf.getInteger(MediaFormat.KEY_CHANNEL_COUNT);
            } catch (Exception e) {

            }


            // The bitrate is estimated from file size and duration, not read from the format. For
            // example, 5,242,880 bytes over 240,000 ms gives 41,943,040,000 / 245,760,000,
            // truncated to 170 kbps. A zero duration makes the integer division throw, leaving 0.
            try {
                // duration is in milliseconds
                bitRate = (int) (bytes * 8000 / (1024 * temp.getDuration()));
            } catch (Exception e) {

            }


            samplerate_tv.setText(Integer.toString(sampleRate) + " Hz");
            bitrate_tv.setText(Integer.toString(bitRate) + " kbps");
            channels_tv.setText(Integer.toString(channelCount));

            android.support.v7.app.b.a dialogBuilder = new android.support.v7.app.b.a(this);
            dialogBuilder.a(getResources().getString(R.string.details));
            dialogBuilder.b(ln);

            dialogBuilder.c();
        } catch (Exception ee) {

        }
    }

    /**
     * Stores the album sort key in the service and rebuilds the lists. Keys used: name, date,
     * artist, songscount.
     */
    public void setAlbumSort(String sort) {
        try {
            if (serviceBound) {
                service.setAlbumSort(sort);
                refreshLists();

            }
        } catch (Exception e) {

        }
    }

    /**
     * Opens PlayerActivity from the mini player bar. REORDER_TO_FRONT brings an existing instance
     * forward instead of stacking a new one.
     */
    public void bottomClicked(View view) {
        try {
            intent = new Intent(getApplicationContext(),
                    PlayerActivity.class);

            try {
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            } catch (Exception e) {

            }

            startActivity(intent);
        } catch (Exception e) {

        }

    }

    /**
     * Makes the song's MediaStore uri the default ringtone and confirms with a toast. If that
     * throws, and from API 23 canWrite reports no write-settings access, a toast explains and the
     * manage-write-settings screen opens for this package; the ringtone is not set again on
     * return.
     */
    public void setAsRingtone(long id) {
        try {
            RingtoneManager.setActualDefaultRingtoneUri(this, RingtoneManager.TYPE_RINGTONE, ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, id));
            Toast.makeText(getApplicationContext(), getResources().getString(R.string.ringtone_set), 0).show();
        } catch (Exception e) {

            try {
                if (Build.VERSION.SDK_INT >= 23) {
                    if (!android.provider.Settings.System.canWrite(this)) {
                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.write_settings_permission_required), 1).show();
                        Intent settingsIntent = new Intent(android.provider.Settings.ACTION_MANAGE_WRITE_SETTINGS);
                        settingsIntent.setData(Uri.parse("package:power.amp.musicplayer.pi.audioplayer"));
                        startActivity(settingsIntent);
                    }
                }
            } catch (Exception e1) {

            }
        }
    }

    /**
     * Stores the artist sort key and rebuilds the lists. Keys used: name, songscount, albumscount.
     */
    public void setArtistSort(String sort) {
        try {
            if (serviceBound) {
                service.setArtistSort(sort);
                refreshLists();

            }
        } catch (Exception e) {

        }
    }

    public void shareSong(long id) {
        try {
            Uri uri = ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, id);
            Intent sharingIntent = new Intent(Intent.ACTION_SEND);
            sharingIntent.setType("audio/*");

            sharingIntent.putExtra(Intent.EXTRA_STREAM, uri);

            startActivity(Intent.createChooser(sharingIntent, getResources().getString(R.string.share_song)));
        } catch (Exception e) {

        }
    }

    /**
     * Stores the genre sort key and rebuilds the lists. Keys used: name, tracks.
     */
    public void setGenreSort(String sort) {
        try {
            if (serviceBound) {
                service.setGenreSort(sort);
                refreshLists();
            }
        } catch (Exception e) {

        }
    }

    /**
     * Asks the service to play this song after the current one, then shows a confirmation toast.
     */
    public void playNext(long id) {
        try {
            if (serviceBound) {
                service.playNext(id);
            }


            Toast.makeText(getApplicationContext(), getResources().getString(R.string.will_be_played_next), 0).show();
        } catch (Exception e) {

        }
    }

    /**
     * Stores the folder sort key and rebuilds the lists. Keys used: name, songscount.
     */
    public void setFolderSort(String sort) {
        try {
            if (serviceBound) {
                service.setFolderSort(sort);
                refreshLists();
            }
        } catch (Exception e) {

        }
    }

    /**
     * Creates a new playlist holding just this song; the one-element list IDS matches
     * createPlaylist's list argument. An empty name, or an unbound service, closes the dialog
     * without creating anything.
     */
    public void createPlaylistWithSong(long id) {

        try {
            final ArrayList<Long> IDS = new ArrayList<Long>();
            IDS.add(id);

            android.support.v7.app.b.a dialogBuilder = new android.support.v7.app.b.a(
                    this);
            final EditText input = new EditText(this);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.MATCH_PARENT);
            input.setLayoutParams(lp);
            dialogBuilder.a(getResources().getString(
                    R.string.create_playlist));
            dialogBuilder.b(input);

            dialogBuilder.a(getResources().getString(R.string.ok),
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            String playlistname = input.getText().toString();
                            if (serviceBound && !playlistname.equals("")) {

                                service.createPlaylist(IDS, playlistname);
                                refreshLists();

                            }
                            dialog.cancel();
                        }
                    });

            dialogBuilder.b(getResources().getString(R.string.cancel),
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    });

            dialogBuilder.c();

        } catch (Exception e) {

        }
    }

    /**
     * Folder rows carry a FolderGenreViewHolder tag. Its folderPath, the parent directory used
     * when grouping, goes to FolderSongs.
     */
    public void folderclicked(View view) {
        try {
            FolderGenreViewHolder temp = (FolderGenreViewHolder) view.getTag();
            String folderpath = temp.folderPath;

            intent = new Intent(getApplicationContext(),
                    FolderSongs.class);
            try {
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            } catch (Exception e) {

            }
            intent.putExtra("folderpath", folderpath);
            startActivity(intent);
        } catch (Exception e) {

        }
    }

    /**
     * Linear search of the cached playlists. Returns null when no playlist has the id, or when
     * playlists is still null, because the NullPointerException is caught.
     */
    public Playlist findPlaylistById(long id) {

        try {
            for (int i = 0; i < playlists.size(); i++) {
                if (id == playlists.get(i).getId()) {
                    return playlists.get(i);
                }
            }
            return null;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Genre rows share FolderGenreViewHolder with folders but use its genreId. Albums opens with
     * intentextra set to genre.
     */
    public void genreclicked(View view) {
        try {
            FolderGenreViewHolder temp = (FolderGenreViewHolder) view.getTag();
            long id = temp.genreId;
            intent = new Intent(getApplicationContext(),
                    Albums.class);
            try {
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            } catch (Exception e) {

            }
            intent.putExtra("intentextra", "genre");
            intent.putExtra("genreid", id);
            startActivity(intent);
        } catch (Exception e) {

        }
    }

    /**
     * Asks for confirmation before deleting a playlist. The delete and refresh happen only if the
     * service is still bound when OK is pressed.
     */
    public void confirmDeletePlaylist(final long id) {
        try {
            android.support.v7.app.b.a dialogBuilder = new android.support.v7.app.b.a(
                    this);

            dialogBuilder.a(getResources().getString(
                    R.string.delete_playlist));
            dialogBuilder.a(getResources().getString(R.string.ok),
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (serviceBound) {
                                service.deletePlaylist(id);
                                refreshLists();

                            }
                            dialog.cancel();
                        }
                    });
            dialogBuilder.b(getResources().getString(R.string.cancel),
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    });
            dialogBuilder.c();
        } catch (Exception e) {

        }
    }

    /**
     * Rebuilds all six pages from the service. Each step has its own try block, so one failure,
     * such as a null service, does not stop the later steps; they work with whatever data they
     * have. Scroll states are saved before the adapters are replaced and restored after. Songs are
     * sorted before grouping, so the songs inside each album, artist and folder follow the chosen
     * song order.
     */
    public void refreshLists() {

        try {
            songsListState = songsList.onSaveInstanceState();
            albumsGridState = albumsGrid.onSaveInstanceState();
            artistsListState = artistsList.onSaveInstanceState();
            genresListState = genresList.onSaveInstanceState();
            playlistsListState = playlistsList.onSaveInstanceState();
            foldersListState = foldersList.onSaveInstanceState();
        } catch (Exception e) {

        }

        try {
            // Songs are first sorted by upper-cased title, then sorted again by the chosen key.
            // Collections.sort is stable, so ties under that key stay in title order. For example,
            // two songs on album X titled B and A end up as A then B under the album sort.
            songs = service.getSongs();
            Collections.sort(songs, new Comparator<Song>() {

                @Override
                public int compare(Song lhs, Song rhs) {

                    return lhs.getTitle().toUpperCase().compareTo(rhs.getTitle().toUpperCase());
                }

            });
            String sort = "";
            try {
                // If the key cannot be read, sort stays empty. An empty key, name, or any other
                // unrecognised value keeps the title order.
                sort = service.getSongSort();

            } catch (Exception e) {

            }
            if (sort.equals("date")) {
                Collections.sort(songs, new Comparator<Song>() {

                    @Override
                    public int compare(Song lhs, Song rhs) {

                        // Newest first: rhs minus lhs puts the larger dateAdded earlier.
                        return (int) (rhs.getDateAdded() - lhs.getDateAdded());
                    }

                });

            } else if (sort.equals("album")) {
                Collections.sort(songs, new Comparator<Song>() {

                    @Override
                    public int compare(Song lhs, Song rhs) {

                        return lhs.getAlbum()
                                .toUpperCase()
                                .compareTo(
                                        rhs.getAlbum()
                                                .toUpperCase());
                    }

                });
            } else if (sort.equals("artist")) {
                Collections.sort(songs, new Comparator<Song>() {

                    @Override
                    public int compare(Song lhs, Song rhs) {

                        return lhs.getArtist()
                                .toUpperCase()
                                .compareTo(
                                        rhs.getArtist()
                                                .toUpperCase());
                    }

                });
            }


        } catch (Exception e) {

        }


        try {
            // songIds follows the final display order. The service receives it through updateQueue
            // only when its queue is already labelled with the songs string; other queue sources
            // are left alone.
            songIds = new long[songs.size()];
            for (int i = 0; i < songs.size(); i++) {
                songIds[i] = songs.get(i).getId();
            }
            if (service.getQueueSource().equals(getString(R.string.songs))) {
                service.updateQueue(songIds);
            }
        } catch (Exception e) {

        }

        // Albums are keyed by exact album name, not album id, so albums with the same name share
        // one entry. Each new Album takes its id and artist from the first matching song in the
        // current song order. Each song scans all albums so far, so the cost grows with songs
        // times albums.
        try {
            albums = new ArrayList<Album>();
            boolean has = false;
            for (int i = 0; i < songs.size(); i++) {
                has = false;
                for (int j = 0; j < albums.size(); j++) {
                    if (songs.get(i).getAlbum().equals(albums.get(j).getName())) {
                        albums.get(j).addSong(songs.get(i));
                        has = true;
                        break;
                    }
                }
                if (!has) {
                    Album temp = new Album(songs.get(i).getAlbumId(),
                            songs.get(i).getAlbum(), songs.get(i)
                            .getArtist());
                    albums.add(temp);
                    albums.get(albums.size() - 1).addSong(songs.get(i));
                }

            }

            // Name order first. The date, artist and songscount keys then re-sort, and the stable
            // sort keeps name order within ties.
            Collections.sort(albums, new Comparator<Album>() {

                @Override
                public int compare(Album lhs, Album rhs) {
                    return lhs.getName().toUpperCase().compareTo(rhs.getName().toUpperCase());
                }

            });

            String sort = "";
            try {
                sort = service.getAlbumSort();

            } catch (Exception e) {

            }
            if (sort.equals("date")) {
                Collections.sort(albums, new Comparator<Album>() {

                    @Override
                    public int compare(Album lhs, Album rhs) {

                        // Date order uses each album's first song, which depends on the song sort
                        // applied above.
                        return (int) (rhs.getSong(0).getDateAdded() - lhs
                                .getSong(0).getDateAdded());
                    }

                });
            } else if (sort.equals("artist")) {
                Collections.sort(albums, new Comparator<Album>() {

                    @Override
                    public int compare(Album lhs, Album rhs) {

                        return lhs.getArtist()
                                .toUpperCase()
                                .compareTo(
                                        rhs.getArtist()
                                                .toUpperCase());
                    }

                });
            } else if (sort.equals("songscount")) {
                Collections.sort(albums, new Comparator<Album>() {

                    @Override
                    public int compare(Album lhs, Album rhs) {

                        // Albums with the most songs come first.
                        return rhs.getSongCount() - lhs.getSongCount();
                    }

                });
            }


        } catch (Exception e) {

        }

        try {
            // Groups songs by exact artist text, the same way albums are grouped. Each new Artist
            // takes the album id of its first song.
            artists = new ArrayList<Artist>();
            boolean has = false;
            for (int i = 0; i < songs.size(); i++) {
                has = false;
                for (int j = 0; j < artists.size(); j++) {
                    if (songs.get(i).getArtist().equals(artists.get(j).getName())) {
                        artists.get(j).addSong(songs.get(i));
                        has = true;
                        break;
                    }
                }
                if (!has) {
                    Artist temp = new Artist(songs.get(i).getAlbumId(),
                            songs.get(i).getArtist());
                    artists.add(temp);
                    artists.get(artists.size() - 1).addSong(songs.get(i));
                }

            }

            Collections.sort(artists, new Comparator<Artist>() {

                @Override
                public int compare(Artist lhs, Artist rhs) {
                    return lhs.getName().toUpperCase().compareTo(rhs.getName().toUpperCase());
                }

            });

            String sort = "";
            try {
                sort = service.getArtistSort();

            } catch (Exception e) {

            }
            // songscount and albumscount put the largest counts first; name or any other key keeps
            // name order.
            if (sort.equals("songscount")) {
                Collections.sort(artists, new Comparator<Artist>() {

                    @Override
                    public int compare(Artist lhs, Artist rhs) {

                        return rhs.getSongCount() - lhs.getSongCount();
                    }

                });
            } else if (sort.equals("albumscount")) {
                Collections.sort(artists, new Comparator<Artist>() {

                    @Override
                    public int compare(Artist lhs, Artist rhs) {

                        return rhs.getAlbumCount() - lhs.getAlbumCount();
                    }

                });
            }


        } catch (Exception e) {

        }

        try {
            // Genres with no songs are dropped. The i-- stops the loop from skipping the element
            // that shifts into slot i after a removal. For example, counts [0, 0, 3] lose index 0
            // twice, and then the third genre is kept.
            genres = service.getGenres();
            for (int i = 0; i < genres.size(); i++) {
                if (genres.get(i).getSongCount() <= 0) {
                    genres.remove(i);
                    i--;
                }
            }
            Collections.sort(genres, new Comparator<Genre>() {

                @Override
                public int compare(Genre lhs, Genre rhs) {
                    return lhs.getName().toUpperCase().compareTo(rhs.getName().toUpperCase());
                }

            });

            String sort = "";
            try {
                sort = service.getGenreSort();

            } catch (Exception e) {

            }
            // tracks sorts by song count, most first; any other key keeps name order.
            if (sort.equals("tracks")) {
                Collections.sort(genres, new Comparator<Genre>() {

                    @Override
                    public int compare(Genre lhs, Genre rhs) {

                        return rhs.getSongCount() - lhs.getSongCount();
                    }

                });
            }

        } catch (Exception e) {

        }

        try {
            // Playlists keep the service's order; there is no sort step for them.
            playlists = service.getPlaylists();
        } catch (Exception e) {

        }

        // Folders are keyed by each song's parent directory path. The display name is that
        // directory's last segment, so /sdcard/Music/Rock shows as Rock, and each FolderGroup
        // takes the album id of its first song.
        try {
            folders = new ArrayList<FolderGroup>();
            boolean has = false;
            for (int i = 0; i < songs.size(); i++) {
                has = false;
                String folder = new File(songs.get(i).getPath()).getParent();
                for (int j = 0; j < folders.size(); j++) {
                    if (folder.equals(folders.get(j).getPath())) {
                        folders.get(j).addSong(songs.get(i));
                        has = true;
                        break;
                    }
                }
                if (!has) {
                    String folderName = new File(folder).getName();
                    FolderGroup temp = new FolderGroup(songs.get(i).getAlbumId(), folderName, folder);
                    folders.add(temp);
                    folders.get(folders.size() - 1).addSong(songs.get(i));
                }

            }

            Collections.sort(folders, new Comparator<FolderGroup>() {

                @Override
                public int compare(FolderGroup lhs, FolderGroup rhs) {
                    return lhs.getName().toUpperCase().compareTo(rhs.getName().toUpperCase());
                }

            });

            String sort = "";
            try {
                sort = service.getFolderSort();

            } catch (Exception e) {

            }
            // songscount puts the folders holding the most songs first; any other key keeps name
            // order.
            if (sort.equals("songscount")) {
                Collections.sort(folders, new Comparator<FolderGroup>() {

                    @Override
                    public int compare(FolderGroup lhs, FolderGroup rhs) {

                        return rhs.getSongCount() - lhs.getSongCount();
                    }

                });
            }


        } catch (Exception e) {

        }

        try {

            // New adapters are built over the fresh lists every time. Installing them resets each
            // list's scroll, which the restore step at the end undoes.
            songsAdapter = new SongAdapter(this, songs);
            albumsAdapter = new AlbumGridAdapter(this, albums);
            artistsAdapter = new ArtistAdapter(this, artists);
            genresAdapter = new GenreAdapter(this, genres);
            playlistsAdapter = new PlaylistsAdapter(this, playlists);
            foldersAdapter = new FoldersAdapter(this, folders);
            songsList.setAdapter(songsAdapter);
            albumsGrid.setAdapter(albumsAdapter);
            artistsList.setAdapter(artistsAdapter);
            genresList.setAdapter(genresAdapter);
            playlistsList.setAdapter(playlistsAdapter);
            foldersList.setAdapter(foldersAdapter);
        } catch (Exception e) {

        }

        try {
            // Moves the pager to the remembered page. A value outside 0 to 5 leaves the pager
            // where it is.
            if (startPageIndex == 0) {

                pager.setCurrentItem(0);
            } else if (startPageIndex == 1) {

                pager.setCurrentItem(1);
            } else if (startPageIndex == 2) {

                pager.setCurrentItem(2);
            } else if (startPageIndex == 3) {

                pager.setCurrentItem(3);
            } else if (startPageIndex == 4) {

                pager.setCurrentItem(4);
            } else if (startPageIndex == 5) {

                pager.setCurrentItem(5);
            }

            // The header shows the current page's label and item count, for example the songs
            // label followed by " : 120". The dots image marks which of the six pages is showing.
            if (pager.getCurrentItem() == 0) {
                dotsIndicator.setImageResource(R.drawable.dots61);
                headerText.setText(getResources().getString(R.string.songs) + " : " + Integer.toString(songs.size()));
            } else if (pager.getCurrentItem() == 1) {
                dotsIndicator.setImageResource(R.drawable.dots62);
                headerText.setText(getResources().getString(R.string.albums) + " : " + Integer.toString(albums.size()));
            } else if (pager.getCurrentItem() == 2) {
                dotsIndicator.setImageResource(R.drawable.dots63);
                headerText.setText(getResources().getString(R.string.artists) + " : " + Integer.toString(artists.size()));
            } else if (pager.getCurrentItem() == 3) {
                dotsIndicator.setImageResource(R.drawable.dots64);
                headerText.setText(getResources().getString(R.string.genres) + " : " + Integer.toString(genres.size()));
            } else if (pager.getCurrentItem() == 4) {
                dotsIndicator.setImageResource(R.drawable.dots65);
                headerText.setText(getResources().getString(R.string.playlists) + " : " + Integer.toString(playlists.size()));
            } else if (pager.getCurrentItem() == 5) {
                dotsIndicator.setImageResource(R.drawable.dots66);
                headerText.setText(getResources().getString(R.string.folders) + " : " + Integer.toString(folders.size()));
            }
        } catch (Exception e) {

        }

        try {
            // Runs after the adapters are installed, so each list returns to the scroll position
            // saved at the start.
            songsList.onRestoreInstanceState(songsListState);
            genresList.onRestoreInstanceState(genresListState);
            albumsGrid.onRestoreInstanceState(albumsGridState);
            artistsList.onRestoreInstanceState(artistsListState);
            playlistsList.onRestoreInstanceState(playlistsListState);
            foldersList.onRestoreInstanceState(foldersListState);
        } catch (Exception e) {

        }
    }

    /**
     * Renames a playlist after asking for the new name. An empty name, or an unbound service,
     * leaves the playlist unchanged.
     */
    public void renamePlaylistDialog(final long id) {
        try {
            android.support.v7.app.b.a dialogBuilder = new android.support.v7.app.b.a(
                    this);
            final EditText input = new EditText(this);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.MATCH_PARENT);
            input.setLayoutParams(lp);
            try {
                // Pre-fills the current name and selects it, so typing replaces it. If the id is
                // not in playlists, findPlaylistById returns null, the call throws, and the field
                // starts empty.
                input.setText(findPlaylistById(id).getName());
                input.selectAll();
            } catch (Exception e) {

            }
            dialogBuilder.a(getResources().getString(
                    R.string.rename_playlist));
            dialogBuilder.b(input);

            dialogBuilder.a(getResources().getString(R.string.ok),
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            String playlistname = input.getText().toString();
                            if (serviceBound && !playlistname.equals("")) {

                                service.renamePlaylist(id, playlistname);
                                refreshLists();

                            }
                            dialog.cancel();
                        }
                    });

            dialogBuilder.b(getResources().getString(R.string.cancel),
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    });

            dialogBuilder.c();
        } catch (Exception e) {

        }
    }

    /**
     * Does nothing when unbound. Otherwise it either offers to cancel a running timer or goes
     * straight to the minutes input.
     */
    public void showSleepTimerDialog() {
        try {
            if (serviceBound) {
                // A nonzero remaining time means a timer is running. The shown minutes are
                // truncated: 5,430,000 ms shows as 90. "Yes" clears the running timer, then opens
                // the input dialog.
                if (service.getSleepTimerRemaining() != 0) {
                    android.support.v7.app.b.a dialogBuilder = new android.support.v7.app.b.a(this);
                    dialogBuilder.a(getResources().getString(R.string.timer_already_set));
                    dialogBuilder.b(getResources().getString(R.string.timer_is_running_for) + " " +
                            Long.toString((service.getSleepTimerRemaining() / 60000)) + " " + getResources().getString(R.string.minutes) + ", " +
                            getResources().getString(R.string.do_you_want_to_cancel_timer));
                    dialogBuilder.a(getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface arg0, int arg1) {
                            // The timer is cleared before the input dialog opens, so answering Yes
                            // and then cancelling the input leaves no timer running.
                            service.setSleepTimer(0);
                            showSleepTimerInput();
                            arg0.cancel();
                        }
                    });
                    dialogBuilder.b(getResources().getString(R.string.no), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface arg0, int arg1) {
                            arg0.cancel();
                        }
                    });
                    dialogBuilder.c();
                } else {
                    showSleepTimerInput();
                }


            }

        } catch (Exception e) {

        }
    }

    /**
     * Accepts whole minutes from 1 to 600 and passes milliseconds to the service. For example, 45
     * becomes 2,700,000 and the toast confirms 45 minutes.
     */
    public void showSleepTimerInput() {
        try {
            final EditText input = new EditText(this);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.MATCH_PARENT);
            input.setLayoutParams(lp);
            try {
                // Restricts typing to digits. The range is still checked when OK is pressed.
                input.setInputType(InputType.TYPE_CLASS_NUMBER);
            } catch (Exception e) {

            }
            android.support.v7.app.b.a dialogBuilder = new android.support.v7.app.b.a(this);
            dialogBuilder.a(getResources().getString(R.string.sleep_timer_2));
            dialogBuilder.b(input);
            dialogBuilder.a(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    long minutes = 0;
                    try {
                        // Text that is not a number, including an empty field, makes parseLong
                        // throw; minutes stays 0 and no toast appears. Zero or anything over 600
                        // shows the range toast. In both cases the check below does not set a
                        // timer.
                        minutes = Long.parseLong(input.getText().toString());
                        if (minutes < 1 || minutes > 600) {
                            Toast.makeText(getApplicationContext(), getResources().getString(R.string.enter_between_1_600_minutes), 0).show();
                        }
                    } catch (Exception e) {

                    }
                    if (minutes > 0 && minutes <= 600) {
                        if (serviceBound) {
                            service.setSleepTimer(minutes * 60000);
                            Toast.makeText(getApplicationContext(), getResources().getString(R.string.music_will_stop_after) + " " + Long.toString(minutes) + " " + getResources().getString(R.string.minutes), 0).show();

                        }
                    }
                    dialog.cancel();
                }
            });
            dialogBuilder.b(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            });
            dialogBuilder.c();
        } catch (Exception e) {

        }
    }

    /**
     * Pre-checks the radio button for the current key and only then attaches the change listener,
     * so the pre-check does not call setSongSort. Children 0 to 3 must stay in the order name,
     * date, album, artist in the sortsongs layout.
     */
    public void showSongSortDialog() {
        try {
            RadioGroup ln = (RadioGroup) LayoutInflater.from(this).inflate(R.layout.sortsongs, null);

            android.support.v7.app.b.a dialogBuilder = new android.support.v7.app.b.a(this);
            dialogBuilder.a(getResources().getString(R.string.sort_songs));
            dialogBuilder.b(ln);
            // alert is kept so the listener can cancel it as soon as a choice is made.
            final android.support.v7.app.b alert = dialogBuilder.c();
            String sort = "";
            try {
                // service is called without checking serviceBound. If it is null, sort stays empty
                // and no button is pre-checked.
                sort = service.getSongSort();
            } catch (Exception e) {

            }
            try {
                if (sort.equals("name")) {
                    ((RadioButton) ln.getChildAt(0)).setChecked(true);
                } else if (sort.equals("date")) {
                    ((RadioButton) ln.getChildAt(1)).setChecked(true);
                } else if (sort.equals("album")) {
                    ((RadioButton) ln.getChildAt(2)).setChecked(true);
                } else if (sort.equals("artist")) {
                    ((RadioButton) ln.getChildAt(3)).setChecked(true);
                }
            } catch (Exception e) {

            }

            // A new choice applies its key, which also rebuilds the lists through setSongSort, and
            // then closes the dialog.
            ln.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    try {
                        if (checkedId == R.id.name) {
                            setSongSort("name");
                        } else if (checkedId == R.id.date) {
                            setSongSort("date");
                        } else if (checkedId == R.id.album) {
                            setSongSort("album");
                        } else if (checkedId == R.id.artist) {
                            setSongSort("artist");
                        }
                        alert.cancel();
                    } catch (Exception e) {

                    }
                }
            });
        } catch (Exception e) {

        }
    }

    /**
     * Same pattern as the song sort: pre-check from getAlbumSort before the listener is attached.
     * Children 0 to 3 map to name, date, artist, songscount.
     */
    public void showAlbumSortDialog() {
        try {
            RadioGroup ln = (RadioGroup) LayoutInflater.from(this).inflate(R.layout.sortalbums, null);

            android.support.v7.app.b.a dialogBuilder = new android.support.v7.app.b.a(this);
            dialogBuilder.a(getResources().getString(R.string.sort_albums));
            dialogBuilder.b(ln);
            final android.support.v7.app.b alert = dialogBuilder.c();
            String sort = "";
            try {
                sort = service.getAlbumSort();
            } catch (Exception e) {

            }
            try {
                if (sort.equals("name")) {
                    ((RadioButton) ln.getChildAt(0)).setChecked(true);
                } else if (sort.equals("date")) {
                    ((RadioButton) ln.getChildAt(1)).setChecked(true);
                } else if (sort.equals("artist")) {
                    ((RadioButton) ln.getChildAt(2)).setChecked(true);
                } else if (sort.equals("songscount")) {
                    ((RadioButton) ln.getChildAt(3)).setChecked(true);
                }
            } catch (Exception e) {

            }

            ln.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    try {
                        if (checkedId == R.id.name) {
                            setAlbumSort("name");
                        } else if (checkedId == R.id.date) {
                            setAlbumSort("date");
                        } else if (checkedId == R.id.artist) {
                            setAlbumSort("artist");
                        } else if (checkedId == R.id.songscount) {
                            setAlbumSort("songscount");
                        }
                        alert.cancel();
                    } catch (Exception e) {

                    }
                }
            });

        } catch (Exception e) {

        }
    }

    /**
     * Click handler for the multi-select button, which the page listener shows only on the songs
     * page.
     */
    public void multiClicked(View view) {

        openMultiSelect();
    }

    /**
     * Same pattern as the song sort. Children 0 to 2 map to name, songscount, albumscount.
     */
    public void showArtistSortDialog() {

        try {
            RadioGroup ln = (RadioGroup) LayoutInflater.from(this).inflate(R.layout.sortartists, null);

            android.support.v7.app.b.a dialogBuilder = new android.support.v7.app.b.a(this);
            dialogBuilder.a(getResources().getString(R.string.sort_artists));
            dialogBuilder.b(ln);
            final android.support.v7.app.b alert = dialogBuilder.c();
            String sort = "";
            try {
                sort = service.getArtistSort();
            } catch (Exception e) {

            }
            try {
                if (sort.equals("name")) {
                    ((RadioButton) ln.getChildAt(0)).setChecked(true);
                } else if (sort.equals("songscount")) {
                    ((RadioButton) ln.getChildAt(1)).setChecked(true);
                } else if (sort.equals("albumscount")) {
                    ((RadioButton) ln.getChildAt(2)).setChecked(true);
                }
            } catch (Exception e) {

            }

            ln.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    try {
                        if (checkedId == R.id.name) {
                            setArtistSort("name");
                        } else if (checkedId == R.id.songscount) {
                            setArtistSort("songscount");
                        } else if (checkedId == R.id.albumscount) {
                            setArtistSort("albumscount");
                        }
                        alert.cancel();
                    } catch (Exception e) {

                    }
                }
            });

        } catch (Exception e) {

        }
    }

    /**
     * Branches on the drawer's g(Gravity.START): it calls f when that returns true, and e
     * otherwise.
     */
    public void navButtonClicked(View view) {

        try {
            if (drawerLayout.g(Gravity.START)) {
                drawerLayout.f(Gravity.START);
            } else {
                drawerLayout.e(Gravity.START);
            }
        } catch (Exception e) {

        }
    }


    /**
     * Same pattern as the song sort. Children 0 and 1 map to name and tracks.
     */
    public void showGenreSortDialog() {
        try {
            RadioGroup ln = (RadioGroup) LayoutInflater.from(this).inflate(R.layout.sortgenre, null);

            android.support.v7.app.b.a dialogBuilder = new android.support.v7.app.b.a(this);
            dialogBuilder.a(getResources().getString(R.string.sort_genres));
            dialogBuilder.b(ln);
            final android.support.v7.app.b alert = dialogBuilder.c();
            String sort = "";
            try {
                sort = service.getGenreSort();
            } catch (Exception e) {

            }
            try {
                if (sort.equals("name")) {
                    ((RadioButton) ln.getChildAt(0)).setChecked(true);
                } else if (sort.equals("tracks")) {
                    ((RadioButton) ln.getChildAt(1)).setChecked(true);
                }
            } catch (Exception e) {

            }

            ln.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    try {
                        if (checkedId == R.id.name) {
                            setGenreSort("name");
                        } else if (checkedId == R.id.tracks) {
                            setGenreSort("tracks");
                        }
                        alert.cancel();
                    } catch (Exception e) {

                    }
                }
            });
        } catch (Exception e) {

        }
    }

    /**
     * Back is handled in steps. If the drawer's g(Gravity.START) is true, the drawer's f is
     * called. Any page other than songs returns to page 0. On the songs page the user exits after
     * two presses within two seconds, unless the rating dialog is due, in which case it appears
     * instead.
     */
    @Override
    public void onBackPressed() {
        try {
            if (drawerLayout.g(Gravity.START)) {
                drawerLayout.f(Gravity.START);
            } else if (pager.getCurrentItem() != 0) {

                pager.setCurrentItem(0);
            } else {
                // the rating prompt shows from the 40th start on, every 5th time, until the app is rated
                if (rated || feedbackPromptCount < 40 || (feedbackPromptCount % 5) != 0) {

                    if (!backPressedOnce) {

                        backPressedOnce = true;
                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.press_again_to_exit), 0).show();

                        // The posted reset clears the flag after 2000 ms, so a later single press
                        // only shows the toast again.
                        backHandler = new Handler();
                        backHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                backPressedOnce = false;
                            }
                        }, 2000);


                    } else {
                        super.onBackPressed();
                    }
                } else {
                    try {

                        // The increment makes the count no longer a multiple of 5, so later back
                        // presses in this session take the double-press path. The new value is not
                        // saved here; only onCreate writes getprocount.
                        feedbackPromptCount++;
                        android.support.v7.app.b.a dialogBuilder = new android.support.v7.app.b.a(this);
                        dialogBuilder.a(getResources().getString(R.string.feedback));
                        dialogBuilder.b(getResources().getString(R.string.feedback_discription));
                        dialogBuilder.a(false);
                        dialogBuilder.a(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                intent = new Intent(Intent.ACTION_VIEW);
                                intent.setData(Uri.parse("market://details?id=power.amp.musicplayer.pi.audioplayer"));
                                intent.setPackage("com.android.vending");

                                try {
                                    startActivity(intent);
                                    // rated is saved only when the store activity actually
                                    // started, so a failed launch leaves the prompt due on later
                                    // starts. commit writes synchronously.
                                    rated = true;
                                    settingsEditor.putBoolean("rateapp", rated);
                                    settingsEditor.commit();
                                } catch (Exception e) {
                                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.error), 1).show();
                                }
                                dialog.cancel();
                            }
                        });
                        dialogBuilder.b(getResources().getString(R.string.not_now), new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                dialog.cancel();
                                try {
                                    // Not now still leaves the activity; the prompt took the place
                                    // of the double-press step.
                                    MainActivity.super.onBackPressed();

                                } catch (Exception e) {

                                }
                            }
                        });

                        dialogBuilder.c();

                    } catch (Exception e) {

                    }
                }


            }

        } catch (Exception e) {
            // Any exception in the steps above falls back to the default back behaviour.
            super.onBackPressed();
        }


    }

    /**
     * Setup order: settings and counters, the storage permission check, the mini player and menus,
     * the six page views and the pager, the update check, and finally the 100 ms refresh timer.
     * The lists stay empty until the service connects and refreshLists runs.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        try {
            currentUri = Uri.parse("one://one");
        } catch (Exception e) {

        }


        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        navView = (NavigationView) findViewById(R.id.nav_view);
        navView.setNavigationItemSelectedListener(this);
        rootLayout = (LinearLayout) findViewById(R.id.root);
        backImage = (ImageView) findViewById(R.id.back_img);
        headerLayout = (LinearLayout) findViewById(R.id.header);

        try {
            // Mode 0 is MODE_PRIVATE, so the file is readable only by this app.
            themePrefs = getApplicationContext().getSharedPreferences("themesettings", 0);
            themeEditor = themePrefs.edit();
        } catch (Exception e) {

        }

        try {
            settingsPrefs = getApplicationContext().getSharedPreferences("mysettings", 0);
            settingsEditor = settingsPrefs.edit();
            keepScreenOn = settingsPrefs.getBoolean("keepscreenon", false);
            startupScreen = settingsPrefs.getString("startupscreen", "songs");
            rated = settingsPrefs.getBoolean("rateapp", false);
            appStartCount = settingsPrefs.getInt("appstartcount", 0);
            feedbackPromptCount = settingsPrefs.getInt("getprocount", 0);


            // Maps the saved screen name to a page index; unknown names fall to the songs page.
            if (startupScreen.equals("albums")) {
                startPageIndex = 1;
            } else if (startupScreen.equals("artists")) {
                startPageIndex = 2;
            } else if (startupScreen.equals("genres")) {
                startPageIndex = 3;
            } else if (startupScreen.equals("playlists")) {
                startPageIndex = 4;
            } else if (startupScreen.equals("folders")) {
                startPageIndex = 5;
            } else {
                startPageIndex = 0;
            }


            // A negative stored count is reset to 0; otherwise it goes up by one. For example, a
            // stored 39 becomes 40, is written back with commit, and makes the rating prompt due.
            if (appStartCount < 0) {
                appStartCount = 0;
            } else {
                appStartCount++;
            }

            if (feedbackPromptCount < 0) {
                feedbackPromptCount = 0;
            } else {
                feedbackPromptCount++;
            }

            settingsEditor.putInt("appstartcount", appStartCount);
            settingsEditor.putInt("getprocount", feedbackPromptCount);
            settingsEditor.commit();
        } catch (Exception e) {

        }

        try {
            if (keepScreenOn) {
                getWindow()
                        .addFlags(
                                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            }
        } catch (Exception e) {

        }


        try {
            // From API 23 read access is a runtime permission. If it is missing, it is requested
            // with code 1234, and the service is then started from onRequestPermissionsResult
            // instead of onStart. Below 23 the permission was granted at install.
            if (Build.VERSION.SDK_INT >= 23) {
                int hasPermission = checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE);
                if (hasPermission == PackageManager.PERMISSION_GRANTED) {
                    hasStoragePermission = true;
                } else {
                    hasStoragePermission = false;
                    requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 1234);

                }
            } else {
                hasStoragePermission = true;
            }
        } catch (Exception e) {
            // If the check itself throws, access is assumed.
            hasStoragePermission = true;
        }


        prevButton = (ImageView) findViewById(R.id.prev);
        playPauseButton = (ImageView) findViewById(R.id.playpause);
        nextButton = (ImageView) findViewById(R.id.next);

        prevButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {

                try {
                    if (serviceBound) {
                        service.skipToPrevious();
                    }
                } catch (Exception e) {

                }
            }
        });
        // The flag and icon change before the service call so the button responds at once. The
        // refresh tick corrects both from service.isPlaying if the call had no effect.
        playPauseButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {

                try {
                    if (serviceBound) {
                        if (playing) {
                            playing = false;
                            playPauseButton.setImageResource(R.drawable.playselector);
                            service.pause();
                        } else {
                            playing = true;
                            playPauseButton.setImageResource(R.drawable.pauseselector);
                            service.play();

                        }
                    }
                } catch (Exception e) {

                }
            }
        });
        nextButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                try {
                    if (serviceBound) {
                        service.skipToNext();
                    }
                } catch (Exception e) {

                }
            }
        });

        // popupmenu5 is trimmed for the current page: sort is removed on the playlists page (4),
        // and makeplaylist on every other page.
        dotsButton = (ImageView) findViewById(R.id.dots);
        dotsButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                try {
                    PopupMenu popupMenu = new PopupMenu(MainActivity.this,
                            v);
                    MainActivity.this.getMenuInflater().inflate(
                            R.menu.popupmenu5, popupMenu.getMenu());
                    try {
                        if (pager.getCurrentItem() == 4) {
                            popupMenu.getMenu().removeItem(
                                    R.id.sort);
                        } else {
                            popupMenu.getMenu().removeItem(
                                    R.id.makeplaylist);
                        }
                    } catch (Exception e1) {

                    }
                    popupMenu.show();

                    popupMenu
                            .setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {

                                @Override
                                public boolean onMenuItemClick(
                                        MenuItem item) {
                                    try {
                                        if (item.getItemId() == R.id.sort) {
                                            // The sort item opens the dialog for the current page.
                                            // Page 4 never reaches here because its sort item was
                                            // removed.
                                            if (pager.getCurrentItem() == 0) {
                                                showSongSortDialog();
                                            } else if (pager
                                                    .getCurrentItem() == 1) {
                                                showAlbumSortDialog();
                                            } else if (pager
                                                    .getCurrentItem() == 2) {
                                                showArtistSortDialog();

                                            } else if (pager.getCurrentItem() == 3) {

                                                showGenreSortDialog();
                                            } else if (pager
                                                    .getCurrentItem() == 5) {
                                                showFolderSortDialog();

                                            }

                                        } else if (item.getItemId() == R.id.makeplaylist) {
                                            showCreatePlaylistDialog();
                                        } else if (item.getItemId() == R.id.sleeptimer) {
                                            showSleepTimerDialog();

                                        } else if (item.getItemId() == R.id.equalizer) {
                                            try {
                                                // Equalizer mode 2 opens the platform's audio-effect
                                                // panel if some app resolves that intent; if none
                                                // does, a toast says so. Any other mode opens the
                                                // in-app Equalizer activity.
                                                if (service.getEqualizerMode() == 2) {
                                                    intent = new Intent(AudioEffect.ACTION_DISPLAY_AUDIO_EFFECT_CONTROL_PANEL);
                                                    try {
                                                        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                                                    } catch (Exception e) {

                                                    }
                                                    if (intent.resolveActivity(MainActivity.this.getPackageManager()) != null) {
                                                        startActivity(intent);
                                                    } else {
                                                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.system_equalizer_not_found), 0).show();
                                                    }
                                                } else {
                                                    intent = new Intent(getApplicationContext(), Equalizer.class);
                                                    try {
                                                        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                                                    } catch (Exception e) {

                                                    }
                                                    startActivity(intent);
                                                }
                                            } catch (Exception e) {

                                            }


                                        } else if (item.getItemId() == R.id.settings) {
                                            try {
                                                intent = new Intent(
                                                        getApplicationContext(),
                                                        Settings.class);
                                                try {
                                                    intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                                                } catch (Exception e) {

                                                }
                                                startActivity(intent);
                                            } catch (Exception e) {

                                            }
                                        } else if (item.getItemId() == R.id.about) {
                                            try {
                                                intent = new Intent(
                                                        getApplicationContext(),
                                                        About.class);
                                                try {
                                                    intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                                                } catch (Exception e) {

                                                }
                                                startActivity(intent);
                                            } catch (Exception e) {

                                            }
                                        } else if (item.getItemId() == R.id.quit) {
                                            try {

                                                // Quit follows the same rating rule as back. Not now
                                                // in the rating dialog still quits through exitApp.
                                                if (rated || feedbackPromptCount < 40 || (feedbackPromptCount % 5) != 0) {

                                                    exitApp();

                                                } else {
                                                    try {

                                                        feedbackPromptCount++;
                                                        android.support.v7.app.b.a dialogBuilder = new android.support.v7.app.b.a(MainActivity.this);
                                                        dialogBuilder.a(getResources().getString(R.string.feedback));
                                                        dialogBuilder.b(getResources().getString(R.string.feedback_discription));
                                                        dialogBuilder.a(false);
                                                        dialogBuilder.a(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {

                                                            @Override
                                                            public void onClick(DialogInterface dialog, int which) {
                                                                intent = new Intent(Intent.ACTION_VIEW);
                                                                intent.setData(Uri.parse("market://details?id=power.amp.musicplayer.pi.audioplayer"));
                                                                intent.setPackage("com.android.vending");

                                                                try {
                                                                    startActivity(intent);
                                                                    rated = true;
                                                                    settingsEditor.putBoolean("rateapp", rated);
                                                                    settingsEditor.commit();
                                                                } catch (Exception e) {
                                                                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.error), 1).show();
                                                                }
                                                                dialog.cancel();
                                                            }
                                                        });
                                                        dialogBuilder.b(getResources().getString(R.string.not_now), new DialogInterface.OnClickListener() {

                                                            @Override
                                                            public void onClick(DialogInterface dialog, int which) {

                                                                dialog.cancel();

                                                                exitApp();

                                                            }
                                                        });

                                                        dialogBuilder.c();

                                                    } catch (Exception e) {

                                                    }
                                                }
                                            } catch (Exception e) {

                                            }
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

        albumArtView = (ImageView) findViewById(R.id.albumart);
        songNameView = (TextView) findViewById(R.id.songname);
        artistNameView = (TextView) findViewById(R.id.artistname);
        headerText = (TextView) findViewById(R.id.headertxt);

        try {
            // Applies the bundled font to the mini player and header. On failure those views keep
            // the default typeface.
            typeface = Typeface.createFromAsset(getAssets(), "fonts/ubuntu.ttf");
            songNameView.setTypeface(typeface);
            artistNameView.setTypeface(typeface);
            headerText.setTypeface(typeface);
        } catch (Exception e) {

        }

        inflater = LayoutInflater.from(this);
        // The six page views are inflated once with no parent and reused by the pager for the
        // activity's whole life; five of them share the listview2 layout.
        songsList = (ListView) inflater.inflate(R.layout.listview2, null);
        genresList = (ListView) inflater.inflate(R.layout.listview2, null);
        albumsGrid = (GridView) inflater.inflate(R.layout.gridview, null);
        artistsList = (ListView) inflater.inflate(R.layout.listview2, null);
        playlistsList = (ListView) inflater.inflate(R.layout.listview2, null);
        foldersList = (ListView) inflater.inflate(R.layout.listview2, null);


        pager = (ViewPager) findViewById(R.id.viewpager);
        pager.a(true, new PageTransformer());

        dotsIndicator = (ImageView) findViewById(R.id.dots4);
        dotsIndicator.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

            }
        });

        pagerAdapter = new MainPagerAdapter();
        pager.setAdapter(pagerAdapter);
        // a(position) is handed a page position. While bound, it stores the position in
        // startPageIndex and updates the header count and dots. The multi-select button is shown
        // only on page 0, whether or not the service is bound.
        pager.setOnPageChangeListener(new ViewPager.j() {

            @Override
            public void a(int position) {
                try {
                    if (serviceBound) {
                        if (position == 0) {

                            startPageIndex = 0;

                            dotsIndicator.setImageResource(R.drawable.dots61);
                            headerText.setText(getResources().getString(R.string.songs) + " : " + Integer.toString(songs.size()));
                        } else if (position == 1) {

                            startPageIndex = 1;


                            dotsIndicator.setImageResource(R.drawable.dots62);
                            headerText.setText(getResources().getString(R.string.albums) + " : " + Integer.toString(albums.size()));
                        } else if (position == 2) {

                            startPageIndex = 2;


                            dotsIndicator.setImageResource(R.drawable.dots63);
                            headerText.setText(getResources().getString(R.string.artists) + " : " + Integer.toString(artists.size()));
                        } else if (position == 3) {

                            startPageIndex = 3;


                            dotsIndicator.setImageResource(R.drawable.dots64);
                            headerText.setText(getResources().getString(R.string.genres) + " : " + Integer.toString(genres.size()));
                        } else if (position == 4) {

                            startPageIndex = 4;


                            dotsIndicator.setImageResource(R.drawable.dots65);
                            headerText.setText(getResources().getString(R.string.playlists) + " : " + Integer.toString(playlists.size()));
                        } else if (position == 5) {

                            startPageIndex = 5;


                            dotsIndicator.setImageResource(R.drawable.dots66);
                            headerText.setText(getResources().getString(R.string.folders) + " : " + Integer.toString(folders.size()));
                        }
                    }

                    if (position == 0) {
                        findViewById(R.id.multi_select).setVisibility(View.VISIBLE);
                    } else {
                        findViewById(R.id.multi_select).setVisibility(View.GONE);
                    }

                } catch (Exception e) {

                }
            }
        });
        try {
            // With six pages, a limit of 5 keeps every page attached from any position, so no page
            // view is ever removed and re-added.
            pager.setOffscreenPageLimit(5);
        } catch (Exception e) {

        }

        try {
            // Sets the dots image for whatever page the pager is on at creation; refreshLists sets
            // it again once data arrives.
            if (pager.getCurrentItem() == 0) {
                dotsIndicator.setImageResource(R.drawable.dots61);
            } else if (pager.getCurrentItem() == 1) {
                dotsIndicator.setImageResource(R.drawable.dots62);
            } else if (pager.getCurrentItem() == 2) {
                dotsIndicator.setImageResource(R.drawable.dots63);
            } else if (pager.getCurrentItem() == 3) {
                dotsIndicator.setImageResource(R.drawable.dots64);
            } else if (pager.getCurrentItem() == 4) {
                dotsIndicator.setImageResource(R.drawable.dots65);
            } else if (pager.getCurrentItem() == 5) {
                dotsIndicator.setImageResource(R.drawable.dots66);
            }
        } catch (Exception e) {

        }


        // Song rows carry a SongViewHolder tag with songId. This long-press menu offers the same
        // popupmenu1 actions as openMenu does for a row's menu button.
        songsList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view,
                                           int position, long id) {
                try {
                    PopupMenu popupMenu = new PopupMenu(MainActivity.this, view);
                    MainActivity.this.getMenuInflater().inflate(
                            R.menu.popupmenu1, popupMenu.getMenu());
                    popupMenu.show();
                    final long songid = ((SongViewHolder) view.getTag()).songId;
                    final View view1 = view;

                    popupMenu
                            .setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {

                                @Override
                                public boolean onMenuItemClick(MenuItem item) {
                                    try {
                                        if (item.getItemId() == R.id.play) {
                                            playSong(songid, getString(R.string.songs));


                                        } else if (item.getItemId() == R.id.playnext) {

                                            playNext(songid);
                                        } else if (item.getItemId() == R.id.addtofav) {

                                            addToFav(songid);
                                        } else if (item.getItemId() == R.id.addtoplaylist) {

                                            showSongMenu(songid, view1);
                                        } else if (item.getItemId() == R.id.setring) {

                                            setAsRingtone(songid);
                                        } else if (item.getItemId() == R.id.share) {

                                            shareSong(songid);
                                        } else if (item.getItemId() == R.id.details) {

                                            showDetailsDialog(songid);
                                        } else if (item.getItemId() == R.id.delete) {

                                            confirmDeleteSong(songid);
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


        // Playlist rows carry a PlaylistViewHolder tag. A long press offers rename and delete for
        // that playlist id.
        playlistsList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view,
                                           int position, long id) {
                try {
                    PopupMenu popupMenu = new PopupMenu(MainActivity.this, view);
                    MainActivity.this.getMenuInflater().inflate(
                            R.menu.popupmenu3, popupMenu.getMenu());
                    popupMenu.show();
                    final long playlistid = ((PlaylistViewHolder) view.getTag()).playlistId;

                    popupMenu
                            .setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {

                                @Override
                                public boolean onMenuItemClick(MenuItem item) {
                                    try {
                                        if (item.getItemId() == R.id.rename) {
                                            renamePlaylistDialog(playlistid);
                                        } else if (item.getItemId() == R.id.delete) {
                                            confirmDeletePlaylist(playlistid);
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

        try {
            // updateHandler is created here on the main thread, so the posted result runs there.
            // The Jsoup chain over the store URL runs on a new Thread, so the main thread does not
            // wait for the network.
            updateHandler = new Handler();
            new Thread() {
                @Override
                public void run() {
                    final String url = "https://play.google.com/store/apps/details?id=power.amp.musicplayer.pi.audioplayer&hl=en";
                    String version = "";
                    String whatsnew = "";
                    try {

                        Document document = Jsoup.a(url).a(30000).b("Mozilla/5.0").c("http://www.google.com").a();
                        // The version comes from the first div with itemprop softwareVersion. Each
                        // recent-change div adds one trimmed line to whatsnew, joined by newlines
                        // with no trailing one. If anything throws, whatever was gathered so far
                        // is still posted.
                        org.jsoup.nodes.Element versionElement = document.a("div[itemprop=softwareVersion]").c();
                        version = versionElement.s().trim();
                        Elements newFeatures = document.a("div[class=recent-change]");
                        for (int i = 0; i < newFeatures.size(); i++) {
                            whatsnew = whatsnew + newFeatures.get(i).s().trim();
                            if (i != newFeatures.size() - 1) {
                                whatsnew = whatsnew + "\n";
                            }
                        }
                    } catch (Exception e) {

                    }
                    updateHandler.post(new UpdateInfoRunnable(version, whatsnew) {

                        @Override
                        public void run() {

                            try {
                                // The installed versionName is read at posting time, on the main
                                // thread.
                                PackageInfo pinfo = getPackageManager().getPackageInfo(getPackageName(), 0);
                                installedVersion = pinfo.versionName;
                            } catch (Exception e) {

                            }


                            // The dialog appears only for a non-empty newVersion that differs from
                            // the installed versionName and does not contain 007.
                            if (newVersion != null && !newVersion.equals("") && !newVersion.equals(installedVersion) && !newVersion.contains("007")) {
                                showUpdateDialog(newVersion, changes);

                            }
                        }

                    });

                }
            }.start();
        } catch (Exception e) {

        }

        // The first tick runs at once, then one every 100 ms. Each tick only posts to uiHandler,
        // because views must be changed on the main thread.
        timer = new Timer();
        uiHandler = new Handler();
        refreshTask = new TimerTask() {

            @Override
            public void run() {
                uiHandler.post(new Runnable() {

                    @Override
                    public void run() {
                        if (serviceBound) {
                            try {
                                // The icon is redrawn only when the service's state differs from
                                // the local flag.
                                if (playing != service.isPlaying()) {
                                    playing = service.isPlaying();
                                    if (playing) {
                                        playPauseButton.setImageResource(R.drawable.pauseselector);
                                    } else {
                                        playPauseButton.setImageResource(R.drawable.playselector);
                                    }
                                }
                            } catch (Exception e) {

                            }

                            try {
                                // A new song id, or a different uri text, counts as a track
                                // change. The fields are updated before the art lookup, so if the
                                // lookup throws, later ticks do not retry it for the same track.
                                if (currentSongId != service.getCurrentSongId()
                                        || !currentUri.toString().equals(service.getCurrentUri().toString())) {
                                    artLoaded = false;
                                    currentSongId = service.getCurrentSongId();
                                    currentUri = service.getCurrentUri();
                                    currentIsStream = service.isPlayingUri();
                                    songNameView.setText(service.getSongName());
                                    artistNameView.setText(service.getArtistName());
                                    if (!currentUri.toString().equals("one://one")) {
                                        if (currentUri.getScheme().equals("content")) {
                                            Uri sArtworkUri = Uri.parse("content://media/external/audio/albumart");
                                            ContentResolver res = getContentResolver();
                                            BitmapFactory.Options opts = new BitmapFactory.Options();
                                            // inSampleSize 2 decodes at half the width and height,
                                            // a quarter of the pixels, which keeps the bitmap
                                            // small for the mini player.
                                            opts.inSampleSize = 2;
                                            Uri albumArtUri = ContentUris.withAppendedId(sArtworkUri, service.getUriAlbumId());
                                            try {
                                                InputStream in = res.openInputStream(albumArtUri);

                                                // With no art entry, openInputStream throws and the
                                                // catch falls back to the default drawable.
                                                albumArt = BitmapFactory.decodeStream(in, null, opts);
                                                in.close();
                                            } catch (Exception e) {
                                                albumArt = null;
                                            }
                                            if (albumArt == null) {
                                                albumArtView.setImageDrawable(getResources().getDrawable(R.drawable.albumart2));
                                            } else {
                                                albumArtView.setImageBitmap(albumArt);
                                            }
                                        } else if (currentUri.getScheme().equals("file")) {
                                            BitmapFactory.Options opts = new BitmapFactory.Options();
                                            opts.inSampleSize = 2;
                                            MediaMetadataRetriever mmr = new MediaMetadataRetriever();
                                            try {
                                                mmr.setDataSource(currentUri.getPath());
                                            } catch (Exception e) {

                                            }
                                            byte[] artBytes;
                                            try {
                                                // release runs even if getEmbeddedPicture throws.
                                                // When the file has no picture, the null array makes
                                                // artBytes.length throw below, and that catch
                                                // switches to the default art.
                                                artBytes = mmr.getEmbeddedPicture();
                                            } finally {
                                                mmr.release();
                                            }
                                            try {
                                                albumArt = BitmapFactory.decodeByteArray(artBytes, 0, artBytes.length, opts);
                                            } catch (Exception e) {
                                                albumArt = null;
                                            }

                                            if (albumArt == null) {
                                                albumArtView.setImageDrawable(getResources().getDrawable(R.drawable.albumart2));
                                            } else {
                                                albumArtView.setImageBitmap(albumArt);
                                            }
                                        } else {
                                            albumArtView.setImageDrawable(getResources().getDrawable(R.drawable.albumart2));
                                        }
                                    } else {


                                        Uri sArtworkUri = Uri.parse("content://media/external/audio/albumart");
                                        ContentResolver res = getContentResolver();
                                        BitmapFactory.Options opts = new BitmapFactory.Options();
                                        opts.inSampleSize = 2;
                                        Uri albumArtUri = ContentUris.withAppendedId(sArtworkUri, service.getCurrentAlbumId());
                                        try {
                                            InputStream in = res.openInputStream(albumArtUri);

                                            albumArt = BitmapFactory.decodeStream(in, null, opts);
                                            in.close();
                                        } catch (Exception e) {
                                            albumArt = null;
                                        }
                                        if (albumArt == null) {
                                            albumArtView.setImageDrawable(getResources().getDrawable(R.drawable.albumart2));
                                        } else {
                                            albumArtView.setImageBitmap(albumArt);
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

        timer.schedule(refreshTask, 0, 100);
    }

    @Override
    public void onDestroy() {
        try {
            // Stops the refresh timer, so no more ticks are posted for an activity that is gone.
            timer.cancel();
        } catch (Exception e) {

        }
        super.onDestroy();
    }

    @Override
    public void onPause() {

        super.onPause();
    }

    /**
     * Code 1234 is the read request from onCreate. When it is granted, the service is started and
     * bound here, because onStart already ran without permission; write access is then requested
     * under code 1235. Denial of either permission only shows a toast.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        try {
            if (requestCode == 1234) {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    hasStoragePermission = true;

                    serviceIntent = new Intent(this, MainService.class);
                    if (Build.VERSION.SDK_INT >= 26) {
                        startForegroundService(serviceIntent);
                    } else {
                        startService(serviceIntent);
                    }
                    if (!serviceBound) {
                        bindService(serviceIntent, serviceConnection, BIND_AUTO_CREATE);
                        bindRequested = true;
                    }

                    if (Build.VERSION.SDK_INT >= 23) {
                        int hasPermission = checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                        if (hasPermission != PackageManager.PERMISSION_GRANTED) {
                            requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1235);

                        }

                    }

                } else {
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.grant_media_permission), 1).show();

                }
            } else if (requestCode == 1235) {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                } else {
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.grant_storage_permission), 1).show();
                }
            }
        } catch (Exception e) {

        }
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {

        super.onRestoreInstanceState(savedInstanceState);
        try {
            // Restores the flag saved in onSaveInstanceState, so a recreated activity does not
            // play the launch uri a second time.
            intentPlayed = savedInstanceState.getBoolean("intentplayed", false);
        } catch (Exception e) {

        }
    }

    @Override
    public void onResume() {
        try {
            // Runs on every resume, so a theme chosen in another screen shows on return.
            applyTheme();
        } catch (Exception e) {

        }
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {

        try {
            // Saves intentPlayed so onRestoreInstanceState can stop a recreated activity from
            // replaying the launch uri.
            savedInstanceState.putBoolean("intentplayed", intentPlayed);
        } catch (Exception e) {

        }
        super.onSaveInstanceState(savedInstanceState);
    }

    /**
     * Each time the activity becomes visible with read permission, it starts and then binds the
     * service. From API 26 the start goes through startForegroundService. Because the service is
     * started and not only bound, it keeps running after the unbind in onStop.
     */
    @Override
    public void onStart() {

        super.onStart();

        try {
            if (hasStoragePermission) {
                serviceIntent = new Intent(this, MainService.class);
                if (Build.VERSION.SDK_INT >= 26) {
                    startForegroundService(serviceIntent);
                } else {
                    startService(serviceIntent);
                }
                if (!serviceBound) {
                    bindService(serviceIntent, serviceConnection, BIND_AUTO_CREATE);
                    bindRequested = true;
                }
            }
        } catch (Exception e) {

        }
    }

    /**
     * Unbinds whenever a bind was requested or completed. The started service keeps running; only
     * exitApp stops it.
     */
    @Override
    public void onStop() {
        try {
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
     * For the menu button inside a song row: the SongViewHolder tag sits on the button's parent
     * row view. Offers the same actions as the long-press menu.
     */
    public void openMenu(View view) {
        try {
            PopupMenu popupMenu = new PopupMenu(MainActivity.this, view);
            MainActivity.this.getMenuInflater().inflate(
                    R.menu.popupmenu1, popupMenu.getMenu());
            popupMenu.show();
            final long songid = ((SongViewHolder) ((View) view.getParent()).getTag()).songId;
            final View view1 = view;

            popupMenu
                    .setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {

                        @Override
                        public boolean onMenuItemClick(MenuItem item) {
                            try {
                                if (item.getItemId() == R.id.play) {
                                    playSong(songid, getString(R.string.songs));

                                } else if (item.getItemId() == R.id.playnext) {

                                    playNext(songid);
                                } else if (item.getItemId() == R.id.addtofav) {

                                    addToFav(songid);
                                } else if (item.getItemId() == R.id.addtoplaylist) {

                                    showSongMenu(songid, view1);
                                } else if (item.getItemId() == R.id.setring) {

                                    setAsRingtone(songid);
                                } else if (item.getItemId() == R.id.share) {

                                    shareSong(songid);
                                } else if (item.getItemId() == R.id.details) {

                                    showDetailsDialog(songid);
                                } else if (item.getItemId() == R.id.delete) {

                                    confirmDeleteSong(songid);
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
     * For the menu button inside a playlist row: the PlaylistViewHolder tag is read from the
     * button's parent view. Offers rename and delete.
     */
    public void openPlaylistMenu(View view) {
        try {
            PopupMenu popupMenu = new PopupMenu(MainActivity.this, view);
            MainActivity.this.getMenuInflater().inflate(
                    R.menu.popupmenu3, popupMenu.getMenu());
            popupMenu.show();
            final long playlistid = ((PlaylistViewHolder) ((View) view.getParent()).getTag()).playlistId;

            popupMenu
                    .setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {

                        @Override
                        public boolean onMenuItemClick(MenuItem item) {
                            try {
                                if (item.getItemId() == R.id.rename) {
                                    renamePlaylistDialog(playlistid);
                                } else if (item.getItemId() == R.id.delete) {
                                    confirmDeletePlaylist(playlistid);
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
     * Opened from the dots menu on the playlists page. Creates an empty playlist; an empty name,
     * or an unbound service, creates nothing.
     */
    public void showCreatePlaylistDialog() {
        try {
            android.support.v7.app.b.a dialogBuilder = new android.support.v7.app.b.a(this);
            final EditText input = new EditText(this);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.MATCH_PARENT);
            input.setLayoutParams(lp);
            dialogBuilder.a(getResources().getString(
                    R.string.create_playlist));
            dialogBuilder.b(input);

            dialogBuilder.a(getResources().getString(R.string.ok),
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            String playlistname = input.getText().toString();
                            if (serviceBound && !playlistname.equals("")) {

                                service.createEmptyPlaylist(playlistname);
                                refreshLists();

                            }
                            dialog.cancel();
                        }
                    });

            dialogBuilder.b(getResources().getString(R.string.cancel),
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    });

            dialogBuilder.c();
        } catch (Exception e) {

        }
    }

    /**
     * Opens Playlists2 with the row's playlist id as the playlistid extra.
     */
    public void playlistclicked(View view) {
        try {
            PlaylistViewHolder temp = (PlaylistViewHolder) view.getTag();
            long id = temp.playlistId;
            intent = new Intent(getApplicationContext(), Playlists2.class);

            try {
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            } catch (Exception e) {

            }

            intent.putExtra("playlistid", id);

            startActivity(intent);
        } catch (Exception e) {

        }
    }


    /**
     * Same pattern as the song sort. Children 0 and 1 map to name and songscount.
     */
    public void showFolderSortDialog() {
        try {
            RadioGroup ln = (RadioGroup) LayoutInflater.from(this).inflate(R.layout.sortfolders, null);

            android.support.v7.app.b.a dialogBuilder = new android.support.v7.app.b.a(this);
            dialogBuilder.a(getResources().getString(R.string.sort_folders));
            dialogBuilder.b(ln);
            final android.support.v7.app.b alert = dialogBuilder.c();
            String sort = "";
            try {
                sort = service.getFolderSort();
            } catch (Exception e) {

            }
            try {
                if (sort.equals("name")) {
                    ((RadioButton) ln.getChildAt(0)).setChecked(true);
                } else if (sort.equals("songscount")) {
                    ((RadioButton) ln.getChildAt(1)).setChecked(true);
                }
            } catch (Exception e) {

            }

            ln.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    try {
                        if (checkedId == R.id.name) {
                            setFolderSort("name");
                        } else if (checkedId == R.id.songscount) {
                            setFolderSort("songscount");
                        }
                        alert.cancel();
                    } catch (Exception e) {

                    }
                }
            });

        } catch (Exception e) {

        }
    }

    /**
     * Passes the songs list's scroll position: tmp1 is the first visible index and tmp2 the top
     * offset, in pixels, of the first child view. With no rows, getChildAt(0) is null, getTop
     * throws, and nothing opens.
     */
    public void openMultiSelect() {
        try {
            int tmp1 = songsList.getFirstVisiblePosition();
            int tmp2 = songsList.getChildAt(0).getTop();

            intent = new Intent(getApplicationContext(),
                    MultiSelect.class);
            try {
                intent.putExtra("tmp1", tmp1);
                intent.putExtra("tmp2", tmp2);
                intent.putExtra("intentextra", "songs");
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            } catch (Exception e) {

            }

            startActivity(intent);
        } catch (Exception e) {

        }
    }

    /**
     * When bound, songs, genres and playlists are reloaded in the service before the pages are
     * rebuilt. When unbound, only refreshLists runs, working from whatever the service field
     * holds.
     */
    public void refreshClicked(View view) {
        try {
            if (serviceBound) {
                service.reloadSongs();
                service.reloadGenres();
                service.reloadPlaylists();
            }
            refreshLists();
        } catch (Exception e) {

        }
    }

    /**
     * Pauses if playing, unbinds, stops the service if this activity ever started it
     * (serviceIntent is set), then finishes. A started service is not destroyed while other
     * clients remain bound to it.
     */
    public void exitApp() {
        try {
            if (playing) {
                service.pause();
            }
            if (serviceBound || bindRequested) {
                unbindService(serviceConnection);
                serviceBound = false;
                bindRequested = false;
            }
            if (serviceIntent != null) {
                stopService(serviceIntent);
            }
            finish();
        } catch (Exception e) {

        }
    }

    /**
     * Opens SearchActivity, bringing an existing instance to the front instead of stacking a new
     * one.
     */
    public void searchClicked(View view) {
        try {
            intent = new Intent(getApplicationContext(), SearchActivity.class);
            try {
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            } catch (Exception e) {

            }
            startActivity(intent);
        } catch (Exception e) {

        }
    }

    /**
     * Applies the same queue rule as playSong. A tap on the library song that is already current
     * only resumes it when paused, and does nothing while it is playing.
     */
    public void songclicked(View view) {
        try {
            if (serviceBound) {
                if (!service.getQueueSource().equals(
                        getString(R.string.songs))) {

                    service.setQueue(songIds);
                    service.setQueueSource(getString(R.string.songs));
                }
                if (service.getCurrentSongId() == ((SongViewHolder) view
                        .getTag()).songId
                        && !currentIsStream) {
                    if (!service.isPlaying()) {
                        service.play();
                    }

                } else {
                    service.playSong(((SongViewHolder) view
                            .getTag()).songId);

                }
            }
        } catch (Exception e) {

        }
    }

    /**
     * Values 0 to 2 pick a built-in background and header. -1 loads customwall.png from a hidden
     * folder on external storage with header 0, and keeps the current look if the file is missing.
     * Any other value falls back to theme 0.
     */
    public void applyTheme() {
        try {

            themeIndex = themePrefs.getInt("theme", 0);

            if (themeIndex >= 0 && themeIndex < 3) {

                backImage.setImageResource(themeBackgrounds[themeIndex]);
                headerLayout.setBackgroundResource(themeHeaders[themeIndex]);
            } else if (themeIndex == -1) {

                File imgFile = new File(Environment.getExternalStorageDirectory().toString() + "/.poweraudio/customwall.png");
                if (imgFile.exists()) {
                    Bitmap customWall = BitmapFactory.decodeFile(imgFile.getAbsolutePath());

                    backImage.setImageDrawable(new BitmapDrawable(customWall));
                    headerLayout.setBackgroundResource(themeHeaders[0]);
                }
            } else {
                backImage.setImageResource(themeBackgrounds[0]);
                headerLayout.setBackgroundResource(themeHeaders[0]);
            }
        } catch (Exception e) {

        }
    }


}
