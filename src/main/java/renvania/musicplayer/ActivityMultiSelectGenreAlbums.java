/*
 * Shows the albums of one genre in a selection mode, where the user marks albums and then acts on
 * all their tracks at once: play, shuffle, queue, add to a playlist, share or delete. onResume
 * binds PreferencesService, and that connection starts and binds MainService. Only when
 * MainService connects does the activity read the genre extra, load the albums, and restore the
 * scroll position and any preselected album from the launching intent. The selection lives in two
 * lists that change together: the chosen Album objects and the song ids of their tracks, which the
 * track actions read. Most actions end in returnToGenreSongs, which hands the scroll state back to
 * ActivityGenreSongs, and a Timer polls MainService every 200 ms to keep the now-playing bar
 * current.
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

import app.model.Album;
import app.model.Playlist2;
import app.model.PlaylistListener;
import app.model.SongViewHolder;
import power.amp.musicplayer.pi.audioplayer.R;
import app.ui.AlbumListAdapter2;
import app.ui.BaseActivity;
import app.ui.MediaUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Registered with MainService as a PlaylistListener once bound, so the listener callbacks below
 * run on this activity; onDestroy removes the registration again.
 */
public class ActivityMultiSelectGenreAlbums extends BaseActivity implements PlaylistListener {

    /**
     * Opened on the private my_settings file in onCreate, and read again on each resume by
     * applyPreferences.
     */
    SharedPreferences settings;

    /**
     * Each setting below has a last* twin holding the value this activity instance was built with;
     * applyPreferences compares fresh values against these twins to decide whether to recreate.
     */
    int theme, lastTheme;

    int themeColorLight, lastThemeColorLight;
    int themeColorDark, lastThemeColorDark;

    float dayStartTime, lastDayStartTime;
    float dayEndTime, lastDayEndTime;

    String language, lastLanguage;

    int appFont, lastAppFont;

    int appTextSize, lastAppTextSize;

    boolean amoledInDayNight, lastAmoledInDayNight;

    /**
     * Set by MediaUtils.applyAutoTheme in onCreate and used by applyWindowTheme to index
     * bkDrawables, which has three entries, so only 0, 1 or 2 give a background.
     */
    int themeBackgroundIndex = 0;

    LinearLayout rootLayout, topBarLayout, bottomLayout;
    LayoutInflater layoutInflater;

    ImageView playPauseButtonImage;

    /**
     * The three views are inflated once in onCreate without a parent, and all three share one
     * adapter; TitlePagerAdapter puts just one of them on screen, chosen by
     * getGenreAlbumsListType().
     */
    ListView listView;
    GridView gridView;
    GridView smallGridView;

    /**
     * Albums of the current genre as returned by getGenreAlbums. Its order defines the indexes
     * used by firstSelectedIndex, lastSelectedIndex and selectInterval, and rebuildSelection gives
     * the selection this same order.
     */
    ArrayList<Album> items;
    ArrayList songEntries;

    Intent preferencesServiceIntent, mainServiceIntent;

    MainService mainService;
    boolean isMainServiceBound = false;

    PreferencesService preferencesService;
    boolean isPreferencesServiceBound = false;

    ViewPager viewPager;
    /**
     * Scroll state of each view, saved at the start of reloadAlbums and restored once the new
     * adapter is set, so a reload keeps the visible position.
     */
    Parcelable gridState, listState, smallGridState;
    AlbumListAdapter2 adapter;

    TitlePagerAdapter pagerAdapter;

    TextView selectCount;

    TextView headerTxt;

    /**
     * The two selection lists must change together: selectedItems holds the chosen albums and
     * drives the empty checks and the count, while selectedIds holds the track ids of those albums
     * and is what the actions send to MainService. addToSelection and removeFromSelection update
     * both.
     */
    ArrayList<Album> selectedItems = null;
    ArrayList<Long> selectedIds = null;

    boolean pendingFlag = false;
    /**
     * Filled by deleteSelectedFiles and read by onActivityResult once the system delete dialog
     * returns.
     */
    ArrayList pendingDeleteIds;

    /**
     * timer runs updateTask on its own thread, while handler is created in onCreate on the main
     * thread, so the posted runnable touches views on the UI thread. isPlaying and lastSongId
     * cache what the now-playing bar last showed, so views are only updated on a change.
     */
    Timer timer;
    Handler handler;
    TimerTask updateTask;
    boolean isPlaying = false;
    /**
     * Starting at -2 makes the first tick refresh the bar unless the service reports exactly -2 as
     * the current track id.
     */
    long lastSongId = -2;
    ImageView songArtImage;
    TextView songTitle, artistName;
    /**
     * Kept so that the click listeners inside each dialog can cancel the dialog that holds them.
     */
    AlertDialog menuDialog;
    AlertDialog playlistDialog;

    /**
     * Empty until MainService connects, when it is replaced by the genre_name extra; reloadAlbums
     * and returnToGenreSongs both use it.
     */
    String genre = "";

    /**
     * Window backgrounds, chosen by themeBackgroundIndex in applyWindowTheme.
     */
    int[] bkDrawables = {
            R.drawable.z_bk_1,
            R.drawable.z_bk_2,
            R.drawable.z_bk_3
    };

    ServiceConnection mainServiceConnection = new ServiceConnection() {

        // Runs on the main thread after bindService in the preferences connection. The order
        // matters: genre must be set before reloadAlbums asks the service for that genre's albums,
        // and reloadAlbums must create items and the adapter before restoreFromIntent can select
        // an album and refresh the list.
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            try {
                // Each step sits in its own try, so a failure here still lets the header, album
                // list and intent state be set up below; any later mainService call would then
                // throw into its own catch.
                MainService.LocalBinder binder = (MainService.LocalBinder) service;
                mainService = binder.getService();
                isMainServiceBound = true;

                // Subscribes to the PlaylistListener callbacks; onDestroy removes this listener
                // before unbinding.
                mainService.addListener(ActivityMultiSelectGenreAlbums.this);
            } catch (Exception e) {
            }

            try {
                genre = getIntent().getStringExtra("genre_name");

                headerTxt.setText(String.format("%s", genre));
            } catch (Exception e) {
            }

            // Reads MainService settings, so it can only run from this point onward.
            updateHeaderVisibility();

            reloadAlbums();

            restoreFromIntent();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Only the flag is cleared and mainService keeps its reference; onResume checks the
            // flags to decide whether to bind again.
            isMainServiceBound = false;
        }
    };

    /**
     * MainService is started and bound only after this connection succeeds. As a result,
     * preferencesService is already set when the main connection calls reloadAlbums, which reads
     * preferencesService.getGenreAlbumsDisplaySettings().
     */
    ServiceConnection preferencesServiceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            try {
                PreferencesService.LocalBinder binder = (PreferencesService.LocalBinder) service;
                preferencesService = binder.getService();
                isPreferencesServiceBound = true;
            } catch (Exception e) {
            }

            // Starting and binding MainService from this callback, rather than from onResume, is
            // what gives the ordering described above. startForegroundService requires API 26 or
            // later.
            try {
                mainServiceIntent = new Intent(getApplicationContext(), MainService.class);
                startForegroundService(mainServiceIntent);
                bindService(mainServiceIntent, mainServiceConnection, Context.BIND_AUTO_CREATE);
            } catch (Exception e) {
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            isPreferencesServiceBound = false;
        }
    };

    /**
     * Preferences are read, and the theme, locale, font and text size styles applied, before
     * super.onCreate and setContentView, so the layout is inflated with them; any failure leaves
     * the defaults. Each last* field is set equal to its current value, so the first
     * applyPreferences call in onResume finds nothing changed and does not recreate.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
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
            dayStartTime = settings.getFloat("day_start_time", 8.0f);
            lastDayStartTime = dayStartTime;
            dayEndTime = settings.getFloat("day_end_time", 20.0f);
            lastDayEndTime = dayEndTime;
            amoledInDayNight = settings.getBoolean("use_amoled_in_day_night_mode", false);
            lastAmoledInDayNight = amoledInDayNight;
            // Returns the background index used later by applyWindowTheme. It is computed only
            // here and not in applyPreferences, so a change that affects it takes effect through
            // recreate.
            themeBackgroundIndex = MediaUtils.applyAutoTheme(this, theme, dayStartTime, dayEndTime, themeColorLight, themeColorDark, amoledInDayNight);

            MediaUtils.setAppLocale(this, language);

            MediaUtils.applyFontStyle(this, appFont);

            MediaUtils.applyTextSizeStyle(this, appTextSize);
        } catch (Exception e) {
        }

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_multi_select_genre_albums);

        rootLayout = (LinearLayout) findViewById(R.id.root);

        topBarLayout = (LinearLayout) findViewById(R.id.header);
        bottomLayout = (LinearLayout) findViewById(R.id.bottom);

        headerTxt = (TextView) findViewById(R.id.header_txt);
        selectCount = (TextView) findViewById(R.id.select_count_txt);

        layoutInflater = LayoutInflater.from(this);

        // Inflated with a null parent because the ViewPager adds whichever one is shown, through
        // TitlePagerAdapter.instantiateItem.
        gridView = (GridView) layoutInflater.inflate(R.layout.gridview, null);
        listView = (ListView) layoutInflater.inflate(R.layout.listview, null);
        smallGridView = (GridView) layoutInflater.inflate(R.layout.gridview_small, null);

        viewPager = (ViewPager) findViewById(R.id.viewpager);

        try {
            // Created here, before any service callback can reach addToSelection or the size
            // checks.
            selectedIds = new ArrayList<>();
            selectedItems = new ArrayList<>();
        } catch (Exception e) {
        }

        songArtImage = (ImageView) findViewById(R.id.album_art);
        songTitle = (TextView) findViewById(R.id.song_name);
        artistName = (TextView) findViewById(R.id.artist_name);
        playPauseButtonImage = (ImageView) findViewById(R.id.play_pause);

        timer = new Timer();
        handler = new Handler();

        // Each tick posts to the main thread and compares the service state with the cached
        // values. Until MainService connects, mainService is null and each block throws into its
        // empty catch, so the bar stays as inflated.
        updateTask = new TimerTask() {

            @Override
            public void run() {
                handler.post(new Runnable() {
                    public void run() {
                        try {
                            if (isPlaying != mainService.isPlaybackActive()) {
                                isPlaying = mainService.isPlaybackActive();

                                if (isPlaying)
                                    playPauseButtonImage.setImageResource(R.drawable.pause_1);
                                else
                                    playPauseButtonImage.setImageResource(R.drawable.play_1);
                            }
                        } catch (Exception e) {
                        }

                        try {
                            // A track change also calls notifyDataSetChanged, so every visible
                            // album row is redrawn.
                            if (lastSongId != mainService.getCurrentTrackId()) {
                                lastSongId = mainService.getCurrentTrackId();

                                songTitle.setText(mainService.getCurrentTrackTitle());
                                artistName.setText(mainService.getArtistName());
                                songArtImage.setImageBitmap(mainService.getAlbumArtBitmap(getApplicationContext()));

                                adapter.notifyDataSetChanged();
                            }
                        } catch (Exception e) {
                        }
                    }
                });
            }
        };

        // First run after 100 ms, then every 200 ms until onDestroy cancels the timer.
        timer.schedule(updateTask, 100, 200);
    }

    /**
     * pendingDeleteIds is copied before the request so that onActivityResult still has the ids
     * even if the selection changes meanwhile. It keeps only the selected ids that get a URI.
     * Example: 10 ids with 3 non-positive give 7 URIs, and the toast reports 3.
     */
    private void deleteSelectedFiles() {
        // Replaced on each call, so ids from an earlier request that was never confirmed are
        // dropped.
        pendingDeleteIds = new ArrayList<Long>();

        ArrayList<Uri> uris = new ArrayList<>();

        for (int i = 0; i < selectedIds.size(); i++) {
            // Only positive ids become MediaStore URIs; the others are counted in the toast below
            // and left out of pendingDeleteIds.
            if (selectedIds.get(i) > 0) {
                uris.add(ContentUris.withAppendedId(android.provider.MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, selectedIds.get(i)));
                pendingDeleteIds.add(selectedIds.get(i));
            }
        }

        if (uris.size() < selectedIds.size()) {
            mainService.showToastMessage(String.format(Locale.getDefault(), getString(R.string.no_write_permission_for_this_many_files), selectedIds.size() - uris.size()));
        }

        if (uris.size() > 0) {
            // A view over the whole list, from index 0 to uris.size().
            List<Uri> urisToDelete = uris.subList(0, uris.size());

            // MediaStore.createDeleteRequest needs API 30 or later, and the system asks the user
            // to confirm before any file is removed.
            PendingIntent pendingIntent = MediaStore.createDeleteRequest(getContentResolver(), urisToDelete);

            try {
                // The request code 1236 is what onActivityResult matches, so the two values must
                // stay equal.
                startIntentSenderForResult(pendingIntent.getIntentSender(), 1236, null, 0, 0, 0);
            } catch (Exception e) {
            }
        }
    }

    /**
     * index must be a position in mainService.getSortedPlaylists(), as assigned by the popup menu.
     */
    public void addSelectedToPlaylistIndex(int index) {
        try {
            // The index lookup and the cast to Playlist2 both happen here; an index outside the
            // list throws, is caught, and leaves the screen open.
            mainService.addSongsToPlaylist(((Playlist2) mainService.getSortedPlaylists().get(index)).getName(), selectedIds);

            returnToGenreSongs();
        } catch (Exception e) {
        }
    }

    /**
     * Adds all selected track ids to the playlist with this name, then returns to the genre songs
     * screen. name comes from the tag set on each entry in openPlaylistChooserSelectedItems.
     */
    public void addSelectedToPlaylistName(String name) {
        try {
            mainService.addSongsToPlaylist(name, selectedIds);

            returnToGenreSongs();
        } catch (Exception e) {
        }
    }

    /**
     * Does not check for duplicates, so callers either test isAlbumSelected first or clear both
     * lists before calling it. The ids come from findTracks with both album and artist, whatever
     * isSplitAlbums() says; for an album of 12 tracks this adds one Album and 12 ids.
     */
    public void addToSelection(String album, String artist) {
        selectedItems.add(findAlbum(album, artist));
        selectedIds.addAll(mainService.songsToIds(mainService.findTracks(album, artist)));
    }

    /**
     * The extended header and the bottom margin are mutually exclusive, both driven by
     * isShowExtendedHeaderBar(). The floating buttons show only when that flag is false and
     * isShowFloatingButtonsInLists() is true.
     */
    public void updateHeaderVisibility() {
        try {
            //header
            findViewById(R.id.extended_header_bar).setVisibility(mainService.isShowExtendedHeaderBar() ? View.VISIBLE : View.GONE);
            findViewById(R.id.header_2_divider).setVisibility(mainService.isShowExtendedHeaderBar() ? View.VISIBLE : View.GONE);
            findViewById(R.id.header_margin_bottom).setVisibility(mainService.isShowExtendedHeaderBar() ? View.GONE : View.VISIBLE);

            //bottom
            findViewById(R.id.extended_bottom_bar).setVisibility(mainService.isShowExtendedBottomBar() ? View.VISIBLE : View.GONE);
            findViewById(R.id.floating_buttons_container).setVisibility(mainService.isShowExtendedHeaderBar() == false && mainService.isShowFloatingButtonsInLists() ? View.VISIBLE : View.GONE);
            findViewById(R.id.bottom_1_divider).setVisibility(mainService.isShowExtendedBottomBar() ? View.VISIBLE : View.GONE);
        } catch (Exception e) {
        }
    }

    /**
     * Called on every resume. It rereads all settings and reapplies the window colours and
     * background, then recreates the activity only if some value differs from its last* twin, for
     * example app_text_size changed from 100 to 110 in another screen. The twins are updated
     * before recreate so the next comparison starts from the values now in use. Floats are
     * compared exactly, so any change to the day start or end time counts.
     */
    public void applyPreferences() {
        try {
            theme = settings.getInt("theme", 0);
            themeColorLight = settings.getInt("theme_color_light", 0);
            themeColorDark = settings.getInt("theme_color_dark", 0);
            language = settings.getString("language", "system");
            appFont = settings.getInt("app_font", 0);
            appTextSize = settings.getInt("app_text_size", 100);
            dayStartTime = settings.getFloat("day_start_time", 8.0f);
            dayEndTime = settings.getFloat("day_end_time", 20.0f);
            amoledInDayNight = settings.getBoolean("use_amoled_in_day_night_mode", false);

            applyWindowTheme(this);

            if (lastTheme != theme ||
                    lastThemeColorLight != themeColorLight ||
                    lastAppFont != appFont ||
                    !lastLanguage.equals(language) ||
                    lastThemeColorDark != themeColorDark ||
                    lastDayStartTime != dayStartTime ||
                    lastAppTextSize != appTextSize ||
                    lastDayEndTime != dayEndTime ||
                    lastAmoledInDayNight != amoledInDayNight) {
                lastTheme = theme;
                lastThemeColorLight = themeColorLight;
                lastThemeColorDark = themeColorDark;
                lastDayStartTime = dayStartTime;
                lastDayEndTime = dayEndTime;
                lastAmoledInDayNight = amoledInDayNight;
                lastAppFont = appFont;
                lastLanguage = language;
                lastAppTextSize = appTextSize;

                // recreate rebuilds the activity through onCreate, which reads the settings again
                // and applies the new styles.
                recreate();
            }
        } catch (Exception e) {
        }
    }

    /**
     * The OK button creates a playlist named by the trimmed text and fills it with the selected
     * track ids; an empty name only shows a toast and leaves this screen open.
     */
    public void showCreatePlaylistDialog() {
        try {
            LinearLayout all_items = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.layout_dialog_create_playlist, null);

            EditText dialogEditText = (EditText) all_items.findViewById(R.id.edit_text);

            AlertDialog.Builder builder = new AlertDialog.Builder(this);

            builder.setView(all_items);
            builder.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    // Trimming means a name made only of spaces counts as empty.
                    String name = dialogEditText.getText().toString().trim();

                    if (name.isEmpty() == false) {
                        mainService.createPlaylistWithSongs(selectedIds, name);

                        returnToGenreSongs();
                    } else {
                        try {
                            mainService.showToast(getApplicationContext(), getString(R.string.empty_name), Toast.LENGTH_SHORT);
                        } catch (Exception e) {
                        }
                    }

                    // Cancelled in both branches, so the dialog closes whether or not a playlist
                    // was created.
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
        } catch (Exception e) {
        }
    }

    /**
     * Records the scroll position of whichever view getGenreAlbumsListType() selects, using the
     * same mapping as getPageView, then starts ActivityGenreSongs with those values. The extra
     * keys tmp1, tmp2 and tmp5 are the ones restoreFromIntent reads, so both screens can hand
     * scroll state to each other. FLAG_ACTIVITY_REORDER_TO_FRONT brings an existing
     * ActivityGenreSongs forward instead of starting another copy.
     */
    public void returnToGenreSongs() {
        try {
            int position, y;
            Parcelable state;

            if (mainService.getGenreAlbumsListType() == 5) {
                position = gridView.getFirstVisiblePosition();
                // y is the pixel offset of the first visible child from the top, so the receiver
                // can restore the exact position and not just the row.
                y = gridView.getChildAt(0).getTop();
                state = gridView.onSaveInstanceState();
            } else if (mainService.getGenreAlbumsListType() == 4) {
                position = smallGridView.getFirstVisiblePosition();
                y = smallGridView.getChildAt(0).getTop();
                state = smallGridView.onSaveInstanceState();
            } else {
                position = listView.getFirstVisiblePosition();
                y = listView.getChildAt(0).getTop();
                state = listView.onSaveInstanceState();
            }

            Intent intent = new Intent(getApplicationContext(), ActivityGenreSongs.class);
            try {
                //scroll position
                intent.putExtra("tmp1", position);
                intent.putExtra("tmp2", y);

                //list state
                intent.putExtra("tmp5", state);

                //src of multi select
                intent.putExtra("intent_extra", "multiselect_genre_albums");

                //genre
                intent.putExtra("genre_name", genre);
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            } catch (Exception e) {
            }
            startActivity(intent);
        } catch (Exception e) {
        }

        // finish sits outside the try, so this screen closes even if reading the scroll state or
        // starting the intent throws.
        finish();
    }

    /**
     * Appends every selected track to the end of the queue and returns. The emptiness check uses
     * selectedItems, while the ids come from selectedIds, which after rebuildSelection holds the
     * tracks of all selected albums in items order.
     */
    public void addSelectedItemsToQueue(View view) {
        try {
            if (selectedItems.size() > 0) {
                long[] ids = new long[selectedIds.size()];

                // Unboxes the Long ids into the long array that enqueueAllLast takes.
                for (int i = 0; i < selectedIds.size(); i++)
                    ids[i] = selectedIds.get(i);

                mainService.enqueueAllLast(ids);

                returnToGenreSongs();
            } else {
                mainService.showToast(getApplicationContext(), getResources().getString(R.string.no_album_selected), Toast.LENGTH_SHORT);
            }
        } catch (Exception e) {
        }
    }

    /**
     * The tapped view's tag must be a SongViewHolder carrying the album name and artist. The
     * selected background depends on getGenreAlbumsListType(), matching the view in use.
     */
    public void albumClicked(View revealView) {
        try {
            String albumName = ((SongViewHolder) revealView.getTag()).albumName;
            String artistName2 = ((SongViewHolder) revealView.getTag()).artistName;

            // Toggles the album: a selected one is removed and its row reset, an unselected one is
            // added and its row marked.
            if (isAlbumSelected(albumName, artistName2)) {
                removeFromSelection(albumName, artistName2);

                ((LinearLayout) revealView.findViewById(R.id.selector)).setBackgroundResource(R.color.multiUnselectedColor);
                ((ImageView) revealView.findViewById(R.id.check_box_img)).setVisibility(View.GONE);
            } else {
                addToSelection(albumName, artistName2);

                ((LinearLayout) revealView.findViewById(R.id.selector)).setBackgroundResource(mainService.getGenreAlbumsListType() == 5 ? R.color.multiSelectedColor2 : (mainService.getGenreAlbumsListType() == 4 ? R.drawable.z_view_bk14 : R.color.multiSelectedColor));
                ((ImageView) revealView.findViewById(R.id.check_box_img)).setVisibility(View.VISIBLE);
            }

            // Re-sorts the selection into items order after the change, so later actions play or
            // queue albums in list order rather than tap order.
            rebuildSelection();

            // Shows the selected count over the total, for example 3 / 10.
            selectCount.setText(String.format(Locale.getDefault(), "%d / %d", selectedItems.size(), items.size()));

            // When isCancelSelectionModeOnZero() is true, deselecting the last album leaves the screen.
            if (mainService.isCancelSelectionModeOnZero() == true && selectedItems.size() == 0) {
                returnToGenreSongs();
            }
        } catch (Exception e) {
        }
    }

    /**
     * Returns the index in items of the first selected album, or -1 if none is selected; for items
     * A, B, C, D with B and D selected it returns 1.
     */
    public int firstSelectedIndex() {
        for (int i = 0; i < items.size(); i++) {
            if (isAlbumSelected(items.get(i).getName(), items.get(i).getArtist()) == true) {
                return i;
            }
        }

        return -1;
    }

    /**
     * Going back does not simply finish; it returns through returnToGenreSongs, which passes the
     * scroll state along.
     */
    public void backButtonClicked(View view) {
        returnToGenreSongs();
    }

    /**
     * Tapping the now-playing bar opens the player screen.
     */
    public void bottomClicked(View view) {
        openNowPlaying();
    }

    /**
     * Matching depends on isSplitAlbums(): when true an album must match both name and artist; when
     * false only the name is compared, so albums that share a name resolve to the first one in
     * items. findSelectedAlbum and removeFromSelection use the same rule and must stay in step
     * with this method, or a selected album could fail to be found or removed. album must not be
     * null, since equals is called on it.
     */
    public Album findAlbum(String album, String artist) {
        // match by album and artist, or by album name only
        if (mainService.isSplitAlbums()) {
            for (int i = 0; i < items.size(); i++) {
                if (album.equals(items.get(i).getName()) && artist.equals(items.get(i).getArtist())) {
                    return items.get(i);
                }
            }
        } else {
            for (int i = 0; i < items.size(); i++) {
                if (album.equals(items.get(i).getName())) {
                    return items.get(i);
                }
            }
        }

        return null;
    }

    /**
     * Starts the system delete request only when at least one album is selected; otherwise it
     * shows a toast.
     */
    public void checkAndDeleteSelectedItems(View view) {
        try {
            if (selectedItems.size() != 0) {
                deleteSelectedFiles();
            } else {
                try {
                    mainService.showToast(getApplicationContext(), getResources().getString(R.string.no_album_selected), Toast.LENGTH_SHORT);
                } catch (Exception e) {
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * A shuffle change from the service closes this screen directly with finish, without passing
     * scroll state back to ActivityGenreSongs.
     */
    @Override
    public void onShuffleChanged(boolean enabled) {
        finish();
    }

    /**
     * Mirror of firstSelectedIndex that searches from the end; with B and D selected among A, B,
     * C, D it returns 3.
     */
    public int lastSelectedIndex() {
        for (int i = items.size() - 1; i >= 0; i--) {
            if (isAlbumSelected(items.get(i).getName(), items.get(i).getArtist()) == true) {
                return i;
            }
        }

        return -1;
    }

    /**
     * Empties both selection lists and redraws every row. Unlike albumClicked, it never leaves the
     * screen, even when isCancelSelectionModeOnZero() is true.
     */
    public void deSelectAllItems(View view) {
        try {
            selectedItems.clear();
            selectedIds.clear();

            adapter.notifyDataSetChanged();

            selectCount.setText(String.format(Locale.getDefault(), "%d / %d", selectedItems.size(), items.size()));
        } catch (Exception e) {
        }
    }

    /**
     * Searches selectedItems with the same matching rule as findAlbum and returns null when no
     * selected album matches.
     */
    public Album findSelectedAlbum(String name, String artistName) {
        if (mainService.isSplitAlbums()) {
            for (int i = 0; i < selectedItems.size(); i++) {
                if (name.equals(selectedItems.get(i).getName()) && artistName.equals(selectedItems.get(i).getArtist())) {
                    return selectedItems.get(i);
                }
            }
        } else {
            for (int i = 0; i < selectedItems.size(); i++) {
                if (name.equals(selectedItems.get(i).getName())) {
                    return selectedItems.get(i);
                }
            }
        }

        return null;
    }

    /**
     * True exactly when findSelectedAlbum finds a match, so it follows the isSplitAlbums() rule.
     */
    public boolean isAlbumSelected(String name, String artistName) {
        if (findSelectedAlbum(name, artistName) != null) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Rebuilds both lists from items so that the selection follows list order. For items A, B, C
     * with C then A selected, the result is A then C, and the ids are A's tracks followed by C's.
     * Selected albums not found in items are dropped. Because playSelectedItems starts with the
     * first id, this order decides which track plays first.
     */
    public void rebuildSelection() {
        try {
            ArrayList<Album> filteredSelection = new ArrayList<>();

            for (int i = 0; i < items.size(); i++) {
                if (findSelectedAlbum(items.get(i).getName(), items.get(i).getArtist()) != null) {
                    filteredSelection.add(items.get(i));
                }
            }

            selectedItems.clear();
            selectedIds.clear();

            for (int i = 0; i < filteredSelection.size(); i++) {
                addToSelection(filteredSelection.get(i).getName(), filteredSelection.get(i).getArtist());
            }
        } catch (Exception e) {
        }
    }

    /**
     * Replaces the pager adapter and the album adapter with fresh ones, built from the service's
     * current settings and the genre's albums, and keeps each view's scroll state across the swap.
     * It needs both mainService and preferencesService connected; otherwise each failing step is
     * skipped by its catch.
     */
    public void reloadAlbums() {
        try {
            gridState = gridView.onSaveInstanceState();
            listState = listView.onSaveInstanceState();
            smallGridState = smallGridView.onSaveInstanceState();
        } catch (Exception e) {
        }

        // Setting a new pager adapter makes the ViewPager drop its page and call instantiateItem
        // again, so a change in getGenreAlbumsListType() puts the matching view on screen.
        pagerAdapter = new TitlePagerAdapter(1, new String[]{getString(R.string.albums)});
        viewPager.setAdapter(pagerAdapter);

        try {
            songEntries = new ArrayList<Album>();
            songEntries.addAll(mainService.getGenreAlbums(genre));
        } catch (Exception e) {
        }

        try {
            // items is replaced before addAll. If getGenreAlbums throws, the list is left empty, not
            // stale.
            items = new ArrayList<Album>();
            items.addAll(mainService.getGenreAlbums(genre));
        } catch (Exception e) {
        }

        try {
            // One adapter instance serves all three views, so notifyDataSetChanged on it refreshes
            // whichever view is shown.
            adapter = new AlbumListAdapter2(ActivityMultiSelectGenreAlbums.this, items, mainService.getGenreAlbumsListType(), preferencesService.getGenreAlbumsDisplaySettings(), mainService.isReadEmbeddedAlbumArts(), mainService.isJAudioTagger(), mainService.isReadAlbumArtsFromFilePaths(), mainService.isLoadAlbumArtsInLists(), mainService.isExtraSpacingInListMenu());
            gridView.setAdapter(adapter);
            listView.setAdapter(adapter);
            smallGridView.setAdapter(adapter);
        } catch (Exception e) {
        }

        // Restored only after the new adapter is set, so the saved positions apply to the new
        // data.
        try {
            gridView.onRestoreInstanceState(gridState);
            listView.onRestoreInstanceState(listState);
            smallGridView.onRestoreInstanceState(smallGridState);
        } catch (Exception e) {
        }
    }

    /**
     * Removes only the first selected album that matches under the isSplitAlbums() rule. It then
     * removes every id of the tracks that findTracks returns for this album and artist; removeAll
     * drops all copies of each id.
     */
    public void removeFromSelection(String album, String artist) {
        for (int i = 0; i < selectedItems.size(); i++) {
            if (mainService.isSplitAlbums()) {
                if (selectedItems.get(i).getName().equals(album) && selectedItems.get(i).getArtist().equals(artist)) {
                    selectedItems.remove(i);
                    break;
                }
            } else {
                if (selectedItems.get(i).getName().equals(album)) {
                    selectedItems.remove(i);
                    break;
                }
            }
        }

        selectedIds.removeAll(mainService.songsToIds(mainService.findTracks(album, artist)));
    }

    /**
     * A repeat change from the service reloads the album list.
     */
    @Override
    public void onRepeatChanged(boolean repeating) {
        reloadAlbums();
    }

    /**
     * Sort changes are ignored on this screen.
     */
    @Override
    public void onSortChanged(String sortKey) {
    }

    /**
     * A loop change from the service reapplies the header and bottom bar visibility.
     */
    @Override
    public void onLoopChanged(boolean loop) {
        updateHeaderVisibility();
    }

    /**
     * Applies the state that the intent carries: a scroll position and an album to preselect. It
     * runs from the MainService connection, and from onResume once bound. The extras are removed
     * after reading so that a later resume does not scroll or select again.
     */
    public void restoreFromIntent() {
        try {
            int tmp1 = getIntent().getIntExtra("tmp1", -1);
            int tmp2 = getIntent().getIntExtra("tmp2", -1);
            Parcelable tmp5 = getIntent().getParcelableExtra("tmp5");
            String selectedAlbum = getIntent().getStringExtra("tmp3");
            String selectedArtist = getIntent().getStringExtra("tmp4");

            getIntent().removeExtra("tmp1");
            getIntent().removeExtra("tmp2");
            getIntent().removeExtra("tmp3");
            getIntent().removeExtra("tmp4");
            getIntent().removeExtra("tmp5");
            getIntent().removeExtra("intent_extra");

            // The position must be present; the offset may take any value. Grids restore only the
            // first visible position. The list also restores the pixel offset from tmp2.
            if (tmp1 != -1) {
                if (mainService.getGenreAlbumsListType() == 5) {
                    gridView.setSelection(tmp1);
                } else if (mainService.getGenreAlbumsListType() == 4) {
                    smallGridView.setSelection(tmp1);
                } else {
                    listView.setSelectionFromTop(tmp1, tmp2);
                }
            }

            // tmp3 and tmp4 must both be present. The isAlbumSelected check matters because
            // addToSelection does not guard against adding the same album twice.
            if (selectedAlbum != null && selectedArtist != null) {
                if (!isAlbumSelected(selectedAlbum, selectedArtist))
                    addToSelection(selectedAlbum, selectedArtist);

                adapter.notifyDataSetChanged();
                selectCount.setText(String.format(Locale.getDefault(), "%d / %d", selectedItems.size(), items.size()));
            }
        } catch (Exception e) {
        }
    }

    /**
     * Marks the window as drawing the system bar backgrounds, which setStatusBarColor and
     * setNavigationBarColor need in order to take effect, then sets the window background from
     * bkDrawables.
     */
    public void applyWindowTheme(Activity activityIn) {
        try {
            activityIn.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            activityIn.getWindow().setStatusBarColor(activityIn.getResources().getColor(R.color.topStatusBarColorMax));
            activityIn.getWindow().setNavigationBarColor(activityIn.getResources().getColor(R.color.bottomNavColorMax));
            activityIn.getWindow().setBackgroundDrawableResource(bkDrawables[themeBackgroundIndex]);
        } catch (Exception e) {
        }
    }

    /**
     * REORDER_TO_FRONT brings an existing player activity forward rather than starting another.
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
     * Builds a dialog of menu rows; each row runs its action with a null view and then cancels the
     * dialog. menuDialog is assigned from builder.show() at the end, before any row can be tapped,
     * so the listeners find it set.
     */
    public void menuButtonClicked(View anchorView) {
        try {
            LinearLayout all_items = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.layout_dialog_menu_multi_select_albums, null);

            LinearLayout menu_play = (LinearLayout) all_items.findViewById(R.id.play);
            LinearLayout menu_enqueue_next = (LinearLayout) all_items.findViewById(R.id.enqueue_next);
            LinearLayout menu_enqueue_last = (LinearLayout) all_items.findViewById(R.id.enqueue_last);
            LinearLayout menu_add_to_playlist = (LinearLayout) all_items.findViewById(R.id.add_to_playlist);
            LinearLayout menu_share = (LinearLayout) all_items.findViewById(R.id.share);
            LinearLayout menu_delete = (LinearLayout) all_items.findViewById(R.id.delete);
            LinearLayout menu_select_all = (LinearLayout) all_items.findViewById(R.id.select_all);
            LinearLayout menu_deselect_all = (LinearLayout) all_items.findViewById(R.id.deselect_all);
            LinearLayout menu_select_range = (LinearLayout) all_items.findViewById(R.id.select_range);
            LinearLayout menu_select_inverse = (LinearLayout) all_items.findViewById(R.id.select_inverse);

            menu_play.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    playSelectedItems(null);
                    menuDialog.cancel();
                }
            });

            menu_enqueue_next.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    playSelectedItemsNext(null);
                    menuDialog.cancel();
                }
            });

            menu_enqueue_last.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    addSelectedItemsToQueue(null);
                    menuDialog.cancel();
                }
            });

            menu_add_to_playlist.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    openPlaylistChooserSelectedItems(anchorView);
                    menuDialog.cancel();
                }
            });

            menu_share.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    shareSelectedItems(null);
                    menuDialog.cancel();
                }
            });

            menu_delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    checkAndDeleteSelectedItems(null);
                    menuDialog.cancel();
                }
            });

            menu_select_all.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    selectAllItems(null);
                    menuDialog.cancel();
                }
            });

            menu_deselect_all.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    deSelectAllItems(null);
                    menuDialog.cancel();
                }
            });

            menu_select_range.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    selectInterval(null);
                    menuDialog.cancel();
                }
            });

            menu_select_inverse.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    selectInverse(null);
                    menuDialog.cancel();
                }
            });

            AlertDialog.Builder builder = new AlertDialog.Builder(this);

            builder.setView(all_items);

            menuDialog = builder.show();
        } catch (Exception e) {
        }
    }

    /**
     * Popup form of menuButtonClicked, offering the same actions from a menu resource. Setting the
     * click listener after show still works because clicks arrive later on the main thread.
     * Returning true marks every item click as handled.
     */
    public void menuButtonPopupClicked(View view) {
        try {
            PopupMenu popup = new PopupMenu(this, view);
            MenuInflater menuInflater = getMenuInflater();
            menuInflater.inflate(R.menu.menu_multi_select_albums, popup.getMenu());
            popup.show();
            popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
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

    /**
     * Like the other now-playing bar buttons, this does nothing until MainService is bound,
     * because the call on the null reference is caught.
     */
    public void nextButtonClicked(View view) {
        try {
            mainService.playNext();
        } catch (Exception e) {
        }
    }

    /**
     * Handles only the delete request started by deleteSelectedFiles. On RESULT_OK it tells the
     * service to drop the deleted tracks, clears the pending ids and returns to the genre songs
     * screen. On any other result nothing is removed, and pendingDeleteIds stays until the next
     * delete replaces it.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1236) {
            if (resultCode == RESULT_OK) {
                try {
                    // pendingDeleteIds holds only the ids that got a URI, so the service is told
                    // about exactly the tracks in the request.
                    mainService.removeTracks(pendingDeleteIds);

                    pendingDeleteIds.clear();

                    returnToGenreSongs();

                    mainService.showToast(getApplicationContext(), getString(R.string.deleted_successfully), Toast.LENGTH_SHORT);
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * Back goes through returnToGenreSongs, so the genre songs screen receives the current scroll
     * state.
     */
    @Override
    public void onBackPressed() {
        returnToGenreSongs();
    }

    /**
     * The listener is removed while mainService is still bound. Both connections are then unbound
     * and the timer cancelled, so no further ticks are posted.
     */
    @Override
    public void onDestroy() {
        try {
            if (isMainServiceBound) {
                mainService.removeListener(this);

                unbindService(mainServiceConnection);
                isMainServiceBound = false;
            }
        } catch (Exception e) {
        }

        try {
            if (isPreferencesServiceBound) {
                unbindService(preferencesServiceConnection);
                isPreferencesServiceBound = false;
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
     * setIntent makes getIntent return this new intent, so the restoreFromIntent call in the
     * onResume that follows reads its extras.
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
     * Binds PreferencesService only when neither service is bound. isPreferencesServiceBound takes
     * bindService's return value, so it is already true before the connection callback runs, and a
     * second resume does not bind again. On the first resume MainService is not yet bound, so
     * restoreFromIntent runs from the connection instead of from here.
     */
    @Override
    public void onResume() {
        try {
            if (!isMainServiceBound && !isPreferencesServiceBound) {
                preferencesServiceIntent = new Intent(ActivityMultiSelectGenreAlbums.this, PreferencesService.class);
                startForegroundService(preferencesServiceIntent);
                isPreferencesServiceBound = bindService(preferencesServiceIntent, preferencesServiceConnection, Context.BIND_AUTO_CREATE);
            }
        } catch (Exception e) {
        }

        // Runs on every resume, so changes made in a settings screen are picked up on return.
        applyPreferences();

        if (isMainServiceBound == true) {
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

    public void openAlbumMenu(View view) {
    }

    /**
     * Each playlist entry gets group 1, item id i and order i + 1. The item id doubles as the
     * index into getSortedPlaylists() that addSelectedToPlaylistIndex reads back. R.id.make_playlist
     * is checked first.
     */
    public void openPlaylistChooserPopupSelectedItems(View view) {
        try {
            if (selectedItems.size() > 0) {
                PopupMenu menu = new PopupMenu(this, view);
                MenuInflater menuInflater = getMenuInflater();
                menuInflater.inflate(R.menu.menu_add_to_playlist, menu.getMenu());

                try {
                    for (int i = 0; i < mainService.getSortedPlaylists().size(); i++) {
                        // The playlist list is fetched from the service on each pass; if it
                        // throws, the menu shows only the items inflated from the resource.
                        menu.getMenu().add(1, i, i + 1, ((Playlist2) mainService.getSortedPlaylists().get(i)).getName());
                    }
                } catch (Exception e) {
                }

                menu.show();
                menu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    public boolean onMenuItemClick(MenuItem item) {
                        try {
                            if (item.getItemId() == R.id.make_playlist)
                                showCreatePlaylistDialog();
                            else {
                                addSelectedToPlaylistIndex(item.getItemId());
                            }
                        } catch (Exception e) {
                        }
                        return true;
                    }
                });
            } else {
                mainService.showToast(getApplicationContext(), getResources().getString(R.string.no_album_selected), Toast.LENGTH_SHORT);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Dialog form of the playlist chooser: a new-playlist row, then one text row and one divider
     * for each playlist, in getSortedPlaylists() order. Each row's tag holds the playlist name,
     * and the click passes it to addSelectedToPlaylistName, so the choice is made by name rather
     * than by index.
     */
    public void openPlaylistChooserSelectedItems(View view) {
        try {
            LayoutInflater inflater = LayoutInflater.from(this);
            LinearLayout all_items = (LinearLayout) inflater.inflate(R.layout.layout_dialog_menu_playlists_list, null);

            LinearLayout addPlaylist = (LinearLayout) all_items.findViewById(R.id.new_playlist);
            LinearLayout container = (LinearLayout) all_items.findViewById(R.id.items_container);

            addPlaylist.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showCreatePlaylistDialog();
                    // playlistDialog is assigned by builder.show() below, before any row can be
                    // tapped.
                    playlistDialog.cancel();
                }
            });

            for (int i = 0; i < mainService.getSortedPlaylists().size(); i++) {
                // all_items is passed only for layout parameters; with attachToRoot false, the
                // code below adds the row to items_container itself.
                TextView textViewEntry = (TextView) inflater.inflate(R.layout.layout_playlist_item_text, all_items, false);
                LinearLayout dividerEntry = (LinearLayout) inflater.inflate(R.layout.layout_playlist_item_divider, all_items, false);

                textViewEntry.setText(((Playlist2) mainService.getSortedPlaylists().get(i)).getName());
                textViewEntry.setTag(((Playlist2) mainService.getSortedPlaylists().get(i)).getName());

                textViewEntry.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        addSelectedToPlaylistName((String) view.getTag());
                        playlistDialog.cancel();
                    }
                });

                container.addView(textViewEntry);
                container.addView(dividerEntry);
            }

            AlertDialog.Builder builder = new AlertDialog.Builder(this);

            builder.setView(all_items);

            playlistDialog = builder.show();
        } catch (Exception e) {
        }
    }

    /**
     * Chooses the action from isPlaying as last cached by the timer tick, so it can lag behind the
     * service by up to one 200 ms interval.
     */
    public void playPauseButtonClicked(View view) {
        try {
            if (isPlaying)
                mainService.pauseOrStopPlayback();
            else
                mainService.resumePlayback();
        } catch (Exception e) {
        }
    }

    /**
     * Starts the first selected id at once, makes all selected ids the playing source, then
     * returns and shows a toast. After rebuildSelection, the first id is the first one findTracks
     * gave for the first selected album in items order.
     */
    public void playSelectedItems(View view) {
        try {
            if (selectedItems.size() > 0) {
                long[] ids = new long[selectedIds.size()];

                for (int i = 0; i < selectedIds.size(); i++)
                    ids[i] = selectedIds.get(i);

                mainService.playTrackNow(ids[0]);
                mainService.setPlaylistSource(ids, "", getString(R.string.albums), false, true);

                returnToGenreSongs();

                mainService.showToast(getApplicationContext(), getResources().getString(R.string.playing_selected_albums), Toast.LENGTH_SHORT);
            } else {
                mainService.showToast(getApplicationContext(), getResources().getString(R.string.no_album_selected), Toast.LENGTH_SHORT);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Passes all selected ids to addAllToQueueNext, then returns to the genre songs screen.
     */
    public void playSelectedItemsNext(View view) {
        try {
            if (selectedItems.size() > 0) {
                long[] ids = new long[selectedIds.size()];

                for (int i = 0; i < selectedIds.size(); i++)
                    ids[i] = selectedIds.get(i);

                mainService.addAllToQueueNext(ids);

                returnToGenreSongs();
            } else {
                mainService.showToast(getApplicationContext(), getResources().getString(R.string.no_album_selected), Toast.LENGTH_SHORT);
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
     * Opens the playing queue, reusing an existing instance through REORDER_TO_FRONT.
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
     * Rebuilds the selection from scratch in items order, so the ids follow list order too; with
     * 10 albums the count reads 10 / 10.
     */
    public void selectAllItems(View view) {
        try {
            selectedItems.clear();
            selectedIds.clear();

            for (int i = 0; i < items.size(); i++) {
                addToSelection(items.get(i).getName(), items.get(i).getArtist());
            }

            adapter.notifyDataSetChanged();
            selectCount.setText(String.format(Locale.getDefault(), "%d / %d", selectedItems.size(), items.size()));
        } catch (Exception e) {
        }
    }

    /**
     * Fills the gap between the first and last selected albums. With selected indexes 2 and 5 in
     * items, albums 2 through 5 become selected, four in all, adding any in between that were not
     * selected. Fewer than two selected albums leave the selection unchanged.
     */
    public void selectInterval(View view) {
        try {
            if (selectedItems.size() < 2)
                return;

            int first = firstSelectedIndex();
            int last = lastSelectedIndex();
            ArrayList<Album> interval = new ArrayList<Album>();

            for (int i = first; i <= last; i++)
                interval.add(items.get(i));

            selectedItems.clear();
            selectedIds.clear();

            for (int i = 0; i < interval.size(); i++) {
                addToSelection(interval.get(i).getName(), interval.get(i).getArtist());
            }

            adapter.notifyDataSetChanged();
            selectCount.setText(String.format(Locale.getDefault(), "%d / %d", selectedItems.size(), items.size()));
        } catch (Exception e) {
        }
    }

    /**
     * Selects exactly the albums that were not selected; with 10 albums and 3 selected, the other
     * 7 become the selection. The inverse is collected before the lists are cleared, because
     * isAlbumSelected reads selectedItems.
     */
    public void selectInverse(View view) {
        try {
            ArrayList<Album> inverse = new ArrayList<Album>();

            for (int i = 0; i < items.size(); i++) {
                if (isAlbumSelected(items.get(i).getName(), items.get(i).getArtist()) == false)
                    inverse.add(items.get(i));
            }

            selectedItems.clear();
            selectedIds.clear();

            for (int i = 0; i < inverse.size(); i++) {
                addToSelection(inverse.get(i).getName(), inverse.get(i).getArtist());
            }

            adapter.notifyDataSetChanged();
            selectCount.setText(String.format(Locale.getDefault(), "%d / %d", selectedItems.size(), items.size()));
        } catch (Exception e) {
        }
    }

    /**
     * Sends every selected track as a MediaStore audio URI through a share chooser.
     * returnToGenreSongs runs first, but finish only marks this activity to close, so the method
     * continues and still starts the chooser.
     */
    public void shareSelectedItems(View view) {
        try {
            if (selectedItems.size() > 0) {
                returnToGenreSongs();

                ArrayList<Uri> uris = new ArrayList<>();

                for (int i = 0; i < selectedIds.size(); i++) {
                    uris.add(ContentUris.withAppendedId(android.provider.MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, selectedIds.get(i)));
                }

                Intent share = new Intent(Intent.ACTION_SEND_MULTIPLE);
                share.setType("audio/*");
                share.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
                startActivity(Intent.createChooser(share, getResources().getString(R.string.share_tracks)));
            } else {
                mainService.showToast(getApplicationContext(), getResources().getString(R.string.no_album_selected), Toast.LENGTH_SHORT);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Picks a random selected track to start with, sets all selected ids as the playing source and
     * calls setRepeatMode(3) on the service. nextInt(n) gives an index from 0 to n - 1, so with 20
     * ids any of the 20 can start.
     */
    public void shuffleButtonClicked(View view) {
        try {
            if (selectedItems.size() > 0) {
                long[] ids = new long[selectedIds.size()];

                for (int i = 0; i < selectedIds.size(); i++) {
                    ids[i] = selectedIds.get(i);
                }

                Random rnd = new Random();
                long id = selectedIds.get(rnd.nextInt(selectedIds.size()));

                mainService.playTrackNow(id);
                mainService.setPlaylistSource(ids, "", getString(R.string.albums), false, true);
                mainService.setRepeatMode(3);

                returnToGenreSongs();
            } else {
                mainService.showToast(getApplicationContext(), getResources().getString(R.string.no_album_selected), Toast.LENGTH_SHORT);
            }
        } catch (Exception e) {
        }
    }

    /**
     * A pager with a single page, created in reloadAlbums with count 1 and one title; its page is
     * the album view chosen by getPageView.
     */
    public class TitlePagerAdapter extends PagerAdapter {

        int count;
        String[] titles;

        public TitlePagerAdapter(int count, String[] titles) {
            this.count = count;
            this.titles = titles;
        }

        /**
         * Removing the view matters because a View can have only one parent: the same gridView,
         * listView and smallGridView objects are added again when reloadAlbums installs a new
         * pager adapter.
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object view) {
            ((ViewPager) container).removeView((View) view);
        }

        @Override
        public int getCount() {
            return count;
        }

        /**
         * Adds the chosen view to the pager and returns it as the page key, which isViewFromObject
         * compares by identity.
         */
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View view = getPageView(position);

            ((ViewPager) container).addView(view, 0);

            return view;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == (View) object;
        }

        /**
         * The mapping from getGenreAlbumsListType() to a view (5 is gridView, 4 is smallGridView, anything
         * else is listView) is repeated in returnToGenreSongs, restoreFromIntent and albumClicked.
         * All four places must agree, or scroll state and selection colours would apply to a view
         * that is not on screen.
         */
        public View getPageView(int position) {
            if (position == 0) {
                if (mainService.getGenreAlbumsListType() == 5) {
                    return gridView;
                } else if (mainService.getGenreAlbumsListType() == 4) {
                    return smallGridView;
                } else {
                    return listView;
                }
            }

            return null;
        }
    }
}
