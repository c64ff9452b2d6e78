/*
 * Shows the songs that the bound playback service reports as recently played, newest first, in a
 * list or a grid, and turns taps, long presses, menus and swipes into calls on that service or
 * into launches of other screens. On resume it binds a preferences service, and that connection
 * then starts and binds the main service. Songs load when the main service connects, or later
 * through the service's onRepeatChanged callback if a library load is running. A repeating timer
 * polls the service every 200 ms to mirror play state, position and the current track in the
 * bottom bar. Appearance settings come from shared preferences, are applied before the layout is
 * inflated, and are checked again on each resume so the screen can recreate itself.
 */
package renvania.musicplayer;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.ContentUris;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.net.Uri;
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

import androidx.appcompat.app.AlertDialog;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.slider.Slider;

import app.model.Playlist2;
import app.model.PlaylistListener;
import app.model.Song;
import app.model.SongViewHolder;

import power.amp.musicplayer.pi.audioplayer.R;

import app.ui.BaseActivity;
import app.ui.MediaUtils;
import app.ui.SearchEmptyListAdapter;
import app.ui.SongListAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

/**
 * Acts as a PlaylistListener for the main service, which can then close this screen, reload the
 * list or redraw its bars through callbacks. The activity registers itself when the service
 * connects and removes itself in onDestroy before it unbinds.
 */
public class ActivityRecentlyPlayed extends BaseActivity implements PlaylistListener {
    /**
     * Set only in the main connection callbacks and in onDestroy. onResume checks it to decide
     * whether binding must start, and exitButtonClicked checks it before calling closeApp.
     */
    boolean serviceBound = false;
    /**
     * Starts as the return value of bindService in onResume and is set again when the preferences
     * connection arrives. onDestroy unbinds the preferences service only while this is true.
     */
    boolean preferencesBound = false;
    Intent mainServiceIntent;
    Intent preferencesServiceIntent;
    /**
     * Holds the displayed songs as loadSongs sorted them. The adapters, the pager and every
     * whole-list action read this same list, so it is replaced only in loadSongs, together with
     * songIds.
     */
    ArrayList<Song> songs;
    ListView songListView;
    GridView songGridView;
    SongListAdapter songAdapter;
    /**
     * Placeholder adapter with a single empty-string row. Both views use it instead of songAdapter
     * when the list is empty, so the screen is never blank.
     */
    SearchEmptyListAdapter emptyAdapter;
    TracksPagerAdapter pagerAdapter;
    LayoutInflater inflater;
    SharedPreferences settings;
    ImageView playPauseButton;
    ImageView settingsButton;
    TextView songNameView;
    TextView artistNameView;
    ImageView albumArtView;
    LinearLayout rootLayout;
    LinearLayout headerLayout;
    LinearLayout bottomLayout;
    LinearLayout lowBottomLayout;
    TextView headerTextView;
    HorizontalSeekBar simpleSeekBar;
    ViewPager viewPager;
    MainService mainService;
    PreferencesService preferencesService;
    /**
     * Kept in a field so the buttons of the active sleep-timer dialog can close the dialog and
     * stop its ticker together.
     */
    AlertDialog sleepTimerDialog;
    AlertDialog songMenuDialog;
    AlertDialog menuDialog;
    AlertDialog playlistDialog;
    AlertDialog loadingDialog;
    /**
     * Song ids in exactly the row order of songs. setPlaylistSource receives this array whenever
     * one song or the whole list starts playing, so the queue follows the displayed order.
     */
    long[] songIds;
    /**
     * The last play state the refresh task saw. playPauseButtonClicked chooses pause or resume
     * from this cached value, so the choice matches the icon but can lag the service by up to one
     * 200 ms tick.
     */
    boolean playing = false;
    /**
     * Id of the track last shown in the bottom bar. Because it starts at -2L, the first refresh
     * tick that reads any other id fills in the title, artist and art. isCurrentSong compares
     * against this value.
     */
    long currentSongId = -2L;
    /**
     * Index into themeBackgrounds. MediaUtils.applyAutoTheme returns it in onCreate and
     * applyWindowStyle uses it. With three entries in the array, only 0, 1 and 2 select a
     * background.
     */
    int backgroundIndex = 0;
    int[] themeBackgrounds = new int[]{R.drawable.z_bk_1, R.drawable.z_bk_2, R.drawable.z_bk_3};
    /**
     * Each appearance setting is kept twice. The plain field holds the value just read from
     * preferences, and the applied field holds the value the current views were built with.
     * applySettingsIfChanged recreates the activity when any pair differs.
     */
    int theme = 0;
    int appliedTheme = 0;
    int lightColor = 0;
    int appliedLightColor = 0;
    int darkColor = 0;
    int appliedDarkColor = 0;
    float dayStartTime;
    float appliedDayStartTime;
    float dayEndTime;
    float appliedDayEndTime;
    boolean amoled;
    boolean appliedAmoled;
    Timer refreshTimer;
    TimerTask refreshTask;
    Handler refreshHandler;
    String appliedLanguage;
    /**
     * Scroll states that loadSongs saves before it swaps adapters and restores afterwards, so a
     * reload keeps the list or grid at the same place.
     */
    Parcelable listState = null;
    Parcelable gridState = null;
    /**
     * Written by both sleep-timer dialogs. The picker stores minutes in steps of five, while
     * showSleepTimerActive stores the remaining time in whole seconds.
     */
    int sleepMinutes = 0;
    Timer sleepTimer;
    Handler sleepHandler;
    TimerTask sleepTask;
    TextView sleepTimerText = null;
    ImageView previewPlayPause;
    SeekBar previewSeekBar;
    Timer progressTimer;
    TimerTask progressTask;
    Handler progressHandler;
    /**
     * Ids waiting for the user to confirm a system delete request. A confirmed result in
     * onActivityResult passes them to removeTracks and then clears the list.
     */
    ArrayList pendingDeleteIds;
    int appFont;
    int appliedFont;
    int textSize;
    int appliedTextSize;
    /**
     * True while the user drags the bottom slider. It stops the refresh task from moving the thumb
     * under the user's finger.
     */
    boolean seeking = false;
    /**
     * Coordinates recorded on ACTION_DOWN and ACTION_UP over the lower bottom bar. The touch
     * listener compares them to tell swipes from taps.
     */
    float touchDownX = 0;
    float touchUpX = 0;
    float touchDownY = 0;
    float touchUpY = 0;
    String language;
    /**
     * Text size percentage used when app_text_size has never been stored. onCreate and
     * applySettingsIfChanged both read with this default, so an unset value never looks changed.
     */
    final int defaultTextSizePercent = 100;
    /**
     * On connect, the activity registers itself as a listener before anything is loaded, so no
     * callback can be missed. If `isLoading()` is true, only the loading dialog is shown;
     * the songs are then loaded in `onRepeatChanged`, which also closes that dialog.
     */
    ServiceConnection mainConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder iBinder) {
            try {
                // The cast works only for the local binder of MainService. If it throws, the
                // exception is swallowed, mainService keeps its previous value and serviceBound
                // stays false.
                MainService.LocalBinder binder = (MainService.LocalBinder) iBinder;
                mainService = binder.getService();
                serviceBound = true;
                mainService.addListener(ActivityRecentlyPlayed.this);
            } catch (Exception exp) {
            }
            // The bars are laid out from the service flags first, so the chrome is already right
            // while the loading dialog covers the list.
            updateBarVisibility();
            if (mainService.isLoading()) {
                showLoadingDialog();
            } else {
                loadSongs();
                // Must follow loadSongs, because it positions the adapter that loadSongs has just
                // set. Before that, a selection would apply to the old adapter or to none.
                restoreScrollPosition();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Only the flag is cleared and the mainService reference stays. Because serviceBound
            // is now false, the next onResume starts the binding chain again.
            serviceBound = false;
        }
    };
    /**
     * MainService is started and bound only after PreferencesService has connected. `loadSongs`,
     * which runs once MainService connects, reads `preferencesService.getRecentlyPlayedSongsDisplaySettings()`, so
     * this order makes sure both services exist before the adapters are built.
     */
    ServiceConnection preferencesConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder iBinder) {
            try {
                PreferencesService.LocalBinder binder = (PreferencesService.LocalBinder) iBinder;
                // The cast works only for the local binder of PreferencesService. loadSongs later
                // reads display settings from this reference.
                preferencesService = binder.getService();
                preferencesBound = true;
            } catch (Exception exp) {
            }
            try {
                // The service is started as a foreground service before binding, so it outlives
                // this screen's binding. BIND_AUTO_CREATE would also create it if the start had
                // not.
                mainServiceIntent = new Intent(getApplicationContext(), MainService.class);
                startForegroundService(mainServiceIntent);
                bindService(mainServiceIntent, mainConnection, Context.BIND_AUTO_CREATE);
            }catch (Exception exp){
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Only the preferences flag changes. The main service binding is left alone.
            preferencesBound = false;
        }
    };

    @SuppressLint("ClickableViewAccessibility")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            // Every appearance value is read and applied before super.onCreate and setContentView,
            // so the inflated layout already uses the chosen theme, locale, font and text size.
            // Each applied copy starts equal to its read value, so the first onResume finds
            // nothing changed.
            settings = getApplicationContext().getSharedPreferences("my_settings", MODE_PRIVATE);
            language = settings.getString("language", "system");
            appliedLanguage = language;
            appFont = settings.getInt("app_font", 0);
            appliedFont = appFont;
            textSize = settings.getInt("app_text_size", defaultTextSizePercent);
            appliedTextSize = textSize;
            theme = settings.getInt("theme", 0);
            appliedTheme = theme;
            lightColor = settings.getInt("theme_color_light", 0);
            appliedLightColor = lightColor;
            darkColor = settings.getInt("theme_color_dark", 0);
            appliedDarkColor = darkColor;
            dayStartTime = settings.getFloat("day_start_time", 8.0f);
            appliedDayStartTime = dayStartTime;
            dayEndTime = settings.getFloat("day_end_time", 20.0f);
            appliedDayEndTime = dayEndTime;
            amoled = settings.getBoolean("use_amoled_in_day_night_mode", false);
            appliedAmoled = amoled;
            // Returns the background index that applyWindowStyle uses later. If any call here
            // throws, the remaining settings are skipped and backgroundIndex stays 0.
            backgroundIndex = MediaUtils.applyAutoTheme(this, theme, dayStartTime, dayEndTime, lightColor, darkColor, amoled);
            MediaUtils.setAppLocale(this, language);
            MediaUtils.applyFontStyle(this, appFont);
            MediaUtils.applyTextSizeStyle(this, textSize);
        } catch (Exception exp) {
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recently_played);
        rootLayout = (LinearLayout) findViewById(R.id.root);
        headerLayout = (LinearLayout) findViewById(R.id.header);
        bottomLayout = (LinearLayout) findViewById(R.id.bottom);
        lowBottomLayout = (LinearLayout) findViewById(R.id.low_bottom);
        simpleSeekBar = (HorizontalSeekBar) findViewById(R.id.simple_seek_bar);
        inflater = LayoutInflater.from(this);
        // The list and grid are inflated without a parent because the ViewPager page adds one of
        // them. Both are kept and fed by loadSongs, so a change of list type only changes which
        // one viewForPage returns.
        songListView = (ListView) inflater.inflate(R.layout.listview, null);
        songGridView = (GridView) inflater.inflate(R.layout.gridview_small, null);
        viewPager = findViewById(R.id.viewpager);
        albumArtView = (ImageView) findViewById(R.id.album_art);
        songNameView = (TextView) findViewById(R.id.song_name);
        artistNameView = (TextView) findViewById(R.id.artist_name);
        headerTextView = (TextView) findViewById(R.id.header_txt);
        playPauseButton = (ImageView) findViewById(R.id.play_pause);
        settingsButton = (ImageView) findViewById(R.id.settings_button);
        // A long press opens a shortcut menu to the settings sub-screens, but only when the
        // service allows it. The method returns true in every case, so the long press is always
        // consumed.
        settingsButton.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                try {
                    if (mainService.isSettingsButtonLongClickable()) {
                        final PopupMenu popup = new PopupMenu(ActivityRecentlyPlayed.this, v);
                        getMenuInflater().inflate(R.menu.menu_sub_settings, popup.getMenu());
                        popup.show();
                        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                            @Override
                            public boolean onMenuItemClick(MenuItem item) {
                                try {
                                    // Each menu id opens one settings screen. An id not listed
                                    // here does nothing, and the popup still reports the click as
                                    // handled.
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

                                } catch (Exception exp) {
                                }
                                return true;
                            }
                        });
                    }
                } catch (Exception exp) {
                }
                return true;
            }
        });
        // Slider movement is applied only when the drag ends, in the touch listener below, so this
        // change listener does nothing.
        simpleSeekBar.addOnChangeListener(new Slider.OnChangeListener() {
            @Override
            public void onValueChange(Slider slider, float value, boolean fromUser) {
            }
        });
        simpleSeekBar.addOnSliderTouchListener(new Slider.OnSliderTouchListener() {
            @Override
            public void onStartTrackingTouch(Slider slider) {
                // Suspends the refresh task's slider updates for as long as the drag lasts.
                seeking = true;
            }

            @Override
            public void onStopTrackingTouch(Slider slider) {
                seeking = false;
                // The slider works in thousandths of the track. A value of 250 with a duration of
                // 200000 seeks to 50000, in the same units that getTrackDuration uses.
                mainService.seek((int) (slider.getValue() / 1000f * mainService.getTrackDuration()));
            }
        });
        lowBottomLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The method returns false in every branch, so the layout's own touch handling
                // still runs after this listener.
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN: {
                        touchDownX = event.getX();
                        touchDownY = event.getY();
                        return false;
                    }
                    case MotionEvent.ACTION_UP: {
                        touchUpX = event.getX();
                        touchUpY = event.getY();
                        // The axis with the larger movement decides the gesture. A move over 100
                        // pixels is a swipe, a move under 60 is a tap that opens the player, and a
                        // move from 60 to 100 does nothing. For example, dx = -20 and dy = -150 is
                        // vertical and upward, so swipeUp runs.
                        if (Math.abs(touchUpX - touchDownX) > Math.abs(touchUpY - touchDownY)) {
                            if ((touchUpX - touchDownX) > 100) {
                                swipeRight();
                            } else if ((touchUpX - touchDownX) < -100) {
                                swipeLeft();
                            } else if (Math.abs(touchUpX - touchDownX) < 60) {
                                bottomClicked(null);
                            }
                        } else if (Math.abs(touchUpY - touchDownY) > Math.abs(touchUpX - touchDownX)) {
                            if ((touchUpY - touchDownY) > 100) {
                                swipeDown();
                            } else if ((touchUpY - touchDownY) < -100) {
                                swipeUp();
                            } else if (Math.abs(touchUpY - touchDownY) < 60) {
                                bottomClicked(null);
                            }
                        } else if (Math.abs(touchUpY - touchDownY) == Math.abs(touchUpX - touchDownX)) {
                            bottomClicked(null);
                        }
                        break;
                    }
                }
                return false;
            }
        });
        songListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // An empty list shows only the placeholder row, so a long press there does
                // nothing. Otherwise the current songs are passed to the service before the
                // multi-select screen opens for the pressed row.
                if (songs.size() > 0) {
                    mainService.setMostPlayedQueue(songs);
                    showMultiSelect(((SongViewHolder) view.getTag()).songId);
                }
                return true;
            }
        });
        songGridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                if (songs.size() > 0) {
                    mainService.setMostPlayedQueue(songs);
                    showMultiSelect(((SongViewHolder) view.getTag()).songId);
                }
                return true;
            }
        });
        // The Timer runs its task on a background thread. The task only posts work to this
        // Handler, which is created here on the main thread, so every view update runs on the UI
        // thread.
        refreshTimer = new Timer();
        refreshHandler = new Handler();
        refreshTask = new TimerTask() {
            @Override
            public void run() {
                refreshHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // Each update sits in its own try block, so a failure in one, such as
                            // mainService still being null before the first connection, does not
                            // skip the others.
                            if (playing != mainService.isPlaybackActive()) {
                                playing = mainService.isPlaybackActive();
                                if (playing) {
                                    playPauseButton.setImageResource(R.drawable.pause_1);
                                } else {
                                    playPauseButton.setImageResource(R.drawable.play_1);
                                }
                            }
                        } catch (Exception exp) {
                        }
                        try {
                            if (!seeking) {
                                // Position as thousandths of the duration: 50000 of 200000 gives
                                // 250. A zero duration makes this integer division throw
                                // ArithmeticException, and the slider keeps its value for that
                                // tick.
                                long currentpos = (mainService.getPosition() * 1000L) / mainService.getTrackDuration();
                                simpleSeekBar.setValue(currentpos);
                            }
                        } catch (Exception exp) {
                        }
                        try {
                            // Title, artist and art are reloaded only when the track id changes.
                            // The adapter is then notified so the rows redraw with the new current
                            // track.
                            if (currentSongId != mainService.getCurrentTrackId()) {
                                currentSongId = mainService.getCurrentTrackId();
                                songNameView.setText(mainService.getCurrentTrackTitle());
                                artistNameView.setText(mainService.getArtistName());
                                albumArtView.setImageBitmap(mainService.getAlbumArtBitmap(getApplicationContext()));
                                songAdapter.notifyDataSetChanged();
                            }
                        } catch (Exception exp) {
                        }
                    }
                });
            }
        };
        // The first tick runs after 100 ms and the rest every 200 ms, until onDestroy cancels the
        // timer.
        refreshTimer.schedule(refreshTask, 100, 200);
    }

    @Override
    public void onDestroy() {
        try {
            // Each unbind depends on its own flag. If an exception is thrown, the rest of the
            // block is skipped.
            if (serviceBound) {
                // The preview player is released while the connection still exists, before the
                // listener is removed and the service unbound.
                mainService.releasePreloadPlayer();
                mainService.removeListener(this);
                unbindService(mainConnection);
                serviceBound = false;
            }
            if (preferencesBound) {
                unbindService(preferencesConnection);
                preferencesBound = false;
            }
        } catch (Exception exp) {
        }
        try {
            // All three timers are cancelled so that no task posts work to the views of a
            // destroyed activity. A timer that was never created throws on cancel, and the
            // exception is caught.
            refreshTimer.cancel();
        } catch (Exception exp) {
        }
        cancelProgressUpdates();
        try {
            sleepTimer.cancel();
        } catch (Exception exp) {
        }
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        try {
            // The new intent replaces the stored one. restoreScrollPosition, called from onResume,
            // then reads the scroll extras this intent carries instead of those of the intent that
            // created the screen.
            setIntent(intent);
        } catch (Exception exp) {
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

    @Override
    public void onResume() {
        try {
            // Binding always starts from the preferences service. Its connection callback then
            // starts and binds the main service, so the second binding cannot come first.
            if (!serviceBound) {
                preferencesServiceIntent = new Intent(this, PreferencesService.class);
                startForegroundService(preferencesServiceIntent);
                preferencesBound = bindService(preferencesServiceIntent, preferencesConnection, Context.BIND_AUTO_CREATE);
            }
        } catch (Exception exp) {
        }
        // Runs on every resume, so settings changed in other screens take effect on return,
        // possibly through recreate().
        applySettingsIfChanged();
        // With the service already bound, an intent delivered through onNewIntent may carry a
        // scroll position to apply. After a fresh bind, the connection callback does this step
        // instead.
        if (serviceBound) {
            restoreScrollPosition();
        }
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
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
     * Adds to a playlist by name. showPlaylistChooser passes the name it stored in the tapped
     * item's tag.
     */
    public void addSongToPlaylist(long songId, String playlistName) {
        try {
            mainService.addToPlaylist(playlistName, songId);
        } catch (Exception exp) {
        }
    }

    /**
     * `i` is a position in `getSortedPlaylists()`. `openPlaylistChooserWholeList` uses those
     * positions, 0..n-1, as popup item ids. All ids in the current list are added, in displayed
     * order.
     */
    public void addToPlaylistAt(int i) {
        try {
            ArrayList<Long> songsListIds = new ArrayList<>();
            for (int j = 0; j < songs.size(); j++) {
                songsListIds.add(songs.get(j).getId());
            }
            mainService.addSongsToPlaylist(((Playlist2) mainService.getSortedPlaylists().get(i)).getName(), songsListIds);
        } catch (Exception exp) {
        }
    }

    /**
     * Appends to the end of the play queue. playNext inserts right after the current track
     * instead.
     */
    public void addToQueue(long songId) {
        try {
            mainService.enqueueLast(songId);
        } catch (Exception exp) {
        }
    }

    public void backButtonClicked(View v) {
        finish();
    }

    public void bottomClicked(View v) {
        openNowPlaying();
    }

    /**
     * Stops the preview's progress ticker. It is called when the preview dialog is cancelled and
     * in onDestroy. Before any preview, progressTimer is null and the exception is caught.
     */
    public void cancelProgressUpdates() {
        try {
            progressTimer.cancel();
        } catch (Exception exp) {
        }
    }

    /**
     * The editor receives the song through `setTracksToEdit` as a one-item list, together with
     * the "change_cover" command.
     */
    public void changeCover(long songId) {
        try {
            ArrayList<Long> songIds = new ArrayList<>();
            songIds.add(songId);
            if (songIds.size() > 0) {
                mainService.setTracksToEdit(songIds);
                Intent intent = new Intent(this, ActivityEditTags3.class);
                intent.putExtra("edit_tags_command", "change_cover");
                try {
                    intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                } catch (Exception exp) {
                }
                startActivity(intent);
            } else {
                mainService.showToast(getApplicationContext(), getResources().getString(R.string.empty_list), 0);
            }
        } catch (Exception exp) {
        }
    }

    /**
     * Compares only with the id the refresh task stored last, so the answer can trail the service
     * by one tick.
     */
    public boolean isCurrentSong(long songId) {
        if (songId == currentSongId) {
            return true;
        }
        return false;
    }

    public void loadSongs() {
        try {
            // The scroll states are captured before the adapters are replaced. Setting a new
            // adapter would otherwise send both views back to the top.
            listState = songListView.onSaveInstanceState();
            gridState = songGridView.onSaveInstanceState();
        } catch (Exception exp) {
        }
        try {
            songs = new ArrayList<>();
            // A new list is built on each call and the service's songs are copied into it, so
            // sorting here does not reorder the collection the service returned.
            songs.addAll(mainService.getRecentlyPlayedSongs());
            // Sorted by title first so songs with the same play time keep a stable alphabetical order
            Collections.sort(songs, new Comparator<Song>() {
                public int compare(final Song object1, final Song object2) {
                    return object1.getTitle().toUpperCase().compareTo(object2.getTitle().toUpperCase());
                }
            });
            // Newest lastPlayed comes first. Collections.sort is stable, so songs with equal times
            // keep their title order from the previous pass. For times 9, 9, 5 with titles b, A,
            // C, the result is A(9), b(9), C(5).
            Collections.sort(songs, new Comparator<Song>() {
                public int compare(final Song object1, final Song object2) {
                    return Long.compare(object2.getLastPlayed(), object1.getLastPlayed());
                }
            });
        } catch (Exception exp) {
        }
        try {
            // songIds is rebuilt from the sorted list so its order matches the rows. If the fetch
            // or a sort threw above, the array still matches whatever songs holds.
            songIds = new long[songs.size()];
            for (int i = 0; i < songs.size(); i++) {
                songIds[i] = songs.get(i).getId();
            }
        } catch (Exception exp) {
        }
        try {
            // The adapter takes display flags from both services, which is why both connections
            // must exist before this runs. A null preferencesService makes this throw, and the
            // views keep their previous adapters.
            songAdapter = new SongListAdapter(ActivityRecentlyPlayed.this, songs,
                    mainService.getRecentlyPlayedSongsListType(),
                    preferencesService.getRecentlyPlayedSongsDisplaySettings(),
                    mainService.isReadEmbeddedAlbumArts(),
                    mainService.isJAudioTagger(),
                    mainService.isReadAlbumArtsFromFilePaths(),
                    mainService.isHighlightPlayingTrackInLists(),
                    mainService.isLoadAlbumArtsInLists(),
                    mainService.isExtraSpacingInListMenu(),
                    mainService.isShowLastPlayedTime()
            );
            emptyAdapter = new SearchEmptyListAdapter(ActivityRecentlyPlayed.this, new ArrayList<>(Collections.singleton("")));
            // Both views always get the same adapter. An empty list gets the one-row placeholder
            // instead.
            songListView.setAdapter(songs.size() > 0 ? songAdapter : emptyAdapter);
            songGridView.setAdapter(songs.size() > 0 ? songAdapter : emptyAdapter);
        } catch (Exception exp) {
        }
        try {
            // Restoring after setAdapter brings back the positions saved at the top of this
            // method.
            songListView.onRestoreInstanceState(listState);
            songGridView.onRestoreInstanceState(gridState);
        } catch (Exception exp) {
        }
        // The pager adapter is recreated on every load, so `viewForPage` picks list or grid again
        // after a change in `getRecentlyPlayedSongsListType()`.
        pagerAdapter = new TracksPagerAdapter(1, new String[]{getString(R.string.tracks)});
        viewPager.setAdapter(pagerAdapter);

    }

    /**
     * Supplies the ViewPager pages. loadSongs creates it with one page titled Tracks, and that
     * page's view comes from viewForPage.
     */
    public class TracksPagerAdapter extends PagerAdapter {
        int pageCount;
        String titles[];

        public TracksPagerAdapter(int pageCount, String[] titles) {
            this.pageCount = pageCount;
            this.titles = titles;
        }

        @Override
        public int getCount() {
            return pageCount;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Each page object is the view itself, as instantiateItem returns it.
            return (view == (View) object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View v = viewForPage(position);
            // The same list or grid instance is added each time the page is instantiated.
            // destroyItem must therefore remove it first, because a view that already has a parent
            // cannot be added again.
            container.addView(v, 0);
            return v;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        /**
         * The grid is used only with list type 4 and at least one song. An empty list always shows
         * the list view, which holds the placeholder adapter. Any page other than 0 returns null.
         */
        public View viewForPage(int position) {
            if (position == 0) {
                if (mainService.getRecentlyPlayedSongsListType() == 4 && songs.size() > 0) {
                    return songGridView;
                } else {
                    return songListView;
                }
            }
            return null;
        }
    }

    public void menuButtonClicked(View view) {
        try {
            // Each row runs its action and then cancels menuDialog. That field is assigned from
            // builder.show() at the end of this method, before any click can happen.
            LinearLayout parent = (LinearLayout) inflater.inflate(R.layout.layout_dialog_menu_main_2, null);
            LinearLayout sort = (LinearLayout) parent.findViewById(R.id.sort);
            LinearLayout viewAs = (LinearLayout) parent.findViewById(R.id.view_as);
            LinearLayout options = (LinearLayout) parent.findViewById(R.id.list_options);
            LinearLayout refresh = (LinearLayout) parent.findViewById(R.id.refresh);
            LinearLayout eq = (LinearLayout) parent.findViewById(R.id.equalizer);
            LinearLayout search = (LinearLayout) parent.findViewById(R.id.search);
            LinearLayout queue = (LinearLayout) parent.findViewById(R.id.queue);
            LinearLayout settings = (LinearLayout) parent.findViewById(R.id.settings);
            LinearLayout exit = (LinearLayout) parent.findViewById(R.id.quit);
            viewAs.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    viewAsButtonClicked(null);
                    menuDialog.cancel();
                }
            });
            options.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listOptionsButtonClicked(null);
                    menuDialog.cancel();
                }
            });
            refresh.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    refreshButtonClicked(null);
                    menuDialog.cancel();
                }
            });
            eq.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    eqButtonClicked(null);
                    menuDialog.cancel();
                }
            });
            search.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    searchButtonClicked(null);
                    menuDialog.cancel();
                }
            });
            queue.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    queueButtonClicked(null);
                    menuDialog.cancel();
                }
            });
            settings.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    settingsButtonClicked(null);
                    menuDialog.cancel();
                }
            });
            exit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    exitButtonClicked(null);
                    menuDialog.cancel();
                }
            });
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setView(parent);
            menuDialog = builder.show();
        } catch (Exception exp) {
        }
    }

    public void menuButtonPopupClicked(View v) {
        try {
            // The popup variant inflates the shared main menu and removes its sort entry before
            // showing it. Each remaining id is sent to its handler.
            final PopupMenu popup = new PopupMenu(this, v);
            getMenuInflater().inflate(R.menu.menu_main, popup.getMenu());
            popup.getMenu().removeItem(R.id.sort);
            popup.show();
            popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    try {
                        if (item.getItemId() == R.id.view_as) {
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
                    } catch (Exception exp) {
                    }
                    return true;
                }
            });
        } catch (Exception exp) {
        }
    }

    /**
     * Wraps requestDeleteSong. Confirmation and the actual removal finish in onActivityResult.
     */
    public void deleteSong(long songId) {
        try {
            requestDeleteSong(songId);
        } catch (Exception exp) {
        }
    }

    /**
     * Opens the single-song tag editor for this id through openTagEditor.
     */
    public void editSongTags(long songId) {
        try {
            openTagEditor(songId);
        } catch (Exception exp) {
        }
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try {
            // 1236 is the request code that requestDeleteSong uses. Only a confirmed result
            // removes the pending ids from the service and clears the list. A cancelled request
            // leaves them in place until the next request replaces the list.
            if (requestCode == 1236 && resultCode == Activity.RESULT_OK) {
                mainService.removeTracks(pendingDeleteIds);
                pendingDeleteIds.clear();
                mainService.showToast(getApplicationContext(), getString(R.string.deleted_successfully), 0);
            } else if (requestCode == 1237 && resultCode == Activity.RESULT_OK) {
                mainService.removeTracks(pendingDeleteIds);
                pendingDeleteIds.clear();
                finish();
                mainService.showToast(getApplicationContext(), getString(R.string.deleted_successfully), 0);
            }
        } catch (Exception exp) {
        }
    }

    private void requestDeleteSong(long id) {
        // The list is replaced on each request, so only the latest song waits for confirmation.
        pendingDeleteIds = new ArrayList();
        pendingDeleteIds.add(id);
        // A negative id stops here with a no-write-permission message and no system request,
        // although the id stays in pendingDeleteIds.
        if (id < 0) {
            mainService.showToastMessage(getString(R.string.no_write_permission_for_this_file));
            return;
        }
        Uri uri = ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, id);
        List<Uri> uris = Collections.singletonList(uri);

        // MediaStore.createDeleteRequest, available from Android 11, returns a PendingIntent for
        // the system confirmation dialog. Its result comes back to onActivityResult with code
        // 1236.
        PendingIntent pi = MediaStore.createDeleteRequest(getContentResolver(), uris);
        try {
            startIntentSenderForResult(pi.getIntentSender(), 1236, null, 0, 0, 0);
        } catch (Exception exp) {
        }
    }

    public String parentFolder(String adress) {
        try {
            // The path is cut at the last slash: /music/rock/song.mp3 gives /music/rock. With no
            // slash, lastIndexOf returns -1, substring throws and the empty string is returned. A
            // null path also throws and returns the empty string.
            String folder = adress.substring(0, adress.lastIndexOf("/"));
            return folder;
        } catch (Exception exp) {
            return "";
        }
    }

    public void goToAlbumArtist(long songId) {
        try {
            // If findSongById returns null, the call on its result throws and no screen opens. The
            // same holds for every go-to method below.
            String name = mainService.findSongById(songId).getAlbumArtist();
            Intent intent = new Intent(getApplicationContext(), ActivityAlbumArtistSongs.class);
            intent.putExtra("album_artist_name", name);
            try {
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            } catch (Exception exp) {
            }
            startActivity(intent);
        } catch (Exception exp) {
        }
    }

    public void goToAlbum(long songId) {
        try {
            String albumName = mainService.findSongById(songId).getAlbum();
            // The album screen gets the first artist of the unsplit artist list, together with the
            // album name and id. A song with no artists makes get(0) throw, and nothing opens.
            String artistName = (String) mainService.findSongById(songId).getArtistList(false).get(0);
            long albumId = mainService.findSongById(songId).getAlbumId();
            Intent intent = new Intent(getApplicationContext(), ActivityAlbumSongs.class);
            intent.putExtra("album_name", albumName);
            intent.putExtra("artist_name", artistName);
            intent.putExtra("album_id", albumId);
            try {
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            } catch (Exception exp) {
            }
            startActivity(intent);
        } catch (Exception exp) {
        }
    }

    public void goToArtist(long songId) {
        try {
            // The artist list is taken with `isSplitArtists()` as its flag. This differs from
            // `goToAlbum`, which passes false.
            String name = (String) mainService.findSongById(songId).getArtistList(mainService.isSplitArtists()).get(0);
            Intent intent = new Intent(getApplicationContext(), ActivityArtistSongs.class);
            intent.putExtra("artist_name", name);
            try {
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            } catch (Exception exp) {
            }
            startActivity(intent);
        } catch (Exception exp) {
        }
    }

    public void goToComposer(long songId) {
        try {
            String name = mainService.findSongById(songId).getComposer();
            Intent intent = new Intent(getApplicationContext(), ActivityComposerSongs.class);
            intent.putExtra("composer_name", name);
            try {
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            } catch (Exception exp) {
            }
            startActivity(intent);
        } catch (Exception exp) {
        }
    }

    public void goToFolder(long songId) {
        try {
            // The folder is the file path up to its last slash, as parentFolder computes it. A
            // path without a slash sends the empty string.
            String folder = parentFolder(mainService.findSongById(songId).getFilePath());
            Intent intent = new Intent(getApplicationContext(), ActivityFolderSongs.class);
            intent.putExtra("folder_path", folder);
            try {
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            } catch (Exception exp) {
            }
            startActivity(intent);
        } catch (Exception exp) {
        }
    }

    public void goToGenre(long songId) {
        try {
            String name = mainService.findSongById(songId).getGenre();
            // The genre screen receives both the genre id and the genre name.
            long genreId = mainService.findSongById(songId).getGenreId();
            Intent intent = new Intent(getApplicationContext(), ActivityGenreSongs.class);
            intent.putExtra("genre_id", genreId);
            intent.putExtra("genre_name", name);
            try {
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            } catch (Exception exp) {
            }
            startActivity(intent);
        } catch (Exception exp) {
        }
    }

    public void goToYear(long songId) {
        try {
            // The year is sent as an int extra, exactly as getYear returns it. showSongDetails
            // shows the unknown label when that value is 0.
            int year = mainService.findSongById(songId).getYear();
            Intent intent = new Intent(getApplicationContext(), ActivityYearSongs.class);
            intent.putExtra("year", year);
            try {
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            } catch (Exception exp) {
            }
            startActivity(intent);
        } catch (Exception exp) {
        }
    }

    public void listOptionsButtonClicked(View v) {
        try {
            // Acts only on page 0, the single page the pager has. An empty list shows a toast
            // instead.
            if (songs.size() != 0) {
                if (viewPager.getCurrentItem() == 0) {
                    openListSettings();
                }
            } else {
                mainService.showToast(getApplicationContext(), getString(R.string.empty_list), 0);
            }
        } catch (Exception e) {
        }
    }

    public void lyricsButtonClicked(View v) {
        try {
            // Opens the online lyrics screen with no extras.
            Intent intent = new Intent(getApplicationContext(), ActivityLyricsOnline.class);
            startActivity(intent);
        } catch (Exception exp) {
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onShuffleChanged(boolean value) {
        // The service's onShuffleChanged callback closes this screen.
        finish();
    }

    @Override
    public void onLoopChanged(boolean value) {
        // An onLoopChanged callback redraws the bars, since the service flags they follow may have
        // changed.
        updateBarVisibility();
    }

    @Override
    public void onRepeatChanged(boolean value) {
        // onRepeatChanged rebuilds the list, applies any pending scroll position, and closes the
        // loading dialog that onServiceConnected or refreshButtonClicked opened.
        loadSongs();
        restoreScrollPosition();
        dismissLoadingDialog();
    }

    /**
     * Sort messages need no action here, because loadSongs always orders by last played time.
     */
    @Override
    public void onSortChanged(String message) {
    }

    public void nextButtonClicked(View v) {
        try {
            // Skips to the next track through the service.
            mainService.playNext();
        } catch (Exception exp) {
        }
    }

    public void openNowPlaying() {
        try {
            // REORDER_TO_FRONT brings an existing player screen forward instead of stacking a
            // second one. The other launches that set this flag behave the same way.
            Intent intent = new Intent(getApplicationContext(), ActivityPlayer.class);
            try {
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            } catch (Exception exp) {
            }
            startActivity(intent);
        } catch (Exception exp) {
        }
    }

    public void openPlaylistChooserWholeList(View v) {
        try {
            if (songs.size() != 0) {
                // The popup shows the inflated create entry followed by every sorted playlist. The
                // whole displayed list goes to whichever one is picked.
                final PopupMenu popup = new PopupMenu(this, v);
                getMenuInflater().inflate(R.menu.menu_add_to_playlist, popup.getMenu());
                try {
                    for (int i = 0; i < mainService.getSortedPlaylists().size(); i++) {
                        // Item id i is the playlist's position in `getSortedPlaylists()`, in group 1,
                        // ordered after the inflated items. `addToPlaylistAt` relies on this
                        // id-to-position mapping.
                        popup.getMenu().add(1, i, i + 1, ((Playlist2) mainService.getSortedPlaylists().get(i)).getName());
                    }
                } catch (Exception exp) {
                }
                popup.show();
                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        try {
                            if (item.getItemId() == R.id.make_playlist) {
                                createPlaylistAndAddWholeList(null);
                            } else {
                                // Any item id other than make_playlist is taken as a playlist
                                // position for addToPlaylistAt.
                                addToPlaylistAt(item.getItemId());
                            }
                        } catch (Exception exp) {
                        }
                        return true;
                    }
                });
            } else {
                mainService.showToast(getApplicationContext(), getString(R.string.empty_list), 0);
            }
        } catch (Exception exp) {
        }
    }

    public void openListSettings() {
        try {
            // Opens the list settings screen for this list.
            Intent intent = new Intent(getApplicationContext(), ActivitySettingsListsRecentlyPlayedSongs.class);
            try {
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            } catch (Exception exp) {
            }
            startActivity(intent);
        } catch (Exception exp) {
        }
    }

    public void openSongMenu(View v) {
        try {
            // The song id comes from the row's SongViewHolder tag and is captured once as a final.
            // Every handler below therefore acts on the same song, even if the row is later reused
            // for another song.
            final long songId = ((SongViewHolder) v.getTag()).songId;
            LinearLayout parent = (LinearLayout) inflater.inflate(R.layout.layout_dialog_menu_playlist_song, null);
            LinearLayout play = (LinearLayout) parent.findViewById(R.id.play);
            LinearLayout preview = (LinearLayout) parent.findViewById(R.id.preview);
            LinearLayout enqueueNext = (LinearLayout) parent.findViewById(R.id.enqueue_next);
            LinearLayout enqueueLast = (LinearLayout) parent.findViewById(R.id.enqueue_last);
            LinearLayout addToPlaylist = (LinearLayout) parent.findViewById(R.id.add_to_playlist);
            LinearLayout details = (LinearLayout) parent.findViewById(R.id.details);
            LinearLayout tags = (LinearLayout) parent.findViewById(R.id.tags);
            LinearLayout albumArt = (LinearLayout) parent.findViewById(R.id.album_art);
            LinearLayout share = (LinearLayout) parent.findViewById(R.id.share);
            LinearLayout delete = (LinearLayout) parent.findViewById(R.id.delete);
            LinearLayout remove = (LinearLayout) parent.findViewById(R.id.remove);
            LinearLayout goToArtist = (LinearLayout) parent.findViewById(R.id.go_to_artist);
            LinearLayout goToAlbum = (LinearLayout) parent.findViewById(R.id.go_to_album);
            LinearLayout goToFolder = (LinearLayout) parent.findViewById(R.id.go_to_folder);
            LinearLayout goToYear = (LinearLayout) parent.findViewById(R.id.go_to_year);
            LinearLayout goToAlbumArtist = (LinearLayout) parent.findViewById(R.id.go_to_album_artist);
            LinearLayout goToComposer = (LinearLayout) parent.findViewById(R.id.go_to_composer);
            LinearLayout goToGenre = (LinearLayout) parent.findViewById(R.id.go_to_genre);
            // Each row runs its action on songId and then cancels songMenuDialog. That field is
            // assigned from builder.show() at the end of this method.
            play.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    playSong(songId);
                    songMenuDialog.cancel();
                }
            });
            preview.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    previewSong(songId);
                    songMenuDialog.cancel();
                }
            });
            enqueueNext.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    playNext(songId);
                    songMenuDialog.cancel();
                }
            });
            enqueueLast.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    addToQueue(songId);
                    songMenuDialog.cancel();
                }
            });
            addToPlaylist.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showPlaylistChooser(songId, v);
                    songMenuDialog.cancel();
                }
            });
            details.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showSongDetails(songId);
                    songMenuDialog.cancel();
                }
            });
            tags.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    editSongTags(songId);
                    songMenuDialog.cancel();
                }
            });
            albumArt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    changeCover(songId);
                    songMenuDialog.cancel();
                }
            });
            share.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    shareSong(songId);
                    songMenuDialog.cancel();
                }
            });
            delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    deleteSong(songId);
                    songMenuDialog.cancel();
                }
            });
            remove.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Here removal means taking the song out of the service's recently played
                    // list, not out of a playlist.
                    removeFromPlaylist(songId);
                    songMenuDialog.cancel();
                }
            });
            goToArtist.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    goToArtist(songId);
                    songMenuDialog.cancel();
                }
            });
            goToAlbum.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    goToAlbum(songId);
                    songMenuDialog.cancel();
                }
            });
            goToFolder.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    goToFolder(songId);
                    songMenuDialog.cancel();
                }
            });
            goToYear.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    goToYear(songId);
                    songMenuDialog.cancel();
                }
            });
            goToAlbumArtist.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    goToAlbumArtist(songId);
                    songMenuDialog.cancel();
                }
            });
            goToComposer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    goToComposer(songId);
                    songMenuDialog.cancel();
                }
            });
            goToGenre.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    goToGenre(songId);
                    songMenuDialog.cancel();
                }
            });
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setView(parent);
            songMenuDialog = builder.show();
        } catch (Exception exp) {
        }
    }

    public void openSongPopupMenu(View v) {
        try {
            final PopupMenu popup = new PopupMenu(this, v);
            getMenuInflater().inflate(R.menu.menu_playlist_song, popup.getMenu());
            // The shared playlist-song menu is reused, and its remove entry is retitled because
            // removal here takes the song out of recently played.
            popup.getMenu().findItem(R.id.remove_from_playlist).setTitle(getString(R.string.remove_from_recently_played));
            popup.show();
            // The song id is read after show(). Clicks can only arrive later, so the listener
            // always has the id.
            final long songId = ((SongViewHolder) v.getTag()).songId;
            popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    try {
                        if (item.getItemId() == R.id.play) {
                            playSong(songId);
                        } else if (item.getItemId() == R.id.preview) {
                            previewSong(songId);
                        } else if (item.getItemId() == R.id.play_next) {
                            playNext(songId);
                        } else if (item.getItemId() == R.id.add_to_queue) {
                            addToQueue(songId);
                        } else if (item.getItemId() == R.id.add_to_playlist) {
                            showPlaylistChooser(songId, v);
                        } else if (item.getItemId() == R.id.remove_from_playlist) {
                            removeFromPlaylist(songId);
                        } else if (item.getItemId() == R.id.share) {
                            shareSong(songId);
                        } else if (item.getItemId() == R.id.details) {
                            showSongDetails(songId);
                        } else if (item.getItemId() == R.id.delete) {
                            deleteSong(songId);
                        } else if (item.getItemId() == R.id.tags) {
                            editSongTags(songId);
                        } else if (item.getItemId() == R.id.album_art) {
                            changeCover(songId);
                        } else if (item.getItemId() == R.id.go_to_artist) {
                            goToArtist(songId);
                        } else if (item.getItemId() == R.id.go_to_album) {
                            goToAlbum(songId);
                        } else if (item.getItemId() == R.id.go_to_composer) {
                            goToComposer(songId);
                        } else if (item.getItemId() == R.id.go_to_album_artist) {
                            goToAlbumArtist(songId);
                        } else if (item.getItemId() == R.id.go_to_year) {
                            goToYear(songId);
                        } else if (item.getItemId() == R.id.go_to_genre) {
                            goToGenre(songId);
                        } else if (item.getItemId() == R.id.go_to_folder) {
                            goToFolder(songId);
                        }
                    } catch (Exception exp) {
                    }
                    return true;
                }
            });
        } catch (Exception exp) {
        }
    }

    public void playAllButtonClicked(View v) {
        playAllSongs();
    }

    public void playPauseButtonClicked(View v) {
        try {
            // Chooses pause or resume from the cached playing flag, so the action matches the icon
            // the user sees.
            if (playing) {
                mainService.pauseOrStopPlayback();
            } else {
                mainService.resumePlayback();
            }
        } catch (Exception exp) {
        }
    }

    public void prevButtonClicked(View v) {
        try {
            // The service decides whether to restart the current track or go to the previous one.
            mainService.skipBackOrPrevious();
        } catch (Exception exp) {
        }
    }

    /**
     * Right, left and downward swipes on the bottom bar reach these methods but do nothing.
     */
    public void swipeRight() {
    }

    public void swipeLeft() {
    }

    /**
     * An upward swipe opens the player, the same as a tap on the bar.
     */
    public void swipeUp() {
        try {
            bottomClicked(null);
        } catch (Exception exp) {
        }
    }

    public void swipeDown() {
    }

    public void playAllSongs() {
        try {
            if (songs.size() != 0) {
                // Play state is reset to 0 when the selected index is 1 or 4, or when it is 3 and
                // `isCancelShuffleOnPlayAll()` is true. This happens before the first song starts.
                if (mainService.getRepeatMode() == 1 || mainService.getRepeatMode() == 4) {
                    mainService.setRepeatMode(0);
                }
                if (mainService.isCancelShuffleOnPlayAll() && mainService.getRepeatMode() == 3) {
                    mainService.setRepeatMode(0);
                }
                // Playback starts at the first row, the most recently played song. The queue is
                // then set to songIds, so the rest of the list follows in displayed order.
                mainService.playTrackNow(songs.get(0).getId());
                mainService.setPlaylistSource(songIds, "", getString(R.string.recently_played), false, false);
                mainService.showToast(getApplicationContext(), getString(R.string.playing_this_list), 0);
            } else {
                mainService.showToast(getApplicationContext(), getString(R.string.empty_list), 0);
            }
        } catch (Exception exp) {
        }
    }

    public void eqButtonClicked(View v) {
        try {
            Intent intent = new Intent(getApplicationContext(), ActivityEqualizer.class);
            startActivity(intent);
        } catch (Exception exp) {
        }
    }

    public void exitButtonClicked(View v) {
        try {
            // closeApp is called only while the main service is bound.
            if (serviceBound) {
                mainService.closeApp();
            }
        } catch (Exception exp) {
        }
    }

    public void favoritesListButtonClicked(View v) {
        try {
            Intent intent = new Intent(getApplicationContext(), ActivityFavoriteSongs.class);
            startActivity(intent);
        } catch (Exception exp) {
        }
    }

    public void openTagEditor(long songId) {
        try {
            // Passes the id as sent_song_id. changeCover uses a different editor, which receives
            // its ids through the service.
            Intent intent = new Intent(this, ActivityEditTags.class);
            intent.putExtra("sent_song_id", songId);
            try {
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            } catch (Exception exp) {
            }
            startActivity(intent);
        } catch (Exception exp) {
        }
    }

    public void previewSong(long songId) {
        try {
            final Song song = mainService.findSongById(songId);
            // Nothing is shown when the service finds no song for the id.
            if (song != null) {
                LinearLayout parent = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.layout_dialog_song_preview, null);
                TextView songTitle = (TextView) parent.findViewById(R.id.song_title);
                previewPlayPause = (ImageView) parent.findViewById(R.id.play_pause);
                previewSeekBar = (SeekBar) parent.findViewById(R.id.seek_bar);
                songTitle.setText(song.getTitle());
                previewSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                        // Only drags by the user seek. The ticker's own setProgress calls report
                        // fromUser as false, so they do not feed back into the player.
                        if (fromUser) {
                            mainService.seekToPercent(progress);
                        }
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {
                    }

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {
                    }
                });
                previewPlayPause.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (mainService.isPlaying()) {
                            mainService.togglePlayPause();
                        } else {
                            mainService.togglePlayPause();
                        }
                    }
                });
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setView(parent);
                // The dialog cannot be dismissed by back or by tapping outside. Its cancel button
                // is the only way out, and it releases the preview player and stops the ticker.
                builder.setCancelable(false);
                builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        mainService.releasePreloadPlayer();
                        cancelProgressUpdates();
                        dialogInterface.cancel();
                    }
                });
                builder.show();
                // The track is loaded only after the dialog is shown. The 100 ms ticker then keeps
                // the dialog's button and bar in step with the service.
                mainService.preloadTrack(songId);
                startProgressUpdates();
            }
        } catch (Exception exp) {
        }
    }

    public void startProgressUpdates() {
        try {
            // Each call makes a new Timer and Handler. The Handler is created on the calling UI
            // thread, so the posted updates touch the preview views there.
            progressTimer = new Timer();
            progressHandler = new Handler();
            progressTask = new TimerTask() {
                @Override
                public void run() {
                    progressHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                if (mainService.isPlaying()) {
                                    previewPlayPause.setImageResource(R.drawable.pause_1);
                                } else {
                                    previewPlayPause.setImageResource(R.drawable.play_1);
                                }
                                // With animate set to false, the bar jumps straight to the
                                // percentage that getPlaybackPercent reports.
                                previewSeekBar.setProgress(mainService.getPlaybackPercent(), false);
                            } catch (Exception exp) {
                            }
                        }
                    });
                }
            };
            // The first update runs after 100 ms and the rest every 100 ms, until
            // cancelProgressUpdates stops them.
            progressTimer.schedule(progressTask, 100, 100);
        } catch (Exception exp) {
        }
    }

    public void refreshButtonClicked(View v) {
        try {
            // The loading dialog stays up until the service's onRepeatChanged callback reloads the
            // list and dismisses it.
            mainService.reloadLibrary();
            showLoadingDialog();
        } catch (Exception exp) {
        }
    }

    public void removeFromPlaylist(long songId) {
        try {
            mainService.removeFromRecentlyPlayed(songId);
        } catch (Exception exp) {
        }
    }

    public void restoreScrollPosition() {
        try {
            // Reads the keys that showMultiSelect writes: tmp1 is the first visible position and
            // tmp2 is that row's top offset.
            int position = getIntent().getIntExtra("tmp1", -1);
            int offset = getIntent().getIntExtra("tmp2", -1);
            boolean hasOffset = getIntent().hasExtra("tmp2");
            Parcelable state = getIntent().getParcelableExtra("tmp5");
            // The extras are removed at once, so a later resume with the same intent does not jump
            // back to that position.
            getIntent().removeExtra("tmp1");
            getIntent().removeExtra("tmp2");
            getIntent().removeExtra("tmp5");
            getIntent().removeExtra("intent_extra");
            // Both a position and an offset key are needed. Position 12 with offset -30 puts row
            // 12 thirty pixels above the top of the list, while the grid takes only the position.
            if (position != -1 && hasOffset) {
                if (mainService.getRecentlyPlayedSongsListType() == 4) {
                    songGridView.setSelection(position);
                } else {
                    songListView.setSelectionFromTop(position, offset);
                }
            }
        } catch (Exception exp) {
        }
    }

    public void applySettingsIfChanged() {
        try {
            theme = settings.getInt("theme", 0);
            lightColor = settings.getInt("theme_color_light", 0);
            darkColor = settings.getInt("theme_color_dark", 0);
            language = settings.getString("language", "system");
            appFont = settings.getInt("app_font", 0);
            textSize = settings.getInt("app_text_size", defaultTextSizePercent);
            dayStartTime = settings.getFloat("day_start_time", 8.0f);
            dayEndTime = settings.getFloat("day_end_time", 20.0f);
            amoled = settings.getBoolean("use_amoled_in_day_night_mode", false);
            // The window colours and background are applied on every call, whether or not anything
            // changed.
            applyWindowStyle(this);
            // Float times are compared exactly, so 8.0 against 8.5 counts as a change. recreate()
            // builds a new instance, and its onCreate applies the stored values before inflating
            // the layout.
            if ((appliedTheme != theme ||
                            appliedLightColor != lightColor ||
                            appliedFont != appFont ||
                            !appliedLanguage.equals(language) ||
                            appliedDarkColor != darkColor ||
                            appliedDayStartTime != dayStartTime ||
                            appliedTextSize != textSize ||
                            appliedDayEndTime != dayEndTime ||
                            appliedAmoled != amoled
                    )) {
                appliedTheme = theme;
                appliedDarkColor = darkColor;
                appliedLightColor = lightColor;
                appliedDayStartTime = dayStartTime;
                appliedDayEndTime = dayEndTime;
                appliedAmoled = amoled;
                appliedFont = appFont;
                appliedLanguage = language;
                appliedTextSize = textSize;
                recreate();
            }
        } catch (Exception exp) {
        }
    }

    public void applyWindowStyle(Activity someActivity) {
        try {
            Window window = someActivity.getWindow();
            // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is needed for the status and navigation bar
            // colours set next to take effect.
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(someActivity.getResources().getColor(R.color.topStatusBarColorMax));
            window.setNavigationBarColor(someActivity.getResources().getColor(R.color.bottomNavColorMax));
            // An index outside themeBackgrounds throws and is caught. The bar colours stay
            // applied, but the window background does not change.
            window.setBackgroundDrawableResource(themeBackgrounds[backgroundIndex]);
        } catch (Exception exp) {
        }
    }

    public void dismissLoadingDialog() {
        try {
            // Does nothing when no loading dialog was ever shown.
            if (loadingDialog != null) {
                loadingDialog.cancel();
            }
        } catch (Exception exp) {
        }
    }

    public void showLoadingDialog() {
        try {
            LinearLayout parent = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.layout_loading_media_files, null);
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setView(parent);
            // The dialog cannot be dismissed by the user, so it stays until the library finishes
            // loading.
            builder.setCancelable(false);
            loadingDialog = builder.show();
        } catch (Exception exp) {
        }
    }

    public void createPlaylistAndAddWholeList(View v) {
        try {
            // The ids are collected when the dialog opens, so the new playlist gets the list as it
            // was displayed at that moment.
            final ArrayList<Long> songsListIds = new ArrayList<>();
            for (int i = 0; i < songs.size(); i++) {
                songsListIds.add(songs.get(i).getId());
            }
            LinearLayout parent = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.layout_dialog_create_playlist, null);
            final EditText input = (EditText) parent.findViewById(R.id.edit_text);
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setView(parent);
            builder.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface popup, int p2) {
                    // Surrounding spaces are trimmed. An empty or all-space name only shows a
                    // toast, and the dialog closes in both cases. The other create dialogs follow
                    // the same rule.
                    final String title = input.getText().toString().trim();
                    if (!title.isEmpty()) {
                        mainService.createPlaylistWithSongs(songsListIds, title);
                    } else {
                        try {
                            mainService.showToast(getApplicationContext(), getString(R.string.empty_name), 0);
                        } catch (Exception exp) {
                        }
                    }
                    popup.cancel();
                }
            });
            builder.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface popup, int p2) {
                    popup.cancel();
                }
            });
            builder.show();
        } catch (Exception exp) {
        }
    }

    public void createPlaylistButtonClicked(View v) {
        try {
            LinearLayout parent = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.layout_dialog_create_playlist, null);
            final EditText input = (EditText) parent.findViewById(R.id.edit_text);
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setView(parent);
            builder.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface popup, int p2) {
                    final String title = input.getText().toString().trim();
                    if (!title.isEmpty()) {
                        // Creates an empty playlist with the typed name, unlike the dialogs that
                        // also add songs.
                        mainService.createPlaylist(title);
                    } else {
                        try {
                            mainService.showToast(getApplicationContext(), getString(R.string.empty_name), 0);
                        } catch (Exception exp) {
                        }
                    }
                    popup.cancel();
                }
            });
            builder.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface popup, int p2) {
                    popup.cancel();
                }
            });
            builder.show();
        } catch (Exception exp) {
        }
    }

    public void queueButtonClicked(View v) {
        try {
            Intent intent = new Intent(getApplicationContext(), ActivityPlayingQueue.class);
            startActivity(intent);
        } catch (Exception exp) {
        }
    }

    public void searchButtonClicked(View v) {
        try {
            Intent intent = new Intent(getApplicationContext(), ActivitySearch.class);
            try {
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            } catch (Exception exp) {
            }
            startActivity(intent);
        } catch (Exception exp) {
        }
    }

    public void setListType(int type) {
        try {
            // Stores the choice in the service. showListTypeDialog calls loadSongs afterwards, so
            // the pager picks the list or the grid from the new value.
            mainService.setRecentlyPlayedSongsListType(type);
        } catch (Exception exp) {
        }
    }

    /**
     * Each settings handler from here on opens one settings screen. The View parameter lets
     * layouts and the menus above call them, and its value is ignored.
     */
    public void settingsAlbumArtsButtonClicked(View v) {
        try {
            Intent intent = new Intent(getApplicationContext(), ActivitySettingsAlbumArts.class);
            startActivity(intent);
        } catch (Exception exp) {
        }
    }

    public void settingsArtistImagesButtonClicked(View v) {
        try {
            Intent intent = new Intent(getApplicationContext(), ActivitySettingsArtistImages.class);
            startActivity(intent);
        } catch (Exception exp) {
        }
    }

    public void settingsAudioAndPlaybackButtonClicked(View v) {
        try {
            Intent intent = new Intent(getApplicationContext(), ActivitySettingsAudioAndPlayback.class);
            startActivity(intent);
        } catch (Exception exp) {
        }
    }

    public void settingsBluetoothAndHeadphonesButtonClicked(View v) {
        try {
            Intent intent = new Intent(getApplicationContext(), ActivitySettingsBluetoothAndHeadphones.class);
            startActivity(intent);
        } catch (Exception exp) {
        }
    }

    public void settingsButtonClicked(View v) {
        try {
            Intent intent = new Intent(getApplicationContext(), ActivitySettings.class);
            try {
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            } catch (Exception exp) {
            }
            startActivity(intent);
        } catch (Exception exp) {
        }
    }

    public void settingsGeneralUIButtonClicked(View v) {
        try {
            Intent intent = new Intent(getApplicationContext(), ActivitySettingsInterfaceGeneral.class);
            startActivity(intent);
        } catch (Exception exp) {
        }
    }

    public void settingsLibraryAndDatabaseButtonClicked(View v) {
        try {
            Intent intent = new Intent(getApplicationContext(), ActivitySettingsLibraryAndDatabase.class);
            startActivity(intent);
        } catch (Exception exp) {
        }
    }

    public void settingsLyricsButtonClicked(View v) {
        try {
            Intent intent = new Intent(getApplicationContext(), ActivitySettingsLyrics.class);
            startActivity(intent);
        } catch (Exception exp) {
        }
    }

    public void settingsMiscellaneousButtonClicked(View v) {
        try {
            Intent intent = new Intent(getApplicationContext(), ActivitySettingsMiscellaneous.class);
            startActivity(intent);
        } catch (Exception exp) {
        }
    }

    public void settingsPlaybackTabButtonClicked(View v) {
        try {
            Intent intent = new Intent(getApplicationContext(), ActivitySettingsInterfacePlaybackTab.class);
            startActivity(intent);
        } catch (Exception exp) {
        }
    }

    public void settingsTabsAndListsButtonClicked(View v) {
        try {
            Intent intent = new Intent(getApplicationContext(), ActivitySettingsInterfaceTabsAndLists.class);
            startActivity(intent);
        } catch (Exception exp) {
        }
    }

    public void settingsTagsButtonClicked(View v) {
        try {
            Intent intent = new Intent(getApplicationContext(), ActivitySettingsTags.class);
            startActivity(intent);
        } catch (Exception exp) {
        }
    }

    public void settingsThemesButtonClicked(View v) {
        try {
            Intent intent = new Intent(getApplicationContext(), ActivitySettingsInterfaceThemes.class);
            startActivity(intent);
        } catch (Exception exp) {
        }
    }

    public void shareSong(long songId) {
        try {
            Uri uri = ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, songId);
            Intent share = new Intent(Intent.ACTION_SEND);
            share.setType("audio/*");
            share.putExtra(Intent.EXTRA_STREAM, uri);
            startActivity(Intent.createChooser(share, getResources().getString(R.string.share_track)));
        } catch (Exception exp) {
        }
    }

    public void shuffleButtonClicked(View v) {
        try {
            if (songs.size() != 0) {
                Random r = new Random();
                // nextInt(size) gives an index from 0 to size - 1. If the chosen song is already
                // current, playback only resumes when it is not active.
                long songId = songs.get(r.nextInt(songs.size())).getId();
                if (mainService.getCurrentTrackId() == songId) {
                    if (!mainService.isPlaybackActive()) {
                        mainService.resumePlayback();
                    }
                } else {
                    mainService.playTrackNow(songId);
                }
                mainService.setPlaylistSource(songIds, "", getString(R.string.recently_played), false, false);
                // After the whole list is queued, the service's repeat mode is set to 3.
                // playAllSongs may later clear that mode.
                mainService.setRepeatMode(3);
                mainService.showToast(getApplicationContext(), getString(R.string.shuffling_this_list), 0);
            } else {
                mainService.showToast(getApplicationContext(), getString(R.string.empty_list), 0);
            }
        } catch (Exception exp) {
        }
    }

    public void songClicked(View v) {
        try {
            // A tap on the track that is already current does not restart it. It only resumes
            // playback when playback is not active.
            if (mainService.getCurrentTrackId() == ((SongViewHolder) v.getTag()).songId) {
                if (!mainService.isPlaybackActive()) {
                    mainService.resumePlayback();
                }
            } else {
                mainService.playTrackNow(((SongViewHolder) v.getTag()).songId);
            }
            // The queue is replaced with this list's ids in both cases, so next and previous
            // follow the displayed order.
            mainService.setPlaylistSource(songIds, "", getString(R.string.recently_played), false, false);
            // The player screen opens only when the service's setting asks for it.
            if (mainService.isOpenPlayerScreenOnSongClick()) {
                openNowPlaying();
            }
        } catch (Exception exp) {
        }
    }

    public void songsListImageClicked(View v) {
        try {
            // Opens the same album screen as goToAlbum, with the id taken from the tapped image's
            // tag.
            long songId = ((SongViewHolder) v.getTag()).songId;
            String albumName = mainService.findSongById(songId).getAlbum();
            String artistName = (String) mainService.findSongById(songId).getArtistList(false).get(0);
            long albumId = mainService.findSongById(songId).getAlbumId();
            Intent intent = new Intent(getApplicationContext(), ActivityAlbumSongs.class);
            intent.putExtra("album_name", albumName);
            intent.putExtra("artist_name", artistName);
            intent.putExtra("album_id", albumId);
            try {
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            } catch (Exception exp) {
            }
            startActivity(intent);
        } catch (Exception exp) {
        }
    }

    public void themesButtonClicked(View v) {
        try {
            Intent intent = new Intent(getApplicationContext(), ActivitySettingsInterfaceThemes.class);
            startActivity(intent);
        } catch (Exception exp) {
        }
    }

    public void showListTypeDialog() {
        try {
            LinearLayout parent = (LinearLayout) inflater.inflate(R.layout.chooser_songs_list_type, null);
            final RadioGroup chooser = (RadioGroup) parent.findViewById(R.id.chooser);
            int listType = mainService.getRecentlyPlayedSongsListType();
            // The radio buttons sit at even child indices, so list types 1, 2, 3 and 4 map to
            // children 0, 2, 4 and 6.
            if (listType == 1) {
                ((RadioButton) chooser.getChildAt(0)).setChecked(true);
            } else if (listType == 2) {
                ((RadioButton) chooser.getChildAt(2)).setChecked(true);
            } else if (listType == 3) {
                ((RadioButton) chooser.getChildAt(4)).setChecked(true);
            } else if (listType == 4) {
                ((RadioButton) chooser.getChildAt(6)).setChecked(true);
            }
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setView(parent);
            builder.setCancelable(false);
            builder.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface popup, int p2) {
                    // With no radio button checked, getCheckedRadioButtonId returns -1, no type is
                    // stored, and the list is still reloaded.
                    int selected = chooser.getCheckedRadioButtonId();
                    if (selected == R.id.list_type_1) {
                        setListType(1);
                    } else if (selected == R.id.list_type_2) {
                        setListType(2);
                    } else if (selected == R.id.list_type_3) {
                        setListType(3);
                    } else if (selected == R.id.list_type_4) {
                        setListType(4);
                    }
                    popup.cancel();
                    // Reloading rebuilds the adapter and the pager, so the stored type takes
                    // effect at once.
                    loadSongs();
                }
            });
            builder.show();
        } catch (Exception exp) {
        }
    }

    public void showMultiSelect(long songId) {
        try {
            int position = 0;
            int offset = 0;
            Parcelable state;
            // Records the first visible position and its top offset from whichever view is in use.
            // These travel as tmp1 and tmp2, and restoreScrollPosition reads them back when this
            // screen comes to the front again.
            if (mainService.getRecentlyPlayedSongsListType() == 4) {
                position = songGridView.getFirstVisiblePosition();
                // getChildAt(0) is null when nothing is laid out. The call on it then throws, and
                // the multi-select screen does not open.
                offset = songGridView.getChildAt(0).getTop();
                state = songGridView.onSaveInstanceState();
            } else {
                position = songListView.getFirstVisiblePosition();
                offset = songListView.getChildAt(0).getTop();
                state = songListView.onSaveInstanceState();
            }
            Intent intent = new Intent(getApplicationContext(), ActivityMultiSelectRecentlyPlayed.class);
            try {
                intent.putExtra("tmp1", position);
                intent.putExtra("tmp2", offset);
                intent.putExtra("tmp5", state);
                // tmp3 carries the long-pressed song id, and intent_extra names the source list
                // for the multi-select screen.
                intent.putExtra("tmp3", songId);
                intent.putExtra("intent_extra", "recently_played_songs");
            } catch (Exception exp) {
            }
            try {
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            } catch (Exception exp) {
            }
            startActivity(intent);
        } catch (Exception exp) {
        }
    }

    /**
     * Visibility of each bar follows the service flags. The slider and its placeholder always
     * change together, and `bottom_1_divider` shows in the opposite case under the same
     * `isShowExtendedBottomBar()` condition.
     */
    public void updateBarVisibility() {
        try {
            findViewById(R.id.extended_header_bar).setVisibility(mainService.isShowExtendedHeaderBar() ? View.VISIBLE : View.GONE);
            findViewById(R.id.header_2_divider).setVisibility(mainService.isShowExtendedHeaderBar() ? View.VISIBLE : View.GONE);
            // The margin below the header shows only when the extended header bar is hidden.
            findViewById(R.id.header_margin_bottom).setVisibility(mainService.isShowExtendedHeaderBar() ? View.GONE : View.VISIBLE);
            findViewById(R.id.extended_bottom_bar).setVisibility(mainService.isShowExtendedBottomBar() ? View.VISIBLE : View.GONE);
            // The floating buttons need the extended header off and the floating-buttons option
            // on.
            findViewById(R.id.floating_buttons_container).setVisibility((!mainService.isShowExtendedHeaderBar() && mainService.isShowFloatingButtonsInLists()) ? View.VISIBLE : View.GONE);
            findViewById(R.id.simple_seek_bar).setVisibility((mainService.isShowExtendedBottomBar() && mainService.isShowSimpleSeekBar()) ? View.VISIBLE : View.GONE);
            findViewById(R.id.seek_bar_placeholder).setVisibility((mainService.isShowExtendedBottomBar() && mainService.isShowSimpleSeekBar()) ? View.VISIBLE : View.GONE);
            findViewById(R.id.bottom_1_divider).setVisibility((mainService.isShowExtendedBottomBar() && !mainService.isShowSimpleSeekBar()) ? View.VISIBLE : View.GONE);
            findViewById(R.id.up_arrow).setVisibility(mainService.isShowBottomBarUpArrow() ? View.VISIBLE : View.GONE);
            findViewById(R.id.prev).setVisibility(mainService.isShowBottomBarPreviousNextButtons() ? View.VISIBLE : View.GONE);
            findViewById(R.id.next).setVisibility(mainService.isShowBottomBarPreviousNextButtons() ? View.VISIBLE : View.GONE);
            // The main bottom bar is always made visible, whatever the flags say.
            findViewById(R.id.bottom).setVisibility(View.VISIBLE);
        } catch (Exception exp) {
        }
    }

    public void viewAsButtonClicked(View v) {
        try {
            // Same guard as listOptionsButtonClicked: an empty list gets a toast, and only page 0
            // opens the dialog.
            if (songs.size() != 0) {
                if (viewPager.getCurrentItem() == 0) {
                    showListTypeDialog();
                }
            } else {
                mainService.showToast(getApplicationContext(), getString(R.string.empty_list), 0);
            }
        } catch (Exception exp) {
        }
    }

    public void showPlaylistChooser(final long songId, View v) {
        try {
            LayoutInflater inflater = LayoutInflater.from(this);
            LinearLayout parent = (LinearLayout) inflater.inflate(R.layout.layout_dialog_menu_playlists_list, null);
            LinearLayout newPlaylist = (LinearLayout) parent.findViewById(R.id.new_playlist);
            LinearLayout container = (LinearLayout) parent.findViewById(R.id.items_container);
            newPlaylist.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    createPlaylistWithSong(songId);
                    playlistDialog.cancel();
                }
            });
            // One text row and one divider are added for each playlist, in sorted order. The name
            // is stored in the row's tag and read back on click, so each listener adds the song to
            // its own playlist.
            for (int i = 0; i < mainService.getSortedPlaylists().size(); i++) {
                TextView item = (TextView) inflater.inflate(R.layout.layout_playlist_item_text, parent, false);
                LinearLayout divider = (LinearLayout) inflater.inflate(R.layout.layout_playlist_item_divider, parent, false);
                item.setText(((Playlist2) mainService.getSortedPlaylists().get(i)).getName());
                item.setTag(((Playlist2) mainService.getSortedPlaylists().get(i)).getName());
                item.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        addSongToPlaylist(songId, (String) view.getTag());
                        playlistDialog.cancel();
                    }
                });
                container.addView(item);
                container.addView(divider);
            }
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setView(parent);
            playlistDialog = builder.show();
        } catch (Exception exp) {
        }
    }

    public void createPlaylistWithSong(long songId) {
        try {
            final ArrayList<Long> songsListIds = new ArrayList<>();
            // Same dialog as the whole-list version, except that the new playlist starts with only
            // this song.
            songsListIds.add(songId);
            LinearLayout parent = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.layout_dialog_create_playlist, null);
            final EditText input = (EditText) parent.findViewById(R.id.edit_text);
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setView(parent);
            builder.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface popup, int p2) {
                    final String title = input.getText().toString().trim();
                    if (!title.isEmpty()) {
                        mainService.createPlaylistWithSongs(songsListIds, title);
                    } else {
                        try {
                            mainService.showToast(getApplicationContext(), getString(R.string.empty_name), 0);
                        } catch (Exception exp) {
                        }
                    }
                    popup.cancel();
                }
            });
            builder.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface popup, int p2) {
                    popup.cancel();
                }
            });
            builder.show();
        } catch (Exception exp) {
        }
    }

    public void sleepTimerButtonClicked(View v) {
        try {
            // A remaining time of 0 means no timer is running, so the picker opens. Otherwise the
            // countdown dialog opens.
            if (mainService.getSleepTimerRemaining() == 0) {
                showSleepTimerPicker();
            } else {
                showSleepTimerActive();
            }
        } catch (Exception exp) {
        }
    }

    public void showSleepTimerActive() {
        try {
            LinearLayout parent = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.layout_sleep_timer_already_set_dialog, null);
            sleepTimerText = (TextView) parent.findViewById(R.id.sleep_timer_txt_2);
            // The remaining milliseconds become whole seconds and are shown as hours, minutes and
            // seconds. For example, 3725000 ms gives 3725 s, shown as 01:02:05.
            sleepMinutes = (int)(mainService.getSleepTimerRemaining()/1000);
            String time = String.format(Locale.getDefault(), "%02d:%02d:%02d", TimeUnit.SECONDS.toHours(sleepMinutes), TimeUnit.SECONDS.toMinutes(sleepMinutes) % TimeUnit.HOURS.toMinutes(1), TimeUnit.SECONDS.toSeconds(sleepMinutes) % TimeUnit.MINUTES.toSeconds(1));
            sleepTimerText.setText(time);
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setView(parent);
            builder.setCancelable(false);
            builder.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface popup, int p2) {
                    try {
                        if (sleepTimerDialog != null) {
                            // sleepTimerText is cleared before the timer stops, so a tick that was
                            // already posted finds null and writes nothing to the closed dialog.
                            sleepTimerText = null;
                            sleepTimer.cancel();
                            sleepTimerDialog.cancel();
                        }
                    } catch (Exception exp) {
                    }
                }
            });
            builder.setNegativeButton(getResources().getString(R.string.turn_off), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface popup, int p2) {
                    try {
                        // Starting the timer with 0 turns it off. The ticker and the dialog are
                        // then closed as for OK.
                        mainService.startSleepTimer(0);
                        try {
                            mainService.showToast(getApplicationContext(),getString(R.string.sleep_timer_is_off), 0);
                        }catch (Exception exp){
                        }
                        if (sleepTimerDialog != null) {
                            sleepTimerText = null;
                            sleepTimer.cancel();
                            sleepTimerDialog.cancel();
                        }
                    } catch (Exception exp) {
                    }
                }
            });
            sleepTimerDialog = builder.show();
            // A new ticker is created each time this dialog opens. It refreshes the text every 500
            // ms after a 50 ms delay, until one of the buttons cancels it.
            sleepTimer = new Timer();
            sleepHandler = new Handler();
            sleepTask = new TimerTask() {
                @Override
                public void run() {
                    sleepHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // Each tick reads the service again and formats the time as above,
                                // so the countdown follows the service rather than a local clock.
                                int remainingSeconds = (int)(mainService.getSleepTimerRemaining()/1000);
                                String time = String.format(Locale.getDefault(), "%02d:%02d:%02d", TimeUnit.SECONDS.toHours(remainingSeconds), TimeUnit.SECONDS.toMinutes(remainingSeconds) % TimeUnit.HOURS.toMinutes(1), TimeUnit.SECONDS.toSeconds(remainingSeconds) % TimeUnit.MINUTES.toSeconds(1));
                                if (sleepTimerText != null) {
                                    sleepTimerText.setText(time);
                                }
                            } catch (Exception exp) {
                            }
                        }
                    });
                }
            };
            sleepTimer.schedule(sleepTask, 50, 500);
        } catch (Exception exp) {
        }
    }

    public void showSleepTimerPicker() {
        try {
            LinearLayout parent = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.layout_sleep_timer_dialog, null);
            final TextView valueText = (TextView) parent.findViewById(R.id.value_txt);
            SeekBar seekBar = (SeekBar) parent.findViewById(R.id.seek_bar);
            // The picker always opens at off, whatever was chosen before.
            sleepMinutes = 0;
            valueText.setText(getString(R.string.off));
            seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onStartTrackingTouch(SeekBar p1) {
                }

                @Override
                public void onProgressChanged(SeekBar p1, int progress, boolean p3) {
                    // Each seek bar step is five minutes. Progress 3 gives 15, and 0 shows the off
                    // label.
                    sleepMinutes = p1.getProgress() * 5;
                    if (sleepMinutes == 0) {
                        valueText.setText(getString(R.string.off));
                    } else {
                        valueText.setText(String.format(Locale.getDefault(), getString(R.string.this_many_minutes), sleepMinutes));
                    }
                }

                @Override
                public void onStopTrackingTouch(SeekBar p1) {
                    sleepMinutes = p1.getProgress() * 5;
                    if (sleepMinutes == 0) {
                        valueText.setText(getString(R.string.off));
                    } else {
                        valueText.setText(String.format(Locale.getDefault(), getString(R.string.this_many_minutes), sleepMinutes));
                    }
                }
            });
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setView(parent);
            builder.setCancelable(false);
            builder.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface popup, int p2) {
                    // Minutes become milliseconds for the service: 15 gives 900000. 0 passes 0,
                    // which turns the timer off, as in showSleepTimerActive.
                    mainService.startSleepTimer(sleepMinutes * 60000L);
                    try {
                        if (sleepMinutes != 0) {
                            mainService.showToast(getApplicationContext(), String.format(Locale.getDefault(), getString(R.string.music_will_stop_after_this_many_minutes), sleepMinutes), 0);
                        } else {
                            mainService.showToast(getApplicationContext(), getString(R.string.sleep_timer_is_off), 0);
                        }
                    } catch (Exception exp) {
                    }

                    popup.cancel();
                }
            });
            builder.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface popup, int p2) {
                    popup.cancel();
                }
            });
            builder.show();
        } catch (Exception exp) {
        }
    }

    public void playSong(long songId) {
        try {
            // Same play rule as songClicked, but the player screen never opens.
            if (mainService.getCurrentTrackId() == songId) {
                if (!mainService.isPlaybackActive()) {
                    mainService.resumePlayback();
                }
            } else {
                mainService.playTrackNow(songId);
            }
            mainService.setPlaylistSource(songIds, "", getString(R.string.recently_played), false, false);
        } catch (Exception exp) {
        }
    }

    public void playNext(long songId) {
        try {
            // Inserts the song right after the current track, unlike addToQueue.
            mainService.addToQueueNext(songId);
        } catch (Exception exp) {
        }
    }

    public void showSongDetails(long songId) {
        try {
            Song song = mainService.findSongById(songId);
            // Nothing is shown when the service finds no song for the id.
            if (song != null) {
                LinearLayout parent = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.layout_dialog_details, null);
                TextView name = (TextView) parent.findViewById(R.id.name);
                TextView album = (TextView) parent.findViewById(R.id.album);
                TextView artist = (TextView) parent.findViewById(R.id.artist);
                TextView composer = (TextView) parent.findViewById(R.id.composer);
                TextView albumArtist = (TextView) parent.findViewById(R.id.album_artist);
                TextView genre = (TextView) parent.findViewById(R.id.genre);
                TextView year = (TextView) parent.findViewById(R.id.year);
                TextView trackNumber = (TextView) parent.findViewById(R.id.track_number);
                TextView dur = (TextView) parent.findViewById(R.id.dur);
                TextView filePath = (TextView) parent.findViewById(R.id.file_path);
                TextView size = (TextView) parent.findViewById(R.id.size);
                TextView bitrate = (TextView) parent.findViewById(R.id.bitrate);
                TextView sampleRate = (TextView) parent.findViewById(R.id.sample_rate);
                TextView channels = (TextView) parent.findViewById(R.id.channels_count);
                name.setText(song.getTitle());
                album.setText(song.getAlbum());
                artist.setText(song.getArtistNames());
                composer.setText(song.getComposer());
                albumArtist.setText(song.getAlbumArtist());
                genre.setText(song.getGenre());
                // A year, track number or duration of 0 shows the unknown label instead of 0.
                year.setText(String.format(Locale.getDefault(), "%s", song.getYear() != 0 ? Integer.toString(song.getYear()) : getString(R.string.unknown)));
                trackNumber.setText(String.format(Locale.getDefault(), "%s", song.getTrackNumber() != 0 ? Integer.toString(song.getTrackNumber()) : getString(R.string.unknown)));
                dur.setText(String.format(Locale.getDefault(), "%s", song.getDuration() != 0 ? song.getDurationText() : getString(R.string.unknown)));
                filePath.setText(song.getFilePath());
                File file = new File(song.getFilePath());
                // Bytes are divided by 1048576, so a 5242880-byte file shows 5.0 in the megabytes
                // string. A missing file has length 0 and shows 0.0.
                float sizeInMegaBytes = file.length() / (1024f * 1024f);
                size.setText(String.format(Locale.getDefault(), getString(R.string.this_many_megabytes), sizeInMegaBytes));
                MediaExtractor mediaExtractor = new MediaExtractor();
                try {
                    mediaExtractor.setDataSource(song.getFilePath());
                    // Only track 0 of the file is read. If any of the three keys is missing,
                    // getInteger throws before any field is set, so all three fields show unknown.
                    MediaFormat mediaFormat = mediaExtractor.getTrackFormat(0);
                    int totalBitrate = mediaFormat.getInteger(MediaFormat.KEY_BIT_RATE);
                    int totalSampleRate = mediaFormat.getInteger(MediaFormat.KEY_SAMPLE_RATE);
                    int totalChannels = mediaFormat.getInteger(MediaFormat.KEY_CHANNEL_COUNT);
                    // Bits per second become kilobits by integer division: 320000 gives 320 and
                    // 127999 gives 127.
                    bitrate.setText(String.format(Locale.getDefault(), getString(R.string.this_many_kbps), totalBitrate / (1000)));
                    sampleRate.setText(String.format(Locale.getDefault(), getString(R.string.this_many_hertz), totalSampleRate));
                    channels.setText(String.format(Locale.getDefault(), "%d", totalChannels));
                } catch (Exception exp) {
                    bitrate.setText(getString(R.string.unknown));
                    sampleRate.setText(getString(R.string.unknown));
                    channels.setText(getString(R.string.unknown));
                } finally {
                    // The extractor is released in finally, whether reading succeeded or not.
                    mediaExtractor.release();
                }

                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setView(parent);
                builder.show();
            }
        } catch (Exception exp) {
        }
    }

}
