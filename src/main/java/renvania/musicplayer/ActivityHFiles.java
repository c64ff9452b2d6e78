/*
 * Shows the audio library as a folder tree. Each reload takes the tracks from the bound
 * MainService, collects the folders that hold songs plus all their ancestors, and then shows the
 * subfolders and songs of currentFolderPath. These appear in one ListView or GridView inside a
 * single-page ViewPager. Binding is chained: onResume binds PreferencesService, whose connection
 * binds MainService, whose connection registers this activity as a listener and builds the list. A
 * 200 ms timer copies the service's play state, position and current track into the bottom bar.
 * Dialogs and popup menus send song, folder and list actions to the service or to other
 * activities, and most play actions give the service the current folder's song ids as the playlist
 * source.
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
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.model.Playlist2;
import app.model.PlaylistListener;
import app.model.Song;
import app.model.SongViewHolder;
import app.model.TrackRow;
import app.ui.BaseActivity;
import app.ui.FileAdapter;
import app.ui.MediaUtils;
import app.ui.SearchEmptyListAdapter;

import power.amp.musicplayer.pi.audioplayer.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;
import com.google.android.material.slider.Slider;

/**
 * Acts as the service's PlaylistListener as well as the screen. onShuffleChanged closes the
 * screen, onRepeatChanged rebuilds the list and closes the loading dialog, onLoopChanged reapplies
 * bar visibility, and onSortChanged does nothing.
 */
public class ActivityHFiles extends BaseActivity implements PlaylistListener {

    ImageView settingsButton, playPauseButton, albumArtView;

    GridView gridView;
    ListView listView;
    SharedPreferences settingsPrefs;
    /**
     * Each appearance setting has a last* twin holding the value in force when the activity was
     * created or last recreated. applyPreferences compares the pairs on every resume and recreates
     * the activity when any pair differs.
     */
    int theme, lastTheme, backgroundIndex, themeColorLight, lastThemeColorLight, themeColorDark, lastThemeColorDark;
    String languageSetting, lastLanguage;
    float dayStartTime, lastDayStartTime, dayEndTime, lastDayEndTime ;
    int appFont, lastAppFont, appTextSize, lastTextSize;
    /**
     * Shared by both sleep dialogs with different units. showSleepTimerDialog keeps minutes here
     * (slider step times 5), while showSleepTimerStatus stores the remaining time divided by 1000,
     * which is seconds since minutes go to the service multiplied by 60000.
     */
    int sleepTimerMinutes;

    TextView songNameView;
    TextView artistNameView;
    TextView headerText;
    TextView sleepTimerText;

    LayoutInflater layoutInflater;
    LinearLayout rootLayout, headerLayout, bottomLayout, lowBottomBar;
    /**
     * Works on a 0 to 1000 scale. The update loop writes position*1000/duration into it, and the
     * touch listener converts back with value/1000 times duration.
     */
    HorizontalSeekBar simpleSeekBar;

    ViewPager viewPager;

    /**
     * Each Handler is created on the main thread. The TimerTasks run on their Timer's own thread,
     * so they post view updates through these handlers instead of touching views directly.
     */
    Handler updateHandler, sleepTimerHandler, previewHandler;
    Timer updateTimer, sleepTimer, previewTimer;
    TimerTask updateTask, sleepTimerTask, previewTask;
    ImageView previewPlayPauseButton;
    SeekBar previewSeekBar;

    /**
     * isPlaying mirrors isPlaybackActive as last read by the update loop.
     */
    boolean isServiceBound = false, isPrefsBound = false, userSeeking = false, isPlaying = false, useAmoled, lastAmoled;
    /**
     * Id of the track the update loop last showed. The start value -2 makes the first tick refresh
     * title, artist and art unless the service also reports -2. isCurrentSong reads this field, so
     * it can trail the service by up to one 200 ms tick.
     */
    long lastSongId = -2;
    /**
     * Points of the last ACTION_DOWN and ACTION_UP on lowBottomBar; only their differences decide
     * between tap and swipe.
     */
    float touchDownX = 0, touchUpX = 0, touchDownY = 0, touchUpY = 0;

    /**
     * Fallback for app_text_size when the preference is absent. onCreate and applyPreferences both
     * use it, so their reads agree and an absent value never triggers a recreate.
     */
    final int defaultTextSize = 100;

    /**
     * Indexed by backgroundIndex in applyWindowStyle. backgroundIndex comes from
     * MediaUtils.applyAutoTheme in onCreate.
     */
    int[] themeBackgrounds = new int[] { power.amp.musicplayer.pi.audioplayer.R.drawable.z_bk_1, power.amp.musicplayer.pi.audioplayer.R.drawable.z_bk_2,
            power.amp.musicplayer.pi.audioplayer.R.drawable.z_bk_3 };

    AlertDialog loadingDialog;

    FileAdapter listAdapter;
    SearchEmptyListAdapter emptyAdapter;
    SongsPagerAdapter pagerAdapter;

    /**
     * One row per entry of allFolderPaths, with song, album and duration totals from the service;
     * displayItems picks from it on each reload.
     */
    ArrayList<TrackRow> folderItems;
    /**
     * songFolderPaths lists each distinct directory that directly contains a track. allFolderPaths
     * adds every ancestor of those, each once.
     */
    ArrayList<String> songFolderPaths;
    ArrayList<String> allFolderPaths;

    /**
     * currentSongs is the service's list for currentFolderPath. songIds, built from it, holds the
     * same ids in the same order and is what most play actions send as the playlist source.
     */
    ArrayList<Song> allSongs;
    ArrayList<Song> currentSongs;
    ArrayList<TrackRow> displayItems;

    /**
     * The empty string is the root, and paths carry no trailing slash, as getParentPath produces
     * them. lastFolderPath lets reloadSongList tell a refresh of the same folder apart from
     * navigation.
     */
    String currentFolderPath = "", lastFolderPath = "";

    long[] songIds;

    /**
     * Ids waiting for the system delete confirmation. onActivityResult removes them from the
     * library only after RESULT_OK.
     */
    ArrayList<Long> pendingDeleteSongs;

    Intent preferencesServiceIntent;
    PreferencesService preferencesService;

    Intent mainServiceIntent;
    MainService mainService;

    /**
     * Scroll states saved at the start of reloadSongList and restored at its end when the folder
     * is unchanged.
     */
    Parcelable listState = null, gridState = null;

    /**
     * Kept in fields so the click listeners inside each dialog can cancel the dialog that holds
     * them; each is set from builder.show().
     */
    AlertDialog playlistChooserDialog, menuDialog, songMenuDialog, sleepTimerDialog;

    /**
     * Asks the system, through MediaStore.createDeleteRequest, to confirm deleting one track by
     * its MediaStore id, and the answer reaches onActivityResult under request code 1236. The list
     * is replaced rather than appended to, so a newer request drops any id still waiting. A
     * negative id gets a toast and no request, and a failure to launch the confirmation is
     * swallowed, so nothing is deleted.
     */
    private void deleteSongFile(long id){
        //start delete file
        pendingDeleteSongs = new ArrayList<>();
        pendingDeleteSongs.add(id);
        if (id < 0) { mainService.showToastMessage(getString(R.string.no_write_permission_for_this_file)); return; }
        List<Uri> listOfUris = Collections.singletonList(ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, id));
        // The URI is built from the id under the external audio collection, so the id must be a
        // MediaStore audio id. createDeleteRequest requires API level 30 or later.
        PendingIntent ask = MediaStore.createDeleteRequest(this.getContentResolver(), listOfUris);
        try {
            startIntentSenderForResult(ask.getIntentSender(), 1236, null, 0, 0, 0);
        } catch (Exception e1) { }
    }

    /**
     * Shows the existing playlists plus a new-playlist row. Each row's tag holds the playlist
     * name, and a click passes that name to addSongToPlaylist, so playlists are picked by name
     * rather than by position. Both actions close the chooser through playlistChooserDialog, which
     * is set once builder.show() returns.
     */
    public void showAddToPlaylistDialog(long songId, View rowView) {
        try {
            LayoutInflater inflater = LayoutInflater.from(this);
            LinearLayout dialogContent = (LinearLayout) inflater.inflate(R.layout.layout_dialog_menu_playlists_list, null);
            LinearLayout makePlaylistButton = dialogContent.findViewById(R.id.new_playlist);
            LinearLayout itemsLayout = dialogContent.findViewById(R.id.items_container);
            makePlaylistButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showCreatePlaylistDialog(songId);
                    playlistChooserDialog.cancel();
                }
            });
            // getSortedPlaylists is called again for the bound and for each lookup; the rows
            // follow its order at the moment the dialog is built.
            for (int i = 0; i < mainService.getSortedPlaylists().size(); i++) {
                TextView textView = (TextView) inflater.inflate(R.layout.layout_playlist_item_text, dialogContent, false);
                LinearLayout separator = (LinearLayout) inflater.inflate(R.layout.layout_playlist_item_divider, dialogContent, false);
                textView.setText(((Playlist2) mainService.getSortedPlaylists().get(i)).getName());
                textView.setTag(((Playlist2) mainService.getSortedPlaylists().get(i)).getName());
                textView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        addSongToPlaylist(songId, (String) v.getTag());
                        playlistChooserDialog.cancel();
                    }
                });
                itemsLayout.addView(textView);
                itemsLayout.addView(separator);
            }
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setView(dialogContent);
            playlistChooserDialog = builder.show();
        } catch (Exception e) { }
    }

    /**
     * Checks the radio button for the stored sort key, then stores a new key when a dialog button
     * is pressed. A key and its _inverse form share one radio button; which dialog button is
     * pressed decides the suffix.
     */
    public void showSortDialog() {
        try {
            LinearLayout contentView = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.chooser_sort_folder_songs, null);
            RadioGroup radioGroup = (RadioGroup) contentView.findViewById(R.id.chooser);
            String currentSortOrder = mainService.getSortFolderSongs();
            // The buttons are read at even child indexes 0 to 20, one per key in the order name,
            // artist, album_artist, composer, album, genre, date, track_number, year, duration,
            // file_name. For example 'album_inverse' checks child 8. A stored key outside this
            // chain leaves nothing checked.
            if (currentSortOrder.equals("name") || currentSortOrder.equals("name_inverse")) ((RadioButton) radioGroup.getChildAt(0)).setChecked(true);
            else if (currentSortOrder.equals("artist") || currentSortOrder.equals("artist_inverse")) ((RadioButton) radioGroup.getChildAt(2)).setChecked(true);
            else if (currentSortOrder.equals("album_artist") || currentSortOrder.equals("album_artist_inverse")) ((RadioButton) radioGroup.getChildAt(4)).setChecked(true);
            else if (currentSortOrder.equals("composer") || currentSortOrder.equals("composer_inverse")) ((RadioButton) radioGroup.getChildAt(6)).setChecked(true);
            else if (currentSortOrder.equals("album") || currentSortOrder.equals("album_inverse")) ((RadioButton) radioGroup.getChildAt(8)).setChecked(true);
            else if (currentSortOrder.equals("genre") || currentSortOrder.equals("genre_inverse")) ((RadioButton) radioGroup.getChildAt(10)).setChecked(true);
            else if (currentSortOrder.equals("date") || currentSortOrder.equals("date_inverse")) ((RadioButton) radioGroup.getChildAt(12)).setChecked(true);
            else if (currentSortOrder.equals("track_number") || currentSortOrder.equals("track_number_inverse")) ((RadioButton) radioGroup.getChildAt(14)).setChecked(true);
            else if (currentSortOrder.equals("year") || currentSortOrder.equals("year_inverse")) ((RadioButton) radioGroup.getChildAt(16)).setChecked(true);
            else if (currentSortOrder.equals("duration") || currentSortOrder.equals("duration_inverse")) ((RadioButton) radioGroup.getChildAt(18)).setChecked(true);
            else if (currentSortOrder.equals("file_name") || currentSortOrder.equals("file_name_inverse")) ((RadioButton) radioGroup.getChildAt(20)).setChecked(true);
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setView(contentView);
            // Not cancelable, so the dialog closes only through Ascending or Descending, and both
            // of those reload the list.
            builder.setCancelable(false);
            builder.setPositiveButton(getResources().getString(R.string.ascending), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // With nothing checked the id is -1, no branch matches and the stored key
                    // stays as it was, but the list is still reloaded.
                    int selected = radioGroup.getCheckedRadioButtonId();
                    if (selected == R.id.name) setSortOrder("name");
                    else if (selected == R.id.artist) setSortOrder("artist");
                    else if (selected == R.id.album_artist) setSortOrder("album_artist");
                    else if (selected == R.id.composer) setSortOrder("composer");
                    else if (selected == R.id.album) setSortOrder("album");
                    else if (selected == R.id.genre) setSortOrder("genre");
                    else if (selected == R.id.date) setSortOrder("date");
                    else if (selected == R.id.track_number) setSortOrder("track_number");
                    else if (selected == R.id.year) setSortOrder("year");
                    else if (selected == R.id.duration) setSortOrder("duration");
                    else if (selected == R.id.file_name) setSortOrder("file_name");
                    dialog.cancel();
                    reloadSongList();
                }
            });
            // Descending stores the same key as Ascending with _inverse appended; the year button,
            // for example, gives 'year_inverse'.
            builder.setNegativeButton(getResources().getString(R.string.descending), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    int selected = radioGroup.getCheckedRadioButtonId();
                    if (selected == R.id.name) setSortOrder("name_inverse");
                    else if (selected == R.id.artist) setSortOrder("artist_inverse");
                    else if (selected == R.id.album_artist) setSortOrder("album_artist_inverse");
                    else if (selected == R.id.composer) setSortOrder("composer_inverse");
                    else if (selected == R.id.album) setSortOrder("album_inverse");
                    else if (selected == R.id.genre) setSortOrder("genre_inverse");
                    else if (selected == R.id.date) setSortOrder("date_inverse");
                    else if (selected == R.id.track_number) setSortOrder("track_number_inverse");
                    else if (selected == R.id.year) setSortOrder("year_inverse");
                    else if (selected == R.id.duration) setSortOrder("duration_inverse");
                    else if (selected == R.id.file_name) setSortOrder("file_name_inverse");
                    dialog.cancel();
                    reloadSongList();
                }
            });
            builder.show();
        } catch (Exception e) { }
    }

    /**
     * Used by the song dialog and popup menu. It does the same as a tap on a song row in
     * fileClicked, except that it never opens the player screen.
     */
    public void playSong(long songId) {
        try {
            // Picking the song that is already current does not restart it. It only resumes, and
            // only when isPlaybackActive is false.
            if (mainService.getCurrentTrackId() == songId) {
                if (!mainService.isPlaybackActive())
                    mainService.resumePlayback();
            } else {
                mainService.playTrackNow(songId);
            }
            // Runs in both branches, so even resuming the current song makes this folder's songIds
            // the playlist source. songIds must match currentSongs, which a completed
            // reloadSongList ensures.
            mainService.setPlaylistSource(songIds, currentFolderPath, getString(R.string.folder), false, false);
        } catch (Exception e) { }
    }

    /**
     * Passes the id straight to the service's addToQueueNext; errors, including an unbound
     * service, are swallowed.
     */
    public void playSongNext(long songId) {
        try {
            mainService.addToQueueNext(songId);
        } catch (Exception e) { }
    }

    /**
     * Plays the current folder from its first song and sets the folder's songs as the source.
     * First, repeat modes 1 and 4 are reset to 0. Mode 3, the value shuffleButtonClicked sets, is
     * also reset to 0 when isCancelShuffleOnPlayAll is true.
     */
    public void playAllSongs() {
        try {
            if (currentSongs.size() == 0) {
                try { mainService.showToast(getApplicationContext(), getString(R.string.empty_list), 0); }
                catch (Exception e) { }
            } else {
                String path = currentFolderPath;
                if (mainService.getRepeatMode() == 1 || mainService.getRepeatMode() == 4) mainService.setRepeatMode(0);
                if (mainService.isCancelShuffleOnPlayAll() && mainService.getRepeatMode() == 3) mainService.setRepeatMode(0);
                // Starts at the first song getSongsByFolder returns. The emptiness check above uses
                // currentSongs from the last reload.
                mainService.playTrackNow(((Song) mainService.getSongsByFolder(path).get(0)).getId());
                // The id array comes from a new getSongsByFolder call rather than from songIds, so
                // it follows the service's list for the path at this moment.
                mainService.setPlaylistSource(mainService.toIdArray(mainService.getSongsByFolder(path)), path, getString(R.string.folder), false, false);
                mainService.showToast(getApplicationContext(), getString(R.string.playing_this_list), 0);
            }
        } catch (Exception e) { }
    }

    /**
     * Opens the multi-select screen for a song row and passes the scroll position so that screen
     * can match this one. The extras use the keys restoreListScroll later reads: tmp1 is the first
     * visible position, tmp2 the pixel top of the first child, tmp5 the saved view state, tmp3 the
     * long-pressed id, and folder_path the current folder.
     */
    public void openMultiSelect(long songId) {
        // -2 is the id folder rows carry, so a long press on a folder only shows a toast.
        if (songId == -2) { try { mainService.showToastMessage(getString(R.string.folders_can_not_be_selected_only_files_can_be_selected)); } catch (Exception e) { } return; }
        try {
            int index; int top; Parcelable state;
            // List type 4 is the one SongsPagerAdapter shows in the GridView, so the position is
            // read from the grid; other types use the ListView. If the view has no children,
            // getChildAt(0) is null, the exception is caught and nothing opens.
            if (mainService.getFilesListType() == 4) { index = gridView.getFirstVisiblePosition(); top = gridView.getChildAt(0).getTop(); state = gridView.onSaveInstanceState(); }
            else { index = listView.getFirstVisiblePosition(); top = listView.getChildAt(0).getTop(); state = listView.onSaveInstanceState(); }
            Intent intent = new Intent(getApplicationContext(), ActivityMultiSelectHFiles.class);
            try { intent.putExtra("tmp1", index); intent.putExtra("tmp2", top); intent.putExtra("tmp5", state); intent.putExtra("tmp3", songId); intent.putExtra("intent_extra", "h_files"); intent.putExtra("folder_path", currentFolderPath); } catch (Exception e) { }
            try { intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT); } catch (Exception e) { }
            startActivity(intent);
        } catch (Exception e) { }
    }

    /**
     * Plays a song in the service's preload player inside a modal dialog with its own play/pause
     * button and seek bar. The dialog is not cancelable, so its Cancel button is the only way out.
     * Cancel both releases the preload player and stops the 100 ms refresh timer.
     */
    public void showSongPreview(long songId) {
        try {
            Song song = mainService.findSongById(songId);
            if (song == null) return;
            LinearLayout contentView = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.layout_dialog_song_preview, null);
            TextView songTitleView = (TextView) contentView.findViewById(R.id.song_title);
            previewPlayPauseButton = (ImageView) contentView.findViewById(R.id.play_pause);
            previewSeekBar = (SeekBar) contentView.findViewById(R.id.seek_bar);
            songTitleView.setText(song.getTitle());
            previewSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    // Only drags by the user seek. The timer's setProgress calls arrive with
                    // fromUser false, so refreshing the bar never seeks.
                    if (fromUser) mainService.seekToPercent(progress);
                }
                @Override
                public void onStartTrackingTouch(SeekBar seekBar) { }
                @Override
                public void onStopTrackingTouch(SeekBar seekBar) { }
            });
            previewPlayPauseButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mainService.isPlaying()) mainService.togglePlayPause();
                    else mainService.togglePlayPause();
                }
            });
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setView(contentView);
            builder.setCancelable(false);
            builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    mainService.releasePreloadPlayer();
                    cancelPreviewUpdates();
                    dialog.cancel();
                }
            });
            builder.show();
            // The track is preloaded once the dialog is up, and the refresh timer starts after
            // that, first firing 100 ms later.
            mainService.preloadTrack(songId);
            startPreviewUpdates();
        } catch (Exception e) { }
    }

    /**
     * Rebuilds what the screen shows for currentFolderPath in stages: directories holding tracks,
     * all their ancestors, one folder row per ancestor with service totals, the rows directly
     * under the current folder, the id array, and then new adapters. Each stage has its own try,
     * so a failure leaves that stage's list partly built and later stages work from it. The pager
     * adapter is replaced last so the page is chosen for the current list type.
     */
    public void reloadSongList() {
        // Saved before the adapters are replaced, because setAdapter resets the scroll position;
        // restored below only when the folder has not changed.
        try { listState = listView.onSaveInstanceState(); gridState = gridView.onSaveInstanceState(); } catch (Exception e) { }

        // make folder paths
        try {
            songFolderPaths = new ArrayList<>();
            allSongs = new ArrayList<>();
            allSongs.addAll(mainService.getTracks());
            for (int i = 0; i < allSongs.size(); i++) {
                // findFolderItem scans songFolderPaths linearly, so this de-duplication costs
                // tracks times folders. A track at '/a/b/c.mp3' adds '/a/b' once, however many
                // tracks share it.
                if (findFolderItem(getParentPath(allSongs.get(i).getFilePath())) == null) {
                    songFolderPaths.add(getParentPath(allSongs.get(i).getFilePath()));
                }
            }
        } catch (Exception ignored) { }

        try {
            allFolderPaths = new ArrayList<>();
            for (int i = 0; i < songFolderPaths.size(); i++) {
                // go to each parent
                String parentFolderPath = songFolderPaths.get(i);
                // Walks upward by cutting at the last slash and adds each level not yet listed.
                // For '/a/b' this adds '/a/b', then '/a'; cutting '/a' at index 0 then gives ''
                // and the loop ends, so the root never becomes a folder row.
                while (!parentFolderPath.isEmpty()) {
                    if (findParentFolder(parentFolderPath) == null) allFolderPaths.add(parentFolderPath);
                    parentFolderPath = parentFolderPath.substring(0, parentFolderPath.lastIndexOf("/"));
                }
            }
        } catch (Exception ignored) { }

        try {
            folderItems = new ArrayList<>();
            for (int i = 0; i < allFolderPaths.size(); i++) {
                // Folder rows take the last path segment as title and the full path as subtitle,
                // with no Song, false for the song flag, service totals and 0 as the last
                // argument.
                TrackRow trackRow = new TrackRow(getFileName(allFolderPaths.get(i)), allFolderPaths.get(i), null, false,
                        mainService.countSongsInFolder(allFolderPaths.get(i)), mainService.countAlbumsInFolder(allFolderPaths.get(i)),
                        mainService.getFolderDuration(allFolderPaths.get(i)), 0);
                folderItems.add(trackRow);
            }
        } catch (Exception ignored) { }

        try {
            displayItems = new ArrayList<>();
            for (int i = 0; i < folderItems.size(); i++) {
                // A folder is listed when its parent equals the current path. At the root '' this
                // selects top-level folders such as '/a', since getParentPath('/a') is ''.
                if (getParentPath(folderItems.get(i).getSubtitle()).equals(currentFolderPath)) {
                    displayItems.add(folderItems.get(i));
                }
            }
            // Folders sort by name, ignoring case, and always come before the songs appended
            // below. The songs keep the order getSongsByFolder returns.
            Collections.sort(displayItems, new Comparator<TrackRow>() {
                @Override
                public int compare(TrackRow lhs, TrackRow rhs) {
                    return lhs.getTitle().toUpperCase().compareTo(rhs.getTitle().toUpperCase());
                }
            });
            currentSongs = mainService.getSongsByFolder(currentFolderPath);
            for (int i = 0; i < currentSongs.size(); i++) {
                // Song rows carry their Song, the song flag set to true, zero totals and their
                // index i in currentSongs as the last argument.
                TrackRow trackRow = new TrackRow(currentSongs.get(i).getFileName(), currentSongs.get(i).getFilePath(), currentSongs.get(i),
                        true, 0, 0, 0L, i);
                displayItems.add(trackRow);
            }
        } catch (Exception ignored) { }

        try {
            // Rebuilt to the same length and order as currentSongs, so an index into one is an
            // index into the other.
            songIds = new long[currentSongs.size()];
            for (int i = 0; i < currentSongs.size(); i++) songIds[i] = currentSongs.get(i).getId();
        } catch (Exception ignored) { }

        try {
            listAdapter = new FileAdapter(this, displayItems, mainService.getFilesListType(), preferencesService.getFilesDisplaySettings(), preferencesService.getFoldersDisplaySettings(), mainService.isReadEmbeddedAlbumArts(), mainService.isJAudioTagger(), mainService.isReadAlbumArtsFromFilePaths(),
                    mainService.isHighlightPlayingTrackInLists(), mainService.isLoadAlbumArtsInLists(), mainService.isExtraSpacingInListMenu());
            // The empty adapter gets a single empty string, so the view still shows one
            // placeholder row when the folder has neither subfolders nor songs. This is why the
            // long-press and menu handlers test displayItems.size() rather than the view.
            emptyAdapter = new SearchEmptyListAdapter(this, new ArrayList<String>(Collections.singleton("")));
            listView.setAdapter(displayItems.size() > 0 ? listAdapter : emptyAdapter);
            gridView.setAdapter(displayItems.size() > 0 ? listAdapter : emptyAdapter);
        } catch (Exception ignored) { }

        try {
            // Restoring only for the same folder means entering or leaving a folder starts at the
            // top, while a re-sort or a library reload keeps the place.
            if (currentFolderPath.equals(lastFolderPath)) {
                listView.onRestoreInstanceState(listState);
                gridView.onRestoreInstanceState(gridState);
            }
            lastFolderPath = currentFolderPath;
        } catch (Exception ignored) { }

        // The header shows the path with a trailing slash, so the root shows just '/'.
        try { headerText.setText(String.format("%s", currentFolderPath + "/")); } catch (Exception ignored) { }

        // A new adapter makes the ViewPager build its single page again through pageView. This is
        // what switches between ListView and GridView after the list type or emptiness changes.
        pagerAdapter = new SongsPagerAdapter(1, new String[]{getString(R.string.tracks)});
        viewPager.setAdapter(pagerAdapter);
    }

    /**
     * Applies a scroll position handed over in the intent extras, once. The extras are removed on
     * every call, so later resumes with the same intent do not scroll again.
     */
    public void restoreListScroll() {
        try {
            // -1 means the index is absent. Both the index and the offset must be present to
            // scroll.
            int index = getIntent().getIntExtra("tmp1", -1);
            int top = getIntent().getIntExtra("tmp2", -1);
            boolean hasOffset = getIntent().hasExtra("tmp2");
            getIntent().getParcelableExtra("tmp5");
            getIntent().removeExtra("tmp1");
            getIntent().removeExtra("tmp2");
            getIntent().removeExtra("tmp5");
            getIntent().removeExtra("intent_extra");
            if (index != -1 && hasOffset) {
                // The grid only takes the position; the pixel offset applies to the ListView
                // alone.
                if (mainService.getFilesListType() == 4) gridView.setSelection(index);
                else listView.setSelectionFromTop(index, top);
            }
        } catch (Exception e) { }
    }

    /**
     * Colours the status and navigation bars and sets the window background of the given activity.
     * applyPreferences calls it on every resume.
     */
    public void applyWindowStyle(Activity activity) {
        try {
            Window window = activity.getWindow();
            // Android draws the colours set through setStatusBarColor and setNavigationBarColor
            // only while this flag is on.
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(activity.getResources().getColor(R.color.topStatusBarColorMax));
            window.setNavigationBarColor(activity.getResources().getColor(R.color.bottomNavColorMax));
            // themeBackgrounds has three entries. A backgroundIndex outside 0..2 throws, which is
            // caught, and the background stays as it was. The bar colours set above still apply.
            window.setBackgroundDrawableResource(themeBackgrounds[backgroundIndex]);
        } catch (Exception ignored) { }
    }

    /**
     * Shares the track's MediaStore content URI, not its file path, through the system chooser
     * with a generic audio MIME type.
     */
    public void shareSong(long songId) {
        try {
            Uri uri = ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, songId);
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("audio/*");
            shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
            startActivity(Intent.createChooser(shareIntent, getResources().getString(R.string.share_track)));
        } catch (Exception e) { }
    }

    /**
     * Fills a details dialog from the Song and from the file itself, and shows unknown for a zero
     * year, track number or duration. Bitrate, sample rate and channels come from the extractor's
     * first track. If the file cannot be opened or any of the three keys is missing, all three
     * read unknown, and the extractor is released either way.
     */
    public void showSongDetails(long songId) {
        try {
            Song song = mainService.findSongById(songId);
            if (song == null) return;
            LinearLayout contentView = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.layout_dialog_details, null);
            TextView nameView = contentView.findViewById(R.id.name);
            TextView albumView = contentView.findViewById(R.id.album);
            TextView artistView = contentView.findViewById(R.id.artist);
            TextView composerView = contentView.findViewById(R.id.composer);
            TextView albumArtistView = contentView.findViewById(R.id.album_artist);
            TextView genreView = contentView.findViewById(R.id.genre);
            TextView yearView = contentView.findViewById(R.id.year);
            TextView trackNumberView = contentView.findViewById(R.id.track_number);
            TextView durationView = contentView.findViewById(R.id.dur);
            TextView pathView = contentView.findViewById(R.id.file_path);
            TextView sizeView = contentView.findViewById(R.id.size);
            TextView bitrateView = contentView.findViewById(R.id.bitrate);
            TextView sampleRateView = contentView.findViewById(R.id.sample_rate);
            TextView channelsView = contentView.findViewById(R.id.channels_count);
            nameView.setText(song.getTitle());
            albumView.setText(song.getAlbum());
            artistView.setText(song.getArtistNames());
            composerView.setText(song.getComposer());
            albumArtistView.setText(song.getAlbumArtist());
            genreView.setText(song.getGenre());
            yearView.setText(String.format(Locale.getDefault(), "%s", song.getYear() != 0 ? Integer.toString(song.getYear()) : getString(R.string.unknown)));
            trackNumberView.setText(String.format(Locale.getDefault(), "%s", song.getTrackNumber() != 0 ? Integer.toString(song.getTrackNumber()) : getString(R.string.unknown)));
            durationView.setText(String.format(Locale.getDefault(), "%s", song.getDuration() != 0 ? song.getDurationText() : getString(R.string.unknown)));
            pathView.setText(song.getFilePath());
            // File size in units of 1024*1024 bytes as a float; 5,242,880 bytes is formatted as
            // 5.0 through this_many_megabytes. A file that does not exist has length 0.
            sizeView.setText(String.format(Locale.getDefault(), getString(R.string.this_many_megabytes), new File(song.getFilePath()).length() / (1024f * 1024f)));
            MediaExtractor extractor = new MediaExtractor();
            try {
                extractor.setDataSource(song.getFilePath());
                MediaFormat format = extractor.getTrackFormat(0);
                int bitrate = format.getInteger(MediaFormat.KEY_BIT_RATE);
                int sampleRate = format.getInteger(MediaFormat.KEY_SAMPLE_RATE);
                int channels = format.getInteger(MediaFormat.KEY_CHANNEL_COUNT);
                // Bits per second to kilobits by integer division: 320,000 shows as 320 and
                // 127,999 as 127.
                bitrateView.setText(String.format(Locale.getDefault(), getString(R.string.this_many_kbps), bitrate / 1000));
                sampleRateView.setText(String.format(Locale.getDefault(), getString(R.string.this_many_hertz), sampleRate));
                channelsView.setText(String.format(Locale.getDefault(), "%d", channels));
            }
            catch (Exception e1) {
                bitrateView.setText( getString(R.string.unknown));
                sampleRateView.setText(getString(R.string.unknown));
                channelsView.setText(getString(R.string.unknown));
            }
            finally {
                extractor.release();
            }
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setView(contentView);
            builder.show();
        } catch (Exception e) {}
    }

    /**
     * Modal progress dialog shown during a library load. It is not cancelable, so it stays until
     * dismissLoadingDialog runs, and loadingDialog holds only the most recent one.
     */
    public void showLoadingDialog() {
        try {
            LinearLayout contentView = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.layout_loading_media_files, null);
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setView(contentView);
            builder.setCancelable(false);
            loadingDialog = builder.show();
        } catch (Exception e) { }
    }

    /**
     * Shows the remaining sleep time and updates it every 500 ms while open. OK closes the dialog,
     * and Turn off first sends startSleepTimer(0). Both buttons stop the ticker and null
     * sleepTimerText, so a tick that was already posted finds no view to write to.
     */
    public void showSleepTimerStatus() {
        try {
            LinearLayout contentView = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.layout_sleep_timer_already_set_dialog, null);
            sleepTimerText = (TextView) contentView.findViewById(R.id.sleep_timer_txt_2);
            sleepTimerMinutes = (int) (mainService.getSleepTimerRemaining() / 1000);
            // Worked example: 3,725,000 ms remaining gives 3725 s, shown as 01:02:05 (1 hour, 62
            // mod 60 = 2 minutes, 3725 mod 60 = 5 seconds).
            String timeString = String.format(Locale.getDefault(), "%02d:%02d:%02d", TimeUnit.SECONDS.toHours(sleepTimerMinutes),
                    TimeUnit.SECONDS.toMinutes((long) sleepTimerMinutes) % TimeUnit.HOURS.toMinutes(1),
                    TimeUnit.SECONDS.toSeconds((long) sleepTimerMinutes) % TimeUnit.MINUTES.toSeconds(1));
            sleepTimerText.setText(timeString);
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setView(contentView);
            builder.setCancelable(false);
            builder.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    try {
                        if (sleepTimerDialog != null) {
                            sleepTimerText = null;
                            sleepTimer.cancel();
                            sleepTimerDialog.cancel();
                        }
                    } catch (Exception e) { }
                }
            });
            builder.setNegativeButton(getResources().getString(R.string.turn_off), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    try {
                        mainService.startSleepTimer(0L);
                        try { mainService.showToast(getApplicationContext(), getString(R.string.sleep_timer_is_off), 0); }
                        catch (Exception e) { }
                        if (sleepTimerDialog != null) {
                            sleepTimerText = null;
                            sleepTimer.cancel();
                            sleepTimerDialog.cancel();
                        }
                    } catch (Exception e) { }
                }
            });
            // The shown dialog is kept so the button handlers can close it together with the
            // ticker through the fields. The first tick runs 50 ms after scheduling.
            sleepTimerDialog = builder.show();
            sleepTimer = new Timer();
            sleepTimerHandler = new Handler();
            sleepTimerTask = new TimerTask() {
                @Override
                public void run() {
                    sleepTimerHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                int seconds = (int) (mainService.getSleepTimerRemaining() / 1000);
                                String timeString = String.format(Locale.getDefault(), "%02d:%02d:%02d", TimeUnit.SECONDS.toHours(seconds),
                                        TimeUnit.SECONDS.toMinutes(seconds) % TimeUnit.HOURS.toMinutes(1),
                                        TimeUnit.SECONDS.toSeconds(seconds) % TimeUnit.MINUTES.toSeconds(1));
                                if (sleepTimerText != null) sleepTimerText.setText(timeString);
                            } catch (Exception e) { }
                        }
                    });
                }
            };
            sleepTimer.schedule(sleepTimerTask, 50, 500);
        } catch (Exception e) { }
    }

    /**
     * Picks a sleep duration in 5-minute steps. Slider progress 6 gives 30 minutes, and OK then
     * sends 30 * 60000 = 1,800,000 ms to startSleepTimer. Progress 0 reads Off, and OK at that
     * value sends 0, the same value the status dialog's Turn off sends. The slider's range comes
     * from the layout.
     */
    public void showSleepTimerDialog() {
        try {
            LinearLayout contentView = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.layout_sleep_timer_dialog, null);
            TextView valueTextView = (TextView) contentView.findViewById(R.id.value_txt);
            SeekBar seekBar = (SeekBar) contentView.findViewById(R.id.seek_bar);
            // Reset so an untouched slider means Off, whatever value the status dialog left in the
            // shared field.
            sleepTimerMinutes = 0;
            valueTextView.setText(getString(R.string.off));
            seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    sleepTimerMinutes = seekBar.getProgress() * 5;
                    if (sleepTimerMinutes == 0) valueTextView.setText(getString(R.string.off));
                    else valueTextView.setText(String.format(Locale.getDefault(), getString(R.string.this_many_minutes), sleepTimerMinutes));
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) { }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    sleepTimerMinutes = seekBar.getProgress() * 5;
                    if (sleepTimerMinutes == 0) valueTextView.setText(getString(R.string.off));
                    else valueTextView.setText(String.format(Locale.getDefault(), getString(R.string.this_many_minutes), sleepTimerMinutes));
                }
            });
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setView(contentView);
            builder.setCancelable(false);
            builder.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The int minutes are multiplied by a long, so the product is computed in long
                    // and cannot overflow int.
                    mainService.startSleepTimer(sleepTimerMinutes * 60000L);
                    try {
                        if (sleepTimerMinutes != 0) mainService.showToast(getApplicationContext(), String.format(Locale.getDefault(), getString(R.string.music_will_stop_after_this_many_minutes), sleepTimerMinutes), 0);
                        else mainService.showToast(getApplicationContext(), getString(R.string.sleep_timer_is_off), 0);
                    } catch (Exception e) { }
                    dialog.cancel();
                }
            });
            builder.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            });
            builder.show();
        } catch (Exception e) { }
    }

    /**
     * Only stores the key in the service. The sort dialog reloads the list afterwards so the new
     * order appears.
     */
    public void setSortOrder(String sortOrder) {
        try {
            mainService.setSortFolderSongs(sortOrder);
        } catch (Exception e) { }
    }

    /**
     * REORDER_TO_FRONT brings a player activity already in the task to the front instead of
     * stacking a new one.
     */
    public void openPlayerScreen() {
        try {
            Intent intent = new Intent(getApplicationContext(), ActivityPlayer.class);
            try { intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT); } catch (Exception e) { }
            startActivity(intent);
        } catch (Exception e) { }
    }

    /**
     * Refreshes the preview dialog every 100 ms after a 100 ms delay, posting to the main thread.
     * Each call creates a new Timer and overwrites previewTimer, and cancelPreviewUpdates stops
     * only the one stored there.
     */
    public void startPreviewUpdates() {
        try {
            previewTimer = new Timer();
            previewHandler = new Handler();
            previewTask = new TimerTask() {
                @Override
                public void run() {
                    previewHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                previewPlayPauseButton.setImageResource(mainService.isPlaying() ? R.drawable.pause_1 : R.drawable.play_1);
                                // The bar is driven by getPlaybackPercent, the same unit
                                // onProgressChanged sends back through seekToPercent. The
                                // two-argument setProgress requires API level 24.
                                previewSeekBar.setProgress(mainService.getPlaybackPercent(), false);
                            } catch (Exception e) { }
                        }
                    });
                }
            };
            previewTimer.schedule(previewTask, 100, 100);
        } catch (Exception e) { }
    }

    /**
     * Passes the playlist by name, together with the song id, to the service.
     */
    public void addSongToPlaylist(long songId, String playlistName) {
        try {
            mainService.addToPlaylist(playlistName, songId);
        } catch (Exception e) { }
    }

    public void addSongToQueue(long songId) {
        try {
            mainService.enqueueLast(songId);
        } catch (Exception e) { }
    }

    /**
     * Adds every song of the current folder to the playlist at position index in
     * getSortedPlaylists at the time of the click. openPlaylistChooserWholeList uses that index as
     * the menu item id.
     */
    public void addListToPlaylist(int index) {
        try {
            ArrayList<Long> songIds = new ArrayList<>();
            for (int i = 0; i < currentSongs.size(); i++) {
                songIds.add(currentSongs.get(i).getId());
            }
            mainService.addSongsToPlaylist(((Playlist2) mainService.getSortedPlaylists().get(index)).getName(), songIds);
        } catch (Exception e) { }
    }

    /**
     * Shows or hides parts of the bars from service flags. Floating buttons need the extended
     * header off and their own option on. The simple seek bar and its placeholder need both the
     * extended bottom bar and the seek-bar option, and bottom_1_divider shows only with the
     * extended bottom bar and no seek bar. The bottom bar itself is always made visible.
     */
    public void updateControlVisibility() {
        try {
            findViewById(R.id.extended_header_bar).setVisibility(mainService.isShowExtendedHeaderBar() ? View.VISIBLE : View.GONE);
            findViewById(R.id.header_2_divider).setVisibility(mainService.isShowExtendedHeaderBar() ? View.VISIBLE : View.GONE);
            findViewById(R.id.header_margin_bottom).setVisibility(mainService.isShowExtendedHeaderBar() ? View.GONE : View.VISIBLE);
            findViewById(R.id.extended_bottom_bar).setVisibility(mainService.isShowExtendedBottomBar() ? View.VISIBLE : View.GONE);
            findViewById(R.id.floating_buttons_container).setVisibility(!mainService.isShowExtendedHeaderBar() && mainService.isShowFloatingButtonsInLists() ? View.VISIBLE : View.GONE);
            findViewById(R.id.simple_seek_bar).setVisibility(mainService.isShowExtendedBottomBar() && mainService.isShowSimpleSeekBar() ? View.VISIBLE : View.GONE);
            findViewById(R.id.seek_bar_placeholder).setVisibility(mainService.isShowExtendedBottomBar() && mainService.isShowSimpleSeekBar() ? View.VISIBLE : View.GONE);
            findViewById(R.id.bottom_1_divider).setVisibility(mainService.isShowExtendedBottomBar() && !mainService.isShowSimpleSeekBar() ? View.VISIBLE : View.GONE);
            findViewById(R.id.up_arrow).setVisibility(mainService.isShowBottomBarUpArrow() ? View.VISIBLE : View.GONE);
            findViewById(R.id.prev).setVisibility(mainService.isShowBottomBarPreviousNextButtons() ? View.VISIBLE : View.GONE);
            findViewById(R.id.next).setVisibility(mainService.isShowBottomBarPreviousNextButtons() ? View.VISIBLE : View.GONE);
            findViewById(R.id.bottom).setVisibility(View.VISIBLE);
        } catch (Exception e) { }
    }

    /**
     * Re-reads appearance preferences on each resume and recreates the activity when any value
     * differs from its last* copy. onCreate fills both sets from the same reads, so the first
     * resume after creation recreates only if a value changed in between.
     */
    public void applyPreferences() {
        try {
            theme = settingsPrefs.getInt("theme", 0);
            themeColorLight = settingsPrefs.getInt("theme_color_light", 0);
            themeColorDark = settingsPrefs.getInt("theme_color_dark", 0);
            languageSetting = settingsPrefs.getString("language", "system");
            appFont = settingsPrefs.getInt("app_font", 0);
            appTextSize = settingsPrefs.getInt("app_text_size", defaultTextSize);
            dayStartTime = settingsPrefs.getFloat("day_start_time", 8);
            dayEndTime = settingsPrefs.getFloat("day_end_time", 20);
            useAmoled = settingsPrefs.getBoolean("use_amoled_in_day_night_mode", false);
            // Runs on every call, so the window background and bar colours follow backgroundIndex even
            // without a recreate.
            applyWindowStyle(this);
            // Example: changing theme from 0 to 1 in settings makes lastTheme differ, so coming
            // back here copies the new values and recreates once; the next resume then finds the
            // pairs equal.
            if (lastTheme != theme || lastThemeColorLight != themeColorLight || lastAppFont != appFont
                    || !lastLanguage.equals(languageSetting) || lastThemeColorDark != themeColorDark
                    || lastDayStartTime != dayStartTime || lastTextSize != appTextSize
                    || lastDayEndTime != dayEndTime || lastAmoled != useAmoled) {
                lastTheme = theme;
                lastThemeColorLight = themeColorLight;
                lastThemeColorDark = themeColorDark;
                lastDayStartTime = dayStartTime;
                lastDayEndTime = dayEndTime;
                lastAmoled = useAmoled;
                lastAppFont = appFont;
                lastLanguage = languageSetting;
                lastTextSize = appTextSize;
                recreate();
            }
        } catch (Exception e) { }
    }

    public void dismissLoadingDialog() {
        try { if (loadingDialog != null) loadingDialog.cancel(); } catch (Exception e) { }
    }

    /**
     * If no preview was ever started, previewTimer is null and the resulting exception is caught.
     */
    public void cancelPreviewUpdates() {
        try { previewTimer.cancel(); } catch (Exception e) { }
    }

    /**
     * Hands the service a one-element list as the tracks to edit, then opens the tag editor with
     * the change_cover command. The size check is true on every call, since one id was just added.
     */
    public void changeAlbumArt(long songId) {
        try {
            ArrayList<Long> idList = new ArrayList<>();
            idList.add(songId);
            if (idList.size() > 0) {
                mainService.setTracksToEdit(idList);
                Intent intent = new Intent(this, ActivityEditTags3.class);
                intent.putExtra("edit_tags_command", "change_cover");
                try { intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT); } catch (Exception e) { }
                startActivity(intent);
            } else {
                mainService.showToast(getApplicationContext(), getResources().getString(R.string.empty_list), 0);
            }
        } catch (Exception e) { }
    }

    /**
     * Moves up one level or closes the screen at the root. From '/a/b' it goes to '/a', then to
     * '', and then finishes; onBackPressed does the same but leaves the root through the default
     * back handling.
     */
    public void backButtonClicked(View view) {
        if (!currentFolderPath.equals("")) {
            currentFolderPath = getParentPath(currentFolderPath);
            reloadSongList();
        } else {
            finish();
        }
    }

    public void bottomClicked(View view) {
        openPlayerScreen();
    }

    /**
     * Only stores the type. showListTypeDialog reloads afterwards, which rebuilds the pager so
     * type 4 switches to the grid.
     */
    public void setListType(int type) {
        try {
            mainService.setFilesListType(type);
        } catch (Exception e) { }
    }

    /**
     * Creates a playlist holding the whole current folder. The ids are copied when the dialog
     * opens, so a reload before OK does not change them. Names are trimmed, and a blank name only
     * shows a toast.
     */
    public void createPlaylistAndAddWholeList(View view) {
        try {
            ArrayList<Long> songIds = new ArrayList<>();
            for (int i = 0; i < currentSongs.size(); i++) {
                songIds.add(currentSongs.get(i).getId());
            }
            LinearLayout contentView = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.layout_dialog_create_playlist, null);
            EditText editText = (EditText) contentView.findViewById(R.id.edit_text);
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setView(contentView);
            builder.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    String playlistName = editText.getText().toString().trim();
                    if (!playlistName.isEmpty()) {
                        mainService.createPlaylistWithSongs(songIds, playlistName);
                    } else {
                        try { mainService.showToast(getApplicationContext(), getString(R.string.empty_name), 0); }
                        catch (Exception e) { }
                    }
                    dialog.cancel();
                }
            });
            builder.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            });
            builder.show();
        } catch (Exception e) { }
    }

    /**
     * Creates an empty playlist by name, with the same trimming and blank-name toast as the other
     * create dialogs.
     */
    public void createPlaylistButtonClicked(View view) {
        try {
            LinearLayout contentView = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.layout_dialog_create_playlist, null);
            EditText editText = (EditText) contentView.findViewById(R.id.edit_text);
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setView(contentView);
            builder.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    String playlistName = editText.getText().toString().trim();
                    if (!playlistName.isEmpty()) {
                        mainService.createPlaylist(playlistName);
                    } else {
                        try { mainService.showToast(getApplicationContext(), getString(R.string.empty_name), 0); }
                        catch (Exception e) { }
                    }
                    dialog.cancel();
                }
            });
            builder.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            });
            builder.show();
        } catch (Exception e) { }
    }

    /**
     * Listener callback from the service; whatever its argument, it closes this screen.
     */
    @Override
    public void onShuffleChanged(boolean shuffleEnabled) {
        finish();
    }

    public void deleteSong(long songId) {
        try {
            deleteSongFile(songId);
        } catch (Exception e) { }
    }

    public void editSongTags(long songId) {
        try {
            openTagEditor(songId);
        } catch (Exception e) { }
    }

    public void eqButtonClicked(View view) {
        try {
            Intent intent = new Intent(getApplicationContext(), ActivityEqualizer.class);
            startActivity(intent);
        } catch (Exception e) {}
    }

    /**
     * Asks the service to close the app only while it is bound; otherwise the click does nothing.
     */
    public void exitButtonClicked(View view) {
        try {
            if (isServiceBound) mainService.closeApp();
        } catch (Exception e) { }
    }

    /**
     * Same as createPlaylistAndAddWholeList, except the new playlist starts with the single song
     * picked from the playlist chooser.
     */
    public void showCreatePlaylistDialog(long songId) {
        try {
            ArrayList<Long> songIds = new ArrayList<>();
            songIds.add(songId);
            LinearLayout contentView = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.layout_dialog_create_playlist, null);
            EditText editText = (EditText) contentView.findViewById(R.id.edit_text);
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setView(contentView);
            builder.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    String playlistName = editText.getText().toString().trim();
                    if (!playlistName.isEmpty()) {
                        mainService.createPlaylistWithSongs(songIds, playlistName);
                    } else {
                        try { mainService.showToast(getApplicationContext(), getString(R.string.empty_name), 0); }
                        catch (Exception e) { }
                    }
                    dialog.cancel();
                }
            });
            builder.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            });
            builder.show();
        } catch (Exception e) { }
    }

    public void favoritesListButtonClicked(View view) {
        try {
            Intent intent = new Intent(getApplicationContext(), ActivityFavoriteSongs.class);
            startActivity(intent);
        } catch (Exception e) {}
    }

    /**
     * Handles a tap on a row through its SongViewHolder tag. A folder row moves into its path and
     * rebuilds the list. A song row plays or resumes the song and makes this folder the playlist
     * source, as playSong does.
     */
    public void fileClicked(View view) {
        try {
            if (!((SongViewHolder) view.getTag()).isSong) {
                // reloadSongList sees a changed path, so the new folder opens scrolled to the top.
                currentFolderPath = ((SongViewHolder) view.getTag()).path;
                reloadSongList();
            } else {
                if (mainService.getCurrentTrackId() == ((SongViewHolder) view.getTag()).songId) {
                    if (!mainService.isPlaybackActive()) mainService.resumePlayback();
                } else {
                    mainService.playTrackNow(((SongViewHolder) view.getTag()).songId);
                }
                mainService.setPlaylistSource(songIds, currentFolderPath, getString(R.string.folder), false, false);
                // Opens the player screen only when isOpenPlayerScreenOnSongClick is true.
                if (mainService.isOpenPlayerScreenOnSongClick())
                    openPlayerScreen();
            }
        } catch (Exception e) { }
    }

    /**
     * Handles a tap on a row's image. A song opens its album screen with the album name, the first
     * artist of the unsplit list and the album id. A folder plays the songs getSongsByFolder
     * returns for its path, starting from the first, or shows a toast when that list is empty.
     */
    public void filesListImageClicked(View view) {
        try {
            if (((SongViewHolder) view.getTag()).isSong) {
                long id = ((SongViewHolder) view.getTag()).songId;
                String albumName = mainService.findSongById(id).getAlbum();
                String artistName = (String) mainService.findSongById(id).getArtistList(false).get(0);
                long albumId = mainService.findSongById(id).getAlbumId();
                Intent intent = new Intent(getApplicationContext(), ActivityAlbumSongs.class);
                intent.putExtra("album_name", albumName);
                intent.putExtra("artist_name", artistName);
                intent.putExtra("album_id", albumId);
                try { intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT); } catch (Exception e) { }
                startActivity(intent);
            } else {
                String folderPath = ((SongViewHolder) view.getTag()).path;
                if (mainService.getSongsByFolder(folderPath).size() == 0) {
                    mainService.showToastMessage(getString(R.string.no_audio_files_inside_this_folder));
                } else {
                    mainService.playTrackNow(((Song) mainService.getSongsByFolder(folderPath).get(0)).getId());
                    mainService.setPlaylistSource(mainService.toIdArray(mainService.getSongsByFolder(folderPath)), folderPath, getString(R.string.folder), false, false);
                    mainService.showToast(getApplicationContext(), getString(R.string.playing_this_folder), 0);
                }
            }
        } catch (Exception e) { }
    }

    public void openTagEditor(long songId) {
        try {
            Intent intent = new Intent(this, ActivityEditTags.class);
            intent.putExtra("sent_song_id", songId);
            try { intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT); } catch (Exception e) { }
            startActivity(intent);
        } catch (Exception e) {  }
    }

    /**
     * Returns the matching entry of songFolderPaths, or null when it is absent; reloadSongList
     * uses it only as a membership test.
     */
    public String findFolderItem(String folderPath) {
        for (int i = 0; i < songFolderPaths.size(); i++) {
            if (folderPath.equals(songFolderPaths.get(i))) return songFolderPaths.get(i);
        }
        return null;
    }

    /**
     * Returns the text after the last slash, so '/a/b.mp3' gives 'b.mp3'. A path with no slash
     * comes back whole, because lastIndexOf gives -1 and the substring starts at 0; a null path
     * returns ''.
     */
    public String getFileName(String path) {
        try { return path.substring(path.lastIndexOf("/") + 1); }
        catch (Exception e) { return ""; }
    }

    /**
     * Rebuilds the list, applies any handed-over scroll position and closes the loading dialog, in
     * that order, so the list is ready before the dialog goes.
     */
    @Override
    public void onRepeatChanged(boolean repeatEnabled) {
        reloadSongList();
        restoreListScroll();
        dismissLoadingDialog();
    }

    /**
     * Returns the text before the last slash: '/a/b' gives '/a' and '/a' gives ''. Without a
     * slash, substring(0, -1) throws and '' is returned, which places such a path at the root.
     */
    public String getParentPath(String path) {
        try { return path.substring(0, path.lastIndexOf("/")); }
        catch (Exception e) { return ""; }
    }

    @Override
    public void onLoopChanged(boolean loopEnabled) {
        // A loop change only reapplies control visibility.
        updateControlVisibility();
    }

    /**
     * Ignored here; the sort dialog reloads the list itself after storing a key.
     */
    @Override
    public void onSortChanged(String sortOrder) { }

    /**
     * Linear membership test on allFolderPaths, used while that list is being built so each
     * ancestor is added once.
     */
    public String findParentFolder(String folderPath) {
        for (int i = 0; i < allFolderPaths.size(); i++) {
            if (folderPath.equals(allFolderPaths.get(i))) return allFolderPaths.get(i);
        }
        return null;
    }

    /**
     * Opens the album-artist screen by name. A song the service cannot find throws here, and the
     * exception is swallowed.
     */
    public void openAlbumArtistSongs(long songId) {
        try {
            String name = mainService.findSongById(songId).getAlbumArtist();
            Intent intent = new Intent(getApplicationContext(), ActivityAlbumArtistSongs.class);
            intent.putExtra("album_artist_name", name);
            try { intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT); } catch (Exception e) { }
            startActivity(intent);
        } catch (Exception e) {}
    }

    /**
     * Opens the list settings only when the list has rows and the pager is on page 0, its only
     * page. With no rows it shows a toast instead.
     */
    public void listOptionsButtonClicked(View view) {
        try {
            if (displayItems.size() == 0)
                try {
                    mainService.showToast(getApplicationContext(), getString(R.string.empty_list), 0);
                } catch (Exception e) {
                }
            else if (viewPager.getCurrentItem() == 0)
                showListSettingsMenu();
        } catch (Exception e) { }
    }

    public void lyricsButtonClicked(View view) {
        try {
            Intent intent = new Intent(getApplicationContext(), ActivityLyricsOnline.class);
            startActivity(intent);
        } catch (Exception e) {}
    }

    public void openAlbumSongs(long songId) {
        try {
            String albumName = mainService.findSongById(songId).getAlbum();
            String artistName = (String) mainService.findSongById(songId).getArtistList(false).get(0);
            long albumId = mainService.findSongById(songId).getAlbumId();
            Intent intent = new Intent(getApplicationContext(), ActivityAlbumSongs.class);
            intent.putExtra("album_name", albumName);
            intent.putExtra("artist_name", artistName);
            intent.putExtra("album_id", albumId);
            try { intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT); } catch (Exception e) { }
            startActivity(intent);
        } catch (Exception e) {}
    }

    /**
     * Builds the main menu dialog. Each row runs its action and then cancels the dialog through
     * menuDialog, which holds it once show() returns. The actions receive null views, and none of
     * them read the view.
     */
    public void menuButtonClicked(View view) {
        try {
            LinearLayout contentView = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.layout_dialog_menu_main, null);
            LinearLayout dialogSort = (LinearLayout) contentView.findViewById(R.id.sort);
            LinearLayout dialogViewAs = (LinearLayout) contentView.findViewById(R.id.view_as);
            LinearLayout dialogListOptions = (LinearLayout) contentView.findViewById(R.id.list_options);
            LinearLayout dialogRefresh = (LinearLayout) contentView.findViewById(R.id.refresh);
            LinearLayout dialogEqualizer = (LinearLayout) contentView.findViewById(R.id.equalizer);
            LinearLayout dialogSearch = (LinearLayout) contentView.findViewById(R.id.search);
            LinearLayout dialogQueue = (LinearLayout) contentView.findViewById(R.id.queue);
            LinearLayout dialogSettings = (LinearLayout) contentView.findViewById(R.id.settings);
            LinearLayout dialogQuit = (LinearLayout) contentView.findViewById(R.id.quit);
            dialogSort.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    sortButtonClicked(null);
                    menuDialog.cancel();
                }
            });
            dialogViewAs.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    viewAsButtonClicked(null);
                    menuDialog.cancel();
                }
            });
            dialogListOptions.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listOptionsButtonClicked(null);
                    menuDialog.cancel();
                }
            });
            dialogRefresh.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    refreshButtonClicked(null);
                    menuDialog.cancel();
                }
            });
            dialogEqualizer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    eqButtonClicked(null);
                    menuDialog.cancel();
                }
            });
            dialogSearch.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    searchButtonClicked(null);
                    menuDialog.cancel();
                }
            });
            dialogQueue.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    queueButtonClicked(null);
                    menuDialog.cancel();
                }
            });
            dialogSettings.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    settingsButtonClicked(null);
                    menuDialog.cancel();
                }
            });
            dialogQuit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    exitButtonClicked(null);
                    menuDialog.cancel();
                }
            });
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setView(contentView);
            menuDialog = builder.show();
        } catch (Exception e) { }
    }

    /**
     * Popup form of the main menu. Unlike the dialog, it also offers the sleep timer; the popup
     * closes by itself after a click, so no cancel is needed.
     */
    public void menuButtonPopupClicked(View rowView) {
        try {
            PopupMenu popup = new PopupMenu(this, rowView);
            MenuInflater inflater = getMenuInflater();
            inflater.inflate(R.menu.menu_main, popup.getMenu());
            popup.show();
            popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                public boolean onMenuItemClick(MenuItem item) {
                    try {
                        if (item.getItemId() == R.id.sort) sortButtonClicked(null);
                        else if (item.getItemId() == R.id.view_as) viewAsButtonClicked(null);
                        else if (item.getItemId() == R.id.list_options) listOptionsButtonClicked(null);
                        else if (item.getItemId() == R.id.refresh) refreshButtonClicked(null);
                        else if (item.getItemId() == R.id.search) searchButtonClicked(null);
                        else if (item.getItemId() == R.id.sleep_timer) sleepTimerButtonClicked(null);
                        else if (item.getItemId() == R.id.queue) queueButtonClicked(null);
                        else if (item.getItemId() == R.id.equalizer) eqButtonClicked(null);
                        else if (item.getItemId() == R.id.settings) settingsButtonClicked(null);
                        else if (item.getItemId() == R.id.exit) exitButtonClicked(null);
                    } catch (Exception e) { }
                    return true;
                }
            });
        } catch (Exception e) { }
    }

    /**
     * Opens the screen for the first entry of the artist list built with the service's
     * isSplitArtists setting, so with splitting on only one of several artists is chosen.
     */
    public void openArtistSongs(long songId) {
        try {
            String name = (String) mainService.findSongById(songId).getArtistList(mainService.isSplitArtists()).get(0);
            Intent intent = new Intent(getApplicationContext(), ActivityArtistSongs.class);
            intent.putExtra("artist_name", name);
            try { intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            } catch (Exception e) { }
            startActivity(intent);
        } catch (Exception e) {}
    }

    public void nextButtonClicked(View view) {
        try {
            mainService.playNext();
        } catch (Exception e) { }
    }

    public void openComposerSongs(long songId) {
        try {
            String composerName = mainService.findSongById(songId).getComposer();
            Intent intent = new Intent(getApplicationContext(), ActivityComposerSongs.class);
                intent.putExtra("composer_name", composerName);
                try { intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT); } catch (Exception e) { }
            startActivity(intent);
        } catch (Exception e) {}
    }

    /**
     * Finishes a delete started through createDeleteRequest. Only RESULT_OK removes the pending
     * ids from the service's library, and code 1237 also closes this screen. Any other result
     * leaves the list as it is and the ids waiting until the next delete replaces them.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try {
            if (requestCode == 1236 && resultCode == RESULT_OK) {
                mainService.removeTracks(pendingDeleteSongs);
                pendingDeleteSongs.clear();
                mainService.showToast(getApplicationContext(), getString(R.string.deleted_successfully), 0);
            } else if (requestCode == 1237 && resultCode == RESULT_OK) {
                mainService.removeTracks(pendingDeleteSongs);
                pendingDeleteSongs.clear();
                finish();
                mainService.showToast(getApplicationContext(), getString(R.string.deleted_successfully), 0);
            }
        } catch (Exception e) { }
    }

    /**
     * Goes up one folder level before leaving; only at the root does back reach the default
     * handling and leave the screen.
     */
    @Override
    public void onBackPressed() {
        if (!currentFolderPath.equals("")) {
            currentFolderPath = getParentPath(currentFolderPath);
            reloadSongList();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Applies theme, locale, font and text size from preferences before super.onCreate and
     * setContentView, and keeps backgroundIndex for applyWindowStyle. It then finds the views and
     * inflates the ListView and GridView without a parent, so SongsPagerAdapter can place one of
     * them in the pager. Finally it wires touch and long-press handlers and starts the update
     * timer; the services are bound later, from onResume.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            settingsPrefs = getApplicationContext().getSharedPreferences("my_settings", Context.MODE_PRIVATE);
            languageSetting = lastLanguage = settingsPrefs.getString("language", "system");
            appFont = lastAppFont = settingsPrefs.getInt("app_font", 0);
            appTextSize = lastTextSize = settingsPrefs.getInt("app_text_size", defaultTextSize);
            theme = lastTheme = settingsPrefs.getInt("theme", 0);
            themeColorLight = lastThemeColorLight = settingsPrefs.getInt("theme_color_light", 0);
            themeColorDark = lastThemeColorDark = settingsPrefs.getInt("theme_color_dark", 0);
            dayStartTime = lastDayStartTime = settingsPrefs.getFloat("day_start_time", 8);
            dayEndTime = lastDayEndTime = settingsPrefs.getFloat("day_end_time", 20);
            useAmoled = lastAmoled = settingsPrefs.getBoolean("use_amoled_in_day_night_mode", false);
            backgroundIndex = MediaUtils.applyAutoTheme(this, theme, dayStartTime, dayEndTime, themeColorLight, themeColorDark, useAmoled);
            MediaUtils.setAppLocale(this, languageSetting);
            MediaUtils.applyFontStyle(this, appFont);
            MediaUtils.applyTextSizeStyle(this, appTextSize);
        } catch (Exception e) { }
        // The preference work sits in its own try, so a failure there still lets the activity
        // build its views.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_h_files);
        rootLayout = (LinearLayout) findViewById(R.id.root);
        headerLayout = (LinearLayout) findViewById(R.id.header);
        bottomLayout = (LinearLayout) findViewById(R.id.bottom);
        lowBottomBar = (LinearLayout) findViewById(R.id.low_bottom);
        simpleSeekBar = (HorizontalSeekBar) findViewById(R.id.simple_seek_bar);
        layoutInflater = LayoutInflater.from(this);
        // Inflated detached and reused across reloads. A View can have only one parent, which is
        // why SongsPagerAdapter removes them in destroyItem.
        listView = (ListView) layoutInflater.inflate(R.layout.listview, null);
        gridView = (GridView) layoutInflater.inflate(R.layout.gridview_small, null);
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        albumArtView = (ImageView) findViewById(R.id.album_art);
        songNameView = (TextView) findViewById(R.id.song_name);
        artistNameView = (TextView) findViewById(R.id.artist_name);
        headerText = (TextView) findViewById(R.id.header_txt);
        playPauseButton = (ImageView) findViewById(R.id.play_pause);
        settingsButton = (ImageView) findViewById(R.id.settings_button);
        // The long press shows the sub-settings popup only when isSettingsButtonLongClickable is true, and it is
        // consumed either way.
        settingsButton.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                try {
                    if (mainService.isSettingsButtonLongClickable()) {
                        PopupMenu popup = new PopupMenu(ActivityHFiles.this, v);
                        MenuInflater inflater = getMenuInflater();
                        inflater.inflate(R.menu.menu_sub_settings, popup.getMenu());
                        popup.show();
                        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                            public boolean onMenuItemClick(MenuItem item) {
                                try {
                                    if (item.getItemId() == R.id.general_ui) settingsGeneralUIButtonClicked(null);
                                    else if (item.getItemId() == R.id.themes) settingsThemesButtonClicked(null);
                                    else if (item.getItemId() == R.id.tabs_and_lists) settingsTabsAndListsButtonClicked(null);
                                    else if (item.getItemId() == R.id.playback_tab) settingsPlaybackTabButtonClicked(null);
                                    else if (item.getItemId() == R.id.library_and_database) settingsLibraryAndDatabaseButtonClicked(null);
                                    else if (item.getItemId() == R.id.audio_and_playback) settingsAudioAndPlaybackButtonClicked(null);
                                    else if (item.getItemId() == R.id.bluetooth_and_headphones) settingsBluetoothAndHeadphonesButtonClicked(null);
                                    else if (item.getItemId() == R.id.tags) settingsTagsButtonClicked(null);
                                    else if (item.getItemId() == R.id.album_arts) settingsAlbumArtsButtonClicked(null);
                                    else if (item.getItemId() == R.id.artist_images) settingsArtistImagesButtonClicked(null);
                                    else if (item.getItemId() == R.id.lyrics) settingsLyricsButtonClicked(null);
                                    else if (item.getItemId() == R.id.miscellaneous) settingsMiscellaneousButtonClicked(null);
                                } catch (Exception e) {}
                                return true;
                            }
                        });
                    }
                } catch (Exception e) { }
                return true;
            }
        });
        // Value changes during a drag are ignored; seeking happens only when the touch ends.
        simpleSeekBar.addOnChangeListener(new Slider.OnChangeListener() {
            @Override
            public void onValueChange(Slider slider, float value, boolean fromUser) {}
        });
        // userSeeking stops the update loop from moving the slider while it is dragged. On
        // release, the 0 to 1000 value becomes milliseconds: 250 on a 200,000 ms track seeks to
        // 50,000.
        simpleSeekBar.addOnSliderTouchListener(new Slider.OnSliderTouchListener() {
            @Override
            public void onStartTrackingTouch(Slider slider) {userSeeking = true;}

            @Override
            public void onStopTrackingTouch(Slider slider) {
                userSeeking = false;
                mainService.seek((int) (slider.getValue() / 1000f * mainService.getTrackDuration()));
            }
        });
        // Tells taps from swipes on the lower bottom bar using the down and up points. The axis
        // with the larger movement decides: beyond 100 px it is a swipe, under 60 px a tap that
        // opens the player, and from 60 to 100 px nothing happens. For example, dx 150 and dy 20
        // is a right swipe, dx 30 and dy 10 is a tap, and dx 80 and dy 5 is ignored; equal
        // movement on both axes, including none, counts as a tap.
        lowBottomBar.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN: {
                        touchDownX = event.getX();
                        touchDownY = event.getY();
                        break;
                    }
                    case MotionEvent.ACTION_UP: {
                        touchUpX = event.getX();
                        touchUpY = event.getY();
                        float deltaX = touchUpX - touchDownX;
                        float deltaY = touchUpY - touchDownY;
                        if (Math.abs(deltaX) > Math.abs(deltaY)) {
                            if (deltaX > 100) onSwipeRight();
                            else if (deltaX < -100) onSwipeLeft();
                            else if (Math.abs(deltaX) < 60) bottomClicked(null);
                        } else if (Math.abs(deltaY) > Math.abs(deltaX)) {
                            if (deltaY > 100) onSwipeDown();
                            else if (deltaY < -100) onSwipeUp();
                            else if (Math.abs(deltaY) < 60) bottomClicked(null);
                        } else if (Math.abs(deltaY) == Math.abs(deltaX)) bottomClicked(null);
                        break;
                    }
                }
                // Returning false leaves each event to the view's own touch handling.
                return false;
            }
        });
        // A long press opens multi-select only when there are real rows, because the empty adapter
        // still shows one placeholder row.
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener(){
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                if (displayItems.size() > 0) openMultiSelect(((SongViewHolder) view.getTag()).songId);
                return true;
            }
        });
        gridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener(){
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                if (displayItems.size() > 0) openMultiSelect(((SongViewHolder) view.getTag()).songId);
                return true;
            }
        });
        // Fires every 200 ms after a 100 ms delay on the Timer's thread, and each run posts a
        // Runnable to the main thread. That Runnable refreshes play state, slider and track info
        // in three separate try blocks, so a failure in one does not skip the others. The timer
        // keeps running while the screen is stopped and is cancelled only in onDestroy.
        updateTimer = new Timer();
        updateHandler = new Handler();
        updateTask = new TimerTask() {
            @Override
            public void run() {
                updateHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // isPlaybackActive is the flag this screen treats as playing. The
                            // icon is only reset when that flag changes.
                            if (isPlaying != mainService.isPlaybackActive()) {
                                isPlaying = mainService.isPlaybackActive();
                                if (isPlaying) playPauseButton.setImageResource(R.drawable.pause_1);
                                else playPauseButton.setImageResource(R.drawable.play_1);
                            }
                        } catch (Exception e) { }
                        try {
                            if (!userSeeking) {
                               // Position scaled to 0 to 1000 in long arithmetic: 50,000 ms into a
                               // 200,000 ms track gives 250. A zero duration throws
                               // ArithmeticException, which is caught, and the slider keeps its
                               // value.
                               long p = mainService.getPosition() * 1000L / mainService.getTrackDuration();
                               simpleSeekBar.setValue(p);
                            }
                        } catch (Exception e) { }
                        try {
                            if (lastSongId != mainService.getCurrentTrackId()) {
                                lastSongId = mainService.getCurrentTrackId();
                                songNameView.setText(mainService.getCurrentTrackTitle());
                                artistNameView.setText(mainService.getArtistName());
                                albumArtView.setImageBitmap(mainService.getAlbumArtBitmap(getApplicationContext()));
                                // Rows are redrawn when the track changes, so anything the adapter
                                // draws from the playing track updates.
                                listAdapter.notifyDataSetChanged();
                            }
                        } catch (Exception e) { }
                    }
                });
            }
        };
        updateTimer.schedule(updateTask, 100, 200);
    }

    /**
     * Pager adapter whose pages are this activity's own views rather than fragments;
     * reloadSongList creates it with one page each time.
     */
    public class SongsPagerAdapter extends PagerAdapter {
        int pageCount;
        String[] pageTitles;
        public SongsPagerAdapter(int pageCount, String[] pageTitles) {
            super();
            this.pageCount = pageCount;
            this.pageTitles = pageTitles;
        }
        /**
         * Detaches the view so the next adapter can add it again; the ListView and GridView are
         * reused, not recreated.
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
        @Override
        public int getCount() {
            return pageCount;
        }
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View pageView = pageView(position);
            container.addView(pageView, 0);
            return pageView;
        }
        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == ((View) object);
        }
        /**
         * Type 4 with rows gets the grid. An empty folder always uses the ListView, which carries
         * the empty adapter, and any position other than 0 returns null.
         */
        public View pageView(int position) {
            if (position == 0) {
                if (mainService.getFilesListType() == 4 && displayItems.size() > 0) return gridView;
                else return listView;
            } else {
                return null;
            }
        }
    }

    /**
     * Releases the preview player and unregisters the listener before unbinding, so no callback
     * reaches a destroyed screen. It then unbinds both services and cancels every timer, each step
     * guarded separately so one failure does not skip the rest.
     */
    @Override
    public void onDestroy() {
        try {
            if (isServiceBound) {
                mainService.releasePreloadPlayer();
                mainService.removeListener(ActivityHFiles.this);
            }
        } catch (Exception e) { }
        try { unbindService(mainServiceConnection); } catch (Exception e) { }
        isServiceBound = false;
        try { unbindService(preferencesServiceConnection); } catch (Exception e) { }
        isPrefsBound = false;
        try { if (sleepTimer != null) sleepTimer.cancel(); } catch (Exception e) { }
        cancelPreviewUpdates();
        try { updateTimer.cancel(); } catch (Exception e) { }
        super.onDestroy();
    }

    /**
     * Stores the new intent, so restoreListScroll reads the extras of this delivery. This matters
     * when a REORDER_TO_FRONT start brings this screen forward instead of creating it.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        try { setIntent(intent); } catch (Exception e) { }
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
     * Starts the binding chain while MainService is not bound: PreferencesService is started and
     * bound here, and its connection then binds MainService. Once bound, each resume rereads
     * preferences and applies any handed-over scroll position.
     */
    @Override
    public void onResume() {
        try {
            if (!isServiceBound) {
                preferencesServiceIntent = new Intent(this, PreferencesService.class);
                startForegroundService(preferencesServiceIntent);
                bindService(preferencesServiceIntent, preferencesServiceConnection, BIND_AUTO_CREATE);
            }
        } catch (Exception e) { }
        applyPreferences();
        // On the first resume the service is not bound yet, so the scroll is applied later from
        // onServiceConnected.
        if (isServiceBound)  restoreListScroll();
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

    public void onSwipeDown() { }

    public void themesButtonClicked(View view) {
        try {
            Intent intent = new Intent(getApplicationContext(), ActivitySettingsInterfaceThemes.class);
            startActivity(intent);
        } catch (Exception e) {}
    }

    public void onSwipeLeft() { }

    /**
     * Popup with the make-playlist entry from the menu resource plus one item per playlist in
     * group 1, whose item id is its index in getSortedPlaylists and whose order is index+1. A
     * click on any item other than make_playlist passes that id to addListToPlaylist as the index.
     */
    public void openPlaylistChooserWholeList(View rowView) {
        try {
            if (currentSongs.size() == 0)
                try {
                    mainService.showToast(getApplicationContext(), getString(R.string.empty_list), 0);
                } catch (Exception e) {
                }
            else {
                PopupMenu popup = new PopupMenu(this, rowView);
                MenuInflater inflater = getMenuInflater();
                inflater.inflate(R.menu.menu_add_to_playlist, popup.getMenu());
                try {
                    for (int i = 0; i < mainService.getSortedPlaylists().size(); ) {
                        popup.getMenu().add(1, i, i + 1, ((Playlist2) mainService.getSortedPlaylists().get(i)).getName());
                        i++;
                    }
                } catch (Exception ignored) {
                }
                popup.show();
                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    public boolean onMenuItemClick(MenuItem item) {
                        try {
                            if (item.getItemId() == R.id.make_playlist) createPlaylistAndAddWholeList(null);
                            else addListToPlaylist(item.getItemId());

                        } catch (Exception e) {
                        }
                        return true;
                    }
                });
            }
        } catch (Exception e) { }

    }

    /**
     * Dialog form of the song menu. songId is read from the row's tag once, when the menu opens,
     * and each row runs its action and then cancels the dialog through songMenuDialog.
     */
    public void openSongMenu(final View rowView) {
        try {
            final long songId = ((SongViewHolder) rowView.getTag()).songId;
            LinearLayout contentView = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.layout_dialog_menu_song, null);
            LinearLayout dialogPlay = (LinearLayout) contentView.findViewById(R.id.play);
            LinearLayout dialogPreview = (LinearLayout) contentView.findViewById(R.id.preview);
            LinearLayout dialogPlayNext = (LinearLayout) contentView.findViewById(R.id.enqueue_next);
            LinearLayout dialogAddToQueue = (LinearLayout) contentView.findViewById(R.id.enqueue_last);
            LinearLayout dialogAddToPlaylist = (LinearLayout) contentView.findViewById(R.id.add_to_playlist);
            LinearLayout dialogDetails = (LinearLayout) contentView.findViewById(R.id.details);
            LinearLayout dialogTags = (LinearLayout) contentView.findViewById(R.id.tags);
            LinearLayout dialogAlbumArt = (LinearLayout) contentView.findViewById(R.id.album_art);
            LinearLayout dialogShare = (LinearLayout) contentView.findViewById(R.id.share);
            LinearLayout dialogDelete = (LinearLayout) contentView.findViewById(R.id.delete);
            LinearLayout dialogGotoArtist = (LinearLayout) contentView.findViewById(R.id.go_to_artist);
            LinearLayout dialogGotoAlbum = (LinearLayout) contentView.findViewById(R.id.go_to_album);
            LinearLayout dialogGotoFolder = (LinearLayout) contentView.findViewById(R.id.go_to_folder);
            LinearLayout dialogGotoYear = (LinearLayout) contentView.findViewById(R.id.go_to_year);
            LinearLayout dialogGotoAlbumArtist = (LinearLayout) contentView.findViewById(R.id.go_to_album_artist);
            LinearLayout dialogGotoComposer = (LinearLayout) contentView.findViewById(R.id.go_to_composer);
            LinearLayout dialogGotoGenre = (LinearLayout) contentView.findViewById(R.id.go_to_genre);
            dialogPlay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    playSong(songId);
                    songMenuDialog.cancel();
                }
            });
            dialogPreview.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showSongPreview(songId);
                    songMenuDialog.cancel();
                }
            });
            dialogPlayNext.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    playSongNext(songId);
                    songMenuDialog.cancel();
                }
            });
            dialogAddToQueue.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    addSongToQueue(songId);
                    songMenuDialog.cancel();
                }
            });
            dialogAddToPlaylist.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showAddToPlaylistDialog(songId, rowView);
                    songMenuDialog.cancel();
                }
            });
            dialogDetails.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showSongDetails(songId);
                    songMenuDialog.cancel();
                }
            });
            dialogTags.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    editSongTags(songId);
                    songMenuDialog.cancel();
                }
            });
            dialogAlbumArt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    changeAlbumArt(songId);
                    songMenuDialog.cancel();
                }
            });
            dialogShare.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    shareSong(songId);
                    songMenuDialog.cancel();
                }
            });
            dialogDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    deleteSong(songId);
                    songMenuDialog.cancel();
                }
            });
            dialogGotoArtist.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openArtistSongs(songId);
                    songMenuDialog.cancel();
                }
            });
            dialogGotoAlbum.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openAlbumSongs(songId);
                    songMenuDialog.cancel();
                }
            });
            dialogGotoFolder.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showFolderAlreadyOpen(songId);
                    songMenuDialog.cancel();
                }
            });
            dialogGotoYear.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openYearSongs(songId);
                    songMenuDialog.cancel();
                }
            });
            dialogGotoAlbumArtist.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openAlbumArtistSongs(songId);
                    songMenuDialog.cancel();
                }
            });
            dialogGotoComposer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openComposerSongs(songId);
                    songMenuDialog.cancel();
                }
            });
            dialogGotoGenre.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openGenreSongs(songId);
                    songMenuDialog.cancel();
                }
            });
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setView(contentView);
            songMenuDialog = builder.show();

        } catch (Exception e) { }
    }

    /**
     * Popup form of the same song actions, with the id read from the row tag after the popup is
     * shown; every item click returns true.
     */
    public void openSongPopupMenu(final View rowView) {
        try {
            PopupMenu popup = new PopupMenu(this, rowView);
            MenuInflater inflater = getMenuInflater();
            inflater.inflate(R.menu.menu_song, popup.getMenu());
            popup.show();
            final long songId = ((SongViewHolder) rowView.getTag()).songId;
            popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                public boolean onMenuItemClick(MenuItem item) {
                    try {
                        if (item.getItemId() == R.id.play) playSong(songId);
                        else if (item.getItemId() == R.id.preview) showSongPreview(songId);
                        else if (item.getItemId() == R.id.play_next) playSongNext(songId);
                        else if (item.getItemId() == R.id.add_to_queue) addSongToQueue(songId);
                        else if (item.getItemId() == R.id.add_to_playlist) showAddToPlaylistDialog(songId, rowView);
                        else if (item.getItemId() == R.id.share) shareSong(songId);
                        else if (item.getItemId() == R.id.details) showSongDetails(songId);
                        else if (item.getItemId() == R.id.delete) deleteSong(songId);
                        else if (item.getItemId() == R.id.tags) editSongTags(songId);
                        else if (item.getItemId() == R.id.album_art) changeAlbumArt(songId);
                        else if (item.getItemId() == R.id.go_to_artist) openArtistSongs(songId);
                        else if (item.getItemId() == R.id.go_to_album) openAlbumSongs(songId);
                        else if (item.getItemId() == R.id.go_to_composer) openComposerSongs(songId);
                        else if (item.getItemId() == R.id.go_to_album_artist) openAlbumArtistSongs(songId);
                        else if (item.getItemId() == R.id.go_to_year) openYearSongs(songId);
                        else if (item.getItemId() == R.id.go_to_genre) openGenreSongs(songId);
                        else if (item.getItemId() == R.id.go_to_folder) showFolderAlreadyOpen(songId);
                    } catch (Exception e) { }
                    return true;
                }
            });
        } catch (Exception e) { }
    }

    public void onSwipeRight() { }

    /**
     * This screen is the folder view, so the go-to-folder action only reports that it is already
     * open.
     */
    public void showFolderAlreadyOpen(long songId) {
        try {
            mainService.showToast(getApplicationContext(), getString(R.string.folder_tab_is_already_open), 0);
        } catch (Exception e) { }
    }

    public void viewAsButtonClicked(View view) {
        try {
            if (displayItems.size() == 0)
                try {
                    mainService.showToast(getApplicationContext(), getString(R.string.empty_list), 0);
                } catch (Exception e) {
                }
            else if (viewPager.getCurrentItem() == 0)
                showListTypeDialog();
        } catch (Exception e) { }
    }

    /**
     * Only the upward swipe does something: it opens the player screen, as a tap does; the other
     * swipe handlers are empty.
     */
    public void onSwipeUp() {
        try {
            bottomClicked(null);
        } catch (Exception e) { }
    }

    public void playAllButtonClicked(View view) {
        playAllSongs();
    }

    /**
     * Chooses pause or resume from isPlaying as last copied by the update loop, so the choice can
     * trail the service by up to one 200 ms tick.
     */
    public void playPauseButtonClicked(View view) {
        try {
            if (isPlaying) mainService.pauseOrStopPlayback();
            else mainService.resumePlayback();
        } catch (Exception e) { }
    }

    public void prevButtonClicked(View view) {
        try {
            mainService.playPrevious();
        } catch (Exception e) { }
    }

    public void openGenreSongs(long songId) {
        try {
            String genreName = mainService.findSongById(songId).getGenre();
            long genreId = mainService.findSongById(songId).getGenreId();
            Intent intent = new Intent(getApplicationContext(), ActivityGenreSongs.class);
            intent.putExtra("genre_id", genreId);
            intent.putExtra("genre_name", genreName);
            try { intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT); } catch (Exception e) { }
            startActivity(intent);
        } catch (Exception e) {}
    }

    /**
     * Checks the stored list type 1 to 4 at radio children 0, 2, 4 and 6. OK stores the checked
     * type and reloads, which rebuilds the pager so type 4 switches to the grid; with nothing
     * checked the type stays unchanged.
     */
    public void showListTypeDialog() {
        try {
            LinearLayout contentView = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.chooser_songs_list_type, null);
            RadioGroup radioGroup = (RadioGroup) contentView.findViewById(R.id.chooser);
            final int listType = mainService.getFilesListType();
            if (listType == 1) ((RadioButton) radioGroup.getChildAt(0)).setChecked(true);
            else if (listType == 2) ((RadioButton) radioGroup.getChildAt(2)).setChecked(true);
            else if (listType == 3) ((RadioButton) radioGroup.getChildAt(4)).setChecked(true);
            else if (listType == 4) ((RadioButton) radioGroup.getChildAt(6)).setChecked(true);
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setView(contentView);
            builder.setCancelable(false);
            builder.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    int selected = radioGroup.getCheckedRadioButtonId();
                    if (selected == R.id.list_type_1) setListType(1);
                    else if (selected == R.id.list_type_2) setListType(2);
                    else if (selected == R.id.list_type_3) setListType(3);
                    else if (selected == R.id.list_type_4) setListType(4);
                    dialog.cancel();
                    reloadSongList();
                }
            });
            builder.show();
        } catch (Exception e) { }
    }

    public void queueButtonClicked(View view) {
        try {
            Intent intent = new Intent(getApplicationContext(), ActivityPlayingQueue.class);
            startActivity(intent);
        } catch (Exception e) {}
    }

    /**
     * Passes the song's year as an int extra, including a year of 0.
     */
    public void openYearSongs(long songId) {
        try {
            int year = mainService.findSongById(songId).getYear();
            Intent intent = new Intent(getApplicationContext(), ActivityYearSongs.class);
            intent.putExtra("year", year);
            try { intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT); } catch (Exception e) { }
            startActivity(intent);
        } catch (Exception e) {}
    }

    /**
     * Starts a library reload in the service and blocks the screen with the loading dialog;
     * dismissLoadingDialog, which onRepeatChanged calls, closes it.
     */
    public void refreshButtonClicked(View view) {
        try {
            mainService.reloadLibrary();
            showLoadingDialog();
        } catch (Exception e) {}
    }

    /**
     * Compares against the id the update loop last saw, not the service's current id.
     */
    public boolean isCurrentSong(long songId) {
        return songId == lastSongId;
    }

    public void searchButtonClicked(View view) {
        try {
            Intent intent = new Intent(getApplicationContext(), ActivitySearch.class);
            try { intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT); } catch (Exception e) { }
            startActivity(intent);
        } catch (Exception e) {}
    }

    /**
     * Of the settings...ButtonClicked methods, only settingsButtonClicked adds REORDER_TO_FRONT;
     * the rest start their screen with a plain intent.
     */
    public void settingsAlbumArtsButtonClicked(View view) {
        try {
            Intent intent = new Intent(getApplicationContext(), ActivitySettingsAlbumArts.class);
            startActivity(intent);
        } catch (Exception e) {}
    }

    public void settingsArtistImagesButtonClicked(View view) {
        try {
            Intent intent = new Intent(getApplicationContext(), ActivitySettingsArtistImages.class);
            startActivity(intent);
        } catch (Exception e) {}
    }

    public void settingsAudioAndPlaybackButtonClicked(View view) {
        try {
            Intent intent = new Intent(getApplicationContext(), ActivitySettingsAudioAndPlayback.class);
            startActivity(intent);
        } catch (Exception e) {}
    }

    public void settingsBluetoothAndHeadphonesButtonClicked(View view) {
        try {
        Intent intent = new Intent(getApplicationContext(), ActivitySettingsBluetoothAndHeadphones.class);
        startActivity(intent);
    } catch (Exception e) {}
    }

    public void settingsButtonClicked(View view) {
        try {
            Intent intent = new Intent(getApplicationContext(), ActivitySettings.class);
            try { intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT); } catch (Exception e) { }
            startActivity(intent);
        } catch (Exception e) {}
    }

    public void settingsGeneralUIButtonClicked(View view) {
        try {
            Intent intent = new Intent(getApplicationContext(), ActivitySettingsInterfaceGeneral.class);
            startActivity(intent);
        } catch (Exception e) {}
    }

    public void settingsLibraryAndDatabaseButtonClicked(View view) {
        try {
            Intent intent = new Intent(getApplicationContext(), ActivitySettingsLibraryAndDatabase.class);
            startActivity(intent);
        } catch (Exception e) {}
    }

    public void settingsLyricsButtonClicked(View view) {
        try {
            Intent intent = new Intent(getApplicationContext(), ActivitySettingsLyrics.class);
            startActivity(intent);
        } catch (Exception e) {}
    }

    public void settingsMiscellaneousButtonClicked(View view) {
        try {
            Intent intent = new Intent(getApplicationContext(), ActivitySettingsMiscellaneous.class);
            startActivity(intent);
        } catch (Exception e) {}
    }

    public void settingsPlaybackTabButtonClicked(View view) {
        try {
            Intent intent = new Intent(getApplicationContext(), ActivitySettingsInterfacePlaybackTab.class);
            startActivity(intent);
        } catch (Exception e) {}
    }

    public void settingsTabsAndListsButtonClicked(View view) {
        try {
        Intent intent = new Intent(getApplicationContext(), ActivitySettingsInterfaceTabsAndLists.class);
        startActivity(intent);
    } catch (Exception e) {}
    }

    public void settingsTagsButtonClicked(View view) {
        try {
            Intent intent = new Intent(getApplicationContext(), ActivitySettingsTags.class);
            startActivity(intent);
        } catch (Exception e) {}
    }

    public void settingsThemesButtonClicked(View view) {
        try {
            Intent intent = new Intent(getApplicationContext(), ActivitySettingsInterfaceThemes.class);
            startActivity(intent);
        } catch (Exception e) {}
    }

    /**
     * Starts from a random song of the current folder: with 5 songs, nextInt(5) gives an index
     * from 0 to 4. The folder becomes the source as in playSong, and then repeat mode 3 is set,
     * which playAllSongs may later reset.
     */
    public void shuffleButtonClicked(View view) {
        try {
            if (currentSongs.size() == 0)
                try { mainService.showToast(getApplicationContext(), getString(R.string.empty_list), 0); }
                catch (Exception e) { }
            else {
                Random rand = new Random();
                long songId = currentSongs.get(rand.nextInt(currentSongs.size())).getId();
                if (mainService.getCurrentTrackId() == songId) {
                    if (!mainService.isPlaybackActive())
                        mainService.resumePlayback();
                } else {
                    mainService.playTrackNow(songId);
                }
                mainService.setPlaylistSource(songIds, currentFolderPath, getString(R.string.folder), false, false);
                mainService.setRepeatMode(3);
                mainService.showToast(getApplicationContext(), getString(R.string.shuffling_this_list), 0);
            }
        } catch (Exception e) { }
    }

    /**
     * A non-zero remaining time means a timer is running, so its status dialog opens instead of
     * the picker.
     */
    public void sleepTimerButtonClicked(View view) {
        try {
            if (mainService.getSleepTimerRemaining() != 0) showSleepTimerStatus();
            else showSleepTimerDialog();
        } catch (Exception e) { }
    }

    public void sortButtonClicked(View view) {
        try {
            if (displayItems.size() == 0)
                try {
                    mainService.showToast(getApplicationContext(), getString(R.string.empty_list), 0);
                } catch (Exception e) {
                }
            else if (viewPager.getCurrentItem() == 0)
                showSortDialog();
        } catch (Exception e) { }
    }

    public void showListSettingsMenu() {
        try {
            Intent intent = new Intent(getApplicationContext(), ActivitySettingsListsFiles.class);
            try { intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT); } catch (Exception e) { }
            startActivity(intent);
        } catch (Exception e) { }
    }

    /**
     * Called once MainService is bound. It stores the service, registers this activity as its
     * listener and sets the bar visibility. A folder_path extra then replaces the current folder
     * before the list is built.
     */
    ServiceConnection mainServiceConnection = new ServiceConnection() {
        public void onServiceConnected(ComponentName name, IBinder iBinder) {
            try {
                MainService.LocalBinder serviceBinder = (MainService.LocalBinder) iBinder;
                mainService = serviceBinder.getService();
                isServiceBound = true;
                mainService.addListener(ActivityHFiles.this);
            } catch (Exception e) { }
            // Outside the try, so the bars are set even when registration failed;
            // updateControlVisibility catches its own errors.
            updateControlVisibility();
            // ActivityMultiSelectHFiles returns with the folder its scroll position belongs to.
            try { if (getIntent().getStringExtra("folder_path") != null) currentFolderPath = getIntent().getStringExtra("folder_path"); } catch (Exception e) { }
            // While isLoading is true, only a loading dialog is shown. onRepeatChanged later
            // builds the list and closes the dialog.
            if (mainService.isLoading()) showLoadingDialog();
            else {
                reloadSongList();
                restoreListScroll();
            }
        }

        // Only clears the flag; mainService keeps its last reference.
        public void onServiceDisconnected(ComponentName name) {
            isServiceBound = false;
        }
    };

    /**
     * Stores PreferencesService, then starts and binds MainService. MainService is therefore bound
     * only after the preferences service that reloadSongList reads display settings from.
     */
    ServiceConnection preferencesServiceConnection = new ServiceConnection() {
        public void onServiceConnected(ComponentName name, IBinder iBinder) {
            try {
                PreferencesService.LocalBinder serviceBinder = (PreferencesService.LocalBinder) iBinder;
                preferencesService = serviceBinder.getService();
                isPrefsBound = true;
            } catch (Exception e) { }
            try {
                // Starting the service as well as binding it means it keeps running after
                // unbindService in onDestroy.
                mainServiceIntent = new Intent(getApplicationContext(), MainService.class);
                startForegroundService(mainServiceIntent);
                bindService(mainServiceIntent, mainServiceConnection, 0x001);
            } catch (Exception e) { }
        }

        public void onServiceDisconnected(ComponentName name) {
            isPrefsBound = false;
        }
    };

}
