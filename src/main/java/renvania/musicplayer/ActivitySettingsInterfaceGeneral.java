/*
 * Shows the general interface settings screen, where the user picks text size, font and language
 * or restores defaults. onCreate loads each appearance value from the "my_settings" preferences
 * into a working field and an "applied" twin, then sets theme, locale, font and text size before
 * the layout is built. Each chooser dialog commits the new value at once, and its OK button calls
 * applyPreferences. That method rereads the preferences and recreates the activity when any value
 * differs from its applied twin. On resume the activity binds PreferencesService, whose connection
 * starts and binds MainService, which then sends playlist callbacks to this activity until
 * onDestroy unbinds both.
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
import android.os.IBinder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.appcompat.app.AlertDialog;

import app.model.PlaylistListener;
import app.ui.BaseActivity;
import app.ui.MediaUtils;

import power.amp.musicplayer.pi.audioplayer.R;

/**
 * Registered with MainService as a PlaylistListener. Of these callbacks only a shuffle change does
 * anything: it closes the screen.
 */
public class ActivitySettingsInterfaceGeneral extends BaseActivity implements PlaylistListener {
    PreferencesService preferencesService;
    Intent mainServiceIntent;
    Intent preferencesServiceIntent;

    /**
     * Each pair holds the value last read or chosen and the value in effect when this activity
     * instance was built. applyPreferences compares every pair to decide whether to recreate.
     */
    String language, appliedLanguage;
    int appFont, appliedFont;
    int appTextSize, appliedTextSize;
    boolean useAmoled, appliedUseAmoled;
    float dayStartTime, appliedDayStartTime;
    float dayEndTime, appliedDayEndTime;
    LinearLayout rootLayout;
    LinearLayout headerLayout;
    /**
     * A single editor serves every setter, and each setter calls commit(), so the write is on disk
     * before applyPreferences reads the value back.
     */
    SharedPreferences settings;
    SharedPreferences.Editor settingsEditor;
    /**
     * Stays null until mainServiceConnection connects. Callers either check for null or run inside
     * a try block that swallows the failure.
     */
    MainService mainService;
    boolean mainServiceBound = false;
    boolean preferencesServiceBound = false;
    int theme = 0, appliedTheme = 0;
    /**
     * Set in onCreate from MediaUtils.applyAutoTheme and used as an index into
     * backgroundDrawables. Valid values are 0 to 2; any other value throws inside
     * applyWindowStyle's try block, so the background is left unset.
     */
    int backgroundIndex = 0;
    int themeColorLight = 0, appliedThemeColorLight = 0;
    int themeColorDark = 0, appliedThemeColorDark = 0;

    int[] backgroundDrawables = {
            R.drawable.z_bk_1,
            R.drawable.z_bk_2,
            R.drawable.z_bk_3,
    };

    /* Defines callbacks for service binding, passed to bindService() */
    ServiceConnection preferencesServiceConnection = new ServiceConnection() {

        // Starts MainService only after this connection arrives, so the two services always come
        // up in that order. The second try block runs even if the cast fails, in which case
        // preferencesServiceBound stays false.
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            // Bound to the service; cast the IBinder and get the service instance
            try {
                PreferencesService.LocalBinder binder = (PreferencesService.LocalBinder) service;
                preferencesService = binder.getService();
                preferencesServiceBound = true;
            } catch (Exception e) {
            }
            try {
                mainServiceIntent = new Intent(getApplicationContext(), MainService.class);
                // Starting the service as well as binding it keeps the service running on its own
                // after this activity unbinds.
                startForegroundService(mainServiceIntent);
                bindService(mainServiceIntent, mainServiceConnection, Context.BIND_AUTO_CREATE);
            } catch (Exception e) {
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            // Only the flag is cleared; the preferencesService reference is kept.
            preferencesServiceBound = false;
        }
    };

    ServiceConnection mainServiceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            // Bound to the service; cast the IBinder and get the service instance
            try {
                MainService.LocalBinder binder = (MainService.LocalBinder) service;
                mainService = binder.getService();
                mainServiceBound = true;
                // Lets the service call onShuffleChanged and the other PlaylistListener methods on
                // this activity; onDestroy removes the listener again.
                mainService.addListener(ActivitySettingsInterfaceGeneral.this);
            } catch (Exception e) {
            }
            // Runs even when the cast or addListener failed, so mainService may still be null at
            // this point.
            onMainServiceReady();

        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            mainServiceBound = false;
        }
    };

    /**
     * Hook called once MainService is connected; empty in this activity.
     */
    public void onMainServiceReady() {
    }

    /**
     * Rereads every appearance key with the same defaults as onCreate and refreshes the window
     * colours. If anything differs from its applied twin, it updates the twins and recreates the
     * activity, and the new onCreate applies the values. Example: applied text size 100, the user
     * picks 110 and taps OK; the preference now holds 110, 110 != 100, so recreate() runs. It is
     * also called on every resume, so changes made on other screens show when the user returns.
     * The new instance copies its applied values from the same preferences, so its own resume
     * finds no difference and does not recreate again.
     */
    public void applyPreferences() {
        try {

            theme = settings.getInt("theme", 0);
            themeColorLight = settings.getInt("theme_color_light", 0);
            themeColorDark = settings.getInt("theme_color_dark", 0);
            language = settings.getString("language", "system");
            appFont = settings.getInt("app_font", 0);
            appTextSize = settings.getInt("app_text_size", 100);
            dayStartTime = settings.getFloat("day_start_time", 8);
            dayEndTime = settings.getFloat("day_end_time", 20);
            useAmoled = settings.getBoolean("use_amoled_in_day_night_mode", false);

            // Runs before the comparison, so the bar colours and background are refreshed even
            // when nothing changed.
            applyWindowStyle(this);

            // Recreate the activity when any appearance setting changed since it was applied
            if (appliedTheme != theme || appliedThemeColorLight != themeColorLight || appliedFont != appFont || !appliedLanguage.equals(language)
                    || appliedThemeColorDark != themeColorDark || appliedDayStartTime != dayStartTime || appliedTextSize != appTextSize
                    || appliedDayEndTime != dayEndTime || appliedUseAmoled != useAmoled) {
                appliedTheme = theme;
                appliedThemeColorLight = themeColorLight;
                appliedThemeColorDark = themeColorDark;
                appliedDayStartTime = dayStartTime;
                appliedDayEndTime = dayEndTime;
                appliedUseAmoled = useAmoled;

                appliedFont = appFont;
                appliedLanguage = language;
                appliedTextSize = appTextSize;
                recreate();
            }
        } catch (Exception e) {
        }
    }

    /**
     * Changes only the working value and the stored preference; the applied size, and so the UI,
     * stay the same until applyPreferences recreates the activity.
     */
    public void setAppTextSize(int type) {// 80,90,100,110,120
        try {
            appTextSize = type;
            settingsEditor.putInt("app_text_size", type);
            settingsEditor.commit();
        } catch (Exception e) {
        }
    }

    /**
     * Font index 0 to 4, matching the font chooser; like the other setters it does not change the
     * UI until applyPreferences runs.
     */
    public void setAppFont(int type) {
        try {
            appFont = type;
            settingsEditor.putInt("app_font", type);
            settingsEditor.commit();
        } catch (Exception e) {
        }
    }

    /**
     * Stores a language code ("system" or a two-letter code from the language chooser);
     * MainService.applyLanguage and recreation do the actual switch.
     */
    public void setLanguage(String lang) {
        try {
            language = lang;
            settingsEditor.putString("language", language);
            settingsEditor.commit();
        } catch (Exception e) {
        }
    }

    /**
     * Leaves the reset of the stored values to MainService, then relaunches this screen with its
     * current intent so the new instance's onCreate loads the reset values. If mainService is
     * still null, the first call throws, the catch swallows it, and nothing happens.
     */
    public void restoreDefaults() {
        try {
            mainService.resetLanguageSettings();
            mainService.showToastMessage(getString(R.string.restored_default_settings));
            finish();
            startActivity(getIntent());
        } catch (Exception e) {
        }
    }

    /**
     * Takes the activity as a parameter but reads backgroundIndex from this instance.
     */
    public void applyWindowStyle(Activity context) {
        try {
            Window window = context.getWindow();
            // The platform applies status and navigation bar colours only when the window draws
            // its system bar backgrounds, so this flag must be set before the colours.
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(context.getResources().getColor(R.color.topStatusBarColorMax));
            window.setNavigationBarColor(context.getResources().getColor(R.color.bottomNavColorMax));
            window.setBackgroundDrawableResource(backgroundDrawables[backgroundIndex]);
        } catch (Exception e) {
        }
    }

    /**
     * Opens a text size chooser with the current size preselected. The code treats the radio
     * buttons as the even-indexed children of the group (0, 2, 4, 6, 8 for 80 to 120). A size
     * outside that list leaves no button checked.
     */
    public void appTextSizeClicked(View v) {
        try {
            LinearLayout layout = (LinearLayout) LayoutInflater.from(ActivitySettingsInterfaceGeneral.this).inflate(R.layout.chooser_app_text_size, null);
            RadioGroup radioGroup = layout.findViewById(R.id.chooser);
            try {
                if (appTextSize == 80) {// 80,90,100,110,120
                    RadioButton radioButton = (RadioButton) radioGroup.getChildAt(0);
                    radioButton.setChecked(true);
                } else if (appTextSize == 90) {
                    RadioButton radioButton = (RadioButton) radioGroup.getChildAt(2);
                    radioButton.setChecked(true);
                } else if (appTextSize == 100) {
                    RadioButton radioButton = (RadioButton) radioGroup.getChildAt(4);
                    radioButton.setChecked(true);
                } else if (appTextSize == 110) {
                    RadioButton radioButton = (RadioButton) radioGroup.getChildAt(6);
                    radioButton.setChecked(true);
                } else if (appTextSize == 120) {
                    RadioButton radioButton = (RadioButton) radioGroup.getChildAt(8);
                    radioButton.setChecked(true);
                }
            } catch (Exception ex) {
            }
            // Set after the preselection, so the setChecked call above does not trigger a write.
            // Each later tap commits straight away, even before OK is pressed.
            radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup radioGroup, int i) {
                    try {
                        if (i == R.id.smaller) {
                            setAppTextSize(80);
                        } else if (i == R.id.small) {
                            setAppTextSize(90);
                        } else if (i == R.id.medium) {
                            setAppTextSize(100);
                        } else if (i == R.id.large) {
                            setAppTextSize(110);
                        } else if (i == R.id.larger) {
                            setAppTextSize(120);
                        }
                    } catch (Exception e) {
                    }
                }
            });
            AlertDialog.Builder builder = new AlertDialog.Builder(ActivitySettingsInterfaceGeneral.this);
            builder.setView(layout);
            // The dialog cannot be dismissed with back or an outside tap, so OK is the only way
            // out and the place where changes are applied.
            builder.setCancelable(false);
            builder.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.cancel();
                    // Skips recreation when the user ends on the size already in effect, for
                    // example picking 90 and then back to 100 while 100 is applied.
                    if (appTextSize != appliedTextSize)
                        applyPreferences();
                }
            });
            builder.show();
        } catch (Exception e) {
        }
    }

    public void backButtonClicked(View v) {
        finish();
    }

    /**
     * The only PlaylistListener callback here that acts: a shuffle change closes this settings
     * screen.
     */
    @Override
    public void onShuffleChanged(boolean shuffle) {
        finish();
    }

    @Override
    public void onRepeatChanged(boolean repeat) {
    }

    @Override
    public void onLoopChanged(boolean loop) {
    }

    /**
     * Same chooser pattern as appTextSizeClicked: font index n is preselected at child 2n, so
     * fonts 0 to 4 map to children 0 to 8. Each tap commits at once, and OK recreates only if the
     * font differs from the applied one.
     */
    public void fontClicked(View v) {
        try {
            LinearLayout layout = (LinearLayout) LayoutInflater.from(ActivitySettingsInterfaceGeneral.this).inflate(R.layout.chooser_app_font, null);
            RadioGroup radioGroup = layout.findViewById(R.id.chooser);
            try {
                if (appFont == 0) {
                    RadioButton radioButton = (RadioButton) radioGroup.getChildAt(0);
                    radioButton.setChecked(true);
                } else if (appFont == 1) {
                    RadioButton radioButton = (RadioButton) radioGroup.getChildAt(2);
                    radioButton.setChecked(true);
                } else if (appFont == 2) {
                    RadioButton radioButton = (RadioButton) radioGroup.getChildAt(4);
                    radioButton.setChecked(true);
                } else if (appFont == 3) {
                    RadioButton radioButton = (RadioButton) radioGroup.getChildAt(6);
                    radioButton.setChecked(true);
                } else if (appFont == 4) {
                    RadioButton radioButton = (RadioButton) radioGroup.getChildAt(8);
                    radioButton.setChecked(true);
                }
            } catch (Exception ex) {
            }
            radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup radioGroup, int i) {
                    try {
                        if (i == R.id.font_0) {
                            setAppFont(0);
                        } else if (i == R.id.font_1) {
                            setAppFont(1);
                        } else if (i == R.id.font_2) {
                            setAppFont(2);
                        } else if (i == R.id.font_3) {
                            setAppFont(3);
                        } else if (i == R.id.font_4) {
                            setAppFont(4);
                        }
                    } catch (Exception e) {
                    }
                }
            });
            AlertDialog.Builder builder = new AlertDialog.Builder(ActivitySettingsInterfaceGeneral.this);
            builder.setView(layout);
            builder.setCancelable(false);
            builder.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.cancel();
                    if (appFont != appliedFont)
                        applyPreferences();
                }
            });
            builder.show();
        } catch (Exception e) {
        }
    }

    /**
     * Language chooser with seven options at children 0 to 12, in the order system, en, es, pt,
     * fr, de, it. A stored code outside that list leaves nothing checked, but any tap still stores
     * one of the seven codes.
     */
    public void languageClicked(View v) {
        try {
            LinearLayout layout = (LinearLayout) LayoutInflater.from(ActivitySettingsInterfaceGeneral.this).inflate(R.layout.chooser_language, null);
            RadioGroup radioGroup = layout.findViewById(R.id.chooser);
            try {
                if (language.equals("system")) {
                    RadioButton radioButton = (RadioButton) radioGroup.getChildAt(0);
                    radioButton.setChecked(true);
                } else if (language.equals("en")) {
                    RadioButton radioButton = (RadioButton) radioGroup.getChildAt(2);
                    radioButton.setChecked(true);
                } else if (language.equals("es")) {
                    RadioButton radioButton = (RadioButton) radioGroup.getChildAt(4);
                    radioButton.setChecked(true);
                } else if (language.equals("pt")) {
                    RadioButton radioButton = (RadioButton) radioGroup.getChildAt(6);
                    radioButton.setChecked(true);
                } else if (language.equals("fr")) {
                    RadioButton radioButton = (RadioButton) radioGroup.getChildAt(8);
                    radioButton.setChecked(true);
                } else if (language.equals("de")) {
                    RadioButton radioButton = (RadioButton) radioGroup.getChildAt(10);
                    radioButton.setChecked(true);
                } else if (language.equals("it")) {
                    RadioButton radioButton = (RadioButton) radioGroup.getChildAt(12);
                    radioButton.setChecked(true);
                }
            } catch (Exception ex) {
            }
            radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup radioGroup, int i) {
                    try {
                        if (i == R.id.system) {
                            setLanguage("system");
                        } else if (i == R.id.english) {
                            setLanguage("en");
                        } else if (i == R.id.spanish) {
                            setLanguage("es");
                        } else if (i == R.id.portuguese) {
                            setLanguage("pt");
                        } else if (i == R.id.french) {
                            setLanguage("fr");
                        } else if (i == R.id.german) {
                            setLanguage("de");
                        } else if (i == R.id.italian) {
                            setLanguage("it");
                        }
                    } catch (Exception e) {
                    }
                }
            });
            AlertDialog.Builder builder = new AlertDialog.Builder(ActivitySettingsInterfaceGeneral.this);
            builder.setView(layout);
            builder.setCancelable(false);
            builder.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.cancel();
                    // Compared with the receiver and argument swapped, so a null appliedLanguage
                    // gives false here instead of throwing.
                    if (!language.equals(appliedLanguage)) {
                        // Lets MainService apply the new language before this activity recreates;
                        // when the service is not bound yet, only recreation happens.
                        if (mainService != null)
                            mainService.applyLanguage();
                        applyPreferences();
                    }
                }
            });
            builder.show();
        } catch (Exception e) {
        }
    }

    @Override
    public void onSortChanged(String column) {
    }

    /**
     * The back key takes the same path as the on-screen back button: the activity finishes without
     * any further saving, since choices are already committed.
     */
    @Override
    public void onBackPressed() {
        backButtonClicked(null);
    }

    /**
     * Every working value is read and copied to its twin, and theme, locale, font and text size
     * are applied before setContentView inflates the layout, so the views are built with them. A
     * failure anywhere in that block is swallowed, and the screen is still built with whatever was
     * applied so far.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        try {
            settings = getApplicationContext().getSharedPreferences("my_settings", MODE_PRIVATE);
            settingsEditor = settings.edit();
            language = settings.getString("language", "system");
            appliedLanguage = language;
            appFont = settings.getInt("app_font", 0);
            appliedFont = appFont;
            appTextSize = settings.getInt("app_text_size", 100);
            appliedTextSize = appTextSize;
            theme = settings.getInt("theme", 0);
            appliedTheme = theme;
            themeColorLight = settings.getInt("theme_color_light", 0);
            appliedThemeColorLight = themeColorLight;
            themeColorDark = settings.getInt("theme_color_dark", 0);
            appliedThemeColorDark = themeColorDark;
            dayStartTime = settings.getFloat("day_start_time", 8);
            appliedDayStartTime = dayStartTime;
            dayEndTime = settings.getFloat("day_end_time", 20);
            appliedDayEndTime = dayEndTime;
            useAmoled = settings.getBoolean("use_amoled_in_day_night_mode", false);
            appliedUseAmoled = useAmoled;

            // Index into backgroundDrawables for the window background
            backgroundIndex = MediaUtils.applyAutoTheme(this, theme, dayStartTime, dayEndTime, themeColorLight, themeColorDark, useAmoled);

            // Locale, font and text size come from the working values just read, which is how a
            // recreate triggered by applyPreferences takes effect.
            MediaUtils.setAppLocale(this, language);
            MediaUtils.applyFontStyle(this, appFont);
            MediaUtils.applyTextSizeStyle(this, appTextSize);
        } catch (Exception e) {
        }

        // Called even when the preference block throws, because the platform requires
        // super.onCreate.
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_settings_interface_general);

        // Kept as fields but not used again in this activity.
        rootLayout = findViewById(R.id.root);
        headerLayout = findViewById(R.id.header);
    }

    /**
     * Each connection is released on its own, even if the main service has not connected yet. The
     * listener is removed before unbinding so the service no longer calls back into a finished
     * activity.
     */
    @Override
    public void onDestroy() {
        try {
            if (mainServiceBound) {
                mainService.removeListener(this);
            }
            unbindService(mainServiceConnection);
            mainServiceBound = false;
        } catch (Exception e) {
        }
        try {
            unbindService(preferencesServiceConnection);
            preferencesServiceBound = false;
        } catch (Exception e) {
        }
        super.onDestroy();
    }

    /**
     * Storing the new intent makes restoreDefaults relaunch with the most recent intent from
     * getIntent().
     */
    @Override
    protected void onNewIntent(Intent intent) {
        try {
            setIntent(intent);
        } catch (Exception e) {
        }
        super.onNewIntent(intent);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * The binding chain starts only while MainService is not bound, so later resumes after a
     * successful connection do not bind again. applyPreferences runs on every resume, before
     * super.onResume.
     */
    @Override
    public void onResume() {
        try {
            if (!mainServiceBound) {
                preferencesServiceIntent = new Intent(ActivitySettingsInterfaceGeneral.this, PreferencesService.class);
                startForegroundService(preferencesServiceIntent);
                bindService(preferencesServiceIntent, preferencesServiceConnection, Context.BIND_AUTO_CREATE);
            }
        } catch (Exception e) {
        }
        applyPreferences();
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
     * Asks for confirmation first: Yes runs restoreDefaults and Cancel just closes the dialog.
     * Back and outside taps are disabled here too.
     */
    public void restoreSettingsClicked(View v) {
        try {
            LinearLayout layout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.layout_dialog_confirm_restore_page_settings, null);
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
            alertDialog.setView(layout);
            alertDialog.setCancelable(false);
            alertDialog.setPositiveButton(getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    restoreDefaults();
                }
            });
            alertDialog.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.cancel();
                }
            });
            alertDialog.show();
        } catch (Exception ex) {
        }
    }
}
