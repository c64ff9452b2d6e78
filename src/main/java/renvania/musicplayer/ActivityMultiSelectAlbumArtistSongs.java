/*
 * Shows one album artist's tracks in a multi-select list or grid and lets the user play, queue,
 * share, delete or add the marked tracks to a playlist, then returns to ActivityAlbumArtistSongs
 * with the scroll position. onResume starts and binds PreferencesService. That connection starts
 * and binds MainService, whose connection reads the artist name from the intent, builds the
 * adapter and restores scroll and any preselected track. Selection lives in selectedIds, a list of
 * song ids that the adapter reads and the "selected / total" counter shows, and the selection
 * actions rewrite it and refresh that counter. A 200 ms timer polls MainService to keep the bottom
 * bar's play state, title, artist and art current. Most actions end in returnToAlbumArtist, which
 * finishes this activity.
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
import android.view.Menu;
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
import app.ui.BaseActivity;
import app.ui.MediaUtils;
import app.ui.SongListAdapter2;

import power.amp.musicplayer.pi.audioplayer.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Registered with MainService as a PlaylistListener. A shuffle change finishes the activity, a
 * repeat change rebuilds the adapters, a loop change redoes the header and bar visibility, and a
 * sort change is ignored.
 */
public class ActivityMultiSelectAlbumArtistSongs extends BaseActivity implements PlaylistListener {
    /**
     * Scroll state saved at the start of setupAdapters and restored after the new adapter is set,
     * so rebuilding the adapter keeps the user's place.
     */
    Parcelable listViewState;
    Parcelable gridViewState;
    /**
     * Kept in a field so that each button's click listener inside the dialog can cancel the dialog
     * after running its action.
     */
    AlertDialog menuDialog;
    AlertDialog playlistDialog;
    /**
     * One adapter instance serves both listView and gridView; the pager shows only one of them,
     * chosen by the list type.
     */
    SongListAdapter2 songAdapter;
    ViewPagerAdapter pagerAdapter;
    LinearLayout rootLayout;
    LinearLayout headerLayout;
    LinearLayout bottomLayout;
    GridView gridView;
    ImageView albumArtView;
    ImageView playPauseButton;
    ListView listView;
    TextView headerText;
    TextView selectCountText;
    TextView songNameView;
    TextView artistNameView;
    String language;
    /**
     * Each applied* field holds the value the activity was built with. applySettings compares it
     * with the freshly read setting to decide whether to recreate.
     */
    String appliedLanguage;
    String albumArtistName = "";
    LayoutInflater inflater;
    MainService mainService;
    PreferencesService prefService;
    SharedPreferences settings;
    Handler handler;
    Timer timer;
    TimerTask timerTask;
    ViewPager viewPager;
    /**
     * The album artist's Song objects in display order. Selection indices refer to positions in
     * this list.
     */
    ArrayList songs;
    /**
     * Raw list of boxed Long song ids. isSelected uses contains on it, so ids must stay Long.
     * After syncSelectionWithSongs the order follows the song list, and that order decides which
     * track playSelectedItems starts with.
     */
    ArrayList selectedIds;
    ArrayList pendingDeleteIds;
    Intent serviceIntent;
    Intent prefServiceIntent;
    /**
     * mainBound gates onResume: while false, onResume restarts the bind chain, and while true,
     * onResume restores scroll from the intent instead. onDestroy unbinds only the services whose
     * flag is set.
     */
    boolean mainBound = false;
    boolean prefBound = false;
    boolean unusedFlag = false;
    /**
     * Last playback state seen by the timer. It picks the icon and also decides whether the
     * play/pause button pauses or resumes, so it can lag the service by up to one 200 ms tick.
     */
    boolean isPlaying = false;
    boolean amoledMode;
    boolean appliedAmoledMode;
    /**
     * Starts at -2, so the first timer tick fills the bottom bar unless the service itself reports
     * -2.
     */
    long currentSongId = -2;
    int textSize;
    int appliedTextSize;
    /**
     * Index into backgroundDrawables (valid values 0 to 2), set from MediaUtils.applyAutoTheme in
     * onCreate and read by applyWindowColors.
     */
    int backgroundIndex = 0;
    int theme = 0;
    int appliedTheme = 0;
    int themeColorLight = 0;
    int appliedThemeColorLight = 0;
    int themeColorDark = 0;
    int appliedThemeColorDark = 0;
    int appFont;
    int appliedAppFont;
    float dayEndTime;
    float appliedDayEndTime;
    float dayStartTime;
    float appliedDayStartTime;
    int[] backgroundDrawables = {
            R.drawable.z_bk_1,
            R.drawable.z_bk_2,
            R.drawable.z_bk_3
    };
    /**
     * Runs the second stage of the bind chain. The order matters: setupAdapters needs mainService
     * and albumArtistName, and restoreScrollFromIntent needs the adapter already set so the
     * position and selection can apply.
     */
    ServiceConnection mainServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            try {
                // The cast succeeds only for the in-process binder that MainService returns. If it
                // fails, mainService stays unset and the later calls fail inside their own try
                // blocks.
                MainService.LocalBinder binder = (MainService.LocalBinder) iBinder;
                mainService = binder.getService();
                mainBound = true;
                // Registers for the playlist callbacks. onDestroy removes this listener before
                // unbinding.
                mainService.addListener(ActivityMultiSelectAlbumArtistSongs.this);
            } catch (Exception ignored) {
            }
            try {
                Intent intent = getIntent();
                // The name drives the song query in setupAdapters, labels the playlist source when
                // playing, and is passed back in returnToAlbumArtist.
                albumArtistName = intent.getStringExtra("album_artist_name");
                headerText.setText(String.format("%s", albumArtistName));
            } catch (Exception ignored) {
            }
            updateHeaderVisibility();
            setupAdapters();
            restoreScrollFromIntent();
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            // Only the flag is cleared, which makes the next onResume start the bind chain again.
            mainBound = false;
        }
    };
    /**
     * PreferencesService has to be bound before MainService is started. setupAdapters, which runs
     * once MainService connects, reads prefService.getAlbumArtistSongsDisplaySettings(). The chain is onResume,
     * then this callback, then mainServiceConnection.
     */
    ServiceConnection prefServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            try {
                PreferencesService.LocalBinder binder =
                        (PreferencesService.LocalBinder) iBinder;
                prefService = binder.getService();
                prefBound = true;
            } catch (Exception ignored) {
            }
            try {
                // MainService is started as a foreground service and then bound. BIND_AUTO_CREATE
                // also creates it if starting failed, and its connection callback continues the
                // setup.
                serviceIntent = new Intent(getApplicationContext(), MainService.class);
                startForegroundService(serviceIntent);
                bindService(serviceIntent, mainServiceConnection, Context.BIND_AUTO_CREATE);
            } catch (Exception ignored) {
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            prefBound = false;
        }
    };
    // Asks the system to delete the selected tracks; the outcome arrives in onActivityResult
    private void requestDeleteSelected() {
        // This is a separate copy of the selected ids that get a URI below. It is handed to
        // removeTracks only after the system dialog returns, so later changes to selectedIds do
        // not change what gets removed.
        pendingDeleteIds = new ArrayList();
        List<Uri> uriItems = new ArrayList<>();
        // Only ids above zero become MediaStore URIs. For example, five selected ids with one at
        // -1 give four URIs and a toast that reports 1 file.
        for (int i = 0; i < selectedIds.size(); i++) {
            if ((long) selectedIds.get(i) > 0) {
                Uri songUri = ContentUris.withAppendedId(
                        MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, (long) selectedIds.get(i));
                uriItems.add(songUri);
                pendingDeleteIds.add(selectedIds.get(i));
            }
        }
        // The difference between the two sizes is the number of skipped ids, which is formatted
        // into the toast.
        if (uriItems.size() < selectedIds.size()) {
            mainService.showToastMessage(
                    String.format(Locale.getDefault(), getString(R.string.no_write_permission_for_this_many_files)
                            , selectedIds.size() - uriItems.size()));
        }
        if (uriItems.size() > 0) {
            List<Uri> uriItemsForApi;
            uriItemsForApi = uriItems.subList(0, uriItems.size());
            // MediaStore.createDeleteRequest returns a PendingIntent that shows the system's
            // confirmation dialog for these files. The files are removed only if the user
            // confirms.
            PendingIntent pi = MediaStore.createDeleteRequest(getContentResolver(), uriItemsForApi);
            try {
                // Request code 1236 is the one onActivityResult matches. If launching throws, no
                // result arrives and nothing is removed.
                startIntentSenderForResult(
                        pi.getIntentSender(), 1236, null,
                        0, 0, 0);
            } catch (Exception ignored) {
            }
        }
    }
    /**
     * playlistIndex is a position in getSortedPlaylists(). The popup in
     * openPlaylistChooserPopupSelectedItems uses that same position as the menu item id.
     */
    public void addSelectedToPlaylistAt(int playlistIndex) {
        // If the index is out of range or the service call throws, the catch skips
        // returnToAlbumArtist, so the user stays on this screen.
        try {
            mainService.addSongsToPlaylist(
                    ((Playlist2) mainService.getSortedPlaylists().get(playlistIndex)).getName(), selectedIds);
            returnToAlbumArtist();
        } catch (Exception ignored) {
        }
    }
    /**
     * Called from the dialog chooser with the name stored in the row's tag, so the playlist is
     * found by name rather than by position.
     */
    public void addSelectedToPlaylistNamed(String playlistName) {
        try {
            mainService.addSongsToPlaylist(playlistName, selectedIds);
            returnToAlbumArtist();
        } catch (Exception ignored) {
        }
    }
    /**
     * With the extended header on, the header bar and its divider show and the bottom margin
     * hides. Floating buttons show only when the extended header is off and the floating-buttons
     * setting is on. The bottom bar and its divider follow the extended-bottom-bar setting.
     */
    public void updateHeaderVisibility() {
        try {
            findViewById(R.id.extended_header_bar).setVisibility(
                    (mainService.isShowExtendedHeaderBar() ? View.VISIBLE : View.GONE));
            findViewById(R.id.header_2_divider).setVisibility(
                    (mainService.isShowExtendedHeaderBar() ? View.VISIBLE : View.GONE));
            findViewById(R.id.header_margin_bottom).setVisibility(
                    (mainService.isShowExtendedHeaderBar() ? View.GONE : View.VISIBLE));
            findViewById(R.id.extended_bottom_bar).setVisibility(
                    (mainService.isShowExtendedBottomBar() ? View.VISIBLE : View.GONE));
            findViewById(R.id.floating_buttons_container).setVisibility(
                    (mainService.isShowExtendedHeaderBar() || !mainService.isShowFloatingButtonsInLists()
                            ? View.GONE
                            : View.VISIBLE));
            findViewById(R.id.bottom_1_divider).setVisibility(
                    (mainService.isShowExtendedBottomBar() ? View.VISIBLE : View.GONE));
        } catch (Exception ignored) {
        }
    }
    /**
     * Called on every onResume. It rereads the appearance settings and reapplies the window colors
     * each time. If any value differs from the applied one (for example, text size 100 changed to
     * 110), it calls recreate(), whose onCreate applies theme, locale, font and text size before
     * the layout is inflated.
     */
    public void applySettings() {
        try {
            theme = settings.getInt("theme", 0);
            themeColorLight =
                    settings.getInt("theme_color_light", 0);
            themeColorDark = settings.getInt("theme_color_dark", 0);
            language =
                    settings.getString("language", "system");
            appFont = settings.getInt("app_font", 0);
            textSize = settings.getInt("app_text_size", 100);
            dayStartTime = settings.getFloat("day_start_time", 8.0f);
            dayEndTime = settings.getFloat("day_end_time", 20.0f);
            amoledMode = settings.getBoolean("use_amoled_in_day_night_mode", false);
            applyWindowColors(this);
            if (appliedTheme != theme || appliedThemeColorLight != themeColorLight ||
                    appliedAppFont != appFont || !appliedLanguage.equals(language) ||
                    appliedThemeColorDark != themeColorDark ||
                    appliedDayStartTime != dayStartTime || appliedTextSize != textSize ||
                    appliedDayEndTime != dayEndTime || appliedAmoledMode != amoledMode) {
                appliedTheme = theme;
                appliedThemeColorLight = themeColorLight;
                appliedThemeColorDark = themeColorDark;
                appliedDayStartTime = dayStartTime;
                appliedDayEndTime = dayEndTime;
                appliedAmoledMode = amoledMode;
                appliedAppFont = appFont;
                appliedLanguage = language;
                appliedTextSize = textSize;
                recreate();
            }
        } catch (Exception ignored) {
        }
    }
    /**
     * Asks for a name and creates a playlist holding the selected ids.
     */
    public void showCreatePlaylistDialog() {
        try {
            LinearLayout dialogView =
                    (LinearLayout) (LayoutInflater.from(this)).inflate(
                            R.layout.layout_dialog_create_playlist, null);
            final EditText editText = (EditText) dialogView.findViewById(R.id.edit_text);
            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
            dialogBuilder.setView(dialogView);
            dialogBuilder.setPositiveButton(getResources().getString(R.string.ok),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            // The name is trimmed, so an input of only spaces counts as empty and
                            // shows the empty-name toast instead of creating a playlist.
                            String playlistName = editText.getText().toString().trim();
                            if (!playlistName.isEmpty()) {
                                mainService.createPlaylistWithSongs(selectedIds, playlistName);
                                returnToAlbumArtist();
                            } else {
                                try {
                                    mainService.showToast(getApplicationContext(),
                                            getString(R.string.empty_name), Toast.LENGTH_SHORT);
                                } catch (Exception ignored) {
                                }
                            }
                            // The dialog closes in both branches, so after an empty name the user
                            // has to open it again.
                            dialog.cancel();
                        }
                    });
            dialogBuilder.setNegativeButton(
                    getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    });
            dialogBuilder.show();
        } catch (Exception ignored) {
        }
    }
    /**
     * Captures the first visible row's position, its top offset in pixels and the widget's saved
     * state, and sends them as tmp1, tmp2 and tmp5. These are the same keys
     * restoreScrollFromIntent reads.
     */
    public void returnToAlbumArtist() {
        try {
            Parcelable listState = null;
            int listPos = -1;
            int listItemY = -1;
            // View type 4 shows the grid instead of the list
            if ((mainService.getAlbumArtistSongsListType() == 4)) {
                listPos = gridView.getFirstVisiblePosition();
                // With no visible rows getChildAt(0) returns null and getTop throws. The outer
                // catch then skips starting the artist screen, but finish still runs.
                View listItem = gridView.getChildAt(0);
                listItemY = listItem.getTop();
                listState = gridView.onSaveInstanceState();
            } else {
                listPos = listView.getFirstVisiblePosition();
                View listItem = listView.getChildAt(0);
                listItemY = listItem.getTop();
                listState = listView.onSaveInstanceState();
            }
            Intent intent = new Intent(getApplicationContext(), ActivityAlbumArtistSongs.class);
            try {
                intent.putExtra("tmp1", listPos);
                intent.putExtra("tmp2", listItemY);
                intent.putExtra("tmp5", listState);
                intent.putExtra("intent_extra",
                        "multiselect_album_artist_songs");
                intent.putExtra("album_artist_name", albumArtistName);
                // REORDER_TO_FRONT brings an existing ActivityAlbumArtistSongs instance forward
                // instead of stacking a new one.
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            } catch (Exception ex) {
            }
            startActivity(intent);
        } catch (Exception ignored) {
        }
        // finish sits outside the try, so the activity closes even if building or starting the
        // intent fails.
        finish();
    }
    /**
     * Scans songs from the front and returns the index of the first selected one, or -1 if none is
     * selected. Used by selectInterval.
     */
    public int findFirstSelectedIndex() {
        for (int j = 0; j < songs.size(); j++) {
            if (isSelected(((Song) songs.get(j)).getId())) {
                return j;
            }
        }
        return -1;
    }
    /**
     * Copies the boxed ids into a long array in selection order and appends them to the end of the
     * play queue.
     */
    public void addSelectedItemsToQueue(View v) {
        try {
            if (selectedIds.size() > 0) {
                final long[] entries = new long[selectedIds.size()];
                for (int i = 0; i < selectedIds.size(); i++) {
                    entries[i] = (long) selectedIds.get(i);
                }
                mainService.enqueueAllLast(entries);
                returnToAlbumArtist();
            } else {
                mainService.showToast(getApplicationContext(),
                        getResources().getString(R.string.no_track_selected), Toast.LENGTH_SHORT);
            }
        } catch (Exception ignored) {
        }
    }
    /**
     * Mirror of findFirstSelectedIndex, scanning from the end of the list.
     */
    public int findLastSelectedIndex() {
        for (int j = songs.size() - 1; j >= 0; j--) {
            if (isSelected(((Song) songs.get(j)).getId())) {
                return j;
            }
        }
        return -1;
    }
    public void backButtonClicked(View view) {
        returnToAlbumArtist();
    }
    public void bottomClicked(View view) {
        openPlayer();
    }
    /**
     * A linear contains on selectedIds, with the long autoboxed to Long. Loops that call it once
     * per song cost songs times selected.
     */
    public boolean isSelected(long id) {
        return selectedIds.contains(id);
    }
    /**
     * An empty selection only shows a toast. Otherwise the system delete request is started.
     */
    public void checkAndDeleteSelectedItems(View view) {
        try {
            if (selectedIds.size() != 0) {
                requestDeleteSelected();
            } else {
                mainService.showToast(getApplicationContext(),
                        getResources().getString(R.string.no_track_selected), Toast.LENGTH_SHORT);
            }
        } catch (Exception ignored) {
        }
    }
    @Override
    public void onShuffleChanged(boolean newValue) {
        // Finishes directly instead of through returnToAlbumArtist, so no scroll extras are passed
        // back.
        finish();
    }
    /**
     * Compares with the track id the timer last stored, which can be up to one tick old.
     */
    public boolean isCurrentSong(long id) {
        return (id == currentSongId);
    }
    /**
     * Clears the selection and shows "0 / total". Unlike songClicked, it does not leave the screen
     * when the cancel-on-zero setting is on.
     */
    public void deSelectAllItems(View view) {
        try {
            selectedIds.clear();
            songAdapter.notifyDataSetChanged();
            selectCountText.setText(String.format(Locale.getDefault(), "%d / %d",
                    selectedIds.size(), songs.size()));
        } catch (Exception ignored) {
        }
    }
    /**
     * Rebuilds selectedIds in list order and keeps only ids found in songs. For example, songs [A,
     * B, C] with selection [C, A] become [A, C], and an id not in songs is dropped.
     */
    public void syncSelectionWithSongs() {
        try {
            ArrayList<Long> newEntries = new ArrayList<>();
            for (int i = 0; i < songs.size(); i++) {
                if (isSelected(((Song) songs.get(i)).getId())) {
                    newEntries.add(((Song) songs.get(i)).getId());
                }
            }
            selectedIds.clear();
            selectedIds.addAll(newEntries);
        } catch (Exception ignored) {
        }
    }
    /**
     * Rebuilds the one-page pager and the adapter from a fresh song query. It runs after
     * MainService connects and again on every repeat-mode callback.
     */
    public void setupAdapters() {
        try {
            listViewState = listView.onSaveInstanceState();
            gridViewState = gridView.onSaveInstanceState();
        } catch (Exception ignored) {
        }
        // A single page titled "tracks". createPageView fills it with the list or the grid.
        pagerAdapter = new ViewPagerAdapter(1,
                new String[]{getString(R.string.tracks),
                });
        viewPager.setAdapter(pagerAdapter);
        try {
            // A new list object is created each time. If the query throws, songs stays empty and
            // the adapter shows no rows.
            songs = new ArrayList();
            songs.addAll(mainService.getAlbumArtistSongs(albumArtistName));
        } catch (Exception ignored) {
        }
        try {
            // The display flags are read from both services here, which is why PreferencesService
            // must already be bound when this runs.
            songAdapter = new SongListAdapter2(this, songs, mainService.getAlbumArtistSongsListType(),
                    this.prefService.getAlbumArtistSongsDisplaySettings(),
                    mainService.isReadEmbeddedAlbumArts(), mainService.isJAudioTagger(),
                    mainService.isReadAlbumArtsFromFilePaths(), mainService.isHighlightPlayingTrackInLists(),
                    mainService.isLoadAlbumArtsInLists(), mainService.isExtraSpacingInListMenu(),
                    false);
            listView.setAdapter(songAdapter);
            gridView.setAdapter(songAdapter);
        } catch (Exception ignored) {
        }
        try {
            listView.onRestoreInstanceState(listViewState);
            gridView.onRestoreInstanceState(gridViewState);
        } catch (Exception ignored) {
        }
    }
    /**
     * Reads the return-position and preselect extras and then removes them. Removing them stops a
     * later onResume, which calls this again while bound, from jumping back or re-adding the
     * track.
     */
    public void restoreScrollFromIntent() {
        try {
            Intent intent = getIntent();
            int listPos = intent.getIntExtra("tmp1", -1);
            int listItemY = intent.getIntExtra("tmp2", -1);
            boolean hasOffset = intent.hasExtra("tmp2");
            intent.getParcelableExtra("tmp5");
            long selectedSongId = intent.getLongExtra("tmp3", -1);
            getIntent().removeExtra("tmp1");
            getIntent().removeExtra("tmp2");
            getIntent().removeExtra("tmp3");
            getIntent().removeExtra("tmp5");
            getIntent().removeExtra("intent_extra");
            // Both extras must be present (-1 in tmp1 means absent). The grid restores only the position,
            // while the list also restores the row's offset from the top.
            if (listPos != -1 && hasOffset) {
                if ((mainService.getAlbumArtistSongsListType() == 4)) {
                    gridView.setSelection(listPos);
                } else {
                    listView.setSelectionFromTop(listPos, listItemY);
                }
            }
            // tmp3 preselects one song id. For example, id 42 not yet selected is appended, the
            // rows refresh and the counter reads "1 / n" on an empty selection. An id already
            // selected is not added twice.
            if (selectedSongId != -1 && !isSelected(selectedSongId)) {
                selectedIds.add(selectedSongId);
                songAdapter.notifyDataSetChanged();
                selectCountText.setText(String.format(Locale.getDefault(), "%d / %d",
                        selectedIds.size(), songs.size()));
            }
        } catch (Exception ignored) {
        }
    }
    /**
     * Lets the window draw the system bar backgrounds, colors the status and navigation bars, and
     * sets the window background to the drawable picked by backgroundIndex.
     */
    public void applyWindowColors(Activity activity) {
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
    public void onRepeatChanged(boolean newValue) {
        // A repeat-mode change rebuilds the adapter from a new song query.
        setupAdapters();
    }
    /**
     * Opens the player screen, bringing an existing instance forward instead of creating another.
     */
    public void openPlayer() {
        try {
            Intent intent = new Intent(getApplicationContext(), ActivityPlayer.class);
            try {
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            } catch (Exception ex) {
            }
            startActivity(intent);
        } catch (Exception ignored) {
        }
    }
    @Override
    public void onLoopChanged(boolean newValue) {
        // A loop change reapplies the header and bottom bar visibility.
        updateHeaderVisibility();
    }
    /**
     * Builds the dialog form of the action menu. Each row runs its action with a null view and
     * then cancels menuDialog.
     */
    public void menuButtonClicked(final View anchor) {
        try {
            LinearLayout dialogView =
                    (LinearLayout) (LayoutInflater.from(this)).inflate(
                            R.layout.layout_dialog_menu_multi_select_tracks, null);
            LinearLayout playBtn = (LinearLayout) dialogView.findViewById(R.id.play);
            LinearLayout enqueueNextBtn = (LinearLayout) dialogView.findViewById(R.id.enqueue_next);
            LinearLayout enqueueLastBtn = (LinearLayout) dialogView.findViewById(R.id.enqueue_last);
            LinearLayout addToPlaylistBtn =
                    (LinearLayout) dialogView.findViewById(R.id.add_to_playlist);
            LinearLayout shareBtn = (LinearLayout) dialogView.findViewById(R.id.share);
            LinearLayout deleteBtn = (LinearLayout) dialogView.findViewById(R.id.delete);
            LinearLayout selectAllBtn = (LinearLayout) dialogView.findViewById(R.id.select_all);
            LinearLayout deselectAllBtn = (LinearLayout) dialogView.findViewById(R.id.deselect_all);
            LinearLayout selectIntervalBtn =
                    (LinearLayout) dialogView.findViewById(R.id.select_range);
            LinearLayout inverseSelectBtn =
                    (LinearLayout) dialogView.findViewById(R.id.select_inverse);
            playBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    playSelectedItems(null);
                    menuDialog.cancel();
                }
            });
            enqueueNextBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    playSelectedItemsNext(null);
                    menuDialog.cancel();
                }
            });
            enqueueLastBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    addSelectedItemsToQueue(null);
                    menuDialog.cancel();
                }
            });
            addToPlaylistBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The anchor is passed through from the button that opened this menu.
                    openPlaylistChooserSelectedItems(anchor);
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
            deselectAllBtn.setOnClickListener(new View.OnClickListener() {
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
            inverseSelectBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    selectInverse(null);
                    menuDialog.cancel();
                }
            });
            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
            dialogBuilder.setView(dialogView);
            // menuDialog is assigned when the dialog is shown. No row can be clicked before that,
            // so the cancel calls in the listeners find it set.
            menuDialog = dialogBuilder.show();
        } catch (Exception ignored) {
        }
    }
    /**
     * Popup form of the same action menu. Each item id maps to the same method the dialog rows
     * call.
     */
    public void menuButtonPopupClicked(View v) {
        final View anchor = v;
        try {
            PopupMenu popupMenu = new PopupMenu(this, anchor);
            MenuInflater inflater = getMenuInflater();
            Menu menu = popupMenu.getMenu();
            inflater.inflate(R.menu.menu_multi_select_tracks, menu);
            popupMenu.show();
            popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(final MenuItem item) {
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
                            openPlaylistChooserSelectedItems(anchor);
                        } else if (item.getItemId() == R.id.share_selected) {
                            shareSelectedItems(null);
                        } else if (item.getItemId() == R.id.delete_selected) {
                            checkAndDeleteSelectedItems(null);
                        }
                    } catch (Exception ignored) {
                    }
                    // Returning true marks every item click as handled, including ids that match
                    // none of the branches.
                    return true;
                }
            });
        } catch (Exception ignored) {
        }
    }
    @Override
    public void onSortChanged(String m) {
    }
    public void nextButtonClicked(View view) {
        try {
            mainService.playNext();
        } catch (Exception ignored) {
        }
    }
    /**
     * On a confirmed delete, the ids saved in requestDeleteSelected are removed from the service,
     * the list is cleared and the screen returns. If the user cancels, pendingDeleteIds is left as
     * is, and the next delete request replaces it.
     */
    @Override
    public void onActivityResult(final int requestCode,
                                 final int resultCode,
                                 final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 1236 is the delete request started in requestDeleteSelected
        if (requestCode == 1236 && resultCode == RESULT_OK) {
            try {
                mainService.removeTracks(pendingDeleteIds);
                pendingDeleteIds.clear();
                returnToAlbumArtist();
                // The toast uses the application context, so it is created after finish without
                // depending on this activity.
                mainService.showToast(getApplicationContext(),
                        getString(R.string.deleted_successfully), Toast.LENGTH_SHORT);
            } catch (Exception ignored) {
            }
        }
    }
    @Override
    public void onBackPressed() {
        returnToAlbumArtist();
    }
    /**
     * Theme, locale, font and text size are applied before super.onCreate and setContentView so
     * that the inflated layout picks them up. The applied* fields start equal to the current
     * settings, so the first applySettings does not recreate.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            settings = getApplicationContext().getSharedPreferences("my_settings",
                    Context.MODE_PRIVATE);
            language = settings.getString("language", "system");
            appliedLanguage = language;
            appFont = settings.getInt("app_font", 0);
            appliedAppFont = appFont;
            textSize = settings.getInt("app_text_size", 100);
            appliedTextSize = textSize;
            theme = settings.getInt("theme", 0);
            appliedTheme = theme;
            themeColorLight =
                    settings.getInt("theme_color_light", 0);
            appliedThemeColorLight = themeColorLight;
            themeColorDark = settings.getInt("theme_color_dark", 0);
            appliedThemeColorDark = themeColorDark;
            dayStartTime = settings.getFloat("day_start_time", 8.0f);
            appliedDayStartTime = dayStartTime;
            dayEndTime = settings.getFloat("day_end_time", 20.0f);
            appliedDayEndTime = dayEndTime;
            amoledMode = settings.getBoolean("use_amoled_in_day_night_mode", false);
            appliedAmoledMode = amoledMode;
            backgroundIndex = MediaUtils.applyAutoTheme(this, theme, dayStartTime, dayEndTime,
                    themeColorLight, themeColorDark, amoledMode);
            MediaUtils.setAppLocale(this, language);
            MediaUtils.applyFontStyle(this, appFont);
            MediaUtils.applyTextSizeStyle(this, textSize);
        } catch (Exception ignored) {
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_multi_select_album_artist_songs);
        rootLayout = (LinearLayout) findViewById(R.id.root);
        headerLayout = (LinearLayout) findViewById(R.id.header);
        bottomLayout = (LinearLayout) findViewById(R.id.bottom);
        headerText = (TextView) findViewById(R.id.header_txt);
        selectCountText = (TextView) findViewById(R.id.select_count_txt);
        inflater = LayoutInflater.from(this);
        // The list and grid are inflated without a parent. ViewPagerAdapter later attaches
        // whichever one the list type selects.
        listView = (ListView) inflater.inflate(R.layout.listview, null);
        gridView = (GridView) inflater.inflate(R.layout.gridview_small, null);
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        try {
            // Created here, before any service callback, because restoreScrollFromIntent and the
            // selection methods add to it.
            selectedIds = new ArrayList<>();
        } catch (Exception ignored) {
        }
        albumArtView = (ImageView) findViewById(R.id.album_art);
        songNameView = (TextView) findViewById(R.id.song_name);
        artistNameView = (TextView) findViewById(R.id.artist_name);
        playPauseButton = (ImageView) findViewById(R.id.play_pause);
        timer = new Timer();
        handler = new Handler();
        // The TimerTask runs on the timer's own thread, so each tick posts its work through the
        // main-thread Handler before touching views or the adapter.
        timerTask = new TimerTask() {
            public void run() {
                handler.post(new Runnable() {
                    public void run() {
                        try {
                            // The icon is updated only when the state flips. For example, a tick
                            // that sees playback start switches the icon to pause once and then
                            // leaves it until playback stops.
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
                            // On a track change, the title, artist and art are refreshed, and the
                            // adapter is notified so the playing-track highlight moves.
                            if (currentSongId != mainService.getCurrentTrackId()) {
                                currentSongId = mainService.getCurrentTrackId();
                                songNameView.setText(mainService.getCurrentTrackTitle());
                                artistNameView.setText(mainService.getArtistName());
                                albumArtView.setImageBitmap(
                                        mainService.getAlbumArtBitmap(getApplicationContext()));
                                songAdapter.notifyDataSetChanged();
                            }
                        } catch (Exception ignored) {
                        }
                    }
                });
            }
        };
        // First tick after 100 ms, then every 200 ms until onDestroy cancels the timer.
        timer.schedule(timerTask, 100, 200);
    }
    /**
     * Each service is unbound only when it is bound. The listener is removed first so no
     * callback reaches a destroyed activity. Cancelling the timer stops the polling.
     */
    @Override
    public void onDestroy() {
        try {
            if (mainBound) {
                mainService.removeListener(this);
                unbindService(mainServiceConnection);
                mainBound = false;
            }
            if (prefBound) {
                unbindService(prefServiceConnection);
                prefBound = false;
            }
        } catch (Exception ignored) {
        }
        try {
            timer.cancel();
        } catch (Exception ignored) {
        }
        super.onDestroy();
    }
    @Override
    protected void onNewIntent(Intent intent) {
        try {
            // Replacing the intent lets the onResume that follows read the new extras in
            // restoreScrollFromIntent.
            setIntent(intent);
        } catch (Exception ignored) {
        }
        super.onNewIntent(intent);
    }
    @Override
    public void onPause() {
        super.onPause();
    }
    /**
     * The bind chain starts only when MainService is not bound. When already bound, as when this
     * activity is brought back to the front, scroll and preselection are restored from the intent
     * here.
     */
    @Override
    public void onResume() {
        try {
            if (!mainBound) {
                prefServiceIntent = new Intent(this, PreferencesService.class);
                startForegroundService(prefServiceIntent);
                // prefBound takes bindService's result, so onDestroy unbinds only if the bind
                // request was accepted.
                prefBound = bindService(prefServiceIntent, prefServiceConnection, Context.BIND_AUTO_CREATE);
            }
        } catch (Exception ignored) {
        }
        applySettings();
        if (mainBound) {
            restoreScrollFromIntent();
        }
        super.onResume();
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
     * Each playlist item's id is its index in getSortedPlaylists() and its order is index + 1. The
     * make_playlist entry comes from the menu resource.
     */
    public void openPlaylistChooserPopupSelectedItems(final View v) {
        try {
            if (selectedIds.size() > 0) {
                PopupMenu popupMenu = new PopupMenu(this, v);
                MenuInflater inflater = getMenuInflater();
                Menu menu = popupMenu.getMenu();
                inflater.inflate(R.menu.menu_add_to_playlist, menu);
                try {
                    // Adds one item per playlist after the inflated make_playlist entry, calling
                    // getSortedPlaylists on each pass.
                    for (int i = 0; i < mainService.getSortedPlaylists().size(); i++) {
                        popupMenu.getMenu().add(
                                Menu.FIRST, i, i + 1,
                                ((Playlist2) mainService.getSortedPlaylists().get(i)).getName());
                    }
                } catch (Exception ignored) {
                }
                popupMenu.show();
                popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(final MenuItem item) {
                        try {
                            // The create entry is checked first, and any other id is taken as a
                            // playlist index.
                            if (item.getItemId() == R.id.make_playlist) {
                                showCreatePlaylistDialog();
                            } else {
                                addSelectedToPlaylistAt(item.getItemId());
                            }
                        } catch (Exception ignored) {
                        }
                        return true;
                    }
                });
            } else {
                mainService.showToast(getApplicationContext(),
                        getResources().getString(R.string.no_track_selected), Toast.LENGTH_SHORT);
            }
        } catch (Exception ignored) {
        }
    }
    /**
     * Dialog chooser that lists the playlists by name, with a create-new row at the top. Each row
     * has its name as its tag, so the click handler adds the selection by name.
     */
    public void openPlaylistChooserSelectedItems(final View anchor) {
        try {
            LayoutInflater inflater = LayoutInflater.from(this);
            LinearLayout dialogView =
                    (LinearLayout) inflater.inflate(R.layout.layout_dialog_menu_playlists_list, null);
            LinearLayout createPlaylistBtn =
                    (LinearLayout) dialogView.findViewById(R.id.new_playlist);
            LinearLayout container = (LinearLayout) dialogView.findViewById(R.id.items_container);
            createPlaylistBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showCreatePlaylistDialog();
                    playlistDialog.cancel();
                }
            });
            // Each playlist gets a text row followed by a divider inflated against the dialog's
            // root without attaching, and both go into the items container.
            for (int i = 0; i < mainService.getSortedPlaylists().size(); i++) {
                TextView textView = (TextView) inflater.inflate(
                        R.layout.layout_playlist_item_text, dialogView, false);
                LinearLayout divider = (LinearLayout) inflater.inflate(
                        R.layout.layout_playlist_item_divider, dialogView, false);
                textView.setText(((Playlist2) mainService.getSortedPlaylists().get(i)).getName());
                textView.setTag(((Playlist2) mainService.getSortedPlaylists().get(i)).getName());
                textView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        addSelectedToPlaylistNamed((String) view.getTag());
                        playlistDialog.cancel();
                    }
                });
                container.addView(textView);
                container.addView(divider);
            }
            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
            dialogBuilder.setView(dialogView);
            playlistDialog = dialogBuilder.show();
        } catch (Exception ignored) {
        }
    }
    public void openSongMenu(View view) {
    }
    /**
     * Pauses or resumes based on isPlaying from the timer, not on a fresh query to the service.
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
    /**
     * Plays the first id in selectedIds right away and then sets all selected ids as the playlist
     * source, labelled with the artist name. For example, a selection [B, D] in list order starts
     * B and queues [B, D].
     */
    public void playSelectedItems(View v) {
        try {
            if (selectedIds.size() > 0) {
                final long[] entries = new long[selectedIds.size()];
                for (int i = 0; i < selectedIds.size(); i++) {
                    entries[i] = (long) selectedIds.get(i);
                }
                mainService.playTrackNow(entries[0]);
                mainService.setPlaylistSource(entries,
                        albumArtistName,
                        getString(R.string.album_artist),
                        false,
                        true);
                returnToAlbumArtist();
                mainService.showToast(getApplicationContext(),
                        getResources().getString(R.string.playing_selected_tracks), Toast.LENGTH_SHORT);
            } else {
                mainService.showToast(getApplicationContext(),
                        getResources().getString(R.string.no_track_selected), Toast.LENGTH_SHORT);
            }
        } catch (Exception ignored) {
        }
    }
    /**
     * Inserts the selected ids into the queue right after the current track, in selection order.
     */
    public void playSelectedItemsNext(View v) {
        try {
            if (selectedIds.size() > 0) {
                final long[] entries = new long[selectedIds.size()];
                for (int i = 0; i < selectedIds.size(); i++) {
                    entries[i] = (long) selectedIds.get(i);
                }
                mainService.addAllToQueueNext(entries);
                returnToAlbumArtist();
            } else {
                mainService.showToast(getApplicationContext(),
                        getResources().getString(R.string.no_track_selected), Toast.LENGTH_SHORT);
            }
        } catch (Exception ignored) {
        }
    }
    /**
     * Delegates to the service's skip-back-or-previous action.
     */
    public void prevButtonClicked(View view) {
        try {
            mainService.skipBackOrPrevious();
        } catch (Exception ignored) {
        }
    }
    /**
     * Replaces the selection with every song id in list order, so the counter reads "n / n".
     */
    public void selectAllItems(View view) {
        try {
            selectedIds.clear();
            for (int i = 0; i < songs.size(); i++) {
                selectedIds.add(((Song) songs.get(i)).getId());
            }
            songAdapter.notifyDataSetChanged();
            selectCountText.setText(String.format(Locale.getDefault(), "%d / %d",
                    selectedIds.size(), songs.size()));
        } catch (Exception ignored) {
        }
    }
    /**
     * Needs at least two selected tracks. It fills every row between the first and last selected
     * index. For example, with 10 songs and rows 2 and 6 selected, rows 2 to 6 become the
     * selection and the counter reads "5 / 10".
     */
    public void selectInterval(View view) {
        try {
            if (selectedIds.size() >= 2) {
                int iFirst = findFirstSelectedIndex();
                int iLast = findLastSelectedIndex();
                ArrayList<Long> newEntries = new ArrayList<>();
                for (int i = iFirst; i <= iLast; i++) {
                    newEntries.add(((Song) songs.get(i)).getId());
                }
                selectedIds.clear();
                selectedIds.addAll(newEntries);
                songAdapter.notifyDataSetChanged();
                selectCountText.setText(String.format(Locale.getDefault(), "%d / %d",
                        selectedIds.size(), songs.size()));
            }
        } catch (Exception ignored) {
        }
    }
    /**
     * Selects exactly the unselected songs, in list order. For example, 10 songs with 3 selected
     * become 7 selected.
     */
    public void selectInverse(View view) {
        try {
            ArrayList<Long> newEntries = new ArrayList<>();
            for (int i = 0; i < songs.size(); i++) {
                if (!isSelected(((Song) songs.get(i)).getId())) {
                    newEntries.add((((Song) songs.get(i)).getId()));
                }
            }
            selectedIds.clear();
            selectedIds.addAll(newEntries);
            songAdapter.notifyDataSetChanged();
            selectCountText.setText(String.format(Locale.getDefault(), "%d / %d",
                    selectedIds.size(), songs.size()));
        } catch (Exception ignored) {
        }
    }
    /**
     * Shares the selected tracks as MediaStore content URIs through the system chooser with an
     * audio MIME type.
     */
    public void shareSelectedItems(final View v) {
        try {
            if (selectedIds.size() > 0) {
                // returnToAlbumArtist starts the artist screen and calls finish, which does not
                // end this method, so the share chooser is still launched afterwards.
                returnToAlbumArtist();
                ArrayList<Uri> files = new ArrayList<>();
                for (int i = 0; i < selectedIds.size(); i++) {
                    Uri fileUri =
                            ContentUris.withAppendedId(
                                    MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, (long) selectedIds.get(i));
                    files.add(fileUri);
                }
                Intent shareIntent = new Intent(Intent.ACTION_SEND_MULTIPLE);
                shareIntent.setType("audio/*");
                shareIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, files);
                startActivity(Intent.createChooser(shareIntent,
                        getResources().getString(R.string.share_tracks)));
            } else {
                mainService.showToast(getApplicationContext(),
                        getResources().getString(R.string.no_track_selected), Toast.LENGTH_SHORT);
            }
        } catch (Exception ignored) {
        }
    }
    /**
     * Starts playback at a random selected track, sets every selected id as the playlist source
     * and sets repeat mode 3 before returning.
     */
    public void shuffleButtonClicked(View view) {
        try {
            if (selectedIds.size() > 0) {
                final long[] entries = new long[selectedIds.size()];
                for (int i = 0; i < selectedIds.size(); i++) {
                    entries[i] = (long) selectedIds.get(i);
                }
                Random r = new Random();
                // nextInt(size) returns an index from 0 to size - 1. For example, with 4 selected
                // ids any one of indices 0 to 3 starts playback.
                final long entryToPlay = (long) selectedIds.get(
                        r.nextInt(selectedIds.size()));
                mainService.playTrackNow(entryToPlay);
                mainService.setPlaylistSource(
                        entries,
                        albumArtistName,
                        getString(R.string.album_artist),
                        false,
                        true);
                mainService.setRepeatMode(3);
                returnToAlbumArtist();
            } else {
                mainService.showToast(getApplicationContext(),
                        getResources().getString(R.string.no_track_selected), Toast.LENGTH_SHORT);
            }
        } catch (Exception ignored) {
        }
    }
    /**
     * Toggles the tapped row's song id, read from its SongViewHolder tag, and restyles just that
     * row without a full adapter refresh. Selected rows get a drawable in the grid (type 4) and a
     * color in the list.
     */
    public void songClicked(View view) {
        try {
            if (isSelected(((SongViewHolder) view.getTag()).songId)) {
                // Long.valueOf makes this remove(Object), which removes the id itself. Passing a
                // primitive would call remove(int) and treat the id as an index.
                selectedIds.remove(Long.valueOf(((SongViewHolder) view.getTag()).songId));
                ((LinearLayout) view.findViewById(R.id.selector))
                        .setBackgroundResource(R.color.multiUnselectedColor);
                ((ImageView) view.findViewById(R.id.check_box_img)).setVisibility(View.GONE);
            } else {
                selectedIds.add(((SongViewHolder) view.getTag()).songId);
                ((LinearLayout) view.findViewById(R.id.selector)).setBackgroundResource(
                        (mainService.getAlbumArtistSongsListType() == 4 ? R.drawable.z_view_bk14 : R.color.multiSelectedColor));
                ((ImageView) view.findViewById(R.id.check_box_img)).setVisibility(View.VISIBLE);
            }
            // Reorders the selection to list order after each tap, so a new id appended at the end
            // moves to its place among the others.
            syncSelectionWithSongs();
            selectCountText.setText(String.format(Locale.getDefault(), "%d / %d",
                    selectedIds.size(), songs.size()));
            // With the cancel-on-zero setting on, unselecting the last track returns to the artist
            // screen.
            if (mainService.isCancelSelectionModeOnZero() && selectedIds.size() == 0) {
                returnToAlbumArtist();
            }
        } catch (Exception ignored) {
        }
    }
    /**
     * Pager adapter whose page count is fixed by the constructor; setupAdapters creates it with
     * one page.
     */
    public class ViewPagerAdapter extends PagerAdapter {
        int count;
        String[] titles;

        public ViewPagerAdapter(int count, String[] titles) {
            this.count = count;
            this.titles = titles;
        }

        /**
         * Detaches the page view that instantiateItem added.
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            ((ViewPager) container).removeView((View) object);
        }

        @Override
        public int getCount() {
            return count;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The page view is added at index 0 and returned as its own key, which
            // isViewFromObject relies on.
            View view = createPageView(position);
            ((ViewPager) container).addView(view, 0);
            return view;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // A view matches its key only by identity, since the key is the view itself.
            return view == ((View) object);
        }

        /**
         * Page 0 is the grid when the list type is 4 and the list otherwise. Any other position
         * yields null.
         */
        public View createPageView(int position) {
            View converted = null;
            if (position == 0) {
                if ((mainService.getAlbumArtistSongsListType() == 4)) {
                    converted = gridView;
                } else {
                    converted = listView;
                }
            }
            return converted;
        }
    }
}
