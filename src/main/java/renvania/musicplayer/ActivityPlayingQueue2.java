/*
 * Shows the playback queue of a bound MainService as a drag-sortable list or a grid, hosted as the
 * single page of a ViewPager, with a mini player bar, a position counter and dialogs for list
 * type, sleep timer, clearing, saving and sharing. onResume starts and binds PreferencesService,
 * and that connection then starts and binds MainService. The MainService connection registers the
 * activity as a PlaylistListener and either rebuilds the queue at once or shows a loading dialog
 * until onRepeatChanged arrives. A 200 ms timer posts to the UI thread, polls the service for play
 * state, current track and queue position, and redraws only what changed. Theme, locale, font and
 * text size are read from shared preferences before setContentView and checked again on every
 * resume, which recreates the activity when any of them differs.
 */
package renvania.musicplayer;

import android.annotation.SuppressLint;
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

import app.ui.BaseActivity;
import app.ui.MediaUtils;
import app.ui.PlayingQueueAdapter;
import app.ui.SearchEmptyListAdapter;

import app.model.PlaylistListener;
import app.model.Song;
import app.model.SongViewHolder;

import power.amp.musicplayer.pi.audioplayer.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

/**
 * Activity that is both the queue screen and a PlaylistListener callback target. Almost every
 * service or view call sits in a catch-all block, so an action taken before MainService is bound,
 * or with a missing view, does nothing instead of crashing.
 */
public class ActivityPlayingQueue2 extends BaseActivity implements PlaylistListener {

    /**
     * mainServiceIntent is built inside the PreferencesService connection and
     * preferencesServiceIntent in onResume; both are kept only to start and bind their services.
     */
    Intent mainServiceIntent, preferencesServiceIntent;

    /**
     * Null until the MainService connection fires. Calls made before then throw inside their try
     * blocks and are ignored.
     */
    MainService mainService;
    PreferencesService preferencesService;

    /**
     * Set true by the MainService connection and cleared on disconnect or in onDestroy. It gates
     * the refresh tick, the exit button, rebinding in onResume and the scroll restore in onResume.
     */
    boolean serviceBound = false;
    /**
     * isPlaying caches the last isPlaybackActive() value seen by the refresh tick.
     * playPauseButtonClicked relies on it to choose between pause and resume.
     */
    boolean preferencesServiceBound = false, isPlaying = false;

    /**
     * Each setting has a previous* twin. onCreate sets both to the stored value, and
     * loadPreferences recreates the activity when any pair differs. themeIndex comes from
     * MediaUtils.applyAutoTheme and selects an entry of backgroundDrawables.
     */
    SharedPreferences settings;
    String language, previousLanguage;
    int appFont, previousAppFont, appTextSize, previousAppTextSize, theme, previousTheme, themeIndex, themeColorLight, previousThemeColorLight, themeColorDark, previousThemeColorDark;
    float dayStartTime, previousDayStartTime, dayEndTime, previousDayEndTime;
    boolean useAmoled, previousUseAmoled;

    /**
     * refreshTask runs on the Timer's own thread. refreshHandler is created on the UI thread in
     * onCreate, so posting through it keeps every view update on the UI thread.
     */
    Handler refreshHandler;
    TimerTask refreshTask;
    Timer refreshTimer;

    /**
     * queueSongs is rebuilt from the service by reloadQueue and reordered locally on drag drops.
     * queueSongIds always mirrors its ids in the same order.
     */
    ArrayList<Song> queueSongs;
    long[] queueSongIds;
    LinearLayout rootLayout;
    LinearLayout headerBar;
    LinearLayout bottomBar;
    /**
     * Both views are inflated without a parent in onCreate and share one queueAdapter.
     * QueuePagerAdapter attaches whichever one matches the list type.
     */
    DragSortListView listView;
    GridView gridView;
    PlayingQueueAdapter queueAdapter;
    SearchEmptyListAdapter titleAdapter;
    LayoutInflater inflater;
    ViewPager viewPager;
    QueuePagerAdapter pagerAdapter;

    ImageView playPauseButton;
    ImageView albumArtView;
    TextView songNameView;
    TextView artistNameView;
    TextView queueCounterView;

    /**
     * Starts at -2 so the first refresh tick normally sees a different track id and fills the mini
     * player. isCurrentSong compares against this cached id.
     */
    long currentSongId = -2;

    AlertDialog loadingDialog;
    /**
     * Set when MainService connects while it is still loading, so that onRepeatChanged restores
     * the scroll position exactly once after the queue arrives.
     */
    boolean scrollPending = false;
    AlertDialog menuDialog;

    AlertDialog sleepTimerAlertDialog;
    /**
     * Filled and consumed by reloadQueue, which needs them because replacing the adapter resets
     * the scroll position of both views.
     */
    Parcelable listViewState = null, gridViewState = null;
    /**
     * Holds minutes in the setup dialog (seek bar progress times 5). In the countdown alert the
     * same field holds whole seconds, because the remaining time is divided by 1000 and formatted
     * as seconds.
     */
    int sleepTimerMinutes = 0;
    /**
     * A new sleepTimer is created each time the countdown alert opens. Setting sleepTimerView to
     * null stops the posted updates from writing to a closed dialog.
     */
    Timer sleepTimer;
    Handler sleepTimerHandler;
    TimerTask sleepTimerTask;
    TextView sleepTimerView = null;

    /**
     * Called by DragSortListView after a drag ends. The move goes to the service first, then
     * queueSongs and queueSongIds are updated to match. Any exception here is swallowed, so a
     * failed move leaves the list as it was drawn.
     */
    private DragSortListView.DropListener dropListener = new DragSortListView.DropListener() {
        @Override
        public void drop(int from, int to) {
            try {
                mainService.moveSongInQueue(from, to);
                mainService.setQueueModified(true);
                // The item is read at the old position before it is removed. An out-of-range 'to'
                // returns here and leaves the local list unchanged.
                Song item = queueSongs.get(from);
                if (to < 0 || to >= queueSongs.size())
                    return;
                // Removing first shifts later indices, so 'to' is the final index in the new list.
                // For example, moving from 0 to 2 in [A,B,C] removes A to give [B,C], then inserts
                // at 2 to give [B,C,A].
                queueSongs.remove(from);
                queueSongs.add(to, item);
                // The id array is rebuilt in full after each drop, so its order always matches
                // queueSongs.
                queueSongIds = new long[queueSongs.size()];
                for (int i = 0; i < queueSongs.size(); i++) {
                    queueSongIds[i] = queueSongs.get(i).getId();
                }
                queueAdapter.notifyDataSetChanged();
            } catch (Exception e) {

            }
        }
    };

    /**
     * Fired when the controller's click-remove target (R.id.remove) is tapped. The song id is read
     * from queueSongs at that position, and the service is asked to remove that id with true as
     * its second argument, then marks the queue as modified.
     */
    private DragSortListView.RemoveListener removeListener = new DragSortListView.RemoveListener() {
        @Override
        public void remove(int which) {
            try {
                long songId = queueSongs.get(which).getId();
                mainService.removeSongFromQueue(songId, true);
                mainService.setQueueModified(true);
            } catch (Exception ignored) {

            }
        }
    };

    /**
     * Both values feed updateQueueCounter. The starting -1 and 0 show "0/0" until the first
     * refresh tick reads the service.
     */
    int currentSongPosition = -1;
    int queueSize = 0;
    /**
     * Indexed by themeIndex in applyWindowStyle. An index outside 0..2 throws there, the exception
     * is swallowed, and the window background stays unchanged.
     */
    int[] backgroundDrawables = {R.drawable.z_bk_1, R.drawable.z_bk_2, R.drawable.z_bk_3};

    /**
     * Receives MainService's local binder. After this runs, the activity gets listener callbacks,
     * and the queue is either loaded at once or deferred while the service is loading.
     */
    ServiceConnection mainServiceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName className, IBinder binder) {
            try {
                // A binder of another type fails the cast, and that failure is swallowed here.
                MainService.LocalBinder serviceBinder = (MainService.LocalBinder) binder;
                mainService = serviceBinder.getService();
                serviceBound = true;
                // Registering here routes onRepeatChanged, onShuffleChanged, onLoopChanged and
                // onSortChanged to this activity. onDestroy removes the registration before
                // unbinding.
                mainService.addListener(ActivityPlayingQueue2.this);
            } catch (Exception e) {
            }
            // Runs after the listener is registered, so the bars reflect the service's flags from
            // the first frame that has a service.
            updateBarVisibility();
            // When isLoading() is true the queue is not loaded here. The loading dialog
            // stays up until onRepeatChanged reloads the queue and dismisses it.
            if (mainService.isLoading()) {
                // The scroll is restored in onRepeatChanged, once the queue is loaded.
                scrollPending = true;
                showLoadingDialog();
            } else {
                reloadQueue();
                restoreScrollPosition();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            // Only the flag is cleared. The mainService reference stays set, but the refresh tick
            // and exit button check the flag and stop using it.
            serviceBound = false;
        }

    };

    /**
     * First link of the binding chain started in onResume. Once PreferencesService is available,
     * it starts MainService.
     */
    ServiceConnection preferencesServiceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName className, IBinder binder) {
            try {
                PreferencesService.LocalBinder serviceBinder = (PreferencesService.LocalBinder) binder;
                preferencesService = serviceBinder.getService();
                preferencesServiceBound = true;
            } catch (Exception e) {
            }
            try {
                // Start MainService
                mainServiceIntent = new Intent(getApplicationContext(), MainService.class);
                // MainService is started and bound only from here, after PreferencesService has
                // connected. That way preferencesService is set before reloadQueue builds the
                // adapter with getQueueSongsDisplaySettings(). If the preferences cast throws, MainService
                // still starts, and the adapter build is skipped by its catch.
                startForegroundService(mainServiceIntent);
                // BIND_AUTO_CREATE creates the service if it is not running.
                // startForegroundService just before it has already requested that the service
                // start.
                bindService(mainServiceIntent, mainServiceConnection, Context.BIND_AUTO_CREATE);
            } catch (Exception e) {
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            // Only the flag is cleared. onDestroy still attempts to unbind this connection.
            preferencesServiceBound = false;
        }

    };

    /**
     * Called on connect and from onLoopChanged. Each visibility is read from the service at call
     * time. A single try wraps all eight updates, so a missing view or an unbound service skips
     * every view after it.
     */
    public void updateBarVisibility() {
        try {
            // The extended header bar setting shows the extended header and hides the bottom margin. The extended bottom bar setting
            // shows the extended bottom bar and hides the clear and save buttons. Floating buttons
            // appear only with the extended header bar off.
            findViewById(R.id.extended_header_bar).setVisibility(mainService.isShowExtendedHeaderBar() ? LinearLayout.VISIBLE : LinearLayout.GONE);
            findViewById(R.id.header_2_divider).setVisibility(mainService.isShowExtendedHeaderBar() ? LinearLayout.VISIBLE : LinearLayout.GONE);
            findViewById(R.id.header_margin_bottom).setVisibility(mainService.isShowExtendedHeaderBar() ? LinearLayout.GONE : LinearLayout.VISIBLE);
            findViewById(R.id.extended_bottom_bar).setVisibility(mainService.isShowExtendedBottomBar() ? LinearLayout.VISIBLE : LinearLayout.GONE);
            // Example: extended header off and floating buttons on gives VISIBLE. Extended header
            // on gives GONE whatever the floating-buttons setting is.
            findViewById(R.id.floating_buttons_container).setVisibility(!mainService.isShowExtendedHeaderBar() && mainService.isShowFloatingButtonsInLists() ? LinearLayout.VISIBLE : LinearLayout.GONE);
            findViewById(R.id.bottom_1_divider).setVisibility(mainService.isShowExtendedBottomBar() ? LinearLayout.VISIBLE : LinearLayout.GONE);
            // The two small clear and save buttons are shown only when the extended bottom bar is
            // hidden, so only one set of these buttons is visible at a time.
            findViewById(R.id.clear_queue_button_2).setVisibility(mainService.isShowExtendedBottomBar() ? LinearLayout.GONE : LinearLayout.VISIBLE);
            findViewById(R.id.save_as_playlist_button_2).setVisibility(mainService.isShowExtendedBottomBar() ? LinearLayout.GONE : LinearLayout.VISIBLE);
        } catch (Exception ignored) {

        }
    }

    /**
     * Re-reads the same keys with the same defaults as onCreate, so a key that is still absent
     * compares equal and causes no recreate. It runs on every onResume, which lets changes made in
     * a settings screen take effect on return.
     */
    public void loadPreferences() {
        try {
            // Theme
            theme = settings.getInt("theme", 0);
            themeColorLight = settings.getInt("theme_color_light", 0);
            themeColorDark = settings.getInt("theme_color_dark", 0);
            // Language
            language = settings.getString("language", "system");
            // App-text style
            appFont = settings.getInt("app_font", 0);
            appTextSize = settings.getInt("app_text_size", 100);
            // Get 'day,night' mode start/end times
            dayStartTime = settings.getFloat("day_start_time", 8);
            dayEndTime = settings.getFloat("day_end_time", 20);
            useAmoled = settings.getBoolean("use_amoled_in_day_night_mode", false);
            // Uses the themeIndex computed in onCreate. The new theme settings read above only
            // take effect after recreate reruns onCreate.
            applyWindowStyle(this);
            // Floats are compared exactly. For example, day_start_time moving from 8 to 8.5 is a
            // change and triggers recreate.
            if (previousTheme != theme || previousThemeColorLight != themeColorLight || previousAppFont != appFont || !previousLanguage.equals(language) || previousThemeColorDark != themeColorDark || previousDayStartTime != dayStartTime || previousAppTextSize != appTextSize || previousDayEndTime != dayEndTime || previousUseAmoled != useAmoled) {
                // Recreate the activity if required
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
        } catch (Exception ignored) {}
    }

    /**
     * loadingDialog is null until showLoadingDialog runs. Both onRepeatChanged and this method
     * rely on that null check.
     */
    public void dismissLoadingDialog() {
        try {
            if (loadingDialog != null) {
                loadingDialog.cancel();
            }
        } catch (Exception e) {

        }
    }

    /**
     * Stores the list type in the service only. Callers must call reloadQueue to rebuild the
     * adapter and pager for the new type.
     */
    public void setListType(int type) {

        try {
            mainService.setQueueSongsListType(type);
        } catch (Exception ignored) {
        }
    }

    /**
     * Linear search by id that returns the first match. Example: ids [5,9,9] with current track 9
     * gives 1. No match, an empty queue or an unbound service gives 0, so scrolling falls back to
     * the top.
     */
    public int findCurrentSongIndex() {

        try {
            // Find current song index in the list
            long id = mainService.getCurrentTrackId();
            for (int i = 0; i < queueSongs.size(); i++) {
                if (id == queueSongs.get(i).getId()) {

                    return i;
                }
            }
        } catch (Exception ignored) {
        }
        return 0;
    }

    /**
     * Compares against the id cached by the refresh tick, not the service. The answer can
     * therefore lag a track change by up to one 200 ms tick.
     */
    public boolean isCurrentSong(long songId) {
        return songId == currentSongId;
    }

    /**
     * Opens a non-cancelable chooser preset to the current list type. On OK it stores the new type
     * and rebuilds the queue views.
     */
    public void showListTypeDialog() {

        try {
            // Inflate the content view with custom view
            View dialogView = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.chooser_songs_list_type, null);
            final RadioGroup chooser = dialogView.findViewById(R.id.chooser);

            // Check current type
            int type = mainService.getQueueSongsListType();
            // Type n checks RadioGroup child 2·(n−1), so only even-indexed children are radio
            // buttons. Example: type 3 checks child 4. Any other type leaves nothing checked.
            if (type == 1) {
                RadioButton button = (RadioButton) chooser.getChildAt(0);
                button.setChecked(true);
            } else if (type == 2) {
                RadioButton button = (RadioButton) chooser.getChildAt(2);
                button.setChecked(true);
            } else if (type == 3) {
                RadioButton button = (RadioButton) chooser.getChildAt(4);
                button.setChecked(true);
            } else if (type == 4) {
                RadioButton button = (RadioButton) chooser.getChildAt(6);
                button.setChecked(true);
            }

            // Create the alertDialog
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setView(dialogView);
            // Not cancelable and without a cancel button, so OK is the only way to close this
            // dialog.
            builder.setCancelable(false);

            // OK button
            builder.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Maps the checked radio id back to types 1 to 4. If nothing is checked, no
                    // type is set, but the queue is still reloaded.
                    int position = chooser.getCheckedRadioButtonId();
                    if (position == R.id.list_type_1) {
                        setListType(1);
                    } else if (position == R.id.list_type_2) {
                        setListType(2);
                    } else if (position == R.id.list_type_3) {
                        setListType(3);
                    } else if (position == R.id.list_type_4) {
                        setListType(4);
                    }
                    dialog.cancel();
                    // reloadQueue rebuilds the adapter with the new type and resets the pager, so
                    // createPageView swaps between list and grid.
                    reloadQueue();
                }
            });
            builder.show();
        } catch (Exception ignored) {
        }
    }

    /**
     * Captures the scroll position of whichever view is showing (grid for type 4, list otherwise):
     * first visible position, top offset of the first child, and saved state. It passes them to
     * the multi-select screen along with the pressed song id. With no visible child, getChildAt(0)
     * is null, the call throws, and nothing opens.
     */
    public void openMultiSelect(long songId) {
        try {
            int firstPosition;
            int top;
            Parcelable state;
            if (mainService.getQueueSongsListType() == 4) {
                firstPosition = gridView.getFirstVisiblePosition();
                top = gridView.getChildAt(0).getTop();
                state = gridView.onSaveInstanceState();
            } else {
                firstPosition = listView.getFirstVisiblePosition();
                top = listView.getChildAt(0).getTop();
                state = listView.onSaveInstanceState();
            }
            Intent intent = new Intent(getApplicationContext(), ActivityMultiSelectPlayingQueue2.class);
            try {
                // The keys "tmp1", "tmp2" and "tmp5" match what restoreScrollPosition reads, so
                // the same scheme can carry the position back when that screen returns here.
                intent.putExtra("tmp1", firstPosition);
                intent.putExtra("tmp2", top);
                intent.putExtra("tmp5", state);
                intent.putExtra("tmp3", songId);
                intent.putExtra("intent_extra", "playing_queue_2");
            } catch (Exception ignored) {
            }
            try {
                // REORDER_TO_FRONT brings an existing instance of the target activity forward
                // instead of stacking a new one.
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            } catch (Exception ignored) {
            }
            startActivity(intent);
        } catch (Exception ignored) {
        }
    }

    public void backButtonClicked(View view) {
        finish();
    }

    public void bottomClicked(View view) {
        // Tapping the mini player bar opens the full player screen.
        openPlayer();
    }

    public void openListSettings() {
        try {
            Intent intent = new Intent(getApplicationContext(), ActivitySettingsListsQueueSongs.class);
            try {
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            } catch (Exception ignored) {
            }
            startActivity(intent);
        } catch (Exception ignored) {
        }
    }

    /**
     * An empty queue gives a toast and no dialog. Otherwise the service clears the queue only
     * after OK in the confirmation dialog.
     */
    public void clearQueue(View view) {
        try {
            if (queueSongs.size() == 0) {
                try {
                    mainService.showToast(getApplicationContext(), getString(R.string.empty_list), Toast.LENGTH_SHORT);
                } catch (Exception ignored) {
                }
                return;
            }
            LinearLayout layout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.layout_dialog_clear_queue, null);
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setView(layout);
            // OK button
            builder.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    mainService.clearQueue();
                    dialog.cancel();
                }
            });
            // Cancel button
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
     * Creates an empty playlist from a name entered in a dialog, with no queue songs added.
     */
    public void createPlaylistButtonClicked(View view) {

        try {
            // Inflate the content view with custom view
            View dialogView = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.layout_dialog_create_playlist, null);
            final EditText nameEdit = dialogView.findViewById(R.id.edit_text);

            // Create the alertDialog
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setView(dialogView);

            // OK button
            builder.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The name is trimmed, so a whitespace-only entry counts as empty and gives
                    // the empty-name toast. The dialog closes in both cases.
                    String name = nameEdit.getText().toString().trim();
                    if (!name.isEmpty()) {
                        mainService.createPlaylist(name);
                    } else {
                        try {
                            mainService.showToast(getApplicationContext(), getString(R.string.empty_name), Toast.LENGTH_SHORT);
                        } catch (Exception ignored) {

                        }
                    }
                    dialog.cancel();
                }
            });
            // Cancel button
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
     * Any shuffle change closes this screen, whether shuffle was turned on or off.
     */
    @Override
    public void onShuffleChanged(boolean isShuffled) { finish(); }

    /**
     * Rebuilds everything shown from the service's current queue: it saves scroll state, copies
     * the songs, rebuilds ids, creates a new adapter for both views, restores scroll, and resets
     * the pager. Local drag reorders are replaced by whatever order the service returns.
     */
    public void reloadQueue() {

        // Save scroll position
        try {
            listViewState = listView.onSaveInstanceState();
            gridViewState = gridView.onSaveInstanceState();
        } catch (Exception ignored) {

        }
        // Prepare Queue Songs
        try {
            // A fresh list is assigned before copying, so if getQueueSongs throws, queueSongs is
            // empty rather than keeping stale songs.
            queueSongs = new ArrayList<>();
            queueSongs.addAll(mainService.getQueueSongs());
        } catch (Exception ignored) {

        }
        try {
            queueSongIds = new long[queueSongs.size()];
            for (int i = 0; i < queueSongs.size(); i++) {
                queueSongIds[i] = queueSongs.get(i).getId();
            }
        } catch (Exception ignored) {

        }
        // Queue adapter
        try {
            // The list type and display flags are read once here, so changes to those settings
            // show only after the next reload. A null preferencesService throws here, and both
            // views keep their previous adapter.
            queueAdapter = new PlayingQueueAdapter(this, queueSongs, mainService.getQueueSongsListType(), preferencesService.getQueueSongsDisplaySettings(), mainService.isReadEmbeddedAlbumArts(), mainService.isJAudioTagger(), mainService.isReadAlbumArtsFromFilePaths(), mainService.isHighlightPlayingTrackInLists(), mainService.isLoadAlbumArtsInLists(), mainService.isExtraSpacingInListMenu());
            ArrayList<String> titleList = new ArrayList<>(Collections.singleton(""));
            titleAdapter = new SearchEmptyListAdapter(this, titleList);
            // One adapter instance backs both views, so notifyDataSetChanged from the refresh tick
            // or a drop updates whichever view is attached.
            listView.setAdapter(queueAdapter);
            gridView.setAdapter(queueAdapter);
        } catch (Exception ignored) {

        }
        // Restore scroll position
        try {
            // Restores the states saved at the start of this method, since setAdapter above reset
            // both views.
            listView.onRestoreInstanceState(listViewState);
            gridView.onRestoreInstanceState(gridViewState);
        } catch (Exception ignored) {

        }
        // Tab Adapter
        pagerAdapter = new QueuePagerAdapter(1, new String[]{getString(R.string.tracks)});
        viewPager.setAdapter(pagerAdapter);
    }

    /**
     * Scroll target comes from the intent: a passed position if present, otherwise the current
     * song. The extras are removed after reading, so a later resume without new extras scrolls to
     * the current song instead of the old position.
     */
    public void restoreScrollPosition() {

        try {
            // Restore the list position (if a previous position found)
            int tmp1 = getIntent().getIntExtra("tmp1", -1);
            int tmp2 = getIntent().getIntExtra("tmp2", -1);
            // Presence is checked instead of a sentinel, because a first child's top offset can
            // legitimately be negative, including −1.
            boolean hasOffset = getIntent().hasExtra("tmp2");
            getIntent().getParcelableExtra("tmp5");
            getIntent().getStringExtra("intent_extra");
            getIntent().removeExtra("tmp1");
            getIntent().removeExtra("tmp2");
            getIntent().removeExtra("tmp5");
            getIntent().removeExtra("intent_extra");
            // -1 marks the position as absent, and both must be present. The grid has no top
            // offset, so only the position is used for it.
            if (tmp1 != -1 && hasOffset) {
                if (mainService.getQueueSongsListType() == 4) {
                    // Restore the scroll position
                    gridView.setSelection(tmp1);
                } else {
                    // Restore the scroll position
                    listView.setSelectionFromTop(tmp1, tmp2);
                }
            } else {
                if (mainService.getQueueSongsListType() == 4) {
                    // Scroll to the current song
                    gridView.setSelection(findCurrentSongIndex());
                } else {
                    // Scroll to the current song
                    listView.setSelection(findCurrentSongIndex());
                }
            }
        } catch (Exception ignored) {

        }
    }

    /**
     * Opens the equalizer without a reorder flag, so a new instance is stacked each time.
     */
    public void eqButtonClicked(View view) {
        try {
            Intent intent = new Intent(getApplicationContext(), ActivityEqualizer.class);
            startActivity(intent);
        } catch (Exception ignored) {

        }
    }

    /**
     * Only acts when bound. closeApp is left to the service.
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
     * Shows a one-based position over the queue size. Example: position 4 in a queue of 10 shows
     * "5/10". Digits follow the default locale.
     */
    public void updateQueueCounter() {
        try {
            @SuppressLint("DefaultLocale")
            String tmp = String.format(Locale.getDefault(), "%d/%d", (currentSongPosition + 1), queueSize);
            queueCounterView.setText(tmp);
        } catch (Exception ignored) {

        }
    }

    public void favoritesListButtonClicked(View view) {
        try {
            Intent intent = new Intent(getApplicationContext(), ActivityFavoriteSongs.class);
            startActivity(intent);
        } catch (Exception ignored) {
        }
    }

    /**
     * Sets system bar colours from resources and the window background from
     * backgroundDrawables[themeIndex]. It runs on every loadPreferences call, that is on every
     * resume.
     */
    public void applyWindowStyle(Activity activity) {
        try {
            Window window = activity.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(activity.getResources().getColor(R.color.topStatusBarColorMax));
            window.setNavigationBarColor(activity.getResources().getColor(R.color.bottomNavColorMax));
            window.setBackgroundDrawableResource(backgroundDrawables[themeIndex]);
        } catch (Exception ignored) {

        }
    }

    /**
     * Non-cancelable, so only dismissLoadingDialog closes it. The reference is kept for that call.
     */
    public void showLoadingDialog() {

        try {
            // Call Alert Dialog
            LinearLayout loadingLayout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.layout_loading_media_files, null);
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setView(loadingLayout);
            builder.setCancelable(false);
            loadingDialog = builder.show();
        } catch (Exception ignored) {
        }
    }

    /**
     * Shown when a sleep timer is running. It displays the remaining time as hh:mm:ss and
     * refreshes it every 500 ms until OK or Turn off.
     */
    public void showSleepTimerAlert() {

        try {
            // Inflate the content view with custom view
            View dialogView = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.layout_sleep_timer_already_set_dialog, null);
            sleepTimerView = dialogView.findViewById(R.id.sleep_timer_txt_2);
            sleepTimerMinutes = (int) (mainService.getSleepTimerRemaining() / 1000);
            // Example: 3725 seconds gives toHours 1, toMinutes 62 mod 60 = 2, and 3725 mod 60 = 5,
            // so "01:02:05".
            @SuppressLint("DefaultLocale") String tmp = String.format(Locale.getDefault(), "%02d:%02d:%02d", TimeUnit.SECONDS.toHours(sleepTimerMinutes), TimeUnit.SECONDS.toMinutes(sleepTimerMinutes) % TimeUnit.HOURS.toMinutes(1), TimeUnit.SECONDS.toSeconds(sleepTimerMinutes) % TimeUnit.MINUTES.toSeconds(1));
            sleepTimerView.setText(tmp);

            // Create the alertDialog
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setView(dialogView);
            // Not cancelable, so closing always goes through a button that also cancels
            // sleepTimer.
            builder.setCancelable(false);

            // OK button
            builder.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    try {
                        if (sleepTimerAlertDialog != null) {
                            // Clearing sleepTimerView first makes any Runnable already posted skip
                            // its setText. Cancelling the timer then stops further ticks.
                            sleepTimerView = null;
                            sleepTimer.cancel();
                            sleepTimerAlertDialog.cancel();
                        }
                    } catch (Exception ignored) {
                    }
                }
            });
            // Turn Off button
            builder.setNegativeButton(getResources().getString(R.string.turn_off), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    try {
                        // Starting the sleep timer with 0 ms comes before the off toast and the
                        // dialog close.
                        mainService.startSleepTimer(0);
                        try {
                            mainService.showToast(getApplicationContext(), getString(R.string.sleep_timer_is_off), Toast.LENGTH_SHORT);
                        } catch (Exception ignored) {

                        }
                        if (sleepTimerAlertDialog != null) {
                            sleepTimerView = null;
                            sleepTimer.cancel();
                            sleepTimerAlertDialog.cancel();
                        }
                    } catch (Exception ignored) {
                    }
                }
            });

            // Stored so the button handlers can close exactly this dialog.
            sleepTimerAlertDialog = builder.show();

            // Run a timer task
            sleepTimer = new Timer();
            // The handler is created here on the UI thread, so the posted Runnables update the
            // dialog's text on that thread.
            sleepTimerHandler = new Handler();
            sleepTimerTask = new TimerTask() {
                @Override
                public void run() {
                    // Post a Runnable to the UI thread
                    sleepTimerHandler.post(new Runnable() {
                        @SuppressLint("DefaultLocale")
                        @Override
                        public void run() {
                            try {
                                int tmp = (int) (mainService.getSleepTimerRemaining() / 1000);
                                @SuppressLint("DefaultLocale") String tmp2 = String.format(Locale.getDefault(), "%02d:%02d:%02d", TimeUnit.SECONDS.toHours(tmp), TimeUnit.SECONDS.toMinutes(tmp) % TimeUnit.HOURS.toMinutes(1), TimeUnit.SECONDS.toSeconds(tmp) % TimeUnit.MINUTES.toSeconds(1));
                                if (sleepTimerView != null) sleepTimerView.setText(tmp2);
                            } catch (Exception ignored) {
                            }
                        }
                    });
                }
            };

            // First tick after 50 ms, then every 500 ms, until a button or onDestroy cancels the
            // timer.
            sleepTimer.schedule(sleepTimerTask, 50, 500);
        } catch (Exception ignored) {

        }
    }

    /**
     * Used as the signal that the service has (re)loaded its data. The repeat value is ignored. It
     * rebuilds the queue, restores scroll once if the connection deferred it, and closes any
     * loading dialog, including the one opened by refreshButtonClicked.
     */
    @Override
    public void onRepeatChanged(boolean isRepeating) {
        reloadQueue();
        if (scrollPending) {
            scrollPending = false;
            restoreScrollPosition();
        }
        dismissLoadingDialog();
    }

    /**
     * Seek bar steps are 5 minutes each. Starting from "off" and 0 each time, OK passes the chosen
     * length to the service in milliseconds.
     */
    public void showSleepTimerDialog() {

        try {
            // Inflate the content view with custom view
            View dialogView = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.layout_sleep_timer_dialog, null);
            final TextView valueText = dialogView.findViewById(R.id.value_txt);
            SeekBar seekBar = dialogView.findViewById(R.id.seek_bar);
            sleepTimerMinutes = 0;
            valueText.setText(getString(R.string.off));
            seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                    // Example: progress 6 gives 30 minutes, shown through the this_many_minutes
                    // format. Progress 0 shows the off text.
                    sleepTimerMinutes = seekBar.getProgress() * 5;
                    if (sleepTimerMinutes == 0) {
                        valueText.setText(getString(R.string.off));
                    } else {
                        valueText.setText(String.format(Locale.getDefault(), getString(R.string.this_many_minutes), sleepTimerMinutes));
                    }
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    // Repeats the onProgressChanged update so the final value is shown and stored
                    // when the drag ends.
                    sleepTimerMinutes = seekBar.getProgress() * 5;
                    if (sleepTimerMinutes == 0) {
                        valueText.setText(getString(R.string.off));
                    } else {
                        valueText.setText(String.format(Locale.getDefault(), getString(R.string.this_many_minutes), sleepTimerMinutes));
                    }
                }
            });
            // Create the alertDialog
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setView(dialogView);
            builder.setCancelable(false);
            // OK button
            builder.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The long literal makes the last multiplication long. Without it, int math
                    // would wrap above 35,791 minutes. Example: 30 minutes gives 1,800,000 ms.
                    mainService.startSleepTimer(sleepTimerMinutes * 60 * 1000L);
                    try {
                        if (sleepTimerMinutes == 0) {
                            mainService.showToast(getApplicationContext(), getString(R.string.sleep_timer_is_off), Toast.LENGTH_SHORT);
                        } else {
                            mainService.showToast(getApplicationContext(), String.format(Locale.getDefault(), getString(R.string.music_will_stop_after_this_many_minutes), sleepTimerMinutes), Toast.LENGTH_SHORT);
                        }
                    } catch (Exception ignored) {

                    }
                    dialog.cancel();
                }
            });
            // Cancel button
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
     * Used here as the signal to re-read bar visibility settings. The looping value is ignored.
     */
    @Override
    public void onLoopChanged(boolean isLooping) {
        // Update bar visibility
        updateBarVisibility();
    }

    /**
     * Opens the full player, reusing an existing instance through REORDER_TO_FRONT.
     */
    public void openPlayer() {
        try {
            Intent intent = new Intent(getApplicationContext(), ActivityPlayer.class);
            // Start the playback activity
            try {
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            } catch (Exception ignored) {
            }
            startActivity(intent);
        } catch (Exception ignored) {

        }
    }

    /**
     * Refuses on an empty queue with a toast. An exception from the size check, such as a null
     * list, also returns early.
     */
    public void listOptionsButtonClicked(View view) {

        try {
            if (queueSongs.size() == 0) {
                try {
                    mainService.showToast(getApplicationContext(), getString(R.string.empty_list), Toast.LENGTH_SHORT);
                } catch (Exception ignored) {
                }
                return;
            }
        } catch (Exception ignored) {
            return;
        }

        // The pager has a single page, so page 0 is normally current and list settings open.
        if (viewPager.getCurrentItem() == 0) {
            openListSettings();
        }

    }

    public void lyricsButtonClicked(View view) {
        try {
            startActivity(new Intent(getApplicationContext(), ActivityLyricsOnline.class));
        } catch (Exception ignored) {

        }
    }

    /**
     * Builds the main menu dialog. Each wired row runs its action and then closes the dialog
     * through menuDialog, which builder.show() assigns before any row can be tapped.
     */
    public void menuButtonClicked(View view) {
        try {
            View dialogView = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.layout_dialog_menu_main_queue, null);
            LinearLayout sort = dialogView.findViewById(R.id.sort);
            LinearLayout viewAs = dialogView.findViewById(R.id.view_as);
            LinearLayout options = dialogView.findViewById(R.id.list_options);
            LinearLayout refresh = dialogView.findViewById(R.id.refresh);
            LinearLayout equalizer = dialogView.findViewById(R.id.equalizer);
            LinearLayout search = dialogView.findViewById(R.id.search);
            LinearLayout settings = dialogView.findViewById(R.id.settings);
            LinearLayout exit = dialogView.findViewById(R.id.quit);
            viewAs.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    viewAsButtonClicked(null);
                    menuDialog.cancel();
                }
            });
            options.setOnClickListener(new View.OnClickListener() {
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

            // Call Alert Dialog
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setView(dialogView);
            menuDialog = builder.show();
        } catch (Exception ignored) {
        }
    }

    /**
     * Popup version of the main menu with the sort item removed. Each item calls the same handler
     * as the matching button, and the listener returns true to consume the click.
     */
    public void menuButtonPopupClicked(View view) {
        try {
            PopupMenu popup = new PopupMenu(this, view);
            MenuInflater inflater = getMenuInflater();
            inflater.inflate(R.menu.menu_main_playing_queue, popup.getMenu());
            popup.getMenu().removeItem(R.id.sort);
            popup.show();
            popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    try {
                        if (item.getItemId() == R.id.view_as) {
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

    /**
     * Sort changes are ignored by this screen.
     */
    @Override
    public void onSortChanged(String sort) {}

    /**
     * The service decides what the next track is.
     */
    public void nextButtonClicked(View view) {
        try {
            mainService.playNext();
        } catch (Exception ignored) {

        }
    }

    @Override
    public void onBackPressed() { super.onBackPressed(); }

    /**
     * Appearance settings are applied before super.onCreate and setContentView, so the layout
     * inflates with the chosen theme, locale, font and text size. Each previous* copy equals its
     * current value, so loadPreferences in the first onResume does not recreate.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Try to load some settings before we proceed
        try {
            // Open persistent storage file for reading
            settings = getApplicationContext().getSharedPreferences("my_settings", Context.MODE_PRIVATE);
            // Language
            language = settings.getString("language", "system");
            previousLanguage = language;
            // App-text style
            appFont = settings.getInt("app_font", 0);
            previousAppFont = appFont;
            appTextSize = settings.getInt("app_text_size", 100);
            previousAppTextSize = appTextSize;
            // Theme
            theme = settings.getInt("theme", 0);
            previousTheme = theme;
            themeColorLight = settings.getInt("theme_color_light", 0);
            previousThemeColorLight = themeColorLight;
            themeColorDark = settings.getInt("theme_color_dark", 0);
            previousThemeColorDark = themeColorDark;
            dayStartTime = settings.getFloat("day_start_time", 8);
            previousDayStartTime = dayStartTime;
            dayEndTime = settings.getFloat("day_end_time", 20);
            previousDayEndTime = dayEndTime;
            useAmoled = settings.getBoolean("use_amoled_in_day_night_mode", false);
            previousUseAmoled = useAmoled;
            // The returned index selects the window background in applyWindowStyle.
            themeIndex = MediaUtils.applyAutoTheme(this, theme, dayStartTime, dayEndTime, themeColorLight, themeColorDark, useAmoled);
            // Update the resources with proper locale
            MediaUtils.setAppLocale(this, language);
            // Apply app-text style
            MediaUtils.applyFontStyle(this, appFont);
            // Apply app-text-size style
            MediaUtils.applyTextSizeStyle(this, appTextSize);
        } catch (Exception ignored) {
        }

        // Initialize activity
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_playing_queue_2);

        rootLayout = findViewById(R.id.root);
        headerBar = findViewById(R.id.header);
        bottomBar = findViewById(R.id.bottom);

        // Prepare listView
        inflater = LayoutInflater.from(this);
        // Inflated with a null parent. The view is attached later by QueuePagerAdapter, not by
        // this layout.
        listView = (DragSortListView) inflater.inflate(R.layout.listview_dslv, null);
        // Prepare GridView
        gridView = (GridView) inflater.inflate(R.layout.gridview_small, null);
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        // DragSortList settings
        listView.setDropListener(dropListener);
        listView.setRemoveListener(removeListener);

        // One controller serves as float view manager and touch listener, so drags start from the
        // img1 handle and R.id.remove triggers click removal. The numeric modes are passed to the
        // library as they stand.
        DragSortController controller = new DragSortController(listView);
        controller.setDragHandleId(R.id.img1);
        controller.setClickRemoveId(R.id.remove);
        controller.setRemoveEnabled(true);
        controller.setRemoveMode(0);
        controller.setSortEnabled(true);
        controller.setDragInitMode(1);
        controller.setBackgroundColor(getResources().getColor(R.color.multiSelectedColor));
        listView.setFloatViewManager(controller);
        listView.setOnTouchListener(controller);
        listView.setDragEnabled(true);
        listView.setMaxScrollSpeed(4.0f);

        // The row's circle_img1 view carries the SongViewHolder tag that playingSongClicked reads.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                playingSongClicked(view.findViewById(R.id.circle_img1));
            }
        });
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // An empty queue skips multi-select. List rows keep the holder on circle_img1,
                // while grid cells keep it on the cell view itself, so the two handlers read the
                // tag from different views.
                if (queueSongs.size() > 0) {
                    SongViewHolder holder = (SongViewHolder) view.findViewById(R.id.circle_img1).getTag();
                    openMultiSelect(holder.songId);
                }
                return true;
            }
        });
        gridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                if (queueSongs.size() > 0) {
                    SongViewHolder holder = (SongViewHolder) view.getTag();
                    openMultiSelect(holder.songId);
                }
                return true;
            }
        });

        playPauseButton = findViewById(R.id.play_pause);
        albumArtView = findViewById(R.id.album_art);
        songNameView= findViewById(R.id.song_name);
        artistNameView = findViewById(R.id.artist_name);
        queueCounterView = findViewById(R.id.queue_counter_txt);

        // Run a timer task
        refreshTimer = new Timer();
        refreshHandler = new Handler();
        refreshTask = new TimerTask() {
            @Override
            public void run() {
                // Post a Runnable to the UI thread
                refreshHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (!serviceBound) { return; }
                        // Update the play/pause icon
                        try {
                            // Views are touched only when the cached value differs from the
                            // service, so most ticks change nothing. isPlaying mirrors
                            // isPlaybackActive().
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
                            // A change of track refreshes the title, artist and album art, and
                            // notifies the adapter so the highlighted row follows the playing
                            // song.
                            if (currentSongId != mainService.getCurrentTrackId()) {
                                currentSongId = mainService.getCurrentTrackId();
                                songNameView.setText(mainService.getCurrentTrackTitle());
                                artistNameView.setText(mainService.getArtistName());
                                albumArtView.setImageBitmap(mainService.getAlbumArtBitmap(getApplicationContext()));
                                queueAdapter.notifyDataSetChanged();
                            }
                        } catch (Exception ignored) {

                        }
                        try {
                            // The counter is recomputed only when the service's index or count
                            // differs from the cached values. updateQueueCounter then reformats
                            // the text.
                            if (currentSongPosition != mainService.getUnshuffledQueueIndex() || queueSize != mainService.getQueueCount()) {
                                currentSongPosition = mainService.getQueueIndex();
                                queueSize = mainService.getQueueCount();
                                updateQueueCounter();
                            }
                        } catch (Exception ignored) {

                        }
                    }
                });
            }
        };

        refreshTimer.schedule(refreshTask, 100, 200);
    }

    /**
     * Teardown mirrors the binding chain: listener and MainService first, then PreferencesService,
     * then the timers.
     */
    @Override
    public void onDestroy() {

        // Close services!
        try {
            // The listener is removed before unbinding so the service holds no reference to call
            // back into. PreferencesService is unbound separately below.
            if (serviceBound) {
                mainService.removeListener(this);
                unbindService(mainServiceConnection);
                serviceBound = false;
            }
        } catch (Exception ignored) {

        }
        try {
            // Unbinding a connection that was never bound throws IllegalArgumentException. The
            // catch turns that case into a no-op.
            unbindService(preferencesServiceConnection);
            preferencesServiceBound = false;
        } catch (Exception ignored) {

        }
        // Stop the timer
        try {
            refreshTimer.cancel();
            // sleepTimer exists only if a countdown alert was opened, hence the null check.
            if (sleepTimer != null) sleepTimer.cancel();
        } catch (Exception ignored) {

        }
        super.onDestroy();
    }

    /**
     * Replacing the stored intent lets restoreScrollPosition in onResume read the extras sent by a
     * caller that reused this instance through REORDER_TO_FRONT.
     */
    @Override
    protected void onNewIntent(Intent intent) {

        try {
            // Update received intent with the calling intent
            setIntent(intent);
        } catch (Exception ignored) {

        }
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
     * Starts the binding chain only while MainService is unbound. On a first resume the scroll
     * position is restored by the connection callback, since serviceBound is still false here.
     * loadPreferences may recreate the activity.
     */
    @Override
    public void onResume() {
        // Create the services if we are coming from destroy state
        try {
            if (!serviceBound) {
                // Bind to PreferencesService
                preferencesServiceIntent = new Intent(this, PreferencesService.class);
                startForegroundService(preferencesServiceIntent);
                bindService(preferencesServiceIntent, preferencesServiceConnection, Context.BIND_AUTO_CREATE);
            }
        } catch (Exception ignored) {

        }
        // Update theme
        loadPreferences();
        // Restore scroll position
        try {
            // Restore the list position in case it returns from an intent
            if (serviceBound) {
                restoreScrollPosition();
            }
        } catch (Exception ignored) {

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
     * Uses the cached isPlaying from the last refresh tick, so the action matches the icon
     * currently shown.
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
     * Same track while paused resumes it. Same track while playing does nothing. Any other track
     * is played at once by id.
     */
    public void playingSongClicked(View view) {

        try {
            SongViewHolder holder = (SongViewHolder) view.getTag();
            // Same track: resume it if paused; otherwise play the selected track
            if (mainService.getCurrentTrackId() == holder.songId) {
                if (!mainService.isPlaybackActive()) {
                    mainService.resumePlayback();
                }
            } else {
                mainService.playTrackNow(holder.songId);
            }
        } catch (Exception ignored) {

        }
    }

    /**
     * The service decides between restarting the current track and going to the previous one.
     */
    public void prevButtonClicked(View view) {
        try {
            mainService.skipBackOrPrevious();
        } catch (Exception ignored) {

        }
    }

    public void queueButtonClicked(View view) {
        try {
            Intent intent = new Intent(getApplicationContext(), ActivityPlayingQueue.class);
            startActivity(intent);
        } catch (Exception ignored) {

        }
    }

    /**
     * Asks the service to reload the library and shows the loading dialog, which onRepeatChanged
     * later dismisses.
     */
    public void refreshButtonClicked(View view) {

        // Reload media files quietly
        try {
            mainService.reloadLibrary();
            showLoadingDialog();
        } catch (Exception ignored) {

        }
    }

    /**
     * Removes by the row's song id, like the swipe remover, but also reloads the queue right away
     * so the list redraws from the service.
     */
    public void removePlayingSongClicked(View view) {
        try {
            SongViewHolder holder = (SongViewHolder) view.getTag();
            long songId = holder.songId;
            mainService.removeSongFromQueue(songId, true);
            mainService.setQueueModified(true);
            reloadQueue();
        } catch (Exception ignored) {

        }
    }

    /**
     * The song ids are copied when the dialog opens, so the playlist holds the queue order from
     * that moment even if the queue changes while the dialog is open.
     */
    public void saveAsPlaylist(View view) {

        try {
            if (queueSongs.size() == 0) {
                try {
                    mainService.showToast(getApplicationContext(), getString(R.string.empty_list), Toast.LENGTH_SHORT);
                } catch (Exception ignored) {
                }
                return;
            }
            ArrayList<Long> songIds = new ArrayList<>();
            for (int i = 0; i < queueSongs.size(); i++) {
                songIds.add(queueSongs.get(i).getId());
            }
            // Inflate the content view with custom view
            View dialogView = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.layout_dialog_save_as_playlist, null);
            final EditText nameEdit = dialogView.findViewById(R.id.edit_text);
            // Create the alertDialog
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setView(dialogView);

            // OK button
            builder.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    String name = nameEdit.getText().toString().trim();
                    if (!name.isEmpty()) {
                        // Saved only for a non-empty trimmed name. Otherwise the empty-name toast
                        // is shown, and the dialog closes either way.
                        mainService.savePlaylist(songIds, name);
                    } else {
                        try {
                            mainService.showToast(getApplicationContext(), getString(R.string.empty_name), Toast.LENGTH_SHORT);
                        } catch (Exception ignored) {

                        }
                    }
                    dialog.cancel();
                }
            });
            // Cancel button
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

    public void settingsButtonClicked(View view) {
        try {
            Intent intent = new Intent(getApplicationContext(), ActivitySettings.class);
            try {
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            } catch (Exception ignored) {
            }
            // Start the settings activity
            startActivity(intent);
        } catch (Exception ignored) {

        }
    }

    /**
     * Each queue id becomes a MediaStore audio content URI by appending the id as the last path
     * segment, and all of them go to a multi-item share chooser. An empty queue still opens the
     * chooser with no streams.
     */
    public void shareQueueButtonClicked(View view) {

        try {
            // 1. Prepare songs list
            ArrayList<Long> songIds = new ArrayList<>();
            for (int i = 0; i < queueSongs.size(); i++) {
                songIds.add(queueSongs.get(i).getId());
            }
            // 2. Prepare uri's of the select tracks
            ArrayList<Uri> uris = new ArrayList<>();
            for (int i = 0; i < songIds.size(); i++) {
                uris.add(ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, songIds.get(i)));
            }
            // 3. Start music-share-chooser
            Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
            intent.setType("audio/*");
            intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
            startActivity(Intent.createChooser(intent, getResources().getString(R.string.share)));
        } catch (Exception ignored) {
        }
    }

    public void sleepTimerButtonClicked(View view) {

        try {
            // A nonzero getSleepTimerRemaining() opens the countdown alert. Zero opens the setup dialog.
            if (mainService.getSleepTimerRemaining() != 0) {
                showSleepTimerAlert();
            } else {
                showSleepTimerDialog();
            }
        } catch (Exception ignored) {

        }
    }

    /**
     * Opens the album of the tapped song. The first entry of getArtistList(false) is used as the
     * album artist, so a song with no artists throws and nothing opens.
     */
    public void songsListImageClicked(View view) {
        try {
            SongViewHolder holder = (SongViewHolder) view.getTag();
            long songId = holder.songId;
            String albumName = mainService.findSongById(songId).getAlbum();
            String albumArtist = (String) mainService.findSongById(songId).getArtistList(false).get(0);
            long albumId = mainService.findSongById(songId).getAlbumId();
            Intent intent = new Intent(getApplicationContext(), ActivityAlbumSongs.class);
            intent.putExtra("album_name", albumName);
            intent.putExtra("artist_name", albumArtist);
            intent.putExtra("album_id", albumId);
            try {
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            } catch (Exception ignored) {
            }
            // Start the activity
            startActivity(intent);
        } catch (Exception ignored) {
        }
    }

    public void themesButtonClicked(View view) {
        try {
            Intent intent = new Intent(getApplicationContext(), ActivitySettingsInterfaceThemes.class);
            startActivity(intent);
        } catch (Exception ignored) {

        }
    }

    /**
     * Refuses on an empty queue with a toast. With the single page, it opens the list type
     * chooser.
     */
    public void viewAsButtonClicked(View view) {

        try {
            if (queueSongs.size() == 0) {
                try {
                    mainService.showToast(getApplicationContext(), getString(R.string.empty_list), Toast.LENGTH_SHORT);
                } catch (Exception ignored) {
                }
                return;
            }
        } catch (Exception ignored) {
            return;
        }

        if (viewPager.getCurrentItem() == 0) {
            showListTypeDialog();
        }

    }

    // Page Adapter
    public class QueuePagerAdapter extends PagerAdapter {
        /**
         * count is the page count reported to the ViewPager. reloadQueue passes 1.
         */
        int count;
        String[] names;

        public QueuePagerAdapter(int count, String[] names) {
            this.count = count;
            this.names = names;
        }

        @Override
        public int getCount() {
            return count;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Pages are keyed by their own view, so identity is enough.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The same view returned here is the key that isViewFromObject and destroyItem
            // receive.
            View pageView = createPageView(position);
            ((ViewPager) container).addView(pageView, 0);
            return pageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            ((ViewPager) container).removeView((View) object);
        }

        /**
         * Page 0 is the grid only for list type 4 with a non-empty queue. An empty grid-type queue
         * falls back to the list view. Any other position returns null.
         */
        public View createPageView(int position) {
            View view;
            switch (position) {
                case 0:
                    if (mainService.getQueueSongsListType() == 4 && queueSongs.size() > 0) {
                        view = gridView;
                    } else {
                        view = listView;
                    }
                    break;
                default:
                    view = null;
                    break;
            }
            return view;
        }
    }
}
