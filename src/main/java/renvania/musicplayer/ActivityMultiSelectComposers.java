/*
 * A multi-select screen for composers: the user picks composers and acts on all their tracks at
 * once, by playing, queueing, adding to a playlist, sharing or deleting them. onResume starts and
 * binds PreferencesService. When that connects, MainService is started and bound. When MainService
 * connects, this activity registers as its listener and builds the composer list from the
 * service's tracks, then applies any scroll position or preselected composer passed in the intent.
 * Two lists, selectedComposers and selectedTrackIds, are kept in step by selectComposer and
 * deselectComposer, and every action reads its track ids from the second. Each action ends in
 * returnToAllComposers, which hands the scroll position back to the composers screen and finishes.
 */
package renvania.musicplayer;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.ContentUris;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.viewpager.widget.ViewPager;
import androidx.viewpager.widget.PagerAdapter;

import power.amp.musicplayer.pi.audioplayer.R;

import app.ui.BaseActivity;
import app.ui.MediaUtils;
import app.ui.MultiSelectComposerAdapter;

import app.model.Playlist2;
import app.model.PlaylistListener;
import app.model.Session;
import app.model.Song;
import app.model.SongViewHolder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

/**
 * MainService calls the PlaylistListener callbacks after addListener. In this class they only
 * reload the list, refresh the bars, finish the activity or route a string to handleAction.
 */
public class ActivityMultiSelectComposers extends BaseActivity implements PlaylistListener {
    /**
     * Scroll state of the grid and list, saved at the start of reloadComposers and restored after
     * the new adapter is attached.
     */
    Parcelable savedGridState;
    Parcelable savedListState;
    /**
     * Rebuilt on every reloadComposers call, always with a single page that holds either the grid
     * or the list.
     */
    ActivityMultiSelectComposers.TitlesPagerAdapter pagerAdapter;
    MultiSelectComposerAdapter composerAdapter;
    GridView gridView;
    ListView listView;
    TextView headerText;
    TextView selectCountText;
    LayoutInflater inflater;
    Timer timer;
    TimerTask updateTask;
    Handler handler;
    ImageView playPauseImage;
    ImageView albumArtImage;
    TextView songNameText;
    TextView artistNameText;
    ViewPager viewPager;
    MainService mainService;
    PreferencesService preferencesService;
    boolean serviceBound = false;
    boolean preferencesBound = false;
    /**
     * All tracks from MainService, sorted by upper-cased title. Composer sessions are filled in
     * this order.
     */
    ArrayList allTracks;
    /**
     * One Session per distinct getComposer value. It is the backing list of composerAdapter and
     * the order that selection helpers such as firstSelectedIndex use.
     */
    ArrayList composers;
    /**
     * Boxed Long track ids of every selected composer's songs, which the action methods unbox with
     * a (Long) cast. It must change together with selectedComposers; selectComposer and
     * deselectComposer do both.
     */
    ArrayList selectedTrackIds;
    /**
     * Selected Session objects. Its size drives the "n / total" counter and the empty-selection
     * checks in the action methods.
     */
    ArrayList selectedComposers;
    /**
     * Ids sent in the last system delete request. onActivityResult removes them from the service
     * only after the user confirms.
     */
    ArrayList pendingDeleteIds;
    SharedPreferences settings;
    /**
     * Each setting has a current value and an applied value. applyPreferences rereads the current
     * values and recreates the activity only when one differs from its applied counterpart.
     */
    int theme = 0;
    int appliedTheme = 0;
    int appFont;
    int appliedAppFont;
    int textSize;
    int appliedTextSize;
    int backgroundIndex = 0;
    int themeColorLight = 0;
    int appliedThemeColorLight = 0;
    int themeColorDark = 0;
    int appliedThemeColorDark = 0;
    /**
     * Hours of the day used by applyAutoTheme, with defaults of 8 and 20 set in onCreate and
     * applyPreferences.
     */
    float dayStartTime;
    float appliedDayStartTime;
    float dayEndTime;
    float appliedDayEndTime;
    boolean amoledMode;
    boolean appliedAmoledMode;
    /**
     * Indexed by backgroundIndex in applyWindowTheme. An index outside 0..2 throws inside that
     * method's try, so the window background is then left unchanged.
     */
    int[] backgroundDrawables = new int[] {R.drawable.z_bk_1, R.drawable.z_bk_2, R.drawable.z_bk_3};
    boolean serviceStarted = false;
    LinearLayout rootLayout;
    LinearLayout headerLayout;
    LinearLayout bottomLayout;
    AlertDialog playlistDialog;
    AlertDialog menuDialog;
    /**
     * Last playing state and track id shown in the bottom bar. updateQueueInfo compares against
     * them so views are only touched on a change; -2 makes the first tick refresh unless the
     * service reports that same id.
     */
    boolean isPlaying = false;
    long lastTrackId = -2;
    String language;
    String appliedLanguage;
    Intent mainServiceIntent;
    Intent preferencesServiceIntent;
    /**
     * Second binding step, reached only from preferencesConnection. The order of calls matters:
     * bars first, then the list, and handleIntentExtras last, because selecting a composer from
     * the intent needs the composers list.
     */
    ServiceConnection mainServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            try {
                // If the cast fails, the catch swallows it and mainService stays null. The calls
                // after the try still run and fail quietly inside their own catches.
                MainService.LocalBinder mainBinder = (MainService.LocalBinder) binder;
                mainService = mainBinder.getService();
                serviceBound = true;
                // Registers for the PlaylistListener callbacks. onDestroy removes it again before
                // unbinding.
                mainService.addListener(ActivityMultiSelectComposers.this);
            } catch (Exception e) {}
            updateBarVisibility();
            reloadComposers();
            handleIntentExtras();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            serviceBound = false;
        }
    };
    /**
     * First binding step. MainService is started and bound only after PreferencesService connects,
     * so reloadComposers can already read preferencesService when it builds the adapter.
     */
    ServiceConnection preferencesConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            try {
                PreferencesService.LocalBinder preferencesBinder = (PreferencesService.LocalBinder) binder;
                preferencesService = preferencesBinder.getService();
                preferencesBound = true;
            } catch (Exception e) {}
            try {
                // startForegroundService plus bindService with BIND_AUTO_CREATE keeps the service
                // running after this activity unbinds, and also gives a connection for direct
                // calls.
                mainServiceIntent = new Intent(getApplicationContext(), MainService.class);
                startForegroundService(mainServiceIntent);
                bindService(mainServiceIntent, mainServiceConnection, Context.BIND_AUTO_CREATE);
            } catch (Exception e) {}
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            preferencesBound = false;
        }
    };
    // Refreshes the play/pause icon and the now-playing bar when playback changes
    Runnable updateQueueInfo = new Runnable() {
        @Override
        public void run() {
            // Before MainService is bound, mainService is null; the exception is caught and the
            // tick does nothing.
            try {
                if (isPlaying != mainService.isPlaying()) {
                    isPlaying = mainService.isPlaying();
                    if (isPlaying) {
                        playPauseImage.setImageResource(R.drawable.pause_1);
                    } else {
                        playPauseImage.setImageResource(R.drawable.play_1);
                    }
                }
            } catch (Exception e) {}
            try {
                // The playing track changed: refresh title, artist and art, and redraw the list
                // rows so they can reflect the new track.
                if (lastTrackId != mainService.getCurrentTrackId()) {
                    lastTrackId = mainService.getCurrentTrackId();
                    songNameText.setText(mainService.getCurrentTrackTitle());
                    artistNameText.setText(mainService.getArtistName());
                    albumArtImage.setImageBitmap(mainService.getAlbumArtBitmap(getApplicationContext()));
                    composerAdapter.notifyDataSetChanged();
                }
            } catch (Exception e) {}
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Settings are read and theme, locale, font and text size are applied before
        // super.onCreate and setContentView, so the inflated layout picks them up. Each value is
        // also copied into its applied field as the baseline for applyPreferences.
        try {
            settings = ActivityMultiSelectComposers.this.getApplicationContext().getSharedPreferences("my_settings", MODE_PRIVATE);
            language = settings.getString("language", "system");
            appliedLanguage = language;
            appFont = settings.getInt("app_font", 0);
            appliedAppFont = appFont;
            textSize = settings.getInt("app_text_size", 100);
            appliedTextSize = textSize;
            theme = settings.getInt("theme", 0);
            appliedTheme = theme;
            themeColorLight = settings.getInt("theme_color_light", 0);
            appliedThemeColorLight = themeColorLight;
            themeColorDark = settings.getInt("theme_color_dark", 0);
            appliedThemeColorDark = themeColorDark;
            dayStartTime = settings.getFloat("day_start_time", 8);
            appliedDayStartTime = dayStartTime;
            dayEndTime = settings.getFloat("day_end_time", 20);
            appliedDayEndTime = dayEndTime;
            amoledMode = settings.getBoolean("use_amoled_in_day_night_mode", false);
            appliedAmoledMode = amoledMode;
            // Returns the index into backgroundDrawables that applyWindowTheme uses later.
            backgroundIndex = MediaUtils.applyAutoTheme(ActivityMultiSelectComposers.this, theme, dayStartTime, dayEndTime, themeColorLight, themeColorDark, amoledMode);
            MediaUtils.setAppLocale(ActivityMultiSelectComposers.this, language);
            MediaUtils.applyFontStyle(this, appFont);
            MediaUtils.applyTextSizeStyle(this, textSize);
        } catch (Exception e) {}
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_multi_select_composers);
        rootLayout = (LinearLayout) findViewById(R.id.root);
        headerLayout = (LinearLayout) findViewById(R.id.header);
        bottomLayout = (LinearLayout) findViewById(R.id.bottom);
        headerText = (TextView) findViewById(R.id.header_txt);
        selectCountText = (TextView) findViewById(R.id.select_count_txt);
        inflater = LayoutInflater.from(this);
        // Both views are inflated without a parent. The pager adapter later adds only the one that
        // matches the composers list type.
        listView = (ListView) inflater.inflate(R.layout.listview, null);
        gridView = (GridView) inflater.inflate(R.layout.gridview_small, null);
        viewPager = findViewById(R.id.viewpager);
        try {
            // Selection starts empty on every creation, including after recreate;
            // handleIntentExtras can then preselect one composer.
            selectedTrackIds = new ArrayList();
            selectedComposers = new ArrayList();
        } catch (Exception e) {}
        albumArtImage = findViewById(R.id.album_art);
        songNameText = findViewById(R.id.song_name);
        artistNameText = findViewById(R.id.artist_name);
        playPauseImage = findViewById(R.id.play_pause);
        // The Timer runs on its own thread. Each tick posts updateQueueInfo to handler, which is
        // created here on the main thread, so views are touched only on the UI thread. The first
        // tick comes after 100 ms and then one every 200 ms, until onDestroy cancels the timer.
        timer = new Timer();
        handler = new Handler();
        updateTask = new TimerTask() {
            @Override
            public void run() {
                handler.post(updateQueueInfo);
            }
        };
        timer.schedule(updateTask, 100, 200);
    }

    @Override
    public void onResume() {
        try {
            // Binding is started only while MainService is not bound. On the first resume that
            // starts the whole chain; later resumes skip it.
            if (!serviceBound) {
                preferencesServiceIntent = new Intent(ActivityMultiSelectComposers.this, PreferencesService.class);
                startForegroundService(preferencesServiceIntent);
                preferencesBound = bindService(preferencesServiceIntent, preferencesConnection, Context.BIND_AUTO_CREATE);
            }
        } catch (Exception e) {}
        // May call recreate, which rebuilds the activity when a theme, language, font or size
        // setting changed while it was away.
        applyPreferences();
        // When the service is already bound, extras from a new intent (stored by onNewIntent) are
        // applied here. On the first start they are applied in onServiceConnected instead, once
        // the list exists.
        if (serviceBound) {
            handleIntentExtras();
        }
        super.onResume();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onDestroy() {
        try {
            // The listener is removed before the connection is released, so the service no longer
            // holds this activity. The preferences connection is released separately below.
            if (serviceBound) {
                // The listener is removed before unbinding; if mainService were null the catch
                // would skip the unbind as well.
                mainService.removeListener(ActivityMultiSelectComposers.this);
                unbindService(mainServiceConnection);
                serviceBound = false;
            }
        } catch (Exception e) {}
        try {
            if (preferencesBound) {
                unbindService(preferencesConnection);
                preferencesBound = false;
            }
        } catch (Exception e) {}
        try {
            // Stops further updateQueueInfo posts after the views are gone.
            timer.cancel();
        } catch(Exception e) {}
        super.onDestroy();
    }

    /**
     * Puts the selection back into list order. Example: with composers [A, B, C], picking C and
     * then A gives selectedComposers [C, A]; after this it is [A, C], and selectedTrackIds holds
     * A's ids followed by C's, so playback follows the on-screen order.
     */
    public void rebuildSelection() {
        try {
            // Collects the selected sessions in composers order before the two lists are cleared,
            // because selectComposer appends to both of them.
            ArrayList composersTmp = new ArrayList();
            for (int i = 0; i < composers.size(); i++) {
                if (findSelectedComposer(((Session) composers.get(i)).getName()) != null) {
                    composersTmp.add((Session) composers.get(i));
                }
            }
            selectedComposers.clear();
            selectedTrackIds.clear();
            for (int i = 0; i < composersTmp.size(); i++) {
                selectComposer(((Session) composersTmp.get(i)).getName());
            }
        } catch (Exception e) {}
    }

    /**
     * Each bar and divider follows a MainService setting. The floating buttons show only when the
     * extended header is hidden and the floating-buttons setting is on; the header bottom margin
     * shows exactly when the extended header does not.
     */
    public void updateBarVisibility() {
        try {
            findViewById(R.id.extended_header_bar).setVisibility(mainService.isShowExtendedHeaderBar() ? View.VISIBLE : View.GONE);
            findViewById(R.id.header_2_divider).setVisibility(mainService.isShowExtendedHeaderBar() ? View.VISIBLE : View.GONE);
            findViewById(R.id.header_margin_bottom).setVisibility(mainService.isShowExtendedHeaderBar() ? View.GONE : View.VISIBLE);
            findViewById(R.id.extended_bottom_bar).setVisibility(mainService.isShowExtendedBottomBar() ? View.VISIBLE : View.GONE);
            findViewById(R.id.floating_buttons_container).setVisibility(!mainService.isShowExtendedHeaderBar() && mainService.isShowFloatingButtonsInLists() ? View.VISIBLE : View.GONE);
            findViewById(R.id.bottom_1_divider).setVisibility(mainService.isShowExtendedBottomBar() ? View.VISIBLE : View.GONE);
        } catch (Exception e) {}
    }

    /**
     * Rebuilds the sessions from MainService's tracks, sorts them by the saved sort key, and
     * attaches one new adapter to both the list and the grid, keeping their scroll positions.
     */
    public void reloadComposers() {
        try {
            savedListState = listView.onSaveInstanceState();
            savedGridState = gridView.onSaveInstanceState();
        } catch (Exception e) {}
        // The pager's only page is whichever view getViewForPosition picks for the current list
        // type.
        pagerAdapter = new ActivityMultiSelectComposers.TitlesPagerAdapter(1,
                new String[] {getString(R.string.composers)});
        viewPager.setAdapter(pagerAdapter);
        try {
            allTracks = new ArrayList();
            allTracks.addAll(mainService.getTracks());
            // Title order here decides the order in which songs are added to each Session below.
            Collections.sort(allTracks, new Comparator<Song>(){
                public int compare(Song fileA, Song fileB) {
                    return fileA.getTitle().toUpperCase().compareTo(fileB.getTitle().toUpperCase());
                }
            });
        } catch (Exception e) {}
        try {
            composers = new ArrayList();
            // Songs are grouped by getComposer. The first song seen for a name creates the Session,
            // using that song's date added. findComposer scans the whole list for every song, so
            // the cost grows with songs times composers.
            for (int i = 0; i < allTracks.size(); i++) {
                // findComposer is a linear search by exact name, so composers that differ only in
                // case become separate sessions.
                if (findComposer(((Song) allTracks.get(i)).getComposer()) != null) {
                    findComposer(((Song) allTracks.get(i)).getComposer()).addItem(((Song) allTracks.get(i)),
                            mainService.isSplitAlbums());
                } else {
                    // The first song seen for a composer supplies the album id the Session is
                    // created with.
                    Session c = new Session(((Song) allTracks.get(i)).getAlbumId(),
                            ((Song) allTracks.get(i)).getComposer());
                    c.addItem(((Song) allTracks.get(i)), mainService.isSplitAlbums());
                    composers.add(c);
                }
            }
            // The name sort is the baseline. Collections.sort is stable, so each re-sort below
            // keeps composers with equal keys in name order, and a key not matched below (for
            // example a plain name order) leaves this order as it is.
            Collections.sort(composers, new Comparator<Session>(){
                public int compare(Session fileA, Session fileB) {
                    return fileA.getName().toUpperCase().compareTo(fileB.getName().toUpperCase());
                }
            });
            String sortKey = mainService.getSortComposers();
            if (sortKey.equals("name_inverse")) {
                Collections.sort(composers, new Comparator<Session>(){
                    public int compare(Session fileA, Session fileB) {
                        return fileB.getName().toUpperCase().compareTo(fileA.getName().toUpperCase());
                    }
                });
            } else if (sortKey.equals("genre")) {
                Collections.sort(composers, new Comparator<Session>(){
                    public int compare(Session fileA, Session fileB) {
                        return fileA.getFirstGenre().toUpperCase().compareTo(fileB.getFirstGenre().toUpperCase());
                    }
                });
            } else if (sortKey.equals("genre_inverse")) {
                Collections.sort(composers, new Comparator<Session>(){
                    public int compare(Session fileA, Session fileB) {
                        return fileB.getFirstGenre().toUpperCase().compareTo(fileA.getFirstGenre().toUpperCase());
                    }
                });
            } else if (sortKey.equals("date")) {
                // The ascending date sort compares earliest times, while date_inverse compares
                // latest times, so the two are not exact mirrors. Example: A spans 10..50 and B
                // spans 20..30; date gives A, B (10 < 20), and date_inverse also gives A, B (50 >
                // 30).
                Collections.sort(composers, new Comparator<Session>(){
                    public int compare(Session fileA, Session fileB) {
                        return (int) (fileA.getMinTime() - fileB.getMinTime());
                    }
                });
            } else if (sortKey.equals("date_inverse")) {
                Collections.sort(composers, new Comparator<Session>(){
                    public int compare(Session fileA, Session fileB) {
                        return (int) (fileB.getMaxTime() - fileA.getMaxTime());
                    }
                });
            } else if (sortKey.equals("year")) {
                // As with date, the ascending sort uses each session's minimum year and the
                // inverse uses its maximum year.
                Collections.sort(composers, new Comparator<Session>(){
                    public int compare(Session fileA, Session fileB) {
                        return fileA.getMinYear() - fileB.getMinYear();
                    }
                });
            } else if (sortKey.equals("year_inverse")) {
                Collections.sort(composers, new Comparator<Session>(){
                    public int compare(Session fileA, Session fileB) {
                        return fileB.getMaxYear() - fileA.getMaxYear();
                    }
                });
            } else if (sortKey.equals("duration")) {
                Collections.sort(composers, new Comparator<Session>(){
                    public int compare(Session fileA, Session fileB) {
                        return (int) (fileA.getTotalDuration() - fileB.getTotalDuration());
                    }
                });
            } else if (sortKey.equals("duration_inverse")) {
                Collections.sort(composers, new Comparator<Session>(){
                    public int compare(Session fileA, Session fileB) {
                        return (int) (fileB.getTotalDuration() - fileA.getTotalDuration());
                    }
                });
            } else if (sortKey.equals("tracks_count")) {
                // Track counts come from getItemCount; the albums_count keys below use
                // getUniqueCount instead.
                Collections.sort(composers, new Comparator<Session>(){
                    public int compare(Session fileA, Session fileB) {
                        return fileA.getItemCount() - fileB.getItemCount();
                    }
                });
            } else if (sortKey.equals("tracks_count_inverse")) {
                Collections.sort(composers, new Comparator<Session>(){
                    public int compare(Session fileA, Session fileB) {
                        return fileB.getItemCount() - fileA.getItemCount();
                    }
                });
            } else if (sortKey.equals("albums_count")) {
                Collections.sort(composers, new Comparator<Session>(){
                    public int compare(Session fileA, Session fileB) {
                        return fileA.getUniqueCount() - fileB.getUniqueCount();
                    }
                });
            } else if (sortKey.equals("albums_count_inverse")) {
                Collections.sort(composers, new Comparator<Session>(){
                    public int compare(Session fileA, Session fileB) {
                        return fileB.getUniqueCount() - fileA.getUniqueCount();
                    }
                });
            }
        } catch (Exception e) {}
        try {
            // The adapter wraps the composers list itself and reads list type and display settings
            // once. Changing those settings needs another reloadComposers call.
            composerAdapter = new MultiSelectComposerAdapter(ActivityMultiSelectComposers.this,
                    composers, mainService.getComposersListType(), preferencesService.getComposersDisplaySettings(),
                    mainService.isLoadArtistImagesInLists(), mainService.isExtraSpacingInListMenu());
            listView.setAdapter(composerAdapter);
            gridView.setAdapter(composerAdapter);
        } catch (Exception e){}
        try {
            // Restored only after setAdapter, so the new adapter keeps the previous scroll
            // position.
            listView.onRestoreInstanceState(savedListState);
            gridView.onRestoreInstanceState(savedGridState);
        } catch (Exception e) {}
    }

    public void handleIntentExtras() {
        try {
            // -1 is the default when an extra is absent. "tmp3" names a composer to preselect;
            // "tmp5" is read and its value discarded.
            int pos = getIntent().getIntExtra("tmp1", -1);
            int offset = getIntent().getIntExtra("tmp2", -1);
            getIntent().getParcelableExtra("tmp5");
            String intent_extra_select_composer = getIntent().getStringExtra("tmp3");
            // The extras are removed so a later onResume does not scroll or select again from the
            // same intent.
            getIntent().removeExtra("tmp1");
            getIntent().removeExtra("tmp2");
            getIntent().removeExtra("tmp3");
            getIntent().removeExtra("tmp5");
            getIntent().removeExtra("intent_extra");
            // -1 is the default when an extra is absent, so scrolling happens only when the
            // position was passed; the offset may take any value. The grid takes only the
            // position; the list also takes the offset.
            if (pos != -1) {
                if (mainService.getComposersListType() == 4) {
                    gridView.setSelection(pos);
                } else {
                    listView.setSelectionFromTop(pos, offset);
                }
            }
            // The composer is selected only if it is not already selected, which keeps duplicate
            // sessions and ids out of the lists. The counter then shows, for example, "1 / 12".
            if (intent_extra_select_composer != null && !isComposerSelected(intent_extra_select_composer)) {
                selectComposer(intent_extra_select_composer);
                composerAdapter.notifyDataSetChanged();
                selectCountText.setText(String.format(Locale.getDefault(), "%d / %d",
                        (selectedComposers.size()), composers.size()));
            }
        } catch (Exception e) {}
    }

    /**
     * Called on every applyPreferences call, so the bar colours and background follow
     * backgroundIndex without recreating the activity.
     */
    public void applyWindowTheme(Activity activity) {
        try {
            Window window = activity.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(activity.getResources().getColor(R.color.topStatusBarColorMax));
            window.setNavigationBarColor(activity.getResources().getColor(R.color.bottomNavColorMax));
            window.setBackgroundDrawableResource(backgroundDrawables[backgroundIndex]);
        } catch (Exception ex) {}
    }

    /**
     * Fixed-size pager adapter. With the count of 1 used here, only position 0 is created, and its
     * view is the grid or the list itself rather than a new inflated page.
     */
    public class TitlesPagerAdapter extends PagerAdapter {
        int pageCount;
        String[] titles;

        public TitlesPagerAdapter(int count, String[] titleArray) {
            this.pageCount = count;
            this.titles = titleArray;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View view = getViewForPosition(position);
            ((ViewPager) container).addView(view, 0);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            ((ViewPager) container).removeView((View) object);
        }

        @Override
        public int getCount() {
            return pageCount;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // The page object returned from instantiateItem is the view, so identity comparison is
            // enough.
            return view == (View) object;
        }

        /**
         * A list type of 4 shows the grid; any other value shows the list. The same test is
         * used in handleIntentExtras, returnToAllComposers and composerClicked. Positions other
         * than 0 return null.
         */
        public View getViewForPosition(int position) {
            if (position == 0) {
                if (mainService.getComposersListType() == 4) {
                    return gridView;
                } else {
                    return listView;
                }
            }
            return null;
        }
    }

    /**
     * A composer counts as selected when a Session with the same name is in selectedComposers.
     */
    public boolean isComposerSelected(String composerName) {
        return findSelectedComposer(composerName) != null;
    }

    /**
     * Returns the first Session whose name equals the argument, or null. Its cost is linear in the
     * number of composers.
     */
    public Session findComposer(String composerName) {
        for (int j = 0; j < composers.size(); j++) {
            if (((Session) composers.get(j)).getName().equals(composerName)) {
                return (Session) composers.get(j);
            }
        }
        return null;
    }

    /**
     * Same linear search as findComposer, over the selection only.
     */
    public Session findSelectedComposer(String composerName) {
        for (int j = 0; j < selectedComposers.size(); j++) {
            if (((Session) selectedComposers.get(j)).getName().equals(composerName)) {
                return (Session) selectedComposers.get(j);
            }
        }
        return null;
    }

    /**
     * Appends without checking for duplicates. Callers either test isComposerSelected first or
     * clear both lists before a batch of calls.
     */
    public void selectComposer(String composerName) {
        selectedComposers.add(findComposer(composerName));
        // Track ids come from MainService's per-composer lookup, not from the Session's own items.
        selectedTrackIds.addAll(mainService.songsToIds(mainService.getSongsByComposer(composerName)));
    }

    /**
     * Removes only the first matching Session. ArrayList.removeAll then drops every occurrence of
     * each of that composer's ids from selectedTrackIds.
     */
    public void deselectComposer(String composerName) {
        for (int j = 0; j < selectedComposers.size(); j++) {
            if (((Session) selectedComposers.get(j)).getName().equals(composerName)) {
                selectedComposers.remove(j);
                break;
            }
        }
        selectedTrackIds.removeAll(mainService.songsToIds(mainService.getSongsByComposer(composerName)));
    }

    /**
     * Index in composers of the first selected entry, or -1 when nothing is selected;
     * selectInterval uses it as the lower bound.
     */
    public int firstSelectedIndex() {
        for (int j = 0; j < composers.size(); j++) {
            if (isComposerSelected(((Session) composers.get(j)).getName())) {
                return j;
            }
        }
        return -1;
    }

    /**
     * Scans backwards so the first hit is the highest selected index, or -1 when nothing is
     * selected.
     */
    public int lastSelectedIndex() {
        for (int j = composers.size() - 1; j >= 0; j--) {
            if (isComposerSelected(((Session) composers.get(j)).getName())) {
                return j;
            }
        }
        return -1;
    }

    /**
     * Rereads the settings on each resume. The applied fields are updated before recreate, so this
     * activity instance does not trigger a second recreate for the same change.
     */
    public void applyPreferences() {
        try {
            theme = settings.getInt("theme", 0);
            themeColorLight = settings.getInt("theme_color_light", 0);
            themeColorDark = settings.getInt("theme_color_dark", 0);
            language = settings.getString("language", "system");
            appFont = settings.getInt("app_font", 0);
            textSize = settings.getInt("app_text_size", 100);
            dayStartTime = settings.getFloat("day_start_time", 8);
            dayEndTime = settings.getFloat("day_end_time", 20);
            amoledMode = settings.getBoolean("use_amoled_in_day_night_mode", false);
            applyWindowTheme(ActivityMultiSelectComposers.this);
            if (appliedTheme != theme || appliedThemeColorLight != themeColorLight ||
                    appliedAppFont != appFont || !appliedLanguage.equals(language) ||
                    appliedThemeColorDark != themeColorDark || appliedDayStartTime != dayStartTime || appliedTextSize != textSize
                    || appliedDayEndTime != dayEndTime || appliedAmoledMode != amoledMode) {
                appliedTheme = theme;
                appliedThemeColorLight = themeColorLight;
                appliedThemeColorDark = themeColorDark;
                appliedDayStartTime = dayStartTime;
                appliedDayEndTime = dayEndTime;
                appliedAmoledMode = amoledMode;
                appliedAppFont = appFont;
                appliedLanguage = language;
                appliedTextSize = textSize;
                recreate();
            }
        } catch (Exception e) {}
    }

    @Override
    protected void onNewIntent(Intent intent) {
        try {
            // Stores the new intent so the handleIntentExtras call in onResume reads its extras
            // instead of the old ones.
            setIntent(intent);
        } catch (Exception e) {}
        super.onNewIntent(intent);
    }

    @Override
    public void onSortChanged(String savedSortOrder) {
        // handleAction only reacts to the "refresh_artists_and_composers" string; any other value
        // is ignored.
        handleAction(savedSortOrder);
    }

    @Override
    public void onShuffleChanged(boolean shuffle) {
        // This callback closes the screen.
        finish();
    }

    @Override
    public void onLoopChanged(boolean loopMode) {
        updateBarVisibility();
    }

    @Override
    public void onRepeatChanged(boolean repeat) {
        // This callback rebuilds the composer list; the current selection lists are left as they
        // are.
        reloadComposers();
    }

    /**
     * Builds a system delete request for the selected tracks. The user confirms in a system
     * dialog, and the outcome arrives in onActivityResult under the same request code.
     */
    private void deleteSelectedTracks() {
        pendingDeleteIds = new ArrayList();
        ArrayList<Uri> files = new ArrayList();
        // Only tracks with a positive media id can be passed to the system delete request
        for (int i = 0; i < selectedTrackIds.size(); i++) {
            // Only positive ids become content URIs. Example: with 5 selected ids of which 2 are
            // not positive, files holds 3 and the toast below is formatted with 2.
            if ((long) (Long) selectedTrackIds.get(i) > 0) {
                Uri uri = ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                        (Long) selectedTrackIds.get(i));
                files.add(uri);
                pendingDeleteIds.add(selectedTrackIds.get(i));
            }
        }
        if (files.size() < selectedTrackIds.size()) {
            mainService.showToastMessage(String.format(Locale.getDefault(),
                    getString(R.string.no_write_permission_for_this_many_files), selectedTrackIds.size() - files.size()));
        }
        if (files.size() > 0) {
            // The sublist covers the whole list, from index 0 to its size.
            List<Uri> urisList = files.subList(0, files.size());
            PendingIntent pi = MediaStore.createDeleteRequest(getContentResolver(), urisList);
            try {
                startIntentSenderForResult(pi.getIntentSender(), 1236,
                        null, 0, 0, 0);
            } catch (Exception e) {}
        }
    }

    /**
     * Fills the gap between the first and last selected composers. Example: with composers [A, B,
     * C, D, E] and B and D selected, the selection becomes B, C, D. With fewer than two selected
     * it does nothing.
     */
    public void selectInterval(View v){
        try {
            if (selectedComposers.size() < 2) {
                return;
            }
            int min = firstSelectedIndex();
            int max = lastSelectedIndex();
            ArrayList tracks = new ArrayList();
            for (int i = min; i <= max; i++) {
                tracks.add((Session) composers.get(i));
            }
            selectedComposers.clear();
            selectedTrackIds.clear();
            for (int i = 0; i < tracks.size(); i++) {
                selectComposer(((Session) tracks.get(i)).getName());
            }
            composerAdapter.notifyDataSetChanged();
            selectCountText.setText(String.format(Locale.getDefault(), "%d / %d",
                    (selectedComposers.size()), composers.size()));
        } catch (Exception e) {}
    }

    /**
     * Example: with composers [A, B, C] and B selected, the selection becomes A and C. Unselected
     * entries are collected before clearing because the test reads the current selection.
     */
    public void selectInverse(View v) {
        try {
            ArrayList tracks = new ArrayList();
            for (int i = 0; i < composers.size(); i++) {
                if (!isComposerSelected(((Session) composers.get(i)).getName())) {
                    tracks.add(((Session) composers.get(i)));
                }
            }
            selectedComposers.clear();
            selectedTrackIds.clear();
            for (int i = 0; i < tracks.size(); i++) {
                selectComposer(((Session) tracks.get(i)).getName());
            }
            composerAdapter.notifyDataSetChanged();
            selectCountText.setText(String.format(Locale.getDefault(), "%d / %d",
                    (selectedComposers.size()), composers.size()));
        } catch (Exception e) {}
    }

    /**
     * Clears both lists first, because selectComposer appends without checking for duplicates.
     */
    public void selectAllItems(View v) {
        try {
            selectedComposers.clear();
            selectedTrackIds.clear();
            for (int i = 0; i < composers.size(); i++) {
                selectComposer(((Session) composers.get(i)).getName());
            }
            composerAdapter.notifyDataSetChanged();
            selectCountText.setText(String.format(Locale.getDefault(), "%d / %d",
                    (selectedComposers.size()), composers.size()));
        } catch (Exception e) {}
    }

    public void deSelectAllItems(View v) {
        try {
            selectedComposers.clear();
            selectedTrackIds.clear();
            composerAdapter.notifyDataSetChanged();
            selectCountText.setText(String.format(Locale.getDefault(), "%d / %d",
                    (selectedComposers.size()), composers.size()));
        } catch (Exception e) {}
    }

    public void openComposerMenu(View v) {
    }

    /**
     * returnToAllComposers calls finish, but that does not clear the fields, so the loop below
     * still reads selectedTrackIds and the chooser is still started.
     */
    public void shareSelectedItems(View v) {
        try {
            if (selectedComposers.size() > 0) {
                returnToAllComposers();
                ArrayList<Uri> uris = new ArrayList();
                for (int i = 0; i < selectedTrackIds.size(); i++) {
                    Uri uri = ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                            (Long) selectedTrackIds.get(i));
                    uris.add(uri);
                }
                Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
                intent.setType("audio/*");
                intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
                startActivity(Intent.createChooser(intent, getResources().getString(R.string.share_tracks)));
            } else {
                mainService.showToast(getApplicationContext(), getResources().getString(R.string.no_composer_selected),
                        Toast.LENGTH_SHORT);
            }
        } catch (Exception e) {}
    }

    public void queueClicked(View v) {
        try {
            Intent intent = new Intent(getApplicationContext(), ActivityPlayingQueue.class);
            try {
                // REORDER_TO_FRONT brings an existing queue activity forward instead of stacking a
                // new copy.
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            } catch (Exception e) {}
            startActivity(intent);
        } catch (Exception e) {}
    }

    public void shuffleButtonClicked(View v) {
        try {
            if (selectedComposers.size() > 0) {
                // The queue keeps selection order; only the first track is drawn at random from
                // the selected ids.
                long[] queue = new long[selectedTrackIds.size()];
                for (int i = 0; i < selectedTrackIds.size(); i++) {
                    queue[i] = (Long) selectedTrackIds.get(i);
                }
                Random r = new Random();
                long value = (Long) selectedTrackIds.get(r.nextInt(selectedTrackIds.size()));
                mainService.playTrackNow(value);
                mainService.setPlaylistSource(queue, "", getString(R.string.composers), false, true);
                // Sets the service's repeat mode to 3 after the playlist source is set.
                mainService.setRepeatMode(3);
                returnToAllComposers();
            } else {
                mainService.showToast(getApplicationContext(), getResources().getString(R.string.no_composer_selected),
                        Toast.LENGTH_SHORT);
            }
        } catch (Exception e) {}
    }

    public void openPlayer() {
        try {
            Intent intent = new Intent(getApplicationContext(), ActivityPlayer.class);
            try {
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            } catch (Exception e) {}
            startActivity(intent);
        } catch (Exception e) {}
    }

    /**
     * Sends the current first visible position, its pixel offset and the view state back to the
     * composers screen, under the same extra keys that handleIntentExtras reads. finish sits
     * outside the try, so it runs even when the extras cannot be built.
     */
    public void returnToAllComposers() {
        try {
            int pos = 0;
            int offset = 0;
            Parcelable listState = null;
            if (mainService.getComposersListType() == 4) {
                pos = gridView.getFirstVisiblePosition();
                // getChildAt(0) is null when no rows are shown; the exception then skips
                // startActivity, but finish still runs.
                offset = gridView.getChildAt(0).getTop();
                listState = gridView.onSaveInstanceState();
            } else {
                pos = listView.getFirstVisiblePosition();
                offset = listView.getChildAt(0).getTop();
                listState = listView.onSaveInstanceState();
            }
            Intent intent = new Intent(getApplicationContext(), ActivityAllComposers.class);
            try {
                intent.putExtra("tmp1", pos);
                intent.putExtra("tmp2", offset);
                intent.putExtra("tmp5", listState);
                // Tags the returning intent with its source screen; the receiving activity's
                // handling is not shown here.
                intent.putExtra("intent_extra", "multiselect_composers");
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            } catch (Exception e) {}
            startActivity(intent);
        } catch (Exception e) {}
        finish();
    }

    /**
     * index is the popup menu item id. openPlaylistChooserPopupSelectedItems gives each playlist
     * the id of its position in getSortedPlaylists, so that list must not change between showing the
     * popup and the click.
     */
    public void addSelectedToPlaylistAt(int index) {
        // The index selects from getSortedPlaylists at click time, so the playlist is found by
        // position and then passed to the service by name.
        try {
            mainService.addSongsToPlaylist(((Playlist2) mainService.getSortedPlaylists().get(index)).getName(),
                    selectedTrackIds);
            returnToAllComposers();
        } catch (Exception e) {}
    }

    public void addSelectedToPlaylistByName(String name) {
        try {
            // Adds the whole selection to the named playlist, then leaves multi-select.
            mainService.addSongsToPlaylist(name, selectedTrackIds);
            returnToAllComposers();
        } catch (Exception e) {}
    }

    /**
     * Prompts for a name and creates a playlist from selectedTrackIds. A name that is empty after
     * trimming only shows a toast, and the dialog closes either way.
     */
    public void showCreatePlaylistDialog() {
        try {
            LayoutInflater li = LayoutInflater.from(this);
            LinearLayout dialogLayout = (LinearLayout) li.inflate(R.layout.layout_dialog_create_playlist, null);
            EditText editText = dialogLayout.findViewById(R.id.edit_text);
            AlertDialog.Builder dialog = new AlertDialog.Builder(this);
            dialog.setView(dialogLayout);
            dialog.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    String name = editText.getText().toString().trim();
                    if (!name.isEmpty()) {
                        mainService.createPlaylistWithSongs(selectedTrackIds, name);
                        returnToAllComposers();
                    } else {
                        try {
                            mainService.showToast(getApplicationContext(), getString(R.string.empty_name),
                                    Toast.LENGTH_SHORT);
                        } catch (Exception e) {}
                    }
                    dialog.cancel();
                }
            });
            dialog.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            });
            dialog.show();
        } catch (Exception e) {}
    }

    /**
     * Dialog version of the playlist chooser. Each row carries the playlist name in its tag, so a
     * click uses the name rather than a list position.
     */
    public void openPlaylistChooserSelectedItems(View anchor) {
        try {
            LayoutInflater li = LayoutInflater.from(this);
            LinearLayout playlistsDialogLayout = (LinearLayout) li.inflate(R.layout.layout_dialog_menu_playlists_list,
                    null);
            LinearLayout newPlaylistButton = (LinearLayout) playlistsDialogLayout.findViewById(R.id.new_playlist);
            LinearLayout itemsContainer = (LinearLayout) playlistsDialogLayout.findViewById(R.id.items_container);
            newPlaylistButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showCreatePlaylistDialog();
                    // playlistDialog is set only after dialog.show below, so this listener runs
                    // against the dialog that holds it.
                    playlistDialog.cancel();
                }
            });
            // getSortedPlaylists is called again on every pass of the loop and for each get.
            for (int i = 0; i < mainService.getSortedPlaylists().size(); i++) {
                TextView item = (TextView) li.inflate(R.layout.layout_playlist_item_text,
                        playlistsDialogLayout, false);
                LinearLayout divider = (LinearLayout) li.inflate(R.layout.layout_playlist_item_divider,
                        playlistsDialogLayout, false);
                item.setText(((Playlist2) mainService.getSortedPlaylists().get(i)).getName());
                item.setTag(((Playlist2) mainService.getSortedPlaylists().get(i)).getName());
                item.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        addSelectedToPlaylistByName((String) v.getTag());
                        playlistDialog.cancel();
                    }
                });
                itemsContainer.addView(item);
                itemsContainer.addView(divider);
            }
            AlertDialog.Builder dialog = new AlertDialog.Builder(this);
            dialog.setView(playlistsDialogLayout);
            playlistDialog = dialog.show();
        } catch (Exception e) {}
    }

    /**
     * Popup version of the playlist chooser. Playlists are added in group 1 with item id equal to
     * their index and order i + 1, and the click handler sends any id other than make_playlist to
     * addSelectedToPlaylistAt.
     */
    public void openPlaylistChooserPopupSelectedItems(View anchor) {
        try {
            if (selectedComposers.size() > 0) {
                PopupMenu popup = new PopupMenu(this, anchor);
                getMenuInflater().inflate(R.menu.menu_add_to_playlist, popup.getMenu());
                try {
                    for (int i = 0; i < mainService.getSortedPlaylists().size(); i++) {
                        popup.getMenu().add(1, i, i + 1, ((Playlist2) mainService.getSortedPlaylists().get(i)).getName());
                    }
                } catch (Exception e) {}
                // The listener is attached right after show; clicks only arrive later on the UI
                // thread, so none are lost.
                popup.show();
                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        try {
                            if (item.getItemId() == R.id.make_playlist) {
                                showCreatePlaylistDialog();
                            } else {
                                addSelectedToPlaylistAt(item.getItemId());
                            }
                        } catch (Exception e) {}
                        return true;
                    }
                });
            } else {
                mainService.showToast(getApplicationContext(), getResources().getString(R.string.no_composer_selected),
                        Toast.LENGTH_SHORT);
            }
        } catch (Exception e) {}
    }

    /**
     * Deletes when something is selected and shows a toast otherwise. An exception in the first
     * block returns without a toast.
     */
    public void checkAndDeleteSelectedItems(View v) {
        try {
            if (selectedComposers.size() != 0) {
                deleteSelectedTracks();
                return;
            }
        } catch (Exception e) {
            return;
        }
        try {
            mainService.showToast(getApplicationContext(), getResources().getString(R.string.no_composer_selected),
                    Toast.LENGTH_SHORT);
        } catch (Exception e) {}
    }

    /**
     * Plays the selection in order. Because rebuildSelection keeps selectedTrackIds in list order,
     * queue[0] is the first track of the topmost selected composer.
     */
    public void playSelectedItems(View v) {
        try {
            if (selectedComposers.size() > 0) {
                long[] queue = new long[selectedTrackIds.size()];
                for (int i = 0; i < selectedTrackIds.size(); i++) {
                    queue[i] = (Long) selectedTrackIds.get(i);
                }
                // Starts the first track before handing the whole array to the service as the
                // playlist source.
                mainService.playTrackNow(queue[0]);
                mainService.setPlaylistSource(queue, "", getString(R.string.composers), false, true);
                returnToAllComposers();
                mainService.showToast(getApplicationContext(),
                        getResources().getString(R.string.playing_selected_composers), Toast.LENGTH_SHORT);
            } else {
                mainService.showToast(getApplicationContext(), getResources().getString(R.string.no_composer_selected),
                        Toast.LENGTH_SHORT);
            }
        } catch (Exception e) {}
    }

    public void playSelectedItemsNext(View v) {
        try {
            if (selectedComposers.size() > 0) {
                long[] ids = new long[selectedTrackIds.size()];
                for (int i = 0; i < selectedTrackIds.size(); i++) {
                    ids[i] = (Long) selectedTrackIds.get(i);
                }
                // Inserts the selected tracks after the current one; addSelectedItemsToQueue
                // appends them at the end instead.
                mainService.addAllToQueueNext(ids);
                returnToAllComposers();
            } else {
                mainService.showToast(getApplicationContext(), getResources().getString(R.string.no_composer_selected),
                        Toast.LENGTH_SHORT);
            }
        } catch (Exception e) {}
    }

    public void addSelectedItemsToQueue(View v) {
        try {
            if (selectedComposers.size() > 0) {
                long[] ids = new long[selectedTrackIds.size()];
                for (int i = 0; i < selectedTrackIds.size(); i++) {
                    ids[i] = (Long) selectedTrackIds.get(i);
                }
                mainService.enqueueAllLast(ids);
                returnToAllComposers();
            } else {
                mainService.showToast(getApplicationContext(), getResources().getString(R.string.no_composer_selected),
                        Toast.LENGTH_SHORT);
            }
        } catch (Exception e) {}
    }

    /**
     * Shows the full-screen menu dialog. Each row runs one action with a null view, which none of
     * these actions read, and then cancels menuDialog.
     */
    public void menuButtonClicked(View anchor) {
        try {
            LayoutInflater li = LayoutInflater.from(this);
            LinearLayout menuDialogLayout = (LinearLayout) li.inflate(R.layout.layout_dialog_menu_multi_select_composers,
                    null);
            LinearLayout itemPlay = (LinearLayout) menuDialogLayout.findViewById(R.id.play);
            LinearLayout itemPlayNext = (LinearLayout) menuDialogLayout.findViewById(R.id.enqueue_next);
            LinearLayout itemAddToQueue = (LinearLayout) menuDialogLayout.findViewById(R.id.enqueue_last);
            LinearLayout itemAddToPlaylist = (LinearLayout) menuDialogLayout.findViewById(R.id.add_to_playlist);
            LinearLayout itemShare = (LinearLayout) menuDialogLayout.findViewById(R.id.share);
            LinearLayout itemDelete = (LinearLayout) menuDialogLayout.findViewById(R.id.delete);
            LinearLayout itemSelectAll = (LinearLayout) menuDialogLayout.findViewById(R.id.select_all);
            LinearLayout itemDeselectAll = (LinearLayout) menuDialogLayout.findViewById(R.id.deselect_all);
            LinearLayout itemSelectInterval = (LinearLayout) menuDialogLayout.findViewById(R.id.select_range);
            LinearLayout itemSelectInverse = (LinearLayout) menuDialogLayout.findViewById(R.id.select_inverse);
            itemPlay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    playSelectedItems(null);
                    menuDialog.cancel();
                }
            });
            itemPlayNext.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    playSelectedItemsNext(null);
                    menuDialog.cancel();
                }
            });
            itemAddToQueue.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    addSelectedItemsToQueue(null);
                    menuDialog.cancel();
                }
            });
            itemAddToPlaylist.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Passes the original anchor, but the dialog chooser does not use it.
                    openPlaylistChooserSelectedItems(anchor);
                    menuDialog.cancel();
                }
            });
            itemShare.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    shareSelectedItems(null);
                    menuDialog.cancel();
                }
            });
            itemDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    checkAndDeleteSelectedItems(null);
                    menuDialog.cancel();
                }
            });
            itemSelectAll.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectAllItems(null);
                    menuDialog.cancel();
                }
            });
            itemDeselectAll.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    deSelectAllItems(null);
                    menuDialog.cancel();
                }
            });
            itemSelectInterval.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectInterval(null);
                    menuDialog.cancel();
                }
            });
            itemSelectInverse.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectInverse(null);
                    menuDialog.cancel();
                }
            });
            AlertDialog.Builder dialog = new AlertDialog.Builder(this);
            dialog.setView(menuDialogLayout);
            menuDialog = dialog.show();
        } catch (Exception e) {
        }
    }

    /**
     * Popup variant of the same menu. It maps menu ids to the same action methods, and unmatched
     * ids do nothing.
     */
    public void menuButtonPopupClicked(View anchor) {
        try {
            PopupMenu popup = new PopupMenu(this, anchor);
            getMenuInflater().inflate(R.menu.menu_multi_select_composers, popup.getMenu());
            popup.show();
            popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    try {
                        if (item.getItemId() == R.id.select_all) {
                            selectAllItems(null);
                        } else if (item.getItemId() == R.id.deselect_all) {
                            deSelectAllItems(null);
                        } else if (item.getItemId() == R.id.select_interval) {
                            selectInterval(null);
                        } else if (item.getItemId() == R.id.select_inverse) {
                            selectInverse(null);
                        } else if (item.getItemId() == R.id.play_selected) {
                            playSelectedItems(null);
                        } else if (item.getItemId() == R.id.play_selected_next) {
                            playSelectedItemsNext(null);
                        } else if (item.getItemId() == R.id.add_selected_to_queue) {
                            addSelectedItemsToQueue(null);
                        } else if (item.getItemId() == R.id.add_selected_to_playlist) {
                            openPlaylistChooserSelectedItems(anchor);
                        } else if (item.getItemId() == R.id.share_selected) {
                            shareSelectedItems(null);
                        } else if (item.getItemId() == R.id.delete_selected) {
                            checkAndDeleteSelectedItems(null);
                        }
                    } catch (Exception e) {}
                    return true;
                }
            });
        } catch (Exception e) {}
    }

    public void backButtonClicked(View v) {
        returnToAllComposers();
    }

    public void bottomClicked(View v) {
        openPlayer();
    }

    /**
     * Uses the cached isPlaying from the last timer tick, not a fresh query to the service.
     */
    public void playPauseButtonClicked(View v) {
        try {
            if (isPlaying) {
                mainService.pauseOrStopPlayback();
            } else {
                mainService.resumePlayback();
            }
        } catch (Exception e) {}
    }

    public void nextButtonClicked(View v) {
        try {
            mainService.playNext();
        } catch (Exception e) {}
    }

    public void prevButtonClicked(View v) {
        try {
            mainService.skipBackOrPrevious();
        } catch (Exception e) {}
    }

    /**
     * Toggles the tapped composer. The tapped row is restyled directly for immediate feedback,
     * then rebuildSelection restores list order and the counter is updated.
     */
    public void composerClicked(View v) {
        try {
            String name = ((SongViewHolder) v.getTag()).name;
            if (isComposerSelected(name)) {
                deselectComposer(name);
                ((LinearLayout) v.findViewById(R.id.selector)).setBackgroundResource(R.color.multiUnselectedColor);
                ((ImageView) v.findViewById(R.id.check_box_img)).setVisibility(View.GONE);
            } else {
                selectComposer(name);
                // Grid cells (list type 4) get a drawable background; list rows get a plain
                // colour.
                if (mainService.getComposersListType() == 4) {
                    ((LinearLayout) v.findViewById(R.id.selector)).setBackgroundResource(R.drawable.z_view_bk14);
                } else {
                    ((LinearLayout) v.findViewById(R.id.selector)).setBackgroundResource(R.color.multiSelectedColor);
                }
                ((ImageView) v.findViewById(R.id.check_box_img)).setVisibility(View.VISIBLE);
            }
            rebuildSelection();
            selectCountText.setText(String.format(Locale.getDefault(), "%d / %d",
                    (selectedComposers.size()), composers.size()));
            // Leave multi-select mode once nothing is selected, if the service setting asks for it
            if (mainService.isCancelSelectionModeOnZero() && selectedComposers.size() == 0) {
                returnToAllComposers();
            }
        } catch (Exception e) {}
    }

    /**
     * Only the refresh action is handled. A null action throws inside the try and is ignored.
     */
    public void handleAction(String action) {
        try {
            if (action.equals("refresh_artists_and_composers")) {
                reloadComposers();
            }
        } catch (Exception e) {}
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Matches the request code used in deleteSelectedTracks. Only a confirmed deletion removes
        // the tracks from the service; a cancel leaves pendingDeleteIds and the screen unchanged.
        if (requestCode == 1236) {
            if (resultCode == Activity.RESULT_OK) {
                try {
                    mainService.removeTracks(pendingDeleteIds);
                    pendingDeleteIds.clear();
                    returnToAllComposers();
                    mainService.showToast(getApplicationContext(),
                            getString(R.string.deleted_successfully), Toast.LENGTH_SHORT);
                } catch (Exception e) {}
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back behaves like the back button and passes the scroll position back to the composers
        // screen.
        returnToAllComposers();
    }
}
