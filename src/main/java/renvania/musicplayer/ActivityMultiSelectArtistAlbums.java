/*
 * Shows an artist's albums in multi-select mode, where tapping an album toggles it and the ids of
 * all its tracks are collected for playing, queueing, adding to playlists, sharing or deleting.
 * onResume binds PreferencesService; its connection starts and binds MainService, and only when
 * that connects are the artist name, header, adapters, saved scroll position and preselected album
 * loaded. One AlbumListAdapter2 feeds three pre-inflated views (large grid, small grid, list), and
 * the pager shows whichever one the service's list type picks. A timer polls the service every 200
 * ms and posts player-bar updates to the main thread. Most actions end in openArtistSongs, which
 * hands the scroll position back to ActivityArtistSongs and finishes this activity.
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
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.MenuInflater;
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

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import power.amp.musicplayer.pi.audioplayer.R;

import app.ui.BaseActivity;
import app.ui.MediaUtils;
import app.ui.AlbumListAdapter2;

import app.model.Album;
import app.model.Playlist2;
import app.model.PlaylistListener;
import app.model.SongViewHolder;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

public class ActivityMultiSelectArtistAlbums extends BaseActivity implements PlaylistListener {
    /**
     * Each look-and-feel setting has a current value and an applied copy taken in onCreate;
     * applyPreferences rereads the current values on every resume and recreates the activity when
     * any of them differs from its applied copy.
     */
    String appliedLanguage, language;
    boolean amoledMode, appliedAmoledMode;
    PreferencesService preferencesService;
    SharedPreferences preferences;
    LayoutInflater layoutInflater;
    ListView listView;
    /**
     * Album objects of the current artist, rebuilt by refreshAdapters from the service and shared
     * with albumAdapter; the list is raw, so every read casts to Album. Its order is the display
     * order used by selectInterval and rebuildSelection.
     */
    ArrayList albums;
    GridView smallGrid, albumGrid;
    Intent mainServiceIntent, preferencesServiceIntent;
    ServiceConnection mainServiceConnection, preferencesServiceConnection;
    ViewPager viewPager;
    /**
     * Scroll states of the three views, saved before the adapter is replaced and restored right
     * after it, so a rebuild keeps the visible position.
     */
    Parcelable smallGridState, listState, albumGridState;
    int theme, appliedTheme, textSize, appliedTextSize, lightThemeColor, appliedLightThemeColor, darkThemeColor, appliedDarkThemeColor;
    String artistName = "";
    ArrayList artistTracks;
    boolean serviceBound = false, preferencesBound;
    TextView headerText, selectCountText;
    TextView songNameText, artistNameText;
    TabPagerAdapter pagerAdapter;
    int backgroundIndex, appFont, appliedFont;
    float dayStartTime, appliedDayStartTime, dayEndTime, appliedDayEndTime;
    /**
     * selectedAlbums holds Album entries taken from albums, and selectedSongIds holds the track
     * ids of those albums. The two lists are kept in step only through selectAlbum and
     * deselectAlbum, so any code that clears one must clear the other as well.
     */
    ArrayList selectedSongIds, selectedAlbums;
    ImageView albumArtImage, playPauseImage;
    androidx.appcompat.app.AlertDialog playlistDialog;
    AlbumListAdapter2 albumAdapter;
    ArrayList pendingDeleteIds;
    boolean hasPendingAction = false;
    boolean isPlaying;
    /**
     * Starts at -2 so the first poll sees a different track id and fills the player bar, unless
     * the service reports that same id.
     */
    long lastSongId = -2;
    TimerTask refreshTask;
    Handler uiHandler;
    androidx.appcompat.app.AlertDialog menuDialog;
    LinearLayout rootLayout, headerLayout, bottomLayout;
    Timer refreshTimer;
    MainService mainService;
    /**
     * Indexed by backgroundIndex, which MediaUtils.applyAutoTheme returns; applyWindowTheme sets
     * the entry as the window background, and an index outside 0..2 throws inside its try block,
     * leaving the background unchanged.
     */
    int[] backgroundDrawables = {
            R.drawable.z_bk_1,
            R.drawable.z_bk_2,
            R.drawable.z_bk_3,
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // read theme, language, font and text size from preferences
        // this should be done before super.onCreate
        try {
            // All settings come from the "my_settings" file, and each read falls back to the
            // default given here when the key is missing, for example text size 100 and a day
            // running from 8 to 20.
            preferences = getApplicationContext().getSharedPreferences("my_settings", MODE_PRIVATE);
            language = preferences.getString("language", "system");
            appliedLanguage = language;
            // font
            appFont = preferences.getInt("app_font", 0);
            appliedFont = appFont;
            // text size
            textSize = preferences.getInt("app_text_size", 100);
            appliedTextSize = textSize;
            // theme
            theme = preferences.getInt("theme", 0);
            appliedTheme = theme;
            lightThemeColor = preferences.getInt("theme_color_light", 0);
            appliedLightThemeColor = lightThemeColor;
            darkThemeColor = preferences.getInt("theme_color_dark", 0);
            appliedDarkThemeColor = darkThemeColor;
            dayStartTime = preferences.getFloat("day_start_time", 8f);
            appliedDayStartTime = dayStartTime;
            dayEndTime = preferences.getFloat("day_end_time", 20f);
            appliedDayEndTime = dayEndTime;
            amoledMode = preferences.getBoolean("use_amoled_in_day_night_mode", false);
            appliedAmoledMode = amoledMode;

            // The returned index selects the window background later used by applyWindowTheme;
            // locale, font and text size are applied before super.onCreate so the inflated views
            // pick them up.
            backgroundIndex = MediaUtils.applyAutoTheme(this, theme, dayStartTime, dayEndTime, lightThemeColor, darkThemeColor, amoledMode);
            MediaUtils.setAppLocale(this, language);
            MediaUtils.applyFontStyle(this, appFont);
            MediaUtils.applyTextSizeStyle(this, textSize);
        } catch (Exception e) {
        }

        // create views
        super.onCreate(savedInstanceState);
        // The layout holds the header, the pager and the bottom player bar; the album views below
        // are not part of it.
        setContentView(R.layout.activity_multi_select_artist_albums);
        rootLayout = findViewById(R.id.root);
        headerLayout = findViewById(R.id.header);
        bottomLayout = findViewById(R.id.bottom);

        headerText = findViewById(R.id.header_txt);
        selectCountText = findViewById(R.id.select_count_txt);

        // layouts
        layoutInflater = LayoutInflater.from(this);
        // The three album views are inflated without a parent; none of them is on screen until
        // TabPagerAdapter.createPage returns one as the pager's only page.
        albumGrid = (GridView) layoutInflater.inflate(R.layout.gridview, null);
        listView = (ListView) layoutInflater.inflate(R.layout.listview, null);
        smallGrid = (GridView) layoutInflater.inflate(R.layout.gridview_small, null);

        viewPager = findViewById(R.id.viewpager);

        // create selection lists
        try {
            selectedSongIds = new ArrayList();
            selectedAlbums = new ArrayList();
        } catch (Exception e) {
        }

        // player bar views
        albumArtImage = findViewById(R.id.album_art);
        songNameText = findViewById(R.id.song_name);
        artistNameText = findViewById(R.id.artist_name);
        playPauseImage = findViewById(R.id.play_pause);

        // auto refresh player bar
        refreshTimer = new Timer();
        // The Handler is created on the main thread here, so posts to it run there; the Timer runs
        // its task on a background thread and must therefore route every view change through
        // uiHandler.
        uiHandler = new Handler();

        // Polls MainService and mirrors its playback state and current track into the player bar;
        // before MainService is bound, mainService is null and both blocks end in a caught
        // exception without changing any view.
        refreshTask = new TimerTask() {
            @Override
            public void run() {
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Each check has its own try block so a failure in the play state check
                        // does not skip the track info update.
                        try {
                            // update play/pause
                            if (isPlaying != mainService.isPlaybackActive()) {
                                isPlaying = mainService.isPlaybackActive();
                                if (isPlaying) {
                                    playPauseImage.setImageResource(R.drawable.pause_1);
                                } else {
                                    playPauseImage.setImageResource(R.drawable.play_1);
                                }
                            }
                        } catch (Exception e) {
                        }

                        try {
                            // update played track info
                            if (lastSongId != mainService.getCurrentTrackId()) {
                                lastSongId = mainService.getCurrentTrackId();
                                songNameText.setText(mainService.getCurrentTrackTitle());
                                artistNameText.setText(mainService.getArtistName());
                                albumArtImage.setImageBitmap(mainService.getAlbumArtBitmap(getApplicationContext()));
                                albumAdapter.notifyDataSetChanged();
                            }
                        } catch (Exception e) {
                        }
                    }
                });
            }
        };
        // First poll after 100 ms, then every 200 ms until onDestroy cancels the timer.
        refreshTimer.schedule(refreshTask, 100, 200);

        // Runs once MainService is bound; everything that needs the service or the album list is
        // started from here, which is why the activity stays empty until this callback fires.
        mainServiceConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName className, IBinder binder) {
                try {
                    MainService.LocalBinder binderBridge = (MainService.LocalBinder) binder;
                    mainService = binderBridge.getService();
                    serviceBound = true;
                    // Registers for the PlaylistListener callbacks below; onDestroy removes the
                    // listener before unbinding.
                    mainService.addListener(ActivityMultiSelectArtistAlbums.this);
                } catch (Exception e) {
                }

                try {
                    // retrieve artist name
                    artistName = getIntent().getStringExtra("artist_name");
                    headerText.setText(String.format("%s", artistName));
                } catch (Exception e) {
                }

                // Order matters: refreshAdapters needs artistName to fill albums, and
                // applyIntentExtras needs the filled albums and adapter to restore the position
                // and preselect an album.
                updateHeaderVisibility();
                refreshAdapters();
                applyIntentExtras();
            }

            @Override
            public void onServiceDisconnected(ComponentName arg0) {
                serviceBound = false;
            }
        };
        // Binding is chained: MainService is started and bound only after PreferencesService
        // connects, so preferencesService is already set when refreshAdapters reads its display
        // settings.
        preferencesServiceConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName className, IBinder binder) {
                try {
                    PreferencesService.LocalBinder binderBridge = (PreferencesService.LocalBinder) binder;
                    preferencesService = binderBridge.getService();
                    preferencesBound = true;
                } catch (Exception e) {
                }

                try {
                    mainServiceIntent = new Intent(getApplicationContext(), MainService.class);
                    // Started as a foreground service before binding, so the service keeps running
                    // after this activity unbinds in onDestroy.
                    startForegroundService(mainServiceIntent);
                    bindService(mainServiceIntent, mainServiceConnection, BIND_AUTO_CREATE);
                } catch (Exception e) {
                }
            }

            @Override
            public void onServiceDisconnected(ComponentName arg0) {
                preferencesBound = false;
            }
        };
    }

    @Override
    public void onBackPressed() {
        // Back leaves multi-select by returning to the artist's song screen; openArtistSongs
        // finishes this activity itself.
        openArtistSongs();
    }

    /**
     * Restores the scroll position and preselects the album passed by the launching screen. It
     * runs from onServiceConnected and from each onResume while bound, and it depends on
     * mainService, albums and albumAdapter being ready.
     */
    public void applyIntentExtras() {
        // restore list position and preselected album
        try {
            // read extras
            int position = getIntent().getIntExtra("tmp1", -1);
            int topOffset = getIntent().getIntExtra("tmp2", -1);
            getIntent().getParcelableExtra("tmp5");
            String albumName = getIntent().getStringExtra("tmp3");
            String albumArtist = getIntent().getStringExtra("tmp4");
            // remove intent extras
            this.getIntent().removeExtra("tmp1");
            this.getIntent().removeExtra("tmp2");
            this.getIntent().removeExtra("tmp3");
            this.getIntent().removeExtra("tmp4");
            this.getIntent().removeExtra("tmp5");
            this.getIntent().removeExtra("intent_extra");
            // set position
            if (position != -1) {
                // Style 5 uses the large grid and style 4 the small grid; any other value uses the
                // list. Only the list takes the pixel offset, while the grids get just the
                // position. The position must differ from -1 to restore.
                if (mainService.getArtistAlbumsListType() == 5) {
                    albumGrid.setSelection(position);
                } else if (mainService.getArtistAlbumsListType() == 4) {
                    smallGrid.setSelection(position);
                } else {
                    listView.setSelectionFromTop(position, topOffset);
                }
            }
            // select album
            if (albumName != null && albumArtist != null) {
                // The check keeps a repeated call from adding the same album and its track ids a
                // second time.
                if (!isAlbumSelected(albumName, albumArtist)) {
                    selectAlbum(albumName, albumArtist);
                }
                albumAdapter.notifyDataSetChanged();
                // The counter reads selected over total, for example "3 / 12" with three of twelve
                // albums selected.
                selectCountText.setText(String.format(Locale.getDefault(), "%d / %d", selectedAlbums.size(), albums.size()));
            }
        } catch (Exception e) {
        }
    }

    /**
     * Rebuilds the pager, the album list and the shared adapter from the current service settings;
     * it runs on connect and whenever the service reports a repeat change.
     */
    public void refreshAdapters() {
        try {
            // remember saved positions
            albumGridState = albumGrid.onSaveInstanceState();
            listState = listView.onSaveInstanceState();
            smallGridState = smallGrid.onSaveInstanceState();
        } catch (Exception e) {
        }

        // create view pager adapter
        pagerAdapter = new TabPagerAdapter(1, new String[]{getString(R.string.albums)});
        viewPager.setAdapter(pagerAdapter);

        try {
            // create artist tracks
            artistTracks = new ArrayList();
            artistTracks.addAll(mainService.getArtistSongs(artistName));
        } catch (Exception e) {
        }

        try {
            // create artist albums
            albums = new ArrayList();
            albums.addAll(mainService.getArtistAlbums(artistName));
        } catch (Exception e) {
        }

        try {
            // create view adapters
            albumAdapter = new AlbumListAdapter2(ActivityMultiSelectArtistAlbums.this, albums, mainService.getArtistAlbumsListType(), preferencesService.getArtistAlbumsDisplaySettings(), mainService.isReadEmbeddedAlbumArts(), mainService.isJAudioTagger(), mainService.isReadAlbumArtsFromFilePaths(), mainService.isLoadAlbumArtsInLists(), mainService.isExtraSpacingInListMenu());

            // set view adapters
            albumGrid.setAdapter(albumAdapter);
            listView.setAdapter(albumAdapter);
            smallGrid.setAdapter(albumAdapter);
        } catch (Exception e) {
        }

        try {
            // restore saved positions
            albumGrid.onRestoreInstanceState(albumGridState);
            listView.onRestoreInstanceState(listState);
            smallGrid.onRestoreInstanceState(smallGridState);
        } catch (Exception e) {
        }
    }

    /**
     * Sets bar visibility from the service flags. The extended header shows the header bar and its
     * divider and hides the bottom margin. Floating buttons appear only when the extended header
     * is off and floating buttons are on; for example header false and floating true shows them,
     * while header true hides them whatever the other flag says.
     */
    public void updateHeaderVisibility() {
        try {
            findViewById(R.id.extended_header_bar).setVisibility((mainService.isShowExtendedHeaderBar()) ? View.VISIBLE : View.GONE);
            findViewById(R.id.header_2_divider).setVisibility((mainService.isShowExtendedHeaderBar()) ? View.VISIBLE : View.GONE);
            findViewById(R.id.header_margin_bottom).setVisibility((mainService.isShowExtendedHeaderBar()) ? View.GONE : View.VISIBLE);
            findViewById(R.id.extended_bottom_bar).setVisibility((mainService.isShowExtendedBottomBar()) ? View.VISIBLE : View.GONE);
            findViewById(R.id.floating_buttons_container).setVisibility((!mainService.isShowExtendedHeaderBar() && mainService.isShowFloatingButtonsInLists()) ? View.VISIBLE : View.GONE);
            findViewById(R.id.bottom_1_divider).setVisibility((mainService.isShowExtendedBottomBar()) ? View.VISIBLE : View.GONE);
        } catch (Exception e) {
        }
    }

    /**
     * Called on every onResume: it rereads the settings that onCreate applied and recreates the
     * activity when any changed, so edits made on other screens take effect here.
     */
    public void applyPreferences() {
        try {
            theme = preferences.getInt("theme", 0);
            lightThemeColor = preferences.getInt("theme_color_light", 0);
            darkThemeColor = preferences.getInt("theme_color_dark", 0);
            language = preferences.getString("language", "system");
            appFont = preferences.getInt("app_font", 0);
            textSize = preferences.getInt("app_text_size", 100);
            dayStartTime = preferences.getFloat("day_start_time", 8f);
            dayEndTime = preferences.getFloat("day_end_time", 20f);
            amoledMode = preferences.getBoolean("use_amoled_in_day_night_mode", false);

            // The window colours and background are applied on every resume, whether or not
            // anything changed.
            applyWindowTheme(this);

            // check if theme needs update
            if (appliedTheme != theme
                    || appliedLightThemeColor != lightThemeColor
                    || appliedFont != appFont
                    || !appliedLanguage.equals(language)
                    || appliedDarkThemeColor != darkThemeColor
                    || appliedDayStartTime != dayStartTime
                    || appliedTextSize != textSize
                    || appliedDayEndTime != dayEndTime
                    || appliedAmoledMode != amoledMode) {
                // The applied copies are updated before recreate; the recreated activity reads the
                // preferences again in onCreate anyway.
                appliedTheme = theme;
                appliedLightThemeColor = lightThemeColor;
                appliedDarkThemeColor = darkThemeColor;
                appliedDayStartTime = dayStartTime;
                appliedDayEndTime = dayEndTime;
                appliedAmoledMode = amoledMode;
                appliedFont = appFont;
                appliedLanguage = language;
                appliedTextSize = textSize;

                // recreate activity
                recreate();
            }
        } catch (Exception e) {
        }
    }

    public void nextButtonClicked(View view) {
        try {
            mainService.playNext();
        } catch (Exception e) {
        }
    }

    public void playPauseButtonClicked(View view) {
        try {
            // isPlaying is the value cached by the polling task, so the button acts on the state
            // seen at the last poll, at most about 200 ms old.
            if (isPlaying) {
                mainService.pauseOrStopPlayback();
            } else {
                mainService.resumePlayback();
            }
        } catch (Exception e) {
        }
    }

    public void prevButtonClicked(View view) {
        try {
            mainService.skipBackOrPrevious();
        } catch (Exception e) {
        }
    }

    public void bottomClicked(View view) {
        openPlayer();
    }

    /**
     * Toggles one album from its row; the row's tag is a SongViewHolder carrying the album and
     * artist names. The row's background and check box are updated directly instead of through the
     * adapter.
     */
    public void albumClicked(View view) {
        try {
            String albumName = ((SongViewHolder) view.getTag()).albumName;
            String artistName = ((SongViewHolder) view.getTag()).artistName;

            if (isAlbumSelected(albumName, artistName)) {
                deselectAlbum(albumName, artistName);
                ((LinearLayout) view.findViewById(R.id.selector)).setBackgroundResource(R.color.multiUnselectedColor);
                ((ImageView) view.findViewById(R.id.check_box_img)).setVisibility(View.GONE);
            } else {
                selectAlbum(albumName, artistName);
                ((LinearLayout) view.findViewById(R.id.selector)).setBackgroundResource(mainService.getArtistAlbumsListType() == 5 ? R.color.multiSelectedColor2 : mainService.getArtistAlbumsListType() == 4 ? R.drawable.z_view_bk14 : R.color.multiSelectedColor);
                ((ImageView) view.findViewById(R.id.check_box_img)).setVisibility(View.VISIBLE);
            }
            // rebuildSelection puts the selection back into list order and drops entries not in
            // albums, so the first and last selected indices used by selectInterval follow the
            // display order.
            rebuildSelection();
            selectCountText.setText(String.format(Locale.getDefault(), "%d / %d", selectedAlbums.size(), albums.size()));

            // Leaves multi-select automatically only when mainService.isCancelSelectionModeOnZero() is true
            // and the last album was just deselected.
            if (mainService.isCancelSelectionModeOnZero() && selectedAlbums.size() == 0) {
                // leave multi-select when nothing is selected any more
                openArtistSongs();
            }

        } catch (Exception e) {
        }
    }

    /**
     * Builds the action dialog; each row runs one action with a null view and then closes the
     * dialog through the menuDialog field.
     */
    public void menuButtonClicked(View view) {
        try {
            // create dialog layout
            LinearLayout dialogLayout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.layout_dialog_menu_multi_select_albums, null);
            LinearLayout play = dialogLayout.findViewById(R.id.play);
            LinearLayout enqueueNext = dialogLayout.findViewById(R.id.enqueue_next);
            LinearLayout enqueueLast = dialogLayout.findViewById(R.id.enqueue_last);
            LinearLayout addToPlaylist = dialogLayout.findViewById(R.id.add_to_playlist);
            LinearLayout share = dialogLayout.findViewById(R.id.share);
            LinearLayout delete = dialogLayout.findViewById(R.id.delete);
            LinearLayout selectAll = dialogLayout.findViewById(R.id.select_all);
            LinearLayout deselectAll = dialogLayout.findViewById(R.id.deselect_all);
            LinearLayout selectRange = dialogLayout.findViewById(R.id.select_range);
            LinearLayout selectInverse = dialogLayout.findViewById(R.id.select_inverse);
            play.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    playSelectedItems(null);
                    menuDialog.cancel();
                }
            });
            enqueueNext.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    playSelectedItemsNext(null);
                    menuDialog.cancel();
                }
            });
            enqueueLast.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    addSelectedItemsToQueue(null);
                    menuDialog.cancel();
                }
            });
            addToPlaylist.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The playlist chooser gets the menu button view that opened this dialog, not
                    // the tapped row.
                    openPlaylistChooserSelectedItems(view);
                    menuDialog.cancel();
                }
            });
            share.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    shareSelectedItems(null);
                    menuDialog.cancel();
                }
            });
            delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    checkAndDeleteSelectedItems(null);
                    menuDialog.cancel();
                }
            });
            selectAll.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectAllItems(null);
                    menuDialog.cancel();
                }
            });
            deselectAll.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    deSelectAllItems(null);
                    menuDialog.cancel();
                }
            });
            selectRange.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectInterval(null);
                    menuDialog.cancel();
                }
            });
            selectInverse.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectInverse(null);
                    menuDialog.cancel();
                }
            });

            // create dialog
            androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(ActivityMultiSelectArtistAlbums.this);
            builder.setView(dialogLayout);
            // show returns the dialog stored in menuDialog; the row listeners only fire after a
            // tap, by which time the field is set.
            menuDialog = builder.show();
        } catch (Exception e) {
        }
    }

    public void openAlbumMenu(View view) {
    }

    /**
     * Popup variant of the same actions, dispatched by menu item id; unmatched ids do nothing and
     * the click is still reported as handled.
     */
    public void menuButtonPopupClicked(View view) {
        try {
            PopupMenu popup = new PopupMenu(ActivityMultiSelectArtistAlbums.this, view);
            MenuInflater inflater = getMenuInflater();
            inflater.inflate(R.menu.menu_multi_select_albums, popup.getMenu());
            // The listener is attached after show, which is in time because clicks can only arrive
            // later.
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
                            openPlaylistChooserSelectedItems(view);
                        } else if (item.getItemId() == R.id.share_selected) {
                            shareSelectedItems(null);
                        } else if (item.getItemId() == R.id.delete_selected) {
                            checkAndDeleteSelectedItems(null);
                        }
                    } catch (Exception e) {
                    }
                    return true;
                }
            });
        } catch (Exception e) {
        }
    }

    /**
     * Clears both selection lists first, then selects every album in list order, so nothing is
     * counted twice; the count afterwards equals albums.size().
     */
    public void selectAllItems(View view) {
        try {
            // clear selection
            selectedAlbums.clear();
            selectedSongIds.clear();
            // select all items again
            for (int i = 0; i < albums.size(); i++) {
                selectAlbum(((Album) albums.get(i)).getName(), ((Album) albums.get(i)).getArtist());
            }
            albumAdapter.notifyDataSetChanged();
            selectCountText.setText(String.format(Locale.getDefault(), "%d / %d", selectedAlbums.size(), albums.size()));
        } catch (Exception e) {
        }
    }

    /**
     * Clearing both lists and notifying the adapter unmarks every row; the counter then reads 0
     * over the total.
     */
    public void deSelectAllItems(View view) {
        try {
            // clear selection
            selectedAlbums.clear();
            selectedSongIds.clear();
            albumAdapter.notifyDataSetChanged();
            selectCountText.setText(String.format(Locale.getDefault(), "%d / %d", selectedAlbums.size(), albums.size()));
        } catch (Exception e) {
        }
    }

    /**
     * Fills the gap between the first and last selected albums in list order, both ends included.
     * For example with albums 2 and 5 selected in a list of eight, albums 2, 3, 4 and 5 end up
     * selected and the counter reads "4 / 8". Fewer than two selected albums leave the selection
     * unchanged.
     */
    public void selectInterval(View view) {
        try {
            if (selectedAlbums.size() < 2) {
                return;
            }
            int startIndex = indexOfFirstSelected();
            int endIndex = indexOfLastSelected();

            // The range is copied before the selection is cleared, because the bounds come from
            // the current selection and would be lost once it is emptied.
            ArrayList tracksToSelect = new ArrayList();
            for (int i = startIndex; i <= endIndex; i++) {
                tracksToSelect.add((Album) albums.get(i));
            }

            // clear selection
            selectedAlbums.clear();
            selectedSongIds.clear();

            // select albums between first and last selected albums in the list
            for (int i = 0; i < tracksToSelect.size(); i++) {
                selectAlbum(((Album) tracksToSelect.get(i)).getName(), ((Album) tracksToSelect.get(i)).getArtist());
            }
            albumAdapter.notifyDataSetChanged();
            selectCountText.setText(String.format(Locale.getDefault(), "%d / %d", selectedAlbums.size(), albums.size()));
        } catch (Exception e) {
        }
    }

    /**
     * Collects the unselected albums before clearing, then selects only those; for example ten
     * albums with three selected leaves the other seven selected.
     */
    public void selectInverse(View view) {
        try {
            ArrayList tracksToSelect = new ArrayList();
            for (int i = 0; i < albums.size(); i++) {
                if (!isAlbumSelected(((Album) albums.get(i)).getName(), ((Album) albums.get(i)).getArtist()))
                    tracksToSelect.add((Album) albums.get(i));
            }
            // clear selection
            selectedAlbums.clear();
            selectedSongIds.clear();
            // select the previously unselected albums
            for (int i = 0; i < tracksToSelect.size(); i++) {
                selectAlbum(((Album) tracksToSelect.get(i)).getName(), ((Album) tracksToSelect.get(i)).getArtist());
            }
            albumAdapter.notifyDataSetChanged();
            selectCountText.setText(String.format(Locale.getDefault(), "%d / %d",
                    selectedAlbums.size(), albums.size()));
        } catch (Exception e) {
        }
    }

    /**
     * Opens the playing queue, bringing an existing instance to the front instead of stacking a
     * new one.
     */
    public void queueClicked(View view) {
        try {
            Intent intent = new Intent(getApplicationContext(), ActivityPlayingQueue.class);
            try {
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            } catch (Exception e) {
            }
            startActivity(intent);
        } catch (Exception e) {
        }
    }

    /**
     * Leaves multi-select for the artist's song screen. It reads the first visible position and
     * its pixel offset from whichever view the list type shows and passes them with the saved view
     * state as "tmp1", "tmp2" and "tmp5", along with "intent_extra" marking the source and the
     * artist name.
     */
    public void openArtistSongs() {
        try {
            // keep current position
            int firstPosition, topOffset;
            Parcelable savedState;
            if (mainService.getArtistAlbumsListType() == 5) {
                firstPosition = albumGrid.getFirstVisiblePosition();
                // The top of the first visible child is its offset within the view; a row scrolled
                // partly off the top gives a negative value such as -40.
                topOffset = albumGrid.getChildAt(0).getTop();
                savedState = albumGrid.onSaveInstanceState();
            } else if (mainService.getArtistAlbumsListType() == 4) {
                firstPosition = smallGrid.getFirstVisiblePosition();
                topOffset = smallGrid.getChildAt(0).getTop();
                savedState = smallGrid.onSaveInstanceState();
            } else {
                firstPosition = listView.getFirstVisiblePosition();
                topOffset = listView.getChildAt(0).getTop();
                savedState = listView.onSaveInstanceState();
            }
            Intent intent = new Intent(getApplicationContext(), ActivityArtistSongs.class);
            try {
                intent.putExtra("tmp1", firstPosition);
                intent.putExtra("tmp2", topOffset);
                intent.putExtra("tmp5", savedState);
                intent.putExtra("intent_extra", "multiselect_artist_albums");
                intent.putExtra("artist_name", artistName);
                // REORDER_TO_FRONT brings an existing song screen forward, and onNewIntent there
                // can receive the new extras.
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            } catch (Exception e) {
            }
            startActivity(intent);
        } catch (Exception e) {
        }
        // finish is outside the try block so this screen closes even when building or starting the
        // intent fails.
        finish();
    }

    /**
     * Adds the album matched by findAlbum and all of its track ids from the service. There is no
     * duplicate check, so callers either clear both lists first or test isAlbumSelected.
     */
    public void selectAlbum(String albumName, String artistName) {
        selectedAlbums.add(findAlbum(albumName, artistName));
        // Track ids come from findTracks by album and artist, converted with songsToIds.
        selectedSongIds.addAll(mainService.songsToIds(mainService.findTracks(albumName, artistName)));
    }

    /**
     * Removes the first selected entry that matches and then all of the album's track ids.
     */
    public void deselectAlbum(String albumName, String artistName) {
        for (int i = 0; i < selectedAlbums.size(); i++) {
            // The matching rule here must stay identical to findAlbum and findSelectedAlbum. When
            // isSplitAlbums() is false only the name is compared, so two same-named albums by
            // different artists behave as one.
            if (mainService.isSplitAlbums()) {
                if (((Album) selectedAlbums.get(i)).getName().equals(albumName)
                        && ((Album) selectedAlbums.get(i)).getArtist().equals(artistName)) {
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
        // removeAll drops every equal id, so a track id listed twice leaves the list completely.
        selectedSongIds.removeAll(mainService.songsToIds(mainService.findTracks(albumName, artistName)));
    }

    public boolean isAlbumSelected(String albumName, String artistName) {
        // Matching follows findSelectedAlbum, so with isSplitAlbums() false any selected album
        // with the same name counts.
        return findSelectedAlbum(albumName, artistName) != null;
    }

    /**
     * Returns the first album in list order that matches, or null when none does. With
     * isSplitAlbums() true both name and artist must equal; otherwise the name alone decides.
     * Because albumName.equals is called, a null name throws.
     */
    public Album findAlbum(String albumName, String artistName) {
        if (mainService.isSplitAlbums()) {
            for (int i = 0; i < albums.size(); i++) {
                if (albumName.equals(((Album) albums.get(i)).getName())
                        && artistName.equals(((Album) albums.get(i)).getArtist())) {
                    return (Album) albums.get(i);
                }
            }
        } else {
            for (int i = 0; i < albums.size(); i++) {
                if (albumName.equals(((Album) albums.get(i)).getName())) {
                    return (Album) albums.get(i);
                }
            }
        }
        return null;
    }

    /**
     * Same matching as findAlbum but searched in selectedAlbums, so it tells whether a given album
     * is currently selected.
     */
    public Album findSelectedAlbum(String albumName, String artistName) {
        if (mainService.isSplitAlbums()) {
            for (int i = 0; i < selectedAlbums.size(); i++) {
                if (albumName.equals(((Album) selectedAlbums.get(i)).getName())
                        && artistName.equals(((Album) selectedAlbums.get(i)).getArtist())) {
                    return (Album) selectedAlbums.get(i);
                }
            }
        } else {
            for (int i = 0; i < selectedAlbums.size(); i++) {
                if (albumName.equals(((Album) selectedAlbums.get(i)).getName())) {
                    return (Album) selectedAlbums.get(i);
                }
            }
        }
        return null;
    }

    /**
     * Rebuilds the selection from the displayed list: selected albums are collected in list order,
     * both lists are cleared and those albums are selected again. For example with albums A, B, C
     * and selection C, A, the result is A, C, and selectedSongIds is rebuilt to match.
     */
    public void rebuildSelection() {
        try {
            // get filtered albums list where all selected albums are available in the current albums list
            ArrayList selectedDisplayedAlbums = new ArrayList();
            for (int i = 0; i < albums.size(); i++) {
                if (findSelectedAlbum(((Album) albums.get(i)).getName(), ((Album) albums.get(i)).getArtist()) != null) {
                    selectedDisplayedAlbums.add((Album) albums.get(i));
                }
            }

            // reset all selected albums
            selectedAlbums.clear();
            selectedSongIds.clear();

            // rebuild selected albums and tracks from currently displayed albums
            for (int i = 0; i < selectedDisplayedAlbums.size(); i++) {
                selectAlbum(((Album) selectedDisplayedAlbums.get(i)).getName(), ((Album) selectedDisplayedAlbums.get(i)).getArtist());
            }
        } catch (Exception e) {
        }
    }

    /**
     * Index of the first selected album in list order, or -1 when none is selected; selectInterval
     * calls it only after checking for at least two selected.
     */
    public int indexOfFirstSelected() {
        for (int i = 0; i < albums.size(); i++) {
            if (isAlbumSelected(((Album) albums.get(i)).getName(),
                    ((Album) albums.get(i)).getArtist()
            )) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Scans from the end, so it returns the highest selected index, or -1 when none is selected.
     */
    public int indexOfLastSelected() {
        for (int i = albums.size() - 1; i >= 0; i--) {
            if (isAlbumSelected(((Album) albums.get(i)).getName(),
                    ((Album) albums.get(i)).getArtist()
            )) {
                return i;
            }
        }
        return -1;
    }

    /**
     * The playlist entries use their list index as item id and index + 1 as order.
     * addSelectedToPlaylistAt relies on getSortedPlaylists() returning the same order when the item
     * is tapped.
     */
    public void openPlaylistChooserPopupSelectedItems(View view) {
        // Only opens with at least one album selected; otherwise a "no album selected" toast is
        // shown and nothing opens.
        try {
            if (selectedAlbums.size() > 0) {
                PopupMenu popup = new PopupMenu(ActivityMultiSelectArtistAlbums.this, view);
                MenuInflater inflater = getMenuInflater();
                inflater.inflate(R.menu.menu_add_to_playlist, popup.getMenu());
                try {
                    for (int i = 0; i < mainService.getSortedPlaylists().size(); i++) {
                        popup.getMenu().add(1, i, i + 1, ((Playlist2) mainService.getSortedPlaylists().get(i)).getName());
                    }
                } catch (Exception e) {
                }
                popup.show();
                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        try {
                            // The create item from the menu resource opens the name dialog; every
                            // other item id is read as an index into the sorted playlist list.
                            if (item.getItemId() == R.id.make_playlist) {
                                showCreatePlaylistDialog();
                            } else {
                                addSelectedToPlaylistAt(item.getItemId());
                            }
                        } catch (Exception e) {
                        }
                        return true;
                    }
                });
            } else {
                mainService.showToast(getApplicationContext(), getResources().getString(R.string.no_album_selected), Toast.LENGTH_SHORT);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Dialog form of the playlist chooser: a create row followed by one text row and divider per
     * playlist, in getSortedPlaylists order.
     */
    public void openPlaylistChooserSelectedItems(View view) {
        try {
            LayoutInflater inflater = LayoutInflater.from(ActivityMultiSelectArtistAlbums.this);
            LinearLayout dialogLayout = (LinearLayout) inflater.inflate(R.layout.layout_dialog_menu_playlists_list, null);
            LinearLayout createPlaylistTxt = dialogLayout.findViewById(R.id.new_playlist);
            LinearLayout container = dialogLayout.findViewById(R.id.items_container);
            // set listeners
            createPlaylistTxt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showCreatePlaylistDialog();
                    playlistDialog.cancel();
                }
            });
            // inflate playlist views
            for (int i = 0; i < mainService.getSortedPlaylists().size(); i++) {
                // Inflating with the dialog layout as parent but without attaching gives the rows
                // proper layout params; they are added to the container below.
                TextView textView = (TextView) inflater.inflate(R.layout.layout_playlist_item_text, dialogLayout, false);
                LinearLayout divider = (LinearLayout) inflater.inflate(R.layout.layout_playlist_item_divider, dialogLayout, false);
                textView.setText(((Playlist2) mainService.getSortedPlaylists().get(i)).getName());
                // The tag stores the playlist name, so a tap adds by name rather than by position
                // in the list.
                textView.setTag(((Playlist2) mainService.getSortedPlaylists().get(i)).getName());
                textView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        addSelectedToPlaylistNamed((String) v.getTag());
                        playlistDialog.cancel();
                    }
                });
                container.addView(textView);
                container.addView(divider);
            }
            // create dialog
            androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(ActivityMultiSelectArtistAlbums.this);
            builder.setView(dialogLayout);
            playlistDialog = builder.show();
        } catch (Exception e) {
        }
    }

    /**
     * Handles the answer from the system delete dialog started in requestDelete with the same
     * request code. Only when the user confirmed are the snapshot ids removed from the service,
     * the snapshot cleared and the song screen opened with a success toast.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (requestCode == 1236 && resultCode == RESULT_OK) {
            try {
                mainService.removeTracks(pendingDeleteIds);
                pendingDeleteIds.clear();

                openArtistSongs();

                // show delete message
                mainService.showToast(getApplicationContext(), getString(R.string.deleted_successfully), Toast.LENGTH_SHORT);
            } catch (Exception e) {
            }
        }
    }

    /**
     * index is a position in getSortedPlaylists, matching the item ids given in the popup chooser;
     * all selected track ids go to that playlist before the song screen opens.
     */
    public void addSelectedToPlaylistAt(int index) {
        try {
            mainService.addSongsToPlaylist(((Playlist2) mainService.getSortedPlaylists().get(index)).getName(), selectedSongIds);
            openArtistSongs();
        } catch (Exception e) {
        }
    }

    /**
     * Adds all selected track ids to the playlist with the given name, then returns to the song
     * screen.
     */
    public void addSelectedToPlaylistNamed(String name) {
        try {
            mainService.addSongsToPlaylist(name, selectedSongIds);
            openArtistSongs();
        } catch (Exception e) {
        }
    }

    /**
     * Copies the selected track ids into a primitive array in selection order and appends them to
     * the end of the queue, then returns to the song screen.
     */
    public void addSelectedItemsToQueue(View view) {
        try {
            if (selectedAlbums.size() > 0) {
                long ids[] = new long[selectedSongIds.size()];
                for (int i = 0; i < selectedSongIds.size(); i++) {
                    ids[i] = (long) selectedSongIds.get(i);
                }
                mainService.enqueueAllLast(ids);

                openArtistSongs();
            } else {
                mainService.showToast(getApplicationContext(), getResources().getString(R.string.no_album_selected), Toast.LENGTH_SHORT);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Asks for a name and creates a playlist holding the selected track ids. The name is trimmed
     * first, so an input of only spaces counts as empty and shows a toast instead; the dialog
     * closes either way.
     */
    public void showCreatePlaylistDialog() {
        try {
            // inflate dialog layout
            LinearLayout mainLayout = (LinearLayout) LayoutInflater.from(ActivityMultiSelectArtistAlbums.this).inflate(R.layout.layout_dialog_create_playlist, null);
            EditText editText = mainLayout.findViewById(R.id.edit_text);

            // create alert dialog
            androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(ActivityMultiSelectArtistAlbums.this);
            builder.setView(mainLayout);
            builder.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // create playlist
                    String text = editText.getText().toString().trim();
                    if (!text.isEmpty()) {
                        mainService.createPlaylistWithSongs(selectedSongIds, text);
                        openArtistSongs();
                    } else {
                        try {
                            mainService.showToast(getApplicationContext(), getString(R.string.empty_name), Toast.LENGTH_SHORT);
                        } catch (Exception e) {
                        }
                    }
                    dialog.cancel();
                }
            });
            builder.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            });
            builder.show();
        } catch (Exception e) {
        }
    }

    /**
     * pendingDeleteIds holds a snapshot of the song ids sent for deletion, not URIs. It is taken
     * before the system dialog so the result handler removes exactly what was requested.
     */
    private void requestDelete() {
        // Only positive ids become media store content URIs and enter the snapshot; the rest are
        // counted and reported. For example ten selected ids with two of them not positive shows
        // the message with 2 and asks to delete eight files.
        pendingDeleteIds = new ArrayList();
        // request delete
        ArrayList uris = new ArrayList();
        for (int i = 0; i < selectedSongIds.size(); i++) {
            if ((long) selectedSongIds.get(i) > 0) {
                uris.add(ContentUris.withAppendedId(
                        MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                        (long) selectedSongIds.get(i)
                ));
                pendingDeleteIds.add(selectedSongIds.get(i));
            }
        }

        // show info message
        if (uris.size() < selectedSongIds.size()) {
            mainService.showToastMessage(String.format(Locale.getDefault(), getString(R.string.no_write_permission_for_this_many_files), selectedSongIds.size() - uris.size()));
        }

        if (uris.size() > 0) {
            // build a content resolver pending request
            List fileList = uris.subList(0, uris.size());
            // MediaStore.createDeleteRequest returns a PendingIntent for the system's delete
            // confirmation; nothing is deleted until the user accepts there.
            PendingIntent pendingIntent = MediaStore.createDeleteRequest(getContentResolver(), fileList);
            try {
                // The user's answer arrives in onActivityResult with this same request code.
                startIntentSenderForResult(pendingIntent.getIntentSender(), 1236, null, 0, 0, 0);
            } catch (Exception e) {
            }
        }
    }

    /**
     * Requests deletion only when at least one album is selected; otherwise shows a "no album
     * selected" toast.
     */
    public void checkAndDeleteSelectedItems(View view) {
        try {
            if (selectedAlbums.size() != 0) {
                requestDelete();
            } else {
                mainService.showToast(getApplicationContext(), getResources().getString(R.string.no_album_selected), Toast.LENGTH_SHORT);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Starts playback at the first selected id, then hands the whole id array to the service as
     * the playing source under the albums title, returns to the song screen and shows a toast. For
     * example ids 11, 12, 13 start with 11.
     */
    public void playSelectedItems(View view) {
        try {
            if (selectedAlbums.size() > 0) {
                long ids[] = new long[selectedSongIds.size()];
                for (int i = 0; i < selectedSongIds.size(); i++) {
                    ids[i] = (long) selectedSongIds.get(i);
                }
                mainService.playTrackNow(ids[0]);
                mainService.setPlaylistSource(ids, "", getString(R.string.albums), false, true);
                openArtistSongs();
                mainService.showToast(getApplicationContext(), getResources().getString(R.string.playing_selected_albums), Toast.LENGTH_SHORT);
            } else {
                mainService.showToast(getApplicationContext(), getResources().getString(R.string.no_album_selected), Toast.LENGTH_SHORT);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Inserts the selected ids into the queue through addAllToQueueNext, then returns to the song
     * screen.
     */
    public void playSelectedItemsNext(View view) {
        try {
            if (selectedAlbums.size() > 0) {
                long ids[] = new long[selectedSongIds.size()];
                for (int i = 0; i < selectedSongIds.size(); i++) {
                    ids[i] = (long) selectedSongIds.get(i);
                }
                mainService.addAllToQueueNext(ids);

                openArtistSongs();
            } else {
                mainService.showToast(getApplicationContext(), getResources().getString(R.string.no_album_selected), Toast.LENGTH_SHORT);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Plays a track chosen at random from the selection; nextInt returns 0 to size - 1, so any
     * selected id can come first. The full id array becomes the playing source, the repeat mode is
     * set, and the song screen opens.
     */
    public void shuffleButtonClicked(View view) {
        try {
            if (selectedAlbums.size() > 0) {
                long ids[] = new long[selectedSongIds.size()];
                for (int i = 0; i < selectedSongIds.size(); i++) {
                    ids[i] = (long) selectedSongIds.get(i);
                }
                Random rand = new Random();
                long songId = (long) selectedSongIds.get(rand.nextInt(selectedSongIds.size()));
                mainService.playTrackNow(songId);

                mainService.setPlaylistSource(ids, "", getString(R.string.albums), false, true);
                mainService.setRepeatMode(3);
                openArtistSongs();
            } else {
                mainService.showToast(getApplicationContext(), getResources().getString(R.string.no_album_selected), Toast.LENGTH_SHORT);
            }
        } catch (Exception e) {
        }
    }

    /**
     * openArtistSongs runs first, but finish does not stop this method, so the share chooser is
     * still started afterwards. Every selected id becomes a media store URI sent as a
     * multiple-item audio share.
     */
    public void shareSelectedItems(View view) {
        try {
            if (selectedAlbums.size() > 0) {
                openArtistSongs();

                ArrayList uris = new ArrayList();
                for (int i = 0; i < selectedSongIds.size(); i++) {
                    uris.add(ContentUris.withAppendedId(
                                    MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                                    (long) selectedSongIds.get(i)
                            )
                    );
                }

                // request share
                Intent shareIntent = new Intent(Intent.ACTION_SEND_MULTIPLE);
                shareIntent.setType("audio/*");
                shareIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
                startActivity(Intent.createChooser(shareIntent, getResources().getString(R.string.share_tracks)));
            } else {
                mainService.showToast(getApplicationContext(), getResources().getString(R.string.no_album_selected), Toast.LENGTH_SHORT);
            }
        } catch (Exception e) {
        }
    }

    /**
     * A shuffle change reported by the service closes this screen.
     */
    @Override
    public void onShuffleChanged(boolean isShuffle) {
        finish();
    }

    @Override
    public void onRepeatChanged(boolean newRepeat) {
        // A repeat change reported by the service rebuilds the album list and adapter with the
        // current settings.
        refreshAdapters();
    }

    @Override
    public void onLoopChanged(boolean isLoop) {
        // A loop change reported by the service refreshes the bar visibility.
        updateHeaderVisibility();
    }

    @Override
    public void onSortChanged(String sort) {
    }

    /**
     * Opens the full player, reordering an existing instance to the front.
     */
    public void openPlayer() {
        try {
            Intent intent = new Intent(getApplicationContext(), ActivityPlayer.class);
            try {
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            } catch (Exception e) {
            }
            startActivity(intent);
        } catch (Exception e) {
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Replacing the stored intent lets the following onResume, which calls applyIntentExtras,
        // read the new extras instead of the old ones.
        try {
            // update new intent
            this.setIntent(intent);
        } catch (Exception e) {
        }
        super.onNewIntent(intent);
    }

    @Override
    public void onResume() {
        try {
            // Binding starts only while MainService is not bound; the preferences connection then
            // binds MainService, whose callback loads the screen.
            if (!serviceBound) {
                preferencesServiceIntent = new Intent(this, PreferencesService.class);
                startForegroundService(preferencesServiceIntent);
                bindService(preferencesServiceIntent, preferencesServiceConnection, BIND_AUTO_CREATE);
            }
        } catch (Exception e) {
        }

        applyPreferences();

        // When already bound, onServiceConnected will not run again, so the extras of a new intent
        // are applied here.
        if (serviceBound) {
            applyIntentExtras();
        }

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

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        // stop and unbind from services
        try {
            // The main service is unbound only when it is bound. The listener is
            // removed first so no callbacks reach a destroyed activity.
            if (serviceBound) {
                // stop listening for service changes
                mainService.removeListener(this);
                unbindService(mainServiceConnection);
                serviceBound = false;
            }
        } catch (Exception e) {
        }

        // The preferences connection is unbound whether or not it was bound; unbindService throws
        // IllegalArgumentException for a connection that is not registered, and that is caught
        // here.
        try {
            unbindService(preferencesServiceConnection);
            preferencesBound = false;
        } catch (Exception e) {
        }

        // Cancelling the timer stops further polls; a task already posted to uiHandler may still
        // run once.
        try {
            // stop timers
            refreshTimer.cancel();
        } catch (Exception e) {
        }
        super.onDestroy();
    }

    /**
     * Colours the status and navigation bars and sets the window background chosen by
     * backgroundIndex; called from applyPreferences on every resume.
     */
    public void applyWindowTheme(Activity activity) {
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
     * Pager adapter whose pages are the pre-inflated album views: instantiateItem adds the chosen
     * view to the pager and returns it as its own key, destroyItem removes it, and
     * isViewFromObject compares by identity.
     */
    public class TabPagerAdapter extends PagerAdapter {
        int pageCount;
        String[] pageTitles;

        public TabPagerAdapter(int numOfPages, String[] pageTitles) {
            this.pageCount = numOfPages;
            this.pageTitles = pageTitles;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View view = createPage(position);
            ((ViewPager) container).addView(view, 0);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object view) {
            ((ViewPager) container).removeView((View) view);
        }

        @Override
        public int getCount() {
            return pageCount;
        }

        @Override
        public boolean isViewFromObject(View view, Object obj) {
            return (view == (View) obj);
        }

        /**
         * Page 0 is the view that matches the list type: 5 gives the large grid, 4 the small grid
         * and any other value the list; with a page count of 1 no other page is requested, and any
         * other id returns null.
         */
        public View createPage(int id) {
            if (id == 0) {
                if (mainService.getArtistAlbumsListType() == 5) {
                    return albumGrid;
                } else if (mainService.getArtistAlbumsListType() == 4) {
                    return smallGrid;
                } else {
                    return listView;
                }
            } else {
                return null;
            }
        }
    }
}
