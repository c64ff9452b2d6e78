/*
 * Lists the library grouped by album artist and acts on those groups. reloadAlbumArtists copies
 * the tracks from MainService, sorts them by title and merges them into Genre groups keyed by
 * exact album artist. It then orders the groups by the stored sort setting and hands them to one
 * adapter shared by a ListView and a GridView, and the single-page ViewPager shows whichever of
 * the two the list type picks. Nothing can happen until the services connect: onResume binds
 * PreferencesService, whose connection starts MainService, whose connection registers this
 * activity as a PlaylistListener and builds the list. A Timer posts to the main thread every 200
 * ms to refresh the play icon, the seek bar and the current track. Menus, popups and dialogs turn
 * user choices into MainService calls or launch other activities.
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
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.MenuInflater;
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

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.model.Genre;
import app.model.Playlist2;
import app.model.PlaylistListener;
import app.model.SongViewHolder;
import app.model.Song;

import app.ui.AlbumArtistAdapter;
import app.ui.BaseActivity;
import power.amp.musicplayer.pi.audioplayer.R;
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
import com.google.android.material.slider.Slider;

/**
 * Registered with MainService through addListener when that service connects, and removed again in
 * onDestroy before unbinding. The PlaylistListener callbacks below are the service's way to tell
 * this screen to redraw bars, reload, close or dismiss the loading dialog.
 */
public class ActivityAllAlbumArtists extends BaseActivity implements PlaylistListener {

    /// CAST GLOBALS ///
    ArrayList albumArtists;
    /**
     * Genre objects, one per distinct album artist string. reloadAlbumArtists replaces this with a
     * new list on every call, and the adapters, the pager and several button handlers read it. It
     * stays null until the first reload.
     */
    ArrayList albumArtistGroups;
    ListView listView;
    GridView gridView;
    /**
     * Rebuilt by each reload. The update task calls notifyDataSetChanged on it when the playing
     * track changes, so the rows redraw.
     */
    AlbumArtistAdapter albumArtistAdapter;
    /**
     * Set on both views in place of the real adapter while there are no groups.
     */
    SearchEmptyListAdapter emptyAdapter;
    LinearLayout rootLayout, headerLayout, bottomLayout;
    SharedPreferences settings;
    LayoutInflater layoutInflater;
    ViewPager viewPager;
    ArtistPagerAdapter pagerAdapter;
    ImageView playPauseImage, albumArtImage;
    ImageView settingsButtonImage;
    TextView songNameText, artistNameText, headerText;
    /**
     * Set only in onServiceConnected of mainServiceConnection. Many calls on it sit in try blocks
     * that ignore the exception while it is still null.
     */
    MainService mainService;
    /**
     * These are kept in fields so that click handlers created later can cancel the dialog that
     * holds them. Each show replaces the earlier reference.
     */
    AlertDialog sleepTimerDialog, menuDialog, playlistDialog, albumArtistMenuDialog, loadingDialog;
    Intent mainServiceIntent, preferencesServiceIntent;
    /**
     * Set true when MainService connects. onDestroy uses it to decide whether to remove the
     * listener and unbind, and onResume uses it to decide whether to restore scrolling.
     */
    boolean serviceBound = false;
    /**
     * Shared by both sleep timer dialogs. The picker keeps minutes in it, in steps of 5.
     */
    int sleepMinutes = 0;
    PreferencesService preferencesService;
    /**
     * Together with serviceBound, it keeps onResume from starting the binding chain a second time.
     */
    boolean preferencesBound = false;

    /// PLAYBACK UPDATE GLOBALS ///
    boolean playing = false;
    /**
     * Starts at -2, so the first tick whose getCurrentTrackId returns any other value fills the
     * now-playing bar.
     */
    long lastSongId = -2;
    /**
     * Runs on its own thread. Each tick posts to updateHandler, because the views may only be
     * touched on the main thread.
     */
    Timer updateTimer;
    /**
     * Created in onCreate on the main thread, so the runnables it receives run on that thread's
     * looper.
     */
    Handler updateHandler;
    TimerTask updateTask;
    /**
     * Ids sent to the system delete request by deleteSongs. onActivityResult removes them from the
     * service only after the user confirms.
     */
    ArrayList pendingDeleteIds;

    /// CUSTOM_SEEK_BAR GLOBALS ///
    LinearLayout lowBottomBar;
    /**
     * Used through the Slider listener API. Its value is treated as a share of the track in the
     * range 0 to 1000.
     */
    HorizontalSeekBar seekBar;
    /**
     * True while a finger is on the seek bar. It stops the update task from moving the thumb under
     * the user.
     */
    boolean seeking = false;
    /**
     * Pointer coordinates, in view pixels, from the last down and up events on the low bottom bar.
     */
    float touchDownX, touchUpX, touchDownY, touchUpY;

    /// GLOBALS ///
    Timer sleepTimer;
    /**
     * Refreshes the countdown in the sleep timer dialog. It is only created while that dialog is
     * showing, so onDestroy checks it for null.
     */
    Handler sleepTimerHandler;
    TimerTask sleepTimerTask;
    /**
     * The countdown label of the open sleep timer dialog. The buttons set it to null so that a
     * runnable already queued stops writing to it.
     */
    TextView sleepTimerText = null;
    /**
     * Scroll state of each view, saved at the start of reloadAlbumArtists and restored once the
     * new adapters are set.
     */
    Parcelable savedListState = null;
    Parcelable savedGridState = null;
    /**
     * Fallback value for app_text_size when the setting is missing.
     */
    final int defaultTextSize = 100;

    /// PREFERENCES ///
    int theme = 0;
    /**
     * The previous* fields hold the values read in onCreate. applyPreferences compares the current
     * settings with them to decide whether the activity must be recreated.
     */
    int previousTheme = 0;
    /**
     * Value returned by MediaUtils.applyAutoTheme. It indexes themeBackgrounds, so only 0, 1 and 2
     * select a background.
     */
    int themeIndex = 0;
    String language;
    String previousLanguage;
    int appFont = 0;
    int previousAppFont = 0;
    int textSize = 0;
    int previousTextSize = 0;
    int themeColorLight = 0;
    int previousThemeColorLight = 0;
    int themeColorDark = 0;
    int previousThemeColorDark = 0;
    boolean amoledEnabled;
    boolean previousAmoledEnabled;
    float dayStartTime;
    float previousDayStartTime;
    float dayEndTime;
    float previousDayEndTime;

    /// XML_THEMES ///
    int[] themeBackgrounds = new int[]{
            R.drawable.z_bk_1,
            R.drawable.z_bk_2,
            R.drawable.z_bk_3
    };

    // CALLBACKS //
    @Override
    public void onLoopChanged(boolean loop) {
        // A loop change from the service is taken as the cue to recompute which bars and buttons
        // are visible.
        updateBarVisibility();
    }

    @Override
    public void onSortChanged(String sort) {
        // The string is passed on as a refresh action. Only "refresh_artists_and_composers" causes
        // a reload.
        handleRefreshAction(sort);
    }

    @Override
    public void onShuffleChanged(boolean shuffle) {
        // Closes this screen on any shuffle notification, whatever the value.
        finish();
    }

    @Override
    public void onRepeatChanged(boolean repeat) {
        // Rebuilds the list, reapplies any scroll position still in the intent, and closes the
        // loading dialog opened in onServiceConnected or refreshButtonClicked.
        reloadAlbumArtists();
        restoreScrollPosition();
        dismissLoadingDialog();
    }

    /// RELATED TO PREFERENCES ///
    public void updateBarVisibility() {
        // One try covers every view. If mainService is still null or a view is missing, the views
        // after that point keep their old visibility.
        try {
            // The extended header bar setting shows the extended header and its divider and hides the bottom margin.
            // The three must change together.
            findViewById(R.id.extended_header_bar).setVisibility(mainService.isShowExtendedHeaderBar() ? View.VISIBLE : View.GONE);
            findViewById(R.id.header_2_divider).setVisibility(mainService.isShowExtendedHeaderBar() ? View.VISIBLE : View.GONE);
            findViewById(R.id.header_margin_bottom).setVisibility(mainService.isShowExtendedHeaderBar() ? View.GONE : View.VISIBLE);
            findViewById(R.id.extended_bottom_bar).setVisibility(mainService.isShowExtendedBottomBar() ? View.VISIBLE : View.GONE);
            // Floating buttons need both the extended header bar off and the list setting on.
            findViewById(R.id.floating_buttons_container).setVisibility(!mainService.isShowExtendedHeaderBar() && mainService.isShowFloatingButtonsInLists() ? View.VISIBLE : View.GONE);
            // The seek bar and its placeholder share one condition. The divider below uses the
            // opposite simple seek bar state, so with the extended bottom bar on exactly one of them shows.
            findViewById(R.id.simple_seek_bar).setVisibility(mainService.isShowExtendedBottomBar() && mainService.isShowSimpleSeekBar() ? View.VISIBLE : View.GONE);
            findViewById(R.id.seek_bar_placeholder).setVisibility(mainService.isShowExtendedBottomBar() && mainService.isShowSimpleSeekBar() ? View.VISIBLE : View.GONE);
            findViewById(R.id.bottom_1_divider).setVisibility(mainService.isShowExtendedBottomBar() && !mainService.isShowSimpleSeekBar() ? View.VISIBLE : View.GONE);
            findViewById(R.id.up_arrow).setVisibility(mainService.isShowBottomBarUpArrow() ? View.VISIBLE : View.GONE);
            findViewById(R.id.prev).setVisibility(mainService.isShowBottomBarPreviousNextButtons() ? View.VISIBLE : View.GONE);
            findViewById(R.id.next).setVisibility(mainService.isShowBottomBarPreviousNextButtons() ? View.VISIBLE : View.GONE);
            // The bottom container is always made visible at the end, whatever the settings are.
            findViewById(R.id.bottom).setVisibility(View.VISIBLE);
        } catch (Exception ex) {
        }
    }

    public void applyPreferences() {
        try {
            // Re-reads the same keys and defaults as onCreate, so a value that was changed on
            // another screen shows up here on resume.
            theme = settings.getInt("theme", 0);
            themeColorLight = settings.getInt("theme_color_light", 0);
            themeColorDark = settings.getInt("theme_color_dark", 0);
            language = settings.getString("language", "system");
            appFont = settings.getInt("app_font", 0);
            textSize = settings.getInt("app_text_size", defaultTextSize);
            dayStartTime = settings.getFloat("day_start_time", 8.0f);
            dayEndTime = settings.getFloat("day_end_time", 20.0f);
            amoledEnabled = settings.getBoolean("use_amoled_in_day_night_mode", false);
            // Runs on every call, whether or not anything changed.
            applyWindowTheme(ActivityAllAlbumArtists.this);
            // A change in any one of the nine values is enough. For example, a text size that goes
            // from 100 to 110 recreates the activity, even when the theme is unchanged.
            if (previousTheme != theme || previousThemeColorLight != themeColorLight || previousAppFont != appFont || !previousLanguage.equals(language) || previousThemeColorDark != themeColorDark || previousDayStartTime != dayStartTime || previousTextSize != textSize || previousDayEndTime != dayEndTime || previousAmoledEnabled != amoledEnabled) {
                previousTheme = theme;
                previousThemeColorLight = themeColorLight;
                previousThemeColorDark = themeColorDark;
                previousDayStartTime = dayStartTime;
                previousDayEndTime = dayEndTime;
                previousAmoledEnabled = amoledEnabled;
                previousAppFont = appFont;
                previousLanguage = language;
                previousTextSize = textSize;
                // The snapshot is updated first, so a second call on this instance sees no change.
                // The new instance takes its own snapshot in onCreate.
                recreate();
            }
        } catch (Exception ex) {
        }
    }

    /// RELATED TO THEMES ///
    public void applyWindowTheme(Activity ctx) {
        try {
            Window window = ctx.getWindow();
            // Android applies setStatusBarColor and setNavigationBarColor only while this flag is
            // set, so it has to come first.
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            int navColor = ctx.getResources().getColor(R.color.bottomNavColorMax);
            int statColor = ctx.getResources().getColor(R.color.topStatusBarColorMax);
            window.setStatusBarColor(statColor);
            window.setNavigationBarColor(navColor);
            // A themeIndex outside 0..2 throws here, and the catch leaves the bar colors set but
            // the background unchanged.
            window.setBackgroundDrawableResource(themeBackgrounds[themeIndex]);
        } catch (Exception ex) {
        }
    }

    /// RELATED TO LOADING DIALOG ///
    public void showLoadingDialog() {
        try {
            // Inflated with no parent because it becomes the dialog's whole content.
            LinearLayout rootView = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.layout_loading_media_files, null);
            // BUILDER //
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setView(rootView);
            // The dialog cannot be cancelled by the user, so it stays up until
            // dismissLoadingDialog runs.
            builder.setCancelable(false);
            // Each call replaces the field, so dismissLoadingDialog can close only the most recent
            // loading dialog.
            loadingDialog = builder.show();
        } catch (Exception ex) {
        }
    }

    public void dismissLoadingDialog() {
        try {
            // A null check covers the case where no loading dialog was ever shown.
            if (loadingDialog != null) {
                loadingDialog.cancel();
            }
        } catch (Exception ex) {
        }
    }

    public void handleRefreshAction(String refreshAction) {
        try {
            // Other sort strings are ignored.
            boolean condition = refreshAction.equals("refresh_artists_and_composers");
            if (condition) {
                reloadAlbumArtists();
            }
        } catch (Exception ex) {
        }
    }

    @Override
    public void onBackPressed() {
        // Keeps the default back behaviour, which finishes the activity.
        super.onBackPressed();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try {
            // The value 1236 matches the request code passed to startIntentSenderForResult in
            // deleteSongs.
            int REQUEST_DELETE_ITEMS = 1236;
            int REQUEST_DELETE_ITEM_FROM_DETAILS = 1237;
            // On RESULT_OK the system has deleted the files. The ids collected by deleteSongs are
            // then dropped from the service's track list and the pending list is emptied.
            if (requestCode == REQUEST_DELETE_ITEMS && resultCode == RESULT_OK) {
                // Delete successful, remove the deleted tracks
                mainService.removeTracks(pendingDeleteIds);
                pendingDeleteIds.clear();
                mainService.showToast(getApplicationContext(), getString(R.string.deleted_successfully), Toast.LENGTH_SHORT);
            } else if (requestCode == REQUEST_DELETE_ITEM_FROM_DETAILS && resultCode == RESULT_OK) {
                // Delete successful, remove the deleted tracks
                mainService.removeTracks(pendingDeleteIds);
                pendingDeleteIds.clear();
                finish();
                mainService.showToast(getApplicationContext(), getString(R.string.deleted_successfully), Toast.LENGTH_SHORT);
            }
        } catch (Exception ex) {
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        try {
            // APPLY PREFERENCES //
            settings = renvania.musicplayer.ActivityAllAlbumArtists.this.getApplicationContext().getSharedPreferences("my_settings", Context.MODE_PRIVATE);
            // Each value is written to both the current and the previous field. The first
            // applyPreferences in onResume therefore finds no change unless a setting changed in
            // between.
            previousLanguage = language = settings.getString("language", "system");
            previousAppFont = appFont = settings.getInt("app_font", 0);
            previousTextSize = textSize = settings.getInt("app_text_size", defaultTextSize);
            previousTheme = theme = settings.getInt("theme", 0);
            previousThemeColorLight = themeColorLight = settings.getInt("theme_color_light", 0);
            previousThemeColorDark = themeColorDark = settings.getInt("theme_color_dark", 0);
            previousDayStartTime = dayStartTime = settings.getFloat("day_start_time", 8.0f);
            previousDayEndTime = dayEndTime = settings.getFloat("day_end_time", 20.0f);
            previousAmoledEnabled = amoledEnabled = settings.getBoolean("use_amoled_in_day_night_mode", false);
            // APPLY THEME/COLOR/LOCALE/FONT //
            themeIndex = MediaUtils.applyAutoTheme(ActivityAllAlbumArtists.this, theme, dayStartTime, dayEndTime, themeColorLight, themeColorDark, amoledEnabled);
            MediaUtils.setAppLocale(ActivityAllAlbumArtists.this, language);
            MediaUtils.applyFontStyle(ActivityAllAlbumArtists.this, appFont);
            MediaUtils.applyTextSizeStyle(ActivityAllAlbumArtists.this, textSize);
        } catch (Exception ex) {
        }
        // Runs outside the try, so the activity is set up even if reading the preferences failed.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_all_album_artists);
        rootLayout = (LinearLayout) findViewById(R.id.root);
        headerLayout = (LinearLayout) findViewById(R.id.header);
        bottomLayout = (LinearLayout) findViewById(R.id.bottom);
        layoutInflater = LayoutInflater.from(this);
        // The list and the grid are inflated without a parent. ArtistPagerAdapter later adds one
        // of them to the ViewPager as its only page.
        listView = (ListView) layoutInflater.inflate(R.layout.listview, null);
        gridView = (GridView) layoutInflater.inflate(R.layout.gridview_small, null);
        lowBottomBar = (LinearLayout) findViewById(R.id.low_bottom);
        // The simple seek bar from the layout. Its listeners below use the Slider interfaces.
        seekBar = (HorizontalSeekBar) findViewById(R.id.simple_seek_bar);
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        playPauseImage = (ImageView) findViewById(R.id.play_pause);
        albumArtImage = (ImageView) findViewById(R.id.album_art);
        songNameText = (TextView) findViewById(R.id.song_name);
        artistNameText = (TextView) findViewById(R.id.artist_name);
        headerText = (TextView) findViewById(R.id.header_txt);
        /// SETTINGS ///
        settingsButtonImage = (ImageView) findViewById(R.id.settings_button);
        // Returning true consumes the long press even when isSettingsButtonLongClickable is false and no popup
        // is shown.
        settingsButtonImage.setOnLongClickListener(new View.OnLongClickListener() {
            @SuppressLint("NonConstantResourceId")
            @Override
            public boolean onLongClick(View v) {
                try {
                    // The popup opens only when this setting allows it. If mainService is null,
                    // the catch skips the popup.
                    if (mainService.isSettingsButtonLongClickable()) {
                        PopupMenu popup = new PopupMenu(ActivityAllAlbumArtists.this, v);
                        MenuInflater inflater = getMenuInflater();
                        // Each menu item leads to one settings screen through the matching
                        // handler, which is called with a null View.
                        inflater.inflate(R.menu.menu_sub_settings, popup.getMenu());
                        popup.show();
                        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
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
                                } catch (Exception ex) {
                                }
                                return true;
                            }
                        });
                    }
                } catch (Exception ex) {
                }
                return true;
            }
        });
        /// SEEK BAR ///
        seekBar.addOnChangeListener(new Slider.OnChangeListener() {
            // Value changes are ignored while dragging. Seeking happens once, when the touch ends.
            @Override
            public void onValueChange(Slider slider, float value, boolean fromUser) {
            }
        });
        seekBar.addOnSliderTouchListener(new Slider.OnSliderTouchListener() {
            @Override
            public void onStartTrackingTouch(Slider slider) {
                // Stops the update task from moving the thumb while the user drags it.
                seeking = true;
            }

            @Override
            public void onStopTrackingTouch(Slider slider) {
                seeking = false;
                // Converts the 0..1000 value to a position. For example, a value of 250 with
                // getTrackDuration 200000 gives 250 / 1000 * 200000 = 50000.
                mainService.seek((int) (slider.getValue() / 1000.0f * mainService.getTrackDuration()));
            }
        });
        /// GESTURE ///
        lowBottomBar.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Only the down and up events are used. The net movement between them picks the
                // gesture.
                int action = event.getAction();
                switch (action) {
                    case MotionEvent.ACTION_DOWN: {
                        touchDownX = event.getX();
                        touchDownY = event.getY();
                        break;
                    }
                    case MotionEvent.ACTION_UP: {
                        touchUpX = event.getX();
                        touchUpY = event.getY();
                        float differenceX = touchUpX - touchDownX;
                        float differenceY = touchUpY - touchDownY;
                        // The axis with the larger movement decides. A horizontal move needs more
                        // than 100 px to count as a swipe, and one under 60 px counts as a click.
                        // With dx 80 and dy 10 nothing happens.
                        if (Math.abs(differenceX) > Math.abs(differenceY)) {
                            if (differenceX > 100) {
                                // RIGHT SWIPE
                                onSwipeRight();
                            } else if (differenceX < -100) {
                                // LEFT SWIPE
                                onSwipeLeft();
                            } else if (Math.abs(differenceX) < 60) {
                                // FAKE LEFT SWIPE (just click)
                                bottomClicked(null);
                            }
                        } else if (Math.abs(differenceY) > Math.abs(differenceX)) {
                            // A positive dy is a finger moving down the screen. Beyond 100 px it
                            // calls onSwipeUp, and an upward move beyond 100 px calls onSwipeDown,
                            // which opens the player.
                            if (differenceY > 100) {
                                // DOWN SWIPE
                                onSwipeUp();
                            } else if (differenceY < -100) {
                                // UP SWIPE
                                onSwipeDown();
                            } else if (Math.abs(differenceY) < 60) {
                                // FAKE UP SWIPE (just click)
                                bottomClicked(null);
                            }
                        } else if (Math.abs(differenceY) == Math.abs(differenceX)) {
                            // TAP
                            bottomClicked(null);
                        }
                        break;
                    }
                }
                // Returns false, so the event is not consumed here and the bar's own touch
                // handling still runs.
                return false;
            }
        });
        /// ON LONG CLICK LIST ITEM ///
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView parent, View view, int position, long id) {
                // A long press opens multi-select only when real groups are shown. The row's tag
                // must be a SongViewHolder carrying the album artist name.
                if (albumArtistGroups.size() > 0) {
                    openMultiSelect(((SongViewHolder) view.getTag()).name);
                }
                return true;
            }
        });
        // The same handler for the grid, which shows the groups when the list type is 4.
        gridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView parent, View view, int position, long id) {
                if (albumArtistGroups.size() > 0) {
                    openMultiSelect(((SongViewHolder) view.getTag()).name);
                }
                return true;
            }
        });
        updateTimer = new Timer();
        updateHandler = new Handler();
        // Each tick compares the service state with the values cached in this activity and touches
        // only the views that changed.
        updateTask = new TimerTask() {
            @Override
            public void run() {
                updateHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // MUSIC INDICATOR PLAY/PAUSE //
                        try {
                            // The icon is swapped only when the playback state flips, not on every
                            // tick.
                            if (playing != mainService.isPlaybackActive()) {
                                playing = mainService.isPlaybackActive();
                                if (playing) {
                                    playPauseImage.setImageResource(R.drawable.pause_1);
                                } else {
                                    playPauseImage.setImageResource(R.drawable.play_1);
                                }
                            }
                        } catch (Exception ex) {
                        }
                        // UPDATE SEEK BAR SIMPLE //
                        try {
                            if (!seeking) {
                                // Gives the position as a share of the track in 0..1000. For
                                // example, position 30000 of 120000 gives 250. A duration of 0
                                // throws, and the catch leaves the thumb where it was.
                                long value = (mainService.getPosition() * 1000L) / mainService.getTrackDuration();
                                seekBar.setValue(value);
                            }
                        } catch (Exception ex) {
                        }
                        // NEW SONG //
                        try {
                            // A new track id refreshes the title, the artist, the album art and
                            // the list rows.
                            if (lastSongId != mainService.getCurrentTrackId()) {
                                lastSongId = mainService.getCurrentTrackId();
                                songNameText.setText(mainService.getCurrentTrackTitle());
                                artistNameText.setText(mainService.getArtistName());
                                albumArtImage.setImageBitmap(mainService.getAlbumArtBitmap(getApplicationContext()));
                                albumArtistAdapter.notifyDataSetChanged();
                            }
                        } catch (Exception ex) {
                        }
                    }
                });
            }
        };
        // First tick after 100 ms, then one every 200 ms until onDestroy cancels the timer.
        updateTimer.schedule(updateTask, 100, 200);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        try {
            // Replaces the stored intent, so restoreScrollPosition reads the extras of the newest
            // launch and not those of the first one.
            setIntent(intent);
        } catch (Exception ex) {
        }
        super.onNewIntent(intent);
    }

    @Override
    public void onResume() {
        try {
            // Binding is chained. PreferencesService is started and bound here, and only its
            // connection starts and binds MainService. So preferencesService is set before
            // reloadAlbumArtists reads getAlbumArtistsDisplaySettings from it. The check is on both flags, so
            // the chain starts again on a resume only while neither service has connected.
            if (!serviceBound && !preferencesBound) {
                preferencesServiceIntent = new Intent(this, PreferencesService.class);
                startForegroundService(preferencesServiceIntent);
                bindService(preferencesServiceIntent, preferencesServiceConnection, Context.BIND_AUTO_CREATE);
            }
        } catch (Exception ex) {
        }
        // Runs on every resume and may recreate the activity if settings changed while it was
        // hidden.
        applyPreferences();
        // On the first resume the service is not bound yet. The scroll position is then restored
        // in onServiceConnected after the list is built.
        if (serviceBound) {
            restoreScrollPosition();
        }
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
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
    public void onDestroy() {
        try {
            // The listener is removed before unbinding, so the service does not call back into a
            // destroyed activity. PreferencesService is unbound separately below, so it is
            // released even if MainService never connected.
            if (serviceBound) {
                mainService.removeListener(ActivityAllAlbumArtists.this);
                unbindService(mainServiceConnection);
                serviceBound = false;
            }
        } catch (Exception ex) {
        }
        try {
            // This is tried even when PreferencesService never bound. Android then throws, and the
            // catch ignores it.
            unbindService(preferencesServiceConnection);
            preferencesBound = false;
        } catch (Exception ex) {
        }
        try {
            // Stops the periodic refresh so that no more runnables are posted to this activity.
            updateTimer.cancel();
            if (sleepTimer != null) {
                sleepTimer.cancel();
            }
        } catch (Exception ex) {
        }
        super.onDestroy();
    }

    /// RELATED TO SERVICES ///
    ServiceConnection mainServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            try {
                // GET MAIN SERVICE //
                MainService.LocalBinder binder = (MainService.LocalBinder) service;
                mainService = binder.getService();
                serviceBound = true;
                // From here on, the service can call the PlaylistListener methods of this
                // activity.
                mainService.addListener(ActivityAllAlbumArtists.this);
            } catch (Exception ex) {
            }
            // APPLY PREFERENCES //
            updateBarVisibility();
            // When isLoading reports true the list is not built here. The loading dialog
            // stays up until onRepeatChanged reloads and dismisses it.
            if (mainService.isLoading()) {
                showLoadingDialog();
            } else {
                reloadAlbumArtists();
                restoreScrollPosition();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            // Only the flag is cleared. The mainService reference and the listener registration
            // stay as they are.
            serviceBound = false;
        }
    };

    ServiceConnection preferencesServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            try {
                // GET PREFERENCES SERVICE //
                PreferencesService.LocalBinder binder = (PreferencesService.LocalBinder) service;
                preferencesService = binder.getService();
                // Once PreferencesService is set, reloadAlbumArtists can read its display
                // settings. MainService is bound only after this point.
                preferencesBound = true;
            } catch (Exception ex) {
            }
            try {
                // Started as a foreground service before binding, so it keeps running on its own
                // and not only while this activity is bound.
                mainServiceIntent = new Intent(getApplicationContext(), MainService.class);
                startForegroundService(mainServiceIntent);
                bindService(mainServiceIntent, mainServiceConnection, Context.BIND_AUTO_CREATE);
            } catch (Exception ex) {
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            preferencesBound = false;
        }
    };

    /// RELATED TO THIS ACTIVITY ///
    public void bottomClicked(View v) {
        // A tap or swipe on the bottom bar opens the player screen.
        openPlayer();
    }

    public void editArtistTags(String albumArtist) {
        try {
            // The tag editor receives the result of MediaUtils.getPrimaryArtist, not the full
            // album artist string.
            String artist = MediaUtils.getPrimaryArtist(albumArtist);
            // PASS <ARTIST_NAME> TO ACTIVITY //
            Intent intent = new Intent(this, ActivityEditTags4.class);
            intent.putExtra("sent_artist_name", artist);
            // ADD FLAG //
            try {
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            } catch (Exception ex) {
            }
            // START NEW ACTIVITY //
            startActivity(intent);
        } catch (Exception ex) {
        }
    }

    private void deleteSongs(ArrayList songIds) {
        // A fresh list is used on each call, so ids from an earlier request that was declined do
        // not get removed by a later success. Only the ids that are requested for deletion are
        // copied, so the caller's list can change without affecting the pending set.
        pendingDeleteIds = new ArrayList<>();
        // REQUEST DELETION OF THE SONGS //
        ArrayList<Uri> editableUris = new ArrayList<>();
        for (int i = 0; i < songIds.size(); i++) {
            // Only ids greater than 0 become MediaStore audio URIs. For ids [5, -3, 7], two URIs
            // are built and 5 and 7 are kept as pending.
            if ((long) songIds.get(i) > 0) {
                // IS LOCAL //
                editableUris.add(ContentUris.withAppendedId(android.provider.MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, (long) songIds.get(i)));
                pendingDeleteIds.add(songIds.get(i));
            }
        }
        // Any ids that were skipped are counted in the toast. In the example above the count is 1.
        if (editableUris.size() < songIds.size()) {
            // NO PERMISSION //
            mainService.showToastMessage(String.format(Locale.getDefault(), getString(R.string.no_write_permission_for_this_many_files), songIds.size() - editableUris.size()));
        }
        // With nothing that can be deleted, no request is sent and pendingDeleteIds stays empty.
        if (editableUris.size() > 0) {
            List<Uri> urisList = editableUris.subList(0, editableUris.size());
            // MediaStore.createDeleteRequest asks the user to confirm. The outcome arrives in
            // onActivityResult under request code 1236.
            final PendingIntent editPendingIntent = MediaStore.createDeleteRequest(getContentResolver(), urisList);
            try {
                startIntentSenderForResult(editPendingIntent.getIntentSender(), 1236, null, 0, 0, 0);
            } catch (Exception ex) {
            }
        }
    }

    public void deleteAlbumArtists(ArrayList albumArtists) {
        try {
            // Passes the list on unchanged. The callers give it song ids obtained from songsToIds.
            deleteSongs(albumArtists);
        } catch (Exception exception) {
        }
    }

    public void addSongsToPlaylist(ArrayList songIds, String playlistName) {
        try {
            // Adds the songs to the playlist with the given name. The name comes from the tag of
            // the row that was tapped.
            mainService.addSongsToPlaylist(playlistName, songIds);
        } catch (Exception exception) {
        }
    }

    public void showCreatePlaylistDialog(ArrayList songIds) {
        try {
            LinearLayout rootView = (LinearLayout) LayoutInflater.from(ActivityAllAlbumArtists.this).inflate(R.layout.layout_dialog_create_playlist, null);
            final EditText editText = (EditText) rootView.findViewById(R.id.edit_text);
            AlertDialog.Builder builder = new AlertDialog.Builder(ActivityAllAlbumArtists.this);
            builder.setView(rootView);
            builder.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int whichButton) {
                    // Leading and trailing spaces are removed. A blank name only shows a toast,
                    // and the dialog closes either way.
                    String playlistName = editText.getText().toString().trim();
                    if (!playlistName.isEmpty()) {
                        // Creates the playlist from the name and the song ids captured when the
                        // dialog was built.
                        mainService.createPlaylistWithSongs(songIds, playlistName);
                    } else {
                        try {
                            mainService.showToast(getApplicationContext(), getString(R.string.empty_name), Toast.LENGTH_SHORT);
                        } catch (Exception exception) {
                        }
                    }
                    dialog.cancel();
                }
            });
            builder.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int whichButton) {
                    dialog.cancel();
                }
            });
            builder.show();
        } catch (Exception ex) {
        }
    }

    public void showAddToPlaylistDialog(ArrayList songIds, View anchor) {
        try {
            LayoutInflater inflater = LayoutInflater.from(ActivityAllAlbumArtists.this);
            LinearLayout rootView = (LinearLayout) inflater.inflate(R.layout.layout_dialog_menu_playlists_list, null);
            // The first row of the dialog creates a new playlist from the same song ids.
            View createPlaylistItem = (LinearLayout) rootView.findViewById(R.id.new_playlist);
            ViewGroup container = (LinearLayout) rootView.findViewById(R.id.items_container);
            createPlaylistItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the naming dialog and then closes this chooser, so only one dialog
                    // stays on screen.
                    showCreatePlaylistDialog(songIds);
                    playlistDialog.cancel();
                }
            });
            // getSortedPlaylists is called again on every step. Each entry must be a Playlist2.
            for (int i = 0; i < mainService.getSortedPlaylists().size(); i++) {
                TextView itemInner = (TextView) inflater.inflate(R.layout.layout_playlist_item_text, rootView, false);
                LinearLayout itemDivider = (LinearLayout) inflater.inflate(R.layout.layout_playlist_item_divider, rootView, false);
                itemInner.setText(((Playlist2) mainService.getSortedPlaylists().get(i)).getName());
                // The playlist name is kept as the row's tag, so the shared click handler knows
                // which playlist was tapped.
                itemInner.setTag(((Playlist2) mainService.getSortedPlaylists().get(i)).getName());
                itemInner.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        addSongsToPlaylist(songIds, (String) v.getTag());
                        playlistDialog.cancel();
                    }
                });
                // Each playlist adds a text row followed by a divider.
                container.addView(itemInner);
                container.addView(itemDivider);
            }
            AlertDialog.Builder builder = new AlertDialog.Builder(ActivityAllAlbumArtists.this);
            builder.setView(rootView);
            // Kept in a field so that the row handlers created above can close it.
            playlistDialog = builder.show();
        } catch (Exception ex) {
        }
    }

    public void openAlbumArtistMenu(View anchor) {
        try {
            // Read once here. Every item handler below acts on this album artist name.
            final String albumArtist = ((SongViewHolder) anchor.getTag()).name;
            LinearLayout rootView = (LinearLayout) LayoutInflater.from(ActivityAllAlbumArtists.this).inflate(R.layout.layout_dialog_menu_album_artist, null);
            View playItem = (LinearLayout) rootView.findViewById(R.id.play);
            View openItem = (LinearLayout) rootView.findViewById(R.id.open);
            View playNextItem = (LinearLayout) rootView.findViewById(R.id.enqueue_next);
            View addToQueueItem = (LinearLayout) rootView.findViewById(R.id.enqueue_last);
            View addToPlaylistItem = (LinearLayout) rootView.findViewById(R.id.add_to_playlist);
            View renameItem = (LinearLayout) rootView.findViewById(R.id.rename);
            View artistImageItem = (LinearLayout) rootView.findViewById(R.id.artist_image);
            View shareItem = (LinearLayout) rootView.findViewById(R.id.share);
            View deleteItem = (LinearLayout) rootView.findViewById(R.id.delete);
            playItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // setRepeatMode(0) runs for selected index 1 or 4, and for index 3 only while
                    // isCancelShuffleOnPlayCategory is true. The same rule is repeated in the popup menu copy below
                    // and must be kept in step with it.
                    if (mainService.getRepeatMode() == 1 || mainService.getRepeatMode() == 4) {
                        mainService.setRepeatMode(0);
                    }
                    if (mainService.isCancelShuffleOnPlayCategory() && mainService.getRepeatMode() == 3) {
                        mainService.setRepeatMode(0);
                    }
                    // Plays the first song of the group, then sets the whole group as the playlist
                    // source so playback continues through its songs.
                    mainService.playTrackNow(((Song) mainService.getAlbumArtistSongs(albumArtist).get(0)).getId());
                    mainService.setPlaylistSource(mainService.toIdArray(mainService.getAlbumArtistSongs(albumArtist)), albumArtist, getString(R.string.album_artist), false, false);
                    try {
                        mainService.showToast(getApplicationContext(), getString(R.string.playing_this_album_artist), Toast.LENGTH_SHORT);
                    } catch (Exception ex) {
                    }
                    albumArtistMenuDialog.cancel();
                }
            });
            openItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    albumArtistClicked(anchor);
                    albumArtistMenuDialog.cancel();
                }
            });
            playNextItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Queue actions take the array from toIdArray, while the playlist, share and
                    // delete actions below use the list from songsToIds.
                    mainService.addAllToQueueNext(mainService.toIdArray(mainService.getAlbumArtistSongs(albumArtist)));
                    albumArtistMenuDialog.cancel();
                }
            });
            addToQueueItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mainService.enqueueAllLast(mainService.toIdArray(mainService.getAlbumArtistSongs(albumArtist)));
                    albumArtistMenuDialog.cancel();
                }
            });
            addToPlaylistItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The chooser dialog gets the song ids of this group. The anchor view is
                    // passed along as well.
                    showAddToPlaylistDialog(mainService.songsToIds(mainService.getAlbumArtistSongs(albumArtist)), anchor);
                    albumArtistMenuDialog.cancel();
                }
            });
            renameItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Rename, artist image, share and delete each call the matching method of this
                    // activity and then close the menu.
                    renameAlbumArtist(albumArtist);
                    albumArtistMenuDialog.cancel();
                }
            });
            artistImageItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    editArtistTags(albumArtist);
                    albumArtistMenuDialog.cancel();
                }
            });
            shareItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    shareSongs(mainService.songsToIds(mainService.getAlbumArtistSongs(albumArtist)));
                    albumArtistMenuDialog.cancel();
                }
            });
            deleteItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    deleteAlbumArtists(mainService.songsToIds(mainService.getAlbumArtistSongs(albumArtist)));
                    albumArtistMenuDialog.cancel();
                }
            });
            AlertDialog.Builder builder = new AlertDialog.Builder(ActivityAllAlbumArtists.this);
            builder.setView(rootView);
            // Kept so every item handler can close the dialog after acting.
            albumArtistMenuDialog = builder.show();
        } catch (Exception ex) {
        }
    }

    public void openAlbumArtistPopUpMenu(View btn) {
        try {
            PopupMenu popup = new PopupMenu(this, btn);
            MenuInflater inflater = getMenuInflater();
            inflater.inflate(R.menu.menu_album_artist, popup.getMenu());
            popup.show();
            // The name is read from the anchor's tag. The handlers use it after the popup has been
            // shown.
            final String artist = ((SongViewHolder) btn.getTag()).name;
            popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                public boolean onMenuItemClick(MenuItem item) {
                    try {
                        // Offers the same actions as openAlbumArtistMenu, with the same rules for
                        // resetting the repeat mode before play.
                        if (item.getItemId() == R.id.play) {
                            if (mainService.getRepeatMode() == 1 || mainService.getRepeatMode() == 4) {
                                mainService.setRepeatMode(0);
                            }
                            if (mainService.isCancelShuffleOnPlayCategory() && mainService.getRepeatMode() == 3) {
                                mainService.setRepeatMode(0);
                            }
                            mainService.playTrackNow(((Song) mainService.getAlbumArtistSongs(artist).get(0)).getId());
                            mainService.setPlaylistSource(mainService.toIdArray(mainService.getAlbumArtistSongs(artist)), artist, getString(R.string.album_artist), false, false);
                            mainService.showToast(getApplicationContext(), getString(R.string.playing_this_album_artist), Toast.LENGTH_SHORT);
                        } else if (item.getItemId() == R.id.open) {
                            albumArtistClicked(btn);
                        } else if (item.getItemId() == R.id.play_next) {
                            mainService.addAllToQueueNext(mainService.toIdArray(mainService.getAlbumArtistSongs(artist)));
                        } else if (item.getItemId() == R.id.add_to_queue) {
                            mainService.enqueueAllLast(mainService.toIdArray(mainService.getAlbumArtistSongs(artist)));
                        } else if (item.getItemId() == R.id.add_to_playlist) {
                            showAddToPlaylistDialog(mainService.songsToIds(mainService.getAlbumArtistSongs(artist)), btn);
                        } else if (item.getItemId() == R.id.rename) {
                            renameAlbumArtist(artist);
                        } else if (item.getItemId() == R.id.artist_image) {
                            editArtistTags(artist);
                        } else if (item.getItemId() == R.id.share) {
                            shareSongs(mainService.songsToIds(mainService.getAlbumArtistSongs(artist)));
                        } else if (item.getItemId() == R.id.delete) {
                            deleteAlbumArtists(mainService.songsToIds(mainService.getAlbumArtistSongs(artist)));
                        }
                    } catch (Exception ex) {
                    }
                    return true;
                }
            });
        } catch (Exception ex) {
        }
    }

    public void openMultiSelect(String albumArtistName) {
        try {
            int position;
            int top;
            Parcelable state;
            // List type 4 is the grid. The first visible index, the pixel offset of the first
            // child and the saved state are all captured from the view that is shown.
            if (mainService.getAlbumArtistsListType() == 4) {
                position = gridView.getFirstVisiblePosition();
                // With no visible child, getChildAt(0) is null, and the exception skips opening
                // the multi-select screen.
                top = gridView.getChildAt(0).getTop();
                state = gridView.onSaveInstanceState();
            } else {
                position = listView.getFirstVisiblePosition();
                top = listView.getChildAt(0).getTop();
                state = listView.onSaveInstanceState();
            }
            Intent intent = new Intent(getApplicationContext(), ActivityMultiSelectAlbumArtists.class);
            // PASS SCROLL STATE AND <ALBUM_ARTIST_NAME> TO ACTIVITY //
            try {
                // tmp1, tmp2 and tmp5 are the keys that restoreScrollPosition reads from this
                // activity's intent.
                intent.putExtra("tmp1", position);
                intent.putExtra("tmp2", top);
                intent.putExtra("tmp5", state);
                intent.putExtra("tmp3", albumArtistName);
                intent.putExtra("intent_extra", "album_artists");
            } catch (Exception ex) {
            }
            // ADD FLAG //
            try {
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            } catch (Exception ex) {
            }
            // START NEW ACTIVITY //
            startActivity(intent);
        } catch (Exception ex) {
        }
    }

    public void albumArtistsListImageClicked(View view) {
        try {
            // A tap on a row image plays the whole group at once, without the repeat mode reset
            // that the menu Play action does.
            final String albumArtist = ((SongViewHolder) view.getTag()).name;
            // SEND SONG TO MAIN SERVICE //
            mainService.playTrackNow(((Song) mainService.getAlbumArtistSongs(albumArtist).get(0)).getId());
            mainService.setPlaylistSource(mainService.toIdArray(mainService.getAlbumArtistSongs(albumArtist)), albumArtist, getString(R.string.album_artist), false, false);
            mainService.showToast(getApplicationContext(), getString(R.string.playing_this_album_artist), Toast.LENGTH_SHORT);
        } catch (Exception ex) {
        }
    }

    /// RECREATION ///
    public void reloadAlbumArtists() {
        try {
            // SAVE LIST STATE //
            savedListState = listView.onSaveInstanceState();
            savedGridState = gridView.onSaveInstanceState();
        } catch (Exception ex) {
        }
        // PREPARE DATA //
        try {
            // Works on a copy, so the sorting below leaves the service's list untouched.
            albumArtists = new ArrayList<>();
            albumArtists.addAll(mainService.getTracks());
            // SORT TRACKS BY TITLE //
            Collections.sort(albumArtists, new Comparator<Song>() {
                @Override
                public int compare(
                        Song track1,
                        Song track2
                ) {
                    return compareByTitle(track1, track2);
                }

                int compareByTitle(
                        Song track1,
                        Song track2
                ) {
                    String title1 = track1.getTitle().toUpperCase();
                    String title2 = track2.getTitle().toUpperCase();
                    return title1.compareTo(title2);
                }
            });
            // BUILD GROUPS //
            albumArtistGroups = new ArrayList<>();
            for (int i = 0; i < albumArtists.size(); i++) {
                // A linear search, done twice when a match is found. Names must match exactly, so
                // "ABBA" and "Abba" form two groups.
                if (findAlbumArtistGroup(((Song) albumArtists.get(i)).getAlbumArtist()) != null) {
                    findAlbumArtistGroup(((Song) albumArtists.get(i)).getAlbumArtist()).addTrack((Song) albumArtists.get(i), mainService.isSplitAlbums());
                } else {
                    // A new group takes the album id of its first track (by title order) and the
                    // album artist name. isSplitAlbums is passed on each addTrack call.
                    Genre tempAlbumArtist = new Genre(((Song) albumArtists.get(i)).getAlbumId(), ((Song) albumArtists.get(i)).getAlbumArtist());
                    tempAlbumArtist.addTrack((Song) albumArtists.get(i), mainService.isSplitAlbums());
                    albumArtistGroups.add(tempAlbumArtist);
                }
            }
            // Name order is always applied first. Collections.sort is stable, so every sort below
            // keeps name order among groups that compare equal.
            Collections.sort(albumArtistGroups, new Comparator<Genre>() {
                @Override
                public int compare(
                        Genre folder1,
                        Genre folder2
                ) {
                    return compareByName(folder1, folder2);
                }

                int compareByName(
                        Genre folder1,
                        Genre folder2
                ) {
                    String albumArtist1 = folder1.getName().toUpperCase();
                    String albumArtist2 = folder2.getName().toUpperCase();
                    return albumArtist1.compareTo(albumArtist2);
                }
            });
            // SORT BY CHOSEN ORDER //
            final String sortOrder = mainService.getSortAlbumArtists();
            if (sortOrder.equals("name_inverse")) {
                Collections.sort(albumArtistGroups, new Comparator<Genre>() {
                    @Override
                    public int compare(
                            Genre folder1,
                            Genre folder2
                    ) {
                        return compareByNameDesc(folder1, folder2);
                    }

                    int compareByNameDesc(
                            Genre folder1,
                            Genre folder2
                    ) {
                        String albumArtist1 = folder1.getName().toUpperCase();
                        String albumArtist2 = folder2.getName().toUpperCase();
                        return albumArtist2.compareTo(albumArtist1);
                    }
                });
            } else if (sortOrder.equals("genre")) {
                Collections.sort(albumArtistGroups, new Comparator<Genre>() {
                    @Override
                    public int compare(
                            Genre folder1,
                            Genre folder2
                    ) {
                        return compareByFirstTrackTitle(folder1, folder2);
                    }

                    int compareByFirstTrackTitle(
                            Genre folder1,
                            Genre folder2
                    ) {
                        // Groups are compared by the uppercase value of getFirstGenre.
                        String firstTrackTitle1 = folder1.getFirstGenre().toUpperCase();
                        String firstTrackTitle2 = folder2.getFirstGenre().toUpperCase();
                        return firstTrackTitle1.compareTo(firstTrackTitle2);
                    }
                });
            } else if (sortOrder.equals("genre_inverse")) {
                Collections.sort(albumArtistGroups, new Comparator<Genre>() {
                    @Override
                    public int compare(
                            Genre folder1,
                            Genre folder2
                    ) {
                        return compareByFirstTrackTitleDesc(folder1, folder2);
                    }

                    int compareByFirstTrackTitleDesc(
                            Genre folder1,
                            Genre folder2
                    ) {
                        String firstTrackTitle1 = folder1.getFirstGenre().toUpperCase();
                        String firstTrackTitle2 = folder2.getFirstGenre().toUpperCase();
                        return firstTrackTitle2.compareTo(firstTrackTitle1);
                    }
                });
            } else if (sortOrder.equals("date")) {
                Collections.sort(albumArtistGroups, new Comparator<Genre>() {
                    @Override
                    public int compare(
                            Genre folder1,
                            Genre folder2
                    ) {
                        return compareByEarliestTime(folder1, folder2);
                    }

                    int compareByEarliestTime(
                            Genre folder1,
                            Genre folder2
                    ) {
                        // Ascending by getEarliestTime of each group.
                        long earliestTime1 = folder1.getEarliestTime();
                        long earliestTime2 = folder2.getEarliestTime();
                        return (int) (earliestTime1 - earliestTime2);
                    }
                });
            } else if (sortOrder.equals("date_inverse")) {
                Collections.sort(albumArtistGroups, new Comparator<Genre>() {
                    @Override
                    public int compare(
                            Genre folder1,
                            Genre folder2
                    ) {
                        return compareByLatestTimeDesc(folder1, folder2);
                    }

                    int compareByLatestTimeDesc(
                            Genre folder1,
                            Genre folder2
                    ) {
                        // The descending date order uses getLatestTime, not the earliest time used
                        // by the ascending order.
                        long latestTime1 = folder1.getLatestTime();
                        long latestTime2 = folder2.getLatestTime();
                        return (int) (latestTime2 - latestTime1);
                    }
                });
            } else if (sortOrder.equals("year")) {
                Collections.sort(albumArtistGroups, new Comparator<Genre>() {
                    @Override
                    public int compare(
                            Genre folder1,
                            Genre folder2
                    ) {
                        return compareByMinTrackNumber(folder1, folder2);
                    }

                    int compareByMinTrackNumber(
                            Genre folder1,
                            Genre folder2
                    ) {
                        // Ascending year uses getMinYear. For example, groups with min years 1999
                        // and 2004 give 1999 - 2004 < 0, so the 1999 group comes first.
                        int minTrackNumber1 = folder1.getMinYear();
                        int minTrackNumber2 = folder2.getMinYear();
                        return minTrackNumber1 - minTrackNumber2;
                    }
                });
            } else if (sortOrder.equals("year_inverse")) {
                Collections.sort(albumArtistGroups, new Comparator<Genre>() {
                    @Override
                    public int compare(
                            Genre folder1,
                            Genre folder2
                    ) {
                        return compareByMaxTrackNumberDesc(folder1, folder2);
                    }

                    int compareByMaxTrackNumberDesc(
                            Genre folder1,
                            Genre folder2
                    ) {
                        // Descending year uses getMaxYear, so the group with the newest year comes
                        // first.
                        int maxTrackNumber1 = folder1.getMaxYear();
                        int maxTrackNumber2 = folder2.getMaxYear();
                        return maxTrackNumber2 - maxTrackNumber1;
                    }
                });
            } else if (sortOrder.equals("duration")) {
                Collections.sort(albumArtistGroups, new Comparator<Genre>() {
                    @Override
                    public int compare(
                            Genre folder1,
                            Genre folder2
                    ) {
                        return compareByTotalDuration(folder1, folder2);
                    }

                    int compareByTotalDuration(
                            Genre folder1,
                            Genre folder2
                    ) {
                        // Ordered by getTotalDuration, shortest group first.
                        long totalDuration1 = folder1.getTotalDuration();
                        long totalDuration2 = folder2.getTotalDuration();
                        return (int) (totalDuration1 - totalDuration2);
                    }
                });
            } else if (sortOrder.equals("duration_inverse")) {
                Collections.sort(albumArtistGroups, new Comparator<Genre>() {
                    @Override
                    public int compare(
                            Genre folder1,
                            Genre folder2
                    ) {
                        return compareByTotalDurationDesc(folder1, folder2);
                    }

                    int compareByTotalDurationDesc(
                            Genre folder1,
                            Genre folder2
                    ) {
                        long totalDuration1 = folder1.getTotalDuration();
                        long totalDuration2 = folder2.getTotalDuration();
                        return (int) (totalDuration2 - totalDuration1);
                    }
                });
            } else if (sortOrder.equals("tracks_count")) {
                Collections.sort(albumArtistGroups, new Comparator<Genre>() {
                    @Override
                    public int compare(
                            Genre folder1,
                            Genre folder2
                    ) {
                        return compareByTrackCount(folder1, folder2);
                    }

                    int compareByTrackCount(
                            Genre folder1,
                            Genre folder2
                    ) {
                        // Ordered by getTrackCount, the group with the fewest tracks first.
                        int trackCount1 = folder1.getTrackCount();
                        int trackCount2 = folder2.getTrackCount();
                        return trackCount1 - trackCount2;
                    }
                });
            } else if (sortOrder.equals("tracks_count_inverse")) {
                Collections.sort(albumArtistGroups, new Comparator<Genre>() {
                    @Override
                    public int compare(
                            Genre folder1,
                            Genre folder2
                    ) {
                        return compareByTrackCountDesc(folder1, folder2);
                    }

                    int compareByTrackCountDesc(
                            Genre folder1,
                            Genre folder2
                    ) {
                        int trackCount1 = folder1.getTrackCount();
                        int trackCount2 = folder2.getTrackCount();
                        return trackCount2 - trackCount1;
                    }
                });
            } else if (sortOrder.equals("albums_count")) {
                Collections.sort(albumArtistGroups, new Comparator<Genre>() {
                    @Override
                    public int compare(
                            Genre folder1,
                            Genre folder2
                    ) {
                        return compareByAlbumCount(folder1, folder2);
                    }

                    int compareByAlbumCount(
                            Genre folder1,
                            Genre folder2
                    ) {
                        // Ordered by getAlbumCount. The inverse order below swaps the operands.
                        int albumCount1 = folder1.getAlbumCount();
                        int albumCount2 = folder2.getAlbumCount();
                        return albumCount1 - albumCount2;
                    }
                });
            } else if (sortOrder.equals("albums_count_inverse")) {
                Collections.sort(albumArtistGroups, new Comparator<Genre>() {
                    @Override
                    public int compare(
                            Genre folder1,
                            Genre folder2
                    ) {
                        return compareByAlbumCountDesc(folder1, folder2);
                    }

                    int compareByAlbumCountDesc(
                            Genre folder1,
                            Genre folder2
                    ) {
                        int albumCount1 = folder1.getAlbumCount();
                        int albumCount2 = folder2.getAlbumCount();
                        return albumCount2 - albumCount1;
                    }
                });
            }
        } catch (Exception ex) {
        }
        try {
            // Needs both services. The list type, the display settings from preferencesService and
            // the two flags are fixed at build time, so changing any of them needs another reload.
            albumArtistAdapter = new AlbumArtistAdapter(this, albumArtistGroups, mainService.getAlbumArtistsListType(), preferencesService.getAlbumArtistsDisplaySettings(), mainService.isLoadArtistImagesInLists(), mainService.isExtraSpacingInListMenu());
            emptyAdapter = new SearchEmptyListAdapter(ActivityAllAlbumArtists.this, new ArrayList<>(Collections.singleton("")));
            // With no groups, both views get the placeholder adapter instead, so the page shows
            // its single placeholder row.
            listView.setAdapter(albumArtistGroups.size() > 0 ? albumArtistAdapter : emptyAdapter);
            gridView.setAdapter(albumArtistGroups.size() > 0 ? albumArtistAdapter : emptyAdapter);
        } catch (Exception ex) {
        }
        try {
            // LOAD LIST STATE //
            listView.onRestoreInstanceState(savedListState);
            gridView.onRestoreInstanceState(savedGridState);
        } catch (Exception ex) {
        }
        // A new adapter on each reload makes the pager create its page again, choosing list or
        // grid from the current list type.
        pagerAdapter = new ArtistPagerAdapter(1, new String[]{getString(R.string.album_artists)});
        viewPager.setAdapter(pagerAdapter);
    }

    public void shareSongs(ArrayList songIds) {
        try {
            // Each id becomes a MediaStore audio content URI. Ids are not filtered here, unlike in
            // deleteSongs.
            ArrayList<Uri> uris = new ArrayList();
            for (int i = 0; i < songIds.size(); i++) {
                uris.add(ContentUris.withAppendedId(android.provider.MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, (long) songIds.get(i)));
            }
            Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
            // Sent as several streams with an audio MIME type through the system chooser.
            intent.setType("audio/*");
            intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
            startActivity(Intent.createChooser(intent, getResources().getString(R.string.share)));
        } catch (Exception ex) {
        }
    }

    public void renameAlbumArtist(String albumArtist) {
        try {
            ArrayList tmpIds = new ArrayList<>();
            // The ids are copied into a new list and passed through the service with
            // setTracksToEdit. Only the command and the old name go as extras.
            tmpIds.addAll(mainService.songsToIds(mainService.getAlbumArtistSongs(albumArtist)));
            // An artist with no songs only gets a toast, and the editor is not opened.
            if (tmpIds.size() > 0) {
                // TRANSFER DATA TO OTHER ACTIVITIES //
                mainService.setTracksToEdit(tmpIds);
                // PASS TITLE TO ACTIVITY //
                Intent intent = new Intent(this, ActivityEditTags2.class);
                intent.putExtra("edit_tags_command", "rename_album_artist");
                intent.putExtra("old_text", albumArtist);
                // ADD FLAG //
                try {
                    intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                } catch (Exception ex) {
                }
                // START NEW ACTIVITY //
                startActivity(intent);
            } else {
                // EMPTY LIST //
                mainService.showToast(getApplicationContext(), getResources().getString(R.string.empty_list), Toast.LENGTH_SHORT);
            }
        } catch (Exception ex) {
        }
    }

    public void restoreScrollPosition() {
        try {
            // Missing extras read as -1. For tmp1 12 and tmp2 -40, the list scrolls to row 12 with
            // its top 40 px above the edge, and the grid only goes to item 12.
            int position = getIntent().getIntExtra("tmp1", -1);
            int top = getIntent().getIntExtra("tmp2", -1);
            boolean hasOffset = getIntent().hasExtra("tmp2");
            Parcelable state = getIntent().getParcelableExtra("tmp5");
            // The extras are removed right after reading, so a later resume or reload does not
            // jump back to the same place.
            getIntent().removeExtra("tmp1");
            getIntent().removeExtra("tmp2");
            getIntent().removeExtra("tmp5");
            getIntent().removeExtra("intent_extra");
            if (position != -1 && hasOffset) {
                if (mainService.getAlbumArtistsListType() == 4) {
                    gridView.setSelection(position);
                } else {
                    listView.setSelectionFromTop(position, top);
                }
            }
        } catch (Exception ex) {
        }
    }

    public void exitButtonClicked(View v) {
        try {
            if (serviceBound) {
                // Nothing happens until MainService has connected.
                mainService.closeApp();
            }
        } catch (Exception ex) {
        }
    }

    public void sleepTimerButtonClicked(View v) {
        // A non-zero value from getSleepTimerRemaining means a timer is running. The remaining time is
        // shown then; otherwise the picker opens to set one.
        try {
            // CHECK IF TIMER IS OFF //
            if (mainService.getSleepTimerRemaining() != 0) {
                showSleepTimerSetDialog();
            } else {
                showSleepTimerPicker();
            }
        } catch (Exception ex) {
        }
    }

    public void nextButtonClicked(View v) {
        try {
            mainService.playNext();
        } catch (Exception ex) {
        }
    }

    public void prevButtonClicked(View v) {
        try {
            mainService.skipBackOrPrevious();
        } catch (Exception ex) {
        }
    }

    public void playPauseButtonClicked(View v) {
        try {
            // Chooses the action from the play state last seen by the update task, which can lag
            // the service by up to one tick.
            if (playing) {
                mainService.pauseOrStopPlayback();
            } else {
                mainService.resumePlayback();
            }
        } catch (Exception ex) {
        }
    }

    public void viewAsButtonClicked(View v) {
        try {
            // With groups present and page 0 shown, the dialog opens. With an empty list, a toast
            // shows. If no reload has run yet, the list is null and the catch returns without
            // either.
            if (albumArtistGroups.size() != 0) {
                if (viewPager.getCurrentItem() == 0) {
                    showViewAsDialog();
                }
                return;
            }
        } catch (Exception ex) {
            return;
        }
        try {
            mainService.showToast(getApplicationContext(), getString(R.string.empty_list), Toast.LENGTH_SHORT);
        } catch (Exception exception) {
        }
    }

    public void sortButtonClicked(View v) {
        try {
            // Follows the same three outcomes as viewAsButtonClicked.
            if (albumArtistGroups.size() != 0) {
                if (viewPager.getCurrentItem() == 0) {
                    showSortDialog();
                }
                return;
            }
        } catch (Exception ex) {
            return;
        }
        try {
            mainService.showToast(getApplicationContext(), getString(R.string.empty_list), Toast.LENGTH_SHORT);
        } catch (Exception exception) {
        }
    }

    public void listOptionsButtonClicked(View v) {
        try {
            // Follows the same three outcomes, but opens the list settings screen.
            if (albumArtistGroups.size() != 0) {
                if (viewPager.getCurrentItem() == 0) {
                    openSettingsLists();
                }
                return;
            }
        } catch (Exception ex) {
            return;
        }
        try {
            mainService.showToast(getApplicationContext(), getString(R.string.empty_list), Toast.LENGTH_SHORT);
        } catch (Exception exception) {
        }
    }

    public void queueButtonClicked(View v) {
        try {
            // Opens the playing queue screen.
            startActivity(new Intent(getApplicationContext(), ActivityPlayingQueue.class));
        } catch (Exception ex) {
        }
    }

    public void refreshButtonClicked(View v) {
        try {
            // Asks the service to rescan. The loading dialog stays until onRepeatChanged reloads
            // the list and dismisses it.
            mainService.reloadLibrary();
            showLoadingDialog();
        } catch (Exception ex) {
        }
    }

    public void searchButtonClicked(View v) {
        try {
            // Opens the search screen, reordered to the front if it already exists.
            Intent intent = new Intent(getApplicationContext(), ActivitySearch.class);
            // ADD FLAG //
            try {
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            } catch (Exception ex) {
            }
            // START NEW ACTIVITY //
            startActivity(intent);
        } catch (Exception ex) {
        }
    }

    public void eqButtonClicked(View v) {
        try {
            startActivity(new Intent(getApplicationContext(), ActivityEqualizer.class));
        } catch (Exception ex) {
        }
    }

    public void lyricsButtonClicked(View v) {
        try {
            startActivity(new Intent(getApplicationContext(), ActivityLyricsOnline.class));
        } catch (Exception ex) {
        }
    }

    public void favoritesListButtonClicked(View v) {
        try {
            startActivity(new Intent(getApplicationContext(), ActivityFavoriteSongs.class));
        } catch (Exception ex) {
        }
    }

    public void openPlayer() {
        try {
            // Reordering to the front brings back an existing player screen instead of starting
            // another one on top.
            Intent intent = new Intent(getApplicationContext(), ActivityPlayer.class);
            // ADD FLAG //
            try {
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            } catch (Exception ex) {
            }
            // START NEW ACTIVITY //
            startActivity(intent);
        } catch (Exception ex) {
        }
    }

    // UTILITY OF THIS ACTIVITY //
    public void menuButtonClicked(View v) {
        try {
            // Builds the full-screen menu. Each item runs the same handler as its toolbar button
            // and then closes this dialog.
            LinearLayout rootView = (LinearLayout) LayoutInflater.from(ActivityAllAlbumArtists.this).inflate(R.layout.layout_dialog_menu_main, null);
            View sortItem = (LinearLayout) rootView.findViewById(R.id.sort);
            View viewAsItem = (LinearLayout) rootView.findViewById(R.id.view_as);
            View layoutOptionsItem = (LinearLayout) rootView.findViewById(R.id.list_options);
            View refreshItem = (LinearLayout) rootView.findViewById(R.id.refresh);
            View equalizerItem = (LinearLayout) rootView.findViewById(R.id.equalizer);
            View searchItem = (LinearLayout) rootView.findViewById(R.id.search);
            View queueItem = (LinearLayout) rootView.findViewById(R.id.queue);
            View settingsItem = (LinearLayout) rootView.findViewById(R.id.settings);
            View quitItem = (LinearLayout) rootView.findViewById(R.id.quit);
            sortItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    sortButtonClicked(null);
                    menuDialog.cancel();
                }
            });
            viewAsItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    viewAsButtonClicked(null);
                    menuDialog.cancel();
                }
            });
            layoutOptionsItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listOptionsButtonClicked(null);
                    menuDialog.cancel();
                }
            });
            refreshItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    refreshButtonClicked(null);
                    menuDialog.cancel();
                }
            });
            equalizerItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    eqButtonClicked(null);
                    menuDialog.cancel();
                }
            });
            searchItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    searchButtonClicked(null);
                    menuDialog.cancel();
                }
            });
            queueItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    queueButtonClicked(null);
                    menuDialog.cancel();
                }
            });
            settingsItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    settingsButtonClicked(null);
                    menuDialog.cancel();
                }
            });
            quitItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    exitButtonClicked(null);
                    menuDialog.cancel();
                }
            });
            AlertDialog.Builder builder = new AlertDialog.Builder(ActivityAllAlbumArtists.this);
            builder.setView(rootView);
            // Kept in a field so the item handlers can close it.
            menuDialog = builder.show();
        } catch (Exception ex) {
        }
    }

    public void menuButtonPopupClicked(View v) {
        try {
            PopupMenu popup = new PopupMenu(this, v);
            MenuInflater inflater = getMenuInflater();
            // The popup version of the main menu. It also offers the sleep timer, which the dialog
            // version does not.
            inflater.inflate(R.menu.menu_main, popup.getMenu());
            popup.show();
            popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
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
                    } catch (Exception ex) {
                    }
                    return true;
                }
            });
        } catch (Exception ex) {
        }
    }

    // UTILITY FOR OPTIONS //

    public void albumArtistClicked(View view) {
        try {
            // Opens the song list of this album artist, passing its name as an extra.
            String albumArtist = ((SongViewHolder) view.getTag()).name;
            Intent intent = new Intent(getApplicationContext(), ActivityAlbumArtistSongs.class);
            // PASS <ALBUM_ARTIST_NAME> TO ACTIVITY //
            intent.putExtra("album_artist_name", albumArtist);
            // ADD FLAG //
            try {
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            } catch (Exception ex) {
            }
            // START NEW ACTIVITY //
            startActivity(intent);
        } catch (Exception ex) {
        }
    }

    public void setSortOrder(String whichOption) {
        try {
            // The order is stored with setSortAlbumArtists. reloadAlbumArtists reads it back with
            // getSortAlbumArtists.
            mainService.setSortAlbumArtists(whichOption);
        } catch (Exception ex) {
        }
    }

    public void setListType(int whichOption) {
        try {
            // Stores the view type 1..4 in the service. Type 4 selects the grid in the pager and
            // in the scroll handling.
            mainService.setAlbumArtistsListType(whichOption);
        } catch (Exception ex) {
        }
    }

    public void showViewAsDialog() {
        try {
            LinearLayout rootView = (LinearLayout) LayoutInflater.from(ActivityAllAlbumArtists.this).inflate(R.layout.chooser_list_type, null);
            final RadioGroup chooser = (RadioGroup) rootView.findViewById(R.id.chooser);
            // CHECK CURRENT LIST TYPE //
            int listType = mainService.getAlbumArtistsListType();
            // The radio buttons sit at even child indices. List type n checks child 2 × (n − 1),
            // so type 3 checks child 4. Any other type leaves none checked.
            if (listType == 1) {
                ((RadioButton) chooser.getChildAt(0)).setChecked(true);
            } else if (listType == 2) {
                ((RadioButton) chooser.getChildAt(2)).setChecked(true);
            } else if (listType == 3) {
                ((RadioButton) chooser.getChildAt(4)).setChecked(true);
            } else if (listType == 4) {
                ((RadioButton) chooser.getChildAt(6)).setChecked(true);
            }
            AlertDialog.Builder builder = new AlertDialog.Builder(ActivityAllAlbumArtists.this);
            builder.setView(rootView);
            // Cannot be cancelled and has only an OK button, so it closes only by confirming.
            builder.setCancelable(false);
            builder.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int whichButton) {
                    // The checked id maps to view type 1..4, stored with setAlbumArtistsListType and read
                    // back with getAlbumArtistsListType. The list is reloaded after every choice.
                    int input = chooser.getCheckedRadioButtonId();
                    if (input == R.id.list_type_1) {
                        setListType(1);
                    } else if (input == R.id.list_type_2) {
                        setListType(2);
                    } else if (input == R.id.list_type_3) {
                        setListType(3);
                    } else if (input == R.id.list_type_4) {
                        setListType(4);
                    }
                    dialog.cancel();
                    reloadAlbumArtists();
                }
            });
            builder.show();
        } catch (Exception ex) {
        }
    }

    public void showSortDialog() {
        try {
            LinearLayout rootView = (LinearLayout) LayoutInflater.from(ActivityAllAlbumArtists.this).inflate(R.layout.chooser_sort_album_artists, null);
            final RadioGroup chooser = (RadioGroup) rootView.findViewById(R.id.chooser);
            // CHECK CURRENT SORTED BY //
            String sortOrder = mainService.getSortAlbumArtists();
            // Both directions of a key check the same radio. The k-th key, counting from 0, checks
            // child 2k.
            if (sortOrder.equals("name") || sortOrder.equals("name_inverse")) {
                ((RadioButton) chooser.getChildAt(0)).setChecked(true);
            } else if (sortOrder.equals("genre") || sortOrder.equals("genre_inverse")) {
                ((RadioButton) chooser.getChildAt(2)).setChecked(true);
            } else if (sortOrder.equals("date") || sortOrder.equals("date_inverse")) {
                ((RadioButton) chooser.getChildAt(4)).setChecked(true);
            } else if (sortOrder.equals("year") || sortOrder.equals("year_inverse")) {
                ((RadioButton) chooser.getChildAt(6)).setChecked(true);
            } else if (sortOrder.equals("duration") || sortOrder.equals("duration_inverse")) {
                ((RadioButton) chooser.getChildAt(8)).setChecked(true);
            } else if (sortOrder.equals("tracks_count") || sortOrder.equals("tracks_count_inverse")) {
                ((RadioButton) chooser.getChildAt(10)).setChecked(true);
            } else if (sortOrder.equals("albums_count") || sortOrder.equals("albums_count_inverse")) {
                ((RadioButton) chooser.getChildAt(12)).setChecked(true);
            }
            AlertDialog.Builder builder = new AlertDialog.Builder(ActivityAllAlbumArtists.this);
            builder.setView(rootView);
            builder.setCancelable(false);
            // The positive button stores the ascending key and the negative button the "_inverse"
            // key. With no radio checked, nothing is stored, but the list is still reloaded.
            builder.setPositiveButton(getResources().getString(R.string.ascending), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int whichButton) {
                    int input = chooser.getCheckedRadioButtonId();
                    if (input == R.id.name) {
                        setSortOrder("name");
                    } else if (input == R.id.genre) {
                        setSortOrder("genre");
                    } else if (input == R.id.date) {
                        setSortOrder("date");
                    } else if (input == R.id.year) {
                        setSortOrder("year");
                    } else if (input == R.id.duration) {
                        setSortOrder("duration");
                    } else if (input == R.id.tracks_count) {
                        setSortOrder("tracks_count");
                    } else if (input == R.id.albums_count) {
                        setSortOrder("albums_count");
                    }
                    dialog.cancel();
                    reloadAlbumArtists();
                }
            });
            builder.setNegativeButton(getResources().getString(R.string.descending), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int whichButton) {
                    int input = chooser.getCheckedRadioButtonId();
                    if (input == R.id.name) {
                        setSortOrder("name_inverse");
                    } else if (input == R.id.genre) {
                        setSortOrder("genre_inverse");
                    } else if (input == R.id.date) {
                        setSortOrder("date_inverse");
                    } else if (input == R.id.year) {
                        setSortOrder("year_inverse");
                    } else if (input == R.id.duration) {
                        setSortOrder("duration_inverse");
                    } else if (input == R.id.tracks_count) {
                        setSortOrder("tracks_count_inverse");
                    } else if (input == R.id.albums_count) {
                        setSortOrder("albums_count_inverse");
                    }
                    dialog.cancel();
                    reloadAlbumArtists();
                }
            });
            builder.show();
        } catch (Exception ex) {
        }
    }

    public void backButtonClicked(View view) {
        // Closes this screen like the back key does.
        finish();
    }

    public void settingsButtonClicked(View v) {
        try {
            // Opens the main settings screen, reordered to the front if it already exists.
            Intent intent = new Intent(getApplicationContext(), ActivitySettings.class);
            // ADD FLAG //
            try {
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            } catch (Exception ex) {
            }
            // START NEW ACTIVITY //
            startActivity(intent);
        } catch (Exception ex) {
        }
    }

    public void openSettingsLists() {
        try {
            // Opens the list settings screen for album artists.
            Intent intent = new Intent(getApplicationContext(), ActivitySettingsListsAlbumArtists.class);
            // ADD FLAG //
            try {
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            } catch (Exception ex) {
            }
            // START NEW ACTIVITY //
            startActivity(intent);
        } catch (Exception ex) {
        }
    }

    public void settingsTagsButtonClicked(View v) {
        try {
            // Each of these handlers opens one settings screen. They are also used by the settings
            // long-press popup.
            startActivity(new Intent(getApplicationContext(), ActivitySettingsTags.class));
        } catch (Exception ex) {
        }
    }

    public void settingsAlbumArtsButtonClicked(View v) {
        try {
            startActivity(new Intent(getApplicationContext(), ActivitySettingsAlbumArts.class));
        } catch (Exception ex) {
        }
    }

    public void settingsArtistImagesButtonClicked(View v) {
        try {
            startActivity(new Intent(getApplicationContext(), ActivitySettingsArtistImages.class));
        } catch (Exception ex) {
        }
    }

    public void settingsLyricsButtonClicked(View v) {
        try {
            startActivity(new Intent(getApplicationContext(), ActivitySettingsLyrics.class));
        } catch (Exception ex) {
        }
    }

    public void settingsThemesButtonClicked(View v) {
        try {
            startActivity(new Intent(getApplicationContext(), ActivitySettingsInterfaceThemes.class));
        } catch (Exception ex) {
        }
    }

    public void themesButtonClicked(View v) {
        try {
            startActivity(new Intent(getApplicationContext(), ActivitySettingsInterfaceThemes.class));
        } catch (Exception ex) {
        }
    }

    public void settingsTabsAndListsButtonClicked(View v) {
        try {
            startActivity(new Intent(getApplicationContext(), ActivitySettingsInterfaceTabsAndLists.class));
        } catch (Exception ex) {
        }
    }

    public void settingsPlaybackTabButtonClicked(View v) {
        try {
            startActivity(new Intent(getApplicationContext(), ActivitySettingsInterfacePlaybackTab.class));
        } catch (Exception ex) {
        }
    }

    public void settingsGeneralUIButtonClicked(View v) {
        try {
            startActivity(new Intent(getApplicationContext(), ActivitySettingsInterfaceGeneral.class));
        } catch (Exception ex) {
        }
    }

    public void settingsAudioAndPlaybackButtonClicked(View v) {
        try {
            startActivity(new Intent(getApplicationContext(), ActivitySettingsAudioAndPlayback.class));
        } catch (Exception ex) {
        }
    }

    public void settingsLibraryAndDatabaseButtonClicked(View v) {
        try {
            startActivity(new Intent(getApplicationContext(), ActivitySettingsLibraryAndDatabase.class));
        } catch (Exception ex) {
        }
    }

    public void settingsMiscellaneousButtonClicked(View v) {
        try {
            startActivity(new Intent(getApplicationContext(), ActivitySettingsMiscellaneous.class));
        } catch (Exception ex) {
        }
    }

    public void settingsBluetoothAndHeadphonesButtonClicked(View v) {
        try {
            startActivity(new Intent(getApplicationContext(), ActivitySettingsBluetoothAndHeadphones.class));
        } catch (Exception ex) {
        }
    }

    public Genre findAlbumArtistGroup(String name) {
        // Exact, case-sensitive match on the group name, first hit wins. name must not be null.
        for (int i = 0; i < albumArtistGroups.size(); i++) {
            if (name.equals(((Genre) albumArtistGroups.get(i)).getName())) {
                return (Genre) albumArtistGroups.get(i);
            }
        }
        return null;
    }

    /**
     * Right, left and up swipes on the bottom bar do nothing.
     */
    public void onSwipeRight() {
        // NONE
    }

    public void onSwipeLeft() {
        // NONE
    }

    public void onSwipeUp() {
        // NONE
    }

    public void onSwipeDown() {
        try {
            // An upward swipe opens the player, the same as a tap.
            bottomClicked(null);
        } catch (Exception ex) {
        }
    }

    // UTILITY FOR SLEEP_TIMER //
    public void showSleepTimerSetDialog() {
        try {
            LinearLayout rootView = (LinearLayout) LayoutInflater.from(ActivityAllAlbumArtists.this).inflate(R.layout.layout_sleep_timer_already_set_dialog, null);
            // The countdown label is kept in a field so the refresh task and the buttons can reach
            // it.
            sleepTimerText = (TextView) rootView.findViewById(R.id.sleep_timer_txt_2);
            // Here sleepMinutes holds seconds, not minutes. The value from getSleepTimerRemaining is
            // divided by 1000. For example, 3725000 gives 3725, shown as "01:02:05".
            sleepMinutes = (int) (mainService.getSleepTimerRemaining() / 1000L);
            String timeValue = String.format(Locale.getDefault(), "%02d:%02d:%02d",
                    TimeUnit.SECONDS.toHours(sleepMinutes),
                    TimeUnit.SECONDS.toMinutes(sleepMinutes) % TimeUnit.HOURS.toMinutes(1),
                    TimeUnit.SECONDS.toSeconds(sleepMinutes) % TimeUnit.MINUTES.toSeconds(1));
            // The time is shown at once, before the first tick of the refresh timer.
            sleepTimerText.setText(timeValue);
            AlertDialog.Builder builder = new AlertDialog.Builder(ActivityAllAlbumArtists.this);
            builder.setView(rootView);
            // Cannot be cancelled, so it closes through one of its two buttons, and both of them
            // stop the refresh timer.
            builder.setCancelable(false);
            builder.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int whichButton) {
                    try {
                        try {
                            // OK closes only the dialog and its refresh timer. The sleep timer in
                            // the service keeps running.
                            if (sleepTimerDialog != null) {
                                sleepTimerText = null;
                                sleepTimer.cancel();
                                sleepTimerDialog.cancel();
                            }
                        } catch (Exception ex) {
                        }
                    } catch (Exception ex) {
                    }
                }
            });
            builder.setNegativeButton(getResources().getString(R.string.turn_off), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int whichButton) {
                    try {
                        // Passing 0 turns the sleep timer off in the service, then the dialog is
                        // closed the same way as with OK.
                        mainService.startSleepTimer(0);
                        try {
                            mainService.showToast(getApplicationContext(), getString(R.string.sleep_timer_is_off), Toast.LENGTH_SHORT);
                        } catch (Exception ex) {
                        }
                        try {
                            if (sleepTimerDialog != null) {
                                sleepTimerText = null;
                                sleepTimer.cancel();
                                sleepTimerDialog.cancel();
                            }
                        } catch (Exception ex) {
                        }
                    } catch (Exception ex) {
                    }
                }
            });
            // Stored so the buttons can cancel the dialog they belong to.
            sleepTimerDialog = builder.show();
            // REFRESH THE REMAINING TIME //
            sleepTimer = new Timer();
            sleepTimerHandler = new Handler();
            sleepTimerTask = new TimerTask() {
                @Override
                public void run() {
                    sleepTimerHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // Reads the remaining time again on every tick and formats it the
                                // same way as above, as HH:MM:SS.
                                int remainingSeconds = (int) (mainService.getSleepTimerRemaining() / 1000L);
                                if (sleepTimerText != null) {
                                    String timeValue = String.format(Locale.getDefault(), "%02d:%02d:%02d",
                                            TimeUnit.SECONDS.toHours(remainingSeconds),
                                            TimeUnit.SECONDS.toMinutes(remainingSeconds) % TimeUnit.HOURS.toMinutes(1),
                                            TimeUnit.SECONDS.toSeconds(remainingSeconds) % TimeUnit.MINUTES.toSeconds(1));
                                    sleepTimerText.setText(timeValue);
                                }
                            } catch (Exception ex) {
                            }
                        }
                    });
                }
            };
            // The remaining time refreshes after 50 and then every 500. The two buttons and
            // onDestroy cancel this Timer.
            sleepTimer.schedule(sleepTimerTask, 50, 500);
        } catch (Exception ex) {
        }
    }

    public void showSleepTimerPicker() {
        try {
            LinearLayout rootView = (LinearLayout) LayoutInflater.from(ActivityAllAlbumArtists.this).inflate(R.layout.layout_sleep_timer_dialog, null);
            TextView valueText = (TextView) rootView.findViewById(R.id.value_txt);
            SeekBar seekBar = (SeekBar) rootView.findViewById(R.id.seek_bar);
            // The picker always starts at off, whatever timer was set before.
            sleepMinutes = 0;
            valueText.setText(getString(R.string.off));
            seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                // When the progress changes (after user specifies by sliding or done by code)
                @Override
                public void onProgressChanged(
                        SeekBar seekBar,
                        int progress,
                        boolean fromUser
                ) {
                    // Each seek bar step is 5 minutes. Progress 6 gives 30 minutes, and progress 0
                    // shows off.
                    sleepMinutes = seekBar.getProgress() * 5;
                    if (sleepMinutes == 0) {
                        valueText.setText(getString(R.string.off));
                    } else {
                        valueText.setText(String.format(Locale.getDefault(), getString(R.string.this_many_minutes), sleepMinutes));
                    }
                }

                // When user starts sliding
                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                // When user stops sliding
                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    // Repeats the same calculation when the drag ends, so the label matches the
                    // final position.
                    sleepMinutes = seekBar.getProgress() * 5;
                    if (sleepMinutes == 0) {
                        valueText.setText(getString(R.string.off));
                    } else {
                        valueText.setText(String.format(Locale.getDefault(), getString(R.string.this_many_minutes), sleepMinutes));
                    }
                }
            });
            AlertDialog.Builder builder = new AlertDialog.Builder(ActivityAllAlbumArtists.this);
            builder.setView(rootView);
            builder.setCancelable(false);
            builder.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int whichButton) {
                    // Minutes become milliseconds. For example, 30 × 60000 = 1800000, and 0 turns
                    // the timer off.
                    mainService.startSleepTimer(sleepMinutes * 60000L);
                    try {
                        if (sleepMinutes != 0) {
                            mainService.showToast(getApplicationContext(), String.format(Locale.getDefault(), getString(R.string.music_will_stop_after_this_many_minutes), sleepMinutes), Toast.LENGTH_SHORT);
                        } else {
                            mainService.showToast(getApplicationContext(), getString(R.string.sleep_timer_is_off), Toast.LENGTH_SHORT);
                        }
                    } catch (Exception ex) {
                    }
                    dialog.cancel();
                }
            });
            builder.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int whichButton) {
                    // Cancel leaves the service's sleep timer as it was.
                    dialog.cancel();
                }
            });
            builder.show();
        } catch (Exception ex) {
        }
    }

    /**
     * Serves the single page of the ViewPager. It hands out the activity's own list or grid view
     * rather than inflating new views.
     */
    public class ArtistPagerAdapter extends PagerAdapter {

        int pageCount;
        String[] pageTitles;

        public ArtistPagerAdapter(int pageCount, String[] pageTitles) {
            this.pageCount = pageCount;
            this.pageTitles = pageTitles;
        }

        @Override
        public int getCount() {
            return pageCount;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Pages are the views themselves, so the key is compared by identity.
            return view == ((View) object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Adds the chosen view at index 0 of the pager and returns it as the page key.
            View view = getPageView(position);
            ((ViewPager) container).addView(view, 0);
            return view;
        }

        public View getPageView(int position) {
            if (position == 0) {
                // The grid is used only for list type 4 with at least one group. Otherwise the
                // list view is used, and when empty it shows the placeholder adapter.
                return mainService.getAlbumArtistsListType() == 4 && albumArtistGroups.size() > 0 ? gridView : listView;
            }
            // There is only one page, so any other position gets null.
            return null;
        }

        // Removes the page view from the pager
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            ((ViewPager) container).removeView((View) object);
        }
    }
}
