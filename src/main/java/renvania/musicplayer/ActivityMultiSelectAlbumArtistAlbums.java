/*
 * Lets the user pick several albums of one album artist and act on all their songs at once: play,
 * shuffle, queue, add to a playlist, share or delete. onResume starts and binds the preferences
 * service, and its connection then starts and binds the main service. That second connection reads
 * the artist name, loads the albums into a single-page ViewPager and applies the scroll position
 * and preselection carried in the launching intent. Selection is held in two parallel lists,
 * selectedAlbums and selectedSongIds, which selectAlbum, deselectAlbum and rebuildSelection keep
 * in step, and each bulk action reads selectedSongIds. A timer polls the main service every 200 ms
 * on the UI thread to refresh the play button and bottom bar.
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

public class ActivityMultiSelectAlbumArtistAlbums extends BaseActivity implements PlaylistListener {

    boolean dirtyFlag = false;

    //service
    MainService mainService;
    /**
     * Last playback state drawn on playPauseButton. The refresh task compares it with the service
     * so it redraws only on a change, and playPauseButtonClicked uses it to choose between pause
     * and resume.
     */
    boolean isPlaying = false;
    /**
     * Set by the main service connection. While it is false, onResume starts the binding chain.
     * Once it is true, onResume calls restoreFromIntent itself.
     */
    boolean mainServiceBound = false;
    boolean preferencesServiceBound = false;
    /**
     * Id of the track last drawn in the bottom bar. The poll redraws title, artist, art and the
     * album rows only when the service reports a different id.
     */
    long currentSongId = -2;
    /**
     * Built in the preferences connection callback and used both to start the main service in the
     * foreground and to bind to it.
     */
    Intent mainServiceIntent;
    /**
     * Read only in loadAlbums for the album display settings. Its connection completes before the
     * main service is bound, so it is set by then.
     */
    PreferencesService preferencesService;
    Intent preferencesServiceIntent;

    //appearance
    SharedPreferences settings;
    /**
     * Each appearance setting comes as a pair: the value just read, and the applied value the
     * current UI was built with. applySettings recreates the activity when any pair differs.
     */
    int theme = 0;
    int appliedTheme = 0;
    /**
     * Hours passed to applyAutoTheme, with defaults 8 and 20. They are compared as floats, so any
     * change in the stored value counts as a difference.
     */
    float dayStartTime;
    float appliedDayStartTimeValue;
    float dayEndTime;
    float appliedDayEndTimeValue;
    /**
     * Index into backgroundDrawables returned by applyAutoTheme. applyWindowColors uses it, so it
     * must be 0, 1 or 2, or the background step throws inside its try.
     */
    int backgroundIndex = 0;
    int lightThemeColor = 0;
    int appliedLightThemeColor = 0;
    int darkThemeColor = 0;
    int appliedDarkThemeColor = 0;
    boolean useAmoled;
    boolean appliedUseAmoled;
    /**
     * Compared with equals in applySettings, so appliedLanguage is copied from it in onCreate
     * before any comparison runs.
     */
    String language;
    String appliedLanguage;
    int appFont;
    int appliedAppFontValue;
    /**
     * Text size setting with default 100, passed to applyTextSizeStyle.
     */
    int appTextSize;
    int appliedTextSize;
    int[] backgroundDrawables = new int[]{
            R.drawable.z_bk_1,
            R.drawable.z_bk_2,
            R.drawable.z_bk_3
    };

    LinearLayout rootLayout;
    LinearLayout headerLayout;
    LinearLayout bottomLayout;
    TextView headerText;
    /**
     * Shows the count as selected / total, for example 3 / 12, and is rewritten after every
     * selection change.
     */
    TextView selectCountText;
    ImageView albumArtImage;
    TextView songNameText;
    TextView artistNameText;
    ImageView playPauseButton;
    /**
     * The three collection views are inflated without a parent and share one adapter. Only the one
     * matching getAlbumArtistAlbumsListType is placed in the pager, but all three keep their own
     * scroll state.
     */
    ListView listView;
    GridView gridView;
    GridView smallGridView;
    ViewPager viewPager;
    /**
     * Recreated on each loadAlbums call; it serves one page made from the shared view that matches
     * the list type.
     */
    MultiSelectPagerAdapter pagerAdapter;
    LayoutInflater inflater;
    /**
     * Runs refreshTask on a background thread. The task posts to uiHandler, so views are only
     * touched on the main thread. onDestroy cancels the timer.
     */
    Timer refreshTimer;
    /**
     * Created in onCreate on the main thread, so the Runnables posted to it run there.
     */
    Handler uiHandler;
    TimerTask refreshTask;

    /**
     * Read from the launching intent once the main service connects. It is used for both the album
     * and song queries and handed back when returning to the songs screen.
     */
    String albumArtistName = "";
    /**
     * Ids of the songs of every selected album. The bulk actions read only this list, while their
     * empty checks read selectedAlbums, so the two must be changed together.
     */
    ArrayList<Long> selectedSongIds;
    /**
     * Entries come from findAlbum, so they are the same objects held in albums.
     */
    ArrayList<Album> selectedAlbums;
    /**
     * Albums of this artist in the order the service returns them. selectInterval and the scroll
     * extras use indices into this list.
     */
    ArrayList<Album> albums;
    ArrayList albumArtistSongs;
    /**
     * One adapter shared by the three views; notifyDataSetChanged on it redraws whichever view the
     * pager shows.
     */
    AlbumListAdapter2 albumsAdapter;

    /**
     * Scroll states are saved at the start of each loadAlbums and restored after the adapter is
     * replaced, so a reload keeps the position.
     */
    Parcelable listViewState;
    Parcelable gridViewState;
    Parcelable smallGridViewState;

    /**
     * Held so each menu row's listener can close the dialog after running its action.
     */
    AlertDialog menuDialog;
    /**
     * Held so each playlist row and the new-playlist row can close the chooser dialog.
     */
    AlertDialog playlistDialog;
    /**
     * Ids sent in the last delete request. They are kept until onActivityResult reports that the
     * user confirmed.
     */
    ArrayList pendingDeleteIds;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Settings are read and applied before super.onCreate and setContentView, so locale, font,
        // text size and theme take effect on the views inflated below. Each value is also copied
        // to its applied twin, the baseline that applySettings compares against.
        try {
            settings = getApplicationContext().getSharedPreferences("my_settings", MODE_PRIVATE);
            language = settings.getString("language", "system");
            appliedLanguage = language;
            appFont = settings.getInt("app_font", 0);
            appliedAppFontValue = appFont;
            appTextSize = settings.getInt("app_text_size", 100);
            appliedTextSize = appTextSize;
            theme = settings.getInt("theme", 0);
            appliedTheme = theme;
            lightThemeColor = settings.getInt("theme_color_light", 0);
            appliedLightThemeColor = lightThemeColor;
            darkThemeColor = settings.getInt("theme_color_dark", 0);
            appliedDarkThemeColor = darkThemeColor;
            dayStartTime = settings.getFloat("day_start_time", 8f);
            appliedDayStartTimeValue = dayStartTime;
            dayEndTime = settings.getFloat("day_end_time", 20f);
            appliedDayEndTimeValue = dayEndTime;
            useAmoled = settings.getBoolean("use_amoled_in_day_night_mode", false);
            appliedUseAmoled = useAmoled;
            // Applies the theme for the current time and returns the background index that
            // applyWindowColors uses later.
            backgroundIndex = MediaUtils.applyAutoTheme(this, theme, dayStartTime, dayEndTime, lightThemeColor, darkThemeColor, useAmoled);

            MediaUtils.setAppLocale(this, language);
            MediaUtils.applyFontStyle(this, appFont);
            MediaUtils.applyTextSizeStyle(this, appTextSize);
        } catch (Exception e) {
        }

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_multi_select_album_artist_albums);
        rootLayout = findViewById(R.id.root);
        headerLayout = findViewById(R.id.header);
        bottomLayout = findViewById(R.id.bottom);
        headerText = findViewById(R.id.header_txt);
        selectCountText = findViewById(R.id.select_count_txt);
        inflater = LayoutInflater.from(this);
        // Inflated with no parent. Each one gets a parent only when the pager adapter adds the
        // chosen view to the ViewPager.
        gridView = (GridView) inflater.inflate(R.layout.gridview, null);
        listView = (ListView) inflater.inflate(R.layout.listview, null);
        smallGridView = (GridView) inflater.inflate(R.layout.gridview_small, null);
        viewPager = findViewById(R.id.viewpager);
        try {
            // Both selection lists exist before any service callback can call selectAlbum.
            selectedSongIds = new ArrayList<>();
            selectedAlbums = new ArrayList<>();
        } catch (Exception e) {
        }
        albumArtImage = findViewById(R.id.album_art);
        songNameText = findViewById(R.id.song_name);
        artistNameText = findViewById(R.id.artist_name);
        playPauseButton = findViewById(R.id.play_pause);
        refreshTimer = new Timer();
        uiHandler = new Handler();
        // Until the main service connects, mainService is null and both blocks below throw and are
        // swallowed, so the bar stays as laid out until binding completes.
        refreshTask = new TimerTask() {
            @Override
            public void run() {
                uiHandler.post(new Runnable() {
                    public void run() {
                        try {
                            //PLAY-PAUSE BUTTON CHANGER
                            if (isPlaying != mainService.isPlaybackActive()) {
                                // The state is read from the service again rather than reusing the
                                // compared value, and the icon follows this second read.
                                isPlaying = mainService.isPlaybackActive();
                                if (isPlaying) {
                                    playPauseButton.setImageResource(R.drawable.pause_1);
                                } else {
                                    playPauseButton.setImageResource(R.drawable.play_1);
                                }
                            }
                        } catch (Exception e) {
                        }
                        try {
                            //BOTTOM BAR SONG CHANGE
                            if (currentSongId != mainService.getCurrentTrackId()) {
                                // Besides the bar, the album adapter is notified, so the rows
                                // redraw whenever the current track changes.
                                currentSongId = mainService.getCurrentTrackId();
                                songNameText.setText(mainService.getCurrentTrackTitle());
                                artistNameText.setText(mainService.getArtistName());
                                albumArtImage.setImageBitmap(mainService.getAlbumArtBitmap(getApplicationContext()));
                                albumsAdapter.notifyDataSetChanged();
                            }
                        } catch (Exception e) {
                        }
                    }
                });
            }
        };
        // First run after 100 ms, then every 200 ms until onDestroy cancels the timer.
        refreshTimer.schedule(refreshTask, 100, 200);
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
    public void onDestroy() {
        try {
            if (mainService != null) {
                // The listener is removed before unbinding so the service stops calling back into
                // a destroyed activity. Each unbind below runs on its own, whether or not the
                // other service is connected at this point.
                mainService.removeListener(this);
            }
        } catch (Exception e) {
        }
        try {
            unbindService(mainServiceConnection);
            mainServiceBound = false;
        } catch (Exception e) {
        }
        try {
            unbindService(preferencesServiceConnection);
            preferencesServiceBound = false;
        } catch (Exception e) {
        }
        try {
            // Stops the polling, so no new updates are scheduled for this destroyed activity.
            refreshTimer.cancel();
        } catch (Exception e) {
        }
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        try {
            // Replaces the stored intent, so restoreFromIntent and the connection callback read
            // the extras of the latest launch rather than the first one.
            setIntent(intent);
        } catch (Exception e) {
        }
        super.onNewIntent(intent);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        try {
            // The chain is only started while the main service is unbound. Resumes after it has
            // connected do not bind again.
            if (!mainServiceBound) {
                preferencesServiceIntent = new Intent(this, PreferencesService.class);
                startForegroundService(preferencesServiceIntent);
                // BIND_AUTO_CREATE creates the service if it is not running.
                // Only the preferences service is bound here; the main service follows from its
                // connection callback.
                bindService(preferencesServiceIntent, preferencesServiceConnection, BIND_AUTO_CREATE);
            }
        } catch (Exception e) {
        }
        // Runs on every resume, so appearance changes made in other screens since creation are
        // picked up. It may call recreate.
        applySettings();

        // On the first resume the service is not yet bound, and the connection callback calls
        // restoreFromIntent instead. Later resumes, such as after onNewIntent, apply new extras
        // here.
        if (mainServiceBound)
            restoreFromIntent();

        super.onResume();
    }

    @Override
    public void onBackPressed() {
        // Back does not simply pop this activity. It goes through openAlbumArtistSongs, which
        // hands over the scroll state and then finishes.
        openAlbumArtistSongs();
    }

    @Override
    public void onSortChanged(String sort) {
    }

    /**
     * Sets the status and navigation bar colours from resources and the window background from
     * backgroundDrawables[backgroundIndex]. A failure stops the remaining steps silently.
     */
    public void applyWindowColors(Activity activity) {
        try {
            Window window = activity.getWindow();
            // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS lets the window draw the bar backgrounds, which
            // the status and navigation bar colours set next rely on.
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(activity.getResources().getColor(R.color.topStatusBarColorMax));
            window.setNavigationBarColor(activity.getResources().getColor(R.color.bottomNavColorMax));
            window.setBackgroundDrawableResource(backgroundDrawables[backgroundIndex]);
        } catch (Exception e) {
        }
    }

    /**
     * Rereads every appearance setting with the same keys and defaults as onCreate. When any value
     * differs from its applied twin, all twins are updated and the activity is recreated. Example:
     * theme 0 at creation and 1 now makes the condition true and recreate runs once; the new
     * onCreate reads 1 into both fields, so the next resume finds equal pairs.
     */
    public void applySettings() {
        try {
            theme = settings.getInt("theme", 0);
            lightThemeColor = settings.getInt("theme_color_light", 0);
            darkThemeColor = settings.getInt("theme_color_dark", 0);
            language = settings.getString("language", "system");
            appFont = settings.getInt("app_font", 0);
            appTextSize = settings.getInt("app_text_size", 100);
            dayStartTime = settings.getFloat("day_start_time", 8f);
            dayEndTime = settings.getFloat("day_end_time", 20f);
            useAmoled = settings.getBoolean("use_amoled_in_day_night_mode", false);

            // Applied before the comparison, so the bars and background are set even when nothing
            // changed. backgroundIndex here still comes from onCreate.
            applyWindowColors(this);

            if (appliedTheme != theme
                    || appliedLightThemeColor != lightThemeColor
                    || appliedAppFontValue != appFont
                    || !appliedLanguage.equals(language)
                    || appliedDarkThemeColor != darkThemeColor
                    || appliedDayStartTimeValue != dayStartTime
                    || appliedTextSize != appTextSize
                    || appliedDayEndTimeValue != dayEndTime
                    || appliedUseAmoled != useAmoled) {
                appliedTheme = theme;
                appliedLightThemeColor = lightThemeColor;
                appliedDarkThemeColor = darkThemeColor;
                appliedDayStartTimeValue = dayStartTime;
                appliedDayEndTimeValue = dayEndTime;
                appliedUseAmoled = useAmoled;
                appliedAppFontValue = appFont;
                appliedLanguage = language;
                appliedTextSize = appTextSize;
                recreate();
            }
        } catch (Exception e) {
        }
    }

    /**
     * Rebuilds the page and the adapter from the service. It runs when the main service connects
     * and again from onRepeatChanged. The three views' scroll states are saved first and restored
     * after the new adapter is set.
     */
    public void loadAlbums() {
        try {
            gridViewState = gridView.onSaveInstanceState();
            listViewState = listView.onSaveInstanceState();
            smallGridViewState = smallGridView.onSaveInstanceState();
        } catch (Exception e) {
        }

        // There is a single page. Its view is whichever of the three shared views getAlbumArtistAlbumsListType
        // selects: 5 for the grid, 4 for the small grid, anything else for the list.
        pagerAdapter = new MultiSelectPagerAdapter(1, new String[]{
                getString(R.string.albums)
        });
        // Setting a new adapter makes the pager instantiate page 0 through createPageView, which
        // picks the shared view for the current list type.
        viewPager.setAdapter(pagerAdapter);
        try {
            albumArtistSongs = new ArrayList();
            albumArtistSongs.addAll(mainService.getAlbumArtistSongs(albumArtistName));
        } catch (Exception e) {
        }
        try {
            // The list is created empty before it is filled, so a failing service call leaves an
            // empty list rather than the previous contents.
            albums = new ArrayList<>();
            albums.addAll(mainService.getAlbumArtistAlbums(albumArtistName));
        } catch (Exception e) {
        }
        try {
            // The same adapter instance backs all three views. It receives this activity together
            // with the list type and the service flags read at this moment. Changes to those flags
            // take effect at the next loadAlbums.
            albumsAdapter = new AlbumListAdapter2(this, albums,
                    mainService.getAlbumArtistAlbumsListType(),
                    preferencesService.getAlbumArtistAlbumsDisplaySettings(),
                    mainService.isReadEmbeddedAlbumArts(), mainService.isJAudioTagger(),
                    mainService.isReadAlbumArtsFromFilePaths(), mainService.isLoadAlbumArtsInLists()
                    , mainService.isExtraSpacingInListMenu()
            );
            gridView.setAdapter(albumsAdapter);
            listView.setAdapter(albumsAdapter);
            smallGridView.setAdapter(albumsAdapter);
        } catch (Exception e) {
        }
        try {
            gridView.onRestoreInstanceState(gridViewState);
            listView.onRestoreInstanceState(listViewState);
            smallGridView.onRestoreInstanceState(smallGridViewState);
        } catch (Exception e) {
        }
    }

    public void restoreFromIntent() {
        // Extras are read and then removed, so a later onResume or reconnection does not scroll or
        // preselect again. tmp1 is the first visible position and tmp2 the top offset of that row
        // in pixels; the position must differ from -1, while the offset may take any value.
        try {
            int pos = getIntent().getIntExtra("tmp1", -1);
            int pos2 = getIntent().getIntExtra("tmp2", -1);
            getIntent().getParcelableExtra("tmp5");
            String albumName = getIntent().getStringExtra("tmp3");
            String artistName = getIntent().getStringExtra("tmp4");

            getIntent().removeExtra("tmp1");
            getIntent().removeExtra("tmp2");
            getIntent().removeExtra("tmp3");
            getIntent().removeExtra("tmp4");
            getIntent().removeExtra("tmp5");
            getIntent().removeExtra("intent_extra");

            // Only the view matching the current list type is scrolled. The grids take only the
            // position, while the list also applies the pixel offset. Example: tmp1 12 and tmp2
            // -30 put row 12 with its top 30 px above the top of the list.
            if (pos != -1) {
                if (mainService.getAlbumArtistAlbumsListType() == 5) {
                    gridView.setSelection(pos);
                } else if (mainService.getAlbumArtistAlbumsListType() == 4) {
                    smallGridView.setSelection(pos);
                } else {
                    listView.setSelectionFromTop(pos, pos2);
                }
            }

            // The album is preselected only when both name and artist were passed, and only once:
            // selectAlbum appends without a duplicate check.
            if (albumName != null && artistName != null && !isAlbumSelected(albumName, artistName)) {
                selectAlbum(albumName, artistName);
                albumsAdapter.notifyDataSetChanged();
                // The counter is refreshed here because this preselection does not go through
                // albumClicked.
                selectCountText.setText(String.format(Locale.getDefault(), "%d / %d", selectedAlbums.size(), albums.size()));
            }
        } catch (Exception e) {
        }
    }

    /**
     * Builds a long array from selectedSongIds in selection order and starts the first id. It then
     * hands the whole array to the service as the playing source, labelled with the albums string,
     * and returns to the songs screen.
     */
    public void playSelectedItems(View v) {
        try {
            if (selectedAlbums.size() > 0) {
                // Unboxes each Long into the array. The same loop appears in the other bulk
                // actions.
                long[] ids = new long[selectedSongIds.size()];
                for (int i = 0; i < selectedSongIds.size(); i++)
                    ids[i] = (long) selectedSongIds.get(i);
                mainService.playTrackNow(ids[0]);
                mainService.setPlaylistSource(ids, "", getString(R.string.albums)
                        , false, true);
                // Returns to the songs screen, which also finishes this activity, before the toast
                // is requested.
                openAlbumArtistSongs();
                mainService.showToast(getApplicationContext(),
                        getResources().getString(R.string.playing_selected_albums),
                        Toast.LENGTH_SHORT);
            } else
                mainService.showToast(getApplicationContext(),
                        getResources().getString(R.string.no_album_selected),
                        Toast.LENGTH_SHORT);
        } catch (Exception e) {
        }
    }

    /**
     * Uses the same id array as playSelectedItems but hands it to addAllToQueueNext. No playback
     * is started here.
     */
    public void playSelectedItemsNext(View v) {
        try {
            if (selectedAlbums.size() > 0) {
                long[] ids = new long[selectedSongIds.size()];
                for (int i = 0; i < selectedSongIds.size(); i++)
                    ids[i] = (long) selectedSongIds.get(i);
                mainService.addAllToQueueNext(ids);
                openAlbumArtistSongs();
            } else
                mainService.showToast(getApplicationContext(),
                        getResources().getString(R.string.no_album_selected),
                        Toast.LENGTH_SHORT);
        } catch (Exception e) {
        }
    }

    /**
     * Uses the same id array and appends it with enqueueAllLast, then returns to the songs screen.
     */
    public void addSelectedItemsToQueue(View v) {
        try {
            if (selectedAlbums.size() > 0) {
                long[] ids = new long[selectedSongIds.size()];
                for (int i = 0; i < selectedSongIds.size(); i++)
                    ids[i] = (long) selectedSongIds.get(i);
                mainService.enqueueAllLast(ids);
                openAlbumArtistSongs();
            } else
                mainService.showToast(getApplicationContext(),
                        getResources().getString(R.string.no_album_selected),
                        Toast.LENGTH_SHORT);
        } catch (Exception e) {
        }
    }

    public void shareSelectedItems(View v) {
        try {
            if (selectedAlbums.size() > 0) {
                openAlbumArtistSongs();
                // Holds one content URI per selected song id, in selection order.
                ArrayList imagePaths = new ArrayList();
                for (int i = 0; i < selectedSongIds.size(); i++)
                    imagePaths.add(ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                            (long) selectedSongIds.get(i)));
                Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND_MULTIPLE);
                shareIntent.setType("audio/*");
                // ACTION_SEND_MULTIPLE expects the items as a list under EXTRA_STREAM.
                shareIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, imagePaths);
                startActivity(Intent.createChooser(shareIntent,
                        getResources().getString(R.string.share_tracks)));
            } else {
                mainService.showToast(getApplicationContext(),
                        getResources().getString(R.string.no_album_selected),
                        Toast.LENGTH_SHORT);
            }
        } catch (Exception e) {
        }
    }

    /**
     * index is a position in getSortedPlaylists, taken from the popup item id. The list is fetched
     * again here, so it must be unchanged since the popup was built. An index out of range throws,
     * and the exception is swallowed with the screen left open.
     */
    public void addSelectedToPlaylistAt(int index) {
        try {
            mainService.addSongsToPlaylist(
                    ((Playlist2) mainService.getSortedPlaylists().get(index)).getName(),
                    selectedSongIds);
            openAlbumArtistSongs();
        } catch (Exception e) {
        }
    }

    /**
     * Used by the dialog chooser, which stores each playlist's name as the row tag. Passing the
     * name avoids a second index lookup.
     */
    public void addSelectedToPlaylistByName(String name) {
        try {
            mainService.addSongsToPlaylist(name, selectedSongIds);
            openAlbumArtistSongs();
        } catch (Exception e) {
        }
    }

    /**
     * Starts the delete request when at least one album is selected and returns. An exception
     * while requesting also returns, without a toast. Only an empty selection falls through to the
     * toast.
     */
    public void checkAndDeleteSelectedItems(View v) {
        try {
            if (selectedAlbums.size() != 0) {
                requestDeleteSelectedSongs();
                return;
            }
        } catch (Exception e) {
            return;
        }
        try {
            mainService.showToast(getApplicationContext(),
                    getResources().getString(R.string.no_album_selected),
                    Toast.LENGTH_SHORT);
        } catch (Exception e) {
        }
    }

    /**
     * Builds a MediaStore delete request for every selected song id above 0 and launches the
     * system confirmation with request code 1236; onActivityResult completes the work. Ids of 0 or
     * below are skipped, counted and reported in one message. Example: five selected ids, one of
     * them -1, give four URIs and a message formatted with 1.
     */
    private void requestDeleteSelectedSongs() {
        // Replaced on every request, so the ids removed on success are exactly those whose URIs
        // were sent.
        pendingDeleteIds = new ArrayList();

        ArrayList urisList = new ArrayList();
        for (int i = 0; i < selectedSongIds.size(); i++) {
            if ((long) selectedSongIds.get(i) > 0) {
                Uri uri = ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, (long) selectedSongIds.get(i));
                urisList.add(uri);
                pendingDeleteIds.add(selectedSongIds.get(i));
            }
        }
        if (urisList.size() < selectedSongIds.size()) {
            mainService.showToastMessage(String.format(Locale.getDefault(),
                    getString(R.string.no_write_permission_for_this_many_files),
                    selectedSongIds.size() - urisList.size())
            );
        }
        if (urisList.size() > 0) {
            List uriList = urisList.subList(0, urisList.size());
            // createDeleteRequest returns a PendingIntent that shows the system dialog asking the
            // user to confirm deleting these media items.
            PendingIntent pendingIntent = MediaStore.createDeleteRequest(getContentResolver(), uriList);
            try {
                // The result arrives in onActivityResult with request code 1236. If launching
                // fails, the exception is swallowed and pendingDeleteIds stays filled.
                startIntentSenderForResult(pendingIntent.getIntentSender(), 1236, null, 0, 0, 0);
            } catch (Exception e) {
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a confirmed deletion touches the service, and the snapshotted ids, the ones sent
        // in the request, are removed. If the user cancels, pendingDeleteIds is left as is and
        // replaced on the next request.
        if (requestCode == 1236) {
            if (resultCode == Activity.RESULT_OK) {
                try {
                    // The system deletes the confirmed media itself. The service is told which
                    // track ids are now gone.
                    mainService.removeTracks(pendingDeleteIds);
                    pendingDeleteIds.clear();
                    openAlbumArtistSongs();
                    mainService.showToast(getApplicationContext(), getString(R.string.deleted_successfully),
                            Toast.LENGTH_SHORT);
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * Acts on isPlaying, the state from the last poll. Within 200 ms of a change made elsewhere it
     * can pick the older action.
     */
    public void playPauseButtonClicked(View v) {
        try {
            if (isPlaying) mainService.pauseOrStopPlayback();
            else mainService.resumePlayback();
        } catch (Exception e) {
        }
    }

    /**
     * Delegates to the service. Failures, such as an unbound service, are swallowed.
     */
    public void prevButtonClicked(View v) {
        try {
            mainService.skipBackOrPrevious();
        } catch (Exception e) {
        }
    }

    public void nextButtonClicked(View v) {
        try {
            mainService.playNext();
        } catch (Exception e) {
        }
    }

    /**
     * Starts a random song from the selection, hands all selected ids to the service as the
     * source, sets repeat mode 3 and returns to the songs screen. rand.nextInt(n) yields 0 to n-1,
     * so with three ids the starting song is the one at position 0, 1 or 2.
     */
    public void shuffleButtonClicked(View v) {
        try {
            if (selectedAlbums.size() > 0) {
                long[] ids = new long[selectedSongIds.size()];
                for (int i = 0; i < selectedSongIds.size(); i++)
                    ids[i] = (long) selectedSongIds.get(i);
                Random rand = new Random();
                long songId = (long) selectedSongIds.get(
                        rand.nextInt(selectedSongIds.size()));
                mainService.playTrackNow(songId);
                mainService.setPlaylistSource(ids, "", getString(R.string.albums)
                        , false, true);
                mainService.setRepeatMode(3);
                openAlbumArtistSongs();
            } else
                mainService.showToast(getApplicationContext(),
                        getResources().getString(R.string.no_album_selected),
                        Toast.LENGTH_SHORT);
        } catch (Exception e) {
        }
    }

    /**
     * FLAG_ACTIVITY_REORDER_TO_FRONT brings an existing queue screen forward instead of starting
     * another instance. This activity stays open.
     */
    public void queueClicked(View v) {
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

    public void bottomClicked(View v) {
        openPlayer();
    }

    public void backButtonClicked(View v) {
        openAlbumArtistSongs();
    }

    /**
     * Takes the first visible position, the top pixel offset of the first child and the saved
     * state from the view matching the list type. These go out as tmp1, tmp2 and tmp5, with the
     * artist name and a marker for this screen. The activity finishes in every case, even if
     * reading the view or starting the next screen throws.
     */
    public void openAlbumArtistSongs() {
        try {
            int pos1 = 0;
            int pos2 = 0;
            Parcelable parcelable1 = null;
            if (mainService.getAlbumArtistAlbumsListType() == 5) {
                pos1 = gridView.getFirstVisiblePosition();
                pos2 = gridView.getChildAt(0).getTop();
                parcelable1 = gridView.onSaveInstanceState();
            } else if (mainService.getAlbumArtistAlbumsListType() == 4) {
                pos1 = smallGridView.getFirstVisiblePosition();
                pos2 = smallGridView.getChildAt(0).getTop();
                parcelable1 = smallGridView.onSaveInstanceState();
            } else {
                pos1 = listView.getFirstVisiblePosition();
                pos2 = listView.getChildAt(0).getTop();
                parcelable1 = listView.onSaveInstanceState();
            }
            Intent intent = new Intent(getApplicationContext(), ActivityAlbumArtistSongs.class);
            try {
                intent.putExtra("tmp1", pos1);
                intent.putExtra("tmp2", pos2);
                intent.putExtra("tmp5", parcelable1);
                // Marks the launch as coming from this multi-select screen.
                intent.putExtra("intent_extra", "multiselect_album_artist_albums");
                intent.putExtra("album_artist_name", albumArtistName);
                // With REORDER_TO_FRONT, an existing songs screen is brought forward and receives
                // these extras through onNewIntent instead of being created again.
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            } catch (Exception e) {
            }
            startActivity(intent);
        } catch (Exception e) {
        }
        finish();
    }

    /**
     * Brings the player screen forward. Unlike openAlbumArtistSongs, it does not finish this
     * activity, so the selection survives.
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

    public void openAlbumMenu(View v) {
    }

    /**
     * Toggles the tapped album, using the name and artist stored in the row's SongViewHolder tag.
     * Only that row is restyled directly: the selected colour depends on the list type (5 grid, 4
     * small grid, otherwise list), and the check mark is shown or hidden.
     */
    public void albumClicked(View v) {
        try {
            String albumName = ((SongViewHolder) v.getTag()).albumName;
            String artistName = ((SongViewHolder) v.getTag()).artistName;
            if (isAlbumSelected(albumName, artistName)) {
                deselectAlbum(albumName, artistName);
                ((LinearLayout) v.findViewById(R.id.selector)).setBackgroundResource(R.color.multiUnselectedColor);
                ((ImageView) v.findViewById(R.id.check_box_img)).setVisibility(View.GONE);
            } else {
                selectAlbum(albumName, artistName);
                ((LinearLayout) v.findViewById(R.id.selector)).setBackgroundResource(
                        mainService.getAlbumArtistAlbumsListType() == 5 ?
                                R.color.multiSelectedColor2
                                : mainService.getAlbumArtistAlbumsListType() == 4 ? R.drawable.z_view_bk14
                                : R.color.multiSelectedColor
                );
                ((ImageView) v.findViewById(R.id.check_box_img)).setVisibility(View.VISIBLE);
            }
            // Puts both lists back into the order of albums, so song ids follow list order rather
            // than tap order. Example: tapping album 3, then album 1, leaves album 1's songs
            // first.
            rebuildSelection();
            selectCountText.setText(String.format(Locale.getDefault(), "%d / %d", selectedAlbums.size(), albums.size()));
            // When isCancelSelectionModeOnZero is true, deselecting the last album leaves multi-select
            // mode.
            if (mainService.isCancelSelectionModeOnZero() && selectedAlbums.size() == 0)
                openAlbumArtistSongs();
        } catch (Exception e) {
        }
    }

    public void updateBarVisibility() {
        try {
            // The extended header bar setting shows the extended header and its divider and hides the bottom margin.
            // The floating buttons appear only with the extended header bar off and when the service option is
            // on.
            findViewById(R.id.extended_header_bar).setVisibility(mainService.isShowExtendedHeaderBar()
                    ? View.VISIBLE : View.GONE);
            findViewById(R.id.header_2_divider).setVisibility(mainService.isShowExtendedHeaderBar()
                    ? View.VISIBLE : View.GONE);
            findViewById(R.id.header_margin_bottom).setVisibility(mainService.isShowExtendedHeaderBar()
                    ? View.GONE : View.VISIBLE);
            findViewById(R.id.extended_bottom_bar).setVisibility(mainService.isShowExtendedBottomBar() ?
                    View.VISIBLE : View.GONE);
            findViewById(R.id.floating_buttons_container).setVisibility(((!mainService.isShowExtendedHeaderBar())
                    && mainService.isShowFloatingButtonsInLists()) ?
                    View.VISIBLE : View.GONE);
            findViewById(R.id.bottom_1_divider).setVisibility(mainService.isShowExtendedBottomBar() ?
                    View.VISIBLE : View.GONE);
        } catch (Exception e) {
        }
    }

    /**
     * Prompts for a playlist name and creates the playlist with all selected song ids. The name is
     * trimmed, so input of only spaces counts as empty and only shows a toast. The dialog closes
     * either way.
     */
    public void showCreatePlaylistDialog() {
        try {
            LinearLayout myLayout = (LinearLayout) LayoutInflater.from(this)
                    .inflate(R.layout.layout_dialog_create_playlist, null);
            EditText editText = myLayout.findViewById(R.id.edit_text);
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
            alertDialogBuilder.setView(myLayout);
            alertDialogBuilder.setPositiveButton(getResources().getString(R.string.ok),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            // editText is captured by the listener and read when OK is pressed,
                            // not when the dialog is built.
                            String inputText = editText.getText().toString().trim();
                            if (!inputText.isEmpty()) {
                                mainService.createPlaylistWithSongs(selectedSongIds, inputText);
                                openAlbumArtistSongs();
                            } else {
                                try {
                                    mainService.showToast(getApplicationContext(), getString(R.string.empty_name), Toast.LENGTH_SHORT);
                                } catch (Exception e) {
                                }
                            }
                            dialog.cancel();
                        }
                    });
            alertDialogBuilder.setNegativeButton(getResources().getString(R.string.cancel),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    });
            alertDialogBuilder.show();
        } catch (Exception e) {
        }
    }

    /**
     * Shows a dialog with one row per bulk or selection action. Each row runs its action with a
     * null view, which those actions do not read, and then closes the dialog through menuDialog.
     * menuDialog is assigned from show() before any row can be clicked.
     */
    public void menuButtonClicked(View anchor) {
        try {
            LinearLayout layout = (LinearLayout) LayoutInflater.from(this)
                    .inflate(R.layout.layout_dialog_menu_multi_select_albums, null);
            LinearLayout btnPlaySelected = layout.findViewById(R.id.play);
            LinearLayout btnPlaySelectedNext = layout.findViewById(R.id.enqueue_next);
            LinearLayout btnAddSelectedToQueue = layout.findViewById(R.id.enqueue_last);
            LinearLayout btnAddSelectedToPlaylist = layout.findViewById(R.id.add_to_playlist);
            LinearLayout btnShareSelected = layout.findViewById(R.id.share);
            LinearLayout btnDeleteSelected = layout.findViewById(R.id.delete);
            LinearLayout btnSelectAll = layout.findViewById(R.id.select_all);
            LinearLayout btnDeselectAll = layout.findViewById(R.id.deselect_all);
            LinearLayout btnSelectInterval = layout.findViewById(R.id.select_range);
            LinearLayout btnSelectInverse = layout.findViewById(R.id.select_inverse);

            btnPlaySelected.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    playSelectedItems(null);
                    menuDialog.cancel();
                }
            });
            btnPlaySelectedNext.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    playSelectedItemsNext(null);
                    menuDialog.cancel();
                }
            });
            btnAddSelectedToQueue.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    addSelectedItemsToQueue(null);
                    menuDialog.cancel();
                }
            });
            btnAddSelectedToPlaylist.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The playlist chooser opens as a second dialog, and this menu closes right
                    // after it.
                    openPlaylistChooserSelectedItems(anchor);
                    menuDialog.cancel();
                }
            });
            btnShareSelected.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    shareSelectedItems(null);
                    menuDialog.cancel();
                }
            });
            btnDeleteSelected.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    checkAndDeleteSelectedItems(null);
                    menuDialog.cancel();
                }
            });
            btnSelectAll.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectAllItems(null);
                    menuDialog.cancel();
                }
            });
            btnDeselectAll.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    deSelectAllItems(null);
                    menuDialog.cancel();
                }
            });
            btnSelectInterval.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectInterval(null);
                    menuDialog.cancel();
                }
            });
            btnSelectInverse.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectInverse(null);
                    menuDialog.cancel();
                }
            });
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
            alertDialogBuilder.setView(layout);
            menuDialog = alertDialogBuilder.show();
        } catch (Exception e) {
        }
    }

    /**
     * Popup form of the same menu. Menu ids map to the same actions, and the playlist item uses
     * the dialog chooser. Ids not listed do nothing, and every click is reported as handled.
     */
    public void menuButtonPopupClicked(View anchor) {
        try {
            PopupMenu popupMenu = new PopupMenu(this, anchor);
            MenuInflater inflater = getMenuInflater();
            inflater.inflate(R.menu.menu_multi_select_albums, popupMenu.getMenu());
            // The listener is attached after show. No item can be clicked before this method
            // returns on the main thread, so no click is missed.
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
                            openPlaylistChooserSelectedItems(anchor);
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
     * Popup chooser: the sorted playlists follow the items from the menu resource. make_playlist
     * opens the create dialog, and any other item adds the selection to the playlist at that
     * index. An empty selection only shows a toast.
     */
    public void openPlaylistChooserPopupSelectedItems(View anchor) {
        try {
            if (selectedAlbums.size() > 0) {
                PopupMenu popupMenu = new PopupMenu(this, anchor);
                MenuInflater inflater = getMenuInflater();
                inflater.inflate(R.menu.menu_add_to_playlist, popupMenu.getMenu());
                try {
                    for (int i = 0; i < mainService.getSortedPlaylists().size(); i++) {
                        // Each item id is the playlist's index in getSortedPlaylists, and the order
                        // is offset by 1. addSelectedToPlaylistAt looks the index up again at
                        // click time, so the playlist list must not change in between.
                        popupMenu.getMenu().add(1, i, i + 1, ((Playlist2) mainService.getSortedPlaylists().get(i)).getName());
                    }
                } catch (Exception e) {
                }
                popupMenu.show();
                popupMenu.setOnMenuItemClickListener(
                        new PopupMenu.OnMenuItemClickListener() {
                            @Override
                            public boolean onMenuItemClick(MenuItem item) {
                                try {
                                    if (item.getItemId() == R.id.make_playlist)
                                        showCreatePlaylistDialog();
                                    else
                                        addSelectedToPlaylistAt(item.getItemId());
                                } catch (Exception e) {
                                }
                                return true;
                            }
                        });
            } else
                mainService.showToast(getApplicationContext(),
                        getResources().getString(R.string.no_album_selected),
                        Toast.LENGTH_SHORT);
        } catch (Exception e) {
        }
    }

    /**
     * Dialog chooser with a new-playlist row, then one text row and a divider per sorted playlist.
     * Each row stores the playlist name as its tag and adds the selection by that name, so a
     * change in playlist order before the click does not pick the wrong one.
     */
    public void openPlaylistChooserSelectedItems(View anchor) {
        try {
            LayoutInflater inflater = LayoutInflater.from(this);
            LinearLayout layout = (LinearLayout) inflater
                    .inflate(R.layout.layout_dialog_menu_playlists_list, null);
            LinearLayout newPlaylistBtn = layout.findViewById(R.id.new_playlist);
            LinearLayout itemsContainer = layout.findViewById(R.id.items_container);

            newPlaylistBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showCreatePlaylistDialog();
                    playlistDialog.cancel();
                }
            });

            for (int i = 0; i < mainService.getSortedPlaylists().size(); i++) {
                TextView playlistItem = (TextView)
                        inflater.inflate(R.layout.layout_playlist_item_text, layout, false);
                LinearLayout divider = (LinearLayout)
                        inflater.inflate(R.layout.layout_playlist_item_divider, layout, false);
                playlistItem.setText(((Playlist2) mainService.getSortedPlaylists().get(i)).getName());
                playlistItem.setTag(((Playlist2) mainService.getSortedPlaylists().get(i)).getName());
                playlistItem.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        addSelectedToPlaylistByName((String) v.getTag());
                        playlistDialog.cancel();
                    }
                });
                itemsContainer.addView(playlistItem);
                itemsContainer.addView(divider);
            }

            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
            alertDialogBuilder.setView(layout);
            // Assigned from show() before any row can be clicked, so the row listeners can cancel
            // it.
            playlistDialog = alertDialogBuilder.show();
        } catch (Exception e) {
        }
    }

    /**
     * Clears both lists and reselects every album in albums order, so the ids end up grouped per
     * album in list order. Example: with 4 albums the counter reads 4 / 4.
     */
    public void selectAllItems(View v) {
        try {
            selectedAlbums.clear();
            selectedSongIds.clear();
            for (int i = 0; i < albums.size(); i++) {
                selectAlbum(albums.get(i).getName(), albums.get(i).getArtist());
            }
            albumsAdapter.notifyDataSetChanged();
            selectCountText.setText(String.format(Locale.getDefault(), "%d / %d",
                    selectedAlbums.size(), albums.size()));
        } catch (Exception e) {
        }
    }

    /**
     * Both lists are cleared together. Clearing only one would let the bulk actions act on songs
     * no longer shown as selected, or report an empty selection while ids remain.
     */
    public void deSelectAllItems(View v) {
        try {
            selectedAlbums.clear();
            selectedSongIds.clear();
            albumsAdapter.notifyDataSetChanged();
            selectCountText.setText(String.format(Locale.getDefault(), "%d / %d",
                    selectedAlbums.size(), albums.size()));
        } catch (Exception e) {
        }
    }

    /**
     * Fills the gap between the first and last selected albums in list order. Example: albums 2
     * and 6 of 10 selected give albums 2 through 6 and the counter 5 / 10. With fewer than two
     * selected there is no range, and nothing changes.
     */
    public void selectInterval(View v) {
        try {
            if (selectedAlbums.size() < 2)
                return;
            int pos1 = firstSelectedIndex();
            int pos2 = lastSelectedIndex();
            // The range is collected before clearing, because the indices come from the selection
            // that clearing removes.
            ArrayList<Album> temp1 = new ArrayList<>();
            for (int i = pos1; i <= pos2; i++)
                temp1.add(albums.get(i));
            selectedAlbums.clear();
            selectedSongIds.clear();
            for (int i = 0; i < temp1.size(); i++)
                selectAlbum(temp1.get(i).getName(), temp1.get(i).getArtist());
            albumsAdapter.notifyDataSetChanged();
            selectCountText.setText(String.format(Locale.getDefault(), "%d / %d",
                    selectedAlbums.size(), albums.size()));
        } catch (Exception e) {
        }
    }

    /**
     * Collects the unselected albums first, since isAlbumSelected reads the selection that is
     * cleared next. Example: 3 of 8 selected becomes the other 5, and the counter reads 5 / 8.
     */
    public void selectInverse(View v) {
        try {
            ArrayList<Album> temp1 = new ArrayList<>();
            for (int i = 0; i < albums.size(); i++)
                if (!isAlbumSelected(albums.get(i).getName(), albums.get(i).getArtist()))
                    temp1.add(albums.get(i));
            selectedAlbums.clear();
            selectedSongIds.clear();
            for (int i = 0; i < temp1.size(); i++)
                selectAlbum(temp1.get(i).getName(), temp1.get(i).getArtist());
            albumsAdapter.notifyDataSetChanged();
            selectCountText.setText(String.format(Locale.getDefault(), "%d / %d",
                    selectedAlbums.size(), albums.size()));
        } catch (Exception e) {
        }
    }

    // PlaylistListener methods
    @Override
    public void onLoopChanged(boolean state) {
        // On the service's onLoopChanged callback, the bar and floating-button visibility are
        // reapplied from the service flags.
        updateBarVisibility();
    }

    @Override
    public void onShuffleChanged(boolean state) {
        // On this callback the activity simply closes, dropping the selection.
        finish();
    }

    @Override
    public void onRepeatChanged(boolean state) {
        // On this callback the albums and the adapter are rebuilt with the scroll position kept,
        // while both selection lists stay as they were.
        loadAlbums();
    }

    public boolean isAlbumSelected(String name, String artist) {
        // Goes through findSelectedAlbum, so it follows the same split-albums matching rule.
        return findSelectedAlbum(name, artist) != null;
    }

    public void selectAlbum(String name, String artist) {
        // Appends the album and all its track ids with no duplicate check, so callers check
        // isAlbumSelected or clear the lists first. A second call for the same album would add its
        // ids twice.
        selectedAlbums.add(findAlbum(name, artist));
        selectedSongIds.addAll(mainService.songsToIds(
                mainService.findTracks(name, artist)));
    }

    /**
     * The matching rule must stay the same as in findSelectedAlbum and findAlbum: name and artist
     * when isSplitAlbums is true, otherwise name only. Only the first matching entry is removed.
     */
    public void deselectAlbum(String name, String artist) {
        for (int i = 0; i < selectedAlbums.size(); i++) {
            if (mainService.isSplitAlbums()) {
                if (selectedAlbums.get(i).getName().equals(name)
                        && selectedAlbums.get(i).getArtist().equals(artist)) {
                    selectedAlbums.remove(i);
                    break;
                }
            } else {
                if (selectedAlbums.get(i).getName().equals(name)) {
                    selectedAlbums.remove(i);
                    break;
                }
            }
        }
        // removeAll drops every occurrence of each id the service returns for this album.
        selectedSongIds.removeAll(mainService.songsToIds(
                mainService.findTracks(name, artist)));
    }

    /**
     * Keeps the albums that are currently selected, in albums order, then clears both lists and
     * reselects them, which also recomputes every id from the service. Selected entries that are
     * no longer in albums are dropped.
     */
    public void rebuildSelection() {
        try {
            ArrayList<Album> temp1 = new ArrayList<>();
            for (int i = 0; i < albums.size(); i++) {
                if (findSelectedAlbum(albums.get(i).getName(), albums.get(i).getArtist()) != null) {
                    temp1.add(albums.get(i));
                }
            }
            selectedAlbums.clear();
            selectedSongIds.clear();
            for (int i = 0; i < temp1.size(); i++) {
                selectAlbum(temp1.get(i).getName(), temp1.get(i).getArtist());
            }
        } catch (Exception e) {
        }
    }

    /**
     * When isSplitAlbums is true, an album matches on name and artist; otherwise it matches on
     * name alone, so same-named albums of two artists count as one. Returns the first match or
     * null. name must not be null, nor artist when splitting is on, because equals is called on
     * them.
     */
    public Album findSelectedAlbum(String name, String artist) {
        if (mainService.isSplitAlbums()) {
            for (int i = 0; i < selectedAlbums.size(); i++)
                if (name.equals(selectedAlbums.get(i).getName()) &&
                        artist.equals(selectedAlbums.get(i).getArtist()))
                    return selectedAlbums.get(i);
        } else {
            for (int i = 0; i < selectedAlbums.size(); i++)
                if (name.equals(selectedAlbums.get(i).getName()))
                    return selectedAlbums.get(i);
        }
        return null;
    }

    /**
     * Same matching as findSelectedAlbum, applied to albums instead of the selection. Returns null
     * when nothing matches.
     */
    public Album findAlbum(String name, String artist) {
        if (mainService.isSplitAlbums()) {
            for (int i = 0; i < albums.size(); i++)
                if (name.equals(albums.get(i).getName()) &&
                        artist.equals(albums.get(i).getArtist()))
                    return albums.get(i);
        } else {
            for (int i = 0; i < albums.size(); i++)
                if (name.equals(albums.get(i).getName()))
                    return albums.get(i);
        }
        return null;
    }

    /**
     * Scans albums from the start and returns -1 when nothing is selected. selectInterval calls it
     * only with two or more albums selected.
     */
    public int firstSelectedIndex() {
        for (int i = 0; i < albums.size(); i++)
            if (isAlbumSelected(albums.get(i).getName(), albums.get(i).getArtist()))
                return i;
        return -1;
    }

    /**
     * Scans albums from the end, mirroring firstSelectedIndex, and returns -1 when nothing is
     * selected.
     */
    public int lastSelectedIndex() {
        for (int i = albums.size() - 1; i >= 0; i--)
            if (isAlbumSelected(albums.get(i).getName(), albums.get(i).getArtist()))
                return i;
        return -1;
    }

    /**
     * Pager adapter whose pages are the activity's own shared views rather than new ones. Only
     * page 0 produces a view.
     */
    public class MultiSelectPagerAdapter extends PagerAdapter {
        int pageCount;
        String[] pageTitles;

        public MultiSelectPagerAdapter(int numPages, String[] titles) {
            pageCount = numPages;
            pageTitles = titles;
        }

        /**
         * Removes the view from the pager without discarding it, so the same view can be added
         * again after the next loadAlbums.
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
         * Adds the chosen view at index 0 and returns the view itself as the page key, which
         * isViewFromObject compares by identity.
         */
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View view = createPageView(position);
            ((ViewPager) container).addView((View) view, 0);
            return view;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == ((Object) object);
        }

        /**
         * Any position other than 0 yields null. With a count of 1, the pager only requests
         * position 0.
         */
        public View createPageView(int position) {
            if (position == 0) {
                if (mainService.getAlbumArtistAlbumsListType() == 5)
                    return gridView;
                else if (mainService.getAlbumArtistAlbumsListType() == 4)
                    return smallGridView;
                else
                    return listView;
            }
            return null;
        }
    }

    /**
     * Binding is chained: onResume binds the preferences service, and only its connection binds
     * this one. So preferencesService is already set when loadAlbums calls getAlbumArtistAlbumsDisplaySettings. The order
     * here matters too: the listener is registered first, then the album artist name is read, then
     * the adapter is built, and restoreFromIntent runs last because it needs albums and
     * albumsAdapter.
     */
    ServiceConnection mainServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder binder) {
            try {
                // The binder is cast to the service's local binder, which gives direct access to
                // the service object.
                MainService.LocalBinder mainServiceBinder = (MainService.LocalBinder) binder;
                mainService = mainServiceBinder.getService();
                mainServiceBound = true;
                // Registered so that the listener callbacks reach this activity. onDestroy removes
                // it before unbinding.
                mainService.addListener(ActivityMultiSelectAlbumArtistAlbums.this);
            } catch (Exception e) {
            }
            try {
                // Read from the current intent, so a launch that replaced it through onNewIntent
                // supplies the name when the service reconnects.
                albumArtistName = getIntent().getStringExtra("album_artist_name");
                headerText.setText(String.format("%s", albumArtistName));
            } catch (Exception e) {
            }
            updateBarVisibility();
            loadAlbums();
            restoreFromIntent();
        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            // Only the flag is cleared. Because the flag is false again, the next onResume
            // restarts the binding chain.
            mainServiceBound = false;
        }
    };

    /**
     * First link of the binding chain: it stores the preferences service, then starts the main
     * service in the foreground and binds to it. Each later call of this callback binds the main
     * service again.
     */
    ServiceConnection preferencesServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder binder) {
            try {
                PreferencesService.LocalBinder preferencesBinder = (PreferencesService.LocalBinder) binder;
                preferencesService = preferencesBinder.getService();
                preferencesServiceBound = true;
            } catch (Exception e) {
            }
            try {
                mainServiceIntent = new Intent(getApplicationContext(), MainService.class);
                // The service is started as well as bound, so it keeps running after onDestroy
                // unbinds it.
                startForegroundService(mainServiceIntent);
                bindService(mainServiceIntent, mainServiceConnection, BIND_AUTO_CREATE);
            } catch (Exception e) {
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            preferencesServiceBound = false;
        }
    };
}
