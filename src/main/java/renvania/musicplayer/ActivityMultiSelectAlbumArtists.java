/*
 * Shows every album artist as a selectable list or grid and passes the tracks of the chosen
 * artists to the bound main service, which can play, queue, add to a playlist, share or delete
 * them. onResume binds the preferences service first. That connection starts and binds the main
 * service, and the main service's callback registers this activity as a listener, sets bar
 * visibility, builds the grouped and sorted list, and applies the scroll position and preselected
 * name carried by the intent. Selection lives in two lists kept in step: selectedItems holds the
 * chosen groups and selectedIds holds the song ids of their tracks, which every action reads. A
 * timer polls the service to refresh the mini player, and most actions end in
 * returnToAlbumArtists, which hands the scroll position back and finishes.
 */
package renvania.musicplayer;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.ContentUris;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.model.Genre;
import app.model.Playlist2;
import app.model.PlaylistListener;
import app.model.Song;
import app.model.SongViewHolder;
import power.amp.musicplayer.pi.audioplayer.R;
import app.ui.AlbumArtistAdapter2;
import app.ui.BaseActivity;
import app.ui.MediaUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Implements PlaylistListener so the main service can call back into this screen once addListener
 * has run in the connection callback. The callbacks do not all match their names: loop changes
 * redraw the bars, repeat changes rebuild the list, and shuffle changes close the screen.
 */
public class ActivityMultiSelectAlbumArtists extends BaseActivity implements PlaylistListener
{
    /**
     * Created in onCreate on the main thread, so the timer's background ticks can post their view
     * updates back to that thread.
     */
    Handler handler;
    /**
     * Runs updateTask on its own thread from onCreate onward and is cancelled in onDestroy.
     */
    Timer timer;
    TimerTask updateTask;
    LayoutInflater inflater;
    /**
     * Replaced on every refreshList and set on both listView and gridView, so both views always
     * show the same data. The timer calls notifyDataSetChanged on it whenever the current track id
     * changes.
     */
    AlbumArtistAdapter2 adapter;
    /**
     * Holds a single page, which is listView or gridView depending on the service's list type when
     * the pager adapter was created.
     */
    ViewPager viewPager;
    /**
     * Stays null until mainServiceConnection connects. Most methods call it inside try blocks, so
     * user actions taken before binding end silently in the catch.
     */
    MainService mainService;
    LinearLayout bottomLayout;
    LinearLayout headerLayout;
    LinearLayout rootLayout;
    /**
     * Inflated without a parent in onCreate and added to the pager by ViewPagerAdapter. List type
     * 4 uses gridView instead, and the same check picks between the two views in
     * restoreFromIntent, albumArtistClicked and returnToAlbumArtists.
     */
    ListView listView;
    GridView gridView;
    TextView headerText;
    TextView selectCountText;
    TextView songNameText;
    TextView artistNameText;
    ImageView albumArtImage;
    ImageView playPauseImage;
    ViewPagerAdapter pagerAdapter;
    /**
     * Filled at the start of refreshList and restored after the new adapter is set, so a rebuild
     * keeps the current scroll position.
     */
    Parcelable savedListState;
    Parcelable savedGridState;
    AlertDialog playlistDialog;
    AlertDialog menuDialog;
    /**
     * Holds one Genre per distinct album-artist name, in display order. Positions in this list are
     * the adapter positions and also the range used by selectInterval.
     */
    ArrayList items;
    /**
     * A copy of the service's tracks sorted by upper-cased title. Grouping walks it in that order,
     * so each group receives its tracks in title order.
     */
    ArrayList sortedTracks;
    /**
     * The selected groups, always matched by name rather than by object identity, so they still
     * match after refreshList creates new Genre objects.
     */
    ArrayList selectedItems;
    /**
     * Song ids of every track of every selected artist, taken from mainService.songsToIds.
     * selectItem and deselectItem add and remove ids together with the group, and every play,
     * queue, playlist, share and delete action reads this list.
     */
    ArrayList selectedIds;
    /**
     * A snapshot of the ids sent in the last delete request, kept until onActivityResult reports
     * the outcome.
     */
    ArrayList pendingDeleteIds;
    SharedPreferences prefs;
    PreferencesService preferencesService;
    Intent preferencesServiceIntent;
    Intent mainServiceIntent;
    /**
     * Checked in onResume to decide whether to bind again, and in onDestroy to decide whether to
     * unregister the listener.
     */
    boolean mainServiceBound = false;
    boolean preferencesBound = false;
    boolean isActive = false;
    /**
     * The playback state last drawn on the play/pause image. The timer redraws the image only when
     * this differs from the service, and playPauseButtonClicked uses it to choose between pause
     * and resume.
     */
    boolean isPlaying = false;
    /**
     * The track id last shown in the mini player. The first tick fills in the title, artist and
     * art unless the service reports exactly -2.
     */
    long lastSongId = -2;
    /**
     * Each preference below is paired with a previous copy. applyPreferences compares the pairs
     * and recreates the activity when any pair differs.
     */
    String language;
    String previousLanguage;
    int appFont;
    int previousAppFont;
    int appTextSize;
    int previousAppTextSize;
    int theme = 0;
    int previousTheme = 0;
    /**
     * The index into backgroundDrawables returned by MediaUtils.applyAutoTheme in onCreate and
     * read by applyWindowTheme.
     */
    int backgroundIndex = 0;
    int themeColorLight = 0;
    int previousThemeColorLight = 0;
    int themeColorDark = 0;
    int previousThemeColorDark = 0;
    float dayStartTime;
    float previousDayStartTime;
    float dayEndTime;
    float previousDayEndTime;
    boolean amoled;
    boolean previousAmoled;
    /**
     * Window backgrounds chosen by backgroundIndex. An index outside 0 to 2 makes applyWindowTheme
     * throw inside its try, and the window background then stays unchanged.
     */
    int[] backgroundDrawables =
            {
                    R.drawable.z_bk_1,
                    R.drawable.z_bk_2,
                    R.drawable.z_bk_3
            };
    ServiceConnection mainServiceConnection = new ServiceConnection()
    {
        // The steps run in a fixed order: bar visibility, then refreshList, then
        // restoreFromIntent, because restoreFromIntent selects and counts against the items and
        // adapter that refreshList has just built.
        @Override
        public void onServiceConnected(ComponentName className, IBinder binder)
        {
            // If the cast or the registration throws, the three calls below still run; each
            // catches its own failure while mainService is unset.
            try
            {
                MainService.LocalBinder xb = (MainService.LocalBinder) binder;
                mainService = xb.getService();
                mainServiceBound = true;
                mainService.addListener(ActivityMultiSelectAlbumArtists.this);
            }
            catch(Exception e){}
            updateBarVisibility();
            refreshList();
            restoreFromIntent();
        }
        @Override
        public void onServiceDisconnected(ComponentName arg0) {mainServiceBound = false;}
    };
    ServiceConnection preferencesServiceConnection = new ServiceConnection()
    {
        // The main service is started and bound from inside this callback, after
        // preferencesService is set, because refreshList reads
        // preferencesService.getAlbumArtistsDisplaySettings() when it builds the adapter.
        @Override
        public void onServiceConnected(ComponentName className, IBinder binder)
        {
            try
            {
                PreferencesService.LocalBinder iBinder = (PreferencesService.LocalBinder) binder;
                preferencesService = iBinder.getService();
                preferencesBound = true;
            }
            catch(Exception e){}
            try
            {
                mainServiceIntent = new Intent(getApplicationContext(), MainService.class);
                startForegroundService(mainServiceIntent);
                bindService(mainServiceIntent, mainServiceConnection, Context.BIND_AUTO_CREATE);
            }
            catch(Exception e){}
        }
        @Override
        public void onServiceDisconnected(ComponentName arg0) {preferencesBound = false;}
    };
    /**
     * Only the bar visibility is updated; the list is left as it is.
     */
    @Override
    public void onLoopChanged(boolean isLoopEnabled)
    {
        updateBarVisibility();
    }
    /**
     * Rebuilds the whole list, including the sort and the adapter, while keeping the scroll state.
     */
    @Override
    public void onRepeatChanged(boolean isRepeatEnabled)
    {
        refreshList();
    }
    /**
     * Closes the screen directly instead of going through returnToAlbumArtists, so no scroll
     * position is passed back.
     */
    @Override
    public void onShuffleChanged(boolean changed) {finish();}
    @Override
    public void onSortChanged(String newCategory)
    {
        onRefreshEvent(newCategory);
    }
    /**
     * Only the event "refresh_artists_and_composers" rebuilds the list. Any other string is
     * ignored, and a null event throws inside the try and is ignored as well.
     */
    public void onRefreshEvent(String event)
    {
        try
        {
            if(event.equals("refresh_artists_and_composers"))
                refreshList();
        }
        catch(Exception e){}
    }
    /**
     * Until the main service connects, each resume starts and binds the preferences service again.
     * Once it is bound, restoreFromIntent applies any extras delivered through onNewIntent. On the
     * first resume that call is skipped, because the connection callback runs it after the list
     * exists.
     */
    public void onResume()
    {
        try
        {
            if(!mainServiceBound)
            {
                preferencesServiceIntent = new Intent(this, PreferencesService.class);
                startForegroundService(preferencesServiceIntent);
                bindService(preferencesServiceIntent, preferencesServiceConnection, Context.BIND_AUTO_CREATE);
            }
        }
        catch(Exception e){}
        // Runs on every resume. If a setting changed while another screen was in front, this
        // recreates the activity.
        applyPreferences();
        if(mainServiceBound)
            restoreFromIntent();
        super.onResume();
    }
    public void onPause()
    {
        super.onPause();
    }
    public void onStart()
    {
        super.onStart();
    }
    public void onStop()
    {
        super.onStop();
    }
    /**
     * setIntent replaces the stored intent, so the restoreFromIntent call in the following
     * onResume reads the new extras rather than the ones the activity was launched with.
     */
    @Override
    protected void onNewIntent(Intent intent)
    {
        try
        {
            setIntent(intent);
        }
        catch(Exception e){}
        super.onNewIntent(intent);
    }
    /**
     * Both connections are released here, each on its own, whether or not the services have
     * connected yet.
     */
    public void onDestroy()
    {
        // The listener is removed only while the main service is bound, since mainService is null
        // before the first connection.
        try
        {
            if(mainServiceBound)
                mainService.removeListener(this);
        }
        catch(Exception e){}
        try{unbindService(mainServiceConnection);}
        catch(Exception e){}
        mainServiceBound = false;
        try{unbindService(preferencesServiceConnection);}
        catch(Exception e){}
        preferencesBound = false;
        // Cancelling stops further ticks; a tick already posted to the handler can still run.
        try{timer.cancel();}
        catch(Exception e){}
        super.onDestroy();
    }
    /**
     * Back goes through returnToAlbumArtists so the list position is passed back;
     * super.onBackPressed is not called.
     */
    public void onBackPressed()
    {
        returnToAlbumArtists();
    }
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // Theme, locale, font and text size are applied before super.onCreate and setContentView,
        // ahead of any view inflation.
        try
        {
            prefs = getApplicationContext().getSharedPreferences("my_settings", Context.MODE_PRIVATE);
            language = prefs.getString("language", "system");
            // Each previous copy starts equal to its current value, so the applyPreferences call
            // in the first onResume recreates only if a setting changed in between.
            previousLanguage = language;
            appFont = prefs.getInt("app_font", 0);
            previousAppFont = appFont;
            appTextSize = prefs.getInt("app_text_size", 100);
            previousAppTextSize = appTextSize;
            theme = prefs.getInt("theme", 0);
            previousTheme = theme;
            themeColorLight = prefs.getInt("theme_color_light", 0);
            previousThemeColorLight = themeColorLight;
            themeColorDark = prefs.getInt("theme_color_dark", 0);
            previousThemeColorDark = themeColorDark;
            dayStartTime = prefs.getFloat("day_start_time", 8f);
            previousDayStartTime = dayStartTime;
            dayEndTime = prefs.getFloat("day_end_time", 20f);
            previousDayEndTime = dayEndTime;
            amoled = prefs.getBoolean("use_amoled_in_day_night_mode", false);
            previousAmoled = amoled;
            backgroundIndex = MediaUtils.applyAutoTheme(this,theme, dayStartTime, dayEndTime, themeColorLight, themeColorDark, amoled);
            MediaUtils.setAppLocale(this,language);
            MediaUtils.applyFontStyle(this, appFont);
            MediaUtils.applyTextSizeStyle(this, appTextSize);
        }
        catch(Exception e){}
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_multi_select_album_artists);
        rootLayout = findViewById(R.id.root);
        headerLayout = findViewById(R.id.header);
        bottomLayout = findViewById(R.id.bottom);
        headerText = findViewById(R.id.header_txt);
        selectCountText = findViewById(R.id.select_count_txt);
        inflater = LayoutInflater.from(this);
        // Neither view is attached to a parent here. ViewPagerAdapter.instantiateItem adds
        // whichever one the list type selects.
        listView = (ListView) inflater.inflate(R.layout.listview, null);
        gridView = (GridView) inflater.inflate(R.layout.gridview_small, null);
        viewPager = findViewById(R.id.viewpager);
        try
        {
            selectedIds = new ArrayList<>();
            selectedItems = new ArrayList<>();
        }
        catch(Exception e) {}
        albumArtImage = findViewById(R.id.album_art);
        songNameText = findViewById(R.id.song_name);
        artistNameText = findViewById(R.id.artist_name);
        playPauseImage = findViewById(R.id.play_pause);
        // updateTask first runs after 100 ms and then every 200 ms. Until mainService is set, both
        // try blocks in each tick throw and are skipped.
        timer = new Timer();
        handler = new Handler();
        updateTask = new TimerTask()
        {
            public void run()
            {
                // Each tick posts its work to the handler, so the views are only touched on the
                // main thread.
                handler.post(new Runnable()
                {
                    public void run()
                    {
                        try
                        {
                            // The service is queried again inside the branch, so the cached value
                            // is the state read at that moment.
                            if(isPlaying != mainService.isPlaybackActive())
                            {
                                isPlaying = mainService.isPlaybackActive();
                                if(isPlaying)
                                    playPauseImage.setImageResource(R.drawable.pause_1);
                                else
                                    playPauseImage.setImageResource(R.drawable.play_1);
                            }
                        }
                        catch(Exception e){}
                        try
                        {
                            // Title, artist and album art are reloaded only when the track id
                            // changes, not on every tick. notifyDataSetChanged then redraws the
                            // rows.
                            if(lastSongId != mainService.getCurrentTrackId())
                            {
                                lastSongId = mainService.getCurrentTrackId();
                                songNameText.setText(mainService.getCurrentTrackTitle());
                                artistNameText.setText(mainService.getArtistName());
                                albumArtImage.setImageBitmap(mainService.getAlbumArtBitmap(getApplicationContext()));
                                adapter.notifyDataSetChanged();
                            }
                        }
                        catch(Exception e){}
                    }
                });
            }
        };
        timer.schedule(updateTask, 100, 200);
    }
    /**
     * Reads the extras tmp1, tmp2, tmp5 and tmp3, then removes them together with intent_extra.
     * tmp1 is the first visible position, tmp2 is the pixel offset of that row, and tmp3 is an
     * artist name to preselect.
     */
    public void restoreFromIntent()
    {
        try
        {
            int tmp1, tmp2;
            Parcelable tmp5;
            String tmp3;
            tmp1 = getIntent().getIntExtra("tmp1", -1);
            tmp2 = getIntent().getIntExtra("tmp2", -1);
            tmp5 = getIntent().getParcelableExtra("tmp5");
            tmp3 = getIntent().getStringExtra("tmp3");
            // The extras are removed right after they are read, so a later onResume with the same
            // intent neither scrolls nor selects again.
            getIntent().removeExtra("tmp1");
            getIntent().removeExtra("tmp2");
            getIntent().removeExtra("tmp3");
            getIntent().removeExtra("tmp5");
            getIntent().removeExtra("intent_extra");
            // -1 is the default for a missing extra, and the position must be present before any
            // scrolling happens; the offset may take any value.
            if(tmp1 == -1)
                ;
            else
            {
                // The grid gets only a position, while the list also gets the offset. For example,
                // tmp1 = 12 and tmp2 = -30 put row 12 at the top with its upper 30 px scrolled out
                // of view.
                if(mainService.getAlbumArtistsListType() == 4)
                    gridView.setSelection(tmp1);
                else
                    listView.setSelectionFromTop(tmp1, tmp2);
            }
            // A name that is already selected is skipped, so the same artist is never added twice
            // to selectedItems or selectedIds.
            if(tmp3 == null || isSelected(tmp3))
                ;
            else
            {
                selectItem(tmp3);
                adapter.notifyDataSetChanged();
                // The counter shows selected over total, for example "3 / 17" when three of
                // seventeen artists are selected.
                selectCountText.setText(String.format(Locale.getDefault(), "%d / %d", selectedItems.size(), items.size()));
            }
        }
        catch(Exception e){}
    }
    /**
     * With the extended header bar on the extended header and its divider are shown and the bottom margin is
     * hidden, so only one of them is ever visible. Floating buttons need both the extended header bar off
     * and the list setting.
     */
    public void updateBarVisibility()
    {
        try
        {
            findViewById(R.id.extended_header_bar).setVisibility(mainService.isShowExtendedHeaderBar() ? View.VISIBLE:View.GONE);
            findViewById(R.id.header_2_divider).setVisibility(mainService.isShowExtendedHeaderBar() ? View.VISIBLE:View.GONE);
            findViewById(R.id.header_margin_bottom).setVisibility(mainService.isShowExtendedHeaderBar() ? View.GONE:View.VISIBLE);
            // The extended bottom bar and its divider share the same setting, so they always
            // appear and disappear together.
            findViewById(R.id.extended_bottom_bar).setVisibility(mainService.isShowExtendedBottomBar() ? View.VISIBLE:View.GONE);
            findViewById(R.id.floating_buttons_container).setVisibility(!mainService.isShowExtendedHeaderBar() && mainService.isShowFloatingButtonsInLists() ? View.VISIBLE:View.GONE);
            findViewById(R.id.bottom_1_divider).setVisibility(mainService.isShowExtendedBottomBar() ? View.VISIBLE:View.GONE);
        }
        catch(Exception e){}
    }
    /**
     * Rebuilds the list from the service's tracks: save scroll state, replace the pager adapter,
     * sort tracks by title, group them by album artist, sort the groups by name and then by the
     * service's sort key, set a new adapter, and restore scroll. Selection lists are left alone;
     * they still match the new groups because matching is by name.
     */
    public void refreshList()
    {
        try
        {
            // State is captured before the adapter is replaced, because setting a new adapter
            // resets the scroll position.
            savedListState = listView.onSaveInstanceState();
            savedGridState = gridView.onSaveInstanceState();
        }
        catch(Exception e){}
        // A new pager adapter is created on each rebuild, so a change of list type between grid
        // and list takes effect here.
        pagerAdapter = new ViewPagerAdapter(1, new String[] {getString(R.string.album_artists)});
        viewPager.setAdapter(pagerAdapter);
        try
        {
            sortedTracks = new ArrayList<>();
            sortedTracks.addAll(mainService.getTracks());
            // Titles are compared after upper-casing in the default locale. A null title makes the
            // sort throw; the catch then leaves sortedTracks filled but unsorted or partly sorted,
            // and grouping still runs.
            Collections.sort(sortedTracks, new Comparator()
            {
                public int compare(Object obj1, Object obj2)
                {
                    return compareSongs((Song) obj1, (Song) obj2);
                }
                private int compareSongs(Song s1, Song s2)
                {
                    return s1.getTitle().toUpperCase().compareTo(s2.getTitle().toUpperCase());
                }
            });
        }
        catch(Exception e){}
        try
        {
            // Group the tracks by album artist
            items = new ArrayList<Genre>();
            // Each track is matched to a group by an exact String.equals on the album-artist name,
            // so names that differ only in case form separate groups. A new group takes its id
            // from the album id of its first track in title order. Example: tracks A by X, B by Y,
            // C by X give group X with A and C, and group Y with B.
            for (int i = 0; i < sortedTracks.size(); i++)
            {
                if(findItem(((Song) sortedTracks.get(i)).getAlbumArtist()) != null)
                {
                    findItem(((Song) sortedTracks.get(i)).getAlbumArtist()).addTrack((Song) sortedTracks.get(i), mainService.isSplitAlbums());
                }
                else
                {
                    Genre genre = new Genre(((Song) sortedTracks.get(i)).getAlbumId(), ((Song) sortedTracks.get(i)).getAlbumArtist());
                    genre.addTrack((Song) sortedTracks.get(i), mainService.isSplitAlbums());
                    items.add(genre);
                }
            }
            // The ascending name sort always runs first. Collections.sort is stable, so every key
            // sort below keeps groups with equal keys in name order; two artists with the same
            // track count, for example, stay alphabetical.
            Collections.sort(items, new Comparator()
            {
                public int compare(Object obj1, Object obj2)
                {
                    return compareGenres((Genre) obj1, (Genre) obj2);
                }
                private int compareGenres(Genre g1, Genre g2)
                {
                    return g1.getName().toUpperCase().compareTo(g2.getName().toUpperCase());
                }
            });
            String albumLabelText = "";
            albumLabelText = mainService.getSortAlbumArtists();
            // The sort key comes from the service. Any value not listed below keeps the ascending
            // name order from the sort above.
            if(albumLabelText.equals("name_inverse"))
                Collections.sort(items, new Comparator()
                {
                    public int compare(Object obj1,Object obj2)
                    {
                        return compareGenres((Genre) obj1, (Genre) obj2);
                    }
                    private int compareGenres(Genre g1, Genre g2)
                    {
                        return g2.getName().toUpperCase().compareTo(g1.getName().toUpperCase());
                    }
                });
            else
            if(albumLabelText.equals("genre"))
                Collections.sort(items, new Comparator()
                {
                    public int compare(Object obj1, Object obj2)
                    {
                        return compareGenres((Genre) obj1, (Genre) obj2);
                    }
                    private int compareGenres(Genre g1, Genre g2)
                    {
                        return g1.getFirstGenre().toUpperCase().compareTo(g2.getFirstGenre().toUpperCase());
                    }
                });
            else
            if(albumLabelText.equals("genre_inverse"))
                Collections.sort(items, new Comparator()
                {
                    public int compare(Object obj1, Object obj2)
                    {
                        return compareGenres((Genre) obj1, (Genre) obj2);
                    }
                    private int compareGenres(Genre g1, Genre g2)
                    {
                        return g2.getFirstGenre().toUpperCase().compareTo(g1.getFirstGenre().toUpperCase());
                    }
                });
            else
            if(albumLabelText.equals("date"))
                Collections.sort(items, new Comparator()
                {
                    public int compare(Object obj1, Object obj2)
                    {
                        return compareGenres((Genre) obj1, (Genre) obj2);
                    }
                    private int compareGenres(Genre g1,Genre g2)
                    {
                        // Sorts by earliest time, oldest first. date_inverse below does not
                        // reverse this key; it sorts by latest time, newest first.
                        return (int)(g1.getEarliestTime() - g2.getEarliestTime());
                    }
                });
            else
            if(albumLabelText.equals("date_inverse"))
                Collections.sort(items, new Comparator()
                {
                    public int compare(Object obj1, Object obj2)
                    {
                        return compareGenres((Genre) obj1, (Genre) obj2);
                    }
                    private int compareGenres(Genre g1, Genre g2)
                    {
                        return (int)(g2.getLatestTime() - g1.getLatestTime());
                    }
                });
            else
            if(albumLabelText.equals("year"))
                Collections.sort(items, new Comparator()
                {
                    public int compare(Object obj1, Object obj2)
                    {
                        return compareGenres((Genre) obj1, (Genre) obj2);
                    }
                    private int compareGenres(Genre a1, Genre a2)
                    {
                        // Ascending by getMinYear. The inverse key sorts by
                        // getMaxYear descending.
                        return (a1.getMinYear() - a2.getMinYear());
                    }
                });
            else
            if(albumLabelText.equals("year_inverse"))
                Collections.sort(items, new Comparator()
                {
                    public int compare(Object obj1, Object obj2)
                    {
                        return compareGenres((Genre) obj1, (Genre) obj2);
                    }
                    private int compareGenres(Genre a1, Genre a2)
                    {
                        return (a2.getMaxYear() - a1.getMaxYear());
                    }
                });
            else
            if(albumLabelText.equals("duration"))
                Collections.sort(items, new Comparator()
                {
                    public int compare(Object obj1, Object obj2)
                    {
                        return compareGenres((Genre) obj1, (Genre) obj2);
                    }
                    private int compareGenres(Genre a1, Genre a2)
                    {
                        // Sorts by total duration, shortest first. The difference between the two
                        // values is cast to int before its sign is read.
                        return (int)(a1.getTotalDuration() - a2.getTotalDuration());
                    }
                });
            else
            if(albumLabelText.equals("duration_inverse"))
                Collections.sort(items, new Comparator()
                {
                    public int compare(Object obj1, Object obj2)
                    {
                        return compareGenres((Genre) obj1, (Genre) obj2);
                    }
                    private int compareGenres(Genre a1, Genre a2)
                    {
                        return (int)(a2.getTotalDuration() - a1.getTotalDuration());
                    }
                });
            else
            if(albumLabelText.equals("tracks_count"))
                Collections.sort(items, new Comparator()
                {
                    public int compare(Object obj1, Object obj2)
                    {
                        return compareGenres((Genre) obj1, (Genre) obj2);
                    }
                    private int compareGenres(Genre a1, Genre a2)
                    {
                        // Sorts by number of tracks, fewest first, so an artist with 3 tracks
                        // comes before one with 10.
                        return (a1.getTrackCount() - a2.getTrackCount());
                    }
                });
            else
            if(albumLabelText.equals("tracks_count_inverse"))
                Collections.sort(items, new Comparator()
                {
                    public int compare(Object obj1, Object obj2)
                    {
                        return compareGenres((Genre) obj1, (Genre) obj2);
                    }
                    private int compareGenres(Genre a1, Genre a2)
                    {
                        return (a2.getTrackCount() - a1.getTrackCount());
                    }
                });
            else
            if(albumLabelText.equals("albums_count"))
                Collections.sort(items, new Comparator()
                {
                    public int compare(Object obj1, Object obj2)
                    {
                        return compareGenres((Genre) obj1, (Genre) obj2);
                    }
                    private int compareGenres(Genre a1, Genre a2)
                    {
                        // Sorts by number of albums, fewest first. How albums are counted follows
                        // the isSplitAlbums flag passed to addTrack during grouping.
                        return (a1.getAlbumCount() - a2.getAlbumCount());
                    }
                });
            else
            if(albumLabelText.equals("albums_count_inverse"))
                Collections.sort(items, new Comparator()
                {
                    public int compare(Object obj1, Object obj2)
                    {
                        return compareGenres((Genre) obj1, (Genre) obj2);
                    }
                    private int compareGenres(Genre a1, Genre a2)
                    {
                        return (a2.getAlbumCount() - a1.getAlbumCount());
                    }
                });
        }
        catch(Exception e){}
        try
        {
            // The adapter takes the list type and three display flags from the two services. If
            // preferencesService is still null this throws, and both views keep the adapter they
            // had before.
            adapter = new AlbumArtistAdapter2(this, items, mainService.getAlbumArtistsListType(), preferencesService.getAlbumArtistsDisplaySettings(), mainService.isLoadArtistImagesInLists(), mainService.isExtraSpacingInListMenu());
            listView.setAdapter(adapter);
            gridView.setAdapter(adapter);
        }
        catch(Exception e){}
        try
        {
            // Restoring after setAdapter applies the saved positions to the new data instead of
            // having them reset by the adapter change.
            listView.onRestoreInstanceState(savedListState);
            gridView.onRestoreInstanceState(savedGridState);
        }
        catch(Exception e){}
    }
    /**
     * Popup form of the selection menu. Each entry calls the same method as the matching button in
     * the dialog form below.
     */
    public void menuButtonPopupClicked(final View view)
    {
        try
        {
            PopupMenu popup = new PopupMenu(this, view);
            getMenuInflater()
                    .inflate(R.menu.menu_multi_select_album_artists, popup.getMenu());
            popup.show();
            popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener()
            {
                public boolean onMenuItemClick(MenuItem item)
                {
                    try
                    {
                        // Every branch passes null as the view because the target methods do not
                        // read it, and the listener returns true even when no branch matched.
                        if (item.getItemId() == R.id.select_all)
                            selectAllItems(null);
                        else
                        if (item.getItemId() == R.id.deselect_all)
                            deSelectAllItems(null);
                        else
                        if (item.getItemId() == R.id.select_interval)
                            selectInterval(null);
                        else
                        if (item.getItemId() == R.id.select_inverse)
                            selectInverse(null);
                        else
                        if (item.getItemId() == R.id.play_selected)
                            playSelectedItems(null);
                        else
                        if(item.getItemId() == R.id.play_selected_next)
                            playSelectedItemsNext(null);
                        else
                        if(item.getItemId() == R.id.add_selected_to_queue)
                            addSelectedItemsToQueue(null);
                        else
                        if(item.getItemId() == R.id.add_selected_to_playlist)
                            openPlaylistChooserSelectedItems(view);
                        else
                        if(item.getItemId() == R.id.share_selected)
                            shareSelectedItems(null);
                        else
                        if(item.getItemId() == R.id.delete_selected)
                            checkAndDeleteSelectedItems(null);
                    }
                    catch(Exception e){}
                    return true;
                }
            });
        }
        catch(Exception e){}
    }
    /**
     * Dialog form of the same menu. Every button runs its action and then cancels menuDialog.
     */
    public void menuButtonClicked(final View view)
    {
        try
        {
            LayoutInflater inflater;
            LinearLayout layout;
            inflater = LayoutInflater.from(this);
            layout = (LinearLayout) inflater.inflate(R.layout.layout_dialog_menu_multi_select_album_artists, null);
            LinearLayout playButton = (LinearLayout) layout.findViewById(R.id.play);
            LinearLayout playNextButton = (LinearLayout) layout.findViewById(R.id.enqueue_next);
            LinearLayout addToQueueButton = (LinearLayout) layout.findViewById(R.id.enqueue_last);
            LinearLayout addToPlaylistButton = (LinearLayout) layout.findViewById(R.id.add_to_playlist);
            LinearLayout shareButton = (LinearLayout) layout.findViewById(R.id.share);
            LinearLayout deleteButton = (LinearLayout) layout.findViewById(R.id.delete);
            LinearLayout selectAllButton = (LinearLayout) layout.findViewById(R.id.select_all);
            LinearLayout selectNoneButton = (LinearLayout) layout.findViewById(R.id.deselect_all);
            LinearLayout selectIntervalButton = (LinearLayout) layout.findViewById(R.id.select_range);
            LinearLayout selectInverseButton = (LinearLayout) layout.findViewById(R.id.select_inverse);
            playButton.setOnClickListener(new View.OnClickListener()
            {
                public void onClick(View v)
                {
                    playSelectedItems(null);
                    // For actions that end in returnToAlbumArtists, the activity is already
                    // finishing when this cancel closes the dialog.
                    menuDialog.cancel();
                }
            });
            playNextButton.setOnClickListener(new View.OnClickListener()
            {
                public void onClick(View v)
                {
                    playSelectedItemsNext(null);
                    menuDialog.cancel();
                }
            });
            addToQueueButton.setOnClickListener(new View.OnClickListener()
            {
                public void onClick(View v)
                {
                    addSelectedItemsToQueue(null);
                    menuDialog.cancel();
                }
            });
            addToPlaylistButton.setOnClickListener(new View.OnClickListener()
            {
                public void onClick(View v)
                {
                    openPlaylistChooserSelectedItems(view);
                    menuDialog.cancel();
                }
            });
            shareButton.setOnClickListener(new View.OnClickListener()
            {
                public void onClick(View v)
                {
                    shareSelectedItems(null);
                    menuDialog.cancel();
                }
            });
            deleteButton.setOnClickListener(new View.OnClickListener()
            {
                public void onClick(View v)
                {
                    checkAndDeleteSelectedItems(null);
                    menuDialog.cancel();
                }
            });
            selectAllButton.setOnClickListener(new View.OnClickListener()
            {
                public void onClick(View v)
                {
                    selectAllItems(null);
                    menuDialog.cancel();
                }
            });
            selectNoneButton.setOnClickListener(new View.OnClickListener()
            {
                public void onClick(View v)
                {
                    deSelectAllItems(null);
                    menuDialog.cancel();
                }
            });
            selectIntervalButton.setOnClickListener(new View.OnClickListener()
            {
                public void onClick(View v)
                {
                    selectInterval(null);
                    menuDialog.cancel();
                }
            });
            selectInverseButton.setOnClickListener(new View.OnClickListener()
            {
                public void onClick(View v)
                {
                    selectInverse(null);
                    menuDialog.cancel();
                }
            });
            AlertDialog.Builder builder=new AlertDialog.Builder(this);
            builder.setView(layout);
            // menuDialog is assigned only after every listener is set, but buttons can only be
            // clicked once the dialog is shown, so it is always set by then.
            menuDialog=builder.show();
        }
        catch(Exception e){}
    }
    /**
     * Linear search by exact name that returns null when there is no match. Grouping calls it for
     * every track, so the cost grows with tracks times artists.
     */
    public Genre findItem(String name)
    {
        for (int i = 0; i < items.size(); i++)
        {
            if(((Genre) items.get(i)).getName().equals(name))
                return (Genre) items.get(i);
        }
        return null;
    }
    /**
     * Searches selectedItems by name, so a Genre kept from an earlier build still matches the new
     * group with the same name.
     */
    public Genre findSelectedItem(String name)
    {
        for (int i = 0; i < selectedItems.size(); i++)
        {
            if(((Genre) selectedItems.get(i)).getName().equals(name))
                return (Genre) selectedItems.get(i);
        }
        return null;
    }
    /**
     * Returns the smallest index in items whose name is selected, or -1 when nothing is selected.
     */
    public int findFirstSelectedIndex()
    {
        for(int i = 0; i < items.size(); i++)
            if(isSelected(((Genre) items.get(i)).getName()))
                return i;
        return -1;
    }
    /**
     * Scans backwards and returns the largest selected index, or -1 when nothing is selected.
     */
    public int findLastSelectedIndex()
    {
        for(int i = items.size() - 1; i >= 0; i--)
            if(isSelected(((Genre) items.get(i)).getName()))
                return i;
        return -1;
    }
    public boolean isSelected(String name)
    {
        return findSelectedItem(name) != null;
    }
    /**
     * Makes no check for duplicates. Callers first check isSelected or clear both lists, which
     * keeps the two lists in step.
     */
    public void selectItem(String name)
    {
        selectedItems.add(findItem(name));
        // The ids come from the service's own lookup of this artist's songs, not from the tracks
        // stored in the Genre.
        selectedIds.addAll(mainService.songsToIds(mainService.getAlbumArtistSongs(name)));
    }
    public void deselectItem(String name)
    {
        for(int i = 0; i < selectedItems.size(); i++)
        {
            if(((Genre) selectedItems.get(i)).getName().equals(name))
            {
                // Only the first group with this name is removed, and the loop stops there.
                selectedItems.remove(i);
                break;
            }
        }
        // removeAll drops every occurrence of each of the artist's ids from selectedIds.
        selectedIds.removeAll(mainService.songsToIds(mainService.getAlbumArtistSongs(name)));
    }
    /**
     * Puts the selection back into list order and recomputes the ids from the service. Example:
     * selecting C and then A leaves [C, A]; afterwards the list is [A, C], with A's ids before
     * C's, so playback follows list order. Selected names that no longer appear in items are
     * dropped.
     */
    public void rebuildSelection()
    {
        try
        {
            // The names are collected before the lists are cleared, because findSelectedItem reads
            // selectedItems.
            ArrayList tmp = new ArrayList();
            for (int i = 0; i < items.size(); i++)
            {
                if((findSelectedItem(((Genre) items.get(i)).getName())) != null)
                    tmp.add((Genre) items.get(i));
            }
            selectedItems.clear();
            selectedIds.clear();
            for (int i = 0; i < tmp.size(); i++)
                selectItem(((Genre) tmp.get(i)).getName());
        }
        catch(Exception e){}
    }
    /**
     * index is the playlist's position in getSortedPlaylists() when the popup was built; the menu
     * item ids are those positions.
     */
    public void addToPlaylistByIndex(int index)
    {
        try
        {
            // The playlist list is read again at click time. An index that is out of range throws,
            // and the screen stays open.
            mainService.addSongsToPlaylist(((Playlist2) mainService.getSortedPlaylists()
                    .get(index)).getName(),
                    selectedIds);
            returnToAlbumArtists();
        }
        catch(Exception e){}
    }
    /**
     * Called by the playlist dialog, where each row's tag holds its playlist name. After adding,
     * it leaves the screen.
     */
    public void addToPlaylistByName(String playlistName)
    {
        try
        {
            mainService.addSongsToPlaylist(playlistName, selectedIds);
            returnToAlbumArtists();
        }
        catch(Exception e){}
    }
    /**
     * Popup form of the playlist chooser. Each playlist is added with an item id equal to its
     * index in getSortedPlaylists(), which addToPlaylistByIndex reads back. An empty selection
     * shows a toast instead.
     */
    public void openPlaylistChooserPopupSelectedItems(final View v)
    {
        try
        {
            if(selectedItems.size() > 0)
            {
                PopupMenu popup = new PopupMenu(this, v);
                getMenuInflater()
                        .inflate(R.menu.menu_add_to_playlist, popup.getMenu());
                try
                {
                    // If reading the playlists fails, the popup still opens with only the entries
                    // from the menu resource.
                    for (int i = 0; i < mainService.getSortedPlaylists().size(); i++)
                        popup.getMenu()
                                .add(1, i, i + 1, ((Playlist2) mainService.getSortedPlaylists().get(i)).getName());
                }
                catch(Exception e0){}
                popup.show();
                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener()
                {
                    public boolean onMenuItemClick(MenuItem item)
                    {
                        try
                        {
                            // Any id other than make_playlist is treated as a playlist index.
                            if (item.getItemId() == R.id.make_playlist)
                                showCreatePlaylistDialog();
                            else
                                addToPlaylistByIndex(item.getItemId());
                        }
                        catch(Exception e){}
                        return true;
                    }
                });
            }
            else
                mainService.showToast(getApplicationContext(), getResources().getString(R.string.no_album_artist_selected), Toast.LENGTH_SHORT);
        }
        catch(Exception e){}
    }
    /**
     * Dialog form of the playlist chooser. It shows a new-playlist button, then one row per
     * playlist followed by a divider, and each click closes the dialog.
     */
    public void openPlaylistChooserSelectedItems(View view)
    {
        try
        {
            LayoutInflater inflater;
            LinearLayout layout;
            LinearLayout newPlaylistButton;
            LinearLayout itemsContainer;
            inflater = LayoutInflater.from(this);
            layout = (LinearLayout) inflater.inflate(R.layout.layout_dialog_menu_playlists_list, null);
            newPlaylistButton = layout.findViewById(R.id.new_playlist);
            itemsContainer = layout.findViewById(R.id.items_container);
            newPlaylistButton.setOnClickListener(new View.OnClickListener()
            {
                public void onClick(View v)
                {
                    showCreatePlaylistDialog();
                    playlistDialog.cancel();
                }
            });
            for (int i = 0; i < mainService.getSortedPlaylists().size(); i++)
            {
                // Rows are inflated against the layout but not attached, so they take their layout
                // parameters from it and are then added to itemsContainer.
                TextView textView = (TextView) inflater.inflate(R.layout.layout_playlist_item_text, layout, false);
                LinearLayout dividerLayout = (LinearLayout) inflater.inflate( R.layout.layout_playlist_item_divider, layout, false);
                textView.setText(((Playlist2) mainService.getSortedPlaylists().get(i)).getName());
                // The tag carries the playlist name to the click listener, which passes it to
                // addToPlaylistByName.
                textView.setTag(((Playlist2) mainService.getSortedPlaylists().get(i)).getName());
                textView.setOnClickListener(new View.OnClickListener()
                {
                    public void onClick(View v)
                    {
                        addToPlaylistByName((String) v.getTag());
                        playlistDialog.cancel();
                    }
                });
                itemsContainer.addView(textView);
                itemsContainer.addView(dividerLayout);
            }
            AlertDialog.Builder builder=new AlertDialog.Builder(this);
            builder.setView(layout);
            playlistDialog=builder.show();
        }
        catch(Exception e){}
    }
    /**
     * Both lists are cleared first, so selecting every item never creates duplicates. The order of
     * the ids then follows the list order.
     */
    public void selectAllItems(View v)
    {
        try
        {
            selectedItems.clear();
            selectedIds.clear();
            for (int i = 0; i < items.size(); i++)
                selectItem(((Genre) items.get(i)).getName());
            adapter.notifyDataSetChanged();
            selectCountText.setText(String.format(Locale.getDefault(), "%d / %d", selectedItems.size(), items.size()));
        }
        catch(Exception e){}
    }
    public void selectInterval(View v)
    {
        try
        {
            // With fewer than two selected items there is no range to fill, so the method returns
            // without changes.
            if(selectedItems.size() < 2)
                return;
            ArrayList tmp = new ArrayList();
            int first = findFirstSelectedIndex();
            int last = findLastSelectedIndex();
            // Fills every gap between the outermost selections. Example: with items 2 and 6
            // selected, items 2 through 6 become selected, five in all.
            for (int i = first; i <= last; i++)
                tmp.add((Genre)items.get(i));
            selectedItems.clear();
            selectedIds.clear();
            for (int i = 0; i < tmp.size(); i++)
                selectItem(((Genre) tmp.get(i)).getName());
            adapter.notifyDataSetChanged();
            selectCountText.setText(String.format(Locale.getDefault(), "%d / %d", selectedItems.size(), items.size()));
        }
        catch(Exception e){}
    }
    public void selectInverse(View v)
    {
        try
        {
            // The complement is built before clearing, because isSelected reads selectedItems.
            // Example: with 5 items and items 1 and 3 selected, items 0, 2 and 4 end up selected.
            ArrayList tmp = new ArrayList();
            for (int i = 0; i < items.size(); i++)
            {
                if(!isSelected(((Genre) items.get(i)).getName()))
                    tmp.add((Genre)items.get(i));
            }
            selectedItems.clear();
            selectedIds.clear();
            for (int i = 0; i < tmp.size(); i++)
                selectItem(((Genre) tmp.get(i)).getName());
            adapter.notifyDataSetChanged();
            selectCountText.setText(String.format(Locale.getDefault(), "%d / %d", selectedItems.size(), items.size()));
        }
        catch(Exception e){}
    }
    public void deSelectAllItems(View v)
    {
        try
        {
            // Only the lists are cleared; the screen stays open even when
            // isCancelSelectionModeOnZero is on, since that check lives in albumArtistClicked.
            selectedItems.clear();
            selectedIds.clear();
            adapter.notifyDataSetChanged();
            selectCountText.setText(String.format(Locale.getDefault(), "%d / %d", selectedItems.size(), items.size()));
        }
        catch(Exception e){}
    }
    /**
     * Copies the ids into a long[], starts the first one, and sets all of them as the playing
     * source under the album-artists label.
     */
    public void playSelectedItems(View v)
    {
        try
        {
            if(selectedItems.size() > 0)
            {
                // This local array shadows the field, so this.selectedIds below refers to the
                // list.
                long[] selectedIds = new long[this.selectedIds.size()];
                for (int i = 0; i < this.selectedIds.size(); i++)
                    selectedIds[i] = (long)this.selectedIds.get(i);
                // The first id belongs to the first selected artist in list order. If the selected
                // artists have no ids, reading index 0 throws and the catch ends the call without
                // playing.
                mainService.playTrackNow(selectedIds[0]);
                mainService.setPlaylistSource(selectedIds, "", getString(R.string.album_artists), false, true);
                returnToAlbumArtists();
                mainService.showToast(getApplicationContext(), getResources().getString(R.string.playing_selected_album_artists), Toast.LENGTH_SHORT);
            }
            else
                mainService.showToast(getApplicationContext(), getResources().getString(R.string.no_album_artist_selected), Toast.LENGTH_SHORT);
        }
        catch(Exception e){}
    }
    /**
     * Same as playSelectedItems, except playback starts at a random selected track and repeat mode
     * 3 is set on the service.
     */
    public void shuffleButtonClicked(View v)
    {
        try
        {
            if(selectedItems.size() > 0)
            {
                long[] selectedIds = new long[this.selectedIds.size()];
                for (int i = 0; i < this.selectedIds.size(); i++)
                    selectedIds[i] = (long)this.selectedIds.get(i);
                // nextInt gives an index from 0 to size - 1. With no ids, nextInt(0) throws and
                // the catch ends the call.
                Random r = new Random();
                int selectedNo = r.nextInt(this.selectedIds.size());
                long selectedId = (long)this.selectedIds.get(selectedNo);
                mainService.playTrackNow(selectedId);
                mainService.setPlaylistSource(selectedIds, "", getString(R.string.album_artists), false, true);
                mainService.setRepeatMode(3);
                returnToAlbumArtists();
            }
            else
                mainService.showToast(getApplicationContext(), getResources().getString(R.string.no_album_artist_selected), Toast.LENGTH_SHORT);
        }
        catch(Exception e){}
    }
    /**
     * Asks the service to queue the selected ids after the current track, then leaves the screen.
     */
    public void playSelectedItemsNext(View v)
    {
        try
        {
            if(selectedItems.size() > 0)
            {
                long[] selectedIds = new long[this.selectedIds.size()];
                for (int i = 0; i < this.selectedIds.size(); i++)
                    selectedIds[i] = (long)this.selectedIds.get(i);
                mainService.addAllToQueueNext(selectedIds);
                returnToAlbumArtists();
            }
            else
                mainService.showToast(getApplicationContext(), getResources().getString(R.string.no_album_artist_selected), Toast.LENGTH_SHORT);
        }
        catch(Exception e){}
    }
    /**
     * Asks the service to append the selected ids to the end of the queue, then leaves the screen.
     */
    public void addSelectedItemsToQueue(View v)
    {
        try
        {
            if(selectedItems.size() > 0)
            {
                long[] selectedIds = new long[this.selectedIds.size()];
                for (int i = 0; i < this.selectedIds.size(); i++)
                    selectedIds[i] = (long)this.selectedIds.get(i);
                mainService.enqueueAllLast(selectedIds);
                returnToAlbumArtists();
            }
            else
                mainService.showToast(getApplicationContext(), getResources().getString(R.string.no_album_artist_selected), Toast.LENGTH_SHORT);
        }
        catch(Exception e){}
    }
    public void shareSelectedItems(View v)
    {
        try
        {
            if(selectedItems.size() > 0)
            {
                // returnToAlbumArtists runs first and calls finish, but the activity is still
                // alive while the share chooser is started below.
                returnToAlbumArtists();
                // Each id is appended to the external audio content URI from MediaStore, and the
                // URIs are sent together with ACTION_SEND_MULTIPLE.
                ArrayList<Uri> fileUris = new ArrayList();
                for (int i = 0; i < selectedIds.size(); i++)
                    fileUris.add(ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, (long)selectedIds.get(i)));
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND_MULTIPLE);
                sendIntent.setType("audio/*");
                sendIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, fileUris);
                startActivity(Intent.createChooser(sendIntent, getResources().getString(R.string.share_tracks)));
            }
            else
                mainService.showToast(getApplicationContext(), getResources().getString(R.string.no_album_artist_selected), Toast.LENGTH_SHORT);
        }
        catch(Exception e){}
    }
    /**
     * Only checks that something is selected; the system dialog started by requestDeleteSelected
     * asks for confirmation.
     */
    public void checkAndDeleteSelectedItems(View v)
    {
        try
        {
            if(selectedItems.size() != 0)
                requestDeleteSelected();
            else
                mainService.showToast(getApplicationContext(), getResources().getString(R.string.no_album_artist_selected), Toast.LENGTH_SHORT);
        }
        catch(Exception e){}
    }
    /**
     * Asks the system to delete the selected tracks through MediaStore.createDeleteRequest, which
     * shows its own confirmation and needs API level 30 or later. pendingDeleteIds takes a
     * snapshot of the ids passed in the request, because the result arrives later in
     * onActivityResult.
     */
    private void requestDeleteSelected()
    {
        this.pendingDeleteIds = new ArrayList<>();
        pendingDeleteIds.addAll(selectedIds);
        ArrayList<Uri> mediaUris = new ArrayList<>();
        // Ids that are not positive are skipped and reported as not deletable
        for (int i = 0; i < selectedIds.size(); i++)
        {
            // selectedIds.get(i) returns an Object, so the remove call below uses remove(Object)
            // and drops the matching id value, not an index.
            if ((long) selectedIds.get(i) <= 0)
            {
                pendingDeleteIds.remove(selectedIds.get(i));
                continue;
            }
            mediaUris.add(ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, (long) selectedIds.get(i)));
        }
        // Example: with 10 ids of which 2 are not positive, the toast reports 2 files.
        if (mediaUris.size() < selectedIds.size())
            mainService.showToastMessage(String.format(Locale.getDefault(), getString(R.string.no_write_permission_for_this_many_files), selectedIds.size() - mediaUris.size()));
        if (mediaUris.size() > 0)
        {
            // subList over the whole range is a view holding every URI in mediaUris.
            List<Uri> list = mediaUris.subList(0, mediaUris.size());
            PendingIntent pi = MediaStore.createDeleteRequest(getContentResolver(), list);
            try
            {
                // Request code 1236 is the one checked in onActivityResult.
                startIntentSenderForResult(pi.getIntentSender(), 1236, null, 0, 0, 0);
            }
            catch (Exception e)
            {
            }
        }
    }
    /**
     * Tracks are removed from the service only after the system confirms the deletion with
     * RESULT_OK. On cancel nothing changes and the screen stays open.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1236 && resultCode == RESULT_OK)
        {
            try
            {
                // Uses the snapshot taken when the request was made, not the current selection.
                mainService.removeTracks(pendingDeleteIds);
                pendingDeleteIds.clear();
                returnToAlbumArtists();
                mainService.showToast(getApplicationContext(), getString(R.string.deleted_successfully), Toast.LENGTH_SHORT);
            }
            catch (Exception e)
            {
            }
        }
    }
    /**
     * A tap on the bottom bar opens the player screen.
     */
    public void bottomClicked(View view)
    {
        openPlayer();
    }
    public void openPlayer()
    {
        try
        {
            Intent mainIntent = new Intent(getApplicationContext(), ActivityPlayer.class);
            try
            {
                // FLAG_ACTIVITY_REORDER_TO_FRONT brings an existing player activity to the front
                // instead of creating another one.
                mainIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            }
            catch(Exception e0){}
            startActivity(mainIntent);
        }
        catch(Exception e){}
    }
    public void playPauseButtonClicked(View view)
    {
        try
        {
            // Relies on the cached state, which can lag the service by up to one 200 ms tick.
            if(isPlaying)
                mainService.pauseOrStopPlayback();
            else
                mainService.resumePlayback();
        }
        catch(Exception e){}
    }
    public void prevButtonClicked(View view)
    {
        try
        {
            mainService.skipBackOrPrevious();
        }
        catch(Exception e){}
    }
    public void nextButtonClicked(View view)
    {
        try
        {
            mainService.playNext();
        }
        catch(Exception e){}
    }
    /**
     * Opens the playing queue, bringing an existing instance to the front.
     */
    public void queueClicked(View view)
    {
        try
        {
            Intent mainIntent = new Intent(getApplicationContext(), ActivityPlayingQueue.class);
            try
            {
                mainIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            }
            catch(Exception e0){}
            startActivity(mainIntent);
        }
        catch(Exception e){}
    }
    public void backButtonClicked(View view)
    {
        returnToAlbumArtists();
    }
    public void openAlbumArtistMenu(View view) {  }
    /**
     * Toggles one row. Its background and tick are set directly on the clicked view, not through
     * the adapter. The grid uses a drawable and the list a plain color. When isCancelSelectionModeOnZero()
     * is on, removing the last selection leaves the screen.
     */
    public void albumArtistClicked(View view)
    {
        try
        {
            LinearLayout selector;
            ImageView tickImage;
            String name;
            // The artist name comes from the SongViewHolder stored in the row's tag.
            name = ((SongViewHolder) view.getTag()).name;
            if(isSelected(name))
            {
                deselectItem(name);
                selector = view.findViewById(R.id.selector);
                selector.setBackgroundResource(R.color.multiUnselectedColor);
                tickImage = view.findViewById(R.id.check_box_img);
                tickImage.setVisibility(View.GONE);
            }
            else
            {
                selectItem(name);
                selector = view.findViewById(R.id.selector);
                // The grid's selected look uses a drawable and the list's uses a color.
                // Deselecting uses the same color for both.
                if(mainService.getAlbumArtistsListType() == 4)
                    selector.setBackgroundResource(R.drawable.z_view_bk14);
                else
                    selector.setBackgroundResource(R.color.multiSelectedColor);
                tickImage = view.findViewById(R.id.check_box_img);
                tickImage.setVisibility(View.VISIBLE);
            }
            // Puts the selection back into list order after the toggle, so ids added by the click
            // move to their artist's position in the list.
            rebuildSelection();
            selectCountText.setText(String.format(Locale.getDefault(), "%d / %d", selectedItems.size(), items.size()));
            // Leaves the screen only when the setting is on and the last selected row has just
            // been deselected.
            if(mainService.isCancelSelectionModeOnZero() && selectedItems.size() == 0)
                returnToAlbumArtists();
        }
        catch(Exception e){}
    }
    /**
     * Asks for a name and creates a playlist containing the selected ids.
     */
    public void showCreatePlaylistDialog()
    {
        try
        {
            LayoutInflater factory;
            LinearLayout layout;
            final AlertDialog.Builder builder;
            factory = LayoutInflater.from(this);
            layout = (LinearLayout) factory.inflate(R.layout.layout_dialog_create_playlist, null);
            final EditText playlistNameEdit = layout.findViewById(R.id.edit_text);
            builder = new AlertDialog.Builder(this);
            builder.setView( layout)
                    .setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener()
                    {
                        public void onClick(DialogInterface dialog, int id)
                        {
                            // The name is trimmed, so "  Road  " becomes "Road", and a name made
                            // only of spaces counts as empty.
                            String newName = playlistNameEdit.getText().toString().trim();
                            // An empty name shows a toast and closes the dialog without creating
                            // anything.
                            if (!newName.isEmpty())
                            {
                                mainService.createPlaylistWithSongs(selectedIds, newName);
                                returnToAlbumArtists();
                            }
                            else
                            {
                                try
                                {
                                    mainService.showToast(getApplicationContext(), getString(R.string.empty_name), Toast.LENGTH_SHORT);
                                }
                                catch(Exception e){}
                            }
                            dialog.cancel();
                        }
                    })
                    .setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener()
                    {
                        public void onClick(DialogInterface dialog, int id)
                        {
                            dialog.cancel();
                        }
                    })
                    .show();
        }
        catch(Exception e){}
    }
    /**
     * Captures the first visible position, that row's pixel top and the saved state of whichever
     * view is showing, then passes them as tmp1, tmp2 and tmp5 together with the intent_extra
     * marker.
     */
    public void returnToAlbumArtists()
    {
        try
        {
            int tmp1, tmp2;
            Parcelable tmp5;
            Intent intent;
            if(mainService.getAlbumArtistsListType() == 4)
            {
                tmp1 = gridView.getFirstVisiblePosition();
                // With no visible rows getChildAt(0) returns null and this throws, so no intent is
                // started; finish below still runs.
                tmp2 = gridView.getChildAt(0).getTop();
                tmp5 = gridView.onSaveInstanceState();
            }
            else
            {
                tmp1 = listView.getFirstVisiblePosition();
                tmp2 = listView.getChildAt(0).getTop();
                tmp5 = listView.onSaveInstanceState();
            }
            // ActivityAllAlbumArtists is started with FLAG_ACTIVITY_REORDER_TO_FRONT so an
            // existing instance receives the extras.
            intent = new Intent(getApplicationContext(), ActivityAllAlbumArtists.class);
            try
            {

                intent.putExtra("tmp1",tmp1);
                intent.putExtra("tmp2",tmp2);
                intent.putExtra("tmp5", tmp5);
                intent.putExtra("intent_extra", "multiselect_album_artists");
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            }
            catch(Exception e){}
            startActivity(intent);
        }
        catch(Exception e){}
        // Outside the try, so the screen closes even when capturing the position or starting the
        // activity fails.
        finish();
    }
    /**
     * Reloads every display setting, reapplies the window colors and background, and recreates the
     * activity if any setting differs from its previous copy.
     */
    public void applyPreferences()
    {
        try
        {
            theme = prefs.getInt("theme", 0);
            themeColorLight = prefs.getInt("theme_color_light", 0);
            themeColorDark = prefs.getInt("theme_color_dark", 0);
            language = prefs.getString("language", "system");
            appFont = prefs.getInt("app_font", 0);
            appTextSize = prefs.getInt("app_text_size", 100);
            dayStartTime = prefs.getFloat("day_start_time", 8f);
            dayEndTime = prefs.getFloat("day_end_time", 20f);
            amoled = prefs.getBoolean("use_amoled_in_day_night_mode", false);
            // The background uses the backgroundIndex computed in onCreate. Changes to the
            // time-based settings reach it only through recreate, which runs onCreate again.
            applyWindowTheme(this);
            // Any single difference triggers the update. For example, a text size changed from 100
            // to 110 on another screen recreates this one on resume. The float values are compared
            // exactly.
            if(previousTheme != theme || previousThemeColorLight != themeColorLight  || previousAppFont != appFont || !previousLanguage.equals(language) || previousThemeColorDark != themeColorDark || previousDayStartTime != dayStartTime || previousAppTextSize != appTextSize || previousDayEndTime != dayEndTime || previousAmoled != amoled)
            {
                // The previous copies are updated before recreate, so the comparison is false on
                // the next call unless a setting changes again.
                previousTheme = theme;
                previousThemeColorLight = themeColorLight;
                previousThemeColorDark = themeColorDark;
                previousDayStartTime = dayStartTime;
                previousDayEndTime = dayEndTime;
                previousAmoled = amoled;
                previousAppFont = appFont;
                previousLanguage = language;
                previousAppTextSize = appTextSize;
                recreate();
            }
        }
        catch(Exception e){}
    }
    public void applyWindowTheme(Activity act)
    {
        try
        {
            Window window = null;
            window = act.getWindow();
            // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS lets the window paint the status and navigation
            // bar colors set below.
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(act.getResources().getColor(R.color.topStatusBarColorMax));
            window.setNavigationBarColor(act.getResources().getColor(R.color.bottomNavColorMax));
            window.setBackgroundDrawableResource(backgroundDrawables[backgroundIndex]);
        }
        catch(Exception e){}
    }
    /**
     * Pager adapter whose pages are the activity's existing list and grid views rather than views
     * created per page.
     */
    public class ViewPagerAdapter extends PagerAdapter
    {
        int pageCount;
        String[] titles;
        /**
         * refreshList passes a count of 1 and one title.
         */
        public ViewPagerAdapter(int pageCount, String[] titles)
        {
            this.pageCount = pageCount;
            this.titles = titles;
        }
        /**
         * Removes the page view from the pager when the page is destroyed.
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object)
        {
            ((ViewPager)container)
                    .removeView((View)object);
        }
        @Override
        public int getCount()
        {
            return pageCount;
        }
        @Override
        public Object instantiateItem(ViewGroup container, int position)
        {
            View view;
            // The same listView or gridView instance is returned each time and added at index 0 of
            // the pager.
            view = getPageView(position);
            ((ViewPager)container)
                    .addView(view, 0);
            return view;
        }
        @Override
        public boolean isViewFromObject(View arg0, Object arg1)
        {
            // The page object returned by instantiateItem is the view itself, so identity is
            // enough for the match.
            return arg0 ==( (View) arg1 );
        }
        public View getPageView(int position)
        {
            // Only position 0 has a page, and with a count of 1 no other position is requested.
            if(position == 0)
            {
                if(mainService.getAlbumArtistsListType() == 4)
                    return gridView;
                else
                    return listView;
            }
            else
                return null;
        }
    }
}
