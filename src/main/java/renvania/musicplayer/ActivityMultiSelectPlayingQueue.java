/*
 * Shows the playing queue in a multi-select mode and applies actions to the chosen tracks. In
 * onResume the activity binds the preferences service, whose connect callback starts and binds the
 * main service, whose own connect callback then builds the list and applies the selection carried
 * by the launching intent. The chosen tracks are kept as song ids in selectedIds, and the select,
 * remove, add-to-playlist, share and delete actions all read that list. Several actions end in
 * returnToQueue, which hands the scroll position back to ActivityPlayingQueue and finishes this
 * activity. A timer posts to the main thread every 200 ms to update the play/pause icon and the
 * current track's title, artist and album art.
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
import java.util.Timer;
import java.util.TimerTask;

/**
 * Implements PlaylistListener so the main service can report shuffle, repeat, loop and sort
 * changes once addListener has run in the main service connect callback.
 */
public class ActivityMultiSelectPlayingQueue extends BaseActivity implements PlaylistListener {
    /**
     * Both dialogs are held in fields because the click listeners inside each dialog cancel the
     * dialog that contains them. Those listeners are built before show() returns the dialog, and
     * they read the field only when clicked.
     */
    androidx.appcompat.app.AlertDialog playlistDialog;
    androidx.appcompat.app.AlertDialog menuDialog;

    /**
     * A pager with a single page. The page is not inflated here: it is the activity's shared
     * gridView or listView, chosen when the page is created.
     */
    public class QueuePagerAdapter extends PagerAdapter {
        // Keep track of the number of ViewPager items
        int pageCount;
        // Store each page title
        String pageTitles[];

        /**
         * refreshSongList passes a count of 1 and one title, so the pager only ever asks for
         * position 0.
         */
        public QueuePagerAdapter(int count, String[] pageTitles) {
            this.pageCount = count;
            this.pageTitles = pageTitles;
        }

        /**
         * Removing the view when the page is destroyed lets instantiateItem add the same shared
         * list or grid again later, since an Android view can have only one parent.
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            ((ViewPager) container).removeView((View) object);

        }

        @Override
        public int getCount() {
            return pageCount;
        }

        /**
         * The view itself serves as the page key, so isViewFromObject can match it by identity.
         */
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View view = getPageView(position);
            ((ViewPager) container).addView(view, 0);
            return view;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return (view == (View) object);
        }

        /**
         * Any position other than 0 yields null. With a count of 1 the pager never asks for
         * another position.
         */
        public View getPageView(int position) {
            View playlistView = null;

            if (position == 0) {
                // getQueueSongsListType() == 4 selects the grid, and anything else the list. The same test
                // appears in returnToQueue, applyIntentSelection and songClicked and must stay the
                // same everywhere.
                if (mainService.getQueueSongsListType() == 4) {
                    playlistView = gridView;
                } else {
                    playlistView = listView;
                }
            }

            return playlistView;
        }

    }

    /**
     * Each display setting has a current value and a last value. onCreate makes each pair equal,
     * and loadPreferences compares them to decide whether the activity must be recreated.
     */
    String language;
    String lastLanguage;
    int appFont;
    int lastAppFont;
    int textSize;
    int lastTextSize;
    int theme = 0;
    int lastTheme = 0;
    /**
     * Indexed by windowBackgroundIndex, which onCreate takes from MediaUtils.applyAutoTheme. An
     * index outside 0 to 2 makes applyWindowColors throw inside its catch, so no background is
     * set.
     */
    int[] windowBackgrounds = new int[] {
            R.drawable.z_bk_1,
            R.drawable.z_bk_2,
            R.drawable.z_bk_3};
    int windowBackgroundIndex = 0;
    int themeColorLight = 0;
    int lastThemeColorLight = 0;
    int themeColorDark = 0;
    int lastThemeColorDark = 0;
    float dayStartTime;
    float lastDayStartTime;
    float dayEndTime;
    float lastDayEndTime;
    boolean useAmoledInDayNight;
    boolean lastUseAmoledInDayNight;

    /**
     * This binding is made only from prefsServiceConnection, so the main service connects after
     * the preferences service. refreshSongList therefore already has prefsService when it asks for
     * the display settings.
     */
    ServiceConnection mainServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            try {
                MainService.LocalBinder binder = (MainService.LocalBinder) service;
                mainService = binder.getService();
                serviceBound = true;
                mainService.addListener(ActivityMultiSelectPlayingQueue.this);
            } catch (Exception ignored) {

            }

            // These three calls run even if the cast above failed, and each has its own catch.
            // refreshSongList must come before applyIntentSelection, because the latter uses
            // songAdapter and songs.size(), which refreshSongList creates.
            updateBarVisibility();
            refreshSongList();
            applyIntentSelection();
        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            // Only the flag is cleared and mainService keeps its reference. The next onResume sees
            // serviceBound false and binds the preferences service again, which in turn binds the
            // main service again.
            serviceBound = false;
        }
    };

    /**
     * Set only once the preferences service connects. onDestroy treats a non-null value as a main
     * service bind that was requested but may not have connected.
     */
    Intent mainIntent;

    /**
     * Rebuilt in every onResume while serviceBound is false. onDestroy unbinds
     * prefsServiceConnection only when this is non-null.
     */
    Intent prefsIntent;
    Handler uiHandler;
    /**
     * The timer task runs on a background thread. It only posts to uiHandler, which onCreate
     * creates on the main thread, so the view updates run where views may be touched.
     */
    Timer refreshTimer;
    TimerTask refreshTask;
    MainService mainService;
    PreferencesService prefsService;
    boolean serviceBound = false;
    boolean prefsServiceBound = false;
    SharedPreferences preferences;
    /**
     * Scroll states saved at the start of refreshSongList and restored after the new adapter is
     * set, so a rebuild keeps the user's place.
     */
    Parcelable gridState;
    Parcelable listState;
    LayoutInflater layoutInflater;
    GridView gridView;
    ViewPager viewPager;
    ListView listView;
    /**
     * Raw list of boxed Long song ids, so reads cast with (long). Its order follows the queue
     * after syncSelectionWithSongs, selectInterval or selectInverse rebuild it.
     */
    ArrayList selectedIds;
    boolean unusedFlag = false;
    TextView headerText;
    TextView selectCountText;
    ImageView playPauseButton;
    TextView songNameView;
    TextView artistNameView;
    ImageView albumArtView;
    /**
     * Besides driving the icon, this cached value makes playPauseButtonClicked choose between
     * pause and resume, so it can lag the service by up to one timer period.
     */
    boolean playing = false;
    LinearLayout headerBar;
    LinearLayout bottomBar;
    LinearLayout rootView;
    SongListAdapter2 songAdapter;
    ArrayList<Song> songs;
    /**
     * Starts at -2, so the first timer tick refreshes the track views unless the service itself
     * reports -2.
     */
    long currentTrackId = -2;
    ArrayList pendingDeleteIds;
    QueuePagerAdapter pagerAdapter;

    /**
     * On connect it stores the preferences service, then starts the main service in the foreground
     * and binds it. This is the only place mainServiceConnection is bound.
     */
    ServiceConnection prefsServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            try {
                PreferencesService.LocalBinder binder = (PreferencesService.LocalBinder) service;
                prefsService = binder.getService();
                prefsServiceBound = true;
            } catch (Exception ignored) {

            }
            try {
                mainIntent = new Intent(getApplicationContext(), MainService.class);
                startForegroundService(mainIntent);
                bindService(mainIntent, mainServiceConnection, Context.BIND_AUTO_CREATE);
            } catch (Exception ignored) {
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            prefsServiceBound = false;
        }
    };

    /**
     * Only ids above zero become MediaStore content URIs; the rest are counted in a toast. For
     * example, with 5 selected ids of which 2 are zero or less, 3 URIs are built and the toast is
     * formatted with 2.
     */
    private void requestDeleteSelected() {
        // The selection is copied because the system delete dialog answers later. onActivityResult
        // removes exactly the ids that get a URI below, even if the selection changes meanwhile.
        pendingDeleteIds = new ArrayList();

        List<Uri> mediaUris = new ArrayList<>();
        for (int i = 0; i < selectedIds.size(); i++) {
            if ((long)selectedIds.get(i) > 0) {
                mediaUris.add(ContentUris.withAppendedId(
                        MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, (long)selectedIds.get(i)));
                pendingDeleteIds.add(selectedIds.get(i));
            }
        }

        if (mediaUris.size() < selectedIds.size()) {
            mainService.showToastMessage(String.format(Locale.getDefault(),
                    getString(R.string.no_write_permission_for_this_many_files), selectedIds.size() - mediaUris.size()));
        }

        if (mediaUris.size() > 0) {
            // The sublist spans the whole list, from 0 to size, so it holds the same URIs in the
            // same order.
            List<Uri> newMediaUris = mediaUris.subList(0, mediaUris.size());
            // MediaStore.createDeleteRequest wraps a system prompt in which the user confirms
            // deleting the given media items; nothing is deleted by this call itself.
            PendingIntent pendingIntent = MediaStore.createDeleteRequest(getContentResolver(), newMediaUris);
            try {
                // The request code 1236 must match the check in onActivityResult, which is where
                // the tracks are removed from the queue after the user confirms.
                startIntentSenderForResult(pendingIntent.getIntentSender(), 1236,
                        null, 0, 0, 0);
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Adds the selection to the playlist at position which in getSortedPlaylists(), then returns to
     * the queue. The list must not change between building the menu and the click, or another
     * playlist is chosen.
     */
    public void addSelectedToPlaylist(int which) {
        Playlist2 currentEntry;

        try {
            // An index outside getSortedPlaylists() throws here. The catch then skips both the add
            // and returnToQueue, so the activity stays open.
            currentEntry = (Playlist2) mainService.getSortedPlaylists().get(which);
            mainService.addSongsToPlaylist(currentEntry.getName(), selectedIds);
            returnToQueue();
        } catch (Exception ignored) {

        }
    }

    /**
     * Used by the dialog chooser, which passes the name stored as each row's tag, so the result
     * does not depend on the list's position order at click time.
     */
    public void addSelectedToNamedPlaylist(String playlistName) {
        try {
            mainService.addSongsToPlaylist(playlistName, selectedIds);
            returnToQueue();
        } catch (Exception ignored) {
        }
    }

    /**
     * Called when the main service connects and from onLoopChanged. Every lookup is in one try, so
     * if one view is missing the updates after it are skipped.
     */
    public void updateBarVisibility() {
        try {
            // The extended header bar setting shows the extended header and its divider and hides the bottom margin.
            // Floating buttons appear only with the extended header bar off and only when enabled.
            findViewById(R.id.extended_header_bar).setVisibility(mainService.isShowExtendedHeaderBar() ? View.VISIBLE : View.GONE);
            findViewById(R.id.header_2_divider).setVisibility(mainService.isShowExtendedHeaderBar() ? View.VISIBLE : View.GONE);
            findViewById(R.id.header_margin_bottom).setVisibility(mainService.isShowExtendedHeaderBar() ? View.GONE : View.VISIBLE);
            // The bottom bar and its divider follow the extended bottom bar setting on their own,
            // apart from the header settings.
            findViewById(R.id.extended_bottom_bar).setVisibility(mainService.isShowExtendedBottomBar() ? View.VISIBLE : View.GONE);
            findViewById(R.id.floating_buttons_container).setVisibility(
                    !mainService.isShowExtendedHeaderBar()
                            && mainService.isShowFloatingButtonsInLists() ? View.VISIBLE : View.GONE);
            findViewById(R.id.bottom_1_divider).setVisibility(mainService.isShowExtendedBottomBar() ? View.VISIBLE : View.GONE);
        } catch (Exception ignored) {
        }
    }

    /**
     * Runs on each onResume. It rereads every display setting, reapplies the window colours, and
     * if any setting differs from its last value it records the new values and recreates the
     * activity. For example, if the text size went from 100 to 120 on another screen, lastTextSize
     * 100 differs from 120 and recreate() runs.
     */
    public void loadPreferences() {
        try {
            theme = preferences.getInt("theme", 0);
            themeColorLight = preferences.getInt("theme_color_light", 0);
            themeColorDark = preferences.getInt("theme_color_dark", 0);
            language = preferences.getString("language", "system");
            appFont = preferences.getInt("app_font", 0);
            textSize = preferences.getInt("app_text_size", 100);
            dayStartTime = preferences.getFloat("day_start_time", 8);
            dayEndTime = preferences.getFloat("day_end_time", 20);
            useAmoledInDayNight = preferences.getBoolean("use_amoled_in_day_night_mode", false);

            // The window colours are applied before the comparison, so they are reapplied even
            // when no setting changed.
            applyWindowColors(this);

            if (lastTheme != theme || lastThemeColorLight != themeColorLight
                    || lastAppFont != appFont || !lastLanguage.equals(language)
                    || lastThemeColorDark != themeColorDark
                    || lastDayStartTime != dayStartTime || lastTextSize != textSize
                    || lastDayEndTime != dayEndTime || lastUseAmoledInDayNight != useAmoledInDayNight) {
                lastTheme = theme;
                lastThemeColorLight = themeColorLight;
                lastThemeColorDark = themeColorDark;
                lastDayStartTime = dayStartTime;
                lastDayEndTime = dayEndTime;
                lastUseAmoledInDayNight = useAmoledInDayNight;
                lastAppFont = appFont;
                lastLanguage = language;
                lastTextSize = textSize;
                recreate();
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Asks for a name for a new playlist to be made from the selection. The name is trimmed, so an
     * input of spaces only becomes empty and shows a toast instead of creating a playlist.
     */
    public void showNewPlaylistDialog() {
        LinearLayout newPlaylistDialog;
        EditText editText;
        androidx.appcompat.app.AlertDialog.Builder playlistBuilder2;

        try {
            newPlaylistDialog = (LinearLayout) LayoutInflater.from(ActivityMultiSelectPlayingQueue.this).
                    inflate(R.layout.layout_dialog_create_playlist, null);
            editText = ((EditText) newPlaylistDialog.findViewById(R.id.edit_text));

            playlistBuilder2 = new androidx.appcompat.app.AlertDialog.Builder(ActivityMultiSelectPlayingQueue.this);
            playlistBuilder2.setView(newPlaylistDialog);

            playlistBuilder2.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    String playlistName;

                    playlistName = editText.getText().toString().trim();

                    if (!playlistName.isEmpty()) {
                        mainService.createPlaylistWithSongs(selectedIds, playlistName);
                        returnToQueue();
                    } else {
                        try {
                            mainService.showToast(getApplicationContext(),
                                    getString(R.string.empty_name), Toast.LENGTH_SHORT);
                        } catch (Exception ignored) {
                        }
                    }

                    // The dialog closes in both branches, so after an empty name the user must
                    // open it again.
                    dialog.cancel();
                }
            });

            playlistBuilder2.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            });

            playlistBuilder2.show();
        } catch (Exception ignored) {
        }
    }

    /**
     * Records the visible view's first position, its top pixel offset and its saved state. It
     * passes these to ActivityPlayingQueue as extras, then finishes. With an empty list
     * getChildAt(0) is null, the getTop call throws, and the catch skips the start, so only
     * finish() runs.
     */
    public void returnToQueue() {
        int index;
        View v;
        int top;
        Parcelable playlistListState;
        Intent intent;

        try {
            if (mainService.getQueueSongsListType() == 4) {
                index = gridView.getFirstVisiblePosition();
                v = gridView.getChildAt(0);
                top = v.getTop();
                playlistListState = gridView.onSaveInstanceState();
            } else {
                index = listView.getFirstVisiblePosition();
                v = listView.getChildAt(0);
                top = v.getTop();
                playlistListState = listView.onSaveInstanceState();
            }

            intent = new Intent(getApplicationContext(), ActivityPlayingQueue.class);

            try {
                intent.putExtra("tmp1", index);
                intent.putExtra("tmp2", top);
                intent.putExtra("tmp5", playlistListState);
                // Marks the intent with the screen it came from, alongside the position extras.
                intent.putExtra("intent_extra", "multiselect_playing_queue");
                // REORDER_TO_FRONT brings an existing ActivityPlayingQueue forward instead of
                // starting a new instance, so that instance receives the extras through
                // onNewIntent.
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            } catch (Exception ignored) {
            }

            startActivity(intent);
        } catch (Exception ignored) {
        }

        // Outside the try, so this activity closes even when the capture or the start failed.
        finish();
    }

    /**
     * Returns the queue position of the first track whose id is selected, or -1 when none is. Each
     * check is a linear contains, so the cost grows with the queue length times the selection
     * size.
     */
    public int findFirstSelectedIndex() {
        int i;

        for (i = 0; i < songs.size(); i++) {
            if (isSelected(songs.get(i).getId())) {
                return i;
            }
        }

        return -1;
    }

    /**
     * Mirror of findFirstSelectedIndex, scanning from the end. For songs ids [4, 8, 9] with 4 and
     * 9 selected, the first index is 0 and the last is 2.
     */
    public int findLastSelectedIndex() {
        int i;

        for (i = songs.size() - 1; i >= 0; i--) {
            if (isSelected(songs.get(i).getId())) {
                return i;
            }
        }

        return -1;
    }

    public void backButtonClicked(View view) {
        returnToQueue();
    }

    public void bottomClicked(View view) {
        openPlayer();
    }

    /**
     * songId is boxed to Long, and contains compares with equals, so a match is by value in a
     * linear scan.
     */
    public boolean isSelected(long songId) {
        return selectedIds.contains(songId);
    }

    /**
     * An empty selection shows a toast instead of opening the system delete prompt.
     */
    public void checkAndDeleteSelectedItems(View view) {
        try {
            if (selectedIds.size() != 0) {
                requestDeleteSelected();
            }
            else {
                try {
                    mainService.showToast(getApplicationContext(),
                            getResources().getString(R.string.no_track_selected), Toast.LENGTH_SHORT);
                } catch (Exception ignored) {
                }
            }
        } catch (Exception ignored) {

        }
    }

    /**
     * Closes without going through returnToQueue, so no scroll extras are sent back.
     */
    @Override
    public void onShuffleChanged(boolean z) {
        finish();
    }

    /**
     * Compares against the id cached by the timer, not the service, so it can trail a track change
     * by up to one timer period.
     */
    public boolean isCurrentTrack(long songId) {
        return songId == currentTrackId;
    }

    /**
     * Also resets the counter, which reads selected over total, for example "0 / 12".
     */
    public void deSelectAllItems(View view) {
        try {
            selectedIds.clear();
            songAdapter.notifyDataSetChanged();
            selectCountText.setText(String.format(
                    Locale.getDefault(), "%d / %d", selectedIds.size(), songs.size()));
        }
        catch (Exception ignored) {

        }
    }

    /**
     * Rebuilds the selection in queue order and drops ids that are no longer in the queue. For
     * example, selectedIds [7, 3, 99] with song ids [3, 5, 7] becomes [3, 7]. A song id that
     * appears twice in the queue is added twice.
     */
    public void syncSelectionWithSongs() {
        try {
            ArrayList tmp = new ArrayList();

            for (int i = 0; i < songs.size(); i++) {
                if (isSelected(songs.get(i).getId())) {
                    tmp.add(songs.get(i).getId());
                }
            }

            selectedIds.clear();
            selectedIds.addAll(tmp);
        }
        catch (Exception ignored) {

        }
    }

    /**
     * Rebuilds the whole display: it saves both scroll states, resets the pager, copies the
     * service's play order, builds one adapter that both views share, and restores the scroll
     * states. It runs when the main service connects and on every repeat change.
     */
    public void refreshSongList() {
        try {
            listState = listView.onSaveInstanceState();
            gridState = gridView.onSaveInstanceState();
        }
        catch (Exception ignored) {

        }

        // The pager is rebuilt on every refresh, so its one page is chosen again from the current
        // getQueueSongsListType() value.
        pagerAdapter = new QueuePagerAdapter(1, new String[] {getString(R.string.tracks)});
        viewPager.setAdapter(pagerAdapter);

        try {
            // A new list is filled each time, so the adapter holds this activity's own list object
            // rather than the service's.
            songs = new ArrayList<>();
            songs.addAll(mainService.getPlayOrderSongs());
        }
        catch (Exception ignored) {

        }

        try {
            // The same adapter instance backs both views. notifyDataSetChanged on it therefore
            // updates whichever view the pager is showing.
            songAdapter = new SongListAdapter2(
                    this,
                    songs,
                    mainService.getQueueSongsListType(),
                    prefsService.getQueueSongsDisplaySettings(),
                    mainService.isReadEmbeddedAlbumArts(),
                    mainService.isJAudioTagger(),
                    mainService.isReadAlbumArtsFromFilePaths(),
                    mainService.isHighlightPlayingTrackInLists(),
                    mainService.isLoadAlbumArtsInLists(),
                    mainService.isExtraSpacingInListMenu(),
                    false);
            listView.setAdapter(songAdapter);
            gridView.setAdapter(songAdapter);
        }
        catch (Exception ignored) {

        }

        try {
            // Restoring after the adapter is set lets each view return to the place saved before
            // the rebuild.
            listView.onRestoreInstanceState(listState);
            gridView.onRestoreInstanceState(gridState);
        }
        catch (Exception ignored) {

        }
    }

    /**
     * Applies the scroll position and the first selected song carried by the launching intent. It
     * is called from the main service connect callback and from onResume once bound.
     */
    public void applyIntentSelection() {
        try {
            int index = getIntent().getIntExtra("tmp1", -1);
            int top = getIntent().getIntExtra("tmp2", -1);
            getIntent().getParcelableExtra("tmp5");
            long selectedSongId = getIntent().getLongExtra("tmp3", -1);
            // The extras are removed as soon as they are read, so a later onResume does not jump
            // back or select again. onNewIntent replaces the intent when new extras arrive.
            getIntent().removeExtra("tmp1");
            getIntent().removeExtra("tmp2");
            getIntent().removeExtra("tmp3");
            getIntent().removeExtra("tmp5");
            getIntent().removeExtra("intent_extra");

            // -1 marks a missing position; the offset may take any value. The grid restores only
            // the first visible position; the list also restores its pixel offset from the top.
            if (index != -1) {
                if (mainService.getQueueSongsListType() == 4) {
                    gridView.setSelection(index);
                } else {
                    listView.setSelectionFromTop(index, top);
                }
            }

            // A missing tmp3 gives -1, which adds nothing. An id that is already selected is not
            // added again, so the count stays right.
            if (selectedSongId != -1 && !isSelected(selectedSongId)) {
                selectedIds.add(selectedSongId);
                songAdapter.notifyDataSetChanged();
                selectCountText.setText(String.format(
                        Locale.getDefault(), "%d / %d", selectedIds.size(), songs.size()));
            }
        } catch (Exception ignored) {

        }
    }

    /**
     * Sets the status and navigation bar colours and the window background chosen by
     * windowBackgroundIndex. It is called from loadPreferences on every resume.
     */
    public void applyWindowColors(Activity activity) {
        Window window;

        try {
            window = activity.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(activity.getResources().getColor(R.color.topStatusBarColorMax));
            window.setNavigationBarColor(activity.getResources().getColor(R.color.bottomNavColorMax));
            window.setBackgroundDrawableResource(windowBackgrounds[windowBackgroundIndex]);
        } catch (Exception ignored) {
        }
    }

    /**
     * Sort changes need no action on this screen.
     */
    @Override
    public void onSortChanged(String newSortOrder) {

    }

    /**
     * Rebuilds the list from the service's current play order; the scroll position is restored
     * from the states saved at the start of the rebuild.
     */
    @Override
    public void onRepeatChanged(boolean z) {
        refreshSongList();
    }

    /**
     * REORDER_TO_FRONT reuses an existing player activity. This activity is not finished, so it
     * stays on the back stack.
     */
    public void openPlayer() {
        Intent intent;

        try {
            intent = new Intent(getApplicationContext(), ActivityPlayer.class);

            try {
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            } catch (Exception ignored) {
            }

            startActivity(intent);
        } catch (Exception ignored) {
        }
    }

    /**
     * Reapplies the bar visibility settings from the main service.
     */
    @Override
    public void onLoopChanged(boolean z) {
        updateBarVisibility();
    }

    /**
     * Shows every selection action in a dialog. Each button runs its action and then cancels
     * menuDialog. The actions are passed null because they do not read their View argument, apart
     * from the playlist chooser, which gets the menu button's view.
     */
    public void menuButtonClicked(final View view) {
        try {
            LinearLayout dialogLayout = (LinearLayout) LayoutInflater.from(ActivityMultiSelectPlayingQueue.this).
                    inflate(R.layout.layout_dialog_menu_multi_select_queue_items, null);
            LinearLayout addToPlaylistButton = ((LinearLayout) dialogLayout.findViewById(R.id.add_to_playlist));
            LinearLayout removeButton = ((LinearLayout) dialogLayout.findViewById(R.id.remove));
            LinearLayout shareButton = ((LinearLayout) dialogLayout.findViewById(R.id.share));
            LinearLayout deleteButton = ((LinearLayout) dialogLayout.findViewById(R.id.delete));
            LinearLayout selectAllButton = ((LinearLayout) dialogLayout.findViewById(R.id.select_all));
            LinearLayout deSelectAllButton = ((LinearLayout) dialogLayout.findViewById(R.id.deselect_all));
            LinearLayout selectRangeButton = ((LinearLayout) dialogLayout.findViewById(R.id.select_range));
            LinearLayout selectInverseButton = ((LinearLayout) dialogLayout.findViewById(R.id.select_inverse));

            addToPlaylistButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openPlaylistChooserSelectedItems(view);
                    menuDialog.cancel();
                }
            });

            removeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    removeSelectedItemsFromQueue(null);
                    menuDialog.cancel();
                }
            });

            shareButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    shareSelectedItems(null);
                    menuDialog.cancel();
                }
            });

            deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    checkAndDeleteSelectedItems(null);
                    menuDialog.cancel();
                }
            });

            selectAllButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectAllItems(null);
                    menuDialog.cancel();
                }
            });

            deSelectAllButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    deSelectAllItems(null);
                    menuDialog.cancel();
                }
            });

            selectRangeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectInterval(null);
                    menuDialog.cancel();
                }
            });

            selectInverseButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectInverse(null);
                    menuDialog.cancel();
                }
            });

            // builder.show() both displays the dialog and returns it. It is stored in menuDialog
            // before any button can be clicked.
            androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.
                    Builder(ActivityMultiSelectPlayingQueue.this);
            builder.setView(dialogLayout);
            menuDialog = builder.show();
        } catch (Exception ignored) {
        }
    }

    /**
     * Offers the same actions as menuButtonClicked through a PopupMenu anchored at the menu
     * button. The click listener is set after show(), which is fine because clicks come later.
     * Returning true marks every item as handled.
     */
    public void menuButtonPopupClicked(final View view) {
        try {
            PopupMenu popupMenu = new PopupMenu(ActivityMultiSelectPlayingQueue.this, view);
            MenuInflater inflater = getMenuInflater();
            inflater.inflate(R.menu.menu_multi_select_queue_items, popupMenu.getMenu());
            popupMenu.show();

            popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    try {
                        if (item.getItemId() == R.id.select_all) {
                            selectAllItems(null);
                        }
                        else if (item.getItemId() == R.id.deselect_all) {
                            deSelectAllItems(null);
                        }
                        else if (item.getItemId() == R.id.select_interval) {
                            selectInterval(null);
                        }
                        else if (item.getItemId() == R.id.select_inverse) {
                            selectInverse(null);
                        }
                        else if (item.getItemId() == R.id.remove_from_queue) {
                            removeSelectedItemsFromQueue(null);
                        }
                        else if (item.getItemId() == R.id.add_selected_to_playlist) {
                            openPlaylistChooserSelectedItems(view);
                        }
                        else if (item.getItemId() == R.id.share_selected) {
                            shareSelectedItems(null);
                        }
                        else if (item.getItemId() == R.id.delete_selected) {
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

    /**
     * Playback control goes straight to the service. The timer tick then picks up the new track
     * and refreshes the bottom bar.
     */
    public void nextButtonClicked(View view) {
        try {
            mainService.playNext();

        }
        catch (Exception ignored) {

        }
    }

    /**
     * -1 is Activity.RESULT_OK, meaning the user confirmed the system delete prompt. Only then are
     * the stored ids removed from the queue. On cancel, pendingDeleteIds keeps its ids until the
     * next delete request replaces the list.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 1236) {
            if (resultCode == -1) {
                try {
                    mainService.removeTracks(pendingDeleteIds);
                    // Cleared before leaving, so the same ids cannot be removed twice if another
                    // result arrives.
                    pendingDeleteIds.clear();
                    returnToQueue();
                    mainService.showToast(getApplicationContext(),
                            getString(R.string.deleted_successfully), Toast.LENGTH_SHORT);
                } catch (Exception ignored) {
                }
            }
        }
    }

    /**
     * Back goes through returnToQueue, so the queue screen gets the current scroll position rather
     * than the system default back behaviour.
     */
    @Override
    public void onBackPressed() {
        returnToQueue();
    }

    /**
     * Applies the stored display settings, inflates the layout, creates the list and grid
     * unattached, and starts the refresh timer. Binding to the services happens later in onResume.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            preferences = getApplicationContext().getSharedPreferences("my_settings", MODE_PRIVATE);
            language = preferences.getString("language", "system");
            // Each last value is set equal to its current value, so the first loadPreferences in
            // onResume finds no change and does not recreate.
            lastLanguage = language;
            appFont = preferences.getInt("app_font", 0);
            lastAppFont = appFont;
            textSize = preferences.getInt("app_text_size", 100);
            lastTextSize = textSize;
            theme = preferences.getInt("theme", 0);
            lastTheme = theme;
            themeColorLight = preferences.getInt("theme_color_light", 0);
            lastThemeColorLight = themeColorLight;
            themeColorDark = preferences.getInt("theme_color_dark", 0);
            lastThemeColorDark = themeColorDark;
            dayStartTime = preferences.getFloat("day_start_time", 8);
            lastDayStartTime = dayStartTime;
            dayEndTime = preferences.getFloat("day_end_time", 20);
            lastDayEndTime = dayEndTime;
            useAmoledInDayNight = preferences.getBoolean("use_amoled_in_day_night_mode", false);
            lastUseAmoledInDayNight = useAmoledInDayNight;
            // The returned value becomes the index into windowBackgrounds for applyWindowColors.
            windowBackgroundIndex = MediaUtils.applyAutoTheme(this, theme, dayStartTime, dayEndTime, themeColorLight, themeColorDark, useAmoledInDayNight);
            MediaUtils.setAppLocale(this, language);
            MediaUtils.applyFontStyle(this, appFont);
            MediaUtils.applyTextSizeStyle(this, textSize);
        } catch (Exception ignored) {}

        // The theme, locale, font and text size helpers run before super.onCreate and
        // setContentView, so whatever they change is in place when the layout inflates.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_multi_select_playing_queue);

        rootView = (LinearLayout) findViewById(R.id.root);
        headerBar = (LinearLayout) findViewById(R.id.header);
        bottomBar = (LinearLayout) findViewById(R.id.bottom);

        headerText = (TextView) findViewById(R.id.header_txt);
        selectCountText = (TextView) findViewById(R.id.select_count_txt);

        layoutInflater = LayoutInflater.from(this);
        // Both views are inflated with no parent. The pager attaches whichever one getPageView
        // returns, and refreshSongList gives both views the same adapter.
        listView = (ListView) layoutInflater.inflate(R.layout.listview, null);
        gridView = (GridView) layoutInflater.inflate(R.layout.gridview_small, null);
        viewPager = (ViewPager) findViewById(R.id.viewpager);

        try {
            // Created here, before any service callback or click can read it.
            selectedIds = new ArrayList();
        }
        catch (Exception ignored) {

        }

        albumArtView = (ImageView) findViewById(R.id.album_art);
        songNameView = (TextView) findViewById(R.id.song_name);
        artistNameView = (TextView) findViewById(R.id.artist_name);
        playPauseButton = (ImageView) findViewById(R.id.play_pause);

        refreshTimer = new Timer();
        uiHandler = new Handler();
        refreshTask = new TimerTask() {
            @Override
            public void run() {
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // playing mirrors mainService.isPlaybackActive(). The icon changes
                            // only when that value flips, so the layout's icon shows until the
                            // first change.
                            if (playing != mainService.isPlaybackActive()) {
                                playing = mainService.isPlaybackActive();
                                if (playing) {
                                    playPauseButton.setImageResource(R.drawable.pause_1);
                                }
                                else {
                                    playPauseButton.setImageResource(R.drawable.play_1);
                                }
                            }
                        }
                        catch (Exception ignored) {
                        }

                        try {
                            // When the track id changes, the title, artist and album art are
                            // refreshed, and the rows are redrawn for the new track.
                            if (currentTrackId != mainService.getCurrentTrackId()) {
                                currentTrackId = mainService.getCurrentTrackId();
                                songNameView.setText(mainService.getCurrentTrackTitle());
                                artistNameView.setText(mainService.getArtistName());
                                albumArtView.setImageBitmap(mainService.getAlbumArtBitmap(getApplicationContext()));
                                songAdapter.notifyDataSetChanged();
                            }
                        }
                        catch (Exception ignored) {
                        }
                    }
                });
            }
        };
        // The first run comes after 100 ms, then java.util.Timer repeats it with a 200 ms fixed
        // delay between runs.
        refreshTimer.schedule(refreshTask, 100, 200);
    }

    @Override
    public void onDestroy() {
        try {
            // The listener is removed before unbinding. A main service binding that has not
            // connected yet is released as well.
            if (serviceBound) {
                mainService.removeListener(this);
                unbindService(mainServiceConnection);
                serviceBound = false;
            } else if (mainIntent != null) {
                unbindService(mainServiceConnection);
            }
        } catch (Exception ignored) {
        }

        try {
            // The preferences service is unbound whether or not the main service connected.
            if (prefsIntent != null) {
                unbindService(prefsServiceConnection);
                prefsServiceBound = false;
            }
        } catch (Exception ignored) {
        }

        try {
            // Cancelling stops new posts. A runnable already queued on uiHandler can still run,
            // and its catches absorb any failure.
            refreshTimer.cancel();
        }
        catch (Exception ignored) {

        }

        super.onDestroy();
    }

    /**
     * setIntent lets the applyIntentSelection call in the following onResume read the new extras,
     * which arrive here when a REORDER_TO_FRONT start reuses this instance.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        try {
            setIntent(intent);
        }
        catch (Exception ignored) {

        }

        super.onNewIntent(intent);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Binding starts only while the main service is not bound. The connect chain then calls
     * applyIntentSelection itself, so it is called directly here only when already bound.
     */
    @Override
    public void onResume() {
        try {
            if (!serviceBound) {
                prefsIntent = new Intent(this, PreferencesService.class);
                startForegroundService(prefsIntent);
                bindService(prefsIntent, prefsServiceConnection, Context.BIND_AUTO_CREATE);
            }
        } catch (Exception ignored) {
        }

        loadPreferences();

        if (serviceBound) {
            applyIntentSelection();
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
     * Offers the playlists in a PopupMenu below the menu items inflated from resources. Choosing
     * the make_playlist item opens the name dialog, and any other item is treated as a playlist
     * index. An empty selection shows a toast instead.
     */
    public void openPlaylistChooserPopupSelectedItems(final View popupAnchor) {
        PopupMenu popupMenu;
        MenuInflater inflater;

        try {
            if (selectedIds.size() > 0) {
                popupMenu = new PopupMenu(ActivityMultiSelectPlayingQueue.this, popupAnchor);
                inflater = getMenuInflater();
                inflater.inflate(R.menu.menu_add_to_playlist, popupMenu.getMenu());

                try {
                    // Each playlist gets its getSortedPlaylists() index as item id, ordered after the
                    // inflated items. addSelectedToPlaylist uses that id to look the playlist up
                    // again.
                    for (int i = 0; i < mainService.getSortedPlaylists().size(); i++) {
                        popupMenu.getMenu().
                                add(Menu.FIRST, i, i + 1,
                                        ((Playlist2) mainService.getSortedPlaylists().get(i)).getName());
                    }
                } catch (Exception ignored) {
                }

                popupMenu.show();
                popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        try {
                            if (item.getItemId() == R.id.make_playlist) {
                                showNewPlaylistDialog();
                            } else {
                                addSelectedToPlaylist(item.getItemId());
                            }
                        } catch (Exception ignored) {
                        }

                        return true;
                    }
                });
            }
            else {
                try {
                    mainService.showToast(getApplicationContext(),
                            getResources().getString(R.string.no_track_selected), Toast.LENGTH_SHORT);
                } catch (Exception ignored) {
                }
            }
        }
        catch (Exception ignored) {
        }
    }

    /**
     * Lists every playlist in a dialog, each row followed by a divider, with a "new playlist" row
     * at the top that opens the name dialog. Rows are inflated with dialogLayout for layout
     * parameters but not attached, then added to itemsContainer.
     */
    public void openPlaylistChooserSelectedItems(View view) {
        LinearLayout dialogLayout, itemsContainer;
        TextView playlistName;
        LinearLayout newPlaylistItem, itemDivider;
        androidx.appcompat.app.AlertDialog.Builder playlistBuilder;

        try {
            dialogLayout = (LinearLayout) LayoutInflater.from(ActivityMultiSelectPlayingQueue.this).
                    inflate(R.layout.layout_dialog_menu_playlists_list, null);
            newPlaylistItem = (LinearLayout) dialogLayout.findViewById(R.id.new_playlist);
            itemsContainer = (LinearLayout) dialogLayout.findViewById(R.id.items_container);
            newPlaylistItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showNewPlaylistDialog();
                    playlistDialog.cancel();
                }
            });

            for (int i = 0; i < mainService.getSortedPlaylists().size(); i++) {
                playlistName = (TextView) (layoutInflater.inflate(R.layout.layout_playlist_item_text, dialogLayout, false));
                itemDivider = (LinearLayout) (layoutInflater.inflate(R.layout.layout_playlist_item_divider, dialogLayout, false));
                playlistName.setText(((Playlist2) mainService.getSortedPlaylists().get(i)).getName());
                // The name is kept as the row's tag so the shared click listener can read it back
                // from the clicked view.
                playlistName.setTag(((Playlist2) mainService.getSortedPlaylists().get(i)).getName());
                playlistName.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        addSelectedToNamedPlaylist((String) view.getTag());
                        playlistDialog.cancel();
                    }
                });

                itemsContainer.addView(playlistName);
                itemsContainer.addView(itemDivider);
            }

            playlistBuilder = new androidx.appcompat.app.AlertDialog.
                    Builder(ActivityMultiSelectPlayingQueue.this);
            playlistBuilder.setView(dialogLayout);
            playlistDialog = playlistBuilder.show();
        } catch (Exception ignored) {
        }
    }

    /**
     * Chooses the action from the cached playing flag, so a tap just after the state changed may
     * act on the state from up to one tick before.
     */
    public void playPauseButtonClicked(View view) {
        try {
            if (playing) {
                mainService.pauseOrStopPlayback();
            }
            else {
                mainService.resumePlayback();
            }
        }
        catch (Exception ignored) {

        }
    }

    public void prevButtonClicked(View view) {
        try {
            mainService.skipBackOrPrevious();
        }
        catch (Exception ignored) {

        }
    }

    /**
     * Opens the queue without scroll extras and without finishing, so this activity stays beneath
     * it.
     */
    public void queueClicked(View view) {
        Intent intent;

        try {
            intent = new Intent(getApplicationContext(), ActivityPlayingQueue.class);

            try {
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            } catch (Exception ignored) {
            }

            startActivity(intent);
        } catch (Exception ignored) {
        }
    }

    /**
     * Removes the selected tracks from the service's queue, confirms with a toast and returns to
     * the queue. An empty selection shows a toast instead.
     */
    public void removeSelectedItemsFromQueue(View view) {
        try {
            if (selectedIds.size() > 0) {
                mainService.removeQueueItems(selectedIds, true);
                try {
                    mainService.showToast(getApplicationContext(),
                            getString(R.string.removed_from_queue), Toast.LENGTH_SHORT);
                }
                catch (Exception ignored) {
                }
                returnToQueue();
            }
            else {
                try {
                    mainService.showToast(getApplicationContext(),
                            getResources().getString(R.string.no_track_selected), Toast.LENGTH_SHORT);
                } catch (Exception ignored) {
                }
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Selects every queue entry in queue order. A song id that appears twice in the queue is added
     * twice, so the counter reads like "12 / 12" for a 12-track queue.
     */
    public void selectAllItems(View view) {
        try {
            selectedIds.clear();

            for (int i = 0; i < songs.size(); i++) {
                selectedIds.add(songs.get(i).getId());
            }

            songAdapter.notifyDataSetChanged();
            selectCountText.setText(String.format(Locale.getDefault(), "%d / %d", selectedIds.size(), songs.size()));
        }
        catch (Exception ignored) {

        }
    }

    /**
     * Fills the gap between the first and last selected tracks. For example, with song ids [10,
     * 11, 12, 13, 14] and 11 and 13 selected, the indices run from 1 to 3 and the selection
     * becomes [11, 12, 13]. With fewer than two selected ids nothing changes.
     */
    public void selectInterval(View view) {
        int firstSelectedIndex;
        int lastSelectedIndex;
        int i;

        try {
            if (selectedIds.size() < 2) {
                return;
            }

            firstSelectedIndex = findFirstSelectedIndex();
            lastSelectedIndex = findLastSelectedIndex();

            ArrayList tmp = new ArrayList();

            for (i = firstSelectedIndex; i <= lastSelectedIndex; i++) {
                tmp.add(songs.get(i).getId());
            }

            selectedIds.clear();
            selectedIds.addAll(tmp);

            songAdapter.notifyDataSetChanged();
            selectCountText.setText(String.format(Locale.getDefault(), "%d / %d", selectedIds.size(), songs.size()));
        }
        catch (Exception ignored) {

        }
    }

    /**
     * Every queue track not selected becomes selected, and every selected one is dropped. For song
     * ids [1, 2, 3, 4] with 2 selected, the result is [1, 3, 4]. Selected ids that are not in the
     * queue are dropped as well.
     */
    public void selectInverse(View view) {
        int i;

        try {
            ArrayList tmp = new ArrayList();

            for (i = 0; i < songs.size(); i++) {
                if (!isSelected(songs.get(i).getId())) {
                    tmp.add(songs.get(i).getId());
                }
            }

            selectedIds.clear();
            selectedIds.addAll(tmp);

            songAdapter.notifyDataSetChanged();
            selectCountText.setText(String.format(Locale.getDefault(), "%d / %d", selectedIds.size(), songs.size()));
        }
        catch (Exception ignored) {

        }
    }

    /**
     * Shares all selected tracks as MediaStore audio content URIs through the system chooser with
     * ACTION_SEND_MULTIPLE. returnToQueue runs first, so the chooser is started while this
     * activity is finishing.
     */
    public void shareSelectedItems(View view) {
        Intent intent;
        ArrayList uris;
        int i;

        try {
            if (selectedIds.size() > 0) {
                returnToQueue();

                uris = new ArrayList();

                for (i = 0; i < selectedIds.size(); i++) {
                    uris.add(ContentUris.withAppendedId(
                            MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, (long) selectedIds.get(i)));
                }

                intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
                intent.setType("audio/*");
                intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
                startActivity(Intent.createChooser(intent, getResources().getString(R.string.share_tracks)));
            }
            else {
                try {
                    mainService.showToast(getApplicationContext(),
                            getResources().getString(R.string.no_track_selected), Toast.LENGTH_SHORT);
                } catch (Exception ignored) {
                }
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Toggles the tapped row's song id, read from the SongViewHolder tag, and restyles that row
     * directly instead of redrawing the whole list. Selected rows get a drawable background in the
     * grid and a colour in the list.
     */
    public void songClicked(View view) {
        try {
            if (isSelected(((SongViewHolder) view.getTag()).songId)) {
                // Boxing the id to Long makes this the remove(Object) overload, so the entry with
                // that value is removed; remove(int) would treat the id as a list position. It
                // repeats until every copy of the id is gone.
                while (selectedIds.remove(Long.valueOf(((SongViewHolder) view.getTag()).songId))) {
                }
                ((LinearLayout) view.findViewById(R.id.selector)).
                        setBackgroundResource(R.color.multiUnselectedColor);
                ((ImageView) view.findViewById(R.id.check_box_img)).setVisibility(View.GONE);
            }
            else {
                // Adding may put the id at the end of the list. The sync below moves it back into
                // queue order.
                selectedIds.add(((SongViewHolder) view.getTag()).songId);
                ((LinearLayout) view.findViewById(R.id.selector)).
                        setBackgroundResource((mainService.getQueueSongsListType() == 4) ?
                                R.drawable.z_view_bk14 : R.color.multiSelectedColor);
                ((ImageView) view.findViewById(R.id.check_box_img)).setVisibility(View.VISIBLE);
            }

            // Reorders the selection to match the queue and drops ids that are no longer queued,
            // so the counter below counts only tracks in the queue.
            syncSelectionWithSongs();
            selectCountText.setText(String.format(Locale.getDefault(), "%d / %d", selectedIds.size(), songs.size()));

            // When isCancelSelectionModeOnZero() is true, clearing the last selection leaves multi-select
            // mode.
            if (mainService.isCancelSelectionModeOnZero()) {
                if (selectedIds.size() == 0) {
                    returnToQueue();
                }
            }
        } catch (Exception ignored) {
        }
    }

}
