/*
 * Home screen of the music player: it reads appearance settings from shared preferences, obtains
 * permission to read audio, then starts and binds two foreground services in a chain,
 * PreferencesService first and MainService from that connection's callback. Once MainService is
 * bound, the activity registers itself as its listener, opens the configured start screen, applies
 * the service's visibility flags to the tabs and bottom bar, and hands over any URI it was
 * launched with. A 200 ms timer copies play state, position, title, artist and album art from the
 * service into the bottom bar. Taps, swipes, seek drags and menu choices go back to the service as
 * calls, or start other activities. On each resume it rereads the settings and recreates itself
 * when any of them changed, and most calls that touch mainService sit in try blocks, so anything
 * attempted before the binding completes is dropped.
 */
package renvania.musicplayer;

import android.Manifest;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.SeekBar;
import android.widget.TextView;

import app.model.PlaylistListener;
import app.ui.BaseActivity;
import app.ui.MediaUtils;

import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

import launcher.hooks.LaunchHooks;

import power.amp.musicplayer.pi.audioplayer.R;

import startup.init.ActivityInit;

/**
 * Receives the PlaylistListener callbacks below once onServiceConnected passes it to
 * MainService.addListener; removeListener in onDestroy ends them.
 */
public class ActivityMain extends BaseActivity implements PlaylistListener {

    /**
     * mainService stays null until mainServiceConnection's onServiceConnected assigns it, and
     * mainServiceBound marks that moment; onServiceDisconnected clears the flag but leaves the old
     * reference in place.
     */
    Intent mainServiceIntent;
    MainService mainService;
    boolean mainServiceBound = false;

    /**
     * PreferencesService is bound first and its connection callback is what starts and binds
     * MainService, so a set preferencesService does not imply a set mainService.
     */
    Intent preferencesServiceIntent;
    PreferencesService preferencesService;
    boolean preferencesServiceBound = false;

    /**
     * Both connections are created in the constructor, so they already exist by the time onResume
     * or a permission callback passes them to bindService.
     */
    ServiceConnection mainServiceConnection;
    ServiceConnection preferencesServiceConnection;

    /**
     * Written by the permission checks and callbacks; onResume starts the service chain only while
     * mediaPermissionGranted is true.
     */
    boolean mediaPermissionGranted = false;
    boolean bluetoothPermissionGranted = false;

    /**
     * Each field keeps the last dialog of its kind so it can be cancelled later; the two
     * permission dialogs cancel their previous instance before showing a new one, so they never
     * stack.
     */
    androidx.appcompat.app.AlertDialog mediaPermissionDialog;
    androidx.appcompat.app.AlertDialog bluetoothPermissionDialog;
    androidx.appcompat.app.AlertDialog menuDialog;
    androidx.appcompat.app.AlertDialog sleepTimerDialog;

    /**
     * Shown by refreshButtonClicked and cancelled from onRepeatChanged through
     * dismissLoadingDialog.
     */
    androidx.appcompat.app.AlertDialog loadingDialog;

    /**
     * The "my_settings" file opened in onCreate; prefsEditor is created there as well and reused
     * by the rating dialog to record ratings_given.
     */
    SharedPreferences settingsPrefs;
    SharedPreferences.Editor prefsEditor;

    /**
     * The Timer thread only posts to updateHandler, so the view updates run on the thread that
     * created the Handler, the main thread in onCreate, where views may be touched.
     */
    Timer updateTimer;
    android.os.Handler updateHandler;
    TimerTask updateTask;

    /**
     * Same pattern for the countdown in the active sleep timer dialog; a fresh Timer and Handler
     * are created each time that dialog opens.
     */
    Timer sleepTimer;
    android.os.Handler sleepTimerHandler;
    TimerTask sleepTimerTask;

    /**
     * playing mirrors isPlaybackActive as of the last tick and drives both the play/pause icon and
     * playPauseButtonClicked. lastSongId starts at -2 so the first tick fills in title, artist and
     * art unless the service itself reports -2.
     */
    boolean playing = false;
    long lastSongId = -2;

    LinearLayout rootLayout;
    LinearLayout bottomLayout;
    LinearLayout lowBottom;
    LinearLayout header;

    ImageView playPauseButton;
    ImageView settingsButton;

    ImageView albumArt;
    TextView songNameText;
    TextView artistNameText;

    /**
     * seeking is true while the user drags the slider, which stops the update tick from moving the
     * thumb under the finger.
     */
    HorizontalSeekBar seekBar;
    boolean seeking = false;

    /**
     * appStartCount is the stored launch counter after the increment in onCreate; ratingsGiven
     * comes from the ratings_given preference. Together they decide when onBackPressed shows the
     * rating dialog.
     */
    long appStartCount;
    boolean ratingsGiven = false;
    boolean unusedFlag = false;

    /**
     * Each setting is paired with a last* copy taken in onCreate; applySettings compares the
     * freshly read values against these copies to decide whether to recreate. backgroundIndex is
     * the value MediaUtils.applyAutoTheme returns and indexes backgroundDrawables.
     */
    int theme = 0;
    int lastTheme = 0;
    int backgroundIndex = 0;

    int themeColorLight = 0;
    int lastThemeColorLight = 0;

    int themeColorDark = 0;
    int lastThemeColorDark = 0;

    float dayStartTime;
    float lastDayStartTime;

    float dayEndTime;
    float lastDayEndTime;

    boolean useAmoledInDayNight;
    boolean lastUseAmoledInDayNight;

    int appFont;
    int lastAppFont;

    int appTextSize;
    int lastAppTextSize;

    String language;
    String lastLanguage;

    /**
     * sleepTimerValue holds minutes in the setup dialog but whole seconds in the active-timer
     * dialog. sleepTimerText is the countdown label while that dialog is open and null otherwise,
     * and the countdown runnable checks it before writing.
     */
    int sleepTimerValue = 0;
    TextView sleepTimerText = null;

    /**
     * Coordinates of the last ACTION_DOWN and ACTION_UP on lowBottom, in pixels relative to that
     * view, read by the gesture classifier set up in onCreate.
     */
    float touchDownX = 0.0f;
    float touchUpX = 0.0f;
    float touchDownY = 0.0f;
    float touchUpY = 0.0f;

    /**
     * Minimum travel in pixels for a swipe. A movement shorter than swipeThreshold - 40, that is
     * 60 pixels, counts as a tap, and a movement from 60 to 100 pixels along the dominant axis
     * triggers nothing.
     */
    final int swipeThreshold = 100;

    /**
     * The start_screen preference read in onCreate with default 1; openStartScreen picks the
     * screen from the service's getDefaultTab instead.
     */
    int startScreen = 1;
    int initialStartScreen = 1;

    /**
     * Window backgrounds selected by backgroundIndex in applyWindowTheme; an index outside 0 to 2
     * throws there, the catch absorbs it and the window keeps its current background.
     */
    int[] backgroundDrawables = new int[] {
            R.drawable.z_bk_1,
            R.drawable.z_bk_2,
            R.drawable.z_bk_3
    };

    /**
     * Copies the service's display flags onto views of the home layout. The whole body shares one
     * try block, so while mainService is null the first line throws and nothing changes, and a
     * missing view stops every line after it.
     */
    public void updateViewVisibility() {
        try {

            findViewById(R.id.extended_bottom_bar).setVisibility(mainService.isShowExtendedBottomBar() ? View.VISIBLE : View.GONE);

            // The seek bar and its placeholder are shown only when both flags are true. The
            // divider is shown when the extended bottom bar is on and its seek bar is off, so with
            // the bar on, exactly one of the two is visible.
            findViewById(R.id.simple_seek_bar).setVisibility((mainService.isShowExtendedBottomBar() && mainService.isShowBottomBarSeekBar()) ? View.VISIBLE : View.GONE);
            findViewById(R.id.seek_bar_placeholder).setVisibility((mainService.isShowExtendedBottomBar() && mainService.isShowBottomBarSeekBar()) ? View.VISIBLE : View.GONE);
            findViewById(R.id.bottom_1_divider).setVisibility((mainService.isShowExtendedBottomBar() && !mainService.isShowBottomBarSeekBar()) ? View.VISIBLE : View.GONE);

            findViewById(R.id.up_arrow).setVisibility(mainService.isShowBottomBarUpArrow() ? View.VISIBLE : View.GONE);
            findViewById(R.id.prev).setVisibility(mainService.isShowBottomBarPreviousNextButtons() ? View.VISIBLE : View.GONE);
            findViewById(R.id.next).setVisibility(mainService.isShowBottomBarPreviousNextButtons() ? View.VISIBLE : View.GONE);

            // These three ignore the service flags: the bottom bar and header are always shown and
            // the app icon is always hidden.
            findViewById(R.id.bottom).setVisibility(View.VISIBLE);
            findViewById(R.id.header).setVisibility(View.VISIBLE);
            findViewById(R.id.app_icon).setVisibility(View.GONE);

            // One flag per category tab; a tab whose flag is false is set to GONE, so it takes no
            // space and the remaining tabs close up.
            findViewById(R.id.all_playlists_tab).setVisibility(mainService.isShowPlaylistsCategory() ? View.VISIBLE : View.GONE);
            findViewById(R.id.all_tracks_tab).setVisibility(mainService.isShowAllTracksCategory() ? View.VISIBLE : View.GONE);
            findViewById(R.id.all_artists_tab).setVisibility(mainService.isShowArtistsCategory() ? View.VISIBLE : View.GONE);
            findViewById(R.id.all_albums_tab).setVisibility(mainService.isShowAlbumsCategory() ? View.VISIBLE : View.GONE);
            findViewById(R.id.all_folders_tab).setVisibility(mainService.isShowFoldersCategory() ? View.VISIBLE : View.GONE);
            findViewById(R.id.all_files_tab).setVisibility(mainService.isShowFoldersHierarchyCategory() ? View.VISIBLE : View.GONE);
            findViewById(R.id.all_genres_tab).setVisibility(mainService.isShowGenresCategory() ? View.VISIBLE : View.GONE);
            findViewById(R.id.all_years_tab).setVisibility(mainService.isShowYearsCategory() ? View.VISIBLE : View.GONE);
            findViewById(R.id.all_composers_tab).setVisibility(mainService.isShowComposersCategory() ? View.VISIBLE : View.GONE);
            findViewById(R.id.all_album_artists_tab).setVisibility(mainService.isShowAlbumArtistsCategory() ? View.VISIBLE : View.GONE);
            findViewById(R.id.my_favorites_tab).setVisibility(mainService.isShowMyFavoritesCategory() ? View.VISIBLE : View.GONE);
            findViewById(R.id.recently_added_tab).setVisibility(mainService.isShowRecentlyAddedCategory() ? View.VISIBLE : View.GONE);
            findViewById(R.id.most_played_tab).setVisibility(mainService.isShowMostPlayedCategory() ? View.VISIBLE : View.GONE);
            findViewById(R.id.recently_played_tab).setVisibility(mainService.isShowRecentlyPlayedCategory() ? View.VISIBLE : View.GONE);

            // All fourteen tab icons follow the single isShowCategoryIconsInHomeWindow flag, independently of their
            // tabs.
            findViewById(R.id.playlists_tab_icon).setVisibility(mainService.isShowCategoryIconsInHomeWindow() ? View.VISIBLE : View.GONE);
            findViewById(R.id.tracks_tab_icon).setVisibility(mainService.isShowCategoryIconsInHomeWindow() ? View.VISIBLE : View.GONE);
            findViewById(R.id.artists_tab_icon).setVisibility(mainService.isShowCategoryIconsInHomeWindow() ? View.VISIBLE : View.GONE);
            findViewById(R.id.albums_tab_icon).setVisibility(mainService.isShowCategoryIconsInHomeWindow() ? View.VISIBLE : View.GONE);
            findViewById(R.id.folders_tab_icon).setVisibility(mainService.isShowCategoryIconsInHomeWindow() ? View.VISIBLE : View.GONE);
            findViewById(R.id.files_tab_icon).setVisibility(mainService.isShowCategoryIconsInHomeWindow() ? View.VISIBLE : View.GONE);
            findViewById(R.id.genres_tab_icon).setVisibility(mainService.isShowCategoryIconsInHomeWindow() ? View.VISIBLE : View.GONE);
            findViewById(R.id.years_tab_icon).setVisibility(mainService.isShowCategoryIconsInHomeWindow() ? View.VISIBLE : View.GONE);
            findViewById(R.id.composers_tab_icon).setVisibility(mainService.isShowCategoryIconsInHomeWindow() ? View.VISIBLE : View.GONE);
            findViewById(R.id.album_artists_tab_icon).setVisibility(mainService.isShowCategoryIconsInHomeWindow() ? View.VISIBLE : View.GONE);
            findViewById(R.id.my_favorites_tab_icon).setVisibility(mainService.isShowCategoryIconsInHomeWindow() ? View.VISIBLE : View.GONE);
            findViewById(R.id.recently_added_tab_icon).setVisibility(mainService.isShowCategoryIconsInHomeWindow() ? View.VISIBLE : View.GONE);
            findViewById(R.id.most_played_tab_icon).setVisibility(mainService.isShowCategoryIconsInHomeWindow() ? View.VISIBLE : View.GONE);
            findViewById(R.id.recently_played_tab_icon).setVisibility(mainService.isShowCategoryIconsInHomeWindow() ? View.VISIBLE : View.GONE);

        } catch (Exception e) {

        }
    }

    /**
     * Rereads the appearance settings, repaints the window and recreates only when at least one
     * value differs from its last* copy. Example: raising app_text_size from 100 to 120 on a
     * settings screen makes the next onResume see 120 != 100 and recreate; the new instance's
     * onCreate stores 120 as the last value, so its own onResume finds no difference.
     */
    public void applySettings() {
        try {
            theme = settingsPrefs.getInt("theme", 0);
            themeColorLight = settingsPrefs.getInt("theme_color_light",0);
            themeColorDark = settingsPrefs.getInt("theme_color_dark",0);
            language = settingsPrefs.getString("language","system");
            appFont = settingsPrefs.getInt("app_font",0);
            appTextSize = settingsPrefs.getInt("app_text_size", 100);
            dayStartTime = settingsPrefs.getFloat("day_start_time",8.0f);
            dayEndTime = settingsPrefs.getFloat("day_end_time",20.0f);
            useAmoledInDayNight = settingsPrefs.getBoolean("use_amoled_in_day_night_mode",false);

            // Runs before the change test, so the bar colours and background are reapplied on
            // every call; backgroundIndex is still the value computed in onCreate.
            applyWindowTheme(this);

            // The float times are compared with != on values that both come straight from the
            // stored preferences, so an unchanged setting always compares equal.
            if ((lastTheme != theme) || (lastThemeColorLight != themeColorLight) || (lastAppFont != appFont) || (!lastLanguage.equals(language)) || (lastThemeColorDark != themeColorDark) || (lastDayStartTime != dayStartTime) || (lastAppTextSize != appTextSize) || (lastDayEndTime != dayEndTime) || (lastUseAmoledInDayNight != useAmoledInDayNight) ) {
                lastTheme = theme;
                lastThemeColorLight = themeColorLight;
                lastThemeColorDark = themeColorDark;
                lastDayStartTime = dayStartTime;
                lastDayEndTime = dayEndTime;
                lastUseAmoledInDayNight = useAmoledInDayNight;
                lastAppFont = appFont;
                lastLanguage = language;
                lastAppTextSize = appTextSize;
                // recreate sends the activity back through onCreate, which rereads every
                // preference and applies theme, locale, font and text size before the layout is
                // inflated again; that onCreate also counts as a launch for app_start_times.
                recreate();
            }
        } catch (Exception e) {

        }
    }

    /**
     * Explanation dialog that cannot be dismissed by back or an outside tap, so the user must
     * choose OK, which opens the app's settings page under code 1240, or Cancel, which finishes
     * the activity.
     */
    public void showBluetoothPermissionDialog() {
        try {
            dismissBluetoothPermissionDialog();
            LinearLayout dialogLayout = (LinearLayout) android.view.LayoutInflater.from(this).inflate(R.layout.layout_dialog_grant_bluetooth_permission, null);
            androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(this);
            builder.setView(dialogLayout);
            builder.setCancelable(false);
            builder.setPositiveButton(getResources().getString(R.string.ok), new android.content.DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // When the settings page returns, onActivityResult rechecks BLUETOOTH_CONNECT
                    // under code 1240 and shows this dialog again if it is still missing.
                    openAppSettingsForBluetooth();
                    dialog.cancel();
                }
            });
            builder.setNegativeButton(getResources().getString(R.string.cancel), new android.content.DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                    finish();
                }
            });
            bluetoothPermissionDialog = builder.show();
        } catch (Exception e) {

        }
    }

    /**
     * Media counterpart using code 1238; because Cancel finishes the activity, the user cannot
     * stay on the home screen with the media permission refused.
     */
    public void showMediaPermissionDialog() {
        try {
            dismissMediaPermissionDialog();
            LinearLayout dialogLayout = (LinearLayout) android.view.LayoutInflater.from(this).inflate(R.layout.layout_dialog_grant_media_permission, null);
            androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(this);
            builder.setView(dialogLayout);
            builder.setCancelable(false);
            builder.setPositiveButton(getResources().getString(R.string.ok), new android.content.DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    openAppSettingsForMedia();
                    dialog.cancel();
                }
            });
            builder.setNegativeButton(getResources().getString(R.string.cancel), new android.content.DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                    finish();
                }
            });
            mediaPermissionDialog = builder.show();
        } catch (Exception e) {

        }
    }

    /**
     * First step of the permission chain, called once from onCreate. API 33 and up ask for
     * READ_MEDIA_AUDIO, older releases for READ_EXTERNAL_STORAGE. If the permission is already
     * held, the flag is set and Bluetooth is checked next, and the onResume that follows starts
     * the services; otherwise the system prompt appears and onRequestPermissionsResult continues
     * under code 1234.
     */
    public void requestMediaPermission() {
        try {

            if (android.os.Build.VERSION.SDK_INT >= 33) {
                if (checkSelfPermission(android.Manifest.permission.READ_MEDIA_AUDIO) == PackageManager.PERMISSION_GRANTED) {
                    mediaPermissionGranted = true;

                    requestBluetoothPermission();
                } else {
                    mediaPermissionGranted = false;

                    requestPermissions(new String[]{android.Manifest.permission.READ_MEDIA_AUDIO}, 1234);
                }
            } else {
                if (checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                    mediaPermissionGranted = true;

                    requestBluetoothPermission();
                } else {
                    mediaPermissionGranted = false;

                    requestPermissions(new String[]{android.Manifest.permission.READ_EXTERNAL_STORAGE}, 1234);
                }
            }

        } catch (Exception e) {
            mediaPermissionGranted = true;
        }
    }

    /**
     * Asks for BLUETOOTH_CONNECT only on API 33 and up and only if it is not yet held; the answer
     * arrives in onRequestPermissionsResult under code 1242.
     */
    public void requestBluetoothPermission() {
        try {
            if (android.os.Build.VERSION.SDK_INT >= 33) {
                if (checkSelfPermission(android.Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED) {
                    requestPermissions(new String[]{android.Manifest.permission.BLUETOOTH_CONNECT}, 1242);
                }
            }
        } catch (Exception e) {

        }
    }

    /**
     * Cancels only the dialog stored in the field; when no such dialog was ever shown the field is
     * null and the call does nothing.
     */
    public void dismissMediaPermissionDialog() {
        try {
            if (mediaPermissionDialog != null) {
                mediaPermissionDialog.cancel();
            }
        } catch (Exception e) {

        }
    }

    public void dismissBluetoothPermissionDialog() {
        try {
            if (bluetoothPermissionDialog != null) {
                bluetoothPermissionDialog.cancel();
            }
        } catch (Exception e) {

        }
    }

    /**
     * Opens the system application details page for this package; code 1238 routes the return to
     * the media permission recheck in onActivityResult.
     */
    public void openAppSettingsForMedia() {
        try {
            Intent intent = new Intent();
            intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            intent.setData(Uri.parse("package:" + getPackageName()));
            startActivityForResult(intent, 1238);
        } catch (Exception e) {

        }
    }

    /**
     * Same page as openAppSettingsForMedia; only the request code 1240 differs, which routes the
     * return to the Bluetooth recheck.
     */
    public void openAppSettingsForBluetooth() {
        try {
            Intent intent = new Intent();
            intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            intent.setData(Uri.parse("package:" + getPackageName()));
            startActivityForResult(intent, 1240);
        } catch (Exception e) {

        }
    }

    /**
     * Consumes the launch data exactly once. Replacing the intent with an empty one stops a later
     * onResume from loading the same URI again. isLoading decides between setArtUri and
     * loadTrackFromUri.
     */
    public void handleIntentData() {
        try {
            // Before MainService is bound, mainService is null and the call throws into the catch,
            // so the intent is left in place and its URI is handled on a later call, at the latest
            // from onServiceConnected.
            if (getIntent().getData() != null) {
                Uri uri = getIntent().getData();
                if (mainService.isLoading()) {
                    mainService.setArtUri(uri);
                } else {
                    mainService.loadTrackFromUri(uri);
                }
                setIntent(new Intent());
            }
        } catch (Exception e) {

        }
    }

    @Override
    public void onBackPressed() {
        try {
            // Example: on the tenth launch appStartCount is 10, 10 >= 5 and 10 % 5 == 0, so the
            // rating dialog opens; showRatingDialog raises the in-memory count to 11, so a second
            // back press in the same session falls through. Launches 11 to 14 never show it.
            if (!ratingsGiven && appStartCount >= 5 && (appStartCount % 5) == 0) {
                showRatingDialog();
            } else {
                // In this case the service's quit sequence, closeApp, runs instead of the default back
                // handling. If the service is not bound yet, the call throws and is caught, so the
                // back press has no effect.
                if (mainService.isCloseAppOnBackPress() && !mainService.isPlaybackActive()) {
                    mainService.closeApp();
                } else {
                    // Default back handling of the base activity.
                    super.onBackPressed();
                }
            }
        } catch (Exception e) {

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        LaunchHooks.process(this);
        ActivityInit.attach(this);
        try {
            // All preference reads and the MediaUtils look-and-feel calls run before
            // super.onCreate and setContentView, so whatever they set on this activity is in place
            // before the layout is inflated.
            settingsPrefs = getApplicationContext().getSharedPreferences("my_settings", MODE_PRIVATE);

            startScreen = settingsPrefs.getInt("start_screen", 1);
            initialStartScreen = startScreen;

            // Each last* copy starts equal to its value, so the onResume that follows creation
            // finds no change and does not recreate at once.
            language = settingsPrefs.getString("language","system");
            lastLanguage = language;

            appFont = settingsPrefs.getInt("app_font",0);
            lastAppFont = appFont;

            appTextSize = settingsPrefs.getInt("app_text_size", 100);
            lastAppTextSize = appTextSize;

            theme = settingsPrefs.getInt("theme", 0);
            lastTheme = theme;

            themeColorLight = settingsPrefs.getInt("theme_color_light",0);
            lastThemeColorLight = themeColorLight;

            themeColorDark = settingsPrefs.getInt("theme_color_dark",0);
            lastThemeColorDark = themeColorDark;

            dayStartTime = settingsPrefs.getFloat("day_start_time",8.0f);
            lastDayStartTime = dayStartTime;

            dayEndTime = settingsPrefs.getFloat("day_end_time",20.0f);
            lastDayEndTime = dayEndTime;

            useAmoledInDayNight = settingsPrefs.getBoolean("use_amoled_in_day_night_mode",false);
            lastUseAmoledInDayNight = useAmoledInDayNight;

            // The day start and end hours, default 8.0 and 20.0, go in together with both theme
            // colours and the AMOLED flag; the returned index is used by applyWindowTheme.
            backgroundIndex = MediaUtils.applyAutoTheme(this,theme, dayStartTime,dayEndTime,themeColorLight,themeColorDark,useAmoledInDayNight);

            MediaUtils.setAppLocale(this,language);

            MediaUtils.applyFontStyle(this, appFont);
            MediaUtils.applyTextSizeStyle(this,appTextSize);

            ratingsGiven = settingsPrefs.getBoolean("ratings_given", false);

            // The counter is read, incremented and written back with a synchronous commit on every
            // onCreate. Example: a stored 4 becomes 5 both in memory and in the file.
            appStartCount = settingsPrefs.getLong("app_start_times",0);
            appStartCount++;

            prefsEditor = settingsPrefs.edit();
            prefsEditor.putLong("app_start_times",appStartCount);
            prefsEditor.commit();
        } catch (Exception e) {

        }

        // If any step above threw, the settings not yet read keep their field defaults and the
        // activity is still created.
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);

        rootLayout = findViewById(R.id.root);
        header = findViewById(R.id.header);
        bottomLayout = findViewById(R.id.bottom);
        lowBottom = findViewById(R.id.low_bottom);
        seekBar = findViewById(R.id.simple_seek_bar);

        // Starts the permission chain; when the permission is already held, mediaPermissionGranted
        // is true before onResume runs, and the services get started there.
        requestMediaPermission();

        playPauseButton = findViewById(R.id.play_pause);

        settingsButton = findViewById(R.id.settings_button);

        albumArt = findViewById(R.id.album_art);
        songNameText = findViewById(R.id.song_name);
        artistNameText = findViewById(R.id.artist_name);

        // The submenu appears only when isSettingsButtonLongClickable is true. The long press is always consumed
        // either way, so no click follows it.
        settingsButton.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                try {
                    // While mainService is still null this throws into the catch, so a long press
                    // before binding shows nothing but is still consumed.
                    if (mainService.isSettingsButtonLongClickable()) {
                        android.widget.PopupMenu popupMenu = new android.widget.PopupMenu(ActivityMain.this, v);
                        getMenuInflater().inflate(R.menu.menu_sub_settings, popupMenu.getMenu());
                        popupMenu.show();
                        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                            @Override
                            public boolean onMenuItemClick(MenuItem item) {
                                try {
                                    // Each entry opens one settings section; the handlers do not
                                    // read their View argument, so null is passed.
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

        // Value changes are ignored here; a seek is sent only when the drag ends, in the touch
        // listener below.
        seekBar.addOnChangeListener(new com.google.android.material.slider.Slider.OnChangeListener() {
            @Override
            public void onValueChange(com.google.android.material.slider.Slider slider, float value, boolean fromUser) {

            }
        });

        seekBar.addOnSliderTouchListener(new com.google.android.material.slider.Slider.OnSliderTouchListener() {
            @Override
            public void onStartTrackingTouch(com.google.android.material.slider.Slider slider) {
                seeking = true;
            }

            @Override
            public void onStopTrackingTouch(com.google.android.material.slider.Slider slider) {
                // The slider value is read as parts per thousand of the track. Example: 250 with a
                // duration of 200000 gives (250 / 1000) * 200000 = 50000, passed to seek in the
                // units getTrackDuration uses. seeking is cleared first so the next tick resumes
                // moving the thumb.
                seeking = false;
                mainService.seek((int)((slider.getValue() / 1000.0f) * mainService.getTrackDuration()));
            }
        });

        lowBottom.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, android.view.MotionEvent event) {
                switch (event.getAction()) {
                    case android.view.MotionEvent.ACTION_DOWN: {
                        touchDownX = event.getX();
                        touchDownY = event.getY();
                        break;
                    }

                    case android.view.MotionEvent.ACTION_UP: {
                        touchUpX = event.getX();
                        touchUpY = event.getY();

                        // The gesture is classified by its dominant axis. Example: deltaX = 150,
                        // deltaY = 20 is a right swipe; deltaX = 30, deltaY = -10 is a tap and
                        // opens the player; deltaX = -80, deltaY = 5 lies between 60 and 100
                        // pixels and is ignored. Equal magnitudes, such as a touch with no
                        // movement, also count as a tap.
                        float deltaX = touchUpX - touchDownX;
                        float deltaY = touchUpY - touchDownY;
                        if (Math.abs(deltaX) > Math.abs(deltaY)) {
                            if (deltaX > swipeThreshold) {
                                onSwipeRight();
                            } else if (deltaX < -swipeThreshold) {
                                onSwipeLeft();
                            } else if (Math.abs(deltaX) < (swipeThreshold - 40)) {
                                bottomClicked(null);
                            }
                        } else if (Math.abs(deltaY) > Math.abs(deltaX)) {
                            if (deltaY > swipeThreshold) {
                                onSwipeDown();
                            } else if (deltaY < -swipeThreshold) {
                                onSwipeUp();
                            } else if (Math.abs(deltaY) < (swipeThreshold - 40)) {
                                bottomClicked(null);
                            }
                        } else if (Math.abs(deltaY) == Math.abs(deltaX)) {
                            bottomClicked(null);
                        }
                        break;
                    }
                }
                // Returning false leaves each event unconsumed, so the view's own touch handling
                // still receives it.
                return false;
            }
        });

        updateTimer = new Timer();
        updateHandler = new android.os.Handler();
        updateTask = new TimerTask() {
            @Override
            public void run() {
                updateHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // The icon is changed only when the value of isPlaybackActive flips,
                            // not on every tick.
                            if (playing != mainService.isPlaybackActive()) {
                                playing = mainService.isPlaybackActive();
                                if (playing) {
                                    playPauseButton.setImageResource(R.drawable.pause_1);
                                } else {
                                    playPauseButton.setImageResource(R.drawable.play_1);
                                }
                            }
                        } catch (Exception e) {

                        }

                        try {
                            if (!seeking) {
                                // Scales the position to parts per thousand, the inverse of the
                                // division by 1000 in onStopTrackingTouch. Example: 30000 of
                                // 120000 gives 30000 * 1000 / 120000 = 250. A duration of 0 makes
                                // the long division throw, the catch absorbs it and the slider
                                // keeps its last value.
                                long playbackPosition = mainService.getPosition() * 1000L / mainService.getTrackDuration();
                                seekBar.setValue(playbackPosition);
                            }
                        } catch (Exception e) {

                        }

                        try {
                            // Title, artist and album art are fetched only when the track id
                            // changes, so the bitmap lookup does not run on every 200 ms tick.
                            if (lastSongId != mainService.getCurrentTrackId()) {
                                lastSongId = mainService.getCurrentTrackId();
                                songNameText.setText(mainService.getCurrentTrackTitle());
                                artistNameText.setText(mainService.getArtistName());
                                albumArt.setImageBitmap(mainService.getAlbumArtBitmap(getApplicationContext()));
                            }
                        } catch (Exception e) {

                        }
                    }
                });
            }
        };
        // First tick after 100 ms, then every 200 ms until onDestroy cancels the timer.
        updateTimer.schedule(updateTask, 100, 200);
    }

    /**
     * Each connection is unbound on its own, so one that was never bound does not keep the other
     * bound. The listener is removed before unbinding so the service holds
     * no callback into this destroyed activity.
     */
    @Override
    public void onDestroy() {
        try {
            if (mainServiceBound) {
                mainService.removeListener(this);
            }
        } catch (Exception e) {

        }

        try {
            unbindService(mainServiceConnection);
            mainServiceBound = false;
        } catch (Exception e) {

        }

        try {
            unbindService(preferencesServiceConnection);
            preferencesServiceBound = false;
        } catch (Exception e) {

        }

        // Clearing sleepTimerText before cancelling makes any countdown update already posted to
        // the handler skip its write.
        try {
            if (sleepTimer != null) {
                sleepTimerText = null;
                sleepTimer.cancel();
            }
        } catch (Exception e) {

        }

        try {
            // Stops further ticks; a runnable already posted can still run once, and its try
            // blocks absorb any failure.
            updateTimer.cancel();
        } catch (Exception e) {

        }

        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        try {
            // Stores the new launch intent so the onResume that follows passes its data to
            // handleIntentData instead of the data the activity was first started with.
            setIntent(intent);
        } catch (Exception e) {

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
            // While MainService is not bound, every resume starts and binds PreferencesService
            // again, and that connection then starts and binds MainService.
            if (mediaPermissionGranted && !mainServiceBound) {
                preferencesServiceIntent = new Intent(this, PreferencesService.class);
                startForegroundService(preferencesServiceIntent);
                bindService(preferencesServiceIntent, preferencesServiceConnection, BIND_AUTO_CREATE);
            }
        } catch (Exception e) {

        }

        // Runs on every resume, so coming back from a settings screen applies any changed
        // appearance values.
        applySettings();

        // Only when already bound; on the first resume the binding is still pending and
        // mainServiceConnection calls handleIntentData itself once connected.
        if (mainServiceBound) {
            handleIntentData();
        }

        super.onResume();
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

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Handles the return from the application details page. For 1238 the media permission is
        // checked again: if granted, the service chain starts, the explanation dialog closes and
        // Bluetooth is asked next; if not, the dialog reappears, so the user moves between it and
        // the settings page until they grant or cancel.
        try {
            if (requestCode == 1238) {
                if (android.os.Build.VERSION.SDK_INT >= 33) {
                    if (checkSelfPermission(android.Manifest.permission.READ_MEDIA_AUDIO) == PackageManager.PERMISSION_GRANTED) {
                        mediaPermissionGranted = true;
                        startAndBindPreferencesService();
                        dismissMediaPermissionDialog();

                        requestBluetoothPermission();
                    } else {
                        mediaPermissionGranted = false;
                        showMediaPermissionDialog();
                    }
                } else {
                    if (checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                        mediaPermissionGranted = true;
                        startAndBindPreferencesService();
                        dismissMediaPermissionDialog();

                        requestBluetoothPermission();
                    } else {
                        mediaPermissionGranted = false;
                        showMediaPermissionDialog();
                    }
                }
            } else if (requestCode == 1240) {
                // Below API 33 the Bluetooth return is ignored, matching
                // requestBluetoothPermission, which asks for nothing there.
                if (android.os.Build.VERSION.SDK_INT >= 33) {
                    if (checkSelfPermission(android.Manifest.permission.BLUETOOTH_CONNECT) == PackageManager.PERMISSION_GRANTED) {
                        bluetoothPermissionGranted = true;
                        dismissBluetoothPermissionDialog();
                    } else {
                        bluetoothPermissionGranted = false;
                        showBluetoothPermissionDialog();
                    }
                }
            }
        } catch (Exception e) {

        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        try {
            // 1234 answers the media prompt from requestMediaPermission. An empty grantResults,
            // which Android delivers when the request is interrupted, counts as a refusal and
            // shows the explanation dialog.
            if (requestCode == 1234) {
                // Check if permission was granted
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    mediaPermissionGranted = true;
                    startAndBindPreferencesService();
                    dismissMediaPermissionDialog();

                    requestBluetoothPermission();
                } else {
                    showMediaPermissionDialog();
                }
            } else if (requestCode == 1242) {
                // Check if permission was granted
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    bluetoothPermissionGranted = true;
                    dismissBluetoothPermissionDialog();
                } else {
                    showBluetoothPermissionDialog();
                }
            }
        } catch (Exception e) {

        }
    }

    /**
     * Down, left and right swipes are recognised by the touch listener but their handlers have
     * empty bodies, so they do nothing.
     */
    public void onSwipeDown() {

    }

    public void onSwipeLeft() {

    }

    public void onSwipeRight() {

    }

    /**
     * An upward swipe acts like a tap on the bottom bar and opens the player screen.
     */
    public void onSwipeUp() {
        try {
            bottomClicked(null);
        } catch (Exception e) {

        }
    }

    /**
     * Builds both connection callbacks when the activity object is constructed, before onCreate,
     * so every bindService call passes a non-null connection.
     */
    public ActivityMain() {
        mainServiceConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                try {
                    MainService.LocalBinder mainServiceBinder = (MainService.LocalBinder)binder;
                    mainService = mainServiceBinder.getService();
                    mainServiceBound = true;
                    // From here on the service can call this activity's listener methods, until
                    // removeListener in onDestroy.
                    mainService.addListener(ActivityMain.this);
                } catch (Exception e) {

                }

                // When isLoading is false, the start-up steps run at once. When it is true,
                // they wait for onRepeatChanged, which runs the same sequence and also dismisses
                // the loading dialog.
                if (!mainService.isLoading()) {
                    onLoadingFinished();
                    // isShowingQueue works as a once-only marker kept in the service: it is set
                    // before opening the start screen, so later bindings, such as after recreate,
                    // skip the jump for as long as the service reports it as true.
                    if (!mainService.isShowingQueue()) {
                        mainService.setShowingQueue(true);
                        openStartScreen();
                    }
                    // new Handler() with no arguments uses the current thread's looper, the main
                    // thread in this callback, so updateViewVisibility runs there half a second
                    // later.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            updateViewVisibility();
                        }
                    }, 500);
                }

                // Runs whether or not loading has finished, so a URI arriving during loading goes
                // to setArtUri.
                handleIntentData();
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                // Only the flag is cleared; mainService keeps its old reference, and the
                // mainServiceBound check in onResume then starts the chain again.
                mainServiceBound = false;
            }
        };

        preferencesServiceConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                try {
                    PreferencesService.LocalBinder preferencesBinder = (PreferencesService.LocalBinder)binder;
                    preferencesService = preferencesBinder.getService();
                    preferencesServiceBound = true;
                } catch (Exception e) {

                }

                // MainService is started and bound only here, after PreferencesService connects,
                // so its binding always follows the PreferencesService one.
                try {
                    mainServiceIntent = new Intent(getApplicationContext(), MainService.class);
                    startForegroundService(mainServiceIntent);
                    bindService(mainServiceIntent, mainServiceConnection, BIND_AUTO_CREATE);
                } catch (Exception e) {

                }
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                preferencesServiceBound = false;
            }
        };
    }

    /**
     * Reapplies all the service's visibility flags whenever this callback fires.
     */
    @Override
    public void onLoopChanged(boolean isLoopingEnabled) {
        updateViewVisibility();
    }

    /**
     * Second path of the start-up sequence, taken when the service was still loading at bind time;
     * it also closes the loading dialog opened by refreshButtonClicked. It has no try block, so it
     * needs mainService to be set when the service calls it.
     */
    @Override
    public void onRepeatChanged(boolean resumeOnHeadset) {
        onLoadingFinished();
        dismissLoadingDialog();
        if (!mainService.isShowingQueue()) {
            mainService.setShowingQueue(true);
            openStartScreen();
        }
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                updateViewVisibility();
            }
        }, 500);
    }

    /**
     * Any call of this callback closes the home screen.
     */
    @Override
    public void onShuffleChanged(boolean isShuffleEnabled) {
        ActivityMain.this.finish();
    }

    /**
     * Forwards the text to onStatusText, whose body is empty in this class.
     */
    @Override
    public void onSortChanged(String sortMode) {
        onStatusText(sortMode);
    }

    /**
     * Empty hook called at the start of both start-up paths.
     */
    public void onLoadingFinished() {
    }

    public void onStatusText(String text) {
    }

    /**
     * Does nothing when no loading dialog has been created.
     */
    public void dismissLoadingDialog() {
        try {
            if (loadingDialog != null) {
                loadingDialog.cancel();
            }
        } catch (Exception e) {

        }
    }

    /**
     * Not cancelable and without buttons, so it stays until dismissLoadingDialog runs from
     * onRepeatChanged.
     */
    public void showLoadingDialog() {
        try {
            LinearLayout dialogLayout = (LinearLayout) android.view.LayoutInflater.from(this).inflate(R.layout.layout_loading_media_files, null);
            androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(this);
            builder.setView(dialogLayout);
            builder.setCancelable(false);
            loadingDialog = builder.show();
        } catch (Exception e) {

        }
    }

    /**
     * FLAG_ACTIVITY_REORDER_TO_FRONT brings an existing ActivityPlayer in the task to the front
     * instead of stacking a new one; the tab and tool launchers below use the same pattern.
     */
    public void openPlayerActivity() {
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

    // Opens the screen chosen as start screen in the settings
    public void openStartScreen() {
        // A name that matches no branch opens nothing and leaves the home screen in view; a null
        // name throws into the catch with the same result.
        try {
            String startScreenName = mainService.getDefaultTab();
            if (startScreenName.equals("playback_tab")) {
                openPlayerActivity();
            } else if (startScreenName.equals("playlists")) {
                allPlaylistsTabClicked(null);
            } else if (startScreenName.equals("all_tracks")) {
                allTracksTabClicked(null);
            } else if (startScreenName.equals("artists")) {
                allArtistsTabClicked(null);
            } else if (startScreenName.equals("albums")) {
                allAlbumsTabClicked(null);
            } else if (startScreenName.equals("folders")) {
                allFoldersTabClicked(null);
            } else if (startScreenName.equals("files")) {
                allFoldersHierarchyClicked(null);
            } else if (startScreenName.equals("genres")) {
                allGenresTabClicked(null);
            } else if (startScreenName.equals("years")) {
                allYearsTabClicked(null);
            } else if (startScreenName.equals("composers")) {
                allComposersTabClicked(null);
            } else if (startScreenName.equals("album_artists")) {
                allAlbumArtistsTabClicked(null);
            } else if (startScreenName.equals("my_favorites")) {
                myFavoritesTabClicked(null);
            } else if (startScreenName.equals("recently_added")) {
                recentlyAddedTabClicked(null);
            } else if (startScreenName.equals("most_played")) {
                mostPlayedTabClicked(null);
            } else if (startScreenName.equals("recently_played")) {
                recentlyPlayedTabClicked(null);
            }
        } catch (Exception e) {

        }
    }

    /**
     * Same start as in onResume, gated on mainServiceBound, so it restarts the chain whenever
     * MainService is not bound. It has no try block of its own, so its callers' catch blocks
     * absorb failures.
     */
    public void startAndBindPreferencesService() {
        if (!mainServiceBound) {
            preferencesServiceIntent = new Intent(this, PreferencesService.class);
            startForegroundService(preferencesServiceIntent);
            bindService(preferencesServiceIntent, preferencesServiceConnection, BIND_AUTO_CREATE);
        }
    }

    /**
     * Layout click handler for the bottom bar, also reached from taps and upward swipes recognised
     * by the touch listener.
     */
    public void bottomClicked(View view) {
        openPlayerActivity();
    }

    public void searchButtonClicked(View view) {
        try {
            Intent intent = new Intent(getApplicationContext(), ActivitySearch.class);
            try {
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            } catch (Exception e) {

            }
            startActivity(intent);
        } catch (Exception e) {

        }
    }

    /**
     * Tab launcher pattern: each opens its list screen with the reorder flag and ignores the View,
     * which lets openStartScreen call it with null.
     */
    public void allPlaylistsTabClicked(View view) {
        try {
            Intent intent = new Intent(getApplicationContext(), ActivityAllPlaylists.class);
            try {
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            } catch (Exception e) {

            }
            startActivity(intent);
        } catch (Exception e) {

        }
    }

    public void allArtistsTabClicked(View view) {
        try {
            Intent intent = new Intent(getApplicationContext(), ActivityAllArtists.class);
            try {
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            } catch (Exception e) {

            }
            startActivity(intent);
        } catch (Exception e) {

        }
    }

    public void allTracksTabClicked(View view) {
        try {
            Intent intent = new Intent(getApplicationContext(), ActivityAllTracks.class);
            try {
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            } catch (Exception e) {

            }
            startActivity(intent);
        } catch (Exception e) {

        }
    }

    public void allAlbumsTabClicked(View view) {
        try {
            Intent intent = new Intent(getApplicationContext(), ActivityAllAlbums.class);
            try {
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            } catch (Exception e) {

            }
            startActivity(intent);
        } catch (Exception e) {

        }
    }

    public void allFoldersTabClicked(View view) {
        try {
            Intent intent = new Intent(getApplicationContext(), ActivityAllFolders.class);
            try {
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            } catch (Exception e) {

            }
            startActivity(intent);
        } catch (Exception e) {

        }
    }

    /**
     * The files tab opens ActivityHFiles; openStartScreen reaches it through the name "files".
     */
    public void allFoldersHierarchyClicked(View view) {
        try {
            Intent intent = new Intent(getApplicationContext(), ActivityHFiles.class);
            try {
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            } catch (Exception e) {

            }
            startActivity(intent);
        } catch (Exception e) {

        }
    }

    public void allGenresTabClicked(View view) {
        try {
            Intent intent = new Intent(getApplicationContext(), ActivityAllGenres.class);
            try {
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            } catch (Exception e) {

            }
            startActivity(intent);
        } catch (Exception e) {

        }
    }

    public void allYearsTabClicked(View view) {
        try {
            Intent intent = new Intent(getApplicationContext(), ActivityAllYears.class);
            try {
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            } catch (Exception e) {

            }
            startActivity(intent);
        } catch (Exception e) {

        }
    }

    public void allComposersTabClicked(View view) {
        try {
            Intent intent = new Intent(getApplicationContext(), ActivityAllComposers.class);
            try {
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            } catch (Exception e) {

            }
            startActivity(intent);
        } catch (Exception e) {

        }
    }

    public void allAlbumArtistsTabClicked(View view) {
        try {
            Intent intent = new Intent(getApplicationContext(), ActivityAllAlbumArtists.class);
            try {
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            } catch (Exception e) {

            }
            startActivity(intent);
        } catch (Exception e) {

        }
    }

    /**
     * The favorites tab opens ActivityFavoriteSongs; openStartScreen reaches it through
     * "my_favorites".
     */
    public void myFavoritesTabClicked(View view) {
        try {
            Intent intent = new Intent(getApplicationContext(), ActivityFavoriteSongs.class);
            try {
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            } catch (Exception e) {

            }
            startActivity(intent);
        } catch (Exception e) {

        }
    }

    public void recentlyAddedTabClicked(View view) {
        try {
            Intent intent = new Intent(getApplicationContext(), ActivityRecentlyAdded.class);
            try {
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            } catch (Exception e) {

            }
            startActivity(intent);
        } catch (Exception e) {

        }
    }

    public void mostPlayedTabClicked(View view) {
        try {
            Intent intent = new Intent(getApplicationContext(), ActivityMostPlayed.class);
            try {
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            } catch (Exception e) {

            }
            startActivity(intent);
        } catch (Exception e) {

        }
    }

    public void recentlyPlayedTabClicked(View view) {
        try {
            Intent intent = new Intent(getApplicationContext(), ActivityRecentlyPlayed.class);
            try {
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            } catch (Exception e) {

            }
            startActivity(intent);
        } catch (Exception e) {

        }
    }

    /**
     * Acts only once MainService is bound, so before that the button does nothing. closeApp is the
     * same call back press makes when isCloseAppOnBackPress is set.
     */
    public void exitButtonClicked(View view) {
        try {
            if (mainServiceBound) {
                mainService.closeApp();
            }
        } catch (Exception e) {

        }
    }

    public void queueButtonClicked(View view) {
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
     * A non-zero value from getSleepTimerRemaining is read as a running sleep timer. In that case the
     * countdown dialog opens instead of the setup dialog.
     */
    public void sleepTimerButtonClicked(View view) {
        try {
            if (mainService.getSleepTimerRemaining() != 0) {
                showActiveSleepTimerDialog();
            } else {
                showSleepTimerDialog();
            }
        } catch (Exception e) {

        }
    }

    /**
     * Setup dialog where each slider step is five minutes. The label starts at off and
     * sleepTimerValue at 0 until the slider moves, so pressing OK without touching it passes 0.
     */
    public void showSleepTimerDialog() {
        try {
            LinearLayout dialogLayout = (LinearLayout) android.view.LayoutInflater.from(this).inflate(R.layout.layout_sleep_timer_dialog, null);
            final TextView valueText = (TextView)dialogLayout.findViewById(R.id.value_txt);
            final SeekBar seekBar = (SeekBar)dialogLayout.findViewById(R.id.seek_bar);

            sleepTimerValue = 0;
            valueText.setText(getString(R.string.off));
            seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    // Example: progress 6 gives 6 * 5 = 30 minutes and the label shows the
                    // this_many_minutes text with 30; progress 0 shows off.
                    sleepTimerValue = seekBar.getProgress() * 5;
                    if (sleepTimerValue == 0) {
                        valueText.setText(getString(R.string.off));
                    } else {
                        valueText.setText(String.format(Locale.getDefault(), getString(R.string.this_many_minutes), sleepTimerValue));
                    }
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {

                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    // Repeats the computation with the final position, so value and label match
                    // where the drag stopped.
                    sleepTimerValue = seekBar.getProgress() * 5;
                    if (sleepTimerValue == 0) {
                        valueText.setText(getString(R.string.off));
                    } else {
                        valueText.setText(String.format(Locale.getDefault(), getString(R.string.this_many_minutes), sleepTimerValue));
                    }
                }
            });

            androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(this);
            builder.setView(dialogLayout);
            builder.setCancelable(false);
            builder.setPositiveButton(getResources().getString(R.string.ok), new android.content.DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Minutes to milliseconds: 30 * 60000 = 1800000. A value of 0 is passed as
                    // well, the same value the turn-off button uses to stop a running timer.
                    mainService.startSleepTimer(sleepTimerValue * 60000L);
                    try {
                        if (sleepTimerValue != 0) {
                            mainService.showToast(getApplicationContext(), String.format(Locale.getDefault(), getString(R.string.music_will_stop_after_this_many_minutes), sleepTimerValue), 0);
                        } else {
                            mainService.showToast(getApplicationContext(), getString(R.string.sleep_timer_is_off), 0);
                        }
                    } catch (Exception e) {

                    }
                    dialog.cancel();
                }
            });
            builder.setNegativeButton(getResources().getString(R.string.cancel), new android.content.DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            });
            builder.show();
        } catch (Exception e) {

        }
    }

    /**
     * The value from getSleepTimerRemaining is treated as milliseconds remaining and shown as hh:mm:ss. For
     * example, 5400000 / 1000 = 5400 s, shown as 01:30:00.
     */
    public void showActiveSleepTimerDialog() {
        try {
            LinearLayout dialogLayout = (LinearLayout) android.view.LayoutInflater.from(this).inflate(R.layout.layout_sleep_timer_already_set_dialog, null);
            sleepTimerText = (TextView)dialogLayout.findViewById(R.id.sleep_timer_txt_2);

            // Here sleepTimerValue holds whole seconds; the division truncates, so 3725999 becomes
            // 3725 and shows as 01:02:05.
            sleepTimerValue = (int)(mainService.getSleepTimerRemaining() / 1000);
            // Minutes and seconds are taken modulo 60, but hours are not wrapped, so 90000 seconds
            // shows as 25:00:00.
            String hms = String.format(Locale.getDefault(), "%02d:%02d:%02d",
                    TimeUnit.SECONDS.toHours(sleepTimerValue),
                    TimeUnit.SECONDS.toMinutes(sleepTimerValue) % TimeUnit.HOURS.toMinutes(1),
                    TimeUnit.SECONDS.toSeconds(sleepTimerValue) % TimeUnit.MINUTES.toSeconds(1));
            sleepTimerText.setText(hms);

            androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(this);
            builder.setView(dialogLayout);
            builder.setCancelable(false);
            builder.setPositiveButton(getResources().getString(R.string.ok), new android.content.DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // sleepTimerDialog is assigned from builder.show before any button can be
                    // pressed. OK leaves the service's timer running and only stops the countdown
                    // and closes the dialog.
                    try {
                        if (sleepTimerDialog != null) {
                            sleepTimerText = null;
                            sleepTimer.cancel();
                            sleepTimerDialog.cancel();
                        }
                    } catch (Exception e) {

                    }
                }
            });
            builder.setNegativeButton(getResources().getString(R.string.turn_off), new android.content.DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    try {
                        // 0 is the stop value for the service's sleep timer; a toast then reports
                        // that it is off.
                        mainService.startSleepTimer(0L);
                        try {
                            mainService.showToast(getApplicationContext(), getString(R.string.sleep_timer_is_off), 0);
                        } catch (Exception e) {

                        }
                        if (sleepTimerDialog != null) {
                            sleepTimerText = null;
                            sleepTimer.cancel();
                            sleepTimerDialog.cancel();
                        }
                    } catch (Exception e) {

                    }
                }
            });
            sleepTimerDialog = builder.show();

            // Refreshes the countdown every 500 ms on the main thread while the dialog is open.
            // The two buttons and onDestroy cancel this timer.
            sleepTimer = new Timer();
            sleepTimerHandler = new android.os.Handler();
            sleepTimerTask = new TimerTask() {
                @Override
                public void run() {
                    sleepTimerHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // The remaining time is read from the service on every tick rather
                                // than counted down locally, so the label follows the service's
                                // own timer.
                                int timerValue = (int)(mainService.getSleepTimerRemaining() / 1000);
                                String hmsValue = String.format(Locale.getDefault(), "%02d:%02d:%02d",
                                        TimeUnit.SECONDS.toHours(timerValue),
                                        TimeUnit.SECONDS.toMinutes(timerValue) % TimeUnit.HOURS.toMinutes(1),
                                        TimeUnit.SECONDS.toSeconds(timerValue) % TimeUnit.MINUTES.toSeconds(1));
                                if (sleepTimerText != null) {
                                    sleepTimerText.setText(hmsValue);
                                }
                            } catch (Exception e) {

                            }
                        }
                    });
                }
            };
            // The first refresh comes 50 ms after the dialog opens, correcting the value set above
            // almost at once.
            sleepTimer.schedule(sleepTimerTask, 50, 500);
        } catch (Exception e) {

        }
    }

    /**
     * Both buttons finish the activity after closing the dialog. Only OK commits ratings_given,
     * which stops the dialog for good, and opens this package's store page in the Play Store app
     * through the market scheme; if that launch throws, the dialog still closes and the activity
     * still finishes.
     */
    public void showRatingDialog() {
        try {
            // Raises only the in-memory count, which is not committed, so the next back press in
            // this session no longer lands on a multiple of five.
            appStartCount++;
            androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(this);
            builder.setMessage(getString(R.string.ask_for_ratings_description));
            builder.setCancelable(false);
            builder.setPositiveButton(getResources().getString(R.string.ok), new android.content.DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    try {
                        prefsEditor.putBoolean("ratings_given", true);
                        prefsEditor.commit();

                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse("market://details?id=" + getPackageName()));
                        intent.setPackage("com.android.vending");
                        startActivity(intent);
                    } catch (Exception e) {

                    }
                    dialog.cancel();
                    finish();
                }
            });
            builder.setNegativeButton(getResources().getString(R.string.cancel), new android.content.DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                    finish();
                }
            });
            builder.show();
        } catch (Exception e) {

        }
    }

    /**
     * FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is required for the status and navigation bar colours to
     * take effect. The colours come from fixed resources; only the background varies, through
     * backgroundIndex.
     */
    public void applyWindowTheme(android.app.Activity activity) {
        try {
            Window window = activity.getWindow();
            window.addFlags(android.view.WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(activity.getResources().getColor(R.color.topStatusBarColorMax));
            window.setNavigationBarColor(activity.getResources().getColor(R.color.bottomNavColorMax));
            window.setBackgroundDrawableResource(backgroundDrawables[backgroundIndex]);
        } catch (Exception e) {

        }
    }

    /**
     * Chooses the action from the playing flag cached by the update tick, so right after a state
     * change the button can act on a value up to one tick old.
     */
    public void playPauseButtonClicked(View view) {
        try {
            if (playing) {
                mainService.pauseOrStopPlayback();
            } else {
                mainService.resumePlayback();
            }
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

    /**
     * Custom menu dialog: each entry runs its action and then cancels menuDialog, which is
     * assigned from builder.show before any entry can be tapped. Unlike the permission dialogs it
     * is cancelable, so back or an outside tap also closes it.
     */
    public void menuButtonClicked(View view) {
        try {
            LinearLayout menuLayout = (LinearLayout) android.view.LayoutInflater.from(this).inflate(R.layout.layout_dialog_menu_main_home_window, null);

            LinearLayout equalizerTab = menuLayout.findViewById(R.id.equalizer);
            LinearLayout searchTab = menuLayout.findViewById(R.id.search);
            LinearLayout queueTab = menuLayout.findViewById(R.id.queue);

            LinearLayout settingsTab = menuLayout.findViewById(R.id.settings);
            LinearLayout quitTab = menuLayout.findViewById(R.id.quit);

            equalizerTab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    eqButtonClicked(null);
                    menuDialog.cancel();
                }
            });

            searchTab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    searchButtonClicked(null);
                    menuDialog.cancel();
                }
            });

            queueTab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    queueButtonClicked(null);
                    menuDialog.cancel();
                }
            });

            settingsTab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    settingsButtonClicked(null);
                    menuDialog.cancel();
                }
            });

            quitTab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // When MainService is not bound, exitButtonClicked does nothing and only the
                    // menu closes.
                    exitButtonClicked(null);
                    menuDialog.cancel();
                }
            });

            androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(this);
            builder.setView(menuLayout);
            menuDialog = builder.show();
        } catch (Exception e) {

        }
    }

    public void settingsButtonClicked(View view) {
        try {
            Intent intent = new Intent(getApplicationContext(), ActivitySettings.class);
            try {
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            } catch (Exception e) {

            }
            startActivity(intent);
        } catch (Exception e) {

        }
    }

    public void eqButtonClicked(View view) {
        try {
            Intent intent = new Intent(getApplicationContext(), ActivityEqualizer.class);
            try {
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            } catch (Exception e) {

            }
            startActivity(intent);
        } catch (Exception e) {

        }
    }

    /**
     * Opens the themes screen with the reorder flag, while settingsThemesButtonClicked opens the
     * same screen without it.
     */
    public void themesButtonClicked(View view) {
        try {
            Intent intent = new Intent(getApplicationContext(), ActivitySettingsInterfaceThemes.class);
            try {
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            } catch (Exception e) {

            }
            startActivity(intent);
        } catch (Exception e) {

        }
    }

    /**
     * Settings section launchers reached from the long-press submenu; unlike the tab launchers
     * they add no reorder flag.
     */
    public void settingsGeneralUIButtonClicked(View view) {
        try {
            Intent intent = new Intent(getApplicationContext(), ActivitySettingsInterfaceGeneral.class);
            startActivity(intent);
        } catch (Exception e) {

        }
    }

    public void settingsThemesButtonClicked(View view) {
        try {
            Intent intent = new Intent(getApplicationContext(), ActivitySettingsInterfaceThemes.class);
            startActivity(intent);
        } catch (Exception e) {

        }
    }

    public void settingsTabsAndListsButtonClicked(View view) {
        try {
            Intent intent = new Intent(getApplicationContext(), ActivitySettingsInterfaceTabsAndLists.class);
            startActivity(intent);
        } catch (Exception e) {

        }
    }

    public void settingsPlaybackTabButtonClicked(View view) {
        try {
            Intent intent = new Intent(getApplicationContext(), ActivitySettingsInterfacePlaybackTab.class);
            startActivity(intent);
        } catch (Exception e) {

        }
    }

    public void settingsLibraryAndDatabaseButtonClicked(View view) {
        try {
            Intent intent = new Intent(getApplicationContext(), ActivitySettingsLibraryAndDatabase.class);
            startActivity(intent);
        } catch (Exception e) {

        }
    }

    public void settingsAudioAndPlaybackButtonClicked(View view) {
        try {
            Intent intent = new Intent(getApplicationContext(), ActivitySettingsAudioAndPlayback.class);
            startActivity(intent);
        } catch (Exception e) {

        }
    }

    public void settingsBluetoothAndHeadphonesButtonClicked(View view) {
        try {
            Intent intent = new Intent(getApplicationContext(), ActivitySettingsBluetoothAndHeadphones.class);
            startActivity(intent);
        } catch (Exception e) {

        }
    }

    public void settingsTagsButtonClicked(View view) {
        try {
            Intent intent = new Intent(getApplicationContext(), ActivitySettingsTags.class);
            startActivity(intent);
        } catch (Exception e) {

        }
    }

    public void settingsAlbumArtsButtonClicked(View view) {
        try {
            Intent intent = new Intent(getApplicationContext(), ActivitySettingsAlbumArts.class);
            startActivity(intent);
        } catch (Exception e) {

        }
    }

    public void settingsArtistImagesButtonClicked(View view) {
        try {
            Intent intent = new Intent(getApplicationContext(), ActivitySettingsArtistImages.class);
            startActivity(intent);
        } catch (Exception e) {

        }
    }

    public void settingsLyricsButtonClicked(View view) {
        try {
            Intent intent = new Intent(getApplicationContext(), ActivitySettingsLyrics.class);
            startActivity(intent);
        } catch (Exception e) {

        }
    }

    public void settingsMiscellaneousButtonClicked(View view) {
        try {
            Intent intent = new Intent(getApplicationContext(), ActivitySettingsMiscellaneous.class);
            startActivity(intent);
        } catch (Exception e) {

        }
    }

    /**
     * Starts a library reload and shows the blocking loading dialog that onRepeatChanged later
     * closes. If mainService is null the first call throws and no dialog appears.
     */
    public void refreshButtonClicked(View view) {
        try {
            mainService.reloadLibrary();
            showLoadingDialog();
        } catch (Exception e) {

        }
    }

    public void lyricsButtonClicked(View view) {
        try {
            Intent intent = new Intent(getApplicationContext(), ActivityLyricsOnline.class);
            try {
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            } catch (Exception e) {

            }
            startActivity(intent);
        } catch (Exception e) {

        }
    }

    /**
     * Same actions as the menu dialog plus the sleep timer, shown as a popup anchored to the
     * tapped view; any other item id is ignored and the click still counts as handled.
     */
    public void menuButtonPopupClicked(View view) {
        try {
            android.widget.PopupMenu popupMenu = new android.widget.PopupMenu(this, view);
            getMenuInflater().inflate(R.menu.menu_main_home_screen, popupMenu.getMenu());
            popupMenu.show();
            popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    try {
                        if (item.getItemId() == R.id.search) {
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
}
