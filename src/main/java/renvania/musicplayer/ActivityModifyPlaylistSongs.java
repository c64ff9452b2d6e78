/*
 * Shows one saved playlist as a drag-sortable list whose rows can be reordered, swiped away or
 * acted on through a popup menu, with a small player bar below. Every action goes through the
 * bound MainService. onStart starts and binds it, and onServiceConnected reads the playlist name
 * from the current intent and calls reloadPlaylist, which pulls songs from the service and
 * rebuilds the adapter. Edits first change the stored playlist in the service and then call
 * reloadPlaylist, so the list follows, and so does the playing queue when this playlist is the
 * active one. A 100 ms timer polls the service on the main thread to keep the play button, song
 * text and album art current.
 */
package renvania.musicplayer;

import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.UriPermission;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.app.AppCompatDelegate;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import com.mobeta.android.dslv.DragSortController;
import com.mobeta.android.dslv.DragSortListView;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import power.amp.musicplayer.pi.audioplayer.R;

public class ActivityModifyPlaylistSongs extends AppCompatActivity{

    SharedPreferences settingsPrefs;
    SharedPreferences.Editor prefsEditor;
    SharedPreferences themePrefs;

    /**
     * Indexed by the stored theme value; applyTheme falls back to index 0 for any value outside
     * this range other than -1.
     */
    int[] themeBackgrounds =
            {
                    R.drawable.z_theme_bk1,
                    R.drawable.z_theme_bk2
            };

    ImageView backgroundView;
    /**
     * theme is re-read from preferences on every resume, while appliedTheme is the value the
     * current views were built with; when they differ, applyTheme recreates the activity.
     */
    int theme = 0;
    int appliedTheme = 0;

    ImageView prevButton;
    ImageView playPauseButton;
    ImageView nextButton;

    ImageView albumArtView;
    Bitmap albumArtBitmap;
    TextView songNameView;
    TextView artistNameView;
    TextView playlistNameView;

    MainService service;
    Intent serviceIntent;

    /**
     * Set true only at the end of onServiceConnected, and false on disconnect or on unbind in
     * onStop; the buttons, the timer and the play methods check it before using service.
     */
    boolean serviceBound = false;

    /**
     * isPlaying is flipped at once by the play button and then corrected by the timer. isQueueMode
     * is copied from the service whenever the song changes, and the play methods use it so a tap
     * on the current song in queue mode restarts it through playSong instead of only resuming.
     */
    boolean isPlaying = false, isQueueMode = false;
    boolean albumArtLoaded = false;
    /**
     * Starts at -1, so the first poll that reports any other id loads the song text and art.
     */
    long currentSongId = -1;
    Timer timer;
    Handler handler;
    TimerTask timerTask;

    int counter = 0;

    DragSortListView songListView;
    SongListAdapter songListAdapter;


    /**
     * allSongs is the whole library sorted by title and is used only by showDetails to find a song
     * by id. playlistSongs holds the rows in playlist order, and row positions index into it,
     * which the remove listener relies on.
     */
    ArrayList<Song> allSongs;
    ArrayList<Song> playlistSongs;
    Playlist playlist;

    /**
     * Key for every playlist call to the service; it stays empty until the service connects and
     * the intent extra is read.
     */
    String playlistName = "";
    String playlistTitle;

    Uri currentSongUri;

    LayoutInflater layoutInflater;
    ViewPager viewPager;
    ViewPagerAdapter adapter;

    /**
     * Pager with exactly one page, which is songListView itself; the list is inflated once in
     * onCreate and attached here, so each instantiation returns the same view instance.
     */
    public class ViewPagerAdapter extends PagerAdapter
    {
        @Override
        public int getCount() {
            return 1; // Number of pages
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == (View) object;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return ""; // Titles for each page
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            ((ViewPager) container).removeView((View) object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Inserted at child index 0 of the pager; destroyItem removes the same instance again.
            View view = viewForPage(position);
            ((ViewPager) container).addView(view, 0);
            return view;
        }

        public View viewForPage(int pageNumber) {
            return getPageView(pageNumber);
        }
    }

    LinearLayout rootLayout, headerLayout, bottomLayout;

    /**
     * The page number is ignored because getCount reports a single page.
     */
    public View getPageView(int pageNumber)
    {
        return songListView;
    }

    /**
     * Rebuilds every list field from the service while keeping the scroll position. Each step has
     * its own try, so if one fails (for example while service is still null), the later steps
     * still run using whatever the fields held before.
     */
    public void reloadPlaylist()
    {
        try {
            // Captured before setAdapter replaces the adapter, because that resets the scroll
            // position; it is restored as the last step.
            listState = songListView.onSaveInstanceState();
        } catch (Exception e)
        {
        }

        try {
            allSongs = service.getAllSongs();
            // Comparing upper-cased titles makes the order ignore case: "beta" against "Alpha"
            // becomes "BETA" against "ALPHA", so Alpha sorts first.
            Collections.sort(allSongs, new Comparator<Song>() {
                @Override
                public int compare(Song song1, Song song2) {
                    return song1.getTitle().toUpperCase().compareTo(song2.getTitle().toUpperCase());
                }
            });
        }catch (Exception e)
        {
        }

        try {
            // If the playlist cannot be fetched, the exception leaves playlistSongs holding its
            // previous contents.
            playlist = service.getPlaylist(playlistName);
            playlistSongs = playlist.getSongs();
        }catch (Exception e)
        {
        }

        try {
            // Parallel array of ids in row order, later handed to setQueue or updateQueue.
            playlistSongIds = new long[playlistSongs.size()];
            for(int a =0; a< playlistSongs.size(); a++)
            {
                playlistSongIds[a] = playlistSongs.get(a).getId();
            }
            playlistTitle = playlistName;
            // The queue label is the playlist name followed by the localized playlist word in
            // brackets, the same string the play methods give the queue. A match means this
            // playlist is the active queue, so reorders and removals are pushed into it right
            // away.
            if(service.getQueueName().equals(playlistTitle+" ("+getString(R.string.playlist)+")"))
            {
                service.updateQueue(playlistSongIds);
            }
        }catch (Exception e)
        {
        }

        try {
            // Guarantees the adapter never receives null; when the fetch failed, an empty list
            // simply shows no rows.
            if(playlistSongs == null) playlistSongs = new ArrayList<>();
            songListAdapter = new SongListAdapter(ActivityModifyPlaylistSongs.this, playlistSongs);
            songListView.setAdapter(songListAdapter);
        }catch (Exception e)
        {
        }

        try{
            String temp=Integer.toString(playlistSongs.size());

            if(playlistSongs.size() == 1)
            temp += " "+getResources().getString(R.string.song);
            else
            temp += " "+getResources().getString(R.string.songs);

            // The header shows the same label that marks this playlist as the queue.
            playlistNameView.setText(playlistTitle+" ("+getString(R.string.playlist)+")");
        }catch (Exception e)
        {
        }

        try {
            // Returns the list to the scroll position captured at the start of this reload.
            songListView.onRestoreInstanceState(listState);
        }catch (Exception e)
        {
        }
    }

    @Override
    public void onBackPressed() {
        // The back key, the back button and the done button all leave through the same path.
        goBackToPlaylist();
    }

    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder serviceBinder) {

            try {
                // This cast holds only for a binder from the same process; if it fails, service
                // stays null, and the later service calls in this method fail inside their own try
                // blocks.
                MainService.LocalBinder binder = (MainService.LocalBinder) serviceBinder;
                service = binder.getService();
            }catch (Exception e)
            {
            }

            try {
                // Read here rather than in onCreate, so an intent that arrives through onNewIntent
                // is used the next time the service connects.
                playlistName = getIntent().getStringExtra("playlistName");
            }catch (Exception e)
            {
            }

            reloadPlaylist();

            try {
                // tmp1 is a first visible row and tmp2 that row's top offset in pixels, the same
                // keys this class writes when it opens other screens. The extras are removed so a
                // later reconnect with the same intent does not jump the list again.
                restorePosition = getIntent().getIntExtra("tmp1", -1);
                restoreTop = getIntent().getIntExtra("tmp2", -1);

                getIntent().removeExtra("tmp1");
                getIntent().removeExtra("tmp2");
            }catch (Exception e)
            {
            }

            try {
                // A value of -1 in either means no pending restore; both are reset once applied,
                // so the jump happens once.
                if (restorePosition != -1 && restoreTop != -1) {
                    songListView.setSelectionFromTop(restorePosition, restoreTop);
                    restorePosition = -1;
                    restoreTop = -1;
                }
            }catch (Exception e)
            {
            }

            // Set last, so the timer and the buttons start using the service only after the list
            // has been loaded.
            serviceBound = true;
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            serviceBound = false;
        }
    };

    /**
     * from and to are row indices. The service reorders the stored playlist and the list is then
     * rebuilt from that stored order, so view and storage cannot drift apart. Example: dragging
     * the first of rows A, B, C onto the third sends (0, 2).
     */
    private DragSortListView.DropListener dropListener = new DragSortListView.DropListener()
    {
        @Override
        public void drop(int from, int to)
        {
            try {
                service.moveSongInPlaylist(playlistName, from, to); //changes saved playlist

                reloadPlaylist(); //reloads playlist view
            }catch (Exception e)
            {
            }
        }
    };

    private DragSortListView.RemoveListener removeListener = new DragSortListView.RemoveListener()
    {
        @Override
        public void remove(int which)
        {
            try {
                // which indexes the rows as shown, so playlistSongs must still match the adapter's
                // data. The service receives the song id rather than the position.
                service.removeFromPlaylist(playlistName, playlistSongs.get(which).getId()); //removes song from playlist

                reloadPlaylist(); //reloads playlist view
            }catch (Exception e)
            {
            }
        }
    };

    boolean keepScreenOn = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modify_playlist_songs);

        try {
            // This initial value equals the marker string the timer compares against; for that
            // value the timer looks up art through getCurrentAlbumId instead of the URI-based
            // album id.
            currentSongUri = Uri.parse("one://one");
        }catch (Exception e)
        {
        }

        rootLayout = (LinearLayout) findViewById(R.id.root);
        headerLayout = (LinearLayout) findViewById(R.id.header);
        bottomLayout = (LinearLayout) findViewById(R.id.bottom);
        backgroundView = (ImageView) findViewById(R.id.back_img);

        layoutInflater = LayoutInflater.from(this);
        // Inflated without a parent; the ViewPager attaches it later in instantiateItem.
        songListView = (DragSortListView) layoutInflater.inflate(R.layout.listview_dslv, null);

        viewPager = (ViewPager) findViewById(R.id.viewpager);
        adapter = new ViewPagerAdapter();
        viewPager.setAdapter(adapter);

        songListView.setDropListener(dropListener);
        songListView.setRemoveListener(removeListener);

        // One controller acts as both the float view manager and the touch listener, so the same
        // object sees the touches that start drags and removals.
        DragSortController controller = new DragSortController(songListView);
        controller.c(R.id.img1);
        controller.d(R.id.remove);
        controller.b(true);
        controller.b(0);
        controller.a(true);
        controller.a(1);
        controller.f(Color.argb(40, 80, 80, 80));

        songListView.setFloatViewManager(controller);
        songListView.setOnTouchListener(controller);
        songListView.setDragEnabled(true);
        songListView.setMaxScrollSpeed(1.0f);
        // The row's text container is passed on because songclicked reads the SongViewHolder tag
        // from that view's parent.
        songListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                songclicked(view.findViewById(R.id.text_container));
            }
        });

        try {
            // Preferences are read once here. appliedTheme is set equal to theme so the first
            // onResume does not recreate the activity.
            themePrefs = getApplicationContext().getSharedPreferences("themesettings", 0);
            theme = themePrefs.getInt("theme", 0);
            appliedTheme = theme;

            settingsPrefs = getApplicationContext().getSharedPreferences(
                "mysettings", 0);
            prefsEditor = settingsPrefs.edit();

            keepScreenOn = settingsPrefs.getBoolean("keepscreenon", false);

        }catch (Exception e)
        {
        }

        prevButton = (ImageView) findViewById(R.id.prev);
        playPauseButton = (ImageView) findViewById(R.id.playpause);
        nextButton = (ImageView) findViewById(R.id.next);

        prevButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {

                    if (serviceBound)
                        service.previous();
                } catch (Exception e) {
                }
            }
        });

        playPauseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {

                    // The icon and the local flag change before the service call so the button
                    // responds at once; the timer puts them back if the service reports a
                    // different state.
                    if (serviceBound) {
                        if (isPlaying) {
                            isPlaying = false;
                            playPauseButton.setImageResource(R.drawable.play_selector);

                            service.pause();
                        } else {
                            isPlaying = true;
                            playPauseButton.setImageResource(R.drawable.pause_selector);

                            service.play();
                        }
                    }
                } catch (Exception e) {
                }
            }
        });

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {

                    if (serviceBound)
                        service.next();
                } catch (Exception e) {
                }
            }
        });

        albumArtView = (ImageView) findViewById(R.id.albumart);
        songNameView = (TextView) findViewById(R.id.songname);
        artistNameView = (TextView) findViewById(R.id.artistname);
        playlistNameView = (TextView) findViewById(R.id.this_playlist_txt);

        try {
            songNameView.setSelected(true);
            artistNameView.setSelected(true);
        } catch (Exception e) {
        }

        // TimerTask runs on the timer's own thread, so every view update is posted to a Handler
        // created here on the main thread. The schedule starts after 10 ms and repeats every 100
        // ms, about ten polls a second.
        timer = new Timer();
        handler = new Handler();
        timerTask = new TimerTask() {
            @Override
            public void run() {
                handler.post(new Runnable() {
                    @Override
                    public void run() {

                        if (serviceBound) {

                            try {
                                // The icon is redrawn only when the service state differs from the
                                // cached flag.
                                if (isPlaying != service.isPlaying()) {
                                    isPlaying = service.isPlaying();
                                    if (isPlaying)
                                        playPauseButton.setImageResource(R.drawable.pause_selector);
                                    else
                                        playPauseButton.setImageResource(R.drawable.play_selector);
                                }
                            } catch (Exception e) {
                            }

                            try {
                                // A change in either the id or the URI string counts as a new
                                // song, so a new URI with an unchanged id still refreshes the text
                                // and art.
                                if (currentSongId != service.getCurrentSongId() || !currentSongUri.toString().equals(service.getCurrentSongUri().toString())) {
                                    albumArtLoaded = false;

                                    currentSongId = service.getCurrentSongId();
                                    currentSongUri = service.getCurrentSongUri();
                                    isQueueMode = service.isQueueMode();
                                    songNameView.setText(service.getCurrentSongTitle());
                                    artistNameView.setText(service.getCurrentSongArtist());

                                    // Art comes from one of four places: the media store album-art
                                    // path with getCurrentUriAlbumId for content URIs, the picture
                                    // embedded in the file for file URIs, the default image for
                                    // any other scheme, and getCurrentAlbumId when the service
                                    // reports the marker URI.
                                    if (!currentSongUri.toString().equals("one://one")) {
                                        if (currentSongUri.getScheme().equals("content")) {
                                            try {
                                                Uri sArtworkUri = Uri.parse("content://media/external/audio/albumart");
                                                ContentResolver res = getContentResolver();

                                                BitmapFactory.Options opts = new BitmapFactory.Options();
                                                // inSampleSize 2 decodes at half width and half
                                                // height: 600x600 art becomes 300x300, a quarter of
                                                // the pixels.
                                                opts.inSampleSize = 2;

                                                Uri uri = ContentUris.withAppendedId(sArtworkUri, service.getCurrentUriAlbumId());
                                                InputStream in;
                                                try {
                                                    in = res.openInputStream(uri);
                                                    albumArtBitmap = BitmapFactory.decodeStream(in, null, opts);
                                                    in.close();
                                                } catch (Exception exception) {
                                                    // A missing art entry makes the open or decode fail;
                                                    // null then selects the default drawable below.
                                                    albumArtBitmap = null;
                                                }

                                                if (albumArtBitmap == null) {
                                                    albumArtView.setImageDrawable(getResources().getDrawable(R.drawable.albumart_1));
                                                } else {
                                                    albumArtView.setImageBitmap(albumArtBitmap);
                                                }
                                            } catch (Exception e) {
                                            }
                                        } else if (currentSongUri.getScheme().equals("file")) {
                                            try {
                                                BitmapFactory.Options opts = new BitmapFactory.Options();
                                                opts.inSampleSize = 2;

                                                MediaMetadataRetriever mUri = new MediaMetadataRetriever();

                                                try {
                                                    // A failure here is swallowed, so the following
                                                    // calls run on an unset retriever, and their
                                                    // failures fall through to the default art.
                                                    mUri.setDataSource(currentSongUri.getPath());
                                                } catch (Exception e) {
                                                }

                                                byte[] artBytes = mUri.getEmbeddedPicture();

                                                try {
                                                    mUri.release();
                                                } catch (Exception e) {
                                                }

                                                try {
                                                    // When the file has no embedded picture, reading the
                                                    // length of the byte array throws; the catch sets
                                                    // null and the default art is shown.
                                                    albumArtBitmap = BitmapFactory.decodeByteArray(artBytes, 0, artBytes.length, opts);
                                                } catch (Exception ex) {
                                                    albumArtBitmap = null;
                                                }

                                                if (albumArtBitmap == null) {
                                                    albumArtView.setImageDrawable(getResources().getDrawable(R.drawable.albumart_1));
                                                } else {

                                                    albumArtView.setImageBitmap(albumArtBitmap);
                                                }
                                            } catch (Exception e) {
                                            }
                                        } else {
                                            albumArtView.setImageDrawable(getResources().getDrawable(R.drawable.albumart_1));
                                        }
                                    } else {
                                        try {
                                            Uri sArtworkUri = Uri.parse("content://media/external/audio/albumart");
                                            ContentResolver res = getContentResolver();

                                            BitmapFactory.Options opts = new BitmapFactory.Options();
                                            opts.inSampleSize = 2;

                                            Uri uri = ContentUris.withAppendedId(sArtworkUri, service.getCurrentAlbumId());
                                            InputStream in;
                                            try {
                                                in = res.openInputStream(uri);
                                                albumArtBitmap = BitmapFactory.decodeStream(in, null, opts);
                                                in.close();
                                            } catch (Exception exception) {
                                                albumArtBitmap = null;
                                            }

                                            if (albumArtBitmap == null) {
                                                albumArtView.setImageDrawable(getResources().getDrawable(R.drawable.albumart_1));
                                            } else {
                                                albumArtView.setImageBitmap(albumArtBitmap);
                                            }
                                        } catch (Exception e) {
                                        }
                                    }

                                    // Rows redraw so the adapter can mark the newly playing song
                                    // against the updated currentSongId, the value isCurrentSong
                                    // compares with.
                                    songListAdapter.notifyDataSetChanged();
                                }
                            } catch (Exception e) {
                            }
                        }
                    }
                });
            }
        };

        timer.schedule(timerTask, 10, 100);
    }

    @Override
    public void onDestroy() {
        try{

            // Stops the polling thread so no new posts are made after destroy.
            timer.cancel();
        }catch(Exception e)
        {
        }
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intn) {
        try {
            // Replacing the stored intent makes getIntent return the newest extras when the
            // service next connects.
            setIntent(intn);
        } catch (Exception e) {
        }
        super.onNewIntent(intn);
    }

    @Override
    public void onPause() {

        super.onPause();
        try {
            // Suppresses the transition animation when this screen is paused, matching the
            // NO_ANIMATION flags used when launching screens.
            overridePendingTransition(0, 0);
        } catch (Exception e) {
        }
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {

        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void onResume() {

        try {
            // Applied before super.onResume; if the theme changed, applyTheme recreates the
            // activity.
            applyTheme();
        } catch (Exception e) {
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

        try {
            serviceIntent = new Intent(this, MainService.class);
            // From Android O, a service started from the app must be started as a foreground
            // service; older versions use a plain start. Binding follows so this screen can call
            // the service directly.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                startForegroundService(serviceIntent);
            } else {
                startService(serviceIntent);
            }

            if (!serviceBound) {
                bindService(serviceIntent, serviceConnection, BIND_AUTO_CREATE);
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void onStop() {

        try {

            if (serviceBound) {
                // Pairs with the bind in onStart. The flag is cleared here because
                // onServiceDisconnected is not called for a deliberate unbind.
                unbindService(serviceConnection);
                serviceBound = false;
            }
        } catch (Exception e) {
        }
        super.onStop();
    }

    public void backClicked(View v) {
        goBackToPlaylist();
    }

    public void bottomClicked(View v) {
        try {
            // REORDER_TO_FRONT brings an existing player screen forward instead of stacking a new
            // one.
            intent = new Intent(getApplicationContext(), ActivityPlayer.class);

            try {
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT | Intent.FLAG_ACTIVITY_NO_ANIMATION);
            } catch (Exception e) {
            }

            startActivity(intent);
        } catch (Exception e) {
        }
    }

    /**
     * Not cancelable: the only way out is OK, which opens the system folder picker through
     * requestSdAccess.
     */
    public void showChooseSdDialog() {
        try {

            LinearLayout dntshowagain_layout = (LinearLayout) LayoutInflater.from(ActivityModifyPlaylistSongs.this)
                    .inflate(R.layout.layout_dialog_external_sd_help, null);

            AlertDialog.Builder ext_sd_choose_dialog = new AlertDialog.Builder(
                    ActivityModifyPlaylistSongs.this);
            ext_sd_choose_dialog.setTitle(getResources().getString(R.string.choose_external_sd_location));
            ext_sd_choose_dialog.setView(dntshowagain_layout);
            ext_sd_choose_dialog.setCancelable(false);

            ext_sd_choose_dialog.setPositiveButton(getResources().getString(R.string.ok),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            requestSdAccess();

                            dialog.cancel();
                        }
                    });

            ext_sd_choose_dialog.show();
        } catch (Exception e) {

        }

    }

    /**
     * Shown when the picked folder does not match the external SD name; OK opens the picker again,
     * and Cancel leaves without access.
     */
    public void showWrongSdDialog() {
        try {

            LinearLayout dntshowagain_layout = (LinearLayout) LayoutInflater.from(ActivityModifyPlaylistSongs.this)
                    .inflate(R.layout.layout_dialog_external_sd_help, null);

            AlertDialog.Builder ext_sd_choose_dialog = new AlertDialog.Builder(
                    ActivityModifyPlaylistSongs.this);
            ext_sd_choose_dialog.setTitle(getResources().getString(R.string.wrong_sd_card_location));
            ext_sd_choose_dialog.setView(dntshowagain_layout);
            ext_sd_choose_dialog.setCancelable(false);

            ext_sd_choose_dialog.setPositiveButton(getResources().getString(R.string.ok),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            requestSdAccess();

                            dialog.cancel();
                        }
                    });

            ext_sd_choose_dialog.setNegativeButton(getResources().getString(R.string.cancel),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            dialog.cancel();
                        }
                    });

            ext_sd_choose_dialog.show();

        } catch (Exception e) {
        }
    }

    /**
     * The id is copied into a final local so the anonymous click listener can use it. Deletion
     * happens only if the service is still bound when OK is pressed, and the list is then rebuilt.
     */
    public void showDeleteDialog(long songId) {

        final long songId1 = songId;

        try {
            AlertDialog.Builder exitDialog = new AlertDialog.Builder(this);
            exitDialog.setTitle(getResources().getString(R.string.delete_song));

            exitDialog.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {

                    if (serviceBound) {
                        service.deleteSong(songId1);
                        reloadPlaylist();
                    }

                    dialog.cancel();
                }
            });

            exitDialog.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {

                    dialog.cancel();
                }
            });
            exitDialog.show();

        } catch (Exception e) {
        }
    }

    public void doneClicked(View v) {
        goBackToPlaylist();
    }

    public void goBackToPlaylist() {

        try {
            // With no visible rows getChildAt(0) returns null, so the NullPointerException skips
            // the launch, while finish below still runs.
            int end = songListView.getFirstVisiblePosition();
            int end2 = songListView.getChildAt(0).getTop();

            intent = new Intent(getApplicationContext(), ActivityPlaylistSongs.class);

            intent.putExtra("playlistName", playlistName);

            try {
                intent.putExtra("tmp1", end);
                intent.putExtra("tmp2", end2);

                intent.putExtra("intentextra", "multiselectalbumsongs");

                try {
                    intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT |
                            Intent.FLAG_ACTIVITY_NO_ANIMATION);
                } catch (Exception e) {
                }
            } catch (Exception ex) {

            }

            startActivity(intent);
        } catch (Exception e) {
        }

        // Outside the try, so this screen closes even when the launch fails.
        finish();
    }

    /**
     * Songs whose path starts with the external SD path need a persisted tree permission first.
     * Any persisted permission passes this check; without one, the picker dialog is shown instead
     * of the confirm dialog. Other songs go straight to confirmation.
     */
    public void deleteSongWithAccess(long songId) {

        try {

            if (service.getSong(songId).getPath().startsWith(service.getExternalSdPath())) {
                List<UriPermission> treeList = getContentResolver().getPersistedUriPermissions();
                if (treeList != null && treeList.size() > 0) {

                } else {
                    showChooseSdDialog();
                    return;
                }
            }

            showDeleteDialog(songId);
        } catch (Exception e) {
        }
    }

    /**
     * Same access check as deletion: songs on the external SD need some persisted tree permission
     * before the tag editor opens.
     */
    public void editTagsWithAccess(long songId) {

        try {

            if (service.getSong(songId).getPath().startsWith(service.getExternalSdPath())) {
                List<UriPermission> treeList = getContentResolver().getPersistedUriPermissions();
                if (treeList != null && treeList.size() > 0) {
                    openEditTags(songId);
                } else {
                    showChooseSdDialog();
                    return;
                }
            } else {
                openEditTags(songId);
                return;
            }

        } catch (Exception e) {
        }
    }

    public void multiClicked(View v) {
        // Opens multi-select with 0 as the song id extra.
        openMultiSelect(0);
    }

    public void setRingtone(long songId) {
        try {

            // Builds the media store URI for the id. Setting the ringtone throws when the app may
            // not write system settings, which leads into the catch below.
            Uri uri = ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, songId);
            RingtoneManager.setActualDefaultRingtoneUri(this, RingtoneManager.TYPE_RINGTONE, uri);

            Toast toast = Toast.makeText(getApplicationContext(), getResources().getString(R.string.ringtone_set), Toast.LENGTH_SHORT);
            toast.show();

        } catch (Exception e) {
            try {
                // Settings.System.canWrite exists only from Android M, so on older versions a
                // failure shows nothing. If permission is already granted, the failure also passes
                // silently.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

                    if (Settings.System.canWrite(this)) {

                    } else {
                        Toast toast1 = Toast.makeText(getApplicationContext(), getResources().getString(R.string.write_settings_permission_required), Toast.LENGTH_LONG);
                        toast1.show();

                        Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                        intent.setData(Uri.parse("package:power.amp.musicplayer.pi.audioplayer"));
                        startActivity(intent);
                    }
                }
            } catch (Exception ex) {
            }

        }
    }

    @Override
    public void onActivityResult(int reqCode, int resultCode, Intent data) {

        super.onActivityResult(reqCode, resultCode, data);
        try {

            // 1001 is the request code requestSdAccess uses for the folder picker.
            if (reqCode == 1001 && resultCode == RESULT_OK) {

                Uri treeUri = data.getData();

                android.support.v4.f.a pickedDir = android.support.v4.f.a.a(this, treeUri);

                // The string from pickedDir.b() is compared case-insensitively with the service's
                // external SD name; a mismatch keeps no permission and asks again.
                if (!pickedDir.b().equalsIgnoreCase(service.getExternalSdName())) {
                    showWrongSdDialog();
                } else {
                    // Persisting read and write access keeps the grant across restarts, and
                    // deleteSongWithAccess and editTagsWithAccess find it through
                    // getPersistedUriPermissions.
                    getContentResolver().takePersistableUriPermission(treeUri, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                }

            } else {

                // Any other request code, or any non-OK result, is reported as canceled.
                Toast toast = Toast.makeText(getApplicationContext(), getResources().getString(R.string.canceled), Toast.LENGTH_SHORT);
                toast.show();

            }

        } catch (Exception e) {
            // Failures such as missing result data or an unbound service end up here.
            Toast toast = Toast.makeText(getApplicationContext(), getResources().getString(R.string.error), Toast.LENGTH_SHORT);
            toast.show();
        }
    }

    public void openEditTags(long songId) {
        try {
            intent = new Intent(ActivityModifyPlaylistSongs.this, ActivityEditTags.class);

            try {
                // The editor receives the song id under the key sent_song_id.
                intent.putExtra("sent_song_id", songId);

                try {
                    intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                } catch (Exception e) {
                }
            } catch (Exception ex) {

            }

            startActivity(intent);
        } catch (Exception e) {
        }
    }

    public void refreshClicked(View v) {
        try {

            // The library refresh needs the service, but the reload runs either way; its try
            // blocks absorb failures while unbound.
            if (serviceBound)
                service.refreshLibrary();

            reloadPlaylist();
        } catch (Exception e) {
        }
    }

    public void queueClicked(View v) {
        try {
            intent = new Intent(getApplicationContext(), ActivityPlayingQueue.class);

            try {
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT | Intent.FLAG_ACTIVITY_NO_ANIMATION);
            } catch (Exception e) {
            }

            startActivity(intent);
        } catch (Exception e) {
        }
    }

    public void searchClicked(View v) {
        try {
            intent = new Intent(getApplicationContext(), ActivitySearch.class);

            try {
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT | Intent.FLAG_ACTIVITY_NO_ANIMATION);
            } catch (Exception e) {
            }

            startActivity(intent);
        } catch (Exception e) {
        }
    }

    public void openMenu(View v) {
        try {
            PopupMenu popup = new PopupMenu(ActivityModifyPlaylistSongs.this, v);
            MenuInflater inflater1 = getMenuInflater();

            // The menu is shown before its listener is attached; that is fine because the listener
            // is in place before the user can tap an item.
            inflater1.inflate(R.menu.menu_playlist_song, popup.getMenu());

            popup.show();

            View parent = (View) v.getParent();
            // The song id comes from the SongViewHolder tag on the menu button's parent row.
            final long songId = ((SongViewHolder) parent.getTag()).songId;

            popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {

                    try {

                        if (item.getItemId() == R.id.play) {
                            playSong(songId);
                        } else if (item.getItemId() == R.id.playnext) {
                            playNext(songId);
                        } else if (item.getItemId() == R.id.addtoqueue) {
                            if (serviceBound)
                                service.addToQueue(songId);
                        } else if (item.getItemId() == R.id.remfromplaylist) {

                            if (serviceBound) {
                                service.removeFromPlaylist(playlistName, songId);
                                reloadPlaylist();
                            }
                        } else if (item.getItemId() == R.id.addtofav) {

                            if (serviceBound)
                                service.addToFavourites(songId);
                        } else if (item.getItemId() == R.id.setring) {
                            setRingtone(songId);
                        } else if (item.getItemId() == R.id.share) {
                            shareSong(songId);
                        } else if (item.getItemId() == R.id.details) {
                            showDetails(songId);
                        } else if (item.getItemId() == R.id.delete) {
                            deleteSongWithAccess(songId);
                        } else if (item.getItemId() == R.id.edit_tags) {
                            editTagsWithAccess(songId);
                        }

                    } catch (Exception e) {
                    }

                    // Returning false reports the item as not consumed.
                    return false;
                }
            });

        } catch (Exception e) {
        }
    }

    /**
     * Rebuilt on every reload and used to install this playlist as the queue.
     */
    long[] playlistSongIds;

    public void songclicked(View v) {

        try {
            if (serviceBound) {

                View parent = (View) v.getParent();

                // Tapping the song already playing outside queue mode only resumes it; any other
                // case starts the tapped song through the service.
                if (service.getCurrentSongId() == ((SongViewHolder) parent.getTag()).songId &&
                        !isQueueMode) {
                    if (!service.isPlaying()) {
                        service.play();
                    }
                } else {
                    service.playSong(((SongViewHolder) parent.getTag()).songId);
                }

                // The queue is replaced only when it does not already carry this playlist's label;
                // otherwise reloadPlaylist keeps it current through updateQueue.
                if (!service.getQueueName().equals(playlistTitle+" ("+getString(R.string.playlist)+")")) {
                    service.setQueue(playlistSongIds);
                    service.setQueueName(playlistTitle+" ("+getString(R.string.playlist)+")");
                }
            }
        } catch (Exception e) {
        }
    }

    public void shuffleClicked(View v) {
        try {

            if (serviceBound) {
                Random generator = new Random();
                // Picks a random row as the first song; an empty playlist makes nextInt(0) throw
                // IllegalArgumentException, which is caught, so nothing plays.
                long firstSongId = playlistSongs.get(generator.nextInt(playlistSongs.size())).getId();

                if (service.getCurrentSongId() == firstSongId &&
                        !isQueueMode) {
                    if (!service.isPlaying()) {
                        service.play();
                    }
                } else {
                    service.playSong(firstSongId);
                }

                if (!service.getQueueName().equals(playlistTitle+" ("+getString(R.string.playlist)+")")) {
                    service.setQueue(playlistSongIds);
                    service.setQueueName(playlistTitle+" ("+getString(R.string.playlist)+")");
                }

                // Shuffle is switched on after the queue is installed, so it applies to this
                // playlist's ids.
                service.setShuffle(true);
            }
        } catch (Exception e) {
        }
    }

    public void openMultiSelect(long songId) {
        try {
            // The scroll position and first row offset go along as tmp1 and tmp2; with no rows,
            // getChildAt(0) is null and the launch is skipped.
            int end = songListView.getFirstVisiblePosition();
            int end2 = songListView.getChildAt(0).getTop();

            intent = new Intent(getApplicationContext(), ActivityMultiSelectPlaylistSongs.class);

            try {
                intent.putExtra("tmp1", end);
                intent.putExtra("tmp2", end2);

                intent.putExtra("tmp3", songId);

                intent.putExtra("intentextra", "playlist");
                intent.putExtra("playlistName", playlistName);

                try {
                    intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                } catch (Exception e) {
                }
            } catch (Exception ex) {

            }

            startActivity(intent);
        } catch (Exception e) {
        }
    }

    /**
     * listState holds the list state between the start and end of reloadPlaylist. restorePosition
     * and restoreTop hold a pending jump, where -1 means none.
     */
    Parcelable listState = null;
    int restorePosition = -1;
    int restoreTop = -1;

    /**
     * Same rule as a row tap: resume when this song is current outside queue mode, otherwise start
     * it, then install this playlist as the queue if its label differs.
     */
    public void playSong(long songId) {

        try {
            if (serviceBound) {

                if (service.getCurrentSongId() == songId &&
                        !isQueueMode) {
                    if (!service.isPlaying()) {
                        service.play();
                    }
                } else {
                    service.playSong(songId);
                }

                if (!service.getQueueName().equals(playlistTitle+" ("+getString(R.string.playlist)+")")) {
                    service.setQueue(playlistSongIds);
                    service.setQueueName(playlistTitle+" ("+getString(R.string.playlist)+")");
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Hands the id to the service to play after the current song; the queue is left unchanged.
     */
    public void playNext(long songId) {

        try {
            if (serviceBound) {
                service.playNext(songId);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Compares with the id the timer last read from the service, so the answer can lag the service
     * by up to one poll.
     */
    public boolean isCurrentSong(long songId)
    {
        if (songId == currentSongId) return true;
        else return false;
    }

    /**
     * Sets the background for the stored theme: indices inside themeBackgrounds pick an image, -1
     * loads a custom image file, and anything else uses the first image. Night mode is then
     * chosen, and the activity is recreated if the theme changed since it was built.
     */
    public void applyTheme()
    {
        try{

            theme = themePrefs.getInt("theme", 0);

            if(theme >= 0 && theme < themeBackgrounds.length)
                backgroundView.setImageResource(themeBackgrounds[theme]);
            else if(theme == -1)
            {
                // The custom wallpaper is read from a fixed file under the external storage root;
                // if the file is absent, the background keeps its current image.
                File imgFile = new  File(Environment.getExternalStorageDirectory().toString() + "/.poweraudio_plus/customwall.png");

                if(imgFile.exists()){

                    Bitmap myBitmap = BitmapFactory.decodeFile(imgFile.getAbsolutePath());

                    Drawable dr = new BitmapDrawable(myBitmap);

                    backgroundView.setImageDrawable(dr);
                }
            }
            else
                backgroundView.setImageResource(themeBackgrounds[0]);

            // Theme 1 is the only value that turns night mode off; every other value turns it on.
            if(theme == 1)
            {
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
            }
            else
            {
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
            }

            if(appliedTheme != theme) //if theme is changed just restart activity to apply theme
            {
                appliedTheme = theme;

                // recreate reruns onCreate, where appliedTheme is read again from preferences, so
                // the new activity does not loop.
                recreate();
            }
        }catch (Exception e)
        {
        }
    }

    public void shareSong(long songId)
    {
        try {
            Uri songFile = ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, songId);

            Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
            shareIntent.setType("audio/*");
            shareIntent.putExtra(Intent.EXTRA_STREAM, songFile);
            startActivity(Intent.createChooser(shareIntent, getResources().getString(R.string.share_song)));
        }catch (Exception e)
        {
        }
    }

    /**
     * Shared by the launch methods, each of which overwrites it before use.
     */
    Intent intent;

    /**
     * Finds the song by id in allSongs and shows a details dialog; an id not in the library
     * returns without showing anything.
     */
    public void showDetails(long songId) {

        Song song = null;

        try {
            boolean done = false;
            for(int a=0; a<allSongs.size(); a++)
            {
                if(allSongs.get(a).getId() == songId)
                {
                    song = allSongs.get(a);
                    done = true;
                    break;
                }
            }

            if(!done) return;

            LinearLayout dialog_ly = (LinearLayout) LayoutInflater.from(
                    this).inflate(R.layout.layout_dialog_details, null);

            TextView title = (TextView) dialog_ly.findViewById(R.id.name);
            TextView album = (TextView) dialog_ly.findViewById(R.id.album);
            TextView artist = (TextView) dialog_ly.findViewById(R.id.artist);
            TextView duration = (TextView) dialog_ly.findViewById(R.id.dur);
            TextView samplerate = (TextView) dialog_ly.findViewById(R.id.samplerate);
            TextView channels = (TextView) dialog_ly.findViewById(R.id.chnls);
            TextView bitrate = (TextView) dialog_ly.findViewById(R.id.bitrate);
            TextView filepath = (TextView) dialog_ly.findViewById(R.id.file);
            TextView directory = (TextView) dialog_ly.findViewById(R.id.dir);
            TextView size = (TextView) dialog_ly.findViewById(R.id.size);

            long duration1 = song.getDuration();

            // Milliseconds become minutes and seconds with a padded second field: 185000 ms gives
            // 185 s, then 3 and 5, shown as 3:05.
            duration1 = duration1/1000;
            long minutes2 = duration1/60;
            long seconds2 = duration1 % 60;

            String text = "";

            if(seconds2 < 10)
                text = Long.toString(minutes2) + ":0"+Long.toString(seconds2);
            else
                text = Long.toString(minutes2) + ":"+Long.toString(seconds2);

            title.setText(song.getTitle());
            album.setText(song.getAlbum());
            artist.setText(song.getArtist());
            duration.setText(text);

            File file = new File(song.getPath());
            long filesize = file.length();
            // Dividing by 104857 and then by 10 gives megabytes with one decimal, truncated:
            // 5,242,880 bytes gives 50, shown as 5.0 MB.
            String fsize = (float) ((int) (filesize / 104857L)) / 10 + " MB";
            filepath.setText(file.getName());
            directory.setText(file.getParent());
            size.setText(fsize);

            MediaExtractor mex = new MediaExtractor();
            try {
                mex.setDataSource(song.getPath());// the address location of the sound on sdcard.
            } catch (Exception e)
            {
            }
            // If setDataSource failed, this throws and the outer catch drops the whole dialog.
            MediaFormat mf = mex.getTrackFormat(0);
            mex.release();


            int bitrate1 = 0;
            int samplerate1 = 0;
            int channels1 = 0;

            try{
                samplerate1 = mf.getInteger(MediaFormat.KEY_SAMPLE_RATE);
            }catch (Exception e)
            {
            }

            try{
                channels1 = mf.getInteger(MediaFormat.KEY_CHANNEL_COUNT);
            }catch (Exception e)
            {
            }

            try
            {
                // Bytes times 8000 over milliseconds times 1024 gives kilobits per second:
                // 4,000,000 bytes over 250,000 ms gives 125 kbps. A zero duration throws
                // ArithmeticException and shows 0.
                bitrate1 = (int) ((filesize*8000)/(song.getDuration()*1024));
            }
            catch (Exception e)
            {
                bitrate1 = 0;
            }

            samplerate.setText(Integer.toString(samplerate1)+" Hz");
            channels.setText(Integer.toString(channels1));
            bitrate.setText(Integer.toString(bitrate1) + " kbps");

            AlertDialog.Builder ext_sd_choose_dialog = new AlertDialog.Builder(
                    ActivityModifyPlaylistSongs.this);
            ext_sd_choose_dialog.setTitle(getResources().getString(R.string.details));
            ext_sd_choose_dialog.setView(dialog_ly);

            ext_sd_choose_dialog.show();
        } catch (Exception e) {
        }
    }

    public void requestSdAccess() {
        try {
            Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
            // The result arrives in onActivityResult under request code 1001.
            startActivityForResult(intent, 1001);
        } catch (Exception e) {
        }
    }

}
