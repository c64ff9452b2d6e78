/*
 * Shows the music library as a selectable list or grid and adds the chosen track ids to the
 * playlist named by the intent extra playlist_name through MainService. onResume binds
 * PreferencesService while MainService is unbound. That connection starts and binds MainService.
 * The MainService connection either waits behind a loading dialog or calls reloadSongList, which
 * copies, sorts and adapts the tracks into a one-page ViewPager. Selection lives in selectedIds as
 * song ids, shown as a selected / total counter. A timer polls the service every 200 ms for the
 * now-playing bar, and onResume recreates the activity when theme preferences change.
 */
package renvania.musicplayer;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.ui.BaseActivity;
import app.ui.MediaUtils;
import app.ui.SearchEmptyListAdapter;
import app.ui.SongListAdapter2;

import app.model.PlaylistListener;
import app.model.SongViewHolder;
import app.model.Song;

import power.amp.musicplayer.pi.audioplayer.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Listener callbacks from MainService drive this screen. onRepeatChanged rebuilds the list and
 * closes the loading dialog, onLoopChanged refreshes the bar visibility, onShuffleChanged closes
 * the activity, and onSortChanged does nothing.
 */
public class ActivityAddToPlaylist extends BaseActivity implements PlaylistListener {

    /**
     * Window backgrounds chosen by backgroundIndex in applyWindowTheme. The index comes from
     * MediaUtils.applyAutoTheme in onCreate and must be 0 to 2. An index outside that range throws
     * inside applyWindowTheme's try block, so the background is left as it was.
     */
    int[] backgroundDrawables = new int[]{
            R.drawable.z_bk_1,
            R.drawable.z_bk_2,
            R.drawable.z_bk_3
    };

    //binding
    MainService mainService;
    /**
     * Set only after the MainService connection succeeds. onDestroy reads it to decide whether to
     * remove the listener and unbind, exitButtonClicked reads it before closing the app, and
     * onResume reads it to skip rebinding.
     */
    boolean mainBound = false;
    /**
     * Kept after the MainService connection so the same intent is used to start and bind the
     * service.
     */
    Intent serviceIntent;
    /**
     * Runs on the main thread once MainService is bound. Everything that needs the service, such
     * as reading its settings or building the list, is started from here rather than from
     * onCreate.
     */
    ServiceConnection mainServiceConnection = new ServiceConnection() {
        public void onServiceConnected(ComponentName className, IBinder service) {
            try {
                // The cast only succeeds when the service returns its LocalBinder. On failure the
                // catch leaves mainService null, and the isLoading call below then throws out of
                // this callback.
                MainService.LocalBinder binder = (MainService.LocalBinder) service;
                mainService = binder.getService();
                mainBound = true;
                // The listener is registered only after binding, so onRepeatChanged and the other
                // callbacks cannot arrive before mainService is set.
                mainService.addListener(ActivityAddToPlaylist.this);
            } catch (Exception e) {
            }

            try {
                // Read again on every connection. onNewIntent calls setIntent, so a reconnect
                // after a new intent picks up the newer playlist name.
                playlistName = getIntent().getStringExtra("playlist_name");
            } catch (Exception e) {
            }

            // Bar visibility depends on MainService settings, so it can only be applied after
            // binding.
            updateBarVisibility();

            // While isLoading reports true the list is not built now. The loading dialog
            // stays up until onRepeatChanged arrives, which reloads the list and dismisses it.
            if(mainService.isLoading()) showLoadingDialog();
            else reloadSongList();

            try {
                // On the loading path songs is still null on first entry, so size() throws and the
                // counter is left unchanged. onRepeatChanged sets it later.
                selectCountText.setText(String.format(Locale.getDefault(), "%d / %d", selectedIds.size(), songs.size()));
            } catch (Exception e) {
            }
        }

        public void onServiceDisconnected(ComponentName arg0) {
            // Only the flag is cleared. The mainService field keeps its last value.
            mainBound = false;
        }
    };
    /**
     * Set from the bindService result in onResume and again to true in onServiceConnected.
     * onDestroy reads it to decide whether to unbind PreferencesService.
     */
    boolean prefsBound = false;
    /**
     * Read by reloadSongList for the display settings passed to the song adapter.
     */
    PreferencesService prefsService;
    Intent prefsServiceIntent;
    /**
     * Binding is chained: onResume binds PreferencesService, and only once that is connected is
     * MainService started and bound. This guarantees prefsService is set before reloadSongList
     * calls prefsService.getAddToPlaylistSongsDisplaySettings().
     */
    ServiceConnection prefsServiceConnection = new ServiceConnection() {
        public void onServiceConnected(ComponentName className, IBinder service) {
            // On a failed cast prefsService stays null, but MainService is still started below.
            // reloadSongList would then fail to build its adapter.
            try {
                PreferencesService.LocalBinder binder = (PreferencesService.LocalBinder) service;
                prefsService = binder.getService();
                prefsBound = true;
            } catch (Exception e) {
            }
            try {
                //Start MainService
                serviceIntent = new Intent(getApplicationContext(), MainService.class);
                // MainService is started before it is bound, so it keeps running after this
                // activity unbinds in onDestroy. The bind then delivers mainServiceConnection.
                startForegroundService(serviceIntent);
                bindService(serviceIntent, mainServiceConnection, Context.BIND_AUTO_CREATE);
            } catch (Exception e) {
            }
        }

        public void onServiceDisconnected(ComponentName arg0) {
            // The prefsService reference is left in place. Only the flag is cleared.
            prefsBound = false;
        }
    };
    boolean dataLoaded = false;

    //ui
    boolean isPlaying = false;
    /**
     * The timer compares this value with the service's current track id on each tick. Starting at
     * -2 makes the first tick refresh the now-playing bar unless the service also reports -2.
     */
    long currentSongId = -2;
    /**
     * Runs updateTask on its own background thread until onDestroy cancels it.
     */
    Timer timer;
    /**
     * Created in onCreate with no looper argument, so it posts to the main thread. The timer uses
     * it to reach the views safely.
     */
    Handler handler;
    TimerTask updateTask;

    //theme
    int themeMode = 0;
    /**
     * Each last* field holds the value applied when the activity was created. applyThemeSettings
     * compares it with the freshly read preference to decide whether to recreate.
     */
    int lastThemeMode = 0;
    int backgroundIndex = 0;
    String language;
    String lastLanguage;
    int appFont;
    int lastAppFont;
    int textSize;
    int lastTextSize;
    int lightColorTheme = 0;
    int lastLightColor = 0;
    int darkColorTheme = 0;
    int lastDarkColor = 0;
    boolean amoledMode;
    boolean lastAmoledMode;
    float dayStartTime;
    float lastDayStartTime;
    float dayEndTime;
    float lastDayEndTime;

    /**
     * The private my_settings preferences file holds the theme, language, font and text size keys
     * read in onCreate and applyThemeSettings.
     */
    SharedPreferences prefs;

    //views
    LinearLayout rootLayout;
    LinearLayout headerLayout, bottomLayout;
    TextView headerText, selectCountText;
    ImageView playPauseButton, albumArt;
    TextView songNameText, artistNameText;

    /**
     * Used to inflate the detached list and grid views. PlaylistPagerAdapter later adds those
     * views to the ViewPager.
     */
    LayoutInflater inflater;
    ListView songListView;
    GridView songGridView;
    /**
     * Raw list of Song objects in display order. reloadSongList replaces it on every reload, and
     * it is null until the first reload. Selection helpers index into it, so its order defines
     * what a range selection covers.
     */
    ArrayList songs;
    /**
     * Raw list of selected song ids. It is created once in onCreate and survives reloads, while
     * syncSelectedSongs and the bulk selection helpers rebuild it.
     */
    ArrayList selectedIds;
    /**
     * Replaced on every reload. The timer and the selection helpers call notifyDataSetChanged on
     * it so rows redraw their selection and current-song markers.
     */
    SongListAdapter2 songAdapter;
    SearchEmptyListAdapter emptyAdapter;
    /**
     * Kept so the dialogs can be cancelled later. onRepeatChanged cancels loadingDialog, and every
     * menu row cancels menuDialog after running its action.
     */
    AlertDialog loadingDialog, menuDialog;
    /**
     * Stays empty until the MainService connection or onNewIntent reads the extra. savePlaylist
     * passes it to the service as the target playlist.
     */
    String playlistName = "";
    ViewPager viewPager;
    PlaylistPagerAdapter pagerAdapter;
    /**
     * Scroll states captured at the start of reloadSongList and restored after the new adapters
     * are set. This keeps the position across sort and layout changes.
     */
    Parcelable songListState;
    Parcelable gridState;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            // Defaults apply when a key is missing: language system, font 0, text size 100, theme
            // 0, colors 0, day from 8 to 20, and AMOLED off.
            prefs = getApplicationContext().getSharedPreferences("my_settings", Context.MODE_PRIVATE);
            lastLanguage = language = prefs.getString("language", "system");
            lastAppFont = appFont = prefs.getInt("app_font", 0);
            lastTextSize = textSize = prefs.getInt("app_text_size", 100);
            lastThemeMode = themeMode = prefs.getInt("theme", 0);
            lastLightColor = lightColorTheme = prefs.getInt("theme_color_light", 0);
            lastDarkColor = darkColorTheme = prefs.getInt("theme_color_dark", 0);
            lastDayStartTime = dayStartTime = prefs.getFloat("day_start_time", 8);
            lastDayEndTime = dayEndTime = prefs.getFloat("day_end_time", 20);
            lastAmoledMode = amoledMode = prefs.getBoolean("use_amoled_in_day_night_mode", false);
            // Returns the background index used later by applyWindowTheme. applyThemeSettings does
            // not recompute it, so it keeps the value from onCreate.
            backgroundIndex = MediaUtils.applyAutoTheme(ActivityAddToPlaylist.this, themeMode, dayStartTime, dayEndTime, lightColorTheme, darkColorTheme, amoledMode);
            // Theme, locale, font and text size are all applied before super.onCreate and
            // setContentView, so whatever they set on the activity is already in place when the
            // layout inflates.
            MediaUtils.setAppLocale(ActivityAddToPlaylist.this, language);
            MediaUtils.applyFontStyle(ActivityAddToPlaylist.this, appFont);
            MediaUtils.applyTextSizeStyle(ActivityAddToPlaylist.this, textSize);
        } catch (Exception ignored) {
        }

        // Any exception in the theme block above is swallowed, so the activity still inflates its
        // layout with whatever was applied up to that point.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_to_playlist);

        rootLayout = findViewById(R.id.root);
        headerLayout = findViewById(R.id.header);
        bottomLayout = findViewById(R.id.bottom);

        headerText = findViewById(R.id.header_txt);
        selectCountText = findViewById(R.id.select_count_txt);

        inflater = LayoutInflater.from(ActivityAddToPlaylist.this);
        // Inflated with no parent because these views are not part of the layout. The pager adds
        // whichever one getPageView picks.
        songListView = (ListView) inflater.inflate(R.layout.listview, null);
        songGridView = (GridView) inflater.inflate(R.layout.gridview_small, null);

        viewPager = findViewById(R.id.viewpager);

        try {
            // Created once here rather than in reloadSongList, so the selection persists across
            // re-sorts, layout changes and library reloads.
            selectedIds = new ArrayList();
        } catch (Exception ignored) {
        }

        albumArt = findViewById(R.id.album_art);
        songNameText = findViewById(R.id.song_name);
        artistNameText = findViewById(R.id.artist_name);
        playPauseButton = findViewById(R.id.play_pause);

        //ui updater
        timer = new Timer();
        // Bound to the main thread's looper because it is created in onCreate.
        handler = new Handler();

        // Create TimerTask
        updateTask = new TimerTask() {
            @Override
            public void run() {
                // TimerTask.run executes on the Timer thread, so view updates are posted to the
                // main thread through the handler.
                handler.post(new Runnable() {
                    public void run() {
                        try {
                            // Before MainService is bound, mainService is null and this throws.
                            // The catch turns those early ticks into no-ops. The icon is swapped
                            // only when the state flips, not on every tick.
                            if (isPlaying != mainService.isPlaybackActive()) {
                                isPlaying = mainService.isPlaybackActive();
                                if (isPlaying) playPauseButton.setImageResource(R.drawable.pause_1);
                                else playPauseButton.setImageResource(R.drawable.play_1);
                            }
                        } catch (Exception ignored) {
                        }

                        try {
                            // Song details and art are refreshed only on a track change.
                            // notifyDataSetChanged lets rows redraw the current-song marker that
                            // isCurrentSong reports.
                            if (currentSongId != mainService.getCurrentTrackId()) {
                                // Example: if the service switches from track 10 to 11, the next
                                // tick stores 11, refreshes the title, artist and art, and redraws
                                // the rows. Ticks while the track stays 11 do nothing here.
                                currentSongId = mainService.getCurrentTrackId();
                                songNameText.setText(mainService.getCurrentTrackTitle());
                                artistNameText.setText(mainService.getArtistName());
                                albumArt.setImageBitmap(mainService.getAlbumArtBitmap(getApplicationContext()));
                                songAdapter.notifyDataSetChanged();
                            }
                        } catch (Exception ignored) {
                        }

                    }
                });
            }
        };

        // The first run comes after 100 ms, then one every 200 ms until timer.cancel in onDestroy.
        timer.schedule(updateTask, 100, 200);

    }

    @Override
    public void onDestroy() {
        try {
            // PreferencesService is unbound separately, whenever it was bound. The listener is
            // removed before unbinding so the service stops calling
            // back into a destroyed activity.
            if (mainBound) {
                mainService.removeListener(this);
                unbindService(mainServiceConnection);
                mainBound = false;
            }
            if (prefsBound) {
                unbindService(prefsServiceConnection);
                prefsBound = false;
            }
        } catch (Exception ignored) {
        }

        try {
            // Stops future ticks. Without this the Timer thread would keep posting updates for a
            // destroyed activity.
            timer.cancel();
        } catch (Exception ignored) {
        }

        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        try {
            // setIntent makes later getIntent calls, including the one in the MainService
            // connection, see this intent's playlist name.
            setIntent(intent);
            playlistName = intent.getStringExtra("playlist_name");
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
            //prefs
            if (!mainBound) {
                // Binding starts only while MainService is unbound, so coming back to an already
                // connected activity does not rebind either service.
                prefsServiceIntent = new Intent(this, PreferencesService.class);
                startForegroundService(prefsServiceIntent);
                // The return value records whether binding was accepted, before onServiceConnected
                // sets the flag again.
                prefsBound = bindService(prefsServiceIntent, prefsServiceConnection, Context.BIND_AUTO_CREATE);
            }
        } catch (Exception ignored) {
        }

        // May call recreate when stored theme values changed while the activity was in the
        // background.
        applyThemeSettings();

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

    //---
    ///<editor-fold desc="UI Update">
    public void updateBarVisibility() {
        // The extended header bar setting shows the extended header bar and its divider and hides the header bottom
        // margin. Floating buttons appear only with the extended header bar off and when the service enables
        // them.
        try {
            findViewById(R.id.extended_header_bar).setVisibility(mainService.isShowExtendedHeaderBar() ? View.VISIBLE : View.GONE);
            findViewById(R.id.header_2_divider).setVisibility(mainService.isShowExtendedHeaderBar() ? View.VISIBLE : View.GONE);
            findViewById(R.id.header_margin_bottom).setVisibility(mainService.isShowExtendedHeaderBar() ? View.GONE : View.VISIBLE);
            // The extended bottom bar and its divider share one setting, as the header bar and its
            // divider do.
            findViewById(R.id.extended_bottom_bar).setVisibility(mainService.isShowExtendedBottomBar() ? View.VISIBLE : View.GONE);
            findViewById(R.id.floating_buttons_container).setVisibility((!mainService.isShowExtendedHeaderBar() && mainService.isShowFloatingButtonsInLists()) ? View.VISIBLE : View.GONE);
            findViewById(R.id.bottom_1_divider).setVisibility(mainService.isShowExtendedBottomBar() ? View.VISIBLE : View.GONE);
        } catch (Exception ignored) {
        }
    }
    ///</editor-fold>

    //---
    ///<editor-fold desc="Operations">
    public boolean isSongSelected(long songId) {
        // A linear search of selectedIds, so every loop that calls it per song costs songs ×
        // selected.
        return selectedIds.contains(songId);
    }

    /**
     * Keeps only the ids of songs in the current list, in list order. Example: songs A, B, C with
     * selection C, X, A becomes A, C, and X is dropped because it is not in the list.
     */
    public void syncSelectedSongs() {
        try {
            // Built into a temporary list first so isSongSelected keeps reading the old selection
            // while the loop runs.
            ArrayList temp = new ArrayList();
            for (int i = 0; i < songs.size(); i++) {
                if (isSongSelected(((Song) songs.get(i)).getId())) {
                    temp.add(((Song) songs.get(i)).getId());
                }
            }
            selectedIds.clear();
            selectedIds.addAll(temp);
        } catch (Exception ignored) {
        }
    }

    public void savePlaylist() {
        try {
            // An empty selection shows a toast and keeps the activity open. Otherwise the ids go
            // to the service in the order left by the last selection action, and the activity
            // closes.
            if (selectedIds.size() > 0) {
                mainService.addSongsToPlaylist(playlistName, selectedIds);
                closeActivity();
            } else {
                try {
                    mainService.showToast(getApplicationContext(), getResources().getString(R.string.no_track_selected), Toast.LENGTH_SHORT);
                } catch (Exception ignored) {
                }
            }
        } catch (Exception e) {
            try {
                // If the service call throws, the activity stays open and the exception message is
                // shown instead.
                mainService.showToast(getApplicationContext(), e.getLocalizedMessage(), Toast.LENGTH_SHORT);
            } catch (Exception ignored) {
            }
        }

    }
    ///</editor-fold>

    //---
    ///<editor-fold desc="Buttons">
    public void backButtonClicked(View v) {
        // Closes without saving. Selected ids are discarded with the activity.
        closeActivity();
    }

    public void closeActivity() {
        // Shared by the back button, the system back key and a successful save.
        finish();
    }

    public void okClicked(View view) {
        savePlaylist();
    }

    public void bottomClicked(View view) {
        // Tapping the now-playing bar opens the full player.
        openPlayer();
    }

    public void prevButtonClicked(View view) {
        try {
            mainService.skipBackOrPrevious();
        } catch (Exception ignored) {
        }
    }

    public void nextButtonClicked(View view) {
        try {
            mainService.playNext();
        } catch (Exception ignored) {
        }
    }

    public void playPauseButtonClicked(View view) {
        // Uses the isPlaying value cached by the timer, so a tap within about 200 ms of a playback
        // change acts on the previous state.
        try {
            if (isPlaying) mainService.pauseOrStopPlayback();
            else mainService.resumePlayback();
        } catch (Exception ignored) {
        }
    }

    @Override
    public void onBackPressed() {
        // Finishes directly, so back never saves the selection.
        closeActivity();
    }

    public void songClicked(View view) {
        // The tapped row's tag must be a SongViewHolder. Any other tag throws a cast exception,
        // which is caught, leaving the selection unchanged.
        try {
            if (isSongSelected(((SongViewHolder) view.getTag()).songId)) {
                // Deselecting updates only this row's background and checkbox in place. The
                // adapter is not refreshed.
                selectedIds.remove(((SongViewHolder) view.getTag()).songId);
                ((LinearLayout) view.findViewById(R.id.selector)).setBackgroundResource(R.color.multiUnselectedColor);
                ((ImageView) view.findViewById(R.id.check_box_img)).setVisibility(View.GONE);
            } else {
                // List type 4 uses a drawable background for the selected state, and the other
                // types use a plain color.
                selectedIds.add(((SongViewHolder) view.getTag()).songId);
                ((LinearLayout) view.findViewById(R.id.selector)).setBackgroundResource(mainService.getAddToPlSongsListType() == 4 ? R.drawable.z_view_bk14 : R.color.multiSelectedColor);
                ((ImageView) view.findViewById(R.id.check_box_img)).setVisibility(View.VISIBLE);
            }

            // Re-ordering after each tap keeps selectedIds in list order and drops ids that are no
            // longer listed before the counter is computed.
            syncSelectedSongs();
            selectCountText.setText(String.format(Locale.getDefault(), "%d / %d", selectedIds.size(), songs.size()));
        } catch (Exception ignored) {
        }
    }
    ///</editor-fold>

    //---
    ///<editor-fold desc="PlayerService Listeners">
    @Override
    public void onShuffleChanged(boolean enabled) {
        // Any shuffle notification from the service closes this screen.
        finish();
    }

    @Override
    public void onRepeatChanged(boolean mode) {
        // Rebuilding before dismissing means the dialog hides only once the new list is in place.
        reloadSongList();
        dismissLoadingDialog();
        try {
            selectCountText.setText(String.format(Locale.getDefault(), "%d / %d", selectedIds.size(), songs.size()));
        } catch (Exception ignored) {
        }
    }

    @Override
    public void onSortChanged(String sortType) {
    }

    @Override
    public void onLoopChanged(boolean enabled) {
        // The service's bar settings are re-applied whenever this callback fires.
        updateBarVisibility();
    }
    ///</editor-fold>

    //---
    ///<editor-fold desc="Bottom Dialogs">
    public void showLoadingDialog() {
        try {
            // A fresh layout and dialog are built on every call.
            LinearLayout infoView = (LinearLayout) LayoutInflater.from(ActivityAddToPlaylist.this).inflate(R.layout.layout_loading_media_files, null);
            AlertDialog.Builder builder = new AlertDialog.Builder(ActivityAddToPlaylist.this);
            builder.setView(infoView);
            // Not cancellable, so the user cannot dismiss it. It closes only through
            // dismissLoadingDialog.
            builder.setCancelable(false);
            loadingDialog = builder.show();
        } catch (Exception ignored) {
        }
    }

    public void dismissLoadingDialog() {
        try {
            // Null until the first showLoadingDialog, so a reload that never showed a dialog skips
            // the cancel.
            if (loadingDialog != null) {
                loadingDialog.cancel();
            }
        } catch (Exception ignored) {
        }
    }

    public void openPlayer() {
        try {
            Intent intent = new Intent(getApplicationContext(), ActivityPlayer.class);
            try {
                // REORDER_TO_FRONT brings an existing ActivityPlayer instance forward instead of
                // stacking a new one.
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            } catch (Exception ignored) {
            }
            startActivity(intent);
        } catch (Exception ignored) {
        }
    }
    ///</editor-fold>

    //---
    ///<editor-fold desc="Menu Functions">
    public void listOptionsButtonClicked(View v) {
        try {
            // An empty list shows a toast. Before the first reload songs is null, and the catch
            // makes the tap do nothing.
            if (songs.size() != 0) {
                // The pager has a single page, so position 0 is the song list.
                if (viewPager.getCurrentItem() == 0) openPlaylistSettings();
            } else {
                try {
                    mainService.showToast(getApplicationContext(), getString(R.string.empty_list), Toast.LENGTH_SHORT);
                } catch (Exception ignored) {
                }
            }
        } catch (Exception ignored) {
        }
    }

    public void sortButtonClicked(View view) {
        try {
            if (songs.size() != 0) {
                if (viewPager.getCurrentItem() == 0) showSortDialog();
            } else {
                try {
                    mainService.showToast(getApplicationContext(), getString(R.string.empty_list), Toast.LENGTH_SHORT);
                } catch (Exception ignored) {
                }
            }
        } catch (Exception ignored) {
        }
    }

    public void viewAsButtonClicked(View view) {
        try {
            if (songs.size() != 0) {
                if (viewPager.getCurrentItem() == 0) showViewAsDialog();
            } else {
                try {
                    mainService.showToast(getApplicationContext(), getString(R.string.empty_list), Toast.LENGTH_SHORT);
                } catch (Exception ignored) {
                }
            }
        } catch (Exception ignored) {
        }
    }

    public void openPlaylistSettings() {
        try {
            // Opens the display settings screen for this list, reusing an existing instance if one
            // is in the back stack.
            Intent intent = new Intent(getApplicationContext(), ActivitySettingsListsAddToPLSongs.class);
            try {
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            } catch (Exception ignored) {
            }
            startActivity(intent);
        } catch (Exception ignored) {
        }
    }

    public void refreshButtonClicked(View view) {
        try {
            // The dialog stays up until the service reports the reload through onRepeatChanged,
            // which rebuilds the list.
            mainService.reloadLibrary();
            showLoadingDialog();
        } catch (Exception ignored) {
        }
    }

    public void setViewType(int value) {
        try {
            // The list type is stored in the service, not here. reloadSongList and getPageView
            // read it back.
            mainService.setAddToPlSongsListType(value);
        } catch (Exception ignored) {
        }
    }

    /**
     * Lets the user pick one of four layouts and stores it as the list type. Type 4
     * switches the pager to the grid view.
     */
    public void showViewAsDialog() {
        try {
            LinearLayout fileView = (LinearLayout) LayoutInflater.from(ActivityAddToPlaylist.this).inflate(R.layout.chooser_songs_list_type, null);
            final RadioGroup chooser = fileView.findViewById(R.id.chooser);
            // The current type from the service decides which radio button starts checked.
            int listType = mainService.getAddToPlSongsListType();
            // The radio buttons sit at even child indices, so list type n maps to index (n - 1)
            // * 2: 1 maps to 0 and 4 maps to 6. Any other type leaves nothing checked.
            if (listType == 1)
                ((RadioButton) chooser.getChildAt(0)).setChecked(true);
            else if (listType == 2)
                ((RadioButton) chooser.getChildAt(2)).setChecked(true);
            else if (listType == 3)
                ((RadioButton) chooser.getChildAt(4)).setChecked(true);
            else if (listType == 4)
                ((RadioButton) chooser.getChildAt(6)).setChecked(true);

            AlertDialog.Builder builder = new AlertDialog.Builder(ActivityAddToPlaylist.this);
            builder.setView(fileView);
            builder.setCancelable(false);
            builder.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // If no button is checked the id is -1, nothing is stored, and the list is
                    // still rebuilt with the old type.
                    int viewNum = chooser.getCheckedRadioButtonId();
                    if (viewNum == R.id.list_type_1)
                        setViewType(1);
                    else if (viewNum == R.id.list_type_2)
                        setViewType(2);
                    else if (viewNum == R.id.list_type_3)
                        setViewType(3);
                    else if (viewNum == R.id.list_type_4)
                        setViewType(4);

                    // The list is rebuilt so the new list type reaches the adapter and
                    // getPageView.
                    dialog.cancel();
                    reloadSongList();
                }
            });
            builder.show();
        } catch (Exception ignored) {
        }
    }

    public void setSortOrder(String value) {
        try {
            // Stored in the service. reloadSongList reads it back as sortKey.
            mainService.setSortAddToPlSongs(value);
        } catch (Exception ignored) {
        }
    }

    public void showSortDialog() {
        try {
            LinearLayout fileView = (LinearLayout) LayoutInflater.from(ActivityAddToPlaylist.this).inflate(R.layout.chooser_sort_add_to_pl_songs, null);
            final RadioGroup chooser = fileView.findViewById(R.id.chooser);
            // Selecting a button ignores the _inverse suffix, so name and name_inverse both check
            // the first button. The buttons sit at even child indices, so field k in the sequence
            // maps to index 2k. For example, date is field 6 and maps to index 12.
            String sortType = mainService.getSortAddToPlSongs();
            if (sortType.equals("name") || sortType.equals("name_inverse"))
                ((RadioButton) chooser.getChildAt(0)).setChecked(true);
            else if (sortType.equals("artist") || sortType.equals("artist_inverse"))
                ((RadioButton) chooser.getChildAt(2)).setChecked(true);
            else if (sortType.equals("album_artist") || sortType.equals("album_artist_inverse"))
                ((RadioButton) chooser.getChildAt(4)).setChecked(true);
            else if (sortType.equals("composer") || sortType.equals("composer_inverse"))
                ((RadioButton) chooser.getChildAt(6)).setChecked(true);
            else if (sortType.equals("album") || sortType.equals("album_inverse"))
                ((RadioButton) chooser.getChildAt(8)).setChecked(true);
            else if (sortType.equals("genre") || sortType.equals("genre_inverse"))
                ((RadioButton) chooser.getChildAt(10)).setChecked(true);
            else if (sortType.equals("date") || sortType.equals("date_inverse"))
                ((RadioButton) chooser.getChildAt(12)).setChecked(true);
            else if (sortType.equals("track_number") || sortType.equals("track_number_inverse"))
                ((RadioButton) chooser.getChildAt(14)).setChecked(true);
            else if (sortType.equals("year") || sortType.equals("year_inverse"))
                ((RadioButton) chooser.getChildAt(16)).setChecked(true);
            else if (sortType.equals("duration") || sortType.equals("duration_inverse"))
                ((RadioButton) chooser.getChildAt(18)).setChecked(true);
            else if (sortType.equals("file_name") || sortType.equals("file_name_inverse"))
                ((RadioButton) chooser.getChildAt(20)).setChecked(true);

            AlertDialog.Builder builder = new AlertDialog.Builder(ActivityAddToPlaylist.this);
            builder.setCancelable(false);
            builder.setView(fileView);
            // The positive button stores the plain key, which reloadSongList sorts ascending.
            // Example: picking Duration then Ascending stores duration.
            builder.setPositiveButton(getResources().getString(R.string.ascending), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    int selectedRadioButtonID = chooser.getCheckedRadioButtonId();
                    if (selectedRadioButtonID == R.id.name)
                        setSortOrder("name");
                    else if (selectedRadioButtonID == R.id.artist)
                        setSortOrder("artist");
                    else if (selectedRadioButtonID == R.id.album_artist)
                        setSortOrder("album_artist");
                    else if (selectedRadioButtonID == R.id.composer)
                        setSortOrder("composer");
                    else if (selectedRadioButtonID == R.id.album)
                        setSortOrder("album");
                    else if (selectedRadioButtonID == R.id.genre)
                        setSortOrder("genre");
                    else if (selectedRadioButtonID == R.id.date)
                        setSortOrder("date");
                    else if (selectedRadioButtonID == R.id.track_number)
                        setSortOrder("track_number");
                    else if (selectedRadioButtonID == R.id.year)
                        setSortOrder("year");
                    else if (selectedRadioButtonID == R.id.duration)
                        setSortOrder("duration");
                    else if (selectedRadioButtonID == R.id.file_name)
                        setSortOrder("file_name");

                    dialog.cancel();
                    // The list is rebuilt right away so the new key takes effect.
                    reloadSongList();
                }
            });

            // The negative button stores the key with _inverse, which reloadSongList sorts
            // descending. Example: Duration then Descending stores duration_inverse.
            builder.setNegativeButton(getResources().getString(R.string.descending), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // If no button is checked, no key is written, but the list is still rebuilt.
                    int selectedRadioButtonID = chooser.getCheckedRadioButtonId();
                    if (selectedRadioButtonID == R.id.name)
                        setSortOrder("name_inverse");
                    else if (selectedRadioButtonID == R.id.artist)
                        setSortOrder("artist_inverse");
                    else if (selectedRadioButtonID == R.id.album_artist)
                        setSortOrder("album_artist_inverse");
                    else if (selectedRadioButtonID == R.id.composer)
                        setSortOrder("composer_inverse");
                    else if (selectedRadioButtonID == R.id.album)
                        setSortOrder("album_inverse");
                    else if (selectedRadioButtonID == R.id.genre)
                        setSortOrder("genre_inverse");
                    else if (selectedRadioButtonID == R.id.date)
                        setSortOrder("date_inverse");
                    else if (selectedRadioButtonID == R.id.track_number)
                        setSortOrder("track_number_inverse");
                    else if (selectedRadioButtonID == R.id.year)
                        setSortOrder("year_inverse");
                    else if (selectedRadioButtonID == R.id.duration)
                        setSortOrder("duration_inverse");
                    else if (selectedRadioButtonID == R.id.file_name)
                        setSortOrder("file_name_inverse");

                    dialog.cancel();
                    reloadSongList();
                }
            });
            builder.show();
        } catch (Exception ignored) {
        }
    }

    /**
     * Builds a dialog menu whose rows run the same handlers as the toolbar buttons and then cancel
     * the menu.
     */
    public void menuButtonClicked(View v) {
        try {
            LinearLayout fileView = (LinearLayout) LayoutInflater.from(ActivityAddToPlaylist.this).inflate(R.layout.layout_dialog_menu_multi_select_add_tracks, null);

            final LinearLayout sort = fileView.findViewById(R.id.sort);
            final LinearLayout viewAs = fileView.findViewById(R.id.view_as);
            final LinearLayout listOptions = fileView.findViewById(R.id.list_options);
            final LinearLayout refresh = fileView.findViewById(R.id.refresh);
            final LinearLayout selectAll = fileView.findViewById(R.id.select_all);
            final LinearLayout deSelectAll = fileView.findViewById(R.id.deselect_all);
            final LinearLayout selectInterval = fileView.findViewById(R.id.select_range);
            final LinearLayout selectInverse = fileView.findViewById(R.id.select_inverse);
            final LinearLayout quit = fileView.findViewById(R.id.quit);

            sort.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // The handlers ignore their view argument, so null is passed.
                    sortButtonClicked(null);
                    menuDialog.cancel();
                }
            });

            viewAs.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    viewAsButtonClicked(null);
                    menuDialog.cancel();
                }
            });

            listOptions.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    listOptionsButtonClicked(null);
                    menuDialog.cancel();
                }
            });

            refresh.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    refreshButtonClicked(null);
                    menuDialog.cancel();
                }
            });

            selectAll.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    selectAllItems(null);
                    menuDialog.cancel();
                }
            });

            deSelectAll.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    deSelectAllItems(null);
                    menuDialog.cancel();
                }
            });

            selectInterval.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    selectInterval(null);
                    menuDialog.cancel();
                }
            });

            selectInverse.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    selectInverse(null);
                    menuDialog.cancel();
                }
            });

            quit.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    exitButtonClicked(null);
                    menuDialog.cancel();
                }
            });

            AlertDialog.Builder builder = new AlertDialog.Builder(ActivityAddToPlaylist.this);
            builder.setView(fileView);
            // menuDialog is assigned before any row can be tapped, so the cancel calls in the
            // listeners find it set.
            menuDialog = builder.show();
        } catch (Exception ignored) {
        }
    }

    /**
     * A popup-menu version of the same actions, matched by menu item id.
     */
    public void menuButtonPopupClicked(View v) {
        try {
            PopupMenu popupMenu = new PopupMenu(this, v);
            getMenuInflater().inflate(R.menu.menu_multi_select_add_to_playlist, popupMenu.getMenu());
            popupMenu.show();

            // The listener is attached after show, but it is set before any item can be tapped.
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
                        } else if (item.getItemId() == R.id.sort) {
                            sortButtonClicked(null);
                        } else if (item.getItemId() == R.id.view_as) {
                            viewAsButtonClicked(null);
                        } else if (item.getItemId() == R.id.list_options) {
                            listOptionsButtonClicked(null);
                        } else if (item.getItemId() == R.id.refresh) {
                            refreshButtonClicked(null);
                        } else if (item.getItemId() == R.id.exit) {
                            exitButtonClicked(null);
                        }

                    } catch (Exception ignored) {
                    }
                    // Returns true for every item, including ids not matched above, so the click
                    // counts as handled.
                    return true;
                }
            });
        } catch (Exception ignored) {
        }
    }

    public void exitButtonClicked(View view) {
        try {
            // Skipped when MainService is not bound.
            if (mainBound) mainService.closeApp();
        } catch (Exception ignored) {
        }
    }

    public void deSelectAllItems(View v) {
        try {
            // Clears every id and redraws the rows. The counter then reads 0 / total.
            selectedIds.clear();
            songAdapter.notifyDataSetChanged();
            selectCountText.setText(String.format(Locale.getDefault(), "%d / %d", selectedIds.size(), songs.size()));
        } catch (Exception ignored) {
        }
    }

    public void selectAllItems(View v) {
        try {
            // Cleared first so ids already selected are not added twice.
            selectedIds.clear();
            // Adds every id in list order, so the counter shows total / total.
            for (int i = 0; i < songs.size(); i++) selectedIds.add(((Song) songs.get(i)).getId());
            songAdapter.notifyDataSetChanged();
            selectCountText.setText(String.format(Locale.getDefault(), "%d / %d", selectedIds.size(), songs.size()));
        } catch (Exception ignored) {
        }
    }

    public void selectInterval(View v) {
        try {
            // A range needs two selected ends. With fewer than two, nothing changes.
            if (selectedIds.size() < 2) return;

            int firstItem, lastItem;
            // If no selected id is in the current list, both ends are -1 and songs.get(-1) throws.
            // The catch leaves the selection unchanged.
            firstItem = findFirstSelectedIndex();
            lastItem = findLastSelectedIndex();

            ArrayList temp = new ArrayList();

            // Example: with six songs and the selected ones at indices 1 and 4, the loop adds
            // indices 1, 2, 3 and 4, filling the gap and dropping nothing inside the range.
            for (int i = firstItem; i <= lastItem; i++) {
                temp.add(((Song) songs.get(i)).getId());
            }

            // The selection is replaced by the range. Ids not in the current list are discarded.
            selectedIds.clear();
            selectedIds.addAll(temp);

            songAdapter.notifyDataSetChanged();
            selectCountText.setText(String.format(Locale.getDefault(), "%d / %d", selectedIds.size(), songs.size()));
        } catch (Exception ignored) {
        }
    }

    public void selectInverse(View v) {
        try {
            ArrayList temp = new ArrayList();

            // Example: songs A, B, C, D with B selected become A, C, D. Selected ids not in the
            // list are dropped, because only listed songs are visited.
            for (int i = 0; i < songs.size(); i++) {
                if (!isSongSelected(((Song) songs.get(i)).getId())) temp.add(((Song) songs.get(i)).getId());
            }

            selectedIds.clear();
            selectedIds.addAll(temp);

            songAdapter.notifyDataSetChanged();
            selectCountText.setText(String.format(Locale.getDefault(), "%d / %d", selectedIds.size(), songs.size()));
        } catch (Exception ignored) {
        }
    }

    public int findFirstSelectedIndex() {
        // Scans from the top in list order and returns -1 when no listed song is selected.
        for (int i = 0; i < songs.size(); i++) {
            if (isSongSelected(((Song) songs.get(i)).getId())) {
                return i;
            }
        }
        return -1;
    }

    public int findLastSelectedIndex() {
        // Scans from the bottom and returns -1 when no listed song is selected.
        for (int i = (songs.size() - 1); i >= 0; i--) {
            if (isSongSelected(((Song) songs.get(i)).getId())) {
                return i;
            }
        }
        return -1;
    }
    ///</editor-fold>

    //---
    ///<editor-fold desc="Others">
    public boolean isCurrentSong(long id) {
        // Compares with the id last seen by the timer, so the highlight changes up to one tick
        // after the service switches tracks.
        return id == currentSongId;
    }

    public void openSongMenu(View v) {

    }

    /**
     * Re-reads every theme preference on each resume and always re-applies the window colors. It
     * recreates the activity only when a value differs from the one recorded at the last change.
     */
    public void applyThemeSettings() {
        try {
            themeMode = prefs.getInt("theme", 0);
            lightColorTheme = prefs.getInt("theme_color_light", 0);
            darkColorTheme = prefs.getInt("theme_color_dark", 0);
            language = prefs.getString("language", "system");
            appFont = prefs.getInt("app_font", 0);
            textSize = prefs.getInt("app_text_size", 100);
            dayStartTime = prefs.getFloat("day_start_time", 8);
            dayEndTime = prefs.getFloat("day_end_time", 20);
            amoledMode = prefs.getBoolean("use_amoled_in_day_night_mode", false);

            applyWindowTheme(this);
            // The floats are compared exactly, so any change to the day start or end time counts.
            // Example: theme stored as 1 while lastThemeMode is 0 takes this branch.
            if (lastThemeMode != themeMode || lastLightColor != lightColorTheme || lastAppFont != appFont || !lastLanguage.equals(language)
                    || lastDarkColor != darkColorTheme || lastDayStartTime != dayStartTime || lastTextSize != textSize || lastDayEndTime != dayEndTime || lastAmoledMode != amoledMode) {
                // The last* fields are updated before recreate so the stored baseline matches the
                // values just applied.
                lastThemeMode = themeMode;
                lastLightColor = lightColorTheme;
                lastDarkColor = darkColorTheme;
                lastDayStartTime = dayStartTime;
                lastDayEndTime = dayEndTime;
                lastAmoledMode = amoledMode;
                lastAppFont = appFont;
                lastLanguage = language;
                lastTextSize = textSize;
                // recreate rebuilds the activity. The new instance re-applies theme, locale, font
                // and text size in onCreate.
                recreate();
            }
        } catch (Exception ignored) {
        }
    }

    public void applyWindowTheme(Activity activity) {
        try {
            Window window = activity.getWindow();

            // The status and navigation bar colors below only take effect when the window draws
            // the system bar backgrounds.
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

            // تنظیم رنگ بر اساس رنگ موضوع
            window.setStatusBarColor(activity.getResources().getColor(R.color.topStatusBarColorMax));
            // The navigation bar gets its own color resource, separate from the status bar's.
            window.setNavigationBarColor(activity.getResources().getColor(R.color.bottomNavColorMax));
            // Uses the index from onCreate. An index outside the drawable array throws here after
            // the bar colors are already set.
            window.setBackgroundDrawableResource(backgroundDrawables[backgroundIndex]);
        } catch (Exception ignored) {
        }
    }
    ///</editor-fold>

    //--
    public class PlaylistPagerAdapter extends PagerAdapter {

        /**
         * Fixed at construction. reloadSongList always passes 1.
         */
        int pageCount;
        /**
         * Stored with the page count. The adapter methods shown here do not read it.
         */
        String[] titles;

        public PlaylistPagerAdapter(int pageCount, String[] titles) {
            this.pageCount = pageCount;
            this.titles = titles;
        }

        @Override
        public int getCount() {
            return pageCount;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The same list and grid views are returned each time a page is created. A view that
            // still has a parent cannot be added again, so it is detached here.
            ViewPager vp = (ViewPager) container;
            View view = (View) object;
            vp.removeView(view);
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            // Identity works because instantiateItem returns the page view itself as the key
            // object.
            return arg0 == (View) arg1;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The page view is picked fresh on each call, so a new adapter can swap between list
            // and grid.
            View view = getPageView(position);
            ((ViewPager) container).addView(view, 0); // Add the page at child index 0
            return view;
        }

        public View getPageView(int position) {
            // The grid is used only for list type 4 with at least one track. An empty list always
            // falls back to the list view showing the empty adapter. Positions other than 0 yield
            // null.
            if (position == 0) {
                // Reads the list type from the service, so a changed type takes effect on the next
                // new pager adapter.
                if (mainService.getAddToPlSongsListType() == 4 && songs.size() > 0)
                    return songGridView;
                else return songListView;
            } else return null;

        }
    }

    //---
    public void reloadSongList() {

        try {
            // Saved before anything is replaced so the restore below returns the user to the same
            // scroll position.
            songListState = songListView.onSaveInstanceState();
            gridState = songGridView.onSaveInstanceState();
        } catch (Exception ignored) {
        }

        //Songs
        try {
            // A new list each time, filled from the service, so the old adapter's list is not
            // changed during the rebuild.
            songs = new ArrayList();
            songs.addAll(mainService.getTracks());
            // Sorting by title first sets a tiebreak. Collections.sort is stable, so the key sort
            // below keeps title order among equal keys. Example: under artist, two songs by one
            // artist come out as Alpha before Beta.
            Collections.sort(songs, new Comparator() {
                public int compareSongs(Song l, Song r) {
                    return l.getTitle().toUpperCase().compareTo(r.getTitle().toUpperCase());
                }

                public int compare(Object obj, Object obj2) {
                    return compareSongs((Song) obj, (Song) obj2);
                }
            });

            // The plain name key and any key not listed here leave the title order. If the service
            // returns null, equals throws and the catch keeps the list sorted by title.
            String sortKey = mainService.getSortAddToPlSongs();
            if (sortKey.equals("name_inverse"))
                Collections.sort(songs, new Comparator() {
                    public int compareSongs(Song l, Song r) {
                        // Descending title order, with left and right swapped relative to the
                        // first sort.
                        return r.getTitle().toUpperCase().compareTo(l.getTitle().toUpperCase());
                    }

                    public int compare(Object obj, Object obj2) {
                        return compareSongs((Song) obj, (Song) obj2);
                    }
                });
            else if (sortKey.equals("artist"))
                Collections.sort(songs, new Comparator() {
                    public int compareSongs(Song l, Song r) {
                        // Artist names are upper-cased so case does not affect the order.
                        return l.getArtistNames().toUpperCase().compareTo(r.getArtistNames().toUpperCase());
                    }

                    public int compare(Object obj, Object obj2) {
                        return compareSongs((Song) obj, (Song) obj2);
                    }
                });
            else if (sortKey.equals("artist_inverse"))
                Collections.sort(songs, new Comparator() {
                    public int compareSongs(Song l, Song r) {
                        return r.getArtistNames().toUpperCase().compareTo(l.getArtistNames().toUpperCase());
                    }

                    public int compare(Object obj, Object obj2) {
                        return compareSongs((Song) obj, (Song) obj2);
                    }
                });
            else if (sortKey.equals("album_artist"))
                Collections.sort(songs, new Comparator() {
                    public int compareSongs(Song l, Song r) {
                        return l.getAlbumArtist().toUpperCase().compareTo(r.getAlbumArtist().toUpperCase());
                    }

                    public int compare(Object obj, Object obj2) {
                        return compareSongs((Song) obj, (Song) obj2);
                    }
                });
            else if (sortKey.equals("album_artist_inverse"))
                Collections.sort(songs, new Comparator() {
                    public int compareSongs(Song l, Song r) {
                        return r.getAlbumArtist().toUpperCase().compareTo(l.getAlbumArtist().toUpperCase());
                    }

                    public int compare(Object obj, Object obj2) {
                        return compareSongs((Song) obj, (Song) obj2);
                    }
                });
            else if (sortKey.equals("composer"))
                Collections.sort(songs, new Comparator() {
                    public int compareSongs(Song l, Song r) {
                        return l.getComposer().toUpperCase().compareTo(r.getComposer().toUpperCase());
                    }

                    public int compare(Object obj, Object obj2) {
                        return compareSongs((Song) obj, (Song) obj2);
                    }
                });
            else if (sortKey.equals("composer_inverse"))
                Collections.sort(songs, new Comparator() {
                    public int compareSongs(Song l, Song r) {
                        return r.getComposer().toUpperCase().compareTo(l.getComposer().toUpperCase());
                    }

                    public int compare(Object obj, Object obj2) {
                        return compareSongs((Song) obj, (Song) obj2);
                    }
                });
            else if (sortKey.equals("album"))
                Collections.sort(songs, new Comparator() {
                    public int compareSongs(Song l, Song r) {
                        return l.getAlbum().toUpperCase().compareTo(r.getAlbum().toUpperCase());
                    }

                    public int compare(Object obj, Object obj2) {
                        return compareSongs((Song) obj, (Song) obj2);
                    }
                });
            else if (sortKey.equals("album_inverse"))
                Collections.sort(songs, new Comparator() {
                    public int compareSongs(Song l, Song r) {
                        return r.getAlbum().toUpperCase().compareTo(l.getAlbum().toUpperCase());
                    }

                    public int compare(Object obj, Object obj2) {
                        return compareSongs((Song) obj, (Song) obj2);
                    }
                });
            else if (sortKey.equals("genre"))
                Collections.sort(songs, new Comparator() {
                    public int compareSongs(Song l, Song r) {
                        return l.getGenre().toUpperCase().compareTo(r.getGenre().toUpperCase());
                    }

                    public int compare(Object obj, Object obj2) {
                        return compareSongs((Song) obj, (Song) obj2);
                    }
                });
            else if (sortKey.equals("genre_inverse"))
                Collections.sort(songs, new Comparator() {
                    public int compareSongs(Song l, Song r) {
                        return r.getGenre().toUpperCase().compareTo(l.getGenre().toUpperCase());
                    }

                    public int compare(Object obj, Object obj2) {
                        return compareSongs((Song) obj, (Song) obj2);
                    }
                });
            else if (sortKey.equals("date"))
                Collections.sort(songs, new Comparator() {
                    public int compareSongs(Song l, Song r) {
                        // Ascending by date added, from the difference of the two values.
                        return (int) (l.getDateAdded() - r.getDateAdded());
                    }

                    public int compare(Object obj, Object obj2) {
                        return compareSongs((Song) obj, (Song) obj2);
                    }
                });
            else if (sortKey.equals("date_inverse"))
                Collections.sort(songs, new Comparator() {
                    public int compareSongs(Song l, Song r) {
                        return (int) (r.getDateAdded() - l.getDateAdded());
                    }

                    public int compare(Object obj, Object obj2) {
                        return compareSongs((Song) obj, (Song) obj2);
                    }
                });
            else if (sortKey.equals("track_number"))
                Collections.sort(songs, new Comparator() {
                    public int compareSongs(Song l, Song r) {
                        // Ascending by track number. Equal numbers keep their title order.
                        return l.getTrackNumber() - r.getTrackNumber();
                    }

                    public int compare(Object obj, Object obj2) {
                        return compareSongs((Song) obj, (Song) obj2);
                    }
                });
            else if (sortKey.equals("track_number_inverse"))
                Collections.sort(songs, new Comparator() {
                    public int compareSongs(Song l, Song r) {
                        return r.getTrackNumber() - l.getTrackNumber();
                    }

                    public int compare(Object obj, Object obj2) {
                        return compareSongs((Song) obj, (Song) obj2);
                    }
                });
            else if (sortKey.equals("year"))
                Collections.sort(songs, new Comparator() {
                    public int compareSongs(Song l, Song r) {
                        // Ascending by year. Equal years keep their title order.
                        return l.getYear() - r.getYear();
                    }

                    public int compare(Object obj, Object obj2) {
                        return compareSongs((Song) obj, (Song) obj2);
                    }
                });
            else if (sortKey.equals("year_inverse"))
                Collections.sort(songs, new Comparator() {
                    public int compareSongs(Song l, Song r) {
                        return r.getYear() - l.getYear();
                    }

                    public int compare(Object obj, Object obj2) {
                        return compareSongs((Song) obj, (Song) obj2);
                    }
                });
            else if (sortKey.equals("duration"))
                Collections.sort(songs, new Comparator() {
                    public int compareSongs(Song l, Song r) {
                        // Ascending by duration, from the difference of the two durations.
                        return (int) (l.getDuration() - r.getDuration());
                    }

                    public int compare(Object obj, Object obj2) {
                        return compareSongs((Song) obj, (Song) obj2);
                    }
                });
            else if (sortKey.equals("duration_inverse"))
                Collections.sort(songs, new Comparator() {
                    public int compareSongs(Song l, Song r) {
                        return (int) (r.getDuration() - l.getDuration());
                    }

                    public int compare(Object obj, Object obj2) {
                        return compareSongs((Song) obj, (Song) obj2);
                    }
                });
            else if (sortKey.equals("file_name"))
                Collections.sort(songs, new Comparator() {
                    public int compareSongs(Song l, Song r) {
                        // File names are compared after upper-casing, ascending.
                        return l.getFileName().toUpperCase().compareTo(r.getFileName().toUpperCase());
                    }

                    public int compare(Object obj, Object obj2) {
                        return compareSongs((Song) obj, (Song) obj2);
                    }
                });
            else if (sortKey.equals("file_name_inverse"))
                Collections.sort(songs, new Comparator() {
                    public int compareSongs(Song l, Song r) {
                        return r.getFileName().toUpperCase().compareTo(l.getFileName().toUpperCase());
                    }

                    public int compare(Object obj, Object obj2) {
                        return compareSongs((Song) obj, (Song) obj2);
                    }
                });

        } catch (Exception ignored) {
        }

        try {
            // A new adapter is built on every reload so that the list type and display settings
            // from both services take effect. prefsService must already be bound, which the
            // connection order guarantees.
            songAdapter = new SongListAdapter2(this, songs, mainService.getAddToPlSongsListType(), prefsService.getAddToPlaylistSongsDisplaySettings(), mainService.isReadEmbeddedAlbumArts(), mainService.isJAudioTagger(), mainService.isReadAlbumArtsFromFilePaths(), mainService.isHighlightPlayingTrackInLists(), mainService.isLoadAlbumArtsInLists(), mainService.isExtraSpacingInListMenu(), false);
            // The empty adapter gets a one-element list, so an empty library still shows one row
            // instead of a blank view.
            emptyAdapter = new SearchEmptyListAdapter(ActivityAddToPlaylist.this, new ArrayList(Collections.singleton("")));

            //set list adapter
            songListView.setAdapter(songs.size() > 0 ? songAdapter : emptyAdapter);

            //set grid adapter
            songGridView.setAdapter(songs.size() > 0 ? songAdapter : emptyAdapter);
        } catch (Exception ignored) {
        }

        try {
            // Restoring after the new adapters are set keeps the scroll position when only the
            // order or layout changed.
            songListView.onRestoreInstanceState(songListState);
            songGridView.onRestoreInstanceState(gridState);
        } catch (Exception ignored) {
        }

        //viewPager
        pagerAdapter = new PlaylistPagerAdapter(1, new String[]{getString(R.string.tracks)});
        // A new one-page adapter on every reload makes the pager rebuild its page, so getPageView
        // chooses the list or grid for the current type and track count.
        viewPager.setAdapter(pagerAdapter);

    }
}
