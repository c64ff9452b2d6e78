/*
 * Lets the user choose a theme, light and dark accent colours, day and night hours, an AMOLED
 * option and a custom wallpaper, and writes each choice to the "my_settings" preferences straight
 * away. onCreate loads those preferences into current fields and matching last-seen fields, and
 * applies locale, font and text size before the layout is inflated. The theme, colour, AMOLED and
 * day/night handlers each commit a value and call applySettings, which rereads the preferences and
 * recreates the activity when any value differs from the last-seen copy. Services bind in a chain:
 * onResume binds PreferencesService, whose connection starts and binds MainService, whose
 * connection registers this activity as a listener and refreshes the controls. A picked image is
 * copied, downscaled, rotated from its EXIF tag and saved as portrait and landscape crops before
 * the theme enhancer screen opens.
 */
package renvania.musicplayer;

import android.app.Activity;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.os.Bundle;
import android.os.IBinder;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.slider.RangeSlider;

import app.model.AccentColorItem;
import app.model.ImageViewHolder;
import app.model.PlaylistListener;
import power.amp.musicplayer.pi.audioplayer.R;
import app.ui.AccentColorAdapter;
import app.ui.BaseActivity;
import app.ui.MediaUtils;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

/**
 * Implements PlaylistListener so that MainService can call back while bound; of the callbacks,
 * only onShuffleChanged acts, by closing the screen.
 */
public class ActivitySettingsInterfaceThemes extends BaseActivity implements PlaylistListener {

    //services
    Intent mainServiceIntent, preferencesServiceIntent;
    /**
     * Stays null until mainServiceConnection connects, so every call on it sits in a try block
     * that swallows the failure.
     */
    MainService mainService;
    /**
     * onResume tests mainServiceBound, not preferencesServiceBound, to decide whether to start the
     * binding chain again.
     */
    boolean mainServiceBound = false, preferencesServiceBound = false;

    //data
    String language, lastLanguage;
    /**
     * Each current value has a last-seen twin, and applySettings compares the two sets. Day times
     * are hours as floats in half-hour steps, so 8.5 means 08:30.
     */
    float dayStartTime, dayEndTime, lastDayStartTime, lastDayEndTime;
    boolean useAmoled, lastUseAmoled;
    /**
     * Theme codes 0 to 4 match the radio ids theme_1 to theme_5.
     */
    int theme = 0, lastTheme = 0;
    /**
     * populateColorGrids passes the array index of each swatch as the item's second argument, and
     * themeColorClicked stores the tag's color here.
     */
    int lightColor = 0, lastLightColor = 0;
    int darkColor = 0, lastDarkColor = 0;
    /**
     * Returned by MediaUtils.applyAutoTheme in onCreate and used to index backgroundDrawables, so
     * it must be 0, 1 or 2.
     */
    int backgroundIndex = 0;
    /**
     * The text size defaults to 100 when the preference is absent.
     */
    int appFont, appTextSize, lastAppFont, lastAppTextSize;
    SharedPreferences settings;
    /**
     * The editor is created once in onCreate and reused. Each commit writes synchronously, so
     * applySettings reads the new value straight after.
     */
    SharedPreferences.Editor settingsEditor;
    PreferencesService preferencesService;

    //views
    LinearLayout root;
    RadioGroup themeChooser;
    GridView lightColorGrid, darkColorGrid;
    ArrayList lightColorItems, darkColorItems;
    AccentColorAdapter lightColorAdapter, darkColorAdapter;
    /**
     * Indexed by backgroundIndex in applyWindowTheme.
     */
    int[] backgroundDrawables = new int[]{R.drawable.z_bk_1, R.drawable.z_bk_2, R.drawable.z_bk_3};
    int[] previewDrawables = new int[]{R.drawable.z_pr_1, R.drawable.z_pr_2, R.drawable.z_pr_3};
    /**
     * Five light swatches, built with style 2 so that themeColorClicked and isColorSelected treat
     * them as light.
     */
    int[] lightAccentDrawables = new int[]{
                                     R.drawable.z_light_accent_color_1,
                                     R.drawable.z_light_accent_color_2,
                                     R.drawable.z_light_accent_color_3,
                                     R.drawable.z_light_accent_color_4,
                                     R.drawable.z_light_accent_color_5
                                 };
    /**
     * Five dark swatches, built with style 0, which both themeColorClicked and isColorSelected
     * treat as dark.
     */
    int[] darkAccentDrawables = new int[]{
                                    R.drawable.z_dark_accent_color_1,
                                    R.drawable.z_dark_accent_color_2,
                                    R.drawable.z_dark_accent_color_3,
                                    R.drawable.z_dark_accent_color_4,
                                    R.drawable.z_dark_accent_color_5
                                };


    /**
     * Centre-crops the source to aspectRatio, which is width over height, and keeps the full
     * extent of whichever side limits it. Example: 2000x1000 at ratio 0.5 gives sourceRatio 2, so
     * the height of 1000 stays, the width becomes 500 and the crop starts at x 750.
     */
    public Bitmap cropToRatio(Bitmap source, float aspectRatio) {
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);

        int sourceWidth = source.getWidth();
        int sourceHeight = source.getHeight();
        float sourceRatio = (1f * sourceWidth) / sourceHeight;

        int targetWidth, targetHeight;
        // A source narrower than the target keeps its width. Example: 1000x2000 at 0.5625 has
        // sourceRatio 0.5, so the height becomes 1777 and the crop starts at y 111.
        if (sourceRatio <= aspectRatio) {
            targetWidth = sourceWidth;
            targetHeight = (int) (sourceWidth / aspectRatio);
        } else {
            targetHeight = sourceHeight;
            targetWidth = (int) (sourceHeight * aspectRatio);
        }

        // The offsets split the removed pixels evenly on both sides, which centres the crop.
        int xOffset = (sourceWidth - targetWidth) / 2;
        int yOffset = (sourceHeight - targetHeight) / 2;

        return Bitmap.createBitmap(source, xOffset, yOffset, targetWidth, targetHeight);
    }


    /**
     * Rereads the nine settings the screen depends on and repaints the window bars. When any
     * setting differs from its last-seen copy, the activity recreates itself so that onCreate
     * applies the new values.
     */
    public void applySettings() {
        try {
            theme = settings.getInt("theme", 0);
            lightColor = settings.getInt("theme_color_light", 0);
            darkColor = settings.getInt("theme_color_dark", 0);
            language = settings.getString("language", "system");
            appFont = settings.getInt("app_font", 0);
            appTextSize = settings.getInt("app_text_size", 100);
            dayStartTime = settings.getFloat("day_start_time", 8.0f);
            dayEndTime = settings.getFloat("day_end_time", 20.0f);
            useAmoled = settings.getBoolean("use_amoled_in_day_night_mode", false);
            // backgroundIndex is not recomputed here; it keeps the value onCreate got from
            // applyAutoTheme until recreation.
            applyWindowTheme(this);

            // Float hours are compared exactly, which works because they only ever hold whole or
            // half values.
            if (lastTheme != theme || lastLightColor != lightColor || lastAppFont != appFont
                    || (!lastLanguage.equals(language)) || lastDarkColor != darkColor
                    || lastDayStartTime != dayStartTime || lastAppTextSize != appTextSize ||
                    lastDayEndTime != dayEndTime || lastUseAmoled != useAmoled) {
                // The snapshot is updated before recreate, so another call on this instance does
                // not find the same difference again.
                lastTheme = theme;
                lastLightColor = lightColor;
                lastDarkColor = darkColor;
                lastDayStartTime = dayStartTime;
                lastDayEndTime = dayEndTime;
                lastUseAmoled = useAmoled;
                lastAppFont = appFont;
                lastLanguage = language;
                lastAppTextSize = appTextSize;
                recreate();
            }
        } catch (Exception e) {
        }
    }


    /**
     * Mode 2 is compared with the light colour and every other mode with the dark colour, matching
     * the styles 2 and 0 used in populateColorGrids.
     */
    public boolean isColorSelected(int color, int mode) {
        if (mode == 2) {
            if (color == lightColor) {
                return true;
            } else {
                return false;
            }
        } else {
            if (color == darkColor) {
                return true;
            } else {
                return false;
            }
        }
    }


    /**
     * Request code 660 is the code that onActivityResult checks before handling the picked image.
     */
    public void openImagePicker() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        startActivityForResult(intent, 660);
    }


    /**
     * Delegates the reset to MainService, then restarts the screen with its current intent so
     * onCreate reads the restored preferences. If the service is not bound, the first call throws
     * and nothing happens.
     */
    public void restoreDefaults() {
        try {
            mainService.resetThemeSettings();
            mainService.showToastMessage(getString(R.string.restored_default_settings));
            finish();
            startActivity(getIntent());
        } catch (Exception e) {
        }
    }

    /**
     * Builds new item lists and adapters on every call, so the grids redraw their selection from
     * the current lightColor and darkColor.
     */
    public void populateColorGrids() {
        try {
            lightColorItems = new ArrayList<>();
            for (int i = 0; i < lightAccentDrawables.length; i++) {
                lightColorItems.add(new AccentColorItem(lightAccentDrawables[i], i, 2));
            }

            darkColorItems = new ArrayList<>();
            for (int i = 0; i < darkAccentDrawables.length; i++) {
                darkColorItems.add(new AccentColorItem(darkAccentDrawables[i], i, 0));
            }

            lightColorAdapter = new AccentColorAdapter(this, lightColorItems);
            darkColorAdapter = new AccentColorAdapter(this, darkColorItems);

            lightColorGrid.setAdapter(lightColorAdapter);
            darkColorGrid.setAdapter(darkColorAdapter);
        } catch (Exception e) {
        }
    }


    /**
     * Called when MainService connects. It rebuilds the grids and sets the radio button and
     * checkbox to the stored values.
     */
    public void refreshSelections() {
        try {
            populateColorGrids();
            // Theme n maps to child 2n of the group. A theme outside 0 to 4 leaves no button
            // checked. Checking a button fires the group listener, which commits the same theme,
            // so applySettings finds no change from this alone.
            if (theme == 0) {
                ((RadioButton) themeChooser.getChildAt(0)).setChecked(true);
            } else if (theme == 1) {
                ((RadioButton) themeChooser.getChildAt(2)).setChecked(true);
            } else if (theme == 2) {
                ((RadioButton) themeChooser.getChildAt(4)).setChecked(true);
            } else if (theme == 3) {
                ((RadioButton) themeChooser.getChildAt(6)).setChecked(true);
            } else if (theme == 4) {
                ((RadioButton) themeChooser.getChildAt(8)).setChecked(true);
            }

            CheckBox useAmoledCheckBox = (CheckBox) findViewById(R.id.use_amoled_theme_checkbox);
            useAmoledCheckBox.setChecked(useAmoled);
        } catch (Exception e) {
        }
    }


    /**
     * FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS must be set for the status and navigation bar colours to
     * take effect. If backgroundIndex is out of range, the exception is swallowed after the bars
     * are already coloured.
     */
    public void applyWindowTheme(Activity activity) {
        try {
            Window window = activity.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(activity.getResources().getColor(R.color.topStatusBarColorMax));
            window.setNavigationBarColor(activity.getResources().getColor(R.color.bottomNavColorMax));
            window.setBackgroundDrawableResource(backgroundDrawables[backgroundIndex]);
        } catch (Exception e) {
        }
    }


    /**
     * Preferences are read and locale, font and text size applied before super.onCreate and
     * setContentView, so the inflated views pick them up.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            settings = getApplicationContext().getSharedPreferences("my_settings", MODE_PRIVATE);
            settingsEditor = settings.edit();
            language = settings.getString("language", "system");
            lastLanguage = language;
            appFont = settings.getInt("app_font", 0);
            lastAppFont = appFont;
            appTextSize = settings.getInt("app_text_size", 100);
            lastAppTextSize = appTextSize;
            theme = settings.getInt("theme", 0);
            lastTheme = theme;
            lightColor = settings.getInt("theme_color_light", 0);
            lastLightColor = lightColor;
            darkColor = settings.getInt("theme_color_dark", 0);
            lastDarkColor = darkColor;
            dayStartTime = settings.getFloat("day_start_time", 8.0f);
            lastDayStartTime = dayStartTime;
            dayEndTime = settings.getFloat("day_end_time", 20.0f);
            lastDayEndTime = dayEndTime;
            useAmoled = settings.getBoolean("use_amoled_in_day_night_mode", false);
            lastUseAmoled = useAmoled;
            // applyAutoTheme receives the theme, the day hours, both colours and the AMOLED flag,
            // and returns the background index.
            backgroundIndex = MediaUtils.applyAutoTheme(this, theme, dayStartTime, dayEndTime, lightColor, darkColor, useAmoled);

            MediaUtils.setAppLocale(this, language);
            MediaUtils.applyFontStyle(this, appFont);
            MediaUtils.applyTextSizeStyle(this, appTextSize);
        } catch (Exception e) {
        }

        // Runs even when reading preferences failed, so the screen still opens with whatever the
        // fields held.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings_interface_themes);

        root = (LinearLayout) findViewById(R.id.root);
        lightColorGrid = (GridView) findViewById(R.id.accent_color_light_grid);
        darkColorGrid = (GridView) findViewById(R.id.accent_color_dark_grid);
        themeChooser = (RadioGroup) findViewById(R.id.theme_chooser);
        // Maps the checked id to a theme code, commits it and applies it at once. An unknown id
        // leaves theme unchanged, and that value is still committed.
        themeChooser.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                if (i == R.id.theme_1) {
                    theme = 0;
                } else if (i == R.id.theme_2) {
                    theme = 1;
                } else if (i == R.id.theme_3) {
                    theme = 2;
                } else if (i == R.id.theme_4) {
                    theme = 3;
                } else if (i == R.id.theme_5) {
                    theme = 4;
                }
                settingsEditor.putInt("theme", theme);
                settingsEditor.commit();
                applySettings();
            }
        });
    }


    @Override
    public void onBackPressed() {
        backButtonClicked(null);
    }


    /**
     * The two unbinds sit in separate try blocks, so a failure with MainService does not skip
     * unbinding PreferencesService.
     */
    @Override
    public void onDestroy() {
        try {
            if (mainServiceBound) {
                // The listener is removed before unbinding, so MainService stops calling this
                // activity. PreferencesService is unbound on its own below.
                mainService.removeListener(this);
            }
            // Called even when the service was never bound. The exception that unbindService then
            // throws is caught.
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
     * Replacing the intent makes getIntent return the latest one, which restoreDefaults
     * relaunches.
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


    @Override
    public void onResume() {
        try {
            // Starting the service before binding keeps it running after this activity unbinds.
            // The connection callback then continues the chain to MainService.
            if (!mainServiceBound) {
                preferencesServiceIntent = new Intent(this, PreferencesService.class);
                startForegroundService(preferencesServiceIntent);
                bindService(preferencesServiceIntent, preferencesServiceConnection, BIND_AUTO_CREATE);
            }
        } catch (Exception e) {
        }
        // Runs on every resume, so preference changes made while the screen was hidden trigger a
        // recreate.
        applySettings();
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
     * REORDER_TO_FRONT brings an existing instance of the enhancer forward instead of stacking a
     * new one. It is also called after a wallpaper has been saved.
     */
    public void openThemeEnhancerActivity(View view) {
        try {
            Intent intent = new Intent(getApplicationContext(), ActivityThemeEnhancer.class);
            try {
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            } catch (Exception e) {
            }
            startActivity(intent);
        } catch (Exception e) {
        }
    }


    /**
     * MainService listeners are notified before the screen closes. If the service is unbound, the
     * call fails silently and the activity still finishes.
     */
    public void backButtonClicked(View view) {
        try {
            mainService.notifyListenersLoading();
        } catch (Exception e) {
        }
        finish();
    }


    /**
     * Opens the system content picker, whose result comes back through onActivityResult.
     */
    public void customWallClicked(View view) {
        try {
            openImagePicker();
        } catch (Exception e) {
        }
    }


    /**
     * Any shuffle change reported by MainService closes this screen.
     */
    @Override
    public void onShuffleChanged(boolean activated) {
        finish();
    }


    /**
     * Shows a range slider that works in half-hour units. The stored hours are doubled, so 8.0 and
     * 20.0 become 16 and 40, and the night label shows the same two points swapped.
     */
    public void dayNightTimeClicked(View view) {
        try {
            LinearLayout linearLayout = (LinearLayout) LayoutInflater.from(ActivitySettingsInterfaceThemes.this).inflate(R.layout.layout_day_night_time_dialog, null);
            TextView dayText = linearLayout.findViewById(R.id.value_txt);
            TextView nightText = linearLayout.findViewById(R.id.value_txt_2);
            RangeSlider timeSlider = (RangeSlider) linearLayout.findViewById(R.id.seek_bar);

            // The int cast truncates, so only whole half-hours reach the slider.
            int dayStartTimeV = (int) (dayStartTime * 2);
            int dayEndTimeV = (int) (dayEndTime * 2);
            String dayTitle = getString(R.string.day_time) + " : " + MediaUtils.formatHalfHourTime(dayStartTimeV) + " - " + MediaUtils.formatHalfHourTime(dayEndTimeV);
            String nightTitle = getString(R.string.night_time) + " : " + MediaUtils.formatHalfHourTime(dayEndTimeV) + " - " + MediaUtils.formatHalfHourTime(dayStartTimeV);
            timeSlider.setValues((float) dayStartTimeV, (float) dayEndTimeV);
            dayText.setText(dayTitle);
            nightText.setText(nightTitle);

            timeSlider.addOnChangeListener(new RangeSlider.OnChangeListener() {
                @Override
                public void onValueChange(RangeSlider slider, float value, boolean fromUser) {
                    // Only user drags relabel the dialog. The fields stay untouched until OK is
                    // pressed.
                    if (fromUser) {
                        int dayStartTimeV = slider.getValues().get(0).intValue();
                        int dayEndTimeV = slider.getValues().get(1).intValue();

                        String dayTitle = getString(R.string.day_time) + " : " + MediaUtils.formatHalfHourTime(dayStartTimeV) + " - " + MediaUtils.formatHalfHourTime(dayEndTimeV);
                        String nightTitle = getString(R.string.night_time) + " : " + MediaUtils.formatHalfHourTime(dayEndTimeV) + " - " + MediaUtils.formatHalfHourTime(dayStartTimeV);

                        dayText.setText(dayTitle);
                        nightText.setText(nightTitle);
                    }
                }
            });

            AlertDialog.Builder dialog = new AlertDialog.Builder(ActivitySettingsInterfaceThemes.this);
            dialog.setView(linearLayout);
            // Not cancelable, so the dialog closes only through OK or Cancel. Cancel discards any
            // slider movement because the fields were never changed.
            dialog.setCancelable(false);
            dialog.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    // Halves the slider units back into hours, for example 17 becomes 8.5, then
                    // commits both values and lets applySettings recreate the screen if they
                    // changed.
                    dayStartTime = ((Float) timeSlider.getValues().get(0)).intValue() / 2.0f;
                    dayEndTime = ((Float) timeSlider.getValues().get(1)).intValue() / 2.0f;
                    settingsEditor.putFloat("day_start_time", dayStartTime);
                    settingsEditor.putFloat("day_end_time", dayEndTime);
                    settingsEditor.commit();
                    dialog.cancel();
                    applySettings();
                }
            });

            dialog.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.cancel();
                }
            });

            dialog.show();
        } catch (Exception e) {
        }
    }


    @Override
    public void onRepeatChanged(boolean activated) {
    }


    @Override
    public void onLoopChanged(boolean activated) {
    }


    /**
     * Asks for confirmation first; only the Yes button reaches restoreDefaults.
     */
    public void restoreSettingsClicked(View view) {
        try {
            LinearLayout linearLayout = (LinearLayout) LayoutInflater.from(ActivitySettingsInterfaceThemes.this).inflate(R.layout.layout_dialog_confirm_restore_page_settings, null);
            AlertDialog.Builder dialog = new AlertDialog.Builder(ActivitySettingsInterfaceThemes.this);
            dialog.setView(linearLayout);
            dialog.setCancelable(false);
            dialog.setPositiveButton(getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    restoreDefaults();
                }
            });

            dialog.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.cancel();
                }
            });

            dialog.show();
        } catch (Exception e) {
        }
    }

    @Override
    public void onSortChanged(String sortType) {

    }


    public void okClicked(View view) {
        try {
            finish();
        } catch (Exception e) {
        }
    }


    /**
     * Each swatch's tag is read in full at every click.
     */
    public void themeColorClicked(View view) {
        try {
            // A tag style of 2 means the light grid, and any other value means dark. The tag's
            // color is saved as the colour value.
            if (((ImageViewHolder) view.getTag()).style == 2) {
                lightColor = ((ImageViewHolder) view.getTag()).color;
                settingsEditor.putInt("theme_color_light", lightColor);
                settingsEditor.commit();
            } else {
                darkColor = ((ImageViewHolder) view.getTag()).color;
                settingsEditor.putInt("theme_color_dark", darkColor);
                settingsEditor.commit();
            }
            // Clicking the swatch that is already chosen matches the snapshot, so no recreation
            // happens.
            applySettings();
        } catch (Exception e) {
        }
    }


    /**
     * Toggles the field rather than reading the checkbox, then sets the box explicitly so the box
     * and the field stay in step.
     */
    public void useAmoledThemeClicked(View view) {
        try {
            useAmoled = !useAmoled;
            settingsEditor.putBoolean("use_amoled_in_day_night_mode", useAmoled);
            settingsEditor.commit();
            CheckBox checkBox = (CheckBox) findViewById(R.id.use_amoled_theme_checkbox);
            checkBox.setChecked(useAmoled);
            applySettings();
        } catch (Exception e) {
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Other request codes and cancelled picks are ignored.
        if (requestCode == 660 && resultCode == Activity.RESULT_OK) {
            try {
                if (data == null) {
                    mainService.showToast(getApplicationContext(), getResources().getString(R.string.unable_to_choose_wallpaper), Toast.LENGTH_SHORT);
                    return;
                }

                String outputLocation;
                String outputLocationLand;
                Bitmap bitmap;
                int inSampleSize;
                InputStream inputStream = null;
                FileOutputStream copyStream = null;
                try {
                    // The image is copied in 1 KB chunks into the app's files directory. The
                    // music_player folder must already exist, because FileOutputStream does not
                    // create it; if it is missing, the catch below shows the message.
                    inputStream = getContentResolver().openInputStream(data.getData());
                    outputLocation = getFilesDir().getPath() + "/music_player/custom_wallpaper_org.png";
                    outputLocationLand = getFilesDir().getPath() + "/music_player/custom_wallpaper_org_land.png";
                    FileOutputStream outputStream = new FileOutputStream(outputLocation);
                    copyStream = outputStream;

                    byte buffer[] = new byte[1024];
                    int length = 0;
                    while ((length = inputStream.read(buffer)) != -1) {
                        outputStream.write(buffer, 0, length);
                    }
                    outputStream.flush();
                    outputStream.close();
                    inputStream.close();
                    // The copy is decoded at the sample size that the bounds ask for. A file that
                    // does not decode leaves bitmap null. The later steps then throw and their catch
                    // shows the message.
                    BitmapFactory.Options bounds = new BitmapFactory.Options();
                    bounds.inJustDecodeBounds = true;
                    BitmapFactory.decodeFile(outputLocation, bounds);
                    inSampleSize = 1;
                    // The sample size doubles while both sides still exceed 2000 after dividing.
                    // Example: for 6000x4000, size 2 gives 3000x2000, and 2000 is not above 2000,
                    // so decoding stops at 2.
                    while (bounds.outWidth / inSampleSize > 2000 && bounds.outHeight / inSampleSize > 2000) {
                        inSampleSize *= 2;
                    }
                    bounds.inJustDecodeBounds = false;
                    bounds.inSampleSize = inSampleSize;
                    bitmap = BitmapFactory.decodeFile(outputLocation, bounds);
                } catch (Exception e) {
                    try {
                        copyStream.close();
                    } catch (Exception ignored) {
                    }
                    try {
                        inputStream.close();
                    } catch (Exception ignored) {
                    }
                    mainService.showToast(getApplicationContext(), getResources().getString(R.string.unable_to_choose_wallpaper), Toast.LENGTH_SHORT);
                    return;
                }

                // EXIF is read from the copied bytes, which keep the original tags. If reading
                // fails, the bitmap is left unrotated.
                ExifInterface orientation = null;
                try {
                    orientation = new ExifInterface(outputLocation);
                    switch (orientation.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                            ExifInterface.ORIENTATION_UNDEFINED)) {
                        case ExifInterface.ORIENTATION_ROTATE_90:
                            bitmap = MediaUtils.rotateBitmap(bitmap, 90);
                            break;
                        case ExifInterface.ORIENTATION_ROTATE_180:
                            bitmap = MediaUtils.rotateBitmap(bitmap, 180);
                            break;
                        case ExifInterface.ORIENTATION_ROTATE_270:
                            bitmap = MediaUtils.rotateBitmap(bitmap, 270);
                            break;
                        case ExifInterface.ORIENTATION_NORMAL:
                        default:
                            break;
                    }
                } catch (Exception e) {
                }

                try {
                    int reqWidth = 2000;
                    int reqHeight = 2000;

                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inJustDecodeBounds = false;

                    final int extWidth = bitmap.getWidth();
                    final int extHeight = bitmap.getHeight();

                    int widthRatio = extWidth;
                    int heightRatio = extHeight;
                    // Width and height halve together while both exceed 2000. Example: 4500x4200
                    // becomes 2250x2100, then 1125x1050. inSampleSize keeps doubling from the
                    // value it had after decoding.
                    while (widthRatio > reqWidth && heightRatio > reqHeight) {
                        widthRatio /= 2;
                        heightRatio /= 2;
                        inSampleSize *= 2;
                    }

                    options.inJustDecodeBounds = false;
                    options.inSampleSize = inSampleSize;
                    // The bitmap is scaled to the halved size without filtering.
                    Bitmap finalBitmap1 = Bitmap.createScaledBitmap(bitmap, widthRatio, heightRatio, false);

                    DisplayMetrics dm = new DisplayMetrics();
                    getWindowManager().getDefaultDisplay().getMetrics(dm);
                    int width = dm.widthPixels;
                    int height = dm.heightPixels;
                    // ratio is the screen's short side over its long side and ratio2 the inverse.
                    // On a 1080x2400 display they are 0.45 for portrait and about 2.22 for
                    // landscape.
                    float ratio = (1.0f * (float) Math.min(width, height)) / (float) Math.max(width, height);
                    float ratio2 = (1.0f * (float) Math.max(width, height)) / (float) Math.min(width, height);

                    // The portrait crop overwrites the copied original as JPEG at quality 90.
                    Bitmap finalBitmap = cropToRatio(finalBitmap1, ratio);
                    OutputStream outputStream = new FileOutputStream(outputLocation);
                    try {
                        finalBitmap.compress(Bitmap.CompressFormat.JPEG, 90, outputStream);
                        outputStream.flush();
                    } finally {
                        outputStream.close();
                    }

                    // The landscape crop is taken from the same scaled bitmap, not from the
                    // portrait crop.
                    finalBitmap = cropToRatio(finalBitmap1, ratio2);
                    outputStream = new FileOutputStream(outputLocationLand);
                    try {
                        finalBitmap.compress(Bitmap.CompressFormat.JPEG, 90, outputStream);
                        outputStream.flush();
                    } finally {
                        outputStream.close();
                    }
                    // The enhancer opens only after both files have been written.
                    openThemeEnhancerActivity(null);
                } catch (Exception e) {
                    mainService.showToast(getApplicationContext(), getResources().getString(R.string.unable_to_choose_wallpaper), Toast.LENGTH_SHORT);
                }
            } catch (Exception e) {
            }
        }
    }


    ServiceConnection preferencesServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            try {
                // The cast works because the service hands back its LocalBinder within the same
                // process.
                PreferencesService.LocalBinder binder = (PreferencesService.LocalBinder) service;
                preferencesService = binder.getService();
                preferencesServiceBound = true;
            } catch (Exception e) {
            }

            try {
                //start mainService too
                mainServiceIntent = new Intent(getApplicationContext(), MainService.class);
                startForegroundService(mainServiceIntent);
                bindService(mainServiceIntent, mainServiceConnection, BIND_AUTO_CREATE);
            } catch (Exception e) {
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            // The connection reports the lost binding by clearing the flag.
            preferencesServiceBound = false;
        }
    };


    ServiceConnection mainServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            try {
                MainService.LocalBinder binder = (MainService.LocalBinder) service;
                mainService = binder.getService();
                mainServiceBound = true;
                // The activity registers as a PlaylistListener, so onShuffleChanged and the other
                // callbacks arrive while it is bound.
                mainService.addListener(ActivitySettingsInterfaceThemes.this);
            } catch (Exception e) {
            }
            // Runs even when the binding steps above failed, so the controls are still set from
            // the stored values.
            refreshSelections();
        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            mainServiceBound = false;
        }
    };
}
