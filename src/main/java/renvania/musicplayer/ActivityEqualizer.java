/*
 * Shows an equalizer screen that reads and writes audio settings through a bound MainService: one
 * vertical seek bar per band, a preset spinner, an enable switch and six knobs. Binding is
 * chained: onResume starts and binds PreferencesService, that connection's callback starts and
 * binds MainService, and the MainService callback builds the band views and the preset list in
 * refreshEqualizer. User input goes straight to the service. A timer polls the service every 200
 * ms and copies any changed value back into the views, so changes made elsewhere also appear here.
 * Theme, font, language and text size come from the "my_settings" preferences, and the activity
 * recreates itself when they change between resumes.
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
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import app.model.PlaylistListener;
import app.ui.BaseActivity;
import app.ui.MediaUtils;

import it.beppi.knoblibrary.Knob;

import java.text.DecimalFormat;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import power.amp.musicplayer.pi.audioplayer.R;

/**
 * Listens to its own band seek bars and to the preset spinner. Once MainService is bound, it also
 * receives playlist events from that service.
 */
public class ActivityEqualizer extends BaseActivity  implements SeekBar.OnSeekBarChangeListener, AdapterView.OnItemSelectedListener, PlaylistListener {
    /**
     * Parallel arrays indexed by band number. refreshEqualizer reallocates them with bandCount
     * entries on every call, and index i in each array refers to the same band.
     */
    LinearLayout[] bandLayouts;
    VerticalSeekBar[] bandSeekBars;
    TextView[] bandFreqLabels;
    TextView[] bandValueLabels;
    LinearLayout rootLayout;
    LinearLayout headerLayout;
    LinearLayout eqFrame;
    LayoutInflater inflater;
    MainService mainService;
    PreferencesService preferencesService;
    Switch eqSwitch;
    Knob bassKnob;
    Knob virtualizerKnob;
    Knob cbKnob;
    Knob pvKnob;
    Knob pitchKnob;
    Knob speedKnob;
    Spinner presetSpinner;

    SharedPreferences prefs;

    TextView bassValue;
    TextView virtualizerValue;
    TextView cbValue;
    TextView pvValue;
    TextView pitchValue;
    TextView speedValue;


    Intent mainServiceIntent;
    Intent prefsIntent;
    boolean serviceBound = false;

    boolean prefsBound = false;
    boolean eqEnabled = false;
    int builtInCount = 0;
    int customCount = 0;
    /**
     * Spinner-side preset index. 0 to builtInCount-1 are built-in presets, builtInCount upward are
     * saved presets, and -1 is the Custom entry, which sits at position builtInCount +
     * customCount.
     */
    int currentPreset = 0;
    /**
     * Stays 0 until refreshEqualizer reads it from the service. Until then, the band loops in the
     * poll task, onItemSelected and the delete dialog do nothing.
     */
    int bandCount = 0;

    String[] presetNames;
    /**
     * Last band levels read from the service, in service units that are divided by 100 for
     * display. Saving a preset and choosing Custom both send these cached values to the service.
     */
    int[] bandLevels;
    int[] bandFreqs;

    /**
     * Last values read from the service for the knobs. The poll task changes a knob only when the
     * service reports something different, so these starting values decide only whether the first
     * poll writes the knob.
     */
    int bassState = -1;
    int virtualizerState = -1;
    int cbState = -101;
    int pvState = -1;
    int pitchState = -101;
    int speedState = -101;
    /**
     * Minimum at index 0 and maximum at index 1 of the band level range, in the same units as
     * bandLevels.
     */
    short[] bandRange;

    /**
     * True while the user drags a band bar. The poll task is skipped during that time.
     */
    boolean seeking = false;


    /**
     * Created in onCreate on the main thread, so Runnables posted by the poll task run there. The
     * Timer itself calls the task on its own background thread.
     */
    Handler handler;
    TimerTask pollTask;
    Timer pollTimer;
    /**
     * Seek bar maximum, and the progress value that stands for a level of zero. refreshEqualizer
     * derives both from bandRange.
     */
    int bandStep;
    int bandOffset;

    ArrayAdapter presetAdapter;


    /**
     * Each appearance setting has a live value read from preferences and a saved copy taken in
     * onCreate. loadThemeSettings recreates the activity when any pair differs.
     */
    int theme = 0;
    int savedTheme = 0;
    /**
     * Index into windowBackgrounds and blockerBackgrounds, returned by MediaUtils.applyAutoTheme.
     * It must stay within 0 to 2, otherwise the background calls throw and their catch blocks skip
     * the change.
     */
    int themeIndex = 0;
    int themeColorLight = 0;
    int savedThemeLight = 0;
    int themeColorDark = 0;
    int savedThemeDark = 0;
    String language;
    String savedLanguage;
    int appFont;
    int savedAppFont;

    int appTextSize;
    int savedTextSize;


    float dayStart;
    float savedDayStart;
    float dayEnd;
    float savedDayEnd;
    boolean useAmoled;
    boolean savedAmoled;

    long lastTrackId = -2;

    /**
     * Window background for each theme index, chosen in applyWindowTheme.
     */
    int[] windowBackgrounds = {
            R.drawable.z_bk_1,
            R.drawable.z_bk_2,
            R.drawable.z_bk_3
    };

    /**
     * Background of view_blocker_1 for each theme index, in the same order as windowBackgrounds.
     */
    int[] blockerBackgrounds = {
            R.drawable.z_view_blocker_bk_1,
            R.drawable.z_view_blocker_bk_2,
            R.drawable.z_view_blocker_bk_3

    };


    /**
     * Rereads the appearance settings on each resume and applies the window colours and
     * background. If any setting differs from the copy saved at creation, it calls recreate, so
     * that onCreate applies the new locale, font and text size before inflating the layout again.
     */
    public void loadThemeSettings() {
        try {
            theme = prefs.getInt("theme", 0);
            themeColorLight = prefs.getInt("theme_color_light", 0);
            themeColorDark = prefs.getInt("theme_color_dark", 0);

            language = prefs.getString("language", "system");
            appFont = prefs.getInt("app_font", 0);
            appTextSize = prefs.getInt("app_text_size", 100);
            dayStart = prefs.getFloat("day_start_time", 8.0f);
            dayEnd = prefs.getFloat("day_end_time", 20.0f);
            useAmoled = prefs.getBoolean("use_amoled_in_day_night_mode", false);
            applyWindowTheme(this);
            // One changed setting is enough: a text size going from 100 to 110 alone triggers
            // recreate.
            if (savedTheme != theme || savedThemeLight != themeColorLight || savedAppFont != appFont || !savedLanguage.equals(language) || savedThemeDark != themeColorDark || savedDayStart != dayStart || savedTextSize != appTextSize || savedDayEnd != dayEnd || savedAmoled != useAmoled) {
                savedTheme = theme;
                savedThemeLight = themeColorLight;
                savedThemeDark = themeColorDark;
                savedDayStart = dayStart;
                savedDayEnd = dayEnd;
                savedAmoled = useAmoled;
                savedAppFont = appFont;
                savedLanguage = language;
                savedTextSize = appTextSize;
                recreate();
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Second link of the binding chain. Once MainService is bound, it registers this activity for
     * playlist events and builds the equalizer views from the service state.
     */
    ServiceConnection mainConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            try {
                MainService.LocalBinder binder = (MainService.LocalBinder) service;
                mainService = binder.getService();
                serviceBound = true;
                mainService.addListener(ActivityEqualizer.this);
            } catch (Exception ignored) {

            }
            // Runs even if the cast failed. In that case the service calls in refreshEqualizer
            // throw inside its try blocks, and only the blocker visibility is applied.
            refreshEqualizer();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Clearing the flag stops the poll task from reading the service and lets onResume
            // start the binding chain again.
            serviceBound = false;
        }
    };


    /**
     * First link of the binding chain. Once PreferencesService is bound, it starts MainService as
     * a foreground service and binds it, so MainService is bound only after PreferencesService.
     */
    ServiceConnection prefsConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            try {
                PreferencesService.LocalBinder localBinder = (PreferencesService.LocalBinder) binder;
                preferencesService = localBinder.getService();
                prefsBound = true;
            } catch (Exception ignored) {

            }
            try {
                mainServiceIntent = new Intent(getApplicationContext(), MainService.class);
                // The service is started as well as bound, so its lifetime is not tied only to
                // this activity's binding.
                startForegroundService(mainServiceIntent);
                bindService(mainServiceIntent, mainConnection, Context.BIND_AUTO_CREATE);
            } catch (Exception ignored) {
            }

        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            prefsBound = false;
        }
    };

    /**
     * Rebuilds the band bars and the preset list from the service's current state; it runs after
     * binding and after every preset save, rename or delete. The band part and the spinner part
     * have separate try blocks, so a failure in the first still lets the spinner be filled, and
     * the blocker is set in either case.
     */
    public void refreshEqualizer() {
        try {
            bandCount = mainService.getBandCount();

            bandRange = mainService.getBandLevelRange();
            bandFreqs = new int[bandCount];
            bandLevels = new int[bandCount];
            bandLayouts = new LinearLayout[bandCount];
            bandSeekBars = new VerticalSeekBar[bandCount];
            bandFreqLabels = new TextView[bandCount];
            bandValueLabels = new TextView[bandCount];
            // Old bars are removed first because this method can run many times on the same
            // activity.
            eqFrame.removeAllViews();
            // The seek bar has one step per 100 units of level. For a range of -1500 to 1500,
            // bandStep is 3000 / 100 = 30 and bandOffset is 15, so progress 15 means level 0,
            // progress 0 means -1500 and progress 30 means 1500.
            bandStep = (bandRange[1] - bandRange[0]) / 100;
            bandOffset = bandStep / 2;
            for (int i = 0; i < bandCount; i++) {
                // The value from getBandCenterFreq(i), divided by 1000, is the number shown as the
                // band frequency.
                bandFreqs[i] = mainService.getBandCenterFreq(i) / 1000;
                bandLevels[i] = mainService.getBandLevel((short) i);
                // Each inflated band layout holds its value label, seek bar and frequency label as
                // children 0, 1 and 2, which the next lines depend on.
                bandLayouts[i] = (LinearLayout) inflater.inflate(R.layout.layout_eq_seekbar, null);
                // Weight 1 with MATCH_PARENT height shares the frame width equally among the
                // bands. getWidth is 0 here because the new view has not been laid out.
                bandLayouts[i].setLayoutParams(new LinearLayout.LayoutParams(bandLayouts[i].getWidth(), LinearLayout.LayoutParams.MATCH_PARENT, 1));

                bandSeekBars[i] = (VerticalSeekBar) bandLayouts[i].getChildAt(1);
                bandFreqLabels[i] = (TextView) bandLayouts[i].getChildAt(2);
                bandValueLabels[i] = (TextView) bandLayouts[i].getChildAt(0);

                // The tag carries the band index to onProgressChanged, which parses it back with
                // Integer.parseInt.
                bandSeekBars[i].setTag(i);
                bandSeekBars[i].setOnSeekBarChangeListener(this);
                bandSeekBars[i].setMax(bandStep);
                String freq;
                // Values of 1000 and up are shown in thousands with no decimals: 14000 gives 14K
                // and 3600 rounds to 4K, while 910 is shown as 910.
                if (bandFreqs[i] >= 1000) {
                    freq = String.format(Locale.getDefault(), "%.0f", bandFreqs[i] / 1000f) + "K";
                } else {
                    freq = String.format(Locale.getDefault(), "%d", bandFreqs[i]);
                }
                bandFreqLabels[i].setText(freq);
                // Integer division drops the remainder, so a level of -650 shows -6.0 and sets
                // progress -6 + bandOffset.
                int levelDb = bandLevels[i] / 100;
                bandValueLabels[i].setText(new DecimalFormat("0.0").format((float) levelDb));
                bandSeekBars[i].setProgress(levelDb + bandOffset);
                eqFrame.addView(bandLayouts[i]);
            }

        } catch (Exception ignored) {
        }

        try {
            // Spinner entries are the built-in presets first, then the saved presets, then one
            // Custom entry. With 10 built-in and 2 saved presets, the array holds 13 names and
            // Custom is at position 12.
            builtInCount = mainService.getPresetCount();
            customCount = mainService.getIntSeriesCount();
            presetNames = new String[builtInCount + customCount + 1];
            for (int i = 0; i < builtInCount; i++) presetNames[i] = mainService.getPresetName(i);
            for (int i = 0; i < customCount; i++) {
                presetNames[builtInCount + i] = mainService.getIntSeriesName(i);
            }
            presetNames[builtInCount + customCount] = getString(R.string.custom);
            currentPreset = mainService.getCurrentPreset();
            presetAdapter = new ArrayAdapter(this, R.layout.layout_spinner_item, presetNames);
            presetAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            presetSpinner.setAdapter(presetAdapter);
            // The service reports -1 for Custom, which maps to the last spinner position.
            if (currentPreset == -1) {
                presetSpinner.setSelection(builtInCount + customCount);
            } else {
                presetSpinner.setSelection(currentPreset);
            }
            presetSpinner.setOnItemSelectedListener(ActivityEqualizer.this);

        } catch (Exception ignored) {
        }
        // Reapplies the blocker for the last known switch state, since the band views were just
        // rebuilt.
        setBlockerVisible(eqEnabled);
    }
    /**
     * Colours the status and navigation bars, sets the window background for themeIndex and
     * updates the blocker background to match. Any failure, such as an index outside the
     * background arrays, is swallowed.
     */
    public void applyWindowTheme(Activity activity) {
        try {
            Window window = activity.getWindow();
            // This flag is required for the status and navigation bar colours set next to take
            // effect.
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(activity.getResources().getColor(R.color.topStatusBarColorMax));
            window.setNavigationBarColor(activity.getResources().getColor(R.color.bottomNavColorMax));
            window.setBackgroundDrawableResource(windowBackgrounds[themeIndex]);
            updateBlockerBackground();
        } catch (Exception ignored){}
    }

    /**
     * With the equalizer on, view_blocker_1 is hidden and menu_eq is shown. With it off, the
     * blocker is shown and menu_eq is removed from the layout.
     */
    public void setBlockerVisible(boolean visible) {
        try {
            this.findViewById(R.id.view_blocker_1).setVisibility(visible ? View.GONE : View.VISIBLE);
            this.findViewById(R.id.menu_eq).setVisibility(visible ? View.VISIBLE : View.GONE);
        } catch (Exception ignored) {
        }
    }

    /**
     * Uses the same themeIndex as the window background, so the blocker matches the current theme.
     */
    public void updateBlockerBackground() {
        try {
            findViewById(R.id.view_blocker_1).setBackgroundResource(blockerBackgrounds[themeIndex]);
        } catch (Exception ignored) {
        }
    }

    /**
     * Finishing leads to onDestroy, which unbinds the services and cancels the poll timer.
     */
    public void backButtonClicked(View v) {
        this.finish();
    }

    /**
     * Any shuffle change reported by MainService closes this screen.
     */
    @Override
    public void onShuffleChanged(boolean shuffle) {
        finish();
    }

    /**
     * Repeat, loop and sort changes need no action on this screen.
     */
    @Override
    public void onRepeatChanged(boolean repeat) {

    }

    @Override
    public void onLoopChanged(boolean loop) {

    }

    @Override
    public void onSortChanged(String filePath) {

    }

    /**
     * Deletes the selected saved preset after confirmation. Only positions from builtInCount
     * upward are saved presets, so built-in presets and Custom (-1) get a toast instead.
     */
    public void deleteEQButtonClicked(View v) {
        try {
            if (currentPreset >= builtInCount && currentPreset != -1) {
                LayoutInflater inflater = LayoutInflater.from(this);
                LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.layout_dialog_delete_eq_preset, null);
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setView(layout);
                builder.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The service index is the spinner position minus builtInCount: with 10
                        // built-in presets, position 11 removes saved preset 1.
                        mainService.removeSavedPreset(currentPreset - builtInCount);
                        // The band levels last read from the service, still cached in bandLevels,
                        // are written back as the Custom setting.
                        currentPreset = -1;
                        for (int i = 0; i < bandCount; i++) {
                            mainService.setBandLevel(i, bandLevels[i]);
                        }
                        dialog.cancel();
                        // Rebuilds the spinner, whose list is now one entry shorter.
                        refreshEqualizer();
                    }
                });
                builder.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });
                builder.show();
            } else {
                mainService.showToastMessage(getString(R.string.built_in_presets_can_not_be_deleted));
            }
        } catch (Exception ignored) {
        }

    }

    /**
     * Shows the popup menu only while the equalizer is enabled. The rename and delete items are
     * removed for built-in presets and for Custom, matching the checks in their handlers.
     */
    public void eqMenuButtonClicked(View v) {
        try {
            PopupMenu popupMenu = new PopupMenu(this, v);
            MenuInflater inflater = getMenuInflater();
            inflater.inflate(R.menu.menu_eq, popupMenu.getMenu());
            if (eqEnabled) {

                if (currentPreset < builtInCount || currentPreset == -1) {
                    popupMenu.getMenu().removeItem(R.id.rename);
                    popupMenu.getMenu().removeItem(R.id.delete);
                }
                popupMenu.show();
                // Setting the listener after show still works, since a menu click can arrive only
                // after this method returns.
                popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        try {
                            if (item.getItemId() == R.id.save_as) {
                                saveEQButtonClicked(null);
                            } else if (item.getItemId() == R.id.rename) {
                                renameEQButtonClicked(null);
                            } else if (item.getItemId() == R.id.delete) {
                                deleteEQButtonClicked(null);
                            }
                        } catch (Exception ignored) {
                        }
                        return true;
                    }
                });
            } else {
                try {
                    mainService.showToastMessage(getString(R.string.equalizer_is_disabled));
                } catch (Exception ignored) {
                }
            }
        } catch (Exception ignored) {
        }

    }


    /**
     * Reads the appearance settings and applies theme, locale, font and text size before
     * super.onCreate and setContentView, so the inflated layout picks them up. Each value is also
     * copied to its saved twin for loadThemeSettings to compare against.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            SharedPreferences uiSharedPrefs = getApplicationContext().getSharedPreferences("my_settings", Context.MODE_PRIVATE);
            prefs = uiSharedPrefs;
            language = prefs.getString("language", "system");
            savedLanguage = language;
            appFont = prefs.getInt("app_font", 0);
            savedAppFont = appFont;
            appTextSize = prefs.getInt("app_text_size", 100);
            savedTextSize = appTextSize;
            theme = prefs.getInt("theme", 0);
            savedTheme = theme;
            themeColorLight = prefs.getInt("theme_color_light", 0);
            savedThemeLight = themeColorLight;
            themeColorDark = prefs.getInt("theme_color_dark", 0);
            savedThemeDark = themeColorDark;
            dayStart = prefs.getFloat("day_start_time", 8.0f);
            savedDayStart = dayStart;
            dayEnd = prefs.getFloat("day_end_time", 20.0f);
            savedDayEnd = dayEnd;
            useAmoled = prefs.getBoolean("use_amoled_in_day_night_mode", false);
            savedAmoled = useAmoled;
            // The returned index selects the entry in both background arrays.
            themeIndex = MediaUtils.applyAutoTheme(this, theme, dayStart, dayEnd, themeColorLight, themeColorDark, useAmoled);
            MediaUtils.setAppLocale(this, language);
            MediaUtils.applyFontStyle(this, appFont);
            MediaUtils.applyTextSizeStyle(this, appTextSize);
        } catch (Exception ignored) {
        }

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_equalizer);
        rootLayout = this.findViewById(R.id.root);
        headerLayout = this.findViewById(R.id.header);
        eqFrame = this.findViewById(R.id.eq_frame);
        inflater = LayoutInflater.from(this);

        eqSwitch = findViewById(R.id.eq_switch);
        presetSpinner = findViewById(R.id.eq_preset_spinner);
        // Until MainService is bound, the service call throws and is ignored. eqEnabled is still
        // updated, but the blocker is not.
        eqSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton arg0, boolean isChecked) {
                try {
                    eqEnabled = isChecked;
                    mainService.setEqualizerEnabled(isChecked);
                    setBlockerVisible(eqEnabled);
                } catch (Exception ignored) {
                }
            }
        });

        bassKnob = findViewById(R.id.bass_knob);
        bassValue = findViewById(R.id.bass_value);
        // Knob steps are multiplied by 10 before reaching the service, so step 7 sends strength
        // 70. Before MainService is bound, only the label changes.
        bassKnob.setOnStateChanged(new Knob.OnStateChanged() {
            @Override
            public void onState(int i) {
                if (mainService != null) mainService.setBassBoostStrength((short) (i * 10));
                bassValue.setText(new DecimalFormat("0").format(i));
            }
        });

        virtualizerKnob = findViewById(R.id.vr_knob);
        virtualizerValue = findViewById(R.id.vr_value);
        // Same scaling as the bass knob: step 5 sends strength 50.
        virtualizerKnob.setOnStateChanged(new Knob.OnStateChanged() {
            @Override
            public void onState(int i) {
                if (mainService != null) mainService.setVirtualizerStrength((short) (i * 10));
                virtualizerValue.setText(new DecimalFormat("0").format(i));
            }
        });

        cbKnob = findViewById(R.id.cb_knob);
        cbValue = findViewById(R.id.cb_value);
        cbKnob.setOnStateChanged(new Knob.OnStateChanged() {
            @Override
            public void onState(int i) {
                // Knob step 100 is the centre, and steps 96 to 104 snap to it so a small turn near
                // the middle gives exactly 0. Step 40 sends -60 and step 130 sends 30.
                if (i > 95 && i < 105) i = 100;
                if (mainService != null) mainService.setBalance(i - 100);
                cbValue.setText(new DecimalFormat("0").format(i - 100));
            }
        });

        pvKnob = findViewById(R.id.pv_knob);
        pvValue = findViewById(R.id.pv_value);
        pvKnob.setOnStateChanged(new Knob.OnStateChanged() {
            @Override
            public void onState(int i) {
                // The knob step goes to setVolume unchanged and is shown as it is.
                if (mainService != null) mainService.setVolume(i);
                pvValue.setText(new DecimalFormat("0").format(i));
            }
        });

        pitchKnob = findViewById(R.id.pitch_knob);
        pitchValue = findViewById(R.id.pitch_value);
        pitchKnob.setOnStateChanged(new Knob.OnStateChanged() {
            @Override
            public void onState(int i) {
                // Snaps 96 to 104 to the centre. Below the centre the step is halved; above it the
                // step is offset by 50. Step 60 becomes 30 and sends 80 (shown 0.80), step 100
                // sends 100 (1.00), and step 150 becomes 100 and sends 150 (1.50).
                if (i > 95 && i < 105) i = 100;
                if (i <= 100) i = i / 2;
                else i -= 50;
                if (mainService != null) mainService.setPlaybackPitch(i + 50);
                pitchValue.setText(new DecimalFormat("0.00").format(((i + 50) / 100f)));
            }
        });

        speedKnob = findViewById(R.id.speed_knob);
        speedValue = findViewById(R.id.speed_value);
        speedKnob.setOnStateChanged(new Knob.OnStateChanged() {
            @Override
            public void onState(int i) {
                // Same mapping as the pitch knob, sent to setPlaybackSpeed: step 0 sends 50, shown
                // as 0.50.
                if (i > 95 && i < 105) i = 100;
                if (i <= 100) i = i / 2;
                else i -= 50;
                if (mainService != null) mainService.setPlaybackSpeed(i + 50);
                speedValue.setText(new DecimalFormat("0.00").format(((i + 50) / 100f)));
            }
        });

        // Polls every 200 ms after a 100 ms delay. The task only posts work to handler, so all
        // view access happens on the main thread.
        pollTimer = new Timer();
        handler = new Handler();
        pollTask = new EqualizerPollTask();
        pollTimer.schedule(pollTask, 100, 200);

    }

    /**
     * Unregisters from MainService, unbinds both connections, then cancels the poll timer so
     * nothing more is posted for this activity.
     */
    @Override
    public void onDestroy() {
        try {
            if (serviceBound) {
                mainService.removeListener(this);
                unbindService(mainConnection);
                serviceBound = false;
            }
            // prefsIntent is set only when onResume started the binding, and it serves here as the
            // sign that prefsConnection was bound.
            if (prefsIntent != null) {
                unbindService(prefsConnection);
                prefsBound = false;
            }
        } catch (Exception ignored) {
        }
        try {
            pollTimer.cancel();
        } catch (Exception ignored) {
        }
        super.onDestroy();
    }


    /**
     * Applies the chosen spinner entry. Custom writes the cached bandLevels to the service, a
     * saved preset goes to applyPreset with its position minus builtInCount, and a built-in one
     * goes to applyEqualizerPreset. With 10 built-in presets, position 11 calls applyPreset(1).
     */
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        try {
            if (position == builtInCount + customCount) {
                currentPreset = -1;
                for (int i = 0; i < bandCount; i++) {
                    mainService.setBandLevel(i, bandLevels[i]);
                }
            } else {
                currentPreset = position;
                if (position >= builtInCount) {
                    mainService.applyPreset(position - builtInCount);
                } else {
                    mainService.applyEqualizerPreset(position);
                }
            }
            // Only a change is passed on: a host that reports every setSelection to this listener
            // would otherwise call it again without end.
            if (presetSpinner.getSelectedItemPosition() != position)
                presetSpinner.setSelection(position);
        } catch (Exception ignored) {
        }
    }

    @Override
    protected void onNewIntent(Intent i) {
        try {
            // Keeps the new intent, so a later getIntent returns it instead of the intent that
            // started the activity.
            setIntent(i);
        } catch (Exception ignored) {
        }
        super.onNewIntent(i);
    }


    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Only user drags reach the service, so setProgress calls from refreshEqualizer and the poll
     * task are not sent back. Progress 20 with bandOffset 15 sends (20 - 15) * 100 = 500 and shows
     * 5.0.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (fromUser) {
            int tag = Integer.parseInt(seekBar.getTag().toString());
            // bandLevels is not updated here. Once dragging stops, the next poll sees the service
            // value differ and copies it in.
            mainService.setBandLevel((short) tag, (short) ((progress - bandOffset) * 100));
            int levelDb = progress - bandOffset;
            bandValueLabels[tag].setText(new DecimalFormat("0.0").format((float) levelDb));
        }
    }

    /**
     * Starts the binding chain on each resume while MainService is not bound, then checks whether
     * the appearance settings changed while the activity was away.
     */
    @Override
    public void onResume() {
        try {
            if (!serviceBound) {
                prefsIntent = new Intent(this, PreferencesService.class);
                startForegroundService(prefsIntent);
                bindService(prefsIntent, prefsConnection, Context.BIND_AUTO_CREATE);
            }
        } catch (Exception ignored) {
        }

        // May call recreate, which rebuilds the activity with the new settings.
        loadThemeSettings();
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // Setting this pauses the whole poll, so polled values cannot move the thumb the user is
        // dragging.
        seeking = true;
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        seeking = false;
    }

    /**
     * Renames the selected saved preset. The dialog starts with the preset's current name, and a
     * name that is empty after trimming shows a toast and changes nothing.
     */
    public void renameEQButtonClicked(View v) {
        try {
            if (currentPreset >= builtInCount && currentPreset != -1) {
                LayoutInflater inflater = LayoutInflater.from(this);
                LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.layout_dialog_rename_eq_preset, null);
                EditText input = layout.findViewById(R.id.edit_text);
                input.setText(mainService.getIntSeriesName(currentPreset - builtInCount));
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setView(layout);
                builder.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String name = input.getText().toString().trim();
                        if (!name.isEmpty()) {
                            // renameIntSeries takes the new name first, then the saved-preset
                            // index, which is the spinner position minus builtInCount.
                            mainService.renameIntSeries(name, currentPreset - builtInCount);
                            refreshEqualizer();
                        } else {
                            try {
                                mainService.showToast(getApplicationContext(), getString(R.string.empty_name), 0);
                            } catch (Exception ignored) {
                            }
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
            } else {
                mainService.showToastMessage(getString(R.string.built_in_presets_can_not_be_renamed));
            }
        } catch (Exception ignored) {
        }

    }

    /**
     * Saves the cached bandLevels under a new name and then applies it. The index passed to
     * applyPreset is looked up by name with indexOfIntSeries right after saving.
     */
    public void saveEQButtonClicked(View v) {
        try {
            LayoutInflater inflater = LayoutInflater.from(this);
            LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.layout_dialog_save_eq_preset, null);
            EditText input = layout.findViewById(R.id.edit_text);
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setView(layout);
            builder.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    String name = input.getText().toString().trim();
                    if (!name.isEmpty()) {
                        mainService.savePreset(name, bandCount, bandLevels);
                        mainService.applyPreset(mainService.indexOfIntSeries(name));
                        // Rebuilds the spinner so the new name appears in it.
                        refreshEqualizer();
                    } else {
                        try {
                            mainService.showToast(getApplicationContext(), getString(R.string.empty_name), 0);
                        } catch (Exception ignored) {
                        }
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
        } catch (Exception ignored) {
        }

    }

    /**
     * Left empty, so a tap that reaches the blocker does nothing.
     */
    public void viewBlockerClicked(View v) {

    }


    /**
     * Runs on the Timer thread and only posts a Runnable to handler. The Runnable compares each
     * service value with the last one seen and touches the views only on a change; each setting
     * has its own try block, so one failing getter does not stop the rest.
     */
    class EqualizerPollTask extends TimerTask {
        @Override
        public void run() {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // The whole update is skipped while a band bar is dragged or while MainService
                    // is unbound.
                    if (!seeking && serviceBound) {
                        try {
                            if (lastTrackId != mainService.getCurrentTrackId()) {
                                lastTrackId = mainService.getCurrentTrackId();
                            }
                        } catch (Exception ignored) {
                        }

                        try {
                            // A preset change made elsewhere moves the spinner, and -1 selects the
                            // Custom entry at the end.
                            if (currentPreset != mainService.getCurrentPreset()) {
                                currentPreset = mainService.getCurrentPreset();
                                if (currentPreset == -1) {
                                    presetSpinner.setSelection(builtInCount + customCount);
                                } else {
                                    presetSpinner.setSelection(currentPreset);
                                }
                            }
                        } catch (Exception ignored) {
                        }

                        try {
                            for (int i = 0; i < bandCount; i++) {
                                // Uses the arrays from the latest refreshEqualizer; with bandCount
                                // 0 the loop does nothing.
                                if (bandLevels[i] != mainService.getBandLevel((short) i)) {
                                    bandLevels[i] = mainService.getBandLevel((short) i);
                                    int levelDb = bandLevels[i] / 100;
                                    bandSeekBars[i].setProgress(levelDb + bandOffset);
                                    bandValueLabels[i].setText(new DecimalFormat("0.0").format((float) levelDb));
                                }
                            }
                        } catch (Exception ignored) {
                        }


                        try {
                            // The service strength is divided by 10 for the knob, so 70 gives step
                            // 7.
                            if (bassState != mainService.getBassLevel()) {
                                bassState = mainService.getBassLevel();
                                bassKnob.setState(bassState / 10);
                                bassValue.setText(new DecimalFormat("0").format(bassState / 10));
                            }
                        } catch (Exception ignored) {
                        }

                        try {
                            // getVirtualizerLevel() is scaled by 1/10 to set the virtualizer knob, the
                            // inverse of the *10 applied when the knob sends a value.
                            if (virtualizerState != mainService.getVirtualizerLevel()) {
                                virtualizerState = mainService.getVirtualizerLevel();
                                virtualizerKnob.setState(virtualizerState / 10);
                                virtualizerValue.setText(new DecimalFormat("0").format(virtualizerState / 10));
                            }
                        } catch (Exception ignored) {
                        }


                        try {
                            // Adds 100 so that balance 0 lands on knob step 100: balance -60 gives
                            // step 40.
                            if (cbState != mainService.getBalance()) {
                                cbState = mainService.getBalance();
                                cbKnob.setState(cbState + 100);
                                cbValue.setText(new DecimalFormat("0").format(cbState));
                            }
                        } catch (Exception ignored) {
                        }

                        try {
                            // The service value is put on the knob unchanged, matching the knob's
                            // own callback, which sends its step to setVolume as is.
                            if (pvState != mainService.getMaxVolume()) {
                                pvState = mainService.getMaxVolume();
                                pvKnob.setState(pvState);
                                pvValue.setText(new DecimalFormat("0").format(pvState));
                            }
                        } catch (Exception ignored) {
                        }

                        try {
                            if (pitchState != mainService.getPlaybackPitch()) {
                                pitchState = mainService.getPlaybackPitch();
                                // inverse of the knob mapping: values up to 100 map to the lower half of the knob
                                int pitchVal = pitchState - 50;
                                // Pitch 80 gives 30, doubled to step 60. Pitch 150 gives 100,
                                // which is above 50, so the step is the raw pitch 150, matching
                                // the knob's upper half.
                                if (pitchVal <= 50) pitchVal = pitchVal * 2;
                                else pitchVal = pitchState;
                                pitchKnob.setState(pitchVal);
                                pitchValue.setText(new DecimalFormat("0.00").format(pitchState / 100f));
                            }
                        } catch (Exception ignored) {
                        }

                        try {
                            if (speedState != mainService.getPlaySpeed()) {
                                speedState = mainService.getPlaySpeed();
                                // Same inverse mapping as pitch: speed 50 gives step 0 and speed
                                // 100 gives step 100.
                                int speedVal = speedState - 50;
                                if (speedVal <= 50) speedVal = speedVal * 2;
                                else speedVal = speedState;
                                speedKnob.setState(speedVal);
                                speedValue.setText(new DecimalFormat("0.00").format(speedState / 100f));
                            }
                        } catch (Exception ignored) {
                        }

                        try {
                            // Keeps the switch and the blocker in step with equalizer changes made
                            // outside this screen.
                            if (eqEnabled != mainService.isEqualizerEnabled()) {
                                eqEnabled = mainService.isEqualizerEnabled();
                                eqSwitch.setChecked(eqEnabled);
                                setBlockerVisible(eqEnabled);
                            }
                        } catch (Exception ignored) {
                        }


                    }
                }
            });
        }
    }

}
