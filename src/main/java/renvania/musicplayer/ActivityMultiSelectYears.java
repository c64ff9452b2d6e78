/*
 * Lets the user pick several release years at once and then play, queue, add to a playlist, share
 * or delete every song of the chosen years. reloadYears builds the year list by grouping the
 * service's tracks into one Artist entry per year, sorted by the service's year sort key. One
 * adapter is shared by a ListView and a GridView, and whichever one the list type calls for is
 * hosted as the only page of a ViewPager. onResume binds PreferencesService, whose connection then
 * starts and binds MainService, and only the MainService connection loads the years and applies
 * the scroll position and preselected year from the launching intent. Each toggle keeps
 * selectedYears and selectedIds in step, most actions end in returnToAllYears, and a timer polls
 * playback every 200 ms to refresh the mini player on the main thread.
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
import android.graphics.Typeface;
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

import app.model.Artist;
import app.model.Playlist2;
import app.model.PlaylistListener;
import app.model.Song;
import app.model.SongViewHolder;
import app.ui.BaseActivity;
import app.ui.MediaUtils;
import app.ui.YearAdapter2;

import power.amp.musicplayer.pi.audioplayer.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Locale;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Multi-select screen for years. Each year is an Artist entry whose getYear() is the year.
 * selectedYears holds the chosen entries and selectedIds holds the song ids of every chosen year.
 * The screen registers itself as a PlaylistListener on MainService once bound.
 */
public class ActivityMultiSelectYears extends BaseActivity implements PlaylistListener {

    /**
     * Null until the MainService connection fires; calls through it sit in try blocks, directly or
     * in the caller, so actions tried before binding fail silently instead of crashing.
     */
    MainService mainService;
    PreferencesService preferencesService;
    /**
     * Set by the connection callbacks and cleared in onDestroy; onResume reads mainBound to skip
     * rebinding and to decide whether to apply the intent's scroll state itself.
     */
    boolean mainBound = false;
    boolean preferencesBound = false;

    LinearLayout rootLayout, headerLayout, bottomLayout;
    TextView headerText, selectCountText;
    android.view.LayoutInflater layoutInflater;
    ListView listView;
    GridView gridView;
    ViewPager viewPager;
    YearsPagerAdapter pagerAdapter;

    /**
     * Raw lists that must change together: selectedIds holds boxed long song ids, which are
     * unboxed with (long) casts when arrays and URIs are built. Every select method either clears
     * both or edits both.
     */
    ArrayList selectedIds, selectedYears;
    /**
     * yearItems is the displayed list, one Artist per distinct year in sort order; yearSources is
     * the service's track list sorted by title and is used only to build yearItems.
     */
    ArrayList yearItems, yearSources;

    TextView songNameText, artistNameText;
    ImageView albumArtImage, playPauseImage;

    Timer timer;
    TimerTask uiUpdateTask;
    Handler handler;

    int appFont, lastAppFont, lastAppTextSize;
    SharedPreferences settings;
    String language, lastLanguage;
    int theme, lastTheme;
    int backgroundIndex;
    int appTextSize;
    int lightThemeColor, lastLightThemeColor;
    int darkThemeColor, lastDarkThemeColor;
    float dayStartTime, lastDayStartTime, dayEndTime, lastDayEndTime;
    boolean useAmoled, lastUseAmoled;

    /**
     * Indexed by backgroundIndex from applyAutoTheme, so only indices 0 to 2 pick a background;
     * any other index throws inside applyWindowColors and is swallowed there.
     */
    int[] backgroundDrawables = new int[]{R.drawable.z_bk_1,R.drawable.z_bk_2,R.drawable.z_bk_3};

    boolean stateFlag = false;
    boolean isPlaying = false;
    /**
     * Starts at -2, so the first poll in which the service reports a different id fills the mini
     * player.
     */
    long currentSongId = -2;
    AlertDialog menuDialog, playlistDialog;

    /**
     * Captured at the start of reloadYears and restored once the new adapter is set, so a reload
     * keeps the scroll position.
     */
    Parcelable savedListState, savedGridState;
    YearAdapter2 yearsAdapter;

    /**
     * Null until the first delete request; onActivityResult relies on startDeleteRequest having
     * filled it.
     */
    ArrayList pendingDeleteIds;

    Intent serviceIntent, preferencesIntent;

    /**
     * Asks for a new playlist name and, on OK, creates the playlist from every song id in the
     * current selection, then leaves this screen.
     */
    public void showCreatePlaylistDialog() {
        try {

            LayoutInflater inflater = LayoutInflater.from(ActivityMultiSelectYears.this);
            LinearLayout dialogView = (LinearLayout) inflater.inflate(R.layout.layout_dialog_create_playlist, null);
            EditText editText = (EditText) dialogView.findViewById(R.id.edit_text);

            AlertDialog.Builder alertDialog = new AlertDialog.Builder(ActivityMultiSelectYears.this);

            alertDialog.setView(dialogView);
            alertDialog.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Trimming makes a name such as "  " count as empty, which only shows a toast
                    // and keeps the selection so the user can try again.
                    String text = editText.getText().toString().trim();
                    if (!text.isEmpty()) {
                        // createPlaylistWithSongs gets selectedIds itself, so the playlist order
                        // follows selectedIds, which the select methods build year by year in
                        // display order.
                        mainService.createPlaylistWithSongs(selectedIds, text);
                        returnToAllYears();
                    } else {
                        try {
                            mainService.showToast(getApplicationContext(), getString(R.string.empty_name), Toast.LENGTH_SHORT);
                        } catch (Exception ex) {

                        }
                    }
                    // Runs on both branches, so an empty name closes the dialog as well; it does
                    // not stay open for a retry.
                    dialog.cancel();
                }
            });
            alertDialog.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            });
            alertDialog.show();

        } catch (Exception e) {

        }
    }

    /**
     * Popup form of the multi-select menu: each item maps to the same action method the dialog
     * menu uses, and the listener returns true for every item so the click counts as handled.
     */
    public void menuButtonPopupClicked(View view) {

        try {

            PopupMenu popup = new PopupMenu(ActivityMultiSelectYears.this, view);
            MenuInflater inflater = getMenuInflater();
            inflater.inflate(R.menu.menu_multi_select_years, popup.getMenu());
            popup.show();

            // Captured so the listener can pass the anchor view on to the playlist chooser.
            final View finalView = view;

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
                            openPlaylistChooserSelectedItems(finalView);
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

    /**
     * Dialog form of the multi-select menu: each row runs one action and then cancels menuDialog.
     */
    public void menuButtonClicked(View view) {

        try {

            final View finalView = view;

            LayoutInflater inflater = LayoutInflater.from(ActivityMultiSelectYears.this);
            LinearLayout dialogView = (LinearLayout) inflater.inflate(R.layout.layout_dialog_menu_multi_select_years, null);

            // Rows are found by id in the inflated layout; a missing id throws on
            // setOnClickListener, and the catch then leaves no menu shown.
            LinearLayout playBtn = (LinearLayout) dialogView.findViewById(R.id.play);
            LinearLayout playNextBtn = (LinearLayout) dialogView.findViewById(R.id.enqueue_next);
            LinearLayout enqueueBtn = (LinearLayout) dialogView.findViewById(R.id.enqueue_last);
            LinearLayout addToPlaylist = (LinearLayout) dialogView.findViewById(R.id.add_to_playlist);
            LinearLayout shareItems = (LinearLayout) dialogView.findViewById(R.id.share);
            LinearLayout deleteItems = (LinearLayout) dialogView.findViewById(R.id.delete);
            LinearLayout selectAllItemsView = (LinearLayout) dialogView.findViewById(R.id.select_all);
            LinearLayout deselectAllItemsView = (LinearLayout) dialogView.findViewById(R.id.deselect_all);
            LinearLayout selectIntervalItems = (LinearLayout) dialogView.findViewById(R.id.select_range);
            LinearLayout selectInverseItems = (LinearLayout) dialogView.findViewById(R.id.select_inverse);

            playBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    playSelectedItems(null);
                    menuDialog.cancel();
                }
            });

            playNextBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    playSelectedItemsNext(null);
                    menuDialog.cancel();
                }
            });

            enqueueBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    addSelectedItemsToQueue(null);
                    menuDialog.cancel();
                }
            });

            addToPlaylist.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openPlaylistChooserSelectedItems(finalView);
                    menuDialog.cancel();
                }
            });

            shareItems.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    shareSelectedItems(null);
                    menuDialog.cancel();
                }
            });

            deleteItems.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    checkAndDeleteSelectedItems(null);
                    menuDialog.cancel();
                }
            });

            selectAllItemsView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectAllItems(null);
                    menuDialog.cancel();
                }
            });

            deselectAllItemsView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    deSelectAllItems(null);
                    menuDialog.cancel();
                }
            });

            selectIntervalItems.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectInterval(null);
                    menuDialog.cancel();
                }
            });

            selectInverseItems.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectInverse(null);
                    menuDialog.cancel();
                }
            });

            // menuDialog is assigned only after show, yet the row listeners can use it because a
            // row can be clicked only once the dialog is visible.
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(ActivityMultiSelectYears.this);
            alertDialog.setView(dialogView);
            menuDialog = alertDialog.show();

        } catch (Exception e) {

        }

    }

    /**
     * The order inside the callback matters: the listener is registered first, then bars, years
     * and the intent's scroll state, because applyPendingScrollState needs the adapter and
     * yearItems that reloadYears builds.
     */
    ServiceConnection mainServiceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            try {
                MainService.LocalBinder binder = (MainService.LocalBinder) service;
                mainService = binder.getService();
                mainBound = true;
                mainService.addListener(ActivityMultiSelectYears.this);
            } catch (Exception e) {

            }
            // These three calls are outside the try, so they still run when the binder cast fails;
            // their own catches then absorb the null service.
            updateBarVisibility();
            reloadYears();
            applyPendingScrollState();

        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            // Only the flag is cleared; mainService keeps its reference to the old instance.
            mainBound = false;
        }
    };

    /**
     * Binding is chained: MainService is started and bound only after PreferencesService connects,
     * which lets reloadYears read preferencesService.getYearsDisplaySettings when it builds the
     * adapter.
     */
    ServiceConnection preferencesServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            try {
                PreferencesService.LocalBinder binder = (PreferencesService.LocalBinder) service;
                preferencesService = binder.getService();
                preferencesBound = true;
            } catch (Exception e) {

            }
            try {
                serviceIntent = new Intent(getApplicationContext(), MainService.class);
                // Starting the service before binding keeps it alive after this activity unbinds;
                // BIND_AUTO_CREATE alone would tie its life to the binding.
                startForegroundService(serviceIntent);
                bindService(serviceIntent, mainServiceConnection, Context.BIND_AUTO_CREATE);
            } catch (Exception e) {

            }
        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            preferencesBound = false;
        }
    };

    public void backButtonClicked(View view) {
        returnToAllYears();
    }

    public void bottomClicked(View view) {
        openPlayerActivity();
    }

    /**
     * Delegates to the service; before binding, the null service throws and the click is ignored.
     */
    public void prevButtonClicked(View view) {
        try {
            mainService.skipBackOrPrevious();
        } catch (Exception e) {

        }
    }

    public void nextButtonClicked(View view) {
        try {
            mainService.playNext();
        } catch (Exception e) {

        }
    }

    /**
     * Copies the selected ids that get a URI into pendingDeleteIds; onActivityResult removes
     * exactly that copy from the service on success. Only ids above 0 get a MediaStore URI.
     */
    private void startDeleteRequest() {

        // A fresh list per request, so ids from an earlier unconfirmed request are dropped.
        pendingDeleteIds = new ArrayList();

        ArrayList deleteUris = new ArrayList();

        for (int i = 0; i < selectedIds.size(); i++) {
            // Ids of 0 or below get no content URI and are left out of the request.
            if ((long) selectedIds.get(i) > 0) {
                Uri deleteUri = ContentUris.withAppendedId(android.provider.MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, (long) selectedIds.get(i));
                deleteUris.add(deleteUri);
                pendingDeleteIds.add(selectedIds.get(i));
            }
        }

        // The shortfall is reported as a count: with 5 selected ids of which 3 are positive, the
        // toast gets 2.
        if (deleteUris.size() < selectedIds.size()) {
            mainService.showToastMessage(String.format(Locale.getDefault() ,getString(R.string.no_write_permission_for_this_many_files), (selectedIds.size() - deleteUris.size())));
        }

        // With no URIs no request is made, so onActivityResult is not called and pendingDeleteIds
        // stays empty.
        if (deleteUris.size() > 0) {
            // MediaStore.createDeleteRequest returns a PendingIntent for the system confirmation
            // screen; subList(0, size) passes the whole list.
            PendingIntent editPendingIntent = MediaStore.createDeleteRequest(getContentResolver(), deleteUris.subList(0, deleteUris.size()));
            try {
                // Request code 1236 is what onActivityResult matches to complete the delete.
                startIntentSenderForResult(editPendingIntent.getIntentSender(), 1236, null, 0, 0, 0);
            } catch (Exception e) {

            }
        }

    }

    /**
     * The guard checks selectedYears, not selectedIds, so chosen years with no song ids still
     * reach startDeleteRequest, which then builds no request.
     */
    public void checkAndDeleteSelectedItems(View view) {

        try {

            if (selectedYears.size() == 0) {
                try {
                    mainService.showToast(getApplicationContext(), getResources().getString(R.string.no_year_selected), Toast.LENGTH_SHORT);
                } catch (Exception e) {

                }
                return;
            }

            startDeleteRequest();

        } catch (Exception e) {

        }
    }

    /**
     * Linear search of yearItems by year value that returns the first match or null; reloadYears
     * calls it for each track, so building the list costs roughly tracks times years comparisons.
     */
    public Artist findYearItemById(int id) {
        for (int i = 0; i < yearItems.size(); i++) {
            if (((Artist) yearItems.get(i)).getYear() ==  id) {
                return ((Artist) yearItems.get(i));
            }
        }
        return null;
    }

    /**
     * Appends with no duplicate check, so callers either clear both lists first or test
     * isYearSelected. The ids come from the service's songs for that year, not from the Artist
     * entry.
     */
    public void addYearToSelection(int id) {
        selectedYears.add(findYearItemById(id));
        selectedIds.addAll(mainService.songsToIds(mainService.getSongsByYear(id)));
    }

    /**
     * Matches by year value rather than object identity, so selections still match after
     * reloadYears replaces the Artist objects.
     */
    public Artist findSelectedYearById(int id) {
        for (int i = 0; i < selectedYears.size(); i++) {
            if (((Artist) selectedYears.get(i)).getYear() ==  (id)) {
                return ((Artist) selectedYears.get(i));
            }
        }
        return null;
    }

    public boolean isYearSelected(int id) {
        return findSelectedYearById(id) != null;
    }

    /**
     * Position of the first selected year in display order, or -1 when nothing is selected; each
     * step calls isYearSelected, so the scan costs years times selected years.
     */
    public int findFirstSelectedIndex() {
        for (int i = 0; i < yearItems.size(); i++) {
            if (isYearSelected(((Artist) yearItems.get(i)).getYear())) {
                return i;
            }
        }
        return -1;
    }

    /**
     * The same scan run from the end, giving the last selected position or -1.
     */
    public int findLastSelectedIndex() {
        for (int i = yearItems.size() - 1; i >= 0; i--) {
            if (isYearSelected(((Artist) yearItems.get(i)).getYear())) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Used by the dialog chooser, whose rows carry playlist names; the playlist is chosen by that
     * name.
     */
    public void addSelectedToPlaylistNamed(String playlistName) {
        try {

            mainService.addSongsToPlaylist(playlistName, selectedIds);
            returnToAllYears();

        } catch (Exception e) {

        }
    }

    /**
     * itemId is the index given to the playlist row when the popup was built, so it matches
     * getSortedPlaylists order at that moment.
     */
    public void addSelectedToPlaylistAt(int itemId) {
        try {

            mainService.addSongsToPlaylist(((Playlist2) mainService.getSortedPlaylists().get(itemId)).getName(), selectedIds);
            returnToAllYears();

        } catch (Exception e) {

        }
    }

    /**
     * Popup chooser: the menu resource supplies the new-playlist item, and one row is appended for
     * each playlist.
     */
    public void openPlaylistChooserPopupSelectedItems(View view) {

        try {

            if (selectedYears.size() > 0) {

                PopupMenu popup = new PopupMenu(ActivityMultiSelectYears.this, view);
                MenuInflater inflater = getMenuInflater();
                inflater.inflate(R.menu.menu_add_to_playlist, popup.getMenu());

                try {
                    for (int i = 0 ; i < mainService.getSortedPlaylists().size() ; i++) {
                        // Group 1, item id i and order i + 1: the third playlist gets id 2 and
                        // order 3, and a click on it calls addSelectedToPlaylistAt(2), which reads
                        // index 2 of getSortedPlaylists.
                        popup.getMenu().add(1, (i), (i + 1), ((Playlist2) mainService.getSortedPlaylists().get(i)).getName());
                    }
                } catch (Exception e) {

                }

                popup.show();

                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        try {
                            // The new-playlist item is recognised by its resource id; every other
                            // id is treated as a playlist index.
                            if (item.getItemId() == R.id.make_playlist) {
                                showCreatePlaylistDialog();
                            } else {
                                addSelectedToPlaylistAt(item.getItemId());
                            }

                        } catch (Exception e) {

                        }
                        return true;
                    }
                });

            } else {
                try {
                    mainService.showToast(getApplicationContext(), getResources().getString(R.string.no_year_selected), Toast.LENGTH_SHORT);
                } catch (Exception e) {

                }
            }
        } catch (Exception e) {

        }
    }

    /**
     * Dialog chooser listing every playlist under a new-playlist row; unlike the popup it does not
     * check for an empty selection first.
     */
    public void openPlaylistChooserSelectedItems(View view) {

        try {

            LayoutInflater inflater = LayoutInflater.from(ActivityMultiSelectYears.this);
            LinearLayout dialogView = (LinearLayout) inflater.inflate(R.layout.layout_dialog_menu_playlists_list, null);

            LinearLayout newPlaylistItem = (LinearLayout) dialogView.findViewById(R.id.new_playlist);
            LinearLayout itemsContainer = (LinearLayout) dialogView.findViewById(R.id.items_container);

            newPlaylistItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showCreatePlaylistDialog();
                    playlistDialog.cancel();
                }
            });

            for (int i = 0 ; i < mainService.getSortedPlaylists().size() ; i++) {

                TextView itemText = (TextView) inflater.inflate(R.layout.layout_playlist_item_text, dialogView, false);
                LinearLayout itemDivider = (LinearLayout) inflater.inflate(R.layout.layout_playlist_item_divider, dialogView, false);

                itemText.setText(((Playlist2) mainService.getSortedPlaylists().get(i)).getName());
                // The tag holds the name, so a click finds the playlist by name and does not
                // depend on the list order at click time.
                itemText.setTag(((Playlist2) mainService.getSortedPlaylists().get(i)).getName());
                itemText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        addSelectedToPlaylistNamed((String) v.getTag());
                        playlistDialog.cancel();
                    }
                });

                // Each playlist adds a text row followed by a divider.
                itemsContainer.addView(itemText);
                itemsContainer.addView(itemDivider);

            }

            AlertDialog.Builder alertDialog = new AlertDialog.Builder(ActivityMultiSelectYears.this);

            alertDialog.setView(dialogView);

            // playlistDialog is set after show; the row listeners run only once the dialog is
            // visible, so by then they can use it.
            playlistDialog = alertDialog.show();

        } catch (Exception e) {

        }
    }

    public void openYearMenu(View view) {

    }

    /**
     * FLAG_ACTIVITY_REORDER_TO_FRONT brings an existing queue activity forward instead of stacking
     * a new one.
     */
    public void queueClicked(View view) {

        try {

            Intent intent = new Intent(getApplicationContext(), ActivityPlayingQueue.class);
            try {
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            } catch (Exception e) {

            }
            startActivity(intent);

        } catch (Exception e) {

        }
    }

    /**
     * Rebuilds the selection from scratch in display order, asking the service for each year's
     * songs, then redraws the rows and shows the count as selected / total, for example "10 / 10".
     */
    public void selectAllItems(View view) {
        try {

            selectedYears.clear();
            selectedIds.clear();

            for(int i = 0 ; i < yearItems.size() ; i++) {
                addYearToSelection((((Artist) yearItems.get(i)).getYear()));
            }

            yearsAdapter.notifyDataSetChanged();
            selectCountText.setText(String.format(Locale.getDefault(), "%d / %d", selectedYears.size(), yearItems.size()));

        } catch (Exception e) {

        }
    }

    /**
     * Clears both lists and shows "0 / n"; the cancel-on-zero exit used in yearClicked is not
     * applied here, so the screen stays open.
     */
    public void deSelectAllItems(View view) {
        try {

            selectedYears.clear();
            selectedIds.clear();
            yearsAdapter.notifyDataSetChanged();
            selectCountText.setText(String.format(Locale.getDefault(), "%d / %d", selectedYears.size(), yearItems.size()));

        } catch (Exception e) {

        }
    }

    /**
     * Fills every year between the first and last selected ones in display order. Example: years
     * [1990, 1995, 2000, 2005, 2010] with 1995 and 2005 selected give indices 1 and 3, so 1995,
     * 2000 and 2005 end up selected and the count reads "3 / 5".
     */
    public void selectInterval(View view) {

        try {

            // With fewer than two years selected there is no range to fill, so nothing changes.
            if (selectedYears.size() < 2) {
                return;
            }

            int firstIndex = findFirstSelectedIndex();
            int lastIndex = findLastSelectedIndex();

            // The range is copied before clearing because findFirstSelectedIndex and
            // isYearSelected read selectedYears.
            ArrayList intervalItems = new ArrayList();

            for(int i = firstIndex ; i <= lastIndex ; i++) {
                intervalItems.add((Artist) yearItems.get(i));
            }

            selectedYears.clear();
            selectedIds.clear();
            for (int i = 0 ; i < intervalItems.size() ; i++) {
                addYearToSelection((((Artist) intervalItems.get(i)).getYear()));
            }

            yearsAdapter.notifyDataSetChanged();
            selectCountText.setText(String.format(Locale.getDefault(), "%d / %d", selectedYears.size(), yearItems.size()));

        } catch (Exception e) {

        }
    }

    /**
     * The unselected years are collected before clearing, since isYearSelected reads the current
     * selection; with 5 years and 2 selected, the other 3 become the selection.
     */
    public void selectInverse(View view) {

        try {

            ArrayList inverseItems = new ArrayList();

            for(int i = 0 ; i < yearItems.size() ; i++) {
                if (!isYearSelected(((Artist) yearItems.get(i)).getYear())) {
                    inverseItems.add((Artist) yearItems.get(i));
                }
            }

            selectedYears.clear();
            selectedIds.clear();

            for (int i = 0 ; i < inverseItems.size() ; i++) {
                addYearToSelection((((Artist) inverseItems.get(i)).getYear()));
            }

            yearsAdapter.notifyDataSetChanged();
            selectCountText.setText(String.format(Locale.getDefault(), "%d / %d", selectedYears.size(), yearItems.size()));

        } catch (Exception e) {

        }

    }

    /**
     * Plays a random song from the selection and hands the whole selection to the service as the
     * playlist source.
     */
    public void shuffleButtonClicked(View view) {

        try {

            if (selectedYears.size() > 0) {

                // The boxed ids are unboxed into a long[] in selectedIds order for the service
                // calls.
                long[] songIds = new long[selectedIds.size()];
                for(int i = 0 ; i < selectedIds.size() ; i++) {
                    songIds[i] = (long) selectedIds.get(i);
                }

                final Random random = new Random();

                // nextInt(size) picks an index from 0 to size - 1; if the selected years have no
                // song ids, nextInt(0) throws IllegalArgumentException and the catch leaves
                // playback unchanged.
                long randomSongId = (long) selectedIds.get(random.nextInt(selectedIds.size()));

                mainService.playTrackNow(randomSongId);
                mainService.setPlaylistSource(songIds, "", getString(R.string.years), false, true);
                mainService.setRepeatMode(3);

                returnToAllYears();

            } else {
                try {
                    mainService.showToast(getApplicationContext(), getResources().getString(R.string.no_year_selected), Toast.LENGTH_SHORT);
                } catch (Exception e) {

                }
            }
        } catch (Exception e) {

        }
    }

    /**
     * Adds every selected song to the end of the queue in selectedIds order, then returns; an
     * empty selection only shows a toast.
     */
    public void addSelectedItemsToQueue(View view) {
        try {

            if (selectedYears.size() > 0) {
                long[] songIds = new long[selectedIds.size()];
                for(int i = 0 ; i < selectedIds.size() ; i++) {
                    songIds[i] = (long) selectedIds.get(i);
                }
                mainService.enqueueAllLast(songIds);
                returnToAllYears();
            } else {
                try {
                    mainService.showToast(getApplicationContext(), getResources().getString(R.string.no_year_selected), Toast.LENGTH_SHORT);
                } catch (Exception e) {

                }
            }
        } catch (Exception e) {

        }
    }

    /**
     * Same flow as addSelectedItemsToQueue, but the songs go in through addAllToQueueNext.
     */
    public void playSelectedItemsNext(View view) {
        try {

            if (selectedYears.size() > 0) {
                long[] songIds = new long[selectedIds.size()];
                for(int i = 0 ; i < selectedIds.size() ; i++) {
                    songIds[i] = (long) selectedIds.get(i);
                }
                mainService.addAllToQueueNext(songIds);
                returnToAllYears();
            } else {
                try {
                    mainService.showToast(getApplicationContext(), getResources().getString(R.string.no_year_selected), Toast.LENGTH_SHORT);
                } catch (Exception e) {

                }
            }
        } catch (Exception e) {

        }
    }

    /**
     * Playback starts at selectedIds element 0, which is the first song of the first selected year
     * in display order; then every selected id is set as the playlist source.
     */
    public void playSelectedItems(View view) {
        try {

            if (selectedYears.size() > 0) {
                long[] songIds = new long[selectedIds.size()];
                for(int i = 0 ; i < selectedIds.size() ; i++) {
                    songIds[i] = (long) selectedIds.get(i);
                }

                mainService.playTrackNow((long) selectedIds.get(0));
                mainService.setPlaylistSource(songIds, "", getString(R.string.years), false, true);

                // finish inside returnToAllYears does not stop this method, and the toast after it
                // goes through the service with the application context.
                returnToAllYears();
                try {
                    mainService.showToast(getApplicationContext(), getResources().getString(R.string.playing_selected_years), Toast.LENGTH_SHORT);
                } catch (Exception e) {

                }
            } else {
                try {
                    mainService.showToast(getApplicationContext(), getResources().getString(R.string.no_year_selected), Toast.LENGTH_SHORT);
                } catch (Exception e) {

                }
            }
        } catch (Exception e) {

        }
    }

    /**
     * Shares a content URI for every selected id through a chooser.
     */
    public void shareSelectedItems(View view) {
        try {

            if (selectedYears.size() > 0) {

                // returnToAllYears runs first, so the chooser is started after ActivityAllYears
                // has been started and this screen has finished.
                returnToAllYears();

                ArrayList uris = new ArrayList();

                for (int i = 0 ; i < selectedIds.size() ; i++) {
                    // Unlike startDeleteRequest, no id filter is applied here, so every id becomes
                    // a URI.
                    Uri uri = ContentUris.withAppendedId(android.provider.MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, (long) selectedIds.get(i));
                    uris.add(uri);
                }

                Intent intent = new Intent(android.content.Intent.ACTION_SEND_MULTIPLE);
                intent.setType("audio/*");
                intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);

                startActivity(Intent.createChooser(intent, getResources().getString(R.string.share_tracks)));

            } else {
                try {
                    mainService.showToast(getApplicationContext(), getResources().getString(R.string.no_year_selected), Toast.LENGTH_SHORT);
                } catch (Exception e) {

                }
            }
        } catch (Exception e) {

        }
    }

    /**
     * Hands the scroll position of the active view back to ActivityAllYears through extras tmp1
     * (first visible position), tmp2 (top offset of the first visible child) and tmp5 (saved view
     * state), tags the intent "multiselect_years", and finishes.
     */
    public void returnToAllYears() {
        try {

            int firstVisiblePosition = 1;
            int top = 1;
            Parcelable savedState;

            // view mode 4 shows the years as a grid
            if (mainService.getYearsListType() == 4) {
                firstVisiblePosition = gridView.getFirstVisiblePosition();
                top = (gridView.getChildAt(0)).getTop();
                savedState = gridView.onSaveInstanceState();
            } else {
                firstVisiblePosition = listView.getFirstVisiblePosition();
                top = (listView.getChildAt(0)).getTop();
                savedState = listView.onSaveInstanceState();
            }

            Intent intent = new Intent(getApplicationContext(), ActivityAllYears.class);
            try {
                intent.putExtra("tmp1", firstVisiblePosition);
                intent.putExtra("tmp2", top);
                intent.putExtra("tmp5", savedState);
                intent.putExtra("intent_extra", "multiselect_years");
                // REORDER_TO_FRONT brings an existing ActivityAllYears forward instead of creating
                // another one.
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            } catch (Exception e) {

            }
            startActivity(intent);

        } catch (Exception e) {

        }
        // finish is outside the try, so this screen closes even when saving the position or
        // starting ActivityAllYears fails.
        finish();
    }

    /**
     * Opens the player, reusing an existing instance through REORDER_TO_FRONT.
     */
    public void openPlayerActivity() {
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

    /**
     * Service listener callback: a repeat change triggers a full rebuild of the year list.
     */
    @Override
    public void onRepeatChanged(boolean isRepeated) {
        reloadYears();
    }

    /**
     * A shuffle change closes this screen with finish alone, so no scroll state is handed back to
     * ActivityAllYears.
     */
    @Override
    public void onShuffleChanged(boolean isShuffled) {
        finish();
    }

    @Override
    public void onSortChanged(String newSort) {

    }

    /**
     * A loop change only refreshes which header and bottom bars are shown.
     */
    @Override
    public void onLoopChanged(boolean isLoop) {
        updateBarVisibility();
    }

    /**
     * isPlaying mirrors isPlaybackActive as polled by the timer. When it is true the button calls
     * pauseOrStopPlayback, otherwise resumePlayback.
     */
    public void playPauseButtonClicked(View view) {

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
     * Single-page adapter whose only page is the list or the grid that onCreate inflated, chosen
     * by the service's years list type at the moment the page is created.
     */
    public class YearsPagerAdapter extends PagerAdapter {

        int pageCount;
        String[] titles;

        public YearsPagerAdapter(int pageCount, String[] tabsTitles) {
            super();
            this.pageCount = pageCount;
            this.titles = tabsTitles;
        }

        @Override
        public int getCount() {
            return pageCount;
        }

        @Override
        public Object instantiateItem(ViewGroup collection, int position) {
            View view = getPageView(position);
            ((ViewPager) collection).addView(view, 0);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup collection, int position, Object view) {
            ((ViewPager) collection).removeView((View) view);
        }


        @Override
        public boolean isViewFromObject(View v, Object o) {
            // An identity check is enough because instantiateItem returns the very view it added.
            return v == ((View) o);
        }

        public View getPageView(int position) {

            if (position == 0) {
                // view mode 4 shows the years as a grid
                if (mainService.getYearsListType() == 4) {
                    return gridView;
                } else {
                    return listView;
                }
            }

            // Any position other than 0 gives null; reloadYears builds the adapter with a count of
            // 1, so only position 0 is requested.
            return null;
        }
    }

    /**
     * Toggles one year from a row click: the row's tag is a SongViewHolder whose year field names
     * the year. The row's selector and check box are changed directly, without going through the
     * adapter.
     */
    public void yearClicked(View view) {
        try {

            int tagInt = ((SongViewHolder) view.getTag()).year;

            if (isYearSelected(tagInt)) {
                deselectYear(tagInt);
                ((LinearLayout) view.findViewById(R.id.selector)).setBackgroundResource(R.color.multiUnselectedColor);
                ((ImageView) view.findViewById(R.id.check_box_img)).setVisibility(View.GONE);
            } else {
                // Grid rows get the z_view_bk14 drawable as the selected background and list rows
                // get the multiSelectedColor colour.
                addYearToSelection(tagInt);
                ((LinearLayout) view.findViewById(R.id.selector)).setBackgroundResource((mainService.getYearsListType() == 4 ? R.drawable.z_view_bk14 : R.color.multiSelectedColor));
                ((ImageView) view.findViewById(R.id.check_box_img)).setVisibility(View.VISIBLE);
            }

            // Rebuilds both lists in display order, so selectedIds is grouped by year as shown
            // rather than in click order; this decides which song playSelectedItems starts with.
            rebuildSelectedIds();
            selectCountText.setText(String.format(Locale.getDefault(), "%d / %d", selectedYears.size(), yearItems.size()));
            // When the service's cancel-on-zero setting is on, deselecting the last year leaves
            // the screen.
            if (mainService.isCancelSelectionModeOnZero() && selectedYears.size() == 0) {
                returnToAllYears();
            }

        } catch (Exception e) {

        }

    }

    /**
     * Removes the first Artist with that year and every id of that year's songs; removeAll drops
     * all equal Long values, so an id listed twice goes as well.
     */
    public void deselectYear(int id) {

        for (int i = 0; i < selectedYears.size(); i++) {
            if (((Artist) selectedYears.get(i)).getYear() ==  ((int) id)) {
                selectedYears.remove(i);
                break;
            }
        }
        selectedIds.removeAll(mainService.songsToIds(mainService.getSongsByYear(id)));

    }

    /**
     * Example: 2005 clicked, then 1995, with display order [1995, 2000, 2005] gives selectedYears
     * [1995, 2005] and selectedIds with the 1995 songs before the 2005 songs. Each entry is also
     * swapped for the current Artist object from yearItems.
     */
    public void rebuildSelectedIds() {

        try {
            ArrayList selectedItems = new ArrayList();
            for (int i = 0 ; i < yearItems.size() ; i++) {
                if (findSelectedYearById(((Artist) yearItems.get(i)).getYear()) != null) {
                    selectedItems.add((Artist) yearItems.get(i));
                }
            }
            selectedYears.clear();
            selectedIds.clear();
            for (int i = 0 ; i < selectedItems.size() ; i++) {
                addYearToSelection(((Artist) selectedItems.get(i)).getYear());
            }
        } catch (Exception e) {

        }
    }

    /**
     * Rebuilds the year list from the service's tracks and resets the pager, list and grid
     * adapters while keeping the scroll position.
     */
    public void reloadYears() {

        try {
            // The states are saved before the adapters are replaced, so the restore at the end can
            // put back the old position.
            savedListState = listView.onSaveInstanceState();
            savedGridState = gridView.onSaveInstanceState();
        } catch (Exception e) {

        }

        // A fresh pager adapter makes the pager ask for page 0 again, which picks the list or the
        // grid for the current list type.
        pagerAdapter = new YearsPagerAdapter(1, new String[]{getString(R.string.years)});
        viewPager.setAdapter(pagerAdapter);

        try {

            yearSources = new ArrayList();
            yearSources.addAll(mainService.getTracks());

            // Sorting by upper-cased title first means each year's tracks are added to its Artist
            // in title order.
            Collections.sort(yearSources, new Comparator<Song>() {
                @Override
                public int compare(Song firstObject, Song secondObject) {
                    return firstObject.getTitle().toUpperCase().compareTo(secondObject.getTitle().toUpperCase());
                }
            });
        } catch (Exception e) {

        }

        try {
            yearItems = new ArrayList();
            for (int i = 0; i < yearSources.size(); i++) {

                // Tracks of a year already seen go into that year's entry; findYearItemById runs
                // twice for each such track.
                if (findYearItemById(((Song) yearSources.get(i)).getYear()) != null) {
                    findYearItemById(((Song) yearSources.get(i)).getYear()).addTrack(((Song) yearSources.get(i)), mainService.isSplitAlbums());
                } else {
                    // A new entry takes the album id of the year's first track in title order,
                    // together with the year.
                    Artist tmpItem = new Artist(((Song) yearSources.get(i)).getAlbumId(),((Song) yearSources.get(i)).getYear());
                    tmpItem.addTrack(((Song) yearSources.get(i)), mainService.isSplitAlbums());
                    yearItems.add(tmpItem);
                }

            }

            // Ascending year is the base order. Collections.sort is stable, so the key sorts below
            // keep years ascending among ties; with "tracks_count", two years with 12 tracks each
            // stay in year order. An unknown key leaves the year order as it is.
            Collections.sort(yearItems, new Comparator<Artist>() {
                @Override
                public int compare(Artist firstObject, Artist secondObject) {
                    return (firstObject.getYear() - secondObject.getYear());
                }
            });

            String selectedSort = mainService.getSortYearKey();

            if (selectedSort.equals("year_inverse")) {
                Collections.sort(yearItems, new Comparator<Artist>() {
                    @Override
                    public int compare(Artist firstObject, Artist secondObject) {
                        return (secondObject.getYear() - firstObject.getYear());
                    }
                });
            } else if (selectedSort.equals("date")) {
                // "date" orders entries by earliest time ascending, while "date_inverse" orders
                // them by latest time descending.
                Collections.sort(yearItems, new Comparator<Artist>() {
                    @Override
                    public int compare(Artist firstObject, Artist secondObject) {
                        return (int) (firstObject.getEarliestTime() - secondObject.getEarliestTime());
                    }
                });
            } else if (selectedSort.equals("date_inverse")) {
                Collections.sort(yearItems, new Comparator<Artist>() {
                    @Override
                    public int compare(Artist firstObject, Artist secondObject) {
                        return (int) (secondObject.getLatestTime() - firstObject.getLatestTime());
                    }
                });
            } else if (selectedSort.equals("duration")) {
                Collections.sort(yearItems, new Comparator<Artist>() {
                    @Override
                    public int compare(Artist firstObject, Artist secondObject) {
                        return (int) (firstObject.getTotalDuration() - secondObject.getTotalDuration());
                    }
                });
            } else if (selectedSort.equals("duration_inverse")) {
                Collections.sort(yearItems, new Comparator<Artist>() {
                    @Override
                    public int compare(Artist firstObject, Artist secondObject) {
                        return (int) (secondObject.getTotalDuration() - firstObject.getTotalDuration());
                    }
                });
            } else if (selectedSort.equals("tracks_count")) {
                Collections.sort(yearItems, new Comparator<Artist>() {
                    @Override
                    public int compare(Artist firstObject, Artist secondObject) {
                        return (firstObject.getTrackCount() - secondObject.getTrackCount());
                    }
                });
            } else if (selectedSort.equals("tracks_count_inverse")) {
                Collections.sort(yearItems, new Comparator<Artist>() {
                    @Override
                    public int compare(Artist firstObject, Artist secondObject) {
                        return (secondObject.getTrackCount() - firstObject.getTrackCount());
                    }
                });
            } else if (selectedSort.equals("albums_count")) {
                Collections.sort(yearItems, new Comparator<Artist>() {
                    @Override
                    public int compare(Artist firstObject, Artist secondObject) {
                        return (firstObject.getAlbumCount() - secondObject.getAlbumCount());
                    }
                });
            } else if (selectedSort.equals("albums_count_inverse")) {
                Collections.sort(yearItems, new Comparator<Artist>() {
                    @Override
                    public int compare(Artist firstObject, Artist secondObject) {
                        return (secondObject.getAlbumCount() - firstObject.getAlbumCount());
                    }
                });
            }

        } catch (Exception e) {

        }

        try {
            // One adapter serves both views, built on the new yearItems with the service's list
            // type and the preference service's display settings.
            yearsAdapter = new YearAdapter2(ActivityMultiSelectYears.this, yearItems, mainService.getYearsListType(), preferencesService.getYearsDisplaySettings(), mainService.isExtraSpacingInListMenu());
            listView.setAdapter(yearsAdapter);
            gridView.setAdapter(yearsAdapter);
        } catch (Exception e) {

        }
        try {
            // Restoring after setAdapter applies the saved positions to the new data.
            listView.onRestoreInstanceState(savedListState);
            gridView.onRestoreInstanceState(savedGridState);
        } catch (Exception e) {

        }

    }

    /**
     * Reads the look settings and applies theme, locale, font and text size before super.onCreate
     * and setContentView, so the layout is inflated after them; each value is copied into its
     * last* twin for loadPreferences to compare.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        try {
            settings = getApplicationContext().getSharedPreferences("my_settings", MODE_PRIVATE);

            language = settings.getString("language", "system");
            lastLanguage = language;

            appFont = settings.getInt("app_font", Typeface.NORMAL);
            lastAppFont = appFont;

            appTextSize = settings.getInt("app_text_size", 100);
            lastAppTextSize = appTextSize;

            theme = settings.getInt("theme", 0);
            lastTheme = theme;

            lightThemeColor = this.settings.getInt("theme_color_light", 0);
            lastLightThemeColor = lightThemeColor;

            darkThemeColor = this.settings.getInt("theme_color_dark", 0);
            lastDarkThemeColor = darkThemeColor;

            dayStartTime = this.settings.getFloat("day_start_time", 8);
            lastDayStartTime = dayStartTime;
            dayEndTime = this.settings.getFloat("day_end_time", 20);
            lastDayEndTime = dayEndTime;

            useAmoled = this.settings.getBoolean("use_amoled_in_day_night_mode", false);
            lastUseAmoled = useAmoled;

            // applyAutoTheme returns the background index that applyWindowColors later uses to
            // pick from backgroundDrawables.
            backgroundIndex = MediaUtils.applyAutoTheme(this, theme, dayStartTime, dayEndTime, lightThemeColor, darkThemeColor, useAmoled);

            MediaUtils.setAppLocale(this, language);

            MediaUtils.applyFontStyle(ActivityMultiSelectYears.this, appFont);

            MediaUtils.applyTextSizeStyle(this, appTextSize);

        } catch (Exception e) {

        }

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_multi_select_years);

        rootLayout = (LinearLayout) findViewById(R.id.root);
        headerLayout = (LinearLayout) findViewById(R.id.header);
        bottomLayout = (LinearLayout) findViewById(R.id.bottom);

        headerText = (TextView) findViewById(R.id.header_txt);
        selectCountText = (TextView) findViewById(R.id.select_count_txt);
        layoutInflater = LayoutInflater.from(ActivityMultiSelectYears.this);
        // The list and the grid are inflated without a parent; the pager adapter attaches
        // whichever one the list type calls for.
        listView = (ListView) layoutInflater.inflate(R.layout.listview, null);
        gridView = (GridView) layoutInflater.inflate(R.layout.gridview_small, null);
        viewPager = (ViewPager) findViewById(R.id.viewpager);

        try {
            // Created here so the select methods have lists to work on even before the service
            // binds.
            selectedIds = new ArrayList();
            selectedYears = new ArrayList();
        } catch (Exception e) {

        }

        albumArtImage = (ImageView) findViewById(R.id.album_art);
        songNameText = (TextView) findViewById(R.id.song_name);
        artistNameText = (TextView) findViewById(R.id.artist_name);

        playPauseImage = (ImageView) findViewById(R.id.play_pause);

        // Timer runs its task on a background thread; each tick posts to a Handler made on the
        // main thread, so view updates happen on the UI thread.
        timer = new Timer();
        handler = new Handler();
        uiUpdateTask = new TimerTask() {
            @Override
            public void run() {
                handler.post(new Runnable() {
                    public void run() {
                        try {

                            // The icon changes only when the polled state differs from isPlaying,
                            // and the update also keeps playPauseButtonClicked choosing the right
                            // action.
                            if (isPlaying != mainService.isPlaybackActive()) {
                                isPlaying = mainService.isPlaybackActive();
                                if (isPlaying) {
                                    playPauseImage.setImageResource(R.drawable.pause_1);
                                } else {
                                    playPauseImage.setImageResource(R.drawable.play_1);
                                }

                            }
                        } catch (Exception e) {

                        }
                        try {
                            // Mini-player text and art reload only when the track id changes;
                            // notifyDataSetChanged lets the rows redraw for the new track.
                            if (currentSongId != mainService.getCurrentTrackId()) {
                                currentSongId = mainService.getCurrentTrackId();
                                songNameText.setText(mainService.getCurrentTrackTitle());
                                artistNameText.setText(mainService.getArtistName());
                                albumArtImage.setImageBitmap(mainService.getAlbumArtBitmap(getApplicationContext()));
                                yearsAdapter.notifyDataSetChanged();
                            }
                        } catch (Exception e) {

                        }

                    }
                });
            }
        };


        // First run after 100 ms, then every 200 ms until onDestroy cancels the timer; before
        // binding, each tick throws on the null service and is ignored.
        timer.schedule(uiUpdateTask, 100, 200);

    }

    /**
     * Sets the status and navigation bar colours and the window background; the background comes
     * from this activity's backgroundIndex.
     */
    public void applyWindowColors(Activity activity) {
        try {
            Window window = activity.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(activity.getResources().getColor(R.color.topStatusBarColorMax));
            window.setNavigationBarColor(activity.getResources().getColor(R.color.bottomNavColorMax));
            int bkIndex = backgroundIndex;
            int backgroundId = backgroundDrawables[bkIndex];
            window.setBackgroundDrawableResource(backgroundId);
        } catch (Exception e) {

        }

    }

    /**
     * Re-reads the look settings on every resume, reapplies the window colours, and calls recreate
     * when any value differs from its last* copy, for example when the text size was changed from
     * 100 to 120 elsewhere. The last* copies are updated before recreate.
     */
    public void loadPreferences() {

        try {
            theme = settings.getInt("theme", 0);
            lightThemeColor = this.settings.getInt("theme_color_light", 0);
            darkThemeColor = this.settings.getInt("theme_color_dark", 0);
            language = settings.getString("language", "system");
            appFont = settings.getInt("app_font", Typeface.NORMAL);
            appTextSize = settings.getInt("app_text_size", 100);
            dayStartTime = settings.getFloat("day_start_time", 8);
            dayEndTime = settings.getFloat("day_end_time", 20);
            useAmoled = settings.getBoolean("use_amoled_in_day_night_mode", false);

            applyWindowColors(ActivityMultiSelectYears.this);

            if ((lastTheme != theme)||(lastLightThemeColor != lightThemeColor)||(lastAppFont != appFont)||(!lastLanguage.equals(language))||(lastDarkThemeColor != darkThemeColor)||(lastDayStartTime != dayStartTime)||(lastAppTextSize != appTextSize)||(lastDayEndTime != dayEndTime)||(lastUseAmoled != useAmoled)) {
                lastTheme = theme;
                lastLightThemeColor = lightThemeColor;
                lastDarkThemeColor = darkThemeColor;
                lastDayStartTime = dayStartTime;
                lastDayEndTime = dayEndTime;
                lastUseAmoled = useAmoled;
                lastAppFont = appFont;
                lastLanguage = language;
                lastAppTextSize = appTextSize;
                recreate();
            }
        } catch (Exception e) {

        }

    }

    /**
     * Shows the extended header and its divider and hides the header's bottom margin when that
     * setting is on, or the reverse when it is off. Floating buttons appear only when the extended
     * header is off and floating buttons are enabled; header off with floating on gives visible
     * buttons.
     */
    public void updateBarVisibility() {
        try {
            findViewById(R.id.extended_header_bar).setVisibility(mainService.isShowExtendedHeaderBar() ? View.VISIBLE : View.GONE);
            findViewById(R.id.header_2_divider).setVisibility(mainService.isShowExtendedHeaderBar() ? View.VISIBLE : View.GONE);
            findViewById(R.id.header_margin_bottom).setVisibility(mainService.isShowExtendedHeaderBar() ? View.GONE : View.VISIBLE);
            findViewById(R.id.extended_bottom_bar).setVisibility(mainService.isShowExtendedBottomBar() ? View.VISIBLE : View.GONE);
            findViewById(R.id.floating_buttons_container).setVisibility((mainService.isShowExtendedHeaderBar() || !mainService.isShowFloatingButtonsInLists()) ? View.GONE : View.VISIBLE);
            findViewById(R.id.bottom_1_divider).setVisibility(mainService.isShowExtendedBottomBar() ? View.VISIBLE : View.GONE);
        } catch (Exception ex) {

        }
    }

    /**
     * Each unbind happens only when its service is bound. The listener is removed before unbinding
     * so the service stops calling into this activity.
     */
    @Override
    public void onDestroy() {
        try {
            if (mainBound) {
                mainService.removeListener(this);
                unbindService(this.mainServiceConnection);
                mainBound = false;
            }
            if (preferencesBound) {
                unbindService(this.preferencesServiceConnection);
                preferencesBound = false;
            }
        } catch (Exception e) {

        }
        try {
            // Stops the polling timer so no more ticks are scheduled once the screen is gone.
            timer.cancel();
        } catch (Exception e) {

        }
        super.onDestroy();
    }

    /**
     * setIntent makes the extras of a reordered launch visible to applyPendingScrollState, which
     * onResume runs next when the service is bound.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        try {
            setIntent(intent);
        } catch (Exception e) {

        }
        super.onNewIntent(intent);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Applies a one-shot scroll position and an optional preselected year from the launching
     * intent. The extras are removed after reading, so whichever of the service connection or
     * onResume runs first with them uses them, and later calls change nothing.
     */
    public void applyPendingScrollState() {

        try {

            int firstVisiblePosition = getIntent().getIntExtra("tmp1", -1);
            int top = getIntent().getIntExtra("tmp2", -1);
            boolean hasOffset = getIntent().hasExtra("tmp2");
            Parcelable savedListState = getIntent().getParcelableExtra("tmp5");
            // year preselected by the caller, -1 when none was passed
            int lastYId = getIntent().getIntExtra("tmp3", -1);

            getIntent().removeExtra("tmp1");
            getIntent().removeExtra("tmp2");
            getIntent().removeExtra("tmp3");
            getIntent().removeExtra("tmp5");
            getIntent().removeExtra("intent_extra");

            // The position is applied only when tmp1 is set and tmp2 exists; the grid uses only
            // the position, while the list also restores the top offset in pixels.
            if (firstVisiblePosition != -1 && hasOffset) {
                if (mainService.getYearsListType() == 4) {
                    gridView.setSelection(firstVisiblePosition);
                } else {
                    listView.setSelectionFromTop(firstVisiblePosition, top);
                }
            }

            // isYearSelected keeps the same year from being added twice, since addYearToSelection
            // does not check.
            if (lastYId != -1 && !isYearSelected(lastYId)) {
                addYearToSelection(lastYId);
                yearsAdapter.notifyDataSetChanged();
                selectCountText.setText(String.format(Locale.getDefault(), "%d / %d", selectedYears.size(), yearItems.size()));
            }

        } catch (Exception e) {

        }
    }

    /**
     * Binding starts only while MainService is not bound, and goes through PreferencesService,
     * whose connection binds MainService; bindService's result is kept in preferencesBound so
     * onDestroy can unbind it.
     */
    @Override
    public void onResume() {
        try {
            if (!mainBound) {
                preferencesIntent = new Intent(this, PreferencesService.class);
                startForegroundService(preferencesIntent);
                preferencesBound = bindService(preferencesIntent, preferencesServiceConnection, Context.BIND_AUTO_CREATE);
            }
        } catch (Exception e) {

        }
        // Runs on every resume and may call recreate when a look setting changed.
        loadPreferences();
        // On the first resume the service is not yet bound, so the connection callback applies the
        // scroll state instead.
        if (mainBound) {
            applyPendingScrollState();
        }
        super.onResume();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only the delete confirmation is handled here; a declined or cancelled request leaves the
        // tracks and the selection in place.
        if (requestCode == 1236) {

            if (resultCode == RESULT_OK){
                try {
                    // The confirmed ids are handed to the service and then cleared before this
                    // screen returns to the years list.
                    mainService.removeTracks(pendingDeleteIds);
                    pendingDeleteIds.clear();
                    returnToAllYears();
                    mainService.showToast(getApplicationContext(), getString(R.string.deleted_successfully), Toast.LENGTH_SHORT);
                } catch (Exception ex) {

                }
            }

        }

    }

    /**
     * Back goes through returnToAllYears instead of the default finish, so the scroll position is
     * handed back.
     */
    @Override
    public void onBackPressed() {
        returnToAllYears();
    }

}
