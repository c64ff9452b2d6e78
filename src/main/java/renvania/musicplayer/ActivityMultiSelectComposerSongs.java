/*
 * Runs a multi-select screen over one composer's songs, where the user marks songs and then plays,
 * queues, adds to a playlist, shares or deletes them. Binding is chained from onResume:
 * PreferencesService connects first and starts MainService, whose connection reads the composer
 * name, fills the list or grid through refreshAdapters and applies intent extras through
 * restoreFromIntent. All actions work on the shared selectedIds list. Most actions end in
 * returnToComposer, which hands the scroll position back to ActivityComposerSongs and finishes. A
 * timer posts to the main thread every 200 ms to keep the play/pause icon and the now-playing
 * views in step with MainService.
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
import app.model.Song;
import app.model.SongViewHolder;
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
 * Receives MainService callbacks through PlaylistListener. It is registered when
 * mainServiceConnection connects and removed in onDestroy before unbinding.
 */
public class ActivityMultiSelectComposerSongs extends BaseActivity implements PlaylistListener {
    /**
     * Both dialogs are kept in fields so the click listeners built inside them can cancel the
     * dialog that contains them.
     */
    AlertDialog playlistDialog, menuDialog;
    SongListAdapter2 songAdapter;
    TrackPagerAdapter pagerAdapter;
    ViewPager viewPager;
    ListView listView;
    GridView gridView;
    TextView headerText, selectCountText;
    ImageView playPauseImage, albumArtView;
    TextView songNameView, artistNameView;
    LinearLayout rootLayout, headerLayout, bottomLayout;
    SharedPreferences preferences;
    MainService mainService;
    PreferencesService preferencesService;
    /**
     * selectedIds holds boxed song ids. copiedSelectedIds holds the ids sent with the latest
     * delete request, which onActivityResult reads back.
     */
    ArrayList<Long> selectedIds, copiedSelectedIds;
    ArrayList<Song> songs;
    /**
     * isPlaying mirrors MainService's playback state as seen at the last refresh tick, so the icon
     * is swapped only when that state changes.
     */
    boolean mainServiceBound = false, preferencesServiceBound = false, pendingRefresh = false, isPlaying = false;
    Intent mainServiceIntent, preferencesServiceIntent;
    Timer timer;
    Handler handler;
    TimerTask refreshTask;
    LayoutInflater layoutInflater;
    /**
     * Compared with MainService's current track id on each refresh tick. When the two differ, the
     * now-playing views and the rows are refreshed.
     */
    long currentTrackId = -2;
    /**
     * Each setting has a previous copy. onCreate makes both equal, and loadPreferences recreates
     * the activity when any current value no longer matches its copy.
     */
    int theme = 0,
            previousTheme = 0,
            themeColorLight,
            previousThemeColorLight,
            themeColorDark,
            previousThemeColorDark,
            appFont,
            previousAppFont,
            textSize,
            previousTextSize;
    boolean amoledInDayNight, previousAmoledInDayNight;
    float dayStartTime, dayEndTime, previousDayStartTime, previousDayEndTime;
    String language, previousLanguage, composerName = "";
    /**
     * Scroll states taken just before refreshAdapters swaps adapters and reapplied right after, so
     * a refresh keeps the position.
     */
    Parcelable gridState, listState;
    /**
     * backgroundIndex is returned by MediaUtils.applyAutoTheme in onCreate and picks the window
     * background in applyWindowColors. An index outside 0 to 2 throws there, the error is caught,
     * and the background is left as it was.
     */
    int BACKGROUND_IMAGE_RES[] = new int[]{R.drawable.z_bk_1, R.drawable.z_bk_2, R.drawable.z_bk_3}, backgroundIndex = 0;

    /**
     * Closes the screen directly with finish(), not through returnToComposer, so no scroll state
     * goes back with it.
     */
    @Override
    public void onShuffleChanged(boolean isShuffle) {
        finish();
    }

    /**
     * Rebuilds the pager, song list and adapter.
     */
    @Override
    public void onRepeatChanged(boolean isLooping) {
        refreshAdapters();
    }

    /**
     * Sort changes cause no update on this screen.
     */
    @Override
    public void onSortChanged(String sortBy) {
    }

    /**
     * Recomputes which header and bottom bars are shown.
     */
    @Override
    public void onLoopChanged(boolean isShowTrackNumbers) {
        updateHeaderVisibility();
    }

    /**
     * Pager with a single page whose view is the listView or the gridView. refreshAdapters builds
     * a new instance with count 1 each time.
     */
    public class TrackPagerAdapter extends PagerAdapter {
        int pageCount;
        String[] titles;

        public TrackPagerAdapter(int count, String[] titles) {
            this.pageCount = count;
            this.titles = titles;
        }

        @Override
        public int getCount() {
            return pageCount;
        }

        @Override
        public boolean isViewFromObject(View v, Object obj) {
            // Pages are the list and grid views themselves, so an identity check is enough to
            // match a view to its object.
            return v == ((View) obj);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The same listView or gridView instance is reused. A view that already has a parent
            // cannot be added again, so destroyItem must remove it first.
            View page = pageViewAt(position);
            container.addView(page, 0);
            return page;
        }

        /**
         * Only position 0 has a view. A list type of 4 shows the grid and any other value the
         * list. Other positions return null.
         */
        public View pageViewAt(int position) {
            if (position == 0) {
                if (mainService.getComposerSongsListType() == 4) {
                    return gridView;
                }
                return listView;
            }
            return null;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object obj) {
            container.removeView(((View) obj));
        }
    }

    // Requests deletion of the selected tracks through MediaStore
    private void deleteSelectedFiles() {
        // Rebuilt on every call, so onActivityResult removes only the ids from the most recent
        // request.
        copiedSelectedIds = new ArrayList<>();
        List<Uri> uriList = new ArrayList<>();
        for (int i = 0; i < selectedIds.size(); i++) {
            // Only positive ids get a content URI. The rest are counted in the toast, for example
            // 5 selected with 1 non-positive gives 4 URIs and a count of 1.
            if (selectedIds.get(i) > 0) {
                uriList.add(ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, selectedIds.get(i)));
                copiedSelectedIds.add(selectedIds.get(i));
            }
        }
        if (uriList.size() < selectedIds.size()) {
            mainService.showToastMessage(String.format(Locale.getDefault(), getString(R.string.no_write_permission_for_this_many_files), selectedIds.size() - uriList.size()));
        }
        if (uriList.size() > 0) {
            List<Uri> uris = uriList.subList(0, uriList.size());
            // MediaStore.createDeleteRequest asks the user to confirm. Nothing is deleted here,
            // and the result arrives in onActivityResult with request code 1236.
            PendingIntent pi = MediaStore.createDeleteRequest(this.getContentResolver(), uris);
            try {
                // If the confirmation cannot be launched, the error is ignored, and the selection
                // and screen stay as they were.
                startIntentSenderForResult(pi.getIntentSender(), 1236, null, 0, 0, 0);
            } catch (Exception ignored) {
            }
        }
    }

    public void playPauseButtonClicked(android.view.View view) {
        try {
            // The choice is based on the cached isPlaying flag from the last refresh tick, not on
            // a fresh query.
            if (isPlaying) {
                mainService.pauseOrStopPlayback();
            } else {
                mainService.resumePlayback();
            }
        } catch (Exception e) {

        }
    }

    /**
     * ArrayList.contains compares boxed Longs with equals, so ids match by value. The search is
     * linear in the selection size.
     */
    public boolean isSelected(long songId) {
        return selectedIds.contains(songId);
    }

    /**
     * Compares against the id cached by the refresh task, not a live value from the service.
     */
    public boolean isCurrentTrack(long songId) {
        return songId == currentTrackId;
    }

    public void openSongMenu(View v) {

    }

    /**
     * Passes the selected ids to the playlist found at that position, then leaves the screen. A
     * failed lookup or call is swallowed and the screen stays open.
     */
    public void addSelectedToPlaylistAt(int playlistIndex) {
        try {
            // playlistIndex is the popup item id, which equals the entry's position in
            // getSortedPlaylists at the time the popup was built.
            mainService.addSongsToPlaylist(((Playlist2) mainService.getSortedPlaylists().get(playlistIndex)).getName(), selectedIds);
            returnToComposer();
        } catch (Exception ignored) {
        }
    }

    /**
     * Used by the list dialog, which passes the name stored in the row's tag, so the result does
     * not depend on playlist order.
     */
    public void addSelectedToPlaylistNamed(String playlistName) {
        try {
            mainService.addSongsToPlaylist(playlistName, selectedIds);
            returnToComposer();
        } catch (Exception ignored) {
        }
    }

    /**
     * Reads the bar settings from MainService each time it is called. Any failure, such as
     * mainService not yet being set, leaves every view unchanged.
     */
    public void updateHeaderVisibility() {
        try {
            // The extended header bar setting shows the extended header and divider and hides the bottom margin.
            // The extended bottom bar setting toggles the extra bottom bar and its divider.
            findViewById(R.id.extended_header_bar).setVisibility(mainService.isShowExtendedHeaderBar() ? View.VISIBLE : View.GONE);
            findViewById(R.id.header_2_divider).setVisibility(mainService.isShowExtendedHeaderBar() ? View.VISIBLE : View.GONE);
            findViewById(R.id.header_margin_bottom).setVisibility(mainService.isShowExtendedHeaderBar() ? View.GONE : View.VISIBLE);
            findViewById(R.id.extended_bottom_bar).setVisibility(mainService.isShowExtendedBottomBar() ? View.VISIBLE : View.GONE);
            // Floating buttons appear only with the extended header bar off and when enabled for lists.
            findViewById(R.id.floating_buttons_container).setVisibility(mainService.isShowExtendedHeaderBar() || !mainService.isShowFloatingButtonsInLists() ? View.GONE : View.VISIBLE);
            findViewById(R.id.bottom_1_divider).setVisibility(mainService.isShowExtendedBottomBar() ? View.VISIBLE : View.GONE);
        } catch (Exception ignored) {
        }
    }

    /**
     * Called from onResume. It rereads the stored appearance settings and recreates the activity
     * when any of them changed, so onCreate applies the new theme, locale, font and text size. For
     * example, if the text size changed from 100 to 120, the copies are updated and recreate()
     * runs.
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
            amoledInDayNight = preferences.getBoolean("use_amoled_in_day_night_mode", false);
            // Window colors and the background are reapplied on every resume, whether or not a
            // setting changed.
            applyWindowColors(this);
            // The previous copies are updated before recreate(). The new instance sets them again
            // from storage in its own onCreate.
            if (previousTheme != theme || previousThemeColorLight != themeColorLight || previousAppFont != appFont || !previousLanguage.equals(language) || previousThemeColorDark != themeColorDark || previousDayStartTime != dayStartTime || previousTextSize != textSize || previousDayEndTime != dayEndTime || previousAmoledInDayNight != amoledInDayNight) {
                previousTheme = theme;
                previousThemeColorLight = themeColorLight;
                previousThemeColorDark = themeColorDark;
                previousDayStartTime = dayStartTime;
                previousDayEndTime = dayEndTime;
                previousAmoledInDayNight = amoledInDayNight;
                previousAppFont = appFont;
                previousLanguage = language;
                previousTextSize = textSize;
                recreate();
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Asks for a new playlist name and creates the playlist from the current selection. An empty
     * name only shows a toast.
     */
    public void showCreatePlaylistDialog() {
        try {
            LinearLayout customLayout = (LinearLayout) LayoutInflater.from(ActivityMultiSelectComposerSongs.this).inflate(R.layout.layout_dialog_create_playlist, null);
            EditText editText = customLayout.findViewById(R.id.edit_text);

            AlertDialog.Builder builder = new AlertDialog.Builder(ActivityMultiSelectComposerSongs.this);
            builder.setView(customLayout);
            builder.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    // Trimming makes a name made only of spaces count as empty.
                    String s = editText.getText().toString().trim();
                    if (!s.isEmpty()) {
                        // The playlist is created and the screen left before the dialog is
                        // cancelled. returnToComposer finishes this activity, but the cancel call
                        // below still runs.
                        mainService.createPlaylistWithSongs(selectedIds, s);
                        returnToComposer();
                    } else {
                        try {
                            mainService.showToast(ActivityMultiSelectComposerSongs.this.getApplicationContext(), ActivityMultiSelectComposerSongs.this.getString(R.string.empty_name), Toast.LENGTH_SHORT);
                        } catch (Exception ignored) {
                        }
                    }
                    dialog.cancel();
                }
            });
            builder.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    dialog.cancel();
                }
            });
            builder.show();
        } catch (Exception ignored) {
        }
    }

    /**
     * Sends ActivityComposerSongs the first visible position (tmp1), that row's pixel offset
     * (tmp2) and the view's saved state (tmp5), taken from the grid for list type 4 and from the
     * list otherwise.
     */
    public void returnToComposer() {
        try {
            int index, top;
            Parcelable adapterState;
            if (mainService.getComposerSongsListType() == 4) {
                index = gridView.getFirstVisiblePosition();
                // The offset is usually zero or negative. For example, a first row scrolled 30 px
                // above the top gives -30. With no children, getChildAt(0) is null, so no intent
                // is started.
                top = gridView.getChildAt(0).getTop();
                adapterState = gridView.onSaveInstanceState();
            } else {
                index = listView.getFirstVisiblePosition();
                top = listView.getChildAt(0).getTop();
                adapterState = listView.onSaveInstanceState();
            }
            Intent intent = new Intent(getApplicationContext(), ActivityComposerSongs.class);
            try {
                intent.putExtra("tmp1", index);
                intent.putExtra("tmp2", top);
                intent.putExtra("tmp5", adapterState);
                intent.putExtra("intent_extra", "multiselect_composer_songs");
                intent.putExtra("composer_name", composerName);
                // REORDER_TO_FRONT brings an existing ActivityComposerSongs forward instead of
                // stacking a new one.
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            } catch (Exception e) {

            }
            startActivity(intent);
        } catch (Exception e) {

        }
        // Runs outside the outer try, so this screen closes even when building or starting the
        // intent failed.
        finish();
    }

    /**
     * Replaces the selection with every song id in list order and redraws the rows.
     */
    public void selectAllItems(View view) {
        try {
            selectedIds.clear();
            for (int i = 0; i < songs.size(); i++) {
                selectedIds.add(songs.get(i).getId());
            }
            songAdapter.notifyDataSetChanged();
            // The counter reads selected over total, for example 12 / 12 after selecting all of 12
            // songs.
            selectCountText.setText(String.format(Locale.getDefault(), "%d / %d", selectedIds.size(), songs.size()));
        } catch (Exception ignored) {
        }
    }

    public void deSelectAllItems(View view) {
        try {
            selectedIds.clear();
            songAdapter.notifyDataSetChanged();
            selectCountText.setText(String.format(Locale.getDefault(), "%d / %d", selectedIds.size(), songs.size()));
        } catch (Exception ignored) {
        }
    }

    /**
     * Returns the position in songs of the first selected song, or -1 when none is selected.
     */
    public int findFirstSelectedIndex() {
        for (int i = 0; i < songs.size(); i++) {
            if (isSelected(songs.get(i).getId())) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Scans from the end, so it returns the last selected position, or -1 when none is selected.
     */
    public int findLastSelectedIndex() {
        for (int i = songs.size() - 1; i >= 0; i--) {
            if (isSelected(songs.get(i).getId())) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Rebuilds the selection from songs. Ids not in the list are dropped, the order follows the
     * list, and each song adds at most one entry. For example, selected [9, 3, 7] with songs [3,
     * 5, 7] becomes [3, 7].
     */
    public void pruneSelection() {
        try {
            ArrayList<Long> newSelection = new ArrayList<>();
            for (int i = 0; i < songs.size(); i++) {
                if (isSelected(songs.get(i).getId())) {
                    newSelection.add(songs.get(i).getId());
                }
            }
            selectedIds.clear();
            selectedIds.addAll(newSelection);
        } catch (Exception ignored) {
        }
    }

    /**
     * Fills the gap between the first and last selected songs. For example, selected positions 1
     * and 4 become 1, 2, 3 and 4, so the counter shows 4 / n.
     */
    public void selectInterval(View view) {
        try {
            // With fewer than two ids there is no range to fill, so the selection is left
            // unchanged.
            if (selectedIds.size() < 2) {
                return;
            }
            int a = findFirstSelectedIndex();
            int b = findLastSelectedIndex();
            ArrayList<Long> newSelection = new ArrayList<>();
            for (int i = a; i <= b; i++) {
                newSelection.add(songs.get(i).getId());
            }
            selectedIds.clear();
            selectedIds.addAll(newSelection);
            songAdapter.notifyDataSetChanged();
            selectCountText.setText(String.format(Locale.getDefault(), "%d / %d", selectedIds.size(), songs.size()));
        } catch (Exception ignored) {
        }
    }

    /**
     * Songs not selected become selected and the reverse. Ids that are not in songs are dropped
     * along the way.
     */
    public void selectInverse(View view) {
        try {
            ArrayList<Long> newSelection = new ArrayList<>();
            for (int i = 0; i < songs.size(); i++) {
                if (!isSelected(songs.get(i).getId())) {
                    newSelection.add(songs.get(i).getId());
                }
            }
            selectedIds.clear();
            selectedIds.addAll(newSelection);
            songAdapter.notifyDataSetChanged();
            selectCountText.setText(String.format(Locale.getDefault(), "%d / %d", selectedIds.size(), songs.size()));
        } catch (Exception ignored) {
        }
    }

    /**
     * Copies the selection into a long array, plays the first id at once, then sets the whole
     * array as the playlist source, labelled with the composer name.
     */
    public void playSelectedItems(View view) {
        try {
            if (selectedIds.size() > 0) {
                long ids[] = new long[selectedIds.size()];
                for (int i = 0; i < selectedIds.size(); i++) {
                    ids[i] = selectedIds.get(i).longValue();
                }
                // Each selection change goes through pruneSelection or rebuilds from songs, so
                // ids[0] is normally the topmost selected song.
                mainService.playTrackNow(ids[0]);
                mainService.setPlaylistSource(ids, composerName, getString(R.string.composer), false, true);
                returnToComposer();
                // The toast is shown through the service after this activity has already called
                // finish().
                mainService.showToast(this.getApplicationContext(), getResources().getString(R.string.playing_selected_tracks), Toast.LENGTH_SHORT);
            } else {
                mainService.showToast(this.getApplicationContext(), getResources().getString(R.string.no_track_selected), Toast.LENGTH_SHORT);
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Inserts the selection, in its current order, after the current track through
     * addAllToQueueNext, then leaves the screen.
     */
    public void playSelectedItemsNext(View view) {
        try {
            if (selectedIds.size() > 0) {
                long ids[] = new long[selectedIds.size()];
                for (int i = 0; i < selectedIds.size(); i++) {
                    ids[i] = selectedIds.get(i).longValue();
                }
                mainService.addAllToQueueNext(ids);
                returnToComposer();
            } else {
                mainService.showToast(this.getApplicationContext(), getResources().getString(R.string.no_track_selected), Toast.LENGTH_SHORT);
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Appends the selection to the end of the queue through enqueueAllLast, then leaves the
     * screen.
     */
    public void addSelectedItemsToQueue(View view) {
        try {
            if (selectedIds.size() > 0) {
                long ids[] = new long[selectedIds.size()];
                for (int i = 0; i < selectedIds.size(); i++) {
                    ids[i] = selectedIds.get(i).longValue();
                }
                mainService.enqueueAllLast(ids);
                returnToComposer();
            } else {
                mainService.showToast(this.getApplicationContext(), getResources().getString(R.string.no_track_selected), Toast.LENGTH_SHORT);
            }
        } catch (Exception e) {

        }
    }

    /**
     * Builds a popup with the inflated make_playlist item plus one item per sorted playlist. It
     * shows a toast instead when nothing is selected.
     */
    public void openPlaylistChooserPopupSelectedItems(View v) {
        try {
            if (selectedIds.size() > 0) {
                PopupMenu popup = new PopupMenu(this, v);
                MenuInflater inflater = getMenuInflater();
                inflater.inflate(R.menu.menu_add_to_playlist, popup.getMenu());
                try {
                    for (int i = 0; i < mainService.getSortedPlaylists().size(); i++) {
                        // Item id i and order i + 1 map each entry back to getSortedPlaylists by
                        // position. Group 1 separates these entries from the inflated
                        // make_playlist item.
                        popup.getMenu().add(1, i, i + 1, ((Playlist2) mainService.getSortedPlaylists().get(i)).getName());
                    }
                } catch (Exception e) {

                }
                // The listener is attached after show(). This still works because item clicks
                // arrive only in later input events.
                popup.show();
                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        try {
                            if (item.getItemId() == R.id.make_playlist) {
                                showCreatePlaylistDialog();
                            } else {
                                // Any item other than make_playlist carries the playlist position
                                // as its id.
                                addSelectedToPlaylistAt(item.getItemId());
                            }
                        } catch (Exception e) {

                        }
                        return true;
                    }
                });
            } else {
                mainService.showToast(this.getApplicationContext(), getResources().getString(R.string.no_track_selected), Toast.LENGTH_SHORT);
            }
        } catch (Exception e) {

        }
    }

    /**
     * Builds a dialog with a new-playlist row and one text row plus divider per sorted playlist.
     * Each row's tag holds the playlist name for its click handler.
     */
    public void openPlaylistChooserSelectedItems(View v) {
        try {
            LayoutInflater inflater = LayoutInflater.from(ActivityMultiSelectComposerSongs.this);
            LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.layout_dialog_menu_playlists_list, null);

            LinearLayout newPlaylist = layout.findViewById(R.id.new_playlist);
            LinearLayout itemsContainer = layout.findViewById(R.id.items_container);

            newPlaylist.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showCreatePlaylistDialog();
                    // The create dialog is opened first, then this chooser is closed.
                    playlistDialog.cancel();
                }
            });

            for (int i = 0; i < mainService.getSortedPlaylists().size(); i++) {
                TextView textView = (TextView) inflater.inflate(R.layout.layout_playlist_item_text, layout, false);
                LinearLayout divider = (LinearLayout) inflater.inflate(R.layout.layout_playlist_item_divider, layout, false);
                textView.setText(((Playlist2) mainService.getSortedPlaylists().get(i)).getName());
                textView.setTag(((Playlist2) mainService.getSortedPlaylists().get(i)).getName());
                textView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        addSelectedToPlaylistNamed((String) v.getTag());
                        playlistDialog.cancel();
                    }
                });

                itemsContainer.addView(textView);
                itemsContainer.addView(divider);
            }
            AlertDialog.Builder builder = new AlertDialog.Builder(ActivityMultiSelectComposerSongs.this);
            builder.setView(layout);
            // The listeners above read playlistDialog only when clicked, and that happens after
            // this assignment.
            playlistDialog = builder.show();
        } catch (Exception e) {

        }
    }

    /**
     * returnToComposer runs first, so the share chooser is started from this activity after
     * finish() has been called.
     */
    public void shareSelectedItems(android.view.View view) {
        try {
            if (selectedIds.size() > 0) {
                returnToComposer();
                ArrayList<Uri> fileUris = new ArrayList<>();
                for (int i = 0; i < selectedIds.size(); i++) {
                    // Every selected id is turned into a MediaStore audio content URI, with no
                    // positive-id check as in deletion.
                    fileUris.add(ContentUris.withAppendedId(
                            MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, selectedIds.get(i)));
                }
                Intent share = new Intent("android.intent.action.SEND_MULTIPLE");
                share.setType("audio/*");
                share.putParcelableArrayListExtra(Intent.EXTRA_STREAM, fileUris);
                startActivity(Intent.createChooser(share, getResources().getString(R.string.share_tracks)));
            } else {
                mainService.showToast(this.getApplicationContext(), getResources().getString(R.string.no_track_selected), Toast.LENGTH_SHORT);
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Starts the system delete confirmation only when at least one id is selected, and shows a
     * toast otherwise.
     */
    public void checkAndDeleteSelectedItems(View view) {
        try {
            if (selectedIds.size() != 0) {
                deleteSelectedFiles();
            } else {
                mainService.showToast(this.getApplicationContext(), getResources().getString(R.string.no_track_selected), Toast.LENGTH_SHORT);
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Applies extras from the current intent: the scroll index (tmp1), the offset (tmp2) and a
     * song id to preselect (tmp3).
     */
    public void restoreFromIntent() {
        try {
            int index = getIntent().getIntExtra("tmp1", -1);
            int top = getIntent().getIntExtra("tmp2", -1);
            getIntent().getParcelableExtra("tmp5");
            long selectedSongId = getIntent().getLongExtra("tmp3", -1);
            // The extras are removed after reading, so a later onResume that calls this again does
            // not reapply the same scroll or selection.
            getIntent().removeExtra("tmp1");
            getIntent().removeExtra("tmp2");
            getIntent().removeExtra("tmp3");
            getIntent().removeExtra("tmp5");
            getIntent().removeExtra("intent_extra");
            // -1 marks an absent index; the top offset may take any value. A list type of 4
            // selects the grid, which has no pixel offset to restore.
            if (index != -1) {
                if (mainService.getComposerSongsListType() == 4) {
                    gridView.setSelection(index);
                } else {
                    listView.setSelectionFromTop(index, top);
                }
            }
            // The extra song joins the selection only if it is not already selected.
            // pruneSelection then drops it if it is not among songs and puts the selection in list
            // order.
            if (selectedSongId != -1 && !isSelected(selectedSongId)) {
                selectedIds.add(selectedSongId);
                pruneSelection();
                songAdapter.notifyDataSetChanged();
                selectCountText.setText(String.format(Locale.getDefault(), "%d / %d", selectedIds.size(), songs.size()));
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Applies system bar colors and the background image to the given activity's window.
     */
    public void applyWindowColors(Activity activity) {
        try {
            Window window = activity.getWindow();

            // This flag is needed for setStatusBarColor and setNavigationBarColor to take effect.
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

// change status bar color
            window.setStatusBarColor(activity.getResources().getColor(R.color.topStatusBarColorMax));

// change navigation bar color
            window.setNavigationBarColor(activity.getResources().getColor(R.color.bottomNavColorMax));

            window.setBackgroundDrawableResource(BACKGROUND_IMAGE_RES[backgroundIndex]);
        } catch (Exception ignored) {
        }

    }

    /**
     * Delegates to the service and ignores any failure.
     */
    public void prevButtonClicked(android.view.View view) {
        try {
            mainService.skipBackOrPrevious();
        } catch (Exception ignored) {
        }
    }

    /**
     * Plays a random selected song first, sets the whole selection as the source, then sets repeat
     * mode 3 on the service and leaves the screen.
     */
    public void shuffleButtonClicked(android.view.View view) {
        try {
            if (selectedIds.size() > 0) {
                long ids[] = new long[selectedIds.size()];
                for (int i = 0; i < selectedIds.size(); i++) {
                    ids[i] = selectedIds.get(i);
                }
                java.util.Random rand = new java.util.Random();
                // nextInt(n) returns 0 to n-1, so with 4 selected ids any one of them can start.
                // The source array keeps the selection order.
                long id = selectedIds.get(rand.nextInt(selectedIds.size()));
                mainService.playTrackNow(id);
                mainService.setPlaylistSource(ids, composerName, getString(R.string.composer), false, true);
                mainService.setRepeatMode(3);
                returnToComposer();
            } else {
                mainService.showToast(this.getApplicationContext(), getResources().getString(R.string.no_track_selected), Toast.LENGTH_SHORT);
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Delegates to the service and ignores any failure.
     */
    public void nextButtonClicked(android.view.View view) {
        try {
            mainService.playNext();
        } catch (Exception ignored) {
        }
    }

    /**
     * Rebuilds everything shown: it saves both scroll states, installs a fresh pager, reloads the
     * composer's songs, builds one adapter for both views and then restores the scroll.
     */
    public void refreshAdapters() {
        try {
            listState = listView.onSaveInstanceState();
            gridState = gridView.onSaveInstanceState();
        } catch (Exception ignored) {
        }
        // A new pager adapter makes the single page re-add the list or grid, matching the current
        // list type.
        viewPager.setAdapter(pagerAdapter = new TrackPagerAdapter(1, new String[]{getString(R.string.tracks)}));
        try {
            // songs is replaced before loading, so a failing service call leaves an empty list
            // rather than stale songs.
            songs = new ArrayList<Song>();
            songs.addAll(mainService.getSongsByComposer(composerName));
        } catch (Exception ignored) {
        }
        try {
            // One adapter instance serves both views. The list type and display settings passed
            // here decide how rows are drawn. preferencesService must already be set, which the
            // binding chain arranges.
            songAdapter = new SongListAdapter2(ActivityMultiSelectComposerSongs.this, songs, mainService.getComposerSongsListType(), preferencesService.getComposerSongsDisplaySettings(), mainService.isReadEmbeddedAlbumArts(), mainService.isJAudioTagger(), mainService.isReadAlbumArtsFromFilePaths(), mainService.isHighlightPlayingTrackInLists(), mainService.isLoadAlbumArtsInLists(), mainService.isExtraSpacingInListMenu(), false);
            listView.setAdapter(songAdapter);
            gridView.setAdapter(songAdapter);
        } catch (Exception ignored) {
        }
        try {
            // Restored only after the new adapter is set, since setting an adapter resets the
            // position.
            listView.onRestoreInstanceState(listState);
            gridView.onRestoreInstanceState(gridState);
        } catch (Exception ignored) {
        }
    }

    /**
     * Opens the player screen, bringing an existing instance to the front instead of creating a
     * new one.
     */
    public void openNowPlaying() {
        try {
            Intent intent = new Intent(getApplicationContext(), ActivityPlayer.class);
            try {
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            } catch (Exception e) {

            }
            startActivity(intent);
        } catch (Exception e) {

        }
    }

    public void bottomClicked(android.view.View view) {
        openNowPlaying();
    }

    public void backButtonClicked(View v) {
        returnToComposer();
    }

    /**
     * Toggles the tapped song. The row's tag must be a SongViewHolder. Its background and check
     * mark are updated directly instead of redrawing the whole list.
     */
    public void songClicked(View view) {
        try {
            if (isSelected(((SongViewHolder) view.getTag()).songId)) {
                // The cast to Long selects List.remove(Object), removing the id by value. A
                // primitive long argument would not compile against remove(int).
                selectedIds.remove(((Long) ((SongViewHolder) view.getTag()).songId));
                ((LinearLayout) view.findViewById(R.id.selector)).setBackgroundResource(R.color.multiUnselectedColor);
                ((ImageView) view.findViewById(R.id.check_box_img)).setVisibility(View.GONE);
            } else {
                // Grid mode (list type 4) uses a drawable as the selected background, while the
                // list uses a plain color.
                selectedIds.add(((Long) ((SongViewHolder) view.getTag()).songId));
                ((LinearLayout) view.findViewById(R.id.selector)).setBackgroundResource((mainService.getComposerSongsListType() == 4) ? R.drawable.z_view_bk14 : R.color.multiSelectedColor);
                ((ImageView) view.findViewById(R.id.check_box_img)).setVisibility(View.VISIBLE);
            }
            // Keeps the selection in list order and drops ids that are not in songs.
            pruneSelection();
            selectCountText.setText(String.format(Locale.getDefault(), "%d / %d", selectedIds.size(), songs.size()));
            // With isCancelSelectionModeOnZero set, deselecting the last song leaves this screen.
            if (mainService.isCancelSelectionModeOnZero() && selectedIds.size() == 0) {
                returnToComposer();
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Handles only the delete confirmation (1236) with RESULT_OK. A cancelled confirmation leaves
     * the selection and the screen as they were.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try {
            if (requestCode == 1236 && resultCode == RESULT_OK) {
                // Removes exactly the ids sent with the confirmed request from the service, then
                // clears them.
                mainService.removeTracks(copiedSelectedIds);
                copiedSelectedIds.clear();
                returnToComposer();
                mainService.showToast(this.getApplicationContext(), getString(R.string.deleted_successfully), Toast.LENGTH_SHORT);
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Shows a dialog with ten actions. Each one calls the matching method and then cancels the
     * dialog. Actions that leave the screen have already called finish() by the time the cancel
     * runs.
     */
    public void menuButtonClicked(View anchor) {
        try {
            LinearLayout layout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.layout_dialog_menu_multi_select_tracks, null);
            LinearLayout play = layout.findViewById(R.id.play);
            LinearLayout playNext = layout.findViewById(R.id.enqueue_next);
            LinearLayout enqueueLast = layout.findViewById(R.id.enqueue_last);
            LinearLayout addToPlaylist = layout.findViewById(R.id.add_to_playlist);
            LinearLayout share = layout.findViewById(R.id.share);
            LinearLayout delete = layout.findViewById(R.id.delete);
            LinearLayout selectAll = layout.findViewById(R.id.select_all);
            LinearLayout deselectAll = layout.findViewById(R.id.deselect_all);
            LinearLayout selectRange = layout.findViewById(R.id.select_range);
            LinearLayout selectInverse = layout.findViewById(R.id.select_inverse);

            play.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    playSelectedItems(null);
                    menuDialog.cancel();
                }
            });

            playNext.setOnClickListener(new View.OnClickListener() {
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
                    // The menu button is passed on as the anchor.
                    openPlaylistChooserSelectedItems(anchor);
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

            AlertDialog.Builder builder = new AlertDialog.Builder(ActivityMultiSelectComposerSongs.this);
            builder.setView(layout);
            // Assigned before any row can be clicked, so every listener above sees the dialog.
            menuDialog = builder.show();
        } catch (Exception e) {

        }
    }

    /**
     * Popup form of the same actions. Item ids that match none of the branches do nothing.
     */
    public void menuButtonPopupClicked(View anchor) {
        try {
            PopupMenu popup = new PopupMenu(this, anchor);
            MenuInflater inflater = getMenuInflater();
            inflater.inflate(R.menu.menu_multi_select_tracks, popup.getMenu());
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
                            openPlaylistChooserSelectedItems(anchor);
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
        } catch (Exception ignored) {
        }
    }

    /**
     * Appearance settings are applied before super.onCreate and setContentView, ahead of any view
     * inflation.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            preferences = getApplicationContext().getSharedPreferences("my_settings", Context.MODE_PRIVATE);
            // Each setting and its previous copy start out equal, so the first loadPreferences in
            // onResume finds no change and does not recreate.
            previousLanguage = language = preferences.getString("language", "system");
            previousAppFont = appFont = preferences.getInt("app_font", 0);
            previousTextSize = textSize = preferences.getInt("app_text_size", 100);
            previousTheme = theme = preferences.getInt("theme", 0);
            previousThemeColorLight = themeColorLight = preferences.getInt("theme_color_light", 0);
            previousThemeColorDark = themeColorDark = preferences.getInt("theme_color_dark", 0);
            previousDayStartTime = dayStartTime = preferences.getFloat("day_start_time", 8);
            previousDayEndTime = dayEndTime = preferences.getFloat("day_end_time", 20);
            previousAmoledInDayNight = amoledInDayNight = preferences.getBoolean("use_amoled_in_day_night_mode", false);
            // The returned index picks the background image used in applyWindowColors.
            backgroundIndex = MediaUtils.applyAutoTheme(this, theme, dayStartTime, dayEndTime, themeColorLight, themeColorDark, amoledInDayNight);
            MediaUtils.setAppLocale(this, language);
            MediaUtils.applyFontStyle(this, appFont);
            MediaUtils.applyTextSizeStyle(this, textSize);
        } catch (Exception ignored) {
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_multi_select_composer_songs);
        rootLayout = findViewById(R.id.root);
        headerLayout = findViewById(R.id.header);
        bottomLayout = findViewById(R.id.bottom);

        headerText = findViewById(R.id.header_txt);
        selectCountText = findViewById(R.id.select_count_txt);

        layoutInflater = LayoutInflater.from(this);
        // The list and grid are inflated with no parent. The pager adapter attaches one of them as
        // its page.
        listView = (ListView) layoutInflater.inflate(R.layout.listview, null);
        gridView = (GridView) layoutInflater.inflate(R.layout.gridview_small, null);
        viewPager = (ViewPager) findViewById(R.id.viewpager);

        try {
            selectedIds = new ArrayList<>();
        } catch (Exception ignored) {
        }

        albumArtView = findViewById(R.id.album_art);
        songNameView = findViewById(R.id.song_name);
        artistNameView = findViewById(R.id.artist_name);

        playPauseImage = findViewById(R.id.play_pause);

        // The Timer runs on its own thread. The Handler, created here on the main thread, posts
        // each tick back to the main thread for view updates.
        timer = new Timer();
        handler = new Handler();

        refreshTask = new TimerTask() {
            @Override
            public void run() {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // Before MainService connects, mainService is null and each tick fails
                            // inside the try, so nothing changes until binding completes.
                            if (isPlaying != mainService.isPlaybackActive()) {
                                isPlaying = mainService.isPlaybackActive();
                                if (isPlaying) {
                                    playPauseImage.setImageResource(R.drawable.pause_1);
                                } else {
                                    playPauseImage.setImageResource(R.drawable.play_1);
                                }
                            }
                        } catch (Exception ignored) {
                        }
                        try {
                            // Runs only when the track id changes, so title, artist, art and rows
                            // are refreshed once per track change rather than every 200 ms.
                            if (currentTrackId != mainService.getCurrentTrackId()) {
                                currentTrackId = mainService.getCurrentTrackId();
                                songNameView.setText(mainService.getCurrentTrackTitle());
                                artistNameView.setText(mainService.getArtistName());
                                albumArtView.setImageBitmap(mainService.getAlbumArtBitmap(ActivityMultiSelectComposerSongs.this.getApplicationContext()));
                                songAdapter.notifyDataSetChanged();
                            }
                        } catch (Exception ignored) {
                        }
                    }
                });
            }
        };
        // First tick after 100 ms, then one every 200 ms until onDestroy cancels the timer.
        timer.schedule(refreshTask, 100, 200);
    }

    /**
     * Back goes through returnToComposer so the scroll position reaches the composer screen.
     */
    @Override
    public void onBackPressed() {
        returnToComposer();
    }

    /**
     * The listener is removed before unbinding. MainService is unbound only when bound,
     * PreferencesService is always unbound, and cancelling the timer stops the posted refreshes.
     */
    @Override
    public void onDestroy() {
        try {
            if (mainServiceBound) {
                mainService.removeListener(this);
                unbindService(mainServiceConnection);
                mainServiceBound = false;
            }
        } catch (Exception ignored) {
        }
        try {
            unbindService(preferencesServiceConnection);
            preferencesServiceBound = false;
        } catch (Exception ignored) {
        }
        try {
            timer.cancel();
        } catch (Exception ignored) {
        }
        super.onDestroy();
    }

    /**
     * Replaces the stored intent, so restoreFromIntent in the next onResume reads the extras of
     * this activity when it is brought to the front again.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        try {
            this.setIntent(intent);
        } catch (Exception ignored) {
        }
        super.onNewIntent(intent);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * On the first resume, MainService is not bound yet, so this starts the binding chain. Later
     * resumes skip rebinding and apply the new intent's extras directly.
     */
    @Override
    public void onResume() {
        try {
            if (!mainServiceBound) {
                preferencesServiceIntent = new Intent(this, PreferencesService.class);
                startForegroundService(preferencesServiceIntent);
                bindService(preferencesServiceIntent, preferencesServiceConnection, Context.BIND_AUTO_CREATE);
            }
        } catch (Exception ignored) {
        }
        // Runs on every resume and may recreate the activity when settings changed elsewhere.
        loadPreferences();

        if (mainServiceBound) {
            // On the first resume, restoreFromIntent runs from mainServiceConnection instead, once
            // songs are loaded.
            restoreFromIntent();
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
     * Completes the chain: it stores the service, registers this activity as a listener, reads the
     * composer name, then builds the screen.
     */
    ServiceConnection mainServiceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            try {
                MainService.LocalBinder binder = (MainService.LocalBinder) service;
                mainService = binder.getService();
                mainServiceBound = true;
                mainService.addListener(ActivityMultiSelectComposerSongs.this);
            } catch (Exception ignored) {
            }

            try {
                Intent intent = getIntent(); // gets the previously created intent
                composerName = intent.getStringExtra("composer_name");
                headerText.setText(String.format("%s", composerName));
            } catch (Exception ignored) {
            }
            // Order matters: refreshAdapters loads songs and the adapter before restoreFromIntent
            // positions the view and prunes against those songs.
            updateHeaderVisibility();
            refreshAdapters();
            restoreFromIntent();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Only the flag is cleared. mainService keeps its old reference, and the next onResume
            // rebinds because the flag is false.
            mainServiceBound = false;
        }
    };

    /**
     * Binding is chained. MainService is started and bound only after PreferencesService connects.
     * As a result, preferencesService is already set when MainService's connection calls
     * refreshAdapters, which reads getComposerSongsDisplaySettings.
     */
    ServiceConnection preferencesServiceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            try {
                PreferencesService.LocalBinder binder = (PreferencesService.LocalBinder) service;
                preferencesService = binder.getService();
                preferencesServiceBound = true;
            } catch (Exception ignored) {
            }
            try {
                // MainService is started as a foreground service and then bound. Its connection
                // fires after preferencesService is set above.
                mainServiceIntent = new Intent(getApplicationContext(), MainService.class);
                startForegroundService(mainServiceIntent);
                bindService(mainServiceIntent, mainServiceConnection, Context.BIND_AUTO_CREATE);
            } catch (Exception ignored) {
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Only the flag is cleared. onDestroy unbinds this connection regardless of the flag.
            preferencesServiceBound = false;
        }
    };
}
