/*
 * Shows the user's playlists as a list or grid inside a one-page ViewPager, with a bottom
 * mini-player that follows the current song and controls playback through MainService. Startup is
 * a chain. onCreate applies theme, locale, font and text size from shared preferences and starts a
 * 200 ms UI update timer. onResume starts and binds PreferencesService, whose connection callback
 * then starts and binds MainService. That callback registers this activity as a PlaylistListener
 * and builds the list with reloadPlaylists. Until MainService is bound, mainService is null, so
 * handlers that call it throw inside their try blocks and quietly do nothing. Per-playlist actions
 * come from a dialog menu or a popup menu, both keyed by the playlist name held in the row's
 * SongViewHolder tag, and sort order and list type are saved in MainService and applied by
 * rebuilding the adapters.
 */
package renvania.musicplayer;

import android.app.Activity;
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
import app.ui.PlaylistAdapter;
import app.ui.SearchEmptyListAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

/**
 * MainService calls back into this activity through the PlaylistListener callbacks.
 * onShuffleChanged closes the screen, onLoopChanged re-applies view visibility, onRepeatChanged
 * rebuilds the list and closes the loading dialog, and onSortChanged does nothing.
 */
public class ActivityAllPlaylists extends BaseActivity implements PlaylistListener {

    //subclasses_____________________________________________

    //all playlists pages adapter
    public class PlaylistsPagerAdapter extends PagerAdapter {
        /**
         * pageCount is what getCount returns. The only construction, in reloadPlaylists, passes 1,
         * so the pager holds the single page built by createPage(0).
         */
        int pageCount;
        String[] pageTitles;

        /**
         * Stores the page count and titles as given; no copy of the titles array is made.
         */
        public PlaylistsPagerAdapter(int pageCount, String[] pageTitles) {
            this.pageCount = pageCount;
            this.pageTitles = pageTitles;
        }

        /**
         * The view from createPage is added at child index 0 and returned as the page key, so
         * isViewFromObject can match it by identity. Because createPage hands back the activity's
         * own list or grid instance, that instance must be free of any parent when this runs, or
         * addView throws.
         */
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View view = createPage(position);
            container.addView(view, 0);
            return view;
        }

        /**
         * Removing the view detaches the shared list or grid instance, so a later instantiateItem,
         * from this adapter or a new one, can add it again.
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public int getCount() {
            return pageCount;
        }

        /**
         * Pages are keyed by the view itself, so an identity check is enough to match them.
         */
        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        /**
         * The choice between grid and list is made when the pager asks for the page. A change of
         * list type, or a list going from empty to non-empty, shows only after a new adapter is
         * set, which reloadPlaylists does.
         */
        public View createPage(int position) {
            // Only page 0 exists. The grid is used only when getPlaylistsListType() is 4 and there is at
            // least one playlist; every other case shows the list. The same view instance is
            // returned each time, so destroyItem must detach it before it is added again.
            if (position == 0) {
                if (mainService.getPlaylistsListType() == 4) {
                    if (playlists.size() > 0) {
                        return playlistsGridView;
                    } else {
                        return playlistsListView;
                    }
                } else {
                    return playlistsListView;
                }
            }
            return null;
        }
    }

    //services_____________________________________________

    MainService mainService;
    /**
     * Set when PreferencesService connects. reloadPlaylists reads the playlist display settings
     * from it when building the adapter, so it must be set before the list is first built.
     */
    PreferencesService preferencesService;

    /**
     * These intents are used both to start each service in the foreground and to bind it. The
     * preferences one is made in onResume and the main one in the preferences connection callback.
     */
    Intent mainServiceIntent;
    Intent preferencesServiceIntent;

    /**
     * mainServiceBound becomes true in onServiceConnected and false on disconnect or in onDestroy.
     * onResume uses it to decide whether to start the binding chain and whether
     * restoreScrollPosition may run. preferencesServiceBound tracks the other connection in the
     * same way.
     */
    boolean mainServiceBound = false;
    boolean preferencesServiceBound = false;

    //dialogs_____________________________________________

    AlertDialog addToPlaylistDialog;
    /**
     * Holds the non-cancelable dialog from showLoadingDialog so that dismissLoadingDialog can
     * close it once the library has reloaded.
     */
    AlertDialog loadingDialog;
    /**
     * Each of these fields is assigned from builder.show() and read by that dialog's own row or
     * button listeners to close it. The listeners run only after show has returned, so the field
     * is already set when they read it.
     */
    AlertDialog mainMenuDialog;
    AlertDialog playlistMenuDialog;
    AlertDialog sleepTimerDialog;
    /**
     * The timer, handler and task drive the countdown text in showSleepTimerActiveDialog. The
     * timer is cancelled by that dialog's two buttons and by onDestroy.
     */
    Timer sleepTimerTimer;
    Handler sleepTimerHandler;
    TimerTask sleepTimerTask;

    //views_____________________________________________

    LinearLayout rootLayout;
    LinearLayout headerLayout;
    LinearLayout bottomLayout;
    LinearLayout lowBottomLayout;
    /**
     * The bottom slider is used through the Material Slider listener interfaces. Its value is
     * treated as thousandths of the track: the update timer writes position times 1000 over
     * duration, and the end of a drag maps it back.
     */
    HorizontalSeekBar seekBar;
    LayoutInflater layoutInflater;
    /**
     * The list and grid are inflated without a parent in onCreate and reach the screen only
     * through the pager's createPage. reloadPlaylists gives both of them the same adapter.
     */
    @SuppressWarnings("FieldCanBeLocal")
    ListView playlistsListView;
    @SuppressWarnings("FieldCanBeLocal")
    GridView playlistsGridView;
    /**
     * Rebuilt on every reloadPlaylists. The update timer calls notifyDataSetChanged on it when the
     * current track changes, so the rows are redrawn for the new track.
     */
    PlaylistAdapter playlistsAdapter;
    /**
     * Holds a single blank entry and is set on the views instead of the playlist adapter when
     * there are no playlists, so the list shows one placeholder row.
     */
    SearchEmptyListAdapter emptyAdapter;

    /**
     * Gets a new PlaylistsPagerAdapter on each reloadPlaylists. Several handlers check
     * getCurrentItem() == 0 before opening the sort, view-as or list-settings screens.
     */
    ViewPager viewPager;
    PlaylistsPagerAdapter pagerAdapter;

    ImageView playPauseButton;
    ImageView albumArtImage;
    ImageView settingsButton;
    TextView songNameText;
    TextView artistNameText;
    TextView headerText;

    //arrays_____________________________________________

    ArrayList playlists;
    /**
     * Passed to removeTracks and then cleared when a request with code 1236 or 1237 returns
     * RESULT_OK.
     */
    ArrayList pendingDeleteSongs;

    //timers_____________________________________________

    Timer mainTimer;
    /**
     * Created on the main thread in onCreate, so the Runnables posted to it from the Timer's
     * background thread update views on the main thread.
     */
    Handler mainHandler;
    TimerTask mainTimerTask;

    //preferences_____________________________________________

    int appFont;
    /**
     * Each previous field keeps the value this activity instance was built with. applyPreferences
     * compares the current preference values against them and recreates the activity when any of
     * them differ.
     */
    int previousAppFont;

    int appTextSize;
    int previousAppTextSize;

    /**
     * The theme, theme colours, day start and end times and the AMOLED flag are the inputs to
     * MediaUtils.applyAutoTheme, which returns backgroundIndex.
     */
    int theme = 0;
    int previousTheme = 0;
    /**
     * Indexes the three-entry backgroundDrawables array, so it must be 0 to 2. Any other value
     * makes the array access throw, and applyWindowStyle then skips the background, which is its
     * last step.
     */
    int backgroundIndex = 0;
    int previousThemeColorLight = 0;
    int themeColorLight = 0;
    int themeColorDark = 0;
    int previousThemeColorDark = 0;
    float dayStartTime;
    float previousDayStartTime;
    float dayEndTime;
    float previousDayEndTime;
    boolean amoledInDayNight;
    boolean previousAmoledInDayNight;
    /**
     * The private "my_settings" preferences. onCreate and applyPreferences read the same keys with
     * the same defaults. If a key or default changes in one place but not the other, every resume
     * sees a difference and recreates the screen.
     */
    SharedPreferences settings;

    String language;
    String previousLanguage;

    //help variables_____________________________________________

    final int defaultTextSize = 100;

    /**
     * Mirrors isPlaybackActive as last seen by the update timer. playPauseButtonClicked uses it to
     * choose between pause and resume, so it acts on a state that can be up to one timer period
     * old.
     */
    boolean isPlaying = false;
    /**
     * True while the user drags the bottom slider. The timer skips writing the slider value during
     * that time, so the thumb is not pulled away from the finger.
     */
    boolean isSeeking = false;

    /**
     * Starts at -2, so the first timer tick, which compares it with getCurrentTrackId, fills in
     * the title, artist and art, unless the service also reports -2.
     */
    long lastSongId = -2;

    /**
     * Scroll states taken at the start of reloadPlaylists and put back after the new adapters are
     * set.
     */
    Parcelable listViewState = null;
    Parcelable gridViewState = null;

    /**
     * Both sleep timer dialogs write this field, and its unit depends on which one set it.
     * sleepTimerText points at the countdown text while the active dialog is open and is set to
     * null when that dialog closes, so pending ticks skip it.
     */
    int sleepTimerMinutes = 0;
    TextView sleepTimerText = null;

    /**
     * Coordinates from ACTION_DOWN and ACTION_UP on the lower bottom bar. The touch listener turns
     * their difference into a swipe or a tap.
     */
    float touchDownX = 0;
    float touchUpX = 0;
    float touchDownY = 0;
    float touchUpY = 0;

    //arrays_____________________________________________

    int[] backgroundDrawables = {R.drawable.z_bk_1, R.drawable.z_bk_2, R.drawable.z_bk_3};

    //___________________________________________________

    public void addSongsToPlaylist(ArrayList songIds, String playlistName) {
        // Errors from the service call, including a null mainService before binding, are
        // swallowed, so a failed add gives no feedback here.
        try {
            mainService.addSongsToPlaylist(playlistName, songIds);
        } catch (Exception ignored) {}
    }

    /**
     * Re-reads the keys that onCreate reads, re-applies the window colours and background, and
     * recreates the activity if any value has changed since this instance was built. For example,
     * if the theme changes from 0 to 2 in a settings screen, coming back here finds previousTheme
     * 0, updates the previous fields and recreates, and the new instance applies the theme in
     * onCreate.
     */
    public void applyPreferences() {
        try {
            theme = settings.getInt("theme", 0);
            themeColorLight = settings.getInt("theme_color_light", 0);
            themeColorDark = settings.getInt("theme_color_dark", 0);
            language = settings.getString("language", "system");
            appFont = settings.getInt("app_font", 0);
            appTextSize = settings.getInt("app_text_size", defaultTextSize);
            dayStartTime = settings.getFloat("day_start_time", 8);
            dayEndTime = settings.getFloat("day_end_time", 20);
            amoledInDayNight = settings.getBoolean("use_amoled_in_day_night_mode", false);

            // Runs before the comparison, so the window styling is refreshed even when no
            // preference has changed.
            applyWindowStyle(this);

            //change activity if current theme settings is changed_____________________________________________

            if (previousTheme != theme || previousThemeColorLight != themeColorLight || previousAppFont != appFont || !previousLanguage.equals(language) || previousThemeColorDark != themeColorDark || previousDayStartTime != dayStartTime
                    || previousAppTextSize != appTextSize || previousDayEndTime != dayEndTime || previousAmoledInDayNight != amoledInDayNight) {

                // The previous fields are updated before recreate, so another applyPreferences
                // call on this instance before it is torn down sees no difference.
                previousTheme = theme;
                previousThemeColorLight = themeColorLight;
                previousThemeColorDark = themeColorDark;
                previousDayStartTime = dayStartTime;
                previousDayEndTime = dayEndTime;
                previousAmoledInDayNight = amoledInDayNight;

                previousAppFont = appFont;
                previousLanguage = language;
                previousAppTextSize = appTextSize;

                // recreate rebuilds the activity, so onCreate runs again and applies theme,
                // locale, font and text size before the layout is inflated.
                recreate();
            }
        } catch (Exception ignored) {}
    }

    /**
     * Colours the status and navigation bars from resources and sets the window background to the
     * drawable chosen by backgroundIndex. FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is what lets the
     * window paint the bar colours.
     */
    public void applyWindowStyle(Activity activity) {
        try {
            Window window = activity.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(activity.getResources().getColor(R.color.topStatusBarColorMax));
            window.setNavigationBarColor(activity.getResources().getColor(R.color.bottomNavColorMax));
            window.setBackgroundDrawableResource(backgroundDrawables[backgroundIndex]);
        } catch (Exception ignored) {}
    }

    public void backButtonClicked(View view) {
        finish();
    }

    public void onSwipeDown() {

    }

    public void onSwipeLeft() {

    }

    public void onSwipeRight() {

    }

    /**
     * An upward swipe on the lower bottom bar opens the player, just as a tap does.
     */
    public void onSwipeUp() {
        try {
            bottomClicked(null);
        } catch (Exception ignored) {}
    }

    /**
     * Handles the results of requests made with codes 1236 and 1237. On RESULT_OK, both remove
     * pendingDeleteSongs through removeTracks, clear the list and show a toast, and 1237 also
     * closes this screen. Any other code or result leaves pendingDeleteSongs as it was.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try {
            if (requestCode == 1236 && resultCode == RESULT_OK) {
                mainService.removeTracks(pendingDeleteSongs);
                pendingDeleteSongs.clear();
                mainService.showToast(getApplicationContext(), getString(R.string.deleted_successfully), Toast.LENGTH_SHORT);
            } else if (requestCode == 1237 && resultCode == RESULT_OK) {
                mainService.removeTracks(pendingDeleteSongs);
                pendingDeleteSongs.clear();
                finish();
                mainService.showToast(getApplicationContext(), getString(R.string.deleted_successfully), Toast.LENGTH_SHORT);
            }
        } catch (Exception ignored) {}
    }

    /**
     * Opens the player from the bottom mini-player. The lower bottom bar's touch listener also
     * reaches it on taps and upward swipes.
     */
    public void bottomClicked(View view) {
        openPlayer();
    }

    /**
     * Asks for a name and creates an empty playlist through createPlaylist. The input is trimmed,
     * so "  Mix " becomes "Mix", and a name made only of spaces counts as empty and gets a toast
     * instead. The dialog closes in both cases, and no check for an existing name is made here.
     */
    public void createPlaylistButtonClicked(View view) {
        try {
            LinearLayout dialogView = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.layout_dialog_create_playlist, null);
            EditText editText = dialogView.findViewById(R.id.edit_text);

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setView(dialogView);
            builder.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    String playlistName = editText.getText().toString().trim();
                    if (!playlistName.isEmpty()) {
                        mainService.createPlaylist(playlistName);
                    } else {
                        try {
                            mainService.showToast(getApplicationContext(), getString(R.string.empty_name), Toast.LENGTH_SHORT);
                        } catch (Exception ignored) {}
                    }
                    dialog.cancel();
                }
            });
            builder.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.cancel();
                }
            });

            builder.show();
        } catch (Exception ignored) {}
    }

    /**
     * Cancels the last dialog shown by showLoadingDialog and does nothing when none has been
     * shown.
     */
    public void dismissLoadingDialog() {
        try {
            if (loadingDialog != null) {
                loadingDialog.cancel();
            }
        } catch (Exception ignored) {}
    }

    public void eqButtonClicked(View view) {
        try {
            Intent intent = new Intent(getApplicationContext(), ActivityEqualizer.class);
            startActivity(intent);
        } catch (Exception ignored) {}
    }

    public void exitButtonClicked(View view) {
        try {
            // closeApp is called only while the main service is bound.
            if (mainServiceBound) {
                mainService.closeApp();
            }
        } catch (Exception ignored) {}
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Preferences and styles are applied before super.onCreate and setContentView, because theme,
     * locale, font and text size must be in place before any view is inflated. After that the
     * views are found, the listeners wired and the update timer started. The services are bound
     * from onResume, not here.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        //settings
        try {
            // Each preference is read into both the current and the previous field, so the first
            // applyPreferences from onResume finds no change and does not recreate.
            settings = getApplicationContext().getSharedPreferences("my_settings", Context.MODE_PRIVATE);
            language = settings.getString("language", "system");
            previousLanguage = language;
            appFont = settings.getInt("app_font", 0);
            previousAppFont = appFont;
            appTextSize = settings.getInt("app_text_size", defaultTextSize);
            previousAppTextSize = appTextSize;
            theme = settings.getInt("theme", 0);
            previousTheme = theme;
            themeColorLight = settings.getInt("theme_color_light", 0);
            previousThemeColorLight = themeColorLight;
            themeColorDark = settings.getInt("theme_color_dark", 0);
            previousThemeColorDark = themeColorDark;
            dayStartTime = settings.getFloat("day_start_time", 8);
            previousDayStartTime = dayStartTime;
            dayEndTime = settings.getFloat("day_end_time", 20);
            previousDayEndTime = dayEndTime;
            amoledInDayNight = settings.getBoolean("use_amoled_in_day_night_mode", false);
            previousAmoledInDayNight = amoledInDayNight;

            // applyAutoTheme receives every colour and day/night input and returns the background
            // index that applyWindowStyle later uses.
            backgroundIndex = MediaUtils.applyAutoTheme(this, theme, dayStartTime, dayEndTime, themeColorLight, themeColorDark, amoledInDayNight);

            //set app locale
            MediaUtils.setAppLocale(this, language);

            //set app font style
            MediaUtils.applyFontStyle(this, appFont);

            //set app text size style
            MediaUtils.applyTextSizeStyle(this, appTextSize);
        } catch (Exception ignored) {}

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_all_playlists);

        //find views_____________________________________________

        rootLayout = findViewById(R.id.root);
        headerLayout = findViewById(R.id.header);
        bottomLayout = findViewById(R.id.bottom);
        lowBottomLayout = findViewById(R.id.low_bottom);
        seekBar = findViewById(R.id.simple_seek_bar);

        layoutInflater = LayoutInflater.from(this);
        // Inflated with a null parent. The pager adapter attaches whichever one createPage
        // chooses.
        playlistsListView = (ListView) layoutInflater.inflate(R.layout.listview, null);
        playlistsGridView = (GridView) layoutInflater.inflate(R.layout.gridview_small, null);

        viewPager = findViewById(R.id.viewpager);

        albumArtImage = findViewById(R.id.album_art);
        songNameText = findViewById(R.id.song_name);
        artistNameText = findViewById(R.id.artist_name);
        headerText = findViewById(R.id.header_txt);

        playPauseButton = findViewById(R.id.play_pause);

        settingsButton = findViewById(R.id.settings_button);
        // The long click on the settings button opens a popup of settings sections. Each entry
        // launches its settings screen through the matching handler, and unknown ids are ignored.
        settingsButton.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                try {
                    // The sub-settings popup appears only when isSettingsButtonLongClickable() is true. The long
                    // click is consumed either way.
                    if (mainService.isSettingsButtonLongClickable()) {
                        PopupMenu popup = new PopupMenu(ActivityAllPlaylists.this, view);
                        MenuInflater inflater = getMenuInflater();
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
                                } catch (Exception ignored) {}
                                return true;
                            }
                        });
                    }
                } catch (Exception ignored) {}
                return true;
            }
        });

        //seekbar change listener_____________________________________________

        seekBar.addOnChangeListener(new Slider.OnChangeListener() {
            @Override
            public void onValueChange(Slider slider, float value, boolean fromUser) {
            }
        });
        // A seek is sent only when the drag ends, not on each value change, and the timer leaves
        // the value alone while isSeeking is set.
        seekBar.addOnSliderTouchListener(new Slider.OnSliderTouchListener() {
            @Override
            public void onStartTrackingTouch(Slider slider) {
                isSeeking = true;
            }

            @Override
            public void onStopTrackingTouch(Slider slider) {
                isSeeking = false;
                // The slider value is turned back into a position. A value of 250 on a 240000
                // duration seeks to (250 / 1000) * 240000 = 60000, and the float result is cast to
                // int.
                mainService.seek((int) ((slider.getValue() / 1000f) * mainService.getTrackDuration()));
            }
        });

        //swipe layout detection_____________________________________________

        lowBottomLayout.setOnTouchListener(new View.OnTouchListener() {
            // Sorts a finger lift by the larger of the horizontal and vertical movement. More than
            // 100 px either way counts as a swipe, less than 60 px as a tap that opens the player,
            // and 60 to 100 px does nothing. For example, deltaX 80 with deltaY 10 is horizontal
            // but neither a swipe nor a tap.
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN: {
                        touchDownX = event.getX();
                        touchDownY = event.getY();
                        break;
                    }
                    case MotionEvent.ACTION_UP: {
                        touchUpX = event.getX();
                        touchUpY = event.getY();

                        float deltaX = touchUpX - touchDownX;
                        float deltaY = touchUpY - touchDownY;

                        //HORIZONTAL SCROLL
                        if (Math.abs(deltaX) > Math.abs(deltaY)) {
                            if (deltaX > 100) { //left to right
                                onSwipeRight();
                            } else if (deltaX < -100) { //right to left
                                onSwipeLeft();
                            } else {
                                if (Math.abs(deltaX) < 60) {
                                    bottomClicked(null); //touch
                                }
                            }
                        }

                        //VERTICAL SCROLL
                        else if (Math.abs(deltaY) > Math.abs(deltaX)) {
                            if (deltaY > 100) { //top to down
                                onSwipeDown();
                            } else if (deltaY < -100) { //down to top
                                onSwipeUp();
                            } else {
                                if (Math.abs(deltaY) < 60) {
                                    bottomClicked(null); //touch
                                }
                            }
                        } else if (Math.abs(deltaY) == Math.abs(deltaX)) {
                            // Equal movement on both axes, including no movement at all, counts as
                            // a tap.
                            bottomClicked(null); //touch
                        }
                    }
                }
                // Returning false leaves the event to the view's own handling instead of consuming
                // it here.
                return false;
            }

        });

        //long click on playlists listener_____________________________________________

        playlistsListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            // The size check keeps a long click on the empty adapter's placeholder row from
            // reading a playlist name. Returning true consumes the long click.
            public boolean onItemLongClick(AdapterView parent, View view, int position, long id) {
                if (playlists.size() > 0) {
                    startMultiSelect(((SongViewHolder)view.getTag()).playlistName);
                }
                return true;
            }

        });
        // Same as the list's long-click handler, for the grid layout.
        playlistsGridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            public boolean onItemLongClick(AdapterView parent, View view, int position, long id) {
                if (playlists.size() > 0) {
                    startMultiSelect(((SongViewHolder)view.getTag()).playlistName);
                }
                return true;
            }

        });

        //start time update timer_____________________________________________

        mainTimer = new Timer();
        mainHandler = new Handler();
        // The task runs on the Timer's background thread and posts its work to mainHandler, so the
        // view updates happen on the main thread. Each tick makes three separate checks in their
        // own try blocks, so a failure in one does not stop the others.
        mainTimerTask = new TimerTask() {
            public void run() {
                mainHandler.post(new Runnable() {
                    public void run() {
                        try {
                            // The icon changes only when the playing state flips: pause_1 is shown
                            // while playing and play_1 while paused.
                            if (isPlaying != mainService.isPlaybackActive()) {
                                isPlaying = mainService.isPlaybackActive();
                                if (isPlaying) {
                                    playPauseButton.setImageResource(R.drawable.pause_1);
                                } else {
                                    playPauseButton.setImageResource(R.drawable.play_1);
                                }
                            }
                        } catch (Exception ignored) {}

                        try {
                            if (!isSeeking) {
                                // Progress is in thousandths of the track: 30000 ms into a 120000
                                // ms track gives 30000 * 1000 / 120000 = 250. A duration of 0
                                // makes the integer division throw, and the catch leaves the
                                // slider unchanged.
                                long progress = (mainService.getPosition() * 1000) / mainService.getTrackDuration();
                                seekBar.setValue(progress);
                            }
                        } catch (Exception ignored) {}

                        //refresh screen after song changed
                        try {
                            // Track details and list rows are refreshed only when the track id
                            // changes, not on every tick.
                            if (lastSongId != mainService.getCurrentTrackId()) {
                                lastSongId = mainService.getCurrentTrackId();

                                songNameText.setText(mainService.getCurrentTrackTitle());
                                artistNameText.setText(mainService.getArtistName());
                                albumArtImage.setImageBitmap(mainService.getAlbumArtBitmap(getApplicationContext()));

                                playlistsAdapter.notifyDataSetChanged();
                            }
                        } catch (Exception ignored) {}
                    }
                });
            }
        };
        // The first tick comes after 100 ms and then one every 200 ms, until onDestroy cancels
        // mainTimer.
        mainTimer.schedule(mainTimerTask, 100, 200);
    }

    @Override
    public void onDestroy() {

        //cancel timer & unbind services and listener_____________________________________________

        try {
            // The listener is removed before unbinding so the service stops calling back into this
            // instance. Each service is unbound on its own, whether or not it is connected.
            if (mainServiceBound) {
                mainService.removeListener(this);
            }
        } catch (Exception ignored) {}
        try {
            unbindService(mainServiceConnection);
        } catch (Exception ignored) {}
        mainServiceBound = false;
        try {
            unbindService(preferencesServiceConnection);
        } catch (Exception ignored) {}
        preferencesServiceBound = false;
        try {
            mainTimer.cancel();
        } catch (Exception ignored) {}
        try {
            sleepTimerTimer.cancel();
        } catch (Exception ignored) {}

        super.onDestroy();
    }

    /**
     * setIntent makes getIntent return the newest intent. restoreScrollPosition therefore reads
     * the extras of an intent delivered to this running instance, for example one started with
     * FLAG_ACTIVITY_REORDER_TO_FRONT.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        try {
            setIntent(intent);
        } catch (Exception ignored) {}
        super.onNewIntent(intent);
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
    public void onPause() {
        super.onPause();
    }

    /**
     * While MainService is not bound, this starts the binding chain: PreferencesService is started
     * and bound, and its connection callback then binds MainService. applyPreferences runs on
     * every resume. restoreScrollPosition runs here only once MainService is bound, since it calls
     * the service; before that, the connection callback makes the call instead.
     */
    @Override
    public void onResume() {
        try {
            if (!mainServiceBound) {
                preferencesServiceIntent = new Intent(this, PreferencesService.class);
                startForegroundService(preferencesServiceIntent);
                bindService(preferencesServiceIntent, preferencesServiceConnection, Context.BIND_AUTO_CREATE);
            }
        } catch (Exception ignored) {}

        applyPreferences();
        if (mainServiceBound) {
            restoreScrollPosition();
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
     * Opens the playlists list settings only when there is at least one playlist and the pager
     * shows page 0; with no playlists, a toast says the list is empty. Before reloadPlaylists has
     * run, playlists is null, and the catch turns the click into a no-op.
     */
    public void listOptionsButtonClicked(View view) {
        try {
            if (playlists.size() != 0) {
                if (viewPager.getCurrentItem() == 0) {
                    openListSettings();
                }
            } else {
                mainService.showToast(getApplicationContext(), getString(R.string.empty_list), Toast.LENGTH_SHORT);
            }
        } catch (Exception ignored) {}
    }

    public void lyricsButtonClicked(View view) {
        try {
            Intent intent = new Intent(getApplicationContext(), ActivityLyricsOnline.class);
            startActivity(intent);
        } catch (Exception ignored) {}
    }

    /**
     * Shows the main menu as a dialog. Each row runs the same handler as the matching popup entry
     * and then closes the dialog. Unlike menuButtonPopupClicked, this dialog has no sleep timer
     * row.
     */
    public void menuButtonClicked(View view) {
        try {
            LinearLayout dialogView = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.layout_dialog_menu_main, null);
            LinearLayout sort = dialogView.findViewById(R.id.sort);
            LinearLayout viewAs = dialogView.findViewById(R.id.view_as);
            LinearLayout listOptions = dialogView.findViewById(R.id.list_options);
            LinearLayout refresh = dialogView.findViewById(R.id.refresh);
            LinearLayout equalizer = dialogView.findViewById(R.id.equalizer);
            LinearLayout search = dialogView.findViewById(R.id.search);
            LinearLayout queue = dialogView.findViewById(R.id.queue);
            LinearLayout settings = dialogView.findViewById(R.id.settings);
            LinearLayout exit = dialogView.findViewById(R.id.quit);

            sort.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    sortButtonClicked(null);
                    mainMenuDialog.cancel();
                }
            });

            viewAs.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    viewAsButtonClicked(null);
                    mainMenuDialog.cancel();
                }
            });

            listOptions.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listOptionsButtonClicked(null);
                    mainMenuDialog.cancel();
                }
            });

            refresh.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    refreshButtonClicked(null);
                    mainMenuDialog.cancel();
                }
            });

            equalizer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    eqButtonClicked(null);
                    mainMenuDialog.cancel();
                }
            });

            search.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    searchButtonClicked(null);
                    mainMenuDialog.cancel();
                }
            });

            queue.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    queueButtonClicked(null);
                    mainMenuDialog.cancel();
                }
            });

            settings.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    settingsButtonClicked(null);
                    mainMenuDialog.cancel();
                }
            });

            exit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    exitButtonClicked(null);
                    mainMenuDialog.cancel();
                }
            });

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setView(dialogView);

            // Assigned from show. The row listeners read it only when tapped, which is after this
            // assignment.
            mainMenuDialog = builder.show();
        } catch (Exception ignored) {}
    }

    /**
     * Shows the same actions as a popup anchored at the clicked view, plus a sleep timer entry.
     * Unknown item ids are ignored, and the click is reported as handled.
     */
    public void menuButtonPopupClicked(View view) {
        try {
            PopupMenu popup = new PopupMenu(this, view);
            MenuInflater inflater = getMenuInflater();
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
                    } catch (Exception ignored) {}
                    return true;
                }
            });
        } catch (Exception ignored) {}
    }

    /**
     * Skips to the next track; before MainService binds, the call throws and nothing happens.
     */
    public void nextButtonClicked(View view) {
        try {
            mainService.playNext();
        } catch (Exception ignored) {}
    }

    /**
     * Opens the player screen. FLAG_ACTIVITY_REORDER_TO_FRONT brings an existing player instance
     * to the front instead of stacking a new one.
     */
    public void openPlayer() {
        try {
            Intent intent = new Intent(getApplicationContext(), ActivityPlayer.class);
            try {
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            } catch (Exception ignored) {}
            startActivity(intent);
        } catch (Exception ignored) {}
    }

    /**
     * Called by MainService through the listener; this screen closes in response.
     */
    @Override
    public void onShuffleChanged(boolean enabled) {
        finish();
    }

    /**
     * Builds the per-playlist dialog menu for the row whose SongViewHolder tag carries the
     * playlist name. The name is captured once, and each action fetches the playlist's songs from
     * the service again when tapped. Every action except open, rename and delete first checks for
     * an empty playlist and shows a toast instead, and each action closes the dialog afterwards.
     */
    public void openPlaylistMenu(View view) {
        try {
            String playlistName = ((SongViewHolder) view.getTag()).playlistName;

            LinearLayout dialogView = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.layout_dialog_menu_playlist, null);
            LinearLayout play = dialogView.findViewById(R.id.play);
            LinearLayout open = dialogView.findViewById(R.id.open);
            LinearLayout enqueueNext = dialogView.findViewById(R.id.enqueue_next);
            LinearLayout enqueueLast = dialogView.findViewById(R.id.enqueue_last);
            LinearLayout addToPlaylist = dialogView.findViewById(R.id.add_to_playlist);
            LinearLayout rename = dialogView.findViewById(R.id.rename);
            LinearLayout share = dialogView.findViewById(R.id.share);
            LinearLayout delete = dialogView.findViewById(R.id.delete);

            play.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mainService.getPlaylistSongs(playlistName).size() == 0) {
                        try {
                            mainService.showToast(getApplicationContext(), getString(R.string.empty_list), Toast.LENGTH_SHORT);
                        } catch (Exception ignored) {}
                    } else {
                        // Before switching source, the play state is reset to 0 in two cases: when
                        // getRepeatMode() is 1 or 4, or when isCancelShuffleOnPlayCategory() is true and the
                        // index is 3. The first song starts playing, and then the whole playlist
                        // becomes the play source.
                        if (mainService.getRepeatMode() == 1 || mainService.getRepeatMode() == 4) {
                            mainService.setRepeatMode(0);
                        }
                        if (mainService.isCancelShuffleOnPlayCategory() && mainService.getRepeatMode() == 3) {
                            mainService.setRepeatMode(0);
                        }
                        mainService.playTrackNow(((Song) mainService.getPlaylistSongs(playlistName).get(0)).getId());
                        mainService.setPlaylistSource(mainService.toIdArray(mainService.getPlaylistSongs(playlistName)), playlistName, getString(R.string.playlist), false, false);
                        try {
                            mainService.showToast(getApplicationContext(), getString(R.string.playing_this_playlist), Toast.LENGTH_SHORT);
                        } catch (Exception ignored) {}
                    }
                    playlistMenuDialog.cancel();
                }
            });

            open.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Passes the row view, not the dialog view, because playlistClicked reads the
                    // playlist name from that view's tag.
                    playlistClicked(view);
                    playlistMenuDialog.cancel();
                }
            });

            enqueueNext.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mainService.getPlaylistSongs(playlistName).size() == 0) {
                        try {
                            mainService.showToast(getApplicationContext(), getString(R.string.empty_list), Toast.LENGTH_SHORT);
                        } catch (Exception ignored) {}
                    } else {
                        // The queue calls take the result of toIdArray. Add-to-playlist and share
                        // take the list from songsToIds, and sharePlaylistSongs casts its elements
                        // to Long.
                        mainService.addAllToQueueNext(mainService.toIdArray(mainService.getPlaylistSongs(playlistName)));
                    }
                    playlistMenuDialog.cancel();
                }
            });

            enqueueLast.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mainService.getPlaylistSongs(playlistName).size() == 0) {
                        try {
                            mainService.showToast(getApplicationContext(), getString(R.string.empty_list), Toast.LENGTH_SHORT);
                        } catch (Exception ignored) {}
                    } else {
                        mainService.enqueueAllLast(mainService.toIdArray(mainService.getPlaylistSongs(playlistName)));
                    }
                    playlistMenuDialog.cancel();
                }
            });

            addToPlaylist.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mainService.getPlaylistSongs(playlistName).size() == 0) {
                        try {
                            mainService.showToast(getApplicationContext(), getString(R.string.empty_list), Toast.LENGTH_SHORT);
                        } catch (Exception ignored) {}
                    } else {
                        showAddToPlaylistMenu(mainService.songsToIds(mainService.getPlaylistSongs(playlistName)), view);
                    }
                    playlistMenuDialog.cancel();
                }
            });

            rename.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The rename dialog is opened first, and then this menu is closed.
                    showRenamePlaylistDialog(playlistName);
                    playlistMenuDialog.cancel();
                }
            });

            share.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mainService.getPlaylistSongs(playlistName).size() == 0) {
                        try {
                            mainService.showToast(getApplicationContext(), getString(R.string.empty_list), Toast.LENGTH_SHORT);
                        } catch (Exception ignored) {}
                    } else {
                        sharePlaylistSongs(mainService.songsToIds(mainService.getPlaylistSongs(playlistName)));
                    }
                    playlistMenuDialog.cancel();
                }
            });

            delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Deleting takes a second confirmation in showDeletePlaylistDialog; this row
                    // only opens that dialog.
                    showDeletePlaylistDialog(playlistName);
                    playlistMenuDialog.cancel();
                }
            });

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setView(dialogView);
            playlistMenuDialog = builder.show();
        } catch (Exception ignored) {}
    }

    /**
     * Popup version of openPlaylistMenu with matching actions under different ids: play_next maps
     * to addAllToQueueNext and add_to_queue maps to enqueueAllLast. Each branch has its own try
     * block, and the popup closes itself after a selection.
     */
    public void openPlaylistPopupMenu(View view) {
        try {
            PopupMenu popup = new PopupMenu(this, view);
            MenuInflater inflater = getMenuInflater();
            inflater.inflate(R.menu.menu_playlist, popup.getMenu());
            popup.show();
            // The name is read, and the listener set, after show. This works because item clicks
            // arrive later on the main thread.
            String playlistName = ((SongViewHolder) view.getTag()).playlistName;
            popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                public boolean onMenuItemClick(MenuItem item) {
                    try {
                        if (item.getItemId() == R.id.play) {
                            try {
                                if (mainService.getPlaylistSongs(playlistName).size() == 0) {
                                    try {
                                        mainService.showToast(getApplicationContext(), getString(R.string.empty_list), Toast.LENGTH_SHORT);
                                    } catch (Exception ignored) {}
                                } else {
                                    if (mainService.getRepeatMode() == 1 || mainService.getRepeatMode() == 4) {
                                        mainService.setRepeatMode(0);
                                    }
                                    if (mainService.isCancelShuffleOnPlayCategory() && mainService.getRepeatMode() == 3) {
                                        mainService.setRepeatMode(0);
                                    }
                                    mainService.playTrackNow(((Song) mainService.getPlaylistSongs(playlistName).get(0)).getId());
                                    mainService.setPlaylistSource(mainService.toIdArray(mainService.getPlaylistSongs(playlistName)), playlistName, getString(R.string.playlist), false, false);
                                    try {
                                        mainService.showToast(getApplicationContext(), getString(R.string.playing_this_playlist), Toast.LENGTH_SHORT);
                                    } catch (Exception ignored) {}
                                }
                            } catch (Exception ignored) {}
                        } else if (item.getItemId() == R.id.open) {
                            playlistClicked(view);
                        } else if (item.getItemId() == R.id.play_next) {
                            try {
                                if (mainService.getPlaylistSongs(playlistName).size() == 0) {
                                    try {
                                        mainService.showToast(getApplicationContext(), getString(R.string.empty_list), Toast.LENGTH_SHORT);
                                    } catch (Exception ignored) {}
                                } else {
                                    mainService.addAllToQueueNext(mainService.toIdArray(mainService.getPlaylistSongs(playlistName)));
                                }
                            } catch (Exception ignored) {}
                        } else if (item.getItemId() == R.id.add_to_queue) {
                            try {
                                if (mainService.getPlaylistSongs(playlistName).size() == 0) {
                                    try {
                                        mainService.showToast(getApplicationContext(), getString(R.string.empty_list), Toast.LENGTH_SHORT);
                                    } catch (Exception ignored) {}
                                } else {
                                    mainService.enqueueAllLast(mainService.toIdArray(mainService.getPlaylistSongs(playlistName)));
                                }
                            } catch (Exception ignored) {}
                        } else if (item.getItemId() == R.id.add_to_playlist) {
                            try {
                                if (mainService.getPlaylistSongs(playlistName).size() == 0) {
                                    try {
                                        mainService.showToast(getApplicationContext(), getString(R.string.empty_list), Toast.LENGTH_SHORT);
                                    } catch (Exception ignored) {}
                                } else {
                                    showAddToPlaylistMenu(mainService.songsToIds(mainService.getPlaylistSongs(playlistName)), view);
                                }
                            } catch (Exception ignored) {}
                        } else if (item.getItemId() == R.id.share) {
                            try {
                                if (mainService.getPlaylistSongs(playlistName).size() == 0) {
                                    try {
                                        mainService.showToast(getApplicationContext(), getString(R.string.empty_list), Toast.LENGTH_SHORT);
                                    } catch (Exception ignored) {}
                                } else {
                                    sharePlaylistSongs(mainService.songsToIds(mainService.getPlaylistSongs(playlistName)));
                                }
                            } catch (Exception ignored) {}
                        } else if (item.getItemId() == R.id.rename) {
                            showRenamePlaylistDialog(playlistName);
                        } else if (item.getItemId() == R.id.delete) {
                            showDeletePlaylistDialog(playlistName);
                        }
                    } catch (Exception ignored) {}
                    return true;
                }
            });
        } catch (Exception ignored) {}
    }

    /**
     * Chooses the action from isPlaying, the timer's last reading, instead of asking the service
     * again.
     */
    public void playPauseButtonClicked(View view) {
        try {
            if (isPlaying) {
                mainService.pausePlayback();
            } else {
                mainService.resumePlayback();
            }
        } catch (Exception ignored) {}
    }

    /**
     * Opens the songs screen for the tapped playlist and passes its name in the "playlist_name"
     * extra. FLAG_ACTIVITY_REORDER_TO_FRONT reuses an existing instance of that screen.
     */
    public void playlistClicked(View view) {
        try {
            String playlistName = ((SongViewHolder) view.getTag()).playlistName;
            Intent intent = new Intent(getApplicationContext(), ActivityPlaylistSongs.class);
            intent.putExtra("playlist_name", playlistName);
            try {
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            } catch (Exception ignored) {}
            startActivity(intent);
        } catch (Exception ignored) {}
    }

    /**
     * Plays the playlist straight from its row image: the first song starts and the playlist
     * becomes the play source. Repeat mode is left as it is here. An empty playlist makes get(0)
     * throw, and the catch drops the tap without a toast.
     */
    public void playlistsListImageClicked(View view) {
        try {
            String playlistName = ((SongViewHolder) view.getTag()).playlistName;
            mainService.playTrackNow(((Song) mainService.getPlaylistSongs(playlistName).get(0)).getId());
            mainService.setPlaylistSource(mainService.toIdArray(mainService.getPlaylistSongs(playlistName)), playlistName, getString(R.string.playlist), false, false);
            mainService.showToast(getApplicationContext(), getString(R.string.playing_this_playlist), Toast.LENGTH_SHORT);
        } catch (Exception ignored) {}
    }

    public void prevButtonClicked(View view) {
        try {
            mainService.playPrevious();
        } catch (Exception ignored) {}
    }

    /**
     * Sort callbacks need no work here, because the sort dialog rebuilds the list directly after
     * saving the order.
     */
    @Override
    public void onSortChanged(String newTag) {

    }

    public void queueButtonClicked(View view) {
        try {
            Intent intent = new Intent(getApplicationContext(), ActivityPlayingQueue.class);
            startActivity(intent);
        } catch (Exception ignored) {}
    }

    /**
     * Re-applies the visibility of the header and bottom-bar parts from the service's display
     * flags.
     */
    @Override
    public void onLoopChanged(boolean enabled) {
        updateViewVisibility();
    }

    /**
     * Asks the service to reload the library and covers the screen with the non-cancelable loading
     * dialog, which onRepeatChanged later closes.
     */
    public void refreshButtonClicked(View view) {
        try {
            mainService.reloadLibrary();
            showLoadingDialog();
        } catch (Exception ignored) {}
    }

    /**
     * Rebuilds the list, applies any pending scroll position from the intent and closes the
     * loading dialog that refreshButtonClicked or the connection callback may have shown.
     */
    @Override
    public void onRepeatChanged(boolean enabled) {
        reloadPlaylists();
        restoreScrollPosition();
        dismissLoadingDialog();
    }

    public void favoritesListButtonClicked(View view) {
        try {
            Intent intent = new Intent(getApplicationContext(), ActivityFavoriteSongs.class);
            startActivity(intent);
        } catch (Exception ignored) {}
    }

    /**
     * Rebuilds the playlist list and adapters from MainService while keeping the scroll position.
     * It saves both view states, copies getSortedPlaylists into a new list, sorts by name, sorts
     * again by the saved order, sets the adapters, restores the states and finally replaces the
     * pager adapter so that createPage chooses between list and grid again.
     */
    public void reloadPlaylists() {

        //save scroll position_____________________________________________

        try {
            // The states are saved first because setting a new adapter resets a list's or grid's
            // scroll position.
            listViewState = playlistsListView.onSaveInstanceState();
            gridViewState = playlistsGridView.onSaveInstanceState();
        } catch (Exception ignored) {}

        //reload playlists_____________________________________________

        try {

            // A new list is made each time, so the old adapter keeps its own list until it is
            // replaced below.
            playlists = new ArrayList<>();
            playlists.addAll(mainService.getSortedPlaylists());

            //sort
            Collections.sort(playlists, new Comparator() {
                // Names are compared in upper case, so "rock" and "Rock" compare equal and keep
                // their order from the service. This sort runs for every order, so it decides ties
                // for the sorts below.
                public int compareByName(Playlist2 aItem1, Playlist2 aItem2) {
                    return (aItem1.getName().toUpperCase().compareTo(aItem2.getName().toUpperCase()));
                }

                public int compare(Object aItem1, Object aItem2) {
                    return compareByName((Playlist2) aItem1, (Playlist2) aItem2);
                }
            });
            // Collections.sort is stable, so sorting again by duration or track count keeps the
            // name order among equal values. For example, with tracks_count, A(5), b(3) and c(3)
            // sorted by name and then by count give b, c, A. The order "name", or any value not
            // listed here, leaves the name sort as the result.
            String sortOrder = mainService.getSortPlaylists();
            if (sortOrder.equals("name_inverse")) {
                Collections.sort(playlists, new Comparator() {
                    public int compareByNameInverse(Playlist2 aItem1, Playlist2 aItem2) {
                        return (aItem2.getName().toUpperCase().compareTo(aItem1.getName().toUpperCase()));
                    }

                    public int compare(Object aItem1, Object aItem2) {
                        return compareByNameInverse((Playlist2) aItem1, (Playlist2) aItem2);
                    }
                });
            } else if (sortOrder.equals("duration")) {
                // Orders playlists from shortest to longest total duration; duration_inverse swaps
                // the two operands to get the reverse.
                Collections.sort(playlists, new Comparator() {
                    public int compareByDuration(Playlist2 aItem1, Playlist2 aItem2) {
                        long durationUpThreshold = aItem1.getTotalDuration();
                        long durationUpStart = aItem2.getTotalDuration();
                        return (int) (durationUpThreshold - durationUpStart);
                    }

                    public int compare(Object aItem1, Object aItem2) {
                        return compareByDuration((Playlist2) aItem1, (Playlist2) aItem2);
                    }
                });
            } else if (sortOrder.equals("duration_inverse")) {
                Collections.sort(playlists, new Comparator() {
                    public int compareByDurationInverse(Playlist2 aItem1, Playlist2 aItem2) {
                        long durationUpThreshold = aItem1.getTotalDuration();
                        long durationUpStart = aItem2.getTotalDuration();
                        return (int) (durationUpStart - durationUpThreshold);
                    }

                    public int compare(Object aItem1, Object aItem2) {
                        return compareByDurationInverse((Playlist2) aItem1, (Playlist2) aItem2);
                    }
                });
            } else if (sortOrder.equals("tracks_count")) {
                // Orders playlists by getSongCount from fewest to most; tracks_count_inverse swaps
                // the operands.
                Collections.sort(playlists, new Comparator() {
                    public int compareByTracksCount(Playlist2 aItem1, Playlist2 aItem2) {
                        return (aItem1.getSongCount() - aItem2.getSongCount());
                    }

                    public int compare(Object aItem1, Object aItem2) {
                        return compareByTracksCount((Playlist2) aItem1, (Playlist2) aItem2);
                    }
                });
            } else if (sortOrder.equals("tracks_count_inverse")) {
                Collections.sort(playlists, new Comparator() {
                    public int compareByTracksCountInverse(Playlist2 aItem1, Playlist2 aItem2) {
                        return (aItem2.getSongCount() - aItem1.getSongCount());
                    }

                    public int compare(Object aItem1, Object aItem2) {
                        return compareByTracksCountInverse((Playlist2) aItem1, (Playlist2) aItem2);
                    }
                });
            }
        } catch (Exception ignored) {}

        //update views_____________________________________________

        try {
            // The adapter receives the list type and display flags when it is built, so changes to
            // those settings show only after the next reloadPlaylists.
            playlistsAdapter = new PlaylistAdapter(this, playlists, mainService.getPlaylistsListType(), preferencesService.getPlaylistsDisplaySettings(), mainService.isReadEmbeddedAlbumArts(), mainService.isJAudioTagger(), mainService.isReadAlbumArtsFromFilePaths(), mainService.isLoadAlbumArtsInLists(), mainService.isExtraSpacingInListMenu());
            // A one-element list holding an empty string gives the empty adapter a single row to
            // show.
            emptyAdapter = new SearchEmptyListAdapter(this, new ArrayList<>(Collections.singleton("")));

            // Both views get the same adapter, and only the one the pager attaches is on screen.
            playlistsListView.setAdapter(playlists.size() > 0 ? playlistsAdapter : emptyAdapter);
            playlistsGridView.setAdapter(playlists.size() > 0 ? playlistsAdapter : emptyAdapter);
        } catch (Exception ignored) {}

        //restore scroll position_____________________________________________

        try {
            // Restored after setAdapter, so the saved position is not lost when the adapter is
            // replaced.
            playlistsListView.onRestoreInstanceState(listViewState);
            playlistsGridView.onRestoreInstanceState(gridViewState);
        } catch (Exception ignored) {}

        //update playlists pager (view pager)_____________________________________________

        pagerAdapter = new PlaylistsPagerAdapter(1, new String[]{getString(R.string.playlists)});
        // Setting a new adapter makes the ViewPager destroy the old page and create the new one.
        // destroyItem detaches the shared view before createPage's choice is added again.
        viewPager.setAdapter(pagerAdapter);
    }

    /**
     * Applies a scroll position passed in the intent extras: "tmp1" is the first visible position
     * and "tmp2" the top offset in pixels, the same keys that startMultiSelect writes. The extras
     * are removed right after they are read, so a later resume or reload does not jump again.
     */
    public void restoreScrollPosition() {
        try {
            int index1 = getIntent().getIntExtra("tmp1", -1);
            int index2 = getIntent().getIntExtra("tmp2", -1);
            // The presence of "tmp2" is checked instead of comparing with a default, because -1 is
            // a valid pixel offset.
            boolean hasOffset = getIntent().hasExtra("tmp2");
            getIntent().getParcelableExtra("tmp5");

            //remove old values_____________________________________________

            getIntent().removeExtra("tmp1");
            getIntent().removeExtra("tmp2");
            getIntent().removeExtra("tmp5");
            getIntent().removeExtra("intent_extra");

            // For example, tmp1 12 and tmp2 -40 place item 12 40 px above the top of the list. The
            // grid, list type 4, only selects item 12 and ignores the offset.
            if (index1 != -1 && hasOffset) {
                if (mainService.getPlaylistsListType() == 4) {
                    playlistsGridView.setSelection(index1);
                } else {
                    playlistsListView.setSelectionFromTop(index1, index2);
                }
            }
        } catch (Exception ignored) {}
    }

    /**
     * Stores the order string in MainService. The sort dialog calls reloadPlaylists afterwards to
     * apply it.
     */
    public void saveSortOrder(String which) {
        try {
            mainService.setSortPlaylists(which);
        } catch (Exception ignored) {}
    }

    /**
     * Opens search, reusing an existing search screen through FLAG_ACTIVITY_REORDER_TO_FRONT.
     */
    public void searchButtonClicked(View view) {
        try {
            Intent intent = new Intent(getApplicationContext(), ActivitySearch.class);
            try {
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            } catch (Exception ignored) {}
            startActivity(intent);
        } catch (Exception ignored) {}
    }

    public void settingsAlbumArtsButtonClicked(View view) {
        try {
            Intent intent = new Intent(getApplicationContext(), ActivitySettingsAlbumArts.class);
            startActivity(intent);
        } catch (Exception ignored) {}
    }

    public void settingsArtistImagesButtonClicked(View view) {
        try {
            Intent intent = new Intent(getApplicationContext(), ActivitySettingsArtistImages.class);
            startActivity(intent);
        } catch (Exception ignored) {}
    }

    public void settingsAudioAndPlaybackButtonClicked(View view) {
        try {
            Intent intent = new Intent(getApplicationContext(), ActivitySettingsAudioAndPlayback.class);
            startActivity(intent);
        } catch (Exception ignored) {}
    }

    public void settingsBluetoothAndHeadphonesButtonClicked(View view) {
        try {
            Intent intent = new Intent(getApplicationContext(), ActivitySettingsBluetoothAndHeadphones.class);
            startActivity(intent);
        } catch (Exception ignored) {}
    }

    /**
     * Opens the main settings screen and brings an existing instance to the front instead of
     * creating another.
     */
    public void settingsButtonClicked(View view) {
        try {
            Intent intent = new Intent(getApplicationContext(), ActivitySettings.class);
            try {
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            } catch (Exception ignored) {}
            startActivity(intent);
        } catch (Exception ignored) {}
    }

    public void settingsGeneralUIButtonClicked(View view) {
        try {
            Intent intent = new Intent(getApplicationContext(), ActivitySettingsInterfaceGeneral.class);
            startActivity(intent);
        } catch (Exception ignored) {}
    }

    public void settingsLibraryAndDatabaseButtonClicked(View view) {
        try {
            Intent intent = new Intent(getApplicationContext(), ActivitySettingsLibraryAndDatabase.class);
            startActivity(intent);
        } catch (Exception ignored) {}
    }

    public void settingsLyricsButtonClicked(View view) {
        try {
            Intent intent = new Intent(getApplicationContext(), ActivitySettingsLyrics.class);
            startActivity(intent);
        } catch (Exception ignored) {}
    }

    public void settingsMiscellaneousButtonClicked(View view) {
        try {
            Intent intent = new Intent(getApplicationContext(), ActivitySettingsMiscellaneous.class);
            startActivity(intent);
        } catch (Exception ignored) {}
    }

    public void settingsPlaybackTabButtonClicked(View view) {
        try {
            Intent intent = new Intent(getApplicationContext(), ActivitySettingsInterfacePlaybackTab.class);
            startActivity(intent);
        } catch (Exception ignored) {}
    }

    public void settingsTabsAndListsButtonClicked(View view) {
        try {
            Intent intent = new Intent(getApplicationContext(), ActivitySettingsInterfaceTabsAndLists.class);
            startActivity(intent);
        } catch (Exception ignored) {}
    }

    public void settingsTagsButtonClicked(View view) {
        try {
            Intent intent = new Intent(getApplicationContext(), ActivitySettingsTags.class);
            startActivity(intent);
        } catch (Exception ignored) {}
    }

    public void settingsThemesButtonClicked(View view) {
        try {
            Intent intent = new Intent(getApplicationContext(), ActivitySettingsInterfaceThemes.class);
            startActivity(intent);
        } catch (Exception ignored) {}
    }

    /**
     * The values 1 to 4 come from showViewAsDialog, and 4 selects the grid.
     */
    public void setListType(int newType) {
        try {
            // The chosen view type is stored through setPlaylistsListType, and getPlaylistsListType() is read
            // back as the view type elsewhere in this class.
            mainService.setPlaylistsListType(newType);
        } catch (Exception ignored) {}
    }

    public void sharePlaylistSongs(ArrayList selectedIds) {
        try {
            ArrayList uris = new ArrayList();
            for (int i = 0; i < selectedIds.size(); i++) {
                uris.add(ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, ((Long) selectedIds.get(i))));
            }
            Intent shareIntent = new Intent(Intent.ACTION_SEND_MULTIPLE);
            shareIntent.setType("audio/*");
            shareIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
            startActivity(Intent.createChooser(shareIntent, getResources().getString(R.string.share)));
        } catch (Exception ignored) {}
    }

    /**
     * Lists every playlist from getSortedPlaylists below a new-playlist row in a dialog. Tapping a
     * playlist adds the given song ids to it, and the new-playlist row passes the same ids to
     * showNewPlaylistDialog.
     */
    public void showAddToPlaylistMenu(ArrayList songs, View anchor) {
        try {
            LayoutInflater inflater = LayoutInflater.from(this);
            LinearLayout dialogView = (LinearLayout) inflater.inflate(R.layout.layout_dialog_menu_playlists_list, null);
            LinearLayout newPlaylist = dialogView.findViewById(R.id.new_playlist);
            final LinearLayout itemsContainer = dialogView.findViewById(R.id.items_container);

            newPlaylist.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showNewPlaylistDialog(songs);
                    addToPlaylistDialog.cancel();
                }
            });

            // getSortedPlaylists is called again for the loop bound and for each item. The list
            // includes the playlist the songs came from.
            for (int i = 0; i < mainService.getSortedPlaylists().size(); i++) {
                TextView playlistItem = (TextView) inflater.inflate(R.layout.layout_playlist_item_text, dialogView, false);
                LinearLayout newDivider = (LinearLayout) inflater.inflate(R.layout.layout_playlist_item_divider, dialogView, false);
                playlistItem.setText(((Playlist2) mainService.getSortedPlaylists().get(i)).getName());
                // The name is kept in the tag, so the click listener reads its target from the
                // clicked view.
                playlistItem.setTag(((Playlist2) mainService.getSortedPlaylists().get(i)).getName());
                playlistItem.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        addSongsToPlaylist(songs, (String) v.getTag());
                        addToPlaylistDialog.cancel();
                    }
                });
                itemsContainer.addView(playlistItem);
                itemsContainer.addView(newDivider);
            }

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setView(dialogView);
            // Assigned after the items are built; the item listeners read it only when tapped.
            addToPlaylistDialog = builder.show();
        } catch (Exception ignored) {}
    }

    /**
     * Asks for confirmation, then removes the playlist by name through removePlaylist and shows a
     * toast; cancel leaves the playlist in place. This method does not rebuild the list itself.
     */
    public void showDeletePlaylistDialog(String playlistName) {
        try {
            LinearLayout dialogView = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.layout_dialog_delete_playlist, null);

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setView(dialogView);
            builder.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    mainService.removePlaylist(playlistName);

                    try {
                        mainService.showToast(getApplicationContext(), getString(R.string.deleted_successfully), Toast.LENGTH_SHORT);
                    } catch (Exception ignored) {}

                    dialog.cancel();
                }
            });
            builder.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.cancel();
                }
            });

            builder.show();
        } catch (Exception ignored) {}
    }

    /**
     * Shows the loading dialog and stores it for dismissLoadingDialog. Back and outside taps do
     * not close it, so it stays until dismissLoadingDialog runs, which onRepeatChanged does.
     */
    public void showLoadingDialog() {
        try {
            LinearLayout dialogView = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.layout_loading_media_files, null);

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setView(dialogView);
            builder.setCancelable(false);

            loadingDialog = builder.show();
        } catch (Exception ignored) {}
    }

    /**
     * Works like createPlaylistButtonClicked but creates the playlist with the given song ids
     * through createPlaylistWithSongs. It is reached from the new-playlist row of
     * showAddToPlaylistMenu.
     */
    public void showNewPlaylistDialog(ArrayList songIds) {
        try {
            LinearLayout dialogView = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.layout_dialog_create_playlist, null);
            EditText editText = dialogView.findViewById(R.id.edit_text);

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setView(dialogView);
            builder.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    String playlistName = editText.getText().toString().trim();
                    if (!playlistName.isEmpty()) {
                        mainService.createPlaylistWithSongs(songIds, playlistName);
                    } else {
                        try {
                            mainService.showToast(getApplicationContext(), getString(R.string.empty_name), Toast.LENGTH_SHORT);
                        } catch (Exception ignored) {}
                    }
                    dialog.cancel();
                }
            });
            builder.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.cancel();
                }
            });

            builder.show();
        } catch (Exception ignored) {}
    }

    /**
     * Prefills the field with the current name. The trimmed new name goes to renamePlaylist, an
     * empty one only shows a toast, and an unchanged name is passed on as it is.
     */
    public void showRenamePlaylistDialog(String selectedPlaylist) {
        try {
            LinearLayout dialogView = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.layout_dialog_rename_playlist, null);
            EditText editText = dialogView.findViewById(R.id.edit_text);
            editText.setText(selectedPlaylist);

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setView(dialogView);
            builder.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    String newName = editText.getText().toString().trim();
                    if (!newName.isEmpty()) {
                        mainService.renamePlaylist(selectedPlaylist, newName);
                    } else {
                        try {
                            mainService.showToast(getApplicationContext(), getString(R.string.empty_name), Toast.LENGTH_SHORT);
                        } catch (Exception ignored) {}
                    }
                    dialog.cancel();
                }
            });
            builder.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.cancel();
                }
            });

            builder.show();
        } catch (Exception ignored) {}
    }

    /**
     * Shows the remaining sleep time and refreshes it every half second while the dialog is open.
     * OK closes the dialog and stops the refresh. Turn off first calls startSleepTimer(0), the
     * same value the picker dialog sends for off.
     */
    public void showSleepTimerActiveDialog() {
        try {
            LinearLayout dialogView = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.layout_sleep_timer_already_set_dialog, null);
            sleepTimerText = dialogView.findViewById(R.id.sleep_timer_txt_2);

            // In this dialog sleepTimerMinutes holds seconds, not minutes: getSleepTimerRemaining() is
            // divided by 1000. For example, 3725000 gives 3725 s, shown as 01:02:05.
            sleepTimerMinutes = (int) (mainService.getSleepTimerRemaining() / 1000);
            String timeString = String.format(Locale.getDefault(), "%02d:%02d:%02d", TimeUnit.SECONDS.toHours(sleepTimerMinutes), TimeUnit.SECONDS.toMinutes(sleepTimerMinutes) % TimeUnit.HOURS.toMinutes(1), TimeUnit.SECONDS.toSeconds(sleepTimerMinutes) % TimeUnit.MINUTES.toSeconds(1));
            sleepTimerText.setText(timeString);

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setView(dialogView);
            builder.setCancelable(false);
            builder.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    try {
                        if (sleepTimerDialog != null) {
                            // sleepTimerText is set to null before cancelling, so a tick already
                            // posted to the handler finds null and skips the update instead of
                            // writing into the closed dialog.
                            sleepTimerText = null;
                            sleepTimerTimer.cancel();
                            sleepTimerDialog.cancel();
                        }
                    } catch (Exception ignored) {}
                }
            });
            builder.setNegativeButton(getResources().getString(R.string.turn_off), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    try {
                        // Turning the timer off happens before the dialog closes, and it still
                        // runs if the toast call fails.
                        mainService.startSleepTimer(0);
                        try {
                            mainService.showToast(getApplicationContext(), getString(R.string.sleep_timer_is_off), Toast.LENGTH_SHORT);
                        } catch (Exception ignored) {}
                        if (sleepTimerDialog != null) {
                            sleepTimerText = null;
                            sleepTimerTimer.cancel();
                            sleepTimerDialog.cancel();
                        }
                    } catch (Exception ignored) {}
                }
            });
            sleepTimerDialog = builder.show();

            // A new Timer and Handler are made for each dialog. The Handler is created on the main
            // thread, so the posted update runs there.
            sleepTimerTimer = new Timer();
            sleepTimerHandler = new Handler();
            sleepTimerTask = new TimerTask() {
                public void run() {
                    sleepTimerHandler.post(new Runnable() {
                        public void run() {
                            try {
                                // Uses the same h:m:s formatting as the initial text, applied to
                                // the live remaining time.
                                int tmp = (int) (mainService.getSleepTimerRemaining() / 1000);
                                String timeString = String.format(Locale.getDefault(), "%02d:%02d:%02d", TimeUnit.SECONDS.toHours(tmp), TimeUnit.SECONDS.toMinutes(tmp) % TimeUnit.HOURS.toMinutes(1), TimeUnit.SECONDS.toSeconds(tmp) % TimeUnit.MINUTES.toSeconds(1));
                                if (sleepTimerText != null) {
                                    sleepTimerText.setText(timeString);
                                }
                            } catch (Exception ignored) {}
                        }
                    });
                }
            };
            // The remaining time is redrawn every 500 ms after a 50 ms delay. The dialog is not
            // cancelable, so the timer stops through its two buttons or when this screen is destroyed.
            sleepTimerTimer.schedule(sleepTimerTask, 50, 500);
        } catch (Exception ignored) {}
    }

    /**
     * Picks a sleep time in steps of five minutes. The slider starts at 0, which means off, and OK
     * passes the minutes to startSleepTimer in milliseconds. For example, progress 6 gives 30
     * minutes and 30 * 60000 = 1800000 ms, while progress 0 sends 0 and shows the off toast.
     */
    public void showSleepTimerDialog() {
        try {
            LinearLayout dialogView = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.layout_sleep_timer_dialog, null);
            final TextView valueText = dialogView.findViewById(R.id.value_txt);
            // This local seekBar is the dialog's own slider, not the bottom-bar slider field.
            final SeekBar seekBar = dialogView.findViewById(R.id.seek_bar);

            // Reset so that pressing OK without touching the slider turns the timer off instead of
            // reusing a value from an earlier dialog.
            sleepTimerMinutes = 0;
            valueText.setText(getString(R.string.off));

            seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onStartTrackingTouch(SeekBar seek) {

                }

                @Override
                public void onProgressChanged(SeekBar seek, int progress, boolean fromUser) {
                    sleepTimerMinutes = seek.getProgress() * 5;
                    if (sleepTimerMinutes == 0) {
                        valueText.setText(getString(R.string.off));
                    } else {
                        valueText.setText(String.format(Locale.getDefault(), getString(R.string.this_many_minutes), sleepTimerMinutes));
                    }
                }

                @Override
                public void onStopTrackingTouch(SeekBar seek) {
                    // Same calculation as onProgressChanged, so the saved value matches the last
                    // label shown.
                    sleepTimerMinutes = seek.getProgress() * 5;
                    if (sleepTimerMinutes == 0) {
                        valueText.setText(getString(R.string.off));
                    } else {
                        valueText.setText(String.format(Locale.getDefault(), getString(R.string.this_many_minutes), sleepTimerMinutes));
                    }
                }
            });

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setView(dialogView);
            builder.setCancelable(false);
            builder.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    // The 60000L literal keeps the multiplication in long arithmetic.
                    mainService.startSleepTimer(sleepTimerMinutes * 60000L);
                    try {
                        if (sleepTimerMinutes != 0) {
                            mainService.showToast(getApplicationContext(), String.format(Locale.getDefault(), getString(R.string.music_will_stop_after_this_many_minutes), sleepTimerMinutes), Toast.LENGTH_SHORT);
                        } else {
                            mainService.showToast(getApplicationContext(), getString(R.string.sleep_timer_is_off), Toast.LENGTH_SHORT);
                        }
                    } catch (Exception ignored) {}
                    dialog.cancel();
                }
            });
            builder.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.cancel();
                }
            });

            builder.show();
        } catch (Exception ignored) {}
    }

    public void sleepTimerButtonClicked(View view) {
        try {
            // A nonzero getSleepTimerRemaining() is treated as a running timer and opens the countdown
            // dialog instead of the picker.
            if (mainService.getSleepTimerRemaining() != 0) {
                showSleepTimerActiveDialog();
            } else {
                showSleepTimerDialog();
            }
        } catch (Exception ignored) {}
    }

    /**
     * Opens the sort dialog only when there is at least one playlist and page 0 is shown; with no
     * playlists, an empty-list toast appears instead.
     */
    public void sortButtonClicked(View view) {
        try {
            if (playlists.size() != 0) {
                if (viewPager.getCurrentItem() == 0) {
                    showSortDialog();
                }
            } else {
                mainService.showToast(getApplicationContext(), getString(R.string.empty_list), Toast.LENGTH_SHORT);
            }
        } catch (Exception ignored) {}
    }

    /**
     * Checks the radio button for the current order's field, name, duration or track count,
     * whatever its direction. The positive button saves the ascending order and the negative one
     * the descending order, and either way the list is rebuilt. If no button is checked, nothing
     * is saved but the list is still rebuilt.
     */
    public void showSortDialog() {
        try {
            LinearLayout dialogView = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.chooser_sort_playlists, null);
            final RadioGroup radioGroup = dialogView.findViewById(R.id.chooser);
            String sortOrder = mainService.getSortPlaylists();
            // The radio buttons are read at child indexes 0, 2 and 4 of the group, so the layout
            // must keep them at those positions. A view of another type there makes the cast
            // throw, and no dialog appears.
            if (sortOrder.equals("name") || sortOrder.equals("name_inverse")) {
                RadioButton tmp = (RadioButton) radioGroup.getChildAt(0);
                tmp.setChecked(true);
            } else if (sortOrder.equals("duration") || sortOrder.equals("duration_inverse")) {
                RadioButton tmp2 = (RadioButton) radioGroup.getChildAt(2);
                tmp2.setChecked(true);
            } else if (sortOrder.equals("tracks_count") || sortOrder.equals("tracks_count_inverse")) {
                RadioButton tmp3 = (RadioButton) radioGroup.getChildAt(4);
                tmp3.setChecked(true);
            }

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setView(dialogView);
            builder.setCancelable(false);
            builder.setPositiveButton(getResources().getString(R.string.ascending), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    int selectedId = radioGroup.getCheckedRadioButtonId();
                    if (selectedId == R.id.name) {
                        saveSortOrder("name");
                    } else if (selectedId == R.id.duration) {
                        saveSortOrder("duration");
                    } else if (selectedId == R.id.tracks_count) {
                        saveSortOrder("tracks_count");
                    }
                    dialog.cancel();
                    // Runs after the order has been saved, so the rebuild reads the new order from
                    // getSortPlaylists.
                    reloadPlaylists();
                }
            });
            builder.setNegativeButton(getResources().getString(R.string.descending), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    int selectedId = radioGroup.getCheckedRadioButtonId();
                    if (selectedId == R.id.name) {
                        saveSortOrder("name_inverse");
                    } else if (selectedId == R.id.duration) {
                        saveSortOrder("duration_inverse");
                    } else if (selectedId == R.id.tracks_count) {
                        saveSortOrder("tracks_count_inverse");
                    }
                    dialog.cancel();
                    reloadPlaylists();
                }
            });
            builder.show();
        } catch (Exception ignored) {}
    }

    /**
     * Records where the visible list or grid is scrolled and opens the multi-select screen with
     * that position. "tmp1" is the first visible position, "tmp2" the top of the first child in
     * pixels, "tmp5" the saved view state, "tmp3" the long-pressed playlist name and
     * "intent_extra" the string "playlists". With no visible child, getChildAt(0) is null, the
     * call throws and multi-select does not open.
     */
    public void startMultiSelect(String lastSelected) {
        try {
            int index1, index2;
            Parcelable state;
            // List type 4 is the grid, the same test that createPage and restoreScrollPosition
            // use.
            if (mainService.getPlaylistsListType() == 4) {
                index1 = playlistsGridView.getFirstVisiblePosition();
                index2 = playlistsGridView.getChildAt(0).getTop();
                state = playlistsGridView.onSaveInstanceState();
            } else {
                index1 = playlistsListView.getFirstVisiblePosition();
                index2 = playlistsListView.getChildAt(0).getTop();
                state = playlistsListView.onSaveInstanceState();
            }
            Intent intent = new Intent(getApplicationContext(), ActivityMultiSelectPlaylists.class);
            try {
                intent.putExtra("tmp1", index1);
                intent.putExtra("tmp2", index2);
                intent.putExtra("tmp5", state);
                intent.putExtra("tmp3", lastSelected);
                intent.putExtra("intent_extra", "playlists");
            } catch (Exception ignored) {}
            try {
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            } catch (Exception ignored) {}
            startActivity(intent);
        } catch (Exception ignored) {}
    }

    public void themesButtonClicked(View view) {
        try {
            Intent intent = new Intent(getApplicationContext(), ActivitySettingsInterfaceThemes.class);
            startActivity(intent);
        } catch (Exception ignored) {}
    }

    /**
     * Uses the same check as sortButtonClicked, but opens the list type dialog.
     */
    public void viewAsButtonClicked(View view) {
        try {
            if (playlists.size() != 0) {
                if (viewPager.getCurrentItem() == 0) {
                    showViewAsDialog();
                }
            } else {
                mainService.showToast(getApplicationContext(), getString(R.string.empty_list), Toast.LENGTH_SHORT);
            }
        } catch (Exception ignored) {}
    }

    /**
     * Opens the playlists list settings screen and brings an existing instance to the front.
     */
    public void openListSettings() {
        try {
            Intent intent = new Intent(getApplicationContext(), ActivitySettingsListsPlaylists.class);
            try {
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            } catch (Exception ignored) {}
            startActivity(intent);
        } catch (Exception ignored) {}
    }

    /**
     * Checks the radio button for the current list type, mapping types 1 to 4 to children 0, 2, 4
     * and 6. On OK it saves the checked type with setListType before rebuilding. OK is the only
     * button and the dialog cannot be dismissed any other way, so closing it always runs
     * reloadPlaylists.
     */
    public void showViewAsDialog() {
        try {
            LinearLayout dialogView = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.chooser_list_type, null);
            final RadioGroup radioGroup = dialogView.findViewById(R.id.chooser);
            int listType = mainService.getPlaylistsListType();
            if (listType == 1) {
                RadioButton tmp = (RadioButton) radioGroup.getChildAt(0);
                tmp.setChecked(true);
            } else if (listType == 2) {
                RadioButton tmp2 = (RadioButton) radioGroup.getChildAt(2);
                tmp2.setChecked(true);
            } else if (listType == 3) {
                RadioButton tmp3 = (RadioButton) radioGroup.getChildAt(4);
                tmp3.setChecked(true);
            } else if (listType == 4) {
                RadioButton tmp3 = (RadioButton) radioGroup.getChildAt(6);
                tmp3.setChecked(true);
            }
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setView(dialogView);
            builder.setCancelable(false);
            builder.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    int selectedId = radioGroup.getCheckedRadioButtonId();
                    if (selectedId == R.id.list_type_1) {
                        setListType(1);
                    } else if (selectedId == R.id.list_type_2) {
                        setListType(2);
                    } else if (selectedId == R.id.list_type_3) {
                        setListType(3);
                    } else if (selectedId == R.id.list_type_4) {
                        setListType(4);
                    }
                    dialog.cancel();
                    // The rebuild installs a new pager adapter, and that is what switches the page
                    // between list and grid.
                    reloadPlaylists();
                }
            });
            builder.show();
        } catch (Exception ignored) {}
    }

    /**
     * Reads the display flags from the service each time it runs. It is called when MainService
     * connects and from onLoopChanged.
     */
    public void updateViewVisibility() {
        //update views visibility_____________________________________________
        try {
            // With isShowExtendedHeaderBar() on, the extended header and its divider show and the bottom
            // margin hides. With it off, the margin shows and the floating buttons may appear.
            findViewById(R.id.extended_header_bar).setVisibility(mainService.isShowExtendedHeaderBar() ? View.VISIBLE : View.GONE);
            findViewById(R.id.header_2_divider).setVisibility(mainService.isShowExtendedHeaderBar() ? View.VISIBLE : View.GONE);
            findViewById(R.id.header_margin_bottom).setVisibility(mainService.isShowExtendedHeaderBar() ? View.GONE : View.VISIBLE);
            findViewById(R.id.extended_bottom_bar).setVisibility(mainService.isShowExtendedBottomBar() ? View.VISIBLE : View.GONE);
            findViewById(R.id.floating_buttons_container).setVisibility(!mainService.isShowExtendedHeaderBar() && mainService.isShowFloatingButtonsInLists() ? View.VISIBLE : View.GONE);
            // The seek bar and its placeholder need both isShowExtendedBottomBar() and isShowSimpleSeekBar().
            // bottom_1_divider needs isShowExtendedBottomBar() without isShowSimpleSeekBar(), so at most one of the
            // two is visible.
            findViewById(R.id.simple_seek_bar).setVisibility(mainService.isShowExtendedBottomBar() && mainService.isShowSimpleSeekBar() ? View.VISIBLE : View.GONE);
            findViewById(R.id.seek_bar_placeholder).setVisibility(mainService.isShowExtendedBottomBar() && mainService.isShowSimpleSeekBar() ? View.VISIBLE : View.GONE);
            findViewById(R.id.bottom_1_divider).setVisibility(mainService.isShowExtendedBottomBar() && !mainService.isShowSimpleSeekBar() ? View.VISIBLE : View.GONE);
            findViewById(R.id.up_arrow).setVisibility(mainService.isShowBottomBarUpArrow() ? View.VISIBLE : View.GONE);
            // Prev and next share the isShowBottomBarPreviousNextButtons() flag, so they are always shown or hidden
            // together.
            findViewById(R.id.prev).setVisibility(mainService.isShowBottomBarPreviousNextButtons() ? View.VISIBLE : View.GONE);
            findViewById(R.id.next).setVisibility(mainService.isShowBottomBarPreviousNextButtons() ? View.VISIBLE : View.GONE);
            // The bottom container is made visible whatever the flags say.
            findViewById(R.id.bottom).setVisibility(View.VISIBLE);
        } catch (Exception ignored) {}
    }

    //service connections_____________________________________________

    ServiceConnection mainServiceConnection = new ServiceConnection() {
        // Keeps the service from the binder, marks it bound and registers this activity as a
        // listener. It then updates visibility and either shows the loading dialog or builds the
        // list.
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            try {
                MainService.LocalBinder binder = (MainService.LocalBinder) service;
                mainService = binder.getService();
                mainServiceBound = true;
                mainService.addListener(ActivityAllPlaylists.this);
            } catch (Exception ignored) {}

            updateViewVisibility();

            // When isLoading is true, the list is not built here. A non-cancelable loading
            // dialog is shown instead, and it stays until onRepeatChanged reloads the playlists
            // and dismisses it.
            if (mainService.isLoading()) {
                showLoadingDialog();
            } else {
                reloadPlaylists();
                restoreScrollPosition();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            // Runs when the connection to the service is lost. mainService keeps its old
            // reference, so only this flag records the loss, and the next onResume starts a new
            // binding chain.
            mainServiceBound = false;
        }
    };

    /**
     * Each time this connection is made, MainService is started in the foreground and bound, and
     * BIND_AUTO_CREATE creates it if it is not already running.
     */
    ServiceConnection preferencesServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            try {
                PreferencesService.LocalBinder binder = (PreferencesService.LocalBinder) service;
                preferencesService = binder.getService();
                // The main service is only started and bound after the preferences service
                // connects. This ordering ensures preferencesService is set before reloadPlaylists
                // reads getPlaylistsDisplaySettings.
                preferencesServiceBound = true;
            } catch (Exception ignored) {}

            try {
                mainServiceIntent = new Intent(getApplicationContext(), MainService.class);
                startForegroundService(mainServiceIntent);
                bindService(mainServiceIntent, mainServiceConnection, Context.BIND_AUTO_CREATE);
            } catch (Exception ignored) {}
        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            // Only the flag is cleared, and preferencesService keeps its last reference.
            preferencesServiceBound = false;
        }
    };

}
