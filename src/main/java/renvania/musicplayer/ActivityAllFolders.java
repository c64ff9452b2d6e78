/*
 * Shows the music library grouped by folder and acts as a hub for playback controls, menus and
 * settings screens. onResume binds PreferencesService first; its connection callback then starts
 * and binds MainService, whose callback registers this activity as a PlaylistListener and either
 * builds the folder list or shows a loading dialog. refreshFolderList copies the service's tracks,
 * groups them by parent directory into LabeledSession objects, sorts them by the stored order and
 * hands them to one adapter shared by a ListView and a GridView; FolderPagerAdapter puts one of
 * the two into a single-page ViewPager. A Timer posts to a main-thread Handler every 200 ms to
 * sync the bottom bar (play icon, seek slider, title, artist, art) with MainService. Row taps,
 * long presses and menus open other activities or delegate to MainService for playback, queueing,
 * playlists, sharing, deletion and the sleep timer.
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
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.slider.Slider;

import app.model.LabeledSession;
import app.model.Playlist2;
import app.model.PlaylistListener;
import app.model.Song;
import app.model.SongViewHolder;
import power.amp.musicplayer.pi.audioplayer.R;
import app.ui.BaseActivity;
import app.ui.FolderListAdapter;
import app.ui.MediaUtils;
import app.ui.SearchEmptyListAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

/**
 * MainService reaches this object through the PlaylistListener callbacks once
 * mainServiceConnection calls addListener; onDestroy removes it again before unbinding.
 */
public class ActivityAllFolders extends BaseActivity implements PlaylistListener {

    /**
     * Set in preferencesServiceConnection just before MainService is started and bound.
     */
    Intent mainServiceIntent = null;
    /**
     * Stays null until mainServiceConnection runs; until then, handlers that call it throw, and
     * the surrounding try blocks swallow the exception.
     */
    MainService mainService;
    PreferencesService preferencesService;
    Intent preferencesServiceIntent = null;
    LinearLayout lowBottomLayout;
    AlertDialog sleepTimerDialog;
    Handler sleepTimerHandler;
    AlertDialog folderMenuDialog;
    String language;
    int appFont;
    int appTextSize;
    float dayStartTime;
    float dayEndTime;
    /**
     * One LabeledSession per distinct parent directory, rebuilt from scratch by each
     * refreshFolderList call; still null before the first rebuild.
     */
    ArrayList folders;
    /**
     * Copy of MainService's tracks sorted by upper-cased title, so every folder receives its songs
     * in title order while grouping.
     */
    ArrayList sortedSongs;
    Timer updateTimer;
    Handler updateHandler;
    TimerTask updateTask;
    TextView songNameView;
    TextView headerTextView;
    AlertDialog playlistDialog;
    /**
     * Also gates onResume: while false, each resume starts the two-step binding again.
     */
    boolean mainServiceBound = false;
    boolean preferencesServiceBound = false;
    /**
     * Cached play state written by the update timer; playPauseButtonClicked chooses pause or
     * resume from it, so it may lag the service by up to one 200 ms tick.
     */
    boolean isPlaying = false;
    ImageView albumArtView;
    /**
     * Starts at -2 so that the first timer tick fills the bottom bar whenever getCurrentTrackId
     * returns any other value.
     */
    long lastSongId = -2;
    TextView artistNameView;
    AlertDialog loadingDialog;
    LinearLayout rootLayout;
    LinearLayout headerLayout;
    LinearLayout bottomLayout;
    ImageView settingsButton;
    GridView gridView;
    LayoutInflater inflater;
    FolderListAdapter folderAdapter;
    int theme = 0;
    int themeIndex = 0;
    int themeColorLight = 0;
    int themeColorDark = 0;
    HorizontalSeekBar seekBar;
    /**
     * Shared by both sleep timer dialogs: minutes chosen in showSleepTimerDialog, but whole
     * seconds remaining in showSleepTimerAlreadySetDialog.
     */
    int sleepTimerMinutes = 0;
    /**
     * Label ticked by the sleep timer task; nulled before that timer is cancelled so a tick still
     * in the Handler queue writes nothing.
     */
    TextView sleepTimerText = null;
    /**
     * Indexed by themeIndex in applyWindowTheme, so themeIndex has to fall in 0..2.
     */
    int [] backgroundDrawables;
    /**
     * True while the user drags the slider, so the update timer does not move it under the finger.
     */
    boolean seekBarTracking = false;
    float touchDownX = 0;
    float touchUpX = 0;
    float touchDownY = 0;
    float touchUpY = 0;
    /**
     * Minimum travel in pixels, the unit MotionEvent.getX and getY report, before a release on the
     * bottom bar counts as a swipe.
     */
    final int swipeThreshold = 100;
    ListView listView;
    SharedPreferences settings;
    SearchEmptyListAdapter emptyAdapter;
    ViewPager viewPager;
    FolderPagerAdapter pagerAdapter;
    ImageView playPauseButton;
    AlertDialog mainMenuDialog;
    /**
     * The previous* fields hold the settings this instance was built with; applyPreferences
     * compares them with fresh values to decide whether to recreate the activity.
     */
    int previousTheme=0;
    int previousThemeColorLight=0;
    int previousThemeColorDark=0;
    float previousDayStartTime;
    float previousDayEndTime;
    boolean amoledInDayNight;
    boolean previousAmoledInDayNight;
    /**
     * Ids handed to the system delete request, kept until onActivityResult passes them to
     * MainService.removeTracks.
     */
    ArrayList pendingDeleteList;
    String previousLanguage;
    int previousAppFont;
    int previousAppTextSize;

    /**
     * Scroll states captured at the start of refreshFolderList and reapplied after the adapters
     * are replaced, so a rebuild keeps the user's place.
     */
    Parcelable folderListState = null;
    Parcelable folderGridState = null;

    /**
     * Three backgrounds, one per value of themeIndex that MediaUtils.applyAutoTheme returns in
     * onCreate.
     */
    public ActivityAllFolders() {
        backgroundDrawables = new int[]{
                R.drawable.z_bk_1,
                R.drawable.z_bk_2,
                R.drawable.z_bk_3
        };
    }
    /**
     * Second binding step, started from preferencesServiceConnection. By the time this runs,
     * preferencesService is already set, and refreshFolderList needs it for getFoldersDisplaySettings.
     */
    ServiceConnection mainServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder binderService) {
            // The cast requires the binder to be MainService's LocalBinder, which holds when the
            // connection was bound to MainService.class in preferencesServiceConnection.
            try {
                MainService.LocalBinder binder = (MainService.LocalBinder) binderService;
                mainService = binder.getService();
                mainServiceBound = true;
                // Registering here makes onRepeatChanged, onShuffleChanged and the other
                // PlaylistListener callbacks reach this activity.
                mainService.addListener(ActivityAllFolders.this);
            } catch (Exception e) {
            }
            // Run before the list is built so the header and bottom bars match the service's
            // display flags from the first frame.
            updateBottomBarVisibility();
            // While isLoading is true, the list is not built here. A blocking loading
            // dialog is shown instead, and onRepeatChanged later rebuilds the list and closes the
            // dialog.
            if(mainService.isLoading()) {
                showLoadingDialog();
            } else {
                refreshFolderList();
                restoreScrollPosition();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            mainServiceBound = false;
        }
    };
    /**
     * Rebuilds the folder list in four guarded stages (save scroll state, sort songs, group and
     * sort folders, swap adapters) and then installs a new FolderPagerAdapter. A failure in one
     * stage does not stop the later ones, and the ViewPager reset at the end runs whether or not
     * an earlier stage failed.
     */
    public void refreshFolderList() {
        // Saved before setAdapter, which resets the list position; both views are saved because
        // either may be on screen.
        try {
            folderListState = listView.onSaveInstanceState();
            folderGridState = gridView.onSaveInstanceState();
        } catch (Exception e) {
        }
        try {
            // A fresh list each time, so songs removed from the library disappear on the next
            // rebuild.
            sortedSongs = new ArrayList<>();
            sortedSongs.addAll(mainService.getTracks());
            // Case-insensitive by title: "abba" and "ABBA" compare as equal and keep their
            // relative order, since Collections.sort is stable.
            Collections.sort(sortedSongs, new Comparator<Song>() {
                @Override
                public int compare(final Song song1, final Song song2) {
                    return song1.getTitle().toUpperCase().compareTo(song2.getTitle().toUpperCase());
                }
            });
        } catch (Exception e) {
        }
        try {
            // Groups songs by the directory above each file. Example: "/music/rock/a.mp3" and
            // "/music/rock/b.mp3" both give tag "/music/rock", so the first creates a session
            // named "rock" and the second is added to it. Each song costs a linear
            // findFolderByPath scan, run twice when the folder already exists.
            folders = new ArrayList();
            for (int i = 0; i < sortedSongs.size(); i++) {
                if (findFolderByPath(getParentFolderPath(((Song) sortedSongs.get(i)).getFilePath())) != null) {
                    // isSplitAlbums is forwarded so LabeledSession can count albums the way the
                    // service is configured.
                    findFolderByPath(getParentFolderPath(((Song) sortedSongs.get(i)).getFilePath())).addItem((Song) sortedSongs.get(i), mainService.isSplitAlbums());
                } else {
                    // The session takes the album id of its first song in title order, then the
                    // folder's base name as display name and the full directory path as tag.
                    LabeledSession session = new LabeledSession(((Song) sortedSongs.get(i)).getAlbumId(), getFileName(getParentFolderPath(((Song) sortedSongs.get(i)).getFilePath())), getParentFolderPath(((Song) sortedSongs.get(i)).getFilePath()));
                    session.addItem((Song) sortedSongs.get(i), mainService.isSplitAlbums());
                    folders.add(session);
                }
            }
            // Name-ascending is always applied first; because Collections.sort is stable, the
            // order chosen below keeps folders that tie on its key in name order.
            Collections.sort(folders, new Comparator<LabeledSession>() {
                @Override
                public int compare(final LabeledSession folder1, final LabeledSession folder2) {
                    return folder1.getName().toUpperCase().compareTo(folder2.getName().toUpperCase());
                }
            });
            // "name" and any value not matched below leave the name-ascending order from the
            // previous sort.
            String sortOrder = mainService.getSortFolders();
            if (sortOrder.equals("name_inverse")) {
                Collections.sort(folders, new Comparator<LabeledSession>() {
                    @Override
                    public int compare(final LabeledSession folder1, final LabeledSession folder2) {
                        return folder2.getName().toUpperCase().compareTo(folder1.getName().toUpperCase());
                    }
                });
            } else if (sortOrder.equals("path")) {
                Collections.sort(folders, new Comparator<LabeledSession>() {
                    @Override
                    public int compare(final LabeledSession folder1, final LabeledSession folder2) {
                        // Path order compares the upper-cased full directory path held in the tag.
                        return folder1.getTag().toUpperCase().compareTo(folder2.getTag().toUpperCase());
                    }
                });
            } else if (sortOrder.equals("path_inverse")) {
                Collections.sort(folders, new Comparator<LabeledSession>() {
                    @Override
                    public int compare(final LabeledSession folder1, final LabeledSession folder2) {
                        return folder2.getTag().toUpperCase().compareTo(folder1.getTag().toUpperCase());
                    }
                });
            } else if (sortOrder.equals("date")) {
                // Ascending date compares each folder's earliest time (getMinTime), while the
                // descending branch compares latest times (getMaxTime), so "date_inverse" is not
                // just the reverse of "date".
                Collections.sort(folders, new Comparator<LabeledSession>() {
                    @Override
                    public int compare(final LabeledSession folder1, final LabeledSession folder2) {
                        return (int) (folder1.getMinTime() - folder2.getMinTime());
                    }
                });
            } else if (sortOrder.equals("date_inverse")) {
                Collections.sort(folders, new Comparator<LabeledSession>() {
                    @Override
                    public int compare(final LabeledSession folder1, final LabeledSession folder2) {
                        return (int) (folder2.getMaxTime() - folder1.getMaxTime());
                    }
                });
            } else if (sortOrder.equals("year")) {
                // Year sorts follow the same rule: ascending uses getMinYear and descending uses
                // getMaxYear.
                Collections.sort(folders, new Comparator<LabeledSession>() {
                    @Override
                    public int compare(final LabeledSession folder1, final LabeledSession folder2) {
                        return folder1.getMinYear() - folder2.getMinYear();
                    }
                });
            } else if (sortOrder.equals("year_inverse")) {
                Collections.sort(folders, new Comparator<LabeledSession>() {
                    @Override
                    public int compare(final LabeledSession folder1, final LabeledSession folder2) {
                        return folder2.getMaxYear() - folder1.getMaxYear();
                    }
                });
            } else if (sortOrder.equals("duration")) {
                // Duration sorts compare the summed length of each folder's songs from
                // getTotalDuration.
                Collections.sort(folders, new Comparator<LabeledSession>() {
                    @Override
                    public int compare(final LabeledSession folder1, final LabeledSession folder2) {
                        return (int) (folder1.getTotalDuration() - folder2.getTotalDuration());
                    }
                });
            } else if (sortOrder.equals("duration_inverse")) {
                Collections.sort(folders, new Comparator<LabeledSession>() {
                    @Override
                    public int compare(final LabeledSession folder1, final LabeledSession folder2) {
                        return (int) (folder2.getTotalDuration() - folder1.getTotalDuration());
                    }
                });
            } else if (sortOrder.equals("tracks_count")) {
                // Track count comes from getItemCount, the number of songs added with addItem.
                Collections.sort(folders, new Comparator<LabeledSession>() {
                    @Override
                    public int compare(final LabeledSession folder1, final LabeledSession folder2) {
                        return folder1.getItemCount() - folder2.getItemCount();
                    }
                });
            } else if (sortOrder.equals("tracks_count_inverse")) {
                Collections.sort(folders, new Comparator<LabeledSession>() {
                    @Override
                    public int compare(final LabeledSession folder1, final LabeledSession folder2) {
                        return folder2.getItemCount() - folder1.getItemCount();
                    }
                });
            } else if (sortOrder.equals("albums_count")) {
                // Album count uses getUniqueCount, whose result depends on the isSplitAlbums flag
                // passed to addItem during grouping.
                Collections.sort(folders, new Comparator<LabeledSession>() {
                    @Override
                    public int compare(final LabeledSession folder1, final LabeledSession folder2) {
                        return folder1.getUniqueCount() - folder2.getUniqueCount();
                    }
                });
            } else if (sortOrder.equals("albums_count_inverse")) {
                Collections.sort(folders, new Comparator<LabeledSession>() {
                    @Override
                    public int compare(final LabeledSession folder1, final LabeledSession folder2) {
                        return folder2.getUniqueCount() - folder1.getUniqueCount();
                    }
                });
            }
        } catch (Exception e) {
        }
        try {
            // A new adapter per rebuild carries the current list type, the display settings from
            // PreferencesService and the spacing flag, which is why preferencesService must be
            // bound before this runs.
            folderAdapter = new FolderListAdapter(ActivityAllFolders.this, folders, mainService.getFoldersListType(), preferencesService.getFoldersDisplaySettings(), mainService.isExtraSpacingInListMenu());
            // With no folders, a one-element list holding an empty string gives the placeholder
            // adapter a single row to show.
            emptyAdapter = new SearchEmptyListAdapter(ActivityAllFolders.this, new ArrayList(Collections.singleton("")));
            // Both views get the same adapter; getPageView decides which of them is placed in the
            // pager.
            listView.setAdapter(folders.size()>0 ? folderAdapter : emptyAdapter);
            gridView.setAdapter(folders.size()>0 ? folderAdapter : emptyAdapter);
        } catch (Exception e) {
        }
        try {
            // Restoring a state saved from the previous adapter puts the user back at the same
            // position when row counts allow it.
            listView.onRestoreInstanceState(folderListState);
            gridView.onRestoreInstanceState(folderGridState);
        } catch (Exception e) {

        }
        // A new pager adapter forces the ViewPager to destroy its page and call instantiateItem
        // again, so a changed list type swaps between grid and list; destroyItem detaches the old
        // view, which lets the same listView or gridView be added again.
        pagerAdapter = new FolderPagerAdapter(1, new String[]{
                getString(R.string.folders)
        });
        viewPager.setAdapter(pagerAdapter);
    }

    @Override
    public void onLoopChanged(boolean isLoopingEnabled) {
        // Loop state feeds into the bar layout through isLoading, so the bottom bar is
        // re-evaluated.
        updateBottomBarVisibility();
    }
    /**
     * First binding step, started from onResume; MainService is started and bound only after
     * PreferencesService is connected.
     */
    ServiceConnection preferencesServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder binderService) {
            try {
                PreferencesService.LocalBinder binder = (PreferencesService.LocalBinder) binderService;
                preferencesService = binder.getService();
                preferencesServiceBound = true;
            } catch (Exception e) {
            }
            try {
                mainServiceIntent = new Intent(getApplicationContext(), MainService.class);
                // Started as a foreground service before binding so it keeps running after this
                // activity unbinds in onDestroy.
                startForegroundService(mainServiceIntent);
                bindService(mainServiceIntent, mainServiceConnection, Context.BIND_AUTO_CREATE);
            } catch (Exception e) {
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            preferencesServiceBound = false;
        }
    };
    /**
     * Intentionally empty: sort changes made here already call refreshFolderList from the sort
     * dialog.
     */
    @Override
    public void onSortChanged(java.lang.String orderedBy) {
    }
    /**
     * Entry point for taps on the bottom bar, from the layout and from the touch listener on
     * lowBottomLayout.
     */
    public void bottomClicked(View view) {
        openPlayer();
    }
    /**
     * Applies MainService's display flags to the header and bottom bars; if the service is not
     * bound yet, the first call throws and nothing changes.
     */
    public void updateBottomBarVisibility() {
        try {
            findViewById(R.id.extended_header_bar).setVisibility(mainService.isShowExtendedHeaderBar() ? View.VISIBLE : View.GONE);
            findViewById(R.id.header_2_divider).setVisibility(mainService.isShowExtendedHeaderBar() ? View.VISIBLE : View.GONE);
            // The margin is the inverse of the extended header: it fills the gap only when the
            // extended header is hidden.
            findViewById(R.id.header_margin_bottom).setVisibility(mainService.isShowExtendedHeaderBar() ? View.GONE : View.VISIBLE);
            findViewById(R.id.extended_bottom_bar).setVisibility(mainService.isShowExtendedBottomBar() ? View.VISIBLE : View.GONE);
            // Floating buttons appear only when the extended header is off and
            // isShowFloatingButtonsInLists is on.
            findViewById(R.id.floating_buttons_container).setVisibility(mainService.isShowExtendedHeaderBar() ? View.GONE : mainService.isShowFloatingButtonsInLists() ? View.VISIBLE : View.GONE);
            // The seek bar and its placeholder appear only when both isShowExtendedBottomBar and
            // isShowSimpleSeekBar are true. bottom_1_divider takes their place when isShowExtendedBottomBar is true
            // and isShowSimpleSeekBar is false.
            findViewById(R.id.simple_seek_bar).setVisibility(mainService.isShowExtendedBottomBar() ? (mainService.isShowSimpleSeekBar() ? View.VISIBLE : View.GONE) : View.GONE);
            findViewById(R.id.seek_bar_placeholder).setVisibility(mainService.isShowExtendedBottomBar() ? (mainService.isShowSimpleSeekBar() ? View.VISIBLE : View.GONE) : View.GONE);
            findViewById(R.id.bottom_1_divider).setVisibility(mainService.isShowExtendedBottomBar() ? (mainService.isShowSimpleSeekBar() ? View.GONE : View.VISIBLE) : View.GONE);
            findViewById(R.id.up_arrow).setVisibility(mainService.isShowBottomBarUpArrow() ? (View.VISIBLE) : View.GONE);
            findViewById(R.id.prev).setVisibility(mainService.isShowBottomBarPreviousNextButtons() ? View.VISIBLE : View.GONE);
            findViewById(R.id.next).setVisibility(mainService.isShowBottomBarPreviousNextButtons() ? View.VISIBLE : View.GONE);
            // The bottom bar itself is always made visible, whatever flags the service reports.
            findViewById(R.id.bottom).setVisibility(View.VISIBLE);
        } catch (Exception e) {

        }
    }
    /**
     * Plays the tapped folder at once: the first song of getSongsByFolder starts, then the whole
     * folder becomes the playlist source. Unlike the folder menu's play action, repeat mode is
     * left unchanged. An empty folder makes get(0) throw, so nothing plays and no toast is shown.
     */
    public void foldersListImageClicked(View view) {
        try {
            String selectedFolderPath = ((SongViewHolder)view.getTag()).path;
            mainService.playTrackNow(((Song) mainService.getSongsByFolder(selectedFolderPath).get(0)).getId());
            mainService.setPlaylistSource(mainService.toIdArray(mainService.getSongsByFolder(selectedFolderPath)), selectedFolderPath, getString(R.string.folder), false, false);
            mainService.showToast(getApplicationContext(), getString(R.string.playing_this_folder), Toast.LENGTH_SHORT);
        } catch (Exception e) {
        }
    }
    /**
     * loadingDialog is null when showLoadingDialog was never called, hence the check.
     */
    public void dismissLoadingDialog() {
        try {
            if(loadingDialog!=null) loadingDialog.cancel();
        } catch (Exception e){

        }
    }
    /**
     * Any shuffle change reported by MainService closes this screen.
     */
    @Override
    public void onShuffleChanged(boolean isShuffleEnabled) {
        finish();
    }
    /**
     * Completes the loading sequence started by showLoadingDialog: rebuild the list, apply any
     * pending scroll extras, then close the blocking dialog.
     */
    @Override
    public void onRepeatChanged(boolean isRepeatingEnabled) {
        refreshFolderList();
        restoreScrollPosition();
        dismissLoadingDialog();
    }
    /**
     * Rereads every style setting on each resume and reapplies the window colors and background.
     * Only when at least one value differs from the snapshot does it update the snapshot and call
     * recreate, whose onCreate applies locale, font and text size before inflating. Example: text
     * size changed from 100 to 120 in settings triggers a recreate; returning with nothing changed
     * does not. themeIndex is not recomputed here, so the background stays as chosen in onCreate
     * until a recreate.
     */
    public void applyPreferences() {
        try {
            theme = settings.getInt("theme", 0);
            themeColorLight = settings.getInt("theme_color_light", 0);
            themeColorDark = settings.getInt("theme_color_dark", 0);
            language = settings.getString("language", "system");
            appFont = settings.getInt("app_font", 0);
            appTextSize = settings.getInt("app_text_size", 100);
            dayStartTime = settings.getFloat("day_start_time", 8f);
            dayEndTime = settings.getFloat("day_end_time", 20f);
            amoledInDayNight = settings.getBoolean("use_amoled_in_day_night_mode", false);
            applyWindowTheme(this);
            // Locale, font and text size can only take effect through recreate, because onCreate
            // applies them before setContentView.
            if(previousTheme != theme || previousThemeColorLight != themeColorLight || previousAppFont!=appFont || !previousLanguage.equals(language)
            || previousThemeColorDark != themeColorDark || previousDayStartTime!=dayStartTime || previousAppTextSize!= appTextSize
            || previousDayEndTime!=dayEndTime || previousAmoledInDayNight != amoledInDayNight) {
                previousTheme = theme;
                previousThemeColorLight = themeColorLight;
                previousThemeColorDark = themeColorDark;
                previousDayStartTime = dayStartTime;
                previousDayEndTime = dayEndTime;
                previousAmoledInDayNight = amoledInDayNight;
                previousAppFont = appFont;
                previousLanguage = language;
                previousAppTextSize = appTextSize;
                recreate();
            }
        } catch (Exception e) {
        }
    }
    /**
     * The chosen layout (1..4) is stored in MainService. Value 4 selects the grid, as
     * getFoldersListType() == 4 is read that way in getPageView, restoreScrollPosition and
     * openMultiSelect.
     */
    public void setListType(int listType) {
        // Only stores the value; callers call refreshFolderList afterwards to rebuild the views.
        try {
            mainService.setFoldersListType(listType);
        } catch (Exception e) {
        }
    }
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Styles are applied before super.onCreate and setContentView so the theme, locale, font
        // and text size are in force when the layout is inflated. Each previous* field starts
        // equal to its current value, so the first applyPreferences does not recreate.
        try {
            settings = getApplicationContext().getSharedPreferences("my_settings", Context.MODE_PRIVATE);
            language = settings.getString("language", "system");
            previousLanguage = language;
            appFont = settings.getInt("app_font", 0);
            previousAppFont = appFont;
            appTextSize = settings.getInt("app_text_size", 100);
            previousAppTextSize = appTextSize;
            theme = settings.getInt("theme", 0);
            previousTheme = theme;
            themeColorLight = settings.getInt("theme_color_light", 0);
            previousThemeColorLight = themeColorLight;
            themeColorDark = settings.getInt("theme_color_dark", 0);
            previousThemeColorDark = themeColorDark;
            dayStartTime = settings.getFloat("day_start_time", 8f);
            previousDayStartTime = dayStartTime;
            dayEndTime = settings.getFloat("day_end_time", 20f);
            previousDayEndTime = dayEndTime;
            amoledInDayNight = settings.getBoolean("use_amoled_in_day_night_mode", false);
            previousAmoledInDayNight = amoledInDayNight;
            // The returned index selects the window background in applyWindowTheme.
            themeIndex = MediaUtils.applyAutoTheme(this, theme, dayStartTime, dayEndTime, themeColorLight, themeColorDark, amoledInDayNight);
            MediaUtils.setAppLocale(this, language);
            MediaUtils.applyFontStyle(this, appFont);
            MediaUtils.applyTextSizeStyle(this, appTextSize);
        } catch (Exception e) {
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_all_folders);
        rootLayout = (LinearLayout) findViewById(R.id.root);
        headerLayout = (LinearLayout) findViewById(R.id.header);
        bottomLayout = (LinearLayout) findViewById(R.id.bottom);
        lowBottomLayout = (LinearLayout) findViewById(R.id.low_bottom);
        seekBar = (HorizontalSeekBar) findViewById(R.id.simple_seek_bar);
        inflater = LayoutInflater.from(this);
        // Both views are inflated without a parent; FolderPagerAdapter later adds whichever one
        // the list type needs to the ViewPager.
        listView = (ListView) inflater.inflate(R.layout.listview, null);
        gridView = (GridView) inflater.inflate(R.layout.gridview_small, null);
        viewPager = (ViewPager)findViewById(R.id.viewpager);
        albumArtView = (ImageView) findViewById(R.id.album_art);
        songNameView = (TextView) findViewById(R.id.song_name);
        artistNameView = (TextView) findViewById(R.id.artist_name);
        headerTextView = (TextView) findViewById(R.id.header_txt);
        playPauseButton = (ImageView) findViewById(R.id.play_pause);
        settingsButton = (ImageView) findViewById(R.id.settings_button);
        // A long press opens the settings submenu only when MainService allows it, but always
        // returns true, so it is always consumed.
        settingsButton.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(final View v) {
                try {
                    if(mainService.isSettingsButtonLongClickable()) {
                        PopupMenu popupMenu = new PopupMenu(ActivityAllFolders.this, v);
                        getMenuInflater().inflate(R.menu.menu_sub_settings, popupMenu.getMenu());
                        popupMenu.show();
                        // The listener is attached after show, which works because menu clicks can
                        // only arrive later on the main thread.
                        popupMenu.setOnMenuItemClickListener( new PopupMenu.OnMenuItemClickListener() {
                            @Override
                            public boolean onMenuItemClick(MenuItem item) {
                                try {

                                    if (item.getItemId() == R.id.general_ui) {
                                        settingsGeneralUIButtonClicked(null);
                                    } else if (item.getItemId() == R.id.themes) {
                                        settingsThemesButtonClicked(null);
                                    } else if (item.getItemId() == R.id.tabs_and_lists) {
                                        settingsTabsAndListsButtonClicked(null);
                                    } else if (item.getItemId() == R.id.playback_tab) {
                                        settingsPlaybackTabButtonClicked(null);
                                    } else if (item.getItemId() == R.id.library_and_database) {
                                        settingsLibraryAndDatabaseButtonClicked(null);
                                    } else if (item.getItemId() == R.id.audio_and_playback) {
                                        settingsAudioAndPlaybackButtonClicked(null);
                                    } else if (item.getItemId() == R.id.bluetooth_and_headphones) {
                                        settingsBluetoothAndHeadphonesButtonClicked(null);
                                    } else if (item.getItemId() == R.id.tags) {
                                        settingsTagsButtonClicked(null);
                                    } else if (item.getItemId() == R.id.album_arts) {
                                        settingsAlbumArtsButtonClicked(null);
                                    } else if (item.getItemId() == R.id.artist_images) {
                                        settingsArtistImagesButtonClicked(null);
                                    } else if (item.getItemId() == R.id.lyrics) {
                                        settingsLyricsButtonClicked(null);
                                    } else if (item.getItemId() == R.id.miscellaneous) {
                                        settingsMiscellaneousButtonClicked(null);
                                    }
                                } catch (Exception e) {
                                }
                                return true;
                            }
                        });

                    }
                } catch (Exception e) {
                }
                return true;
            }
        });

        seekBar.addOnChangeListener(new Slider.OnChangeListener() {
            @Override
            public void onValueChange(Slider slider, float value, boolean fromUser) {
            }
        });
        // The seek happens once, on release, instead of on every value change while dragging.
        seekBar.addOnSliderTouchListener(new Slider.OnSliderTouchListener() {
            @Override
            public void onStartTrackingTouch(Slider slider) {
                seekBarTracking = true;
            }
            @Override
            public void onStopTrackingTouch(Slider slider) {
                seekBarTracking = false;
                // The slider runs 0..1000 as a fraction of the track. Example: value 250 with a
                // track duration of 200000 seeks to 50000, in the same unit getTrackDuration uses.
                mainService.seek((int) ((slider.getValue() / 1000f) * mainService.getTrackDuration()));
            }
        });
        // Classifies the release by its dominant axis. Example: dx = -150, dy = 20 is a left
        // swipe; dx = 40, dy = 10 is a tap that opens the player; dx = 80 lies between 60 and 100
        // and does nothing. Returning false lets the layout's own touch handling run as well.
        lowBottomLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(final View v, final MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        touchDownX = event.getX();
                        touchDownY = event.getY();
                        break;
                    case MotionEvent.ACTION_UP:
                        touchUpX = event.getX();
                        touchUpY = event.getY();
                        float deltaX = touchUpX - touchDownX;
                        float deltaY = touchUpY - touchDownY;
                        if (Math.abs(deltaX) > Math.abs(deltaY)) {
                            // Horizontal swipe
                            if (deltaX > swipeThreshold) {
                                onSwipeRight();
                            } else if (deltaX < -swipeThreshold) {
                                onSwipeLeft();
                            } else if(Math.abs(deltaX) < 60) {
                                bottomClicked(null);
                            }
                        } else if (Math.abs(deltaY) > Math.abs(deltaX)) {
                            // Vertical swipe
                            if (deltaY > swipeThreshold) {
                                onSwipeDown();
                            } else if (deltaY < -swipeThreshold) {
                                onSwipeUp();
                            } else if(Math.abs(deltaY) < 60) {
                                bottomClicked(null);
                            }
                        } else if (Math.abs(deltaY) == Math.abs(deltaX)) {
                            bottomClicked(null);
                        }
                        break;
                }
                return false;
            }
        });
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapter, View v, int position, long id) {
                // With no folders the only row is the placeholder from SearchEmptyListAdapter, so
                // multi-select is not opened.
                if(folders.size()>0) openMultiSelect(((SongViewHolder) v.getTag()).path);
                return true;
            }
        });
        gridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapter, View v, int position, long id) {
                if(folders.size()>0) openMultiSelect(((SongViewHolder) v.getTag()).path);
                return true;
            }
        });
        // The Timer runs its task on a background thread; posting to a Handler created here in
        // onCreate moves each UI update to the main thread. It first fires after 100 ms, then
        // every 200 ms until onDestroy cancels it.
        updateTimer = new Timer();
        updateHandler = new Handler();
        updateTask = new TimerTask() {
            @Override
            public void run() {
                updateHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // The icon is changed only when the value returned by
                            // isPlaybackActive differs from the cached isPlaying.
                            // playPauseButtonClicked also reads that cached value.
                            if (isPlaying != mainService.isPlaybackActive()) {
                                isPlaying = mainService.isPlaybackActive();
                                if (isPlaying) {
                                    playPauseButton.setImageResource(R.drawable.pause_1);
                                } else {
                                    playPauseButton.setImageResource(R.drawable.play_1);
                                }
                            }
                        } catch(Exception e){

                        }
                        try {
                            // Maps position to the 0..1000 slider range. Example: position 30000
                            // of duration 120000 gives 30000 * 1000 / 120000 = 250. Multiplying by
                            // 1000L first keeps the integer division from truncating to zero.
                            if(!seekBarTracking) seekBar.setValue(((mainService.getPosition() * 1000L) / mainService.getTrackDuration()));
                        } catch (Exception e) {
                        }
                        try {
                            // Track-dependent views are refreshed only when the current id
                            // changes, and the adapter is notified so the folder rows redraw for
                            // the new current track.
                            if ((lastSongId != mainService.getCurrentTrackId())) {
                                lastSongId = mainService.getCurrentTrackId();
                                songNameView.setText(mainService.getCurrentTrackTitle());
                                artistNameView.setText(mainService.getArtistName());
                                albumArtView.setImageBitmap(mainService.getAlbumArtBitmap(getApplicationContext()));
                                folderAdapter.notifyDataSetChanged();
                            }
                        } catch (Exception e) {
                        }
                    }
                });
            }};
        updateTimer.schedule(updateTask,100,200);
    }
    /**
     * The listener is removed before unbinding so MainService stops calling into a destroyed
     * activity.
     */
    @Override
    public void onDestroy() {
        try {
            if (mainServiceBound) {
                mainService.removeListener(this);
                unbindService(mainServiceConnection);
                mainServiceBound=false;
            }
        } catch (Exception e) {
        }
        try {
            // preferencesServiceIntent is set only in onResume just before binding, so it serves
            // as the sign that this connection was bound.
            if (preferencesServiceIntent != null) {
                unbindService(preferencesServiceConnection);
                preferencesServiceBound=false;
            }
        } catch (Exception e) {
        }
        try {
            if (sleepTimerTimer != null) {
                // Cleared before cancel so any sleep timer tick already queued on the Handler
                // skips the dead label.
                sleepTimerText = null;
                sleepTimerTimer.cancel();
            }
        } catch (Exception e) {
        }
        try {
            // Stops the 200 ms updates; without this, the timer thread would keep posting UI work
            // for a destroyed activity.
            updateTimer.cancel();
        } catch (Exception e) {

        }
        super.onDestroy();
    }
    /**
     * Activities started with FLAG_ACTIVITY_REORDER_TO_FRONT reach an existing instance through
     * this method; setIntent makes getIntent return the new intent, so restoreScrollPosition reads
     * its tmp1 and tmp2 extras.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        try {
            setIntent(intent);
        } catch (Exception e){
        }
        super.onNewIntent(intent);
    }
    @Override
    public void onPause() {
        super.onPause();
    }
    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    /**
     * On the first resume this starts the PreferencesService then MainService binding chain. After
     * binding, each resume only reapplies preferences and applies any scroll position carried in
     * the intent.
     */
    @Override
    public void onResume() {
        try {
            if(!mainServiceBound){
                preferencesServiceIntent = new Intent(this, PreferencesService.class);
                startForegroundService(preferencesServiceIntent);
                bindService(preferencesServiceIntent, preferencesServiceConnection, BIND_AUTO_CREATE);
            }
        } catch (Exception e){
        }
        applyPreferences();
        if(mainServiceBound){
            restoreScrollPosition();
        }
        super.onResume();
    }
    /**
     * Applies a scroll position passed back in the intent as "tmp1" (first visible item) and
     * "tmp2" (top offset in pixels). The extras are removed so the position is applied once. Both
     * must be present; -1 in tmp1 means absent. The grid uses only the item index.
     */
    public void restoreScrollPosition() {
        try {
            int position_1 = getIntent().getIntExtra("tmp1",-1);
            int position_2 = getIntent().getIntExtra("tmp2",-1);
            boolean hasOffset = getIntent().hasExtra("tmp2");
            getIntent().getParcelableExtra("tmp5");
            getIntent().removeExtra("tmp1");
            getIntent().removeExtra("tmp2");
            getIntent().removeExtra("tmp5");
            getIntent().removeExtra("intent_extra");
            // Example: tmp1 = 12 and tmp2 = -30 place list item 12 with its top 30 px above the
            // list's top edge, where the user left it.
            if(position_1 != -1 && hasOffset) {
                if (mainService.getFoldersListType() == 4) {
                    gridView.setSelection(position_1);
                } else {
                    listView.setSelectionFromTop(position_1, position_2);
                }
            }
        } catch (Exception e){
        }
    }
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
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
     * Builds one MediaStore audio content URI per id and sends them all through a share chooser.
     * Each element has to be a boxed Long; any other type makes the cast throw, and nothing is
     * shared.
     */
    public void shareSongs(ArrayList songIds){
        try {
            ArrayList contentUris = new ArrayList();
            for(int i=0;i<songIds.size();i++) {
                contentUris.add(ContentUris.withAppendedId(android.provider.MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, (long) songIds.get(i)));
            }
            Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
            intent.setType("audio/*");
            intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, contentUris);
            startActivity(Intent.createChooser(intent, getResources().getString(R.string.share)));
        }catch (Exception e){
        }
    }
    /**
     * Asks the system to confirm deleting the given tracks. Ids of 0 or below get no URI and are
     * counted in the toast; pendingDeleteList holds only the ids that got a URI. That list is
     * handed to removeTracks once the result arrives.
     */
    private void requestDeleteSongs(ArrayList songIds) {
        pendingDeleteList = new ArrayList();
        ArrayList songUris = new ArrayList();
        for(int i=0;i<songIds.size();i++) {
            if((long)songIds.get(i) > 0) {
                songUris.add(ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,(long)songIds.get(i)));
                pendingDeleteList.add(songIds.get(i));
            }
        }
        // Example: 10 ids of which 2 are 0 or below gives a toast reporting 2 files, and only the
        // other 8 are sent for deletion.
        if(songUris.size()<songIds.size()) {
            mainService.showToastMessage(String.format(Locale.getDefault(), getString(R.string.no_write_permission_for_this_many_files), songIds.size()-songUris.size()));
        }
        if(songUris.size() > 0) {
            List list = songUris.subList(0, songUris.size());
            // MediaStore.createDeleteRequest, added in Android 11 (API 30), returns a
            // PendingIntent whose system dialog asks the user to confirm deleting the listed
            // items.
            PendingIntent intent = MediaStore.createDeleteRequest(getContentResolver(), list);
            try {
                // The result arrives in onActivityResult with request code 1236
                startIntentSenderForResult(intent.getIntentSender(), 1236, null, 0, 0, 0);
            } catch (Exception e) {
            }
        }
    }
    /**
     * Acts on the cached isPlaying rather than asking the service, so the action matches the icon
     * currently shown.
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
     * Opens the song list of the tapped folder; the path comes from the row's SongViewHolder tag
     * and is passed as "folder_path".
     */
    public void folderClicked(View view) {
        try {
            String selectedFolderPath = ((SongViewHolder)view.getTag()).path;
            Intent i = new Intent(getApplicationContext(), ActivityFolderSongs.class);
            i.putExtra("folder_path", selectedFolderPath);
            try {
                i.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            } catch (Exception e) {
            }
            startActivity(i);
        } catch (Exception e) {
        }
    }
    /**
     * With no folders a toast is shown instead; the pager has only page 0, so list settings open
     * whenever the list is non-empty.
     */
    public void listOptionsButtonClicked(View view) {
        try {
            if (folders.size() == 0) {
                mainService.showToast(getApplicationContext(), getString(R.string.empty_list), Toast.LENGTH_SHORT);
                return;
            }
            if (viewPager.getCurrentItem() == 0) {
                openListSettings();
            }
        } catch (Exception e) {
        }
    }
    public void openListSettings() {
        try {
            Intent i = new Intent(getApplicationContext(), ActivitySettingsListsFolders.class);
            try {
                i.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            } catch (Exception e) {
            }
            startActivity(i);
        } catch (Exception e) {
        }
    }
    public void nextButtonClicked(View view) {
        try {
            mainService.playNext();
        } catch (Exception e) {
        }
    }
    public void prevButtonClicked(View view) {
        try {
            mainService.skipBackOrPrevious();
        } catch (Exception e) {
        }
    }

    public void favoritesListButtonClicked(View view) {
        try {
            startActivity(new Intent(getApplicationContext(), ActivityFavoriteSongs.class));
        } catch (Exception e) {
        }
    }
    public void lyricsButtonClicked(View view) {
        try {
            startActivity(new Intent(getApplicationContext(), ActivityLyricsOnline.class));
        } catch (Exception e) {
        }
    }
    public void eqButtonClicked(View view) {
        try {
            startActivity(new Intent(getApplicationContext(), ActivityEqualizer.class));
        } catch (Exception e) {
        }
    }
    /**
     * Wrapper that swallows anything requestDeleteSongs throws, such as the cast of a non-Long id.
     */
    public void deleteSongs(ArrayList songIds){
        try {
            requestDeleteSongs(songIds);
        }catch (Exception e){
        }
    }
    /**
     * Starts multi-select for the long-pressed folder and passes the current scroll position as
     * "tmp1" and "tmp2", the same keys restoreScrollPosition reads when an intent carrying them
     * comes back. The grid or list is chosen by the same list-type test as getPageView. If the
     * view has no children, getChildAt(0) is null and no activity starts.
     */
    public void openMultiSelect(String path) {
        try {
            int position_1;
            int position_2;
            Parcelable listState;
            if(mainService.getFoldersListType() == 4) {
                position_1 = gridView.getFirstVisiblePosition();
                position_2 = gridView.getChildAt(0).getTop();
                listState = gridView.onSaveInstanceState();
            } else {
                position_1 = listView.getFirstVisiblePosition();
                position_2 = listView.getChildAt(0).getTop();
                listState = listView.onSaveInstanceState();
            }
            Intent i = new Intent(getApplicationContext(), ActivityMultiSelectFolders.class);
            try {
                i.putExtra("tmp1",position_1);
                i.putExtra("tmp2",position_2);
                i.putExtra("tmp5",listState);
                i.putExtra("tmp3",path);
                i.putExtra("intent_extra","folders");
            } catch (Exception e) {
            }
            try {
                i.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            } catch (Exception e) {
            }
            startActivity(i);
        } catch (Exception e) {
        }
    }
    /**
     * Request code 1236 comes from requestDeleteSongs; on success the confirmed ids leave the
     * library and the list is cleared. 1237 does the same and then closes this activity. Any other
     * result leaves pendingDeleteList as it is until the next delete request replaces it.
     */
    @Override
    public void onActivityResult(int requestCode,int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try {
            if (requestCode==1236 && resultCode==RESULT_OK) {
                mainService.removeTracks(pendingDeleteList);
                pendingDeleteList.clear();
                mainService.showToast(getApplicationContext(), getString(R.string.deleted_successfully), 0);
            } else if(requestCode==1237 && resultCode==RESULT_OK) {
                mainService.removeTracks(pendingDeleteList);
                pendingDeleteList.clear();
                finish();
                mainService.showToast(getApplicationContext(), getString(R.string.deleted_successfully), 0);
            }
        } catch (Exception e){
        }
    }
    /**
     * Same target as themesButtonClicked; both entry points open the theme settings.
     */
    public void settingsThemesButtonClicked(View view) {
        try {
            startActivity(new Intent(getApplicationContext(), ActivitySettingsInterfaceThemes.class));
        } catch (Exception e) {
        }
    }
    public void themesButtonClicked(View view) {
        try {
            startActivity(new Intent(getApplicationContext(), ActivitySettingsInterfaceThemes.class));
        } catch (Exception e) {
        }
    }
    public void sleepTimerButtonClicked(View view) {
        try {
            // A nonzero getSleepTimerRemaining value sends the user to the running-timer dialog. Zero opens
            // the dialog that sets a new timer.
            if (mainService.getSleepTimerRemaining() != 0L) {
                showSleepTimerAlreadySetDialog();
            } else {
                showSleepTimerDialog();
            }
        } catch (Exception e) {
        }
    }
    /**
     * Appends the given song ids to the named playlist through MainService.
     */
    public void addSongsToPlaylist(ArrayList songIds, String playlistName){
        try{
            mainService.addSongsToPlaylist(playlistName, songIds);
        } catch (Exception e){
        }
    }

    /**
     * Created only by showSleepTimerAlreadySetDialog, so it stays null until that dialog has been
     * opened once; onDestroy checks for that.
     */
    Timer sleepTimerTimer;
    TimerTask sleepTimerTask;
    public void showSleepTimerAlreadySetDialog() {
        try {
            LinearLayout layout = (LinearLayout) LayoutInflater.from(ActivityAllFolders.this).inflate(R.layout.layout_sleep_timer_already_set_dialog, null);
            sleepTimerText = (TextView) layout.findViewById(R.id.sleep_timer_txt_2);
            // getSleepTimerRemaining is divided by 1000 and shown as hours:minutes:seconds. A result of
            // 3725 shows as 01:02:05.
            sleepTimerMinutes = (int) (mainService.getSleepTimerRemaining() / 1000);
            String hms = String.format(Locale.getDefault(), "%02d:%02d:%02d", TimeUnit.SECONDS.toHours(sleepTimerMinutes), TimeUnit.SECONDS.toMinutes(sleepTimerMinutes) % TimeUnit.HOURS.toMinutes(1), TimeUnit.SECONDS.toSeconds(sleepTimerMinutes) % TimeUnit.MINUTES.toSeconds(1));
            sleepTimerText.setText(hms);
            AlertDialog.Builder dialog = new AlertDialog.Builder(ActivityAllFolders.this);
            dialog.setView(layout);
            // Not cancelable, so the dialog closes only through its buttons, which both stop the
            // countdown timer.
            dialog.setCancelable(false);
            dialog.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    try {
                        if (sleepTimerDialog != null) {
                            sleepTimerText = null;
                            sleepTimerTimer.cancel();
                            sleepTimerDialog.cancel();
                        }
                    } catch (Exception e) {
                    }
                }
            });
            dialog.setNegativeButton(getResources().getString(R.string.turn_off), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    try {
                        // A duration of 0 turns the sleep timer off, the same value
                        // showSleepTimerDialog sends when "off" is chosen.
                        mainService.startSleepTimer(0L);
                        try {
                            mainService.showToast(getApplicationContext(), getString(R.string.sleep_timer_is_off), Toast.LENGTH_SHORT);
                        } catch (Exception e) {
                        }
                        if (sleepTimerDialog != null) {
                            sleepTimerText = null;
                            sleepTimerTimer.cancel();
                            sleepTimerDialog.cancel();
                        }
                    } catch (Exception e) {
                    }
                }
            });
            sleepTimerDialog = dialog.show();
            // A new Timer each time the dialog opens; its ticks start after 50 ms and repeat every
            // 500 ms, posting to a main-thread Handler, so the label updates about twice per
            // second.
            sleepTimerTimer = new Timer();
            sleepTimerHandler = new Handler();
            sleepTimerTask = new TimerTask() {
                @Override
                public void run() {
                    sleepTimerHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                int seconds = (int) (mainService.getSleepTimerRemaining() / 1000);
                                String hms = String.format(Locale.getDefault(), "%02d:%02d:%02d", TimeUnit.SECONDS.toHours(seconds), TimeUnit.SECONDS.toMinutes(seconds) % TimeUnit.HOURS.toMinutes(1), TimeUnit.SECONDS.toSeconds(seconds) % TimeUnit.MINUTES.toSeconds(1));
                                // The buttons null sleepTimerText before cancelling the timer, so
                                // this check stops late ticks from writing to the closed dialog.
                                if (sleepTimerText != null) {
                                    sleepTimerText.setText(hms);
                                }
                            } catch (Exception e) {
                            }
                        }
                    });
                }
            };
            sleepTimerTimer.schedule(sleepTimerTask, 50, 500);
        } catch (Exception e){
        }
    }
    /**
     * Lets the user choose a sleep delay in steps of 5 minutes and sends it to MainService in
     * milliseconds. Example: progress 6 gives 30 minutes, so OK calls startSleepTimer(30 * 60000 =
     * 1800000). Progress 0 means off. The local seekBar shadows the activity's slider field.
     */
    public void showSleepTimerDialog() {
        try {
            LinearLayout layout = (LinearLayout) LayoutInflater.from(ActivityAllFolders.this).inflate(R.layout.layout_sleep_timer_dialog, null);
            final TextView text = (TextView) layout.findViewById(R.id.value_txt);
            final SeekBar seekBar = (SeekBar) layout.findViewById(R.id.seek_bar);
            sleepTimerMinutes = 0;
            text.setText(String.valueOf(getString(R.string.off)));
            seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    // Both callbacks apply the same mapping, so the label follows the drag and
                    // ends at the released value.
                    sleepTimerMinutes = (seekBar.getProgress() * 5);
                    if(sleepTimerMinutes == 0) {
                        text.setText(String.valueOf(getString(R.string.off)));
                    } else {
                        text.setText(String.format(Locale.getDefault(), getString(R.string.this_many_minutes), sleepTimerMinutes));
                    }
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    sleepTimerMinutes = (seekBar.getProgress() * 5);
                    if(sleepTimerMinutes == 0) {
                        text.setText(String.valueOf(getString(R.string.off)));
                    } else {
                        text.setText(String.format(Locale.getDefault(), getString(R.string.this_many_minutes), sleepTimerMinutes));
                    }
                }
            });
            AlertDialog.Builder dialog = new AlertDialog.Builder(ActivityAllFolders.this);
            dialog.setView(layout);
            dialog.setCancelable(false);
            dialog.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The long literal makes the multiplication run in long arithmetic rather than
                    // int.
                    mainService.startSleepTimer(sleepTimerMinutes * 60000L);
                    try {
                        if(sleepTimerMinutes != 0) {
                            mainService.showToast(getApplicationContext(), String.format(Locale.getDefault(), getString(R.string.music_will_stop_after_this_many_minutes), sleepTimerMinutes), Toast.LENGTH_SHORT);
                        } else {
                            mainService.showToast(getApplicationContext(), getString(R.string.sleep_timer_is_off), Toast.LENGTH_SHORT);
                        }
                    } catch (Exception e) {
                    }
                    dialog.cancel();
                }
            });
            dialog.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            });
            dialog.show();
        } catch (Exception e){
        }
    }
    public void queueButtonClicked(View view) {
        try {
            startActivity(new Intent(getApplicationContext(), ActivityPlayingQueue.class));
        } catch (Exception e) {
        }
    }
    /**
     * Asks MainService to close the app; with no bound service nothing happens.
     */
    public void exitButtonClicked(View view) {
        try {
            if (mainServiceBound) {
                mainService.closeApp();
            }
        } catch (Exception e) {
        }
    }
    public void settingsMiscellaneousButtonClicked(View view) {
        try {
            startActivity(new Intent(getApplicationContext(), ActivitySettingsMiscellaneous.class));
        } catch (Exception e) {
        }
    }
    public void backButtonClicked(View view) {
        finish();
    }
    /**
     * Shows the main menu as a dialog; each row runs its action and then cancels mainMenuDialog.
     * That field is assigned when show returns, before any row can be clicked. Unlike the popup
     * version, this menu has no sleep timer row.
     */
    public void menuButtonClicked(View view) {
        try {
            LinearLayout layout_mainMenu = (LinearLayout) LayoutInflater.from(ActivityAllFolders.this).inflate(R.layout.layout_dialog_menu_main, null);

            LinearLayout sort = (LinearLayout) layout_mainMenu.findViewById(R.id.sort);
            LinearLayout view_as = (LinearLayout) layout_mainMenu.findViewById(R.id.view_as);
            LinearLayout list_options = (LinearLayout) layout_mainMenu.findViewById(R.id.list_options);
            LinearLayout refresh = (LinearLayout) layout_mainMenu.findViewById(R.id.refresh);
            LinearLayout equalizer = (LinearLayout) layout_mainMenu.findViewById(R.id.equalizer);
            LinearLayout search = (LinearLayout) layout_mainMenu.findViewById(R.id.search);
            LinearLayout queue = (LinearLayout) layout_mainMenu.findViewById(R.id.queue);
            LinearLayout settings = (LinearLayout) layout_mainMenu.findViewById(R.id.settings);
            LinearLayout quit = (LinearLayout) layout_mainMenu.findViewById(R.id.quit);

            sort.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    sortButtonClicked(null);
                    mainMenuDialog.cancel();
                }
            });

            view_as.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    viewAsButtonClicked(null);
                    mainMenuDialog.cancel();
                }
            });

            list_options.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listOptionsButtonClicked(null);
                    mainMenuDialog.cancel();
                }
            });

            refresh.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    refreshButtonClicked(null);
                    mainMenuDialog.cancel();
                }
            });

            equalizer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    eqButtonClicked(null);
                    mainMenuDialog.cancel();
                }
            });

            search.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    searchButtonClicked(null);
                    mainMenuDialog.cancel();
                }
            });

            queue.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    queueButtonClicked(null);
                    mainMenuDialog.cancel();
                }
            });

            settings.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    settingsButtonClicked(null);
                    mainMenuDialog.cancel();
                }
            });

            quit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    exitButtonClicked(null);
                    mainMenuDialog.cancel();
                }
            });

            AlertDialog.Builder dialog_mainMenu = new AlertDialog.Builder(ActivityAllFolders.this);
            dialog_mainMenu.setView(layout_mainMenu);
            mainMenuDialog = dialog_mainMenu.show();
        } catch (Exception e){
        }
    }
    /**
     * Popup variant of the main menu built from R.menu.menu_main; PopupMenu closes itself on a
     * click, so the actions need no explicit dismiss.
     */
    public void menuButtonPopupClicked(View view) {
        try {
            PopupMenu popupMenu = new PopupMenu(ActivityAllFolders.this, view);
            getMenuInflater().inflate(R.menu.menu_main, popupMenu.getMenu());
            popupMenu.show();
            popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    try {
                        if (item.getItemId() == R.id.sort) {
                            sortButtonClicked(null);
                        } else if (item.getItemId() == R.id.view_as) {
                            viewAsButtonClicked(null);
                        } else if (item.getItemId() == R.id.list_options) {
                            listOptionsButtonClicked(null);
                        } else if (item.getItemId() == R.id.refresh) {
                            refreshButtonClicked(null);
                        } else if (item.getItemId() == R.id.search) {
                            searchButtonClicked(null);
                        } else if (item.getItemId() == R.id.sleep_timer) {
                            sleepTimerButtonClicked(null);
                        } else if (item.getItemId() == R.id.queue) {
                            queueButtonClicked(null);
                        } else if (item.getItemId() == R.id.equalizer) {
                            eqButtonClicked(null);
                        } else if (item.getItemId() == R.id.settings) {
                            settingsButtonClicked(null);
                        } else if (item.getItemId() == R.id.exit) {
                            exitButtonClicked(null);
                        }
                    } catch (Exception e) {
                    }
                    return true;
                }
            });
        } catch (Exception e) {
        }
    }
    public void settingsLyricsButtonClicked(View view) {
        try {
            startActivity(new Intent(getApplicationContext(), ActivitySettingsLyrics.class));
        } catch (Exception e) {
        }
    }
    public void settingsArtistImagesButtonClicked(View view) {
        try {
            startActivity(new Intent(getApplicationContext(), ActivitySettingsArtistImages.class));
        } catch (Exception e) {
        }
    }
    public void settingsAlbumArtsButtonClicked(View view) {
        try {
            startActivity(new Intent(getApplicationContext(), ActivitySettingsAlbumArts.class));
        } catch (Exception e) {
        }
    }
    public void settingsTagsButtonClicked(View view) {
        try {
            startActivity(new Intent(getApplicationContext(), ActivitySettingsTags.class));
        } catch (Exception e) {
        }
    }
    public void settingsBluetoothAndHeadphonesButtonClicked(View view) {
        try {
            startActivity(new Intent(getApplicationContext(), ActivitySettingsBluetoothAndHeadphones.class));
        } catch (Exception e) {
        }
    }
    public void settingsAudioAndPlaybackButtonClicked(View view) {
        try {
            startActivity(new Intent(getApplicationContext(), ActivitySettingsAudioAndPlayback.class));
        } catch (Exception e) {
        }
    }
    public void settingsLibraryAndDatabaseButtonClicked(View view) {
        try {
            startActivity(new Intent(getApplicationContext(), ActivitySettingsLibraryAndDatabase.class));
        } catch (Exception e) {
        }
    }
    public void settingsPlaybackTabButtonClicked(View view) {
        try {
            startActivity(new Intent(getApplicationContext(), ActivitySettingsInterfacePlaybackTab.class));
        } catch (Exception e) {
        }
    }
    public void settingsTabsAndListsButtonClicked(View view) {
        try {
            startActivity(new Intent(getApplicationContext(), ActivitySettingsInterfaceTabsAndLists.class));
        } catch (Exception e) {
        }
    }
    public void settingsGeneralUIButtonClicked(View view) {
        try {
            startActivity(new Intent(getApplicationContext(), ActivitySettingsInterfaceGeneral.class));
        } catch (Exception e) {
        }
    }
    public void settingsButtonClicked(View view) {
        try {
            Intent i = new Intent(getApplicationContext(), ActivitySettings.class);
            try {
                i.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            } catch (Exception e) {
            }
            startActivity(i);
        } catch (Exception e) {
        }
    }
    /**
     * Starts a library reload and blocks the screen; the dialog stays until MainService reports
     * back through onRepeatChanged, which rebuilds the list and dismisses it.
     */
    public void refreshButtonClicked(View view) {
        try {
            mainService.reloadLibrary();
            showLoadingDialog();
        } catch (Exception e) {
        }
    }
    /**
     * Not cancelable, so only dismissLoadingDialog closes it; the last dialog shown is kept in
     * loadingDialog for that purpose.
     */
    public void showLoadingDialog() {
        try {
            LinearLayout layout = (LinearLayout) LayoutInflater.from(ActivityAllFolders.this).inflate(R.layout.layout_loading_media_files, null);
            AlertDialog.Builder dialog = new AlertDialog.Builder(ActivityAllFolders.this);
            dialog.setView(layout);
            dialog.setCancelable(false);
            loadingDialog = dialog.show();
        } catch (Exception e){
        }
    }
    /**
     * Creates a playlist from the given ids under the typed name; the name is trimmed, and a blank
     * name shows a toast instead of creating anything.
     */
    public void showCreatePlaylistDialog(ArrayList songIds) {
        try {
            LinearLayout layout = (LinearLayout) LayoutInflater.from(ActivityAllFolders.this).inflate(R.layout.layout_dialog_create_playlist, null);
            final EditText editText = (EditText) layout.findViewById(R.id.edit_text);
            AlertDialog.Builder dialog = new AlertDialog.Builder(ActivityAllFolders.this);
            dialog.setView(layout);
            dialog.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    String str = editText.getText().toString().trim();
                    if (!str.isEmpty()) {
                        mainService.createPlaylistWithSongs(songIds, str);
                    } else {
                        try {
                            mainService.showToast(getApplicationContext(), getString(R.string.empty_name), Toast.LENGTH_SHORT);
                        } catch (Exception e) {
                        }
                    }
                    dialog.cancel();
                }
            });
            dialog.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            });
            dialog.show();
        } catch (Exception e){
        }
    }
    /**
     * Same guard as the other list menus: an empty list gives a toast, and the dialog opens only
     * on page 0.
     */
    public void viewAsButtonClicked(View view) {
        try {
            if (folders.size() == 0) {
                mainService.showToast(getApplicationContext(), getString(R.string.empty_list), Toast.LENGTH_SHORT);
                return;
            }
            if (viewPager.getCurrentItem() == 0) {
                showListTypeDialog();
            }
        } catch (Exception e) {
        }
    }
    /**
     * Sorting is offered only when there are folders to sort, and only for page 0, the sole page.
     */
    public void sortButtonClicked(View view) {
        try {
            if (folders.size() == 0) {
                mainService.showToast(getApplicationContext(), getString(R.string.empty_list), Toast.LENGTH_SHORT);
                return;
            }
            if (viewPager.getCurrentItem() == 0) {
                showSortDialog();
            }
        } catch (Exception e) {
        }
    }
    /**
     * Preselects the stored list type; its radio buttons are children 0, 2, 4 and 6 of the group.
     * The dialog is not cancelable and has only OK, which stores the choice and rebuilds the list
     * so getPageView can swap between list and grid.
     */
    public void showListTypeDialog() {
        try {
            LinearLayout layout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.chooser_list_type, null);
            final RadioGroup chooser = layout.findViewById(R.id.chooser);
            int listType = mainService.getFoldersListType();
            if(listType==1) {
                ((RadioButton) chooser.getChildAt(0)).setChecked(true);
            } else if(listType==2) {
                ((RadioButton) chooser.getChildAt(2)).setChecked(true);
            } else if(listType==3) {
                ((RadioButton) chooser.getChildAt(4)).setChecked(true);
            } else if(listType==4) {
                ((RadioButton) chooser.getChildAt(6)).setChecked(true);
            }
            AlertDialog.Builder dialog = new AlertDialog.Builder(this);
            dialog.setView(layout);
            dialog.setCancelable(false);
            dialog.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    int checkedRadioButtonId = chooser.getCheckedRadioButtonId();
                    if (checkedRadioButtonId == R.id.list_type_1) {
                        setListType(1);
                    } else if (checkedRadioButtonId == R.id.list_type_2) {
                        setListType(2);
                    } else if (checkedRadioButtonId == R.id.list_type_3) {
                        setListType(3);
                    } else if (checkedRadioButtonId == R.id.list_type_4) {
                        setListType(4);
                    }
                    dialog.cancel();
                    refreshFolderList();
                }
            });
            dialog.show();
        } catch (Exception e) {
        }
    }
    /**
     * One radio button per sort key, shared by both directions: the positive button stores the
     * plain key and the negative button the "_inverse" key. Example: choosing duration and
     * pressing the descending button stores "duration_inverse". With no button checked, the order
     * is left unchanged but the list is still rebuilt.
     */
    public void showSortDialog() {
        try {
            LinearLayout layout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.chooser_sort_folders, null);
            final RadioGroup chooser = layout.findViewById(R.id.chooser);
            String orderedBy = mainService.getSortFolders();
            // Both directions of a key check the same button, so the dialog shows the key but not
            // the stored direction.
            if (orderedBy.equals("name") || orderedBy.equals("name_inverse")) {
                ((RadioButton) chooser.getChildAt(0)).setChecked(true);
            } else if (orderedBy.equals("path") || orderedBy.equals("path_inverse")) {
                ((RadioButton) chooser.getChildAt(2)).setChecked(true);
            } else if (orderedBy.equals("date") || orderedBy.equals("date_inverse")) {
                ((RadioButton) chooser.getChildAt(4)).setChecked(true);
            } else if (orderedBy.equals("year") || orderedBy.equals("year_inverse")) {
                ((RadioButton) chooser.getChildAt(6)).setChecked(true);
            } else if (orderedBy.equals("duration") || orderedBy.equals("duration_inverse")) {
                ((RadioButton) chooser.getChildAt(8)).setChecked(true);
            } else if (orderedBy.equals("tracks_count") || orderedBy.equals("tracks_count_inverse")) {
                ((RadioButton) chooser.getChildAt(10)).setChecked(true);
            } else if (orderedBy.equals("albums_count") || orderedBy.equals("albums_count_inverse")) {
                ((RadioButton) chooser.getChildAt(12)).setChecked(true);
            }
            AlertDialog.Builder dialog = new AlertDialog.Builder(this);
            dialog.setView(layout);
            dialog.setCancelable(false);
            dialog.setPositiveButton(getResources().getString(R.string.ascending), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    int checkedRadioButtonId = chooser.getCheckedRadioButtonId();
                    if (checkedRadioButtonId == R.id.name) {
                        setSortOrder("name");
                    } else if (checkedRadioButtonId == R.id.path) {
                        setSortOrder("path");
                    } else if (checkedRadioButtonId == R.id.date) {
                        setSortOrder("date");
                    } else if (checkedRadioButtonId == R.id.year) {
                        setSortOrder("year");
                    } else if (checkedRadioButtonId == R.id.duration) {
                        setSortOrder("duration");
                    } else if (checkedRadioButtonId == R.id.tracks_count) {
                        setSortOrder("tracks_count");
                    } else if (checkedRadioButtonId == R.id.albums_count) {
                        setSortOrder("albums_count");
                    }
                    dialog.cancel();
                    refreshFolderList();
                }
            });
            dialog.setNegativeButton(getResources().getString(R.string.descending), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    int checkedRadioButtonId = chooser.getCheckedRadioButtonId();
                    if (checkedRadioButtonId == R.id.name) {
                        setSortOrder("name_inverse");
                    } else if (checkedRadioButtonId == R.id.path) {
                        setSortOrder("path_inverse");
                    } else if (checkedRadioButtonId == R.id.date) {
                        setSortOrder("date_inverse");
                    } else if (checkedRadioButtonId == R.id.year) {
                        setSortOrder("year_inverse");
                    } else if (checkedRadioButtonId == R.id.duration) {
                        setSortOrder("duration_inverse");
                    } else if (checkedRadioButtonId == R.id.tracks_count) {
                        setSortOrder("tracks_count_inverse");
                    } else if (checkedRadioButtonId == R.id.albums_count) {
                        setSortOrder("albums_count_inverse");
                    }
                    dialog.cancel();
                    refreshFolderList();
                }
            });
            dialog.show();
        } catch (Exception e){
        }
    }
    /**
     * Only stores the order; refreshFolderList reads it back with getSortFolders when rebuilding.
     */
    public void setSortOrder(String sortOrderType) {
        try {
            mainService.setSortFolders(sortOrderType);
        } catch (Exception e){
        }
    }
    public void openPlayer() {
        try {
            Intent i = new Intent(getApplicationContext(), ActivityPlayer.class);
            try {
                i.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            } catch (Exception e) {
            }
            startActivity(i);
        } catch (Exception e) {
        }
    }

    public void searchButtonClicked(View view) {
        try {
            Intent i = new Intent(getApplicationContext(), ActivitySearch.class);
            try {
                i.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            } catch (Exception e) {
            }
            startActivity(i);
        } catch (Exception e) {
        }
    }

    /**
     * Left and right swipes and swipes down on the bottom bar do nothing; only a swipe up acts,
     * opening the player like a tap.
     */
    public void onSwipeLeft() {
    }
    public void onSwipeRight() {
    }
    public void onSwipeUp() {
        try {
            bottomClicked(null);
        } catch (Exception e) {

        }
    }
    public void onSwipeDown() {
    }
    /**
     * Colors the status and navigation bars and sets the window background chosen by themeIndex;
     * an index outside the three drawables throws and leaves the background unchanged.
     */
    public void applyWindowTheme(Activity activity) {
        try {
            Window window = activity.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(activity.getResources().getColor(R.color.topStatusBarColorMax));
            window.setNavigationBarColor(activity.getResources().getColor(R.color.bottomNavColorMax));
            window.setBackgroundDrawableResource(backgroundDrawables[themeIndex]);
        } catch (Exception e){
        }
    }
    /**
     * Linear search by tag, the full directory path, returning the first match or null, which is
     * the signal refreshFolderList uses to create a new folder.
     */
    public LabeledSession findFolderByPath(String path) {
        for (int i = 0; i < folders.size(); i++) {
            if (path.equals(((LabeledSession) folders.get(i)).getTag())) {
                return (LabeledSession) folders.get(i);
            }
        }
        return null;
    }
    /**
     * Returns the text after the last slash. Example: "/music/rock" gives "rock"; with no slash
     * lastIndexOf returns -1, so the whole string comes back.
     */
    public String getFileName(String filePath) {
        try {
            return filePath.substring(filePath.lastIndexOf("/") + 1);
        } catch (Exception e) {
            return "";
        }
    }
    /**
     * Returns the text before the last slash. Example: "/music/rock/a.mp3" gives "/music/rock",
     * and "/a.mp3" gives "". With no slash, substring(0, -1) throws and "" is returned, so such
     * files are grouped under an empty path.
     */
    public String getParentFolderPath(String filePath) {
        try {
            return filePath.substring(0, filePath.lastIndexOf("/"));
        } catch (Exception e) {
            return "";
        }
    }
    /**
     * Dialog version of the folder actions; the folder path is read once from the anchor row's tag
     * and captured by every handler. Each handler ends by cancelling folderMenuDialog, which is
     * assigned when the dialog is shown. Queue actions take an id array from toIdArray, while the
     * playlist, share and delete actions take the list from songsToIds.
     */
    public void openFolderMenu(View anchor){
        try {
            String path = ((SongViewHolder)anchor.getTag()).path;
            LinearLayout layout = (LinearLayout) LayoutInflater.from(ActivityAllFolders.this).inflate(R.layout.layout_dialog_menu_folder, null);
            LinearLayout foldermenuPlay = (LinearLayout) layout.findViewById(R.id.play);
            LinearLayout foldermenuOpen = (LinearLayout) layout.findViewById(R.id.open);
            LinearLayout foldermenuEnqueueNext = (LinearLayout) layout.findViewById(R.id.enqueue_next);
            LinearLayout foldermenuEnqueueLast = (LinearLayout) layout.findViewById(R.id.enqueue_last);
            LinearLayout foldermenuAddToPlaylist = (LinearLayout) layout.findViewById(R.id.add_to_playlist);
            LinearLayout foldermenuShare = (LinearLayout) layout.findViewById(R.id.share);
            LinearLayout foldermenuDelete = (LinearLayout) layout.findViewById(R.id.delete);
            foldermenuPlay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Before playing, setRepeatMode(0) is called when getRepeatMode is 1 or 4,
                    // or when isCancelShuffleOnPlayCategory is true and the index is 3. The same reset appears in
                    // openFolderPopupMenu.
                    if(mainService.getRepeatMode() == 1 || mainService.getRepeatMode() == 4) {
                        mainService.setRepeatMode(0);
                    }
                    if(mainService.isCancelShuffleOnPlayCategory() && mainService.getRepeatMode() == 3) {
                        mainService.setRepeatMode(0);
                    }
                    mainService.playTrackNow(((Song) mainService.getSongsByFolder(path).get(0)).getId());
                    mainService.setPlaylistSource(mainService.toIdArray(mainService.getSongsByFolder(path)), path, getString(R.string.folder), false, false);
                    try {
                        mainService.showToast(getApplicationContext(), getString(R.string.playing_this_folder), Toast.LENGTH_SHORT);
                    } catch (Exception e) {
                    }
                    folderMenuDialog.cancel();
                }
            });
            foldermenuOpen.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    folderClicked(anchor);
                    folderMenuDialog.cancel();
                }
            });
            foldermenuEnqueueNext.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mainService.addAllToQueueNext(mainService.toIdArray(mainService.getSongsByFolder(path)));
                    folderMenuDialog.cancel();
                }
            });
            foldermenuEnqueueLast.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mainService.enqueueAllLast(mainService.toIdArray(mainService.getSongsByFolder(path)));
                    folderMenuDialog.cancel();
                }
            });
            foldermenuAddToPlaylist.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showPlaylistMenu(mainService.songsToIds(mainService.getSongsByFolder(path)), anchor);
                    folderMenuDialog.cancel();
                }
            });
            foldermenuShare.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    shareSongs(mainService.songsToIds(mainService.getSongsByFolder(path)));
                    folderMenuDialog.cancel();
                }
            });
            foldermenuDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    deleteSongs(mainService.songsToIds(mainService.getSongsByFolder(path)));
                    folderMenuDialog.cancel();
                }
            });
            AlertDialog.Builder dialog = new AlertDialog.Builder(ActivityAllFolders.this);
            dialog.setView(layout);
            folderMenuDialog = dialog.show();
        } catch(Exception e){

        }
    }
    /**
     * Popup version of the folder menu with the same actions and the same repeat-mode reset before
     * playing; PopupMenu closes itself after a click.
     */
    public void openFolderPopupMenu(View anchor){
        try {
            PopupMenu popupMenu = new PopupMenu(ActivityAllFolders.this, anchor);
            getMenuInflater().inflate(R.menu.menu_folder, popupMenu.getMenu());
            popupMenu.show();
            String path = ((SongViewHolder) anchor.getTag()).path;
            popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    try {
                        if (item.getItemId() == R.id.play) {
                            if (mainService.getRepeatMode() == 1 || mainService.getRepeatMode() == 4) {
                                mainService.setRepeatMode(0);
                            }
                            if (mainService.isCancelShuffleOnPlayCategory() && mainService.getRepeatMode() == 3) {
                                mainService.setRepeatMode(0);
                            }
                            mainService.playTrackNow(((Song) mainService.getSongsByFolder(path).get(0)).getId());
                            mainService.setPlaylistSource(mainService.toIdArray(mainService.getSongsByFolder(path)), path, getString(R.string.folder), false, false);
                            mainService.showToast(getApplicationContext(), getString(R.string.playing_this_folder), Toast.LENGTH_SHORT);
                        } else if (item.getItemId() == R.id.open) {
                            folderClicked(anchor);
                        } else if (item.getItemId() == R.id.play_next) {
                            mainService.addAllToQueueNext(mainService.toIdArray(mainService.getSongsByFolder(path)));
                        } else if (item.getItemId() == R.id.add_to_queue) {
                            mainService.enqueueAllLast(mainService.toIdArray(mainService.getSongsByFolder(path)));
                        } else if (item.getItemId() == R.id.add_to_playlist) {
                            showPlaylistMenu(mainService.songsToIds(mainService.getSongsByFolder(path)), anchor);
                        } else if (item.getItemId() == R.id.share) {
                            shareSongs(mainService.songsToIds(mainService.getSongsByFolder(path)));
                        } else if (item.getItemId() == R.id.delete) {
                            deleteSongs(mainService.songsToIds(mainService.getSongsByFolder(path)));
                        }
                    } catch (Exception e) {
                    }
                    return true;
                }
            });
        } catch(Exception e){

        }
    }
    /**
     * Lists the playlists from getSortedPlaylists, one row each. Each row's tag holds the playlist
     * name, which is passed to addSongsToPlaylist on click. getSortedPlaylists is called again on
     * every loop pass.
     */
    public void showPlaylistMenu(ArrayList songIds, View anchor) {
        // Builds one clickable row plus a divider for each playlist, and a "new playlist" row that
        // passes the same song ids to showCreatePlaylistDialog.
        try {
            LayoutInflater inflater = LayoutInflater.from(ActivityAllFolders.this);
            LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.layout_dialog_menu_playlists_list, null);
            LinearLayout newPlaylist = (LinearLayout) layout.findViewById(R.id.new_playlist);
            LinearLayout itemsContainer = (LinearLayout) layout.findViewById(R.id.items_container);
            newPlaylist.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showCreatePlaylistDialog(songIds);
                    playlistDialog.cancel();
                }
            });
            for(int i = 0;i<mainService.getSortedPlaylists().size();i++) {
                // Inflating with the dialog layout as parent but attachToRoot false gives the row
                // proper layout params; it is then added to itemsContainer instead.
                TextView textView = (TextView) inflater.inflate(R.layout.layout_playlist_item_text, layout, false);
                LinearLayout divider = (LinearLayout) inflater.inflate(R.layout.layout_playlist_item_divider, layout, false);
                textView.setText(((Playlist2) mainService.getSortedPlaylists().get(i)).getName());
                textView.setTag(((Playlist2) mainService.getSortedPlaylists().get(i)).getName());
                textView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        addSongsToPlaylist(songIds, (String)view.getTag());
                        playlistDialog.cancel();
                    }
                });
                itemsContainer.addView(textView);
                itemsContainer.addView(divider);
            }
            AlertDialog.Builder dialog = new AlertDialog.Builder(ActivityAllFolders.this);
            dialog.setView(layout);
            playlistDialog = dialog.show();
        } catch (Exception e){
        }
    }

    /**
     * Pager with a single page whose content is either the shared gridView or the shared listView;
     * a new instance is created by each refreshFolderList.
     */
    public class FolderPagerAdapter extends PagerAdapter {
        String [] titles;
        int pageCount;

        public FolderPagerAdapter(int pageCount, String [] titles){
            this.pageCount = pageCount;
            this.titles = titles;
        }
        /**
         * Detaching the view lets the same listView or gridView be added again by the next
         * adapter.
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            ((ViewPager) container).removeView((View) object);
        }

        @Override
        public int getCount() {
            return pageCount;
        }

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
         * The grid is used only for list type 4 with at least one folder; an empty library falls
         * back to the list, which shows the placeholder row. Positions other than 0 get null.
         */
        public View getPageView(int position) {
            if(position == 0) {
                if (mainService.getFoldersListType() == 4 && folders.size()>0) {
                    return gridView;
                } else {
                    return listView;
                }
            }
            return null;
        }
    }
}
