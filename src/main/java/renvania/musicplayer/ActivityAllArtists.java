/*
 * Shows every artist in the music library as a list or grid, with a mini-player bar, and routes
 * artist actions to a bound MainService. Binding happens in two steps: onResume binds
 * PreferencesService, and its callback starts and binds MainService. That callback then either
 * builds the list or shows a loading dialog, which onRepeatChanged later replaces with the built
 * list. reloadArtists groups the service's tracks into one Playlist per artist name, sorts them by
 * the stored key and gives a fresh adapter to a single-page ViewPager. A 200 ms timer copies
 * playback state into the bar, and scroll position travels through intent extras to and from the
 * multi-select screen.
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
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.slider.Slider;

import app.model.Playlist;
import app.model.Playlist2;
import app.model.PlaylistListener;
import app.model.Song;
import app.model.SongViewHolder;

import power.amp.musicplayer.pi.audioplayer.R;

import app.ui.ArtistListAdapter;
import app.ui.BaseActivity;
import app.ui.MediaUtils;
import app.ui.SearchEmptyListAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

/**
 * Registered with MainService as a PlaylistListener once bound, so the service's callbacks drive
 * reloads, visibility updates or finish(). Almost every method wraps its work in try/catch with an
 * empty handler. A failure, including a null mainService before binding, silently skips the rest
 * of that block instead of reaching the caller.
 */
public class ActivityAllArtists extends BaseActivity implements PlaylistListener {
    /**
     * Set true only after the MainService binder is cast. onResume skips rebinding while it is
     * true, exitButtonClicked closes the app only when it is true, and onDestroy clears it when it
     * unbinds.
     */
    boolean serviceBound = false;
    /**
     * Null until mainServiceConnection runs. A method that reaches it before then throws a
     * NullPointerException inside its own try and does nothing.
     */
    MainService mainService;
    /**
     * Set in the PreferencesService connection callback and cleared on disconnect or in onDestroy.
     */
    boolean preferencesBound = false;
    /**
     * Read by reloadArtists for getArtistsDisplaySettings(). Because of the chained binding it is
     * set before MainService is bound.
     */
    PreferencesService preferencesService;
    /**
     * Both intents stay null until a bind has been requested. onDestroy uses them as the test for
     * whether unbindService is needed.
     */
    Intent preferencesServiceIntent;
    Intent mainServiceIntent;
    /**
     * Drive the mini-player refresh scheduled at the end of onCreate. The Handler is created in
     * onCreate, and each tick posts its work through it.
     */
    Timer updateTimer;
    Handler updateHandler;
    TimerTask updateTask;
    /**
     * Last playback state seen by the update tick. playPauseButtonClicked chooses pause or resume
     * from it, so it can lag the service by up to one 200 ms tick.
     */
    boolean playing = false;
    /**
     * The update tick compares this with getCurrentTrackId() and refreshes the title, artist and
     * art only when they differ. Starting at -2 means the first tick refreshes them unless the
     * service reports that same value.
     */
    long lastSongId = -2;
    /**
     * Each setting below is held twice: the value just read from preferences and the value this
     * activity was last built with. applyPreferenceChanges compares the pairs and calls recreate()
     * when any pair differs.
     */
    int theme = 0;
    int appliedTheme = 0;
    /**
     * Returned by MediaUtils.applyAutoTheme in onCreate and used as an index into
     * backgroundResIds, so it must stay within 0 to 2. Any other value throws inside
     * applyWindowTheme's try, and the window background is left unchanged.
     */
    int themeIndex = 0;
    int themeColorLight = 0;
    int appliedThemeColorLight = 0;
    int themeColorDark = 0;
    int appliedThemeColorDark = 0;
    float dayStartTime;
    float appliedDayStartTime;
    float dayEndTime;
    float appliedDayEndTime;
    boolean useAmoled;
    boolean appliedUseAmoled;
    String language;
    String appliedLanguage;
    int appFont;
    int appliedFont;
    int textSize;
    int appliedTextSize;
    /**
     * Scroll states of the two views. They are captured at the start of reloadArtists and put back
     * after the new adapters are installed.
     */
    Parcelable listScrollState = null;
    Parcelable gridScrollState = null;
    /**
     * Holds the setup dialog's minutes, always a multiple of 5. showSleepTimerActiveDialog also
     * stores remaining whole seconds in it.
     */
    int sleepTimerMinutes = 0;
    /**
     * Non-null only while the countdown dialog is open. The sleep-timer tick writes the remaining
     * time into it only when it is non-null.
     */
    TextView sleepTimerTextView = null;
    /**
     * Each dialog is kept so that the click handlers built inside it can close the dialog that
     * contains them.
     */
    AlertDialog mainMenuDialog;
    AlertDialog playlistDialog;
    AlertDialog artistMenuDialog;
    AlertDialog sleepTimerDialog;
    AlertDialog loadingDialog;
    /**
     * Countdown refresh for the active sleep-timer dialog. A new set is created each time that
     * dialog opens, and they are cancelled by its buttons or in onDestroy.
     */
    Timer sleepTimer;
    Handler sleepTimerHandler;
    TimerTask sleepTimerTask;
    /**
     * True while the user drags the slider, so the update tick does not move the thumb under the
     * finger.
     */
    boolean seeking = false;
    /**
     * Coordinates of the last ACTION_DOWN and ACTION_UP on lowBottomLayout, in that view's own
     * pixels.
     */
    float touchDownX = 0;
    float touchUpX = 0;
    float touchDownY = 0;
    float touchUpY = 0;
    /**
     * Minimum travel in pixels for a swipe. Along the main axis, a movement under 60 counts as a
     * tap, and one from 60 up to this value does nothing.
     */
    final int swipeThreshold = 100;
    /**
     * Window background images, chosen by themeIndex in applyWindowTheme.
     */
    int[] backgroundResIds = new int[] { R.drawable.z_bk_1, R.drawable.z_bk_2, R.drawable.z_bk_3 };
    LayoutInflater inflater;
    LinearLayout rootLayout;
    LinearLayout headerLayout;
    LinearLayout bottomLayout;
    LinearLayout lowBottomLayout;
    ImageView playPauseButton;
    ImageView albumArtView;
    TextView songNameView;
    TextView artistNameView;
    TextView headerTextView;
    ImageView settingsButton;
    HorizontalSeekBar simpleSeekBar;
    SharedPreferences preferences;
    ListView listView;
    GridView gridView;
    /**
     * Song objects copied from the service and sorted by upper-cased title on each reload.
     */
    ArrayList tracks;
    /**
     * One Playlist per distinct artist name, rebuilt on every reload. Its size chooses between the
     * real adapter and the placeholder, and guards the long-press and menu handlers.
     */
    ArrayList artistItems;
    ArtistListAdapter artistAdapter;
    SearchEmptyListAdapter emptyAdapter;
    ViewPager viewPager;
    ListGridPagerAdapter pagerAdapter;
    /**
     * Ids sent in the last system delete request. onActivityResult removes exactly these from the
     * service once the user confirms.
     */
    ArrayList pendingDeleteSongs;

    /**
     * Pager adapter that hands out the already-built listView or gridView instead of inflating
     * pages, so those views keep their adapters and scroll state across page rebuilds.
     * reloadArtists creates a new instance with a count of 1 on every reload.
     */
    public class ListGridPagerAdapter extends PagerAdapter {
        int pageCount;
        String[] titles;

        public ListGridPagerAdapter(int pageCount, String[] titles) {
            this.pageCount = pageCount;
            this.titles = titles;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // addView throws if the view still has a parent. destroyItem must therefore have
            // removed it from the pager before the same list or grid is handed out again.
            View pageView = getPageView(position);
            ((ViewPager) container).addView(pageView, 0);
            return pageView;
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
            // The identity test works because instantiateItem returns the page view itself as the
            // key object.
            return view == (View) object;
        }

        /**
         * Position 0 is the only page. It shows the grid when getArtistsListType() returns 4 and
         * there is at least one artist. An empty list always falls back to listView, which carries
         * the placeholder adapter. Any other position returns null.
         */
        public View getPageView(int position) {
            View view = null;
            if (position == 0) {
                if (mainService.getArtistsListType() == 4 && artistItems.size() > 0) {
                    view = gridView;
                } else {
                    view = listView;
                }
            }
            return view;
        }
    }

    ServiceConnection mainServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            try {
                MainService.LocalBinder binder = (MainService.LocalBinder) service;
                mainService = binder.getService();
                serviceBound = true;
                // From here until onDestroy removes it, the service's PlaylistListener callbacks
                // (sort, shuffle, loop, repeat) arrive on this activity.
                mainService.addListener(ActivityAllArtists.this);
            } catch (Exception e) {}
            // Runs before either branch, so the bars match the service settings even while the
            // loading dialog is up.
            updateViewVisibility();
            // When isLoading() is true, the list is not built here. A non-cancelable
            // loading dialog is shown instead, and onRepeatChanged later rebuilds the list and
            // closes the dialog.
            if (mainService.isLoading()) {
                showLoadingDialog();
            } else {
                reloadArtists();
                // Must follow reloadArtists, because the selection is applied to the adapter that
                // was just installed.
                restoreScrollPosition();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Only the flag is cleared and mainService keeps its last reference. The next onResume
            // rebinds because serviceBound is now false.
            serviceBound = false;
        }
    };

    /**
     * Binding is chained. onResume binds PreferencesService, and only when this callback runs is
     * the main service started and bound. Because of that, preferencesService is already set by
     * the time mainServiceConnection calls reloadArtists, which reads
     * preferencesService.getArtistsDisplaySettings(). Binding MainService first would let reloadArtists
     * run before preferencesService exists.
     */
    ServiceConnection preferencesServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            try {
                PreferencesService.LocalBinder binder = (PreferencesService.LocalBinder) service;
                preferencesService = binder.getService();
                preferencesBound = true;
            } catch (Exception e) {}
            try {
                mainServiceIntent = new Intent(getApplicationContext(), MainService.class);
                // Starting the service before binding it keeps MainService running as a started
                // service after this activity unbinds in onDestroy. With only BIND_AUTO_CREATE,
                // its life would follow the binding.
                startForegroundService(mainServiceIntent);
                bindService(mainServiceIntent, mainServiceConnection, Context.BIND_AUTO_CREATE);
            } catch (Exception e) {}
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            preferencesBound = false;
        }
    };

    /**
     * Colors the status and navigation bars from fixed color resources and sets the window
     * background to the image chosen by themeIndex. FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is needed
     * for the bar colors to take effect. Called on every resume through applyPreferenceChanges,
     * with the themeIndex computed in onCreate.
     */
    public void applyWindowTheme(Activity activity) {
        try {
            Window window = activity.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(activity.getResources().getColor(R.color.topStatusBarColorMax));
            window.setNavigationBarColor(activity.getResources().getColor(R.color.bottomNavColorMax));
            window.setBackgroundDrawableResource(backgroundResIds[themeIndex]);
        } catch (Exception e) {}
    }

    @Override
    public void onSortChanged(String sortKey) {
        onRefreshAction(sortKey);
    }

    @Override
    public void onShuffleChanged(boolean enabled) {
        // A shuffle change reported by the service closes this screen.
        finish();
    }

    @Override
    public void onLoopChanged(boolean enabled) {
        // Re-applies bar visibility, since the service settings it reads may have changed.
        updateViewVisibility();
    }

    @Override
    public void onRepeatChanged(boolean enabled) {
        // Ends the loading path in a fixed order: rebuild the list, apply pending scroll extras,
        // then close the dialog. The dialog therefore covers the screen until the list is filled.
        reloadArtists();
        restoreScrollPosition();
        dismissLoadingDialog();
    }

    public void onRefreshAction(String command) {
        // A null command throws inside this try and is ignored.
        try {
            if (command.equals("refresh_artists_and_composers")) {
                reloadArtists();
            }
        } catch (Exception e) {}
    }

    /**
     * Visibility pairs are kept in step. The extended header and its divider show together, and
     * header_margin_bottom takes the opposite state. simple_seek_bar and its placeholder show
     * together only when isShowExtendedBottomBar() and isShowSimpleSeekBar() are both true, and bottom_1_divider
     * shows in the remaining isShowExtendedBottomBar() case. Floating buttons need the extended header bar off as
     * well as isShowFloatingButtonsInLists(). All lines share one try, so any failure stops the
     * ones after it.
     */
    public void updateViewVisibility() {
        try {
            findViewById(R.id.extended_header_bar).setVisibility(mainService.isShowExtendedHeaderBar() ? View.VISIBLE : View.GONE);
            findViewById(R.id.header_2_divider).setVisibility(mainService.isShowExtendedHeaderBar() ? View.VISIBLE : View.GONE);
            findViewById(R.id.header_margin_bottom).setVisibility(mainService.isShowExtendedHeaderBar() ? View.GONE : View.VISIBLE);
            findViewById(R.id.extended_bottom_bar).setVisibility(mainService.isShowExtendedBottomBar() ? View.VISIBLE : View.GONE);
            findViewById(R.id.floating_buttons_container).setVisibility(!mainService.isShowExtendedHeaderBar() && mainService.isShowFloatingButtonsInLists() ? View.VISIBLE : View.GONE);
            findViewById(R.id.simple_seek_bar).setVisibility(mainService.isShowExtendedBottomBar() && mainService.isShowSimpleSeekBar() ? View.VISIBLE : View.GONE);
            findViewById(R.id.seek_bar_placeholder).setVisibility(mainService.isShowExtendedBottomBar() && mainService.isShowSimpleSeekBar() ? View.VISIBLE : View.GONE);
            findViewById(R.id.bottom_1_divider).setVisibility(mainService.isShowExtendedBottomBar() && !mainService.isShowSimpleSeekBar() ? View.VISIBLE : View.GONE);
            findViewById(R.id.up_arrow).setVisibility(mainService.isShowBottomBarUpArrow() ? View.VISIBLE : View.GONE);
            findViewById(R.id.prev).setVisibility(mainService.isShowBottomBarPreviousNextButtons() ? View.VISIBLE : View.GONE);
            findViewById(R.id.next).setVisibility(mainService.isShowBottomBarPreviousNextButtons() ? View.VISIBLE : View.GONE);
            // bottom is forced visible on every call whatever the settings, but only if every line
            // above it succeeded.
            findViewById(R.id.bottom).setVisibility(View.VISIBLE);
        } catch (Exception e) {}
    }

    /**
     * setCancelable(false) stops back presses and outside taps from closing it, so only
     * dismissLoadingDialog can end it. The reference is kept in loadingDialog for that call.
     */
    public void showLoadingDialog() {
        try {
            LinearLayout dialogView = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.layout_loading_media_files, null);
            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(ActivityAllArtists.this);
            dialogBuilder.setView(dialogView);
            dialogBuilder.setCancelable(false);
            loadingDialog = dialogBuilder.show();
        } catch (Exception e) {}
    }

    public void dismissLoadingDialog() {
        try {
            // Does nothing while loadingDialog is still null, meaning no loading dialog has been
            // shown yet.
            if (loadingDialog != null) {
                loadingDialog.cancel();
            }
        } catch (Exception e) {}
    }

    /**
     * Rebuilds the artist model from the service's track list in four separately guarded stages:
     * save scroll state, copy and sort tracks, group and sort artists, then install adapters and
     * restore scroll. Because each stage has its own try, a failure in one still lets the later
     * stages run with whatever the fields hold. It also replaces pagerAdapter, which is what
     * switches the screen between list and grid.
     */
    public void reloadArtists() {
        try {
            // Captured before setAdapter, which resets a list's position, and applied again once
            // the new adapters are in place.
            listScrollState = listView.onSaveInstanceState();
            gridScrollState = gridView.onSaveInstanceState();
        } catch (Exception e) {}
        try {
            // These are the Song objects. Sorting them by upper-cased
            // title first means each artist's tracks are added in title order. Each Playlist also
            // takes getAlbumId() from the first track of that artist in that order.
            tracks = new ArrayList();
            // Sorting this new list leaves the order of the service's own list untouched.
            tracks.addAll(mainService.getTracks());
            Collections.sort(tracks, new Comparator() {
                public int compareItems(Song song1, Song song2) {
                    return song1.getTitle().toUpperCase().compareTo(song2.getTitle().toUpperCase());
                }
                @Override
                public int compare(Object obj1, Object obj2) {
                    return compareItems((Song) obj1, (Song) obj2);
                }
            });
        } catch (Exception e) {}
        try {
            artistItems = new ArrayList();
            for (int i = 0; i < tracks.size(); i++) {
                // getArtistList receives isSplitArtists() and can return several names, and the
                // track is added to the Playlist of every name. For a track whose list is ["A",
                // "B"], it joins both A's and B's entries, and any entry that does not exist yet
                // is created.
                ArrayList artistList = ((Song) tracks.get(i)).getArtistList(mainService.isSplitArtists());
                for (int j = 0; j < artistList.size(); j++) {
                    // findArtistItem matches names with exact, case-sensitive equals, so "Abba"
                    // and "ABBA" become two entries. On a hit the linear scan runs twice, so the
                    // work per reload grows with tracks times artists.
                    if (findArtistItem((String) artistList.get(j)) != null) {
                        findArtistItem((String) artistList.get(j)).addTrack((Song) tracks.get(i), mainService.isSplitAlbums());
                    } else {
                        // A Playlist is created when its artist is first met and is appended to
                        // artistItems. isSplitAlbums() is passed with every addTrack call.
                        Playlist artistItem = new Playlist(((Song) tracks.get(i)).getAlbumId(), (String) artistList.get(j));
                        artistItem.addTrack((Song) tracks.get(i), mainService.isSplitAlbums());
                        artistItems.add(artistItem);
                    }
                }
            }
            // The base order is case-insensitive by name, done by upper-casing. Collections.sort
            // is stable, so a key sort that follows only reorders artists whose values differ, and
            // ties stay alphabetical. "name" and any unrecognised key keep this order unchanged.
            Collections.sort(artistItems, new Comparator() {
                public int compareItems(Playlist playlist1, Playlist playlist2) {
                    return playlist1.getName().toUpperCase().compareTo(playlist2.getName().toUpperCase());
                }
                @Override
                public int compare(Object obj1, Object obj2) {
                    return compareItems((Playlist) obj1, (Playlist) obj2);
                }
            });
            // Each key below sorts by a different Playlist value. The "genre" keys use
            // getFirstGenre(). "date" ascending uses getEarliestTime(), while "date_inverse"
            // uses getLatestTime(). "year" ascending uses getMinYear(), while
            // "year_inverse" uses getMaxYear(). The "_inverse" keys swap the operands to
            // get descending order.
            String sortKey = mainService.getSortArtists();
            if (sortKey.equals("name_inverse")) {
                Collections.sort(artistItems, new Comparator() {
                    public int compareItems(Playlist playlist1, Playlist playlist2) {
                        // Operands are reversed, so "ZED" sorts before "ALPHA".
                        return playlist2.getName().toUpperCase().compareTo(playlist1.getName().toUpperCase());
                    }
                    @Override
                    public int compare(Object obj1, Object obj2) {
                        return compareItems((Playlist) obj1, (Playlist) obj2);
                    }
                });
            } else if (sortKey.equals("genre")) {
                Collections.sort(artistItems, new Comparator() {
                    public int compareItems(Playlist playlist1, Playlist playlist2) {
                        // An artist is placed by the upper-cased first genre returned for its
                        // Playlist, alphabetically.
                        return playlist1.getFirstGenre().toUpperCase().compareTo(playlist2.getFirstGenre().toUpperCase());
                    }
                    @Override
                    public int compare(Object obj1, Object obj2) {
                        return compareItems((Playlist) obj1, (Playlist) obj2);
                    }
                });
            } else if (sortKey.equals("genre_inverse")) {
                Collections.sort(artistItems, new Comparator() {
                    public int compareItems(Playlist playlist1, Playlist playlist2) {
                        return playlist2.getFirstGenre().toUpperCase().compareTo(playlist1.getFirstGenre().toUpperCase());
                    }
                    @Override
                    public int compare(Object obj1, Object obj2) {
                        return compareItems((Playlist) obj1, (Playlist) obj2);
                    }
                });
            } else if (sortKey.equals("date")) {
                Collections.sort(artistItems, new Comparator() {
                    public int compareItems(Playlist playlist1, Playlist playlist2) {
                        // For earliest times 1000 and 4000 the result is -3000, so the artist with
                        // 1000 comes first.
                        return (int) (playlist1.getEarliestTime() - playlist2.getEarliestTime());
                    }
                    @Override
                    public int compare(Object obj1, Object obj2) {
                        return compareItems((Playlist) obj1, (Playlist) obj2);
                    }
                });
            } else if (sortKey.equals("date_inverse")) {
                Collections.sort(artistItems, new Comparator() {
                    public int compareItems(Playlist playlist1, Playlist playlist2) {
                        // The artist whose newest timestamp is latest comes first.
                        return (int) (playlist2.getLatestTime() - playlist1.getLatestTime());
                    }
                    @Override
                    public int compare(Object obj1, Object obj2) {
                        return compareItems((Playlist) obj1, (Playlist) obj2);
                    }
                });
            } else if (sortKey.equals("year")) {
                Collections.sort(artistItems, new Comparator() {
                    public int compareItems(Playlist playlist1, Playlist playlist2) {
                        // For minimum years 1999 and 2005 the result is -6, which puts the 1999
                        // artist first.
                        return playlist1.getMinYear() - playlist2.getMinYear();
                    }
                    @Override
                    public int compare(Object obj1, Object obj2) {
                        return compareItems((Playlist) obj1, (Playlist) obj2);
                    }
                });
            } else if (sortKey.equals("year_inverse")) {
                Collections.sort(artistItems, new Comparator() {
                    public int compareItems(Playlist playlist1, Playlist playlist2) {
                        // Descending by each artist's highest year, so an artist with years 1990
                        // to 2020 is placed by 2020.
                        return playlist2.getMaxYear() - playlist1.getMaxYear();
                    }
                    @Override
                    public int compare(Object obj1, Object obj2) {
                        return compareItems((Playlist) obj1, (Playlist) obj2);
                    }
                });
            } else if (sortKey.equals("duration")) {
                Collections.sort(artistItems, new Comparator() {
                    public int compareItems(Playlist playlist1, Playlist playlist2) {
                        // Ascending by getTotalDuration(); with totals 180000 and 240000 the
                        // result is -60000, so the shorter one comes first.
                        return (int) (playlist1.getTotalDuration() - playlist2.getTotalDuration());
                    }
                    @Override
                    public int compare(Object obj1, Object obj2) {
                        return compareItems((Playlist) obj1, (Playlist) obj2);
                    }
                });
            } else if (sortKey.equals("duration_inverse")) {
                Collections.sort(artistItems, new Comparator() {
                    public int compareItems(Playlist playlist1, Playlist playlist2) {
                        return (int) (playlist2.getTotalDuration() - playlist1.getTotalDuration());
                    }
                    @Override
                    public int compare(Object obj1, Object obj2) {
                        return compareItems((Playlist) obj1, (Playlist) obj2);
                    }
                });
            } else if (sortKey.equals("tracks_count")) {
                Collections.sort(artistItems, new Comparator() {
                    public int compareItems(Playlist playlist1, Playlist playlist2) {
                        // Artists with fewer tracks come first, and equal counts stay alphabetical
                        // from the base sort.
                        return playlist1.getTrackCount() - playlist2.getTrackCount();
                    }
                    @Override
                    public int compare(Object obj1, Object obj2) {
                        return compareItems((Playlist) obj1, (Playlist) obj2);
                    }
                });
            } else if (sortKey.equals("tracks_count_inverse")) {
                Collections.sort(artistItems, new Comparator() {
                    public int compareItems(Playlist playlist1, Playlist playlist2) {
                        return playlist2.getTrackCount() - playlist1.getTrackCount();
                    }
                    @Override
                    public int compare(Object obj1, Object obj2) {
                        return compareItems((Playlist) obj1, (Playlist) obj2);
                    }
                });
            } else if (sortKey.equals("albums_count")) {
                Collections.sort(artistItems, new Comparator() {
                    public int compareItems(Playlist playlist1, Playlist playlist2) {
                        // Artists with fewer albums come first, and equal album counts keep name
                        // order.
                        return playlist1.getAlbumCount() - playlist2.getAlbumCount();
                    }
                    @Override
                    public int compare(Object obj1, Object obj2) {
                        return compareItems((Playlist) obj1, (Playlist) obj2);
                    }
                });
            } else if (sortKey.equals("albums_count_inverse")) {
                Collections.sort(artistItems, new Comparator() {
                    public int compareItems(Playlist playlist1, Playlist playlist2) {
                        return playlist2.getAlbumCount() - playlist1.getAlbumCount();
                    }
                    @Override
                    public int compare(Object obj1, Object obj2) {
                        return compareItems((Playlist) obj1, (Playlist) obj2);
                    }
                });
            }
        } catch (Exception e) {}
        try {
            // A new adapter is built on every reload, so the list type and display flags are
            // read from the service each time.
            artistAdapter = new ArtistListAdapter(this, artistItems, mainService.getArtistsListType(), preferencesService.getArtistsDisplaySettings(), mainService.isLoadArtistImagesInLists(), mainService.isExtraSpacingInListMenu());
            // The placeholder adapter gets a one-entry list, so an empty library shows a single
            // placeholder row instead of a blank view.
            emptyAdapter = new SearchEmptyListAdapter(this, new ArrayList(Collections.singleton("")));
            // Both views receive the same adapter, and getPageView decides which of them the pager
            // attaches.
            listView.setAdapter(artistItems.size() > 0 ? artistAdapter : emptyAdapter);
            gridView.setAdapter(artistItems.size() > 0 ? artistAdapter : emptyAdapter);
        } catch (Exception e) {}
        try {
            // Applies the positions saved at the top of this method to the views that now carry
            // the new adapters.
            listView.onRestoreInstanceState(listScrollState);
            gridView.onRestoreInstanceState(gridScrollState);
        } catch (Exception e) {}
        // Outside any try. A new pager adapter makes the pager call getPageView again, which
        // re-evaluates list or grid for the current list type and artist count.
        pagerAdapter = new ListGridPagerAdapter(1, new String[]{getString(R.string.artists)});
        viewPager.setAdapter(pagerAdapter);
    }

    public ActivityAllArtists() {}

    /**
     * Re-reads the same nine keys, with the same defaults, as onCreate. The window theme is
     * applied again on every call, but the activity is recreated only when at least one value
     * differs from its applied copy. For example, app_text_size changing from 100 to 120 sets
     * appliedTextSize to 120 and calls recreate(), whose onCreate applies the new style.
     * themeIndex is computed only in onCreate, not here.
     */
    public void applyPreferenceChanges() {
        try {
            theme = preferences.getInt("theme", 0);
            themeColorLight = preferences.getInt("theme_color_light", 0);
            themeColorDark = preferences.getInt("theme_color_dark", 0);
            language = preferences.getString("language", "system");
            appFont = preferences.getInt("app_font", 0);
            textSize = preferences.getInt("app_text_size", 100);
            dayStartTime = preferences.getFloat("day_start_time", 8);
            dayEndTime = preferences.getFloat("day_end_time", 20);
            useAmoled = preferences.getBoolean("use_amoled_in_day_night_mode", false);
            applyWindowTheme(this);
            if (appliedTheme != theme || appliedThemeColorLight != themeColorLight || appliedFont != appFont || !appliedLanguage.equals(language) || appliedThemeColorDark != themeColorDark || appliedDayStartTime != dayStartTime || appliedTextSize != textSize || appliedDayEndTime != dayEndTime || appliedUseAmoled != useAmoled) {
                appliedTheme = theme;
                appliedThemeColorLight = themeColorLight;
                appliedThemeColorDark = themeColorDark;
                appliedDayStartTime = dayStartTime;
                appliedDayEndTime = dayEndTime;
                appliedUseAmoled = useAmoled;
                appliedFont = appFont;
                appliedLanguage = language;
                appliedTextSize = textSize;
                recreate();
            }
        } catch (Exception e) {}
    }

    /**
     * FLAG_ACTIVITY_REORDER_TO_FRONT brings a player activity already in the task to the front
     * instead of stacking a new one.
     */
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
     * Linear scan that returns the first Playlist whose name equals artistName exactly, or null
     * when none does. A null artistName throws NullPointerException.
     */
    public Playlist findArtistItem(String artistName) {
        for (int i = 0; i < artistItems.size(); i++) {
            if (artistName.equals(((Playlist) artistItems.get(i)).getName())) {
                return (Playlist) artistItems.get(i);
            }
        }
        return null;
    }

    /**
     * Theme, locale, font and text size are applied before super.onCreate and setContentView so
     * the inflated layout uses them. Each setting is written to both its current and its applied
     * field, so the first applyPreferenceChanges finds no difference unless preferences changed in
     * between.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            preferences = getApplicationContext().getSharedPreferences("my_settings", Context.MODE_PRIVATE);
            language = appliedLanguage = preferences.getString("language", "system");
            appFont = appliedFont = preferences.getInt("app_font", 0);
            textSize = appliedTextSize = preferences.getInt("app_text_size", 100);
            theme = appliedTheme = preferences.getInt("theme", 0);
            themeColorLight = appliedThemeColorLight = preferences.getInt("theme_color_light", 0);
            themeColorDark = appliedThemeColorDark = preferences.getInt("theme_color_dark", 0);
            dayStartTime = appliedDayStartTime = preferences.getFloat("day_start_time", 8);
            dayEndTime = appliedDayEndTime = preferences.getFloat("day_end_time", 20);
            useAmoled = appliedUseAmoled = preferences.getBoolean("use_amoled_in_day_night_mode", false);
            // The returned index is what applyWindowTheme later uses to pick from
            // backgroundResIds.
            themeIndex = MediaUtils.applyAutoTheme(this, theme, dayStartTime, dayEndTime, themeColorLight, themeColorDark, useAmoled);
            MediaUtils.setAppLocale(this, language);
            MediaUtils.applyFontStyle(this, appFont);
            MediaUtils.applyTextSizeStyle(this, textSize);
        } catch (Exception e) {}
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_all_artists);
        rootLayout = findViewById(R.id.root);
        headerLayout = findViewById(R.id.header);
        bottomLayout = findViewById(R.id.bottom);
        lowBottomLayout = findViewById(R.id.low_bottom);
        simpleSeekBar = findViewById(R.id.simple_seek_bar);
        inflater = LayoutInflater.from(this);
        // listView and gridView are inflated with no parent and are not part of the content
        // layout. The pager attaches whichever one getPageView returns.
        listView = (ListView)inflater.inflate(R.layout.listview, null);
        gridView = (GridView)inflater.inflate(R.layout.gridview_small, null);
        viewPager = findViewById(R.id.viewpager);
        albumArtView = findViewById(R.id.album_art);
        songNameView = findViewById(R.id.song_name);
        artistNameView = findViewById(R.id.artist_name);
        headerTextView = findViewById(R.id.header_txt);
        playPauseButton = findViewById(R.id.play_pause);
        settingsButton = findViewById(R.id.settings_button);
        // A long press opens a submenu of settings screens, but only when isSettingsButtonLongClickable() is
        // true. Otherwise the long press is still consumed (returns true) and nothing happens.
        settingsButton.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                try {
                    if (mainService.isSettingsButtonLongClickable()) {
                        PopupMenu popupMenu = new PopupMenu(ActivityAllArtists.this, view);
                        getMenuInflater().inflate(R.menu.menu_sub_settings, popupMenu.getMenu());
                        popupMenu.show();
                        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                            @Override
                            public boolean onMenuItemClick(MenuItem item) {
                                try {
                                    if (item.getItemId() == R.id.general_ui) {
                                        settingsGeneralUIButtonClicked(null);
                                    } else if (item.getItemId() == R.id.themes) {
                                        settingsThemesButtonClicked(null);
                                    } else if (item.getItemId() == R.id.tabs_and_lists) {
                                        settingsTabsAndListsButtonClicked(null);
                                    } else if (item.getItemId() == R.id.playback_tab) {
                                        settingsPlaybackTabButtonClicked(null);
                                    } else if (item.getItemId() == R.id.library_and_database) {
                                        settingsLibraryAndDatabaseButtonClicked(null);
                                    } else if (item.getItemId() == R.id.audio_and_playback) {
                                        settingsAudioAndPlaybackButtonClicked(null);
                                    } else if (item.getItemId() == R.id.bluetooth_and_headphones) {
                                        settingsBluetoothAndHeadphonesButtonClicked(null);
                                    } else if (item.getItemId() == R.id.tags) {
                                        settingsTagsButtonClicked(null);
                                    } else if (item.getItemId() == R.id.album_arts) {
                                        settingsAlbumArtsButtonClicked(null);
                                    } else if (item.getItemId() == R.id.artist_images) {
                                        settingsArtistImagesButtonClicked(null);
                                    } else if (item.getItemId() == R.id.lyrics) {
                                        settingsLyricsButtonClicked(null);
                                    } else if (item.getItemId() == R.id.miscellaneous) {
                                        settingsMiscellaneousButtonClicked(null);
                                    }
                                } catch (Exception e) {}
                                return true;
                            }
                        });
                    }
                } catch (Exception e) {}
                return true;
            }
        });
        // Empty change listener: values are not applied during a drag, and the seek happens once
        // on release.
        simpleSeekBar.addOnChangeListener(new Slider.OnChangeListener() {
            @Override
            public void onValueChange(Slider slider, float value, boolean fromUser) {}
        });
        simpleSeekBar.addOnSliderTouchListener(new Slider.OnSliderTouchListener() {
            @Override
            public void onStartTrackingTouch(Slider slider) {
                // From here until release, the update tick leaves the slider value alone.
                seeking = true;
            }

            @Override
            public void onStopTrackingTouch(Slider slider) {
                // seeking is cleared before the seek so the next tick resumes tracking. For a
                // value of 250 and a 200,000 ms track, the target is 250 / 1000 * 200,000 = 50,000
                // ms.
                seeking = false;
                // The slider works on a 0..1000 scale of the track length
                mainService.seek((int)(slider.getValue() / 1000 * mainService.getTrackDuration()));
            }
        });
        // Classifies each gesture on the bottom bar by its dominant axis. Down at (100, 500) and
        // up at (250, 520) gives dx 150 and dy 20, so it is horizontal and past the threshold, and
        // calls onSwipeRight. dx 40 with dy 10 is under 60, so it calls bottomClicked. dx 80 does
        // nothing. Equal dx and dy, including a tap with no movement, also calls bottomClicked.
        lowBottomLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN -> {
                        touchDownX = event.getX();
                        touchDownY = event.getY();
                    }
                    case MotionEvent.ACTION_UP -> {
                        touchUpX = event.getX();
                        touchUpY = event.getY();
                        float deltaX = touchUpX - touchDownX;
                        float deltaY = touchUpY - touchDownY;
                        if (Math.abs(deltaX) > Math.abs(deltaY)) {
                            if (deltaX > swipeThreshold) {
                                onSwipeRight();
                            } else if (deltaX < -swipeThreshold) {
                                onSwipeLeft();
                            } else if (Math.abs(deltaX) < 60) {
                                bottomClicked(null);
                            }
                        } else if (Math.abs(deltaY) > Math.abs(deltaX)) {
                            if (deltaY > swipeThreshold) {
                                onSwipeDown();
                            } else if (deltaY < -swipeThreshold) {
                                onSwipeUp();
                            } else if (Math.abs(deltaY) < 60) {
                                bottomClicked(null);
                            }
                        } else if (Math.abs(deltaY) == Math.abs(deltaX)) {
                            bottomClicked(null);
                        }
                    }
                }
                // Returning false lets the layout's own touch handling run. ACTION_UP reaches this
                // listener only if that handling claims the gesture at ACTION_DOWN.
                return false;
            }
        });
        // The row's tag must be the SongViewHolder the adapter set. The size check keeps the
        // placeholder row from opening multi-select, and returning true stops a click from
        // following the long press.
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView adapterView, View view, int position, long id) {
                if (artistItems.size() > 0) {
                    openMultiSelect(((SongViewHolder)view.getTag()).name);
                }
                return true;
            }
        });
        gridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView adapterView, View view, int position, long id) {
                if (artistItems.size() > 0) {
                    openMultiSelect(((SongViewHolder)view.getTag()).name);
                }
                return true;
            }
        });
        // The tick refreshes three things on their own terms: the play icon when the state flips,
        // the slider unless dragging, and the track views when the id changes.
        updateTimer = new Timer();
        updateHandler = new Handler();
        updateTask = new TimerTask() {
            @Override
            public void run() {
                // Timer tasks run on the Timer's own thread. Posting to updateHandler, which was
                // created on the main thread in onCreate, keeps every view change on that thread.
                updateHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (playing != mainService.isPlaybackActive()) {
                                playing = mainService.isPlaybackActive();
                                if (playing) {
                                    playPauseButton.setImageResource(R.drawable.pause_1);
                                } else {
                                    playPauseButton.setImageResource(R.drawable.play_1);
                                }
                            }
                        } catch (Exception e) {}
                        try {
                            if (!seeking) {
                                // Position 30,000 ms in a 120,000 ms track gives 250 on the
                                // 0..1000 scale. A duration of 0 throws ArithmeticException here,
                                // and the slider keeps its old value.
                                long seekValue = mainService.getPosition() * 1000L / mainService.getTrackDuration();
                                simpleSeekBar.setValue(seekValue);
                            }
                        } catch (Exception e) {}
                        try {
                            if (lastSongId != mainService.getCurrentTrackId()) {
                                lastSongId = mainService.getCurrentTrackId();
                                songNameView.setText(mainService.getCurrentTrackTitle());
                                artistNameView.setText(mainService.getArtistName());
                                albumArtView.setImageBitmap(mainService.getAlbumArtBitmap(getApplicationContext()));
                                // The list rows are redrawn after each track change, as well as
                                // the bar's text and art.
                                artistAdapter.notifyDataSetChanged();
                            }
                        } catch (Exception e) {}
                    }
                });
            }
        };
        // The first tick runs after 100 ms and then every 200 ms, until onDestroy cancels the
        // timer.
        updateTimer.schedule(updateTask, 100, 200);
    }

    @Override
    public void onResume() {
        // Starts the binding chain only while MainService is not bound. The rest of the setup
        // happens in the two connection callbacks.
        try {
            if (!serviceBound) {
                preferencesServiceIntent = new Intent(this, PreferencesService.class);
                startForegroundService(preferencesServiceIntent);
                bindService(preferencesServiceIntent, preferencesServiceConnection, Context.BIND_AUTO_CREATE);
            }
        } catch (Exception e) {}
        // Runs on every resume, so a settings change made on another screen can recreate this one
        // on return.
        applyPreferenceChanges();
        // On a first resume the connection callback restores the scroll position itself. Later
        // resumes do it here, using any extras delivered through onNewIntent.
        if (serviceBound) {
            restoreScrollPosition();
        }
        super.onResume();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        try {
            // A running instance brought forward with REORDER_TO_FRONT receives its new intent
            // here. setIntent makes restoreScrollPosition read the newest extras instead of the
            // launch intent's.
            setIntent(intent);
        } catch (Exception e) {}
        super.onNewIntent(intent);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * The listener is removed whenever mainService is set, and each connection is unbound if its
     * bind was requested. The update timer and the sleep timer are cancelled in every case, which
     * stops further ticks.
     */
    @Override
    public void onDestroy() {
        try {
            if (mainService != null) {
                mainService.removeListener(this);
            }
        } catch (Exception e) {}
        try {
            if (mainServiceIntent != null) {
                unbindService(mainServiceConnection);
                serviceBound = false;
            }
        } catch (Exception e) {}
        try {
            if (preferencesServiceIntent != null) {
                unbindService(preferencesServiceConnection);
                preferencesBound = false;
            }
        } catch (Exception e) {}
        try {
            updateTimer.cancel();
        } catch (Exception e) {}
        try {
            if (sleepTimer != null) {
                sleepTimer.cancel();
            }
        } catch (Exception e) {}
        super.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try {
            // 1236 is the request code requestDeleteSongs passes with the system delete request,
            // and RESULT_OK means the user confirmed it. Only then are pendingDeleteSongs removed
            // from the service's library. A refused or cancelled request leaves the library
            // untouched. The 1237 branch does the same and also closes this screen.
            if ((requestCode == 1236) && (resultCode == RESULT_OK)) {
                mainService.removeTracks(pendingDeleteSongs);
                pendingDeleteSongs.clear();
                mainService.showToast(getApplicationContext(), getString(R.string.deleted_successfully), Toast.LENGTH_SHORT);
            } else if ((requestCode == 1237) && (resultCode == RESULT_OK)) {
                mainService.removeTracks(pendingDeleteSongs);
                pendingDeleteSongs.clear();
                finish();
                mainService.showToast(getApplicationContext(), getString(R.string.deleted_successfully), Toast.LENGTH_SHORT);
            }
        } catch (Exception e) {}
    }

    /**
     * Consumes extras stored under the same keys that openMultiSelect writes ("tmp1", "tmp2",
     * "tmp5"), plus "intent_extra". They are removed after reading so a later resume does not jump
     * back to the same position. Both position values must be present (tmp1 not -1) for anything
     * to happen. The grid restores only the item; the list also restores the pixel offset from the
     * top.
     */
    public void restoreScrollPosition() {
        try {
            int pos = getIntent().getIntExtra("tmp1", -1);
            int top = getIntent().getIntExtra("tmp2", -1);
            boolean hasOffset = getIntent().hasExtra("tmp2");
            getIntent().getParcelableExtra("tmp5");
            getIntent().removeExtra("tmp1");
            getIntent().removeExtra("tmp2");
            getIntent().removeExtra("tmp5");
            getIntent().removeExtra("intent_extra");
            // hasExtra is tested because -1 is a real offset: a first row scrolled up by one pixel
            // has top -1. Only pos uses -1 to mean absent.
            if (pos != -1 && hasOffset) {
                if (mainService.getArtistsListType() == 4) {
                    gridView.setSelection(pos);
                } else {
                    listView.setSelectionFromTop(pos, top);
                }
            }
        } catch (Exception e) {}
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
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
    public void onStop() {
        super.onStop();
    }

    /**
     * Only stores the key in the service, so the caller must reload afterwards, as both
     * sort-dialog buttons do.
     */
    public void setSortOrder(String sortOrder) {
        try {
            mainService.setSortArtists(sortOrder);
        } catch (Exception e) {}
    }

    /**
     * Radio buttons sit at even child positions of the group (0, 2, 4, and so on). The base name
     * of the current key picks the button to pre-check, and a key's "_inverse" form checks the
     * same button as its base. Ascending saves the base key and descending the "_inverse" key.
     * reloadArtists then re-reads getSortArtists().
     */
    public void showSortDialog() {
        try {
            LinearLayout dialogContent = (LinearLayout)LayoutInflater.from(this).inflate(R.layout.chooser_sort_artists, null);
            RadioGroup radioGroup = dialogContent.findViewById(R.id.chooser);
            String currentSort = mainService.getSortArtists();
            if (currentSort.equals("name") || currentSort.equals("name_inverse")) {
                ((RadioButton)radioGroup.getChildAt(0)).setChecked(true);
            } else if (currentSort.equals("genre") || currentSort.equals("genre_inverse")) {
                ((RadioButton)radioGroup.getChildAt(2)).setChecked(true);
            } else if (currentSort.equals("date") || currentSort.equals("date_inverse")) {
                ((RadioButton)radioGroup.getChildAt(4)).setChecked(true);
            } else if (currentSort.equals("year") || currentSort.equals("year_inverse")) {
                ((RadioButton)radioGroup.getChildAt(6)).setChecked(true);
            } else if (currentSort.equals("duration") || currentSort.equals("duration_inverse")) {
                ((RadioButton)radioGroup.getChildAt(8)).setChecked(true);
            } else if (currentSort.equals("tracks_count") || currentSort.equals("tracks_count_inverse")) {
                ((RadioButton)radioGroup.getChildAt(10)).setChecked(true);
            } else if (currentSort.equals("albums_count") || currentSort.equals("albums_count_inverse")) {
                ((RadioButton)radioGroup.getChildAt(12)).setChecked(true);
            }
            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
            dialogBuilder.setView(dialogContent);
            // Not cancelable, so the dialog closes only through Ascending or Descending, and both
            // of them reload.
            dialogBuilder.setCancelable(false);
            dialogBuilder.setPositiveButton(getResources().getString(R.string.ascending), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // With no button checked, the id matches no branch, so the stored key is
                    // unchanged but the list is still rebuilt.
                    int selectedId = radioGroup.getCheckedRadioButtonId();
                    if (selectedId == R.id.name) {
                        setSortOrder("name");
                    } else if (selectedId == R.id.genre) {
                        setSortOrder("genre");
                    } else if (selectedId == R.id.date) {
                        setSortOrder("date");
                    } else if (selectedId == R.id.year) {
                        setSortOrder("year");
                    } else if (selectedId == R.id.duration) {
                        setSortOrder("duration");
                    } else if (selectedId == R.id.tracks_count) {
                        setSortOrder("tracks_count");
                    } else if (selectedId == R.id.albums_count) {
                        setSortOrder("albums_count");
                    }
                    dialog.cancel();
                    reloadArtists();
                }
            });
            dialogBuilder.setNegativeButton(getResources().getString(R.string.descending), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    int selectedId = radioGroup.getCheckedRadioButtonId();
                    if (selectedId == R.id.name) {
                        setSortOrder("name_inverse");
                    } else if (selectedId == R.id.genre) {
                        setSortOrder("genre_inverse");
                    } else if (selectedId == R.id.date) {
                        setSortOrder("date_inverse");
                    } else if (selectedId == R.id.year) {
                        setSortOrder("year_inverse");
                    } else if (selectedId == R.id.duration) {
                        setSortOrder("duration_inverse");
                    } else if (selectedId == R.id.tracks_count) {
                        setSortOrder("tracks_count_inverse");
                    } else if (selectedId == R.id.albums_count) {
                        setSortOrder("albums_count_inverse");
                    }
                    dialog.cancel();
                    reloadArtists();
                }
            });
            dialogBuilder.show();
        } catch (Exception e) {}
    }

    /**
     * Same layout convention as the sort dialog: types 1 to 4 map to the radio buttons at child
     * positions 0, 2, 4 and 6. The choice is stored with setArtistsListType, and the list is rebuilt
     * so the pager re-evaluates list versus grid.
     */
    public void showListTypeDialog() {
        try {
            LinearLayout dialogContent = (LinearLayout)LayoutInflater.from(this).inflate(R.layout.chooser_list_type, null);
            RadioGroup radioGroup = dialogContent.findViewById(R.id.chooser);
            // A stored type outside 1 to 4 leaves every button unchecked.
            switch (mainService.getArtistsListType()) {
                case 1:
                    ((RadioButton)radioGroup.getChildAt(0)).setChecked(true);
                    break;
                case 2:
                    ((RadioButton)radioGroup.getChildAt(2)).setChecked(true);
                    break;
                case 3:
                    ((RadioButton)radioGroup.getChildAt(4)).setChecked(true);
                    break;
                case 4:
                    ((RadioButton)radioGroup.getChildAt(6)).setChecked(true);
                    break;
            }
            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
            dialogBuilder.setView(dialogContent);
            dialogBuilder.setCancelable(false);
            dialogBuilder.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    int selectedId = radioGroup.getCheckedRadioButtonId();
                    if (selectedId == R.id.list_type_1) {
                        setListType(1);
                    } else if (selectedId == R.id.list_type_2) {
                        setListType(2);
                    } else if (selectedId == R.id.list_type_3) {
                        setListType(3);
                    } else if (selectedId == R.id.list_type_4) {
                        setListType(4);
                    }
                    dialog.cancel();
                    reloadArtists();
                }
            });
            dialogBuilder.show();
        } catch (Exception e) {}
    }

    /**
     * Stores the layout type in the service. Type 4 means grid to getPageView,
     * restoreScrollPosition and openMultiSelect.
     */
    public void setListType(int listType) {
        try {
            mainService.setArtistsListType(listType);
        } catch (Exception e) {}
    }

    /**
     * The view's tag must be the SongViewHolder the adapter set, and its name is sent as
     * "artist_name" to the artist songs screen. A view without that tag throws, and nothing opens.
     */
    public void artistClicked(View view) {
        try {
            String artistName = ((SongViewHolder)view.getTag()).name;
            Intent intent = new Intent(getApplicationContext(), ActivityArtistSongs.class);
            intent.putExtra("artist_name", artistName);
            try {
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            } catch (Exception e) {}
            startActivity(intent);
        } catch (Exception e) {}
    }

    /**
     * Starts the artist's first song, then makes all of the artist's songs the playlist source.
     * Unlike the menu Play actions, it leaves the repeat mode as it is. For an artist with no
     * songs, get(0) throws, so nothing plays and no toast shows.
     */
    public void artistsListImageClicked(View view) {
        try {
            String artistName = ((SongViewHolder)view.getTag()).name;
            mainService.playTrackNow(((Song)mainService.getArtistSongs(artistName).get(0)).getId());
            mainService.setPlaylistSource(mainService.toIdArray(mainService.getArtistSongs(artistName)), artistName, getString(R.string.artist), false, false);
            mainService.showToast(getApplicationContext(), getString(R.string.playing_this_artist), Toast.LENGTH_SHORT);
        } catch (Exception e) {}
    }

    public void addSongsToPlaylist(ArrayList songIds, String playlistName) {
        try {
            // The service method takes the name first and the ids second, the reverse of this
            // method's parameters.
            mainService.addSongsToPlaylist(playlistName, songIds);
        } catch (Exception e) {}
    }

    public void showCreatePlaylistDialog(ArrayList songIds) {
        try {
            LinearLayout dialogView = (LinearLayout)LayoutInflater.from(this).inflate(R.layout.layout_dialog_create_playlist, null);
            EditText editText = dialogView.findViewById(R.id.edit_text);
            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
            dialogBuilder.setView(dialogView);
            dialogBuilder.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Names are trimmed before the check: "  Road Trip " becomes "Road Trip", and
                    // a name of only spaces gets the empty-name toast and no playlist. Both
                    // buttons close the dialog.
                    String playlistName = editText.getText().toString().trim();
                    if (!playlistName.isEmpty()) {
                        mainService.createPlaylistWithSongs(songIds, playlistName);
                    } else {
                        try {
                            mainService.showToast(getApplicationContext(), getString(R.string.empty_name), Toast.LENGTH_SHORT);
                        } catch (Exception e) {}
                    }
                    dialog.cancel();
                }
            });
            dialogBuilder.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            });
            dialogBuilder.show();
        } catch (Exception e) {}
    }

    public void deleteArtistSongs(ArrayList songIds) {
        try {
            // Any exception from the delete request ends the attempt with no message.
            requestDeleteSongs(songIds);
        } catch (Exception e) {}
    }

    /**
     * The artist's song ids are handed to the service through setTracksToEdit before the tag
     * editor starts, with the old name under "old_text". No matching songs means a toast and no
     * editor.
     */
    public void renameArtist(String artistName) {
        try {
            ArrayList songsList = new ArrayList();
            songsList.addAll(mainService.songsToIds(mainService.getArtistSongs(artistName)));
            if (songsList.size() > 0) {
                mainService.setTracksToEdit(songsList);
                Intent intent = new Intent(this, ActivityEditTags2.class);
                intent.putExtra("edit_tags_command", "rename_artist");
                intent.putExtra("old_text", artistName);
                try {
                    intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                } catch (Exception e) {}
                startActivity(intent);
            } else {
                mainService.showToast(getApplicationContext(), getResources().getString(R.string.empty_list), Toast.LENGTH_SHORT);
            }
        } catch (Exception e) {}
    }

    public void openArtistImageEditor(String artistName) {
        try {
            // Only the name returned by MediaUtils.getPrimaryArtist is sent as "sent_artist_name",
            // not the full artist string.
            String primaryArtist = MediaUtils.getPrimaryArtist(artistName);
            Intent intent = new Intent(this, ActivityEditTags4.class);
            intent.putExtra("sent_artist_name", primaryArtist);
            try {
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            } catch (Exception e) {}
            startActivity(intent);
        } catch (Exception e) {}
    }

    /**
     * Lists the service's playlists from getSortedPlaylists(). Each row is tagged with its name, so a
     * click adds songIds to that playlist by name. The new-playlist row opens
     * showCreatePlaylistDialog with the same ids.
     */
    public void showPlaylistPicker(final ArrayList songIds, View parentView) {
        try {
            LayoutInflater inflater = LayoutInflater.from(this);
            LinearLayout menuView = (LinearLayout)inflater.inflate(R.layout.layout_dialog_menu_playlists_list, null);
            LinearLayout newPlaylistItem = menuView.findViewById(R.id.new_playlist);
            LinearLayout itemsContainer = menuView.findViewById(R.id.items_container);
            newPlaylistItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Opens the name dialog with the same ids, then closes the picker.
                    showCreatePlaylistDialog(songIds);
                    playlistDialog.cancel();
                }
            });
            // getSortedPlaylists() is queried again for the loop test and for each read. Each row
            // holds its playlist name both as text and as tag.
            for (int i = 0; i < mainService.getSortedPlaylists().size(); i++) {
                TextView playlistItem = (TextView)inflater.inflate(R.layout.layout_playlist_item_text, menuView, false);
                LinearLayout dividerItem = (LinearLayout)inflater.inflate(R.layout.layout_playlist_item_divider, menuView, false);
                playlistItem.setText(((Playlist2)mainService.getSortedPlaylists().get(i)).getName());
                playlistItem.setTag(((Playlist2)mainService.getSortedPlaylists().get(i)).getName());
                playlistItem.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The clicked row's tag gives the playlist name, so the listener needs no
                        // captured loop index.
                        addSongsToPlaylist(songIds, (String)view.getTag());
                        playlistDialog.cancel();
                    }
                });
                itemsContainer.addView(playlistItem);
                itemsContainer.addView(dividerItem);
            }
            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
            dialogBuilder.setView(menuView);
            // Kept in playlistDialog so the row listeners can close it.
            playlistDialog = dialogBuilder.show();
        } catch (Exception e) {}
    }

    public void shareSongs(ArrayList songIds) {
        try {
            ArrayList uriList = new ArrayList();
            for (int i = 0; i < songIds.size(); i++) {
                uriList.add(ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, (long)songIds.get(i)));
            }
            Intent shareIntent = new Intent(Intent.ACTION_SEND_MULTIPLE);
            shareIntent.setType("audio/*");
            shareIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uriList);
            startActivity(Intent.createChooser(shareIntent, getResources().getString(R.string.share)));
        } catch (Exception e) {}
    }

    public void showSleepTimerDialog() {
        try {
            LinearLayout dialogContent = (LinearLayout)LayoutInflater.from(this).inflate(R.layout.layout_sleep_timer_dialog, null);
            TextView valueTextView = dialogContent.findViewById(R.id.value_txt);
            SeekBar seekBar = dialogContent.findViewById(R.id.seek_bar);
            // Reset to 0 each time, so pressing OK without moving the bar sends 0 and turns the
            // timer off.
            sleepTimerMinutes = 0;
            valueTextView.setText(getString(R.string.off));
            seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    // Each step is 5 minutes: progress 6 gives 30 minutes, and the label reads off
                    // only at 0.
                    sleepTimerMinutes = seekBar.getProgress() * 5;
                    if (sleepTimerMinutes == 0) {
                        valueTextView.setText(getString(R.string.off));
                    } else {
                        valueTextView.setText(String.format(Locale.getDefault(), getString(R.string.this_many_minutes), sleepTimerMinutes));
                    }
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {}

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    // Same computation as onProgressChanged, run again when the drag ends.
                    sleepTimerMinutes = seekBar.getProgress() * 5;
                    if (sleepTimerMinutes == 0) {
                        valueTextView.setText(getString(R.string.off));
                    } else {
                        valueTextView.setText(String.format(Locale.getDefault(), getString(R.string.this_many_minutes), sleepTimerMinutes));
                    }
                }
            });
            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(ActivityAllArtists.this);
            dialogBuilder.setView(dialogContent);
            dialogBuilder.setCancelable(false);
            dialogBuilder.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Minutes to milliseconds, so 30 becomes 1,800,000. A value of 0 is sent as
                    // well, and the toast then reports the timer as off.
                    mainService.startSleepTimer(sleepTimerMinutes * 60000L);
                    if (sleepTimerMinutes != 0) {
                        try {
                            mainService.showToast(getApplicationContext(), String.format(Locale.getDefault(), getString(R.string.music_will_stop_after_this_many_minutes), sleepTimerMinutes), Toast.LENGTH_SHORT);
                        } catch (Exception e) {}
                    } else {
                        try {
                            mainService.showToast(getApplicationContext(), getString(R.string.sleep_timer_is_off), Toast.LENGTH_SHORT);
                        } catch (Exception e) {}
                    }
                    dialog.cancel();
                }
            });
            dialogBuilder.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Closes without calling the service, so a timer that is already running is
                    // left as it was.
                    dialog.cancel();
                }
            });
            dialogBuilder.show();
        } catch (Exception e) {
        }
    }

    /**
     * Shows getSleepTimerRemaining() divided by 1000, formatted as hours:minutes:seconds. For example,
     * 3,723,000 gives 3723, shown as 01:02:03. A second Timer refreshes the text every 500 ms
     * until one of the buttons or onDestroy cancels it.
     */
    public void showSleepTimerActiveDialog() {
        try {
            LinearLayout dialogContent = (LinearLayout)LayoutInflater.from(this).inflate(R.layout.layout_sleep_timer_already_set_dialog, null);
            sleepTimerTextView = dialogContent.findViewById(R.id.sleep_timer_txt_2);
            // Remaining milliseconds become whole seconds, so 90,500 ms becomes 90 and is shown as
            // 00:01:30.
            sleepTimerMinutes = (int)(mainService.getSleepTimerRemaining() / 1000);
            String timeText = String.format(Locale.getDefault(), "%02d:%02d:%02d", TimeUnit.SECONDS.toHours(sleepTimerMinutes), TimeUnit.SECONDS.toMinutes(sleepTimerMinutes) % TimeUnit.HOURS.toMinutes(1), TimeUnit.SECONDS.toSeconds(sleepTimerMinutes) % TimeUnit.MINUTES.toSeconds(1));
            sleepTimerTextView.setText(timeText);
            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(ActivityAllArtists.this);
            dialogBuilder.setView(dialogContent);
            dialogBuilder.setCancelable(false);
            dialogBuilder.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    try {
                        // sleepTimerTextView is cleared before the Timer is cancelled, so a tick
                        // already posted to the handler finds null and skips its update.
                        if (sleepTimerDialog != null) {
                            sleepTimerTextView = null;
                            sleepTimer.cancel();
                            sleepTimerDialog.cancel();
                        }
                    } catch (Exception e) {}
                }
            });
            dialogBuilder.setNegativeButton(getResources().getString(R.string.turn_off), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    try {
                        // Sending 0 is the same call the setup dialog makes for off.
                        mainService.startSleepTimer(0L);
                        try {
                            mainService.showToast(getApplicationContext(), getString(R.string.sleep_timer_is_off), Toast.LENGTH_SHORT);
                        } catch (Exception e) {}
                        if (sleepTimerDialog != null) {
                            sleepTimerTextView = null;
                            sleepTimer.cancel();
                            sleepTimerDialog.cancel();
                        }
                    } catch (Exception e) {}
                }
            });
            sleepTimerDialog = dialogBuilder.show();
            // A new Timer is created each time the dialog opens. The dialog is not cancelable, so
            // its buttons are the only way out, and both cancel this Timer.
            sleepTimer = new Timer();
            sleepTimerHandler = new Handler();
            sleepTimerTask = new TimerTask() {
                @Override
                public void run() {
                    sleepTimerHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // Recomputed from the service on each tick instead of counting
                                // down locally, so the display follows the service's own timer.
                                int seconds = (int)(mainService.getSleepTimerRemaining() / 1000);
                                String timeText = String.format(Locale.getDefault(), "%02d:%02d:%02d", TimeUnit.SECONDS.toHours(seconds), TimeUnit.SECONDS.toMinutes(seconds) % TimeUnit.HOURS.toMinutes(1), TimeUnit.SECONDS.toSeconds(seconds) % TimeUnit.MINUTES.toSeconds(1));
                                if (sleepTimerTextView != null) {
                                    sleepTimerTextView.setText(timeText);
                                }
                            } catch (Exception e) {}
                        }
                    });
                }
            };
            // The first tick comes after 50 ms, then one every 500 ms.
            sleepTimer.schedule(sleepTimerTask, 50, 500);
        } catch (Exception e) {
        }
    }

    /**
     * Puts the current scroll position into the intent so it can be restored on return, and passes
     * the long-pressed artist under "tmp3". List or grid is chosen with the same
     * getArtistsListType() == 4 test the pager uses. getChildAt(0) is null when no row is laid out;
     * the resulting exception is caught and the screen does not open.
     */
    public void openMultiSelect(String artistName) {
        try {
            int firstVisiblePosition;
            int topOffset;
            Parcelable scrollState;
            if (mainService.getArtistsListType() == 4) {
                firstVisiblePosition = gridView.getFirstVisiblePosition();
                // getTop() is the first visible row's pixel offset, and it is negative when that
                // row is partly scrolled off the top.
                topOffset = gridView.getChildAt(0).getTop();
                scrollState = gridView.onSaveInstanceState();
            } else {
                firstVisiblePosition = listView.getFirstVisiblePosition();
                topOffset = listView.getChildAt(0).getTop();
                scrollState = listView.onSaveInstanceState();
            }
            Intent intent = new Intent(getApplicationContext(), ActivityMultiSelectArtists.class);
            try {
                intent.putExtra("tmp1", firstVisiblePosition);
                intent.putExtra("tmp2", topOffset);
                intent.putExtra("tmp5", scrollState);
                intent.putExtra("tmp3", artistName);
                // These keys match what restoreScrollPosition reads and then removes when this
                // screen resumes.
                intent.putExtra("intent_extra", "artists");
            } catch (Exception e) {}
            try {
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            } catch (Exception e) {}
            startActivity(intent);
        } catch (Exception e) {}
    }

    /**
     * Opens the list settings screen for artists, bringing an existing instance forward.
     */
    public void openArtistSettings() {
        try {
            Intent intent = new Intent(getApplicationContext(), ActivitySettingsListsArtists.class);
            try {
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            } catch (Exception e) {}
            startActivity(intent);
        } catch (Exception e) {}
    }

    /**
     * Dialog form of the per-artist menu. The artist name is read once from parentView's
     * SongViewHolder tag and captured by every option, and each option acts and then closes
     * artistMenuDialog. The artist's songs are fetched from the service again at click time, so
     * they match the library at that moment.
     */
    public void openArtistMenu(final View parentView) {
        try {
            String artistName = ((SongViewHolder)parentView.getTag()).name;
            LayoutInflater inflater = LayoutInflater.from(this);
            LinearLayout menuView = (LinearLayout)inflater.inflate(R.layout.layout_dialog_menu_artist, null);
            LinearLayout playOption = menuView.findViewById(R.id.play);
            LinearLayout openOption = menuView.findViewById(R.id.open);
            LinearLayout enqueueNextOption = menuView.findViewById(R.id.enqueue_next);
            LinearLayout enqueueOption = menuView.findViewById(R.id.enqueue_last);
            LinearLayout addToPlaylistOption = menuView.findViewById(R.id.add_to_playlist);
            LinearLayout renameOption = menuView.findViewById(R.id.rename);
            LinearLayout artistImageOption = menuView.findViewById(R.id.artist_image);
            LinearLayout shareOption = menuView.findViewById(R.id.share);
            LinearLayout deleteOption = menuView.findViewById(R.id.delete);
            playOption.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // This preparation before playing (setRepeatMode(0) for selected index 1 or 4,
                    // or for 3 with isCancelShuffleOnPlayCategory()) is duplicated in openArtistPopupMenu. Keep both
                    // in step.
                    if (mainService.getRepeatMode() == 1 || mainService.getRepeatMode() == 4) {
                        mainService.setRepeatMode(0);
                    }
                    if (mainService.isCancelShuffleOnPlayCategory() && mainService.getRepeatMode() == 3) {
                        mainService.setRepeatMode(0);
                    }
                    mainService.playTrackNow(((Song)mainService.getArtistSongs(artistName).get(0)).getId());
                    mainService.setPlaylistSource(mainService.toIdArray(mainService.getArtistSongs(artistName)), artistName, getString(R.string.artist), false, false);
                    try {
                        mainService.showToast(getApplicationContext(), getString(R.string.playing_this_artist), Toast.LENGTH_SHORT);
                    } catch (Exception e) {}
                    artistMenuDialog.cancel();
                }
            });
            openOption.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Passes parentView, not the option row, because artistClicked reads the
                    // artist from the view's tag.
                    artistClicked(parentView);
                    artistMenuDialog.cancel();
                }
            });
            enqueueNextOption.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The queue actions take an id array from toIdArray, while playlist, share and
                    // delete take the list from songsToIds.
                    mainService.addAllToQueueNext(mainService.toIdArray(mainService.getArtistSongs(artistName)));
                    artistMenuDialog.cancel();
                }
            });
            enqueueOption.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mainService.enqueueAllLast(mainService.toIdArray(mainService.getArtistSongs(artistName)));
                    artistMenuDialog.cancel();
                }
            });
            addToPlaylistOption.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showPlaylistPicker(mainService.songsToIds(mainService.getArtistSongs(artistName)), parentView);
                    artistMenuDialog.cancel();
                }
            });
            renameOption.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    renameArtist(artistName);
                    artistMenuDialog.cancel();
                }
            });
            artistImageOption.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    openArtistImageEditor(artistName);
                    artistMenuDialog.cancel();
                }
            });
            shareOption.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    shareSongs(mainService.songsToIds(mainService.getArtistSongs(artistName)));
                    artistMenuDialog.cancel();
                }
            });
            deleteOption.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    deleteArtistSongs(mainService.songsToIds(mainService.getArtistSongs(artistName)));
                    artistMenuDialog.cancel();
                }
            });
            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
            dialogBuilder.setView(menuView);
            artistMenuDialog = dialogBuilder.show();
        } catch (Exception e) {}
    }

    /**
     * Popup form of openArtistMenu with the same actions. The popup closes itself after a choice,
     * so no dialog field is needed. All branches share one try, so for an artist with no songs
     * Play throws and does nothing.
     */
    public void openArtistPopupMenu(final View view) {
        try {
            PopupMenu popupMenu = new PopupMenu(this, view);
            getMenuInflater().inflate(R.menu.menu_artist, popupMenu.getMenu());
            popupMenu.show();
            final String artistName = ((SongViewHolder)view.getTag()).name;
            popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    try {
                        if (item.getItemId() == R.id.play) {
                            if (mainService.getRepeatMode() == 1 || mainService.getRepeatMode() == 4) {
                                mainService.setRepeatMode(0);
                            }
                            if (mainService.isCancelShuffleOnPlayCategory() && mainService.getRepeatMode() == 3) {
                                mainService.setRepeatMode(0);
                            }
                            mainService.playTrackNow(((Song)mainService.getArtistSongs(artistName).get(0)).getId());
                            mainService.setPlaylistSource(mainService.toIdArray(mainService.getArtistSongs(artistName)), artistName, getString(R.string.artist), false, false);
                            mainService.showToast(getApplicationContext(), getString(R.string.playing_this_artist), Toast.LENGTH_SHORT);
                        } else if (item.getItemId() == R.id.open) {
                            artistClicked(view);
                        } else if (item.getItemId() == R.id.play_next) {
                            mainService.addAllToQueueNext(mainService.toIdArray(mainService.getArtistSongs(artistName)));
                        } else if (item.getItemId() == R.id.add_to_queue) {
                            mainService.enqueueAllLast(mainService.toIdArray(mainService.getArtistSongs(artistName)));
                        } else if (item.getItemId() == R.id.add_to_playlist) {
                            showPlaylistPicker(mainService.songsToIds(mainService.getArtistSongs(artistName)), view);
                        } else if (item.getItemId() == R.id.rename) {
                            renameArtist(artistName);
                        } else if (item.getItemId() == R.id.artist_image) {
                            openArtistImageEditor(artistName);
                        } else if (item.getItemId() == R.id.share) {
                            shareSongs(mainService.songsToIds(mainService.getArtistSongs(artistName)));
                        } else if (item.getItemId() == R.id.delete) {
                            deleteArtistSongs(mainService.songsToIds(mainService.getArtistSongs(artistName)));
                        }
                    } catch (Exception e) {}
                    return true;
                }
            });
        } catch (Exception e) {}
    }

    /**
     * Saves the ids that get a content URI in pendingDeleteSongs for onActivityResult, and asks the
     * system to delete them. Ids of 0 or below get no URI, and the number skipped
     * is reported in a toast. When none gets a URI, no request is made. Elements must be Long,
     * because the (long) cast unboxes and throws ClassCastException on any other type.
     */
    private void requestDeleteSongs(ArrayList songIds) {
        // Replaced rather than appended, so a confirmation removes only the ids from the latest
        // request.
        pendingDeleteSongs = new ArrayList();
        ArrayList writableUris = new ArrayList();
        for (int i = 0; i < songIds.size(); i++) {
            if ((long)songIds.get(i) > 0) {
                writableUris.add(ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, (long)songIds.get(i)));
                pendingDeleteSongs.add(songIds.get(i));
            }
        }
        // With five ids of which two are 0 or below, three URIs are built and the toast reports 2.
        if (writableUris.size() < songIds.size()) {
            mainService.showToastMessage(String.format(Locale.getDefault(), getString(R.string.no_write_permission_for_this_many_files), songIds.size() - writableUris.size()));
        }
        if (writableUris.size() > 0) {
            // The system asks the user to confirm; the result arrives in onActivityResult
            PendingIntent deleteRequestIntent = MediaStore.createDeleteRequest(getContentResolver(), writableUris.subList(0, writableUris.size()));
            try {
                // The request code 1236 is the one onActivityResult matches to remove the
                // confirmed songs.
                startIntentSenderForResult(deleteRequestIntent.getIntentSender(), 1236, null, 0, 0, 0);
            } catch (Exception e) {}
        }
    }

    /**
     * Horizontal swipes and swipe down on the bottom bar have no action. A swipe up opens the
     * player, like a tap.
     */
    public void onSwipeRight() {}

    public void onSwipeLeft() {}

    public void onSwipeUp() {
        try {
            bottomClicked(null);
        } catch (Exception e) {}
    }

    public void onSwipeDown() {}

    /**
     * Dialog form of the main menu: each row runs its action, then closes mainMenuDialog. Unlike
     * menuButtonPopupClicked, it has no sleep-timer entry.
     */
    public void menuButtonClicked(View view) {
        try {
            LayoutInflater inflater = LayoutInflater.from(this);
            LinearLayout menuView = (LinearLayout)inflater.inflate(R.layout.layout_dialog_menu_main, null);
            LinearLayout sortOption = menuView.findViewById(R.id.sort);
            LinearLayout viewAsOption = menuView.findViewById(R.id.view_as);
            LinearLayout optionsOption = menuView.findViewById(R.id.list_options);
            LinearLayout refreshOption = menuView.findViewById(R.id.refresh);
            LinearLayout eqOption = menuView.findViewById(R.id.equalizer);
            LinearLayout searchOption = menuView.findViewById(R.id.search);
            LinearLayout queueOption = menuView.findViewById(R.id.queue);
            LinearLayout settingsOption = menuView.findViewById(R.id.settings);
            LinearLayout exitOption = menuView.findViewById(R.id.quit);
            sortOption.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    sortButtonClicked(null);
                    mainMenuDialog.cancel();
                }
            });
            viewAsOption.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    viewAsButtonClicked(null);
                    mainMenuDialog.cancel();
                }
            });
            optionsOption.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listOptionsButtonClicked(null);
                    mainMenuDialog.cancel();
                }
            });
            refreshOption.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    refreshButtonClicked(null);
                    mainMenuDialog.cancel();
                }
            });
            eqOption.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    eqButtonClicked(null);
                    mainMenuDialog.cancel();
                }
            });
            searchOption.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    searchButtonClicked(null);
                    mainMenuDialog.cancel();
                }
            });
            queueOption.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    queueButtonClicked(null);
                    mainMenuDialog.cancel();
                }
            });
            settingsOption.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    settingsButtonClicked(null);
                    mainMenuDialog.cancel();
                }
            });
            exitOption.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    exitButtonClicked(null);
                    mainMenuDialog.cancel();
                }
            });
            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
            dialogBuilder.setView(menuView);
            mainMenuDialog = dialogBuilder.show();
        } catch (Exception e) {}
    }

    /**
     * Popup form of the main menu, with the same actions as the dialog plus the sleep timer.
     */
    public void menuButtonPopupClicked(View view) {
        try {
            PopupMenu popupMenu = new PopupMenu(this, view);
            getMenuInflater().inflate(R.menu.menu_main, popupMenu.getMenu());
            popupMenu.show();
            popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    try {
                        if (item.getItemId() == R.id.sort) {
                            sortButtonClicked(null);
                        } else if (item.getItemId() == R.id.view_as) {
                            viewAsButtonClicked(null);
                        } else if (item.getItemId() == R.id.list_options) {
                            listOptionsButtonClicked(null);
                        } else if (item.getItemId() == R.id.refresh) {
                            refreshButtonClicked(null);
                        } else if (item.getItemId() == R.id.search) {
                            searchButtonClicked(null);
                        } else if (item.getItemId() == R.id.sleep_timer) {
                            sleepTimerButtonClicked(null);
                        } else if (item.getItemId() == R.id.queue) {
                            queueButtonClicked(null);
                        } else if (item.getItemId() == R.id.equalizer) {
                            eqButtonClicked(null);
                        } else if (item.getItemId() == R.id.settings) {
                            settingsButtonClicked(null);
                        } else if (item.getItemId() == R.id.exit) {
                            exitButtonClicked(null);
                        }
                    } catch (Exception e) {}
                    return true;
                }
            });
        } catch (Exception e) {}
    }

    /**
     * Taps and upward swipes on the bottom bar both lead here.
     */
    public void bottomClicked(View view) {
        openPlayer();
    }

    public void prevButtonClicked(View view) {
        try {
            mainService.skipBackOrPrevious();
        } catch (Exception e) {}
    }

    public void playPauseButtonClicked(View view) {
        try {
            // Uses the state cached by the update tick, which can be up to one tick behind the
            // service.
            if (playing) {
                mainService.pauseOrStopPlayback();
            } else {
                mainService.resumePlayback();
            }
        } catch (Exception e) {}
    }

    public void nextButtonClicked(View view) {
        try {
            mainService.playNext();
        } catch (Exception e) {}
    }

    public void refreshButtonClicked(View view) {
        try {
            // The loading dialog stays up until the service calls onRepeatChanged, which rebuilds
            // the list and dismisses it. If reloadLibrary throws, no dialog appears.
            mainService.reloadLibrary();
            showLoadingDialog();
        } catch (Exception e) {}
    }

    /**
     * Three outcomes: a non-empty list opens the dialog when the pager is on page 0, an empty list
     * shows the empty-list toast, and an exception such as a null artistItems before the first
     * load returns silently.
     */
    public void sortButtonClicked(View view) {
        try {
            if (artistItems.size() != 0) {
                if (viewPager.getCurrentItem() == 0) {
                    showSortDialog();
                }
                return;
            }
        } catch (Exception e) {
            return;
        }
        try {
            mainService.showToast(getApplicationContext(), getString(R.string.empty_list), Toast.LENGTH_SHORT);
        } catch (Exception e) {}
    }

    /**
     * Same guard and outcomes as sortButtonClicked, leading to the list-type dialog.
     */
    public void viewAsButtonClicked(View view) {
        try {
            if (artistItems.size() != 0) {
                if (viewPager.getCurrentItem() == 0) {
                    showListTypeDialog();
                }
                return;
            }
        } catch (Exception e) {
            return;
        }
        try {
            mainService.showToast(getApplicationContext(), getString(R.string.empty_list), Toast.LENGTH_SHORT);
        } catch (Exception e) {}
    }

    /**
     * Same guard and outcomes as sortButtonClicked, leading to the artist list settings screen.
     */
    public void listOptionsButtonClicked(View view) {
        try {
            if (artistItems.size() != 0) {
                if (viewPager.getCurrentItem() == 0) {
                    openArtistSettings();
                }
                return;
            }
        } catch (Exception e) {
            return;
        }
        try {
            mainService.showToast(getApplicationContext(), getString(R.string.empty_list), Toast.LENGTH_SHORT);
        } catch (Exception e) {}
    }

    /**
     * Unlike search and settings, these screens are started without REORDER_TO_FRONT.
     */
    public void queueButtonClicked(View view) {
        try {
            Intent intent = new Intent(getApplicationContext(), ActivityPlayingQueue.class);
            startActivity(intent);
        } catch (Exception e) {}
    }

    public void favoritesListButtonClicked(View view) {
        try {
            Intent intent = new Intent(getApplicationContext(), ActivityFavoriteSongs.class);
            startActivity(intent);
        } catch (Exception e) {}
    }

    public void lyricsButtonClicked(View view) {
        try {
            Intent intent = new Intent(getApplicationContext(), ActivityLyricsOnline.class);
            startActivity(intent);
        } catch (Exception e) {}
    }

    public void eqButtonClicked(View view) {
        try {
            Intent intent = new Intent(getApplicationContext(), ActivityEqualizer.class);
            startActivity(intent);
        } catch (Exception e) {}
    }

    public void searchButtonClicked(View view) {
        try {
            Intent intent = new Intent(getApplicationContext(), ActivitySearch.class);
            try {
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            } catch (Exception e) {}
            startActivity(intent);
        } catch (Exception e) {}
    }

    /**
     * A non-zero getSleepTimerRemaining() is taken as a running timer and opens the countdown dialog; zero
     * opens the setup dialog.
     */
    public void sleepTimerButtonClicked(View view) {
        try {
            if (mainService.getSleepTimerRemaining() != 0) {
                showSleepTimerActiveDialog();
            } else {
                showSleepTimerDialog();
            }
        } catch (Exception e) {}
    }

    public void settingsButtonClicked(View view) {
        try {
            Intent intent = new Intent(getApplicationContext(), ActivitySettings.class);
            try {
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            } catch (Exception e) {}
            startActivity(intent);
        } catch (Exception e) {}
    }

    /**
     * The settings submenu targets below all start without REORDER_TO_FRONT, unlike
     * settingsButtonClicked.
     */
    public void settingsGeneralUIButtonClicked(View view) {
        try {
            Intent intent = new Intent(getApplicationContext(), ActivitySettingsInterfaceGeneral.class);
            startActivity(intent);
        } catch (Exception e) {}
    }

    public void settingsThemesButtonClicked(View view) {
        try {
            Intent intent = new Intent(getApplicationContext(), ActivitySettingsInterfaceThemes.class);
            startActivity(intent);
        } catch (Exception e) {}
    }

    public void settingsTabsAndListsButtonClicked(View view) {
        try {
            Intent intent = new Intent(getApplicationContext(), ActivitySettingsInterfaceTabsAndLists.class);
            startActivity(intent);
        } catch (Exception e) {}
    }

    public void settingsPlaybackTabButtonClicked(View view) {
        try {
            Intent intent = new Intent(getApplicationContext(), ActivitySettingsInterfacePlaybackTab.class);
            startActivity(intent);
        } catch (Exception e) {}
    }

    public void settingsLibraryAndDatabaseButtonClicked(View view) {
        try {
            Intent intent = new Intent(getApplicationContext(), ActivitySettingsLibraryAndDatabase.class);
            startActivity(intent);
        } catch (Exception e) {}
    }

    public void settingsAudioAndPlaybackButtonClicked(View view) {
        try {
            Intent intent = new Intent(getApplicationContext(), ActivitySettingsAudioAndPlayback.class);
            startActivity(intent);
        } catch (Exception e) {}
    }

    public void settingsBluetoothAndHeadphonesButtonClicked(View view) {
        try {
            Intent intent = new Intent(getApplicationContext(), ActivitySettingsBluetoothAndHeadphones.class);
            startActivity(intent);
        } catch (Exception e) {}
    }

    public void settingsTagsButtonClicked(View view) {
        try {
            Intent intent = new Intent(getApplicationContext(), ActivitySettingsTags.class);
            startActivity(intent);
        } catch (Exception e) {}
    }

    public void settingsAlbumArtsButtonClicked(View view) {
        try {
            Intent intent = new Intent(getApplicationContext(), ActivitySettingsAlbumArts.class);
            startActivity(intent);
        } catch (Exception e) {}
    }

    public void settingsArtistImagesButtonClicked(View view) {
        try {
            Intent intent = new Intent(getApplicationContext(), ActivitySettingsArtistImages.class);
            startActivity(intent);
        } catch (Exception e) {}
    }

    public void settingsLyricsButtonClicked(View view) {
        try {
            Intent intent = new Intent(getApplicationContext(), ActivitySettingsLyrics.class);
            startActivity(intent);
        } catch (Exception e) {}
    }

    public void settingsMiscellaneousButtonClicked(View view) {
        try {
            Intent intent = new Intent(getApplicationContext(), ActivitySettingsMiscellaneous.class);
            startActivity(intent);
        } catch (Exception e) {}
    }

    /**
     * Opens the same screen as settingsThemesButtonClicked.
     */
    public void themesButtonClicked(View view) {
        try {
            Intent intent = new Intent(getApplicationContext(), ActivitySettingsInterfaceThemes.class);
            startActivity(intent);
        } catch (Exception e) {}
    }

    public void exitButtonClicked(View view) {
        try {
            // Asks the service to close the app only while it is bound. Otherwise nothing happens.
            if (serviceBound) {
                mainService.closeApp();
            }
        } catch (Exception e) {}
    }

    public void backButtonClicked(View view) {
        // Closes only this screen, and onDestroy then unbinds from both services.
        finish();
    }
}
