package renvania.musicplayer;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.slider.Slider;

import app.model.Playlist;
import app.model.PlaylistListener;
import app.model.SongViewHolder;
import power.amp.musicplayer.pi.audioplayer.R;
import app.ui.BaseActivity;
import app.ui.MediaUtils;
import app.ui.SongListAdapter;

import java.util.ArrayList;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

public class ActivitySearch extends BaseActivity implements PlaylistListener {


    /**
     * This is a linear scan that returns the first item whose name equals key, or null when none
     * matches. A null key throws, because equals is called on it.
     */
    public Playlist findItemByKey(String key) {

        for (int i = 0; i < allItems.size(); i++) {

            if (key.equals(allItems.get(i).getName())) {

                return allItems.get(i);
            }
        }

        return null;
    }

    boolean hasPendingSearch     = false;


    int lastSelectedIndex            = 0;

    /**
     * This starts at -2 so the first refresh tick that sees a different track id fills in the
     * title, artist and art.
     */
    long currentId = -2L;

    TextView emptyView                 = null;
    Handler      progressHandler,
            scanHandler,
            previewHandler;



    Timer        searchTimer,
            progressTimer,
            previewTimer;
    TimerTask    progressTask,
            previewTask,
            searchTask;


    AlertDialog  albumMenuDialog,
            addToPlaylistDialog;

    ArrayList albumResults;
    ArrayList albumResults2;
    ArrayList artistResults;
    ArrayList pendingDeleteIds;

    LinearLayout controlsLayout,
            playlistsTab,
            bottomLayout,
            contentLayout;

    PreferencesService preferencesService;


    public void nextButtonClicked(View view) {

        // A missing service or a failure in playNext is ignored, and the button does nothing.
        try {

            mainService.playNext();

        } catch (Exception e) {

        }
    }

    public void showSleepTimerDialog() {

        try {

            LinearLayout sectionLayout = (LinearLayout) LayoutInflater.from(this)

                    .inflate(R.layout.layout_sleep_timer_already_set_dialog, null);

            emptyView = sectionLayout.findViewById(R.id.sleep_timer_txt_2);

            // The service value is in milliseconds and is cut to whole seconds before formatting.
            // For example, 3,725,000 ms gives 3725 s, shown as 01:02:05.
            lastSelectedIndex = (int) (mainService.getLastSongId() / 1000L);

            String hms = String.format(Locale.getDefault(), "%02d:%02d:%02d",

                    TimeUnit.SECONDS.toHours(lastSelectedIndex),

                    TimeUnit.SECONDS.toMinutes(lastSelectedIndex)

                            % TimeUnit.HOURS.toMinutes(1),

                    TimeUnit.SECONDS.toSeconds(lastSelectedIndex)

                            % TimeUnit.MINUTES.toSeconds(1)
            );

            emptyView.setText(hms);

            AlertDialog.Builder builder = new AlertDialog.Builder(this);

            builder.setView(sectionLayout);

            // The dialog can close only through its two buttons, because both also cancel
            // progressTimer. A back-press dismissal would leave the 500 ms refresh running.
            builder.setCancelable(false);

            builder.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {

                @Override

                public void onClick(DialogInterface dialog, int whichButton) {

                    try {

                        if (albumMenuDialog != null) {

                            emptyView = null;

                            progressTimer.cancel();

                            albumMenuDialog.cancel();
                        }
                    } catch (Exception e) {

                    }
                }
            });

            builder.setNegativeButton(getResources().getString(R.string.turn_off), new DialogInterface.OnClickListener() {

                @Override

                public void onClick(DialogInterface dialog, int whichButton) {

                    try {

                        // This passes 0 ms, the value this button sends to switch the sleep timer
                        // off.
                        mainService.startSleepTimer(0L);

                        try {

                            mainService.showToast(getApplicationContext(),

                                    getString(R.string.sleep_timer_is_off), 0);

                        } catch (Exception r) {

                        }

                        if (albumMenuDialog != null) {

                            emptyView = null;

                            progressTimer.cancel();

                            albumMenuDialog.cancel();
                        }
                    } catch (Exception e) {

                    }
                }
            });

            albumMenuDialog = builder.show();

            progressTimer = new Timer();

            progressHandler = new Handler();

            // Refreshes the remaining sleep time shown in the dialog
            progressTask = new TimerTask() {

                @Override

                public void run() {

                    // TimerTask runs on the Timer's own thread, so the view update is posted to a
                    // Handler created on the main thread.
                    progressHandler.post(new Runnable() {

                        public void run() {

                            try {

                                int lastSongId = (int) (mainService.getLastSongId() / 1000L);

                                String hms = String.format(Locale.getDefault(), "%02d:%02d:%02d",

                                        TimeUnit.SECONDS.toHours(lastSongId),

                                        TimeUnit.SECONDS.toMinutes(lastSongId)

                                                % TimeUnit.HOURS.toMinutes(1),

                                        TimeUnit.SECONDS.toSeconds(lastSongId)

                                                % TimeUnit.MINUTES.toSeconds(1));

                                // The OK and turn-off buttons null this field before cancelling
                                // the timer. A refresh already posted to the handler then skips
                                // the text update instead of writing to a closed dialog.
                                if (emptyView != null) {

                                    emptyView.setText(hms);
                                }
                            } catch (Exception e) {

                            }
                        }
                    });
                }
            };

            // The first refresh runs after 50 ms and then every 500 ms until a button cancels the
            // timer.
            progressTimer.schedule(progressTask, 50, 500);

        } catch (Exception e) {

        }
    }

    @Override

    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        try {

            if (requestCode == 1236) {

                if (resultCode == RESULT_OK) {

                    // The result of request code 1236 is handled only on RESULT_OK. The pending
                    // ids are removed from the service and then cleared so a later request starts
                    // empty.
                    mainService.removeTracks(pendingDeleteIds);

                    pendingDeleteIds.clear();

                    mainService.showToast(getApplicationContext(), getString(R.string.deleted_successfully), 0);
                }
            } else if (requestCode == 1237) {

                // Request code 1237 does the same removal and also closes this screen. The toast
                // uses the application context, so it still shows after finish().
                if (resultCode == RESULT_OK) {

                    mainService.removeTracks(pendingDeleteIds);

                    pendingDeleteIds.clear();

                    finish();

                    mainService.showToast(getApplicationContext(), getString(R.string.deleted_successfully), 0);
                }
            }
        } catch (Exception e) {

        }
    }

    @Override

    public void onBackPressed() {

        super.onBackPressed();
    }






    int appTextSize;

    boolean isPlaying = false, useAmoled;

    SharedPreferences preferences2;

    int theme = 0, artistPage = 0;

    int songPage = 0, lightThemeColor = 0;

    int darkThemeColor = 0, folderPage = 0;

    SearchView searchView;

    ImageView albumArt, backImageView, albumArtView;

    TextView headerTitle, artistNameView;

    ViewPager viewPager;

    SearchPagerAdapter pagerAdapter;

    LayoutInflater inflater;

    ListView songsListView, artistsListView, albumsListView;

    GridView albumGridView, albumGrid, artistGridView, albumsGridView;

    SongListAdapter adapter;

    ArrayList<Playlist> allItems;

    String language, initialLanguage;

    boolean isSearching, isRefreshing = false;

    String searchQuery = "";

    int appFont, initialAppFont;

    int initialTextSize, initialLightThemeColor = 0;

    float  initialDayEndTime;

    HorizontalSeekBar seekBar;

    Parcelable songsListState = null, albumsListState = null, albumsGridState = null, artistsListState = null, artistsGridState = null;

    float dayStartTime, initialDayStartTime, dayEndTime, swipeStartX = 0f, swipeStartY = 0f, dragX = 0f, dragY = 0f;

    MainService mainService;

    boolean isSeeking = false;

    /** Called when the activity is first created. */

    @Override

    protected void onCreate(Bundle savedInstanceState) {

        try {

            // Preferences are read before super.onCreate and setContentView, so theme, locale,
            // font and text size apply to the views inflated below. Any failure here is swallowed,
            // and the activity is built with whatever was set so far.
            preferences2 =

                    getApplicationContext()
                            .getSharedPreferences("my_settings", Context.MODE_PRIVATE);
            // Each chained assignment also keeps a copy of the value as it was read at startup.
            language                = initialLanguage = preferences2
                    .getString("language", "system");
            appFont                 = initialAppFont  = preferences2
                    .getInt("app_font", 0);
            // The text size defaults to 100 when unset.
            appTextSize             = initialTextSize = preferences2
                    .getInt("app_text_size", 100);
            // theme and artistPage receive the same stored value. The same holds for folderPage
            // with darkThemeColor, and for isSearching with useAmoled.
            theme                   = artistPage      = preferences2
                    .getInt("theme", 0);
            lightThemeColor = initialLightThemeColor  = preferences2
                    .getInt("theme_color_light", 0);
            folderPage = darkThemeColor               = preferences2
                    .getInt("theme_color_dark", 0);
            // Day start and end default to 8 and 20 when unset.
            dayStartTime = initialDayStartTime        = preferences2
                    .getFloat("day_start_time", 8);
            initialDayEndTime = dayEndTime            = preferences2
                    .getFloat("day_end_time", 20);
            useAmoled               = preferences2
                    .getBoolean("use_amoled_in_day_night_mode", false);
            isSearching             = useAmoled;
            // Auto theme logic
            songPage        = MediaUtils.applyAutoTheme(this, theme,
                    dayStartTime, dayEndTime, lightThemeColor, darkThemeColor, useAmoled);
            MediaUtils.setAppLocale(this, language);
            MediaUtils.applyFontStyle(this, appFont);
            MediaUtils.applyTextSizeStyle(this, appTextSize);
        } catch (Exception e) {

        }

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_search);

        searchView = findViewById(R.id.searchbox);

        controlsLayout = findViewById(R.id.root);

        playlistsTab = findViewById(R.id.header);

        bottomLayout = findViewById(R.id.bottom);

        contentLayout = findViewById(R.id.low_bottom);

        seekBar = findViewById(R.id.simple_seek_bar);

        viewPager = findViewById(R.id.viewpager);

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            public boolean onQueryTextChange(String query) {

                searchQuery = query.trim();

                // The search itself is deferred to the search timer task, which reads searchQuery
                // and this flag.
                hasPendingSearch = true;

                return true;
            }

            public boolean onQueryTextSubmit(String query) {

                searchQuery = query.trim();

                hasPendingSearch = true;

                // Submit also drops focus from the search box, which a plain text change does not.
                searchView.clearFocus();

                return true;
            }
        });

        albumArt = findViewById(R.id.play_pause);

        backImageView = findViewById(R.id.settings_button);

        albumArtView = findViewById(R.id.album_art);

        headerTitle = findViewById(R.id.song_name);

        artistNameView = findViewById(R.id.artist_name);

        backImageView.setOnLongClickListener(new View.OnLongClickListener() {

            public boolean onLongClick(View v) {

                try {

                    // The settings popup appears only when isShowAlbumName() is true. The long
                    // press is consumed either way.
                    if (mainService.isShowAlbumName()) {

                        PopupMenu    popupMenu =

                                new PopupMenu(ActivitySearch.this, v);

                        getMenuInflater()

                                .inflate(R.menu.menu_sub_settings, popupMenu.getMenu());

                        popupMenu.show();

                        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {

                            @Override

                            public boolean onMenuItemClick(MenuItem item) {

                                try {

                                    if (item.getItemId()

                                            == R.id.general_ui) {

                                        settingsGeneralUIButtonClicked(
                                                null);
                                    } else if (item.getItemId()

                                            == R.id.themes) {

                                        settingsThemesButtonClicked(
                                                null);
                                    } else if (item.getItemId()

                                            == R.id.tabs_and_lists) {

                                        settingsTabsAndListsButtonClicked(
                                                null);
                                    } else if (item.getItemId()

                                            == R.id.playback_tab) {

                                        settingsPlaybackTabButtonClicked(
                                                null);
                                    } else if (item.getItemId()

                                            == R.id.library_and_database) {

                                        settingsLibraryAndDatabaseButtonClicked(
                                                null);
                                    } else if (item.getItemId()

                                            == R.id.audio_and_playback) {

                                        settingsAudioAndPlaybackButtonClicked(
                                                null);
                                    } else if (item.getItemId()

                                            == R.id.bluetooth_and_headphones) {

                                        settingsBluetoothAndHeadphonesButtonClicked(
                                                null);
                                    } else if (item.getItemId()

                                            == R.id.tags) {

                                        settingsTagsButtonClicked(
                                                null);
                                    } else if (item.getItemId()

                                            == R.id.album_arts) {

                                        settingsAlbumArtsButtonClicked(
                                                null);
                                    } else if (item.getItemId()

                                            == R.id.artist_images) {

                                        settingsArtistImagesButtonClicked(
                                                null);
                                    } else if (item.getItemId()

                                            == R.id.lyrics) {

                                        settingsLyricsButtonClicked(
                                                null);
                                    } else if (item.getItemId()

                                            == R.id.miscellaneous) {

                                        settingsMiscellaneousButtonClicked(
                                                null);
                                    }
                                } catch (Exception e) {

                                }

                                return true;
                            }
                        });
                    }
                } catch (Exception e) {

                }

                return true;
            }
        });

        // Value changes are not acted on here. Seeking happens only when the touch ends.
        seekBar.addOnChangeListener(new Slider.OnChangeListener() {

            @Override

            public void onValueChange(Slider slider, float value, boolean fromUser) {

            }
        });

        seekBar.addOnSliderTouchListener(

                new Slider.OnSliderTouchListener() {

            @Override

            public void onStartTrackingTouch(Slider slider) {

                isSeeking = true;
            }

            @Override

            public void onStopTrackingTouch(Slider slider) {

                isSeeking = false;

                // This reverses the 0..1000 scale used by the refresh task. A value of 250 on a
                // 200,000 ms track seeks to 50,000 ms.
                mainService.seekOrPlay((int) (slider.getValue() / 1000f * mainService.getTrackDuration()));
            }
        });

        contentLayout.setOnTouchListener(new View.OnTouchListener() {

            public boolean onTouch(View v, MotionEvent event) {

                switch (event.getAction()) {

                    // On press, x goes into swipeStartX and y into dragX. On release, x goes into
                    // swipeStartY and y into dragY. The two deltas below are built from those
                    // pairs.
                    case MotionEvent.ACTION_DOWN:

                        swipeStartX = event.getX();

                        dragX = event.getY();

                        break;
                    case MotionEvent.ACTION_UP:

                        swipeStartY = event.getX();

                        dragY = event.getY();

                        float dragResultX = swipeStartY - swipeStartX;

                        float dragResultY = dragY - dragX;

                        // The dominant axis decides the action. Beyond 100 px is a swipe, under 60
                        // px is a tap, and 60 to 100 px does nothing. Equal horizontal and
                        // vertical distances count as a tap.
                        if (Math.abs(dragResultX) > Math.abs(dragResultY)) {
                            if (dragResultX > 100) {

                                onTabChanged();

                            } else if (dragResultX < -100) {

                                onScrollIdle();

                            } else if (Math.abs(dragResultX) < 60) {

                                bottomClicked(null);
                            }
                        } else if (Math.abs(dragResultY) > Math.abs(dragResultX)) {

                            if (dragResultY > 100) {

                                onDataRefreshed();

                            } else if (dragResultY < -100) {

                                triggerBottomClick();

                            } else if (Math.abs(dragResultY) < 60) {

                                bottomClicked(null);
                            }
                        } else {

                            if (Math.abs(dragResultY) == Math.abs(dragResultX)) {

                                bottomClicked(null);
                            }
                        }
                }

                // Returning false leaves the touch to the view itself. ACTION_UP reaches this
                // listener only if the view takes the gesture at ACTION_DOWN.
                return false;
            }
        });

        inflater = LayoutInflater.from(ActivitySearch.this);

        songsListView =

                (ListView) inflater.inflate(R.layout.listview, null);

        albumGridView =

                (GridView) inflater.inflate(R.layout.gridview_small, null);

        albumsGridView =

                (GridView) inflater.inflate(R.layout.gridview, null);

        albumsListView =

                (ListView) inflater.inflate(R.layout.listview, null);

        albumGrid =

                (GridView) inflater.inflate(R.layout.gridview_small, null);

        artistsListView =

                (ListView) inflater.inflate(R.layout.listview, null);

        artistGridView =

                (GridView) inflater.inflate(R.layout.gridview_small, null);

        // ------------------- songs LIST -------------------

        songsListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            @Override

            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {

                // The long press is acted on only when there are results. The whole result list is
                // handed to the service before the multi-select screen opens on the pressed row's
                // songId. Returning true stops a normal click from following.
                if (albumResults.size() > 0) {

                    mainService.setLastQueue(albumResults);

                    // The row's tag must be a SongViewHolder, or the cast throws.
                    openMultiSelectSongs(

                            ((SongViewHolder) view.getTag()).songId);
                }

                return true;
            }
        });

        // ------------------- songs GRID -------------------

        albumGridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            @Override

            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {

                if (albumResults.size() > 0) {

                    mainService.setLastQueue(albumResults);

                    openMultiSelectSongs(

                            ((SongViewHolder) view.getTag()).songId);
                }

                return true;
            }
        });

        // ------------------- ALBUMS GRID -------------------

        albumsGridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            @Override

            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {

                // Album views use albumResults2 and the play-queue snapshot rather than the song
                // list.
                if (albumResults2.size() > 0) {

                    mainService.setPlayQueueSnapshot(albumResults2);

                    openMultiSelectAlbums(

                            ((SongViewHolder) view.getTag())
                                    .albumName,
                            ((SongViewHolder) view.getTag())
                                    .artistName);
                }

                return true;
            }
        });

        // ------------------- ALBUMS LIST -------------------

        albumsListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            @Override

            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {

                if (albumResults2.size() > 0) {

                    mainService.setPlayQueueSnapshot(albumResults2);

                    openMultiSelectAlbums(

                            ((SongViewHolder) view.getTag())
                                    .albumName,
                            ((SongViewHolder) view.getTag())
                                    .artistName);
                }

                return true;
            }
        });

        // ------------------- ALBUMS SMALL GRID -------------------

        albumGrid.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            @Override

            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {

                if (albumResults2.size() > 0) {

                    mainService.setPlayQueueSnapshot(albumResults2);

                    openMultiSelectAlbums(

                            ((SongViewHolder) view.getTag())
                                    .albumName,
                            ((SongViewHolder) view.getTag())
                                    .artistName);
                }

                return true;
            }
        });

        // ------------------- ARTISTS LIST -------------------

        artistsListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            @Override

            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {

                // Artist views hand artistResults to the history queue and open multi-select by
                // artist name only.
                if (artistResults.size() > 0) {

                    mainService.setHistoryQueue(artistResults);

                    openMultiSelectArtists(

                            ((SongViewHolder) view.getTag())
                                    .artistName);
                }

                return true;
            }
        });

        // ------------------- ARTISTS GRID -------------------

        artistGridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            @Override

            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {

                if (artistResults.size() > 0) {

                    mainService.setHistoryQueue(artistResults);

                    openMultiSelectArtists(

                            ((SongViewHolder) view.getTag())
                                    .artistName);
                }

                return true;
            }
        });

        searchTimer = new Timer();

        scanHandler = new Handler();

        // Runs a pending search on the main thread
        searchTask = new TimerTask() {

            @Override

            public void run() {

                scanHandler.post(new Runnable() {

                    public void run() {

                        try {

                            // Query edits only raise a flag, and this 300 ms tick runs at most one
                            // search with the latest text. Fast typing therefore triggers one
                            // search per tick, not one per keystroke. Both the listener and this
                            // runnable run on the main thread, so the flag needs no locking.
                            if (hasPendingSearch) {

                                // The flag is cleared before the search runs. A throwing search is
                                // not retried until the query changes again.
                                hasPendingSearch = false;

                                runSearch(searchQuery);
                            }
                        } catch (Exception e) {

                        }
                    }
                });
            }
        };

        // The first search check runs after 100 ms and then every 300 ms.
        searchTimer.schedule(searchTask, 100, 300);

        previewTimer = new Timer();

        previewHandler = new Handler();

        // Keeps the mini player (play state, progress, current song) in sync with the service
        previewTask = new TimerTask() {
            public void run() {

                previewHandler.post(new Runnable() {

                    public void run() {

                        try {

                            // The play/pause icon is swapped only on a state change.
                            if (isPlaying != mainService.isPlaying()) {

                                isPlaying = mainService.isPlaying();

                                if (isPlaying) {

                                    albumArt.setImageResource(R.drawable.pause_1);

                                } else {

                                    albumArt.setImageResource(R.drawable.play_1);
                                }
                            }
                        } catch (Exception e) {

                        }

                        try {

                            // While the user drags the slider, the 200 ms refresh must not
                            // overwrite the thumb position.
                            if (!isSeeking) {

                                // The position is scaled to 0..1000 in long arithmetic. For
                                // example, 30,000 ms of 120,000 ms gives 250. A zero duration
                                // throws ArithmeticException, which is caught, so the slider keeps
                                // its last value.
                                long progress = mainService.getPosition() * 1000L
                                        / mainService.getTrackDuration();

                                seekBar.setValue(progress);
                            }
                        } catch (Exception e) {

                        }

                        try {

                            // The text, art and list redraw run only when the track id changes,
                            // not on every 200 ms tick.
                            if (currentId != mainService.getCurrentTrackId()) {

                                currentId = mainService.getCurrentTrackId();

                                headerTitle.setText(mainService.getTitle());

                                artistNameView.setText(mainService.getArtistName());

                                albumArtView
                                        .setImageBitmap(mainService.getAlbumArtBitmap(
                                                getApplicationContext()));

                                adapter.notifyDataSetChanged();
                            }
                        } catch (Exception e) {

                        }
                    }
                });
            }
        };
        // The mini player refreshes every 200 ms after a 100 ms start delay.
        previewTimer.schedule(previewTask, 100, 200);

    }

}
