/*
 * Settings screen for the four search-song list layouts, one ViewPager page per layout. Theme,
 * locale, font and text size are read from SharedPreferences and applied in onCreate, and are
 * checked again on every resume, where any change recreates the activity. Binding is chained:
 * onResume starts and binds PreferencesService, its connection then starts and binds MainService,
 * and MainService's connection builds the tabs and selects the page for the current list type.
 * Every setter, getter and toggle picks its list from viewPager.getCurrentItem(): tab k is list
 * k+1 in the per-list fields and in the PreferencesService calls. Radio dialogs and checkbox
 * toggles save each change to PreferencesService immediately.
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
 * Registered as a PlaylistListener on MainService once it connects, and removed again in
 * onDestroy.
 */
public class ActivitySettingsListsSearchSongs extends BaseActivity implements PlaylistListener {

    /**
     * Set true only in the connection callbacks, not when bindService is called. mainServiceBound
     * decides whether onResume starts the binding chain and whether onDestroy removes the
     * listener.
     */
    boolean mainServiceBound = false, preferencesServiceBound = false;

    /**
     * Per-list extended-title flags, where list N is pager tab N-1 and preference list number N.
     * They are loaded in setupTabs and flipped by extendedTitleClicked.
     */
    boolean extendedTitleList1;
    boolean extendedTitleList2;
    boolean extendedTitleList3, extendedTitleList4;

    MainService mainService;
    PreferencesService preferencesService;
    Intent serviceIntent, preferencesServiceIntent;

    SharedPreferences sharedPreferences;

    /**
     * Each setting is kept as a pair. The plain field is re-read on every resume, and the applied
     * field holds the value this instance was styled with. Any mismatch between the two makes
     * refreshIfSettingsChanged recreate the activity.
     */
    float dayStartTime, appliedDayStartTime, dayEndTime, appliedDayEndTime;
    int appliedThemeMode, themeMode;
    int lightThemeColor, appliedLightThemeColor;
    int darkThemeColor, appliedDarkThemeColor;
    boolean amoledInDayNight, appliedAmoledInDayNight;

    String language, appliedLanguage;
    int appFont, appliedAppFont;

    int appTextSize;
    int appliedAppTextSize;

    /**
     * Index into backgroundDrawables, set from applyAutoTheme's return value in onCreate. It stays
     * 0 if that call throws, and it must be 0 to 2 or applyWindowStyle sets no background.
     */
    int backgroundIndex = 0;


    int[] backgroundDrawables = {R.drawable.z_bk_1, R.drawable.z_bk_2, R.drawable.z_bk_3};
    TabPagerAdapter pagerAdapter;
    ViewPager viewPager;
    LayoutInflater layoutInflater;
    /**
     * The four list layouts are inflated once and handed to the pager as its pages. The checkbox
     * lookups in the toggle methods therefore reach the same views the user sees.
     */
    LinearLayout list1Layout, list2Layout, list3Layout, list4Layout, rootLayout, headerLayout;
    /**
     * Per-list cache of display choices, filled by setupTabs and updated by the setters and
     * toggles. The toggles flip these cached values instead of reading the checkbox state.
     */
    String firstLineTextList1, firstLineTextList2, firstLineTextList3, firstLineTextList4;
    String secondLineTextList1, secondLineTextList2, secondLineTextList3, secondLineTextList4;
    String thirdLineTextList1, thirdLineTextList2, thirdLineTextList3, thirdLineTextList4;
    int maxLinesList1, maxLinesList2, maxLinesList3, maxLinesList4;
    boolean showIndexList1, showIndexList2, showIndexList3, showIndexList4;
    boolean showImageList1, showImageList2, showImageList3, showImageList4;
    boolean imageClickableList1, imageClickableList2, imageClickableList3, imageClickableList4;


    /**
     * A shuffle change reported by MainService closes this screen; the other PlaylistListener
     * callbacks do nothing.
     */
    @Override
    public void onShuffleChanged(boolean shuffleEnabled) {
        finish();
    }

    @Override
    public void onRepeatChanged(boolean repeatEnabled) {

    }

    @Override
    public void onLoopChanged(boolean loopEnabled) {

    }


    @Override
    public void onSortChanged(String sort) {

    }

    /**
     * Preferences are read and applied before super.onCreate and setContentView, so the theme and
     * style changes are in place when the layout is inflated. Each plain value is copied into its
     * applied twin so the first resume sees no change.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        try {
            // Same file and keys that refreshIfSettingsChanged reads again, so the defaults there
            // must match these or a recreate would trigger on the first resume.
            sharedPreferences = getApplicationContext().getSharedPreferences("my_settings", MODE_PRIVATE);

            language = sharedPreferences.getString("language", "system");
            appliedLanguage = language;

            appFont = sharedPreferences.getInt("app_font", 0);
            appliedAppFont = appFont;
            appTextSize = sharedPreferences.getInt("app_text_size", 100);
            appliedAppTextSize = appTextSize;

            themeMode = sharedPreferences.getInt("theme", 0);
            appliedThemeMode = themeMode;

            lightThemeColor = sharedPreferences.getInt("theme_color_light", 0);
            appliedLightThemeColor = lightThemeColor;
            darkThemeColor = sharedPreferences.getInt("theme_color_dark", 0);
            appliedDarkThemeColor = darkThemeColor;

            dayStartTime = sharedPreferences.getFloat("day_start_time", 8f);
            appliedDayStartTime = dayStartTime;
            dayEndTime = sharedPreferences.getFloat("day_end_time", 20f);
            appliedDayEndTime = dayEndTime;

            amoledInDayNight = sharedPreferences.getBoolean("use_amoled_in_day_night_mode", false);
            appliedAmoledInDayNight = amoledInDayNight;
            // Chooses the theme from the mode, the day window (defaults 8 and 20) and the colours,
            // and returns the background index that applyWindowStyle uses later.
            backgroundIndex = MediaUtils.applyAutoTheme(this, themeMode, dayStartTime, dayEndTime, lightThemeColor, darkThemeColor, amoledInDayNight);

            MediaUtils.setAppLocale(this, language);

            MediaUtils.applyFontStyle(this, appFont);

            MediaUtils.applyTextSizeStyle(this, appTextSize);

        } catch (Exception e) {

        }

        // If any preference step above throws, the steps after it are skipped and the activity
        // continues with whatever values were already set.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings_lists_search_songs);

        rootLayout = findViewById(R.id.root);
        headerLayout = findViewById(R.id.header);

        layoutInflater = LayoutInflater.from(this);
        // Inflated with no parent because TabPagerAdapter attaches each layout to the pager later;
        // a view can only have one parent at a time.
        list1Layout = (LinearLayout) layoutInflater.inflate(R.layout.layout_settings_list1, null);
        list2Layout = (LinearLayout) layoutInflater.inflate(R.layout.layout_settings_list2_tracks, null);
        list3Layout = (LinearLayout) layoutInflater.inflate(R.layout.layout_settings_list3_tracks, null);
        list4Layout = (LinearLayout) layoutInflater.inflate(R.layout.layout_settings_list4, null);

        // The pager gets no adapter here; setupTabs supplies it after MainService connects, so
        // until then the pager is empty.
        viewPager = findViewById(R.id.viewpager);




    }

    /**
     * Stores the new intent so that later getIntent calls return it rather than the one that first
     * launched the activity.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        try {
            super.setIntent(intent);
        } catch (Exception e) {

        }
        super.onNewIntent(intent);

    }

    @Override
    public void onStart() {
        super.onStart();

    }

    /**
     * Starts the binding chain only while MainService is not yet connected, so a resume after both
     * services are bound rebinds nothing.
     */
    @Override
    public void onResume() {

        try {

            if (!mainServiceBound) {

                preferencesServiceIntent = new Intent(ActivitySettingsListsSearchSongs.this, PreferencesService.class);
                // The service is started as well as bound, so it keeps running after this activity
                // unbinds in onDestroy.
                startForegroundService(preferencesServiceIntent);
                bindService(preferencesServiceIntent, preferencesServiceConnection, Context.BIND_AUTO_CREATE);

            }

        } catch (Exception e) {

        }

        // Runs before super.onResume. If a setting changed elsewhere while this screen was in the
        // background, it recreates the activity at this point.
        refreshIfSettingsChanged();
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

    /**
     * Refreshes MainService's notification before leaving. If the service never connected, the
     * null dereference is swallowed and back navigation still proceeds.
     */
    @Override
    public void onBackPressed() {
        try {

            mainService.refreshNotification();

        } catch (Exception e) {

        }
        super.onBackPressed();

    }


    /**
     * Unbinds both services in separate try blocks, so a failure unbinding MainService does not
     * stop PreferencesService from being unbound.
     */
    @Override
    public void onDestroy() {

        try {

            // MainService is unbound even if it has not connected yet; PreferencesService on its
            // own below. The listener is removed before unbinding, so the service no longer holds
            // this activity once it goes away.
            if (mainServiceBound) {

                mainService.removeListener(this);

            }
            unbindService(mainServiceConnection);
            mainServiceBound = false;

        } catch (Exception e) {

        }

        try {
            // unbindService throws IllegalArgumentException for a connection that was never bound;
            // that exception is swallowed here.
            unbindService(preferencesServiceConnection);
            preferencesServiceBound = false;
        } catch (Exception e) {

        }

        super.onDestroy();
    }


    /**
     * On connect, keeps the PreferencesService reference and only then starts MainService. This
     * order makes preferencesService available before setupTabs, which MainService's connection
     * runs, reads the list preferences.
     */
    ServiceConnection preferencesServiceConnection = new ServiceConnection() {
        public void onServiceConnected(ComponentName className, IBinder iBinder) {
            try {


                // The cast works only for a local binder from a service in this process; if it
                // fails, preferencesService stays null, but MainService is still bound below.
                PreferencesService.LocalBinder binder = (PreferencesService.LocalBinder) iBinder;
                preferencesService = binder.getService();
                preferencesServiceBound = true;

            } catch (Exception e) {

            }


            try {

                serviceIntent = new Intent(getApplicationContext(), MainService.class);
                startForegroundService(serviceIntent);
                bindService(serviceIntent, mainServiceConnection, Context.BIND_AUTO_CREATE);

            } catch (Exception e) {

            }


        }

        // Called only when the service's process goes away. The flag is cleared, but
        // preferencesService keeps its old reference.
        public void onServiceDisconnected(ComponentName arg0) {
            preferencesServiceBound = false;
        }
    };


    /**
     * On connect, stores MainService, registers this activity as a listener, builds the tabs and
     * moves to the page for the current list type.
     */
    ServiceConnection mainServiceConnection = new ServiceConnection() {
        public void onServiceConnected(ComponentName className, IBinder iBinder) {


            try {

                MainService.LocalBinder binder = (MainService.LocalBinder) iBinder;
                mainService = binder.getService();
                mainServiceBound = true;
                // Registering here pairs with removeListener in onDestroy, which runs only while
                // mainServiceBound is true.
                mainService.addListener(ActivitySettingsListsSearchSongs.this);

            } catch (Exception e) {

            }


            // Runs even if the binder cast above failed, since it sits outside that try block; it
            // then builds the pager from whatever preferences can be read.
            setupTabs();

            // Must follow setupTabs, because the pager needs its adapter before an item can be
            // selected. List type 1 opens tab 0 and 4 opens tab 3. If the service is null, the
            // pager stays on tab 0.
            try {
                viewPager.setCurrentItem(mainService.getSearchSongsListType() - 1);
            } catch (Exception e) {

            }

        }

        // Clears only the flag; mainService keeps its reference, so later refreshNotification
        // calls may still reach the old object.
        public void onServiceDisconnected(ComponentName arg0) {
            mainServiceBound = false;
        }
    };

    /**
     * Re-reads every style setting and compares it with the applied copy. On any difference it
     * copies all values into the applied fields and recreates the activity, so onCreate applies
     * them again. Example: theme changes from 0 to 1 in another screen; on return themeMode is 1
     * and appliedThemeMode is 0, so recreate runs, and the new instance reads 1 in onCreate and
     * sees no difference on its own resume.
     */
    public void refreshIfSettingsChanged() {

        try {

            themeMode = sharedPreferences.getInt("theme", 0);

            lightThemeColor = sharedPreferences.getInt("theme_color_light", 0);
            darkThemeColor = sharedPreferences.getInt("theme_color_dark", 0);

            language = sharedPreferences.getString("language", "system");
            appFont = sharedPreferences.getInt("app_font", 0);
            appTextSize = sharedPreferences.getInt("app_text_size", 100);


            dayStartTime = sharedPreferences.getFloat("day_start_time", 8f);
            dayEndTime = sharedPreferences.getFloat("day_end_time", 20f);

            amoledInDayNight = sharedPreferences.getBoolean("use_amoled_in_day_night_mode", false);

            // Reapplies the bar colours and background on every resume, using the backgroundIndex
            // from onCreate, which is not recomputed here.
            applyWindowStyle(this);
            // The floats are compared with != but both sides come from the same stored preference,
            // so an unchanged value compares equal.
            if (appliedThemeMode != themeMode || appliedLightThemeColor != lightThemeColor || appliedAppFont != appFont || !(appliedLanguage.equals(language)) ||
                    appliedDarkThemeColor != darkThemeColor || appliedDayStartTime != dayStartTime || appliedAppTextSize != appTextSize || appliedDayEndTime != dayEndTime
                    || appliedAmoledInDayNight != amoledInDayNight) {

                appliedThemeMode = themeMode;

                appliedLightThemeColor = lightThemeColor;
                appliedDarkThemeColor = darkThemeColor;
                appliedDayStartTime = dayStartTime;
                appliedDayEndTime = dayEndTime;
                appliedAmoledInDayNight = amoledInDayNight;

                appliedAppFont = appFont;
                appliedLanguage = language;
                appliedAppTextSize = appTextSize;

                recreate();

            }

        } catch (Exception e) {

        }


    }


    /**
     * Maps the current tab to its list (tab 0 is list 1) and saves the value. The cached field is
     * assigned before the service call, so if preferencesService is null the cache changes but
     * nothing is saved, and the exception is swallowed.
     */
    public void setFirstLineText(String text) {
        try {

            if (viewPager.getCurrentItem() == 0) {
                firstLineTextList1 = text;
                preferencesService.setSearchSongsFirstLineText(1, firstLineTextList1);
            } else if (viewPager.getCurrentItem() == 1) {
                firstLineTextList2 = text;
                preferencesService.setSearchSongsFirstLineText(2, firstLineTextList2);
            } else if (viewPager.getCurrentItem() == 2) {
                firstLineTextList3 = text;
                preferencesService.setSearchSongsFirstLineText(3, firstLineTextList3);
            } else if (viewPager.getCurrentItem() == 3) {
                firstLineTextList4 = text;
                preferencesService.setSearchSongsFirstLineText(4, firstLineTextList4);
            }

        } catch (Exception e) {

        }
    }


    /**
     * Same tab-to-list mapping as setFirstLineText, for the second text line.
     */
    public void setSecondLineText(String text) {
        try {

            if (viewPager.getCurrentItem() == 0) {
                secondLineTextList1 = text;
                preferencesService.setSearchSongsSecondLineText(1, secondLineTextList1);
            } else if (viewPager.getCurrentItem() == 1) {
                secondLineTextList2 = text;
                preferencesService.setSearchSongsSecondLineText(2, secondLineTextList2);
            } else if (viewPager.getCurrentItem() == 2) {
                secondLineTextList3 = text;
                preferencesService.setSearchSongsSecondLineText(3, secondLineTextList3);
            } else if (viewPager.getCurrentItem() == 3) {
                secondLineTextList4 = text;
                preferencesService.setSearchSongsSecondLineText(4, secondLineTextList4);
            }

        } catch (Exception e) {

        }
    }

    /**
     * Same tab-to-list mapping as setFirstLineText, for the third text line.
     */
    public void setThirdLineText(String text) {
        try {

            if (viewPager.getCurrentItem() == 0) {
                thirdLineTextList1 = text;
                preferencesService.setSearchSongsThirdLineText(1, thirdLineTextList1);
            } else if (viewPager.getCurrentItem() == 1) {
                thirdLineTextList2 = text;
                preferencesService.setSearchSongsThirdLineText(2, thirdLineTextList2);
            } else if (viewPager.getCurrentItem() == 2) {
                thirdLineTextList3 = text;
                preferencesService.setSearchSongsThirdLineText(3, thirdLineTextList3);
            } else if (viewPager.getCurrentItem() == 3) {
                thirdLineTextList4 = text;
                preferencesService.setSearchSongsThirdLineText(4, thirdLineTextList4);
            }

        } catch (Exception e) {

        }
    }

    /**
     * Saves the line count for the current tab's list. The max-lines dialog passes only 1, 2 or 3.
     */
    public void setMaxLines(int maxLines) {
        try {

            if (viewPager.getCurrentItem() == 0) {
                maxLinesList1 = maxLines;
                preferencesService.setSearchSongsMaxLines(1, maxLinesList1);
            } else if (viewPager.getCurrentItem() == 1) {
                maxLinesList2 = maxLines;
                preferencesService.setSearchSongsMaxLines(2, maxLinesList2);
            } else if (viewPager.getCurrentItem() == 2) {
                maxLinesList3 = maxLines;
                preferencesService.setSearchSongsMaxLines(3, maxLinesList3);
            } else if (viewPager.getCurrentItem() == 3) {
                maxLinesList4 = maxLines;
                preferencesService.setSearchSongsMaxLines(4, maxLinesList4);
            }

        } catch (Exception e) {

        }
    }


    /**
     * Reads from PreferencesService rather than the cached field, and has no try block: a null
     * service throws into the caller's try. Returns "" only when the current tab is outside 0 to
     * 3.
     */
    public String getFirstLineText() {

        String str = "";

        if (viewPager.getCurrentItem() == 0) {
            str = preferencesService.getSearchSongsFirstLineText(1);
        } else if (viewPager.getCurrentItem() == 1) {
            str = preferencesService.getSearchSongsFirstLineText(2);
        } else if (viewPager.getCurrentItem() == 2) {
            str = preferencesService.getSearchSongsFirstLineText(3);
        } else if (viewPager.getCurrentItem() == 3) {
            str = preferencesService.getSearchSongsFirstLineText(4);
        }

        return str;

    }

    /**
     * Same lookup as getFirstLineText, for the second line.
     */
    public String getSecondLineText() {
        String str = "";

        if (viewPager.getCurrentItem() == 0) {
            str = preferencesService.getSearchSongsSecondLineText(1);
        } else if (viewPager.getCurrentItem() == 1) {
            str = preferencesService.getSearchSongsSecondLineText(2);
        } else if (viewPager.getCurrentItem() == 2) {
            str = preferencesService.getSearchSongsSecondLineText(3);
        } else if (viewPager.getCurrentItem() == 3) {
            str = preferencesService.getSearchSongsSecondLineText(4);
        }

        return str;
    }


    /**
     * Same lookup as getFirstLineText, for the third line.
     */
    public String getThirdLineText() {
        String str = "";

        if (viewPager.getCurrentItem() == 0) {
            str = preferencesService.getSearchSongsThirdLineText(1);
        } else if (viewPager.getCurrentItem() == 1) {
            str = preferencesService.getSearchSongsThirdLineText(2);
        } else if (viewPager.getCurrentItem() == 2) {
            str = preferencesService.getSearchSongsThirdLineText(3);
        } else if (viewPager.getCurrentItem() == 3) {
            str = preferencesService.getSearchSongsThirdLineText(4);
        }
        return str;
    }

    /**
     * Returns 0 when the current tab is outside 0 to 3. maxLinesClicked then computes a negative
     * child index and leaves no button checked.
     */
    public int getMaxLines() {
        int lines = 0;

        if (viewPager.getCurrentItem() == 0) {
            lines = preferencesService.getSearchSongsMaxLines(1);
        } else if (viewPager.getCurrentItem() == 1) {
            lines = preferencesService.getSearchSongsMaxLines(2);
        } else if (viewPager.getCurrentItem() == 2) {
            lines = preferencesService.getSearchSongsMaxLines(3);
        } else if (viewPager.getCurrentItem() == 3) {
            lines = preferencesService.getSearchSongsMaxLines(4);
        }


        return lines;
    }

    /**
     * Opens a radio dialog for the current tab's first line. The stored value pre-checks a button,
     * and each new choice is saved as soon as it is checked.
     */
    public void firstLineTextClicked(View view) {
        try {

            LinearLayout dialogLayout = (LinearLayout) LayoutInflater.from(ActivitySettingsListsSearchSongs.this).inflate(R.layout.chooser_songs_list_first_line_text, null);

            final RadioGroup theRadioGroup = (RadioGroup) dialogLayout.findViewById(R.id.radio_group);

            // "title" maps to child 0 and "filename" to child 2; any other stored value leaves
            // nothing checked. Checking happens before the listener is attached, so this pre-check
            // does not write the value back.
            if (getFirstLineText().equals("title")) {
                RadioButton title = (RadioButton) theRadioGroup.getChildAt(0);
                title.setChecked(true);
            } else if (getFirstLineText().equals("filename")) {
                RadioButton fileName = (RadioButton) theRadioGroup.getChildAt(2);
                fileName.setChecked(true);
            }

            // Every check change is saved at once, so there is nothing to commit or roll back when
            // the dialog closes.
            theRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {

                    try {
                        if (checkedId == R.id.title) {
                            setFirstLineText("title");
                        } else if (checkedId == R.id.file_name) {
                            setFirstLineText("filename");
                        }
                    } catch (Exception e) {

                    }

                }
            });


            AlertDialog.Builder builder = new AlertDialog.Builder(ActivitySettingsListsSearchSongs.this);
            builder.setView(dialogLayout);
            // Back and outside touches do not dismiss the dialog; only the OK button closes it.
            builder.setCancelable(false);

            builder.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    // Only closes the dialog, because the choice was already saved by the check
                    // listener.
                    dialog.cancel();


                }
            });
            builder.show();

        } catch (Exception e) {

        }
    }

    /**
     * Same pattern as firstLineTextClicked, with six choices for the second line.
     */
    public void secondLineTextClicked(View view) {

        try {

            LinearLayout dialogLayout = (LinearLayout) LayoutInflater.from(ActivitySettingsListsSearchSongs.this).inflate(R.layout.chooser_songs_list_second_line_text, null);

            final RadioGroup theRadioGroup = (RadioGroup) dialogLayout.findViewById(R.id.radio_group);

            // The six values map to children 0, 2, 4, 6, 8 and 10 in order. Each branch calls
            // getSecondLineText again, and an unknown value leaves no button checked.
            if (getSecondLineText().equals("title")) {
                RadioButton title = (RadioButton) theRadioGroup.getChildAt(0);
                title.setChecked(true);
            } else if (getSecondLineText().equals("filename")) {
                RadioButton fileName = (RadioButton) theRadioGroup.getChildAt(2);
                fileName.setChecked(true);
            } else if (getSecondLineText().equals("artist")) {
                RadioButton Artist = (RadioButton) theRadioGroup.getChildAt(4);
                Artist.setChecked(true);
            } else if (getSecondLineText().equals("composer")) {
                RadioButton Composer = (RadioButton) theRadioGroup.getChildAt(6);
                Composer.setChecked(true);
            } else if (getSecondLineText().equals("album-artist")) {
                RadioButton AlbumArtist = (RadioButton) theRadioGroup.getChildAt(8);
                AlbumArtist.setChecked(true);
            } else if (getSecondLineText().equals("album")) {
                RadioButton Album = (RadioButton) theRadioGroup.getChildAt(10);
                Album.setChecked(true);
            }

            // Maps button ids back to the same strings the pre-check above compares against, so a
            // saved choice is re-selected the next time the dialog opens.
            theRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    try {
                        if (checkedId == R.id.title) {
                            setSecondLineText("title");
                        } else if (checkedId == R.id.file_name) {
                            setSecondLineText("filename");
                        } else if (checkedId == R.id.artist) {
                            setSecondLineText("artist");
                        } else if (checkedId == R.id.composer) {
                            setSecondLineText("composer");
                        } else if (checkedId == R.id.album_artist) {
                            setSecondLineText("album-artist");
                        } else if (checkedId == R.id.album) {
                            setSecondLineText("album");
                        }
                    } catch (Exception e) {

                    }
                }
            });


            AlertDialog.Builder builder = new AlertDialog.Builder(ActivitySettingsListsSearchSongs.this);
            builder.setView(dialogLayout);
            builder.setCancelable(false);

            builder.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {

                    dialog.cancel();

                }
            });
            builder.show();

        } catch (Exception e) {

        }
    }

    /**
     * Same pattern as firstLineTextClicked, with nine third-line choices; "title" is not among
     * them.
     */
    public void thirdLineTextClicked(View view) {

        try {

            LinearLayout dialogLayout = (LinearLayout) LayoutInflater.from(ActivitySettingsListsSearchSongs.this).inflate(R.layout.chooser_songs_list_third_line_text, null);

            final RadioGroup theRadioGroup = (RadioGroup) dialogLayout.findViewById(R.id.radio_group);

            // Values map to children 0 to 16 in steps of 2, from "filename" at 0 to
            // "extension_duration_year" at 16.
            if (getThirdLineText().equals("filename")) {
                RadioButton fileName = (RadioButton) theRadioGroup.getChildAt(0);
                fileName.setChecked(true);
            } else if (getThirdLineText().equals("artist")) {
                RadioButton Artist = (RadioButton) theRadioGroup.getChildAt(2);
                Artist.setChecked(true);
            } else if (getThirdLineText().equals("composer")) {
                RadioButton Composer = (RadioButton) theRadioGroup.getChildAt(4);
                Composer.setChecked(true);
            } else if (getThirdLineText().equals("album-artist")) {
                RadioButton AlbumArtist = (RadioButton) theRadioGroup.getChildAt(6);
                AlbumArtist.setChecked(true);
            } else if (getThirdLineText().equals("album")) {
                RadioButton Album = (RadioButton) theRadioGroup.getChildAt(8);
                Album.setChecked(true);
            } else if (getThirdLineText().equals("genre")) {
                RadioButton Genre = (RadioButton) theRadioGroup.getChildAt(10);
                Genre.setChecked(true);
            } else if (getThirdLineText().equals("duration_year")) {
                RadioButton year = (RadioButton) theRadioGroup.getChildAt(12);
                year.setChecked(true);
            } else if (getThirdLineText().equals("extension_duration")) {
                RadioButton extension = (RadioButton) theRadioGroup.getChildAt(14);
                extension.setChecked(true);
            } else if (getThirdLineText().equals("extension_duration_year")) {
                RadioButton Ext = (RadioButton) theRadioGroup.getChildAt(16);
                Ext.setChecked(true);
            }


            // The strings saved here must match those compared above; otherwise a saved choice
            // would not be re-checked next time.
            theRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    try {
                        if (checkedId == R.id.file_name) {
                            setThirdLineText("filename");
                        } else if (checkedId == R.id.artist) {
                            setThirdLineText("artist");
                        } else if (checkedId == R.id.composer) {
                            setThirdLineText("composer");
                        } else if (checkedId == R.id.album_artist) {
                            setThirdLineText("album-artist");
                        } else if (checkedId == R.id.album) {
                            setThirdLineText("album");
                        } else if (checkedId == R.id.genre) {
                            setThirdLineText("genre");
                        } else if (checkedId == R.id.duration_year) {
                            setThirdLineText("duration_year");
                        } else if (checkedId == R.id.extension_duration) {
                            setThirdLineText("extension_duration");
                        } else if (checkedId == R.id.extension_duration_year) {
                            setThirdLineText("extension_duration_year");
                        }
                    } catch (Exception e) {

                    }
                }
            });


            AlertDialog.Builder builder = new AlertDialog.Builder(ActivitySettingsListsSearchSongs.this);
            builder.setView(dialogLayout);
            builder.setCancelable(false);

            builder.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {

                    dialog.cancel();

                }
            });
            builder.show();

        } catch (Exception e) {

        }
    }

    /**
     * Flips the cached flag for the current tab, saves it, then forces the checkbox to that value.
     * Because the cached flag, not the checkbox, is the source of truth, this stays consistent
     * only while setupTabs has synced the two. Example: the cache holds false, the click makes it
     * true, true is saved, and the box is set checked.
     */
    public void showIndexClicked(View view) {

        try {
            if (viewPager.getCurrentItem() == 0) {
                showIndexList1 = !showIndexList1;
                preferencesService.setSearchSongsShowIndex(1, showIndexList1);
                CheckBox showIndex = (CheckBox) list1Layout.findViewById(R.id.show_index_checkbox);
                showIndex.setChecked(showIndexList1);
            } else if (viewPager.getCurrentItem() == 1) {
                showIndexList2 = !showIndexList2;
                preferencesService.setSearchSongsShowIndex(2, showIndexList2);
                CheckBox showIndex = (CheckBox) list2Layout.findViewById(R.id.show_index_checkbox);
                showIndex.setChecked(showIndexList2);
            } else if (viewPager.getCurrentItem() == 2) {
                showIndexList3 = !showIndexList3;
                preferencesService.setSearchSongsShowIndex(3, showIndexList3);
                CheckBox showIndex = (CheckBox) list3Layout.findViewById(R.id.show_index_checkbox);
                showIndex.setChecked(showIndexList3);
            } else if (viewPager.getCurrentItem() == 3) {
                showIndexList4 = !showIndexList4;
                preferencesService.setSearchSongsShowIndex(4, showIndexList4);
                CheckBox showIndex = (CheckBox) list4Layout.findViewById(R.id.show_index_checkbox);
                showIndex.setChecked(showIndexList4);

            }
        } catch (Exception e) {

        }
    }

    /**
     * Same toggle-save-sync pattern as showIndexClicked, for the image option of the current tab's
     * list.
     */
    public void showImageClicked(View view) {

        try {
            if (viewPager.getCurrentItem() == 0) {
                showImageList1 = !showImageList1;
                preferencesService.setSearchSongsShowImage(1, showImageList1);
                CheckBox showImage = (CheckBox) list1Layout.findViewById(R.id.show_image_checkbox);
                showImage.setChecked(showImageList1);
            } else if (viewPager.getCurrentItem() == 1) {
                showImageList2 = !showImageList2;
                preferencesService.setSearchSongsShowImage(2, showImageList2);
                CheckBox showImage = (CheckBox) list2Layout.findViewById(R.id.show_image_checkbox);
                showImage.setChecked(showImageList2);
            } else if (viewPager.getCurrentItem() == 2) {
                showImageList3 = !showImageList3;
                preferencesService.setSearchSongsShowImage(3, showImageList3);
                CheckBox showImage = (CheckBox) list3Layout.findViewById(R.id.show_image_checkbox);
                showImage.setChecked(showImageList3);
            } else if (viewPager.getCurrentItem() == 3) {
                showImageList4 = !showImageList4;
                preferencesService.setSearchSongsShowImage(4, showImageList4);
                CheckBox showImage = (CheckBox) list4Layout.findViewById(R.id.show_image_checkbox);
                showImage.setChecked(showImageList4);

            }
        } catch (Exception e) {

        }

    }

    /**
     * Same toggle-save-sync pattern as showIndexClicked, for whether the image responds to clicks.
     */
    public void imageClickableClicked(View view) {
        try {
            if (viewPager.getCurrentItem() == 0) {
                imageClickableList1 = !imageClickableList1;
                preferencesService.setSearchSongsImageClickable(1, imageClickableList1);
                CheckBox imageClickable = (CheckBox) list1Layout.findViewById(R.id.image_clickable_checkbox);
                imageClickable.setChecked(imageClickableList1);
            } else if (viewPager.getCurrentItem() == 1) {
                imageClickableList2 = !imageClickableList2;

                preferencesService.setSearchSongsImageClickable(2, imageClickableList2);
                CheckBox imageClickable = (CheckBox) list2Layout.findViewById(R.id.image_clickable_checkbox);
                imageClickable.setChecked(imageClickableList2);
            } else if (viewPager.getCurrentItem() == 2) {
                imageClickableList3 = !imageClickableList3;
                preferencesService.setSearchSongsImageClickable(3, imageClickableList3);
                CheckBox imageClickable = (CheckBox) list3Layout.findViewById(R.id.image_clickable_checkbox);
                imageClickable.setChecked(imageClickableList3);
            } else if (viewPager.getCurrentItem() == 3) {
                imageClickableList4 = !imageClickableList4;
                preferencesService.setSearchSongsImageClickable(4, imageClickableList4);
                CheckBox imageClickable = (CheckBox) list4Layout.findViewById(R.id.image_clickable_checkbox);
                imageClickable.setChecked(imageClickableList4);
            }
        } catch (Exception e) {

        }

    }


    /**
     * Shows a dialog offering 1 to 3 lines, with the visible choices limited by tab, and saves
     * each selection immediately.
     */
    public void maxLinesClicked(View view) {

        try {

            LinearLayout dialogLayout = (LinearLayout) LayoutInflater.from(ActivitySettingsListsSearchSongs.this).inflate(R.layout.chooser_max_lines_three, null);

            final RadioGroup theRadioGroup = (RadioGroup) dialogLayout.findViewById(R.id.radio_group);
            try {
                // Children 2 and 3 are hidden on tab 0 and shown on the other tabs; children 4 and
                // 5 are shown only on tab 2. By the index formula below, tab 0 offers one line,
                // tab 2 offers one to three, and tabs 1 and 3 offer one or two.
                theRadioGroup.getChildAt(2).setVisibility(viewPager.getCurrentItem() == 0 ? View.GONE : View.VISIBLE);
                theRadioGroup.getChildAt(3).setVisibility(viewPager.getCurrentItem() == 0 ? View.GONE : View.VISIBLE);

                theRadioGroup.getChildAt(4).setVisibility(viewPager.getCurrentItem() == 2 ? View.VISIBLE : View.GONE);
                theRadioGroup.getChildAt(5).setVisibility(viewPager.getCurrentItem() == 2 ? View.VISIBLE : View.GONE);

            } catch (Exception e) {

            }
            try {
                // radio buttons sit at the even child indices of the group
                RadioButton one = (RadioButton) theRadioGroup.getChildAt((getMaxLines() - 1) * 2);
                one.setChecked(true);
            } catch (Exception e) {

            }

            // Attached after the pre-check, so opening the dialog does not re-save the stored
            // count.
            theRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {

                    try {
                        if (checkedId == R.id.one) {
                            setMaxLines(1);
                        } else if (checkedId == R.id.two) {
                            setMaxLines(2);
                        } else if (checkedId == R.id.three) {
                            setMaxLines(3);
                        }
                    } catch (Exception e) {

                    }

                }
            });


            AlertDialog.Builder builder = new AlertDialog.Builder(ActivitySettingsListsSearchSongs.this);
            builder.setView(dialogLayout);
            builder.setCancelable(false);

            builder.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {

                    dialog.cancel();

                }
            });
            builder.show();

        } catch (Exception e) {

        }
    }

    /**
     * Same toggle-save-sync pattern as showIndexClicked, for the extended-title option.
     */
    public void extendedTitleClicked(View view) {
        try {
            if (viewPager.getCurrentItem() == 0) {
                extendedTitleList1 = !extendedTitleList1;
                preferencesService.setSearchSongsExtendedTitle(1, extendedTitleList1);
                CheckBox extendedTitle = (CheckBox) list1Layout.findViewById(R.id.extended_title_checkbox);
                extendedTitle.setChecked(extendedTitleList1);
            } else if (viewPager.getCurrentItem() == 1) {
                extendedTitleList2 = !extendedTitleList2;
                preferencesService.setSearchSongsExtendedTitle(2, extendedTitleList2);
                CheckBox extendedTitle = (CheckBox) list2Layout.findViewById(R.id.extended_title_checkbox);
                extendedTitle.setChecked(extendedTitleList2);
            } else if (viewPager.getCurrentItem() == 2) {
                extendedTitleList3 = !extendedTitleList3;
                preferencesService.setSearchSongsExtendedTitle(3, extendedTitleList3);
                CheckBox extendedTitle = (CheckBox) list3Layout.findViewById(R.id.extended_title_checkbox);
                extendedTitle.setChecked(extendedTitleList3);
            } else if (viewPager.getCurrentItem() == 3) {
                extendedTitleList4 = !extendedTitleList4;
                preferencesService.setSearchSongsExtendedTitle(4, extendedTitleList4);
                CheckBox extendedTitle = (CheckBox) list4Layout.findViewById(R.id.extended_title_checkbox);
                extendedTitle.setChecked(extendedTitleList4);
            }
        } catch (Exception e) {

        }
    }


    /**
     * Loads all eight settings for each of the four lists into the cache, syncs the checkboxes,
     * then installs the adapter. If preferencesService is null, the first read throws and all
     * loading and syncing is skipped. The adapter is still installed because it sits outside that
     * try block.
     */
    public void setupTabs() {

        try {

            firstLineTextList1 = preferencesService.getSearchSongsFirstLineText(1);
            firstLineTextList2 = preferencesService.getSearchSongsFirstLineText(2);
            firstLineTextList3 = preferencesService.getSearchSongsFirstLineText(3);
            firstLineTextList4 = preferencesService.getSearchSongsFirstLineText(4);

            secondLineTextList1 = preferencesService.getSearchSongsSecondLineText(1);
            secondLineTextList2 = preferencesService.getSearchSongsSecondLineText(2);
            secondLineTextList3 = preferencesService.getSearchSongsSecondLineText(3);
            secondLineTextList4 = preferencesService.getSearchSongsSecondLineText(4);

            thirdLineTextList1 = preferencesService.getSearchSongsThirdLineText(1);
            thirdLineTextList2 = preferencesService.getSearchSongsThirdLineText(2);
            thirdLineTextList3 = preferencesService.getSearchSongsThirdLineText(3);
            thirdLineTextList4 = preferencesService.getSearchSongsThirdLineText(4);

            maxLinesList1 = preferencesService.getSearchSongsMaxLines(1);
            maxLinesList2 = preferencesService.getSearchSongsMaxLines(2);
            maxLinesList3 = preferencesService.getSearchSongsMaxLines(3);
            maxLinesList4 = preferencesService.getSearchSongsMaxLines(4);

            showIndexList1 = preferencesService.isSearchSongsShowIndex(1);
            showIndexList2 = preferencesService.isSearchSongsShowIndex(2);
            showIndexList3 = preferencesService.isSearchSongsShowIndex(3);
            showIndexList4 = preferencesService.isSearchSongsShowIndex(4);

            showImageList1 = preferencesService.isSearchSongsShowImage(1);
            showImageList2 = preferencesService.isSearchSongsShowImage(2);
            showImageList3 = preferencesService.isSearchSongsShowImage(3);
            showImageList4 = preferencesService.isSearchSongsShowImage(4);

            imageClickableList1 = preferencesService.isSearchSongsImageClickable(1);
            imageClickableList2 = preferencesService.isSearchSongsImageClickable(2);
            imageClickableList3 = preferencesService.isSearchSongsImageClickable(3);
            imageClickableList4 = preferencesService.isSearchSongsImageClickable(4);

            extendedTitleList1 = preferencesService.isSearchSongsExtendedTitle(1);
            extendedTitleList2 = preferencesService.isSearchSongsExtendedTitle(2);
            extendedTitleList3 = preferencesService.isSearchSongsExtendedTitle(3);
            extendedTitleList4 = preferencesService.isSearchSongsExtendedTitle(4);


            // Show-index boxes are synced on all four layouts; image and image-clickable boxes
            // only on lists 2 and 3; extended-title boxes on lists 2 to 4.
            CheckBox showIndex1 = (CheckBox) list1Layout.findViewById(R.id.show_index_checkbox);
            showIndex1.setChecked(showIndexList1);
            CheckBox showIndex2 = (CheckBox) list2Layout.findViewById(R.id.show_index_checkbox);
            showIndex2.setChecked(showIndexList2);
            CheckBox showIndex3 = (CheckBox) list3Layout.findViewById(R.id.show_index_checkbox);
            showIndex3.setChecked(showIndexList3);
            CheckBox showIndex4 = (CheckBox) list4Layout.findViewById(R.id.show_index_checkbox);
            showIndex4.setChecked(showIndexList4);

            CheckBox showImage2 = (CheckBox) list2Layout.findViewById(R.id.show_image_checkbox);
            showImage2.setChecked(showImageList2);
            CheckBox showImage3 = (CheckBox) list3Layout.findViewById(R.id.show_image_checkbox);
            showImage3.setChecked(showImageList3);

            CheckBox imageClickable2 = (CheckBox) list2Layout.findViewById(R.id.image_clickable_checkbox);
            imageClickable2.setChecked(imageClickableList2);
            CheckBox imageClickable3 = (CheckBox) list3Layout.findViewById(R.id.image_clickable_checkbox);
            imageClickable3.setChecked(imageClickableList3);


            CheckBox extendedTitle2 = (CheckBox) list2Layout.findViewById(R.id.extended_title_checkbox);
            extendedTitle2.setChecked(extendedTitleList2);
            CheckBox extendedTitle3 = (CheckBox) list3Layout.findViewById(R.id.extended_title_checkbox);
            extendedTitle3.setChecked(extendedTitleList3);
            CheckBox extendedTitle4 = (CheckBox) list4Layout.findViewById(R.id.extended_title_checkbox);
            extendedTitle4.setChecked(extendedTitleList4);

        } catch (Exception e) {

        }

        // The page count of 4 must match the four layouts that getPageView returns.
        pagerAdapter = new TabPagerAdapter(4, new String[]{
                getString(R.string.small_list),
                getString(R.string.medium_list),
                getString(R.string.large_list),
                getString(R.string.medium_grid)});

        viewPager.setAdapter(pagerAdapter);


        // Each page change recolours the tabs, whether it comes from a swipe, a tab click or the
        // initial selection after MainService connects.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }

            @Override
            public void onPageSelected(int arg0) {

                highlightSelectedTab();

            }
        });


        try {
            // A limit of 4 is above the 3 other pages, so all four layouts stay attached and keep
            // their checkbox state while the user swipes.
            viewPager.setOffscreenPageLimit(4);
        } catch (Exception e) {

        }


    }

    /**
     * The current tab gets the selected text colour and background, and the other three get the
     * normal ones. The current tab is then passed to its parent's requestChildFocus.
     */
    public void highlightSelectedTab() {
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

                tabItem1.getParent().requestChildFocus(tabItem1, tabItem1);
            } else if (viewPager.getCurrentItem() == 1) {
                tabItem2.setTextColor(getColor(R.color.tabLayoutSelectedTxtColor));
                tabItem1.setTextColor(getColor(R.color.tabLayoutTxtColor));
                tabItem3.setTextColor(getColor(R.color.tabLayoutTxtColor));
                tabItem4.setTextColor(getColor(R.color.tabLayoutTxtColor));

                tabItem2.setBackgroundResource(R.drawable.z_view_bk21);
                tabItem1.setBackgroundResource(R.drawable.z_view_bk22);
                tabItem3.setBackgroundResource(R.drawable.z_view_bk22);
                tabItem4.setBackgroundResource(R.drawable.z_view_bk22);
                tabItem2.getParent().requestChildFocus(tabItem2, tabItem2);
            } else if (viewPager.getCurrentItem() == 2) {
                tabItem3.setTextColor(getColor(R.color.tabLayoutSelectedTxtColor));
                tabItem1.setTextColor(getColor(R.color.tabLayoutTxtColor));
                tabItem2.setTextColor(getColor(R.color.tabLayoutTxtColor));
                tabItem4.setTextColor(getColor(R.color.tabLayoutTxtColor));

                tabItem3.setBackgroundResource(R.drawable.z_view_bk21);
                tabItem1.setBackgroundResource(R.drawable.z_view_bk22);
                tabItem2.setBackgroundResource(R.drawable.z_view_bk22);
                tabItem4.setBackgroundResource(R.drawable.z_view_bk22);
                tabItem3.getParent().requestChildFocus(tabItem3, tabItem3);
            } else if (viewPager.getCurrentItem() == 3) {
                tabItem4.setTextColor(getColor(R.color.tabLayoutSelectedTxtColor));
                tabItem1.setTextColor(getColor(R.color.tabLayoutTxtColor));
                tabItem2.setTextColor(getColor(R.color.tabLayoutTxtColor));
                tabItem3.setTextColor(getColor(R.color.tabLayoutTxtColor));

                tabItem4.setBackgroundResource(R.drawable.z_view_bk21);
                tabItem1.setBackgroundResource(R.drawable.z_view_bk22);
                tabItem2.setBackgroundResource(R.drawable.z_view_bk22);
                tabItem3.setBackgroundResource(R.drawable.z_view_bk22);
                tabItem4.getParent().requestChildFocus(tabItem4, tabItem4);
            }
        } catch (Exception e) {

        }
    }

    /**
     * Maps each tab view id to its page index; onPageSelected then updates the highlight.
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
     * Same notification refresh as onBackPressed before closing the screen.
     */
    public void backButtonClicked(View view) {
        try {
            mainService.refreshNotification();
        } catch (Exception e) {

        }
        finish();
    }

    /**
     * Draws the system bar backgrounds in the app's colours and sets the window background from
     * the themed index. Any failure is swallowed, leaving the window unchanged.
     */
    public void applyWindowStyle(Activity mActivity) {
        try {

            Window window = mActivity.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(mActivity.getResources().getColor(R.color.topStatusBarColorMax));
            window.setNavigationBarColor(mActivity.getResources().getColor(R.color.bottomNavColorMax));
            window.setBackgroundDrawableResource(backgroundDrawables[backgroundIndex]);

        } catch (Exception e) {

        }
    }


    /**
     * Serves the layouts already inflated in onCreate instead of creating views, so each page
     * object is the layout view itself.
     */
    public class TabPagerAdapter extends PagerAdapter {


        int pageCount;
        String[] titles;

        public TabPagerAdapter(int pageCount, String[] titles) {
            this.pageCount = pageCount;

            this.titles = titles;
        }


        @Override
        public int getCount() {
            return pageCount;
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            // Identity comparison works because instantiateItem returns the page view itself as
            // its key.
            return arg0 == ((View) arg1);
        }


        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            ((ViewPager) container).removeView((View) object);
        }

        /**
         * Attaches the stored layout to the pager. A layout must be removed by destroyItem before
         * it can be added again, since a view can have only one parent.
         */
        @Override
        public Object instantiateItem(ViewGroup container, int position) {


            View view = getPageView(position);
            ((ViewPager) container).addView(view, 0);


            return view;

        }

        /**
         * Returns null for any position outside 0 to 3; with a count of 4 the pager never asks for
         * one.
         */
        public View getPageView(int position) {


            if (position == 0) {
                return list1Layout;
            } else if (position == 1) {
                return list2Layout;
            } else if (position == 2) {
                return list3Layout;
            } else if (position == 3) {
                return list4Layout;
            }



            return null;
        }

    }


}
