/*
 * Lets the user pick several tracks of one album and run bulk actions on them: play, play next,
 * enqueue, add to a playlist, share, delete, and select all, none, a range or the inverse. On
 * resume it starts and binds PreferencesService; once that connects it starts and binds
 * MainService, whose connection callback reads the album name, artist and id from the intent,
 * loads the album's tracks into one adapter shared by a list and a grid, and restores scroll
 * position and an optional preselected track from intent extras. The selection lives in
 * selectedIds, a list of track ids that every bulk action reads and the select helpers rewrite
 * before refreshing the adapter and the "selected / total" counter. A timer polls MainService and
 * updates the mini player's play state, title, artist and art on the main thread. Most actions end
 * by calling returnToAlbumSongs, which starts ActivityAlbumSongs with the current scroll state and
 * finishes this screen.
 */
package renvania.musicplayer;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.ContentUris;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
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
import app.model.Song;
import app.model.SongViewHolder;
import power.amp.musicplayer.pi.audioplayer.R;
import app.ui.AlbumSongsAdapter;
import app.ui.BaseActivity;
import app.ui.MediaUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

public class ActivityMultiSelectAlbumSongs extends BaseActivity implements PlaylistListener {

    /**
     * Null until mainServiceConnection connects; methods that use it sit inside try blocks, so a
     * call before the connection throws a NullPointerException that the catch absorbs.
     */
    MainService mainService;
    TrackPagerAdapter pagerAdapter;
    PreferencesService preferencesService;
    AlbumSongsAdapter songAdapter;

    /**
     * Last play state seen by the poll; the icon changes only when this differs from the service,
     * and playPauseButtonClicked uses it to choose between pause and resume.
     */
    boolean isPlaying = false;
    boolean isReady = false;
    boolean preferencesBound = false;

    /**
     * The poll compares the service's current track id with this value, so the first tick that
     * reports any id other than -2 fills the mini player; isCurrentSong also compares against it.
     */
    long currentSongId = -2;
    String albumName = "";
    String artistName = "";
    long albumId = 0;

    /**
     * Scroll states of the list and grid, saved before refreshAdapters replaces their adapters and
     * restored afterwards.
     */
    Parcelable listScrollState;
    Parcelable gridScrollState;

    AlertDialog menuDialog;
    AlertDialog playlistDialog;

    /**
     * Ids of the selected tracks; order matters because playSelectedItems starts the first id.
     * songClicked and the select helpers leave it in album order, while restoreStateFromIntent
     * appends.
     */
    ArrayList<Long> selectedIds;
    /**
     * Ids sent in the last system delete request, kept until onActivityResult reports the outcome
     * for request code 1236.
     */
    ArrayList<Long> pendingDeleteIds;
    /**
     * The album's tracks in the order findTracks returned; positions here are the indices used by
     * the range and first/last helpers.
     */
    ArrayList<Song> albumSongs;

    Intent serviceIntent;
    Intent preferencesIntent;

    ListView listView;
    GridView gridView;

    LayoutInflater layoutInflater;
    ViewPager viewPager;
    ImageView playPauseButton;
    ImageView albumArtView;
    SharedPreferences settingsPrefs;

    TextView headerText;
    TextView selectCountText;
    TextView songNameView;
    TextView artistNameView;
    LinearLayout headerLayout;
    LinearLayout bottomLayout;
    /**
     * The applied* fields hold the values the current UI was built with; loadSettings compares
     * them with freshly read settings to decide whether to recreate.
     */
    int appliedAppFont;
    boolean appliedAmoled;
    int appliedTheme;
    int appliedThemeColorLight;
    int appliedThemeColorDark;
    int appliedTextSize;
    float appliedDayStartTime;
    float appliedDayEndTime;
    String appliedLanguage;
    LinearLayout rootLayout;

    Timer refreshTimer;
    Handler uiHandler;
    TimerTask refreshTask;

    boolean serviceBound = false;

    /**
     * Settings as last read from the "my_settings" preferences, filled in onCreate and again in
     * loadSettings.
     */
    int appFontSetting;
    int textSizeSetting;
    int themeSetting = 0;
    int themeColorLightSetting;
    int themeColorDarkSetting;
    boolean amoledSetting;
    float dayStartTime;
    float dayEndTime;
    String languageSetting;

    /**
     * Set by MediaUtils.applyAutoTheme in onCreate and used as an index into backgroundDrawables,
     * so it has to stay between 0 and 2; an out-of-range index throws inside applyWindowTheme,
     * whose catch absorbs it.
     */
    int statusBarStyleIndex = 0;
    int[] backgroundDrawables = {
            R.drawable.z_bk_1,
            R.drawable.z_bk_2,
            R.drawable.z_bk_3
    };

    // Asks the system to delete the selected tracks; the result arrives in onActivityResult (request 1236).
    private void deleteSelectedFiles() {
        pendingDeleteIds = new ArrayList<>();
        ArrayList<Uri> deleteUris = new ArrayList<>();
        // Only ids greater than zero become MediaStore content URIs; the rest are skipped and
        // counted for the toast below.
        for (int i = 0; i < selectedIds.size(); ++i) {
            if (selectedIds.get(i) > 0) {
                deleteUris.add(ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, selectedIds.get(i)));
                pendingDeleteIds.add(selectedIds.get(i));
            }
        }

        // Example: five selected ids of which one is 0 give four URIs, and the toast is formatted
        // with 5 - 4 = 1.
        if (deleteUris.size() < selectedIds.size()) {
            mainService.showToastMessage(String.format(Locale.getDefault(), getString(R.string.no_write_permission_for_this_many_files), selectedIds.size() - deleteUris.size()));
        }
        if (deleteUris.size() > 0) {
            // The sublist covers the whole URI list, from 0 to its size.
            List<Uri> sl = deleteUris.subList(0, deleteUris.size());
            PendingIntent pendingIntent = null;
            // MediaStore.createDeleteRequest is an Android 11 (API 30) call that returns a
            // PendingIntent asking the user to confirm deleting the given media items.
            pendingIntent = MediaStore.createDeleteRequest(getContentResolver(), sl);
            try {
                IntentSender sender = pendingIntent.getIntentSender();
                // Request code 1236 is the one onActivityResult matches; if starting the sender
                // throws, the catch ignores it and pendingDeleteIds stays filled with no request
                // shown.
                startIntentSenderForResult(sender, 1236, null, 0, 0, 0);
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * The index is a position in getSortedPlaylists(), as assigned to menu item ids in
     * openPlaylistChooserPopupSelectedItems; an out-of-range index throws and the catch leaves
     * this screen open without adding anything.
     */
    public void addSongsToPlaylistByIndex(int index) {
        try {
            mainService.addSongsToPlaylist(((Playlist2) mainService.getSortedPlaylists().get(index)).getName(), selectedIds);
            returnToAlbumSongs();
        } catch (Exception e) {
        }
    }

    /**
     * Used by the dialog chooser, which passes the name stored in the clicked row's tag; on
     * success the screen returns to the album list.
     */
    public void addSongsToPlaylistByName(String playlistName) {
        try {
            mainService.addSongsToPlaylist(playlistName, selectedIds);
            returnToAlbumSongs();
        } catch (Exception e) {
        }
    }

    public void updateHeaderVisibility() {
        // If mainService is still null the first call throws and none of the visibility changes
        // are applied; this runs on connection and again from onLoopChanged.
        try {
            // The extended header bar setting shows the extended header bar and its divider and hides the bottom
            // margin. Floating buttons appear only with the extended header bar off and when enabled.
            findViewById(R.id.extended_header_bar).setVisibility(mainService.isShowExtendedHeaderBar() ? View.VISIBLE : View.GONE);
            // The header divider follows the extended header bar, and the bottom margin is its
            // opposite.
            findViewById(R.id.header_2_divider).setVisibility(mainService.isShowExtendedHeaderBar() ? View.VISIBLE : View.GONE);
            findViewById(R.id.header_margin_bottom).setVisibility(mainService.isShowExtendedHeaderBar() ? View.GONE : View.VISIBLE);
            findViewById(R.id.extended_bottom_bar).setVisibility(mainService.isShowExtendedBottomBar() ? View.VISIBLE : View.GONE);
            findViewById(R.id.floating_buttons_container).setVisibility(mainService.isShowExtendedHeaderBar() || !mainService.isShowFloatingButtonsInLists() ? View.GONE : View.VISIBLE);
            findViewById(R.id.bottom_1_divider).setVisibility(mainService.isShowExtendedBottomBar() ? View.VISIBLE : View.GONE);
        } catch (Exception e) {
        }
    }

    // Re-reads the appearance settings and recreates the activity if any of them changed.
    public void loadSettings() {
        try {
            SharedPreferences prefs = settingsPrefs;
            // Same keys and defaults as onCreate, so an unchanged preferences file produces no
            // recreate.
            themeSetting = prefs.getInt("theme", 0);
            themeColorLightSetting = prefs.getInt("theme_color_light", 0);
            themeColorDarkSetting = prefs.getInt("theme_color_dark", 0);
            languageSetting = prefs.getString("language", "system");
            appFontSetting = prefs.getInt("app_font", 0);
            textSizeSetting = prefs.getInt("app_text_size", 100);
            dayStartTime = prefs.getFloat("day_start_time", 8f);
            dayEndTime = prefs.getFloat("day_end_time", 20f);
            amoledSetting = prefs.getBoolean("use_amoled_in_day_night_mode", false);
            // Runs on every call, whether or not a recreate follows, using the statusBarStyleIndex
            // computed in onCreate.
            applyWindowTheme(this);
            // Any difference in theme, colors, font, language, text size, day window or AMOLED
            // flag triggers a rebuild of the activity.
            if (appliedTheme != themeSetting || appliedThemeColorLight != themeColorLightSetting || appliedAppFont != appFontSetting
                    || !appliedLanguage.equals(languageSetting) || appliedThemeColorDark != themeColorDarkSetting
                    || appliedDayStartTime != dayStartTime || appliedTextSize != textSizeSetting || appliedDayEndTime != dayEndTime || appliedAmoled != amoledSetting) {
                appliedTheme = themeSetting;
                appliedThemeColorLight = themeColorLightSetting;
                appliedThemeColorDark = themeColorDarkSetting;
                appliedDayStartTime = dayStartTime;
                appliedDayEndTime = dayEndTime;
                appliedAmoled = amoledSetting;
                appliedAppFont = appFontSetting;
                appliedLanguage = languageSetting;
                appliedTextSize = textSizeSetting;
                // recreate() rebuilds the activity, and its onCreate re-reads the same preferences
                // and applies them before inflating the layout.
                recreate();
            }
        } catch (Exception e) {
        }
    }

    public void showCreatePlaylistDialog() {
        try {
            // The dialog layout is inflated without a parent because AlertDialog attaches it
            // through setView.
            LinearLayout layout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.layout_dialog_create_playlist, null);
            final EditText input = (EditText) layout.findViewById(R.id.edit_text);
            AlertDialog.Builder alert = new AlertDialog.Builder(this);
            alert.setView(layout);
            alert.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    // Trimming makes a name of only spaces count as empty, so "   " shows the
                    // empty-name toast instead of creating a playlist.
                    String name = input.getText().toString().trim();
                    if (!name.isEmpty()) {
                        // Creates the playlist from the whole current selection, then leaves this
                        // screen.
                        mainService.createPlaylistWithSongs(selectedIds, name);
                        returnToAlbumSongs();
                    } else {
                        try {
                            mainService.showToast(getApplicationContext(), getString(R.string.empty_name), Toast.LENGTH_SHORT);
                        } catch (Exception e) {
                        }
                    }
                    // The dialog closes in both branches; an empty name does not reopen it.
                    dialog.cancel();
                }
            });
            alert.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    dialog.cancel();
                }
            });
            alert.show();
        } catch (Exception e) {
        }
    }

    // Goes back to the album song list, handing over the current scroll position.
    public void returnToAlbumSongs() {
        try {
            int firstVisiblePosition;
            int topPosition;
            Parcelable savedState;
            // List type 4 is the grid, the same test getPageView uses to choose which view is on
            // the page.
            if (mainService.getAlbumSongsListType() == 4) {
                firstVisiblePosition = gridView.getFirstVisiblePosition();
                // If the grid has no visible child, getChildAt(0) returns null, the outer catch
                // runs, and the activity finishes without starting the album screen; the same
                // holds for the list branch.
                topPosition = gridView.getChildAt(0).getTop();
                savedState = gridView.onSaveInstanceState();
            } else {
                firstVisiblePosition = listView.getFirstVisiblePosition();
                topPosition = listView.getChildAt(0).getTop();
                savedState = listView.onSaveInstanceState();
            }
            // Extras use the keys tmp1, tmp2 and tmp5 that restoreStateFromIntent reads, along
            // with the album identity fields read in the connection callback.
            Intent intent = new Intent(getApplicationContext(), ActivityAlbumSongs.class);
            try {
                intent.putExtra("tmp1", firstVisiblePosition);
                intent.putExtra("tmp2", topPosition);
                intent.putExtra("tmp5", savedState);
                intent.putExtra("intent_extra", "multiselect_album_songs");
                intent.putExtra("album_name", albumName);
                intent.putExtra("artist_name", artistName);
                intent.putExtra("album_id", albumId);
                // FLAG_ACTIVITY_REORDER_TO_FRONT brings an existing instance of the album screen
                // to the front instead of stacking a new one.
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            } catch (Exception e) {
            }
            startActivity(intent);
        } catch (Exception e) {
        }
        // Runs after the try block, so this screen finishes even if building or starting the
        // intent failed.
        finish();
    }

    /**
     * Returns the position in albumSongs of the first selected track, or -1 when none is selected;
     * example: album [a, b, c, d] with selection {c, a} gives 0.
     */
    public int findFirstSelectedIndex() {
        for (int i = 0; i < albumSongs.size(); i++) {
            if (isSelected(albumSongs.get(i).getId())) return i;
        }
        return -1;
    }

    /**
     * Copies the selection into a long array in selection order, appends it to the end of the
     * queue, then leaves the screen; with nothing selected only a toast is shown.
     */
    public void addSelectedItemsToQueue(View view) {
        try {
            if (selectedIds.size() > 0) {
                long[] ids = new long[selectedIds.size()];
                for (int i = 0; i < selectedIds.size(); ++i) {
                    ids[i] = selectedIds.get(i);
                }
                mainService.enqueueAllLast(ids);
                returnToAlbumSongs();
            } else {
                mainService.showToast(getApplicationContext(), getResources().getString(R.string.no_track_selected), Toast.LENGTH_SHORT);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Scans albumSongs from the end; for album [a, b, c, d] with selection {c, a} it returns 2,
     * and -1 when nothing is selected.
     */
    public int findLastSelectedIndex() {
        for (int i = albumSongs.size() - 1; i >= 0; --i) {
            if (isSelected(albumSongs.get(i).getId())) return i;
        }
        return -1;
    }

    public void backButtonClicked(View view) {
        returnToAlbumSongs();
    }

    public void bottomClicked(View view) {
        openNowPlaying();
    }

    /**
     * The long argument is boxed, and List.contains compares with equals, so ids match by value;
     * the lookup is linear in the selection size.
     */
    public boolean isSelected(long id) {
        return selectedIds.contains(id);
    }

    /**
     * With an empty selection only a toast is shown; otherwise deleteSelectedFiles asks the system
     * for confirmation.
     */
    public void checkAndDeleteSelectedItems(View view) {
        try {
            if (selectedIds.size() != 0) {
                deleteSelectedFiles();
            } else {
                try {
                    mainService.showToast(getApplicationContext(), getResources().getString(R.string.no_track_selected), Toast.LENGTH_SHORT);
                } catch (Exception e) {
                }
            }
        } catch (Exception ignored) {
        }
    }

    @Override
    public void onShuffleChanged(boolean enabled) {
        // Finishes directly, without starting the album screen or handing over the scroll state.
        finish();
    }

    /**
     * Compares with the id recorded by the polling task, so the result can lag the service by one
     * poll interval.
     */
    public boolean isCurrentSong(long songId) {
        return songId == currentSongId;
    }

    public void deSelectAllItems(View view) {
        try {
            // Clears the selection, redraws the rows and shows the counter as "0 / n", where n is
            // the album size.
            selectedIds.clear();
            songAdapter.notifyDataSetChanged();
            selectCountText.setText(String.format(Locale.getDefault(), "%d / %d", selectedIds.size(), albumSongs.size()));
        } catch (Exception e) {
        }
    }

    // Keeps the selection in album order and drops ids that are no longer in the album.
    public void removeStaleSelections() {
        try {
            // Example: album [10, 11, 12] with selection [12, 99, 10] becomes [10, 12]; 99 is
            // dropped because no album row has it.
            ArrayList<Long> validIds = new ArrayList<>();
            for (int i = 0; i < albumSongs.size(); ++i) {
                if (isSelected(albumSongs.get(i).getId())) {
                    validIds.add(albumSongs.get(i).getId());
                }
            }
            selectedIds.clear();
            selectedIds.addAll(validIds);
        } catch (Exception e) {
        }
    }

    public void refreshAdapters() {
        try {
            // Saved before setAdapter, which resets a view's scroll position; if either view
            // throws, the old saved state stays in use.
            listScrollState = listView.onSaveInstanceState();
            gridScrollState = gridView.onSaveInstanceState();
        } catch (Exception e) {
        }
        // A fresh single-page pager adapter is set each time, so the page view is re-chosen from
        // the current list type.
        pagerAdapter = new TrackPagerAdapter(1, new String[]{getString(R.string.tracks)});
        viewPager.setAdapter(pagerAdapter);
        try {
            // albumSongs is replaced before the adapter is built; if findTracks throws, it stays
            // an empty list and the counters report 0 tracks.
            albumSongs = new ArrayList<>();
            albumSongs.addAll(mainService.findTracks(albumName, artistName));
        } catch (Exception ignored) {
        }
        try {
            // One adapter instance serves both views, built with the display settings from
            // PreferencesService and several flags from MainService.
            songAdapter = new AlbumSongsAdapter(this, albumSongs, mainService.getAlbumSongsListType(),
                    preferencesService.getAlbumSongsDisplaySettings(), mainService.isReadEmbeddedAlbumArts(), mainService.isJAudioTagger(), mainService.isReadAlbumArtsFromFilePaths(),
                    mainService.isHighlightPlayingTrackInLists(), mainService.isLoadAlbumArtsInLists(), mainService.isExtraSpacingInListMenu());
            listView.setAdapter(songAdapter);
            gridView.setAdapter(songAdapter);
        } catch (Exception ignored) {
        }
        try {
            // Restores the scroll states saved above onto the newly filled views.
            listView.onRestoreInstanceState(listScrollState);
            gridView.onRestoreInstanceState(gridScrollState);
        } catch (Exception e) {
        }
    }

    public void restoreStateFromIntent() {
        try {
            // -1 stands for an absent position; tmp2 is the pixel offset of the first visible row,
            // read together with the saved state.
            int firstVisiblePosition = getIntent().getIntExtra("tmp1", -1);
            int topPosition = getIntent().getIntExtra("tmp2", -1);
            Parcelable listState = getIntent().getParcelableExtra("tmp5");
            // tmp3 names one track id to add to the selection, with -1 meaning none.
            long selectedId = getIntent().getLongExtra("tmp3", -1);
            // The extras are removed after reading so a later onResume on the same intent does not
            // apply them again.
            getIntent().removeExtra("tmp1");
            getIntent().removeExtra("tmp2");
            getIntent().removeExtra("tmp3");
            getIntent().removeExtra("tmp5");
            getIntent().removeExtra("intent_extra");
            // -1 means the position was absent; the offset may take any value. The grid restores
            // only the position; the list also restores the pixel offset of the first row.
            if (firstVisiblePosition != -1) {
                if (mainService.getAlbumSongsListType() == 4) {
                    gridView.setSelection(firstVisiblePosition);
                } else {
                    listView.setSelectionFromTop(firstVisiblePosition, topPosition);
                }
            }
            // The check keeps the same id from being added twice when the intent is applied again.
            if (selectedId != -1 && !isSelected(selectedId)) {
                selectedIds.add(selectedId);
                songAdapter.notifyDataSetChanged();
                selectCountText.setText(String.format(Locale.getDefault(), "%d / %d", selectedIds.size(), albumSongs.size()));
            }
        } catch (Exception e) {
        }
    }

    public void applyWindowTheme(Activity activity) {
        try {
            Window window = activity.getWindow();
            // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS lets the window paint the status and navigation
            // bar colors set below.
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(activity.getResources().getColor(R.color.topStatusBarColorMax));
            window.setNavigationBarColor(activity.getResources().getColor(R.color.bottomNavColorMax));
            // The window background is one of the three drawables, chosen by statusBarStyleIndex.
            window.setBackgroundDrawableResource(backgroundDrawables[statusBarStyleIndex]);
        } catch (Exception ignored) {
        }
    }

    @Override
    public void onRepeatChanged(boolean enabled) {
        // Rebuilds the track list and adapter from the service, keeping the scroll position
        // through the saved states.
        refreshAdapters();
    }

    /**
     * Opens the player screen, reusing an existing instance through
     * FLAG_ACTIVITY_REORDER_TO_FRONT; this screen stays in place.
     */
    public void openNowPlaying() {
        try {
            Intent intent = new Intent(getApplicationContext(), ActivityPlayer.class);
            try {
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            } catch (Exception ignored) {
            }
            startActivity(intent);
        } catch (Exception e) {
        }
    }

    @Override
    public void onLoopChanged(boolean enabled) {
        // Reapplies the header, bottom bar and floating button visibility from the service's
        // current settings.
        updateHeaderVisibility();
    }

    public void menuButtonClicked(View view) {
        try {
            // The tapped view is kept so the playlist chooser can receive it as its anchor from
            // inside the click listeners.
            final View anchorView = view;
            LinearLayout layout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.layout_dialog_menu_multi_select_tracks, null);
            LinearLayout playButton = (LinearLayout) layout.findViewById(R.id.play);
            LinearLayout enqueueNextButton = (LinearLayout) layout.findViewById(R.id.enqueue_next);
            LinearLayout enqueueQueueButton = (LinearLayout) layout.findViewById(R.id.enqueue_last);
            LinearLayout addToPlaylistButton = (LinearLayout) layout.findViewById(R.id.add_to_playlist);
            LinearLayout shareButton = (LinearLayout) layout.findViewById(R.id.share);
            LinearLayout deleteButton = (LinearLayout) layout.findViewById(R.id.delete);
            LinearLayout selectAllButton = (LinearLayout) layout.findViewById(R.id.select_all);
            LinearLayout deselectAllButton = (LinearLayout) layout.findViewById(R.id.deselect_all);
            LinearLayout selectRangeButton = (LinearLayout) layout.findViewById(R.id.select_range);
            LinearLayout selectInvertButton = (LinearLayout) layout.findViewById(R.id.select_inverse);
            playButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Each button runs the matching action with a null view, then cancels the menu
                    // dialog; actions that call returnToAlbumSongs also finish this activity.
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
            enqueueQueueButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    addSelectedItemsToQueue(null);
                    menuDialog.cancel();
                }
            });
            addToPlaylistButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openPlaylistChooserSelectedItems(anchorView);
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
            deselectAllButton.setOnClickListener(new View.OnClickListener() {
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
            selectInvertButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectInverse(null);
                    menuDialog.cancel();
                }
            });
            AlertDialog.Builder alert = new AlertDialog.Builder(this);
            alert.setView(layout);
            // Stored so every click listener above can cancel the dialog that alert.show()
            // returned.
            menuDialog = alert.show();
        } catch (Exception e) {
        }
    }

    public void menuButtonPopupClicked(View view) {
        try {
            PopupMenu popup = new PopupMenu(this, view);
            MenuInflater inflater = getMenuInflater();
            inflater.inflate(R.menu.menu_multi_select_tracks, popup.getMenu());
            final View anchorView = view;
            // The listener is attached right after show(); it is in place before any item can be
            // tapped.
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
                            openPlaylistChooserSelectedItems(anchorView);
                        } else if (item.getItemId() == R.id.share_selected) {
                            shareSelectedItems(null);
                        } else if (item.getItemId() == R.id.delete_selected) {
                            checkAndDeleteSelectedItems(null);
                        }
                    } catch (Exception e) {
                    }
                    // Returning true marks the click as handled, including when the action threw
                    // and the catch absorbed it.
                    return true;
                }
            });
        } catch (Exception e) {
        }
    }

    @Override
    public void onSortChanged(String sortOrder) {
    }

    public void nextButtonClicked(View view) {
        try {
            // Skips to the next track; the poll then updates the mini player on its next tick.
            mainService.playNext();
        } catch (Exception ignored) {
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the delete request is handled here, and only on RESULT_OK; a cancelled request
        // leaves the selection and pendingDeleteIds as they were.
        if (requestCode == 1236) {
            if (resultCode == RESULT_OK) {
                try {
                    // The service drops the deleted ids from its own track data before this screen
                    // returns to the album list.
                    mainService.removeTracks(pendingDeleteIds);
                    pendingDeleteIds.clear();
                    returnToAlbumSongs();
                    mainService.showToast(getApplicationContext(), getString(R.string.deleted_successfully), Toast.LENGTH_SHORT);
                } catch (Exception ignored) {
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        returnToAlbumSongs();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            // Settings are read and theme, locale, font and text size applied before
            // super.onCreate and setContentView, so the layout inflates with them.
            settingsPrefs = getApplicationContext().getSharedPreferences("my_settings", MODE_PRIVATE);
            languageSetting = settingsPrefs.getString("language", "system");
            appliedLanguage = languageSetting;
            appFontSetting = settingsPrefs.getInt("app_font", 0);
            appliedAppFont = appFontSetting;
            textSizeSetting = settingsPrefs.getInt("app_text_size", 100);
            appliedTextSize = textSizeSetting;
            themeSetting = settingsPrefs.getInt("theme", 0);
            appliedTheme = themeSetting;
            themeColorLightSetting = settingsPrefs.getInt("theme_color_light", 0);
            appliedThemeColorLight = themeColorLightSetting;
            themeColorDarkSetting = settingsPrefs.getInt("theme_color_dark", 0);
            appliedThemeColorDark = themeColorDarkSetting;
            dayStartTime = settingsPrefs.getFloat("day_start_time", 8f);
            appliedDayStartTime = dayStartTime;
            dayEndTime = settingsPrefs.getFloat("day_end_time", 20f);
            appliedDayEndTime = dayEndTime;
            amoledSetting = settingsPrefs.getBoolean("use_amoled_in_day_night_mode", false);
            appliedAmoled = amoledSetting;
            // applyAutoTheme returns the index used to pick the window background in
            // applyWindowTheme.
            statusBarStyleIndex = MediaUtils.applyAutoTheme(this, themeSetting, dayStartTime, dayEndTime,
                    themeColorLightSetting, themeColorDarkSetting, amoledSetting);
            MediaUtils.setAppLocale(this, languageSetting);
            MediaUtils.applyFontStyle(this, appFontSetting);
            MediaUtils.applyTextSizeStyle(this, textSizeSetting);
        } catch (Exception ignored) {
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_multi_select_album_songs);
        rootLayout = (LinearLayout) findViewById(R.id.root);
        headerLayout = (LinearLayout) findViewById(R.id.header);
        bottomLayout = (LinearLayout) findViewById(R.id.bottom);
        headerText = (TextView) findViewById(R.id.header_txt);
        selectCountText = (TextView) findViewById(R.id.select_count_txt);
        layoutInflater = LayoutInflater.from(this);
        // The list and grid are inflated without a parent; the pager adapter later attaches the
        // one that matches the list type.
        listView = (ListView) layoutInflater.inflate(R.layout.listview, null);
        gridView = (GridView) layoutInflater.inflate(R.layout.gridview_small, null);
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        try {
            selectedIds = new ArrayList<>();
        } catch (Exception ignored) {
        }
        albumArtView = (ImageView) findViewById(R.id.album_art);
        songNameView = (TextView) findViewById(R.id.song_name);
        artistNameView = (TextView) findViewById(R.id.artist_name);
        playPauseButton = (ImageView) findViewById(R.id.play_pause);
        // The Timer runs its task on a background thread, so the task posts its work through
        // uiHandler to the main thread where the views may be touched.
        refreshTimer = new Timer();
        uiHandler = new Handler();
        // Polls the service for play state and current track changes and updates the mini player.
        refreshTask = new TimerTask() {
            @Override
            public void run() {
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // The icon is updated only when the playing state changes, not on
                            // every tick.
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
                            // When the track changes, the mini player is refilled and the list
                            // redrawn so the adapter can mark the current track.
                            if (currentSongId != mainService.getCurrentTrackId()) {
                                currentSongId = mainService.getCurrentTrackId();
                                songNameView.setText(mainService.getCurrentTrackTitle());
                                artistNameView.setText(mainService.getArtistName());
                                albumArtView.setImageBitmap(mainService.getAlbumArtBitmap(getApplicationContext()));
                                songAdapter.notifyDataSetChanged();
                            }
                        } catch (Exception ignored) {
                        }
                    }
                });
            }
        };
        // First run after 100 ms, then every 200 ms until onDestroy cancels the timer.
        refreshTimer.schedule(refreshTask, 100, 200);
    }

    /**
     * Pager adapter with a fixed page count and titles whose only page holds either the grid or
     * the list, chosen by the album list type.
     */
    public class TrackPagerAdapter extends PagerAdapter {

        int pageCount;
        String[] pageTitles;

        public TrackPagerAdapter(int pageCount, String[] pageTitles) {
            this.pageCount = pageCount;
            this.pageTitles = pageTitles;
        }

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
            View view = getPageView(position);
            ((ViewPager) container).addView(view, 0);
            return view;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Pages are keyed by the view itself, which is what instantiateItem returns.
            return view == ((View) object);
        }

        public View getPageView(int position) {
            View pageView;
            // Only page 0 exists; the grid is used when getAlbumSongsListType() returns 4, otherwise
            // the list.
            if (position == 0) {
                if (mainService.getAlbumSongsListType() == 4) {
                    pageView = gridView;
                } else {
                    pageView = listView;
                }
            } else {
                // Positions other than 0 get null; with a page count of 1 the pager asks only for
                // position 0.
                pageView = null;
            }
            return pageView;
        }
    }

    @Override
    public void onDestroy() {
        try {
            // Each connection is unbound on its own. The MainService binding is released once it
            // was requested, even if it never connected.
            if (serviceBound) {
                // The listener was added in the connection callback, so it is removed only when
                // that callback set serviceBound.
                mainService.removeListener(this);
            }
            if (serviceIntent != null) {
                unbindService(mainServiceConnection);
                serviceBound = false;
            }
        } catch (Exception e) {
        }
        try {
            if (preferencesBound) {
                unbindService(preferencesConnection);
                preferencesBound = false;
            }
        } catch (Exception e) {
        }
        try {
            // Stops the polling thread so no further updates are posted after destruction.
            refreshTimer.cancel();
        } catch (Exception e) {
        }
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        try {
            // Replaces the stored intent so restoreStateFromIntent, called from onResume, reads
            // the new extras.
            setIntent(intent);
        } catch (Exception e) {
        }
        super.onNewIntent(intent);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        try {
            // Binding starts only while MainService is not bound; once it is, resuming skips the
            // services and only reapplies state.
            if (!serviceBound) {
                preferencesIntent = new Intent(this, PreferencesService.class);
                // startForegroundService starts PreferencesService before binding to it.
                startForegroundService(preferencesIntent);
                preferencesBound = bindService(preferencesIntent, preferencesConnection, BIND_AUTO_CREATE);
            }
        } catch (Exception e) {
        }
        // Checked on every resume, so a settings change made on another screen recreates this one
        // when it returns to the front.
        loadSettings();
        // On a first start, restoreStateFromIntent runs from the connection callback instead,
        // after the adapter exists.
        if (serviceBound) restoreStateFromIntent();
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

    ServiceConnection mainServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            try {
                MainService.LocalBinder binder = (MainService.LocalBinder) service;
                mainService = binder.getService();
                serviceBound = true;
                // Registering makes the service call onShuffleChanged, onRepeatChanged,
                // onLoopChanged and onSortChanged on this activity.
                mainService.addListener(ActivityMultiSelectAlbumSongs.this);
            } catch (Exception ignored) {
            }
            try {
                albumName = getIntent().getStringExtra("album_name");
                artistName = getIntent().getStringExtra("artist_name");
                // -1 when the intent carries no album id.
                albumId = getIntent().getLongExtra("album_id", -1);
                // String.format with "%s" turns a missing album name into the text "null".
                headerText.setText(String.format("%s", albumName));
            } catch (Exception ignored) {
            }
            // Order matters: the header needs the service, refreshAdapters needs albumName and
            // artistName, and restoreStateFromIntent needs the adapter and albumSongs it builds.
            updateHeaderVisibility();
            refreshAdapters();
            restoreStateFromIntent();
        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            // Only the flag is reset; mainService keeps its last reference.
            serviceBound = false;
        }
    };

    // The main service is started and bound only once the preferences service is connected.
    ServiceConnection preferencesConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            try {
                PreferencesService.LocalBinder binder = (PreferencesService.LocalBinder) service;
                preferencesService = binder.getService();
                // The flag is set here as well as from bindService's return value in onResume.
                preferencesBound = true;
            } catch (Exception ignored) {
            }
            try {
                serviceIntent = new Intent(getApplicationContext(), MainService.class);
                // MainService is started as a foreground service and then bound; serviceBound
                // becomes true only in mainServiceConnection's callback.
                startForegroundService(serviceIntent);
                bindService(serviceIntent, mainServiceConnection, BIND_AUTO_CREATE);
            } catch (Exception ignored) {
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            preferencesBound = false;
        }
    };

    public void openPlaylistChooserPopupSelectedItems(View view) {
        try {
            // With nothing selected only the toast below is shown and no menu opens.
            if (selectedIds.size() > 0) {
                PopupMenu popupMenu = new PopupMenu(this, view);
                MenuInflater inflater = getMenuInflater();
                // The resource supplies the fixed entries, including make_playlist; the loop adds
                // one entry per playlist after them.
                inflater.inflate(R.menu.menu_add_to_playlist, popupMenu.getMenu());
                try {
                    for (int i = 0; i < mainService.getSortedPlaylists().size(); ++i) {
                        // Group 1, item id equal to the playlist index, order i + 1 so the entries
                        // follow the items in menu_add_to_playlist. The click maps the id back
                        // through getSortedPlaylists(), so that list must not change while the menu is open.
                        popupMenu.getMenu().add(1, i, i + 1, ((Playlist2) mainService.getSortedPlaylists().get(i)).getName());
                    }
                } catch (Exception ignored) {
                }
                popupMenu.show();
                popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        try {
                            // make_playlist opens the name dialog; any other id is treated as a
                            // playlist index.
                            if (item.getItemId() == R.id.make_playlist) {
                                showCreatePlaylistDialog();
                            } else {
                                addSongsToPlaylistByIndex(item.getItemId());
                            }
                        } catch (Exception ignored) {
                        }
                        return true;
                    }
                });
            } else {
                mainService.showToast(getApplicationContext(), getResources().getString(R.string.no_track_selected), Toast.LENGTH_SHORT);
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Builds a dialog with a new-playlist row followed by one row and divider per playlist in
     * sorted order.
     */
    public void openPlaylistChooserSelectedItems(View view) {
        try {
            LayoutInflater inflater = LayoutInflater.from(this);
            LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.layout_dialog_menu_playlists_list, null);
            LinearLayout newPlaylistButton = (LinearLayout) layout.findViewById(R.id.new_playlist);
            LinearLayout itemsContainer = (LinearLayout) layout.findViewById(R.id.items_container);
            newPlaylistButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showCreatePlaylistDialog();
                    // The chooser closes once the name dialog has been shown; the name dialog has
                    // its own buttons.
                    playlistDialog.cancel();
                }
            });
            for (int i = 0; i < mainService.getSortedPlaylists().size(); ++i) {
                TextView textView = (TextView) inflater.inflate(R.layout.layout_playlist_item_text, layout, false);
                LinearLayout divider = (LinearLayout) inflater.inflate(R.layout.layout_playlist_item_divider, layout, false);
                textView.setText(((Playlist2) mainService.getSortedPlaylists().get(i)).getName());
                // The name is stored in the tag, so a click adds to the playlist by name rather
                // than by position.
                textView.setTag(((Playlist2) mainService.getSortedPlaylists().get(i)).getName());
                textView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        addSongsToPlaylistByName((String) v.getTag());
                        playlistDialog.cancel();
                    }
                });
                // A divider follows every playlist row, including the last one.
                itemsContainer.addView(textView);
                itemsContainer.addView(divider);
            }
            AlertDialog.Builder alert = new AlertDialog.Builder(this);
            alert.setView(layout);
            playlistDialog = alert.show();
        } catch (Exception ignored) {
        }
    }

    /**
     * Per-track menus are not offered in selection mode, so this handler does nothing.
     */
    public void openSongMenu(View view) {
    }

    public void playPauseButtonClicked(View view) {
        try {
            // Uses the state from the last poll, so it can be up to one poll interval behind the
            // service.
            if (isPlaying) {
                mainService.pauseOrStopPlayback();
            } else {
                mainService.resumePlayback();
            }
        } catch (Exception ignored) {
        }
    }

    public void playSelectedItems(View view) {
        try {
            if (selectedIds.size() > 0) {
                long[] ids = new long[selectedIds.size()];
                for (int i = 0; i < selectedIds.size(); ++i) {
                    ids[i] = selectedIds.get(i);
                }
                // The first id in selection order starts playing, then all selected ids become the
                // playback source labelled with the album name; example: selection [7, 3] starts
                // track 7.
                mainService.playTrackNow(ids[0]);
                mainService.setPlaylistSource(ids, albumName, getString(R.string.album), false, true);
                // The album screen is started before the toast, and the toast is shown through the
                // service with the application context.
                returnToAlbumSongs();
                mainService.showToast(getApplicationContext(), getResources().getString(R.string.playing_selected_tracks), Toast.LENGTH_SHORT);
            } else {
                mainService.showToast(getApplicationContext(), getResources().getString(R.string.no_track_selected), Toast.LENGTH_SHORT);
            }
        } catch (Exception ignored) {
        }
    }

    public void playSelectedItemsNext(View view) {
        try {
            if (selectedIds.size() > 0) {
                long[] allIds = new long[selectedIds.size()];
                for (int i = 0; i < selectedIds.size(); ++i) {
                    allIds[i] = selectedIds.get(i);
                }
                // Hands all selected ids to the service to play right after the current track,
                // then leaves the screen.
                mainService.addAllToQueueNext(allIds);
                returnToAlbumSongs();
            } else {
                mainService.showToast(getApplicationContext(), getResources().getString(R.string.no_track_selected), Toast.LENGTH_SHORT);
            }
        } catch (Exception e) {
        }
    }

    public void prevButtonClicked(View view) {
        try {
            // The service decides between restarting the current track and going to the previous
            // one.
            mainService.skipBackOrPrevious();
        } catch (Exception ignored) {
        }
    }

    public void selectAllItems(View view) {
        try {
            // Rebuilds the selection in album order, so the counter reads "n / n".
            selectedIds.clear();
            for (int i = 0; i < albumSongs.size(); ++i) {
                selectedIds.add(albumSongs.get(i).getId());
            }
            songAdapter.notifyDataSetChanged();
            selectCountText.setText(String.format(Locale.getDefault(), "%d / %d", selectedIds.size(), albumSongs.size()));
        } catch (Exception ignored) {
        }
    }

    // Selects every track between the first and the last selected one.
    public void selectInterval(View view) {
        try {
            // A range needs at least two selected tracks; with fewer the selection is left
            // unchanged.
            if (selectedIds.size() < 2) {
                return;
            }
            // The bounds are album positions, not selection order; example: album [a, b, c, d, e]
            // with selection {d, b} gives 1 to 3, so the selection becomes [b, c, d].
            int startIndex = findFirstSelectedIndex();
            int endIndex = findLastSelectedIndex();
            ArrayList<Long> intervalIds = new ArrayList<>();
            // If no selected id is in the album, both bounds are -1, albumSongs.get(-1) throws,
            // and the catch leaves the selection as it was.
            for (int i = startIndex; i <= endIndex; ++i) {
                intervalIds.add(albumSongs.get(i).getId());
            }
            selectedIds.clear();
            selectedIds.addAll(intervalIds);
            songAdapter.notifyDataSetChanged();
            selectCountText.setText(String.format(Locale.getDefault(), "%d / %d", selectedIds.size(), albumSongs.size()));
        } catch (Exception ignored) {
        }
    }

    public void selectInverse(View view) {
        try {
            // Example: album [a, b, c] with selection {b} becomes [a, c]; selected ids not in the
            // album are dropped.
            ArrayList<Long> inverseIds = new ArrayList<>();
            for (int i = 0; i < albumSongs.size(); ++i) {
                if (!isSelected(albumSongs.get(i).getId())) {
                    inverseIds.add(albumSongs.get(i).getId());
                }
            }
            selectedIds.clear();
            selectedIds.addAll(inverseIds);
            songAdapter.notifyDataSetChanged();
            selectCountText.setText(String.format(Locale.getDefault(), "%d / %d", selectedIds.size(), albumSongs.size()));
        } catch (Exception ignored) {
        }
    }

    public void shareSelectedItems(View view) {
        try {
            if (selectedIds.size() > 0) {
                // finish() only schedules this activity to end, so the chooser is still started
                // from it below.
                returnToAlbumSongs();
                ArrayList<Uri> uris = new ArrayList<>();
                for (int i = 0; i < selectedIds.size(); ++i) {
                    // Every selected id becomes a MediaStore audio content URI, without the
                    // positive-id check used for deletion.
                    uris.add(ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, selectedIds.get(i)));
                }
                Intent shareIntent = new Intent("android.intent.action.SEND_MULTIPLE");
                shareIntent.setType("audio/*");
                shareIntent.putParcelableArrayListExtra("android.intent.extra.STREAM", uris);
                startActivity(Intent.createChooser(shareIntent, getResources().getString(R.string.share_tracks)));
            } else {
                mainService.showToast(getApplicationContext(), getResources().getString(R.string.no_track_selected), Toast.LENGTH_SHORT);
            }
        } catch (Exception ignored) {
        }
    }

    public void shuffleButtonClicked(View view) {
        try {
            if (selectedIds.size() > 0) {
                long[] ids = new long[selectedIds.size()];
                for (int i = 0; i < selectedIds.size(); ++i) {
                    ids[i] = selectedIds.get(i);
                }
                Random rnd = new Random();
                // The starting track is a uniformly random pick among the selected ids, while the
                // playback source keeps selection order.
                long startId = selectedIds.get(rnd.nextInt(selectedIds.size()));
                mainService.playTrackNow(startId);
                mainService.setPlaylistSource(ids, albumName, getString(R.string.album), false, true);
                mainService.setRepeatMode(3);
                returnToAlbumSongs();
            } else {
                mainService.showToast(getApplicationContext(), getResources().getString(R.string.no_track_selected), Toast.LENGTH_SHORT);
            }
        } catch (Exception ignored) {
        }
    }

    public void songClicked(View view) {
        try {
            // The row's tag is the SongViewHolder the adapter attached, carrying the track id of
            // that row.
            SongViewHolder holder = (SongViewHolder) view.getTag();
            if (isSelected(holder.songId)) {
                // Long.valueOf makes this List.remove(Object); a plain long would pick remove(int)
                // and remove by position, so id 5 would delete the sixth entry.
                selectedIds.remove(Long.valueOf(holder.songId));
                ((LinearLayout) view.findViewById(R.id.selector)).setBackgroundResource(R.color.multiUnselectedColor);
                ((ImageView) view.findViewById(R.id.check_box_img)).setVisibility(View.GONE);
            } else {
                selectedIds.add(holder.songId);
                LinearLayout selector = (LinearLayout) view.findViewById(R.id.selector);
                // Grid cells use a drawable for the selected look, list rows a plain color; only
                // the tapped view is restyled, not the whole adapter.
                if (mainService.getAlbumSongsListType() == 4) {
                    selector.setBackgroundResource(R.drawable.z_view_bk14);
                } else {
                    selector.setBackgroundResource(R.color.multiSelectedColor);
                }
                ((ImageView) view.findViewById(R.id.check_box_img)).setVisibility(View.VISIBLE);
            }
            // Puts the selection back into album order, so a newly tapped track sits at its album
            // position, not at the end.
            removeStaleSelections();
            selectCountText.setText(String.format(Locale.getDefault(), "%d / %d", selectedIds.size(), albumSongs.size()));
            // With the service setting on, unselecting the last track leaves selection mode and
            // returns to the album list.
            if (mainService.isCancelSelectionModeOnZero() && selectedIds.size() == 0) {
                returnToAlbumSongs();
            }
        } catch (Exception ignored) {
        }
    }
}
