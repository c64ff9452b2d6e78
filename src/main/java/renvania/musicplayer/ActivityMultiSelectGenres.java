/*
 * Shows the service's tracks grouped into genres and lets the user pick several genres, then act
 * on every song in them: play, shuffle, queue, add to a playlist, share or delete. onResume starts
 * and binds PreferencesService. That connection then starts and binds MainService, and the
 * MainService connection fills the list and applies the intent extras. Two lists make up the
 * selection, selectedGenres and selectedSongIds, and selectGenre, deselectGenre and
 * rebuildSelection keep them in step. Most actions end in goBackToAllGenres, which reopens the
 * genre list at the same scroll position and finishes this screen. A timer polls the service every
 * 200 ms to refresh the mini player.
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
import app.model.SessionStats;
import app.model.Song;
import app.model.SongViewHolder;
import app.ui.BaseActivity;
import app.ui.GenreAdapter;
import app.ui.MediaUtils;

import power.amp.musicplayer.pi.audioplayer.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

public class ActivityMultiSelectGenres extends BaseActivity implements PlaylistListener {

    /**
     * A pager adapter whose pages come from getPageView. loadGenres builds it with a count of 1,
     * so only position 0 is ever shown.
     */
    public class GenrePagerAdapter extends PagerAdapter {

        int pageCount;
        String[] titles;

        @Override
        public int getCount() {
            return pageCount;
        }

        public GenrePagerAdapter(int pageCount, String[] titles) {
            this.pageCount = pageCount;
            this.titles = titles;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page view itself as the key object, so an identity check
            // is enough.
            return view == (View) object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The same ListView or GridView instance is handed out each time. destroyItem detaches
            // it from the pager, so a later instantiateItem can attach it again.
            View view = getPageView(position);
            ((ViewPager) container).addView(view, 0);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            ((ViewPager) container).removeView((View) object);
        }

        /**
         * The choice is made on every call from the service setting, so mainService must already
         * be bound. In the shown flow that holds, because the adapter is set in loadGenres, which
         * runs from the service connection or from a service callback.
         */
        public View getPageView(int position) {
            if (position == 0) {
                if (mainService.getGenresListType() == 4) {
                    return gridView;
                } else {
                    return listView;
                }
            } else {
                return null;
            }
        }
    }

    /**
     * Indexed by backgroundIndex, which MediaUtils.applyAutoTheme returns in onCreate.
     * applyWindowTheme applies the chosen drawable inside a try.
     */
    int[] backgroundDrawables = {R.drawable.z_bk_1, R.drawable.z_bk_2, R.drawable.z_bk_3};

    /**
     * The Timer runs refreshTask on its own thread. The task posts its work to this Handler, which
     * is created on the main thread in onCreate, so the views are touched only on the UI thread.
     */
    Handler handler;
    Timer timer;
    TimerTask refreshTask;

    MainService mainService;
    PreferencesService preferencesService;

    /**
     * Guards the bind in onResume and the unbind in onDestroy, so MainService is bound at most
     * once per instance.
     */
    boolean mainServiceBound = false;
    boolean preferencesServiceBound = false;

    /**
     * The first link of the binding chain. This callback, not onResume, starts and binds
     * MainService, so preferencesService is normally already set when loadGenres reads
     * getGenresDisplaySettings from it.
     */
    ServiceConnection preferencesServiceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName cName, IBinder binder) {

            try {
                PreferencesService.LocalBinder pBinder = (PreferencesService.LocalBinder) binder;

                preferencesService = pBinder.getService();

                preferencesServiceBound = true;
            } catch (Exception ignored) {
            }

            try {

                // startForegroundService keeps MainService running apart from this binding.
                // bindService with BIND_AUTO_CREATE then delivers the binder to
                // mainServiceConnection.
                serviceIntent = new Intent(getApplicationContext(), MainService.class);
                startForegroundService(serviceIntent);
                bindService(serviceIntent, mainServiceConnection, Context.BIND_AUTO_CREATE);
            } catch (Exception ignored) {
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            preferencesServiceBound = false;
        }
    };
    /**
     * Once MainService is connected, the header, the genre list and the intent extras are applied
     * in that order. applyIntentExtras needs genreItems, genreAdapter and the attached list that
     * loadGenres prepares.
     */
    ServiceConnection mainServiceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName cName, IBinder binder) {

            try {
                MainService.LocalBinder pBinder = (MainService.LocalBinder) binder;

                mainService = pBinder.getService();

                mainServiceBound = true;

                // Registers for the PlaylistListener callbacks onShuffleChanged, onRepeatChanged,
                // onLoopChanged and onSortChanged. onDestroy removes the registration before
                // unbinding.
                mainService.addListener(ActivityMultiSelectGenres.this);
            } catch (Exception ignored) {
            }

            // These three calls sit outside the try above, so they still run if the cast failed.
            // Each of them catches its own exceptions.
            updateHeaderVisibility();

            loadGenres();

            applyIntentExtras();
        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            mainServiceBound = false;
        }
    };

    Intent serviceIntent;
    Intent preferencesIntent;

    ViewPager viewPager;
    GenrePagerAdapter pagerAdapter;

    TextView headerText;

    TextView selectCountText;

    LinearLayout headerLayout;

    LinearLayout bottomLayout;
    GenreAdapter genreAdapter;

    ListView listView;

    GridView gridView;

    boolean isLoaded = false;
    /**
     * The last playback state seen by the refresh task. playPauseButtonClicked reads it to choose
     * between pause and resume, so it can lag the service by up to one 200 ms tick.
     */
    boolean isPlaying = false;

    /**
     * Starts at -2, so the first refresh tick after binding loads the mini player unless the
     * service reports -2 as its current id.
     */
    long currentSongId = -2;
    String languageSetting;

    SharedPreferences prefs;
    TextView artistNameText;
    TextView songNameText;
    LinearLayout rootLayout;
    ImageView playPauseImage;
    ImageView albumArtImage;
    /**
     * Raw lists. allTracks holds Song objects sorted by title. selectedGenres holds SessionStats
     * entries, and selectedSongIds holds boxed long ids, which the (long) casts below unbox.
     */
    ArrayList allTracks;
    ArrayList selectedGenres;
    ArrayList selectedSongIds;
    /**
     * Scroll states captured by loadGenres before the adapters are replaced and restored right
     * after, so reloading the list keeps its position.
     */
    Parcelable savedListState;
    Parcelable savedGridState;
    String language;

    /**
     * Each setting below has a current value and a *Prev snapshot. onCreate sets both, and
     * applySettings compares them to decide whether to recreate the activity.
     */
    int themeMode = 0;
    int themeModePrev = 0;

    int backgroundIndex = 0;

    int themeColorLight = 0;
    int themeColorLightPrev = 0;

    int themeColorDark = 0;
    int themeColorDarkPrev = 0;

    ArrayList pendingDeleteIds;
    /**
     * One SessionStats per distinct genre name in display order. It is the index space for
     * indexOfFirstSelected, indexOfLastSelected and selectInterval.
     */
    ArrayList genreItems;
    int appFont;
    int appFontPrev;

    int appTextSize;
    int appTextSizePrev;

    boolean amoledMode;
    boolean amoledModePrev;

    float dayStartTime;
    float dayStartTimePrev;

    float dayEndTime;
    float dayEndTimePrev;

    LayoutInflater inflater;
    AlertDialog menuDialog;
    AlertDialog playlistDialog;

    /**
     * pendingDeleteIds keeps a copy of the selected song ids that get a URI at request time.
     * onActivityResult removes exactly these tracks even if the selection changes while the
     * system dialog is open.
     */
    private void deleteSelectedFiles() {
        // For each call, a fresh pendingDeleteIds list replaces the one from the previous request.
        int i;
        pendingDeleteIds = new ArrayList();

        ArrayList<Uri> uriList = new ArrayList<>();
        for (i = 0; i < selectedSongIds.size(); ++i) {
            // Only ids above zero get a content URI. Any other id counts toward the
            // no-write-permission toast. For example, with 5 selected ids of which 2 are zero or
            // negative, the toast reports 2 and the request covers 3.
            if ((long) selectedSongIds.get(i) > 0) {
                uriList.add(ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, (long) selectedSongIds.get(i)));
                pendingDeleteIds.add(selectedSongIds.get(i));
            }
        }

        if (uriList.size() < selectedSongIds.size()) {
            int nowrite = selectedSongIds.size() - uriList.size();

            mainService.showToastMessage(String.format(  Locale.getDefault(), getString(R.string.no_write_permission_for_this_many_files), nowrite));
        }

        if (uriList.size() > 0) {
            // A subList over the full range, so it holds the same URIs as uriList.
            List<Uri> uriListSub =  uriList.subList(0, uriList.size());

            // createDeleteRequest builds the system dialog that asks the user to confirm deleting
            // these media items. Request code 1236 is matched in onActivityResult. If launching
            // fails, the exception is dropped: no dialog appears and nothing is removed.
            PendingIntent pi = MediaStore.createDeleteRequest(getContentResolver(), uriListSub);

            try {
                startIntentSenderForResult(pi.getIntentSender(), 1236, null, 0, 0, 0);
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * The index points into getSortedPlaylists() and matches the menu item ids assigned in
     * openPlaylistChooserPopupSelectedItems.
     */
    public void addSelectedToPlaylistAt(int index) {
        try {
            // Looks up the playlist name at the index and adds by name. An index outside the
            // sorted list throws, and the catch then skips both the add and the return to the
            // genre list.
            mainService.addSongsToPlaylist(((Playlist2) mainService.getSortedPlaylists().get(index)).getName(), selectedSongIds);

            goBackToAllGenres();
        } catch (Exception ignored) {
        }
    }

    public void addSelectedToPlaylist(String playlistName) {
        try {

            // The whole selectedSongIds list is passed in the current selection order.
            mainService.addSongsToPlaylist(playlistName, selectedSongIds);

            goBackToAllGenres();
        } catch (Exception ignored) {
        }
    }

    /**
     * Appends without a duplicate check. Callers either test isGenreSelected first or clear both
     * lists before reselecting, which keeps each genre in selectedGenres once.
     */
    public void selectGenre(String key) {
        selectedGenres.add(findGenreByName(key));

        selectedSongIds.addAll(mainService.songsToIds(mainService.getSongsByGenre(key)));
    }

    /**
     * The extended header bar setting shows the extended header and its divider and hides the bottom margin. The
     * floating buttons appear only when the extended header bar is off and the service allows them in lists.
     */
    public void updateHeaderVisibility() {
        try {
            findViewById(R.id.extended_header_bar).setVisibility(mainService.isShowExtendedHeaderBar() ? View.VISIBLE : View.GONE);

            findViewById(R.id.header_2_divider).setVisibility(mainService.isShowExtendedHeaderBar() ? View.VISIBLE : View.GONE);
            findViewById(R.id.header_margin_bottom).setVisibility(mainService.isShowExtendedHeaderBar() ? View.GONE : View.VISIBLE);

            // The bottom bar and its divider follow isShowExtendedBottomBar alone, independent of
            // the header setting.
            findViewById(R.id.extended_bottom_bar).setVisibility(mainService.isShowExtendedBottomBar() ? View.VISIBLE : View.GONE);
            findViewById(R.id.floating_buttons_container).setVisibility(mainService.isShowExtendedHeaderBar() || !mainService.isShowFloatingButtonsInLists() ? View.GONE : View.VISIBLE);
            findViewById(R.id.bottom_1_divider).setVisibility(mainService.isShowExtendedBottomBar() ? View.VISIBLE : View.GONE);
        } catch (Exception ignored) {

        }
    }

    /**
     * Runs on every onResume. It rereads the stored settings and reapplies the window colors and
     * background. applyWindowTheme uses the backgroundIndex computed in onCreate, so a changed
     * theme gets a new background only through the recreate below.
     */
    public void applySettings() {
        try {
            themeMode = prefs.getInt("theme", 0);
            themeColorLight = prefs.getInt("theme_color_light", 0);
            themeColorDark = prefs.getInt("theme_color_dark", 0);

            languageSetting = prefs.getString("language", "system");

            appFont = prefs.getInt("app_font", 0);
            appTextSize = prefs.getInt("app_text_size", 100);

            dayStartTime = prefs.getFloat("day_start_time", 8.0f);
            dayEndTime = prefs.getFloat("day_end_time", 20.0f);

            amoledMode = prefs.getBoolean("use_amoled_in_day_night_mode", false);

            applyWindowTheme(this);

            // Any difference from the snapshot triggers a recreate. For example, changing the text
            // size from 100 to 110 makes appTextSizePrev differ and rebuilds the activity, whose
            // onCreate then applies the new style.
            if (themeModePrev != themeMode ||
                    themeColorLightPrev != themeColorLight || appFontPrev != appFont || !language.equals(languageSetting) || themeColorDarkPrev != themeColorDark || dayStartTimePrev != dayStartTime || appTextSizePrev != appTextSize || dayEndTimePrev != dayEndTime || amoledModePrev != amoledMode) {
                // The snapshot is updated before recreate(), so this instance does not request a
                // second recreate for the same change.
                themeModePrev = themeMode;
                themeColorLightPrev = themeColorLight;
                themeColorDarkPrev = themeColorDark;
                dayStartTimePrev = dayStartTime;
                dayEndTimePrev = dayEndTime;
                amoledModePrev = amoledMode;
                appFontPrev = appFont;
                language = languageSetting;
                appTextSizePrev = appTextSize;

                recreate();
            }
        } catch (Exception ignored) {
        }
    }

    public void showCreatePlaylistDialog() {
        try {
            // Inflate the layout for the dialog
            LinearLayout dialogView = (LinearLayout) LayoutInflater.from(ActivityMultiSelectGenres.this).inflate(R.layout.layout_dialog_create_playlist, null);

            // Marked final because the anonymous OK listener below reads it.
            final EditText editText = dialogView.findViewById(R.id.edit_text);

            // Create an AlertDialog builder
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setView(dialogView);

            // Set up the buttons
            builder.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    // Handle the OK button click here
                    String text_entered = editText.getText().toString().trim();

                    // An empty name shows a toast and still closes the dialog, leaving the
                    // selection unchanged. A valid name creates the playlist from selectedSongIds
                    // and leaves this screen.
                    if (!text_entered.isEmpty()) {
                        mainService.createPlaylistWithSongs(selectedSongIds, text_entered);

                        goBackToAllGenres();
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
                public void onClick(DialogInterface dialog, int id) {
                    // Handle the cancel button click here
                    dialog.cancel();
                }
            });

            builder.show();
        } catch (Exception ignored) {

        }
    }

    /**
     * The scroll position of whichever view is showing is captured: the grid when getGenresListType()
     * is 4, otherwise the list. It is sent back as tmp1 (first visible index), tmp2 (pixel top of
     * that row) and tmp5 (saved view state), so the genre list can reopen at the same place.
     */
    public void goBackToAllGenres() {
        try {
            int listIndex;
            int listTop;

            Parcelable listState;

            if (mainService.getGenresListType() == 4) {
                listIndex = gridView.getFirstVisiblePosition();

                View v1 = gridView.getChildAt(0);
                listTop = v1.getTop();

                listState = gridView.onSaveInstanceState();
            } else {
                listIndex = listView.getFirstVisiblePosition();

                View v2 = listView.getChildAt(0);
                listTop = v2.getTop();

                listState = listView.onSaveInstanceState();
            }

            Intent intent = new Intent(getApplicationContext(), ActivityAllGenres.class);

            try {
                intent.putExtra("tmp1", listIndex);
                intent.putExtra("tmp2", listTop);
                intent.putExtra("tmp5", listState);

                // Marks which screen the return comes from. FLAG_ACTIVITY_REORDER_TO_FRONT brings
                // an existing genre-list instance forward instead of creating a new one.
                intent.putExtra("intent_extra", "multiselect_genres");

                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            } catch (Exception ignored) {
            }

            startActivity(intent);
        } catch (Exception ignored) {
        }

        // Runs outside the try, so this screen closes even when building or starting the intent
        // failed.
        finish();
    }

    public void addSelectedItemsToQueue(View v) {
        try {
            // The check is on the genre list, not on the ids. The array keeps the selection order,
            // which rebuildSelection aligns with display order.
            if (selectedGenres.size() > 0) {

                long[] selectedSongs = new long[selectedSongIds.size()];
                for (int i = 0; i < selectedSongIds.size(); ++i) {
                    selectedSongs[i] = (long) selectedSongIds.get(i);
                }

                mainService.enqueueAllLast(selectedSongs);

                goBackToAllGenres();
            } else {
                mainService.showToast(getApplicationContext(), getResources().getString(R.string.no_genre_selected), Toast.LENGTH_SHORT);
            }
        } catch (Exception ignored) {

        }
    }

    public int indexOfFirstSelected() {
        // Scans genreItems in display order and returns the index of the first selected genre, or
        // -1 when nothing is selected. Each check is itself a scan of selectedGenres.
        for (int i = 0; i < genreItems.size(); ++i) {
            if (isGenreSelected(((SessionStats) genreItems.get(i)).getName())) {
                return i;
            }
        }

        return -1;
    }

    public void backButtonClicked(View v) {
        goBackToAllGenres();
    }

    public void bottomClicked(View v) {
        openPlayer();
    }

    /**
     * Used by loadGenres to group tracks. The key is the receiver of equals here, the reverse of
     * findGenreByName. Returns null when no genre has that name.
     */
    public SessionStats findGenreByKey(String key) {
        for (int i = 0; i < genreItems.size(); ++i) {
            if (key.equals(((SessionStats) genreItems.get(i)).getName())) {
                return ((SessionStats) genreItems.get(i));
            }
        }

        return null;
    }

    public void checkAndDeleteSelectedItems(View v) {
        try {
            // The same gate as the other actions: without any selected genre, only a toast
            // appears.
            if (selectedGenres.size() != 0) {

                deleteSelectedFiles();

            } else {
                mainService.showToast(getApplicationContext(), getResources().getString(R.string.no_genre_selected), Toast.LENGTH_SHORT);
            }
        } catch (Exception ignored) {

        }
    }

    @Override
    public void onShuffleChanged(boolean isShuffleEnabled) {
        // A shuffle change from the service closes this screen with finish() alone, without the
        // return intent that goBackToAllGenres sends.
        finish();
    }

    public SessionStats findGenreByName(String name) {
        for (int i = 0; i < genreItems.size(); i++) {
            if (((SessionStats) genreItems.get(i)).getName().equals(name)) {
                return (SessionStats) genreItems.get(i);
            }
        }

        return null;
    }

    public void deSelectAllItems(View v) {
        try {
            // Both lists are cleared together so they stay in step. This path does not leave
            // multi-select even when isCancelSelectionModeOnZero() is on; only genreClicked checks
            // that setting.
            selectedGenres.clear();

            selectedSongIds.clear();

            genreAdapter.notifyDataSetChanged();

            // The counter reads "selected / total", for example "0 / 12" after this call.
            selectCountText.setText(String.format(Locale.getDefault(), "%d / %d", selectedGenres.size(), genreItems.size()));
        } catch (Exception ignored) {
        }
    }

    public int indexOfLastSelected() {
        // The mirror of indexOfFirstSelected, scanning from the end. Together they give the bounds
        // that selectInterval fills.
        for (int i = genreItems.size() - 1; i >= 0; --i) {
            if (isGenreSelected(((SessionStats) genreItems.get(i)).getName())) {
                return i;
            }
        }

        return -1;
    }

    /**
     * Matches selected entries by name with a linear scan. isGenreSelected is built on it, so its
     * cost grows with the size of the selection.
     */
    public SessionStats findSelectedGenre(String key) {
        for (int i = 0; i < selectedGenres.size(); i++) {
            if (((SessionStats) selectedGenres.get(i)).getName().equals(key)) {
                return ((SessionStats) selectedGenres.get(i));
            }
        }

        return null;
    }

    public boolean isGenreSelected(String key) {
        return findSelectedGenre(key) != null;
    }

    public void genreClicked(View v) {
        try {
            // Each row's tag is a SongViewHolder, and its name is used as the genre key.
            String genreKey = ((SongViewHolder) v.getTag()).name;

            // toggle the genre's selection

            if (isGenreSelected(genreKey)) {

                deselectGenre(genreKey);

                ((LinearLayout) v.findViewById(R.id.selector)).setBackgroundResource(R.color.multiUnselectedColor);

                ((ImageView) v.findViewById(R.id.check_box_img)).setVisibility(View.GONE);
            } else {

                selectGenre(genreKey);

                ((LinearLayout) v.findViewById(R.id.selector)).setBackgroundResource(mainService.getGenresListType() == 4 ? R.drawable.z_view_bk14 : R.color.multiSelectedColor);

                ((ImageView) v.findViewById(R.id.check_box_img)).setVisibility(View.VISIBLE);
            }

            // Puts the selection back into display order. For example, selecting C and then A
            // gives [C, A]. After the rebuild it is [A, C], with A's song ids before C's, which
            // decides the play and queue order.
            rebuildSelection();

            selectCountText.setText(String.format(Locale.getDefault(), "%d / %d", selectedGenres.size(), genreItems.size()));

            // When isCancelSelectionModeOnZero() is on, removing the last selected genre leaves
            // multi-select and returns to the genre list.
            if (mainService.isCancelSelectionModeOnZero()) {
                if (selectedGenres.size() == 0) {
                    goBackToAllGenres();
                    return;
                }
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Collects the selected genres in genreItems order, clears both lists and selects them again.
     * Genres that are no longer in genreItems drop out of the selection.
     */
    public void rebuildSelection() {
        try {
            ArrayList tmpList = new ArrayList();

            for (int i = 0; i < genreItems.size(); ++i) {
                if (findSelectedGenre(((SessionStats) genreItems.get(i)).getName()) != null) {
                    tmpList.add((SessionStats) genreItems.get(i));
                }
            }

            selectedGenres.clear();
            selectedSongIds.clear();

            for (int i = 0; i < tmpList.size(); ++i) {
                selectGenre(((SessionStats) tmpList.get(i)).getName());
            }
        } catch (Exception ignored) {

        }
    }

    public void loadGenres() {
        try {
            // Captured before the adapters are replaced, so the restore at the end keeps the
            // scroll position. On the first call there is no adapter yet, and the states are
            // whatever the views report.
            savedListState = listView.onSaveInstanceState();

            savedGridState = gridView.onSaveInstanceState();
        } catch (Exception ignored) {
        }

        String[] titles = {
                getString(R.string.genres),
        };


        // A new adapter is set on every load, so the pager re-asks getPageView and picks up a
        // change between list and grid.
        pagerAdapter = new GenrePagerAdapter(1, titles);

        viewPager.setAdapter(pagerAdapter);

        try {
            allTracks = new ArrayList();
            allTracks.addAll(mainService.getTracks());

            Comparator<Song> songComparator = new Comparator<Song>() {
                @Override
                public int compare(Song s1, Song s2) {
                    // Compares titles in upper case, so "abc" and "ABC" sort together. Because the
                    // tracks are in title order, each genre's items are added in that order, and
                    // the alphabetically first title is the track whose getGenreId() and genre
                    // create the entry.
                    return s1.getTitle().toUpperCase().compareTo(s2.getTitle().toUpperCase());
                }
            };

            Collections.sort(allTracks, songComparator);
        } catch (Exception ignored) {
        }

        try {
            genreItems = new ArrayList();

            // Tracks are grouped into one SessionStats per genre name. The first track of a genre
            // creates the entry, passing that track's getGenreId() and genre to the constructor.
            // Each lookup is a linear scan, so the cost grows with tracks times genres.
            for (int i = 0; i < allTracks.size(); ++i) {

                if (findGenreByKey(((Song) allTracks.get(i)).getGenre()) != null) {
                    findGenreByKey(((Song) allTracks.get(i)).getGenre()).addItem((Song) allTracks.get(i), mainService.isSplitAlbums());
                } else {
                    SessionStats g = new SessionStats(((Song) allTracks.get(i)).getGenreId(), ((Song) allTracks.get(i)).getGenre());

                    g.addItem((Song) allTracks.get(i), mainService.isSplitAlbums());

                    genreItems.add(g);
                }
            }

            Comparator<SessionStats> genreComparator0 = new Comparator<SessionStats>() {
                @Override
                public int compare(SessionStats g1, SessionStats g2) {
                    return g1.getName().toUpperCase().compareTo(g2.getName().toUpperCase());
                }
            };

            // Sorting by name first matters because Collections.sort is stable. Every later sort
            // keeps name order among ties, and any sort order not listed below, such as plain
            // name, leaves this order in place.
            Collections.sort(genreItems, genreComparator0);

            String sortOrder = mainService.getGenresSortOrder();

            if (sortOrder.equals("name_inverse")) {

                Comparator<SessionStats> genreComparator = new Comparator<SessionStats>() {
                    @Override
                    public int compare(SessionStats g1, SessionStats g2) {
                        return g2.getName().toUpperCase().compareTo(g1.getName().toUpperCase());
                    }
                };

                Collections.sort(genreItems, genreComparator);

            } else if (sortOrder.equals("date")) {

                Comparator<SessionStats> dateComparator = new Comparator<SessionStats>() {
                    @Override
                    public int compare(SessionStats date1, SessionStats date2) {
                        // Ascending by each genre's earliest getMinTime. For example, A with 100
                        // and B with 50 puts B first. date_inverse instead sorts descending by the
                        // latest getMaxTime.
                        return (int) (date1.getMinTime() - date2.getMinTime());
                    }
                };

                Collections.sort(genreItems, dateComparator);

            } else if (sortOrder.equals("date_inverse")) {

                Comparator<SessionStats> dateComparator = new Comparator<SessionStats>() {
                    @Override
                    public int compare(SessionStats date1, SessionStats date2) {
                        return (int) (date2.getMaxTime() - date1.getMaxTime());
                    }
                };

                Collections.sort(genreItems, dateComparator);

            } else if (sortOrder.equals("year")) {

                Comparator<SessionStats> yearComparator = new Comparator<SessionStats>() {
                    @Override
                    public int compare(SessionStats year1, SessionStats year2) {
                        // Ascending by the smallest year in each genre. year_inverse sorts
                        // descending by the largest year.
                        return year1.getMinYear() - year2.getMinYear();
                    }
                };

                Collections.sort(genreItems, yearComparator);

            } else if (sortOrder.equals("year_inverse")) {

                Comparator<SessionStats> yearComparator = new Comparator<SessionStats>() {
                    @Override
                    public int compare(SessionStats year1, SessionStats year2) {
                        return year2.getMaxYear() - year1.getMaxYear();
                    }
                };

                Collections.sort(genreItems, yearComparator);

            } else if (sortOrder.equals("duration")) {

                Comparator<SessionStats> songDuration = new Comparator<SessionStats>() {
                    @Override
                    public int compare(SessionStats g1, SessionStats g2) {
                        // Ascending by total duration, from the difference cast to int.
                        // duration_inverse swaps the operands.
                        return (int) (g1.getTotalDuration() - g2.getTotalDuration());
                    }
                };

                Collections.sort(genreItems, songDuration);

            } else if (sortOrder.equals("duration_inverse")) {

                Comparator<SessionStats> songDuration = new Comparator<SessionStats>() {
                    @Override
                    public int compare(SessionStats g1, SessionStats g2) {
                        return (int) (g2.getTotalDuration() - g1.getTotalDuration());
                    }
                };

                Collections.sort(genreItems, songDuration);

            } else if (sortOrder.equals("tracks_count")) {

                Comparator<SessionStats> songCount = new Comparator<SessionStats>() {
                    @Override
                    public int compare(SessionStats g1, SessionStats g2) {
                        // Ascending by item count. For example, genres with 3, 10 and 1 items end
                        // up as 1, 3, 10.
                        return g1.getItemCount() - g2.getItemCount();
                    }
                };

                Collections.sort(genreItems, songCount);

            } else if (sortOrder.equals("tracks_count_inverse")) {

                Comparator<SessionStats> songCount = new Comparator<SessionStats>() {
                    @Override
                    public int compare(SessionStats g1, SessionStats g2) {
                        return g2.getItemCount() - g1.getItemCount();
                    }
                };

                Collections.sort(genreItems, songCount);

            } else if (sortOrder.equals("albums_count")) {

                Comparator<SessionStats> albumCount = new Comparator<SessionStats>() {
                    @Override
                    public int compare(SessionStats g1, SessionStats g2) {
                        // Ascending by getUniqueCount(). The inverse branch below reverses only
                        // the operands.
                        return g1.getUniqueCount() - g2.getUniqueCount();
                    }
                };

                Collections.sort(genreItems, albumCount);

            } else if (sortOrder.equals("albums_count_inverse")) {

                Comparator<SessionStats> albumCount = new Comparator<SessionStats>() {
                    @Override
                    public int compare(SessionStats g1, SessionStats g2) {
                        return g2.getUniqueCount() - g1.getUniqueCount();
                    }
                };

                Collections.sort(genreItems, albumCount);
            }
        } catch (Exception ignored) {
        }

        try {
            // A single adapter serves both views. Only the one chosen by getPageView is attached
            // to the pager, but both are set so that switching the list type needs no second
            // adapter.
            genreAdapter = new GenreAdapter(this, genreItems, mainService.getGenresListType(), preferencesService.getGenresDisplaySettings(), mainService.isExtraSpacingInListMenu());

            listView.setAdapter(genreAdapter);

            gridView.setAdapter(genreAdapter);
        } catch (Exception ignored) {
        }

        try {
            // Restores the scroll states saved at the top of this method. They are applied after
            // the new adapter is set, because restoring before would be overwritten by setAdapter.
            listView.onRestoreInstanceState(savedListState);

            gridView.onRestoreInstanceState(savedGridState);
        } catch (Exception ignored) {
        }
    }

    @Override
    public void onRepeatChanged(boolean isRepeating) {
        // A repeat-mode change from the service rebuilds the whole genre list, including the
        // grouping and the sort.
        loadGenres();
    }

    public void deselectGenre(String key) {
        // Removes only the first entry with that name. selectGenre's callers keep each name there
        // once.
        for (int i = 0; i < selectedGenres.size(); ++i) {
            if (((SessionStats) selectedGenres.get(i)).getName().equals(key)) {
                selectedGenres.remove(i);

                break;
            }
        }

        // removeAll drops every equal id, so each id of this genre is removed, including ids that
        // appear more than once.
        selectedSongIds.removeAll(mainService.songsToIds(mainService.getSongsByGenre(key)));
    }

    @Override
    public void onLoopChanged(boolean isLooping) {
        // A loop change from the service only reapplies the header and bottom bar visibility.
        updateHeaderVisibility();
    }

    /**
     * The extras are consumed. They are read and then removed from the intent, so a later resume
     * does not scroll or select a genre a second time. A value of -1 in tmp1 means the extra was
     * absent, and the scroll position is restored only when it is present; the offset in tmp2 may
     * take any value.
     */
    public void applyIntentExtras() {
        try {
            // tmp1 and tmp2 are read before the removals below, because once the extras are
            // removed, a second call reads the defaults.
            int listIndex = getIntent().getIntExtra("tmp1", -1);
            int listTop = getIntent().getIntExtra("tmp2", -1);
            Parcelable listState = getIntent().getParcelableExtra("tmp5");

            String genreKey = getIntent().getStringExtra("tmp3");

            getIntent().removeExtra("tmp1");
            getIntent().removeExtra("tmp2");
            getIntent().removeExtra("tmp3");
            getIntent().removeExtra("tmp5");

            getIntent().removeExtra("intent_extra");

            if (listIndex != -1) {
                if (mainService.getGenresListType() == 4) {
                    // The grid restores only the first visible item. The pixel offset in tmp2 is
                    // applied to the list alone.
                    gridView.setSelection(listIndex);
                } else {
                    listView.setSelectionFromTop(listIndex, listTop);
                }
            }

            // tmp3 names one genre to preselect. The isGenreSelected check stops a repeated intent
            // from adding the same genre twice.
            if (genreKey != null && !isGenreSelected(genreKey)) {
                // select it

                selectGenre(genreKey);
                genreAdapter.notifyDataSetChanged();

                selectCountText.setText(String.format(Locale.getDefault(), "%d / %d", selectedGenres.size(), genreItems.size()));
            }
        } catch (Exception ignored) {
        }
    }

    public void applyWindowTheme(Activity a) {
        try {
            // Works on the Activity that is passed in rather than on this. Status bar, navigation
            // bar and window background are set together, and any failure, such as an index
            // outside backgroundDrawables, is ignored.
            Window w = a.getWindow();
            w.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            w.setStatusBarColor(a.getResources().getColor(R.color.topStatusBarColorMax));
            w.setNavigationBarColor(a.getResources().getColor(R.color.bottomNavColorMax));

            w.setBackgroundDrawableResource(backgroundDrawables[backgroundIndex]);
        } catch (Exception ignored) {

        }
    }

    public void menuButtonClicked(View v) {
        try {
            // Inflate the layout for the dialog
            LinearLayout dialogView = (LinearLayout) LayoutInflater.from(ActivityMultiSelectGenres.this).inflate(R.layout.layout_dialog_menu_multi_select_genres, null);

            // Each row calls the same handler as the matching popup item and then cancels
            // menuDialog, which is kept in a field so these listeners can reach it.
            LinearLayout play = dialogView.findViewById(R.id.play);
            LinearLayout enqueueNext = dialogView.findViewById(R.id.enqueue_next);
            LinearLayout enqueueLast = dialogView.findViewById(R.id.enqueue_last);
            LinearLayout addToPlaylist = dialogView.findViewById(R.id.add_to_playlist);
            LinearLayout share = dialogView.findViewById(R.id.share);
            LinearLayout delete = dialogView.findViewById(R.id.delete);
            LinearLayout selectAll = dialogView.findViewById(R.id.select_all);
            LinearLayout deSelectAll = dialogView.findViewById(R.id.deselect_all);
            LinearLayout selectRange = dialogView.findViewById(R.id.select_range);
            LinearLayout selectInverse = dialogView.findViewById(R.id.select_inverse);

            play.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    playSelectedItems(null);

                    menuDialog.cancel();
                }
            });

            enqueueNext.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    playSelectedItemsNext(null);

                    menuDialog.cancel();
                }
            });

            enqueueLast.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    addSelectedItemsToQueue(null);

                    menuDialog.cancel();
                }
            });

            addToPlaylist.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // v is the menu button that opened this dialog, captured by the listener and
                    // passed on unchanged.
                    openPlaylistChooserSelectedItems(v);

                    menuDialog.cancel();
                }
            });

            share.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    shareSelectedItems(null);

                    menuDialog.cancel();
                }
            });

            delete.setOnClickListener(new View.OnClickListener() {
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

            deSelectAll.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    deSelectAllItems(null);

                    menuDialog.cancel();
                }
            });

            selectRange.setOnClickListener(new View.OnClickListener() {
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


            // Create an AlertDialog builder
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setView(dialogView);

            // builder.show() returns the dialog, so menuDialog is set before any row can be
            // tapped.
            menuDialog = builder.show();
        } catch (Exception ignored) {
        }
    }

    public void menuButtonPopupClicked(View v) {
        try {
            PopupMenu popupMenu = new PopupMenu(this, v);

            getMenuInflater().inflate(R.menu.menu_multi_select_genres, popupMenu.getMenu());

            popupMenu.show();

            // The listener is attached after show(), which still works because clicks arrive later
            // on the UI thread. Returning true marks every click as handled.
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
                    } catch (Exception ignored) {
                    }

                    return true;
                }
            });
        } catch (Exception ignored) {
        }
    }

    @Override
    public void onSortChanged(String key) {
    }

    public void openPlayer() {

        try {
            Intent intent = new Intent(getApplicationContext(), ActivityPlayer.class);

            try {
                // FLAG_ACTIVITY_REORDER_TO_FRONT reuses a running player screen instead of
                // stacking another one.
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            } catch (Exception ignored) {
            }

            startActivity(intent);
        } catch (Exception ignored) {
        }
    }

    public void nextButtonClicked(View v) {
        try {
            mainService.playNext();
        } catch (Exception ignored) {
        }
    }

    /**
     * Tracks are removed from the service only when the user confirmed the system delete dialog
     * (RESULT_OK). A cancel leaves both the service state and pendingDeleteIds untouched.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 1236) {

            if (resultCode == RESULT_OK) {

                try {

                    // Uses the ids captured at request time, not the current selection.
                    mainService.removeTracks(pendingDeleteIds);

                    pendingDeleteIds.clear();

                    goBackToAllGenres();

                    // The toast goes through the service with the application context, so it still
                    // shows after goBackToAllGenres has finished this activity.
                    mainService.showToast(getApplicationContext(), getString(R.string.deleted_successfully), Toast.LENGTH_SHORT);
                } catch (Exception e) {
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Replaces the default back action so that the genre list receives the scroll position and
        // reorders to the front.
        goBackToAllGenres();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            // Theme, locale, font and text size are applied before super.onCreate and
            // setContentView, so the layout is inflated with them.
            prefs = this.getApplicationContext().getSharedPreferences("my_settings", Context.MODE_PRIVATE);

            languageSetting = prefs.getString("language", "system");
            // Each *Prev snapshot equals its current value here, so the applySettings call in the
            // first onResume recreates only when a stored setting changed in between.
            language = languageSetting;

            appFont = prefs.getInt("app_font", 0);
            appFontPrev = appFont;

            appTextSize = prefs.getInt("app_text_size", 100);
            appTextSizePrev = appTextSize;

            themeMode = prefs.getInt("theme", 0);
            themeModePrev = themeMode;

            themeColorLight = prefs.getInt("theme_color_light", 0);
            themeColorLightPrev = themeColorLight;

            themeColorDark = prefs.getInt("theme_color_dark", 0);
            themeColorDarkPrev = themeColorDark;

            dayStartTime = prefs.getFloat("day_start_time", 8.0f);
            dayStartTimePrev = dayStartTime;

            dayEndTime = prefs.getFloat("day_end_time", 20.0f);
            dayEndTimePrev = dayEndTime;

            amoledMode = prefs.getBoolean("use_amoled_in_day_night_mode", false);
            amoledModePrev = amoledMode;

            // The returned index selects one of backgroundDrawables for applyWindowTheme.
            backgroundIndex = MediaUtils.applyAutoTheme(this, themeMode, dayStartTime, dayEndTime, themeColorLight, themeColorDark, amoledMode);

            MediaUtils.setAppLocale(ActivityMultiSelectGenres.this, languageSetting);

            MediaUtils.applyFontStyle(this, appFont);

            MediaUtils.applyTextSizeStyle(this, appTextSize);

        } catch (Exception ignored) {
        }

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_multi_select_genres);

        rootLayout = findViewById(R.id.root);

        headerLayout = findViewById(R.id.header);

        bottomLayout = findViewById(R.id.bottom);

        headerText = findViewById(R.id.header_txt);

        selectCountText = findViewById(R.id.select_count_txt);

        inflater = LayoutInflater.from(this);

        // Both views are inflated without a parent. The pager attaches whichever one getPageView
        // returns.
        listView = (ListView) inflater.inflate(R.layout.listview, null);

        gridView = (GridView) inflater.inflate(R.layout.gridview_small,null);

        viewPager = (ViewPager) findViewById(R.id.viewpager);

        try {
            // Created here, before any service callback can call selectGenre, and never replaced,
            // so all later clears act on the same lists.
            selectedSongIds = new ArrayList();
            selectedGenres = new ArrayList();
        } catch (Exception ignored) {
        }

        albumArtImage = findViewById(R.id.album_art);
        songNameText = findViewById(R.id.song_name);
        artistNameText = findViewById(R.id.artist_name);
        playPauseImage = findViewById(R.id.play_pause);

        timer = new Timer();
        handler = new Handler();

        refreshTask = new TimerTask() {
            @Override
            public void run()
            {
                // post a runnable to the handler
                handler.post(new Runnable() {
                    public void run()
                    {
                        try {
                            // The play/pause icon follows isPlaybackActive() and is redrawn only
                            // when that value flips.
                            if (isPlaying != mainService.isPlaybackActive()) {
                                isPlaying = mainService.isPlaybackActive();

                                if (isPlaying) {
                                    playPauseImage.setImageResource(R.drawable.pause_1);
                                } else {
                                    playPauseImage.setImageResource(R.drawable.play_1);
                                }
                            }
                        }
                        catch (Exception ignored) {}

                        try {
                            // A track change reloads the title, artist and cover, and redraws the
                            // genre adapter so its rows are rebuilt for the new current track.
                            if (currentSongId != mainService.getCurrentTrackId()) {
                                currentSongId = mainService.getCurrentTrackId();

                                songNameText.setText(mainService.getCurrentTrackTitle());
                                artistNameText.setText(mainService.getArtistName());

                                albumArtImage.setImageBitmap(mainService.getAlbumArtBitmap(getApplicationContext()));

                                genreAdapter.notifyDataSetChanged();
                            }
                        }
                        catch (Exception ignored) {}
                    }
                });
            }
        };

        // The first run comes after 100 ms and later runs every 200 ms, until onDestroy cancels
        // the timer.
        timer.schedule(refreshTask, 100, 200);
    }

    @Override
    public void onDestroy() {

        try {
            // The listener is removed before unbinding, so the service does not call back into a
            // destroyed activity through this registration.
            if (mainServiceBound) {

                mainService.removeListener(this);

                unbindService(mainServiceConnection);

                mainServiceBound = false;
            }
        }
        catch (Exception ignored) {}

        try {
            // This unbind is attempted whether or not the binding exists. A failure is ignored.
            unbindService(preferencesServiceConnection);

            preferencesServiceBound = false;
        }
        catch (Exception ignored) {}

        try {
            timer.cancel();
        } catch (Exception ignored) {
        }

        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        try {
            // Stores the new intent so the onResume that follows reads its extras in
            // applyIntentExtras.
            setIntent(intent);
        }
        catch (Exception ignored) {}

        super.onNewIntent(intent);
    }

    @Override
    public void onPause() {

        super.onPause();
    }

    @Override
    public void onResume() {
        try {
            // Binding starts only when MainService is not bound yet. The chain then runs through
            // preferencesServiceConnection, which binds MainService in turn.
            if (!mainServiceBound) {

                preferencesIntent = new Intent(this, PreferencesService.class);

                startForegroundService(preferencesIntent);

                bindService(preferencesIntent, preferencesServiceConnection, Context.BIND_AUTO_CREATE);
            }
        }
        catch (Exception ignored) {}

        applySettings();

        // When already bound, extras from a new intent are applied here. On a first launch, the
        // MainService connection applies them instead, and removing the extras keeps them from
        // being applied twice.
        if (mainServiceBound) {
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

    /**
     * Rows wired to this handler get no action.
     */
    public void openGenreMenu(View v) {
    }

    public void openPlaylistChooserPopupSelectedItems(View v) {
        try {
            // Without a selection, only a toast appears and no menu opens.
            if (selectedGenres.size() > 0) {
                PopupMenu popupMenu = new PopupMenu(this, v);

                getMenuInflater().inflate(R.menu.menu_add_to_playlist, popupMenu.getMenu());

                try {

                    // Each playlist's menu item id is its index in getSortedPlaylists(), and its
                    // order is index + 1. The make_playlist entry from the inflated menu is
                    // checked first in the click handler.
                    for (int i = 0; i < mainService.getSortedPlaylists().size(); ++i) {

                        // The group is 1. The index is the item id, so addSelectedToPlaylistAt can
                        // look up the same playlist again, provided the sorted list has not
                        // changed in between.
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

                                addSelectedToPlaylistAt(item.getItemId());
                            }
                        } catch (Exception ignored) {
                        }

                        return true;
                    }
                });
            } else {
                mainService.showToast(getApplicationContext(), getResources().getString(R.string.no_genre_selected), Toast.LENGTH_SHORT);
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Unlike the popup variant, this one does not check the selection. Each playlist row carries
     * its name as its tag, and a tap adds by name through addSelectedToPlaylist.
     */
    public void openPlaylistChooserSelectedItems(View v) {
        try {
            LayoutInflater inflater = LayoutInflater.from(this);

            LinearLayout dialogView = (LinearLayout) inflater.inflate(R.layout.layout_dialog_menu_playlists_list, null);

            LinearLayout newPlaylist = dialogView.findViewById(R.id.new_playlist);

            LinearLayout linearLayout = dialogView.findViewById(R.id.items_container);

            newPlaylist.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // The create dialog opens first, then this list dialog closes. playlistDialog
                    // is set by builder.show() before any tap can occur.
                    showCreatePlaylistDialog();

                    playlistDialog.cancel();
                }
            });

            for (int i = 0; i < mainService.getSortedPlaylists().size(); ++i) {
                TextView textView = (TextView) inflater.inflate(R.layout.layout_playlist_item_text, dialogView, false);
                LinearLayout divider = (LinearLayout) inflater.inflate(R.layout.layout_playlist_item_divider, dialogView, false);

                textView.setText(((Playlist2) mainService.getSortedPlaylists().get(i)).getName());

                textView.setTag(((Playlist2) mainService.getSortedPlaylists().get(i)).getName());

                textView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        addSelectedToPlaylist((String) view.getTag());

                        playlistDialog.cancel();
                    }
                });

                // Add the item to the LinearLayout
                linearLayout.addView(textView);

                linearLayout.addView(divider);
            }

            // Create an AlertDialog builder
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setView(dialogView);

            playlistDialog = builder.show();
        } catch (Exception ignored) {
        }
    }

    public void playPauseButtonClicked(View v) {
        try {
            // Decides from the cached isPlaying, which the refresh task updates on its next tick.
            if (isPlaying) {
                mainService.pauseOrStopPlayback();
            } else {
                mainService.resumePlayback();
            }
        } catch (Exception ignored) {
        }
    }

    public void playSelectedItems(View v) {
        try {
            if (selectedGenres.size() > 0) {

                long[] selectedSongs = new long[selectedSongIds.size()];
                for (int i = 0; i < selectedSongIds.size(); ++i) {
                    selectedSongs[i] = (long) selectedSongIds.get(i);
                }

                // The first id in selection order starts playing, then the whole selection becomes
                // the playback source. These two calls run in that order.
                mainService.playTrackNow(selectedSongs[0]);

                mainService.setPlaylistSource(selectedSongs, "", getString(R.string.genres), false, true);

                goBackToAllGenres();

                String messageString = getResources().getString(R.string.playing_selected_genres);

                mainService.showToast(getApplicationContext(), messageString, Toast.LENGTH_SHORT);
            } else {
                mainService.showToast(getApplicationContext(), getResources().getString(R.string.no_genre_selected), Toast.LENGTH_SHORT);
            }
        }
        catch (Exception ignored) {
        }
    }

    public void playSelectedItemsNext(View v) {
        try {
            if (selectedGenres.size() > 0) {

                long[] selectedSongs = new long[selectedSongIds.size()];
                for (int i = 0; i < selectedSongIds.size(); ++i) {
                    selectedSongs[i] = (long) selectedSongIds.get(i);
                }

                // Each selected id is handed to addAllToQueueNext in selection order.
                mainService.addAllToQueueNext(selectedSongs);

                goBackToAllGenres();
            } else {
                mainService.showToast(getApplicationContext(), getResources().getString(R.string.no_genre_selected), Toast.LENGTH_SHORT);
            }
        }
        catch (Exception ignored) {
        }
    }

    public void prevButtonClicked(View v) {
        try {
            mainService.skipBackOrPrevious();
        } catch (Exception ignored) {
        }
    }

    public void queueClicked(View v) {
        try {
            Intent intent = new Intent(getApplicationContext(), ActivityPlayingQueue.class);

            try {
                // Reorders an existing queue screen to the front instead of creating a new one.
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            } catch (Exception ignored) {
            }

            startActivity(intent);
        } catch (Exception ignored) {
        }
    }

    public void selectAllItems(View v) {
        try {
            // Clearing first keeps each genre in the lists once. With 7 genres, the counter then
            // reads "7 / 7".
            selectedGenres.clear();
            selectedSongIds.clear();

            for (int i = 0; i < genreItems.size(); i++) {
                selectGenre(((SessionStats) genreItems.get(i)).getName());
            }

            genreAdapter.notifyDataSetChanged();

            selectCountText.setText(String.format(Locale.getDefault(), "%d / %d", selectedGenres.size(), genreItems.size()));
        } catch (Exception ignored) {
        }
    }

    public void selectInterval(View v) {
        try {
            // Fewer than two selected genres gives no range, so the selection stays as it is.
            if (selectedGenres.size() < 2) {
                return;
            }

            int index1 = indexOfFirstSelected();
            int index2 = indexOfLastSelected();

            ArrayList tmpList = new ArrayList();

            // Fills every genre between the first and last selected ones in display order. For
            // example, selections at indices 2 and 5 become indices 2, 3, 4 and 5, four genres in
            // all.
            for (int i = index1; i <= index2; i++) {
                tmpList.add((SessionStats) genreItems.get(i));
            }

            selectedGenres.clear();
            selectedSongIds.clear();

            for (int i = 0; i < tmpList.size(); i++) {
                selectGenre(((SessionStats) tmpList.get(i)).getName());
            }

            genreAdapter.notifyDataSetChanged();

            selectCountText.setText(String.format(Locale.getDefault(), "%d / %d", selectedGenres.size(), genreItems.size()));
        } catch (Exception ignored) {
        }
    }

    public void selectInverse(View v) {
        try {
            ArrayList tmpList = new ArrayList();

            // Collects the unselected genres before clearing. For example, 3 of 10 selected
            // becomes the other 7.
            for (int i = 0; i < genreItems.size(); i++) {
                if (!isGenreSelected(((SessionStats) genreItems.get(i)).getName())) {
                    tmpList.add((SessionStats) genreItems.get(i));
                }
            }

            selectedGenres.clear();
            selectedSongIds.clear();

            for (int i = 0; i < tmpList.size(); i++) {
                selectGenre(((SessionStats) tmpList.get(i)).getName());
            }

            genreAdapter.notifyDataSetChanged();

            selectCountText.setText(String.format(Locale.getDefault(), "%d / %d", selectedGenres.size(), genreItems.size()));
        } catch (Exception ignored) {
        }
    }

    public void shareSelectedItems(View v) {
        try {
            if (selectedGenres.size() > 0) {

                // The return to the genre list happens before the chooser starts. Every selected
                // id gets a URI here, without the positive-id filter used for deletion.
                goBackToAllGenres();

                ArrayList<Uri> uriList = new ArrayList<>();
                for (int i = 0; i < selectedSongIds.size(); ++i) {
                    uriList.add(ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, (long) selectedSongIds.get(i)));
                }

                Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE);

                intent.setType("audio/*");

                intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uriList);

                startActivity(Intent.createChooser(intent, getResources().getString(R.string.share_tracks)));
            } else {
                mainService.showToast(getApplicationContext(), getResources().getString(R.string.no_genre_selected), Toast.LENGTH_SHORT);
            }
        } catch (Exception ignored) {
        }
    }

    public void shuffleButtonClicked(View v) {
        try {
            if (selectedGenres.size() > 0) {

                long[] selectedSongs = new long[selectedSongIds.size()];
                for (int i = 0; i < selectedSongIds.size(); ++i) {
                    selectedSongs[i] = (long) selectedSongIds.get(i);
                }

                Random rand = new Random();
                // Random.nextInt(n) returns an index from 0 to n - 1. For example, with 4 ids, any
                // of the 4 can start playback.
                long nextSongId = (long) selectedSongIds.get(rand.nextInt(selectedSongIds.size()));

                mainService.playTrackNow(nextSongId);

                // The full selection becomes the source after the random track starts, and repeat
                // mode 3 is set last.
                mainService.setPlaylistSource(selectedSongs, "", getString(R.string.genres), false, true);

                mainService.setRepeatMode(3);

                goBackToAllGenres();
            } else {
                mainService.showToast(getApplicationContext(), getResources().getString(R.string.no_genre_selected), Toast.LENGTH_SHORT);
            }
        }
        catch (Exception ignored) {
        }
    }
}
