/*
 * Shows the library and database settings screen. Each checkbox flips one flag held in
 * MainService, and each seek-bar dialog writes a day, count or seconds span to it. Confirmation
 * dialogs clear history lists or restore defaults, and a dialog starts a media scan and polls its
 * progress. Services connect in a chain: onResume starts and binds PreferencesService, whose
 * connection starts and binds MainService, whose connection registers this activity as a listener
 * and fills the checkboxes. Theme, locale, font and text size are read from shared preferences in
 * onCreate, and reloadSettings recreates the activity when any of them changed while it was away.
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import app.model.PlaylistListener;
import power.amp.musicplayer.pi.audioplayer.R;
import app.ui.BaseActivity;
import app.ui.MediaUtils;

import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Registered with MainService as a PlaylistListener once bound. Of the callbacks, only
 * onShuffleChanged acts, and it closes this screen.
 */
public class ActivitySettingsLibraryAndDatabase extends BaseActivity implements PlaylistListener {
    /**
     * Built in preferencesServiceConnection, then used both to start MainService as a foreground
     * service and to bind to it.
     */
    Intent mainServiceIntent;
    /**
     * Stays null until mainServiceConnection fires. Every handler that uses it runs inside a try
     * block, so a click before the connection throws, the exception is swallowed and that click
     * has no effect.
     */
    MainService mainService;
    /**
     * Gates two things: onResume starts the bind chain only while this is false, and onDestroy
     * removes the listener only when it is true.
     */
    boolean mainServiceBound = false;
    Intent preferencesServiceIntent;
    PreferencesService preferencesService;
    boolean preferencesServiceBound = false;

    /**
     * Opened in onCreate on the private "my_settings" file and read again by reloadSettings on
     * every resume.
     */
    SharedPreferences preferences;
    /**
     * Each appearance setting has a pair: the plain field holds the value last read from
     * preferences, and the applied field holds the value this instance was styled with. Any
     * mismatch in reloadSettings triggers a rebuild.
     */
    int theme = 0;
    int appliedTheme = 0;
    /**
     * Returned by MediaUtils.applyAutoTheme and used as the index into backgroundResIds, so it
     * must lie in 0..2 for the three drawables there.
     */
    int themeIndex = 0;
    int lightThemeColor = 0;
    int appliedLightThemeColor = 0;
    int darkThemeColor = 0;
    int appliedDarkThemeColor = 0;
    String language;
    String appliedLanguage;
    int font;
    int appliedFont;
    int textSize;
    int appliedTextSize;
    /**
     * Read with defaults 8 and 20 and passed unchanged to MediaUtils.applyAutoTheme together with
     * the theme colors.
     */
    float dayStartTime;
    float appliedDayStartTime;
    float dayEndTime;
    float appliedDayEndTime;
    boolean amoledInDayNightMode; // whether the auto themes use amoled mode
    boolean appliedAmoledInDayNightMode;

    LinearLayout rootLayout, headerLayout;

    /**
     * Local mirrors of the MainService library flags. The initializers only hold until
     * refreshCheckboxes copies the service values, and each click handler flips one mirror and
     * pushes it back to the service.
     */
    boolean splitArtists = false;
    boolean splitAlbums = false;
    boolean hideShortFiles = false;
    boolean removeEmptyEntries = true;
    boolean removeDuplicateEntries = true;
    boolean runMediaScannerOnStart = false;
    boolean countPlaybacks = true;
    boolean countPlaybackTimes = true;

    /**
     * Colors the status and navigation bars and sets the window background picked by themeIndex.
     * The calls run in order inside one try, so an out-of-range themeIndex still leaves the bar
     * colors applied and only skips the background.
     */
    public void applyWindowStyle(Activity activity) {
        try {
            Window window = activity.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(activity.getResources().getColor(R.color.topStatusBarColorMax));
            window.setNavigationBarColor(activity.getResources().getColor(R.color.bottomNavColorMax));
            window.setBackgroundDrawableResource(backgroundResIds[themeIndex]);
        } catch (Exception ignored) {
        }
    }

    /**
     * Called from onResume to pick up appearance changes made on other screens. The window style
     * is reapplied on every call, but the activity is recreated only when a value differs. For
     * example, if the text size went from 100 to 120 elsewhere, returning here finds 120 != 100,
     * copies the new values and calls recreate, and the new instance's onCreate then styles itself
     * with 120.
     */
    public void reloadSettings() {
        try {
            theme = preferences.getInt("theme", 0);
            lightThemeColor = preferences.getInt("theme_color_light", 0);
            darkThemeColor = preferences.getInt("theme_color_dark", 0);
            language = preferences.getString("language", "system");
            font = preferences.getInt("app_font", 0);
            textSize = preferences.getInt("app_text_size", 100);
            dayStartTime = preferences.getFloat("day_start_time", 8);
            dayEndTime = preferences.getFloat("day_end_time", 20);
            amoledInDayNightMode = preferences.getBoolean("use_amoled_in_day_night_mode", false);
            applyWindowStyle(this);

            // Floats are compared exactly, which works because both sides come from the same
            // stored preference value.
            if (appliedTheme != theme ||
                    appliedLightThemeColor != lightThemeColor ||
                    appliedFont != font ||
                    !appliedLanguage.equals(language) ||
                    appliedDarkThemeColor != darkThemeColor ||
                    appliedDayStartTime != dayStartTime ||
                    appliedTextSize != textSize ||
                    appliedDayEndTime != dayEndTime ||
                    appliedAmoledInDayNightMode != amoledInDayNightMode
            ) {
                appliedTheme = theme;
                appliedLightThemeColor = lightThemeColor;
                appliedDarkThemeColor = darkThemeColor;
                appliedDayStartTime = dayStartTime;
                appliedDayEndTime = dayEndTime;
                appliedAmoledInDayNightMode = amoledInDayNightMode;
                appliedFont = font;
                appliedLanguage = language;
                appliedTextSize = textSize;
                // recreate rebuilds the activity, so onCreate runs again and applies theme,
                // locale, font and text size before the layout is inflated.
                recreate();
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Holds one window background per theme index, in index order; its length of three bounds the
     * valid values of themeIndex.
     */
    int[] backgroundResIds = new int[]{
            R.drawable.z_bk_1,
            R.drawable.z_bk_2,
            R.drawable.z_bk_3
    };

    /**
     * Also reached from onBackPressed with a null view. A failing notification refresh, for
     * instance before MainService connects, is swallowed so finish still runs.
     */
    public void backButtonClicked(View view) {
        try {
            mainService.refreshNotification();
        } catch (Exception ignored) {
        }
        finish();
    }

    /**
     * The dialog cannot be dismissed by tapping outside, so only OK clears the recently played
     * list and Cancel is the only other way out.
     */
    public void clearRecentlyPlayedClicked(View view) {
        try {
            LayoutInflater inflater = LayoutInflater.from(this);
            LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.layout_dialog_clear_recently_played, null);

            AlertDialog.Builder alert = new AlertDialog.Builder(this);
            alert.setView(layout);
            alert.setCancelable(false);

            alert.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    mainService.clearRecentlyPlayed();
                    dialog.cancel();
                }
            });

            alert.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    dialog.cancel();
                }
            });

            alert.show();
        } catch (Exception ignored) {
        }
    }

    /**
     * Uses the same non-cancelable confirm pattern as the recently played dialog, but OK clears
     * the favorites in MainService.
     */
    public void clearFavoritesClicked(View view) {
        try {
            LayoutInflater inflater = LayoutInflater.from(this);
            LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.layout_dialog_clear_favorites, null);

            AlertDialog.Builder alert = new AlertDialog.Builder(this);
            alert.setView(layout);
            alert.setCancelable(false);

            alert.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    mainService.clearFavorites();
                    dialog.cancel();
                }
            });

            alert.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    dialog.cancel();
                }
            });

            alert.show();
        } catch (Exception ignored) {
        }
    }

    /**
     * Uses the same confirm pattern again, with OK clearing the most played data in MainService.
     */
    public void clearMostPlayedClicked(View view) {
        try {
            LayoutInflater inflater = LayoutInflater.from(this);
            LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.layout_dialog_clear_most_played, null);

            AlertDialog.Builder alert = new AlertDialog.Builder(this);
            alert.setView(layout);
            alert.setCancelable(false);

            alert.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    mainService.clearMostPlayed();
                    dialog.cancel();
                }
            });

            alert.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    dialog.cancel();
                }
            });

            alert.show();
        } catch (Exception ignored) {
        }
    }

    /**
     * FLAG_ACTIVITY_REORDER_TO_FRONT brings an existing folder chooser in the task forward instead
     * of stacking a second one.
     */
    public void onChooseFoldersClicked(View view) {
        try {
            Intent intent = new Intent(getApplicationContext(), ActivityChooseFolders.class);
            try {
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            } catch (Exception ignored) {
            }
            startActivity(intent);
        } catch (Exception ignored) {
        }
    }

    /**
     * Asks before resetting. Yes runs restoreDefaults and relies on the AlertDialog closing itself
     * after a button press, so it has no explicit cancel.
     */
    public void restoreSettingsClicked(View view) {
        try {
            LayoutInflater inflater = LayoutInflater.from(this);
            LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.layout_dialog_confirm_restore_page_settings, null);

            AlertDialog.Builder alert = new AlertDialog.Builder(this);
            alert.setView(layout);
            alert.setCancelable(false);

            alert.setPositiveButton(getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    restoreDefaults();
                }
            });

            alert.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    dialog.cancel();
                }
            });

            alert.show();
        } catch (Exception ignored) {
        }
    }

    /**
     * After the service resets its library settings, refreshCheckboxes reads the values back from
     * the service instead of assuming what the defaults are.
     */
    public void restoreDefaults() {
        try {
            mainService.resetLibrarySettings();
            mainService.showToastMessage(getString(R.string.restored_default_settings));
            refreshCheckboxes();
        } catch (Exception ignored) {
        }
    }

    /**
     * Copies the eight library flags from MainService into the mirror fields, then sets each
     * checkbox to match. It runs when MainService connects and after a restore. If the service is
     * still null, the first getter throws and neither mirrors nor checkboxes change.
     */
    public void refreshCheckboxes() {
        try {
            splitArtists = mainService.isSplitArtists();
            splitAlbums = mainService.isSplitAlbums();
            hideShortFiles = mainService.isHideShortFiles();
            removeEmptyEntries = mainService.isRemoveEmptyEntries();
            removeDuplicateEntries = mainService.isRemoveDuplicateEntries();
            runMediaScannerOnStart = mainService.isRunMediaScannerOnStart();
            countPlaybacks = mainService.isCountPlaybacks();
            countPlaybackTimes = mainService.isCountPlaybackTimes();

            ((CheckBox) findViewById(R.id.split_artists_checkbox)).setChecked(splitArtists);
            ((CheckBox) findViewById(R.id.split_albums_checkbox)).setChecked(splitAlbums);
            ((CheckBox) findViewById(R.id.hide_short_files_checkbox)).setChecked(hideShortFiles);
            ((CheckBox) findViewById(R.id.remove_empty_entries_checkbox)).setChecked(removeEmptyEntries);
            ((CheckBox) findViewById(R.id.remove_duplicate_entries_checkbox)).setChecked(removeDuplicateEntries);
            ((CheckBox) findViewById(R.id.run_media_scanner_on_start_checkbox)).setChecked(runMediaScannerOnStart);
            ((CheckBox) findViewById(R.id.count_playbacks_checkbox)).setChecked(countPlaybacks);
            ((CheckBox) findViewById(R.id.count_playback_times_checkbox)).setChecked(countPlaybackTimes);
        } catch (Exception ignored) {
        }
    }

    /**
     * Starts the scan in MainService first, then shows a non-cancelable progress dialog.
     * "Background" only closes the dialog and leaves the scan running, while "Cancel" also calls
     * stopScanTask.
     */
    public void runMediaScannerNowClicked(View view) {
        try {
            mainService.scanStorageForMusic();

            LayoutInflater inflater = LayoutInflater.from(this);
            LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.layout_dialog_scanning_media_files, null);
            // Kept in a field so the polling task can write progress into this TextView until
            // cancelScanDialog clears it.
            curFileText = (TextView) layout.findViewById(R.id.cur_file_txt);

            AlertDialog.Builder alert = new AlertDialog.Builder(this);
            alert.setView(layout);
            alert.setCancelable(false);

            alert.setPositiveButton(getResources().getString(R.string.background), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    cancelScanDialog();
                }
            });

            alert.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    mainService.stopScanTask();
                    cancelScanDialog();
                }
            });

            // Stored so cancelScanDialog, from a button, the poll task or onDestroy, can close it
            // later.
            dialog = alert.show();

            // Poll the scan progress until the scan finishes
            timer = new Timer();
            // Created here on the UI thread, so posted runnables run on the main thread; the
            // Timer's own thread must not touch views directly.
            handler = new Handler();
            // Each tick only forwards work to the handler, and all reads of mainService and view
            // updates happen on the main thread.
            timerTask = new TimerTask() {
                @Override
                public void run() {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // While the service reports scanInProgress, the dialog shows the
                                // service's scan progress text. The first tick that sees it false
                                // shows the completion toast and closes the dialog.
                                if (mainService.scanInProgress) {
                                    // Shows whatever text the service reports for the scan; the
                                    // screen does not format it further.
                                    updateCurFileText(mainService.getScanProgressText());
                                } else {
                                    // Completion is detected only by scanInProgress turning false,
                                    // so a scan stopped via Cancel also reaches this branch if a
                                    // tick was already queued.
                                    mainService.showToastMessage(getString(R.string.media_scanning_completed));
                                    cancelScanDialog();
                                }
                            } catch (Exception ignored) {
                            }
                        }
                    });
                }
            };
            // The first check runs after 50 ms and then every 100 ms, so the dialog text refreshes
            // about ten times a second.
            timer.schedule(timerTask, 50, 100);
        } catch (Exception ignored) {
        }
    }

    /**
     * Does nothing when no scan dialog was ever shown, which lets onDestroy call it
     * unconditionally. Clearing curFileText first makes any update already queued on the handler
     * skip the text, and cancelling the timer stops further ticks.
     */
    public void cancelScanDialog() {
        try {
            if (dialog != null) {
                curFileText = null;
                timer.cancel();
                dialog.cancel();
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * The null check covers updates that arrive after cancelScanDialog has detached the TextView.
     */
    public void updateCurFileText(String text) {
        try {
            if (curFileText != null) {
                curFileText.setText(text);
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Flips the mirror, hands it to the service, then forces the checkbox to the mirror value. The
     * checkbox's own click toggle may already have changed it, and this keeps view and mirror
     * matched. The other toggle handlers below follow the same three steps.
     */
    public void splitArtistsClicked(View view) {
        try {
            splitArtists = !splitArtists;
            mainService.setSplitArtists(splitArtists);
            ((CheckBox) findViewById(R.id.split_artists_checkbox)).setChecked(splitArtists);
        } catch (Exception ignored) {
        }
    }

    public void splitAlbumsClicked(View view) {
        try {
            splitAlbums = !splitAlbums;
            mainService.setSplitAlbums(splitAlbums);
            ((CheckBox) findViewById(R.id.split_albums_checkbox)).setChecked(splitAlbums);
        } catch (Exception ignored) {
        }
    }

    /**
     * Same pattern as the other toggles, but the new value goes through applyHideShortFiles rather
     * than a plain setter.
     */
    public void hideShortFilesClicked(View view) {
        try {
            hideShortFiles = !hideShortFiles;
            mainService.applyHideShortFiles(hideShortFiles);
            ((CheckBox) findViewById(R.id.hide_short_files_checkbox)).setChecked(hideShortFiles);
        } catch (Exception ignored) {
        }
    }

    public void removeEmptyEntriesClicked(View view) {
        try {
            removeEmptyEntries = !removeEmptyEntries;
            mainService.setRemoveEmptyEntries(removeEmptyEntries);
            ((CheckBox) findViewById(R.id.remove_empty_entries_checkbox)).setChecked(removeEmptyEntries);
        } catch (Exception ignored) {
        }
    }

    public void removeDuplicateEntriesClicked(View view) {
        try {
            removeDuplicateEntries = !removeDuplicateEntries;
            mainService.setRemoveDuplicateEntries(removeDuplicateEntries);
            ((CheckBox) findViewById(R.id.remove_duplicate_entries_checkbox)).setChecked(removeDuplicateEntries);
        } catch (Exception ignored) {
        }
    }

    /**
     * Only stores the preference; no scan starts from this screen when it is toggled.
     */
    public void runMediaScannerOnStartClicked(View view) {
        try {
            runMediaScannerOnStart = !runMediaScannerOnStart;
            mainService.setRunMediaScannerOnStart(runMediaScannerOnStart);
            ((CheckBox) findViewById(R.id.run_media_scanner_on_start_checkbox)).setChecked(runMediaScannerOnStart);
        } catch (Exception ignored) {
        }
    }

    public void countPlaybacksClicked(View view) {
        try {
            countPlaybacks = !countPlaybacks;
            mainService.setCountPlaybacks(countPlaybacks);
            ((CheckBox) findViewById(R.id.count_playbacks_checkbox)).setChecked(countPlaybacks);
        } catch (Exception ignored) {
        }
    }

    public void countPlaybackTimesClicked(View view) {
        try {
            countPlaybackTimes = !countPlaybackTimes;
            mainService.setCountPlaybackTimes(countPlaybackTimes);
            ((CheckBox) findViewById(R.id.count_playback_times_checkbox)).setChecked(countPlaybackTimes);
        } catch (Exception ignored) {
        }
    }

    /**
     * Seek-bar progress maps to days as progress + 1. For example, a stored 14 places the thumb at
     * 13, and OK saves 13 + 1 = 14.
     */
    public void recentSongsTimeClicked(View view) {
        try {
            LayoutInflater inflater = LayoutInflater.from(this);
            LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.layout_recently_added_tracks_time_span_dialog, null);

            final TextView text = (TextView) layout.findViewById(R.id.value_txt);
            final SeekBar seekBar = (SeekBar) layout.findViewById(R.id.seek_bar);
            int days = mainService.getRecentSongsTimeSpan();
            // Only stored spans from 1 to 60 preset the thumb and label. Any other value leaves
            // both at the layout's defaults, and OK then saves whatever the bar shows.
            if (days >= 1 && days <= 60) {
                seekBar.setProgress(days - 1);
                if (days == 1) {
                    text.setText(getString(R.string.one_day));
                } else {
                    text.setText(String.format(Locale.getDefault(), getString(R.string.this_many_days), days));
                }
            }
            // Keeps the label in step with the thumb, using the singular string for one day and
            // the formatted plural otherwise.
            seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                public void onProgressChanged(SeekBar sb, int pos, boolean fromTouch) {
                    int days = pos + 1;
                    if (days == 1) {
                        text.setText(getString(R.string.one_day));
                    } else {
                        text.setText(String.format(Locale.getDefault(), getString(R.string.this_many_days), days));
                    }
                }

                public void onStartTrackingTouch(SeekBar sb) {
                }

                public void onStopTrackingTouch(SeekBar sb) {
                }
            });

            AlertDialog.Builder alert = new AlertDialog.Builder(this);
            alert.setView(layout);
            alert.setCancelable(false);

            alert.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    // Reads the bar only on OK, so dragging and then choosing Cancel leaves the
                    // stored span unchanged.
                    mainService.setRecentSongsTimeSpan(seekBar.getProgress() + 1);
                    dialog.cancel();
                }
            });

            alert.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    dialog.cancel();
                }
            });

            alert.show();
        } catch (Exception ignored) {
        }
    }

    /**
     * Works like the recently added dialog, except the accepted stored range for presetting the
     * thumb is 1 to 30 days.
     */
    public void maxSpanRecentlyPlayedClicked(View view) {
        try {
            LayoutInflater inflater = LayoutInflater.from(this);
            LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.layout_max_span_recently_played_dialog, null);

            final TextView text = (TextView) layout.findViewById(R.id.value_txt);
            final SeekBar seekBar = (SeekBar) layout.findViewById(R.id.seek_bar);
            int days = mainService.getMaxSpanRecentlyPlayed();
            if (days >= 1 && days <= 30) {
                seekBar.setProgress(days - 1);
                if (days == 1) {
                    text.setText(getString(R.string.one_day));
                } else {
                    text.setText(String.format(Locale.getDefault(), getString(R.string.this_many_days), days));
                }
            }
            seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                public void onProgressChanged(SeekBar sb, int pos, boolean fromTouch) {
                    int days = pos + 1;
                    if (days == 1) {
                        text.setText(getString(R.string.one_day));
                    } else {
                        text.setText(String.format(Locale.getDefault(), getString(R.string.this_many_days), days));
                    }
                }

                public void onStartTrackingTouch(SeekBar sb) {
                }

                public void onStopTrackingTouch(SeekBar sb) {
                }
            });

            AlertDialog.Builder alert = new AlertDialog.Builder(this);
            alert.setView(layout);
            alert.setCancelable(false);

            alert.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    mainService.setMaxSpanRecentlyPlayed(seekBar.getProgress() + 1);
                    dialog.cancel();
                }
            });

            alert.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    dialog.cancel();
                }
            });

            alert.show();
        } catch (Exception ignored) {
        }
    }

    /**
     * Sets the play count a track needs to count as most played, with count = progress + 1 and
     * presetting only for stored values 1 to 20.
     */
    public void minCountMostPlayedClicked(View view) {
        try {
            LayoutInflater inflater = LayoutInflater.from(this);
            LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.layout_min_count_most_played_dialog, null);

            final TextView text = (TextView) layout.findViewById(R.id.value_txt);
            final SeekBar seekBar = (SeekBar) layout.findViewById(R.id.seek_bar);
            int count = mainService.getMinCountMostlyPlayed();
            if (count >= 1 && count <= 20) {
                seekBar.setProgress(count - 1);
                if (count == 1) {
                    text.setText(getString(R.string.one_time));
                } else {
                    text.setText(String.format(Locale.getDefault(), getString(R.string.this_many_times), count));
                }
            }
            seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                public void onProgressChanged(SeekBar sb, int pos, boolean fromTouch) {
                    int count = pos + 1;
                    if (count == 1) {
                        text.setText(getString(R.string.one_time));
                    } else {
                        text.setText(String.format(Locale.getDefault(), getString(R.string.this_many_times), count));
                    }
                }

                public void onStartTrackingTouch(SeekBar sb) {
                }

                public void onStopTrackingTouch(SeekBar sb) {
                }
            });

            AlertDialog.Builder alert = new AlertDialog.Builder(this);
            alert.setView(layout);
            alert.setCancelable(false);

            alert.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    mainService.setMinCountMostlyPlayed(seekBar.getProgress() + 1);
                    dialog.cancel();
                }
            });

            alert.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    dialog.cancel();
                }
            });

            alert.show();
        } catch (Exception ignored) {
        }
    }

    /**
     * The bar moves in 15-second steps: seconds = (progress + 1) * 15, covering 15..90. A stored
     * 45 gives progress 45 / 15 - 1 = 2. A stored 50 shows "50" at first but sits at progress 2,
     * so OK without dragging saves 45.
     */
    public void shortFilesDurationClicked(View view) {
        try {
            LayoutInflater inflater = LayoutInflater.from(this);
            LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.layout_hide_short_files_dialog, null);

            final TextView text = (TextView) layout.findViewById(R.id.value_txt);
            final SeekBar seekBar = (SeekBar) layout.findViewById(R.id.seek_bar);
            int seconds = mainService.getShortFilesDuration();
            if (seconds >= 15 && seconds <= 90) {
                seekBar.setProgress((seconds / 15) - 1);
                text.setText(String.format(Locale.getDefault(), getString(R.string.this_many_seconds), seconds));
            }
            seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                public void onProgressChanged(SeekBar sb, int pos, boolean fromTouch) {
                    // The label uses the same (pos + 1) * 15 mapping as the OK button, so the
                    // number shown is the number saved.
                    text.setText(String.format(Locale.getDefault(), getString(R.string.this_many_seconds), ((pos + 1) * 15)));
                }

                public void onStartTrackingTouch(SeekBar sb) {
                }

                public void onStopTrackingTouch(SeekBar sb) {
                }
            });

            AlertDialog.Builder alert = new AlertDialog.Builder(this);
            alert.setView(layout);
            alert.setCancelable(false);

            alert.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    mainService.setShortFilesDuration((seekBar.getProgress() + 1) * 15);
                    dialog.cancel();
                }
            });

            alert.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    dialog.cancel();
                }
            });

            alert.show();
        } catch (Exception ignored) {
        }
    }

    /**
     * The scan-dialog state is shared by runMediaScannerNowClicked, its poll task,
     * cancelScanDialog and onDestroy; it is replaced on each new scan.
     */
    Handler handler;
    TimerTask timerTask;
    Timer timer;
    /**
     * Stays null whenever no scan dialog is showing, and updateCurFileText relies on that to
     * ignore late updates.
     */
    TextView curFileText = null;
    /**
     * Stays null until the first scan is started; cancelScanDialog uses this to tell whether there
     * is anything to close.
     */
    AlertDialog dialog;

    /**
     * Reads the appearance preferences and applies them before super.onCreate and setContentView,
     * so the layout inflates with the chosen theme, locale, font and text size. Setting each
     * applied field equal to its current value means the first reloadSettings from onResume finds
     * no change and does not recreate.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            Context context = getApplicationContext();

            preferences = context.getSharedPreferences("my_settings", Context.MODE_PRIVATE);
            language = preferences.getString("language", "system");
            font = preferences.getInt("app_font", 0);
            textSize = preferences.getInt("app_text_size", 100);
            theme = preferences.getInt("theme", 0);
            lightThemeColor = preferences.getInt("theme_color_light", 0);
            darkThemeColor = preferences.getInt("theme_color_dark", 0);
            dayStartTime = preferences.getFloat("day_start_time", 8);
            dayEndTime = preferences.getFloat("day_end_time", 20);
            amoledInDayNightMode = preferences.getBoolean("use_amoled_in_day_night_mode", false);

            appliedLanguage = language;
            appliedFont = font;
            appliedTextSize = textSize;
            appliedTheme = theme;
            appliedLightThemeColor = lightThemeColor;
            appliedDarkThemeColor = darkThemeColor;
            appliedDayStartTime = dayStartTime;
            appliedDayEndTime = dayEndTime;
            appliedAmoledInDayNightMode = amoledInDayNightMode;

            // The returned index selects the window background later used in applyWindowStyle.
            themeIndex = MediaUtils.applyAutoTheme(this, theme, dayStartTime, dayEndTime, lightThemeColor, darkThemeColor, amoledInDayNightMode);
            MediaUtils.setAppLocale(this, language);
            MediaUtils.applyFontStyle(this, font);
            MediaUtils.applyTextSizeStyle(this, textSize);
        } catch (Exception ignored) {
        }

        // Runs outside the try, so the layout is still set even if reading preferences or styling
        // failed partway.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings_library_and_database);

        rootLayout = (LinearLayout) findViewById(R.id.root);
        headerLayout = (LinearLayout) findViewById(R.id.header);
    }

    /**
     * Handles the last link of the bind chain. It stores the service, registers this activity for
     * playlist callbacks and fills the checkboxes.
     */
    ServiceConnection mainServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            try {
                MainService.LocalBinder binder = (MainService.LocalBinder) service;
                mainService = binder.getService();
                mainServiceBound = true;
                mainService.addListener(ActivitySettingsLibraryAndDatabase.this);
            } catch (Exception ignored) {
            }

            // Placed outside the try so it runs even if the cast fails; in that case its own
            // getters throw and are swallowed.
            refreshCheckboxes();
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            // Only the flag is cleared and the stale mainService reference stays. The cleared flag
            // makes the next onResume start the bind chain again.
            mainServiceBound = false;
        }
    };

    /**
     * MainService is started and bound only after PreferencesService has connected, which fixes
     * the order in which the two services come up from this screen.
     */
    ServiceConnection preferencesServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            try {
                PreferencesService.LocalBinder binder = (PreferencesService.LocalBinder) service;
                preferencesService = binder.getService();
                preferencesServiceBound = true;
            } catch (Exception ignored) {
            }

            try {
                mainServiceIntent = new Intent(getApplicationContext(), MainService.class);
                // Starting it as well as binding it means the service is in a started state
                // independent of this activity's binding.
                startForegroundService(mainServiceIntent);
                bindService(mainServiceIntent, mainServiceConnection, Context.BIND_AUTO_CREATE);
            } catch (Exception ignored) {
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            preferencesServiceBound = false;
        }
    };

    /**
     * setIntent makes later getIntent calls return the newest intent instead of the one that first
     * created the activity.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        try {
            setIntent(intent);
        } catch (Exception ignored) {
        }
        super.onNewIntent(intent);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * Starts the bind chain only while MainService is not bound, i.e. on first resume or after a
     * disconnect. Every resume also rechecks appearance settings.
     */
    @Override
    public void onResume() {
        try {
            if (!mainServiceBound) {
                preferencesServiceIntent = new Intent(this, PreferencesService.class);
                startForegroundService(preferencesServiceIntent);
                bindService(preferencesServiceIntent, preferencesServiceConnection, Context.BIND_AUTO_CREATE);
            }
        } catch (Exception ignored) {
        }

        // Runs before super.onResume; if settings changed, recreate replaces this instance.
        reloadSettings();
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        // Runs first so the poll timer stops and no queued tick touches the destroyed activity's
        // dialog.
        cancelScanDialog();
        try {
            // MainService is unbound even before it connects; PreferencesService is unbound on its
            // own below. The listener is removed before unbinding so the service stops calling back
            // into a destroyed activity.
            if (mainServiceBound) {
                mainService.removeListener(this);
            }
            unbindService(mainServiceConnection);
            mainServiceBound = false;
        } catch (Exception ignored) {
        }
        // unbindService throws for a connection that was never bound. The separate try keeps a
        // failure in one unbind from skipping the other and reaching super.onDestroy.
        try {
            unbindService(preferencesServiceConnection);
            preferencesServiceBound = false;
        } catch (Exception ignored) {
        }
        super.onDestroy();
    }

    /**
     * A shuffle change reported by MainService closes this settings screen; the repeat, loop and
     * sort callbacks below are left empty.
     */
    @Override
    public void onShuffleChanged(boolean isShuffleOn) {
        finish();
    }

    @Override
    public void onRepeatChanged(boolean isRepeatOn) {
    }

    @Override
    public void onLoopChanged(boolean isLoopOn) {
    }

    @Override
    public void onSortChanged(String sortString) {
    }

    /**
     * Routes the system back key through backButtonClicked so the notification refresh happens on
     * this path too.
     */
    @Override
    public void onBackPressed() {
        backButtonClicked(null);
    }
}
