/*
 * Lets the user view and change interface, tab and list display options, all of which are read
 * from and written to MainService rather than stored here. On create it reads the theme, locale,
 * font and text-size keys from the "my_settings" preferences and applies them before the layout is
 * inflated. On each resume it reads them again and recreates the activity if any of them changed.
 * Resuming while MainService is unbound starts and binds PreferencesService, whose connection
 * callback then starts and binds MainService, and only that second connection fills the checkboxes
 * through refreshCheckBoxes. Each checkbox handler flips its cached boolean, sends it to
 * MainService and sets the box from the cached value, while two dialogs edit the default tab and
 * the visible home categories.
 */
package renvania.musicplayer;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.IBinder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.appcompat.app.AlertDialog;

import app.model.PlaylistListener;
import app.ui.BaseActivity;
import app.ui.MediaUtils;

import power.amp.musicplayer.pi.audioplayer.R;

public class ActivitySettingsInterfaceTabsAndLists extends BaseActivity implements PlaylistListener {

    /**
     * Opened in onCreate on the application context and read again by loadThemeSettings; this
     * class only reads these keys and never writes them.
     */
    SharedPreferences prefs;
    String language, lastLanguage;
    /**
     * Each current value is paired with a last* snapshot taken in onCreate, and loadThemeSettings
     * compares each pair to decide whether the activity must be recreated.
     */
    int theme = 0, lastTheme = 0;
    /**
     * Returned by MediaUtils.applyAutoTheme in onCreate and used as an index into
     * backgroundDrawables; it is not recomputed on resume.
     */
    int backgroundIndex = 0;
    int themeColorLight = 0, lastThemeColorLight = 0, themeColorDark = 0, lastThemeColorDark = 0;
    int appFont, lastAppFont, appTextSize, lastAppTextSize;
    float dayStartTime, lastDayStartTime, dayEndTime, lastDayEndTime;
    boolean useAmoled, lastUseAmoled;
    LinearLayout rootLayout, headerLayout;

    /**
     * Stays null until mainServiceConnection fires, so every handler wraps its calls in a try
     * block, and a call made before the connection does nothing visible.
     */
    MainService mainService;
    /**
     * Also gates rebinding in onResume and listener removal in onDestroy.
     */
    boolean mainBound = false;
    PreferencesService preferencesService;
    boolean preferencesBound = false;
    Intent mainServiceIntent, preferencesServiceIntent;

    /**
     * Cached copies of seventeen MainService display flags. The initial values hold only until
     * refreshCheckBoxes copies in the service's values, and each toggle handler flips its flag
     * from this cache, not from the checkbox state.
     */
    boolean extendedHeaderBar = true,
            extendedBottomBar = true,
            showSeekBar = true,
            showPreviousNextButtons = true,
            showUpArrow = true,
            loadAlbumArts = true,
            loadArtistImages = true,
            extraSpacingInListMenus = false,
            highlightPlayingTrack = true,
            showFloatingButtons = true,
            showAddTracksButton = true,
            autoCancelSelectionMode = true,
            openPlaybackTab = false,
            showCategoryIcons = true,
            showPlaybackCounts = true,
            showLastPlayedTime = true,
            showLibraryAddedTime = true;

    /**
     * Three entries, so applyWindowTheme can use only backgroundIndex values 0, 1 and 2.
     */
    int[] backgroundDrawables = {
            R.drawable.z_bk_1,
            R.drawable.z_bk_2,
            R.drawable.z_bk_3,
    };

    /**
     * Second link in the bind chain: preferencesServiceConnection starts and binds MainService,
     * and this callback then keeps the service and fills the checkboxes.
     */
    ServiceConnection mainServiceConnection = new ServiceConnection() {
        public void onServiceConnected(ComponentName className, IBinder service) {
            try {
                MainService.LocalBinder binder = (MainService.LocalBinder) service;
                mainService = binder.getService();
                mainBound = true;
                // Registering the listener lets the service call onShuffleChanged() and the other
                // PlaylistListener methods. onDestroy() removes the listener again.
                mainService.addListener(ActivitySettingsInterfaceTabsAndLists.this);
            } catch (Exception ignored) {
            }
            // Sits outside the try, so it runs even if the cast fails; with mainService still
            // null, the try inside refreshCheckBoxes catches the failure and the boxes keep their
            // current state.
            refreshCheckBoxes();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Only the flag is cleared; mainService keeps its reference, but onDestroy skips
            // removeListener because of this flag.
            mainBound = false;
        }
    };

    /**
     * First link in the bind chain, bound from onResume.
     */
    ServiceConnection preferencesServiceConnection = new ServiceConnection() {
        public void onServiceConnected(ComponentName className, IBinder service) {
            try {
                PreferencesService.LocalBinder binder = (PreferencesService.LocalBinder) service;
                preferencesService = binder.getService();
                preferencesBound = true;
            } catch (Exception ignored) {
            }
            // MainService is started and bound only here, after PreferencesService has connected,
            // so the two connections always arrive in that order; this runs even if the cast above
            // failed.
            try {
                mainServiceIntent = new Intent(getApplicationContext(), MainService.class);
                startForegroundService(mainServiceIntent);
                bindService(mainServiceIntent, mainServiceConnection, Context.BIND_AUTO_CREATE);
            } catch (Exception ignored) {
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            preferencesBound = false;
        }
    };

    /**
     * Reads the same nine keys with the same defaults as onCreate, applies the window colours
     * again, and calls recreate() if any value differs from its last* snapshot. On the first
     * resume after onCreate every pair matches and nothing is rebuilt. If "theme" was 0 at create
     * time and is now 2, the snapshots are updated and the activity is rebuilt, and the new
     * instance applies the theme in its own onCreate.
     */
    public void loadThemeSettings() {
        try {
            theme = prefs.getInt("theme", 0);
            themeColorLight = prefs.getInt("theme_color_light", 0);
            themeColorDark = prefs.getInt("theme_color_dark", 0);
            language = prefs.getString("language", "system");
            appFont = prefs.getInt("app_font", 0);
            appTextSize = prefs.getInt("app_text_size", 100);
            dayStartTime = prefs.getFloat("day_start_time", 8f);
            dayEndTime = prefs.getFloat("day_end_time", 20f);
            useAmoled = prefs.getBoolean("use_amoled_in_day_night_mode", false);

            // Runs on every resume, whether or not anything changed, with the backgroundIndex
            // computed in onCreate.
            applyWindowTheme(this);

            // These defaults must match those in onCreate. If app_text_size were absent and
            // onCreate used 100 while this line used 120, every resume would see a change and call
            // recreate(), and the new instance would do the same again.
            if (lastTheme != theme ||
                    lastThemeColorLight != themeColorLight ||
                    lastAppFont != appFont ||
                    !lastLanguage.equals(language) ||
                    lastThemeColorDark != themeColorDark ||
                    lastDayStartTime != dayStartTime ||
                    lastAppTextSize != appTextSize ||
                    lastDayEndTime != dayEndTime ||
                    lastUseAmoled != useAmoled) {
                lastTheme = theme;
                lastThemeColorLight = themeColorLight;
                lastThemeColorDark = themeColorDark;
                lastDayStartTime = dayStartTime;
                lastDayEndTime = dayEndTime;
                lastUseAmoled = useAmoled;
                lastAppFont = appFont;
                lastLanguage = language;
                lastAppTextSize = appTextSize;
                recreate();
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Reached only from the Yes button in restoreSettingsClicked. MainService does the reset, and
     * refreshCheckBoxes then pulls the new values so the flags and boxes match. If
     * resetDisplaySettings throws, the toast and the refresh are both skipped.
     */
    public void restoreDefaults() {
        try {
            mainService.resetDisplaySettings();
            mainService.showToastMessage(getString(R.string.restored_default_settings));
            refreshCheckBoxes();
        } catch (Exception ignored) {
        }
    }

    /**
     * Reads all seventeen flags before it touches any box, so a getter that throws leaves every
     * checkbox unchanged, while the flags read before it have already been overwritten. Called
     * when MainService connects and after a restore.
     */
    public void refreshCheckBoxes() {
        try {
            extendedHeaderBar = mainService.isShowExtendedHeaderBar();
            extendedBottomBar = mainService.isShowExtendedBottomBar();
            showSeekBar = mainService.isShowBottomBarSeekBar();
            showPreviousNextButtons = mainService.isShowBottomBarPreviousNextButtons();
            showUpArrow = mainService.isShowBottomBarUpArrow();
            loadAlbumArts = mainService.isLoadAlbumArtsInLists();
            loadArtistImages = mainService.isLoadArtistImagesInLists();
            extraSpacingInListMenus = mainService.isExtraSpacingInListMenu();
            highlightPlayingTrack = mainService.isHighlightPlayingTrackInLists();
            showFloatingButtons = mainService.isShowFloatingButtonsInLists();
            showAddTracksButton = mainService.isShowAddTracksButtonInPlaylists();
            autoCancelSelectionMode = mainService.isCancelSelectionModeOnZero();
            openPlaybackTab = mainService.isOpenPlayerScreenOnSongClick();
            showCategoryIcons = mainService.isShowCategoryIconsInHomeWindow();
            showPlaybackCounts = mainService.isShowPlaybackCounts();
            showLastPlayedTime = mainService.isShowLastPlayedTime();
            showLibraryAddedTime = mainService.isShowLibraryAddedTime();
            ((CheckBox) findViewById(R.id.extended_header_bar_checkbox)).setChecked(extendedHeaderBar);
            ((CheckBox) findViewById(R.id.extended_bottom_bar_checkbox)).setChecked(extendedBottomBar);
            ((CheckBox) findViewById(R.id.show_seek_bar_checkbox)).setChecked(showSeekBar);
            ((CheckBox) findViewById(R.id.show_previous_next_buttons_checkbox)).setChecked(showPreviousNextButtons);
            ((CheckBox) findViewById(R.id.show_up_arrow_checkbox)).setChecked(showUpArrow);
            ((CheckBox) findViewById(R.id.load_album_arts_checkbox)).setChecked(loadAlbumArts);
            ((CheckBox) findViewById(R.id.load_artist_images_checkbox)).setChecked(loadArtistImages);
            ((CheckBox) findViewById(R.id.extra_spacing_in_list_menus_checkbox)).setChecked(extraSpacingInListMenus);
            ((CheckBox) findViewById(R.id.highlight_playing_track_checkbox)).setChecked(highlightPlayingTrack);
            ((CheckBox) findViewById(R.id.show_floating_buttons_checkbox)).setChecked(showFloatingButtons);
            ((CheckBox) findViewById(R.id.show_add_tracks_button_checkbox)).setChecked(showAddTracksButton);
            ((CheckBox) findViewById(R.id.auto_cancel_selection_mode_checkbox)).setChecked(autoCancelSelectionMode);
            ((CheckBox) findViewById(R.id.open_playback_tab_checkbox)).setChecked(openPlaybackTab);
            ((CheckBox) findViewById(R.id.show_category_icons_checkbox)).setChecked(showCategoryIcons);
            ((CheckBox) findViewById(R.id.show_playback_counts_checkbox)).setChecked(showPlaybackCounts);
            ((CheckBox) findViewById(R.id.show_last_played_time_checkbox)).setChecked(showLastPlayedTime);
            ((CheckBox) findViewById(R.id.show_library_added_time_checkbox)).setChecked(showLibraryAddedTime);
        } catch (Exception ignored) {
        }
    }

    /**
     * Sets the status and navigation bar colours from fixed colour resources, then the window
     * background from backgroundDrawables. The background is set last, so an index outside 0..2
     * throws only after both bar colours are applied, and the catch swallows the exception. Takes
     * the activity as a parameter but is called only with this.
     */
    public void applyWindowTheme(Activity context) {
        try {
            Window window = context.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(context.getResources().getColor(R.color.topStatusBarColorMax));
            window.setNavigationBarColor(context.getResources().getColor(R.color.bottomNavColorMax));
            window.setBackgroundDrawableResource(backgroundDrawables[backgroundIndex]);
        } catch (Exception ignored) {
        }
    }

    /**
     * Template for every checkbox handler: flip the cached flag, push it to MainService, then set
     * the box from the flag. Starting from true, a click sends false and unchecks the box. With
     * mainService null, the flag has already flipped when the call throws, and the box is left as
     * it was.
     */
    public void autoCancelSelectionModeClicked(View view) {
        try {
            autoCancelSelectionMode = !autoCancelSelectionMode;
            mainService.setCancelSelectionModeOnZero(autoCancelSelectionMode);
            ((CheckBox) findViewById(R.id.auto_cancel_selection_mode_checkbox)).setChecked(autoCancelSelectionMode);
        } catch (Exception ignored) {
        }
    }

    /**
     * Controls the MainService option read back through isOpenPlayerScreenOnSongClick, in the same
     * flip, push and re-check order.
     */
    public void autoOpenPlaybackTabClicked(View view) {
        try {
            openPlaybackTab = !openPlaybackTab;
            mainService.setOpenPlayerScreenOnSongClick(openPlaybackTab);
            ((CheckBox) findViewById(R.id.open_playback_tab_checkbox)).setChecked(openPlaybackTab);
        } catch (Exception ignored) {
        }
    }

    /**
     * Each MainService call has its own try, so a failure in the first does not skip the second,
     * and finish() sits outside both so the screen always closes. onBackPressed calls this with
     * null, so view must not be used here.
     */
    public void backButtonClicked(View view) {
        try {
            mainService.notifyListenersLoading();
        } catch (Exception ignored) {
        }
        try {
            mainService.refreshNotification();
        } catch (Exception ignored) {
        }
        finish();
    }

    @Override
    public void onShuffleChanged(boolean shuffle) {
        finish();
    }

    /**
     * Shows a dialog whose radio group starts on MainService's current default tab. Each new
     * choice is written to MainService as soon as it is checked, and OK only closes the dialog.
     */
    public void defaultTabClicked(View view) {
        try {
            LayoutInflater inflater = LayoutInflater.from(ActivitySettingsInterfaceTabsAndLists.this);
            @SuppressLint("InflateParams") LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.chooser_default_tab, null);
            RadioGroup chooserRadioGroup = layout.findViewById(R.id.chooser);
            try {
                // Tab keys map to even child positions 0 through 30, twice the key's place in this
                // chain, so the sixteen buttons are not at consecutive indexes: "albums" is sixth
                // (place 5) and is child 10. A key not listed leaves no button checked, and a null
                // key throws and skips the preselection.
                String tab = mainService.getDefaultTab();
                if (tab.equals("home_window")) {
                    ((RadioButton) chooserRadioGroup.getChildAt(0)).setChecked(true);
                } else if (tab.equals("playback_tab")) {
                    ((RadioButton) chooserRadioGroup.getChildAt(2)).setChecked(true);
                } else if (tab.equals("playlists")) {
                    ((RadioButton) chooserRadioGroup.getChildAt(4)).setChecked(true);
                } else if (tab.equals("all_tracks")) {
                    ((RadioButton) chooserRadioGroup.getChildAt(6)).setChecked(true);
                } else if (tab.equals("artists")) {
                    ((RadioButton) chooserRadioGroup.getChildAt(8)).setChecked(true);
                } else if (tab.equals("albums")) {
                    ((RadioButton) chooserRadioGroup.getChildAt(10)).setChecked(true);
                } else if (tab.equals("folders")) {
                    ((RadioButton) chooserRadioGroup.getChildAt(12)).setChecked(true);
                } else if (tab.equals("files")) {
                    ((RadioButton) chooserRadioGroup.getChildAt(14)).setChecked(true);
                } else if (tab.equals("genres")) {
                    ((RadioButton) chooserRadioGroup.getChildAt(16)).setChecked(true);
                } else if (tab.equals("years")) {
                    ((RadioButton) chooserRadioGroup.getChildAt(18)).setChecked(true);
                } else if (tab.equals("composers")) {
                    ((RadioButton) chooserRadioGroup.getChildAt(20)).setChecked(true);
                } else if (tab.equals("album_artists")) {
                    ((RadioButton) chooserRadioGroup.getChildAt(22)).setChecked(true);
                } else if (tab.equals("my_favorites")) {
                    ((RadioButton) chooserRadioGroup.getChildAt(24)).setChecked(true);
                } else if (tab.equals("recently_added")) {
                    ((RadioButton) chooserRadioGroup.getChildAt(26)).setChecked(true);
                } else if (tab.equals("most_played")) {
                    ((RadioButton) chooserRadioGroup.getChildAt(28)).setChecked(true);
                } else if (tab.equals("recently_played")) {
                    ((RadioButton) chooserRadioGroup.getChildAt(30)).setChecked(true);
                }
            } catch (Exception ignored) {
            }
            // The listener is attached after the preselection, so checking the current tab above
            // does not call setDefaultTab. Choices are matched here by view id, not by child
            // index, so both mappings must each be kept in step with the layout.
            chooserRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    try {
                        if (checkedId == R.id.home_window) {
                            mainService.setDefaultTab("home_window");
                        } else if (checkedId == R.id.playback_tab) {
                            mainService.setDefaultTab("playback_tab");
                        } else if (checkedId == R.id.playlists) {
                            mainService.setDefaultTab("playlists");
                        } else if (checkedId == R.id.all_tracks) {
                            mainService.setDefaultTab("all_tracks");
                        } else if (checkedId == R.id.artists) {
                            mainService.setDefaultTab("artists");
                        } else if (checkedId == R.id.albums) {
                            mainService.setDefaultTab("albums");
                        } else if (checkedId == R.id.folders) {
                            mainService.setDefaultTab("folders");
                        } else if (checkedId == R.id.files) {
                            mainService.setDefaultTab("files");
                        } else if (checkedId == R.id.genres) {
                            mainService.setDefaultTab("genres");
                        } else if (checkedId == R.id.years) {
                            mainService.setDefaultTab("years");
                        } else if (checkedId == R.id.composers) {
                            mainService.setDefaultTab("composers");
                        } else if (checkedId == R.id.album_artists) {
                            mainService.setDefaultTab("album_artists");
                        } else if (checkedId == R.id.my_favorites) {
                            mainService.setDefaultTab("my_favorites");
                        } else if (checkedId == R.id.recently_added) {
                            mainService.setDefaultTab("recently_added");
                        } else if (checkedId == R.id.most_played) {
                            mainService.setDefaultTab("most_played");
                        } else if (checkedId == R.id.recently_played) {
                            mainService.setDefaultTab("recently_played");
                        }
                    } catch (Exception ignored) {
                    }
                }
            });
            AlertDialog.Builder builder = new AlertDialog.Builder(ActivitySettingsInterfaceTabsAndLists.this);
            builder.setView(layout);
            // Not cancelable, so OK is the only way out, and by then the choice is already saved.
            builder.setCancelable(false);
            builder.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(final DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            });
            builder.show();
        } catch (Exception ignored) {
        }
    }

    /**
     * Bottom-bar extension flag, handled in the same order as autoCancelSelectionModeClicked.
     */
    public void extendedBottomBarClicked(View view) {
        try {
            extendedBottomBar = !extendedBottomBar;
            mainService.setShowExtendedBottomBar(extendedBottomBar);
            ((CheckBox) findViewById(R.id.extended_bottom_bar_checkbox)).setChecked(extendedBottomBar);
        } catch (Exception ignored) {
        }
    }

    /**
     * Header-bar counterpart of extendedBottomBarClicked; the stored value lives in MainService,
     * and this flag is rebuilt from it on the next connection.
     */
    public void extendedHeaderBarClicked(View view) {
        try {
            extendedHeaderBar = !extendedHeaderBar;
            mainService.setShowExtendedHeaderBar(extendedHeaderBar);
            ((CheckBox) findViewById(R.id.extended_header_bar_checkbox)).setChecked(extendedHeaderBar);
        } catch (Exception ignored) {
        }
    }

    /**
     * The cached field is plural while the MainService setter is singular; both refer to the same
     * extra_spacing_in_list_menus_checkbox state.
     */
    public void extraSpacingInListMenusClicked(View view) {
        try {
            extraSpacingInListMenus = !extraSpacingInListMenus;
            mainService.setExtraSpacingInListMenu(extraSpacingInListMenus);
            ((CheckBox) findViewById(R.id.extra_spacing_in_list_menus_checkbox)).setChecked(extraSpacingInListMenus);
        } catch (Exception ignored) {
        }
    }

    /**
     * Flips whether lists highlight the playing track, in the same order as the other handlers.
     */
    public void highlightPlayingTrackClicked(View view) {
        try {
            highlightPlayingTrack = !highlightPlayingTrack;
            mainService.setHighlightPlayingTrackInLists(highlightPlayingTrack);
            ((CheckBox) findViewById(R.id.highlight_playing_track_checkbox)).setChecked(highlightPlayingTrack);
        } catch (Exception ignored) {
        }
    }

    /**
     * Shows a dialog of fourteen category checkboxes seeded from MainService. Unlike the
     * default-tab dialog, toggling a box saves nothing, and all fourteen values are written
     * together when OK is pressed.
     */
    public void homeCategoriesClicked(View view) {
        try {
            LayoutInflater inflater = LayoutInflater.from(ActivitySettingsInterfaceTabsAndLists.this);
            @SuppressLint("InflateParams") LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.chooser_home_categories, null);
            // A getter that throws stops the seeding at that point, and the remaining boxes keep
            // the checked state set in the layout.
            try {
                ((CheckBox) layout.findViewById(R.id.check_box_show_playlists)).setChecked(mainService.isShowPlaylistsCategory());
                ((CheckBox) layout.findViewById(R.id.check_box_show_all_tracks)).setChecked(mainService.isShowAllTracksCategory());
                ((CheckBox) layout.findViewById(R.id.check_box_show_artists)).setChecked(mainService.isShowArtistsCategory());
                ((CheckBox) layout.findViewById(R.id.check_box_show_albums)).setChecked(mainService.isShowAlbumsCategory());
                ((CheckBox) layout.findViewById(R.id.check_box_show_folders)).setChecked(mainService.isShowFoldersCategory());
                ((CheckBox) layout.findViewById(R.id.check_box_show_files)).setChecked(mainService.isShowFoldersHierarchyCategory());
                ((CheckBox) layout.findViewById(R.id.check_box_show_genres)).setChecked(mainService.isShowGenresCategory());
                ((CheckBox) layout.findViewById(R.id.check_box_show_years)).setChecked(mainService.isShowYearsCategory());
                ((CheckBox) layout.findViewById(R.id.check_box_show_composers)).setChecked(mainService.isShowComposersCategory());
                ((CheckBox) layout.findViewById(R.id.check_box_show_album_artists)).setChecked(mainService.isShowAlbumArtistsCategory());
                ((CheckBox) layout.findViewById(R.id.check_box_show_my_favorites)).setChecked(mainService.isShowMyFavoritesCategory());
                ((CheckBox) layout.findViewById(R.id.check_box_show_recently_added)).setChecked(mainService.isShowRecentlyAddedCategory());
                ((CheckBox) layout.findViewById(R.id.check_box_show_most_played)).setChecked(mainService.isShowMostPlayedCategory());
                ((CheckBox) layout.findViewById(R.id.check_box_show_recently_played)).setChecked(mainService.isShowRecentlyPlayedCategory());
            } catch (Exception ignored) {
            }
            AlertDialog.Builder builder = new AlertDialog.Builder(ActivitySettingsInterfaceTabsAndLists.this);
            builder.setView(layout);
            // Not cancelable, so OK is the only exit and always attempts the write.
            builder.setCancelable(false);
            builder.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(final DialogInterface dialog, int which) {
                    try {
                        mainService.setShowPlaylistsCategory(((CheckBox) layout.findViewById(R.id.check_box_show_playlists)).isChecked());
                        mainService.setShowAllTracksCategory(((CheckBox) layout.findViewById(R.id.check_box_show_all_tracks)).isChecked());
                        mainService.setShowArtistsCategory(((CheckBox) layout.findViewById(R.id.check_box_show_artists)).isChecked());
                        mainService.setShowAlbumsCategory(((CheckBox) layout.findViewById(R.id.check_box_show_albums)).isChecked());
                        mainService.setShowFoldersCategory(((CheckBox) layout.findViewById(R.id.check_box_show_folders)).isChecked());
                        // check_box_show_files is stored through setShowFoldersHierarchyCategory,
                        // while the default-tab key for the matching radio button is "files".
                        mainService.setShowFoldersHierarchyCategory(((CheckBox) layout.findViewById(R.id.check_box_show_files)).isChecked());
                        mainService.setShowGenresCategory(((CheckBox) layout.findViewById(R.id.check_box_show_genres)).isChecked());
                        mainService.setShowYearsCategory(((CheckBox) layout.findViewById(R.id.check_box_show_years)).isChecked());
                        mainService.setShowComposersCategory(((CheckBox) layout.findViewById(R.id.check_box_show_composers)).isChecked());
                        mainService.setShowAlbumArtistsCategory(((CheckBox) layout.findViewById(R.id.check_box_show_album_artists)).isChecked());
                        mainService.setShowMyFavoritesCategory(((CheckBox) layout.findViewById(R.id.check_box_show_my_favorites)).isChecked());
                        mainService.setShowRecentlyAddedCategory(((CheckBox) layout.findViewById(R.id.check_box_show_recently_added)).isChecked());
                        mainService.setShowMostPlayedCategory(((CheckBox) layout.findViewById(R.id.check_box_show_most_played)).isChecked());
                        mainService.setShowRecentlyPlayedCategory(((CheckBox) layout.findViewById(R.id.check_box_show_recently_played)).isChecked());
                    } catch (Exception ignored) {
                    }
                    // Outside the try, so the dialog closes even if a setter throws partway
                    // through and leaves the earlier categories already saved.
                    dialog.cancel();
                }
            });
            builder.show();
        } catch (Exception ignored) {
        }
    }

    /**
     * Repeat, loop and sort changes do not affect this screen, so these PlaylistListener callbacks
     * are left empty.
     */
    @Override
    public void onRepeatChanged(boolean repeat) {

    }

    @Override
    public void onLoopChanged(boolean loopEnabled) {

    }

    /**
     * Album-art loading in lists, using the flip, push and re-check order.
     */
    public void loadAlbumArtsClicked(View view) {
        try {
            loadAlbumArts = !loadAlbumArts;
            mainService.setLoadAlbumArtsInLists(loadAlbumArts);
            ((CheckBox) findViewById(R.id.load_album_arts_checkbox)).setChecked(loadAlbumArts);
        } catch (Exception ignored) {
        }
    }

    /**
     * Artist-image counterpart of loadAlbumArtsClicked.
     */
    public void loadArtistImagesClicked(View view) {
        try {
            loadArtistImages = !loadArtistImages;
            mainService.setLoadArtistImagesInLists(loadArtistImages);
            ((CheckBox) findViewById(R.id.load_artist_images_checkbox)).setChecked(loadArtistImages);
        } catch (Exception ignored) {
        }
    }

    @Override
    public void onSortChanged(String sort) {

    }

    /**
     * Sends the system back action through backButtonClicked so the same MainService calls run
     * before finish(); super.onBackPressed is never called.
     */
    @Override
    public void onBackPressed() {
        backButtonClicked(null);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            // Theme, locale, font and text size are applied before super.onCreate and
            // setContentView, so whatever the MediaUtils calls set on this activity is already in
            // effect when the layout is inflated. Each value is copied into its last* snapshot for
            // loadThemeSettings.
            prefs = getApplicationContext().getSharedPreferences("my_settings", Context.MODE_PRIVATE);
            language = prefs.getString("language", "system");
            lastLanguage = language;
            appFont = prefs.getInt("app_font", 0);
            lastAppFont = appFont;
            appTextSize = prefs.getInt("app_text_size", 100);
            lastAppTextSize = appTextSize;
            theme = prefs.getInt("theme", 0);
            lastTheme = theme;
            themeColorLight = prefs.getInt("theme_color_light", 0);
            lastThemeColorLight = themeColorLight;
            themeColorDark = prefs.getInt("theme_color_dark", 0);
            lastThemeColorDark = themeColorDark;
            dayStartTime = prefs.getFloat("day_start_time", 8f);
            lastDayStartTime = dayStartTime;
            dayEndTime = prefs.getFloat("day_end_time", 20f);
            lastDayEndTime = dayEndTime;
            useAmoled = prefs.getBoolean("use_amoled_in_day_night_mode", false);
            lastUseAmoled = useAmoled;
            // Takes the day start and end values (8f and 20f when unset) and returns the index
            // that applyWindowTheme later uses; if anything before or inside this line throws,
            // backgroundIndex stays 0.
            backgroundIndex = MediaUtils.applyAutoTheme(this, theme, dayStartTime, dayEndTime, themeColorLight, themeColorDark, useAmoled);
            MediaUtils.setAppLocale(this, language);
            MediaUtils.applyFontStyle(this, appFont);
            MediaUtils.applyTextSizeStyle(this, appTextSize);
        } catch (Exception ignored) {
        }
        // Outside the try, so the activity is still created and its layout set even if reading or
        // applying the settings failed.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings_interface_tabs_and_lists);

        rootLayout = findViewById(R.id.root);
        headerLayout = findViewById(R.id.header);
    }

    /**
     * Each connection is released on its own, even if MainService has not connected yet. The
     * listener is removed before unbinding so the service stops calling back into this finished
     * activity.
     */
    @Override
    public void onDestroy() {
        try {
            // mainService is null until the MainService connection arrives, so removeListener is
            // attempted only after it has.
            if (mainBound) {
                mainService.removeListener(this);
            }
            // unbindService throws for a connection that was never bound; the catch absorbs it,
            // and the preferences connection below is still released.
            unbindService(mainServiceConnection);
            mainBound = false;
        } catch (Exception ignored) {
        }
        try {
            unbindService(preferencesServiceConnection);
            preferencesBound = false;
        } catch (Exception ignored) {
        }
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        try {
            // Makes getIntent return the newest intent instead of the one that first started the
            // activity.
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
        // Until the MainService connection arrives, each resume starts and binds
        // PreferencesService again, which begins the PreferencesService-then-MainService chain.
        try {
            if (!mainBound) {
                preferencesServiceIntent = new Intent(this, PreferencesService.class);
                startForegroundService(preferencesServiceIntent);
                bindService(preferencesServiceIntent, preferencesServiceConnection, Context.BIND_AUTO_CREATE);
            }
        } catch (Exception ignored) {
        }
        // Runs on every resume, before super.onResume, so a theme change made on another screen
        // rebuilds this one on return.
        loadThemeSettings();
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
     * Asks for confirmation first: only Yes calls restoreDefaults, and Cancel just closes the
     * dialog. The Yes listener does not call cancel, and the dialog button closes the dialog on
     * its own.
     */
    public void restoreSettingsClicked(View view) {
        try {
            LayoutInflater inflater = LayoutInflater.from(ActivitySettingsInterfaceTabsAndLists.this);
            @SuppressLint("InflateParams") LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.layout_dialog_confirm_restore_page_settings, null);
            AlertDialog.Builder builder = new AlertDialog.Builder(ActivitySettingsInterfaceTabsAndLists.this);
            builder.setView(layout);
            builder.setCancelable(false);
            builder.setPositiveButton(getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(final DialogInterface dialog, int which) {
                    restoreDefaults();
                }
            });
            builder.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(final DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            });
            builder.show();
        } catch (Exception ignored) {
        }
    }

    /**
     * Add-tracks button in playlists; after a restore, refreshCheckBoxes overwrites this flag with
     * the service's value.
     */
    public void showAddTracksButtonClicked(View view) {
        try {
            showAddTracksButton = !showAddTracksButton;
            mainService.setShowAddTracksButtonInPlaylists(showAddTracksButton);
            ((CheckBox) findViewById(R.id.show_add_tracks_button_checkbox)).setChecked(showAddTracksButton);
        } catch (Exception ignored) {
        }
    }

    /**
     * Category icons in the home window, kept apart from the choice of which categories
     * homeCategoriesClicked shows.
     */
    public void showCategoryIconsClicked(View view) {
        try {
            showCategoryIcons = !showCategoryIcons;
            mainService.setShowCategoryIconsInHomeWindow(showCategoryIcons);
            ((CheckBox) findViewById(R.id.show_category_icons_checkbox)).setChecked(showCategoryIcons);
        } catch (Exception ignored) {
        }
    }

    /**
     * Floating buttons in lists, using the flip, push and re-check order; the box is set from the
     * flag, not read from it.
     */
    public void showFloatingButtonsClicked(View view) {
        try {
            showFloatingButtons = !showFloatingButtons;
            mainService.setShowFloatingButtonsInLists(showFloatingButtons);
            ((CheckBox) findViewById(R.id.show_floating_buttons_checkbox)).setChecked(showFloatingButtons);
        } catch (Exception ignored) {
        }
    }

    /**
     * Last-played time display; the value persists only through MainService.
     */
    public void showLastPlayedTimeClicked(View view) {
        try {
            showLastPlayedTime = !showLastPlayedTime;
            mainService.setShowLastPlayedTime(showLastPlayedTime);
            ((CheckBox) findViewById(R.id.show_last_played_time_checkbox)).setChecked(showLastPlayedTime);
        } catch (Exception ignored) {
        }
    }

    /**
     * Library-added time display, toggled from the cached flag rather than the checkbox.
     */
    public void showLibraryAddedTimeClicked(View view) {
        try {
            showLibraryAddedTime = !showLibraryAddedTime;
            mainService.setShowLibraryAddedTime(showLibraryAddedTime);
            ((CheckBox) findViewById(R.id.show_library_added_time_checkbox)).setChecked(showLibraryAddedTime);
        } catch (Exception ignored) {
        }
    }

    /**
     * Playback count display, using the same order as the other handlers.
     */
    public void showPlaybackCountsClicked(View view) {
        try {
            showPlaybackCounts = !showPlaybackCounts;
            mainService.setShowPlaybackCounts(showPlaybackCounts);
            ((CheckBox) findViewById(R.id.show_playback_counts_checkbox)).setChecked(showPlaybackCounts);
        } catch (Exception ignored) {
        }
    }

    /**
     * Previous/next buttons on the bottom bar, stored through setShowBottomBarPreviousNextButtons.
     */
    public void showPreviousNextButtonsClicked(View view) {
        try {
            showPreviousNextButtons = !showPreviousNextButtons;
            mainService.setShowBottomBarPreviousNextButtons(showPreviousNextButtons);
            ((CheckBox) findViewById(R.id.show_previous_next_buttons_checkbox)).setChecked(showPreviousNextButtons);
        } catch (Exception ignored) {
        }
    }

    /**
     * Bottom-bar seek bar, stored through setShowBottomBarSeekBar.
     */
    public void showSeekBarClicked(View view) {
        try {
            showSeekBar = !showSeekBar;
            mainService.setShowBottomBarSeekBar(showSeekBar);
            ((CheckBox) findViewById(R.id.show_seek_bar_checkbox)).setChecked(showSeekBar);
        } catch (Exception ignored) {
        }
    }

    /**
     * Bottom-bar up arrow, the last of the seventeen checkbox handlers, each of which
     * refreshCheckBoxes resets from MainService.
     */
    public void showUpArrowClicked(View view) {
        try {
            showUpArrow = !showUpArrow;
            mainService.setShowBottomBarUpArrow(showUpArrow);
            ((CheckBox) findViewById(R.id.show_up_arrow_checkbox)).setChecked(showUpArrow);
        } catch (Exception ignored) {
        }
    }
}
