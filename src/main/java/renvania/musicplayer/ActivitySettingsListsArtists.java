/*
 * Settings screen where the user sets how the artists list is drawn in each of four layouts, with
 * one ViewPager page per layout. On resume it starts and binds PreferencesService, and that
 * connection then starts and binds MainService. Only when MainService connects are the per-layout
 * values read into fields, the checkboxes filled, the pager adapter attached and the page for the
 * active layout selected. Tap handlers use viewPager.getCurrentItem() to pick the layout (1-4) a
 * change applies to, update the cached field, save it through PreferencesService and sync that
 * page's checkbox. Theme, locale, font and text size are applied in onCreate before inflation, and
 * reloadSettings recreates the activity whenever any of them has since changed.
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
 * Nearly every handler wraps its work in a catch-all, so a missing view or a null service turns
 * that action into a no-op instead of a crash. The PlaylistListener callbacks arrive only after
 * MainService has accepted this activity through addListener.
 */
public class ActivitySettingsListsArtists extends BaseActivity implements PlaylistListener {

    /**
     * Opened in onCreate on the app-wide "my_settings" file; onCreate and reloadSettings read the
     * same keys with the same defaults from it.
     */
    SharedPreferences settingsPreferences;
    LinearLayout rootLayout, headerLayout;
    /**
     * Each appearance setting is held twice: the value just read, and a last* copy taken when the
     * activity was built. reloadSettings compares the pairs to decide whether the screen must be
     * rebuilt.
     */
    int theme = 0;
    int lastTheme = 0;
    /**
     * Returned by MediaUtils.applyAutoTheme in onCreate; applyWindowStyle uses it to choose the
     * window background from backgroundDrawables.
     */
    int backgroundIndex = 0;
    int themeColorLight = 0;
    int lastThemeColorLight = 0;
    int themeColorDark = 0;
    int lastThemeColorDark = 0;
    String language, lastLanguage;
    int appFont, lastAppFont;
    int appTextSize, lastAppTextSize;
    float dayStartTime, lastDayStartTime;
    float dayEndTime, lastDayEndTime;
    boolean amoledInDayNight, lastAmoledInDayNight;
    /**
     * Its current item (0-3) is the selector every setter, getter and toggle uses to choose list
     * number 1-4.
     */
    ViewPager viewPager;
    /**
     * Inflated once in onCreate with no parent and reused by SettingsPagerAdapter, so findViewById
     * on a page works even while that page is not attached to the pager.
     */
    LinearLayout listPage1;
    LinearLayout listPage2;
    LinearLayout listPage3;
    LinearLayout listPage4;
    LayoutInflater layoutInflater;
    SettingsPagerAdapter pagerAdapter;
    /**
     * Set only from the binder in preferencesServiceConnection; until then it is null, and any
     * handler that touches it ends in its catch.
     */
    PreferencesService preferencesService;
    Intent preferencesServiceIntent;
    boolean preferencesServiceBound = false;
    /**
     * Set when MainService connects; used to register as a listener, choose the first page shown
     * and refresh the notification on leaving.
     */
    MainService mainService;
    Intent mainServiceIntent;
    boolean mainServiceBound = false;
    /**
     * Cached per-layout values. Suffix N matches pager page N-1 and the list number N passed to
     * PreferencesService; they are loaded in initViews and replaced or flipped by the handlers
     * before each save.
     */
    String firstLineTextList1, firstLineTextList2, firstLineTextList3, firstLineTextList4;
    String secondLineTextList1, secondLineTextList2, secondLineTextList3, secondLineTextList4;
    String thirdLineTextList1, thirdLineTextList2, thirdLineTextList3, thirdLineTextList4;
    int maxLinesList1, maxLinesList2, maxLinesList3, maxLinesList4;
    boolean showIndexList1, showIndexList2, showIndexList3, showIndexList4;
    boolean showImageList1, showImageList2, showImageList3, showImageList4;
    boolean imageClickableList1, imageClickableList2, imageClickableList3, imageClickableList4;
    boolean extendedTitleList1, extendedTitleList2, extendedTitleList3, extendedTitleList4;

    /**
     * Window backgrounds indexed by backgroundIndex; an index outside 0-2 makes applyWindowStyle
     * throw, and its catch leaves the background unchanged.
     */
    int[] backgroundDrawables = {
            R.drawable.z_bk_1,
            R.drawable.z_bk_2,
            R.drawable.z_bk_3
    };

    /**
     * Runs on every resume. It re-reads the appearance keys, reapplies the window style, and calls
     * recreate() when any value differs from its last* copy, so that onCreate applies the new
     * theme, locale, font or size. Example: if app_text_size went from 100 to 120 while another
     * screen was on top, the pair differs, the last* fields are updated and the activity is
     * rebuilt; on the next resume all pairs match and nothing happens.
     */
    public void reloadSettings() {

        try {

            theme = settingsPreferences.getInt("theme", 0);
            themeColorLight = settingsPreferences.getInt("theme_color_light", 0);
            themeColorDark = settingsPreferences.getInt("theme_color_dark", 0);
            language = settingsPreferences.getString("language", "system");
            appFont = settingsPreferences.getInt("app_font", 0);
            appTextSize = settingsPreferences.getInt("app_text_size", 100);
            dayStartTime = settingsPreferences.getFloat("day_start_time", 8);
            dayEndTime = settingsPreferences.getFloat("day_end_time", 20);
            amoledInDayNight = settingsPreferences.getBoolean("use_amoled_in_day_night_mode", false);


            applyWindowStyle(this);
            // A single difference among the nine pairs is enough; the float day times are compared
            // exactly, so any stored change counts.
            if (lastTheme != theme || lastThemeColorLight != themeColorLight || lastAppFont != appFont || !lastLanguage.equals(language) || lastThemeColorDark != themeColorDark || lastDayStartTime != dayStartTime || lastAppTextSize != appTextSize || lastDayEndTime != dayEndTime || lastAmoledInDayNight != amoledInDayNight) {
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

        } catch (Exception e) {

        }

    }

    /**
     * Pages 0-3 map to list numbers 1-4; the cached field is updated first and then saved, and any
     * other page index changes nothing. setMaxLines, setSecondLineText and setThirdLineText route
     * by page in the same way.
     */
    public void setFirstLineText(String s) {

        try {

            if (viewPager.getCurrentItem() == 0) {
                firstLineTextList1 = s;
                preferencesService.setArtistsFirstLineText(1, firstLineTextList1);
            } else if (viewPager.getCurrentItem() == 1) {
                firstLineTextList2 = s;
                preferencesService.setArtistsFirstLineText(2, firstLineTextList2);
            } else if (viewPager.getCurrentItem() == 2) {
                firstLineTextList3 = s;
                preferencesService.setArtistsFirstLineText(3, firstLineTextList3);
            } else if (viewPager.getCurrentItem() == 3) {
                firstLineTextList4 = s;
                preferencesService.setArtistsFirstLineText(4, firstLineTextList4);
            }

        } catch (Exception e) {

        }

    }

    /**
     * Receives 1, 2 or 3 from the max-lines dialog; the value is stored as given, with no range
     * check here.
     */
    public void setMaxLines(int l) {

        try {

            if (viewPager.getCurrentItem() == 0) {
                maxLinesList1 = l;
                preferencesService.setArtistsMaxLines(1, maxLinesList1);
            } else if (viewPager.getCurrentItem() == 1) {
                maxLinesList2 = l;
                preferencesService.setArtistsMaxLines(2, maxLinesList2);
            } else if (viewPager.getCurrentItem() == 2) {
                maxLinesList3 = l;
                preferencesService.setArtistsMaxLines(3, maxLinesList3);
            } else if (viewPager.getCurrentItem() == 3) {
                maxLinesList4 = l;
                preferencesService.setArtistsMaxLines(4, maxLinesList4);
            }

        } catch (Exception e) {

        }

    }

    /**
     * Receives one of the five second-line keys chosen in secondLineTextClicked and routes it by
     * page like setFirstLineText.
     */
    public void setSecondLineText(String s) {

        try {

            if (viewPager.getCurrentItem() == 0) {
                secondLineTextList1 = s;
                preferencesService.setArtistsSecondLineText(1, secondLineTextList1);
            } else if (viewPager.getCurrentItem() == 1) {
                secondLineTextList2 = s;
                preferencesService.setArtistsSecondLineText(2, secondLineTextList2);
            } else if (viewPager.getCurrentItem() == 2) {
                secondLineTextList3 = s;
                preferencesService.setArtistsSecondLineText(3, secondLineTextList3);
            } else if (viewPager.getCurrentItem() == 3) {
                secondLineTextList4 = s;
                preferencesService.setArtistsSecondLineText(4, secondLineTextList4);
            }

        } catch (Exception e) {

        }

    }

    /**
     * Receives one of the five third-line keys chosen in thirdLineTextClicked and routes it by
     * page like setFirstLineText.
     */
    public void setThirdLineText(String s) {

        try {

            if (viewPager.getCurrentItem() == 0) {
                thirdLineTextList1 = s;
                preferencesService.setArtistsThirdLineText(1, thirdLineTextList1);
            } else if (viewPager.getCurrentItem() == 1) {
                thirdLineTextList2 = s;
                preferencesService.setArtistsThirdLineText(2, thirdLineTextList2);
            } else if (viewPager.getCurrentItem() == 2) {
                thirdLineTextList3 = s;
                preferencesService.setArtistsThirdLineText(3, thirdLineTextList3);
            } else if (viewPager.getCurrentItem() == 3) {
                thirdLineTextList4 = s;
                preferencesService.setArtistsThirdLineText(4, thirdLineTextList4);
            }

        } catch (Exception e) {

        }

    }

    /**
     * Reads the stored value from PreferencesService, not the cached field. A page outside 0-3
     * yields an empty string, which matches no dialog option.
     */
    public String getFirstLineText() {

        if (viewPager.getCurrentItem() == 0) {
            return preferencesService.getArtistsFirstLineText(1);
        }
        if (viewPager.getCurrentItem() == 1) {
            return preferencesService.getArtistsFirstLineText(2);
        }
        if (viewPager.getCurrentItem() == 2) {
            return preferencesService.getArtistsFirstLineText(3);
        }
        if (viewPager.getCurrentItem() == 3) {
            return preferencesService.getArtistsFirstLineText(4);
        }

        return "";

    }

    /**
     * Returns 0 for a page outside 0-3. In maxLinesClicked that gives child index (0 - 1) * 2 =
     * -2, getChildAt returns null, and the exception from setChecked is caught, so no option is
     * pre-checked.
     */
    public int getMaxLines() {

        if (viewPager.getCurrentItem() == 0) {
            return preferencesService.getArtistsMaxLines(1);
        }
        if (viewPager.getCurrentItem() == 1) {
            return preferencesService.getArtistsMaxLines(2);
        }
        if (viewPager.getCurrentItem() == 2) {
            return preferencesService.getArtistsMaxLines(3);
        }
        if (viewPager.getCurrentItem() == 3) {
            return preferencesService.getArtistsMaxLines(4);
        }

        return 0;

    }

    /**
     * Same page-to-list mapping as getFirstLineText; the empty-string fallback leaves every
     * second-line option unchecked.
     */
    public String getSecondLineText() {

        if (viewPager.getCurrentItem() == 0) {
            return preferencesService.getArtistsSecondLineText(1);
        }
        if (viewPager.getCurrentItem() == 1) {
            return preferencesService.getArtistsSecondLineText(2);
        }
        if (viewPager.getCurrentItem() == 2) {
            return preferencesService.getArtistsSecondLineText(3);
        }
        if (viewPager.getCurrentItem() == 3) {
            return preferencesService.getArtistsSecondLineText(4);
        }

        return "";

    }

    /**
     * Takes a View, matching an onClick handler signature. It refreshes MainService's notification
     * before closing, and still finishes when mainService is null because that failure is caught
     * first.
     */
    public void backButtonClicked(View view) {

        try {

            mainService.refreshNotification();

        } catch (Exception e) {

        }

        finish();

    }

    /**
     * Same page-to-list mapping as getFirstLineText, used to pre-check the third-line dialog.
     */
    public String getThirdLineText() {

        if (viewPager.getCurrentItem() == 0) {
            return preferencesService.getArtistsThirdLineText(1);
        }
        if (viewPager.getCurrentItem() == 1) {
            return preferencesService.getArtistsThirdLineText(2);
        }
        if (viewPager.getCurrentItem() == 2) {
            return preferencesService.getArtistsThirdLineText(3);
        }
        if (viewPager.getCurrentItem() == 3) {
            return preferencesService.getArtistsThirdLineText(4);
        }

        return "";

    }

    @Override
    public void onSortChanged(String sort) {

    }

    /**
     * A shuffle change reported by MainService closes this screen; the sort, repeat and loop
     * callbacks do nothing.
     */
    @Override
    public void onShuffleChanged(boolean shuffle) {

        finish();

    }

    @Override
    public void onRepeatChanged(boolean isRepeat) {

    }

    @Override
    public void onLoopChanged(boolean isLoop) {

    }

    /**
     * Called from mainServiceConnection, by which point preferencesService has normally been set
     * by the earlier connection. It loads all 32 cached values (eight settings for each of four
     * layouts), then checks the boxes the code expects in each page: show index on all four, show
     * image and image clickable on pages 2 and 3, extended title on pages 2 to 4. If a read
     * throws, the rest of that block is skipped, but the adapter is still attached.
     */
    public void initViews() {

        try {

            firstLineTextList1 = preferencesService.getArtistsFirstLineText(1);
            firstLineTextList2 = preferencesService.getArtistsFirstLineText(2);
            firstLineTextList3 = preferencesService.getArtistsFirstLineText(3);
            firstLineTextList4 = preferencesService.getArtistsFirstLineText(4);
            secondLineTextList1 = preferencesService.getArtistsSecondLineText(1);
            secondLineTextList2 = preferencesService.getArtistsSecondLineText(2);
            secondLineTextList3 = preferencesService.getArtistsSecondLineText(3);
            secondLineTextList4 = preferencesService.getArtistsSecondLineText(4);
            thirdLineTextList1 = preferencesService.getArtistsThirdLineText(1);
            thirdLineTextList2 = preferencesService.getArtistsThirdLineText(2);
            thirdLineTextList3 = preferencesService.getArtistsThirdLineText(3);
            thirdLineTextList4 = preferencesService.getArtistsThirdLineText(4);
            maxLinesList1 = preferencesService.getArtistsMaxLines(1);
            maxLinesList2 = preferencesService.getArtistsMaxLines(2);
            maxLinesList3 = preferencesService.getArtistsMaxLines(3);
            maxLinesList4 = preferencesService.getArtistsMaxLines(4);

            showIndexList1 = preferencesService.isArtistsShowIndex(1);
            showIndexList2 = preferencesService.isArtistsShowIndex(2);
            showIndexList3 = preferencesService.isArtistsShowIndex(3);
            showIndexList4 = preferencesService.isArtistsShowIndex(4);

            showImageList1 = preferencesService.isArtistsShowImage(1);
            showImageList2 = preferencesService.isArtistsShowImage(2);
            showImageList3 = preferencesService.isArtistsShowImage(3);
            showImageList4 = preferencesService.isArtistsShowImage(4);

            imageClickableList1 = preferencesService.isArtistsImageClickable(1);
            imageClickableList2 = preferencesService.isArtistsImageClickable(2);
            imageClickableList3 = preferencesService.isArtistsImageClickable(3);
            imageClickableList4 = preferencesService.isArtistsImageClickable(4);

            extendedTitleList1 = preferencesService.isArtistsExtendedTitle(1);
            extendedTitleList2 = preferencesService.isArtistsExtendedTitle(2);
            extendedTitleList3 = preferencesService.isArtistsExtendedTitle(3);
            extendedTitleList4 = preferencesService.isArtistsExtendedTitle(4);

            ((CheckBox) listPage1.findViewById(R.id.show_index_checkbox)).setChecked(showIndexList1);
            ((CheckBox) listPage2.findViewById(R.id.show_index_checkbox)).setChecked(showIndexList2);
            ((CheckBox) listPage3.findViewById(R.id.show_index_checkbox)).setChecked(showIndexList3);
            ((CheckBox) listPage4.findViewById(R.id.show_index_checkbox)).setChecked(showIndexList4);

            ((CheckBox) listPage2.findViewById(R.id.show_image_checkbox)).setChecked(showImageList2);
            ((CheckBox) listPage3.findViewById(R.id.show_image_checkbox)).setChecked(showImageList3);

            ((CheckBox) listPage2.findViewById(R.id.image_clickable_checkbox)).setChecked(imageClickableList2);
            ((CheckBox) listPage3.findViewById(R.id.image_clickable_checkbox)).setChecked(imageClickableList3);

            ((CheckBox) listPage2.findViewById(R.id.extended_title_checkbox)).setChecked(extendedTitleList2);
            ((CheckBox) listPage3.findViewById(R.id.extended_title_checkbox)).setChecked(extendedTitleList3);
            ((CheckBox) listPage4.findViewById(R.id.extended_title_checkbox)).setChecked(extendedTitleList4);

        } catch (Exception e) {

        }

        // Four pages, one per layout, with a title string for each.
        pagerAdapter = new SettingsPagerAdapter(4, new String[]{getString(R.string.small_list), getString(R.string.medium_list), getString(R.string.large_list), getString(R.string.medium_grid)});

        viewPager.setAdapter(pagerAdapter);
        // Restyling on every selection keeps the tab strip in step, whether the page changed by
        // swipe or by tabLayoutClicked.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {

                updateTabStyles();

            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });

        try {

            // With four pages, a limit of 4 keeps every page inside the range of the current one,
            // so the pager does not remove and re-add the shared page views while the user swipes.
            viewPager.setOffscreenPageLimit(4);

        } catch (Exception e) {

        }

    }

    /**
     * Called from reloadSettings on each resume. FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS must be set for
     * the status bar and navigation bar colours to take effect.
     */
    public void applyWindowStyle(Activity activity) {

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
     * Toggles the extended-title flag for the visible layout, saves it, and mirrors it into that
     * page's checkbox. The save comes before the checkbox lookup, so if a page has no such
     * checkbox the value is still stored and the catch skips only the UI sync.
     * imageClickableClicked, showImageClicked and showIndexClicked follow the same steps.
     */
    public void extendedTitleClicked(View view) {

        try {

            if (viewPager.getCurrentItem() == 0) {
                extendedTitleList1 = !extendedTitleList1;
                preferencesService.setArtistsExtendedTitle(1, extendedTitleList1);
                ((CheckBox) listPage1.findViewById(R.id.extended_title_checkbox)).setChecked(extendedTitleList1);
            } else if (viewPager.getCurrentItem() == 1) {
                extendedTitleList2 = !extendedTitleList2;
                preferencesService.setArtistsExtendedTitle(2, extendedTitleList2);
                ((CheckBox) listPage2.findViewById(R.id.extended_title_checkbox)).setChecked(extendedTitleList2);
            } else if (viewPager.getCurrentItem() == 2) {
                extendedTitleList3 = !extendedTitleList3;
                preferencesService.setArtistsExtendedTitle(3, extendedTitleList3);
                ((CheckBox) listPage3.findViewById(R.id.extended_title_checkbox)).setChecked(extendedTitleList3);
            } else if (viewPager.getCurrentItem() == 3) {
                extendedTitleList4 = !extendedTitleList4;
                preferencesService.setArtistsExtendedTitle(4, extendedTitleList4);
                ((CheckBox) listPage4.findViewById(R.id.extended_title_checkbox)).setChecked(extendedTitleList4);
            }

        } catch (Exception e) {

        }

    }

    /**
     * Marks one of the four tabs as selected. That tab gets the selected text colour and the
     * z_view_bk21 background, and the other three get the normal colour and z_view_bk22. The
     * selected tab is then passed to its parent through requestChildFocus. A page outside 0-3
     * leaves every style unchanged.
     */
    public void updateTabStyles() {

        try {

            TextView tabItemOne = findViewById(R.id.tab_item_1);
            TextView tabItemTwo = findViewById(R.id.tab_item_2);
            TextView tabItemThree = findViewById(R.id.tab_item_3);
            TextView tabItemFour = findViewById(R.id.tab_item_4);

            if (viewPager.getCurrentItem() == 0) {

                tabItemOne.setTextColor(getColor(R.color.tabLayoutSelectedTxtColor));
                tabItemTwo.setTextColor(getColor(R.color.tabLayoutTxtColor));
                tabItemThree.setTextColor(getColor(R.color.tabLayoutTxtColor));
                tabItemFour.setTextColor(getColor(R.color.tabLayoutTxtColor));

                tabItemOne.setBackgroundResource(R.drawable.z_view_bk21);
                tabItemTwo.setBackgroundResource(R.drawable.z_view_bk22);
                tabItemThree.setBackgroundResource(R.drawable.z_view_bk22);
                tabItemFour.setBackgroundResource(R.drawable.z_view_bk22);

                tabItemOne.getParent().requestChildFocus(tabItemOne, tabItemOne);

            } else if (viewPager.getCurrentItem() == 1) {

                tabItemTwo.setTextColor(getColor(R.color.tabLayoutSelectedTxtColor));
                tabItemOne.setTextColor(getColor(R.color.tabLayoutTxtColor));
                tabItemThree.setTextColor(getColor(R.color.tabLayoutTxtColor));
                tabItemFour.setTextColor(getColor(R.color.tabLayoutTxtColor));

                tabItemTwo.setBackgroundResource(R.drawable.z_view_bk21);
                tabItemOne.setBackgroundResource(R.drawable.z_view_bk22);
                tabItemThree.setBackgroundResource(R.drawable.z_view_bk22);
                tabItemFour.setBackgroundResource(R.drawable.z_view_bk22);

                tabItemTwo.getParent().requestChildFocus(tabItemTwo, tabItemTwo);

            } else if (viewPager.getCurrentItem() == 2) {

                tabItemThree.setTextColor(getColor(R.color.tabLayoutSelectedTxtColor));
                tabItemOne.setTextColor(getColor(R.color.tabLayoutTxtColor));
                tabItemTwo.setTextColor(getColor(R.color.tabLayoutTxtColor));
                tabItemFour.setTextColor(getColor(R.color.tabLayoutTxtColor));

                tabItemThree.setBackgroundResource(R.drawable.z_view_bk21);
                tabItemOne.setBackgroundResource(R.drawable.z_view_bk22);
                tabItemTwo.setBackgroundResource(R.drawable.z_view_bk22);
                tabItemFour.setBackgroundResource(R.drawable.z_view_bk22);

                tabItemThree.getParent().requestChildFocus(tabItemThree, tabItemThree);

            } else if (viewPager.getCurrentItem() == 3) {

                tabItemFour.setTextColor(getColor(R.color.tabLayoutSelectedTxtColor));
                tabItemOne.setTextColor(getColor(R.color.tabLayoutTxtColor));
                tabItemTwo.setTextColor(getColor(R.color.tabLayoutTxtColor));
                tabItemThree.setTextColor(getColor(R.color.tabLayoutTxtColor));

                tabItemFour.setBackgroundResource(R.drawable.z_view_bk21);
                tabItemOne.setBackgroundResource(R.drawable.z_view_bk22);
                tabItemTwo.setBackgroundResource(R.drawable.z_view_bk22);
                tabItemThree.setBackgroundResource(R.drawable.z_view_bk22);

                tabItemFour.getParent().requestChildFocus(tabItemFour, tabItemFour);

            }

        } catch (Exception e) {

        }

    }

    /**
     * Opens a dialog of first-line options, where "artist" is the only value handled. The radio is
     * pre-checked before the listener is attached, so the pre-selection is not written back. A
     * choice is saved at once through setFirstLineText, and the OK button only dismisses.
     */
    public void firstLineTextClicked(View view) {

        try {

            LinearLayout dialogLayout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.chooser_artists_list_first_line_text, null);

            RadioGroup rg = dialogLayout.findViewById(R.id.radio_group);
            if (getFirstLineText().equals("artist")) {
                ((RadioButton) rg.getChildAt(0)).setChecked(true);
            }

            rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup radioGroup, int i) {

                    if (i == R.id.artist) {

                        try {

                            setFirstLineText("artist");

                        } catch (Exception e) {

                        }

                    }

                }
            });

            AlertDialog.Builder d = new AlertDialog.Builder(this);
            d.setView(dialogLayout);
            // Not cancelable, so back presses and outside taps do not close it; OK is the only way
            // out, and any choice is already saved by then.
            d.setCancelable(false);
            d.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {

                    dialogInterface.cancel();

                }
            });
            d.show();

        } catch (Exception e) {

        }

    }

    /**
     * Same toggle, save and checkbox-sync steps as extendedTitleClicked, applied to the
     * image-clickable flag.
     */
    public void imageClickableClicked(View view) {

        try {

            if (viewPager.getCurrentItem() == 0) {
                imageClickableList1 = !imageClickableList1;
                preferencesService.setArtistsImageClickable(1, imageClickableList1);
                ((CheckBox) listPage1.findViewById(R.id.image_clickable_checkbox)).setChecked(imageClickableList1);
            } else if (viewPager.getCurrentItem() == 1) {
                imageClickableList2 = !imageClickableList2;
                preferencesService.setArtistsImageClickable(2, imageClickableList2);
                ((CheckBox) listPage2.findViewById(R.id.image_clickable_checkbox)).setChecked(imageClickableList2);
            } else if (viewPager.getCurrentItem() == 2) {
                imageClickableList3 = !imageClickableList3;
                preferencesService.setArtistsImageClickable(3, imageClickableList3);
                ((CheckBox) listPage3.findViewById(R.id.image_clickable_checkbox)).setChecked(imageClickableList3);
            } else if (viewPager.getCurrentItem() == 3) {
                imageClickableList4 = !imageClickableList4;
                preferencesService.setArtistsImageClickable(4, imageClickableList4);
                ((CheckBox) listPage4.findViewById(R.id.image_clickable_checkbox)).setChecked(imageClickableList4);
            }

        } catch (Exception e) {

        }

    }

    /**
     * Shows the line-count choices for the visible layout. Page 0 hides children 2 and 3, leaving
     * only the first option. Pages 1 and 3 show children 0-3, which are one and two lines. Page 2
     * also shows children 4 and 5, which add three lines.
     */
    public void maxLinesClicked(View view) {

        try {

            LinearLayout dialogLayout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.chooser_max_lines_three, null);

            RadioGroup rg = dialogLayout.findViewById(R.id.radio_group);

            try {

                rg.getChildAt(2).setVisibility(viewPager.getCurrentItem() == 0 ? View.GONE : View.VISIBLE);
                rg.getChildAt(3).setVisibility(viewPager.getCurrentItem() == 0 ? View.GONE : View.VISIBLE);
                rg.getChildAt(4).setVisibility(viewPager.getCurrentItem() == 2 ? View.VISIBLE : View.GONE);
                rg.getChildAt(5).setVisibility(viewPager.getCurrentItem() == 2 ? View.VISIBLE : View.GONE);

            } catch (Exception e) {

            }

            // Pre-selects the stored count before the listener is set, so this check is not saved
            // again. A stored 2 gives index (2 - 1) * 2 = 2, and a stored 3 gives 4. A count whose
            // child is hidden on this page is still checked, just not visible.
            try {

                // Radio buttons sit at every second child of the group.
                ((RadioButton) rg.getChildAt((getMaxLines() - 1) * 2)).setChecked(true);

            } catch (Exception e) {

            }

            // Only the one, two and three ids are mapped, and each selection is saved immediately
            // through setMaxLines.
            rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup radioGroup, int i) {

                    try {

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

            AlertDialog.Builder d = new AlertDialog.Builder(this);
            d.setView(dialogLayout);
            d.setCancelable(false);
            d.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {

                    dialogInterface.cancel();

                }
            });
            d.show();

        } catch (Exception e) {

        }

    }

    /**
     * Pre-checks the stored key at even children 0, 2, 4, 6 and 8, in the order tracks_albums,
     * tracks_albums_duration, duration, genre, genre_duration. An unknown or empty key leaves all
     * options unchecked. Each comparison calls getSecondLineText again, reading afresh from
     * PreferencesService.
     */
    public void secondLineTextClicked(View view) {

        try {

            LinearLayout dialogLayout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.chooser_artists_list_second_line_text, null);

            RadioGroup rg = dialogLayout.findViewById(R.id.radio_group);
            if (getSecondLineText().equals("tracks_albums")) {
                ((RadioButton) rg.getChildAt(0)).setChecked(true);
            } else if (getSecondLineText().equals("tracks_albums_duration")) {
                ((RadioButton) rg.getChildAt(2)).setChecked(true);
            } else if (getSecondLineText().equals("duration")) {
                ((RadioButton) rg.getChildAt(4)).setChecked(true);
            } else if (getSecondLineText().equals("genre")) {
                ((RadioButton) rg.getChildAt(6)).setChecked(true);
            } else if (getSecondLineText().equals("genre_duration")) {
                ((RadioButton) rg.getChildAt(8)).setChecked(true);
            }

            // Attached after the pre-check so the initial selection is not saved again; each id
            // maps to the same key string the pre-check compares against.
            rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup radioGroup, int i) {

                    try {

                        if (i == R.id.tracks_albums) {

                            setSecondLineText("tracks_albums");

                        } else if (i == R.id.tracks_albums_duration) {

                            setSecondLineText("tracks_albums_duration");

                        } else if (i == R.id.duration) {

                            setSecondLineText("duration");

                        } else if (i == R.id.genre) {

                            setSecondLineText("genre");

                        } else if (i == R.id.genre_duration) {

                            setSecondLineText("genre_duration");

                        }

                    } catch (Exception e) {

                    }

                }
            });

            AlertDialog.Builder d = new AlertDialog.Builder(this);
            d.setView(dialogLayout);
            d.setCancelable(false);
            d.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {

                    dialogInterface.cancel();

                }
            });
            d.show();

        } catch (Exception e) {

        }

    }

    /**
     * Same toggle, save and checkbox-sync steps as extendedTitleClicked, applied to the show-image
     * flag.
     */
    public void showImageClicked(View view) {

        try {

            if (viewPager.getCurrentItem() == 0) {
                showImageList1 = !showImageList1;
                preferencesService.setArtistsShowImage(1, showImageList1);
                ((CheckBox) listPage1.findViewById(R.id.show_image_checkbox)).setChecked(showImageList1);
            } else if (viewPager.getCurrentItem() == 1) {
                showImageList2 = !showImageList2;
                preferencesService.setArtistsShowImage(2, showImageList2);
                ((CheckBox) listPage2.findViewById(R.id.show_image_checkbox)).setChecked(showImageList2);
            } else if (viewPager.getCurrentItem() == 2) {
                showImageList3 = !showImageList3;
                preferencesService.setArtistsShowImage(3, showImageList3);
                ((CheckBox) listPage3.findViewById(R.id.show_image_checkbox)).setChecked(showImageList3);
            } else if (viewPager.getCurrentItem() == 3) {
                showImageList4 = !showImageList4;
                preferencesService.setArtistsShowImage(4, showImageList4);
                ((CheckBox) listPage4.findViewById(R.id.show_image_checkbox)).setChecked(showImageList4);
            }

        } catch (Exception e) {

        }

    }

    /**
     * Same toggle, save and checkbox-sync steps as extendedTitleClicked, applied to the show-index
     * flag; initViews sets this checkbox on all four pages.
     */
    public void showIndexClicked(View view) {

        try {

            if (viewPager.getCurrentItem() == 0) {
                showIndexList1 = !showIndexList1;
                preferencesService.setArtistsShowIndex(1, showIndexList1);
                ((CheckBox) listPage1.findViewById(R.id.show_index_checkbox)).setChecked(showIndexList1);
            } else if (viewPager.getCurrentItem() == 1) {
                showIndexList2 = !showIndexList2;
                preferencesService.setArtistsShowIndex(2, showIndexList2);
                ((CheckBox) listPage2.findViewById(R.id.show_index_checkbox)).setChecked(showIndexList2);
            } else if (viewPager.getCurrentItem() == 2) {
                showIndexList3 = !showIndexList3;
                preferencesService.setArtistsShowIndex(3, showIndexList3);
                ((CheckBox) listPage3.findViewById(R.id.show_index_checkbox)).setChecked(showIndexList3);
            } else if (viewPager.getCurrentItem() == 3) {
                showIndexList4 = !showIndexList4;
                preferencesService.setArtistsShowIndex(4, showIndexList4);
                ((CheckBox) listPage4.findViewById(R.id.show_index_checkbox)).setChecked(showIndexList4);
            }

        } catch (Exception e) {

        }

    }

    /**
     * Maps each tab view id to its page; the resulting page change fires onPageSelected, which
     * restyles the tabs. Views with other ids are ignored.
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
     * Mirrors secondLineTextClicked for the third line: the same five keys at the same even child
     * positions, pre-checked before the listener is attached and saved on each selection.
     */
    public void thirdLineTextClicked(View view) {

        try {

            LinearLayout dialogLayout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.chooser_artists_list_third_line_text, null);

            RadioGroup rg = dialogLayout.findViewById(R.id.radio_group);
            if (getThirdLineText().equals("tracks_albums")) {
                ((RadioButton) rg.getChildAt(0)).setChecked(true);
            } else if (getThirdLineText().equals("tracks_albums_duration")) {
                ((RadioButton) rg.getChildAt(2)).setChecked(true);
            } else if (getThirdLineText().equals("duration")) {
                ((RadioButton) rg.getChildAt(4)).setChecked(true);
            } else if (getThirdLineText().equals("genre")) {
                ((RadioButton) rg.getChildAt(6)).setChecked(true);
            } else if (getThirdLineText().equals("genre_duration")) {
                ((RadioButton) rg.getChildAt(8)).setChecked(true);
            }

            rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup radioGroup, int i) {

                    try {

                        if (i == R.id.tracks_albums) {

                            setThirdLineText("tracks_albums");

                        } else if (i == R.id.tracks_albums_duration) {

                            setThirdLineText("tracks_albums_duration");

                        } else if (i == R.id.duration) {

                            setThirdLineText("duration");

                        } else if (i == R.id.genre) {

                            setThirdLineText("genre");

                        } else if (i == R.id.genre_duration) {

                            setThirdLineText("genre_duration");

                        }

                    } catch (Exception e) {

                    }

                }
            });

            AlertDialog.Builder d = new AlertDialog.Builder(this);
            d.setView(dialogLayout);
            d.setCancelable(false);
            d.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {

                    dialogInterface.cancel();

                }
            });
            d.show();

        } catch (Exception e) {

        }

    }

    /**
     * Appearance settings are read and applied before super.onCreate and setContentView, so the
     * theme, locale, font and text size are in force when the layout is inflated. Each value is
     * also copied into its last* field, which gives reloadSettings its baseline. The four list
     * pages are inflated here, but the pager adapter is attached only later, in initViews.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        try {

            settingsPreferences = getApplicationContext().getSharedPreferences("my_settings", Context.MODE_PRIVATE);

            language = settingsPreferences.getString("language", "system");
            lastLanguage = language;

            appFont = settingsPreferences.getInt("app_font", 0);
            lastAppFont = appFont;
            appTextSize = settingsPreferences.getInt("app_text_size", 100);
            lastAppTextSize = appTextSize;

            theme = settingsPreferences.getInt("theme", 0);
            lastTheme = theme;
            themeColorLight = settingsPreferences.getInt("theme_color_light", 0);
            lastThemeColorLight = themeColorLight;
            themeColorDark = settingsPreferences.getInt("theme_color_dark", 0);
            lastThemeColorDark = themeColorDark;

            dayStartTime = settingsPreferences.getFloat("day_start_time", 8);
            lastDayStartTime = dayStartTime;
            dayEndTime = settingsPreferences.getFloat("day_end_time", 20);
            lastDayEndTime = dayEndTime;

            amoledInDayNight = settingsPreferences.getBoolean("use_amoled_in_day_night_mode", false);
            lastAmoledInDayNight = amoledInDayNight;

            // The returned index later chooses the window background in applyWindowStyle.
            backgroundIndex = MediaUtils.applyAutoTheme(this, theme, dayStartTime, dayEndTime, themeColorLight, themeColorDark, amoledInDayNight);

            MediaUtils.setAppLocale(ActivitySettingsListsArtists.this, language);
            MediaUtils.applyFontStyle(ActivitySettingsListsArtists.this, appFont);
            MediaUtils.applyTextSizeStyle(this, appTextSize);

        } catch (Exception e) {

        }

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings_lists_artists);

        rootLayout = findViewById(R.id.root);
        headerLayout = findViewById(R.id.header);

        layoutInflater = LayoutInflater.from(this);
        // Inflated with no parent; SettingsPagerAdapter attaches each one to the pager when its
        // page is instantiated.
        listPage1 = (LinearLayout) layoutInflater.inflate(R.layout.layout_settings_list1, null);
        listPage2 = (LinearLayout) layoutInflater.inflate(R.layout.layout_settings_list2, null);
        listPage3 = (LinearLayout) layoutInflater.inflate(R.layout.layout_settings_list3, null);
        listPage4 = (LinearLayout) layoutInflater.inflate(R.layout.layout_settings_list4, null);

        viewPager = findViewById(R.id.viewpager);

    }

    /**
     * Serves the four pre-inflated page views instead of creating new ones. Because the page key
     * is the view itself, isViewFromObject is an identity check.
     */
    public class SettingsPagerAdapter extends PagerAdapter {

        int pageCount;
        String[] items;

        public SettingsPagerAdapter(int pageCount, String[] items) {
            this.pageCount = pageCount;
            this.items = items;
        }

        @Override
        public int getCount() {
            return pageCount;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == (View) object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {

            // Adds the shared view for this position to the pager and returns that same view as
            // the page key.
            View view = getViewForPage(position);
            ((ViewPager) container).addView(view, 0);

            return view;

        }

        /**
         * The removed view survives in its listPage field, so it can be added again later with its
         * checkbox state intact.
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {

            ((ViewPager) container).removeView((View) object);

        }

        /**
         * Positions 0-3 map to listPage1-4; with getCount at 4, the pager requests no other
         * position.
         */
        public View getViewForPage(int position) {

            if (position == 0) return listPage1;
            if (position == 1) return listPage2;
            if (position == 2) return listPage3;
            if (position == 3) return listPage4;

            return null;

        }

    }

    /**
     * The listener is removed before unbinding so MainService keeps no reference to a destroyed
     * activity. unbindService throws for a connection that is not bound, and the separate try
     * blocks let the second unbind run even when the first throws.
     */
    @Override
    public void onDestroy() {

        try {

            // The main unbind runs even if MainService has not connected yet; the preferences one
            // runs on its own below. Each flag is cleared just after its unbind call succeeds.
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
     * setIntent makes later getIntent calls return this newest intent instead of the one that
     * first started the activity.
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
     * Starts the bind chain only while MainService is not bound, so it is skipped on a resume
     * after the chain has completed. PreferencesService is started in the foreground and bound,
     * and its connection callback then starts and binds MainService. reloadSettings runs on every
     * resume regardless.
     */
    @Override
    public void onResume() {

        try {

            if (!mainServiceBound) {
                preferencesServiceIntent = new Intent(this, PreferencesService.class);
                startForegroundService(preferencesServiceIntent);
                bindService(preferencesServiceIntent, preferencesServiceConnection, Context.BIND_AUTO_CREATE);
            }

        } catch (Exception e) {

        }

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
     * Same as backButtonClicked: the notification refresh is tried first, and a failure there does
     * not block leaving the screen.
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
     * MainService is started and bound only from here, after preferencesService is set, so
     * initViews (which runs when MainService connects) can read the stored values.
     */
    ServiceConnection preferencesServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {

            try {

                PreferencesService.LocalBinder binder = (PreferencesService.LocalBinder) service;
                preferencesService = binder.getService();
                preferencesServiceBound = true;

            } catch (Exception e) {

            }

            try {

                mainServiceIntent = new Intent(getApplicationContext(), MainService.class);
                startForegroundService(mainServiceIntent);
                bindService(mainServiceIntent, mainServiceConnection, Context.BIND_AUTO_CREATE);

            } catch (Exception e) {

            }

        }

        @Override
        public void onServiceDisconnected(ComponentName name) {

            // Only the flag is cleared; the preferencesService reference is kept.
            preferencesServiceBound = false;

        }
    };

    /**
     * Last link of the bind chain: it registers the listener, builds the views, then opens the
     * page for the active layout.
     */
    ServiceConnection mainServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {

            try {

                MainService.LocalBinder mainServiceBinder = (MainService.LocalBinder) iBinder;

                mainService = mainServiceBinder.getService();
                mainServiceBound = true;

                mainService.addListener(ActivitySettingsListsArtists.this);

            } catch (Exception e) {

            }

            // Outside the try above, so the pager is set up whenever this callback fires, even if
            // the listener setup threw.
            initViews();

            try {

                // List types 1-4 map to pages 0-3; for example, a stored type 3 opens page 2. A
                // page change here fires the listener added in initViews.
                viewPager.setCurrentItem(mainService.getArtistsListType() - 1);

            } catch (Exception e) {

            }

        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {

            // Only the flag is cleared; mainService keeps its last reference, and onDestroy then
            // skips removeListener.
            mainServiceBound = false;

        }
    };

}
