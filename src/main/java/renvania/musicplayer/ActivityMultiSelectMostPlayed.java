/*
 * Shows the tracks returned by the main service's getQueue() as a selectable list or grid, and
 * applies bulk actions to the chosen ids: play, shuffle, enqueue, add to a playlist, remove from
 * most played, share and delete. onResume starts and binds the preferences service. Its connection
 * callback then starts and binds the main service, whose callback sets the bar visibility, builds
 * the adapters and applies the scroll and preselect extras from the launching intent. selectedIds
 * is the shared selection state; row clicks and menu commands change it, and the "selected /
 * total" counter reflects it. A timer polls the main service every 200 ms to keep the play button
 * and now-playing bar current. Many actions end in returnToMostPlayed, which hands the visible
 * position back and finishes.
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

import androidx.appcompat.app.AlertDialog;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.model.Playlist2;
import app.model.SongViewHolder;
import app.model.Song;
import app.model.PlaylistListener;
import power.amp.musicplayer.pi.audioplayer.R;
import app.ui.BaseActivity;
import app.ui.MediaUtils;
import app.ui.SongListAdapter2;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

public class ActivityMultiSelectMostPlayed extends BaseActivity implements PlaylistListener {
    /**
     * The preferences handle comes from onCreate; applyPreferences reads it again on each resume.
     * Each previous* field holds the value in force when the screen was built, and
     * applyPreferences compares against it to decide whether to recreate().
     */
    SharedPreferences preferences;
    String language, previousLanguage;
    int appFont, previousAppFont;
    int appTextSize, previousAppTextSize;

    int theme = 0, previousTheme = 0;
    /**
     * Set in onCreate from MediaUtils.applyAutoTheme and used as an index into
     * backgroundDrawables, which has three entries (0..2). An index outside that range throws
     * inside applyWindowStyle's try, and the window background is then left as it was.
     */
    int backgroundIndex = 0;
    int themeColorLight = 0, previousThemeColorLight = 0;
    int themeColorDark = 0, previousThemeColorDark = 0;
    /**
     * Defaults are 8.0 and 20.0 when the keys are absent. They are passed to applyAutoTheme and
     * compared exactly (float !=) in applyPreferences.
     */
    float dayStartTime, previousDayStartTime;
    float dayEndTime, previousDayEndTime;
    boolean useAmoled, previousUseAmoled;
    int[] backgroundDrawables = {R.drawable.z_bk_1, R.drawable.z_bk_2, R.drawable.z_bk_3};

    LinearLayout rootLayout, headerLayout, bottomLayout;
    TextView headerText, selectCountText;
    LayoutInflater layoutInflater;
    ListView listView;
    GridView gridView;
    ViewPager viewPager;
    MultiSelectPagerAdapter pagerAdapter;
    SongListAdapter2 trackAdapter;
    /**
     * Raw lists. trackItems holds Song objects copied from the service queue. selectedIds and
     * pendingDeleteIds hold boxed Long track ids, which is why the code casts with (long) when
     * reading and (Long) when removing.
     */
    ArrayList trackItems, pendingDeleteIds, selectedIds;
    ImageView albumArtView, playPauseButton;
    TextView songNameView, artistNameView;
    boolean pendingRefresh = false;
    /**
     * Cached copy of mainService.isPlaybackActive(). The timer changes the button image only when
     * this differs, and playPauseButtonClicked uses it to choose between pause and resume, so it
     * can be up to one 200 ms tick stale.
     */
    boolean isPlaying = false;
    MainService mainService;
    PreferencesService preferencesService;
    Timer timer;
    Handler handler;
    TimerTask timerTask;
    /**
     * Id of the track shown in the now-playing bar. It starts at -2, and the first poll that
     * returns a different id fills in the title, artist and art and refreshes the adapter.
     */
    long currentSongId = -2;

    /**
     * Scroll states of both views, saved at the start of refreshAdapters and restored after the
     * new adapter is attached, so rebuilding the adapters keeps the scroll position.
     */
    Parcelable listState, gridState;
    /**
     * serviceBound gates the binding step in onResume and the unbind in onDestroy.
     * preferencesBound is first set from bindService's return value, which means the request was
     * accepted, before the connection callback also sets it.
     */
    boolean serviceBound = false;
    boolean preferencesBound = false;
    /**
     * Once connected, the activity registers as a PlaylistListener. The UI steps after the try
     * still run if the cast fails; each of them guards its own service calls.
     */
    ServiceConnection mainServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            try {
                MainService.LocalBinder binder = (MainService.LocalBinder) service;
                mainService = binder.getService();
                serviceBound = true;
                mainService.addListener(ActivityMultiSelectMostPlayed.this);
            } catch (Exception ignored) {
            }
            // Order matters: the adapters must exist and be filled before restoreScrollFromIntent
            // selects a row or preselects an id in trackItems.
            updateBarVisibility();
            refreshAdapters();
            restoreScrollFromIntent();
        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            // Only the flag is cleared. mainService still points at the old instance, so calls
            // through it afterwards are caught by the surrounding try blocks.
            serviceBound = false;
        }
    };
    /**
     * The main service is started and bound only from here, after this binding. That way
     * preferencesService is normally set by the time refreshAdapters calls getMostPlayedSongsDisplaySettings().
     */
    ServiceConnection preferencesServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            try {
                PreferencesService.LocalBinder binder = (PreferencesService.LocalBinder) service;
                preferencesService = binder.getService();
                preferencesBound = true;
            } catch (Exception ignored) {
            }
            // This runs even when the preferences binder cast failed. The main service is then
            // started as a foreground service and bound with BIND_AUTO_CREATE.
            try {
                mainServiceIntent = new Intent(getApplicationContext(), MainService.class);
                startForegroundService(mainServiceIntent);
                bindService(mainServiceIntent, mainServiceConnection, Context.BIND_AUTO_CREATE);
            } catch (Exception ignored) {
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            preferencesBound = false;
        }
    };
    Intent mainServiceIntent;
    Intent preferencesServiceIntent;

    /**
     * Kept in fields so the click listeners created before show() can cancel the dialog they
     * belong to. The fields are assigned from show() once every listener is attached.
     */
    AlertDialog menuDialog, playlistDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Settings are read and applied before super.onCreate and setContentView, so the theme,
        // locale, font and text size are in place when the layout below is inflated. A failure
        // here leaves the defaults from the field initializers.
        try {
            preferences = getApplicationContext().getSharedPreferences("my_settings", android.content.Context.MODE_PRIVATE);
            language = preferences.getString("language", "system");
            previousLanguage = language;
            appFont = preferences.getInt("app_font", 0);
            previousAppFont = appFont;
            appTextSize = preferences.getInt("app_text_size", 100);
            previousAppTextSize = appTextSize;

            theme = preferences.getInt("theme", 0);
            previousTheme = theme;
            themeColorLight = preferences.getInt("theme_color_light", 0);
            previousThemeColorLight = themeColorLight;
            themeColorDark = preferences.getInt("theme_color_dark", 0);
            previousThemeColorDark = themeColorDark;
            dayStartTime = preferences.getFloat("day_start_time", 8.0f);
            previousDayStartTime = dayStartTime;
            dayEndTime = preferences.getFloat("day_end_time", 20.0f);
            previousDayEndTime = dayEndTime;
            useAmoled = preferences.getBoolean("use_amoled_in_day_night_mode", false);
            previousUseAmoled = useAmoled;

            // applyAutoTheme takes the theme settings and returns the background index that
            // applyWindowStyle uses on every resume.
            backgroundIndex = MediaUtils.applyAutoTheme(this,
                    theme, dayStartTime, dayEndTime, themeColorLight, themeColorDark, useAmoled);

            MediaUtils.setAppLocale(this, language);
            MediaUtils.applyFontStyle(this, appFont);
            MediaUtils.applyTextSizeStyle(this, appTextSize);

        } catch (Exception ignored) {
        }

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_multi_select_most_played);

        rootLayout = findViewById(R.id.root);
        headerLayout = findViewById(R.id.header);
        bottomLayout = findViewById(R.id.bottom);
        headerText = findViewById(R.id.header_txt);
        selectCountText = findViewById(R.id.select_count_txt);

        layoutInflater = LayoutInflater.from(this);
        // Both views are inflated with no parent and are not part of the activity layout.
        // MultiSelectPagerAdapter adds one of them to the ViewPager according to the list type,
        // but refreshAdapters gives both the adapter and saves both states.
        listView = (ListView) layoutInflater.inflate(R.layout.listview, null);
        gridView = (GridView) layoutInflater.inflate(R.layout.gridview_small, null);

        viewPager = findViewById(R.id.viewpager);

        // The selection starts empty on every creation and is not saved in the instance state, so
        // a recreate() from applyPreferences begins with nothing selected.
        try {
            selectedIds = new ArrayList<>();
        } catch (Exception ignored) {
        }

        albumArtView = findViewById(R.id.album_art);
        songNameView = findViewById(R.id.song_name);
        artistNameView = findViewById(R.id.artist_name);
        playPauseButton = findViewById(R.id.play_pause);

        timer = new Timer();
        handler = new Handler();
        // The TimerTask runs on the Timer's background thread. It posts to a Handler created in
        // onCreate on the main thread, so the view updates below happen on the UI thread.
        timerTask = new TimerTask() {
            @Override
            public void run() {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // Until the main service is bound, mainService is null. The call
                            // throws, the catch drops it, and the next tick tries again.
                            if (isPlaying != mainService.isPlaybackActive()) {
                                isPlaying = mainService.isPlaybackActive();
                                if (isPlaying) {
                                    playPauseButton.setImageResource(R.drawable.pause_1);
                                } else {
                                    playPauseButton.setImageResource(R.drawable.play_1);
                                }
                            }
                        } catch (Exception ignored) {
                        }

                        try {
                            // The now-playing fields and the list refresh only when the service
                            // reports a new track id, not on every tick.
                            if (currentSongId != mainService.getCurrentTrackId()) {
                                currentSongId = mainService.getCurrentTrackId();
                                songNameView.setText(mainService.getCurrentTrackTitle());
                                artistNameView.setText(mainService.getArtistName());
                                albumArtView.setImageBitmap(mainService.getAlbumArtBitmap(getApplicationContext()));
                                trackAdapter.notifyDataSetChanged();
                            }
                        } catch (Exception ignored) {
                        }
                    }
                });
            }
        };

        // The first run comes after 100 ms and then every 200 ms until onDestroy cancels the
        // timer.
        timer.schedule(timerTask, 100, 200);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        try {
            // Replacing the stored intent lets the next restoreScrollFromIntent (called from
            // onResume once bound) read the extras of this newer intent instead of the original
            // one.
            setIntent(intent);
        } catch (Exception ignored) {
        }
        super.onNewIntent(intent);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        try {
            // Binding is skipped only once the main service is connected. The chain preferences
            // service → main service then runs inside preferencesServiceConnection.
            if (!serviceBound) {
                preferencesServiceIntent = new Intent(this, PreferencesService.class);
                startForegroundService(preferencesServiceIntent);
                preferencesBound = bindService(preferencesServiceIntent, preferencesServiceConnection, Context.BIND_AUTO_CREATE);
            }
        } catch (Exception ignored) {
        }

        // This can call recreate() when a setting changed while another screen was in front.
        applyPreferences();

        // On the first start the main connection callback restores the scroll. On later resumes
        // the service is already bound, so the extras are applied here.
        if (serviceBound) {
            restoreScrollFromIntent();
        }

        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        try {
            // Each connection is unbound when it was bound.
            if (serviceBound) {
                // The listener is removed before unbinding so the service stops calling back into
                // this destroyed activity.
                mainService.removeListener(this);
                unbindService(mainServiceConnection);
                serviceBound = false;
            }
        } catch (Exception ignored) {
        }

        try {
            if (preferencesBound) {
                unbindService(preferencesServiceConnection);
                preferencesBound = false;
            }
        } catch (Exception ignored) {
        }

        try {
            // This stops the polling task. Otherwise it keeps posting updates to views of a
            // destroyed activity.
            timer.cancel();
        } catch (Exception ignored) {
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Back goes through returnToMostPlayed so the most-played screen receives the current
        // scroll position before this one finishes.
        returnToMostPlayed();
    }

    /**
     * The adapter has a single page. Position 0 is the grid when getMostPlayedListType() is 4 and the
     * list otherwise; other positions return null.
     */
    public class MultiSelectPagerAdapter extends PagerAdapter {
        String[] titles;
        int pageCount;

        public MultiSelectPagerAdapter(int pageCount, String[] titles) {
            this.pageCount = pageCount;
            this.titles = titles;
        }

        @Override
        public int getCount() {
            return pageCount;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View view = getPageView(position);
            ((ViewPager) container).addView(view, 0);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            ((ViewPager) container).removeView((View) object);
        }

        public View getPageView(int position) {
            if (position == 0) {
                // The list type is read from the service each time the page is instantiated. If
                // the service is not bound yet, this throws during instantiation.
                if (mainService.getMostPlayedListType() == 4) {
                    return gridView;
                } else {
                    return listView;
                }
            } else {
                return null;
            }
        }
    }

    /**
     * Rebuilds the page and the adapters from scratch: save both scroll states, set a new one-page
     * pager adapter, copy the queue into a new trackItems, build SongListAdapter2 with the display
     * flags from both services, attach it to both views and restore the states. selectedIds is
     * left untouched, so the selection survives a rebuild.
     */
    public void refreshAdapters() {
        try {
            listState = listView.onSaveInstanceState();
            gridState = gridView.onSaveInstanceState();
        } catch (Exception ignored) {
        }

        pagerAdapter = new MultiSelectPagerAdapter(1, new String[]{getString(R.string.tracks)});
        viewPager.setAdapter(pagerAdapter);

        try {
            // trackItems is replaced before the copy. If getQueue() throws, for example because
            // mainService is still null, the screen shows an empty list and every count reads "x /
            // 0".
            trackItems = new ArrayList<>();
            trackItems.addAll(mainService.getQueue());
        } catch (Exception ignored) {
        }

        try {
            // If any argument call throws, for example because preferencesService is not connected
            // yet, trackAdapter keeps its previous value and both views keep their old adapter.
            trackAdapter = new SongListAdapter2(this, trackItems, mainService.getMostPlayedListType(), preferencesService.getMostPlayedSongsDisplaySettings(),
                    mainService.isReadEmbeddedAlbumArts(), mainService.isJAudioTagger(), mainService.isReadAlbumArtsFromFilePaths(),
                    mainService.isHighlightPlayingTrackInLists(), mainService.isLoadAlbumArtsInLists(), mainService.isExtraSpacingInListMenu(),
                    mainService.isShowPlaybackCounts());
            listView.setAdapter(trackAdapter);
            gridView.setAdapter(trackAdapter);
        } catch (Exception ignored) {
        }

        try {
            // The states restored here are the ones captured at the top of this method. On the
            // very first call they come from the views while they had no adapter.
            listView.onRestoreInstanceState(listState);
            gridView.onRestoreInstanceState(gridState);
        } catch (Exception ignored) {
        }
    }

    /**
     * Reads the extras left by the caller: tmp1 is the first visible row, tmp2 is its top offset,
     * and tmp3 is a track id to preselect. -1 in tmp1 or tmp3 means absent.
     */
    public void restoreScrollFromIntent() {
        try {
            int position = getIntent().getIntExtra("tmp1", -1);
            int scroll = getIntent().getIntExtra("tmp2", -1);
            getIntent().getParcelableExtra("tmp5");
            long id = getIntent().getLongExtra("tmp3", -1);
            // The extras are removed once read, so a later onResume on the same intent does not
            // scroll again or re-add the preselected id. Example: tmp1 = 12 and tmp2 = -30 put row
            // 12 in a list 30 px above the top; in a grid they only select row 12.
            getIntent().removeExtra("tmp1");
            getIntent().removeExtra("tmp2");
            getIntent().removeExtra("tmp3");
            getIntent().removeExtra("tmp5");
            getIntent().removeExtra("intent_extra");

            // The position must be present; the offset may take any value. The grid restores only
            // the row and ignores the offset.
            if (position != -1) {
                if (mainService.getMostPlayedListType() == 4) {
                    gridView.setSelection(position);
                } else {
                    listView.setSelectionFromTop(position, scroll);
                }
            }

            // The contains check keeps duplicate ids out of the list. The counter then shows, for
            // example, "1 / 40" for one preselected track in a 40-track queue.
            if (id != -1 && !isSelected(id)) {
                selectedIds.add(id);
                trackAdapter.notifyDataSetChanged();
                selectCountText.setText(String.format(Locale.getDefault(), "%d / %d", selectedIds.size(), trackItems.size()));
            }

        } catch (Exception ignored) {
        }
    }

    /**
     * Re-reads every setting and reapplies the window style on each resume. If any value differs
     * from its previous* snapshot, the snapshot is updated and the activity is recreated; onCreate
     * then applies the new values. Example: the text size changes from 100 to 110 in another
     * screen, and returning here triggers one recreate().
     */
    public void applyPreferences() {
        try {
            theme = preferences.getInt("theme", 0);
            themeColorLight = preferences.getInt("theme_color_light", 0);
            themeColorDark = preferences.getInt("theme_color_dark", 0);
            language = preferences.getString("language", "system");
            appFont = preferences.getInt("app_font", 0);
            appTextSize = preferences.getInt("app_text_size", 100);
            dayStartTime = preferences.getFloat("day_start_time", 8.0f);
            dayEndTime = preferences.getFloat("day_end_time", 20.0f);
            useAmoled = preferences.getBoolean("use_amoled_in_day_night_mode", false);

            // The window style is applied on every call, before the change check. backgroundIndex
            // is not recomputed here, only in onCreate.
            applyWindowStyle(this);

            if (previousTheme != theme || previousThemeColorLight != themeColorLight
                    || previousAppFont != appFont || !previousLanguage.equals(language) || previousThemeColorDark != themeColorDark
                    || previousDayStartTime != dayStartTime
                    || previousAppTextSize != appTextSize
                    || previousDayEndTime != dayEndTime
                    || previousUseAmoled != useAmoled) {

                previousTheme = theme;
                previousThemeColorLight = themeColorLight;
                previousThemeColorDark = themeColorDark;
                previousDayStartTime = dayStartTime;
                previousDayEndTime = dayEndTime;
                previousUseAmoled = useAmoled;
                previousAppFont = appFont;
                previousLanguage = language;
                previousAppTextSize = appTextSize;
                recreate();
            }

        } catch (Exception ignored) {
        }
    }

    /**
     * The status and navigation bar colours come from colour resources resolved under the current
     * theme. The window background is the drawable at backgroundIndex, taken from this activity's
     * field, not from the activity argument.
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

    /**
     * The extended header bar setting shows the extended header bar and its divider and hides the header's bottom
     * margin. The extended bottom bar setting shows the extended bottom bar and its divider. Floating buttons appear
     * only with the extended header bar off and only when enabled.
     */
    public void updateBarVisibility() {
        try {
            // Every visibility is derived from the main service's settings. If mainService is
            // null, the first call throws and no view changes.
            findViewById(R.id.extended_header_bar).setVisibility(mainService.isShowExtendedHeaderBar() ? View.VISIBLE : View.GONE);

            findViewById(R.id.header_2_divider).setVisibility(mainService.isShowExtendedHeaderBar() ? View.VISIBLE : View.GONE);

            findViewById(R.id.header_margin_bottom).setVisibility(mainService.isShowExtendedHeaderBar() ? View.GONE : View.VISIBLE);

            findViewById(R.id.extended_bottom_bar).setVisibility(mainService.isShowExtendedBottomBar() ? View.VISIBLE : View.GONE);

            findViewById(R.id.floating_buttons_container).setVisibility(mainService.isShowExtendedHeaderBar()
                    || !mainService.isShowFloatingButtonsInLists() ? View.GONE : View.VISIBLE);

            findViewById(R.id.bottom_1_divider).setVisibility(mainService.isShowExtendedBottomBar() ? View.VISIBLE : View.GONE);
        } catch (Exception ignored) {
        }
    }

    /**
     * Saves the first visible position, the top offset of its row and the view state of whichever
     * view matches the list type. It sends them to ActivityMostPlayed as tmp1, tmp2 and tmp5, with
     * the marker "multiselect_most_played", reordering an existing instance to the front. Example:
     * row 7 scrolled 25 px up gives tmp1 = 7 and tmp2 = -25.
     */
    public void returnToMostPlayed() {
        try {
            int pos = 0;
            int scroll = 0;
            Parcelable sft;

            if (mainService.getMostPlayedListType() == 4) {
                pos = gridView.getFirstVisiblePosition();
                // With no rows showing, getChildAt(0) is null and this throws. The outer catch
                // then skips startActivity, but finish() below still closes the screen.
                scroll = gridView.getChildAt(0).getTop();
                sft = gridView.onSaveInstanceState();
            } else {
                pos = listView.getFirstVisiblePosition();
                scroll = listView.getChildAt(0).getTop();
                sft = listView.onSaveInstanceState();
            }

            Intent intent = new Intent(getApplicationContext(), ActivityMostPlayed.class);
            try {
                intent.putExtra("tmp1", pos);
                intent.putExtra("tmp2", scroll);
                intent.putExtra("tmp5", sft);
                intent.putExtra("intent_extra", "multiselect_most_played");

                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            } catch (Exception ignored) {
            }
            startActivity(intent);
        } catch (Exception ignored) {
        }
        // finish() is outside the try blocks so the screen closes even when reading the position
        // or starting the activity failed.
        finish();
    }

    /**
     * REORDER_TO_FRONT brings an existing player activity forward instead of stacking a new one;
     * queueClicked does the same for the queue screen.
     */
    public void openPlayer() {
        try {
            Intent i = new Intent(getApplicationContext(), ActivityPlayer.class);
            try {
                i.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            } catch (Exception ignored) {
            }
            startActivity(i);
        } catch (Exception ignored) {
        }
    }

    /**
     * The long is boxed to a Long, and contains compares by value in a linear scan of selectedIds.
     */
    public boolean isSelected(long id) {
        return selectedIds.contains(id);
    }

    /**
     * currentSongId is refreshed only by the timer, so this can lag the service by up to one 200
     * ms tick.
     */
    public boolean isCurrentSong(long id) {
        return id == currentSongId;
    }

    /**
     * Rebuilds selectedIds in trackItems order, keeping only ids that are in the list. Example:
     * list ids [5, 9, 3] and selection [3, 7, 5] give [5, 3]. An id that appears twice in
     * trackItems is kept twice.
     */
    public void pruneSelection() {
        try {
            ArrayList ids = new ArrayList<>();
            for (int i = 0; i < trackItems.size(); i++) {
                if (isSelected(((Song) trackItems.get(i)).getId())) {
                    ids.add(((Song) trackItems.get(i)).getId());
                }
            }
            selectedIds.clear();
            selectedIds.addAll(ids);
        } catch (Exception ignored) {
        }
    }

    /**
     * Returns the smallest index in trackItems whose id is selected, or -1 when none is. Example:
     * list [5, 9, 3] with 9 and 3 selected returns 1.
     */
    public int firstSelectedIndex() {
        for (int i = 0; i < trackItems.size(); i++) {
            if (isSelected(((Song) trackItems.get(i)).getId())) {
                return i;
            }

        }
        return -1;
    }

    /**
     * Mirror of firstSelectedIndex, scanning from the end. For the same example it returns 2, and
     * it returns -1 on an empty list or when nothing matches.
     */
    public int lastSelectedIndex() {
        for (int i = trackItems.size() - 1; i >= 0; i--) {
            if (isSelected(((Song) trackItems.get(i)).getId())) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Reached from the "new playlist" entries of both playlist choosers. The typed name is
     * trimmed, so "  Road  " becomes "Road". A name that is empty after trimming shows a toast and
     * creates nothing; either way the dialog is cancelled.
     */
    public void showCreatePlaylistDialog() {
        try {
            LinearLayout linear = (LinearLayout) LayoutInflater.from(this)
                    .inflate(R.layout.layout_dialog_create_playlist, null);

            EditText editText = linear.findViewById(R.id.edit_text);

            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);

            alertDialogBuilder.setView(linear);

            alertDialogBuilder
                    .setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            String inputText = editText.getText().toString().trim();

                            if (!inputText.isEmpty()) {
                                // The playlist is created from the live selectedIds list in its
                                // current order. returnToMostPlayed then finishes this screen
                                // before the dialog is cancelled.
                                mainService.createPlaylistWithSongs(selectedIds, inputText);
                                returnToMostPlayed();
                            } else {
                                try {
                                    mainService.showToast(getApplicationContext(), getString(R.string.empty_name), 0);
                                } catch (Exception ignored) {
                                }
                            }
                            dialog.cancel();
                        }
                    });

            alertDialogBuilder.setNegativeButton(getResources().getString(R.string.cancel),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    });

            alertDialogBuilder.show();
        } catch (Exception ignored) {
        }
    }

    public void queueClicked(View view) {
        try {
            Intent i = new Intent(getApplicationContext(), ActivityPlayingQueue.class);
            try {
                i.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            } catch (Exception ignored) {
            }
            startActivity(i);
        } catch (Exception ignored) {
        }
    }

    /**
     * Unboxes the selection into a long[] and starts from a random selected id; nextInt(n) gives
     * an index in 0..n-1. It then sets the selection as the playback source, sets the repeat mode
     * and returns. With an empty selection only a toast is shown.
     */
    public void shuffleButtonClicked(View view) {
        try {
            if (selectedIds.size() > 0) {

                long[] songIds = new long[selectedIds.size()];
                for (int i = 0; i < selectedIds.size(); i++) {
                    songIds[i] = (long) selectedIds.get(i);
                }

                Random random = new Random();
                long id = (long) selectedIds.get(random.nextInt(selectedIds.size()));
                mainService.playTrackNow(id);
                mainService.setPlaylistSource(songIds, "", getString(R.string.tracks),
                        false, true);

                mainService.setRepeatMode(3);

                returnToMostPlayed();
            } else {
                mainService.showToast(getApplicationContext(), getResources().getString(R.string.no_track_selected), 0);
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * The branch follows the cached isPlaying flag rather than asking the service at click time.
     */
    public void playPauseButtonClicked(View view) {
        try {
            if (isPlaying) {
                mainService.pauseOrStopPlayback();
            } else {
                mainService.resumePlayback();
            }
        } catch (Exception ignored) {
        }
    }

    public void nextButtonClicked(View view) {
        try {
            mainService.playNext();
        } catch (Exception ignored) {
        }
    }

    public void prevButtonClicked(View view) {
        try {
            mainService.skipBackOrPrevious();
        } catch (Exception ignored) {
        }
    }

    /**
     * Builds the bulk-action dialog. Each row calls its action with a null view and then cancels
     * menuDialog. menuDialog is assigned by show() at the end, before any row can be clicked.
     */
    public void menuButtonClicked(View view) {
        try {
            LinearLayout linear = (LinearLayout) LayoutInflater.from(this)
                    .inflate(R.layout.layout_dialog_menu_multi_select_playlist_tracks, null);

            LinearLayout playSelected = (LinearLayout) linear.findViewById(R.id.play);
            LinearLayout playSelectedNext = (LinearLayout) linear.findViewById(R.id.enqueue_next);
            LinearLayout addSelectedToQueue = (LinearLayout) linear.findViewById(R.id.enqueue_last);
            LinearLayout addSelectedToPlaylist = (LinearLayout) linear.findViewById(R.id.add_to_playlist);
            LinearLayout removeSelectedFromPlaylist = (LinearLayout) linear.findViewById(R.id.remove);
            LinearLayout shareSelected = (LinearLayout) linear.findViewById(R.id.share);
            LinearLayout deleteSelected = (LinearLayout) linear.findViewById(R.id.delete);
            LinearLayout selectAll = (LinearLayout) linear.findViewById(R.id.select_all);
            LinearLayout deselectAll = (LinearLayout) linear.findViewById(R.id.deselect_all);
            LinearLayout selectInterval = (LinearLayout) linear.findViewById(R.id.select_range);
            LinearLayout selectInverse = (LinearLayout) linear.findViewById(R.id.select_inverse);

            playSelected.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    playSelectedItems(null);
                    menuDialog.cancel();
                }
            });

            playSelectedNext.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    playSelectedItemsNext(null);
                    menuDialog.cancel();
                }
            });

            addSelectedToQueue.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    addSelectedItemsToQueue(null);
                    menuDialog.cancel();
                }
            });

            addSelectedToPlaylist.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View clicked) {
                    // The outer menu-button view is passed on; openPlaylistChooserSelectedItems
                    // builds its own dialog from the inflater and does not read it.
                    openPlaylistChooserSelectedItems(view);
                    menuDialog.cancel();
                }
            });

            removeSelectedFromPlaylist.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    removeSelectedItemsFromMostPlayed(null);
                    menuDialog.cancel();
                }
            });

            shareSelected.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    shareSelectedItems(null);
                    menuDialog.cancel();
                }
            });

            deleteSelected.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Deletion goes through the system confirmation. This only starts the request;
                    // removal from the service happens later in onActivityResult.
                    checkAndDeleteSelectedItems(null);
                    menuDialog.cancel();
                }
            });

            selectAll.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    selectAllItems(null);
                    menuDialog.cancel();
                }
            });

            deselectAll.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    deSelectAllItems(null);
                    menuDialog.cancel();
                }
            });

            selectInterval.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    selectInterval(null);
                    menuDialog.cancel();
                }
            });

            selectInverse.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    selectInverse(null);
                    menuDialog.cancel();
                }
            });

            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
            alertDialogBuilder.setView(linear);

            menuDialog = alertDialogBuilder.show();
        } catch (Exception ignored) {
        }
    }

    /**
     * Popup version of the same actions. The listener is attached after show(), which still comes
     * before any item can be clicked.
     */
    public void menuButtonPopupClicked(View view) {
        try {
            PopupMenu menu = new PopupMenu(this, view);

            getMenuInflater().inflate(R.menu.menu_multi_select_playlist_tracks, menu.getMenu());

            // The menu resource's remove entry is retitled so it reads as removal from most played
            // on this screen.
            menu.getMenu().findItem(R.id.remove_selected_from_playlist).setTitle(getString(R.string.remove_from_most_played));

            menu.show();

            menu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    try {
                        if (item.getItemId() == R.id.select_all) {
                            selectAllItems(null);
                        } else if (item.getItemId() == R.id.deselect_all) {
                            deSelectAllItems(null);
                        } else if (item.getItemId() == R.id.select_interval) {
                            selectInterval(null);
                        } else if (item.getItemId() == R.id.select_inverse) {
                            selectInverse(null);
                        } else if (item.getItemId() == R.id.play_selected) {
                            playSelectedItems(null);
                        } else if (item.getItemId() == R.id.play_selected_next) {
                            playSelectedItemsNext(null);
                        } else if (item.getItemId() == R.id.add_selected_to_queue) {
                            addSelectedItemsToQueue(null);
                        } else if (item.getItemId() == R.id.add_selected_to_playlist) {
                            // The popup's anchor view is passed along here.
                            openPlaylistChooserSelectedItems(view);
                        } else if (item.getItemId() == R.id.remove_selected_from_playlist) {
                            removeSelectedItemsFromMostPlayed(null);
                        } else if (item.getItemId() == R.id.share_selected) {
                            shareSelectedItems(null);
                        } else if (item.getItemId() == R.id.delete_selected) {
                            checkAndDeleteSelectedItems(null);
                        }
                    } catch (Exception ignored) {
                    }
                    return true;
                }
            });
        } catch (Exception ignored) {
        }
    }

    public void backButtonClicked(View view) {
        returnToMostPlayed();
    }

    public void bottomClicked(View view) {
        openPlayer();
    }

    /**
     * i must match the order of getSortedPlaylists() used when the popup was built.
     */
    public void addSelectedToPlaylistIndex(int i) {
        // Example: item id 2 picks the third playlist of getSortedPlaylists(), and the selected
        // ids are added to that playlist by name.
        try {
            mainService.addSongsToPlaylist(((Playlist2) mainService.getSortedPlaylists().get(i)).getName(),
                    selectedIds);
            returnToMostPlayed();
        } catch (Exception ignored) {
        }
    }

    public void openSongMenu(View view) {

    }

    /**
     * Each playlist is added to group 1 with its list index as the item id and index + 1 as the
     * order. A click on any id other than make_playlist therefore maps straight back through
     * addSelectedToPlaylistIndex.
     */
    public void openPlaylistChooserPopupSelectedItems(View view) {
        try {
            if (selectedIds.size() > 0) {

                PopupMenu menu = new PopupMenu(this, view);

                getMenuInflater().inflate(R.menu.menu_add_to_playlist, menu.getMenu());

                try {
                    // getSortedPlaylists() is queried on every pass. If it throws partway, the
                    // playlists added so far stay in the menu and the popup is still shown.
                    for (int i = 0; i < mainService.getSortedPlaylists().size(); i++) {
                        menu.getMenu().add(1, i, i + 1, ((Playlist2) mainService.getSortedPlaylists().get(i)).getName());
                    }
                } catch (Exception ignored) {
                }

                menu.show();

                menu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        try {
                            if (item.getItemId() == R.id.make_playlist) {
                                showCreatePlaylistDialog();
                            } else {
                                addSelectedToPlaylistIndex(item.getItemId());
                            }
                        } catch (Exception ignored) {
                        }
                        return true;
                    }
                });
            } else {
                mainService.showToast(getApplicationContext(), getResources().getString(R.string.no_track_selected), 0);
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Dialog version of the playlist chooser. Each row stores the playlist name in its tag, so a
     * click resolves the playlist by name rather than by its position in the sorted list.
     */
    public void openPlaylistChooserSelectedItems(View view) {
        try {
            LayoutInflater inflater = LayoutInflater.from(this);

            LinearLayout linear = (LinearLayout) inflater
                    .inflate(R.layout.layout_dialog_menu_playlists_list, null);

            LinearLayout newPlaylist = linear.findViewById(R.id.new_playlist);
            LinearLayout itemsContainer = linear.findViewById(R.id.items_container);

            newPlaylist.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showCreatePlaylistDialog();
                    playlistDialog.cancel();
                }
            });

            for (int i = 0; i < mainService.getSortedPlaylists().size(); i++) {

                // The rows are inflated against linear without attaching, which gives them layout
                // params from that parent. They are then added to itemsContainer, each followed by
                // a divider, the last one included.
                TextView textView = (TextView) inflater.inflate(R.layout.layout_playlist_item_text, linear, false);
                LinearLayout divider = (LinearLayout) inflater.inflate(R.layout.layout_playlist_item_divider, linear, false);

                textView.setText(((Playlist2) mainService.getSortedPlaylists().get(i)).getName());
                textView.setTag(((Playlist2) mainService.getSortedPlaylists().get(i)).getName());

                textView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        addSelectedToPlaylistNamed((String) view.getTag());
                        playlistDialog.cancel();
                    }
                });

                itemsContainer.addView(textView);
                itemsContainer.addView(divider);
            }

            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
            alertDialogBuilder.setView(linear);

            playlistDialog = alertDialogBuilder.show();
        } catch (Exception ignored) {
        }
    }

    public void addSelectedToPlaylistNamed(String name) {
        try {
            mainService.addSongsToPlaylist(name, selectedIds);
            returnToMostPlayed();
        } catch (Exception ignored) {
        }
    }

    /**
     * Appends the selected ids to the queue in selection order, then returns to the most-played
     * screen.
     */
    public void addSelectedItemsToQueue(View view) {
        try {
            if (selectedIds.size() > 0) {

                long[] songIds = new long[selectedIds.size()];
                for (int i = 0; i < selectedIds.size(); i++) {
                    songIds[i] = (long) selectedIds.get(i);
                }

                mainService.enqueueAllLast(songIds);
                returnToMostPlayed();
            } else {
                mainService.showToast(getApplicationContext(), getResources().getString(R.string.no_track_selected), 0);
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * The first id in selection order starts playing, then the whole selection becomes the
     * playback source. The toast runs after returnToMostPlayed because finish() does not stop this
     * method.
     */
    public void playSelectedItems(View view) {
        try {
            if (selectedIds.size() > 0) {

                long[] songIds = new long[selectedIds.size()];
                for (int i = 0; i < selectedIds.size(); i++) {
                    songIds[i] = (long) selectedIds.get(i);
                }

                mainService.playTrackNow(songIds[0]);
                mainService.setPlaylistSource(songIds, "", getString(R.string.tracks),
                        false, true);
                returnToMostPlayed();

                mainService.showToast(getApplicationContext(), getResources().getString(R.string.playing_selected_tracks), 0);
            } else {
                mainService.showToast(getApplicationContext(), getResources().getString(R.string.no_track_selected), 0);
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Same unboxing as playSelectedItems, but the ids go to addAllToQueueNext, so the current
     * playback is not interrupted.
     */
    public void playSelectedItemsNext(View view) {
        try {
            if (selectedIds.size() > 0) {

                long[] songIds = new long[selectedIds.size()];
                for (int i = 0; i < selectedIds.size(); i++) {
                    songIds[i] = (long) selectedIds.get(i);
                }

                mainService.addAllToQueueNext(songIds);

                returnToMostPlayed();
            } else {
                mainService.showToast(getApplicationContext(), getResources().getString(R.string.no_track_selected), 0);
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * The live selectedIds list is passed to the service as is, not a long[] copy.
     */
    public void removeSelectedItemsFromMostPlayed(View view) {
        try {
            if (selectedIds.size() > 0) {
                mainService.removeMostPlayed(selectedIds);
                returnToMostPlayed();
            } else {
                mainService.showToast(getApplicationContext(), getResources().getString(R.string.no_track_selected), 0);
            }
        } catch (Exception ignored) {
        }
    }

    public void shareSelectedItems(View view) {
        try {
            if (selectedIds.size() > 0) {

                // returnToMostPlayed runs first; finish() does not end this method, so the chooser
                // below is still started from this activity.
                returnToMostPlayed();

                ArrayList uris = new ArrayList<>();
                for (int i = 0; i < selectedIds.size(); i++) {
                    // Each id becomes a MediaStore audio content URI, the external audio
                    // collection URI with the id appended, for example .../audio/media/42 for id
                    // 42. All of them travel in EXTRA_STREAM of one ACTION_SEND_MULTIPLE intent.
                    uris.add(ContentUris.withAppendedId(
                            MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, (long) selectedIds.get(i)));
                }

                Intent shareIntent = new Intent(Intent.ACTION_SEND_MULTIPLE);
                shareIntent.setType("audio/*");
                shareIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
                Intent shareIntent2 = Intent.createChooser(shareIntent, getResources().getString(R.string.share_tracks));
                startActivity(shareIntent2);
            } else {
                mainService.showToast(getApplicationContext(), getResources().getString(R.string.no_track_selected), 0);
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * The selection is copied into pendingDeleteIds because the result arrives later in
     * onActivityResult, and selectedIds may change by then. The copy keeps only the ids that get
     * a URI below.
     */
    private void requestDeleteSelected() {
        pendingDeleteIds = new ArrayList<>();

        List uriList = new ArrayList<>();
        for (int i = 0; i < selectedIds.size(); i++) {
            // Only positive ids get a URI. Example: selection [12, -1, 30] gives two URIs and the
            // toast reports one skipped track.
            if ((long) selectedIds.get(i) > 0) {
                Uri deleteUri = ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, (long) selectedIds.get(i));
                uriList.add(deleteUri);
                pendingDeleteIds.add(selectedIds.get(i));
            }
        }

        if (uriList.size() < selectedIds.size()) {
            mainService.showToastMessage(String.format(Locale.getDefault(), getString(R.string.no_write_permission_for_this_many_files),
                    selectedIds.size() - uriList.size()));
        }

        if (uriList.size() > 0) {
            List sublist = uriList.subList(0, uriList.size());

            // createDeleteRequest builds the system delete-confirmation intent. Its result comes
            // back to onActivityResult under request code 1236. With no URIs nothing is launched
            // and pendingDeleteIds stays empty.
            PendingIntent permissionIntent =
                    MediaStore.createDeleteRequest(getContentResolver(), sublist);

            try {
                startIntentSenderForResult(permissionIntent.getIntentSender(), 1236,
                        null, 0, 0, 0);
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * A non-empty selection starts the delete request. An exception returns silently without the
     * toast, and only an empty selection reaches the toast below.
     */
    public void checkAndDeleteSelectedItems(View view) {
        try {
            if (selectedIds.size() != 0) {
                requestDeleteSelected();
                return;
            }
        } catch (Exception ignored) {
            return;
        }

        try {
            mainService.showToast(getApplicationContext(), getResources().getString(R.string.no_track_selected), 0);
        } catch (Exception ignored) {
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only request 1236 with RESULT_OK is handled. On approval the system has deleted the
        // files, so the service is told to drop the ids that were sent in the request. A cancelled
        // request changes nothing and the selection stays.
        if (requestCode == 1236) {
            if (resultCode == RESULT_OK) {
                try {
                    mainService.removeTracks(pendingDeleteIds);
                    pendingDeleteIds.clear();

                    returnToMostPlayed();
                    mainService.showToast(getApplicationContext(), getString(R.string.deleted_successfully), 0);
                } catch (Exception ignored) {
                }
            }
        }
    }

    /**
     * Replaces the selection with every id in list order, so the counter reads "n / n", for
     * example "40 / 40".
     */
    public void selectAllItems(View view) {
        try {
            selectedIds.clear();
            for (int i = 0; i < trackItems.size(); i++) {
                selectedIds.add(((Song) trackItems.get(i)).getId());
            }
            trackAdapter.notifyDataSetChanged();

            selectCountText.setText(String.format(Locale.getDefault(), "%d / %d", selectedIds.size(), trackItems.size()));
        } catch (Exception ignored) {
        }
    }

    /**
     * Needs at least two selected ids, then selects every row from the first to the last selected
     * index. Example: in 10 rows with rows 2 and 6 selected, rows 2..6 become selected and the
     * counter shows "5 / 10". If no selected id is in trackItems, start is -1, get(-1) throws and
     * nothing changes.
     */
    public void selectInterval(View view) {
        try {
            if (selectedIds.size() < 2) {
                return;
            }

            int start = firstSelectedIndex();
            int end = lastSelectedIndex();

            ArrayList ids = new ArrayList<>();

            for (int i = start; i <= end; i++) {
                ids.add(((Song) trackItems.get(i)).getId());
            }
            selectedIds.clear();
            selectedIds.addAll(ids);
            trackAdapter.notifyDataSetChanged();

            selectCountText.setText(String.format(Locale.getDefault(), "%d / %d", selectedIds.size(), trackItems.size()));
        } catch (Exception ignored) {
        }
    }

    /**
     * Example: list [a, b, c, d] with b selected gives [a, c, d]. Selected ids that are not in
     * trackItems are dropped.
     */
    public void selectInverse(View view) {
        try {
            ArrayList ids = new ArrayList<>();
            for (int i = 0; i < trackItems.size(); i++) {
                if (!isSelected(((Song) trackItems.get(i)).getId())) {
                    ids.add(((Song) trackItems.get(i)).getId());
                }
            }

            selectedIds.clear();
            selectedIds.addAll(ids);
            trackAdapter.notifyDataSetChanged();

            selectCountText.setText(String.format(Locale.getDefault(), "%d / %d", selectedIds.size(), trackItems.size()));
        } catch (Exception ignored) {
        }
    }

    /**
     * Empties the selection; the counter then reads, for example, "0 / 40".
     */
    public void deSelectAllItems(View view) {
        try {
            selectedIds.clear();
            trackAdapter.notifyDataSetChanged();

            selectCountText.setText(String.format(Locale.getDefault(), "%d / %d", selectedIds.size(), trackItems.size()));
        } catch (Exception ignored) {
        }
    }

    /**
     * The row's tag is its SongViewHolder. The row's background and check mark are changed in
     * place instead of through notifyDataSetChanged, and the selection is then pruned into list
     * order and counted.
     */
    public void songClicked(View view) {
        try {
            if (isSelected(((SongViewHolder) view.getTag()).songId)) {
                // The Long cast selects ArrayList.remove(Object), so the id is removed by value
                // rather than treated as an index.
                selectedIds.remove((Long) ((SongViewHolder) view.getTag()).songId);
                ((LinearLayout) view.findViewById(R.id.selector)).setBackgroundResource(R.color.multiUnselectedColor);
                ((ImageView) view.findViewById(R.id.check_box_img)).setVisibility(View.GONE);
            } else {
                selectedIds.add(((SongViewHolder) view.getTag()).songId);
                // A grid row gets a drawable background and a list row a colour, matching the
                // layout chosen by the list type.
                if (mainService.getMostPlayedListType() == 4) {
                    ((LinearLayout) view.findViewById(R.id.selector)).setBackgroundResource(R.drawable.z_view_bk14);
                } else {
                    ((LinearLayout) view.findViewById(R.id.selector)).setBackgroundResource(R.color.multiSelectedColor);
                }
                ((ImageView) view.findViewById(R.id.check_box_img)).setVisibility(View.VISIBLE);
            }
            pruneSelection();
            selectCountText.setText(String.format(Locale.getDefault(), "%d / %d", selectedIds.size(), trackItems.size()));

            // When isCancelSelectionModeOnZero() is true, deselecting the last row leaves the screen.
            if (mainService.isCancelSelectionModeOnZero() && selectedIds.size() == 0) {
                returnToMostPlayed();
            }

        } catch (Exception ignored) {
        }
    }

    @Override
    public void onSortChanged(String sort) {

    }

    @Override
    public void onRepeatChanged(boolean repeat) {
        // A repeat change rebuilds the page and the adapters from the service queue; the selection
        // is kept.
        refreshAdapters();
    }

    @Override
    public void onLoopChanged(boolean loop) {
        // A loop change only refreshes which header, bottom and floating bars are shown.
        updateBarVisibility();
    }

    @Override
    public void onShuffleChanged(boolean shuffle) {
        // A shuffle change closes this screen directly, without passing the scroll extras back
        // through returnToMostPlayed.
        finish();
    }
}
