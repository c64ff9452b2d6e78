/*
 * Runs a multi-select screen over the playback queue: the user taps rows to build a set of song
 * ids, then removes them from the queue, adds them to a playlist, shares them or asks the system
 * to delete the files. On resume it binds PreferencesService, whose connection then binds
 * MainService. Once MainService connects, the activity registers as its listener, copies the queue
 * into trackItems, builds one adapter shared by a list and a grid, and applies any scroll position
 * or preselected song passed in the launching intent. selectedIds and trackItems are the state
 * that every selection action reads and rewrites, and the "n / total" counter is refreshed after
 * each change. A timer posts to the UI thread five times a second to keep the play/pause icon and
 * current-track bar in step with the service.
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
import app.model.SongViewHolder;
import app.model.Song;
import power.amp.musicplayer.pi.audioplayer.R;
import app.ui.BaseActivity;
import app.ui.MediaUtils;
import app.ui.SongListAdapter2;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Registers itself with MainService as a PlaylistListener once bound; the listener callbacks below
 * either finish the screen, rebuild the list or re-evaluate bar visibility.
 */
public class ActivityMultiSelectPlayingQueue2 extends BaseActivity implements PlaylistListener {

    TimerTask updateTask;
    Timer updateTimer;
    /**
     * Created in onCreate on the main thread, so everything posted to it runs on the main looper
     * where views may be touched.
     */
    Handler uiHandler;
    ImageView albumArtImage, playPauseImage;
    TextView songNameText, artistNameText;
    /**
     * isPlaying caches the service's playback state as last read by the timer;
     * playPauseButtonClicked decides on this cached value, not a fresh read.
     */
    boolean isInitialized = false, isPlaying = false;
    /**
     * Starts at -2 so the first tick that reads a different id from the service fills in the
     * bottom bar and redraws the list.
     */
    long currentSongId = -2;
    AlertDialog playlistDialog, menuDialog;
    /**
     * Each last* field holds the value the current window was built with; loadSettings recreates
     * the activity when any current value differs from its last* twin.
     */
    int theme = 0, lastTheme = 0, backgroundIndex = 0,
            themeColorLight = 0, lastThemeColorLight = 0,
            themeColorDark = 0, lastThemeColorDark = 0;
    float dayStartTime, lastDayStartTime, dayEndTime, lastDayEndTime;
    boolean amoledInDayNight, lastAmoledInDayNight;
    /**
     * backgroundIndex indexes this array of 3 entries, so it must stay within 0 to 2; an index
     * outside that throws inside applyWindowColors' try and leaves the window background
     * unchanged.
     */
    int[] backgroundDrawables = {
            R.drawable.z_bk_1,
            R.drawable.z_bk_2,
            R.drawable.z_bk_3
    };
    String language, lastLanguage;
    LinearLayout rootLayout, headerLayout, bottomLayout;
    LayoutInflater layoutInflater;
    ListView listView;
    GridView gridView;
    SongListAdapter2 trackAdapter;
    ViewPager viewPager;
    QueuePagerAdapter pagerAdapter;
    /**
     * selectedIds holds Long song ids in the order they were picked until pruneSelection reorders
     * them to queue order; trackItems is this screen's own copy of the queue's Song objects,
     * replaced by each refreshAdapters.
     */
    ArrayList selectedIds, trackItems;
    TextView headerText, selectCountText;
    /**
     * Ids sent with the latest delete request, kept until the system's confirmation arrives in
     * onActivityResult.
     */
    ArrayList pendingDeleteIds;
    Intent mainServiceIntent, preferencesServiceIntent;
    MainService mainService;
    PreferencesService preferencesService;
    /**
     * Set by the two connections; mainServiceBound gates both the binding in onResume and the
     * unbind in onDestroy.
     */
    boolean mainServiceBound = false, preferencesServiceBound = false;
    int appFont, lastAppFont, appTextSize, lastAppTextSize;
    SharedPreferences settings;
    /**
     * Scroll states saved by refreshAdapters before the adapters are swapped and restored right
     * after.
     */
    Parcelable listState, gridState;


    /**
     * Asks for a name and, on OK, creates a playlist from the whole selection and returns to the
     * queue screen; a name that is empty after trimming only shows a toast. Both buttons cancel
     * the dialog.
     */
    private void showCreatePlaylistDialog() {
        try {
            View view = LayoutInflater.from(this).inflate(R.layout.layout_dialog_create_playlist, null);
            LinearLayout container = (LinearLayout) view;
            EditText editText = container.findViewById(R.id.edit_text);
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setView(container);
            builder.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Trimming means "  Mix  " becomes "Mix", while a name of only spaces becomes
                    // empty and is refused.
                    String textString = editText.getText().toString().trim();
                    if (!textString.isEmpty()) {
                        mainService.createPlaylistWithSongs(selectedIds, textString);
                        openPlayingQueue2();
                    } else {
                        try {
                            mainService.showToast(getApplicationContext(), getString(R.string.empty_name), Toast.LENGTH_SHORT);
                        } catch (Exception ignored) {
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
        } catch (Exception ignored) {
        }
    }

    /**
     * Only ids greater than 0 get a MediaStore URI. The others are counted in a toast. Example: 5
     * selected with 2 ids <= 0 gives a toast with 2 and a delete request for 3 files.
     * pendingDeleteIds holds those 3, so confirmation removes only them from the service.
     */
    private void requestDeleteSelected() {
        // A fresh list per request, so a confirmation acts on the ids of the latest request rather
        // than on the current selection.
        pendingDeleteIds = new ArrayList();
        ArrayList uris = new ArrayList();

        for (int i = 0; i < selectedIds.size(); i++) {
            // The cast needs each element to be a Long; a ClassCastException propagates to
            // checkAndDeleteSelectedItems, which swallows it, so no request is made.
            if (((long) selectedIds.get(i)) > 0) {
                uris.add(ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, (long) selectedIds.get(i)));
                pendingDeleteIds.add(selectedIds.get(i));
            }
        }

        if (uris.size() < selectedIds.size()) {
            mainService.showToastMessage(String.format(Locale.getDefault(), getString(R.string.no_write_permission_for_this_many_files), selectedIds.size() - uris.size()));
        }

        if (uris.size() > 0) {
            // subList over the full range, cast so the raw list can be passed as a List of Uri.
            List<Uri> editList = (List<Uri>) uris.subList(0, uris.size());
            // createDeleteRequest returns a PendingIntent whose sender shows the system
            // confirmation for exactly these files.
            PendingIntent intent = MediaStore.createDeleteRequest(getContentResolver(), editList);
            try {
                // the result arrives in onActivityResult with request code 1236
                startIntentSenderForResult(intent.getIntentSender(), 1236, null, 0, 0, 0);
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * index is a popup item id, which equals the playlist's position when the menu was built. It
     * only matches if getSortedPlaylists() has the same order at click time. An out-of-range index is
     * swallowed.
     */
    public void addSelectedToPlaylistAt(int index) {
        try {
            mainService.addSongsToPlaylist(((Playlist2) mainService.getSortedPlaylists().get(index)).getName(), selectedIds);
            openPlayingQueue2();
        } catch (Exception ignored) {
        }
    }

    /**
     * Used by the dialog chooser, whose rows carry the playlist name in their tag, so the target
     * doesn't depend on playlist order at click time. If adding throws, including on a null
     * service, the screen stays open.
     */
    public void addSelectedToPlaylistNamed(String name) {
        try {
            mainService.addSongsToPlaylist(name, selectedIds);
            openPlayingQueue2();
        } catch (Exception ignored) {
        }
    }

    /**
     * With the extended header bar on the extended header and its divider show and the bottom margin hides.
     * Floating buttons show only with the extended header bar off and when the service setting allows them.
     */
    public void updateHeaderVisibility() {
        try {
            // The service is asked again for each view; if a view id is missing from the layout,
            // the first null throws and the remaining visibilities keep their previous state.
            findViewById(R.id.extended_header_bar).setVisibility(mainService.isShowExtendedHeaderBar() ? View.VISIBLE : View.GONE);
            findViewById(R.id.header_2_divider).setVisibility(mainService.isShowExtendedHeaderBar() ? View.VISIBLE : View.GONE);
            findViewById(R.id.header_margin_bottom).setVisibility(mainService.isShowExtendedHeaderBar() ? View.GONE : View.VISIBLE);
            findViewById(R.id.extended_bottom_bar).setVisibility(mainService.isShowExtendedBottomBar() ? View.VISIBLE : View.GONE);
            findViewById(R.id.floating_buttons_container).setVisibility((mainService.isShowExtendedHeaderBar() || !mainService.isShowFloatingButtonsInLists()) ? View.GONE : View.VISIBLE);
            findViewById(R.id.bottom_1_divider).setVisibility(mainService.isShowExtendedBottomBar() ? View.VISIBLE : View.GONE);
        } catch (Exception ignored) {
        }
    }

    /**
     * Re-reads the display settings on each resume, reapplies the window colours, and recreates
     * the activity when any of the nine watched values changed since the last build; the new
     * instance applies them in onCreate.
     */
    public void loadSettings() {
        try {
            theme = settings.getInt("theme", 0);
            themeColorLight = settings.getInt("theme_color_light", 0);
            themeColorDark = settings.getInt("theme_color_dark", 0);
            language = settings.getString("language", "system");
            appFont = settings.getInt("app_font", 0);
            appTextSize = settings.getInt("app_text_size", 100);
            dayStartTime = settings.getFloat("day_start_time", 8);
            dayEndTime = settings.getFloat("day_end_time", 20);
            amoledInDayNight = settings.getBoolean("use_amoled_in_day_night_mode", false);

            // Runs before the change check, so colours are reset even when nothing changed;
            // backgroundIndex still holds the value chosen in onCreate.
            applyWindowColors(this);

            // Example: day_end_time stored as 21 while lastDayEndTime is 20 makes the test true,
            // so every last* value is updated and recreate() runs once.
            if ((lastTheme != theme) || (lastThemeColorLight != themeColorLight) || (lastAppFont != appFont) || !lastLanguage.equals(language) || (lastThemeColorDark != themeColorDark) || (lastDayStartTime != dayStartTime) || (lastAppTextSize != appTextSize) || (lastDayEndTime != dayEndTime) || (lastAmoledInDayNight != amoledInDayNight)) {
                lastTheme = theme;
                lastThemeColorLight = themeColorLight;
                lastThemeColorDark = themeColorDark;
                lastDayStartTime = dayStartTime;
                lastDayEndTime = dayEndTime;
                lastAmoledInDayNight = amoledInDayNight;

                lastAppFont = appFont;
                lastLanguage = language;
                lastAppTextSize = appTextSize;

                recreate();
            }

        } catch (Exception ignored) {
        }
    }

    /**
     * Hands the scroll position of whichever view is active back to the queue screen and finishes
     * this one. finish() sits outside the try, so the activity closes even when saving the
     * position or starting the queue screen fails.
     */
    public void openPlayingQueue2() {
        try {
            int firstVisibleItem;
            int topOffset;
            Parcelable listState;
            // The grid is the active view exactly when getQueueSongsListType() returns 4. The same test is
            // used in applyIntentSelection, songClicked and pageViewAt, so all four must stay in
            // agreement.
            if (mainService.getQueueSongsListType() == 4) {
                firstVisibleItem = gridView.getFirstVisiblePosition();
                // getChildAt(0) is null when nothing is laid out, for example with an empty queue;
                // the exception skips startActivity and only finish() runs.
                topOffset = gridView.getChildAt(0).getTop();
                listState = gridView.onSaveInstanceState();
            } else {
                firstVisibleItem = listView.getFirstVisiblePosition();
                topOffset = listView.getChildAt(0).getTop();
                listState = listView.onSaveInstanceState();
            }

            Intent intent = new Intent(getApplicationContext(), ActivityPlayingQueue2.class);
            try {
                // tmp1, tmp2 and tmp5 carry the first visible position, its pixel offset from the
                // top and the saved view state.
                intent.putExtra("tmp1", firstVisibleItem);
                intent.putExtra("tmp2", topOffset);
                intent.putExtra("tmp5", listState);
                intent.putExtra("intent_extra", "multiselect_playing_queue_2");
                // REORDER_TO_FRONT brings an existing queue activity in the task forward instead
                // of stacking a new one.
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            } catch (Exception ignored) {
            }
            startActivity(intent);
        } catch (Exception ignored) {
        }
        finish();
    }


    /**
     * Returns the queue position of the first song whose id is selected, or -1 when none is,
     * including when trackItems is empty. Each check is a linear search of selectedIds.
     */
    public int indexOfFirstSelected() {

        for (int i = 0; i < trackItems.size(); i++) {
            if (isSelected(((Song) trackItems.get(i)).getId())) {
                return i;
            }
        }
        return -1;
    }


    /**
     * Mirror of indexOfFirstSelected scanning from the end; with a single selected song both
     * return the same index.
     */
    public int indexOfLastSelected() {
        for (int i = trackItems.size() - 1; i >= 0; i--) {
            if (isSelected(((Song) trackItems.get(i)).getId())) {
                return i;
            }
        }
        return -1;
    }

    public void backButtonClicked(View v) {
        openPlayingQueue2();
    }

    public void bottomClicked(View v) {
        openNowPlaying();
    }

    public boolean isSelected(long songId) {
        // The long argument is boxed to Long, matching the stored Long elements, so contains
        // compares values.
        return selectedIds.contains(songId);
    }

    /**
     * With a non-empty selection it starts the delete request and returns; an exception there
     * returns silently. Only an empty selection reaches the "no track selected" toast.
     */
    public void checkAndDeleteSelectedItems(View v) {
        try {
            if (selectedIds.size() != 0) {
                requestDeleteSelected();
                return;
            }
        } catch (Exception e) {
            return;
        }
        try {
            mainService.showToast(getApplicationContext(), getResources().getString(R.string.no_track_selected), Toast.LENGTH_SHORT);
        } catch (Exception ignored) {
        }
    }

    @Override
    public void onShuffleChanged(boolean newValue) {
        // Any shuffle change closes this screen directly, without passing a scroll position back.
        finish();
    }

    public boolean isCurrentSong(long songId) {
        // Compares with the id cached by the timer, so the answer can trail the service by up to
        // one tick.
        return songId == currentSongId;
    }

    /**
     * notifyDataSetChanged is needed so rows drawn as selected are rebound; the counter becomes "0
     * / n".
     */
    public void deSelectAllItems(View v) {
        try {
            selectedIds.clear();
            trackAdapter.notifyDataSetChanged();
            selectCountText.setText(String.format(Locale.getDefault(), "%d / %d", selectedIds.size(), trackItems.size()));
        } catch (Exception ignored) {
        }
    }

    /**
     * Rebuilds the selection in queue order and drops ids no longer in trackItems. Example: queue
     * ids [7, 3, 9] with selectedIds [9, 5, 7] gives [7, 9], and 5 is gone. A song id that appears
     * twice in the queue is added once per occurrence.
     */
    public void pruneSelection() {
        try {
            ArrayList<Long> temp = new ArrayList<>();
            for (int i = 0; i < trackItems.size(); i++) {
                if (isSelected(((Song) trackItems.get(i)).getId())) {
                    temp.add(((Song) trackItems.get(i)).getId());
                }
            }
            selectedIds.clear();
            selectedIds.addAll(temp);
        } catch (Exception ignored) {
        }
    }

    /**
     * Rebuilds the pager, the queue copy and the shared adapter from the service, keeping the
     * scroll position of both views across the swap. Each step has its own try, so a failure in
     * one still lets the later ones run; if getQueueSongs throws, trackItems stays the new empty
     * list.
     */
    public void refreshAdapters() {
        try {
            // Saved first because setting a new adapter below would otherwise lose the scroll
            // position.
            listState = listView.onSaveInstanceState();
            gridState = gridView.onSaveInstanceState();
        } catch (Exception ex) {
        }
        // A new pager adapter makes the pager call instantiateItem again, which attaches the list
        // or the grid according to the current list type.
        pagerAdapter = new QueuePagerAdapter(1, new String[]{getString(R.string.tracks)});
        viewPager.setAdapter(pagerAdapter);

        try {
            trackItems = new ArrayList();
            trackItems.addAll(mainService.getQueueSongs());
        } catch (Exception ignored) {
        }

        try {
            // One adapter instance feeds both views; it takes the current list type, display
            // settings and album-art options, so a change to any of them shows only after the next
            // refresh.
            trackAdapter = new SongListAdapter2(this, trackItems, mainService.getQueueSongsListType(), preferencesService.getQueueSongsDisplaySettings(), mainService.isReadEmbeddedAlbumArts(), mainService.isJAudioTagger(), mainService.isReadAlbumArtsFromFilePaths(), mainService.isHighlightPlayingTrackInLists(), mainService.isLoadAlbumArtsInLists(), mainService.isExtraSpacingInListMenu(), false);
            listView.setAdapter(trackAdapter);
            gridView.setAdapter(trackAdapter);
        } catch (Exception ignored) {
        }

        try {
            listView.onRestoreInstanceState(listState);
            gridView.onRestoreInstanceState(gridState);
        } catch (Exception ignored) {
        }
    }

    /**
     * Consumes the extras left by the caller: it restores the scroll position and preselects the
     * song in tmp3. The extras are removed right after reading, so a later onResume on the same
     * intent doesn't apply them a second time.
     */
    public void applyIntentSelection() {
        try {
            int index = getIntent().getIntExtra("tmp1", -1);
            int top = getIntent().getIntExtra("tmp2", -1);
            getIntent().getParcelableExtra("tmp5");
            long selectedSongId = getIntent().getLongExtra("tmp3", -1);

            getIntent().removeExtra("tmp1");
            getIntent().removeExtra("tmp2");
            getIntent().removeExtra("tmp3");
            getIntent().removeExtra("tmp5");
            getIntent().removeExtra("intent_extra");

            // Position is restored only when tmp1 was supplied; the offset may take any value. The
            // grid restores only the row index, not the pixel offset.
            if (index != -1) {

                if (mainService.getQueueSongsListType() == 4) {
                    gridView.setSelection(index);
                } else {
                    listView.setSelectionFromTop(index, top);
                }
            }

            // An id already selected is not added again. Example: tmp3 = 42 with an empty
            // selection gives [42] and the counter "1 / n".
            if (selectedSongId != -1 && !isSelected(selectedSongId)) {
                selectedIds.add(selectedSongId);
                trackAdapter.notifyDataSetChanged();
                selectCountText.setText(String.format(Locale.getDefault(), "%d / %d", selectedIds.size(), trackItems.size()));
                return;
            }

        } catch (Exception ignored) {
        }
    }

    /**
     * Colours the status and navigation bars from fixed colour resources and sets the window
     * background from backgroundIndex; FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is needed for the bar
     * colours to take effect.
     */
    public void applyWindowColors(Activity activity) {
        try {
            Window window = activity.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(activity.getResources().getColor(R.color.topStatusBarColorMax));
            window.setNavigationBarColor(activity.getResources().getColor(R.color.bottomNavColorMax));
            window.setBackgroundDrawableResource(backgroundDrawables[backgroundIndex]);
        } catch (Exception ex) {
        }
    }

    @Override
    public void onRepeatChanged(boolean newValue) {
        // A repeat change rebuilds the list from the service, with both scroll positions kept.
        refreshAdapters();
    }

    /**
     * Brings the player screen forward without finishing this one, unlike openPlayingQueue2.
     */
    public void openNowPlaying() {
        try {
            Intent intent = new Intent(getApplicationContext(), ActivityPlayer.class);
            try {
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            } catch (Exception ignored) {
            }
            startActivity(intent);
        } catch (Exception ignored) {
        }
    }

    @Override
    public void onLoopChanged(boolean newValue) {
        // A loop change only re-evaluates header and bottom bar visibility.
        updateHeaderVisibility();
    }

    /**
     * Shows a dialog with eight selection actions; each row runs its action, then cancels the
     * dialog through menuDialog, which builder.show() assigns before any row can be clicked.
     */
    public void menuButtonClicked(View view) {
        try {
            View dialogMenuView = LayoutInflater.from(this).inflate(R.layout.layout_dialog_menu_multi_select_queue_items, null);
            LinearLayout dialogLayout = (LinearLayout) dialogMenuView;

            final LinearLayout addToPlaylist = dialogLayout.findViewById(R.id.add_to_playlist);
            final LinearLayout removeFromQueue = dialogLayout.findViewById(R.id.remove);
            final LinearLayout shareSelected = dialogLayout.findViewById(R.id.share);
            final LinearLayout deleteSelected = dialogLayout.findViewById(R.id.delete);
            final LinearLayout selectAll = dialogLayout.findViewById(R.id.select_all);
            final LinearLayout deselectAll = dialogLayout.findViewById(R.id.deselect_all);
            final LinearLayout selectInterval = dialogLayout.findViewById(R.id.select_range);
            final LinearLayout selectInverse = dialogLayout.findViewById(R.id.select_inverse);

            addToPlaylist.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View clickedView) {
                    // Passes the menu button from the outer scope, not the clicked row; the
                    // chooser doesn't read its argument.
                    openPlaylistChooserSelectedItems(view);
                    menuDialog.cancel();
                }
            });

            removeFromQueue.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // None of the action methods called from these rows reads its View argument,
                    // so passing null changes nothing.
                    removeSelectedItemsFromQueue(null);
                    menuDialog.cancel();
                }
            });

            shareSelected.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    shareSelectedItems(null);
                    menuDialog.cancel();
                }
            });

            deleteSelected.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    checkAndDeleteSelectedItems(null);
                    menuDialog.cancel();
                }
            });

            selectAll.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    selectAllItems(null);
                    menuDialog.cancel();
                }
            });

            deselectAll.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    deSelectAllItems(null);
                    menuDialog.cancel();
                }
            });

            selectInterval.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    selectInterval(null);
                    menuDialog.cancel();
                }
            });

            selectInverse.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    selectInverse(null);
                    menuDialog.cancel();
                }
            });

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setView(dialogLayout);
            menuDialog = builder.show();

        } catch (Exception ignored) {
        }
    }

    /**
     * Popup form of the same actions. The click listener is attached after show(), which works
     * because no item can be chosen before this method returns; returning true marks every click
     * as handled, even an unmatched id.
     */
    public void menuButtonPopupClicked(View view) {
        try {
            PopupMenu popupMenu = new PopupMenu(this, view);
            getMenuInflater().inflate(R.menu.menu_multi_select_queue_items, popupMenu.getMenu());
            popupMenu.show();

            popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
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
                        } else if (item.getItemId() == R.id.remove_from_queue) {
                            removeSelectedItemsFromQueue(null);
                        } else if (item.getItemId() == R.id.add_selected_to_playlist) {
                            // Here view is the button the popup is anchored to.
                            openPlaylistChooserSelectedItems(view);
                        } else if (item.getItemId() == R.id.share_selected) {
                            shareSelectedItems(null);
                        } else if (item.getItemId() == R.id.delete_selected) {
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

    @Override
    public void onSortChanged(String newValue) {
    }

    public void nextButtonClicked(View view) {
        try {
            mainService.playNext();
        } catch (Exception ignored) {
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 1236: confirmation of the delete request started in requestDeleteSelected
        if ((requestCode == 1236) && (resultCode == Activity.RESULT_OK)) {
            // Removes the ids recorded when the request was made, then clears them, so a repeated
            // result can't remove them again. Any other result code, such as a cancelled
            // confirmation, leaves the files, the queue and pendingDeleteIds untouched.
            try {
                mainService.removeTracks(pendingDeleteIds);
                pendingDeleteIds.clear();
                openPlayingQueue2();
                mainService.showToast(getApplicationContext(), getString(R.string.deleted_successfully), Toast.LENGTH_SHORT);
            } catch (Exception ignored) {
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back always leads to the queue screen with the current scroll position, instead of the
        // default back behaviour.
        openPlayingQueue2();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Theme, locale, font and text size are applied before super.onCreate and setContentView,
        // so the layout inflated below uses them; each value is also copied into its last* twin as
        // the baseline that loadSettings compares against.
        try {
            settings = getApplicationContext().getSharedPreferences("my_settings", Context.MODE_PRIVATE);
            language = settings.getString("language", "system");
            lastLanguage = language;
            appFont = settings.getInt("app_font", 0);
            lastAppFont = appFont;
            appTextSize = settings.getInt("app_text_size", 100);
            lastAppTextSize = appTextSize;
            theme = settings.getInt("theme", 0);
            lastTheme = theme;
            themeColorLight = settings.getInt("theme_color_light", 0);
            lastThemeColorLight = themeColorLight;
            themeColorDark = settings.getInt("theme_color_dark", 0);
            lastThemeColorDark = themeColorDark;
            dayStartTime = settings.getFloat("day_start_time", 8);
            lastDayStartTime = dayStartTime;
            dayEndTime = settings.getFloat("day_end_time", 20);
            lastDayEndTime = dayEndTime;
            amoledInDayNight = settings.getBoolean("use_amoled_in_day_night_mode", false);
            lastAmoledInDayNight = amoledInDayNight;

            // The returned index selects the window background from backgroundDrawables.
            backgroundIndex = MediaUtils.applyAutoTheme(this, theme, dayStartTime, dayEndTime, themeColorLight, themeColorDark, amoledInDayNight);

            MediaUtils.setAppLocale(this, language);
            MediaUtils.applyFontStyle(this, appFont);
            MediaUtils.applyTextSizeStyle(this, appTextSize);

        } catch (Exception ignored) {
        }

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_multi_select_playing_queue_2);

        rootLayout = findViewById(R.id.root);
        headerLayout = findViewById(R.id.header);
        bottomLayout = findViewById(R.id.bottom);
        headerText = findViewById(R.id.header_txt);
        selectCountText = findViewById(R.id.select_count_txt);

        layoutInflater = LayoutInflater.from(this);

        // Both views are inflated without a parent; only refreshAdapters, run after MainService
        // connects, gives the pager an adapter that attaches one of them.
        listView = (ListView) layoutInflater.inflate(R.layout.listview, null);
        gridView = (GridView) layoutInflater.inflate(R.layout.gridview_small, null);

        viewPager = findViewById(R.id.viewpager);

        try {
            // Starts empty; the selection survives adapter refreshes but not recreate(), because a
            // new instance starts with an empty list here.
            selectedIds = new ArrayList();
        } catch (Exception ignored) {
        }

        albumArtImage = (ImageView) findViewById(R.id.album_art);
        songNameText = (TextView) findViewById(R.id.song_name);
        artistNameText = (TextView) findViewById(R.id.artist_name);
        playPauseImage = (ImageView) findViewById(R.id.play_pause);

        updateTimer = new Timer();
        uiHandler = new Handler();
        // Timer callbacks run on the timer's own thread, so all view and service work is posted to
        // uiHandler. Until MainService connects, mainService is null and both tries swallow the
        // exception, so ticks change nothing.
        updateTask = new TimerTask() {
            @Override
            public void run() {
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // isPlaying mirrors isPlaybackActive(). The icon is reset only when
                            // that value changes.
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
                            // When the id changes, the title, artist and art are refreshed, and
                            // the list is redrawn because isCurrentSong now answers differently.
                            if (currentSongId != mainService.getCurrentTrackId()) {
                                currentSongId = mainService.getCurrentTrackId();
                                songNameText.setText(mainService.getCurrentTrackTitle());
                                artistNameText.setText(mainService.getArtistName());
                                albumArtImage.setImageBitmap(mainService.getAlbumArtBitmap(getApplicationContext()));
                                trackAdapter.notifyDataSetChanged();
                            }
                        } catch (Exception ignored) {
                        }
                    }
                });
            }
        };
        // First run after 100 ms, then every 200 ms, until onDestroy cancels the timer.
        updateTimer.schedule(updateTask, 100, 200);
    }

    @Override
    public void onDestroy() {
        // The main service is unbound only when it is bound, and the preferences service is always
        // released. The listener is removed first, so no callbacks reach a destroyed activity.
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
            // Stops further ticks; a cancelled Timer can't be reused, and a new instance builds
            // its own in onCreate.
            updateTimer.cancel();
        } catch (Exception ignored) {
        }
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        try {
            // Replacing the stored intent lets applyIntentSelection in the following onResume read
            // the new extras; getIntent() would otherwise keep returning the first launch intent.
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
    public void onResume() {
        try {
            // Binding starts only while MainService isn't bound: PreferencesService is started and
            // bound here, and its connection then binds MainService, so the two connect in that
            // order.
            if (!mainServiceBound) {
                preferencesServiceIntent = new Intent(this, PreferencesService.class);
                startForegroundService(preferencesServiceIntent);
                bindService(preferencesServiceIntent, preferencesServiceConnection, Context.BIND_AUTO_CREATE);
            }
        } catch (Exception ignored) {
        }

        // Runs on every resume and may recreate the activity if settings changed while it was in
        // the background.
        loadSettings();

        // On the first resume MainService isn't bound yet, and applyIntentSelection runs from
        // onServiceConnected instead; on later resumes it picks up extras from an intent delivered
        // through onNewIntent.
        if (mainServiceBound) {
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
     * Popup alternative to the dialog chooser: the inflated menu supplies the make-playlist entry,
     * and one item per playlist is appended with id i and order i + 1, so playlists follow in
     * sorted order. With nothing selected only a toast is shown.
     */
    public void openPlaylistChooserPopupSelectedItems(View view) {
        try {
            if (selectedIds.size() > 0) {
                PopupMenu popupMenu = new PopupMenu(this, view);

                getMenuInflater().inflate(R.menu.menu_add_to_playlist, popupMenu.getMenu());
                try {
                    for (int i = 0; i < mainService.getSortedPlaylists().size(); i++) {
                        popupMenu.getMenu().add(1, i, i + 1, ((Playlist2) mainService.getSortedPlaylists().get(i)).getName());
                    }
                } catch (Exception ignored) {
                }
                popupMenu.show();

                popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        try {
                            if (item.getItemId() == R.id.make_playlist) {
                                showCreatePlaylistDialog();
                            } else {
                                // Every item id other than make_playlist is taken as a playlist
                                // index.
                                addSelectedToPlaylistAt(item.getItemId());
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
     * Builds one text row and divider per playlist under a "new playlist" row. Unlike the popup
     * chooser, it opens even with nothing selected.
     */
    public void openPlaylistChooserSelectedItems(View v) {
        try {
            LayoutInflater inflater = LayoutInflater.from(this);
            View dialogMenuView = inflater.inflate(R.layout.layout_dialog_menu_playlists_list, null);
            LinearLayout dialogLayout = (LinearLayout) dialogMenuView;

            LinearLayout newPlaylist = dialogLayout.findViewById(R.id.new_playlist);
            LinearLayout itemsContainer = dialogLayout.findViewById(R.id.items_container);

            newPlaylist.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showCreatePlaylistDialog();
                    // playlistDialog is read at click time, after builder.show() has assigned it.
                    playlistDialog.cancel();
                }
            });

            for (int i = 0; i < mainService.getSortedPlaylists().size(); i++) {

                TextView itemText = (TextView) inflater.inflate(R.layout.layout_playlist_item_text, dialogLayout, false);
                LinearLayout itemDivider = (LinearLayout) inflater.inflate(R.layout.layout_playlist_item_divider, dialogLayout, false);

                itemText.setText(((Playlist2) mainService.getSortedPlaylists().get(i)).getName());
                // The tag holds the name, so the click handler adds to the playlist by name.
                itemText.setTag(((Playlist2) mainService.getSortedPlaylists().get(i)).getName());

                itemText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        addSelectedToPlaylistNamed((String) view.getTag());
                        playlistDialog.cancel();
                    }
                });

                itemsContainer.addView(itemText);
                itemsContainer.addView(itemDivider);

            }

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setView(dialogLayout);
            playlistDialog = builder.show();

        } catch (Exception ignored) {
        }
    }

    /**
     * Chooses by the isPlaying value cached by the timer, so a tap right after a change elsewhere
     * can act on a value up to one tick old. Before binding, the null service throws and the tap
     * is ignored.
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

    public void prevButtonClicked(View view) {
        try {
            mainService.skipBackOrPrevious();
        } catch (Exception ignored) {
        }
    }

    /**
     * Opens ActivityPlayingQueue, a different class from the ActivityPlayingQueue2 used by
     * openPlayingQueue2, and keeps this screen open.
     */
    public void queueClicked(View view) {
        try {
            Intent intent = new Intent(getApplicationContext(), ActivityPlayingQueue.class);
            try {
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            } catch (Exception ignored) {
            }
            startActivity(intent);
        } catch (Exception ignored) {
        }
    }

    /**
     * Removes the selection from the queue, then returns to the queue screen. The toast has its
     * own try, so a toast failure still lets the screen close.
     */
    public void removeSelectedItemsFromQueue(View v) {
        try {
            if (selectedIds.size() > 0) {
                mainService.removeQueueItems(selectedIds, true);
                try {
                    mainService.showToast(getApplicationContext(), getString(R.string.removed_from_queue), Toast.LENGTH_SHORT);
                } catch (Exception e) {
                }
                openPlayingQueue2();
            } else {
                mainService.showToast(getApplicationContext(), getResources().getString(R.string.no_track_selected), Toast.LENGTH_SHORT);
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Selects every queue song in queue order; a song that appears twice in the queue gives its id
     * twice. Example: 4 songs gives "4 / 4".
     */
    public void selectAllItems(View v) {
        try {
            selectedIds.clear();
            for (int i = 0; i < trackItems.size(); i++) {
                selectedIds.add(((Song) trackItems.get(i)).getId());
            }
            trackAdapter.notifyDataSetChanged();
            selectCountText.setText(String.format(Locale.getDefault(), "%d / %d", selectedIds.size(), trackItems.size()));
        } catch (Exception ignored) {
        }
    }

    /**
     * Fills the gap between the first and last selected songs in queue order. Example: ids [10,
     * 20, 30, 40, 50] with [40, 20] selected gives first index 1 and last index 3, so the
     * selection becomes [20, 30, 40] and the counter "3 / 5". Fewer than 2 selected ids leave
     * everything as it is.
     */
    public void selectInterval(View v) {
        try {
            if (selectedIds.size() < 2) return;
            ArrayList<Long> temp = new ArrayList<>();
            int firstSelected = indexOfFirstSelected();
            int lastSelected = indexOfLastSelected();
            for (int i = firstSelected; i <= lastSelected; i++) {
                temp.add(((Song) trackItems.get(i)).getId());
            }
            selectedIds.clear();
            selectedIds.addAll(temp);
            trackAdapter.notifyDataSetChanged();
            selectCountText.setText(String.format(Locale.getDefault(), "%d / %d", selectedIds.size(), trackItems.size()));
        } catch (Exception ignored) {
        }
    }

    /**
     * Example: ids [10, 20, 30, 40, 50] with [10, 30] selected becomes [20, 40, 50]; selected ids
     * that aren't in the queue are dropped, because only queue songs are visited.
     */
    public void selectInverse(View v) {
        try {
            ArrayList<Long> temp = new ArrayList<>();
            for (int i = 0; i < trackItems.size(); i++) {
                if (!isSelected(((Song) trackItems.get(i)).getId())) {
                    temp.add(((Song) trackItems.get(i)).getId());
                }
            }
            selectedIds.clear();
            selectedIds.addAll(temp);
            trackAdapter.notifyDataSetChanged();
            selectCountText.setText(String.format(Locale.getDefault(), "%d / %d", selectedIds.size(), trackItems.size()));
        } catch (Exception ignored) {
        }
    }

    public void shareSelectedItems(View v) {
        try {
            if (selectedIds.size() > 0) {
                openPlayingQueue2();
                ArrayList<Uri> selectedUris = new ArrayList<>();
                for (int i = 0; i < selectedIds.size(); i++) {
                    selectedUris.add(ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, (long) selectedIds.get(i)));
                }
                Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND_MULTIPLE);
                shareIntent.setType("audio/*");
                shareIntent.putParcelableArrayListExtra(android.content.Intent.EXTRA_STREAM, selectedUris);
                startActivity(Intent.createChooser(shareIntent, getResources().getString(R.string.share_tracks)));
            } else {
                mainService.showToast(getApplicationContext(), getResources().getString(R.string.no_track_selected), Toast.LENGTH_SHORT);
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Toggles the tapped row. The row's views are updated in place instead of notifying the
     * adapter, and the grid uses a drawable background where the list uses a colour.
     */
    public void songClicked(View view) {
        try {
            // The tapped view's tag must be a SongViewHolder; any other tag throws and the tap is
            // ignored.
            if (isSelected(((SongViewHolder) view.getTag()).songId)) {
                // remove(Object) returns true while a copy remains, so the loop drops every
                // occurrence of the id, for example duplicates from select-all on a queue holding
                // the same song twice.
                while (selectedIds.remove(((SongViewHolder) view.getTag()).songId)) {
                }
                ((LinearLayout) view.findViewById(R.id.selector)).setBackgroundResource(R.color.multiUnselectedColor);
                ((ImageView) view.findViewById(R.id.check_box_img)).setVisibility(View.GONE);
            } else {
                selectedIds.add(((SongViewHolder) view.getTag()).songId);
                ((LinearLayout) view.findViewById(R.id.selector)).setBackgroundResource((mainService.getQueueSongsListType() == 4) ? R.drawable.z_view_bk14 : R.color.multiSelectedColor);
                ((ImageView) view.findViewById(R.id.check_box_img)).setVisibility(View.VISIBLE);
            }
            // Puts the ids in queue order and drops any no longer in the queue before the counter
            // is updated.
            pruneSelection();
            selectCountText.setText(String.format(Locale.getDefault(), "%d / %d", selectedIds.size(), trackItems.size()));
            // With the service's cancel-on-zero option, deselecting the last song leaves the
            // screen.
            if (mainService.isCancelSelectionModeOnZero() && (selectedIds.size() == 0)) {
                openPlayingQueue2();
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Registers the listener, then updates the bars, loads the queue and applies the intent
     * extras, in that order, because applyIntentSelection needs the adapters from refreshAdapters
     * to scroll and redraw. The last three calls run even if the binder cast fails.
     */
    ServiceConnection mainServiceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            try {
                MainService.LocalBinder binder = (MainService.LocalBinder) service;
                mainService = binder.getService();
                mainServiceBound = true;
                mainService.addListener(ActivityMultiSelectPlayingQueue2.this);
            } catch (Exception ignored) {
            }

            updateHeaderVisibility();
            refreshAdapters();
            applyIntentSelection();
        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            // Only the flag is reset; the mainService reference is kept.
            mainServiceBound = false;
        }
    };


    /**
     * MainService is bound only from here, after preferencesService has been assigned, so
     * refreshAdapters can read the queue display settings when MainService connects.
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
                mainServiceIntent = new Intent(getApplicationContext(), MainService.class);
                startForegroundService(mainServiceIntent);
                bindService(mainServiceIntent, mainServiceConnection, Context.BIND_AUTO_CREATE);
            } catch (Exception ignored) {
            }

        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            preferencesServiceBound = false;
        }
    };


    /**
     * Serves a single page whose view is either the list or the grid, built from the list type at
     * the moment the page is instantiated.
     */
    public class QueuePagerAdapter extends PagerAdapter {
        int pageCount;
        String[] titles;

        public QueuePagerAdapter(int pageCount, String[] titles) {
            this.pageCount = pageCount;
            this.titles = titles;
        }

        @Override
        public int getCount() {
            return pageCount;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            ((ViewPager) container).removeView((View) object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Adds the chosen view at index 0 and returns the view itself as the page key, so
            // isViewFromObject can match by identity.
            View view = pageViewAt(position);
            ((ViewPager) container).addView(view, 0);
            return view;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == ((View) object);
        }

        /**
         * Position 0 is the only page the adapter reports; any other position returns null.
         */
        public View pageViewAt(int position) {

            switch (position) {
                case 0: {
                    if (mainService.getQueueSongsListType() == 4) {
                        return gridView;
                    } else {
                        return listView;
                    }
                }
                default: {
                    return null;
                }
            }
        }
    }
}
