/*
 * Lets the user set how albums are shown in each of five list and grid layouts, with one ViewPager
 * page per layout and each page's choices stored through PreferencesService under slot numbers 1
 * to 5, the page index plus one. On resume the preferences service is bound first. Its connection
 * then starts and binds MainService, and only once MainService connects does populateSettings read
 * every slot, fill the checkboxes, attach the pager adapter and move to the layout type in use.
 * Every dialog and checkbox handler acts on whichever page is current and writes the new value
 * straight to the service. Theme, locale, font and text size come from shared preferences in
 * onCreate and are checked again on each resume, and the activity is recreated when any of them
 * has changed. Nearly every step swallows its exceptions, so an unbound service leaves parts of
 * the screen unfilled rather than stopping the activity.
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

public class ActivitySettingsListsAlbums extends BaseActivity implements PlaylistListener {

    LinearLayout rootLayout, headerLayout;
    ViewPager viewPager;
    /**
     * Created and attached in populateSettings, so the pager has no adapter until MainService has
     * connected.
     */
    ListPagerAdapter pagerAdapter;
    LayoutInflater inflater;
    /**
     * The five page views, inflated once in onCreate and handed out by the adapter for pages 0 to
     * 4. The click handlers and populateSettings look up checkboxes in these same instances, so
     * what they change is what the pager shows.
     */
    LinearLayout listLayout1, listLayout2, listLayout3, listLayout4, listLayout5;
    /**
     * Set by the service connections and null until they connect. Every call through either one
     * sits inside a try, so a call made before connection throws into an empty catch and does
     * nothing.
     */
    PreferencesService preferencesService;
    MainService mainService;
    /**
     * serviceBound tracks MainService only. onResume checks it to decide whether to bind again,
     * and onDestroy checks it to decide whether the listener must be removed.
     */
    boolean serviceBound = false, preferencesBound = false;
    Intent serviceIntent, preferencesIntent;
    SharedPreferences settings;
    /**
     * Each lastX field holds the value that was in effect when the activity was last built.
     * loadSettings compares these against freshly read values to decide whether to recreate.
     */
    String language, lastLanguage;
    int appFont, lastAppFont;
    int textSize, lastTextSize;
    /**
     * backgroundIndex is the value returned by MediaUtils.applyAutoTheme in onCreate, and it
     * selects an entry of backgroundDrawables in applyWindowStyle.
     */
    int theme = 0, lastTheme = 0, backgroundIndex = 0, themeColorLight = 0, lastThemeColorLight = 0, themeColorDark = 0, lastThemeColorDark = 0;
    boolean amoled, lastAmoled;
    float dayStartTime, dayEndTime, lastDayStartTime, lastDayEndTime;
    /**
     * Indexed by backgroundIndex. An index outside 0 to 2 throws inside applyWindowStyle's try,
     * and the window then keeps its current background.
     */
    int[] backgroundDrawables = new int[] { R.drawable.z_bk_1, R.drawable.z_bk_2, R.drawable.z_bk_3 };

    /**
     * Per-page copies: suffix 0 to 4 is the pager page, which is preference slot 1 to 5.
     * populateSettings fills them and the setters keep them in step, but the dialogs read current
     * values from the service through the getters, not from these fields.
     */
    String firstLineText0, firstLineText1, firstLineText2, firstLineText3, firstLineText4;
    String secondLineText0, secondLineText1, secondLineText2, secondLineText3, secondLineText4;
    String thirdLineText0, thirdLineText1, thirdLineText2, thirdLineText3, thirdLineText4;
    int maxLines0, maxLines1, maxLines2, maxLines3, maxLines4;
    /**
     * Flipped by the checkbox click handlers, which persist the new value and then set the
     * matching checkbox from it.
     */
    boolean showIndex0, showIndex1, showIndex2, showIndex3, showIndex4;
    boolean showImage0, showImage1, showImage2, showImage3, showImage4;
    boolean imageClickable0, imageClickable1, imageClickable2, imageClickable3, imageClickable4;
    boolean extendedTitle0, extendedTitle1, extendedTitle2, extendedTitle3, extendedTitle4;

    /**
     * Runs when MainService connects. It is the point at which the screen gets its data and its
     * pager adapter.
     */
    ServiceConnection mainServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            // If the cast or registration fails, mainService may stay null. populateSettings below
            // still runs, because it is outside this try, so the pager gets its adapter even
            // without stored values.
            try {
                MainService.LocalBinder binder = (MainService.LocalBinder) service;
                mainService = binder.getService();
                serviceBound = true;
                // Registers this activity as a PlaylistListener so that onShuffleChanged and the
                // other callbacks reach it. onDestroy removes it again.
                mainService.addListener(ActivitySettingsListsAlbums.this);
            } catch (Exception e) {
            }
            // Must run before setCurrentItem below, because this is where the adapter is attached.
            // Without an adapter the saved page could not be selected.
            populateSettings();

            try {
                // The service's list type counts from 1 and the pager from 0, so type 3 opens page
                // 2, the third layout. If mainService is null the exception is swallowed and the
                // pager stays on page 0.
                viewPager.setCurrentItem(mainService.getAlbumsListType() - 1);
            } catch (Exception e) {
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Only the flag is cleared. The mainService reference itself is kept.
            serviceBound = false;
        }
    };

    /**
     * Runs when PreferencesService connects. It is the only place MainService gets started and
     * bound.
     */
    ServiceConnection preferencesServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            // A failed cast leaves preferencesService null. The main service is still bound below,
            // and every later read from the preferences service then fails inside its own try.
            try {
                PreferencesService.LocalBinder binder = (PreferencesService.LocalBinder) service;
                preferencesService = binder.getService();
                preferencesBound = true;
            } catch (Exception e) {
            }
            // Binding MainService only after the preferences service has connected means
            // preferencesService is already assigned when populateSettings reads from it.
            try {
                serviceIntent = new Intent(getApplicationContext(), MainService.class);
                // The service is started as well as bound, so it does not depend on this binding
                // alone to stay alive.
                startForegroundService(serviceIntent);
                bindService(serviceIntent, mainServiceConnection, Context.BIND_AUTO_CREATE);
            } catch (Exception e) {
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Only the flag is cleared. preferencesService keeps its reference.
            preferencesBound = false;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // These values are read and applied before super.onCreate and setContentView. Whatever the
        // MediaUtils calls set on the activity is therefore in place before the layout is
        // inflated.
        try {
            // Reads the private "my_settings" file. If any step here throws, the rest are skipped
            // and the activity builds with whatever was already set.
            settings = getApplicationContext().getSharedPreferences("my_settings", MODE_PRIVATE);
            language = settings.getString("language", "system");
            lastLanguage = language;
            appFont = settings.getInt("app_font", 0);
            lastAppFont = appFont;
            textSize = settings.getInt("app_text_size", 100);
            lastTextSize = textSize;
            theme = settings.getInt("theme", 0);
            lastTheme = theme;
            themeColorLight = settings.getInt("theme_color_light", 0);
            lastThemeColorLight = themeColorLight;
            themeColorDark = settings.getInt("theme_color_dark", 0);
            lastThemeColorDark = themeColorDark;
            // Defaults are 8.0 and 20.0. Both values, with the theme and colours, are passed to
            // applyAutoTheme, whose result is kept as backgroundIndex.
            dayStartTime = settings.getFloat("day_start_time", 8.0f);
            lastDayStartTime = dayStartTime;
            dayEndTime = settings.getFloat("day_end_time", 20.0f);
            lastDayEndTime = dayEndTime;
            amoled = settings.getBoolean("use_amoled_in_day_night_mode", false);
            lastAmoled = amoled;
            // backgroundIndex is computed only here. loadSettings reuses this value on every
            // resume until the activity is recreated.
            backgroundIndex = MediaUtils.applyAutoTheme(this, theme, dayStartTime, dayEndTime, themeColorLight, themeColorDark, amoled);
            MediaUtils.setAppLocale(this, language);
            MediaUtils.applyFontStyle(this, appFont);
            MediaUtils.applyTextSizeStyle(this, textSize);
        } catch (Exception e) {
        }
        // Comes after the style calls above and before setContentView, so the inflated layout uses
        // the applied settings.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings_lists_albums);

        rootLayout = findViewById(R.id.root);
        headerLayout = findViewById(R.id.header);
        inflater = LayoutInflater.from(this);
        // Inflated with a null parent so that the adapter can later add each one to the pager.
        // With no parent, the layout parameters of each layout's root element are not applied at
        // inflation.
        listLayout1 = (LinearLayout) inflater.inflate(R.layout.layout_settings_list1, null);
        listLayout2 = (LinearLayout) inflater.inflate(R.layout.layout_settings_list2, null);
        listLayout3 = (LinearLayout) inflater.inflate(R.layout.layout_settings_list3, null);
        listLayout4 = (LinearLayout) inflater.inflate(R.layout.layout_settings_list4, null);
        listLayout5 = (LinearLayout) inflater.inflate(R.layout.layout_settings_list5, null);
        // The pager has no adapter yet. It gets one in populateSettings once MainService connects.
        viewPager = findViewById(R.id.viewpager);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * Binding starts here on every resume where MainService is not bound. This covers the first
     * resume and any resume after the main service has disconnected.
     */
    @Override
    public void onResume() {
        try {
            // Keyed on the main service flag, because the main connection is the one that fills
            // the screen.
            if (!serviceBound) {
                // the preferences service is bound first; its connection then binds the main service
                preferencesIntent = new Intent(this, PreferencesService.class);
                startForegroundService(preferencesIntent);
                bindService(preferencesIntent, preferencesServiceConnection, Context.BIND_AUTO_CREATE);
            }
        } catch (Exception e) {
        }
        // Runs before super.onResume and may call recreate, which happens when another screen
        // changed theme, font, size or language while this one was paused.
        loadSettings();
        super.onResume();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        try {
            // The main unbind happens even if the main service has not connected yet; the
            // preferences one on its own below. The listener is removed first so no callback
            // reaches the activity after it is gone.
            if (serviceBound) {
                mainService.removeListener(this);
            }
            unbindService(mainServiceConnection);
            serviceBound = false;
        } catch (Exception e) {
        }
        try {
            // This has its own try because unbindService throws IllegalArgumentException for a
            // connection that was never registered. A failure of the main unbind above therefore
            // does not skip this one.
            unbindService(preferencesServiceConnection);
            preferencesBound = false;
        } catch (Exception e) {
        }
        super.onDestroy();
    }

    /**
     * Asks MainService to refresh its notification before leaving. If the service is not bound the
     * exception is swallowed and back navigation still proceeds.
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
    protected void onNewIntent(Intent intent) {
        try {
            // Replaces the stored intent, so later getIntent calls return the newest one rather
            // than the one that started the activity.
            setIntent(intent);
        } catch (Exception e) {
        }
        super.onNewIntent(intent);
    }

    /**
     * Any shuffle change reported by MainService closes this screen.
     */
    @Override
    public void onShuffleChanged(boolean isShuffleEnabled) {
        finish();
    }

    /**
     * The remaining PlaylistListener callbacks are accepted and ignored.
     */
    @Override
    public void onRepeatChanged(boolean isRepeat) {}

    @Override
    public void onLoopChanged(boolean isLoop) {}

    @Override
    public void onSortChanged(String sort) {}

    /**
     * Opens a single-choice dialog for the current page's first-line text. The choice is written
     * the moment a button is checked, and OK only closes the dialog.
     */
    public void firstLineTextClicked(View view) {
        try {
            LinearLayout radioLayout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.chooser_albums_list_first_line_text, null);
            RadioGroup radioGroup = radioLayout.findViewById(R.id.radio_group);
            // Reads the live value for the current page from the service. If the service is not
            // bound this throws, the outer catch takes it and no dialog appears. A value other
            // than "album" leaves nothing preselected.
            if (getFirstLineText().equals("album"))
                ((RadioButton) radioGroup.getChildAt(0)).setChecked(true);
            // The listener is attached after the preselection above, so checking the stored value
            // does not write it back again.
            radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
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
            builder.setView(radioLayout);
            // The dialog cannot be dismissed by back or an outside touch, only by OK.
            builder.setCancelable(false);
            builder.setPositiveButton(getResources().getString(R.string.ok),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    });
            builder.show();
        } catch (Exception e) {
        }
    }

    /**
     * Opens the max-lines dialog. The options offered depend on the current page, and a selection
     * is saved as soon as it is checked.
     */
    public void maxLinesClicked(View view) {
        try {
            LinearLayout radioLayout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.chooser_max_lines_three, null);
            RadioGroup radioGroup = radioLayout.findViewById(R.id.radio_group);
            try {
                // Radio buttons sit at even child indexes, and the arithmetic below puts n lines
                // at child (n-1)*2. Page 0 therefore hides children 2 and 3, the two-line option.
                // Only page 2 shows children 4 and 5, the three-line option. Any other page offers
                // one or two lines.
                radioGroup.getChildAt(2).setVisibility(viewPager.getCurrentItem() == 0 ? View.GONE : View.VISIBLE);
                radioGroup.getChildAt(3).setVisibility(viewPager.getCurrentItem() == 0 ? View.GONE : View.VISIBLE);
                radioGroup.getChildAt(4).setVisibility(viewPager.getCurrentItem() == 2 ? View.VISIBLE : View.GONE);
                radioGroup.getChildAt(5).setVisibility(viewPager.getCurrentItem() == 2 ? View.VISIBLE : View.GONE);
            } catch (Exception e) {}
            // Preselects the stored value: 3 lines gives child (3-1)*2 = 4. A stored 0 gives index
            // -2, for which getChildAt returns null. The resulting exception is caught here, so
            // the dialog still opens with nothing checked.
            try {
                ((RadioButton) radioGroup.getChildAt((getMaxLines() - 1) * 2)).setChecked(true);
            } catch (Exception e) {
            }
            // Attached after the preselection so that it does not write it back. Ids other than
            // one, two and three are ignored.
            radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    try {
                        if (checkedId == R.id.one)
                            setMaxLines(1);
                        else if (checkedId == R.id.two)
                            setMaxLines(2);
                        else if (checkedId == R.id.three)
                            setMaxLines(3);
                    } catch (Exception e) {
                    }
                }
            });
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setView(radioLayout);
            builder.setCancelable(false);
            builder.setPositiveButton(getResources().getString(R.string.ok),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    });
            builder.show();
        } catch (Exception e) {
        }
    }

    /**
     * Opens the second-line text dialog. It preselects the stored choice and saves each new choice
     * as soon as it is checked.
     */
    public void secondLineTextClicked(View view) {
        try {
            LinearLayout radioLayout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.chooser_albums_list_second_line_text, null);
            RadioGroup radioGroup = radioLayout.findViewById(R.id.radio_group);
            // The options sit at children 0, 2 and 4: artist, composer and album-artist. Any other
            // stored value leaves nothing checked.
            if (getSecondLineText().equals("artist"))
                ((RadioButton) radioGroup.getChildAt(0)).setChecked(true);
            else if (getSecondLineText().equals("composer"))
                ((RadioButton) radioGroup.getChildAt(2)).setChecked(true);
            else if (getSecondLineText().equals("album-artist"))
                ((RadioButton) radioGroup.getChildAt(4)).setChecked(true);
            // Maps each button id back to the same string that the preselection above matches, so
            // a saved choice is found again the next time the dialog opens.
            radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    try {
                        if (checkedId == R.id.artist)
                            setSecondLineText("artist");
                        else if (checkedId == R.id.composer)
                            setSecondLineText("composer");
                        else if (checkedId == R.id.album_artist)
                            setSecondLineText("album-artist");
                    } catch (Exception e) {
                    }
                }
            });
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setView(radioLayout);
            builder.setCancelable(false);
            builder.setPositiveButton(getResources().getString(R.string.ok),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    });
            builder.show();
        } catch (Exception e) {
        }
    }

    /**
     * Opens the third-line text dialog, which has seven options. The choice is saved as soon as a
     * button is checked.
     */
    public void thirdLineTextClicked(View view) {
        try {
            LinearLayout radioLayout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.chooser_albums_list_third_line_text, null);
            RadioGroup radioGroup = radioLayout.findViewById(R.id.radio_group);
            // The options sit at every second child, from 0 to 12, in the order listed. For
            // example, "tracks" is the fifth option and so preselects child 8. An unknown value
            // checks nothing.
            if (getThirdLineText().equals("year"))
                ((RadioButton) radioGroup.getChildAt(0)).setChecked(true);
            else if (getThirdLineText().equals("year_tracks"))
                ((RadioButton) radioGroup.getChildAt(2)).setChecked(true);
            else if (getThirdLineText().equals("year_tracks_duration"))
                ((RadioButton) radioGroup.getChildAt(4)).setChecked(true);
            else if (getThirdLineText().equals("year_genre"))
                ((RadioButton) radioGroup.getChildAt(6)).setChecked(true);
            else if (getThirdLineText().equals("tracks"))
                ((RadioButton) radioGroup.getChildAt(8)).setChecked(true);
            else if (getThirdLineText().equals("tracks_genre"))
                ((RadioButton) radioGroup.getChildAt(10)).setChecked(true);
            else if (getThirdLineText().equals("genre"))
                ((RadioButton) radioGroup.getChildAt(12)).setChecked(true);
            // Each id is stored as the exact string that the preselection chain compares against.
            radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    try {
                        if (checkedId == R.id.year)
                            setThirdLineText("year");
                        else if (checkedId == R.id.year_tracks)
                            setThirdLineText("year_tracks");
                        else if (checkedId == R.id.year_tracks_duration)
                            setThirdLineText("year_tracks_duration");
                        else if (checkedId == R.id.year_genre)
                            setThirdLineText("year_genre");
                        else if (checkedId == R.id.tracks)
                            setThirdLineText("tracks");
                        else if (checkedId == R.id.tracks_genre)
                            setThirdLineText("tracks_genre");
                        else if (checkedId == R.id.genre)
                            setThirdLineText("genre");
                    } catch (Exception e) {
                    }
                }
            });
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setView(radioLayout);
            builder.setCancelable(false);
            builder.setPositiveButton(getResources().getString(R.string.ok),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    });
            builder.show();
        } catch (Exception e) {
        }
    }

    /**
     * Maps the five tab views to pages 0 to 4. A resulting page change reaches onPageSelected,
     * which recolours the tabs.
     */
    public void tabLayoutClicked(View view) {
        try {
            if (view.getId() == R.id.tab_item_1)
                viewPager.setCurrentItem(0);
            else if (view.getId() == R.id.tab_item_2)
                viewPager.setCurrentItem(1);
            else if (view.getId() == R.id.tab_item_3)
                viewPager.setCurrentItem(2);
            else if (view.getId() == R.id.tab_item_4)
                viewPager.setCurrentItem(3);
            else if (view.getId() == R.id.tab_item_5)
                viewPager.setCurrentItem(4);
        } catch (Exception e) {
        }
    }

    /**
     * Toggles the show-index flag of the current page. For page 2, showIndex2 flips, slot 3 is
     * written and listLayout3's checkbox is set to match.
     */
    public void showIndexClicked(View view) {
        try {
            // The field is flipped before the service call. If the service is not bound, the field
            // has changed but the value is neither saved nor reflected in the checkbox.
            if (viewPager.getCurrentItem() == 0) {
                showIndex0 = !showIndex0;
                preferencesService.setAlbumsShowIndex(1, showIndex0);
                CheckBox showIndexCheckbox = listLayout1.findViewById(R.id.show_index_checkbox);
                showIndexCheckbox.setChecked(showIndex0);
            } else if (viewPager.getCurrentItem() == 1) {
                showIndex1 = !showIndex1;
                preferencesService.setAlbumsShowIndex(2, showIndex1);
                CheckBox showIndexCheckbox = listLayout2.findViewById(R.id.show_index_checkbox);
                showIndexCheckbox.setChecked(showIndex1);
            } else if (viewPager.getCurrentItem() == 2) {
                showIndex2 = !showIndex2;
                preferencesService.setAlbumsShowIndex(3, showIndex2);
                CheckBox showIndexCheckbox = listLayout3.findViewById(R.id.show_index_checkbox);
                showIndexCheckbox.setChecked(showIndex2);
            } else if (viewPager.getCurrentItem() == 3) {
                showIndex3 = !showIndex3;
                preferencesService.setAlbumsShowIndex(4, showIndex3);
                CheckBox showIndexCheckbox = listLayout4.findViewById(R.id.show_index_checkbox);
                showIndexCheckbox.setChecked(showIndex3);
            } else if (viewPager.getCurrentItem() == 4) {
                showIndex4 = !showIndex4;
                preferencesService.setAlbumsShowIndex(5, showIndex4);
                CheckBox showIndexCheckbox = listLayout5.findViewById(R.id.show_index_checkbox);
                showIndexCheckbox.setChecked(showIndex4);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Toggles the show-image flag of the current page. It flips the page's field, writes slot
     * page+1 and sets that page's checkbox from the field.
     */
    public void showImageClicked(View view) {
        try {
            if (viewPager.getCurrentItem() == 0) {
                showImage0 = !showImage0;
                preferencesService.setAlbumsShowImage(1, showImage0);
                CheckBox showImageCheckbox = listLayout1.findViewById(R.id.show_image_checkbox);
                showImageCheckbox.setChecked(showImage0);
            } else if (viewPager.getCurrentItem() == 1) {
                showImage1 = !showImage1;
                preferencesService.setAlbumsShowImage(2, showImage1);
                CheckBox showImageCheckbox = listLayout2.findViewById(R.id.show_image_checkbox);
                showImageCheckbox.setChecked(showImage1);
            } else if (viewPager.getCurrentItem() == 2) {
                showImage2 = !showImage2;
                preferencesService.setAlbumsShowImage(3, showImage2);
                CheckBox showImageCheckbox = listLayout3.findViewById(R.id.show_image_checkbox);
                showImageCheckbox.setChecked(showImage2);
            } else if (viewPager.getCurrentItem() == 3) {
                showImage3 = !showImage3;
                preferencesService.setAlbumsShowImage(4, showImage3);
                CheckBox showImageCheckbox = listLayout4.findViewById(R.id.show_image_checkbox);
                showImageCheckbox.setChecked(showImage3);
            } else if (viewPager.getCurrentItem() == 4) {
                showImage4 = !showImage4;
                preferencesService.setAlbumsShowImage(5, showImage4);
                CheckBox showImageCheckbox = listLayout5.findViewById(R.id.show_image_checkbox);
                showImageCheckbox.setChecked(showImage4);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Toggles whether the image is clickable on the current page, in the same order: flip the
     * field, persist it to slot page+1, then set the checkbox.
     */
    public void imageClickableClicked(View view) {
        try {
            if (viewPager.getCurrentItem() == 0) {
                imageClickable0 = !imageClickable0;
                preferencesService.setAlbumsImageClickable(1, imageClickable0);
                CheckBox imageClickableCheckbox = listLayout1.findViewById(R.id.image_clickable_checkbox);
                imageClickableCheckbox.setChecked(imageClickable0);
            } else if (viewPager.getCurrentItem() == 1) {
                imageClickable1 = !imageClickable1;
                preferencesService.setAlbumsImageClickable(2, imageClickable1);
                CheckBox imageClickableCheckbox = listLayout2.findViewById(R.id.image_clickable_checkbox);
                imageClickableCheckbox.setChecked(imageClickable1);
            } else if (viewPager.getCurrentItem() == 2) {
                imageClickable2 = !imageClickable2;
                preferencesService.setAlbumsImageClickable(3, imageClickable2);
                CheckBox imageClickableCheckbox = listLayout3.findViewById(R.id.image_clickable_checkbox);
                imageClickableCheckbox.setChecked(imageClickable2);
            } else if (viewPager.getCurrentItem() == 3) {
                imageClickable3 = !imageClickable3;
                preferencesService.setAlbumsImageClickable(4, imageClickable3);
                CheckBox imageClickableCheckbox = listLayout4.findViewById(R.id.image_clickable_checkbox);
                imageClickableCheckbox.setChecked(imageClickable3);
            } else if (viewPager.getCurrentItem() == 4) {
                imageClickable4 = !imageClickable4;
                preferencesService.setAlbumsImageClickable(5, imageClickable4);
                CheckBox imageClickableCheckbox = listLayout5.findViewById(R.id.image_clickable_checkbox);
                imageClickableCheckbox.setChecked(imageClickable4);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Toggles the extended-title flag of the current page, persisting it to slot page+1 and
     * setting that page's checkbox from the new value.
     */
    public void extendedTitleClicked(View view) {
        try {
            if (viewPager.getCurrentItem() == 0) {
                extendedTitle0 = !extendedTitle0;
                preferencesService.setAlbumsExtendedTitle(1, extendedTitle0);
                CheckBox extendedTitleCheckbox = listLayout1.findViewById(R.id.extended_title_checkbox);
                extendedTitleCheckbox.setChecked(extendedTitle0);
            } else if (viewPager.getCurrentItem() == 1) {
                extendedTitle1 = !extendedTitle1;
                preferencesService.setAlbumsExtendedTitle(2, extendedTitle1);
                CheckBox extendedTitleCheckbox = listLayout2.findViewById(R.id.extended_title_checkbox);
                extendedTitleCheckbox.setChecked(extendedTitle1);
            } else if (viewPager.getCurrentItem() == 2) {
                extendedTitle2 = !extendedTitle2;
                preferencesService.setAlbumsExtendedTitle(3, extendedTitle2);
                CheckBox extendedTitleCheckbox = listLayout3.findViewById(R.id.extended_title_checkbox);
                extendedTitleCheckbox.setChecked(extendedTitle2);
            } else if (viewPager.getCurrentItem() == 3) {
                extendedTitle3 = !extendedTitle3;
                preferencesService.setAlbumsExtendedTitle(4, extendedTitle3);
                CheckBox extendedTitleCheckbox = listLayout4.findViewById(R.id.extended_title_checkbox);
                extendedTitleCheckbox.setChecked(extendedTitle3);
            } else if (viewPager.getCurrentItem() == 4) {
                extendedTitle4 = !extendedTitle4;
                preferencesService.setAlbumsExtendedTitle(5, extendedTitle4);
                CheckBox extendedTitleCheckbox = listLayout5.findViewById(R.id.extended_title_checkbox);
                extendedTitleCheckbox.setChecked(extendedTitle4);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Serves the five prebuilt page views to the pager. Each view object doubles as its own page
     * key.
     */
    public class ListPagerAdapter extends PagerAdapter {
        int pageCount;
        String[] labels;

        /**
         * pageCount is 5 in populateSettings. labels holds one title per page, in page order.
         */
        public ListPagerAdapter(int pageCount, String[] labels) {
            this.pageCount = pageCount;
            this.labels = labels;
        }

        /**
         * Removing the view lets instantiateItem add the same instance again later. Adding a view
         * that still has a parent would throw IllegalStateException.
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            ((ViewPager) container).removeView((View) object);
        }

        @Override
        public int getCount() {
            return pageCount;
        }

        /**
         * Returns the view itself as the page key, which is what isViewFromObject compares
         * against.
         */
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View view = getPageView(position);
            ((ViewPager) container).addView(view, 0);
            return view;
        }

        /**
         * This is an identity comparison, valid because each page's key is its view.
         */
        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == ((View) object);
        }

        /**
         * Positions 0 to 4 map to listLayout1 to listLayout5. Any other position yields null.
         */
        public View getPageView(int position) {
            if (position == 0)
                return listLayout1;
            if (position == 1)
                return listLayout2;
            if (position == 2)
                return listLayout3;
            if (position == 3)
                return listLayout4;
            if (position == 4)
                return listLayout5;
            return null;
        }
    }

    /**
     * Reads the current page's value live from the service, using slot page+1. It returns "" for a
     * page outside 0 to 4 and throws when the service is not bound, which the dialog methods
     * catch.
     */
    public String getFirstLineText() {
        if (viewPager.getCurrentItem() == 0)
            return preferencesService.getAlbumsFirstLineText(1);
        else if (viewPager.getCurrentItem() == 1)
            return preferencesService.getAlbumsFirstLineText(2);
        else if (viewPager.getCurrentItem() == 2)
            return preferencesService.getAlbumsFirstLineText(3);
        else if (viewPager.getCurrentItem() == 3)
            return preferencesService.getAlbumsFirstLineText(4);
        else if (viewPager.getCurrentItem() == 4)
            return preferencesService.getAlbumsFirstLineText(5);
        return "";
    }

    /**
     * Returns 0 for a page outside 0 to 4. In maxLinesClicked that 0 leads to no preselection.
     */
    public int getMaxLines() {
        if (viewPager.getCurrentItem() == 0)
            return preferencesService.getAlbumsMaxLines(1);
        else if (viewPager.getCurrentItem() == 1)
            return preferencesService.getAlbumsMaxLines(2);
        else if (viewPager.getCurrentItem() == 2)
            return preferencesService.getAlbumsMaxLines(3);
        else if (viewPager.getCurrentItem() == 3)
            return preferencesService.getAlbumsMaxLines(4);
        else if (viewPager.getCurrentItem() == 4)
            return preferencesService.getAlbumsMaxLines(5);
        return 0;
    }

    /**
     * Same mapping, from page to slot page+1, as getFirstLineText. It returns "" when no page
     * matches.
     */
    public String getSecondLineText() {
        if (viewPager.getCurrentItem() == 0)
            return preferencesService.getAlbumsSecondLineText(1);
        else if (viewPager.getCurrentItem() == 1)
            return preferencesService.getAlbumsSecondLineText(2);
        else if (viewPager.getCurrentItem() == 2)
            return preferencesService.getAlbumsSecondLineText(3);
        else if (viewPager.getCurrentItem() == 3)
            return preferencesService.getAlbumsSecondLineText(4);
        else if (viewPager.getCurrentItem() == 4)
            return preferencesService.getAlbumsSecondLineText(5);
        return "";
    }

    /**
     * Same mapping, from page to slot page+1. It returns "", which the third-line dialog treats as
     * no preselection.
     */
    public String getThirdLineText() {
        if (viewPager.getCurrentItem() == 0)
            return preferencesService.getAlbumsThirdLineText(1);
        else if (viewPager.getCurrentItem() == 1)
            return preferencesService.getAlbumsThirdLineText(2);
        else if (viewPager.getCurrentItem() == 2)
            return preferencesService.getAlbumsThirdLineText(3);
        else if (viewPager.getCurrentItem() == 3)
            return preferencesService.getAlbumsThirdLineText(4);
        else if (viewPager.getCurrentItem() == 4)
            return preferencesService.getAlbumsThirdLineText(5);
        return "";
    }

    /**
     * Stores the value in the current page's field and in slot page+1. If the service call throws,
     * the field is already updated but nothing is persisted.
     */
    public void setFirstLineText(String line) {
        try {
            if (viewPager.getCurrentItem() == 0) {
                firstLineText0 = line;
                preferencesService.setAlbumsFirstLineText(1, line);
            } else if (viewPager.getCurrentItem() == 1) {
                firstLineText1 = line;
                preferencesService.setAlbumsFirstLineText(2, line);
            } else if (viewPager.getCurrentItem() == 2) {
                firstLineText2 = line;
                preferencesService.setAlbumsFirstLineText(3, line);
            } else if (viewPager.getCurrentItem() == 3) {
                firstLineText3 = line;
                preferencesService.setAlbumsFirstLineText(4, line);
            } else if (viewPager.getCurrentItem() == 4) {
                firstLineText4 = line;
                preferencesService.setAlbumsFirstLineText(5, line);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Writes the chosen line count for the current page to its field and to slot page+1.
     */
    public void setMaxLines(int lines) {
        try {
            if (viewPager.getCurrentItem() == 0) {
                maxLines0 = lines;
                preferencesService.setAlbumsMaxLines(1, lines);
            } else if (viewPager.getCurrentItem() == 1) {
                maxLines1 = lines;
                preferencesService.setAlbumsMaxLines(2, lines);
            } else if (viewPager.getCurrentItem() == 2) {
                maxLines2 = lines;
                preferencesService.setAlbumsMaxLines(3, lines);
            } else if (viewPager.getCurrentItem() == 3) {
                maxLines3 = lines;
                preferencesService.setAlbumsMaxLines(4, lines);
            } else if (viewPager.getCurrentItem() == 4) {
                maxLines4 = lines;
                preferencesService.setAlbumsMaxLines(5, lines);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Writes the second-line choice for the current page to its field and to the service slot,
     * which is the page index plus one.
     */
    public void setSecondLineText(String text) {
        try {
            if (viewPager.getCurrentItem() == 0) {
                secondLineText0 = text;
                preferencesService.setAlbumsSecondLineText(1, text);
            } else if (viewPager.getCurrentItem() == 1) {
                secondLineText1 = text;
                preferencesService.setAlbumsSecondLineText(2, text);
            } else if (viewPager.getCurrentItem() == 2) {
                secondLineText2 = text;
                preferencesService.setAlbumsSecondLineText(3, text);
            } else if (viewPager.getCurrentItem() == 3) {
                secondLineText3 = text;
                preferencesService.setAlbumsSecondLineText(4, text);
            } else if (viewPager.getCurrentItem() == 4) {
                secondLineText4 = text;
                preferencesService.setAlbumsSecondLineText(5, text);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Writes the third-line choice for the current page to its field and to the service slot,
     * which is the page index plus one.
     */
    public void setThirdLineText(String text) {
        try {
            if (viewPager.getCurrentItem() == 0) {
                thirdLineText0 = text;
                preferencesService.setAlbumsThirdLineText(1, text);
            } else if (viewPager.getCurrentItem() == 1) {
                thirdLineText1 = text;
                preferencesService.setAlbumsThirdLineText(2, text);
            } else if (viewPager.getCurrentItem() == 2) {
                thirdLineText2 = text;
                preferencesService.setAlbumsThirdLineText(3, text);
            } else if (viewPager.getCurrentItem() == 3) {
                thirdLineText3 = text;
                preferencesService.setAlbumsThirdLineText(4, text);
            } else if (viewPager.getCurrentItem() == 4) {
                thirdLineText4 = text;
                preferencesService.setAlbumsThirdLineText(5, text);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Refreshes the notification, swallowing any failure, then always closes the activity.
     */
    public void backButtonClicked(View v) {
        try {
            mainService.refreshNotification();
        } catch (Exception e) {
        }
        finish();
    }

    /**
     * Reads the shared settings again and reapplies the window style. If any value differs from
     * the snapshot taken when the activity was built, it recreates the activity.
     */
    public void loadSettings() {
        try {
            theme = settings.getInt("theme", 0);
            themeColorLight = settings.getInt("theme_color_light", 0);
            themeColorDark = settings.getInt("theme_color_dark", 0);
            language = settings.getString("language", "system");
            appFont = settings.getInt("app_font", 0);
            textSize = settings.getInt("app_text_size", 100);
            dayStartTime = settings.getFloat("day_start_time", 8.0f);
            dayEndTime = settings.getFloat("day_end_time", 20.0f);
            amoled = settings.getBoolean("use_amoled_in_day_night_mode", false);
            // Runs on every resume, using the backgroundIndex from the last onCreate, because that
            // index is not recomputed here.
            applyWindowStyle(this);
            // Floats are compared exactly. For example, if lastTextSize is 100 and another screen
            // saved 120, the sizes differ, the snapshots are updated and the activity is rebuilt
            // with the new size.
            if (lastTheme != theme || lastThemeColorLight != themeColorLight || lastAppFont != appFont
                    || !lastLanguage.equals(language) || lastThemeColorDark != themeColorDark || lastDayStartTime != dayStartTime
                    || lastTextSize != textSize || lastDayEndTime != dayEndTime || lastAmoled != amoled) {
                lastTheme = theme;
                lastThemeColorLight = themeColorLight;
                lastThemeColorDark = themeColorDark;
                lastDayStartTime = dayStartTime;
                lastDayEndTime = dayEndTime;
                lastAmoled = amoled;
                lastAppFont = appFont;
                lastLanguage = language;
                lastTextSize = textSize;
                // The rebuilt activity's onCreate reads and applies all these values again and
                // takes fresh snapshots.
                recreate();
            }
        } catch (Exception e) {
        }
    }

    /**
     * Called once MainService connects. It copies all five slots into the page fields and sets the
     * checkboxes. It then attaches the adapter and page listener even when the reads fail.
     */
    public void populateSettings() {
        try {
            // Slot n belongs to page n-1, and the fields use the page number as their suffix.
            firstLineText0 = preferencesService.getAlbumsFirstLineText(1);
            firstLineText1 = preferencesService.getAlbumsFirstLineText(2);
            firstLineText2 = preferencesService.getAlbumsFirstLineText(3);
            firstLineText3 = preferencesService.getAlbumsFirstLineText(4);
            firstLineText4 = preferencesService.getAlbumsFirstLineText(5);
            secondLineText0 = preferencesService.getAlbumsSecondLineText(1);
            secondLineText1 = preferencesService.getAlbumsSecondLineText(2);
            secondLineText2 = preferencesService.getAlbumsSecondLineText(3);
            secondLineText3 = preferencesService.getAlbumsSecondLineText(4);
            secondLineText4 = preferencesService.getAlbumsSecondLineText(5);
            thirdLineText0 = preferencesService.getAlbumsThirdLineText(1);
            thirdLineText1 = preferencesService.getAlbumsThirdLineText(2);
            thirdLineText2 = preferencesService.getAlbumsThirdLineText(3);
            thirdLineText3 = preferencesService.getAlbumsThirdLineText(4);
            thirdLineText4 = preferencesService.getAlbumsThirdLineText(5);
            maxLines0 = preferencesService.getAlbumsMaxLines(1);
            maxLines1 = preferencesService.getAlbumsMaxLines(2);
            maxLines2 = preferencesService.getAlbumsMaxLines(3);
            maxLines3 = preferencesService.getAlbumsMaxLines(4);
            maxLines4 = preferencesService.getAlbumsMaxLines(5);
            showIndex0 = preferencesService.isAlbumsShowIndex(1);
            showIndex1 = preferencesService.isAlbumsShowIndex(2);
            showIndex2 = preferencesService.isAlbumsShowIndex(3);
            showIndex3 = preferencesService.isAlbumsShowIndex(4);
            showIndex4 = preferencesService.isAlbumsShowIndex(5);
            showImage0 = preferencesService.isAlbumsShowImage(1);
            showImage1 = preferencesService.isAlbumsShowImage(2);
            showImage2 = preferencesService.isAlbumsShowImage(3);
            showImage3 = preferencesService.isAlbumsShowImage(4);
            showImage4 = preferencesService.isAlbumsShowImage(5);
            imageClickable0 = preferencesService.isAlbumsImageClickable(1);
            imageClickable1 = preferencesService.isAlbumsImageClickable(2);
            imageClickable2 = preferencesService.isAlbumsImageClickable(3);
            imageClickable3 = preferencesService.isAlbumsImageClickable(4);
            imageClickable4 = preferencesService.isAlbumsImageClickable(5);
            extendedTitle0 = preferencesService.isAlbumsExtendedTitle(1);
            extendedTitle1 = preferencesService.isAlbumsExtendedTitle(2);
            extendedTitle2 = preferencesService.isAlbumsExtendedTitle(3);
            extendedTitle3 = preferencesService.isAlbumsExtendedTitle(4);
            extendedTitle4 = preferencesService.isAlbumsExtendedTitle(5);
            // Show-index checkboxes are set on all five layouts.
            CheckBox showIndexCheckbox = listLayout1.findViewById(R.id.show_index_checkbox);
            showIndexCheckbox.setChecked(showIndex0);
            showIndexCheckbox = listLayout2.findViewById(R.id.show_index_checkbox);
            showIndexCheckbox.setChecked(showIndex1);
            showIndexCheckbox = listLayout3.findViewById(R.id.show_index_checkbox);
            showIndexCheckbox.setChecked(showIndex2);
            showIndexCheckbox = listLayout4.findViewById(R.id.show_index_checkbox);
            showIndexCheckbox.setChecked(showIndex3);
            showIndexCheckbox = listLayout5.findViewById(R.id.show_index_checkbox);
            showIndexCheckbox.setChecked(showIndex4);
            // The show-image and image-clickable checkboxes are set here only on listLayout2 and
            // listLayout3, and extended-title only on listLayout2 to listLayout5.
            CheckBox showImageCheckbox = listLayout2.findViewById(R.id.show_image_checkbox);
            showImageCheckbox.setChecked(showImage1);
            showImageCheckbox = listLayout3.findViewById(R.id.show_image_checkbox);
            showImageCheckbox.setChecked(showImage2);
            CheckBox imageClickableCheckbox = listLayout2.findViewById(R.id.image_clickable_checkbox);
            imageClickableCheckbox.setChecked(imageClickable1);
            imageClickableCheckbox = listLayout3.findViewById(R.id.image_clickable_checkbox);
            imageClickableCheckbox.setChecked(imageClickable2);
            CheckBox extendedTitleCheckbox = listLayout2.findViewById(R.id.extended_title_checkbox);
            extendedTitleCheckbox.setChecked(extendedTitle1);
            extendedTitleCheckbox = listLayout3.findViewById(R.id.extended_title_checkbox);
            extendedTitleCheckbox.setChecked(extendedTitle2);
            extendedTitleCheckbox = listLayout4.findViewById(R.id.extended_title_checkbox);
            extendedTitleCheckbox.setChecked(extendedTitle3);
            extendedTitleCheckbox = listLayout5.findViewById(R.id.extended_title_checkbox);
            extendedTitleCheckbox.setChecked(extendedTitle4);
        } catch (Exception e) {
        }
        // Outside the try, so the pager gets its five pages even when a service call above failed.
        pagerAdapter = new ListPagerAdapter(5, new String[] { getString(R.string.small_list), getString(R.string.medium_list),
                getString(R.string.large_list), getString(R.string.medium_grid), getString(R.string.large_grid)});
        viewPager.setAdapter(pagerAdapter);
        // Each page selection, whether from a swipe or tabLayoutClicked, recolours the tab row.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            public void onPageScrollStateChanged(int state) {}
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}
            public void onPageSelected(int position) {
                updateTabColors();
            }
        });
        try {
            // With five pages, a limit of 4 keeps every page instantiated, so swiping never
            // removes and re-adds a layout.
            viewPager.setOffscreenPageLimit(4);
        } catch (Exception e) {
        }
    }

    /**
     * Sets the status bar and navigation bar colours and the window background. The
     * FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS flag is needed for the bar colours to take effect.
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
     * Marks the tab of the current page with the selected text colour and background, and gives
     * the other four the plain ones. For page 3, tab_item_4 is highlighted.
     */
    public void updateTabColors() {
        try {
            TextView tabTextView1 = findViewById(R.id.tab_item_1);
            TextView tabTextView2 = findViewById(R.id.tab_item_2);
            TextView tabTextView3 = findViewById(R.id.tab_item_3);
            TextView tabTextView4 = findViewById(R.id.tab_item_4);
            TextView tabTextView5 = findViewById(R.id.tab_item_5);
            if (viewPager.getCurrentItem() == 0) {
                tabTextView1.setTextColor(getColor(R.color.tabLayoutSelectedTxtColor));
                tabTextView2.setTextColor(getColor(R.color.tabLayoutTxtColor));
                tabTextView3.setTextColor(getColor(R.color.tabLayoutTxtColor));
                tabTextView4.setTextColor(getColor(R.color.tabLayoutTxtColor));
                tabTextView5.setTextColor(getColor(R.color.tabLayoutTxtColor));
                tabTextView1.setBackgroundResource(R.drawable.z_view_bk21);
                tabTextView2.setBackgroundResource(R.drawable.z_view_bk22);
                tabTextView3.setBackgroundResource(R.drawable.z_view_bk22);
                tabTextView4.setBackgroundResource(R.drawable.z_view_bk22);
                tabTextView5.setBackgroundResource(R.drawable.z_view_bk22);
                // Tells the tab's parent that this tab now holds focus.
                tabTextView1.getParent().requestChildFocus(tabTextView1, tabTextView1);
            } else if (viewPager.getCurrentItem() == 1) {
                tabTextView2.setTextColor(getColor(R.color.tabLayoutSelectedTxtColor));
                tabTextView1.setTextColor(getColor(R.color.tabLayoutTxtColor));
                tabTextView3.setTextColor(getColor(R.color.tabLayoutTxtColor));
                tabTextView4.setTextColor(getColor(R.color.tabLayoutTxtColor));
                tabTextView5.setTextColor(getColor(R.color.tabLayoutTxtColor));
                tabTextView2.setBackgroundResource(R.drawable.z_view_bk21);
                tabTextView1.setBackgroundResource(R.drawable.z_view_bk22);
                tabTextView3.setBackgroundResource(R.drawable.z_view_bk22);
                tabTextView4.setBackgroundResource(R.drawable.z_view_bk22);
                tabTextView5.setBackgroundResource(R.drawable.z_view_bk22);
                tabTextView2.getParent().requestChildFocus(tabTextView2, tabTextView2);
            } else if (viewPager.getCurrentItem() == 2) {
                tabTextView3.setTextColor(getColor(R.color.tabLayoutSelectedTxtColor));
                tabTextView1.setTextColor(getColor(R.color.tabLayoutTxtColor));
                tabTextView2.setTextColor(getColor(R.color.tabLayoutTxtColor));
                tabTextView4.setTextColor(getColor(R.color.tabLayoutTxtColor));
                tabTextView5.setTextColor(getColor(R.color.tabLayoutTxtColor));
                tabTextView3.setBackgroundResource(R.drawable.z_view_bk21);
                tabTextView1.setBackgroundResource(R.drawable.z_view_bk22);
                tabTextView2.setBackgroundResource(R.drawable.z_view_bk22);
                tabTextView4.setBackgroundResource(R.drawable.z_view_bk22);
                tabTextView5.setBackgroundResource(R.drawable.z_view_bk22);
                tabTextView3.getParent().requestChildFocus(tabTextView3, tabTextView3);
            } else if (viewPager.getCurrentItem() == 3) {
                tabTextView4.setTextColor(getColor(R.color.tabLayoutSelectedTxtColor));
                tabTextView1.setTextColor(getColor(R.color.tabLayoutTxtColor));
                tabTextView2.setTextColor(getColor(R.color.tabLayoutTxtColor));
                tabTextView3.setTextColor(getColor(R.color.tabLayoutTxtColor));
                tabTextView5.setTextColor(getColor(R.color.tabLayoutTxtColor));
                tabTextView4.setBackgroundResource(R.drawable.z_view_bk21);
                tabTextView1.setBackgroundResource(R.drawable.z_view_bk22);
                tabTextView2.setBackgroundResource(R.drawable.z_view_bk22);
                tabTextView3.setBackgroundResource(R.drawable.z_view_bk22);
                tabTextView5.setBackgroundResource(R.drawable.z_view_bk22);
                tabTextView4.getParent().requestChildFocus(tabTextView4, tabTextView4);
            } else if (viewPager.getCurrentItem() == 4) {
                tabTextView5.setTextColor(getColor(R.color.tabLayoutSelectedTxtColor));
                tabTextView1.setTextColor(getColor(R.color.tabLayoutTxtColor));
                tabTextView2.setTextColor(getColor(R.color.tabLayoutTxtColor));
                tabTextView3.setTextColor(getColor(R.color.tabLayoutTxtColor));
                tabTextView4.setTextColor(getColor(R.color.tabLayoutTxtColor));
                tabTextView5.setBackgroundResource(R.drawable.z_view_bk21);
                tabTextView1.setBackgroundResource(R.drawable.z_view_bk22);
                tabTextView2.setBackgroundResource(R.drawable.z_view_bk22);
                tabTextView3.setBackgroundResource(R.drawable.z_view_bk22);
                tabTextView4.setBackgroundResource(R.drawable.z_view_bk22);
                tabTextView5.getParent().requestChildFocus(tabTextView5, tabTextView5);
            }
        } catch (Exception e) {
        }
    }
}
