/*
 * Settings screen for the player screen's display and gesture options, whose values are kept in
 * MainService rather than in this activity. onCreate reads the theme, font, language and text-size
 * preferences and applies them before the layout is inflated. onResume starts and binds
 * PreferencesService, and that connection callback then starts and binds MainService; the
 * checkboxes are filled from the service only once MainService connects. Each checkbox handler
 * flips a local flag and writes it to MainService, and the chooser and seek-bar dialogs write each
 * change as soon as it is picked. reloadSettings compares the theme-related preferences with
 * snapshots taken in onCreate and recreates the activity when any of them differ.
 */
package renvania.musicplayer;

import android.app.Activity;
import androidx.appcompat.app.AlertDialog;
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
import android.widget.SeekBar;
import android.widget.TextView;

import app.model.PlaylistListener;
import app.ui.BaseActivity;
import app.ui.MediaUtils;

import java.util.Locale;

import power.amp.musicplayer.pi.audioplayer.R;

/**
 * Implements PlaylistListener so MainService can call back into this screen; the activity
 * registers itself in the MainService connection callback and removes itself in onDestroy.
 */
public class ActivitySettingsInterfacePlaybackTab extends BaseActivity implements PlaylistListener {

    /**
     * Opened in onCreate from the "my_settings" file and read again by reloadSettings, so if it is
     * still null there the whole reload is dropped by the catch.
     */
    SharedPreferences settings;
    /**
     * Each setting from here down is kept twice: the current value and a snapshot taken in
     * onCreate. reloadSettings compares each pair and recreates the activity when any pair
     * differs.
     */
    String language, savedLanguage;
    int appFont, savedAppFont;
    int appTextSize, savedAppTextSize;
    int theme, savedTheme;
    int themeColorLight, savedThemeColorLight;
    int themeColorDark, savedThemeColorDark;
    /**
     * Hours stored as floats, defaulting to 8 and 20, and passed to MediaUtils.applyAutoTheme
     * together with the theme and colour values.
     */
    float dayStartTime, savedDayStartTime;
    float dayEndTime, savedDayEndTime;
    boolean useAmoledInDayNightMode, savedUseAmoledInDayNightMode;

    /**
     * Set from the return value of MediaUtils.applyAutoTheme in onCreate and used as an index into
     * backgroundDrawables. A value outside 0 to 2 makes applyWindowStyle throw at its last step,
     * so only the background is skipped.
     */
    int backgroundIndex;

    /**
     * The three window backgrounds that applyWindowStyle chooses between.
     */
    int[] backgroundDrawables = {R.drawable.z_bk_1, R.drawable.z_bk_2, R.drawable.z_bk_3};

    /**
     * Null until the MainService connection callback runs. The handlers that use it all sit in try
     * blocks, so calls made before the connection fail there and are ignored.
     */
    MainService mainService;
    PreferencesService preferencesService;

    Intent mainServiceIntent, preferencesServiceIntent;

    /**
     * Set by the connection callbacks and cleared in onDestroy. onResume reads mainServiceBound to
     * decide whether to start the bind chain again, and onDestroy reads it to decide whether to
     * remove the listener.
     */
    boolean mainServiceBound = false;
    boolean preferencesServiceBound = false;

    LinearLayout rootLayout;
    LinearLayout headerLayout;

    /**
     * Local copies of MainService's player-screen flags. The initial values hold only until
     * refreshCheckboxes reads the real ones from the service. Each click handler flips its own
     * flag, so a flag has to match the service for a toggle to write the intended value.
     */
    boolean showSimpleSeekBar;
    boolean showRewindForwardButtons = true;
    boolean previousButtonRestartsTrack = true;
    boolean totalTimeClickable = true;
    boolean showAudioInfo = true;
    boolean showRunningLabels = true;
    boolean showQueueTitle = true;
    boolean showQueueItemsCounter = true;
    boolean showTrackLabelIcons = true;
    boolean artistNameClickable = true;
    boolean queueTitleClickable = true;
    boolean showAdditionalButtons = true;
    boolean showSleepTimerStatus = true;

    String trackLabelsPositionDefault = "below_album_art";
    String albumArtClickActionDefault = "go_to_album";
    String swipeDownActionDefault = "lyrics";
    String swipeUpActionDefault = "back";
    String swipeLeftRightActionDefault = "prev_next";


    // Service Connection
    ServiceConnection mainServiceConnection = new ServiceConnection() {

        // Takes the service from the local binder, marks it bound and registers this activity as a
        // listener. refreshCheckboxes runs after the try block even if the cast failed; in that
        // case it fails inside its own try because mainService is still null.
        public void onServiceConnected(ComponentName name, IBinder service) {
            try {
                MainService.LocalBinder binder = (MainService.LocalBinder) service;
                mainService = binder.getService();
                mainServiceBound = true;
                mainService.addListener(ActivitySettingsInterfacePlaybackTab.this);
            } catch (Exception ex) {
            }

            refreshCheckboxes();
        }

        // Only the flag is cleared; mainService keeps its old reference.
        public void onServiceDisconnected(ComponentName name) {
            mainServiceBound = false;
        }

    };

    /**
     * Second step of the bind chain that onResume starts: MainService is started and bound only
     * after PreferencesService has connected.
     */
    ServiceConnection preferencesServiceConnection = new ServiceConnection() {

        public void onServiceConnected(ComponentName name, IBinder service) {
            try {
                PreferencesService.LocalBinder binder = (PreferencesService.LocalBinder) service;
                preferencesService = binder.getService();
                preferencesServiceBound = true;
            } catch (Exception ex) {
            }

            // MainService is started as a foreground service before it is bound, which makes it a
            // started service that stays alive after this activity unbinds.
            try {
                //Start MainService
                mainServiceIntent = new Intent(getApplicationContext(), MainService.class);
                startForegroundService(mainServiceIntent);
                bindService(mainServiceIntent, mainServiceConnection, Context.BIND_AUTO_CREATE);
            } catch (Exception ex) {
            }
        }

        public void onServiceDisconnected(ComponentName name) {
            preferencesServiceBound = false;
        }

    };

    /**
     * Runs on every onResume. It rereads the nine theme-related preferences and reapplies the
     * window colours and background, then compares each value with its snapshot. If any differs,
     * the snapshots are updated and recreate() rebuilds the activity so that onCreate applies the
     * new theme, locale, font and text size. For example, a saved theme of 0 and a stored theme of
     * 1 cause a recreate; if all nine match, only the window style is reapplied.
     */
    public void reloadSettings() {
        try {
            language = settings.getString("language", "system");
            appFont = settings.getInt("app_font", 0);
            appTextSize = settings.getInt("app_text_size", 100);
            theme = settings.getInt("theme", 0);
            themeColorLight = settings.getInt("theme_color_light", 0);
            themeColorDark = settings.getInt("theme_color_dark", 0);
            dayStartTime = settings.getFloat("day_start_time", 8F);
            dayEndTime = settings.getFloat("day_end_time", 20F);
            useAmoledInDayNightMode = settings.getBoolean("use_amoled_in_day_night_mode", false);

            applyWindowStyle(this);

            // The day times are compared as exact floats. The language is compared with equals, so
            // a null savedLanguage throws here and the catch drops the whole comparison.
            if (savedTheme != theme || savedThemeColorLight != themeColorLight || savedAppFont != appFont || !savedLanguage.equals(language) || savedThemeColorDark != themeColorDark || savedDayStartTime != dayStartTime || savedAppTextSize != appTextSize || savedDayEndTime != dayEndTime || savedUseAmoledInDayNightMode != useAmoledInDayNightMode) {
                savedTheme = theme;
                savedThemeColorLight = themeColorLight;
                savedThemeColorDark = themeColorDark;
                savedDayStartTime = dayStartTime;
                savedDayEndTime = dayEndTime;
                savedUseAmoledInDayNightMode = useAmoledInDayNightMode;
                savedAppFont = appFont;
                savedLanguage = language;
                savedAppTextSize = appTextSize;
                recreate();
            }

        } catch (Exception ex) {
        }
    }

    /**
     * This setter and the four below pass the chosen string straight to MainService. If the
     * service is null the call throws and the choice is dropped without any message.
     */
    public void setTrackLabelsPosition(String trackLabelsPositionNew) {
        try {
            mainService.setSongLabelsPosition(trackLabelsPositionNew);
        } catch (Exception ex) {
        }
    }

    public void setAlbumArtClickAction(String albumArtClickActionNew) {
        try {
            mainService.setAlbumClickAction(albumArtClickActionNew);
        } catch (Exception ex) {
        }
    }

    public void setAlbumArtSwipeDownAction(String swipeDownActionNew) {
        try {
            mainService.setAlbumArtSwipeDownAction(swipeDownActionNew);
        } catch (Exception ex) {
        }
    }

    public void setAlbumArtSwipeUpAction(String swipeUpActionNew) {
        try {
            mainService.setAlbumArtSwipeUpAction(swipeUpActionNew);
        } catch (Exception ex) {
        }
    }

    public void setAlbumArtSwipeLeftRightAction(String swipeLeftRightActionNew) {
        try {
            mainService.setAlbumArtSwipeLeftRightAction(swipeLeftRightActionNew);
        } catch (Exception ex) {
        }
    }

    /**
     * Resets the service's player screen settings, shows a toast, and rereads every flag so the
     * checkboxes show the restored values. If the reset throws, neither the toast nor the refresh
     * runs.
     */
    public void restoreDefaultSettings() {
        try {
            mainService.resetPlayerScreenSettings();
            mainService.showToastMessage(getString(R.string.restored_default_settings));
            refreshCheckboxes();
        } catch (Exception ex) {
        }
    }

    /**
     * Shows a chooser for where the track labels go. The current value is read from MainService
     * and its button is checked before the listener is attached, so checking it here does not
     * write back to the service. After that each selection is sent at once, and OK only closes the
     * dialog.
     */
    public void trackLabelsPositionClicked(View v) {
        try {
            View view = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.chooser_track_labels_position, null);
            RadioGroup radioGroup = (RadioGroup) view.findViewById(R.id.chooser);

            try {
                String position = mainService.getSongLabelsPosition();
                // The layout has to keep its radio buttons at child indexes 0 and 2. An unknown
                // value leaves no button checked, and a null value throws; the inner catch absorbs
                // it and no button is checked.
                if (position.equals("below_album_art")) {
                    ((RadioButton) radioGroup.getChildAt(0)).setChecked(true);
                } else if (position.equals("over_album_art")) {
                    ((RadioButton) radioGroup.getChildAt(2)).setChecked(true);
                }
            } catch (Exception ex) {
            }

            radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
                    try {
                        // Selections are matched by view id, not by child index, so the ids in the
                        // layout must match these.
                        if (checkedId == R.id.below_album_art) {
                            setTrackLabelsPosition("below_album_art");
                        } else if (checkedId == R.id.over_album_art) {
                            setTrackLabelsPosition("over_album_art");
                        }
                    } catch (Exception ex) {
                    }
                }
            });

            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
            alertDialogBuilder.setView(view);
            // The dialog is not cancelable, so back or a tap outside does not close it and OK is
            // the only way out. Closing does not undo anything, because each choice has already
            // been saved.
            alertDialogBuilder.setCancelable(false);
            alertDialogBuilder.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.cancel();
                }
            });

            alertDialogBuilder.show();

        } catch (Exception ex) {
        }
    }

    /**
     * Same pattern as trackLabelsPositionClicked, for the action taken when the album art is
     * tapped: "go_to_album" is at child 0 and "open_menu" at child 2.
     */
    public void albumArtClickActionClicked(View v) {
        try {
            View view = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.chooser_album_art_click, null);
            RadioGroup radioGroup = (RadioGroup) view.findViewById(R.id.chooser);

            try {
                String action = mainService.getAlbumArtClickAction();
                if (action.equals("go_to_album")) {
                    ((RadioButton) radioGroup.getChildAt(0)).setChecked(true);
                } else if (action.equals("open_menu")) {
                    ((RadioButton) radioGroup.getChildAt(2)).setChecked(true);
                }
            } catch (Exception ex) {
            }

            radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
                    try {
                        if (checkedId == R.id.go_to_album) {
                            setAlbumArtClickAction("go_to_album");
                        } else if (checkedId == R.id.open_menu) {
                            setAlbumArtClickAction("open_menu");
                        }
                    } catch (Exception ex) {
                    }
                }
            });

            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
            alertDialogBuilder.setView(view);
            alertDialogBuilder.setCancelable(false);
            alertDialogBuilder.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.cancel();
                }
            });

            alertDialogBuilder.show();

        } catch (Exception ex) {
        }
    }

    /**
     * Swipe-down chooser with four options. It reads children 0, 2, 4 and 6, one for each value in
     * the order lyrics, queue, back, none.
     */
    public void albumArtSwipeDownClicked(View v) {
        try {
            View view = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.chooser_album_art_swipe_down_action, null);
            RadioGroup radioGroup = (RadioGroup) view.findViewById(R.id.chooser);

            try {
                String action = mainService.getAlbumArtSwipeDownAction();
                if (action.equals("lyrics")) {
                    ((RadioButton) radioGroup.getChildAt(0)).setChecked(true);
                } else if (action.equals("queue")) {
                    ((RadioButton) radioGroup.getChildAt(2)).setChecked(true);
                } else if (action.equals("back")) {
                    ((RadioButton) radioGroup.getChildAt(4)).setChecked(true);
                } else if (action.equals("none")) {
                    ((RadioButton) radioGroup.getChildAt(6)).setChecked(true);
                }
            } catch (Exception ex) {
            }

            radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
                    try {
                        // The swipe-up chooser uses the same ids; only the setter that is called
                        // differs.
                        if (checkedId == R.id.lyrics) {
                            setAlbumArtSwipeDownAction("lyrics");
                        } else if (checkedId == R.id.queue) {
                            setAlbumArtSwipeDownAction("queue");
                        } else if (checkedId == R.id.back) {
                            setAlbumArtSwipeDownAction("back");
                        } else if (checkedId == R.id.none) {
                            setAlbumArtSwipeDownAction("none");
                        }
                    } catch (Exception ex) {
                    }
                }
            });

            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
            alertDialogBuilder.setView(view);
            alertDialogBuilder.setCancelable(false);
            alertDialogBuilder.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.cancel();
                }
            });

            alertDialogBuilder.show();

        } catch (Exception ex) {
        }
    }

    /**
     * Works the same way as the swipe-down dialog, with the same four values at the same child
     * indexes, but stores the choice through setAlbumArtSwipeUpAction.
     */
    public void albumArtSwipeUpClicked(View v) {
        try {
            View view = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.chooser_album_art_swipe_up_action, null);
            RadioGroup radioGroup = (RadioGroup) view.findViewById(R.id.chooser);

            try {
                String action = mainService.getAlbumArtSwipeUpAction();
                if (action.equals("lyrics")) {
                    ((RadioButton) radioGroup.getChildAt(0)).setChecked(true);
                } else if (action.equals("queue")) {
                    ((RadioButton) radioGroup.getChildAt(2)).setChecked(true);
                } else if (action.equals("back")) {
                    ((RadioButton) radioGroup.getChildAt(4)).setChecked(true);
                } else if (action.equals("none")) {
                    ((RadioButton) radioGroup.getChildAt(6)).setChecked(true);
                }
            } catch (Exception ex) {
            }

            radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
                    try {
                        if (checkedId == R.id.lyrics) {
                            setAlbumArtSwipeUpAction("lyrics");
                        } else if (checkedId == R.id.queue) {
                            setAlbumArtSwipeUpAction("queue");
                        } else if (checkedId == R.id.back) {
                            setAlbumArtSwipeUpAction("back");
                        } else if (checkedId == R.id.none) {
                            setAlbumArtSwipeUpAction("none");
                        }
                    } catch (Exception ex) {
                    }
                }
            });

            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
            alertDialogBuilder.setView(view);
            alertDialogBuilder.setCancelable(false);
            alertDialogBuilder.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.cancel();
                }
            });

            alertDialogBuilder.show();

        } catch (Exception ex) {
        }
    }

    /**
     * Left/right swipe chooser with three options at children 0, 2 and 4. The strings stored and
     * matched are "previous_next", "rewind_forward" and "none".
     */
    public void albumArtSwipeLeftRightClicked(View v) {
        try {
            View view = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.chooser_album_art_swipe_left_right_action, null);
            RadioGroup radioGroup = (RadioGroup) view.findViewById(R.id.chooser);

            try {
                String action = mainService.getAlbumArtSwipeLeftRightAction();
                if (action.equals("previous_next")) {
                    ((RadioButton) radioGroup.getChildAt(0)).setChecked(true);
                } else if (action.equals("rewind_forward")) {
                    ((RadioButton) radioGroup.getChildAt(2)).setChecked(true);
                } else if (action.equals("none")) {
                    ((RadioButton) radioGroup.getChildAt(4)).setChecked(true);
                }
            } catch (Exception ex) {
            }

            radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
                    try {
                        if (checkedId == R.id.previous_next) {
                            setAlbumArtSwipeLeftRightAction("previous_next");
                        } else if (checkedId == R.id.rewind_forward) {
                            setAlbumArtSwipeLeftRightAction("rewind_forward");
                        } else if (checkedId == R.id.none) {
                            setAlbumArtSwipeLeftRightAction("none");
                        }
                    } catch (Exception ex) {
                    }
                }
            });

            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
            alertDialogBuilder.setView(view);
            alertDialogBuilder.setCancelable(false);
            alertDialogBuilder.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.cancel();
                }
            });

            alertDialogBuilder.show();

        } catch (Exception ex) {
        }
    }

    /**
     * Seek-bar dialog for the fast forward step, in seconds, in steps of ten starting at 10.
     */
    public void fastForwardDurationClicked(View v) {
        try {
            LinearLayout layout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.layout_fast_forward_duration_dialog, null);
            TextView textView = (TextView) layout.findViewById(R.id.value_txt);

            SeekBar seekBar = layout.findViewById(R.id.seek_bar);

            // Unlike in the chooser dialogs, this read is not in its own try, so if the service is
            // missing the whole dialog is skipped and nothing is shown.
            int value = mainService.getFastForwardDuration();
            // Maps seconds to a seek-bar position: 30 s gives (30 - 10) / 10 = 2. Integer division
            // drops the remainder, so 35 s also gives position 2 while the label still reads 35.
            int progress = ((value - 10) / 10);

            // The listener is attached only after this line, so setting the starting position does
            // not write back to the service.
            seekBar.setProgress(progress);
            textView.setText(String.format(Locale.getDefault(), getString(R.string.this_many_seconds), value));

            seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    // Inverse of the mapping above: position 2 gives 2 * 10 + 10 = 30 s. Every
                    // step of a drag writes to the service right away, not only when the thumb is
                    // released.
                    int seconds = (seekBar.getProgress() * 10) + 10;
                    mainService.setFastForwardDuration(seconds);
                    textView.setText(String.format(Locale.getDefault(), getString(R.string.this_many_seconds), seconds));
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {

                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {

                }
            });

            final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);

            alertDialogBuilder.setView(layout);

            alertDialogBuilder.setCancelable(false);
            // OK only closes the dialog; the value was already saved during the drag.
            alertDialogBuilder.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.cancel();
                }
            });

            // create alert dialog
            alertDialogBuilder.show();

        } catch (Exception ex) {
        }
    }

    /**
     * This handler and the ones below follow one order: flip the local flag, write it to
     * MainService, then set the checkbox. If the service call throws, the checkbox is left as it
     * was while the flag keeps its new value until refreshCheckboxes reloads it.
     */
    public void artistNameClickableClicked(View v) {
        try {
            artistNameClickable = !artistNameClickable;
            mainService.setArtistNameClickable(artistNameClickable);
            ((CheckBox) findViewById(R.id.artist_name_clickable_checkbox)).setChecked(artistNameClickable);
        } catch (Exception ex) {
        }
    }

    public void previousButtonRestartsTrackClicked(View v) {
        try {
            previousButtonRestartsTrack = !previousButtonRestartsTrack;
            // Stored in the service under the prev-button-restarts-song name, the same setting
            // that refreshCheckboxes reads back with isPrevButtonRestartsSong.
            mainService.setPrevButtonRestartsSong(previousButtonRestartsTrack);
            ((CheckBox) findViewById(R.id.previous_button_restarts_track_checkbox)).setChecked(previousButtonRestartsTrack);
        } catch (Exception ex) {
        }
    }

    public void queueTitleClickableClicked(View v) {
        try {
            queueTitleClickable = !queueTitleClickable;
            mainService.setQueueTitleClickable(queueTitleClickable);
            ((CheckBox) findViewById(R.id.queue_title_clickable_checkbox)).setChecked(queueTitleClickable);
        } catch (Exception ex) {
        }
    }

    public void showAdditionalButtonsClicked(View v) {
        try {
            showAdditionalButtons = !showAdditionalButtons;
            mainService.setShowAdditionalButtonsOverAlbumArt(showAdditionalButtons);
            ((CheckBox) findViewById(R.id.show_additional_buttons_checkbox)).setChecked(showAdditionalButtons);
        } catch (Exception ex) {
        }
    }

    public void showAudioInfoClicked(View v) {
        try {
            showAudioInfo = !showAudioInfo;
            mainService.setShowAudioInfo(showAudioInfo);
            ((CheckBox) findViewById(R.id.show_audio_info_checkbox)).setChecked(showAudioInfo);
        } catch (Exception ex) {
        }
    }

    public void showQueueItemsCounterClicked(View v) {
        try {
            showQueueItemsCounter = !showQueueItemsCounter;
            mainService.setShowQueueItemsCounter(showQueueItemsCounter);
            ((CheckBox) findViewById(R.id.show_queue_items_counter_checkbox)).setChecked(showQueueItemsCounter);
        } catch (Exception ex) {
        }
    }

    public void showQueueTitleClicked(View v) {
        try {
            showQueueTitle = !showQueueTitle;
            // Maps to the service's queue-title-with-song-labels setting, which refreshCheckboxes
            // reads back with isShowQueueTitleWithSongLabels.
            mainService.setShowQueueTitleWithSongLabels(showQueueTitle);
            ((CheckBox) findViewById(R.id.show_queue_title_checkbox)).setChecked(showQueueTitle);
        } catch (Exception ex) {
        }
    }

    public void showRewindForwardButtonsClicked(View v) {
        try {
            showRewindForwardButtons = !showRewindForwardButtons;
            mainService.setShowRewindForwardButtons(showRewindForwardButtons);
            ((CheckBox) findViewById(R.id.show_rewind_forward_buttons_checkbox)).setChecked(showRewindForwardButtons);
        } catch (Exception ex) {
        }
    }

    public void showRunningLabelsClicked(View v) {
        try {
            showRunningLabels = !showRunningLabels;
            // Maps to the service's running song labels setting, read back with
            // isRunningSongLabels.
            mainService.setRunningSongLabels(showRunningLabels);
            ((CheckBox) findViewById(R.id.show_running_labels_checkbox)).setChecked(showRunningLabels);
        } catch (Exception ex) {
        }
    }

    public void showSimpleSeekBarClicked(View v) {
        try {
            showSimpleSeekBar = !showSimpleSeekBar;
            mainService.setShowSimpleSeekBar(showSimpleSeekBar);
            ((CheckBox) findViewById(R.id.show_simple_seek_bar_checkbox)).setChecked(showSimpleSeekBar);
        } catch (Exception ex) {
        }
    }

    public void showSleepTimerStatusClicked(View v) {
        try {
            showSleepTimerStatus = !showSleepTimerStatus;
            mainService.setShowSleepTimerStatusOverAlbumArt(showSleepTimerStatus);
            ((CheckBox) findViewById(R.id.show_sleep_timer_status_checkbox)).setChecked(showSleepTimerStatus);
        } catch (Exception ex) {
        }
    }

    public void showTrackLabelIconsClicked(View v) {
        try {
            showTrackLabelIcons = !showTrackLabelIcons;
            mainService.setShowTrackLabelIcons(showTrackLabelIcons);
            ((CheckBox) findViewById(R.id.show_track_label_icons_checkbox)).setChecked(showTrackLabelIcons);
        } catch (Exception ex) {
        }
    }

    public void totalTimeClickableClicked(View v) {
        try {
            totalTimeClickable = !totalTimeClickable;
            mainService.setTotalTimeClickable(totalTimeClickable);
            ((CheckBox) findViewById(R.id.total_time_clickable_checkbox)).setChecked(totalTimeClickable);
        } catch (Exception ex) {
        }
    }

    /**
     * Asks for confirmation first. Only Yes calls restoreDefaultSettings; Cancel closes the dialog
     * and changes nothing.
     */
    public void restoreSettingsClicked(View v) {
        try {
            LinearLayout layout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.layout_dialog_confirm_restore_page_settings, null);
            final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);

            alertDialogBuilder.setView(layout);

            alertDialogBuilder.setCancelable(false);
            alertDialogBuilder.setPositiveButton(getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    restoreDefaultSettings();
                }
            });
            alertDialogBuilder.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.cancel();
                }
            });

            //create alert dialog
            alertDialogBuilder.show();

        } catch (Exception ex) {
        }
    }

    /**
     * Reads all thirteen flags from MainService first and then sets all thirteen checkboxes.
     * Because every read comes before any checkbox is set, a failed read leaves all checkboxes
     * unchanged, while the flags read before the failure keep their new values.
     */
    public void refreshCheckboxes() {
        try {
            showSimpleSeekBar = mainService.isShowSimpleSeekBar();
            showRewindForwardButtons = mainService.isShowRewindForwardButtons();
            previousButtonRestartsTrack = mainService.isPrevButtonRestartsSong();
            totalTimeClickable = mainService.isTotalTimeClickable();
            showAudioInfo = mainService.isShowAudioInfo();
            showRunningLabels = mainService.isRunningSongLabels();
            showQueueTitle = mainService.isShowQueueTitleWithSongLabels();
            showQueueItemsCounter = mainService.isShowQueueItemsCounter();
            showTrackLabelIcons = mainService.isShowTrackLabelIcons();
            artistNameClickable = mainService.isArtistNameClickable();
            queueTitleClickable = mainService.isQueueTitleClickable();
            showAdditionalButtons = mainService.isShowAdditionalButtonsOverAlbumArt();
            showSleepTimerStatus = mainService.isShowSleepTimerStatusOverAlbumArt();

            ((CheckBox) findViewById(R.id.show_simple_seek_bar_checkbox)).setChecked(showSimpleSeekBar);
            ((CheckBox) findViewById(R.id.show_rewind_forward_buttons_checkbox)).setChecked(showRewindForwardButtons);
            ((CheckBox) findViewById(R.id.previous_button_restarts_track_checkbox)).setChecked(previousButtonRestartsTrack);
            ((CheckBox) findViewById(R.id.total_time_clickable_checkbox)).setChecked(totalTimeClickable);
            ((CheckBox) findViewById(R.id.show_audio_info_checkbox)).setChecked(showAudioInfo);
            ((CheckBox) findViewById(R.id.show_running_labels_checkbox)).setChecked(showRunningLabels);
            ((CheckBox) findViewById(R.id.show_queue_title_checkbox)).setChecked(showQueueTitle);
            ((CheckBox) findViewById(R.id.show_queue_items_counter_checkbox)).setChecked(showQueueItemsCounter);
            ((CheckBox) findViewById(R.id.show_track_label_icons_checkbox)).setChecked(showTrackLabelIcons);
            ((CheckBox) findViewById(R.id.artist_name_clickable_checkbox)).setChecked(artistNameClickable);
            ((CheckBox) findViewById(R.id.queue_title_clickable_checkbox)).setChecked(queueTitleClickable);
            ((CheckBox) findViewById(R.id.show_additional_buttons_checkbox)).setChecked(showAdditionalButtons);
            ((CheckBox) findViewById(R.id.show_sleep_timer_status_checkbox)).setChecked(showSleepTimerStatus);

        } catch (Exception ex) {
        }
    }

    /**
     * Notifies MainService's listeners before closing. finish() is outside the try, so the screen
     * closes even when the service is unavailable.
     */
    public void backButtonClicked(View v) {
        try {
            mainService.notifyListenersLoading();
        } catch (Exception ex) {
        }

        finish();
    }

    /**
     * Makes the window draw the system bar backgrounds in the app's status and navigation colours,
     * then sets the window background from backgroundIndex. The background is set last, so an
     * index out of range only skips that step.
     */
    public void applyWindowStyle(Activity activity) {
        try {
            Window window = activity.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(activity.getResources().getColor(R.color.topStatusBarColorMax));
            window.setNavigationBarColor(activity.getResources().getColor(R.color.bottomNavColorMax));

            window.setBackgroundDrawableResource(backgroundDrawables[backgroundIndex]);
        } catch (Exception ex) {
        }
    }

    /**
     * Removing the listener before unbinding stops MainService from calling back into a destroyed
     * activity. The listener is removed only when the service connected, because mainService is
     * null otherwise.
     */
    @Override
    public void onDestroy() {
        try {
            // PreferencesService is unbound on its own below, even if MainService never
            // connected.
            if (mainServiceBound) {
                mainService.removeListener(this);
            }
            // Android's unbindService throws IllegalArgumentException for a connection that was
            // never bound; the catch absorbs it.
            unbindService(mainServiceConnection);
            mainServiceBound = false;
        } catch (Exception ex) {
        }

        try {
            unbindService(preferencesServiceConnection);
            preferencesServiceBound = false;
        } catch (Exception ex) {
        }

        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Goes through the same path as the on-screen back button, so notifyListenersLoading also runs on
        // a system back press. Passing null is fine because backButtonClicked never reads the
        // view.
        backButtonClicked(null);
    }

    /**
     * setIntent makes later getIntent calls return the newest intent instead of the one that first
     * started the activity.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        try {
            setIntent(intent);
        } catch (Exception ex) {
        }

        super.onNewIntent(intent);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * The bind chain starts only while MainService is not bound, so every resume before the
     * connection arrives calls start and bind again; once it is bound, later resumes skip this.
     * reloadSettings runs on every resume, before super.onResume.
     */
    @Override
    public void onResume() {
        try {
            if (!mainServiceBound) {
                preferencesServiceIntent = new Intent(this, PreferencesService.class);
                startForegroundService(preferencesServiceIntent);
                bindService(preferencesServiceIntent, preferencesServiceConnection, Context.BIND_AUTO_CREATE);
            }
        } catch (Exception ex) {
        }

        // Because this runs on every resume, theme, language, font or text-size changes made on
        // another screen take effect when the user returns, through recreate.
        reloadSettings();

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
     * Any shuffle change that MainService reports closes this screen; the other three callbacks do
     * nothing.
     */
    @Override
    public void onShuffleChanged(boolean isShuffled) {
        finish();
    }

    @Override
    public void onRepeatChanged(boolean isRepeat) {

    }

    @Override
    public void onSortChanged(String sortBy) {

    }

    @Override
    public void onLoopChanged(boolean isLooping) {

    }

    /**
     * All theme-related values are read and applied before super.onCreate and setContentView so
     * that the inflated layout picks up the theme, locale, font and text size. If a read throws,
     * the remaining steps are skipped and the layout inflates with whatever was applied before it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            // Every key read here is read again in reloadSettings with the same default. If the
            // defaults ever differ between the two places, reloadSettings would find a difference
            // on a fresh install and recreate the activity on every resume.
            settings = getApplicationContext().getSharedPreferences("my_settings", Context.MODE_PRIVATE);

            language = settings.getString("language", "system");
            savedLanguage = language;

            appFont = settings.getInt("app_font", 0);
            savedAppFont = appFont;

            appTextSize = settings.getInt("app_text_size", 100);
            savedAppTextSize = appTextSize;

            theme = settings.getInt("theme", 0);
            savedTheme = theme;

            themeColorLight = settings.getInt("theme_color_light", 0);
            savedThemeColorLight = themeColorLight;

            themeColorDark = settings.getInt("theme_color_dark", 0);
            savedThemeColorDark = themeColorDark;

            dayStartTime = settings.getFloat("day_start_time", 8F);
            savedDayStartTime = dayStartTime;
            dayEndTime = settings.getFloat("day_end_time", 20F);
            savedDayEndTime = dayEndTime;
            useAmoledInDayNightMode = settings.getBoolean("use_amoled_in_day_night_mode", false);
            savedUseAmoledInDayNightMode = useAmoledInDayNightMode;

            // The returned value chooses the background in applyWindowStyle, so it has to be 0, 1
            // or 2.
            backgroundIndex = MediaUtils.applyAutoTheme(this, theme, dayStartTime, dayEndTime, themeColorLight, themeColorDark, useAmoledInDayNightMode);
            MediaUtils.setAppLocale(this, language);
            MediaUtils.applyFontStyle(this, appFont);
            MediaUtils.applyTextSizeStyle(this, appTextSize);

        } catch (Exception ex) {
        }

        super.onCreate(savedInstanceState);

        // The layout must contain every checkbox id used by refreshCheckboxes and the click
        // handlers; otherwise findViewById returns null and the calls fail inside their try
        // blocks.
        setContentView(R.layout.activity_settings_interface_playback_tab);

        rootLayout = (LinearLayout) findViewById(R.id.root);
        headerLayout = (LinearLayout) findViewById(R.id.header);
    }

}
