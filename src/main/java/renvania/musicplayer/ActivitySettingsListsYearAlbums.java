/*
 * Settings screen with five pager tabs, each holding the display options of one year-albums list
 * layout; every option change is written at once through PreferencesService under the tab's
 * 1-based number. onResume binds PreferencesService, and that connection starts and binds
 * MainService. The MainService connection then loads all stored options into per-tab fields, syncs
 * the checkboxes, attaches the pager adapter and opens the tab MainService reports, so the views
 * are built only after the preferences connection has been handled. Toggle handlers flip a per-tab
 * field, persist it and update the checkbox, while the line-text and max-lines handlers open a
 * radio dialog that saves on every selection. Appearance settings are read from SharedPreferences
 * in onCreate and checked again on each resume, and the activity is recreated when any of them has
 * changed.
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
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.model.PlaylistListener;
import power.amp.musicplayer.pi.audioplayer.R;
import app.ui.BaseActivity;
import app.ui.MediaUtils;

/**
 * The activity also registers as a PlaylistListener with MainService; of those callbacks, only a
 * shuffle change has an effect here, and it closes the screen.
 */
public class ActivitySettingsListsYearAlbums extends BaseActivity implements PlaylistListener {

    /**
     * Serves the five prebuilt tab layouts as pages. Nothing is inflated here: each position maps
     * to one view held by the activity, so the same view object comes back whenever a position is
     * instantiated.
     */
    public class SettingsPagerAdapter extends PagerAdapter {

        String titles[];
        /**
         * Number of pages the pager shows. initViews passes 5, which matches the five positions
         * getPageView handles.
         */
        int pageCount;

        public SettingsPagerAdapter(int pageCount, String titles[]) {
            super();
            this.pageCount = pageCount;
            this.titles = titles;
        }

        @Override
        public int getCount() {
            return pageCount;
        }

        @Override
        public boolean isViewFromObject(@NonNull View arg0, @NonNull Object arg1) {
            // An identity check is enough because instantiateItem returns the page view itself as
            // its key object.
            return arg0 == (arg1);
        }

        @Override
        @NonNull
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            // The page view is attached to the pager and then returned, so the view also serves as
            // the key object that isViewFromObject compares against.
            View view = getPageView(position);
            ((ViewPager) container).addView(view, 0);
            return view;
        }

        /**
         * Only detaches the view. The activity keeps its reference, so a later instantiateItem for
         * the same position re-adds the same view with its checkbox state intact.
         */
        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            ((ViewPager) container).removeView((View) object);
        }

        /**
         * Maps pager positions 0 to 4 onto the five tab layouts, and any other position yields
         * null. Example: position 2 returns settingsLayoutTab3, whose settings are stored under
         * tab number 3.
         */
        public View getPageView(int position) {
            View resultView = null;
            if (position ==0) {
                resultView = settingsLayoutTab1;
            } else if (position ==1) {
                resultView = settingsLayoutTab2;
            } else if (position ==2) {
                resultView = settingsLayoutTab3;
            } else if (position ==3) {
                resultView = settingsLayoutTab4;
            } else if (position ==4) {
                resultView = settingsLayoutTab5;
            }
            return resultView;
        }
    }

    /**
     * Assigned when the MainService connection arrives and null until then, which is why the calls
     * made on it here sit inside try blocks.
     */
    MainService mainService;
    /**
     * The bound flags follow the connection callbacks. mainServiceBound also gates rebinding in
     * onResume and removing the listener in onDestroy.
     */
    boolean mainServiceBound = false;
    Intent mainServiceIntent;
    /**
     * Every per-tab option is read from and written to this service: initViews, the get methods,
     * the setters and the toggles all go through it. It is assigned before MainService is even
     * bound.
     */
    PreferencesService preferencesService;
    boolean preferencesServiceBound = false;
    Intent preferencesServiceIntent;

    /**
     * Per-tab caches of the stored options, where suffix N matches tab number N and pager position
     * N-1. The setters and toggles keep them in step with what they write, while the get methods
     * read from PreferencesService instead.
     */
    int maxLinesTab1, maxLinesTab2, maxLinesTab3, maxLinesTab4, maxLinesTab5;
    /**
     * The line-text fields hold stored keys such as "album", "artist" or "year_tracks", chosen in
     * the radio dialogs below.
     */
    String language, lastLanguage, firstLineTab1, secondLineTab1, thirdLineTab1, firstLineTab2, secondLineTab2, thirdLineTab2, firstLineTab3, secondLineTab3, thirdLineTab3, firstLineTab4, secondLineTab4, thirdLineTab4, firstLineTab5, secondLineTab5, thirdLineTab5;
    boolean showIndexTab1, showIndexTab2, showIndexTab3, showIndexTab4, showIndexTab5;
    boolean showImageTab1, showImageTab2, showImageTab3, showImageTab4, showImageTab5;
    boolean imageClickableTab1, imageClickableTab2, imageClickableTab3, imageClickableTab4, imageClickableTab5;
    boolean extendedTitleTab1, extendedTitleTab2, extendedTitleTab3, extendedTitleTab4, extendedTitleTab5;

    /**
     * Opened as "my_settings" in onCreate and read again by reloadThemeSettings. Only appearance
     * settings come from it here; the list options go through PreferencesService.
     */
    SharedPreferences sharedPreferences;

    /**
     * Each appearance value has a last-prefixed twin holding what the current instance was built
     * with. reloadThemeSettings compares each pair to decide whether to recreate.
     */
    int theme = 0, lastTheme = 0, lastAppFont, appFont, lastAppTextSize, appTextSize, windowBackgroundIndex = 0, themeColorLight = 0, lastThemeColorLight = 0, themeColorDark = 0, lastThemeColorDark = 0;
    float dayStartTime, lastDayStartTime, dayEndTime, lastDayEndTime;
    boolean amoledInDayNight, lastAmoledInDayNight;

    /**
     * windowBackgroundIndex, returned by MediaUtils.applyAutoTheme in onCreate, picks one of these
     * three drawables in applyWindowTheme. An index outside 0 to 2 throws, and the window
     * background is then left unchanged.
     */
    int[] backgroundResIds = {R.drawable.z_bk_1, R.drawable.z_bk_2, R.drawable.z_bk_3};

    LinearLayout rootLayout;
    ViewPager viewPager;
    LinearLayout headerLayout;
    /**
     * Inflated once in onCreate and kept for the activity's life; the pager adapter and every
     * click handler reach the tab views through these fields.
     */
    LinearLayout settingsLayoutTab1, settingsLayoutTab2,settingsLayoutTab3, settingsLayoutTab4, settingsLayoutTab5;
    LayoutInflater layoutInflater;
    SettingsPagerAdapter pagerAdapter;

    /**
     * Reads the appearance settings again on each onResume and reapplies the window colors. Keys
     * and defaults match onCreate, so on the first resume every value still equals its twin unless
     * the stored preferences changed in between. Example: another screen switches theme from 0 to
     * 1; on return theme is 1 and lastTheme is 0, so the activity is recreated with the new theme.
     */
    public void reloadThemeSettings() {
        try {
            theme = sharedPreferences.getInt("theme", 0);
            themeColorLight = sharedPreferences.getInt("theme_color_light", 0);
            themeColorDark = sharedPreferences.getInt("theme_color_dark", 0);
            language = sharedPreferences.getString("language", "system");
            appFont = sharedPreferences.getInt("app_font", 0);
            appTextSize = sharedPreferences.getInt("app_text_size", 100);
            dayStartTime = sharedPreferences.getFloat("day_start_time", 8.0f);
            dayEndTime = sharedPreferences.getFloat("day_end_time", 20.0f);
            amoledInDayNight = sharedPreferences.getBoolean("use_amoled_in_day_night_mode", false);
            applyWindowTheme(this);
            // Recreate when any appearance setting changed since it was last applied
            if ((lastTheme != theme) || (lastThemeColorLight != themeColorLight) || (lastAppFont != appFont) || (!lastLanguage.equals(language)) || (lastThemeColorDark != themeColorDark) || (lastDayStartTime != dayStartTime) || (lastAppTextSize != appTextSize) || (lastDayEndTime != dayEndTime) || (lastAmoledInDayNight != amoledInDayNight)) {
                // The recorded values are brought up to date before recreate is requested, and the
                // recreated instance reads all of them again in onCreate.
                lastTheme = theme;
                lastThemeColorLight = themeColorLight;
                lastThemeColorDark = themeColorDark;
                lastDayStartTime = dayStartTime;
                lastDayEndTime = dayEndTime;
                lastAmoledInDayNight = amoledInDayNight;
                lastAppFont = appFont;
                lastLanguage = language;
                lastAppTextSize = appTextSize;
                recreate();
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * The target tab comes from the pager's current page, not from an argument. Positions 0 to 4
     * write both the cache field and the stored value for tabs 1 to 5, and any other position does
     * nothing. Failures, such as PreferencesService not yet being assigned, are swallowed.
     */
    public void setFirstLine (String firstLine) {
        try {
            if (viewPager.getCurrentItem()==0) {
                firstLineTab1 = firstLine;
                preferencesService.setYearAlbumsFirstLineText(1, firstLine);
            } else if (viewPager.getCurrentItem()==1) {
                firstLineTab2 = firstLine;
                preferencesService.setYearAlbumsFirstLineText(2, firstLine);
            } else if (viewPager.getCurrentItem()==2) {
                firstLineTab3 = firstLine;
                preferencesService.setYearAlbumsFirstLineText(3, firstLine);
            } else if (viewPager.getCurrentItem()==3) {
                firstLineTab4 = firstLine;
                preferencesService.setYearAlbumsFirstLineText(4, firstLine);
            } else if (viewPager.getCurrentItem()==4) {
                firstLineTab5 = firstLine;
                preferencesService.setYearAlbumsFirstLineText(5, firstLine);
            }
        } catch (Exception ignored) {
        }
    }
    
    /**
     * Uses the same page-to-tab routing as setFirstLine, with values 1 to 3 coming from the
     * max-lines dialog. Example: on page 2, choosing three stores 3 for tab 3 and sets
     * maxLinesTab3.
     */
    public void setMaxLines (int maxLines) {
        try {
            if (viewPager.getCurrentItem()==0) {
                maxLinesTab1 = maxLines;
                preferencesService.setYearAlbumsMaxLines(1, maxLines);
            } else if (viewPager.getCurrentItem()==1) {
                maxLinesTab2 = maxLines;
                preferencesService.setYearAlbumsMaxLines(2, maxLines);
            } else if (viewPager.getCurrentItem()==2) {
                maxLinesTab3 = maxLines;
                preferencesService.setYearAlbumsMaxLines(3, maxLines);
            } else if (viewPager.getCurrentItem()==3) {
                maxLinesTab4 = maxLines;
                preferencesService.setYearAlbumsMaxLines(4, maxLines);
            } else if (viewPager.getCurrentItem()==4) {
                maxLinesTab5 = maxLines;
                preferencesService.setYearAlbumsMaxLines(5, maxLines);
            }
        } catch (Exception ignored) {
        }
    }
    
    /**
     * Uses the same current-page routing as setFirstLine and stores one of "artist", "composer" or
     * "album-artist" from the second-line dialog.
     */
    public void setSecondLine (String secondLine) {
        try {
            if (viewPager.getCurrentItem()==0) {
                secondLineTab1 = secondLine;
                preferencesService.setYearAlbumsSecondLineText(1, secondLine);
            } else if (viewPager.getCurrentItem()==1) {
                secondLineTab2 = secondLine;
                preferencesService.setYearAlbumsSecondLineText(2, secondLine);
            } else if (viewPager.getCurrentItem()==2) {
                secondLineTab3 = secondLine;
                preferencesService.setYearAlbumsSecondLineText(3, secondLine);
            } else if (viewPager.getCurrentItem()==3) {
                secondLineTab4 = secondLine;
                preferencesService.setYearAlbumsSecondLineText(4, secondLine);
            } else if (viewPager.getCurrentItem()==4) {
                secondLineTab5 = secondLine;
                preferencesService.setYearAlbumsSecondLineText(5, secondLine);
            }
        } catch (Exception ignored) {
        }
    }
    
    /**
     * Uses the same routing again and stores one of the seven third-line keys offered by
     * thirdLineTextClicked.
     */
    public void setThirdLine (String thirdLine) {
        try {
            if (viewPager.getCurrentItem()==0) {
                thirdLineTab1 = thirdLine;
                preferencesService.setYearAlbumsThirdLineText(1, thirdLine);
            } else if (viewPager.getCurrentItem()==1) {
                thirdLineTab2 = thirdLine;
                preferencesService.setYearAlbumsThirdLineText(2, thirdLine);
            } else if (viewPager.getCurrentItem()==2) {
                thirdLineTab3 = thirdLine;
                preferencesService.setYearAlbumsThirdLineText(3, thirdLine);
            } else if (viewPager.getCurrentItem()==3) {
                thirdLineTab4 = thirdLine;
                preferencesService.setYearAlbumsThirdLineText(4, thirdLine);
            } else if (viewPager.getCurrentItem()==4) {
                thirdLineTab5 = thirdLine;
                preferencesService.setYearAlbumsThirdLineText(5, thirdLine);
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Reads the stored value for the current page's tab directly from PreferencesService rather
     * than from the cache field. It returns an empty string when the page is outside 0 to 4. There
     * is no try here, so a failure reaches the caller; each dialog handler that calls it does so
     * inside its own try.
     */
    public String getFirstLine () {
        String firstLine = "";
        if (viewPager.getCurrentItem()==0) {
            firstLine = preferencesService.getYearAlbumsFirstLineText(1);
        } else if (viewPager.getCurrentItem()==1) {
            firstLine = preferencesService.getYearAlbumsFirstLineText(2);
        } else if (viewPager.getCurrentItem()==2) {
            firstLine = preferencesService.getYearAlbumsFirstLineText(3);
        } else if (viewPager.getCurrentItem()==3) {
            firstLine = preferencesService.getYearAlbumsFirstLineText(4);
        } else if (viewPager.getCurrentItem()==4) {
            firstLine = preferencesService.getYearAlbumsFirstLineText(5);
        }
        return firstLine;
    }

    /**
     * Returns 0 when the current page is outside 0 to 4. maxLinesClicked turns that 0 into a
     * negative child index, so no radio button is preselected.
     */
    public int getMaxLines () {
        int maxLines = 0;
        if (viewPager.getCurrentItem()==0) {
            maxLines = preferencesService.getYearAlbumsMaxLines(1);
        } else if (viewPager.getCurrentItem()==1) {
            maxLines = preferencesService.getYearAlbumsMaxLines(2);
        } else if (viewPager.getCurrentItem()==2) {
            maxLines = preferencesService.getYearAlbumsMaxLines(3);
        } else if (viewPager.getCurrentItem()==3) {
            maxLines = preferencesService.getYearAlbumsMaxLines(4);
        } else if (viewPager.getCurrentItem()==4) {
            maxLines = preferencesService.getYearAlbumsMaxLines(5);
        }
        return maxLines;
    }

    /**
     * Uses the same routing as getFirstLine; the result decides which option secondLineTextClicked
     * preselects.
     */
    public String getSecondLine () {
        String secondLine = "";
        if (viewPager.getCurrentItem()==0) {
            secondLine = preferencesService.getYearAlbumsSecondLineText(1);
        } else if (viewPager.getCurrentItem()==1) {
            secondLine = preferencesService.getYearAlbumsSecondLineText(2);
        } else if (viewPager.getCurrentItem()==2) {
            secondLine = preferencesService.getYearAlbumsSecondLineText(3);
        } else if (viewPager.getCurrentItem()==3) {
            secondLine = preferencesService.getYearAlbumsSecondLineText(4);
        } else if (viewPager.getCurrentItem()==4) {
            secondLine = preferencesService.getYearAlbumsSecondLineText(5);
        }
        return secondLine;
    }

    /**
     * Refreshes the MainService notification before closing. The refresh has its own try, so
     * finish still runs when MainService is not connected.
     */
    public void backButtonClicked(View v) {
        try {
            mainService.refreshNotification();
        } catch (Exception ignored) {
        }
        finish();
    }

    /**
     * Uses the same routing as getFirstLine; the result decides which of the seven options
     * thirdLineTextClicked preselects.
     */
    public String getThirdLine () {
        String thirdLine = "";
        if (viewPager.getCurrentItem()==0) {
            thirdLine = preferencesService.getYearAlbumsThirdLineText(1);
        } else if (viewPager.getCurrentItem()==1) {
            thirdLine = preferencesService.getYearAlbumsThirdLineText(2);
        } else if (viewPager.getCurrentItem()==2) {
            thirdLine = preferencesService.getYearAlbumsThirdLineText(3);
        } else if (viewPager.getCurrentItem()==3) {
            thirdLine = preferencesService.getYearAlbumsThirdLineText(4);
        } else if (viewPager.getCurrentItem()==4) {
            thirdLine = preferencesService.getYearAlbumsThirdLineText(5);
        }
        return thirdLine;
    }

    /**
     * Any shuffle change reported by MainService closes this screen.
     */
    @Override
    public void onShuffleChanged(boolean shuffle) {
        finish();
    }

    /**
     * Called from the MainService connection callback, after the PreferencesService connection has
     * been handled. It fills all forty per-tab cache fields (eight options for each of five tabs),
     * pushes checkbox states into the tab layouts, then attaches the adapter and page listener.
     */
    public void initViews() {
        try {
            firstLineTab1 = preferencesService.getYearAlbumsFirstLineText(1);
            firstLineTab2 = preferencesService.getYearAlbumsFirstLineText(2);
            firstLineTab3 = preferencesService.getYearAlbumsFirstLineText(3);
            firstLineTab4 = preferencesService.getYearAlbumsFirstLineText(4);
            firstLineTab5 = preferencesService.getYearAlbumsFirstLineText(5);

            secondLineTab1 = preferencesService.getYearAlbumsSecondLineText(1);
            secondLineTab2 = preferencesService.getYearAlbumsSecondLineText(2);
            secondLineTab3 = preferencesService.getYearAlbumsSecondLineText(3);
            secondLineTab4 = preferencesService.getYearAlbumsSecondLineText(4);
            secondLineTab5 = preferencesService.getYearAlbumsSecondLineText(5);

            thirdLineTab1 = preferencesService.getYearAlbumsThirdLineText(1);
            thirdLineTab2 = preferencesService.getYearAlbumsThirdLineText(2);
            thirdLineTab3 = preferencesService.getYearAlbumsThirdLineText(3);
            thirdLineTab4 = preferencesService.getYearAlbumsThirdLineText(4);
            thirdLineTab5 = preferencesService.getYearAlbumsThirdLineText(5);

            maxLinesTab1 = preferencesService.getYearAlbumsMaxLines(1);
            maxLinesTab2 = preferencesService.getYearAlbumsMaxLines(2);
            maxLinesTab3 = preferencesService.getYearAlbumsMaxLines(3);
            maxLinesTab4 = preferencesService.getYearAlbumsMaxLines(4);
            maxLinesTab5 = preferencesService.getYearAlbumsMaxLines(5);

            showIndexTab1 = preferencesService.isYearAlbumsShowIndex(1);
            showIndexTab2 = preferencesService.isYearAlbumsShowIndex(2);
            showIndexTab3 = preferencesService.isYearAlbumsShowIndex(3);
            showIndexTab4 = preferencesService.isYearAlbumsShowIndex(4);
            showIndexTab5 = preferencesService.isYearAlbumsShowIndex(5);

            showImageTab1 = preferencesService.isYearAlbumsShowImage(1);
            showImageTab2 = preferencesService.isYearAlbumsShowImage(2);
            showImageTab3 = preferencesService.isYearAlbumsShowImage(3);
            showImageTab4 = preferencesService.isYearAlbumsShowImage(4);
            showImageTab5 = preferencesService.isYearAlbumsShowImage(5);

            imageClickableTab1 = preferencesService.isYearAlbumsImageClickable(1);
            imageClickableTab2 = preferencesService.isYearAlbumsImageClickable(2);
            imageClickableTab3 = preferencesService.isYearAlbumsImageClickable(3);
            imageClickableTab4 = preferencesService.isYearAlbumsImageClickable(4);
            imageClickableTab5 = preferencesService.isYearAlbumsImageClickable(5);

            extendedTitleTab1 = preferencesService.isYearAlbumsExtendedTitle(1);
            extendedTitleTab2 = preferencesService.isYearAlbumsExtendedTitle(2);
            extendedTitleTab3 = preferencesService.isYearAlbumsExtendedTitle(3);
            extendedTitleTab4 = preferencesService.isYearAlbumsExtendedTitle(4);
            extendedTitleTab5 = preferencesService.isYearAlbumsExtendedTitle(5);

            ((CheckBox) settingsLayoutTab1.findViewById(R.id.show_index_checkbox)).setChecked(showIndexTab1);
            ((CheckBox) settingsLayoutTab2.findViewById(R.id.show_index_checkbox)).setChecked(showIndexTab2);
            ((CheckBox) settingsLayoutTab3.findViewById(R.id.show_index_checkbox)).setChecked(showIndexTab3);
            ((CheckBox) settingsLayoutTab4.findViewById(R.id.show_index_checkbox)).setChecked(showIndexTab4);
            ((CheckBox) settingsLayoutTab5.findViewById(R.id.show_index_checkbox)).setChecked(showIndexTab5);
            ((CheckBox) settingsLayoutTab2.findViewById(R.id.show_image_checkbox)).setChecked(showImageTab2);
            ((CheckBox) settingsLayoutTab3.findViewById(R.id.show_image_checkbox)).setChecked(showImageTab3);
            ((CheckBox) settingsLayoutTab2.findViewById(R.id.image_clickable_checkbox)).setChecked(imageClickableTab2);
            ((CheckBox) settingsLayoutTab3.findViewById(R.id.image_clickable_checkbox)).setChecked(imageClickableTab3);
            ((CheckBox) settingsLayoutTab2.findViewById(R.id.extended_title_checkbox)).setChecked(extendedTitleTab2);
            ((CheckBox) settingsLayoutTab3.findViewById(R.id.extended_title_checkbox)).setChecked(extendedTitleTab3);
            ((CheckBox) settingsLayoutTab4.findViewById(R.id.extended_title_checkbox)).setChecked(extendedTitleTab4);
            ((CheckBox) settingsLayoutTab5.findViewById(R.id.extended_title_checkbox)).setChecked(extendedTitleTab5);
        } catch (Exception ignored) {
        }


        // The adapter is set outside the preceding try, so the pages appear even if reading the
        // stored options failed. The five labels follow the same order as the five tab layouts.
        pagerAdapter = new SettingsPagerAdapter(5, new String[]{getString(R.string.small_list), getString(R.string.medium_list), getString(R.string.large_list), getString(R.string.medium_grid), getString(R.string.large_grid)});
        viewPager.setAdapter(pagerAdapter);
        // The listener is registered before the connection callback calls setCurrentItem, so
        // opening on a saved tab other than the first already updates the highlight through
        // onPageSelected.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                updateTabHighlight();
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        try {
            // With five pages, a limit of four keeps every other page attached from any position,
            // so the tab views stay attached while the user pages back and forth.
            viewPager.setOffscreenPageLimit(4);
        } catch (Exception ignored) {
        }
    }

    /**
     * Colors the status and navigation bars and sets the window background from
     * windowBackgroundIndex. The steps run in order inside one try, so a bad index skips only the
     * final background step.
     */
    public void applyWindowTheme(Activity activity) {
        try {
            Window window = activity.getWindow();
            window.addFlags(Integer.MIN_VALUE);
            window.setStatusBarColor(activity.getResources().getColor(R.color.topStatusBarColorMax));
            window.setNavigationBarColor(activity.getResources().getColor(R.color.bottomNavColorMax));
            window.setBackgroundDrawableResource(backgroundResIds[windowBackgroundIndex]);
        } catch (Exception ignored) {
        }
    }

    /**
     * This toggle pattern is shared with imageClickableClicked, showImageClicked and
     * showIndexClicked: flip the current tab's cache field, persist it, then set that tab's
     * checkbox to match. The View argument is ignored because the tab comes from the pager.
     * Example: on page 3, a click flips extendedTitleTab4 and stores it for tab 4.
     */
    public void extendedTitleClicked(View v) {
        try {
            if (viewPager.getCurrentItem()==0) {
                extendedTitleTab1 = !extendedTitleTab1;
                preferencesService.setYearAlbumsExtendedTitle(1, extendedTitleTab1);
                ((CheckBox) settingsLayoutTab1.findViewById(R.id.extended_title_checkbox)).setChecked(extendedTitleTab1);
            } else if (viewPager.getCurrentItem()==1) {
                extendedTitleTab2 = !extendedTitleTab2;
                preferencesService.setYearAlbumsExtendedTitle(2, extendedTitleTab2);
                ((CheckBox) settingsLayoutTab2.findViewById(R.id.extended_title_checkbox)).setChecked(extendedTitleTab2);
            } else if (viewPager.getCurrentItem()==2) {
                extendedTitleTab3 = !extendedTitleTab3;
                preferencesService.setYearAlbumsExtendedTitle(3, extendedTitleTab3);
                ((CheckBox) settingsLayoutTab3.findViewById(R.id.extended_title_checkbox)).setChecked(extendedTitleTab3);
            } else if (viewPager.getCurrentItem()==3) {
                extendedTitleTab4 = !extendedTitleTab4;
                preferencesService.setYearAlbumsExtendedTitle(4, extendedTitleTab4);
                ((CheckBox) settingsLayoutTab4.findViewById(R.id.extended_title_checkbox)).setChecked(extendedTitleTab4);
            } else if (viewPager.getCurrentItem()==4) {
                extendedTitleTab5 = !extendedTitleTab5;
                preferencesService.setYearAlbumsExtendedTitle(5, extendedTitleTab5);
                ((CheckBox) settingsLayoutTab5.findViewById(R.id.extended_title_checkbox)).setChecked(extendedTitleTab5);
            }
        } catch (Exception ignored) {
        }
    }
    
    /**
     * Gives the tab label for the current page the selected text color and background and resets
     * the other four. It runs on each page selection and looks the labels up every time, so no
     * label references need to be cached.
     */
    public void updateTabHighlight() {
        try {
            TextView tabItem1 = findViewById(R.id.tab_item_1);
            TextView tabItem2 = findViewById(R.id.tab_item_2);
            TextView tabItem3 = findViewById(R.id.tab_item_3);
            TextView tabItem4 = findViewById(R.id.tab_item_4);
            TextView tabItem5 = findViewById(R.id.tab_item_5);
            if (viewPager.getCurrentItem() == 0) {
                tabItem1.setTextColor(getColor(R.color.tabLayoutSelectedTxtColor));
                tabItem2.setTextColor(getColor(R.color.tabLayoutTxtColor));
                tabItem3.setTextColor(getColor(R.color.tabLayoutTxtColor));
                tabItem4.setTextColor(getColor(R.color.tabLayoutTxtColor));
                tabItem5.setTextColor(getColor(R.color.tabLayoutTxtColor));
                tabItem1.setBackgroundResource(R.drawable.z_view_bk21);
                tabItem2.setBackgroundResource(R.drawable.z_view_bk22);
                tabItem3.setBackgroundResource(R.drawable.z_view_bk22);
                tabItem4.setBackgroundResource(R.drawable.z_view_bk22);
                tabItem5.setBackgroundResource(R.drawable.z_view_bk22);
                // The selected label is reported up its parent chain as the focused child, which a
                // scrolling ancestor, if there is one, uses to bring that label into view.
                tabItem1.getParent().requestChildFocus(tabItem1, tabItem1);
            } else if (viewPager.getCurrentItem() == 1) {
                tabItem2.setTextColor(getColor(R.color.tabLayoutSelectedTxtColor));
                tabItem1.setTextColor(getColor(R.color.tabLayoutTxtColor));
                tabItem3.setTextColor(getColor(R.color.tabLayoutTxtColor));
                tabItem4.setTextColor(getColor(R.color.tabLayoutTxtColor));
                tabItem5.setTextColor(getColor(R.color.tabLayoutTxtColor));
                tabItem2.setBackgroundResource(R.drawable.z_view_bk21);
                tabItem1.setBackgroundResource(R.drawable.z_view_bk22);
                tabItem3.setBackgroundResource(R.drawable.z_view_bk22);
                tabItem4.setBackgroundResource(R.drawable.z_view_bk22);
                tabItem5.setBackgroundResource(R.drawable.z_view_bk22);
                tabItem2.getParent().requestChildFocus(tabItem2, tabItem2);
            } else if (viewPager.getCurrentItem() == 2) {
                tabItem3.setTextColor(getColor(R.color.tabLayoutSelectedTxtColor));
                tabItem1.setTextColor(getColor(R.color.tabLayoutTxtColor));
                tabItem2.setTextColor(getColor(R.color.tabLayoutTxtColor));
                tabItem4.setTextColor(getColor(R.color.tabLayoutTxtColor));
                tabItem5.setTextColor(getColor(R.color.tabLayoutTxtColor));
                tabItem3.setBackgroundResource(R.drawable.z_view_bk21);
                tabItem1.setBackgroundResource(R.drawable.z_view_bk22);
                tabItem2.setBackgroundResource(R.drawable.z_view_bk22);
                tabItem4.setBackgroundResource(R.drawable.z_view_bk22);
                tabItem5.setBackgroundResource(R.drawable.z_view_bk22);
                tabItem3.getParent().requestChildFocus(tabItem3, tabItem3);
            } else if (viewPager.getCurrentItem() == 3) {
                tabItem4.setTextColor(getColor(R.color.tabLayoutSelectedTxtColor));
                tabItem1.setTextColor(getColor(R.color.tabLayoutTxtColor));
                tabItem2.setTextColor(getColor(R.color.tabLayoutTxtColor));
                tabItem3.setTextColor(getColor(R.color.tabLayoutTxtColor));
                tabItem5.setTextColor(getColor(R.color.tabLayoutTxtColor));
                tabItem4.setBackgroundResource(R.drawable.z_view_bk21);
                tabItem1.setBackgroundResource(R.drawable.z_view_bk22);
                tabItem2.setBackgroundResource(R.drawable.z_view_bk22);
                tabItem3.setBackgroundResource(R.drawable.z_view_bk22);
                tabItem5.setBackgroundResource(R.drawable.z_view_bk22);
                tabItem4.getParent().requestChildFocus(tabItem4, tabItem4);
            } else if (viewPager.getCurrentItem() == 4) {
                tabItem5.setTextColor(getColor(R.color.tabLayoutSelectedTxtColor));
                tabItem1.setTextColor(getColor(R.color.tabLayoutTxtColor));
                tabItem2.setTextColor(getColor(R.color.tabLayoutTxtColor));
                tabItem3.setTextColor(getColor(R.color.tabLayoutTxtColor));
                tabItem4.setTextColor(getColor(R.color.tabLayoutTxtColor));
                tabItem5.setBackgroundResource(R.drawable.z_view_bk21);
                tabItem1.setBackgroundResource(R.drawable.z_view_bk22);
                tabItem2.setBackgroundResource(R.drawable.z_view_bk22);
                tabItem3.setBackgroundResource(R.drawable.z_view_bk22);
                tabItem4.setBackgroundResource(R.drawable.z_view_bk22);
                tabItem5.getParent().requestChildFocus(tabItem5, tabItem5);
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Opens a dialog whose only option is "album", preselected when that value is already stored.
     * Preselection happens before the listener is attached, so it does not write the value back. A
     * pick is saved at once through setFirstLine; OK only closes the dialog, which cannot be
     * dismissed any other way.
     */
    public void firstLineTextClicked(View v) {
        try {
            LinearLayout configLayout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.chooser_albums_list_first_line_text, null);
            RadioGroup radioGroup = configLayout.findViewById(R.id.radio_group);
            if (getFirstLine().equals("album")) {
                ((RadioButton) radioGroup.getChildAt(0)).setChecked(true);
            }
            radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    if (checkedId == R.id.album) {
                        try {
                            setFirstLine("album");
                        } catch (Exception ignored) {
                        }
                    }
                }
            });
            final androidx.appcompat.app.AlertDialog.Builder customDialog = new androidx.appcompat.app.AlertDialog.Builder(this);
            customDialog.setView(configLayout);
            customDialog.setCancelable(false);
            customDialog.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            });
            customDialog.show();
        } catch (Exception ignored) {
        }
    }

    /**
     * Same toggle pattern as extendedTitleClicked, applied to the image clickable option.
     */
    public void imageClickableClicked(View v) {
        try {
            if (viewPager.getCurrentItem() == 0) {
                imageClickableTab1 = !imageClickableTab1;
                preferencesService.setYearAlbumsImageClickable(1, imageClickableTab1);
                ((CheckBox) settingsLayoutTab1.findViewById(R.id.image_clickable_checkbox)).setChecked(imageClickableTab1);
            } else if (viewPager.getCurrentItem() == 1) {
                imageClickableTab2 = !imageClickableTab2;
                preferencesService.setYearAlbumsImageClickable(2, imageClickableTab2);
                ((CheckBox) settingsLayoutTab2.findViewById(R.id.image_clickable_checkbox)).setChecked(imageClickableTab2);
            } else if (viewPager.getCurrentItem() == 2) {
                imageClickableTab3 = !imageClickableTab3;
                preferencesService.setYearAlbumsImageClickable(3, imageClickableTab3);
                ((CheckBox) settingsLayoutTab3.findViewById(R.id.image_clickable_checkbox)).setChecked(imageClickableTab3);
            } else if (viewPager.getCurrentItem() == 3) {
                imageClickableTab4 = !imageClickableTab4;
                preferencesService.setYearAlbumsImageClickable(4, imageClickableTab4);
                ((CheckBox) settingsLayoutTab4.findViewById(R.id.image_clickable_checkbox)).setChecked(imageClickableTab4);
            } else if (viewPager.getCurrentItem() == 4) {
                imageClickableTab5 = !imageClickableTab5;
                preferencesService.setYearAlbumsImageClickable(5, imageClickableTab5);
                ((CheckBox) settingsLayoutTab5.findViewById(R.id.image_clickable_checkbox)).setChecked(imageClickableTab5);
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Repeat and loop events from MainService have no effect on this screen.
     */
    @Override
    public void onRepeatChanged(boolean repeat) {
    }

    @Override
    public void onLoopChanged(boolean loop) {
    }

    /**
     * Opens a max-lines dialog whose options depend on the tab: page 0 offers only one line, page
     * 2 offers one to three, and the other pages offer one or two. The current value is
     * preselected before the listener is attached, and each pick is saved immediately through
     * setMaxLines.
     */
    public void maxLinesClicked(View v) {
        try {
            LinearLayout configLayout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.chooser_max_lines_three, null);
            RadioGroup radioGroup = configLayout.findViewById(R.id.radio_group);
            try {
                // Children are hidden in pairs, each radio button together with the odd child
                // after it. The hiding has its own try, so a layout with fewer children still
                // shows the dialog.
                radioGroup.getChildAt(2).setVisibility((viewPager.getCurrentItem() == 0) ? View.GONE : View.VISIBLE);
                radioGroup.getChildAt(3).setVisibility((viewPager.getCurrentItem() == 0) ? View.GONE : View.VISIBLE);
                radioGroup.getChildAt(4).setVisibility((viewPager.getCurrentItem() == 2) ? View.VISIBLE : View.GONE);
                radioGroup.getChildAt(5).setVisibility((viewPager.getCurrentItem() == 2) ? View.VISIBLE : View.GONE);
            } catch (Exception ignored) {
            }
            // Example: a stored value of 3 selects child (3 - 1) * 2 = 4. The default 0 gives -2,
            // getChildAt returns null, the call on it fails inside this try, and nothing is
            // selected.
            try {
                // Radio buttons sit at the even child indices of the group
                ((RadioButton) radioGroup.getChildAt((getMaxLines() - 1) * 2)).setChecked(true);
            } catch (Exception ignored) {
            }
            radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    try {
                        // The radio ids, not their positions, decide the stored value: one, two
                        // and three store 1, 2 and 3.
                        if (checkedId == R.id.one) {
                            setMaxLines(1);
                        } else if (checkedId == R.id.two) {
                            setMaxLines(2);
                        } else if (checkedId == R.id.three) {
                            setMaxLines(3);
                        }
                    } catch (Exception ignored) {
                    }
                }
            });
            final androidx.appcompat.app.AlertDialog.Builder customDialog = new androidx.appcompat.app.AlertDialog.Builder(this);
            customDialog.setView(configLayout);
            customDialog.setCancelable(false);
            customDialog.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            });
            customDialog.show();
        } catch (Exception ignored) {
        }
    }


    /**
     * Sort changes are ignored here as well.
     */
    @Override
    public void onSortChanged(String sort) {
    }

    /**
     * Like backButtonClicked, this refreshes the notification before the default back handling
     * closes the screen.
     */
    @Override
    public void onBackPressed() {
        try {
            mainService.refreshNotification();
        } catch (Exception ignored) {
        }
        super.onBackPressed();
    }

    /**
     * Second step of the bind chain, reached only after PreferencesService has connected.
     * initViews runs even if the binder cast fails, since it needs only PreferencesService and the
     * views.
     */
    ServiceConnection mainServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            try {
                MainService.LocalBinder mainBinder = (MainService.LocalBinder) service;
                mainService = mainBinder.getService();
                mainServiceBound = true;
                // Once registered, MainService can call onShuffleChanged and the other
                // PlaylistListener methods on this activity until onDestroy removes it.
                mainService.addListener(ActivitySettingsListsYearAlbums.this);
            } catch (Exception ignored) {
            }
            initViews();
            try {
                // The list type is read as a 1-based tab number, so 1 opens the first page and 5 the
                // last. This must come after initViews, because setCurrentItem is ignored while
                // the pager has no adapter. If it throws, the pager stays on page 0.
                viewPager.setCurrentItem(mainService.getYearAlbumsListType() -1);
            } catch (Exception ignored) {
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            // Only the flag changes here; mainService keeps its last reference and the listener is
            // not removed.
            mainServiceBound = false;
        }
    };

    /**
     * First step of the bind chain started in onResume. MainService is started and bound only from
     * here, so initViews runs only after this callback has tried to assign preferencesService.
     */
    ServiceConnection preferencesServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            try {
                PreferencesService.LocalBinder preferencesBinder = (PreferencesService.LocalBinder) service;
                preferencesService = preferencesBinder.getService();
                preferencesServiceBound = true;
            } catch(Exception ignored) {}
            try {
                mainServiceIntent = new Intent(getApplicationContext(), MainService.class);
                // MainService is started as well as bound, so it can keep running after this
                // activity unbinds in onDestroy.
                startForegroundService(mainServiceIntent);
                bindService(mainServiceIntent, mainServiceConnection, Context.BIND_AUTO_CREATE);
            } catch(Exception ignored) {}
        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            // Mirrors the MainService callback: only the flag is cleared.
            preferencesServiceBound = false;
        }
    };


    /**
     * Reads every appearance setting into both its current field and its twin, then applies theme,
     * locale, font and text size before super.onCreate and setContentView, so the layouts inflated
     * below pick them up. A failure in that block is swallowed and the screen is still built.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            sharedPreferences = getApplicationContext().getSharedPreferences("my_settings", MODE_PRIVATE);
            language = sharedPreferences.getString("language", "system");
            lastLanguage = language;
            appFont = sharedPreferences.getInt("app_font", 0);
            lastAppFont = appFont;
            appTextSize = sharedPreferences.getInt("app_text_size", 100);
            lastAppTextSize = appTextSize;
            theme = sharedPreferences.getInt("theme", 0);
            lastTheme = theme;
            themeColorLight = sharedPreferences.getInt("theme_color_light", 0);
            lastThemeColorLight = themeColorLight;
            themeColorDark = sharedPreferences.getInt("theme_color_dark", 0);
            lastThemeColorDark = themeColorDark;
            dayStartTime = sharedPreferences.getFloat("day_start_time", 8.0f);
            lastDayStartTime = dayStartTime;
            dayEndTime = sharedPreferences.getFloat("day_end_time", 20.0f);
            lastDayEndTime = dayEndTime;
            amoledInDayNight = sharedPreferences.getBoolean("use_amoled_in_day_night_mode", false);
            lastAmoledInDayNight = amoledInDayNight;
            // The returned index selects the window background that applyWindowTheme sets later.
            windowBackgroundIndex = MediaUtils.applyAutoTheme(this, theme, dayStartTime, dayEndTime, themeColorLight, themeColorDark, amoledInDayNight);
            MediaUtils.setAppLocale(this, language);
            MediaUtils.applyFontStyle(this, appFont);
            MediaUtils.applyTextSizeStyle(this, appTextSize);
        } catch(Exception ignored) {}
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings_lists_year_albums);
        rootLayout = findViewById(R.id.root);
        headerLayout = findViewById(R.id.header);
        layoutInflater = LayoutInflater.from(this);
        // The five tab layouts are inflated with no parent, and the pager adapter attaches them
        // when pages are instantiated. Tabs 1 to 5 correspond to list types 1 to 5 and pager
        // positions 0 to 4.
        settingsLayoutTab1 = (LinearLayout) layoutInflater.inflate(R.layout.layout_settings_list1, null);
        settingsLayoutTab2 = (LinearLayout) layoutInflater.inflate(R.layout.layout_settings_list2, null);
        settingsLayoutTab3 = (LinearLayout) layoutInflater.inflate(R.layout.layout_settings_list3, null);
        settingsLayoutTab4 = (LinearLayout) layoutInflater.inflate(R.layout.layout_settings_list4, null);
        settingsLayoutTab5 = (LinearLayout) layoutInflater.inflate(R.layout.layout_settings_list5, null);
        viewPager = findViewById(R.id.viewpager);
    }

    /**
     * The listener is removed before unbinding, so MainService stops calling back into a destroyed
     * activity. MainService is released even if it has not connected yet; PreferencesService is
     * released on its own.
     */
    @Override
    public void onDestroy() {
        try {
            if (mainServiceBound) {
                mainService.removeListener(this);
            }
            // If this connection was never registered, unbindService throws and the exception is
            // swallowed, which leaves the PreferencesService unbind below unaffected.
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
        // Replaces the stored intent so that later getIntent calls return the newest one.
        try {
            setIntent(intent);
        } catch (Exception ignored) {
        }
        super.onNewIntent(intent);
    }

    @Override
    public void onPause() {
        super.onPause();
    }


    /**
     * Starts the bind chain: PreferencesService first, then MainService from its connection. The
     * check is on mainServiceBound, so resumes after the chain has completed skip binding, while
     * reloadThemeSettings still runs on every resume.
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
        reloadThemeSettings();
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
     * Offers "artist", "composer" and "album-artist" at even child indices 0, 2 and 4 and
     * preselects the stored one; an empty or unknown stored value leaves nothing selected. Each
     * pick is saved at once through setSecondLine.
     */
    public void secondLineTextClicked(View v) {
        try {
            LinearLayout configLayout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.chooser_albums_list_second_line_text, null);
            RadioGroup radioGroup = configLayout.findViewById(R.id.radio_group);
            if (getSecondLine().equals("artist")) {
                ((RadioButton) radioGroup.getChildAt(0)).setChecked(true);
            }  else if (getSecondLine().equals("composer")) {
                ((RadioButton) radioGroup.getChildAt(2)).setChecked(true);
            } else if (getSecondLine().equals("album-artist")) {
                ((RadioButton) radioGroup.getChildAt(4)).setChecked(true);
            }
            radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    try {
                        if (checkedId == R.id.artist) {
                            setSecondLine("artist");
                        }  else if (checkedId == R.id.composer) {
                            setSecondLine("composer");
                        } else if (checkedId == R.id.album_artist) {
                            setSecondLine("album-artist");
                        }
                    } catch (Exception ignored) {
                    }
                }
            });
            final androidx.appcompat.app.AlertDialog.Builder customDialog = new androidx.appcompat.app.AlertDialog.Builder(this);
            customDialog.setView(configLayout);
            customDialog.setCancelable(false);
            customDialog.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            });
            customDialog.show();
        } catch(Exception e) {}
    }

    /**
     * Same toggle pattern as extendedTitleClicked, applied to the show image option.
     */
    public void showImageClicked(View v) {
        try {
            if (viewPager.getCurrentItem() == 0) {
                showImageTab1 = !showImageTab1;
                preferencesService.setYearAlbumsShowImage(1, showImageTab1);
                ((CheckBox) settingsLayoutTab1.findViewById(R.id.show_image_checkbox)).setChecked(showImageTab1);
            } else if (viewPager.getCurrentItem() == 1) {
                showImageTab2 = !showImageTab2;
                preferencesService.setYearAlbumsShowImage(2, showImageTab2);
                ((CheckBox) settingsLayoutTab2.findViewById(R.id.show_image_checkbox)).setChecked(showImageTab2);
            } else if (viewPager.getCurrentItem() == 2) {
                showImageTab3 = !showImageTab3;
                preferencesService.setYearAlbumsShowImage(3, showImageTab3);
                ((CheckBox) settingsLayoutTab3.findViewById(R.id.show_image_checkbox)).setChecked(showImageTab3);
            } else if (viewPager.getCurrentItem() == 3) {
                showImageTab4 = !showImageTab4;
                preferencesService.setYearAlbumsShowImage(4, showImageTab4);
                ((CheckBox) settingsLayoutTab4.findViewById(R.id.show_image_checkbox)).setChecked(showImageTab4);
            } else if (viewPager.getCurrentItem() == 4) {
                showImageTab5 = !showImageTab5;
                preferencesService.setYearAlbumsShowImage(5, showImageTab5);
                ((CheckBox) settingsLayoutTab5.findViewById(R.id.show_image_checkbox)).setChecked(showImageTab5);
            }
        } catch(Exception e) {}
    }

    /**
     * Same toggle pattern as extendedTitleClicked, applied to the show index option, whose
     * checkbox initViews syncs on all five tabs.
     */
    public void showIndexClicked(View v) {
        try {
            if (viewPager.getCurrentItem() == 0) {
                showIndexTab1 = !showIndexTab1;
                preferencesService.setYearAlbumsShowIndex(1, showIndexTab1);
                ((CheckBox) settingsLayoutTab1.findViewById(R.id.show_index_checkbox)).setChecked(showIndexTab1);
            } else if (viewPager.getCurrentItem() == 1) {
                showIndexTab2 = !showIndexTab2;
                preferencesService.setYearAlbumsShowIndex(2, showIndexTab2);
                ((CheckBox) settingsLayoutTab2.findViewById(R.id.show_index_checkbox)).setChecked(showIndexTab2);
            } else if (viewPager.getCurrentItem() == 2) {
                showIndexTab3 = !showIndexTab3;
                preferencesService.setYearAlbumsShowIndex(3, showIndexTab3);
                ((CheckBox) settingsLayoutTab3.findViewById(R.id.show_index_checkbox)).setChecked(showIndexTab3);
            } else if (viewPager.getCurrentItem() == 3) {
                showIndexTab4 = !showIndexTab4;
                preferencesService.setYearAlbumsShowIndex(4, showIndexTab4);
                ((CheckBox) settingsLayoutTab4.findViewById(R.id.show_index_checkbox)).setChecked(showIndexTab4);
            } else if (viewPager.getCurrentItem() == 4) {
                showIndexTab5 = !showIndexTab5;
                preferencesService.setYearAlbumsShowIndex(5, showIndexTab5);
                ((CheckBox) settingsLayoutTab5.findViewById(R.id.show_index_checkbox)).setChecked(showIndexTab5);
            }
        } catch(Exception e) {}
    }

    /**
     * Maps each tab label id to its pager position; if the position changes, the page listener
     * then updates the highlight.
     */
    public void tabLayoutClicked(View v) {
        try {
            if (v.getId() == R.id.tab_item_1) viewPager.setCurrentItem(0);
            else if (v.getId() == R.id.tab_item_2) viewPager.setCurrentItem(1);
            else if (v.getId() == R.id.tab_item_3) viewPager.setCurrentItem(2);
            else if (v.getId() == R.id.tab_item_4) viewPager.setCurrentItem(3);
            else if (v.getId() == R.id.tab_item_5) viewPager.setCurrentItem(4);
        } catch(Exception e) {}
    }

    /**
     * Seven options, from "year" to "genre" in the order listed, sit at even child indices 0 to
     * 12. Example: a stored "tracks" checks child 8. The listener maps each radio id back to the
     * same key and saves it through setThirdLine.
     */
    public void thirdLineTextClicked(View v) {
        try {
            LinearLayout configLayout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.chooser_albums_list_third_line_text, null);
            RadioGroup radioGroup = configLayout.findViewById(R.id.radio_group);
            if (getThirdLine().equals("year")) {
                ((RadioButton) radioGroup.getChildAt(0)).setChecked(true);
            }  else if (getThirdLine().equals("year_tracks")) {
                ((RadioButton) radioGroup.getChildAt(2)).setChecked(true);
            } else if (getThirdLine().equals("year_tracks_duration")) {
                ((RadioButton) radioGroup.getChildAt(4)).setChecked(true);
            } else if (getThirdLine().equals("year_genre")) {
                ((RadioButton) radioGroup.getChildAt(6)).setChecked(true);
            } else if (getThirdLine().equals("tracks")) {
                ((RadioButton) radioGroup.getChildAt(8)).setChecked(true);
            } else if (getThirdLine().equals("tracks_genre")) {
                ((RadioButton) radioGroup.getChildAt(10)).setChecked(true);
            } else if (getThirdLine().equals("genre")) {
                ((RadioButton) radioGroup.getChildAt(12)).setChecked(true);
            }
            radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    try {
                        if (checkedId == R.id.year) {
                            setThirdLine("year");
                        }  else if (checkedId == R.id.year_tracks) {
                            setThirdLine("year_tracks");
                        } else if (checkedId == R.id.year_tracks_duration) {
                            setThirdLine("year_tracks_duration");
                        } else if (checkedId == R.id.year_genre) {
                            setThirdLine("year_genre");
                        } else if (checkedId == R.id.tracks) {
                            setThirdLine("tracks");
                        } else if (checkedId == R.id.tracks_genre) {
                            setThirdLine("tracks_genre");
                        } else if (checkedId == R.id.genre) {
                            setThirdLine("genre");
                        }
                    } catch (Exception ignored) {
                    }
                }
            });
            final androidx.appcompat.app.AlertDialog.Builder customDialog = new androidx.appcompat.app.AlertDialog.Builder(this);
            customDialog.setView(configLayout);
            customDialog.setCancelable(false);
            customDialog.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            });
            customDialog.show();
        } catch(Exception e) {}
    }
}
