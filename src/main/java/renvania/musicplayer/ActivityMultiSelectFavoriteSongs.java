/*
 * Shows the favorite tracks as a pick list and runs one bulk action on the ticked ones: play,
 * queue, shuffle, add to a playlist, remove from favorites, share or delete the files. Startup is
 * a chain of callbacks: onResume binds PreferencesService, that connection starts and binds
 * MainService, and the MainService connection loads the tracks, sets the bar visibility and
 * applies the scroll and preselected id carried in the intent. Taps and menu commands edit
 * selectedIds, which syncSelectedIds keeps in list order and limited to loaded tracks. A Timer
 * polls the service and posts now-playing updates to the main thread. Display preferences are read
 * in onCreate and checked again on each resume, recreating the activity when any has changed.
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
import app.model.Song;
import app.model.SongViewHolder;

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

/**
 * Multi-select screen over the tracks that mainService.getFavoriteSongs() returns. The selection is
 * kept as Long ids in selectedIds. Every action ends in returnToPreviousScreen(), which opens
 * ActivityFavoriteSongs with the scroll position and finishes this screen.
 */
public class ActivityMultiSelectFavoriteSongs extends BaseActivity implements PlaylistListener {

    /**
     * Created in onCreate on the main thread, so the timer's posts run there and may touch views.
     */
    Handler handler;
    SongListAdapter2 trackAdapter;
    ViewPager viewPager;
    LinearLayout rootLayout, headerLayout, bottomLayout;
    TextView headerText, selectCountText;
    ListView listView;
    GridView gridView;
    Timer timer;
    TimerTask updateTask;
    ImageView albumArtImage, playPauseImage;
    TextView songNameText, artistNameText;
    /**
     * Kept from onCreate to inflate the detached list and grid views.
     */
    LayoutInflater inflater;
    /**
     * Replaced by each reloadTracks call.
     */
    TrackPagerAdapter pagerAdapter;

    /**
     * Each setting has a plain field, read fresh from settings, and an applied copy holding the
     * value the current UI was built with; applyPreferences compares the pairs.
     */
    String languageSetting, appliedLanguage;
    int appFont, appliedFont;
    int textSize, appliedTextSize;
    float dayStartTime, appliedDayStartTime, dayEndTime, appliedDayEndTime;
    boolean amoledMode, appliedAmoledMode;

    SharedPreferences settings;
    /**
     * Raw lists: trackItems holds Song objects, while selectedIds and pendingDeleteIds hold Long
     * ids, which is why reads cast with (long) or (Song).
     */
    ArrayList trackItems, pendingDeleteIds, selectedIds;
    Intent serviceIntent;
    Intent preferencesIntent;
    Parcelable listViewState, gridViewState;
    /**
     * serviceBound decides in onResume whether the bind chain starts again or only the intent
     * extras are reapplied.
     */
    boolean serviceBound = false, preferencesBound = false;
    MainService mainService;
    PreferencesService preferencesService;
    boolean pendingFlag = false;
    boolean isPlaying = false;
    /**
     * Starts at -2 so the first timer tick that reads a different id fills the now-playing bar and
     * refreshes the list.
     */
    long currentSongId = -2;
    int themeMode = 0, appliedThemeMode = 0;
    int backgroundIndex = 0;
    int lightThemeColor = 0, appliedLightThemeColor = 0;
    int darkThemeColor = 0, appliedDarkThemeColor = 0;
    /**
     * Indexed by backgroundIndex, which applyAutoTheme returns in onCreate; an index outside 0 to
     * 2 throws inside applyWindowColors and is swallowed there.
     */
    int[] backgroundDrawables = {R.drawable.z_bk_1, R.drawable.z_bk_2, R.drawable.z_bk_3};
    /**
     * Held in fields so the item click listeners inside each dialog can cancel it.
     */
    AlertDialog menuDialog, playlistDialog;


    @Override
    public void onActivityResult(int i, int i2, Intent intent) {
        // A result with any other code, or a cancelled confirmation, leaves the selection and the
        // screen unchanged.
        super.onActivityResult(i, i2, intent);
        // Result of the system delete confirmation started in requestDeleteSelectedItems()
        if (i == 1236 && i2 == RESULT_OK) {
            try {
                // pendingDeleteIds holds only the positive selected ids that were sent in the
                // system delete request.
                mainService.removeTracks(pendingDeleteIds);
                // Cleared only after removeTracks returns; if it throws, the rest of the block is
                // skipped and the screen stays open.
                pendingDeleteIds.clear();
                returnToPreviousScreen();
                mainService.showToast(getApplicationContext(), getString(R.string.deleted_successfully), Toast.LENGTH_SHORT);
            } catch (Exception e){
            }
        }
    }

    /**
     * Runs on every resume through applyPreferences, so colors and background follow the current
     * backgroundIndex.
     */
    public void applyWindowColors(Activity activity) {
        try {
            Window window = activity.getWindow();
            // setStatusBarColor and setNavigationBarColor take effect only while this window flag
            // is set, so it is added first.
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(activity.getResources().getColor(R.color.topStatusBarColorMax));
            window.setNavigationBarColor(activity.getResources().getColor(R.color.bottomNavColorMax));
            window.setBackgroundDrawableResource(backgroundDrawables[backgroundIndex]);
        } catch (Exception e) {
        }
    }

    /**
     * Called once MainService is bound and again on loop changes. Before binding, mainService is
     * null and the first call throws, leaving every view as the layout sets it.
     */
    public void updateBarVisibility() {
        try {
            findViewById(R.id.extended_header_bar).setVisibility((mainService.isShowExtendedHeaderBar()) ? View.VISIBLE : View.GONE);
            findViewById(R.id.header_2_divider).setVisibility((mainService.isShowExtendedHeaderBar()) ? View.VISIBLE : View.GONE);
            // The bottom margin under the header is the inverse of the extended header: shown only
            // when that header is hidden.
            findViewById(R.id.header_margin_bottom).setVisibility((mainService.isShowExtendedHeaderBar()) ? View.GONE : View.VISIBLE);
            findViewById(R.id.extended_bottom_bar).setVisibility((mainService.isShowExtendedBottomBar()) ? View.VISIBLE : View.GONE);
            // Floating buttons need both the extended header hidden and the floating-buttons
            // option on.
            findViewById(R.id.floating_buttons_container).setVisibility(((!mainService.isShowExtendedHeaderBar() && mainService.isShowFloatingButtonsInLists())) ? View.VISIBLE : View.GONE);
            findViewById(R.id.bottom_1_divider).setVisibility((mainService.isShowExtendedBottomBar()) ? View.VISIBLE : View.GONE);
        } catch (Exception e){
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Theme, locale, font and text size are set before super.onCreate and setContentView so
        // the inflated layout picks them up. Any failure here leaves the defaults and the screen
        // still builds.
        try {
            settings = getApplicationContext().getSharedPreferences("my_settings", MODE_PRIVATE);
            languageSetting = settings.getString("language", "system");
            appliedLanguage = languageSetting;
            appFont = settings.getInt("app_font", 0);
            appliedFont = appFont;
            textSize = settings.getInt("app_text_size", 100);
            appliedTextSize = textSize;
            themeMode = settings.getInt("theme", 0);
            appliedThemeMode = themeMode;
            lightThemeColor = settings.getInt("theme_color_light", 0);
            appliedLightThemeColor = lightThemeColor;
            darkThemeColor = settings.getInt("theme_color_dark", 0);
            appliedDarkThemeColor = darkThemeColor;
            dayStartTime = settings.getFloat("day_start_time", 8);
            appliedDayStartTime = dayStartTime;
            dayEndTime = settings.getFloat("day_end_time", 20);
            appliedDayEndTime = dayEndTime;
            amoledMode = settings.getBoolean("use_amoled_in_day_night_mode", false);
            appliedAmoledMode = amoledMode;


            // The returned int becomes the index into backgroundDrawables used by
            // applyWindowColors.
            backgroundIndex = MediaUtils.applyAutoTheme(this, themeMode, dayStartTime, dayEndTime, lightThemeColor, darkThemeColor, amoledMode);
            MediaUtils.setAppLocale(this, languageSetting);
            MediaUtils.applyFontStyle(this, appFont);
            MediaUtils.applyTextSizeStyle(this, textSize);
        } catch (Exception e){
        }

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_multi_select_favorite_songs);
        rootLayout = (LinearLayout) findViewById(R.id.root);
        headerLayout = (LinearLayout) findViewById(R.id.header);
        bottomLayout = (LinearLayout) findViewById(R.id.bottom);
        headerText = (TextView) findViewById(R.id.header_txt);
        selectCountText = (TextView) findViewById(R.id.select_count_txt);
        inflater = LayoutInflater.from(this);
        // Both views are inflated detached. The pager later adds only one of them, chosen by
        // getFavoritesListType().
        listView = (ListView) inflater.inflate(R.layout.listview, null);
        gridView = (GridView) inflater.inflate(R.layout.gridview_small, null);
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        try {
            // Created here, before any click or restore can reach it; trackItems only exists after
            // reloadTracks.
            selectedIds = new ArrayList<>();
        } catch (Exception e){
        }
        albumArtImage = (ImageView) findViewById(R.id.album_art);
        songNameText = (TextView) findViewById(R.id.song_name);
        artistNameText = (TextView) findViewById(R.id.artist_name);
        playPauseImage = (ImageView) findViewById(R.id.play_pause);
        timer = new Timer();
        handler = new Handler();
        // Each tick only posts a Runnable, so all view changes happen on the handler's main-thread
        // queue. Both checks compare against the last seen value and touch views only on change.
        // Until mainService is bound, the calls throw and the tick does nothing.
        updateTask = new TimerTask() {
            @Override
            public void run() {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (isPlaying != mainService.isPlaybackActive()) {
                                isPlaying = mainService.isPlaybackActive();
                                if (isPlaying) {
                                    playPauseImage.setImageResource(R.drawable.pause_1);
                                } else {
                                    playPauseImage.setImageResource(R.drawable.play_1);
                                }
                            }
                        } catch (Exception e){
                        }
                        try {
                            if (currentSongId != mainService.getCurrentTrackId()) {
                                currentSongId = mainService.getCurrentTrackId();
                                songNameText.setText(mainService.getCurrentTrackTitle());
                                artistNameText.setText(mainService.getArtistName());
                                albumArtImage.setImageBitmap(mainService.getAlbumArtBitmap(getApplicationContext()));
                                // Refreshes rows so the adapter can redraw which row is the
                                // current track.
                                trackAdapter.notifyDataSetChanged();
                            }
                        } catch (Exception e){
                        }
                    }
                });
            }
        };
        // First tick after 100 ms, then one every 200 ms until onDestroy cancels the timer.
        timer.schedule(updateTask, 100, 200);
    }


    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        try {
            // Replaces the stored intent so the onResume that follows reads the new extras in
            // restoreScrollFromIntent.
            setIntent(intent);
        } catch (Exception e){
        }
        super.onNewIntent(intent);
    }

    @Override
    public void onDestroy() {
        try {
            // Each unbind runs only when its service is bound. If one call throws, the calls
            // after it in the same block are skipped.
            if (serviceBound) {
                mainService.removeListener(this);
                unbindService(mainServiceConnection);
                serviceBound = false;
            }
        } catch (Exception e){
        }
        try {
            if (preferencesBound) {
                unbindService(preferencesConnection);
                preferencesBound = false;
            }
        } catch (Exception e){
        }
        try {
            // Stops further ticks; without it the timer would keep posting work that reads a
            // finished activity.
            timer.cancel();
        } catch (Exception e){
        }
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        try {
            // While MainService is not yet bound, each resume starts PreferencesService in the
            // foreground and binds it, which in turn brings up MainService.
            if (!serviceBound) {
                preferencesIntent = new Intent(this, PreferencesService.class);
                startForegroundService(preferencesIntent);
                preferencesBound = bindService(preferencesIntent, preferencesConnection, BIND_AUTO_CREATE);
            }
        } catch (Exception e){
        }
        applyPreferences();
        if (serviceBound) {
            // Once bound, a resume applies extras from a newer intent delivered through
            // onNewIntent; on the first resume this waits for the connection callback instead.
            restoreScrollFromIntent();
        }
        super.onResume();
    }

    public void applyPreferences() {
        try {
            themeMode = settings.getInt("theme", 0);
            lightThemeColor = settings.getInt("theme_color_light", 0);
            darkThemeColor = settings.getInt("theme_color_dark", 0);
            languageSetting = settings.getString("language", "system");
            appFont = settings.getInt("app_font", 0);
            textSize = settings.getInt("app_text_size", 100);
            dayStartTime = settings.getFloat("day_start_time", 8);
            dayEndTime = settings.getFloat("day_end_time", 20);
            amoledMode = settings.getBoolean("use_amoled_in_day_night_mode", false);
            applyWindowColors(this);
            // A change in any single setting triggers recreate(). The applied copies are updated
            // first, so the comparison in the recreated activity starts from the new values.
            // Floats are compared exactly, e.g. 8.0 against 8.5 counts as a change.
            if (appliedThemeMode != themeMode || appliedLightThemeColor != lightThemeColor || appliedFont != appFont || !appliedLanguage.equals(languageSetting) || appliedDarkThemeColor != darkThemeColor || appliedDayStartTime != dayStartTime || appliedTextSize != textSize || appliedDayEndTime != dayEndTime || appliedAmoledMode != amoledMode) {
                appliedThemeMode = themeMode;
                appliedLightThemeColor = lightThemeColor;
                appliedDarkThemeColor = darkThemeColor;
                appliedDayStartTime = dayStartTime;
                appliedDayEndTime = dayEndTime;
                appliedAmoledMode = amoledMode;
                appliedFont = appFont;
                appliedLanguage = languageSetting;
                appliedTextSize = textSize;
                recreate();
            }
        } catch (Exception e){
        }
    }

    @Override
    public void onBackPressed() {
        // Back does not just pop this screen: it goes through returnToPreviousScreen so the
        // favorites screen receives the current scroll position.
        returnToPreviousScreen();
    }


    ServiceConnection mainServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            try {
                MainService.LocalBinder localBinder = (MainService.LocalBinder) binder;
                mainService = localBinder.getService();
                serviceBound = true;
                // Registers for the PlaylistListener callbacks below; onDestroy removes it before
                // unbinding.
                mainService.addListener(ActivityMultiSelectFavoriteSongs.this);
            } catch (Exception e){
            }
            // These run even if the cast or listener call threw. reloadTracks must come before
            // restoreScrollFromIntent, which needs trackItems, trackAdapter and views that already
            // have an adapter.
            updateBarVisibility();
            reloadTracks();
            restoreScrollFromIntent();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Only the flag is cleared; mainService keeps its last reference.
            serviceBound = false;
        }
    };

    ServiceConnection preferencesConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            try {
                PreferencesService.LocalBinder localBinder = (PreferencesService.LocalBinder) binder;
                preferencesService = localBinder.getService();
                preferencesBound = true;
            } catch (Exception e){
            }
            try {
                // MainService is started only after preferencesService is set, so reloadTracks can
                // read getFavoriteSongsDisplaySettings() from it.
                serviceIntent = new Intent(getApplicationContext(), MainService.class);
                startForegroundService(serviceIntent);
                bindService(serviceIntent, mainServiceConnection, BIND_AUTO_CREATE);
            } catch (Exception e){}
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            preferencesBound = false;
        }
    };


    public void restoreScrollFromIntent() {
        try {
            // Extras "tmp1" and "tmp2" are the first visible position and its top offset in
            // pixels; "tmp3" is an id to preselect. A missing extra reads as -1, which skips that
            // step.
            int tmp1 = getIntent().getIntExtra("tmp1", -1);
            int tmp2 = getIntent().getIntExtra("tmp2", -1);
            getIntent().getParcelableExtra("tmp5");
            long tmp3 = getIntent().getLongExtra("tmp3", -1);
            // Removing the extras after reading makes each intent apply once, so a later resume
            // does not jump the scroll back or reselect a track the user cleared.
            getIntent().removeExtra("tmp1");
            getIntent().removeExtra("tmp2");
            getIntent().removeExtra("tmp3");
            getIntent().removeExtra("tmp5");
            getIntent().removeExtra("intent_extra");
            if (tmp1 != -1) {
                // List type 4 is the grid, which is positioned by item only, while the list also
                // restores the pixel offset, e.g. position 12 with offset -40 shows row 12
                // scrolled 40 px up.
                if (mainService.getFavoritesListType() == 4) {
                    gridView.setSelection(tmp1);
                } else {
                    listView.setSelectionFromTop(tmp1, tmp2);
                }
            }
            if (tmp3 != -1 && !isSelected(tmp3)) {
                // The id is appended without checking trackItems; the next syncSelectedIds drops
                // it if it is not in the list. An id already selected is not added again.
                selectedIds.add(tmp3);
                trackAdapter.notifyDataSetChanged();
                // The counter reads "selected / total", e.g. "1 / 25" after preselecting one of 25
                // loaded tracks.
                selectCountText.setText(String.format(Locale.getDefault(), "%d / %d", selectedIds.size(), trackItems.size()));
            }
        } catch (Exception e){
        }
    }

    /**
     * Rebuilds the page and adapter from mainService.getFavoriteSongs(). selectedIds is not
     * touched, so the selection survives a reload, and ids no longer in the list stay until the
     * next syncSelectedIds.
     */
    public void reloadTracks() {
        try {
            // Scroll states are saved before the old adapter is replaced and restored after the
            // new one is set, so a reload keeps the visible position.
            listViewState = listView.onSaveInstanceState();
            gridViewState = gridView.onSaveInstanceState();
        } catch (Exception e){
        }
        pagerAdapter = new TrackPagerAdapter(1, new String[]{getString(R.string.tracks)});
        viewPager.setAdapter(pagerAdapter);
        try {
            // A fresh list is made before the fetch, so if getFavoriteSongs throws, trackItems is
            // empty rather than null.
            trackItems = new ArrayList<>();
            trackItems.addAll(mainService.getFavoriteSongs());
        } catch (Exception e){
        }
        try {
            // One adapter backs both views; only the view chosen by the pager is shown.
            // preferencesService must already be bound, which the connection order guarantees.
            trackAdapter = new SongListAdapter2(ActivityMultiSelectFavoriteSongs.this, trackItems, mainService.getFavoritesListType(), preferencesService.getFavoriteSongsDisplaySettings(), mainService.isReadEmbeddedAlbumArts(), mainService.isJAudioTagger(), mainService.isReadAlbumArtsFromFilePaths(), mainService.isHighlightPlayingTrackInLists(), mainService.isLoadAlbumArtsInLists(), mainService.isExtraSpacingInListMenu(), false);
            listView.setAdapter(trackAdapter);
            gridView.setAdapter(trackAdapter);
        } catch (Exception e){
        }
        try {
            listView.onRestoreInstanceState(listViewState);
            gridView.onRestoreInstanceState(gridViewState);
        } catch (Exception e){
        }
    }

    /**
     * True only for the id the timer last read from mainService.getCurrentTrackId().
     */
    public boolean isCurrentSong(long id) {
        return id == currentSongId;
    }

    /**
     * Uses contains on the boxed id, so it matches by Long value, not by reference.
     */
    public boolean isSelected(long id) {
        return selectedIds.contains(id);
    }

    /**
     * A pager with a fixed page count and titles, here always one page holding either the list or
     * the grid.
     */
    public class TrackPagerAdapter extends PagerAdapter {
        int pageCount;
        String[] titles;

        public TrackPagerAdapter(int size, String[] titles) {
            super();
            this.pageCount = size;
            this.titles = titles;
        }

        @Override
        public int getCount() {
            return pageCount;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            ((ViewPager) container).removeView((View) object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View pageView = getPageView(position);
            ((ViewPager) container).addView(pageView, 0);
            return pageView;
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == (View) arg1;
        }

        public View getPageView(int position) {
            // Only position 0 has content; any other position yields null.
            if (position == 0) {
                if (mainService.getFavoritesListType() == 4) {
                    return gridView;
                }
                return listView;
            }
            return null;
        }
    }

    /**
     * The selection is copied into a long[] in its current order. The first id starts playing,
     * then the whole array becomes the playing list labelled with the favorites title.
     */
    public void playSelectedItems(View v) {
        try {
            // An empty selection only shows a toast and the screen stays open; the same guard
            // appears in each bulk action below.
            if (selectedIds.size() > 0) {
                long[] playIds = new long[selectedIds.size()];
                for (int i = 0; i < selectedIds.size(); i++) {
                    playIds[i] = (long) selectedIds.get(i);
                }
                mainService.playTrackNow(playIds[0]);
                mainService.setPlaylistSource(playIds, "", getString(R.string.favorites), false, true);
                returnToPreviousScreen();
                mainService.showToast(getApplicationContext(), getResources().getString(R.string.playing_selected_tracks), Toast.LENGTH_SHORT);
            } else {
                mainService.showToast(getApplicationContext(), getResources().getString(R.string.no_track_selected), Toast.LENGTH_SHORT);
            }
        } catch (Exception e){
        }
    }

    /**
     * Passes all selected ids, in selection order, to addAllToQueueNext and then leaves the
     * screen.
     */
    public void playSelectedItemsNext(View v) {
        try {
            if (selectedIds.size() > 0) {
                long[] playIds = new long[selectedIds.size()];
                for (int i = 0; i < selectedIds.size(); i++) {
                    playIds[i] = (long) selectedIds.get(i);
                }
                mainService.addAllToQueueNext(playIds);
                returnToPreviousScreen();
            } else {
                mainService.showToast(getApplicationContext(), getResources().getString(R.string.no_track_selected), Toast.LENGTH_SHORT);
            }
        } catch (Exception e){
        }
    }

    /**
     * Same copy as above, handed to enqueueAllLast before leaving.
     */
    public void addSelectedItemsToQueue(View v) {
        try {
            if (selectedIds.size() > 0) {
                long[] playIds = new long[selectedIds.size()];
                for (int i = 0; i < selectedIds.size(); i++) {
                    playIds[i] = (long) selectedIds.get(i);
                }
                mainService.enqueueAllLast(playIds);
                returnToPreviousScreen();
            } else {
                mainService.showToast(getApplicationContext(), getResources().getString(R.string.no_track_selected), Toast.LENGTH_SHORT);
            }
        } catch (Exception e){
        }
    }

    public void removeSelectedItemsFromFavorites(View v) {
        try {
            if (selectedIds.size() > 0) {
                // The live selectedIds list is passed, not a copy or array.
                mainService.removeFavorites(selectedIds);
                returnToPreviousScreen();
            } else {
                mainService.showToast(getApplicationContext(), getResources().getString(R.string.no_track_selected), Toast.LENGTH_SHORT);
            }
        } catch (Exception e){
        }
    }

    // Asks the system to confirm deletion of the selected media files; ids that are not positive are skipped
    private void requestDeleteSelectedItems() {
        // A new list on each request, so ids from an earlier cancelled request are never removed
        // by a later confirmation.
        pendingDeleteIds = new ArrayList<>();
        ArrayList<Uri> uris = new ArrayList();
        for (int i = 0; i < selectedIds.size(); i++) {
            if ((long)selectedIds.get(i) > 0) {
                pendingDeleteIds.add(selectedIds.get(i));
                uris.add(ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, (long) selectedIds.get(i)));
            }
        }
        if (uris.size() < selectedIds.size()) {
            // The format argument is the count of skipped ids, e.g. 5 selected with 3 positive ids
            // reports 2.
            mainService.showToastMessage(String.format(Locale.getDefault(), getString(R.string.no_write_permission_for_this_many_files), selectedIds.size() - uris.size()));
        }
        if (uris.size() > 0) {
            // subList over the full range yields a List view of all collected uris for
            // createDeleteRequest.
            List<Uri> list = uris.subList(0, uris.size());
            // MediaStore.createDeleteRequest is available from API level 30; the system shows its
            // own confirmation and reports back through onActivityResult with request code 1236.
            PendingIntent pi = MediaStore.createDeleteRequest(getContentResolver(), list);
            try {
                // Starting the request in a try means a failure to launch leaves the screen open
                // with the selection unchanged.
                startIntentSenderForResult(pi.getIntentSender(), 1236, null, 0, 0, 0);
            } catch (Exception e){
            }
        }
    }

    public void checkAndDeleteSelectedItems(View v) {
        try {
            if (selectedIds.size() != 0) {
                requestDeleteSelectedItems();
            } else {
                mainService.showToast(getApplicationContext(), getResources().getString(R.string.no_track_selected), Toast.LENGTH_SHORT);
            }
        } catch (Exception e){
        }
    }

    @Override
    public void onSortChanged(String sort) {}

    /**
     * Recomputes only bar visibility; the list is left as it is.
     */
    @Override
    public void onLoopChanged(boolean loop) {
        // Loop changes can switch the extended bottom bar, so visibility is recomputed.
        updateBarVisibility();
    }

    @Override
    public void onRepeatChanged(boolean repeat) {
        // Rebuilds the list from the service while keeping the current selection.
        reloadTracks();
    }

    @Override
    public void onShuffleChanged(boolean shuffle) {
        // Closes without going through returnToPreviousScreen, so no scroll position is passed on.
        finish();
    }

    public void nextButtonClicked(View v) {
        try {
            mainService.playNext();
        } catch (Exception e){
        }
    }

    public void prevButtonClicked(View v) {
        try {
            mainService.skipBackOrPrevious();
        } catch (Exception e){
        }
    }

    public void playPauseButtonClicked(View v) {
        try {
            // Decides by isPlaying as last seen by the timer, which can lag the service by up to
            // one 200 ms tick.
            if (isPlaying) {
                mainService.pauseOrStopPlayback();
            } else {
                mainService.resumePlayback();
            }
        } catch (Exception e){
        }
    }

    public void backButtonClicked(View v) {
        returnToPreviousScreen();
    }

    public void bottomClicked(View v) {
        // REORDER_TO_FRONT in openPlayerActivity brings an existing player screen forward instead
        // of stacking a new one.
        openPlayerActivity();
    }


    public void songClicked(View v) {
        try {
            // The row's tag must be a SongViewHolder whose songId is the row's track id.
            if (isSelected(((SongViewHolder) v.getTag()).songId)) {
                // The cast to Long makes this remove(Object), removing by value; without it a long
                // would not compile here, and an int would remove by position.
                selectedIds.remove((Long) ((SongViewHolder) v.getTag()).songId);
                ((LinearLayout)v.findViewById(R.id.selector)).setBackgroundResource(R.color.multiUnselectedColor);
                ((ImageView)v.findViewById(R.id.check_box_img)).setVisibility(View.GONE);
            } else {
                selectedIds.add((Long) ((SongViewHolder) v.getTag()).songId);
                ((LinearLayout)v.findViewById(R.id.selector)).setBackgroundResource((mainService.getFavoritesListType() == 4) ? R.drawable.z_view_bk14 : R.color.multiSelectedColor);
                ((ImageView)v.findViewById(R.id.check_box_img)).setVisibility(View.VISIBLE);
            }
            // Puts the selection back in list order and drops ids not in trackItems, e.g. list ids
            // [5, 7, 9] with selection [9, 5] become [5, 9].
            syncSelectedIds();
            selectCountText.setText(String.format(Locale.getDefault(), "%d / %d", selectedIds.size(), trackItems.size()));
            // When mainService.isCancelSelectionModeOnZero() is true, deselecting the last track leaves the
            // screen.
            if (mainService.isCancelSelectionModeOnZero() && selectedIds.size() == 0) {
                returnToPreviousScreen();
            }
        } catch (Exception e){
        }
    }

    public void openSongMenu(View v) {}


    /**
     * Opens the player screen without finishing this one, so the selection stays when the user
     * comes back.
     */
    public void openPlayerActivity() {
        try {
            Intent intent = new Intent(getApplicationContext(), ActivityPlayer.class);
            try {
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            } catch (Exception e){
            }
            startActivity(intent);
        } catch (Exception e){
        }
    }

    /**
     * Rebuilds the selection in list order with one id per loaded track, replacing any earlier
     * order or stray ids.
     */
    public void selectAllItems(View v) {
        try {
            selectedIds.clear();
            for (int i = 0; i < trackItems.size(); i++) {
                selectedIds.add(((Song) trackItems.get(i)).getId());
            }
            trackAdapter.notifyDataSetChanged();
            selectCountText.setText(String.format(Locale.getDefault(), "%d / %d", selectedIds.size(), trackItems.size()));
        } catch (Exception e){
        }
    }

    public void deSelectAllItems(View v) {
        try {
            selectedIds.clear();
            trackAdapter.notifyDataSetChanged();
            selectCountText.setText(String.format(Locale.getDefault(), "%d / %d", selectedIds.size(), trackItems.size()));
        } catch (Exception e){
        }
    }

    /**
     * The complement is built before clearing, since isSelected reads selectedIds, e.g. ids [1, 2,
     * 3, 4] with {2} selected become [1, 3, 4].
     */
    public void selectInverse(View v) {
        try {
            ArrayList<Long> resultIds = new ArrayList<>();
            for (int i = 0; i < trackItems.size(); i++) {
                if (!isSelected(((Song) trackItems.get(i)).getId())) {
                    resultIds.add(((Song) trackItems.get(i)).getId());
                }
            }
            selectedIds.clear();
            selectedIds.addAll(resultIds);
            trackAdapter.notifyDataSetChanged();
            selectCountText.setText(String.format(Locale.getDefault(), "%d / %d", selectedIds.size(), trackItems.size()));
        } catch (Exception e){
        }
    }

    /**
     * Fills the gap between the first and last selected rows, e.g. rows a to e with b and d
     * selected yield b, c, d.
     */
    public void selectInterval(View v) {
        try {
            // With fewer than two ids there is no range to fill and nothing changes.
            if (selectedIds.size() < 2) {
                return;
            }
            // If no selected id is in trackItems both indexes are -1, get(-1) throws before the
            // clear, and the selection is unchanged.
            int firstIndex = findFirstSelectedIndex();
            int lastIndex = findLastSelectedIndex();
            ArrayList<Long> resultIds = new ArrayList<>();
            for (int i = firstIndex; i <= lastIndex; i++) {
                resultIds.add(((Song) trackItems.get(i)).getId());
            }
            selectedIds.clear();
            selectedIds.addAll(resultIds);
            trackAdapter.notifyDataSetChanged();
            selectCountText.setText(String.format(Locale.getDefault(), "%d / %d", selectedIds.size(), trackItems.size()));
        } catch (Exception e){
        }
    }

    /**
     * Scans from the top and returns the first row whose id is selected, or -1 when none is.
     */
    public int findFirstSelectedIndex() {
        for (int i = 0; i < trackItems.size(); i++) {
            if (isSelected(((Song) trackItems.get(i)).getId())) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Same scan from the bottom, so for one selected row both methods return the same index.
     */
    public int findLastSelectedIndex() {
        for (int i = trackItems.size()-1; i >= 0; i--) {
            if (isSelected(((Song) trackItems.get(i)).getId())) {
                return i;
            }
        }
        return -1;
    }

    public void shareSelectedItems(View v) {
        try {
            if (selectedIds.size() > 0) {
                // returnToPreviousScreen runs first, so the favorites screen is started and this
                // one finishing before the chooser is launched on top.
                returnToPreviousScreen();
                ArrayList<Uri> shareUris = new ArrayList();
                for (int i = 0; i < selectedIds.size(); i++) {
                    // Each id becomes a content uri under MediaStore external audio; ids that are
                    // not positive still produce a uri here.
                    shareUris.add(ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, (long) selectedIds.get(i)));
                }
                Intent shareIntent = new Intent(Intent.ACTION_SEND_MULTIPLE);
                shareIntent.setType("audio/*");
                shareIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, shareUris);
                startActivity(Intent.createChooser(shareIntent, getResources().getString(R.string.share_tracks)));
            } else {
                mainService.showToast(getApplicationContext(), getResources().getString(R.string.no_track_selected), Toast.LENGTH_SHORT);
            }
        } catch (Exception e){
        }
    }

    public void shuffleButtonClicked(View v) {
        try {
            if (selectedIds.size() > 0) {
                long[] playIds = new long[selectedIds.size()];
                for (int i = 0; i < selectedIds.size(); i++) {
                    playIds[i] = (long) selectedIds.get(i);
                }
                // Start from a random selected track
                Random random = new Random();
                long startId = (long) selectedIds.get(random.nextInt(selectedIds.size()));
                mainService.playTrackNow(startId);
                // The playing list gets the ids in selection order, not shuffled; the call after
                // it passes 3 to setRepeatMode.
                mainService.setPlaylistSource(playIds, "", getString(R.string.favorites), false, true);
                mainService.setRepeatMode(3);
                returnToPreviousScreen();
            } else {
                mainService.showToast(getApplicationContext(), getResources().getString(R.string.no_track_selected), Toast.LENGTH_SHORT);
            }
        } catch (Exception e){
        }
    }

    public void menuButtonClicked(View v) {
        try {
            // Each menu row runs its action and then cancels the dialog; actions that leave the
            // screen still reach the cancel call.
            LinearLayout menuContent = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.layout_dialog_menu_multi_select_playlist_tracks, null);
            LinearLayout playItem = (LinearLayout) menuContent.findViewById(R.id.play);
            LinearLayout play_nextItem = (LinearLayout) menuContent.findViewById(R.id.enqueue_next);
            LinearLayout enqueueItem = (LinearLayout) menuContent.findViewById(R.id.enqueue_last);
            LinearLayout addItem = (LinearLayout) menuContent.findViewById(R.id.add_to_playlist);
            LinearLayout removeItem = (LinearLayout) menuContent.findViewById(R.id.remove);
            LinearLayout shareItem = (LinearLayout) menuContent.findViewById(R.id.share);
            LinearLayout deleteItem = (LinearLayout) menuContent.findViewById(R.id.delete);
            LinearLayout selectAllItem = (LinearLayout) menuContent.findViewById(R.id.select_all);
            LinearLayout deSelectAllItem = (LinearLayout) menuContent.findViewById(R.id.deselect_all);
            LinearLayout selectRangeItem = (LinearLayout) menuContent.findViewById(R.id.select_range);
            LinearLayout selectInverseItem = (LinearLayout) menuContent.findViewById(R.id.select_inverse);
            playItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    playSelectedItems(null);
                    menuDialog.cancel();
                }
            });
            play_nextItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    playSelectedItemsNext(null);
                    menuDialog.cancel();
                }
            });
            enqueueItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    addSelectedItemsToQueue(null);
                    menuDialog.cancel();
                }
            });
            addItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Passes the outer menu button view; openPlaylistChooserSelectedItems does not
                    // use its argument.
                    openPlaylistChooserSelectedItems(v);
                    menuDialog.cancel();
                }
            });
            removeItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    removeSelectedItemsFromFavorites(null);
                    menuDialog.cancel();
                }
            });
            shareItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    shareSelectedItems(null);
                    menuDialog.cancel();
                }
            });
            deleteItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    checkAndDeleteSelectedItems(null);
                    menuDialog.cancel();
                }
            });
            selectAllItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectAllItems(null);
                    menuDialog.cancel();
                }
            });
            deSelectAllItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    deSelectAllItems(null);
                    menuDialog.cancel();
                }
            });
            selectRangeItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectInterval(null);
                    menuDialog.cancel();
                }
            });
            selectInverseItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectInverse(null);
                    menuDialog.cancel();
                }
            });
            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(ActivityMultiSelectFavoriteSongs.this);
            dialogBuilder.setView(menuContent);
            menuDialog = dialogBuilder.show();
        } catch (Exception e){
        }
    }



    /**
     * Reuses the playlist-tracks popup menu and retitles its remove entry for favorites; every
     * entry maps to one of the same actions as the dialog menu.
     */
    public void menuButtonPopupClicked(View v) {
        try {
            PopupMenu popup = new PopupMenu(this, v);
            MenuInflater inflater = getMenuInflater();
            inflater.inflate(R.menu.menu_multi_select_playlist_tracks, popup.getMenu());
            popup.getMenu().findItem(R.id.remove_selected_from_playlist).setTitle(getString(R.string.remove_from_favorites));
            popup.show();
            // The listener is set after show(), which still works because clicks arrive later on
            // the main thread.
            popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem menuItem) {
                    try {
                        if (menuItem.getItemId() == R.id.select_all) {
                            selectAllItems(null);
                        } else if (menuItem.getItemId() == R.id.deselect_all) {
                            deSelectAllItems(null);
                        } else if (menuItem.getItemId() == R.id.select_interval) {
                            selectInterval(null);
                        } else if (menuItem.getItemId() == R.id.select_inverse) {
                            selectInverse(null);
                        } else if (menuItem.getItemId() == R.id.play_selected) {
                            playSelectedItems(null);
                        } else if (menuItem.getItemId() == R.id.play_selected_next) {
                            playSelectedItemsNext(null);
                        } else if (menuItem.getItemId() == R.id.add_selected_to_queue) {
                            addSelectedItemsToQueue(null);
                        } else if (menuItem.getItemId() == R.id.add_selected_to_playlist) {
                            openPlaylistChooserSelectedItems(v);
                        } else if (menuItem.getItemId() == R.id.remove_selected_from_playlist) {
                            removeSelectedItemsFromFavorites(null);
                        } else if (menuItem.getItemId() == R.id.share_selected) {
                            shareSelectedItems(null);
                        } else if (menuItem.getItemId() == R.id.delete_selected) {
                            checkAndDeleteSelectedItems(null);
                        }
                    } catch (Exception e){
                    }
                    return true;
                }
            });
        } catch (Exception e){
        }
    }

    public void openPlaylistChooserPopupSelectedItems(View v) {
        try {
            if (selectedIds.size() > 0) {
                PopupMenu popup = new PopupMenu(this, v);
                MenuInflater inflater = getMenuInflater();
                inflater.inflate(R.menu.menu_add_to_playlist, popup.getMenu());
                try {
                    // Each item's id is its index in getSortedPlaylists(). addToPlaylistByIndex looks
                    // that index up again, so the playlist order must not change between showing
                    // the menu and the click.
                    for (int i=0; i<mainService.getSortedPlaylists().size(); i++) {
                        // Group 1 with order i+1 places the playlists after the inflated items,
                        // which use the default order 0.
                        popup.getMenu().add(1, i, i + 1, ((Playlist2) mainService.getSortedPlaylists().get(i)).getName());
                    }
                } catch (Exception e){
                }
                popup.show();
                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem menuItem) {
                        try {
                            // make_playlist is checked first; every other id is taken as a
                            // playlist index.
                            if (menuItem.getItemId() == R.id.make_playlist) {
                                showCreatePlaylistDialog();
                            } else {
                                addToPlaylistByIndex(menuItem.getItemId());
                            }
                        } catch (Exception e){
                        }
                        return true;
                    }
                });
            } else {
                mainService.showToast(getApplicationContext(), getResources().getString(R.string.no_track_selected), Toast.LENGTH_SHORT);
            }
        } catch (Exception e){
        }
    }

    /**
     * Builds a dialog with a new-playlist row followed by one text row and one divider per
     * playlist, in getSortedPlaylists() order. Unlike the popup variant, it has no empty-selection
     * guard.
     */
    public void openPlaylistChooserSelectedItems(View v) {
        try {
            LayoutInflater inflater = LayoutInflater.from(this);
            LinearLayout addToPlaylistLayout = (LinearLayout) inflater.inflate(R.layout.layout_dialog_menu_playlists_list, null);
            LinearLayout new_playlistItem = (LinearLayout) addToPlaylistLayout.findViewById(R.id.new_playlist);
            LinearLayout playlistsContainer = (LinearLayout) addToPlaylistLayout.findViewById(R.id.items_container);
            new_playlistItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showCreatePlaylistDialog();
                    playlistDialog.cancel();
                }
            });
            for (int i=0; i<mainService.getSortedPlaylists().size(); i++) {
                // Inflating with the parent and false gives each row its layout params without
                // attaching it, so it can be added to items_container instead.
                TextView textView = (TextView) inflater.inflate(R.layout.layout_playlist_item_text, (ViewGroup)addToPlaylistLayout, false);
                LinearLayout divider = (LinearLayout) inflater.inflate(R.layout.layout_playlist_item_divider, (ViewGroup)addToPlaylistLayout, false);
                textView.setText(((Playlist2)mainService.getSortedPlaylists().get(i)).getName());
                // The tag carries the name, which the click hands to addToPlaylistByName instead
                // of an index.
                textView.setTag(((Playlist2)mainService.getSortedPlaylists().get(i)).getName());
                textView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        addToPlaylistByName((String)v.getTag());
                        playlistDialog.cancel();
                    }
                });
                playlistsContainer.addView(textView);
                playlistsContainer.addView(divider);
            }
            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(ActivityMultiSelectFavoriteSongs.this);
            dialogBuilder.setView(addToPlaylistLayout);
            playlistDialog = dialogBuilder.show();
        } catch (Exception e){
        }
    }

    public void showCreatePlaylistDialog() {
        try {
            LinearLayout dialogLayout = (LinearLayout) (LayoutInflater.from(this)).inflate(R.layout.layout_dialog_create_playlist, null);
            final EditText input = (EditText) dialogLayout.findViewById(R.id.edit_text);
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(ActivityMultiSelectFavoriteSongs.this);
            alertDialog.setView(dialogLayout);
            alertDialog.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    // The name is trimmed, so an input of only spaces becomes empty and only shows
                    // a toast; the dialog closes either way.
                    String name = input.getText().toString().trim();
                    if (!name.isEmpty()) {
                        // The new playlist receives the current selectedIds, then the screen is
                        // left.
                        mainService.createPlaylistWithSongs(selectedIds, name);
                        returnToPreviousScreen();
                    } else {
                        try {
                            mainService.showToast(getApplicationContext(), getString(R.string.empty_name), Toast.LENGTH_SHORT);
                        } catch (Exception e){
                        }
                    }
                    dialog.cancel();
                }
            });
            alertDialog.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
            alertDialog.show();
        } catch (Exception e){
        }
    }

    /**
     * Rebuilds selectedIds from trackItems: the result follows list order, holds each listed id
     * once even if selectedIds had it twice, and drops ids not loaded, e.g. selection [7, 3, 7,
     * 99] over list [3, 5, 7] becomes [3, 7].
     */
    public void syncSelectedIds() {
        try {
            ArrayList<Long> resultIds = new ArrayList<>();
            for (int i = 0; i < trackItems.size(); i++) {
                if (isSelected(((Song) trackItems.get(i)).getId()))
                    resultIds.add(((Song) trackItems.get(i)).getId());
            }
            selectedIds.clear();
            selectedIds.addAll(resultIds);
        } catch (Exception e){
        }
    }

    public void addToPlaylistByIndex(int index) {
        try {
            // index is a position in getSortedPlaylists(). An out-of-range value throws and the
            // screen stays open.
            mainService.addSongsToPlaylist(((Playlist2) mainService.getSortedPlaylists().get(index)).getName(), selectedIds);
            returnToPreviousScreen();
        } catch (Exception e){
        }
    }

    /**
     * The name comes from a row tag in the playlist dialog; a failed add leaves the screen open.
     */
    public void addToPlaylistByName(String name) {
        try {
            mainService.addSongsToPlaylist(name, selectedIds);
            returnToPreviousScreen();
        } catch (Exception e){
        }
    }

    /**
     * Carries the current scroll position back to ActivityFavoriteSongs and closes this screen.
     * The grid or list is picked by the same list type 4 check used elsewhere.
     */
    public void returnToPreviousScreen() {
        try {
            int tmp1, tmp2;
            Parcelable tmp5;
            if (mainService.getFavoritesListType() == 4) {
                tmp1 = gridView.getFirstVisiblePosition();
                // tmp2 is the top of the first visible child in pixels, negative when that row is
                // partly scrolled off. With no visible child, getChildAt(0) is null and the throw
                // skips starting ActivityFavoriteSongs.
                tmp2 = gridView.getChildAt(0).getTop();
                tmp5 = gridView.onSaveInstanceState();
            } else {
                tmp1 = listView.getFirstVisiblePosition();
                tmp2 = listView.getChildAt(0).getTop();
                tmp5 = listView.onSaveInstanceState();
            }
            Intent intent = new Intent(getApplicationContext(), ActivityFavoriteSongs.class);
            try {
                intent.putExtra("tmp1", tmp1);
                intent.putExtra("tmp2", tmp2);
                intent.putExtra("tmp5", tmp5);
                intent.putExtra("intent_extra", "multiselect_favorite_songs");
                // REORDER_TO_FRONT brings an existing ActivityFavoriteSongs forward, which then
                // receives the extras through onNewIntent rather than as a new instance.
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            } catch (Exception e){
            }
            startActivity(intent);
        } catch (Exception e){
        }
        // Outside the try, so the screen closes even when reading the scroll position or starting
        // the activity fails.
        finish();
    }
}
