/*
 * Lets the user pick, for each of four album-artist song list layouts shown as ViewPager pages,
 * which text fills each row line, how many lines a row may use, and whether an index, image,
 * clickable image or extended title appear. onCreate applies appearance settings from the
 * "my_settings" SharedPreferences before inflating anything and builds the four page layouts.
 * onResume starts and binds PreferencesService; its connection then binds MainService, and that
 * connection calls initViews, so the preferences service is in place before any per-tab value is
 * read. Every handler picks its tab from the pager's current item and stores the value under the
 * 1-based index tab + 1.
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

public class ActivitySettingsListsAlbumArtistSongs extends BaseActivity implements PlaylistListener {

    /**
     * Set true only once MainService has connected, and cleared on disconnect or destroy; onResume
     * reads it to decide whether the binding chain must be started again.
     */
    boolean mainServiceBound = false;
    /**
     * Tracks the PreferencesService binding: set when its connection delivers the binder, cleared
     * on disconnect or destroy.
     */
    boolean preferencesServiceBound = false;
    /**
     * Each appearance setting has a current value, re-read by applyPreferences, and an "applied"
     * copy holding what this instance was built with; any mismatch makes applyPreferences recreate
     * the activity.
     */
    int theme = 0;
    int appliedTheme = 0;
    int backgroundIndex = 0;
    int themeColorLight = 0;
    int appliedThemeColorLight = 0;
    int themeColorDark = 0;
    int appliedThemeColorDark = 0;

    /**
     * Window backgrounds indexed by backgroundIndex, which onCreate takes from
     * MediaUtils.applyAutoTheme; an index outside 0..2 throws inside setWindowColors and is
     * swallowed there, leaving the background unchanged.
     */
    int[] backgroundDrawables = {
            R.drawable.z_bk_1,
            R.drawable.z_bk_2,
            R.drawable.z_bk_3,
    };
    /**
     * Its current item, 0 to 3, decides which tab's fields and which preference index (item + 1)
     * every getter, setter and toggle below touches.
     */
    ViewPager viewPager;
    SettingsPagerAdapter pagerAdapter;
    LayoutInflater layoutInflater;
    /**
     * The four page views are inflated once in onCreate and reused for the whole activity life;
     * the adapter hands out these same objects and the toggle handlers look up checkboxes inside
     * them.
     */
    LinearLayout list1Layout;
    LinearLayout list2Layout;
    LinearLayout list3Layout;
    LinearLayout list4Layout;
    String appliedLanguage;
    String language;
    /**
     * Hours read with defaults 8 and 20 and passed to MediaUtils.applyAutoTheme together with the
     * theme colours and the AMOLED flag.
     */
    float dayStartTime;
    float appliedDayStartTime;
    float dayEndTime;
    float appliedDayEndTime;
    int appFont;
    int appliedAppFont;
    int appTextSize;
    int appliedAppTextSize;
    boolean useAmoled;
    boolean appliedUseAmoled;
    //preferences
    String firstLineTab0;
    /**
     * Cached per-tab settings, filled by initViews; suffixes Tab0..Tab3 match pager items 0..3 and
     * preference indexes 1..4, so Tab2 is stored under index 3.
     */
    String firstLineTab1;
    String firstLineTab2;
    String firstLineTab3;
    String secondLineTab0;
    String secondLineTab1;
    String secondLineTab2;
    String secondLineTab3;
    String thirdLineTab0;
    String thirdLineTab1;
    String thirdLineTab2;
    String thirdLineTab3;
    /**
     * Cached max-line counts per tab; the max-lines dialog itself reads the stored value through
     * getMaxLines rather than these fields.
     */
    int maxLinesTab0;
    int maxLinesTab1;
    int maxLinesTab2;
    int maxLinesTab3;
    /**
     * Checkbox toggles per tab; each click flips the field, writes it through PreferencesService
     * and copies it back onto that tab's checkbox.
     */
    boolean showIndexTab0;
    boolean showIndexTab1;
    boolean showIndexTab2;
    boolean showIndexTab3;
    boolean showImageTab0;
    boolean showImageTab1;
    boolean showImageTab2;
    boolean showImageTab3;
    boolean imageClickableTab0;
    boolean imageClickableTab1;
    boolean imageClickableTab2;
    boolean imageClickableTab3;
    boolean extendedTitleTab0;
    boolean extendedTitleTab1;
    boolean extendedTitleTab2;
    boolean extendedTitleTab3;

    /**
     * Settings file "my_settings" opened in private mode from the application context; appearance
     * settings are read from it in onCreate and again on every resume.
     */
    SharedPreferences settingsPreferences;
    /**
     * Stays null until preferencesServiceConnection connects; the getters dereference it without a
     * try, so they throw if called earlier.
     */
    PreferencesService preferences;
    Intent preferencesServiceIntent;
    MainService mainService;
    Intent mainServiceIntent;
    /**
     * Looked up from the content view in onCreate.
     */
    LinearLayout rootLayout;
    LinearLayout headerLayout;


    /**
     * Runs on every resume: re-reads the nine appearance settings, repaints the window bars and
     * background, then rebuilds the activity if any differs from what it was built with. For
     * example, if theme was 0 at creation and another screen stored 1, theme != appliedTheme holds
     * and recreate() follows. Times are floats compared exactly, so 8.0 vs 8.5 triggers a rebuild.
     * Any exception, such as a null appliedLanguage, is swallowed and skips the comparison, so no
     * recreate happens.
     */
    public void applyPreferences() {
        try {
            theme = settingsPreferences.getInt("theme", 0);
            themeColorLight = settingsPreferences.getInt("theme_color_light", 0);
            themeColorDark = settingsPreferences.getInt("theme_color_dark", 0);
            language = settingsPreferences.getString("language", "system");
            appFont = settingsPreferences.getInt("app_font", 0);
            appTextSize = settingsPreferences.getInt("app_text_size", 100);
            dayStartTime = settingsPreferences.getFloat("day_start_time", 8);
            dayEndTime = settingsPreferences.getFloat("day_end_time", 20);
            useAmoled = settingsPreferences.getBoolean("use_amoled_in_day_night_mode", false);

            {
                // Uses the backgroundIndex chosen at the last onCreate; a new background index
                // only arrives through the recreate below.
                setWindowColors(this);
            }

            // One changed value among theme, both theme colours, font, language, text size, day
            // start/end or AMOLED is enough to rebuild.
            if ((appliedTheme != theme) ||
                    (appliedThemeColorLight != themeColorLight) ||
                    (appliedAppFont != appFont) || (!appliedLanguage.equals(language)) ||
                    (appliedThemeColorDark != themeColorDark) ||
                    (appliedDayStartTime != dayStartTime) ||
                    (appliedAppTextSize != appTextSize) ||
                    (appliedDayEndTime != dayEndTime) || (appliedUseAmoled != useAmoled)
            ) {
                // The applied copies are synced before recreate(), which rebuilds the activity so
                // onCreate applies the new theme, locale, font and text size.
                appliedTheme = theme;
                appliedThemeColorLight = themeColorLight;
                appliedThemeColorDark = themeColorDark;
                appliedDayStartTime = dayStartTime;
                appliedDayEndTime = dayEndTime;
                appliedUseAmoled = useAmoled;
                appliedAppFont = appFont;
                appliedLanguage = language;
                appliedAppTextSize = appTextSize;
                recreate();
            }
        } catch (Exception e) {
        }
    }

    /**
     * Stores the first-line choice for the visible tab both in its cached field and through
     * PreferencesService; item 0 goes to index 1, item 3 to index 4. Any other item stores
     * nothing, and an exception, for instance from a null preferences service, is swallowed.
     */
    public void setFirstLine(String firstLine) {
        try {
            if (viewPager.getCurrentItem() == 0) {
                firstLineTab0 = firstLine;
                preferences.setAlbumArtistSongsFirstLineText(1, firstLine);
            } else if (viewPager.getCurrentItem() == 1) {
                firstLineTab1 = firstLine;
                preferences.setAlbumArtistSongsFirstLineText(2, firstLine);
            } else if (viewPager.getCurrentItem() == 2) {
                firstLineTab2 = firstLine;
                preferences.setAlbumArtistSongsFirstLineText(3, firstLine);
            } else if (viewPager.getCurrentItem() == 3) {
                firstLineTab3 = firstLine;
                preferences.setAlbumArtistSongsFirstLineText(4, firstLine);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Same tab-to-index mapping as setFirstLine, for the line limit chosen in the max-lines
     * dialog; e.g. on item 2, choosing three lines stores setAlbumArtistSongsMaxLines(3, 3).
     */
    public void setMaxLines(int maxLines) {
        try {
            if (viewPager.getCurrentItem() == 0) {
                maxLinesTab0 = maxLines;
                preferences.setAlbumArtistSongsMaxLines(1, maxLines);
            } else if (viewPager.getCurrentItem() == 1) {
                maxLinesTab1 = maxLines;
                preferences.setAlbumArtistSongsMaxLines(2, maxLines);
            } else if (viewPager.getCurrentItem() == 2) {
                maxLinesTab2 = maxLines;
                preferences.setAlbumArtistSongsMaxLines(3, maxLines);
            } else if (viewPager.getCurrentItem() == 3) {
                maxLinesTab3 = maxLines;
                preferences.setAlbumArtistSongsMaxLines(4, maxLines);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Second-line counterpart of setFirstLine, with the same mapping from pager item to 1-based
     * index and the same silent failure.
     */
    public void setSecondLine(String secondLine) {
        try {
            if (viewPager.getCurrentItem() == 0) {
                secondLineTab0 = secondLine;
                preferences.setAlbumArtistSongsSecondLineText(1, secondLine);
            } else if (viewPager.getCurrentItem() == 1) {
                secondLineTab1 = secondLine;
                preferences.setAlbumArtistSongsSecondLineText(2, secondLine);
            } else if (viewPager.getCurrentItem() == 2) {
                secondLineTab2 = secondLine;
                preferences.setAlbumArtistSongsSecondLineText(3, secondLine);
            } else if (viewPager.getCurrentItem() == 3) {
                secondLineTab3 = secondLine;
                preferences.setAlbumArtistSongsSecondLineText(4, secondLine);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Third-line counterpart of setFirstLine; called only from the third-line dialog's listener.
     */
    public void setThirdLine(String thirdLine) {
        try {
            if (viewPager.getCurrentItem() == 0) {
                thirdLineTab0 = thirdLine;
                preferences.setAlbumArtistSongsThirdLineText(1, thirdLine);
            } else if (viewPager.getCurrentItem() == 1) {
                thirdLineTab1 = thirdLine;
                preferences.setAlbumArtistSongsThirdLineText(2, thirdLine);
            } else if (viewPager.getCurrentItem() == 2) {
                thirdLineTab2 = thirdLine;
                preferences.setAlbumArtistSongsThirdLineText(3, thirdLine);
            } else if (viewPager.getCurrentItem() == 3) {
                thirdLineTab3 = thirdLine;
                preferences.setAlbumArtistSongsThirdLineText(4, thirdLine);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Reads the stored value straight from PreferencesService, not the cached field, so it
     * reflects the last write; returns "" when the current item is outside 0..3, which leaves no
     * radio button preselected in the dialog.
     */
    public String getFirstLine() {
        if (viewPager.getCurrentItem() == 0) {
            return preferences.getAlbumArtistSongsFirstLineText(1);
        } else if (viewPager.getCurrentItem() == 1) {
            return preferences.getAlbumArtistSongsFirstLineText(2);
        } else if (viewPager.getCurrentItem() == 2) {
            return preferences.getAlbumArtistSongsFirstLineText(3);
        } else if (viewPager.getCurrentItem() == 3) {
            return preferences.getAlbumArtistSongsFirstLineText(4);
        }
        return "";
    }

    /**
     * Returns 0 when no tab matches; maxLinesClicked then computes child (0 - 1) * 2 = -2,
     * getChildAt yields null, and the failing setChecked is caught, so nothing is preselected.
     */
    public int getMaxLines() {
        if (viewPager.getCurrentItem() == 0) {
            return preferences.getAlbumArtistSongsMaxLines(1);
        } else if (viewPager.getCurrentItem() == 1) {
            return preferences.getAlbumArtistSongsMaxLines(2);
        } else if (viewPager.getCurrentItem() == 2) {
            return preferences.getAlbumArtistSongsMaxLines(3);
        } else if (viewPager.getCurrentItem() == 3) {
            return preferences.getAlbumArtistSongsMaxLines(4);
        }
        return 0;
    }

    /**
     * Same lookup as getFirstLine for the second line; an unknown stored value simply matches none
     * of the dialog's radio buttons.
     */
    public String getSecondLine() {
        if (viewPager.getCurrentItem() == 0) {
            return preferences.getAlbumArtistSongsSecondLineText(1);
        } else if (viewPager.getCurrentItem() == 1) {
            return preferences.getAlbumArtistSongsSecondLineText(2);
        } else if (viewPager.getCurrentItem() == 2) {
            return preferences.getAlbumArtistSongsSecondLineText(3);
        } else if (viewPager.getCurrentItem() == 3) {
            return preferences.getAlbumArtistSongsSecondLineText(4);
        }
        return "";
    }

    /**
     * Same lookup as getFirstLine for the third line, used only to preselect the third-line
     * dialog.
     */
    public String getThirdLine() {
        if (viewPager.getCurrentItem() == 0) {
            return preferences.getAlbumArtistSongsThirdLineText(1);
        } else if (viewPager.getCurrentItem() == 1) {
            return preferences.getAlbumArtistSongsThirdLineText(2);
        } else if (viewPager.getCurrentItem() == 2) {
            return preferences.getAlbumArtistSongsThirdLineText(3);
        } else if (viewPager.getCurrentItem() == 3) {
            return preferences.getAlbumArtistSongsThirdLineText(4);
        }
        return "";
    }

    /**
     * Asks MainService to refresh its notification before closing; if the service is not bound
     * yet, the exception is swallowed so finish() still runs.
     */
    public void backButtonClicked(View v) {
        try {
            mainService.refreshNotification();
        } catch (Exception e) {
        }
        finish();
    }

    /**
     * Registered with MainService in mainServiceConnection, so a shuffle change reported by the
     * service closes this screen; the other playlist callbacks are ignored.
     */
    @Override
    public void onShuffleChanged(boolean isShuffle) {
        finish();
    }

    @Override
    public void onRepeatChanged(boolean isRepeat) {
    }

    @Override
    public void onLoopChanged(boolean isLoop) {
    }

    @Override
    public void onSortChanged(String sort) {
    }

    /**
     * Called from mainServiceConnection once MainService connects, which only happens after the
     * preferences service is set. Loads all per-tab values, then ticks only some checkboxes: list1
     * gets show-index only, list4 show-index and extended title, list2 and list3 all four. An
     * exception anywhere in the first block skips the remaining loads but the pager is still set
     * up below.
     */
    public void initViews() {
        try {
            firstLineTab0 = preferences.getAlbumArtistSongsFirstLineText(1);
            firstLineTab1 = preferences.getAlbumArtistSongsFirstLineText(2);
            firstLineTab2 = preferences.getAlbumArtistSongsFirstLineText(3);
            firstLineTab3 = preferences.getAlbumArtistSongsFirstLineText(4);

            secondLineTab0 = preferences.getAlbumArtistSongsSecondLineText(1);
            secondLineTab1 = preferences.getAlbumArtistSongsSecondLineText(2);
            secondLineTab2 = preferences.getAlbumArtistSongsSecondLineText(3);
            secondLineTab3 = preferences.getAlbumArtistSongsSecondLineText(4);

            thirdLineTab0 = preferences.getAlbumArtistSongsThirdLineText(1);
            thirdLineTab1 = preferences.getAlbumArtistSongsThirdLineText(2);
            thirdLineTab2 = preferences.getAlbumArtistSongsThirdLineText(3);
            thirdLineTab3 = preferences.getAlbumArtistSongsThirdLineText(4);

            maxLinesTab0 = preferences.getAlbumArtistSongsMaxLines(1);
            maxLinesTab1 = preferences.getAlbumArtistSongsMaxLines(2);
            maxLinesTab2 = preferences.getAlbumArtistSongsMaxLines(3);
            maxLinesTab3 = preferences.getAlbumArtistSongsMaxLines(4);

            showIndexTab0 = preferences.isAlbumArtistSongsShowIndex(1);
            showIndexTab1 = preferences.isAlbumArtistSongsShowIndex(2);
            showIndexTab2 = preferences.isAlbumArtistSongsShowIndex(3);
            showIndexTab3 = preferences.isAlbumArtistSongsShowIndex(4);
            showImageTab0 = preferences.isAlbumArtistSongsShowImage(1);
            showImageTab1 = preferences.isAlbumArtistSongsShowImage(2);
            showImageTab2 = preferences.isAlbumArtistSongsShowImage(3);
            showImageTab3 = preferences.isAlbumArtistSongsShowImage(4);
            imageClickableTab0 = preferences.isAlbumArtistSongsImageClickable(1);
            imageClickableTab1 = preferences.isAlbumArtistSongsImageClickable(2);
            imageClickableTab2 = preferences.isAlbumArtistSongsImageClickable(3);
            imageClickableTab3 = preferences.isAlbumArtistSongsImageClickable(4);
            extendedTitleTab0 = preferences.isAlbumArtistSongsExtendedTitle(1);
            extendedTitleTab1 = preferences.isAlbumArtistSongsExtendedTitle(2);
            extendedTitleTab2 = preferences.isAlbumArtistSongsExtendedTitle(3);
            extendedTitleTab3 = preferences.isAlbumArtistSongsExtendedTitle(4);

            ((CheckBox) list1Layout.findViewById(R.id.show_index_checkbox)).setChecked(showIndexTab0);
            ((CheckBox) list2Layout.findViewById(R.id.show_index_checkbox)).setChecked(showIndexTab1);
            ((CheckBox) list3Layout.findViewById(R.id.show_index_checkbox)).setChecked(showIndexTab2);
            ((CheckBox) list4Layout.findViewById(R.id.show_index_checkbox)).setChecked(showIndexTab3);

            ((CheckBox) list2Layout.findViewById(R.id.show_image_checkbox)).setChecked(showImageTab1);
            ((CheckBox) list3Layout.findViewById(R.id.show_image_checkbox)).setChecked(showImageTab2);

            ((CheckBox) list2Layout.findViewById(R.id.image_clickable_checkbox)).setChecked(imageClickableTab1);
            ((CheckBox) list3Layout.findViewById(R.id.image_clickable_checkbox)).setChecked(imageClickableTab2);

            ((CheckBox) list2Layout.findViewById(R.id.extended_title_checkbox)).setChecked(extendedTitleTab1);
            ((CheckBox) list3Layout.findViewById(R.id.extended_title_checkbox)).setChecked(extendedTitleTab2);
            ((CheckBox) list4Layout.findViewById(R.id.extended_title_checkbox)).setChecked(extendedTitleTab3);

        } catch (Exception e) {
        }

        // Four pages titled from the small_list, medium_list, large_list and medium_grid strings;
        // getPageView maps positions 0..3 to list1Layout..list4Layout in that order.
        pagerAdapter =
                new SettingsPagerAdapter(4, new String[]{getString(R.string.small_list), getString(R.string.medium_list), getString(R.string.large_list), getString(R.string.medium_grid)});
        viewPager.setAdapter(pagerAdapter);
        // Only page selection matters: each selected page, whether reached by swipe or by
        // tabLayoutClicked, restyles the tab strip.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageSelected(int position) {
                updateTabColors();
            }
        });
        try {
            // With a limit of 4, all three non-visible pages stay attached, so the adapter does
            // not detach and re-add the shared layouts while the user moves between the four tabs.
            viewPager.setOffscreenPageLimit(4);
        } catch (Exception e) {
        }
    }

    /**
     * FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS must be set for the status and navigation bar colours to
     * take effect; the background comes from backgroundDrawables at backgroundIndex.
     */
    public void setWindowColors(Activity activity) {
        try {
            Window window = activity.getWindow();
            window.addFlags(
                    WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(activity.getResources().getColor(R.color.topStatusBarColorMax));
            window.setNavigationBarColor(activity.getResources().getColor(R.color.bottomNavColorMax));
            window.setBackgroundDrawableResource(backgroundDrawables[backgroundIndex]);
        } catch (Exception e) {
        }
    }

    /**
     * Flips the extended-title flag for the visible tab, stores it under index tab + 1, and pushes
     * the new value onto that tab's checkbox so the box matches even when the click landed
     * elsewhere on the row. If a layout has no such checkbox, the lookup yields null and the
     * exception is swallowed after the value is already stored.
     */
    public void extendedTitleClicked(View v) {
        try {
            if (viewPager.getCurrentItem() == 0) {
                extendedTitleTab0 = !extendedTitleTab0;
                preferences.setAlbumArtistSongsExtendedTitle(1, extendedTitleTab0);
                ((CheckBox) list1Layout.findViewById(R.id.extended_title_checkbox)).setChecked(extendedTitleTab0);
            } else if (viewPager.getCurrentItem() == 1) {
                extendedTitleTab1 = !extendedTitleTab1;
                preferences.setAlbumArtistSongsExtendedTitle(2, extendedTitleTab1);
                ((CheckBox) list2Layout.findViewById(R.id.extended_title_checkbox)).setChecked(extendedTitleTab1);
            } else if (viewPager.getCurrentItem() == 2) {
                extendedTitleTab2 = !extendedTitleTab2;
                preferences.setAlbumArtistSongsExtendedTitle(3, extendedTitleTab2);
                ((CheckBox) list3Layout.findViewById(R.id.extended_title_checkbox)).setChecked(extendedTitleTab2);
            } else if (viewPager.getCurrentItem() == 3) {
                extendedTitleTab3 = !extendedTitleTab3;
                preferences.setAlbumArtistSongsExtendedTitle(4, extendedTitleTab3);
                ((CheckBox) list4Layout.findViewById(R.id.extended_title_checkbox)).setChecked(extendedTitleTab3);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Gives the tab matching the current pager item the selected text colour and z_view_bk21
     * background and resets the other three to the normal colour and z_view_bk22. It then calls
     * requestChildFocus on the selected tab's parent. Item values outside 0..3 change nothing.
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

                // The selected tab view is passed as both child and focused view to its parent.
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
     * Shows a chooser for the first line of the visible tab. Radio buttons sit at even child
     * positions, so "title" preselects child 0 and "filename" child 2. The listener is attached
     * after preselection, so that initial setChecked does not write the same value back. Each new
     * pick is stored at once through setFirstLine; OK only closes the dialog, and
     * setCancelable(false) means back or an outside tap cannot dismiss it.
     */
    public void firstLineTextClicked(View v) {
        try {
            LinearLayout dialogLayout =
                    (LinearLayout) LayoutInflater.from(ActivitySettingsListsAlbumArtistSongs.this).inflate(R.layout.chooser_songs_list_first_line_text, null);
            RadioGroup radioGroup = dialogLayout.findViewById(R.id.radio_group);
            if (getFirstLine().equals("title")) {
                ((RadioButton) radioGroup.getChildAt(0)).setChecked(true);
            } else if (getFirstLine().equals("filename")) {
                ((RadioButton) radioGroup.getChildAt(2)).setChecked(true);
            }
            radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup radioGroup, int i) {
                    try {
                        if (i == R.id.title) {
                            setFirstLine("title");
                        } else if (i == R.id.file_name) {
                            setFirstLine("filename");
                        }
                    } catch (Exception e) {
                    }
                }
            });
            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(ActivitySettingsListsAlbumArtistSongs.this);
            dialogBuilder.setView(dialogLayout);
            dialogBuilder.setCancelable(false);
            dialogBuilder.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.cancel();
                }
            });
            dialogBuilder.show();
        } catch (Exception e) {
        }
    }

    /**
     * Toggle for the clickable-image flag of the visible tab, with the same store-then-mirror
     * order and tab + 1 index as extendedTitleClicked.
     */
    public void imageClickableClicked(View v) {
        try {
            if (viewPager.getCurrentItem() == 0) {
                imageClickableTab0 = !imageClickableTab0;
                preferences.setAlbumArtistSongsImageClickable(1, imageClickableTab0);
                ((CheckBox) list1Layout.findViewById(R.id.image_clickable_checkbox)).setChecked(imageClickableTab0);
            } else if (viewPager.getCurrentItem() == 1) {
                imageClickableTab1 = !imageClickableTab1;
                preferences.setAlbumArtistSongsImageClickable(2, imageClickableTab1);
                ((CheckBox) list2Layout.findViewById(R.id.image_clickable_checkbox)).setChecked(imageClickableTab1);
            } else if (viewPager.getCurrentItem() == 2) {
                imageClickableTab2 = !imageClickableTab2;
                preferences.setAlbumArtistSongsImageClickable(3, imageClickableTab2);
                ((CheckBox) list3Layout.findViewById(R.id.image_clickable_checkbox)).setChecked(imageClickableTab2);
            } else if (viewPager.getCurrentItem() == 3) {
                imageClickableTab3 = !imageClickableTab3;
                preferences.setAlbumArtistSongsImageClickable(4, imageClickableTab3);
                ((CheckBox) list4Layout.findViewById(R.id.image_clickable_checkbox)).setChecked(imageClickableTab3);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Shows the max-lines chooser for the visible tab. Because the button for n lines is child (n
     * - 1) * 2, hiding children 2 and 3 on item 0 leaves only the one-line slot there, and
     * children 4 and 5 are shown only on item 2, so only that tab offers the three-line slot.
     * Example: on item 1 with a stored limit of 2, child 2 is preselected.
     */
    public void maxLinesClicked(View v) {
        try {
            LinearLayout dialogLayout =
                    (LinearLayout) LayoutInflater.from(ActivitySettingsListsAlbumArtistSongs.this).inflate(R.layout.chooser_max_lines_three, null);
            RadioGroup radioGroup = dialogLayout.findViewById(R.id.radio_group);
            View three;
            View four;
            View five;
            View six;
            // Visibility is set before preselection; a group with fewer than six children throws
            // here and the remaining visibility changes are skipped, while the dialog still opens.
            try {
                three = radioGroup.getChildAt(2);
                three.setVisibility(viewPager.getCurrentItem() == 0 ? View.GONE : View.VISIBLE);
                four = radioGroup.getChildAt(3);
                four.setVisibility(viewPager.getCurrentItem() == 0 ? View.GONE : View.VISIBLE);
                five = radioGroup.getChildAt(4);
                five.setVisibility(viewPager.getCurrentItem() == 2 ? View.VISIBLE : View.GONE);
                six = radioGroup.getChildAt(5);
                six.setVisibility(viewPager.getCurrentItem() == 2 ? View.VISIBLE : View.GONE);
            } catch (Exception e) {
            }
            try {
                // radio buttons sit at the even child positions of the group
                RadioButton radioButton = (RadioButton) radioGroup.getChildAt((getMaxLines() - 1) * 2);
                radioButton.setChecked(true);
            } catch (Exception e) {
            }
            // Picks are saved immediately for the tab visible when the dialog opened; radio ids
            // other than one, two and three store nothing.
            radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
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
            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(ActivitySettingsListsAlbumArtistSongs.this);
            dialogBuilder.setView(dialogLayout);
            dialogBuilder.setCancelable(false);
            dialogBuilder.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.cancel();
                }
            });
            dialogBuilder.show();
        } catch (Exception e) {
        }
    }

    /**
     * Second-line chooser with six values at even child positions 0 to 10, e.g. "artist"
     * preselects child 4 and "album" child 10. Preselection again happens before the listener is
     * attached, and each pick is stored at once through setSecondLine for the visible tab.
     */
    public void secondLineTextClicked(View v) {
        try {
            LinearLayout dialogLayout =
                    (LinearLayout) LayoutInflater.from(ActivitySettingsListsAlbumArtistSongs.this).inflate(R.layout.chooser_songs_list_second_line_text, null);
            RadioGroup radioGroup = dialogLayout.findViewById(R.id.radio_group);
            if (getSecondLine().equals("title")) {
                ((RadioButton) radioGroup.getChildAt(0)).setChecked(true);
            } else if (getSecondLine().equals("filename")) {
                ((RadioButton) radioGroup.getChildAt(2)).setChecked(true);
            } else if (getSecondLine().equals("artist")) {
                ((RadioButton) radioGroup.getChildAt(4)).setChecked(true);
            } else if (getSecondLine().equals("composer")) {
                ((RadioButton) radioGroup.getChildAt(6)).setChecked(true);
            } else if (getSecondLine().equals("album-artist")) {
                ((RadioButton) radioGroup.getChildAt(8)).setChecked(true);
            } else if (getSecondLine().equals("album")) {
                ((RadioButton) radioGroup.getChildAt(10)).setChecked(true);
            }
            radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup radioGroup, int i) {
                    try {
                        if (i == R.id.title) {
                            setSecondLine("title");
                        } else if (i == R.id.file_name) {
                            setSecondLine("filename");
                        } else if (i == R.id.artist) {
                            setSecondLine("artist");
                        } else if (i == R.id.composer) {
                            setSecondLine("composer");
                        } else if (i == R.id.album_artist) {
                            setSecondLine("album-artist");
                        } else if (i == R.id.album) {
                            setSecondLine("album");
                        }
                    } catch (Exception e) {
                    }
                }
            });
            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(ActivitySettingsListsAlbumArtistSongs.this);
            dialogBuilder.setView(dialogLayout);
            dialogBuilder.setCancelable(false);
            dialogBuilder.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.cancel();
                }
            });
            dialogBuilder.show();
        } catch (Exception e) {
        }
    }

    /**
     * Toggle for the show-image flag of the visible tab; store under tab + 1, then mirror onto
     * that tab's checkbox.
     */
    public void showImageClicked(View v) {
        try {
            if (viewPager.getCurrentItem() == 0) {
                showImageTab0 = !showImageTab0;
                preferences.setAlbumArtistSongsShowImage(1, showImageTab0);
                ((CheckBox) list1Layout.findViewById(R.id.show_image_checkbox)).setChecked(showImageTab0);
            } else if (viewPager.getCurrentItem() == 1) {
                showImageTab1 = !showImageTab1;
                preferences.setAlbumArtistSongsShowImage(2, showImageTab1);
                ((CheckBox) list2Layout.findViewById(R.id.show_image_checkbox)).setChecked(showImageTab1);
            } else if (viewPager.getCurrentItem() == 2) {
                showImageTab2 = !showImageTab2;
                preferences.setAlbumArtistSongsShowImage(3, showImageTab2);
                ((CheckBox) list3Layout.findViewById(R.id.show_image_checkbox)).setChecked(showImageTab2);
            } else if (viewPager.getCurrentItem() == 3) {
                showImageTab3 = !showImageTab3;
                preferences.setAlbumArtistSongsShowImage(4, showImageTab3);
                ((CheckBox) list4Layout.findViewById(R.id.show_image_checkbox)).setChecked(showImageTab3);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Toggle for the show-index flag of the visible tab, following the same flip, store and mirror
     * sequence as the other toggles.
     */
    public void showIndexClicked(View v) {
        try {
            if (viewPager.getCurrentItem() == 0) {
                showIndexTab0 = !showIndexTab0;
                preferences.setAlbumArtistSongsShowIndex(1, showIndexTab0);
                ((CheckBox) list1Layout.findViewById(R.id.show_index_checkbox)).setChecked(showIndexTab0);
            } else if (viewPager.getCurrentItem() == 1) {
                showIndexTab1 = !showIndexTab1;
                preferences.setAlbumArtistSongsShowIndex(2, showIndexTab1);
                ((CheckBox) list2Layout.findViewById(R.id.show_index_checkbox)).setChecked(showIndexTab1);
            } else if (viewPager.getCurrentItem() == 2) {
                showIndexTab2 = !showIndexTab2;
                preferences.setAlbumArtistSongsShowIndex(3, showIndexTab2);
                ((CheckBox) list3Layout.findViewById(R.id.show_index_checkbox)).setChecked(showIndexTab2);
            } else if (viewPager.getCurrentItem() == 3) {
                showIndexTab3 = !showIndexTab3;
                preferences.setAlbumArtistSongsShowIndex(4, showIndexTab3);
                ((CheckBox) list4Layout.findViewById(R.id.show_index_checkbox)).setChecked(showIndexTab3);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Maps the four tab views to pager items 0..3; the page change then reaches onPageSelected,
     * which restyles the tabs.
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
            }
        } catch (Exception e) {
        }
    }

    /**
     * Third-line chooser with nine values at even child positions 0 to 16, e.g. "duration_year"
     * preselects child 12 and "extension_duration_year" child 16. Unlike the other two line
     * choosers it offers no "title" value. Picks are stored immediately through setThirdLine.
     */
    public void thirdLineTextClicked(View v) {
        try {
            LinearLayout dialogLayout =
                    (LinearLayout) LayoutInflater.from(ActivitySettingsListsAlbumArtistSongs.this).inflate(R.layout.chooser_songs_list_third_line_text, null);
            RadioGroup radioGroup = dialogLayout.findViewById(R.id.radio_group);
            if (getThirdLine().equals("filename")) {
                ((RadioButton) radioGroup.getChildAt(0)).setChecked(true);
            } else if (getThirdLine().equals("artist")) {
                ((RadioButton) radioGroup.getChildAt(2)).setChecked(true);
            } else if (getThirdLine().equals("composer")) {
                ((RadioButton) radioGroup.getChildAt(4)).setChecked(true);
            } else if (getThirdLine().equals("album-artist")) {
                ((RadioButton) radioGroup.getChildAt(6)).setChecked(true);
            } else if (getThirdLine().equals("album")) {
                ((RadioButton) radioGroup.getChildAt(8)).setChecked(true);
            } else if (getThirdLine().equals("genre")) {
                ((RadioButton) radioGroup.getChildAt(10)).setChecked(true);
            } else if (getThirdLine().equals("duration_year")) {
                ((RadioButton) radioGroup.getChildAt(12)).setChecked(true);
            } else if (getThirdLine().equals("extension_duration")) {
                ((RadioButton) radioGroup.getChildAt(14)).setChecked(true);
            } else if (getThirdLine().equals("extension_duration_year")) {
                ((RadioButton) radioGroup.getChildAt(16)).setChecked(true);
            }
            radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup radioGroup, int i) {
                    try {
                        if (i == R.id.file_name) {
                            setThirdLine("filename");
                        } else if (i == R.id.artist) {
                            setThirdLine("artist");
                        } else if (i == R.id.composer) {
                            setThirdLine("composer");
                        } else if (i == R.id.album_artist) {
                            setThirdLine("album-artist");
                        } else if (i == R.id.album) {
                            setThirdLine("album");
                        } else if (i == R.id.genre) {
                            setThirdLine("genre");
                        } else if (i == R.id.duration_year) {
                            setThirdLine("duration_year");
                        } else if (i == R.id.extension_duration) {
                            setThirdLine("extension_duration");
                        } else if (i == R.id.extension_duration_year) {
                            setThirdLine("extension_duration_year");
                        }
                    } catch (Exception e) {
                    }
                }
            });
            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(ActivitySettingsListsAlbumArtistSongs.this);
            dialogBuilder.setView(dialogLayout);
            dialogBuilder.setCancelable(false);
            dialogBuilder.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.cancel();
                }
            });
            dialogBuilder.show();
        } catch (Exception e) {
        }
    }

    /**
     * Refreshes the MainService notification before the default back handling; an unbound service
     * only causes a swallowed exception.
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
     * Appearance settings are read and applied before super.onCreate and setContentView, so theme,
     * locale, font and text size are in force when the layout inflates. Each current value starts
     * equal to its applied copy, so the first applyPreferences on resume recreates nothing unless
     * a setting changed in between.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            settingsPreferences = getApplicationContext().getSharedPreferences("my_settings", MODE_PRIVATE);
            appliedLanguage = language = settingsPreferences.getString("language", "system");
            appliedAppFont = appFont = settingsPreferences.getInt("app_font", 0);
            appliedAppTextSize = appTextSize = settingsPreferences.getInt("app_text_size", 100);
            appliedTheme = theme = settingsPreferences.getInt("theme", 0);
            appliedThemeColorLight = themeColorLight = settingsPreferences.getInt("theme_color_light", 0);
            appliedThemeColorDark = themeColorDark = settingsPreferences.getInt("theme_color_dark", 0);
            appliedDayStartTime = dayStartTime = settingsPreferences.getFloat("day_start_time", 8);
            appliedDayEndTime = dayEndTime = settingsPreferences.getFloat("day_end_time", 20);
            useAmoled = settingsPreferences.getBoolean("use_amoled_in_day_night_mode", false);
            appliedUseAmoled = useAmoled;
            // applyAutoTheme returns the window background index later used by setWindowColors.
            backgroundIndex =
                    MediaUtils.applyAutoTheme(this, theme, dayStartTime, dayEndTime, themeColorLight, themeColorDark, useAmoled);
            MediaUtils.setAppLocale(this, language);
            MediaUtils.applyFontStyle(this, appFont);
            MediaUtils.applyTextSizeStyle(this, appTextSize);
        } catch (Exception e) {
        }

        // Runs even when the settings block above failed, in which case the activity is built with
        // default styling.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings_lists_album_artist_songs);

        rootLayout = findViewById(R.id.root);
        headerLayout = findViewById(R.id.header);

        layoutInflater = LayoutInflater.from(this);
        // Pages are inflated without a parent; the pager adapter attaches them, and only these
        // layout references reach their checkboxes.
        list1Layout = (LinearLayout) layoutInflater.inflate(R.layout.layout_settings_list1, null);
        list2Layout = (LinearLayout) layoutInflater.inflate(R.layout.layout_settings_list2_tracks, null);
        list3Layout = (LinearLayout) layoutInflater.inflate(R.layout.layout_settings_list3_tracks, null);
        list4Layout = (LinearLayout) layoutInflater.inflate(R.layout.layout_settings_list4, null);

        // No adapter is set here; initViews installs it once MainService has connected.
        viewPager = findViewById(R.id.viewpager);
    }

    /**
     * setIntent makes getIntent return the newest launch intent rather than the first.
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
     * Starts the binding chain only while MainService is not bound: the preferences service is
     * started and bound first, and its connection binds MainService in turn. Once MainService is
     * bound, later resumes skip this and only re-check the appearance settings.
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
        // Runs on every resume, so changes made in other screens take effect on return, possibly
        // by recreating the activity.
        applyPreferences();
        super.onResume();
    }

    @Override
    public void onDestroy() {
        try {
            // The main service is unbound even if it has not connected yet; the preferences one on
            // its own below. The flags are cleared so nothing treats the connections as live
            // afterwards.
            if (mainServiceBound) {
                // Only done when bound, because mainService is null before connection and the
                // exception would skip the unbind below.
                mainService.removeListener(this);
            }
            // Unbinding a connection that was never bound throws IllegalArgumentException; it is
            // caught, leaving the flag untouched.
            unbindService(mainServiceConnection);
            mainServiceBound = false;
        } catch (Exception e) {
        }
        // A separate try so a failure unbinding MainService does not stop the preferences service
        // from being unbound.
        try {
            unbindService(preferencesServiceConnection);
            preferencesServiceBound = false;
        } catch (Exception e) {
        }
        super.onDestroy();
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
     * Final link of the binding chain: takes the service from its local binder, registers this
     * activity for playlist callbacks, builds the pages, and shows the list type the service
     * reports. That value is 1-based, so type 3 selects item 2.
     */
    ServiceConnection mainServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            try {
                MainService.LocalBinder binder = (MainService.LocalBinder) service;
                mainService = binder.getService();
                mainServiceBound = true;
                mainService.addListener(ActivitySettingsListsAlbumArtistSongs.this);
            } catch (Exception e) {
            }
            // Runs even if the binder cast failed; setCurrentItem below then hits a null service
            // and that exception is swallowed, leaving item 0 selected.
            initViews();
            try {
                viewPager.setCurrentItem(mainService.getAlbumArtistSongsListType() - 1);
            } catch (Exception e) {
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            // Only the flag is cleared; mainService keeps its old reference, and the next onResume
            // sees the flag false and starts the binding chain again.
            mainServiceBound = false;
        }
    };

    /**
     * MainService is bound only from here, after the preferences service is stored, because
     * initViews, run from the MainService connection, reads everything through that service.
     */
    ServiceConnection preferencesServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            try {
                PreferencesService.LocalBinder binder = (PreferencesService.LocalBinder) service;
                preferences = binder.getService();
                preferencesServiceBound = true;
            } catch (Exception e) {
            }
            try {
                // The application context is used for the intent's component; binding still
                // happens on this activity.
                mainServiceIntent = new Intent(getApplicationContext(), MainService.class);
                startForegroundService(mainServiceIntent);
                bindService(mainServiceIntent, mainServiceConnection, Context.BIND_AUTO_CREATE);
            } catch (Exception e) {
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            // Only the flag is cleared; the preferences field keeps its previous reference.
            preferencesServiceBound = false;
        }
    };

    /**
     * Serves the four layouts inflated in onCreate instead of inflating new pages, so checkbox
     * state set on them persists. instantiateItem adds the view and returns it as its own key,
     * isViewFromObject compares by identity, and destroyItem removes that same view.
     */
    public class SettingsPagerAdapter extends PagerAdapter {
        int pageCount;
        String[] pageTitles;

        public SettingsPagerAdapter(int pageCount, String[] pageTitles) {
            this.pageCount = pageCount;
            this.pageTitles = pageTitles;
        }

        @Override
        public void destroyItem(ViewGroup parent, int position, Object object) {
            ((ViewPager) parent).removeView((View) object);
        }

        @Override
        public int getCount() {
            // Fixed at construction; initViews passes 4, matching the four layouts getPageView can
            // return.
            return pageCount;
        }

        @Override
        public Object instantiateItem(ViewGroup parent, int position) {
            // The same view object is added each time a position is instantiated; returning it
            // lets isViewFromObject match it by identity.
            View view = getPageView(position);
            ((ViewPager) parent).addView(view, 0);
            return view;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Identity check, valid because instantiateItem uses the page view itself as the key
            // object.
            return view == (View) object;
        }

        /**
         * Positions 0..3 map to list1Layout..list4Layout; any other position yields null, which
         * getCount keeps out of range when pageCount is 4.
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
            } else {
                return null;
            }
        }
    }
}
