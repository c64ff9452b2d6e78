/*
 * Shows the user's favorite songs in a list and controls playback through a bound MainService.
 * onStart starts and binds the service. Once it connects, refreshList fetches every song and the
 * favorite ids from the service, keeps the songs whose ids are favorites, sorts them by the stored
 * order, and passes their ids back to the service when favorites is the list being played. A Timer
 * task posts to a main-thread Handler every 100 ms to copy the service's play state, title, artist
 * and album art into the footer. Row menus, the header menu and the dialogs all act through the
 * service, and most then call refreshList to redraw.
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
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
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

import power.amp.musicplayer.pi.audioplayer.R;

/**
 * Most service calls here check serviceBound first. refreshList does not, because
 * onServiceConnected calls it before setting the flag, so it relies on its own try blocks when
 * service is null.
 */
public class Favorites extends android.support.v7.app.c {

    LinearLayout rootLayout;
    ImageView backImage;
    LinearLayout headerLayout;

    TextView headerText;
    ImageView albumArtView;
    TextView songNameText;
    TextView artistNameText;
    ImageView dotsButton;
    ImageView prevButton;
    ImageView playPauseButton;
    ImageView nextButton;

    LayoutInflater inflater;

    /**
     * Inflated from its own layout instead of being found in the activity layout, because it is
     * handed to the pager as its only page.
     */
    ListView listView;
    ViewPager viewPager;
    FavoritesPagerAdapter pagerAdapter;

    /**
     * Replaced with a new instance on every refreshList, so no reference to it should be kept
     * across refreshes.
     */
    SongAdapter2 adapter;

    MainService service;
    /**
     * Becomes true only inside onServiceConnected, after refreshList has run. Button handlers
     * check it so that nothing touches service before the connection exists.
     */
    boolean serviceBound = false;
    /**
     * Set as soon as bindService is called, so onStop can still unbind a bind whose connection
     * callback has not arrived yet.
     */
    boolean bindRequested = false;

    Intent intent;
    Intent serviceIntent;

    /**
     * Local copy of the service's play state. The play/pause button flips it immediately for
     * instant feedback, and the polling task overwrites it whenever the service reports a
     * different value.
     */
    boolean isPlaying = false;
    /**
     * Read from the service only when the polling task sees the song change. playSong and
     * favsongclicked use it to choose between resuming the current song and calling playSong
     * again.
     */
    boolean isShuffleOn = false;
    /**
     * Starts at -1 so the first poll after binding normally sees a different id and fills in the
     * footer.
     */
    long currentSongId = -1;
    /**
     * Compared as a string with the service's URI on every poll, together with currentSongId, to
     * detect a song change.
     */
    Uri currentUri;
    Bitmap albumBitmap;

    Timer timer;
    Handler handler;
    TimerTask updateTask;

    SharedPreferences themePrefs;
    SharedPreferences settingsPrefs;
    SharedPreferences.Editor prefsEditor;

    Typeface typeface;

    int themeIndex = 0;

    /**
     * Scroll state of the list, saved at the start of refreshList and restored at its end so that
     * swapping in a new adapter keeps the user's position.
     */
    Parcelable listState=null;

    boolean albumArtLoaded=false;

    TextView favText;

    /**
     * Every song from the service, sorted by upper-cased title. showDetails searches this list, so
     * details reflect the songs as of the last refreshList.
     */
    ArrayList<Song>allSongs;
    /**
     * Favorites in display order, built by matching favoriteIds against allSongs and then sorting
     * by the stored order.
     */
    ArrayList<Song>visibleSongs;
    ArrayList<Long>favoriteIds;
    /**
     * Ids of visibleSongs in the same order. This array is given to the service when a favorite is
     * played, so the play queue matches the list on screen.
     */
    long[] songIds;

    int pendingCount=0;

    /**
     * Read once from preferences in onCreate. A change in settings applies only when this activity
     * is created again.
     */
    boolean keepScreenOn=false;

    /**
     * Feeds the ViewPager with the single list page. Each method below acts only on the view the
     * pager passes in.
     */
    public class FavoritesPagerAdapter extends android.support.v4.view.o {

        @Override
        public int a() {
            // Always returns 1. Together with getPageView, which returns the same list for any
            // position, this means there is only one page.
            return 1;
        }

        @Override
        public Object a(ViewGroup container, int position) {
            // The page view is added at child index 0 of the container and returned, so the same
            // view object serves as the page's key.
            View item = getPageView(position);
            ((ViewPager) container).addView(item,0);
            return item;
        }

        @Override
        public void a(ViewGroup container, int position, Object object) {
            ((ViewPager) container).removeView((View)object);
        }

        @Override
        public boolean a(View arg0, Object arg1) {
            // Identity comparison, valid because the key object is the page view itself.
            return arg0 == ((View) arg1);
        }

        public View getPageView(int position) {
            return Favorites.this.getPageView(position);
        }
    }

    /**
     * Every position, including the default case, yields the single ListView. A second page would
     * need its own case and a count above 1 in the adapter.
     */
    public View getPageView(int position) {
        switch(position) {
            case 0:
                return listView;
            default:
                return listView;
        }
    }

    /**
     * Indexed by the theme preference from 0 to 2. The two arrays are parallel, so one index
     * selects both the page background and the matching header background.
     */
    int[] backgroundImages= {R.drawable.z_bk_1, R.drawable.z_bk_2, R.drawable.z_bk_3};

    int[] headerBackgrounds= {R.drawable.z_h_1, R.drawable.z_h_2, R.drawable.z_h_3};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Gives currentUri a non-null value before the first poll, which calls toString on it.
        try{currentUri = Uri.parse("one://one");}catch(Exception e){}

        setContentView(R.layout.activity_favorites);

        rootLayout = (LinearLayout) findViewById(R.id.root);
        backImage = (ImageView)findViewById(R.id.back_img);
        headerLayout = (LinearLayout) findViewById(R.id.header);

        inflater = LayoutInflater.from(this);
        listView = (ListView) inflater.inflate(R.layout.listview, null);
        viewPager =(ViewPager) findViewById(R.id.viewpager);
        // A PageTransformer instance is handed to the pager here, before the adapter is attached.
        viewPager.a(true, new PageTransformer());
        pagerAdapter=new FavoritesPagerAdapter();
        viewPager.setAdapter(pagerAdapter);

        try{
            themePrefs = getApplicationContext().getSharedPreferences("themesettings", 0);
            settingsPrefs = getApplicationContext().getSharedPreferences("mysettings", 0);
            prefsEditor = settingsPrefs.edit();

            keepScreenOn = settingsPrefs.getBoolean("keepscreenon", false);
        }catch(Exception e){}

        try{
            // FLAG_KEEP_SCREEN_ON applies only while this window is visible, so the setting
            // affects only this screen.
            if(keepScreenOn)getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }catch(Exception e){}

        prevButton=(ImageView)findViewById(R.id.prev);
        playPauseButton=(ImageView)findViewById(R.id.playpause);
        nextButton=(ImageView)findViewById(R.id.next);

        prevButton.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View p1)
            {
                try{
                    // Taps before the service connects are ignored silently. The same check guards
                    // play/pause and next.
                    if(serviceBound){
                        service.previous();
                    }
                }catch(Exception e){}
            }
        });

        playPauseButton.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View p1)
            {
                try{
                    if(serviceBound){
                        // The icon and local flag change before the service is called, so the
                        // button reacts at once. If the service ends up in a different state, the
                        // next poll corrects the icon within about 100 ms.
                        if(isPlaying){
                            isPlaying=false;
                            playPauseButton.setImageResource(R.drawable.playselector);
                            service.pause();
                        }else{
                            isPlaying=true;
                            playPauseButton.setImageResource(R.drawable.pauseselector);
                            service.play();
                        }
                    }
                }catch(Exception e){}
            }
        });

        nextButton.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View p1)
            {
                try{
                    if(serviceBound){
                        service.next();
                    }
                }catch(Exception e){}
            }
        });

        dotsButton = (ImageView)findViewById(R.id.dots);

        dotsButton.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View p1)
            {
                try{

                    PopupMenu popupMenu = new PopupMenu(Favorites.this, p1);
                    getMenuInflater().inflate(R.menu.popupmenu9, popupMenu.getMenu());

                    popupMenu.show();

                    popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener(){

                            @Override
                            public boolean onMenuItemClick(MenuItem item)
                            {

                                try{
                                    // Each branch matches one item id of the header menu.
                                    // Returning false afterwards leaves the click unconsumed,
                                    // which the popup closes on anyway.
                                    if(item.getItemId()==R.id.sortfav){
                                        showSortDialog();
                                    }else if(item.getItemId()==R.id.sleeptimer){
                                        showSleepTimer();
                                    }else if(item.getItemId()==R.id.equalizer){
                                        try{
                                            // An equalizer type of 2 sends the user to the system
                                            // audio-effect panel. Any other value opens the app's
                                            // own Equalizer activity.
                                            if(service.getEqualizerType()==2){
                                                intent=new Intent(android.media.audiofx.AudioEffect.ACTION_DISPLAY_AUDIO_EFFECT_CONTROL_PANEL);
                                                try{intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);}catch(Exception e){}
                                                // resolveActivity returns null when no installed app
                                                // handles the effect panel intent. In that case a
                                                // toast is shown instead of letting startActivity
                                                // throw.
                                                if(intent.resolveActivity(getPackageManager()) != null){
                                                    startActivity(intent);
                                                }else{
                                                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.system_equalizer_not_found), Toast.LENGTH_SHORT).show();
                                                }
                                            }else{
                                                intent = new Intent(getApplicationContext(), Equalizer.class);
                                                try{intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);}catch(Exception e){}
                                                startActivity(intent);
                                            }
                                        }catch(Exception e){}
                                    }else if(item.getItemId()==R.id.settings){
                                        try{
                                        intent=new Intent(getApplicationContext(), Settings.class);
                                        try{intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);}catch(Exception e){}
                                        startActivity(intent);
                                        }catch(Exception e){}
                                    }else if(item.getItemId()==R.id.about){

                                        try{
                                        intent = new Intent(getApplicationContext(), About.class);
                                        try{intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);}catch(Exception e){}
                                        startActivity(intent);
                                        }catch(Exception e){}

                                    }
                                }catch(Exception e){}

                                return false;
                            }
                        });

                }catch(Exception e){}
            }
        });

        headerText = (TextView)findViewById(R.id.headertxt);
        albumArtView = (ImageView)findViewById(R.id.albumart);
        songNameText = (TextView)findViewById(R.id.songname);
        artistNameText = (TextView)findViewById(R.id.artistname);

        favText = (TextView) findViewById(R.id.fav_txt);

        try{
        typeface = Typeface.createFromAsset(getAssets(), "fonts/ubuntu.ttf");
        headerText.setTypeface(typeface);
        songNameText.setTypeface(typeface);
        artistNameText.setTypeface(typeface);
        favText.setTypeface(typeface);
        }catch(Exception e){}

        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener(){

                @Override
                public boolean onItemLongClick(AdapterView<?> p1, final View p2, int p3, long p4)
                {

                    try{
                        PopupMenu popupMenu = new PopupMenu(Favorites.this, p2);
                        getMenuInflater().inflate(R.menu.popupmenu2, popupMenu.getMenu());

                        popupMenu.show();

                        // The row's song id comes from the SongViewHolder stored as the row view's
                        // tag. It is read once and captured, so the menu acts on that song even if
                        // the list refreshes while the menu is open.
                        final long songId = ((SongViewHolder)p2.getTag()).songId;

                        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener(){

                                @Override
                                public boolean onMenuItemClick(MenuItem item)
                                {

                                    try{
                                        // The same item-to-method mapping appears in openMenu.
                                        // Both menus inflate the same resource, so a new item must
                                        // be handled in both places.
                                        if(item.getItemId()==R.id.play){

                                            playSong(songId);

                                        }else if(item.getItemId()==R.id.playnext){

                                            playNext(songId);

                                        }else if(item.getItemId()==R.id.removefav){

                                            removeFromFavorites(songId);

                                        }else if(item.getItemId()==R.id.addtoplaylist){

                                            showAddToPlaylistMenu(songId, p2);

                                        }else if(item.getItemId()==R.id.setring){

                                            setAsRingtone(songId);

                                        }else if(item.getItemId()==R.id.share){

                                            shareSong(songId);

                                        }else if(item.getItemId()==R.id.details){

                                            showDetails(songId);

                                        }else if(item.getItemId()==R.id.delete){

                                            confirmDelete(songId);

                                        }
                                    }catch(Exception e){}

                                    return false;
                                }
                            });

                    }catch(Exception e){};

                    return false;
                }
            });

        timer = new Timer();
        handler = new Handler();
        // A Timer runs its tasks on its own background thread. This task therefore only posts a
        // Runnable to the Handler, which was created on the UI thread in onCreate, and all view
        // updates happen there.
        updateTask = new TimerTask(){

            @Override
            public void run()
            {
                handler.post(new Runnable(){

                        @Override
                        public void run()
                        {
                            if(serviceBound){

                                try{
                                    // Only touches the button image when the state actually
                                    // changed, avoiding a redraw every 100 ms.
                                    if(isPlaying!=service.isPlaying()){
                                        isPlaying=service.isPlaying();
                                        if(isPlaying)playPauseButton.setImageResource(R.drawable.pauseselector);
                                        else playPauseButton.setImageResource(R.drawable.playselector);
                                    }
                                }catch(Exception e){}

                                try{
                                    // Everything below, including bitmap decoding, runs only when
                                    // the song id or URI differs from the last poll. Art is
                                    // therefore decoded once per song change, not ten times a
                                    // second.
                                    if(currentSongId!=service.getCurrentSongId() || !currentUri.toString().equals(service.getCurrentUri().toString())){

                                        albumArtLoaded=false;

                                        currentSongId=service.getCurrentSongId();

                                        currentUri=service.getCurrentUri();

                                        isShuffleOn=service.isShuffleOn();

                                        songNameText.setText(service.getSongName());
                                        artistNameText.setText(service.getArtistName());

                                        if(!currentUri.toString().equals("one://one")){
                                            if(currentUri.getScheme().equals("content")){

                                                Uri albumArtUri= Uri.parse("content://media/external/audio/albumart");
                                                ContentResolver contentResolver = getContentResolver();
                                                BitmapFactory.Options options = new BitmapFactory.Options();
                                                // A sample size of 2 decodes at half the width and
                                                // height, a quarter of the pixels. For example, a
                                                // 1000x1000 cover becomes 500x500, which keeps
                                                // memory low for a small footer image.
                                                options.inSampleSize = 2;

                                                // The album id is appended to the album-art content
                                                // path as its last segment. A missing cover makes
                                                // openInputStream or decoding fail, and the catch
                                                // turns that into the default drawable.
                                                Uri mediaUri = ContentUris.withAppendedId(albumArtUri, service.getUriAlbumId());

                                                try{
                                                    InputStream inputStream = contentResolver.openInputStream(mediaUri);
                                                    albumBitmap = BitmapFactory.decodeStream(inputStream, null, options);
                                                    inputStream.close();
                                                }catch(Exception e){
                                                    albumBitmap=null;
                                                }

                                                if(albumBitmap==null){
                                                    albumArtView.setImageDrawable(getResources().getDrawable(R.drawable.albumart2));
                                                }else{
                                                    albumArtView.setImageBitmap(albumBitmap);

                                                }

                                            }else if(currentUri.getScheme().equals("file")){

                                                BitmapFactory.Options options = new BitmapFactory.Options();
                                                options.inSampleSize = 2;

                                                MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();

                                                try{
                                                    mediaMetadataRetriever.setDataSource(currentUri.getPath());
                                                }catch(Exception e){}

                                                // When the file has no embedded picture, or
                                                // setDataSource failed, data is null. The decode
                                                // below then throws, and the catch falls back to the
                                                // default art.
                                                byte[] data = mediaMetadataRetriever.getEmbeddedPicture();

                                                // The retriever is released as soon as the bytes are
                                                // copied out, before decoding, so it is not held
                                                // open while the bitmap is built.
                                                try{mediaMetadataRetriever.release();}catch(Exception e){}

                                                try{
                                                    albumBitmap = BitmapFactory.decodeByteArray(data, 0, data.length, options);
                                                }catch(Exception e){
                                                    albumBitmap=null;
                                                }

                                                if(albumBitmap==null){
                                                    albumArtView.setImageDrawable(getResources().getDrawable(R.drawable.albumart2));
                                                }else{
                                                    albumArtView.setImageBitmap(albumBitmap);
                                                }
                                            }else{
                                                albumArtView.setImageDrawable(getResources().getDrawable(R.drawable.albumart2));
                                            }
                                        }else{
                                            Uri albumArtUri= Uri.parse("content://media/external/audio/albumart");
                                            ContentResolver contentResolver = getContentResolver();
                                            BitmapFactory.Options options = new BitmapFactory.Options();
                                            options.inSampleSize = 2;

                                            Uri mediaUri = ContentUris.withAppendedId(albumArtUri, service.getAlbumId());

                                            try{
                                                InputStream inputStream = contentResolver.openInputStream(mediaUri);
                                                albumBitmap = BitmapFactory.decodeStream(inputStream, null, options);
                                                inputStream.close();
                                            }catch(Exception e){
                                                albumBitmap=null;
                                            }

                                            if(albumBitmap==null){
                                                albumArtView.setImageDrawable(getResources().getDrawable(R.drawable.albumart2));
                                            }else{
                                                albumArtView.setImageBitmap(albumBitmap);

                                            }
                                        }
                                    }
                                }catch(Exception e){}
                            }
                        }
                    });
            }
        };
        // Starts with no delay and repeats every 100 ms for the life of the activity. onDestroy
        // must cancel it, or the timer thread keeps posting to a destroyed activity.
        timer.schedule(updateTask, 0, 100);
    }

    @Override
    public void onDestroy(){

        // Cancelling stops future runs of updateTask. A Runnable already posted to the handler may
        // still run once afterwards.
        try{timer.cancel();}catch(Exception e){}

        super.onDestroy();

    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle outstate) {
        super.onSaveInstanceState(outstate);
    }

    @Override
    public void onStart() {
        super.onStart();

        try{
        serviceIntent = new Intent(this, MainService.class);

        // From API 26, a service started from the background must be started with
        // startForegroundService. Starting it as well as binding keeps it alive after this
        // activity unbinds in onStop.
        if (android.os.Build.VERSION.SDK_INT >= 26) {
            startForegroundService(serviceIntent);
        } else {
            startService(serviceIntent);
        }

        // BIND_AUTO_CREATE creates the service if needed. bindRequested is recorded immediately
        // because the connection callback arrives later.
        if(!serviceBound){bindService(serviceIntent, serviceConnection, Context.BIND_AUTO_CREATE);bindRequested=true;}

        }catch(Exception e){}
    }

    @Override
    public void onStop() {

        try{
        // Checks bindRequested too, because a bind issued in onStart may still be pending. Both
        // flags are reset so the next onStart binds again.
        if(serviceBound||bindRequested){
            unbindService(serviceConnection);
            serviceBound=false;
            bindRequested=false;
            }
        }catch(Exception e){}

        super.onStop();
    }

    @Override
    public void onResume(){

        // Runs on every resume, so a theme chosen in Settings shows as soon as the user returns
        // here.
        applyTheme();

        super.onResume();
    }

    @Override
    public void onBackPressed(){
        super.onBackPressed();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Passing 0 for both animations removes the transition animation when this activity is
        // paused by another one opening.
        try{overridePendingTransition(0, 0);}catch(Exception e){}
    }

    public void applyTheme(){

        try{
            // Values 0 to 2 select the built-in backgrounds, and -1 selects the custom wallpaper
            // file. Anything else falls back to theme 0.
            themeIndex = themePrefs.getInt("theme", 0);

            if(themeIndex >= 0 && themeIndex < 3){
                backImage.setImageResource(backgroundImages[themeIndex]);
                headerLayout.setBackgroundResource(headerBackgrounds[themeIndex]);

            }else if(themeIndex==-1){

                File sdCardDir = Environment.getExternalStorageDirectory();

                File wallpaper = new File(sdCardDir.toString() + "/.poweraudio/customwall.png");

                // When the custom file is missing, neither the background nor the header is
                // changed, so whatever was set earlier stays visible.
                if(wallpaper.exists()){
                    Bitmap bitmap = BitmapFactory.decodeFile(wallpaper.getAbsolutePath());
                    // The bitmap is decoded at full size with no sampling, so a very large
                    // wallpaper costs matching memory. An exception here is swallowed by the outer
                    // catch.
                    BitmapDrawable bd = new BitmapDrawable(bitmap);
                    backImage.setImageDrawable(bd);

                    headerLayout.setBackgroundResource(headerBackgrounds[0]);
                }
            }
            else{
                backImage.setImageResource(backgroundImages[0]);
                headerLayout.setBackgroundResource(headerBackgrounds[0]);
            }
        }catch(Exception e){}
    }

    private ServiceConnection serviceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName className, IBinder binder) {

            try{
                // A binder of another type makes the cast throw. service then stays as before, and
                // the refreshList call below runs against it.
                MainService.LocalBinder m = (MainService.LocalBinder) binder;
                service=m.getService();

            }catch(Exception e){}

            // Runs before serviceBound becomes true, so refreshList must not depend on that flag.
            // The list fills as soon as the connection arrives.
            refreshList();

            serviceBound=true;
        }

        @Override
        public void onServiceDisconnected(ComponentName arg0){
            serviceBound=false;
        }
    };// serviceconnection

    /**
     * Stores one of "defaultorder", "name", "date", "album" or "artist" in the service, then
     * rebuilds the list so the new order shows immediately.
     */
    public void setSortOrder(String s){

        try{
            if(serviceBound)
            {
                service.setFavoritesSortOrder(s);
                refreshList();
            }
        }catch(Exception e){}

    }

    /**
     * The method's View parameter means it is wired from a layout onClick attribute. It simply
     * closes this screen.
     */
    public void backClicked(View view){
        finish();
    }

    public void bottomClicked(View view){

        try{
            intent = new Intent(getApplicationContext(), PlayerActivity.class);

            try{
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                // REORDER_TO_FRONT brings an existing PlayerActivity forward instead of stacking a
                // new one on top.
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            }catch(Exception e){}

            startActivity(intent);

        }catch(Exception e){}
    }

    /**
     * Tap handler for a row, reading the song id from the tag of the clicked view. It follows the
     * same rules as playSong: the service's queue is switched to songIds only when favorites is
     * not already the current list.
     */
    public void favsongclicked(View view){

        try{
            if(serviceBound){
                if(!service.getCurrentListName().equals(getString(R.string.favorites))){
                    service.setSongList(songIds);
                    service.setCurrentListName(getString(R.string.favorites));
                }

                // When the tapped song is already current and shuffle is off, it is only resumed
                // if paused rather than restarted. With shuffle on, playSong is always called.
                if(service.getCurrentSongId()==((SongViewHolder)view.getTag()).songId && !isShuffleOn){
                    if(!service.isPlaying())
                        service.play();
                }else service.playSong(((SongViewHolder)view.getTag()).songId);
            }
        }catch(Exception e){}
    }

    public void refreshList(){

        try{
            // Saved before the adapter is replaced. onRestoreInstanceState at the end puts the
            // list back at the same scroll position.
            listState=listView.onSaveInstanceState();
        }catch(Exception e){}

        /*Get All songs*/
        try{
            allSongs = service.getAllSongs();

            // Case is ignored by upper-casing both titles. For example, "abba" and "ABBA" compare
            // equal and keep their relative order, because Collections.sort is stable.
            Collections.sort(allSongs, new Comparator<Song>(){

                    @Override
                    public int compare(Song p1, Song p2)
                    {
                        if(p1.getTitle().toUpperCase().compareTo(p2.getTitle().toUpperCase())>0)return 1;
                        else if(p1.getTitle().toUpperCase().compareTo(p2.getTitle().toUpperCase())<0)return -1;
                        else return 0;
                    }
                });
        }catch(Exception e){}

        try{

            visibleSongs = new ArrayList<Song>();

            // The nested loops keep the order of the favorite ids and take only the first song
            // matching each id. Ids with no matching song are skipped, so the shown count can be
            // lower than the number of stored favorites. With F favorites and N songs, this costs
            // up to F times N comparisons.
            favoriteIds=service.getFavorites();

            for(int i=0;i<favoriteIds.size();++i){

                for(int j=0;j<allSongs.size();++j){

                    if(favoriteIds.get(i)==allSongs.get(j).getId()){
                        visibleSongs.add(allSongs.get(j));
                        break;
                    }
                }
            }

            // Starts empty so that a failure reading the order skips every sort branch. The list
            // then stays in favorite-id order, the same result as "defaultorder".
            String order="";

            try{
                order=service.getFavoritesSortOrder();
            }catch(Exception e){}

            if(order.equals("name")){
                Collections.sort(visibleSongs, new Comparator<Song>(){

                        @Override
                        public int compare(Song p1, Song p2)
                        {
                            if(p1.getTitle().toUpperCase().compareTo(p2.getTitle().toUpperCase())>0)return 1;
                            else if(p1.getTitle().toUpperCase().compareTo(p2.getTitle().toUpperCase())<0)return -1;
                            else return 0;
                        }
                    });
            }else if(order.equals("date")){
                Collections.sort(visibleSongs, new Comparator<Song>(){

                        @Override
                        public int compare(Song p1, Song p2)
                        {
                            // Newer songs come first, since a larger getDateAdded sorts earlier.
                            // For example, values 200 and 100 give 100 - 200 = -100, so the 200
                            // song is placed before the 100 song.
                            return (int)(p2.getDateAdded() - p1.getDateAdded());
                        }
                    });
            }else if(order.equals("album")){
                Collections.sort(visibleSongs, new Comparator<Song>(){

                        @Override
                        public int compare(Song p1, Song p2)
                        {
                            if(p1.getAlbum().toUpperCase().compareTo(p2.getAlbum().toUpperCase())>0)return 1;
                            else if(p1.getAlbum().toUpperCase().compareTo(p2.getAlbum().toUpperCase())<0)return -1;
                            else return 0;
                        }
                    });
            }else if(order.equals("artist")){
                Collections.sort(visibleSongs, new Comparator<Song>(){

                        @Override
                        public int compare(Song p1, Song p2)
                        {
                            if(p1.getArtist().toUpperCase().compareTo(p2.getArtist().toUpperCase())>0)return 1;
                            else if(p1.getArtist().toUpperCase().compareTo(p2.getArtist().toUpperCase())<0)return -1;
                            else return 0;
                        }
                    });
            }
        }catch(Exception e){}

        /*Collect the ids and update the service's list when favorites is the current list*/
        try{

            songIds = new long[visibleSongs.size()];

            for(int j=0;j<visibleSongs.size();++j){
                songIds[j]=visibleSongs.get(j).getId();
            }

            // When favorites is already playing, the service gets the new order and contents so
            // the queue matches the screen. Otherwise the array is only used later by playSong and
            // favsongclicked.
            if(service.getCurrentListName().equals(getString(R.string.favorites))){
                service.updateSongList(songIds);
            }

        }catch(Exception e){}

        try{
            adapter = new SongAdapter2(this, visibleSongs);
            listView.setAdapter(adapter);
        }catch(Exception e){}

        try{
            String s=Integer.toString(visibleSongs.size());

            // Exactly one song uses the singular string. Zero and every other count use the
            // plural, for example "Favorites : 0 songs".
            if(visibleSongs.size()==1)
                s=s + " " + getResources().getString(R.string.song);
            else s=s + " " + getResources().getString(R.string.songs);

            headerText.setText(getResources().getString(R.string.favorites) + " : " + s);
        }catch(Exception e){}

        try{
            listView.onRestoreInstanceState(listState);
        }catch(Exception e){}
    }

    /**
     * Handler for a row's menu button. The song id comes from the tag of the button's parent view,
     * so the button must sit directly inside the row view that carries the SongViewHolder.
     */
    public void openMenu(final View view){

        try{
            PopupMenu popupMenu = new PopupMenu(this, view);
            getMenuInflater().inflate(R.menu.popupmenu2, popupMenu.getMenu());

            popupMenu.show();

            final long songId = ((SongViewHolder)((View)view.getParent()).getTag()).songId;

            popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener(){

                    @Override
                    public boolean onMenuItemClick(MenuItem item)
                    {
                        try{
                            if(item.getItemId()==R.id.play){

                                playSong(songId);

                            }else if(item.getItemId()==R.id.playnext){

                                playNext(songId);

                            }else if(item.getItemId()==R.id.removefav){

                                removeFromFavorites(songId);

                            }else if(item.getItemId()==R.id.addtoplaylist){

                                showAddToPlaylistMenu(songId, view);

                            }else if(item.getItemId()==R.id.setring){

                                setAsRingtone(songId);

                            }else if(item.getItemId()==R.id.share){

                                shareSong(songId);

                            }else if(item.getItemId()==R.id.details){

                                showDetails(songId);

                            }else if(item.getItemId()==R.id.delete){

                                confirmDelete(songId);

                            }
                        }catch(Exception e){}

                        return false;
                    }
                });

        }catch(Exception e){}

    }

    public void playSong(long songId){

        try{

            if(serviceBound){
                // The service's queue and list name are replaced only when the current list is not
                // favorites. When favorites is already current, the queue is left to the
                // updateSongList calls in refreshList.
                if(!service.getCurrentListName().equals(getString(R.string.favorites))){
                    service.setSongList(songIds);
                    service.setCurrentListName(getString(R.string.favorites));
                }

                if(service.getCurrentSongId()==songId && !isShuffleOn){
                    if(!service.isPlaying())
                        service.play();
                }else service.playSong(songId);
            }

        }catch(Exception e){}

    }

    public void playNext(long songId){

        try{
            if(serviceBound){
                service.playNext(songId);
            }

            // The toast appears even when the service is not bound, in which case nothing was
            // queued.
            Toast.makeText(getApplicationContext(), getResources().getString(R.string.will_be_played_next), Toast.LENGTH_SHORT).show();

        }catch(Exception e){}

    }

    public void removeFromFavorites(long songId){

        try{
            if(serviceBound){
                // The service drops the id from its favorites, and refreshList then rebuilds the
                // list, header count and, when favorites is playing, the service's queue.
                service.removeFromFavorites(songId);
                refreshList();
            }
        }catch(Exception e){}

    }

    public void showAddToPlaylistMenu(final long songId, View p2){

        try{
            PopupMenu popupMenu7 = new PopupMenu(this, p2);
            getMenuInflater().inflate(R.menu.popupmenu7, popupMenu7.getMenu());

            try{
                if(serviceBound){
                    // Each playlist becomes a menu item in group 1 whose item id equals its index
                    // in getPlaylists, with order i + 1. The click handler passes that item id
                    // straight to addToPlaylist as an index.
                    for(int i=0;i<service.getPlaylists().size();++i){
                        popupMenu7.getMenu().add(1, i, i+1, getResources().getString(R.string.add_to) + " " + service.getPlaylists().get(i).getName());
                    }
                }
            }catch(Exception e){}

            popupMenu7.show();

            popupMenu7.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener(){

                    @Override
                    public boolean onMenuItemClick(MenuItem item)
                    {
                        try{
                            // The fixed create-playlist item from the menu resource is checked
                            // first. Every other item id is treated as a playlist index.
                            if(item.getItemId()==R.id.makeplaylist){
                                createPlaylist(songId);
                            }else addToPlaylist(songId, item.getItemId());
                        }catch(Exception e){}

                        return false;
                    }
                });

        }catch(Exception e){}

    }

    public void shareSong(long songId){

        try{
            // The song is addressed by its MediaStore content URI built from the id, so the
            // receiving app reads it through the content resolver rather than by file path.
            Uri mediaUri = ContentUris.withAppendedId(android.provider.MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, songId);

            Intent intent=new Intent(Intent.ACTION_SEND);
            intent.setType("audio/*");
            intent.putExtra(android.content.Intent.EXTRA_STREAM, mediaUri);

            startActivity(Intent.createChooser(intent, getResources().getString(R.string.share_song)));

        }catch(Exception e){}

    }

    public void setAsRingtone(long songId){

        try{
            // Writing the default ringtone needs permission to change system settings. When the
            // call throws, the catch below checks for that case.
            RingtoneManager.setActualDefaultRingtoneUri(Favorites.this,
                                                        RingtoneManager.TYPE_RINGTONE, ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, songId));

            Toast.makeText(getApplicationContext(), getResources().getString(R.string.ringtone_set), Toast.LENGTH_SHORT).show();

        }catch(Exception e){

            try{
                // From API 23 the permission to change system settings is granted by the user on a
                // settings screen. When it is missing, a long toast explains why and that screen
                // is opened for this package. Other failures are ignored.
                if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M){
                    if(!android.provider.Settings.System.canWrite(Favorites.this)){

                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.write_settings_permission_required), Toast.LENGTH_LONG).show();

                        Intent intent = new Intent(android.provider.Settings.ACTION_MANAGE_WRITE_SETTINGS);
                        intent.setData(Uri.parse("package:power.amp.musicplayer.pi.audioplayer"));
                        startActivity(intent);
                    }
                }
            }catch(Exception e2){}
        }

    }

    public void addToPlaylist(long songId, int pos){

        try{
            if(serviceBound){
                // pos is the playlist's index in getPlaylists, so the list must not have changed
                // since the menu was built. An index out of range throws and the add is skipped.
                service.addToPlaylist(songId, service.getPlaylists().get(pos).getId());
            }
        }catch(Exception e){}

    }

    public void createPlaylist(final long songId){

        try{
            // The service creates a playlist from a list of ids, so the single song is wrapped in
            // a one-element list.
            final ArrayList<Long>selected=new ArrayList<Long>();
            selected.add(songId);

            android.support.v7.app.b.a builder = new android.support.v7.app.b.a(this);
            final EditText input=new EditText(this);
            LinearLayout.LayoutParams lp=new LinearLayout.LayoutParams((int)LinearLayout.LayoutParams.MATCH_PARENT, (int)LinearLayout.LayoutParams.MATCH_PARENT);
            input.setLayoutParams(lp);
            builder.a(getResources().getString(R.string.create_playlist));
            builder.b(input);
            builder.a(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() { //OK button

                    public void onClick(DialogInterface dialog, int id) {

                        String s=input.getText().toString();

                        // An empty name creates nothing, and the dialog still closes. Names made
                        // only of spaces are not empty and are accepted.
                        if(serviceBound && !s.equals("")){
                            service.createPlaylist(selected, s);

                            refreshList();
                        }

                        dialog.cancel();
                    }
                });
            builder.b(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() { //cancel button

                    public void onClick(DialogInterface dialog, int id) {

                        dialog.cancel();

                    }
                });

            builder.c();
        }catch(Exception e){}

    }

    public void confirmDelete(final long songId){

        try{
            android.support.v7.app.b.a builder = new android.support.v7.app.b.a(this);
            builder.a(getResources().getString(R.string.delete_song));
            builder.a(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() { //OK button

                    public void onClick(DialogInterface dialog, int id) {

                        if(serviceBound){
                            // The song is deleted through the service without further checks, and
                            // refreshList then removes it from the list and header count.
                            service.deleteSong(songId);
                            refreshList();
                        }

                        dialog.cancel();
                    }
                });
            builder.b(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() { //cancel button

                    public void onClick(DialogInterface dialog, int id) {

                        dialog.cancel();

                    }
                });

            builder.c();
        }catch(Exception e){}

    }

    public void showDetails(final long songId){

        try{
            Song song=null;
            boolean found=false;

            // Searches allSongs as loaded by the last refreshList. A song missing there returns
            // without showing anything.
            for(int i=0;i<allSongs.size();++i){
                if(allSongs.get(i).getId()==songId){
                    song=allSongs.get(i);
                    found=true;
                    break;
                }
            }

            if(!found)return;

            LinearLayout detailslayout=(LinearLayout) LayoutInflater.from(Favorites.this).inflate(R.layout.detailslayout, null);

            TextView name= (TextView) detailslayout.findViewById(R.id.name);
            TextView album= (TextView) detailslayout.findViewById(R.id.album);
            TextView artist= (TextView) detailslayout.findViewById(R.id.artist);
            TextView dur= (TextView) detailslayout.findViewById(R.id.dur);
            TextView samplerate= (TextView) detailslayout.findViewById(R.id.samplerate);
            TextView chnls= (TextView) detailslayout.findViewById(R.id.chnls);
            TextView bitrate= (TextView) detailslayout.findViewById(R.id.bitrate);
            TextView file= (TextView) detailslayout.findViewById(R.id.file);
            TextView dir= (TextView) detailslayout.findViewById(R.id.dir);
            TextView size= (TextView) detailslayout.findViewById(R.id.size);

            // Duration is in milliseconds and is shown as minutes and zero-padded seconds. For
            // example, 185000 ms gives 185 s, which is 3 minutes and 5 seconds, shown as "3:05".
            long seconds = song.getDuration()/1000;
            long minutes = seconds/60;
            seconds = seconds%60;
            String durationtxt = "";

            if(seconds<10)durationtxt=Long.toString(minutes) + ":" + "0" + Long.toString(seconds);
            else durationtxt = Long.toString(minutes) + ":" + Long.toString(seconds);

            name.setText(song.getTitle());
            album.setText(song.getAlbum());
            artist.setText(song.getArtist());
            dur.setText(durationtxt);

            File frs = new File(song.getPath());
            long fs = frs.length();
            // Dividing by 104857, about a tenth of a mebibyte, and then by 10 keeps one decimal
            // place. For example, 5242880 bytes gives 50, then 5.0 MB. Truncation means 5.09 MiB
            // also shows 5.0.
            float megabytes= (float) ((int)(fs/104857L))/10;
            String MB = Float.toString(megabytes) + " MB";

            file.setText(frs.getName());
            dir.setText(frs.getParent());
            size.setText(MB);

            // The format of track 0 supplies the sample rate and channel count. The extractor is
            // released in the finally block whether or not reading the format succeeded.
            MediaExtractor mex = new MediaExtractor();

            try{
                mex.setDataSource(song.getPath());
            }catch(Exception e){}

            MediaFormat mf = null;
            try{
                mf = mex.getTrackFormat(0);
            }catch(Exception e){
            }finally{
                try{mex.release();}catch(Exception e){}
            }

            // Zero stays as the shown value when a key is missing, the format could not be read,
            // or the bitrate division fails.
            int samprat=0;
            int chan=0;
            int bitr=0;

            try{samprat = mf.getInteger(MediaFormat.KEY_SAMPLE_RATE);
            }catch(Exception e){}

            try{chan = mf.getInteger(MediaFormat.KEY_CHANNEL_COUNT);
            }catch(Exception e){}

            try{
                // Bits divided by milliseconds gives bits per millisecond, so the 8000 factor
                // yields bits per second divided by 1024. For example, 5242880 bytes over 327680
                // ms gives 125 kbps. A zero duration throws and leaves 0.
                bitr = (int) (fs*8000/(song.getDuration()*(1024)));
            }catch(Exception e){}

            samplerate.setText(Integer.toString(samprat) + " Hz");
            chnls.setText(Integer.toString(chan));
            bitrate.setText(Integer.toString(bitr) + " kbps");

            android.support.v7.app.b.a builder = new android.support.v7.app.b.a(this);
            builder.a(getResources().getString(R.string.details));
            builder.b(detailslayout);

            builder.c();
        }catch(Exception e){}

    }

    public void showSortDialog(){

        try{
            RadioGroup rg=(RadioGroup) LayoutInflater.from(this).inflate(R.layout.sortfav, null);

            android.support.v7.app.b.a builder = new android.support.v7.app.b.a(this);

            builder.a(getResources().getString(R.string.sort_favorites));
            builder.b(rg);

            // The dialog returned here is kept in a final local so the radio listener can close it
            // after a choice.
            final android.support.v7.app.b dialog = builder.c();

            String order="";
            try{order=service.getFavoritesSortOrder();}catch(Exception e){}

            try{
                // Radio children 0 to 4 must follow the order defaultorder, name, date, album,
                // artist in the layout. This pre-check runs before the listener is attached, so it
                // does not trigger setSortOrder.
                if(order.equals("defaultorder")){
                    ((RadioButton)rg.getChildAt(0)).setChecked(true);
                }else if(order.equals("name")){
                    ((RadioButton)rg.getChildAt(1)).setChecked(true);
                }else if(order.equals("date")){
                    ((RadioButton)rg.getChildAt(2)).setChecked(true);
                }else if(order.equals("album")){
                    ((RadioButton)rg.getChildAt(3)).setChecked(true);
                }else if(order.equals("artist")){
                    ((RadioButton)rg.getChildAt(4)).setChecked(true);
                }
            }catch(Exception e){}


            rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener(){

                    @Override
                    public void onCheckedChanged(RadioGroup p1, int p2)
                    {
                        try{
                            // Choosing an option saves it and refreshes immediately, then closes
                            // the dialog. There is no OK button.
                            if(p2==R.id.defaultorder){
                                setSortOrder("defaultorder");
                            }else if(p2==R.id.name){
                                setSortOrder("name");
                            }else if(p2==R.id.date){
                                setSortOrder("date");
                            }else if(p2==R.id.album){
                                setSortOrder("album");
                            }else if(p2==R.id.artist){
                                setSortOrder("artist");
                            }

                            dialog.cancel();
                        }catch(Exception e){}
                    }
                });

        }catch(Exception e){}

    }

    public void searchClicked(View view){

        try{
            intent = new Intent(getApplicationContext(), SearchActivity.class);

            try{
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                // As with the player, an existing SearchActivity is brought forward rather than
                // started again.
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            }catch(Exception e){}

            startActivity(intent);
        }catch(Exception e){}

    }

    public void refreshClicked(View view){

        try{
            if(serviceBound){
                // The service reloads songs, albums and artists. refreshList below then rebuilds
                // from the new song list, and it runs even when unbound, relying on its own
                // catches.
                service.reloadSongs();
                service.reloadAlbums();
                service.reloadArtists();
            }

            refreshList();
        }catch(Exception e){}
    }

    public void showSleepTimer(){

        try{
            if(serviceBound){

                // A non-zero value means a timer is already running. Answering yes clears it and
                // opens the input to set a new one.
                if(service.getSleepTimerMillis()!=0){
                    android.support.v7.app.b.a builder = new android.support.v7.app.b.a(this);
                    builder.a(getResources().getString(R.string.timer_already_set));
                    // The shown minutes are the millisecond value divided by 60000 and truncated.
                    // For example, 150000 ms is shown as 2.
                    builder.b(getResources().getString(R.string.timer_is_running_for) + " " + Long.toString(service.getSleepTimerMillis()/(60*1000)) + " " + getResources().getString(R.string.minutes) + ", " + getResources().getString(R.string.do_you_want_to_cancel_timer));
                    builder.a(getResources().getString(R.string.yes), new DialogInterface.OnClickListener() { //OK button

                            public void onClick(DialogInterface dialog, int id) {

                                // Passing 0 clears the running timer before the input dialog
                                // opens. The showSleepTimer check above treats a value of 0 as no
                                // timer.
                                service.setSleepTimer(0);
                                showSleepTimerInput();

                                dialog.cancel();
                            }
                        });
                    builder.b(getResources().getString(R.string.no), new DialogInterface.OnClickListener() { //cancel button

                            public void onClick(DialogInterface dialog, int id) {

                                dialog.cancel();

                            }
                        });

                    builder.c();

                }else showSleepTimerInput();
            }
        }catch(Exception e){}

    }

    public void showSleepTimerInput(){

        try{
            final EditText input=new EditText(this);
            LinearLayout.LayoutParams lp=new LinearLayout.LayoutParams((int)LinearLayout.LayoutParams.MATCH_PARENT, (int)LinearLayout.LayoutParams.MATCH_PARENT);
            input.setLayoutParams(lp);

            // Limits the keyboard to digits, but the text is still parsed and range-checked when
            // OK is pressed.
            try{input.setInputType(InputType.TYPE_CLASS_NUMBER);}catch(Exception e){}

            android.support.v7.app.b.a builder = new android.support.v7.app.b.a(this);
            builder.a(getResources().getString(R.string.sleep_timer_2));
            builder.b(input);
            builder.a(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() { //OK button

                    public void onClick(DialogInterface dialog, int id) {

                        long minutes=0;

                        try{
                            // Non-numeric or empty text makes parseLong throw, which leaves
                            // minutes at 0. The check below then sets no timer and shows no toast.
                            minutes=Long.parseLong(input.getText().toString());

                            // 0 or a value over 600 shows the range warning. The same bounds below
                            // stop the timer from being set.
                            if(minutes<1 || minutes>600)
                                Toast.makeText(getApplicationContext(), getResources().getString(R.string.enter_between_1_600_minutes), Toast.LENGTH_SHORT).show();

                        }catch(Exception e){}

                        if(minutes>0 && minutes<=600 && serviceBound){
                            // Minutes are converted to milliseconds. For example, 45 minutes gives
                            // 45 * 60 * 1000 = 2700000 ms.
                            service.setSleepTimer(minutes*60*1000);

                            Toast.makeText(getApplicationContext(), getResources().getString(R.string.music_will_stop_after) + " " + Long.toString(minutes) + " " + getResources().getString(R.string.minutes), Toast.LENGTH_SHORT).show();

                        }

                        dialog.cancel();
                    }
                });
            builder.b(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() { //cancel button

                    public void onClick(DialogInterface dialog, int id) {

                        dialog.cancel();

                    }
                });

            builder.c();

        }catch(Exception e){}
    }

    public void multiClicked(View view){

        // Layout click handler that only delegates, so the multi-select screen can also be opened
        // from code without a view.
        openMultiSelect();
    }

    public void openMultiSelect(){

        try{
        int tmp1 = listView.getFirstVisiblePosition();
        // With an empty list, getChildAt(0) is null and this call throws, so the outer catch skips
        // opening the multi-select screen.
        int tmp2 = listView.getChildAt(0).getTop();

        try{
            intent = new Intent(getApplicationContext(), MultiSelect.class);
            try{
                intent.putExtra("tmp1", tmp1);
                intent.putExtra("tmp2", tmp2);
                // tmp1 is the first visible position and tmp2 is the pixel top of the first
                // visible row. The string "favorites" tells MultiSelect which list it was opened
                // from.
                intent.putExtra("intentextra","favorites");
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            }catch(Exception e){}

            startActivity(intent);
        }catch(Exception e){}
        }catch(Exception e){}

    }

}
