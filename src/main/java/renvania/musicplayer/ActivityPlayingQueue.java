/*
 * Shows the music service's play-order queue as a drag-sortable list or as a grid, and lets the
 * user play, reorder, remove, share, save and sort it or change its layout. On resume it binds a
 * preferences service, whose connection then starts and binds the main service. Once that
 * connects, the activity registers as the main service's playlist listener and builds the queue
 * views from its songs. A 200 ms timer polls the bound service to keep the play/pause icon, the
 * now-playing title, artist and art, and the position counter current. Listener callbacks reload
 * the queue, update the bars or close the screen, and many steps catch and ignore their
 * exceptions.
 */
package renvania.musicplayer;

import android.app.Activity;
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
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.mobeta.android.dslv.DragSortListView;

import com.mobeta.android.dslv.DragSortController;

import power.amp.musicplayer.pi.audioplayer.R;

import app.ui.BaseActivity;
import app.ui.MediaUtils;
import app.ui.SearchEmptyListAdapter;
import app.ui.PlayingQueueAdapter;

import app.model.PlaylistListener;
import app.model.Song;
import app.model.SongViewHolder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

/**
 * Once mainServiceConnection adds this activity as a listener, it receives the service's shuffle,
 * repeat, loop and sort callbacks. onDestroy() removes it again.
 */
public class ActivityPlayingQueue extends BaseActivity implements PlaylistListener {
    /**
     * Each setting below is paired with a previous copy. onCreate sets both from the stored
     * preferences, and applyPreferences() compares the pairs to decide whether to recreate the
     * activity.
     */
    String language;
    String previousLanguage;
    int appFont;
    int previousAppFont;
    int appTextSize;
    int previousAppTextSize;
    float dayStartTime;
    float previousDayStartTime;
    float dayEndTime;
    float previousDayEndTime;
    boolean useAmoledInDayNight;
    boolean previousUseAmoled;
    LayoutInflater layoutInflater;
    SharedPreferences prefs;
    LinearLayout rootLayout;
    LinearLayout headerBar;
    LinearLayout bottomBar;
    ImageView playPauseImage;
    ImageView albumArtImage;
    TextView songNameText;
    TextView artistNameText;
    TextView queueCounterText;
    Intent serviceIntent;
    Intent prefsServiceIntent;
    MainService mainService;
    boolean mainServiceBound = false;
    boolean prefsServiceBound = false;
    /**
     * Last track id seen by the polling timer. Starting at -2 makes the first tick after binding
     * refresh the now-playing views, unless the service itself reports -2. isCurrentSong()
     * compares against this cached copy, so it can trail the service by one 200 ms tick.
     */
    long currentSongId = -2;
    /**
     * Cached playback flag, refreshed by the polling timer. playPauseButtonClicked() chooses
     * between pausing and resuming from this copy, not from a fresh service query.
     */
    boolean isPlaying = false;
    int theme = 0;
    /**
     * Set in onCreate from MediaUtils.applyAutoTheme() and used as the index into
     * backgroundDrawables.
     */
    int themeIndex = 0;
    int previousTheme = 0;
    int themeColorLight = 0;
    int previousThemeColorLight = 0;
    int themeColorDark = 0;
    int previousThemeColorDark = 0;
    /**
     * Window backgrounds chosen by themeIndex in applyWindowStyle(). An index outside 0 to 2
     * throws there, and because the exception is swallowed the window keeps its current
     * background.
     */
    int[] backgroundDrawables = {
            R.drawable.z_bk_1,
            R.drawable.z_bk_2,
            R.drawable.z_bk_3
    };
    ViewPager pager;
    QueuePagerAdapter pagerAdapter;
    PlayingQueueAdapter queueAdapter;
    SearchEmptyListAdapter emptyAdapter;
    /**
     * Local copy of the service's play order, holding Song objects in a raw list. reloadQueue()
     * replaces it outright, and only the drop listener edits it in place. queueSongIds mirrors it
     * by position.
     */
    ArrayList queueSongs;
    long[] queueSongIds;
    /**
     * Both views are inflated on their own in onCreate, not taken from the activity layout. The
     * pager adapter inserts whichever one createPage() picks as its single page.
     */
    DragSortListView queueList;
    GridView queueGrid;
    /**
     * Values behind the counter text, starting at 0 and -1. The polling timer rewrites the counter
     * whenever the service's unshuffled index or queue count differs from them.
     */
    int queueSize = 0;
    int currentSongIndex = -1;
    /**
     * The polling task runs on the timer's background thread and posts each tick through
     * queueHandler. That handler is created on the main thread in onCreate, so every view update
     * happens on the UI thread.
     */
    Timer queueTimer;
    Handler queueHandler;
    TimerTask queueTimerTask;
    /**
     * Set when the preferences service connects, which is before the main service is even started.
     * reloadQueue() reads its display settings when it builds the adapter.
     */
    PreferencesService preferencesService;

    /**
     * The extended header bar setting shows the extended header and hides the bottom margin. The extended bottom bar setting shows the
     * extended bottom bar and hides the second clear and save-as-playlist buttons. One try covers
     * every line, so the first failure leaves the remaining views as they were.
     */
    public void updateHeaderVisibility() {
        try {
            findViewById(R.id.extended_header_bar).setVisibility(mainService.isShowExtendedHeaderBar() ? View.VISIBLE : View.GONE);
            findViewById(R.id.header_2_divider).setVisibility(mainService.isShowExtendedHeaderBar() ? View.VISIBLE : View.GONE);
            findViewById(R.id.header_margin_bottom).setVisibility(mainService.isShowExtendedHeaderBar() ? View.GONE : View.VISIBLE);

            findViewById(R.id.extended_bottom_bar).setVisibility(mainService.isShowExtendedBottomBar() ? View.VISIBLE : View.GONE);
            // Floating buttons are shown only with the extended header bar off and only when the service
            // allows them in lists.
            findViewById(R.id.floating_buttons_container).setVisibility((mainService.isShowExtendedHeaderBar() || !mainService.isShowFloatingButtonsInLists()) ? View.GONE : View.VISIBLE);
            findViewById(R.id.bottom_1_divider).setVisibility(mainService.isShowExtendedBottomBar() ? View.VISIBLE : View.GONE);
            findViewById(R.id.clear_queue_button_2).setVisibility(mainService.isShowExtendedBottomBar() ? View.GONE : View.VISIBLE);
            findViewById(R.id.save_as_playlist_button_2).setVisibility(mainService.isShowExtendedBottomBar() ? View.GONE : View.VISIBLE);
        } catch (Exception ignored) {}
    }
    
    /**
     * Second step of the binding chain, started from prefsServiceConnection. It stores the
     * service, marks it bound and registers this activity for callbacks before any view is built,
     * so a reload signalled while loading reaches onRepeatChanged().
     */
    ServiceConnection mainServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            try {
                MainService.LocalBinder binder = (MainService.LocalBinder) service;
                mainService = binder.getService();
                mainServiceBound = true;
                mainService.addListener(ActivityPlayingQueue.this);
            } catch (Exception ignored) {}

            // The header and bottom bar layout depends on service settings, so it is set as soon
            // as the service is available.
            updateHeaderVisibility();

            // While the library is loading, the queue is not loaded here. A non-cancelable loading
            // dialog is shown instead, and onRepeatChanged() later reloads the queue and dismisses
            // it. The scroll position is then restored there, once the queue is loaded.
            if (mainService.isLoading()) {
                scrollPending = true;
                showLoadingDialog();
            } else {
                // reloadQueue() must run first, because restoreScrollPosition() selects positions
                // in the views whose adapters it has just set.
                reloadQueue();
                restoreScrollPosition();
            }
        }
        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            // Only the flag is cleared and mainService keeps its reference. The polling timer and
            // exitButtonClicked() check this flag before using the service.
            mainServiceBound = false;
        }
    };

    /**
     * The main service is started and bound only once this preferences service has connected,
     * because reloadQueue() reads preferencesService.getQueueSongsDisplaySettings() when it builds the adapter.
     */
    ServiceConnection prefsServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            try {
                PreferencesService.LocalBinder binder = (PreferencesService.LocalBinder) service;
                preferencesService = binder.getService();
                prefsServiceBound = true;
            } catch (Exception ignored) {}
            // This is a separate try from the cast above, so the main service is still started and
            // bound even if storing the preferences binder failed.
            try {
                serviceIntent = new Intent(getApplicationContext(), MainService.class);
                // The service is started as well as bound, so it keeps running apart from this
                // activity's binding. BIND_AUTO_CREATE then delivers its binder to
                // mainServiceConnection.
                startForegroundService(serviceIntent);
                bindService(serviceIntent, mainServiceConnection, Context.BIND_AUTO_CREATE);
            } catch (Exception ignored) {}
        }
        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            prefsServiceBound = false;
        }
    };
    
    public void backButtonClicked(View view) { finish(); }
    /**
     * REORDER_TO_FRONT brings an existing instance of the target screen forward instead of
     * stacking a new one. The same flag is used for the player, list settings, album, multi-select
     * and settings screens.
     */
    public void searchButtonClicked(View view) {
        try {
            Intent intent = new Intent(getApplicationContext(), ActivitySearch.class);
            try { intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT); } catch (Exception ignored) {}
            startActivity(intent);
        } catch (Exception ignored) {}
    }
    public void openPlayer() {
        try {
            Intent intent = new Intent(getApplicationContext(), ActivityPlayer.class);
            try { intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT); } catch (Exception ignored) {}
            startActivity(intent);
        } catch (Exception ignored) {}
    }
    /**
     * The loading dialog shown here is closed by dismissLoadingDialog(), which onRepeatChanged()
     * calls after reloading. If reloadLibrary() throws, no dialog appears.
     */
    public void refreshButtonClicked(View view) {
        try {
            mainService.reloadLibrary();
            showLoadingDialog();
        } catch (Exception ignored) {}
    }
    
    /**
     * Stores the layout type, 1 to 4, in the service. Type 4 selects the grid in createPage(),
     * restoreScrollPosition() and openMultiSelect(). The caller reloads the queue to apply it.
     */
    public void setListType(int type) {
        try {
            mainService.setQueueSongsListType(type);
        } catch (Exception ignored) {}
    }
    
    public void showListTypeDialog() {
        try {
            final LinearLayout chooser = (LinearLayout) layoutInflater.inflate(R.layout.chooser_songs_list_type, null);
            final RadioGroup radioGroup = chooser.findViewById(R.id.chooser);
    
            // Types 1 to 4 preselect the group's child at index 0, 2, 4 or 6 respectively. Any
            // other value leaves no button checked.
            int listType = mainService.getQueueSongsListType();
            if (listType == 1) ((RadioButton) radioGroup.getChildAt(0)).setChecked(true);
            else if (listType == 2) ((RadioButton) radioGroup.getChildAt(2)).setChecked(true);
            else if (listType == 3) ((RadioButton) radioGroup.getChildAt(4)).setChecked(true);
            else if (listType == 4) ((RadioButton) radioGroup.getChildAt(6)).setChecked(true);

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setView(chooser);
            builder.setCancelable(false);
            builder.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    int checkedRadioButton = radioGroup.getCheckedRadioButtonId();
                    // With nothing checked, getCheckedRadioButtonId() returns -1. No type is then
                    // set, and the reload below redraws with the current type.
                    if (checkedRadioButton == R.id.list_type_1) setListType(1);
                    else if (checkedRadioButton == R.id.list_type_2) setListType(2);
                    else if (checkedRadioButton == R.id.list_type_3) setListType(3);
                    else if (checkedRadioButton == R.id.list_type_4) setListType(4);
                    dialog.cancel();
                    // The reload builds a new adapter with the chosen type and resets the pager
                    // adapter, so createPage() runs again and can swap the list for the grid or
                    // back.
                    reloadQueue();
                }
            });
            builder.show();
        } catch (Exception ignored) {}
    }

    /**
     * Passes the key chosen in showSortDialog() straight to the service, which does the sorting.
     */
    public void setSortOrder(String sort) {
        try {
            mainService.sortSongs(sort);
        } catch (Exception ignored) {}
    }
    
    /**
     * The body is empty, so a sort notice from the service changes nothing on this screen.
     */
    @Override
    public void onSortChanged(String newSort) {
    }
    
    /**
     * Each queued song id becomes a content URI: that id appended to the external audio collection
     * URI, so id 42 gives the collection URI ending in /42. All of them go out in one
     * multiple-item share through a chooser titled with the share string. An empty queue still
     * opens the chooser, with an empty stream list.
     */
    public void shareQueueButtonClicked(View view) {
        try {
            ArrayList<Long> trackIds = new ArrayList<>();
            for (int i = 0; i < queueSongs.size(); i++) {
                trackIds.add(((Song) queueSongs.get(i)).getId());
            }
    
            ArrayList<Uri> uris = new ArrayList<>();
            for (int i = 0; i < trackIds.size(); i++) {
                Uri songUri = ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, trackIds.get(i));
                uris.add(songUri);
            }
            Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
            intent.setType("audio/*");
            intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
            startActivity(Intent.createChooser(intent, getResources().getString(R.string.share)));
        } catch (Exception ignored) {}
    }
    
    /**
     * The sort field comes from the checked radio button. The positive button sends the plain key
     * and the negative button the same key with an _inverse suffix, so the name button sends name
     * or name_inverse. A checked id that matches none of the eleven fields sends nothing.
     */
    public void showSortDialog() {
        try {
            LinearLayout chooser = (LinearLayout) layoutInflater.inflate(R.layout.chooser_sort_playlist_songs, null);
            final RadioGroup radioGroup = chooser.findViewById(R.id.chooser);
    
            ((RadioButton) radioGroup.getChildAt(0)).setChecked(true);
    
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setView(chooser);
            builder.setCancelable(false);
            builder.setPositiveButton(getResources().getString(R.string.ascending), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    int checkedRadioButton = radioGroup.getCheckedRadioButtonId();
                    if (checkedRadioButton == R.id.name) setSortOrder("name");
                    else if (checkedRadioButton == R.id.artist) setSortOrder("artist");
                    else if (checkedRadioButton == R.id.album_artist) setSortOrder("album_artist");
                    else if (checkedRadioButton == R.id.composer) setSortOrder("composer");
                    else if (checkedRadioButton == R.id.album) setSortOrder("album");
                    else if (checkedRadioButton == R.id.genre) setSortOrder("genre");
                    else if (checkedRadioButton == R.id.date) setSortOrder("date");
                    else if (checkedRadioButton == R.id.track_number) setSortOrder("track_number");
                    else if (checkedRadioButton == R.id.year) setSortOrder("year");
                    else if (checkedRadioButton == R.id.duration) setSortOrder("duration");
                    else if (checkedRadioButton == R.id.file_name) setSortOrder("file_name");
                    dialog.cancel();
                }
            });
            builder.setNegativeButton(getResources().getString(R.string.descending), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    int checkedRadioButton = radioGroup.getCheckedRadioButtonId();
                    if (checkedRadioButton == R.id.name) setSortOrder("name_inverse");
                    else if (checkedRadioButton == R.id.artist) setSortOrder("artist_inverse");
                    else if (checkedRadioButton == R.id.album_artist) setSortOrder("album_artist_inverse");
                    else if (checkedRadioButton == R.id.composer) setSortOrder("composer_inverse");
                    else if (checkedRadioButton == R.id.album) setSortOrder("album_inverse");
                    else if (checkedRadioButton == R.id.genre) setSortOrder("genre_inverse");
                    else if (checkedRadioButton == R.id.date) setSortOrder("date_inverse");
                    else if (checkedRadioButton == R.id.track_number) setSortOrder("track_number_inverse");
                    else if (checkedRadioButton == R.id.year) setSortOrder("year_inverse");
                    else if (checkedRadioButton == R.id.duration) setSortOrder("duration_inverse");
                    else if (checkedRadioButton == R.id.file_name) setSortOrder("file_name_inverse");
                    dialog.cancel();
                }
            });
            // The neutral button only closes the dialog, and setCancelable(false) means no other
            // way of leaving it changes the sort.
            builder.setNeutralButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            });
            builder.show();
        } catch (Exception ignored) {}
    }
    
    /**
     * An empty queue only gets a toast. Otherwise a confirmation dialog runs
     * mainService.clearQueue() on OK. The builder stays cancelable, so back or an outside tap
     * dismisses it without clearing.
     */
    public void clearQueue(View view) {
        try {
            if (queueSongs.size() != 0) {
                LinearLayout chooser = (LinearLayout) layoutInflater.inflate(R.layout.layout_dialog_clear_queue, null);
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setView(chooser);
                builder.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        mainService.clearQueue();
                        dialog.cancel();
                    }
                });
                builder.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
                builder.show();
            } else {
                try {
                    mainService.showToast(getApplicationContext(), getString(R.string.empty_list), Toast.LENGTH_SHORT);
                } catch (Exception ignored) {}
            }
        } catch (Exception ignored) {}
    }
    
    public void saveAsPlaylist(View view) {
        try {
            if (queueSongs.size() != 0) {
                // The ids are captured when the dialog opens. The playlist saved on OK therefore
                // holds the queue as it was then, even if a reload replaces queueSongs while the
                // dialog is up.
                ArrayList<Long> trackIds = new ArrayList<>();
                for (int i = 0; i < queueSongs.size(); i++) {
                    trackIds.add(((Song) queueSongs.get(i)).getId());
                }
        
                final LinearLayout chooser = (LinearLayout) layoutInflater.inflate(R.layout.layout_dialog_save_as_playlist, null);
                final EditText editText = chooser.findViewById(R.id.edit_text);
        
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setView(chooser);
                builder.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // The title is trimmed, so spaces alone count as empty. A blank title gets
                        // a toast and nothing is saved, but the dialog closes either way.
                        String title = editText.getText().toString().trim();
                        if (!title.isEmpty()) {
                            mainService.savePlaylist(trackIds, title);
                        } else {
                            try {
                                mainService.showToast(getApplicationContext(), getString(R.string.empty_name), Toast.LENGTH_SHORT);
                            } catch (Exception ignored) {}
                        }
                        dialog.cancel();
                    }
                });
                builder.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
                builder.show();
            } else {
                try {
                    mainService.showToast(getApplicationContext(), getString(R.string.empty_list), Toast.LENGTH_SHORT);
                } catch (Exception ignored) {}
            }
        } catch (Exception ignored) {}
    }
    
    /**
     * Uses the same extra keys that openMultiSelect() puts on its outgoing intent: tmp1 holds a
     * first visible row and tmp2 that row's pixel offset from the top.
     */
    public void restoreScrollPosition() {
        try {
            int listState = getIntent().getIntExtra("tmp1", -1); //index
            int listState2 = getIntent().getIntExtra("tmp2", -1); //offset
            boolean hasOffset = getIntent().hasExtra("tmp2");
            getIntent().getParcelableExtra("tmp5");
            
            getIntent().getStringExtra("intent_extra");
            
            // The extras are removed after reading. The next onResume without a new intent then
            // finds tmp1 at -1 and scrolls to the current song instead of reusing the old
            // position.
            getIntent().removeExtra("tmp1");
            getIntent().removeExtra("tmp2");
            getIntent().removeExtra("tmp5");
            getIntent().removeExtra("intent_extra");
            
            // If either extra is missing (tmp1 -1, or no tmp2), the view jumps to the current song
            // instead. The grid accepts only an index, so the offset is used for the list alone.
            if (listState == -1 || !hasOffset) {
                if (mainService.getQueueSongsListType() == 4) queueGrid.setSelection(findCurrentSongPosition());
                else queueList.setSelection(findCurrentSongPosition());
            } else {
                // For example, tmp1 12 and tmp2 -30 put row 12 so that 30 pixels of it sit above
                // the list top. The grid simply selects row 12.
                if (mainService.getQueueSongsListType() == 4) queueGrid.setSelection(listState);
                else queueList.setSelectionFromTop(listState, listState2);
            }
        } catch (Exception ignored) {}
    }
    
    /**
     * Scroll state saved just before the adapters are replaced and restored right after, so a
     * reload keeps the visible position.
     */
    Parcelable listState = null;
    Parcelable gridState = null;
    public void reloadQueue() {
        try { //save list and grid state
            listState = queueList.onSaveInstanceState();
            gridState = queueGrid.onSaveInstanceState();
        } catch (Exception ignored) {}
        try { //load
            // If the service call throws, queueSongs stays a new empty list, so the empty adapter
            // is chosen below.
            queueSongs = new ArrayList<>();
            queueSongs.addAll(mainService.getPlayOrderSongs());
        } catch (Exception ignored) {}
        try {
            // The ids array is rebuilt by position to match queueSongs. The drop listener keeps
            // the same pairing after a move.
            queueSongIds = new long[queueSongs.size()];
            for (int i = 0; i < queueSongs.size(); i++) {
                queueSongIds[i] = ((Song) queueSongs.get(i)).getId();
            }
        } catch (Exception ignored) {}
        try {
            // This needs preferencesService, which is why the main service is bound only after it.
            // If either service call throws, the whole try is skipped and both views keep their
            // previous adapters.
            queueAdapter = new PlayingQueueAdapter(this, queueSongs, mainService.getQueueSongsListType(), preferencesService.getQueueSongsDisplaySettings(), mainService.isReadEmbeddedAlbumArts(), mainService.isJAudioTagger(), mainService.isReadAlbumArtsFromFilePaths(), mainService.isHighlightPlayingTrackInLists(), mainService.isLoadAlbumArtsInLists(), mainService.isExtraSpacingInListMenu());
            
            // With no songs, both views get a one-row placeholder adapter built from a one-item
            // list instead of the queue adapter.
            emptyAdapter = new SearchEmptyListAdapter(this, new ArrayList<>(Collections.singleton("")));
            
            // The same adapter instance backs both views. Only the view the pager currently holds
            // is on screen.
            queueList.setAdapter(queueSongs.size() > 0 ? queueAdapter : emptyAdapter);
            queueGrid.setAdapter(queueSongs.size() > 0 ? queueAdapter : emptyAdapter);
        } catch (Exception ignored) {}
        try { //restore list and grid state
            queueList.onRestoreInstanceState(listState);
            queueGrid.onRestoreInstanceState(gridState);
        } catch (Exception ignored) {}
        // A fresh pager adapter makes ViewPager drop its current page and call createPage() again.
        // This is how a change of list type, or a queue becoming empty or non-empty, swaps list
        // and grid.
        pagerAdapter = new QueuePagerAdapter(1, new String[]{getString(R.string.tracks)});
        pager.setAdapter(pagerAdapter);
    }

    /**
     * This returns the index of the current track in the loaded queue. If the track is not found,
     * or anything throws, it returns 0, the first row.
     */
    public int findCurrentSongPosition() {
        try {
            long currentSongId = mainService.getCurrentTrackId();
            
            for (int i = 0; i < queueSongs.size(); i++) {
                if (currentSongId == ((Song) queueSongs.get(i)).getId()) {
                    return i;
                }
            }
        } catch (Exception ignored) {}
        return 0;
    }
    
    /**
     * Compares against the id cached by the polling timer, not against a live query to the
     * service.
     */
    public boolean isCurrentSong(long current) {
        long comingId = current;
        if (comingId == currentSongId) {
            return true;
        } else {
            return false;
        }
    }
    
    /**
     * Takes the first visible position, that child's top offset in pixels and the saved view state
     * from whichever view the list type shows. It hands them, with the long-pressed track id, to
     * the multi-select screen. With no visible child, getChildAt(0) is null, the call throws and
     * nothing opens.
     */
    public void openMultiSelect(long trackId) {
        try {
            int listIndex;
            int listOffset;
            Parcelable state;
            if (mainService.getQueueSongsListType() == 4) {
                listIndex = queueGrid.getFirstVisiblePosition();
                listOffset = queueGrid.getChildAt(0).getTop();
                state = queueGrid.onSaveInstanceState();
            } else {
                listIndex = queueList.getFirstVisiblePosition();
                listOffset = queueList.getChildAt(0).getTop();
                state = queueList.onSaveInstanceState();
            }
            
            Intent intent = new Intent(getApplicationContext(), ActivityMultiSelectPlayingQueue.class);
            
            try {
                intent.putExtra("tmp1", listIndex);
                intent.putExtra("tmp2", listOffset);
                intent.putExtra("tmp5", state);
                intent.putExtra("tmp3", trackId);
                intent.putExtra("intent_extra", "playing_queue");
            } catch (Exception ignored) {}
            
            try { intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT); } catch (Exception ignored) {}
            
            startActivity(intent);
        } catch (Exception ignored) {}
    }
    
    /**
     * Opens the album screen for the tapped row's track. It sends the album name, the first entry
     * of getArtistList(false) and the album id, each from a separate findSongById() lookup. If a
     * lookup or the artist list fails, the exception is swallowed and nothing opens.
     */
    public void songsListImageClicked(final View view) {
        try {
            long trackId = ((SongViewHolder) view.getTag()).songId;
            String albumName = mainService.findSongById(trackId).getAlbum();
            String artistName = (String) mainService.findSongById(trackId).getArtistList(false).get(0);
            long albumId = mainService.findSongById(trackId).getAlbumId();
            
            Intent intent = new Intent(getApplicationContext(), ActivityAlbumSongs.class);
            intent.putExtra("album_name", albumName);
            intent.putExtra("artist_name", artistName);
            intent.putExtra("album_id", albumId);
            
            try { intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT); } catch (Exception ignored) {}
            
            startActivity(intent);
        } catch (Exception ignored) {}
    }
    
    public void openListSettings() {
        try {
            Intent intent = new Intent(getApplicationContext(), ActivitySettingsListsQueueSongs.class);
            try { intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT); } catch (Exception ignored) {}
            startActivity(intent);
        } catch (Exception ignored) {}
    }


    public void themesButtonClicked(View view) {
        try {
            Intent intent = new Intent(getApplicationContext(), ActivitySettingsInterfaceThemes.class);
            startActivity(intent);
        } catch (Exception ignored) {}
    }

    /**
     * The dialog is not cancelable, so the user waits for the reload. The shown dialog is kept in
     * loadingDialog so that dismissLoadingDialog() can close it.
     */
    public void showLoadingDialog() {
        try {
            LinearLayout dialog = (LinearLayout) layoutInflater.inflate(R.layout.layout_loading_media_files, null);
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setView(dialog);
            builder.setCancelable(false);
            loadingDialog = builder.show();
        } catch (Exception ignored) {}
    }

    /**
     * If no loading dialog was ever shown, loadingDialog is null and the swallowed exception makes
     * this a no-op.
     */
    public void dismissLoadingDialog() {
        try {
            loadingDialog.cancel();
        } catch (Exception ignored) {}
    }
    
    /**
     * Asks the service to create a playlist with the trimmed title, and blank input only shows a
     * toast. Unlike saveAsPlaylist(), no track ids are passed.
     */
    public void createPlaylistButtonClicked(View view) {
        try {
            final LinearLayout chooser = (LinearLayout) layoutInflater.inflate(R.layout.layout_dialog_create_playlist, null);
            final EditText editText = chooser.findViewById(R.id.edit_text);

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setView(chooser);
            builder.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    String title = editText.getText().toString().trim();
                    if (!title.isEmpty()) {
                        mainService.createPlaylist(title);
                    } else {
                        try {
                            mainService.showToast(getApplicationContext(), getString(R.string.empty_name), Toast.LENGTH_SHORT);
                        } catch (Exception ignored) {}
                        
                    }
                    dialog.cancel();
                }
            });
            builder.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.cancel();
                }
            });
            builder.show();
        } catch (Exception ignored) {}
    }

    public void queueButtonClicked(View view) {
        try {
            // Starts this same activity again without REORDER_TO_FRONT.
            Intent intent = new Intent(getApplicationContext(), ActivityPlayingQueue.class);
            startActivity(intent);
        } catch (Exception ignored) {}
    }

    public void lyricsButtonClicked(View view) {
        try {
            Intent intent = new Intent(getApplicationContext(), ActivityLyricsOnline.class);
            startActivity(intent);
        } catch (Exception ignored) {}
    }

    public void favoritesListButtonClicked(View view) {
        try {
            Intent intent = new Intent(getApplicationContext(), ActivityFavoriteSongs.class);
            startActivity(intent);
        } catch (Exception ignored) {}
    }

    public void settingsButtonClicked(View view) {
        try {
            Intent intent = new Intent(getApplicationContext(), ActivitySettings.class);
            try { intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT); } catch (Exception ignored) {}
            startActivity(intent);
        } catch (Exception ignored) {}
    }

    /**
     * closeApp() is called only while the binding flag is set. Otherwise the tap does nothing.
     */
    public void exitButtonClicked(View view) {
        try {
            if (mainServiceBound) mainService.closeApp();
        } catch (Exception ignored) {}
    }


    public void nextButtonClicked(View view) {
        try {
            mainService.playNext();
        } catch (Exception ignored) {}
    }
    
    /**
     * A shuffle change closes this screen instead of reloading the list.
     */
    @Override
    public void onShuffleChanged(boolean shuffleEnabled) {
        finish();
    }
    
    /**
     * Rebuilds the queue views, applies a scroll that mainServiceConnection deferred because the
     * service was loading, then closes the loading dialog. The scroll runs only after the reload,
     * so it lands in the new adapter.
     */
    @Override
    public void onRepeatChanged(boolean repeatMode) {
        reloadQueue();
        if (scrollPending) {
            scrollPending = false;
            restoreScrollPosition();
        }
        dismissLoadingDialog();
    }
    
    /**
     * Re-reads the service's bar settings, so the header and bottom bar follow any change to them.
     */
    @Override
    public void onLoopChanged(boolean isLoopingEnabled) {
        updateHeaderVisibility();
    }

    /**
     * The index is zero-based, so index 4 of 10 songs reads 5/10. With the starting values of -1
     * and 0 the text would read 0/0.
     */
    public void updateQueueCounter() {
        try {
            String text = String.format(Locale.getDefault(), "%d/%d", (currentSongIndex + 1), queueSize);
            queueCounterText.setText(text);
        } catch (Exception ignored) {}
    }

    private DragSortListView.DropListener dropListener = new DragSortListView.DropListener() {
        @Override
        public void drop(int from, int to) {
            // A target past the end is ignored here as in the service, so the song stays in the
            // list. Any other failure is swallowed. In that case the service and the local list
            // may no longer match until the next reload.
            try {
                // The service is told about the move before the local bounds check below, so the
                // service order changes even when the local list is left alone.
                mainService.moveSongInUnshuffledQueue(from, to);
                mainService.setQueueModified(true);
                Song song = (Song) queueSongs.get(from);
                if (to < 0 || to >= queueSongs.size())
                    return;
                // With [A, B, C, D], a drop from 1 to 3 first removes B to give [A, C, D], then
                // inserts it at 3 to give [A, C, D, B].
                queueSongs.remove(from);
                queueSongs.add(to, song);
                
                // The ids array is rebuilt so it stays parallel to the reordered list.
                queueSongIds = new long[queueSongs.size()];
                for (int i = 0; i < queueSongs.size(); i++) {
                    queueSongIds[i] = ((Song) queueSongs.get(i)).getId();
                }
                queueAdapter.notifyDataSetChanged();
            } catch (Exception ignored) {}
        }
    };

    /**
     * Looks up the track id at the removed position in the local list, removes that track from the
     * service queue and flags the queue as modified. queueSongs and the adapter are not changed
     * here.
     */
    private DragSortListView.RemoveListener removeListener = new DragSortListView.RemoveListener() {
        @Override
        public void remove(int which) {
            try {
                long trackId = ((Song) queueSongs.get(which)).getId();
                mainService.removeSongFromQueue(trackId, true);
                mainService.setQueueModified(true);
            } catch (Exception ignored) {}
        }
    };

    /**
     * FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS lets the window paint the status and navigation bar colors
     * set next. The background then comes from the theme's drawable.
     */
    public void applyWindowStyle(Activity activity) {
        try {
            Window window = activity.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(activity.getResources().getColor(R.color.topStatusBarColorMax));
            window.setNavigationBarColor(activity.getResources().getColor(R.color.bottomNavColorMax));
            window.setBackgroundDrawableResource(backgroundDrawables[themeIndex]);
        } catch (Exception ignored) {}
    }

    /**
     * Runs on every resume. It re-reads the nine settings and reapplies the window style. If any
     * setting differs from its previous copy, it records the new values and calls recreate(), so
     * onCreate applies theme, locale, font and text size again. For example, changing
     * app_text_size from 100 to 120 makes the next resume recreate once. The resume after that
     * finds every pair equal and skips it.
     */
    public void applyPreferences() {
        try {
            theme = prefs.getInt("theme", 0);
            themeColorLight = prefs.getInt("theme_color_light", 0);
            themeColorDark = prefs.getInt("theme_color_dark", 0);
            language = prefs.getString("language", "system");
            appFont = prefs.getInt("app_font", 0);
            appTextSize = prefs.getInt("app_text_size", 100);
            dayStartTime = prefs.getFloat("day_start_time", 8.0f);
            dayEndTime = prefs.getFloat("day_end_time", 20.0f);
            useAmoledInDayNight = prefs.getBoolean("use_amoled_in_day_night_mode", false);

            applyWindowStyle(this);

            if (previousTheme != theme || 
                previousThemeColorLight != themeColorLight || 
                previousAppFont != appFont || 
                !previousLanguage.equals(language) || 
                previousThemeColorDark != themeColorDark || 
                previousDayStartTime != dayStartTime || 
                previousAppTextSize != appTextSize || 
                previousDayEndTime != dayEndTime || 
                previousUseAmoled != useAmoledInDayNight) {
                
                previousTheme = theme;
                previousThemeColorLight = themeColorLight;
                previousThemeColorDark = themeColorDark;
                previousDayStartTime = dayStartTime;
                previousDayEndTime = dayEndTime;
                previousUseAmoled = useAmoledInDayNight;
                previousAppFont = appFont;
                previousLanguage = language;
                previousAppTextSize = appTextSize;
                recreate();
            }
        } 
        catch (Exception ignored) {}
    }
    
    /**
     * Shared by the two sleep-timer dialogs. In the picker, sleepMinutes holds minutes. In the
     * already-set dialog it holds the remaining seconds. sleepTimerText, sleepTimer and
     * sleepHandler drive the live countdown.
     */
    TextView sleepTimerText = null;
    int sleepMinutes = 0;
    AlertDialog sleepTimerDialog;
    Timer sleepTimer;
    TimerTask sleepTimerTask;
    Handler sleepHandler;

    public void showSleepTimerDialog() {
        try {
            final LinearLayout chooser = (LinearLayout) layoutInflater.inflate(R.layout.layout_sleep_timer_dialog, null);
            final TextView valueText = chooser.findViewById(R.id.value_txt);
            final SeekBar seekBar = chooser.findViewById(R.id.seek_bar);
            // The picker resets to 0, shown as off, each time it opens.
            sleepMinutes = 0;
            valueText.setText(getString(R.string.off));
            seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar2, int progress, boolean fromUser) {
                    // Each seek step is 5 minutes, so progress 3 gives 15 minutes.
                    // onStopTrackingTouch repeats the same calculation.
                    sleepMinutes = seekBar2.getProgress() * 5;
                    if (sleepMinutes == 0) {
                        valueText.setText(getString(R.string.off));
                    } else {
                        valueText.setText(String.format(Locale.getDefault(), getString(R.string.this_many_minutes), sleepMinutes));
                    }
                }
    
                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {}
    
                @Override
                public void onStopTrackingTouch(SeekBar seekBar2) {
                    sleepMinutes = seekBar2.getProgress() * 5;
                    if (sleepMinutes == 0) {
                        valueText.setText(getString(R.string.off));
                    } else {
                        valueText.setText(String.format(Locale.getDefault(), getString(R.string.this_many_minutes), sleepMinutes));
                    }
                }
            });
    
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setView(chooser);
            builder.setCancelable(false);
            builder.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    // Minutes become milliseconds, so 15 gives 15 * 60 * 1000 = 900000 ms. A
                    // choice of 0 passes 0, and the toast then says the timer is off.
                    mainService.startSleepTimer(sleepMinutes * 60 * 1000L);
                    int minutes = sleepMinutes;
                    try {
                        if (minutes != 0) mainService.showToast(getApplicationContext(), String.format(Locale.getDefault(), getString(R.string.music_will_stop_after_this_many_minutes), sleepMinutes), Toast.LENGTH_SHORT);
                        else mainService.showToast(getApplicationContext(), getString(R.string.sleep_timer_is_off), Toast.LENGTH_SHORT);
                    } catch (Exception ignored) {}
                    
                    dialog.cancel();
                }
            });
            builder.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.cancel();
                }
            });
            builder.show();
        } catch (Exception ignored) {}
    }
    
    /**
     * Shows the time left and refreshes it every 500 ms while the dialog is open, starting 50 ms
     * after it is shown.
     */
    public void showSleepTimerAlreadySetDialog() {
        try {
            final LinearLayout chooser = (LinearLayout) layoutInflater.inflate(R.layout.layout_sleep_timer_already_set_dialog, null);
            sleepTimerText = chooser.findViewById(R.id.sleep_timer_txt_2);

            sleepMinutes = (int) (mainService.getSleepTimerRemaining() / 1000);
            // Whole seconds are split into hours, minutes and seconds. For example, 3725 s gives 1
            // h, 62 % 60 = 2 min and 3725 % 60 = 5 s, shown as 01:02:05.
            String estimatedTime = String.format(Locale.getDefault(), "%02d:%02d:%02d",
                    TimeUnit.SECONDS.toHours(sleepMinutes),
                    TimeUnit.SECONDS.toMinutes(sleepMinutes) % TimeUnit.HOURS.toMinutes(1),
                    TimeUnit.SECONDS.toSeconds(sleepMinutes) % TimeUnit.MINUTES.toSeconds(1));
            sleepTimerText.setText(estimatedTime);
            
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setView(chooser);
            builder.setCancelable(false);
            builder.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    try {
                        // Clearing sleepTimerText first means a tick already posted to the handler
                        // skips its setText. Cancelling the timer stops further ticks.
                        if (sleepTimerDialog != null) {
                            sleepTimerText = null;
                            sleepTimer.cancel();
                            sleepTimerDialog.cancel();
                        }
                    } catch (Exception ignored) {}
                }
            });
            builder.setNegativeButton(getResources().getString(R.string.turn_off), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    try {
                        // A length of 0 turns the running timer off, the same value the picker
                        // sends for 0 minutes.
                        mainService.startSleepTimer(0L);
                        try { mainService.showToast(getApplicationContext(), getString(R.string.sleep_timer_is_off), Toast.LENGTH_SHORT); } catch (Exception ignored) {}
                        
                        if (sleepTimerDialog != null) {
                            sleepTimerText = null;
                            sleepTimer.cancel();
                            sleepTimerDialog.cancel();
                        }
                    } catch (Exception ignored) {}
                }
            });
            // Both buttons check sleepTimerDialog, which is assigned here from builder.show(). No
            // click can reach them before this assignment.
            sleepTimerDialog = builder.show();
            sleepTimer = new Timer();
            sleepHandler = new Handler();
            sleepTimerTask = new TimerTask() {
                @Override
                public void run() {
                    // The timer task runs off the main thread and hands each update to
                    // sleepHandler, which is created on the main thread just above.
                    sleepHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                int remainingSeconds = (int) (mainService.getSleepTimerRemaining() / 1000);
                                String estimatedTime = String.format(Locale.getDefault(), "%02d:%02d:%02d",
                                        TimeUnit.SECONDS.toHours(remainingSeconds),
                                        TimeUnit.SECONDS.toMinutes(remainingSeconds) % TimeUnit.HOURS.toMinutes(1),
                                        TimeUnit.SECONDS.toSeconds(remainingSeconds) % TimeUnit.MINUTES.toSeconds(1));
                                if (sleepTimerText != null) sleepTimerText.setText(estimatedTime);
                            } catch (Exception ignored) {}
                        }
                    });
                }
            };
            sleepTimer.schedule(sleepTimerTask, 50, 500);
        } catch (Exception ignored) {}
    }
    
    /**
     * A non-zero getSleepTimerRemaining() is taken to mean a sleep timer is running, so the remaining-time
     * dialog is shown instead of the picker.
     */
    public void sleepTimerButtonClicked(View v) {
        try {
            if (mainService.getSleepTimerRemaining() != 0) {
                showSleepTimerAlreadySetDialog();
            } else {
                showSleepTimerDialog();
            }
        } catch (Exception ignored) {}
    }
    
    /**
     * Relies on the cached isPlaying flag, which can trail the service by one 200 ms poll.
     */
    public void playPauseButtonClicked(View view) {
        try {
            if (isPlaying) mainService.pauseOrStopPlayback();
            else mainService.resumePlayback();
        } catch (Exception ignored) {}
    }
    
    /**
     * Tapping the current track calls resumePlayback() only when isPlaybackActive() is false.
     * Tapping any other row plays that track immediately.
     */
    public void playingSongClicked(View view) {
        try {
            if (mainService.getCurrentTrackId() == ((SongViewHolder) view.getTag()).songId) {
                if (!mainService.isPlaybackActive()) mainService.resumePlayback();
            } else {
                mainService.playTrackNow(((SongViewHolder) view.getTag()).songId);
            }
        } catch (Exception ignored) {}
    }
    
    /**
     * Removes by track id rather than by position, then reloads the whole queue so the list, the
     * ids array and the adapter match the service.
     */
    public void removePlayingSongClicked(View view) {
        try {
            long trackId = ((SongViewHolder) view.getTag()).songId;
            mainService.removeSongFromQueue(trackId, true);
            mainService.setQueueModified(true);
            reloadQueue();
        } catch (Exception ignored) {}
    }
    
    public void prevButtonClicked(View view) {
        try {
            mainService.skipBackOrPrevious();
        } catch (Exception ignored) {}
    }
    
    public void eqButtonClicked(View view) {
        try {
            Intent intent = new Intent(getApplicationContext(), ActivityEqualizer.class);
            startActivity(intent);
        } catch (Exception ignored) {}
    }
    
    public void bottomClicked(View view) {
        openPlayer();
    }
    
    /**
     * One-page adapter whose page is the activity's existing list or grid view, not a newly
     * inflated one. reloadQueue() builds it with one page and the tracks title.
     */
    public class QueuePagerAdapter extends PagerAdapter {
        int pageCount;
        String[] pageTitles;
    
        public QueuePagerAdapter(int pageCount, String[] pageTitles) {
            this.pageCount = pageCount;
            this.pageTitles = pageTitles;
        }
    
        @Override
        public int getCount() {
            return pageCount;
        }
    
        /**
         * The object instantiateItem() returns is the page view itself, so an identity comparison
         * is enough.
         */
        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == (View) object;
        }
    
        /**
         * A view can have only one parent. destroyItem() removes the old page, which lets the same
         * list or grid be added again after reloadQueue() replaces the adapter.
         */
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View view = createPage(position);
            ((ViewPager) container).addView(view, 0);
            return view;
        }
    
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            ((ViewPager) container).removeView((View) object);
        }
    
        /**
         * Page 0 is the grid only when getQueueSongsListType() is 4 and the queue is non-empty. Otherwise
         * it is the drag-sort list, which shows the empty adapter when there are no songs.
         */
        public View createPage(int position) {
            if (position == 0) {
                return mainService.getQueueSongsListType() == 4 && queueSongs.size()>0 ? queueGrid : queueList;
            } else {
                return null;
            }
        }
    }
    
    /**
     * Opens the sort dialog only for a non-empty queue and only on page 0, the single page. An
     * empty queue gets a toast instead. listOptionsButtonClicked() and viewAsButtonClicked()
     * follow the same pattern.
     */
    public void sortButtonClicked(View view) {
        try {
            if (queueSongs.size() != 0) {
                if (pager.getCurrentItem() == 0) showSortDialog();
            } else {
                try {
                    mainService.showToast(getApplicationContext(), getString(R.string.empty_list), Toast.LENGTH_SHORT);
                } catch (Exception ignored) {}
            }
        } catch (Exception ignored) {}
    }
    
    public void listOptionsButtonClicked(View view) {
        try {
            if (queueSongs.size() != 0) {
                if (pager.getCurrentItem() == 0) openListSettings();
            } else {
                try {
                    mainService.showToast(getApplicationContext(), getString(R.string.empty_list), Toast.LENGTH_SHORT);
                } catch (Exception ignored) {}
            }
        } catch (Exception ignored) {}
    }
    
    public void viewAsButtonClicked(View view) {
        try {
            if (queueSongs.size() != 0) {
                if (pager.getCurrentItem() == 0) showListTypeDialog();
            } else {
                try {
                    mainService.showToast(getApplicationContext(), getString(R.string.empty_list), Toast.LENGTH_SHORT);
                } catch (Exception ignored) {}
            }
        } catch (Exception ignored) {}
    }
    
    /**
     * menuDialog is kept so each row of the menu dialog can close it after running its action.
     * scrollPending carries a scroll request from mainServiceConnection to onRepeatChanged().
     */
    AlertDialog menuDialog;
    AlertDialog loadingDialog;
    boolean scrollPending = false;
    
    /**
     * Each row calls the matching handler with a null view, which none of those handlers reads,
     * and then closes the menu.
     */
    public void menuButtonClicked(View view) {
        try {
            LinearLayout linearLayout = (LinearLayout) layoutInflater.inflate(R.layout.layout_dialog_menu_main_queue, null);
    
            LinearLayout sort = linearLayout.findViewById(R.id.sort);
            LinearLayout viewAs = linearLayout.findViewById(R.id.view_as);
            LinearLayout listOptions = linearLayout.findViewById(R.id.list_options);
            LinearLayout refresh = linearLayout.findViewById(R.id.refresh);
            LinearLayout equalizer = linearLayout.findViewById(R.id.equalizer);
            LinearLayout search = linearLayout.findViewById(R.id.search);
            LinearLayout settings = linearLayout.findViewById(R.id.settings);
            LinearLayout exit = linearLayout.findViewById(R.id.quit);
    
            sort.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    sortButtonClicked(null);
                    menuDialog.cancel();
                }
            });
    
            viewAs.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    viewAsButtonClicked(null);
                    menuDialog.cancel();
                }
            });
    
            listOptions.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listOptionsButtonClicked(null);
                    menuDialog.cancel();
                }
            });
    
            refresh.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    refreshButtonClicked(null);
                    menuDialog.cancel();
                }
            });
    
            equalizer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    eqButtonClicked(null);
                    menuDialog.cancel();
                }
            });
    
            search.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    searchButtonClicked(null);
                    menuDialog.cancel();
                }
            });
    
            settings.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    settingsButtonClicked(null);
                    menuDialog.cancel();
                }
            });
    
            exit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    exitButtonClicked(null);
                    menuDialog.cancel();
                }
            });
    
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setView(linearLayout);
            menuDialog = builder.show();
        } catch (Exception ignored) {}
    }
    
    /**
     * Popup form of the same menu, with extra items for clearing the queue, saving it as a
     * playlist and the sleep timer. The listener is attached after show() but before any tap can
     * arrive. Returning true marks every item as handled, even one that matches no branch.
     */
    public void menuButtonPopupClicked(final View v) {
        try {
            PopupMenu popup = new PopupMenu(this, v);
            MenuInflater inflater = getMenuInflater();
            inflater.inflate(R.menu.menu_main_playing_queue, popup.getMenu());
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
                        } else if (item.getItemId() == R.id.clear_queue) {
                            clearQueue(null);
                        } else if (item.getItemId() == R.id.save_as_playlist) {
                            saveAsPlaylist(null);
                        } else if (item.getItemId() == R.id.search) {
                            searchButtonClicked(null);
                        } else if (item.getItemId() == R.id.sleep_timer) {
                            sleepTimerButtonClicked(null);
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
    
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            // Settings are read and applied before super.onCreate() and setContentView(), so
            // theme, locale, font and text size take effect on the inflated layout. The previous
            // copies start equal, so the first applyPreferences() does not recreate.
            prefs = getApplicationContext().getSharedPreferences("my_settings", MODE_PRIVATE);

            language = prefs.getString("language", "system");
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
            dayStartTime = prefs.getFloat("day_start_time", 8.0f);
            previousDayStartTime = dayStartTime;
            dayEndTime = prefs.getFloat("day_end_time", 20.0f);
            previousDayEndTime = dayEndTime;
            useAmoledInDayNight = prefs.getBoolean("use_amoled_in_day_night_mode", false);
            previousUseAmoled = useAmoledInDayNight;
        
            themeIndex = MediaUtils.applyAutoTheme(this, theme, dayStartTime, dayEndTime, themeColorLight, themeColorDark, useAmoledInDayNight);

            MediaUtils.setAppLocale(this, language);
            MediaUtils.applyFontStyle(this, appFont);
            MediaUtils.applyTextSizeStyle(this, appTextSize);
        } catch (Exception ignored) {}
    
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_playing_queue);
        
        rootLayout = findViewById(R.id.root);
        headerBar = findViewById(R.id.header);
        bottomBar = findViewById(R.id.bottom);

        layoutInflater = LayoutInflater.from(this);
        // Inflated without a parent, because the pager adds whichever view createPage() returns.
        queueList = (DragSortListView) layoutInflater.inflate(R.layout.listview_dslv, null);
        queueGrid = (GridView) layoutInflater.inflate(R.layout.gridview_small, null);
        pager = findViewById(R.id.viewpager);

        queueList.setDropListener(dropListener);
        queueList.setRemoveListener(removeListener);
    
        // One controller serves as both the float view manager and the touch listener. Dragging
        // starts from the view with id img1, and tapping the view with id remove deletes the row
        // through removeListener.
        DragSortController controller = new DragSortController(queueList);
        controller.setDragHandleId(R.id.img1);
        controller.setClickRemoveId(R.id.remove);
        controller.setRemoveEnabled(true);
        controller.setRemoveMode(0);
        controller.setSortEnabled(true);
        controller.setDragInitMode(1);
        controller.setBackgroundColor(getResources().getColor(R.color.multiSelectedColor));
        queueList.setFloatViewManager(controller);
        queueList.setOnTouchListener(controller);
        queueList.setDragEnabled(true);
        queueList.setMaxScrollSpeed(4.0f);
    
        queueList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // The row's circle_img1 child is passed because that child carries the
                // SongViewHolder tag that playingSongClicked() reads. The grid's long-click
                // handler reads the tag from the row view itself.
                playingSongClicked(v.findViewById(R.id.circle_img1));
            }
        });

        queueList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View v, int which, long id) {
                // When the placeholder adapter is showing there is no song row, so a long press
                // does nothing.
                if (queueSongs.size() > 0) {
                    openMultiSelect(((SongViewHolder) v.findViewById(R.id.circle_img1).getTag()).songId);
                }
                return true;
            }
        });
        
        queueGrid.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View v, int which, long id) {
                if (queueSongs.size() > 0) {
                    openMultiSelect(((SongViewHolder) v.getTag()).songId);
                }
                return true;
            }
        });

        playPauseImage = findViewById(R.id.play_pause);
        albumArtImage = findViewById(R.id.album_art);
        songNameText = findViewById(R.id.song_name);
        artistNameText = findViewById(R.id.artist_name);
        queueCounterText = findViewById(R.id.queue_counter_txt);

        // Polling starts 100 ms after creation and repeats every 200 ms until onDestroy cancels
        // it. Each tick does nothing until mainServiceBound is set.
        queueTimer = new Timer();
        queueHandler = new Handler();
        queueTimerTask = new TimerTask() {
            @Override
            public void run() {
                queueHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (mainServiceBound) {
                            try {
                                // isPlaybackActive() is the flag that drives the play/pause icon
                                // here and in playingSongClicked(). The icon is swapped only when
                                // the flag differs from the cached isPlaying.
                                if (isPlaying != mainService.isPlaybackActive()) {
                                    isPlaying = mainService.isPlaybackActive();
                                    if (isPlaying) {
                                        try { playPauseImage.setImageResource(R.drawable.pause_1); } catch (Exception ignored) {}
                                    } else {
                                        try { playPauseImage.setImageResource(R.drawable.play_1); } catch (Exception ignored) {}
                                    }
                                }
                            } catch (Exception ignored) {}
    
                            try {
                                // A track change refreshes the title, artist and art, and notifies
                                // the queue adapter so rows that depend on the current track
                                // redraw.
                                if (currentSongId != mainService.getCurrentTrackId()) {
                                    currentSongId = mainService.getCurrentTrackId();
        
                                    songNameText.setText(mainService.getCurrentTrackTitle());
                                    artistNameText.setText(mainService.getArtistName());
                                    albumArtImage.setImageBitmap(mainService.getAlbumArtBitmap(getApplicationContext()));
                                    
                                    queueAdapter.notifyDataSetChanged();
                                }
                            } catch (Exception ignored) {}
    
                            try {
                                // A change in either the unshuffled index or the total count
                                // rewrites the counter.
                                if (currentSongIndex != mainService.getUnshuffledQueueIndex() || queueSize != mainService.getQueueCount()) {
                                    currentSongIndex = mainService.getUnshuffledQueueIndex();
                                    queueSize = mainService.getQueueCount();
                                    updateQueueCounter();
                                }
                            } catch (Exception ignored) {}
                        }
                    }
                });
            }
        };
        queueTimer.schedule(queueTimerTask, 100, 200);
    }

    @Override
    public void onDestroy() {
        try {
            // The listener is removed when the main service is bound, and each service is
            // unbound if a binding to it was requested.
            if (mainServiceBound) {
                mainService.removeListener(this);
                unbindService(mainServiceConnection);
                mainServiceBound = false;
            } else if (serviceIntent != null) {
                unbindService(mainServiceConnection);
            }
        } catch (Exception ignored) {}
        try {
            if (prefsServiceIntent != null) {
                unbindService(prefsServiceConnection);
                prefsServiceBound = false;
            }
        } catch (Exception ignored) {}
        // Both timers are cancelled so no further ticks are scheduled for this destroyed activity.
        try { if (sleepTimer != null) sleepTimer.cancel(); } catch (Exception ignored) {}
        try { queueTimer.cancel(); } catch (Exception ignored) {}
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Replacing the stored intent lets the next onResume's restoreScrollPosition() read the
        // extras of this newer intent.
        try { setIntent(intent); } catch (Exception ignored) {}
        super.onNewIntent(intent);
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
     * While the main service is not bound, each resume starts and binds the preferences service,
     * which then brings up the main service. Once it is bound, a resume re-applies the scroll
     * position from the intent instead. applyPreferences() may recreate the activity before that.
     */
    @Override
    public void onResume() {
        try {
            if (!mainServiceBound) {
                prefsServiceIntent = new Intent(this, PreferencesService.class);
                startForegroundService(prefsServiceIntent);
                bindService(prefsServiceIntent, prefsServiceConnection, Context.BIND_AUTO_CREATE);
            }
        } catch (Exception ignored) {}
        applyPreferences();
        if (mainServiceBound) restoreScrollPosition();
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }
    
}
