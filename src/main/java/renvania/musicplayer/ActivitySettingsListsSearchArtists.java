/*
 * Shows the display settings for artist search results in four layouts: small list, medium list,
 * large list and medium grid. Each layout is one ViewPager page, with choices for line texts, line
 * count, index, image, image clickability and extended title. onResume starts and binds a
 * preferences service, and that connection then starts and binds the main service. Only when the
 * main service connects are stored values loaded into fields and checkboxes, the pager adapter
 * attached and the saved layout page selected. Each toggle handler and dialog choice branches on
 * the current page and writes through the preferences service with a 1-based list number, page
 * index plus one. Theme, font, text size and language are read from shared preferences in onCreate
 * and rechecked in onResume, which recreates the activity when any of them changed.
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
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.model.PlaylistListener;
import power.amp.musicplayer.pi.audioplayer.R;
import app.ui.BaseActivity;
import app.ui.MediaUtils;

/**
 * Implements PlaylistListener so the main service, once bound and given this activity through
 * addListener, can notify it; of the four callbacks only the shuffle one does anything.
 */
public class ActivitySettingsListsSearchArtists extends BaseActivity implements PlaylistListener {
    /**
     * Set only by preferencesServiceConnection and null until that connection arrives, so handlers
     * that read or write list settings before then end in their catch blocks.
     */
    PreferencesService prefService;
     Intent preferencesServiceIntent;
     /**
      * The "my_settings" shared preferences file, source of the theme, colour, language, font,
      * text size and day/night values; list display settings go through prefService instead.
      */
     SharedPreferences settings;
     MainService mainService;
     Intent mainServiceIntent;
     /**
      * Each current value has a last* partner. onCreate sets both from the same read, and
      * applySettings compares them to decide whether the activity must be recreated.
      */
     String language, lastLanguage;
     int appFont, lastAppFont;
     int appTextSize, lastAppTextSize;
     boolean amoledMode, lastAmoledMode;
     /**
      * Also gates rebinding in onResume and the listener removal in onDestroy.
      */
     boolean mainServiceBound = false;
     boolean preferencesServiceBound = false;
     int theme = 0, lastTheme = 0;
     /**
      * Index into themeBackgrounds returned by MediaUtils.applyAutoTheme in onCreate and read by
      * applyWindowTheme, so it has to stay between 0 and 2.
      */
     int backgroundIndex = 0;
     int themeColorLight = 0, lastThemeColorLight = 0;
     int themeColorDark = 0, lastThemeColorDark = 0;
     /**
      * Default to 8.0 and 20.0 when unset; they are passed to MediaUtils.applyAutoTheme and
      * compared exactly in applySettings, so any stored change counts.
      */
     float dayStartTime, lastDayStartTime;
     float dayEndTime, lastDayEndTime;
     /**
      * The root and header views are looked up once in onCreate after setContentView.
      */
     LinearLayout rootLayout, headerLayout;
     LinearLayout settingsList1, settingsList2, settingsList3, settingsList4;
     ViewPager viewPager;
     SettingsPagerAdapter pagerAdapter;
     /**
      * Cached per-list values: suffix n is list number n, which is pager page n-1.
      * populateSettings fills them from prefService, and the set methods and toggle handlers
      * update them next to the stored value.
      */
     String firstLineText1, firstLineText2, firstLineText3, firstLineText4;
     String secondLineText1, secondLineText2, secondLineText3, secondLineText4;
     String thirdLineText1, thirdLineText2, thirdLineText3, thirdLineText4;
     /**
      * Per-list line counts; the maxLines dialog only ever writes 1, 2 or 3.
      */
     int maxLines1, maxLines2, maxLines3, maxLines4;
     /**
      * Toggle handlers flip these cached flags and store the result, so the flags must first equal
      * the stored values, which populateSettings ensures; before it runs every flag is false.
      */
     boolean showIndexList1, showIndexList2, showIndexList3, showIndexList4;
     boolean showImageList1, showImageList2, showImageList3, showImageList4;
     boolean imageClickableList1, imageClickableList2, imageClickableList3, imageClickableList4;
     boolean extendedTitleList1, extendedTitleList2, extendedTitleList3, extendedTitleList4;
     /**
      * Window backgrounds chosen by backgroundIndex; three entries, so the valid indexes are 0, 1
      * and 2.
      */
     int[] themeBackgrounds = new int[]{
            R.drawable.z_bk_1,
            R.drawable.z_bk_2,
            R.drawable.z_bk_3
    };
     /**
      * Used once in onCreate to inflate the four page layouts; the dialogs get their own inflater
      * from LayoutInflater.from.
      */
     LayoutInflater layoutInflater;
    /**
     * Second step of the bind chain. The main service is bound only from the preferences callback,
     * after prefService was assigned, so populateSettings can read stored settings here; onCreate
     * cannot, because no service is bound yet.
     */
    ServiceConnection mainServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            try {
                MainService.LocalBinder binder = (MainService.LocalBinder) service;
                mainService = binder.getService();
                mainServiceBound = true;
                // onDestroy removes this listener only while mainServiceBound is true, and the
                // flag is set just above this call, so registration and removal pair up.
                mainService.addListener(ActivitySettingsListsSearchArtists.this);
            } catch (Exception e) {
            }
            // Runs outside the first try, so the pages are filled and the adapter attached even if
            // the binder cast or the listener registration failed.
            populateSettings();

            try {
                // The stored list type is 1-based and pager pages are 0-based, so type 3 selects
                // page 2, the large list. populateSettings has already added the page listener, so
                // a page change here also recolors the tabs; on failure page 0 stays shown.
                viewPager.setCurrentItem(mainService.getSearchArtistsListType() - 1);
            } catch (Exception e) {
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            // Only clears the flag; mainService keeps its last reference, and the next onResume
            // rebinds because the flag is false.
            mainServiceBound = false;
        }
    };
    /**
     * First step of the bind chain that onResume starts; its only other job is to start and bind
     * the main service.
     */
    ServiceConnection preferencesServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            try {
                PreferencesService.LocalBinder binder = (PreferencesService.LocalBinder) service;
                // If the binder is of another type, the cast throws, prefService stays null and
                // the flag stays false; the main service is still started and bound by the next
                // block.
                prefService = binder.getService();
                preferencesServiceBound = true;
            } catch (Exception e) {
            }
            try {
                // Started before binding, so the unbind in onDestroy does not by itself stop the
                // main service. Binding it only here keeps the order in which prefService is set
                // before the main callback needs it.
                mainServiceIntent = new Intent(getApplicationContext(), MainService.class);
                startForegroundService(mainServiceIntent);
                bindService(mainServiceIntent, mainServiceConnection, Context.BIND_AUTO_CREATE);
            } catch (Exception e) {
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            preferencesServiceBound = false;
        }
    };

    /**
     * Called from onResume. Re-reads the display preferences, reapplies the window theme and, when
     * any value differs from its last* copy, records the new values and calls recreate() so
     * onCreate runs with them. Example: if the font was changed elsewhere from 0 to 2, lastAppFont
     * 0 differs, becomes 2, and the activity is rebuilt. On the first resume after onCreate every
     * pair matches, so nothing is recreated.
     */
    public void applySettings() {
        try {
            theme = settings.getInt("theme", 0);
            themeColorLight = settings.getInt("theme_color_light", 0);
            themeColorDark = settings.getInt("theme_color_dark", 0);
            language = settings.getString("language", "system");
            appFont = settings.getInt("app_font", 0);
            appTextSize = settings.getInt("app_text_size", 100);
            dayStartTime = settings.getFloat("day_start_time", 8.0f);
            dayEndTime = settings.getFloat("day_end_time", 20.0f);
            amoledMode = settings.getBoolean("use_amoled_in_day_night_mode", false);
            // Uses the backgroundIndex computed in onCreate, not one derived from the values just
            // read; a new theme reaches the background only through the recreate below.
            applyWindowTheme(this);

            if (lastTheme != theme ||
                    lastThemeColorLight != themeColorLight ||
                    lastAppFont != appFont ||
                    !lastLanguage.equals(language) ||
                    lastThemeColorDark != themeColorDark ||
                    lastDayStartTime != dayStartTime ||
                    lastAppTextSize != appTextSize ||
                    lastDayEndTime != dayEndTime ||
                    lastAmoledMode != amoledMode) {

                // The copies are updated before recreate(), so a further call on this instance
                // before it is torn down finds no difference and does not request a second
                // recreate.
                lastTheme = theme;
                lastThemeColorLight = themeColorLight;
                lastThemeColorDark = themeColorDark;
                lastDayStartTime = dayStartTime;
                lastDayEndTime = dayEndTime;
                lastAmoledMode = amoledMode;
                lastLanguage = language;
                lastAppFont = appFont;
                lastAppTextSize = appTextSize;
                recreate();
            }
        } catch (Exception e) {
        }
    }

    /**
     * Click handler for the header back view: asks the main service to refresh its notification,
     * then closes. The try lets finish() run even when the main service never bound.
     */
    public void backButtonClicked(View view) {
        try {
            mainService.refreshNotification();
        } catch (Exception e) {
        }
        finish();
    }

    /**
     * Same notification refresh as backButtonClicked for the system back action; a failed refresh
     * does not stop the screen from closing.
     */
    @Override
    public void onBackPressed() {
        try {
            mainService.refreshNotification();
        } catch (Exception e) {
        }
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Theme, locale, font and text size are applied before super.onCreate and setContentView
        // so the layout is inflated with them. Copying each value into its last* field here gives
        // applySettings its baseline for later comparisons.
        try {
            settings = getApplicationContext().getSharedPreferences("my_settings", MODE_PRIVATE);
            language = settings.getString("language", "system");
            lastLanguage = language;
            appFont = settings.getInt("app_font", 0);
            lastAppFont = appFont;
            appTextSize = settings.getInt("app_text_size", 100);
            lastAppTextSize = appTextSize;
            theme = settings.getInt("theme", 0);
            lastTheme = theme;
            themeColorLight = settings.getInt("theme_color_light", 0);
            lastThemeColorLight = themeColorLight;
            themeColorDark = settings.getInt("theme_color_dark", 0);
            lastThemeColorDark = themeColorDark;
            dayStartTime = settings.getFloat("day_start_time", 8.0f);
            lastDayStartTime = dayStartTime;
            dayEndTime = settings.getFloat("day_end_time", 20.0f);
            lastDayEndTime = dayEndTime;
            amoledMode = settings.getBoolean("use_amoled_in_day_night_mode", false);
            lastAmoledMode = amoledMode;
            // Receives the theme, the day start and end values and both theme colours plus the
            // AMOLED flag, and returns the background index that applyWindowTheme later uses.
            backgroundIndex = MediaUtils.applyAutoTheme(this, theme, dayStartTime, dayEndTime, themeColorLight, themeColorDark, amoledMode);
            MediaUtils.setAppLocale(this, language);
            MediaUtils.applyFontStyle(this, appFont);
            MediaUtils.applyTextSizeStyle(this, appTextSize);
        } catch (Exception e) {
        }
        // The try above swallows any failure in reading or applying preferences, so the activity
        // still starts, with whatever styling was applied before the failure.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings_lists_search_artists);
        rootLayout = findViewById(R.id.root);
        headerLayout = findViewById(R.id.header);
        layoutInflater = (LayoutInflater) LayoutInflater.from(this);
        // The four page layouts are inflated once with no parent and reused. The pager adapter
        // hands out these same instances, so the checkbox lookups in the handlers reach the views
        // the user sees.
        settingsList1 = (LinearLayout) layoutInflater.inflate(R.layout.layout_settings_list1, null);
        settingsList2 = (LinearLayout) layoutInflater.inflate(R.layout.layout_settings_list2, null);
        settingsList3 = (LinearLayout) layoutInflater.inflate(R.layout.layout_settings_list3, null);
        settingsList4 = (LinearLayout) layoutInflater.inflate(R.layout.layout_settings_list4, null);
        viewPager = findViewById(R.id.viewpager);
    }

    /**
     * The listener is removed before unbinding so the service holds no reference to a destroyed
     * activity. The main unbind happens even if the main service has not connected yet; the
     * preferences one on its own.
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

    @Override
    protected void onNewIntent(Intent intent) {
        try {
            // Makes getIntent() return the newest intent when this instance is reused for a new
            // launch.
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
            // Binding starts with the preferences service, whose callback then binds the main
            // service. A resume while the main service is still bound skips this, so coming back
            // to the screen does not bind a second time.
            if (!mainServiceBound) {
                preferencesServiceIntent = new Intent(this, PreferencesService.class);
                startForegroundService(preferencesServiceIntent);
                bindService(preferencesServiceIntent, preferencesServiceConnection, Context.BIND_AUTO_CREATE);
            }
        } catch (Exception e) {
        }
        // Runs right after the bind request, which completes asynchronously, so it depends only on
        // shared preferences and not on either service.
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
     * Stores the first-line choice for the list shown on the current page, page index plus one, so
     * page 1 writes list 2, and updates the cached field to match. A page outside 0 to 3 changes
     * nothing.
     */
    public void setFirstLineText(String firstLine) {
        try {
            if (viewPager.getCurrentItem() == 0) {
                firstLineText1 = firstLine;
                prefService.setSearchArtistsFirstLineText(1, firstLine);
            } else if (viewPager.getCurrentItem() == 1) {
                firstLineText2 = firstLine;
                prefService.setSearchArtistsFirstLineText(2, firstLine);
            } else if (viewPager.getCurrentItem() == 2) {
                firstLineText3 = firstLine;
                prefService.setSearchArtistsFirstLineText(3, firstLine);
            } else if (viewPager.getCurrentItem() == 3) {
                firstLineText4 = firstLine;
                prefService.setSearchArtistsFirstLineText(4, firstLine);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Same page-to-list mapping as setFirstLineText; the maxLines dialog calls it with 1, 2 or 3.
     */
    public void setMaxLines(int maxLines) {
        try {
            if (viewPager.getCurrentItem() == 0) {
                maxLines1 = maxLines;
                prefService.setSearchArtistsMaxLines(1, maxLines);
            } else if (viewPager.getCurrentItem() == 1) {
                maxLines2 = maxLines;
                prefService.setSearchArtistsMaxLines(2, maxLines);
            } else if (viewPager.getCurrentItem() == 2) {
                maxLines3 = maxLines;
                prefService.setSearchArtistsMaxLines(3, maxLines);
            } else if (viewPager.getCurrentItem() == 3) {
                maxLines4 = maxLines;
                prefService.setSearchArtistsMaxLines(4, maxLines);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Same page-to-list mapping as setFirstLineText; the second-line dialog calls it with
     * "tracks_albums" or "tracks_albums_duration".
     */
    public void setSecondLineText(String secondLine) {
        try {
            if (viewPager.getCurrentItem() == 0) {
                secondLineText1 = secondLine;
                prefService.setSearchArtistsSecondLineText(1, secondLine);
            } else if (viewPager.getCurrentItem() == 1) {
                secondLineText2 = secondLine;
                prefService.setSearchArtistsSecondLineText(2, secondLine);
            } else if (viewPager.getCurrentItem() == 2) {
                secondLineText3 = secondLine;
                prefService.setSearchArtistsSecondLineText(3, secondLine);
            } else if (viewPager.getCurrentItem() == 3) {
                secondLineText4 = secondLine;
                prefService.setSearchArtistsSecondLineText(4, secondLine);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Same page-to-list mapping as setFirstLineText; the third-line dialog calls it with "genre"
     * or "genre_duration".
     */
    public void setThirdLineText(String thirdLine) {
        try {
            if (viewPager.getCurrentItem() == 0) {
                thirdLineText1 = thirdLine;
                prefService.setSearchArtistsThirdLineText(1, thirdLine);
            } else if (viewPager.getCurrentItem() == 1) {
                thirdLineText2 = thirdLine;
                prefService.setSearchArtistsThirdLineText(2, thirdLine);
            } else if (viewPager.getCurrentItem() == 2) {
                thirdLineText3 = thirdLine;
                prefService.setSearchArtistsThirdLineText(3, thirdLine);
            } else if (viewPager.getCurrentItem() == 3) {
                thirdLineText4 = thirdLine;
                prefService.setSearchArtistsThirdLineText(4, thirdLine);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Reads from prefService rather than the cached fields, so the dialog shows what is stored. It
     * returns "" for a page outside 0 to 3, which matches no option, so the dialog opens with
     * nothing checked.
     */
    public String getFirstLineText() {
        if (viewPager.getCurrentItem() == 0) {
            return prefService.getSearchArtistsFirstLineText(1);
        } else if (viewPager.getCurrentItem() == 1) {
            return prefService.getSearchArtistsFirstLineText(2);
        } else if (viewPager.getCurrentItem() == 2) {
            return prefService.getSearchArtistsFirstLineText(3);
        } else if (viewPager.getCurrentItem() == 3) {
            return prefService.getSearchArtistsFirstLineText(4);
        }
        return "";
    }

    /**
     * Returns 0 when no page matches; maxLinesClicked then computes child index -2, finds no
     * button and leaves nothing checked.
     */
    public int getMaxLines() {
        if (viewPager.getCurrentItem() == 0) {
            return prefService.getSearchArtistsMaxLines(1);
        } else if (viewPager.getCurrentItem() == 1) {
            return prefService.getSearchArtistsMaxLines(2);
        } else if (viewPager.getCurrentItem() == 2) {
            return prefService.getSearchArtistsMaxLines(3);
        } else if (viewPager.getCurrentItem() == 3) {
            return prefService.getSearchArtistsMaxLines(4);
        }
        return 0;
    }

    /**
     * Same lookup as getFirstLineText; its value picks which of the two second-line options the
     * dialog preselects.
     */
    public String getSecondLineText() {
        if (viewPager.getCurrentItem() == 0) {
            return prefService.getSearchArtistsSecondLineText(1);
        } else if (viewPager.getCurrentItem() == 1) {
            return prefService.getSearchArtistsSecondLineText(2);
        } else if (viewPager.getCurrentItem() == 2) {
            return prefService.getSearchArtistsSecondLineText(3);
        } else if (viewPager.getCurrentItem() == 3) {
            return prefService.getSearchArtistsSecondLineText(4);
        }
        return "";
    }

    /**
     * Same lookup as getFirstLineText; its value picks which of the two third-line options the
     * dialog preselects.
     */
    public String getThirdLineText() {
        if (viewPager.getCurrentItem() == 0) {
            return prefService.getSearchArtistsThirdLineText(1);
        } else if (viewPager.getCurrentItem() == 1) {
            return prefService.getSearchArtistsThirdLineText(2);
        } else if (viewPager.getCurrentItem() == 2) {
            return prefService.getSearchArtistsThirdLineText(3);
        } else if (viewPager.getCurrentItem() == 3) {
            return prefService.getSearchArtistsThirdLineText(4);
        }
        return "";
    }

    /**
     * A shuffle change reported by the main service closes this screen; the repeat, loop and sort
     * callbacks below do nothing.
     */
    @Override
    public void onShuffleChanged(boolean value) {
        finish();
    }

    @Override
    public void onRepeatChanged(boolean value) {
    }

    @Override
    public void onLoopChanged(boolean value) {
    }

    @Override
    public void onSortChanged(String value) {
    }

    /**
     * Called from the main service connection. Loads the settings for lists 1 to 4 into the cached
     * fields, presets checkboxes, then builds and attaches the pager adapter. The adapter is
     * attached only after the views are set, so pages show stored values when first shown. A
     * failure while loading skips the remaining reads and checkboxes, but the pager is still set
     * up.
     */
    public void populateSettings() {
        try {
            firstLineText1 = prefService.getSearchArtistsFirstLineText(1);
            firstLineText2 = prefService.getSearchArtistsFirstLineText(2);
            firstLineText3 = prefService.getSearchArtistsFirstLineText(3);
            firstLineText4 = prefService.getSearchArtistsFirstLineText(4);
            secondLineText1 = prefService.getSearchArtistsSecondLineText(1);
            secondLineText2 = prefService.getSearchArtistsSecondLineText(2);
            secondLineText3 = prefService.getSearchArtistsSecondLineText(3);
            secondLineText4 = prefService.getSearchArtistsSecondLineText(4);
            thirdLineText1 = prefService.getSearchArtistsThirdLineText(1);
            thirdLineText2 = prefService.getSearchArtistsThirdLineText(2);
            thirdLineText3 = prefService.getSearchArtistsThirdLineText(3);
            thirdLineText4 = prefService.getSearchArtistsThirdLineText(4);
            maxLines1 = prefService.getSearchArtistsMaxLines(1);
            maxLines2 = prefService.getSearchArtistsMaxLines(2);
            maxLines3 = prefService.getSearchArtistsMaxLines(3);
            maxLines4 = prefService.getSearchArtistsMaxLines(4);
            showIndexList1 = prefService.isSearchArtistsShowIndex(1);
            showIndexList2 = prefService.isSearchArtistsShowIndex(2);
            showIndexList3 = prefService.isSearchArtistsShowIndex(3);
            showIndexList4 = prefService.isSearchArtistsShowIndex(4);
            showImageList1 = prefService.isSearchArtistsShowImage(1);
            showImageList2 = prefService.isSearchArtistsShowImage(2);
            showImageList3 = prefService.isSearchArtistsShowImage(3);
            showImageList4 = prefService.isSearchArtistsShowImage(4);
            imageClickableList1 = prefService.isSearchArtistsImageClickable(1);
            imageClickableList2 = prefService.isSearchArtistsImageClickable(2);
            imageClickableList3 = prefService.isSearchArtistsImageClickable(3);
            imageClickableList4 = prefService.isSearchArtistsImageClickable(4);
            extendedTitleList1 = prefService.isSearchArtistsExtendedTitle(1);
            extendedTitleList2 = prefService.isSearchArtistsExtendedTitle(2);
            extendedTitleList3 = prefService.isSearchArtistsExtendedTitle(3);
            extendedTitleList4 = prefService.isSearchArtistsExtendedTitle(4);

            // Only the checkboxes looked up here are preset: show index on all four lists, show
            // image and image clickable on lists 2 and 3, and extended title on lists 2 to 4.
            CheckBox showIndexCheckBox1 = settingsList1.findViewById(R.id.show_index_checkbox);
            showIndexCheckBox1.setChecked(showIndexList1);

            CheckBox showIndexCheckBox2 = settingsList2.findViewById(R.id.show_index_checkbox);
            showIndexCheckBox2.setChecked(showIndexList2);

            CheckBox showIndexCheckBox3 = settingsList3.findViewById(R.id.show_index_checkbox);
            showIndexCheckBox3.setChecked(showIndexList3);

            CheckBox showIndexCheckBox4 = settingsList4.findViewById(R.id.show_index_checkbox);
            showIndexCheckBox4.setChecked(showIndexList4);

            CheckBox showImageCheckBox2 = settingsList2.findViewById(R.id.show_image_checkbox);
            showImageCheckBox2.setChecked(showImageList2);

            CheckBox showImageCheckBox3 = settingsList3.findViewById(R.id.show_image_checkbox);
            showImageCheckBox3.setChecked(showImageList3);

            CheckBox imageClickableCheckBox2 = settingsList2.findViewById(R.id.image_clickable_checkbox);
            imageClickableCheckBox2.setChecked(imageClickableList2);

            CheckBox imageClickableCheckBox3 = settingsList3.findViewById(R.id.image_clickable_checkbox);
            imageClickableCheckBox3.setChecked(imageClickableList3);

            CheckBox extendedTitleCheckBox2 = settingsList2.findViewById(R.id.extended_title_checkbox);
            extendedTitleCheckBox2.setChecked(extendedTitleList2);

            CheckBox extendedTitleCheckBox3 = settingsList3.findViewById(R.id.extended_title_checkbox);
            extendedTitleCheckBox3.setChecked(extendedTitleList3);

            CheckBox extendedTitleCheckBox4 = settingsList4.findViewById(R.id.extended_title_checkbox);
            extendedTitleCheckBox4.setChecked(extendedTitleList4);
        } catch (Exception e) {
        }

        // Four pages in list-number order, small list, medium list, large list and medium grid, so
        // page i is list i+1.
        pagerAdapter = new SettingsPagerAdapter(4, new String[]{
                getString(R.string.small_list), getString(R.string.medium_list),
                getString(R.string.large_list), getString(R.string.medium_grid)
        });
        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float f, int i2) {
            }

            @Override
            public void onPageScrollStateChanged(int i) {
            }

            @Override
            public void onPageSelected(int pos) {
                updateTabColors();
            }
        });
        try {
            // With four pages and a limit of 4, every page stays within range of the current one,
            // so the shared settingsList views are not removed and re-added as the user swipes.
            viewPager.setOffscreenPageLimit(4);
        } catch (Exception e) {
        }
    }

    /**
     * Sets the status and navigation bar colours from resources and the window background from
     * themeBackgrounds[backgroundIndex]. The bar-background flag comes first because the bar
     * colour calls only take effect with it. An index outside 0 to 2 throws at the last step,
     * after the bar colours are set, and the background stays as it was.
     */
    public void applyWindowTheme(Activity activity) {
        try {
            Window window = activity.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(activity.getResources().getColor(R.color.topStatusBarColorMax));
            window.setNavigationBarColor(activity.getResources().getColor(R.color.bottomNavColorMax));
            window.setBackgroundDrawableResource(themeBackgrounds[backgroundIndex]);
        } catch (Exception e) {
        }
    }

    /**
     * Toggle handler: flips the cached flag for the current page's list, stores it, then sets the
     * checkbox to match, so the box shows the stored state whatever the click did to it. Example:
     * on page 2 with extendedTitleList3 false, list 3 is stored as true and its box checked.
     */
    public void extendedTitleClicked(View v) {
        try {
            if (viewPager.getCurrentItem() == 0) {
                extendedTitleList1 = !extendedTitleList1;
                prefService.setSearchArtistsExtendedTitle(1, extendedTitleList1);
                CheckBox extendedTitleCheckBox1 = settingsList1.findViewById(R.id.extended_title_checkbox);
                extendedTitleCheckBox1.setChecked(extendedTitleList1);
            } else if (viewPager.getCurrentItem() == 1) {
                extendedTitleList2 = !extendedTitleList2;
                prefService.setSearchArtistsExtendedTitle(2, extendedTitleList2);
                CheckBox extendedTitleCheckBox2 = settingsList2.findViewById(R.id.extended_title_checkbox);
                extendedTitleCheckBox2.setChecked(extendedTitleList2);
            } else if (viewPager.getCurrentItem() == 2) {
                extendedTitleList3 = !extendedTitleList3;
                prefService.setSearchArtistsExtendedTitle(3, extendedTitleList3);
                CheckBox extendedTitleCheckBox3 = settingsList3.findViewById(R.id.extended_title_checkbox);
                extendedTitleCheckBox3.setChecked(extendedTitleList3);
            } else if (viewPager.getCurrentItem() == 3) {
                extendedTitleList4 = !extendedTitleList4;
                prefService.setSearchArtistsExtendedTitle(4, extendedTitleList4);
                CheckBox extendedTitleCheckBox4 = settingsList4.findViewById(R.id.extended_title_checkbox);
                extendedTitleCheckBox4.setChecked(extendedTitleList4);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Highlights the tab for the current page. Its text gets the selected colour and the
     * z_view_bk21 background, and the other three get the normal colour and z_view_bk22. The
     * selected tab is then handed to its parent through requestChildFocus.
     */
    public void updateTabColors() {
        try {
            TextView tabItem1 = findViewById(R.id.tab_item_1);
            TextView tabItem2 = findViewById(R.id.tab_item_2);
            TextView tabItem3 = findViewById(R.id.tab_item_3);
            TextView tabItem4 = findViewById(R.id.tab_item_4);

            if (viewPager.getCurrentItem() == 0) {
                tabItem1.setTextColor(getColor(R.color.tabLayoutSelectedTxtColor));
                tabItem2.setTextColor(getColor(R.color.tabLayoutTxtColor));
                tabItem3.setTextColor(getColor(R.color.tabLayoutTxtColor));
                tabItem4.setTextColor(getColor(R.color.tabLayoutTxtColor));

                tabItem1.setBackgroundResource(R.drawable.z_view_bk21);
                tabItem2.setBackgroundResource(R.drawable.z_view_bk22);
                tabItem3.setBackgroundResource(R.drawable.z_view_bk22);
                tabItem4.setBackgroundResource(R.drawable.z_view_bk22);

                ViewParent tabLayout = tabItem1.getParent();
                tabLayout.requestChildFocus(tabItem1, tabItem1);
            } else if (viewPager.getCurrentItem() == 1) {
                tabItem2.setTextColor(getColor(R.color.tabLayoutSelectedTxtColor));
                tabItem1.setTextColor(getColor(R.color.tabLayoutTxtColor));
                tabItem3.setTextColor(getColor(R.color.tabLayoutTxtColor));
                tabItem4.setTextColor(getColor(R.color.tabLayoutTxtColor));

                tabItem2.setBackgroundResource(R.drawable.z_view_bk21);
                tabItem1.setBackgroundResource(R.drawable.z_view_bk22);
                tabItem3.setBackgroundResource(R.drawable.z_view_bk22);
                tabItem4.setBackgroundResource(R.drawable.z_view_bk22);

                ViewParent tabLayout = tabItem2.getParent();
                tabLayout.requestChildFocus(tabItem2, tabItem2);
            } else if (viewPager.getCurrentItem() == 2) {
                tabItem3.setTextColor(getColor(R.color.tabLayoutSelectedTxtColor));
                tabItem1.setTextColor(getColor(R.color.tabLayoutTxtColor));
                tabItem2.setTextColor(getColor(R.color.tabLayoutTxtColor));
                tabItem4.setTextColor(getColor(R.color.tabLayoutTxtColor));

                tabItem3.setBackgroundResource(R.drawable.z_view_bk21);
                tabItem1.setBackgroundResource(R.drawable.z_view_bk22);
                tabItem2.setBackgroundResource(R.drawable.z_view_bk22);
                tabItem4.setBackgroundResource(R.drawable.z_view_bk22);

                ViewParent tabLayout = tabItem3.getParent();
                tabLayout.requestChildFocus(tabItem3, tabItem3);
            } else if (viewPager.getCurrentItem() == 3) {
                tabItem4.setTextColor(getColor(R.color.tabLayoutSelectedTxtColor));
                tabItem1.setTextColor(getColor(R.color.tabLayoutTxtColor));
                tabItem2.setTextColor(getColor(R.color.tabLayoutTxtColor));
                tabItem3.setTextColor(getColor(R.color.tabLayoutTxtColor));

                tabItem4.setBackgroundResource(R.drawable.z_view_bk21);
                tabItem1.setBackgroundResource(R.drawable.z_view_bk22);
                tabItem2.setBackgroundResource(R.drawable.z_view_bk22);
                tabItem3.setBackgroundResource(R.drawable.z_view_bk22);

                ViewParent tabLayout = tabItem4.getParent();
                tabLayout.requestChildFocus(tabItem4, tabItem4);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Opens a chooser with one option, preselected when the stored value is "artist". Preselection
     * happens before the change listener is attached, so it does not write the value back.
     */
    public void firstLineTextClicked(View v) {
        try {
            LinearLayout linearLayout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.chooser_artists_list_first_line_text, null);
            RadioGroup radioGroup = linearLayout.findViewById(R.id.radio_group);
            if (getFirstLineText().equals("artist")) {
                RadioButton radioButton = (RadioButton) radioGroup.getChildAt(0);
                radioButton.setChecked(true);
            }
            radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup radioGroup, int i) {
                    try {
                        // Choosing the option stores "artist" for the current page's list at once;
                        // the OK button only closes the dialog.
                        if (i == R.id.artist) {
                            setFirstLineText("artist");
                        }
                    } catch (Exception e) {
                    }
                }
            });
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setView(linearLayout);
            // Not cancelable, so the dialog closes only through OK. There is no cancel path, and a
            // choice is already stored when it is made.
            builder.setCancelable(false);
            builder.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    dialogInterface.cancel();
                }
            });
            builder.show();
        } catch (Exception e) {
        }
    }

    /**
     * Same flip, store and sync pattern as extendedTitleClicked, for whether the list's image
     * responds to clicks.
     */
    public void imageClickableClicked(View v) {
        try {
            if (viewPager.getCurrentItem() == 0) {
                imageClickableList1 = !imageClickableList1;
                prefService.setSearchArtistsImageClickable(1, imageClickableList1);
                CheckBox imageClickableCheckBox1 = settingsList1.findViewById(R.id.image_clickable_checkbox);
                imageClickableCheckBox1.setChecked(imageClickableList1);
            } else if (viewPager.getCurrentItem() == 1) {
                imageClickableList2 = !imageClickableList2;
                prefService.setSearchArtistsImageClickable(2, imageClickableList2);
                CheckBox imageClickableCheckBox2 = settingsList2.findViewById(R.id.image_clickable_checkbox);
                imageClickableCheckBox2.setChecked(imageClickableList2);
            } else if (viewPager.getCurrentItem() == 2) {
                imageClickableList3 = !imageClickableList3;
                prefService.setSearchArtistsImageClickable(3, imageClickableList3);
                CheckBox imageClickableCheckBox3 = settingsList3.findViewById(R.id.image_clickable_checkbox);
                imageClickableCheckBox3.setChecked(imageClickableList3);
            } else if (viewPager.getCurrentItem() == 3) {
                imageClickableList4 = !imageClickableList4;
                prefService.setSearchArtistsImageClickable(4, imageClickableList4);
                CheckBox imageClickableCheckBox4 = settingsList4.findViewById(R.id.image_clickable_checkbox);
                imageClickableCheckBox4.setChecked(imageClickableList4);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Entries 2 and 3 are hidden on page 0, and entries 4 and 5 are shown only on page 2. With
     * buttons at even positions (see below), list 1 offers one line, lists 2 and 4 up to two, and
     * list 3 up to three.
     */
    public void maxLinesClicked(View v) {
        try {
            LinearLayout linearLayout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.chooser_max_lines_three, null);
            RadioGroup radioGroup = linearLayout.findViewById(R.id.radio_group);
            try {
                radioGroup.getChildAt(2).setVisibility(viewPager.getCurrentItem() == 0 ? View.GONE : View.VISIBLE);
                radioGroup.getChildAt(3).setVisibility(viewPager.getCurrentItem() == 0 ? View.GONE : View.VISIBLE);
                radioGroup.getChildAt(4).setVisibility(viewPager.getCurrentItem() == 2 ? View.VISIBLE : View.GONE);
                radioGroup.getChildAt(5).setVisibility(viewPager.getCurrentItem() == 2 ? View.VISIBLE : View.GONE);
            } catch (Exception e) {
            }
            try {
                // Buttons sit at even child positions: 1 line maps to child 0, 2 to child 2 and 3
                // to child 4. A stored 0 gives -2, no child exists, and the catch leaves nothing
                // checked.
                RadioButton radioButton = (RadioButton) radioGroup.getChildAt((getMaxLines() - 1) * 2);
                radioButton.setChecked(true);
            } catch (Exception e) {
            }
            radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup radioGroup, int i) {
                    try {
                        // Each choice is stored at once through setMaxLines for the current page's
                        // list; the OK button only closes the dialog.
                        if (i == R.id.one) {
                            setMaxLines(1);
                        } else if (i == R.id.two) {
                            setMaxLines(2);
                        } else if (i == R.id.three) {
                            setMaxLines(3);
                        }
                    } catch (Exception e) {
                    }
                }
            });
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setView(linearLayout);
            builder.setCancelable(false);
            builder.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    dialogInterface.cancel();
                }
            });
            builder.show();
        } catch (Exception e) {
        }
    }

    /**
     * Two options, "tracks_albums" at child 0 and "tracks_albums_duration" at child 2; any other
     * stored value leaves both unchecked. Choices are stored on selection and only OK closes the
     * dialog, as in firstLineTextClicked.
     */
    public void secondLineTextClicked(View v) {
        try {
            LinearLayout linearLayout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.chooser_artists_list_second_line_text, null);
            RadioGroup radioGroup = linearLayout.findViewById(R.id.radio_group);
            if (getSecondLineText().equals("tracks_albums")) {
                RadioButton radioButton = (RadioButton) radioGroup.getChildAt(0);
                radioButton.setChecked(true);
            } else if (getSecondLineText().equals("tracks_albums_duration")) {
                RadioButton radioButton = (RadioButton) radioGroup.getChildAt(2);
                radioButton.setChecked(true);
            }
            radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup radioGroup, int i) {
                    try {
                        if (i == R.id.tracks_albums) {
                            setSecondLineText("tracks_albums");
                        } else if (i == R.id.tracks_albums_duration) {
                            setSecondLineText("tracks_albums_duration");
                        }
                    } catch (Exception e) {
                    }
                }
            });
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setView(linearLayout);
            builder.setCancelable(false);
            builder.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    dialogInterface.cancel();
                }
            });
            builder.show();
        } catch (Exception e) {
        }
    }

    /**
     * Same flip, store and sync pattern as extendedTitleClicked, for whether the list shows an
     * image.
     */
    public void showImageClicked(View v) {
        try {
            if (viewPager.getCurrentItem() == 0) {
                showImageList1 = !showImageList1;
                prefService.setSearchArtistsShowImage(1, showImageList1);
                CheckBox showImageCheckBox1 = settingsList1.findViewById(R.id.show_image_checkbox);
                showImageCheckBox1.setChecked(showImageList1);
            } else if (viewPager.getCurrentItem() == 1) {
                showImageList2 = !showImageList2;
                prefService.setSearchArtistsShowImage(2, showImageList2);
                CheckBox showImageCheckBox2 = settingsList2.findViewById(R.id.show_image_checkbox);
                showImageCheckBox2.setChecked(showImageList2);
            } else if (viewPager.getCurrentItem() == 2) {
                showImageList3 = !showImageList3;
                prefService.setSearchArtistsShowImage(3, showImageList3);
                CheckBox showImageCheckBox3 = settingsList3.findViewById(R.id.show_image_checkbox);
                showImageCheckBox3.setChecked(showImageList3);
            } else if (viewPager.getCurrentItem() == 3) {
                showImageList4 = !showImageList4;
                prefService.setSearchArtistsShowImage(4, showImageList4);
                CheckBox showImageCheckBox4 = settingsList4.findViewById(R.id.show_image_checkbox);
                showImageCheckBox4.setChecked(showImageList4);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Same flip, store and sync pattern as extendedTitleClicked, for whether the list shows an
     * index.
     */
    public void showIndexClicked(View v) {
        try {
            if (viewPager.getCurrentItem() == 0) {
                showIndexList1 = !showIndexList1;
                prefService.setSearchArtistsShowIndex(1, showIndexList1);
                CheckBox showIndexCheckBox1 = settingsList1.findViewById(R.id.show_index_checkbox);
                showIndexCheckBox1.setChecked(showIndexList1);
            } else if (viewPager.getCurrentItem() == 1) {
                showIndexList2 = !showIndexList2;
                prefService.setSearchArtistsShowIndex(2, showIndexList2);
                CheckBox showIndexCheckBox2 = settingsList2.findViewById(R.id.show_index_checkbox);
                showIndexCheckBox2.setChecked(showIndexList2);
            } else if (viewPager.getCurrentItem() == 2) {
                showIndexList3 = !showIndexList3;
                prefService.setSearchArtistsShowIndex(3, showIndexList3);
                CheckBox showIndexCheckBox3 = settingsList3.findViewById(R.id.show_index_checkbox);
                showIndexCheckBox3.setChecked(showIndexList3);
            } else if (viewPager.getCurrentItem() == 3) {
                showIndexList4 = !showIndexList4;
                prefService.setSearchArtistsShowIndex(4, showIndexList4);
                CheckBox showIndexCheckBox4 = settingsList4.findViewById(R.id.show_index_checkbox);
                showIndexCheckBox4.setChecked(showIndexList4);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Maps the four tab views to pages 0 to 3, and the pager's page listener then recolors the
     * tabs. Any other view id is ignored.
     */
    public void tabLayoutClicked(View view) {
        try {
            if (view.getId() == R.id.tab_item_1) {
                viewPager.setCurrentItem(0);
            } else if (view.getId() == R.id.tab_item_2) {
                viewPager.setCurrentItem(1);
            } else if (view.getId() == R.id.tab_item_3) {
                viewPager.setCurrentItem(2);
            } else if (view.getId() == R.id.tab_item_4) {
                viewPager.setCurrentItem(3);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Two options, "genre" at child 0 and "genre_duration" at child 2; any other stored value
     * leaves both unchecked. Choices are stored on selection and only OK closes the dialog, as in
     * firstLineTextClicked.
     */
    public void thirdLineTextClicked(View v) {
        try {
            LinearLayout linearLayout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.chooser_artists_list_third_line_text, null);
            RadioGroup radioGroup = linearLayout.findViewById(R.id.radio_group);
            if (getThirdLineText().equals("genre")) {
                RadioButton radioButton = (RadioButton) radioGroup.getChildAt(0);
                radioButton.setChecked(true);
            } else if (getThirdLineText().equals("genre_duration")) {
                RadioButton radioButton = (RadioButton) radioGroup.getChildAt(2);
                radioButton.setChecked(true);
            }
            radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup radioGroup, int i) {
                    try {
                        if (i == R.id.genre) {
                            setThirdLineText("genre");
                        } else if (i == R.id.genre_duration) {
                            setThirdLineText("genre_duration");
                        }
                    } catch (Exception e) {
                    }
                }
            });
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setView(linearLayout);
            builder.setCancelable(false);
            builder.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    dialogInterface.cancel();
                }
            });
            builder.show();
        } catch (Exception e) {
        }
    }

    /**
     * Serves the four pre-inflated settings views instead of inflating new ones. The key object
     * for each page is the view itself, which isViewFromObject checks by identity.
     */
    public class SettingsPagerAdapter extends PagerAdapter {
        int pageCount;
        String[] titles;

        public SettingsPagerAdapter(int pageCount, String[] titles) {
            this.pageCount = pageCount;
            this.titles = titles;
        }

        /**
         * Detaches the page's view from the pager; instantiateItem returns the same instance
         * again, so the view can be added back later with its checkbox states intact.
         */
        @Override
        public void destroyItem(ViewGroup viewGroup, int i, Object obj) {
            ((ViewPager) viewGroup).removeView((View) obj);
        }

        @Override
        public int getCount() {
            return pageCount;
        }

        /**
         * Adds the shared view for page i at child index 0 and returns that view as the page key.
         */
        @Override
        public Object instantiateItem(ViewGroup viewGroup, int i) {
            View view = getPageView(i);
            ((ViewPager) viewGroup).addView(view, 0);
            return view;
        }

        @Override
        public boolean isViewFromObject(View view, Object obj) {
            return view == ((View) obj);
        }

        /**
         * Maps positions 0 to 3 to lists 1 to 4 and returns null for any other position; getCount
         * keeps the pager's positions below pageCount, 4 here.
         */
        public View getPageView(int position) {
            if (position == 0) {
                return settingsList1;
            } else if (position == 1) {
                return settingsList2;
            } else if (position == 2) {
                return settingsList3;
            } else if (position == 3) {
                return settingsList4;
            }
            return null;
        }
    }
}
