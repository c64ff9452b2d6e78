/*
 * Runs a multi-select screen over the songs of one folder. The user toggles songs in a list or
 * grid, and the selection is then played, shuffled, queued, added to a playlist, shared or deleted
 * through the bound MainService. onResume starts and binds PreferencesService. Its connection then
 * starts and binds MainService, whose connection reads the folder path from the launching intent,
 * loads that folder's songs, and restores the scroll position and first selection passed in.
 * selectedIds holds the song ids that every selection and action method reads or rewrites, and the
 * count text shows its size over the song count. The play, queue, share and playlist actions end
 * with returnToFolderSongs, which hands the scroll state back to ActivityFolderSongs and finishes
 * this activity.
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
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.model.Playlist2;
import app.model.PlaylistListener;
import app.model.Song;
import app.model.SongViewHolder;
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
 * Implements PlaylistListener so MainService can call back into this screen. The listener is added
 * when MainService connects and removed in onDestroy. A shuffle change closes the screen, a repeat
 * change rebuilds the list, and a loop change re-applies the header and bottom bar visibility.
 */
public class ActivityMultiSelectFolderSongs extends BaseActivity implements PlaylistListener {

    /**
     * Opened in onCreate on the "my_settings" file. It is read there and again in applySettings on
     * every resume, so both places must use the same keys and defaults.
     */
    SharedPreferences               settings ;
    LayoutInflater                  layoutInflater ;
    /**
     * listView and gridView are inflated in onCreate without a parent and share one songAdapter.
     * ViewPagerAdapter puts only one of them into the pager, picked by getFolderSongsListType().
     */
    ListView                        listView ;
    GridView                        gridView ;
    TextView                        headerText, selectCountText,
                                    songNameView, artistNameView ;
    ImageView                       playPauseButton, albumArtView ;
    Timer                           timer ;
    TimerTask                       timerTask ;
    Handler                         handler ;
    /**
     * Raw lists whose elements are cast at each use. songs holds Song objects from
     * getSongsByFolder, selectedIds holds boxed Long song ids, and pendingDeleteIds holds the ids
     * sent in the last delete request until the system reports the result.
     */
    ArrayList                       songs, selectedIds, pendingDeleteIds ;
    SongListAdapter2                songAdapter ;
    Intent                          mainServiceIntent, prefsServiceIntent ;
    /**
     * Scroll states taken just before refreshSongList replaces the adapters and given back to the
     * views just after, so a rebuild does not jump to the top.
     */
    Parcelable                      listState, gridState ;
    /**
     * Last track id shown in the bottom strip. The timer compares it with getCurrentTrackId() and
     * redraws title, artist, art and list only when they differ. isCurrentSong compares against
     * the same value.
     */
    long                            currentSongId = -2 ;
    /**
     * mainBound is set in the main connection callback and cleared on disconnect and in onDestroy.
     * prefsBound holds the result of bindService and is set again when the preferences service
     * connects.
     */
    boolean                         mainBound = false, prefsBound = false,
                                    initialized = false, isPlaying = false ;
    String                          folderPath ;
    ViewPager                       viewPager ;
    ViewPagerAdapter                pagerAdapter ;
    AlertDialog                     menuDialog, playlistDialog ;
    PreferencesService 				preferencesService ;
    MainService 					mainService ;

    /* ***********
     * THEME STYLING
     */

        int                             theme = 0,
                                        themeColorLight = 0,
                                        themeColorDark = 0,
                                        textSize, appFont ;
        float                           dayStartTime, dayEndTime ;
        String                          language ;
        boolean                         useAmoledFlag ;
        /**
         * Copies of the settings in effect when this instance was created. applySettings compares
         * each with a fresh read and recreates the activity on any difference.
         */
        int                             appliedTheme = 0,
                                        appliedColorLight = 0,
                                        appliedColorDark = 0,
                                        appliedAppFont,
                                        appliedTextSize ;
        /**
         * Set from MediaUtils.applyAutoTheme in onCreate and used directly as an index into
         * themeBackgrounds, so only 0, 1 or 2 picks a background.
         */
        int                             dayNightStyle = 0 ;
        float                           appliedDayStartTime,
                                        appliedDayEndTime ;
        String                          appName = "",
                                        appliedLanguage ;
        boolean                         appliedUseAmoledFlag ;
        LinearLayout                    rootLayout,
                                        headerLayout,
                                        bottomLayout ;
        /**
         * Window backgrounds indexed by dayNightStyle in applyWindowColors. The array length of
         * three bounds the index.
         */
        int[]                           themeBackgrounds = { R.drawable.z_bk_1, R.drawable.z_bk_2, R.drawable.z_bk_3 } ;

    /* ****
     * SERVICE INTERFACE
     */

        ServiceConnection mainServiceConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
                // The cast expects MainService's own binder type. If it fails, mainService stays
                // null and each later call throws into its own catch, so the screen stays inert.
                try {
                    MainService.LocalBinder binder = (MainService.LocalBinder) iBinder;
                    mainService = binder.getService();
                    mainBound = true;
                    // Registering here is what makes onShuffleChanged, onRepeatChanged and
                    // onLoopChanged run for this activity.
                    mainService.addListener(ActivityMultiSelectFolderSongs.this);
                }
                catch (Exception ex) {}

                try {
                    Intent cintent = getIntent() ;
                    // folder_path is read only here, after the service connects. The same value
                    // goes back out in returnToFolderSongs so the folder list reopens on the same
                    // folder.
                    folderPath = cintent.getStringExtra("folder_path") ;
                    headerText.setText(String.format("%s", folderPath));
                }
                catch (Exception ex) {}

                // These three calls need mainService, so they first run here once it is connected.
                // restoreSelection also needs the adapter that refreshSongList has just built, so
                // the order matters.
                updateHeaderVisibility() ;
                refreshSongList();
                restoreSelection();
            }

            @Override
            public void onServiceDisconnected(ComponentName componentName) {
                // Only the flag is cleared. mainService keeps its last reference, and the listener
                // is not removed here.
                mainBound = false;
            }
        };

        ServiceConnection prefsServiceConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
                try {
                    // Same binder pattern as the main connection. A failed cast leaves
                    // preferencesService null, and refreshSongList then cannot build its adapter.
                    PreferencesService.LocalBinder binder = (PreferencesService.LocalBinder) iBinder;
                    preferencesService = binder.getService() ;
                    prefsBound = true ;
                }
                catch (Exception ex) {}

                try {
                    // If starting or binding throws, the exception is swallowed and mainBound
                    // stays false, so the next onResume tries the preferences binding again.
                    mainServiceIntent = new Intent(getApplicationContext(), MainService.class);
                    // MainService is started as well as bound, so it keeps running after this
                    // activity unbinds. It is bound only after the preferences binder has been
                    // stored, which refreshSongList needs for getFilesDisplaySettings().
                    startForegroundService(mainServiceIntent);
                    bindService(mainServiceIntent, mainServiceConnection, Context.BIND_AUTO_CREATE);
                }
                catch (Exception ex) {}
            }

            @Override
            public void onServiceDisconnected(ComponentName componentName) {
                // Only the flag changes. onDestroy uses prefsBound to decide whether to unbind.
                prefsBound = false ;
            }
        } ;

    /* ****
     * HEADER
     */

        public void backButtonClicked (View v) {
            // Takes the same path as the system back key in onBackPressed, so scroll state is
            // handed back either way.
            returnToFolderSongs() ;
        } //"Back" button

        public void deSelectAllItems (View v) {
            try {
                // Clearing lets the adapter redraw every row as unselected, and the counter
                // becomes 0 / n. Unlike songClicked, emptying the selection here never leaves the
                // screen, whatever isCancelSelectionModeOnZero() says.
                selectedIds.clear() ;
                songAdapter.notifyDataSetChanged() ;
                selectCountText.setText(String.format(Locale.getDefault(), "%d / %d", selectedIds.size(), songs.size()));
            }
            catch (Exception ex) {}
        } //"Select None" button

    /* *****************
     * FOOTER
     */

        public void checkAndDeleteSelectedItems (View v) {
            try {
                //Check:
                if (selectedIds.size() == 0) {
                    // The warning goes through mainService. If the service is not connected yet,
                    // the call throws and the catch swallows it, so nothing appears.
                    mainService.showToast(getApplicationContext(), getResources().getString(R.string.no_track_selected), Toast.LENGTH_SHORT);
                }
                //Request deletion:
                else {
                    // This only starts a system confirmation. The ids leave the service later, in
                    // onActivityResult, and only after the system reports success.
                    requestDeleteSelected() ;
                }
            }
            catch (Exception ex) {}
        } //"Delete Selected Tracks" button

        public void addSelectedItemsToQueue (View v) {
            try {
                if (selectedIds.size() > 0) {

                    // Each boxed Long is unboxed into a primitive array in selectedIds order. A
                    // selected id that is not a Long would throw a ClassCastException, which the
                    // catch swallows.
                    long[] selectedIdsArr = new long[selectedIds.size()];
                    for (int i = 0; i < selectedIds.size(); i++) {
                        selectedIdsArr[i] = (long) selectedIds.get(i);
                    }
                    // The screen returns to the folder list only after the ids have been handed
                    // over. An empty selection takes the else branch and shows a toast instead.
                    mainService.enqueueAllLast(selectedIdsArr);

                    returnToFolderSongs();
                }
                else {
                    mainService.showToast(getApplicationContext(), getResources().getString(R.string.no_track_selected), Toast.LENGTH_SHORT);
                }
            }
            catch (Exception ex) {}
        } //"Add Selected to Queue" button

        public void playSelectedItemsNext (View v) {
            try {
                if (selectedIds.size() > 0) {

                    // Same unboxing as addSelectedItemsToQueue. The array order is the order the
                    // service receives the tracks in.
                    long[] selectedIdsArr = new long[selectedIds.size()];
                    for (int i = 0; i < selectedIds.size(); i++) {
                        selectedIdsArr[i] = (long) selectedIds.get(i);
                    }
                    // Only this call differs from addSelectedItemsToQueue. The checks, the
                    // conversion and the return afterwards are the same.
                    mainService.addAllToQueueNext(selectedIdsArr);

                    returnToFolderSongs();
                }
                else {
                    mainService.showToast(getApplicationContext(), getResources().getString(R.string.no_track_selected), Toast.LENGTH_SHORT);
                }
            }
            catch (Exception ex) {}
        } //"Play Selected Tracks Next" button

    /* *****************
     * CONTROLS
     */

        public void prevButtonClicked (View v) {
            // Each control catches its own exception, so a tap before MainService connects does
            // nothing.
            try { mainService.skipBackOrPrevious(); } catch (Exception ex) {}
        } //"play previous" button (big)

        public void playPauseButtonClicked (View v) {
            try {
                // isPlaying is the timer's last reading of isPlaybackActive(). A tap within about
                // 200 ms of a playback change therefore acts on the older state.
                if (isPlaying) {
                    mainService.pauseOrStopPlayback() ;
                } else {
                    mainService.resumePlayback() ;
                }
            }
            catch (Exception ex) {}
        } //"Play/Pause" button (big version)

        public void nextButtonClicked (View v) {
            // Forwards directly to the service. The bottom strip then updates on the next timer
            // tick when the track id changes.
            try { mainService.playNext(); } catch (Exception ex) {}
        } //"Next" button (big)

        public void bottomClicked (View v) {
            // The whole bottom strip opens the full player.
            openPlayer() ;
        } //Open player

    /* ****************
     * UTIL BUTTONS
     */

        public void menuButtonClicked (View v) {
            try {
                // Inflated without a parent because the dialog supplies the container when the
                // view is set with setView.
                LinearLayout menu = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.layout_dialog_menu_multi_select_tracks, null);

                    View        playSelectedView        = menu.findViewById(R.id.play),
                                enqueueNextView         = menu.findViewById(R.id.enqueue_next),
                                enqueueLastView         = menu.findViewById(R.id.enqueue_last),
                                addToPlaylistView       = menu.findViewById(R.id.add_to_playlist),
                                shareView               = menu.findViewById(R.id.share),
                                deleteView              = menu.findViewById(R.id.delete),
                                selectAllView           = menu.findViewById(R.id.select_all),
                                deselectAllView         = menu.findViewById(R.id.deselect_all),
                                selectIntervalView      = menu.findViewById(R.id.select_range),
                                inverseSelectionView    = menu.findViewById(R.id.select_inverse) ;

                                // Each row calls the same method as the matching button or popup
                                // item, passing null because none of those methods reads its View.
                                // It then closes the dialog through menuDialog, which
                                // builder.show() assigns before any tap can arrive.
                                playSelectedView        .setOnClickListener (new View.OnClickListener() { @Override public void onClick(View v) { playSelectedItems(null);                  menuDialog.cancel(); } }) ;
                                enqueueNextView         .setOnClickListener (new View.OnClickListener() { @Override public void onClick(View v) { playSelectedItemsNext(null);              menuDialog.cancel(); } }) ;
                                enqueueLastView         .setOnClickListener (new View.OnClickListener() { @Override public void onClick(View v) { addSelectedItemsToQueue(null);             menuDialog.cancel(); } }) ;
                                // The inner parameter is named view so that v still refers to the
                                // menu button. openPlaylistChooserSelectedItems does not read the
                                // view it gets.
                                addToPlaylistView       .setOnClickListener (new View.OnClickListener() { @Override public void onClick(View view) { openPlaylistChooserSelectedItems(v);   menuDialog.cancel(); } }) ;
                                shareView               .setOnClickListener (new View.OnClickListener() { @Override public void onClick(View v) { shareSelectedItems(null);                 menuDialog.cancel(); } }) ;
                                deleteView              .setOnClickListener (new View.OnClickListener() { @Override public void onClick(View v) { checkAndDeleteSelectedItems(null);        menuDialog.cancel(); } }) ;
                                selectAllView           .setOnClickListener (new View.OnClickListener() { @Override public void onClick(View v) { selectAllItems(null);                      menuDialog.cancel(); } }) ;
                                deselectAllView         .setOnClickListener (new View.OnClickListener() { @Override public void onClick(View v) { deSelectAllItems(null);                   menuDialog.cancel(); } }) ;
                                selectIntervalView      .setOnClickListener (new View.OnClickListener() { @Override public void onClick(View v) { selectInterval(null);                     menuDialog.cancel(); } }) ;
                                inverseSelectionView    .setOnClickListener (new View.OnClickListener() { @Override public void onClick(View v) { selectInverse(null);                      menuDialog.cancel(); } }) ;

                AlertDialog.Builder builder = new AlertDialog.Builder(this) ;
                builder.setView(menu) ;
                // The dialog is kept in a field so every row listener above can cancel it.
                menuDialog = builder.show() ;
            }
            catch (Exception ex) {}
        } //Menu button

        public void menuButtonPopupClicked (View v) {
            try {
                // The popup is anchored to the tapped view. The list of actions matches the dialog
                // from menuButtonClicked.
                PopupMenu popup = new PopupMenu(this, v);
                getMenuInflater().inflate(R.menu.menu_multi_select_tracks, popup.getMenu());
                popup.show();
                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {

                        try {
                            // Ids are compared one after another. An id not listed falls through
                            // with no action but is still reported as handled.
                            if (item.getItemId() == R.id.select_all)                        //Select all items
                            {
                                selectAllItems(null);
                            } else if (item.getItemId() == R.id.deselect_all)               //Deselect all items
                            {
                                deSelectAllItems(null);
                            } else if (item.getItemId() == R.id.select_interval)            //Select interval
                            {
                                selectInterval(null);
                            } else if (item.getItemId() == R.id.select_inverse)             //Select inverse
                            {
                                selectInverse(null);
                            } else if (item.getItemId() == R.id.play_selected)              //Play selected tracks
                            {
                                playSelectedItems(null);
                            } else if (item.getItemId() == R.id.play_selected_next)         //Play selected tracks next
                            {
                                playSelectedItemsNext(null);
                            } else if (item.getItemId() == R.id.add_selected_to_queue)      //Add selected tracks to queue
                            {
                                addSelectedItemsToQueue(null);
                            } else if (item.getItemId() == R.id.add_selected_to_playlist)   //Add selected tracks to playlist
                            {
                                // The anchor view is passed on, although the dialog-style chooser
                                // ignores it.
                                openPlaylistChooserSelectedItems(v);
                            } else if (item.getItemId() == R.id.share_selected)             //Share selected tracks
                            {
                                shareSelectedItems(null);
                            } else if (item.getItemId() == R.id.delete_selected)            //Delete selected tracks
                            {
                                checkAndDeleteSelectedItems(null);
                            }
                        }
                        catch (Exception ex) {}

                        // Returning true marks every click as consumed, including ones that
                        // matched no branch.
                        return true;
                    }
                });
            }
            catch (Exception ex) {}
        } //Menu button (Popup)

        /**
         * Plays a random selected track first and makes the whole selection the play source, then
         * returns to the folder list.
         */
        public void shuffleButtonClicked (View v) {
            try {
                if (selectedIds.size() > 0) {
                    //Collect data:
                    long[] selectedIdsArr = new long[selectedIds.size()];
                    for (int i = 0; i < selectedIds.size(); i++) {
                        selectedIdsArr[i] = (long) selectedIds.get(i);
                    }

                    //Randomly choose a song:
                    Random rand = new Random();
                    // nextInt(n) returns 0 to n-1. With three selected ids the first track is the
                    // one at index 0, 1 or 2 of selectedIds, each equally likely.
                    long songToBePlayed = (long) selectedIds.get(rand.nextInt(selectedIds.size()));

                    //Apply play settings:
                    mainService.playTrackNow(songToBePlayed);
                    // The selection becomes the play source, labelled with the folder path and the
                    // localized word for folder, after the chosen track has started. Unlike
                    // playSelectedItems, a repeat mode is set afterwards.
                    mainService.setPlaylistSource(selectedIdsArr, folderPath, getString(R.string.folder), false, true);
                    mainService.setRepeatMode(3) ;

                    //Return:
                    returnToFolderSongs();
                }
                else {
                    mainService.showToast(getApplicationContext(), getResources().getString(R.string.no_track_selected), Toast.LENGTH_SHORT);
                }
            }
            catch (Exception ex) {}
        } //"Play Shuffled" button

        /**
         * Plays the selection in its list order, starting from the first selected id.
         */
        public void playSelectedItems (View v) {
            try {
                if (selectedIds.size() > 0) {
                    //Collect data:
                    long[] selectedIdsArr = new long[selectedIds.size()];
                    for (int i = 0; i < selectedIds.size(); i++) {
                        selectedIdsArr[i] = (long) selectedIds.get(i);
                    }

                    //Apply:
                    mainService.playTrackNow(selectedIdsArr[0]);
                    // The track that starts is selectedIdsArr[0]. After a tap or a select-all it
                    // is the earliest selected song in the folder's order, because syncSelectedIds
                    // and selectAllItems keep that order.
                    mainService.setPlaylistSource(selectedIdsArr, folderPath, getString(R.string.folder), false, true);

                    //Return:
                    returnToFolderSongs();
                    // The toast is sent after finish() has been requested. It uses the application
                    // context, so it does not depend on this activity's window.
                    mainService.showToast(getApplicationContext(), getResources().getString(R.string.playing_selected_tracks), Toast.LENGTH_SHORT);
                }
                else {
                    mainService.showToast(getApplicationContext(), getResources().getString(R.string.no_track_selected), Toast.LENGTH_SHORT);
                }
            }
            catch (Exception ex) {}
        } //Play selected tracks

        public void selectInterval (View v) {
            try {
                // With fewer than two selected there is no range to fill, so the selection is left
                // as it is.
                if (selectedIds.size() < 2) {
                    return;
                }

                // Both bounds are positions in songs, not in selectedIds. Example: six songs with
                // the ones at indexes 1 and 4 selected give a new selection of the ids at 1, 2, 3
                // and 4.
                int firstIndex = indexOfFirstSelected(),
                    lastIndex = indexOfLastSelected();

                // The range is built first and then replaces the whole selection, so the result is
                // in song order with no duplicates.
                ArrayList newSelectedIds = new ArrayList() ;
                for (int i=firstIndex; i<=lastIndex; i++) {
                    newSelectedIds.add(((Song) songs.get(i)).getId()) ;
                }
                selectedIds.clear();
                selectedIds.addAll(newSelectedIds);
                songAdapter.notifyDataSetChanged() ;
                selectCountText.setText(String.format(Locale.getDefault(), "%d / %d", selectedIds.size(), songs.size()));
            }
            catch (Exception ex) {}
        } //Select interval

        public void selectInverse (View v) {
            try {
                // Only songs is walked, so ids of selected songs missing from the folder drop out.
                // Example: songs A, B, C with B selected become A and C.
                ArrayList<Long> selectedIds2 = new ArrayList<>() ;
                for (int i=0; i<songs.size(); i++) {
                    // isSelected is a linear contains over selectedIds, so this loop grows with
                    // songs times selection size.
                    if (!isSelected(((Song) songs.get(i)).getId())) {
                        selectedIds2.add(((Song) songs.get(i)).getId());
                    }
                }
                selectedIds.clear() ;
                selectedIds.addAll(selectedIds2) ;
                songAdapter.notifyDataSetChanged();
                selectCountText.setText(String.format(Locale.getDefault(), "%d / %d", selectedIds.size(), songs.size()));
            }
            catch (Exception ex) {}
        } //Select inverse

        public void addSelectedToPlaylistByName (String playlistName) {
            // The selectedIds list itself is handed to the service here, not a converted array as
            // in the queue actions.
            try {
                //Add selected tracks to playlist:
                mainService.addSongsToPlaylist(playlistName, selectedIds);
                //Return:
                returnToFolderSongs();
            }
            catch (Exception ex) {}
        } //Add selected tracks to playlist (by name)

        /**
         * playlistIndex is the item id given in openPlaylistChooserPopupSelectedItems, which is
         * the position in getSortedPlaylists().
         */
        public void addSelectedToPlaylistByIndex (int playlistIndex) {
            // An index past the end of getSortedPlaylists() throws inside get. The catch then
            // keeps the screen open and adds nothing.
            try {
                //Add selected tracks to playlist:
                mainService.addSongsToPlaylist(((Playlist2) mainService.getSortedPlaylists().get(playlistIndex)).getName(), selectedIds);
                //Return:
                returnToFolderSongs();
            }
            catch (Exception ex) {}
        } //Add selected tracks to playlist (by index)

        public void openPlaylistChooserSelectedItems (View v) {
            try {
                // One inflater builds the dialog, its playlist rows and their dividers.
                LayoutInflater inflaterDialog = LayoutInflater.from(this);
                LinearLayout listPlaylists = (LinearLayout) inflaterDialog.inflate(R.layout.layout_dialog_menu_playlists_list, null);

                    // The new-playlist row sits outside items_container, so it stays in place
                    // while the playlist rows are added below it.
                    View                    newPlaylistView = listPlaylists.findViewById(R.id.new_playlist) ;
                    ViewGroup itemsContainerView = listPlaylists.findViewById(R.id.items_container) ;
                                newPlaylistView.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // Opens the name dialog before closing this chooser.
                                        // playlistDialog is assigned by builderDialog.show()
                                        // before any tap can arrive.
                                        showCreatePlaylistDialog() ;
                                        playlistDialog.cancel();
                                    }
                                });

                    // getSortedPlaylists() is called again on each pass and for each row. The
                    // text, tag and count only line up if it returns the same list each time.
                    for (int i=0; i<mainService.getSortedPlaylists().size(); i++) {
                        // Inflating against listPlaylists with attach set to false only gives the
                        // rows layout parameters. They are attached to items_container below.
                        TextView item = (TextView) inflaterDialog.inflate(R.layout.layout_playlist_item_text, listPlaylists, false);
                        LinearLayout divider = (LinearLayout) inflaterDialog.inflate(R.layout.layout_playlist_item_divider, listPlaylists, false) ;

                        item.setText( ((Playlist2) mainService.getSortedPlaylists().get(i)).getName() );
                        // The name is stored as the tag so the click handler adds by name, not by
                        // position.
                        item.setTag( ((Playlist2) mainService.getSortedPlaylists().get(i)).getName() );
                        item.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                addSelectedToPlaylistByName((String) v.getTag());
                                playlistDialog.cancel();
                            }
                        });
                        // Each playlist row is followed by its own divider, including the last
                        // row.
                        itemsContainerView.addView(item) ;
                        itemsContainerView.addView(divider) ;
                    }

                AlertDialog.Builder builderDialog = new AlertDialog.Builder(this);
                builderDialog.setView(listPlaylists);
                // The chooser is kept in a field so the row and new-playlist listeners can cancel
                // it.
                playlistDialog = builderDialog.show();
            }
            catch (Exception ex) {}
        } //Open 'playlist chooser' menu (for multiple tracks)

        public void openPlaylistChooserPopupSelectedItems(View v) {

            try {
                // Unlike the dialog chooser, this popup checks for an empty selection first.
                if (selectedIds.size() > 0) {

                    PopupMenu popup = new PopupMenu(this, v);
                    getMenuInflater().inflate(R.menu.menu_add_to_playlist, popup.getMenu());
                    try {
                        // Each playlist gets group 1 and an item id equal to its index in
                        // getSortedPlaylists(). addSelectedToPlaylistByIndex depends on that id being
                        // the index. The order i + 1 places playlists after the inflated items.
                        for (int i = 0; i < mainService.getSortedPlaylists().size(); i++)
                            popup.getMenu().add(1, i, i + 1, ((Playlist2) mainService.getSortedPlaylists().get(i)).getName());
                    } catch (Exception ex) {
                    }

                    // The listener is set right after show() on the main thread, before any tap
                    // can be handled.
                    popup.show();
                    popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem item) {

                            try {
                                // make_playlist comes from the inflated menu. Every other id is
                                // treated as a playlist index, as set in the loop above.
                                if (item.getItemId() == R.id.make_playlist) {
                                    showCreatePlaylistDialog();
                                }
                                else {
                                    // The item id is the playlist's position, and
                                    // addSelectedToPlaylistByIndex looks the name up again.
                                    addSelectedToPlaylistByIndex(item.getItemId());
                                }
                            }
                            catch (Exception ex) {}

                            return true ;
                        }
                    });
                }
                else {
                    mainService.showToast(getApplicationContext(), getResources().getString(R.string.no_track_selected), Toast.LENGTH_SHORT);
                }
            }
            catch (Exception ex) {}
        } //Open 'playlist chooser' menu (for multiple tracks) (Popup)

        public void shareSelectedItems (View v) {
            try {
                if (selectedIds.size() > 0) {
                    // returnToFolderSongs starts the folder list and finishes this activity first,
                    // but the chooser is still started from this activity afterwards.
                    returnToFolderSongs();
                    ArrayList<Uri> filesToSend = new ArrayList<>();
                    for (int i = 0; i < selectedIds.size(); i++) {
                        Uri contentUri = ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, (long) selectedIds.get(i));
                        filesToSend.add(contentUri);
                    }

                    Intent share = new Intent(Intent.ACTION_SEND_MULTIPLE);
                    share.setType("audio/*");
                    share.putParcelableArrayListExtra(Intent.EXTRA_STREAM, filesToSend);
                    // The chooser title is the localized share_tracks string. The list of URIs
                    // travels in EXTRA_STREAM.
                    startActivity(Intent.createChooser(share, getResources().getString(R.string.share_tracks)));
                }
                else {
                    mainService.showToast(getApplicationContext(), getResources().getString(R.string.no_track_selected), Toast.LENGTH_SHORT);
                }
            }
            catch (Exception ex) {}
        } //"Share" button

        /**
         * A tap on a song's row menu does nothing on this screen.
         */
        public void openSongMenu (View v) {}

    /* ****************
     * LIST
     */

        public void songClicked (View v) {
            try {
                //Add/Remove selected item:
                if (isSelected(((SongViewHolder) v.getTag()).songId)) {
                    // The cast to Long makes this call remove(Object), which drops the id. With a
                    // plain long it would call remove(int) and treat the id as a position.
                    selectedIds.remove((Long) ((SongViewHolder) v.getTag()).songId);

                    // The tapped row is restyled directly instead of through notifyDataSetChanged,
                    // so only that row is redrawn.
                    LinearLayout item = (LinearLayout) v.findViewById(R.id.selector) ;
                    item.setBackgroundResource(R.color.multiUnselectedColor);

                    ImageView checkBox = (ImageView) v.findViewById(R.id.check_box_img) ;
                    checkBox.setVisibility(View.GONE) ;
                }
                else {
                    selectedIds.add(((SongViewHolder) v.getTag()).songId);

                    LinearLayout item = (LinearLayout) v.findViewById(R.id.selector) ;
                    // List type 4 is the grid, as in ViewPagerAdapter.getPage. It uses a drawable
                    // background instead of the plain selected colour.
                    if (mainService.getFolderSongsListType() == 4) item.setBackgroundResource(R.drawable.z_view_bk14) ;
                    else                                item.setBackgroundResource(R.color.multiSelectedColor);

                    ImageView checkBox = (ImageView) v.findViewById(R.id.check_box_img) ;
                    checkBox.setVisibility(View.VISIBLE) ;
                }

                // Re-sorts the selection into song order after the append, so the play and queue
                // actions follow the order of the list.
                syncSelectedIds();
                // The counter shows the selection size over the number of songs, for example "3 /
                // 12".
                selectCountText.setText(String.format(Locale.getDefault(), "%d / %d", selectedIds.size(), songs.size()));

                //Return if all items are deselected (when enabled):
                if (mainService.isCancelSelectionModeOnZero() && selectedIds.size() == 0) {
                    // Emptying the selection returns to the folder list only while
                    // isCancelSelectionModeOnZero() is true. Otherwise the screen stays open with "0 / n".
                    returnToFolderSongs() ;
                }
            }
            catch (Exception ex) {}
        } //Toggle selection of a song

    /* ****************
     * AUX
     */

        @Override
        public void onShuffleChanged(boolean value) {
            // A shuffle change closes the screen directly, without handing scroll state back
            // through returnToFolderSongs.
            finish();
        }

        @Override
        public void onRepeatChanged(boolean value) {
            // Rebuilds the songs and the adapter. selectedIds is not touched, so the selection
            // stays.
            refreshSongList() ;
        }

        @Override
        public void onLoopChanged(boolean value) {
            // Re-reads the bar settings from the service and shows or hides the views to match.
            updateHeaderVisibility();
        }

        @Override
        public void onSortChanged(String value) {}

        public void updateHeaderVisibility() {
            try {
                // The header margin view is shown exactly when the extended header is hidden, so
                // one of the two always takes up the space.
                findViewById(R.id.extended_header_bar).setVisibility(mainService.isShowExtendedHeaderBar() ? View.VISIBLE : View.GONE);
                findViewById(R.id.header_2_divider).setVisibility(mainService.isShowExtendedHeaderBar() ? View.VISIBLE : View.GONE);
                findViewById(R.id.header_margin_bottom).setVisibility(mainService.isShowExtendedHeaderBar() ? View.GONE : View.VISIBLE);
                // The bottom bar and its divider follow the same isShowExtendedBottomBar()
                // setting.
                findViewById(R.id.extended_bottom_bar).setVisibility(mainService.isShowExtendedBottomBar() ? View.VISIBLE : View.GONE);
                // Floating buttons appear only with the extended header bar off and only when enabled for
                // lists.
                findViewById(R.id.floating_buttons_container).setVisibility(!mainService.isShowExtendedHeaderBar() && mainService.isShowFloatingButtonsInLists() ? View.VISIBLE : View.GONE);
                findViewById(R.id.bottom_1_divider).setVisibility(mainService.isShowExtendedBottomBar() ? View.VISIBLE : View.GONE);
            }
            catch (Exception ex) {}
        }

        public void showCreatePlaylistDialog() {
            try {
                LinearLayout createNewPlaylist = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.layout_dialog_create_playlist, null);
                // editText is captured by the OK listener, which reads it when the button is
                // pressed.
                EditText editText = (EditText) createNewPlaylist.findViewById(R.id.edit_text) ;
                AlertDialog.Builder alert = new AlertDialog.Builder(this);
                alert.setView(createNewPlaylist);
                alert.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // trim() turns a name made only of spaces into an empty string, which is
                        // refused with a toast.
                        String playlistName = editText.getText().toString().trim();

                        if (!playlistName.isEmpty()) {
                            // Creates the playlist already filled with the selection. Only this
                            // path returns to the folder list, while an empty name leaves the
                            // screen open.
                            mainService.createPlaylistWithSongs(selectedIds, playlistName);
                            returnToFolderSongs();
                        }
                        else {
                            try {
                                mainService.showToast(getApplicationContext(), getString(R.string.empty_name), Toast.LENGTH_SHORT);
                            }
                            catch (Exception ex) {}
                        }

                        // The dialog closes on both paths, including after an empty name.
                        dialog.cancel() ;
                    }
                });
                alert.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.cancel();
                    }
                });
                // Shown directly without keeping a reference, because only its own buttons need to
                // close it.
                alert.show();
            }
            catch (Exception ex) {}
        } //Add selected tracks to a new playlist

        public boolean isSelected(long id) {
            // contains boxes id to a Long, so the match uses Long.equals against the stored boxed
            // ids.
            return selectedIds.contains(id) ;
        } //Return true if song is selected

        public boolean isCurrentSong (long id) {
            // Compares with the id last seen by the timer, so a track change shows up here within
            // about 200 ms.
            return id==currentSongId ;
        } //Return true if song is current

        public void syncSelectedIds() {
            try {
                // Walks songs and keeps the ids that are selected, so the result is in song order
                // and holds only ids present in the folder. Duplicate entries collapse to one per
                // song. Example: selection [5, 2] over songs with ids 2, 3 and 5 becomes [2, 5].
                ArrayList<Long> selectedIds2 = new ArrayList<>();
                for (int i = 0; i < songs.size(); i++) {
                    if (isSelected(((Song) songs.get(i)).getId())) {
                        selectedIds2.add(((Song) songs.get(i)).getId());
                    }
                }
                // The new order is copied back into the same selectedIds list object.
                selectedIds.clear();
                selectedIds.addAll(selectedIds2);
            }
            catch (Exception ex) {}
        } //Keeps 'selectedIds' in song order, and only allows IDs of existing songs to remain in it

        public void refreshSongList() {
            //Collect data for listView's state:
                try {
                    // Read before the adapters are replaced, because setting a new adapter resets
                    // a view's scroll position.
                    listState = listView.onSaveInstanceState();
                    gridState = gridView.onSaveInstanceState();
                }
                catch (Exception ex) {}

            //Prepare songs array and adapter:
                //Configure pager:
                    pagerAdapter = new ViewPagerAdapter(1, new String[]{getString(R.string.tracks)});
                    // A one-page pager is rebuilt every refresh. Its only page is the grid or list
                    // chosen by getFolderSongsListType().
                    viewPager.setAdapter(pagerAdapter);
                //Inform adapter about song list:
                    try {
                        // A new list is made on each refresh, so the old adapter keeps its own. If
                        // getSongsByFolder throws, songs stays empty and the views show nothing.
                        songs = new ArrayList<>();
                        songs.addAll(mainService.getSongsByFolder(folderPath));
                    }
                    catch (Exception ex) {}
                    try {
                        // One adapter backs both views, and only one of them is in the pager.
                        // Display settings come from preferencesService, which is why the
                        // preferences binding has to finish before this runs.
                        songAdapter = new SongListAdapter2(this, songs, mainService.getFolderSongsListType(), preferencesService.getFilesDisplaySettings(), mainService.isReadEmbeddedAlbumArts(), mainService.isJAudioTagger(), mainService.isReadAlbumArtsFromFilePaths(),
                                mainService.isHighlightPlayingTrackInLists(), mainService.isLoadAlbumArtsInLists(), mainService.isExtraSpacingInListMenu(), false);
                        //Set up listView:
                        listView.setAdapter(songAdapter);
                        gridView.setAdapter(songAdapter);
                    }
                    catch (Exception ex) {}

            //Apply listView's previous state:
                try {
                    // Reapplies the states taken before the rebuild, which brings back the scroll
                    // place when the song list has not changed.
                    listView.onRestoreInstanceState(listState);
                    gridView.onRestoreInstanceState(gridState);
                }
                catch (Exception ex) {}
        } //Refresh song list

        public void restoreSelection() {
            try {
                //Collect data regarding item position:
                int indexS1 = getIntent().getIntExtra("tmp1", -1),
                    indexS2 = getIntent().getIntExtra("tmp2",-1) ;
                getIntent().getParcelableExtra("tmp5");
                // tmp1 and tmp2 are a first visible position and that row's top offset in pixels,
                // in the form returnToFolderSongs writes them. tmp3 is a song id. -1 means absent
                // for all three.
                long item = getIntent().getLongExtra("tmp3", -1L) ;
                //Remove unnecessary extras:
                getIntent().removeExtra("tmp1") ;
                getIntent().removeExtra("tmp2") ;
                getIntent().removeExtra("tmp3") ;
                getIntent().removeExtra("tmp5") ;
                getIntent().removeExtra("intent_extra") ;

                //Set selection:
                if (indexS1 != -1) {
                    // The grid takes only the position. The list also uses the pixel offset so the
                    // row lands at its old height.
                    if (mainService.getFolderSongsListType() == 4)     gridView.setSelection(indexS1);
                    else                                    listView.setSelectionFromTop(indexS1, indexS2);
                }

                //Perform first selection if any:
                if (item != -1L && !isSelected(item)) {
                    // tmp3 is the id of the item that opened this screen. It is appended
                    // unless already selected, and -1 means none.
                    selectedIds.add(item);
                    // The counter and the rows are refreshed only when an id was actually added.
                    songAdapter.notifyDataSetChanged();
                    selectCountText.setText(String.format(Locale.getDefault(), "%d / %d", selectedIds.size(), songs.size()));
                }
            }
            catch (Exception ex) {}
        } //Restore selection (when needed)

        public void selectAllItems (View v) {
            try {
                // Clearing first avoids duplicate ids. The result is every song id in song order,
                // so the counter reads n / n.
                selectedIds.clear();
                for (int i = 0; i < songs.size(); i++) {
                    selectedIds.add(((Song) songs.get(i)).getId());
                }
                songAdapter.notifyDataSetChanged();
                selectCountText.setText(String.format(Locale.getDefault(), "%d / %d", selectedIds.size(), songs.size()));
            }
            catch (Exception ex) {}
        } //Select all items

        /**
         * pendingDeleteIds copies the selected ids that get a URI.
         * onActivityResult removes that copy once the system reports success.
         */
        private void requestDeleteSelected() {
            //Collect selected songs' IDs in a list:
            pendingDeleteIds = new ArrayList<>() ;

            //Prepare URIs:
            List<Uri> list = new ArrayList<>();
            // Only ids above zero become MediaStore URIs and are kept for removal. Any others are
            // only counted.
            for (int i = 0; i < selectedIds.size(); i++) {
                if ( (long) selectedIds.get(i) > 0) {
                    Uri contentUri = ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, (long) selectedIds.get(i));
                    list.add(contentUri);
                    pendingDeleteIds.add(selectedIds.get(i)) ;
                }
            }
            // Example: five selected ids with one not above zero give four URIs and a message
            // formatted with the count 1.
            if (list.size() < selectedIds.size()) {
                mainService.showToastMessage(String.format(Locale.getDefault(), getString(R.string.no_write_permission_for_this_many_files), selectedIds.size() - list.size())) ;
            }

            //Ask the system to delete the files:
            if (list.size() > 0) {
                // The sub-list covers the whole list, so the request holds every prepared URI.
                List<Uri> list2 = list.subList(0, list.size());
                // MediaStore.createDeleteRequest returns a PendingIntent for the system's
                // confirmation dialog. The files are deleted only if the user agrees there.
                PendingIntent pi = MediaStore.createDeleteRequest(getContentResolver(), list2);
                try {
                    // 1236 is the request code that onActivityResult checks for. If starting
                    // fails, the exception is swallowed and pendingDeleteIds stays filled.
                    startIntentSenderForResult(pi.getIntentSender(), 1236, null, 0, 0, 0);
                } catch (Exception e) {
                }
            }
        } //Delete the selected items (the system asks for confirmation)

        public void openPlayer() {
            try {
                Intent intent = new Intent(getApplicationContext(), ActivityPlayer.class);
                // REORDER_TO_FRONT brings an existing player activity forward instead of stacking
                // a second one.
                try { intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT); } catch (Exception ex) {}
                startActivity(intent);
            }
            catch (Exception ex) {}
        } //Open main player

        public void applyWindowColors(Activity activity) {
            try {
                Window window = activity.getWindow();
                // This flag is needed for setStatusBarColor and setNavigationBarColor to take
                // effect.
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setStatusBarColor(activity.getResources().getColor(R.color.topStatusBarColorMax));
                window.setNavigationBarColor(activity.getResources().getColor(R.color.bottomNavColorMax));
                // dayNightStyle chooses one of the three backgrounds. A value outside 0 to 2
                // throws, and the catch leaves the default window background.
                window.setBackgroundDrawableResource(themeBackgrounds[dayNightStyle]);
            }
            catch (Exception ex) {}
        } //Applies the correct window colors to the status bar, navigation bar, etc.

        /**
         * Returns the first position in songs whose id is selected, or -1 when none is.
         */
        public int indexOfFirstSelected() {
            for (int i=0; i < songs.size(); i++) {
                if (isSelected(((Song) songs.get(i)).getId())) {
                    return i ;
                }
            }
            return -1 ;
        } //Return index of first selected item

        public int indexOfLastSelected() {
            // Same search from the end. Together with indexOfFirstSelected it gives the bounds
            // selectInterval fills.
            for (int i=(songs.size() - 1); i >= 0; i--) {
                if (isSelected(((Song) songs.get(i)).getId())) {
                    return i ;
                }
            }
            return -1 ;
        } //Return index of last selected item

        public void returnToFolderSongs() {
            try {
                //Get item position (list):
                int indexS1 = 0, indexS2 = 0 ;
                Parcelable listState1 = null ;
                // getChildAt(0) is null when the view has no rows. The call then throws and
                // ActivityFolderSongs is not started, but finish() below still runs.
                if (mainService.getFolderSongsListType() == 4)   { indexS1 = gridView.getFirstVisiblePosition() ; indexS2 = gridView.getChildAt(0).getTop() ; listState1 = gridView.onSaveInstanceState() ; }
                else                                        { indexS1 = listView.getFirstVisiblePosition() ; indexS2 = listView.getChildAt(0).getTop() ; listState1 = listView.onSaveInstanceState() ; }

                //Open 'FolderSongs' activity:
                Intent intent = new Intent(getApplicationContext(), ActivityFolderSongs.class);
                try {
                    // These are the same keys that restoreSelection reads on this screen.
                    intent.putExtra("tmp1", indexS1) ;
                    intent.putExtra("tmp2", indexS2) ;
                    intent.putExtra("tmp5", listState1) ;
                    // Tells the receiving activity which screen sent it back.
                    intent.putExtra("intent_extra", "multiselect_folder_songs") ;
                    intent.putExtra("folder_path", folderPath) ;
                    // With REORDER_TO_FRONT, an existing ActivityFolderSongs is brought forward
                    // and gets these extras through onNewIntent.
                    intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                }
                catch (Exception ex) {}
                startActivity(intent);
            }
            catch (Exception ex) {}

            //Finish current activity:
            finish() ;
        } //Returns to the folder's song list

    /* ****
     * MAIN
     */

        @Override
        protected void onCreate (Bundle savedInstanceState) {
            //Apply theme (colors):
            try {
                //Collect setting data:
                    settings = getApplicationContext().getSharedPreferences("my_settings", Context.MODE_PRIVATE);

                    // Each setting is kept twice: the value just read and the applied copy that
                    // applySettings later compares against.
                    language = settings.getString("language", "system") ;
                    appliedLanguage = language ;

                    appFont = settings.getInt("app_font", 0) ;
                    appliedAppFont = appFont ;

                    textSize = settings.getInt("app_text_size", 100) ;
                    appliedTextSize = textSize ;

                    theme = settings.getInt("theme", 0);
                    appliedTheme = theme;

                    themeColorLight = settings.getInt("theme_color_light", 0);
                    appliedColorLight = themeColorLight ;
                    themeColorDark  = settings.getInt("theme_color_dark", 0);
                    appliedColorDark = themeColorDark ;

                    dayStartTime    = settings.getFloat("day_start_time", 8);
                    appliedDayStartTime = dayStartTime ;
                    dayEndTime      = settings.getFloat("day_end_time", 20);
                    appliedDayEndTime = dayEndTime ;

                    useAmoledFlag = settings.getBoolean("use_amoled_in_day_night_mode", false);
                    appliedUseAmoledFlag = useAmoledFlag;

                //Apply:
                    dayNightStyle = MediaUtils.applyAutoTheme (this, theme, dayStartTime, dayEndTime, themeColorLight, themeColorDark, useAmoledFlag) ;
                    // The locale, font and text size are applied along with the theme, all before
                    // the content view exists.
                    MediaUtils.setAppLocale (this, language) ;
                    MediaUtils.applyFontStyle (this, appFont) ;
                    MediaUtils.applyTextSizeStyle (this, textSize) ;
            }
            catch (Exception ex) {}

            // super.onCreate and setContentView come after the theme, locale, font and text size
            // are applied, so the inflated views use them.
            super.onCreate(savedInstanceState) ;
            setContentView(R.layout.activity_multi_select_folder_songs) ;

            //Find views (ROOMS):
                rootLayout = (LinearLayout) findViewById(R.id.root) ;
                headerLayout = (LinearLayout) findViewById(R.id.header) ;
                bottomLayout = (LinearLayout) findViewById(R.id.bottom) ;

                    headerText = (TextView) findViewById(R.id.header_txt) ;
                    selectCountText = (TextView) findViewById(R.id.select_count_txt) ;

                        layoutInflater = LayoutInflater.from(this);
                        // Both views are inflated without a parent. The pager attaches one of them
                        // later in instantiateItem.
                        listView = (ListView) layoutInflater.inflate(R.layout.listview, null);
                        gridView = (GridView) layoutInflater.inflate(R.layout.gridview_small, null);
                        viewPager = (ViewPager) findViewById(R.id.viewpager);

                                                // The selection list is created once per instance,
                                                // so selections survive refreshSongList but not
                                                // recreate().
                                                try { selectedIds = new ArrayList<>() ; } catch (Exception ex) {}

                    albumArtView = (ImageView) findViewById(R.id.album_art) ;
                    songNameView = (TextView) findViewById(R.id.song_name) ;
                    artistNameView = (TextView) findViewById(R.id.artist_name) ;
                    playPauseButton = (ImageView) findViewById(R.id.play_pause) ;

            //Update interface:
                //Prepare timer:
                timer = new Timer();
                // The Handler is created on the main thread, so runnables posted from the Timer's
                // own thread touch the views on the main thread.
                handler = new Handler();
                timerTask = new TimerTask() {
                    @Override
                    public void run() {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    //Update play/pause button:
                                    if (isPlaying != mainService.isPlaybackActive()) {
                                        isPlaying = mainService.isPlaybackActive();
                                        if (isPlaying) {
                                            playPauseButton.setImageResource(R.drawable.pause_1);
                                        } else {
                                            playPauseButton.setImageResource(R.drawable.play_1);
                                        }
                                    }
                                }
                                catch (Exception ex) {}
                                try {
                                    //Update song info:
                                    if (currentSongId != mainService.getCurrentTrackId()) {
                                        // The new id is stored first, so the strip and the list
                                        // redraw once per track change.
                                        currentSongId = mainService.getCurrentTrackId();
                                        //Title and artist:
                                        songNameView.setText(mainService.getCurrentTrackTitle());
                                        artistNameView.setText(mainService.getArtistName());
                                        //Album art:
                                        albumArtView.setImageBitmap(mainService.getAlbumArtBitmap(getApplicationContext()));
                                        //Refresh list:
                                        songAdapter.notifyDataSetChanged();
                                    }
                                }
                                catch (Exception ex) {}
                            }
                        });
                    }
                };
                // The first tick comes after 100 ms, then one every 200 ms until onDestroy cancels
                // the timer.
                timer.schedule(timerTask, (long) 100, (long) 200);
        }

        @Override
        protected void onNewIntent(Intent intent) {
            // Storing the new intent lets restoreSelection in onResume read the extras it carries.
            try { setIntent(intent); } catch (Exception ex) {}
            super.onNewIntent(intent);
        }

        @Override
        public void onStart() {
            super.onStart();
        } //Start

        @Override
        public void onResume() {
            //Bind to preference service:
                try {
                    // Only mainBound is checked. While the main service is unbound, every resume
                    // starts and binds the preferences service again.
                    if (!mainBound) {
                        prefsServiceIntent = new Intent(this, PreferencesService.class);
                        startForegroundService(prefsServiceIntent);
                        // prefsBound takes bindService's return value, which says whether the bind
                        // request was accepted, before the connection callback runs.
                        prefsBound = bindService(prefsServiceIntent, prefsServiceConnection, Context.BIND_AUTO_CREATE);
                    }
                }
                catch (Exception ex) {}

            //Apply changes made in settings:
                applySettings();

            //Restore selection (if any; otherwise, nothing will happen):
                if (mainBound) {
                    // On the first resume the service is not bound yet, so the connection callback
                    // runs restoreSelection instead.
                    restoreSelection();
                }

            super.onResume();
        } //Resume (may be after recreation)

        @Override
        public void onPause() {
            super.onPause();
        } //Pause

        @Override
        public void onStop() {
            super.onStop();
        } //Stop

        @Override
        public void onDestroy() {
            try {
                // The main service is unbound only when it is bound. The preferences connection
                // is released separately, so it is unbound even if the main service never
                // connected.
                if (mainBound) {
                    // The listener is removed before unbinding, so the service stops calling back
                    // into this finished activity.
                    mainService.removeListener(this);
                    unbindService(mainServiceConnection) ;
                    mainBound = false ;
                }
                if (prefsBound) {
                    unbindService(prefsServiceConnection) ;
                    prefsBound = false ;
                }
            }
            catch (Exception ex) {}

            // Stops the periodic updates, which would otherwise keep posting work to views of a
            // destroyed activity.
            try { timer.cancel() ; } catch (Exception ex) {}

            super.onDestroy();
        } //Destroy

        @Override
        public void onActivityResult (int requestCode, int resultCode, Intent data) {
            // The superclass runs first. Only the delete request code is handled here.
            super.onActivityResult(requestCode, resultCode, data) ;

            //Pending-request to delete the selected items complete:
            if (requestCode == 1236 && resultCode == RESULT_OK) {
                try {
                    // Drops the deleted ids from the service's data, then clears the list so a
                    // repeated result removes nothing more.
                    mainService.removeTracks(pendingDeleteIds) ;
                    pendingDeleteIds.clear() ;

                    // Returns to the folder list before the success toast, which uses the
                    // application context.
                    returnToFolderSongs() ;
                    mainService.showToast(getApplicationContext(), getString(R.string.deleted_successfully), Toast.LENGTH_SHORT) ;
                }
                catch (Exception ex) {}
            }
        }

        public void applySettings () {
            try {
                //Collect setting data:
                    theme = settings.getInt("theme", 0) ;
                    themeColorLight = settings.getInt("theme_color_light", 0);
                    themeColorDark  = settings.getInt("theme_color_dark", 0);
                    language = settings.getString("language", "system") ;
                    appFont = settings.getInt("app_font", 0) ;
                    textSize = settings.getInt("app_text_size", 100) ;
                    dayStartTime    = settings.getFloat("day_start_time", 8);
                    dayEndTime      = settings.getFloat("day_end_time", 20);
                    useAmoledFlag = settings.getBoolean("use_amoled_in_day_night_mode", false);
                //Apply colors:
                    applyWindowColors(this) ;
                //Recreate if changes were made to colors:
                    if (appliedTheme != theme || appliedColorLight != themeColorLight || appliedAppFont != appFont || !appliedLanguage.equals(language) ||
                        appliedColorDark != themeColorDark || appliedDayStartTime != dayStartTime || appliedTextSize != textSize || appliedDayEndTime != dayEndTime ||
                        appliedUseAmoledFlag != useAmoledFlag
                    ) {
                        // The applied copies are updated before recreate(). The new instance reads
                        // everything again in onCreate and starts with matching copies.
                        appliedTheme = theme ;
                        appliedColorLight = themeColorLight ;
                        appliedColorDark = themeColorDark ;

                        appliedDayStartTime = dayStartTime ;
                        appliedDayEndTime = dayEndTime ;

                        appliedUseAmoledFlag = useAmoledFlag ;

                        appliedAppFont = appFont ;

                        appliedLanguage = language ;

                        appliedTextSize = textSize ;

                        // recreate() rebuilds the activity with the new theme, font, size and
                        // locale. The selection in selectedIds is not carried over.
                        recreate() ;
                    }
            }
            catch (Exception ex) {}
        }

        @Override
        public void onBackPressed () {
            // The system back key leaves through the same handoff as the header back button.
            returnToFolderSongs() ;
        } //Back button

    /**
     * A fixed-count adapter. The activity creates it with count 1, so only position 0 is ever
     * requested.
     */
    public class ViewPagerAdapter extends PagerAdapter {

        int                 pageCount ;
        String[]            titles ;

        /**
         * titles is stored but never read in this class.
         */
        public ViewPagerAdapter(int pages, String[] titles1) {
            pageCount = pages ;
            titles = titles1 ;
        }

        /**
         * Returns the shared gridView or listView instead of inflating a new view, so the same
         * view object moves from one pager adapter to the next.
         */
        public View         getPage (int n) {
            if (n == 0) {
                if (mainService.getFolderSongsListType() == 4) return gridView ;
                else                                return listView ;
            }
            else {
                return null ;
            }
        }

        /**
         * Removing the view lets a later instantiateItem add it again, since a view that already
         * has a parent cannot be added twice.
         */
        @Override
        public void destroyItem 		(ViewGroup container, int position, Object object) {
            ((ViewPager) container).removeView( (View) object );
        }

        @Override
        public int getCount 			() {
            // Returns the page count given to the constructor.
            return pageCount;
        }

        @Override
        public Object instantiateItem 	(ViewGroup container, int position) {
            // The chosen view is added to the pager and also returned as the page's key object.
            View view = getPage(position) ;

            ((ViewPager) container).addView(view, 0);
            return view ;
        }

        @Override
        public boolean isViewFromObject 	(View view, Object object) {
            // Each page's key object is its own view, so an identity check matches them.
            return view == ((View) object);
        }
    }
}
