/*
 * Shows one artist's or one genre's albums in a grid, with a mini player bar and an options menu.
 * onStart starts and binds MainService, and once connected, onServiceConnected reads the launching
 * intent to choose artist or genre mode, then calls loadAlbums. loadAlbums groups the service's
 * songs into Album objects keyed by album name plus artist, sorts them, filters them by mode and
 * hands the result to an AlbumAdapter. A Timer fires every 100 ms and posts to a main-thread
 * Handler, which syncs the play/pause icon, song text and album art with the service. The playback
 * buttons, sleep timer and refresh task check serviceBound before using the service.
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
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaMetadataRetriever;
import android.media.audiofx.AudioEffect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Parcelable;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.app.AppCompatDelegate;
import android.text.InputType;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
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

public class ActivityAlbums extends AppCompatActivity {

    /**
     * Background drawables indexed by the "theme" preference: index 0 or 1 picks one of these, -1
     * means a custom image file, and any other value falls back to index 0.
     */
    int[] themeBackgrounds = {R.drawable.z_theme_bk1, R.drawable.z_theme_bk2};

    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            try {
                MainService.LocalBinder binder = (MainService.LocalBinder) iBinder;
                // If the binder is not a MainService.LocalBinder, the cast fails, the exception is
                // swallowed and service keeps its previous value.
                service = binder.getService();
            }
            catch (Exception e) { }
            try {
                // The "intentextra" value picks the mode: "artist" reads the artist name and shows
                // the all-songs link, and any other value reads "genreid", which defaults to -1.
                // If the extra is absent, equals throws, the catch skips both branches, and the
                // defaults stand: an empty artist and genreId -1. loadAlbums then runs in artist
                // mode and matches only albums whose artist is an empty string.
                intentSource = getIntent().getStringExtra("intentextra");
                if (intentSource.equals("artist")) {
                    artistFilter = getIntent().getStringExtra("artist");
                    allSongsView.setVisibility(View.VISIBLE);
                }
                else {
                    genreId = getIntent().getLongExtra("genreid",-1);
                    allSongsView.setVisibility(View.GONE);
                }
            }
            catch (Exception e) { }
            // The album list is built here rather than in onCreate because it needs
            // service.getSongs(). serviceBound becomes true only after loading.
            loadAlbums();
            serviceBound = true;
        }
        @Override
        public void onServiceDisconnected(ComponentName componentName) { serviceBound = false; }
    };

    /**
     * Rebuilds the grid from the service's song list. It runs after each connection and on
     * refresh, so it saves the grid's scroll state before swapping the adapter and restores it at
     * the end.
     */
    public void loadAlbums() {
        try {
            gridState = grid.onSaveInstanceState();
        }
        catch (Exception e) { }
        try { // comparator
            // Songs are sorted by uppercased title first, so each album receives its songs in
            // title order. For example, "b" and "A" end up as "A", "b".
            songs = service.getSongs();
            Collections.sort(songs, new Comparator() {
                @Override
                public int compare(Object o1, Object o2) {
                    return compareSongs((Song) o1, (Song) o2);
                }
                private int compareSongs(Song o1, Song o2) {
                    return o1.getTitle().toUpperCase().compareTo(o2.getTitle().toUpperCase());
                }
            });
        }
        catch (Exception e) { }
        try {
            albums = new ArrayList<>();
            // Each song joins the first album with an equal album name and an equal artist string;
            // otherwise it starts a new Album. For example, two "Live" songs by X and one "Live"
            // song by Y give two Album entries, both named "Live". The cost grows with songs times
            // albums.
            for (int a=0;a<songs.size();a++) {
                boolean albumFound = false;
                for (int x=0;x<albums.size();x++) {
                   if (songs.get(a).getAlbum().equals(albums.get(x).getName())) { //album in the list
                       if (songs.get(a).getArtist().equals(albums.get(x).getArtist())) { //album has same artist
                          albumFound = true;
                          albums.get(x).addSong(songs.get(a));
                          break;
                       }
                   }
                }
                if (!albumFound) { //album doesn't exist in the list
                    // The new album takes its id from its first song in title order. Later songs
                    // of the group do not change it.
                    Album newAlbum = new Album(songs.get(a).getAlbumId(),songs.get(a).getAlbum(),songs.get(a).getArtist());
                    albums.add(newAlbum);
                    albums.get(albums.size()-1).addSong(songs.get(a));
                }
            }
            // Albums are ordered by uppercased name only. Collections.sort is stable, so
            // same-named albums keep their first-seen order.
            Collections.sort(albums, new Comparator() { //sort albums
                @Override
                public int compare(Object o1, Object o2) {
                    return compareAlbums((Album) o1, (Album) o2);
                }
                private int compareAlbums(Album o1, Album o2) {
                    return o1.getName().toUpperCase().compareTo(o2.getName().toUpperCase());
                }
            });
        }
        catch (Exception e) { }
        // A genreId of -1 means artist mode, and any other value means genre mode.
        if (genreId != -1) { //if albums need to be added to a genre
            // The genre is found by id. If none matches, selectedGenre stays as it was, and when
            // it is null, genreHasSong returns false for every song, so the list is empty.
            genres = service.getGenres();
            for (int g=0;g<genres.size();g++) {
                if (genreId == genres.get(g).getId()) {
                    selectedGenre = genres.get(g);
                    break;
                }
            }
            genreAlbums = new ArrayList<>();
            // An album is listed when at least one of its songs belongs to the genre.
            for (int a=0;a<albums.size();a++) { //all albums
                // After an album is added, the loop moves on to the next album, so the list
                // holds no repeats.
                for (int aa=0;aa<albums.get(a).getSongCount();aa++) { //all album songs
                    if (genreHasSong(albums.get(a).getSong(aa).getId())) { //genre has song that the album contains
                        // Each Album entry is added once, so same-named albums by different
                        // artists are both listed.
                        genreAlbums.add(albums.get(a)); //add the album to genre album list
                        break;
                    }
                }
            }
        }
        else {
            try { //make a list of the artist albums
                // Artist mode keeps only albums whose artist string equals artistFilter exactly,
                // with case counting.
                artistAlbums = new ArrayList<>();
                for (int a=0;a<albums.size();a++) {
                    if (albums.get(a).getArtist().equals(artistFilter)) {
                        artistAlbums.add(albums.get(a));
                    }
                }
            }
            catch (Exception e) { }
        }
        try {
            if (genreId == -1) {
                // The adapter gets whichever filtered list matches the mode. If the list was never
                // built, the constructor or setAdapter may throw, and the grid keeps its old
                // adapter.
                adapter = new AlbumAdapter(ActivityAlbums.this, artistAlbums);
            }
            else {
                adapter = new AlbumAdapter(ActivityAlbums.this, genreAlbums);
            }
            grid.setAdapter(adapter);
        }
        catch (Exception e) { }
        try {
            // Builds a count plus a singular or plural word. For example, 1 gives "1 " followed by
            // the album string, while 0 or 3 use the albums string.
            String headText;
            if (genreId == -1) {
                headText = Integer.toString(artistAlbums.size());
                if (artistAlbums.size() == 1) {
                    headText += " " + getResources().getString(R.string.album);
                }
                else {
                    headText += " " + getResources().getString(R.string.albums);
                }
                // In artist mode the header shows the artist name itself.
                headerText.setText(artistFilter);
            }
            else {
                headText = Integer.toString(genreAlbums.size());
                if (genreAlbums.size() == 1) {
                    headText += " " + getResources().getString(R.string.album);
                }
                else {
                    headText += " " + getResources().getString(R.string.albums);
                }
                // In genre mode the header shows the genre's name. A null selectedGenre throws
                // here, and the catch leaves the header unchanged.
                headerText.setText(selectedGenre.getName());
            }
        }
        catch (Exception e) { }
        try {
            // Puts back the scroll position saved at the start, so a refresh keeps the user's
            // place in the grid.
            grid.onRestoreInstanceState(gridState);
        }
        catch (Exception e) { }
    }

    /**
     * Scans selectedGenre's song id list for the given id. The comparison unboxes each Long, so it
     * compares values, not references. It returns false when no genre is selected, because the
     * NullPointerException is caught.
     */
    public boolean genreHasSong(long songId) {
        boolean result = false;
        try {
            ArrayList<Long> songIdList = selectedGenre.getSongIds();
            for (int g=0;g<songIdList.size();g++) {
                if (songId == songIdList.get(g)) {
                    result = true;
                    break;
                }
            }
        }
        catch (Exception e) { }
        return result;
    }

    /**
     * Matches by album name alone, so any same-named album in genreAlbums counts, whatever its
     * artist.
     */
    public boolean genreHasAlbum(String albumName) {
        boolean result = false;
        try {
            for (int a=0;a<genreAlbums.size();a++) {
                if (genreAlbums.get(a).getName().equals(albumName)) {
                    result = true;
                    break;
                }
            }
        }
        catch (Exception e) { }
        return result;
    }

    /**
     * Reads the album id from the tapped view's tag and opens ActivityAlbumSongs for it. If the
     * tag is not a SongViewHolder, the cast throws and the click is ignored.
     */
    public void albumclicked(View v) {
        try {
            SongViewHolder songHolder = (SongViewHolder) v.getTag();
            long selectedAlbum = songHolder.albumId;
            activityIntent = new Intent(getApplicationContext(),ActivityAlbumSongs.class);
            try {
                activityIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            }
            catch (Exception e) { }
            activityIntent.putExtra("albumid", selectedAlbum);
            startActivity(activityIntent);
        }
        catch (Exception e) { }
    }

    /**
     * Opens the artist's full song list only when an artist filter is set. In genre mode
     * artistFilter stays empty, so nothing happens.
     */
    public void allSongsClicked(View v) {
        try {
            if (!artistFilter.equals("")) {
                activityIntent = new Intent(getApplicationContext(),ActivityArtistSongs.class);
                try {
                    activityIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                }
                catch (Exception e) { }
                activityIntent.putExtra("artist", artistFilter);
                startActivity(activityIntent);
            }
        }
        catch (Exception e) { }
    }

    /**
     * When a timer is running, asks before replacing it; otherwise goes straight to the minutes
     * dialog. Nothing happens while the service is unbound.
     */
    public void confirmSleepTimer() {
        try {
            if (serviceBound) {
                if (service.getSleepTimerRemaining() != 0) {
                    AlertDialog.Builder confirmDialog = new AlertDialog.Builder(ActivityAlbums.this);
                    confirmDialog.setTitle(getResources().getString(R.string.timer_already_set));
                    // The remaining time is in milliseconds, and dividing by 60000 truncates it to
                    // whole minutes. For example, 150000 ms shows as 2.
                    confirmDialog.setMessage(
                                getResources().getString(R.string.timer_is_running_for) + " " +
                                        Long.toString(service.getSleepTimerRemaining()/(60 * 1000)) + " " +
                                        getResources().getString(R.string.minutes) + ", " +
                                        getResources().getString(R.string.do_you_want_to_cancel_timer));
                    confirmDialog.setPositiveButton(getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // "Yes" clears the running timer, then opens the entry dialog for a
                            // new value.
                            service.setSleepTimer(0);
                            showSleepTimerDialog();
                            dialog.cancel();
                        }
                    });
                    confirmDialog.setNegativeButton(getResources().getString(R.string.no), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    });
                    confirmDialog.show();
                }
                else {
                    showSleepTimerDialog();
                }
            }
        }
        catch (Exception e) { }
    }

    public void backClicked(View v) {
        finish();
    }

    public void bottomClicked(View v) {
        try {
            activityIntent = new Intent(getApplicationContext(),ActivityPlayer.class);
            try {
                activityIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT|Intent.FLAG_ACTIVITY_NO_ANIMATION);
            }
            catch (Exception e) { }
            startActivity(activityIntent);
        }
        catch (Exception e) { }
    }

    /**
     * Asks for the sleep time in minutes through a number-only text field. The service is given
     * the value in milliseconds.
     */
    public void showSleepTimerDialog() {
        try {
            final EditText minutesInput = new EditText(ActivityAlbums.this);
            minutesInput.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
            try {
                minutesInput.setInputType(InputType.TYPE_CLASS_NUMBER);
            }
            catch (Exception e) { }
            AlertDialog.Builder builder = new AlertDialog.Builder(ActivityAlbums.this);
            builder.setTitle(getResources().getString(R.string.sleep_timer_minutes));
            builder.setView(minutesInput);
            builder.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    long result = 0;
                    try {
                        // Non-numeric or empty input makes parseLong throw, so result stays 0 and
                        // nothing is set. No toast appears in that case.
                        result = Long.parseLong(minutesInput.getText().toString());
                        if (result < 1 || result > 600) {
                            Toast.makeText(getApplicationContext(),getResources().getString(R.string.enter_between_1_600_minutes), Toast.LENGTH_SHORT).show();
                        }
                    }
                    catch (Exception e) { }
                    // Only values from 1 to 600 are applied. For example, 45 becomes 45 × 60000 =
                    // 2,700,000 ms. A value such as 700 shows the range toast and sets nothing.
                    if (result > 0 && result <= 600) {
                        if (serviceBound) {
                            // result is a long, so the product is computed in long arithmetic. The
                            // maximum, 600 minutes, gives 36,000,000 ms.
                            service.setSleepTimer((1000 * 60) * result);
                            Toast.makeText(getApplicationContext(),getResources().getString(R.string.music_will_stop_after) + " " + Long.toString(result) + " " + getResources().getString(R.string.minutes), Toast.LENGTH_SHORT).show();
                        }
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
        catch (Exception e) { }
    }

    /**
     * Applies the saved theme: it picks the background, sets the night mode and recreates the
     * activity when the index changed. It runs from onResume.
     */
    public void applyTheme() {
        try {
            themeIndex = themePrefs.getInt("theme",0);
            if (themeIndex >= 0 && themeIndex < themeBackgrounds.length) {
                backImage.setImageResource(themeBackgrounds[themeIndex]);
            }
            else if (themeIndex == -1) {
                // The custom background is read from a fixed file under external storage. If the
                // file is missing, the background is left as the layout set it.
                File customWallFile = new File(Environment.getExternalStorageDirectory().toString() + "/.poweraudio_plus/customwall.png");
                if (customWallFile.exists()) {
                    Bitmap cusWall = BitmapFactory.decodeFile(customWallFile.getAbsolutePath());
                    BitmapDrawable bitmapDrawable = new BitmapDrawable(cusWall);
                    backImage.setImageDrawable(bitmapDrawable);
                }
            }
            else { //invalid theme number
                backImage.setImageResource(themeBackgrounds[0]);
            }

            // Only index 1 selects light mode. Index 0, index -1 and any invalid index all select
            // night mode.
            if (themeIndex == 1) { //night mode off
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
            }
            else { //night mode on
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
            }

            // onCreate sets appliedTheme from the same preference, so the first resume does not
            // recreate. After a recreate the two match again, so recreation happens once per theme
            // change.
            if (appliedTheme != themeIndex) {
                appliedTheme = themeIndex;
                recreate();
            }
        }
        catch (Exception e) { }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_albums);
        try {
            // This string is the initial song URI, and the refresh task compares against it
            // exactly. While it is still this string, album art is looked up by the service's
            // current album id.
            songUri = Uri.parse("one://one");
        }
        catch (Exception e) { }
        rootLayout = (LinearLayout) findViewById(R.id.root);
        backImage = (ImageView) findViewById(R.id.back_img);
        headerLayout = (LinearLayout) findViewById(R.id.header);
        bottomLayout = (LinearLayout) findViewById(R.id.bottom);
        grid = (GridView) findViewById(R.id.grid);
        try {
            // Records the theme in use at creation, so applyTheme can tell when the preference has
            // changed since then.
            themePrefs = getApplicationContext().getSharedPreferences("themesettings", 0);
            themeIndex = themePrefs.getInt("theme",0);
            appliedTheme = themeIndex;

            settingsPrefs = getApplicationContext().getSharedPreferences("mysettings", 0);
            settingsEditor = settingsPrefs.edit();
            keepScreenOn = settingsPrefs.getBoolean("keepscreenon",false);
        }
        catch (Exception e) { }
        prevButton = (ImageView) findViewById(R.id.prev);
        playPauseButton = (ImageView) findViewById(R.id.playpause);
        nextButton = (ImageView) findViewById(R.id.next);
        prevButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    if (serviceBound) {
                        service.playPrevious();
                    }
                }
                catch (Exception e) { }
            }
        });
        // Flips the local playing flag and the icon before calling the service. If the service
        // state differs, the refresh task sets both back within about 100 ms.
        playPauseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    if (serviceBound) {
                        if (playing) {
                            playing = false;
                            playPauseButton.setImageResource(R.drawable.play_selector);
                            service.pause();
                        }
                        else {
                            playing = true;
                            playPauseButton.setImageResource(R.drawable.pause_selector);
                            service.play();
                        }
                    }
                }
                catch (Exception e) { }
            }
        });
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    if (serviceBound) {
                        service.playNext();
                    }
                }
                catch (Exception e) { }
            }
        });
        dotsButton = (ImageView) findViewById(R.id.dots);
        dotsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Every menu item starts another screen or dialog, and each handled branch
                    // returns false.
                    PopupMenu popup = new PopupMenu(ActivityAlbums.this, v); //creating popup menu
                    getMenuInflater().inflate(R.menu.menu_main_3, popup.getMenu()); //inflating menu
                    popup.show(); //showing popup menu
                    popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem item) {
                            boolean result = false;
                            try {
                                if (item.getItemId() == R.id.sleeptimer) { //sleep timer item clicked
                                    confirmSleepTimer();
                                    result = false;
                                }
                                else if (item.getItemId() == R.id.equalizer) { //equalizer item clicked
                                    // Audio engine 2 opens the system equalizer panel, and any
                                    // other value opens the in-app ActivityEqualizer.
                                    if (service.getAudioEngine() == 2) { //system equalizer
                                        activityIntent = new Intent(AudioEffect.ACTION_DISPLAY_AUDIO_EFFECT_CONTROL_PANEL);
                                        try {
                                            activityIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                                        }
                                        catch (Exception e) { }
                                        // Checks that some app can handle the system equalizer
                                        // intent before starting it. Otherwise startActivity would
                                        // throw ActivityNotFoundException.
                                        if (activityIntent.resolveActivity(getPackageManager()) == null) { //equalizer not found
                                            Toast.makeText(getApplicationContext(),getResources().getString(R.string.system_equalizer_not_found),Toast.LENGTH_SHORT).show();
                                            return false;
                                        }
                                        else {
                                            startActivity(activityIntent);
                                            result = false;
                                        }
                                    }
                                    else { //internal equalizer
                                        activityIntent = new Intent(getApplicationContext(),ActivityEqualizer.class);
                                        try {
                                            activityIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                                        }
                                        catch (Exception e) { }
                                        startActivity(activityIntent);
                                        result = false;
                                    }
                                }
                                else if (item.getItemId() == R.id.settings) { //settings item clicked
                                    activityIntent = new Intent(getApplicationContext(),ActivitySettings.class);
                                    try {
                                        activityIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                                    }
                                    catch (Exception e) { }
                                    startActivity(activityIntent);
                                    result = false;
                                }
                                else if (item.getItemId() == R.id.search) { //search item clicked
                                    activityIntent = new Intent(getApplicationContext(),ActivitySearch.class);
                                    try {
                                        activityIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                                    }
                                    catch (Exception e) { }
                                    startActivity(activityIntent);
                                    result = false;
                                }
                            }
                            catch (Exception e) { }
                            return result;
                        }
                    });
                }
                catch (Exception e) { }
            }
        });
        headerText = (TextView) findViewById(R.id.headertxt);
        albumArt = (ImageView) findViewById(R.id.albumart);
        songName = (TextView) findViewById(R.id.songname);
        artistName = (TextView) findViewById(R.id.artistname);
        allSongsView = (TextView) findViewById(R.id.all_songs);
        try {
            // Text views must be selected to run a marquee, if their layout sets one, so long
            // song, artist and header names can scroll.
            songName.setSelected(true);
            artistName.setSelected(true);
            headerText.setSelected(true);
        }
        catch (Exception e) { }

        // The Timer runs on its own thread, so each tick posts to a Handler created here on the
        // main thread. The view updates then happen on the UI thread.
        timer = new Timer();
        handler = new Handler();
        refreshTask = new TimerTask() {
            @Override
            public void run() {
                handler.post(new Runnable() {
                    public void run() {
                        if (serviceBound) {
                            try { //play/pause button
                                // Updates the icon only when the service's state differs from the
                                // local flag, which keeps this tick cheap when nothing changed.
                                if (playing != service.isPlaying()) {
                                    playing = service.isPlaying();
                                    if (playing) {
                                        playPauseButton.setImageResource(R.drawable.pause_selector);
                                    }
                                    else {
                                        playPauseButton.setImageResource(R.drawable.play_selector);
                                    }
                                }
                            }
                            catch (Exception e) { }
                            try {
                                // Album art is reloaded only when the song id or the URI string
                                // changes, rather than being decoded every 100 ms.
                                if (currentSongId != service.getCurrentSongId() || !songUri.toString().equals(service.getCurrentSongUri().toString())) {
                                    albumArtPending = false;
                                    currentSongId = service.getCurrentSongId();
                                    songUri = service.getCurrentSongUri();
                                    isShuffle = service.isShuffleOn();

                                    songName.setText(service.getCurrentSongName());
                                    artistName.setText(service.getCurrentArtistName());
                                    // Chooses the art source: a content URI uses the media store
                                    // album art, a file URI uses the picture embedded in the file,
                                    // and the initial string uses the service's album id.
                                    if (!songUri.toString().equals("one://one")) { //read album art of selected song
                                        if (songUri.getScheme().equals("content")) { //album art from the media store
                                            Uri albumArtUri = Uri.parse("content://media/external/audio/albumart"); // album art uri
                                            ContentResolver res = getContentResolver();
                                            BitmapFactory.Options options = new BitmapFactory.Options();
                                            // A sample size of 2 halves each dimension, so the
                                            // bitmap holds about a quarter of the pixels.
                                            options.inSampleSize = 2;

                                            InputStream in;
                                            // For URI-based songs the album id comes from
                                            // getCurrentUriAlbumId, while the branch for the
                                            // initial string uses getCurrentAlbumId.
                                            Uri uri = ContentUris.withAppendedId(albumArtUri, service.getCurrentUriAlbumId());
                                            try {
                                                in = res.openInputStream(uri);
                                                albumBitmap = BitmapFactory.decodeStream(in, null, options);
                                                in.close();
                                            }
                                            catch (Exception e) {
                                                albumBitmap = null;
                                            }
                                            if (albumBitmap != null) {
                                                albumArt.setImageBitmap(albumBitmap);
                                            }
                                            else {
                                                albumArt.setImageDrawable(getResources().getDrawable(R.drawable.albumart_1));
                                            }
                                        }
                                        else if (songUri.getScheme().equals("file")) { //embedded album art
                                            BitmapFactory.Options options = new BitmapFactory.Options();
                                            options.inSampleSize = 2;
                                            MediaMetadataRetriever mmr = new MediaMetadataRetriever();
                                            try {
                                                // If the file cannot be opened, the failure is
                                                // swallowed, and the finally block below still
                                                // releases the retriever.
                                                mmr.setDataSource(songUri.getPath());
                                            }
                                            catch (Exception e) { }
                                            byte[] rawArt;
                                            try {
                                                rawArt = mmr.getEmbeddedPicture();
                                            }
                                            finally {
                                                try {
                                                    mmr.release();
                                                }
                                                catch (Exception e) { }
                                            }
                                            try {
                                                // getEmbeddedPicture returns null when the file has
                                                // no picture. rawArt.length then throws, the catch
                                                // sets albumBitmap to null, and the default art is
                                                // shown.
                                                albumBitmap = BitmapFactory.decodeByteArray(rawArt, 0, rawArt.length, options);
                                            }
                                            catch (Exception e) {
                                                albumBitmap = null;
                                            }
                                            if (albumBitmap != null) {
                                                albumArt.setImageBitmap(albumBitmap);
                                            }
                                            else {
                                                albumArt.setImageDrawable(getResources().getDrawable(R.drawable.albumart_1));
                                            }
                                        }
                                        else { //no album art
                                            albumArt.setImageDrawable(getResources().getDrawable(R.drawable.albumart_1));
                                        }
                                    }
                                    else {
                                        // Until the service reports a real URI, art comes from the
                                        // media store using the service's current album id.
                                        Uri albumArtUri = Uri.parse("content://media/external/audio/albumart"); // album art uri
                                        ContentResolver res = getContentResolver();
                                        BitmapFactory.Options options = new BitmapFactory.Options();
                                        options.inSampleSize = 2;

                                        InputStream in;
                                        Uri uri = ContentUris.withAppendedId(albumArtUri, service.getCurrentAlbumId());
                                        try {
                                            in = res.openInputStream(uri);
                                            albumBitmap = BitmapFactory.decodeStream(in, null, options);
                                            in.close();
                                        }
                                        catch (Exception e) {
                                            albumBitmap = null;
                                        }
                                        if (albumBitmap != null) {
                                            albumArt.setImageBitmap(albumBitmap);
                                        }
                                        else {
                                            albumArt.setImageDrawable(getResources().getDrawable(R.drawable.albumart_1));
                                        }
                                    }
                                }
                            }
                            catch (Exception e) { }
                        }
                    }
                });
            }
        };
        // The first tick runs after 10 ms, and later ticks follow every 100 ms for the life of the
        // activity.
        timer.schedule(refreshTask,10,100);
    }

    @Override
    public void onDestroy() {
        try {
            // Stops the Timer thread, so no new refresh tasks are posted after the activity is
            // destroyed.
            timer.cancel();
        }
        catch (Exception e) { }
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        try {
            // Turns off the transition animation when leaving, which matches the NO_ANIMATION
            // flags on the intents this screen starts.
            overridePendingTransition(0,0);
        }
        catch (Exception e) { }
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void onResume() {
        // The theme is applied before super.onResume, and applyTheme may call recreate from here.
        applyTheme();
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onStart() {
        super.onStart();
        try {
            // Starting the service, as well as binding it, keeps it running after this activity
            // unbinds. On API 26 and up, startForegroundService is used, which obliges MainService
            // to call startForeground promptly.
            serviceIntent = new Intent(this, MainService.class);
            if (Build.VERSION.SDK_INT >= 26) {
                startForegroundService(serviceIntent);
            }
            else {
                startService(serviceIntent);
            }
            // serviceBound becomes true only in onServiceConnected, so each onStart after an
            // onStop binds again and reloads the albums.
            if (!serviceBound) {
                bindService(serviceIntent, serviceConnection, BIND_AUTO_CREATE);
            }
        }
        catch (Exception e) { }
    }

    @Override
    public void onStop() {
        try {
            if (serviceBound) {
                // After unbinding, the refresh task keeps firing but does nothing until the next
                // connection, because it checks serviceBound first.
                unbindService(serviceConnection);
                serviceBound = false;
            }
        }
        catch (Exception e) { }
        super.onStop();
    }

    public void queueClicked(View v) {
        try {
            activityIntent = new Intent(getApplicationContext(),ActivityPlayingQueue.class);
            try {
                activityIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT|Intent.FLAG_ACTIVITY_NO_ANIMATION);
            }
            catch (Exception e) { }
            startActivity(activityIntent);
        }
        catch (Exception e) { }
    }

    /**
     * Has the service rescan its library, then rebuilds the grid. loadAlbums runs even when
     * unbound, using the last service reference.
     */
    public void refreshClicked(View v) {
        try {
            if (serviceBound) {
                service.reloadLibrary();
            }
            loadAlbums();
        }
        catch (Exception e) { }
    }

    public void searchClicked(View v) {
        try {
            activityIntent = new Intent(getApplicationContext(),ActivitySearch.class);
            try {
                activityIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT|Intent.FLAG_ACTIVITY_NO_ANIMATION);
            }
            catch (Exception e) { }
            startActivity(activityIntent);
        }
        catch (Exception e) { }
    }

    LinearLayout rootLayout;
    ImageView backImage;
    LinearLayout headerLayout;
    LinearLayout bottomLayout;
    SharedPreferences themePrefs;
    /**
     * themeIndex is the value last read from preferences, while appliedTheme is the one this
     * instance was created with. A difference between them triggers recreate.
     */
    int themeIndex = 0;
    int appliedTheme = 0;
    SharedPreferences settingsPrefs;
    SharedPreferences.Editor settingsEditor;
    ImageView prevButton;
    ImageView playPauseButton;
    ImageView nextButton;
    ImageView albumArt;
    TextView songName;
    TextView artistName;
    ImageView dotsButton;
    TextView allSongsView;
    MainService service;
    Intent serviceIntent;
    Intent activityIntent;
    boolean serviceBound = false;
    /**
     * Local copy of the service's playing state. The play/pause button and the refresh task
     * compare and set it.
     */
    boolean playing = false;
    boolean isShuffle = false;
    /**
     * Starts at -1, so the first refresh tick reloads the song text and art unless the service
     * also reports -1 with the initial URI.
     */
    long currentSongId = -1;
    Bitmap albumBitmap;
    Uri songUri;
    ArrayList<Genre> genres;
    ArrayList<Album> genreAlbums;
    Genre selectedGenre;
    Timer timer;
    Handler handler;
    TimerTask refreshTask;
    ArrayList<Song> songs;
    ArrayList<Album> albums;
    ArrayList<Album> artistAlbums;
    GridView grid;
    AlbumAdapter adapter;
    TextView headerText;
    String artistFilter = "";
    /**
     * -1 means artist mode, and any other id selects the genre whose albums are listed.
     */
    long genreId = -1;
    /**
     * Grid scroll state saved at the start of loadAlbums and restored at its end.
     */
    Parcelable gridState = null;
    boolean albumArtPending = false;
    int counter = 0;
    boolean keepScreenOn = false;
    String intentSource = "";
}
