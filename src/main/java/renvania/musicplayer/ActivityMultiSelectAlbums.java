/*
 * Lets the user pick several albums at once and apply one action to every song in them: play, play
 * next, queue, add to a playlist, share or delete. onResume binds PreferencesService, and only
 * that connection's callback starts and binds MainService. MainService's callback then builds the
 * album list and applies the launch extras, so most methods assume mainService is set. The
 * selection is held in two parallel lists, selectedAlbums and selectedSongIds, which selectAlbum,
 * deselectAlbum and the bulk-select methods keep in step. Most actions end in returnToAlbums,
 * which hands the scroll position back to ActivityAllAlbums and finishes. A timer polls the
 * service to keep the now-playing bar current.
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

import androidx.appcompat.app.AlertDialog;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.model.Album;
import app.model.Playlist2;
import app.model.PlaylistListener;
import app.model.SongViewHolder;
import app.model.Song;
import power.amp.musicplayer.pi.audioplayer.R;
import app.ui.AlbumListAdapter2;
import app.ui.BaseActivity;
import app.ui.MediaUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Registered with MainService as a PlaylistListener once bound. Each callback is mapped to a local
 * action: a repeat change rebuilds the album list, a loop change refreshes the header bars, and a
 * shuffle change closes the screen.
 */
public class ActivityMultiSelectAlbums extends BaseActivity implements PlaylistListener {
    PreferencesService preferencesService;
    AlertDialog playlistDialog;
    Intent mainServiceIntent;
    /**
     * Scroll states of the three views. reloadAlbums saves them before the shared adapter is
     * replaced and restores them afterwards, so a reload keeps each view's position.
     */
    Parcelable albumGridState;
    Intent preferencesServiceIntent;
    Parcelable listState;
    Parcelable smallGridState;
    /**
     * Song ids sent to the system delete request. onActivityResult reads this list, so it must
     * survive until the user answers the confirmation.
     */
    ArrayList pendingDeleteList;
    TimerTask refreshTask;
    /**
     * Each setting below is paired with an applied value. onCreate sets both from preferences, and
     * loadSettings compares them later to detect changes made while the screen was in the
     * background.
     */
    String languageSetting;
    String appliedLanguage;
    int fontSetting;
    int appliedFont;
    int textSizeSetting;
    int appliedTextSize;
    boolean amoledSetting;
    boolean appliedAmoled;
    /**
     * Gates two things in onResume: whether a new binding is requested, and whether
     * applyIntentExtras runs there or waits for the connection callback.
     */
    boolean mainServiceBound = false;
    boolean preferencesServiceBound = false;
    boolean reloadPending = false;
    /**
     * Last playback state seen by the polling task. playPauseButtonClicked decides between pause
     * and resume from this cached value, not by asking the service.
     */
    boolean isPlaying = false;
    /**
     * Starts at -2, so the first poll differs from the current track id and fills the now-playing
     * bar, unless the service itself reports -2.
     */
    long currentSongId = -2;
    float dayStartSetting;
    float dayEndSetting;
    float appliedDayStart;
    float appliedDayEnd;
    int themeSetting = 0;
    SharedPreferences prefs;
    int appliedTheme = 0;
    /**
     * Index into backgroundDrawables, returned by MediaUtils.applyAutoTheme in onCreate.
     * applyWindowColors indexes the array with it, so it must stay within 0 to 2.
     */
    int windowStyleIndex = 0;
    int lightColorSetting = 0;
    int appliedLightColor = 0;
    int darkColorSetting = 0;
    int appliedDarkColor = 0;
    int[] backgroundDrawables = {R.drawable.z_bk_1, R.drawable.z_bk_2, R.drawable.z_bk_3};
    Timer timer;
    Handler handler;
    /**
     * Three alternative views of the same albums, all inflated in onCreate. Only the one chosen by
     * AlbumPagerAdapter.pageViewAt for the current list type is placed on screen, but all three
     * share albumAdapter.
     */
    GridView albumGrid;
    GridView smallAlbumGrid;
    ListView albumList;
    /**
     * Raw lists of Album and Song objects rebuilt by reloadAlbums. Every read casts the element,
     * so only those types may be stored here.
     */
    ArrayList albumItems;
    ArrayList songItems;
    AlbumListAdapter2 albumAdapter;
    /**
     * selectedAlbums holds the chosen Album objects and selectedSongIds the ids of their tracks.
     * Counts and checks use the album list, while actions send the id list, so both must change
     * together.
     */
    ArrayList<Album> selectedAlbums;
    ArrayList<Long> selectedSongIds;
    ImageView albumArtView;
    TextView songNameView;
    TextView artistNameView;
    ImageView playPauseButton;
    LinearLayout rootLayout;
    LinearLayout headerLayout;
    LinearLayout bottomLayout;
    TextView headerText;
    TextView selectCountText;
    LayoutInflater layoutInflater;
    ViewPager viewPager;
    AlbumPagerAdapter pagerAdapter;
    MainService mainService;
    /**
     * Kept in a field so each button listener inside the dialog can close it after running its
     * action.
     */
    AlertDialog menuDialog;
    /**
     * Once MainService connects, this activity is added as its listener. The UI is then built in a
     * fixed order: header bars, then the album list, then the intent extras. applyIntentExtras
     * needs the albumItems and albumAdapter that reloadAlbums creates.
     */
    ServiceConnection mainServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            try {
                MainService.LocalBinder binder = (MainService.LocalBinder) service;
                mainService = binder.getService();
                ActivityMultiSelectAlbums.this.mainServiceBound = true;
                mainService.addListener(ActivityMultiSelectAlbums.this);
            } catch (Exception e) {
            }
            // These calls sit outside the try, so they still run if the cast above fails. Each of
            // them swallows its own failure, for example when mainService is still null.
            updateHeaderVisibility();
            reloadAlbums();
            applyIntentExtras();
        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            mainServiceBound = false;
        }
    };
    /**
     * Connecting to PreferencesService is the first step of startup. Its callback starts
     * MainService as a foreground service and binds to it. A failure in either step is swallowed,
     * which leaves mainService null and the screen empty.
     */
    ServiceConnection preferencesServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            try {
                PreferencesService.LocalBinder binder = (PreferencesService.LocalBinder) service;
                preferencesService = binder.getService();
                preferencesServiceBound = true;
            } catch (Exception e) {
            }
            try {
                mainServiceIntent = new Intent(getApplicationContext(), MainService.class);
                startForegroundService(mainServiceIntent);
                bindService(mainServiceIntent, mainServiceConnection, Context.BIND_AUTO_CREATE);
            } catch (Exception e) {
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            preferencesServiceBound = false;
        }
    };

    /**
     * Collects a content URI for every selected id greater than zero. The number of non-positive
     * ids is reported in a toast. For example, five selected ids, two of them zero or negative,
     * give a toast with 2 and a request for three files. Only the ids that got a URI are kept in
     * pendingDeleteList.
     */
    private void requestDeleteSelectedSongs() {
        pendingDeleteList = new ArrayList<>();
        ArrayList<Uri> urisList = new ArrayList<>();
        for (int i = 0; i < selectedSongIds.size(); i++) {
            if (selectedSongIds.get(i) > 0) {
                urisList.add(ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, selectedSongIds.get(i)));
                pendingDeleteList.add(selectedSongIds.get(i));
            }
        }
        // The toast shows only when some ids were skipped. The format string takes the skipped
        // count as its number.
        if (urisList.size() < selectedSongIds.size()) {
            mainService.showToastMessage(String.format(Locale.getDefault(), this.getString(R.string.no_write_permission_for_this_many_files), selectedSongIds.size() - urisList.size()));
        }
        // With no usable URI, no request is made and the screen stays open with its selection.
        if (urisList.size() > 0) {
            List<Uri> urlList = urisList.subList(0, urisList.size());
            // The system asks the user to confirm; the result arrives in onActivityResult
            PendingIntent pendingIntent = MediaStore.createDeleteRequest(getContentResolver(), urlList);
            try {
                // Request code 1236 is the value onActivityResult checks before removing the
                // tracks. Both places must use the same number.
                startIntentSenderForResult(pendingIntent.getIntentSender(), 1236, null, 0, 0, 0);
            } catch (Exception e) {
            }
        }
    }

    /**
     * index is a position in getSortedPlaylists(). The popup built in
     * openPlaylistChooserPopupSelectedItems uses that same position as each item id.
     */
    public void addSelectionToPlaylistAt(int index) {
        // The sorted playlist list is fetched again at click time, so the index is resolved
        // against whatever order the service returns then. An exception, such as an index outside
        // the list, is swallowed, and the screen stays open.
        try {
            mainService.addSongsToPlaylist(((Playlist2) mainService.getSortedPlaylists().get(index)).getName(), selectedSongIds);
            returnToAlbums();
        } catch (Exception e) {
        }
    }

    /**
     * Adds every selected song id to the playlist with the given name. This is the path used by
     * the dialog list, whose rows carry the playlist name as their tag.
     */
    public void addSelectionToPlaylist(String name) {
        try {
            mainService.addSongsToPlaylist(name, selectedSongIds);
            returnToAlbums();
        } catch (Exception e) {
        }
    }

    /**
     * Appends without checking for duplicates, so callers first test isAlbumSelected or clear both
     * lists. The song ids come from mainService.findTracks for the same name and artist pair,
     * converted by songsToIds, and are appended in that order.
     */
    public void selectAlbum(String albumName, String artistName) {
        selectedAlbums.add(findAlbumItem(albumName, artistName));
        selectedSongIds.addAll(mainService.songsToIds(mainService.findTracks(albumName, artistName)));
    }

    /**
     * The header margin is shown exactly when the extended header is hidden. The floating buttons
     * need the extended header to be off and the floating-buttons setting to be on. If mainService
     * is null, the catch leaves every view as the layout set it.
     */
    public void updateHeaderVisibility() {
        try {
            findViewById(R.id.extended_header_bar).setVisibility(mainService.isShowExtendedHeaderBar() ? View.VISIBLE : View.GONE);
            findViewById(R.id.header_2_divider).setVisibility(mainService.isShowExtendedHeaderBar() ? View.VISIBLE : View.GONE);
            findViewById(R.id.header_margin_bottom).setVisibility(mainService.isShowExtendedHeaderBar() ? View.GONE : View.VISIBLE);
            findViewById(R.id.extended_bottom_bar).setVisibility(mainService.isShowExtendedBottomBar() ? View.VISIBLE : View.GONE);
            findViewById(R.id.floating_buttons_container).setVisibility(mainService.isShowExtendedHeaderBar() ? View.GONE : mainService.isShowFloatingButtonsInLists() ? View.VISIBLE : View.GONE);
            findViewById(R.id.bottom_1_divider).setVisibility(mainService.isShowExtendedBottomBar() ? View.VISIBLE : View.GONE);
        } catch (Exception e) {
        }
    }

    /**
     * Called from each onResume. It rereads the settings, reapplies the window colors, and
     * recreates the activity when any setting differs from the value applied in onCreate. For
     * example, if the theme changed from 0 to 1 on another screen, the applied theme becomes 1 and
     * recreate() runs onCreate again with the new theme.
     */
    public void loadSettings() {
        try {
            themeSetting = prefs.getInt("theme", 0);
            lightColorSetting = prefs.getInt("theme_color_light", 0);
            darkColorSetting = prefs.getInt("theme_color_dark", 0);
            languageSetting = prefs.getString("language", "system");
            fontSetting = prefs.getInt("app_font", 0);
            textSizeSetting = prefs.getInt("app_text_size", 100);
            dayStartSetting = prefs.getFloat("day_start_time", 8);
            dayEndSetting = prefs.getFloat("day_end_time", 20);
            amoledSetting = prefs.getBoolean("use_amoled_in_day_night_mode", false);
            applyWindowColors(this);
            if (appliedTheme != themeSetting || appliedLightColor != lightColorSetting || appliedFont != fontSetting || !appliedLanguage.equals(languageSetting) || appliedDarkColor != darkColorSetting || appliedDayStart != dayStartSetting || appliedTextSize != textSizeSetting || appliedDayEnd != dayEndSetting || appliedAmoled != amoledSetting) {
                // The applied values are updated before recreate(). The new instance reads them
                // from preferences again in onCreate anyway.
                appliedTheme = themeSetting;
                appliedLightColor = lightColorSetting;
                appliedDarkColor = darkColorSetting;
                appliedDayStart = dayStartSetting;
                appliedDayEnd = dayEndSetting;
                appliedAmoled = amoledSetting;
                appliedFont = fontSetting;
                appliedLanguage = languageSetting;
                appliedTextSize = textSizeSetting;
                recreate();
            }
        } catch (Exception e) {
        }
    }

    /**
     * Builds a dialog with one text field. OK creates a playlist holding the selected song ids
     * under the trimmed name. A name that is empty after trimming only shows a toast, and the
     * dialog closes in both cases.
     */
    public void showNewPlaylistDialog() {
        try {
            LinearLayout dialogLayout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.layout_dialog_create_playlist, null);
            EditText nameEdit = (EditText) dialogLayout.findViewById(R.id.edit_text);
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setView(dialogLayout);
            builder.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    String nameString = nameEdit.getText().toString().trim();
                    // Trimming means a name of only spaces counts as empty and is rejected.
                    if (!nameString.isEmpty()) {
                        mainService.createPlaylistWithSongs(selectedSongIds, nameString);
                        returnToAlbums();
                    } else {
                        try {
                            mainService.showToast(getApplicationContext(), getString(R.string.empty_name), 0);
                        } catch (Exception e) {
                        }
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
        } catch (Exception e) {
        }
    }

    /**
     * Captures where the visible view is scrolled so ActivityAllAlbums can open at the same spot.
     * List type 5 is the large grid and 4 the small grid; any other value is the list, matching
     * AlbumPagerAdapter.pageViewAt.
     */
    public void returnToAlbums() {
        try {
            int albumIndex;
            int albumOffset;
            Parcelable albumState;
            if (mainService.getAlbumsListType() == 5) {
                albumIndex = albumGrid.getFirstVisiblePosition();
                // getTop of the first child is the pixel offset of the partly hidden top row. If
                // the view has no children this throws, the outer catch skips startActivity, and
                // only finish runs.
                albumOffset = albumGrid.getChildAt(0).getTop();
                albumState = albumGrid.onSaveInstanceState();
            } else if (mainService.getAlbumsListType() == 4) {
                albumIndex = smallAlbumGrid.getFirstVisiblePosition();
                albumOffset = smallAlbumGrid.getChildAt(0).getTop();
                albumState = smallAlbumGrid.onSaveInstanceState();
            } else {
                albumIndex = albumList.getFirstVisiblePosition();
                albumOffset = albumList.getChildAt(0).getTop();
                albumState = albumList.onSaveInstanceState();
            }
            Intent intent = new Intent(getApplicationContext(), ActivityAllAlbums.class);
            try {
                // The extras are the first visible position, its pixel offset and the full saved
                // state, plus a marker naming this screen. The receiving screen reads them under
                // the same keys.
                intent.putExtra("tmp1", albumIndex);
                intent.putExtra("tmp2", albumOffset);
                intent.putExtra("tmp5", albumState);
                intent.putExtra("intent_extra", "multiselect_albums");
                // Brings an existing ActivityAllAlbums instance forward instead of stacking a new
                // copy above this screen.
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            } catch (Exception e) {
            }
            startActivity(intent);
        } catch (Exception e) {
        }
        // Outside both try blocks, so the screen closes even when building or starting the intent
        // failed.
        finish();
    }

    /**
     * Copies the selected ids into a long array in selection order and appends them at the end of
     * the play queue. When no album is selected, it shows a toast and stays on the screen.
     */
    public void addSelectedItemsToQueue(View v) {
        try {
            if (selectedAlbums.size() > 0) {
                long[] allSongsArray = new long[selectedSongIds.size()];
                for (int i = 0; i < selectedSongIds.size(); i++) {
                    allSongsArray[i] = selectedSongIds.get(i);
                }
                mainService.enqueueAllLast(allSongsArray);
                returnToAlbums();
            } else {
                mainService.showToast(getApplicationContext(), getResources().getString(R.string.no_album_selected), 0);
            }
        } catch (Exception e) {
        }
    }

    /**
     * The clicked view's tag is the row's SongViewHolder, which supplies the album and artist. The
     * row's highlight and check mark are changed directly instead of redrawing the whole adapter.
     */
    public void albumClicked(View v) {
        try {
            String name = ((SongViewHolder) v.getTag()).albumName;
            String artistName = ((SongViewHolder) v.getTag()).artistName;
            if (isAlbumSelected(name, artistName)) {
                deselectAlbum(name, artistName);
                ((LinearLayout) v.findViewById(R.id.selector)).setBackgroundResource(R.color.multiUnselectedColor);
                ((ImageView) v.findViewById(R.id.check_box_img)).setVisibility(View.GONE);
            } else {
                // The highlight depends on the list type: one color for the large grid (5), a
                // drawable for the small grid (4) and another color for the list.
                selectAlbum(name, artistName);
                ((LinearLayout) v.findViewById(R.id.selector)).setBackgroundResource(mainService.getAlbumsListType() == 5 ? R.color.multiSelectedColor2 : mainService.getAlbumsListType() == 4 ? R.drawable.z_view_bk14 : R.color.multiSelectedColor);
                ((ImageView) v.findViewById(R.id.check_box_img)).setVisibility(View.VISIBLE);
            }
            // Reorders the selection into display order and recomputes the song ids, so actions
            // see albums in the order they are listed.
            rebuildSelection();
            // Shows selected over total. For example, three chosen out of forty albums reads "3 /
            // 40".
            selectCountText.setText(String.format(Locale.getDefault(), "%d / %d", selectedAlbums.size(), albumItems.size()));
            // With isCancelSelectionModeOnZero on, deselecting the last album leaves the screen.
            if (mainService.isCancelSelectionModeOnZero()) {
                if (selectedAlbums.size() == 0)
                    returnToAlbums();
            }
        } catch (Exception e) {
        }
    }

    /**
     * When isSplitAlbums is true, an album must match both name and artist. Otherwise the name alone
     * decides and the first album with that name wins. Returns null when nothing matches.
     */
    public Album findAlbumItem(String albumName, String artistName) {
        if (mainService.isSplitAlbums()) {
            // A linear scan. reloadAlbums calls this twice per track while grouping, so the
            // grouping cost grows with the number of tracks times the number of albums.
            for (int i = 0; i < albumItems.size(); i++) {
                if ((albumName.equals(((Album) albumItems.get(i)).getName()) && artistName.equals(((Album) albumItems.get(i)).getArtist())))
                    return (Album) albumItems.get(i);
            }
        } else {
            for (int i = 0; i < albumItems.size(); i++) {
                if (albumName.equals(((Album) albumItems.get(i)).getName()))
                    return (Album) albumItems.get(i);
            }
        }
        return null;
    }

    /**
     * Returns the position in albumItems of the first album that passes isAlbumSelected, or -1
     * when nothing is selected. selectInterval uses it as the start of its range.
     */
    public int indexOfFirstSelected() {
        for (int i = 0; i < albumItems.size(); i++) {
            if (isAlbumSelected(((Album) albumItems.get(i)).getName(), ((Album) albumItems.get(i)).getArtist()))
                return i;
        }
        return -1;
    }

    /**
     * Scans from the end, so it returns the highest selected position, or -1. It is the end of
     * selectInterval's range.
     */
    public int indexOfLastSelected() {
        for (int i = albumItems.size() - 1; i >= 0; i--) {
            if (isAlbumSelected(((Album) albumItems.get(i)).getName(), ((Album) albumItems.get(i)).getArtist()))
                return i;
        }
        return -1;
    }

    /**
     * Uses the same matching rule as findAlbumItem but searches the selection. With isSplitAlbums
     * false, any selected album with the same name matches, whatever its artist.
     */
    public Album findSelectedAlbum(String albumName, String artistName) {
        if (mainService.isSplitAlbums()) {
            for (int i = 0; i < selectedAlbums.size(); i++) {
                if ((albumName.equals(((Album) selectedAlbums.get(i)).getName()) && artistName.equals(((Album) selectedAlbums.get(i)).getArtist())))
                    return (Album) selectedAlbums.get(i);
            }
        } else {
            for (int i = 0; i < selectedAlbums.size(); i++) {
                if (albumName.equals(((Album) selectedAlbums.get(i)).getName()))
                    return (Album) selectedAlbums.get(i);
            }
        }
        return null;
    }

    /**
     * True when findSelectedAlbum finds a match, so it follows the isSplitAlbums rule too.
     */
    public boolean isAlbumSelected(String albumName, String artistName) {
        if (findSelectedAlbum(albumName, artistName) != null) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Leaves through returnToAlbums, so the scroll position is handed back the same way as with
     * the system back key.
     */
    public void backButtonClicked(View v) {
        returnToAlbums();
    }

    /**
     * Opens the full player screen over this one, without leaving selection mode.
     */
    public void bottomClicked(View v) {
        openPlayer();
    }

    /**
     * Starts the delete request and returns when at least one album is selected. The toast is
     * shown only for an empty selection. An exception in the check returns quietly without a
     * toast.
     */
    public void checkAndDeleteSelectedItems(View v) {
        try {
            if (selectedAlbums.size() != 0) {
                requestDeleteSelectedSongs();
                return;
            }
        } catch (Exception e) {
            return;
        }
        try {
            mainService.showToast(getApplicationContext(), getResources().getString(R.string.no_album_selected), 0);
        } catch (Exception e) {
        }
    }

    /**
     * Clears both selection lists together and redraws every row. Unlike albumClicked, it does not
     * leave the screen when the count reaches zero.
     */
    public void deSelectAllItems(View v) {
        try {
            selectedAlbums.clear();
            selectedSongIds.clear();
            albumAdapter.notifyDataSetChanged();
            selectCountText.setText(String.format(Locale.getDefault(), "%d / %d", selectedAlbums.size(), albumItems.size()));
        } catch (Exception e) {
        }
    }

    /**
     * Keeps only the selected albums that still appear in albumItems, in display order, and
     * rebuilds the song ids from them. For example, a selection of C then A, with albums listed A,
     * B, C, becomes A then C. The ids become A's tracks followed by C's.
     */
    public void rebuildSelection() {
        try {
            ArrayList<Album> selectedVirtualItems = new ArrayList<>();
            for (int i = 0; i < albumItems.size(); i++) {
                if (findSelectedAlbum(((Album) albumItems.get(i)).getName(), ((Album) albumItems.get(i)).getArtist()) != null) {
                    selectedVirtualItems.add((Album) albumItems.get(i));
                }
            }
            selectedAlbums.clear();
            selectedSongIds.clear();
            for (int i = 0; i < selectedVirtualItems.size(); i++) {
                selectAlbum(((Album) selectedVirtualItems.get(i)).getName(), ((Album) selectedVirtualItems.get(i)).getArtist());
            }
        } catch (Exception e) {
        }
    }

    /**
     * Rebuilds the screen's data from the service: it saves scroll states, resets the pager, sorts
     * the tracks, groups them into albums, sorts the albums by the chosen order, then installs a
     * new shared adapter and restores the states. Each stage has its own catch, so a failure in
     * one stage leaves the later stages to run on whatever data exists.
     */
    public void reloadAlbums() {
        try {
            // Taken before the new adapter is set, since setting an adapter resets a view's
            // position. On the first call from onServiceConnected the views have no adapter yet,
            // and any exception is caught here.
            albumGridState = albumGrid.onSaveInstanceState();
            listState = albumList.onSaveInstanceState();
            smallGridState = smallAlbumGrid.onSaveInstanceState();
        } catch (Exception e) {
        }
        // The pager holds a single page titled with the albums string. A new adapter each time
        // makes the pager ask pageViewAt again, which picks up a changed list type.
        String[] pageTitles = {getString(R.string.albums)};
        pagerAdapter = new AlbumPagerAdapter(1, pageTitles);
        viewPager.setAdapter(pagerAdapter);
        try {
            // Tracks are sorted by upper-cased title first, so each album below receives its
            // tracks in title order.
            songItems = new ArrayList<>();
            songItems.addAll(mainService.getTracks());
            Collections.sort(songItems, new Comparator() {
                @Override
                public int compare(Object arg0, Object arg1) {
                    return compareSongs((Song) arg0, (Song) arg1);
                }

                public int compareSongs(Song arg0, Song arg1) {
                    String s1 = ((Song) arg0).getTitle().toUpperCase();
                    String s2 = ((Song) arg1).getTitle().toUpperCase();
                    return s1.compareTo(s2);
                }
            });
        } catch (Exception e) {
        }
        try {
            // Each track joins the first album found by findAlbumItem, or starts a new one. For
            // example, two tracks of album X by artists P and Q make one album when isSplitAlbums
            // is false, and two albums when it is true.
            albumItems = new ArrayList<>();
            for (int i = 0; i < songItems.size(); i++) {
                // Tracks are grouped with the same matching rule as findAlbumItem. When isSplitAlbums
                // is false, tracks that share an album name but have different artists end up in
                // one album.
                if (findAlbumItem(((Song) songItems.get(i)).getAlbum(), ((Song) songItems.get(i)).getArtistNames()) != null)
                    findAlbumItem(((Song) songItems.get(i)).getAlbum(), ((Song) songItems.get(i)).getArtistNames()).addTrack((Song) songItems.get(i));
                else {
                    // A new album takes its id, name and artist from the first track that creates
                    // it. Later tracks only add themselves to it.
                    Album newVirtualItem = new Album(((Song) songItems.get(i)).getAlbumId(), ((Song) songItems.get(i)).getAlbum(), ((Song) songItems.get(i)).getArtistNames());
                    newVirtualItem.addTrack((Song) songItems.get(i));
                    albumItems.add(newVirtualItem);
                }
            }
            // The base order is the upper-cased album name. Collections.sort is stable, so the
            // option sorts below keep this name order among albums that compare equal.
            Collections.sort(albumItems, new Comparator() {
                @Override
                public int compare(Object arg0, Object arg1) {
                    return compareAlbums((Album) arg0, (Album) arg1);
                }

                public int compareAlbums(Album arg0, Album arg1) {
                    String s1 = ((Album) arg0).getName().toUpperCase();
                    String s2 = ((Album) arg1).getName().toUpperCase();
                    return s1.compareTo(s2);
                }
            });
            // Any option not listed below, such as a plain name order, keeps the ascending name
            // sort above.
            String sortOption = mainService.getSortAlbums();
            if (sortOption.equals("name_inverse")) {
                Collections.sort(albumItems, new Comparator() {
                    @Override
                    public int compare(Object arg0, Object arg1) {
                        return compareAlbums((Album) arg0, (Album) arg1);
                    }

                    public int compareAlbums(Album arg0, Album arg1) {
                        String s1 = ((Album) arg0).getName().toUpperCase();
                        String s2 = ((Album) arg1).getName().toUpperCase();
                        return s2.compareTo(s1);
                    }
                });
            } else if (sortOption.equals("artist")) {
                Collections.sort(albumItems, new Comparator() {
                    @Override
                    public int compare(Object arg0, Object arg1) {
                        return compareAlbums((Album) arg0, (Album) arg1);
                    }

                    public int compareAlbums(Album arg0, Album arg1) {
                        String s1 = ((Album) arg0).getArtist().toUpperCase();
                        String s2 = ((Album) arg1).getArtist().toUpperCase();
                        return s1.compareTo(s2);
                    }
                });
            } else if (sortOption.equals("artist_inverse")) {
                Collections.sort(albumItems, new Comparator() {
                    @Override
                    public int compare(Object arg0, Object arg1) {
                        return compareAlbums((Album) arg0, (Album) arg1);
                    }

                    public int compareAlbums(Album arg0, Album arg1) {
                        String s1 = ((Album) arg0).getArtist().toUpperCase();
                        String s2 = ((Album) arg1).getArtist().toUpperCase();
                        return s2.compareTo(s1);
                    }
                });
            } else if (sortOption.equals("album_artist")) {
                Collections.sort(albumItems, new Comparator() {
                    @Override
                    public int compare(Object arg0, Object arg1) {
                        return compareAlbums((Album) arg0, (Album) arg1);
                    }

                    public int compareAlbums(Album arg0, Album arg1) {
                        String s1 = ((Album) arg0).getFirstAlbumArtist().toUpperCase();
                        String s2 = ((Album) arg1).getFirstAlbumArtist().toUpperCase();
                        return s1.compareTo(s2);
                    }
                });
            } else if (sortOption.equals("album_artist_inverse")) {
                Collections.sort(albumItems, new Comparator() {
                    @Override
                    public int compare(Object arg0, Object arg1) {
                        return compareAlbums((Album) arg0, (Album) arg1);
                    }

                    public int compareAlbums(Album arg0, Album arg1) {
                        String s1 = ((Album) arg0).getFirstAlbumArtist().toUpperCase();
                        String s2 = ((Album) arg1).getFirstAlbumArtist().toUpperCase();
                        return s2.compareTo(s1);
                    }
                });
            } else if (sortOption.equals("composer")) {
                Collections.sort(albumItems, new Comparator() {
                    @Override
                    public int compare(Object arg0, Object arg1) {
                        return compareAlbums((Album) arg0, (Album) arg1);
                    }

                    public int compareAlbums(Album arg0, Album arg1) {
                        String s1 = ((Album) arg0).getFirstComposer().toUpperCase();
                        String s2 = ((Album) arg1).getFirstComposer().toUpperCase();
                        return s1.compareTo(s2);
                    }
                });
            } else if (sortOption.equals("composer_inverse")) {
                Collections.sort(albumItems, new Comparator() {
                    @Override
                    public int compare(Object arg0, Object arg1) {
                        return compareAlbums((Album) arg0, (Album) arg1);
                    }

                    public int compareAlbums(Album arg0, Album arg1) {
                        String s1 = ((Album) arg0).getFirstComposer().toUpperCase();
                        String s2 = ((Album) arg1).getFirstComposer().toUpperCase();
                        return s2.compareTo(s1);
                    }
                });
            } else if (sortOption.equals("genre")) {
                Collections.sort(albumItems, new Comparator() {
                    @Override
                    public int compare(Object arg0, Object arg1) {
                        return compareAlbums((Album) arg0, (Album) arg1);
                    }

                    public int compareAlbums(Album arg0, Album arg1) {
                        String s1 = ((Album) arg0).getFirstGenre().toUpperCase();
                        String s2 = ((Album) arg1).getFirstGenre().toUpperCase();
                        return s1.compareTo(s2);
                    }
                });
            } else if (sortOption.equals("genre_inverse")) {
                Collections.sort(albumItems, new Comparator() {
                    @Override
                    public int compare(Object arg0, Object arg1) {
                        return compareAlbums((Album) arg0, (Album) arg1);
                    }

                    public int compareAlbums(Album arg0, Album arg1) {
                        String s1 = ((Album) arg0).getFirstGenre().toUpperCase();
                        String s2 = ((Album) arg1).getFirstGenre().toUpperCase();
                        return s2.compareTo(s1);
                    }
                });
            } else if (sortOption.equals("date")) {
                Collections.sort(albumItems, new Comparator() {
                    @Override
                    public int compare(Object arg0, Object arg1) {
                        return compareAlbums((Album) arg0, (Album) arg1);
                    }

                    public int compareAlbums(Album arg0, Album arg1) {
                        // Ascending by earliest time, using the difference narrowed to int. For
                        // example, earliest times 5000 and 3000 give 2000, so the album with 3000
                        // comes first.
                        return (int) (((Album) arg0).getEarliestTime() - ((Album) arg1).getEarliestTime());
                    }
                });
            } else if (sortOption.equals("date_inverse")) {
                Collections.sort(albumItems, new Comparator() {
                    @Override
                    public int compare(Object arg0, Object arg1) {
                        return compareAlbums((Album) arg0, (Album) arg1);
                    }

                    public int compareAlbums(Album arg0, Album arg1) {
                        // Descending, but by each album's latest time rather than its earliest.
                        // The album with the newest track comes first.
                        return (int) (((Album) arg1).getLatestTime() - ((Album) arg0).getLatestTime());
                    }
                });
            } else if (sortOption.equals("year")) {
                // The inverse variant compares getMaxYear rather than getMinYear.
                Collections.sort(albumItems, new Comparator() {
                    @Override
                    public int compare(Object arg0, Object arg1) {
                        return compareAlbums((Album) arg0, (Album) arg1);
                    }

                    public int compareAlbums(Album arg0, Album arg1) {
                        // Ascending by the smallest year among each album's tracks. An album
                        // spanning 1990 to 2005 sorts as 1990.
                        return ((Album) arg0).getMinYear() - ((Album) arg1).getMinYear();
                    }
                });
            } else if (sortOption.equals("year_inverse")) {
                Collections.sort(albumItems, new Comparator() {
                    @Override
                    public int compare(Object arg0, Object arg1) {
                        return compareAlbums((Album) arg0, (Album) arg1);
                    }

                    public int compareAlbums(Album arg0, Album arg1) {
                        return ((Album) arg1).getMaxYear() - ((Album) arg0).getMaxYear();
                    }
                });
            } else if (sortOption.equals("duration")) {
                Collections.sort(albumItems, new Comparator() {
                    @Override
                    public int compare(Object arg0, Object arg1) {
                        return compareAlbums((Album) arg0, (Album) arg1);
                    }

                    public int compareAlbums(Album arg0, Album arg1) {
                        // Ascending by total duration, with the difference narrowed to int as in
                        // the date sort.
                        return (int) (((Album) arg0).getTotalDuration() - ((Album) arg1).getTotalDuration());
                    }
                });
            } else if (sortOption.equals("duration_inverse")) {
                Collections.sort(albumItems, new Comparator() {
                    @Override
                    public int compare(Object arg0, Object arg1) {
                        return compareAlbums((Album) arg0, (Album) arg1);
                    }

                    public int compareAlbums(Album arg0, Album arg1) {
                        return (int) (((Album) arg1).getTotalDuration() - ((Album) arg0).getTotalDuration());
                    }
                });
            } else if (sortOption.equals("tracks_count")) {
                Collections.sort(albumItems, new Comparator() {
                    @Override
                    public int compare(Object arg0, Object arg1) {
                        return compareAlbums((Album) arg0, (Album) arg1);
                    }

                    public int compareAlbums(Album arg0, Album arg1) {
                        // Ascending by number of tracks. Albums with equal counts stay in name
                        // order because the sort is stable.
                        return ((Album) arg0).getTrackCount() - ((Album) arg1).getTrackCount();
                    }
                });
            } else if (sortOption.equals("tracks_count_inverse")) {
                Collections.sort(albumItems, new Comparator() {
                    @Override
                    public int compare(Object arg0, Object arg1) {
                        return compareAlbums((Album) arg0, (Album) arg1);
                    }

                    public int compareAlbums(Album arg0, Album arg1) {
                        return ((Album) arg1).getTrackCount() - ((Album) arg0).getTrackCount();
                    }
                });
            }
        } catch (Exception e) {
        }
        try {
            // One adapter serves all three views. It receives the list type, the display settings
            // from PreferencesService and several album-art and spacing options from MainService.
            // If preferencesService is null, this stage fails and the views keep their old
            // adapter.
            albumAdapter = new AlbumListAdapter2(ActivityMultiSelectAlbums.this, albumItems, mainService.getAlbumsListType(), preferencesService.getAlbumsDisplaySettings(), mainService.isReadEmbeddedAlbumArts(), mainService.isJAudioTagger(), mainService.isReadAlbumArtsFromFilePaths(), mainService.isLoadAlbumArtsInLists(), mainService.isExtraSpacingInListMenu());
            albumGrid.setAdapter(albumAdapter);
            albumList.setAdapter(albumAdapter);
            smallAlbumGrid.setAdapter(albumAdapter);
        } catch (Exception e) {
        }
        try {
            // Puts each view back at the scroll state saved at the start. A null state from a
            // failed save stage is passed through, and any resulting exception is caught here.
            albumGrid.onRestoreInstanceState(albumGridState);
            albumList.onRestoreInstanceState(listState);
            smallAlbumGrid.onRestoreInstanceState(smallGridState);
        } catch (Exception e) {
        }
    }

    /**
     * Removes the first selected album that matches under the isSplitAlbums rule, then removes
     * that album's song ids. removeAll drops every occurrence of each id.
     */
    public void deselectAlbum(String name, String artistName) {
        for (int i = 0; i < selectedAlbums.size(); i++) {
            if (mainService.isSplitAlbums()) {
                if (((Album) selectedAlbums.get(i)).getName().equals(name) && ((Album) selectedAlbums.get(i)).getArtist().equals(artistName)) {
                    selectedAlbums.remove(i);
                    break;
                }
            } else {
                if (((Album) selectedAlbums.get(i)).getName().equals(name)) {
                    selectedAlbums.remove(i);
                    break;
                }
            }
        }
        selectedSongIds.removeAll(mainService.songsToIds(mainService.findTracks(name, artistName)));
    }

    /**
     * A repeat change from the service rebuilds the whole album list and adapter, keeping scroll
     * positions through the saved states.
     */
    @Override
    public void onRepeatChanged(boolean isRepeating) {
        reloadAlbums();
    }

    @Override
    public void onSortChanged(String newOrder) {
    }

    /**
     * Closes the screen directly, without returnToAlbums, so no scroll position is handed back.
     */
    @Override
    public void onShuffleChanged(boolean isShuffling) {
        finish();
    }

    /**
     * Reads the launch extras once and strips them from the intent, so a later onResume that calls
     * this again does nothing further. tmp1 and tmp2 give a scroll position, and tmp3 and tmp4
     * name an album to preselect.
     */
    public void applyIntentExtras() {
        try {
            int albumsIndex = getIntent().getIntExtra("tmp1", -1);
            int albumsOffset = getIntent().getIntExtra("tmp2", -1);
            getIntent().getParcelableExtra("tmp5");
            String albumsName = getIntent().getStringExtra("tmp3");
            String albumsArtist = getIntent().getStringExtra("tmp4");
            getIntent().removeExtra("tmp1");
            getIntent().removeExtra("tmp2");
            getIntent().removeExtra("tmp3");
            getIntent().removeExtra("tmp4");
            getIntent().removeExtra("tmp5");
            getIntent().removeExtra("intent_extra");
            // -1 marks a missing index; the offset may take any value. The grids restore only the
            // position; the list also restores the pixel offset.
            if (albumsIndex != -1) {
                if (mainService.getAlbumsListType() == 5) {
                    albumGrid.setSelection(albumsIndex);
                } else if (mainService.getAlbumsListType() == 4) {
                    smallAlbumGrid.setSelection(albumsIndex);
                } else {
                    albumList.setSelectionFromTop(albumsIndex, albumsOffset);
                }
            }
            // Preselects the album named by the launching screen only when both names are present
            // and it is not already chosen. This avoids adding the same album and its ids twice.
            if (albumsName != null && albumsArtist != null && !isAlbumSelected(albumsName, albumsArtist)) {
                selectAlbum(albumsName, albumsArtist);
                albumAdapter.notifyDataSetChanged();
                selectCountText.setText(String.format(Locale.getDefault(), "%d / %d", selectedAlbums.size(), albumItems.size()));
            }
        } catch (Exception e) {
        }
    }

    /**
     * Loop changes refresh which header and bottom bars are shown.
     */
    @Override
    public void onLoopChanged(boolean isLooping) {
        updateHeaderVisibility();
    }

    /**
     * Sets the status and navigation bar colors from resources and the window background from
     * backgroundDrawables at windowStyleIndex. loadSettings calls it on each resume.
     */
    public void applyWindowColors(Activity activity) {
        try {
            Window window = activity.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(activity.getResources().getColor(R.color.topStatusBarColorMax));
            window.setNavigationBarColor(activity.getResources().getColor(R.color.bottomNavColorMax));
            window.setBackgroundDrawableResource(backgroundDrawables[windowStyleIndex]);
        } catch (Exception e) {
        }
    }

    /**
     * REORDER_TO_FRONT reuses an existing player screen in the task instead of creating a second
     * one.
     */
    public void openPlayer() {
        try {
            Intent newIntent;
            newIntent = new Intent(getApplicationContext(), ActivityPlayer.class);
            try {
                newIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            } catch (Exception e) {
            }
            startActivity(newIntent);
        } catch (Exception e) {
        }
    }

    /**
     * Builds a dialog with ten action rows. Each listener runs its action and then cancels
     * menuDialog. The dialog is shown last, so menuDialog is assigned before any row can be
     * tapped.
     */
    public void menuButtonClicked(View v) {
        try {
            LayoutInflater layoutInflater = LayoutInflater.from(this);
            LinearLayout dialogLayout = (LinearLayout) layoutInflater.inflate(R.layout.layout_dialog_menu_multi_select_albums, null);
            LinearLayout playButton = (LinearLayout) dialogLayout.findViewById(R.id.play);
            LinearLayout enqueueNextButton = (LinearLayout) dialogLayout.findViewById(R.id.enqueue_next);
            LinearLayout enqueueLastButton = (LinearLayout) dialogLayout.findViewById(R.id.enqueue_last);
            LinearLayout addToPlaylistButton = (LinearLayout) dialogLayout.findViewById(R.id.add_to_playlist);
            LinearLayout shareButton = (LinearLayout) dialogLayout.findViewById(R.id.share);
            LinearLayout deleteButton = (LinearLayout) dialogLayout.findViewById(R.id.delete);
            LinearLayout selectAllButton = (LinearLayout) dialogLayout.findViewById(R.id.select_all);
            LinearLayout deSelectAllButton = (LinearLayout) dialogLayout.findViewById(R.id.deselect_all);
            LinearLayout selectRangeButton = (LinearLayout) dialogLayout.findViewById(R.id.select_range);
            LinearLayout selectInverseButton = (LinearLayout) dialogLayout.findViewById(R.id.select_inverse);
            playButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    playSelectedItems(null);
                    menuDialog.cancel();
                }
            });
            enqueueNextButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    playSelectedItemsNext(null);
                    menuDialog.cancel();
                }
            });
            enqueueLastButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    addSelectedItemsToQueue(null);
                    menuDialog.cancel();
                }
            });
            addToPlaylistButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Passes the menu button view that opened the dialog, not the tapped row.
                    openPlaylistChooserSelectedItems(v);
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
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setView(dialogLayout);
            menuDialog = builder.show();
        } catch (Exception e) {
        }
    }

    /**
     * Offers the same actions as the dialog menu, through a popup anchored at the pressed view.
     * The listener is attached right after show; the user cannot pick an item before that.
     */
    public void menuButtonPopupClicked(View v) {
        try {
            PopupMenu popup = new PopupMenu(this, v);
            MenuInflater inflater = getMenuInflater();
            inflater.inflate(R.menu.menu_multi_select_albums, popup.getMenu());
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
                            openPlaylistChooserSelectedItems(v);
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

    public void nextButtonClicked(View v) {
        try {
            mainService.playNext();
        } catch (Exception e) {
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The removal runs only on RESULT_OK. If the user cancels, pendingDeleteList stays as it
        // is until the next request replaces it. The list holds only the ids that got a URI.
        if (requestCode == 1236 && resultCode == Activity.RESULT_OK) {
            try {
                // The service drops the deleted ids from its library before the screen closes, so
                // the albums screen does not list the removed tracks.
                mainService.removeTracks(pendingDeleteList);
                pendingDeleteList.clear();
                returnToAlbums();
                mainService.showToast(getApplicationContext(), getString(R.string.deleted_successfully), 0);
            } catch (Exception e) {
            }
        }
    }

    /**
     * Routes the back key through returnToAlbums, so ActivityAllAlbums receives the scroll
     * position.
     */
    @Override
    public void onBackPressed() {
        returnToAlbums();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            // Theme, locale, font and text size are applied before super.onCreate and
            // setContentView, so the layout inflated below uses them. Each value is recorded
            // twice, as setting and as applied, for loadSettings to compare later.
            prefs = getApplicationContext().getSharedPreferences("my_settings", Context.MODE_PRIVATE);
            languageSetting = prefs.getString("language", "system");
            appliedLanguage = languageSetting;
            fontSetting = prefs.getInt("app_font", 0);
            appliedFont = fontSetting;
            textSizeSetting = prefs.getInt("app_text_size", 100);
            appliedTextSize = textSizeSetting;
            themeSetting = prefs.getInt("theme", 0);
            appliedTheme = themeSetting;
            lightColorSetting = prefs.getInt("theme_color_light", 0);
            appliedLightColor = lightColorSetting;
            darkColorSetting = prefs.getInt("theme_color_dark", 0);
            appliedDarkColor = darkColorSetting;
            dayStartSetting = prefs.getFloat("day_start_time", 8);
            appliedDayStart = dayStartSetting;
            dayEndSetting = prefs.getFloat("day_end_time", 20);
            appliedDayEnd = dayEndSetting;
            amoledSetting = prefs.getBoolean("use_amoled_in_day_night_mode", false);
            appliedAmoled = amoledSetting;
            // applyAutoTheme picks the theme, possibly by time of day between the start and end
            // hours, and returns the background index that applyWindowColors uses.
            windowStyleIndex = MediaUtils.applyAutoTheme(this, themeSetting, dayStartSetting, dayEndSetting, lightColorSetting, darkColorSetting, amoledSetting);
            MediaUtils.setAppLocale(this, languageSetting);
            MediaUtils.applyFontStyle(this, fontSetting);
            MediaUtils.applyTextSizeStyle(this, textSizeSetting);
        } catch (Exception e) {
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_multi_select_albums);
        rootLayout = (LinearLayout) findViewById(R.id.root);
        headerLayout = (LinearLayout) findViewById(R.id.header);
        bottomLayout = (LinearLayout) findViewById(R.id.bottom);
        headerText = (TextView) findViewById(R.id.header_txt);
        selectCountText = (TextView) findViewById(R.id.select_count_txt);
        layoutInflater = LayoutInflater.from(this);
        // The three views are inflated without a parent. AlbumPagerAdapter attaches only the one
        // matching the list type.
        albumGrid = (GridView) layoutInflater.inflate(R.layout.gridview, null);
        albumList = (ListView) layoutInflater.inflate(R.layout.listview, null);
        smallAlbumGrid = (GridView) layoutInflater.inflate(R.layout.gridview_small, null);
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        try {
            // Both selection lists start empty on each creation, including a recreate from
            // loadSettings, so a theme change drops the current selection.
            selectedSongIds = new ArrayList<Long>();
            selectedAlbums = new ArrayList<Album>();
        } catch (Exception e) {
        }
        albumArtView = (ImageView) findViewById(R.id.album_art);
        songNameView = (TextView) findViewById(R.id.song_name);
        artistNameView = (TextView) findViewById(R.id.artist_name);
        playPauseButton = (ImageView) findViewById(R.id.play_pause);
        // The timer runs on its own thread. Each tick posts to a Handler created on the main
        // thread, so the view updates run on the UI thread.
        timer = new Timer();
        handler = new Handler();
        // Polls the service to keep the play button and the now-playing bar in sync
        refreshTask = new TimerTask() {
            @Override
            public void run() {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // isPlaybackActive is read twice. The icon changes only when the state
                            // flips, so most ticks do no view work.
                            if (isPlaying != mainService.isPlaybackActive()) {
                                isPlaying = mainService.isPlaybackActive();
                                if (isPlaying)
                                    playPauseButton.setImageResource(R.drawable.pause_1);
                                else
                                    playPauseButton.setImageResource(R.drawable.play_1);
                            }
                        } catch (Exception e) {
                        }
                        try {
                            // Title, artist and art are refreshed only when the track id changes.
                            // notifyDataSetChanged then redraws the rows for the new track. Before
                            // MainService binds, each tick throws and is caught.
                            if (currentSongId != mainService.getCurrentTrackId()) {
                                currentSongId = mainService.getCurrentTrackId();
                                songNameView.setText(mainService.getCurrentTrackTitle());
                                artistNameView.setText(mainService.getArtistName());
                                albumArtView.setImageBitmap(mainService.getAlbumArtBitmap(getApplicationContext()));
                                albumAdapter.notifyDataSetChanged();
                            }
                        } catch (Exception e) {
                        }
                    }
                });
            }
        };
        // First run after 100 ms, then every 200 ms until onDestroy cancels the timer.
        timer.schedule(refreshTask, 100, 200);
    }

    /**
     * Each service is unbound when a binding to it was requested, even if it has not connected.
     */
    @Override
    public void onDestroy() {
        // The listener is removed only after a successful connection, since only then was it
        // added.
        try {
            if (mainServiceBound) {
                mainService.removeListener(this);
            }
        } catch (Exception e) {
        }
        try {
            if (mainServiceIntent != null) {
                unbindService(mainServiceConnection);
                mainServiceBound = false;
            }
        } catch (Exception e) {
        }
        try {
            if (preferencesServiceIntent != null) {
                unbindService(preferencesServiceConnection);
                preferencesServiceBound = false;
            }
        } catch (Exception e) {
        }
        try {
            // Stops the polling. Without this, ticks would keep posting work that touches this
            // activity's views after it is gone.
            timer.cancel();
        } catch (Exception e) {
        }
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        try {
            setIntent(intent);
        } catch (Exception e) {
        }
        super.onNewIntent(intent);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Each resume before MainService is bound starts and binds PreferencesService again, and its
     * callback then binds MainService. Once bound, the extras are applied here; otherwise the
     * connection callback applies them.
     */
    @Override
    public void onResume() {
        try {
            if (mainServiceBound == false) {
                preferencesServiceIntent = new Intent(this, PreferencesService.class);
                startForegroundService(preferencesServiceIntent);
                bindService(preferencesServiceIntent, preferencesServiceConnection, Context.BIND_AUTO_CREATE);
            }
        } catch (Exception e) {
        }
        // May call recreate(). The code after it still runs in this instance.
        loadSettings();
        if (mainServiceBound)
            applyIntentExtras();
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

    public void openAlbumMenu(View v) {
    }

    /**
     * Lists playlists in a popup. The menu resource supplies the create entry, and each playlist
     * is added in group 1 with its position as item id and position plus one as order.
     * addSelectionToPlaylistAt relies on that id being the position. With no selection, it only
     * shows a toast.
     */
    public void openPlaylistChooserPopupSelectedItems(View v) {
        try {
            if (selectedAlbums.size() > 0) {
                PopupMenu popup = new PopupMenu(this, v);
                MenuInflater inflater = getMenuInflater();
                inflater.inflate(R.menu.menu_add_to_playlist, popup.getMenu());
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
                            if (item.getItemId() == R.id.make_playlist) {
                                showNewPlaylistDialog();
                            } else {
                                addSelectionToPlaylistAt(item.getItemId());
                            }
                        } catch (Exception e) {
                        }
                        return true;
                    }
                });
            } else {
                mainService.showToast(getApplicationContext(), getResources().getString(R.string.no_album_selected), 0);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Shows the playlists in a dialog, with a divider after each row. Each row is tagged with the
     * playlist name, so a click adds by name rather than by position. Unlike the popup variant, it
     * opens even when nothing is selected.
     */
    public void openPlaylistChooserSelectedItems(View v) {
        try {
            LayoutInflater inflater = LayoutInflater.from(this);
            LinearLayout popup = (LinearLayout) inflater.inflate(R.layout.layout_dialog_menu_playlists_list, null);
            LinearLayout newButton = (LinearLayout) popup.findViewById(R.id.new_playlist);
            LinearLayout list = (LinearLayout) popup.findViewById(R.id.items_container);
            newButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showNewPlaylistDialog();
                    playlistDialog.cancel();
                }
            });
            // getSortedPlaylists is called several times per row. Each call is read by position i
            // within the same pass.
            for (int i = 0; i < mainService.getSortedPlaylists().size(); i++) {
                TextView listItem = (TextView) inflater.inflate(R.layout.layout_playlist_item_text, popup, false);
                LinearLayout splitLine = (LinearLayout) inflater.inflate(R.layout.layout_playlist_item_divider, popup, false);
                listItem.setText(((Playlist2) mainService.getSortedPlaylists().get(i)).getName());
                listItem.setTag(((Playlist2) mainService.getSortedPlaylists().get(i)).getName());
                listItem.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        addSelectionToPlaylist((String) v.getTag());
                        playlistDialog.cancel();
                    }
                });
                list.addView(listItem);
                list.addView(splitLine);
            }
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setView(popup);
            playlistDialog = builder.show();
        } catch (Exception e) {
        }
    }

    /**
     * Uses the isPlaying value from the last poll, which can be up to one tick, 200 ms, old.
     */
    public void playPauseButtonClicked(View v) {
        try {
            if (isPlaying) {
                mainService.pauseOrStopPlayback();
            } else {
                mainService.resumePlayback();
            }
        } catch (Exception e) {
        }
    }

    /**
     * Copies the selected ids in selection order, starts the first one, and hands the whole array
     * to the service as the playing list under the albums title. The toast is shown after
     * returnToAlbums has finished this screen, using the application context.
     */
    public void playSelectedItems(View v) {
        try {
            if (selectedAlbums.size() > 0) {
                long[] allSongsArray = new long[selectedSongIds.size()];
                for (int i = 0; i < selectedSongIds.size(); i++) {
                    allSongsArray[i] = selectedSongIds.get(i);
                }
                mainService.playTrackNow(allSongsArray[0]);
                mainService.setPlaylistSource(allSongsArray, "", getString(R.string.albums), false, true);
                returnToAlbums();
                mainService.showToast(getApplicationContext(), getResources().getString(R.string.playing_selected_albums), 0);
            } else {
                mainService.showToast(getApplicationContext(), getResources().getString(R.string.no_album_selected), 0);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Inserts the selected ids so they play after the current track, keeping their selection
     * order, then returns to the album list.
     */
    public void playSelectedItemsNext(View v) {
        try {
            if (selectedAlbums.size() > 0) {
                long[] allSongsArray = new long[selectedSongIds.size()];
                for (int i = 0; i < selectedSongIds.size(); i++) {
                    allSongsArray[i] = selectedSongIds.get(i);
                }
                mainService.addAllToQueueNext(allSongsArray);
                returnToAlbums();
            } else {
                mainService.showToast(getApplicationContext(), getResources().getString(R.string.no_album_selected), 0);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Asks the service to go back. skipBackOrPrevious may restart the current track instead,
     * depending on its own rules.
     */
    public void prevButtonClicked(View v) {
        try {
            mainService.skipBackOrPrevious();
        } catch (Exception e) {
        }
    }

    /**
     * Opens the play queue screen, reusing an existing instance through REORDER_TO_FRONT.
     */
    public void queueClicked(View v) {
        try {
            Intent newIntent;
            newIntent = new Intent(getApplicationContext(), ActivityPlayingQueue.class);
            try {
                newIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            } catch (Exception e) {
            }
            startActivity(newIntent);
        } catch (Exception e) {
        }
    }

    /**
     * Rebuilds the selection from scratch in display order, adding each album in albumItems. In
     * split mode the count then equals the number of albums.
     */
    public void selectAllItems(View v) {
        try {
            selectedAlbums.clear();
            selectedSongIds.clear();
            for (int i = 0; i < albumItems.size(); i++) {
                selectAlbum(((Album) albumItems.get(i)).getName(), ((Album) albumItems.get(i)).getArtist());
            }
            albumAdapter.notifyDataSetChanged();
            selectCountText.setText(String.format(Locale.getDefault(), "%d / %d", selectedAlbums.size(), albumItems.size()));
        } catch (Exception e) {
        }
    }

    /**
     * Fills every gap between the first and last selected albums in display order. For example,
     * with positions 2 and 5 selected, positions 2, 3, 4 and 5 end up selected. With fewer than
     * two albums selected, it does nothing.
     */
    public void selectInterval(View v) {
        try {
            if (selectedAlbums.size() < 2) return;
            int firstIndex = indexOfFirstSelected();
            int lastIndex = indexOfLastSelected();
            ArrayList<Album> selectedVirtualItems = new ArrayList<>();
            for (int i = firstIndex; i <= lastIndex; i++) {
                selectedVirtualItems.add((Album) albumItems.get(i));
            }
            selectedAlbums.clear();
            selectedSongIds.clear();
            for (int i = 0; i < selectedVirtualItems.size(); i++) {
                selectAlbum(((Album) (selectedVirtualItems.get(i))).getName(), ((Album) (selectedVirtualItems.get(i))).getArtist());
            }
            albumAdapter.notifyDataSetChanged();
            selectCountText.setText(String.format(Locale.getDefault(), "%d / %d", selectedAlbums.size(), albumItems.size()));
        } catch (Exception e) {
        }
    }

    /**
     * Collects the unselected albums first and only then clears both lists, so the test runs
     * against the old selection. For example, 10 albums with 3 selected leave the other 7
     * selected.
     */
    public void selectInverse(View v) {
        try {
            ArrayList<Album> selectedVirtualItems2 = new ArrayList<>();
            for (int i = 0; i < albumItems.size(); i++) {
                if (!isAlbumSelected(((Album) albumItems.get(i)).getName(), ((Album) albumItems.get(i)).getArtist())) {
                    selectedVirtualItems2.add((Album) albumItems.get(i));
                }
            }
            selectedAlbums.clear();
            selectedSongIds.clear();
            for (int i = 0; i < selectedVirtualItems2.size(); i++) {
                selectAlbum(((Album) selectedVirtualItems2.get(i)).getName(), ((Album) selectedVirtualItems2.get(i)).getArtist());
            }
            albumAdapter.notifyDataSetChanged();
            selectCountText.setText(String.format(Locale.getDefault(), "%d / %d", selectedAlbums.size(), albumItems.size()));
        } catch (Exception e) {
        }
    }

    public void shareSelectedItems(View v) {
        try {
            if (selectedAlbums.size() > 0) {
                returnToAlbums();
                ArrayList<Uri> selectedSongUris = new ArrayList<>();
                for (int i = 0; i < selectedSongIds.size(); i++) {
                    selectedSongUris.add(ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, selectedSongIds.get(i)));
                }
                Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
                intent.setType("audio/*");
                intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, selectedSongUris);
                startActivity(Intent.createChooser(intent, getResources().getString(R.string.share_tracks)));
            } else {
                mainService.showToast(getApplicationContext(), getResources().getString(R.string.no_album_selected), 0);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Starts from a random selected song and sets the whole selection as the playing list, then
     * switches the service to repeat mode 3. For example, with 12 ids, nextInt picks an index from
     * 0 to 11.
     */
    public void shuffleButtonClicked(View v) {
        try {
            if (selectedAlbums.size() > 0) {
                long[] allSongsArray = new long[selectedSongIds.size()];
                for (int i = 0; i < selectedSongIds.size(); i++) {
                    allSongsArray[i] = selectedSongIds.get(i);
                }
                Random generator = new Random();
                long nextSong = selectedSongIds.get(generator.nextInt(selectedSongIds.size()));
                mainService.playTrackNow(nextSong);
                mainService.setPlaylistSource(allSongsArray, "", getString(R.string.albums), false, true);
                mainService.setRepeatMode(3);
                returnToAlbums();
            } else {
                mainService.showToast(getApplicationContext(), getResources().getString(R.string.no_album_selected), 0);
            }
        } catch (Exception e) {
        }
    }

    /**
     * A one-page pager adapter. The page is whichever album view suits the current list type, and
     * the view itself serves as the page key.
     */
    public class AlbumPagerAdapter extends PagerAdapter {
        String[] pageTitles;
        int pageCount;

        public AlbumPagerAdapter(int count, String[] PageTitles) {
            pageCount = count;
            pageTitles = PageTitles;
        }

        /**
         * Detaches the page view so it can be attached again when the pager is given a new adapter
         * in reloadAlbums.
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            ((ViewPager) container).removeView((View) object);
        }

        @Override
        public int getCount() {
            return pageCount;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The chosen view is added at index 0 of the pager and returned as the page key.
            View view = pageViewAt(position);
            ((ViewPager) container).addView(view, 0);
            return view;
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            // A page matches only its own view instance, which is the object instantiateItem
            // returned.
            return (arg0 == ((View) arg1));
        }

        public View pageViewAt(int position) {
            // Only position 0 exists. Any other position yields null, which getCount of one keeps
            // from being asked for.
            if (position == 0) {
                if (mainService.getAlbumsListType() == 5) {
                    return albumGrid;
                } else if (mainService.getAlbumsListType() == 4) {
                    return smallAlbumGrid;
                } else {
                    return albumList;
                }
            } else {
                return null;
            }
        }
    }
}
