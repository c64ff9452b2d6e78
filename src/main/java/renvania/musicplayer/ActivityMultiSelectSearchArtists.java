/*
 * Multi-select screen for artists reached from search. The user ticks artists, the song ids of
 * every ticked artist are collected, and play, enqueue, playlist, share and delete actions run on
 * those ids through MainService. onResume starts and binds PreferencesService, and its connection
 * in turn starts and binds MainService. Only once MainService is connected does the screen read
 * the search query, set up its bars, fill the artist list and apply the scroll position and
 * initial selection from the launching intent. A timer polls the service to keep the now-playing
 * bar current, while selectedArtists and selectedIds hold the selection that every action reads.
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
import android.os.Build;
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

import androidx.annotation.RequiresApi;
import androidx.appcompat.app.AlertDialog;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.model.Playlist;
import app.model.Playlist2;
import app.model.PlaylistListener;
import app.model.SongViewHolder;
import power.amp.musicplayer.pi.audioplayer.R;
import app.ui.BaseActivity;
import app.ui.MediaUtils;
import app.ui.MultiSelectArtistAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Registered as a PlaylistListener with MainService once bound, so the service's callbacks below
 * can reload, relayout or close this screen.
 */
public class ActivityMultiSelectSearchArtists extends BaseActivity implements PlaylistListener {

    TextView headerText;
    ImageView albumArtImage;
    ImageView playPauseImage;
    TextView artistNameText;
    TextView songNameText;
    TextView selectCountText;
    /**
     * listView and gridView are built once and never shown together; the pager shows one of them,
     * and both get the same adapter.
     */
    ListView listView;
    GridView gridView;
    ViewPager viewPager;
    MultiSelectArtistAdapter artistAdapter;
    /**
     * Raw list of Playlist items, one per artist, filled in loadArtists. Its order is the order
     * used by select all, select range, select inverse and the count text.
     */
    ArrayList artists;
    /**
     * Song ids of all selected artists, appended in selection order. A song credited to two
     * selected artists appears twice.
     */
    ArrayList selectedIds;
    /**
     * Playlist objects of the selected artists. Membership is always tested by name, never by
     * object identity.
     */
    ArrayList selectedArtists;
    /**
     * Ids handed to the system delete request, kept until onActivityResult so that exactly those
     * ids are removed from the service after the user confirms.
     */
    ArrayList pendingDeleteIds;
    LayoutInflater layoutInflater;
    LinearLayout rootLayout;
    LinearLayout headerLayout;
    LinearLayout bottomLayout;
    /**
     * Scroll states captured before loadArtists replaces the adapters and restored right after, so
     * a reload keeps the scroll position.
     */
    Parcelable listState;
    Parcelable gridState;
    AlertDialog playlistDialog;
    AlertDialog menuDialog;

    ArtistsPagerAdapter pagerAdapter;
    Handler handler;
    Timer timer;
    TimerTask timerTask;
    /**
     * Playback state the play/pause icon was last drawn for. The poll redraws the icon only when
     * the service reports a different state.
     */
    boolean isPlaying = false;
    /**
     * Starts at -2, so the first poll that reads a different track id fills the now-playing bar.
     */
    long lastSongId = -2;
    String searchQuery = "";

    // user settings
    SharedPreferences settings;
    /**
     * Each setting comes in a pair: the plain field holds the value last read from preferences,
     * and the applied field holds the value this instance was built with. applyPreferences
     * recreates the activity when any pair differs.
     */
    String language;
    String appliedLanguage;
    int theme = 0;
    int appliedTheme = 0;
    boolean fixedHeader = false;
    int appFont;
    int appliedAppFont;
    int textSize;
    int appliedTextSize;
    int backgroundIndex = 0;
    int themeColorLight = 0;
    int appliedColorLight = 0;
    int themeColorDark = 0;
    int appliedColorDark = 0;
    float dayStartTime;
    float appliedDayStartTime;
    float dayEndTime;
    float appliedDayEndTime;
    boolean amoled;
    boolean appliedAmoled;
    /**
     * Window backgrounds, indexed by the backgroundIndex that applyAutoTheme returns in onCreate.
     */
    int[] backgroundDrawables = new int[]{R.drawable.z_bk_1, R.drawable.z_bk_2, R.drawable.z_bk_3};

    // services
    MainService mainService;
    Intent mainServiceIntent;
    /**
     * True once MainService is connected. onResume uses it to decide whether to bind again or only
     * reapply the intent extras.
     */
    boolean serviceBound = false;
    PreferencesService preferencesService;
    boolean preferencesServiceBound = false;
    Intent preferencesServiceIntent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Settings are read and applied before super.onCreate, so theme, locale, font and text
        // size are in force when the layout is inflated. The applied copies start equal to the
        // read values, so the first applyPreferences recreates only if settings changed in
        // between. An exception skips the remaining steps of this block.
        try {
            settings = getApplicationContext().getSharedPreferences("my_settings", MODE_PRIVATE);
            language = appliedLanguage = settings.getString("language", "system");
            appFont = appliedAppFont = settings.getInt("app_font", 0);
            textSize = appliedTextSize = settings.getInt("app_text_size", 100);
            appliedTheme = theme = settings.getInt("theme", 0);
            appliedColorLight = themeColorLight = settings.getInt("theme_color_light", 0);
            appliedColorDark = themeColorDark = settings.getInt("theme_color_dark", 0);
            appliedDayStartTime = dayStartTime = settings.getFloat("day_start_time", 8);
            appliedDayEndTime = dayEndTime = settings.getFloat("day_end_time", 20);
            appliedAmoled = amoled = settings.getBoolean("use_amoled_in_day_night_mode", false);

            backgroundIndex = MediaUtils.applyAutoTheme(this, theme, dayStartTime, dayEndTime, themeColorLight, themeColorDark, amoled);
            MediaUtils.setAppLocale(this, language);
            MediaUtils.applyFontStyle(this, appFont);
            MediaUtils.applyTextSizeStyle(this, textSize);
        } catch (Exception e) {
        }

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_multi_select_search_artists);

        rootLayout = (LinearLayout) findViewById(R.id.root);
        headerLayout = (LinearLayout) findViewById(R.id.header);
        bottomLayout = (LinearLayout) findViewById(R.id.bottom);
        headerText = (TextView) findViewById(R.id.header_txt);
        selectCountText = (TextView) findViewById(R.id.select_count_txt);

        layoutInflater = LayoutInflater.from(this);
        // Inflated without a parent because the pager adapter attaches whichever view the list
        // type calls for.
        listView = (ListView) layoutInflater.inflate(R.layout.listview, null);
        gridView = (GridView) layoutInflater.inflate(R.layout.gridview_small, null);
        viewPager = (ViewPager) findViewById(R.id.viewpager);

        try {
            selectedIds = new ArrayList<>();
            selectedArtists = new ArrayList<>();
        } catch (Exception e) {
        }

        albumArtImage = findViewById(R.id.album_art);
        songNameText = findViewById(R.id.song_name);
        artistNameText = findViewById(R.id.artist_name);
        playPauseImage = findViewById(R.id.play_pause);


        // polls the service to refresh the play button and the now-playing info
        timer = new Timer();
        // Created on the main thread, so posted runnables run there. The TimerTask itself runs on
        // the Timer's own thread and hands every view update to this handler.
        handler = new Handler();
        timerTask = new TimerTask() {
            @Override
            public void run() {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // Before MainService is bound, mainService is null and this call
                            // throws into the catch, so polls do nothing until the connection
                            // arrives.
                            if (isPlaying != mainService.isPlaybackActive()) {
                                isPlaying = mainService.isPlaybackActive();
                                if (isPlaying)
                                    playPauseImage.setImageResource(R.drawable.pause_1);
                                else playPauseImage.setImageResource(R.drawable.play_1);
                            }
                        } catch (Exception e) {
                        }
                        try {
                            // A track change refreshes the title, artist, art and list rows in one
                            // go. Comparing ids keeps the bitmap from being reloaded every 200 ms.
                            if (lastSongId != mainService.getCurrentTrackId()) {
                                lastSongId = mainService.getCurrentTrackId();

                                songNameText.setText(mainService.getCurrentTrackTitle());
                                artistNameText.setText(mainService.getArtistName());
                                albumArtImage.setImageBitmap(mainService.getAlbumArtBitmap(getApplicationContext()));
                                artistAdapter.notifyDataSetChanged();
                            }
                        } catch (Exception e) {
                        }

                    }
                });
            }
        };
        // First poll after 100 ms, then every 200 ms until onDestroy cancels the timer.
        timer.schedule(timerTask, 100, 200);

    }


    @Override
    protected void onNewIntent(Intent intent) {
        try {
            // Replacing the stored intent lets restoreFromIntent, called from onResume, read the
            // extras of the intent that brought this screen to the front instead of the earlier
            // ones.
            setIntent(intent);
        } catch (Exception e) {
        }
        super.onNewIntent(intent);
    }

    ServiceConnection mainServiceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            try {
                MainService.LocalBinder binder = (MainService.LocalBinder) service;
                mainService = binder.getService();
                serviceBound = true;
                mainService.addListener(ActivityMultiSelectSearchArtists.this);
            } catch (Exception ex) {
            }
            try {
                // Read only once MainService is connected; a missing extra leaves searchQuery
                // null.
                searchQuery = getIntent().getStringExtra("search_query");
            } catch (Exception ex) {

            }
            // Order matters: loadArtists creates artistAdapter and fills artists, and
            // restoreFromIntent then scrolls the views and selects an artist using both.
            updateHeaderVisibility();
            loadArtists();
            restoreFromIntent();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Only the flag is cleared, so the next onResume binds again through the preferences
            // service; mainService keeps its last reference.
            serviceBound = false;
        }
    };

    /**
     * The preferences service is bound first, and the main service is started and bound only from
     * here. That way preferencesService is set before loadArtists calls getSearchArtistsDisplaySettings.
     */
    ServiceConnection preferencesServiceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            try {
                PreferencesService.LocalBinder binder = (PreferencesService.LocalBinder) service;
                preferencesService = binder.getService();
                preferencesServiceBound = true;
            } catch (Exception ex) {
            }
            try {
                mainServiceIntent = new Intent(getApplicationContext(), MainService.class);
                // Starting the service keeps it running beyond this binding, and bindService then
                // delivers its binder to mainServiceConnection.
                startForegroundService(mainServiceIntent);
                bindService(mainServiceIntent, mainServiceConnection, Context.BIND_AUTO_CREATE);
            } catch (Exception e) {
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            preferencesServiceBound = false;
        }
    };

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {

        try {
            // Binding is skipped while MainService is connected. The first resume, and any resume
            // after a disconnect, go through the preferences service again.
            if (!serviceBound) {
                preferencesServiceIntent = new Intent(this, PreferencesService.class);
                startForegroundService(preferencesServiceIntent);
                // The return value of bindService records that a binding was requested; onDestroy
                // reads it to decide whether to unbind.
                preferencesServiceBound = bindService(preferencesServiceIntent, preferencesServiceConnection, Context.BIND_AUTO_CREATE);
            }
        } catch (Exception e) {
        }

        // Runs on every resume, so settings changed on another screen take effect when the user
        // comes back here.
        applyPreferences();

        if (serviceBound) {
            // On the first resume the connection callback applies the intent instead. Later
            // resumes, such as the one after onNewIntent, apply it here.
            restoreFromIntent();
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
        // Each unbind sits under its own bound check. The listener is removed before unbinding,
        // so the service stops calling back into a destroyed activity.
        try {
            if (serviceBound) {
                mainService.removeListener(this);
                unbindService(mainServiceConnection);
                serviceBound = false;
            }
            if (preferencesServiceBound) {
                unbindService(preferencesServiceConnection);
                preferencesServiceBound = false;
            }
        } catch (Exception e) {
        }
        try {
            // Cancelling keeps the timer from scheduling any further polls.
            timer.cancel();
        } catch (Exception e) {

        }

        super.onDestroy();
    }

    public void backButtonClicked(View view) {

        // Back returns to search with the current scroll position instead of only finishing.
        returnToSearch();
    }

    public void bottomClicked(View view) {
        openPlayer();
    }

    public void openPlayer() {

        try {
            Intent intent = new Intent(getApplicationContext(), ActivityPlayer.class);
            try {
                // REORDER_TO_FRONT brings an existing player instance forward instead of stacking
                // a new one.
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            } catch (Exception e) {
            }
            startActivity(intent);
        } catch (Exception e) {
        }
    }

    public void onRefreshEvent(String event) {
        try {
            // Any other event string is ignored.
            if (event.equals("refresh_artists_and_composers")) {
                loadArtists();
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void onShuffleChanged(boolean isOn) {
        // Whatever value the service reports through this callback, the screen closes.
        finish();
    }

    @Override
    public void onLoopChanged(boolean isLoop) {
        // Only the bar visibility is recomputed; the list is left as it is.
        updateHeaderVisibility();
    }

    @Override
    public void onRepeatChanged(boolean isRepeat) {
        // Rebuilds the artist list and adapter and leaves the current selection lists unchanged.
        loadArtists();
    }

    @Override
    public void onSortChanged(String sortOrder) {
        // The sort string is passed on as an event, so only the value
        // "refresh_artists_and_composers" causes a reload.
        onRefreshEvent(sortOrder);
    }

    public void loadArtists() {

        try {
            // State is captured before the new adapter replaces the old one, because setting an
            // adapter resets the scroll position.
            listState = listView.onSaveInstanceState();
            gridState = gridView.onSaveInstanceState();
        } catch (Exception e) {
        }

        // A fresh pager adapter makes getPageView choose between grid and list again from the
        // current list type.
        pagerAdapter = new ArtistsPagerAdapter(1, new String[]{getString(R.string.artists)});
        viewPager.setAdapter(pagerAdapter);

        try {
            artists = new ArrayList<>();
            // artists is filled from getSongQueue(). If that call throws, artists stays the new
            // empty list.
            artists.addAll(mainService.getSongQueue());
        } catch (Exception e) {
        }

        try {
            // Both views get the same adapter instance, so notifyDataSetChanged on artistAdapter
            // refreshes whichever one is shown. Both services must be bound; otherwise the
            // exception leaves the views with their previous adapter.
            artistAdapter = new MultiSelectArtistAdapter(this, artists, mainService.getSearchArtistsListType(), preferencesService.getSearchArtistsDisplaySettings(), mainService.isLoadArtistImagesInLists(), mainService.isExtraSpacingInListMenu());
            listView.setAdapter(artistAdapter);
            gridView.setAdapter(artistAdapter);
        } catch (Exception e) {
        }

        try {
            listView.onRestoreInstanceState(listState);
            gridView.onRestoreInstanceState(gridState);
        } catch (Exception e) {
        }
    }

    public void rebuildSelection() {

        try {
            // Collects the selected artists in the order of artists, dropping any no longer in the
            // list, then rebuilds both selection lists from scratch. This also restores song ids
            // that deselectArtist removed although a still-selected artist shares them. Example: A
            // and B both have song 7; deselecting B removes every 7, and reselecting A here adds
            // it back.
            ArrayList selArtists = new ArrayList();
            for (int i = 0; i < artists.size(); i++) {
                if (findSelectedArtist(((Playlist) artists.get(i)).getName()) != null) {
                    selArtists.add(artists.get(i));
                }
            }
            selectedArtists.clear();
            selectedIds.clear();
            for (int i = 0; i < selArtists.size(); i++) {
                selectArtist(((Playlist) selArtists.get(i)).getName());
            }
        } catch (Exception e) {
        }
    }

    public void restoreFromIntent() {

        try {
            // tmp1 is the first visible position, tmp2 its pixel offset and tmp3 an artist name to
            // select; -1 and null mean the extra is absent. tmp5 is read but not used.
            int tmp1 = getIntent().getIntExtra("tmp1", -1);
            int tmp2 = getIntent().getIntExtra("tmp2", -1);
            getIntent().getParcelableExtra("tmp5");
            String tmp3 = getIntent().getStringExtra("tmp3");
            // Extras are removed after reading, so a later onResume that calls this again does not
            // reapply the same scroll or selection.
            getIntent().removeExtra("tmp1");
            getIntent().removeExtra("tmp2");
            getIntent().removeExtra("tmp3");
            getIntent().removeExtra("tmp5");
            getIntent().removeExtra("intent_extra");

            // Scrolling needs the position present; the offset may take any value. The grid takes
            // only the position, while the list also restores the pixel offset.
            if (tmp1 != -1) {
                if (mainService.getSearchArtistsListType() == 4) {
                    gridView.setSelection(tmp1);
                } else {
                    listView.setSelectionFromTop(tmp1, tmp2);
                }
            }

            // Only an artist not yet selected is added, so repeated calls do not duplicate its
            // ids.
            if (tmp3 != null && !isSelected(tmp3)) {
                selectArtist(tmp3);
                artistAdapter.notifyDataSetChanged();
                // The count is shown as selected / total, for example 3 / 12.
                selectCountText.setText(String.format(Locale.getDefault(), "%d / %d", selectedArtists.size(), artists.size()));
            }

        } catch (Exception e) {
        }
    }

    public void returnToSearch() {

        try {
            // Records where the visible view is scrolled: the first visible position and how far
            // that row's top edge sits from the view's top, so ActivitySearch can scroll back to
            // the same spot.
            int idx;
            int top;
            Parcelable listState;
            if (mainService.getSearchArtistsListType() == 4) {
                idx = gridView.getFirstVisiblePosition();
                // With no rows on screen getChildAt(0) is null, and the exception skips starting
                // ActivitySearch; the screen still finishes below.
                top = gridView.getChildAt(0).getTop();
                listState = gridView.onSaveInstanceState();
            } else {
                idx = listView.getFirstVisiblePosition();
                top = listView.getChildAt(0).getTop();
                listState = listView.onSaveInstanceState();
            }

            Intent intent = new Intent(getApplicationContext(), ActivitySearch.class);
            try {
                intent.putExtra("tmp1", idx);
                intent.putExtra("tmp2", top);
                intent.putExtra("tmp5", listState);
                // intent_extra names this screen to ActivitySearch as the screen it is returning
                // from.
                intent.putExtra("intent_extra", "multiselect_search_artists");
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            } catch (Exception e) {
            }
            startActivity(intent);

        } catch (Exception e) {
        }

        // Outside the try, so the screen closes even when building or starting the intent fails.
        finish();
    }

    public boolean isSelected(String name) {
        // Selection is by artist name, so two Playlist objects with the same name count as one.
        Playlist playlist = findSelectedArtist(name);
        if (playlist != null) {
            return true;
        }
        return false;
    }

    public Playlist findArtist(String name) {

        // Linear scan returning the first artist whose name is exactly equal, or null.
        for (int i = 0; i < artists.size(); i++) {
            if (((Playlist) artists.get(i)).getName().equals(name)) {
                return (Playlist) artists.get(i);
            }
        }
        return null;
    }

    public Playlist findSelectedArtist(String name) {

        for (int i = 0; i < selectedArtists.size(); i++) {
            if (((Playlist) selectedArtists.get(i)).getName().equals(name)) {
                return (Playlist) selectedArtists.get(i);
            }
        }
        return null;
    }

    public void selectArtist(String name) {

        // No check for an existing selection is made here; callers test isSelected first or clear
        // both lists beforehand. The artist's song ids are appended, so selectedIds follows
        // selection order.
        Playlist playlist = findArtist(name);
        selectedArtists.add(playlist);
        selectedIds.addAll(mainService.songsToIds(mainService.getArtistSongs(name)));
    }

    public void deselectArtist(String name) {

        for (int i = 0; i < selectedArtists.size(); i++) {
            if (((Playlist) selectedArtists.get(i)).getName().equals(name)) {
                // Only the first matching entry is removed; the break also stops the loop from
                // stepping past shifted elements.
                selectedArtists.remove(i);
                break;
            }
        }
        // removeAll drops every occurrence of each id, including copies added by other selected
        // artists that share songs; rebuildSelection adds those back.
        selectedIds.removeAll(mainService.songsToIds(mainService.getArtistSongs(name)));
    }

    public void playPauseButtonClicked(View view) {

        try {
            // Uses the state last seen by the poll, so the action matches the icon currently
            // shown.
            if (isPlaying) {
                mainService.pauseOrStopPlayback();
            } else {
                mainService.resumePlayback();
            }
        } catch (Exception e) {
        }

    }

    public void openArtistMenu(View view) {

    }

    public void queueClicked(View view) {

        try {
            Intent intent = new Intent(getApplicationContext(), ActivityPlayingQueue.class);
            try {
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            } catch (Exception e) {
            }
            startActivity(intent);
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

    public void artistClicked(View view) {

        try {
            // The row's tag holds the SongViewHolder set by the adapter; its name identifies the
            // artist.
            SongViewHolder holder = (SongViewHolder) view.getTag();
            String artistName = holder.name;

            if (isSelected(artistName)) {
                // The tapped row is restyled directly rather than through notifyDataSetChanged.
                // Grid cells get a drawable background and list rows a color.
                deselectArtist(artistName);
                ((LinearLayout) view.findViewById(R.id.selector)).setBackgroundResource(R.color.multiUnselectedColor);
                ((ImageView) view.findViewById(R.id.check_box_img)).setVisibility(View.GONE);
            } else {
                selectArtist(artistName);
                ((LinearLayout) view.findViewById(R.id.selector)).setBackgroundResource(mainService.getSearchArtistsListType() == 4 ? R.drawable.z_view_bk14 : R.color.multiSelectedColor);
                ((ImageView) view.findViewById(R.id.check_box_img)).setVisibility(View.VISIBLE);
            }
            // Rebuilding after the toggle restores shared song ids and puts the selection back
            // into list order.
            rebuildSelection();
            selectCountText.setText(String.format(Locale.getDefault(), "%d / %d", selectedArtists.size(), artists.size()));

            // When isCancelSelectionModeOnZero() is true, deselecting the last artist leaves this screen.
            if (mainService.isCancelSelectionModeOnZero() && selectedArtists.size() == 0) {
                returnToSearch();
            }

        } catch (Exception e) {
        }
    }

    public void checkAndDeleteSelectedItems(View view) {

        try {
            // The check is on selected artists, not ids, so a selection whose artists have no
            // songs still reaches the delete request.
            if (selectedArtists.size() != 0) {
                requestDeleteSelected();
            } else {
                mainService.showToast(getApplicationContext(), getResources().getString(R.string.no_artist_selected), Toast.LENGTH_SHORT);
            }
        } catch (Exception e) {
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.R)
    private void requestDeleteSelected() {

        // Only positive ids become MediaStore audio URIs; the rest are counted and reported.
        // Example: 5 selected ids with 2 non-positive give 3 URIs and a message carrying the
        // number 2. The user's answer arrives in onActivityResult under request code 1236.
        pendingDeleteIds = new ArrayList<>();

        ArrayList<Uri> uris = new ArrayList<>();
        for (int i = 0; i < selectedIds.size(); i++) {
            if (((long) selectedIds.get(i)) > 0) {
                uris.add(ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, (long) selectedIds.get(i)));
                pendingDeleteIds.add(selectedIds.get(i));
            }
        }
        if (uris.size() < selectedIds.size()) {
            mainService.showToastMessage(String.format(Locale.getDefault(), getString(R.string.no_write_permission_for_this_many_files), selectedIds.size() - uris.size()));
        }
        if (uris.size() > 0) {
            // subList over the full range passes every collected URI.
            List<Uri> urisToModify = uris.subList(0, uris.size());
            // createDeleteRequest needs API level 30, matching the RequiresApi annotation, and the
            // system shows its own confirmation.
            PendingIntent pendingIntent = MediaStore.createDeleteRequest(getContentResolver(), urisToModify);
            try {
                startIntentSenderForResult(pendingIntent.getIntentSender(), 1236, null, 0, 0, 0);
            } catch (Exception e) {
            }
        }

    }

    public void deSelectAllItems(View view) {

        try {
            // Clears without leaving the screen, even when cancel-on-zero is set; only
            // artistClicked checks that setting.
            selectedArtists.clear();
            selectedIds.clear();
            artistAdapter.notifyDataSetChanged();
            selectCountText.setText(String.format(Locale.getDefault(), "%d / %d", selectedArtists.size(), artists.size()));
        } catch (Exception e) {
        }
    }

    public void playSelectedItems(View view) {

        try {
            if (selectedArtists.size() > 0) {
                // The guard checks artists, so if the selected artists have no songs the array is
                // empty, ids[0] throws and the catch ends the action.
                long ids[] = new long[this.selectedIds.size()];
                for (int i = 0; i < this.selectedIds.size(); i++) {
                    ids[i] = (long) this.selectedIds.get(i);
                }
                // The first selected song starts playing, and the whole id array becomes the
                // playlist source.
                mainService.playTrackNow(ids[0]);
                mainService.setPlaylistSource(ids, "", getString(R.string.artists), false, true);
                // returnToSearch finishes the activity, but this method keeps running, so the
                // toast still shows.
                returnToSearch();
                mainService.showToast(getApplicationContext(), getResources().getString(R.string.playing_selected_artists), Toast.LENGTH_SHORT);
            } else {
                mainService.showToast(getApplicationContext(), getResources().getString(R.string.no_artist_selected), Toast.LENGTH_SHORT);
            }
        } catch (Exception e) {
        }
    }

    public void playSelectedItemsNext(View view) {

        try {
            if (selectedArtists.size() > 0) {
                // Ids are passed to the service in selection order, then the screen returns to
                // search without a toast.
                long ids[] = new long[selectedIds.size()];
                for (int i = 0; i < selectedIds.size(); i++) {
                    ids[i] = (long) selectedIds.get(i);
                }
                mainService.addAllToQueueNext(ids);
                returnToSearch();
            } else {
                mainService.showToast(getApplicationContext(), getResources().getString(R.string.no_artist_selected), Toast.LENGTH_SHORT);
            }
        } catch (Exception e) {
        }
    }

    public void addSelectedItemsToQueue(View view) {

        try {
            if (selectedArtists.size() > 0) {
                long ids[] = new long[this.selectedIds.size()];
                for (int i = 0; i < this.selectedIds.size(); i++) {
                    ids[i] = (long) this.selectedIds.get(i);
                }
                // Same id array as the other actions; only the service call differs from
                // playSelectedItemsNext.
                mainService.enqueueAllLast(ids);
                returnToSearch();
            } else {
                mainService.showToast(getApplicationContext(), getResources().getString(R.string.no_artist_selected), Toast.LENGTH_SHORT);
            }
        } catch (Exception e) {
        }
    }

    public void shuffleButtonClicked(View view) {

        try {
            if (selectedArtists.size() > 0) {
                long ids[] = new long[this.selectedIds.size()];
                for (int i = 0; i < this.selectedIds.size(); i++) {
                    ids[i] = (long) this.selectedIds.get(i);
                }
                Random rand = new Random();
                // The starting song is drawn uniformly from selectedIds, so an artist with more
                // songs is more likely to supply it, and a song listed twice counts twice. Repeat
                // mode 3 is set after the playlist source.
                long firstId = ((long) selectedIds.get(rand.nextInt(selectedIds.size())));
                mainService.playTrackNow(firstId);
                mainService.setPlaylistSource(ids, "", getString(R.string.artists), false, true);
                mainService.setRepeatMode(3);
                returnToSearch();
            } else {
                mainService.showToast(getApplicationContext(), getResources().getString(R.string.no_artist_selected), Toast.LENGTH_SHORT);

            }
        } catch (Exception e) {
        }
    }

    /**
     * idx is a position in getSortedPlaylists, taken from the popup item id. It refers to the right
     * playlist only while that list keeps the order it had when the menu was built.
     */
    public void addSelectionToPlaylistAt(int idx) {

        try {
            mainService.addSongsToPlaylist(((Playlist2) mainService.getSortedPlaylists().get(idx)).getName(), selectedIds);
            returnToSearch();
        } catch (Exception e) {
        }
    }

    public void openPlaylistChooserPopupSelectedItems(View view) {

        try {
            if (selectedArtists.size() > 0) {

                PopupMenu popup = new PopupMenu(ActivityMultiSelectSearchArtists.this, view);
                // Playlist items use their index as item id and index + 1 as order, so they follow
                // the entries inflated from the menu resource.
                getMenuInflater().inflate(R.menu.menu_add_to_playlist, popup.getMenu());

                try {
                    for (int i = 0; i < mainService.getSortedPlaylists().size(); i++) {
                        popup.getMenu().add(1, i, i + 1, ((Playlist2) mainService.getSortedPlaylists().get(i)).getName());
                    }
                } catch (Exception e) {
                }

                popup.show();

                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {

                        try {
                            // make_playlist is tested first; any other id is treated as a playlist
                            // index.
                            if (item.getItemId() == R.id.make_playlist) {
                                showCreatePlaylistDialog();
                            } else {
                                addSelectionToPlaylistAt(item.getItemId());
                            }
                        } catch (Exception e) {
                        }

                        return true;
                    }
                });

            } else {
                mainService.showToast(getApplicationContext(), getResources().getString(R.string.no_artist_selected), Toast.LENGTH_SHORT);

            }
        } catch (Exception e) {
        }
    }

    public void openPlaylistChooserSelectedItems(View view) {

        try {
            LayoutInflater layoutInflater = LayoutInflater.from(this);
            // Each row carries the playlist name as its tag, so a click adds by name and, unlike
            // the popup version, does not depend on the list order afterwards.
            LinearLayout dialogLayout = (LinearLayout) layoutInflater.inflate(R.layout.layout_dialog_menu_playlists_list, null);

            LinearLayout newPlaylistView = (LinearLayout) dialogLayout.findViewById(R.id.new_playlist);
            LinearLayout itemsContainer = (LinearLayout) dialogLayout.findViewById(R.id.items_container);

            newPlaylistView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showCreatePlaylistDialog();
                    // playlistDialog is read at click time; it is assigned when builder.show()
                    // returns below.
                    playlistDialog.cancel();
                }
            });


            for (int i = 0; i < mainService.getSortedPlaylists().size(); i++) {

                TextView playlistText = (TextView) layoutInflater.inflate(R.layout.layout_playlist_item_text, dialogLayout, false);
                LinearLayout playlistDivider = (LinearLayout) layoutInflater.inflate(R.layout.layout_playlist_item_divider, dialogLayout, false);

                playlistText.setText(((Playlist2) mainService.getSortedPlaylists().get(i)).getName());
                playlistText.setTag(((Playlist2) mainService.getSortedPlaylists().get(i)).getName());
                playlistText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        String str = (String) view.getTag();
                        addSelectionToPlaylistNamed(str);
                        playlistDialog.cancel();
                    }
                });

                itemsContainer.addView(playlistText);
                itemsContainer.addView(playlistDivider);
            }

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setView(dialogLayout);
            playlistDialog = builder.show();

        } catch (Exception e) {
        }
    }

    public void addSelectionToPlaylistNamed(String name) {

        try {
            mainService.addSongsToPlaylist(name, selectedIds);
            returnToSearch();
        } catch (Exception e) {
        }
    }

    public void showCreatePlaylistDialog() {

        try {
            LinearLayout dialogLayout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.layout_dialog_create_playlist, null);
            EditText userInput = (EditText) dialogLayout.findViewById(R.id.edit_text);
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setView(dialogLayout);

            builder.setPositiveButton(getResources().getString(R.string.ok),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(final DialogInterface dialog, int id) {
                            // The trimmed name must not be empty, so a name of only spaces is
                            // refused with a toast and no playlist is created. The dialog closes
                            // either way.
                            String name = userInput.getText().toString().trim();
                            if (!name.isEmpty()) {
                                mainService.createPlaylistWithSongs(selectedIds, name);
                                returnToSearch();
                            } else {
                                try {
                                    mainService.showToast(getApplicationContext(), getString(R.string.empty_name), Toast.LENGTH_SHORT);
                                } catch (Exception e) {
                                }
                            }
                            dialog.cancel();
                        }
                    });

            builder.setNegativeButton(getResources().getString(R.string.cancel),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    });

            builder.show();

        } catch (Exception e) {
        }

    }

    public void shareSelectedItems(View view) {

        try {
            if (selectedArtists.size() > 0) {
                // The screen is finished first, and the chooser is still launched from this
                // activity afterwards. Unlike delete, every id becomes a URI, with no filter on
                // non-positive values.
                returnToSearch();

                ArrayList<Uri> uris = new ArrayList<>();
                for (int i = 0; i < selectedIds.size(); i++) {
                    uris.add(ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, (long) selectedIds.get(i)));
                }

                Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
                intent.setType("audio/*");
                intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
                startActivity(Intent.createChooser(intent, getResources().getString(R.string.share_tracks)));
            } else {
                mainService.showToast(getApplicationContext(), getResources().getString(R.string.no_artist_selected), Toast.LENGTH_SHORT);

            }
        } catch (Exception e) {
        }
    }

    public void selectAllItems(View view) {

        try {
            // Clearing first keeps ids from being added twice; reselecting every artist in list
            // order leaves selectedArtists in that order.
            selectedArtists.clear();
            selectedIds.clear();
            for (int i = 0; i < artists.size(); i++) {
                selectArtist(((Playlist) artists.get(i)).getName());
            }
            artistAdapter.notifyDataSetChanged();
            selectCountText.setText(String.format(Locale.getDefault(), "%d / %d", selectedArtists.size(), artists.size()));
        } catch (Exception e) {
        }
    }

    public int indexOfFirstSelected() {

        // Returns -1 when nothing is selected; selectInterval calls it only with two or more
        // artists selected.
        for (int i = 0; i < artists.size(); i++) {
            if (isSelected(((Playlist) artists.get(i)).getName())) {
                return i;
            }
        }
        return -1;
    }

    public int indexOfLastSelected() {

        for (int i = artists.size() - 1; i >= 0; i--) {
            if (isSelected(((Playlist) artists.get(i)).getName())) {
                return i;
            }
        }
        return -1;
    }

    public void selectInterval(View view) {

        try {
            // At least two selections are needed to define a range. Example: selections at
            // positions 2 and 5 become 2, 3, 4 and 5, and the count reads 4 / total.
            if (selectedArtists.size() < 2) {
                return;
            }
            int first = indexOfFirstSelected();
            int last = indexOfLastSelected();

            ArrayList selArtists = new ArrayList();
            for (int i = first; i <= last; i++) {
                selArtists.add(artists.get(i));
            }
            selectedArtists.clear();
            selectedIds.clear();
            for (int i = 0; i < selArtists.size(); i++) {
                selectArtist(((Playlist) selArtists.get(i)).getName());
            }
            artistAdapter.notifyDataSetChanged();
            selectCountText.setText(String.format(Locale.getDefault(), "%d / %d", selectedArtists.size(), artists.size()));
        } catch (Exception e) {
        }
    }

    public void selectInverse(View view) {

        try {
            // The complement is collected before clearing, because isSelected reads the current
            // selection. Example: 3 of 10 selected leaves the other 7 selected.
            ArrayList selArtists = new ArrayList();
            for (int i = 0; i < artists.size(); i++) {
                if (!isSelected(((Playlist) artists.get(i)).getName())) {
                    selArtists.add(artists.get(i));
                }
            }
            selectedArtists.clear();
            selectedIds.clear();
            for (int i = 0; i < selArtists.size(); i++) {
                selectArtist(((Playlist) selArtists.get(i)).getName());
            }
            artistAdapter.notifyDataSetChanged();
            selectCountText.setText(String.format(Locale.getDefault(), "%d / %d", selectedArtists.size(), artists.size()));
        } catch (Exception e) {
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 1236 matches the request code passed with the delete request. A cancelled request leaves
        // the selection and pendingDeleteIds as they were.
        if (requestCode == 1236) {
            if (resultCode == Activity.RESULT_OK) {
                try {
                    // Removes the confirmed ids from the service's lists, then clears them so a
                    // later result cannot apply them again.
                    mainService.removeTracks(pendingDeleteIds);
                    pendingDeleteIds.clear();
                    returnToSearch();
                    mainService.showToast(getApplicationContext(), getString(R.string.deleted_successfully), Toast.LENGTH_SHORT);
                } catch (Exception e) {
                }
            }
        }
    }

    public void menuButtonClicked(View view) {

        try {
            // Dialog form of the actions menu. Each row runs the same method as the matching popup
            // item and then closes the dialog through menuDialog, which is set when builder.show()
            // returns.
            LinearLayout dialogLayout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.layout_dialog_menu_multi_select_artists, null);

            LinearLayout play = (LinearLayout) dialogLayout.findViewById(R.id.play);
            LinearLayout enqueueNext = (LinearLayout) dialogLayout.findViewById(R.id.enqueue_next);
            LinearLayout enqueueLast = (LinearLayout) dialogLayout.findViewById(R.id.enqueue_last);
            LinearLayout addToPlaylist = (LinearLayout) dialogLayout.findViewById(R.id.add_to_playlist);
            LinearLayout share = (LinearLayout) dialogLayout.findViewById(R.id.share);
            LinearLayout delete = (LinearLayout) dialogLayout.findViewById(R.id.delete);
            LinearLayout selectAll = (LinearLayout) dialogLayout.findViewById(R.id.select_all);
            LinearLayout deselectAll = (LinearLayout) dialogLayout.findViewById(R.id.deselect_all);
            LinearLayout selectInterval = (LinearLayout) dialogLayout.findViewById(R.id.select_range);
            LinearLayout selectInverse = (LinearLayout) dialogLayout.findViewById(R.id.select_inverse);

            play.setOnClickListener(new View.OnClickListener() {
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
            addToPlaylist.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Passes the menu button view, not the tapped row, to the playlist chooser.
                    openPlaylistChooserSelectedItems(view);
                    menuDialog.cancel();
                }
            });
            share.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    shareSelectedItems(null);
                    menuDialog.cancel();
                }
            });
            delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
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

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setView(dialogLayout);
            menuDialog = builder.show();

        } catch (Exception e) {
        }
    }

    public void menuButtonPopupClicked(View view) {

        try {
            PopupMenu popup = new PopupMenu(ActivityMultiSelectSearchArtists.this, view);
            // Item ids go to the same methods the dialog uses; an id matching none of them is
            // consumed without action.
            getMenuInflater().inflate(R.menu.menu_multi_select_artists, popup.getMenu());
            popup.show();
            popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {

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
                            openPlaylistChooserSelectedItems(view);
                        } else if (item.getItemId() == R.id.share_selected) {
                            shareSelectedItems(null);
                        } else if (item.getItemId() == R.id.delete_selected) {
                            checkAndDeleteSelectedItems(null);
                        }
                    } catch (Exception e) {
                    }

                    return true;
                }
            });
        } catch (Exception e) {
        }
    }

    public void updateHeaderVisibility() {
        try {
            // The extended header bar and its divider follow isShowExtendedHeaderBar(), and the bottom
            // margin takes the opposite state. Floating buttons show only when the extended header bar is
            // off and the list flag is on.
            findViewById(R.id.extended_header_bar).setVisibility(mainService.isShowExtendedHeaderBar() ? View.VISIBLE : View.GONE);
            findViewById(R.id.header_2_divider).setVisibility(mainService.isShowExtendedHeaderBar() ? View.VISIBLE : View.GONE);
            findViewById(R.id.header_margin_bottom).setVisibility(mainService.isShowExtendedHeaderBar() ? View.GONE : View.VISIBLE);
            // The bottom bar and its divider follow isShowExtendedBottomBar(), independently of
            // the header setting.
            findViewById(R.id.extended_bottom_bar).setVisibility(mainService.isShowExtendedBottomBar() ? View.VISIBLE : View.GONE);
            findViewById(R.id.floating_buttons_container).setVisibility(!mainService.isShowExtendedHeaderBar() && mainService.isShowFloatingButtonsInLists() ? View.VISIBLE : View.GONE);
            findViewById(R.id.bottom_1_divider).setVisibility(mainService.isShowExtendedBottomBar() ? View.VISIBLE : View.GONE);
        } catch (Exception e) {
        }
    }

    /**
     * Single-page adapter whose page is one of two reused views. The grid is used when
     * getSearchArtistsListType() returns 4, otherwise the list, decided when the page is instantiated.
     * loadArtists creates a fresh adapter, so the choice is made again on every reload.
     */
    public class ArtistsPagerAdapter extends PagerAdapter {

        /**
         * Number of pages; loadArtists passes 1, so the pager asks getPageView only for position
         * 0.
         */
        int pageCount;
        String[] titles;

        public ArtistsPagerAdapter(int pageCount, String[] titles) {
            this.pageCount = pageCount;
            this.titles = titles;
        }

        @Override
        public int getCount() {
            return pageCount;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // The object returned by instantiateItem is the page view itself, so an identity
            // comparison is enough.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The same listView or gridView instance is reattached each time; destroyItem detaches
            // it, so it has no parent when it is added again.
            View view = getPageView(position);
            ((ViewPager) container).addView(view, 0);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup collection, int position, Object view) {
            ((ViewPager) collection).removeView((View) view);
        }

        public View getPageView(int pos) {

            if (pos == 0) {
                if (mainService.getSearchArtistsListType() == 4) {
                    return gridView;
                } else {
                    return listView;
                }
            }
            // Positions other than 0 have no page.
            return null;
        }
    }

    public void applyPreferences() {

        try {
            // Rereads each setting but leaves backgroundIndex alone; onCreate computes it again
            // when recreate runs.
            theme = settings.getInt("theme", 0);
            themeColorLight = settings.getInt("theme_color_light", 0);
            themeColorDark = settings.getInt("theme_color_dark", 0);
            language = settings.getString("language", "system");
            appFont = settings.getInt("app_font", 0);
            textSize = settings.getInt("app_text_size", 100);
            dayStartTime = settings.getFloat("day_start_time", 8);
            dayEndTime = settings.getFloat("day_end_time", 20);
            amoled = settings.getBoolean("use_amoled_in_day_night_mode", false);

            // Window colors and background are reapplied on every call, before the change check
            // and regardless of its result.
            applyWindowTheme(this);

            // Any difference between a read value and its applied copy triggers recreate, for
            // example day_end_time changed from 20 to 21. Float times are compared with plain
            // inequality.
            if (appliedTheme != theme || appliedColorLight != themeColorLight || appliedAppFont != appFont
                    || !appliedLanguage.equals(language) || appliedColorDark != themeColorDark
                    || appliedDayStartTime != dayStartTime || appliedTextSize != textSize
                    || appliedDayEndTime != dayEndTime || appliedAmoled != amoled) {
                appliedTheme = theme;
                appliedColorLight = themeColorLight;
                appliedColorDark = themeColorDark;
                appliedDayStartTime = dayStartTime;
                appliedDayEndTime = dayEndTime;
                appliedAmoled = amoled;

                appliedAppFont = appFont;
                appliedLanguage = language;
                appliedTextSize = textSize;
                recreate();
            }
        } catch (Exception e) {
        }
    }

    public void applyWindowTheme(Activity activity) {

        try {
            Window window = activity.getWindow();
            // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is needed for the status and navigation bar colors
            // set next to take effect.
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(activity.getResources().getColor(R.color.topStatusBarColorMax));
            window.setNavigationBarColor(activity.getResources().getColor(R.color.bottomNavColorMax));
            // backgroundIndex picks one of the three entries in backgroundDrawables.
            window.setBackgroundDrawableResource(backgroundDrawables[backgroundIndex]);
        } catch (Exception e) {
        }
    }

}
