/*
 * Runs a screen where the user picks several tracks of one genre and acts on them together: play,
 * queue next or last, add to a playlist, share, or ask the system to delete them. onResume binds
 * PreferencesService first. Its connection then starts and binds MainService, and only that second
 * connection reads the genre from the intent, builds the track list and restores the scroll, so
 * most methods need mainService to be set. The selection is kept in selectedIds as boxed track
 * ids, and most changes to it refresh the shared adapter and the "n / total" counter. Most actions
 * end in returnToGenreSongs, which reopens the genre screen at the same scroll position and
 * finishes this one, while a timer polls the service to keep the bottom now-playing bar current.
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
import app.ui.BaseActivity;
import app.ui.MediaUtils;
import app.ui.SongListAdapter2;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

public class ActivityMultiSelectGenreSongs extends BaseActivity implements PlaylistListener
{
    /**
     * Set only in mainServiceConnection. Until then it is null, and any call on it throws inside
     * the surrounding try and is swallowed, so actions taken before binding do nothing.
     */
    MainService mainService;
    PreferencesService preferencesService;
    /**
     * onResume checks this flag to decide whether to start the bind chain again or only restore
     * the scroll position.
     */
    boolean mainServiceBound = false;
    boolean preferencesServiceBound = false;
    /**
     * Kept so onDestroy can tell which connections were requested; a connection is unbound only
     * when its intent is non-null.
     */
    Intent mainServiceIntent, preferencesServiceIntent;

    SharedPreferences prefs;
    /**
     * Each setting has an "applied" twin that holds the value the current window was built with.
     * loadPreferences compares the pairs and recreates the activity when any pair differs.
     */
    int textSizeSetting, appliedTextSize;
    int themeSetting, appliedTheme, themeDrawableIndex, lightColorSetting, appliedLightColor, darkColorSetting, appliedDarkColor;
    boolean flagReserved, amoledSetting, appliedAmoled;
    int fontSetting, appliedFont;
    String languageSetting, appliedLanguage;
    /**
     * Stays -1 until mainServiceConnection reads the "genre_id" extra. It is only carried back to
     * the genre screen; tracks are looked up by genreName.
     */
    long genreId = -1;
    String genreName = "";
    float dayStartTime, appliedDayStartTime;
    float dayEndTime, appliedDayEndTime;

    /**
     * Indexed by themeDrawableIndex, which MediaUtils.applyAutoTheme returns in onCreate. An index
     * outside 0..2 throws inside applyWindowTheme's try, and the window background is left as it
     * was.
     */
    int[] backgroundDrawables = new int[]{
            R.drawable.z_bk_1,
            R.drawable.z_bk_2,
            R.drawable.z_bk_3
    };

    LinearLayout rootLayout;
    LinearLayout bottomLayout;
    TextView headerText;
    TextView selectCountText;

    LayoutInflater layoutInflater;
    /**
     * The list and grid are inflated standalone and share one adapter. The pager attaches only the
     * one that matches the service's list type, and the saved states let setupTrackLists rebuild
     * without losing the scroll.
     */
    ListView listView;
    Parcelable listViewState;
    GridView gridView;
    Parcelable gridViewState;

    ViewPager viewPager;
    ListGridPagerAdapter pagerAdapter;
    /**
     * Raw list of boxed long track ids, in the order the code below builds it. contains and
     * equality compare Long values, so a primitive long passed in is boxed and matched by value.
     */
    ArrayList selectedIds;
    SongListAdapter2 trackAdapter;

    /**
     * Tracks of the genre as returned by the service. Index-based helpers such as
     * firstSelectedIndex and selectInterval walk this order.
     */
    ArrayList songs;
    /**
     * Ids sent to the system delete request, held until onActivityResult hears whether the user
     * confirmed.
     */
    ArrayList pendingDeleteIds;
    AlertDialog menuDialog;
    AlertDialog playlistDialog;

    ImageView playPauseButton;
    ImageView albumArtView;
    TextView songNameView;
    TextView artistNameView;

    /**
     * The timer fires on its own thread, and handler (created in onCreate on the main thread)
     * carries each tick onto the UI thread.
     */
    Timer timer;
    android.os.Handler handler;
    TimerTask updateTask;
    /**
     * Cache of the last state shown in the bottom bar; a tick touches the views only when the
     * service reports something different.
     */
    boolean isPlaying = false;
    /**
     * Starts at -2, so the first tick that sees any other track id fills in the title, artist and
     * album art.
     */
    long currentSongId = -2;


    /**
     * Second link of the bind chain, started from preferencesServiceConnection. The order inside
     * matters: the listener is registered and the genre is read first, then the lists are built,
     * and only then is the scroll restored.
     */
    ServiceConnection mainServiceConnection = new ServiceConnection() {

        public void onServiceConnected(ComponentName className, IBinder service) {
            try {
                MainService.LocalBinder binder = (MainService.LocalBinder) service;
                mainService = binder.getService(); // get MainService instance
                mainServiceBound = true;
                // Registers this activity for shuffle, repeat, loop and sort callbacks; onDestroy
                // removes it again.
                mainService.addListener(ActivityMultiSelectGenreSongs.this);
            } catch (Exception e) {
            }
            try {
                genreId = getIntent().getLongExtra("genre_id", -1);
                // When the extra is absent this is null, and String.format prints the header as
                // "null".
                genreName = getIntent().getStringExtra("genre_name");
                headerText.setText(String.format("%s", genreName));
            } catch (Exception e) {
            }
            // These three calls sit outside the try blocks, so they run even if the binder cast or
            // the intent read failed.
            updateHeaderVisibility();
            setupTrackLists();
            // Must follow setupTrackLists: it may add the context track to the selection and then
            // calls notifyDataSetChanged on trackAdapter, which setupTrackLists creates.
            restoreScrollFromIntent();
        }
        public void onServiceDisconnected(ComponentName arg0) {
            mainServiceBound = false;
        }
    };

    /**
     * First link of the chain. MainService is started and bound only after PreferencesService is
     * ready, because setupTrackLists, reached from mainServiceConnection, reads
     * preferencesService.getGenreSongsDisplaySettings.
     */
    ServiceConnection preferencesServiceConnection = new ServiceConnection() {

        public void onServiceConnected(ComponentName className, IBinder service) {
            try {
                PreferencesService.LocalBinder binder = (PreferencesService.LocalBinder) service;
                preferencesService = binder.getService(); // get PreferencesService instance
                preferencesServiceBound = true;
            } catch (Exception e) {
            }
            try {
                mainServiceIntent = new Intent(getApplicationContext(), MainService.class);
                // Starting the service as well as binding it keeps it running after this activity
                // unbinds in onDestroy.
                startForegroundService(mainServiceIntent);
                bindService(mainServiceIntent, mainServiceConnection, Context.BIND_AUTO_CREATE);
            } catch (Exception e) {
            }
        }
        public void onServiceDisconnected(ComponentName arg0) {
            preferencesServiceBound = false;
        }
    };

    /**
     * Pager with a single page (setupTrackLists passes a count of 1). The page is not built from
     * layout; it is the pre-inflated listView or gridView.
     */
    public class ListGridPagerAdapter extends PagerAdapter {
        int pageCount;
        String[] titles;

        public ListGridPagerAdapter(int pageCount, String[] titles) {
            this.pageCount = pageCount;
            this.titles = titles;
        }

        @Override
        public int getCount() {
            return pageCount;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Each page's key object is the page view itself, so identity comparison is enough.
            return view == (View) object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            ((ViewPager) container).removeView((View) object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The view is taken from the activity's fields, so the pager and the click handlers
            // all work on the same list or grid instance.
            View view = getPageView(position);
            ((ViewPager) container).addView(view, 0);
            return view;
        }

        // bar height mode 4 shows the grid, every other mode the list
        public View getPageView(int position) {
            if (position == 0) {
                if (mainService.getGenreSongsListType() == 4) return gridView;
                return listView;
            } else return null;
        }
    }

    /**
     * pendingDeleteIds keeps the selected ids greater than 0, the ones that become MediaStore
     * URIs. The rest are counted in a toast: with 5 selected and 2 ids at or below 0, the toast
     * reports 2 and 3 URIs go to the system.
     */
    private void requestDeleteSelectedTracks() {
        pendingDeleteIds = new ArrayList<>();

        final ArrayList<Uri> uris = new ArrayList<>();
        // Ids at or below 0 are skipped here, so they are neither deleted nor passed on to
        // onActivityResult.
        for (int index = 0; index < selectedIds.size(); index++) {
            if ((long) selectedIds.get(index) > 0) {
                Uri contentUri = ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, (long) selectedIds.get(index));
                uris.add(contentUri);
                pendingDeleteIds.add(selectedIds.get(index));
            }
        }
        if (uris.size() < selectedIds.size()) {
            mainService.showToastMessage(String.format(Locale.getDefault(), getString(R.string.no_write_permission_for_this_many_files), selectedIds.size() - uris.size()));
        }
        // When every selected id was skipped, no system dialog is shown; the toast above has
        // already reported the count.
        if (uris.size() <= 0) {
            return;
        }
        // A view over the whole list; createDeleteRequest receives every collected URI.
        List<Uri> finalUris = uris.subList(0, uris.size());
        // the system asks the user to confirm; the result arrives in onActivityResult
        PendingIntent pendingIntent = MediaStore.createDeleteRequest(getContentResolver(), finalUris);
        try {
            // Request code 1236 is the one onActivityResult checks. If the launch throws, the
            // error is swallowed and pendingDeleteIds keeps the ids unused until the next request.
            startIntentSenderForResult(pendingIntent.getIntentSender(), 1236, null, 0, 0, 0);
        } catch (Exception ignored) {
        }
    }

    /**
     * Used by the popup chooser, whose playlist items carry their list index as item id.
     */
    public void addSelectedToPlaylistAt(int position) {
        try {
            // position is an index into getSortedPlaylists in its current order. The popup built its
            // item ids from that same order, so the order must not change between building the
            // menu and the click.
            mainService.addSongsToPlaylist(((Playlist2) mainService.getSortedPlaylists().get(position)).getName(), selectedIds);
            // After adding, the screen goes back to the genre list. When the lookup or the add
            // throws, the catch skips this step and the screen stays open.
            returnToGenreSongs();
        } catch (Exception e) {
        }
    }

    /**
     * Used by the dialog chooser, which keeps the playlist name in each row's tag, so a change in
     * playlist order between showing and clicking does not matter here.
     */
    public void addSelectedToPlaylistNamed(String name) {
        try {
            mainService.addSongsToPlaylist(name, selectedIds);
            returnToGenreSongs();
        } catch (Exception e) {
        }
    }

    /**
     * Applies the service's bar options: the extended header replaces the header's bottom margin,
     * and the floating buttons appear only when the extended header is off and the
     * floating-buttons option is on. Example: header on and floating option on gives header and
     * divider visible, margin and floating buttons gone.
     */
    public void updateHeaderVisibility() {
        try {
            findViewById(R.id.extended_header_bar).setVisibility(mainService.isShowExtendedHeaderBar() ? View.VISIBLE : View.GONE);
            findViewById(R.id.header_2_divider).setVisibility(mainService.isShowExtendedHeaderBar() ? View.VISIBLE : View.GONE);
            findViewById(R.id.header_margin_bottom).setVisibility(mainService.isShowExtendedHeaderBar() ? View.GONE : View.VISIBLE);
            findViewById(R.id.extended_bottom_bar).setVisibility(mainService.isShowExtendedBottomBar() ? View.VISIBLE : View.GONE);
            findViewById(R.id.floating_buttons_container).setVisibility(!mainService.isShowExtendedHeaderBar() && mainService.isShowFloatingButtonsInLists() ? View.VISIBLE : View.GONE);
            findViewById(R.id.bottom_1_divider).setVisibility(mainService.isShowExtendedBottomBar() ? View.VISIBLE : View.GONE);
        } catch (Exception e) {
        }
    }

    /**
     * Runs on every onResume, so changes made on a settings screen take effect on return. Example:
     * text size changed from 100 to 120 makes appliedTextSize differ, the applied values are
     * updated and recreate() rebuilds the activity, whose onCreate applies the new style.
     */
    public void loadPreferences() {
        try {
            themeSetting = prefs.getInt("theme", 0);
            lightColorSetting = prefs.getInt("theme_color_light", 0);
            darkColorSetting = prefs.getInt("theme_color_dark", 0);
            languageSetting = prefs.getString("language", "system");
            fontSetting = prefs.getInt("app_font", 0);
            textSizeSetting = prefs.getInt("app_text_size", 100);
            dayStartTime = prefs.getFloat("day_start_time", 8.0f);
            dayEndTime = prefs.getFloat("day_end_time", 20.0f);
            amoledSetting = prefs.getBoolean("use_amoled_in_day_night_mode", false);
            // The window colours and background are reapplied on every call, whether or not
            // anything changed.
            applyWindowTheme(this);
            // A null appliedLanguage makes equals throw; the catch then skips the comparison and
            // no recreate happens.
            if (appliedTheme != themeSetting || appliedLightColor != lightColorSetting || appliedFont != fontSetting || !appliedLanguage.equals(languageSetting) || appliedDarkColor != darkColorSetting || appliedDayStartTime != dayStartTime || appliedTextSize != textSizeSetting || appliedDayEndTime != dayEndTime || appliedAmoled != amoledSetting) {
                appliedTheme = themeSetting;
                appliedLightColor = lightColorSetting;
                appliedDarkColor = darkColorSetting;
                appliedDayStartTime = dayStartTime;
                appliedDayEndTime = dayEndTime;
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
     * Asks for a new playlist name and creates the playlist with the current selection. The name
     * is trimmed first, so "  Rock " becomes "Rock" and an all-blank entry only shows the
     * empty-name toast.
     */
    public void showCreatePlaylistDialog() {
        try {
            LayoutInflater inflater = LayoutInflater.from(this);
            LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.layout_dialog_create_playlist, null);
            EditText input = (EditText) layout.findViewById(R.id.edit_text);
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setView(layout);
            builder.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    String name = input.getText().toString().trim();
                    if (!name.isEmpty()) {
                        mainService.createPlaylistWithSongs(selectedIds, name);
                        returnToGenreSongs();
                    } else {
                        try {
                            mainService.showToast(getApplicationContext(), getString(R.string.empty_name), Toast.LENGTH_SHORT);
                        } catch (Exception e) {
                        }
                    }
                    // The dialog closes whether or not a playlist was created.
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
     * Records the first visible row and that row's pixel offset from the top (plus the view's
     * saved state), starts the genre screen with them and finishes this one.
     */
    public void returnToGenreSongs() {
        try {
            int scroll_pos, scroll_offset;
            Parcelable scroll_state;
            if (mainService.getGenreSongsListType() == 4) {
                scroll_pos = gridView.getFirstVisiblePosition();
                // With no child views getChildAt(0) is null; the outer catch then skips the
                // intent, and only finish below runs.
                scroll_offset = gridView.getChildAt(0).getTop();
                scroll_state = gridView.onSaveInstanceState();
            } else {
                scroll_pos = listView.getFirstVisiblePosition();
                scroll_offset = listView.getChildAt(0).getTop();
                scroll_state = listView.onSaveInstanceState();
            }
            Intent intent = new Intent(getApplicationContext(), ActivityGenreSongs.class);
            try {
                // tmp1, tmp2 and tmp5 are the same keys restoreScrollFromIntent reads, so the
                // scroll state can travel in either direction between the two screens.
                intent.putExtra("tmp1", scroll_pos);
                intent.putExtra("tmp2", scroll_offset);
                intent.putExtra("tmp5", scroll_state);
                intent.putExtra("intent_extra", "multiselect_genre_songs");
                intent.putExtra("genre_name", genreName);
                intent.putExtra("genre_id", genreId);
                // REORDER_TO_FRONT brings an existing genre screen forward instead of stacking a
                // new one; it then gets this intent through onNewIntent.
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            } catch (Exception e) {
            }
            startActivity(intent);
        } catch (Exception e) {
        }
        // Outside the try, so this screen closes even when starting the genre screen failed.
        finish();
    }

    /**
     * Index in songs of the first selected track, or -1 when none of the songs is selected. Each
     * contains call scans selectedIds, so the cost grows with both list sizes.
     */
    public int firstSelectedIndex() {
        for (int index = 0; index < songs.size(); index++) if (isSongSelected(((Song) songs.get(index)).getId())) return index;
        return -1;
    }

    /**
     * The ids go to the service in the order they sit in selectedIds, which songClicked keeps in
     * list order.
     */
    public void addSelectedItemsToQueue(View view) {
        try {
            if (selectedIds.size() > 0) {
                long[] ids = new long[selectedIds.size()];
                for (int index = 0; index < selectedIds.size(); index++) ids[index] = (long) selectedIds.get(index);
                mainService.enqueueAllLast(ids);
                returnToGenreSongs();
            } else {
                mainService.showToast(getApplicationContext(), getResources().getString(R.string.no_track_selected), Toast.LENGTH_SHORT);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Mirror of firstSelectedIndex scanning from the end. Example: selected rows 2 and 6 out of 10
     * gives first 2 and last 6.
     */
    public int lastSelectedIndex()  {
        for (int index = songs.size() - 1; index >= 0; index--) if (isSongSelected(((Song) songs.get(index)).getId())) return index;
        return -1;
    }

    public void backButtonClicked(View view) {
        returnToGenreSongs();
    }

    /**
     * Tapping the bottom now-playing bar opens the player screen.
     */
    public void bottomClicked(View view) {
        openNowPlaying();
    }

    public boolean isSongSelected(long song_id) {
        return selectedIds.contains(song_id);
    }

    /**
     * Shared by the dialog menu and the popup menu; with nothing selected it shows a toast instead
     * of building a delete request.
     */
    public void checkAndDeleteSelectedItems(View view) {
        try {
            if (selectedIds.size() != 0) requestDeleteSelectedTracks();
            else  mainService.showToast(getApplicationContext(), getResources().getString(R.string.no_track_selected), Toast.LENGTH_SHORT);
        } catch (Exception e) {
        }
    }

    /**
     * A shuffle change closes this screen directly, without going back through returnToGenreSongs.
     */
    @Override
    public void onShuffleChanged(boolean enabled) {
        finish();
    }

    /**
     * currentSongId is the id the timer last saw, so this lags the service by at most one 200 ms
     * tick.
     */
    public boolean isCurrentSong(long song_id) {
        return song_id == currentSongId;
    }

    /**
     * Clears the selection, redraws every row so no check marks remain, and resets the counter to
     * "0 / total".
     */
    public void deSelectAllItems(View view) {
        try {
            selectedIds.clear();
            trackAdapter.notifyDataSetChanged();
            selectCountText.setText(String.format(Locale.getDefault(), "%d / %d", selectedIds.size(), songs.size()));
        } catch (Exception e) {
        }
    }

    /**
     * Rebuilds selectedIds in list order and drops ids not in songs. Example: selectedIds [7, 3,
     * 9] with songs ordered 3, 9 and no 7 becomes [3, 9]. Because songClicked calls this after
     * every tap, the play and queue actions see list order, not tap order.
     */
    public void syncSelectionFromTracks() {
        try {
            ArrayList newSelectedIds = new ArrayList<>();
            for (int index = 0; index < songs.size(); index++) if (isSongSelected(((Song) songs.get(index)).getId())) newSelectedIds.add(((Song) songs.get(index)).getId());
            selectedIds.clear();
            selectedIds.addAll(newSelectedIds);
        } catch (Exception e) {
        }
    }

    /**
     * Creates a fresh adapter over a freshly loaded track list and attaches it to both views. The
     * scroll states are saved first and restored last, because setAdapter resets the view's
     * scroll.
     */
    public void setupTrackLists() {
        try {
            listViewState = listView.onSaveInstanceState();
            gridViewState = gridView.onSaveInstanceState();
        } catch (Exception ignored) {
        }
        // A new pager adapter makes the pager re-ask getPageView, so a change of list type between
        // list and grid takes effect.
        pagerAdapter = new ListGridPagerAdapter(1, new String[]{getString(R.string.tracks)});
        viewPager.setAdapter(pagerAdapter);
        try {
            // Only songs is rebuilt; selectedIds is kept, so ids of tracks that left the genre
            // stay in it until the next syncSelectionFromTracks.
            songs = new ArrayList<>();
            songs.addAll(mainService.getSongsByGenre(genreName));
        } catch (Exception e) {
        }
        try {
            // Every display option comes from the services, so both must be bound before this line
            // runs.
            trackAdapter = new SongListAdapter2(this, songs, mainService.getGenreSongsListType(), preferencesService.getGenreSongsDisplaySettings(), mainService.isReadEmbeddedAlbumArts(), mainService.isJAudioTagger(), mainService.isReadAlbumArtsFromFilePaths(), mainService.isHighlightPlayingTrackInLists(), mainService.isLoadAlbumArtsInLists(), mainService.isExtraSpacingInListMenu(), false);
            listView.setAdapter(trackAdapter);
            gridView.setAdapter(trackAdapter);
        } catch (Exception e) {
        }
        try {
            listView.onRestoreInstanceState(listViewState);
            gridView.onRestoreInstanceState(gridViewState);
        } catch (Exception e) {
        }
    }

    /**
     * Reads the scroll extras and an optional track id under "tmp3", then removes them, so a later
     * onResume (which calls this again while bound) does not jump back or reselect.
     */
    public void restoreScrollFromIntent() {
        try {
            int scroll_pos, scroll_offset;
            long contextTrackId;
            scroll_pos = getIntent().getIntExtra("tmp1", -1);
            scroll_offset = getIntent().getIntExtra("tmp2", -1);
            getIntent().getParcelableExtra("tmp5");
            contextTrackId = getIntent().getLongExtra("tmp3", -1);
            getIntent().removeExtra("tmp1");
            getIntent().removeExtra("tmp2");
            getIntent().removeExtra("tmp3");
            getIntent().removeExtra("tmp5");
            getIntent().removeExtra("intent_extra");
            // The position must differ from -1; the offset may take any value. The grid takes only
            // the position and drops the offset.
            if (scroll_pos != -1) {
                if (mainService.getGenreSongsListType() == 4) gridView.setSelection(scroll_pos);
                else listView.setSelectionFromTop(scroll_pos, scroll_offset);
            }
            // A track id passed in "tmp3" joins the selection if it is not already in it, and the
            // counter is updated. Example: 12 tracks and tmp3 naming one of them gives "1 / 12".
            if (contextTrackId != -1 && !isSongSelected(contextTrackId)) {
                selectedIds.add(contextTrackId);
                trackAdapter.notifyDataSetChanged();
                selectCountText.setText(String.format(Locale.getDefault(), "%d / %d", selectedIds.size(), songs.size()));
            }
        } catch (Exception e) {
        }
    }

    /**
     * Sets the status and navigation bar colours and the window background from
     * backgroundDrawables. FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is needed for the bar colours to
     * show.
     */
    public void applyWindowTheme(Activity activity) {
        try {
            Window window = activity.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(activity.getResources().getColor(R.color.topStatusBarColorMax));
            window.setNavigationBarColor(activity.getResources().getColor(R.color.bottomNavColorMax));
            window.setBackgroundDrawableResource(backgroundDrawables[themeDrawableIndex]);
        } catch (Exception e) {
        }
    }

    /**
     * Repeat changes rebuild the lists so the rows redraw against the service's new state.
     */
    @Override
    public void onRepeatChanged(boolean enabled) {
        setupTrackLists();
    }

    public void openNowPlaying() {
        try {
            // Opens the player screen; REORDER_TO_FRONT reuses a player screen already in the
            // task.
            Intent intent = new Intent(getApplicationContext(), ActivityPlayer.class);
            try {
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            } catch (Exception e) {
            }
            startActivity(intent);
        } catch (Exception e) {
        }
    }

    @Override
    public void onLoopChanged(boolean enabled) {
        // Loop changes only re-evaluate which header and bottom bars are shown.
        updateHeaderVisibility();
    }

    /**
     * Builds the full-screen action menu. Every row runs its action and then cancels menuDialog;
     * the listeners read the field only on click, after builder.show() has stored the dialog in
     * it.
     */
    public void menuButtonClicked(View view) {
        try {
            LayoutInflater inflater = LayoutInflater.from(this);
            LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.layout_dialog_menu_multi_select_tracks, null);
            LinearLayout layout_play = (LinearLayout) layout.findViewById(R.id.play);
            LinearLayout layout_play_next = (LinearLayout) layout.findViewById(R.id.enqueue_next);
            LinearLayout layout_enqueue_last = (LinearLayout) layout.findViewById(R.id.enqueue_last);
            LinearLayout layout_add_to_playlist = (LinearLayout) layout.findViewById(R.id.add_to_playlist);
            LinearLayout layout_share = (LinearLayout) layout.findViewById(R.id.share);
            LinearLayout layout_delete = (LinearLayout) layout.findViewById(R.id.delete);
            LinearLayout layout_select_all = (LinearLayout) layout.findViewById(R.id.select_all);
            LinearLayout layout_select_none = (LinearLayout) layout.findViewById(R.id.deselect_all);
            LinearLayout layout_select_interval = (LinearLayout) layout.findViewById(R.id.select_range);
            LinearLayout layout_select_unselected = (LinearLayout) layout.findViewById(R.id.select_inverse);

            layout_play.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    playSelectedItems(null);
                    menuDialog.cancel();
                }
            });
            layout_play_next.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    playSelectedItemsNext(null);
                    menuDialog.cancel();
                }
            });
            layout_enqueue_last.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    addSelectedItemsToQueue(null);
                    menuDialog.cancel();
                }
            });
            layout_add_to_playlist.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View clickedView) {
                    // Passes the menu button view that opened this dialog, not the tapped row; the
                    // dialog chooser does not use its argument.
                    openPlaylistChooserSelectedItems(view);
                    menuDialog.cancel();
                }
            });
            layout_share.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    shareSelectedItems(null);
                    menuDialog.cancel();
                }
            });
            layout_delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    checkAndDeleteSelectedItems(null);
                    menuDialog.cancel();
                }
            });
            layout_select_all.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    selectAllItems(null);
                    menuDialog.cancel();
                }
            });
            layout_select_none.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    deSelectAllItems(null);
                    menuDialog.cancel();
                }
            });
            layout_select_interval.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    selectInterval(null);
                    menuDialog.cancel();
                }
            });
            layout_select_unselected.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    selectInverse(null);
                    menuDialog.cancel();
                }
            });

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setView(layout);
            menuDialog = builder.show();
        } catch (Exception e) {
        }
    }

    /**
     * Compact popup variant of the same actions. The listener is attached after show(), which
     * works because clicks can only arrive later; returning true marks every item as handled.
     */
    public void menuButtonPopupClicked(View view) {
        try {
            PopupMenu popupMenu = new PopupMenu(this, view);
            MenuInflater inflater = getMenuInflater();
            inflater.inflate(R.menu.menu_multi_select_tracks, popupMenu.getMenu());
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
                    } catch (Exception e) {
                    }
                    return true;
                }
            });
        } catch (Exception e) {
        }
    }

    @Override
    public void onSortChanged(String sortOption) {
    }

    /**
     * Previous/next and play/pause only forward to the service; the bottom bar updates on the next
     * timer tick.
     */
    public void nextButtonClicked(View view) {
        try {
            mainService.playNext();
        } catch (Exception e) {
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a confirmed request removes the tracks from the service. On cancel,
        // pendingDeleteIds stays as it is until the next delete request replaces it.
        if (requestCode == 1236 && resultCode == Activity.RESULT_OK) {
            try {
                mainService.removeTracks(pendingDeleteIds);
                pendingDeleteIds.clear();
                // The screen returns to the genre list before the success toast is shown.
                returnToGenreSongs();
                mainService.showToast(getApplicationContext(), getString(R.string.deleted_successfully), Toast.LENGTH_SHORT);
            } catch (Exception e) {
            }
        }
    }

    @Override
    public void onBackPressed() {
        returnToGenreSongs();
    }

    /**
     * The theme, locale, font and text size are applied before super.onCreate and setContentView,
     * so the layout inflates with them. The applied* snapshot taken here is what loadPreferences
     * later compares against.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            prefs = getApplicationContext().getSharedPreferences("my_settings", Context.MODE_PRIVATE);
            languageSetting = prefs.getString("language", "system");
            fontSetting = prefs.getInt("app_font", 0);
            textSizeSetting = prefs.getInt("app_text_size", 100);
            themeSetting = prefs.getInt("theme", 0);
            lightColorSetting = prefs.getInt("theme_color_light", 0);
            darkColorSetting = prefs.getInt("theme_color_dark", 0);
            dayStartTime = prefs.getFloat("day_start_time", 8.0f);
            dayEndTime = prefs.getFloat("day_end_time", 20.0f);
            amoledSetting = prefs.getBoolean("use_amoled_in_day_night_mode", false);
            appliedLanguage = languageSetting;
            appliedFont = fontSetting;
            appliedTextSize = textSizeSetting;
            appliedTheme = themeSetting;
            appliedLightColor = lightColorSetting;
            appliedDarkColor = darkColorSetting;
            appliedDayStartTime = dayStartTime;
            appliedDayEndTime = dayEndTime;
            appliedAmoled = amoledSetting;
            themeDrawableIndex = MediaUtils.applyAutoTheme(this, themeSetting, dayStartTime, dayEndTime, lightColorSetting, darkColorSetting, amoledSetting);
            MediaUtils.setAppLocale(this, languageSetting);
            MediaUtils.applyFontStyle(this, fontSetting);
            MediaUtils.applyTextSizeStyle(this, textSizeSetting);
        } catch (Exception e) {
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_multi_select_genre_songs);
        rootLayout = (LinearLayout) findViewById(R.id.root);
        bottomLayout = (LinearLayout) findViewById(R.id.bottom);
        headerText = (TextView) findViewById(R.id.header_txt);
        selectCountText = (TextView) findViewById(R.id.select_count_txt);
        layoutInflater = LayoutInflater.from(this);
        // Both views are inflated without a parent; the pager attaches the one in use, and the
        // other keeps its adapter only.
        listView = (ListView) layoutInflater.inflate(R.layout.listview, null);
        gridView = (GridView) layoutInflater.inflate(R.layout.gridview_small, null);
        // selectedIds must exist before the bind chain finishes, because restoreScrollFromIntent
        // and the click handlers use it.
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        try {
            selectedIds = new ArrayList<>();
        } catch (Exception e) {
        }
        albumArtView = (ImageView) findViewById(R.id.album_art);
        songNameView = (TextView) findViewById(R.id.song_name);
        artistNameView = (TextView) findViewById(R.id.artist_name);
        playPauseButton = (ImageView) findViewById(R.id.play_pause);
        timer = new Timer();
        handler = new android.os.Handler();
        updateTask = new TimerTask() {
            @Override
            public void run() {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // The play/pause icon is changed only when the playing state flips,
                            // not on every tick.
                            if (isPlaying != mainService.isPlaybackActive()) {
                                ActivityMultiSelectGenreSongs.this.isPlaying = mainService.isPlaybackActive();
                                if (ActivityMultiSelectGenreSongs.this.isPlaying) playPauseButton.setImageResource(R.drawable.pause_1);
                                else playPauseButton.setImageResource(R.drawable.play_1);
                            }
                        } catch (Exception e) {
                        }
                        try {
                            if (currentSongId != mainService.getCurrentTrackId()) {
                                currentSongId = mainService.getCurrentTrackId();
                                songNameView.setText(mainService.getCurrentTrackTitle());
                                artistNameView.setText(mainService.getArtistName());
                                albumArtView.setImageBitmap(mainService.getAlbumArtBitmap(getApplicationContext()));
                                // The whole list is redrawn so the row highlighted as playing
                                // moves to the new track.
                                trackAdapter.notifyDataSetChanged();
                            }
                        } catch (Exception e) {
                        }
                    }
                });
            }
        };
        // The first tick comes after 100 ms, then one every 200 ms until onDestroy cancels the
        // timer.
        timer.schedule(updateTask, 100, 200);
    }

    /**
     * The listener is removed before unbinding, so no callback arrives at a screen that is going
     * away. Cancelling the timer stops ticks that would touch destroyed views.
     */
    @Override
    public void onDestroy() {
        try {
            // Each unbind call depends on its service having been bound.
            if (mainService != null) {
                mainService.removeListener(ActivityMultiSelectGenreSongs.this);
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
            timer.cancel();
        } catch (Exception e) {
        }
        super.onDestroy();
    }

    /**
     * Stores the new intent so the next restoreScrollFromIntent, called from onResume, reads the
     * extras sent by returnToGenreSongs-style navigation rather than the old ones.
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
     * On the first resume the flag is false and the bind chain starts, ending in
     * mainServiceConnection, which restores the scroll itself. On later resumes the service is
     * already bound, so the scroll and context track are restored directly from the current
     * intent.
     */
    @Override
    public void onResume() {
        try {
            if (!mainServiceBound) {
                preferencesServiceIntent = new Intent(this, PreferencesService.class);
                startForegroundService(preferencesServiceIntent);
                bindService(preferencesServiceIntent, preferencesServiceConnection, Context.BIND_AUTO_CREATE);
            }
        } catch (Exception e) {
        }
        loadPreferences();
        if (mainServiceBound) restoreScrollFromIntent();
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
     * Popup chooser: the menu resource supplies the "new playlist" entry, and each playlist is
     * added in group 1 with its list index as item id and index+1 as order. Example: three
     * playlists get ids 0, 1, 2 and sort after the resource item.
     */
    public void openPlaylistChooserPopupSelectedItems(View view) {
        try {
            if (selectedIds.size() > 0) {
                PopupMenu popupMenu = new PopupMenu(this, view);
                MenuInflater inflater = getMenuInflater();
                inflater.inflate(R.menu.menu_add_to_playlist, popupMenu.getMenu());
                try {
                    for (int index=0; index < mainService.getSortedPlaylists().size(); index++) {
                        popupMenu.getMenu().add(1, index, index+1, ((Playlist2) mainService.getSortedPlaylists().get(index)).getName());
                    }
                } catch (Exception e) {
                }
                popupMenu.show();
                popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        try {
                            // The resource id is checked first; any other id is treated as a
                            // playlist index.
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
                mainService.showToast(getApplicationContext(), getResources().getString(R.string.no_track_selected), Toast.LENGTH_SHORT);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Dialog chooser: one text row plus divider per playlist, each tagged with the playlist name,
     * so the click hands the name, not a position, to addSelectedToPlaylistNamed. playlistDialog
     * is stored so the row listeners can close it.
     */
    public void openPlaylistChooserSelectedItems(View view) {
        try {
            LayoutInflater inflater = LayoutInflater.from(this);
            LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.layout_dialog_menu_playlists_list, null);
            LinearLayout new_playlist_button = (LinearLayout) layout.findViewById(R.id.new_playlist);
            LinearLayout playlists_container = (LinearLayout) layout.findViewById(R.id.items_container);

            new_playlist_button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showCreatePlaylistDialog();
                    playlistDialog.cancel();
                }
            });

            // getSortedPlaylists is called again for each bound check and row; the loop reads the
            // list as it is at each call.
            for (int index=0; index < mainService.getSortedPlaylists().size(); index++) {
                TextView item_text = (TextView) inflater.inflate(R.layout.layout_playlist_item_text, layout, false);
                LinearLayout item_divider = (LinearLayout) inflater.inflate(R.layout.layout_playlist_item_divider, layout, false);
                item_text.setText(((Playlist2) mainService.getSortedPlaylists().get(index)).getName());
                item_text.setTag(((Playlist2) mainService.getSortedPlaylists().get(index)).getName());
                item_text.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        addSelectedToPlaylistNamed((String) view.getTag());
                        playlistDialog.cancel();
                    }
                });
                playlists_container.addView(item_text);
                playlists_container.addView(item_divider);
            }

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setView(layout);
            playlistDialog = builder.show();
        } catch (Exception e) {
        }
    }

    public void openSongMenu(View view) {
    }

    public void playPauseButtonClicked(View view) {
        try {
            // While playing, this calls pauseOrStopPlayback, otherwise resumePlayback. The icon follows
            // on the next timer tick.
            if (isPlaying) mainService.pauseOrStopPlayback();
            else mainService.resumePlayback();
        } catch (Exception e) {
        }
    }

    /**
     * Starts the first id in selectedIds at once and makes the whole selection the play source,
     * labelled with the genre name. Example: after tapping rows 5 and then 2,
     * syncSelectionFromTracks has reordered the ids, so row 2 plays first.
     */
    public void playSelectedItems(View view) {
        try {
            if (selectedIds.size() > 0) {
                long[] ids = new long[selectedIds.size()];
                for (int index = 0; index < selectedIds.size(); index++) ids[index] = (long) selectedIds.get(index);
                // The track is started before the source is set, so playback begins from this id
                // within the new source.
                mainService.playTrackNow(ids[0]);
                mainService.setPlaylistSource(ids, genreName, getString(R.string.genre), false, true);
                returnToGenreSongs();
                mainService.showToast(getApplicationContext(), getResources().getString(R.string.playing_selected_tracks), Toast.LENGTH_SHORT);
            } else {
                mainService.showToast(getApplicationContext(), getResources().getString(R.string.no_track_selected), Toast.LENGTH_SHORT);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Inserts the selection after the current track in list order and leaves the current playback
     * alone.
     */
    public void playSelectedItemsNext(View view) {
        try {
            if (selectedIds.size() > 0) {
                long[] ids = new long[selectedIds.size()];
                for (int index = 0; index < selectedIds.size(); index++) ids[index] = (long) selectedIds.get(index);
                mainService.addAllToQueueNext(ids);
                returnToGenreSongs();
            } else {
                mainService.showToast(getApplicationContext(), getResources().getString(R.string.no_track_selected), Toast.LENGTH_SHORT);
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
     * Replaces the selection with every track in list order. Example: 15 tracks gives "15 / 15".
     */
    public void selectAllItems(View view) {
        try {
            selectedIds.clear();
            for (int index = 0; index < songs.size(); index++) selectedIds.add(((Song) songs.get(index)).getId());
            trackAdapter.notifyDataSetChanged();
            selectCountText.setText(String.format(Locale.getDefault(), "%d / %d", selectedIds.size(), songs.size()));
        } catch (Exception e) {
        }
    }

    /**
     * Fills the gap between the first and last selected tracks in list order; fewer than two
     * selections leave everything as is. Example: rows 2 and 6 selected gives rows 2 to 6, so the
     * counter reads "5 / total".
     */
    public void selectInterval(View view) {
        try {
            if (selectedIds.size() < 2) return;
            int firstSelectedIndex = firstSelectedIndex();
            int lastSelectedIndex = lastSelectedIndex();
            ArrayList newSelectedIds = new ArrayList<>();
            for (int index = firstSelectedIndex; index <= lastSelectedIndex; index++) {
                newSelectedIds.add(((Song) songs.get(index)).getId());
            }
            selectedIds.clear();
            selectedIds.addAll(newSelectedIds);
            trackAdapter.notifyDataSetChanged();
            selectCountText.setText(String.format(Locale.getDefault(), "%d / %d", selectedIds.size(), songs.size()));
        } catch (Exception e) {
        }
    }

    /**
     * Keeps only the tracks that were not selected, in list order. Example: 10 tracks with 3
     * selected leaves 7 selected.
     */
    public void selectInverse(View view) {
        try {
            ArrayList newSelectedIds = new ArrayList<>();
            for (int index = 0; index < songs.size(); index++) {
                if (!isSongSelected(((Song) songs.get(index)).getId())) newSelectedIds.add(((Song) songs.get(index)).getId());
            }
            selectedIds.clear();
            selectedIds.addAll(newSelectedIds);
            trackAdapter.notifyDataSetChanged();
            selectCountText.setText(String.format(Locale.getDefault(), "%d / %d", selectedIds.size(), songs.size()));
        } catch (Exception e) {
        }
    }

    /**
     * Shares every selected id as a MediaStore audio URI, including ids at or below 0, which the
     * delete path skips. The screen starts its return to the genre list first; the chooser is
     * started afterwards from the finishing activity.
     */
    public void shareSelectedItems(View view) {
        try {
            if (selectedIds.size() > 0) {
                returnToGenreSongs();
                ArrayList uris = new ArrayList<>();
                for (int index = 0; index < selectedIds.size(); index++) {
                    Uri contentUri = ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, (long) selectedIds.get(index));
                    uris.add(contentUri);
                }
                Intent sendIntent = new Intent(Intent.ACTION_SEND_MULTIPLE);
                sendIntent.setType("audio/*");
                sendIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
                // Wrapping in a chooser makes the system show the app picker instead of a single
                // default target.
                startActivity(Intent.createChooser(sendIntent, getResources().getString(R.string.share_tracks)));
            } else {
                mainService.showToast(getApplicationContext(), getResources().getString(R.string.no_track_selected), Toast.LENGTH_SHORT);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Starts a randomly chosen selected track, sets the selection as the play source and switches
     * the service to repeat mode 3. Example: with 4 tracks selected, nextInt(4) picks one of
     * indexes 0 to 3.
     */
    public void shuffleButtonClicked(View view) {
        try {
            if (selectedIds.size() > 0) {
                long[] ids = new long[selectedIds.size()];
                for (int index = 0; index < selectedIds.size(); index++) ids[index] = (long) selectedIds.get(index);
                long selectedId = (long) selectedIds.get(new Random().nextInt(selectedIds.size()));
                mainService.playTrackNow(selectedId);
                mainService.setPlaylistSource(ids, genreName, getString(R.string.genre), false, true);
                mainService.setRepeatMode(3);
                returnToGenreSongs();
            } else {
                mainService.showToast(getApplicationContext(), getResources().getString(R.string.no_track_selected), Toast.LENGTH_SHORT);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Toggles one row's selection and updates that row's background and check mark directly,
     * without redrawing the whole list. The grid uses a drawable for the selected background and
     * the list a colour. The selection is then put back into list order and the counter updated.
     */
    public void songClicked(View view) {
        try {
            if (isSongSelected(((SongViewHolder) view.getTag()).songId)) {
                selectedIds.remove(((SongViewHolder) view.getTag()).songId);
                ((LinearLayout) view.findViewById(R.id.selector)).setBackgroundResource(R.color.multiUnselectedColor);
                ((ImageView) view.findViewById(R.id.check_box_img)).setVisibility(View.GONE);
            } else {
                selectedIds.add(((SongViewHolder) view.getTag()).songId);
                ((LinearLayout) view.findViewById(R.id.selector)).setBackgroundResource(mainService.getGenreSongsListType() == 4 ? R.drawable.z_view_bk14 : R.color.multiSelectedColor);
                ((ImageView) view.findViewById(R.id.check_box_img)).setVisibility(View.VISIBLE);
            }
            syncSelectionFromTracks();
            selectCountText.setText(String.format(Locale.getDefault(), "%d / %d", selectedIds.size(), songs.size()));
            // When the service option is on, removing the last selected track leaves the screen at
            // once.
            if (mainService.isCancelSelectionModeOnZero() && selectedIds.size() == 0) {
                returnToGenreSongs();
            }
        } catch (Exception e) {
        }
    }
}
