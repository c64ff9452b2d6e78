/*
 * Runs a multi-select screen over a track list that the bound MainService supplies, letting the
 * user pick tracks in a list or a grid and then play, enqueue, share, delete or add them to a
 * playlist. Service binding is chained: onResume binds PreferencesService, its connection callback
 * starts and binds MainService, and that callback refreshes the header bars and the track list and
 * applies the selection passed in by the launching intent. The selected track ids live in
 * selectedIds and every bulk action reads from it. A Timer polls the service every 200 ms and
 * posts mini-player updates to the UI thread. Most actions end in returnToRecentlyAdded, which
 * hands the scroll position back to ActivityRecentlyAdded and finishes.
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
 * Also registers as a PlaylistListener on MainService once bound, so the service's shuffle,
 * repeat, loop and sort callbacks arrive here until onDestroy removes the listener.
 */
public class ActivityMultiSelectRecentlyAdded extends BaseActivity implements PlaylistListener {
    /**
     * Set in prefsServiceConnection and read in refreshTrackList for the display settings; it
     * stays null until that connection fires.
     */
    PreferencesService preferencesService;
    /**
     * Holds the Long ids sent in the last OS delete request, so onActivityResult can remove
     * exactly those tracks from the service once the user confirms.
     */
    ArrayList deleteCandidates;
    Intent mainServiceIntent;
    Intent prefsServiceIntent;
    /**
     * Drives uiUpdateTask from onCreate until onDestroy cancels it.
     */
    Timer timer;
    Handler handler;
    TimerTask uiUpdateTask;
    /**
     * The last* fields hold the values in force when the activity was built; applyPreferences
     * compares them with fresh SharedPreferences reads to decide whether to recreate.
     */
    String language, lastLanguage;
    int appFont, lastAppFont, textSize, lastTextSize;
    boolean amoledMode, lastAmoledMode;
    float dayStartTime, lastDayStartTime, dayEndTime, lastDayEndTime;
    SharedPreferences prefs;
    ListView listView;
    GridView gridView;
    SongListAdapter2 trackAdapter;
    /**
     * Boxed Long track ids; after rebuildSelection they follow the order of trackItems, which
     * selectInterval and the play actions rely on.
     */
    ArrayList selectedIds;
    /**
     * Song objects loaded from mainService.getQueue() in refreshTrackList; list positions here are
     * the indexes used by indexOfFirstSelected and indexOfLastSelected.
     */
    ArrayList trackItems;
    ImageView playPauseIcon;
    ImageView albumArtView;
    TextView songNameView;
    TextView artistNameView;
    LinearLayout headerBar;
    LinearLayout bottomBar;
    LinearLayout rootLayout;
    LayoutInflater inflater;
    ViewPager viewPager;
    PlayerPagerAdapter pagerAdapter;
    TextView headerText;
    TextView selectCountText;
    AlertDialog menuDialog;
    AlertDialog playlistDialog;
    /**
     * listState and gridState keep each view's scroll state across the adapter rebuild in
     * refreshTrackList.
     */
    Parcelable listState;
    MainService mainService;
    Parcelable gridState;
    /**
     * Both bound flags are cleared in onServiceDisconnected and onDestroy; onResume uses
     * mainServiceBound to decide whether to start the binding chain again.
     */
    boolean mainServiceBound = false;
    boolean prefsServiceBound = false;
    boolean isDirty = false;
    boolean isPlaying = false;
    /**
     * Starts at -2 so the first timer tick that reads any other id from the service fills in the
     * mini player and refreshes the adapter.
     */
    long currentTrackId = -2;
    int theme = 0;
    int lastTheme = 0;
    int backgroundIndex = 0;
    int themeColorLight = 0;
    int lastThemeColorLight = 0;
    int themeColorDark = 0;
    int lastThemeColorDark = 0;

    /**
     * Indexed by backgroundIndex, which applyAutoTheme returns in onCreate; with three entries
     * only indexes 0 to 2 resolve, and any other index throws inside applyWindowStyle, where the
     * catch leaves the bar colors already set and skips the background.
     */
    int[] backgroundDrawables =
            {
                    power.amp.musicplayer.pi.audioplayer.R.drawable.z_bk_1,
                    power.amp.musicplayer.pi.audioplayer.R.drawable.z_bk_2,
                    power.amp.musicplayer.pi.audioplayer.R.drawable.z_bk_3
            };

    /**
     * Last link of the binding chain; once MainService is available the bars, the track list and
     * the incoming selection are set up in that order, because each step reads the service.
     */
    ServiceConnection mainServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            try {
                // A failed cast leaves mainService null; the steps below then throw inside their
                // own catches and leave the screen empty.
                MainService.LocalBinder binder = (MainService.LocalBinder) service;
                mainService = binder.getService();
                mainServiceBound = true;
                // Registering here, after the service is set, is what routes onRepeatChanged,
                // onLoopChanged and onShuffleChanged to this activity.
                mainService.addListener(ActivityMultiSelectRecentlyAdded.this);
            } catch (Exception x) {

            }

            // Activate the extended header and bottom bars if needed
            updateHeaderVisibility();

            // The list must be built before handleIncomingSelection, which scrolls the views and
            // calls notifyDataSetChanged on trackAdapter.
            refreshTrackList();

            // On the first bind onResume has already run with mainServiceBound false and skipped
            // this step, so the intent extras are applied here instead.
            handleIncomingSelection();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            mainServiceBound = false;
        }
    };

    /**
     * First link of the binding chain: MainService is started and bound only after the preferences
     * service connects, so refreshTrackList can read both.
     */
    ServiceConnection prefsServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            try {
                PreferencesService.LocalBinder binder = (PreferencesService.LocalBinder) service;
                preferencesService = binder.getService();
                prefsServiceBound = true;
            } catch (Exception x) {

            }

            // Now start and bind the main service
            try {
                // startForegroundService is used, so on Android 8 and later the service itself
                // must call startForeground soon after starting.
                mainServiceIntent = new Intent(getApplicationContext(), MainService.class);
                startForegroundService(mainServiceIntent);
                bindService(mainServiceIntent, mainServiceConnection, Context.BIND_AUTO_CREATE);
            } catch (Exception y) {

            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            prefsServiceBound = false;
        }
    };


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 1236 matches the one passed to startIntentSenderForResult in
        // deleteSelectedTracks.
        super.onActivityResult(requestCode, resultCode, data);

        // Result of the delete request
        if (requestCode == 1236) {
            // Make sure the request was successful
            if (resultCode == RESULT_OK) {
                try {
                    // Runs only after the user confirmed the OS delete dialog; if they declined,
                    // resultCode is not RESULT_OK and the selection and screen stay as they were.
                    mainService.removeTracks(deleteCandidates);
                    deleteCandidates.clear();

                    // Finish and send the user back to tracks-list
                    returnToRecentlyAdded();

                    // Any exception, for example mainService being null after a rebind, returns
                    // before this toast; the list of candidates may then not be cleared.
                    mainService.showToast(getApplicationContext(), getString(power.amp.musicplayer.pi.audioplayer.R.string.deleted_successfully), Toast.LENGTH_SHORT);
                } catch (Exception x) {
                    return;
                }
            }
        }
    }

    /**
     * Builds a MediaStore delete request for the selected tracks and launches the system
     * confirmation dialog; the actual removal happens later in onActivityResult.
     */
    private void deleteSelectedTracks() {
        // First, make a swap list deleteCandidates for the selected ids that get a URI below
        deleteCandidates = new ArrayList();

        // Now prepare a list of tracks that can be permanently deleted at the OS level, to request the permission from the user
        ArrayList deletableTracks = new ArrayList();
        // Only ids above zero get a MediaStore content URI; for example, with ids {12, -3, 40} the
        // URIs are built for 12 and 40, deleteCandidates becomes {12, 40}, and the toast below
        // reports 1 file skipped.
        for (int i = 0; i < selectedIds.size(); i++) {
            if ((long) selectedIds.get(i) > 0) {
                deletableTracks.add(ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, (long) selectedIds.get(i)));
                deleteCandidates.add(selectedIds.get(i));
            }
        }

        // The count passed to the format string is the number of selected ids that got no URI.
        if (deletableTracks.size() < selectedIds.size()) {
            mainService.showToastMessage(String.format(Locale.getDefault(), getString(power.amp.musicplayer.pi.audioplayer.R.string.no_write_permission_for_this_many_files), ((selectedIds.size()) - deletableTracks.size())));
        }

        // With no deletable ids no request is made, so only the toast above may appear.
        if (deletableTracks.size() > 0) {
            // subList over the whole raw list gives the List<Uri> view that
            // MediaStore.createDeleteRequest takes; that method needs Android 11 (API 30) or
            // later.
            List<Uri> uris = deletableTracks.subList(0, deletableTracks.size());

            // The PendingIntent opens the system dialog in which the user grants deletion of all
            // the URIs at once.
            PendingIntent pendingIntent = MediaStore.createDeleteRequest(getContentResolver(), uris);
            try {
                // The result comes back to onActivityResult with request code 1236; a failure to
                // launch is swallowed, leaving deleteCandidates filled but unused.
                startIntentSenderForResult(pendingIntent.getIntentSender(), 1236,
                        null, 0, 0, 0);
            } catch (Exception e) {
            }
        }
    }

    /**
     * position is an index into getSortedPlaylists() as it is at click time.
     */
    public void addSelectedToPlaylistAt(int position) {
        // If the index is out of range or the list changed since the popup was built, get throws
        // and the catch leaves the selection and screen as they were.
        try {
            mainService.addSongsToPlaylist(((Playlist2) mainService.getSortedPlaylists().get(position)).getName(), selectedIds);
            returnToRecentlyAdded();
        } catch (Exception x) {

        }
    }

    /**
     * Adds by playlist title, as stored in each dialog row's tag by
     * openPlaylistChooserSelectedItems, so it does not depend on list order.
     */
    public void addSelectedToPlaylist(String playlist_title) {
        try {
            mainService.addSongsToPlaylist(playlist_title, selectedIds);
            returnToRecentlyAdded();
        } catch (Exception x) {

        }
    }

    /**
     * Shows or hides the extended header, the extended bottom bar, their dividers, the header
     * margin and the floating buttons from MainService settings; called after binding and from
     * onLoopChanged.
     */
    public void updateHeaderVisibility() {
        try {
            // Activate the extended header bar if needed
            findViewById(power.amp.musicplayer.pi.audioplayer.R.id.extended_header_bar).setVisibility(mainService.isShowExtendedHeaderBar() ? View.VISIBLE : View.GONE);

            // Separator line between top area and track-list
            findViewById(power.amp.musicplayer.pi.audioplayer.R.id.header_2_divider).setVisibility(mainService.isShowExtendedHeaderBar() ? View.VISIBLE : View.GONE);

            // Margin between header and track-list if normal header shown only
            findViewById(power.amp.musicplayer.pi.audioplayer.R.id.header_margin_bottom).setVisibility(mainService.isShowExtendedHeaderBar() ? View.GONE : View.VISIBLE);

            // Activate the extended bottom bar
            findViewById(power.amp.musicplayer.pi.audioplayer.R.id.extended_bottom_bar).setVisibility(mainService.isShowExtendedBottomBar() ? View.VISIBLE : View.GONE);

            // Floating buttons show only when the extended header bar is off and the service enables them
            // for lists.
            findViewById(power.amp.musicplayer.pi.audioplayer.R.id.floating_buttons_container).setVisibility(mainService.isShowExtendedHeaderBar() || !mainService.isShowFloatingButtonsInLists() ? View.GONE : View.VISIBLE);

            findViewById(power.amp.musicplayer.pi.audioplayer.R.id.bottom_1_divider).setVisibility(mainService.isShowExtendedBottomBar() ? View.VISIBLE : View.GONE);
        } catch (Exception x) {

        }

    }

    // Check if the user changed the app's settings
    public void applyPreferences() {
        // Detect change and recreate activity if the need arises
        try {
            // Same keys and defaults as onCreate, so an unchanged preference compares equal to its
            // last* value.
            theme = prefs.getInt("theme", 0);
            themeColorLight = prefs.getInt("theme_color_light", 0);
            themeColorDark = prefs.getInt("theme_color_dark", 0);
            language = prefs.getString("language", "system");
            appFont = prefs.getInt("app_font", 0);
            textSize = prefs.getInt("app_text_size", 100);
            dayStartTime = prefs.getFloat("day_start_time", 8f);
            dayEndTime = prefs.getFloat("day_end_time", 20f);
            amoledMode = prefs.getBoolean("use_amoled_in_day_night_mode", false);

            // Apply window (status bar + navigation bar + background) styles
            applyWindowStyle(ActivityMultiSelectRecentlyAdded.this);

            // Force recreate if any setting has changed
            if (lastTheme != theme || lastThemeColorLight != themeColorLight
                    || lastAppFont != appFont
                    || !lastLanguage.equals(language)
                    || lastThemeColorDark != themeColorDark
                    || lastDayStartTime != dayStartTime || lastTextSize != textSize
                    || lastDayEndTime != dayEndTime || lastAmoledMode != amoledMode) {

                // The snapshot is updated before recreate so the new values become the baseline.
                lastTheme = theme;
                lastThemeColorLight = themeColorLight;
                lastThemeColorDark = themeColorDark;
                lastDayStartTime = dayStartTime;
                lastDayEndTime = dayEndTime;
                lastAmoledMode = amoledMode;
                lastAppFont = appFont;
                lastLanguage = language;
                lastTextSize = textSize;
                recreate();
            }
        } catch (Exception ignored) {

        }
    }

    /**
     * Asks for a new playlist name and, if it is not blank after trimming, creates the playlist
     * with all selected tracks and leaves the screen.
     */
    public void showCreatePlaylistDialog() {
        try {
            LinearLayout container
                    = (LinearLayout) LayoutInflater.from(this).inflate(power.amp.musicplayer.pi.audioplayer.R.layout.layout_dialog_create_playlist, null);

            final EditText editText = container.findViewById(power.amp.musicplayer.pi.audioplayer.R.id.edit_text);
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setView(container);
            builder.setPositiveButton(getResources().getString(power.amp.musicplayer.pi.audioplayer.R.string.ok), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    String title = editText.getText().toString().trim();
                    // A name of only spaces trims to empty and shows the empty-name toast instead
                    // of creating a playlist.
                    if (!title.isEmpty()) {
                        // Create playlist and add selected tracks to it
                        mainService.createPlaylistWithSongs(selectedIds, title);

                        // Finish and send the user back to tracks-list
                        returnToRecentlyAdded();
                    } else {
                        try {
                            mainService.showToast(getApplicationContext(), getString(power.amp.musicplayer.pi.audioplayer.R.string.empty_name), Toast.LENGTH_SHORT);
                        } catch (Exception x) {

                        }
                    }
                    // The dialog closes in both branches, so after an empty name the user must
                    // reopen it from the menu.
                    dialog.cancel();
                }
            });
            builder.setNegativeButton(getResources().getString(power.amp.musicplayer.pi.audioplayer.R.string.cancel), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.cancel();
                }
            });
            builder.show();
        } catch (Exception ignored) {

        }
    }

    /**
     * Saves the first visible row, its top offset and the view's instance state, passes them to
     * ActivityRecentlyAdded as tmp1, tmp2 and tmp5, and finishes this activity.
     */
    public void returnToRecentlyAdded() {
        try {
            int pos_tmp1 = 0;
            int pos_tmp2 = 0;
            Parcelable listState_tmp5 = null;

            // List type 4 is the grid layout, matching the choice made in
            // PlayerPagerAdapter.createPageView.
            if (mainService.getRecentlyAddedListType() == 4) {
                // Gridview

                // Save list state before leaving, to restore it after returning
                pos_tmp1 = gridView.getFirstVisiblePosition();
                View v = gridView.getChildAt(0);
                // With an empty list getChildAt returns null, getTop throws, the outer catch skips
                // starting the activity, and only finish() runs.
                pos_tmp2 = v.getTop();
                listState_tmp5 = gridView.onSaveInstanceState();
            } else {
                // Listview

                // Save list state before leaving, to restore it after returning
                pos_tmp1 = listView.getFirstVisiblePosition();
                View v = listView.getChildAt(0);
                pos_tmp2 = v.getTop();
                listState_tmp5 = listView.onSaveInstanceState();
            }

            // The returning extra "multiselect_recently_added" marks where the intent came from
            // for the receiving activity.
            Intent intent = new Intent(getApplicationContext(), ActivityRecentlyAdded.class);

            // Send position to new activity to restore the list on return
            try {
                intent.putExtra("tmp1", pos_tmp1);
                intent.putExtra("tmp2", pos_tmp2);
                // tmp2 is the pixel offset of the first visible row, which handleIncomingSelection
                // feeds to setSelectionFromTop when this screen is opened with the same keys.
                intent.putExtra("tmp5", listState_tmp5);
                intent.putExtra("intent_extra", "multiselect_recently_added");

                // REORDER_TO_FRONT brings an existing ActivityRecentlyAdded instance forward
                // instead of stacking a new one.
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            } catch (Exception x) {

            }
            startActivity(intent);

        } catch (Exception x) {

        }
        // Runs even when the steps above failed, so the user is never left on this screen after a
        // finishing action.
        finish();
    }

    /**
     * Returns the trackItems index of the first selected song, or -1 when nothing in the list is
     * selected.
     */
    public int indexOfFirstSelected() {
        for (int i = 0; i < trackItems.size(); i++) {
            if (isSelected(((Song) trackItems.get(i)).getId())) return i;
        }
        return -1;
    }

    /**
     * Copies the boxed ids into a long array in selection order and appends them all to the end of
     * the playback queue.
     */
    public void addSelectedItemsToQueue(View v) {
        try {
            if (selectedIds.size() > 0) {
                long[] ids = new long[selectedIds.size()];
                for (int i = 0; i < selectedIds.size(); i++)
                    ids[i] = (long) selectedIds.get(i);
                mainService.enqueueAllLast(ids);
                returnToRecentlyAdded();
            } else {
                mainService.showToast(getApplicationContext(), getResources().getString(power.amp.musicplayer.pi.audioplayer.R.string.no_track_selected), Toast.LENGTH_SHORT);
            }
        } catch (Exception x) {

        }
    }

    /**
     * Scans from the end, so it finds the highest trackItems index that is selected, or -1.
     */
    public int indexOfLastSelected() {
        for (int i = trackItems.size() - 1; i >= 0; i--) {
            if (isSelected(((Song) trackItems.get(i)).getId())) return i;
        }
        return -1;
    }

    public void backButtonClicked(View v) {
        returnToRecentlyAdded();
    }

    public void bottomClicked(View v) {
        openPlayer();
    }

    /**
     * id is boxed to Long for contains, which matches the Long values stored in selectedIds.
     */
    public boolean isSelected(long id) {
        return selectedIds.contains(id);
    }

    /**
     * If deleteSelectedTracks throws, the method returns without the no-selection toast.
     */
    public void checkAndDeleteSelectedItems(View view) {
        try {
            if (selectedIds.size() != 0) {
                deleteSelectedTracks();
                return;
            }
        } catch (Exception x) {
            return;
        }

        try {
            mainService.showToast(getApplicationContext(), getResources().getString(power.amp.musicplayer.pi.audioplayer.R.string.no_track_selected), Toast.LENGTH_SHORT);
        } catch (Exception x) {

        }
    }

    /**
     * Any shuffle change reported by the service closes this screen without passing scroll data
     * back.
     */
    @Override
    public void onShuffleChanged(boolean isShuffleEnabled) {
        finish();
    }

    /**
     * Compares against the id the timer last copied from the service, so it can lag by up to one
     * 200 ms tick.
     */
    public boolean isCurrentTrack(long id) {
        return (id == currentTrackId);
    }

    /**
     * After clearing, the counter reads "0 / N", for example "0 / 25".
     */
    public void deSelectAllItems(View v) {
        try {
            selectedIds.clear();
            trackAdapter.notifyDataSetChanged();
            selectCountText.setText(String.format(Locale.getDefault(), "%d / %d", selectedIds.size(), trackItems.size()));
        } catch (Exception x) {

        }
    }

    /**
     * Reorders selectedIds into trackItems order and drops ids no longer in the list; for example
     * with tracks [7, 3, 9] and selection [9, 7, 5] the result is [7, 9]. An id that appears twice
     * in trackItems is added twice.
     */
    public void rebuildSelection() {
        try {
            ArrayList tmp = new ArrayList();
            for (int i = 0; i < trackItems.size(); i++) {
                if (isSelected(((Song) trackItems.get(i)).getId()))
                    tmp.add(((Song) trackItems.get(i)).getId());
            }
            selectedIds.clear();
            selectedIds.addAll(tmp);
        } catch (Exception x) {

        }
    }

    /**
     * Saves both views' scroll state, installs a fresh one-page pager, reloads trackItems from the
     * service queue, builds a new adapter for both views and restores the saved scroll state.
     */
    public void refreshTrackList() {
        try {
            // Save state
            listState = listView.onSaveInstanceState();
            gridState = gridView.onSaveInstanceState();
        } catch (Exception ignored) {

        }

        // A new pager adapter makes the ViewPager rebuild its page, which re-adds the list or grid
        // chosen by the current list type.
        pagerAdapter = new PlayerPagerAdapter(1, new String[]{getString(power.amp.musicplayer.pi.audioplayer.R.string.tracks)});
        viewPager.setAdapter(pagerAdapter);

        try {
            // Reload the track list
            trackItems = new ArrayList();

            // A fresh list means the adapter built below never shares its backing list with an
            // older adapter.
            trackItems.addAll(mainService.getQueue());
        } catch (Exception x) {

        }

        // One adapter feeds both the list and the grid; the list type argument tells it which row
        // layout to use.
        try {
            // must update adapter
            trackAdapter = new SongListAdapter2(ActivityMultiSelectRecentlyAdded.this,
                    trackItems,
                    mainService.getRecentlyAddedListType(),
                    preferencesService.getRecentlyAddedSongsDisplaySettings(),
                    mainService.isReadEmbeddedAlbumArts(),
                    mainService.isJAudioTagger(),
                    mainService.isReadAlbumArtsFromFilePaths(),
                    mainService.isHighlightPlayingTrackInLists(),
                    mainService.isLoadAlbumArtsInLists(),
                    mainService.isExtraSpacingInListMenu(),
                    mainService.isShowLibraryAddedTime()
            );
            // If mainService or preferencesService is null, the adapter constructor arguments
            // throw and the old adapter remains set on both views.
            listView.setAdapter(trackAdapter);
            gridView.setAdapter(trackAdapter);
        } catch (Exception x) {

        }

        // Restoring after the new adapter is set lets each view scroll back to its saved place in
        // the reloaded data.
        try {
            // Restore state
            listView.onRestoreInstanceState(listState);
            gridView.onRestoreInstanceState(gridState);
        } catch (Exception ignored) {

        }
    }

    /**
     * Applies the scroll position and a pre-selected track id (tmp3) that the launching intent
     * carries, then removes those extras so a later onResume does not apply them again.
     */
    public void handleIncomingSelection() {
        try {
            int pos_tmp1 = -1;
            int pos_tmp2 = -1;
            long item = -1;

            pos_tmp1 = getIntent().getIntExtra("tmp1", -1);
            pos_tmp2 = getIntent().getIntExtra("tmp2", -1);
            getIntent().getParcelableExtra("tmp5");
            // -1 means no track was passed; any other value is added to the selection once.
            item = getIntent().getLongExtra("tmp3", -1);

            // Removing the extras is what stops onResume from re-scrolling and re-selecting each
            // time the activity returns to the foreground.
            getIntent().removeExtra("tmp1");
            getIntent().removeExtra("tmp2");
            getIntent().removeExtra("tmp3");
            getIntent().removeExtra("tmp5");
            getIntent().removeExtra("intent_extra");

            // Scroll is restored only when the position was passed; the offset may take any value.
            // The grid uses only the position; the list also restores the first row's top offset.
            if (pos_tmp1 != -1) {
                // The grid is restored by position only; the list also gets the pixel offset of
                // the first row.
                if (mainService.getRecentlyAddedListType() == 4) {
                    gridView.setSelection(pos_tmp1);
                } else {
                    // Scroll to previous position
                    listView.setSelectionFromTop(pos_tmp1, pos_tmp2);
                }
            }

            // Handle selected item (if any)
            if (item != -1 && !isSelected(item)) {
                // The isSelected check above keeps the id from being added twice when the same
                // intent is handled again.
                selectedIds.add(item);

                // Update ui
                trackAdapter.notifyDataSetChanged();
                selectCountText.setText(String.format(Locale.getDefault(), "%d / %d", selectedIds.size(), trackItems.size()));
            }
        } catch (Exception x) {

        }
    }

    // Apply proper window style-settings, based on active theme
    public void applyWindowStyle(Activity a) {
        // Sets the status and navigation bar colors and the window background picture chosen by
        // backgroundIndex.
        try {
            Window window = a.getWindow();

            // This flag is required for setStatusBarColor and setNavigationBarColor to take
            // effect.
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

            window.setStatusBarColor(a.getResources().getColor(power.amp.musicplayer.pi.audioplayer.R.color.topStatusBarColorMax));
            window.setNavigationBarColor(a.getResources().getColor(power.amp.musicplayer.pi.audioplayer.R.color.bottomNavColorMax));

            // Apply background picture
            window.setBackgroundDrawableResource(backgroundDrawables[backgroundIndex]);
        } catch (Exception ignored) {

        }

    }

    /**
     * A repeat change rebuilds the whole list, including reloading trackItems from the service
     * queue; the selection itself is kept.
     */
    @Override
    public void onRepeatChanged(boolean newMode) {
        // Rebuild the list and grid views
        refreshTrackList();
    }

    /**
     * REORDER_TO_FRONT reuses a running ActivityPlayer instance if one exists.
     */
    public void openPlayer() {
        try {
            Intent intent = new Intent(getApplicationContext(), ActivityPlayer.class);
            try {
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            } catch (Exception x) {

            }
            startActivity(intent);
        } catch (Exception ignored) {

        }
    }

    /**
     * Rerun because the bar layout depends on the service's extended header and bottom bar settings.
     */
    @Override
    public void onLoopChanged(boolean newMode) {
        // Update header and bottom bars
        updateHeaderVisibility();
    }

    /**
     * Builds a dialog of action rows; each row runs its action and then cancels the dialog stored
     * in menuDialog.
     */
    public void menuButtonClicked(View anchorView) {
        try {
            // Show the multi-select menu dialog
            LinearLayout container = (LinearLayout) LayoutInflater.from(this).
                    inflate(power.amp.musicplayer.pi.audioplayer.R.layout.layout_dialog_menu_multi_select_tracks, null);

            LinearLayout play = (LinearLayout) container.findViewById(power.amp.musicplayer.pi.audioplayer.R.id.play);
            LinearLayout enqueue_next = (LinearLayout) container.findViewById(power.amp.musicplayer.pi.audioplayer.R.id.enqueue_next);
            LinearLayout enqueue_last = (LinearLayout) container.findViewById(power.amp.musicplayer.pi.audioplayer.R.id.enqueue_last);
            LinearLayout add_to_playlist = (LinearLayout) container.findViewById(power.amp.musicplayer.pi.audioplayer.R.id.add_to_playlist);
            LinearLayout share = (LinearLayout) container.findViewById(power.amp.musicplayer.pi.audioplayer.R.id.share);
            LinearLayout delete = (LinearLayout) container.findViewById(power.amp.musicplayer.pi.audioplayer.R.id.delete);
            LinearLayout select_all = (LinearLayout) container.findViewById(power.amp.musicplayer.pi.audioplayer.R.id.select_all);
            LinearLayout deselect_all = (LinearLayout) container.findViewById(power.amp.musicplayer.pi.audioplayer.R.id.deselect_all);
            LinearLayout select_range = (LinearLayout) container.findViewById(power.amp.musicplayer.pi.audioplayer.R.id.select_range);
            LinearLayout select_inverse = (LinearLayout) container.findViewById(power.amp.musicplayer.pi.audioplayer.R.id.select_inverse);


            // menuDialog is assigned by builder.show() at the end of this method, before any row
            // can be tapped, so cancel() inside these listeners has a dialog to close.
            play.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    playSelectedItems(null);
                    menuDialog.cancel();
                }
            });

            enqueue_next.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    playSelectedItemsNext(null);
                    menuDialog.cancel();
                }
            });

            enqueue_last.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    addSelectedItemsToQueue(null);
                    menuDialog.cancel();
                }
            });

            add_to_playlist.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openPlaylistChooserSelectedItems(anchorView);
                    menuDialog.cancel();
                }
            });

            share.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    shareSelectedItems(null);
                    menuDialog.cancel();
                }
            });

            delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    checkAndDeleteSelectedItems(null);
                    menuDialog.cancel();
                }
            });

            select_all.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectAllItems(null);
                    menuDialog.cancel();
                }
            });

            deselect_all.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    deSelectAllItems(null);
                    menuDialog.cancel();
                }
            });

            select_range.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectInterval(null);
                    menuDialog.cancel();
                }
            });

            select_inverse.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectInverse(null);
                    menuDialog.cancel();
                }
            });

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setView(container);

            // Keeping the dialog in a field is what lets the anonymous listeners above close it.
            menuDialog = builder.show();
        } catch (Exception x) {

        }
    }

    /**
     * Popup-menu variant of the action menu; each menu item id is routed to the same methods the
     * dialog rows call.
     */
    public void menuButtonPopupClicked(View view) {
        try {
            PopupMenu popup = new PopupMenu(this, view);
            MenuInflater inflater1 = getMenuInflater();
            inflater1.inflate(power.amp.musicplayer.pi.audioplayer.R.menu.menu_multi_select_tracks, popup.getMenu());
            popup.show();
            // The listener is attached after show(), which still works because clicks are only
            // delivered later on the UI thread.
            popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                public boolean onMenuItemClick(MenuItem item) {
                    try {
                        if (item.getItemId() == power.amp.musicplayer.pi.audioplayer.R.id.select_all) {
                            selectAllItems(null);
                            return true;
                        }

                        if (item.getItemId() == power.amp.musicplayer.pi.audioplayer.R.id.deselect_all) {
                            deSelectAllItems(null);
                            return true;
                        }

                        if (item.getItemId() == power.amp.musicplayer.pi.audioplayer.R.id.select_interval) {
                            selectInterval(null);
                            return true;
                        }

                        if (item.getItemId() == power.amp.musicplayer.pi.audioplayer.R.id.select_inverse) {
                            selectInverse(null);
                            return true;
                        }

                        if (item.getItemId() == power.amp.musicplayer.pi.audioplayer.R.id.play_selected) {
                            playSelectedItems(null);
                            return true;
                        }

                        if (item.getItemId() == power.amp.musicplayer.pi.audioplayer.R.id.play_selected_next) {
                            playSelectedItemsNext(null);
                            return true;
                        }

                        if (item.getItemId() == power.amp.musicplayer.pi.audioplayer.R.id.add_selected_to_queue) {
                            addSelectedItemsToQueue(null);
                            return true;
                        }

                        if (item.getItemId() == power.amp.musicplayer.pi.audioplayer.R.id.add_selected_to_playlist) {
                            openPlaylistChooserSelectedItems(view);
                            return true;
                        }

                        if (item.getItemId() == power.amp.musicplayer.pi.audioplayer.R.id.share_selected) {
                            shareSelectedItems(null);
                            return true;
                        }

                        if (item.getItemId() == power.amp.musicplayer.pi.audioplayer.R.id.delete_selected) {
                            checkAndDeleteSelectedItems(null);
                            return true;
                        }
                    } catch (Exception x) {

                    }
                    // Every click is reported as handled, including ids that match none of the
                    // checks.
                    return true;
                }
            });
        } catch (Exception x) {

        }
    }

    @Override
    public void onSortChanged(String newSortKey) {
        // ignore
    }

    /**
     * Skips to the next track through the service; the mini player picks up the change on the next
     * timer tick.
     */
    public void nextButtonClicked(View v) {
        try {
            mainService.playNext();
        } catch (Exception ignored) {

        }
    }

    @Override
    public void onBackPressed() {
        // Return to songs-list
        returnToRecentlyAdded();
    }

    /**
     * Reads the theme, language, font and text size settings, records them as the last* baseline,
     * applies them, then builds the views and starts the UI timer.
     */
    @Override
    protected void onCreate(Bundle b) {
        // The styling calls run before super.onCreate and setContentView, so whatever they set on
        // the activity is in place before the layout is inflated.
        try {
            // Apply selected theme and language
            prefs = getApplicationContext().getSharedPreferences("my_settings", MODE_PRIVATE);
            language = prefs.getString("language", "system");
            lastLanguage = language;
            appFont = prefs.getInt("app_font", 0);
            lastAppFont = appFont;
            textSize = prefs.getInt("app_text_size", 100);
            lastTextSize = textSize;
            theme = prefs.getInt("theme", 0);
            lastTheme = theme;
            themeColorLight = prefs.getInt("theme_color_light", 0);
            lastThemeColorLight = themeColorLight;
            themeColorDark = prefs.getInt("theme_color_dark", 0);
            lastThemeColorDark = themeColorDark;
            dayStartTime = prefs.getFloat("day_start_time", 8f);
            lastDayStartTime = dayStartTime;
            dayEndTime = prefs.getFloat("day_end_time", 20f);
            lastDayEndTime = dayEndTime;
            amoledMode = prefs.getBoolean("use_amoled_in_day_night_mode", false);
            lastAmoledMode = amoledMode;

            // The returned index selects the window background from backgroundDrawables in
            // applyWindowStyle.
            backgroundIndex = MediaUtils.applyAutoTheme(ActivityMultiSelectRecentlyAdded.this, theme, dayStartTime, dayEndTime,
                    themeColorLight, themeColorDark, amoledMode);
            MediaUtils.setAppLocale(ActivityMultiSelectRecentlyAdded.this, language);
            MediaUtils.applyFontStyle(ActivityMultiSelectRecentlyAdded.this, appFont);
            MediaUtils.applyTextSizeStyle(ActivityMultiSelectRecentlyAdded.this, textSize);
        } catch (Exception ignored) {

        }

        super.onCreate(b);

        // The list and grid below are inflated without a parent; the pager adds whichever one
        // createPageView returns.
        setContentView(power.amp.musicplayer.pi.audioplayer.R.layout.activity_multi_select_recently_added);
        rootLayout = findViewById(power.amp.musicplayer.pi.audioplayer.R.id.root);
        headerBar = findViewById(power.amp.musicplayer.pi.audioplayer.R.id.header);
        bottomBar = findViewById(power.amp.musicplayer.pi.audioplayer.R.id.bottom);
        headerText = findViewById(power.amp.musicplayer.pi.audioplayer.R.id.header_txt);
        selectCountText = findViewById(power.amp.musicplayer.pi.audioplayer.R.id.select_count_txt);

        // Inflater
        inflater = LayoutInflater.from(this);

        // List view
        listView = (ListView) inflater.inflate(power.amp.musicplayer.pi.audioplayer.R.layout.listview, null);

        // Grid-list
        gridView = (GridView) inflater.inflate(power.amp.musicplayer.pi.audioplayer.R.layout.gridview_small, null);

        // View-pager
        viewPager = (ViewPager) findViewById(power.amp.musicplayer.pi.audioplayer.R.id.viewpager);

        // Initialize selected id list
        try {
            // Created once here and reused; refreshTrackList replaces trackItems but not the
            // selection.
            selectedIds = new ArrayList();
        } catch (Exception x) {

        }

        // Mini player text parts
        albumArtView = (ImageView) findViewById(power.amp.musicplayer.pi.audioplayer.R.id.album_art);
        songNameView = (TextView) findViewById(power.amp.musicplayer.pi.audioplayer.R.id.song_name);
        artistNameView = (TextView) findViewById(power.amp.musicplayer.pi.audioplayer.R.id.artist_name);
        playPauseIcon = (ImageView) findViewById(power.amp.musicplayer.pi.audioplayer.R.id.play_pause);

        // Startup a timer and initiate update-ui method calling
        timer = new Timer();
        // Created on the UI thread, so runnables posted to it run on that thread even though the
        // timer fires on its own thread.
        handler = new Handler();
        // Each tick updates the play/pause icon and the mini-player track details only when the
        // service reports a change, which avoids redrawing every 200 ms.
        uiUpdateTask = new TimerTask() {
            @Override
            public void run() {
                // View changes must happen on the UI thread, so the timer thread only posts work
                // to the handler.
                handler.post(new Runnable() {
                    public void run() {
                        // Until MainService is bound, mainService is null and both blocks throw
                        // into their catches, so the ticks do nothing.
                        try {
                            // Compare prev state with current state, to detect change and update ui
                            if (isPlaying != mainService.isPlaybackActive()) {
                                isPlaying = mainService.isPlaybackActive();
                                if (isPlaying)
                                    playPauseIcon.setImageResource(power.amp.musicplayer.pi.audioplayer.R.drawable.pause_1);
                                else
                                    playPauseIcon.setImageResource(power.amp.musicplayer.pi.audioplayer.R.drawable.play_1);
                            }
                        } catch (Exception x) {

                        }

                        // Check if current track ID has changed since last update
                        try {
                            // Also update songs-list (highlight current)
                            if (currentTrackId != mainService.getCurrentTrackId()) {
                                // Storing the new id first means a failure in the view updates
                                // below does not cause retries on every tick.
                                currentTrackId = mainService.getCurrentTrackId();

                                // Current song
                                songNameView.setText(mainService.getCurrentTrackTitle());
                                artistNameView.setText(mainService.getArtistName());
                                albumArtView.setImageBitmap(mainService.getAlbumArtBitmap(getApplicationContext()));

                                // Redraws the rows so the adapter can mark the newly playing
                                // track.
                                trackAdapter.notifyDataSetChanged();
                            }
                        } catch (Exception x) {

                        }
                    }
                });
            }
        };
        // First tick after 100 ms, then every 200 ms until onDestroy cancels the timer.
        timer.schedule(uiUpdateTask, 100, 200);

    }

    /**
     * Removes the service listener before unbinding, then stops the timer, so no callback or tick
     * reaches a destroyed activity.
     */
    @Override
    public void onDestroy() {
        try {
            // The preferences service is unbound on its own flag, independent of the main service.
            if (mainServiceBound) {
                // Done while the binding is still live so the service stops calling this activity.
                mainService.removeListener(this); // Remove change listener

                unbindService(mainServiceConnection);
                mainServiceBound = false;
            }
            if (prefsServiceBound) {
                unbindService(prefsServiceConnection);
                prefsServiceBound = false;
            }
        } catch (Exception ignored) {

        }

        try {
            // Cancelling the timer also stops further posts to the handler; runnables already
            // posted may still run.
            timer.cancel();
        } catch (Exception ignored) {

        }

        super.onDestroy();
    }

    /**
     * setIntent makes getIntent return the new intent, so handleIncomingSelection in onResume
     * reads its extras instead of the old ones.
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
    public void onPause() {
        super.onPause();
    }

    /**
     * Starts the binding chain when MainService is not bound, reapplies changed preferences, and
     * applies any incoming selection when already bound.
     */
    @Override
    public void onResume() {
        try {
            // Binding again on every resume while MainService is unbound can repeat the
            // preferences bind before the first one connects.
            if (!mainServiceBound) {
                // First, bind and start the preferences service
                prefsServiceIntent = new Intent(ActivityMultiSelectRecentlyAdded.this, PreferencesService.class);
                startForegroundService(prefsServiceIntent);
                prefsServiceBound = bindService(prefsServiceIntent, prefsServiceConnection, Context.BIND_AUTO_CREATE);
            }

        } catch (Exception x) {

        }

        // May call recreate when a preference changed while this screen was in the background.
        applyPreferences();

        // On the first resume the service is not bound yet, so the connection callback applies the
        // selection instead.
        if (mainServiceBound) {
            handleIncomingSelection();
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
     * Popup variant of the playlist chooser: each playlist becomes a menu item whose id is its
     * index, and the make_playlist item opens the create dialog.
     */
    public void openPlaylistChooserPopupSelectedItems(View view) {
        try {
            if (selectedIds.size() > 0) {
                PopupMenu popup = new PopupMenu(this, view);
                MenuInflater inflater1 = getMenuInflater();
                inflater1.inflate(power.amp.musicplayer.pi.audioplayer.R.menu.menu_add_to_playlist, popup.getMenu());
                // Add playlist names to the popup-menu on playlists popup
                try {
                    for (int i = 0; i < mainService.getSortedPlaylists().size(); i++) {
                        // Item id is the playlist's index in getSortedPlaylists(), group 1, ordered
                        // after the menu's own items. The click handler uses that id as an index,
                        // so the list order must not change while the popup is open.
                        popup.getMenu().add(1, i, i + 1, ((Playlist2) mainService.getSortedPlaylists().get(i)).getName());
                    }
                } catch (Exception x) {

                }
                popup.show();
                // Any item id other than make_playlist is taken as a playlist index and passed to
                // addSelectedToPlaylistAt.
                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    public boolean onMenuItemClick(MenuItem item) {
                        try {
                            if (item.getItemId() == power.amp.musicplayer.pi.audioplayer.R.id.make_playlist) {
                                // Show create playlist dialog
                                showCreatePlaylistDialog();
                            } else {
                                // Add selected items to the playlist at the clicked menu-item id
                                addSelectedToPlaylistAt(item.getItemId());
                            }
                        } catch (Exception x) {

                        }
                        return true;
                    }
                });
            } else {
                mainService.showToast(getApplicationContext(), getResources().getString(power.amp.musicplayer.pi.audioplayer.R.string.no_track_selected), Toast.LENGTH_SHORT);
            }
        } catch (Exception x) {

        }

    }

    /**
     * Builds a dialog with a new-playlist row followed by one text row and one divider per
     * playlist in sorted order.
     */
    public void openPlaylistChooserSelectedItems(View anchorView) {
        try {
            // Show custom dialog menu to choose the playlist from
            LayoutInflater li = LayoutInflater.from(ActivityMultiSelectRecentlyAdded.this);
            LinearLayout container = (LinearLayout) li.inflate(power.amp.musicplayer.pi.audioplayer.R.layout.layout_dialog_menu_playlists_list, null);

            LinearLayout new_pl = (LinearLayout) container.findViewById(power.amp.musicplayer.pi.audioplayer.R.id.new_playlist);
            LinearLayout items_list = (LinearLayout) container.findViewById(power.amp.musicplayer.pi.audioplayer.R.id.items_container);


            TextView textView;
            LinearLayout divider;

            // Set listener functions of the view
            new_pl.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showCreatePlaylistDialog();
                    playlistDialog.cancel();
                }
            });

            // Dynamically add playlists to the list
            for (int i = 0; i < mainService.getSortedPlaylists().size(); i++) {
                // Each row is inflated against container only for layout parameters and is
                // attached to items_list below.
                textView = (TextView) li.inflate(power.amp.musicplayer.pi.audioplayer.R.layout.layout_playlist_item_text, container, false);

                divider = (LinearLayout) li.inflate(power.amp.musicplayer.pi.audioplayer.R.layout.layout_playlist_item_divider, container, false);

                textView.setText(((Playlist2) mainService.getSortedPlaylists().get(i)).getName());
                // The tag carries the playlist name so the click handler adds by name rather than
                // by position.
                textView.setTag(((Playlist2) mainService.getSortedPlaylists().get(i)).getName());

                textView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // playlistDialog is set by builder.show() at the end of this method,
                        // before any row can be clicked.
                        addSelectedToPlaylist((String) v.getTag());
                        playlistDialog.cancel();
                    }
                });

                items_list.addView(textView);
                items_list.addView(divider);
            }

            AlertDialog.Builder builder = new AlertDialog.Builder(ActivityMultiSelectRecentlyAdded.this);
            builder.setView(container);

            playlistDialog = builder.show();

        } catch (Exception x) {

        }
    }

    public void openSongMenu(View view) {
    }

    /**
     * Toggles playback based on the cached isPlaying flag rather than querying the service at
     * click time.
     */
    public void playPauseButtonClicked(View v) {
        try {
            // Which of the two calls runs depends on isPlaying, which the timer copies from
            // mainService.isPlaybackActive().
            if (isPlaying)
                mainService.pauseOrStopPlayback();
            else
                mainService.resumePlayback();
        } catch (Exception ignored) {

        }
    }

    /**
     * Starts playback with the first selected id and makes the whole selection, in list order, the
     * playback source.
     */
    public void playSelectedItems(View v) {
        try {
            if (selectedIds.size() > 0) {
                // Play selected items
                long[] ids = new long[selectedIds.size()];
                for (int i = 0; i < selectedIds.size(); i++)
                    ids[i] = (long) selectedIds.get(i);

                // ids[0] is the earliest selected track in list order after rebuildSelection; for
                // a selection [4, 8, 15] track 4 plays first.
                mainService.playTrackNow(ids[0]);
                // The empty string and the tracks label are passed through to the service's
                // playlist source; their meaning is decided there.
                mainService.setPlaylistSource(ids, "", getString(power.amp.musicplayer.pi.audioplayer.R.string.tracks), false, true);
                returnToRecentlyAdded();

                mainService.showToast(getApplicationContext(), getResources().getString(power.amp.musicplayer.pi.audioplayer.R.string.playing_selected_tracks), Toast.LENGTH_SHORT);
            } else {
                mainService.showToast(getApplicationContext(), getResources().getString(power.amp.musicplayer.pi.audioplayer.R.string.no_track_selected), Toast.LENGTH_SHORT);
            }
        } catch (Exception x) {

        }
    }

    /**
     * Unlike addSelectedItemsToQueue, which appends at the end, this hands the ids to the service
     * to be placed next in the queue.
     */
    public void playSelectedItemsNext(View v) {
        try {
            if (selectedIds.size() > 0) {
                long[] ids = new long[selectedIds.size()];
                for (int i = 0; i < selectedIds.size(); i++)
                    ids[i] = (long) selectedIds.get(i);
                mainService.addAllToQueueNext(ids);
                returnToRecentlyAdded();
            } else {
                mainService.showToast(getApplicationContext(), getResources().getString(power.amp.musicplayer.pi.audioplayer.R.string.no_track_selected), Toast.LENGTH_SHORT);
            }
        } catch (Exception x) {

        }
    }

    public void prevButtonClicked(View v) {
        try {
            mainService.skipBackOrPrevious();
        } catch (Exception ignored) {

        }
    }

    /**
     * Opens the playing-queue screen, reusing a running instance through REORDER_TO_FRONT.
     */
    public void queueClicked(View v) {
        try {
            Intent intent = new Intent(getApplicationContext(), ActivityPlayingQueue.class);
            try {
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            } catch (Exception x) {

            }
            startActivity(intent);
        } catch (Exception ignored) {

        }
    }

    /**
     * Rebuilds the selection from trackItems in list order, so for 25 tracks the counter reads "25
     * / 25".
     */
    public void selectAllItems(View v) {
        try {
            selectedIds.clear();
            for (int i = 0; i < trackItems.size(); i++) {
                selectedIds.add(((Song) trackItems.get(i)).getId());
            }

            // Update ui
            trackAdapter.notifyDataSetChanged();
            selectCountText.setText(String.format(Locale.getDefault(), "%d / %d", selectedIds.size(), trackItems.size()));
        } catch (Exception x) {

        }
    }

    /**
     * Fills the selection with every track between the first and last selected positions,
     * inclusive.
     */
    public void selectInterval(View v) {
        try {
            // With fewer than two ids there is no range to fill, so the selection is left as is.
            if (selectedIds.size() < 2)
                return;

            // For selections at positions 2 and 5, min is 2 and max is 5, and positions 2, 3, 4
            // and 5 become selected, giving a count of 4.
            int min = indexOfFirstSelected();
            int max = indexOfLastSelected();

            // Clear & Rebuild selection
            ArrayList tmp = new ArrayList();
            // min and max are both -1 if none of the selected ids are in trackItems, and the loop
            // then adds nothing and clears the selection.
            for (int i = min; i <= max; i++) tmp.add(((Song) trackItems.get(i)).getId());

            selectedIds.clear();
            selectedIds.addAll(tmp);

            // Update ui
            trackAdapter.notifyDataSetChanged();
            selectCountText.setText(String.format(Locale.getDefault(), "%d / %d", selectedIds.size(), trackItems.size()));

        } catch (Exception x) {

        }
    }

    /**
     * Replaces the selection with every track not currently selected; with 10 tracks and 3
     * selected the counter becomes "7 / 10".
     */
    public void selectInverse(View v) {
        try {
            // Build inverse selection table
            ArrayList tmp = new ArrayList();
            // The new list is built from trackItems, so ids not in the list are dropped and the
            // result is in list order.
            for (int i = 0; i < trackItems.size(); i++) {
                if (!isSelected(((Song) trackItems.get(i)).getId()))
                    tmp.add(((Song) trackItems.get(i)).getId());
            }

            selectedIds.clear();
            selectedIds.addAll(tmp);

            // Update ui
            trackAdapter.notifyDataSetChanged();
            selectCountText.setText(String.format(Locale.getDefault(), "%d / %d", selectedIds.size(), trackItems.size()));
        } catch (Exception x) {

        }
    }

    public void shareSelectedItems(View v) {
        try {
            if (selectedIds.size() > 0) {
                // Close this activity first
                returnToRecentlyAdded();

                ArrayList<Uri> uris = new ArrayList<Uri>();
                for (int i = 0; i < selectedIds.size(); i++) {
                    // Unlike deleteSelectedTracks, every id is turned into a URI here, including
                    // ids of zero or below.
                    uris.add(ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, (long) selectedIds.get(i)));
                }
                Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
                intent.setType("audio/*");
                intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
                startActivity(Intent.createChooser(intent, getResources().getString(power.amp.musicplayer.pi.audioplayer.R.string.share_tracks)));
            } else {
                mainService.showToast(getApplicationContext(), getResources().getString(power.amp.musicplayer.pi.audioplayer.R.string.no_track_selected), Toast.LENGTH_SHORT);
            }
        } catch (Exception x) {

        }
    }

    /**
     * Picks a random selected track to start with, makes the whole selection the playback source
     * and sets repeat mode 3 on the service.
     */
    public void shuffleButtonClicked(View v) {
        try {
            if (selectedIds.size() > 0) {
                // Shuffle play selected items
                long[] ids = new long[selectedIds.size()];
                for (int i = 0; i < selectedIds.size(); i++)
                    ids[i] = (long) selectedIds.get(i);

                // Random track id
                Random r = new Random();
                // nextInt(size) yields 0 to size-1; with 4 selected tracks any of the four can
                // start.
                long track_id = (long) selectedIds.get(r.nextInt(selectedIds.size()));

                mainService.playTrackNow(track_id);
                mainService.setPlaylistSource(ids, "", getString(power.amp.musicplayer.pi.audioplayer.R.string.tracks), false, true);
                // The repeat mode is set after the source, so it applies to the new selection.
                mainService.setRepeatMode(3);

                returnToRecentlyAdded();
            } else {
                mainService.showToast(getApplicationContext(), getResources().getString(power.amp.musicplayer.pi.audioplayer.R.string.no_track_selected), Toast.LENGTH_SHORT);
            }
        } catch (Exception x) {

        }
    }

    /**
     * Toggles the tapped track, updates that row's background and check mark directly, then
     * reorders the selection and refreshes the counter.
     */
    public void songClicked(View view) {
        try {
            // The row's tag is a SongViewHolder set by the adapter; a view without one throws and
            // the catch leaves the selection unchanged.
            if (isSelected(((SongViewHolder) view.getTag()).songId)) {
                // Already selected => now unselect
                selectedIds.remove(((SongViewHolder) view.getTag()).songId);

                // Update item ui
                ((LinearLayout) view.findViewById(power.amp.musicplayer.pi.audioplayer.R.id.selector)).setBackgroundResource(power.amp.musicplayer.pi.audioplayer.R.color.multiUnselectedColor);
                ((ImageView) view.findViewById(power.amp.musicplayer.pi.audioplayer.R.id.check_box_img)).setVisibility(View.GONE);
            } else {
                // Not selected => now select
                selectedIds.add(((SongViewHolder) view.getTag()).songId);

                // Update item ui
                ((LinearLayout) view.findViewById(power.amp.musicplayer.pi.audioplayer.R.id.selector)).setBackgroundResource(mainService.getRecentlyAddedListType() == 4 ? power.amp.musicplayer.pi.audioplayer.R.drawable.z_view_bk14 : power.amp.musicplayer.pi.audioplayer.R.color.multiSelectedColor);
                ((ImageView) view.findViewById(power.amp.musicplayer.pi.audioplayer.R.id.check_box_img)).setVisibility(View.VISIBLE);
            }
            // Puts the newly added id into list order, which the play and range actions depend on.
            rebuildSelection();
            selectCountText.setText(String.format(Locale.getDefault(), "%d / %d", selectedIds.size(), trackItems.size()));

            // Close multi-select page if all items unselected
            if (mainService.isCancelSelectionModeOnZero() && selectedIds.size() == 0) {
                returnToRecentlyAdded();
            }
        } catch (Exception x) {

        }
    }

    /**
     * Pager with pageCount pages whose only real page is the list or grid view owned by the
     * activity; titles are stored but not read by the shown methods.
     */
    public class PlayerPagerAdapter extends PagerAdapter {
        int pageCount;
        String[] titles;

        /**
         * refreshTrackList creates it with one page, so only position 0 is requested.
         */
        public PlayerPagerAdapter(int pageCount, String[] titles) {
            this.pageCount = pageCount;
            this.titles = titles;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            ((ViewPager) container).removeView((View) object);
        }

        @Override
        public int getCount() {
            return pageCount;
        }

        /**
         * Adds the page view at index 0 of the pager and returns the view itself as the page key,
         * which isViewFromObject compares by identity.
         */
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The same listView or gridView instance is returned each time, so it must be removed
            // by destroyItem before it can be added again.
            View v = createPageView(position);
            ((ViewPager) container).addView(v, 0);
            return v;
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == ((View) arg1);
        }

        /**
         * Picks the grid when the service's list type is 4 and the list otherwise, so the view
         * shown follows the setting each time a page is created.
         */
        public View createPageView(int position) {
            if (position == 0) {
                // Either list or grid view page
                if (mainService.getRecentlyAddedListType() == 4) {
                    return gridView;
                }

                return listView;
            }
            // Positions other than 0 return null, which instantiateItem would then fail to add;
            // with one page this position is not requested.
            return null;
        }
    }
}
