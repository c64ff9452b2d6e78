/*
 * Lets the user pick several songs of one artist and apply a bulk action to them: play, play next,
 * enqueue, add to a playlist, share, delete or change the selection. On resume it starts and binds
 * PreferencesService, and that connection then starts and binds MainService. The MainService
 * connection reads the artist name, loads the songs into one adapter shared by a list and a grid,
 * and applies any selection passed in the launching intent. Selected songs live in selectedIds as
 * Long ids, and a label shows their count against the artist's song count. Most actions end in
 * returnToArtistSongs, which hands the scroll position back to ActivityArtistSongs and finishes
 * this screen, while a timer polls MainService every 200 ms to keep the play button and
 * now-playing bar current.
 */
package renvania.musicplayer;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.ContentUris;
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
import java.util.Locale;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Registered with MainService as a PlaylistListener once the service connects, and removed in
 * onDestroy. The four listener callbacks below finish the screen, reload the adapters, refresh the
 * header bars or do nothing.
 */
public class ActivityMultiSelectArtistSongs extends BaseActivity implements PlaylistListener {
    MainService mainService;
    PreferencesService preferencesService;
    boolean mainServiceBound = false;
    boolean preferencesServiceBound = false;
    boolean started = false;
    boolean isPlaying = false;
    /**
     * Id of the track the now-playing bar last showed. The timer task compares
     * MainService.getCurrentTrackId() against it, so starting at -2 makes the first tick that sees
     * any other id fill the bar. isCurrentSong also reads it.
     */
    long lastSongId = -2L;
    Intent mainServiceIntent;
    Intent preferencesServiceIntent;
    SharedPreferences preferences;
    /**
     * Each setting below comes in a pair. The plain field holds the value last read from
     * preferences, and the applied field holds the value this instance was built with.
     * applyThemeIfChanged compares the pairs and recreates the activity when any of them differ.
     */
    String language;
    String appliedLanguage;
    int theme = 0;
    int appliedTheme = 0;
    int backgroundIndex = 0;
    int themeColorLight = 0;
    int appliedThemeColorLight = 0;
    int themeColorDark = 0;
    int appliedThemeColorDark = 0;
    int appFont;
    int appliedAppFont;
    int appTextSize;
    int appliedAppTextSize;
    float dayStartTime;
    float appliedDayStartTime;
    float dayEndTime;
    float appliedDayEndTime;
    boolean useAmoled;
    boolean appliedUseAmoled;
    /**
     * Window background drawables, indexed by backgroundIndex, which onCreate takes from
     * MediaUtils.applyAutoTheme. applyWindowStyle reads backgrounds[backgroundIndex], so an index
     * outside 0 to 2 throws there; that exception is caught and the background stays as it was.
     */
    int[] backgrounds = {R.drawable.z_bk_1, R.drawable.z_bk_2, R.drawable.z_bk_3};
    /**
     * Ids sent in the last system delete request. They are kept until onActivityResult hears that
     * the request was confirmed and tells MainService to remove them.
     */
    ArrayList deletionCandidates;
    /**
     * Songs of the current artist as returned by MainService.getArtistSongs. Positions here match
     * adapter positions and define the list order used by range and inverse selection.
     */
    ArrayList songs;
    /**
     * Selected song ids as Long objects, in the order they were added, until
     * keepOnlyVisibleSelection or a select action rebuilds the list in list order. The play and
     * queue actions pass ids in this order, so the first entry is the track playSelectedItems
     * starts.
     */
    ArrayList selectedIds;
    ListView listView;
    GridView gridView;
    /**
     * Scroll states saved by refreshAdapters before it swaps adapters, and restored right after,
     * since setting a new adapter resets the position.
     */
    Parcelable listState;
    Parcelable gridState;
    SongListAdapter2 adapter;
    TrackPagerAdapter pagerAdapter;
    ViewPager viewPager;
    LayoutInflater inflater;
    LinearLayout rootLayout;
    LinearLayout headerLayout;
    LinearLayout bottomLayout;
    TextView headerText;
    TextView selectCountText;
    ImageView albumArt;
    ImageView playBtn;
    TextView textSongName;
    TextView artistNameText;
    /**
     * timer runs timerTask on its own thread. The task posts its work to handler, which is created
     * on the UI thread in onCreate, because views may only be touched there.
     */
    Timer timer;
    Handler handler;
    TimerTask timerTask;
    /**
     * Kept so the click handlers inside each dialog can cancel the dialog that holds them.
     */
    AlertDialog menuDialog;
    AlertDialog playlistDialog;

    /**
     * Pager adapter with a single page. refreshAdapters builds it with count 1, and getPageView
     * returns null for any index other than 0. Page 0 is the song list or the grid, depending on
     * the list type.
     */
    public class TrackPagerAdapter extends PagerAdapter {
        int count;
        String[] titles;

        public TrackPagerAdapter(int count, String[] titles) {
            this.count = count;
            this.titles = titles;
        }

        @Override
        public void destroyItem(ViewGroup viewGroup, int i, Object obj) {
            ((ViewPager) viewGroup).removeView((View) obj);
        }

        @Override
        public int getCount() {
            return this.count;
        }

        @Override
        public Object instantiateItem(ViewGroup viewGroup, int i) {
            // getPageView hands back the same listView or gridView instance that onCreate inflated
            // once, so each time the page is built the pager reuses it rather than creating a new
            // view.
            View pageView = getPageView(i);
            ((ViewPager) viewGroup).addView(pageView, 0);
            return pageView;
        }

        @Override
        public boolean isViewFromObject(View view, Object obj) {
            return view == ((View) obj);
        }

        public View getPageView(int i) {
            if (i != 0) {
                return null;
            }
            // view mode 4 shows the songs as a grid
            if (ActivityMultiSelectArtistSongs.this.mainService.getArtistSongsListType() == 4) {
                return ActivityMultiSelectArtistSongs.this.gridView;
            }
            return ActivityMultiSelectArtistSongs.this.listView;
        }
    }

    /**
     * Artist whose songs are shown. It is empty until the main service connection reads the
     * artist_name extra. It is passed back in returnToArtistSongs and used as the playlist source
     * name when playing.
     */
    String artistName = "";

    /**
     * Runs after PreferencesService has connected, since that connection is what binds
     * MainService. The order of steps matters: refreshAdapters needs the service for the artist's
     * songs and the list type, and applyStartupSelection needs the adapter and views that
     * refreshAdapters sets up.
     */
    ServiceConnection mainServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            // A failed cast or listener registration is swallowed. mainService may then stay null,
            // and later calls in the steps below throw inside their own try blocks.
            try {
                ActivityMultiSelectArtistSongs.this.mainService = ((MainService.LocalBinder) iBinder).getService();
                ActivityMultiSelectArtistSongs.this.mainServiceBound = true;
                ActivityMultiSelectArtistSongs.this.mainService.addListener(ActivityMultiSelectArtistSongs.this);
            } catch (Exception unused) {
            }
            try {
                ActivityMultiSelectArtistSongs.this.artistName = ActivityMultiSelectArtistSongs.this.getIntent().getStringExtra("artist_name");
                ActivityMultiSelectArtistSongs.this.headerText.setText(String.format("%s", ActivityMultiSelectArtistSongs.this.artistName));
            } catch (Exception unused2) {
            }
            ActivityMultiSelectArtistSongs.this.updateHeaderVisibility();
            ActivityMultiSelectArtistSongs.this.refreshAdapters();
            ActivityMultiSelectArtistSongs.this.applyStartupSelection();
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            ActivityMultiSelectArtistSongs.this.mainServiceBound = false;
        }
    };

    /**
     * Second link in the startup chain. MainService is started and bound only after
     * PreferencesService connects, so preferencesService is set before refreshAdapters asks it for
     * the display settings.
     */
    ServiceConnection preferencesServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            try {
                ActivityMultiSelectArtistSongs.this.preferencesService = ((PreferencesService.LocalBinder) iBinder).getService();
                ActivityMultiSelectArtistSongs.this.preferencesServiceBound = true;
            } catch (Exception unused) {
            }
            try {
                ActivityMultiSelectArtistSongs.this.mainServiceIntent = new Intent(ActivityMultiSelectArtistSongs.this.getApplicationContext(), MainService.class);
                ActivityMultiSelectArtistSongs.this.startForegroundService(ActivityMultiSelectArtistSongs.this.mainServiceIntent);
                // Flag 1 is Context.BIND_AUTO_CREATE, which creates the service for this binding
                // if it is not already running.
                ActivityMultiSelectArtistSongs.this.bindService(ActivityMultiSelectArtistSongs.this.mainServiceIntent, ActivityMultiSelectArtistSongs.this.mainServiceConnection, 1);
            } catch (Exception unused2) {
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            ActivityMultiSelectArtistSongs.this.preferencesServiceBound = false;
        }
    };

    /**
     * Builds MediaStore URIs for the selected ids above zero and asks the system to confirm
     * deleting them. Ids of zero or below get no URI and are only counted in a toast. Example: 5
     * selected with 2 ids at or below zero gives a toast about 2 files and a request for 3. The
     * answer arrives in onActivityResult under request code 1236.
     */
    private void deleteSelectedTracks() {
        // A fresh list is made per request, so onActivityResult removes only the ids of this
        // request.
        this.deletionCandidates = new ArrayList();
        ArrayList<Uri> arrayList = new ArrayList<>();
        for (int i = 0; i < this.selectedIds.size(); i++) {
            if (((Long) this.selectedIds.get(i)).longValue() > 0) {
                arrayList.add(ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, ((Long) this.selectedIds.get(i)).longValue()));
                this.deletionCandidates.add(this.selectedIds.get(i));
            }
        }
        if (arrayList.size() < this.selectedIds.size()) {
            this.mainService.showToastMessage(String.format(Locale.getDefault(), getString(R.string.no_write_permission_for_this_many_files), new Object[]{Integer.valueOf(this.selectedIds.size() - arrayList.size())}));
        }
        if (arrayList.size() > 0) {
            // subList(0, size) covers the whole list. createDeleteRequest returns a PendingIntent
            // whose sender shows the system confirmation.
            PendingIntent createDeleteRequest = MediaStore.createDeleteRequest(getContentResolver(), arrayList.subList(0, arrayList.size()));
            try {
                // No fill-in intent, flags or extra options are passed. The user's answer comes
                // back through onActivityResult.
                startIntentSenderForResult(createDeleteRequest.getIntentSender(), 1236, null, 0, 0, 0);
            } catch (Exception unused) {
            }
        }
    }

    /**
     * index is a position in getSortedPlaylists(). The playlist order must not change between
     * building the menu and the click, or the songs go to a different playlist.
     */
    public void addSelectedToPlaylistByIndex(int index) {
        try {
            // If the index is out of range or the service call throws, the exception is caught
            // before returnToArtistSongs runs, so the screen stays open with the selection intact.
            this.mainService.addSongsToPlaylist(((Playlist2) this.mainService.getSortedPlaylists().get(index)).getName(), this.selectedIds);
            returnToArtistSongs();
        } catch (Exception unused) {
        }
    }

    /**
     * Adds the selection to the playlist named by the caller, then returns to the artist list. The
     * name comes from the tag of the clicked row in openPlaylistChooserSelectedItems. Any
     * exception leaves the screen open.
     */
    public void addSelectedToPlaylistByName(String playlistName) {
        try {
            this.mainService.addSongsToPlaylist(playlistName, this.selectedIds);
            returnToArtistSongs();
        } catch (Exception unused) {
        }
    }

    /**
     * Visibility 0 is View.VISIBLE and 8 is View.GONE. The extended header and its divider show
     * only with the extended header bar on, and the bottom margin only outside it.
     */
    public void updateHeaderVisibility() {
        try {
            // Each visibility starts from its usual value, and the checks below switch it only
            // when their condition holds.
            int floatingVisibility = View.GONE;
            findViewById(R.id.extended_header_bar).setVisibility(this.mainService.isShowExtendedHeaderBar() ? 0 : 8);
            int dividerId = R.id.header_2_divider;
            int bottomDividerVisibility = View.VISIBLE;
            findViewById(dividerId).setVisibility(this.mainService.isShowExtendedHeaderBar() ? 0 : 8);
            findViewById(R.id.header_margin_bottom).setVisibility(this.mainService.isShowExtendedHeaderBar() ? 8 : 0);
            findViewById(R.id.extended_bottom_bar).setVisibility(this.mainService.isShowExtendedBottomBar() ? 0 : 8);
            View floatingButtons = findViewById(R.id.floating_buttons_container);
            // The floating buttons show only when the extended header bar is off and
            // isShowFloatingButtonsInLists() is true.
            if (!(this.mainService.isShowExtendedHeaderBar() || !this.mainService.isShowFloatingButtonsInLists())) {
                floatingVisibility = View.VISIBLE;
            }
            floatingButtons.setVisibility(floatingVisibility);
            View bottomDivider = findViewById(R.id.bottom_1_divider);
            if (!this.mainService.isShowExtendedBottomBar()) {
                bottomDividerVisibility = View.GONE;
            }
            bottomDivider.setVisibility(bottomDividerVisibility);
        } catch (Exception unused) {
        }
    }

    /**
     * Called from onResume, so a setting changed on another screen takes effect when the user
     * comes back. It rereads the same nine keys with the same defaults as onCreate and reapplies
     * the window colors and background each time. It calls recreate only when at least one value
     * differs from its applied value; the float times compare exactly, so a change from 8.0 to 8.5
     * triggers it.
     */
    public void applyThemeIfChanged() {
        try {
            this.theme = this.preferences.getInt("theme", 0);
            this.themeColorLight = this.preferences.getInt("theme_color_light", 0);
            this.themeColorDark = this.preferences.getInt("theme_color_dark", 0);
            this.language = this.preferences.getString("language", "system");
            this.appFont = this.preferences.getInt("app_font", 0);
            this.appTextSize = this.preferences.getInt("app_text_size", 100);
            this.dayStartTime = this.preferences.getFloat("day_start_time", 8.0f);
            this.dayEndTime = this.preferences.getFloat("day_end_time", 20.0f);
            this.useAmoled = this.preferences.getBoolean("use_amoled_in_day_night_mode", false);
            applyWindowStyle(this);
            // Example: theme was 0 at creation and is now 1. The first test is then true, every
            // applied value is brought up to date, and the activity is rebuilt with the new theme.
            if (this.appliedTheme != this.theme || this.appliedThemeColorLight != this.themeColorLight || this.appliedAppFont != this.appFont || !this.appliedLanguage.equals(this.language) || this.appliedThemeColorDark != this.themeColorDark || this.appliedDayStartTime != this.dayStartTime || this.appliedAppTextSize != this.appTextSize || this.appliedDayEndTime != this.dayEndTime || this.appliedUseAmoled != this.useAmoled) {
                this.appliedTheme = this.theme;
                this.appliedThemeColorLight = this.themeColorLight;
                this.appliedThemeColorDark = this.themeColorDark;
                this.appliedDayStartTime = this.dayStartTime;
                this.appliedDayEndTime = this.dayEndTime;
                this.appliedUseAmoled = this.useAmoled;
                this.appliedAppFont = this.appFont;
                this.appliedLanguage = this.language;
                this.appliedAppTextSize = this.appTextSize;
                recreate();
            }
        } catch (Exception unused) {
        }
    }

    /**
     * Asks for a playlist name in a dialog. The entered text is trimmed, so a name of only spaces
     * counts as empty. A non-empty name makes MainService create the playlist with the selected
     * ids and returns to the artist list; an empty name shows a toast instead. The dialog is
     * cancelled in both cases.
     */
    public void showCreatePlaylistDialog() {
        try {
            LinearLayout linearLayout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.layout_dialog_create_playlist, null);
            final EditText editText = (EditText) linearLayout.findViewById(R.id.edit_text);
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setView(linearLayout);
            builder.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    String trim = editText.getText().toString().trim();
                    if (!trim.isEmpty()) {
                        ActivityMultiSelectArtistSongs.this.mainService.createPlaylistWithSongs(ActivityMultiSelectArtistSongs.this.selectedIds, trim);
                        ActivityMultiSelectArtistSongs.this.returnToArtistSongs();
                    } else {
                        try {
                            ActivityMultiSelectArtistSongs.this.mainService.showToast(ActivityMultiSelectArtistSongs.this.getApplicationContext(), ActivityMultiSelectArtistSongs.this.getString(R.string.empty_name), 0);
                        } catch (Exception unused) {
                        }
                    }
                    dialogInterface.cancel();
                }
            });
            builder.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    dialogInterface.cancel();
                }
            });
            builder.show();
        } catch (Exception unused) {
        }
    }

    /**
     * Hands the scroll state back to ActivityArtistSongs and closes this screen. For the visible
     * view (grid or list, by list type) it records the first visible position, the top pixel
     * offset of the first child and the view's saved state as tmp1, tmp2 and tmp5, and marks the
     * origin in intent_extra. finish() sits outside the try, so it runs on every path, even when
     * building or starting the intent throws.
     */
    public void returnToArtistSongs() {
        int firstVisiblePosition;
        Parcelable onSaveInstanceState;
        try {
            int top;
            if (this.mainService.getArtistSongsListType() == 4) {
                firstVisiblePosition = this.gridView.getFirstVisiblePosition();
                // getChildAt(0) is null when no rows are laid out. The exception then skips
                // starting ActivityArtistSongs, and only finish() runs.
                top = this.gridView.getChildAt(0).getTop();
                onSaveInstanceState = this.gridView.onSaveInstanceState();
            } else {
                firstVisiblePosition = this.listView.getFirstVisiblePosition();
                top = this.listView.getChildAt(0).getTop();
                onSaveInstanceState = this.listView.onSaveInstanceState();
            }
            Intent intent = new Intent(getApplicationContext(), ActivityArtistSongs.class);
            try {
                intent.putExtra("tmp1", firstVisiblePosition);
                intent.putExtra("tmp2", top);
                intent.putExtra("tmp5", onSaveInstanceState);
                intent.putExtra("intent_extra", "multiselect_artist_songs");
                intent.putExtra("artist_name", this.artistName);
                // An existing ActivityArtistSongs is brought forward instead of being stacked again.
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            } catch (Exception unused) {
            }
            startActivity(intent);
        } catch (Exception unused2) {
        }
        finish();
    }

    /**
     * Returns the index in songs of the first song whose id is selected, or -1 when none is.
     * Selected ids that are not in songs are never matched. Example: songs with ids 10, 20, 30, 40
     * and a selection of 40, 20 give 1.
     */
    public int firstSelectedIndex() {
        for (int i = 0; i < this.songs.size(); i++) {
            if (isSelected(((Song) this.songs.get(i)).getId())) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Copies the selection into a long array in selection order, appends it to the end of the
     * queue, then returns to the artist list. An empty selection shows a toast and keeps the
     * screen open.
     */
    public void addSelectedItemsToQueue(View view) {
        try {
            if (this.selectedIds.size() > 0) {
                long[] ids = new long[this.selectedIds.size()];
                for (int i = 0; i < this.selectedIds.size(); i++) {
                    ids[i] = ((Long) this.selectedIds.get(i)).longValue();
                }
                this.mainService.enqueueAllLast(ids);
                returnToArtistSongs();
                return;
            }
            this.mainService.showToast(getApplicationContext(), getResources().getString(R.string.no_track_selected), 0);
        } catch (Exception unused) {
        }
    }

    /**
     * Mirror of firstSelectedIndex, scanning from the end. For the example there it gives 3, and
     * it gives -1 when nothing in songs is selected.
     */
    public int lastSelectedIndex() {
        for (int size = this.songs.size() - 1; size >= 0; size--) {
            if (isSelected(((Song) this.songs.get(size)).getId())) {
                return size;
            }
        }
        return -1;
    }

    public void backButtonClicked(View view) {
        returnToArtistSongs();
    }

    public void bottomClicked(View view) {
        openNowPlaying();
    }

    /**
     * Linear search of selectedIds with a boxed Long, so ids compare by value. Its cost grows with
     * the selection size, and the selection loops call it once per song.
     */
    public boolean isSelected(long j) {
        return this.selectedIds.contains(Long.valueOf(j));
    }

    /**
     * Starts the delete flow when something is selected and otherwise shows a toast. An exception
     * from the selection check or the delete request returns early without the toast.
     */
    public void checkAndDeleteSelectedItems(View view) {
        try {
            if (this.selectedIds.size() != 0) {
                deleteSelectedTracks();
                return;
            }
        } catch (Exception unused) {
            return;
        }
        try {
            this.mainService.showToast(getApplicationContext(), getResources().getString(R.string.no_track_selected), 0);
        } catch (Exception unused2) {
        }
    }

    /**
     * A shuffle change reported by MainService closes this screen directly with finish(). Unlike
     * returnToArtistSongs, this passes no scroll position back.
     */
    @Override
    public void onShuffleChanged(boolean enabled) {
        finish();
    }

    /**
     * True for the track that the timer task last saw as current.
     */
    public boolean isCurrentSong(long j) {
        return j == this.lastSongId;
    }

    /**
     * Empties the selection, redraws every row and sets the label to 0 over the song count, for
     * example 0 / 12. The screen stays open even when the service would cancel selection mode at
     * zero, because that check exists only in songClicked.
     */
    public void deSelectAllItems(View view) {
        try {
            this.selectedIds.clear();
            this.adapter.notifyDataSetChanged();
            this.selectCountText.setText(String.format(Locale.getDefault(), "%d / %d", new Object[]{Integer.valueOf(this.selectedIds.size()), Integer.valueOf(this.songs.size())}));
        } catch (Exception unused) {
        }
    }

    /**
     * Rebuilds selectedIds from songs in list order, keeping only ids that are present in songs.
     * Example: songs 10, 20, 30 with a selection of 30, 99, 10 become 10, 30. This drops an id
     * that came from the intent but is not in the list, and it also reorders the selection into
     * list order.
     */
    public void keepOnlyVisibleSelection() {
        try {
            ArrayList arrayList = new ArrayList();
            for (int i = 0; i < this.songs.size(); i++) {
                if (isSelected(((Song) this.songs.get(i)).getId())) {
                    arrayList.add(Long.valueOf(((Song) this.songs.get(i)).getId()));
                }
            }
            this.selectedIds.clear();
            this.selectedIds.addAll(arrayList);
        } catch (Exception unused) {
        }
    }

    /**
     * Reloads the artist's songs and rebuilds both adapters while keeping the scroll positions.
     * The states are saved first, then a new single-page pager adapter is set and songs is
     * replaced. One SongListAdapter2, built from the service's display options, is shared by the
     * list and the grid before the saved states are restored.
     */
    public void refreshAdapters() {
        try {
            this.listState = this.listView.onSaveInstanceState();
            this.gridState = this.gridView.onSaveInstanceState();
        } catch (Exception unused) {
        }
        this.pagerAdapter = new TrackPagerAdapter(1, new String[]{getString(R.string.tracks)});
        this.viewPager.setAdapter(this.pagerAdapter);
        try {
            // songs is replaced before the adapter is built. If getArtistSongs throws, songs stays
            // an empty list and the adapter shows no rows.
            this.songs = new ArrayList();
            this.songs.addAll(this.mainService.getArtistSongs(this.artistName));
        } catch (Exception unused2) {
        }
        try {
            // A new adapter is built on each call from the current list type and service options,
            // so changes to those take effect here. If construction fails, the views keep the
            // previous adapter.
            this.adapter = new SongListAdapter2(this, this.songs, this.mainService.getArtistSongsListType(), this.preferencesService.getArtistSongsDisplaySettings(), this.mainService.isReadEmbeddedAlbumArts(), this.mainService.isJAudioTagger(), this.mainService.isReadAlbumArtsFromFilePaths(), this.mainService.isHighlightPlayingTrackInLists(), this.mainService.isLoadAlbumArtsInLists(), this.mainService.isExtraSpacingInListMenu(), false);
            this.listView.setAdapter(this.adapter);
            this.gridView.setAdapter(this.adapter);
        } catch (Exception unused3) {
        }
        try {
            // Restoring after setAdapter puts each view back where it was before the swap. On the
            // first call the saved states come from views that had no adapter yet.
            this.listView.onRestoreInstanceState(this.listState);
            this.gridView.onRestoreInstanceState(this.gridState);
        } catch (Exception unused4) {
        }
    }

    /**
     * Applies extras from the launching intent: tmp1 and tmp2 give a scroll position and offset,
     * and tmp3 gives a song id to preselect. All of these extras are removed at once, so a later
     * call from onResume finds nothing and does not scroll or select again.
     */
    public void applyStartupSelection() {
        try {
            int intExtra = getIntent().getIntExtra("tmp1", -1);
            int intExtra2 = getIntent().getIntExtra("tmp2", -1);
            getIntent().getParcelableExtra("tmp5");
            long longExtra = getIntent().getLongExtra("tmp3", -1);
            getIntent().removeExtra("tmp1");
            getIntent().removeExtra("tmp2");
            getIntent().removeExtra("tmp3");
            getIntent().removeExtra("tmp5");
            getIntent().removeExtra("intent_extra");
            // The position must be present to restore the scroll position; the offset may take any
            // value. The grid restores only the position, because it has no offset variant here.
            if (intExtra != -1) {
                if (this.mainService.getArtistSongsListType() == 4) {
                    this.gridView.setSelection(intExtra);
                } else {
                    this.listView.setSelectionFromTop(intExtra, intExtra2);
                }
            }
            // The incoming id is added without checking songs, so it stays selected even if it is
            // not in the current list. An id already selected is not added again.
            if (longExtra != -1 && !isSelected(longExtra)) {
                this.selectedIds.add(Long.valueOf(longExtra));
                this.adapter.notifyDataSetChanged();
                this.selectCountText.setText(String.format(Locale.getDefault(), "%d / %d", new Object[]{Integer.valueOf(this.selectedIds.size()), Integer.valueOf(this.songs.size())}));
            }
        } catch (Exception unused) {
        }
    }

    /**
     * Sets the system bar colors and the window background on the given activity.
     * applyThemeIfChanged calls it on every resume.
     */
    public void applyWindowStyle(Activity activity) {
        try {
            Window window = activity.getWindow();
            // The status and navigation bar colors below take effect only with this flag set.
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(activity.getResources().getColor(R.color.topStatusBarColorMax));
            window.setNavigationBarColor(activity.getResources().getColor(R.color.bottomNavColorMax));
            window.setBackgroundDrawableResource(this.backgrounds[this.backgroundIndex]);
        } catch (Exception unused) {
        }
    }

    /**
     * A repeat change reported by MainService reloads the songs and adapters, keeping the scroll
     * positions.
     */
    @Override
    public void onRepeatChanged(boolean enabled) {
        refreshAdapters();
    }

    /**
     * Opens ActivityPlayer, bringing an existing instance forward instead of stacking a new one.
     */
    public void openNowPlaying() {
        try {
            Intent intent = new Intent(getApplicationContext(), ActivityPlayer.class);
            try {
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            } catch (Exception unused) {
            }
            startActivity(intent);
        } catch (Exception unused2) {
        }
    }

    /**
     * A loop change reported by MainService re-evaluates which header, bottom bar and floating
     * button views are shown.
     */
    @Override
    public void onLoopChanged(boolean enabled) {
        updateHeaderVisibility();
    }

    /**
     * Shows the bulk action menu as a dialog. Each row runs its action first and then cancels
     * menuDialog, so actions that call returnToArtistSongs have already called finish() by the
     * time the dialog is cancelled. The add-to-playlist row opens a second dialog before this one
     * is cancelled.
     */
    public void menuButtonClicked(final View anchorView) {
        try {
            LinearLayout linearLayout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.layout_dialog_menu_multi_select_tracks, null);
            LinearLayout linearLayout2 = (LinearLayout) linearLayout.findViewById(R.id.play);
            LinearLayout linearLayout3 = (LinearLayout) linearLayout.findViewById(R.id.enqueue_next);
            LinearLayout linearLayout4 = (LinearLayout) linearLayout.findViewById(R.id.enqueue_last);
            LinearLayout linearLayout5 = (LinearLayout) linearLayout.findViewById(R.id.add_to_playlist);
            LinearLayout linearLayout6 = (LinearLayout) linearLayout.findViewById(R.id.share);
            LinearLayout linearLayout7 = (LinearLayout) linearLayout.findViewById(R.id.delete);
            LinearLayout linearLayout8 = (LinearLayout) linearLayout.findViewById(R.id.select_all);
            LinearLayout linearLayout9 = (LinearLayout) linearLayout.findViewById(R.id.deselect_all);
            LinearLayout linearLayout10 = (LinearLayout) linearLayout.findViewById(R.id.select_range);
            LinearLayout linearLayout11 = (LinearLayout) linearLayout.findViewById(R.id.select_inverse);
            linearLayout2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ActivityMultiSelectArtistSongs.this.playSelectedItems(null);
                    ActivityMultiSelectArtistSongs.this.menuDialog.cancel();
                }
            });
            linearLayout3.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ActivityMultiSelectArtistSongs.this.playSelectedItemsNext(null);
                    ActivityMultiSelectArtistSongs.this.menuDialog.cancel();
                }
            });
            linearLayout4.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ActivityMultiSelectArtistSongs.this.addSelectedItemsToQueue(null);
                    ActivityMultiSelectArtistSongs.this.menuDialog.cancel();
                }
            });
            linearLayout5.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ActivityMultiSelectArtistSongs.this.openPlaylistChooserSelectedItems(anchorView);
                    ActivityMultiSelectArtistSongs.this.menuDialog.cancel();
                }
            });
            linearLayout6.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ActivityMultiSelectArtistSongs.this.shareSelectedItems(null);
                    ActivityMultiSelectArtistSongs.this.menuDialog.cancel();
                }
            });
            linearLayout7.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ActivityMultiSelectArtistSongs.this.checkAndDeleteSelectedItems(null);
                    ActivityMultiSelectArtistSongs.this.menuDialog.cancel();
                }
            });
            linearLayout8.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ActivityMultiSelectArtistSongs.this.selectAllItems(null);
                    ActivityMultiSelectArtistSongs.this.menuDialog.cancel();
                }
            });
            linearLayout9.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ActivityMultiSelectArtistSongs.this.deSelectAllItems(null);
                    ActivityMultiSelectArtistSongs.this.menuDialog.cancel();
                }
            });
            linearLayout10.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ActivityMultiSelectArtistSongs.this.selectInterval(null);
                    ActivityMultiSelectArtistSongs.this.menuDialog.cancel();
                }
            });
            linearLayout11.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ActivityMultiSelectArtistSongs.this.selectInverse(null);
                    ActivityMultiSelectArtistSongs.this.menuDialog.cancel();
                }
            });
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setView(linearLayout);
            this.menuDialog = builder.show();
        } catch (Exception unused) {
        }
    }

    /**
     * Offers the same actions as menuButtonClicked in a popup menu anchored to the given view. The
     * listener returns true for every item, so a click counts as handled even when no branch
     * matches its id.
     */
    public void menuButtonPopupClicked(final View view) {
        try {
            PopupMenu popupMenu = new PopupMenu(this, view);
            getMenuInflater().inflate(R.menu.menu_multi_select_tracks, popupMenu.getMenu());
            popupMenu.show();
            // The listener is attached after show(). Clicks are only delivered later, on the UI
            // thread, once the user touches the menu, so none are missed.
            popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem menuItem) {
                    try {
                        if (menuItem.getItemId() == R.id.select_all) {
                            ActivityMultiSelectArtistSongs.this.selectAllItems(null);
                        } else if (menuItem.getItemId() == R.id.deselect_all) {
                            ActivityMultiSelectArtistSongs.this.deSelectAllItems(null);
                        } else if (menuItem.getItemId() == R.id.select_interval) {
                            ActivityMultiSelectArtistSongs.this.selectInterval(null);
                        } else if (menuItem.getItemId() == R.id.select_inverse) {
                            ActivityMultiSelectArtistSongs.this.selectInverse(null);
                        } else if (menuItem.getItemId() == R.id.play_selected) {
                            ActivityMultiSelectArtistSongs.this.playSelectedItems(null);
                        } else if (menuItem.getItemId() == R.id.play_selected_next) {
                            ActivityMultiSelectArtistSongs.this.playSelectedItemsNext(null);
                        } else if (menuItem.getItemId() == R.id.add_selected_to_queue) {
                            ActivityMultiSelectArtistSongs.this.addSelectedItemsToQueue(null);
                        } else if (menuItem.getItemId() == R.id.add_selected_to_playlist) {
                            ActivityMultiSelectArtistSongs.this.openPlaylistChooserSelectedItems(view);
                        } else if (menuItem.getItemId() == R.id.share_selected) {
                            ActivityMultiSelectArtistSongs.this.shareSelectedItems(null);
                        } else if (menuItem.getItemId() == R.id.delete_selected) {
                            ActivityMultiSelectArtistSongs.this.checkAndDeleteSelectedItems(null);
                        }
                    } catch (Exception unused) {
                    }
                    return true;
                }
            });
        } catch (Exception unused) {
        }
    }

    @Override
    public void onSortChanged(String str) {
    }

    /**
     * Skips to the next track through MainService. Exceptions, such as those thrown while the
     * service is not yet bound, are swallowed.
     */
    public void nextButtonClicked(View view) {
        try {
            this.mainService.playNext();
        } catch (Exception unused) {
        }
    }

    /**
     * resultCode -1 is Activity.RESULT_OK. A cancelled or denied delete request therefore leaves
     * deletionCandidates and the lists untouched.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // 1236 is the request code of the delete confirmation
        if (requestCode == 1236 && resultCode == -1) {
            try {
                // The snapshot holds only the ids that got a URI in deleteSelectedTracks.
                this.mainService.removeTracks(this.deletionCandidates);
                // Clearing after removal means a later confirmation cannot remove these ids a
                // second time.
                this.deletionCandidates.clear();
                returnToArtistSongs();
                // The toast comes after returnToArtistSongs. finish() does not stop this method,
                // so the message still appears over the artist list.
                this.mainService.showToast(getApplicationContext(), getString(R.string.deleted_successfully), 0);
            } catch (Exception unused) {
            }
        }
    }

    /**
     * Back goes through returnToArtistSongs, so the artist list receives the scroll position and
     * is brought forward.
     */
    @Override
    public void onBackPressed() {
        returnToArtistSongs();
    }

    /**
     * Reads the appearance settings and applies theme, locale, font and text size before
     * super.onCreate and setContentView, so the layout inflates with them. Each applied field
     * starts equal to its setting, so applyThemeIfChanged recreates only after a later change. It
     * then finds the views, inflates the list and grid for the pager and starts the now-playing
     * timer; binding the services is left to onResume.
     */
    @Override
    protected void onCreate(Bundle bundle) {
        try {
            this.preferences = getApplicationContext().getSharedPreferences("my_settings", MODE_PRIVATE);
            this.language = this.preferences.getString("language", "system");
            this.appliedLanguage = this.language;
            this.appFont = this.preferences.getInt("app_font", 0);
            this.appliedAppFont = this.appFont;
            this.appTextSize = this.preferences.getInt("app_text_size", 100);
            this.appliedAppTextSize = this.appTextSize;
            this.theme = this.preferences.getInt("theme", 0);
            this.appliedTheme = this.theme;
            this.themeColorLight = this.preferences.getInt("theme_color_light", 0);
            this.appliedThemeColorLight = this.themeColorLight;
            this.themeColorDark = this.preferences.getInt("theme_color_dark", 0);
            this.appliedThemeColorDark = this.themeColorDark;
            this.dayStartTime = this.preferences.getFloat("day_start_time", 8.0f);
            this.appliedDayStartTime = this.dayStartTime;
            this.dayEndTime = this.preferences.getFloat("day_end_time", 20.0f);
            this.appliedDayEndTime = this.dayEndTime;
            this.useAmoled = this.preferences.getBoolean("use_amoled_in_day_night_mode", false);
            this.appliedUseAmoled = this.useAmoled;
            // applyWindowStyle later uses the returned value as the index into backgrounds.
            this.backgroundIndex = MediaUtils.applyAutoTheme(this, this.theme, this.dayStartTime, this.dayEndTime, this.themeColorLight, this.themeColorDark, this.useAmoled);
            MediaUtils.setAppLocale(this, this.language);
            MediaUtils.applyFontStyle(this, this.appFont);
            MediaUtils.applyTextSizeStyle(this, this.appTextSize);
        } catch (Exception unused) {
        }
        super.onCreate(bundle);
        setContentView(R.layout.activity_multi_select_artist_songs);
        this.rootLayout = (LinearLayout) findViewById(R.id.root);
        this.headerLayout = (LinearLayout) findViewById(R.id.header);
        this.bottomLayout = (LinearLayout) findViewById(R.id.bottom);
        this.headerText = (TextView) findViewById(R.id.header_txt);
        this.selectCountText = (TextView) findViewById(R.id.select_count_txt);
        this.inflater = LayoutInflater.from(this);
        // Inflated with a null parent so that the pager can add whichever view getPageView
        // returns.
        this.listView = (ListView) this.inflater.inflate(R.layout.listview, null);
        this.gridView = (GridView) this.inflater.inflate(R.layout.gridview_small, null);
        this.viewPager = (ViewPager) findViewById(R.id.viewpager);
        try {
            this.selectedIds = new ArrayList();
        } catch (Exception unused2) {
        }
        this.albumArt = (ImageView) findViewById(R.id.album_art);
        this.textSongName = (TextView) findViewById(R.id.song_name);
        this.artistNameText = (TextView) findViewById(R.id.artist_name);
        this.playBtn = (ImageView) findViewById(R.id.play_pause);
        // The timer starts before any service is bound. Until mainService is set, the calls in
        // each tick throw and are caught, so nothing on screen changes.
        this.timer = new Timer();
        this.handler = new Handler();
        // Every 200 ms after a first delay of 100 ms, the task posts a UI update. The play icon
        // changes only when the playback state flips. Title, artist, album art and rows reload
        // only when the current track id changes. Because both checks compare against cached
        // values, ticks with no change touch no views.
        this.timerTask = new TimerTask() {
            @Override
            public void run() {
                ActivityMultiSelectArtistSongs.this.handler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (ActivityMultiSelectArtistSongs.this.isPlaying != ActivityMultiSelectArtistSongs.this.mainService.isPlaybackActive()) {
                                ActivityMultiSelectArtistSongs.this.isPlaying = ActivityMultiSelectArtistSongs.this.mainService.isPlaybackActive();
                                if (ActivityMultiSelectArtistSongs.this.isPlaying) {
                                    ActivityMultiSelectArtistSongs.this.playBtn.setImageResource(R.drawable.pause_1);
                                } else {
                                    ActivityMultiSelectArtistSongs.this.playBtn.setImageResource(R.drawable.play_1);
                                }
                            }
                        } catch (Exception unused) {
                        }
                        try {
                            if (ActivityMultiSelectArtistSongs.this.lastSongId != ActivityMultiSelectArtistSongs.this.mainService.getCurrentTrackId()) {
                                ActivityMultiSelectArtistSongs.this.lastSongId = ActivityMultiSelectArtistSongs.this.mainService.getCurrentTrackId();
                                ActivityMultiSelectArtistSongs.this.textSongName.setText(ActivityMultiSelectArtistSongs.this.mainService.getCurrentTrackTitle());
                                ActivityMultiSelectArtistSongs.this.artistNameText.setText(ActivityMultiSelectArtistSongs.this.mainService.getArtistName());
                                ActivityMultiSelectArtistSongs.this.albumArt.setImageBitmap(ActivityMultiSelectArtistSongs.this.mainService.getAlbumArtBitmap(ActivityMultiSelectArtistSongs.this.getApplicationContext()));
                                // The rows are drawn again after a track change, so anything in
                                // them that depends on the current track is brought up to date.
                                ActivityMultiSelectArtistSongs.this.adapter.notifyDataSetChanged();
                            }
                        } catch (Exception unused2) {
                        }
                    }
                });
            }
        };
        this.timer.schedule(this.timerTask, 100, 200);
    }

    /**
     * The listener is removed before unbinding, so the service stops calling back into this
     * activity. Each connection is unbound whenever its bind was requested.
     */
    @Override
    public void onDestroy() {
        try {
            if (this.mainService != null) {
                this.mainService.removeListener(this);
            }
        } catch (Exception unused) {
        }
        try {
            if (this.mainServiceIntent != null) {
                unbindService(this.mainServiceConnection);
                this.mainServiceBound = false;
            }
        } catch (Exception unused) {
        }
        try {
            if (this.preferencesServiceIntent != null) {
                unbindService(this.preferencesServiceConnection);
                this.preferencesServiceBound = false;
            }
        } catch (Exception unused) {
        }
        // Cancelling the timer stops further ticks from posting updates to a destroyed activity.
        try {
            this.timer.cancel();
        } catch (Exception unused2) {
        }
        super.onDestroy();
    }

    /**
     * Stores the new intent so that the applyStartupSelection call in onResume reads its extras
     * when an existing instance is brought forward.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        try {
            setIntent(intent);
        } catch (Exception unused) {
        }
        super.onNewIntent(intent);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * While MainService is not bound, each resume starts and binds PreferencesService, which leads
     * on to binding MainService. Once MainService is bound, the resume applies the extras of any
     * new intent here, because the connection callback that normally does this has already run.
     */
    @Override
    public void onResume() {
        try {
            if (!this.mainServiceBound) {
                this.preferencesServiceIntent = new Intent(this, PreferencesService.class);
                startForegroundService(this.preferencesServiceIntent);
                bindService(this.preferencesServiceIntent, this.preferencesServiceConnection, 1);
            }
        } catch (Exception unused) {
        }
        applyThemeIfChanged();
        if (this.mainServiceBound) {
            applyStartupSelection();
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
     * Popup version of the playlist chooser. The menu resource supplies the create-playlist item,
     * and one item is added per sorted playlist, so a click either opens the name dialog or adds
     * the selection by index. With nothing selected it only shows a toast.
     */
    public void openPlaylistChooserPopupSelectedItems(final View view) {
        try {
            if (this.selectedIds.size() > 0) {
                PopupMenu popupMenu = new PopupMenu(this, view);
                getMenuInflater().inflate(R.menu.menu_add_to_playlist, popupMenu.getMenu());
                try {
                    for (int i = 0; i < this.mainService.getSortedPlaylists().size(); i++) {
                        // Each playlist's menu item id is its index in getSortedPlaylists(). The
                        // click handler treats any id other than make_playlist as such an index.
                        popupMenu.getMenu().add(1, i, i + 1, ((Playlist2) this.mainService.getSortedPlaylists().get(i)).getName());
                    }
                } catch (Exception unused) {
                }
                popupMenu.show();
                popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem menuItem) {
                        try {
                            if (menuItem.getItemId() == R.id.make_playlist) {
                                ActivityMultiSelectArtistSongs.this.showCreatePlaylistDialog();
                            } else {
                                ActivityMultiSelectArtistSongs.this.addSelectedToPlaylistByIndex(menuItem.getItemId());
                            }
                        } catch (Exception unused) {
                        }
                        return true;
                    }
                });
            } else {
                this.mainService.showToast(getApplicationContext(), getResources().getString(R.string.no_track_selected), 0);
            }
        } catch (Exception unused) {
        }
    }

    /**
     * Dialog version of the playlist chooser, with a new-playlist row and one row per playlist in
     * getSortedPlaylists order. Each row stores its playlist name as its tag, so a click adds by
     * name and does not depend on the list order staying the same.
     */
    public void openPlaylistChooserSelectedItems(View view) {
        try {
            LayoutInflater from = LayoutInflater.from(this);
            LinearLayout linearLayout = (LinearLayout) from.inflate(R.layout.layout_dialog_menu_playlists_list, null);
            LinearLayout linearLayout2 = (LinearLayout) linearLayout.findViewById(R.id.new_playlist);
            LinearLayout linearLayout3 = (LinearLayout) linearLayout.findViewById(R.id.items_container);
            linearLayout2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ActivityMultiSelectArtistSongs.this.showCreatePlaylistDialog();
                    ActivityMultiSelectArtistSongs.this.playlistDialog.cancel();
                }
            });
            for (int i = 0; i < this.mainService.getSortedPlaylists().size(); i++) {
                TextView textView = (TextView) from.inflate(R.layout.layout_playlist_item_text, linearLayout, false);
                LinearLayout linearLayout4 = (LinearLayout) from.inflate(R.layout.layout_playlist_item_divider, linearLayout, false);
                textView.setText(((Playlist2) this.mainService.getSortedPlaylists().get(i)).getName());
                textView.setTag(((Playlist2) this.mainService.getSortedPlaylists().get(i)).getName());
                textView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ActivityMultiSelectArtistSongs.this.addSelectedToPlaylistByName((String) view.getTag());
                        ActivityMultiSelectArtistSongs.this.playlistDialog.cancel();
                    }
                });
                linearLayout3.addView(textView);
                linearLayout3.addView(linearLayout4);
            }
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setView(linearLayout);
            this.playlistDialog = builder.show();
        } catch (Exception unused) {
        }
    }

    public void openSongMenu(View view) {
    }

    /**
     * Chooses pause or resume from the isPlaying value cached by the timer. That value can lag the
     * service by up to one 200 ms tick.
     */
    public void playPauseButtonClicked(View view) {
        try {
            if (this.isPlaying) {
                this.mainService.pauseOrStopPlayback();
            } else {
                this.mainService.resumePlayback();
            }
        } catch (Exception unused) {
        }
    }

    /**
     * Starts the first selected id at once, then sets the playlist source to all selected ids
     * under the artist name and the artist label. It then returns to the artist list and shows a
     * toast. Example: a selection of 30, 10 starts track 30 with a source of 30, 10.
     */
    public void playSelectedItems(View view) {
        try {
            if (this.selectedIds.size() > 0) {
                long[] ids = new long[this.selectedIds.size()];
                for (int i = 0; i < this.selectedIds.size(); i++) {
                    ids[i] = ((Long) this.selectedIds.get(i)).longValue();
                }
                this.mainService.playTrackNow(ids[0]);
                this.mainService.setPlaylistSource(ids, this.artistName, getString(R.string.artist), false, true);
                returnToArtistSongs();
                this.mainService.showToast(getApplicationContext(), getResources().getString(R.string.playing_selected_tracks), 0);
                return;
            }
            this.mainService.showToast(getApplicationContext(), getResources().getString(R.string.no_track_selected), 0);
        } catch (Exception unused) {
        }
    }

    /**
     * Inserts the selected ids, in selection order, to play after the current track, then returns
     * to the artist list. An empty selection shows a toast instead.
     */
    public void playSelectedItemsNext(View view) {
        try {
            if (this.selectedIds.size() > 0) {
                long[] ids = new long[this.selectedIds.size()];
                for (int i = 0; i < this.selectedIds.size(); i++) {
                    ids[i] = ((Long) this.selectedIds.get(i)).longValue();
                }
                this.mainService.addAllToQueueNext(ids);
                returnToArtistSongs();
                return;
            }
            this.mainService.showToast(getApplicationContext(), getResources().getString(R.string.no_track_selected), 0);
        } catch (Exception unused) {
        }
    }

    public void prevButtonClicked(View view) {
        try {
            this.mainService.skipBackOrPrevious();
        } catch (Exception unused) {
        }
    }

    /**
     * Selects every song in list order, replacing any earlier selection, including ids that are
     * not in the list. The label then reads N / N, for example 12 / 12.
     */
    public void selectAllItems(View view) {
        try {
            this.selectedIds.clear();
            for (int i = 0; i < this.songs.size(); i++) {
                this.selectedIds.add(Long.valueOf(((Song) this.songs.get(i)).getId()));
            }
            this.adapter.notifyDataSetChanged();
            this.selectCountText.setText(String.format(Locale.getDefault(), "%d / %d", new Object[]{Integer.valueOf(this.selectedIds.size()), Integer.valueOf(this.songs.size())}));
        } catch (Exception unused) {
        }
    }

    /**
     * Fills the range between the first and the last selected songs in list order. Example: songs
     * at positions 0 to 5 with positions 1 and 4 selected become 1, 2, 3 and 4, and the label
     * reads 4 / 6. With fewer than two selected ids, nothing changes.
     */
    public void selectInterval(View view) {
        try {
            if (this.selectedIds.size() >= 2) {
                int firstSelectedIndex = firstSelectedIndex();
                int lastSelectedIndex = lastSelectedIndex();
                ArrayList arrayList = new ArrayList();
                for (int i = firstSelectedIndex; i <= lastSelectedIndex; i++) {
                    arrayList.add(Long.valueOf(((Song) this.songs.get(i)).getId()));
                }
                this.selectedIds.clear();
                this.selectedIds.addAll(arrayList);
                this.adapter.notifyDataSetChanged();
                this.selectCountText.setText(String.format(Locale.getDefault(), "%d / %d", new Object[]{Integer.valueOf(this.selectedIds.size()), Integer.valueOf(this.songs.size())}));
            }
        } catch (Exception unused) {
        }
    }

    /**
     * Selects exactly the songs in the list that are not selected now, and drops selected ids that
     * are not in songs. Example: songs 10, 20, 30 with 20 and 99 selected become 10, 30, and the
     * label reads 2 / 3.
     */
    public void selectInverse(View view) {
        try {
            ArrayList arrayList = new ArrayList();
            for (int i = 0; i < this.songs.size(); i++) {
                if (!isSelected(((Song) this.songs.get(i)).getId())) {
                    arrayList.add(Long.valueOf(((Song) this.songs.get(i)).getId()));
                }
            }
            this.selectedIds.clear();
            this.selectedIds.addAll(arrayList);
            this.adapter.notifyDataSetChanged();
            this.selectCountText.setText(String.format(Locale.getDefault(), "%d / %d", new Object[]{Integer.valueOf(this.selectedIds.size()), Integer.valueOf(this.songs.size())}));
        } catch (Exception unused) {
        }
    }

    public void shareSelectedItems(View view) {
        try {
            if (this.selectedIds.size() > 0) {
                returnToArtistSongs();
                ArrayList<Uri> arrayList = new ArrayList<>();
                for (int i = 0; i < this.selectedIds.size(); i++) {
                    arrayList.add(ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, ((Long) this.selectedIds.get(i)).longValue()));
                }
                Intent intent = new Intent("android.intent.action.SEND_MULTIPLE");
                intent.setType("audio/*");
                intent.putParcelableArrayListExtra("android.intent.extra.STREAM", arrayList);
                startActivity(Intent.createChooser(intent, getResources().getString(R.string.share_tracks)));
                return;
            }
            this.mainService.showToast(getApplicationContext(), getResources().getString(R.string.no_track_selected), 0);
        } catch (Exception unused) {
        }
    }

    /**
     * Picks one selected id with Random.nextInt(size), which lies between 0 and size minus 1, and
     * plays it at once. The source is then set to all selected ids, and repeat mode is set to 3
     * before returning to the artist list.
     */
    public void shuffleButtonClicked(View view) {
        try {
            if (this.selectedIds.size() > 0) {
                long[] ids = new long[this.selectedIds.size()];
                for (int i = 0; i < this.selectedIds.size(); i++) {
                    ids[i] = ((Long) this.selectedIds.get(i)).longValue();
                }
                long longValue = ((Long) this.selectedIds.get(new Random().nextInt(this.selectedIds.size()))).longValue();
                this.mainService.playTrackNow(longValue);
                this.mainService.setPlaylistSource(ids, this.artistName, getString(R.string.artist), false, true);
                this.mainService.setRepeatMode(3);
                returnToArtistSongs();
                return;
            }
            this.mainService.showToast(getApplicationContext(), getResources().getString(R.string.no_track_selected), 0);
        } catch (Exception unused) {
        }
    }

    /**
     * Toggles the tapped row's song, read from the SongViewHolder in the view's tag, and updates
     * that row's background and check mark directly instead of redrawing the whole list. Then the
     * selection is trimmed to songs in the list, the label is updated, and an empty selection may
     * close the screen.
     */
    public void songClicked(View view) {
        try {
            if (isSelected(((SongViewHolder) view.getTag()).songId)) {
                this.selectedIds.remove(Long.valueOf(((SongViewHolder) view.getTag()).songId));
                ((LinearLayout) view.findViewById(R.id.selector)).setBackgroundResource(R.color.multiUnselectedColor);
                ((ImageView) view.findViewById(R.id.check_box_img)).setVisibility(View.GONE);
            } else {
                this.selectedIds.add(Long.valueOf(((SongViewHolder) view.getTag()).songId));
                LinearLayout linearLayout = (LinearLayout) view.findViewById(R.id.selector);
                // The grid shows the selected state with a drawable, the list with a plain color.
                int background = this.mainService.getArtistSongsListType() == 4 ? R.drawable.z_view_bk14 : R.color.multiSelectedColor;
                linearLayout.setBackgroundResource(background);
                ((ImageView) view.findViewById(R.id.check_box_img)).setVisibility(View.VISIBLE);
            }
            keepOnlyVisibleSelection();
            this.selectCountText.setText(String.format(Locale.getDefault(), "%d / %d", new Object[]{Integer.valueOf(this.selectedIds.size()), Integer.valueOf(this.songs.size())}));
            // When mainService.isCancelSelectionModeOnZero() is true, clearing the last selected item
            // leaves multi-select and goes back to the artist list.
            if (this.mainService.isCancelSelectionModeOnZero() && this.selectedIds.size() == 0) {
                returnToArtistSongs();
            }
        } catch (Exception unused) {
        }
    }
}
