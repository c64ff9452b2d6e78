/*
 * Multi-selection screen for the songs of one album. The album id comes from the launching intent,
 * and nothing is listed until the bound MainService connects. onStart starts and binds the
 * service; onServiceConnected then reads the extras, shows the album art, calls loadAlbumSongs and
 * restores the scroll position, and only after that sets serviceBound. Ticking a row adds its song
 * id to selectedIds. Three identical popup menus (the dots button, openMenu and a long-click on a
 * row) route to actions that hand those ids to the service and mostly finish the activity. A 100
 * ms Timer posts to the UI thread to mirror the play state and the current song's art in the
 * bottom bar.
 */
package renvania.musicplayer;

import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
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
 * State lives in plain fields and is touched on the main thread: click listeners, dialog
 * callbacks, the service connection callbacks and the timer work all run there, the timer work
 * through handler.post.
 */
public class MultiSelectAlbumSongs extends AppCompatActivity {

    /**
     * Album whose songs are listed. It is re-read from the "albumid" extra on every connection and
     * becomes -1 when the extra is absent.
     */
    long albumid = 0;
    /**
     * Set true at the end of onServiceConnected and cleared on disconnect or in onStop. The
     * transport buttons, the timer task and several dialogs check it before touching service.
     */
    boolean serviceBound = false;
    /**
     * Pairs bindService with unbindService, so each onStart binds at most once and onStop unbinds
     * only when a bind was actually requested.
     */
    boolean bindRequested = false;

    private ServiceConnection serviceConnection = new ServiceConnection()
    {
        @Override
        public void onServiceConnected(ComponentName name,IBinder serviceBinder)
        {
            // If the cast or getService fails, service stays as before and the later steps fail
            // inside their own catch blocks.
            try
            {
                MainService.LocalBinder myServiceBinder=(MainService.LocalBinder)serviceBinder;
                service=myServiceBinder.getService();
            }
            catch(Exception se){}

            try
            {
                // The extras are read here rather than in onCreate, so every reconnect re-applies
                // the same album id before the list is rebuilt.
                source=getIntent().getStringExtra("intentextra");
                albumid=getIntent().getLongExtra("albumid",-1);
            }
            catch(Exception re){}

            try
            {
                // The art URI is the MediaStore albumart path with the album id appended; album 42
                // gives .../albumart/42. inSampleSize 1 decodes the header image at full size,
                // while the bottom bar uses 2.
                Uri artworkUri = Uri.parse("content://media/external/audio/albumart");

                ContentResolver res = getContentResolver();
                BitmapFactory.Options op = new BitmapFactory.Options();
                op.inSampleSize = 1;
                Uri uri = ContentUris.withAppendedId(artworkUri, albumid);

                Bitmap bm;
                try {
                    InputStream in = res.openInputStream(uri);

                    bm = BitmapFactory.decodeStream(in, null, op);
                    in.close();
                } catch (Exception e) {
                    bm=null;
                }

                // bm is null when the stream cannot be opened or decoding fails; both cases show
                // the bundled default artwork instead.
                if(bm==null)
                {
                    topAlbumArt.setImageDrawable(getResources().getDrawable(R.drawable.albumart1));
                }
                else
                {
                    topAlbumArt.setImageBitmap(bm);
                }

            }
            catch(Exception ie)
            {

            }

            // loadAlbumSongs reads service.getAllSongs(), so it can only run once the binder has
            // been cast above.
            loadAlbumSongs();



            try
            {
                // "tmp1" is the adapter position and "tmp2" the pixel offset from the top passed
                // to setSelectionFromTop. Both default to 0, which shows the top of the list.
                int current_index_top=getIntent().getIntExtra("tmp1",0);
                int current_index_bottom=getIntent().getIntExtra("tmp2",0);
                songListView.setSelectionFromTop(current_index_top,current_index_bottom);
            }
            catch(Exception ue){}

            // Set last so the buttons and the timer stay idle until the service reference, the
            // extras and the list are all ready.
            serviceBound=true;
        }
        @Override
        public void onServiceDisconnected(ComponentName name)
        {
            serviceBound=false;
        }
    };

    LinearLayout rootLayout;
    ImageView backImage;
    LinearLayout headerLayout;

    LayoutInflater inflater;
    ListView songListView;
    AlbumSongAdapter songAdapter;
    /**
     * allSongs holds the whole library sorted by title; albumSongs is the subset whose album name
     * matches, sorted by track number.
     */
    ArrayList<Song> allSongs;
    ArrayList<Song> albumSongs;
    /**
     * Ids of the ticked songs, in the order they were ticked. playSelected uses this order as the
     * queue order, and multiselect never adds an id twice because it checks isSelected first.
     */
    ArrayList<Long> selectedIds;
    /**
     * Flipped only by toggleSelectAll. It decides whether the first menu item reads select-all or
     * deselect-all.
     */
    boolean allSelected=false;

    ViewPager viewPager;
    MultiSelectAlbumSongs.AlbumPagerAdapter pagerAdapter;

    MainService service;
    Intent serviceIntent;

    TextView headerText;
    ImageView topAlbumArt;
    TextView artistText;
    TextView albumText;
    TextView tracksText;

    ImageView menuButton;

    Typeface typeface;

    /**
     * Local copy of the service's play state. The timer compares it with service.isPlaying() and
     * redraws the button only when they differ.
     */
    boolean isPlaying=false;

    ImageView prevButton;
    ImageView playPauseButton;
    ImageView nextButton;

    ImageView albumArtImage;
    boolean repeatOn=false;
    /**
     * currentSongId and currentSongUri together detect a track change in the timer. The art is
     * reloaded only when either one differs from the service.
     */
    long currentSongId=-1;
    TextView songNameText;
    TextView artistNameText;
    Uri currentSongUri;
    Bitmap albumBitmap;
    boolean albumArtLoaded=false;
    Timer timer;
    Handler handler;
    TimerTask updateTask;

    Intent launchIntent;
    /**
     * Both arrays are indexed by the theme number 0 to 2 in applyTheme; index 0 is also used for
     * the fallback and custom-wallpaper cases.
     */
    int[] backgroundImages={R.drawable.z_bk_1,R.drawable.z_bk_2,
            R.drawable.z_bk_3};
    int[] headerBackgrounds={R.drawable.z_h_1,R.drawable.z_h_2,
            R.drawable.z_h_3};

    SharedPreferences themePrefs;
    SharedPreferences settingsPrefs;
    SharedPreferences.Editor prefsEditor;
    int themeIndex=0;

    String source="songs";

    int pendingCount=0;

    boolean keepScreenOn=false;

    String albumName="";
    String artistName="";

    /**
     * Builds views, preferences and listeners only. The song list stays empty until the service
     * connects, because loadAlbumSongs runs from onServiceConnected.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_multi_select_album_songs);

        try
        {
            // Seeds currentSongUri with the same literal the timer compares against, so the
            // timer's first toString comparison never sees a null.
            currentSongUri = Uri.parse("one://one"); //dummy
        }
        catch(Exception y)
        {}

        rootLayout=findViewById(R.id.root);
        backImage=findViewById(R.id.back_img);

        headerLayout=findViewById(R.id.header);


        inflater=LayoutInflater.from(this);
        // The ListView is inflated without a parent. AlbumPagerAdapter attaches it later as the
        // pager's only page.
        songListView=(ListView) inflater.inflate(R.layout.listview, null);

        viewPager=(ViewPager) findViewById(R.id.viewpager);
        viewPager.setPageTransformer(true,new PageTransformer());
        pagerAdapter=new MultiSelectAlbumSongs.AlbumPagerAdapter();
        viewPager.setAdapter(pagerAdapter);

        try
        {
            // "themesettings" holds the theme index read by applyTheme; "mysettings" holds the
            // keep-screen-on flag.
            themePrefs=getApplicationContext().getSharedPreferences("themesettings", MODE_PRIVATE);
            settingsPrefs=getApplicationContext().getSharedPreferences("mysettings",MODE_PRIVATE);
            prefsEditor=settingsPrefs.edit();

            keepScreenOn=settingsPrefs.getBoolean("keepscreenon",false);
        }
        catch(Exception g){}


        try
        {
            // FLAG_KEEP_SCREEN_ON lasts only while this window is shown, so the setting is
            // re-applied each time the activity is created.
            if(keepScreenOn)
            {
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            }
        }
        catch(Exception y){}

        try
        {
            selectedIds= new ArrayList<Long>();
        }
        catch(Exception e3y)
        {

        }

        albumArtImage=(ImageView) findViewById(R.id.albumart);
        headerText=(TextView) findViewById(R.id.headertxt);
        songNameText=(TextView) findViewById(R.id.songname);
        artistNameText=(TextView) findViewById(R.id.artistname);
        // The counter starts at 0 and is rewritten by pruneSelection, multiselect and
        // toggleSelectAll after every change to selectedIds.
        headerText.setText(getResources().getString(R.string.selected)+" : 0");

        topAlbumArt=(ImageView) findViewById(R.id.img1);
        artistText=(TextView) findViewById(R.id.this_artist_txt);
        albumText=(TextView) findViewById(R.id.this_album_txt);
        tracksText=(TextView) findViewById(R.id.tracks_txt);

        try
        {
            // If the font asset fails to load, the catch leaves the default typeface on whichever
            // views were not yet set.
            typeface=Typeface.createFromAsset(getAssets(),"fonts/ubuntu.ttf");
            songNameText.setTypeface(typeface);
            artistNameText.setTypeface(typeface);
            headerText.setTypeface(typeface);

            artistText.setTypeface(typeface);
            albumText.setTypeface(typeface);
            tracksText.setTypeface(typeface);
        }
        catch (Exception f)
        {

        }

        prevButton=(ImageView) findViewById(R.id.prev);
        playPauseButton=(ImageView) findViewById(R.id.playpause);
        nextButton=(ImageView) findViewById(R.id.next);


        prevButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                try
                {
                    // While unbound, a tap does nothing; there is no queueing of presses.
                    if (serviceBound)
                    {
                        service.previous();
                    }
                }
                catch (Exception i)
                {}
            }
        });


        playPauseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try
                {
                    if (serviceBound)
                    {
                        // The icon and flag flip immediately instead of waiting for the timer. If
                        // the service ends up in a different state, the next tick sets them back.
                        if(isPlaying)
                        {
                            isPlaying=false;
                            playPauseButton.setImageResource(R.drawable.playselector);
                            service.pause();
                        }
                        else
                        {
                            isPlaying=true;
                            playPauseButton.setImageResource(R.drawable.pauseselector);
                            service.play();
                        }
                    }
                }
                catch (Exception y)
                {}
            }
        });


        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                try
                {
                    if (serviceBound)
                    {
                        service.next();
                    }
                }
                catch (Exception y)
                {}
            }
        });


        menuButton=(ImageView) findViewById(R.id.dots);



        menuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                try
                {
                    PopupMenu menu= new PopupMenu(MultiSelectAlbumSongs.this,view);
                    getMenuInflater().inflate(R.menu.popupmenu6,menu.getMenu());

                    try
                    {
                        // The first item of popupmenu6 is relabelled according to allSelected; the
                        // toggle does not rely on this label.
                        if(allSelected)
                        {
                            menu.getMenu().getItem(0).setTitle(getResources().getString(R.string.deselect_all));
                        }
                        else
                        {
                            menu.getMenu().getItem(0).setTitle(getResources().getString(R.string.select_all));
                        }

                        // The remove-from items make no sense for an album view, so they are
                        // dropped before the menu is shown.
                        menu.getMenu().removeItem(R.id.removefromfav);
                        menu.getMenu().removeItem(R.id.removefromplaylist);
                    }
                    catch(Exception pr)
                    {

                    }

                    // The menu is shown before its listener is set. This still works, because a
                    // click can only be handled on this same thread after the method returns.
                    menu.show();

                    menu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem item)
                        {
                            try
                            {
                                if(item.getItemId()==R.id.selectall)
                                {
                                    toggleSelectAll();
                                }
                                else if(item.getItemId()==R.id.playselected)
                                {
                                    playSelected();
                                }
                                else if(item.getItemId()==R.id.addtofav)
                                {
                                    addToFav();
                                }
                                else if(item.getItemId()==R.id.addtoplaylist)
                                {
                                    openPlaylistChooser(view);
                                }
                                else if(item.getItemId()==R.id.share)
                                {
                                    shareSelected();
                                }
                                else if(item.getItemId()==R.id.delete)
                                {
                                    deleteSelected();
                                }
                            }
                            catch(Exception gg)
                            { }
                            // Returning false reports the click as unhandled; the chosen action
                            // has already run by then.
                            return false;
                        }
                    });
                }
                catch(Exception u)
                {}
            }
        });

        timer= new Timer();
        handler= new Handler();

        // run() executes on the Timer's background thread and only posts a Runnable. All service
        // calls and view updates therefore happen on the main thread through the Handler made in
        // onCreate.
        updateTask=new TimerTask() {
            @Override
            public void run()
            {
                handler.post(new Runnable() {
                    @Override
                    public void run()
                    {

                        if(serviceBound)
                        {


                            try
                            {
                                // A play state changed elsewhere, for example from a notification,
                                // reaches the button within one tick.
                                if(isPlaying!=service.isPlaying())
                                {
                                    isPlaying=service.isPlaying();

                                    if(isPlaying)
                                    {
                                        playPauseButton.setImageResource(R.drawable.pauseselector);
                                    }
                                    else
                                    {
                                        playPauseButton.setImageResource(R.drawable.playselector);
                                    }
                                }
                            }
                            catch(Exception o)
                            {

                            }


                            try
                            {
                                // The reload runs when either the id or the URI string changes.
                                // For example, the same id arriving with a file URI instead of a
                                // content URI still refreshes the title and art.
                                if(currentSongId!=service.getCurrentSongId() || !currentSongUri.toString().equals(service.getCurrentUri().toString()))
                                {
                                    albumArtLoaded=false;
                                    currentSongId=service.getCurrentSongId();
                                    currentSongUri=service.getCurrentUri();
                                    repeatOn=service.isRepeatOn();
                                    songNameText.setText(service.getSongName());
                                    artistNameText.setText(service.getArtistName());



                                    // Art lookup depends on the current URI: the literal seed uses
                                    // the current album id, content URIs use MediaStore art, file
                                    // URIs use embedded tags, and any other scheme gets the
                                    // default image.
                                    if(!currentSongUri.toString().equals("one://one")) //service dummy url
                                    {
                                        if(currentSongUri.getScheme().equals("content"))
                                        {
                                            Uri artworkUri = Uri.parse("content://media/external/audio/albumart");


                                            ContentResolver res = getContentResolver();
                                            BitmapFactory.Options op= new BitmapFactory.Options();
                                            // inSampleSize 2 halves each dimension, so a 1000x1000
                                            // cover decodes as 500x500 for the small bottom image.
                                            op.inSampleSize=2;
                                            // This branch takes service.getAlbumId(), while the
                                            // literal-URI branch below takes
                                            // service.getCurrentAlbumId().
                                            Uri uri = ContentUris.withAppendedId(artworkUri, service.getAlbumId());

                                            try
                                            {
                                                InputStream in = res.openInputStream(uri);


                                                albumBitmap = BitmapFactory.decodeStream(in, null, op);
                                                in.close();
                                            }
                                            catch(Exception i)
                                            {
                                                albumBitmap=null;
                                            }

                                            if(albumBitmap==null)
                                            {
                                                albumArtImage.setImageDrawable(getResources().getDrawable(R.drawable.albumart2));

                                            }
                                            else
                                            {
                                                albumArtImage.setImageBitmap(albumBitmap);

                                            }

                                        }
                                        else if(currentSongUri.getScheme().equals("file"))
                                        {
                                            // For file URIs the art is read from the tags embedded
                                            // in the file itself, not from MediaStore.
                                            BitmapFactory.Options op=new BitmapFactory.Options();
                                            op.inSampleSize=2;

                                            android.media.MediaMetadataRetriever m = new android.media.MediaMetadataRetriever();
                                            try
                                            {
                                                // A failed setDataSource is swallowed. The steps
                                                // after it then either produce null art or throw
                                                // into the outer catch.
                                                m.setDataSource(currentSongUri.getPath());
                                            }
                                            catch(Exception jj)
                                            {}

                                            byte[] art = m.getEmbeddedPicture();
                                            // getEmbeddedPicture returns its own byte array, so
                                            // the retriever can be released before decoding.
                                            m.release();

                                            Bitmap songImage;

                                            try
                                            {

                                                // When the file has no picture, art is null and
                                                // art.length throws. That is caught and ends in the
                                                // default drawable.
                                                songImage = BitmapFactory.decodeByteArray(art, 0, art.length,op);
                                                albumBitmap=songImage;
                                            }
                                            catch(Exception z)
                                            {
                                                albumBitmap=null;
                                            }

                                            if(albumBitmap==null)
                                            {
                                                albumArtImage.setImageDrawable(getResources().getDrawable(R.drawable.albumart2));

                                            }
                                            else
                                            {
                                                albumArtImage.setImageBitmap(albumBitmap);
                                            }


                                        }
                                        else
                                        {
                                            // Schemes other than content and file get the default
                                            // image without any lookup.
                                            albumArtImage.setImageDrawable(getResources().getDrawable(R.drawable.albumart2));
                                        }
                                    }
                                    else
                                    {
                                        // When the service reports the literal seed URI, art is
                                        // looked up by service.getCurrentAlbumId() instead.
                                        Uri artworkUri = Uri.parse("content://media/external/audio/albumart");


                                        ContentResolver res = getContentResolver();
                                        BitmapFactory.Options op= new BitmapFactory.Options();
                                        op.inSampleSize=2;
                                        Uri uri = ContentUris.withAppendedId(artworkUri, service.getCurrentAlbumId());

                                        try
                                        {
                                            InputStream in = res.openInputStream(uri);


                                            albumBitmap = BitmapFactory.decodeStream(in, null, op);
                                            in.close();
                                        }
                                        catch(Exception i)
                                        {
                                            albumBitmap=null;
                                        }

                                        if(albumBitmap==null)
                                        {
                                            albumArtImage.setImageDrawable(getResources().getDrawable(R.drawable.albumart2));

                                        }
                                        else
                                        {
                                            albumArtImage.setImageBitmap(albumBitmap);

                                        }
                                    }
                                }
                            }
                            catch (Exception t)
                            {
                            }
                        }
                    }
                });
            }
        };


        // Delay 0 and period 100 ms give about ten checks per second for the life of the activity,
        // until onDestroy cancels the timer.
        timer.schedule(updateTask,0,100L);
    }

    @Override
    public void onDestroy()
    {
        try
        {
            // Without cancel, the timer thread would keep posting work that touches this
            // activity's views after it is destroyed.
            timer.cancel();
        }
        catch(Exception tt){}
        super.onDestroy();
    }

    @Override
    public void onPause()
    {
        super.onPause();
        try
        {
            // A (0,0) transition removes the exit animation whenever the activity pauses.
            overridePendingTransition(0,0);
        }
        catch(Exception f){}
    }


    @Override
    public void onResume()
    {
        // The theme is re-read on every resume, so a change made on another screen shows as soon
        // as the user returns.
        applyTheme();
        super.onResume();
    }

    @Override
    public void onStart()
    {
        // The service is started as well as bound, so it keeps running after onStop unbinds. From
        // API 26 it is started as a foreground service.
        super.onStart();

        try
        {
            serviceIntent=new Intent(this,MainService.class);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            {
                startForegroundService(serviceIntent);
            }
            else
            {
                startService(serviceIntent);
            }


            // bindRequested prevents a second bind if onStart runs again without an onStop in
            // between.
            if(!bindRequested)
            {
                bindService(serviceIntent,serviceConnection,BIND_AUTO_CREATE);
                bindRequested=true;
            }
        }
        catch(Exception g)
        {}
    }

    @Override
    public void onStop()
    {
        try
        {
            // serviceBound is cleared here by hand, because onServiceDisconnected is not called
            // for a normal unbind.
            if(bindRequested)
            {
                bindRequested=false;
                unbindService(serviceConnection);
                serviceBound=false;
            }
        }
        catch(Exception e)
        {}

        super.onStop();
    }


    /**
     * Same popup and dispatch as the dots-button listener, anchored to the view passed in; it also
     * opens the playlist chooser at that anchor.
     */
    public void openMenu(View anchor)
    {
        try
        {
            PopupMenu menu= new PopupMenu(MultiSelectAlbumSongs.this,anchor);
            getMenuInflater().inflate(R.menu.popupmenu6,menu.getMenu());

            try
            {
                if(allSelected)
                {
                    menu.getMenu().getItem(0).setTitle(getResources().getString(R.string.deselect_all));
                }
                else
                {
                    menu.getMenu().getItem(0).setTitle(getResources().getString(R.string.select_all));
                }

                menu.getMenu().removeItem(R.id.removefromfav);
                menu.getMenu().removeItem(R.id.removefromplaylist);

            }
            catch(Exception pr)
            {

            }

            menu.show();

            menu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item)
                {
                    try
                    {
                        if(item.getItemId()==R.id.selectall)
                        {
                            toggleSelectAll();
                        }
                        else if(item.getItemId()==R.id.playselected)
                        {
                            playSelected();
                        }
                        else if(item.getItemId()==R.id.addtofav)
                        {
                            addToFav();
                        }
                        else if(item.getItemId()==R.id.addtoplaylist)
                        {
                            openPlaylistChooser(anchor);
                        }
                        else if(item.getItemId()==R.id.share)
                        {
                            shareSelected();
                        }
                        else if(item.getItemId()==R.id.delete)
                        {
                            deleteSelected();
                        }
                    }
                    catch(Exception gg)
                    { }
                    return false;
                }
            });
        }
        catch (Exception zz)
        {

        }
    }

    /**
     * With nothing selected it only shows a toast. Otherwise popupmenu7 (containing the create
     * item) is extended with one item per service playlist. Each item's id is its playlist index
     * and its order runs from 1, so playlists [A, B] become ids 0 and 1 labelled with the add-to
     * text plus the name.
     */
    public void openPlaylistChooser(View anchor)
    {
        try
        {
            if (selectedIds.size() > 0)
            {
                PopupMenu menu = new PopupMenu(MultiSelectAlbumSongs.this, anchor);
                getMenuInflater().inflate(R.menu.popupmenu7, menu.getMenu());

                try {
                    // When unbound, only the items from the menu resource are shown and no
                    // playlists are listed.
                    if (serviceBound) {
                        int gr = 1;
                        for (int i = 0; i < service.getPlaylists().size(); i++) {
                            menu.getMenu().add(1, i, gr, getResources().getString(R.string.add_to) + " " + service.getPlaylists().get(i).getName());
                            gr++;
                        }
                    }
                } catch (Exception ll) {

                }

                menu.show();

                menu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        try {
                            // Any id other than makeplaylist is treated as a playlist index and
                            // passed straight to addToPlaylist.
                            if (item.getItemId() == R.id.makeplaylist) {
                                showCreatePlaylistDialog();
                            } else {
                                addToPlaylist(item.getItemId());
                            }
                        } catch (Exception h) {
                        }
                        return false;
                    }
                });
            }
            else
            {
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.no_song_selected), Toast.LENGTH_SHORT).show();
            }
        }
        catch (Exception b)
        {

        }
    }

    /**
     * Theme 0 to 2 picks the matching background and header. -1 loads a custom wallpaper file from
     * external storage, but only if it exists; if it is missing, the current images stay. Any
     * other value falls back to theme 0.
     */
    public void applyTheme()
    {
        try
        {
            themeIndex=themePrefs.getInt("theme",0);

            if(themeIndex>=0 && themeIndex<3)
            {
                backImage.setImageResource(backgroundImages[themeIndex]);
                headerLayout.setBackgroundResource(headerBackgrounds[themeIndex]);
            }
            else if(themeIndex==-1)
            {
                File imageDir = new File(Environment.getExternalStorageDirectory().toString()+"/.poweraudio/customwall.png");

                if(imageDir.exists())
                {
                    Bitmap bitmap = BitmapFactory.decodeFile(imageDir.getAbsolutePath());
                    BitmapDrawable backgroundDrawable= new BitmapDrawable(bitmap);
                    backImage.setImageDrawable(backgroundDrawable);
                    headerLayout.setBackgroundResource(headerBackgrounds[0]);
                }
            }
            else
            {
                backImage.setImageResource(backgroundImages[0]);
                headerLayout.setBackgroundResource(headerBackgrounds[0]);
            }

        }
        catch(Exception e8)
        {}
    }

    /**
     * position is an index into service.getPlaylists(), the same list the chooser enumerated.
     * After adding, the activity finishes.
     */
    public void addToPlaylist(int position)
    {
        try
        {
            service.addToPlaylist(selectedIds,service.getPlaylists().get(position).getId());
            finish();
        }
        catch (Exception f)
        {}
    }

    /**
     * Refreshes the service's song, album and playlist data and then rebuilds the list.
     * loadAlbumSongs runs even when unbound; a null service there is absorbed by its catch blocks.
     */
    public void refreshClicked(View v)
    {
        try
        {
            if(serviceBound)
            {
                service.refreshSongs();
                service.refreshAlbums();

                service.refreshPlaylists();
            }

            loadAlbumSongs();
        }
        catch(Exception g){}
    }

    /**
     * Asks for a playlist name in a plain EditText. OK with a non-empty name while bound creates
     * the playlist from selectedIds and finishes; an empty name just closes the dialog.
     */
    public void showCreatePlaylistDialog()
    {
        try
        {
            final android.support.v7.app.AlertDialog.Builder builder= new android.support.v7.app.AlertDialog.Builder(this);
            final EditText editText= new EditText(this);
            editText.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT));

            builder.setTitle(getResources().getString(R.string.create_playlist));




            builder.setView(editText);

            builder.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    String txt=editText.getText().toString();

                    if(serviceBound && !txt.equals(""))
                    {
                        service.createPlaylist(selectedIds,txt);
                        finish();
                    }

                    dialog.cancel();
                }
            });

            builder.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    dialog.cancel();
                }
            });
            builder.show();



        }
        catch(Exception a)
        {

        }

    }

    public void backClicked(View v)
    {
        finish();
    }

    public void searchClicked(View v)
    {
        try
        {
            launchIntent=new Intent(getApplicationContext(), SearchActivity.class);

            try {
                // REORDER_TO_FRONT brings an existing SearchActivity forward instead of stacking a
                // new one; NO_ANIMATION suppresses the transition.
                launchIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT | Intent.FLAG_ACTIVITY_NO_ANIMATION);
            } catch (Exception gg) {
            }


            startActivity(launchIntent);
        }
        catch(Exception h){}

    }


    public void bottomClicked(View v)
    {
        try
        {
            openPlayer();
        }
        catch(Exception u){}
    }

    /**
     * Linear scan of selectedIds. The long == Long comparison unboxes, so values are compared
     * rather than object identity.
     */
    public boolean isSelected(long songId)
    {
        try
        {
            for(int i=0;i<selectedIds.size();i++)
            {
                if(songId==selectedIds.get(i))
                {
                    return true;
                }
            }
            return false;
        }
        catch(Exception e)
        {
            return false;
        }
    }

    /**
     * Linear scan of albumSongs by song id. It returns false when albumSongs is still null,
     * through the catch.
     */
    public boolean isInAlbum(long songId)
    {
        try
        {
            for(int i=0;i<albumSongs.size();i++)
            {
                if(songId==albumSongs.get(i).getId())
                {
                    return true;
                }
            }
            return false;
        }
        catch(Exception e)
        {
            return false;
        }
    }

    /**
     * Drops selected ids that are no longer in albumSongs. k advances only when an id is kept,
     * because remove shifts later ids down. For [5, 9, 7] with 9 gone: k=0 keeps 5, k=1 removes 9
     * giving [5, 7], then k stays 1 and checks 7.
     */
    public void pruneSelection()
    {
        try
        {
            int k=0;

            while(k<selectedIds.size())
            {
                if(!isInAlbum(selectedIds.get(k)))
                {
                    selectedIds.remove(k);
                }
                else
                {
                    k++;
                }
            }

            headerText.setText(getResources().getString(R.string.selected)+" : "+Integer.toString(selectedIds.size()));
        }
        catch (Exception p){}
    }

    /**
     * The tapped row's tag is a holder whose songId toggles membership, and the row's checkbox is
     * set to match.
     */
    public void multiselect(View v)
    {
        try
        {
            if(isSelected(((FolderGenreViewHolder)v.getTag()).songId))
            {
                // Passing a Long selects remove(Object), so the id value is removed. A plain index
                // would remove by position instead.
                selectedIds.remove(Long.valueOf(((FolderGenreViewHolder)v.getTag()).songId));
                ((CheckBox)(CheckBox)v.findViewById(R.id.checkbox)).setChecked(false);
            }
            else
            {
                selectedIds.add(Long.valueOf(((FolderGenreViewHolder)v.getTag()).songId));
                ((CheckBox)(CheckBox)v.findViewById(R.id.checkbox)).setChecked(true);
            }
            headerText.setText(getResources().getString(R.string.selected)+" : "+Integer.toString(selectedIds.size()));
        }
        catch(Exception f){}
    }

    /**
     * Rebuilds the album list from the service's full library. It names the album by the first
     * song with a matching album id, collects every song with that album name, sorts them by
     * track, prunes the selection and installs a new adapter and long-click menu.
     */
    public void loadAlbumSongs()
    {
        try
        {
            allSongs=service.getAllSongs();

            Collections.sort(allSongs, new Comparator<Song>() {
                @Override
                public int compare(Song o1, Song o2) {
                    // The title sort ignores case by comparing upper-cased copies, so "abc" and
                    // "ABC" compare equal.
                    return o1.getTitle().toUpperCase().compareTo(o2.getTitle().toUpperCase());
                }
            });
        }
        catch(Exception h){}



        try
        {

            // albumName and artistName keep their previous values when no song carries albumid,
            // for example when it is -1.
            for(int p=0;p<allSongs.size();p++)
            {
                try
                {
                    if(allSongs.get(p).getAlbumId()==albumid)
                    {
                        albumName=allSongs.get(p).getAlbum();
                        artistName=allSongs.get(p).getArtist();
                        break;
                    }
                }
                catch(Exception f){break;}
            }

            albumSongs= new ArrayList<Song>();

            // Membership is decided by the album name string, not by album id.
            for(int j=0;j<allSongs.size();j++)
            {
                if(allSongs.get(j).getAlbum().equals(albumName))
                {
                    albumSongs.add(allSongs.get(j));
                }

            }

            Collections.sort(albumSongs, new Comparator<Song>() {
                @Override
                public int compare(Song o1, Song o2) {
                    // The comparator sorts by ascending track number; a negative difference puts
                    // o1 first.
                    return o1.getTrack()-o2.getTrack();
                }
            });


        }
        catch(Exception j){}

        try
        {
            // Pruning after the rebuild keeps ids of songs that left the album out of later
            // actions and out of the counter.
            pruneSelection();
        }
        catch(Exception e){}
        try
        {
            songAdapter= new AlbumSongAdapter(this, albumSongs);
            songListView.setAdapter(songAdapter);
        }
        catch(Exception r){}



        try
        {
            songListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                @Override
                public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id)
                {
                    try
                    {
                        // The long-click opens the same menu as the dots button, anchored on the
                        // pressed row, and the playlist chooser also opens at that row.
                        PopupMenu menu = new PopupMenu(MultiSelectAlbumSongs.this, view);
                        getMenuInflater().inflate(R.menu.popupmenu6, menu.getMenu());

                        try
                        {
                            if (allSelected)
                            {
                                menu.getMenu().getItem(0).setTitle(getResources().getString(R.string.deselect_all));
                            } else {
                                menu.getMenu().getItem(0).setTitle(getResources().getString(R.string.select_all));
                            }

                            menu.getMenu().removeItem(R.id.removefromfav);
                            menu.getMenu().removeItem(R.id.removefromplaylist);
                        }
                        catch (Exception f) {}

                        menu.show();

                        menu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                            @Override
                            public boolean onMenuItemClick(MenuItem item) {
                                try {
                                    if (item.getItemId() == R.id.selectall) {
                                        toggleSelectAll();
                                    } else if (item.getItemId() == R.id.playselected) {
                                        playSelected();
                                    } else if (item.getItemId() == R.id.addtofav) {
                                        addToFav();
                                    } else if (item.getItemId() == R.id.addtoplaylist) {
                                        openPlaylistChooser(view);
                                    } else if (item.getItemId() == R.id.share) {
                                        shareSelected();
                                    } else if (item.getItemId() == R.id.delete) {
                                        deleteSelected();
                                    }
                                } catch (Exception gg) {
                                }
                                return false;
                            }
                        });

                    }
                    catch (Exception f) {}

                    // Returning false leaves the long-click unconsumed by this listener.
                    return false;
                }
            });
        }
        catch (Exception t){}

        try
        {
            String numberSongs=Integer.toString(albumSongs.size());

            // Exactly 1 uses the singular string; 0, 2 or more use the plural, so 3 tracks show as
            // "3" plus the plural word.
            if(albumSongs.size()==1)
            {
                numberSongs=numberSongs+" "+getResources().getString(R.string.song);
            }
            else
            {
                numberSongs=numberSongs+" "+getResources().getString(R.string.songs);
            }

            albumText.setText(albumName);
            artistText.setText(artistName);
            tracksText.setText(numberSongs);

        }
        catch(Exception e76){}
    }

    /**
     * Opens PlayerActivity with the same reorder-to-front and no-animation flags as the search
     * screen.
     */
    public void openPlayer()
    {
        try
        {
            launchIntent=new Intent(getApplicationContext(), PlayerActivity.class);

            try {
                launchIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT | Intent.FLAG_ACTIVITY_NO_ANIMATION);
            } catch (Exception gg) {
            }


            startActivity(launchIntent);
        }
        catch(Exception h){}
    }

    /**
     * Pager with a single page, the detached songListView.
     */
    public class AlbumPagerAdapter extends android.support.v4.view.PagerAdapter
    {
        @Override
        public int getCount() {
            return 1;
        }

        @Override
        public Object instantiateItem(ViewGroup container,int position)
        {

            // addView at index 0 attaches the list to the pager, and the returned view is the key
            // that isViewFromObject compares against.
            View v=getPageView(position);

            ((ViewPager) container).addView(v, 0);
            return v;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object view)
        {
            ((ViewPager) container).removeView((View)view);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view==((View)object);
        }

        public View getPageView(int position)
        {
            return getSongListView(position);
        }
    }

    /**
     * Returns the same list view for any ID, including IDs other than 0.
     */
    public View getSongListView(int ID)
    {
        if(ID==0)
        {
            return songListView;
        }
        return songListView;
    }

    /**
     * Asks for confirmation first. Deletion runs only if OK is pressed while the service is bound;
     * with nothing selected only a toast appears.
     */
    public void deleteSelected()
    {
        try
        {
            if(selectedIds.size()>0)
            {
                android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(this);
                builder.setTitle(getResources().getString(R.string.delete_songs));

                builder.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        if (serviceBound) {
                            deleteSongs();
                        }

                        dialog.cancel();
                    }
                });

                builder.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });
                builder.show();
            }
            else
            {
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.no_song_selected), Toast.LENGTH_SHORT).show();
            }
        }
        catch (Exception h){}
    }

    /**
     * Hands every selected id to service.deleteFiles and closes the screen.
     */
    public void deleteSongs()
    {
        try
        {
            service.deleteFiles(selectedIds);
            finish();
        }
        catch (Exception s){}
    }

    public void shareSelected()
    {
        try
        {
            if(selectedIds.size()>0)
            {
                ArrayList<Uri> imageUris = new ArrayList<Uri>();
                for (int i = 0; i < selectedIds.size(); i++)
                {
                    imageUris.add(ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, selectedIds.get(i)));
                }

                Intent shareIntent = new Intent();
                shareIntent.setAction(Intent.ACTION_SEND_MULTIPLE);
                shareIntent.setType("audio/*");
                shareIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, imageUris);
                startActivity(Intent.createChooser(shareIntent, getResources().getString(R.string.share_songs)));
                finish();
            }
            else
            {
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.no_song_selected), Toast.LENGTH_SHORT).show();
            }
        }
        catch (Exception h){}
    }

    /**
     * Adds all selected ids to the service's favorites and closes; with nothing selected only a
     * toast appears.
     */
    public void addToFav()
    {
        try
        {
            if(selectedIds.size()>0)
            {
                service.addToFavorites(selectedIds);
                finish();
            }
            else
            {
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.no_song_selected), Toast.LENGTH_SHORT).show();
            }
        }
        catch (Exception q){}
    }

    /**
     * Copies the selection, in tick order, into a long[] and makes it the queue with shuffle off.
     * Selecting [12, 7, 30] gives queue [12, 7, 30] at index 0, with song 12 as the current song.
     */
    public void playSelected()
    {
        try
        {
            if(selectedIds.size()>0)
            {
                long selectedSongsArray[]= new long[selectedIds.size()];

                for(int i=0;i<selectedIds.size();i++)
                {
                    selectedSongsArray[i]=selectedIds.get(i);
                }

                // Shuffle is turned off and index 0 is set before the queue is replaced, so
                // playback starts at the first ticked song.
                service.setShuffle(false);
                service.setQueueIndex(0);
                service.setCurrentSong(selectedSongsArray[0]);
                service.setQueue(selectedSongsArray);
                service.setQueueName(getString(R.string.custom));

                finish();
            }
            else
            {
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.no_song_selected), Toast.LENGTH_SHORT).show();
            }
        }
        catch (Exception d)
        {

        }
    }

    /**
     * Both branches clear selectedIds first, so select-all leaves each album song id exactly once.
     * notifyDataSetChanged redraws the visible rows after the change.
     */
    public void toggleSelectAll()
    {
        try
        {
            if(allSelected)
            {
                selectedIds.clear();
                songAdapter.notifyDataSetChanged();
                allSelected=false;
            }
            else
            {
                selectedIds.clear();

                for(int i=0;i<albumSongs.size();i++)
                {
                    selectedIds.add(albumSongs.get(i).getId());
                }
                songAdapter.notifyDataSetChanged();
                allSelected=true;
            }

            headerText.setText(getResources().getString(R.string.selected)+" : "+Integer.toString(selectedIds.size()));
        }
        catch (Exception f){}
    }

}
