/*
 * Lets the user pick display options for genre album lists on five ViewPager pages: small list,
 * medium list, large list, medium grid and large grid. Setup runs as a chain. onResume starts and
 * binds PreferencesService, that connection starts and binds MainService, and the MainService
 * connection calls initPages and opens the page that matches the service's current list type.
 * Every getter, setter and toggle routes by the visible page index 0..4 to preference slot 1..5
 * and keeps a per-slot field in step. Theme, locale, font and text size are applied in onCreate
 * before the layout inflates, and applyPreferences recreates the activity when the stored values
 * move away from the ones applied.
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
import app.ui.BaseActivity;
import app.ui.MediaUtils;

import power.amp.musicplayer.pi.audioplayer.R;

/**
 * Implements PlaylistListener so MainService can call back into this screen while it is
 * registered. Of the callbacks shown, only onShuffleChanged does anything.
 */
public class ActivitySettingsListsGenreAlbums extends BaseActivity implements PlaylistListener {

    /**
     * Intents are kept in fields because each is used twice, once to start the service and once to
     * bind it.
     */
    Intent preferencesServiceIntent;
    Intent mainServiceIntent;

    LayoutInflater inflater;
    /**
     * The five pre-inflated page views, one per pager position. settingsList1 is page 0, which is
     * preference slot 1, and so on up to settingsList5. The adapter hands out these same instances
     * instead of inflating new ones.
     */
    LinearLayout settingsList1;
    LinearLayout settingsList2;
    LinearLayout settingsList3;
    LinearLayout settingsList4;
    LinearLayout settingsList5;

    LinearLayout rootLayout;
    LinearLayout headerLayout;

    /**
     * Null until PreferencesService connects. Every getter and setter below dereferences it, so
     * they only work after the bind chain has run.
     */
    PreferencesService preferences;
    SharedPreferences sharedPreferences;

    /**
     * Set by the connection callbacks. onResume checks mainServiceBound to decide whether to start
     * the bind chain again, and onDestroy checks it to decide whether to remove the listener.
     */
    boolean preferencesServiceBound = false;
    boolean mainServiceBound = false;
    MainService mainService;
    /**
     * Each display setting comes as a pair. The plain field holds the value just read from shared
     * preferences, and the applied field holds the value this instance was built with.
     * applyPreferences compares the two.
     */
    int theme = 0;
    int appliedTheme = 0;
    /**
     * Index into backgroundDrawables, returned by MediaUtils.applyAutoTheme in onCreate. Only 0, 1
     * and 2 select a drawable.
     */
    int backgroundIndex = 0;
    int themeColorLight = 0;
    int appliedThemeColorLight = 0;
    int themeColorDark = 0;
    int appliedThemeColorDark = 0;
    String language;
    String appliedLanguage;
    int appFont;
    int appliedAppFont;
    int appTextSize;
    int appliedAppTextSize;

    int[] backgroundDrawables = {
            R.drawable.z_bk_1,
            R.drawable.z_bk_2,
            R.drawable.z_bk_3
    };
    /**
     * Per-slot caches of the stored list options. The digit suffix is the preference slot, so the
     * fields ending in 3 belong to page 2, the large list.
     */
    String firstLineText1, firstLineText2, firstLineText3, firstLineText4, firstLineText5;
    String secondLineText1, secondLineText2, secondLineText3, secondLineText4, secondLineText5;
    String thirdLineText1, thirdLineText2, thirdLineText3, thirdLineText4, thirdLineText5;
    int maxLines1, maxLines2, maxLines3, maxLines4, maxLines5;
    boolean showIndexTab1, showIndexTab2, showIndexTab3, showIndexTab4, showIndexTab5;
    boolean showImageTab1, showImageTab2, showImageTab3, showImageTab4, showImageTab5;
    boolean imageClickableTab1, imageClickableTab2, imageClickableTab3, imageClickableTab4, imageClickableTab5;
    boolean extendedTitleTab1, extendedTitleTab2, extendedTitleTab3, extendedTitleTab4, extendedTitleTab5;

    /**
     * Hours stored as floats, defaulting to 8 and 20 in both onCreate and applyPreferences. They
     * are passed to MediaUtils.applyAutoTheme together with the amoled flag.
     */
    float dayStartTime;
    float dayEndTime;
    boolean amoled;
    float appliedDayStartTime;
    float appliedDayEndTime;
    boolean appliedAmoled;

    ViewPager viewPager;
    /**
     * Created in initPages, so it is null between onCreate and the MainService connection.
     */
    SettingsPagerAdapter pagerAdapter;

    /**
     * Second link of the bind chain. It is bound only from preferencesServiceConnection, so it
     * connects after PreferencesService has connected.
     */
    ServiceConnection mainServiceConnection = new ServiceConnection() {

        // A failed cast or a failed listener registration is swallowed, and initPages still runs.
        // The pages are then built even when mainService is null.
        public void onServiceConnected(ComponentName className, IBinder binder) {
            try {
                MainService.LocalBinder _binder = (MainService.LocalBinder) binder;
                mainService = _binder.getService();
                mainServiceBound = true;
                // Registers this activity as a PlaylistListener listener; onDestroy removes it
                // before unbinding.
                mainService.addListener(ActivitySettingsListsGenreAlbums.this);

            } catch (Exception e) {
            }
            // Page setup happens here rather than in onCreate because it reads every option from
            // the preferences service, which is only available at this point in the chain.
            initPages();
            try {
                // List types count from 1 and pages count from 0. For example, type 4 opens page
                // 3, the medium grid. If mainService is null, the exception is swallowed and the
                // pager stays on page 0.
                viewPager.setCurrentItem(mainService.getGenreAlbumsListType() - 1);
            } catch (Exception e) {
            }
        }

        // Only the flag is cleared and mainService keeps its old reference. The next onResume sees
        // the false flag and restarts the bind chain from PreferencesService.
        public void onServiceDisconnected(ComponentName arg0) {
            mainServiceBound = false;
        }
    };

    /**
     * First link of the bind chain, bound from onResume.
     */
    ServiceConnection preferencesServiceConnection = new ServiceConnection() {

        // The preferences reference is stored before MainService is bound, so initPages, triggered
        // by the main connection, normally finds it set.
        public void onServiceConnected(ComponentName className, IBinder binder) {
            try {
                PreferencesService.LocalBinder _binder = (PreferencesService.LocalBinder) binder;
                preferences = _binder.getService();
                preferencesServiceBound = true;
            } catch (Exception e) {
            }
            try {
                mainServiceIntent = new Intent(getApplicationContext(), MainService.class);
                // Starting the service as well as binding it means it is a started service, so it
                // keeps running when this activity unbinds in onDestroy. Failures here are
                // ignored, and then initPages never runs.
                startForegroundService(mainServiceIntent);
                bindService(mainServiceIntent, mainServiceConnection, Context.BIND_AUTO_CREATE);
            } catch (Exception ignored) {
            }
        }

        // Like the main connection, this clears only the flag and keeps the service reference.
        public void onServiceDisconnected(ComponentName arg0) {
            preferencesServiceBound = false;
        }
    };

    /**
     * Called on every onResume. It re-reads the same keys and defaults as onCreate, then recreates
     * the activity if any value differs from the applied one. If appliedLanguage is null, the
     * equals call throws, the exception is swallowed, and no recreate happens.
     */
    public void applyPreferences() {
        try {
            theme = sharedPreferences.getInt("theme", 0);
            themeColorLight = sharedPreferences.getInt("theme_color_light", 0);
            themeColorDark = sharedPreferences.getInt("theme_color_dark", 0);
            language = sharedPreferences.getString("language", "system");
            appFont = sharedPreferences.getInt("app_font", 0);
            appTextSize = sharedPreferences.getInt("app_text_size", 100);
            dayStartTime = sharedPreferences.getFloat("day_start_time", 8f);
            dayEndTime = sharedPreferences.getFloat("day_end_time", 20f);
            amoled = sharedPreferences.getBoolean("use_amoled_in_day_night_mode", false);

            // The window style is reapplied on every call, whether or not a recreate follows.
            applyWindowStyle(this);

            // Example: theme is stored as 1 while appliedTheme is 0, because it was changed on
            // another screen. The condition is true, so all applied values are updated and
            // recreate is called. The new instance runs onCreate, which reads and applies the
            // stored values before inflating. Float times are compared exactly, which is reliable
            // here because both sides come from the same stored value.
            if (appliedTheme != theme ||
                    appliedThemeColorLight != themeColorLight ||
                    appliedAppFont != appFont ||
                    !appliedLanguage.equals(language) ||
                    appliedThemeColorDark != themeColorDark ||
                    appliedDayStartTime != dayStartTime ||
                    appliedAppTextSize != appTextSize ||
                    appliedDayEndTime != dayEndTime ||
                    appliedAmoled != amoled) {
                appliedTheme = theme;
                appliedThemeColorLight = themeColorLight;
                appliedThemeColorDark = themeColorDark;
                appliedDayStartTime = dayStartTime;
                appliedDayEndTime = dayEndTime;
                appliedAmoled = amoled;
                appliedAppFont = appFont;
                appliedLanguage = language;
                appliedAppTextSize = appTextSize;
                recreate();
            }

        } catch (Exception e) {
        }
    }

    /**
     * Stores the choice in two places: the cached field and the preference slot for the visible
     * page. Page 0 writes slot 1, and page 4 writes slot 5. Any other page index changes nothing.
     * If preferences is null, the field is already updated when the exception is swallowed.
     */
    public void setFirstLineText(String text) {
        try {
            if (viewPager.getCurrentItem() == 0) {
                firstLineText1 = text;
                preferences.setGenreAlbumsFirstLineText(1, text);
            } else if (viewPager.getCurrentItem() == 1) {
                firstLineText2 = text;
                preferences.setGenreAlbumsFirstLineText(2, text);
            } else if (viewPager.getCurrentItem() == 2) {
                firstLineText3 = text;
                preferences.setGenreAlbumsFirstLineText(3, text);
            } else if (viewPager.getCurrentItem() == 3) {
                firstLineText4 = text;
                preferences.setGenreAlbumsFirstLineText(4, text);
            } else if (viewPager.getCurrentItem() == 4) {
                firstLineText5 = text;
                preferences.setGenreAlbumsFirstLineText(5, text);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Receives 1, 2 or 3 from the maxLinesClicked dialog and stores the value the same way as
     * setFirstLineText, in the field and in the visible page's slot.
     */
    public void setMaxLines(int maxLines) {
        try {
            if (viewPager.getCurrentItem() == 0) {
                maxLines1 = maxLines;
                preferences.setGenreAlbumsMaxLines(1, maxLines);
            } else if (viewPager.getCurrentItem() == 1) {
                maxLines2 = maxLines;
                preferences.setGenreAlbumsMaxLines(2, maxLines);
            } else if (viewPager.getCurrentItem() == 2) {
                maxLines3 = maxLines;
                preferences.setGenreAlbumsMaxLines(3, maxLines);
            } else if (viewPager.getCurrentItem() == 3) {
                maxLines4 = maxLines;
                preferences.setGenreAlbumsMaxLines(4, maxLines);
            } else if (viewPager.getCurrentItem() == 4) {
                maxLines5 = maxLines;
                preferences.setGenreAlbumsMaxLines(5, maxLines);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Called with "artist", "composer" or "album-artist" from secondLineTextClicked, and routed by
     * the visible page like the other setters.
     */
    public void setSecondLineText(String text) {
        try {
            if (viewPager.getCurrentItem() == 0) {
                secondLineText1 = text;
                preferences.setGenreAlbumsSecondLineText(1, text);
            } else if (viewPager.getCurrentItem() == 1) {
                secondLineText2 = text;
                preferences.setGenreAlbumsSecondLineText(2, text);
            } else if (viewPager.getCurrentItem() == 2) {
                secondLineText3 = text;
                preferences.setGenreAlbumsSecondLineText(3, text);
            } else if (viewPager.getCurrentItem() == 3) {
                secondLineText4 = text;
                preferences.setGenreAlbumsSecondLineText(4, text);
            } else if (viewPager.getCurrentItem() == 4) {
                secondLineText5 = text;
                preferences.setGenreAlbumsSecondLineText(5, text);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Called with one of the seven third-line keys from thirdLineTextClicked. The field and the
     * preference slot for the visible page are updated together.
     */
    public void setThirdLineText(String text) {
        try {
            if (viewPager.getCurrentItem() == 0) {
                thirdLineText1 = text;
                preferences.setGenreAlbumsThirdLineText(1, text);
            } else if (viewPager.getCurrentItem() == 1) {
                thirdLineText2 = text;
                preferences.setGenreAlbumsThirdLineText(2, text);
            } else if (viewPager.getCurrentItem() == 2) {
                thirdLineText3 = text;
                preferences.setGenreAlbumsThirdLineText(3, text);
            } else if (viewPager.getCurrentItem() == 3) {
                thirdLineText4 = text;
                preferences.setGenreAlbumsThirdLineText(4, text);
            } else if (viewPager.getCurrentItem() == 4) {
                thirdLineText5 = text;
                preferences.setGenreAlbumsThirdLineText(5, text);
            }
        } catch (Exception e) {
        }

    }

    /**
     * Reads straight from preferences, not from the cached field, so each dialog opens on the
     * stored value. There is no try block here: a null preferences throws to the caller, and every
     * caller is wrapped in one. Pages outside 0..4 give "", which matches no option, so nothing is
     * preselected.
     */
    public String getFirstLineText() {
        if (viewPager.getCurrentItem() == 0) {
            return preferences.getGenreAlbumsFirstLineText(1);
        } else if (viewPager.getCurrentItem() == 1) {
            return preferences.getGenreAlbumsFirstLineText(2);
        } else if (viewPager.getCurrentItem() == 2) {
            return preferences.getGenreAlbumsFirstLineText(3);
        } else if (viewPager.getCurrentItem() == 3) {
            return preferences.getGenreAlbumsFirstLineText(4);
        } else if (viewPager.getCurrentItem() == 4) {
            return preferences.getGenreAlbumsFirstLineText(5);
        }
        return "";
    }

    /**
     * Returns 0 when the visible page is outside 0..4. maxLinesClicked turns 0 into child index
     * -2, getChildAt returns null for that index, and no button is preselected.
     */
    public int getMaxLines() {
        if (viewPager.getCurrentItem() == 0) {
            return preferences.getGenreAlbumsMaxLines(1);
        } else if (viewPager.getCurrentItem() == 1) {
            return preferences.getGenreAlbumsMaxLines(2);
        } else if (viewPager.getCurrentItem() == 2) {
            return preferences.getGenreAlbumsMaxLines(3);
        } else if (viewPager.getCurrentItem() == 3) {
            return preferences.getGenreAlbumsMaxLines(4);
        } else if (viewPager.getCurrentItem() == 4) {
            return preferences.getGenreAlbumsMaxLines(5);
        }
        return 0;
    }

    /**
     * Returns one of the second-line keys from the visible page's slot, or "" outside 0..4. The
     * caller uses the result to pick which radio button starts checked.
     */
    public String getSecondLineText() {
        if (viewPager.getCurrentItem() == 0) {
            return preferences.getGenreAlbumsSecondLineText(1);
        } else if (viewPager.getCurrentItem() == 1) {
            return preferences.getGenreAlbumsSecondLineText(2);
        } else if (viewPager.getCurrentItem() == 2) {
            return preferences.getGenreAlbumsSecondLineText(3);
        } else if (viewPager.getCurrentItem() == 3) {
            return preferences.getGenreAlbumsSecondLineText(4);
        } else if (viewPager.getCurrentItem() == 4) {
            return preferences.getGenreAlbumsSecondLineText(5);
        }
        return "";
    }

    /**
     * Has the View-parameter signature that android:onClick handlers use. Unlike onBackPressed, it
     * calls finish directly.
     */
    public void backButtonClicked(View v) {
        try {
            // Asks MainService to rebuild its notification before the screen closes. When the
            // service was never bound, the null reference throws, the exception is ignored, and
            // finishing still happens.
            mainService.refreshNotification();
        } catch (Exception ignored) {
        }
        finish();
    }

    /**
     * Same routing as the other getters, returning one of the seven third-line keys or "" for an
     * out-of-range page.
     */
    public String getThirdLineText() {
        if (viewPager.getCurrentItem() == 0) {
            return preferences.getGenreAlbumsThirdLineText(1);
        } else if (viewPager.getCurrentItem() == 1) {
            return preferences.getGenreAlbumsThirdLineText(2);
        } else if (viewPager.getCurrentItem() == 2) {
            return preferences.getGenreAlbumsThirdLineText(3);
        } else if (viewPager.getCurrentItem() == 3) {
            return preferences.getGenreAlbumsThirdLineText(4);
        } else if (viewPager.getCurrentItem() == 4) {
            return preferences.getGenreAlbumsThirdLineText(5);
        }
        return "";
    }

    @Override
    public void onShuffleChanged(boolean isShuffle) {
        // Any shuffle change reported through PlaylistListener closes this screen.
        finish();
    }

    /**
     * Fills every cached field from preference slots 1..5, syncs the checkboxes on the
     * pre-inflated pages, and then builds the pager. It must run after preferences is set and
     * after onCreate has inflated the five pages.
     */
    public void initPages() {
        try {
            // All five slots are cached at once because the toggle handlers flip these fields
            // instead of reading the checkbox state.
            firstLineText1 = preferences.getGenreAlbumsFirstLineText(1);
            firstLineText2 = preferences.getGenreAlbumsFirstLineText(2);
            firstLineText3 = preferences.getGenreAlbumsFirstLineText(3);
            firstLineText4 = preferences.getGenreAlbumsFirstLineText(4);
            firstLineText5 = preferences.getGenreAlbumsFirstLineText(5);

            secondLineText1 = preferences.getGenreAlbumsSecondLineText(1);
            secondLineText2 = preferences.getGenreAlbumsSecondLineText(2);
            secondLineText3 = preferences.getGenreAlbumsSecondLineText(3);
            secondLineText4 = preferences.getGenreAlbumsSecondLineText(4);
            secondLineText5 = preferences.getGenreAlbumsSecondLineText(5);

            thirdLineText1 = preferences.getGenreAlbumsThirdLineText(1);
            thirdLineText2 = preferences.getGenreAlbumsThirdLineText(2);
            thirdLineText3 = preferences.getGenreAlbumsThirdLineText(3);
            thirdLineText4 = preferences.getGenreAlbumsThirdLineText(4);
            thirdLineText5 = preferences.getGenreAlbumsThirdLineText(5);

            maxLines1 = preferences.getGenreAlbumsMaxLines(1);
            maxLines2 = preferences.getGenreAlbumsMaxLines(2);
            maxLines3 = preferences.getGenreAlbumsMaxLines(3);
            maxLines4 = preferences.getGenreAlbumsMaxLines(4);
            maxLines5 = preferences.getGenreAlbumsMaxLines(5);

            showIndexTab1 = preferences.isGenreAlbumsShowIndex(1);
            showIndexTab2 = preferences.isGenreAlbumsShowIndex(2);
            showIndexTab3 = preferences.isGenreAlbumsShowIndex(3);
            showIndexTab4 = preferences.isGenreAlbumsShowIndex(4);
            showIndexTab5 = preferences.isGenreAlbumsShowIndex(5);

            showImageTab1 = preferences.isGenreAlbumsShowImage(1);
            showImageTab2 = preferences.isGenreAlbumsShowImage(2);
            showImageTab3 = preferences.isGenreAlbumsShowImage(3);
            showImageTab4 = preferences.isGenreAlbumsShowImage(4);
            showImageTab5 = preferences.isGenreAlbumsShowImage(5);

            imageClickableTab1 = preferences.isGenreAlbumsImageClickable(1);
            imageClickableTab2 = preferences.isGenreAlbumsImageClickable(2);
            imageClickableTab3 = preferences.isGenreAlbumsImageClickable(3);
            imageClickableTab4 = preferences.isGenreAlbumsImageClickable(4);
            imageClickableTab5 = preferences.isGenreAlbumsImageClickable(5);

            extendedTitleTab1 = preferences.isGenreAlbumsExtendedTitle(1);
            extendedTitleTab2 = preferences.isGenreAlbumsExtendedTitle(2);
            extendedTitleTab3 = preferences.isGenreAlbumsExtendedTitle(3);
            extendedTitleTab4 = preferences.isGenreAlbumsExtendedTitle(4);
            extendedTitleTab5 = preferences.isGenreAlbumsExtendedTitle(5);

            ((CheckBox) settingsList1.findViewById(R.id.show_index_checkbox)).setChecked(showIndexTab1);
            ((CheckBox) settingsList2.findViewById(R.id.show_index_checkbox)).setChecked(showIndexTab2);
            ((CheckBox) settingsList3.findViewById(R.id.show_index_checkbox)).setChecked(showIndexTab3);
            ((CheckBox) settingsList4.findViewById(R.id.show_index_checkbox)).setChecked(showIndexTab4);
            ((CheckBox) settingsList5.findViewById(R.id.show_index_checkbox)).setChecked(showIndexTab5);

            ((CheckBox) settingsList2.findViewById(R.id.show_image_checkbox)).setChecked(showImageTab2);
            ((CheckBox) settingsList3.findViewById(R.id.show_image_checkbox)).setChecked(showImageTab3);

            ((CheckBox) settingsList2.findViewById(R.id.image_clickable_checkbox)).setChecked(imageClickableTab2);
            ((CheckBox) settingsList3.findViewById(R.id.image_clickable_checkbox)).setChecked(imageClickableTab3);

            ((CheckBox) settingsList2.findViewById(R.id.extended_title_checkbox)).setChecked(extendedTitleTab2);
            ((CheckBox) settingsList3.findViewById(R.id.extended_title_checkbox)).setChecked(extendedTitleTab3);
            ((CheckBox) settingsList4.findViewById(R.id.extended_title_checkbox)).setChecked(extendedTitleTab4);
            ((CheckBox) settingsList5.findViewById(R.id.extended_title_checkbox)).setChecked(extendedTitleTab5);
        } catch (Exception ignored) {
        }
        // The adapter is built outside the try, so the pager gets its pages even when a preference
        // read or checkbox lookup above threw. In that case, every assignment and checkbox sync
        // after the failing call was skipped. The checkboxes synced above are show-index on all
        // five pages, show-image and image-clickable on pages 1 and 2, and extended-title on pages
        // 1 to 4.
        pagerAdapter = new SettingsPagerAdapter(5, new String[]{
                getString(R.string.small_list),
                getString(R.string.medium_list),
                getString(R.string.large_list),
                getString(R.string.medium_grid),
                getString(R.string.large_grid), }
        );
        // Attaching the adapter makes the pager call instantiateItem for the pages it keeps around
        // it.
        viewPager.setAdapter(pagerAdapter);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageSelected(int position) {
                // Keeps the tab strip in step with swipes as well as with tabLayoutClicked, which
                // also lands here through setCurrentItem.
                updateTabHighlight();
            }
        });
        try {
            // A limit of 4 with five pages keeps every page attached wherever the pager is. The
            // checkbox lookups in the toggle handlers then always hit live views, and destroyItem
            // is not reached by ordinary swiping.
            viewPager.setOffscreenPageLimit(4);
        } catch (Exception ignored) {
        }
    }

    /**
     * Sets both system bar colors and a window background chosen by backgroundIndex. It takes an
     * Activity parameter but is only called here with this.
     */
    public void applyWindowStyle(Activity activity) {
        try {
            Window window = activity.getWindow();
            // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS must be set for the window to use the status and
            // navigation bar colors set on the next lines.
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(activity.getResources().getColor(R.color.topStatusBarColorMax));
            window.setNavigationBarColor(activity.getResources().getColor(R.color.bottomNavColorMax));
            // The bar colors are applied first, so a backgroundIndex outside 0..2 throws only here
            // and leaves the colors in place while the background stays unchanged.
            window.setBackgroundDrawableResource(backgroundDrawables[backgroundIndex]);
        } catch (Exception e) {
        }
    }

    /**
     * Toggles the extended-title option for the visible page. It flips the cached field rather
     * than reading the checkbox, saves the new value to the page's slot, then sets the checkbox to
     * match. A field that is out of step with the checkbox is therefore corrected on the next
     * click.
     */
    public void extendedTitleClicked(View v) {
        try {
            if (viewPager.getCurrentItem() == 0) {
                extendedTitleTab1 = !extendedTitleTab1;
                preferences.setGenreAlbumsExtendedTitle(1, extendedTitleTab1);
                ((CheckBox) settingsList1.findViewById(R.id.extended_title_checkbox)).setChecked(extendedTitleTab1);
            } else if (viewPager.getCurrentItem() == 1) {
                extendedTitleTab2 = !extendedTitleTab2;
                preferences.setGenreAlbumsExtendedTitle(2, extendedTitleTab2);
                ((CheckBox) settingsList2.findViewById(R.id.extended_title_checkbox)).setChecked(extendedTitleTab2);
            } else if (viewPager.getCurrentItem() == 2) {
                extendedTitleTab3 = !extendedTitleTab3;
                preferences.setGenreAlbumsExtendedTitle(3, extendedTitleTab3);
                ((CheckBox) settingsList3.findViewById(R.id.extended_title_checkbox)).setChecked(extendedTitleTab3);
            } else if (viewPager.getCurrentItem() == 3) {
                extendedTitleTab4 = !extendedTitleTab4;
                preferences.setGenreAlbumsExtendedTitle(4, extendedTitleTab4);
                ((CheckBox) settingsList4.findViewById(R.id.extended_title_checkbox)).setChecked(extendedTitleTab4);
            } else if (viewPager.getCurrentItem() == 4) {
                extendedTitleTab5 = !extendedTitleTab5;
                preferences.setGenreAlbumsExtendedTitle(5, extendedTitleTab5);
                ((CheckBox) settingsList5.findViewById(R.id.extended_title_checkbox)).setChecked(extendedTitleTab5);
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Repaints all five tab labels from the pager's current item. The selected tab gets the
     * selected text color and the z_view_bk21 background, and the other four get the normal color
     * and z_view_bk22. A current item outside 0..4 leaves every tab unchanged.
     */
    public void updateTabHighlight() {
        try {
            // Tabs are looked up on every call instead of being cached. A missing tab view throws
            // on first use, and the repaint stops there.
            TextView tab1 = findViewById(R.id.tab_item_1);
            TextView tab2 = findViewById(R.id.tab_item_2);
            TextView tab3 = findViewById(R.id.tab_item_3);
            TextView tab4 = findViewById(R.id.tab_item_4);
            TextView tab5 = findViewById(R.id.tab_item_5);

            if (viewPager.getCurrentItem() == 0) {
                tab1.setTextColor(getColor(R.color.tabLayoutSelectedTxtColor));
                tab2.setTextColor(getColor(R.color.tabLayoutTxtColor));
                tab3.setTextColor(getColor(R.color.tabLayoutTxtColor));
                tab4.setTextColor(getColor(R.color.tabLayoutTxtColor));
                tab5.setTextColor(getColor(R.color.tabLayoutTxtColor));

                tab1.setBackgroundResource(R.drawable.z_view_bk21);
                tab2.setBackgroundResource(R.drawable.z_view_bk22);
                tab3.setBackgroundResource(R.drawable.z_view_bk22);
                tab4.setBackgroundResource(R.drawable.z_view_bk22);
                tab5.setBackgroundResource(R.drawable.z_view_bk22);

                // Requests focus for the selected tab through its parent, so a scrolling parent
                // can bring it into view when the strip is wider than the screen.
                tab1.getParent().requestChildFocus(tab1, tab1);
            } else if (viewPager.getCurrentItem() == 1) {
                tab2.setTextColor(getColor(R.color.tabLayoutSelectedTxtColor));
                tab1.setTextColor(getColor(R.color.tabLayoutTxtColor));
                tab3.setTextColor(getColor(R.color.tabLayoutTxtColor));
                tab4.setTextColor(getColor(R.color.tabLayoutTxtColor));
                tab5.setTextColor(getColor(R.color.tabLayoutTxtColor));

                tab2.setBackgroundResource(R.drawable.z_view_bk21);
                tab1.setBackgroundResource(R.drawable.z_view_bk22);
                tab3.setBackgroundResource(R.drawable.z_view_bk22);
                tab4.setBackgroundResource(R.drawable.z_view_bk22);
                tab5.setBackgroundResource(R.drawable.z_view_bk22);

                tab2.getParent().requestChildFocus(tab2, tab2);
            } else if (viewPager.getCurrentItem() == 2) {
                tab3.setTextColor(getColor(R.color.tabLayoutSelectedTxtColor));
                tab1.setTextColor(getColor(R.color.tabLayoutTxtColor));
                tab2.setTextColor(getColor(R.color.tabLayoutTxtColor));
                tab4.setTextColor(getColor(R.color.tabLayoutTxtColor));
                tab5.setTextColor(getColor(R.color.tabLayoutTxtColor));

                tab3.setBackgroundResource(R.drawable.z_view_bk21);
                tab1.setBackgroundResource(R.drawable.z_view_bk22);
                tab2.setBackgroundResource(R.drawable.z_view_bk22);
                tab4.setBackgroundResource(R.drawable.z_view_bk22);
                tab5.setBackgroundResource(R.drawable.z_view_bk22);

                tab3.getParent().requestChildFocus(tab3, tab3);
            } else if (viewPager.getCurrentItem() == 3) {
                tab4.setTextColor(getColor(R.color.tabLayoutSelectedTxtColor));
                tab1.setTextColor(getColor(R.color.tabLayoutTxtColor));
                tab2.setTextColor(getColor(R.color.tabLayoutTxtColor));
                tab3.setTextColor(getColor(R.color.tabLayoutTxtColor));
                tab5.setTextColor(getColor(R.color.tabLayoutTxtColor));

                tab4.setBackgroundResource(R.drawable.z_view_bk21);
                tab1.setBackgroundResource(R.drawable.z_view_bk22);
                tab2.setBackgroundResource(R.drawable.z_view_bk22);
                tab3.setBackgroundResource(R.drawable.z_view_bk22);
                tab5.setBackgroundResource(R.drawable.z_view_bk22);

                tab4.getParent().requestChildFocus(tab4, tab4);
            } else if (viewPager.getCurrentItem() == 4) {
                tab5.setTextColor(getColor(R.color.tabLayoutSelectedTxtColor));
                tab1.setTextColor(getColor(R.color.tabLayoutTxtColor));
                tab2.setTextColor(getColor(R.color.tabLayoutTxtColor));
                tab3.setTextColor(getColor(R.color.tabLayoutTxtColor));
                tab4.setTextColor(getColor(R.color.tabLayoutTxtColor));

                tab5.setBackgroundResource(R.drawable.z_view_bk21);
                tab1.setBackgroundResource(R.drawable.z_view_bk22);
                tab2.setBackgroundResource(R.drawable.z_view_bk22);
                tab3.setBackgroundResource(R.drawable.z_view_bk22);
                tab4.setBackgroundResource(R.drawable.z_view_bk22);

                tab5.getParent().requestChildFocus(tab5, tab5);
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Opens a dialog offering the only first-line choice handled here, "album". A stored value
     * other than "album" opens with nothing checked.
     */
    public void firstLineTextClicked(View v) {
        try {
            LinearLayout dialogLayout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.chooser_albums_list_first_line_text, null);
            RadioGroup radioGroup = dialogLayout.findViewById(R.id.radio_group);

            // The button is checked before the listener is attached, so preselecting the stored
            // value does not trigger a write back to preferences.
            if (getFirstLineText().equals("album")) {
                ((RadioButton) radioGroup.getChildAt(0)).setChecked(true);
            }
            // Each change is saved as soon as it is checked. No save is done when the dialog
            // closes.
            radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    if (checkedId == R.id.album) {
                        try {
                            setFirstLineText("album");
                        } catch (Exception e) {
                        }
                    }
                }
            });

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setView(dialogLayout);
            // Only the OK button closes the dialog, and all it does is close it, because the
            // choice has already been stored by the listener.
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
     * Same flip, save and sync sequence as extendedTitleClicked, applied to the image-clickable
     * option of the visible page.
     */
    public void imageClickableClicked(View v) {
        try {
            if (viewPager.getCurrentItem() == 0) {
                imageClickableTab1 = !imageClickableTab1;
                preferences.setGenreAlbumsImageClickable(1, imageClickableTab1);
                ((CheckBox) settingsList1.findViewById(R.id.image_clickable_checkbox)).setChecked(imageClickableTab1);
            } else if (viewPager.getCurrentItem() == 1) {
                imageClickableTab2 = !imageClickableTab2;
                preferences.setGenreAlbumsImageClickable(2, imageClickableTab2);
                ((CheckBox) settingsList2.findViewById(R.id.image_clickable_checkbox)).setChecked(imageClickableTab2);
            } else if (viewPager.getCurrentItem() == 2) {
                imageClickableTab3 = !imageClickableTab3;
                preferences.setGenreAlbumsImageClickable(3, imageClickableTab3);
                ((CheckBox) settingsList3.findViewById(R.id.image_clickable_checkbox)).setChecked(imageClickableTab3);
            } else if (viewPager.getCurrentItem() == 3) {
                imageClickableTab4 = !imageClickableTab4;
                preferences.setGenreAlbumsImageClickable(4, imageClickableTab4);
                ((CheckBox) settingsList4.findViewById(R.id.image_clickable_checkbox)).setChecked(imageClickableTab4);
            } else if (viewPager.getCurrentItem() == 4) {
                imageClickableTab5 = !imageClickableTab5;
                preferences.setGenreAlbumsImageClickable(5, imageClickableTab5);
                ((CheckBox) settingsList5.findViewById(R.id.image_clickable_checkbox)).setChecked(imageClickableTab5);
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * No-op, present to satisfy PlaylistListener.
     */
    @Override
    public void onRepeatChanged(boolean isRepeat) {
    }

    /**
     * Like onRepeatChanged, a loop change leaves the screen open. Only shuffle changes finish it.
     */
    @Override
    public void onLoopChanged(boolean isLoop) {
    }

    /**
     * Opens a one-, two- or three-line chooser whose available options depend on the page. The
     * group's children come in pairs with the button at the even index, so button n sits at child
     * (n - 1) * 2.
     */
    public void maxLinesClicked(View v) {
        try {
            LinearLayout dialogLayout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.chooser_max_lines_three, null);
            RadioGroup radioGroup = dialogLayout.findViewById(R.id.radio_group);
            try {
                // Children 2 and 3 hold the "two" option and children 4 and 5 hold the "three"
                // option. Page 0 (small list) offers only one line, page 2 (large list) offers all
                // three, and pages 1, 3 and 4 offer one or two.
                radioGroup.getChildAt(2).setVisibility(viewPager.getCurrentItem() == 0 ? View.GONE : View.VISIBLE);
                radioGroup.getChildAt(3).setVisibility(viewPager.getCurrentItem() == 0 ? View.GONE : View.VISIBLE);
                radioGroup.getChildAt(4).setVisibility(viewPager.getCurrentItem() == 2 ? View.VISIBLE : View.GONE);
                radioGroup.getChildAt(5).setVisibility(viewPager.getCurrentItem() == 2 ? View.VISIBLE : View.GONE);
            } catch (Exception e) {
            }
            // For example, a stored value of 3 checks child (3 - 1) * 2 = 4. A value whose index
            // falls outside the group makes getChildAt return null, and the exception leaves
            // nothing checked. This happens before the listener is attached, so it does not
            // trigger a write.
            try {
                // Radio buttons sit at even child indices of the group
                ((RadioButton) radioGroup.getChildAt((getMaxLines() - 1) * 2)).setChecked(true);
            } catch (Exception e) {
            }
            // Maps button ids to setMaxLines values. An id other than one, two or three is
            // ignored.
            radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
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

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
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
     * Sort changes do not affect this screen, so the callback is empty.
     */
    @Override
    public void onSortChanged(String text) {
    }

    /**
     * Refreshes the notification the same way as backButtonClicked, then lets the default back
     * handling close the activity. A missing service is ignored.
     */
    @Override
    public void onBackPressed() {
        try {
            mainService.refreshNotification();
        } catch (Exception ignored) {
        }
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Runs before super.onCreate and setContentView so the theme, locale, font and text size
        // set through MediaUtils are in place when the layout inflates. If any read throws, the
        // rest of the block is skipped and the activity continues with defaults.
        try {
            sharedPreferences = getApplicationContext().getSharedPreferences("my_settings", MODE_PRIVATE);

            language = sharedPreferences.getString("language", "system");
            // Each applied value starts equal to its current value, so the first applyPreferences
            // call from onResume finds no difference and does not recreate.
            appliedLanguage = language;

            appFont = sharedPreferences.getInt("app_font", 0);
            appliedAppFont = appFont;

            appTextSize = sharedPreferences.getInt("app_text_size", 100);
            appliedAppTextSize = appTextSize;

            theme = sharedPreferences.getInt("theme", 0);
            appliedTheme = theme;

            themeColorLight = sharedPreferences.getInt("theme_color_light", 0);
            appliedThemeColorLight = themeColorLight;

            themeColorDark = sharedPreferences.getInt("theme_color_dark", 0);
            appliedThemeColorDark = themeColorDark;

            dayStartTime = sharedPreferences.getFloat("day_start_time", 8f);
            appliedDayStartTime = dayStartTime;

            dayEndTime = sharedPreferences.getFloat("day_end_time", 20f);
            appliedDayEndTime = dayEndTime;

            amoled = sharedPreferences.getBoolean("use_amoled_in_day_night_mode", false);
            appliedAmoled = amoled;

            // The returned index later picks the window background in applyWindowStyle.
            backgroundIndex = MediaUtils.applyAutoTheme(
                    this,
                    theme,
                    dayStartTime,
                    dayEndTime,
                    themeColorLight,
                    themeColorDark,
                    amoled
            );

            MediaUtils.setAppLocale(ActivitySettingsListsGenreAlbums.this, language);

            MediaUtils.applyFontStyle(ActivitySettingsListsGenreAlbums.this, appFont);

            MediaUtils.applyTextSizeStyle(ActivitySettingsListsGenreAlbums.this, appTextSize);
        } catch (Exception e) {
        }

        super.onCreate(savedInstanceState);
        // The layout provides the pager, the header and the tab_item_1..5 views used by
        // updateTabHighlight and tabLayoutClicked.
        setContentView(R.layout.activity_settings_lists_genre_albums);

        rootLayout = findViewById(R.id.root);
        headerLayout = findViewById(R.id.header);

        inflater = LayoutInflater.from(this);

        // Pages are inflated with no parent so the adapter can attach them to the pager. Their
        // checkboxes stay unsynced until initPages runs.
        settingsList1 = (LinearLayout) inflater.inflate(R.layout.layout_settings_list1, null);
        settingsList2 = (LinearLayout) inflater.inflate(R.layout.layout_settings_list2, null);
        settingsList3 = (LinearLayout) inflater.inflate(R.layout.layout_settings_list3, null);
        settingsList4 = (LinearLayout) inflater.inflate(R.layout.layout_settings_list4, null);
        settingsList5 = (LinearLayout) inflater.inflate(R.layout.layout_settings_list5, null);

        // The pager has no adapter until initPages runs from the MainService connection, so it is
        // empty until then.
        viewPager = findViewById(R.id.viewpager);
    }

    @Override
    public void onDestroy() {
        // The listener is removed before unbinding, so the service no longer calls into this
        // instance. The preferences connection is unbound on its own below, even when the main
        // service is not bound. If removeListener throws, the main unbind after it is skipped.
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
     * setIntent makes getIntent return the newest intent rather than the one that first created
     * the activity.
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
     * When the main service is not bound, this starts the whole bind chain again, beginning with
     * PreferencesService. The check uses mainServiceBound, so the chain also restarts when only
     * PreferencesService had connected.
     */
    @Override
    public void onResume() {
        try {
            if (!mainServiceBound) {
                preferencesServiceIntent = new Intent(this, PreferencesService.class);
                startForegroundService(preferencesServiceIntent);
                // Binding is asynchronous, so the connection callbacks, and with them initPages,
                // run after this method returns.
                bindService(preferencesServiceIntent, preferencesServiceConnection, Context.BIND_AUTO_CREATE);
            }
        } catch (Exception e) {
        }

        // Runs before super.onResume and before the bind callbacks, so a changed theme or locale
        // triggers recreate before the pages are built.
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
     * Opens the second-line chooser. The options "artist", "composer" and "album-artist" sit at
     * children 0, 2 and 4, and the stored value is preselected before the listener is attached.
     */
    public void secondLineTextClicked(View v) {
        try {
            LinearLayout dialogLayout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.chooser_albums_list_second_line_text, null);
            RadioGroup radioGroup = dialogLayout.findViewById(R.id.radio_group);
            if (getSecondLineText().equals("artist")) {
                ((RadioButton) radioGroup.getChildAt(0)).setChecked(true);
            } else if (getSecondLineText().equals("composer")) {
                ((RadioButton) radioGroup.getChildAt(2)).setChecked(true);
            } else if (getSecondLineText().equals("album-artist")) {
                ((RadioButton) radioGroup.getChildAt(4)).setChecked(true);
            }
            radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    try {
                        // Each id maps to the same string that the preselection above compares
                        // against, so a stored choice reopens checked.
                        if (checkedId == R.id.artist) {
                            setSecondLineText("artist");
                        } else if (checkedId == R.id.composer) {
                            setSecondLineText("composer");
                        } else if (checkedId == R.id.album_artist) {
                            setSecondLineText("album-artist");
                        }
                    } catch (Exception e) {
                    }
                }
            });

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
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
     * Flips, saves and syncs the show-image option for the visible page, in the same order as the
     * other toggle handlers.
     */
    public void showImageClicked(View v) {
        try {
            if (viewPager.getCurrentItem() == 0) {
                showImageTab1 = !showImageTab1;
                preferences.setGenreAlbumsShowImage(1, showImageTab1);
                ((CheckBox) settingsList1.findViewById(R.id.show_image_checkbox)).setChecked(showImageTab1);
            } else if (viewPager.getCurrentItem() == 1) {
                showImageTab2 = !showImageTab2;
                preferences.setGenreAlbumsShowImage(2, showImageTab2);
                ((CheckBox) settingsList2.findViewById(R.id.show_image_checkbox)).setChecked(showImageTab2);
            } else if (viewPager.getCurrentItem() == 2) {
                showImageTab3 = !showImageTab3;
                preferences.setGenreAlbumsShowImage(3, showImageTab3);
                ((CheckBox) settingsList3.findViewById(R.id.show_image_checkbox)).setChecked(showImageTab3);
            } else if (viewPager.getCurrentItem() == 3) {
                showImageTab4 = !showImageTab4;
                preferences.setGenreAlbumsShowImage(4, showImageTab4);
                ((CheckBox) settingsList4.findViewById(R.id.show_image_checkbox)).setChecked(showImageTab4);
            } else if (viewPager.getCurrentItem() == 4) {
                showImageTab5 = !showImageTab5;
                preferences.setGenreAlbumsShowImage(5, showImageTab5);
                ((CheckBox) settingsList5.findViewById(R.id.show_image_checkbox)).setChecked(showImageTab5);
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Toggles show-index for the visible page. All five pages have this checkbox synced in
     * initPages.
     */
    public void showIndexClicked(View v) {
        try {
            if (viewPager.getCurrentItem() == 0) {
                showIndexTab1 = !showIndexTab1;
                preferences.setGenreAlbumsShowIndex(1, showIndexTab1);
                ((CheckBox) settingsList1.findViewById(R.id.show_index_checkbox)).setChecked(showIndexTab1);
            } else if (viewPager.getCurrentItem() == 1) {
                showIndexTab2 = !showIndexTab2;
                preferences.setGenreAlbumsShowIndex(2, showIndexTab2);
                ((CheckBox) settingsList2.findViewById(R.id.show_index_checkbox)).setChecked(showIndexTab2);
            } else if (viewPager.getCurrentItem() == 2) {
                showIndexTab3 = !showIndexTab3;
                preferences.setGenreAlbumsShowIndex(3, showIndexTab3);
                ((CheckBox) settingsList3.findViewById(R.id.show_index_checkbox)).setChecked(showIndexTab3);
            } else if (viewPager.getCurrentItem() == 3) {
                showIndexTab4 = !showIndexTab4;
                preferences.setGenreAlbumsShowIndex(4, showIndexTab4);
                ((CheckBox) settingsList4.findViewById(R.id.show_index_checkbox)).setChecked(showIndexTab4);
            } else if (viewPager.getCurrentItem() == 4) {
                showIndexTab5 = !showIndexTab5;
                preferences.setGenreAlbumsShowIndex(5, showIndexTab5);
                ((CheckBox) settingsList5.findViewById(R.id.show_index_checkbox)).setChecked(showIndexTab5);
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Maps the clicked tab view to its page. setCurrentItem then reaches onPageSelected and
     * updateTabHighlight whenever the page actually changes. A view with an id other than
     * tab_item_1..5 does nothing.
     */
    public void tabLayoutClicked(View v) {
        try {
            if (v.getId() == R.id.tab_item_1) {
                viewPager.setCurrentItem(0);
            } else if (v.getId() == R.id.tab_item_2) {
                viewPager.setCurrentItem(1);
            } else if (v.getId() == R.id.tab_item_3) {
                viewPager.setCurrentItem(2);
            } else if (v.getId() == R.id.tab_item_4) {
                viewPager.setCurrentItem(3);
            } else if (v.getId() == R.id.tab_item_5) {
                viewPager.setCurrentItem(4);
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Opens the third-line chooser with seven keys at children 0, 2, ... 12. For example, a stored
     * "tracks_genre" checks child 10. The stored key is preselected before the listener is
     * attached so preselection saves nothing.
     */
    public void thirdLineTextClicked(View v) {
        try {
            LinearLayout dialogLayout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.chooser_albums_list_third_line_text, null);
            RadioGroup radioGroup = dialogLayout.findViewById(R.id.radio_group);
            if (getThirdLineText().equals("year")) {
                ((RadioButton) radioGroup.getChildAt(0)).setChecked(true);
            } else if (getThirdLineText().equals("year_tracks")) {
                ((RadioButton) radioGroup.getChildAt(2)).setChecked(true);
            } else if (getThirdLineText().equals("year_tracks_duration")) {
                ((RadioButton) radioGroup.getChildAt(4)).setChecked(true);
            } else if (getThirdLineText().equals("year_genre")) {
                ((RadioButton) radioGroup.getChildAt(6)).setChecked(true);
            } else if (getThirdLineText().equals("tracks")) {
                ((RadioButton) radioGroup.getChildAt(8)).setChecked(true);
            } else if (getThirdLineText().equals("tracks_genre")) {
                ((RadioButton) radioGroup.getChildAt(10)).setChecked(true);
            } else if (getThirdLineText().equals("genre")) {
                ((RadioButton) radioGroup.getChildAt(12)).setChecked(true);
            }
            radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    try {
                        // Each radio id is saved as the identical key string that the preselection
                        // above looks for.
                        if (checkedId == R.id.year) {
                            setThirdLineText("year");
                        } else if (checkedId == R.id.year_tracks) {
                            setThirdLineText("year_tracks");
                        } else if (checkedId == R.id.year_tracks_duration) {
                            setThirdLineText("year_tracks_duration");
                        } else if (checkedId == R.id.year_genre) {
                            setThirdLineText("year_genre");
                        } else if (checkedId == R.id.tracks) {
                            setThirdLineText("tracks");
                        } else if (checkedId == R.id.tracks_genre) {
                            setThirdLineText("tracks_genre");
                        } else if (checkedId == R.id.genre) {
                            setThirdLineText("genre");
                        }
                    } catch (Exception e) {
                    }
                }
            });

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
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
     * Serves the activity's five pre-inflated page views instead of creating views. Each page
     * object is the view itself, which isViewFromObject checks by identity.
     */
    public class SettingsPagerAdapter extends PagerAdapter {
        int pageCount;
        String[] titles;

        /**
         * The count and titles come from initPages, which passes five titles in page order.
         */
        public SettingsPagerAdapter(int pageCount, String[] titles) {
            this.pageCount = pageCount;
            this.titles = titles;
        }

        @Override
        public int getCount() {
            return pageCount;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Returns the same view instance every time a position is instantiated. This works
            // because destroyItem removes it from the pager first, and a view that already has a
            // parent cannot be added again.
            View view = getPageView(position);
            ((ViewPager) container).addView(view, 0);
            return view;
        }

        /**
         * Detaches the page without discarding it, so a later instantiateItem can add the same
         * view back with its checkbox state intact.
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            ((ViewPager) container).removeView((View) object);
        }

        /**
         * Positions 0..4 map to settingsList1..5.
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
            } else if (position == 4) {
                return settingsList5;
            }
            // Only positions beyond the five pages reach here. getCount limits the pager to five,
            // so instantiateItem does not normally see a null.
            return null;
        }
    }
}
