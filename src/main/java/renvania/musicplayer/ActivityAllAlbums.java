/*
 * Shows the library's albums as a list, a large grid or a small grid, and hosts a mini player bar
 * and menus to play, queue, edit, share or delete an album. The albums are built by grouping
 * MainService's tracks and sorting them by a stored label. Startup is chained: onResume binds
 * PreferencesService, that connection starts and binds MainService, and MainService's connection
 * either builds the list with reloadAlbums or waits behind a loading dialog until onRepeatChanged
 * builds it. reloadAlbums rebuilds albumItems, which findAlbum, the click handlers and the
 * single-page pager adapter all read. A 200 ms timer keeps the play button, seek bar and song
 * labels in step with the service, and look settings read before inflation are checked again on
 * each resume.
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
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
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
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.slider.Slider;

import app.model.Album;
import app.model.Playlist2;
import app.model.PlaylistListener;
import app.model.Song;
import app.model.SongViewHolder;
import app.ui.AlbumListAdapter;
import app.ui.BaseActivity;
import app.ui.MediaUtils;
import app.ui.SearchEmptyListAdapter;

import power.amp.musicplayer.pi.audioplayer.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

/**
 * Registered with MainService as a listener once bound. In this class onRepeatChanged rebuilds the
 * albums, onShuffleChanged closes the activity and onLoopChanged refreshes which bars are shown.
 */
public class ActivityAllAlbums extends BaseActivity implements PlaylistListener {

    /**
     * Created each time the sleep timer status dialog opens. It moves the countdown refresh from
     * the Timer thread onto the main thread.
     */
    Handler sleepHandler;
    /**
     * Created in onCreate on the main thread, so Runnables posted from updateTask run where views
     * may be changed; the Timer thread itself must not touch views.
     */
    Handler updateHandler;

    /**
     * Drives the mini player refresh from onCreate until onDestroy cancels it.
     */
    Timer updateTimer;
    /**
     * Stays null until the sleep timer status dialog first opens; each opening replaces it with a
     * new Timer.
     */
    Timer sleepTimer;

    TimerTask updateTask;
    TimerTask sleepTimerTask;

    LinearLayout rootLayout;
    LinearLayout headerLayout;
    LinearLayout bottomLayout;
    LinearLayout lowBottomLayout;

    /**
     * Its value runs from 0 to 1000 and stands for the fraction of the current track played, per
     * the mapping in the touch listener and the refresh task.
     */
    HorizontalSeekBar simpleSeekBar;

    ImageView playPauseButton;
    ImageView albumArtView;
    ImageView settingsButton;

    TextView songNameView;
    TextView artistNameView;

    TextView headerTextView;

    /**
     * The list and both grids are inflated once in onCreate without a parent; the pager adapter
     * attaches whichever matches the list type.
     */
    ListView listView;

    GridView gridView;
    GridView smallGridView;

    ViewPager viewPager;

    LayoutInflater layoutInflater;

    /**
     * Replaced on every reloadAlbums so the pager asks createPageView again and picks up a changed
     * list type.
     */
    AlbumsPagerAdapter pagerAdapter;

    /**
     * Rebuilt by every reloadAlbums and shared by all three views; the refresh task calls
     * notifyDataSetChanged on it when the track changes.
     */
    AlbumListAdapter albumsAdapter;
    /**
     * Set on the views instead of albumsAdapter whenever albumItems is empty.
     */
    SearchEmptyListAdapter emptyAdapter;

    /**
     * Set only after PreferencesService connects; reloadAlbums reads the album display settings
     * from it.
     */
    PreferencesService preferencesService;
    Intent preferencesIntent;
    boolean preferencesBound = false;

    /**
     * Opened in onCreate and read again by applyThemeIfChanged on every resume.
     */
    SharedPreferences settingsPrefs;

    /**
     * The last* fields hold the settings as they were when the current look was applied;
     * applyThemeIfChanged compares fresh values against them.
     */
    int lastAppTextSize;
    int lastAppFont;
    int lastLightColor = 0;
    int lastTheme = 0;
    String lastLanguage;
    int lastDarkThemeColor = 0;
    float lastDayStartTime;
    float lastDayEndTime;
    boolean lastAmoledInDayNight;

    /**
     * Index into backgroundDrawables returned by applyAutoTheme; applyWindowColors uses it to
     * choose the window background.
     */
    int backgroundIndex = 0;

    /**
     * Current settings values, refreshed from preferences by applyThemeIfChanged before the
     * comparison.
     */
    int appTextSize;
    int appFont;
    int theme = 0;
    float dayStartTime;
    float dayEndTime;
    boolean amoledInDayNight;
    String language;

    /**
     * Null until the MainService connection succeeds; most handlers call it inside try blocks, so
     * a call made before binding fails silently.
     */
    MainService mainService;
    Intent serviceIntent;
    boolean serviceBound = false;

    /**
     * Mirrors the last isPlaybackActive value seen by the refresh task; playPauseButtonClicked
     * decides between pause and resume from it.
     */
    boolean playing = false;
    /**
     * Starts at -2 so the first refresh tick fills the bar, unless the service also reports -2 as
     * the current id.
     */
    long currentSongId = -2;

    int themeColorLightPrivate = 0;
    int darkThemeColorPrivate = 0;

    /**
     * Holds minutes in the sleep timer picker but whole seconds in the status dialog.
     */
    int sleepTimerMinutes = 0;

    /**
     * Raw list of Album objects; null until the first reloadAlbums, so earlier reads throw and
     * land in the callers' catch blocks.
     */
    ArrayList albumItems;

    /**
     * Copy of the service's tracks sorted by title; the order decides which song founds each album
     * in reloadAlbums.
     */
    ArrayList sortedSongs;

    /**
     * Scroll states saved by reloadAlbums before the adapters are replaced and restored right
     * after.
     */
    Parcelable gridViewState = null;
    Parcelable listViewState = null;
    Parcelable smallGridViewState = null;

    /**
     * Non-null only while the sleep timer status dialog is open; the countdown tick writes to it
     * only then.
     */
    TextView sleepTimerText = null;

    /**
     * True while the user drags the seek bar, so the refresh task stops overwriting the value
     * under the finger.
     */
    boolean seekBarTracking = false;

    /**
     * Song ids sent for system delete confirmation, kept until onActivityResult gets the result.
     */
    ArrayList albumsToDelete;

    /**
     * Dialogs are kept in fields so the click listeners built before show() can cancel them.
     */
    AlertDialog playlistDialog;
    AlertDialog mainMenuDialog;
    AlertDialog albumMenuDialog;
    AlertDialog sleepTimerDialog;
    AlertDialog loadingDialog;

    /**
     * Touch start and end points of the bottom bar gesture, in view pixels.
     */
    float touchDownX = 0;
    float touchUpX = 0;
    float touchDownY = 0;
    float touchUpY = 0;

    /**
     * Minimum travel in pixels before a bottom bar gesture counts as a swipe.
     */
    final int swipeThreshold = 100;

    /**
     * Window backgrounds chosen by backgroundIndex; an index outside 0 to 2 makes
     * applyWindowColors skip the background.
     */
    int[] backgroundDrawables = {R.drawable.z_bk_1, R.drawable.z_bk_2, R.drawable.z_bk_3};

    /**
     * Pager adapter with one page. Its page is one of the pre-inflated list views, not a freshly
     * inflated layout.
     */
    public class AlbumsPagerAdapter extends PagerAdapter {

        int pageCount;
        String[] pageTitles;

        /**
         * pageTitles is stored but getPageTitle is not overridden here, so the pager gets no
         * titles from this class.
         */
        public AlbumsPagerAdapter (int pageCount, String[] pageTitles) {
            this.pageCount = pageCount;
            this.pageTitles = pageTitles;
        }

        /**
         * The page view is its own key object, which is what isViewFromObject relies on.
         */
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            //inflate the view associated with the page
            View pageView = createPageView(position);

            //add the page view to ViewPager
            ((ViewPager) container).addView(pageView, 0);

            //return the new page view object
            return pageView;
        }

        /**
         * Detaches the page view so the same list or grid can be attached again by the next
         * adapter.
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            //remove the view from ViewPager
            ((ViewPager) container).removeView((View) object);
        }

        /**
         * Identity check works because instantiateItem returns the page view itself as the key.
         */
        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == ((View) object);
        }

        /**
         * reloadAlbums always passes 1, so the pager has a single page.
         */
        @Override
        public int getCount() {
            return pageCount;
        }

        /**
         * For position 0, list type 5 gives the large grid and type 4 the small grid, but only
         * when albums exist. For example, type 5 with no albums falls back to listView, which then
         * shows emptyAdapter. Any other position returns null.
         */
        public View createPageView(int position) {
            View view = null;

            if (position == 0) {
                if (mainService.getAlbumsListType() == 5 && albumItems.size() > 0) {
                    view = gridView;
                } else if (mainService.getAlbumsListType() == 4 && albumItems.size() > 0) {
                    view = smallGridView;
                } else {
                    view = listView;
                }
            }

            return view;
        }

    }

    /**
     * Connection to MainService, bound from preferencesConnection after PreferencesService is up.
     */
    ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            try {
                MainService.LocalBinder binder = (MainService.LocalBinder) service;
                mainService = binder.getService();
                serviceBound = true;
                // Registers for the listener callbacks; onDestroy removes the registration before
                // unbinding.
                mainService.addListener(ActivityAllAlbums.this);
            } catch (Exception e) {
            }

            // Sets bar visibility from the service flags before the list is shown.
            updateHeaderVisibility();

            // When isLoading() is true, the album list is not built here. A loading dialog
            // is shown instead, and onRepeatChanged later reloads the albums and dismisses that
            // dialog.
            if (mainService.isLoading()) {
                showLoadingDialog();
            } else {
                reloadAlbums();
                // Runs after reloadAlbums so the scroll position passed in the intent applies to
                // the freshly set adapter.
                restoreScrollPosition();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Only the flag is cleared; mainService keeps its old reference.
            serviceBound = false;
        }
    };

    /**
     * MainService is started and bound only after PreferencesService connects. reloadAlbums reads
     * preferencesService.getAlbumsDisplaySettings(), so building the adapter needs both services.
     */
    ServiceConnection preferencesConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            try {
                PreferencesService.LocalBinder binder = (PreferencesService.LocalBinder) service;
                preferencesService = binder.getService();
                // A failed cast is swallowed, leaving preferencesService null and preferencesBound
                // false, yet MainService is still started below.
                preferencesBound = true;
            } catch (Exception e) {
            }

            try {
                // Start and bind the main service
                serviceIntent = new Intent(getApplicationContext(), MainService.class);
                // Starting the service as well as binding it keeps MainService alive after this
                // activity unbinds, since a started service runs until stopped.
                startForegroundService(serviceIntent);

                // The MainService connection callback fires later and does the first list build.
                bindService(serviceIntent, serviceConnection, Context.BIND_AUTO_CREATE);
            } catch (Exception e) {
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Only the flag is cleared; preferencesService keeps its old reference.
            preferencesBound = false;
        }
    };

    /**
     * Settings are applied before super.onCreate and setContentView so theme, locale, font and
     * text size are in effect when the layout inflates.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        try {
            // Each setting is read with a default and copied into its last* twin, so the first
            // applyThemeIfChanged sees no change and does not recreate.
            settingsPrefs = getApplicationContext().getSharedPreferences("my_settings", Context.MODE_PRIVATE);
            language = settingsPrefs.getString("language", "system");
            lastLanguage = language;
            appFont = settingsPrefs.getInt("app_font", 0);
            lastAppFont = appFont;
            appTextSize = settingsPrefs.getInt("app_text_size", 100);
            lastAppTextSize = appTextSize;
            theme = settingsPrefs.getInt("theme", 0);
            lastTheme = theme;
            themeColorLightPrivate = settingsPrefs.getInt("theme_color_light", 0);
            lastLightColor = themeColorLightPrivate;
            darkThemeColorPrivate = settingsPrefs.getInt("theme_color_dark", 0);
            lastDarkThemeColor = darkThemeColorPrivate;
            dayStartTime = settingsPrefs.getFloat("day_start_time", 8f);
            lastDayStartTime = dayStartTime;
            dayEndTime = settingsPrefs.getFloat("day_end_time", 20f);
            lastDayEndTime = dayEndTime;
            amoledInDayNight = settingsPrefs.getBoolean("use_amoled_in_day_night_mode", false);
            lastAmoledInDayNight = amoledInDayNight;
            // Set theme with manual background selection based on theme settings
            backgroundIndex = MediaUtils.applyAutoTheme(this, theme, dayStartTime, dayEndTime, themeColorLightPrivate, darkThemeColorPrivate, amoledInDayNight);
            MediaUtils.setAppLocale(this, language);
            MediaUtils.applyFontStyle(this, appFont);
            MediaUtils.applyTextSizeStyle(this, appTextSize);
        } catch (Exception e)
        {
        }

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_all_albums);

        rootLayout = (LinearLayout) findViewById(R.id.root);
        headerLayout = (LinearLayout) findViewById(R.id.header);
        bottomLayout = (LinearLayout) findViewById(R.id.bottom);

        lowBottomLayout = (LinearLayout) findViewById(R.id.low_bottom);

        simpleSeekBar = (HorizontalSeekBar) findViewById(R.id.simple_seek_bar);

        layoutInflater = LayoutInflater.from(this);

        // Inflated with a null parent so each can be added to the pager on its own; they are not
        // part of activity_all_albums.
        listView = (ListView) layoutInflater.inflate(R.layout.listview, null);
        gridView = (GridView) layoutInflater.inflate(R.layout.gridview, null);
        smallGridView = (GridView) layoutInflater.inflate(R.layout.gridview_small, null);

        viewPager = (ViewPager) findViewById(R.id.viewpager);

        albumArtView = (ImageView) findViewById(R.id.album_art);
        songNameView = (TextView) findViewById(R.id.song_name);
        artistNameView = (TextView) findViewById(R.id.artist_name);

        headerTextView = (TextView) findViewById(R.id.header_txt);

        playPauseButton = (ImageView) findViewById(R.id.play_pause);

        settingsButton = (ImageView) findViewById(R.id.settings_button);

        // Long press on the settings button opens a submenu of settings sections.
        settingsButton.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                try {
                    // The settings popup on long press appears only when isSettingsButtonLongClickable() is
                    // true, but the long press is consumed in both cases.
                    if (mainService.isSettingsButtonLongClickable()) {
                        // Show popup menu

                        PopupMenu popup = new PopupMenu(ActivityAllAlbums.this, view);
                        // Each menu item id below maps to one settings screen opener; they are
                        // called with a null view since none of them reads it.
                        getMenuInflater().inflate(R.menu.menu_sub_settings, popup.getMenu());

                        // The popup is shown before its listener is set; taps can only arrive
                        // after this method returns, so the listener is in place in time.
                        popup.show();

                        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                            @Override
                            public boolean onMenuItemClick(MenuItem item) {

                                try {

                                    if (item.getItemId() == R.id.general_ui) {

                                        settingsGeneralUIButtonClicked(null);

                                    } else if (item.getItemId() == R.id.themes) {

                                        settingsThemesButtonClicked(null);

                                    } else if (item.getItemId() == R.id.tabs_and_lists) {

                                        settingsTabsAndListsButtonClicked(null);

                                    } else if (item.getItemId() == R.id.playback_tab) {

                                        settingsPlaybackTabButtonClicked(null);

                                    } else if (item.getItemId() == R.id.library_and_database) {

                                        settingsLibraryAndDatabaseButtonClicked(null);

                                    } else if (item.getItemId() == R.id.audio_and_playback) {

                                        settingsAudioAndPlaybackButtonClicked(null);

                                    } else if (item.getItemId() == R.id.bluetooth_and_headphones) {

                                        settingsBluetoothAndHeadphonesButtonClicked(null);

                                    } else if (item.getItemId() == R.id.tags) {

                                        settingsTagsButtonClicked(null);

                                    } else if (item.getItemId() == R.id.album_arts) {

                                        settingsAlbumArtsButtonClicked(null);

                                    } else if (item.getItemId() == R.id.artist_images) {

                                        settingsArtistImagesButtonClicked(null);

                                    } else if (item.getItemId() == R.id.lyrics) {

                                        settingsLyricsButtonClicked(null);

                                    } else if (item.getItemId() == R.id.miscellaneous) {

                                        settingsMiscellaneousButtonClicked(null);

                                    }

                                } catch (Exception e) {
                                }

                                // Returning true marks every item click as handled, even ids that
                                // match no branch.
                                return true;
                            }
                        });

                    }
                } catch (Exception e) {}

                return true;
            }
        });

        // Changes while dragging are ignored; seeking happens only when the finger lifts.
        simpleSeekBar.addOnChangeListener(new Slider.OnChangeListener() {
            @Override
            public void onValueChange(Slider slider, float value, boolean fromUser) {

            }
        });

        simpleSeekBar.addOnSliderTouchListener(new Slider.OnSliderTouchListener() {
            @Override
            public void onStartTrackingTouch(Slider slider) {
                // Stops the refresh task from moving the bar while the user drags it.
                seekBarTracking = true;
            }

            @Override
            public void onStopTrackingTouch(Slider slider) {
                seekBarTracking = false;

                // Maps the 0 to 1000 value to a position in the track. For example, value 250 with
                // a duration of 200000 seeks to 50000.
                mainService.seek((int) ((slider.getValue() / 1000) * (float) mainService.getTrackDuration()));
            }

        });

        // Classifies a touch on the bottom bar as a horizontal swipe, a vertical swipe or a tap,
        // using the dominant axis of travel.
        lowBottomLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View arg0, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN: {
                        touchDownX = event.getX();
                        touchDownY = event.getY();
                        break;
                    }
                    case MotionEvent.ACTION_UP: {
                        touchUpX = event.getX();
                        touchUpY = event.getY();

                        // Both deltas use view coordinates, where Y grows downward, so a positive
                        // deltaY means the finger moved down.
                        float deltaX = touchUpX - touchDownX;
                        float deltaY = touchUpY - touchDownY;

                        // Example: down at (100, 50) and up at (250, 70) gives deltaX 150 and
                        // deltaY 20, so the horizontal branch runs and 150 > 100 calls
                        // onSwipeRight.
                        if (Math.abs(deltaX) > Math.abs(deltaY)) {
                            if (deltaX > swipeThreshold) {
                                onSwipeRight();
                            } else {
                                if (deltaX < -swipeThreshold) {
                                    onSwipeLeft();
                                } else {
                                    // Travel between 60 and 100 pixels on the dominant axis does
                                    // nothing; below 60 counts as a tap. For example, deltaX 80 is
                                    // ignored and deltaX 40 opens the player.
                                    if (Math.abs(deltaX) < 60) {
                                        bottomClicked(null);
                                    }
                                }
                            }

                        } else {
                            if (Math.abs(deltaY) > Math.abs(deltaX)) {
                                if (deltaY > swipeThreshold) {
                                    // deltaY above 100 means the finger moved down the screen;
                                    // that calls onSwipeUp, which is empty.
                                    onSwipeUp();
                                } else {
                                    if (deltaY < -swipeThreshold) {
                                        // deltaY below -100 means the finger moved up the screen;
                                        // that calls onSwipeDown, which opens the player.
                                        onSwipeDown();
                                    } else {
                                        if (Math.abs(deltaY) < 60) {
                                            bottomClicked(null);
                                        }
                                    }
                                }
                            } else {
                                // Equal magnitudes include a touch with no movement at all, where
                                // both deltas are 0, so a still tap opens the player.
                                if (Math.abs(deltaY) == Math.abs(deltaX)) {
                                    bottomClicked(null);
                                }
                            }
                        }

                        break;
                    }
                    default:
                        break;
                }
                // Returning false leaves the event to the view's own handling.
                return false;
            }
        });

        // Long press opens multi-select for the pressed album, read from the row's SongViewHolder
        // tag. With no albums the views show emptyAdapter, so the check skips it. Returning true
        // keeps a normal click from following.
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView parent, View v, final int position, long id) {
                if (albumItems.size() > 0) {
                    // Multi-select mode
                    openMultiSelect(((SongViewHolder) v.getTag()).albumName, ((SongViewHolder) v.getTag()).artistName);
                }

                return true;
            }
        });

        // Same long press handling as listView, for the large grid.
        gridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView parent, View v, final int position, long id) {
                if (albumItems.size() > 0) {
                    // Multi-select mode
                    openMultiSelect(((SongViewHolder) v.getTag()).albumName, ((SongViewHolder) v.getTag()).artistName);
                }

                return true;
            }
        });

        // Same long press handling as listView, for the small grid.
        smallGridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView parent, View v, final int position, long id) {
                if (albumItems.size() > 0) {
                    // Multi-select mode
                    openMultiSelect(((SongViewHolder) v.getTag()).albumName, ((SongViewHolder) v.getTag()).artistName);
                }

                return true;
            }
        });

        updateTimer = new Timer();

        updateHandler = new Handler();

        // Runs on the Timer thread and only posts work to updateHandler, so the view updates below
        // run on the main thread.
        updateTask = new TimerTask() {
            @Override
            public void run() {
                updateHandler.post(new Runnable() {
                    @Override
                    public void run() {

                        // Each of the three updates has its own try, so one failing (for example
                        // before the service binds) does not skip the others.
                        try {
                            // Synchronize play status
                            if (playing != mainService.isPlaybackActive()) {
                                // The icon changes only when the state flips, not on every tick.
                                playing = mainService.isPlaybackActive();

                                if (playing) {
                                    // Change button to pause
                                    playPauseButton.setImageResource(R.drawable.pause_1);
                                } else {
                                    // Change button to play
                                    playPauseButton.setImageResource(R.drawable.play_1);
                                }
                            }
                        } catch (Exception e) {}

                        try {
                            // Update seek bar progress indicator
                            if (!seekBarTracking) {
                                // Position is scaled to the 0 to 1000 range. For example, position
                                // 50000 of 200000 gives 250. A zero duration throws
                                // ArithmeticException, which the catch absorbs, leaving the bar
                                // where it was.
                                long progress = (mainService.getPosition() * 1000L) / mainService.getTrackDuration();

                                simpleSeekBar.setValue(progress);
                            }
                        } catch (Exception e) {}

                        try {
                            // Update song title and artist name for bottom bar
                            if (currentSongId != mainService.getCurrentTrackId()) {
                                currentSongId = mainService.getCurrentTrackId();

                                songNameView.setText(mainService.getCurrentTrackTitle());

                                artistNameView.setText(mainService.getArtistName());

                                albumArtView.setImageBitmap(mainService.getAlbumArtBitmap(getApplicationContext()));

                                // Redraws the album rows after a track change.
                                albumsAdapter.notifyDataSetChanged();
                            }
                        } catch (Exception e) {}

                    }
                });
            }
        };

        // First run after 100 ms, then every 200 ms until onDestroy cancels the timer.
        updateTimer.schedule(updateTask, 100, 200);
    }

    /**
     * Activities are opened with FLAG_ACTIVITY_REORDER_TO_FRONT, so an existing instance can get a
     * new intent here. setIntent makes getIntent return it, so restoreScrollPosition sees its
     * scroll extras.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        try {
            setIntent(intent);
        } catch (Exception e) {}

        super.onNewIntent(intent);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onPause() {

        super.onPause();

    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    /**
     * On resume, the activity binds the services when needed, applies changed settings and
     * restores a passed scroll position.
     */
    @Override
    public void onResume() {

        try {
            // The check uses serviceBound, the MainService flag, so PreferencesService is started
            // and bound again on each resume until MainService has connected.
            if (!serviceBound) {
                preferencesIntent = new Intent(ActivityAllAlbums.this, PreferencesService.class);
                startForegroundService(preferencesIntent);
                bindService(preferencesIntent, preferencesConnection, Context.BIND_AUTO_CREATE);
            }
        } catch (Exception e) {}

        // May call recreate, which rebuilds the activity with the new settings.
        applyThemeIfChanged();

        // Only done when MainService is bound, because restoreScrollPosition reads the list type
        // from it; before that, the connection callback restores the position.
        if (serviceBound) {
            restoreScrollPosition();
        }

        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onStart() {

        super.onStart();

    }

    @Override
    public void onStop() {

        super.onStop();

    }

    /**
     * Releases both services and both timers.
     */
    @Override
    public void onDestroy() {

        try {
            // MainService is unbound only if it was bound. removeListener comes first,
            // so the service stops calling into this activity.
            if (serviceBound) {
                mainService.removeListener(this);
                unbindService(serviceConnection);
                serviceBound = false;
            }
        } catch (Exception e) {}

        try {
            // Unbinding a connection that was never bound throws, which this catch absorbs.
            unbindService(preferencesConnection);
            preferencesBound = false;
        } catch (Exception e) {}

        try {
            // Stops the 200 ms refresh and the sleep timer tick so they no longer post work for a
            // destroyed activity.
            updateTimer.cancel();
            if (sleepTimer != null) {
                sleepTimer.cancel();
            }
        } catch (Exception e) {}

        super.onDestroy();

    }

    /**
     * findAlbum returns null for an unknown album, so the call throws and nothing opens.
     */
    public void goToAlbumArtist(String albumName, String artistName) {
        /*
         * Go to album artist songs.
         * Parameters: Album name, Album artist.
         * */

        try {
            // Uses the album's first album artist as the key the target screen receives.
            String albumArtistName = findAlbum(albumName, artistName).getFirstAlbumArtist();

            // Open album artist
            Intent i = new Intent(getApplicationContext(), ActivityAlbumArtistSongs.class);
            i.putExtra("album_artist_name", albumArtistName);
            try {
                i.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            } catch (Exception e) {}
            startActivity(i);
        } catch (Exception e) {}

    }

    public void goToComposer(String albumName, String artistName) {
        /*
         * Go to album composer songs.
         * Parameters: Album name, Album artist.
         * */

        try {
            // Uses the album's first composer as the key the target screen receives.
            String composerName = findAlbum(albumName, artistName).getFirstComposer();

            // Open composer
            Intent i = new Intent(getApplicationContext(), ActivityComposerSongs.class);
            i.putExtra("composer_name", composerName);
            try {
                i.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            } catch (Exception e) {}
            startActivity(i);
        } catch (Exception e) {}

    }

    public void goToGenre(String albumName, String artistName) {
        /*
         * Go to album genre songs.
         * Parameters: Album name, Album artist.
         * */

        try {
            // Uses the album's first genre name as the key the target screen receives.
            String genreName = findAlbum(albumName, artistName).getFirstGenre();

            // Open genre
            Intent i = new Intent(getApplicationContext(), ActivityGenreSongs.class);
            i.putExtra("genre_id", -1L);
            i.putExtra("genre_name", genreName);
            try {
                i.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            } catch (Exception e) {}
            startActivity(i);
        } catch (Exception e) {}

    }

    public void goToYear(String albumName, String artistName) {
        /*
         * Go to album year songs.
         * Parameters: Album name, Album artist.
         * */

        try {
            // The value from getMaxYear is what is passed as the year.
            int year = findAlbum(albumName, artistName).getMaxYear();

            // Open year
            Intent i = new Intent(getApplicationContext(), ActivityYearSongs.class);
            i.putExtra("year", year);
            try {
                i.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            } catch (Exception e) {}
            startActivity(i);
        } catch (Exception e) {}

    }

    /**
     * Opens the folder holding the album's first track. For example, a first track at
     * /music/rock/a.mp3 opens /music/rock.
     */
    public void goToFolder(String albumName, String artistName) {
        /*
         * Go to album folder songs.
         * Parameters: Album name, Album artist.
         * */

        try {
            // An album with no tracks makes getTrack(0) throw, so nothing opens.
            String path = getParentFolderPath(findAlbum(albumName, artistName).getTrack(0).getFilePath());

            // Open folder
            Intent i = new Intent(getApplicationContext(), ActivityFolderSongs.class);
            i.putExtra("folder_path", path);
            try {
                i.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            } catch (Exception e) {}
            startActivity(i);
        } catch (Exception e) {}

    }

    /**
     * Takes the first entry of the list that track 0's getComposers returns, with the service's
     * split-artists flag, and sends it as the artist name. An empty list throws and nothing opens.
     */
    public void goToArtist(String albumName, String artistName) {
        /*
         * Find album and go to its artist songs.
         * Parameters: Album name, Album artist.
         * */

        try {
            String artist = (String) findAlbum(albumName, artistName).getTrack(0).getComposers(mainService.isSplitArtists()).get(0);

            // Open artist
            Intent i = new Intent(getApplicationContext(), ActivityArtistSongs.class);
            i.putExtra("artist_name", artist);
            try {
                i.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            } catch (Exception e) {}
            startActivity(i);
        } catch (Exception e) {}

    }

    /**
     * Cuts the path at its last slash. For example, /sdcard/Music/song.mp3 gives /sdcard/Music and
     * /song.mp3 gives an empty result. A path with no slash makes substring throw, and a null path
     * throws too; both return the fallback.
     */
    public String getParentFolderPath (String path) {
        try {
            String parent = path.substring(0, path.lastIndexOf("/"));

            return parent;
        } catch (Exception e) {}

        return "";
    }

    /**
     * Safe to call when no loading dialog was ever shown, since the null check skips it.
     */
    public void dismissLoadingDialog() {
        try {
            if (loadingDialog != null) {
                loadingDialog.cancel();
            }
        } catch (Exception e) {}
    }

    /**
     * Returns the first album that matches, or null. When isSplitAlbums() is true, both name and
     * artist must match exactly (case-sensitive). Otherwise only the name must match, and the
     * artist argument is ignored.
     */
    public Album findAlbum(String albumName, String albumArtist) {
        if (mainService.isSplitAlbums()) {
            // Match album name and artist
            for (int i = 0; i < albumItems.size(); i++) {
                if (albumName.equals(((Album) albumItems.get(i)).getName()) && albumArtist.equals(((Album) albumItems.get(i)).getArtist())) {
                    return ((Album) albumItems.get(i));
                }
            }
        } else {
            // Match album name only
            for (int i = 0; i < albumItems.size(); i++) {
                if (albumName.equals(((Album) albumItems.get(i)).getName())) {
                    return ((Album) albumItems.get(i));
                }
            }
        }

        return null;
    }

    /**
     * Callers in this class pass song ids taken from songsToIds, despite the parameter name.
     */
    public void deleteAlbums(ArrayList TO_DELETE_POSITIONS) {
        // Delete selected songs

        try {
            deleteSongs(TO_DELETE_POSITIONS);
        } catch (Exception e) {}
    }

    /**
     * Turns song ids into MediaStore audio URIs and asks the system to confirm deleting them. Ids
     * of zero or less are skipped and counted in a toast. For example, ids 12, -1 and 30 give two
     * URIs and a toast count of 1.
     */
    private void deleteSongs(ArrayList TO_DELETE_URIS) {

        // Replaces any list left over from an earlier request that was not confirmed.
        albumsToDelete = new ArrayList();

        // The requested ids are kept until onActivityResult, because the system confirmation
        // returns only a result code and not the list of ids.

        final List<Uri> urisToModify = new ArrayList<>();

        for (int i = 0; i < TO_DELETE_URIS.size(); i++) {
            // Each element is cast to Long; any other type throws, and deleteAlbums absorbs it
            // before any request is sent.
            if ((Long) TO_DELETE_URIS.get(i) > 0) {
                urisToModify.add(ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, (Long) TO_DELETE_URIS.get(i)));
                albumsToDelete.add(TO_DELETE_URIS.get(i));
            }
        }

        // The shortfall, requested minus kept, fills the count in the message.
        if (urisToModify.size() < TO_DELETE_URIS.size()) {
            mainService.showToastMessage(String.format(Locale.getDefault(), getString(R.string.no_write_permission_for_this_many_files), (TO_DELETE_URIS.size() - urisToModify.size())));
        }

        if (urisToModify.size() > 0) {
            // subList over the full range is a view of the same list.
            final List<Uri> editUriList = urisToModify.subList(0, urisToModify.size());
            // createDeleteRequest returns a PendingIntent that shows the platform's own
            // confirmation; no file is removed until the user accepts.
            final PendingIntent pi = MediaStore.createDeleteRequest (getContentResolver(), editUriList);

            try {
                // The user's answer comes back to onActivityResult with request code 1236.
                startIntentSenderForResult(pi.getIntentSender(), 1236,
                        null, 0, 0,
                        0);
            } catch (Exception e) {
            }
        }
    }

    /**
     * On an accepted delete, the service drops the confirmed tracks and the pending ids are
     * cleared. A cancelled request leaves albumsToDelete in place until the next delete replaces
     * it.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        try {
            if (requestCode == 1236 && resultCode == RESULT_OK) {
                // Deleted successfully
                mainService.removeTracks(albumsToDelete);

                albumsToDelete.clear();

                mainService.showToast(getApplicationContext(), getString(R.string.deleted_successfully), Toast.LENGTH_SHORT);
            } else if (requestCode == 1237 && resultCode == RESULT_OK) {
                // Deleted successfully
                mainService.removeTracks(albumsToDelete);

                albumsToDelete.clear();

                // The 1237 branch also closes this activity once the tracks are removed.
                finish();

                mainService.showToast(getApplicationContext(), getString(R.string.deleted_successfully), Toast.LENGTH_SHORT);
            }
        } catch (Exception e) {}
    }

    /**
     * Builds content URIs for every id, with no filter on the id value, and offers them through a
     * share chooser as audio.
     */
    public void shareAlbums(ArrayList SHARE_URIS) {
        // Share selected songs

        try {
            ArrayList albumsToShare = new ArrayList();

            for (int i = 0; i < SHARE_URIS.size(); i++) {
                final Uri u = ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, (Long) SHARE_URIS.get(i));
                albumsToShare.add(u);
            }

            Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND_MULTIPLE);
            shareIntent.setType("audio/*");
            shareIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, albumsToShare);
            startActivity(Intent.createChooser(shareIntent, getResources().getString(R.string.share)));
        } catch (Exception e) {}

    }

    /**
     * Failures inside the service call are swallowed, so the caller gets no signal.
     */
    public void addSongToPlaylist(ArrayList ADD_SONGS, String playlistName) {
        // Add selected song to playlist

        try {
            mainService.addSongsToPlaylist(playlistName, ADD_SONGS);
        } catch (Exception e) {}
    }

    /**
     * Builds a dialog with a new playlist row and, for each playlist in sorted order, a name row
     * and a divider. Each name row carries the playlist name as its tag, and a tap adds the songs
     * to that playlist.
     */
    public void showPlaylistChooser(final ArrayList songsToAdd, View view) {
        try {
            LayoutInflater inflater = LayoutInflater.from(this);
            final LinearLayout root = (LinearLayout) inflater.inflate(R.layout.layout_dialog_menu_playlists_list, null);
            final LinearLayout newPlaylist = (LinearLayout) root.findViewById(R.id.new_playlist);
            final LinearLayout itemsContainer = (LinearLayout) root.findViewById(R.id.items_container);

            newPlaylist.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showCreatePlaylistDialog(songsToAdd);

                    // playlistDialog is assigned when the dialog is shown below, and a row can
                    // only be tapped after that.
                    playlistDialog.cancel();
                }
            });

            for (int j = 0; j < mainService.getSortedPlaylists().size(); j++) {
                final TextView menuItem = (TextView) inflater.inflate(R.layout.layout_playlist_item_text, root, false);
                final LinearLayout menuItemDivider = (LinearLayout) inflater.inflate(R.layout.layout_playlist_item_divider, root, false);

                menuItem.setText(((Playlist2) mainService.getSortedPlaylists().get(j)).getName());
                menuItem.setTag(((Playlist2) mainService.getSortedPlaylists().get(j)).getName());

                menuItem.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Add song to playlist
                        addSongToPlaylist(songsToAdd, (String) view.getTag());

                        playlistDialog.cancel();
                    }
                });

                itemsContainer.addView(menuItem);
                itemsContainer.addView(menuItemDivider);
            }

            AlertDialog.Builder menuDialogBuilder = new AlertDialog.Builder(this);
            menuDialogBuilder.setView(root);
            // The shown dialog is kept so the row listeners can close it.
            playlistDialog = menuDialogBuilder.show();
        } catch (Exception e) {}
    }

    /**
     * Asks for a playlist name and creates a playlist holding songsToAdd.
     */
    public void showCreatePlaylistDialog(final ArrayList songsToAdd) {
        try {
            LayoutInflater li = LayoutInflater.from(this);
            View promptsView = li.inflate(R.layout.layout_dialog_create_playlist, null);

            final EditText editText = (EditText) promptsView.findViewById(R.id.edit_text);

            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);

            // Set layout view to alertdialog builder
            alertDialogBuilder.setView(promptsView);

            // Set dialog buttons
            alertDialogBuilder.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int id) {

                    // Create new playlist
                    String name = editText.getText().toString().trim();
                    // Check if name is not empty
                    if (!name.isEmpty()) {
                        mainService.createPlaylistWithSongs(songsToAdd, name);
                    } else {
                        try {
                            mainService.showToast(getApplicationContext(), getString(R.string.empty_name), Toast.LENGTH_SHORT);
                        } catch (Exception e) {}
                    }
                    dialog.cancel();

                }
            });

            alertDialogBuilder.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {

                    dialog.cancel();
                }
            });

            // Show alert dialog
            alertDialogBuilder.show();
        } catch (Exception e) {}
    }

    /**
     * The view argument is ignored, so gesture code can call this with null.
     */
    public void bottomClicked(View v) {
        openPlayer();
    }

    public void openPlayer() {
        try {
            Intent i = new Intent(getApplicationContext(), ActivityPlayer.class);
            try {
                i.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            } catch (Exception e) {}
            startActivity(i);
        } catch (Exception e) {}
    }

    public void onSwipeLeft() {
    }

    public void onSwipeRight() {
    }

    public void onSwipeUp() {

    }

    /**
     * Reached from the touch listener when the finger ends more than 100 px above where it
     * started, and opens the player like a tap.
     */
    public void onSwipeDown() {
        try {
            bottomClicked(null);
        } catch (Exception e) {}
    }

    /**
     * Opens the tag editor in cover-change mode for every track of the album.
     */
    public void changeAlbumCover(String albumName, String artistName) {
        // Open album cover chooser
        try {

            ArrayList songIds = new ArrayList();

            songIds.addAll(mainService.songsToIds(mainService.findTracks(albumName, artistName)));

            // The ids are handed to the service through setTracksToEdit before the editor starts.
            // An album with no tracks shows a toast instead.
            if (songIds.size() > 0) {
                mainService.setTracksToEdit(songIds);

                Intent intent = new Intent(this, ActivityEditTags3.class);
                intent.putExtra("edit_tags_command", "change_cover");

                try {
                    intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                } catch (Exception e) {}

                startActivity(intent);

            } else {
                mainService.showToast(getApplicationContext(), getResources().getString(R.string.empty_list), Toast.LENGTH_SHORT);
            }
        } catch (Exception e) {}

    }

    /**
     * Opens the tag editor in rename mode for every track of the album, passing the current name
     * as the starting text. An album with no tracks shows a toast instead.
     */
    public void renameAlbum(String albumName, String artistName) {
        try {

            ArrayList songIds = new ArrayList();

            songIds.addAll(mainService.songsToIds(mainService.findTracks(albumName, artistName)));

            if (songIds.size() > 0) {
                mainService.setTracksToEdit(songIds);

                Intent intent = new Intent(this, ActivityEditTags2.class);
                intent.putExtra("edit_tags_command", "rename_album");
                intent.putExtra("old_text", albumName);

                try {
                    intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                } catch (Exception e) {}

                startActivity(intent);

            } else {
                mainService.showToast(getApplicationContext(), getResources().getString(R.string.empty_list), Toast.LENGTH_SHORT);
            }
        } catch (Exception e) {}
    }

    /**
     * Sets which header, bottom bar, seek bar and button views are shown, from the service's
     * display flags.
     */
    public void updateHeaderVisibility() {
        try {
            // The extended header bar flag controls three views together. The extended header bar and its
            // divider show only with the extended header bar on, and the bottom margin shows only outside it.
            findViewById(R.id.extended_header_bar).setVisibility(mainService.isShowExtendedHeaderBar() ? View.VISIBLE : View.GONE);
            findViewById(R.id.header_2_divider).setVisibility(mainService.isShowExtendedHeaderBar() ? View.VISIBLE : View.GONE);
            findViewById(R.id.header_margin_bottom).setVisibility(mainService.isShowExtendedHeaderBar() ? View.GONE : View.VISIBLE);
            findViewById(R.id.extended_bottom_bar).setVisibility(mainService.isShowExtendedBottomBar() ? View.VISIBLE : View.GONE);
            // Floating buttons show only when the extended header bar is off and floating buttons
            // in lists are on; either condition alone hides them.
            findViewById(R.id.floating_buttons_container).setVisibility(mainService.isShowExtendedHeaderBar() || !mainService.isShowFloatingButtonsInLists() ? View.GONE : View.VISIBLE);

            // The seek bar and its placeholder need both the extended bottom bar and the simple
            // seek bar flag.
            findViewById(R.id.simple_seek_bar).setVisibility(mainService.isShowExtendedBottomBar() && mainService.isShowSimpleSeekBar() ? View.VISIBLE : View.GONE);

            findViewById(R.id.seek_bar_placeholder).setVisibility(mainService.isShowExtendedBottomBar() && mainService.isShowSimpleSeekBar() ? View.VISIBLE : View.GONE);

            // The divider takes the seek bar's place: it shows with the extended bottom bar only
            // when the seek bar is off.
            findViewById(R.id.bottom_1_divider).setVisibility(mainService.isShowExtendedBottomBar() && !mainService.isShowSimpleSeekBar() ? View.VISIBLE : View.GONE);

            findViewById(R.id.up_arrow).setVisibility(mainService.isShowBottomBarUpArrow() ? View.VISIBLE : View.GONE);
            // The prev and next buttons both follow isShowBottomBarPreviousNextButtons().
            findViewById(R.id.prev).setVisibility(mainService.isShowBottomBarPreviousNextButtons() ? View.VISIBLE : View.GONE);
            findViewById(R.id.next).setVisibility(mainService.isShowBottomBarPreviousNextButtons() ? View.VISIBLE : View.GONE);

            // The bottom bar itself is always made visible, whatever the flags.
            findViewById(R.id.bottom).setVisibility(View.VISIBLE);
        } catch (Exception e) {
        }
    }

    /**
     * Only stores the label; the caller runs reloadAlbums to apply the new order.
     */
    public void setSortType(String label) {
        try {
            mainService.setSortAlbums(label);
        } catch (Exception e) {}
    }

    /**
     * Only stores the type; the caller runs reloadAlbums so the pager picks the matching view.
     */
    public void setAlbumListType(int sort) {
        try {
            mainService.setAlbumsListType(sort);
        } catch (Exception e) {}
    }

    /**
     * Follows the normal connection path, a rebuild then a scroll restore, and then closes the
     * loading dialog opened at connection time or by refreshButtonClicked.
     */
    @Override
    public void onRepeatChanged(boolean isRepeat) {
        reloadAlbums();
        restoreScrollPosition();
        dismissLoadingDialog();
    }

    /**
     * Any shuffle change closes this screen.
     */
    @Override
    public void onShuffleChanged(boolean isShuffle) {
        finish();
    }

    @Override
    public void onLoopChanged(boolean isLoop) {
        updateHeaderVisibility();
    }

    /**
     * Sort change callbacks do nothing here; sort changes made in this screen rebuild through
     * reloadAlbums instead.
     */
    @Override
    public void onSortChanged(String sort) {

    }

    /**
     * Opens the album's song list using the id, name and artist stored in the row's SongViewHolder
     * tag.
     */
    public void albumClicked(View v) {
        try {
            long albumId = ((SongViewHolder) v.getTag()).albumId;
            String albumName = ((SongViewHolder) v.getTag()).albumName;
            String artistName = ((SongViewHolder) v.getTag()).artistName;
            Intent i = new Intent(getApplicationContext(), ActivityAlbumSongs.class);
            i.putExtra("album_name", albumName);
            i.putExtra("artist_name", artistName);
            i.putExtra("album_id", albumId);
            try {
                i.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            } catch (Exception e) {}
            startActivity(i);
        } catch (Exception e) {}
    }

    /**
     * Starts the album's first track at once, then sets the play source to all of its track ids
     * under the album's name. An album with no tracks throws on get(0), so nothing plays and no
     * toast shows.
     */
    public void albumsListImageClicked(View v) {
        // Play the album whose image was clicked
        try {
            String albumName = ((SongViewHolder) v.getTag()).albumName;
            String artistName = ((SongViewHolder) v.getTag()).artistName;
            mainService.playTrackNow(mainService.findTracks(albumName, artistName).get(0).getId());
            mainService.setPlaylistSource(mainService.toIdArray(mainService.findTracks(albumName, artistName)), albumName, getString(R.string.album), false, false);
            mainService.showToast(getApplicationContext(), getString(R.string.playing_this_album), Toast.LENGTH_SHORT);
        } catch (Exception e) {}
    }

    /**
     * Applies a scroll position passed in the intent under the keys openMultiSelect writes, then
     * removes those keys so a later resume does not scroll again.
     */
    public void restoreScrollPosition() {
        try {
            int index = getIntent().getIntExtra("tmp1", -1);
            int top = getIntent().getIntExtra("tmp2", -1);
            boolean hasOffset = getIntent().hasExtra("tmp2");
            // The saved view state is read but not used; it is removed with the other extras
            // below.
            getIntent().getParcelableExtra("tmp5");

            getIntent().removeExtra("tmp1");
            getIntent().removeExtra("tmp2");
            getIntent().removeExtra("tmp5");
            getIntent().removeExtra("intent_extra");

            // Scrolls only when an index was passed and the offset key exists. For example, index
            // 12 and top -40 put list row 12 with its top 40 px above the list's top; grids use
            // the index only.
            if (index != -1 && hasOffset) {
                // Scroll to last position
                if (mainService.getAlbumsListType() == 5) {
                    gridView.setSelection(index);
                } else if (mainService.getAlbumsListType() == 4) {
                    smallGridView.setSelection(index);
                } else {
                    listView.setSelectionFromTop(index, top);
                }
            }
        } catch (Exception e) {}
    }

    /**
     * Re-reads the look settings, reapplies window colors every time and recreates the activity
     * when any setting differs from the snapshot taken when the current look was applied.
     */
    public void applyThemeIfChanged() {
        try {
            theme = settingsPrefs.getInt("theme", 0);
            themeColorLightPrivate = settingsPrefs.getInt("theme_color_light", 0);
            darkThemeColorPrivate = settingsPrefs.getInt("theme_color_dark", 0);
            language = settingsPrefs.getString("language", "system");
            appFont = settingsPrefs.getInt("app_font", 0);
            appTextSize = settingsPrefs.getInt("app_text_size", 100);
            dayStartTime = settingsPrefs.getFloat("day_start_time", 8f);
            dayEndTime = settingsPrefs.getFloat("day_end_time", 20f);
            amoledInDayNight = settingsPrefs.getBoolean("use_amoled_in_day_night_mode", false);
            applyWindowColors(this);
            // Floats are compared exactly, so any stored change to a day time counts.
            if (lastTheme != theme || lastLightColor != themeColorLightPrivate || lastAppFont != appFont || !lastLanguage.equals(language) || lastDarkThemeColor != darkThemeColorPrivate || lastDayStartTime != dayStartTime || lastAppTextSize != appTextSize || lastDayEndTime != dayEndTime || lastAmoledInDayNight != amoledInDayNight) {

                // The snapshot is updated before recreate, which rebuilds the activity; onCreate
                // then reads the same stored values again.
                lastTheme = theme;
                lastLightColor = themeColorLightPrivate;
                lastDarkThemeColor = darkThemeColorPrivate;
                lastDayStartTime = dayStartTime;
                lastDayEndTime = dayEndTime;
                lastAmoledInDayNight = amoledInDayNight;
                lastAppFont = appFont;
                lastLanguage = language;
                lastAppTextSize = appTextSize;

                recreate();
            }
        } catch (Exception e) {}
    }

    /**
     * Captures the first visible item, its top offset and the saved state of the view matching the
     * list type, and passes them with the album identity to the multi-select screen. With no
     * visible children, getChildAt(0) is null, the call throws and nothing opens.
     */
    public void openMultiSelect(String albumName, String artistName) {
        try {
            // Open multi-select activity

            int index;
            int top;
            // This local shadows the listViewState field; the field is not changed here.
            Parcelable listViewState;

            if (mainService.getAlbumsListType() == 5) {
                index = gridView.getFirstVisiblePosition();
                top = gridView.getChildAt(0).getTop();
                listViewState = gridView.onSaveInstanceState();
            } else if (mainService.getAlbumsListType() == 4) {
                index = smallGridView.getFirstVisiblePosition();
                top = smallGridView.getChildAt(0).getTop();
                listViewState = smallGridView.onSaveInstanceState();
            } else {
                index = listView.getFirstVisiblePosition();
                top = listView.getChildAt(0).getTop();
                listViewState = listView.onSaveInstanceState();
            }

            Intent intent = new Intent(getApplicationContext(), ActivityMultiSelectAlbums.class);
            try {
                intent.putExtra("tmp1", index);
                intent.putExtra("tmp2", top);
                intent.putExtra("tmp5", listViewState);
                intent.putExtra("tmp3", albumName);
                intent.putExtra("tmp4", artistName);
                intent.putExtra("intent_extra", "albums");
            } catch (Exception e) {}
            try {
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            } catch (Exception e) {}
            startActivity(intent);
        } catch (Exception e) {}
    }

    /**
     * Opens the list type chooser only on page 0 and only when albums exist; an empty list shows a
     * toast.
     */
    public void viewAsButtonClicked(View view) {
        try {
            if (albumItems.size() != 0) {
                if (viewPager.getCurrentItem() == 0) {
                    openSettingsListsAlbumsChooser();
                }
            } else {
                try {
                    mainService.showToast(getApplicationContext(), getString(R.string.empty_list), Toast.LENGTH_SHORT);
                } catch (Exception e) {}
            }
        } catch (Exception e) {}
    }

    /**
     * Shows a radio chooser of album list types, pre-checked from the current type, and applies
     * the choice on OK.
     */
    public void openSettingsListsAlbumsChooser() {
        // Choose albums list type
        try {
            View promptsView = LayoutInflater.from(this).inflate(R.layout.chooser_albums_list_type, null);

            final RadioGroup chooser = (RadioGroup) promptsView.findViewById(R.id.chooser);

            int listType = mainService.getAlbumsListType();

            // Type n checks radio child 2(n-1); for example, type 3 checks child 4. A type outside
            // 1 to 5 leaves nothing checked.
            if (listType == 1) {
                ((RadioButton) chooser.getChildAt(0)).setChecked(true);
            } else if (listType == 2) {
                ((RadioButton) chooser.getChildAt(2)).setChecked(true);
            } else if (listType == 3) {
                ((RadioButton) chooser.getChildAt(4)).setChecked(true);
            } else if (listType == 4) {
                ((RadioButton) chooser.getChildAt(6)).setChecked(true);
            } else if (listType == 5) {
                ((RadioButton) chooser.getChildAt(8)).setChecked(true);
            }

            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);

            // Set layout view to alertdialog builder
            alertDialogBuilder.setView(promptsView);

            // Not cancelable, so the dialog closes only through its button.
            alertDialogBuilder.setCancelable(false);

            // Set dialog buttons
            alertDialogBuilder.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int id) {

                    // A checked id matching no branch leaves the type unchanged, but the list is
                    // still rebuilt.
                    int checkedRadioButton = chooser.getCheckedRadioButtonId();

                    if (checkedRadioButton == R.id.list_type_1) {
                        setAlbumListType(1);
                    } else if (checkedRadioButton == R.id.list_type_2) {
                        setAlbumListType(2);
                    } else if (checkedRadioButton == R.id.list_type_3) {
                        setAlbumListType(3);
                    } else if (checkedRadioButton == R.id.list_type_4) {
                        setAlbumListType(4);
                    } else if (checkedRadioButton == R.id.list_type_5) {
                        setAlbumListType(5);
                    }

                    dialog.cancel();

                    // Rebuilding gives the pager a new adapter, so the view for the chosen type is
                    // attached.
                    reloadAlbums();
                }

            });

            // Show alert dialog
            alertDialogBuilder.show();

        } catch (Exception e) {}
    }

    public void settingsButtonClicked(View view) {
        try {
            Intent intent = new Intent(getApplicationContext(), ActivitySettings.class);

            try {
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            } catch (Exception e) {
            }

            startActivity(intent);
        } catch (Exception e) {
        }
    }

    public void prevButtonClicked(View view) {
        try {
            mainService.skipBackOrPrevious();
        } catch (Exception e) {
        }
    }

    public void nextButtonClicked(View view) {
        try {
            mainService.playNext();
        } catch (Exception e) {
        }
    }

    public void eqButtonClicked(View view) {
        // Open equalizer

        try {
            startActivity(new Intent(getApplicationContext(), ActivityEqualizer.class));
        } catch (Exception e) {
        }
    }

    /**
     * Uses the cached playing flag, which can lag the service by up to one 200 ms tick.
     */
    public void playPauseButtonClicked(View view) {
        try {
            if (playing) {
                mainService.pauseOrStopPlayback();
            } else {
                mainService.resumePlayback();
            }
        } catch (Exception e) {
        }
    }

    /**
     * Calls closeApp only when MainService is bound.
     */
    public void exitButtonClicked(View view) {
        try {
            if (serviceBound) {
                mainService.closeApp();
            }
        } catch (Exception e) {
        }
    }

    public void backButtonClicked(View view) {
        finish();
    }

    /**
     * Rebuilds albumItems from the service's tracks, sorts it by the stored label, sets the
     * adapters and attaches the matching view to the pager. It needs both services bound: any
     * failed step is swallowed and later steps run on whatever state is left.
     */
    public void reloadAlbums() {

        // Save view state
        try {
            // Scroll states are saved before the adapters are swapped and restored after, so a
            // rebuild keeps each view's position.
            gridViewState = gridView.onSaveInstanceState();
            listViewState = listView.onSaveInstanceState();
            smallGridViewState = smallGridView.onSaveInstanceState();
        } catch (Exception e) {
        }

        try {
            // Titles are compared in upper case, so "abba" and "ABBA" tie.
            sortedSongs = new ArrayList();
            sortedSongs.addAll(mainService.getTracks());

            Collections.sort(sortedSongs, new Comparator<Song>() {
                @Override
                public int compare(Song song1, Song song2) {
                    return song1.getTitle().toUpperCase().compareTo(song2.getTitle().toUpperCase());
                }
            });
        } catch (Exception e) {
        }

        try {
            albumItems = new ArrayList();

            // Albums are grouped through findAlbum, so the grouping key follows its mode. When
            // isSplitAlbums() is false, same-named albums by different artists merge into one entry.
            // The first song seen in title order provides the album's id, name and artist.
            for (int i = 0; i < sortedSongs.size(); i++) {
                // Add this song to the album
                if (findAlbum(((Song) sortedSongs.get(i)).getAlbum(), ((Song) sortedSongs.get(i)).getArtistNames()) != null) {
                    // Album already exists
                    findAlbum(((Song) sortedSongs.get(i)).getAlbum(), ((Song) sortedSongs.get(i)).getArtistNames()).addTrack((Song) sortedSongs.get(i));
                } else {
                    // Album doesn't exist
                    Album ent = new Album(((Song) sortedSongs.get(i)).getAlbumId(), ((Song) sortedSongs.get(i)).getAlbum(), ((Song) sortedSongs.get(i)).getArtistNames());

                    ent.addTrack((Song) sortedSongs.get(i));
                    albumItems.add(ent);
                }
            }

            // Name order is always applied first. Collections.sort is stable, so albums that tie
            // in the label's key below keep this name order; for example, two albums by the same
            // artist stay alphabetical under "artist".
            Collections.sort(albumItems, new Comparator<Album>() {
                @Override
                public int compare(Album album1, Album album2) {
                    return album1.getName().toUpperCase().compareTo(album2.getName().toUpperCase());
                }
            });

            // Order list
            String label = mainService.getSortAlbums();

            if (label.equals("name_inverse")) {
                // Sort by name reversed
                Collections.sort(albumItems, new Comparator<Album>() {
                    @Override
                    public int compare(Album album1, Album album2) {
                        return album2.getName().toUpperCase().compareTo(album1.getName().toUpperCase());
                    }
                });
            } else if (label.equals("artist")) {
                // Sort by artist
                Collections.sort(albumItems, new Comparator<Album>() {
                    @Override
                    public int compare(Album album1, Album album2) {
                        return album1.getArtist().toUpperCase().compareTo(album2.getArtist().toUpperCase());
                    }
                });
            } else if (label.equals("artist_inverse")) {
                // Sort by artist reversed
                Collections.sort(albumItems, new Comparator<Album>() {
                    @Override
                    public int compare(Album album1, Album album2) {
                        return album2.getArtist().toUpperCase().compareTo(album1.getArtist().toUpperCase());
                    }
                });
            } else if (label.equals("album_artist")) {
                // Sort by album artist
                Collections.sort(albumItems, new Comparator<Album>() {
                    @Override
                    public int compare(Album album1, Album album2) {
                        return album1.getFirstAlbumArtist().toUpperCase().compareTo(album2.getFirstAlbumArtist().toUpperCase());
                    }
                });
            } else if (label.equals("album_artist_inverse")) {
                // Sort by album artist reversed
                Collections.sort(albumItems, new Comparator<Album>() {
                    @Override
                    public int compare(Album album1, Album album2) {
                        return album2.getFirstAlbumArtist().toUpperCase().compareTo(album1.getFirstAlbumArtist().toUpperCase());
                    }
                });
            } else if (label.equals("composer")) {
                // Sort by composer
                Collections.sort(albumItems, new Comparator<Album>() {
                    @Override
                    public int compare(Album album1, Album album2) {
                        return album1.getFirstComposer().toUpperCase().compareTo(album2.getFirstComposer().toUpperCase());
                    }
                });
            } else if (label.equals("composer_inverse")) {
                // Sort by composer reversed
                Collections.sort(albumItems, new Comparator<Album>() {
                    @Override
                    public int compare(Album album1, Album album2) {
                        return album2.getFirstComposer().toUpperCase().compareTo(album1.getFirstComposer().toUpperCase());
                    }
                });
            } else if (label.equals("genre")) {
                // Sort by genre
                Collections.sort(albumItems, new Comparator<Album>() {
                    @Override
                    public int compare(Album album1, Album album2) {
                        return album1.getFirstGenre().toUpperCase().compareTo(album2.getFirstGenre().toUpperCase());
                    }
                });
            } else if (label.equals("genre_inverse")) {
                // Sort by genre reversed
                Collections.sort(albumItems, new Comparator<Album>() {
                    @Override
                    public int compare(Album album1, Album album2) {
                        return album2.getFirstGenre().toUpperCase().compareTo(album1.getFirstGenre().toUpperCase());
                    }
                });
            } else if (label.equals("date")) {
                // Sort by time added
                Collections.sort(albumItems, new Comparator<Album>() {
                    @Override
                    public int compare(Album album1, Album album2) {
                        // Ascending date uses each album's earliest time, and the difference is
                        // cast to int; for example, times 1000 and 4000 give -3000, so the first
                        // album comes first.
                        return (int) (album1.getEarliestTime() - album2.getEarliestTime());
                    }
                });
            } else if (label.equals("date_inverse")) {
                // Sort by time added reversed
                Collections.sort(albumItems, new Comparator<Album>() {
                    @Override
                    public int compare(Album album1, Album album2) {
                        // Descending date uses each album's latest time.
                        return (int) (album2.getLatestTime() - album1.getLatestTime());
                    }
                });
            } else if (label.equals("year")) {
                // Sort by year
                Collections.sort(albumItems, new Comparator<Album>() {
                    // Ascending year uses getMinYear and descending year uses
                    // getMaxYear, following the same asymmetric pattern as the date sort.
                    @Override
                    public int compare(Album album1, Album album2) {
                        // Difference of minimum years; for example, 1999 and 2005 give -6, so the
                        // 1999 album comes first.
                        return album1.getMinYear() - album2.getMinYear();
                    }
                });
            } else if (label.equals("year_inverse")) {
                // Sort by year reversed
                Collections.sort(albumItems, new Comparator<Album>() {
                    @Override
                    public int compare(Album album1, Album album2) {
                        return album2.getMaxYear() - album1.getMaxYear();
                    }
                });
            } else if (label.equals("duration")) {
                // Sort by duration
                Collections.sort(albumItems, new Comparator<Album>() {
                    @Override
                    public int compare(Album album1, Album album2) {
                        // Difference of total durations cast to int; a shorter album comes first.
                        return (int) (album1.getTotalDuration() - album2.getTotalDuration());
                    }
                });
            } else if (label.equals("duration_inverse")) {
                // Sort by duration reversed
                Collections.sort(albumItems, new Comparator<Album>() {
                    @Override
                    public int compare(Album album1, Album album2) {
                        return (int) (album2.getTotalDuration() - album1.getTotalDuration());
                    }
                });
            } else if (label.equals("tracks_count")) {
                // Sort by tracks count
                Collections.sort(albumItems, new Comparator<Album>() {
                    @Override
                    public int compare(Album album1, Album album2) {
                        // Fewer tracks come first.
                        return album1.getTrackCount() - album2.getTrackCount();
                    }
                });
            } else if (label.equals("tracks_count_inverse")) {
                // Sort by tracks count reversed
                Collections.sort(albumItems, new Comparator<Album>() {
                    @Override
                    public int compare(Album album1, Album album2) {
                        return album2.getTrackCount() - album1.getTrackCount();
                    }
                });
            }
        } catch (Exception e) {
        }

        try {
            // Needs both services: list type and art flags come from MainService, display settings
            // from PreferencesService.
            albumsAdapter = new AlbumListAdapter(this, albumItems, mainService.getAlbumsListType(), preferencesService.getAlbumsDisplaySettings(), mainService.isReadEmbeddedAlbumArts(), mainService.isJAudioTagger(), mainService.isReadAlbumArtsFromFilePaths(), mainService.isLoadAlbumArtsInLists(), mainService.isExtraSpacingInListMenu());
            // The placeholder adapter holds a single item, so an empty library shows one row
            // instead of a blank view.
            emptyAdapter = new SearchEmptyListAdapter(this, new ArrayList(Collections.singleton("")));

            // All three views get the same adapter; only the one the pager attaches is on screen.
            gridView.setAdapter(albumItems.size() > 0 ? albumsAdapter : emptyAdapter);
            listView.setAdapter(albumItems.size() > 0 ? albumsAdapter : emptyAdapter);
            smallGridView.setAdapter(albumItems.size() > 0 ? albumsAdapter : emptyAdapter);
        } catch (Exception e) {
        }

        // Restore view state
        try {
            gridView.onRestoreInstanceState(gridViewState);
            listView.onRestoreInstanceState(listViewState);
            smallGridView.onRestoreInstanceState(smallGridViewState);
        } catch (Exception e) {
        }

        // A new adapter makes the pager run createPageView again, so a changed list type or
        // emptiness picks the right view.
        pagerAdapter = new AlbumsPagerAdapter(1, new String[]{getString(R.string.albums)});
        viewPager.setAdapter(pagerAdapter);
    }

    /**
     * Opens a dialog menu of actions for the album in the tapped row. Each row runs its action
     * with the album name and artist from the view holder, then closes the menu.
     */
    public void openAlbumMenu(View v) {
        // Open album dialog menu
        try {
            final String albumName = ((SongViewHolder) v.getTag()).albumName;
            final String artistName = ((SongViewHolder) v.getTag()).artistName;

            LayoutInflater inflater = LayoutInflater.from(this);
            final LinearLayout root = (LinearLayout) inflater.inflate(R.layout.layout_dialog_menu_album, null);
            final LinearLayout play = (LinearLayout) root.findViewById(R.id.play);
            final LinearLayout open = (LinearLayout) root.findViewById(R.id.open);
            final LinearLayout enqueueNext = (LinearLayout) root.findViewById(R.id.enqueue_next);
            final LinearLayout enqueueLast = (LinearLayout) root.findViewById(R.id.enqueue_last);
            final LinearLayout addToPlaylist = (LinearLayout) root.findViewById(R.id.add_to_playlist);
            final LinearLayout rename = (LinearLayout) root.findViewById(R.id.rename);
            final LinearLayout albumArt = (LinearLayout) root.findViewById(R.id.album_art);
            final LinearLayout share = (LinearLayout) root.findViewById(R.id.share);
            final LinearLayout delete = (LinearLayout) root.findViewById(R.id.delete);
            final LinearLayout goToArtist = (LinearLayout) root.findViewById(R.id.go_to_artist);
            final LinearLayout goToFolder = (LinearLayout) root.findViewById(R.id.go_to_folder);
            final LinearLayout goToYear = (LinearLayout) root.findViewById(R.id.go_to_year);
            final LinearLayout goToAlbumArtist = (LinearLayout) root.findViewById(R.id.go_to_album_artist);
            final LinearLayout goToComposer = (LinearLayout) root.findViewById(R.id.go_to_composer);
            final LinearLayout goToGenre = (LinearLayout) root.findViewById(R.id.go_to_genre);

            play.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View vx) {
                    // Play modes 1 and 4 are always reset to 0 before an album starts. Mode 3 is
                    // reset only when isCancelShuffleOnPlayCategory() allows it.
                    if (mainService.getRepeatMode() == 1 || mainService.getRepeatMode() == 4) {
                        mainService.setRepeatMode(0);
                    }
                    if (mainService.isCancelShuffleOnPlayCategory() && mainService.getRepeatMode() == 3) {
                        mainService.setRepeatMode(0);
                    }
                    // The album's first track starts at once; the full id list is then set as the
                    // play source under the album's name.
                    mainService.playTrackNow(mainService.findTracks(albumName, artistName).get(0).getId());
                    mainService.setPlaylistSource(mainService.toIdArray(mainService.findTracks(albumName, artistName)), albumName, getString(R.string.album), false, false);

                    try {
                        mainService.showToast(getApplicationContext(), getString(R.string.playing_this_album), Toast.LENGTH_SHORT);
                    } catch (Exception e) {}

                    albumMenuDialog.cancel();
                }
            });

            open.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View vX) {
                    // The row view passed to openAlbumMenu is reused so albumClicked reads the
                    // same tag.
                    albumClicked(v);

                    albumMenuDialog.cancel();
                }
            });

            enqueueNext.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View vx) {
                    mainService.addAllToQueueNext(mainService.toIdArray(mainService.findTracks(albumName, artistName)));

                    albumMenuDialog.cancel();
                }
            });

            enqueueLast.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View vx) {
                    mainService.enqueueAllLast(mainService.toIdArray(mainService.findTracks(albumName, artistName)));

                    albumMenuDialog.cancel();
                }
            });

            addToPlaylist.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View vX) {
                    // Passes the album's song ids to the playlist chooser.
                    showPlaylistChooser(mainService.songsToIds(mainService.findTracks(albumName, artistName)), v);

                    albumMenuDialog.cancel();
                }
            });

            rename.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View vX) {
                    renameAlbum(albumName, artistName);

                    albumMenuDialog.cancel();
                }
            });

            albumArt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View vX) {
                    changeAlbumCover(albumName, artistName);

                    albumMenuDialog.cancel();
                }
            });

            share.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View vx) {
                    shareAlbums(mainService.songsToIds(mainService.findTracks(albumName, artistName)));

                    albumMenuDialog.cancel();
                }
            });

            delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View vx) {
                    // Leads to the system delete confirmation for every track of the album.
                    deleteAlbums(mainService.songsToIds(mainService.findTracks(albumName, artistName)));

                    albumMenuDialog.cancel();
                }
            });

            goToArtist.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View vX) {
                    goToArtist(albumName, artistName);

                    albumMenuDialog.cancel();
                }
            });

            goToFolder.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View vX) {
                    goToFolder(albumName, artistName);

                    albumMenuDialog.cancel();
                }
            });

            goToYear.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View vX) {
                    goToYear(albumName, artistName);

                    albumMenuDialog.cancel();
                }
            });

            goToAlbumArtist.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View vX) {
                    goToAlbumArtist(albumName, artistName);

                    albumMenuDialog.cancel();
                }
            });

            goToComposer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View vX) {
                    goToComposer(albumName, artistName);

                    albumMenuDialog.cancel();
                }
            });

            goToGenre.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View vX) {
                    goToGenre(albumName, artistName);

                    albumMenuDialog.cancel();
                }
            });

            AlertDialog.Builder menuDialogBuilder = new AlertDialog.Builder(this);
            menuDialogBuilder.setView(root);
            // Kept so each row listener can close the dialog after acting.
            albumMenuDialog = menuDialogBuilder.show();

        } catch (Exception e) {}
    }

    /**
     * Popup version of openAlbumMenu with the same actions, picked by menu item id.
     */
    public void openAlbumPopUpMenu(final View v) {
        // Open album popup menu
        try {
            PopupMenu popup = new PopupMenu(this, v);
            getMenuInflater().inflate(R.menu.menu_album, popup.getMenu());
            popup.show();

            final String albumName = ((SongViewHolder) v.getTag()).albumName;
            final String artistName = ((SongViewHolder) v.getTag()).artistName;

            popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    try {
                        if (item.getItemId() == R.id.play) {
                            // Applies the same play-mode resets as the dialog's play row before
                            // starting the album.
                            if (mainService.getRepeatMode() == 1 || mainService.getRepeatMode() == 4) {
                                mainService.setRepeatMode(0);
                            }
                            if (mainService.isCancelShuffleOnPlayCategory() && mainService.getRepeatMode() == 3) {
                                mainService.setRepeatMode(0);
                            }
                            mainService.playTrackNow(mainService.findTracks(albumName, artistName).get(0).getId());
                            mainService.setPlaylistSource(mainService.toIdArray(mainService.findTracks(albumName, artistName)), albumName, getString(R.string.album), false, false);

                            mainService.showToast(getApplicationContext(), getString(R.string.playing_this_album), Toast.LENGTH_SHORT);
                        } else if (item.getItemId() == R.id.open) {
                            albumClicked(v);
                        } else if (item.getItemId() == R.id.play_next) {
                            mainService.addAllToQueueNext(mainService.toIdArray(mainService.findTracks(albumName, artistName)));
                        } else if (item.getItemId() == R.id.add_to_queue) {
                            mainService.enqueueAllLast(mainService.toIdArray(mainService.findTracks(albumName, artistName)));
                        } else if (item.getItemId() == R.id.add_to_playlist) {
                            showPlaylistChooser(mainService.songsToIds(mainService.findTracks(albumName, artistName)), v);
                        } else if (item.getItemId() == R.id.rename) {
                            renameAlbum(albumName, artistName);
                        } else if (item.getItemId() == R.id.album_art) {
                            changeAlbumCover(albumName, artistName);
                        } else if (item.getItemId() == R.id.share) {
                            shareAlbums(mainService.songsToIds(mainService.findTracks(albumName, artistName)));
                        } else if (item.getItemId() == R.id.delete) {
                            deleteAlbums(mainService.songsToIds(mainService.findTracks(albumName, artistName)));
                        } else if (item.getItemId() == R.id.go_to_artist) {
                            goToArtist(albumName, artistName);
                        } else if (item.getItemId() == R.id.go_to_composer) {
                            goToComposer(albumName, artistName);
                        } else if (item.getItemId() == R.id.go_to_album_artist) {
                            goToAlbumArtist(albumName, artistName);
                        } else if (item.getItemId() == R.id.go_to_year) {
                            goToYear(albumName, artistName);
                        } else if (item.getItemId() == R.id.go_to_genre) {
                            goToGenre(albumName, artistName);
                        } else if (item.getItemId() == R.id.go_to_folder) {
                            goToFolder(albumName, artistName);
                        }
                    } catch (Exception e) {}

                    // Every item click is reported as handled.
                    return true;
                }
            });

        } catch (Exception e) {}
    }

    /**
     * Opens the albums list settings only on page 0 and only when albums exist; an empty list
     * shows a toast.
     */
    public void listOptionsButtonClicked(View view) {
        try {
            if (albumItems.size() != 0) {
                if (viewPager.getCurrentItem() == 0) {
                    openSettingsListsAlbums();
                }
            } else {
                try {
                    mainService.showToast(getApplicationContext(), getString(R.string.empty_list), Toast.LENGTH_SHORT);
                } catch (Exception e) {}
            }
        } catch (Exception e) {}
    }

    public void openSettingsListsAlbums() {
        try {
            // Open albums view settings
            Intent intent = new Intent(getApplicationContext(), ActivitySettingsListsAlbums.class);
            try {
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            } catch (Exception e) {}
            startActivity(intent);
        } catch (Exception e) {}
    }

    /**
     * Shows the sort field chooser; the positive button applies the field ascending and the
     * negative one descending. For example, picking year and pressing descending stores
     * "year_inverse".
     */
    public void showSortDialog() {
        // Open sort dialog
        try {
            View promptsView = LayoutInflater.from(this).inflate(R.layout.chooser_sort_albums, null);

            final RadioGroup chooser = (RadioGroup) promptsView.findViewById(R.id.chooser);

            String sortOrder = mainService.getSortAlbums();

            // Both directions of a field check the same radio child, at index 2k for the field's
            // position k in this chain, such as child 12 for year.
            if (sortOrder.equals("name") || sortOrder.equals("name_inverse")) {
                ((RadioButton) chooser.getChildAt(0)).setChecked(true);
            } else if (sortOrder.equals("artist") || sortOrder.equals("artist_inverse")) {
                ((RadioButton) chooser.getChildAt(2)).setChecked(true);
            } else if (sortOrder.equals("album_artist") || sortOrder.equals("album_artist_inverse")) {
                ((RadioButton) chooser.getChildAt(4)).setChecked(true);
            } else if (sortOrder.equals("composer") || sortOrder.equals("composer_inverse")) {
                ((RadioButton) chooser.getChildAt(6)).setChecked(true);
            } else if (sortOrder.equals("genre") || sortOrder.equals("genre_inverse")) {
                ((RadioButton) chooser.getChildAt(8)).setChecked(true);
            } else if (sortOrder.equals("date") || sortOrder.equals("date_inverse")) {
                ((RadioButton) chooser.getChildAt(10)).setChecked(true);
            } else if (sortOrder.equals("year") || sortOrder.equals("year_inverse")) {
                ((RadioButton) chooser.getChildAt(12)).setChecked(true);
            } else if (sortOrder.equals("duration") || sortOrder.equals("duration_inverse")) {
                ((RadioButton) chooser.getChildAt(14)).setChecked(true);
            } else if (sortOrder.equals("tracks_count") || sortOrder.equals("tracks_count_inverse")) {
                ((RadioButton) chooser.getChildAt(16)).setChecked(true);
            }

            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);

            // Set layout view to alertdialog builder
            alertDialogBuilder.setView(promptsView);

            // Not cancelable, so one of the two direction buttons must be pressed.
            alertDialogBuilder.setCancelable(false);

            // Set dialog buttons
            alertDialogBuilder.setPositiveButton(getResources().getString(R.string.ascending), new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int id) {

                    // A checked id matching no branch keeps the old label, but the list is still
                    // rebuilt.
                    int checkedRadioButton = chooser.getCheckedRadioButtonId();

                    if (checkedRadioButton == R.id.name) {
                        setSortType("name");
                    } else if (checkedRadioButton == R.id.artist) {
                        setSortType("artist");
                    } else if (checkedRadioButton == R.id.album_artist) {
                        setSortType("album_artist");
                    } else if (checkedRadioButton == R.id.composer) {
                        setSortType("composer");
                    } else if (checkedRadioButton == R.id.genre) {
                        setSortType("genre");
                    } else if (checkedRadioButton == R.id.date) {
                        setSortType("date");
                    } else if (checkedRadioButton == R.id.year) {
                        setSortType("year");
                    } else if (checkedRadioButton == R.id.duration) {
                        setSortType("duration");
                    } else if (checkedRadioButton == R.id.tracks_count) {
                        setSortType("tracks_count");
                    }

                    dialog.cancel();

                    // Rebuilds the list so the stored label takes effect.
                    reloadAlbums();
                }

            });

            alertDialogBuilder.setNegativeButton(getResources().getString(R.string.descending), new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int id) {

                    int checkedRadioButton = chooser.getCheckedRadioButtonId();

                    if (checkedRadioButton == R.id.name) {
                        setSortType("name_inverse");
                    } else if (checkedRadioButton == R.id.artist) {
                        setSortType("artist_inverse");
                    } else if (checkedRadioButton == R.id.album_artist) {
                        setSortType("album_artist_inverse");
                    } else if (checkedRadioButton == R.id.composer) {
                        setSortType("composer_inverse");
                    } else if (checkedRadioButton == R.id.genre) {
                        setSortType("genre_inverse");
                    } else if (checkedRadioButton == R.id.date) {
                        setSortType("date_inverse");
                    } else if (checkedRadioButton == R.id.year) {
                        setSortType("year_inverse");
                    } else if (checkedRadioButton == R.id.duration) {
                        setSortType("duration_inverse");
                    } else if (checkedRadioButton == R.id.tracks_count) {
                        setSortType("tracks_count_inverse");
                    }

                    dialog.cancel();

                    reloadAlbums();

                }

            });

            // Show alert dialog
            alertDialogBuilder.show();

        } catch (Exception e) {}
    }

    /**
     * Asks the service to rescan and blocks the screen with the loading dialog, which
     * onRepeatChanged closes.
     */
    public void refreshButtonClicked(View view) {
        try {
            mainService.reloadLibrary();

            showLoadingDialog();
        } catch (Exception e) {}
    }

    public void searchButtonClicked(View view) {
        try {
            Intent n = new Intent(getApplicationContext(), ActivitySearch.class);
            try {
                n.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            } catch (Exception e) {}
            startActivity(n);
        } catch (Exception e) {}
    }

    public void lyricsButtonClicked(View view) {
        try {
            Intent n = new Intent(getApplicationContext(), ActivityLyricsOnline.class);
            startActivity(n);
        } catch (Exception e) {}
    }

    public void favoritesListButtonClicked(View view) {
        try {
            startActivity(new Intent(getApplicationContext(), ActivityFavoriteSongs.class));
        } catch (Exception e) {}
    }

    public void themesButtonClicked(View view) {
        try {
            startActivity(new Intent(getApplicationContext(), ActivitySettingsInterfaceThemes.class));
        } catch (Exception e) {}
    }

    public void settingsGeneralUIButtonClicked(View view) {
        try {
            startActivity(new Intent(getApplicationContext(), ActivitySettingsInterfaceGeneral.class));
        } catch (Exception e) {}
    }

    public void settingsThemesButtonClicked(View view) {
        try {
            startActivity(new Intent(getApplicationContext(), ActivitySettingsInterfaceThemes.class));
        } catch (Exception e) {}
    }

    public void settingsTabsAndListsButtonClicked(View view) {
        try {
            startActivity(new Intent(getApplicationContext(), ActivitySettingsInterfaceTabsAndLists.class));
        } catch (Exception e) {}
    }

    public void settingsPlaybackTabButtonClicked(View view) {
        try {
            startActivity(new Intent(getApplicationContext(), ActivitySettingsInterfacePlaybackTab.class));
        } catch (Exception e) {}
    }

    public void settingsLibraryAndDatabaseButtonClicked(View view) {
        try {
            startActivity(new Intent(getApplicationContext(), ActivitySettingsLibraryAndDatabase.class));
        } catch (Exception e) {}
    }

    public void settingsAudioAndPlaybackButtonClicked(View view) {
        try {
            startActivity(new Intent(getApplicationContext(), ActivitySettingsAudioAndPlayback.class));
        } catch (Exception e) {}
    }

    public void settingsBluetoothAndHeadphonesButtonClicked(View view) {
        try {
            startActivity(new Intent(getApplicationContext(), ActivitySettingsBluetoothAndHeadphones.class));
        } catch (Exception e) {}
    }

    public void settingsTagsButtonClicked(View view) {
        try {
            startActivity(new Intent(getApplicationContext(), ActivitySettingsTags.class));
        } catch (Exception e) {}
    }

    public void settingsAlbumArtsButtonClicked(View view) {
        try {
            startActivity(new Intent(getApplicationContext(), ActivitySettingsAlbumArts.class));
        } catch (Exception e) {}
    }

    public void settingsArtistImagesButtonClicked(View view) {
        try {
            startActivity(new Intent(getApplicationContext(), ActivitySettingsArtistImages.class));
        } catch (Exception e) {}
    }

    public void settingsLyricsButtonClicked(View view) {
        try {
            startActivity(new Intent(getApplicationContext(), ActivitySettingsLyrics.class));
        } catch (Exception e) {}
    }

    public void settingsMiscellaneousButtonClicked(View view) {
        try {
            startActivity(new Intent(getApplicationContext(), ActivitySettingsMiscellaneous.class));
        } catch (Exception e) {}
    }

    /**
     * Opens the sort dialog only on page 0 and only when albums exist; an empty list shows a
     * toast.
     */
    public void sortButtonClicked(View view) {
        try {
            if (albumItems.size() != 0) {
                if (viewPager.getCurrentItem() == 0) {
                    showSortDialog();
                }
            } else {
                try {
                    mainService.showToast(getApplicationContext(), getString(R.string.empty_list), Toast.LENGTH_SHORT);
                } catch (Exception e) {}
            }
        } catch (Exception e) {}
    }

    /**
     * Dialog menu for the whole screen; each row runs the matching button handler with a null view
     * and closes the menu. Unlike menuButtonPopupClicked, it has no sleep timer row.
     */
    public void menuButtonClicked(View view) {
        // Open main dialog menu

        try {
            LayoutInflater inflater = LayoutInflater.from(this);
            final LinearLayout root = (LinearLayout) inflater.inflate(R.layout.layout_dialog_menu_main, null);
            final LinearLayout sort = (LinearLayout) root.findViewById(R.id.sort);
            final LinearLayout viewAs = (LinearLayout) root.findViewById(R.id.view_as);
            final LinearLayout listOptions = (LinearLayout) root.findViewById(R.id.list_options);
            final LinearLayout refresh = (LinearLayout) root.findViewById(R.id.refresh);
            final LinearLayout equalizer = (LinearLayout) root.findViewById(R.id.equalizer);
            final LinearLayout search = (LinearLayout) root.findViewById(R.id.search);
            final LinearLayout queue = (LinearLayout) root.findViewById(R.id.queue);
            final LinearLayout settings = (LinearLayout) root.findViewById(R.id.settings);
            final LinearLayout exit = (LinearLayout) root.findViewById(R.id.quit);

            sort.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    sortButtonClicked(null);

                    mainMenuDialog.cancel();
                }
            });

            viewAs.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    viewAsButtonClicked(null);

                    mainMenuDialog.cancel();
                }
            });

            listOptions.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listOptionsButtonClicked(null);

                    mainMenuDialog.cancel();
                }
            });

            refresh.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    refreshButtonClicked(null);

                    mainMenuDialog.cancel();
                }
            });

            equalizer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    eqButtonClicked(null);

                    mainMenuDialog.cancel();
                }
            });

            search.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    searchButtonClicked(null);

                    mainMenuDialog.cancel();
                }
            });

            queue.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    queueButtonClicked(null);

                    mainMenuDialog.cancel();
                }
            });

            settings.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    settingsButtonClicked(null);

                    mainMenuDialog.cancel();
                }
            });

            exit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    exitButtonClicked(null);

                    mainMenuDialog.cancel();
                }
            });

            AlertDialog.Builder menuDialogBuilder = new AlertDialog.Builder(this);
            menuDialogBuilder.setView(root);
            mainMenuDialog = menuDialogBuilder.show();
        } catch (Exception e) {
        }
    }

    /**
     * Popup version of the main menu, which also offers the sleep timer.
     */
    public void menuButtonPopupClicked(View view) {
        try {
            PopupMenu popup = new PopupMenu(this, view);
            getMenuInflater().inflate(R.menu.menu_main, popup.getMenu());
            popup.show();

            popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    try {
                        if (item.getItemId() == R.id.sort) {
                            sortButtonClicked(null);
                        } else if (item.getItemId() == R.id.view_as) {
                            viewAsButtonClicked(null);
                        } else if (item.getItemId() == R.id.list_options) {
                            listOptionsButtonClicked(null);
                        } else if (item.getItemId() == R.id.refresh) {
                            refreshButtonClicked(null);
                        } else if (item.getItemId() == R.id.search) {
                            searchButtonClicked(null);
                        } else if (item.getItemId() == R.id.sleep_timer) {
                            sleepTimerButtonClicked(null);
                        } else if (item.getItemId() == R.id.queue) {
                            queueButtonClicked(null);
                        } else if (item.getItemId() == R.id.equalizer) {
                            eqButtonClicked(null);
                        } else if (item.getItemId() == R.id.settings) {
                            settingsButtonClicked(null);
                        } else if (item.getItemId() == R.id.exit) {
                            exitButtonClicked(null);
                        }
                    } catch (Exception e) {
                    }

                    // Every item click is reported as handled.
                    return true;
                }
            });
        } catch (Exception e) {
        }
    }

    public void sleepTimerButtonClicked(View view) {
        // Activate sleep timer

        try {
            // A nonzero value from getSleepTimerRemaining is treated as "a timer is already running", so
            // the user sees the remaining time instead of the picker.
            if (mainService.getSleepTimerRemaining() != 0) {
                showSleepTimerAlreadySetDialog();
            } else {
                showSleepTimerDialog();
            }
        } catch (Exception e) {
        }
    }

    public void queueButtonClicked(View view) {
        // Open playing queue UI

        try {
            startActivity(new Intent(getApplicationContext(), ActivityPlayingQueue.class));
        } catch (Exception e) {
        }
    }

    /**
     * Shows the time left on a running sleep timer and refreshes it every 500 ms. OK only closes
     * the dialog; turn off stops the timer as well.
     */
    public void showSleepTimerAlreadySetDialog() {

        try {
            LayoutInflater li = LayoutInflater.from(this);
            View promptsView = li.inflate(R.layout.layout_sleep_timer_already_set_dialog, null);

            // Stored in the field so the countdown tick can write to it while the dialog is open.
            sleepTimerText = (TextView) promptsView.findViewById(R.id.sleep_timer_txt_2);

            // The value from getSleepTimerRemaining is treated as milliseconds remaining and divided into
            // whole seconds. For example, 3725000 ms gives 3725 s, shown as 01:02:05. Hours are
            // not wrapped, so 90000 s shows as 25:00:00.
            sleepTimerMinutes = (int) (mainService.getSleepTimerRemaining() / 1000);

            String hms = String.format(Locale.getDefault(), "%02d:%02d:%02d", TimeUnit.SECONDS.toHours((long)sleepTimerMinutes),
                    TimeUnit.SECONDS.toMinutes((long) sleepTimerMinutes) % TimeUnit.HOURS.toMinutes(1), TimeUnit.SECONDS.toSeconds((long) sleepTimerMinutes) % TimeUnit.MINUTES.toSeconds(1));

            sleepTimerText.setText(hms);

            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);

            // Set layout view to alertdialog builder
            alertDialogBuilder.setView(promptsView);

            // Not cancelable, so both exits go through the button handlers that stop the
            // countdown.
            alertDialogBuilder.setCancelable(false);

            // Set dialog buttons
            alertDialogBuilder.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int id) {

                    try {
                        // sleepTimerDialog is assigned when the dialog is shown below, which
                        // happens before any button press.
                        if (sleepTimerDialog != null) {
                            // Clearing the text first makes a tick already posted to the handler
                            // skip its update.
                            sleepTimerText = null;

                            sleepTimer.cancel();
                            sleepTimerDialog.cancel();
                        }
                    } catch (Exception e) {}
                }

            });

            alertDialogBuilder.setNegativeButton(getResources().getString(R.string.turn_off), new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int id) {

                    try {
                        // A length of 0 goes with the off toast, the same call the picker makes
                        // when 0 minutes is chosen.
                        mainService.startSleepTimer(0L);

                        try {
                            mainService.showToast(getApplicationContext(), getString(R.string.sleep_timer_is_off), Toast.LENGTH_SHORT);
                        } catch (Exception e) {}

                        if (sleepTimerDialog != null) {
                            sleepTimerText = null;

                            sleepTimer.cancel();
                            sleepTimerDialog.cancel();
                        }
                    } catch (Exception e) {}
                }

            });

            // Kept so the button handlers can close this dialog.
            sleepTimerDialog = alertDialogBuilder.show();

            // A new Timer each time the dialog opens; the button handlers and onDestroy cancel it.
            sleepTimer = new Timer();

            sleepHandler = new Handler();

            sleepTimerTask = new TimerTask() {
                @Override
                public void run() {
                    sleepHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // Converts the remaining milliseconds to whole seconds again on
                                // each tick, so the display follows the service's clock.
                                int seconds = (int) (mainService.getSleepTimerRemaining() / 1000);

                                String hms = String.format(Locale.getDefault(), "%02d:%02d:%02d", TimeUnit.SECONDS.toHours(seconds),
                                        TimeUnit.SECONDS.toMinutes(seconds) % TimeUnit.HOURS.toMinutes(1), TimeUnit.SECONDS.toSeconds(seconds) % TimeUnit.MINUTES.toSeconds(1));

                                final String finalHms = hms;

                                // Null once a button closed the dialog, so late ticks change
                                // nothing.
                                if (sleepTimerText != null) {
                                    sleepTimerText.setText(
                                            finalHms
                                    );
                                }
                            } catch (Exception e) {}
                        }
                    });
                }
            };

            // First tick after 50 ms, then every 500 ms, so the seconds field updates at least
            // once per second.
            sleepTimer.schedule(sleepTimerTask, 50, 500);

        } catch (Exception e) {}

    }

    /**
     * Lets the user pick a sleep time in 5-minute steps and starts or turns off the timer on OK.
     */
    public void showSleepTimerDialog() {

        try {
            LayoutInflater li = LayoutInflater.from(this);
            View promptsView = li.inflate(R.layout.layout_sleep_timer_dialog, null);

            final TextView text = (TextView) promptsView.findViewById(R.id.value_txt);
            final SeekBar seekBar = (SeekBar) promptsView.findViewById(R.id.seek_bar);

            // Each opening starts at zero, shown as off, whatever was picked before.
            sleepTimerMinutes = 0;

            text.setText(getString(R.string.off));

            seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar PS, int p1, boolean p2) {
                    // Each seek bar step is 5 minutes; for example, progress 7 gives 35.
                    sleepTimerMinutes = (PS.getProgress() * 5);

                    if (sleepTimerMinutes == 0) {
                        text.setText(getString(R.string.off));
                    } else {
                        text.setText(String.format(Locale.getDefault(), getString(R.string.this_many_minutes), sleepTimerMinutes));
                    }
                }

                @Override
                public void onStartTrackingTouch(SeekBar PS) {
                }

                @Override
                public void onStopTrackingTouch(SeekBar PS) {
                    // Repeats the same mapping when the drag ends.
                    sleepTimerMinutes = (PS.getProgress() * 5);

                    if (sleepTimerMinutes == 0) {
                        text.setText(getString(R.string.off));
                    } else {
                        text.setText(String.format(Locale.getDefault(), getString(R.string.this_many_minutes), sleepTimerMinutes));
                    }
                }
            });

            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);

            // Set layout view to alertdialog builder
            alertDialogBuilder.setView(promptsView);

            alertDialogBuilder.setCancelable(false);

            // Set dialog buttons
            alertDialogBuilder.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int id) {

                    // The cast to long happens before multiplying, so the product is computed in
                    // long. For example, 35 minutes gives 2100000 ms, and 0 turns the timer off.
                    mainService.startSleepTimer((long) sleepTimerMinutes * 1000 * 60);

                    try {
                        if (sleepTimerMinutes != 0) {
                            mainService.showToast(getApplicationContext(), String.format(Locale.getDefault(), getString(R.string.music_will_stop_after_this_many_minutes), sleepTimerMinutes), Toast.LENGTH_SHORT);
                        } else {
                            mainService.showToast(getApplicationContext(), getString(R.string.sleep_timer_is_off), Toast.LENGTH_SHORT);
                        }
                    } catch (Exception e) {}

                    dialog.cancel();
                }

            });

            // Cancel leaves any timer state in the service as it was.
            alertDialogBuilder.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int id) {

                    dialog.cancel();
                }

            });

            // Show alert dialog
            alertDialogBuilder.show();

        } catch (Exception e) {}
    }

    /**
     * Shows a dialog the user cannot dismiss; dismissLoadingDialog closes it once the albums are
     * ready.
     */
    public void showLoadingDialog() {
        try {
            LayoutInflater li = LayoutInflater.from(this);
            LinearLayout root = (LinearLayout) li.inflate(R.layout.layout_loading_media_files, null);

            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);

            // Set layout view to alertdialog builder
            alertDialogBuilder.setView(root);

            alertDialogBuilder.setCancelable(false);

            // Create alert dialog
            loadingDialog = alertDialogBuilder.show();
        } catch (Exception e) {}
    }

    /**
     * Sets the status and navigation bar colors from resources and the window background from
     * backgroundDrawables at backgroundIndex. An index outside the array throws, the catch absorbs
     * it and the background stays as it was.
     */
    public void applyWindowColors(Activity activity) {
        /*
         * Change window colors for top and bottom bar.
         * */

        try {
            Window window = activity.getWindow();
            // This flag lets the window draw the system bar backgrounds, which the two color calls
            // below need in order to take effect.
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(activity.getResources().getColor(R.color.topStatusBarColorMax));
            window.setNavigationBarColor(activity.getResources().getColor(R.color.bottomNavColorMax));

            window.setBackgroundDrawableResource(backgroundDrawables[backgroundIndex]);
        } catch (Exception e) {}
    }
}
