/*
 * Lets the user pick several tracks of one playlist and then play, queue, share, delete, copy them
 * to another playlist or remove them from this one. onResume binds PreferencesService; its
 * connection then starts and binds MainService, whose connection reads the playlist name, loads
 * the tracks into a shared list/grid adapter and restores the scroll position handed over by the
 * calling screen. The chosen ids live in selectedIds, which every selection helper rewrites and
 * which the action methods pass to MainService. A timer refreshes the now-playing bar every 200 ms
 * on the main thread. Most actions end in returnToPlaylist, which reopens ActivityPlaylistSongs
 * with the current scroll position and finishes this screen.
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
import android.view.MenuInflater;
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

import app.model.Playlist2;
import app.model.PlaylistListener;
import app.model.SongViewHolder;
import app.model.Song;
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

public class ActivityMultiSelectPlaylistSongs extends BaseActivity implements PlaylistListener {
    /**
     * Set in onServiceConnected before the service is bound and reused by onDestroy; mainService
     * stays null until the connection arrives, so early calls on it throw and land in the
     * surrounding catch blocks.
     */
    Intent mainServiceIntent;
    MainService mainService;
    boolean mainServiceBound = false;
    PreferencesService preferencesService;
    boolean preferencesServiceBound = false;
    Intent preferencesServiceIntent;

    SharedPreferences preferences;
    /**
     * currentLanguage and each last* field hold the value last applied to this activity;
     * applySettings compares them with fresh preference values to decide whether to recreate.
     */
    String language, currentLanguage;
    int appFont, lastAppFont, appTextSize, lastAppTextSize;
    float dayStartTime, lastDayStartTime, dayEndTime, lastDayEndTime;
    boolean useAmoled, lastUseAmoled;
    int themeMode = 0, lastThemeMode = 0, themeStyle = 0, themeColorLight = 0, lastThemeColorLight = 0, themeColorDark = 0, lastThemeColorDark = 0;

    LayoutInflater inflater;
    ListView listView;
    GridView gridView;
    ViewPager viewPager;
    SongsPagerAdapter pagerAdapter;
    TextView headerTextView;
    Timer updateTimer;
    Handler updateHandler;
    TimerTask updateTask;
    ImageView playPauseImage;
    ImageView albumArtView;
    TextView songNameView, artistNameView;
    TextView selectCountView;

    /**
     * Filled from the "playlist_name" extra when MainService connects, and used to look up the
     * playlist, label the header and target removals and playback sources.
     */
    String playlistName = "";

    LinearLayout rootLayout, headerLayout, bottomLayout;
    AlertDialog playlistDialog, menuDialog;

    /**
     * isPlaying mirrors the service's playback state as last seen by the update timer, and
     * playPauseButtonClicked chooses pause or resume from this cached value.
     */
    boolean hasPending = false, isPlaying = false;
    /**
     * Starts at -2 so the first timer tick after binding finds a different id and fills the
     * now-playing bar, unless the service itself reports -2.
     */
    long currentSongId = -2;
    /**
     * Ids sent in the latest delete request; onActivityResult removes them from the service only
     * after the user confirms.
     */
    ArrayList pendingDeleteIds;
    /**
     * Copy of the playlist's songs made by reloadSongs; selection order, "x / y" counts and
     * interval and inverse selection are all computed against this list.
     */
    ArrayList tracks;
    /**
     * Boxed Long track ids; order matters because the first entry is what playSelectedItems starts
     * playing.
     */
    ArrayList selectedIds;
    Parcelable listScrollState;
    Parcelable gridScrollState;
    SongListAdapter2 listAdapter;
    Playlist2 playlist;

    /**
     * Indexed by themeStyle in applyStatusBarStyle, so only values 0 to 2 pick a background.
     */
    int[] themeDrawables = {
            R.drawable.z_bk_1,
            R.drawable.z_bk_2,
            R.drawable.z_bk_3
    };

    /**
     * Runs once MainService is bound: registers this activity as a listener, then builds the page,
     * loads the tracks and applies any scroll or preselection extras, in that order because
     * restoreScrollPosition needs listAdapter and tracks from reloadSongs.
     */
    ServiceConnection mainServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            try {
                MainService.LocalBinder binder = (MainService.LocalBinder) service;
                mainService = binder.getService();
                mainServiceBound = true;
                mainService.addListener(ActivityMultiSelectPlaylistSongs.this);
            } catch (Exception ignored) {
            }
            try {
                // getStringExtra returns null when the extra is absent, and formatting null with
                // "%s" shows the text "null" in the header.
                playlistName = getIntent().getStringExtra("playlist_name");
                headerTextView.setText(String.format("%s", playlistName));
            } catch (Exception ignored) {
            }
            updateHeaderVisibility();
            reloadSongs();
            restoreScrollPosition();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            mainServiceBound = false;
        }
    };

    /**
     * Only the preferences connection starts MainService, so the main service is never bound until
     * this callback has run.
     */
    ServiceConnection preferencesServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            try {
                PreferencesService.LocalBinder binder = (PreferencesService.LocalBinder) service;
                preferencesService = binder.getService();
                preferencesServiceBound = true;
            } catch (Exception ignored) {
            }

            // The main service is bound only after the preferences service connects, so
            // preferencesService is set before reloadSongs passes getPlaylistSongsDisplaySettings() to the adapter.
            try {
                mainServiceIntent = new Intent(getApplicationContext(), MainService.class);
                startForegroundService(mainServiceIntent);
                bindService(mainServiceIntent, mainServiceConnection, BIND_AUTO_CREATE);
            } catch (Exception ignored) {
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            preferencesServiceBound = false;
        }
    };

    /**
     * Reads all look-and-feel settings, applies them, then builds the views and starts the
     * now-playing timer; the service binding itself happens later in onResume.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            // Each value is also copied into its last* field so the first applySettings call sees
            // no change and does not recreate.
            preferences = this.getApplicationContext().getSharedPreferences("my_settings", Context.MODE_PRIVATE);
            language = preferences.getString("language", "system");
            currentLanguage = language;
            appFont = preferences.getInt("app_font", 0);
            lastAppFont = appFont;
            appTextSize = preferences.getInt("app_text_size", 100);
            lastAppTextSize = appTextSize;
            themeMode = preferences.getInt("theme", 0);
            lastThemeMode = themeMode;
            themeColorLight = preferences.getInt("theme_color_light", 0);
            lastThemeColorLight = themeColorLight;
            themeColorDark = preferences.getInt("theme_color_dark", 0);
            lastThemeColorDark = themeColorDark;
            dayStartTime = preferences.getFloat("day_start_time", 8.0f);
            lastDayStartTime = dayStartTime;
            dayEndTime = preferences.getFloat("day_end_time", 20.0f);
            lastDayEndTime = dayEndTime;
            useAmoled = preferences.getBoolean("use_amoled_in_day_night_mode", false);
            lastUseAmoled = useAmoled;

            // These calls come before setContentView, so any theme, locale, font or text size they
            // set is in place when the layout is inflated; themeStyle is kept for the window
            // background.
            themeStyle = MediaUtils.applyAutoTheme(this, themeMode, dayStartTime, dayEndTime, themeColorLight, themeColorDark, useAmoled);
            MediaUtils.setAppLocale(this, language);
            MediaUtils.applyFontStyle(this, appFont);
            MediaUtils.applyTextSizeStyle(this, appTextSize);
        } catch (Exception ignored) {
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_multi_select_playlist_songs);

        rootLayout = (LinearLayout) findViewById(R.id.root);
        headerLayout = (LinearLayout) findViewById(R.id.header);
        bottomLayout = (LinearLayout) findViewById(R.id.bottom);
        headerTextView = (TextView) findViewById(R.id.header_txt);
        selectCountView = (TextView) findViewById(R.id.select_count_txt);
        inflater = LayoutInflater.from(ActivityMultiSelectPlaylistSongs.this);
        // The list and grid are inflated without a parent and are not yet on screen;
        // SongsPagerAdapter adds whichever one is needed as the pager's only page.
        listView = (ListView) inflater.inflate(R.layout.listview, null);
        gridView = (GridView) inflater.inflate(R.layout.gridview_small, null);
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        try {
            selectedIds = new ArrayList<>();
        } catch (Exception ignored) {
        }

        albumArtView = (ImageView) findViewById(R.id.album_art);
        songNameView = (TextView) findViewById(R.id.song_name);
        artistNameView = (TextView) findViewById(R.id.artist_name);
        playPauseImage = (ImageView) findViewById(R.id.play_pause);
        // The Handler is created on the main thread, so the timer thread posts its work back there
        // and touches views only from the UI thread.
        updateTimer = new Timer();
        updateHandler = new Handler();
        updateTask = new TimerTask() {
            @Override
            public void run() {
                updateHandler.post(new Runnable() {
                    public void run() {

                        try { // play pause
                            // The value of isPlaybackActive() is kept as isPlaying, and the icon
                            // is set only when it differs from the last value seen.
                            if (isPlaying != mainService.isPlaybackActive()) {
                                isPlaying = mainService.isPlaybackActive();
                                if (isPlaying)
                                    playPauseImage.setImageResource(R.drawable.pause_1);
                                else playPauseImage.setImageResource(R.drawable.play_1);
                            }
                        } catch (Exception ignored) {
                        }

                        try { // track id
                            // Title, artist, album art and the adapter (which may highlight the
                            // playing row) are refreshed only when the track id changes, not on
                            // every tick.
                            if (currentSongId != mainService.getCurrentTrackId()) {
                                currentSongId = mainService.getCurrentTrackId();
                                songNameView.setText(mainService.getCurrentTrackTitle());
                                artistNameView.setText(mainService.getArtistName());
                                albumArtView.setImageBitmap(mainService.getAlbumArtBitmap(getApplicationContext()));
                                listAdapter.notifyDataSetChanged();
                            }
                        } catch (Exception ignored) {
                        }
                    }
                });
            }
        };
        // First run after 100 ms, then every 200 ms until onDestroy cancels the timer.
        updateTimer.schedule(updateTask, 100, 200);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        try {
            // Replacing the stored intent lets restoreScrollPosition and the playlist name lookup
            // read the extras of the latest launch rather than the first one.
            setIntent(intent);
        } catch (Exception ignored) {
        }
        super.onNewIntent(intent);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * Starts the binding chain when MainService is not yet bound, re-checks the settings, and on
     * later resumes applies any scroll extras that arrived with a new intent.
     */
    @Override
    public void onResume() {

        try {
            if (!mainServiceBound) {
                preferencesServiceIntent = new Intent(this, PreferencesService.class);
                startForegroundService(preferencesServiceIntent);
                // bindService returns whether the bind was requested, so preferencesServiceBound
                // can be true before onServiceConnected runs; onDestroy relies on it to unbind.
                preferencesServiceBound = bindService(preferencesServiceIntent, preferencesServiceConnection, BIND_AUTO_CREATE);
            }
        } catch (Exception ignored) {
        }

        applySettings();

        // On the first resume the service is not bound yet and onServiceConnected calls
        // restoreScrollPosition itself.
        if (mainServiceBound)
            restoreScrollPosition();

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

    /**
     * Removes the listener before unbinding so the service stops calling back into a destroyed
     * activity, then stops the timer so no more updates are posted.
     */
    @Override
    public void onDestroy() {
        try {
            if (mainServiceBound) {
                mainService.removeListener(ActivityMultiSelectPlaylistSongs.this);
                this.unbindService(mainServiceConnection);
                mainServiceBound = false;
            }
            if (preferencesServiceBound) {
                this.unbindService(preferencesServiceConnection);
                preferencesServiceBound = false;
            }
        } catch (Exception ignored) {
        }

        try {
            updateTimer.cancel();
        } catch (Exception ignored) {
        }
        super.onDestroy();
    }

    /**
     * Each listener event that matters here has its own response: header layout refresh, closing
     * the screen, or reloading the tracks; sort changes are ignored.
     */
    @Override
    public void onLoopChanged(boolean loopEnabled) {
        updateHeaderVisibility();
    }

    @Override
    public void onShuffleChanged(boolean shuffleEnabled) {
        finish();
    }

    @Override
    public void onRepeatChanged(boolean pauseEnabled) {
        reloadSongs();
    }

    @Override
    public void onSortChanged(String newSort) {}

    public void updateHeaderVisibility() {
        try {
            // The extended header and bottom bar flags decide which header and bottom bars are
            // shown. Floating buttons appear only with the extended header bar off.
            findViewById(R.id.extended_header_bar).setVisibility(mainService.isShowExtendedHeaderBar() ? View.VISIBLE : View.GONE);
            findViewById(R.id.header_2_divider).setVisibility(mainService.isShowExtendedHeaderBar() ? View.VISIBLE : View.GONE);
            findViewById(R.id.header_margin_bottom).setVisibility(mainService.isShowExtendedHeaderBar() ? View.GONE : View.VISIBLE);
            findViewById(R.id.extended_bottom_bar).setVisibility(mainService.isShowExtendedBottomBar() ? View.VISIBLE : View.GONE);
            findViewById(R.id.floating_buttons_container).setVisibility(!mainService.isShowExtendedHeaderBar() && mainService.isShowFloatingButtonsInLists() ? View.VISIBLE : View.GONE);
            findViewById(R.id.bottom_1_divider).setVisibility(mainService.isShowExtendedBottomBar() ? View.VISIBLE : View.GONE);
        } catch (Exception ignored) {
        }
    }

    /**
     * Rereads the settings and restyles the system bars every time; if any theme, font, size,
     * language or day/night value differs from what was last applied, it records the new values
     * and recreates the activity so onCreate applies them.
     */
    public void applySettings() {
        try {
            themeMode = preferences.getInt("theme", 0);
            themeColorLight = preferences.getInt("theme_color_light", 0);
            themeColorDark = preferences.getInt("theme_color_dark", 0);
            language = preferences.getString("language", "system");
            appFont = preferences.getInt("app_font", 0);
            appTextSize = preferences.getInt("app_text_size", 100);
            dayStartTime = preferences.getFloat("day_start_time", 8.0f);
            dayEndTime = preferences.getFloat("day_end_time", 20.0f);
            useAmoled = preferences.getBoolean("use_amoled_in_day_night_mode", false);

            applyStatusBarStyle(this);

            // Floats are compared exactly, so any saved change to the day start or end hour, for
            // example 8.0 to 8.5, triggers a recreate.
            if (lastThemeMode != themeMode || lastThemeColorLight != themeColorLight || lastAppFont != appFont || !currentLanguage.equals(language) || lastThemeColorDark != themeColorDark
                    || lastDayStartTime != dayStartTime || lastAppTextSize != appTextSize || lastDayEndTime != dayEndTime || lastUseAmoled != useAmoled) {
                lastThemeMode = themeMode;
                lastThemeColorLight = themeColorLight;
                lastThemeColorDark = themeColorDark;
                lastDayStartTime = dayStartTime;
                lastDayEndTime = dayEndTime;
                lastUseAmoled = useAmoled;
                lastAppFont = appFont;
                currentLanguage = language;
                lastAppTextSize = appTextSize;
                // Updating the last* fields before recreate keeps the same unchanged values from
                // causing a second recreate.
                ActivityMultiSelectPlaylistSongs.this.recreate();
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * sets the status and navigation bar colors
     * and the window background for the current theme
     */
    public void applyStatusBarStyle(Activity activity) {
        try {

            Window window = activity.getWindow();

            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

            window.setStatusBarColor(activity.getResources().getColor(R.color.topStatusBarColorMax));

            window.setNavigationBarColor(activity.getResources().getColor(R.color.bottomNavColorMax));

            // A themeStyle outside 0 to 2 throws here and the catch leaves the previous background
            // in place.
            window.setBackgroundDrawableResource(themeDrawables[themeStyle]);
        } catch (Exception ignored) {
        }
    }

    @Override
    public void onBackPressed() {
        returnToPlaylist();
    }

    /**
     * Boxing to Long makes contains compare by value, so a stored Long 42 matches the primitive id
     * 42.
     */
    public boolean isSelected(long songId) {
        return selectedIds.contains(Long.valueOf(songId));
    }

    public boolean isCurrentSong(long songId) {
        return songId == currentSongId;
    }

    /**
     * A single-page adapter that shows either the grid or the list; titles are stored from the
     * constructor.
     */
    public class SongsPagerAdapter extends PagerAdapter {
        int count;
        String[] titles;

        public SongsPagerAdapter(int count, String[] titles) {
            this.count = count;
            this.titles = titles;
        }

        @Override
        public int getCount() {
            return count;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == ((View) object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // getPageView uses the list type at the moment the page is created, so the grid/list
            // choice is fixed until the adapter is replaced.
            View pageView = getPageView(position);
            ((ViewPager) container).addView(pageView, 0);
            return pageView;
        }

        // removes the page view from the pager
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            ((ViewPager) container).removeView((View) object);
        }

        /**
         * Page 0 is the grid when getPlaylistSongsListType() is 4 and the list otherwise. Any other position
         * has no page.
         */
        public View getPageView(int pos) {
            if (pos == 0)
                if (mainService.getPlaylistSongsListType() == 4)
                    return gridView;
                else return listView;
            else return null;
        }
    }

    /**
     * Rebuilds the page and the adapter from the current playlist contents and list settings while
     * keeping both views' scroll positions.
     */
    public void reloadSongs() {

        try {
            // Scroll states are saved before the adapters are replaced, because setting a new
            // adapter resets the view to the top.
            listScrollState = listView.onSaveInstanceState();
            gridScrollState = gridView.onSaveInstanceState();
        } catch (Exception ignored) {
        }

        // A fresh pager adapter makes the pager rebuild its page, which picks the grid or the list
        // from the current getPlaylistSongsListType().
        pagerAdapter = new SongsPagerAdapter(1, new String[]{getString(R.string.tracks)});
        viewPager.setAdapter(pagerAdapter);

        try {
            // If the lookup or getSongs throws, the catch leaves tracks as it was or empty, and
            // the adapter below is built from that.
            playlist = mainService.findPlaylist(playlistName);
            // tracks is a new list filled from the playlist, so changes to it leave the list
            // returned by getSortedPlaylists() untouched.
            tracks = new ArrayList<>();
            tracks.addAll(playlist.getSongs());
        } catch (Exception ignored) {
        }

        try {
            // One adapter serves both views, so a single notifyDataSetChanged refreshes whichever
            // is shown; the list type passed here also decides the row layout.
            listAdapter = new SongListAdapter2(ActivityMultiSelectPlaylistSongs.this, tracks, mainService.getPlaylistSongsListType(), preferencesService.getPlaylistSongsDisplaySettings(),
                    mainService.isReadEmbeddedAlbumArts(), mainService.isJAudioTagger(), mainService.isReadAlbumArtsFromFilePaths(), mainService.isHighlightPlayingTrackInLists(), mainService.isLoadAlbumArtsInLists(), mainService.isExtraSpacingInListMenu(), false);
            listView.setAdapter(listAdapter);
            gridView.setAdapter(listAdapter);
        } catch (Exception ignored) {
        }

        try {
            headerTextView.setText(playlistName);
        } catch (Exception ignored) {
        }

        try {
            listView.onRestoreInstanceState(listScrollState);
            gridView.onRestoreInstanceState(gridScrollState);
        } catch (Exception ignored) {
        }
    }

    /**
     * Applies the scroll position and preselected track passed in the launching intent, then
     * removes those extras so a later resume does not apply them again.
     */
    public void restoreScrollPosition() {

        try {
            // These are the keys that returnToPlaylist writes for ActivityPlaylistSongs. A value
            // of -1 in tmp1 or tmp3 means the extra is absent, and tmp3 is a track id to preselect.
            int firstPosition = getIntent().getIntExtra("tmp1", -1);
            int topOffset = getIntent().getIntExtra("tmp2", -1);
            getIntent().getParcelableExtra("tmp5");
            long id = getIntent().getLongExtra("tmp3", -1);

            // Removing the extras makes this a one-shot step: onResume calls this method again,
            // and without removal it would jump back to the old position each time.
            getIntent().removeExtra("tmp1");
            getIntent().removeExtra("tmp2");
            getIntent().removeExtra("tmp3");
            getIntent().removeExtra("tmp5");
            getIntent().removeExtra("intent_extra");

            // The position must be present; the offset may take any value. The grid scrolls by
            // position only, while the list also restores the pixel offset of the first row.
            if (firstPosition != -1) {
                if (mainService.getPlaylistSongsListType() == 4)
                    gridView.setSelection(firstPosition);
                else
                    listView.setSelectionFromTop(firstPosition, topOffset);
            }

            // Adds the handed-over track only if it is not already chosen, so repeated calls never
            // duplicate it; the count then shows, for example, "1 / 12".
            if (id != -1 && !isSelected(id)) {
                selectedIds.add(id);
                listAdapter.notifyDataSetChanged();
                selectCountView.setText(String.format(Locale.getDefault(), "%d / %d", selectedIds.size(), tracks.size()));
            }
        } catch (Exception ignored) {
        }
    }

    public void bottomClicked(View v) {
        openPlayer();
    }

    /**
     * REORDER_TO_FRONT brings an existing player activity to the top of the task instead of
     * stacking a new copy.
     */
    public void openPlayer() {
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

    public void openSongMenu(View v) { }

    /**
     * Popup form of the action menu; each item maps to the same method the dialog menu uses,
     * passing null because none of them reads the view, except the playlist chooser which needs v
     * as an anchor.
     */
    public void menuButtonPopupClicked(View v) {
        try {
            PopupMenu popup = new PopupMenu(ActivityMultiSelectPlaylistSongs.this, v);
            MenuInflater inflater = getMenuInflater();
            inflater.inflate(R.menu.menu_multi_select_playlist_tracks, popup.getMenu());

            popup.show();
            popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                public boolean onMenuItemClick(MenuItem item) {
                    try {
                        if (item.getItemId() == R.id.select_all)
                            selectAllItems(null);
                        else if (item.getItemId() == R.id.deselect_all)
                            deSelectAllItems(null);
                        else if (item.getItemId() == R.id.select_interval)
                            selectInterval(null);
                        else if (item.getItemId() == R.id.select_inverse)
                            selectInverse(null);
                        else if (item.getItemId() == R.id.play_selected)
                            playSelectedItems(null);
                        else if (item.getItemId() == R.id.play_selected_next)
                            playSelectedItemsNext(null);
                        else if (item.getItemId() == R.id.add_selected_to_queue)
                            addSelectedItemsToQueue(null);
                        else if (item.getItemId() == R.id.add_selected_to_playlist)
                            openPlaylistChooserSelectedItems(v);
                        else if (item.getItemId() == R.id.remove_selected_from_playlist)
                            removeSelectedItemsFromPlaylist(null);
                        else if (item.getItemId() == R.id.share_selected)
                            shareSelectedItems(null);
                        else if (item.getItemId() == R.id.delete_selected)
                            checkAndDeleteSelectedItems(null);
                    } catch (Exception ignored) {
                    }
                    return true;
                }
            });
        } catch (Exception ignored) {
        }
    }

    /**
     * Dialog form of the action menu; each button runs its action and then cancels menuDialog,
     * which is assigned from show() at the end so it is set before any button can be pressed.
     */
    public void menuButtonClicked(View v) {
        try {
            LayoutInflater dInflater = LayoutInflater.from(this);
            LinearLayout dLayout = (LinearLayout) dInflater.inflate(R.layout.layout_dialog_menu_multi_select_playlist_tracks, null);

            LinearLayout playBtn = (LinearLayout) dLayout.findViewById(R.id.play);
            LinearLayout enqueueNext = (LinearLayout) dLayout.findViewById(R.id.enqueue_next);
            LinearLayout enqueueLast = (LinearLayout) dLayout.findViewById(R.id.enqueue_last);
            LinearLayout addPlaylistBtn = (LinearLayout) dLayout.findViewById(R.id.add_to_playlist);
            LinearLayout removeFromPlaylistBtn = (LinearLayout) dLayout.findViewById(R.id.remove);
            LinearLayout shareBtn = (LinearLayout) dLayout.findViewById(R.id.share);
            LinearLayout deleteBtn = (LinearLayout) dLayout.findViewById(R.id.delete);
            LinearLayout selectAllBtn = (LinearLayout) dLayout.findViewById(R.id.select_all);
            LinearLayout deSelectAllBtn = (LinearLayout) dLayout.findViewById(R.id.deselect_all);
            LinearLayout selectIntervalBtn = (LinearLayout) dLayout.findViewById(R.id.select_range);
            LinearLayout selectInverseBtn = (LinearLayout) dLayout.findViewById(R.id.select_inverse);

            playBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    playSelectedItems(null);
                    menuDialog.cancel();
                }
            });

            enqueueNext.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    playSelectedItemsNext(null);
                    menuDialog.cancel();
                }
            });

            enqueueLast.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    addSelectedItemsToQueue(null);
                    menuDialog.cancel();
                }
            });

            addPlaylistBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    openPlaylistChooserSelectedItems(v);
                    menuDialog.cancel();
                }
            });

            removeFromPlaylistBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    removeSelectedItemsFromPlaylist(null);
                    menuDialog.cancel();
                }
            });

            shareBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    shareSelectedItems(null);
                    menuDialog.cancel();
                }
            });

            deleteBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    checkAndDeleteSelectedItems(null);
                    menuDialog.cancel();
                }
            });

            selectAllBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    selectAllItems(null);
                    menuDialog.cancel();
                }
            });

            deSelectAllBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    deSelectAllItems(null);
                    menuDialog.cancel();
                }
            });

            selectIntervalBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    selectInterval(null);
                    menuDialog.cancel();
                }
            });

            selectInverseBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    selectInverse(null);
                    menuDialog.cancel();
                }
            });

            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
            alertDialogBuilder.setView(dLayout);
            menuDialog = alertDialogBuilder.show();
        } catch (Exception ignored) {
        }
    }

    /**
     * Relies on the isPlaying value cached by the timer, so a press within 200 ms of a state
     * change can act on the older state.
     */
    public void playPauseButtonClicked(View v) {
        try {
            if (isPlaying)
                mainService.pauseOrStopPlayback();
            else mainService.resumePlayback();
        } catch (Exception ignored) {
        }
    }

    public void prevButtonClicked(View v) {
        try {
            mainService.skipBackOrPrevious();
        } catch (Exception ignored) {
        }
    }

    public void nextButtonClicked(View v) {
        try {
            mainService.playNext();
        } catch (Exception ignored) {
        }
    }

    /**
     * Toggles the tapped row between chosen and not chosen, updating its background and check mark
     * directly instead of redrawing the whole list.
     */
    public void songClicked(View v) {

        try {
            if (isSelected(((SongViewHolder) v.getTag()).songId)) {
                // Boxing to Long selects remove(Object), so the id is removed by value instead of
                // being taken as a list index.
                selectedIds.remove(Long.valueOf(((SongViewHolder) v.getTag()).songId));
                ((LinearLayout) v.findViewById(R.id.selector)).setBackgroundResource(R.color.multiUnselectedColor);
                ((ImageView) v.findViewById(R.id.check_box_img)).setVisibility(View.GONE);
            } else {
                selectedIds.add(Long.valueOf(((SongViewHolder) v.getTag()).songId));
                ((LinearLayout) v.findViewById(R.id.selector)).setBackgroundResource(mainService.getPlaylistSongsListType() == 4 ? R.drawable.z_view_bk14 : R.color.multiSelectedColor);
                ((ImageView) v.findViewById(R.id.check_box_img)).setVisibility(View.VISIBLE);
            }

            // Reorders selectedIds to match track order and drops ids no longer in tracks, so
            // actions like play follow the playlist order rather than tap order.
            syncSelectedTracks();
            selectCountView.setText(String.format(Locale.getDefault(), "%d / %d", selectedIds.size(), tracks.size()));
            // When isCancelSelectionModeOnZero() is true, deselecting the last track leaves this screen.
            if (mainService.isCancelSelectionModeOnZero() && selectedIds.size() == 0) {
                returnToPlaylist();
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Starts the first chosen id and makes all chosen ids the playback source labelled with this
     * playlist's name; the array named positions holds track ids, not list positions.
     */
    public void playSelectedItems(View v) {
        try {
            if (selectedIds.size() > 0) {
                long[] positions = new long[selectedIds.size()];
                for (int i = 0; i < selectedIds.size(); i++) {
                    positions[i] = ((Long) selectedIds.get(i)).longValue();
                }

                // After a song tap, syncSelectedTracks has put selectedIds in playlist order, so
                // the earliest chosen track in the playlist starts, for example the 3rd of tracks
                // 3, 7 and 9.
                mainService.playTrackNow(positions[0]);
                mainService.setPlaylistSource(positions, playlistName, getString(R.string.playlist), false, true);
                returnToPlaylist();
                mainService.showToast(getApplicationContext(), getResources().getString(R.string.playing_selected_tracks), Toast.LENGTH_SHORT);
            } else
                mainService.showToast(getApplicationContext(), getResources().getString(R.string.no_track_selected), Toast.LENGTH_SHORT);
        } catch (Exception ignored) {
        }
    }

    /**
     * Passes the chosen ids, in selectedIds order, to the service to be queued after the current
     * track, then returns to the playlist screen.
     */
    public void playSelectedItemsNext(View v) {
        try {
            if (selectedIds.size() > 0) {
                long[] positions = new long[selectedIds.size()];
                for (int i = 0; i < selectedIds.size(); i++) {
                    positions[i] = ((Long) selectedIds.get(i));
                }

                mainService.addAllToQueueNext(positions);
                returnToPlaylist();
            } else
                mainService.showToast(getApplicationContext(), getResources().getString(R.string.no_track_selected), Toast.LENGTH_SHORT);
        } catch (Exception ignored) {
        }
    }

    /**
     * Same as playSelectedItemsNext but the ids go to the end of the queue.
     */
    public void addSelectedItemsToQueue(View v) {
        try {
            if (selectedIds.size() > 0) {
                long[] positions = new long[selectedIds.size()];
                for (int i = 0; i < selectedIds.size(); i++) {
                    positions[i] = ((Long) selectedIds.get(i)).longValue();
                }

                mainService.enqueueAllLast(positions);
                returnToPlaylist();
            } else
                mainService.showToast(getApplicationContext(), getResources().getString(R.string.no_track_selected), Toast.LENGTH_SHORT);
        } catch (Exception ignored) {
        }
    }

    /**
     * Like playSelectedItems, but the first track is picked at random from the chosen ids, for
     * example any one of three with equal chance, and repeat mode 3 is set before returning.
     */
    public void shuffleButtonClicked(View v) {
        try {
            if (selectedIds.size() > 0) {
                long[] positions = new long[selectedIds.size()];
                for (int i = 0; i < selectedIds.size(); i++) {
                    positions[i] = ((Long) selectedIds.get(i)).longValue();
                }

                Random rand = new Random();
                long id = (long) selectedIds.get(rand.nextInt(selectedIds.size()));
                mainService.playTrackNow(id);
                mainService.setPlaylistSource(positions, playlistName, getString(R.string.playlist), false, true);
                mainService.setRepeatMode(3);
                returnToPlaylist();
            } else
                mainService.showToast(getApplicationContext(), getResources().getString(R.string.no_track_selected), Toast.LENGTH_SHORT);
        } catch (Exception ignored) {
        }
    }

    /**
     * Delete runs only with at least one id chosen; otherwise only the "no track selected" toast
     * appears.
     */
    public void checkAndDeleteSelectedItems(View v) {
        try {
            if (selectedIds.size() != 0)
                deleteSelectedFiles();
            else mainService.showToast(getApplicationContext(), getResources().getString(R.string.no_track_selected), Toast.LENGTH_SHORT);
        } catch (Exception ignored) {
        }
    }

    /**
     * MediaStore rows exist only for positive ids, so other ids are left out of the request and
     * counted in a toast. For example, 5 selected with 2 non-positive gives a toast for 2 and a
     * delete request for 3. pendingDeleteIds keeps those 3 to remove from the service once the
     * user confirms.
     */
    private void deleteSelectedFiles() {
        pendingDeleteIds = new ArrayList<>();
        List<Uri> unsafeUriList = new ArrayList<>();
        for (int i = 0; i < selectedIds.size(); i++) {
            if ((long) selectedIds.get(i) > 0) {
                unsafeUriList.add(ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, (long) selectedIds.get(i)));
                pendingDeleteIds.add(selectedIds.get(i));
            }
        }
        if (unsafeUriList.size() < selectedIds.size())
            mainService.showToastMessage(String.format(Locale.getDefault(),getString(R.string.no_write_permission_for_this_many_files),selectedIds.size()-unsafeUriList.size()));
        if (unsafeUriList.size() > 0) {

            // subList over the full range gives a view with the same elements as unsafeUriList.
            List<Uri> uriList = unsafeUriList.subList(0, unsafeUriList.size());

            // MediaStore.createDeleteRequest needs Android 11 or later and returns a PendingIntent
            // that asks the user to confirm deleting these media items.
            PendingIntent deleteRequest = MediaStore.createDeleteRequest(getContentResolver(), uriList);

            try {
                // The request code 1236 is matched in onActivityResult to recognise the user's
                // answer to this delete request.
                startIntentSenderForResult(
                        deleteRequest.getIntentSender(),
                        1236, null,
                        0,
                        0,
                        0);
            } catch (Exception ignored) {
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a confirmed request removes the tracks; on cancel pendingDeleteIds is kept until
        // the next delete call replaces it.
        if (requestCode == 1236 && resultCode == Activity.RESULT_OK) {
            try {
                mainService.removeTracks(pendingDeleteIds);
                // Cleared after removal so a later result cannot remove the same ids twice.
                pendingDeleteIds.clear();
                returnToPlaylist();
                mainService.showToast(getApplicationContext(), getString(R.string.deleted_successfully), Toast.LENGTH_SHORT);
            } catch (Exception ignored) {
            }
        }
    }

    public void addToPlaylistAt(int index) {
        try {
            // index is a position in getSortedPlaylists(), as set by the popup's item ids.
            mainService.addSongsToPlaylist(((Playlist2) mainService.getSortedPlaylists().get(index)).getName(), selectedIds);
            returnToPlaylist();
        } catch (Exception ignored) {
        }
    }

    /**
     * Adds every chosen id to the playlist with the given name, then returns; the parameter
     * shadows the playlistName field, so this screen's own playlist is not used here.
     */
    public void addToPlaylistNamed(String playlistName) {
        try {
            mainService.addSongsToPlaylist(playlistName, selectedIds);
            returnToPlaylist();
        } catch (Exception ignored) {
        }
    }

    /**
     * Removes the chosen ids from this screen's playlist via the service and then returns to that
     * playlist's screen.
     */
    public void removeSelectedItemsFromPlaylist(View v) {
        try {
            if (selectedIds.size() > 0) {
                mainService.removeSongsFromPlaylist(playlistName, selectedIds);
                returnToPlaylist();
            } else
                mainService.showToast(getApplicationContext(), getResources().getString(R.string.no_track_selected), Toast.LENGTH_SHORT);
        } catch (Exception ignored) {
        }
    }

    public void shareSelectedItems(View v) {
        try {
            if (selectedIds.size() > 0) {
                // Returns to the playlist screen first and then opens the share chooser; every
                // chosen id is turned into a MediaStore audio content URI, with no filter on its
                // value.
                returnToPlaylist();
                ArrayList<Uri> selectedFiles = new ArrayList<>();
                for (int i = 0; i < selectedIds.size(); i++) {
                    selectedFiles.add(ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, (long) selectedIds.get(i)));
                }
                Intent share = new Intent(Intent.ACTION_SEND_MULTIPLE);
                share.setType("audio/*");
                share.putParcelableArrayListExtra(Intent.EXTRA_STREAM, selectedFiles);
                startActivity(Intent.createChooser(share, getResources().getString(R.string.share_tracks)));
            } else
                mainService.showToast(getApplicationContext(), getResources().getString(R.string.no_track_selected), Toast.LENGTH_SHORT);
        } catch (Exception ignored) {
        }
    }

    /**
     * Lists playlists in a popup with "new playlist" first from the menu resource; picking a
     * playlist adds the chosen ids to it by position, picking the new-playlist item opens the name
     * dialog.
     */
    public void openPlaylistChooserPopupSelectedItems(View v) {
        try {
            if (selectedIds.size() > 0) {
                PopupMenu popup = new PopupMenu(ActivityMultiSelectPlaylistSongs.this, v);
                MenuInflater inflater = getMenuInflater();
                inflater.inflate(R.menu.menu_add_to_playlist, popup.getMenu());
                try {
                    for (int i = 0; i < mainService.getSortedPlaylists().size(); i++) {
                        // Each menu item id equals the playlist's index in getSortedPlaylists(), which
                        // addToPlaylistAt reads back.
                        popup.getMenu().add(1, i, i + 1, ((Playlist2) mainService.getSortedPlaylists().get(i)).getName());
                    }
                } catch (Exception ignored) {
                }

                popup.show();
                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    public boolean onMenuItemClick(MenuItem item) {
                        try {
                            if (item.getItemId() == R.id.make_playlist) {
                                showCreatePlaylistDialog();
                            } else {
                                addToPlaylistAt(item.getItemId());
                            }
                        } catch (Exception ignored) {
                        }
                        return true;
                    }
                });
            } else
                mainService.showToast(getApplicationContext(), getResources().getString(R.string.no_track_selected), Toast.LENGTH_SHORT);
        } catch (Exception ignored) {
        }
    }

    /**
     * Dialog form of the playlist chooser: each row carries the playlist name as its tag, so a
     * click adds by name rather than by position. It opens whether or not anything is chosen.
     */
    public void openPlaylistChooserSelectedItems(View v) {
        try {
            LayoutInflater dInflater = LayoutInflater.from(this);
            LinearLayout dLayout = (LinearLayout) dInflater.inflate(R.layout.layout_dialog_menu_playlists_list, null);

            LinearLayout newPlaylistButton = (LinearLayout) dLayout.findViewById(R.id.new_playlist);
            LinearLayout listLayout = (LinearLayout) dLayout.findViewById(R.id.items_container);
            newPlaylistButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showCreatePlaylistDialog();
                    playlistDialog.cancel();
                }
            });
            // getSortedPlaylists is called again for each check and row; each pass adds a name row
            // followed by a divider.
            for (int i = 0; i < mainService.getSortedPlaylists().size(); i++) {
                TextView item = (TextView) dInflater.inflate(R.layout.layout_playlist_item_text, dLayout, false);
                LinearLayout divider = (LinearLayout) dInflater.inflate(R.layout.layout_playlist_item_divider, dLayout, false);
                item.setText(((Playlist2) mainService.getSortedPlaylists().get(i)).getName());
                item.setTag(((Playlist2) mainService.getSortedPlaylists().get(i)).getName());
                item.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        addToPlaylistNamed((String) view.getTag());
                        playlistDialog.cancel();
                    }
                });
                listLayout.addView(item);
                listLayout.addView(divider);
            }

            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
            alertDialogBuilder.setView(dLayout);
            playlistDialog = alertDialogBuilder.show();
        } catch (Exception ignored) {
        }
    }

    /**
     * Replaces the choice with every track in playlist order, so the count reads, for example, "12
     * / 12".
     */
    public void selectAllItems(View v) {
        try {
            selectedIds.clear();
            for (int i = 0; i < tracks.size(); i++) {
                selectedIds.add(Long.valueOf(((Song) tracks.get(i)).getId()));
            }
            listAdapter.notifyDataSetChanged();
            selectCountView.setText(String.format(Locale.getDefault(), "%d / %d", selectedIds.size(), tracks.size()));
        } catch (Exception ignored) {
        }
    }

    /**
     * Fills the gap between the earliest and latest chosen tracks in playlist order. For tracks
     * with ids 10, 20, 30, 40, 50 and a choice of 20 and 40, the indices are 1 and 3 and the
     * result is 20, 30, 40. With fewer than two chosen nothing changes.
     */
    public void selectInterval(View v) {
        try {
            if (selectedIds.size() < 2)
                return;
            int firstSelected = firstSelectedIndex();
            int lastSelected = lastSelectedIndex();

            ArrayList<Long> newSelection = new ArrayList<>();
            for (int i = firstSelected; i <= lastSelected; i++) {
                newSelection.add(((Song) tracks.get(i)).getId());
            }
            selectedIds.clear();
            selectedIds.addAll(newSelection);
            listAdapter.notifyDataSetChanged();
            selectCountView.setText(String.format(Locale.getDefault(), "%d / %d", selectedIds.size(), tracks.size()));
        } catch (Exception ignored) {
        }
    }

    /**
     * Scans forward and returns the index of the first chosen track, or -1 when none of tracks is
     * chosen.
     */
    public int firstSelectedIndex() {
        for (int i = 0; i < tracks.size(); i++) {
            if (isSelected(((Song) tracks.get(i)).getId()))
                return i;
        }
        return -1;
    }

    /**
     * Scans backward so the first match is the last chosen track in playlist order; -1 when none
     * is chosen.
     */
    public int lastSelectedIndex() {
        for (int i = tracks.size() - 1; i >= 0; i--) {
            if (isSelected(((Song) tracks.get(i)).getId()))
                return i;
        }
        return -1;
    }

    /**
     * Chooses exactly the tracks that were not chosen; for ids 10, 20, 30 with 20 chosen, the
     * result is 10 and 30.
     */
    public void selectInverse(View v) {
        try {
            ArrayList<Long> newSelection = new ArrayList<>();
            for (int i = 0; i < tracks.size(); i++) {
                if (!isSelected(((Song) tracks.get(i)).getId())) {
                    newSelection.add(((Song) tracks.get(i)).getId());
                }
            }
            selectedIds.clear();
            selectedIds.addAll(newSelection);
            listAdapter.notifyDataSetChanged();
            selectCountView.setText(String.format(Locale.getDefault(), "%d / %d", selectedIds.size(), tracks.size()));
        } catch (Exception ignored) {
        }
    }

    /**
     * Empties the choice but stays on this screen; the count then reads, for example, "0 / 12".
     */
    public void deSelectAllItems(View v) {
        try {
            selectedIds.clear();
            listAdapter.notifyDataSetChanged();
            selectCountView.setText(String.format(Locale.getDefault(), "%d / %d", selectedIds.size(), tracks.size()));
        } catch (Exception ignored) {
        }
    }

    /**
     * Rebuilds selectedIds by walking tracks, so ids missing from tracks are dropped and the rest
     * follow playlist order. With tracks 10, 20, 30 and selectedIds 30, 99, 10, the result is 10,
     * 30.
     */
    public void syncSelectedTracks() {
        try {
            ArrayList<Long> newSelection = new ArrayList<>();
            for (int i = 0; i < tracks.size(); i++) {
                if (isSelected(((Song) tracks.get(i)).getId())) {
                    newSelection.add(((Song) tracks.get(i)).getId());
                }
            }
            selectedIds.clear();
            selectedIds.addAll(newSelection);
        } catch (Exception ignored) {
        }
    }

    /**
     * Asks for a name and creates a new playlist holding the chosen ids; the name is trimmed, and
     * a blank entry only shows a toast.
     */
    public void showCreatePlaylistDialog() {
        try {
            LinearLayout dLayout = (LinearLayout) LayoutInflater.from(ActivityMultiSelectPlaylistSongs.this).inflate(R.layout.layout_dialog_create_playlist, null);
            EditText editText = (EditText) dLayout.findViewById(R.id.edit_text);
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(ActivityMultiSelectPlaylistSongs.this);
            alertDialogBuilder.setView(dLayout);

            alertDialogBuilder.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {

                            String enteredName = editText.getText().toString().trim();
                            if (!enteredName.isEmpty()) {
                                mainService.createPlaylistWithSongs(selectedIds, enteredName);
                                returnToPlaylist();
                            } else
                                try {
                                    mainService.showToast(getApplicationContext(), getString(R.string.empty_name), Toast.LENGTH_SHORT);
                                } catch (Exception ignored) {
                                }

                            // Both the create path and the blank-name path close the dialog, so a
                            // blank name has to be entered again from the menu.
                            dialog.cancel();
                        }
                    }
            );
            alertDialogBuilder.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    }
            );

            alertDialogBuilder.show();
        } catch (Exception ignored) {
        }
    }

    public void backButtonClicked(View v) {
        returnToPlaylist();
    }

    /**
     * Hands the current first visible row, its pixel offset and the view state to
     * ActivityPlaylistSongs, then finishes this screen.
     */
    public void returnToPlaylist() {
        try {
            int firstVisibleItem = 0;
            int top = 0;
            Parcelable state = null;

            // Reads whichever view is on screen, matching the type-4 grid choice made in
            // getPageView.
            if (mainService.getPlaylistSongsListType() == 4) {
                firstVisibleItem = gridView.getFirstVisiblePosition();
                // With no visible rows getChildAt(0) returns null, the exception lands in the
                // catch, no intent is started, and only finish runs.
                top = gridView.getChildAt(0).getTop();
                state = gridView.onSaveInstanceState();
            } else {
                firstVisibleItem = listView.getFirstVisiblePosition();
                top = listView.getChildAt(0).getTop();
                state = listView.onSaveInstanceState();
            }

            Intent intent = new Intent(getApplicationContext(), ActivityPlaylistSongs.class);
            try {
                intent.putExtra("tmp1", firstVisibleItem);
                intent.putExtra("tmp2", top);
                intent.putExtra("tmp5", state);
                intent.putExtra("intent_extra", "multiselect_playlist_songs");
                intent.putExtra("playlist_name", playlistName);
                // REORDER_TO_FRONT brings the existing playlist screen forward, and its extras
                // arrive through that screen's new intent.
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            } catch (Exception ignored) {
            }

            startActivity(intent);
        } catch (Exception ignored) {
        }
        // Runs even when building or starting the intent failed, so this screen always closes.
        finish();
    }
}
