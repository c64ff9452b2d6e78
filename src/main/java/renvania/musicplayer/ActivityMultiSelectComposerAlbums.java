/*
 * Lets the user pick several albums of one composer and act on them together: play, shuffle,
 * queue, add to a playlist, share or delete their tracks. Startup chains two bindings: onResume
 * starts and binds PreferencesService, its connection starts and binds MainService, and the
 * MainService connection loads the composer's albums, builds the adapter and applies the extras of
 * the launching intent. Selection lives in two lists kept in step: selectedItems holds Album
 * objects and selectedIds holds their track ids, and every bulk action reads selectedIds. Most
 * actions end in openComposerSongs, which hands the scroll position back to ActivityComposerSongs
 * and finishes this screen. A Timer polls MainService every 200 ms on the main thread to refresh
 * the mini player.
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
 * Registered with MainService through addListener once bound, so the PlaylistListener callbacks
 * below arrive only after the MainService connection and stop after onDestroy removes the
 * listener.
 */
public class ActivityMultiSelectComposerAlbums extends BaseActivity implements PlaylistListener {
    //ui
    LinearLayout rootLayout;
    LinearLayout headerLayout;
    LinearLayout bottomLayout;

    /**
     * Mini player text, refreshed by the timer task whenever the current track id it sees changes.
     */
    TextView songNameText, artistNameText;
    ImageView albumArtImage;
    /**
     * Swapped between the pause and play icons by the timer task when the playback state it sees
     * changes.
     */
    ImageView playPauseImage;

    TextView headerText;
    TextView selectCountText;
    /**
     * Kept as a field so the row listeners built in menuButtonClicked can close the dialog after
     * running their action.
     */
    androidx.appcompat.app.AlertDialog menuDialog;
    /**
     * Set by openPlaylistChooserSelectedItems and cancelled from its row listeners once a playlist
     * is picked or creation starts.
     */
    androidx.appcompat.app.AlertDialog playlistDialog;

    ListView listView;
    GridView gridView;
    GridView smallGridView;
    /**
     * Shared by gridView, listView and smallGridView and replaced by refreshAdapters; the timer
     * and the selection methods call notifyDataSetChanged on whichever instance is current.
     */
    AlbumListAdapter2 adapter;

    ViewPager viewPager;
    TabsAdapter pagerAdapter;
    LayoutInflater inflater;

    /**
     * Scroll states held across refreshAdapters, which saves them before swapping adapters and
     * restores them afterwards.
     */
    Parcelable gridState, listState, smallGridState;

    //services
    MainService mainService;
    /**
     * True only between a MainService connection and onDestroy or a disconnect; onResume uses it
     * to skip rebinding and to decide whether restoreFromIntent can run.
     */
    boolean serviceBound = false;
    /**
     * MainService is bound only once PreferencesService has connected, so preferencesService is
     * normally set by the time refreshAdapters reads getComposerAlbumsDisplaySettings. composerName must be read from
     * the intent before refreshAdapters, because it is the key for getComposerAlbums. restoreFromIntent
     * runs last because it needs albumItems, the adapter and the views to exist.
     */
    ServiceConnection mainServiceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName className, IBinder iBinder) {
            // If the binder is not a MainService.LocalBinder the cast throws, mainService stays
            // null and serviceBound stays false, yet the steps below still run and their own catch
            // blocks absorb the failures.
            try {
                MainService.LocalBinder binder = (MainService.LocalBinder) iBinder;
                mainService = binder.getService();
                serviceBound = true;
                // Registration makes this activity receive the shuffle, repeat, loop and sort
                // callbacks; onDestroy removes it again.
                mainService.addListener(ActivityMultiSelectComposerAlbums.this);
            } catch (Exception ignored) {
            }

            try {
                Intent intent = getIntent();
                // getStringExtra returns null when the extra is missing, which replaces the empty
                // default of composerName and is shown as the text null by the %s format.
                composerName = intent.getStringExtra("composer_name");
                headerText.setText(String.format("%s", composerName));
            } catch (Exception ignored) {
            }

            updateHeaderVisibility();
            refreshAdapters();
            restoreFromIntent();
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            // Only the flag is cleared; mainService keeps pointing at the old service object, and
            // the next onResume starts a new binding chain because serviceBound is false.
            serviceBound = false;
        }
    };


    Intent preferencesIntent;
    /**
     * Set when its binding connects; refreshAdapters reads the composer album display settings
     * from it.
     */
    PreferencesService preferencesService;
    /**
     * Set from the return value of bindService in onResume and again on connection, and checked by
     * onDestroy before unbinding.
     */
    boolean preferencesBound = false;

    //song info
    boolean playing = false;
    /**
     * Last playback state seen by the timer task; playPauseButtonClicked relies on it, so a change
     * in the service shows up here only on the next 200 ms tick.
     */
    boolean isPlaying = false;
    /**
     * Starts at -2 so the first tick fills the mini player unless the service itself reports -2 as
     * the current track id.
     */
    long lastSongId = -2;


    Intent serviceIntent;
    Timer timer;
    Handler handler;
    TimerTask timerTask;

    /**
     * Each setting has a current value and a last value applied when the activity was created;
     * refreshThemeSettings compares the two to decide whether to recreate.
     */
    int theme = 0, lastTheme = 0;
    /**
     * Returned by applyAutoTheme and used as an index into backgroundDrawables, so only 0, 1 and 2
     * give a window background; any other value makes applyWindowColors throw into its catch.
     */
    int dayNightIndex = 0;

    int themeColorLight = 0, lastThemeColorLight = 0;
    int themeColorDark = 0, lastThemeColorDark = 0;

    String language, lastLanguage;
    int appFont, lastAppFont;
    int textSize, lastTextSize;

    boolean amoledDayNight, lastAmoledDayNight;
    float dayStartTime, lastDayStartTime, dayEndTime, lastDayEndTime;

    /**
     * Read in onCreate and again in every refreshThemeSettings call, so edits made to this store
     * while the activity was away are picked up on resume.
     */
    SharedPreferences settings;

    //others
    String composerName = "";
    ArrayList composerAlbums;
    /**
     * Albums of the current composer in the order shown; findAlbumItem searches it and the
     * selection methods walk it by index.
     */
    ArrayList albumItems;
    /**
     * Raw list of the selected Album objects; its entries are cast to Album wherever they are
     * read.
     */
    ArrayList selectedItems;
    /**
     * Raw list of boxed long track ids belonging to the selected albums, in selection order; it is
     * what the play, queue, playlist, share and delete actions consume.
     */
    ArrayList selectedIds;
    /**
     * Ids handed to the system delete request, kept until onActivityResult learns the outcome.
     */
    ArrayList pendingDeleteIds;
    /**
     * Window backgrounds indexed by dayNightIndex in applyWindowColors.
     */
    int[] backgroundDrawables = {R.drawable.z_bk_1, R.drawable.z_bk_2, R.drawable.z_bk_3};


    /**
     * Single-page pager adapter whose one page is the list or grid view chosen by the list type
     * setting; refreshAdapters builds it with a count of 1.
     */
    public class TabsAdapter extends androidx.viewpager.widget.PagerAdapter {

        int count;
        String[] titles;

        public TabsAdapter(int count, String[] titles) {
            this.count = count;
            this.titles = titles;
        }

        @Override
        public int getCount() {
            return count;
        }

        // Returns the list or grid view shown for the requested position
        public View getPageView(int position) {
            // List type 5 maps to the large grid, 4 to the small grid, and anything else to the
            // list. restoreFromIntent, openComposerSongs and albumClicked use the same mapping.
            if (position == 0) {
                if (mainService.getComposerAlbumsListType() == 5) {
                    return gridView;
                } else if (mainService.getComposerAlbumsListType() == 4) {
                    return smallGridView;
                } else {
                    return listView;
                }
            } else {
                // Positions past 0 have no page; with a count of 1 the ViewPager does not request
                // them.
                return null;
            }
        }

        // Add the view to the container
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The view is attached directly to the pager and also returned as the page key, so
            // isViewFromObject can compare by identity.
            View page = getPageView(position);
            ((ViewPager) container).addView(page, 0);
            return page;
        }

        // Remove the view from the container
        @Override
        public void destroyItem(ViewGroup container, int pos, Object view) {
            ((ViewPager) container).removeView((View) view);
        }

        // Determine if the View from the given location is associated with the object
        @Override
        public boolean isViewFromObject(View view, Object obj) {
            return view == (View) obj;
        }
    }

    /**
     * Back does not simply pop this activity; it goes through openComposerSongs so the composer
     * songs screen receives the current scroll position.
     */
    @Override
    public void onBackPressed() {
        openComposerSongs();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Theme, locale, font and text size are applied before super.onCreate and setContentView
        // so the inflated views pick them up; if any step throws, the remaining steps are skipped
        // and the activity continues without them.
        try {
            settings = getApplicationContext().getSharedPreferences("my_settings", MODE_PRIVATE);
            // Current and last values start equal, so the refreshThemeSettings call in the first
            // onResume finds no change and does not recreate the activity unless the stored
            // settings changed in between.
            language = lastLanguage = settings.getString("language", "system");
            appFont = lastAppFont = settings.getInt("app_font", 0);
            textSize = lastTextSize = settings.getInt("app_text_size", 100);

            theme = lastTheme = settings.getInt("theme", 0);
            themeColorLight = lastThemeColorLight = settings.getInt("theme_color_light", 0);
            themeColorDark = lastThemeColorDark = settings.getInt("theme_color_dark", 0);

            dayStartTime = lastDayStartTime = settings.getFloat("day_start_time", 8f);
            dayEndTime = lastDayEndTime = settings.getFloat("day_end_time", 20f);
            amoledDayNight = lastAmoledDayNight = settings.getBoolean("use_amoled_in_day_night_mode", false);

            // The return value is kept as the background index that applyWindowColors uses.
            dayNightIndex = MediaUtils.applyAutoTheme(this, theme, dayStartTime, dayEndTime, themeColorLight, themeColorDark, amoledDayNight);
            MediaUtils.setAppLocale(this, language);
            MediaUtils.applyFontStyle(this, appFont);
            MediaUtils.applyTextSizeStyle(this, textSize);
        } catch (Exception ignored) {
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_multi_select_composer_albums);

        //reference to main views
        rootLayout = findViewById(R.id.root);
        headerLayout = findViewById(R.id.header);
        bottomLayout = findViewById(R.id.bottom);

        headerText = findViewById(R.id.header_txt);
        selectCountText = findViewById(R.id.select_count_txt);

        //initialize tabs
        inflater = LayoutInflater.from(this);
        // All three views share one adapter; only the one picked by getComposerAlbumsListType() is shown.
        gridView = (GridView) inflater.inflate(R.layout.gridview, null);
        listView = (ListView) inflater.inflate(R.layout.listview, null);
        smallGridView = (GridView) inflater.inflate(R.layout.gridview_small, null);
        // The pager starts without an adapter; refreshAdapters sets one after MainService
        // connects, because getPageView needs mainService.
        viewPager = (ViewPager) findViewById(R.id.viewpager);

        try {
            // The selection lists exist before any service callback, so restoreFromIntent and
            // selectItem can fill them as soon as the albums load.
            selectedIds = new ArrayList<>();
            selectedItems = new ArrayList<>();
        } catch (Exception ignored) {
        }

        albumArtImage = (ImageView) findViewById(R.id.album_art);
        songNameText = (TextView) findViewById(R.id.song_name);
        artistNameText = (TextView) findViewById(R.id.artist_name);
        playPauseImage = (ImageView) findViewById(R.id.play_pause);

        timer = new Timer();
        handler = new Handler();
        // The TimerTask runs on the Timer's own thread, so it only posts work to handler, which
        // was created on the main thread and runs the UI updates there.
        timerTask = new TimerTask() {
            @Override
            public void run() {
                handler.post(new Runnable() {
                    public void run() {
                        try {
                            // Until MainService is bound, mainService is null, the call throws and
                            // the catch turns the tick into a no-op.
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
                            // Title, artist and art are reloaded only when the track id changes,
                            // not on every tick; notifyDataSetChanged lets the rows redraw for the
                            // new track.
                            if (lastSongId != mainService.getCurrentTrackId()) {
                                lastSongId = mainService.getCurrentTrackId();
                                songNameText.setText(mainService.getCurrentTrackTitle());
                                artistNameText.setText(mainService.getArtistName());
                                albumArtImage.setImageBitmap(mainService.getAlbumArtBitmap(getApplicationContext()));
                                adapter.notifyDataSetChanged();
                            }
                        } catch (Exception ignored) {
                        }

                    }
                });
            }
        };

        // First run after 100 ms, then every 200 ms until onDestroy cancels the timer; ticks
        // continue while the activity is paused or stopped.
        timer.schedule(timerTask, 100, 200);
    }


    @Override
    public void onResume() {
        // The bind chain starts only while MainService is not bound; PreferencesService is started
        // with startForegroundService and then bound.
        try {
            if (!serviceBound) {
                preferencesIntent = new Intent(ActivityMultiSelectComposerAlbums.this, PreferencesService.class);
                startForegroundService(preferencesIntent);
                // bindService returns whether the binding was requested, which lets onDestroy know
                // it must unbind even before the connection callback arrives.
                preferencesBound = bindService(preferencesIntent, preferencesServiceConnection, Context.BIND_AUTO_CREATE);
            }
        } catch (Exception ignored) {
        }
        // Runs on every resume, so settings changed elsewhere take effect when this screen comes
        // back to the front.
        refreshThemeSettings();
        // Once bound, a resume applies the extras of a newer intent set through onNewIntent; on
        // the first resume this call is skipped and the MainService connection makes it instead.
        if (serviceBound) {
            restoreFromIntent();
        }
        super.onResume();
    }


    ServiceConnection preferencesServiceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName className, IBinder iBinder) {
            try {
                PreferencesService.LocalBinder binder = (PreferencesService.LocalBinder) iBinder;
                preferencesService = binder.getService();
                preferencesBound = true;
            } catch (Exception ignored) {
            }

            try {
                // The intent uses the application context, but bindService is called on the
                // activity, so the unbindService in onDestroy releases this same binding.
                serviceIntent = new Intent(getApplicationContext(), MainService.class);
                startForegroundService(serviceIntent);
                // The result of this bindService is not stored; serviceBound is set only when the
                // connection arrives.
                bindService(serviceIntent, mainServiceConnection, Context.BIND_AUTO_CREATE);
            } catch (Exception ignored) {
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            // Only the flag changes here; the MainService binding is left as it is.
            preferencesBound = false;
        }
    };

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

    @Override
    public void onDestroy() {
        try {
            // The listener is removed before unbinding so no callbacks reach the destroyed
            // activity. Each service is unbound when it was bound.
            if (serviceBound) {
                mainService.removeListener(this);
                unbindService(mainServiceConnection);
                serviceBound = false;
            }
            if (preferencesBound) {
                unbindService(preferencesServiceConnection);
                preferencesBound = false;
            }
        } catch (Exception ignored) {
        }
        try {
            // Stops later ticks; a Runnable already posted to handler may still run and end in its
            // catch blocks.
            timer.cancel();
        } catch (Exception ignored) {
        }

        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        try {
            // Replacing the stored intent lets the next onResume feed the new scroll and selection
            // extras to restoreFromIntent; composer_name is read again only on a fresh MainService
            // connection.
            setIntent(intent);
        } catch (Exception ignored) {
        }
        super.onNewIntent(intent);
    }

    @Override
    public void onShuffleChanged(boolean exit) {
        // Any shuffle change closes this screen, whatever the argument.
        finish();
    }

    public void playPauseButtonClicked(View v) {
        try {
            // Uses the cached state from the timer rather than asking the service at click time.
            if (isPlaying) {
                mainService.pauseOrStopPlayback();
            } else {
                mainService.resumePlayback();
            }
        } catch (Exception ignored) {
        }
    }

    @Override
    public void onRepeatChanged(boolean repeatEnabled) {
        // A repeat change reloads the albums from MainService and rebuilds the adapter.
        refreshAdapters();
    }

    @Override
    public void onLoopChanged(boolean loopEnabled) {
        // A loop change only re-applies which header and bottom bars are visible.
        updateHeaderVisibility();
    }

    @Override
    public void onSortChanged(String message) {

    }

    /**
     * Scroll states are saved before the adapters are replaced and restored afterwards, so the
     * position survives a refresh. A fresh pager adapter re-runs getPageView, which swaps in the
     * grid or list view if getComposerAlbumsListType() changed. Each list is reset to empty before filling,
     * so a failed query leaves it empty rather than stale.
     */
    public void refreshAdapters() {
        try {
            gridState = gridView.onSaveInstanceState();
            listState = listView.onSaveInstanceState();
            smallGridState = smallGridView.onSaveInstanceState();
        } catch (Exception ignored) {
        }
        pagerAdapter = new TabsAdapter(1, new String[]{getString(R.string.albums)});
        viewPager.setAdapter(pagerAdapter);
        try {
            composerAlbums = new ArrayList<>();
            composerAlbums.addAll(mainService.getSongsByComposer(composerName));
        } catch (Exception ignored) {
        }

        try {
            albumItems = new ArrayList<>();
            albumItems.addAll(mainService.getComposerAlbums(composerName));
        } catch (Exception ignored) {
        }

        try {
            // preferencesService is dereferenced here; if it is still null the exception skips the
            // whole block, and the previous adapter, or none on the first run, stays on the views.
            adapter = new AlbumListAdapter2(this, albumItems, mainService.getComposerAlbumsListType(),
                    preferencesService.getComposerAlbumsDisplaySettings(), mainService.isReadEmbeddedAlbumArts(),
                    mainService.isJAudioTagger(), mainService.isReadAlbumArtsFromFilePaths(),
                    mainService.isLoadAlbumArtsInLists(), mainService.isExtraSpacingInListMenu());
            gridView.setAdapter(adapter);
            listView.setAdapter(adapter);
            smallGridView.setAdapter(adapter);
        } catch (Exception ignored) {
        }

        try {
            gridView.onRestoreInstanceState(gridState);
            listView.onRestoreInstanceState(listState);
            smallGridView.onRestoreInstanceState(smallGridState);
        } catch (Exception ignored) {
        }

    }

    public void refreshThemeSettings() {
        try {
            // Only the stored values are reread; dayNightIndex is not recomputed here, so the
            // window background keeps the index chosen in onCreate.
            theme = settings.getInt("theme", 0);
            themeColorLight = settings.getInt("theme_color_light", 0);
            themeColorDark = settings.getInt("theme_color_dark", 0);
            language = settings.getString("language", "system");
            appFont = settings.getInt("app_font", 0);
            textSize = settings.getInt("app_text_size", 100);

            dayStartTime = settings.getFloat("day_start_time", 8f);
            dayEndTime = settings.getFloat("day_end_time", 20f);
            amoledDayNight = settings.getBoolean("use_amoled_in_day_night_mode", false);

            // Status bar, navigation bar and background are reapplied on every call, whether or
            // not anything changed.
            applyWindowColors(this);

            // Float times are compared exactly, and a single difference among the nine settings
            // triggers a full recreate, which runs onCreate again and reapplies everything.
            if (lastTheme != theme || lastThemeColorLight != themeColorLight
                    || lastAppFont != appFont || !lastLanguage.equals(language)
                    || lastThemeColorDark != themeColorDark || lastDayStartTime != dayStartTime
                    || lastTextSize != textSize || lastDayEndTime != dayEndTime
                    || lastAmoledDayNight != amoledDayNight) {

                // Last values are synced first so this instance sees no further difference if the
                // method runs again before the recreate takes effect.
                lastTheme = theme;
                lastThemeColorLight = themeColorLight;
                lastThemeColorDark = themeColorDark;
                lastDayStartTime = dayStartTime;
                lastDayEndTime = dayEndTime;
                lastAmoledDayNight = amoledDayNight;

                lastAppFont = appFont;
                lastLanguage = language;
                lastTextSize = textSize;

                recreate();
            }
        } catch (Exception ignored) {
        }
    }

    public void deSelectAllItems(View view) {
        // Both lists are cleared together so ids keep matching albums; with 12 albums the counter
        // then reads 0 / 12.
        try {
            selectedItems.clear();
            selectedIds.clear();
            adapter.notifyDataSetChanged();
            selectCountText.setText(String.format(Locale.getDefault(), "%d / %d",
                    selectedItems.size(), albumItems.size()));
        } catch (Exception ignored) {
        }
    }

    /**
     * Rebuilds the selection in list order from the albums still found selected. With list [A, B,
     * C] and clicks on C then A, selectedItems becomes [A, C] and selectedIds lists A's tracks
     * before C's, which sets the playback order. An album selected twice appears once afterwards,
     * and a selected album no longer in albumItems is dropped.
     */
    public void rebuildSelection() {
        try {
            ArrayList newItemsList = new ArrayList<>();
            for (int i = 0; i < albumItems.size(); i++) {
                if (findSelectedItem(((Album) albumItems.get(i)).getName(), ((Album) albumItems.get(i)).getArtist()) != null) {
                    newItemsList.add(((Album) albumItems.get(i)));
                }
            }

            selectedItems.clear();
            selectedIds.clear();
            for (int i = 0; i < newItemsList.size(); i++) {
                // selectItem fetches the Album from albumItems again and its track ids from the
                // service, so stale objects and ids are replaced.
                selectItem(((Album) newItemsList.get(i)).getName(), ((Album) newItemsList.get(i)).getArtist());
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Scans from the top and returns the first selected index, or -1 when nothing in albumItems is
     * selected.
     */
    public int findFirstSelectedIndex() {
        int index = -1;
        for (int i = 0; i < albumItems.size(); i++) {
            if (isSelected(((Album) albumItems.get(i)).getName(), ((Album) albumItems.get(i)).getArtist())) {
                index = i;
                break;
            }
        }
        return index;
    }

    /**
     * Mirror of findFirstSelectedIndex scanning from the bottom; -1 when nothing is selected.
     */
    public int findLastSelectedIndex() {
        int index = -1;
        for (int i = albumItems.size() - 1; i >= 0; i--) {
            if (isSelected(((Album) albumItems.get(i)).getName(), ((Album) albumItems.get(i)).getArtist())) {
                index = i;
                break;
            }
        }
        return index;
    }

    /**
     * Fills the gap between the outermost selections: with six albums and indexes 1 and 4
     * selected, indexes 1 to 4 end up selected and the counter reads 4 / 6.
     */
    public void selectInterval(View v) {
        try {
            // Fewer than two selections give no range, so the method returns without changes.
            if (selectedItems.size() < 2) return;
            int firstSelectedIndex = findFirstSelectedIndex();
            int lastSelectedIndex = findLastSelectedIndex();

            ArrayList newItemsList = new ArrayList<>();
            for (int i = firstSelectedIndex; i <= lastSelectedIndex; i++) {
                newItemsList.add(((Album) albumItems.get(i)));
            }

            selectedItems.clear();
            selectedIds.clear();
            for (int i = 0; i < newItemsList.size(); i++) {
                selectItem(((Album) newItemsList.get(i)).getName(), ((Album) newItemsList.get(i)).getArtist());
            }

            adapter.notifyDataSetChanged();
            selectCountText.setText(String.format(Locale.getDefault(), "%d / %d",
                    selectedItems.size(), albumItems.size()));
        } catch (Exception ignored) {
        }
    }

    /**
     * Selects exactly the albums not selected before; with 5 albums and 2 selected, the other 3
     * become the selection in list order and the counter reads 3 / 5.
     */
    public void selectInverse(View v) {
        try {
            ArrayList newItemsList = new ArrayList<>();
            for (int i = 0; i < albumItems.size(); i++) {
                if (!isSelected(((Album) albumItems.get(i)).getName(), ((Album) albumItems.get(i)).getArtist())) {
                    newItemsList.add(((Album) albumItems.get(i)));
                }
            }
            selectedItems.clear();
            selectedIds.clear();
            for (int i = 0; i < newItemsList.size(); i++) {
                selectItem(((Album) newItemsList.get(i)).getName(), ((Album) newItemsList.get(i)).getArtist());
            }
            adapter.notifyDataSetChanged();
            selectCountText.setText(String.format(Locale.getDefault(), "%d / %d",
                    selectedItems.size(), albumItems.size()));
        } catch (Exception ignored) {
        }
    }

    /**
     * The extended header bar setting shows the extended header and divider and hides the bottom margin. The extended bottom bar
     * setting controls the extended bottom bar and its divider. Floating buttons appear only with the
     * extended header bar off.
     */
    public void updateHeaderVisibility() {
        try {
            // Each view's visibility depends on a service flag read at call time; if mainService
            // is null the first call throws and no view changes.
            findViewById(R.id.extended_header_bar).setVisibility(mainService.isShowExtendedHeaderBar() ? View.VISIBLE : View.GONE);
            findViewById(R.id.header_2_divider).setVisibility(mainService.isShowExtendedHeaderBar() ? View.VISIBLE : View.GONE);
            findViewById(R.id.header_margin_bottom).setVisibility(mainService.isShowExtendedHeaderBar() ? View.GONE : View.VISIBLE);
            findViewById(R.id.extended_bottom_bar).setVisibility(mainService.isShowExtendedBottomBar() ? View.VISIBLE : View.GONE);
            findViewById(R.id.floating_buttons_container).setVisibility((!mainService.isShowExtendedHeaderBar() && mainService.isShowFloatingButtonsInLists()) ? View.VISIBLE : View.GONE);
            findViewById(R.id.bottom_1_divider).setVisibility(mainService.isShowExtendedBottomBar() ? View.VISIBLE : View.GONE);
        } catch (Exception ignored) {
        }
    }

    /**
     * The view's tag must be a SongViewHolder carrying the album name and artist. The tapped row's
     * highlight is changed directly instead of redrawing the whole list. The selected background
     * depends on getComposerAlbumsListType(): level 5 uses one colour, level 4 a drawable, and the rest
     * another colour.
     */
    public void albumClicked(View view) {
        try {
            // A view without a SongViewHolder tag makes these reads throw, and the catch turns the
            // click into a no-op.
            String albumName = ((SongViewHolder) view.getTag()).albumName;
            String albumArtist = ((SongViewHolder) view.getTag()).artistName;

            // The click toggles: a selected album is removed and any other is added, using the
            // same matching rule as findSelectedItem.
            if (isSelected(albumName, albumArtist)) {
                deselectItem(albumName, albumArtist);
                ((LinearLayout) view.findViewById(R.id.selector)).setBackgroundResource(R.color.multiUnselectedColor);
                ((ImageView) view.findViewById(R.id.check_box_img)).setVisibility(View.GONE);
            } else {
                selectItem(albumName, albumArtist);
                ((LinearLayout) view.findViewById(R.id.selector)).setBackgroundResource(
                        mainService.getComposerAlbumsListType() == 5 ?
                                R.color.multiSelectedColor2 :
                                (mainService.getComposerAlbumsListType() == 4 ?
                                        R.drawable.z_view_bk14 : R.color.multiSelectedColor));
                ((ImageView) view.findViewById(R.id.check_box_img)).setVisibility(View.VISIBLE);
            }
            // After the toggle the selection is put back into list order, so playback follows the
            // list rather than the click order.
            rebuildSelection();
            selectCountText.setText(String.format(Locale.getDefault(), "%d / %d", selectedItems.size(),
                    albumItems.size()));

            // When isCancelSelectionModeOnZero() is set, clearing the last selection leaves this screen.
            if (mainService.isCancelSelectionModeOnZero()) {
                if (selectedItems.size() == 0) {
                    openComposerSongs();
                }
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Albums are matched by name alone when isSplitAlbums() is false, and by name and artist when it
     * is true. findAlbumItem and deselectItem follow the same rule, so all three must stay in step
     * or selections will drift apart. In name-only mode, two albums sharing a name count as one. A
     * null name throws.
     */
    public Album findSelectedItem(String name, String artist) {
        if (!mainService.isSplitAlbums()) {
            for (int i = 0; i < selectedItems.size(); i++) {
                if (name.equals(((Album) selectedItems.get(i)).getName()))
                    return ((Album) selectedItems.get(i));
            }
        } else {
            for (int i = 0; i < selectedItems.size(); i++) {
                if (name.equals(((Album) selectedItems.get(i)).getName())
                        && artist.equals(((Album) selectedItems.get(i)).getArtist()))
                    return ((Album) selectedItems.get(i));
            }
        }
        return null;
    }

    /**
     * Thin wrapper over findSelectedItem, so it follows the same split-albums matching rule.
     */
    public boolean isSelected(String name, String artist) {
        return findSelectedItem(name, artist) != null;
    }

    public void deselectItem(String name, String artist) {
        // Only the first matching Album is removed; the loop breaks right after, so the index
        // shift from remove is never stepped over.
        for (int i = 0; i < selectedItems.size(); i++) {
            if (!mainService.isSplitAlbums()) {
                if (((Album) selectedItems.get(i)).getName().equals(name)) {
                    selectedItems.remove(i);
                    break;
                }
            } else {
                if (((Album) selectedItems.get(i)).getName().equals(name)
                        && ((Album) selectedItems.get(i)).getArtist().equals(artist)) {
                    selectedItems.remove(i);
                    break;
                }
            }
        }
        // Track ids are looked up by name and artist whatever the split setting; removeAll drops
        // every occurrence of each returned id from selectedIds.
        selectedIds.removeAll(mainService.songsToIds(mainService.findTracks(name, artist)));
    }

    public void selectItem(String name, String artist) {
        // Appends without a duplicate check, so callers first test isSelected or clear both lists,
        // as albumClicked, restoreFromIntent and the bulk selection methods do.
        selectedItems.add(findAlbumItem(name, artist));
        // The album's tracks come from the service by name and artist and are appended, so
        // selectedIds follows the order in which albums were selected.
        selectedIds.addAll(mainService.songsToIds(mainService.findTracks(name, artist)));
    }

    public Album findAlbumItem(String name, String artist) {
        // Returns the first album in list order that matches; null when none does.
        if (!mainService.isSplitAlbums()) {
            for (int i = 0; i < albumItems.size(); i++) {
                if (name.equals(((Album) albumItems.get(i)).getName())) {
                    return ((Album) albumItems.get(i));
                }
            }
        } else {
            for (int i = 0; i < albumItems.size(); i++) {
                if (name.equals(((Album) albumItems.get(i)).getName())
                        && artist.equals(((Album) albumItems.get(i)).getArtist())) {
                    return ((Album) albumItems.get(i));
                }
            }
        }
        return null;
    }

    public void playSelectedItems(View v) {
        try {
            // The check is on albums, but the ids array is built from selectedIds; the first id
            // starts playback and the whole array becomes the new play source.
            if (selectedItems.size() > 0) {
                long[] albumSongIds = new long[selectedIds.size()];
                for (int i = 0; i < selectedIds.size(); i++) {
                    albumSongIds[i] = (long) selectedIds.get(i);
                }
                mainService.playTrackNow(albumSongIds[0]);
                mainService.setPlaylistSource(albumSongIds, "", getString(R.string.albums), false, true);

                // openComposerSongs finishes the activity but returns normally, so the toast below
                // still shows.
                openComposerSongs();
                mainService.showToast(getApplicationContext(), getResources().getString(R.string.playing_selected_albums), Toast.LENGTH_SHORT);

            } else {
                mainService.showToast(getApplicationContext(), getResources().getString(R.string.no_album_selected), Toast.LENGTH_SHORT);
            }
        } catch (Exception ignored) {
        }
    }

    public void addSelectedItemsToQueue(View v) {
        try {
            // Same id conversion as playSelectedItems; the ids are handed to enqueueAllLast in
            // selection order.
            if (selectedItems.size() > 0) {
                long[] albumSongIds = new long[selectedIds.size()];
                for (int i = 0; i < selectedIds.size(); i++) {
                    albumSongIds[i] = (long) selectedIds.get(i);
                }
                mainService.enqueueAllLast(albumSongIds);
                openComposerSongs();
            } else {
                mainService.showToast(getApplicationContext(), getResources().getString(R.string.no_album_selected), Toast.LENGTH_SHORT);
            }
        } catch (Exception ignored) {
        }
    }

    public void playSelectedItemsNext(View v) {
        try {
            if (selectedItems.size() > 0) {
                long[] albumSongIds = new long[selectedIds.size()];
                for (int i = 0; i < selectedIds.size(); i++) {
                    albumSongIds[i] = (long) selectedIds.get(i);
                }
                // The ids go to addAllToQueueNext instead of to the end of the queue.
                mainService.addAllToQueueNext(albumSongIds);
                openComposerSongs();
            } else {
                mainService.showToast(getApplicationContext(), getResources().getString(R.string.no_album_selected), Toast.LENGTH_SHORT);
            }
        } catch (Exception ignored) {
        }
    }

    public void addSelectedToPlaylist(String playlistName) {
        try {
            // The raw id list is passed as it is, without the long[] conversion the queue actions
            // use.
            mainService.addSongsToPlaylist(playlistName, selectedIds);
            openComposerSongs();
        } catch (Exception ignored) {
        }
    }

    public void addSelectedToPlaylistAt(int position) {
        try {
            // position is an index into getSortedPlaylists, matching the item ids the popup menu
            // assigns.
            mainService.addSongsToPlaylist(((Playlist2) mainService.getSortedPlaylists().get(position)).getName(), selectedIds);
            openComposerSongs();
        } catch (Exception ignored) {
        }
    }

    public void openPlaylistChooserSelectedItems(View view) {
        try {
            LayoutInflater inflater = LayoutInflater.from(ActivityMultiSelectComposerAlbums.this);
            LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.layout_dialog_menu_playlists_list, null);
            LinearLayout makePlaylistLayout = layout.findViewById(R.id.new_playlist);
            LinearLayout playlistsLayout = layout.findViewById(R.id.items_container);

            // Creating a playlist opens the name dialog first and then closes the chooser.
            makePlaylistLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showCreatePlaylistDialog();
                    playlistDialog.cancel();
                }
            });

            // One text row and one divider per playlist; getSortedPlaylists is called again for
            // each size check and each read.
            for (int i = 0; i < mainService.getSortedPlaylists().size(); i++) {
                TextView textView = (TextView) inflater.inflate(R.layout.layout_playlist_item_text, layout, false);
                LinearLayout dividerView = (LinearLayout) inflater.inflate(R.layout.layout_playlist_item_divider, layout, false);
                textView.setText(((Playlist2) mainService.getSortedPlaylists().get(i)).getName());
                // The playlist name is stored as the tag, so the click listener needs no index.
                textView.setTag(((Playlist2) mainService.getSortedPlaylists().get(i)).getName());
                textView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        addSelectedToPlaylist((String) view.getTag());
                        playlistDialog.cancel();
                    }
                });
                playlistsLayout.addView(textView);
                playlistsLayout.addView(dividerView);
            }

            AlertDialog.Builder builder = new AlertDialog.Builder(ActivityMultiSelectComposerAlbums.this);
            builder.setView(layout);
            // builder.show returns the dialog, which is stored so the row listeners can cancel it.
            playlistDialog = builder.show();
        } catch (Exception ignored) {
        }
    }

    public void openPlaylistChooserPopupSelectedItems(View view) {
        try {
            // Unlike openPlaylistChooserSelectedItems, this variant refuses an empty selection
            // with a toast.
            if (selectedItems.size() > 0) {
                PopupMenu pm = new PopupMenu(ActivityMultiSelectComposerAlbums.this, view);
                getMenuInflater().inflate(R.menu.menu_add_to_playlist, pm.getMenu());
                try {
                    for (int i = 0; i < mainService.getSortedPlaylists().size(); i++) {
                        // Added items use group 1 and the playlist index as their id, with order i
                        // + 1; addSelectedToPlaylistAt turns that id back into a playlist.
                        pm.getMenu().add(1, i, i + 1, ((Playlist2) mainService.getSortedPlaylists().get(i)).getName());
                    }
                } catch (Exception ignored) {
                }
                pm.show();
                pm.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        try {
                            // The inflated menu supplies the make_playlist item; every other id is
                            // treated as a playlist index.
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
                mainService.showToast(getApplicationContext(), getResources().getString(R.string.no_album_selected), Toast.LENGTH_SHORT);
            }
        } catch (Exception ignored) {
        }
    }

    public void showCreatePlaylistDialog() {
        try {
            LinearLayout layout = (LinearLayout) LayoutInflater.from((ActivityMultiSelectComposerAlbums.this)).inflate(R.layout.layout_dialog_create_playlist, null);
            EditText editText = (EditText) layout.findViewById(R.id.edit_text);

            AlertDialog.Builder dialog = new AlertDialog.Builder(ActivityMultiSelectComposerAlbums.this);
            dialog.setView(layout);
            dialog.setPositiveButton(
                    getResources().getString(R.string.ok),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            // The name is trimmed, so a name of only spaces counts as empty and
                            // shows a toast instead.
                            String playlistName = editText.getText().toString().trim();
                            if (!playlistName.isEmpty()) {
                                // The playlist is created from the current selectedIds and the
                                // screen then returns to the composer songs.
                                mainService.createPlaylistWithSongs(selectedIds, playlistName);
                                openComposerSongs();
                            } else {
                                try {
                                    // A duration of 0 equals Toast.LENGTH_SHORT.
                                    mainService.showToast(getApplicationContext(), getString(R.string.empty_name), 0);
                                } catch (Exception ignored) {
                                }
                            }
                            dialog.cancel();
                        }
                    }
            );
            dialog.setNegativeButton(
                    getResources().getString(R.string.cancel),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    }
            );
            dialog.show();
        } catch (Exception ignored) {
        }
    }

    public void shuffleButtonClicked(View v) {
        try {
            // Builds the same id array as playSelectedItems but starts from a random id: with 8
            // ids, nextInt(8) picks an index from 0 to 7.
            if (selectedItems.size() > 0) {
                long[] albumSongIds = new long[selectedIds.size()];
                for (int i = 0; i < selectedIds.size(); i++) {
                    albumSongIds[i] = (long) selectedIds.get(i);
                }
                long selectedSongId = (long) selectedIds.get(new Random().nextInt(selectedIds.size()));
                mainService.playTrackNow(selectedSongId);
                mainService.setPlaylistSource(albumSongIds, "", getString(R.string.albums), false, true);
                mainService.setRepeatMode(3);
                openComposerSongs();
            } else {
                mainService.showToast(getApplicationContext(), getResources().getString(R.string.no_album_selected), Toast.LENGTH_SHORT);
            }
        } catch (Exception ignored) {
        }
    }

    public void bottomClicked(View view) {
        // The mini player bar opens the full player without finishing this screen.
        openPlayer();
    }

    public void nextButtonClicked(View view) {
        try {
            mainService.playNext();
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
     * Only ids above zero get a MediaStore URI. The rest are counted and reported in a toast; for
     * example, 10 selected ids with 3 non-positive ones means 7 URIs and "3" in the message.
     * pendingDeleteIds keeps the ids that got a URI until onActivityResult. createDeleteRequest
     * exists from API 30 and shows the system confirmation dialog.
     */
    public void deleteSelectedFiles() {
        pendingDeleteIds = new ArrayList<>();
        ArrayList<android.net.Uri> urisToModify = new ArrayList<>();
        for (int i = 0; i < selectedIds.size(); i++) {
            if ((long) selectedIds.get(i) > 0) {
                pendingDeleteIds.add(selectedIds.get(i));
                urisToModify.add(ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, (long) selectedIds.get(i)));
            }
        }

        if (urisToModify.size() < selectedIds.size()) {
            mainService.showToastMessage(String.format(Locale.getDefault(),
                    getString(R.string.no_write_permission_for_this_many_files), (selectedIds.size() - urisToModify.size())));
        }

        if (urisToModify.size() > 0) {
            // subList over the full range passes every URI; it is a view of urisToModify, not a
            // copy.
            List<android.net.Uri> selectedUris = urisToModify.subList(0, urisToModify.size());
            PendingIntent pi = MediaStore.createDeleteRequest(getContentResolver(), selectedUris);
            try {
                // Request code 1236 is what onActivityResult matches; a failure to launch is
                // swallowed and pendingDeleteIds keeps its ids.
                startIntentSenderForResult(pi.getIntentSender(), 1236, null, 0, 0, 0);
            } catch (Exception ignored) {
            }
        }
    }

    public void checkAndDeleteSelectedItems(View view) {
        try {
            // An empty selection stops here with a toast and never reaches the delete request.
            if (selectedItems.size() == 0) {
                try {
                    mainService.showToast(getApplicationContext(), getResources().getString(R.string.no_album_selected), Toast.LENGTH_SHORT);
                } catch (Exception ignored) {
                }
                return;
            }
            deleteSelectedFiles();
        } catch (Exception ignored) {
        }
    }

    public void selectAllItems(View v) {
        try {
            // Clearing first and then selecting each album in list order makes the selection equal
            // the list: 12 albums give 12 / 12.
            selectedItems.clear();
            selectedIds.clear();
            for (int i = 0; i < albumItems.size(); i++) {
                selectItem(((Album) albumItems.get(i)).getName(), ((Album) albumItems.get(i)).getArtist());
            }
            adapter.notifyDataSetChanged();
            selectCountText.setText(String.format(Locale.getDefault(), "%d / %d", selectedItems.size(), albumItems.size()));
        } catch (Exception ignored) {
        }
    }

    /**
     * Applies the scroll position and the pending selection passed in the launching intent. The
     * extras are removed once read, so a later onResume does not apply them again. tmp1 and tmp2
     * are the first visible position and its top offset, as written by openComposerSongs. The
     * position must be present, since -1 means absent; the offset may take any value. tmp3 and
     * tmp4 are passed to selectItem as album name and artist.
     */
    public void restoreFromIntent() {
        try {
            Intent intent = getIntent();
            int position1 = intent.getIntExtra("tmp1", -1);
            int position2 = intent.getIntExtra("tmp2", -1);
            intent.getParcelableExtra("tmp5");
            String tmpSelect = intent.getStringExtra("tmp3");
            String selectedFolder = intent.getStringExtra("tmp4");

            intent.removeExtra("tmp1");
            intent.removeExtra("tmp2");
            intent.removeExtra("tmp3");
            intent.removeExtra("tmp4");
            intent.removeExtra("tmp5");
            intent.removeExtra("intent_extra");

            // The view chosen here follows the same list type mapping as getPageView; the grids
            // take only a position, while the list also applies the top offset.
            if (position1 != -1) {
                if (mainService.getComposerAlbumsListType() == 5) {
                    gridView.setSelection(position1);
                } else if (mainService.getComposerAlbumsListType() == 4) {
                    smallGridView.setSelection(position1);
                } else {
                    listView.setSelectionFromTop(position1, position2);
                }
            }

            // The pre-selection is skipped when either extra is missing or the album is already
            // selected, so applying it again cannot add it twice.
            if (tmpSelect != null && selectedFolder != null && !isSelected(tmpSelect, selectedFolder)) {
                selectItem(tmpSelect, selectedFolder);
                adapter.notifyDataSetChanged();
                selectCountText.setText(String.format(Locale.getDefault(), "%d / %d", selectedItems.size(), albumItems.size()));
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Tracks are removed from the service only after the user confirms the system delete request.
     * A cancelled request leaves pendingDeleteIds and the selection as they were.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1236 && resultCode == Activity.RESULT_OK) {
            try {
                // The service is told to drop only the ids that were sent to the system, not the
                // whole selection.
                mainService.removeTracks(pendingDeleteIds);
                pendingDeleteIds.clear();
                openComposerSongs();
                mainService.showToast(getApplicationContext(), getString(R.string.deleted_successfully), Toast.LENGTH_SHORT);
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Captures the visible scroll position so ActivityComposerSongs can restore it, then starts
     * that screen and finishes this one. If no row is on screen, getChildAt(0) is null, the
     * exception skips the launch, and finish still runs.
     */
    public void openComposerSongs() {
        try {
            int position1;
            int position2;
            Parcelable parcelable;
            if (mainService.getComposerAlbumsListType() == 5) {
                position1 = gridView.getFirstVisiblePosition();
                // The top of the first child is the pixel offset that setSelectionFromTop needs on
                // the receiving side.
                position2 = gridView.getChildAt(0).getTop();
                parcelable = gridView.onSaveInstanceState();
            } else if (mainService.getComposerAlbumsListType() == 4) {
                position1 = smallGridView.getFirstVisiblePosition();
                position2 = smallGridView.getChildAt(0).getTop();
                parcelable = smallGridView.onSaveInstanceState();
            } else {
                position1 = listView.getFirstVisiblePosition();
                position2 = listView.getChildAt(0).getTop();
                parcelable = listView.onSaveInstanceState();
            }

            Intent myIntent = new Intent(getApplicationContext(), ActivityComposerSongs.class);
            try {
                myIntent.putExtra("tmp1", (int) position1);
                myIntent.putExtra("tmp2", (int) position2);
                myIntent.putExtra("tmp5", parcelable);
                // intent_extra names this screen as the sender, and composer_name carries back the
                // value read when MainService connected.
                myIntent.putExtra("intent_extra", "multiselect_composer_albums");
                myIntent.putExtra("composer_name", composerName);
                // REORDER_TO_FRONT brings an existing ActivityComposerSongs forward instead of
                // stacking a new one.
                myIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            } catch (Exception ignored) {
            }
            startActivity(myIntent);
        } catch (Exception ignored) {
        }
        // finish sits outside the try, so the screen closes even when the launch fails.
        finish();
    }

    public void openAlbumMenu(View view) {

    }

    public void shareSelectedItems(View v) {
        try {
            if (selectedItems.size() > 0) {
                // openComposerSongs runs first and finishes this screen; the share chooser is
                // started afterwards from the same method.
                openComposerSongs();
                ArrayList<Uri> uris = new ArrayList<>();
                for (int i = 0; i < selectedIds.size(); i++) {
                    // Each selected id becomes a MediaStore audio content URI.
                    uris.add(ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, (long) selectedIds.get(i)));
                }

                Intent shareIntent = new Intent(Intent.ACTION_SEND_MULTIPLE);
                // The chooser lists apps that accept several audio streams at once.
                shareIntent.setType("audio/*");
                shareIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
                startActivity(Intent.createChooser(shareIntent, getResources().getString(R.string.share_tracks)));
            } else {
                mainService.showToast(getApplicationContext(), getResources().getString(R.string.no_album_selected), Toast.LENGTH_SHORT);
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Called from refreshThemeSettings on each resume; the background comes from
     * backgroundDrawables at dayNightIndex.
     */
    public void applyWindowColors(Activity activity) {
        try {
            Window window = activity.getWindow();
            // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is needed for the status and navigation bar
            // colours below to take effect.
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(activity.getResources().getColor(R.color.topStatusBarColorMax));
            window.setNavigationBarColor(activity.getResources().getColor(R.color.bottomNavColorMax));
            window.setBackgroundDrawableResource(backgroundDrawables[dayNightIndex]);
        } catch (Exception ignored) {
        }
    }

    public void backButtonClicked(View view) {
        // Same path as the system back: return through openComposerSongs.
        openComposerSongs();
    }

    public void menuButtonClicked(View anchor) {
        try {
            // Builds a dialog menu of the bulk actions; each row runs its action with a null view
            // and then cancels menuDialog.
            LinearLayout layout = (LinearLayout) LayoutInflater.from(ActivityMultiSelectComposerAlbums.this).inflate(R.layout.layout_dialog_menu_multi_select_albums, null);
            LinearLayout playSelected = layout.findViewById(R.id.play);
            LinearLayout playSelectedNext = layout.findViewById(R.id.enqueue_next);
            LinearLayout addSelectedToQueue = layout.findViewById(R.id.enqueue_last);
            LinearLayout addSelectedToPlaylist = layout.findViewById(R.id.add_to_playlist);
            LinearLayout shareSelected = layout.findViewById(R.id.share);
            LinearLayout deleteSelected = layout.findViewById(R.id.delete);
            LinearLayout selectAllBtn = layout.findViewById(R.id.select_all);
            LinearLayout deSelectAllBtn = layout.findViewById(R.id.deselect_all);
            LinearLayout selectInterval = layout.findViewById(R.id.select_range);
            LinearLayout selectInverse = layout.findViewById(R.id.select_inverse);

            playSelected.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    playSelectedItems(null);
                    menuDialog.cancel();
                }
            });

            playSelectedNext.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    playSelectedItemsNext(null);
                    menuDialog.cancel();
                }
            });

            addSelectedToQueue.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    addSelectedItemsToQueue(null);
                    menuDialog.cancel();
                }
            });

            addSelectedToPlaylist.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The menu anchor is forwarded to the playlist chooser, which opens its own
                    // dialog; menuDialog is cancelled afterwards.
                    openPlaylistChooserSelectedItems(anchor);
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

            selectAllBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    selectAllItems(null);
                    menuDialog.cancel();
                }
            });

            deSelectAllBtn.setOnClickListener(new View.OnClickListener() {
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
            builder.setView(layout);
            // show builds and displays the dialog at once; the reference is stored so the row
            // listeners above can cancel it.
            menuDialog = builder.show();
        } catch (Exception ignored) {
        }
    }

    public void menuButtonPopupClicked(View anchor) {
        try {
            // Popup version of menuButtonClicked with the same actions, matched by item id; the
            // popup closes itself after a click, so there is nothing to cancel.
            PopupMenu popupMenu = new PopupMenu(this, anchor);
            MenuInflater inflater = getMenuInflater();
            inflater.inflate(R.menu.menu_multi_select_albums, popupMenu.getMenu());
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
                            openPlaylistChooserSelectedItems(anchor);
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

    public void openPlayer() {
        try {
            // Opens the player screen without finishing this one, so this screen stays in the back
            // stack.
            Intent myIntent = new Intent(getApplicationContext(), ActivityPlayer.class);
            try {
                myIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            } catch (Exception ignored) {
            }
            startActivity(myIntent);
        } catch (Exception ignored) {
        }
    }

    public void queueClicked(View view) {
        try {
            // Opens the playing queue the same way, bringing an existing instance forward if there
            // is one.
            Intent myIntent = new Intent(getApplicationContext(), ActivityPlayingQueue.class);
            try {
                myIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            } catch (Exception ignored) {
            }
            startActivity(myIntent);
        } catch (Exception ignored) {
        }
    }
}
