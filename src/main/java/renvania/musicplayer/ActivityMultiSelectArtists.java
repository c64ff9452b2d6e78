/*
 * Shows the device's songs grouped by performer, as a list or grid the user can select from, and
 * runs actions on the songs of the chosen performers. Startup is a chain of calls. onResume binds
 * PreferencesService. Its connection starts and binds MainService. MainService's connection
 * registers this activity as a listener, sets up the bars, builds the rows with loadArtists and
 * then applies the launching intent's extras. The selection is held twice: selectedItems holds the
 * chosen Playlist rows and selectedIds holds the song ids of those rows. Each action reads
 * selectedIds and then returns to ActivityAllArtists through returnToArtists. A timer also
 * refreshes the now-playing bar five times a second.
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

import app.model.Playlist;
import app.model.Playlist2;
import app.model.PlaylistListener;
import app.model.Song;
import app.model.SongViewHolder;
import app.ui.BaseActivity;
import app.ui.MediaUtils;
import app.ui.MultiSelectArtistAdapter;

import power.amp.musicplayer.pi.audioplayer.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Implements PlaylistListener so that MainService, once addListener has run, can call the
 * on*Changed methods below; each of them either reloads the rows, updates the bars or closes the
 * activity.
 */
public class ActivityMultiSelectArtists extends BaseActivity implements PlaylistListener {

    boolean loaded = false;
    /**
     * Last playback state seen by the refresh task; the play/pause icon is swapped only when the
     * service reports a different value.
     */
    boolean isPlaying = false;
    TextView headerText;
    TextView selectCountText;
    LinearLayout headerLayout;
    LinearLayout bottomLayout;
    LinearLayout rootLayout;
    ListView listView;
    GridView gridView;
    Parcelable listState;
    Parcelable gridState;
    /**
     * Copy of the service's track list, sorted by upper-cased title in loadArtists and then
     * grouped into artistItems.
     */
    ArrayList tracks;
    /**
     * One Playlist per performer name, in display order; the adapter, the index searches and the
     * "n / total" counter all use this list.
     */
    ArrayList artistItems;
    /**
     * Song ids of the selected performers, appended performer by performer with addAll and no
     * duplicate check; every play, queue, playlist, share and delete action reads this list.
     */
    ArrayList selectedIds;
    /**
     * Playlist rows currently selected, matched by name against artistItems rather than by object,
     * so a reload of artistItems keeps the selection valid.
     */
    ArrayList selectedItems;
    MultiSelectArtistAdapter artistAdapter;
    LayoutInflater inflater;
    Timer refreshTimer;
    TimerTask refreshTask;
    Handler handler;
    /**
     * Starts at -2 so that the first refresh tick, on reading any other id from the service, fills
     * the now-playing bar.
     */
    long currentSongId = -2;
    ImageView albumArtImage;
    ImageView playPauseImage;
    TextView songNameText;
    TextView artistNameText;
    AlertDialog menuDialog;
    AlertDialog playlistDialog;
    Intent mainServiceIntent;
    Intent preferencesServiceIntent;
    PreferencesService preferencesService;
    boolean mainBound = false;
    boolean preferencesBound = false;
    MainService mainService;
    /**
     * Each value has a last* twin holding what the activity was built with; checkPreferenceChanges
     * compares the pairs and recreates the activity when any pair differs.
     */
    int themeMode = 0, lastThemeMode = 0;
    /**
     * Index into backgroundDrawables returned by MediaUtils.applyAutoTheme in onCreate and read by
     * applyWindowColors.
     */
    int backgroundIndex = 0;
    int themeColorLight = 0, lastThemeColorLight = 0;
    int themeColorDark = 0, lastThemeColorDark = 0;
    float dayStartTime, lastDayStartTime;
    float dayEndTime, lastDayEndTime;
    boolean amoled, lastAmoled;
    int backgroundDrawables[] = new int[]{R.drawable.z_bk_1, R.drawable.z_bk_2, R.drawable.z_bk_3};
    SharedPreferences preferences;
    String language, lastLanguage;
    int appFont, lastAppFont;
    int textSize, lastTextSize;

    ViewPager viewPager;
    ArtistsPagerAdapter pagerAdapter;

    /**
     * Ids sent in the last delete request, kept until onActivityResult reports the outcome for
     * request code 1236.
     */
    ArrayList pendingDeleteIds;

    /**
     * Asks the system to delete the selected songs. MediaStore.createDeleteRequest shows the user
     * a confirmation, and the answer comes back to onActivityResult with request code 1236. Only
     * positive ids become content URIs. The rest are counted in a toast. For example, selectedIds
     * [5, -3, 7] gives URIs for 5 and 7 and a toast with the count 1.
     */
    private void requestDeleteSelectedFiles() {

        pendingDeleteIds = new ArrayList();
        pendingDeleteIds.addAll(selectedIds);
        // Ids of zero or less have no MediaStore row, so dropping them here keeps pendingDeleteIds
        // equal to the rows in the request that removeTracks later acts on.
        pendingDeleteIds.removeIf(id -> (Long) id <= 0);

        ArrayList<Uri> filesToDelete = new ArrayList<>();

        for (int i = 0; i < selectedIds.size(); i++)
            if ((Long) selectedIds.get(i) > 0) {
                filesToDelete.add(ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, (Long) selectedIds.get(i)));
            }

        // The size difference is the number of selected ids that were skipped.
        if (filesToDelete.size() != (selectedIds.size())) {
            mainService.showToastMessage(String.format(Locale.getDefault(), getString(R.string.no_write_permission_for_this_many_files), (selectedIds.size() - filesToDelete.size())));
        }

        // When no id is positive, no request is started and only the toast above is shown.
        if (filesToDelete.size() != 0) {

            // A subList over the whole list, that is, a view of all the URIs passed as a List.
            List<Uri> urisList = filesToDelete.subList(0, filesToDelete.size());

            PendingIntent pendingIntent = MediaStore.createDeleteRequest(getContentResolver(), urisList);

            try {
                // The request code must match the check in onActivityResult; if launching fails
                // the exception is caught and pendingDeleteIds stays filled.
                startIntentSenderForResult(pendingIntent.getIntentSender(), 1236,
                        null, 0, 0, 0);
            } catch (Exception e) {

            }
        }
    }

    /**
     * Second step of the startup chain. The order of calls matters: loadArtists must build
     * artistItems and the adapter before applyIntentExtras can restore the scroll position and
     * preselect a performer.
     */
    ServiceConnection mainServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            try {
                MainService.LocalBinder binder = (MainService.LocalBinder) service;
                mainService = binder.getService();
                mainBound = true;
                // Registers for the on*Changed callbacks; onDestroy removes this listener again.
                mainService.addListener(ActivityMultiSelectArtists.this);
            } catch (Exception e) {

            }
            // These run even when the cast above failed, in which case mainService stays null and
            // each call fails inside its own catch.
            updateHeaderVisibility();
            loadArtists();
            applyIntentExtras();
        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            // Only the flag is cleared; the mainService reference is kept, and onResume uses the
            // flag to decide whether to start the binding chain again.
            mainBound = false;
        }
    };

    /**
     * First step of the startup chain. MainService is bound only after this service has connected,
     * so preferencesService is set by the time loadArtists asks it for the display settings.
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
                // Starting the service before binding makes it a started service, so it keeps
                // running when this activity unbinds.
                mainServiceIntent = new Intent(getApplicationContext(), MainService.class);
                startForegroundService(mainServiceIntent);
                bindService(mainServiceIntent, mainServiceConnection, Context.BIND_AUTO_CREATE);
            } catch (Exception e) {

            }
        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            preferencesBound = false;
        }
    };

    /**
     * Adds every selected id to the playlist at the given index, then leaves the screen. A bad
     * index or a missing service throws, the exception is caught, and nothing is added.
     */
    public void addSelectedToPlaylistAt(int index) {
        try {
            // The index points into getSortedPlaylists as it stands at the time of the call.
            mainService.addSongsToPlaylist(((Playlist2) mainService.getSortedPlaylists().get(index)).getName(), selectedIds);
            // returnToArtists also finishes this activity, so a successful add ends multi-select
            // mode.
            returnToArtists();
        } catch (Exception e) {

        }
    }

    /**
     * Variant keyed by playlist name. It is used by the dialog chooser, whose rows carry the names
     * as tags.
     */
    public void addSelectedToPlaylistByName(String playlistName) {
        try {
            mainService.addSongsToPlaylist(playlistName, selectedIds);
            returnToArtists();
        } catch (Exception e) {

        }
    }

    /**
     * Appends the performer's row to selectedItems and all of that performer's song ids to
     * selectedIds. It does not check whether the performer is already selected, so callers either
     * check isArtistSelected first or clear both lists before a run of calls.
     */
    public void selectArtist(String artistName) {
        selectedItems.add(findArtistItem(artistName));
        selectedIds.addAll(mainService.songsToIds(mainService.getArtistSongs(artistName)));
    }

    /**
     * Pager adapter with a single page that holds either the shared listView or the shared
     * gridView; loadArtists creates it with a count of 1.
     */
    public class ArtistsPagerAdapter extends PagerAdapter {
        int pageCount;
        String[] pageTitles;

        /**
         * The count sets how many pages the ViewPager asks for; only position 0 has a view.
         */
        public ArtistsPagerAdapter(int count, String[] titles) {
            pageCount = count;
            pageTitles = titles;
        }

        @Override
        public int getCount() {
            return pageCount;
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            // instantiateItem returns the page view itself as the key object, so the match is by
            // identity.
            return view == ((View) o);
        }

        @Override
        public Object instantiateItem(ViewGroup viewGroup, int position) {
            // Page views are the same ListView and GridView objects on every load; they are added
            // at child index 0 of the pager.
            View view = createPageView(position);
            ((ViewPager) viewGroup).addView(view, 0);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup viewGroup, int position, Object object) {
            ((ViewPager) viewGroup).removeView((View) object);
        }

        /**
         * Picks the view by the service's current list type, so a pager adapter created after a
         * type change shows the other view.
         */
        public View createPageView(int position) {
            if (position == 0) {
                // mode 4 shows the artists in the grid, any other mode in the list
                if (mainService.getArtistsListType() == 4) {
                    return gridView;
                } else {
                    return listView;
                }
            }
            // Positions other than 0 have no page.
            return null;
        }
    }

    /**
     * Shows or hides the optional header and bottom bars from MainService flags; each lookup
     * re-reads the flag, and any missing view or service ends the method in the catch.
     */
    public void updateHeaderVisibility() {
        try {
            findViewById(R.id.extended_header_bar).setVisibility(mainService.isShowExtendedHeaderBar() ? View.VISIBLE : View.GONE);
            findViewById(R.id.header_2_divider).setVisibility(mainService.isShowExtendedHeaderBar() ? View.VISIBLE : View.GONE);
            // Opposite of the two lines above: the bottom margin of the header shows only when the
            // extended header is hidden.
            findViewById(R.id.header_margin_bottom).setVisibility(mainService.isShowExtendedHeaderBar() ? View.GONE : View.VISIBLE);
            findViewById(R.id.extended_bottom_bar).setVisibility(mainService.isShowExtendedBottomBar() ? View.VISIBLE : View.GONE);
            // The floating buttons show only when they are enabled and the extended header is
            // hidden.
            findViewById(R.id.floating_buttons_container).setVisibility((!mainService.isShowExtendedHeaderBar() && mainService.isShowFloatingButtonsInLists()) ? View.VISIBLE : View.GONE);
            findViewById(R.id.bottom_1_divider).setVisibility(mainService.isShowExtendedBottomBar() ? View.VISIBLE : View.GONE);

        } catch (Exception e) {

        }
    }

    /**
     * Re-reads the appearance settings on each resume. Theme, locale, font and text size are
     * applied in onCreate before the layout is inflated, so a changed value only takes effect
     * through recreate(). For example, a text size going from 100 to 110 differs from lastTextSize
     * and recreates the screen. The defaults here match the ones in onCreate, so missing keys
     * never cause a recreate.
     */
    public void checkPreferenceChanges() {
        try {
            themeMode = preferences.getInt("theme", 0);
            themeColorLight = preferences.getInt("theme_color_light", 0);
            themeColorDark = preferences.getInt("theme_color_dark", 0);
            language = preferences.getString("language", "system");
            appFont = preferences.getInt("app_font", 0);
            textSize = preferences.getInt("app_text_size", 100);
            dayStartTime = preferences.getFloat("day_start_time", 8.0f);
            dayEndTime = preferences.getFloat("day_end_time", 20.0f);
            amoled = preferences.getBoolean("use_amoled_in_day_night_mode", false);
            // Window colors are reapplied on every call, whether or not anything changed.
            applyWindowColors(this);
            // lastLanguage is set in onCreate from getString with a non-null default, so equals
            // can be called on it here.
            if (lastThemeMode != themeMode ||
                    lastThemeColorLight != themeColorLight ||
                    lastAppFont != appFont ||
                    !lastLanguage.equals(language) ||
                    lastThemeColorDark != themeColorDark ||
                    lastDayStartTime != dayStartTime ||
                    lastTextSize != textSize ||
                    lastDayEndTime != dayEndTime ||
                    lastAmoled != amoled) {

                // The last* values are updated before recreate(), so the next resume of this same
                // instance does not trigger another recreate.
                lastThemeMode = themeMode;
                lastThemeColorLight = themeColorLight;
                lastThemeColorDark = themeColorDark;

                lastDayStartTime = dayStartTime;
                lastDayEndTime = dayEndTime;

                lastAmoled = amoled;

                lastAppFont = appFont;
                lastLanguage = language;
                lastTextSize = textSize;

                recreate();
            }
        } catch (Exception e) {

        }
    }

    /**
     * Opens a dialog that asks for a name and creates a playlist from the selected ids. The name
     * is trimmed first, so "  Mix  " becomes "Mix". A name that is blank after trimming shows a
     * toast instead and creates nothing.
     */
    public void showCreatePlaylistDialog() {
        try {
            LinearLayout layout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.layout_dialog_create_playlist, null);

            EditText editText = (EditText) layout.findViewById(R.id.edit_text);

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setView(layout);

            builder.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    String name = editText.getText().toString().trim();
                    if (!name.isEmpty()) {
                        // On success the screen is left through returnToArtists, which ends
                        // multi-select mode.
                        mainService.createPlaylistWithSongs(selectedIds, name);
                        returnToArtists();
                    } else {
                        try {
                            mainService.showToast(getApplicationContext(), getString(R.string.empty_name), Toast.LENGTH_SHORT);
                        } catch (Exception e) {

                        }
                    }
                    // The dialog closes in both branches, so after an empty name the user must
                    // open it again.
                    dialog.cancel();
                }
            });

            builder.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Cancel only closes the dialog; the selection is kept.
                    dialog.cancel();
                }
            });

            builder.show();

        } catch (Exception e) {

        }
    }

    /**
     * Leaves multi-select mode and hands ActivityAllArtists the scroll position of whichever view
     * is shown. It passes the first visible position as tmp1, the pixel top of the first child as
     * tmp2 and the view's saved state as tmp5, plus the marker "multiselect_artists".
     * REORDER_TO_FRONT brings an existing instance forward rather than creating a new one.
     */
    public void returnToArtists() {
        try {
            int tmp1 = 0;
            int tmp2 = 0;
            Parcelable tmp5 = null;
            // List type 4 means the grid is the visible view, the same test used by the pager
            // adapter.
            if (mainService.getArtistsListType() == 4) {
                tmp1 = gridView.getFirstVisiblePosition();
                // With no rows visible getChildAt(0) is null, the exception skips startActivity,
                // and only finish() below runs.
                tmp2 = gridView.getChildAt(0).getTop();
                tmp5 = gridView.onSaveInstanceState();
            } else {
                tmp1 = listView.getFirstVisiblePosition();
                // The top can be negative when the first row is partly scrolled off; the receiving
                // screen can pass it to setSelectionFromTop as it stands.
                tmp2 = listView.getChildAt(0).getTop();
                tmp5 = listView.onSaveInstanceState();
            }
            Intent intent = new Intent(getApplicationContext(), ActivityAllArtists.class);
            try {
                intent.putExtra("tmp1", tmp1);
                intent.putExtra("tmp2", tmp2);
                intent.putExtra("tmp5", tmp5);
                intent.putExtra("intent_extra", "multiselect_artists");
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            } catch (Exception e) {

            }
            startActivity(intent);
        } catch (Exception e) {

        }
        // finish() sits outside the try, so this activity closes even when building or starting
        // the intent failed.
        finish();
    }

    /**
     * Appends the selected songs to the end of the queue, then leaves. The empty check uses
     * selectedItems, but the ids sent come from selectedIds, copied into a long[] because
     * enqueueAllLast takes a primitive array.
     */
    public void addSelectedItemsToQueue(View view) {
        try {
            if (selectedItems.size() > 0) {
                long idsArray[] = new long[selectedIds.size()];
                for (int i = 0; i < selectedIds.size(); i++) {
                    // Each element is a boxed Long; the cast unboxes it, and any other element
                    // type throws into the catch.
                    idsArray[i] = (long) selectedIds.get(i);
                }
                mainService.enqueueAllLast(idsArray);
                returnToArtists();
            } else {
                mainService.showToast(getApplicationContext(), getResources().getString(R.string.no_artist_selected), Toast.LENGTH_SHORT);
            }
        } catch (Exception e) {

        }
    }

    /**
     * Toggles one performer row when it is tapped. The name comes from the row's SongViewHolder
     * tag. The row's background and check mark are changed in place rather than through
     * notifyDataSetChanged. The counter is then refreshed, for example to "3 / 40".
     */
    public void artistClicked(View view) {
        try {
            String artistName = ((SongViewHolder) view.getTag()).name;
            if (isArtistSelected(artistName)) {
                // deselectArtist removes the performer's song ids with removeAll, so ids that
                // another selected performer also holds are dropped too; rebuildSelection below
                // puts them back.
                deselectArtist(artistName);
                ((LinearLayout) view.findViewById(R.id.selector)).setBackgroundResource(R.color.multiUnselectedColor);
                ((ImageView) view.findViewById(R.id.check_box_img)).setVisibility(View.GONE);
            } else {
                // The grid uses a drawable background for a selected cell; the list uses a plain
                // color.
                selectArtist(artistName);
                ((LinearLayout) view.findViewById(R.id.selector)).setBackgroundResource(mainService.getArtistsListType() == 4 ? R.drawable.z_view_bk14 : R.color.multiSelectedColor);
                ((ImageView) view.findViewById(R.id.check_box_img)).setVisibility(View.VISIBLE);
            }
            // Re-derives both selection lists in display order after every toggle, so selectedIds
            // always follows the list order rather than the tap order.
            rebuildSelection();
            selectCountText.setText(String.format(Locale.getDefault(), "%d / %d", selectedItems.size(), artistItems.size()));
            // With the service's cancel-on-zero setting on, unselecting the last performer leaves
            // multi-select mode.
            if (mainService.isCancelSelectionModeOnZero() && selectedItems.size() == 0) {
                returnToArtists();
            }
        } catch (Exception e) {

        }
    }

    /**
     * Returns the display index of the first selected performer, or -1 when none is selected; for
     * selections at indexes 3 and 9 it returns 3.
     */
    public int findFirstSelectedIndex() {
        int index = -1;
        for (int i = 0; i < artistItems.size(); i++) {
            String name = ((Playlist) artistItems.get(i)).getName();
            if (!isArtistSelected(name)) {
                continue;
            } else {
                index = i;
                break;
            }
        }
        return index;
    }

    /**
     * The back button in the header takes the same exit path as the system back key.
     */
    public void backButtonClicked(View view) {
        returnToArtists();
    }

    /**
     * Tapping the now-playing bar opens the player screen.
     */
    public void bottomClicked(View view) {
        openNowPlaying();
    }

    /**
     * Linear search of artistItems by exact name that returns the first match or null. loadArtists
     * relies on it to merge songs under one row, and because the match is case sensitive, "abba"
     * and "ABBA" become two rows.
     */
    public Playlist findArtistItem(String artistName) {
        Playlist item = null;
        for (int i = 0; i < artistItems.size(); i++)
            if (((Playlist) artistItems.get(i)).getName().equals(artistName)) {
                item = (Playlist) artistItems.get(i);
                break;
            }
        return item;
    }

    /**
     * Guards the delete action: with nothing selected it shows a toast and returns, otherwise it
     * starts the system delete request.
     */
    public void checkAndDeleteSelectedItems(View view) {
        try {
            if (selectedItems.size() == 0) {
                try {
                    mainService.showToast(getApplicationContext(), getResources().getString(R.string.no_artist_selected), Toast.LENGTH_SHORT);
                } catch (Exception e) {

                }
                return;
            }
            requestDeleteSelectedFiles();
        } catch (Exception e) {

        }
    }

    /**
     * A shuffle change closes this screen through finish() alone, without passing the scroll
     * position back as returnToArtists does.
     */
    @Override
    public void onShuffleChanged(boolean isShuffleEnabled) {
        finish();
    }

    /**
     * Mirror of findFirstSelectedIndex that scans from the end; for selections at 3 and 9 it
     * returns 9, and -1 when none is selected.
     */
    public int findLastSelectedIndex() {
        int index = -1;
        for (int i = artistItems.size() - 1; i >= 0; i--) {
            String name = ((Playlist) artistItems.get(i)).getName();
            if (!isArtistSelected(name)) {
                continue;
            } else {
                index = i;
                break;
            }
        }
        return index;
    }

    /**
     * Clears both selection lists and redraws all rows. Unlike artistClicked, it stays on this
     * screen even when the cancel-on-zero setting is on.
     */
    public void deSelectAllItems(View view) {
        try {
            selectedItems.clear();
            selectedIds.clear();
            ((MultiSelectArtistAdapter) artistAdapter).notifyDataSetChanged();
            // The counter shows "0 / n" after the clear.
            selectCountText.setText(String.format(Locale.getDefault(), "%d / %d", selectedItems.size(), artistItems.size()));

        } catch (Exception e) {

        }
    }

    /**
     * Finds a selected row by exact name, or returns null; isArtistSelected and rebuildSelection
     * are built on this lookup.
     */
    public Playlist findSelectedItem(String artistName) {
        Playlist item = null;
        for (int i = 0; i < selectedItems.size(); i++)
            if (((Playlist) selectedItems.get(i)).getName().equals(artistName)) {
                item = (Playlist) selectedItems.get(i);
                break;
            }
        return item;
    }

    /**
     * Reloads the rows only for the action "refresh_artists_and_composers"; a null action throws
     * and is caught.
     */
    public void handleRefreshAction(String action) {
        try {
            if (action.equals("refresh_artists_and_composers")) {
                loadArtists();
            }
        } catch (Exception e) {

        }
    }

    public boolean isArtistSelected(String artistName) {
        return findSelectedItem(artistName) != null;
    }

    /**
     * Rebuilds the selection from the current list. It keeps the selected performers still present
     * in artistItems, in display order, and selects them again so that selectedIds is refilled
     * from the service. For example, a list [A, B, C] with taps C then A ends with selectedItems
     * [A, C] and the ids of A before those of C. Selected names that are missing from artistItems
     * are dropped.
     */
    public void rebuildSelection() {
        try {
            // The snapshot is taken before the clear, because findSelectedItem reads
            // selectedItems.
            ArrayList<Playlist> itemsOrdered = new ArrayList<Playlist>();
            for (int i = 0; i < artistItems.size(); i++) {
                String artistName = ((Playlist) artistItems.get(i)).getName();
                if (findSelectedItem(artistName) != null) {
                    itemsOrdered.add((Playlist) artistItems.get(i));
                }
            }
            selectedItems.clear();
            selectedIds.clear();
            for (int i = 0; i < itemsOrdered.size(); i++) {
                selectArtist(itemsOrdered.get(i).getName());
            }
        } catch (Exception e) {

        }
    }

    /**
     * Rebuilds the performer rows from the service's tracks. It saves the scroll state of both
     * views, then groups the title-sorted songs into one Playlist per name and sorts the rows by
     * name. It then re-sorts them by the service's chosen key. Collections.sort is stable, so rows
     * that tie on that key keep their name order; two performers with the same track count stay
     * alphabetical. Finally it gives both views a new adapter and restores their scroll state.
     */
    public void loadArtists() {
        try {
            // The state is saved before the adapter is replaced, so a reload triggered by a
            // service callback keeps the user's place.
            listState = listView.onSaveInstanceState();
            gridState = gridView.onSaveInstanceState();
        } catch (Exception e) {

        }
        // A new pager adapter makes the pager ask createPageView again, which picks the list or
        // the grid from the current list type.
        pagerAdapter = new ArtistsPagerAdapter(1, new String[]{getString(R.string.artists)});
        viewPager.setAdapter(pagerAdapter);
        try {
            // Songs are sorted by upper-cased title first. Tracks are therefore added to each
            // artist in title order, and an artist's Playlist takes the album id of its first
            // song in that order.
            tracks = new ArrayList<Song>();
            // The tracks are copied into a new list so that sorting does not reorder the service's
            // own list.
            tracks.addAll(mainService.getTracks());
            Collections.sort(tracks, new Comparator() {
                @Override
                public int compare(Object obj, Object obj1) {
                    return compareByTitle((Song) obj, (Song) obj1);
                }

                public int compareByTitle(Song track1, Song track2) {
                    return track1.getTitle().toUpperCase().compareTo(track2.getTitle().toUpperCase());
                }
            });
        } catch (Exception e) {

        }
        try {
            artistItems = new ArrayList<Playlist>();
            for (int i = 0; i < tracks.size(); i++) {
                // With the split setting on, one song can yield several names, and the song is
                // then added to each of those performers' rows.
                ArrayList artistNames = ((Song) tracks.get(i)).getArtistList(mainService.isSplitArtists());
                for (int k = 0; k < artistNames.size(); k++) {
                    if (findArtistItem((String) artistNames.get(k)) != null)
                        findArtistItem((String) artistNames.get(k)).addTrack((Song) tracks.get(i), mainService.isSplitAlbums());
                    else {
                        Playlist item = new Playlist(((Song) tracks.get(i)).getAlbumId(), (String) artistNames.get(k));
                        item.addTrack((Song) tracks.get(i), mainService.isSplitAlbums());
                        artistItems.add(item);
                    }
                }
            }
            // Base order is the upper-cased name, so case does not affect position; any key not
            // matched below leaves this order.
            Collections.sort(artistItems, new Comparator() {
                @Override
                public int compare(Object obj, Object obj1) {
                    return compareByName((Playlist) obj, (Playlist) obj1);
                }

                public int compareByName(Playlist item1, Playlist item2) {
                    return item1.getName().toUpperCase().compareTo(item2.getName().toUpperCase());
                }
            });
            // The service's sort key picks a second sort, and each branch compares one measure of
            // the rows.
            String composerSortKey = mainService.getSortArtists();
            if (composerSortKey.equals("name_inverse")) {
                // Upper-cased name, descending.
                Collections.sort(artistItems, new Comparator() {
                    @Override
                    public int compare(Object obj, Object obj1) {
                        return compareByNameInverse((Playlist) obj, (Playlist) obj1);
                    }

                    public int compareByNameInverse(Playlist item1, Playlist item2) {
                        return item2.getName().toUpperCase().compareTo(item1.getName().toUpperCase());
                    }
                });
            } else if (composerSortKey.equals("genre")) {
                // Upper-cased first genre, ascending; rows with the same first genre stay in name
                // order.
                Collections.sort(artistItems, new Comparator() {
                    @Override
                    public int compare(Object obj, Object obj1) {
                        return compareByGenre((Playlist) obj, (Playlist) obj1);
                    }

                    public int compareByGenre(Playlist item1, Playlist item2) {
                        return item1.getFirstGenre().toUpperCase().compareTo(item2.getFirstGenre().toUpperCase());
                    }
                });
            } else if (composerSortKey.equals("genre_inverse")) {
                // Upper-cased first genre, descending.
                Collections.sort(artistItems, new Comparator() {
                    @Override
                    public int compare(Object obj, Object obj1) {
                        return compareByGenreInverse((Playlist) obj, (Playlist) obj1);
                    }

                    public int compareByGenreInverse(Playlist item1, Playlist item2) {
                        return item2.getFirstGenre().toUpperCase().compareTo(item1.getFirstGenre().toUpperCase());
                    }
                });
            } else if (composerSortKey.equals("date")) {
                // Ascending by earliest time. The descending branch below uses the latest time
                // instead, so a performer with songs at times 10 and 50 sorts by 10 here and by 50
                // there.
                Collections.sort(artistItems, new Comparator() {
                    @Override
                    public int compare(Object obj, Object obj1) {
                        return compareByDate((Playlist) obj, (Playlist) obj1);
                    }

                    public int compareByDate(Playlist item1, Playlist item2) {
                        return (int) (item1.getEarliestTime() - item2.getEarliestTime());
                    }
                });
            } else if (composerSortKey.equals("date_inverse")) {
                // Descending by latest time, not by earliest time reversed.
                Collections.sort(artistItems, new Comparator() {
                    @Override
                    public int compare(Object obj, Object obj1) {
                        return compareByDateInverse((Playlist) obj, (Playlist) obj1);
                    }

                    public int compareByDateInverse(Playlist item1, Playlist item2) {
                        return (int) (item2.getLatestTime() - item1.getLatestTime());
                    }
                });
            } else if (composerSortKey.equals("year")) {
                // Ascending by the smallest year among the performer's songs.
                Collections.sort(artistItems, new Comparator() {
                    @Override
                    public int compare(Object obj, Object obj1) {
                        return compareByYear((Playlist) obj, (Playlist) obj1);
                    }

                    public int compareByYear(Playlist item1, Playlist item2) {
                        return item1.getMinYear() - item2.getMinYear();
                    }
                });
            } else if (composerSortKey.equals("year_inverse")) {
                // Descending by the largest year, so the two year orders use different years for
                // the same row.
                Collections.sort(artistItems, new Comparator() {
                    @Override
                    public int compare(Object obj, Object obj1) {
                        return compareByYearInverse((Playlist) obj, (Playlist) obj1);
                    }

                    public int compareByYearInverse(Playlist item1, Playlist item2) {
                        return item2.getMaxYear() - item1.getMaxYear();
                    }
                });
            } else if (composerSortKey.equals("duration")) {
                // Ascending by the total duration of the performer's songs.
                Collections.sort(artistItems, new Comparator() {
                    @Override
                    public int compare(Object obj, Object obj1) {
                        return compareByDuration((Playlist) obj, (Playlist) obj1);
                    }

                    public int compareByDuration(Playlist item1, Playlist item2) {
                        return (int) (item1.getTotalDuration() - item2.getTotalDuration());
                    }
                });
            } else if (composerSortKey.equals("duration_inverse")) {
                // Descending by total duration.
                Collections.sort(artistItems, new Comparator() {
                    @Override
                    public int compare(Object obj, Object obj1) {
                        return compareByDurationInverse((Playlist) obj, (Playlist) obj1);
                    }

                    public int compareByDurationInverse(Playlist item1, Playlist item2) {
                        return (int) (item2.getTotalDuration() - item1.getTotalDuration());
                    }
                });
            } else if (composerSortKey.equals("tracks_count")) {
                // Ascending by the number of songs under the performer.
                Collections.sort(artistItems, new Comparator() {
                    @Override
                    public int compare(Object obj, Object obj1) {
                        return compareByTracksCount((Playlist) obj, (Playlist) obj1);
                    }

                    public int compareByTracksCount(Playlist item1, Playlist item2) {
                        return item1.getTrackCount() - item2.getTrackCount();
                    }
                });
            } else if (composerSortKey.equals("tracks_count_inverse")) {
                // Descending by the number of songs.
                Collections.sort(artistItems, new Comparator() {
                    @Override
                    public int compare(Object obj, Object obj1) {
                        return compareByTracksCountInverse((Playlist) obj, (Playlist) obj1);
                    }

                    public int compareByTracksCountInverse(Playlist item1, Playlist item2) {
                        return item2.getTrackCount() - item1.getTrackCount();
                    }
                });
            } else if (composerSortKey.equals("albums_count")) {
                // Ascending by the number of albums under the performer.
                Collections.sort(artistItems, new Comparator() {
                    @Override
                    public int compare(Object obj, Object obj1) {
                        return compareByAlbumsCount((Playlist) obj, (Playlist) obj1);
                    }

                    public int compareByAlbumsCount(Playlist item1, Playlist item2) {
                        return item1.getAlbumCount() - item2.getAlbumCount();
                    }
                });
            } else if (composerSortKey.equals("albums_count_inverse")) {
                // Descending by the number of albums.
                Collections.sort(artistItems, new Comparator() {
                    @Override
                    public int compare(Object obj, Object obj1) {
                        return compareByAlbumsCountInverse((Playlist) obj, (Playlist) obj1);
                    }

                    public int compareByAlbumsCountInverse(Playlist item1, Playlist item2) {
                        return item2.getAlbumCount() - item1.getAlbumCount();
                    }
                });
            }
        } catch (Exception e) {

        }
        try {
            // One adapter serves both views, so switching the list type needs no second data set.
            // It takes the list type, the display settings from PreferencesService and two flags
            // from MainService; if either service is missing, the old adapter stays in place.
            artistAdapter = new MultiSelectArtistAdapter(this, artistItems, mainService.getArtistsListType(), preferencesService.getArtistsDisplaySettings(), mainService.isLoadArtistImagesInLists(), mainService.isExtraSpacingInListMenu());
            listView.setAdapter(artistAdapter);
            gridView.setAdapter(artistAdapter);
        } catch (Exception e) {

        }
        try {
            // Restores the positions saved at the top of this method, after the new adapter is
            // set.
            listView.onRestoreInstanceState(listState);
            gridView.onRestoreInstanceState(gridState);
        } catch (Exception e) {

        }
    }

    /**
     * A repeat change rebuilds the rows. The selection lists are not cleared, and since they are
     * matched by name, the selection carries over to the new rows.
     */
    @Override
    public void onRepeatChanged(boolean repeat) {
        loadArtists();
    }

    /**
     * Removes the first selected row with this name and every occurrence of the performer's song
     * ids. removeAll also drops ids that another selected performer contributed, which is why
     * artistClicked calls rebuildSelection afterwards.
     */
    public void deselectArtist(String artistName) {
        for (int i = 0; i < selectedItems.size(); i++)
            if (((Playlist) selectedItems.get(i)).getName().equals(artistName)) {
                selectedItems.remove(i);
                break;
            }
        selectedIds.removeAll(mainService.songsToIds(mainService.getArtistSongs(artistName)));
    }

    /**
     * A loop change only re-applies the bar visibility from the service flags.
     */
    @Override
    public void onLoopChanged(boolean loop) {
        updateHeaderVisibility();
    }

    /**
     * Applies the extras from the intent that opened or reused this screen. tmp1 is a scroll
     * position and tmp2 a pixel offset; tmp3 names a performer to preselect. The extras are
     * removed right after they are read, because onResume calls this again while bound, and a
     * second pass would otherwise jump back to the old position.
     */
    public void applyIntentExtras() {
        try {
            int tmp1 = getIntent().getIntExtra("tmp1", -1);
            int tmp2 = getIntent().getIntExtra("tmp2", -1);
            Parcelable tmp5 = getIntent().getParcelableExtra("tmp5");
            String selectedArtist = getIntent().getStringExtra("tmp3");
            getIntent().removeExtra("tmp1");
            getIntent().removeExtra("tmp2");
            getIntent().removeExtra("tmp3");
            getIntent().removeExtra("tmp5");
            getIntent().removeExtra("intent_extra");
            // -1 means the caller sent no position; the offset may take any value. The grid
            // restores only the first visible item; the list also restores the pixel offset of
            // its top row.
            if (tmp1 != -1) {
                if (mainService.getArtistsListType() == 4) {
                    ((GridView) gridView).setSelection(tmp1);
                } else {
                    ((ListView) listView).setSelectionFromTop(tmp1, tmp2);
                }
            }
            // The check prevents a second selectArtist call for a performer already selected,
            // which would append its ids twice.
            if (selectedArtist != null && !isArtistSelected(selectedArtist)) {
                selectArtist(selectedArtist);
                artistAdapter.notifyDataSetChanged();
                // The counter is set here because the preselection does not go through
                // artistClicked.
                selectCountText.setText(String.format(Locale.getDefault(), "%d / %d", selectedItems.size(), artistItems.size()));
            }
        } catch (Exception e) {

        }
    }

    /**
     * Sets the status bar and navigation bar colors from resources and the window background from
     * backgroundDrawables. If backgroundIndex is outside 0 to 2 the lookup throws and is caught,
     * so the bars are colored but the background is left as it was.
     */
    public void applyWindowColors(Activity context) {
        try {
            int topStatusBarColor = 0;
            int midStatusBarColor = 0;
            int bottomNavColor = 0;
            Window window = context.getWindow();
            // Without this flag, the system bar colors set below are not drawn by the window.
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            topStatusBarColor = context.getResources().getColor(R.color.topStatusBarColorMax);
            window.setStatusBarColor(topStatusBarColor);
            bottomNavColor = context.getResources().getColor(R.color.bottomNavColorMax);
            window.setNavigationBarColor(bottomNavColor);
            // The value read here is a drawable resource id, which is then passed to
            // setBackgroundDrawableResource.
            midStatusBarColor = backgroundDrawables[backgroundIndex];
            window.setBackgroundDrawableResource(midStatusBarColor);
        } catch (Exception e) {

        }
    }

    /**
     * Opens the action menu as a dialog. Each row runs one action and then closes the dialog.
     * menuDialog is assigned from builder.show() at the end, before any row can be tapped, so the
     * listeners can close it.
     */
    public void menuButtonClicked(View view) {
        try {
            LinearLayout layout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.layout_dialog_menu_multi_select_artists, null);
            View.OnClickListener listener;

            LinearLayout play = (LinearLayout) layout.findViewById(R.id.play);
            LinearLayout enqueueNext = (LinearLayout) layout.findViewById(R.id.enqueue_next);
            LinearLayout enqueueLast = (LinearLayout) layout.findViewById(R.id.enqueue_last);
            LinearLayout addToPlaylist = (LinearLayout) layout.findViewById(R.id.add_to_playlist);
            LinearLayout share = (LinearLayout) layout.findViewById(R.id.share);
            LinearLayout delete = (LinearLayout) layout.findViewById(R.id.delete);
            LinearLayout selectAll = (LinearLayout) layout.findViewById(R.id.select_all);
            LinearLayout deSelectAll = (LinearLayout) layout.findViewById(R.id.deselect_all);
            LinearLayout selectRange = (LinearLayout) layout.findViewById(R.id.select_range);
            LinearLayout selectInverse = (LinearLayout) layout.findViewById(R.id.select_inverse);

            listener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    playSelectedItems(null);
                    menuDialog.cancel();
                }
            };
            play.setOnClickListener(listener);

            listener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    playSelectedItemsNext(null);
                    menuDialog.cancel();
                }
            };
            enqueueNext.setOnClickListener(listener);

            listener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    addSelectedItemsToQueue(null);
                    menuDialog.cancel();
                }
            };
            enqueueLast.setOnClickListener(listener);

            listener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Passes the menu button that opened the dialog, not the tapped row; the
                    // dialog chooser does not use its view argument.
                    openPlaylistChooserSelectedItems(view);
                    menuDialog.cancel();
                }
            };
            addToPlaylist.setOnClickListener(listener);

            listener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    shareSelectedItems(null);
                    menuDialog.cancel();
                }
            };
            share.setOnClickListener(listener);

            listener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    checkAndDeleteSelectedItems(null);
                    menuDialog.cancel();
                }
            };
            delete.setOnClickListener(listener);

            listener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectAllItems(null);
                    menuDialog.cancel();
                }
            };
            selectAll.setOnClickListener(listener);

            listener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    deSelectAllItems(null);
                    menuDialog.cancel();
                }
            };
            deSelectAll.setOnClickListener(listener);

            listener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectInterval(null);
                    menuDialog.cancel();
                }
            };
            selectRange.setOnClickListener(listener);

            listener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectInverse(null);
                    menuDialog.cancel();
                }
            };
            selectInverse.setOnClickListener(listener);

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setView(layout);

            menuDialog = builder.show();
        } catch (Exception e) {

        }
    }

    /**
     * Popup form of the same action menu, keyed by menu item id. Every click is reported as
     * handled, including ids with no branch.
     */
    public void menuButtonPopupClicked(View view) {
        try {
            PopupMenu menu = new PopupMenu(this, view);
            MenuInflater inflater = getMenuInflater();
            PopupMenu.OnMenuItemClickListener listener;
            inflater.inflate(R.menu.menu_multi_select_artists, menu.getMenu());
            menu.show();
            listener = new PopupMenu.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem menuitem) {
                    try {
                        if (menuitem.getItemId() == R.id.select_all) {
                            selectAllItems(null);
                        } else if (menuitem.getItemId() == R.id.deselect_all) {
                            deSelectAllItems(null);
                        } else if (menuitem.getItemId() == R.id.select_interval) {
                            selectInterval(null);
                        } else if (menuitem.getItemId() == R.id.select_inverse) {
                            selectInverse(null);
                        } else if (menuitem.getItemId() == R.id.play_selected) {
                            playSelectedItems(null);
                        } else if (menuitem.getItemId() == R.id.play_selected_next) {
                            playSelectedItemsNext(null);
                        } else if (menuitem.getItemId() == R.id.add_selected_to_queue) {
                            addSelectedItemsToQueue(null);
                        } else if (menuitem.getItemId() == R.id.add_selected_to_playlist) {
                            openPlaylistChooserSelectedItems(view);
                        } else if (menuitem.getItemId() == R.id.share_selected) {
                            shareSelectedItems(null);
                        } else if (menuitem.getItemId() == R.id.delete_selected) {
                            checkAndDeleteSelectedItems(null);
                        }
                    } catch (Exception e) {

                    }
                    return true;
                }
            };
            menu.setOnMenuItemClickListener(listener);

        } catch (Exception e) {

        }
    }

    /**
     * The sort key itself is passed as the action, so only the value
     * "refresh_artists_and_composers" reloads the rows.
     */
    @Override
    public void onSortChanged(String sortKey) {
        handleRefreshAction(sortKey);
    }

    /**
     * Opens the player screen; REORDER_TO_FRONT brings an existing instance forward instead of
     * stacking a new one.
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

    /**
     * The next and previous buttons only forward to the service; the bar picks up the new song on
     * the next refresh tick.
     */
    public void nextButtonClicked(View view) {
        try {
            mainService.playNext();
        } catch (Exception e) {

        }
    }

    /**
     * Handles the answer to the delete request. Only an OK for code 1236 tells the service to
     * remove the pending ids, clears them, leaves the screen and shows a toast. A cancel changes
     * nothing, and the ids stay until the next request replaces them.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // result of the delete request started in requestDeleteSelectedFiles
        if (requestCode == 1236) {
            if (resultCode == RESULT_OK) {
                try {
                    // removeTracks runs only after the user confirmed, and it receives exactly the
                    // positive ids that were in the request.
                    mainService.removeTracks(pendingDeleteIds);
                    pendingDeleteIds.clear();
                    returnToArtists();
                    mainService.showToast(getApplicationContext(), getString(R.string.deleted_successfully), Toast.LENGTH_SHORT);
                } catch (Exception e) {

                }
            }
        }
    }

    /**
     * Back always goes through returnToArtists, so the artists screen receives the scroll
     * position.
     */
    @Override
    public void onBackPressed() {
        returnToArtists();
    }

    /**
     * Reads and applies the appearance settings before super.onCreate and setContentView, so the
     * theme, locale, font and text size affect the inflated layout. The values also seed the last*
     * fields that checkPreferenceChanges compares against. The list and grid are inflated without
     * a parent and are attached later by the pager. The services are not bound here; onResume
     * starts that chain.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        try {
            preferences = getApplicationContext().getSharedPreferences("my_settings", MODE_PRIVATE);
            language = (lastLanguage = preferences.getString("language", "system"));
            appFont = (lastAppFont = preferences.getInt("app_font", 0));
            textSize = (lastTextSize = preferences.getInt("app_text_size", 100));
            themeMode = (lastThemeMode = preferences.getInt("theme", 0));
            themeColorLight = (lastThemeColorLight = preferences.getInt("theme_color_light", 0));
            themeColorDark = (lastThemeColorDark = preferences.getInt("theme_color_dark", 0));

            dayStartTime = (lastDayStartTime = preferences.getFloat("day_start_time", 8.0f));
            dayEndTime = (lastDayEndTime = preferences.getFloat("day_end_time", 20.0f));
            final boolean useAmoled = amoled = (lastAmoled = preferences.getBoolean("use_amoled_in_day_night_mode", false));
            // applyAutoTheme returns the background index that applyWindowColors later uses.
            backgroundIndex = MediaUtils.applyAutoTheme(this, themeMode, dayStartTime, dayEndTime, themeColorLight, themeColorDark, useAmoled);
            MediaUtils.setAppLocale(this, language);
            MediaUtils.applyFontStyle(this, appFont);
            MediaUtils.applyTextSizeStyle(this, textSize);
        } catch (Exception e) {

        }

        // super.onCreate comes after the theme is applied, so the theme is in place when the
        // activity's window and layout are set up.
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_multi_select_artists);

        rootLayout = (LinearLayout) findViewById(R.id.root);
        headerLayout = (LinearLayout) findViewById(R.id.header);
        bottomLayout = (LinearLayout) findViewById(R.id.bottom);

        headerText = (TextView) findViewById(R.id.header_txt);
        selectCountText = (TextView) findViewById(R.id.select_count_txt);
        inflater = LayoutInflater.from(this);
        // Both views are kept for the activity's lifetime; ArtistsPagerAdapter shows one of them,
        // and loadArtists gives both the same adapter.
        listView = (ListView) inflater.inflate(R.layout.listview, null);
        gridView = (GridView) inflater.inflate(R.layout.gridview_small, null);
        viewPager = findViewById(R.id.viewpager);
        try {
            // The selection lists exist before any service connects, so the actions and the
            // counter find empty lists rather than null.
            selectedIds = new ArrayList();
            selectedItems = new ArrayList();
        } catch (Exception e) {

        }

        // Now playing //
        albumArtImage = (ImageView) findViewById(R.id.album_art);
        songNameText = (TextView) findViewById(R.id.song_name);
        artistNameText = (TextView) findViewById(R.id.artist_name);
        playPauseImage = (ImageView) findViewById(R.id.play_pause);
        // Now playing Ends //

        refreshTimer = new Timer();
        // The Handler is created on the main thread, so the Runnable posted from the timer thread
        // touches views on the main thread.
        handler = new Handler();
        // Each tick compares the service's playback state and current track with the cached values
        // and updates the now-playing bar only when one of them changed.
        refreshTask = new TimerTask() {
            @Override
            public void run() {
                handler.post(new Runnable() {
                    @Override
                    public void run() {

                        try {
                            // Comparing with the cached isPlaying avoids setting the same icon on
                            // every tick.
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
                            // On a track change the title, performer and album art are refreshed,
                            // and the rows are redrawn through the adapter.
                            if (currentSongId != mainService.getCurrentTrackId()) {
                                currentSongId = mainService.getCurrentTrackId();
                                songNameText.setText(mainService.getCurrentTrackTitle());
                                artistNameText.setText(mainService.getArtistName());
                                albumArtImage.setImageBitmap(mainService.getAlbumArtBitmap(getApplicationContext()));
                                ((MultiSelectArtistAdapter) artistAdapter).notifyDataSetChanged();
                            }
                        } catch (Exception e) {

                        }
                    }
                });
            }
        };
        // The first run comes after 100 ms and later runs every 200 ms, until onDestroy cancels
        // the timer.
        refreshTimer.schedule(refreshTask, 100, 200);
    }

    /**
     * Undoes the startup work. The listener is removed, each connection is unbound once its bind
     * was requested, and the timer is stopped. Each step has its own try, so a failure in one does
     * not skip the others.
     */
    @Override
    public void onDestroy() {
        try {
            // Each connection is unbound on its own once its bind was requested, connected or not.
            if (mainService != null) {
                mainService.removeListener(this);
            }
            // mainServiceIntent is set only inside the preferences connection callback, so it is
            // non-null only after the bind to MainService was requested.
            if (mainServiceIntent != null) {
                unbindService(mainServiceConnection);
            }
            mainBound = false;
        } catch (Exception e) {

        }
        try {
            if (preferencesServiceIntent != null) {
                unbindService(preferencesServiceConnection);
            }
            preferencesBound = false;
        } catch (Exception e) {

        }
        try {
            // Cancelling the timer stops further ticks from posting work to views of a destroyed
            // activity.
            refreshTimer.cancel();
        } catch (Exception e) {

        }
        super.onDestroy();
    }

    /**
     * Replaces the stored intent so that applyIntentExtras in the following onResume reads the new
     * extras.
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
    public void onPause() {
        super.onPause();
    }

    /**
     * Starts the binding chain while MainService is not bound, then checks the appearance
     * settings. When MainService is already bound, its connection callback will not run again, so
     * the extras of a new intent are applied here directly.
     */
    @Override
    public void onResume() {

        try {
            if (!mainBound) {
                preferencesServiceIntent = new Intent(this, PreferencesService.class);
                startForegroundService(preferencesServiceIntent);
                bindService(preferencesServiceIntent, preferencesServiceConnection, Context.BIND_AUTO_CREATE);
            }
        } catch (Exception e) {

        }
        checkPreferenceChanges();
        if (mainBound) {
            applyIntentExtras();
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

    public void openArtistMenu(View view) {

    }

    /**
     * Popup form of the playlist chooser. It opens only when at least one performer is selected;
     * otherwise it shows a toast.
     */
    public void openPlaylistChooserPopupSelectedItems(View view) {
        try {
            if (selectedItems.size() > 0) {
                PopupMenu menu = new PopupMenu(this, view);
                MenuInflater inflater = getMenuInflater();
                PopupMenu.OnMenuItemClickListener listener;
                inflater.inflate(R.menu.menu_add_to_playlist, menu.getMenu());
                try {
                    // Item ids 0 to n-1 are the playlist indexes in getSortedPlaylists; the
                    // make_playlist entry keeps its resource id from the menu file.
                    for (int i = 0; i < mainService.getSortedPlaylists().size(); i++) {
                        menu.getMenu().add(1, i, i + 1, ((Playlist2) mainService.getSortedPlaylists().get(i)).getName());
                    }
                } catch (Exception e) {

                }
                menu.show();
                listener = new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem menuitem) {
                        try {
                            if (menuitem.getItemId() == R.id.make_playlist) {
                                showCreatePlaylistDialog();
                            } else {
                                // The index is resolved against getSortedPlaylists at click time. An
                                // index that is out of range throws, the exception is caught, and
                                // nothing is added.
                                addSelectedToPlaylistAt(menuitem.getItemId());
                            }
                        } catch (Exception e) {

                        }
                        return true;
                    }
                };
                menu.setOnMenuItemClickListener(listener);
            } else {
                mainService.showToast(getApplicationContext(), getResources().getString(R.string.no_artist_selected), Toast.LENGTH_SHORT);
            }
        } catch (Exception e) {

        }
    }

    /**
     * Builds a dialog with a "new playlist" row and one text row per playlist, separated by
     * dividers. Each row's tag holds the playlist name, so a tap adds to that name even if the
     * playlist order changed after the dialog opened. playlistDialog is assigned after show(),
     * before any tap.
     */
    public void openPlaylistChooserSelectedItems(View view) {
        try {
            LayoutInflater inflater = LayoutInflater.from(this);
            LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.layout_dialog_menu_playlists_list, null);
            LinearLayout newPlaylist = (LinearLayout) layout.findViewById(R.id.new_playlist);
            LinearLayout container = (LinearLayout) layout.findViewById(R.id.items_container);
            View.OnClickListener listener;

            listener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showCreatePlaylistDialog();
                    playlistDialog.cancel();
                }
            };
            newPlaylist.setOnClickListener(listener);
            for (int i = 0; i < mainService.getSortedPlaylists().size(); i++) {
                TextView textView = (TextView) inflater.inflate(R.layout.layout_playlist_item_text, layout, false);
                LinearLayout divider = (LinearLayout) inflater.inflate(R.layout.layout_playlist_item_divider, layout, false);
                textView.setText(((Playlist2) mainService.getSortedPlaylists().get(i)).getName());
                textView.setTag(((Playlist2) mainService.getSortedPlaylists().get(i)).getName());
                listener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        addSelectedToPlaylistByName((String) v.getTag());
                        playlistDialog.cancel();
                    }
                };
                textView.setOnClickListener(listener);
                container.addView(textView);
                container.addView(divider);
            }
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setView(layout);

            playlistDialog = builder.show();
        } catch (Exception e) {

        }
    }

    /**
     * Uses the isPlaying value cached by the refresh task, which can lag the real state by up to
     * one 200 ms tick.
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
     * Plays the selected songs in selection order. It starts the first id now and then sets all
     * selected ids as the play source, labelled with the artists string. For example, selectedIds
     * [12, 40, 7] plays 12 with source [12, 40, 7]. It then leaves the screen and shows a toast.
     */
    public void playSelectedItems(View view) {
        try {
            if (selectedItems.size() > 0) {
                long idsArray[] = new long[selectedIds.size()];
                for (int i = 0; i < selectedIds.size(); i++) {
                    idsArray[i] = (long) selectedIds.get(i);
                }
                mainService.playTrackNow(idsArray[0]);
                mainService.setPlaylistSource(idsArray, "", getString(R.string.artists),
                        false,true);
                returnToArtists();
                mainService.showToast(getApplicationContext(), getResources().getString(R.string.playing_selected_artists), Toast.LENGTH_SHORT);
            } else {
                mainService.showToast(getApplicationContext(), getResources().getString(R.string.no_artist_selected), Toast.LENGTH_SHORT);
            }
        } catch (Exception e) {

        }
    }

    /**
     * Inserts the selected songs after the current one through addAllToQueueNext, then leaves the
     * screen.
     */
    public void playSelectedItemsNext(View view) {
        try {
            if (selectedItems.size() > 0) {
                long idsArray[] = new long[selectedIds.size()];
                for (int i = 0; i < selectedIds.size(); i++) {
                    idsArray[i] = (long) selectedIds.get(i);
                }
                mainService.addAllToQueueNext(idsArray);
                returnToArtists();
            } else {
                mainService.showToast(getApplicationContext(), getResources().getString(R.string.no_artist_selected), Toast.LENGTH_SHORT);
            }
        } catch (Exception e) {

        }
    }

    public void prevButtonClicked(View view) {
        try {
            mainService.skipBackOrPrevious();
        } catch (Exception e) {

        }
    }

    /**
     * Opens the queue screen, reusing an existing instance through REORDER_TO_FRONT.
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
     * Clears both lists and selects every row in display order, so selectedIds follows the list
     * order; the counter then shows "n / n".
     */
    public void selectAllItems(View view) {
        try {
            selectedItems.clear();
            selectedIds.clear();
            for (int i = 0; i < artistItems.size(); i++) {
                String artistName = ((Playlist) artistItems.get(i)).getName();
                selectArtist(artistName);

            }
            artistAdapter.notifyDataSetChanged();
            selectCountText.setText(String.format(Locale.getDefault(), "%d / %d", selectedItems.size(), artistItems.size()));
        } catch (Exception e) {

        }
    }

    /**
     * Fills the gap between the first and last selected rows. With rows 2 and 5 selected, rows 2,
     * 3, 4 and 5 end up selected. At least two selected rows are needed, so both indexes are valid
     * when the loop runs.
     */
    public void selectInterval(View view) {
        try {
            if (selectedItems.size() < 2) {
                return;
            }
            int minIndex = findFirstSelectedIndex();
            int maxIndex = findLastSelectedIndex();
            ArrayList<Playlist> itemsOrdered = new ArrayList<Playlist>();
            // The range is inclusive of both ends and runs over artistItems indexes, which are
            // also the display order.
            for (int i = minIndex; i <= maxIndex; i++) {
                itemsOrdered.add((Playlist) artistItems.get(i));
            }
            selectedItems.clear();
            selectedIds.clear();
            for (int i = 0; i < itemsOrdered.size(); i++) {
                selectArtist(itemsOrdered.get(i).getName());
            }
            artistAdapter.notifyDataSetChanged();
            selectCountText.setText(String.format(Locale.getDefault(), "%d / %d", selectedItems.size(), artistItems.size()));
        } catch (Exception e) {

        }
    }

    /**
     * Selects exactly the rows that were not selected. The snapshot is taken before the clear,
     * because isArtistSelected reads selectedItems. Of five rows with 1 and 3 selected, rows 0, 2
     * and 4 end up selected.
     */
    public void selectInverse(View view) {
        try {
            ArrayList<Playlist> itemsOrdered = new ArrayList<Playlist>();
            for (int i = 0; i < artistItems.size(); i++) {
                String artistName = ((Playlist) artistItems.get(i)).getName();
                if (!isArtistSelected(artistName)) {
                    itemsOrdered.add((Playlist) artistItems.get(i));
                }
            }
            selectedItems.clear();
            selectedIds.clear();
            for (int i = 0; i < itemsOrdered.size(); i++) {
                selectArtist(itemsOrdered.get(i).getName());
            }
            artistAdapter.notifyDataSetChanged();
            selectCountText.setText(String.format(Locale.getDefault(), "%d / %d", selectedItems.size(), artistItems.size()));
        } catch (Exception e) {

        }
    }

    /**
     * Shares the selected songs as MediaStore content URIs through a chooser. returnToArtists runs
     * first, starting the artists screen and calling finish(), and the chooser is started
     * afterwards. Every id in selectedIds becomes a URI, with no filter on its value.
     */
    public void shareSelectedItems(View view) {
        try {
            if (selectedItems.size() > 0) {
                returnToArtists();
                ArrayList uris = new ArrayList();
                for (int i = 0; i < selectedIds.size(); i++)
                    uris.add(ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, (long) selectedIds.get(i)));
                Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
                intent.setType("audio/*");
                intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
                startActivity(Intent.createChooser(intent, getResources().getString(R.string.share_tracks)));
            } else {
                mainService.showToast(getApplicationContext(), getResources().getString(R.string.no_artist_selected), Toast.LENGTH_SHORT);
            }
        } catch (Exception e) {

        }
    }

    /**
     * Plays the selection starting from a random song. nextInt(size) yields an index from 0 to
     * size-1, so with four ids one of indexes 0 to 3 is picked. All ids become the play source, 3
     * is passed to setRepeatMode, and the screen is left.
     */
    public void shuffleButtonClicked(View view) {
        try {
            if (selectedItems.size() > 0) {
                long idsArray[] = new long[selectedIds.size()];
                for (int i = 0; i < selectedIds.size(); i++) {
                    idsArray[i] = (long) selectedIds.get(i);
                }
                Random rand = new Random();
                long startTrackId = (long) selectedIds.get(rand.nextInt(selectedIds.size()));
                mainService.playTrackNow(startTrackId);
                mainService.setPlaylistSource(idsArray, "", getString(R.string.artists),
                        false, true);
                mainService.setRepeatMode(3);

                returnToArtists();
            } else {
                mainService.showToast(getApplicationContext(), getResources().getString(R.string.no_artist_selected), Toast.LENGTH_SHORT);
            }
        } catch (Exception e) {

        }
    }
}
