/*
 * Shows the songs and albums of one year, taken from the intent extra "year", on two ViewPager
 * pages, and routes taps, menus and dialogs either to MainService (playback, queue, playlists,
 * sort and layout types) or to other screens through intents. Binding is chained: onResume binds
 * PreferencesService, whose connection starts and binds MainService, whose connection reads the
 * year and builds the lists. refreshLists rebuilds songList, albumList and songIds together, and
 * most handlers read them. A 200 ms timer copies play state, position and current track from
 * MainService into the bottom bar, and deletions go through a MediaStore request that
 * onActivityResult answers.
 */
package renvania.musicplayer;

import android.app.Activity;
import android.app.Dialog;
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
import android.widget.Toast;

import androidx.annotation.NonNull;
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
import app.ui.SongListAdapter;

import power.amp.musicplayer.pi.audioplayer.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

public class ActivityYearSongs extends BaseActivity implements PlaylistListener {

    /**
     * Set in playerConnection and cleared in onServiceDisconnected or onDestroy. onResume starts
     * the whole binding chain only while it is false. onDestroy removes the listener and unbinds
     * the player only while it is true, so unbindService(playerConnection) runs only for a
     * connection this flag marks as bound.
     */
    boolean isServiceBound = false;
    /**
     * Taken from bindService's return value in onResume and set again once the connection arrives;
     * onDestroy unbinds prefsConnection only while it is true.
     */
    boolean isPrefsBound = false;
    /**
     * Null until playerConnection delivers the binder. Nearly every method calls it inside a try
     * block, so a call made before binding throws a NullPointerException that the catch swallows,
     * and the action simply does nothing.
     */
    MainService mainService;
    PreferencesService preferencesService;
    Intent serviceIntent, preferencesIntent;

    /**
     * Last play state seen by the sync task, not a live query. playPauseButtonClicked uses it to
     * choose between pausing and resuming, so it can be up to one 200 ms tick behind the service.
     */
    boolean isPlaying = false;

    /**
     * Id of the track shown in the bottom bar. The starting value -2 only has to differ from what
     * getCurrentTrackId() returns, so that the first sync tick fills in title, artist and art.
     */
    long currentSongId = -2;

    ImageView playPauseButton, settingsButton;
    ImageView albumArtView;
    TextView songNameText, artistNameText;

    LinearLayout rootLayout, headerLayout, bottomLayout, lowBottomLayout;
    /**
     * Used as a material Slider on a 0 to 1000 scale: the sync task writes thousandths of the
     * track, and onStopTrackingTouch turns the value back into a position by dividing by 1000.
     */
    HorizontalSeekBar simpleSeekBar;

    /**
     * The "my_settings" file holds the look settings that onCreate applies and that
     * loadThemePreferences reads again on every resume.
     */
    SharedPreferences prefs;
    /**
     * Each ...Setting field is the value just read from prefs, and each ...Cache field is the
     * value this instance was built with. loadThemePreferences compares every pair and recreates
     * the activity on any difference.
     */
    String languageSetting, languageCache;
    int fontSetting, fontCache;
    /**
     * themeBackgroundIndex comes from MediaUtils.applyAutoTheme in onCreate and selects an entry
     * of windowBackgrounds; the other fields here follow the setting and cache pairing.
     */
    int themeIndex = 0, themeCache = 0, themeBackgroundIndex = 0, lightColorSetting = 0,
            lightColorCache = 0, darkColorSetting = 0, darkColorCache = 0;

    int textSizeSetting, textSizeCache;
    float dayStartSetting, dayStartCache, dayEndSetting, dayEndCache;
    boolean amoledSetting, amoledCache;

    TextView headerText;
    ImageView shuffleButton, playAllButton;

    /**
     * The five list and grid views are inflated once in onCreate and kept for the life of the
     * activity. refreshLists only swaps their adapters, and getTabView picks which view of each
     * group becomes the page.
     */
    ListView songsListView, albumsListView;
    GridView songsGridView, albumsGridView, albumsSmallGridView;
    SongListAdapter songsAdapter;
    /**
     * Shared placeholder adapter with a single empty-string row, set on any view whose list is
     * empty.
     */
    SearchEmptyListAdapter emptyAdapter;
    AlbumListAdapter albumsAdapter;
    /**
     * Raw lists rebuilt by every refreshLists call: songList holds Song items and albumList holds
     * Album items, as the casts in refreshLists, shuffleButtonClicked and findAlbumItem require.
     */
    ArrayList songList, albumList;
    /**
     * Ids of songList in the same order. playSong, songClicked and shuffleButtonClicked pass this
     * array to setPlaylistSource as the queue, so it must be rebuilt whenever songList is.
     */
    long[] songIds;

    LayoutInflater layoutInflater;

    TabPagerAdapter tabAdapter;
    ViewPager viewPager;

    /**
     * Kept in fields because the click handlers built inside each dialog must cancel the dialog
     * that contains them, and that reference is only known after builder.show() returns.
     */
    AlertDialog loadingDialog, menuDialog, songMenuDialog, albumMenuDialog,
            sleepTimerDialog, playlistDialog;

    /**
     * Holds minutes in showSleepTimerDialog, where it is the seek bar progress times 5.
     * showSleepTimerActiveDialog stores the whole seconds remaining in it before formatting them.
     */
    int sleepTimerMinutes = 0;

    /**
     * These fields drive the countdown text in showSleepTimerActiveDialog; sleepTimer stays null
     * until that dialog has been opened once.
     */
    Handler sleepTimerHandler;
    Timer sleepTimer;
    TimerTask sleepTimerTask;

    /**
     * Scroll states saved from each view at the start of refreshLists and restored once the new
     * adapters are set, so swapping adapters does not send the lists back to the top.
     */
    Parcelable songsListState = null, songsSmallGridState = null, albumsGridState = null,
            albumsListState = null, albumsSmallGridState = null;

    /**
     * currentTab survives refreshLists, so the rebuilt pager reopens on the same page. currentYear
     * stays -1 until playerConnection reads the extra, and 0 is shown as the unknown string in the
     * header and in queue labels.
     */
    int currentTab = 0, currentYear = -1;

    /**
     * Non-null only while the running-timer dialog is open. The dialog buttons set it to null, so
     * a tick already posted to the handler finds nothing to update.
     */
    TextView sleepTimerText = null;

    /**
     * True from the start to the end of a slider drag, which keeps the sync task from moving the
     * thumb under the user's finger.
     */
    boolean isUserSeeking = false;

    /**
     * Ids sent in the most recent delete request. Each request replaces the list, and a RESULT_OK
     * answer hands it to removeTracks and then clears it.
     */
    ArrayList pendingDeleteIds;

    /**
     * A timer thread plus a main-thread Handler for the sync task, scheduled in onCreate and
     * cancelled in onDestroy. The timer only posts; all view work runs in the handler's Runnable.
     */
    Timer syncTimer;
    Handler syncHandler;
    TimerTask syncTask;

    /**
     * Touch-down and touch-up coordinates in lowBottomLayout's own frame, compared on ACTION_UP to
     * tell a tap from a swipe.
     */
    float touchDownX = 0, touchUpX = 0, touchDownY = 0, touchUpY = 0;

    /**
     * Views and timer of the preview dialog. showPreviewDialog replaces them each time it opens
     * one, and the preview timer refreshes the button and seek bar every 100 ms until
     * cancelPreviewTimer runs.
     */
    ImageView previewPlayPauseButton;
    SeekBar previewSeekBar;
    Timer previewTimer;
    Handler previewHandler;
    TimerTask previewTask;
    final int maxProgress = 100;

    /**
     * Window backgrounds indexed by themeBackgroundIndex in applyWindowStyle. An index outside 0
     * to 2 throws there and is swallowed, and the background stays as it was.
     */
    int[] windowBackgrounds = new int[]{
            R.drawable.z_bk_1,
            R.drawable.z_bk_2,
            R.drawable.z_bk_3
    };

    /**
     * This is the second half of the binding chain. onResume binds PreferencesService, whose
     * connection starts and binds MainService, and only here are the year read and the lists
     * built. By then preferencesService is already set for getYearSongsDisplaySettings in refreshLists.
     */
    ServiceConnection playerConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            try {
                // The cast to MainService.LocalBinder works because MainService runs in this
                // process and hands out its binder object directly; getService then returns the
                // live service instance.
                MainService.LocalBinder binder = (MainService.LocalBinder) service;
                mainService = binder.getService();
                isServiceBound = true;
                // Registers this activity as a PlaylistListener so that onShuffleChanged,
                // onRepeatChanged and onLoopChanged start arriving; onDestroy removes it before
                // unbinding.
                mainService.addListener(ActivityYearSongs.this);
            } catch (Exception e) {
            }
            try {
                // The year is read only here, so it is fixed for this instance. An intent later
                // passed to onNewIntent changes the scroll extras but not currentYear. A missing
                // extra leaves -1.
                currentYear = getIntent().getIntExtra("year", -1);
            } catch (Exception e) {
            }
            // Visibility depends on service flags, so it can only be applied once mainService is
            // set.
            updateViewVisibility();
            // When isLoading() is true, the lists are not built now. A non-cancelable
            // loading dialog stays up until onRepeatChanged builds the lists and closes it.
            if (mainService.isLoading()) {
                showLoadingDialog();
            } else {
                refreshLists();
                // Runs after refreshLists because setSelection only has an effect once the views
                // hold their new adapters.
                restoreScrollPosition();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Only the flag is cleared; mainService keeps the old reference, so later calls still
            // go to it.
            isServiceBound = false;
        }
    };

    /**
     * First link of the binding chain started in onResume. MainService is started and bound only
     * after preferencesService is set, so refreshLists can read display settings from it on the
     * first build.
     */
    ServiceConnection prefsConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            try {
                PreferencesService.LocalBinder binder = (PreferencesService.LocalBinder) service;
                preferencesService = binder.getService();
                isPrefsBound = true;
            } catch (Exception e) {
            }
            try {
                serviceIntent = new Intent(getApplicationContext(), MainService.class);
                // Starting the service as well as binding it keeps it running apart from this
                // activity's binding, so the unbind in onDestroy does not stop it.
                startForegroundService(serviceIntent);
                bindService(serviceIntent, playerConnection, BIND_AUTO_CREATE);
            } catch (Exception e) {
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            isPrefsBound = false;
        }
    };

    /**
     * Only ids above 0 become MediaStore URIs, and only those are kept in pendingDeleteIds for
     * onActivityResult. For example, with 5 ids of which 2 are not positive, the toast reports 2
     * and the system request covers 3.
     */
    private void requestDeleteSongs(ArrayList songs) {
        // Each request gets a new list, so ids from an earlier request that was never answered are
        // dropped.
        pendingDeleteIds = new ArrayList<>();
        ArrayList<Uri> uriList = new ArrayList<>();
        for (int i = 0; i < songs.size(); i++) {
            // Each element must be a Long; anything else throws a ClassCastException that
            // deleteSongs swallows, and no request is made.
            if ((Long) songs.get(i) > 0) {
                uriList.add(ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                        ((Long) songs.get(i)).longValue()));
                pendingDeleteIds.add(songs.get(i));
            }
        }
        // The toast appears before the system dialog. It also appears when every id was skipped,
        // and in that case no request follows.
        if (uriList.size() < songs.size()) {
            mainService.showToastMessage(String.format(Locale.getDefault(), getString(
                    R.string.no_write_permission_for_this_many_files), songs.size() - uriList.size()));
        }
        if (uriList.size() > 0) {
            final List<Uri> tmp = uriList.subList(0, uriList.size());
            // MediaStore.createDeleteRequest is available from API level 30. The system shows its
            // own confirmation and reports back through onActivityResult with request code 1236.
            PendingIntent pendingIntent = MediaStore.createDeleteRequest(getContentResolver(), tmp);
            try {
                // If the sender cannot be launched, the exception is swallowed and
                // pendingDeleteIds keeps the ids until the next request replaces them.
                startIntentSenderForResult(
                        pendingIntent.getIntentSender(),
                        1236,
                        null,
                        0,
                        0,
                        0
                );
            } catch (Exception e) {
            }
        }
    }

    /**
     * Single-id form of requestDeleteSongs with a looser check: id 0 is sent to the system, and
     * only negative ids get the no-permission toast.
     */
    private void requestDeleteSong(long id) {
        pendingDeleteIds = new ArrayList<>();
        // The id is stored before the check, so even a negative id sits in pendingDeleteIds; it
        // leaves only through a later request or a RESULT_OK answer.
        pendingDeleteIds.add(id);
        if (id >= 0) {
            final List<Uri> tmp = Collections.singletonList(
                    ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, id));
            PendingIntent pendingIntent = MediaStore.createDeleteRequest(getContentResolver(), tmp);
            try {
                startIntentSenderForResult(
                        pendingIntent.getIntentSender(),
                        1236,
                        null,
                        0,
                        0,
                        0
                );
            } catch (Exception e) {
            }
        } else {
            mainService.showToastMessage(getString(R.string.no_write_permission_for_this_file));
        }
    }

    /**
     * Pager adapter that creates no views of its own. It hands out the views built in onCreate,
     * page 0 for songs and page 1 for albums, and every refreshLists call sets a new instance.
     */
    public class TabPagerAdapter extends PagerAdapter {
        int pageCount;
        String[] titles;

        public TabPagerAdapter(int pageCount, String[] titles) {
            this.pageCount = pageCount;
            this.titles = titles;
        }

        @Override
        public int getCount() {
            return pageCount;
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            // instantiateItem returns the page view itself as the key object, so an identity
            // comparison is enough.
            return view == object;
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            View itemView = getTabView(position);
            // A View can have only one parent, so destroyItem must remove it before the same view
            // can be added again by a later instantiateItem call.
            container.addView(itemView, 0);
            return itemView;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            container.removeView((View) object);
        }

        /**
         * Positions other than 0 and 1 return null; getCount limits the pager to two pages, so
         * those positions are not requested.
         */
        public View getTabView(int position) {
            View view = null;
            if (position == 0) {
                // getYearSongsListType() value 4 selects the songs grid, but only when there are rows.
                // An empty list always uses the list view, which holds the single placeholder row
                // of emptyAdapter.
                if (mainService.getYearSongsListType() == 4 && songList.size() > 0) {
                    view = songsGridView;
                } else {
                    view = songsListView;
                }
            } else if (position == 1) {
                // getYearAlbumsListType() 5 picks the large album grid, 4 the small grid, and anything else
                // the list. An empty list always falls back to the list view.
                if (mainService.getYearAlbumsListType() == 5 && albumList.size() > 0) {
                    view = albumsGridView;
                } else if (mainService.getYearAlbumsListType() == 4 && albumList.size() > 0) {
                    view = albumsSmallGridView;
                } else {
                    view = albumsListView;
                }
            }
            return view;
        }
    }

    /**
     * Any shuffle callback from MainService closes this screen.
     */
    @Override
    public void onShuffleChanged(boolean shuffle) {
        finish();
    }

    /**
     * Besides closing the loading dialog, each call rebuilds both lists from fresh service data,
     * so every report the service makes this way shows up at once.
     */
    @Override
    public void onRepeatChanged(boolean repeat) {
        refreshLists();
        restoreScrollPosition();
        dismissLoadingDialog();
    }

    /**
     * Applies the bar and button visibility rules of updateViewVisibility again.
     */
    @Override
    public void onLoopChanged(boolean changed) {
        updateViewVisibility();
    }

    /**
     * No refresh here; the sort choosers call refreshLists themselves after storing the new key.
     */
    @Override
    public void onSortChanged(String sortOrder) {
    }

    /**
     * Called from onResume. Example: settings change the text size from 100 to 110. On return
     * textSizeSetting 110 differs from textSizeCache 100, so the caches take the new values and
     * recreate() rebuilds the activity, whose onCreate applies 110 before inflating. With no
     * change nothing is recreated, but applyWindowStyle still runs.
     */
    public void loadThemePreferences() {
        try {
            themeIndex = prefs.getInt("theme", 0);
            lightColorSetting = prefs.getInt("theme_color_light", 0);
            darkColorSetting = prefs.getInt("theme_color_dark", 0);
            languageSetting = prefs.getString("language", "system");
            fontSetting = prefs.getInt("app_font", 0);
            textSizeSetting = prefs.getInt("app_text_size", 100);
            dayStartSetting = prefs.getFloat("day_start_time", 8.0f);
            dayEndSetting = prefs.getFloat("day_end_time", 20.0f);
            amoledSetting = prefs.getBoolean("use_amoled_in_day_night_mode", false);
            applyWindowStyle(this);
            if (themeCache != themeIndex || lightColorCache != lightColorSetting || fontCache != fontSetting
                    || !languageCache.equals(languageSetting) || darkColorCache != darkColorSetting
                    || dayStartCache != dayStartSetting || textSizeCache != textSizeSetting
                    || dayEndCache != dayEndSetting || amoledCache != amoledSetting) {
                themeCache = themeIndex;
                lightColorCache = lightColorSetting;
                darkColorCache = darkColorSetting;
                dayStartCache = dayStartSetting;
                dayEndCache = dayEndSetting;
                amoledCache = amoledSetting;
                fontCache = fontSetting;
                languageCache = languageSetting;
                textSizeCache = textSizeSetting;
                recreate();
            }
        } catch (Exception e) {
        }
    }

    /**
     * Every flag comes from mainService, so before binding the first call throws and no view
     * changes. Floating buttons show only when the extended header is hidden and floating buttons
     * are enabled. The seek bar and its placeholder show together when both the extended bottom
     * bar and the simple seek bar are on. Example: bottom bar on and seek bar off give seek bar
     * GONE and bottom_1_divider VISIBLE.
     */
    public void updateViewVisibility() {
        try {
            findViewById(R.id.extended_header_bar).setVisibility(mainService.isShowExtendedHeaderBar() ? View.VISIBLE : View.GONE);
            findViewById(R.id.header_2_divider).setVisibility(mainService.isShowExtendedHeaderBar() ? View.VISIBLE : View.GONE);
            // The header margin is the inverse of the extended header: it shows only when that bar
            // is hidden.
            findViewById(R.id.header_margin_bottom).setVisibility(mainService.isShowExtendedHeaderBar() ? View.GONE : View.VISIBLE);
            findViewById(R.id.extended_bottom_bar).setVisibility(mainService.isShowExtendedBottomBar() ? View.VISIBLE : View.GONE);
            findViewById(R.id.floating_buttons_container).setVisibility(
                    !mainService.isShowExtendedHeaderBar() && mainService.isShowFloatingButtonsInLists() ? View.VISIBLE : View.GONE);
            findViewById(R.id.simple_seek_bar).setVisibility(
                    mainService.isShowExtendedBottomBar() && mainService.isShowSimpleSeekBar() ? View.VISIBLE : View.GONE);
            findViewById(R.id.seek_bar_placeholder).setVisibility(
                    mainService.isShowExtendedBottomBar() && mainService.isShowSimpleSeekBar() ? View.VISIBLE : View.GONE);
            findViewById(R.id.bottom_1_divider).setVisibility(
                    mainService.isShowExtendedBottomBar() && !mainService.isShowSimpleSeekBar() ? View.VISIBLE : View.GONE);
            findViewById(R.id.up_arrow).setVisibility(mainService.isShowBottomBarUpArrow() ? View.VISIBLE : View.GONE);
            findViewById(R.id.prev).setVisibility(mainService.isShowBottomBarPreviousNextButtons() ? View.VISIBLE : View.GONE);
            findViewById(R.id.next).setVisibility(mainService.isShowBottomBarPreviousNextButtons() ? View.VISIBLE : View.GONE);
            findViewById(R.id.bottom).setVisibility(View.VISIBLE);
        } catch (Exception e) {
        }
    }

    /**
     * Cancels the stored loading dialog if one was ever shown. loadingDialog is not reset, so it
     * keeps pointing at the last dialog.
     */
    public void dismissLoadingDialog() {
        try {
            Dialog dialog = loadingDialog;
            if (dialog != null) {
                dialog.cancel();
            }
        } catch (Exception e) {
        }
    }

    /**
     * FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS must be set for the window to draw the status and
     * navigation bar colours that follow.
     */
    public void applyWindowStyle(Activity activity) {
        try {
            Window window = activity.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(activity.getResources().getColor(R.color.topStatusBarColorMax));
            window.setNavigationBarColor(activity.getResources().getColor(R.color.bottomNavColorMax));
            window.setBackgroundDrawableResource(windowBackgrounds[themeBackgroundIndex]);
        } catch (Exception e) {
        }
    }

    /**
     * Compares with the id cached by the sync task, so the answer can trail a track change by one
     * 200 ms tick.
     */
    public boolean isCurrentTrack(long id) {
        return id == currentSongId;
    }

    public void swipeDown() {
    }

    public void swipeLeft() {
    }

    public void swipeRight() {
    }

    /**
     * An upward swipe on the bottom bar does the same as tapping it: the player screen opens.
     */
    public void swipeUp() {
        try {
            bottomClicked(null);
        } catch (Exception e) {
        }
    }

    /**
     * Theme, locale, font and text size are applied before super.onCreate and setContentView, so
     * every view inflated below already uses them. A failure in any step is swallowed, and the
     * activity goes on with whatever the earlier steps applied.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            prefs = getApplicationContext().getSharedPreferences("my_settings", MODE_PRIVATE);
            languageSetting = prefs.getString("language", "system");
            languageCache = languageSetting;
            fontSetting = prefs.getInt("app_font", 0);
            fontCache = fontSetting;
            textSizeSetting = prefs.getInt("app_text_size", 100);
            textSizeCache = textSizeSetting;
            themeIndex = prefs.getInt("theme", 0);
            themeCache = themeIndex;
            lightColorSetting = prefs.getInt("theme_color_light", 0);
            lightColorCache = lightColorSetting;
            darkColorSetting = prefs.getInt("theme_color_dark", 0);
            darkColorCache = darkColorSetting;
            dayStartSetting = prefs.getFloat("day_start_time", 8.0f);
            dayStartCache = dayStartSetting;
            dayEndSetting = prefs.getFloat("day_end_time", 20.0f);
            dayEndCache = dayEndSetting;
            amoledSetting = prefs.getBoolean("use_amoled_in_day_night_mode", false);
            amoledCache = amoledSetting;
            // applyAutoTheme receives the theme, day window, colours and AMOLED flag and returns
            // the index into windowBackgrounds that applyWindowStyle later uses.
            themeBackgroundIndex = MediaUtils.applyAutoTheme(this, themeIndex, dayStartSetting,
                    dayEndSetting, lightColorSetting, darkColorSetting, amoledSetting);
            MediaUtils.setAppLocale(this, languageSetting);
            MediaUtils.applyFontStyle(this, fontSetting);
            MediaUtils.applyTextSizeStyle(this, textSizeSetting);
        } catch (Exception e) {
        }

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_year_songs);

        rootLayout = findViewById(R.id.root);
        headerLayout = findViewById(R.id.header);
        bottomLayout = findViewById(R.id.bottom);
        lowBottomLayout = findViewById(R.id.low_bottom);
        simpleSeekBar = findViewById(R.id.simple_seek_bar);

        headerText = findViewById(R.id.header_txt);
        shuffleButton = findViewById(R.id.shuffle_button);
        playAllButton = findViewById(R.id.play_all_button);

        layoutInflater = LayoutInflater.from(this);
        // Inflated without a parent; they get their layout parameters when TabPagerAdapter adds
        // them to the pager.
        songsListView = (ListView) layoutInflater.inflate(R.layout.listview, null);
        // The songs grid and the small albums grid share the gridview_small layout but are
        // separate instances, so each keeps its own adapter and scroll state.
        songsGridView = (GridView) layoutInflater.inflate(R.layout.gridview_small, null);
        albumsGridView = (GridView) layoutInflater.inflate(R.layout.gridview, null);
        albumsListView = (ListView) layoutInflater.inflate(R.layout.listview, null);
        albumsSmallGridView = (GridView) layoutInflater.inflate(R.layout.gridview_small, null);

        viewPager = findViewById(R.id.viewpager);

        playPauseButton = findViewById(R.id.play_pause);
        settingsButton = findViewById(R.id.settings_button);

        albumArtView = findViewById(R.id.album_art);
        songNameText = findViewById(R.id.song_name);
        artistNameText = findViewById(R.id.artist_name);

        // The sub-settings popup opens only when isSettingsButtonLongClickable() is true. The long press is
        // consumed either way.
        settingsButton.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                try {
                    if (mainService.isSettingsButtonLongClickable()) {
                        PopupMenu popup = new PopupMenu(ActivityYearSongs.this, v);
                        // Each entry of menu_sub_settings opens the matching settings screen
                        // through the same methods the settings buttons use.
                        getMenuInflater().inflate(R.menu.menu_sub_settings, popup.getMenu());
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
                                // Returns true for every item, handled or not, so the popup treats
                                // the click as consumed.
                                return true;
                            }
                        });
                    }
                } catch (Exception e) {
                }
                return true;
            }
        });

        simpleSeekBar.addOnChangeListener(new Slider.OnChangeListener() {
            @Override
            public void onValueChange(@NonNull Slider slider, float value, boolean fromUser) {
            }
        });

        simpleSeekBar.addOnSliderTouchListener(new Slider.OnSliderTouchListener() {
            @Override
            public void onStartTrackingTouch(@NonNull Slider slider) {
                isUserSeeking = true;
            }

            @Override
            public void onStopTrackingTouch(@NonNull Slider slider) {
                isUserSeeking = false;
                // Turns the 0 to 1000 value back into a position in getTrackDuration units.
                // Example: value 250 on a duration of 200000 gives 0.25 * 200000 = 50000, cast to
                // int.
                mainService.seek((int) (((slider.getValue() / 1000f)) * mainService.getTrackDuration()));
            }
        });

        lowBottomLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning false on ACTION_DOWN leaves the event to the layout's own handling;
                // the gesture is decided on ACTION_UP alone, from the two recorded points.
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        touchDownX = event.getX();
                        touchDownY = event.getY();
                        return false;
                    case MotionEvent.ACTION_UP:
                        touchUpX = event.getX();
                        touchUpY = event.getY();
                        // Down at (100, 50) and up at (260, 60) give dx 160 and dy 10. That takes
                        // the horizontal branch with dx over 100, a right swipe, which does
                        // nothing. Up at (130, 55) gives dx 30, under 60, so the player opens. A
                        // dx of 80 lies between 60 and 100 and is ignored. Equal magnitudes,
                        // including a tap with no movement, also open the player.
                        float deltaX = touchUpX - touchDownX;
                        float deltaY = touchUpY - touchDownY;
                        if (Math.abs(deltaX) > Math.abs(deltaY)) {
                            if (deltaX > 100) {
                                // left to right
                                swipeRight();
                            } else if (deltaX < -100) {
                                // right to left
                                swipeLeft();
                            } else if (Math.abs(deltaX) < 60) {
                                // no swipe
                                bottomClicked(null);
                            }
                        } else if (Math.abs(deltaY) > Math.abs(deltaX)) {
                            // Only an upward swipe, dy below -100, has an effect here, opening the
                            // player through swipeUp; downward swipes reach the empty swipeDown.
                            if (deltaY > 100) {
                                // up to down
                                swipeDown();
                            } else if (deltaY < -100) {
                                // down to up
                                swipeUp();
                            } else if (Math.abs(deltaY) < 60) {
                                // no swipe
                                bottomClicked(null);
                            }
                        } else if (Math.abs(deltaY) == Math.abs(deltaX)) {
                            // no swipe
                            bottomClicked(null);
                        }
                        return false;
                }
                return false;
            }
        });

        // The size check skips the placeholder row that emptyAdapter shows for an empty list.
        // Returning true consumes the long press, so the row's normal click does not also fire.
        songsListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                if (songList.size() > 0) {
                    openMultiSelectSongs(((SongViewHolder) view.getTag()).songId);
                }
                return true;
            }
        });
        songsGridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                if (songList.size() > 0) {
                    openMultiSelectSongs(((SongViewHolder) view.getTag()).songId);
                }
                return true;
            }
        });
        // The album views pass the album and artist held in the row's SongViewHolder tag, the same
        // pair that findAlbumItem and findTracks look up.
        albumsGridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                if (albumList.size() > 0) {
                    openMultiSelectAlbums(((SongViewHolder) view.getTag()).albumName, ((SongViewHolder) view.getTag()).artistName);
                }
                return true;
            }
        });
        albumsListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                if (albumList.size() > 0) {
                    openMultiSelectAlbums(((SongViewHolder) view.getTag()).albumName, ((SongViewHolder) view.getTag()).artistName);
                }
                return true;
            }
        });
        albumsSmallGridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                if (albumList.size() > 0) {
                    openMultiSelectAlbums(((SongViewHolder) view.getTag()).albumName, ((SongViewHolder) view.getTag()).artistName);
                }
                return true;
            }
        });

        // The Timer runs on its own thread, so it only posts to syncHandler. That handler was
        // created on the main thread in onCreate and runs the view updates there.
        syncTimer = new Timer();
        syncHandler = new Handler();
        syncTask = new TimerTask() {
            @Override
            public void run() {
                syncHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // The icon changes only when the reported state changes. isPlaying
                            // mirrors isPlaybackActive() and also decides what
                            // playPauseButtonClicked does.
                            if (isPlaying != mainService.isPlaybackActive()) {
                                isPlaying = mainService.isPlaybackActive();
                                if (isPlaying) {
                                    playPauseButton.setImageResource(R.drawable.pause_1);
                                } else {
                                    playPauseButton.setImageResource(R.drawable.play_1);
                                }
                            }
                        } catch (Exception e) {
                        }
                        try {
                            if (!isUserSeeking) {
                                // Example: position 30000 of 120000 gives 1000 * 30000 / 120000 =
                                // 250. A duration of 0 makes the long division throw, the catch
                                // skips the update, and the thumb stays where it was.
                                long progress = 1000L * mainService.getPosition() / mainService.getTrackDuration();
                                simpleSeekBar.setValue(progress);
                            }
                        } catch (Exception e) {
                        }
                        try {
                            // A new track id refreshes title, artist and album art once rather
                            // than on every tick. notifyDataSetChanged rebinds the song rows so
                            // their look can follow the new current track.
                            if (currentSongId != mainService.getCurrentTrackId()) {
                                currentSongId = mainService.getCurrentTrackId();
                                songNameText.setText(mainService.getCurrentTrackTitle());
                                artistNameText.setText(mainService.getArtistName());
                                albumArtView.setImageBitmap(mainService.getAlbumArtBitmap(getApplicationContext()));
                                songsAdapter.notifyDataSetChanged();
                            }
                        } catch (Exception e) {
                        }
                    }
                });
            }
        };
        // The first run comes after 100 ms, then every 200 ms measured from the previous run,
        // since Timer.schedule uses a fixed delay.
        syncTimer.schedule(syncTask, 100, 200);

    }

    /**
     * Both delete requests use 1236. Only RESULT_OK acts: the confirmed ids go to removeTracks so
     * the service drops them, and then the list is cleared. Code 1237 does the same and also
     * closes this screen. A refused request changes nothing and leaves the ids in place.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try {
            if (requestCode == 1236 && resultCode == RESULT_OK) {
                mainService.removeTracks(pendingDeleteIds);
                pendingDeleteIds.clear();
                mainService.showToast(getApplicationContext(), getString(R.string.deleted_successfully), Toast.LENGTH_SHORT);
            } else if (requestCode == 1237 && resultCode == RESULT_OK) {
                mainService.removeTracks(pendingDeleteIds);
                pendingDeleteIds.clear();
                finish();
                mainService.showToast(getApplicationContext(), getString(R.string.deleted_successfully), Toast.LENGTH_SHORT);
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onDestroy() {
        try {
            if (isServiceBound) {
                // releasePreloadPlayer frees any track loaded for the preview dialog.
                // removeListener runs before unbindService so that no callback reaches this
                // finished activity.
                mainService.releasePreloadPlayer();
                mainService.removeListener(this);
                unbindService(playerConnection);
                isServiceBound = false;
            }
            if (isPrefsBound) {
                unbindService(prefsConnection);
                isPrefsBound = false;
            }
        } catch (Exception e) {
        }
        try {
            // The timers are cancelled so no task posts updates to views of a destroyed activity.
            // sleepTimer and previewTimer are null if their dialogs never opened, and that
            // exception is swallowed.
            syncTimer.cancel();
        } catch (Exception e){ }
        cancelPreviewTimer();
        try {
            sleepTimer.cancel();
        } catch (Exception e) { }
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        try {
            // FLAG_ACTIVITY_REORDER_TO_FRONT brings an existing instance forward and delivers the
            // new intent here. setIntent makes its scroll extras visible to restoreScrollPosition,
            // which onResume calls next.
            setIntent(intent);
        } catch (Exception e) {
        }
        super.onNewIntent(intent);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onRestoreInstanceState(@NonNull Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    /**
     * On the first resume the service chain starts, and the lists are built later in
     * playerConnection. On later resumes the player is already bound, so only the theme check and
     * the scroll restore run.
     */
    @Override
    public void onResume() {
        try {
            if (!isServiceBound) {
                preferencesIntent = new Intent(this, PreferencesService.class);
                startForegroundService(preferencesIntent);
                // bindService returns whether the bind request was accepted, and that is recorded
                // before the connection callback arrives.
                isPrefsBound = bindService(preferencesIntent, prefsConnection, BIND_AUTO_CREATE);
            }
        } catch (Exception e) {
        }
        // May call recreate(); this instance is then torn down and the new one repeats the binding
        // chain from its own onResume.
        loadThemePreferences();
        if (isServiceBound) {
            restoreScrollPosition();
        }
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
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

    public void backButtonClicked(View view) {
        finish();
    }

    /**
     * The composer comes from the album that findAlbumItem finds. When no album matches, the call
     * on null throws and nothing opens.
     */
    public void openComposerSongs(String album, String artist) {
        try {
            String composerName = findAlbumItem(album, artist).getFirstComposer();
            Intent intent = new Intent(getApplicationContext(), ActivityComposerSongs.class);
            intent.putExtra("composer_name", composerName);
            try {
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            } catch (Exception e) {
            }
            startActivity(intent);
        } catch (Exception e) {
        }
    }

    /**
     * The album's track ids reach the tag editor through setTracksToEdit before it starts; only
     * the command extra travels in the intent. An album with no tracks gets the empty-list toast.
     */
    public void changeAlbumCover(String albumName, String artistName) {
        try {
            ArrayList itemList = new ArrayList();
            itemList.addAll(mainService.songsToIds(mainService.findTracks(albumName, artistName)));
            if (itemList.size() > 0) {
                mainService.setTracksToEdit(itemList);
                Intent intent = new Intent(this, ActivityEditTags3.class);
                intent.putExtra("edit_tags_command", "change_cover");
                try {
                    intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                } catch (Exception e) {
                }
                startActivity(intent);
            } else {
                mainService.showToast(getApplicationContext(), getResources().getString(R.string.empty_list), Toast.LENGTH_SHORT);
            }
        } catch (Exception e) {
        }
    }

    /**
     * The selected tab gets the selected text colour and the z_view_bk21 background, the other tab
     * the plain colour and z_view_bk22. Any other page index leaves both unchanged.
     */
    public void updateTabColors() {
        try {
            TextView textView1 = findViewById(R.id.tab_item_1);
            TextView textView2 = findViewById(R.id.tab_item_2);
            if (viewPager.getCurrentItem() == 0) {
                textView1.setTextColor(this.getColor(R.color.tabLayoutSelectedTxtColor));
                textView2.setTextColor(this.getColor(R.color.tabLayoutTxtColor));
                textView1.setBackgroundResource(R.drawable.z_view_bk21);
                textView2.setBackgroundResource(R.drawable.z_view_bk22);
            } else if (viewPager.getCurrentItem() == 1) {
                textView2.setTextColor(this.getColor(R.color.tabLayoutSelectedTxtColor));
                textView1.setTextColor(this.getColor(R.color.tabLayoutTxtColor));
                textView2.setBackgroundResource(R.drawable.z_view_bk21);
                textView1.setBackgroundResource(R.drawable.z_view_bk22);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Changing the page fires onPageSelected, which updates the buttons and calls updateTabColors,
     * so no colour change is needed here.
     */
    public void tabLayoutClicked(View view) {
        try {
            if (view.getId() == R.id.tab_item_1) {
                viewPager.setCurrentItem(0);
            } else if (view.getId() == R.id.tab_item_2) {
                viewPager.setCurrentItem(1);
            }
        } catch (Exception e) {
        }
    }

    /**
     * The name is trimmed, so a name of only spaces counts as empty and gives the toast instead of
     * a playlist; the dialog closes in both cases.
     */
    public void createPlaylistButtonClicked(View view) {
        try {
            LinearLayout linearLayout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.layout_dialog_create_playlist, null);
            final EditText editText = (EditText) linearLayout.findViewById(R.id.edit_text);
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setView(linearLayout);
            builder.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    String string = editText.getText().toString().trim();
                    if (!string.isEmpty()) {
                        mainService.createPlaylist(string);
                    } else {
                        try {
                            mainService.showToast(getApplicationContext(), getString(R.string.empty_name), Toast.LENGTH_SHORT);
                        } catch (Exception e) {
                        }
                    }
                    dialog.cancel();
                }
            });
            builder.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            });
            builder.show();
        } catch (Exception e22) {
        }
    }

    /**
     * The single id goes through setTracksToEdit, just like the album version.
     */
    public void changeSongCover(long id) {
        try {
            ArrayList itemList = new ArrayList();
            itemList.add(id);
            if (itemList.size() > 0) {
                mainService.setTracksToEdit(itemList);
                Intent intent = new Intent(this, ActivityEditTags3.class);
                intent.putExtra("edit_tags_command", "change_cover");
                try {
                    intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                } catch (Exception e) {
                }
                startActivity(intent);
            } else {
                mainService.showToast(getApplicationContext(), getResources().getString(R.string.empty_list), Toast.LENGTH_SHORT);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Each id, which must be a Long, becomes a MediaStore audio content URI. All of them go in
     * EXTRA_STREAM of one ACTION_SEND_MULTIPLE intent, shown through a chooser.
     */
    public void shareSongs(ArrayList itemList) {
        try {
            ArrayList arrayList = new ArrayList();
            for (int i = 0; i < itemList.size(); i++) {
                arrayList.add(ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, ((Long) itemList.get(i)).longValue()));
            }
            Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
            intent.setType("audio/*");
            intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, arrayList);
            startActivity(Intent.createChooser(intent, getResources().getString(R.string.share)));
        } catch (Exception e) {
        }
    }

    /**
     * Stored in the service. The caller runs refreshLists afterwards, where getTabView and the
     * adapters read the type back.
     */
    public void setAlbumListType(int type) {
        try {
            mainService.setYearAlbumsListType(type);
        } catch (Exception e) {
        }
    }

    public void shareSong(long id) {
        try {
            Uri uri = ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, id);
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("audio/*");
            intent.putExtra(Intent.EXTRA_STREAM, uri);
            startActivity(Intent.createChooser(intent, getResources().getString(R.string.share_track)));
        } catch (Exception e) {
        }
    }

    public void eqButtonClicked(View view) {
        try {
            startActivity(new Intent(getApplicationContext(), ActivityEqualizer.class));
        } catch (Exception e) {
        }
    }

    /**
     * Calls closeApp only while the player is bound.
     */
    public void exitButtonClicked(View view) {
        try {
            if (isServiceBound) {
                mainService.closeApp();
            }
        } catch (Exception e) {
        }
    }

    /**
     * Song counterpart of setAlbumListType; 4 is the value getTabView and openMultiSelectSongs
     * treat as the grid.
     */
    public void setSongListType(int type) {
        try {
            mainService.setYearSongsListType(type);
        } catch (Exception e) {
        }
    }

    /**
     * Does nothing when findSongById returns null. Year, track number and duration show the
     * unknown string when they are 0.
     */
    public void showSongDetails(long id) {
        try {
            Song songItem = mainService.findSongById(id);
            if (songItem != null) {
                LinearLayout linearLayout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.layout_dialog_details, null);
                TextView textView = (TextView) linearLayout.findViewById(R.id.name);
                TextView textView2 = (TextView) linearLayout.findViewById(R.id.album);
                TextView textView3 = (TextView) linearLayout.findViewById(R.id.artist);
                TextView textView4 = (TextView) linearLayout.findViewById(R.id.composer);
                TextView textView5 = (TextView) linearLayout.findViewById(R.id.album_artist);
                TextView textView6 = (TextView) linearLayout.findViewById(R.id.genre);
                TextView textView7 = (TextView) linearLayout.findViewById(R.id.year);
                TextView textView8 = (TextView) linearLayout.findViewById(R.id.track_number);
                TextView textView9 = (TextView) linearLayout.findViewById(R.id.dur);
                TextView textView10 = (TextView) linearLayout.findViewById(R.id.file_path);
                TextView textView11 = (TextView) linearLayout.findViewById(R.id.size);
                TextView textView12 = (TextView) linearLayout.findViewById(R.id.bitrate);
                TextView textView13 = (TextView) linearLayout.findViewById(R.id.sample_rate);
                TextView textView14 = (TextView) linearLayout.findViewById(R.id.channels_count);
                textView.setText(songItem.getTitle());
                textView2.setText(songItem.getAlbum());
                textView3.setText(songItem.getArtistNames());
                textView4.setText(songItem.getComposer());
                textView5.setText(songItem.getAlbumArtist());
                textView6.setText(songItem.getGenre());
                textView7.setText(String.format(Locale.getDefault(), "%s", songItem.getYear() != 0 ? Integer.toString(songItem.getYear()) : getString(R.string.unknown)));
                textView8.setText(String.format(Locale.getDefault(), "%s", songItem.getTrackNumber() != 0 ? Integer.toString(songItem.getTrackNumber()) : getString(R.string.unknown)));
                textView9.setText(String.format(Locale.getDefault(), "%s", songItem.getDuration() != 0 ? songItem.getDurationText() : getString(R.string.unknown)));
                textView10.setText(songItem.getFilePath());
                // Bytes divided by 1048576 give mebibytes: a 5,242,880 byte file shows 5.0.
                // File.length returns 0 for a missing file, so that case shows 0.
                float sizeMegabytes = ((new File(songItem.getFilePath()).length()) / (float) 1048576.0);
                textView11.setText(String.format(Locale.getDefault(), getString(R.string.this_many_megabytes), sizeMegabytes));
                // Reads only track 0 of the file. The three fields are set only after all three
                // lookups succeed, so if any key is missing every field shows unknown. Bitrate is
                // shown in kbps: 320000 becomes 320. finally releases the extractor on both paths.
                MediaExtractor mediaExtractor = new MediaExtractor();
                try {
                    mediaExtractor.setDataSource(songItem.getFilePath());
                    MediaFormat format = mediaExtractor.getTrackFormat(0);
                    int bitrate = format.getInteger(MediaFormat.KEY_BIT_RATE);
                    int sampleRate = format.getInteger(MediaFormat.KEY_SAMPLE_RATE);
                    int channelCount = format.getInteger(MediaFormat.KEY_CHANNEL_COUNT);
                    textView12.setText(String.format(Locale.getDefault(), getString(R.string.this_many_kbps), bitrate / 1000));
                    textView13.setText(String.format(Locale.getDefault(), getString(R.string.this_many_hertz), sampleRate));
                    textView14.setText(String.format(Locale.getDefault(), "%d", channelCount));
                } catch (Exception e) {
                    textView12.setText(getString(R.string.unknown));
                    textView13.setText(getString(R.string.unknown));
                    textView14.setText(getString(R.string.unknown));
                } finally {
                    mediaExtractor.release();
                }
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setView(linearLayout);
                builder.show();
            }
        } catch (Exception e) {
        }
    }

    public void favoritesListButtonClicked(View view) {
        try {
            startActivity(new Intent(getApplicationContext(), ActivityFavoriteSongs.class));
        } catch (Exception e) {
        }
    }

    public void deleteSongs(ArrayList arrayList) {
        try {
            requestDeleteSongs(arrayList);
        } catch (Exception e) {
        }
    }

    /**
     * Not cancelable, so it stays until dismissLoadingDialog cancels it; the dialog is stored in
     * loadingDialog so that call can find it.
     */
    public void showLoadingDialog() {
        try {
            LinearLayout linearLayout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.layout_loading_media_files, null);
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setView(linearLayout);
            builder.setCancelable(false);
            loadingDialog = builder.show();
        } catch (Exception e) {
        }
    }

    public void deleteSong(long id) {
        try {
            requestDeleteSong(id);
        } catch (Exception e) {
        }
    }

    /**
     * Opened while a timer is running. It shows the remaining time counting down and offers OK,
     * which leaves the timer on, or turn off.
     */
    public void showSleepTimerActiveDialog() {
        try {
            LinearLayout linearLayout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.layout_sleep_timer_already_set_dialog, null);
            sleepTimerText = (TextView) linearLayout.findViewById(R.id.sleep_timer_txt_2);
            // The value from getSleepTimerRemaining() divided by 1000 is formatted as hours, minutes and
            // seconds. For example, 3723 gives 01:02:03.
            sleepTimerMinutes = (int) (mainService.getSleepTimerRemaining() / 1000);
            sleepTimerText.setText(String.format(Locale.getDefault(), "%02d:%02d:%02d",
                    TimeUnit.SECONDS.toHours(sleepTimerMinutes),
                    TimeUnit.SECONDS.toMinutes(sleepTimerMinutes) % TimeUnit.HOURS.toMinutes(1),
                    TimeUnit.SECONDS.toSeconds(sleepTimerMinutes) % TimeUnit.MINUTES.toSeconds(1)));
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setView(linearLayout);
            builder.setCancelable(false);
            // OK only closes the dialog and stops the countdown updates; the service timer keeps
            // running.
            builder.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    try {
                        if (sleepTimerDialog != null) {
                            // sleepTimerText is cleared before the timer is cancelled, so an
                            // update already posted to the handler skips the text.
                            sleepTimerText = null;
                            sleepTimer.cancel();
                            sleepTimerDialog.cancel();
                        }
                    } catch (Exception e) {
                    }
                }
            });
            builder.setNegativeButton(getResources().getString(R.string.turn_off), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    try {
                        // startSleepTimer(0) is the off value, the same value showSleepTimerDialog
                        // sends when its seek bar is at zero.
                        mainService.startSleepTimer(0);
                        try {
                            mainService.showToast(getApplicationContext(), getString(R.string.sleep_timer_is_off), Toast.LENGTH_SHORT);
                        } catch (Exception e) {
                        }
                        if (sleepTimerDialog != null) {
                            sleepTimerText = null;
                            sleepTimer.cancel();
                            sleepTimerDialog.cancel();
                        }
                    } catch (Exception e) {
                    }
                }
            });
            sleepTimerDialog = builder.show();
            // A new Timer and Handler are created each time the dialog opens and replace the
            // fields; the buttons and onDestroy cancel the one stored last.
            sleepTimer = new Timer();
            sleepTimerHandler = new Handler();
            sleepTimerTask = new TimerTask() {
                @Override
                public void run() {
                    sleepTimerHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                int remainingSeconds = (int) (mainService.getSleepTimerRemaining() / 1000);
                                String text = String.format(Locale.getDefault(), "%02d:%02d:%02d",
                                        TimeUnit.SECONDS.toHours(remainingSeconds),
                                        TimeUnit.SECONDS.toMinutes(remainingSeconds) % TimeUnit.HOURS.toMinutes(1),
                                        TimeUnit.SECONDS.toSeconds(remainingSeconds) % TimeUnit.MINUTES.toSeconds(1));
                                TextView textView = sleepTimerText;
                                if (textView != null) {
                                    textView.setText(text);
                                }
                            } catch (Exception e) {
                            }
                        }
                    });
                }
            };
            // Ticks every 500 ms after a 50 ms start, twice per displayed second, so each change
            // of the seconds value shows within half a second.
            sleepTimer.schedule(sleepTimerTask, 50, 500);
        } catch (Exception e) {
        }
    }

    public void editSongTags(long id) {
        try {
            openEditSongTags(id);
        } catch (Exception e) {
        }
    }

    /**
     * The tag editor receives the song id as "sent_song_id"; editSongTags wraps this method.
     */
    public void openEditSongTags(long id) {
        try {
            Intent intent = new Intent(this, ActivityEditTags.class);
            intent.putExtra("sent_song_id", id);
            try {
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            } catch (Exception e) {
            }
            startActivity(intent);
        } catch (Exception e) {
        }
    }

    /**
     * The seek bar counts in steps of 5 minutes. Example: progress 6 shows 30 minutes, and OK
     * sends 30 * 60000L = 1,800,000 to startSleepTimer; the L suffix keeps the product in long.
     * Progress 0 sends 0 and shows the off toast.
     */
    public void showSleepTimerDialog() {
        try {
            LinearLayout linearLayout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.layout_sleep_timer_dialog, null);
            TextView textView = (TextView) linearLayout.findViewById(R.id.value_txt);
            final SeekBar seekBar = (SeekBar) linearLayout.findViewById(R.id.seek_bar);
            final TextView finalTextView = textView;
            // Reset because the field may still hold seconds from the running-timer dialog; the
            // dialog always opens showing off.
            sleepTimerMinutes = 0;
            finalTextView.setText(getString(R.string.off));
            seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                public void onProgressChanged(SeekBar seekBar2, int progress, boolean fromUser) {
                    // Fires for every change, so the label follows the bar while dragging;
                    // onStopTrackingTouch repeats the same update once the drag ends.
                    sleepTimerMinutes = seekBar2.getProgress() * 5;
                    if (sleepTimerMinutes == 0) {
                        finalTextView.setText(getString(R.string.off));
                    } else {
                        finalTextView.setText(String.format(Locale.getDefault(), getString(R.string.this_many_minutes), sleepTimerMinutes));
                    }
                }

                public void onStopTrackingTouch(SeekBar seekBar2) {
                    sleepTimerMinutes = seekBar2.getProgress() * 5;
                    if (sleepTimerMinutes == 0) {
                        finalTextView.setText(getString(R.string.off));
                    } else {
                        finalTextView.setText(String.format(Locale.getDefault(), getString(R.string.this_many_minutes), sleepTimerMinutes));
                    }
                }

                public void onStartTrackingTouch(SeekBar seekBar2) {
                }
            });
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setView(linearLayout);
            builder.setCancelable(false);
            builder.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    mainService.startSleepTimer(sleepTimerMinutes * 60000L);
                    try {
                        if (sleepTimerMinutes != 0) {
                            mainService.showToast(getApplicationContext(), String.format(Locale.getDefault(), getString(R.string.music_will_stop_after_this_many_minutes), sleepTimerMinutes), Toast.LENGTH_SHORT);
                        } else {
                            mainService.showToast(getApplicationContext(), getString(R.string.sleep_timer_is_off), Toast.LENGTH_SHORT);
                        }
                    } catch (Exception e) {
                    }
                    dialog.cancel();
                }
            });
            builder.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            });
            builder.show();
        } catch (Exception e2) {
        }
    }

    /**
     * Same as createPlaylistButtonClicked, except that the new playlist is created holding the
     * given song ids.
     */
    public void showCreatePlaylistDialog(ArrayList arrayList) {
        try {
            final ArrayList itemList = arrayList;
            LinearLayout linearLayout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.layout_dialog_create_playlist, null);
            final EditText editText = (EditText) linearLayout.findViewById(R.id.edit_text);
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setView(linearLayout);
            builder.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    String string = editText.getText().toString().trim();
                    if (!string.isEmpty()) {
                        mainService.createPlaylistWithSongs(itemList, string);
                    } else {
                        try {
                            mainService.showToast(getApplicationContext(), getString(R.string.empty_name), Toast.LENGTH_SHORT);
                        } catch (Exception e) {
                        }
                    }
                    dialog.cancel();
                }
            });
            builder.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            });
            builder.show();
        } catch (Exception e2) {
        }
    }

    public void setAlbumSortOrder(String type) {
        try {
            mainService.setSortYearAlbums(type);
        } catch (Exception e) {
        }
    }

    public void setSongSortOrder(String type) {
        try {
            mainService.setSortYearSongs(type);
        } catch (Exception e) {
        }
    }

    /**
     * Lists every playlist by name, with a divider below each. The name is also stored as the
     * row's tag and read back in the click handler, so playlists are addressed by name.
     * playlistDialog is assigned from builder.show() before any row can be tapped, and the row
     * handlers rely on that to close it.
     */
    public void showPlaylistMenu(ArrayList arrayList, View view) {
        try {
            LayoutInflater from = LayoutInflater.from(this);
            LinearLayout linearLayout = (LinearLayout) from.inflate(R.layout.layout_dialog_menu_playlists_list, null);
            View findViewById = linearLayout.findViewById(R.id.new_playlist);
            LinearLayout linearLayout2 = linearLayout.findViewById(R.id.items_container);
            final ArrayList arrayList2 = arrayList;
            findViewById.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    showCreatePlaylistDialog(arrayList2);
                    // The create dialog is a separate dialog, so cancelling this menu right after
                    // it opens does not close it.
                    playlistDialog.cancel();
                }
            });
            // getSortedPlaylists() is called again on every pass, and its entries are cast to
            // Playlist2.
            for (int i = 0; i < mainService.getSortedPlaylists().size(); i++) {
                TextView textView = (TextView) from.inflate(R.layout.layout_playlist_item_text, linearLayout, false);
                LinearLayout linearLayout3 = (LinearLayout) from.inflate(R.layout.layout_playlist_item_divider, linearLayout, false);
                textView.setText(((Playlist2) mainService.getSortedPlaylists().get(i)).getName());
                textView.setTag(((Playlist2) mainService.getSortedPlaylists().get(i)).getName());
                textView.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        addSongsToPlaylist(arrayList2, (String) v.getTag());
                        playlistDialog.cancel();
                    }
                });
                linearLayout2.addView(textView);
                linearLayout2.addView(linearLayout3);
            }
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setView(linearLayout);
            playlistDialog = builder.show();
        } catch (Exception e) {
        }
    }

    public void addSongsToPlaylist(ArrayList songIds, String playlistName) {
        try {
            mainService.addSongsToPlaylist(playlistName, songIds);
        } catch (Exception e) {
        }
    }

    /**
     * Single-song version of showPlaylistMenu: the new-playlist row creates a playlist holding
     * just this id, and the other rows add it through addToPlaylist.
     */
    public void showPlaylistMenuForSong(long j, View view) {
        try {
            LayoutInflater from = LayoutInflater.from(this);
            LinearLayout linearLayout = (LinearLayout) from.inflate(R.layout.layout_dialog_menu_playlists_list, null);
            View findViewById = linearLayout.findViewById(R.id.new_playlist);
            LinearLayout linearLayout2 = linearLayout.findViewById(R.id.items_container);
            final long j2 = j;
            findViewById.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    createPlaylistWithSong(j2);
                    playlistDialog.cancel();
                }
            });
            for (int i = 0; i < mainService.getSortedPlaylists().size(); i++) {
                TextView textView = (TextView) from.inflate(R.layout.layout_playlist_item_text, linearLayout, false);
                LinearLayout linearLayout3 = (LinearLayout) from.inflate(R.layout.layout_playlist_item_divider, linearLayout, false);
                textView.setText(((Playlist2) mainService.getSortedPlaylists().get(i)).getName());
                textView.setTag(((Playlist2) mainService.getSortedPlaylists().get(i)).getName());
                textView.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        addSongToPlaylist(j2, (String) v.getTag());
                        playlistDialog.cancel();
                    }
                });
                linearLayout2.addView(textView);
                linearLayout2.addView(linearLayout3);
            }
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setView(linearLayout);
            playlistDialog = builder.show();
        } catch (Exception e) {
        }
    }

    public void openAlbumSettings() {
        try {
            Intent intent = new Intent(getApplicationContext(), ActivitySettingsListsYearAlbums.class);
            try {
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            } catch (Exception e) {
            }
            startActivity(intent);
        } catch (Exception e) {
        }
    }

    public void openSongSettings() {
        try {
            Intent intent = new Intent(getApplicationContext(), ActivitySettingsListsYearSongs.class);
            try {
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            } catch (Exception e) {
            }
            startActivity(intent);
        } catch (Exception e) {
        }
    }

    /**
     * Radio buttons sit at even child positions 0 to 16. A key and its _inverse form check the
     * same button; for example "year_inverse" checks child 12. The direction comes from the dialog
     * button pressed, not from the radio group. An unknown key checks nothing.
     */
    public void showAlbumSortChooser() {
        try {
            RadioButton radioButton;
            LinearLayout linearLayout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.chooser_sort_year_albums, null);
            final RadioGroup radioGroup = (RadioGroup) linearLayout.findViewById(R.id.chooser);
            // The current album key is read through getSortYearAlbums and written back through
            // setSortYearAlbums.
            String currentSortOrder = mainService.getSortYearAlbums();
            if (currentSortOrder.equals("name") || currentSortOrder.equals("name_inverse")) {
                radioButton = (RadioButton) radioGroup.getChildAt(0);
            } else if (currentSortOrder.equals("artist") || currentSortOrder.equals("artist_inverse")) {
                radioButton = (RadioButton) radioGroup.getChildAt(2);
            } else if (currentSortOrder.equals("album_artist") || currentSortOrder.equals("album_artist_inverse")) {
                radioButton = (RadioButton) radioGroup.getChildAt(4);
            } else if (currentSortOrder.equals("composer") || currentSortOrder.equals("composer_inverse")) {
                radioButton = (RadioButton) radioGroup.getChildAt(6);
            } else if (currentSortOrder.equals("genre") || currentSortOrder.equals("genre_inverse")) {
                radioButton = (RadioButton) radioGroup.getChildAt(8);
            } else if (currentSortOrder.equals("date") || currentSortOrder.equals("date_inverse")) {
                radioButton = (RadioButton) radioGroup.getChildAt(10);
            } else if (currentSortOrder.equals("year") || currentSortOrder.equals("year_inverse")) {
                radioButton = (RadioButton) radioGroup.getChildAt(12);
            } else if (currentSortOrder.equals("duration") || currentSortOrder.equals("duration_inverse")) {
                radioButton = (RadioButton) radioGroup.getChildAt(14);
            } else if (currentSortOrder.equals("tracks_count") || currentSortOrder.equals("tracks_count_inverse")) {
                radioButton = (RadioButton) radioGroup.getChildAt(16);
            } else {
                radioButton = null;
            }
            if (radioButton != null) {
                radioButton.setChecked(true);
            }
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setView(linearLayout);
            builder.setCancelable(false);
            // Ascending stores the plain key and descending the _inverse key. With nothing checked
            // no key is stored, yet the dialog still closes and refreshLists runs.
            builder.setPositiveButton(getResources().getString(R.string.ascending), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    int checkedRadioButtonId = radioGroup.getCheckedRadioButtonId();
                    if (checkedRadioButtonId == R.id.name) {
                        setAlbumSortOrder("name");
                    } else if (checkedRadioButtonId == R.id.artist) {
                        setAlbumSortOrder("artist");
                    } else if (checkedRadioButtonId == R.id.album_artist) {
                        setAlbumSortOrder("album_artist");
                    } else if (checkedRadioButtonId == R.id.composer) {
                        setAlbumSortOrder("composer");
                    } else if (checkedRadioButtonId == R.id.genre) {
                        setAlbumSortOrder("genre");
                    } else if (checkedRadioButtonId == R.id.date) {
                        setAlbumSortOrder("date");
                    } else if (checkedRadioButtonId == R.id.year) {
                        setAlbumSortOrder("year");
                    } else if (checkedRadioButtonId == R.id.duration) {
                        setAlbumSortOrder("duration");
                    } else if (checkedRadioButtonId == R.id.tracks_count) {
                        setAlbumSortOrder("tracks_count");
                    }
                    dialog.cancel();
                    refreshLists();
                }
            });
            builder.setNegativeButton(getResources().getString(R.string.descending), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    int checkedRadioButtonId = radioGroup.getCheckedRadioButtonId();
                    if (checkedRadioButtonId == R.id.name) {
                        setAlbumSortOrder("name_inverse");
                    } else if (checkedRadioButtonId == R.id.artist) {
                        setAlbumSortOrder("artist_inverse");
                    } else if (checkedRadioButtonId == R.id.album_artist) {
                        setAlbumSortOrder("album_artist_inverse");
                    } else if (checkedRadioButtonId == R.id.composer) {
                        setAlbumSortOrder("composer_inverse");
                    } else if (checkedRadioButtonId == R.id.genre) {
                        setAlbumSortOrder("genre_inverse");
                    } else if (checkedRadioButtonId == R.id.date) {
                        setAlbumSortOrder("date_inverse");
                    } else if (checkedRadioButtonId == R.id.year) {
                        setAlbumSortOrder("year_inverse");
                    } else if (checkedRadioButtonId == R.id.duration) {
                        setAlbumSortOrder("duration_inverse");
                    } else if (checkedRadioButtonId == R.id.tracks_count) {
                        setAlbumSortOrder("tracks_count_inverse");
                    }
                    dialog.cancel();
                    refreshLists();
                }
            });
            builder.show();
        } catch (Exception e) {
        }
    }

    /**
     * Same scheme as showAlbumSortChooser, with eleven keys on even children 0 to 20: album, track
     * number and file name are added and track count is left out.
     */
    public void showSongSortChooser() {
        try {
            RadioButton radioButton;
            LinearLayout linearLayout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.chooser_sort_year_songs, null);
            final RadioGroup radioGroup = (RadioGroup) linearLayout.findViewById(R.id.chooser);
            // The current song key is read through getSortYearSongs and written back through
            // setSortYearSongs.
            String currentSortOrder = mainService.getSortYearSongs();
            if (currentSortOrder.equals("name") || currentSortOrder.equals("name_inverse")) {
                radioButton = (RadioButton) radioGroup.getChildAt(0);
            } else if (currentSortOrder.equals("artist") || currentSortOrder.equals("artist_inverse")) {
                radioButton = (RadioButton) radioGroup.getChildAt(2);
            } else if (currentSortOrder.equals("album_artist") || currentSortOrder.equals("album_artist_inverse")) {
                radioButton = (RadioButton) radioGroup.getChildAt(4);
            } else if (currentSortOrder.equals("composer") || currentSortOrder.equals("composer_inverse")) {
                radioButton = (RadioButton) radioGroup.getChildAt(6);
            } else if (currentSortOrder.equals("album") || currentSortOrder.equals("album_inverse")) {
                radioButton = (RadioButton) radioGroup.getChildAt(8);
            } else if (currentSortOrder.equals("genre") || currentSortOrder.equals("genre_inverse")) {
                radioButton = (RadioButton) radioGroup.getChildAt(10);
            } else if (currentSortOrder.equals("date") || currentSortOrder.equals("date_inverse")) {
                radioButton = (RadioButton) radioGroup.getChildAt(12);
            } else if (currentSortOrder.equals("track_number") || currentSortOrder.equals("track_number_inverse")) {
                radioButton = (RadioButton) radioGroup.getChildAt(14);
            } else if (currentSortOrder.equals("year") || currentSortOrder.equals("year_inverse")) {
                radioButton = (RadioButton) radioGroup.getChildAt(16);
            } else if (currentSortOrder.equals("duration") || currentSortOrder.equals("duration_inverse")) {
                radioButton = (RadioButton) radioGroup.getChildAt(18);
            } else if (currentSortOrder.equals("file_name") || currentSortOrder.equals("file_name_inverse")) {
                radioButton = (RadioButton) radioGroup.getChildAt(20);
            } else {
                radioButton = null;
            }
            if (radioButton != null) {
                radioButton.setChecked(true);
            }
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setView(linearLayout);
            builder.setCancelable(false);
            builder.setPositiveButton(getResources().getString(R.string.ascending), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    int checkedRadioButtonId = radioGroup.getCheckedRadioButtonId();
                    if (checkedRadioButtonId == R.id.name) {
                        setSongSortOrder("name");
                    } else if (checkedRadioButtonId == R.id.artist) {
                        setSongSortOrder("artist");
                    } else if (checkedRadioButtonId == R.id.album_artist) {
                        setSongSortOrder("album_artist");
                    } else if (checkedRadioButtonId == R.id.composer) {
                        setSongSortOrder("composer");
                    } else if (checkedRadioButtonId == R.id.album) {
                        setSongSortOrder("album");
                    } else if (checkedRadioButtonId == R.id.genre) {
                        setSongSortOrder("genre");
                    } else if (checkedRadioButtonId == R.id.date) {
                        setSongSortOrder("date");
                    } else if (checkedRadioButtonId == R.id.track_number) {
                        setSongSortOrder("track_number");
                    } else if (checkedRadioButtonId == R.id.year) {
                        setSongSortOrder("year");
                    } else if (checkedRadioButtonId == R.id.duration) {
                        setSongSortOrder("duration");
                    } else if (checkedRadioButtonId == R.id.file_name) {
                        setSongSortOrder("file_name");
                    }
                    dialog.cancel();
                    refreshLists();
                }
            });
            builder.setNegativeButton(getResources().getString(R.string.descending), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    int checkedRadioButtonId = radioGroup.getCheckedRadioButtonId();
                    if (checkedRadioButtonId == R.id.name) {
                        setSongSortOrder("name_inverse");
                    } else if (checkedRadioButtonId == R.id.artist) {
                        setSongSortOrder("artist_inverse");
                    } else if (checkedRadioButtonId == R.id.album_artist) {
                        setSongSortOrder("album_artist_inverse");
                    } else if (checkedRadioButtonId == R.id.composer) {
                        setSongSortOrder("composer_inverse");
                    } else if (checkedRadioButtonId == R.id.album) {
                        setSongSortOrder("album_inverse");
                    } else if (checkedRadioButtonId == R.id.genre) {
                        setSongSortOrder("genre_inverse");
                    } else if (checkedRadioButtonId == R.id.date) {
                        setSongSortOrder("date_inverse");
                    } else if (checkedRadioButtonId == R.id.track_number) {
                        setSongSortOrder("track_number_inverse");
                    } else if (checkedRadioButtonId == R.id.year) {
                        setSongSortOrder("year_inverse");
                    } else if (checkedRadioButtonId == R.id.duration) {
                        setSongSortOrder("duration_inverse");
                    } else if (checkedRadioButtonId == R.id.file_name) {
                        setSongSortOrder("file_name_inverse");
                    }
                    dialog.cancel();
                    refreshLists();
                }
            });
            builder.show();
        } catch (Exception e) {
        }
    }

    /**
     * Captures the scroll position for the multi-select screen: the first visible position, the
     * pixel top of the first visible child and the view's saved state, under the tmp keys that
     * restoreScrollPosition also reads. With no visible children getChildAt(0) is null, v.getTop()
     * throws, and nothing opens.
     */
    public void openMultiSelectAlbums(String albumName, String artistName) {
        try {
            int index = 0;
            View v = null;
            Parcelable state = null;
            if (mainService.getYearAlbumsListType() == 5) {
                index = albumsGridView.getFirstVisiblePosition();
                v = albumsGridView.getChildAt(0);
                state = albumsGridView.onSaveInstanceState();
            } else if (mainService.getYearAlbumsListType() == 4) {
                index = albumsSmallGridView.getFirstVisiblePosition();
                v = albumsSmallGridView.getChildAt(0);
                state = albumsSmallGridView.onSaveInstanceState();
            } else {
                index = albumsListView.getFirstVisiblePosition();
                v = albumsListView.getChildAt(0);
                state = albumsListView.onSaveInstanceState();
            }
            int top = v.getTop();
            Intent intent = new Intent(getApplicationContext(), ActivityMultiSelectYearAlbums.class);
            try {
                intent.putExtra("tmp1", index);
                intent.putExtra("tmp2", top);
                intent.putExtra("tmp5", state);
                intent.putExtra("tmp3", albumName);
                intent.putExtra("tmp4", artistName);
                intent.putExtra("intent_extra", "year_albums");
                intent.putExtra("year", currentYear);
            } catch (Exception e) {
            }
            try {
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            } catch (Exception e) {
            }
            startActivity(intent);
        } catch (Exception e) {
        }
    }

    /**
     * Song version of openMultiSelectAlbums. The pressed song id goes in tmp3, and the grid is
     * chosen when getYearSongsListType() is 4, matching getTabView.
     */
    public void openMultiSelectSongs(long id) {
        try {
            int index = 0;
            View v = null;
            Parcelable state = null;
            if (mainService.getYearSongsListType() == 4) {
                index = songsGridView.getFirstVisiblePosition();
                v = songsGridView.getChildAt(0);
                state = songsGridView.onSaveInstanceState();
            } else {
                index = songsListView.getFirstVisiblePosition();
                v = songsListView.getChildAt(0);
                state = songsListView.onSaveInstanceState();
            }
            int top = v.getTop();
            Intent intent = new Intent(getApplicationContext(), ActivityMultiSelectYearSongs.class);
            try {
                intent.putExtra("tmp1", index);
                intent.putExtra("tmp2", top);
                intent.putExtra("tmp5", state);
                intent.putExtra("tmp3", id);
                intent.putExtra("intent_extra", "year_songs");
                intent.putExtra("year", currentYear);
            } catch (Exception e) {
            }
            try {
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            } catch (Exception e) {
            }
            startActivity(intent);
        } catch (Exception e) {
        }
    }

    /**
     * Choosing the current track only resumes, and only when isPlaybackActive() is false. Any
     * other id starts playing. The queue is then set to this year's songIds, labelled with the
     * year, or with unknown for 0.
     */
    public void playSong(long id) {
        try {
            if (mainService.getCurrentTrackId() == id) {
                if (!mainService.isPlaybackActive()) {
                    mainService.resumePlayback();
                }
            } else {
                mainService.playTrackNow(id);
            }
            // The queue source is set even when the track only resumes, so picking a song always
            // makes this year's list the queue.
            mainService.setPlaylistSource(songIds, currentYear != 0 ? Integer.toString(currentYear) : getString(R.string.unknown), getString(R.string.year), false, false);
        } catch (Exception e) {
        }
    }

    /**
     * All tracks of the album go to setTracksToEdit, and the editor gets the rename command and
     * the old album name; an album with no tracks gives the empty-list toast.
     */
    public void renameAlbum(final String album, final String artist) {
        try {
            ArrayList itemList = new ArrayList();
            itemList.addAll(mainService.songsToIds(mainService.findTracks(album, artist)));
            if (itemList.size() > 0) {
                mainService.setTracksToEdit(itemList);
                Intent intent = new Intent(this, ActivityEditTags2.class);
                intent.putExtra("edit_tags_command", "rename_album");
                intent.putExtra("old_text", album);
                try {
                    intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                } catch (Exception e) {
                }
                startActivity(intent);
            } else {
                mainService.showToast(getApplicationContext(), getResources().getString(R.string.empty_list), Toast.LENGTH_SHORT);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Songs are queried again through getSongsByYear rather than taken from songList. The first
     * one starts and the whole list becomes the queue. setRepeatMode(0) runs when
     * getRepeatMode() is 1 or 4, or 3 while isCancelShuffleOnPlayAll() is true.
     */
    public void playAllSongs() {
        try {
            if (songList.size() != 0) {
                // The checks run in order: repeat mode 1 or 4 first becomes 0, then mode 3 becomes
                // 0 only while isCancelShuffleOnPlayAll() is true. Example: mode 3 with that
                // setting off stays 3.
                if (mainService.getRepeatMode() == 1 || mainService.getRepeatMode() == 4) {
                    mainService.setRepeatMode(0);
                }
                if (mainService.isCancelShuffleOnPlayAll() && mainService.getRepeatMode() == 3) {
                    mainService.setRepeatMode(0);
                }
                // getSongsByYear is called once for the first id and once for the queue array, so
                // both come from the service's current data rather than songList.
                mainService.playTrackNow(((Song) mainService.getSongsByYear(currentYear).get(0)).getId());
                mainService.setPlaylistSource(mainService.toIdArray(mainService.getSongsByYear(currentYear)), currentYear != 0 ? Integer.toString(currentYear) : getString(R.string.unknown), getString(R.string.year), false, false);
                mainService.showToast(getApplicationContext(), getString(R.string.playing_this_list), Toast.LENGTH_SHORT);
            } else {
                try {
                    mainService.showToast(getApplicationContext(), getString(R.string.empty_list), Toast.LENGTH_SHORT);
                } catch (Exception e) {
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Song layouts 1 to 4 map to children 0, 2, 4 and 6. The value is stored through setBitrateUpperLimit
     * and read back through getYearSongsListType(), where 4 means the grid.
     */
    public void showSongViewChooser() {
        try {
            RadioButton radioButton;
            LinearLayout linearLayout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.chooser_songs_list_type, null);
            RadioGroup radioGroup = (RadioGroup) linearLayout.findViewById(R.id.chooser);
            int songType = mainService.getYearSongsListType();
            if (songType == 1) {
                radioButton = (RadioButton) radioGroup.getChildAt(0);
            } else if (songType == 2) {
                radioButton = (RadioButton) radioGroup.getChildAt(2);
            } else if (songType == 3) {
                radioButton = (RadioButton) radioGroup.getChildAt(4);
            } else if (songType == 4) {
                radioButton = (RadioButton) radioGroup.getChildAt(6);
            } else {
                radioButton = null;
            }
            if (radioButton != null) {
                radioButton.setChecked(true);
            }
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setView(linearLayout);
            builder.setCancelable(false);
            final RadioGroup finalRadioGroup = radioGroup;
            builder.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    int checkedRadioButtonId = finalRadioGroup.getCheckedRadioButtonId();
                    if (checkedRadioButtonId == R.id.list_type_1) {
                        setSongListType(1);
                    } else if (checkedRadioButtonId == R.id.list_type_2) {
                        setSongListType(2);
                    } else if (checkedRadioButtonId == R.id.list_type_3) {
                        setSongListType(3);
                    } else if (checkedRadioButtonId == R.id.list_type_4) {
                        setSongListType(4);
                    }
                    dialog.cancel();
                    refreshLists();
                }
            });
            builder.show();
        } catch (Exception e) {
        }
    }

    /**
     * Album layouts 1 to 5 map to children 0 to 8. The value is stored through setYearAlbumsListType
     * and read through getYearAlbumsListType(), where 4 and 5 choose the grids.
     */
    public void showAlbumViewChooser() {
        try {
            RadioButton radioButton;
            LinearLayout linearLayout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.chooser_albums_list_type, null);
            RadioGroup radioGroup = (RadioGroup) linearLayout.findViewById(R.id.chooser);
            int songType = mainService.getYearAlbumsListType();
            if (songType == 1) {
                radioButton = (RadioButton) radioGroup.getChildAt(0);
            } else if (songType == 2) {
                radioButton = (RadioButton) radioGroup.getChildAt(2);
            } else if (songType == 3) {
                radioButton = (RadioButton) radioGroup.getChildAt(4);
            } else if (songType == 4) {
                radioButton = (RadioButton) radioGroup.getChildAt(6);
            } else if (songType == 5) {
                radioButton = (RadioButton) radioGroup.getChildAt(8);
            } else {
                radioButton = null;
            }
            if (radioButton != null) {
                radioButton.setChecked(true);
            }
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setView(linearLayout);
            builder.setCancelable(false);
            final RadioGroup finalRadioGroup = radioGroup;
            builder.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    int checkedRadioButtonId = finalRadioGroup.getCheckedRadioButtonId();
                    if (checkedRadioButtonId == R.id.list_type_1) {
                        setAlbumListType(1);
                    } else if (checkedRadioButtonId == R.id.list_type_2) {
                        setAlbumListType(2);
                    } else if (checkedRadioButtonId == R.id.list_type_3) {
                        setAlbumListType(3);
                    } else if (checkedRadioButtonId == R.id.list_type_4) {
                        setAlbumListType(4);
                    } else if (checkedRadioButtonId == R.id.list_type_5) {
                        setAlbumListType(5);
                    }
                    dialog.cancel();
                    refreshLists();
                }
            });
            builder.show();
        } catch (Exception e) {
        }
    }

    /**
     * The scroll extras are read and then removed, so they take effect once. tmp1 defaults to -1,
     * which means absent, and tmp2 must be present. Only the key "multiselect_year_albums"
     * restores the album views; any other non-null key restores the song views.
     */
    public void restoreScrollPosition() {
        try {
            int index = getIntent().getIntExtra("tmp1", -1);
            int top = getIntent().getIntExtra("tmp2", -1);
            boolean hasOffset = getIntent().hasExtra("tmp2");
            getIntent().getParcelableExtra("tmp5");
            String extra = getIntent().getStringExtra("intent_extra");
            getIntent().removeExtra("tmp1");
            getIntent().removeExtra("tmp2");
            getIntent().removeExtra("tmp5");
            getIntent().removeExtra("intent_extra");
            // Example: tmp1 12, tmp2 -35 and intent_extra "multiselect_year_songs" with song type
            // 2 call songsListView.setSelectionFromTop(12, -35). The grids use setSelection, which
            // ignores the pixel offset.
            if (index != -1 && hasOffset && extra != null) {
                if (extra.equals("multiselect_year_albums")) {
                    if (mainService.getYearAlbumsListType() == 5) {
                        albumsGridView.setSelection(index);
                    } else if (mainService.getYearAlbumsListType() == 4) {
                        albumsSmallGridView.setSelection(index);
                    } else {
                        albumsListView.setSelectionFromTop(index, top);
                    }
                } else if (mainService.getYearSongsListType() == 4) {
                    songsGridView.setSelection(index);
                } else {
                    songsListView.setSelectionFromTop(index, top);
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * A random song from the list starts, the year's songIds become the queue, and setRepeatMode(3)
     * is applied after the source is set.
     */
    public void shuffleButtonClicked(View view) {
        try {
            if (songList.size() != 0) {
                Random random = new Random();
                // nextInt(size) gives an index from 0 to size - 1, so any song can be picked,
                // including the one already playing.
                int index = random.nextInt(songList.size());
                long id = ((Song) songList.get(index)).getId();
                if (mainService.getCurrentTrackId() == id) {
                    if (!mainService.isPlaybackActive()) {
                        mainService.resumePlayback();
                    }
                } else {
                    mainService.playTrackNow(id);
                }
                mainService.setPlaylistSource(songIds, currentYear != 0 ? Integer.toString(currentYear) : getString(R.string.unknown), getString(R.string.year), false, false);
                // Repeat mode 3 is set only after the new queue source is in place.
                mainService.setRepeatMode(3);
                mainService.showToast(getApplicationContext(), getString(R.string.shuffling_this_list), Toast.LENGTH_SHORT);
            } else {
                try {
                    mainService.showToast(getApplicationContext(), getString(R.string.empty_list), Toast.LENGTH_SHORT);
                } catch (Exception e) {
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * The order matters: scroll states are saved, fresh lists and songIds are built, adapters are
     * replaced, states are restored, and then a new pager adapter is set. Each step has its own
     * try, so a failure in one still lets the later steps run on whatever data exists.
     */
    public void refreshLists() {
        try {
            songsListState = songsListView.onSaveInstanceState();
            songsSmallGridState = songsGridView.onSaveInstanceState();
            albumsGridState = albumsGridView.onSaveInstanceState();
            albumsListState = albumsListView.onSaveInstanceState();
            albumsSmallGridState = albumsSmallGridView.onSaveInstanceState();
        } catch (Exception e) {
        }
        try {
            // New list objects are created rather than cleared, so the adapters from the previous
            // call keep their own lists until they are replaced.
            songList = new ArrayList();
            songList.addAll(mainService.getSongsByYear(currentYear));
        } catch (Exception e) {
        }
        try {
            albumList = new ArrayList();
            // The year's albums come from getYearAlbums with the year as argument.
            // findAlbumItem casts their entries to Album.
            albumList.addAll(mainService.getYearAlbums(currentYear));
        } catch (Exception e) {
        }
        try {
            songIds = new long[songList.size()];
            for (int i = 0; i < songList.size(); i++) {
                songIds[i] = ((Song) songList.get(i)).getId();
            }
        } catch (Exception e) {
        }
        try {
            // preferencesService must already be bound here for the display settings; the binding
            // chain ensures that on the first build.
            songsAdapter = new SongListAdapter(this, songList, mainService.getYearSongsListType(),
                    preferencesService.getYearSongsDisplaySettings(), mainService.isReadEmbeddedAlbumArts(),
                    mainService.isJAudioTagger(), mainService.isReadAlbumArtsFromFilePaths(),
                    mainService.isHighlightPlayingTrackInLists(), mainService.isLoadAlbumArtsInLists(),
                    mainService.isExtraSpacingInListMenu(), false);
            albumsAdapter = new AlbumListAdapter(this, albumList, mainService.getYearAlbumsListType(), preferencesService.getYearAlbumsDisplaySettings(),
                    mainService.isReadEmbeddedAlbumArts(), mainService.isJAudioTagger(),
                    mainService.isReadAlbumArtsFromFilePaths(), mainService.isLoadAlbumArtsInLists(),
                    mainService.isExtraSpacingInListMenu());
            emptyAdapter = new SearchEmptyListAdapter(this, new ArrayList<>(Collections.singleton("")));
            // Each view gets the real adapter only when its list has rows; otherwise it shows
            // emptyAdapter's single placeholder row.
            songsListView.setAdapter(songList.size() > 0 ? songsAdapter : emptyAdapter);
            songsGridView.setAdapter(songList.size() > 0 ? songsAdapter : emptyAdapter);
            albumsGridView.setAdapter(albumList.size() > 0 ? albumsAdapter : emptyAdapter);
            albumsListView.setAdapter(albumList.size() > 0 ? albumsAdapter : emptyAdapter);
            albumsSmallGridView.setAdapter(albumList.size() > 0 ? albumsAdapter : emptyAdapter);
        } catch (Exception e2) {
        }
        try {
            songsListView.onRestoreInstanceState(songsListState);
            songsGridView.onRestoreInstanceState(songsSmallGridState);
            albumsGridView.onRestoreInstanceState(albumsGridState);
            albumsListView.onRestoreInstanceState(albumsListState);
            albumsSmallGridView.onRestoreInstanceState(albumsSmallGridState);
        } catch (Exception e) {
        }
        try {
            headerText.setText(String.format("%s", currentYear != 0 ? Integer.toString(currentYear) : getString(R.string.unknown)));
        } catch (Exception e) {
        }
        // A fresh pager adapter makes the pager ask for both pages again, so getTabView can pick
        // the view that matches the current list type.
        tabAdapter = new TabPagerAdapter(2, new String[]{getString(R.string.tracks), getString(R.string.albums)});
        viewPager.setAdapter(tabAdapter);
        // Listeners are cleared first because refreshLists runs many times and would otherwise add
        // one more listener per call.
        viewPager.clearOnPageChangeListeners();
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) { }

            @Override
            public void onPageScrollStateChanged(int i) { }

            @Override
            public void onPageSelected(int i) {
                try {
                    currentTab = i;
                    shuffleButton.setVisibility(i == 0 ? View.VISIBLE : View.GONE);
                    playAllButton.setVisibility(i == 0 ? View.VISIBLE : View.GONE);
                    updateTabColors();
                } catch (Exception e) {
                }
            }
        });
        try {
            // With a limit of 2, both pages stay attached, so switching tabs does not tear down
            // their views or scroll positions.
            viewPager.setOffscreenPageLimit(2);
        } catch (Exception e) {
        }
        try {
            // The saved tab is selected again without animation. The shuffle and play-all buttons,
            // which only apply to songs, are set here too, so their state does not depend on
            // onPageSelected being called.
            viewPager.setCurrentItem(currentTab, false);
            shuffleButton.setVisibility(viewPager.getCurrentItem() == 0 ? View.VISIBLE : View.GONE);
            playAllButton.setVisibility(viewPager.getCurrentItem() == 0 ? View.VISIBLE : View.GONE);
        } catch (Exception e) {
        }
    }

    public void openAlbumPopupMenu(View anchor) {
        try {
            PopupMenu popup = new PopupMenu(this, anchor);
            getMenuInflater().inflate(R.menu.menu_album, popup.getMenu());
            popup.show();
            // Album and artist come from the anchor's SongViewHolder tag and are captured by the
            // listener below.
            String albumName = ((SongViewHolder) anchor.getTag()).albumName;
            String artistName = ((SongViewHolder) anchor.getTag()).artistName;
            popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {

                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    try {
                        if (item.getItemId() == R.id.play) {
                            // Same reset as the album menu dialog: play state 0 when
                            // getRepeatMode() is 1 or 4, or 3 while isCancelShuffleOnPlayCategory() is true,
                            // before the first track starts.
                            if (mainService.getRepeatMode() == 1 || mainService.getRepeatMode() == 4) {
                                mainService.setRepeatMode(0);
                            }
                            if (mainService.isCancelShuffleOnPlayCategory() && mainService.getRepeatMode() == 3) {
                                mainService.setRepeatMode(0);
                            }
                            // findTracks is queried separately for the first id and for the queue;
                            // an album with no tracks makes get(0) throw, and nothing plays.
                            mainService.playTrackNow(mainService.findTracks(albumName, artistName).get(0).getId());
                            mainService.setPlaylistSource(mainService.toIdArray(mainService.findTracks(albumName, artistName)), albumName, getString(R.string.album), false, false);
                            mainService.showToast(getApplicationContext(), getString(R.string.playing_this_album), Toast.LENGTH_SHORT);
                        } else if (item.getItemId() == R.id.open) {
                            albumClicked(anchor);
                        } else if (item.getItemId() == R.id.play_next) {
                            mainService.addAllToQueueNext(mainService.toIdArray(mainService.findTracks(albumName, artistName)));
                        } else if (item.getItemId() == R.id.add_to_queue) {
                            mainService.enqueueAllLast(mainService.toIdArray(mainService.findTracks(albumName, artistName)));
                        } else if (item.getItemId() == R.id.add_to_playlist) {
                            showPlaylistMenu(mainService.songsToIds(mainService.findTracks(albumName, artistName)), anchor);
                        } else if (item.getItemId() == R.id.rename) {
                            renameAlbum(albumName, artistName);
                        } else if (item.getItemId() == R.id.album_art) {
                            changeAlbumCover(albumName, artistName);
                        } else if (item.getItemId() == R.id.share) {
                            shareSongs(mainService.songsToIds(mainService.findTracks(albumName, artistName)));
                        } else if (item.getItemId() == R.id.delete) {
                            deleteSongs(mainService.songsToIds(mainService.findTracks(albumName, artistName)));
                        } else if (item.getItemId() == R.id.go_to_artist) {
                            openArtistSongs(albumName, artistName);
                        } else if (item.getItemId() == R.id.go_to_composer) {
                            openComposerSongs(albumName, artistName);
                        } else if (item.getItemId() == R.id.go_to_album_artist) {
                            openAlbumArtistSongs(albumName, artistName);
                        } else if (item.getItemId() == R.id.go_to_year) {
                            // The go-to-year entry only shows a toast, because this screen already
                            // lists a year.
                            showYearAlreadyOpenMessage(albumName, artistName);
                        } else if (item.getItemId() == R.id.go_to_genre) {
                            openGenreSongs(albumName, artistName);
                        } else if (item.getItemId() == R.id.go_to_folder) {
                            openFolderSongs(albumName, artistName);
                        }
                    } catch (Exception e) {}
                    return true;
                }
            });
        } catch (Exception e) {}
    }

    /**
     * Dialog form of the main menu: each row runs its action and then cancels menuDialog. Unlike
     * menuButtonPopupClicked, it has no sleep-timer entry.
     */
    public void menuButtonClicked(View view) {
        try {
            LinearLayout linearLayout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.layout_dialog_menu_main, null);
            View findViewById = linearLayout.findViewById(R.id.sort);
            View findViewById2 = linearLayout.findViewById(R.id.view_as);
            View findViewById3 = linearLayout.findViewById(R.id.list_options);
            View findViewById4 = linearLayout.findViewById(R.id.refresh);
            View findViewById5 = linearLayout.findViewById(R.id.equalizer);
            View findViewById6 = linearLayout.findViewById(R.id.search);
            View findViewById7 = linearLayout.findViewById(R.id.queue);
            View findViewById8 = linearLayout.findViewById(R.id.settings);
            View findViewById9 = linearLayout.findViewById(R.id.quit);
            findViewById.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    sortButtonClicked(null);
                    menuDialog.cancel();
                }
            });
            findViewById2.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    viewAsButtonClicked(null);
                    menuDialog.cancel();
                }
            });
            findViewById3.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    listOptionsButtonClicked(null);
                    menuDialog.cancel();
                }
            });
            findViewById4.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    refreshButtonClicked(null);
                    menuDialog.cancel();
                }
            });
            findViewById5.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    eqButtonClicked(null);
                    menuDialog.cancel();
                }
            });
            findViewById6.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    searchButtonClicked(null);
                    menuDialog.cancel();
                }
            });
            findViewById7.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    queueButtonClicked(null);
                    menuDialog.cancel();
                }
            });
            findViewById8.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    settingsButtonClicked(null);
                    menuDialog.cancel();
                }
            });
            findViewById9.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    exitButtonClicked(null);
                    menuDialog.cancel();
                }
            });
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setView(linearLayout);
            menuDialog = builder.show();
        } catch (Exception e) {
        }
    }

    /**
     * Shown only when this year has songs; the new-playlist entry comes from menu_add_to_playlist,
     * and each playlist is added after it.
     */
    public void openPlaylistChooserWholeList(View view) {
        try {
            if (songList.size() != 0) {
                final PopupMenu popupMenu = new PopupMenu(this, view);
                getMenuInflater().inflate(R.menu.menu_add_to_playlist, popupMenu.getMenu());
                try {
                    for (int i = 0; i < mainService.getSortedPlaylists().size(); i++) {
                        // Playlist items go in group 1, with the item id equal to their index in
                        // getSortedPlaylists() and order i + 1, so the click handler can pass the
                        // id straight to addListToPlaylistByIndex.
                        popupMenu.getMenu().add(1, i, i + 1, ((Playlist2) mainService.getSortedPlaylists().get(i)).getName());
                    }
                } catch (Exception e1) {
                }
                popupMenu.show();
                popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        try {
                            if (item.getItemId() == R.id.make_playlist) {
                                createPlaylistForAllSongs();
                            } else {
                                // The index refers to getSortedPlaylists() as it was when the menu
                                // was built, so the playlist order must not change while the menu
                                // is open.
                                addListToPlaylistByIndex(item.getItemId());
                            }
                        } catch (Exception e) {
                        }
                        return true;
                    }
                });
            } else {
                try {
                    mainService.showToast(getApplicationContext(), getString(R.string.empty_list), Toast.LENGTH_SHORT);
                } catch (Exception e) {
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Every row calls its action with the song id from the row's tag and then cancels
     * songMenuDialog, which holds the dialog shown last.
     */
    public void openSongMenu(View view) {
        try {
            final long j = ((SongViewHolder) view.getTag()).songId;
            final View view2 = view;
            LinearLayout linearLayout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.layout_dialog_menu_song, null);
            View findViewById = linearLayout.findViewById(R.id.play);
            View findViewById2 = linearLayout.findViewById(R.id.preview);
            View findViewById3 = linearLayout.findViewById(R.id.enqueue_next);
            View findViewById4 = linearLayout.findViewById(R.id.enqueue_last);
            View findViewById5 = linearLayout.findViewById(R.id.add_to_playlist);
            View findViewById6 = linearLayout.findViewById(R.id.details);
            View findViewById7 = linearLayout.findViewById(R.id.tags);
            View findViewById8 = linearLayout.findViewById(R.id.album_art);
            View findViewById9 = linearLayout.findViewById(R.id.share);
            View findViewById10 = linearLayout.findViewById(R.id.delete);
            View findViewById11 = linearLayout.findViewById(R.id.go_to_artist);
            View findViewById12 = linearLayout.findViewById(R.id.go_to_album);
            View findViewById13 = linearLayout.findViewById(R.id.go_to_folder);
            View findViewById14 = linearLayout.findViewById(R.id.go_to_year);
            View findViewById15 = linearLayout.findViewById(R.id.go_to_album_artist);
            View findViewById16 = linearLayout.findViewById(R.id.go_to_composer);
            View findViewById17 = linearLayout.findViewById(R.id.go_to_genre);
            findViewById.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    playSong(j);
                    songMenuDialog.cancel();
                }
            });
            findViewById2.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    showPreviewDialog(j);
                    songMenuDialog.cancel();
                }
            });
            findViewById3.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    playNextSong(j);
                    songMenuDialog.cancel();
                }
            });
            findViewById4.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    addSongToQueue(j);
                    songMenuDialog.cancel();
                }
            });
            findViewById5.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    showPlaylistMenuForSong(j, view2);
                    songMenuDialog.cancel();
                }
            });
            findViewById6.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    showSongDetails(j);
                    songMenuDialog.cancel();
                }
            });
            findViewById7.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    editSongTags(j);
                    songMenuDialog.cancel();
                }
            });
            findViewById8.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    changeSongCover(j);
                    songMenuDialog.cancel();
                }
            });
            findViewById9.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    shareSong(j);
                    songMenuDialog.cancel();
                }
            });
            findViewById10.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    deleteSong(j);
                    songMenuDialog.cancel();
                }
            });
            findViewById11.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    openArtistSongsById(j);
                    songMenuDialog.cancel();
                }
            });
            findViewById12.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    openAlbumSongsById(j);
                    songMenuDialog.cancel();
                }
            });
            findViewById13.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    openFolderSongsById(j);
                    songMenuDialog.cancel();
                }
            });
            findViewById14.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    showYearAlreadyOpenMessageById(j);
                    songMenuDialog.cancel();
                }
            });
            findViewById15.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    openAlbumArtistSongsById(j);
                    songMenuDialog.cancel();
                }
            });
            findViewById16.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    openComposerSongsById(j);
                    songMenuDialog.cancel();
                }
            });
            findViewById17.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    openGenreSongsById(j);
                    songMenuDialog.cancel();
                }
            });
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setView(linearLayout);
            songMenuDialog = builder.show();
        } catch (Exception e) {
        }
    }

    /**
     * Dialog counterpart of openAlbumPopupMenu with the same actions; every row cancels
     * albumMenuDialog after acting.
     */
    public void openAlbumMenu(View view) {
        try {
            final String albumName = ((SongViewHolder) view.getTag()).albumName;
            final String artistName = ((SongViewHolder) view.getTag()).artistName;
            final View view2 = view;
            LinearLayout linearLayout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.layout_dialog_menu_album, null);
            View findViewById = linearLayout.findViewById(R.id.play);
            View findViewById2 = linearLayout.findViewById(R.id.open);
            View findViewById3 = linearLayout.findViewById(R.id.enqueue_next);
            View findViewById4 = linearLayout.findViewById(R.id.enqueue_last);
            View findViewById5 = linearLayout.findViewById(R.id.add_to_playlist);
            View findViewById6 = linearLayout.findViewById(R.id.rename);
            View findViewById7 = linearLayout.findViewById(R.id.album_art);
            View findViewById8 = linearLayout.findViewById(R.id.share);
            View findViewById9 = linearLayout.findViewById(R.id.delete);
            View findViewById10 = linearLayout.findViewById(R.id.go_to_artist);
            View findViewById11 = linearLayout.findViewById(R.id.go_to_folder);
            View findViewById12 = linearLayout.findViewById(R.id.go_to_year);
            View findViewById13 = linearLayout.findViewById(R.id.go_to_album_artist);
            View findViewById14 = linearLayout.findViewById(R.id.go_to_composer);
            View findViewById15 = linearLayout.findViewById(R.id.go_to_genre);
            findViewById.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Play state is reset to 0 when getRepeatMode() is 1 or 4, or 3 while
                    // isCancelShuffleOnPlayCategory() is true, before the first track starts.
                    if (mainService.getRepeatMode() == 1 || mainService.getRepeatMode() == 4) {
                        mainService.setRepeatMode(0);
                    }
                    if (mainService.isCancelShuffleOnPlayCategory() && mainService.getRepeatMode() == 3) {
                        mainService.setRepeatMode(0);
                    }
                    mainService.playTrackNow(mainService.findTracks(albumName, artistName).get(0).getId());
                    mainService.setPlaylistSource(mainService.toIdArray(mainService.findTracks(albumName, artistName)), albumName, getString(R.string.album), false, false);
                    try {
                        mainService.showToast(getApplicationContext(), getString(R.string.playing_this_album), Toast.LENGTH_SHORT);
                    } catch (Exception e) {
                    }
                    albumMenuDialog.cancel();
                }
            });
            findViewById2.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    albumClicked(view2);
                    albumMenuDialog.cancel();
                }
            });
            findViewById3.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    mainService.addAllToQueueNext(mainService.toIdArray(mainService.findTracks(albumName, artistName)));
                    albumMenuDialog.cancel();
                }
            });
            findViewById4.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    mainService.enqueueAllLast(mainService.toIdArray(mainService.findTracks(albumName, artistName)));
                    albumMenuDialog.cancel();
                }
            });
            findViewById5.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    showPlaylistMenu(mainService.songsToIds(mainService.findTracks(albumName, artistName)), view2);
                    albumMenuDialog.cancel();
                }
            });
            findViewById6.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    renameAlbum(albumName, artistName);
                    albumMenuDialog.cancel();
                }
            });
            findViewById7.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    changeAlbumCover(albumName, artistName);
                    albumMenuDialog.cancel();
                }
            });
            findViewById8.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    shareSongs(mainService.songsToIds(mainService.findTracks(albumName, artistName)));
                    albumMenuDialog.cancel();
                }
            });
            findViewById9.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    deleteSongs(mainService.songsToIds(mainService.findTracks(albumName, artistName)));
                    albumMenuDialog.cancel();
                }
            });
            findViewById10.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    openArtistSongs(albumName, artistName);
                    albumMenuDialog.cancel();
                }
            });
            findViewById11.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    openFolderSongs(albumName, artistName);
                    albumMenuDialog.cancel();
                }
            });
            findViewById12.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    showYearAlreadyOpenMessage(albumName, artistName);
                    albumMenuDialog.cancel();
                }
            });
            findViewById13.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    openAlbumArtistSongs(albumName, artistName);
                    albumMenuDialog.cancel();
                }
            });
            findViewById14.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    openComposerSongs(albumName, artistName);
                    albumMenuDialog.cancel();
                }
            });
            findViewById15.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    openGenreSongs(albumName, artistName);
                    albumMenuDialog.cancel();
                }
            });
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setView(linearLayout);
            albumMenuDialog = builder.show();
        } catch (Exception e) {
        }
    }

    public void playNextSong(long trackId) {
        try {
            mainService.addToQueueNext(trackId);
        } catch (Exception e) {}
    }

    /**
     * Popup form of the main menu, built from menu_main; it includes the sleep timer entry that
     * the dialog form lacks.
     */
    public void menuButtonPopupClicked(View view) {
        try {
            final PopupMenu popupMenu = new PopupMenu(this, view);

            getMenuInflater().inflate(R.menu.menu_main, popupMenu.getMenu());
            popupMenu.show();
            popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {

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
                    } catch (Exception e) {}
                    return true;
                }
            });
        } catch (Exception e) {}
    }

    /**
     * A non-zero getSleepTimerRemaining() leads to the running-timer dialog; zero leads to the picker.
     */
    public void sleepTimerButtonClicked(View view) {
        try {
            if (mainService.getSleepTimerRemaining() != 0) {
                showSleepTimerActiveDialog();
            } else {
                showSleepTimerDialog();
            }
        } catch (Exception e) {
        }
    }

    /**
     * Same play-or-resume rule as playSong. The player screen then opens only when
     * isOpenPlayerScreenOnSongClick() is true.
     */
    public void songClicked(View view) {
        try {
            // The song id comes from the row's tag. As in playSong, the queue source is set even
            // when the current track only resumes.
            if (mainService.getCurrentTrackId() == ((SongViewHolder) view.getTag()).songId) {
                if (!mainService.isPlaybackActive()) {
                    mainService.resumePlayback();
                }
            } else {
                mainService.playTrackNow(((SongViewHolder) view.getTag()).songId);
            }
            mainService.setPlaylistSource(songIds, currentYear != 0 ? Integer.toString(currentYear) : getString(R.string.unknown), getString(R.string.year), false, false);
            if (mainService.isOpenPlayerScreenOnSongClick()) {
                openPlayer();
            }
        } catch (Exception e) {
        }
    }

    /**
     * Plays the album from its first track at once; unlike the album menus, it leaves the repeat
     * mode unchanged.
     */
    public void albumsListImageClicked(View view) {
        try {
            String album = ((SongViewHolder) view.getTag()).albumName;
            String artist = ((SongViewHolder) view.getTag()).artistName;
            mainService.playTrackNow(mainService.findTracks(album, artist).get(0).getId());
            mainService.setPlaylistSource(mainService.toIdArray(mainService.findTracks(album, artist)), album, getString(R.string.album), false, false);
            mainService.showToast(getApplicationContext(), getString(R.string.playing_this_album), Toast.LENGTH_SHORT);
        } catch (Exception e) {}
    }

    /**
     * Opens the album screen for the tapped song with its album name, the first entry of
     * getArtistList(false) and its album id, the same extras that albumClicked sends.
     */
    public void songsListImageClicked(View view) {
        try {
            long songId = ((SongViewHolder) view.getTag()).songId;
            String albumName = mainService.findSongById(songId).getAlbum();
            String artist = (String) mainService.findSongById(songId).getArtistList(false).get(0);
            long albumId = mainService.findSongById(songId).getAlbumId();
            Intent intent = new Intent(getApplicationContext(), ActivityAlbumSongs.class);
            intent.putExtra("album_name", albumName);
            intent.putExtra("artist_name", artist);
            intent.putExtra("album_id", albumId);
            try {
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            } catch (Exception e) {}
            startActivity(intent);
        } catch (Exception e) {}
    }

    /**
     * Example: "/music/a/b.mp3" gives "/music/a". A path with no slash makes lastIndexOf return
     * -1, substring throws, and the empty string comes back; a null path ends the same way.
     */
    public String parentPath(String path) {
        try {
            return path.substring(0, path.lastIndexOf("/"));
        } catch (Exception e) {
            return "";
        }
    }

    public void playAllButtonClicked(View view) {
        playAllSongs();
    }

    /**
     * Decides from the cached isPlaying rather than a live query, so a tap within one sync tick of
     * a state change acts on the previous state.
     */
    public void playPauseButtonClicked(View view) {
        try {
            if (isPlaying) {
                mainService.pauseOrStopPlayback();
            } else {
                mainService.resumePlayback();
            }
        } catch (Exception e) {
        }
    }

    public void nextButtonClicked(View view) {
        try {
            mainService.playNext();
        } catch (Exception e) {
        }
    }

    public void prevButtonClicked(View view) {
        try {
            mainService.skipBackOrPrevious();
        } catch (Exception e) {
        }
    }

    public void queueButtonClicked(View view) {
        try {
            startActivity(new Intent(getApplicationContext(), ActivityPlayingQueue.class));
        } catch (Exception e) {
        }
    }

    public void settingsThemesButtonClicked(View view) {
        try {
            startActivity(new Intent(getApplicationContext(), ActivitySettingsInterfaceThemes.class));
        } catch (Exception e) {
        }
    }

    public void themesButtonClicked(View view) {
        try {
            startActivity(new Intent(getApplicationContext(), ActivitySettingsInterfaceThemes.class));
        } catch (Exception e) {
        }
    }

    public void settingsTabsAndListsButtonClicked(View view) {
        try {
            startActivity(new Intent(getApplicationContext(), ActivitySettingsInterfaceTabsAndLists.class));
        } catch (Exception e) {
        }
    }

    public void searchButtonClicked(View view) {
        try {
            Intent intent = new Intent(getApplicationContext(), ActivitySearch.class);
            try {
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            } catch (Exception e) {
            }
            startActivity(intent);
        } catch (Exception e) {
        }
    }

    /**
     * Reloading starts before the dialog appears; the dialog is the same non-cancelable one used
     * while the first load runs.
     */
    public void refreshButtonClicked(View view) {
        try {
            mainService.reloadLibrary();
            showLoadingDialog();
        } catch (Exception e) {
        }
    }

    public void settingsPlaybackTabButtonClicked(View view) {
        try {
            startActivity(new Intent(getApplicationContext(), ActivitySettingsInterfacePlaybackTab.class));
        } catch (Exception e) {
        }
    }

    public void settingsLibraryAndDatabaseButtonClicked(View view) {
        try {
            startActivity(new Intent(getApplicationContext(), ActivitySettingsLibraryAndDatabase.class));
        } catch (Exception e) {
        }
    }

    public void settingsAudioAndPlaybackButtonClicked(View view) {
        try {
            startActivity(new Intent(getApplicationContext(), ActivitySettingsAudioAndPlayback.class));
        } catch (Exception e) {
        }
    }

    public void settingsBluetoothAndHeadphonesButtonClicked(View view) {
        try {
            startActivity(new Intent(getApplicationContext(), ActivitySettingsBluetoothAndHeadphones.class));
        } catch (Exception e) {
        }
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

    public void settingsTagsButtonClicked(View view) {
        try {
            startActivity(new Intent(getApplicationContext(), ActivitySettingsTags.class));
        } catch (Exception e) {
        }
    }

    public void settingsAlbumArtsButtonClicked(View view) {
        try {
            startActivity(new Intent(getApplicationContext(), ActivitySettingsAlbumArts.class));
        } catch (Exception e) {
        }
    }

    public void settingsArtistImagesButtonClicked(View view) {
        try {
            startActivity(new Intent(getApplicationContext(), ActivitySettingsArtistImages.class));
        } catch (Exception e) {
        }
    }

    public void settingsLyricsButtonClicked(View view) {
        try {
            startActivity(new Intent(getApplicationContext(), ActivitySettingsLyrics.class));
        } catch (Exception e) {
        }
    }

    public void settingsMiscellaneousButtonClicked(View view) {
        try {
            startActivity(new Intent(getApplicationContext(), ActivitySettingsMiscellaneous.class));
        } catch (Exception e) {
        }
    }

    public void settingsGeneralUIButtonClicked(View view) {
        try {
            startActivity(new Intent(getApplicationContext(), ActivitySettingsInterfaceGeneral.class));
        } catch (Exception e) {
        }
    }

    /**
     * Tapping the bottom bar, or a tap detected by the bottom bar's touch listener, opens the
     * player screen.
     */
    public void bottomClicked(View view) {
        openPlayer();
    }

    public void openPlayer() {
        try {
            Intent intent = new Intent(getApplicationContext(), ActivityPlayer.class);
            try {
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            } catch (Exception e) {
            }
            startActivity(intent);
        } catch (Exception e) {
        }
    }

    /**
     * Sends the first entry of getArtistList(isSplitArtists()) from the album's first song.
     */
    public void openArtistSongs(String album, String artist) {
        try {
            String artistSimpleName = (String) findAlbumItem(album, artist).getTrack(0).getArtistList(mainService.isSplitArtists()).get(0);
            Intent intent = new Intent(getApplicationContext(), ActivityArtistSongs.class);
            intent.putExtra("artist_name", artistSimpleName);
            try {
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            } catch (Exception e) {
            }
            startActivity(intent);
        } catch (Exception e) {
        }
    }

    /**
     * When isSplitAlbums() is true, both album name and artist must match. Otherwise the first album
     * with that name wins, whatever its artist. Returns null when nothing matches; callers then
     * throw inside their own try and do nothing.
     */
    public Album findAlbumItem(String album, String artist) {
        // Linear search in albumList's current order, so among equal matches the one listed first
        // is returned. Example: with split albums on, searching ("Live", "B") over [("Live", "A"),
        // ("Live", "B")] fails the artist test at index 0 and returns index 1.
        int i = 0;
        if (mainService.isSplitAlbums()) {
            while (i < albumList.size()) {
                if (album.equals(((Album) albumList.get(i)).getName()) && artist.equals(((Album) albumList.get(i)).getArtist())) {
                    return (Album) albumList.get(i);
                }
                i++;
            }
        } else {
            while (i < albumList.size()) {
                if (album.equals(((Album) albumList.get(i)).getName())) {
                    return (Album) albumList.get(i);
                }
                i++;
            }
        }
        return null;
    }

    public void openFolderSongs(String album, String artist) {
        try {
            // The folder is the parent path of the album's first track, so an album spread over
            // several folders opens only that track's folder.
            String parentFilePath = parentPath(findAlbumItem(album, artist).getTrack(0).getFilePath());
            Intent intent = new Intent(getApplicationContext(), ActivityFolderSongs.class);
            intent.putExtra("folder_path", parentFilePath);
            try {
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            } catch (Exception e) {
            }
            startActivity(intent);
        } catch (Exception e) {
        }
    }

    public void openGenreSongs(String album, String artist) {
        try {
            String name = findAlbumItem(album, artist).getFirstGenre();
            Intent intent = new Intent(getApplicationContext(), ActivityGenreSongs.class);
            // The album route sends genre id -1 with the album's first genre name, while
            // openGenreSongsById sends the song's own genre id.
            intent.putExtra("genre_id", (long) -1);
            intent.putExtra("genre_name", name);
            try {
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            } catch (Exception e) {
            }
            startActivity(intent);
        } catch (Exception e) {
        }
    }

    /**
     * findSongById is called once for each value; a song that cannot be found makes the call on
     * null throw, and nothing opens.
     */
    public void openGenreSongsById(long id) {
        try {
            String name = mainService.findSongById(id).getGenre();
            long genreId = mainService.findSongById(id).getGenreId();
            Intent intent = new Intent(getApplicationContext(), ActivityGenreSongs.class);
            intent.putExtra("genre_id", genreId);
            intent.putExtra("genre_name", name);
            try {
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            } catch (Exception e) {
            }
            startActivity(intent);
        } catch (Exception e) {
        }
    }

    /**
     * Sends the first entry of the song's getArtistList(isSplitArtists()).
     */
    public void openArtistSongsById(long id) {
        try {
            String artistSimpleName = (String) mainService.findSongById(id).getArtistList(mainService.isSplitArtists()).get(0);
            Intent intent = new Intent(getApplicationContext(), ActivityArtistSongs.class);
            intent.putExtra("artist_name", artistSimpleName);
            try {
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            } catch (Exception e) {
            }
            startActivity(intent);
        } catch (Exception e) {
        }
    }

    public void openAlbumArtistSongsById(long id) {
        try {
            String albumArtistName = mainService.findSongById(id).getAlbumArtist();
            Intent intent = new Intent(getApplicationContext(), ActivityAlbumArtistSongs.class);
            intent.putExtra("album_artist_name", albumArtistName);
            try {
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            } catch (Exception e) {
            }
            startActivity(intent);
        } catch (Exception e) {
        }
    }

    public void openComposerSongsById(long id) {
        try {
            String composerName = mainService.findSongById(id).getComposer();
            Intent intent = new Intent(getApplicationContext(), ActivityComposerSongs.class);
            intent.putExtra("composer_name", composerName);
            try {
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            } catch (Exception e) {
            }
            startActivity(intent);
        } catch (Exception e) {
        }
    }

    /**
     * Sends the album's first album artist from findAlbumItem; when no album matches, nothing
     * opens.
     */
    public void openAlbumArtistSongs(String album, String artist) {
        try {
            String artistSimpleName = findAlbumItem(album, artist).getFirstAlbumArtist();
            Intent intent = new Intent(getApplicationContext(), ActivityAlbumArtistSongs.class);
            intent.putExtra("album_artist_name", artistSimpleName);
            try {
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            } catch (Exception e) {
            }
            startActivity(intent);
        } catch (Exception e) {
        }
    }

    public void openFolderSongsById(long id) {
        try {
            String parentFilePath = parentPath(mainService.findSongById(id).getFilePath());
            Intent intent = new Intent(getApplicationContext(), ActivityFolderSongs.class);
            intent.putExtra("folder_path", parentFilePath);
            try {
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            } catch (Exception e) {
            }
            startActivity(intent);
        } catch (Exception e) {
        }
    }

    /**
     * Uses the album id, name and artist stored in the row's SongViewHolder tag, the same three
     * extras that openAlbumSongsById builds from a song.
     */
    public void albumClicked(View view) {
        try {
            long albumId = ((SongViewHolder) view.getTag()).albumId;
            String albumName = ((SongViewHolder) view.getTag()).albumName;
            String albumArtist = ((SongViewHolder) view.getTag()).artistName;
            Intent intent = new Intent(getApplicationContext(), ActivityAlbumSongs.class);
            intent.putExtra("album_name", albumName);
            intent.putExtra("artist_name", albumArtist);
            intent.putExtra("album_id", albumId);
            try {
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            } catch (Exception e) {
            }
            startActivity(intent);
        } catch (Exception e) {
        }
    }

    public void openAlbumSongsById(long id) {
        try {
            String albumName = mainService.findSongById(id).getAlbum();
            String albumArtist = (String) mainService.findSongById(id).getArtistList(false).get(0);
            long albumId = mainService.findSongById(id).getAlbumId();
            Intent intent = new Intent(getApplicationContext(), ActivityAlbumSongs.class);
            intent.putExtra("album_name", albumName);
            intent.putExtra("artist_name", albumArtist);
            intent.putExtra("album_id", albumId);
            try {
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            } catch (Exception e) {
            }
            startActivity(intent);
        } catch (Exception e) {
        }
    }

    /**
     * Both arguments are ignored; the go-to-year entries only show a toast, because this screen
     * already lists a year.
     */
    public void showYearAlreadyOpenMessage(String album, String artist) {
        try {
            mainService.showToast(getApplicationContext(), getString(R.string.year_tab_is_already_open), Toast.LENGTH_SHORT);
        } catch (Exception e) {}
    }

    public void showYearAlreadyOpenMessageById(long id) {
        try {
            mainService.showToast(getApplicationContext(), getString(R.string.year_tab_is_already_open), Toast.LENGTH_SHORT);
        } catch (Exception e) {}
    }

    /**
     * Row count of the given tab. Any index other than 0 and 1 gives 0, so the menu actions treat
     * it as empty.
     */
    public int getTabItemCount(int tabIndex) {
        if (tabIndex == 0) {
            return songList.size();
        } else if (tabIndex == 1) {
            return albumList.size();
        }
        return 0;
    }

    /**
     * The chooser matches the page on screen; an empty page gives the empty-list toast instead.
     */
    public void sortButtonClicked(View view) {
        try {
            if (getTabItemCount(viewPager.getCurrentItem()) != 0) {
                if (viewPager.getCurrentItem() == 0) {
                    showSongSortChooser();
                } else if (viewPager.getCurrentItem() == 1) {
                    showAlbumSortChooser();
                }
            } else {
                try {
                    mainService.showToast(getApplicationContext(), getString(R.string.empty_list), Toast.LENGTH_SHORT);
                } catch (Exception e) {}
            }
        } catch (Exception e) {}
    }

    public void viewAsButtonClicked(View view) {
        try {
            if (getTabItemCount(viewPager.getCurrentItem()) != 0) {
                if (viewPager.getCurrentItem() == 0) {
                    showSongViewChooser();
                } else if (viewPager.getCurrentItem() == 1) {
                    showAlbumViewChooser();
                }
            } else {
                try {
                    mainService.showToast(getApplicationContext(), getString(R.string.empty_list), Toast.LENGTH_SHORT);
                } catch (Exception e) {}
            }
        } catch (Exception e) {}
    }

    public void listOptionsButtonClicked(View view) {
        try {
            if (getTabItemCount(viewPager.getCurrentItem()) != 0) {
                if (viewPager.getCurrentItem() == 0) {
                    openSongSettings();
                } else if (viewPager.getCurrentItem() == 1) {
                    openAlbumSettings();
                }
            } else {
                try {
                    mainService.showToast(getApplicationContext(), getString(R.string.empty_list), Toast.LENGTH_SHORT);
                } catch (Exception e) {
                }
            }
        } catch (Exception e) { }
    }

    public void lyricsButtonClicked(View view) {
        try {
            startActivity(new Intent(getApplicationContext(), ActivityLyricsOnline.class));
        } catch (Exception e) {
        }
    }

    /**
     * Ids are collected when the dialog opens, so the playlist gets the list as it was then, even
     * if refreshLists runs before OK.
     */
    public void createPlaylistForAllSongs() {
        try {
            ArrayList itemList = new ArrayList();
            for (int i = 0; i < songList.size(); i++) {
                itemList.add(((Song) songList.get(i)).getId());
            }
            LinearLayout linearLayout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.layout_dialog_create_playlist, null);
            final EditText editText = (EditText) linearLayout.findViewById(R.id.edit_text);
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setView(linearLayout);
            final ArrayList arrayList = itemList;
            builder.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    String string = editText.getText().toString().trim();
                    if (!string.isEmpty()) {
                        mainService.createPlaylistWithSongs(arrayList, string);
                    } else {
                        try {
                            mainService.showToast(getApplicationContext(), getString(R.string.empty_name), Toast.LENGTH_SHORT);
                        } catch (Exception e) { }
                    }
                    dialog.cancel();
                }
            });
            builder.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            });
            builder.show();
        } catch (Exception e) { }
    }

    /**
     * Adds every song of this year to the playlist at that position of getSortedPlaylists(),
     * looked up again now; an index out of range throws and nothing is added.
     */
    public void addListToPlaylistByIndex(int index) {
        try {
            ArrayList itemList = new ArrayList();
            for (int i = 0; i < songList.size(); i++) {
                itemList.add(((Song) songList.get(i)).getId());
            }
            mainService.addSongsToPlaylist(((Playlist2) mainService.getSortedPlaylists().get(index)).getName(), itemList);
        } catch (Exception e) { }
    }

    public void addSongToPlaylist(long songId, String playlist) {
        try {
            mainService.addToPlaylist(playlist, songId);
        } catch (Exception e) { }
    }

    public void createPlaylistWithSong(long songId) {
        try {
            ArrayList itemList = new ArrayList();
            itemList.add(songId);
            LinearLayout linearLayout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.layout_dialog_create_playlist, null);
            final ArrayList arrayList = itemList;
            final EditText editText = (EditText) linearLayout.findViewById(R.id.edit_text);
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setView(linearLayout);
            builder.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    String string = editText.getText().toString().trim();
                    if (!string.isEmpty()) {
                        mainService.createPlaylistWithSongs(arrayList, string);
                    } else {
                        try {
                            mainService.showToast(getApplicationContext(), getString(R.string.empty_name), Toast.LENGTH_SHORT);
                        } catch (Exception e) {
                        }
                    }
                    dialog.cancel();
                }
            });
            builder.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            });
            builder.show();
        } catch (Exception e2) { }
    }

    /**
     * Preview flow: the dialog opens, preloadTrack loads the song in the service, and
     * startPreviewTimer starts syncing the controls. The dialog is not cancelable, so Cancel is
     * the only way out, and Cancel is the step that releases the preloaded player and stops the
     * timer.
     */
    public void showPreviewDialog(long id) {
        try {
            Song songItem = mainService.findSongById(id);
            if (songItem != null) {
                LinearLayout linearLayout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.layout_dialog_song_preview, null);
                TextView textView = (TextView) linearLayout.findViewById(R.id.song_title);
                previewPlayPauseButton = (ImageView) linearLayout.findViewById(R.id.play_pause);
                previewSeekBar = (SeekBar) linearLayout.findViewById(R.id.seek_bar);
                textView.setText(songItem.getTitle());
                previewSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                        if (fromUser) {
                            // Only user drags seek. The timer's own setProgress calls arrive with
                            // fromUser false and are ignored here, so the two do not feed each
                            // other.
                            mainService.seekToPercent(progress);
                        }
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) { }

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) { }
                });
                previewPlayPauseButton.setOnClickListener(new View.OnClickListener() {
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
                builder.setView(linearLayout);
                builder.setCancelable(false);
                builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        mainService.releasePreloadPlayer();
                        cancelPreviewTimer();
                        dialog.cancel();
                    }
                });
                builder.show();
                // Loading starts after the dialog is visible and the timer right after it, so the
                // first tick already finds the preview controls assigned.
                mainService.preloadTrack(id);
                startPreviewTimer();
            }
        } catch (Exception e3) { }
    }

    public void addSongToQueue(long songId) {
        try {
            mainService.enqueueLast(songId);
        } catch (Exception e) { }
    }

    /**
     * Popup form of the song menu, with the same actions as openSongMenu, keyed by the song id in
     * the view's tag.
     */
    public void openSongPopupMenu(View view) {
        try {
            PopupMenu popupMenu = new PopupMenu(this, view);
            getMenuInflater().inflate(R.menu.menu_song, popupMenu.getMenu());
            popupMenu.show();
            final long j = ((SongViewHolder) view.getTag()).songId;
            final View view2 = view;
            popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                public boolean onMenuItemClick(MenuItem item) {
                    try {
                        if (item.getItemId() == R.id.play) {
                            playSong(j);
                        } else if (item.getItemId() == R.id.preview) {
                            showPreviewDialog(j);
                        } else if (item.getItemId() == R.id.play_next) {
                            playNextSong(j);
                        } else if (item.getItemId() == R.id.add_to_queue) {
                            addSongToQueue(j);
                        } else if (item.getItemId() == R.id.add_to_playlist) {
                            showPlaylistMenuForSong(j, view2);
                        } else if (item.getItemId() == R.id.share) {
                            shareSong(j);
                        } else if (item.getItemId() == R.id.details) {
                            showSongDetails(j);
                        } else if (item.getItemId() == R.id.delete) {
                            deleteSong(j);
                        } else if (item.getItemId() == R.id.tags) {
                            editSongTags(j);
                        } else if (item.getItemId() == R.id.album_art) {
                            changeSongCover(j);
                        } else if (item.getItemId() == R.id.go_to_artist) {
                            openArtistSongsById(j);
                        } else if (item.getItemId() == R.id.go_to_album) {
                            openAlbumSongsById(j);
                        } else if (item.getItemId() == R.id.go_to_composer) {
                            openComposerSongsById(j);
                        } else if (item.getItemId() == R.id.go_to_album_artist) {
                            openAlbumArtistSongsById(j);
                        } else if (item.getItemId() == R.id.go_to_year) {
                            showYearAlreadyOpenMessageById(j);
                        } else if (item.getItemId() == R.id.go_to_genre) {
                            openGenreSongsById(j);
                        } else if (item.getItemId() == R.id.go_to_folder) {
                            openFolderSongsById(j);
                        }
                    } catch (Exception e) { }
                    return true;
                }
            });
        } catch (Exception e) { }
    }

    /**
     * previewTimer is null until the first preview, and that exception is swallowed; onDestroy and
     * the preview's Cancel button both call this.
     */
    public void cancelPreviewTimer() {
        try {
            previewTimer.cancel();
        } catch (Exception e) { }
    }

    /**
     * Each tick sets the button icon from isPlaying() and the bar from getPlaybackPercent(), using
     * the setProgress overload with an animate flag from API level 24. It runs every 100 ms after
     * a 100 ms start, on the main thread through previewHandler.
     */
    public void startPreviewTimer() {
        try {
            previewTimer = new Timer();
            previewHandler = new Handler();
            previewTask = new TimerTask() {
                @Override
                public void run() {
                    previewHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                previewPlayPauseButton.setImageResource(mainService.isPlaying() ? R.drawable.pause_1 : R.drawable.play_1);
                                previewSeekBar.setProgress(mainService.getPlaybackPercent(), false);
                            } catch (Exception e) { }
                        }
                    });
                }
            };
            previewTimer.schedule(previewTask, 100, 100);
        } catch (Exception e){ }
    }
}
