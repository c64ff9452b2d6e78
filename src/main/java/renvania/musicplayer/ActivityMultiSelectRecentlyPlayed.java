/*
 * Shows the playback queue from mainService as a selectable list or grid, and applies one action
 * to every selected track: play, enqueue, add to a playlist, remove from recently played, share or
 * delete. onResume binds PreferencesService first. Its connection starts and binds MainService,
 * and that connection builds the adapters and applies the scroll and preselection extras of the
 * starting intent. Selection lives in selectedIds as song ids, which rebuildSelectedIds keeps in
 * trackList order. A timer tick every 200 ms refreshes the play/pause icon and the now-playing
 * bar. Most actions end in returnToRecentlyPlayed, which hands the scroll position back to
 * ActivityRecentlyPlayed and finishes this screen.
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

public class ActivityMultiSelectRecentlyPlayed extends BaseActivity implements PlaylistListener
{
    /**
     * Scroll states of the two views. refreshAdapters saves them before it replaces the adapters
     * and restores them afterwards, so a rebuild does not reset the position.
     */
    Parcelable listState;
    Parcelable gridState;
    /**
     * Filled by requestDeleteSelectedFiles and read by onActivityResult, which removes exactly
     * these ids once the system reports the deletion succeeded.
     */
    ArrayList pendingDeleteIds;

    TextView headerText;
    TextView songNameText;
    TextView artistNameText;
    TextView selectCountText;

    LinearLayout rootLayout;
    LinearLayout headerBar;
    LinearLayout bottomBar;

    ImageView playPauseImage;
    ImageView albumArtImage;

    LayoutInflater inflater;
    ViewPager viewPager;
    TrackPagerAdapter pagerAdapter;
    SongListAdapter2 trackAdapter;
    ListView listView;
    GridView gridView;

    Intent mainServiceIntent;
    MainService mainService;
    boolean mainServiceBound = false;
    Intent preferencesServiceIntent;

    PreferencesService preferencesService;
    boolean prefsServiceBound = false;
    boolean rebindPending = false;

    /**
     * Last track id seen by the timer tick. Starting at -2 makes the first tick refresh the title,
     * artist and art, unless the service itself reports -2.
     */
    long currentSongId = -2;
    /**
     * Mirrors mainService.isPlaybackActive() as of the last tick. playPauseButtonClicked reads it
     * to choose between pausing and resuming.
     */
    boolean isPlaying = false;

    /**
     * The timer runs updateTask on its own thread. handler, created in onCreate on the main
     * thread, moves each tick's view work back onto that thread.
     */
    Timer timer;
    Handler handler;
    TimerTask updateTask;

    /**
     * Snapshot of mainService.getQueue() taken in refreshAdapters and shared with trackAdapter.
     * Index-based selection (first, last, range, inverse) works on this order.
     */
    ArrayList trackList;
    /**
     * Holds boxed Long song ids. isSelected relies on List.contains, so entries must stay Long for
     * equals to match the autoboxed argument.
     */
    ArrayList selectedIds;

    /**
     * Kept so the item click handlers can cancel the dialog that contains them.
     */
    AlertDialog menuDialog;
    AlertDialog playlistDialog;

    /**
     * Each setting has a current value and an applied copy. applyPreferences compares the pairs
     * and recreates the activity only when some pair differs.
     */
    String language, appliedLanguage;
    int appFont, appliedFont;
    int textSize, appliedTextSize;
    boolean amoledMode, appliedAmoledMode;
    int theme = 0, appliedTheme = 0, backgroundIndex = 0;
    float dayStartTime, appliedDayStartTime;
    float dayEndTime, appliedDayEndTime;
    int themeColorLight = 0, appliedThemeColorLight = 0, themeColorDark = 0, appliedThemeColorDark = 0;
    SharedPreferences prefs;
    /**
     * Indexed by backgroundIndex, which MediaUtils.applyAutoTheme returns in onCreate. An index
     * outside 0..2 throws inside applyWindowTheme's try and leaves the window background as it
     * was.
     */
    int[] backgroundDrawables =
    {
        R.drawable.z_bk_1,
        R.drawable.z_bk_2,
        R.drawable.z_bk_3
    };

    /**
     * Everything after the try needs mainService: the queue, the list type and the header
     * flags. That is why the adapters are built and the scroll extras applied here, not in
     * onCreate.
     */
    ServiceConnection mainServiceConnection = new ServiceConnection()
    {
        // If the cast fails, mainService stays unset and the three calls after the try run against
        // it anyway. Each of them guards its own service calls with a try.
        @Override
        public void onServiceConnected(ComponentName className, IBinder service)
        {
            try
            {
                MainService.LocalBinder binder = (MainService.LocalBinder) service;

                mainService = binder.getService();
                mainServiceBound = true;
                // Registers this screen for the PlaylistListener callbacks (shuffle, repeat, loop,
                // sort). onDestroy removes it again.
                mainService.addListener(ActivityMultiSelectRecentlyPlayed.this);
            }
            catch (Exception ignored)
            {

            }

            updateHeaderVisibility();
            refreshAdapters();
            // Must come after refreshAdapters: it positions views that need their adapter, and it
            // calls trackAdapter.notifyDataSetChanged when it preselects an id.
            restoreScrollFromIntent();
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName)
        {
            // Only the flag is cleared; mainService keeps its last reference. onResume checks this
            // flag to decide whether to bind again.
            mainServiceBound = false;
        }
    };

    // Once the preferences service is bound, the main service is started and bound.
    ServiceConnection preferencesServiceConnection = new ServiceConnection()
    {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service)
        {
            try
            {
                PreferencesService.LocalBinder binder = (PreferencesService.LocalBinder) service;

                preferencesService = binder.getService();
                prefsServiceBound = true;
            }
            catch (Exception ignored)
            {

            }

            // The main service is bound only after preferencesService is set. When
            // mainServiceConnection fires, refreshAdapters can then read
            // preferencesService.getRecentlyPlayedSongsDisplaySettings().
            try
            {
                mainServiceIntent = new Intent(getApplicationContext(), MainService.class);

                // Starting the service as well as binding it keeps it alive independently of this
                // binding. BIND_AUTO_CREATE creates it if it is not yet running.
                startForegroundService(mainServiceIntent);
                bindService(mainServiceIntent, mainServiceConnection, BIND_AUTO_CREATE);
            }
            catch (Exception ignored)
            {

            }
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName)
        {
            prefsServiceBound = false;
        }
    };

    // Asks the system to delete the selected tracks; the answer arrives in onActivityResult.
    private void requestDeleteSelectedFiles()
    {
        // This is a copy of the selected ids that get a URI at request time. onActivityResult
        // removes exactly these ids, even if selectedIds changes while the system dialog is open.
        pendingDeleteIds = new ArrayList<>();

        // Only ids greater than zero get a MediaStore URI. The rest are counted in the toast
        // below. Example: 5 selected, 2 with id ≤ 0, so the toast reports 2 and the request covers
        // 3.
        ArrayList<Uri> urisToDelete = new ArrayList<>();

        for (int i = 0; i < selectedIds.size(); i++)
        {
            if ((long) selectedIds.get(i) > 0)
            {
                urisToDelete.add(ContentUris.withAppendedId(android.provider.MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, (long) selectedIds.get(i)));
                pendingDeleteIds.add(selectedIds.get(i));
            }
        }

        if (urisToDelete.size() < selectedIds.size())
        {
            mainService.showToastMessage(String.format(Locale.getDefault(), getString(R.string.no_write_permission_for_this_many_files), selectedIds.size() - urisToDelete.size()));
        }
        // With no eligible URI no system dialog opens and pendingDeleteIds stays empty.
        if (urisToDelete.size() > 0)
        {
            List<Uri> urisToDelete2 = urisToDelete.subList(0, urisToDelete.size());
            // MediaStore.createDeleteRequest returns a PendingIntent that shows the system
            // confirmation for all URIs at once.
            PendingIntent pendingDeleteIntent = android.provider.MediaStore.createDeleteRequest(getContentResolver(), urisToDelete2);

            try
            {
                // Request code 1236 is the one onActivityResult matches. An exception while
                // starting it is swallowed, and then no result arrives.
                startIntentSenderForResult(pendingDeleteIntent.getIntentSender(), 1236, null, 0, 0, 0);
            }
            catch (Exception ignored)
            {

            }
        }
    }

    public void addSelectedToPlaylistByIndex(int index)
    {
        try
        {
            // index is a position in getSortedPlaylists(), as numbered when the popup was built. If
            // the playlist list changes in between, a different playlist receives the tracks.
            mainService.addSongsToPlaylist(((Playlist2) mainService.getSortedPlaylists().get(index)).getName(), selectedIds);
            returnToRecentlyPlayed();
        }
        catch (Exception ignored)
        {

        }
    }

    /**
     * Used by the dialog chooser, which stores each playlist's name as the row's tag. The target
     * therefore does not depend on list positions at click time.
     */
    public void addSelectedToPlaylistByName(String playlistName)
    {
        try
        {
            mainService.addSongsToPlaylist(playlistName, selectedIds);
            returnToRecentlyPlayed();
        }
        catch (Exception ignored)
        {

        }
    }

    public void updateHeaderVisibility()
    {
        try
        {
            // The extended header bar setting shows the extended header and its divider, and hides the bottom margin
            // and floating buttons. The extended bottom bar setting decides the extended bottom bar.
            findViewById(R.id.extended_header_bar).setVisibility((mainService.isShowExtendedHeaderBar() ? View.VISIBLE : View.GONE));
            findViewById(R.id.header_2_divider).setVisibility((mainService.isShowExtendedHeaderBar() ? View.VISIBLE : View.GONE));
            findViewById(R.id.header_margin_bottom).setVisibility((mainService.isShowExtendedHeaderBar() ? View.GONE : View.VISIBLE));
            findViewById(R.id.extended_bottom_bar).setVisibility((mainService.isShowExtendedBottomBar() ? View.VISIBLE : View.GONE));
            // Floating buttons appear only when the extended header is off and the
            // floating-buttons setting is on. With the extended header on they are hidden whatever
            // that setting says.
            findViewById(R.id.floating_buttons_container).setVisibility((mainService.isShowExtendedHeaderBar() || !mainService.isShowFloatingButtonsInLists()) ? View.GONE : View.VISIBLE);
            findViewById(R.id.bottom_1_divider).setVisibility((mainService.isShowExtendedBottomBar() ? View.VISIBLE : View.GONE));
        }
        catch (Exception ignored)
        {

        }
    }

    /**
     * Runs on every onResume. It rereads the settings, reapplies the window colours and
     * background, and calls recreate() when any setting differs from the values this instance was
     * built with, so onCreate applies them before inflating the views.
     */
    public void applyPreferences()
    {
        try
        {
            theme = prefs.getInt("theme", 0);
            themeColorLight = prefs.getInt("theme_color_light", 0);
            themeColorDark = prefs.getInt("theme_color_dark", 0);
            language = prefs.getString("language", "system");
            appFont = prefs.getInt("app_font", 0);
            textSize = prefs.getInt("app_text_size", 100);
            dayStartTime = prefs.getFloat("day_start_time", 8.0f);
            dayEndTime = prefs.getFloat("day_end_time", 20.0f);
            amoledMode = prefs.getBoolean("use_amoled_in_day_night_mode", false);

            applyWindowTheme(this);

            // Floats are compared exactly. That is sound here because both sides are read from the
            // same SharedPreferences keys and differ only after a real change.
            if (appliedTheme != theme || appliedThemeColorLight != themeColorLight || appliedFont != appFont || !appliedLanguage.equals(language) || appliedThemeColorDark != themeColorDark || appliedDayStartTime != dayStartTime || appliedTextSize != textSize || appliedDayEndTime != dayEndTime || appliedAmoledMode != amoledMode)
            {
                appliedTheme = theme;
                appliedThemeColorLight = themeColorLight;
                appliedThemeColorDark = themeColorDark;
                appliedDayStartTime = dayStartTime;
                appliedDayEndTime = dayEndTime;
                appliedAmoledMode = amoledMode;
                appliedFont = appFont;
                appliedLanguage = language;
                appliedTextSize = textSize;

                // The applied copies are updated before recreate(). onCreate of the new instance
                // reloads them from prefs anyway, so the next onResume sees no difference.
                recreate();
            }
        }
        catch (Exception ignored)
        {

        }
    }

    /**
     * Asks for a name and creates a playlist holding all selected ids. The name is trimmed, so
     * input of only spaces counts as empty and shows a toast instead.
     */
    public void showCreatePlaylistDialog()
    {
        try
        {
            LayoutInflater inflater = LayoutInflater.from(this);
            LinearLayout dialogLayout = (LinearLayout) inflater.inflate(R.layout.layout_dialog_create_playlist, null);
            EditText editText = dialogLayout.findViewById(R.id.edit_text);
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
            alertDialog.setView(dialogLayout);
            alertDialog.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener()
            {
                public void onClick(DialogInterface dialog, int id)
                {
                    String playlistName = editText.getText().toString().trim();
                    if (!playlistName.isEmpty())
                    {
                        mainService.createPlaylistWithSongs(selectedIds, playlistName);
                        returnToRecentlyPlayed();
                    }
                    else
                    {
                        try
                        {
                            mainService.showToast(getApplicationContext(), getString(R.string.empty_name), Toast.LENGTH_SHORT);
                        }
                        catch (Exception ignored)
                        {

                        }
                    }
                    // The dialog is cancelled in both branches, so an empty name closes it rather
                    // than letting the user retry.
                    dialog.cancel();
                }
            });
            alertDialog.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener()
            {
                public void onClick(DialogInterface dialog, int id)
                {
                    dialog.cancel();
                }
            });

            alertDialog.show();
        }
        catch (Exception ignored)
        {

        }
    }

    /**
     * Captures the visible position of whichever view is shown, then closes this screen. With list
     * type 4 the grid is the shown view (see createPage).
     */
    public void returnToRecentlyPlayed()
    {
        try
        {
            int scrollY1;
            int scrollY2;
            Parcelable scrollState;

            if (mainService.getRecentlyPlayedSongsListType() == 4)
            {
                scrollY1 = gridView.getFirstVisiblePosition();
                // Pixel offset of the first visible child's top from the view's top, usually
                // negative when that child is partly scrolled off. Example: first visible 12, top
                // -40 gives tmp1 = 12 and tmp2 = -40.
                scrollY2 = gridView.getChildAt(0).getTop();
                scrollState = gridView.onSaveInstanceState();
            }
            else
            {
                scrollY1 = listView.getFirstVisiblePosition();
                scrollY2 = listView.getChildAt(0).getTop();
                scrollState = listView.onSaveInstanceState();
            }

            Intent intent = new Intent(getApplicationContext(), ActivityRecentlyPlayed.class);

            try
            {
                intent.putExtra("tmp1", scrollY1);
                intent.putExtra("tmp2", scrollY2);
                intent.putExtra("tmp5", scrollState);
                intent.putExtra("intent_extra", "multiselect_recently_played");

                // REORDER_TO_FRONT brings an existing ActivityRecentlyPlayed instance forward
                // instead of stacking a new one.
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            }
            catch (Exception ignored)
            {

            }

            startActivity(intent);
        }
        catch (Exception ignored)
        {

        }
        // Outside the try, so the screen closes even if reading the position or starting
        // ActivityRecentlyPlayed failed.
        finish();
    }

    /**
     * Scans trackList from the start. Each step calls isSelected, a linear contains, so the cost
     * is tracks × selected. Returns -1 when no track in trackList is selected.
     */
    public int firstSelectedIndex()
    {
        for (int i = 0; i < trackList.size(); i++)
        {
            if (isSelected(((Song) trackList.get(i)).getId()))
            {
                return i;
            }
        }
        return -1;
    }

    /**
     * Unboxes selectedIds into a long[] in selection order and appends all of them to the end of
     * the queue in one enqueueAllLast call. An empty selection only shows a toast.
     */
    public void addSelectedItemsToQueue(View view)
    {
        try
        {
            if (selectedIds.size() > 0)
            {
                long[] selectedIdArray = new long[selectedIds.size()];
                for (int i = 0; i < selectedIds.size(); i++)
                {
                    selectedIdArray[i] = (long) selectedIds.get(i);
                }
                mainService.enqueueAllLast(selectedIdArray);
                returnToRecentlyPlayed();
            }
            else
            {
                mainService.showToast(getApplicationContext(), getResources().getString(R.string.no_track_selected), Toast.LENGTH_SHORT);
            }
        }
        catch (Exception ignored)
        {

        }
    }

    /**
     * Mirror of firstSelectedIndex scanning from the end, so together they bound the selected
     * range used by selectInterval.
     */
    public int lastSelectedIndex()
    {
        for (int i = trackList.size() - 1; i >= 0; i--)
        {
            if (isSelected(((Song) trackList.get(i)).getId()))
            {
                return i;
            }
        }
        return -1;
    }

    public void backButtonClicked(View view)
    {
        returnToRecentlyPlayed();
    }

    public void bottomClicked(View view)
    {
        openPlayer();
    }

    /**
     * Autoboxes id to Long, so contains matches only Long entries with the same value.
     */
    public boolean isSelected(long id)
    {
        return selectedIds.contains(id);
    }

    /**
     * Starts the system delete request only for a non-empty selection. The outcome is handled
     * later in onActivityResult.
     */
    public void checkAndDeleteSelectedItems(View view)
    {
        try
        {
            if (selectedIds.size() != 0)
            {
                requestDeleteSelectedFiles();
                return;
            }
            else
            {
                mainService.showToast(getApplicationContext(), getResources().getString(R.string.no_track_selected), Toast.LENGTH_SHORT);
            }
        }
        catch (Exception ignored)
        {

        }
    }

    /**
     * A shuffle change closes this screen directly, without passing the scroll position back.
     */
    @Override
    public void onShuffleChanged(boolean shuffleEnabled)
    {
        finish();
    }

    /**
     * Compares against the id last recorded by the timer tick, so it can lag the service by up to
     * one tick.
     */
    public boolean isCurrentSong(long id)
    {
        return id == currentSongId;
    }

    /**
     * Clears the selection and redraws every row. Unlike songClicked, it does not close the screen
     * when cancel-selection-on-zero is enabled.
     */
    public void deSelectAllItems(View view)
    {
        try
        {
            selectedIds.clear();
            trackAdapter.notifyDataSetChanged();
            selectCountText.setText(String.format(Locale.getDefault(), "%d / %d", selectedIds.size(), trackList.size()));
        }
        catch (Exception ignored)
        {

        }
    }

    /**
     * Rewrites selectedIds in trackList order and drops ids not in trackList. Example: selectedIds
     * [7, 3] with trackList ids [3, 5, 7] becomes [3, 7], so the "first selected" used by
     * playSelectedItems is the topmost row, not the first tapped.
     */
    public void rebuildSelectedIds()
    {
        try
        {
            ArrayList tmpIds = new ArrayList();

            for (int i = 0; i < trackList.size(); i++)
            {
                if (isSelected(((Song) trackList.get(i)).getId()))
                {
                    tmpIds.add(((Song) trackList.get(i)).getId());
                }
            }
            selectedIds.clear();
            selectedIds.addAll(tmpIds);
        }
        catch (Exception ignored)
        {

        }
    }

    /**
     * Rebuilds the pager, the queue snapshot and the shared adapter from the current service
     * settings. It runs when the main service connects and on each repeat change. selectedIds is
     * left untouched, so the selection survives.
     */
    public void refreshAdapters()
    {
        try
        {
            listState = listView.onSaveInstanceState();
            gridState = gridView.onSaveInstanceState();
        }
        catch (Exception ignored)
        {

        }

        // One page titled with the tracks string. Setting it makes the pager call instantiateItem,
        // which picks the grid or the list via createPage.
        pagerAdapter = new TrackPagerAdapter(1, new String[]{getString(R.string.tracks)});
        viewPager.setAdapter(pagerAdapter);

        try
        {
            // A fresh list filled by addAll holds the queue's elements as they are now. Queue
            // changes made later appear only after the next refreshAdapters.
            trackList = new ArrayList();
            trackList.addAll(mainService.getQueue());
        }
        catch (Exception ignored)
        {

        }

        try
        {
            // One adapter serves both views and gets the recently-played list type and display
            // settings together with the service's album-art, highlight, spacing and last-played
            // flags.
            trackAdapter = new SongListAdapter2(this, trackList, mainService.getRecentlyPlayedSongsListType(), preferencesService.getRecentlyPlayedSongsDisplaySettings(), mainService.isReadEmbeddedAlbumArts(), mainService.isJAudioTagger(), mainService.isReadAlbumArtsFromFilePaths(), mainService.isHighlightPlayingTrackInLists(), mainService.isLoadAlbumArtsInLists(), mainService.isExtraSpacingInListMenu(), mainService.isShowLastPlayedTime());
            listView.setAdapter(trackAdapter);
            gridView.setAdapter(trackAdapter);
        }
        catch (Exception ignored)
        {

        }

        try
        {
            // Reapplies the states captured before the rebuild, so the visible position stays in
            // place.
            listView.onRestoreInstanceState(listState);
            gridView.onRestoreInstanceState(gridState);
        }
        catch (Exception ignored)
        {

        }
    }

    /**
     * Each extra is read once and then removed. A later onResume therefore does not jump the list
     * back or re-add the same id. -1 stands for an absent position or id; the offset may take any
     * value.
     */
    public void restoreScrollFromIntent()
    {
        try
        {
            int scrollY1 = getIntent().getIntExtra("tmp1", -1);
            int scrollY2 = getIntent().getIntExtra("tmp2", -1);
            getIntent().getParcelableExtra("tmp5");
            // tmp3 carries a song id to preselect when the screen opens. -1 means none.
            long itemID = getIntent().getLongExtra("tmp3", -1);

            getIntent().removeExtra("tmp1");
            getIntent().removeExtra("tmp2");
            getIntent().removeExtra("tmp3");
            getIntent().removeExtra("tmp5");
            getIntent().removeExtra("intent_extra");

            // The grid restores only its first visible position; the pixel offset in tmp2 is used
            // by the list alone.
            if (scrollY1 != -1)
            {
                if (mainService.getRecentlyPlayedSongsListType() == 4)
                {
                    gridView.setSelection(scrollY1);
                }
                else
                {
                    listView.setSelectionFromTop(scrollY1, scrollY2);
                }
            }
            // An already selected id is not added twice. Example: tmp3 = 42 with an empty
            // selection makes 42 selected and the counter read "1 / n".
            if (itemID != -1 && !isSelected(itemID))
            {
                selectedIds.add(itemID);

                trackAdapter.notifyDataSetChanged();
                selectCountText.setText(String.format(Locale.getDefault(), "%d / %d", selectedIds.size(), trackList.size()));
            }
        }
        catch (Exception ignored)
        {

        }
    }

    /**
     * Sets fixed status- and navigation-bar colours and the themed background.
     * FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is needed for the bar colours to take effect.
     */
    public void applyWindowTheme(Activity activity)
    {
        try
        {
            Window window = activity.getWindow();

            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(activity.getResources().getColor(R.color.topStatusBarColorMax));
            window.setNavigationBarColor(activity.getResources().getColor(R.color.bottomNavColorMax));
            window.setBackgroundDrawableResource(backgroundDrawables[backgroundIndex]);
        }
        catch (Exception ignored)
        {

        }
    }

    /**
     * Rebuilds the adapters so the rows reflect the current service state. The selection is kept.
     */
    @Override
    public void onRepeatChanged(boolean repeatEanbled)
    {
        refreshAdapters();
    }

    /**
     * Opens the player, reusing an existing instance via REORDER_TO_FRONT. This screen stays open.
     */
    public void openPlayer()
    {
        try
        {
            Intent intent = new Intent(getApplicationContext(), ActivityPlayer.class);

            try
            {
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            }
            catch (Exception ignored)
            {

            }

            startActivity(intent);
        }
        catch (Exception ignored)
        {

        }
    }

    /**
     * A loop change re-evaluates which header and bottom bars are shown.
     */
    @Override
    public void onLoopChanged(boolean loopEnabled)
    {
        updateHeaderVisibility();
    }

    /**
     * Shows the multi-select actions as a dialog. Each item runs its action and then cancels
     * menuDialog, which is assigned from show() before any click can arrive.
     */
    public void menuButtonClicked(View anchor)
    {
        try
        {
            LayoutInflater inflater = LayoutInflater.from(this);
            LinearLayout menuLayout = (LinearLayout) inflater.inflate(R.layout.layout_dialog_menu_multi_select_playlist_tracks, null);
            LinearLayout playItem = menuLayout.findViewById(R.id.play);
            LinearLayout playNextItem = menuLayout.findViewById(R.id.enqueue_next);
            LinearLayout addQueueItem = menuLayout.findViewById(R.id.enqueue_last);
            LinearLayout addPlaylistItem = menuLayout.findViewById(R.id.add_to_playlist);
            LinearLayout removePlaylistItem = menuLayout.findViewById(R.id.remove);
            LinearLayout shareTrackItem = menuLayout.findViewById(R.id.share);
            LinearLayout deleteTracksItem = menuLayout.findViewById(R.id.delete);
            LinearLayout selectAllItem = menuLayout.findViewById(R.id.select_all);
            LinearLayout deSelectAllItem = menuLayout.findViewById(R.id.deselect_all);
            LinearLayout selectIntervalItem = menuLayout.findViewById(R.id.select_range);
            LinearLayout selectInverseItem = menuLayout.findViewById(R.id.select_inverse);

            playItem.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    playSelectedItems(null);
                    menuDialog.cancel();
                }
            });
            playNextItem.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    playSelectedItemsNext(null);
                    menuDialog.cancel();
                }
            });
            addQueueItem.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    addSelectedItemsToQueue(null);
                    menuDialog.cancel();
                }
            });
            addPlaylistItem.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // The playlist chooser opens its own dialog before this menu is cancelled, so
                    // the two never stay open together.
                    openPlaylistChooserSelectedItems(anchor);
                    menuDialog.cancel();
                }
            });
            removePlaylistItem.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    removeSelectedItemsFromRecentlyPlayed(null);
                    menuDialog.cancel();
                }
            });
            shareTrackItem.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    shareSelectedItems(null);
                    menuDialog.cancel();
                }
            });
            deleteTracksItem.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    checkAndDeleteSelectedItems(null);
                    menuDialog.cancel();
                }
            });
            selectAllItem.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    selectAllItems(null);
                    menuDialog.cancel();
                }
            });
            deSelectAllItem.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    deSelectAllItems(null);
                    menuDialog.cancel();
                }
            });
            selectIntervalItem.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    selectInterval(null);
                    menuDialog.cancel();
                }
            });
            selectInverseItem.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    selectInverse(null);
                    menuDialog.cancel();
                }
            });

            AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);

            alertDialog.setView(menuLayout);
            menuDialog = alertDialog.show();
        }
        catch (Exception ignored)
        {

        }
    }

    /**
     * Popup alternative to the dialog menu. It reuses the playlist-tracks menu resource and
     * retitles its remove entry for recently played.
     */
    public void menuButtonPopupClicked(View anchor)
    {
        try
        {
            PopupMenu popupMenu = new PopupMenu(this, anchor);
            getMenuInflater().inflate(R.menu.menu_multi_select_playlist_tracks, popupMenu.getMenu());

            popupMenu.getMenu().findItem(R.id.remove_selected_from_playlist).setTitle(getString(R.string.remove_from_recently_played));

            popupMenu.show();

            // The listener is attached after show(). It is still in place before the user can pick
            // an item.
            popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener()
            {
                @Override
                public boolean onMenuItemClick(MenuItem item)
                {
                    try
                    {
                        if (item.getItemId() == R.id.select_all)
                        {
                            selectAllItems(null);
                        }
                        else if (item.getItemId() == R.id.deselect_all)
                        {
                            deSelectAllItems(null);
                        }
                        else if (item.getItemId() == R.id.select_interval)
                        {
                            selectInterval(null);
                        }
                        else if (item.getItemId() == R.id.select_inverse)
                        {
                            selectInverse(null);
                        }
                        else if (item.getItemId() == R.id.play_selected)
                        {
                            playSelectedItems(null);
                        }
                        else if (item.getItemId() == R.id.play_selected_next)
                        {
                            playSelectedItemsNext(null);
                        }
                        else if (item.getItemId() == R.id.add_selected_to_queue)
                        {
                            addSelectedItemsToQueue(null);
                        }
                        else if (item.getItemId() == R.id.add_selected_to_playlist)
                        {
                            openPlaylistChooserSelectedItems(anchor);
                        }
                        else if (item.getItemId() == R.id.remove_selected_from_playlist)
                        {
                            removeSelectedItemsFromRecentlyPlayed(null);
                        }
                        else if (item.getItemId() == R.id.share_selected)
                        {
                            shareSelectedItems(null);
                        }
                        else if (item.getItemId() == R.id.delete_selected)
                        {
                            checkAndDeleteSelectedItems(null);
                        }
                    }
                    catch (Exception ignored)
                    {

                    }
                    return true;
                }
            });
        }
        catch (Exception ignored)
        {

        }
    }

    /**
     * Sort changes need no reaction here.
     */
    @Override
    public void onSortChanged(String sortMode)
    {

    }

    public void nextButtonClicked(View view)
    {
        try
        {
            mainService.playNext();
        }
        catch (Exception ignored)
        {

        }
    }

    /**
     * Only request 1236 with RESULT_OK acts. A cancelled system dialog leaves the tracks,
     * pendingDeleteIds and this screen as they were.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 1236)
        {
            if (resultCode == Activity.RESULT_OK)
            {
                try
                {
                    mainService.removeTracks(pendingDeleteIds);
                    pendingDeleteIds.clear();
                    // The screen closes before the toast is shown. The toast uses the application
                    // context, so it stays visible after finish().
                    returnToRecentlyPlayed();
                    mainService.showToast(getApplicationContext(), getString(R.string.deleted_successfully), Toast.LENGTH_SHORT);
                }
                catch (Exception ignored)
                {

                }
            }
        }
    }

    @Override
    public void onBackPressed()
    {
        returnToRecentlyPlayed();
    }

    /**
     * Settings are read and the theme, locale, font and text size are applied before
     * super.onCreate and setContentView, so the inflated views use them. The applied copies start
     * equal to the current ones, so the first applyPreferences does not recreate.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        try
        {
            prefs = getApplicationContext().getSharedPreferences("my_settings", MODE_PRIVATE);
            language = prefs.getString("language", "system");
            appliedLanguage = language;
            appFont = prefs.getInt("app_font", 0);
            appliedFont = appFont;
            textSize = prefs.getInt("app_text_size", 100);
            appliedTextSize = textSize;
            theme = prefs.getInt("theme", 0);
            appliedTheme = theme;
            themeColorLight = prefs.getInt("theme_color_light", 0);
            appliedThemeColorLight = themeColorLight;
            themeColorDark = prefs.getInt("theme_color_dark", 0);
            appliedThemeColorDark = themeColorDark;
            dayStartTime = prefs.getFloat("day_start_time", 8.0f);
            appliedDayStartTime = dayStartTime;
            dayEndTime = prefs.getFloat("day_end_time", 20.0f);
            appliedDayEndTime = dayEndTime;
            amoledMode = prefs.getBoolean("use_amoled_in_day_night_mode", false);
            appliedAmoledMode = amoledMode;

            // applyAutoTheme returns the background index that applyWindowTheme later uses with
            // backgroundDrawables.
            backgroundIndex = MediaUtils.applyAutoTheme(this, theme, dayStartTime, dayEndTime, themeColorLight, themeColorDark, amoledMode);

            MediaUtils.setAppLocale(this, language);
            MediaUtils.applyFontStyle(this, appFont);
            MediaUtils.applyTextSizeStyle(this, textSize);
        }
        catch (Exception ignored)
        {

        }

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_multi_select_recently_played);

        rootLayout = findViewById(R.id.root);
        headerBar = findViewById(R.id.header);
        bottomBar = findViewById(R.id.bottom);

        headerText = findViewById(R.id.header_txt);
        selectCountText = findViewById(R.id.select_count_txt);

        inflater = LayoutInflater.from(this);

        // Both views are inflated without a parent. TrackPagerAdapter attaches whichever one the
        // list type selects.
        listView = (ListView) inflater.inflate(R.layout.listview, null);
        gridView = (GridView) inflater.inflate(R.layout.gridview_small, null);
        viewPager = findViewById(R.id.viewpager);

        try
        {
            selectedIds = new ArrayList();
        }
        catch (Exception ignored)
        {

        }

        albumArtImage = findViewById(R.id.album_art);
        songNameText = findViewById(R.id.song_name);
        artistNameText = findViewById(R.id.artist_name);
        playPauseImage = findViewById(R.id.play_pause);

        // The tick only reads the service. Every step is wrapped in a try because mainService is
        // unset until the bind completes.
        timer = new Timer();
        handler = new Handler();
        updateTask = new TimerTask()
        {
            @Override
            public void run()
            {
                handler.post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        try
                        {
                            // The play/pause icon follows mainService.isPlaybackActive(), and is
                            // redrawn only when that value changes.
                            if (isPlaying != mainService.isPlaybackActive())
                            {
                                isPlaying = mainService.isPlaybackActive();
                                if (isPlaying)
                                {
                                    playPauseImage.setImageResource(R.drawable.pause_1);
                                }
                                else
                                {
                                    playPauseImage.setImageResource(R.drawable.play_1);
                                }
                            }
                        }
                        catch (Exception ignored)
                        {

                        }

                        try
                        {
                            // Example: the service moves from track 5 to track 9, so currentSongId
                            // becomes 9, the title, artist and art are reloaded, and the rows
                            // redraw once. Later ticks with 9 do nothing.
                            if (currentSongId != mainService.getCurrentTrackId())
                            {
                                currentSongId = mainService.getCurrentTrackId();

                                songNameText.setText(mainService.getCurrentTrackTitle());
                                artistNameText.setText(mainService.getArtistName());
                                albumArtImage.setImageBitmap(mainService.getAlbumArtBitmap(getApplicationContext()));

                                // Redraws the rows so the adapter can re-evaluate which one is
                                // current.
                                trackAdapter.notifyDataSetChanged();
                            }
                        }
                        catch (Exception ignored)
                        {

                        }
                    }
                });
            }
        };
        // First tick after 100 ms, then every 200 ms, until onDestroy cancels the timer.
        timer.schedule(updateTask, 100, 200);
    }

    /**
     * Each connection is unbound if a bind was requested for it. The timer is cancelled so
     * no tick touches the views after destroy.
     */
    @Override
    public void onDestroy()
    {
        try
        {
            if (mainService != null)
            {
                mainService.removeListener(this);
            }
            // mainServiceIntent is set right before bindService, so a non-null value means a bind
            // was requested.
            if (mainServiceIntent != null)
            {
                unbindService(mainServiceConnection);
                mainServiceBound = false;
            }
        }
        catch (Exception ignored)
        {

        }

        try
        {
            if (preferencesServiceIntent != null)
            {
                unbindService(preferencesServiceConnection);
                prefsServiceBound = false;
            }
        }
        catch (Exception ignored)
        {

        }

        try
        {
            timer.cancel();
        }
        catch (Exception ignored)
        {

        }
        super.onDestroy();
    }

    /**
     * Replacing the intent lets restoreScrollFromIntent in the following onResume read the new
     * extras when this instance is brought back to the front.
     */
    @Override
    protected void onNewIntent(Intent intent)
    {
        try
        {
            setIntent(intent);
        }
        catch (Exception ignored)
        {

        }
        super.onNewIntent(intent);
    }

    @Override
    public void onPause()
    {
        super.onPause();
    }

    /**
     * When not bound, the binding chain starts and the main connection later restores the scroll
     * itself. When already bound, no connection callback fires again, so the extras are read here.
     */
    @Override
    public void onResume()
    {
        try
        {
            // Every onResume while unbound creates a new intent and binds again, which refreshes
            // preferencesServiceIntent for onDestroy.
            if (!mainServiceBound)
            {
                preferencesServiceIntent = new Intent(this, PreferencesService.class);

                startForegroundService(preferencesServiceIntent);
                bindService(preferencesServiceIntent, preferencesServiceConnection, BIND_AUTO_CREATE);
            }
        }
        catch (Exception ignored)
        {

        }
        // May call recreate(), in which case this instance is replaced and the new one repeats
        // these steps.
        applyPreferences();

        if (mainServiceBound)
        {
            restoreScrollFromIntent();
        }
        super.onResume();
    }

    @Override
    public void onStart()
    {
        super.onStart();
    }

    @Override
    public void onStop()
    {
        super.onStop();
    }

    /**
     * Popup variant of the playlist chooser. The menu resource supplies the make_playlist entry,
     * and each playlist is added in group 1 with its index as item id. A non-empty selection is
     * required.
     */
    public void openPlaylistChooserPopupSelectedItems(View anchor)
    {
        try
        {
            if (selectedIds.size() > 0)
            {
                PopupMenu popupMenu = new PopupMenu(this, anchor);
                getMenuInflater().inflate(R.menu.menu_add_to_playlist, popupMenu.getMenu());

                try
                {
                    for (int i = 0; i < mainService.getSortedPlaylists().size(); i++)
                    {
                        // Each item id is the playlist's position in getSortedPlaylists().
                        // addSelectedToPlaylistByIndex turns it back into a playlist. Order i + 1
                        // keeps the list order.
                        popupMenu.getMenu().add(1, i, i + 1, ((Playlist2) mainService.getSortedPlaylists().get(i)).getName());
                    }
                }
                catch (Exception ignored)
                {

                }

                popupMenu.show();
                popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener()
                {
                    @Override
                    public boolean onMenuItemClick(MenuItem item)
                    {
                        try
                        {
                            if (item.getItemId() == R.id.make_playlist)
                            {
                                showCreatePlaylistDialog();
                            }
                            else
                            {
                                addSelectedToPlaylistByIndex(item.getItemId());
                            }
                        }
                        catch (Exception ignored)
                        {

                        }
                        return true;
                    }
                });
            }
            else
            {
                mainService.showToast(getApplicationContext(), getResources().getString(R.string.no_track_selected), Toast.LENGTH_SHORT);
            }
        }
        catch (Exception ignored)
        {

        }
    }

    /**
     * Dialog variant of the playlist chooser. It builds one text row plus a divider per playlist,
     * and selection goes by name via the row tag rather than by index.
     */
    public void openPlaylistChooserSelectedItems(View anchor)
    {
        try
        {
            LayoutInflater inflater = LayoutInflater.from(this);
            LinearLayout menuLayout = (LinearLayout) inflater.inflate(R.layout.layout_dialog_menu_playlists_list, null);
            LinearLayout newPlaylist = menuLayout.findViewById(R.id.new_playlist);
            LinearLayout itemsLayout = menuLayout.findViewById(R.id.items_container);

            newPlaylist.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    showCreatePlaylistDialog();
                    playlistDialog.cancel();
                }
            });
            for (int i = 0; i < mainService.getSortedPlaylists().size(); i++)
            {
                // Inflating with menuLayout as parent but attachToRoot false gives the rows proper
                // layout params. They are then added to itemsLayout.
                TextView textView = (TextView) (inflater.inflate(R.layout.layout_playlist_item_text, menuLayout, false));
                LinearLayout dividerLayout = (LinearLayout) (inflater.inflate(R.layout.layout_playlist_item_divider, menuLayout, false));

                textView.setText(((Playlist2) mainService.getSortedPlaylists().get(i)).getName());
                textView.setTag(((Playlist2) mainService.getSortedPlaylists().get(i)).getName());
                textView.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        addSelectedToPlaylistByName((String) v.getTag());
                        playlistDialog.cancel();
                    }
                });
                itemsLayout.addView(textView);
                itemsLayout.addView(dividerLayout);
            }

            AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);

            alertDialog.setView(menuLayout);
            playlistDialog = alertDialog.show();
        }
        catch (Exception ignored)
        {

        }
    }

    /**
     * Intentionally empty; individual song menus do nothing on this screen.
     */
    public void openSongMenu(View view)
    {

    }

    /**
     * While the tick reports playing, the button calls mainService.pauseOrStopPlayback(). Otherwise it
     * calls resumePlayback().
     */
    public void playPauseButtonClicked(View view)
    {
        try
        {
            if (isPlaying)
            {
                mainService.pauseOrStopPlayback();
            }
            else
            {
                mainService.resumePlayback();
            }
        }
        catch (Exception ignored)
        {

        }
    }

    /**
     * Starts the first id in selectedIds (topmost after rebuildSelectedIds) and then makes all
     * selected ids the playback source, titled with the tracks string. The toast uses the
     * application context, so it survives finish().
     */
    public void playSelectedItems(View view)
    {
        try
        {
            if (selectedIds.size() > 0)
            {
                long[] selectedIdArray = new long[selectedIds.size()];

                for (int i = 0; i < selectedIds.size(); i++)
                {
                    selectedIdArray[i] = (long) selectedIds.get(i);
                }
                mainService.playTrackNow(selectedIdArray[0]);
                mainService.setPlaylistSource(selectedIdArray, "", getString(R.string.tracks), false, true);
                returnToRecentlyPlayed();
                mainService.showToast(getApplicationContext(), getResources().getString(R.string.playing_selected_tracks), Toast.LENGTH_SHORT);
            }
            else
            {
                mainService.showToast(getApplicationContext(), getResources().getString(R.string.no_track_selected), Toast.LENGTH_SHORT);
            }
        }
        catch (Exception ignored)
        {

        }
    }

    /**
     * Inserts the selection right after the current track via addAllToQueueNext, keeping the
     * selection order.
     */
    public void playSelectedItemsNext(View view)
    {
        try
        {
            if (selectedIds.size() > 0)
            {
                long[] selectedIdArray = new long[selectedIds.size()];

                for (int i = 0; i < selectedIds.size(); i++)
                {
                    selectedIdArray[i] = (long) selectedIds.get(i);
                }
                mainService.addAllToQueueNext(selectedIdArray);
                returnToRecentlyPlayed();
            }
            else
            {
                mainService.showToast(getApplicationContext(), getResources().getString(R.string.no_track_selected), Toast.LENGTH_SHORT);
            }
        }
        catch (Exception ignored)
        {

        }
    }

    /**
     * Delegates to the service, which decides between restarting the track and going to the
     * previous one.
     */
    public void prevButtonClicked(View view)
    {
        try
        {
            mainService.skipBackOrPrevious();
        }
        catch (Exception ignored)
        {

        }
    }

    /**
     * Opens the queue screen and leaves this one open.
     */
    public void queueClicked(View view)
    {
        try
        {
            Intent intent = new Intent(getApplicationContext(), ActivityPlayingQueue.class);
            try
            {
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            }
            catch (Exception ignored)
            {

            }

            startActivity(intent);
        }
        catch (Exception ignored)
        {

        }
    }

    /**
     * Passes the live selectedIds list to the service and then closes the screen.
     */
    public void removeSelectedItemsFromRecentlyPlayed(View view)
    {
        try
        {
            if (selectedIds.size() > 0)
            {
                mainService.removeRecentlyPlayed(selectedIds);
                returnToRecentlyPlayed();
            }
            else
            {
                mainService.showToast(getApplicationContext(), getResources().getString(R.string.no_track_selected), Toast.LENGTH_SHORT);
            }
        }
        catch (Exception ignored)
        {

        }
    }

    /**
     * Rebuilds the selection from every trackList id in list order. The counter then reads n / n.
     */
    public void selectAllItems(View view)
    {
        try
        {
            selectedIds.clear();

            for (int i = 0; i < trackList.size(); i++)
            {
                selectedIds.add(((Song) trackList.get(i)).getId());
            }
            trackAdapter.notifyDataSetChanged();
            selectCountText.setText(String.format(Locale.getDefault(), "%d / %d", selectedIds.size(), trackList.size()));
        }
        catch (Exception ignored)
        {

        }
    }

    /**
     * Selects every row between the first and last selected row. Example: trackList ids [10, 11,
     * 12, 13, 14] with 11 and 13 selected gives indices 1..3, so [11, 12, 13]. Fewer than two
     * selected leaves everything unchanged.
     */
    public void selectInterval(View view)
    {
        try
        {
            if (selectedIds.size() < 2)
            {
                return;
            }

            int firstIndex = firstSelectedIndex();
            int lastIndex = lastSelectedIndex();
            ArrayList tmpIds = new ArrayList();

            for (int i = firstIndex; i <= lastIndex; i++)
            {
                tmpIds.add(((Song) trackList.get(i)).getId());
            }
            selectedIds.clear();
            selectedIds.addAll(tmpIds);

            trackAdapter.notifyDataSetChanged();
            selectCountText.setText(String.format(Locale.getDefault(), "%d / %d", selectedIds.size(), trackList.size()));
        }
        catch (Exception ignored)
        {

        }
    }

    /**
     * Keeps only trackList ids that were not selected. Example: ids [1, 2, 3] with 2 selected
     * gives [1, 3]; selected ids missing from trackList drop out.
     */
    public void selectInverse(View view)
    {
        try
        {
            ArrayList tmpIds = new ArrayList();

            for (int i = 0; i < trackList.size(); i++)
            {
                if (!isSelected(((Song) trackList.get(i)).getId()))
                {
                    tmpIds.add(((Song) trackList.get(i)).getId());
                }
            }
            selectedIds.clear();
            selectedIds.addAll(tmpIds);

            trackAdapter.notifyDataSetChanged();
            selectCountText.setText(String.format(Locale.getDefault(), "%d / %d", selectedIds.size(), trackList.size()));
        }
        catch (Exception ignored)
        {

        }
    }

    /**
     * Closes this screen first and then opens a share chooser with one MediaStore audio URI per
     * selected id. Unlike the delete path, no id is filtered out here.
     */
    public void shareSelectedItems(View view)
    {
        try
        {
            if (selectedIds.size() > 0)
            {
                returnToRecentlyPlayed();

                ArrayList<Uri> uris = new ArrayList<>();

                for (int i = 0; i < selectedIds.size(); i++)
                {
                    uris.add(ContentUris.withAppendedId(android.provider.MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, (long) selectedIds.get(i)));
                }
                Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE);

                intent.setType("audio/*");
                intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);

                startActivity(Intent.createChooser(intent, getResources().getString(R.string.share_tracks)));
            }
            else
            {
                mainService.showToast(getApplicationContext(), getResources().getString(R.string.no_track_selected), Toast.LENGTH_SHORT);
            }
        }
        catch (Exception ignored)
        {

        }
    }

    /**
     * Starts a random selected track, sets the whole selection as the source, and sets repeat mode
     * 3 on the service. Example: 4 selected gives nextInt(4), a start index from 0 to 3.
     */
    public void shuffleButtonClicked(View view)
    {
        try
        {
            if (selectedIds.size() > 0)
            {
                long[] selectedIdArray = new long[selectedIds.size()];

                for (int i = 0; i < selectedIds.size(); i++)
                {
                    selectedIdArray[i] = (long) selectedIds.get(i);
                }
                Random random = new Random();
                int randomIndex = random.nextInt(selectedIds.size());
                long randomId = (long) (selectedIds.get(randomIndex));
                mainService.playTrackNow(randomId);
                mainService.setPlaylistSource(selectedIdArray, "", getString(R.string.tracks), false, true);
                mainService.setRepeatMode(3);
                returnToRecentlyPlayed();
            }
            else
            {
                mainService.showToast(getApplicationContext(), getResources().getString(R.string.no_track_selected), Toast.LENGTH_SHORT);
            }
        }
        catch (Exception ignored)
        {

        }
    }

    /**
     * The row's tag is a SongViewHolder holding the song id. The tapped row is restyled directly
     * instead of through notifyDataSetChanged, and the selection is then put back into list order.
     */
    public void songClicked(View view)
    {
        try
        {
            if (isSelected(((SongViewHolder) view.getTag()).songId))
            {
                // The cast to Long makes this List.remove(Object), which removes by value; with a
                // primitive long it would not compile as an index removal.
                selectedIds.remove((Long) ((SongViewHolder) view.getTag()).songId);
                ((LinearLayout) view.findViewById(R.id.selector)).setBackgroundResource(R.color.multiUnselectedColor);
                ((ImageView) view.findViewById(R.id.check_box_img)).setVisibility(View.GONE);
            }
            else
            {
                // In the grid (list type 4) the selected row gets a drawable background. In the list
                // it gets a plain colour.
                selectedIds.add(((SongViewHolder) view.getTag()).songId);
                ((LinearLayout) view.findViewById(R.id.selector)).setBackgroundResource((mainService.getRecentlyPlayedSongsListType() == 4) ? R.drawable.z_view_bk14 : R.color.multiSelectedColor);
                ((ImageView) view.findViewById(R.id.check_box_img)).setVisibility(View.VISIBLE);
            }
            rebuildSelectedIds();
            selectCountText.setText(String.format(Locale.getDefault(), "%d / %d", selectedIds.size(), trackList.size()));

            // The screen closes on an empty selection only when mainService.isCancelSelectionModeOnZero()
            // is true.
            if (mainService.isCancelSelectionModeOnZero() && selectedIds.size() == 0)
            {
                // Closing here returns the scroll position like every other exit.
                returnToRecentlyPlayed();
            }
        }
        catch (Exception ignored)
        {

        }
    }

    /**
     * A single page holds the grid for list type 4 and the list otherwise. Any other position gets
     * null.
     */
    public class TrackPagerAdapter extends PagerAdapter
    {
        /**
         * Fixed by the constructor. refreshAdapters always passes 1 with a single title.
         */
        int pageCount;
        String[] titles;

        public TrackPagerAdapter(int pageCount, String[] titles)
        {
            this.pageCount = pageCount;
            this.titles = titles;
        }

        @Override
        public int getCount()
        {
            return pageCount;
        }

        /**
         * Detaching the page lets the same list or grid instance be attached again when a new
         * adapter instantiates page 0.
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object)
        {
            ((ViewPager) container).removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object)
        {
            // Pages are the views themselves, so identity comparison matches each page to its key.
            return view == ((View) object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position)
        {
            // The returned view is also the page key that isViewFromObject compares against.
            View view = createPage(position);
            ((ViewPager) container).addView(view, 0);

            return view;
        }

        public View createPage(int position)
        {
            if (position == 0)
            {
                if (mainService.getRecentlyPlayedSongsListType() == 4)
                {
                    return gridView;
                }
                else
                {
                    return listView;
                }
            }
            return null;
        }
    }
}
