/*
 * Shows the most-played tracks as a list or grid, ordered by play count, and drives playback
 * through a bound MainService. Startup is chained: onResume starts and binds PreferencesService,
 * its connection callback starts and binds MainService, and that callback either loads the songs
 * or shows a loading dialog that onRepeatChanged later closes after loading. A 200 ms poll on the
 * main thread copies play state, progress and the current track into the bottom bar. Menus and
 * dialogs turn a song id into service calls or intents for other screens, and onDestroy unbinds
 * both services and cancels the timers.
 */
package renvania.musicplayer;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.ContentUris;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.media.MediaExtractor;
import android.media.MediaFormat;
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

import androidx.appcompat.app.AlertDialog;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.slider.Slider;

import app.model.Playlist2;
import app.model.PlaylistListener;
import app.model.Song;
import app.model.SongViewHolder;

import power.amp.musicplayer.pi.audioplayer.R;

import app.ui.BaseActivity;
import app.ui.MediaUtils;
import app.ui.SearchEmptyListAdapter;
import app.ui.SongListAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

/**
 * Implements PlaylistListener so MainService can call back after addListener runs in the
 * connection callback. The callbacks here reload the list, refresh the bar visibility or finish
 * the screen, and onDestroy removes the listener before unbinding.
 */
public class ActivityMostPlayed extends BaseActivity implements PlaylistListener {
    /**
     * Pager adapter with a fixed page count in which only page 0 has content. Which view page 0
     * shows depends on the list type read from mainService and on whether songs is empty at the
     * time the page is created.
     */
    public class MostPlayedPagerAdapter extends PagerAdapter {
        /**
         * The only construction in this class, in loadSongs, passes 1, so the pager holds a single
         * page.
         */
        int pageCount;
        String[] titles;

        public MostPlayedPagerAdapter(int pageCount, String[] titles) {
            this.pageCount = pageCount;
            this.titles = titles;
        }

        @Override
        public int getCount() {
            return this.pageCount;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page view itself as the key object, so an identity
            // comparison is enough to match a view to its key.
            return view == ((View) object);
        }

        /**
         * The same listView or gridView instance is handed out each time a page is built, because
         * both are inflated once in onCreate and only their adapters change. addView at index 0
         * puts the page first among the pager's children.
         */
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View view = createPageView(position);
            ((ViewPager) container).addView(view, 0);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            ((ViewPager) container).removeView((View) object);
        }

        /**
         * Returns the grid only when the list type is 4 and there is at least one song. An empty
         * list always uses listView, so the empty adapter shows in list form even when type 4 is
         * chosen. Positions other than 0 return null.
         */
        public View createPageView(int position) {
            if (position != 0) {
                return null;
            }
            if (mainService.getMostPlayedListType() == 4 && songs.size() > 0) {
                return gridView;
            }
            return listView;
        }
    }

    /**
     * Intents kept for the two services; each is built just before its start and bind calls.
     */
    Intent mainServiceIntent;
    Intent preferencesIntent;
    /**
     * serviceBound becomes true only after the binder cast succeeds. It decides whether onResume
     * binds again, whether onResume restores the scroll position, whether exit calls closeApp and
     * whether onDestroy unbinds MainService.
     */
    boolean serviceBound = false;
    boolean preferencesBound = false;
    MainService mainService;
    /**
     * True between the slider's start and stop touch callbacks. While it is set, the poll leaves
     * the slider value alone, so the thumb does not jump away from the finger during a drag.
     */
    boolean seekingByUser = false;
    /**
     * Connection to MainService; its connect callback runs on the main thread. The activity
     * registers itself as a listener before loading, so later reload callbacks such as
     * onRepeatChanged can reach it.
     */
    ServiceConnection mainServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            try {
                // A failing cast or call here is swallowed and leaves serviceBound false; the
                // steps after the try still run with whatever mainService holds.
                mainService = ((MainService.LocalBinder) service).getService();
                serviceBound = true;
                mainService.addListener(ActivityMostPlayed.this);
            } catch (Exception ignored) {

            }
            // updateHeaderVisibility reads every flag from MainService, so it can only do its work
            // once mainService is assigned; onLoopChanged calls it again later.
            updateHeaderVisibility();
            // While isLoading is true, songs are not loaded here. The non-cancelable
            // loading dialog stays up until onRepeatChanged loads them and dismisses it.
            if (mainService.isLoading()) {
                showLoadingDialog();
            } else {
                // loadSongs runs before restoreScrollPosition because loadSongs sets fresh
                // adapters and restores the saved view state; the position carried in the intent
                // extras is applied afterwards so it takes precedence.
                loadSongs();
                restoreScrollPosition();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            serviceBound = false;
        }
    };
    PreferencesService preferencesService;
    /**
     * MainService is started and bound only from this callback, so preferencesService is already
     * assigned when loadSongs later calls getMostPlayedSongsDisplaySettings on it.
     */
    ServiceConnection prefsServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            try {
                preferencesService = ((PreferencesService.LocalBinder) service).getService();
                preferencesBound = true;
            } catch (Exception ignored) {

            }
            try {
                mainServiceIntent = new Intent(getApplicationContext(), MainService.class);
                // MainService is started as a foreground service as well as bound with
                // BIND_AUTO_CREATE, so it is a started service and does not depend only on this
                // binding to exist.
                startForegroundService(mainServiceIntent);
                bindService(mainServiceIntent, mainServiceConnection, BIND_AUTO_CREATE);
            } catch (Exception ignored) {

            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            preferencesBound = false;
        }
    };
    /**
     * Held so each row listener in the main menu dialog can cancel it after running its action;
     * builder.show() assigns it before any row can be clicked.
     */
    AlertDialog menuDialog;
    AlertDialog songMenuDialog;
    ImageView albumArtView;
    TextView songNameView;
    TextView artistNameView;
    HorizontalSeekBar simpleSeekBar;
    ImageView bottomPlayPause;
    /**
     * The poll Timer, the Handler that moves each tick onto the main thread, and the task itself;
     * created in onCreate and cancelled in onDestroy.
     */
    Timer pollTimer;
    Handler pollHandler;
    TimerTask pollTask;
    AlertDialog playlistDialog;
    /**
     * Only the most recent loading dialog is kept here; dismissLoadingDialog cancels that one.
     */
    AlertDialog loadingDialog;
    // UI
    LinearLayout rootLayout;
    LinearLayout headerLayout;
    LinearLayout bottomLayout;
    LinearLayout lowBottomBar;
    TextView headerTextView;
    ListView listView;
    GridView gridView;
    /**
     * Rebuilt on every loadSongs. The poll calls notifyDataSetChanged on it when the current track
     * id changes, so rows that depend on the playing track are redrawn.
     */
    SongListAdapter songAdapter;
    /**
     * Holds a single empty string and is set on both views when songs is empty, in place of
     * songAdapter.
     */
    SearchEmptyListAdapter emptyAdapter;
    LayoutInflater inflater;
    ViewPager viewPager;
    MostPlayedPagerAdapter pagerAdapter;
    ImageView settingsButton;
    /**
     * State of the running sleep-timer dialog. showSleepTimerRunning creates a fresh Timer,
     * Handler and task each time; the dialog buttons and onDestroy cancel sleepTimer.
     */
    AlertDialog sleepTimerDialog;
    Timer sleepTimer;
    Handler sleepHandler;
    TimerTask sleepTimerTask;
    ImageView previewPlayPause;
    SeekBar previewSeekBar;
    /**
     * Exists only while a preview dialog is open: startPreviewProgressTimer creates it and
     * stopPreviewProgressTimer cancels it.
     */
    Timer progressTimer;
    Handler progressHandler;
    TimerTask progressTask;
    /**
     * Snapshot of the appearance settings as applied at creation. applyPreferences compares fresh
     * reads against these and calls recreate when any of them differs.
     */
    int lastTheme = 0;
    int lastThemeColorLight = 0;
    int lastThemeColorDark = 0;
    float lastDayStartTime;
    float lastDayEndTime;
    boolean lastAmoled;
    int lastFont;
    String lastLanguage;
    int lastTextSize;
    /**
     * The my_settings preferences file, opened in onCreate and read again by applyPreferences on
     * every resume.
     */
    SharedPreferences prefs;
    /**
     * Id of the track the poll last rendered in the bottom bar. The start value -2 makes the first
     * successful poll refresh the bar unless getCurrentTrackId itself returns -2. isCurrentSong
     * compares against this value.
     */
    long lastSongId = -2;
    /**
     * Coordinates of the last ACTION_DOWN and ACTION_UP on the bottom bar; the gesture is
     * classified from the difference between them.
     */
    float touchDownX = 0;
    float touchUpX = 0;
    float touchDownY = 0;
    float touchUpY = 0;
    /**
     * Mirrors isPlaybackActive as last seen by the poll. It drives the play/pause icon and
     * playPauseButtonClicked, and can be up to 200 ms stale.
     */
    boolean playing = false;
    /**
     * Null until the first loadSongs, then replaced by a new sorted list on each reload. Handlers
     * that read songs.size() inside a try fall into their catch before the first load.
     */
    ArrayList<Song> songs;
    /**
     * Ids in the same order as songs, index for index. Every call to setPlaylistSource passes this
     * array, so the queue follows the order on screen.
     */
    long[] songIds;
    float dayStartTime;
    float dayEndTime;
    int theme = 0;
    int textSize;
    /**
     * Indexed by backgroundIndex, which applyAutoTheme returns. An index outside 0 to 2 throws
     * inside applyWindowStyle, the catch swallows it, and the window background stays as it was.
     */
    int[] backgroundDrawables = new int[]{R.drawable.z_bk_1, R.drawable.z_bk_2, R.drawable.z_bk_3};
    int backgroundIndex = 0;
    int themeColorLight = 0;
    int themeColorDark = 0;
    boolean amoled;
    int font;
    String language;
    /**
     * Default for app_text_size when the preference is absent, in the same units as the stored
     * value.
     */
    final int baseTextSize = 100;
    /**
     * Scroll state saved at the start of loadSongs and restored after the new adapters are set, so
     * reloading in place keeps each view's position.
     */
    Parcelable listState = null;
    Parcelable gridState = null;
    /**
     * Non-null only while the running-timer dialog is open. The countdown task writes to it only
     * when it is set, and both dialog buttons clear it before cancelling the timer.
     */
    TextView sleepCountdownView = null;
    /**
     * Shared by both sleep dialogs. The picker stores minutes here as progress times 5, while
     * showSleepTimerRunning stores the remaining time in whole seconds.
     */
    int sleepMinutes = 0;
    /**
     * Ids waiting for the system delete confirmation. onActivityResult passes them to removeTracks
     * on success and then clears the list.
     */
    ArrayList pendingDeleteIds;

    /**
     * The list is replaced and filled before the negative-id check, so even a rejected id replaces
     * whatever was pending before. A negative id only shows a toast and no system request is made.
     */
    private void requestMediaDelete(long songId) {
        pendingDeleteIds = new ArrayList();
        pendingDeleteIds.add(songId);
        if (songId < 0) {
            mainService.showToastMessage(getString(R.string.no_write_permission_for_this_file));
            return;
        }
        // Builds the MediaStore content URI from the id; for example, id 42 becomes
        // EXTERNAL_CONTENT_URI with /42 appended.
        List songUris = Collections.singletonList(
            ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, songId)
        );
        // createDeleteRequest returns a PendingIntent for the system confirmation screen. The file
        // is deleted only if the user accepts, and the outcome comes back through
        // onActivityResult.
        PendingIntent pendingIntent = MediaStore.createDeleteRequest(getContentResolver(), songUris);
        try {
            // No fill-in intent and zero flag masks. The request code here must match the value
            // onActivityResult checks, or the service is never told about the deletion.
            startIntentSenderForResult(pendingIntent.getIntentSender(), 1236, null, 0, 0, 0);
        } catch (Exception ignored) {

        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try {
            // Only a confirmed deletion updates the service and clears the pending ids. A refused
            // or cancelled confirmation leaves them as they are until the next request replaces
            // them.
            if (requestCode == 1236 && resultCode == RESULT_OK) {
                mainService.removeTracks(pendingDeleteIds);
                pendingDeleteIds.clear();
                mainService.showToast(getApplicationContext(), getString(R.string.deleted_successfully), 0);
                return;
            }
            // This branch does the same work as the one above and also finishes this activity
            // before showing the toast.
            if (requestCode == 1237 && resultCode == RESULT_OK) {
                mainService.removeTracks(pendingDeleteIds);
                pendingDeleteIds.clear();
                finish();
                mainService.showToast(getApplicationContext(), getString(R.string.deleted_successfully), 0);
            }
        } catch (Exception ignored) {

        }
    }

    /**
     * Takes the activity as a parameter but reads backgroundIndex from this instance.
     * FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS lets the window draw the bar backgrounds, so the status
     * and navigation bar colors set next take effect.
     */
    public void applyWindowStyle(Activity activity) {
        try {
            Window window = activity.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(activity.getResources().getColor(R.color.topStatusBarColorMax));
            window.setNavigationBarColor(activity.getResources().getColor(R.color.bottomNavColorMax));
            window.setBackgroundDrawableResource(backgroundDrawables[backgroundIndex]);
        } catch (Exception ignored) {

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Theme, locale, font and text size are applied before super.onCreate and setContentView
        // so the inflated views pick them up. Each value read is also copied into its last* twin,
        // which applyPreferences later compares against. A failure here is swallowed and creation
        // continues with the default look.
        try {
            prefs = getApplicationContext().getSharedPreferences("my_settings", MODE_PRIVATE);
            language = prefs.getString("language", "system");
            lastLanguage = language;
            font = prefs.getInt("app_font", 0);
            lastFont = font;
            textSize = prefs.getInt("app_text_size", baseTextSize);
            lastTextSize = textSize;
            theme = prefs.getInt("theme", 0);
            lastTheme = theme;
            themeColorLight = prefs.getInt("theme_color_light", 0);
            lastThemeColorLight = themeColorLight;
            themeColorDark = prefs.getInt("theme_color_dark", 0);
            lastThemeColorDark = themeColorDark;
            dayStartTime = prefs.getFloat("day_start_time", 8.0f);
            lastDayStartTime = dayStartTime;
            dayEndTime = prefs.getFloat("day_end_time", 20.0f);
            lastDayEndTime = dayEndTime;
            amoled = prefs.getBoolean("use_amoled_in_day_night_mode", false);
            lastAmoled = amoled;
            // Passes the day window, with defaults 8.0 and 20.0 when unset, to applyAutoTheme and
            // keeps its return value as backgroundIndex for applyWindowStyle.
            backgroundIndex = MediaUtils.applyAutoTheme(this, theme, dayStartTime, dayEndTime, themeColorLight, themeColorDark, amoled);
            MediaUtils.setAppLocale(this, language);
            MediaUtils.applyFontStyle(this, font);
            MediaUtils.applyTextSizeStyle(this, textSize);
        } catch (Exception ignored) {

        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_most_played);
        rootLayout = findViewById(R.id.root);
        headerLayout = findViewById(R.id.header);
        bottomLayout = findViewById(R.id.bottom);
        lowBottomBar = findViewById(R.id.low_bottom);
        simpleSeekBar = findViewById(R.id.simple_seek_bar);
        inflater = LayoutInflater.from(this);
        // listView and gridView are inflated without a parent because the pager adapter attaches
        // them. Each exists once for the life of the activity, and loadSongs only swaps their
        // adapters.
        listView = (ListView) inflater.inflate(R.layout.listview, null);
        gridView = (GridView) inflater.inflate(R.layout.gridview_small, null);
        viewPager = findViewById(R.id.viewpager);
        albumArtView = findViewById(R.id.album_art);
        songNameView = findViewById(R.id.song_name);
        artistNameView = findViewById(R.id.artist_name);
        headerTextView = findViewById(R.id.header_txt);
        bottomPlayPause = findViewById(R.id.play_pause);
        settingsButton = findViewById(R.id.settings_button);
        settingsButton.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                try {
                    // The popup shows only when isSettingsButtonLongClickable is true. The long press is
                    // consumed either way.
                    if (mainService.isSettingsButtonLongClickable()) {
                        PopupMenu popupMenu = new PopupMenu(ActivityMostPlayed.this, v);
                        getMenuInflater().inflate(R.menu.menu_sub_settings, popupMenu.getMenu());
                        popupMenu.show();
                        // Each item calls its settings handler with a null view; those handlers
                        // ignore the view and only start an activity.
                        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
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
                                } catch (Exception ignored) {

                                }
                                return true;
                            }
                        });
                    }
                } catch (Exception ignored) {

                }
                return true;
            }
        });
        // The change listener is empty. The seek is sent only once the touch ends, not on every
        // intermediate value.
        simpleSeekBar.addOnChangeListener(new Slider.OnChangeListener() {
            @Override
            public void onValueChange(Slider slider, float value, boolean fromUser) {
            }
        });
        // Touch start and stop frame a drag, setting and clearing seekingByUser around it so the
        // poll does not fight the user.
        simpleSeekBar.addOnSliderTouchListener(new Slider.OnSliderTouchListener() {
            @Override
            public void onStartTrackingTouch(Slider slider) {
                seekingByUser = true;
            }

            @Override
            public void onStopTrackingTouch(Slider slider) {
                seekingByUser = false;
                // The slider works on a 0 to 1000 scale of the track, in the same scale the poll
                // writes. For example, value 250 on a duration of 240000 gives 0.25 × 240000 =
                // 60000, which is truncated to int and passed to seek in getTrackDuration's units.
                mainService.seek(
                    (int) (((slider.getValue() / 1000.0f) * (float) mainService.getTrackDuration()))
                );
            }
        });
        // Classifies taps and swipes on the lower bottom bar. ACTION_DOWN, which is 0, records the
        // start point, and ACTION_UP, which is 1, compares the travel on each axis.
        lowBottomBar.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case 0:
                        touchDownX = event.getX();
                        touchDownY = event.getY();
                        break;
                    case 1:
                        touchUpX = event.getX();
                        touchUpY = event.getY();
                        // Example: down at (200, 300) and up at (210, 150) gives f1 = 10 and f2 =
                        // -150. The vertical travel is larger and -150 is below -100, so onSwipeUp
                        // runs and opens the player.
                        float f1 = touchUpX - touchDownX;
                        float f2 = touchUpY - touchDownY;
                        // The larger axis decides. Travel beyond 100 px is a swipe, under 60 px is
                        // a tap through bottomClicked, and 60 to 100 px does nothing. Equal travel
                        // on both axes always counts as a tap, whatever its size; for example, 150
                        // by 150 opens the player.
                        if (Math.abs(f1) <= Math.abs(f2)) {
                            if (Math.abs(f2) > Math.abs(f1)) {
                                if (f2 > 100.0f) {
                                    onSwipeDown();
                                } else if (f2 < -100.0f) {
                                    onSwipeUp();
                                } else if (Math.abs(f2) < 60.0f) {
                                    bottomClicked(null);
                                }
                            } else if (Math.abs(f2) == Math.abs(f1)) {
                                bottomClicked(null);
                            }
                        } else if (f1 > 100.0f) {
                            onSwipeRight();
                        } else if (f1 < -100.0f) {
                            onSwipeLeft();
                        } else if (Math.abs(f1) < 60.0f) {
                            bottomClicked(null);
                        }
                        break;
                }
                // Returns false, so the touch is not marked as consumed by this listener.
                return false;
            }
        });
        // A long press first hands the whole sorted list to setMostPlayedQueue, then opens
        // multi-select for the pressed row's id, read from its SongViewHolder tag. Returning true
        // consumes the press so the normal item click does not fire as well.
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                if (songs.size() > 0) {
                    mainService.setMostPlayedQueue(songs);
                    openMultiSelect(((SongViewHolder) view.getTag()).songId);
                }
                return true;
            }
        });
        // Same as the list's long-press handler, for the grid layout.
        gridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                if (songs.size() > 0) {
                    mainService.setMostPlayedQueue(songs);
                    openMultiSelect(((SongViewHolder) view.getTag()).songId);
                }
                return true;
            }
        });
        // The Timer runs on its own thread, so each tick posts to pollHandler, which is created
        // here on the main thread, before touching any view.
        pollTimer = new Timer();
        pollHandler = new Handler();
        pollTask = new TimerTask() {
            @Override
            public void run() {
                pollHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // The icon changes only when isPlaybackActive differs from playing, so
                            // an unchanged state sets no image on a tick.
                            if (playing != mainService.isPlaybackActive()) {
                                playing = mainService.isPlaybackActive();
                                if (playing) {
                                    bottomPlayPause.setImageResource(R.drawable.pause_1);
                                } else {
                                    bottomPlayPause.setImageResource(R.drawable.play_1);
                                }
                            }
                        } catch (Exception ignored) {

                        }
                        try {
                            // Skipped during a drag, so the user's thumb position wins until
                            // onStopTrackingTouch sends the seek.
                            if (!seekingByUser) {
                                // Progress is per mille in long arithmetic; for example, position
                                // 30000 of 120000 gives 30000000 / 120000 = 250. A zero duration
                                // throws ArithmeticException, and the catch skips the update for
                                // that tick.
                                long progress =
                                    (mainService.getPosition() * 1000) /
                                        (mainService.getTrackDuration());
                                simpleSeekBar.setValue(progress);
                            }
                        } catch (Exception ignored) {

                        }
                        try {
                            // Title, artist, album art and the adapter are refreshed only when the
                            // track id changes, not on every 200 ms tick.
                            if (lastSongId != mainService.getCurrentTrackId()) {
                                lastSongId = mainService.getCurrentTrackId();
                                songNameView.setText(mainService.getCurrentTrackTitle());
                                artistNameView.setText(mainService.getArtistName());
                                albumArtView.setImageBitmap(mainService.getAlbumArtBitmap(getApplicationContext()));
                                songAdapter.notifyDataSetChanged();
                            }
                        } catch (Exception ignored) {

                        }
                    }
                });
            }
        };
        // First tick after 100 ms, then one every 200 ms until onDestroy cancels pollTimer. The
        // timer starts before either service is bound, so early ticks throw on mainService and
        // each catch swallows it.
        pollTimer.schedule(pollTask, 100, 200);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * Runs on first start and on every return to this screen. The bind request comes first, then
     * appearance checks that may recreate the activity.
     */
    @Override
    public void onResume() {
        try {
            // While MainService is not bound, each resume starts and binds PreferencesService
            // again; its connection callback then binds MainService.
            if (!serviceBound) {
                preferencesIntent = new Intent(this, PreferencesService.class);
                startForegroundService(preferencesIntent);
                preferencesBound = bindService(preferencesIntent, prefsServiceConnection, BIND_AUTO_CREATE);
            }
        } catch (Exception ignored) {

        }
        // Reapplies window colors every time and may call recreate, which restarts the lifecycle
        // with the new appearance.
        applyPreferences();
        // restoreScrollPosition reads getMostPlayedListType from mainService, so it only runs here once
        // the service is bound. On first launch it runs from onServiceConnected instead.
        if (serviceBound) {
            restoreScrollPosition();
        }
        super.onResume();
    }

    public void updateHeaderVisibility() {
        try {
            // The extended header bar setting shows the extended header and its divider and hides the bottom margin.
            findViewById(R.id.extended_header_bar).setVisibility(mainService.isShowExtendedHeaderBar() ? View.VISIBLE : View.GONE);
            findViewById(R.id.header_2_divider).setVisibility(mainService.isShowExtendedHeaderBar() ? View.VISIBLE : View.GONE);
            // The bottom margin is shown exactly when the extended header is hidden, so one of the
            // two is always visible.
            findViewById(R.id.header_margin_bottom).setVisibility(mainService.isShowExtendedHeaderBar() ? View.GONE : View.VISIBLE);
            findViewById(R.id.extended_bottom_bar).setVisibility(mainService.isShowExtendedBottomBar() ? View.VISIBLE : View.GONE);
            findViewById(R.id.floating_buttons_container)
                .setVisibility(
                    (!mainService.isShowExtendedHeaderBar() && mainService.isShowFloatingButtonsInLists())
                        ? View.VISIBLE : View.GONE
                );
            // The seek bar and its placeholder appear together, only when the extended bottom bar is on and
            // the simple seek bar is on. The bottom divider covers the other extended bottom bar case.
            findViewById(R.id.simple_seek_bar)
                .setVisibility(
                    (mainService.isShowExtendedBottomBar() && mainService.isShowSimpleSeekBar())
                        ? View.VISIBLE : View.GONE
                );
            findViewById(R.id.seek_bar_placeholder)
                .setVisibility(
                    (mainService.isShowExtendedBottomBar() && mainService.isShowSimpleSeekBar())
                        ? View.VISIBLE : View.GONE
                );
            findViewById(R.id.bottom_1_divider)
                .setVisibility(
                    (mainService.isShowExtendedBottomBar() && !mainService.isShowSimpleSeekBar())
                        ? View.VISIBLE : View.GONE
                );
            findViewById(R.id.up_arrow)
                .setVisibility(
                    mainService.isShowBottomBarUpArrow() ? View.VISIBLE : View.GONE
                );
            findViewById(R.id.prev)
                .setVisibility(
                    mainService.isShowBottomBarPreviousNextButtons() ? View.VISIBLE : View.GONE
                );
            findViewById(R.id.next)
                .setVisibility(
                    mainService.isShowBottomBarPreviousNextButtons() ? View.VISIBLE : View.GONE
                );
            // The bottom container is forced visible after its parts are configured, so it never
            // stays hidden.
            findViewById(R.id.bottom).setVisibility(View.VISIBLE);
        } catch (Exception ignored) {

        }
    }

    /**
     * Rebuilds songs, songIds, the adapter and the pager from getMostPlayedTracks, keeping each
     * view's scroll state. It runs after the service connects, from onRepeatChanged, and after the
     * view type changes.
     */
    public void loadSongs() {
        try {
            // Saved before the adapters change, because setting a new adapter resets the view's
            // position.
            listState = listView.onSaveInstanceState();
            gridState = gridView.onSaveInstanceState();
        } catch (Exception ignored) {

        }
        try {
            songs = new ArrayList();
            // Sorting applies to this new list, not to the collection getMostPlayedTracks
            // returned.
            songs.addAll(mainService.getMostPlayedTracks());
            // Sort songs by name
            Collections.sort(this.songs, new Comparator<Song>() {
                // Case-insensitive through toUpperCase. A null title throws, and because both
                // sorts share one try, the play-count sort is then skipped as well.
                public int compareByTitle(Song song1, Song song2) {
                    return song1.getTitle().toUpperCase().compareTo(song2.getTitle().toUpperCase());
                }

                @Override
                public int compare(Song lhs, Song rhs) {
                    return compareByTitle(lhs, rhs);
                }
            });
            // Sort songs by play count
            Collections.sort(this.songs, new Comparator<Song>() {
                // Collections.sort is stable, so this second sort keeps title order among equal
                // play counts. The subtraction gives descending order: titles A (3), B (7), C (3)
                // become A, B, C after the first sort, then B (7), A (3), C (3).
                public int compareByPlayCount(Song song1, Song song2) {
                    return song2.getPlayCount() - song1.getPlayCount();
                }

                @Override
                public int compare(Song lhs, Song rhs) {
                    return compareByPlayCount(lhs, rhs);
                }
            });
        } catch (Exception ignored) {

        }
        try {
            // songIds mirrors songs index for index; the playback calls pass it as the queue
            // source.
            songIds = new long[songs.size()];
            for (int i = 0; i < this.songs.size(); i++) {
                songIds[i] = this.songs.get(i).getId();
            }
        } catch (Exception ignored) {

        }
        try {
            // The adapter receives the list type and display flags once, so a changed setting
            // takes effect only after another loadSongs.
            songAdapter = new SongListAdapter(
                this,
                songs,
                mainService.getMostPlayedListType(),
                preferencesService.getMostPlayedSongsDisplaySettings(),
                mainService.isReadEmbeddedAlbumArts(),
                mainService.isJAudioTagger(),
                mainService.isReadAlbumArtsFromFilePaths(),
                mainService.isHighlightPlayingTrackInLists(),
                mainService.isLoadAlbumArtsInLists(),
                mainService.isExtraSpacingInListMenu(),
                mainService.isShowPlaybackCounts()
            );
            // A one-element list so the empty view still draws a row.
            emptyAdapter = new SearchEmptyListAdapter(this, new ArrayList(Collections.singleton("")));
            // With no songs, both views show emptyAdapter, and createPageView picks listView
            // because the grid needs a non-empty list.
            listView.setAdapter(songs.size() > 0 ? songAdapter : emptyAdapter);
            gridView.setAdapter(songs.size() > 0 ? songAdapter : emptyAdapter);
        } catch (Exception ignored) {

        }
        try {
            // Restores the state saved at the top of this method, so an in-place reload keeps the
            // scroll position.
            listView.onRestoreInstanceState(listState);
            gridView.onRestoreInstanceState(gridState);
        } catch (Exception ignored) {

        }
        // A new pager adapter makes the pager build its page again through createPageView, which
        // is how a change of list type swaps list and grid.
        pagerAdapter = new MostPlayedPagerAdapter(1, new String[]{getString(R.string.tracks)});
        viewPager.setAdapter(pagerAdapter);
    }

    /**
     * Compares with the id the poll last rendered, so the answer can lag the service by up to one
     * 200 ms poll period.
     */
    public boolean isCurrentSong(long songId) {
        return songId == lastSongId;
    }

    /**
     * Only page 0 opens the options screen, and since the pager has one page that is the usual
     * path. An empty list falls through to the empty-list toast, and a null songs makes the catch
     * return without a toast.
     */
    public void listOptionsButtonClicked(View view) {
        try {
            if (songs.size() != 0) {
                if (viewPager.getCurrentItem() == 0) {
                    openListOptions();
                    return;
                }
                return;
            }
        } catch (Exception ignored) {
            return;
        }
        try {
            mainService.showToast(getApplicationContext(), getString(R.string.empty_list), 0);
        } catch (Exception ignored) {
            return;
        }
    }

    /**
     * Builds the main menu dialog. Each row runs its action, then cancels menuDialog. The sort row
     * is looked up but given no listener.
     */
    public void menuButtonClicked(View view) {
        try {
            LinearLayout dialogLayout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.layout_dialog_menu_main_2, null);
            LinearLayout sortButton = dialogLayout.findViewById(R.id.sort);
            LinearLayout viewAsButton = dialogLayout.findViewById(R.id.view_as);
            LinearLayout listOptionsButton = dialogLayout.findViewById(R.id.list_options);
            LinearLayout refreshButton = dialogLayout.findViewById(R.id.refresh);
            LinearLayout eqButton = dialogLayout.findViewById(R.id.equalizer);
            LinearLayout searchButton = dialogLayout.findViewById(R.id.search);
            LinearLayout queueButton = dialogLayout.findViewById(R.id.queue);
            LinearLayout settingsButton = dialogLayout.findViewById(R.id.settings);
            LinearLayout exitButton = dialogLayout.findViewById(R.id.quit);
            // The action runs before the dialog is cancelled, so a screen started by the action
            // opens while this dialog is closing.
            viewAsButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    viewAsButtonClicked(null);
                    menuDialog.cancel();
                }
            });
            listOptionsButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listOptionsButtonClicked(null);
                    menuDialog.cancel();
                }
            });
            refreshButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    refreshButtonClicked(null);
                    menuDialog.cancel();
                }
            });
            eqButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    eqButtonClicked(null);
                    menuDialog.cancel();
                }
            });
            searchButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    searchButtonClicked(null);
                    menuDialog.cancel();
                }
            });
            queueButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    queueButtonClicked(null);
                    menuDialog.cancel();
                }
            });
            settingsButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    settingsButtonClicked(null);
                    menuDialog.cancel();
                }
            });
            exitButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    exitButtonClicked(null);
                    menuDialog.cancel();
                }
            });
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setView(dialogLayout);
            menuDialog = builder.show();
        } catch (Exception ignored) {

        }
    }

    /**
     * Popup form of the main menu. The sort item is removed from the inflated menu, and unlike the
     * dialog version this one also offers the sleep timer.
     */
    public void menuButtonPopupClicked(View view) {
        try {
            PopupMenu popupMenu = new PopupMenu(this, view);
            getMenuInflater().inflate(R.menu.menu_main, popupMenu.getMenu());
            popupMenu.getMenu().removeItem(R.id.sort);
            popupMenu.show();
            popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    try {
                        if (item.getItemId() == R.id.view_as) {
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
                    } catch (Exception ignored) {

                    }
                    return true;
                }
            });
        } catch (Exception ignored) {

        }
    }

    /**
     * FLAG_ACTIVITY_REORDER_TO_FRONT brings an existing instance of the target activity forward
     * instead of adding another one on top. The same flag is used by the navigation methods below.
     */
    public void openListOptions() {
        try {
            Intent intent = new Intent(getApplicationContext(), ActivitySettingsListsMostPlayedSongs.class);
            try {
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            } catch (Exception ignored) {

            }
            startActivity(intent);
        } catch (Exception ignored) {

        }
    }

    public void openNowPlaying() {
        try {
            Intent intent = new Intent(getApplicationContext(), ActivityPlayer.class);
            try {
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            } catch (Exception ignored) {

            }
            startActivity(intent);
        } catch (Exception ignored) {

        }
    }

    /**
     * Captures the scroll position of whichever view the current list type shows, then opens the
     * multi-select screen with that position and the pressed song id as extras.
     */
    public void openMultiSelect(long songId) {
        try {
            int pos1 = 0;
            int pos2 = 0;
            Parcelable parcelable = null;
            if (mainService.getMostPlayedListType() == 4) {
                pos1 = gridView.getFirstVisiblePosition();
                // getTop of the first visible child is its offset in pixels from the top of the
                // view, negative when the item is partly scrolled off; for example, -40 means 40
                // px are hidden above.
                pos2 = gridView.getChildAt(0).getTop();
                parcelable = gridView.onSaveInstanceState();
            } else {
                pos1 = listView.getFirstVisiblePosition();
                pos2 = listView.getChildAt(0).getTop();
                parcelable = listView.onSaveInstanceState();
            }

            // The keys written here are the same ones restoreScrollPosition reads when the user
            // returns to this screen.
            Intent intent = new Intent(getApplicationContext(), ActivityMultiSelectMostPlayed.class);
            try {
                intent.putExtra("tmp1", pos1);
                intent.putExtra("tmp2", pos2);
                intent.putExtra("tmp5", parcelable);
                intent.putExtra("tmp3", songId);
                intent.putExtra("intent_extra", "most_played_songs");
            } catch (Exception ignored) {

            }
            try {
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            } catch (Exception ignored) {

            }
            startActivity(intent);
        } catch (Exception ignored) {

        }
    }

    /**
     * Applies a scroll position passed as extras: tmp1 is the first visible item and tmp2 its top
     * offset, the same keys openMultiSelect writes. -1 in tmp1 means absent.
     */
    public void restoreScrollPosition() {
        try {
            int pos1 = getIntent().getIntExtra("tmp1", -1);
            int pos2 = getIntent().getIntExtra("tmp2", -1);
            boolean hasOffset = getIntent().hasExtra("tmp2");
            Parcelable parcelable = getIntent().getParcelableExtra("tmp5");

            // Extras are removed right after reading, so a later resume with the same intent does
            // not jump back to the old position.
            getIntent().removeExtra("tmp1");
            getIntent().removeExtra("tmp2");
            getIntent().removeExtra("tmp5");
            getIntent().removeExtra("intent_extra");

            // The grid is restored by item index only, while the list also applies the pixel
            // offset read from tmp2.
            if (pos1 != -1 && hasOffset) {
                if (mainService.getMostPlayedListType() == 4) {
                    gridView.setSelection(pos1);
                } else {
                    listView.setSelectionFromTop(pos1, pos2);
                }
            }
        } catch (Exception ignored) {

        }
    }

    /**
     * Forwards the id to addToQueueNext; any failure is swallowed.
     */
    public void playNext(long songId) {
        try {
            mainService.addToQueueNext(songId);
        } catch (Exception ignored) {

        }
    }

    /**
     * Forwards the id to enqueueLast; any failure is swallowed.
     */
    public void addToQueue(long songId) {
        try {
            mainService.enqueueLast(songId);
        } catch (Exception ignored) {

        }
    }

    /**
     * Tapping the current track resumes it only when isPlaybackActive is false; any other id
     * starts at once. In both cases the queue source becomes this list, in songIds order.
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

            // setPlaylistSource follows the play call, so the source becomes this list even when
            // the tapped track was already current.
            mainService.setPlaylistSource(songIds, "", getString(R.string.most_played), false, false);
        } catch (Exception ignored) {

        }
    }

    /**
     * Delegates to requestMediaDelete, which asks the system for confirmation before anything is
     * removed.
     */
    public void deleteSong(long songId) {
        try {
            requestMediaDelete(songId);
        } catch (Exception ignored) {

        }
    }

    /**
     * Opens the details dialog only when findSongById returns a song. Tag fields come from the
     * Song; size, bit rate, sample rate and channels come from the file itself.
     */
    public void showSongDetails(long songId) {
        try {
            Song song = mainService.findSongById(songId);
            if (song != null) {
                LinearLayout dialogLayout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.layout_dialog_details, null);
                TextView nameTextView = dialogLayout.findViewById(R.id.name);
                TextView albumTextView = dialogLayout.findViewById(R.id.album);
                TextView artistTextView = dialogLayout.findViewById(R.id.artist);
                TextView composerTextView = dialogLayout.findViewById(R.id.composer);
                TextView albumArtistTextView = dialogLayout.findViewById(R.id.album_artist);
                TextView genreTextView = dialogLayout.findViewById(R.id.genre);
                TextView yearTextView = dialogLayout.findViewById(R.id.year);
                TextView trackNumberTextView = dialogLayout.findViewById(R.id.track_number);
                TextView durationTextView = dialogLayout.findViewById(R.id.dur);
                TextView filePathTextView = dialogLayout.findViewById(R.id.file_path);
                TextView fileSizeTextView = dialogLayout.findViewById(R.id.size);
                TextView bitrateTextView = dialogLayout.findViewById(R.id.bitrate);
                TextView sampleRateTextView = dialogLayout.findViewById(R.id.sample_rate);
                TextView channelCountTextView = dialogLayout.findViewById(R.id.channels_count);
                nameTextView.setText(song.getTitle());
                albumTextView.setText(song.getAlbum());
                artistTextView.setText(song.getArtistNames());
                composerTextView.setText(song.getComposer());
                albumArtistTextView.setText(song.getAlbumArtist());
                genreTextView.setText(song.getGenre());
                // A zero year, track number or duration shows the unknown string instead of 0.
                yearTextView.setText(String.format(Locale.getDefault(), "%s", song.getYear() != 0 ? Integer.toString(song.getYear()) : getString(R.string.unknown)));
                trackNumberTextView.setText(String.format(Locale.getDefault(), "%s", song.getTrackNumber() != 0 ? Integer.toString(song.getTrackNumber()) : getString(R.string.unknown)));
                durationTextView.setText(String.format(Locale.getDefault(), "%s", song.getDuration() != 0 ? song.getDurationText() : getString(R.string.unknown)));
                filePathTextView.setText(song.getFilePath());
                // Bytes to mebibytes: 5242880 bytes / 1048576 = 5.0. File.length returns 0 for a
                // missing file, so the size then shows as 0.
                float fileSize = ((float) new File(song.getFilePath()).length()) / 1048576.0f;
                fileSizeTextView.setText(String.format(Locale.getDefault(), getString(R.string.this_many_megabytes), fileSize));
                // Track 0 is read as the audio format. A missing key or an unreadable file throws,
                // and all three fields show unknown. The finally block releases the extractor
                // either way.
                MediaExtractor mediaExtractor = new MediaExtractor();
                try {
                    mediaExtractor.setDataSource(song.getFilePath());
                    MediaFormat mediaFormat = mediaExtractor.getTrackFormat(0);
                    int bitRate = mediaFormat.getInteger(MediaFormat.KEY_BIT_RATE);
                    int sampleRate = mediaFormat.getInteger(MediaFormat.KEY_SAMPLE_RATE);
                    int channelCount = mediaFormat.getInteger(MediaFormat.KEY_CHANNEL_COUNT);
                    // The bit rate key is in bits per second, so 320000 / 1000 shows as 320 kbps.
                    bitrateTextView.setText(String.format(Locale.getDefault(), getString(R.string.this_many_kbps), bitRate / 1000));
                    sampleRateTextView.setText(String.format(Locale.getDefault(), getString(R.string.this_many_hertz), sampleRate));
                    channelCountTextView.setText(String.format(Locale.getDefault(), "%d", channelCount));
                } catch (Exception ignored) {
                    bitrateTextView.setText(getString(R.string.unknown));
                    sampleRateTextView.setText(getString(R.string.unknown));
                    channelCountTextView.setText(getString(R.string.unknown));
                } finally {
                    mediaExtractor.release();
                }
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setView(dialogLayout);
                builder.show();
            }
        } catch (Exception ignored) {

        }
    }

    public void changeAlbumArt(long songId) {
        try {
            // The single id reaches the tag editor through setTracksToEdit, not as an extra. Only
            // the "change_cover" command goes in the intent.
            ArrayList arrayList = new ArrayList();
            arrayList.add(songId);
            if (arrayList.size() > 0) {
                mainService.setTracksToEdit(arrayList);
                Intent intent = new Intent(this, ActivityEditTags3.class);
                intent.putExtra("edit_tags_command", "change_cover");
                try {
                    intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                } catch (Exception ignored) {

                }
                startActivity(intent);
            } else {
                mainService.showToast(getApplicationContext(), getResources().getString(R.string.empty_list), 0);
            }
        } catch (Exception ignored) {

        }
    }

    public void shareSong(long songId) {
        try {
            Uri uri = ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, songId);
            Intent intent = new Intent("android.intent.action.SEND");
            intent.setType("audio/*");
            intent.putExtra("android.intent.extra.STREAM", uri);
            startActivity(Intent.createChooser(intent, getResources().getString(R.string.share_track)));
        } catch (Exception ignored) {

        }
    }

    /**
     * Calls removeMostPlayed on the service, which is the action the popup menu labels as removal
     * from most played.
     */
    public void removeFromPlaylist(long songId) {
        try {
            mainService.removeMostPlayed(songId);
        } catch (Exception ignored) {

        }
    }

    public void editSongTags(long songId) {
        try {
            openEditTagsScreen(songId);
        } catch (Exception ignored) {

        }
    }

    public void goToArtist(long songId) {
        try {
            // Uses the first entry of getArtistList(isSplitArtists). An unknown id or an empty artist
            // list throws, and the catch means nothing opens.
            String artist = (String) mainService.findSongById(songId).getArtistList(mainService.isSplitArtists()).get(0);
            Intent intent = new Intent(getApplicationContext(), ActivityArtistSongs.class);
            intent.putExtra("artist_name", artist);
            try {
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            } catch (Exception ignored) {

            }
            startActivity(intent);
        } catch (Exception ignored) {

        }
    }

    /**
     * Looks the song up three times. The artist is the first entry of getArtistList(false), unlike
     * goToArtist, which honours isSplitArtists. An unknown id or an empty artist list throws and
     * nothing opens.
     */
    public void goToAlbum(long songId) {
        try {
            String album = mainService.findSongById(songId).getAlbum();
            String artist = (String) mainService.findSongById(songId).getArtistList(false).get(0);
            long albumId = mainService.findSongById(songId).getAlbumId();
            Intent intent = new Intent(getApplicationContext(), ActivityAlbumSongs.class);
            intent.putExtra("album_name", album);
            intent.putExtra("artist_name", artist);
            intent.putExtra("album_id", albumId);
            try {
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            } catch (Exception ignored) {

            }
            startActivity(intent);
        } catch (Exception ignored) {

        }
    }

    /**
     * Sends both the genre id and its name to the genre screen; an unknown id throws and nothing
     * opens.
     */
    public void goToGenre(long songId) {
        try {
            String genreName = mainService.findSongById(songId).getGenre();
            long genreId = mainService.findSongById(songId).getGenreId();
            Intent intent = new Intent(getApplicationContext(), ActivityGenreSongs.class);
            intent.putExtra("genre_id", genreId);
            intent.putExtra("genre_name", genreName);
            try {
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            } catch (Exception ignored) {

            }
            startActivity(intent);
        } catch (Exception ignored) {

        }
    }

    /**
     * Sends the composer name as stored on the song; an unknown id throws and nothing opens.
     */
    public void goToComposer(long songId) {
        try {
            String composerName = mainService.findSongById(songId).getComposer();
            Intent intent = new Intent(getApplicationContext(), ActivityComposerSongs.class);
            intent.putExtra("composer_name", composerName);
            try {
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            } catch (Exception ignored) {

            }
            startActivity(intent);
        } catch (Exception ignored) {

        }
    }

    public void goToAlbumArtist(long songId) {
        try {
            String albumArtistName = mainService.findSongById(songId).getAlbumArtist();
            Intent intent = new Intent(getApplicationContext(), ActivityAlbumArtistSongs.class);
            intent.putExtra("album_artist_name", albumArtistName);
            try {
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            } catch (Exception ignored) {

            }
            startActivity(intent);
        } catch (Exception ignored) {

        }
    }

    /**
     * Sends the year as an int, which can be 0 when the song has no year.
     */
    public void goToYear(long songId) {
        try {
            int year = mainService.findSongById(songId).getYear();
            Intent intent = new Intent(getApplicationContext(), ActivityYearSongs.class);
            intent.putExtra("year", year);
            try {
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            } catch (Exception ignored) {

            }
            startActivity(intent);
        } catch (Exception ignored) {

        }
    }

    /**
     * Uses parentFolder, so a path without a slash sends an empty folder_path.
     */
    public void goToFolder(long songId) {
        try {
            String parentFolder = parentFolder(mainService.findSongById(songId).getFilePath());
            Intent intent = new Intent(getApplicationContext(), ActivityFolderSongs.class);
            intent.putExtra("folder_path", parentFolder);
            try {
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            } catch (Exception ignored) {

            }
            startActivity(intent);
        } catch (Exception ignored) {

        }
    }

    /**
     * Passes the id as an extra, unlike changeAlbumArt, which hands its ids over through
     * setTracksToEdit.
     */
    public void openEditTagsScreen(long songId) {
        try {
            Intent intent = new Intent(this, ActivityEditTags.class);
            intent.putExtra("sent_song_id", songId);
            try {
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            } catch (Exception ignored) {

            }
            startActivity(intent);
        } catch (Exception ignored) {

        }
    }

    /**
     * Rows follow getSortedPlaylists order, each with a divider. The playlist name is stored as the
     * row's tag, so one listener can add to whichever row was clicked.
     */
    public void showPlaylistChooser(final long songId, final View anchor) {
        try {
            LayoutInflater inflater = LayoutInflater.from(this);
            LinearLayout dialogLayout = (LinearLayout) inflater.inflate(R.layout.layout_dialog_menu_playlists_list, null);
            LinearLayout newPlaylistButton = dialogLayout.findViewById(R.id.new_playlist);
            LinearLayout itemsContainer = dialogLayout.findViewById(R.id.items_container);
            newPlaylistButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    addToNewPlaylist(songId);
                    playlistDialog.cancel();
                }
            });
            // getSortedPlaylists is called again for every row and for each name read, so its
            // order must not change while the loop runs.
            for (int i = 0; i < mainService.getSortedPlaylists().size(); i++) {
                TextView playlistTextView = (TextView) inflater.inflate(R.layout.layout_playlist_item_text, dialogLayout, false);
                LinearLayout dividerGroup = (LinearLayout) inflater.inflate(R.layout.layout_playlist_item_divider, dialogLayout, false);
                playlistTextView.setText(((Playlist2) mainService.getSortedPlaylists().get(i)).getName());
                playlistTextView.setTag(((Playlist2) mainService.getSortedPlaylists().get(i)).getName());
                playlistTextView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String playlistName = (String) v.getTag();
                        addToPlaylistByName(songId, playlistName);
                        playlistDialog.cancel();
                    }
                });
                itemsContainer.addView(playlistTextView);
                itemsContainer.addView(dividerGroup);
            }
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setView(dialogLayout);
            playlistDialog = builder.show();
        } catch (Exception ignored) {

        }
    }

    /**
     * Cuts at the last slash: /music/rock/a.mp3 gives /music/rock. With no slash, lastIndexOf
     * returns -1, substring throws, and the result is an empty string.
     */
    public String parentFolder(String filePath) {
        try {
            return filePath.substring(0, filePath.lastIndexOf("/"));
        } catch (Exception ignored) {
            return "";
        }
    }

    /**
     * The id list is built before the dialog opens. On OK the name is trimmed, and a blank name
     * shows a toast instead of creating a playlist; either way the dialog closes.
     */
    public void addToNewPlaylist(long songId) {
        try {
            ArrayList arrayList = new ArrayList();
            arrayList.add(songId);
            LinearLayout dialogLayout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.layout_dialog_create_playlist, null);
            final EditText editText = dialogLayout.findViewById(R.id.edit_text);
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setView(dialogLayout);
            builder.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Trimming means a name of only spaces counts as empty.
                    String playlistName = editText.getText().toString().trim();
                    if (!playlistName.isEmpty()) {
                        mainService.createPlaylistWithSongs(arrayList, playlistName);
                    } else {
                        try {
                            mainService.showToast(getApplicationContext(), getString(R.string.empty_name), 0);
                        } catch (Exception ignored) {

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
        } catch (Exception ignored) {

        }
    }

    public void addToPlaylistByName(long songId, String playlistName) {
        try {
            mainService.addToPlaylist(playlistName, songId);
        } catch (Exception ignored) {

        }
    }

    public void eqButtonClicked(View view) {
        try {
            startActivity(new Intent(getApplicationContext(), ActivityEqualizer.class));
        } catch (Exception ignored) {

        }
    }

    public void lyricsButtonClicked(View view) {
        try {
            startActivity(new Intent(getApplicationContext(), ActivityLyricsOnline.class));
        } catch (Exception ignored) {

        }
    }

    public void favoritesListButtonClicked(View view) {
        try {
            startActivity(new Intent(getApplicationContext(), ActivityFavoriteSongs.class));
        } catch (Exception ignored) {

        }
    }

    /**
     * Creates an empty playlist from the entered name; no song is added.
     */
    public void createPlaylistButtonClicked(View view) {
        try {
            LinearLayout dialogLayout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.layout_dialog_create_playlist, null);
            final EditText editText = dialogLayout.findViewById(R.id.edit_text);
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setView(dialogLayout);
            builder.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    String playlistName = editText.getText().toString().trim();
                    if (!playlistName.isEmpty()) {
                        mainService.createPlaylist(playlistName);
                    } else {
                        try {
                            mainService.showToast(getApplicationContext(), getString(R.string.empty_name), 0);
                        } catch (Exception ignored) {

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
        } catch (Exception ignored) {

        }
    }

    public void settingsButtonClicked(View view) {
        try {
            Intent intent = new Intent(getApplicationContext(), ActivitySettings.class);
            try {
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            } catch (Exception ignored) {

            }
            startActivity(intent);
        } catch (Exception ignored) {

        }
    }

    public void searchButtonClicked(View view) {
        try {
            Intent intent = new Intent(getApplicationContext(), ActivitySearch.class);
            try {
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            } catch (Exception ignored) {

            }
            startActivity(intent);
        } catch (Exception ignored) {

        }
    }

    /**
     * The library reload is followed by the non-cancelable loading dialog, which stays up until
     * onRepeatChanged reloads the list and dismisses it.
     */
    public void refreshButtonClicked(View view) {
        try {
            mainService.reloadLibrary();
            showLoadingDialog();
        } catch (Exception ignored) {

        }
    }

    public void sleepTimerButtonClicked(View view) {
        try {
            // A non-zero getSleepTimerRemaining shows the running countdown. Zero opens the picker.
            if (mainService.getSleepTimerRemaining() != 0) {
                showSleepTimerRunning();
            } else {
                showSleepTimerPicker();
            }
        } catch (Exception ignored) {

        }
    }

    public void queueButtonClicked(View view) {
        try {
            startActivity(new Intent(getApplicationContext(), ActivityPlayingQueue.class));
        } catch (Exception ignored) {

        }
    }

    public void themesButtonClicked(View view) {
        try {
            startActivity(new Intent(getApplicationContext(), ActivitySettingsInterfaceThemes.class));
        } catch (Exception ignored) {

        }
    }

    /**
     * Does nothing while MainService is not bound.
     */
    public void exitButtonClicked(View view) {
        try {
            if (serviceBound) {
                mainService.closeApp();
            }
        } catch (Exception ignored) {

        }
    }

    /**
     * This and the settings launchers below are also called from the settings long-press popup
     * with a null view, which they ignore.
     */
    public void settingsGeneralUIButtonClicked(View view) {
        try {
            startActivity(new Intent(getApplicationContext(), ActivitySettingsInterfaceGeneral.class));
        } catch (Exception ignored) {

        }
    }

    public void settingsThemesButtonClicked(View view) {
        try {
            startActivity(new Intent(getApplicationContext(), ActivitySettingsInterfaceThemes.class));
        } catch (Exception ignored) {

        }
    }

    public void settingsTabsAndListsButtonClicked(View view) {
        try {
            startActivity(new Intent(getApplicationContext(), ActivitySettingsInterfaceTabsAndLists.class));
        } catch (Exception ignored) {

        }
    }

    public void settingsPlaybackTabButtonClicked(View view) {
        try {
            startActivity(new Intent(getApplicationContext(), ActivitySettingsInterfacePlaybackTab.class));
        } catch (Exception ignored) {

        }
    }

    public void settingsLibraryAndDatabaseButtonClicked(View view) {
        try {
            startActivity(new Intent(getApplicationContext(), ActivitySettingsLibraryAndDatabase.class));
        } catch (Exception ignored) {

        }
    }

    public void settingsAudioAndPlaybackButtonClicked(View view) {
        try {
            startActivity(new Intent(getApplicationContext(), ActivitySettingsAudioAndPlayback.class));
        } catch (Exception ignored) {

        }
    }

    public void settingsBluetoothAndHeadphonesButtonClicked(View view) {
        try {
            startActivity(new Intent(getApplicationContext(), ActivitySettingsBluetoothAndHeadphones.class));
        } catch (Exception ignored) {

        }
    }

    public void settingsTagsButtonClicked(View view) {
        try {
            startActivity(new Intent(getApplicationContext(), ActivitySettingsTags.class));
        } catch (Exception ignored) {

        }
    }

    public void settingsAlbumArtsButtonClicked(View view) {
        try {
            startActivity(new Intent(getApplicationContext(), ActivitySettingsAlbumArts.class));
        } catch (Exception ignored) {

        }
    }

    public void settingsArtistImagesButtonClicked(View view) {
        try {
            startActivity(new Intent(getApplicationContext(), ActivitySettingsArtistImages.class));
        } catch (Exception ignored) {

        }
    }

    public void settingsLyricsButtonClicked(View view) {
        try {
            startActivity(new Intent(getApplicationContext(), ActivitySettingsLyrics.class));
        } catch (Exception ignored) {

        }
    }

    public void settingsMiscellaneousButtonClicked(View view) {
        try {
            startActivity(new Intent(getApplicationContext(), ActivitySettingsMiscellaneous.class));
        } catch (Exception ignored) {

        }
    }

    public void playPauseButtonClicked(View view) {
        try {
            // Uses the polled playing flag: pauseOrStopPlayback when it is true, resumePlayback
            // otherwise.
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

    public void playAllButtonClicked(View view) {
        showMenuDialog();
    }

    /**
     * Plays a random song from the list and sets this list as the source, or shows the empty-list
     * toast when there are no songs.
     */
    public void shuffleButtonClicked(View view) {
        try {
            if (songs.size() != 0) {
                Random random = new Random();
                // nextInt(size) gives an index from 0 to size - 1; with 10 songs it picks 0 to 9,
                // each equally likely.
                long selectedId = songs.get(random.nextInt(this.songs.size())).getId();
                if (mainService.getCurrentTrackId() == selectedId) {
                    if (!mainService.isPlaybackActive()) {
                        mainService.resumePlayback();
                    }
                } else {
                    mainService.playTrackNow(selectedId);
                }
                // The source is set after the pick plays or resumes, then setRepeatMode(3) is
                // applied and the toast shown.
                mainService.setPlaylistSource(songIds, "", getString(R.string.most_played), false, false);
                mainService.setRepeatMode(3);
                mainService.showToast(getApplicationContext(), getString(R.string.shuffling_this_list), 0);
                return;
            }
        } catch (Exception ignored) {
            return;
        }
        try {
            mainService.showToast(getApplicationContext(), getString(R.string.empty_list), 0);
        } catch (Exception ignored) {

        }
    }

    /**
     * Reached through playAllButtonClicked and plays from the top, most played song.
     * setRepeatMode(0) runs first when getRepeatMode is 1 or 4, or when it is 3 and
     * isCancelShuffleOnPlayAll is true.
     */
    public void showMenuDialog() {
        try {
            if (songs.size() != 0) {
                if (mainService.getRepeatMode() == 1 || mainService.getRepeatMode() == 4) {
                    mainService.setRepeatMode(0);
                }
                // This check reads getRepeatMode after the first reset, so a mode already changed
                // to 0 there is not checked again.
                if (mainService.isCancelShuffleOnPlayAll() && mainService.getRepeatMode() == 3) {
                    mainService.setRepeatMode(0);
                }
                // songs.get(0) is the song with the highest play count, because loadSongs sorts in
                // descending count order.
                mainService.playTrackNow(songs.get(0).getId());
                mainService.setPlaylistSource(songIds, "", getString(R.string.most_played), false, false);
                mainService.showToast(getApplicationContext(), getString(R.string.playing_this_list), 0);
                return;
            }
        } catch (Exception ignored) {
            return;
        }
        try {
            mainService.showToast(getApplicationContext(), getString(R.string.empty_list), 0);
        } catch (Exception ignored) {

        }
    }

    /**
     * Collects the ids from songs when the dialog opens, so a reload while it is open does not
     * change what gets added.
     */
    public void createPlaylistAndAddWholeList(View view) {
        try {
            final ArrayList arrayList = new ArrayList();
            for (int i = 0; i < songs.size(); i++) {
                arrayList.add(songs.get(i).getId());
            }
            LinearLayout dialogLayout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.layout_dialog_create_playlist, null);
            final EditText editText = dialogLayout.findViewById(R.id.edit_text);
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setView(dialogLayout);
            builder.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    String playlistName = editText.getText().toString().trim();
                    if (!playlistName.isEmpty()) {
                        mainService.createPlaylistWithSongs(arrayList, playlistName);
                    } else {
                        try {
                            mainService.showToast(getApplicationContext(), getString(R.string.empty_name), 0);
                        } catch (Exception ignored) {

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
        } catch (Exception ignored) {

        }
    }

    /**
     * Builds a popup with a make-playlist entry plus one item per existing playlist. An empty list
     * shows the empty-list toast instead.
     */
    public void openPlaylistChooserWholeList(View view) {
        try {
            if (songs.size() != 0) {
                PopupMenu popupMenu = new PopupMenu(this, view);
                getMenuInflater().inflate(R.menu.menu_add_to_playlist, popupMenu.getMenu());
                try {
                    for (int i = 0; i < mainService.getSortedPlaylists().size(); i++) {
                        // Each playlist goes into group 1, with its index in getSortedPlaylists as
                        // the item id and index + 1 as its order.
                        popupMenu.getMenu().add(1, i, i + 1, ((Playlist2) mainService.getSortedPlaylists().get(i)).getName());
                    }
                } catch (Exception ignored) {

                }
                popupMenu.show();
                popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        try {
                            // make_playlist is checked first. Any other id is taken as an index
                            // into getSortedPlaylists.
                            if (item.getItemId() == R.id.make_playlist) {
                                createPlaylistAndAddWholeList(null);
                            } else {
                                addToPlaylistAt(item.getItemId());
                            }
                        } catch (Exception ignored) {

                        }
                        return true;
                    }
                });
                return;
            }
        } catch (Exception ignored) {
            return;
        }
        try {
            mainService.showToast(getApplicationContext(), getString(R.string.empty_list), 0);
        } catch (Exception ignored) {

        }
    }

    /**
     * Looks the playlist up by index at click time, so getSortedPlaylists must keep the order it had
     * when the menu was built.
     */
    public void addToPlaylistAt(int index) {
        try {
            ArrayList arrayList = new ArrayList();
            // Adds every id in on-screen order, so the playlist receives the most played song
            // first.
            for (int i = 0; i < songs.size(); i++) {
                arrayList.add(songs.get(i).getId());
            }
            mainService.addSongsToPlaylist(((Playlist2) mainService.getSortedPlaylists().get(index)).getName(), arrayList);
        } catch (Exception ignored) {

        }
    }

    /**
     * Same guard as listOptionsButtonClicked: page 0 with a non-empty list opens the type dialog,
     * otherwise the empty-list toast or nothing.
     */
    public void viewAsButtonClicked(View view) {
        try {
            if (songs.size() != 0) {
                if (viewPager.getCurrentItem() == 0) {
                    showViewTypeDialog();
                    return;
                }
                return;
            }
        } catch (Exception ignored) {
            return;
        }
        try {
            mainService.showToast(getApplicationContext(), getString(R.string.empty_list), 0);
        } catch (Exception ignored) {

        }
    }

    /**
     * Preselects the radio for the current list type and saves the new choice on OK.
     */
    public void showViewTypeDialog() {
        try {
            LinearLayout dialogLayout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.chooser_songs_list_type, null);
            final RadioGroup radioGroup = dialogLayout.findViewById(R.id.chooser);
            // The radio buttons sit at child indices 0, 2, 4 and 6 of the group, one per type 1 to
            // 4. Any other type leaves nothing checked.
            int listType = mainService.getMostPlayedListType();
            if (listType == 1) {
                ((RadioButton) radioGroup.getChildAt(0)).setChecked(true);
            } else if (listType == 2) {
                ((RadioButton) radioGroup.getChildAt(2)).setChecked(true);
            } else if (listType == 3) {
                ((RadioButton) radioGroup.getChildAt(4)).setChecked(true);
            } else if (listType == 4) {
                ((RadioButton) radioGroup.getChildAt(6)).setChecked(true);
            }
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setView(dialogLayout);
            // Not cancelable and with only an OK button, so the dialog always ends through OK, and
            // loadSongs always follows.
            builder.setCancelable(false);
            builder.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // With nothing checked the id matches no branch, the type stays as it was, and
                    // loadSongs still runs.
                    int checkedId = radioGroup.getCheckedRadioButtonId();
                    if (checkedId == R.id.list_type_1) {
                        setListType(1);
                    } else if (checkedId == R.id.list_type_2) {
                        setListType(2);
                    } else if (checkedId == R.id.list_type_3) {
                        setListType(3);
                    } else if (checkedId == R.id.list_type_4) {
                        setListType(4);
                    }
                    dialog.cancel();
                    // Reloading after setListType rebuilds the adapter and pager with the new
                    // type, which switches between list and grid.
                    loadSongs();
                }
            });
            builder.show();
        } catch (Exception ignored) {

        }
    }

    /**
     * Stores the type in MainService; it takes effect on the next loadSongs.
     */
    public void setListType(int index) {
        try {
            mainService.setMostPlayedListType(index);
        } catch (Exception ignored) {

        }
    }

    /**
     * Same rule as playSong, then opens the now-playing screen when isOpenPlayerScreenOnSongClick returns
     * true.
     */
    public void songClicked(View view) {
        try {
            if (mainService.getCurrentTrackId() == ((SongViewHolder) view.getTag()).songId) {
                if (!mainService.isPlaybackActive()) {
                    mainService.resumePlayback();
                }
            } else {
                mainService.playTrackNow(((SongViewHolder) view.getTag()).songId);
            }
            mainService.setPlaylistSource(songIds, "", getString(R.string.most_played), false, false);
            if (mainService.isOpenPlayerScreenOnSongClick()) {
                openNowPlaying();
            }
        } catch (Exception ignored) {

        }
    }

    /**
     * Dialog form of the song menu. Every action listener calls its helper with the same songId,
     * then cancels songMenuDialog.
     */
    public void openSongMenu(final View anchor) {
        try {
            // Read once from the row's SongViewHolder tag and captured by every listener below.
            long songId = ((SongViewHolder) anchor.getTag()).songId;
            LinearLayout dialogLayout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.layout_dialog_menu_playlist_song, null);
            LinearLayout playButton = dialogLayout.findViewById(R.id.play);
            LinearLayout previewButton = dialogLayout.findViewById(R.id.preview);
            LinearLayout enqueueNextButton = dialogLayout.findViewById(R.id.enqueue_next);
            LinearLayout enqueueLastButton = dialogLayout.findViewById(R.id.enqueue_last);
            LinearLayout addToPlaylistButton = dialogLayout.findViewById(R.id.add_to_playlist);
            LinearLayout detailsButton = dialogLayout.findViewById(R.id.details);
            LinearLayout tagsButton = dialogLayout.findViewById(R.id.tags);
            LinearLayout albumArtButton = dialogLayout.findViewById(R.id.album_art);
            LinearLayout shareButton = dialogLayout.findViewById(R.id.share);
            LinearLayout deleteButton = dialogLayout.findViewById(R.id.delete);
            LinearLayout removeButton = dialogLayout.findViewById(R.id.remove);
            LinearLayout goToArtistButton = dialogLayout.findViewById(R.id.go_to_artist);
            LinearLayout goToAlbumButton = dialogLayout.findViewById(R.id.go_to_album);
            LinearLayout goToFolderButton = dialogLayout.findViewById(R.id.go_to_folder);
            LinearLayout goToYearButton = dialogLayout.findViewById(R.id.go_to_year);
            LinearLayout goToAlbumArtistButton = dialogLayout.findViewById(R.id.go_to_album_artist);
            LinearLayout goToComposerButton = dialogLayout.findViewById(R.id.go_to_composer);
            LinearLayout goToGenreButton = dialogLayout.findViewById(R.id.go_to_genre);
            playButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    playSong(songId);
                    songMenuDialog.cancel();
                }
            });
            previewButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // showPreviewDialog opens its own dialog before this menu is cancelled.
                    showPreviewDialog(songId);
                    songMenuDialog.cancel();
                }
            });
            enqueueNextButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    playNext(songId);
                    songMenuDialog.cancel();
                }
            });
            enqueueLastButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    addToQueue(songId);
                    songMenuDialog.cancel();
                }
            });
            addToPlaylistButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showPlaylistChooser(songId, anchor);
                    songMenuDialog.cancel();
                }
            });
            detailsButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showSongDetails(songId);
                    songMenuDialog.cancel();
                }
            });
            tagsButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    editSongTags(songId);
                    songMenuDialog.cancel();
                }
            });
            albumArtButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    changeAlbumArt(songId);
                    songMenuDialog.cancel();
                }
            });
            shareButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    shareSong(songId);
                    songMenuDialog.cancel();
                }
            });
            deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    deleteSong(songId);
                    songMenuDialog.cancel();
                }
            });
            removeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    removeFromPlaylist(songId);
                    songMenuDialog.cancel();
                }
            });
            goToArtistButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    goToArtist(songId);
                    songMenuDialog.cancel();
                }
            });
            goToAlbumButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    goToAlbum(songId);
                    songMenuDialog.cancel();
                }
            });
            goToFolderButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    goToFolder(songId);
                    songMenuDialog.cancel();
                }
            });
            goToYearButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    goToYear(songId);
                    songMenuDialog.cancel();
                }
            });
            goToAlbumArtistButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    goToAlbumArtist(songId);
                    songMenuDialog.cancel();
                }
            });
            goToComposerButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    goToComposer(songId);
                    songMenuDialog.cancel();
                }
            });
            goToGenreButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    goToGenre(songId);
                    songMenuDialog.cancel();
                }
            });
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setView(dialogLayout);
            songMenuDialog = builder.show();
        } catch (Exception ignored) {

        }
    }

    /**
     * Popup form of the song menu, using the same actions as openSongMenu.
     */
    public void openSongPopupMenu(final View anchor) {
        try {
            PopupMenu popupMenu = new PopupMenu(this, anchor);
            getMenuInflater().inflate(R.menu.menu_playlist_song, popupMenu.getMenu());
            // The playlist-song menu is reused, so its remove item is retitled for this list;
            // choosing it calls removeFromPlaylist, which calls removeMostPlayed.
            popupMenu.getMenu().findItem(R.id.remove_from_playlist).setTitle(getString(R.string.remove_from_most_played));
            popupMenu.show();
            // Read after show() and captured for the listener, which runs only on a later click.
            final long songId = ((SongViewHolder) anchor.getTag()).songId;
            popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    try {
                        if (item.getItemId() == R.id.play) {
                            playSong(songId);
                        } else if (item.getItemId() == R.id.preview) {
                            showPreviewDialog(songId);
                        } else if (item.getItemId() == R.id.play_next) {
                            playNext(songId);
                        } else if (item.getItemId() == R.id.add_to_queue) {
                            addToQueue(songId);
                        } else if (item.getItemId() == R.id.add_to_playlist) {
                            showPlaylistChooser(songId, anchor);
                        } else if (item.getItemId() == R.id.remove_from_playlist) {
                            removeFromPlaylist(songId);
                        } else if (item.getItemId() == R.id.share) {
                            shareSong(songId);
                        } else if (item.getItemId() == R.id.details) {
                            showSongDetails(songId);
                        } else if (item.getItemId() == R.id.delete) {
                            deleteSong(songId);
                        } else if (item.getItemId() == R.id.tags) {
                            editSongTags(songId);
                        } else if (item.getItemId() == R.id.album_art) {
                            changeAlbumArt(songId);
                        } else if (item.getItemId() == R.id.go_to_artist) {
                            goToArtist(songId);
                        } else if (item.getItemId() == R.id.go_to_album) {
                            goToAlbum(songId);
                        } else if (item.getItemId() == R.id.go_to_composer) {
                            goToComposer(songId);
                        } else if (item.getItemId() == R.id.go_to_album_artist) {
                            goToAlbumArtist(songId);
                        } else if (item.getItemId() == R.id.go_to_year) {
                            goToYear(songId);
                        } else if (item.getItemId() == R.id.go_to_genre) {
                            goToGenre(songId);
                        } else if (item.getItemId() == R.id.go_to_folder) {
                            goToFolder(songId);
                        }
                    } catch (Exception ignored) {

                    }
                    return true;
                }
            });
        } catch (Exception ignored) {

        }
    }

    /**
     * Tapping a row's image opens its album, as goToAlbum does, but takes the id from the view's
     * tag.
     */
    public void songsListImageClicked(View view) {
        try {
            long songId = ((SongViewHolder) view.getTag()).songId;
            String album = mainService.findSongById(songId).getAlbum();
            String artist = (String) mainService.findSongById(songId).getArtistList(false).get(0);
            long albumId = mainService.findSongById(songId).getAlbumId();
            Intent intent = new Intent(getApplicationContext(), ActivityAlbumSongs.class);
            intent.putExtra("album_name", album);
            intent.putExtra("artist_name", artist);
            intent.putExtra("album_id", albumId);
            try {
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            } catch (Exception ignored) {

            }
            startActivity(intent);
        } catch (Exception ignored) {

        }
    }

    /**
     * Reached from taps and upward swipes on the bottom bar, and opens the player screen.
     */
    public void bottomClicked(View view) {
        openNowPlaying();
    }

    public void backButtonClicked(View view) {
        finish();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * An upward swipe opens the player, just as a tap does.
     */
    public void onSwipeUp() {
        try {
            bottomClicked(null);
        } catch (Exception ignored) {

        }
    }

    /**
     * Down, left and right swipes are detected by the touch listener but have no effect.
     */
    public void onSwipeDown() {
    }

    public void onSwipeLeft() {
    }

    public void onSwipeRight() {
    }

    /**
     * Called by MainService through the listener. It reloads the list, applies any pending scroll
     * extras and closes the loading dialog opened at connect time or by refresh.
     */
    @Override
    public void onRepeatChanged(boolean isEnabled) {
        loadSongs();
        restoreScrollPosition();
        dismissLoadingDialog();
    }

    /**
     * Refreshes only bar visibility; the list is not reloaded.
     */
    @Override
    public void onLoopChanged(boolean isEnabled) {
        updateHeaderVisibility();
    }

    @Override
    public void onSortChanged(String sortMode) {
    }

    /**
     * This screen closes itself when the service reports this change.
     */
    @Override
    public void onShuffleChanged(boolean isEnabled) {
        finish();
    }

    /**
     * Rereads every appearance setting and reapplies the window colors each time, but calls
     * recreate only when something differs from the last* snapshot.
     */
    public void applyPreferences() {
        try {
            theme = prefs.getInt("theme", 0);
            themeColorLight = prefs.getInt("theme_color_light", 0);
            themeColorDark = prefs.getInt("theme_color_dark", 0);
            language = prefs.getString("language", "system");
            font = prefs.getInt("app_font", 0);
            textSize = prefs.getInt("app_text_size", baseTextSize);
            dayStartTime = prefs.getFloat("day_start_time", 8.0f);
            dayEndTime = prefs.getFloat("day_end_time", 20.0f);
            amoled = prefs.getBoolean("use_amoled_in_day_night_mode", false);
            applyWindowStyle(this);
            // Example: theme was 0 at creation and is now 1, so the snapshot is updated and
            // recreate runs; the new instance's onCreate then applies theme 1. Equal values on
            // every setting leave the activity as it is.
            if (lastTheme != theme || lastThemeColorLight != themeColorLight || lastFont != font || !lastLanguage.equals(language) || lastThemeColorDark != themeColorDark || lastDayStartTime != dayStartTime || lastTextSize != textSize || lastDayEndTime != dayEndTime || lastAmoled != amoled) {
                lastTheme = theme;
                lastThemeColorLight = themeColorLight;
                lastThemeColorDark = themeColorDark;
                lastDayStartTime = dayStartTime;
                lastDayEndTime = dayEndTime;
                lastAmoled = amoled;
                lastFont = font;
                lastLanguage = language;
                lastTextSize = textSize;
                recreate();
            }
        } catch (Exception ignored) {

        }
    }

    @Override
    public void onDestroy() {
        try {
            // Each connection is unbound if it was bound. The listener is removed
            // first so no callback reaches a destroyed activity.
            if (serviceBound) {
                // The preview player is released first, in case a preview dialog was still open
                // when the screen closed.
                mainService.releasePreloadPlayer();
                mainService.removeListener(this);
                unbindService(mainServiceConnection);
                serviceBound = false;
            }
            if (preferencesBound) {
                unbindService(prefsServiceConnection);
                preferencesBound = false;
            }
        } catch (Exception ignored) {

        }
        try {
            // Stops the poll and the dialog timers. A Timer's thread keeps running until it is cancelled.
            pollTimer.cancel();
            if (sleepTimer != null) {
                sleepTimer.cancel();
            }
            stopPreviewProgressTimer();
        } catch (Exception ignored) {

        }
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Not cancelable, so only dismissLoadingDialog closes it. Each call builds a new dialog and
     * overwrites loadingDialog, so only the latest one can be dismissed.
     */
    public void showLoadingDialog() {
        try {
            LinearLayout dialogLayout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.layout_loading_media_files, null);
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setView(dialogLayout);
            builder.setCancelable(false);
            loadingDialog = builder.show();
        } catch (Exception ignored) {

        }
    }

    /**
     * Does nothing when no loading dialog has ever been shown.
     */
    public void dismissLoadingDialog() {
        try {
            if (loadingDialog != null) {
                loadingDialog.cancel();
            }
        } catch (Exception ignored) {

        }
    }

    /**
     * Shows the remaining sleep time and refreshes it twice a second until OK or turn-off closes
     * the dialog.
     */
    public void showSleepTimerRunning() {
        try {
            LinearLayout dialogLayout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.layout_sleep_timer_already_set_dialog, null);
            sleepCountdownView = dialogLayout.findViewById(R.id.sleep_timer_txt_2);
            // Milliseconds to whole seconds. For example, 3725000 ms gives 3725 s, which is 1 h,
            // 62 % 60 = 2 min and 3725 % 60 = 5 s, shown as 01:02:05.
            sleepMinutes = (int) (mainService.getSleepTimerRemaining() / 1000);
            sleepCountdownView.setText(String.format(
                Locale.getDefault(), "%02d:%02d:%02d",
                TimeUnit.SECONDS.toHours(sleepMinutes),
                TimeUnit.SECONDS.toMinutes(sleepMinutes) % TimeUnit.HOURS.toMinutes(1L),
                TimeUnit.SECONDS.toSeconds(sleepMinutes) % TimeUnit.MINUTES.toSeconds(1L)
            ));
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setView(dialogLayout);
            builder.setCancelable(false);
            builder.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    try {
                        // Both buttons test sleepTimerDialog before cancelling. sleepTimer is
                        // assigned right after show, so it exists by the time a button can be
                        // clicked.
                        if (sleepTimerDialog != null) {
                            sleepCountdownView = null;
                            sleepTimer.cancel();
                            sleepTimerDialog.cancel();
                        }
                    } catch (Exception ignored) {

                    }
                }
            });
            builder.setNegativeButton(getResources().getString(R.string.turn_off), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    try {
                        // 0 is the same value the picker sends for zero minutes, which it reports
                        // as the timer being off.
                        mainService.startSleepTimer(0L);
                        try {
                            mainService.showToast(getApplicationContext(), getString(R.string.sleep_timer_is_off), 0);
                        } catch (Exception ignored) {

                        }
                        if (sleepTimerDialog != null) {
                            sleepCountdownView = null;
                            sleepTimer.cancel();
                            sleepTimerDialog.cancel();
                        }
                    } catch (Exception ignored) {

                    }
                }
            });
            // The dialog is shown before its countdown Timer is created, so the first text comes
            // from the value computed above.
            sleepTimerDialog = builder.show();
            // A new Timer is created on every open and overwrites the field.
            sleepTimer = new Timer();
            sleepHandler = new Handler();
            sleepTimerTask = new TimerTask() {
                @Override
                public void run() {
                    sleepHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                int seconds = (int) (mainService.getSleepTimerRemaining() / 1000);
                                String timeText = String.format(
                                    Locale.getDefault(),
                                    "%02d:%02d:%02d",
                                    TimeUnit.SECONDS.toHours(seconds),
                                    TimeUnit.SECONDS.toMinutes(seconds) % TimeUnit.HOURS.toMinutes(1L),
                                    TimeUnit.SECONDS.toSeconds(seconds) % TimeUnit.MINUTES.toSeconds(1L)
                                );
                                if (sleepCountdownView != null) {
                                    sleepCountdownView.setText(timeText);
                                }
                            } catch (Exception ignored) {

                            }
                        }
                    });
                }
            };
            // Refreshes every 500 ms after a 50 ms delay; the text is updated only while
            // sleepCountdownView is set.
            sleepTimer.schedule(sleepTimerTask, 50, 500);
        } catch (Exception ignored) {

        }
    }

    /**
     * The seek bar steps in 5-minute units. For example, progress 6 gives 30 minutes, and OK calls
     * startSleepTimer(1800000). Both the progress and stop callbacks compute the same value.
     */
    public void showSleepTimerPicker() {
        try {
            LinearLayout dialogLayout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.layout_sleep_timer_dialog, null);
            final TextView valueTextView = dialogLayout.findViewById(R.id.value_txt);
            SeekBar seekBar = dialogLayout.findViewById(R.id.seek_bar);
            // Reset to 0, so pressing OK without moving the bar turns the timer off.
            sleepMinutes = 0;
            valueTextView.setText(getString(R.string.off));
            seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    // Progress 0 shows the off text instead of "0 minutes".
                    sleepMinutes = seekBar.getProgress() * 5;
                    if (sleepMinutes == 0) {
                        valueTextView.setText(getString(R.string.off));
                    } else {
                        valueTextView.setText(String.format(Locale.getDefault(), getString(R.string.this_many_minutes), sleepMinutes));
                    }
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {

                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    sleepMinutes = seekBar.getProgress() * 5;
                    if (sleepMinutes == 0) {
                        valueTextView.setText(getString(R.string.off));
                    } else {
                        valueTextView.setText(String.format(Locale.getDefault(), getString(R.string.this_many_minutes), sleepMinutes));
                    }
                }
            });
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setView(dialogLayout);
            builder.setCancelable(false);
            builder.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Minutes to milliseconds in long arithmetic: 30 × 60000 = 1800000.
                    mainService.startSleepTimer(sleepMinutes * 60000L);
                    try {
                        if (sleepMinutes != 0) {
                            mainService.showToast(
                                getApplicationContext(),
                                String.format(Locale.getDefault(), getString(R.string.music_will_stop_after_this_many_minutes), sleepMinutes),
                                0
                            );
                        } else {
                            mainService.showToast(getApplicationContext(), getString(R.string.sleep_timer_is_off), 0);
                        }
                    } catch (Exception ignored) {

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
        } catch (Exception ignored) {

        }
    }

    /**
     * Opens a preview dialog for a song found by id. A null song opens nothing. Otherwise the
     * track is loaded into the preview player and the 100 ms progress timer starts after the
     * dialog is shown.
     */
    public void showPreviewDialog(long songId) {
        try {
            Song song = mainService.findSongById(songId);
            if (song == null) {
                return;
            }
            LinearLayout dialogLayout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.layout_dialog_song_preview, null);
            TextView songNameTextView = dialogLayout.findViewById(R.id.song_title);
            previewPlayPause = dialogLayout.findViewById(R.id.play_pause);
            previewSeekBar = dialogLayout.findViewById(R.id.seek_bar);
            songNameTextView.setText(song.getTitle());
            previewSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    if (fromUser) {
                        // Only user drags seek. The timer's setProgress calls report fromUser as
                        // false, so they do not seek again.
                        mainService.seekToPercent(progress);
                    }
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {

                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {

                }
            });
            previewPlayPause.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mainService.isPlaying()) {
                        mainService.togglePlayPause();
                    } else {
                        mainService.togglePlayPause();
                    }
                }
            });
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setView(dialogLayout);
            // Not cancelable, so Cancel is the only way out, and it releases the preview player
            // and stops the progress timer.
            builder.setCancelable(false);
            builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    mainService.releasePreloadPlayer();
                    stopPreviewProgressTimer();
                    dialog.cancel();
                }
            });
            builder.show();
            // Preloading starts after the dialog is shown.
            mainService.preloadTrack(songId);
            startPreviewProgressTimer();
        } catch (Exception ignored) {

        }
    }

    /**
     * Each start creates a new Timer and overwrites progressTimer. Every 100 ms it posts to the
     * main thread to update the icon from isPlaying and the bar from getPlaybackPercent.
     */
    public void startPreviewProgressTimer() {
        try {
            progressTimer = new Timer();
            progressHandler = new Handler();
            progressTask = new TimerTask() {
                @Override
                public void run() {
                    progressHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                previewPlayPause.setImageResource(
                                    mainService.isPlaying() ? R.drawable.pause_1 : R.drawable.play_1
                                );
                                previewSeekBar.setProgress(mainService.getPlaybackPercent(), false);
                            } catch (Exception ignored) {

                            }
                        }
                    });
                }
            };
            // First tick after 100 ms, then every 100 ms until stopPreviewProgressTimer cancels
            // it.
            progressTimer.schedule(progressTask, 100, 100);
        } catch (Exception ignored) {

        }
    }

    /**
     * A null progressTimer throws and the catch swallows it, so calling this when no preview was
     * ever opened has no effect.
     */
    public void stopPreviewProgressTimer() {
        try {
            progressTimer.cancel();
        } catch (Exception ignored) {

        }
    }

    /**
     * With REORDER_TO_FRONT, an existing instance receives the new intent here. setIntent makes
     * restoreScrollPosition read its extras on the next resume while the service is bound.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        try {
            setIntent(intent);
        } catch (Exception ignored) {

        }
        super.onNewIntent(intent);
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }
}
