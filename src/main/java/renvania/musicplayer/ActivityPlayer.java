/*
 * Runs the full-screen now-playing screen. On resume it binds PreferencesService, whose connection
 * then starts and binds MainService; from then on the screen reads playback state from MainService
 * and sends playback actions back to it. A 200 ms Timer posts a poll to the main thread. The poll
 * compares cached fields (isPlaying, currentSongId, repeatMode, queue position and queue context)
 * with the service and redraws only what changed, while the seek bars and time labels are
 * rewritten on each tick unless the user is dragging. refreshControls copies display options from
 * the service into fields that the gesture and tap handlers consult. Theme, locale, font and text
 * size are read from the my_settings preferences before the layout is inflated, and
 * loadPreferences recreates the activity on resume when any of them changed. Most of the code sits
 * in empty catch blocks, so a failing step, including any call made before the service is bound,
 * is skipped silently.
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
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.frolo.waveformseekbar.WaveformSeekBar;
import com.google.android.material.slider.Slider;

import app.model.Playlist2;
import app.model.PlaylistListener;
import app.model.Song;
import power.amp.musicplayer.pi.audioplayer.R;
import app.ui.BaseActivity;
import app.ui.MediaUtils;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

/**
 * Implements PlaylistListener so MainService can call back into the screen: onShuffleChanged
 * closes it, onRepeatChanged forces a full track refresh on the next poll, onLoopChanged re-reads
 * the display options, and onSortChanged does nothing.
 */
public class ActivityPlayer extends BaseActivity implements PlaylistListener {

    /**
     * Assigned in mainServiceConnection.onServiceConnected and null until then; calls made before
     * that throw and are absorbed by the surrounding catch blocks.
     */
    MainService mainService;
    /**
     * Obtained from the PreferencesService binder; the connection of this service is what goes on
     * to start and bind MainService.
     */
    PreferencesService preferencesService;

    /**
     * mainServiceBound decides whether onResume starts the binding chain and whether onDestroy
     * unbinds. isPlaying caches the last value the poll read, so the play/pause icons are redrawn
     * only when it changes.
     */
    boolean mainServiceBound = false, preferencesServiceBound = false, isPlaying = false;

    Intent mainServiceIntent, preferencesServiceIntent;

    /**
     * Last repeat mode read from the service by the poll. The icon switch handles 1 to 4, and
     * shows 0 and any other value as repeat_1.
     */
    int repeatMode = 0;

    /**
     * Starts at -2 so it differs from the -1 value that the handlers treat as no track, and from
     * any real id the service reports. onRepeatChanged sets it back to -2 so the next poll reloads
     * the track views even when the id is unchanged.
     */
    long currentSongId = -2;

    /**
     * Cached unshuffled queue index and queue length; the poll calls updateQueueCounter only when
     * either one differs from the service.
     */
    int queuePosition = -1, queueSize = 0;

    LinearLayout rootLayout;

    ImageView favButton, prevButton, prevButton2, playPauseButton, playPauseButton2, repeatButton, settingsButton, albumArtView;

    TextView songTitleText, artistNameText, songTitleText2 , artistNameText2 , queueTitleText, queueTitleText2, queueCounterText, extraAudioInfoText, sleepTimerText, totalTimeText, elapsedTimeText;

    WaveformSeekBar waveFormSeekBar;

    HorizontalSeekBar simpleSeekBar;

    /**
     * appTextSize defaults to 100. currentAppTextSize, like the last* fields below, holds the
     * value applied in onCreate so that loadPreferences can detect a change.
     */
    int appFont = 0, appTextSize, currentAppTextSize;

    String language, currentLanguage;

    SharedPreferences settingsPrefs;

    /**
     * themeStyle is the result of MediaUtils.applyAutoTheme and selects the window background in
     * applyWindowTheme. The last* copies record what onCreate applied.
     */
    int themeMode = 0, themeStyle = 0, themeColorLight = 0, themeColorDark = 0, lastThemeMode = 0, lastThemeColorLight = 0, lastThemeColorDark = 0, lastAppFont;

    /**
     * Day start and end hours for automatic theming, defaulting to 8 and 20; the last* copies are
     * compared in loadPreferences.
     */
    float dayStartTime, dayEndTime, lastDayStartTime, lastDayEndTime;

    boolean useAmoled = false, lastUseAmoled = false;

    int[] backgroundImages = new int[]{R.drawable.z_bk_1, R.drawable.z_bk_2, R.drawable.z_bk_3};

    /**
     * Queue title and queue type last read from the service. The poll compares them with the
     * service to decide when updateSongSubtitle must rebuild the subtitle.
     */
    String contextName = "", contextDetail = "";

    /**
     * queueModified and queueSelected mirror the service flags for the same comparison.
     * showRemainingTime makes the right-hand time label show duration minus position instead of
     * the duration; totalTimeButtonClicked toggles it.
     */
    boolean queueModified = false, queueSelected = false, showRemainingTime = false;

    /**
     * Ids handed to the system delete request. onActivityResult reads them back once the user
     * confirms, then clears the list.
     */
    ArrayList pendingDeleteIds;

    int visualizerStyle = 1;

    /**
     * Display options that refreshControls copies from MainService. The initial values here only
     * apply until the service is bound and refreshControls has run.
     */
    boolean simpleSeekBarVisible = false, rewindForwardVisible = true, totalTimeToggleEnabled = true, extraInfoVisible = true, queueCounterVisible = true, extraButtonsVisible = true, runningSongLabels = true, queueTitleVisible = true, iconsVisible = true, artistTapEnabled = true, queueTapEnabled = true, sleepTimerVisible = true;

    /**
     * Keys compared by the gesture handlers. albumTapAction accepts go_to_album and open_menu, and
     * the swipe handlers list the values they accept; any other value makes that gesture do
     * nothing.
     */
    String trackLabelPosition = "below_album_art", albumTapAction = "go_to_album", swipeUpAction = "lyrics", swipeDownAction = "back", swipeAction = "previous_next";

    /**
     * The Timer runs updateTask on its own background thread. updateTask posts the real work
     * through updateHandler, which is created on the main thread in onCreate, so every view update
     * runs on the UI thread.
     */
    Timer updateTimer;

    TimerTask updateTask;

    Handler updateHandler;

    /**
     * Album art of the current track, fetched when the track changes. It is also the source image
     * for the blurred or gradient window background.
     */
    Bitmap albumArtBitmap = null;

    /**
     * Pointer positions at ACTION_DOWN and ACTION_UP on the album art, used to classify the
     * gesture as a swipe or a tap.
     */
    float touchDownX = 0, touchUpX = 0, touchDownY = 0, touchUpY = 0;

    /**
     * True while either seek bar is being dragged. The poll then shows the drag position instead
     * of the playback position, so the thumb does not jump back under the finger.
     */
    boolean userSeeking = false;

    // Fixed bar heights for the waveform seek bar, cut to the seek bar's resolution.
    private int[] waveformSamples() {
        int[] rawData = new int[]{
                57, 50, 61, 69, 50, 61, 72, 68, 76, 61, 77, 89, 73, 63, 75, 80, 88, 70, 73, 82,
                97, 78, 87, 82, 96, 78, 74, 88, 93, 78, 72, 87, 92, 81, 73, 87, 75, 89, 74, 65,
                84, 80, 69, 72, 81, 94, 78, 86, 93, 68, 77, 66, 83, 64, 80, 63, 78, 67, 60, 51,
                62, 51, 64, 54, 85, 97, 57, 90, 71, 87, 57, 94, 85, 63, 77, 78, 54, 64, 84, 64,
                89, 64, 65, 86, 71, 60, 57, 84, 91, 92, 61, 96, 55, 71, 90, 73, 65, 83, 59, 88,
                68, 70, 96, 57, 71, 58, 96, 76, 92, 73, 75, 57, 84, 54, 57, 61, 96, 56, 59, 53,
                70, 62, 66, 92, 85, 53, 92, 81, 67, 73, 67, 61, 93, 86, 92, 77, 58, 65, 93, 64,
                93, 84, 59, 65, 75, 94, 50, 66, 51, 78, 64, 86, 75, 91, 93, 85, 90, 75, 90, 75,
                66, 99, 66, 66, 80, 50, 66, 70, 82, 88, 76, 79, 79, 59, 93, 99, 86, 76, 89, 51,
                88, 98, 64, 55, 52, 59, 71, 96, 57, 84, 65, 52, 65, 65, 73, 84, 94, 79, 56, 96,
                76, 97, 68, 67, 78, 80, 65, 66, 55, 53, 66, 72, 83, 62, 70, 85, 62, 65, 64, 81,
                86, 92, 68, 93, 85, 95, 82, 79, 80, 51, 92, 61, 85, 51, 53, 76, 86, 82, 83, 73,
                81, 79, 89, 57, 71, 63, 69, 71, 88, 74, 56, 51, 71, 66, 58, 80, 82, 65, 80, 86,
                77, 60, 90, 64, 69, 72, 97, 70, 86, 72, 82, 70, 68, 67, 76, 54, 86, 90, 68, 71,
                64, 54, 72, 82, 52, 92, 96, 95, 77, 95, 83, 68, 92, 71, 99, 50, 63, 81, 86, 73
        };
        // seek_bar_max must not exceed the 300 entries of rawData, or arraycopy throws. The first
        // max entries are used, so a smaller resolution drops the tail of the table.
        int max = getResources().getInteger(R.integer.seek_bar_max);
        int[] result = new int[max];
        System.arraycopy(rawData, 0, result, 0, max);
        return result;
    }

    /**
     * Asks the system to delete one song through MediaStore.createDeleteRequest, which shows its
     * own confirmation. The answer arrives in onActivityResult under request code 1236, which then
     * passes pendingDeleteIds to the service.
     */
    private void deleteSong(long songId) {
        // The list is replaced, not appended to, so only the latest request is remembered. It is
        // filled before the id check, so a negative id is stored as well.
        pendingDeleteIds = new ArrayList<>();
        pendingDeleteIds.add(songId);

        // A negative id is refused with the no-write-permission toast before any URI is built.
        if (songId < 0) {
            mainService.showToastMessage(getString(R.string.no_write_permission_for_this_file));
            return;
        }

        // Appends the id to the external audio content URI, which gives the MediaStore row that
        // the delete request targets.
        List uriList = Collections.singletonList(ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, songId));
        PendingIntent pendingIntent = MediaStore.createDeleteRequest(getContentResolver(), uriList);

        try {
            // 1236 must match the check in onActivityResult. If launching the request fails, the
            // exception is dropped and nothing is deleted.
            startIntentSenderForResult(pendingIntent.getIntentSender(), 1236, null, 0, 0, 0);
        } catch (Exception e) {}
    }

    /**
     * Adds the song to the playlist with the given name through the service. The playlist rows
     * built in showAddToPlaylistMenu call it.
     */
    public void addToPlaylist(long songId, String playlistName) {
        try {
            mainService.addToPlaylist(playlistName, songId);
        } catch (Exception e) {}
    }

    /**
     * Applies the stored settings, inflates the layout, wires the listeners and starts the poll.
     * The services are bound in onResume, not here.
     */
    @Override
    protected void onCreate(final Bundle savedInstanceState) {

        // Locale, font, text size and theme are applied before super.onCreate and setContentView
        // so that the inflated views pick them up. Each value is also stored as the last applied
        // one for loadPreferences.
        try {

            settingsPrefs = getApplicationContext().getSharedPreferences("my_settings", MODE_PRIVATE);
            language = settingsPrefs.getString("language", "system");
            currentLanguage = language;
            appFont = settingsPrefs.getInt("app_font", 0);
            lastAppFont = appFont;
            appTextSize = settingsPrefs.getInt("app_text_size", 100);
            currentAppTextSize = appTextSize;
            themeMode = settingsPrefs.getInt("theme", 0);
            lastThemeMode = themeMode;
            themeColorLight = settingsPrefs.getInt("theme_color_light", 0);
            lastThemeColorLight = themeColorLight;
            themeColorDark = settingsPrefs.getInt("theme_color_dark", 0);
            lastThemeColorDark = themeColorDark;
            dayStartTime = settingsPrefs.getFloat("day_start_time", 8f);
            lastDayStartTime = dayStartTime;
            dayEndTime = settingsPrefs.getFloat("day_end_time", 20f);
            lastDayEndTime = dayEndTime;
            useAmoled = settingsPrefs.getBoolean("use_amoled_in_day_night_mode", false);
            lastUseAmoled = useAmoled;
            // themeStyle is computed only here, so a theme change reaches the window background
            // through the recreate() in loadPreferences.
            themeStyle = MediaUtils.applyAutoTheme(this, themeMode, dayStartTime, dayEndTime, themeColorLight, themeColorDark, useAmoled);
            MediaUtils.setAppLocale(this, language);
            MediaUtils.applyFontStyle(this, appFont);
            MediaUtils.applyTextSizeStyle(this, appTextSize);

        } catch (Exception e) {}

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_player);

        // View references are looked up once. Controls with a _2 id are second copies placed
        // elsewhere in the layout, and the code writes to both copies.
        rootLayout = findViewById(R.id.root);
        favButton = findViewById(R.id.fav_button);
        prevButton = findViewById(R.id.prev);
        prevButton2 = findViewById(R.id.prev_2);
        playPauseButton = findViewById(R.id.play_pause);
        settingsButton = findViewById(R.id.settings_button);
        playPauseButton2 = findViewById(R.id.play_pause_2);
        repeatButton = findViewById(R.id.repeat);
        albumArtView = findViewById(R.id.album_art);
        songTitleText = findViewById(R.id.song_title);
        artistNameText = findViewById(R.id.artist_name);
        songTitleText2 = findViewById(R.id.song_title_2);
        artistNameText2 = findViewById(R.id.artist_name_2);
        queueTitleText = findViewById(R.id.queue_title);
        queueTitleText2 = findViewById(R.id.queue_title_2);
        queueCounterText = findViewById(R.id.queue_items_counter_txt);
        extraAudioInfoText = findViewById(R.id.extra_audio_info_txt);
        sleepTimerText = findViewById(R.id.sleep_timer_txt);
        waveFormSeekBar = findViewById(R.id.wave_form_seek_bar);
        simpleSeekBar = findViewById(R.id.simple_seek_bar);
        elapsedTimeText = findViewById(R.id.elapsed_time);
        totalTimeText = findViewById(R.id.total_time);

        // Each tap sends the next state in the cycle 0 → 2 → 3 → 1 → 4 → 0, and any other value
        // goes back to 0. repeatMode itself changes only when the poll reads getRepeatMode. Two
        // taps within one 200 ms tick therefore send the same transition twice.
        repeatButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    if (repeatMode == 0) {
                        mainService.setRepeatMode(2);
                        mainService.showToastMessage(getString(R.string.repeating_this_list));
                    } else if (repeatMode == 2) {
                        mainService.setRepeatMode(3);
                        mainService.showToastMessage(getString(R.string.shuffling_this_list));
                    } else if (repeatMode == 3) {
                        mainService.setRepeatMode(1);
                        mainService.showToastMessage(getString(R.string.repeating_this_track));
                    } else if (repeatMode == 1) {
                        mainService.setRepeatMode(4);
                        mainService.showToastMessage(getString(R.string.stop_after_current_track));
                    } else {
                        mainService.setRepeatMode(0);
                        mainService.showToastMessage(getString(R.string.playing_this_list));
                    }
                } catch (Exception e) {}
            }
        });

        // A long press on the favorite button opens the favorites list instead of toggling the
        // current track.
        favButton.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                try {
                    Intent intent = new Intent(ActivityPlayer.this.getApplicationContext(), ActivityFavoriteSongs.class);
                    try {
                        // REORDER_TO_FRONT brings an existing instance of the target activity to
                        // the front instead of stacking a new one.
                        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    } catch (Exception e) {}
                    startActivity(intent);
                } catch (Exception e) {}
                return true;
            }
        });

        // A long press restarts the track when playback has moved past 0 ms, and goes to the
        // previous track only when already at the start. Returning true consumes the press, so no
        // click follows.
        prevButton.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                try {
                    if (mainService.getPosition() != 0) {
                        mainService.seek(0L);
                    } else {
                        mainService.playPrevious();
                    }
                } catch (Exception e) {}
                return true;
            }
        });

        // Same long-press behaviour for the second previous button.
        prevButton2.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                try {
                    if (mainService.getPosition() != 0) {
                        mainService.seek(0L);
                    } else {
                        mainService.playPrevious();
                    }
                } catch (Exception e) {}
                return true;
            }
        });

        // Horizontal swipes change track, vertical swipes run the configured actions, short moves count as a tap.
        albumArtView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent ev) {
                // The listener returns true for every event, including ACTION_DOWN, which is what
                // makes the view go on to deliver the matching ACTION_UP.
                switch (ev.getAction()) {
                    case MotionEvent.ACTION_DOWN: {
                        touchDownX = ev.getX();
                        touchDownY = ev.getY();
                        break;
                    }
                    case MotionEvent.ACTION_UP: {
                        touchUpX = ev.getX();
                        touchUpY = ev.getY();

                        float deltaX = touchUpX - touchDownX;
                        float deltaY = touchUpY - touchDownY;

                        // Example: down at (200, 300) and up at (350, 320) give deltaX 150 and
                        // deltaY 20. The horizontal branch wins, and 150 > 100 counts as a right
                        // swipe, which under previous_next plays the previous track.
                        if (Math.abs(deltaX) > Math.abs(deltaY)) {
                            if (deltaX > 100) {
                                performSwipeRightAction();
                            } else if (deltaX < -100) {
                                performSwipeLeftAction();
                            } else {
                                // Moves between 60 and 100 px along the dominant axis do nothing,
                                // so a short slide is neither a swipe nor a tap.
                                if (Math.abs(deltaX) < 60) {
                                    handleTapGesture();
                                }
                            }
                        } else {
                            if (Math.abs(deltaY) > Math.abs(deltaX)) {
                                if (deltaY > 100) {
                                    performSwipeDownAction();
                                } else if (deltaY < -100) {
                                    performSwipeUpAction();
                                } else {
                                    if (Math.abs(deltaY) < 60) {
                                        handleTapGesture();
                                    }
                                }
                            } else {
                                // Reached only when both deltas have the same magnitude, which
                                // includes a touch that did not move; that case counts as a tap.
                                if (Math.abs(deltaY) == Math.abs(deltaX)) {
                                    handleTapGesture();
                                }
                            }
                        }
                        break;
                    }
                }
                return true;
            }
        });

        // The bar heights come from the fixed table in waveformSamples and are set once here, so
        // every track shows the same shape.
        waveFormSeekBar.setWaveform(waveformSamples(), true);
        // While userSeeking is true, the poll stops moving the bars. onStopTrackingTouch clears the flag and seeks
        // to fraction × duration, e.g. 0.25 × 200000 ms = 50000 ms.
        waveFormSeekBar.setCallback(new WaveformSeekBar.Callback() {
            @Override
            public void onStopTrackingTouch(WaveformSeekBar seekBar) {
                userSeeking = false;
                mainService.seek((int) (seekBar.getProgressPercent() * mainService.getTrackDuration()));
            }

            @Override
            public void onStartTrackingTouch(WaveformSeekBar seekBar) {
                userSeeking = true;
            }

            @Override
            public void onProgressChanged(WaveformSeekBar seekBar, float percent, boolean fromUser) {}
        });

        settingsButton.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                try {
                    // The popup appears only when isSettingsButtonLongClickable() returns true. Otherwise the
                    // long press is consumed with no effect. The settings handlers ignore their
                    // View argument, so null is passed.
                    if (mainService.isSettingsButtonLongClickable()) {
                        PopupMenu popupMenu = new PopupMenu(ActivityPlayer.this, v);
                        ActivityPlayer.this.getMenuInflater().inflate(R.menu.menu_sub_settings, popupMenu.getMenu());
                        popupMenu.show();
                        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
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
                                } catch (Exception e) {}
                                return true;
                            }
                        });
                    }
                } catch (Exception e) {}
                return true;
            }
        });

        // Value changes are ignored here. Seeking happens only when the drag ends, in the touch
        // listener below.
        simpleSeekBar.addOnChangeListener(new Slider.OnChangeListener() {
            @Override
            public void onValueChange(Slider slider, float value, boolean fromUser) {

            }
        });

        // The simple slider works on a 0 to 1000 scale, the same scale the poll writes into it.
        simpleSeekBar.addOnSliderTouchListener(new Slider.OnSliderTouchListener() {
            @Override
            public void onStartTrackingTouch(Slider slider) {
                userSeeking = true;
            }

            @Override
            public void onStopTrackingTouch(Slider slider) {
                userSeeking = false;
                // Example: a value of 500 on a 240000 ms track seeks to 500 / 1000 × 240000 =
                // 120000 ms.
                mainService.seek((int) (slider.getValue() / 1000 * mainService.getTrackDuration()));
            }
        });

        // Polls the service and refreshes the player screen.
        updateTimer = new Timer();
        updateHandler = new Handler();
        // Each step of the tick has its own try block, so a failure in one step, such as a null
        // service before binding, does not stop the other steps in the same tick.
        updateTask = new TimerTask() {
            @Override
            public void run() {
                updateHandler.post(new Runnable() {
                    @Override
                    public void run() {

                        try {
                            // Comparing with the cached value keeps the image resources from being
                            // reset every 200 ms.
                            if (isPlaying != mainService.isPlaybackActive()) {
                                isPlaying = mainService.isPlaybackActive();
                                playPauseButton.setImageResource(isPlaying ? R.drawable.pause_2_abs : R.drawable.play_2_abs);
                                playPauseButton2.setImageResource(isPlaying ? R.drawable.pause_2_abs : R.drawable.play_2_abs);
                            }
                        } catch (Exception ex) {}

                        try {
                            // The remaining sleep time in ms is cut to whole seconds and shown as
                            // hh:mm:ss: 3725000 ms becomes 3725 s, shown as 01:02:05. The text is
                            // rewritten on every tick, while refreshControls decides whether the
                            // label is visible.
                            int sleepTimerCounter = (int) (mainService.getSleepTimerRemaining() / 1000);
                            String hms = String.format(Locale.getDefault(), "%02d:%02d:%02d", TimeUnit.SECONDS.toHours(sleepTimerCounter), TimeUnit.SECONDS.toMinutes(sleepTimerCounter) % TimeUnit.HOURS.toMinutes(1), TimeUnit.SECONDS.toSeconds(sleepTimerCounter) % TimeUnit.MINUTES.toSeconds(1));
                            sleepTimerText.setText(hms);
                        } catch (Exception ex) {}

                        try {
                            // A change in the title, the type or either flag rebuilds the
                            // subtitle. The four fields are saved first because updateSongSubtitle
                            // reads them.
                            if (!contextName.equals(mainService.getQueueTitle()) || !contextDetail.equals(mainService.getQueueType()) || queueModified != mainService.isQueueModified() || queueSelected != mainService.isQueueSelected()) {
                                contextName = mainService.getQueueTitle();
                                contextDetail = mainService.getQueueType();
                                queueModified = mainService.isQueueModified();
                                queueSelected = mainService.isQueueSelected();
                                updateSongSubtitle();
                            }
                        } catch (Exception ex) {}

                        try {
                            // A new track id triggers the full refresh of labels, favorite icon,
                            // audio info line, album art and window background. applyWindowTheme
                            // must run after albumArtBitmap is replaced, because it builds the
                            // background from it.
                            if (currentSongId != mainService.getCurrentTrackId()) {
                                currentSongId = mainService.getCurrentTrackId();

                                updateSongInfo();

                                updateFavoriteButton();

                                updateAudioInfo();

                                albumArtBitmap = mainService.getAlbumArtBitmap(ActivityPlayer.this);

                                albumArtView.setImageBitmap(MediaUtils.cropCenterSquare(albumArtBitmap));

                                applyWindowTheme(ActivityPlayer.this);
                            }
                        } catch (Exception ex) {}

                        try {
                            if (!userSeeking) {
                                // Progress in thousandths, computed with long integer division:
                                // 50000 ms of 200000 ms gives 250, which is 0.25 on the waveform
                                // and 250 on the slider. A zero duration throws
                                // ArithmeticException, and this step is skipped for that tick.
                                long value = mainService.getPosition() * 1000L / mainService.getTrackDuration();

                                waveFormSeekBar.setProgressInPercentage(((float)value) / 1000);

                                simpleSeekBar.setValue(value);

                                long elapsedTime = mainService.getPosition();
                                // Minutes are not wrapped into hours: 3725000 ms shows as 62:05.
                                String hms = String.format(Locale.getDefault(), "%02d:%02d", TimeUnit.MILLISECONDS.toMinutes(elapsedTime), TimeUnit.MILLISECONDS.toSeconds(elapsedTime) % 60);

                                elapsedTimeText.setText(hms);

                                // With showRemainingTime on, 200000 − 50000 = 150000 ms shows as
                                // 02:30; otherwise the label holds the full duration.
                                long remainingTime = showRemainingTime ? mainService.getTrackDuration() - mainService.getPosition() : mainService.getTrackDuration();
                                hms = String.format(Locale.getDefault(), "%02d:%02d", TimeUnit.MILLISECONDS.toMinutes(remainingTime), TimeUnit.MILLISECONDS.toSeconds(remainingTime) % 60);

                                totalTimeText.setText(hms);
                            } else {
                                // During a drag, the left label previews the target time from
                                // whichever bar simpleSeekBarVisible selects, so the user sees
                                // where the seek will land before releasing.
                                long seekPosition = (long) (simpleSeekBarVisible ? mainService.getTrackDuration() * simpleSeekBar.getValue() / 1000 : mainService.getTrackDuration() * waveFormSeekBar.getProgressPercent());
                                String hms = String.format(Locale.getDefault(), "%02d:%02d", TimeUnit.MILLISECONDS.toMinutes(seekPosition), TimeUnit.MILLISECONDS.toSeconds(seekPosition) % 60);

                                elapsedTimeText.setText(hms);

                                long remainingTime = showRemainingTime ? mainService.getTrackDuration() - mainService.getPosition() : mainService.getTrackDuration();
                                hms = String.format(Locale.getDefault(), "%02d:%02d", TimeUnit.MILLISECONDS.toMinutes(remainingTime), TimeUnit.MILLISECONDS.toSeconds(remainingTime) % 60);

                                totalTimeText.setText(hms);
                            }
                        } catch (Exception ex) {}

                        try {
                            // Icon mapping: 1 is repeat_2, 2 is repeat_3, 3 is shuffle_1, 4 is
                            // repeat_4, and anything else is repeat_1.
                            if (repeatMode != mainService.getRepeatMode()) {
                                repeatMode = mainService.getRepeatMode();

                                if (repeatMode == 1) {
                                    repeatButton.setImageResource(R.drawable.repeat_2);
                                } else if (repeatMode == 2) {
                                    repeatButton.setImageResource(R.drawable.repeat_3);
                                } else if (repeatMode == 3) {
                                    repeatButton.setImageResource(R.drawable.shuffle_1);
                                } else if (repeatMode == 4) {
                                    repeatButton.setImageResource(R.drawable.repeat_4);
                                } else {
                                    repeatButton.setImageResource(R.drawable.repeat_1);
                                }
                            }
                        } catch (Exception ex) {}

                        try {
                            // Compares the unshuffled index from the service with the cache; a
                            // change in either the index or the count refreshes the counter text.
                            if (queuePosition != mainService.getUnshuffledQueueIndex() || queueSize != mainService.getQueueCount()) {
                                queuePosition = mainService.getUnshuffledQueueIndex();
                                queueSize = mainService.getQueueCount();
                                updateQueueCounter();
                            }
                        } catch (Exception ex) {}
                    }
                });
            }
        };
        // The first run is after 100 ms, then one every 200 ms until onDestroy cancels the timer.
        updateTimer.schedule(updateTask, 100, 200);
    }

    /**
     * Toggles the favorite state through the service and redraws the icon at once, because the
     * poll redraws it only when the track changes.
     */
    public void addToFavoritesButtonClicked(View view) {
        try {
            if (currentSongId != -1) {
                if (mainService.isFavorite(currentSongId)) {
                    mainService.removeFavorite(currentSongId);
                } else {
                    mainService.addFavorite(currentSongId);
                }
                updateFavoriteButton();
            } else {
                try {
                    mainService.showToast(getApplicationContext(), getString(R.string.no_track_selected), Toast.LENGTH_SHORT);
                } catch (Exception e) {}
            }
        } catch (Exception e) {}
    }

    /**
     * -1 means no track is loaded. Otherwise the playlist is chosen in a dialog listing the
     * service's playlists.
     */
    public void addToPlaylistButtonClicked(final View v) {
        if (currentSongId == -1) {
            try {
                mainService.showToast(getApplicationContext(), getString(R.string.no_track_selected), Toast.LENGTH_SHORT);
            } catch (Exception e) {}
        } else {
            showAddToPlaylistMenu(currentSongId, v);
        }
    }

    /**
     * Opens the artist screen only when refreshControls has enabled artist taps; otherwise the tap
     * does nothing.
     */
    public void artistNameClicked(View view) {
        try {
            if (artistTapEnabled) {
                openArtistSongs(currentSongId);
            }
        } catch (Exception e) {}
    }

    /**
     * The guard checks currentSongId while the lookup uses songId; both callers pass
     * currentSongId. Any exception, such as a failed lookup, ends the method without opening a
     * screen.
     */
    public void openAlbumArtistSongs(long songId) {
        try {
            if (currentSongId != -1) {
                String albumArtistName = mainService.findSongById(songId).getAlbumArtist();
                Intent intent = new Intent(this.getApplicationContext(), ActivityAlbumArtistSongs.class);
                intent.putExtra("album_artist_name", albumArtistName);
                try {
                    intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                } catch (Exception e) {}
                startActivity(intent);
            } else {
                try {
                    mainService.showToast(getApplicationContext(), getString(R.string.no_track_selected), Toast.LENGTH_SHORT);
                } catch (Exception e) {}
            }
        } catch (Exception e) {}
    }

    public void backButtonClicked(View view) {
        this.finish();
    }

    /**
     * Reads the album name, the first artist and the album id from the song and passes them as
     * extras to the album screen.
     */
    public void openAlbumSongs(long songId) {
        try {
            if (currentSongId != -1) {
                String albumName = mainService.findSongById(songId).getAlbum();
                // getArtistList is called with false here, while openArtistSongs passes the
                // service's isSplitArtists() value.
                String artistName = (String) mainService.findSongById(songId).getArtistList(false).get(0);
                long albumId = mainService.findSongById(songId).getAlbumId();
                Intent intent = new Intent(this.getApplicationContext(), ActivityAlbumSongs.class);
                intent.putExtra("album_name", albumName);
                intent.putExtra("artist_name", artistName);
                intent.putExtra("album_id", albumId);
                try {
                    intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                } catch (Exception e) {}
                startActivity(intent);
            } else {
                try {
                    mainService.showToast(getApplicationContext(), getString(R.string.no_track_selected), Toast.LENGTH_SHORT);
                } catch (Exception e) {}
            }
        } catch (Exception e) {}
    }

    /**
     * Opens the tag editor in its change_cover mode for the current track only.
     */
    public void changeAlbumArtButtonClicked(View view) {
        try {
            if (currentSongId != -1) {
                ArrayList<Long> selectedSongIds = new ArrayList<>();
                selectedSongIds.add(currentSongId);
                if (selectedSongIds.size() > 0) {
                    // The song id reaches the editor through setTracksToEdit. Only the command
                    // string goes in the intent extras.
                    mainService.setTracksToEdit(selectedSongIds);
                    Intent intent = new Intent(this, ActivityEditTags3.class);
                    intent.putExtra("edit_tags_command", "change_cover");
                    try {
                        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    } catch (Exception e) {}
                    startActivity(intent);
                } else {
                    mainService.showToast(getApplicationContext(), getResources().getString(R.string.empty_list), Toast.LENGTH_SHORT);
                }
            } else {
                try {
                    mainService.showToast(getApplicationContext(), getString(R.string.no_track_selected), Toast.LENGTH_SHORT);
                } catch (Exception e) {}
            }
        } catch (Exception e) {}
    }

    /**
     * Creates an empty playlist from the typed name. Whitespace is trimmed, a blank name only
     * shows a toast, and the dialog closes either way.
     */
    public void createPlaylistButtonClicked(View v) {
        try {
            final LinearLayout dialogLayout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.layout_dialog_create_playlist, null);
            final EditText editText = dialogLayout.findViewById(R.id.edit_text);
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setView(dialogLayout);
            builder.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    String playlistName = editText.getText().toString().trim();
                    if (!playlistName.isEmpty()) {
                        mainService.createPlaylist(playlistName);
                    } else {
                        try {
                            mainService.showToast(getApplicationContext(), getString(R.string.empty_name), Toast.LENGTH_SHORT);
                        } catch (Exception e) {}
                    }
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
        } catch (Exception e) {}
    }

    /**
     * Sort changes have no effect on this screen.
     */
    @Override
    public void onSortChanged(String sortBy) {

    }

    /**
     * Favorites get the filled icon tinted with favFilledColor; others get the outlined icon with
     * the tint cleared, which matters because the same view is reused across tracks.
     */
    public void updateFavoriteButton() {
        try {
            if (mainService.isFavorite(currentSongId)) {
                favButton.setImageResource(R.drawable.favorite_3);
                favButton.setColorFilter(getColor(R.color.favFilledColor));
            } else {
                favButton.setImageResource(R.drawable.favorite_1);
                favButton.clearColorFilter();
            }
        } catch (Exception e) {}
    }

    /**
     * Skips to the next track; the next poll picks up the new id and redraws the track views.
     */
    public void nextButtonClicked(View view) {
        try {
            mainService.playNext();
        } catch (Exception e) {}
    }

    /**
     * Decides from the cached isPlaying, which can trail the service by up to one poll interval.
     */
    public void playPauseButtonClicked(View view) {
        try {
            if (isPlaying) {
                mainService.pauseOrStopPlayback();
            } else {
                mainService.resumePlayback();
            }
        } catch (Exception e) {}
    }

    /**
     * Speed is an integer percentage mapped to the seek bar in steps of 5 starting at 50: progress
     * = (speed − 50) / 5, so 100 gives 10 and is shown as 1.00. Integer division floors a speed
     * that falls between steps.
     */
    public void playbackSpeedButtonClicked(View view) {
        try {
            LinearLayout dialogLayout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.layout_playback_speed_dialog, null);
            TextView valueTxt = dialogLayout.findViewById(R.id.value_txt);
            SeekBar seekBar = dialogLayout.findViewById(R.id.seek_bar);
            TextView resetButton = dialogLayout.findViewById(R.id.reset_button);
            int currentSpeed = mainService.getPlaySpeed();
            // The progress is set before the change listener is attached, so opening the dialog
            // does not send a speed to the service.
            seekBar.setProgress((currentSpeed - 50) / 5);
            valueTxt.setText(new DecimalFormat("0.00").format(currentSpeed / 100f));
            resetButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int defaultValue = 100;
                    // Setting progress 10 fires onProgressChanged when the bar was elsewhere,
                    // which sends 100 to the service. The text is also set here for the case where
                    // the bar was already at 10 and no callback fires.
                    seekBar.setProgress(10);
                    valueTxt.setText(new DecimalFormat("0.00").format(defaultValue / 100f));
                }
            });
            seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar s, int progress, boolean fromUser) {
                    // Every change is applied live: progress 4 gives 4 × 5 + 50 = 70, shown as
                    // 0.70.
                    int speed = s.getProgress() * 5 + 50;
                    mainService.setPlaybackSpeed(speed);
                    valueTxt.setText(new DecimalFormat("0.00").format(speed / 100f));
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                }
            });
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setView(dialogLayout);
            // The dialog is not cancelable, so it closes only through OK; by then the speed has
            // already been applied.
            builder.setCancelable(false);
            builder.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            });
            builder.show();
        } catch (Exception e) {}
    }

    public void prevButtonClicked(View view) {
        try {
            mainService.playPrevious();
        } catch (Exception e) {}
    }

    /**
     * When queueSelected is set, the subtitle names the selected category, found by comparing
     * contextDetail with the localized category names. Otherwise it is "contextName
     * (contextDetail)", or just contextDetail when contextName is empty. An empty queue overrides
     * both.
     */
    public void updateSongSubtitle() {
        try {
            String subtitle = "";
            if (queueSelected) {
                if (contextDetail.equals(getString(R.string.playlists))) {
                    subtitle = getString(R.string.selected_playlists);
                } else if (contextDetail.equals(getString(R.string.artists))) {
                    subtitle = getString(R.string.selected_artists);
                } else if (contextDetail.equals(getString(R.string.folders))) {
                    subtitle = getString(R.string.selected_folders);
                } else if (contextDetail.equals(getString(R.string.albums))) {
                    subtitle = getString(R.string.selected_albums);
                } else if (contextDetail.equals(getString(R.string.genres))) {
                    subtitle = getString(R.string.selected_genres);
                } else if (contextDetail.equals(getString(R.string.years))) {
                    subtitle = getString(R.string.selected_years);
                } else if (contextDetail.equals(getString(R.string.composers))) {
                    subtitle = getString(R.string.selected_composers);
                } else if (contextDetail.equals(getString(R.string.album_artists))) {
                    subtitle = getString(R.string.selected_album_artists);
                } else {
                    subtitle = getString(R.string.selected_tracks);
                }
            } else {
                if (contextName.isEmpty()) {
                    subtitle = contextDetail;
                } else {
                    subtitle = contextName + " (" + contextDetail + ")";
                }
            }
            if (mainService.getQueueCount() == 0) {
                subtitle = getString(R.string.empty_queue);
            }
            queueTitleText.setText(subtitle);
            queueTitleText2.setText(subtitle);
        } catch (Exception e) {}
    }

    /**
     * Opens the playing queue screen. Swipes, the queue title and both menus also reach it.
     */
    public void queueButtonClicked(View view) {
        try {
            Intent intent = new Intent(this.getApplicationContext(), ActivityPlayingQueue.class);
            try {
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            } catch (Exception e) {}
            startActivity(intent);
        } catch (Exception e) {}
    }

    /**
     * Opens the queue only when refreshControls has enabled queue title taps.
     */
    public void queueTitleClicked(View view) {
        try {
            if (queueTapEnabled) {
                queueButtonClicked(null);
            }
        } catch (Exception e) {}
    }

    /**
     * Shows a 1-based position: index 4 of 12 gives 5/12.
     */
    public void updateQueueCounter() {
        try {
            String queuePositionStr = String.format(Locale.getDefault(), "%d/%d", queuePosition + 1, queueSize);
            queueCounterText.setText(queuePositionStr);
        } catch (Exception e) {}
    }

    /**
     * Removes the current track from the service queue and marks the queue modified, so the next
     * poll sees the flag change and rebuilds the subtitle.
     */
    public void removeButtonClicked(View view) {
        if (currentSongId == -1) {
            try {
                mainService.showToast(getApplicationContext(), getString(R.string.no_track_selected), Toast.LENGTH_SHORT);
            } catch (Exception e) {}
        } else {
            mainService.removeSongFromQueue(currentSongId, true);
            mainService.setQueueModified(true);
        }
    }

    /**
     * Skips backward through the service; a right swipe in rewind_forward mode makes the same
     * call.
     */
    public void rewindButtonClicked(View view) {
        try {
            mainService.skipBackward();
        } catch (Exception e) {}
    }

    /**
     * Sets the selected state of all six label views at once. A marquee-ellipsized TextView
     * scrolls only while selected, so runningSongLabels turns the running labels on or off.
     */
    public void setTitlesSelected(boolean selected) {
        try {
            songTitleText.setSelected(selected);
            artistNameText.setSelected(selected);
            queueTitleText.setSelected(selected);
            songTitleText2.setSelected(selected);
            artistNameText2.setSelected(selected);
            queueTitleText2.setSelected(selected);
        } catch (Exception e) {}
    }

    /**
     * Opens the search screen, brought to the front if it already exists.
     */
    public void searchButtonClicked(View view) {
        try {
            Intent intent = new Intent(this.getApplicationContext(), ActivitySearch.class);
            try {
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            } catch (Exception e) {}
            startActivity(intent);
        } catch (Exception e) {}
    }

    /**
     * The settings shortcuts below each open one settings screen with no extras and no reorder
     * flag. The long-press popup on the settings button calls them with a null view.
     */
    public void settingsAlbumArtsButtonClicked(View view) {
        try {
            startActivity(new Intent(this.getApplicationContext(), ActivitySettingsAlbumArts.class));
        } catch (Exception e) {}
    }

    public void settingsArtistImagesButtonClicked(View view) {
        try {
            startActivity(new Intent(this.getApplicationContext(), ActivitySettingsArtistImages.class));
        } catch (Exception e) {}
    }

    public void settingsAudioAndPlaybackButtonClicked(View view) {
        try {
            startActivity(new Intent(this.getApplicationContext(), ActivitySettingsAudioAndPlayback.class));
        } catch (Exception e) {}
    }

    public void settingsBluetoothAndHeadphonesButtonClicked(View view) {
        try {
            startActivity(new Intent(this.getApplicationContext(), ActivitySettingsBluetoothAndHeadphones.class));
        } catch (Exception e) {}
    }

    /**
     * Unlike the shortcut methods, the main settings screen is opened with REORDER_TO_FRONT.
     */
    public void settingsButtonClicked(View view) {
        try {
            Intent intent = new Intent(this.getApplicationContext(), ActivitySettings.class);
            try {
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            } catch (Exception e) {}
            startActivity(intent);
        } catch (Exception e) {}
    }

    public void settingsGeneralUIButtonClicked(View view) {
        try {
            startActivity(new Intent(this.getApplicationContext(), ActivitySettingsInterfaceGeneral.class));
        } catch (Exception e) {}
    }

    public void settingsLibraryAndDatabaseButtonClicked(View view) {
        try {
            startActivity(new Intent(this.getApplicationContext(), ActivitySettingsLibraryAndDatabase.class));
        } catch (Exception e) {}
    }

    public void settingsLyricsButtonClicked(View view) {
        try {
            startActivity(new Intent(this.getApplicationContext(), ActivitySettingsLyrics.class));
        } catch (Exception e) {}
    }

    public void settingsMiscellaneousButtonClicked(View view) {
        try {
            startActivity(new Intent(this.getApplicationContext(), ActivitySettingsMiscellaneous.class));
        } catch (Exception e) {}
    }

    public void settingsPlaybackTabButtonClicked(View view) {
        try {
            startActivity(new Intent(this.getApplicationContext(), ActivitySettingsInterfacePlaybackTab.class));
        } catch (Exception e) {}
    }

    public void settingsTabsAndListsButtonClicked(View view) {
        try {
            startActivity(new Intent(this.getApplicationContext(), ActivitySettingsInterfaceTabsAndLists.class));
        } catch (Exception e) {}
    }

    public void settingsTagsButtonClicked(View view) {
        try {
            startActivity(new Intent(this.getApplicationContext(), ActivitySettingsTags.class));
        } catch (Exception e) {}
    }

    public void settingsThemesButtonClicked(View view) {
        try {
            startActivity(new Intent(this.getApplicationContext(), ActivitySettingsInterfaceThemes.class));
        } catch (Exception e) {}
    }

    public void shareSongButtonClicked(View view) {
        try {
            if (currentSongId != -1) {
                Uri audioUri = ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, currentSongId);
                Intent sendIntent = new Intent(Intent.ACTION_SEND);
                sendIntent.setType("audio/*");
                sendIntent.putExtra(Intent.EXTRA_STREAM, audioUri);
                startActivity(Intent.createChooser(sendIntent, getResources().getString(R.string.share_track)));
            } else {
                try {
                    mainService.showToast(getApplicationContext(), getString(R.string.no_track_selected), Toast.LENGTH_SHORT);
                } catch (Exception e) {}
            }
        } catch (Exception e) {}
    }

    /**
     * Builds the details dialog from the Song fields and from the file itself: the size from
     * File.length and the technical values from MediaExtractor.
     */
    public void showDetailsButtonClicked(View view) {
        try {
            if (currentSongId != -1) {
                Song song = mainService.findSongById(currentSongId);
                if (song != null) {
                    LinearLayout songDetailsLayout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.layout_dialog_details, null);
                    TextView nameTxt = songDetailsLayout.findViewById(R.id.name);
                    TextView albumTxt = songDetailsLayout.findViewById(R.id.album);
                    TextView artistTxt = songDetailsLayout.findViewById(R.id.artist);
                    TextView composerTxt = songDetailsLayout.findViewById(R.id.composer);
                    TextView albumArtistTxt = songDetailsLayout.findViewById(R.id.album_artist);
                    TextView genreTxt = songDetailsLayout.findViewById(R.id.genre);
                    TextView yearTxt = songDetailsLayout.findViewById(R.id.year);
                    TextView trackNumberTxt = songDetailsLayout.findViewById(R.id.track_number);
                    TextView durTxt = songDetailsLayout.findViewById(R.id.dur);
                    TextView filePathTxt = songDetailsLayout.findViewById(R.id.file_path);
                    TextView sizeTxt = songDetailsLayout.findViewById(R.id.size);
                    TextView bitrateTxt = songDetailsLayout.findViewById(R.id.bitrate);
                    TextView sampleRateTxt = songDetailsLayout.findViewById(R.id.sample_rate);
                    TextView channelsCountTxt = songDetailsLayout.findViewById(R.id.channels_count);
                    nameTxt.setText(song.getTitle());
                    String albumName = song.getAlbum();
                    albumTxt.setText(albumName);
                    String artistName = song.getArtistNames();
                    artistTxt.setText(artistName);
                    String albumArtistName = song.getComposer();
                    composerTxt.setText(albumArtistName);
                    String albumArtistNameTxt = song.getAlbumArtist();
                    albumArtistTxt.setText(albumArtistNameTxt);
                    String genreNameTxt = song.getGenre();
                    genreTxt.setText(genreNameTxt);
                    // A year, track number or duration of 0 is shown as unknown.
                    String yearNameTxt = song.getYear() == 0 ? getString(R.string.unknown) : Integer.toString(song.getYear());
                    yearTxt.setText(String.format(Locale.getDefault(), "%s", yearNameTxt));
                    String trackNumberNameTxt = song.getTrackNumber() == 0 ? getString(R.string.unknown) : Integer.toString(song.getTrackNumber());
                    trackNumberTxt.setText(String.format(Locale.getDefault(), "%s", trackNumberNameTxt));
                    String durationName = song.getDuration() == 0 ? getString(R.string.unknown) : song.getDurationText();
                    durTxt.setText(String.format(Locale.getDefault(), "%s", durationName));
                    String filePath = song.getFilePath();
                    filePathTxt.setText(filePath);
                    // Bytes divided by 1048576 give megabytes for the this_many_megabytes format:
                    // 5242880 bytes gives 5.0. File.length returns 0 for a missing file.
                    float sizeMB = new File(song.getFilePath()).length() / 1048576F;
                    String sizeTxtString = String.format(Locale.getDefault(), getString(R.string.this_many_megabytes), sizeMB);
                    sizeTxt.setText(sizeTxtString);
                    MediaExtractor mediaExtractor = new MediaExtractor();
                    try {
                        mediaExtractor.setDataSource(song.getFilePath());
                        // Reads the format of track 0. A missing key or an unreadable file throws,
                        // and all three fields fall back to unknown.
                        MediaFormat format = mediaExtractor.getTrackFormat(0);
                        int bitrate = format.getInteger(MediaFormat.KEY_BIT_RATE);
                        int sampleRate = format.getInteger(MediaFormat.KEY_SAMPLE_RATE);
                        int channelsCount = format.getInteger(MediaFormat.KEY_CHANNEL_COUNT);
                        // The bit rate is shown in kbps using integer division: 320000 becomes
                        // 320.
                        String bitrateNameTxt = String.format(Locale.getDefault(), getString(R.string.this_many_kbps), bitrate / 1000);
                        bitrateTxt.setText(bitrateNameTxt);
                        String sampleRateNameTxt = String.format(Locale.getDefault(), getString(R.string.this_many_hertz), sampleRate);
                        sampleRateTxt.setText(sampleRateNameTxt);
                        String channelsCountNameTxt = String.format(Locale.getDefault(), "%d", channelsCount);
                        channelsCountTxt.setText(channelsCountNameTxt);
                    } catch (Exception e) {
                        bitrateTxt.setText(getString(R.string.unknown));
                        sampleRateTxt.setText(getString(R.string.unknown));
                        channelsCountTxt.setText(getString(R.string.unknown));
                    } finally {
                        // release runs on both paths, so the extractor is freed even when reading
                        // fails.
                        mediaExtractor.release();
                    }
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setView(songDetailsLayout);
                    builder.show();
                }
            } else {
                try {
                    mainService.showToast(getApplicationContext(), getString(R.string.no_track_selected), Toast.LENGTH_SHORT);
                } catch (Exception e) {}
            }
        } catch (Exception e) {}
    }

    /**
     * A nonzero remaining time opens the dialog for a running timer, which shows the countdown and
     * can turn it off; zero opens the minute picker.
     */
    public void sleepTimerButtonClicked(View view) {
        try {
            if (mainService.getSleepTimerRemaining() != 0) {
                showSleepTimerAlreadySetDialog();
            } else {
                showSleepTimerDialog();
            }
        } catch (Exception e) {}
    }

    public void songTitleClicked(View view) {

    }

    /**
     * For open_menu it looks up menu_button, so menuButtonClicked receives a real view and can
     * pass it on to addToPlaylistButtonClicked.
     */
    public void handleTapGesture() {
        try {
            if (albumTapAction.equals("go_to_album")) {
                openAlbumSongs(currentSongId);
            } else if (albumTapAction.equals("open_menu")) {
                menuButtonClicked(findViewById(R.id.menu_button));
            }
        } catch (Exception e) {}
    }

    /**
     * Swipe up follows swipeUpAction and swipe down follows swipeDownAction. Both accept "lyrics",
     * "queue" and "back", and any other value does nothing.
     */
    public void performSwipeUpAction() {
        try {
            if (swipeUpAction.equals("lyrics")) {
                lyricsButtonClicked(null);
            } else if (swipeUpAction.equals("queue")) {
                queueButtonClicked(null);
            } else if (swipeUpAction.equals("back")) {
                backButtonClicked(null);
            }
        } catch (Exception e) {}
    }

    public void performSwipeDownAction() {
        try {
            if (swipeDownAction.equals("lyrics")) {
                lyricsButtonClicked(null);
            } else if (swipeDownAction.equals("queue")) {
                queueButtonClicked(null);
            } else if (swipeDownAction.equals("back")) {
                backButtonClicked(null);
            }
        } catch (Exception e) {}
    }

    /**
     * A right swipe goes back, to the previous track or by skipBackward, depending on swipeAction;
     * any other value does nothing.
     */
    public void performSwipeRightAction() {
        try {
            if (swipeAction.equals("previous_next")) {
                mainService.playPrevious();
            } else if (swipeAction.equals("rewind_forward")) {
                mainService.skipBackward();
            }
        } catch (Exception e) {}
    }

    /**
     * A left swipe goes forward, to the next track or by seekForward, mirroring the right swipe.
     */
    public void performSwipeLeftAction() {
        try {
            if (swipeAction.equals("previous_next")) {
                mainService.playNext();
            } else if (swipeAction.equals("rewind_forward")) {
                mainService.seekForward();
            }
        } catch (Exception e) {}
    }

    /**
     * Colors the system bars and sets the window background from the current album art: a gradient
     * when themeStyle is 2, a blurred copy otherwise, both built for the current orientation.
     */
    public void applyWindowTheme(Activity activity) {
        try {
            Window window = activity.getWindow();
            // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS must be set for setStatusBarColor and
            // setNavigationBarColor to take effect.
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(activity.getResources().getColor(R.color.topStatusBarColorPlayer));
            window.setNavigationBarColor(activity.getResources().getColor(R.color.bottomNavColorPlayer));
            Bitmap bitmap = themeStyle == 2 ? MediaUtils.createGradientBackground(this, albumArtBitmap, false, getResources().getConfiguration().orientation) : MediaUtils.makeBlurredBackground(this, albumArtBitmap, getResources().getConfiguration().orientation);
            window.setBackgroundDrawable(new BitmapDrawable(getResources(), bitmap));
        } catch (Exception e) {}
    }

    /**
     * A shuffle change reported by the service closes this screen.
     */
    @Override
    public void onShuffleChanged(boolean shuffle) {
        this.finish();
    }

    @Override
    public void onRepeatChanged(boolean repeat) {
        // Resetting to -2 makes the next poll treat the track as new and reload every
        // track-dependent view.
        currentSongId = -2;
    }

    public void themesButtonClicked(View view) {
        try {
            Intent intent = new Intent(this.getApplicationContext(), ActivitySettingsInterfaceThemes.class);
            try {
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            } catch (Exception e) {}
            startActivity(intent);
        } catch (Exception e) {}
    }

    /**
     * Flips only when the option allows it; refreshControls also forces it back to false when the
     * option is off. The label changes on the next poll.
     */
    public void totalTimeButtonClicked(View view) {
        try {
            if (totalTimeToggleEnabled) {
                showRemainingTime = !showRemainingTime;
            }
        } catch (Exception e) {}
    }

    /**
     * A loop change re-reads every display option from the service and reapplies visibility.
     */
    @Override
    public void onLoopChanged(boolean loop) {
        refreshControls();
    }

    /**
     * Both label sets get the same title and the artist line in the form artist - album.
     */
    public void updateSongInfo() {
        try {
            songTitleText.setText(mainService.getCurrentTrackTitle());
            artistNameText.setText(mainService.getArtistName() + " - " + mainService.getAlbumName());
            songTitleText2.setText(mainService.getCurrentTrackTitle());
            artistNameText2.setText(mainService.getArtistName() + " - " + mainService.getAlbumName());
        } catch (Exception e) {}
    }

    /**
     * Second timer, used only while the running-timer dialog is open, to refresh its countdown
     * every 500 ms.
     */
    Timer sleepTimer;

    TimerTask sleepTimerTask;

    Handler sleepHandler;

    /**
     * Countdown label inside that dialog. It is set to null when the dialog closes, so any later
     * tick writes nothing.
     */
    TextView sleepTimerLabel = null;

    /**
     * Minutes chosen in the picker dialog; showSleepTimerAlreadySetDialog also writes the
     * remaining seconds into this field.
     */
    int sleepTimerMinutes = 0;

    /**
     * The open dialogs are kept in fields so that their own rows and buttons can close them.
     */
    AlertDialog sleepTimerDialog, playlistDialog, menuDialog;

    /**
     * Lists the service's sorted playlists under a new playlist row, with one text row and one
     * divider per playlist. Each row's tag holds the playlist name that addToPlaylist receives.
     */
    public void showAddToPlaylistMenu(final long songId, final View v) {
        try {
            LayoutInflater layoutInflater = LayoutInflater.from(this);
            LinearLayout menuLayout = (LinearLayout) layoutInflater.inflate(R.layout.layout_dialog_menu_playlists_list, null);
            LinearLayout newPlaylistLayout = menuLayout.findViewById(R.id.new_playlist);
            LinearLayout itemsLayout = menuLayout.findViewById(R.id.items_container);
            newPlaylistLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the name dialog with this song preselected, then closes the list.
                    showCreatePlaylistDialog(songId);
                    playlistDialog.cancel();
                }
            });
            // getSortedPlaylists is called again for the size and for each element, so the list is
            // read from the service on every use.
            for (int i = 0; i < mainService.getSortedPlaylists().size(); i++) {
                TextView menuText = (TextView) layoutInflater.inflate(R.layout.layout_playlist_item_text, menuLayout, false);
                LinearLayout dividerView = (LinearLayout) layoutInflater.inflate(R.layout.layout_playlist_item_divider, menuLayout, false);

                menuText.setText(((Playlist2) mainService.getSortedPlaylists().get(i)).getName());
                menuText.setTag(((Playlist2) mainService.getSortedPlaylists().get(i)).getName());
                menuText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        addToPlaylist(songId, (String) v.getTag());
                        playlistDialog.cancel();
                    }
                });

                itemsLayout.addView(menuText);
                itemsLayout.addView(dividerView);
            }
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setView(menuLayout);
            // playlistDialog is assigned after show. Row clicks can only come later, so the cancel
            // calls in the listeners find it set.
            playlistDialog = builder.show();
        } catch (Exception e) {}
    }

    /**
     * Shows the remaining time of a running timer, refreshed by its own 500 ms timer, with OK to
     * close the dialog and turn_off to stop the timer.
     */
    public void showSleepTimerAlreadySetDialog() {
        try {
            LinearLayout dialogLayout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.layout_sleep_timer_already_set_dialog, null);
            sleepTimerLabel = dialogLayout.findViewById(R.id.sleep_timer_txt_2);
            // Here sleepTimerMinutes holds whole seconds: 3725 is shown as 01:02:05.
            sleepTimerMinutes = (int) (mainService.getSleepTimerRemaining() / 1000);
            String hms = String.format(Locale.getDefault(), "%02d:%02d:%02d", TimeUnit.SECONDS.toHours(sleepTimerMinutes), TimeUnit.SECONDS.toMinutes(sleepTimerMinutes) % TimeUnit.HOURS.toMinutes(1), TimeUnit.SECONDS.toSeconds(sleepTimerMinutes) % TimeUnit.MINUTES.toSeconds(1));
            sleepTimerLabel.setText(hms);
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setView(dialogLayout);
            builder.setCancelable(false);
            builder.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    try {
                        // sleepTimerDialog is set by builder.show below before any button can be
                        // pressed. Clearing the label and cancelling the timer stop the countdown
                        // ticks.
                        if (sleepTimerDialog != null) {
                            sleepTimerLabel = null;
                            sleepTimer.cancel();
                            sleepTimerDialog.cancel();
                        }
                    } catch (Exception e) {}
                }
            });
            builder.setNegativeButton(getResources().getString(R.string.turn_off), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    try {
                        // A duration of 0 stops the sleep timer; the picker sends the same value
                        // for off.
                        mainService.startSleepTimer(0L);
                        try {
                            mainService.showToast(getApplicationContext(), getString(R.string.sleep_timer_is_off), Toast.LENGTH_SHORT);
                        } catch (Exception e) {}
                        if (sleepTimerDialog != null) {
                            sleepTimerLabel = null;
                            sleepTimer.cancel();
                            sleepTimerDialog.cancel();
                        }
                    } catch (Exception e) {}
                }
            });
            // The countdown timer starts after the dialog is shown, with the first tick after 50
            // ms.
            sleepTimerDialog = builder.show();
            sleepTimer = new Timer();
            sleepHandler = new Handler();
            sleepTimerTask = new TimerTask() {
                @Override
                public void run() {
                    sleepHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                int sleepTimerCounter = (int) (mainService.getSleepTimerRemaining() / 1000);
                                String hms = String.format(Locale.getDefault(), "%02d:%02d:%02d", TimeUnit.SECONDS.toHours(sleepTimerCounter), TimeUnit.SECONDS.toMinutes(sleepTimerCounter) % TimeUnit.HOURS.toMinutes(1), TimeUnit.SECONDS.toSeconds(sleepTimerCounter) % TimeUnit.MINUTES.toSeconds(1));
                                // Ticks can still be queued after a button has cleared the label;
                                // the null check makes them do nothing.
                                if (sleepTimerLabel != null) {
                                    sleepTimerLabel.setText(hms);
                                }
                            } catch (Exception e) {}
                        }
                    });
                }
            };
            sleepTimer.schedule(sleepTimerTask, 50, 500);
        } catch (Exception e) {}
    }

    public void visualizerButtonClicked(View view) {

    }

    /**
     * Picker in 5-minute steps: progress 6 selects 30 minutes, which OK sends as 30 × 60000 =
     * 1800000 ms. Progress 0 means off.
     */
    public void showSleepTimerDialog() {
        try {
            LinearLayout dialogLayout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.layout_sleep_timer_dialog, null);
            final TextView valueTxt = dialogLayout.findViewById(R.id.value_txt);
            SeekBar seekBar = dialogLayout.findViewById(R.id.seek_bar);
            // Reset so that pressing OK without moving the bar sends 0 and turns the timer off.
            sleepTimerMinutes = 0;
            valueTxt.setText(getString(R.string.off));
            seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar s, int progress, boolean fromUser) {
                    sleepTimerMinutes = s.getProgress() * 5;
                    if (sleepTimerMinutes == 0) {
                        valueTxt.setText(getString(R.string.off));
                    } else {
                        valueTxt.setText(String.format(Locale.getDefault(), getString(R.string.this_many_minutes), sleepTimerMinutes));
                    }
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onStopTrackingTouch(SeekBar s) {
                    sleepTimerMinutes = s.getProgress() * 5;
                    if (sleepTimerMinutes == 0) {
                        valueTxt.setText(getString(R.string.off));
                    } else {
                        valueTxt.setText(String.format(Locale.getDefault(), getString(R.string.this_many_minutes), sleepTimerMinutes));
                    }
                }
            });
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setView(dialogLayout);
            builder.setCancelable(false);
            builder.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Zero is sent as well; it turns the timer off and shows the matching toast.
                    mainService.startSleepTimer(sleepTimerMinutes * 60000L);
                    try {
                        if (sleepTimerMinutes != 0) {
                            mainService.showToast(getApplicationContext(), String.format(Locale.getDefault(), getString(R.string.music_will_stop_after_this_many_minutes), sleepTimerMinutes), Toast.LENGTH_SHORT);
                        } else {
                            mainService.showToast(getApplicationContext(), getString(R.string.sleep_timer_is_off), Toast.LENGTH_SHORT);
                        }
                    } catch (Exception e) {}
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
        } catch (Exception e) {}
    }

    public void eqButtonClicked(View view) {
        try {
            Intent intent = new Intent(this.getApplicationContext(), ActivityEqualizer.class);
            try {
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            } catch (Exception e) {}
            startActivity(intent);
        } catch (Exception e) {}
    }

    /**
     * Passes the folder that contains the file, as cut by parentFolderPath.
     */
    public void openFolderSongs(long songId) {
        try {
            if (currentSongId != -1) {
                String folderPath = parentFolderPath(mainService.findSongById(songId).getFilePath());
                Intent intent = new Intent(this.getApplicationContext(), ActivityFolderSongs.class);
                intent.putExtra("folder_path", folderPath);
                try {
                    intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                } catch (Exception e) {}
                startActivity(intent);
            } else {
                try {
                    mainService.showToast(getApplicationContext(), getString(R.string.no_track_selected), Toast.LENGTH_SHORT);
                } catch (Exception e) {}
            }
        } catch (Exception e) {}
    }

    /**
     * Seeks forward through the service; a left swipe in rewind_forward mode makes the same call.
     */
    public void forwardButtonClicked(View view) {
        try {
            mainService.seekForward();
        } catch (Exception e) {}
    }

    /**
     * Passes both the genre id and its name as extras.
     */
    public void openGenreSongs(long songId) {
        try {
            if (currentSongId != -1) {
                String genreName = mainService.findSongById(songId).getGenre();
                long genreId = mainService.findSongById(songId).getGenreId();
                Intent intent = new Intent(this.getApplicationContext(), ActivityGenreSongs.class);
                intent.putExtra("genre_id", genreId);
                intent.putExtra("genre_name", genreName);
                try {
                    intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                } catch (Exception e) {}
                startActivity(intent);
            } else {
                try {
                    mainService.showToast(getApplicationContext(), getString(R.string.no_track_selected), Toast.LENGTH_SHORT);
                } catch (Exception e) {}
            }
        } catch (Exception e) {}
    }

    /**
     * The year is passed as an int extra, and 0 is passed as is.
     */
    public void openYearSongs(long songId) {
        try {
            if (currentSongId != -1) {
                int year = mainService.findSongById(songId).getYear();
                Intent intent = new Intent(this.getApplicationContext(), ActivityYearSongs.class);
                intent.putExtra("year", year);
                try {
                    intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                } catch (Exception e) {}
                startActivity(intent);
            } else {
                try {
                    mainService.showToast(getApplicationContext(), getString(R.string.no_track_selected), Toast.LENGTH_SHORT);
                } catch (Exception e) {}
            }
        } catch (Exception e) {}
    }

    /**
     * A lyrics priority of embedded opens the embedded lyrics screen; any other value opens the
     * online one.
     */
    public void lyricsButtonClicked(View view) {
        try {
            if (currentSongId != -1) {
                if (mainService.getLyricsScreenPriority().equals("embedded")) {
                    Intent intent = new Intent(this.getApplicationContext(), ActivityLyricsEmbedded.class);
                    try {
                        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    } catch (Exception e) {}
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(this.getApplicationContext(), ActivityLyricsOnline.class);
                    try {
                        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    } catch (Exception e) {}
                    startActivity(intent);
                }
            } else {
                try {
                    mainService.showToast(getApplicationContext(), getString(R.string.no_track_selected), Toast.LENGTH_SHORT);
                } catch (Exception e) {}
            }
        } catch (Exception e) {}
    }

    /**
     * Starts the system delete request for the current track, or shows a toast when none is
     * loaded.
     */
    public void deleteSongButtonClicked(View view) {
        try {
            if (currentSongId != -1) {
                deleteSong(currentSongId);
            } else {
                try {
                    mainService.showToast(getApplicationContext(), getString(R.string.no_track_selected), Toast.LENGTH_SHORT);
                } catch (Exception e) {}
            }
        } catch (Exception e) {}
    }

    public void openComposerSongs(long songId) {
        try {
            if (currentSongId != -1) {
                String composerName = mainService.findSongById(songId).getComposer();
                Intent intent = new Intent(this.getApplicationContext(), ActivityComposerSongs.class);
                intent.putExtra("composer_name", composerName);
                try {
                    intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                } catch (Exception e) {}
                startActivity(intent);
            } else {
                try {
                    mainService.showToast(getApplicationContext(), getString(R.string.no_track_selected), Toast.LENGTH_SHORT);
                } catch (Exception e) {}
            }
        } catch (Exception e) {}
    }

    /**
     * The tag editor receives the id as the long extra sent_song_id, whereas
     * changeAlbumArtButtonClicked passes it through setTracksToEdit.
     */
    public void editTagsButtonClicked(View view) {
        try {
            if (currentSongId != -1) {
                Intent intent = new Intent(this, ActivityEditTags.class);
                intent.putExtra("sent_song_id", currentSongId);
                try {
                    intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                } catch (Exception e) {}
                startActivity(intent);
            } else {
                try {
                    mainService.showToast(getApplicationContext(), getString(R.string.no_track_selected), Toast.LENGTH_SHORT);
                } catch (Exception e) {}
            }
        } catch (Exception e) {}
    }

    /**
     * Asks the service to close the app, but only while the service is bound.
     */
    public void exitButtonClicked(View view) {
        try {
            if (mainServiceBound) {
                mainService.closeApp();
            }
        } catch (Exception e) {}
    }

    /**
     * Builds the line under the art from the extension, the sample rate and mono or stereo,
     * separated by six spaces. A failure leaves that part and every later part empty, so a missing
     * song gives a line of spaces.
     */
    public void updateAudioInfo() {
        try {
            Song song = mainService.findSongById(currentSongId);
            String extension = "", audioFormatInfo = "", audioChannelsInfo = "";
            try {
                extension = song.getFileExtension();
                MediaExtractor mediaExtractor = new MediaExtractor();
                try {
                    mediaExtractor.setDataSource(song.getFilePath());
                    MediaFormat format = mediaExtractor.getTrackFormat(0);
                    int sampleRate = format.getInteger(MediaFormat.KEY_SAMPLE_RATE);
                    int channelsCount = format.getInteger(MediaFormat.KEY_CHANNEL_COUNT);
                    audioFormatInfo = String.format(Locale.getDefault(), getString(R.string.this_many_hertz), sampleRate);
                    // Only a count of 1 is shown as mono; any other channel count is shown as
                    // stereo.
                    audioChannelsInfo = channelsCount == 1 ? getString(R.string.mono) : getString(R.string.stereo);
                } catch (Exception e) {} finally {
                    mediaExtractor.release();
                }
            } catch (Exception e) {}
            extraAudioInfoText.setText(extension + "      " + audioFormatInfo + "      " + audioChannelsInfo);
        } catch (Exception e) {}
    }

    /**
     * Builds the menu dialog. Each row calls its handler and then closes the dialog through
     * menuDialog, which is set when the dialog is shown.
     */
    public void menuButtonClicked(View view) {
        try {
            LinearLayout menuLayout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.layout_dialog_menu_main_playback_tab, null);
            LinearLayout sleepTimerButton = menuLayout.findViewById(R.id.sleep_timer);
            LinearLayout lyricsButton = menuLayout.findViewById(R.id.lyrics);
            LinearLayout playbackSpeedButton = menuLayout.findViewById(R.id.playback_speed);
            LinearLayout eqButton = menuLayout.findViewById(R.id.equalizer);
            LinearLayout searchButton = menuLayout.findViewById(R.id.search);
            LinearLayout queueButton = menuLayout.findViewById(R.id.queue);
            LinearLayout settingsButton = menuLayout.findViewById(R.id.settings);
            LinearLayout exitButton = menuLayout.findViewById(R.id.quit);
            LinearLayout addToPlaylistButton = menuLayout.findViewById(R.id.add_to_playlist);
            LinearLayout removeButton = menuLayout.findViewById(R.id.remove);
            LinearLayout deleteButton = menuLayout.findViewById(R.id.delete);
            LinearLayout shareButton = menuLayout.findViewById(R.id.share);
            LinearLayout editTagsButton = menuLayout.findViewById(R.id.tags);
            LinearLayout changeAlbumArtButton = menuLayout.findViewById(R.id.album_art);
            LinearLayout showDetailsButton = menuLayout.findViewById(R.id.details);
            LinearLayout visitArtistPageButton = menuLayout.findViewById(R.id.go_to_artist);
            LinearLayout visitAlbumPageButton = menuLayout.findViewById(R.id.go_to_album);
            LinearLayout visitFolderPageButton = menuLayout.findViewById(R.id.go_to_folder);
            LinearLayout visitYearPageButton = menuLayout.findViewById(R.id.go_to_year);
            LinearLayout visitAlbumArtistPageButton = menuLayout.findViewById(R.id.go_to_album_artist);
            LinearLayout visitComposerPageButton = menuLayout.findViewById(R.id.go_to_composer);
            LinearLayout visitGenrePageButton = menuLayout.findViewById(R.id.go_to_genre);
            sleepTimerButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    sleepTimerButtonClicked(null);
                    menuDialog.cancel();
                }
            });
            lyricsButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    lyricsButtonClicked(null);
                    menuDialog.cancel();
                }
            });
            playbackSpeedButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    playbackSpeedButtonClicked(null);
                    menuDialog.cancel();
                }
            });
            eqButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    eqButtonClicked(null);
                    menuDialog.cancel();
                }
            });
            searchButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    searchButtonClicked(null);
                    menuDialog.cancel();
                }
            });
            queueButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    queueButtonClicked(null);
                    menuDialog.cancel();
                }
            });
            settingsButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    settingsButtonClicked(null);
                    menuDialog.cancel();
                }
            });
            exitButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    exitButtonClicked(null);
                    menuDialog.cancel();
                }
            });
            addToPlaylistButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Passes on the view this method received, not the row view.
                    addToPlaylistButtonClicked(view);
                    menuDialog.cancel();
                }
            });
            removeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    removeButtonClicked(null);
                    menuDialog.cancel();
                }
            });
            deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    deleteSongButtonClicked(null);
                    menuDialog.cancel();
                }
            });
            shareButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    shareSongButtonClicked(null);
                    menuDialog.cancel();
                }
            });
            editTagsButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    editTagsButtonClicked(null);
                    menuDialog.cancel();
                }
            });
            changeAlbumArtButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    changeAlbumArtButtonClicked(null);
                    menuDialog.cancel();
                }
            });
            showDetailsButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showDetailsButtonClicked(null);
                    menuDialog.cancel();
                }
            });
            visitArtistPageButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openArtistSongs(currentSongId);
                    menuDialog.cancel();
                }
            });
            visitAlbumPageButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openAlbumSongs(currentSongId);
                    menuDialog.cancel();
                }
            });
            visitFolderPageButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openFolderSongs(currentSongId);
                    menuDialog.cancel();
                }
            });
            visitYearPageButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openYearSongs(currentSongId);
                    menuDialog.cancel();
                }
            });
            visitAlbumArtistPageButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openAlbumArtistSongs(currentSongId);
                    menuDialog.cancel();
                }
            });
            visitComposerPageButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openComposerSongs(currentSongId);
                    menuDialog.cancel();
                }
            });
            visitGenrePageButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openGenreSongs(currentSongId);
                    menuDialog.cancel();
                }
            });
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setView(menuLayout);
            menuDialog = builder.show();
        } catch (Exception e) {}
    }

    /**
     * Popup version of the same actions, anchored to the tapped view. Items with no match are
     * ignored.
     */
    public void menuButtonPopupClicked(final View view) {
        try {
            PopupMenu popupMenu = new PopupMenu(this, view);
            ActivityPlayer.this.getMenuInflater().inflate(R.menu.menu_main_player, popupMenu.getMenu());
            popupMenu.show();
            popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    try {
                        if (item.getItemId() == R.id.add_to_playlist) {
                            addToPlaylistButtonClicked(view);
                        } else if (item.getItemId() == R.id.share) {
                            shareSongButtonClicked(null);
                        } else if (item.getItemId() == R.id.sleep_timer) {
                            sleepTimerButtonClicked(null);
                        } else if (item.getItemId() == R.id.play_speed) {
                            playbackSpeedButtonClicked(null);
                        } else if (item.getItemId() == R.id.lyrics) {
                            lyricsButtonClicked(null);
                        } else if (item.getItemId() == R.id.exit) {
                            exitButtonClicked(null);
                        } else if (item.getItemId() == R.id.go_to_artist) {
                            openArtistSongs(currentSongId);
                        } else if (item.getItemId() == R.id.go_to_album) {
                            openAlbumSongs(currentSongId);
                        } else if (item.getItemId() == R.id.go_to_composer) {
                            openComposerSongs(currentSongId);
                        } else if (item.getItemId() == R.id.go_to_album_artist) {
                            openAlbumArtistSongs(currentSongId);
                        } else if (item.getItemId() == R.id.go_to_year) {
                            openYearSongs(currentSongId);
                        } else if (item.getItemId() == R.id.go_to_genre) {
                            openGenreSongs(currentSongId);
                        } else if (item.getItemId() == R.id.go_to_folder) {
                            openFolderSongs(currentSongId);
                        }
                    } catch (Exception e) {}
                    return true;
                }
            });
        } catch (Exception e) {}
    }

    /**
     * Creates a playlist that already contains the given song; a blank name only shows a toast.
     */
    public void showCreatePlaylistDialog(final long songId) {
        try {
            ArrayList<Long> selectedSongIds = new ArrayList<>();
            selectedSongIds.add(songId);
            final LinearLayout dialogLayout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.layout_dialog_create_playlist, null);
            final EditText editText = dialogLayout.findViewById(R.id.edit_text);
            final AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setView(dialogLayout);
            builder.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    String playlistName = editText.getText().toString().trim();
                    if (!playlistName.isEmpty()) {
                        mainService.createPlaylistWithSongs(selectedSongIds, playlistName);
                    } else {
                        try {
                            mainService.showToast(getApplicationContext(), getString(R.string.empty_name), Toast.LENGTH_SHORT);
                        } catch (Exception e) {}
                    }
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
        } catch (Exception e) {}
    }

    /**
     * Returns everything before the last slash: /sdcard/Music/a.mp3 gives /sdcard/Music. With no
     * slash, substring(0, -1) throws and an empty string is returned; a null path also returns an
     * empty string.
     */
    public String parentFolderPath(String filePath) {
        String parentFolderName = "";
        try {
            parentFolderName = filePath.substring(0, filePath.lastIndexOf("/"));
        } catch (Exception e) {}
        return parentFolderName;
    }

    /**
     * Runs after the system delete confirmation. Only RESULT_OK for request 1236 passes
     * pendingDeleteIds to removeTracks, clears the list and shows the success toast.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1236 && resultCode == this.RESULT_OK) {
            try {
                mainService.removeTracks(pendingDeleteIds);
                pendingDeleteIds.clear();
                mainService.showToast(getApplicationContext(), getString(R.string.deleted_successfully), Toast.LENGTH_SHORT);
            } catch (Exception e) {}
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onDestroy() {
        // The listener is removed before unbinding, so the service stops calling into this
        // activity. Each connection is unbound if it is bound.
        try {
            if (mainServiceBound) {
                mainService.removeListener(this);
                unbindService(mainServiceConnection);
                mainServiceBound = false;
            }
            if (preferencesServiceBound) {
                unbindService(preferencesServiceConnection);
                preferencesServiceBound = false;
            }
        } catch (Exception e) {}
        try {
            // Stops the 200 ms poll and any countdown timer, so no further ticks are scheduled
            // after the activity is destroyed.
            updateTimer.cancel();
            if (sleepTimer != null) {
                sleepTimer.cancel();
            }
        } catch (Exception e) {}
        super.onDestroy();
    }

    /**
     * setIntent makes later getIntent calls return the newest intent, since an activity brought to
     * the front is not created again.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        try {
            setIntent(intent);
        } catch (Exception e) {}
        super.onNewIntent(intent);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Copies the display options from the service into fields, then applies visibility. The simple
     * slider container and the waveform container are mutually exclusive. extraButtonsVisible controls
     * both the lyrics button and the playback-speed button, and runningSongLabels drives
     * setTitlesSelected.
     */
    public void refreshControls() {
        try {
            visualizerStyle = mainService.getVisualizerStyle();
            simpleSeekBarVisible = mainService.isShowSimpleSeekBar();
            rewindForwardVisible = mainService.isShowRewindForwardButtons();
            totalTimeToggleEnabled = mainService.isTotalTimeClickable();
            extraInfoVisible = mainService.isShowAudioInfo();
            queueCounterVisible = mainService.isShowQueueItemsCounter();
            extraButtonsVisible = mainService.isShowAdditionalButtonsOverAlbumArt();
            runningSongLabels = mainService.isRunningSongLabels();
            queueTitleVisible = mainService.isShowQueueTitleWithSongLabels();
            iconsVisible = mainService.isShowTrackLabelIcons();
            artistTapEnabled = mainService.isArtistNameClickable();
            queueTapEnabled = mainService.isQueueTitleClickable();
            sleepTimerVisible = mainService.isShowSleepTimerStatusOverAlbumArt();
            trackLabelPosition = mainService.getSongLabelsPosition();
            albumTapAction = mainService.getAlbumArtClickAction();
            swipeUpAction = mainService.getAlbumArtSwipeUpAction();
            swipeDownAction = mainService.getAlbumArtSwipeDownAction();
            swipeAction = mainService.getAlbumArtSwipeLeftRightAction();
            findViewById(R.id.seek_bar_container_2).setVisibility(simpleSeekBarVisible ? View.VISIBLE : View.GONE);
            findViewById(R.id.seek_bar_container).setVisibility(simpleSeekBarVisible ? View.GONE : View.VISIBLE);
            findViewById(R.id.rewind).setVisibility(rewindForwardVisible ? View.VISIBLE : View.GONE);
            findViewById(R.id.forward).setVisibility(rewindForwardVisible ? View.VISIBLE : View.GONE);
            findViewById(R.id.rewind_2).setVisibility(rewindForwardVisible ? View.VISIBLE : View.GONE);
            findViewById(R.id.forward_2).setVisibility(rewindForwardVisible ? View.VISIBLE : View.GONE);
            // With the toggle disabled, the time label always returns to showing the duration.
            if (totalTimeToggleEnabled == false) {
                showRemainingTime = false;
            }
            extraAudioInfoText.setVisibility(extraInfoVisible ? View.VISIBLE : View.GONE);
            findViewById(R.id.queue_items_counter_txt).setVisibility(queueCounterVisible ? View.VISIBLE : View.GONE);
            findViewById(R.id.lyrics_button).setVisibility(extraButtonsVisible ? View.VISIBLE : View.GONE);
            findViewById(R.id.playback_speed_button).setVisibility(extraButtonsVisible ? View.VISIBLE : View.GONE);
            setTitlesSelected(runningSongLabels);
            findViewById(R.id.queue_title_container).setVisibility(queueTitleVisible ? View.VISIBLE : View.GONE);
            findViewById(R.id.queue_title_container_2).setVisibility(queueTitleVisible ? View.VISIBLE : View.GONE);
            findViewById(R.id.artist_name_icon).setVisibility(iconsVisible ? View.VISIBLE : View.GONE);
            findViewById(R.id.artist_name_icon_2).setVisibility(iconsVisible ? View.VISIBLE : View.GONE);
            findViewById(R.id.song_title_icon).setVisibility(iconsVisible ? View.VISIBLE : View.GONE);
            findViewById(R.id.song_title_icon_2).setVisibility(iconsVisible ? View.VISIBLE : View.GONE);
            findViewById(R.id.queue_title_icon).setVisibility(iconsVisible ? View.VISIBLE : View.GONE);
            findViewById(R.id.queue_title_icon_2).setVisibility(iconsVisible ? View.VISIBLE : View.GONE);
            // & binds looser than !=, so this reads sleepTimerVisible & (value != 0). The label
            // shows only when the option is on and the service value is nonzero. Both sides are
            // always evaluated.
            findViewById(R.id.sleep_timer_txt).setVisibility(sleepTimerVisible & mainService.getSleepTimerRemaining() != 0 ? View.VISIBLE : View.GONE);
            // Only the exact value over_album_art shows the labels over the art; any other value,
            // including the default below_album_art, uses the other container.
            findViewById(R.id.track_labels_container_2).setVisibility(trackLabelPosition.equals("over_album_art") ? View.VISIBLE : View.GONE);
            findViewById(R.id.track_labels_container).setVisibility(trackLabelPosition.equals("over_album_art") == false ? View.VISIBLE : View.GONE);
        } catch (Exception e) {}
    }

    /**
     * Rereads the settings that other screens may have written and reapplies the window
     * background. If any value differs from the last applied one, the copies are updated and
     * recreate() restarts the activity, so onCreate applies the new values before inflation.
     */
    public void loadPreferences() {
        try {
            themeMode = settingsPrefs.getInt("theme", 0);
            themeColorLight = settingsPrefs.getInt("theme_color_light", 0);
            themeColorDark = settingsPrefs.getInt("theme_color_dark", 0);
            language = settingsPrefs.getString("language", "system");
            appFont = settingsPrefs.getInt("app_font", 0);
            appTextSize = settingsPrefs.getInt("app_text_size", 100);
            dayStartTime = settingsPrefs.getFloat("day_start_time", 8f);
            dayEndTime = settingsPrefs.getFloat("day_end_time", 20f);
            useAmoled = settingsPrefs.getBoolean("use_amoled_in_day_night_mode", false);
            // Runs on every resume, so the background is rebuilt even when nothing changed.
            applyWindowTheme(this);
            if (lastThemeMode != themeMode || lastThemeColorLight != themeColorLight || lastAppFont != appFont || !currentLanguage.equals(language) || lastThemeColorDark != themeColorDark || lastDayStartTime != dayStartTime || currentAppTextSize != appTextSize || lastDayEndTime != dayEndTime || lastUseAmoled != useAmoled) {
                lastThemeMode = themeMode;
                lastThemeColorLight = themeColorLight;
                lastThemeColorDark = themeColorDark;
                lastDayStartTime = dayStartTime;
                lastDayEndTime = dayEndTime;
                lastUseAmoled = useAmoled;
                lastAppFont = appFont;
                currentLanguage = language;
                currentAppTextSize = appTextSize;
                recreate();
            }
        } catch (Exception e) {}
    }

    /**
     * PreferencesService is bound first; MainService is started in the foreground and bound only
     * after this connection arrives.
     */
    ServiceConnection preferencesServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            try {
                PreferencesService.LocalBinder binder = (PreferencesService.LocalBinder) service;
                preferencesService = binder.getService();
                preferencesServiceBound = true;
            } catch (Exception e) {}
            try {
                mainServiceIntent = new Intent(getApplicationContext(), MainService.class);
                startForegroundService(mainServiceIntent);
                bindService(mainServiceIntent, mainServiceConnection, Context.BIND_AUTO_CREATE);
            } catch (Exception e) {}
        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            preferencesServiceBound = false;
        }
    };

    /**
     * Stores the service, registers this activity as its listener and applies the display options.
     * refreshControls runs even if the cast failed, and its own catch absorbs the error.
     */
    ServiceConnection mainServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            try {
                MainService.LocalBinder binder = (MainService.LocalBinder) service;
                mainService = binder.getService();
                mainServiceBound = true;
                mainService.addListener(ActivityPlayer.this);
            } catch (Exception e) {}
            refreshControls();
        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            // Only the flag is cleared; mainService keeps its last reference.
            mainServiceBound = false;
        }
    };

    /**
     * While the main service is not bound, the binding chain starts here. preferencesServiceBound
     * takes the return value of bindService and is set true again on connection. loadPreferences
     * runs on each resume, before super.onResume.
     */
    @Override
    public void onResume() {
        try {
            if (!mainServiceBound) {
                preferencesServiceIntent = new Intent(this, PreferencesService.class);
                startForegroundService(preferencesServiceIntent);
                preferencesServiceBound = bindService(preferencesServiceIntent, preferencesServiceConnection, Context.BIND_AUTO_CREATE);
            }
        } catch (Exception e) {}
        loadPreferences();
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
     * Passes the first artist to the artist screen, split or not according to the service's
     * isSplitArtists value.
     */
    public void openArtistSongs(long songId) {
        try {
            if (currentSongId != -1) {
                String artistName = (String) mainService.findSongById(songId).getArtistList(mainService.isSplitArtists()).get(0);
                Intent intent = new Intent(this.getApplicationContext(), ActivityArtistSongs.class);
                intent.putExtra("artist_name", artistName);
                try {
                    intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                } catch (Exception e) {}
                startActivity(intent);
            } else {
                try {
                    mainService.showToast(getApplicationContext(), getString(R.string.no_track_selected), Toast.LENGTH_SHORT);
                } catch (Exception e) {}
            }
        } catch (Exception e) {}
    }

    /**
     * Opens the favorites list; a long press on the favorite button does the same.
     */
    public void openFavoritesButtonClicked(View view) {
        try {
            Intent intent = new Intent(this.getApplicationContext(), ActivityFavoriteSongs.class);
            try {
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            } catch (Exception e) {}
            startActivity(intent);
        } catch (Exception e) {}
    }

}
