/*
 * Lets the user pick several tracks in one folder of a folder-tree browser and act on them
 * together: play, queue, add to a playlist, share or delete. On resume it binds a preferences
 * service, whose connection then starts and binds the main playback service. Only once the main
 * service connects does the activity read the folder path from its intent, build the rows and
 * restore the scroll position handed over by the browser. The rows show the folder's direct
 * subfolders, sorted by name, followed by its tracks, and selectedIds holds the chosen track ids
 * that every action works on. A timer polls the service to keep the now-playing bar current, and
 * the exits other than a shuffle change go through returnToFileBrowser(), which hands the scroll
 * position back and finishes.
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
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.model.Playlist2;
import app.model.PlaylistListener;
import app.model.SongViewHolder;
import app.model.Song;
import app.model.TrackRow;
import app.ui.BaseActivity;
import app.ui.FileListAdapter;
import app.ui.MediaUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Registered as a PlaylistListener with the main service once it is bound, and removed again in
 * onDestroy(); the listener callbacks below react to changes reported by the service.
 */
public class ActivityMultiSelectHFiles extends BaseActivity implements PlaylistListener {

    Intent mainServiceIntent;
    Intent prefsServiceIntent;
    boolean mainServiceBound = false;
    boolean prefsServiceBound = false;
    /**
     * Null until mainServiceConnection connects; most calls on it sit in try blocks, so code that
     * runs earlier, such as the first timer ticks, fails quietly instead of crashing.
     */
    MainService mainService;
    PreferencesService preferencesService;
    boolean pendingRefresh = false;
    AlertDialog menuDialog;
    AlertDialog playlistDialog;
    boolean isPlaying = false;
    /**
     * The timer refreshes the now-playing bar whenever the service's current id differs from this
     * value, which starts at -2; isCurrentTrack() also compares against it.
     */
    long currentTrackId = -2;
    Timer timer;
    Handler handler;
    TimerTask timerTask;
    /**
     * Boxed Long ids of the selected tracks; syncSelectedIds() puts them back into trackItems
     * order after each tap.
     */
    ArrayList selectedIds;
    LayoutInflater layoutInflater;
    TextView headerText;
    TextView selectCountText;
    Parcelable listState;
    Parcelable gridState;
    ViewPager viewPager;
    /**
     * Song objects of the current folder from getSongsByFolder(); all selection helpers index this
     * list, and its size is the total in the "n / total" counter.
     */
    ArrayList trackItems;
    /**
     * Adapter rows: subfolder TrackRows first, then one TrackRow per track in trackItems, so list
     * positions do not match trackItems indexes when the folder has subfolders.
     */
    ArrayList displayItems;
    FileListAdapter trackAdapter;
    TracksPagerAdapter pagerAdapter;
    SharedPreferences settings;
    String language;
    /**
     * The last* fields hold the settings read in onCreate(); applyPreferences() compares fresh
     * values against them to decide whether to recreate the activity.
     */
    String lastLanguage;
    int appFont, lastAppFont;
    int appTextSize, lastAppTextSize;
    int themeIndex = 0;
    int lastThemeIndex = 0;
    int backgroundIndex = 0;
    int themeColorLight = 0;
    int lastThemeColorLight = 0;
    int themeColorDark = 0;
    int lastThemeColorDark = 0;
    boolean amoledInDayNight, lastAmoledInDayNight;
    float dayStartTime, lastDayStartTime;
    float dayEndTime, lastDayEndTime;
    LinearLayout rootLayout, headerLayout, footerLayout;
    ListView listView;
    GridView gridView;
    ImageView albumArtImage;
    TextView songNameText, artistNameText;
    ImageView playPauseImage;
    ArrayList trackList;
    /**
     * Folder being shown, read from the "folder_path" extra when the main service connects; it
     * filters subfolders, loads tracks, labels the playlist source and is handed back to the
     * browser.
     */
    String folderPath = "";
    /**
     * Distinct parent folders of all library tracks, rebuilt by refreshAdapters().
     */
    ArrayList trackFolderPaths;
    /**
     * The folders in trackFolderPaths plus every ancestor of each, each path listed once.
     */
    ArrayList folderPaths;
    ArrayList folderItems;
    /**
     * Ids sent in the last delete request, kept until the system's answer arrives in
     * onActivityResult().
     */
    ArrayList pendingDeleteIds;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Theme, locale, font and text size are applied before super.onCreate() and
        // setContentView() so the inflated views use them; a failure here keeps the defaults and
        // the screen still builds.
        try {
            settings = this.getApplicationContext().getSharedPreferences("my_settings", MODE_PRIVATE);
            language = settings.getString("language", "system");
            lastLanguage = language;
            appFont = settings.getInt("app_font", 0);
            lastAppFont = appFont;
            appTextSize = settings.getInt("app_text_size", 100);
            lastAppTextSize = appTextSize;
            themeIndex = settings.getInt("theme", 0);
            lastThemeIndex = themeIndex;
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
            // The returned index picks the entry of backgrounds used by applyWindowTheme(); it is
            // computed only here, so a later theme change takes effect through recreate().
            backgroundIndex = MediaUtils.applyAutoTheme(ActivityMultiSelectHFiles.this, themeIndex, dayStartTime, dayEndTime, themeColorLight, themeColorDark, amoledInDayNight);
            MediaUtils.setAppLocale(this, language);
            MediaUtils.applyFontStyle(this, appFont);
            MediaUtils.applyTextSizeStyle(this, appTextSize);
        } catch (Exception ignored) {
        }

        super.onCreate(savedInstanceState);

        setContentView(power.amp.musicplayer.pi.audioplayer.R.layout.activity_multi_select_h_files);
        rootLayout = findViewById(power.amp.musicplayer.pi.audioplayer.R.id.root);
        headerLayout = findViewById(power.amp.musicplayer.pi.audioplayer.R.id.header);
        footerLayout = findViewById(power.amp.musicplayer.pi.audioplayer.R.id.bottom);
        headerText = findViewById(power.amp.musicplayer.pi.audioplayer.R.id.header_txt);
        selectCountText = findViewById(power.amp.musicplayer.pi.audioplayer.R.id.select_count_txt);
        layoutInflater = LayoutInflater.from(this);
        // Both views are inflated without a parent; TracksPagerAdapter adds one of them to the
        // pager as its only page.
        listView = (ListView) layoutInflater.inflate(power.amp.musicplayer.pi.audioplayer.R.layout.listview, null);
        gridView = (GridView) layoutInflater.inflate(power.amp.musicplayer.pi.audioplayer.R.layout.gridview_small, null);
        viewPager = findViewById(power.amp.musicplayer.pi.audioplayer.R.id.viewpager);

        try {
            selectedIds = new ArrayList();
        } catch (Exception ignored) {
        }

        albumArtImage = findViewById(power.amp.musicplayer.pi.audioplayer.R.id.album_art);
        songNameText = findViewById(power.amp.musicplayer.pi.audioplayer.R.id.song_name);
        artistNameText = findViewById(power.amp.musicplayer.pi.audioplayer.R.id.artist_name);
        playPauseImage = findViewById(power.amp.musicplayer.pi.audioplayer.R.id.play_pause);

        timer = new Timer();
        handler = new Handler();

        // The TimerTask runs on the timer's own thread, so it posts its work to handler, created
        // on the main thread in onCreate(), and touches views only there.
        timerTask = new TimerTask() {
            @Override
            public void run() {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // The play/pause image is swapped only when the playing state flips,
                            // not on every tick.
                            if (isPlaying != mainService.isPlaybackActive()) {
                                isPlaying = mainService.isPlaybackActive();
                                if (isPlaying) {
                                    playPauseImage.setImageResource(power.amp.musicplayer.pi.audioplayer.R.drawable.pause_1);
                                } else {
                                    playPauseImage.setImageResource(power.amp.musicplayer.pi.audioplayer.R.drawable.play_1);
                                }
                            }
                        } catch (Exception ignored) {
                        }
                        try {
                            // A changed track id refreshes title, artist and album art, and
                            // notifies the adapter so rows that depend on the playing track
                            // redraw.
                            if (currentTrackId != mainService.getCurrentTrackId()) {
                                currentTrackId = mainService.getCurrentTrackId();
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

        // First run after 100 ms, then every 200 ms until onDestroy() cancels the timer.
        timer.schedule(timerTask, 100, 200);
    }

    @Override
    public void onBackPressed() {
        // Back leaves through returnToFileBrowser() so the browser receives the scroll position
        // and folder path.
        returnToFileBrowser();
    }

    @Override
    public void onDestroy() {
        // The listener is removed before unbinding so the service no longer holds this activity
        // among its listeners.
        try {
            if (mainServiceBound) {
                mainService.removeListener(this);
                unbindService(mainServiceConnection);
                mainServiceBound = false;
            }
            if (prefsServiceBound) {
                unbindService(prefsServiceConnection);
                prefsServiceBound = false;
            }
        } catch (Exception ignored) {
        }

        try {
            timer.cancel();
        } catch (Exception ignored) {
        }

        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        try {
            // Replacing the stored intent lets restoreScrollState() read the extras of the newest
            // launch rather than the first one.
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
            // Binding starts with the preferences service; its connection then binds the main
            // service, so refreshAdapters() runs with preferencesService already set. The flag 1
            // is Context.BIND_AUTO_CREATE.
            if (!mainServiceBound) {
                prefsServiceIntent = new Intent(this, PreferencesService.class);
                startForegroundService(prefsServiceIntent);
                prefsServiceBound = bindService(prefsServiceIntent, prefsServiceConnection, 1);
            }
        } catch (Exception ignored) {
        }
        // Re-reads the settings on every resume and recreates the activity if any of them changed.
        applyPreferences();
        // On later resumes the services are already bound, so scroll extras from a new intent are
        // applied here instead of in the connection callback.
        if (mainServiceBound) {
            restoreScrollState();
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

    @Override
    public void onShuffleChanged(boolean isShuffle) {
        // A shuffle change reported by the service closes the screen with finish() alone, without
        // handing state back through returnToFileBrowser().
        finish();
    }

    @Override
    public void onSortChanged(String sortSetting) {

    }

    @Override
    public void onRepeatChanged(boolean isRepeat) {
        refreshAdapters();
    }

    @Override
    public void onLoopChanged(boolean isLoop) {
        updateBarVisibility();
    }

    ServiceConnection mainServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            try {
                // The cast expects the main service's in-process LocalBinder; if it fails,
                // mainService stays null and later calls fail inside their try blocks.
                MainService.LocalBinder binder = (MainService.LocalBinder) service;
                mainService = binder.getService();
                mainServiceBound = true;
                mainService.addListener(ActivityMultiSelectHFiles.this);
            } catch (Exception ignored) {
            }

            try {
                // The folder path is read here, after binding, because refreshAdapters() below
                // needs both the path and the service; the header shows it with a trailing slash,
                // e.g. "/m/a/".
                folderPath = getIntent().getStringExtra("folder_path");
                headerText.setText(String.format("%s", folderPath + "/"));
            } catch (Exception ignored) {
            }
            // Order matters: rows must exist before restoreScrollState() selects a position in
            // them and notifies trackAdapter.
            updateBarVisibility();
            refreshAdapters();
            restoreScrollState();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Only the flag is reset; mainService keeps its old reference.
            mainServiceBound = false;
        }
    };

    ServiceConnection prefsServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            try {
                PreferencesService.LocalBinder binder = (PreferencesService.LocalBinder) service;
                preferencesService = binder.getService();
                prefsServiceBound = true;
            } catch (Exception ignored) {
            }
            try {
                mainServiceIntent = new Intent(getApplicationContext(), MainService.class);
                startForegroundService(mainServiceIntent);
                bindService(mainServiceIntent, mainServiceConnection, 1);
            } catch (Exception ignored) {
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            prefsServiceBound = false;
        }
    };

    public void restoreScrollState() {
        try {
            // Reads the browser's hand-over extras: "tmp1" is the first visible position, "tmp2"
            // its top offset, "tmp3" a track id to add to the selection. All are removed at once,
            // so a later onResume() neither scrolls back nor re-adds the id.
            int index = getIntent().getIntExtra("tmp1", -1);
            int top = getIntent().getIntExtra("tmp2", -1);
            getIntent().getParcelableExtra("tmp5");
            long addId = getIntent().getLongExtra("tmp3", -1);
            getIntent().removeExtra("tmp1");
            getIntent().removeExtra("tmp2");
            getIntent().removeExtra("tmp3");
            getIntent().removeExtra("tmp5");
            getIntent().removeExtra("intent_extra");

            // -1 means no position was passed. List type 4 shows the grid, where only the position
            // is restored; the list also gets the top offset.
            if (index != -1) {
                if (mainService.getFilesListType() == 4) {
                    gridView.setSelection(index);
                } else {
                    listView.setSelectionFromTop(index, top);
                }
            }
            // A "tmp3" id is appended to the selection as it stands, unless it is already in the
            // list.
            if (addId != -1 && !isSelected(addId)) {
                selectedIds.add(addId);
                trackAdapter.notifyDataSetChanged();
                selectCountText.setText(String.format(Locale.getDefault(), "%d / %d", selectedIds.size(), trackItems.size()));
            }
        } catch (Exception ignored) {
        }
    }

    public void updateBarVisibility() {
        try {
            // The extended header bar setting shows the extended header and its divider and hides the bottom margin.
            // Floating buttons appear only with the extended header bar off and only when the list setting
            // allows.
            findViewById(power.amp.musicplayer.pi.audioplayer.R.id.extended_header_bar).setVisibility(mainService.isShowExtendedHeaderBar() ? View.VISIBLE : View.GONE);
            findViewById(power.amp.musicplayer.pi.audioplayer.R.id.header_2_divider).setVisibility(mainService.isShowExtendedHeaderBar() ? View.VISIBLE : View.GONE);
            findViewById(power.amp.musicplayer.pi.audioplayer.R.id.header_margin_bottom).setVisibility(mainService.isShowExtendedHeaderBar() ? View.GONE : View.VISIBLE);
            findViewById(power.amp.musicplayer.pi.audioplayer.R.id.extended_bottom_bar).setVisibility(mainService.isShowExtendedBottomBar() ? View.VISIBLE : View.GONE);
            findViewById(power.amp.musicplayer.pi.audioplayer.R.id.floating_buttons_container).setVisibility(!mainService.isShowExtendedHeaderBar() && mainService.isShowFloatingButtonsInLists() ? View.VISIBLE : View.GONE);
            findViewById(power.amp.musicplayer.pi.audioplayer.R.id.bottom_1_divider).setVisibility(mainService.isShowExtendedBottomBar() ? View.VISIBLE : View.GONE);
        } catch (Exception ignored) {
        }
    }

    public void applyWindowTheme(Activity activity) {
        try {
            Window window = activity.getWindow();
            // Drawing the system bar backgrounds is needed for the status and navigation bar
            // colors to apply; an index outside backgrounds throws and the catch keeps the
            // previous window background.
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(activity.getResources().getColor(power.amp.musicplayer.pi.audioplayer.R.color.topStatusBarColorMax));
            window.setNavigationBarColor(activity.getResources().getColor(power.amp.musicplayer.pi.audioplayer.R.color.bottomNavColorMax));
            window.setBackgroundDrawableResource(backgrounds[backgroundIndex]);
        } catch (Exception ignored) {
        }
    }

    /**
     * Indexed by backgroundIndex from applyAutoTheme(); only indexes 0 to 2 are valid.
     */
    int[] backgrounds = {power.amp.musicplayer.pi.audioplayer.R.drawable.z_bk_1,
            power.amp.musicplayer.pi.audioplayer.R.drawable.z_bk_2,
            power.amp.musicplayer.pi.audioplayer.R.drawable.z_bk_3};

    public void backButtonClicked(View view) {
        returnToFileBrowser();
    }

    public void prevButtonClicked(View view) {
        try {
            mainService.skipBackOrPrevious();
        } catch (Exception ignored) {
        }
    }

    public void playPauseButtonClicked(View view) {
        try {
            // Acts on the isPlaying copy kept by the timer, so a tap within one 200 ms tick of a
            // state change uses the previous state.
            if (isPlaying) {
                mainService.pauseOrStopPlayback();
            } else {
                mainService.resumePlayback();
            }
        } catch (Exception ignored) {
        }
    }

    public void nextButtonClicked(View view) {
        try {
            mainService.playNext();
        } catch (Exception ignored) {
        }
    }

    public void shuffleButtonClicked(View view) {
        try {
            // Plays one randomly chosen selected track first, then hands the whole selection, in
            // selection order, to the service as a folder source and sets repeat mode 3 before
            // leaving. With 4 tracks selected, nextInt(4) picks an index from 0 to 3.
            if (selectedIds.size() > 0) {
                long[] trackIds = new long[selectedIds.size()];
                for (int i = 0; i < selectedIds.size(); i++) {
                    trackIds[i] = (long) selectedIds.get(i);
                }
                Random rnd = new Random();
                long firstId = (long) selectedIds.get(rnd.nextInt(selectedIds.size()));
                mainService.playTrackNow(firstId);
                mainService.setPlaylistSource(trackIds, folderPath, getString(power.amp.musicplayer.pi.audioplayer.R.string.folder), false, true);
                mainService.setRepeatMode(3);
                returnToFileBrowser();
            } else {
                mainService.showToast(getApplicationContext(), getResources().getString(power.amp.musicplayer.pi.audioplayer.R.string.no_track_selected), Toast.LENGTH_SHORT);
            }
        } catch (Exception ignored) {
        }
    }

    public void menuButtonClicked(View view) {
        try {
            // Each row runs one selection action and then cancels menuDialog, which is assigned
            // from builder.show() below before any row can be tapped.
            LinearLayout contentView = (LinearLayout) LayoutInflater.from(this).inflate(power.amp.musicplayer.pi.audioplayer.R.layout.layout_dialog_menu_multi_select_tracks, null);

            LinearLayout play = (LinearLayout) contentView.findViewById(power.amp.musicplayer.pi.audioplayer.R.id.play);
            LinearLayout insert = (LinearLayout) contentView.findViewById(power.amp.musicplayer.pi.audioplayer.R.id.enqueue_next);
            LinearLayout add = (LinearLayout) contentView.findViewById(power.amp.musicplayer.pi.audioplayer.R.id.enqueue_last);
            LinearLayout playlist = (LinearLayout) contentView.findViewById(power.amp.musicplayer.pi.audioplayer.R.id.add_to_playlist);
            LinearLayout share = (LinearLayout) contentView.findViewById(power.amp.musicplayer.pi.audioplayer.R.id.share);
            LinearLayout delete = (LinearLayout) contentView.findViewById(power.amp.musicplayer.pi.audioplayer.R.id.delete);
            LinearLayout selectAll = (LinearLayout) contentView.findViewById(power.amp.musicplayer.pi.audioplayer.R.id.select_all);
            LinearLayout selectNone = (LinearLayout) contentView.findViewById(power.amp.musicplayer.pi.audioplayer.R.id.deselect_all);
            LinearLayout selectRange = (LinearLayout) contentView.findViewById(power.amp.musicplayer.pi.audioplayer.R.id.select_range);
            LinearLayout selectInverse = (LinearLayout) contentView.findViewById(power.amp.musicplayer.pi.audioplayer.R.id.select_inverse);

            play.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    playSelectedItems(null);
                    menuDialog.cancel();
                }
            });
            insert.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    playSelectedItemsNext(null);
                    menuDialog.cancel();
                }
            });
            add.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    addSelectedItemsToQueue(null);
                    menuDialog.cancel();
                }
            });
            playlist.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The chooser receives the menu button view passed into this method, not the
                    // tapped row.
                    openPlaylistChooserSelectedItems(view);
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
            selectNone.setOnClickListener(new View.OnClickListener() {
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

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setView(contentView);
            menuDialog = builder.show();
        } catch (Exception ignored) {
        }
    }

    public void menuButtonPopupClicked(View view) {
        try {
            PopupMenu popup = new PopupMenu(ActivityMultiSelectHFiles.this, view);
            // Offers the same actions as menuButtonClicked() through a popup menu; every click
            // returns true, so it counts as handled even when no id matches.
            getMenuInflater().inflate(power.amp.musicplayer.pi.audioplayer.R.menu.menu_multi_select_tracks, popup.getMenu());
            popup.show();
            popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    try {
                        if (item.getItemId() == power.amp.musicplayer.pi.audioplayer.R.id.select_all) {
                            selectAllItems(null);
                        } else if (item.getItemId() == power.amp.musicplayer.pi.audioplayer.R.id.deselect_all) {
                            deSelectAllItems(null);
                        } else if (item.getItemId() == power.amp.musicplayer.pi.audioplayer.R.id.select_interval) {
                            selectInterval(null);
                        } else if (item.getItemId() == power.amp.musicplayer.pi.audioplayer.R.id.select_inverse) {
                            selectInverse(null);
                        } else if (item.getItemId() == power.amp.musicplayer.pi.audioplayer.R.id.play_selected) {
                            playSelectedItems(null);
                        } else if (item.getItemId() == power.amp.musicplayer.pi.audioplayer.R.id.play_selected_next) {
                            playSelectedItemsNext(null);
                        } else if (item.getItemId() == power.amp.musicplayer.pi.audioplayer.R.id.add_selected_to_queue) {
                            addSelectedItemsToQueue(null);
                        } else if (item.getItemId() == power.amp.musicplayer.pi.audioplayer.R.id.add_selected_to_playlist) {
                            openPlaylistChooserSelectedItems(view);
                        } else if (item.getItemId() == power.amp.musicplayer.pi.audioplayer.R.id.share_selected) {
                            shareSelectedItems(null);
                        } else if (item.getItemId() == power.amp.musicplayer.pi.audioplayer.R.id.delete_selected) {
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

    public void openSongMenu(View view) {
    }

    public void openNowPlaying() {
        try {
            Intent i = new Intent(getApplicationContext(), ActivityPlayer.class);
            try {
                // REORDER_TO_FRONT brings an existing player activity forward instead of stacking
                // another one.
                i.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            } catch (Exception ignored) {
            }
            startActivity(i);
        } catch (Exception ignored) {
        }
    }

    public void bottomClicked(View view) {
        openNowPlaying();
    }

    public void refreshAdapters() {
        try {
            // Scroll states are saved before the adapters are replaced and restored at the end, so
            // a rebuild keeps the visible position.
            listState = listView.onSaveInstanceState();
            gridState = gridView.onSaveInstanceState();
        } catch (Exception ignored) {
        }
        // A fresh pager adapter makes the pager drop and re-add its page, which picks up a changed
        // list type.
        pagerAdapter = new TracksPagerAdapter(1, new String[]{ getString(power.amp.musicplayer.pi.audioplayer.R.string.tracks)});
        viewPager.setAdapter(pagerAdapter);

        try {
            trackFolderPaths = new ArrayList();
            trackList = new ArrayList();
            // Collects the distinct parent folder of every library track, using
            // findKnownFolderPath() as the duplicate check; "/m/a/1.mp3" and "/m/a/2.mp3" add
            // "/m/a" once.
            trackList.addAll(mainService.getTracks());

            for (int i = 0; i < trackList.size(); i++) {
                if (findKnownFolderPath(getParentPath(((Song) trackList.get(i)).getFilePath())) == null) {
                    trackFolderPaths.add(getParentPath(((Song) trackList.get(i)).getFilePath()));
                }
            }
        } catch (Exception ignored) {
        }

        // Collect every folder on the way from each track folder up to the root
        try {
            folderPaths = new ArrayList();
            for (int i = 0; i < trackFolderPaths.size(); i++) {
                String currentPath = (String) trackFolderPaths.get(i);
                // Walks up one level per pass by cutting at the last slash: "/m/a" adds "/m/a",
                // then "/m", then the cut yields "" and the loop ends. Known paths are skipped but
                // the walk continues upward. A path without a slash throws, and the catch ends the
                // whole collection.
                while (true) {
                    if (!currentPath.isEmpty()) {
                        if (findKnownAncestorPath(currentPath) == null) {
                            folderPaths.add(currentPath);
                        }
                        currentPath = currentPath.substring(0, currentPath.lastIndexOf("/"));
                    } else {
                        break;
                    }
                }
            }
        } catch (Exception ignored) {
        }

        try {
            folderItems = new ArrayList();
            for (int i = 0; i < folderPaths.size(); i++) {
                // Each folder row takes its name as title and its full path as subtitle, plus song
                // count, album count and duration from the service; the Song slot is null and the
                // flag false.
                TrackRow trackRow = new TrackRow(getFileName((String) folderPaths.get(i)), (String) folderPaths.get(i), null, false, mainService.countSongsInFolder((String) folderPaths.get(i)), mainService.countAlbumsInFolder((String) folderPaths.get(i)), mainService.getFolderDuration((String) folderPaths.get(i)), 0);
                folderItems.add(trackRow);
            }
        } catch (Exception ignored) {
        }

        try {
            displayItems = new ArrayList();

            for (int i = 0; i < folderItems.size(); i++) {
                // Keeps only direct subfolders: with folderPath "/m/a", the row "/m/a/b" is kept
                // but "/m/a/b/c" is not, since its parent is "/m/a/b".
                if (getParentPath(((TrackRow) folderItems.get(i)).getSubtitle()).equals(folderPath)) {
                    displayItems.add(folderItems.get(i));
                }
            }

            // Sorts subfolders by upper-cased title, so letter case does not affect the order.
            Collections.sort(displayItems, new Comparator() {
                public int compare(Object firstObject, Object secondObject) {
                    TrackRow firstRow = (TrackRow) firstObject;
                    TrackRow secondRow = (TrackRow) secondObject;
                    return firstRow.getTitle().toUpperCase().compareTo(secondRow.getTitle().toUpperCase());
                }
            });

            // Track rows follow the sorted folders; each carries its Song, the flag true and its
            // index i into trackItems.
            trackItems = mainService.getSongsByFolder(folderPath);

            for (int i = 0; i < trackItems.size(); i++) {
                TrackRow trackRow = new TrackRow(((Song) trackItems.get(i)).getFileName(), ((Song) trackItems.get(i)).getFilePath(), (Song) trackItems.get(i), true, 0, 0, 0, i);
                displayItems.add(trackRow);
            }
        } catch (Exception ignored) {
        }

        try {
            // One adapter serves both views, built from the current list type and display
            // settings; preferencesService is already set here because of the binding order.
            trackAdapter = new FileListAdapter(ActivityMultiSelectHFiles.this, displayItems, mainService.getFilesListType(), preferencesService.getFilesDisplaySettings(), preferencesService.getFoldersDisplaySettings(), mainService.isReadEmbeddedAlbumArts(), mainService.isJAudioTagger(), mainService.isReadAlbumArtsFromFilePaths(), mainService.isHighlightPlayingTrackInLists(), mainService.isLoadAlbumArtsInLists(),mainService.isExtraSpacingInListMenu());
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
     * Scans trackItems from the start and returns the first index whose id is selected, or -1 when
     * none is; findLastSelectedIndex() does the same from the end.
     */
    public int findFirstSelectedIndex() {
        for (int i = 0; i < trackItems.size(); i++) {
            if (isSelected(((Song) trackItems.get(i)).getId())) {
                return i;
            }
        }
        return -1;
    }

    public int findLastSelectedIndex() {
        for (int i = trackItems.size() - 1; i >= 0; i--) {
            if (isSelected(((Song) trackItems.get(i)).getId())) {
                return i;
            }
        }
        return -1;
    }

    public void deSelectAllItems(View view) {
        try {
            selectedIds.clear();
            trackAdapter.notifyDataSetChanged();
            // The counter reads, for example, "0 / 12" after clearing a folder of 12 tracks.
            selectCountText.setText(String.format(Locale.getDefault(), "%d / %d", selectedIds.size(), trackItems.size()));
        } catch (Exception ignored) {
        }
    }

    public void selectAllItems(View view) {
        try {
            // Clearing first avoids duplicate ids; the result lists every track id in trackItems
            // order.
            selectedIds.clear();
            for (int i = 0; i < trackItems.size(); i++) {
                selectedIds.add(((Song) trackItems.get(i)).getId());
            }
            trackAdapter.notifyDataSetChanged();
            selectCountText.setText(String.format(Locale.getDefault(), "%d / %d", selectedIds.size(), trackItems.size()));
        } catch (Exception ignored) {
        }
    }

    public void selectInverse(View view) {
        try {
            // Builds the complement within trackItems: tracks 1, 2, 3, 4 with 2 selected give 1,
            // 3, 4. Selected ids that are not in trackItems are dropped.
            ArrayList newIds = new ArrayList();
            for (int i = 0; i < trackItems.size(); i++) {
                if (!isSelected(((Song) trackItems.get(i)).getId())) {
                    newIds.add(((Song) trackItems.get(i)).getId());
                }
            }
            selectedIds.clear();
            selectedIds.addAll(newIds);
            trackAdapter.notifyDataSetChanged();
            selectCountText.setText(String.format(Locale.getDefault(), "%d / %d", selectedIds.size(), trackItems.size()));
        } catch (Exception ignored) {
        }
    }

    public void selectInterval(View view) {
        try {
            // Fills the gap between the first and last selected tracks, inclusive; fewer than two
            // selected leaves nothing to span. Selected indexes 2 and 5 give the four tracks at 2,
            // 3, 4 and 5.
            if (selectedIds.size() < 2) return;
            int first = findFirstSelectedIndex();
            int last = findLastSelectedIndex();
            ArrayList newIds = new ArrayList();
            for (int i = first; i <= last; i++) {
                newIds.add(((Song) trackItems.get(i)).getId());
            }
            selectedIds.clear();
            selectedIds.addAll(newIds);
            trackAdapter.notifyDataSetChanged();
            selectCountText.setText(String.format(Locale.getDefault(), "%d / %d", selectedIds.size(), trackItems.size()));
        } catch (Exception ignored) {
        }
    }

    public void playSelectedItems(View view) {
        try {
            if (selectedIds.size() > 0) {
                // The first id starts playback and the full array becomes the play source; after a
                // tap or any select action the ids are in trackItems order, so that first id is
                // the earliest selected track in the folder.
                long[] trackIds = new long[selectedIds.size()];
                for (int i = 0; i < selectedIds.size(); i++) {
                    trackIds[i] = (long) selectedIds.get(i);
                }
                mainService.playTrackNow(trackIds[0]);
                mainService.setPlaylistSource(trackIds, folderPath, getString(power.amp.musicplayer.pi.audioplayer.R.string.folder), false, true);
                returnToFileBrowser();
                mainService.showToast(getApplicationContext(), getResources().getString(power.amp.musicplayer.pi.audioplayer.R.string.playing_selected_tracks), Toast.LENGTH_SHORT);
            } else {
                mainService.showToast(getApplicationContext(), getResources().getString(power.amp.musicplayer.pi.audioplayer.R.string.no_track_selected), Toast.LENGTH_SHORT);
            }
        } catch (Exception ignored) {
        }
    }

    public void playSelectedItemsNext(View view) {
        try {
            if (selectedIds.size() > 0) {
                long[] trackIds = new long[selectedIds.size()];
                for (int i = 0; i < selectedIds.size(); i++) {
                    trackIds[i] = (long) selectedIds.get(i);
                }
                mainService.addAllToQueueNext(trackIds);
                returnToFileBrowser();
            } else {
                mainService.showToast(getApplicationContext(), getResources().getString(power.amp.musicplayer.pi.audioplayer.R.string.no_track_selected), Toast.LENGTH_SHORT);
            }
        } catch (Exception ignored) {
        }
    }

    public void addSelectedItemsToQueue(View view) {
        try {
            if (selectedIds.size() > 0) {
                long[] trackIds = new long[selectedIds.size()];
                for (int i = 0; i < selectedIds.size(); i++) {
                    trackIds[i] = (long) selectedIds.get(i);
                }
                mainService.enqueueAllLast(trackIds);
                returnToFileBrowser();
            } else {
                mainService.showToast(getApplicationContext(), getResources().getString(power.amp.musicplayer.pi.audioplayer.R.string.no_track_selected), Toast.LENGTH_SHORT);
            }
        } catch (Exception ignored) {
        }
    }

    public void openPlaylistChooserPopupSelectedItems(View view) {
        try {
            if (selectedIds.size() > 0) {
                // The popup is anchored at the tapped view; the menu resource supplies the
                // make_playlist item, and one item per playlist is appended in group 1 with order
                // i + 1.
                PopupMenu popup = new PopupMenu(ActivityMultiSelectHFiles.this, view);
                getMenuInflater().inflate(power.amp.musicplayer.pi.audioplayer.R.menu.menu_add_to_playlist, popup.getMenu());
                try {
                    // Playlist items use their position in getSortedPlaylists() as the menu item id.
                    // addSelectionToPlaylistAt() indexes the same list again, so the list must not
                    // change in between.
                    for (int i = 0; i < mainService.getSortedPlaylists().size(); i++) {
                        popup.getMenu().add(1, i, i + 1, ((Playlist2) mainService.getSortedPlaylists().get(i)).getName());
                    }
                } catch (Exception ignored) {
                }
                popup.show();

                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    public boolean onMenuItemClick(MenuItem item) {
                        try {
                            // make_playlist is checked first; every other id is taken as a
                            // position in getSortedPlaylists().
                            if (item.getItemId() == power.amp.musicplayer.pi.audioplayer.R.id.make_playlist) {
                                showCreatePlaylistDialog();
                            } else {
                                addSelectionToPlaylistAt(item.getItemId());
                            }
                        } catch (Exception ignored) {
                        }
                        return true;
                    }
                });
            } else {
                mainService.showToast(getApplicationContext(), getResources().getString(power.amp.musicplayer.pi.audioplayer.R.string.no_track_selected), Toast.LENGTH_SHORT);
            }
        } catch (Exception ignored) {
        }
    }

    public void shareSelectedItems(View view) {
        try {
            if (selectedIds.size() > 0) {
                returnToFileBrowser();
                ArrayList shareUris = new ArrayList();
                for (int i = 0; i < selectedIds.size(); i++) {
                    Uri contentUri = ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, (long) selectedIds.get(i));
                    shareUris.add(contentUri);
                }
                Intent shareIntent = new Intent(Intent.ACTION_SEND_MULTIPLE);
                shareIntent.setType("audio/*");
                shareIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, shareUris);
                startActivity(Intent.createChooser(shareIntent, getResources().getString(power.amp.musicplayer.pi.audioplayer.R.string.share_tracks)));
            } else {
                mainService.showToast(getApplicationContext(), getResources().getString(power.amp.musicplayer.pi.audioplayer.R.string.no_track_selected), Toast.LENGTH_SHORT);
            }
        } catch (Exception ignored) {
        }
    }

    private void requestDeleteSelected() {

        // Holds the selected ids that get a delete request. onActivityResult() passes this
        // whole list to removeTracks() once the system confirms.
        pendingDeleteIds = new ArrayList<>();

        List<Uri> uris = new ArrayList<>();

        // Only positive ids get a delete request; the rest are reported as not writable
        for (int i = 0; i < selectedIds.size(); i++) {
            if (((long) selectedIds.get(i)) > 0) {
                Uri contentUri = ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, (long) selectedIds.get(i));
                uris.add(contentUri);
                pendingDeleteIds.add(selectedIds.get(i));
            }
        }

        // With 5 selected ids of which 2 are not positive, 3 URIs are requested and the message
        // reports 2.
        if (uris.size() < selectedIds.size()) {
            mainService.showToastMessage(String.format(Locale.getDefault(), getString(power.amp.musicplayer.pi.audioplayer.R.string.no_write_permission_for_this_many_files), selectedIds.size() - uris.size()));
        }

        if (uris.size() > 0) {
            // The sub-list spans the whole list; the system shows its own confirmation, and the
            // answer comes back to onActivityResult() under request code 1236.
            List<Uri> urisToDelete = uris.subList(0, uris.size());
            PendingIntent pis = MediaStore.createDeleteRequest(getContentResolver(), urisToDelete);
            try {
                startIntentSenderForResult(pis.getIntentSender(), 1236, null, 0, 0, 0);
            } catch (Exception ignored) {
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 1236 is the delete request started in requestDeleteSelected()
        if (requestCode == 1236 && resultCode == Activity.RESULT_OK) {
            // Only a confirmed request removes the ids from the service and leaves the screen; a
            // cancel keeps the selection and the screen as they are.
            try {
                mainService.removeTracks(pendingDeleteIds);
                pendingDeleteIds.clear();
                returnToFileBrowser();
                mainService.showToast(getApplicationContext(), getString(power.amp.musicplayer.pi.audioplayer.R.string.deleted_successfully), Toast.LENGTH_SHORT);
            } catch (Exception ignored) {
            }
        }
    }

    public void checkAndDeleteSelectedItems(View view) {
        try {
            if (selectedIds.size() != 0) {
                requestDeleteSelected();
            } else {
                try {
                    mainService.showToast(getApplicationContext(), getResources().getString(power.amp.musicplayer.pi.audioplayer.R.string.no_track_selected), Toast.LENGTH_SHORT);
                } catch (Exception ignored) {
                }
            }
        } catch (Exception ignored) {
        }
    }

    public boolean isSelected(long id) {
        // ArrayList.contains() uses equals(), so the long is boxed to Long and matched by value;
        // the check is linear in the selection size.
        return selectedIds.contains(id);
    }

    public void addSelectionToPlaylistAt(int index) {
        try {
            // Passes the selectedIds list itself to the service, then leaves the screen.
            mainService.addSongsToPlaylist(((Playlist2) mainService.getSortedPlaylists().get(index)).getName(), selectedIds);
            returnToFileBrowser();
        } catch (Exception ignored) {
        }
    }

    public void addSelectionToPlaylistNamed(String name) {
        try {
            mainService.addSongsToPlaylist(name, selectedIds);
            returnToFileBrowser();
        } catch (Exception ignored) {
        }
    }

    public void fileClicked(View v) {
        try {
            // Tags come from SongViewHolder; folder rows are refused with a message, since only
            // tracks can be selected.
            if (!((SongViewHolder) v.getTag()).isSong) {
                mainService.showToastMessage(getString(power.amp.musicplayer.pi.audioplayer.R.string.folders_can_not_be_selected_only_files_can_be_selected));
                return;
            }
            if (isSelected(((SongViewHolder) v.getTag()).songId)) {
                // Long.valueOf selects the remove(Object) overload, which removes the id by value
                // rather than by position.
                selectedIds.remove(Long.valueOf(((SongViewHolder) v.getTag()).songId));
                LinearLayout selectorLayout = v.findViewById(power.amp.musicplayer.pi.audioplayer.R.id.selector);
                // Only the tapped row is repainted here, without notifyDataSetChanged().
                selectorLayout.setBackgroundResource(power.amp.musicplayer.pi.audioplayer.R.color.multiUnselectedColor);
                ImageView checkBoxImage = v.findViewById(power.amp.musicplayer.pi.audioplayer.R.id.check_box_img);
                checkBoxImage.setVisibility(View.GONE);
            } else {
                selectedIds.add(((SongViewHolder) v.getTag()).songId);
                LinearLayout selectorLayout = v.findViewById(power.amp.musicplayer.pi.audioplayer.R.id.selector);
                // List type 4, the grid, marks a selected cell with a drawable background; the
                // list uses a plain color.
                if (mainService.getFilesListType() == 4) {
                    selectorLayout.setBackgroundResource(power.amp.musicplayer.pi.audioplayer.R.drawable.z_view_bk14);
                } else {
                    selectorLayout.setBackgroundResource(power.amp.musicplayer.pi.audioplayer.R.color.multiSelectedColor);
                }
                ImageView checkBoxImage = v.findViewById(power.amp.musicplayer.pi.audioplayer.R.id.check_box_img);
                checkBoxImage.setVisibility(View.VISIBLE);
            }
            // Puts the selection back into trackItems order after each tap: tapping track 7 and
            // then track 2 leaves [2, 7] when track 2 comes first in the folder.
            syncSelectedIds();
            selectCountText.setText(String.format(Locale.getDefault(), "%d / %d", selectedIds.size(), trackItems.size()));

            try {
                // Leaves selection mode once the last selected track is deselected, when the
                // service's isCancelSelectionModeOnZero() returns true.
                if (mainService.isCancelSelectionModeOnZero() && selectedIds.size() == 0) {
                    returnToFileBrowser();
                }
            } catch (Exception ignored) {
            }
        } catch (Exception ignored) {
        }
    }

    public boolean isCurrentTrack(long id) {
        // Compares with the id the timer last read, so it can trail the service by up to one tick.
        return id == currentTrackId;
    }

    public void syncSelectedIds() {
        // Rebuilds the selection by walking trackItems, which sorts it into folder order, drops
        // ids not in this folder and leaves each id once, since each track is visited once.
        try {
            ArrayList tempList = new ArrayList();
            for (int i = 0; i < trackItems.size(); i++) {
                if (isSelected(((Song) trackItems.get(i)).getId())) {
                    tempList.add(((Song) trackItems.get(i)).getId());
                }
            }
            selectedIds.clear();
            selectedIds.addAll(tempList);
        } catch (Exception ignored) {
        }
    }

    public void applyPreferences() {
        try {
            themeIndex = settings.getInt("theme", 0);
            themeColorLight = settings.getInt("theme_color_light", 0);
            themeColorDark = settings.getInt("theme_color_dark", 0);
            language = settings.getString("language", "system");
            appFont = settings.getInt("app_font", 0);
            appTextSize = settings.getInt("app_text_size", 100);
            dayStartTime = settings.getFloat("day_start_time", 8);
            dayEndTime = settings.getFloat("day_end_time", 20);
            amoledInDayNight = settings.getBoolean("use_amoled_in_day_night_mode", false);

            // The window theme is reapplied on every resume, even when no setting changed.
            applyWindowTheme(ActivityMultiSelectHFiles.this);

            // Any difference from the stored values updates them first and then recreates, so the
            // next onCreate() applies the new style. Times compare exactly, so 8.0 against 8.5
            // counts as a change.
            if (lastThemeIndex != themeIndex || lastThemeColorLight != themeColorLight || lastAppFont != appFont || !lastLanguage.equals(language) || lastThemeColorDark != themeColorDark || lastDayStartTime != dayStartTime || lastAppTextSize != appTextSize || lastDayEndTime != dayEndTime || lastAmoledInDayNight != amoledInDayNight) {
                lastThemeIndex = themeIndex;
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

    public void showCreatePlaylistDialog() {
        try {
            LinearLayout inputDialogLayout = (LinearLayout) LayoutInflater.from(this).inflate(power.amp.musicplayer.pi.audioplayer.R.layout.layout_dialog_create_playlist, null);
            EditText input = inputDialogLayout.findViewById(power.amp.musicplayer.pi.audioplayer.R.id.edit_text);
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setView(inputDialogLayout);
            builder.setPositiveButton(getResources().getString(power.amp.musicplayer.pi.audioplayer.R.string.ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The name is trimmed, so a name of only spaces counts as empty and creates
                    // nothing; the dialog closes in both cases.
                    String inputText = input.getText().toString().trim();
                    if (!inputText.isEmpty()) {
                        mainService.createPlaylistWithSongs(selectedIds, inputText);
                        returnToFileBrowser();
                    } else {
                        try {
                            mainService.showToast(getApplicationContext(), getString(power.amp.musicplayer.pi.audioplayer.R.string.empty_name), Toast.LENGTH_SHORT);
                        } catch (Exception ignored) {
                        }
                    }
                    dialog.cancel();
                }
            });
            builder.setNegativeButton(getResources().getString(power.amp.musicplayer.pi.audioplayer.R.string.cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            });
            builder.show();
        } catch (Exception ignored) {
        }
    }

    public void openPlaylistChooserSelectedItems(View view) {
        try {
            LayoutInflater inflater = LayoutInflater.from(this);
            // Lists playlists by name in a dialog; each row's tag holds the name, so a tap adds
            // the selection by name rather than by position, and "new playlist" opens the create
            // dialog and closes this one.
            LinearLayout contentView = (LinearLayout) inflater.inflate(power.amp.musicplayer.pi.audioplayer.R.layout.layout_dialog_menu_playlists_list, null);

            LinearLayout newPlaylist = contentView.findViewById(power.amp.musicplayer.pi.audioplayer.R.id.new_playlist);

            LinearLayout itemsContainer = contentView.findViewById(power.amp.musicplayer.pi.audioplayer.R.id.items_container);

            newPlaylist.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showCreatePlaylistDialog();
                    playlistDialog.cancel();
                }
            });

            for (int i = 0; i < mainService.getSortedPlaylists().size(); i++) {
                // Each playlist adds a text row and a divider, inflated against contentView for
                // layout parameters but attached only to items_container.
                TextView textView = (TextView) inflater.inflate(power.amp.musicplayer.pi.audioplayer.R.layout.layout_playlist_item_text, contentView, false);
                LinearLayout divider = (LinearLayout) inflater.inflate(power.amp.musicplayer.pi.audioplayer.R.layout.layout_playlist_item_divider, contentView, false);

                textView.setText(((Playlist2) mainService.getSortedPlaylists().get(i)).getName());
                textView.setTag(((Playlist2) mainService.getSortedPlaylists().get(i)).getName());

                textView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        addSelectionToPlaylistNamed((String) v.getTag());
                        playlistDialog.cancel();
                    }
                });

                itemsContainer.addView(textView);
                itemsContainer.addView(divider);
            }

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setView(contentView);
            playlistDialog = builder.show();
        } catch (Exception ignored) {
        }
    }

    /**
     * Cuts at the last slash: "/m/a/song.mp3" gives "/m/a" and "/m" gives "". With no slash,
     * lastIndexOf returns -1, substring throws, and "" is returned, as it is for null.
     */
    public String getParentPath(String inputString) {
        try {
            return inputString.substring(0, inputString.lastIndexOf("/"));
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Linear search used by refreshAdapters() as a duplicate check; returns the stored string or
     * null, and each call costs time in proportion to the number of known folders.
     */
    public String findKnownFolderPath(String path) {
        for (int i = 0; i < trackFolderPaths.size(); i++) {
            if (path.equals(trackFolderPaths.get(i))) {
                return (String) trackFolderPaths.get(i);
            }
        }
        return null;
    }

    /**
     * Same duplicate check as findKnownFolderPath(), but over folderPaths, which includes ancestor
     * folders.
     */
    public String findKnownAncestorPath(String path) {
        for (int i = 0; i < folderPaths.size(); i++) {
            if (path.equals(folderPaths.get(i))) {
                return (String) folderPaths.get(i);
            }
        }
        return null;
    }

    /**
     * Returns the text after the last slash: "/m/a" gives "a". A path without a slash is returned
     * whole, since -1 + 1 is 0, and null gives "".
     */
    public String getFileName(String filePath) {
        try {
            return filePath.substring(filePath.lastIndexOf("/") + 1);
        } catch (Exception e) {
            return "";
        }
    }

    public void returnToFileBrowser() {
        try {
            // Records the first visible position, its top offset and the saved state of whichever
            // view is showing. With an empty view, getChildAt(0) is null, the exception skips
            // starting the browser, and finish() still runs because it sits outside the try.
            int firstItemTop = 0;
            int firstItemPosition = 0;
            Parcelable listState = null;
            if (mainService.getFilesListType() == 4) {
                firstItemPosition = gridView.getFirstVisiblePosition();
                firstItemTop = gridView.getChildAt(0).getTop();
                listState = gridView.onSaveInstanceState();
            } else {
                firstItemPosition = listView.getFirstVisiblePosition();
                firstItemTop = listView.getChildAt(0).getTop();
                listState = listView.onSaveInstanceState();
            }

            Intent i = new Intent(getApplicationContext(), ActivityHFiles.class);
            try {
                i.putExtra("tmp1", firstItemPosition);
                i.putExtra("tmp2", firstItemTop);
                i.putExtra("tmp5", listState);
                // "intent_extra" tells the browser which screen it came back from, and folder_path
                // returns it to the same folder.
                i.putExtra("intent_extra", "multiselect_h_files");
                i.putExtra("folder_path", folderPath);
                // REORDER_TO_FRONT brings an existing browser forward instead of creating another
                // one.
                i.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            } catch (Exception ignored) {
            }
            startActivity(i);
        } catch (Exception ignored) {
        }
        finish();
    }

    /**
     * Holds a fixed page count and supplies the activity's listView or gridView as its page.
     */
    public class TracksPagerAdapter extends PagerAdapter {

        int pageCount;

        String[] pageHeaders;

        public TracksPagerAdapter(int pageCount, String[] pageHeaders) {
            this.pageCount = pageCount;
            this.pageHeaders = pageHeaders;
        }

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
        public boolean isViewFromObject(View view, Object o) {
            return view == ((View) o);
        }

        public View getPageView(int position) {
            // Only position 0 has a view: list type 4 gives the grid, any other type the list;
            // every other position returns null.
            switch (position) {
                case 0:
                    if (mainService.getFilesListType() == 4) {
                        return gridView;
                    } else {
                        return listView;
                    }
            }
            return null;
        }
    }
}
