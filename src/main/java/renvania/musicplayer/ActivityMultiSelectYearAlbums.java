/*
 * Shows the albums of one year, taken from the "year" intent extra, and lets the user select
 * several of them and act on their tracks. Startup runs in a fixed order: onResume binds
 * PreferencesService, that connection starts and binds MainService, and the MainService connection
 * fills the header, sets bar visibility, loads the albums and replays selection extras. Selection
 * is held twice, as Album objects in selectedAlbums and as track ids in selectedSongIds, and every
 * selection method changes both lists together. The play, queue, playlist, share and delete
 * actions copy selectedSongIds into calls on MainService, and most then leave through
 * returnToYearSongs, which hands the scroll position back to ActivityYearSongs. A timer polls
 * MainService for the mini player's play state and current track.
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

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.ui.AlbumListAdapter2;
import app.ui.BaseActivity;
import app.ui.MediaUtils;

import app.model.Album;
import app.model.Playlist2;
import app.model.PlaylistListener;
import app.model.SongViewHolder;

import power.amp.musicplayer.pi.audioplayer.R;

import java.util.ArrayList;
import java.util.Locale;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Registered as a PlaylistListener on MainService once the service connects, and removed in
 * onDestroy; the four callbacks below reload, refresh or close the screen.
 */
public class ActivityMultiSelectYearAlbums extends BaseActivity implements PlaylistListener {
    //service objects
    MainService mainService;
    /**
     * Set on connect and cleared on disconnect or destroy; onResume reads it to decide whether to
     * bind again and whether to call applyReplay directly.
     */
    boolean mainServiceBound = false;
    boolean q = false;
    Intent mainServiceIntent;
    PreferencesService preferencesService;
    Intent preferencesServiceIntent;
    /**
     * First set from the return value of bindService in onResume, then set true again when the
     * connection arrives; onDestroy unbinds only while it is true.
     */
    boolean preferencesServiceBound = false;
    //track ids waiting for the result of the delete request
    ArrayList pendingDeleteIds;
    //state variables
    AlertDialog playlistDialog;
    /**
     * Scheduled in onCreate with refreshTask and cancelled in onDestroy, so it stops ticking when
     * the activity is destroyed.
     */
    Timer timer;
    /**
     * Created on the main thread in onCreate; the timer thread posts its view updates through it.
     */
    Handler handler;
    TimerTask refreshTask;
    /**
     * Last playback state the refresh task read from MainService, starting false;
     * playPauseButtonClicked uses it to choose between pause and resume, so it can lag the real
     * state by up to one tick.
     */
    boolean isPlaying = false;
    /**
     * Backed by the "my_settings" preferences file opened in onCreate.
     */
    SharedPreferences settings;
    /**
     * Each setting is kept as a pair: the previous value records what this instance was built
     * with, the plain value is what applySettings last read, and any difference triggers
     * recreate().
     */
    String previousLanguage, language;
    int previousAppFont, appFont;
    int previousTextSize, textSize;
    /**
     * themeIndex comes from MediaUtils.applyAutoTheme in onCreate and indexes backgroundDrawables
     * in applyWindowStyle; applySettings does not recompute it.
     */
    int previousTheme = 0, theme = 0, themeIndex = 0;
    int previousThemeColorLight = 0, themeColorLight = 0;
    int previousThemeColorDark = 0, themeColorDark = 0;
    float previousDayStartTime, dayStartTime;
    float previousDayEndTime, dayEndTime;
    boolean previousAmoledMode, amoledMode;
    /**
     * Stays -1 until MainService connects and the "year" extra is read; a year of 0 is shown with
     * the unknown string.
     */
    int year = -1;
    LayoutInflater layoutInflater;
    ListView albumList;
    GridView albumGrid, smallAlbumGrid;
    AlbumListAdapter2 albumAdapter;
    /**
     * All albums of the year, rebuilt in reloadAlbums; the adapter, the selection lookups and the
     * "x / y" counter all read this list.
     */
    ArrayList albums;
    /**
     * Holds Album objects taken from albums; after rebuildSelection they follow the order of
     * albums rather than click order.
     */
    ArrayList selectedAlbums;
    /**
     * Holds boxed Long track ids, which is why the action methods cast each element to long.
     */
    ArrayList selectedSongIds;
    ArrayList yearSongs;
    LinearLayout rootLayout;
    LinearLayout headerLayout, bottomLayout;
    ViewPager viewPager;
    TextView headerTxt, selectCountTxt;
    AlbumPager pagerAdapter;
    //play-pause button, cover art
    ImageView playPauseImage, albumArtImage;
    TextView songNameText, artistNameText;
    /**
     * Starts at -2, so the first tick that reads a current track id different from it fills the
     * mini player.
     */
    long lastTrackId = -2;
    /**
     * Holds the dialog returned by show() in menuButtonClicked, so each item listener can close
     * it.
     */
    AlertDialog menuDialog;
    /**
     * Scroll states saved at the start of reloadAlbums and restored once the new adapter is set,
     * so a reload keeps the scroll position of all three views.
     */
    Parcelable albumGridState, listState, smallGridState;
    //window backgrounds per theme
    int[] backgroundDrawables = {R.drawable.z_bk_1, R.drawable.z_bk_2, R.drawable.z_bk_3};
    //service action listeners
    ServiceConnection mainServiceConnection = new ServiceConnection() {
        // The order matters: reloadAlbums must run before applyReplay, because applyReplay reads
        // albums and albumAdapter to preselect an album and update the counter.
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            try {
                // If the binder is of another type the cast throws, the catch swallows it and
                // mainService stays null, so later calls on it fail into their own catches.
                MainService.LocalBinder binder = (MainService.LocalBinder) service;
                mainService = binder.getService();
                mainServiceBound = true;
                // Added here and removed in onDestroy before unbinding.
                mainService.addListener(ActivityMultiSelectYearAlbums.this);
            } catch (Exception ex) {
            }
            try {
                // Read from the current intent; onNewIntent replaces that intent, but year is read
                // again only when the service connects.
                year = getIntent().getIntExtra("year", -1);
                // For example year 1999 shows "1999", while year 0 shows the unknown string; the
                // "%s" format passes the chosen text through unchanged.
                headerTxt.setText(String.format("%s", year != 0 ? Integer.toString(year) : getString(R.string.unknown)));
            } catch (Exception ex) {
            }
            updateTop();
            // Loads albums and the adapter first, because applyReplay depends on both.
            reloadAlbums();
            applyReplay();
        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            // Only the flag is cleared; the mainService field still refers to the disconnected
            // service.
            mainServiceBound = false;
        }
    };

    /**
     * Its connection callback is the only place that starts and binds MainService, so the screen
     * loads nothing until PreferencesService has connected.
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
                // MainService is started and bound only after the preferences service has
                // connected. This guarantees preferencesService is set by the time
                // mainServiceConnection calls reloadAlbums, which reads getYearAlbumsDisplaySettings() from it.
                mainServiceIntent = new Intent(getApplicationContext(), MainService.class);
                // Starts MainService as a foreground service before binding, so it can keep
                // running apart from this binding.
                startForegroundService(mainServiceIntent);
                bindService(mainServiceIntent, mainServiceConnection, Context.BIND_AUTO_CREATE);
            } catch (Exception ex) {
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            preferencesServiceBound = false;
        }
    };

    /**
     * A pager with a fixed page count whose one page is whichever of the three prebuilt album
     * views matches the current list type.
     */
    public class AlbumPager extends PagerAdapter {

        int pageCount;
        String[] pageTitles;

        /**
         * pageTitles is stored but getPageTitle is not overridden, so the titles are not shown by
         * the adapter itself.
         */
        public AlbumPager(int pageCount, String[] pageTitles) {
            this.pageCount = pageCount;
            this.pageTitles = pageTitles;
        }

        @Override
        public int getCount() {
            return pageCount;
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            // instantiateItem returns the page view itself as the key object, so identity is
            // enough to match view and key.
            return view == object;
        }

        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            // The view returned here was inflated in onCreate without a parent and is attached to
            // the pager now, then removed in destroyItem.
            View pageView = getPageView(position);
            ((ViewPager) container).addView(pageView, 0);
            return pageView;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            ((ViewPager) container).removeView((View) object);
        }

        /**
         * The list style comes from mainService.getYearAlbumsListType(): 5 picks albumGrid, 4 picks
         * smallAlbumGrid, anything else picks albumList. returnToYearSongs, applyReplay and albumClicked
         * branch on the same values and must stay in step. Only position 0 is requested, because
         * reloadAlbums builds the pager with one page.
         */
        public View getPageView(int position) {
            if (position == 0) {
                if (mainService.getYearAlbumsListType() == 5) {
                    return albumGrid;
                } else if (mainService.getYearAlbumsListType() == 4) {
                    return smallAlbumGrid;
                } else {
                    return albumList;
                }
            } else {
                return null;
            }
        }
    }

    /**
     * Builds one MediaStore delete request for the selected tracks. Only positive ids become
     * content URIs; the rest are counted in a toast. For example, five ids of which two are 0 or
     * negative give a request for three URIs and a toast reporting 2. pendingDeleteIds keeps
     * only those three ids for onActivityResult.
     */
    private void deleteSelectedFiles() {
        // A fresh list on each call replaces any ids left over from an earlier, cancelled request.
        pendingDeleteIds = new ArrayList();
        // Collects one content URI per positive id; the list passed to createDeleteRequest holds
        // exactly these URIs.
        ArrayList ddd = new ArrayList();
        for (int i = 0; i < selectedSongIds.size(); i++) {
            // Elements are boxed Long values, so the cast unboxes them before the comparison.
            if ((long) selectedSongIds.get(i) > 0) {
                pendingDeleteIds.add(selectedSongIds.get(i));
                ddd.add(ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, (long) selectedSongIds.get(i)));
            }
        }
        // The toast count is the number of ids skipped by the positive-id filter above.
        if (ddd.size() < selectedSongIds.size()) {
            mainService.showToastMessage(String.format(Locale.getDefault(),
                    getString(R.string.no_write_permission_for_this_many_files), (selectedSongIds.size() - ddd.size())));
        }
        if (ddd.size() > 0) {
            // MediaStore.createDeleteRequest asks the system to show its own confirmation for the
            // listed URIs; the user's answer comes back through onActivityResult.
            PendingIntent pi = MediaStore.createDeleteRequest(getContentResolver(), ddd.subList(0, ddd.size()));
            try {
                // Request code 1236 is the value onActivityResult checks before removing the
                // tracks; an exception while starting the request is swallowed and nothing is
                // deleted.
                startIntentSenderForResult(pi.getIntentSender(), 1236, null, 0, 0, 0);
            } catch (Exception ex) {
            }
        }
    }

    /**
     * index is a position in mainService.getSortedPlaylists(); an index out of range throws into
     * the catch, so nothing is added and the screen stays open.
     */
    public void addToPlaylistAt(int index) {
        try {
            mainService.addSongsToPlaylist(((Playlist2) mainService.getSortedPlaylists().get(index)).getName(), selectedSongIds);
            returnToYearSongs();
        } catch (Exception ex) {
        }
    }

    /**
     * Looks the playlist up by name, so the result does not depend on the playlist order at click
     * time.
     */
    public void addToPlaylistByName(String name) {
        try {
            mainService.addSongsToPlaylist(name, selectedSongIds);
            returnToYearSongs();
        } catch (Exception ex) {
        }
    }

    /**
     * Appends without checking for an existing entry. Callers either check isAlbumSelected first
     * or clear selectedAlbums and selectedSongIds before refilling.
     */
    public void addAlbumToSelection(String newName, String newArtistName) {
        // Adds whatever getAlbumAt returns, which is null when no album in albums matches the name
        // and artist.
        selectedAlbums.add(getAlbumAt(newName, newArtistName));
        // Track ids come from findTracks with both name and artist, whatever isSplitAlbums
        // returns.
        selectedSongIds.addAll(mainService.songsToIds(mainService.findTracks(newName, newArtistName)));
    }

    /**
     * Any exception here, such as mainService still being null, is swallowed and the bars keep
     * their layout visibility.
     */
    public void updateTop() {
        try {
            // The extended header bar setting shows the extended header and its divider and hides the bottom margin.
            // Floating buttons appear only with the extended header bar off and when enabled. The extended bottom bar
            // setting controls the bottom bar and its divider.
            findViewById(R.id.extended_header_bar).setVisibility(mainService.isShowExtendedHeaderBar() ? View.VISIBLE : View.GONE);
            findViewById(R.id.header_2_divider).setVisibility(mainService.isShowExtendedHeaderBar() ? View.VISIBLE : View.GONE);
            findViewById(R.id.header_margin_bottom).setVisibility(mainService.isShowExtendedHeaderBar() ? View.GONE : View.VISIBLE);
            findViewById(R.id.extended_bottom_bar).setVisibility(mainService.isShowExtendedBottomBar() ? View.VISIBLE : View.GONE);
            findViewById(R.id.floating_buttons_container).setVisibility((!mainService.isShowExtendedHeaderBar() && mainService.isShowFloatingButtonsInLists()) ? View.VISIBLE : View.GONE);
            findViewById(R.id.bottom_1_divider).setVisibility(mainService.isShowExtendedBottomBar() ? View.VISIBLE : View.GONE);
        } catch (Exception ex) {
        }
    }

    @Override
    public void onRepeatChanged(boolean isRepeat) {
        // A repeat change reloads the album list and the adapter.
        reloadAlbums();
    }

    @Override
    public void onLoopChanged(boolean isLoop) {
        // A loop change only re-applies the header and bottom bar visibility.
        updateTop();
    }

    @Override
    public void onShuffleChanged(boolean isShuffle) {
        // A shuffle change closes the screen with finish() alone, so no scroll position is handed
        // to ActivityYearSongs.
        finish();
    }

    @Override
    public void onSortChanged(String sortStr) {
    }

    /**
     * Called from each onResume; it re-reads the style settings, re-applies the window style and
     * recreates the activity when any value differs from its previous value.
     */
    public void applySettings() {
        try {
            theme = settings.getInt("theme", 0);
            themeColorLight = settings.getInt("theme_color_light", 0);
            themeColorDark = settings.getInt("theme_color_dark", 0);
            language = settings.getString("language", "system");
            appFont = settings.getInt("app_font", 0);
            textSize = settings.getInt("app_text_size", 100);
            dayStartTime = settings.getFloat("day_start_time", 8.0F);
            dayEndTime = settings.getFloat("day_end_time", 20.0F);
            amoledMode = settings.getBoolean("use_amoled_in_day_night_mode", false);
            // Runs on every call, whether or not a setting changed, so the system bar colors and
            // background are set again on each resume.
            applyWindowStyle(this);

            if ((previousTheme != theme) || (previousThemeColorLight != themeColorLight) || (previousAppFont != appFont) || (!previousLanguage.equals(language))
                    || (previousThemeColorDark != themeColorDark) || (previousDayStartTime != dayStartTime) || (previousTextSize != textSize)
                    || (previousDayEndTime != dayEndTime) || (previousAmoledMode != amoledMode)) {
                // The snapshot is updated before recreate(), and the new instance's onCreate reads
                // the same settings again into both fields of each pair.
                previousTheme = theme;
                previousThemeColorLight = themeColorLight;
                previousThemeColorDark = themeColorDark;
                previousDayStartTime = dayStartTime;
                previousDayEndTime = dayEndTime;
                previousAmoledMode = amoledMode;
                previousAppFont = appFont;
                previousLanguage = language;
                previousTextSize = textSize;
                recreate();
            }
        } catch (Exception ex) {
        }
    }

    /**
     * The dialog's OK button acts on selectedSongIds as it is when OK is pressed, not when the
     * dialog opened.
     */
    public void showCreatePlaylistDialog() {
        try {
            LinearLayout pop = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.layout_dialog_create_playlist, null);
            EditText editText = pop.findViewById(R.id.edit_text);
            AlertDialog.Builder alertD = new AlertDialog.Builder(this);
            alertD.setView(pop);
            alertD.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface arg0, int arg1) {
                    // The name is trimmed, so an input of only spaces counts as empty and shows
                    // the empty_name toast instead of creating a playlist.
                    String name = editText.getText().toString().trim();
                    if (!name.isEmpty()) {
                        mainService.createPlaylistWithSongs(selectedSongIds, name);
                        returnToYearSongs();
                    } else {
                        try {
                            mainService.showToast(getApplicationContext(), getString(R.string.empty_name), Toast.LENGTH_SHORT);
                        } catch (Exception ex) {
                        }
                    }
                    // The dialog is cancelled in both branches, so an empty name closes it and the
                    // user must open it again.
                    arg0.cancel();
                }
            });
            alertD.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            });
            alertD.show();
        } catch (Exception ex) {
        }
    }

    /**
     * Saves the first visible position, the pixel top of the first child and the full scroll state
     * of the view that matches the list type, then opens ActivityYearSongs with them and the year.
     */
    public void returnToYearSongs() {
        try {
            int tmpPos2;
            int tmpTop;
            Parcelable ttt2;
            if (mainService.getYearAlbumsListType() == 5) {
                tmpPos2 = albumGrid.getFirstVisiblePosition();
                // getChildAt(0) is null while the view shows no rows; the call then throws into
                // the outer catch, startActivity is skipped and only finish() runs.
                tmpTop = albumGrid.getChildAt(0).getTop();
                ttt2 = albumGrid.onSaveInstanceState();
            } else if (mainService.getYearAlbumsListType() == 4) {
                tmpPos2 = smallAlbumGrid.getFirstVisiblePosition();
                tmpTop = smallAlbumGrid.getChildAt(0).getTop();
                ttt2 = smallAlbumGrid.onSaveInstanceState();
            } else {
                tmpPos2 = albumList.getFirstVisiblePosition();
                tmpTop = albumList.getChildAt(0).getTop();
                ttt2 = albumList.onSaveInstanceState();
            }
            Intent intent = new Intent(getApplicationContext(), ActivityYearSongs.class);
            try {
                intent.putExtra("tmp1", tmpPos2);
                intent.putExtra("tmp2", tmpTop);
                intent.putExtra("tmp5", ttt2);
                // The "multiselect_year_albums" value tells the receiving activity which screen
                // these extras came from.
                intent.putExtra("intent_extra", "multiselect_year_albums");
                intent.putExtra("year", year);
                // With FLAG_ACTIVITY_REORDER_TO_FRONT an existing ActivityYearSongs in the task is
                // brought forward instead of a new one being created.
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            } catch (Exception ex) {
            }
            startActivity(intent);
        } catch (Exception ex) {
        }
        // Outside both try blocks, so this screen closes even when saving the scroll state or
        // starting the activity fails.
        finish();
    }

    /**
     * The guard checks selectedAlbums, but the array is sized from selectedSongIds, so selected
     * albums with no tracks enqueue an empty array.
     */
    public void addSelectedItemsToQueue(View view) {
        int k = 0;
        try {
            if (selectedAlbums.size() > 0) {
                long[] hhi = new long[selectedSongIds.size()];
                while (k < selectedSongIds.size()) {
                    hhi[k] = (long) selectedSongIds.get(k);
                    k++;
                }
                // Adds the ids to the end of the queue in selectedSongIds order, which is the
                // order of albums after rebuildSelection.
                mainService.enqueueAllLast(hhi);
                returnToYearSongs();
            } else {
                mainService.showToast(getApplicationContext(), getResources().getString(R.string.no_album_selected), Toast.LENGTH_SHORT);
            }
        } catch (Exception ex) {
        }

    }

    /**
     * The row's tag is a SongViewHolder set by the adapter; its album and artist names identify
     * the album to toggle.
     */
    public void albumClicked(View view) {
        try {
            String newName = ((SongViewHolder) (view.getTag())).albumName;
            String newArtistName = ((SongViewHolder) (view.getTag())).artistName;
            if (isAlbumSelected(newName, newArtistName)) {
                deselectAlbum(newName, newArtistName);
                ((LinearLayout) view.findViewById(R.id.selector)).setBackgroundResource(R.color.multiUnselectedColor);
                ((ImageView) view.findViewById(R.id.check_box_img)).setVisibility(View.GONE);
            } else {
                addAlbumToSelection(newName, newArtistName);
                ((LinearLayout) view.findViewById(R.id.selector)).setBackgroundResource(
                        mainService.getYearAlbumsListType() == 5 ? R.color.multiSelectedColor2
                                : ((mainService.getYearAlbumsListType() == 4) ? R.drawable.z_view_bk14 : R.color.multiSelectedColor));
                ((ImageView) view.findViewById(R.id.check_box_img)).setVisibility(View.VISIBLE);
            }
            // Runs after either branch, so selectedAlbums and selectedSongIds are always back in
            // list order before the counter is updated.
            rebuildSelection();
            // For example two of seven albums selected shows "2 / 7" in the default locale's
            // digits.
            selectCountTxt.setText(String.format(Locale.getDefault(), "%d / %d", selectedAlbums.size(), albums.size()));
            // When mainService.isCancelSelectionModeOnZero() is true, deselecting the last album leaves the screen
            // through returnToYearSongs().
            if (mainService.isCancelSelectionModeOnZero() && (selectedAlbums.size() == 0)) {
                returnToYearSongs();
            }
        } catch (Exception ex) {
        }
    }

    /**
     * Scans albums from the start and returns the position of the first selected one, or -1 when
     * nothing is selected; selectInterval uses it as the lower bound.
     */
    public int indexOfFirstSelected() {
        for (int i = 0; i < albums.size(); i++) {
            if (isAlbumSelected(((Album) albums.get(i)).getName(), ((Album) albums.get(i)).getArtist())) {
                return i;
            }
        }
        return -1;
    }

    /**
     * The header back button leaves the same way as the system back key.
     */
    public void backButtonClicked(View view) {
        returnToYearSongs();
    }

    /**
     * Tapping the bottom bar opens the player screen.
     */
    public void bottomClicked(View v) {
        openPlayer();
    }

    /**
     * Returns the first match in albums, or null. When mainService.isSplitAlbums() is true, both name and artist
     * must match. Otherwise the name alone decides, so two same-named albums by different artists
     * resolve to the first one.
     */
    public Album getAlbumAt(String newName, String newArtistName) {
        // The name is always compared with equals on newName, so a null newName throws a
        // NullPointerException to the caller.
        if (mainService.isSplitAlbums()) {
            for (int i = 0; i < albums.size(); i++) {
                if ((newName.equals(((Album) albums.get(i)).getName())) && (newArtistName.equals(((Album) albums.get(i)).getArtist()))) {
                    return (Album) albums.get(i);
                }
            }
        } else {
            for (int i = 0; i < albums.size(); i++) {
                if ((newName.equals(((Album) albums.get(i)).getName()))) {
                    return (Album) albums.get(i);
                }
            }
        }

        return null;
    }

    /**
     * Deletion is refused with a toast when no album is selected; otherwise deleteSelectedFiles
     * builds the system delete request.
     */
    public void checkAndDeleteSelectedItems(View view) {
        try {
            if (selectedAlbums.size() != 0) {
                deleteSelectedFiles();
            } else {
                mainService.showToast(getApplicationContext(), getResources().getString(R.string.no_album_selected), Toast.LENGTH_SHORT);
            }
        } catch (Exception ex) {
        }
    }

    /**
     * Scans albums from the end and returns the last selected position, or -1 when nothing is
     * selected; selectInterval uses it as the upper bound.
     */
    public int indexOfLastSelected() {
        for (int i = albums.size() - 1; i >= 0; i--) {
            if (isAlbumSelected(((Album) albums.get(i)).getName(), ((Album) albums.get(i)).getArtist())) {
                return i;
            }
        }
        return -1;
    }

    public void deSelectAllItems(View view) {
        try {
            // selectedAlbums and selectedSongIds are cleared together; every other change updates both as well, so selectedSongIds
            // always follows selectedAlbums.
            selectedAlbums.clear();
            selectedSongIds.clear();
            // The adapter redraws all rows so every check mark and highlight is cleared, not only
            // those on screen.
            albumAdapter.notifyDataSetChanged();
            selectCountTxt.setText(String.format(Locale.getDefault(), "%d / %d", selectedAlbums.size(), albums.size()));
        } catch (Exception ex) {
        }
    }

    /**
     * Uses the same matching rule as getAlbumAt, applied to the current selection selectedAlbums.
     */
    public Album getSelectedAlbumAt(String newName, String newArtistName) {
        if (mainService.isSplitAlbums()) {
            for (int i = 0; i < selectedAlbums.size(); i++) {
                if ((newName.equals(((Album) selectedAlbums.get(i)).getName())) && (newArtistName.equals(((Album) selectedAlbums.get(i)).getArtist()))) {
                    return (Album) selectedAlbums.get(i);
                }
            }
        } else {
            for (int i = 0; i < selectedAlbums.size(); i++) {
                if ((newName.equals(((Album) selectedAlbums.get(i)).getName()))) {
                    return (Album) selectedAlbums.get(i);
                }
            }
        }
        return null;
    }

    /**
     * Returns true when getSelectedAlbumAt finds a match, so it follows the same isSplitAlbums
     * rule as the lookups.
     */
    public boolean isAlbumSelected(String newName, String newArtistName) {
        return (getSelectedAlbumAt(newName, newArtistName) != null);
    }

    /**
     * Re-creates selectedAlbums and selectedSongIds in the order of albums rather than in click order, so selectedSongIds lists tracks
     * album by album as shown. Example: clicking the album at position 4, then the one at position
     * 1, leaves selectedAlbums as [position 1, position 4].
     */
    public void rebuildSelection() {
        try {
            // The albums to keep are gathered first, because the clear below would otherwise empty
            // the list that getSelectedAlbumAt searches.
            ArrayList uu = new ArrayList();
            for (int i = 0; i < albums.size(); i++) {
                if (getSelectedAlbumAt(((Album) albums.get(i)).getName(), ((Album) albums.get(i)).getArtist()) != null) {
                    uu.add(albums.get(i));
                }
            }
            // Both lists are rebuilt from scratch; selectedSongIds is refilled from findTracks for
            // each kept album, in the order of albums.
            selectedAlbums.clear();
            selectedSongIds.clear();
            for (int i = 0; i < uu.size(); i++) {
                addAlbumToSelection(((Album) uu.get(i)).getName(), ((Album) uu.get(i)).getArtist());
            }
        } catch (Exception ex) {
        }
    }

    /**
     * Saves the three views' scroll states, resets the pager, re-fetches the year's songs and
     * albums, gives all three views a new adapter and then restores the scroll states; each step
     * is in its own try, so a failing step does not stop the rest.
     */
    public void reloadAlbums() {
        try {
            albumGridState = albumGrid.onSaveInstanceState();
            listState = albumList.onSaveInstanceState();
            smallGridState = smallAlbumGrid.onSaveInstanceState();
        } catch (Exception ex) {
        }
        // A new adapter on every reload makes the pager call instantiateItem again, so a change of
        // list type shows the matching view.
        pagerAdapter = new AlbumPager(1, new String[]{getString(R.string.albums)});
        viewPager.setAdapter(pagerAdapter);
        try {
            yearSongs = new ArrayList();
            // A new list is made before filling it, so a failing service call leaves an empty list
            // rather than the previous year's songs.
            yearSongs.addAll(mainService.getSongsByYear(year));
        } catch (Exception ex) {
        }
        try {
            albums = new ArrayList();
            // albums is replaced here, while selectedAlbums keeps its old Album objects; lookups
            // still match them by name and artist.
            albums.addAll(mainService.getYearAlbums(year));
        } catch (Exception ex) {
        }
        try {
            // One adapter instance serves all three views; it gets the list type and the display
            // flags as they are at this reload.
            albumAdapter = new AlbumListAdapter2(this, albums, mainService.getYearAlbumsListType(), preferencesService.getYearAlbumsDisplaySettings(), mainService.isReadEmbeddedAlbumArts(),
                    mainService.isJAudioTagger(), mainService.isReadAlbumArtsFromFilePaths(), mainService.isLoadAlbumArtsInLists(), mainService.isExtraSpacingInListMenu());
            albumGrid.setAdapter(albumAdapter);
            albumList.setAdapter(albumAdapter);
            smallAlbumGrid.setAdapter(albumAdapter);
        } catch (Exception ex) {
        }
        try {
            // Restoring after setAdapter lets each view apply its saved position to the new rows.
            albumGrid.onRestoreInstanceState(albumGridState);
            albumList.onRestoreInstanceState(listState);
            smallAlbumGrid.onRestoreInstanceState(smallGridState);
        } catch (Exception ex) {
        }
    }

    /**
     * Removes only the first matching entry of selectedAlbums. ArrayList.removeAll, however, drops every
     * occurrence of the album's track ids from selectedSongIds, including ids that another selected album also
     * contributed.
     */
    public void deselectAlbum(String newName, String newArtistName) {
        // The loop stops at the first match, so with isSplitAlbums false the first selected album
        // with that name is removed, whatever its artist.
        for (int i = 0; i < selectedAlbums.size(); i++) {
            if (mainService.isSplitAlbums()) {
                if ((((Album) selectedAlbums.get(i)).getName().equals(newName)) && ((((Album) selectedAlbums.get(i)).getArtist()).equals(newArtistName))) {
                    selectedAlbums.remove(i);
                    break;
                }
            } else {
                if ((((Album) selectedAlbums.get(i)).getName()).equals(newName)) {
                    selectedAlbums.remove(i);
                    break;
                }
            }
        }
        // Track ids are found with both name and artist, as in addAlbumToSelection, so the removed
        // ids match the ids that call added for the same pair.
        selectedSongIds.removeAll(mainService.songsToIds(mainService.findTracks(newName, newArtistName)));
    }

    /**
     * Applies the one-time extras another screen put on the intent: a scroll position in tmp1 and
     * tmp2, and an album to preselect in tmp3 and tmp4.
     */
    public void applyReplay() {
        try {
            int tmpPos = getIntent().getIntExtra("tmp1", -1);
            int tmpTop = getIntent().getIntExtra("tmp2", -1);
            getIntent().getParcelableExtra("tmp5");
            String newName = getIntent().getStringExtra("tmp3");
            String newArtistName = getIntent().getStringExtra("tmp4");
            //consume the extras so they are applied only once
            getIntent().removeExtra("tmp1");
            getIntent().removeExtra("tmp2");
            getIntent().removeExtra("tmp3");
            getIntent().removeExtra("tmp4");
            getIntent().removeExtra("tmp5");
            getIntent().removeExtra("intent_extra");
            // The position is restored only when it was supplied; the offset may take any value.
            // The grids restore the position alone; the list also restores the pixel offset of
            // the first row.
            if (tmpPos != -1) {
                if (mainService.getYearAlbumsListType() == 5) {
                    albumGrid.setSelection(tmpPos);
                } else if (mainService.getYearAlbumsListType() == 4) {
                    smallAlbumGrid.setSelection(tmpPos);
                } else {
                    albumList.setSelectionFromTop(tmpPos, tmpTop);
                }
            }
            // Both names must be present; either one missing skips the preselection and leaves the
            // counter as it was.
            if ((newName != null) && (newArtistName != null)) {
                // The check prevents a second entry, because addAlbumToSelection appends without
                // checking.
                if (!isAlbumSelected(newName, newArtistName)) {
                    addAlbumToSelection(newName, newArtistName);
                }
                // The adapter is notified so the preselected album's row shows its selected style.
                albumAdapter.notifyDataSetChanged();
                selectCountTxt.setText(String.format(Locale.getDefault(), "%d / %d", selectedAlbums.size(), albums.size()));
            }
        } catch (Exception ex) {
        }
    }

    /**
     * Called from applySettings on every resume with this activity; any failure leaves the window
     * as it was.
     */
    public void applyWindowStyle(Activity activity) {
        try {
            Window window = activity.getWindow();
            // Without this flag, setStatusBarColor and setNavigationBarColor below have no
            // visible effect.
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(activity.getResources().getColor(R.color.topStatusBarColorMax));
            window.setNavigationBarColor(activity.getResources().getColor(R.color.bottomNavColorMax));
            // backgroundDrawables has three entries, so themeIndex must be 0, 1 or 2. Any other value throws here,
            // and the catch leaves the window background unchanged.
            window.setBackgroundDrawableResource(backgroundDrawables[themeIndex]);
        } catch (Exception ex) {
        }
    }

    /**
     * REORDER_TO_FRONT brings an existing player screen forward instead of stacking a new one;
     * this screen stays open.
     */
    public void openPlayer() {
        try {
            Intent intent = new Intent(getApplicationContext(), ActivityPlayer.class);
            try {
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            } catch (Exception ex) {
            }
            startActivity(intent);
        } catch (Exception ex) {
        }
    }

    /**
     * Builds a dialog in which each row runs one selection or playback action and then closes the
     * dialog; the rows call the same methods as the popup menu.
     */
    public void menuButtonClicked(View view) {
        try {
            LinearLayout pop = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.layout_dialog_menu_multi_select_albums, null);
            LinearLayout play = pop.findViewById(R.id.play);
            LinearLayout enqueueNext = pop.findViewById(R.id.enqueue_next);
            LinearLayout enqueueLast = pop.findViewById(R.id.enqueue_last);
            LinearLayout addToPlaylist = pop.findViewById(R.id.add_to_playlist);
            LinearLayout share = pop.findViewById(R.id.share);
            LinearLayout delete = pop.findViewById(R.id.delete);
            LinearLayout selectAll = pop.findViewById(R.id.select_all);
            LinearLayout deselectAll = pop.findViewById(R.id.deselect_all);
            LinearLayout selectRange = pop.findViewById(R.id.select_range);
            LinearLayout selectInverse = pop.findViewById(R.id.select_inverse);
            play.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    playSelectedItems(null);
                    // menuDialog is assigned by show() below, before any item can be clicked.
                    menuDialog.cancel();
                }
            });
            enqueueNext.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    playSelectedItemsNext(null);
                    menuDialog.cancel();
                }
            });
            enqueueLast.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    addSelectedItemsToQueue(null);
                    menuDialog.cancel();
                }
            });
            addToPlaylist.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Passes the menu button view that opened the dialog, not the tapped row,
                    // although the dialog chooser does not use it.
                    openPlaylistChooserSelectedItems(view);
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
            selectAll.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectAllItems(null);
                    menuDialog.cancel();
                }
            });
            deselectAll.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    deSelectAllItems(null);
                    menuDialog.cancel();
                }
            });
            selectRange.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectInterval(null);
                    menuDialog.cancel();
                }
            });
            selectInverse.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectInverse(null);
                    menuDialog.cancel();
                }
            });
            AlertDialog.Builder alertD = new AlertDialog.Builder(this);
            alertD.setView(pop);
            // show() returns the dialog, and keeping it in menuDialog is what lets the item
            // listeners cancel it.
            menuDialog = alertD.show();
        } catch (Exception ex) {
        }
    }

    /**
     * The popup covers the same actions as the dialog menu except opening the playlist chooser as
     * a popup.
     */
    public void menuButtonPopupClicked(View view) {
        try {
            PopupMenu popup = new PopupMenu(this, view);
            //inflating menu from xml resource
            getMenuInflater().inflate(R.menu.menu_multi_select_albums, popup.getMenu());
            //displaying the popup
            popup.show();
            //adding click listener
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
                    } catch (Exception ex) {
                    }
                    // Returning true marks the item as handled, even when the action threw inside
                    // the try.
                    return true;
                }
            });
        } catch (Exception ex) {
        }
    }

    /**
     * Errors such as a missing service are swallowed, so the button does nothing until MainService
     * is bound.
     */
    public void nextButtonClicked(View v) {
        try {
            mainService.playNext();
        } catch (Exception ex) {
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Tracks are removed only for request code 1236 with RESULT_OK. On cancel,
        // pendingDeleteIds keeps its ids until the next delete replaces the list.
        if ((requestCode == 1236) && (resultCode == RESULT_OK)) {
            try {
                // Removes only the ids that were sent in the request, so ids filtered out as
                // non-positive stay in the library.
                mainService.removeTracks(pendingDeleteIds);
                pendingDeleteIds.clear();
                // The toast is posted with the application context, so it still shows after
                // returnToYearSongs finishes this activity.
                returnToYearSongs();
                mainService.showToast(getApplicationContext(), getString(R.string.deleted_successfully), Toast.LENGTH_SHORT);
            } catch (Exception ex) {
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back always returns to ActivityYearSongs with the scroll position instead of just
        // closing this screen.
        returnToYearSongs();
    }

    /**
     * Style settings are read and applied before super.onCreate and setContentView, and each
     * previous value is set equal to its current value, so the first applySettings in onResume
     * finds no change and does not recreate.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            settings = getApplicationContext().getSharedPreferences("my_settings", MODE_PRIVATE);
            language = settings.getString("language", "system");
            previousLanguage = language;
            appFont = settings.getInt("app_font", 0);
            previousAppFont = appFont;
            textSize = settings.getInt("app_text_size", 100);
            previousTextSize = textSize;
            theme = settings.getInt("theme", 0);
            previousTheme = theme;
            themeColorLight = settings.getInt("theme_color_light", 0);
            previousThemeColorLight = themeColorLight;
            themeColorDark = settings.getInt("theme_color_dark", 0);
            previousThemeColorDark = themeColorDark;
            dayStartTime = settings.getFloat("day_start_time", 8.0F);
            previousDayStartTime = dayStartTime;
            dayEndTime = settings.getFloat("day_end_time", 20.0F);
            previousDayEndTime = dayEndTime;
            amoledMode = settings.getBoolean("use_amoled_in_day_night_mode", false);
            previousAmoledMode = amoledMode;
            // The returned index selects the window background in applyWindowStyle.
            themeIndex = MediaUtils.applyAutoTheme(this, theme, dayStartTime, dayEndTime, themeColorLight, themeColorDark, amoledMode);
            MediaUtils.setAppLocale(this, language);
            MediaUtils.applyFontStyle(this, appFont);
            MediaUtils.applyTextSizeStyle(this, textSize);
        } catch (Exception ex) {
        }
        // Called outside the try, so it runs even when reading or applying the settings fails.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_multi_select_year_albums);
        rootLayout = findViewById(R.id.root);
        headerLayout = findViewById(R.id.header);
        bottomLayout = findViewById(R.id.bottom);
        headerTxt = findViewById(R.id.header_txt);
        selectCountTxt = findViewById(R.id.select_count_txt);
        layoutInflater = LayoutInflater.from(this);
        // The three views are inflated without a parent; only the one chosen by AlbumPager is
        // attached to the pager, while the other two still get the adapter and keep their scroll
        // state.
        albumGrid = (GridView) layoutInflater.inflate(R.layout.gridview, null);
        albumList = (ListView) layoutInflater.inflate(R.layout.listview, null);
        smallAlbumGrid = (GridView) layoutInflater.inflate(R.layout.gridview_small, null);
        viewPager = findViewById(R.id.viewpager);
        try {
            // Both selection lists start empty here and are filled by clicks, menu actions or
            // applyReplay.
            selectedSongIds = new ArrayList();
            selectedAlbums = new ArrayList();
        } catch (Exception ex) {
        }
        albumArtImage = findViewById(R.id.album_art);
        songNameText = findViewById(R.id.song_name);
        artistNameText = findViewById(R.id.artist_name);
        playPauseImage = findViewById(R.id.play_pause);
        timer = new Timer();
        handler = new Handler();
        refreshTask = new TimerTask() {
            @Override
            public void run() {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Until the service connects, mainService is null and both blocks throw into their
                        // catches. The ticks then do nothing instead of stopping the timer.
                        try {
                            // The icon is reset only when mainService.isPlaybackActive() differs from isPlaying,
                            // the last value seen, which starts false. playPauseButtonClicked also
                            // branches on isPlaying.
                            if (isPlaying != mainService.isPlaybackActive()) {
                                isPlaying = mainService.isPlaybackActive();
                                if (isPlaying) {
                                    playPauseImage.setImageResource(R.drawable.pause_1);
                                } else {
                                    playPauseImage.setImageResource(R.drawable.play_1);
                                }
                            }
                        } catch (Exception ex) {
                        }
                        //cover art ui change
                        try {
                            // Runs only when the track id changes, so title, artist, art and the
                            // adapter are refreshed once per track rather than on every tick.
                            if (lastTrackId != mainService.getCurrentTrackId()) {
                                lastTrackId = mainService.getCurrentTrackId();
                                songNameText.setText(mainService.getCurrentTrackTitle());
                                artistNameText.setText(mainService.getArtistName());
                                albumArtImage.setImageBitmap(mainService.getAlbumArtBitmap(getApplicationContext()));
                                // The adapter is notified on a track change, so the rows are
                                // redrawn against the new current track.
                                albumAdapter.notifyDataSetChanged();
                            }
                        } catch (Exception ex) {
                        }
                    }
                });
            }
        };
        // The first tick comes after 100 ms, then one every 200 ms. The TimerTask runs on the
        // timer's own thread, so view updates are posted through handler, which was created on the main
        // thread in onCreate.
        timer.schedule(refreshTask, 100, 200);
    }

    /**
     * Each step has its own try, so a failure in one does not skip the others or super.onDestroy.
     */
    @Override
    public void onDestroy() {
        try {
            // Each connection is unbound only when its service is bound.
            if (mainServiceBound) {
                // The listener is removed before unbinding, so MainService no longer calls into
                // this destroyed activity.
                mainService.removeListener(this);
                unbindService(mainServiceConnection);
                mainServiceBound = false;
            }
        } catch (Exception ex) {
        }
        try {
            if (preferencesServiceBound) {
                unbindService(preferencesServiceConnection);
                preferencesServiceBound = false;
            }
        } catch (Exception ex) {
        }
        try {
            // Stops further ticks; ticks already posted to handler may still run once.
            timer.cancel();
        } catch (Exception ex) {
        }
        super.onDestroy();
    }

    /**
     * setIntent makes getIntent return the new intent, so applyReplay on the following resume
     * reads its extras.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        try {
            setIntent(intent);
        } catch (Exception ex) {
        }
        super.onNewIntent(intent);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * On a first resume this starts the bind chain; once MainService is bound, later resumes skip
     * binding.
     */
    @Override
    public void onResume() {
        try {
            if (!mainServiceBound) {
                preferencesServiceIntent = new Intent(this, PreferencesService.class);
                startForegroundService(preferencesServiceIntent);
                // The flag takes bindService's return value, so it is true as soon as the bind
                // request is accepted, before the connection arrives.
                preferencesServiceBound = bindService(preferencesServiceIntent, preferencesServiceConnection, Context.BIND_AUTO_CREATE);
            }
        } catch (Exception ex) {
        }
        //apply settings at runtime (not in create method)
        applySettings();
        // On a first launch mainServiceBound is still false here, and applyReplay runs from onServiceConnected
        // instead. On a later resume the service is already bound, so extras from a new intent are
        // applied at once.
        if (mainServiceBound) {
            applyReplay();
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

    public void openAlbumMenu(View view) {
    }

    /**
     * A popup chooser for playlists; with no selection it shows a toast instead of the menu.
     */
    public void openPlaylistChooserPopupSelectedItems(View view) {
        try {
            if (selectedAlbums.size() > 0) {
                //creating the popup menu
                PopupMenu popup = new PopupMenu(this, view);

                //inflating menu from xml resource
                getMenuInflater().inflate(R.menu.menu_add_to_playlist, popup.getMenu());

                try {
                    for (int i = 0; i < mainService.getSortedPlaylists().size(); i++) {
                        // Item ids are indexes into mainService.getSortedPlaylists(), which addToPlaylistAt
                        // resolves again on click. That list must keep its order while the menu is
                        // open.
                        popup.getMenu().add(1, i, i + 1, ((Playlist2) mainService.getSortedPlaylists().get(i)).getName());
                    }
                } catch (Exception ex) {
                }
                //displaying the popup
                popup.show();

                //adding click listener
                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        try {
                            // The make_playlist item comes from the XML menu and opens the create
                            // dialog; every other id is treated as a playlist index.
                            if (item.getItemId() == R.id.make_playlist) {
                                showCreatePlaylistDialog();
                            } else {
                                // The item id is the index given when the item was added, which
                                // addToPlaylistAt looks up in the sorted playlists again.
                                addToPlaylistAt(item.getItemId());
                            }
                        } catch (Exception ex) {
                        }
                        return true;
                    }
                });
            } else {
                mainService.showToast(getApplicationContext(), getResources().getString(R.string.no_album_selected), Toast.LENGTH_SHORT);
            }
        } catch (Exception ex) {
        }

    }

    /**
     * A dialog chooser listing every sorted playlist with a divider after each, plus a row that
     * opens the create dialog; unlike the popup, it opens without checking the selection.
     */
    public void openPlaylistChooserSelectedItems(View view) {
        try {
            LayoutInflater inflater = LayoutInflater.from(this);
            LinearLayout pop = (LinearLayout) inflater.inflate(R.layout.layout_dialog_menu_playlists_list, null);
            LinearLayout c = pop.findViewById(R.id.new_playlist);
            LinearLayout li = pop.findViewById(R.id.items_container);
            c.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showCreatePlaylistDialog();
                    playlistDialog.cancel();
                }
            });
            for (int i = 0; i < mainService.getSortedPlaylists().size(); i++) {
                TextView tv = (TextView) inflater.inflate(R.layout.layout_playlist_item_text, pop, false);
                LinearLayout v = (LinearLayout) inflater.inflate(R.layout.layout_playlist_item_divider, pop, false);
                tv.setText(((Playlist2) mainService.getSortedPlaylists().get(i)).getName());
                // The tag keeps the playlist name, which the click listener passes to
                // addToPlaylistByName.
                tv.setTag(((Playlist2) mainService.getSortedPlaylists().get(i)).getName());
                tv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v1) {
                        addToPlaylistByName((String) v1.getTag());
                        playlistDialog.cancel();
                    }
                });
                li.addView(tv);
                li.addView(v);
            }
            AlertDialog.Builder alertD = new AlertDialog.Builder(this);
            alertD.setView(pop);
            playlistDialog = alertD.show();
        } catch (Exception ex) {
        }
    }

    /**
     * Uses the cached isPlaying from the refresh task rather than asking the service, so a tap
     * within one tick of a state change acts on the old state.
     */
    public void playPauseButtonClicked(View v) {
        try {
            if (isPlaying) {
                mainService.pauseOrStopPlayback();
            } else {
                mainService.resumePlayback();
            }
        } catch (Exception ex) {
        }
    }

    /**
     * Plays the selected tracks as a new playlist source and returns to the year songs screen with
     * a toast.
     */
    public void playSelectedItems(View view) {
        try {
            if (selectedAlbums.size() > 0) {
                long[] k = new long[selectedSongIds.size()];
                for (int i = 0; i < selectedSongIds.size(); i++) {
                    k[i] = (long) selectedSongIds.get(i);
                }
                // Playback starts at the first id of selectedSongIds, which rebuildSelection keeps in list
                // order. An empty selectedSongIds throws here, and nothing plays.
                mainService.playTrackNow(k[0]);
                // The list source is set to all selected ids after playback of the first id has
                // been requested.
                mainService.setPlaylistSource(k, "", getString(R.string.albums), false, true);
                returnToYearSongs();
                mainService.showToast(getApplicationContext(), getResources().getString(R.string.playing_selected_albums), Toast.LENGTH_SHORT);
            } else {
                mainService.showToast(getApplicationContext(), getResources().getString(R.string.no_album_selected), Toast.LENGTH_SHORT);
            }
        } catch (Exception ex) {
        }
    }

    /**
     * Same copy as addSelectedItemsToQueue, but the ids go to MainService.addAllToQueueNext
     * instead of enqueueAllLast.
     */
    public void playSelectedItemsNext(View view) {
        int k = 0;
        try {
            if (selectedAlbums.size() > 0) {
                long[] hhi = new long[selectedSongIds.size()];
                while (k < selectedSongIds.size()) {
                    hhi[k] = (long) selectedSongIds.get(k);
                    k++;
                }
                mainService.addAllToQueueNext(hhi);
                returnToYearSongs();
            } else {
                mainService.showToast(getApplicationContext(), getResources().getString(R.string.no_album_selected), Toast.LENGTH_SHORT);
            }
        } catch (Exception ex) {
        }

    }

    /**
     * Errors are swallowed, so the button does nothing while MainService is not bound.
     */
    public void prevButtonClicked(View v) {
        try {
            mainService.skipBackOrPrevious();
        } catch (Exception ex) {
        }
    }

    /**
     * Opens the playing queue screen, bringing an existing one to the front; this screen stays
     * open.
     */
    public void queueClicked(View v) {
        try {
            Intent intent = new Intent(getApplicationContext(), ActivityPlayingQueue.class);
            try {
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            } catch (Exception ex) {
            }
            startActivity(intent);
        } catch (Exception ex) {
        }
    }

    /**
     * Clearing first makes the loop the only source of entries, so calling it twice never doubles
     * an album or its ids.
     */
    public void selectAllItems(View view) {
        try {
            selectedAlbums.clear();
            selectedSongIds.clear();
            for (int i = 0; i < albums.size(); i++) {
                addAlbumToSelection(((Album) albums.get(i)).getName(), ((Album) albums.get(i)).getArtist());
            }
            albumAdapter.notifyDataSetChanged();
            selectCountTxt.setText(String.format(Locale.getDefault(), "%d / %d", selectedAlbums.size(), albums.size()));
        } catch (Exception ex) {
        }
    }

    /**
     * With fewer than two selected albums nothing changes; otherwise every album between the first
     * and last selected positions becomes selected. Example: selected positions 2 and 5 give
     * positions 2, 3, 4 and 5.
     */
    public void selectInterval(View view) {
        try {
            if (selectedAlbums.size() < 2) {
                return;
            }
            int initial = indexOfFirstSelected();
            int last = indexOfLastSelected();
            ArrayList uu = new ArrayList();
            // initial and last are both valid positions here, because at least two albums are
            // selected when the loop is reached.
            for (int i = initial; i <= last; i++) {
                uu.add((Album) albums.get(i));
            }
            selectedAlbums.clear();
            selectedSongIds.clear();
            for (int i = 0; i < uu.size(); i++) {
                addAlbumToSelection(((Album) uu.get(i)).getName(), ((Album) uu.get(i)).getArtist());
            }
            albumAdapter.notifyDataSetChanged();
            selectCountTxt.setText(String.format(Locale.getDefault(), "%d / %d", selectedAlbums.size(), albums.size()));
        } catch (Exception ex) {
        }
    }

    /**
     * Example: with five albums and positions 1 and 3 selected, the new selection is positions 0,
     * 2 and 4.
     */
    public void selectInverse(View view) {
        try {
            // The unselected albums are gathered before the selection is cleared, because
            // isAlbumSelected reads selectedAlbums.
            ArrayList uu = new ArrayList();
            for (int i = 0; i < albums.size(); i++) {
                if (!isAlbumSelected(((Album) albums.get(i)).getName(), ((Album) albums.get(i)).getArtist())) {
                    uu.add((Album) albums.get(i));
                }
            }
            selectedAlbums.clear();
            selectedSongIds.clear();
            for (int i = 0; i < uu.size(); i++) {
                addAlbumToSelection(((Album) uu.get(i)).getName(), ((Album) uu.get(i)).getArtist());
            }
            albumAdapter.notifyDataSetChanged();
            selectCountTxt.setText(String.format(Locale.getDefault(), "%d / %d", selectedAlbums.size(), albums.size()));
        } catch (Exception ex) {
        }
    }

    public void shareSelectedItems(View view) {
        int k = 0;
        try {
            if (selectedAlbums.size() > 0) {
                // returnToYearSongs() runs before the chooser is started, so this screen finishes and the
                // chooser opens over the activity that returnToYearSongs launches.
                returnToYearSongs();
                ArrayList uris = new ArrayList();
                while (k < selectedSongIds.size()) {
                    // Unlike deleteSelectedFiles, no positive-id filter is applied, so every
                    // selected id becomes a URI.
                    uris.add(ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, ((long) selectedSongIds.get(k))));
                    k++;
                }
                Intent shareIntent = new Intent();
                shareIntent.setAction(Intent.ACTION_SEND_MULTIPLE);
                shareIntent.setType("audio/*");
                shareIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
                startActivity(Intent.createChooser(shareIntent, getResources().getString(R.string.share_tracks)));
            } else {
                mainService.showToast(getApplicationContext(), getResources().getString(R.string.no_album_selected), Toast.LENGTH_SHORT);
            }
        } catch (Exception ex) {
        }
    }

    /**
     * Plays the selected tracks as a new source, starting from a randomly chosen selected track,
     * then sets the service's repeat mode to 3 and returns to the year songs screen.
     */
    public void shuffleButtonClicked(View view) {
        try {
            if (selectedAlbums.size() > 0) {
                long[] k = new long[selectedSongIds.size()];
                for (int i = 0; i < selectedSongIds.size(); i++) {
                    k[i] = (long) selectedSongIds.get(i);
                }
                // nextInt picks a start index from 0 to selectedSongIds.size() - 1. If the selected albums
                // contribute no tracks, it throws on 0 and the catch skips playback.
                long s1 = (long) selectedSongIds.get((new Random()).nextInt(selectedSongIds.size()));
                mainService.playTrackNow(s1);
                mainService.setPlaylistSource(k, "", getString(R.string.albums), false, true);
                // The repeat mode is set after the playlist source, so it applies to the source
                // just loaded.
                mainService.setRepeatMode(3);
                returnToYearSongs();
            } else {
                mainService.showToast(getApplicationContext(), getResources().getString(R.string.no_album_selected), Toast.LENGTH_SHORT);
            }
        } catch (Exception ex) {
        }
    }
}
