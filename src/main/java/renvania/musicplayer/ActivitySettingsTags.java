/*
 * Settings screen for song tags: it deletes the stored edit_tags file, opens the import screen,
 * picks which tag reader the main service uses, and resets the tagger key. onCreate reads the
 * shared "my_settings" values and applies theme, locale, font and text size before the layout is
 * inflated. onResume binds PreferencesService. That connection then starts and binds MainService,
 * whose own connection registers this activity as a PlaylistListener. The service-backed actions
 * need mainService to be set by then. On each resume, loadSettings compares fresh preference
 * values with the last applied ones and recreates the activity when any differ.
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
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import app.model.PlaylistListener;
import app.task.LegacyContextTask;
import app.task.ReverseTask;
import app.ui.BaseActivity;
import app.ui.MediaUtils;

import power.amp.musicplayer.pi.audioplayer.R;

import java.io.File;

public class ActivitySettingsTags extends BaseActivity implements PlaylistListener {

    //local player service
    Intent mainServiceIntent;
    /**
     * Set true only when the main service's binder arrives; onResume uses it to stop rebinding,
     * and onDestroy uses it to decide whether to remove the listener.
     */
    boolean mainServiceBound = false;
    MainService mainService;

    LinearLayout rootLayout, headerLayout;

    Intent preferencesServiceIntent;
    boolean preferencesServiceBound = false;
    PreferencesService preferencesService;
    /**
     * Opened in onCreate; loadSettings reads from it, and if it is null that method's catch skips
     * all reapplying.
     */
    SharedPreferences preferences;

    //settings values
    int theme = 0, lastTheme = 0;
    /**
     * Index into backgroundResIds, returned by MediaUtils.applyAutoTheme in onCreate;
     * applyWindowStyle reads it, so only 0 to 2 select one of the three drawables.
     */
    int backgroundIndex = 0;
    /**
     * Each setting has a last* twin holding the value this activity instance was built with;
     * loadSettings compares every pair to detect changes saved elsewhere.
     */
    int themeColorLight = 0, lastThemeColorLight = 0;
    int themeColorDark = 0, lastThemeColorDark = 0;
    String language, lastLanguage;
    int appFont, lastAppFont, appTextSize, lastAppTextSize;
    float dayStartTime, lastDayStartTime;
    float dayEndTime, lastDayEndTime;
    boolean amoledInDayNight, lastAmoledInDayNight;

    /**
     * Window backgrounds chosen by backgroundIndex, so their order must match the index that
     * applyAutoTheme returns.
     */
    int[] backgroundResIds = new int[]{
            R.drawable.z_bk_1, R.drawable.z_bk_2, R.drawable.z_bk_3,
    };

    /**
     * Rereads the same keys and defaults as onCreate, reapplies the window style, and rebuilds the
     * screen if any value moved. Example: text size saved as 120 on another screen while
     * lastAppTextSize is 100, so the condition is true and recreate runs. The new instance's
     * onCreate then applies 120. The last* fields are updated first, so a second call on this
     * instance does not recreate again.
     */
    public void loadSettings() {
        try {
            //theme
            theme = preferences.getInt("theme", 0);
            //light theme color
            themeColorLight = preferences.getInt("theme_color_light", 0);
            //dark theme color
            themeColorDark = preferences.getInt("theme_color_dark", 0);
            //language
            language = preferences.getString("language", "system");
            //app font
            appFont = preferences.getInt("app_font", 0);
            //app text size
            appTextSize = preferences.getInt("app_text_size", 100);
            //auto theme time
            dayStartTime = preferences.getFloat("day_start_time", 8f);
            dayEndTime = preferences.getFloat("day_end_time", 20f);
            amoledInDayNight = preferences.getBoolean("use_amoled_in_day_night_mode", false);

            // Runs before the comparison, so bar colors and background are set whether or not a
            // recreate follows.
            applyWindowStyle(this);
            // Floats are compared exactly, so any stored change such as day start 8.0 to 8.5
            // counts. lastLanguage was set in onCreate, which gives equals a receiver.
            if ((lastTheme != theme ||
                    lastThemeColorLight != themeColorLight ||
                    lastAppFont != appFont ||
                    !lastLanguage.equals(language) ||
                    lastThemeColorDark != themeColorDark ||
                    lastDayStartTime != dayStartTime ||
                    lastAppTextSize != appTextSize ||
                    lastDayEndTime != dayEndTime ||
                    lastAmoledInDayNight != amoledInDayNight
            )) {
                lastTheme = theme;
                lastThemeColorLight = themeColorLight;
                lastThemeColorDark = themeColorDark;
                lastDayStartTime = dayStartTime;
                lastDayEndTime = dayEndTime;
                lastAmoledInDayNight = amoledInDayNight;
                lastAppFont = appFont;
                lastLanguage = language;
                lastAppTextSize = appTextSize;
                // Destroys this instance and runs onCreate on a new one, which reads preferences
                // again before super.onCreate.
                recreate();
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Shows a waiting dialog that cannot be cancelled and deletes the edit_tags file on a
     * background task. It then returns to the calling thread to close the dialog, show a toast and
     * reload the library. A missing file is not an error: File.delete returns false and the
     * success toast still appears.
     */
    public void deleteTagsFile() {
        try {
            LinearLayout container = (LinearLayout) LayoutInflater.from(ActivitySettingsTags.this).inflate(R.layout.layout_delete_tags_file_waiting, null);

            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(ActivitySettingsTags.this);
            dialogBuilder.setView(container);
            dialogBuilder.setCancelable(false);
            AlertDialog waitingDialog = dialogBuilder.show();

            // Bound to the thread that calls this method (the UI thread when reached from the
            // dialog's Yes button), so the posted task can touch the dialog.
            Handler handler = new Handler();
            LegacyContextTask backTask = new LegacyContextTask(getApplicationContext()) {
                @Override
                public void run() {
                    try {
                        // Resolves to <app files directory>/music_player/edit_tags.
                        String dataFolder = context.getFilesDir().getPath() + "/music_player";
                        String tagsFilePath = dataFolder + "/edit_tags";
                        new File(tagsFilePath).delete();
                    } catch (Exception ignored) {
                    }
                    // Posted after the delete's own try/catch, so the waiting dialog is closed
                    // even if deletion threw.
                    handler.post(new ReverseTask(true) {
                        @Override
                        public void run() {
                            try {
                                waitingDialog.cancel();
                            } catch (Exception ignored) {
                            }
                            try {
                                mainService.showToast(getApplicationContext(), getString(R.string.deleted_tags_successfully), Toast.LENGTH_SHORT);
                            } catch (Exception ignored) {
                            }
                            // Reloading comes after the file is gone, so the main service re-reads
                            // the library without it.
                            mainService.reloadLibrary();
                        }
                    });
                }
            };
            backTask.start();
        } catch (Exception ignored) {
        }
    }

    /**
     * Resets the main service's tagger key, confirms with a toast, then calls the
     * onSettingsUpdated hook; with mainService still null the first call throws and the whole step
     * is skipped.
     */
    public void restoreDefaults() {
        try {
            mainService.resetTaggerKey();
            mainService.showToastMessage(getString(R.string.restored_default_settings));
            onSettingsUpdated();
        } catch (Exception ignored) {
        }
    }

    /**
     * Empty hook, called after restoreDefaults and when the main service connects; for now neither
     * caller gets any effect from it.
     */
    public void onSettingsUpdated() {
    }

    /**
     * FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is added first because the window paints the status and
     * navigation bar colors only when it draws those backgrounds itself. A backgroundIndex outside
     * 0 to 2 throws at the last step; the bar colors already set stay in place.
     */
    public void applyWindowStyle(Activity activity) {
        try {
            Window window = activity.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(activity.getResources().getColor(R.color.topStatusBarColorMax));
            window.setNavigationBarColor(activity.getResources().getColor(R.color.bottomNavColorMax));
            window.setBackgroundDrawableResource(backgroundResIds[backgroundIndex]);
        } catch (Exception ignored) {
        }
    }

    //<editor-fold desc="ServiceConnection mainServiceConnection">
    ServiceConnection mainServiceConnection = new ServiceConnection() {
        //---------------------------------------------
        public void onServiceConnected(ComponentName className, IBinder binder) {
            try {
                // The cast fits only a MainService binder from this process; if it fails,
                // mainService stays null and mainServiceBound stays false.
                MainService.LocalBinder mainServiceBinder = (MainService.LocalBinder) binder;
                mainService = mainServiceBinder.getService();
                mainServiceBound = true;

                // Lets the service call onShuffleChanged and the other PlaylistListener callbacks
                // here; onDestroy removes the listener again.
                mainService.addListener(ActivitySettingsTags.this);
            } catch (Exception ignored) {
            }
            // Outside the try, so the hook runs even if the binder setup threw.
            onSettingsUpdated();
        }

        //---------------------------------------------
        public void onServiceDisconnected(ComponentName arg0) {
            mainServiceBound = false;
        }
    };
    //</editor-fold>

    //<editor-fold desc="ServiceConnection preferencesServiceConnection">
    ServiceConnection preferencesServiceConnection = new ServiceConnection() {
        //---------------------------------------------
        public void onServiceConnected(ComponentName className, IBinder binder) {
            try {
                PreferencesService.LocalBinder preferencesBinder = (PreferencesService.LocalBinder) binder;
                preferencesService = preferencesBinder.getService();
                preferencesServiceBound = true;
            } catch (Exception ignored) {
            }
            //------start main service
            try {
                // MainService is started only after the preferences service has connected.
                // startForegroundService keeps it running as a started service after this activity
                // unbinds.
                mainServiceIntent = new Intent(getApplicationContext(), MainService.class);
                startForegroundService(mainServiceIntent);

                // BIND_AUTO_CREATE creates the service if needed; the binder then arrives in
                // mainServiceConnection.
                bindService(mainServiceIntent, mainServiceConnection, Context.BIND_AUTO_CREATE);
            } catch (Exception ignored) {
            }
        }

        //---------------------------------------------
        public void onServiceDisconnected(ComponentName arg0) {
            preferencesServiceBound = false;
        }
    };
    //</editor-fold>

    //------------------------------------------------
    public void showDeleteTagsDialog() {
        // The Yes button is the only path to deleteTagsFile; setCancelable(false) blocks dismissal
        // by back press or outside touch.
        try {
            LinearLayout dialogLayout = (LinearLayout) LayoutInflater.from(ActivitySettingsTags.this).inflate(R.layout.layout_dialog_confirm_delete_tags, null);

            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(ActivitySettingsTags.this);
            dialogBuilder.setView(dialogLayout);
            dialogBuilder.setCancelable(false);
            dialogBuilder.setPositiveButton(getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    deleteTagsFile();
                }
            });
            dialogBuilder.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    dialog.cancel();
                }
            });
            dialogBuilder.show();
        } catch (Exception ignored) {
        }
    }

    //on back button clicked
    public void backButtonClicked(View v) {
        // Refreshes the service notification before closing; a null mainService is caught, so the
        // screen still finishes.
        try {
            mainService.refreshNotification();
        } catch (Exception ignored) {
        }
        finish();
    }

    //------------------------------------------------
    @Override
    public void onShuffleChanged(boolean shuffle) {
        // Any shuffle change reported by the main service closes this screen.
        finish();
    }

    //------------------------------------------------
    @Override
    public void onRepeatChanged(boolean repeat) {
    }

    //------------------------------------------------
    @Override
    public void onLoopChanged(boolean loop) {
    }

    //------------------------------------------------
    @Override
    public void onSortChanged(String sort) {
    }

    //------------------------------------------------
    public void deleteTagsClicked(View v) {
        showDeleteTagsDialog();
    }

    //------------------------------------------------
    public void importTagsClicked(View v) {
        // REORDER_TO_FRONT brings an existing import screen to the top of the task instead of
        // stacking a second copy.
        try {
            Intent intent = new Intent(getApplicationContext(), ActivityImportTagsFromFiles.class);
            try {
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            } catch (Exception ignored) {
            }
            startActivity(intent);
        } catch (Exception ignored) {
        }
    }

    public void restoreSettingsClicked(View v) {
        // Same confirm pattern as showDeleteTagsDialog; only Yes leads to restoreDefaults.
        try {
            LinearLayout dialogLayout = (LinearLayout) LayoutInflater.from(ActivitySettingsTags.this).inflate(R.layout.layout_dialog_confirm_restore_page_settings, null);

            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(ActivitySettingsTags.this);
            dialogBuilder.setView(dialogLayout);
            dialogBuilder.setCancelable(false);
            dialogBuilder.setPositiveButton(getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    restoreDefaults();
                }
            });
            dialogBuilder.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    dialog.cancel();
                }
            });
            dialogBuilder.show();
        } catch (Exception ignored) {
        }
    }

    //------------------------------------------------
    public void tagsReaderClicked(View v) {
        // The group is preselected from the service's current reader before the listener is
        // attached, so that first check does not write the value back. Child 0 stands for
        // j_audio_tagger and child 2 for media_metadata_retriever. Any other stored value leaves
        // nothing checked.
        try {
            LinearLayout dialogLayout = (LinearLayout) LayoutInflater.from(ActivitySettingsTags.this).inflate(R.layout.chooser_tags_reader, null);
            RadioGroup chooser = (RadioGroup) dialogLayout.findViewById(R.id.chooser);

            try {
                String currentTagReader = mainService.getTagsReader();
                if (currentTagReader.equals("j_audio_tagger")) {
                    ((RadioButton) chooser.getChildAt(0)).setChecked(true);
                } else if (currentTagReader.equals("media_metadata_retriever")) {
                    ((RadioButton) chooser.getChildAt(2)).setChecked(true);
                }
            } catch (Exception ignored) {
            }
            chooser.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    try {
                        // Each selection is saved at once; OK only closes the dialog, so no choice
                        // is reverted.
                        if (checkedId == R.id.j_audio_tagger) {
                            mainService.setTagsReader("j_audio_tagger");
                        } else if (checkedId == R.id.media_metadata_retriever) {
                            mainService.setTagsReader("media_metadata_retriever");
                        }
                    } catch (Exception ignored) {
                    }
                }
            });

            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(ActivitySettingsTags.this);
            dialogBuilder.setView(dialogLayout);
            dialogBuilder.setCancelable(false);
            dialogBuilder.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    dialog.cancel();
                }
            });
            dialogBuilder.show();
        } catch (Exception ignored) {
        }
    }

    //<editor-fold desc="override methods">
    //------------------------------------------------
    @Override
    public void onBackPressed() {
        // Routes the system back key through the on-screen button's path, so the notification
        // refresh also happens.
        backButtonClicked(null);
    }

    //------------------------------------------------
    protected void onCreate(Bundle savedInstanceState) {
        // Preferences are read and applied before super.onCreate and setContentView, so the
        // inflated layout picks them up. Each last* twin is set equal to its value, so the first
        // loadSettings in onResume finds no change and does not recreate.
        try {
            //load settings
            preferences = getApplicationContext().getSharedPreferences("my_settings", Context.MODE_PRIVATE);
            //language
            language = preferences.getString("language", "system");
            lastLanguage = language;
            //app font
            appFont = preferences.getInt("app_font", 0);
            lastAppFont = appFont;
            //app text size
            appTextSize = preferences.getInt("app_text_size", 100);
            lastAppTextSize = appTextSize;
            //theme
            theme = preferences.getInt("theme", 0);
            lastTheme = theme;
            //light theme color
            themeColorLight = preferences.getInt("theme_color_light", 0);
            lastThemeColorLight = themeColorLight;
            //dark theme color
            themeColorDark = preferences.getInt("theme_color_dark", 0);
            lastThemeColorDark = themeColorDark;
            //auto theme time
            dayStartTime = preferences.getFloat("day_start_time", 8f);
            lastDayStartTime = dayStartTime;
            dayEndTime = preferences.getFloat("day_end_time", 20f);
            lastDayEndTime = dayEndTime;
            amoledInDayNight = preferences.getBoolean("use_amoled_in_day_night_mode", false);
            lastAmoledInDayNight = amoledInDayNight;

            // The return value selects the window background that applyWindowStyle uses later.
            backgroundIndex = MediaUtils.applyAutoTheme(this, theme, dayStartTime, dayEndTime, themeColorLight, themeColorDark, amoledInDayNight);
            MediaUtils.setAppLocale(this, language);
            MediaUtils.applyFontStyle(this, appFont);
            MediaUtils.applyTextSizeStyle(this, appTextSize);
        } catch (Exception ignored) {
        }

        //----------------
        super.onCreate(savedInstanceState);

        // Outside the try, so a layout failure is not swallowed.
        setContentView(R.layout.activity_settings_tags);

        rootLayout = findViewById(R.id.root);
        headerLayout = findViewById(R.id.header);
    }

    @Override
    public void onDestroy() {
        try {
            // Listener removal happens only when the main service got bound; each unbind runs on
            // its own, even before its service connected. The listener is removed before unbinding.
            if (mainServiceBound) {
                mainService.removeListener(this);
            }
            unbindService(mainServiceConnection);

            mainServiceBound = false;
        } catch (Exception ignored) {
        }
        try {
            unbindService(preferencesServiceConnection);

            preferencesServiceBound = false;
        } catch (Exception ignored) {
        }
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        try {
            // Keeps getIntent returning the latest intent when an existing instance is brought to
            // front.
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
            // Binding is retried on each resume until the main service connects, since the main
            // service is reached only through the preferences connection; once mainServiceBound is
            // true, later resumes skip this.
            if (!mainServiceBound) {
                preferencesServiceIntent = new Intent(this, PreferencesService.class);
                startForegroundService(preferencesServiceIntent);

                bindService(preferencesServiceIntent, preferencesServiceConnection, Context.BIND_AUTO_CREATE);
            }
        } catch (Exception ignored) {
        }
        // Runs after the bind attempt, so settings saved on another screen take effect on return.
        loadSettings();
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

    //</editor-fold>

}
