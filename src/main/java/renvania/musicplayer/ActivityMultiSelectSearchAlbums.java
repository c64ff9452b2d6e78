/*
 * Lets the user pick albums from a search result list and act on the songs of the selected albums:
 * play, queue, add to a playlist, share or delete them. Binding runs as a chain. onResume starts
 * the preferences service, its connection starts and binds the main service, and that connection
 * loads the albums, builds the adapter and applies any selection passed in the intent. The
 * selection is held twice, as Album objects in selectedAlbums and as song ids in selectedSongIds,
 * and the action methods read the ids. The play, queue, playlist and share actions end in
 * returnToSearch, which hands the scroll position back to the search screen and closes this one,
 * while a timer polls the main service to keep the now-playing bar current.
 */
package renvania.musicplayer;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.ContentUris;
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
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.model.Album;
import app.model.Playlist2;
import app.model.PlaylistListener;
import app.model.SongViewHolder;
import power.amp.musicplayer.pi.audioplayer.R;
import app.ui.AlbumListAdapter2;
import app.ui.BaseActivity;
import app.ui.MediaUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Receives playback callbacks from the main service once onServiceConnected registers it with
 * addListener; onDestroy removes it again before unbinding.
 */
public class ActivityMultiSelectSearchAlbums extends BaseActivity implements PlaylistListener {
    /**
     * Null until the main service connects. The timer and the click handlers call it inside try
     * blocks, so calls made before binding throw and are dropped.
     */
    MainService mainService;
    Intent mainServiceIntent;

    PreferencesService preferencesService;
    Intent preferencesServiceIntent;

    /**
     * Set in onServiceConnected and cleared on disconnect or destroy. onResume uses it to choose
     * between starting the binding chain and only reapplying intent extras.
     */
    boolean mainServiceBound = false;
    boolean preferencesServiceBound = false;
    boolean pendingRefresh = false;
    AlertDialog playlistChooserDialog;
    AlertDialog menuDialog;
    /**
     * Filled by deleteSelectedFiles with the ids sent for deletion and read in onActivityResult,
     * so it outlives the call that starts the system confirmation.
     */
    ArrayList pendingDeleteIds;


    Timer timer;
    Handler handler;
    TimerTask updateTask;
    boolean isPlaying = false;
    /**
     * Starts at -2 so the first poll after binding sees a different id and fills the now-playing
     * bar, unless the service itself reports -2.
     */
    long currentSongId = -2;

    String language;
    /**
     * Each applied* field holds the value this activity instance was built with. applyPreferences
     * compares them with freshly read settings to decide whether to recreate.
     */
    String appliedLanguage;
    int appFont;
    int appliedAppFont;
    int textSize;
    int appliedTextSize;
    boolean useAmoled;
    boolean appliedUseAmoled;
    float dayStartTime;
    float appliedDayStartTime;
    float dayEndTime;
    float appliedDayEndTime;
    int theme = 0;
    int appliedTheme = 0;
    int backgroundIndex = 0;
    int lightThemeColor = 0, appliedLightThemeColor = 0;
    int darkThemeColor = 0, appliedDarkThemeColor = 0;
    SharedPreferences settings;

    /**
     * Scroll states that refreshAdapters saves just before it swaps in a new adapter and restores
     * right after.
     */
    Parcelable albumGridState;
    Parcelable listViewState;
    Parcelable smallGridState;

    LayoutInflater layoutInflater;
    ViewPager viewPager;
    AlbumPagerAdapter pagerAdapter;
    LinearLayout headerLayout;
    LinearLayout bottomLayout;
    LinearLayout rootLayout;
    GridView albumGrid;
    ListView listView;
    GridView smallGrid;
    AlbumListAdapter2 albumAdapter;
    /**
     * A private copy of the main service's search result albums, rebuilt on every refreshAdapters.
     * List positions, counts and interval selection all refer to its order.
     */
    ArrayList albums;
    /**
     * Kept in step with selectedSongIds: adding or removing an album also adds or removes that
     * album's track ids, and every bulk change in this class clears both lists together.
     */
    ArrayList selectedAlbums;
    /**
     * Boxed Long song ids; the action methods unbox them with a (long) cast into arrays or URIs.
     */
    ArrayList selectedSongIds;
    TextView headerText;
    TextView selectCountText;
    String searchQuery = "";

    ImageView playPauseImage;
    ImageView albumArtImage;
    TextView songNameText;
    TextView artistNameText;

    /**
     * Indexed by backgroundIndex in applyWindowTheme, so valid indices are 0 to 2. Any other value
     * throws there, and the catch leaves the window background unchanged.
     */
    int[] backgroundDrawables = {
            R.drawable.z_bk_1,
            R.drawable.z_bk_2,
            R.drawable.z_bk_3,
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            // Settings are read, and the theme, locale, font and text size applied, before
            // super.onCreate and setContentView, so the layout inflates with them. Each value is
            // also copied into its applied* twin for later comparison in applyPreferences.
            settings = getApplicationContext().getSharedPreferences("my_settings", MODE_PRIVATE);
            language = settings.getString("language", "system");
            appliedLanguage = language;
            appFont = settings.getInt("app_font", 0);
            appliedAppFont = appFont;
            textSize = settings.getInt("app_text_size", 100);
            appliedTextSize = textSize;
            theme = settings.getInt("theme", 0);
            appliedTheme = theme;
            lightThemeColor = settings.getInt("theme_color_light", 0);
            appliedLightThemeColor = lightThemeColor;
            darkThemeColor = settings.getInt("theme_color_dark", 0);
            appliedDarkThemeColor = darkThemeColor;
            dayStartTime = settings.getFloat("day_start_time", 8f);
            appliedDayStartTime = dayStartTime;
            dayEndTime = settings.getFloat("day_end_time", 20f);
            appliedDayEndTime = dayEndTime;
            useAmoled = settings.getBoolean("use_amoled_in_day_night_mode", false);
            appliedUseAmoled = useAmoled;

            // The returned index picks the window background from backgroundDrawables. It is
            // computed only here, so applyWindowTheme keeps using it until the activity is
            // recreated.
            backgroundIndex = MediaUtils.applyAutoTheme(ActivityMultiSelectSearchAlbums.this, theme, dayStartTime, dayEndTime, lightThemeColor, darkThemeColor, useAmoled);

            MediaUtils.setAppLocale(ActivityMultiSelectSearchAlbums.this, language);
            MediaUtils.applyFontStyle(ActivityMultiSelectSearchAlbums.this, appFont);
            MediaUtils.applyTextSizeStyle(ActivityMultiSelectSearchAlbums.this, textSize);
        } catch (Exception ignored) {
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_multi_select_search_albums);

        rootLayout = (LinearLayout) findViewById(R.id.root);
        headerLayout = (LinearLayout) findViewById(R.id.header);
        bottomLayout = (LinearLayout) findViewById(R.id.bottom);
        headerText = (TextView) findViewById(R.id.header_txt);
        selectCountText = (TextView) findViewById(R.id.select_count_txt);
        layoutInflater = LayoutInflater.from(this);
        // The three list views are inflated once without a parent and kept for the life of the
        // activity. The pager attaches whichever one matches the list type, and a single adapter
        // backs all three.
        albumGrid = (GridView) layoutInflater.inflate(R.layout.gridview, null);
        listView = (ListView) layoutInflater.inflate(R.layout.listview, null);
        smallGrid = (GridView) layoutInflater.inflate(R.layout.gridview_small, null);
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        try {
            selectedSongIds = new ArrayList();
            selectedAlbums = new ArrayList();
        } catch (Exception ignored) {
        }

        albumArtImage = (ImageView) findViewById(R.id.album_art);
        songNameText = (TextView) findViewById(R.id.song_name);
        artistNameText = (TextView) findViewById(R.id.artist_name);
        playPauseImage = (ImageView) findViewById(R.id.play_pause);

        timer = new Timer();
        handler = new Handler();
        // Polls the service to keep the play/pause button and the now-playing bar up to date
        updateTask = new TimerTask() {
            @Override
            public void run() {
                // A TimerTask runs on the timer's own thread. The work is therefore posted to a
                // Handler made on the main thread, where views may be touched.
                handler.post(new Runnable() {
                    public void run() {
                        try {
                            // The button image changes only when the playing state flips, not on
                            // every 200 ms tick.
                            if (isPlaying != mainService.isPlaybackActive()) {
                                isPlaying = mainService.isPlaybackActive();

                                if (isPlaying) {
                                    playPauseImage.setImageResource(R.drawable.pause_1);
                                } else {
                                    playPauseImage.setImageResource(R.drawable.play_1);
                                }
                            }
                        } catch (Exception ignored) {
                        }
                        try {
                            // Title, artist and art are reloaded only on a track change, which
                            // keeps the bitmap lookup out of most ticks; the list is then redrawn
                            // through notifyDataSetChanged.
                            if (currentSongId != mainService.getCurrentTrackId()) {
                                currentSongId = mainService.getCurrentTrackId();
                                songNameText.setText(mainService.getCurrentTrackTitle());
                                artistNameText.setText(mainService.getArtistName());
                                albumArtImage.setImageBitmap(mainService.getAlbumArtBitmap(getApplicationContext()));

                                albumAdapter.notifyDataSetChanged();
                            }
                        } catch (Exception ignored) {
                        }
                    }
                });
            }
        };
        // First run after 100 ms, then every 200 ms until timer.cancel in onDestroy.
        timer.schedule(updateTask, 100L, 200L);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        try {
            // Replacing the stored intent lets applyIntentSelection, run from onResume once bound,
            // read the scroll position and album carried by this new intent.
            setIntent(intent);
        } catch (Exception ignored) {
        }
        super.onNewIntent(intent);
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
    public void onDestroy() {
        // The listener is removed before unbinding so the service stops calling back into a
        // destroyed activity. The main service is unbound only when it was bound.
        try {
            if (mainServiceBound) {
                mainService.removeListener(this);
                unbindService(mainServiceConnection);
                mainServiceBound = false;
            }
        } catch (Exception ignored) {
        }
        try {
            // Unbinding is tried whatever preferencesServiceBound says. Unbinding a connection
            // that is not bound throws IllegalArgumentException, which the catch absorbs.
            unbindService(preferencesServiceConnection);
            preferencesServiceBound = false;
        } catch (Exception ignored) {
        }
        try {
            // Stops the polling task so it no longer posts work for a destroyed activity.
            timer.cancel();
        } catch (Exception ignored) {
        }
        super.onDestroy();
    }

    @Override
    public void onResume() {
        try {
            // Only the preferences service is started here. The main service is started and bound
            // later from preferencesServiceConnection, so the preferences service is ready before
            // refreshAdapters needs its display settings.
            if (!mainServiceBound) {
                preferencesServiceIntent = new Intent(this, PreferencesService.class);
                startForegroundService(preferencesServiceIntent);
                bindService(preferencesServiceIntent, preferencesServiceConnection, BIND_AUTO_CREATE);
            }
        } catch (Exception ignored) {
        }

        // May call recreate when a setting changed since this instance was built; the rest of this
        // method still runs on the activity being replaced.
        applyPreferences();

        // On a first launch the service is not bound yet, and the main connection applies the
        // extras itself. This branch covers a return with a new intent while already bound.
        if (mainServiceBound) {
            applyIntentSelection();
        }

        super.onResume();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Tracks are removed from the service only when the user confirms the deletion. A cancel
        // leaves pendingDeleteIds and the lists as they are.
        if (requestCode == 1236 && resultCode == Activity.RESULT_OK) {
            try {
                // removeTracks gets only the ids that were sent for deletion. Ids of 0 or less,
                // which got no URI, are not removed from the service.
                mainService.removeTracks(pendingDeleteIds);
                pendingDeleteIds.clear();
                returnToSearch();
                mainService.showToast(getApplicationContext(), getString(R.string.deleted_successfully), Toast.LENGTH_SHORT);
            } catch (Exception ignored) {
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back goes through returnToSearch instead of the default behaviour, so the search screen
        // gets the scroll position and this activity finishes.
        returnToSearch();
    }

    @Override
    public void onShuffleChanged(boolean isShuffleOn) {
        // A shuffle change reported by the service closes this screen with finish, without passing
        // the scroll position back as returnToSearch does.
        finish();
    }

    @Override
    public void onRepeatChanged(boolean isRepeatOn) {
        // A repeat change rebuilds the album list and adapter from the service.
        refreshAdapters();
    }

    @Override
    public void onLoopChanged(boolean isLoopOn) {
        // A loop change reapplies the header and bar visibility.
        updateHeaderVisibility();
    }

    @Override
    public void onSortChanged(String sortCriterion) {
    }

    public void backButtonClicked(View view) {
        returnToSearch();
    }

    /**
     * Shows the multi-select actions in a dialog. Each entry runs its action and then cancels
     * menuDialog, the dialog returned by show at the end, so the field is set before any entry can
     * be tapped.
     */
    public void menuButtonClicked(View anchorView) {
        try {
            LayoutInflater layoutInflater = LayoutInflater.from(this);
            LinearLayout menuContainer = (LinearLayout) layoutInflater.inflate(R.layout.layout_dialog_menu_multi_select_albums, null);

            LinearLayout playButton = (LinearLayout) menuContainer.findViewById(R.id.play);
            LinearLayout enqueueNextButton = (LinearLayout) menuContainer.findViewById(R.id.enqueue_next);
            LinearLayout enqueueLastButton = (LinearLayout) menuContainer.findViewById(R.id.enqueue_last);
            LinearLayout addToPlaylistButton = (LinearLayout) menuContainer.findViewById(R.id.add_to_playlist);
            LinearLayout shareSongsButton = (LinearLayout) menuContainer.findViewById(R.id.share);
            LinearLayout deleteSelectedButton = (LinearLayout) menuContainer.findViewById(R.id.delete);
            LinearLayout selectAllButton = (LinearLayout) menuContainer.findViewById(R.id.select_all);
            LinearLayout deSelectAllButton = (LinearLayout) menuContainer.findViewById(R.id.deselect_all);
            LinearLayout selectIntervalButton = (LinearLayout) menuContainer.findViewById(R.id.select_range);
            LinearLayout selectInverseButton = (LinearLayout) menuContainer.findViewById(R.id.select_inverse);

            playButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    // The action methods take a View only so they can serve as layout click
                    // handlers. They ignore it, so null is passed.
                    playSelectedItems(null);
                    menuDialog.cancel();
                }
            });

            enqueueNextButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    playSelectedItemsNext(null);
                    menuDialog.cancel();
                }
            });

            enqueueLastButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    addSelectedItemsToQueue(null);
                    menuDialog.cancel();
                }
            });

            addToPlaylistButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    // The anchor is passed through, but openPlaylistChooserSelectedItems builds a
                    // dialog and does not read it.
                    openPlaylistChooserSelectedItems(anchorView);
                    menuDialog.cancel();
                }
            });

            shareSongsButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    shareSelectedItems(null);
                    menuDialog.cancel();
                }
            });

            deleteSelectedButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    checkAndDeleteSelectedItems(null);
                    menuDialog.cancel();
                }
            });

            selectAllButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    selectAllItems(null);
                    menuDialog.cancel();
                }
            });

            deSelectAllButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    deSelectAllItems(null);
                    menuDialog.cancel();
                }
            });

            selectIntervalButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    selectInterval(null);
                    menuDialog.cancel();
                }
            });

            selectInverseButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    selectInverse(null);
                    menuDialog.cancel();
                }
            });

            AlertDialog.Builder menuBuilder = new AlertDialog.Builder(this);
            menuBuilder.setView(menuContainer);
            menuDialog = menuBuilder.show();
        } catch (Exception ignored) {
        }
    }

    /**
     * Offers the same actions as menuButtonClicked, as a PopupMenu anchored to the tapped view.
     * The item ids come from the menu resource and differ from the dialog's view ids, for instance
     * select_interval against select_range.
     */
    public void menuButtonPopupClicked(View anchorView) {
        try {
            PopupMenu popupMenu = new PopupMenu(this, anchorView);
            getMenuInflater().inflate(R.menu.menu_multi_select_albums, popupMenu.getMenu());
            popupMenu.show();
            popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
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
                            openPlaylistChooserSelectedItems(anchorView);
                        } else if (item.getItemId() == R.id.share_selected) {
                            shareSelectedItems(null);
                        } else if (item.getItemId() == R.id.delete_selected) {
                            checkAndDeleteSelectedItems(null);
                        }
                    } catch (Exception ignored) {
                    }
                    // Returning true marks the click as handled, including ids that match no
                    // branch.
                    return true;
                }
            });
        } catch (Exception ignored) {
        }
    }

    /**
     * Chooses by the cached isPlaying from the polling task, so just after a state change the
     * choice can trail the service by up to one 200 ms tick.
     */
    public void playPauseButtonClicked(View view) {
        try {
            if (isPlaying)
                mainService.pauseOrStopPlayback();
            else
                mainService.resumePlayback();
        } catch (Exception ignored) {
        }
    }

    public void nextButtonClicked(View view) {
        try {
            mainService.playNext();
        } catch (Exception ignored) {
        }
    }

    public void prevButtonClicked(View view) {
        try {
            mainService.skipBackOrPrevious();
        } catch (Exception ignored) {
        }
    }

    /**
     * FLAG_ACTIVITY_REORDER_TO_FRONT brings an existing queue activity forward instead of stacking
     * a new one.
     */
    public void queueClicked(View v) {
        try {
            Intent intent = new Intent(getApplicationContext(), ActivityPlayingQueue.class);
            try {
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            } catch (Exception ignored) {
            }
            startActivity(intent);
        } catch (Exception ignored) {
        }
    }

    public void bottomClicked(View view) {
        openPlayer();
    }

    /**
     * Applies what the search screen passed: tmp1 and tmp2 restore the scroll position, and tmp3
     * and tmp4 name an album to preselect. It needs albums and albumAdapter from refreshAdapters,
     * which the main connection runs first.
     */
    public void applyIntentSelection() {
        try {
            int firstIndex;
            int topOffset;

            firstIndex = getIntent().getIntExtra("tmp1", -1);
            topOffset = getIntent().getIntExtra("tmp2", -1);
            getIntent().getParcelableExtra("tmp5");

            String selectedAlbumName = getIntent().getStringExtra("tmp3");
            String selectedAlbumArtist = getIntent().getStringExtra("tmp4");

            // The extras are removed after reading, so a later onResume on the same intent does
            // not scroll back or preselect again.
            getIntent().removeExtra("tmp1");
            getIntent().removeExtra("tmp2");
            getIntent().removeExtra("tmp3");
            getIntent().removeExtra("tmp4");
            getIntent().removeExtra("tmp5");
            getIntent().removeExtra("intent_extra");

            // -1 is the default for a missing extra. The position is only restored when the index
            // was passed; the pixel offset may take any value.
            if (firstIndex != -1) {
                // getSearchAlbumsListType picks the visible view: 5 means albumGrid, 4 means smallGrid,
                // anything else means listView. getPageView, returnToSearch and albumClicked use
                // the same mapping, so all of them must change together.
                if (mainService.getSearchAlbumsListType() == 5) {
                    albumGrid.setSelection(firstIndex);
                } else if (mainService.getSearchAlbumsListType() == 4) {
                    smallGrid.setSelection(firstIndex);
                } else {
                    listView.setSelectionFromTop(firstIndex, topOffset);
                }
            }

            // The album is preselected only when both name and artist are present. isAlbumSelected
            // keeps it from being added twice if it is already in the selection.
            if (selectedAlbumName != null && selectedAlbumArtist != null) {
                if (!isAlbumSelected(selectedAlbumName, selectedAlbumArtist)) {
                    addAlbumToSelection(selectedAlbumName, selectedAlbumArtist);
                }
                albumAdapter.notifyDataSetChanged();
                // Shows selected albums over all albums in the default locale; for example, 3
                // selected of 12 reads "3 / 12".
                selectCountText.setText(String.format(Locale.getDefault(), "%d / %d", selectedAlbums.size(), albums.size()));
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Rebuilds everything shown from the services: a new pager adapter, a fresh albums copy, and a
     * new AlbumListAdapter2 built with the list type and display flags read now. Changes to those
     * settings therefore appear on the next call.
     */
    public void refreshAdapters() {
        try {
            // The states are saved first because setting a new adapter on a list resets its scroll
            // position.
            albumGridState = albumGrid.onSaveInstanceState();
            listViewState = listView.onSaveInstanceState();
            smallGridState = smallGrid.onSaveInstanceState();
        } catch (Exception ignored) {
        }

        // Holds one page, titled with the albums string; getPageView supplies its view.
        pagerAdapter = new AlbumPagerAdapter(1, new String[]{
                getString(R.string.albums)
        });

        viewPager.setAdapter(pagerAdapter);

        try {
            // A new list each time, so the adapter holds a separate list object from the service's
            // own. If the service call throws, albums stays empty and the count shows 0.
            albums = new ArrayList();
            albums.addAll(mainService.getSearchResultAlbums());
        } catch (Exception ignored) {
        }

        try {
            // One adapter is set on all three views, and only the one the pager attaches is
            // visible. If this throws, for example while preferencesService is still null, the
            // views keep their previous adapter.
            albumAdapter = new AlbumListAdapter2(
                    this,
                    albums,
                    mainService.getSearchAlbumsListType(),
                    preferencesService.getSearchAlbumsDisplaySettings(),
                    mainService.isReadEmbeddedAlbumArts(),
                    mainService.isJAudioTagger(),
                    mainService.isReadAlbumArtsFromFilePaths(),
                    mainService.isLoadAlbumArtsInLists(),
                    mainService.isExtraSpacingInListMenu()
            );
            albumGrid.setAdapter(albumAdapter);
            listView.setAdapter(albumAdapter);
            smallGrid.setAdapter(albumAdapter);
        } catch (Exception ignored) {
        }

        try {
            // Puts each view back at the scroll position saved above.
            albumGrid.onRestoreInstanceState(albumGridState);
            listView.onRestoreInstanceState(listViewState);
            smallGrid.onRestoreInstanceState(smallGridState);
        } catch (Exception ignored) {
        }
    }

    /**
     * A single-page adapter. The one page is whichever shared list view matches getSearchAlbumsListType.
     */
    public class AlbumPagerAdapter extends PagerAdapter {

        int pageCount;
        String[] pageTitles;

        public AlbumPagerAdapter(int count, String[] titles) {
            pageCount = count;
            pageTitles = titles;
        }

        @Override
        public int getCount() {
            return pageCount;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The view itself is returned as the page key, which isViewFromObject checks by
            // identity. The view is added at index 0 of the pager.
            View pageView = getPageView(position);
            ViewPager viewPager = (ViewPager) container;
            viewPager.addView(pageView, 0);
            return pageView;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == ((View) object);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            ViewPager viewPager = (ViewPager) container;
            View view = (View) object;
            viewPager.removeView(view);
        }

        /**
         * Position 0 gives the view for the current list type, and any other position gives null.
         * refreshAdapters builds the adapter with a count of 1, so only position 0 is requested.
         */
        public View getPageView(int position) {
            if (position == 0) {
                if (mainService.getSearchAlbumsListType() == 5) {
                    return albumGrid;
                } else if (mainService.getSearchAlbumsListType() == 4) {
                    return smallGrid;
                } else {
                    return listView;
                }
            } else {
                return null;
            }
        }
    }

    /**
     * Adds without checking for an existing entry. Callers either test isAlbumSelected first or
     * clear both lists beforehand; a repeat call would add the album and its ids twice. The song
     * ids come from findTracks for the same name and artist.
     */
    public void addAlbumToSelection(String albumName, String albumArtist) {
        selectedAlbums.add(findAlbum(albumName, albumArtist));
        selectedSongIds.addAll(mainService.songsToIds(mainService.findTracks(albumName, albumArtist)));
    }

    /**
     * Removes at most one Album entry, then strips that album's track ids from selectedSongIds.
     */
    public void removeAlbumFromSelection(String albumName, String albumArtist) {
        for (int i = 0; i < selectedAlbums.size(); i++) {
            // When isSplitAlbums is true, albums match on name and artist. Otherwise they match on
            // name alone, so two albums sharing a name count as one. findAlbum and
            // findSelectedAlbum follow the same rule, and all three must stay consistent.
            if (mainService.isSplitAlbums()) {
                if (((Album) selectedAlbums.get(i)).getName().equals(albumName) && ((Album) selectedAlbums.get(i)).getArtist().equals(albumArtist)) {
                    selectedAlbums.remove(i);
                    break;
                }
            } else {
                if (((Album) selectedAlbums.get(i)).getName().equals(albumName)) {
                    selectedAlbums.remove(i);
                    break;
                }
            }
        }
        // ArrayList.removeAll drops every occurrence of each of these ids.
        selectedSongIds.removeAll(mainService.songsToIds(mainService.findTracks(albumName, albumArtist)));
    }

    /**
     * Uses the same isSplitAlbums matching as findSelectedAlbum. With splitting off, a selected
     * album with the same name counts even if its artist differs.
     */
    public boolean isAlbumSelected(String albumName, String albumArtist) {
        return findSelectedAlbum(albumName, albumArtist) != null;
    }

    /**
     * Returns the first album in albums that matches under the isSplitAlbums rule, or null if none
     * matches.
     */
    public Album findAlbum(String albumName, String albumArtist) {
        if (mainService.isSplitAlbums()) {
            for (int i = 0; i < albums.size(); i++) {
                if (albumName.equals(((Album) albums.get(i)).getName()) && albumArtist.equals(((Album) albums.get(i)).getArtist()))
                    return (Album) albums.get(i);
            }
        } else {
            for (int i = 0; i < albums.size(); i++) {
                if (albumName.equals(((Album) albums.get(i)).getName())) return (Album) albums.get(i);
            }
        }
        return null;
    }

    /**
     * Mirrors findAlbum but searches selectedAlbums, and returns null when nothing matches.
     */
    public Album findSelectedAlbum(String albumName, String albumArtist) {
        if (mainService.isSplitAlbums()) {
            for (int i = 0; i < selectedAlbums.size(); i++) {
                if (albumName.equals(((Album) selectedAlbums.get(i)).getName()) && albumArtist.equals(((Album) selectedAlbums.get(i)).getArtist()))
                    return (Album) selectedAlbums.get(i);
            }
        } else {
            for (int i = 0; i < selectedAlbums.size(); i++) {
                if (albumName.equals(((Album) selectedAlbums.get(i)).getName()))
                    return (Album) selectedAlbums.get(i);
            }
        }
        return null;
    }

    /**
     * Rebuilds the selection in albums order and drops selected entries that are no longer in
     * albums. For example, with albums A, B, C and a selection of C then A, the result is A then
     * C. selectedSongIds is refilled in that order, which decides the track playSelectedItems
     * starts first.
     */
    public void rebuildSelection() {
        try {
            ArrayList selectedAlbumsSnapshot = new ArrayList();

            // The matches are copied out before the clear below, since findSelectedAlbum reads
            // selectedAlbums.
            for (int i = 0; i < albums.size(); i++) {
                if (findSelectedAlbum(((Album) albums.get(i)).getName(), ((Album) albums.get(i)).getArtist()) != null)
                    selectedAlbumsSnapshot.add((Album) albums.get(i));
            }

            selectedAlbums.clear();
            selectedSongIds.clear();

            for (int i = 0; i < selectedAlbumsSnapshot.size(); i++) {
                addAlbumToSelection(((Album) selectedAlbumsSnapshot.get(i)).getName(), ((Album) selectedAlbumsSnapshot.get(i)).getArtist());
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Clears both lists and re-adds each album in albums order.
     */
    public void selectAllItems(View view) {
        try {
            selectedAlbums.clear();
            selectedSongIds.clear();

            for (int i = 0; i < albums.size(); i++) {
                addAlbumToSelection(((Album) albums.get(i)).getName(), ((Album) albums.get(i)).getArtist());
            }

            albumAdapter.notifyDataSetChanged();
            selectCountText.setText(String.format(Locale.getDefault(), "%d / %d", selectedAlbums.size(), albums.size()));
        } catch (Exception ignored) {
        }
    }

    /**
     * Empties both lists, so the count then reads "0 / n" for n albums.
     */
    public void deSelectAllItems(View view) {
        try {
            selectedAlbums.clear();
            selectedSongIds.clear();

            albumAdapter.notifyDataSetChanged();
            selectCountText.setText(String.format(Locale.getDefault(), "%d / %d", selectedAlbums.size(), albums.size()));
        } catch (Exception ignored) {
        }
    }

    /**
     * Scans from the end and returns the highest index whose album is selected, or -1 when none
     * is. firstSelectedIndex is the same scan from the start.
     */
    public int lastSelectedIndex() {
        for (int i = albums.size() - 1; i >= 0; i--) {
            if (isAlbumSelected(((Album) albums.get(i)).getName(), ((Album) albums.get(i)).getArtist()))
                return i;
        }
        return -1;
    }

    public int firstSelectedIndex() {
        for (int i = 0; i < albums.size(); i++) {
            if (isAlbumSelected(((Album) albums.get(i)).getName(), ((Album) albums.get(i)).getArtist()))
                return i;
        }
        return -1;
    }

    /**
     * Fills the gap between the first and last selected albums. For example, with indices 2 and 5
     * selected out of 8, the result covers indices 2 to 5, four albums, and the count reads "4 /
     * 8".
     */
    public void selectInterval(View view) {
        try {
            // With fewer than two albums selected there is no range, so the selection is left
            // alone.
            if (selectedAlbums.size() < 2) return;

            int firstIndex = firstSelectedIndex();
            int lastIndex = lastSelectedIndex();
            ArrayList intervalSelection = new ArrayList();

            for (int i = firstIndex; i <= lastIndex; i++) {
                intervalSelection.add((Album) albums.get(i));
            }

            selectedAlbums.clear();
            selectedSongIds.clear();

            for (int i = 0; i < intervalSelection.size(); i++) {
                addAlbumToSelection(((Album) intervalSelection.get(i)).getName(), ((Album) intervalSelection.get(i)).getArtist());
            }

            albumAdapter.notifyDataSetChanged();
            selectCountText.setText(String.format(Locale.getDefault(), "%d / %d", selectedAlbums.size(), albums.size()));
        } catch (Exception ignored) {
        }
    }

    /**
     * Every album not currently selected becomes selected, and the rest are dropped. For example,
     * 3 selected of 10 becomes 7 selected.
     */
    public void selectInverse(View view) {
        try {
            ArrayList inverseSelection = new ArrayList();

            for (int i = 0; i < albums.size(); i++) {
                if (!isAlbumSelected(((Album) albums.get(i)).getName(), ((Album) albums.get(i)).getArtist()))
                    inverseSelection.add((Album) albums.get(i));
            }

            selectedAlbums.clear();
            selectedSongIds.clear();

            for (int i = 0; i < inverseSelection.size(); i++) {
                addAlbumToSelection(((Album) inverseSelection.get(i)).getName(), ((Album) inverseSelection.get(i)).getArtist());
            }

            albumAdapter.notifyDataSetChanged();
            selectCountText.setText(String.format(Locale.getDefault(), "%d / %d", selectedAlbums.size(), albums.size()));
        } catch (Exception ignored) {
        }
    }

    /**
     * Starts the first selected song, then hands all selected ids to the service as the new play
     * source. The ids keep the selection order, which rebuildSelection and the bulk selectors keep
     * in albums order.
     */
    public void playSelectedItems(View view) {
        try {
            if (selectedAlbums.size() > 0) {
                // Copies the boxed ids into a long array, the form the service calls below take.
                long[] songIds = new long[selectedSongIds.size()];

                for (int i = 0; i < selectedSongIds.size(); i++) {
                    songIds[i] = (long) selectedSongIds.get(i);
                }

                // Needs at least one id. The guard above checks albums, so with an empty id list
                // this index throws, and the catch ends the call with no toast.
                mainService.playTrackNow(songIds[0]);
                mainService.setPlaylistSource(songIds, "", getString(R.string.albums), false, true);
                returnToSearch();
                mainService.showToast(getApplicationContext(), getResources().getString(R.string.playing_selected_albums), Toast.LENGTH_SHORT);
            } else {
                mainService.showToast(getApplicationContext(), getResources().getString(R.string.no_album_selected), Toast.LENGTH_SHORT);
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Works like playSelectedItems but starts from a random selected song. nextInt(n) returns 0 to
     * n-1, so with 12 ids any index from 0 to 11 can start. After setting the source it calls
     * setRepeatMode(3) and returns to search without a toast.
     */
    public void shuffleButtonClicked(View view) {
        try {
            if (selectedAlbums.size() > 0) {
                long[] songIds = new long[selectedSongIds.size()];

                for (int i = 0; i < selectedSongIds.size(); i++) {
                    songIds[i] = (long) selectedSongIds.get(i);
                }

                long randomSongId = (long) selectedSongIds.get(new Random().nextInt(selectedSongIds.size()));
                mainService.playTrackNow(randomSongId);
                mainService.setPlaylistSource(songIds, "", getString(R.string.albums), false, true);
                mainService.setRepeatMode(3);
                returnToSearch();
            } else {
                mainService.showToast(getApplicationContext(), getResources().getString(R.string.no_album_selected), Toast.LENGTH_SHORT);
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Inserts all selected ids through addAllToQueueNext and returns to search. This method does
     * not change the playing track.
     */
    public void playSelectedItemsNext(View view) {
        try {
            if (selectedAlbums.size() > 0) {
                long[] songIds = new long[selectedSongIds.size()];

                for (int i = 0; i < selectedSongIds.size(); i++) {
                    songIds[i] = (long) selectedSongIds.get(i);
                }

                mainService.addAllToQueueNext(songIds);
                returnToSearch();
            } else {
                mainService.showToast(getApplicationContext(), getResources().getString(R.string.no_album_selected), Toast.LENGTH_SHORT);
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Works like playSelectedItemsNext but passes the ids to enqueueAllLast.
     */
    public void addSelectedItemsToQueue(View view) {
        try {
            if (selectedAlbums.size() > 0) {
                long[] songIds = new long[selectedSongIds.size()];

                for (int i = 0; i < selectedSongIds.size(); i++) {
                    songIds[i] = (long) selectedSongIds.get(i);
                }

                mainService.enqueueAllLast(songIds);
                returnToSearch();
            } else {
                mainService.showToast(getApplicationContext(), getResources().getString(R.string.no_album_selected), Toast.LENGTH_SHORT);
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Builds a dialog that lists playlists by name, with one text row and one divider per
     * playlist. A new-playlist entry opens showCreatePlaylistDialog.
     */
    public void openPlaylistChooserSelectedItems(View v) {
        try {
            LayoutInflater playlistInflater = LayoutInflater.from(this);
            LinearLayout playlistsContainer = (LinearLayout) playlistInflater.inflate(R.layout.layout_dialog_menu_playlists_list, null);

            LinearLayout addToNewPlaylist = (LinearLayout) playlistsContainer.findViewById(R.id.new_playlist);
            LinearLayout playlistListContainer = (LinearLayout) playlistsContainer.findViewById(R.id.items_container);

            addToNewPlaylist.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showCreatePlaylistDialog();
                    playlistChooserDialog.cancel();
                }
            });

            // getSortedPlaylists is called again on each pass and for each name, so the list is
            // read several times while the dialog is built.
            for (int i = 0; i < mainService.getSortedPlaylists().size(); i++) {
                TextView playlistItem = (TextView) playlistInflater.inflate(
                        R.layout.layout_playlist_item_text,
                        playlistsContainer,
                        false
                );
                LinearLayout dividerLayout = (LinearLayout) playlistInflater.inflate(
                        R.layout.layout_playlist_item_divider,
                        playlistsContainer,
                        false
                );

                playlistItem.setText(((Playlist2) mainService.getSortedPlaylists().get(i)).getName());
                // The tag stores the name, and the click handler reads it back, so the row adds to
                // a playlist by name, not by position.
                playlistItem.setTag(((Playlist2) mainService.getSortedPlaylists().get(i)).getName());

                playlistItem.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        addSelectedToPlaylist((String) view.getTag());
                        // playlistChooserDialog is assigned by show below, before any row can be
                        // tapped.
                        playlistChooserDialog.cancel();
                    }
                });

                playlistListContainer.addView(playlistItem);
                playlistListContainer.addView(dividerLayout);
            }

            AlertDialog.Builder chooserBuilder = new AlertDialog.Builder(this);
            chooserBuilder.setView(playlistsContainer);
            playlistChooserDialog = chooserBuilder.show();
        } catch (Exception ignored) {
        }
    }

    /**
     * Offers the playlists in a PopupMenu, or shows a toast when nothing is selected. The create
     * item comes from the menu resource, and the playlist items are added in group 1.
     */
    public void openPlaylistChooserPopupSelectedItems(final View anchorView) {
        try {
            if (selectedAlbums.size() > 0) {
                PopupMenu playlistMenu = new PopupMenu(ActivityMultiSelectSearchAlbums.this, anchorView);
                getMenuInflater().inflate(R.menu.menu_add_to_playlist, playlistMenu.getMenu());

                try {
                    for (int i = 0; i < mainService.getSortedPlaylists().size(); i++) {
                        // Each menu item id is the playlist's index in getSortedPlaylists, in group 1
                        // and ordered from 1. addSelectedToPlaylistAt resolves that index again on
                        // click, so the list order must not change in between.
                        playlistMenu.getMenu().add(1, i, (i + 1), ((Playlist2) mainService.getSortedPlaylists().get(i)).getName());
                    }
                } catch (Exception ignored) {
                }

                playlistMenu.show();
                playlistMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    public boolean onMenuItemClick(MenuItem item) {
                        try {
                            // The resource id make_playlist is checked first; any other id is
                            // taken as a playlist index.
                            if (item.getItemId() == R.id.make_playlist) {
                                showCreatePlaylistDialog();
                            } else {
                                addSelectedToPlaylistAt(item.getItemId());
                            }
                        } catch (Exception ignored) {
                        }
                        return true;
                    }
                });
            } else {
                mainService.showToast(getApplicationContext(), getResources().getString(R.string.no_album_selected), Toast.LENGTH_SHORT);
            }
        } catch (Exception ignored) {
        }
    }

    public void shareSelectedItems(View view) {
        try {
            if (selectedAlbums.size() > 0) {
                // returnToSearch runs before the share intent is built, and the chooser is still
                // started from this finishing activity.
                returnToSearch();
                ArrayList availableIds = new ArrayList();

                for (int i = 0; i < selectedSongIds.size(); i++) {
                    // Each id becomes the external audio content URI with the id appended as its
                    // last path segment; for example, id 42 gives that URI ending in /42.
                    Uri songUri = ContentUris.withAppendedId(
                            MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                            (long) selectedSongIds.get(i)
                    );
                    availableIds.add(songUri);
                }

                Intent shareIntent = new Intent(Intent.ACTION_SEND_MULTIPLE);
                shareIntent.setType("audio/*");
                shareIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, availableIds);
                startActivity(Intent.createChooser(shareIntent, getResources().getString(R.string.share_tracks)));
            } else {
                mainService.showToast(getApplicationContext(), getResources().getString(R.string.no_album_selected), Toast.LENGTH_SHORT);
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Starts deletion when any album is selected and otherwise shows the no_album_selected toast.
     * An exception in the first block returns with no toast.
     */
    public void checkAndDeleteSelectedItems(View view) {
        try {
            if (selectedAlbums.size() != 0) {
                deleteSelectedFiles();
                return;
            }
        } catch (Exception ignored) {
            return;
        }

        try {
            mainService.showToast(getApplicationContext(), getResources().getString(R.string.no_album_selected), Toast.LENGTH_SHORT);
        } catch (Exception ignored) {
        }
    }

    /**
     * pendingDeleteIds keeps the selected song ids that get a content URI for onActivityResult.
     * Only ids greater than 0 get one. For example, with 10 ids of which 3 are 0 or negative, 7
     * URIs are requested and the message reports 3.
     */
    private void deleteSelectedFiles() {
        pendingDeleteIds = new ArrayList();
        ArrayList availableIds = new ArrayList();

        for (int i = 0; i < selectedSongIds.size(); i++) {
            if ((long) selectedSongIds.get(i) > 0) {
                Uri songUri = ContentUris.withAppendedId(
                        MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                        (long) selectedSongIds.get(i)
                );
                availableIds.add(songUri);
                pendingDeleteIds.add(selectedSongIds.get(i));
            }
        }

        // The toast appears only when some ids were skipped, and the skipped count fills the
        // format string of no_write_permission_for_this_many_files.
        if (availableIds.size() < selectedSongIds.size()) {
            mainService.showToastMessage(
                    String.format(
                            Locale.getDefault(),
                            getString(R.string.no_write_permission_for_this_many_files),
                            selectedSongIds.size() - availableIds.size()
                    )
            );
        }

        if (availableIds.size() > 0) {
            // subList(0, size) is a view of the whole list.
            List deleteUris = availableIds.subList(0, availableIds.size());
            // MediaStore.createDeleteRequest returns a PendingIntent for the system's own
            // confirmation dialog. The files are deleted only if the user agrees there.
            PendingIntent deleteIntent = MediaStore.createDeleteRequest(getContentResolver(), deleteUris);

            try {
                // Request code 1236 is the one onActivityResult checks. The three zeros are the
                // flags mask, the flag values and the extra flags.
                startIntentSenderForResult(deleteIntent.getIntentSender(), 1236, null, 0, 0, 0);
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Sends the whole selectedSongIds list to the service for the named playlist, then returns to
     * search.
     */
    public void addSelectedToPlaylist(String selectedPlaylist) {
        try {
            mainService.addSongsToPlaylist(selectedPlaylist, selectedSongIds);
            returnToSearch();
        } catch (Exception ignored) {
        }
    }

    /**
     * playlistIndex must be a valid index into getSortedPlaylists. An index out of range throws and
     * nothing is added.
     */
    public void addSelectedToPlaylistAt(int playlistIndex) {
        try {
            mainService.addSongsToPlaylist(
                    ((Playlist2) mainService.getSortedPlaylists().get(playlistIndex)).getName(),
                    selectedSongIds
            );
            returnToSearch();
        } catch (Exception ignored) {
        }
    }

    /**
     * Toggles the row's background and check mark directly, without notifyDataSetChanged. The
     * selected background depends on getSearchAlbumsListType, following the same 5 and 4 mapping.
     */
    public void albumClicked(View parentView) {
        // The row's tag must be a SongViewHolder whose albumName and artistName identify the
        // album. Any other tag throws, and the click does nothing.
        try {
            String albumName = ((SongViewHolder) parentView.getTag()).albumName;
            String albumArtist = ((SongViewHolder) parentView.getTag()).artistName;

            if (isAlbumSelected(albumName, albumArtist)) {
                removeAlbumFromSelection(albumName, albumArtist);
                ((LinearLayout) parentView.findViewById(R.id.selector))
                        .setBackgroundResource(R.color.multiUnselectedColor);
                ((ImageView) parentView.findViewById(R.id.check_box_img))
                        .setVisibility(View.GONE);
            } else {
                addAlbumToSelection(albumName, albumArtist);
                ((LinearLayout) parentView.findViewById(R.id.selector))
                        .setBackgroundResource(
                                mainService.getSearchAlbumsListType() == 5
                                        ? R.color.multiSelectedColor2
                                        : (mainService.getSearchAlbumsListType() == 4
                                        ? R.drawable.z_view_bk14
                                        : R.color.multiSelectedColor)
                        );
                ((ImageView) parentView.findViewById(R.id.check_box_img))
                        .setVisibility(View.VISIBLE);
            }

            // Reorders the selection to albums order after the toggle, so later plays start from
            // the first selected album in list order.
            rebuildSelection();
            selectCountText.setText(
                    String.format(
                            Locale.getDefault(),
                            "%d / %d",
                            selectedAlbums.size(),
                            albums.size()
                    )
            );

            // When isCancelSelectionModeOnZero is true, deselecting the last album closes the screen.
            if (mainService.isCancelSelectionModeOnZero() && selectedAlbums.size() == 0) {
                returnToSearch();
            }
        } catch (Exception ignored) {
        }
    }

    public void openAlbumMenu(View parentView) {
    }

    /**
     * Opens the player screen, bringing an existing instance forward with
     * FLAG_ACTIVITY_REORDER_TO_FRONT.
     */
    public void openPlayer() {
        try {
            Intent intent = new Intent(getApplicationContext(), ActivityPlayer.class);
            try {
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            } catch (Exception ignored) {
            }
            startActivity(intent);
        } catch (Exception ignored) {
        }
    }

    /**
     * Asks for a name and creates a playlist from the selected song ids.
     */
    public void showCreatePlaylistDialog() {
        try {
            LinearLayout dialogContainer = (LinearLayout) LayoutInflater.from(this)
                    .inflate(R.layout.layout_dialog_create_playlist, null);
            EditText playlistNameEditText = (EditText) dialogContainer.findViewById(R.id.edit_text);
            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
            dialogBuilder.setView(dialogContainer);

            dialogBuilder.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialogInterface, int which) {
                    // The name is trimmed, so input of only spaces counts as empty and shows the
                    // empty_name toast instead of creating a playlist.
                    String playlistName = playlistNameEditText.getText().toString().trim();

                    if (!playlistName.isEmpty()) {
                        mainService.createPlaylistWithSongs(selectedSongIds, playlistName);
                        returnToSearch();
                    } else {
                        try {
                            mainService.showToast(
                                    getApplicationContext(),
                                    getString(R.string.empty_name),
                                    Toast.LENGTH_SHORT
                            );
                        } catch (Exception ignored) {
                        }
                    }

                    // The dialog is cancelled in both cases, so an empty name does not keep it
                    // open for another try.
                    dialogInterface.cancel();
                }
            });

            dialogBuilder.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialogInterface, int which) {
                    dialogInterface.cancel();
                }
            });

            dialogBuilder.show();
        } catch (Exception ignored) {
        }
    }

    /**
     * Runs from every onResume. It rereads the settings, reapplies the window colours and
     * background, and recreates the activity when any value differs from its applied twin. For
     * example, if the text size was changed elsewhere from 100 to 120, appliedTextSize no longer
     * matches, so the applied values are updated and recreate rebuilds the screen, whose onCreate
     * applies the new size.
     */
    public void applyPreferences() {
        try {
            theme = settings.getInt("theme", 0);
            lightThemeColor = settings.getInt("theme_color_light", 0);
            darkThemeColor = settings.getInt("theme_color_dark", 0);
            language = settings.getString("language", "system");
            appFont = settings.getInt("app_font", 0);
            textSize = settings.getInt("app_text_size", 100);
            dayStartTime = settings.getFloat("day_start_time", 8f);
            dayEndTime = settings.getFloat("day_end_time", 20f);
            useAmoled = settings.getBoolean("use_amoled_in_day_night_mode", false);
            applyWindowTheme(ActivityMultiSelectSearchAlbums.this);

            if (
                    appliedTheme != theme ||
                            appliedLightThemeColor != lightThemeColor ||
                            appliedAppFont != appFont ||
                            !appliedLanguage.equals(language) ||
                            appliedDarkThemeColor != darkThemeColor ||
                            appliedDayStartTime != dayStartTime ||
                            appliedTextSize != textSize ||
                            appliedDayEndTime != dayEndTime ||
                            appliedUseAmoled != useAmoled
            ) {
                appliedTheme = theme;
                appliedLightThemeColor = lightThemeColor;
                appliedDarkThemeColor = darkThemeColor;
                appliedDayStartTime = dayStartTime;
                appliedDayEndTime = dayEndTime;
                appliedUseAmoled = useAmoled;
                appliedAppFont = appFont;
                appliedLanguage = language;
                appliedTextSize = textSize;

                recreate();
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Sets the status and navigation bar colours from resources and the window background from
     * backgroundDrawables[backgroundIndex].
     */
    public void applyWindowTheme(Activity activity) {
        try {
            Window currentWindow = activity.getWindow();
            // This flag lets the window draw the system bar backgrounds, which the two colour
            // calls below need in order to show.
            currentWindow.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            currentWindow.setStatusBarColor(activity.getResources().getColor(R.color.topStatusBarColorMax));
            currentWindow.setNavigationBarColor(activity.getResources().getColor(R.color.bottomNavColorMax));
            currentWindow.setBackgroundDrawableResource(backgroundDrawables[backgroundIndex]);
        } catch (Exception ignored) {
        }
    }

    public void updateHeaderVisibility() {
        try {
            // With the extended header bar on the extended header bar and its divider show and the bottom margin
            // hides. Otherwise it is the reverse.
            findViewById(R.id.extended_header_bar).setVisibility(mainService.isShowExtendedHeaderBar() ? View.VISIBLE : View.GONE);
            findViewById(R.id.header_2_divider).setVisibility(mainService.isShowExtendedHeaderBar() ? View.VISIBLE : View.GONE);
            findViewById(R.id.header_margin_bottom).setVisibility(mainService.isShowExtendedHeaderBar() ? View.GONE : View.VISIBLE);

            // The extended bottom bar and bottom_1_divider share one condition,
            // isShowExtendedBottomBar.
            findViewById(R.id.extended_bottom_bar).setVisibility(mainService.isShowExtendedBottomBar() ? View.VISIBLE : View.GONE);
            // The floating buttons show only with the extended header bar off and when
            // isShowFloatingButtonsInLists is true.
            findViewById(R.id.floating_buttons_container).setVisibility((mainService.isShowExtendedHeaderBar() || !mainService.isShowFloatingButtonsInLists()) ? View.GONE : View.VISIBLE);
            findViewById(R.id.bottom_1_divider).setVisibility(mainService.isShowExtendedBottomBar() ? View.VISIBLE : View.GONE);
        } catch (Exception ignored) {
        }
    }

    /**
     * Hands the current scroll position and saved list state to the search screen and closes this
     * one. The view it reads is chosen by the same 5 and 4 list type mapping.
     */
    public void returnToSearch() {
        try {
            int tmp1;
            int tmp2;
            Parcelable listState;

            if (mainService.getSearchAlbumsListType() == 5) {
                tmp1 = albumGrid.getFirstVisiblePosition();
                // With an empty list, getChildAt(0) is null and getTop throws, so no intent is
                // sent; finish still runs.
                tmp2 = albumGrid.getChildAt(0).getTop();
                listState = albumGrid.onSaveInstanceState();
            } else if (mainService.getSearchAlbumsListType() == 4) {
                tmp1 = smallGrid.getFirstVisiblePosition();
                tmp2 = smallGrid.getChildAt(0).getTop();
                listState = smallGrid.onSaveInstanceState();
            } else {
                tmp1 = listView.getFirstVisiblePosition();
                tmp2 = listView.getChildAt(0).getTop();
                listState = listView.onSaveInstanceState();
            }

            Intent intent = new Intent(getApplicationContext(), ActivitySearch.class);
            try {
                // The keys tmp1, tmp2 and tmp5 match the ones applyIntentSelection reads, and
                // intent_extra carries the string multiselect_search_albums.
                intent.putExtra("tmp1", tmp1);
                intent.putExtra("tmp2", tmp2);
                intent.putExtra("tmp5", listState);
                intent.putExtra("intent_extra", "multiselect_search_albums");
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            } catch (Exception ignored) {
            }
            startActivity(intent);
        } catch (Exception ignored) {
        }
        // finish sits outside the try, so the screen closes even if building or starting the
        // intent fails.
        finish();
    }

    /**
     * Second link of the binding chain. It runs after the preferences service connects, because
     * refreshAdapters reads preferencesService.
     */
    ServiceConnection mainServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            try {
                MainService.LocalBinder binder = (MainService.LocalBinder) service;
                mainService = binder.getService();
                mainServiceBound = true;
                // Registers this activity for the playback callbacks handled above.
                mainService.addListener(ActivityMultiSelectSearchAlbums.this);
            } catch (Exception ignored) {
            }

            try {
                searchQuery = getIntent().getStringExtra("search_query");
            } catch (Exception ignored) {
            }

            // Order matters: refreshAdapters fills albums and albumAdapter, which
            // applyIntentSelection then uses to scroll and preselect.
            updateHeaderVisibility();
            refreshAdapters();
            applyIntentSelection();
        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            // Only the flag is reset; mainService keeps its old reference.
            mainServiceBound = false;
        }
    };

    /**
     * First link of the binding chain: when the preferences service connects, the main service is
     * started and bound.
     */
    ServiceConnection preferencesServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            try {
                PreferencesService.LocalBinder binder = (PreferencesService.LocalBinder) service;
                preferencesService = binder.getService();
                preferencesServiceBound = true;
            } catch (Exception ignored) {
            }

            try {
                mainServiceIntent = new Intent(getApplicationContext(), MainService.class);
                startForegroundService(mainServiceIntent);
                bindService(mainServiceIntent, mainServiceConnection, BIND_AUTO_CREATE);
            } catch (Exception ignored) {
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            preferencesServiceBound = false;
        }
    };
}
