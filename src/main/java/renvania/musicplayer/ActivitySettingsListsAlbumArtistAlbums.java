/*
 * Lets the user tune how the album-artist albums list is drawn in five layouts (small, medium and
 * large list, medium and large grid), with one ViewPager page per layout. Theme, locale, font and
 * text size are read from shared preferences before any view exists. onResume then starts a chain
 * of bindings: first the preferences service, then, from its connection, the main service, whose
 * connection builds the pages and opens the page of the current list type. Every setter and toggle
 * acts on the page shown, mapping page index 0 to 4 onto preference slot 1 to 5, caching the value
 * in a field and writing it through the preferences service at once. A shuffle change reported by
 * the main service closes the screen.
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
 * Implements PlaylistListener so the main service can close this screen when shuffle changes; the
 * repeat, loop and sort callbacks are left empty.
 */
public class ActivitySettingsListsAlbumArtistAlbums extends BaseActivity implements PlaylistListener  {

    LinearLayout rootLayout,headerLayout;
    /**
     * Opened on the application context under "my_settings". onCreate and reloadPreferences read
     * the look-and-feel keys from it. The per-layout list settings go through the preferences
     * service instead.
     */
    SharedPreferences preferences;
    /**
     * Each current value here and below has a last* twin holding the value this instance was built
     * with; reloadPreferences compares every pair and recreates the activity on any difference.
     */
    String language,lastLanguage;
    int appFont,lastAppFont;
    int appTextSize,lastAppTextSize;
    int theme,lastTheme;
    /**
     * Index into backgroundDrawables returned by MediaUtils.applyAutoTheme. applyWindowStyle uses
     * it to pick the window background, so it has to stay within 0 to 2 for the three drawables
     * listed.
     */
    int backgroundIndex=0;
    int themeColorLight =0,lastThemeColorLight=0;
    int themeColorDark =0,lastThemeColorDark=0;
    float dayStartTime,lastDayStartTime;
    float dayEndTime,lastDayEndTime;
    boolean useAmoled,lastUseAmoled;
    /**
     * Read only through backgroundIndex in applyWindowStyle; the order of entries must match the
     * indexes applyAutoTheme hands back.
     */
    int[] backgroundDrawables={R.drawable.z_bk_1, R.drawable.z_bk_2, R.drawable.z_bk_3};
    LayoutInflater layoutInflater;
    /**
     * One layout per page, inflated once in onCreate and handed out by SettingsPagerAdapter. The
     * toggle handlers look up checkboxes inside them, so each page keeps its widget state for the
     * whole life of the activity.
     */
    LinearLayout smallListLayout,mediumListLayout,largeListLayout,mediumGridLayout,largeGridLayout;
    SettingsPagerAdapter pagerAdapter;
    ViewPager viewPager;
    /**
     * Cached per-layout values, where the suffix names the page: SmallList is page 0 and slot 1,
     * MediumList page 1 and slot 2, LargeList page 2 and slot 3, MediumGrid page 3 and slot 4,
     * LargeGrid page 4 and slot 5. setupPages fills them from the preferences service, and the
     * setters and toggles update them together with the stored value.
     */
    String firstLineSmallList,firstLineMediumList,firstLineLargeList,firstLineMediumGrid,firstLineLargeGrid;
    String secondLineSmallList,secondLineMediumList,secondLineLargeList,secondLineMediumGrid,secondLineLargeGrid;
    String thirdLineSmallList,thirdLineMediumList,thirdLineLargeList,thirdLineMediumGrid,thirdLineLargeGrid;
    int maxLinesSmallList,maxLinesMediumList,maxLinesLargeList,maxLinesMediumGrid,maxLinesLargeGrid;
    /**
     * The toggle handlers flip these flags and store the result, so each flag must first be loaded
     * by setupPages; otherwise it starts from the Java default of false.
     */
    boolean showIndexSmallList,showIndexMediumList,showIndexLargeList,showIndexMediumGrid,showIndexLargeGrid;
    boolean showImageSmallList,showImageMediumList,showImageLargeList,showImageMediumGrid,showImageLargeGrid;
    boolean imageClickableSmallList,imageClickableMediumList,imageClickableLargeList,imageClickableMediumGrid,imageClickableLargeGrid;
    boolean extendedTitleSmallList,extendedTitleMediumList,extendedTitleLargeList,extendedTitleMediumGrid,extendedTitleLargeGrid;
    Intent preferencesServiceIntent;
    Intent mainServiceIntent;
    /**
     * Assigned in the connection callbacks; calls on these fields sit inside try blocks, so a
     * service that has not connected yet only makes the call do nothing.
     */
    MainService mainService;
    PreferencesService preferencesService;
    /**
     * Set true in the connection callbacks and cleared on disconnect or in onDestroy. onResume
     * tests mainServiceBound to avoid starting the binding chain again once the main service is
     * attached.
     */
    boolean mainServiceBound = false;
    boolean preferencesServiceBound = false;

    /**
     * The look-and-feel block runs before super.onCreate so the theme, locale, font and text size
     * are in force when the content view is inflated. An exception there is caught and the
     * activity carries on with whatever was applied before the failure.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        //set theme, local and font before ui created and saved objects initialized
        try {
            // Each value is copied into its last* twin right after it is read, so the first
            // reloadPreferences call from onResume finds no difference and does not recreate.
            preferences = this.getApplicationContext().getSharedPreferences("my_settings", Context.MODE_PRIVATE);
            language=preferences.getString("language","system");
            lastLanguage=language;
            appFont=preferences.getInt("app_font",0);
            lastAppFont=appFont;
            appTextSize=preferences.getInt("app_text_size",100);
            lastAppTextSize=appTextSize;
            theme=preferences.getInt("theme",0);
            lastTheme=theme;
            themeColorLight =preferences.getInt("theme_color_light",0);
            lastThemeColorLight= themeColorLight;
            themeColorDark =preferences.getInt("theme_color_dark",0);
            lastThemeColorDark= themeColorDark;
            dayStartTime=preferences.getFloat("day_start_time",8f);
            lastDayStartTime=dayStartTime;
            dayEndTime=preferences.getFloat("day_end_time",20f);
            lastDayEndTime=dayEndTime;
            useAmoled=preferences.getBoolean("use_amoled_in_day_night_mode",false);
            lastUseAmoled=useAmoled;
            // applyAutoTheme receives every theme input, including the day start and end values
            // and the AMOLED flag, and returns the background index that applyWindowStyle uses
            // later.
            backgroundIndex=MediaUtils.applyAutoTheme(this, theme, dayStartTime, dayEndTime, themeColorLight, themeColorDark, useAmoled);
            MediaUtils.setAppLocale(this, language);//called before super method and after init preferences
            MediaUtils.applyFontStyle(this, appFont);//called before super method and after init preferences
            MediaUtils.applyTextSizeStyle(this, appTextSize);//called before super method and after init preferences
        } catch (Exception ex) {}

        //call super method
        super.onCreate(savedInstanceState);

        //set content view
        setContentView(R.layout.activity_settings_lists_album_artist_albums);

        //init objects
        rootLayout=findViewById(R.id.root);
        headerLayout=findViewById(R.id.header);
        layoutInflater=LayoutInflater.from(this);
        // The five pages are inflated with no parent because the pager adapter adds them itself.
        // Layouts list1 to list5 map in order to pages 0 to 4.
        smallListLayout=(LinearLayout) layoutInflater.inflate(R.layout.layout_settings_list1, null);
        mediumListLayout=(LinearLayout) layoutInflater.inflate(R.layout.layout_settings_list2, null);
        largeListLayout=(LinearLayout) layoutInflater.inflate(R.layout.layout_settings_list3, null);
        mediumGridLayout=(LinearLayout) layoutInflater.inflate(R.layout.layout_settings_list4, null);
        largeGridLayout=(LinearLayout) layoutInflater.inflate(R.layout.layout_settings_list5, null);
        //pageAdapter will be init and set in setup pages method.
        viewPager=findViewById(R.id.viewpager);

    }
    @Override
    public void onStart() {
        super.onStart();
    }
    @Override
    protected void onNewIntent(Intent intent) {
        // Replaces the stored intent so that later getIntent calls return the newest one rather
        // than the launching intent.
        try {
            setIntent(intent);
        } catch (Exception ex) {}
        super.onNewIntent(intent);
    }
    /**
     * The binding chain starts here rather than in onCreate, so it is retried on every resume
     * until the main service connects. The service is started as well as bound, so its life is not
     * tied only to this activity's binding.
     */
    @Override
    public void onResume() {
        //start and bind preferences service if main service is not bound yet.
        try {
            if (!mainServiceBound) {
                preferencesServiceIntent = new Intent(this, PreferencesService.class);
                startForegroundService(preferencesServiceIntent);
                bindService(preferencesServiceIntent, preferencesServiceConnection, Context.BIND_AUTO_CREATE);
            }
        } catch (Exception ex) {}
        //reload preferences and restart activity if changed.
        reloadPreferences();
        // If reloadPreferences called recreate, the new instance's onCreate reads the changed
        // values from the store.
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
    @Override
    public void onDestroy() {
        //unbind services
        try {
            // The main connection is released even if the main service has not connected yet; the
            // preferences one on its own below. The listener is removed before unbinding so the
            // service no longer calls back into a destroyed activity.
            if (mainServiceBound) {
                //remove playlist listener of the activity
                mainService.removeListener(this);
            }
            //unbind from main service
            unbindService(mainServiceConnection);
            mainServiceBound = false;
        } catch (Exception ex) {
        }
        // Kept in its own try so that a failure while releasing the main service cannot stop the
        // preferences service from being unbound.
        try {
            //unbind from preferences service
            unbindService(preferencesServiceConnection);
            preferencesServiceBound = false;
        } catch (Exception ex) {
        }
        super.onDestroy();
    }
    /**
     * Connection for the main service. It is bound only from inside the preferences connection,
     * after preferencesService has been assigned, so setupPages can read from that service when
     * this callback fires.
     */
    ServiceConnection mainServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            //get local binder
            try {
                MainService.LocalBinder binder = (MainService.LocalBinder) service;
                mainService = binder.getService();
                mainServiceBound = true;
                //add playlist listener to be notified of shuffle changes to finish activity
                mainService.addListener(ActivitySettingsListsAlbumArtistAlbums.this);
            } catch (Exception ex) {}
            // Called outside the try, so the pages are built even when the binder cast or the
            // listener registration fails.
            setupPages();
            try {
                // List types 1 to 5 map to pages 0 to 4; for example, type 3 opens page 2, the
                // large list. An out-of-range type or a null mainService is caught, and the pager
                // stays on its current page.
                viewPager.setCurrentItem(mainService.getAlbumArtistAlbumsListType()-1);
            } catch (Exception ex) {}
        }
        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Only the flag is cleared here; mainService keeps the reference it last held.
            mainServiceBound = false;
        }
    };
    /**
     * Connection for the preferences service. Its arrival triggers the start of the main service,
     * so the settings source exists before the main connection calls setupPages.
     */
    ServiceConnection preferencesServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            //get local binder
            try {
                PreferencesService.LocalBinder binder = (PreferencesService.LocalBinder) service;
                preferencesService = binder.getService();
                preferencesServiceBound = true;
            } catch (Exception ex) {}
            // Runs even if the binder cast above failed, so the main service is still bound. In
            // that case setupPages finds preferencesService null, its reads stop at the first
            // call, and the fields keep their defaults.
            try {
                //start and bind main service
                mainServiceIntent=new Intent(getApplicationContext(), MainService.class);
                startForegroundService(mainServiceIntent);
                bindService(mainServiceIntent, mainServiceConnection, Context.BIND_AUTO_CREATE);
            } catch (Exception ex) {}
        }
        @Override
        public void onServiceDisconnected(ComponentName name) {
            preferencesServiceBound = false;
        }
    };
    //reload theme settings and recreate activity if any of them changed
    public void reloadPreferences() {
        // Uses the same nine keys and defaults as onCreate, so an unchanged store yields equal
        // values and no recreate.
        try {
            theme=preferences.getInt("theme",0);
            themeColorLight =preferences.getInt("theme_color_light",0);
            themeColorDark =preferences.getInt("theme_color_dark",0);
            language=preferences.getString("language","system");
            appFont=preferences.getInt("app_font",0);
            appTextSize=preferences.getInt("app_text_size",100);
            dayStartTime=preferences.getFloat("day_start_time",8f);
            dayEndTime=preferences.getFloat("day_end_time",20f);
            useAmoled=preferences.getBoolean("use_amoled_in_day_night_mode",false);
            // The window style is applied again on every resume, before the change test, using the
            // backgroundIndex chosen in onCreate; it is not recomputed here.
            applyWindowStyle(this);
            // Any single difference is enough. For example, changing only day_end_time from 20 to
            // 22 triggers a recreate. The float fields are compared for exact equality with !=.
            if (lastTheme!=theme || lastThemeColorLight != themeColorLight || lastAppFont!=appFont || !lastLanguage.equals(language)
                    || lastThemeColorDark != themeColorDark || lastDayStartTime!=dayStartTime || lastAppTextSize!=appTextSize || lastDayEndTime!=dayEndTime || lastUseAmoled!=useAmoled) {
                lastTheme=theme; lastThemeColorLight = themeColorLight; lastThemeColorDark =themeColorDark; lastDayStartTime=dayStartTime; lastDayEndTime=dayEndTime; lastUseAmoled=useAmoled; lastAppFont=appFont; lastLanguage=language; lastAppTextSize=appTextSize;
                recreate();
            }
        } catch (Exception ex) {}
    }
    /**
     * Header back handler. It tries to refresh the main service's notification first; if the main
     * service is not attached, that call fails quietly and the activity still finishes.
     */
    public void backButtonClicked(View view) {
        try {
            mainService.refreshNotification();
        } catch (Exception ex) {}
        //finish activity
        finish();
    }
    /**
     * Same order as backButtonClicked, but it hands over to the default back handling instead of
     * calling finish directly.
     */
    @Override
    public void onBackPressed() {
        try {
            mainService.refreshNotification();
        } catch (Exception ex) {}
        //finish activity
        super.onBackPressed();
    }
    /**
     * Only shuffle changes matter to this screen; the repeat, loop and sort callbacks do nothing.
     */
    @Override
    public void onRepeatChanged(boolean newState) {}
    @Override
    public void onLoopChanged(boolean newState) {}
    /**
     * Closes the screen at once. Nothing is lost, because every edit here is written to the
     * preferences service as soon as it is made.
     */
    @Override
    public void onShuffleChanged(boolean newState) {
        finish();
    }
    @Override
    public void onSortChanged(String newSort) {}
    /**
     * Copies all forty list settings (eight kinds for five slots) from the preferences service
     * into fields. It then ticks the mirroring checkboxes: show index on every page, show image
     * and image clickable on the medium and large lists, and extended title on every page but the
     * small list. Finally it installs the adapter and the tab listener. All reads share one try,
     * so a failure skips the rest, but the pager is still set up.
     */
    public void setupPages() {
        //restore settings from preferences service
        try {
            // Slots 1 to 5 are the small list, medium list, large list, medium grid and large
            // grid: the same order as the pages and as the layouts list1 to list5.
            firstLineSmallList =preferencesService.getAlbumArtistAlbumsFirstLineText(1);
            firstLineMediumList =preferencesService.getAlbumArtistAlbumsFirstLineText(2);
            firstLineLargeList =preferencesService.getAlbumArtistAlbumsFirstLineText(3);
            firstLineMediumGrid =preferencesService.getAlbumArtistAlbumsFirstLineText(4);
            firstLineLargeGrid =preferencesService.getAlbumArtistAlbumsFirstLineText(5);
            secondLineSmallList =preferencesService.getAlbumArtistAlbumsSecondLineText(1);
            secondLineMediumList =preferencesService.getAlbumArtistAlbumsSecondLineText(2);
            secondLineLargeList =preferencesService.getAlbumArtistAlbumsSecondLineText(3);
            secondLineMediumGrid =preferencesService.getAlbumArtistAlbumsSecondLineText(4);
            secondLineLargeGrid =preferencesService.getAlbumArtistAlbumsSecondLineText(5);
            thirdLineSmallList =preferencesService.getAlbumArtistAlbumsThirdLineText(1);
            thirdLineMediumList =preferencesService.getAlbumArtistAlbumsThirdLineText(2);
            thirdLineLargeList =preferencesService.getAlbumArtistAlbumsThirdLineText(3);
            thirdLineMediumGrid =preferencesService.getAlbumArtistAlbumsThirdLineText(4);
            thirdLineLargeGrid =preferencesService.getAlbumArtistAlbumsThirdLineText(5);
            maxLinesSmallList =preferencesService.getAlbumArtistAlbumsMaxLines(1);
            maxLinesMediumList =preferencesService.getAlbumArtistAlbumsMaxLines(2);
            maxLinesLargeList =preferencesService.getAlbumArtistAlbumsMaxLines(3);
            maxLinesMediumGrid =preferencesService.getAlbumArtistAlbumsMaxLines(4);
            maxLinesLargeGrid =preferencesService.getAlbumArtistAlbumsMaxLines(5);
            showIndexSmallList =preferencesService.isAlbumArtistAlbumsShowIndex(1);
            showIndexMediumList =preferencesService.isAlbumArtistAlbumsShowIndex(2);
            showIndexLargeList =preferencesService.isAlbumArtistAlbumsShowIndex(3);
            showIndexMediumGrid =preferencesService.isAlbumArtistAlbumsShowIndex(4);
            showIndexLargeGrid =preferencesService.isAlbumArtistAlbumsShowIndex(5);
            showImageSmallList =preferencesService.isAlbumArtistAlbumsShowImage(1);
            showImageMediumList =preferencesService.isAlbumArtistAlbumsShowImage(2);
            showImageLargeList =preferencesService.isAlbumArtistAlbumsShowImage(3);
            showImageMediumGrid =preferencesService.isAlbumArtistAlbumsShowImage(4);
            showImageLargeGrid =preferencesService.isAlbumArtistAlbumsShowImage(5);
            imageClickableSmallList =preferencesService.isAlbumArtistAlbumsImageClickable(1);
            imageClickableMediumList =preferencesService.isAlbumArtistAlbumsImageClickable(2);
            imageClickableLargeList =preferencesService.isAlbumArtistAlbumsImageClickable(3);
            imageClickableMediumGrid =preferencesService.isAlbumArtistAlbumsImageClickable(4);
            imageClickableLargeGrid =preferencesService.isAlbumArtistAlbumsImageClickable(5);
            extendedTitleSmallList =preferencesService.isAlbumArtistAlbumsExtendedTitle(1);
            extendedTitleMediumList =preferencesService.isAlbumArtistAlbumsExtendedTitle(2);
            extendedTitleLargeList =preferencesService.isAlbumArtistAlbumsExtendedTitle(3);
            extendedTitleMediumGrid =preferencesService.isAlbumArtistAlbumsExtendedTitle(4);
            extendedTitleLargeGrid =preferencesService.isAlbumArtistAlbumsExtendedTitle(5);
            ((CheckBox)smallListLayout.findViewById(R.id.show_index_checkbox)).setChecked(showIndexSmallList);
            ((CheckBox)mediumListLayout.findViewById(R.id.show_index_checkbox)).setChecked(showIndexMediumList);
            ((CheckBox)largeListLayout.findViewById(R.id.show_index_checkbox)).setChecked(showIndexLargeList);
            ((CheckBox)mediumGridLayout.findViewById(R.id.show_index_checkbox)).setChecked(showIndexMediumGrid);
            ((CheckBox)largeGridLayout.findViewById(R.id.show_index_checkbox)).setChecked(showIndexLargeGrid);
            ((CheckBox)mediumListLayout.findViewById(R.id.show_image_checkbox)).setChecked(showImageMediumList);
            ((CheckBox)largeListLayout.findViewById(R.id.show_image_checkbox)).setChecked(showImageLargeList);
            ((CheckBox)mediumListLayout.findViewById(R.id.image_clickable_checkbox)).setChecked(imageClickableMediumList);
            ((CheckBox)largeListLayout.findViewById(R.id.image_clickable_checkbox)).setChecked(imageClickableLargeList);
            ((CheckBox)mediumListLayout.findViewById(R.id.extended_title_checkbox)).setChecked(extendedTitleMediumList);
            ((CheckBox)largeListLayout.findViewById(R.id.extended_title_checkbox)).setChecked(extendedTitleLargeList);
            ((CheckBox)mediumGridLayout.findViewById(R.id.extended_title_checkbox)).setChecked(extendedTitleMediumGrid);
            ((CheckBox)largeGridLayout.findViewById(R.id.extended_title_checkbox)).setChecked(extendedTitleLargeGrid);
        } catch (Exception ex) {}
        //set pages view
        pagerAdapter = new SettingsPagerAdapter(5, new String[]{getString(R.string.small_list), getString(R.string.medium_list), getString(R.string.large_list), getString(R.string.medium_grid), getString(R.string.large_grid)});
        //set adapter
        viewPager.setAdapter(pagerAdapter);
        // The tab highlight is refreshed when a page is selected, including a jump without
        // scrolling, and when the scroll state changes after a swipe or a tab tap.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {
            }
            @Override
            public void onPageSelected(int i) {
                updateTabHighlight();
            }
            @Override
            public void onPageScrollStateChanged(int i) {
                updateTabHighlight();
            }
        });
        // A limit of 4 with five pages keeps every created page attached wherever the user is, so
        // swiping never reaches destroyItem and each shared layout stays inside the pager.
        try {
            viewPager.setOffscreenPageLimit(4);
        } catch (Exception ex) {}
    }
    /**
     * Adapter that hands out the five layouts built in onCreate instead of inflating new views.
     * The page key object is the view itself, which isViewFromObject checks by identity.
     */
    public class SettingsPagerAdapter extends PagerAdapter {
        int pageCount;
        String[] titles;
        /**
         * setupPages passes a count of 5, matching the positions 0 to 4 that getPageView knows.
         */
        public SettingsPagerAdapter(int pageCount, String[] titles) {
            this.pageCount = pageCount;
            this.titles=titles;
        }
        //return count of pages
        @Override
        public int getCount() {
            return pageCount;
        }
        //return view of pages
        public View getPageView(int position) {
            // Positions map in order to the small list, medium list, large list, medium grid and
            // large grid layouts; any other position gets null.
            if (position==0) {
                return smallListLayout;
            } else if (position==1) {
                return mediumListLayout;
            }  else if (position==2) {
                return largeListLayout;
            }  else if (position==3) {
                return mediumGridLayout;
            }  else if (position==4) {
                return largeGridLayout;
            }
            return null;
        }
        @Override
        public boolean isViewFromObject(View view, Object o) {
            return view == (View) o;
        }
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Adds the shared layout at child index 0 and returns it as the page key. Because the
            // same instance is reused, destroyItem has to remove it before it could be added to
            // the pager again.
            View page = getPageView(position);
            ((ViewPager) container).addView(page, 0);
            return page;
        }
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            ((ViewPager) container).removeView((View) object);
        }
    }
    /**
     * Colors the status and navigation bars from theme colors and sets the window background to
     * the drawable chosen by backgroundIndex. FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is added first
     * because the bar color setters only take effect with that flag.
     */
    public void applyWindowStyle(Activity activity) {
        try {
            Window window = activity.getWindow();

            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

            window.setStatusBarColor(activity.getResources().getColor(R.color.topStatusBarColorMax));
            window.setNavigationBarColor(activity.getResources().getColor(R.color.bottomNavColorMax));
            window.setBackgroundDrawableResource(backgroundDrawables[backgroundIndex]);
        } catch (Exception ex) {}
    }
    /**
     * Gives the tab for the current page the selected text color and the z_view_bk21 background,
     * and gives the other four the normal color and z_view_bk22. For example, page 3 lights
     * tab_item_4. The selected tab is then passed to its parent's requestChildFocus. A current
     * item outside 0 to 4 changes nothing.
     */
    public void updateTabHighlight() {
        try {
            TextView tab1 = findViewById(R.id.tab_item_1);
            TextView tab2 = findViewById(R.id.tab_item_2);
            TextView tab3 = findViewById(R.id.tab_item_3);
            TextView tab4 = findViewById(R.id.tab_item_4);
            TextView tab5 = findViewById(R.id.tab_item_5);
            if (viewPager.getCurrentItem()==0) {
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
                tab1.getParent().requestChildFocus(tab1,tab1);
            } else if (viewPager.getCurrentItem()==1) {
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
                tab2.getParent().requestChildFocus(tab2,tab2);
            } else if (viewPager.getCurrentItem()==2) {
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
                tab3.getParent().requestChildFocus(tab3,tab3);
            } else if (viewPager.getCurrentItem()==3) {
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
                tab4.getParent().requestChildFocus(tab4,tab4);
            } else if (viewPager.getCurrentItem()==4) {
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
                tab5.getParent().requestChildFocus(tab5,tab5);
            }
        } catch (Exception ex) {}
    }
    /**
     * Maps the clicked view's id, tab_item_1 to tab_item_5, onto pages 0 to 4. The page change
     * listener then repaints the highlight. Any other id is ignored.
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
            }  else if (view.getId() == R.id.tab_item_5) {
                viewPager.setCurrentItem(4);
            }
        }  catch (Exception ex) {}
    }
    /**
     * Opens a chooser for the current page's first line. Only one option, album, is handled: child
     * 0 is pre-checked when the stored value is album, and picking R.id.album stores it.
     */
    public void firstLineTextClicked(View view) {
        try {
            LayoutInflater layoutInflater=LayoutInflater.from(this);
            LinearLayout dialogLayout=(LinearLayout) layoutInflater.inflate(R.layout.chooser_albums_list_first_line_text, null);
            RadioGroup radioGroup=(RadioGroup) dialogLayout.findViewById(R.id.radio_group);
            // getFirstLineText reads the service directly rather than the cached field and has no
            // try of its own. If the service is missing, this method ends in the outer catch and
            // no dialog appears.
            if (getFirstLineText().equals("album")) {
                ((RadioButton)radioGroup.getChildAt(0)).setChecked(true);
            }
            // The listener is attached after the pre-check, so checking the initial button does
            // not write the same value back.
            radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    if (checkedId==R.id.album) {
                        try {
                            setFirstLineText("album");
                        } catch (Exception ex) {}
                    }
                }
            });
            AlertDialog.Builder dialogBuilder=new AlertDialog.Builder(this);
            dialogBuilder.setView(dialogLayout);
            // Back and outside touches cannot dismiss the dialog, so OK is the only way out.
            // Cancel simply closes it, because each choice is stored the moment it is picked.
            dialogBuilder.setCancelable(false);
            dialogBuilder.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            });
            AlertDialog alertDialog=dialogBuilder.create();
            alertDialog.show();
        } catch (Exception ex) {}

    }
    /**
     * Writes the value to the current page's cached field and to slot currentItem+1 of the
     * preferences service; for example, on page 3 it updates firstLineMediumGrid and slot 4. Off
     * the five pages nothing is written.
     */
    public void setFirstLineText(String value) {
        try {
            if (viewPager.getCurrentItem()==0) {
                firstLineSmallList =value;
                preferencesService.setAlbumArtistAlbumsFirstLineText(1, value);
            } else if (viewPager.getCurrentItem()==1) {
                firstLineMediumList =value;
                preferencesService.setAlbumArtistAlbumsFirstLineText(2, value);
            } else if (viewPager.getCurrentItem()==2) {
                firstLineLargeList =value;
                preferencesService.setAlbumArtistAlbumsFirstLineText(3, value);
            }  else if (viewPager.getCurrentItem()==3) {
                firstLineMediumGrid =value;
                preferencesService.setAlbumArtistAlbumsFirstLineText(4, value);
            }  else if (viewPager.getCurrentItem()==4) {
                firstLineLargeGrid =value;
                preferencesService.setAlbumArtistAlbumsFirstLineText(5, value);
            }
        } catch (Exception ex) {}
    }
    /**
     * Returns the stored value for the current page's slot. Off pages 0 to 4 it returns an empty
     * string, which matches no option, so the dialog opens with nothing checked.
     */
    public String getFirstLineText() {
        if (viewPager.getCurrentItem()==0) {
            return preferencesService.getAlbumArtistAlbumsFirstLineText(1);
        } else if (viewPager.getCurrentItem()==1) {
            return preferencesService.getAlbumArtistAlbumsFirstLineText(2);
        } else if (viewPager.getCurrentItem()==2) {
            return preferencesService.getAlbumArtistAlbumsFirstLineText(3);
        }  else if (viewPager.getCurrentItem()==3) {
            return preferencesService.getAlbumArtistAlbumsFirstLineText(4);
        }  else if (viewPager.getCurrentItem()==4) {
            return preferencesService.getAlbumArtistAlbumsFirstLineText(5);
        }
        return "";
    }
    /**
     * Same dialog pattern as the first line, with three choices. The buttons sit at even child
     * indexes 0, 2 and 4 for artist, composer and album-artist; an unrecognised stored value
     * leaves all three unchecked.
     */
    public void secondLineTextClicked(View view) {
        try {
            LayoutInflater layoutInflater=LayoutInflater.from(this);
            LinearLayout dialogLayout=(LinearLayout) layoutInflater.inflate(R.layout.chooser_albums_list_second_line_text, null);
            RadioGroup radioGroup=(RadioGroup) dialogLayout.findViewById(R.id.radio_group);
            if (getSecondLineText().equals("artist")) {
                ((RadioButton)radioGroup.getChildAt(0)).setChecked(true);
            } else if (getSecondLineText().equals("composer")) {
                ((RadioButton)radioGroup.getChildAt(2)).setChecked(true);
            } else if (getSecondLineText().equals("album-artist")) {
                ((RadioButton)radioGroup.getChildAt(4)).setChecked(true);
            }
            // The value stored for R.id.album_artist is spelled "album-artist" with a hyphen. It
            // must stay equal to the pre-check string above, or the dialog would reopen with
            // nothing checked.
            radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    try {
                        if (checkedId==R.id.artist) {
                            setSecondLineText("artist");
                        } else if (checkedId==R.id.composer) {
                            setSecondLineText("composer");
                        } else if (checkedId==R.id.album_artist) {
                            setSecondLineText("album-artist");
                        }
                    } catch (Exception ex) {}
                }
            });
            AlertDialog.Builder dialogBuilder=new AlertDialog.Builder(this);
            dialogBuilder.setView(dialogLayout);
            dialogBuilder.setCancelable(false);
            dialogBuilder.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            });
            AlertDialog alertDialog=dialogBuilder.create();
            alertDialog.show();
        } catch (Exception ex) {}
    }
    /**
     * Same page-to-slot mapping as setFirstLineText; for example, page 0 writes
     * secondLineSmallList and slot 1.
     */
    public void setSecondLineText(String value) {
        try {
            if (viewPager.getCurrentItem()==0) {
                secondLineSmallList =value;
                preferencesService.setAlbumArtistAlbumsSecondLineText(1, value);
            } else if (viewPager.getCurrentItem()==1) {
                secondLineMediumList =value;
                preferencesService.setAlbumArtistAlbumsSecondLineText(2, value);
            } else if (viewPager.getCurrentItem()==2) {
                secondLineLargeList =value;
                preferencesService.setAlbumArtistAlbumsSecondLineText(3, value);
            }  else if (viewPager.getCurrentItem()==3) {
                secondLineMediumGrid =value;
                preferencesService.setAlbumArtistAlbumsSecondLineText(4, value);
            }  else if (viewPager.getCurrentItem()==4) {
                secondLineLargeGrid =value;
                preferencesService.setAlbumArtistAlbumsSecondLineText(5, value);
            }
        } catch (Exception ex) {}
    }
    /**
     * Returns an empty string off the five pages, so no button is pre-checked.
     */
    public String getSecondLineText() {
        if (viewPager.getCurrentItem()==0) {
            return preferencesService.getAlbumArtistAlbumsSecondLineText(1);
        } else if (viewPager.getCurrentItem()==1) {
            return preferencesService.getAlbumArtistAlbumsSecondLineText(2);
        } else if (viewPager.getCurrentItem()==2) {
            return preferencesService.getAlbumArtistAlbumsSecondLineText(3);
        }  else if (viewPager.getCurrentItem()==3) {
            return preferencesService.getAlbumArtistAlbumsSecondLineText(4);
        }  else if (viewPager.getCurrentItem()==4) {
            return preferencesService.getAlbumArtistAlbumsSecondLineText(5);
        }
        return "";
    }
    /**
     * Seven choices sit at even child indexes 0 through 12, in the order year, year_tracks,
     * year_tracks_duration, year_genre, tracks, tracks_genre, genre. For example, a stored
     * "tracks" checks child 8.
     */
    public void thirdLineTextClicked(View view) {
        try {
            LayoutInflater layoutInflater=LayoutInflater.from(this);
            LinearLayout dialogLayout=(LinearLayout) layoutInflater.inflate(R.layout.chooser_albums_list_third_line_text, null);
            RadioGroup radioGroup=(RadioGroup) dialogLayout.findViewById(R.id.radio_group);
            if (getThirdLineText().equals("year")) {
                ((RadioButton)radioGroup.getChildAt(0)).setChecked(true);
            } else if (getThirdLineText().equals("year_tracks")) {
                ((RadioButton)radioGroup.getChildAt(2)).setChecked(true);
            } else if (getThirdLineText().equals("year_tracks_duration")) {
                ((RadioButton)radioGroup.getChildAt(4)).setChecked(true);
            } else if (getThirdLineText().equals("year_genre")) {
                ((RadioButton)radioGroup.getChildAt(6)).setChecked(true);
            } else if (getThirdLineText().equals("tracks")) {
                ((RadioButton)radioGroup.getChildAt(8)).setChecked(true);
            } else if (getThirdLineText().equals("tracks_genre")) {
                ((RadioButton)radioGroup.getChildAt(10)).setChecked(true);
            } else if (getThirdLineText().equals("genre")) {
                ((RadioButton)radioGroup.getChildAt(12)).setChecked(true);
            }
            // The stored strings use underscores and must stay identical to the comparison strings
            // above so the pre-check finds them again.
            radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    try {
                        if (checkedId==R.id.year) {
                            setThirdLineText("year");
                        } else if (checkedId==R.id.year_tracks) {
                            setThirdLineText("year_tracks");
                        } else if (checkedId==R.id.year_tracks_duration) {
                            setThirdLineText("year_tracks_duration");
                        } else if (checkedId==R.id.year_genre) {
                            setThirdLineText("year_genre");
                        } else if (checkedId==R.id.tracks) {
                            setThirdLineText("tracks");
                        } else if (checkedId==R.id.tracks_genre) {
                            setThirdLineText("tracks_genre");
                        } else if (checkedId==R.id.genre) {
                            setThirdLineText("genre");
                        }
                    } catch (Exception ex) {}
                }
            });
            AlertDialog.Builder dialogBuilder=new AlertDialog.Builder(this);
            dialogBuilder.setView(dialogLayout);
            dialogBuilder.setCancelable(false);
            dialogBuilder.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            });
            AlertDialog alertDialog=dialogBuilder.create();
            alertDialog.show();
        } catch (Exception ex) {}
    }
    /**
     * Updates the matching thirdLine field and stores the value in slot currentItem+1; for
     * example, page 2 writes thirdLineLargeList and slot 3.
     */
    public void setThirdLineText(String value) {
        try {
            if (viewPager.getCurrentItem()==0) {
                thirdLineSmallList =value;
                preferencesService.setAlbumArtistAlbumsThirdLineText(1, value);
            } else if (viewPager.getCurrentItem()==1) {
                thirdLineMediumList =value;
                preferencesService.setAlbumArtistAlbumsThirdLineText(2, value);
            } else if (viewPager.getCurrentItem()==2) {
                thirdLineLargeList =value;
                preferencesService.setAlbumArtistAlbumsThirdLineText(3, value);
            }  else if (viewPager.getCurrentItem()==3) {
                thirdLineMediumGrid =value;
                preferencesService.setAlbumArtistAlbumsThirdLineText(4, value);
            }  else if (viewPager.getCurrentItem()==4) {
                thirdLineLargeGrid =value;
                preferencesService.setAlbumArtistAlbumsThirdLineText(5, value);
            }
        } catch (Exception ex) {}
    }
    /**
     * Reads through the service rather than the thirdLine fields, so it reflects whatever was last
     * written by any path.
     */
    public String getThirdLineText() {
        if (viewPager.getCurrentItem()==0) {
            return preferencesService.getAlbumArtistAlbumsThirdLineText(1);
        } else if (viewPager.getCurrentItem()==1) {
            return preferencesService.getAlbumArtistAlbumsThirdLineText(2);
        } else if (viewPager.getCurrentItem()==2) {
            return preferencesService.getAlbumArtistAlbumsThirdLineText(3);
        }  else if (viewPager.getCurrentItem()==3) {
            return preferencesService.getAlbumArtistAlbumsThirdLineText(4);
        }  else if (viewPager.getCurrentItem()==4) {
            return preferencesService.getAlbumArtistAlbumsThirdLineText(5);
        }
        return "";
    }
    /**
     * Offers line counts for the current page. Children 0 and 1 are always shown, 2 and 3 only off
     * the small list, and 4 and 5 only on the large list. So page 0 offers one line, page 2 offers
     * up to three, and the other pages up to two.
     */
    public void maxLinesClicked(View view) {
        try {
            LayoutInflater layoutInflater=LayoutInflater.from(this);
            LinearLayout dialogLayout;
            dialogLayout=(LinearLayout) layoutInflater.inflate(R.layout.chooser_max_lines_three, null);
            RadioGroup radioGroup=(RadioGroup) dialogLayout.findViewById(R.id.radio_group);
            // The visibility changes have their own try, so a layout with fewer children still
            // lets the dialog open.
            try {
                radioGroup.getChildAt(2).setVisibility(viewPager.getCurrentItem()==0 ? View.GONE : View.VISIBLE);
                radioGroup.getChildAt(3).setVisibility(viewPager.getCurrentItem()==0 ? View.GONE : View.VISIBLE);
                radioGroup.getChildAt(4).setVisibility(viewPager.getCurrentItem()==2 ? View.VISIBLE : View.GONE);
                radioGroup.getChildAt(5).setVisibility(viewPager.getCurrentItem()==2 ? View.VISIBLE : View.GONE);
            } catch (Exception ex) {
            }
            // The button index is (maxLines-1)*2; for example, a stored 2 checks child 2 and a
            // stored 3 checks child 4. A value with no matching button, including the 0 that
            // getMaxLines returns off the five pages, throws here and is caught, leaving nothing
            // checked.
            try {
                ((RadioButton)radioGroup.getChildAt((getMaxLines()-1)*2)).setChecked(true);
            } catch (Exception ex) {
            }
            // Only R.id.one, two and three are mapped, to counts 1, 2 and 3.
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
                    } catch (Exception ex) {}
                }
            });
            AlertDialog.Builder dialogBuilder=new AlertDialog.Builder(this);
            dialogBuilder.setView(dialogLayout);
            dialogBuilder.setCancelable(false);
            dialogBuilder.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            });
            AlertDialog alertDialog=dialogBuilder.create();
            alertDialog.show();
        } catch (Exception ex) {}
    }
    /**
     * Caches the count in the current page's maxLines field and stores it in slot currentItem+1;
     * the count is not checked against the options the page shows.
     */
    public void setMaxLines(int value) {
        try {
            if (viewPager.getCurrentItem()==0) {
                maxLinesSmallList =value;
                preferencesService.setAlbumArtistAlbumsMaxLines(1, value);
            } else if (viewPager.getCurrentItem()==1) {
                maxLinesMediumList =value;
                preferencesService.setAlbumArtistAlbumsMaxLines(2, value);
            } else if (viewPager.getCurrentItem()==2) {
                maxLinesLargeList =value;
                preferencesService.setAlbumArtistAlbumsMaxLines(3, value);
            }  else if (viewPager.getCurrentItem()==3) {
                maxLinesMediumGrid =value;
                preferencesService.setAlbumArtistAlbumsMaxLines(4, value);
            }  else if (viewPager.getCurrentItem()==4) {
                maxLinesLargeGrid =value;
                preferencesService.setAlbumArtistAlbumsMaxLines(5, value);
            }
        } catch (Exception ex) {}
    }
    /**
     * Returns 0 when the current item is outside pages 0 to 4.
     */
    public int getMaxLines() {
        if (viewPager.getCurrentItem()==0) {
            return preferencesService.getAlbumArtistAlbumsMaxLines(1);
        } else if (viewPager.getCurrentItem()==1) {
            return preferencesService.getAlbumArtistAlbumsMaxLines(2);
        } else if (viewPager.getCurrentItem()==2) {
            return preferencesService.getAlbumArtistAlbumsMaxLines(3);
        } else if (viewPager.getCurrentItem()==3) {
            return preferencesService.getAlbumArtistAlbumsMaxLines(4);
        } else if (viewPager.getCurrentItem()==4) {
            return preferencesService.getAlbumArtistAlbumsMaxLines(5);
        }
        return 0;
    }
    /**
     * Flips the current page's show-index flag, stores the new state, then sets the checkbox from
     * the flag instead of relying on the view's own toggle, so the box and the stored value agree.
     * For example, a false flag becomes true, is written to the page's slot and ticks the box.
     */
    public void showIndexClicked(View view) {
        try {
            if (viewPager.getCurrentItem()==0) {
                showIndexSmallList=!showIndexSmallList;
                preferencesService.setAlbumArtistAlbumsShowIndex(1, showIndexSmallList);
                ((CheckBox)smallListLayout.findViewById(R.id.show_index_checkbox)).setChecked(showIndexSmallList);
            } else if (viewPager.getCurrentItem()==1) {
                showIndexMediumList=!showIndexMediumList;
                preferencesService.setAlbumArtistAlbumsShowIndex(2, showIndexMediumList);
                ((CheckBox)mediumListLayout.findViewById(R.id.show_index_checkbox)).setChecked(showIndexMediumList);
            } else if (viewPager.getCurrentItem()==2) {
                showIndexLargeList=!showIndexLargeList;
                preferencesService.setAlbumArtistAlbumsShowIndex(3, showIndexLargeList);
                ((CheckBox)largeListLayout.findViewById(R.id.show_index_checkbox)).setChecked(showIndexLargeList);
            }  else if (viewPager.getCurrentItem()==3) {
                showIndexMediumGrid=!showIndexMediumGrid;
                preferencesService.setAlbumArtistAlbumsShowIndex(4, showIndexMediumGrid);
                ((CheckBox)mediumGridLayout.findViewById(R.id.show_index_checkbox)).setChecked(showIndexMediumGrid);
            }  else if (viewPager.getCurrentItem()==4) {
                showIndexLargeGrid=!showIndexLargeGrid;
                preferencesService.setAlbumArtistAlbumsShowIndex(5, showIndexLargeGrid);
                ((CheckBox)largeGridLayout.findViewById(R.id.show_index_checkbox)).setChecked(showIndexLargeGrid);
            }
        } catch (Exception ex) {}
    }
    /**
     * Same flip, store and sync order for the show-image flag. setupPages ticks this box only on
     * the medium and large lists, so on the other pages it starts unticked whatever was stored.
     */
    public void showImageClicked(View view) {
        try {
            if (viewPager.getCurrentItem()==0) {
                showImageSmallList=!showImageSmallList;
                preferencesService.setAlbumArtistAlbumsShowImage(1, showImageSmallList);
                ((CheckBox)smallListLayout.findViewById(R.id.show_image_checkbox)).setChecked(showImageSmallList);
            } else if (viewPager.getCurrentItem()==1) {
                showImageMediumList=!showImageMediumList;
                preferencesService.setAlbumArtistAlbumsShowImage(2, showImageMediumList);
                ((CheckBox)mediumListLayout.findViewById(R.id.show_image_checkbox)).setChecked(showImageMediumList);
            } else if (viewPager.getCurrentItem()==2) {
                showImageLargeList=!showImageLargeList;
                preferencesService.setAlbumArtistAlbumsShowImage(3, showImageLargeList);
                ((CheckBox)largeListLayout.findViewById(R.id.show_image_checkbox)).setChecked(showImageLargeList);
            }  else if (viewPager.getCurrentItem()==3) {
                showImageMediumGrid=!showImageMediumGrid;
                preferencesService.setAlbumArtistAlbumsShowImage(4, showImageMediumGrid);
                ((CheckBox)mediumGridLayout.findViewById(R.id.show_image_checkbox)).setChecked(showImageMediumGrid);
            }  else if (viewPager.getCurrentItem()==4) {
                showImageLargeGrid=!showImageLargeGrid;
                preferencesService.setAlbumArtistAlbumsShowImage(5, showImageLargeGrid);
                ((CheckBox)largeGridLayout.findViewById(R.id.show_image_checkbox)).setChecked(showImageLargeGrid);
            }
        } catch (Exception ex) {}
    }
    /**
     * Same flip, store and sync order for the image-clickable flag. As with show image, setupPages
     * sets this box only on the medium and large lists.
     */
    public void imageClickableClicked(View view) {
        try {
            if (viewPager.getCurrentItem()==0) {
                imageClickableSmallList=!imageClickableSmallList;
                preferencesService.setAlbumArtistAlbumsImageClickable(1, imageClickableSmallList);
                ((CheckBox)smallListLayout.findViewById(R.id.image_clickable_checkbox)).setChecked(imageClickableSmallList);
            } else if (viewPager.getCurrentItem()==1) {
                imageClickableMediumList=!imageClickableMediumList;
                preferencesService.setAlbumArtistAlbumsImageClickable(2, imageClickableMediumList);
                ((CheckBox)mediumListLayout.findViewById(R.id.image_clickable_checkbox)).setChecked(imageClickableMediumList);
            } else if (viewPager.getCurrentItem()==2) {
                imageClickableLargeList=!imageClickableLargeList;
                preferencesService.setAlbumArtistAlbumsImageClickable(3, imageClickableLargeList);
                ((CheckBox)largeListLayout.findViewById(R.id.image_clickable_checkbox)).setChecked(imageClickableLargeList);
            }  else if (viewPager.getCurrentItem()==3) {
                imageClickableMediumGrid=!imageClickableMediumGrid;
                preferencesService.setAlbumArtistAlbumsImageClickable(4, imageClickableMediumGrid);
                ((CheckBox)mediumGridLayout.findViewById(R.id.image_clickable_checkbox)).setChecked(imageClickableMediumGrid);
            }  else if (viewPager.getCurrentItem()==4) {
                imageClickableLargeGrid=!imageClickableLargeGrid;
                preferencesService.setAlbumArtistAlbumsImageClickable(5, imageClickableLargeGrid);
                ((CheckBox)largeGridLayout.findViewById(R.id.image_clickable_checkbox)).setChecked(imageClickableLargeGrid);
            }
        } catch (Exception ex) {}
    }
    /**
     * Same flip, store and sync order for the extended-title flag. setupPages sets this box on
     * every page except the small list.
     */
    public void extendedTitleClicked(View view) {
        try {
            if (viewPager.getCurrentItem()==0) {
                extendedTitleSmallList=!extendedTitleSmallList;
                preferencesService.setAlbumArtistAlbumsExtendedTitle(1, extendedTitleSmallList);
                ((CheckBox)smallListLayout.findViewById(R.id.extended_title_checkbox)).setChecked(extendedTitleSmallList);
            } else if (viewPager.getCurrentItem()==1) {
                extendedTitleMediumList=!extendedTitleMediumList;
                preferencesService.setAlbumArtistAlbumsExtendedTitle(2, extendedTitleMediumList);
                ((CheckBox)mediumListLayout.findViewById(R.id.extended_title_checkbox)).setChecked(extendedTitleMediumList);
            } else if (viewPager.getCurrentItem()==2) {
                extendedTitleLargeList=!extendedTitleLargeList;
                preferencesService.setAlbumArtistAlbumsExtendedTitle(3, extendedTitleLargeList);
                ((CheckBox)largeListLayout.findViewById(R.id.extended_title_checkbox)).setChecked(extendedTitleLargeList);
            }  else if (viewPager.getCurrentItem()==3) {
                extendedTitleMediumGrid=!extendedTitleMediumGrid;
                preferencesService.setAlbumArtistAlbumsExtendedTitle(4, extendedTitleMediumGrid);
                ((CheckBox)mediumGridLayout.findViewById(R.id.extended_title_checkbox)).setChecked(extendedTitleMediumGrid);
            }  else if (viewPager.getCurrentItem()==4) {
                extendedTitleLargeGrid=!extendedTitleLargeGrid;
                preferencesService.setAlbumArtistAlbumsExtendedTitle(5, extendedTitleLargeGrid);
                ((CheckBox)largeGridLayout.findViewById(R.id.extended_title_checkbox)).setChecked(extendedTitleLargeGrid);
            }
        } catch (Exception ex) {}
    }
}
