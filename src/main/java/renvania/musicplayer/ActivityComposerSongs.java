/*
 * Shows the tracks and albums of one composer on a two-page ViewPager, with a bottom bar that
 * mirrors the player and menus that act on a song, an album or the whole list. Startup is a chain:
 * onResume starts and binds PreferencesService, its connection starts and binds MainService, and
 * that connection reads the composer name from the intent and then either shows a loading dialog
 * or builds the lists. Library data, playback, queue and playlist changes all go through the bound
 * MainService. refreshLists copies the composer's songs and albums from it into adapters, and a
 * 200 ms timer polls it to keep the play icon, seek slider, title and album art current. Menu and
 * dialog actions end in small methods that either call the service or start another activity, and
 * song deletion goes through a MediaStore delete request whose answer arrives in onActivityResult.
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
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.MenuInflater;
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

import androidx.appcompat.app.AlertDialog;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.slider.Slider;

import app.model.Album;
import app.model.Playlist2;
import app.model.PlaylistListener;
import app.model.Song;
import app.model.SongViewHolder;
import power.amp.musicplayer.pi.audioplayer.R;
import app.ui.AlbumListAdapter;
import app.ui.BaseActivity;
import app.ui.MediaUtils;
import app.ui.SearchEmptyListAdapter;
import app.ui.SongListAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

/**
 * Registered as a PlaylistListener on MainService in mainServiceConnection and removed in
 * onDestroy, so the service's shuffle, repeat, loop and sort callbacks reach this screen only
 * while it is bound.
 */
public class ActivityComposerSongs extends BaseActivity implements PlaylistListener {

    /**
     * Set when PreferencesService connects; refreshLists reads the composer song and album display
     * settings from it, so it must be set before the lists are first built, which the binding
     * order in preferencesServiceConnection arranges.
     */
    PreferencesService preferencesService;
    ViewPager viewPager;
    Intent mainServiceIntent;
    TabsPagerAdapter tabsAdapter;
    Intent preferencesServiceIntent;
    ImageView playPauseButton;
    ImageView albumArtImage;
    ImageView settingsButton;
    TextView songNameText;
    TextView artistNameText;
    /**
     * Track ids in the same order as songs, rebuilt by each refreshLists call; playSong,
     * songClicked and shuffleButtonClicked hand it to the service as the playlist source, so it
     * reflects the list as of the last refresh.
     */
    long[] songIds;
    ImageView shuffleButton;
    ImageView playAllButton;
    /**
     * Ids from the most recent delete request, replaced on every request; onActivityResult removes
     * exactly these ids from the library when the system reports the deletion succeeded, then
     * clears the list.
     */
    ArrayList pendingDeleteIds;
    String language;
    /**
     * Non-cancelable dialog shown while the service is loading the library; kept in a field so
     * dismissLoadingDialog can close it later from a service callback.
     */
    AlertDialog loadingDialog;
    String previousLanguage;
    AlertDialog mainMenuDialog;
    int appFont;
    AlertDialog playlistDialog;
    int previousAppFont;
    AlertDialog songMenuDialog;
    int appTextSize;
    AlertDialog albumMenuDialog;
    int previousAppTextSize;
    AlertDialog sleepTimerDialog;
    /**
     * Refresh timer for the running sleep timer dialog, created in showSleepTimerRunning; it is
     * null until that dialog has been shown once, so cancel calls on it sit inside try blocks.
     */
    Timer sleepTimer;
    Handler sleepHandler;
    /**
     * True from MainService connection until onDestroy or disconnect; onResume binds again only
     * while it is false, and handleIntentExtras and exitButtonClicked run only while it is true.
     */
    boolean serviceBound = false;
    /**
     * Set while the user drags the bottom slider so the UI poll stops overwriting the thumb
     * position under the finger.
     */
    boolean userSeeking = false;
    /**
     * Last playback state seen by the UI poll; playPauseButtonClicked reads it to choose between
     * pausing and resuming, so that choice can lag the service by up to one poll interval.
     */
    boolean playing = false;
    boolean prefsServiceBound = false;
    /**
     * Track id last shown in the bottom bar; -2 is its starting value, and whenever the service's
     * current id differs the poll updates title, artist and art, then redraws the song list.
     */
    long currentSongId = -2;
    /**
     * Theme settings come in pairs: onCreate fills the current value and its previous copy from
     * the same preference, and loadPreferences rereads the current values so any mismatch with the
     * previous copies triggers recreate().
     */
    int theme = 0;
    int previousTheme = 0;
    /**
     * Index into backgroundDrawables returned by MediaUtils.applyAutoTheme in onCreate;
     * applyWindowStyle uses it directly, so a value outside 0 to 2 throws there and the window
     * background is left unchanged.
     */
    int backgroundIndex = 0;
    int themeColorLight = 0;
    int previousThemeColorLight = 0;
    int themeColorDark = 0;
    int previousThemeColorDark = 0;
    boolean amoledInDayNight = false;
    boolean previousAmoledInDayNight = false;
    float dayStartTime = 0;
    float previousDayStartTime = 0;
    float dayEndTime = 0;
    float previousDayEndTime = 0;
    /**
     * uiTimer runs uiTask on a background thread and uiTask posts its work to uiHandler, so every
     * view update it makes happens on the main thread.
     */
    Timer uiTimer;
    Handler uiHandler;
    TimerTask uiTask;
    /**
     * Raw lists holding Song and Album objects copied from the service in refreshLists; every read
     * casts the element, and getItemCountForTab uses their sizes to decide whether sort, view and
     * list option actions are allowed.
     */
    ArrayList songs;
    ArrayList albums;
    ListView songsListView;
    ListView albumsListView;
    GridView songsGridView;
    GridView albumsGridView;
    GridView albumsSmallGridView;
    LinearLayout lowBottomLayout;
    HorizontalSeekBar seekBar;
    SongListAdapter songsAdapter;
    AlbumListAdapter albumsAdapter;
    SearchEmptyListAdapter placeholderAdapter;
    TextView headerText;
    LinearLayout rootLayout;
    LinearLayout headerLayout;
    LinearLayout bottomLayout;
    SharedPreferences prefs;
    LayoutInflater inflater;
    MainService mainService;
    /**
     * Scroll states of the five list views, saved at the start of refreshLists and restored after
     * new adapters are set, so a refresh keeps each view's scroll position.
     */
    Parcelable songsListState = null;
    Parcelable songsGridState = null;
    Parcelable albumsGridState = null;
    Parcelable albumsListState = null;
    Parcelable albumsSmallGridState = null;
    /**
     * Page of the ViewPager last selected by the user; refreshLists recreates the pager adapter
     * and returns to this page, so a refresh does not jump back to the tracks tab.
     */
    int currentPage = 0;
    /**
     * Composer whose songs and albums are listed; read from the "composer_name" intent extra when
     * MainService connects, and passed to the service for every list query and as the playlist
     * source name.
     */
    String composerName = "";
    /**
     * Holds the sleep duration chosen in showSleepTimerDialog in minutes, in steps of five;
     * showSleepTimerRunning also stores the remaining time in whole seconds here.
     */
    int sleepTimerMinutes = 0;
    TextView sleepTimerText = null;
    /**
     * Touch coordinates of the last press and release on the bottom bar, compared in its touch
     * listener to tell a tap from a swipe; swipeThreshold is measured in the same pixel units as
     * MotionEvent.getX and getY.
     */
    float touchDownX = 0;
    float touchUpX = 0;
    float touchDownY = 0;
    float touchUpY = 0;
    final int swipeThreshold = 100;
    /**
     * Window backgrounds chosen by backgroundIndex in applyWindowStyle; the index must stay within
     * these three entries.
     */
    int[] backgroundDrawables = {
            R.drawable.z_bk_1,
            R.drawable.z_bk_2,
            R.drawable.z_bk_3
    };
    /**
     * Runs once MainService is bound: it stores the service, registers this activity as listener,
     * reads the composer name and then builds the lists unless the service is still loading.
     */
    ServiceConnection mainServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            try {
                MainService.LocalBinder binder = (MainService.LocalBinder) service;
                mainService = binder.getService();
                serviceBound = true;
                mainService.addListener(ActivityComposerSongs.this);
            } catch (Exception ignored) {
            }
            try {
                Intent i = getIntent();
                // getStringExtra returns null when the extra is absent, in which case composerName
                // becomes null and the list queries are made with null.
                composerName = i.getStringExtra("composer_name");
            } catch (Exception ignored) {
            }
            updateHeaderVisibility();
            // When isLoading() holds, the lists are not built here; the loading dialog
            // stays up until onRepeatChanged rebuilds the lists and dismisses it.
            if (mainService.isLoading()) {
                showLoadingDialog();
            } else {
                refreshLists();
                handleIntentExtras();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            serviceBound = false;
        }
    };
    /**
     * Binding order matters here: MainService is started and bound only after PreferencesService
     * has connected, so by the time mainServiceConnection calls refreshLists the
     * preferencesService field is already set.
     */
    ServiceConnection preferencesServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            try {
                PreferencesService.LocalBinder binder = (PreferencesService.LocalBinder) service;
                preferencesService = binder.getService();
                prefsServiceBound = true;
            } catch (Exception ignored) {
            }
            try {
                mainServiceIntent = new Intent(getApplicationContext(), MainService.class);
                // The service is started as a foreground service before binding, so it keeps
                // running on its own after this activity unbinds.
                startForegroundService(mainServiceIntent);
                bindService(mainServiceIntent, mainServiceConnection, Context.BIND_AUTO_CREATE);
            } catch (Exception ignored) {
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            prefsServiceBound = false;
        }
    };
    /**
     * Views of the preview dialog and the timer that refreshes them every 100 ms; they are
     * overwritten by each showSongPreview call.
     */
    ImageView previewPlayPauseButton;
    SeekBar previewSeekBar;
    Timer previewTimer;
    Handler previewHandler;
    TimerTask previewTask;

    /**
     * Builds one MediaStore content URI per id greater than zero and asks the system to confirm
     * deleting them. Ids of zero or below are skipped and counted in a toast; for ids [5, -3, 7]
     * two URIs are sent and the toast reports 1. The answer arrives in onActivityResult with
     * request code 1236.
     */
    private void requestDeleteSongs(ArrayList ids) {
        // All given ids are remembered, including skipped ones, and onActivityResult removes every
        // one of them when the system reports success.
        pendingDeleteIds = new ArrayList<>();
        pendingDeleteIds.addAll(ids);
        ArrayList<Uri> uris = new ArrayList<>();
        for (int i = 0; i < ids.size(); i++) {
            if ((long) ids.get(i) > 0) {
                uris.add(ContentUris.withAppendedId(
                        MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, (long) ids.get(i)));
            }
        }
        if (uris.size() < ids.size()) {
            mainService.showToastMessage(String.format(Locale.getDefault(), getString(R.string.no_write_permission_for_this_many_files), ids.size() - uris.size()));
        }
        if (uris.size() > 0) {
            // subList over the full range yields all collected URIs in their original order.
            List<Uri> uriList = uris.subList(0, uris.size());
            // createDeleteRequest returns a PendingIntent for the system confirmation screen; the
            // files are removed only if the user accepts there.
            PendingIntent pi = MediaStore.createDeleteRequest(getContentResolver(), uriList);
            try {
                startIntentSenderForResult(pi.getIntentSender(), 1236, null, 0, 0, 0);
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Single-song form of requestDeleteSongs: a negative id only shows a toast, any other id is
     * turned into a MediaStore URI and sent to the system delete confirmation with request code
     * 1236.
     */
    private void requestDeleteSong(long id) {
        pendingDeleteIds = new ArrayList<>();
        pendingDeleteIds.add(id);
        if (id < 0) {
            mainService.showToastMessage(getString(R.string.no_write_permission_for_this_file));
        } else {
            List<Uri> uriList = Collections.singletonList(ContentUris.withAppendedId(
                    MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, id));
            PendingIntent pi = MediaStore.createDeleteRequest(getContentResolver(), uriList);
            try {
                startIntentSenderForResult(pi.getIntentSender(), 1236, null, 0, 0, 0);
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Opens the year screen for the largest year among the album's tracks. When findAlbum finds no
     * match it returns null and the resulting exception ends the method without any message.
     */
    public void openYearOfAlbum(String albumName, String albumArtist) {
        try {
            Album album = findAlbum(albumName, albumArtist);
            int year = album.getMaxYear();
            Intent i = new Intent(getApplicationContext(), ActivityYearSongs.class);
            i.putExtra("year", year);
            try {
                i.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            } catch (Exception ignored) {
            }
            startActivity(i);
        } catch (Exception ignored) {
        }
    }

    /**
     * Opens the year screen with the song's year; an unknown id makes findSongById's result
     * unusable and the exception is swallowed.
     */
    public void openYearOfSong(long songId) {
        try {
            Song song = mainService.findSongById(songId);
            int year = song.getYear();
            Intent i = new Intent(getApplicationContext(), ActivityYearSongs.class);
            i.putExtra("year", year);
            try {
                i.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            } catch (Exception ignored) {
            }
            startActivity(i);
        } catch (Exception ignored) {
        }
    }

    /**
     * Compares against the id last seen by the UI poll, so right after a track change this can
     * report the previous track for up to 200 ms.
     */
    public boolean isCurrentSong(long songId) {
        return songId == currentSongId;
    }

    public void swipeDown() {

    }

    public void swipeLeft() {

    }

    public void swipeRight() {

    }

    /**
     * An upward swipe on the bottom bar opens the player screen, the same as a tap.
     */
    public void swipeUp() {
        try {
            bottomClicked(null);
        } catch (Exception ignored) {
        }
    }

    /**
     * Dialog for choosing how the albums tab is drawn. The stored list type n checks the radio
     * button at child position 2*(n-1), for example type 3 checks child 4; the chosen type is
     * saved only when OK is pressed.
     */
    public void showAlbumViewDialog() {
        try {
            LinearLayout layout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.chooser_albums_list_type, null);
            RadioGroup chooser = layout.findViewById(R.id.chooser);
            int listType = mainService.getComposerAlbumsListType();
            if (listType == 1) {
                RadioButton b = (RadioButton) chooser.getChildAt(0);
                b.setChecked(true);
            } else if (listType == 2) {
                RadioButton b = (RadioButton) chooser.getChildAt(2);
                b.setChecked(true);
            } else if (listType == 3) {
                RadioButton b = (RadioButton) chooser.getChildAt(4);
                b.setChecked(true);
            } else if (listType == 4) {
                RadioButton b = (RadioButton) chooser.getChildAt(6);
                b.setChecked(true);
            } else if (listType == 5) {
                RadioButton b = (RadioButton) chooser.getChildAt(8);
                b.setChecked(true);
            }
            AlertDialog.Builder dialog = new AlertDialog.Builder(this);
            dialog.setView(layout);
            dialog.setCancelable(false);
            dialog.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    // The checked button is read when OK is pressed; if no button is checked no
                    // type is stored, but the lists are still rebuilt.
                    if (chooser.getCheckedRadioButtonId() == R.id.list_type_1) {
                        setAlbumListType(1);
                    } else if (chooser.getCheckedRadioButtonId() == R.id.list_type_2) {
                        setAlbumListType(2);
                    } else if (chooser.getCheckedRadioButtonId() == R.id.list_type_3) {
                        setAlbumListType(3);
                    } else if (chooser.getCheckedRadioButtonId() == R.id.list_type_4) {
                        setAlbumListType(4);
                    } else if (chooser.getCheckedRadioButtonId() == R.id.list_type_5) {
                        setAlbumListType(5);
                    }
                    // refreshLists rebuilds adapters with the new type and recreates the pager
                    // adapter, whose getTabView then picks the list or grid view matching it.
                    dialog.cancel();
                    refreshLists();
                }
            });
            dialog.show();
        } catch (Exception ignored) {
        }
    }

    /**
     * Same scheme as showAlbumViewDialog for the tracks tab, with four list types mapped to
     * children 0, 2, 4 and 6; type 4 is the one getTabView shows as a grid.
     */
    public void showSongViewDialog() {
        try {
            LinearLayout layout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.chooser_songs_list_type, null);
            RadioGroup chooser = layout.findViewById(R.id.chooser);
            int listType = mainService.getComposerSongsListType();
            if (listType == 1) {
                RadioButton b = (RadioButton) chooser.getChildAt(0);
                b.setChecked(true);
            } else if (listType == 2) {
                RadioButton b = (RadioButton) chooser.getChildAt(2);
                b.setChecked(true);
            } else if (listType == 3) {
                RadioButton b = (RadioButton) chooser.getChildAt(4);
                b.setChecked(true);
            } else if (listType == 4) {
                RadioButton b = (RadioButton) chooser.getChildAt(6);
                b.setChecked(true);
            }
            AlertDialog.Builder dialog = new AlertDialog.Builder(this);
            dialog.setView(layout);
            dialog.setCancelable(false);
            dialog.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    if (chooser.getCheckedRadioButtonId() == R.id.list_type_1) {
                        setSongListType(1);
                    } else if (chooser.getCheckedRadioButtonId() == R.id.list_type_2) {
                        setSongListType(2);
                    } else if (chooser.getCheckedRadioButtonId() == R.id.list_type_3) {
                        setSongListType(3);
                    } else if (chooser.getCheckedRadioButtonId() == R.id.list_type_4) {
                        setSongListType(4);
                    }
                    dialog.cancel();
                    refreshLists();
                }
            });
            dialog.show();
        } catch (Exception ignored) {
        }
    }

    public void openAlbumListSettings() {
        try {
            Intent i = new Intent(getApplicationContext(), ActivitySettingsListsComposerAlbums.class);
            try {
                i.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            } catch (Exception ignored) {
            }
            startActivity(i);
        } catch (Exception ignored) {
        }
    }

    public void openSongListSettings() {
        try {
            Intent i = new Intent(getApplicationContext(), ActivitySettingsListsComposerSongs.class);
            try {
                i.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            } catch (Exception ignored) {
            }
            startActivity(i);
        } catch (Exception ignored) {
        }
    }

    /**
     * Opens the song multi-select screen scrolled like the current songs view. The view depends on
     * list type: type 4 uses the grid, any other type the list. With no child views getChildAt(0)
     * is null, the exception ends the method and nothing opens.
     */
    public void openMultiSelectSongs(long songId) {
        try {
            int pos;
            int top;
            Parcelable state;
            if (mainService.getComposerSongsListType() == 4) {
                pos = songsGridView.getFirstVisiblePosition();
                top = songsGridView.getChildAt(0).getTop();
                state = songsGridView.onSaveInstanceState();
            } else {
                pos = songsListView.getFirstVisiblePosition();
                top = songsListView.getChildAt(0).getTop();
                state = songsListView.onSaveInstanceState();
            }
            Intent i = new Intent(getApplicationContext(), ActivityMultiSelectComposerSongs.class);
            try {
                // Position, pixel offset of the first visible row and the saved view state travel
                // under tmp1, tmp2 and tmp5, the keys handleIntentExtras reads from this
                // activity's own intent.
                i.putExtra("tmp1", pos);
                i.putExtra("tmp2", top);
                i.putExtra("tmp5", state);
                i.putExtra("tmp3", songId);
                i.putExtra("intent_extra", "composer_songs");
                i.putExtra("composer_name", composerName);
            } catch (Exception ignored) {
            }
            startActivity(i);
        } catch (Exception ignored) {
        }
    }

    /**
     * Album counterpart of openMultiSelectSongs; it picks the big grid for type 5, the small grid
     * for type 4 and the list otherwise, the same rule getTabView uses, so the captured scroll
     * belongs to the view on screen.
     */
    public void openMultiSelectAlbums(String albumName, String albumArtist) {
        try {
            int pos;
            int top;
            Parcelable state;
            if (mainService.getComposerAlbumsListType() == 5) {
                pos = albumsGridView.getFirstVisiblePosition();
                top = albumsGridView.getChildAt(0).getTop();
                state = albumsGridView.onSaveInstanceState();
            } else if (mainService.getComposerAlbumsListType() == 4) {
                pos = albumsSmallGridView.getFirstVisiblePosition();
                top = albumsSmallGridView.getChildAt(0).getTop();
                state = albumsSmallGridView.onSaveInstanceState();
            } else {
                pos = albumsListView.getFirstVisiblePosition();
                top = albumsListView.getChildAt(0).getTop();
                state = albumsListView.onSaveInstanceState();
            }
            Intent i = new Intent(getApplicationContext(), ActivityMultiSelectComposerAlbums.class);
            try {
                i.putExtra("tmp1", pos);
                i.putExtra("tmp2", top);
                i.putExtra("tmp5", state);
                i.putExtra("tmp3", albumName);
                i.putExtra("tmp4", albumArtist);
                i.putExtra("intent_extra", "composer_songs");
                i.putExtra("composer_name", composerName);
            } catch (Exception ignored) {
            }
            startActivity(i);
        } catch (Exception ignored) {
        }
    }

    /**
     * Dialog listing every playlist by name plus a "new playlist" row; a row click adds the given
     * ids to the playlist named in that row's tag, then closes the dialog through playlistDialog,
     * which is assigned when the dialog is shown.
     */
    public void showPlaylistMenu(ArrayList ids, View v) {
        try {
            LayoutInflater inflater = LayoutInflater.from(this);
            LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.layout_dialog_menu_playlists_list, null);
            LinearLayout newPlaylist = layout.findViewById(R.id.new_playlist);
            LinearLayout container = layout.findViewById(R.id.items_container);
            newPlaylist.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    createPlaylistFromSongs(ids);
                    playlistDialog.cancel();
                }
            });
            // getSortedPlaylists is called again on each pass and read by index, so the rows
            // follow the service's sorted order.
            for (int i = 0; i < mainService.getSortedPlaylists().size(); i++) {
                TextView textView = (TextView) inflater.inflate(R.layout.layout_playlist_item_text, layout, false);
                LinearLayout dividerLayout = (LinearLayout) inflater.inflate(R.layout.layout_playlist_item_divider, layout, false);
                textView.setText(((Playlist2) mainService.getSortedPlaylists().get(i)).getName());
                textView.setTag(((Playlist2) mainService.getSortedPlaylists().get(i)).getName());
                textView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        addSongsToPlaylist(ids, (String) v.getTag());
                        playlistDialog.cancel();
                    }
                });
                container.addView(textView);
                container.addView(dividerLayout);
            }
            AlertDialog.Builder dialog = new AlertDialog.Builder(this);
            dialog.setView(layout);
            playlistDialog = dialog.show();
        } catch (Exception ignored) {
        }
    }

    /**
     * Single-song variant of showPlaylistMenu: the rows add one id, and the "new playlist" row
     * opens the create dialog preloaded with that song.
     */
    public void showSongPlaylistMenu(long songId, View v) {
        try {
            LayoutInflater inflater = LayoutInflater.from(this);
            LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.layout_dialog_menu_playlists_list, null);
            LinearLayout newPlaylist = layout.findViewById(R.id.new_playlist);
            LinearLayout container = layout.findViewById(R.id.items_container);
            newPlaylist.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    createPlaylistWithSong(songId);
                    playlistDialog.cancel();
                }
            });
            for (int i = 0; i < mainService.getSortedPlaylists().size(); i++) {
                TextView textView = (TextView) inflater.inflate(R.layout.layout_playlist_item_text, layout, false);
                LinearLayout dividerLayout = (LinearLayout) inflater.inflate(R.layout.layout_playlist_item_divider, layout, false);
                textView.setText(((Playlist2) mainService.getSortedPlaylists().get(i)).getName());
                textView.setTag(((Playlist2) mainService.getSortedPlaylists().get(i)).getName());
                textView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        addSongToPlaylist(songId, (String) v.getTag());
                        playlistDialog.cancel();
                    }
                });
                container.addView(textView);
                container.addView(dividerLayout);
            }
            AlertDialog.Builder dialog = new AlertDialog.Builder(this);
            dialog.setView(layout);
            playlistDialog = dialog.show();
        } catch (Exception ignored) {
        }
    }

    /**
     * The stored album sort key and its "_inverse" form check the same radio button, for example
     * "year_inverse" checks child 12. On confirm, the ascending button stores the plain key and
     * the descending button appends "_inverse", so picking duration and tapping descending stores
     * "duration_inverse".
     */
    public void showAlbumSortDialog() {
        try {
            LinearLayout layout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.chooser_sort_composer_albums, null);
            RadioGroup chooser = layout.findViewById(R.id.chooser);
            String sortOrder = mainService.getSortComposerAlbums();
            if (sortOrder.equals("name") || sortOrder.equals("name_inverse")) {
                RadioButton b = (RadioButton) chooser.getChildAt(0);
                b.setChecked(true);
            } else if (sortOrder.equals("artist") || sortOrder.equals("artist_inverse")) {
                RadioButton b = (RadioButton) chooser.getChildAt(2);
                b.setChecked(true);
            } else if (sortOrder.equals("album_artist") || sortOrder.equals("album_artist_inverse")) {
                RadioButton b = (RadioButton) chooser.getChildAt(4);
                b.setChecked(true);
            } else if (sortOrder.equals("composer") || sortOrder.equals("composer_inverse")) {
                RadioButton b = (RadioButton) chooser.getChildAt(6);
                b.setChecked(true);
            } else if (sortOrder.equals("genre") || sortOrder.equals("genre_inverse")) {
                RadioButton b = (RadioButton) chooser.getChildAt(8);
                b.setChecked(true);
            } else if (sortOrder.equals("date") || sortOrder.equals("date_inverse")) {
                RadioButton b = (RadioButton) chooser.getChildAt(10);
                b.setChecked(true);
            } else if (sortOrder.equals("year") || sortOrder.equals("year_inverse")) {
                RadioButton b = (RadioButton) chooser.getChildAt(12);
                b.setChecked(true);
            } else if (sortOrder.equals("duration") || sortOrder.equals("duration_inverse")) {
                RadioButton b = (RadioButton) chooser.getChildAt(14);
                b.setChecked(true);
            } else if (sortOrder.equals("tracks_count") || sortOrder.equals("tracks_count_inverse")) {
                RadioButton b = (RadioButton) chooser.getChildAt(16);
                b.setChecked(true);
            }
            AlertDialog.Builder dialog = new AlertDialog.Builder(this);
            dialog.setView(layout);
            dialog.setCancelable(false);
            dialog.setPositiveButton(getResources().getString(R.string.ascending), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    if (chooser.getCheckedRadioButtonId() == R.id.name) {
                        setAlbumSort("name");
                    } else if (chooser.getCheckedRadioButtonId() == R.id.artist) {
                        setAlbumSort("artist");
                    } else if (chooser.getCheckedRadioButtonId() == R.id.album_artist) {
                        setAlbumSort("album_artist");
                    } else if (chooser.getCheckedRadioButtonId() == R.id.composer) {
                        setAlbumSort("composer");
                    } else if (chooser.getCheckedRadioButtonId() == R.id.genre) {
                        setAlbumSort("genre");
                    } else if (chooser.getCheckedRadioButtonId() == R.id.date) {
                        setAlbumSort("date");
                    } else if (chooser.getCheckedRadioButtonId() == R.id.year) {
                        setAlbumSort("year");
                    } else if (chooser.getCheckedRadioButtonId() == R.id.duration) {
                        setAlbumSort("duration");
                    } else if (chooser.getCheckedRadioButtonId() == R.id.tracks_count) {
                        setAlbumSort("tracks_count");
                    }
                    // The dialog is closed before rebuilding so refreshLists reads the new sort
                    // from the service.
                    dialog.cancel();
                    refreshLists();
                }
            });
            dialog.setNegativeButton(getResources().getString(R.string.descending), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    if (chooser.getCheckedRadioButtonId() == R.id.name) {
                        setAlbumSort("name_inverse");
                    } else if (chooser.getCheckedRadioButtonId() == R.id.artist) {
                        setAlbumSort("artist_inverse");
                    } else if (chooser.getCheckedRadioButtonId() == R.id.album_artist) {
                        setAlbumSort("album_artist_inverse");
                    } else if (chooser.getCheckedRadioButtonId() == R.id.composer) {
                        setAlbumSort("composer_inverse");
                    } else if (chooser.getCheckedRadioButtonId() == R.id.genre) {
                        setAlbumSort("genre_inverse");
                    } else if (chooser.getCheckedRadioButtonId() == R.id.date) {
                        setAlbumSort("date_inverse");
                    } else if (chooser.getCheckedRadioButtonId() == R.id.year) {
                        setAlbumSort("year_inverse");
                    } else if (chooser.getCheckedRadioButtonId() == R.id.duration) {
                        setAlbumSort("duration_inverse");
                    } else if (chooser.getCheckedRadioButtonId() == R.id.tracks_count) {
                        setAlbumSort("tracks_count_inverse");
                    }
                    dialog.cancel();
                    refreshLists();
                }
            });
            dialog.show();
        } catch (Exception ignored) {
        }
    }

    /**
     * Song sort dialog built on the same scheme as showAlbumSortDialog, with eleven keys at even
     * child positions from 0 to 20; for example "track_number" and "track_number_inverse" both
     * check child 14.
     */
    public void showSongSortDialog() {
        try {
            LinearLayout layout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.chooser_sort_composer_songs, null);
            RadioGroup chooser = layout.findViewById(R.id.chooser);
            String sortOrder = mainService.getSortComposerSongs();
            if (sortOrder.equals("name") || sortOrder.equals("name_inverse")) {
                RadioButton b = (RadioButton) chooser.getChildAt(0);
                b.setChecked(true);
            } else if (sortOrder.equals("artist") || sortOrder.equals("artist_inverse")) {
                RadioButton b = (RadioButton) chooser.getChildAt(2);
                b.setChecked(true);
            } else if (sortOrder.equals("album_artist") || sortOrder.equals("album_artist_inverse")) {
                RadioButton b = (RadioButton) chooser.getChildAt(4);
                b.setChecked(true);
            } else if (sortOrder.equals("composer") || sortOrder.equals("composer_inverse")) {
                RadioButton b = (RadioButton) chooser.getChildAt(6);
                b.setChecked(true);
            } else if (sortOrder.equals("album") || sortOrder.equals("album_inverse")) {
                RadioButton b = (RadioButton) chooser.getChildAt(8);
                b.setChecked(true);
            } else if (sortOrder.equals("genre") || sortOrder.equals("genre_inverse")) {
                RadioButton b = (RadioButton) chooser.getChildAt(10);
                b.setChecked(true);
            } else if (sortOrder.equals("date") || sortOrder.equals("date_inverse")) {
                RadioButton b = (RadioButton) chooser.getChildAt(12);
                b.setChecked(true);
            } else if (sortOrder.equals("track_number") || sortOrder.equals("track_number_inverse")) {
                RadioButton b = (RadioButton) chooser.getChildAt(14);
                b.setChecked(true);
            } else if (sortOrder.equals("year") || sortOrder.equals("year_inverse")) {
                RadioButton b = (RadioButton) chooser.getChildAt(16);
                b.setChecked(true);
            } else if (sortOrder.equals("duration") || sortOrder.equals("duration_inverse")) {
                RadioButton b = (RadioButton) chooser.getChildAt(18);
                b.setChecked(true);
            } else if (sortOrder.equals("file_name") || sortOrder.equals("file_name_inverse")) {
                RadioButton b = (RadioButton) chooser.getChildAt(20);
                b.setChecked(true);
            }
            AlertDialog.Builder dialog = new AlertDialog.Builder(this);
            dialog.setView(layout);
            dialog.setCancelable(false);
            dialog.setPositiveButton(getResources().getString(R.string.ascending), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    if (chooser.getCheckedRadioButtonId() == R.id.name) {
                        setSongSort("name");
                    } else if (chooser.getCheckedRadioButtonId() == R.id.artist) {
                        setSongSort("artist");
                    } else if (chooser.getCheckedRadioButtonId() == R.id.album_artist) {
                        setSongSort("album_artist");
                    } else if (chooser.getCheckedRadioButtonId() == R.id.composer) {
                        setSongSort("composer");
                    } else if (chooser.getCheckedRadioButtonId() == R.id.album) {
                        setSongSort("album");
                    } else if (chooser.getCheckedRadioButtonId() == R.id.genre) {
                        setSongSort("genre");
                    } else if (chooser.getCheckedRadioButtonId() == R.id.date) {
                        setSongSort("date");
                    } else if (chooser.getCheckedRadioButtonId() == R.id.track_number) {
                        setSongSort("track_number");
                    } else if (chooser.getCheckedRadioButtonId() == R.id.year) {
                        setSongSort("year");
                    } else if (chooser.getCheckedRadioButtonId() == R.id.duration) {
                        setSongSort("duration");
                    } else if (chooser.getCheckedRadioButtonId() == R.id.file_name) {
                        setSongSort("file_name");
                    }
                    dialog.cancel();
                    refreshLists();
                }
            });
            dialog.setNegativeButton(getResources().getString(R.string.descending), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    if (chooser.getCheckedRadioButtonId() == R.id.name) {
                        setSongSort("name_inverse");
                    } else if (chooser.getCheckedRadioButtonId() == R.id.artist) {
                        setSongSort("artist_inverse");
                    } else if (chooser.getCheckedRadioButtonId() == R.id.album_artist) {
                        setSongSort("album_artist_inverse");
                    } else if (chooser.getCheckedRadioButtonId() == R.id.composer) {
                        setSongSort("composer_inverse");
                    } else if (chooser.getCheckedRadioButtonId() == R.id.album) {
                        setSongSort("album_inverse");
                    } else if (chooser.getCheckedRadioButtonId() == R.id.genre) {
                        setSongSort("genre_inverse");
                    } else if (chooser.getCheckedRadioButtonId() == R.id.date) {
                        setSongSort("date_inverse");
                    } else if (chooser.getCheckedRadioButtonId() == R.id.track_number) {
                        setSongSort("track_number_inverse");
                    } else if (chooser.getCheckedRadioButtonId() == R.id.year) {
                        setSongSort("year_inverse");
                    } else if (chooser.getCheckedRadioButtonId() == R.id.duration) {
                        setSongSort("duration_inverse");
                    } else if (chooser.getCheckedRadioButtonId() == R.id.file_name) {
                        setSongSort("file_name_inverse");
                    }
                    dialog.cancel();
                    refreshLists();
                }
            });
            dialog.show();
        } catch (Exception ignored) {
        }
    }

    /**
     * Plays a song of this composer. If it is already the service's current track it is only
     * resumed, and only when playback is not active; otherwise playback starts on it. Then the
     * composer list from the last refresh becomes the playlist source.
     */
    public void playSong(long songId) {
        try {
            if (mainService.getCurrentTrackId() == songId) {
                if (!mainService.isPlaybackActive()) {
                    mainService.resumePlayback();
                }
            } else {
                mainService.playTrackNow(songId);
            }
            mainService.setPlaylistSource(songIds, composerName, getString(R.string.composer), false, false);
        } catch (Exception ignored) {
        }
    }

    /**
     * Inserts the song into the queue right after the current track, leaving playback untouched.
     */
    public void playSongNext(long songId) {
        try {
            mainService.addToQueueNext(songId);
        } catch (Exception ignored) {
        }
    }

    /**
     * Plays the composer's list from its first song. The empty check uses songs from the last
     * refresh, while the track to start and the playlist source are fetched from the service again
     * at the moment of the call.
     */
    public void playAllSongs() {
        try {
            if (songs.size() == 0) {
                try {
                    mainService.showToast(getApplicationContext(), getString(R.string.empty_list), 0);
                } catch (Exception ignored) {
                }
            } else {
                try {
                    // Repeat modes 1 and 4 are reset to 0 before playing the whole list; mode 3,
                    // the mode shuffleButtonClicked sets, is reset only when
                    // isCancelShuffleOnPlayAll is true.
                    if (mainService.getRepeatMode() == 1 || mainService.getRepeatMode() == 4) {
                        mainService.setRepeatMode(0);
                    }
                    if (mainService.isCancelShuffleOnPlayAll() && mainService.getRepeatMode() == 3) {
                        mainService.setRepeatMode(0);
                    }
                    // The track is started before the playlist source is set, both taken from the
                    // same service query so the first track is the first entry of the source.
                    mainService.playTrackNow(((Song) mainService.getSongsByComposer(composerName).get(0)).getId());
                    mainService.setPlaylistSource(mainService.toIdArray(mainService.getSongsByComposer(composerName)), composerName, getString(R.string.composer), false, false);
                    mainService.showToast(getApplicationContext(), getString(R.string.playing_this_list), 0);
                } catch (Exception ignored) {
                }
            }
        } catch (Exception ignored) {
        }
    }

    public void addSongsToPlaylist(ArrayList songIds, String playlistName) {
        try {
            mainService.addSongsToPlaylist(playlistName, songIds);
        } catch (Exception ignored) {
        }
    }

    /**
     * Opens a dialog to preview one song through the service's preload player. An unknown id
     * returns without any dialog. The seek bar and button drive the preview, the preview timer
     * keeps them in step, and Cancel releases the player and stops the timer.
     */
    public void showSongPreview(long songId) {
        try {
            Song song = mainService.findSongById(songId);
            if (song == null) { return; }
            LinearLayout layout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.layout_dialog_song_preview, null);
            TextView songTitle = layout.findViewById(R.id.song_title);
            previewPlayPauseButton = layout.findViewById(R.id.play_pause);
            previewSeekBar = layout.findViewById(R.id.seek_bar);
            songTitle.setText(song.getTitle());
            previewSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    if (fromUser) {
                        // Only drags by the user seek; progress set by the preview timer arrives
                        // with fromUser false, so it does not feed back into the player.
                        mainService.seekToPercent(progress);
                    }
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) { }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) { }
            });
            previewPlayPauseButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Both branches call togglePlayPause, so a tap flips the state whatever
                    // isPlaying returns.
                    if (mainService.isPlaying()) {
                        mainService.togglePlayPause();
                    } else {
                        mainService.togglePlayPause();
                    }
                }
            });
            AlertDialog.Builder dialog = new AlertDialog.Builder(this);
            dialog.setView(layout);
            dialog.setCancelable(false);
            dialog.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    // The preload player is released before the timer is stopped; the dialog
                    // cannot be dismissed any other way because it is not cancelable.
                    mainService.releasePreloadPlayer();
                    cancelPreviewTimer();
                    dialogInterface.cancel();
                }
            });
            dialog.show();
            // The track is preloaded and the timer started only after show() returns, so a failure
            // in building the dialog starts neither.
            mainService.preloadTrack(songId);
            startPreviewTimer();
        } catch (Exception ignored) { }
    }

    public void addSongToPlaylist(long songId, String playlistName) {
        try {
            mainService.addToPlaylist(playlistName, songId);
        } catch (Exception ignored) {
        }
    }

    /**
     * Rebuilds everything shown from the service: saves scroll states, copies songs and albums,
     * rebuilds songIds and adapters, restores scroll, sets the header, then installs a fresh pager
     * adapter on the remembered page. Each step has its own try block, so one failing step does
     * not stop the rest.
     */
    public void refreshLists() {
        try {
            songsListState = songsListView.onSaveInstanceState();
            songsGridState = songsGridView.onSaveInstanceState();
            albumsGridState = albumsGridView.onSaveInstanceState();
            albumsListState = albumsListView.onSaveInstanceState();
            albumsSmallGridState = albumsSmallGridView.onSaveInstanceState();
        } catch (Exception ignored) {
        }
        try {
            // A new list is created before filling, so if the service call throws the screen shows
            // an empty list rather than stale entries.
            songs = new ArrayList<>();
            songs.addAll(mainService.getSongsByComposer(composerName));
        } catch (Exception ignored) {
        }
        try {
            albums = new ArrayList<>();
            albums.addAll(mainService.getComposerAlbums(composerName));
        } catch (Exception ignored) {
        }
        try {
            // songIds is rebuilt in the same order as songs, so index i of both names the same
            // track.
            songIds = new long[songs.size()];
            for (int i = 0; i < songs.size(); i++) {
                songIds[i] = ((Song) songs.get(i)).getId();
            }
        } catch (Exception ignored) {
        }
        try {
            songsAdapter = new SongListAdapter(this, songs, mainService.getComposerSongsListType(), preferencesService.getComposerSongsDisplaySettings(),
                    mainService.isReadEmbeddedAlbumArts(), mainService.isJAudioTagger(), mainService.isReadAlbumArtsFromFilePaths(),
                    mainService.isHighlightPlayingTrackInLists(), mainService.isLoadAlbumArtsInLists(), mainService.isExtraSpacingInListMenu(), false);
            albumsAdapter = new AlbumListAdapter(this, albums, mainService.getComposerAlbumsListType(), preferencesService.getComposerAlbumsDisplaySettings(),
                    mainService.isReadEmbeddedAlbumArts(), mainService.isJAudioTagger(), mainService.isReadAlbumArtsFromFilePaths(),
                    mainService.isLoadAlbumArtsInLists(), mainService.isExtraSpacingInListMenu());
            // The placeholder holds one empty string; an empty songs or albums list gets it
            // instead of the real adapter.
            placeholderAdapter = new SearchEmptyListAdapter(this, new ArrayList<>(Collections.singleton("")));
            // The same adapter instance backs both the list and the grid for songs, and all three
            // album views share one album adapter.
            songsListView.setAdapter(songs.size() > 0 ? songsAdapter : placeholderAdapter);
            songsGridView.setAdapter(songs.size() > 0 ? songsAdapter : placeholderAdapter);
            albumsGridView.setAdapter(albums.size() > 0 ? albumsAdapter : placeholderAdapter);
            albumsListView.setAdapter(albums.size() > 0 ? albumsAdapter : placeholderAdapter);
            albumsSmallGridView.setAdapter(albums.size() > 0 ? albumsAdapter : placeholderAdapter);
        } catch (Exception ignored) {
        }
        try {
            songsListView.onRestoreInstanceState(songsListState);
            songsGridView.onRestoreInstanceState(songsGridState);
            albumsGridView.onRestoreInstanceState(albumsGridState);
            albumsListView.onRestoreInstanceState(albumsListState);
            albumsSmallGridView.onRestoreInstanceState(albumsSmallGridState);
        } catch (Exception ignored) {
        }
        try {
            headerText.setText(String.format("%s", composerName));
        } catch (Exception ignored) {
        }
        // A new pager adapter makes the ViewPager instantiate its pages again, so getTabView picks
        // views for the current list types and list sizes.
        tabsAdapter = new TabsPagerAdapter(2, new String[]{getString(R.string.tracks), getString(R.string.albums)});
        viewPager.setAdapter(tabsAdapter);
        // Listeners are cleared first because each refresh adds one, and without clearing they
        // would pile up and run once per past refresh.
        viewPager.clearOnPageChangeListeners();
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageSelected(int position) {
                try {
                    // The play-all and shuffle buttons are shown only on the tracks page, index 0.
                    currentPage = position;
                    shuffleButton.setVisibility(position == 0 ? View.VISIBLE : View.GONE);
                    playAllButton.setVisibility(position == 0 ? View.VISIBLE : View.GONE);
                    updateTabColors();
                } catch (Exception ignored) {
                }
            }
        });
        try {
            // A limit of two keeps both pages alive, so switching tabs does not tear down and
            // re-add the list views.
            viewPager.setOffscreenPageLimit(2);
        } catch (Exception ignored) {
        }
        try {
            // Returns to the remembered page without animation and sets the button visibility
            // directly, because onPageSelected is not relied on to run for this call.
            viewPager.setCurrentItem(currentPage, false);
            shuffleButton.setVisibility(viewPager.getCurrentItem() == 0 ? View.VISIBLE : View.GONE);
            playAllButton.setVisibility(viewPager.getCurrentItem() == 0 ? View.VISIBLE : View.GONE);
        } catch (Exception ignored) {
        }
    }

    /**
     * Appends the song to the end of the queue.
     */
    public void enqueueSong(long songId) {
        try {
            mainService.enqueueLast(songId);
        } catch (Exception ignored) {
        }
    }

    /**
     * Collects the album's track ids from findTracks, hands them to the service through
     * setTracksToEdit and opens the tag editor with the "rename_album" command and the current
     * name. No tracks shows the empty-list toast instead.
     */
    public void renameAlbum(String albumName, String albumArtist) {
        try {
            ArrayList songIds = new ArrayList<>();
            songIds.addAll(mainService.songsToIds(mainService.findTracks(albumName, albumArtist)));
            if (songIds.size() > 0) {
                mainService.setTracksToEdit(songIds);
                Intent i = new Intent(this, ActivityEditTags2.class);
                i.putExtra("edit_tags_command", "rename_album");
                i.putExtra("old_text", albumName);
                try {
                    i.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                } catch (Exception ignored) {
                }
                startActivity(i);
            } else {
                mainService.showToast(getApplicationContext(), getResources().getString(R.string.empty_list), 0);
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Adds every song of the current list to the playlist at this position of getSortedPlaylists;
     * the index comes from a popup item id, so it is valid only while the playlist order is
     * unchanged.
     */
    public void addToPlaylistByIndex(int index) {
        try {
            ArrayList songIds = new ArrayList<>();
            for (int i = 0; i < songs.size(); i++) {
                Song song = (Song) songs.get(i);
                songIds.add(song.getId());
            }
            mainService.addSongsToPlaylist(((Playlist2) mainService.getSortedPlaylists().get(index)).getName(), songIds);
        } catch (Exception ignored) {
        }
    }

    /**
     * Applies the service's bar settings to the header and bottom bar; called when MainService
     * connects and again on each loop-change callback.
     */
    public void updateHeaderVisibility() {
        try {
            findViewById(R.id.extended_header_bar).setVisibility(mainService.isShowExtendedHeaderBar() ? View.VISIBLE : View.GONE);
            findViewById(R.id.header_2_divider).setVisibility(mainService.isShowExtendedHeaderBar() ? View.VISIBLE : View.GONE);
            // The header bottom margin is shown exactly when the extended header bar is hidden, so
            // the two alternate.
            findViewById(R.id.header_margin_bottom).setVisibility(mainService.isShowExtendedHeaderBar() ? View.GONE : View.VISIBLE);
            findViewById(R.id.extended_bottom_bar).setVisibility(mainService.isShowExtendedBottomBar() ? View.VISIBLE : View.GONE);
            // Floating buttons appear only with the extended header bar off and only when enabled for
            // lists.
            findViewById(R.id.floating_buttons_container).setVisibility((!mainService.isShowExtendedHeaderBar() && mainService.isShowFloatingButtonsInLists()) ? View.VISIBLE : View.GONE);
            // With the extended bottom bar on exactly one of the seek bar, with its placeholder, and the
            // divider is shown, depending on isShowSimpleSeekBar().
            findViewById(R.id.simple_seek_bar).setVisibility((mainService.isShowExtendedBottomBar() && mainService.isShowSimpleSeekBar()) ? View.VISIBLE : View.GONE);
            findViewById(R.id.seek_bar_placeholder).setVisibility((mainService.isShowExtendedBottomBar() && mainService.isShowSimpleSeekBar()) ? View.VISIBLE : View.GONE);
            findViewById(R.id.bottom_1_divider).setVisibility((mainService.isShowExtendedBottomBar() && !mainService.isShowSimpleSeekBar()) ? View.VISIBLE : View.GONE);
            // The up arrow, previous and next buttons follow their own settings, and the bottom
            // bar itself is always made visible.
            findViewById(R.id.up_arrow).setVisibility(mainService.isShowBottomBarUpArrow() ? View.VISIBLE : View.GONE);
            findViewById(R.id.prev).setVisibility(mainService.isShowBottomBarPreviousNextButtons() ? View.VISIBLE : View.GONE);
            findViewById(R.id.next).setVisibility(mainService.isShowBottomBarPreviousNextButtons() ? View.VISIBLE : View.GONE);
            findViewById(R.id.bottom).setVisibility(View.VISIBLE);
        } catch (Exception ignored) {
        }
    }

    /**
     * Rereads the theme, language, font and text size settings on each resume and reapplies the
     * window style. When any of the nine values differs from its previous copy, the copies are
     * updated first and the activity recreated, so the next comparison matches.
     */
    public void loadPreferences() {
        try {
            theme = prefs.getInt("theme", 0);
            themeColorLight = prefs.getInt("theme_color_light", 0);
            themeColorDark = prefs.getInt("theme_color_dark", 0);
            language = prefs.getString("language", "system");
            appFont = prefs.getInt("app_font", 0);
            appTextSize = prefs.getInt("app_text_size", 100);
            dayStartTime = prefs.getFloat("day_start_time", 8);
            dayEndTime = prefs.getFloat("day_end_time", 20);
            amoledInDayNight = prefs.getBoolean("use_amoled_in_day_night_mode", false);
            // The window style uses backgroundIndex computed in onCreate; it changes only when a
            // recreate runs onCreate again.
            applyWindowStyle(this);
            if (previousTheme != theme ||
                    previousThemeColorLight != themeColorLight ||
                    previousAppFont != appFont ||
                    !previousLanguage.equals(language) ||
                    previousThemeColorDark != themeColorDark ||
                    previousDayStartTime != dayStartTime ||
                    previousAppTextSize != appTextSize ||
                    previousDayEndTime != dayEndTime ||
                    previousAmoledInDayNight != amoledInDayNight) {
                previousTheme = theme;
                previousThemeColorLight = themeColorLight;
                previousThemeColorDark = themeColorDark;
                previousDayStartTime = dayStartTime;
                previousDayEndTime = dayEndTime;
                previousAmoledInDayNight = amoledInDayNight;
                previousAppFont = appFont;
                previousLanguage = language;
                previousAppTextSize = appTextSize;
                // recreate() runs onCreate again, which applies the new theme, locale, font and
                // text size before the layout is inflated.
                recreate();
            }
        } catch (Exception ignored) { }
    }

    /**
     * Restores the scroll position sent back in the intent extras. The extras are removed right
     * after reading, so later calls from onResume or onRepeatChanged find nothing and do not jump
     * again. For example tmp1 = 12 and tmp2 = -30 on the song list puts row 12 with its top 30 px
     * above the view's top.
     */
    public void handleIntentExtras() {
        try {
            int pos = getIntent().getIntExtra("tmp1", -1);
            int top = getIntent().getIntExtra("tmp2", -1);
            boolean hasOffset = getIntent().hasExtra("tmp2");
            Parcelable state = getIntent().getParcelableExtra("tmp5");
            String method = getIntent().getStringExtra("intent_extra");
            getIntent().removeExtra("tmp1");
            getIntent().removeExtra("tmp2");
            getIntent().removeExtra("tmp5");
            getIntent().removeExtra("intent_extra");
            // A missing position defaults to -1, so nothing is restored unless position, offset and
            // caller tag were all sent.
            if (pos != -1 && hasOffset && method != null) {
                // The tag "multiselect_composer_albums" targets the albums tab; any other tag
                // targets the songs view, and the view is chosen by list type just as getTabView
                // does.
                if (method.equals("multiselect_composer_albums")) {
                    if (mainService.getComposerAlbumsListType() == 5) {
                        // Grid views are restored with setSelection only, so the pixel offset is
                        // used for list views alone.
                        albumsGridView.setSelection(pos);
                    } else if (mainService.getComposerAlbumsListType() == 4) {
                        albumsSmallGridView.setSelection(pos);
                    } else {
                        albumsListView.setSelectionFromTop(pos, top);
                    }
                } else {
                    if (mainService.getComposerSongsListType() == 4) {
                        songsGridView.setSelection(pos);
                    } else {
                        songsListView.setSelectionFromTop(pos, top);
                    }
                }
            }
        } catch (Exception ignored) { }
    }

    /**
     * Cancels the loading dialog if one was shown; calling it when none was shown does nothing.
     */
    public void dismissLoadingDialog() {
        try {
            if (loadingDialog != null) {
                loadingDialog.cancel();
            }
        } catch (Exception ignored) { }
    }

    /**
     * Sets system bar colors from the theme resources and the window background from
     * backgroundDrawables; called from loadPreferences on every resume.
     */
    public void applyWindowStyle(Activity mActivity) {
        try {
            Window w = mActivity.getWindow();
            w.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            w.setStatusBarColor(mActivity.getResources().getColor(R.color.topStatusBarColorMax));
            w.setNavigationBarColor(mActivity.getResources().getColor(R.color.bottomNavColorMax));
            w.setBackgroundDrawableResource(backgroundDrawables[backgroundIndex]);
        } catch (Exception ignored) { }
    }

    /**
     * Opens the album screen for the row whose view tag is a SongViewHolder, passing the album
     * name, artist name and album id from that holder.
     */
    public void albumClicked(View v) {
        try {
            long albumId = ((SongViewHolder) v.getTag()).albumId;
            String albumName = ((SongViewHolder) v.getTag()).albumName;
            String artistName = ((SongViewHolder) v.getTag()).artistName;
            Intent i = new Intent(getApplicationContext(), ActivityAlbumSongs.class);
            i.putExtra("album_name", albumName);
            i.putExtra("artist_name", artistName);
            i.putExtra("album_id", albumId);
            try {
                i.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            } catch (Exception ignored) {
            }
            startActivity(i);
        } catch (Exception ignored) {
        }
    }

    /**
     * Tapping an album's image starts the album at its first track and makes the album the
     * playlist source; unlike the album menu's play item, the repeat mode is left as it is.
     */
    public void albumsListImageClicked(View v) {
        try {
            String albumName = ((SongViewHolder) v.getTag()).albumName;
            String artistName = ((SongViewHolder) v.getTag()).artistName;
            mainService.playTrackNow(mainService.findTracks(albumName, artistName).get(0).getId());
            mainService.setPlaylistSource(mainService.toIdArray(mainService.findTracks(albumName, artistName)), albumName, getString(R.string.album), false,
                    false);
            mainService.showToast(getApplicationContext(), getString(R.string.playing_this_album), 0);
        } catch (Exception ignored) {
        }
    }

    /**
     * Stops the preview refresh timer; before any preview has been shown the field is null and the
     * exception is swallowed.
     */
    public void cancelPreviewTimer() {
        try {
            previewTimer.cancel();
        } catch (Exception ignored) { }
    }

    /**
     * Gives the selected tab the selected text color and the z_view_bk21 background and the other
     * tab the plain color and z_view_bk22; page indexes other than 0 and 1 change nothing.
     */
    public void updateTabColors() {
        try {
            TextView tabText1 = findViewById(R.id.tab_item_1);
            TextView tabText2 = findViewById(R.id.tab_item_2);
            if (viewPager.getCurrentItem() == 0) {
                tabText1.setTextColor(getColor(R.color.tabLayoutSelectedTxtColor));
                tabText2.setTextColor(getColor(R.color.tabLayoutTxtColor));
                tabText1.setBackgroundResource(R.drawable.z_view_bk21);
                tabText2.setBackgroundResource(R.drawable.z_view_bk22);
            } else if (viewPager.getCurrentItem() == 1) {
                tabText2.setTextColor(getColor(R.color.tabLayoutSelectedTxtColor));
                tabText1.setTextColor(getColor(R.color.tabLayoutTxtColor));
                tabText2.setBackgroundResource(R.drawable.z_view_bk21);
                tabText1.setBackgroundResource(R.drawable.z_view_bk22);
            }
        } catch (Exception ignored) { }
    }

    public void backButtonClicked(View view) {
        try {
            finish();
        } catch (Exception ignored) {
        }
    }

    /**
     * Shared target of the bottom bar tap and the upward swipe.
     */
    public void bottomClicked(View view) {
        openPlayer();
    }

    public void setAlbumListType(int id) {
        try {
            mainService.setComposerAlbumsListType(id);
        } catch (Exception ignored) {
        }
    }

    /**
     * Turns each id into a MediaStore audio URI and offers them through the system share chooser
     * as one multi-item send.
     */
    public void shareSongs(ArrayList ids) {
        try {
            ArrayList<Uri> uris = new ArrayList<>();
            for (int i = 0; i < ids.size(); i++) {
                uris.add(ContentUris.withAppendedId(android.provider.MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, (long) ids.get(i)));
            }
            Intent shareIntent = new Intent(Intent.ACTION_SEND_MULTIPLE);
            shareIntent.setType("audio/*");
            shareIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
            startActivity(Intent.createChooser(shareIntent, getResources().getString(R.string.share)));
        } catch (Exception ignored) {
        }
    }

    /**
     * Dialog that creates a playlist from the whole current list; the ids are collected when the
     * dialog opens, so a refresh while it is open does not change them.
     */
    public void createPlaylistAndAddWholeList(View view) {
        try {
            ArrayList songIds = new ArrayList<>();
            for (int i = 0; i < songs.size(); i++) {
                Song song = (Song) songs.get(i);
                songIds.add(song.getId());
            }
            LinearLayout layout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.layout_dialog_create_playlist, null);
            EditText editText = layout.findViewById(R.id.edit_text);
            AlertDialog.Builder dialog = new AlertDialog.Builder(this);
            dialog.setView(layout);
            dialog.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    // The name is trimmed first, so a name of only spaces counts as empty and
                    // shows a toast instead of creating a playlist; the dialog closes in both
                    // cases.
                    String name = editText.getText().toString().trim();
                    if (!name.isEmpty()) {
                        mainService.createPlaylistWithSongs(songIds, name);
                    } else {
                        try {
                            mainService.showToast(getApplicationContext(), getString(R.string.empty_name), 0);
                        } catch (Exception ignored) {
                        }
                    }
                    dialog.cancel();
                }
            });
            dialog.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    dialog.cancel();
                }
            });
            dialog.show();
        } catch (Exception ignored) {
        }
    }

    /**
     * Same dialog as createPlaylistAndAddWholeList but creates an empty playlist with the entered
     * name.
     */
    public void createPlaylistButtonClicked(View view) {
        try {
            LinearLayout layout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.layout_dialog_create_playlist, null);
            EditText editText = layout.findViewById(R.id.edit_text);
            AlertDialog.Builder dialog = new AlertDialog.Builder(this);
            dialog.setView(layout);
            dialog.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    String name = editText.getText().toString().trim();
                    if (!name.isEmpty()) {
                        mainService.createPlaylist(name);
                    } else {
                        try {
                            mainService.showToast(getApplicationContext(), getString(R.string.empty_name), 0);
                        } catch (Exception ignored) {
                        }
                    }
                    dialog.cancel();
                }
            });
            dialog.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    dialog.cancel();
                }
            });
            dialog.show();
        } catch (Exception ignored) {
        }
    }

    /**
     * Any shuffle-change notification from the service closes this screen.
     */
    @Override
    public void onShuffleChanged(boolean enabled) {
        finish();
    }

    public void setSongListType(int id) {
        try {
            mainService.setComposerSongsListType(id);
        } catch (Exception ignored) {
        }
    }

    /**
     * Shares one song through the system chooser as a MediaStore content URI.
     */
    public void shareSong(long songId) {
        try {
            Uri uri = ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, songId);
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("audio/*");
            shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
            startActivity(Intent.createChooser(shareIntent, getResources().getString(R.string.share_track)));
        } catch (Exception ignored) {
        }
    }

    /**
     * Same flow as renameAlbum, but opens the cover editor with the "change_cover" command for all
     * of the album's tracks.
     */
    public void changeAlbumCover(String albumName, String albumArtist) {
        try {
            ArrayList songIds = new ArrayList<>();
            songIds.addAll(mainService.songsToIds(mainService.findTracks(albumName, albumArtist)));
            if (songIds.size() > 0) {
                mainService.setTracksToEdit(songIds);
                Intent i = new Intent(this, ActivityEditTags3.class);
                i.putExtra("edit_tags_command", "change_cover");
                try {
                    i.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                } catch (Exception ignored) {
                }
                startActivity(i);
            } else {
                mainService.showToast(getApplicationContext(), getResources().getString(R.string.empty_list), 0);
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Shows a details dialog for one song; an unknown id shows nothing. Tag fields come from the
     * Song object, while file size, bitrate, sample rate and channel count are read from the file
     * itself.
     */
    public void showSongDetails(long songId) {
        try {
            Song song = mainService.findSongById(songId);
            if (song != null) {
                LinearLayout layout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.layout_dialog_details, null);
                TextView name = layout.findViewById(R.id.name);
                TextView album = layout.findViewById(R.id.album);
                TextView artist = layout.findViewById(R.id.artist);
                TextView composer = layout.findViewById(R.id.composer);
                TextView albumArtist = layout.findViewById(R.id.album_artist);
                TextView genre = layout.findViewById(R.id.genre);
                TextView year = layout.findViewById(R.id.year);
                TextView trackNumber = layout.findViewById(R.id.track_number);
                TextView duration = layout.findViewById(R.id.dur);
                TextView filePath = layout.findViewById(R.id.file_path);
                TextView size = layout.findViewById(R.id.size);
                TextView bitrate = layout.findViewById(R.id.bitrate);
                TextView sampleRate = layout.findViewById(R.id.sample_rate);
                TextView channelsCount = layout.findViewById(R.id.channels_count);
                name.setText(song.getTitle());
                album.setText(song.getAlbum());
                artist.setText(song.getArtistNames());
                composer.setText(song.getComposer());
                albumArtist.setText(song.getAlbumArtist());
                genre.setText(song.getGenre());
                // A year, track number or duration of 0 is shown as unknown instead of the number.
                year.setText(String.format(Locale.getDefault(), "%s", song.getYear() != 0 ? Integer.toString(song.getYear()) : getString(R.string.unknown)));
                trackNumber.setText(String.format(Locale.getDefault(), "%s", song.getTrackNumber() != 0 ? Integer.toString(song.getTrackNumber()) : getString(R.string.unknown)));
                duration.setText(String.format(Locale.getDefault(), "%s", song.getDuration() != 0 ? song.getDurationText() : getString(R.string.unknown)));
                filePath.setText(song.getFilePath());
                // File length in bytes divided by 1024 * 1024 gives megabytes as a float;
                // 5,242,880 bytes becomes 5.0. A missing file has length 0 and shows 0.
                float fileSizeInMegabytes = new File(song.getFilePath()).length() / (float) (1024 * 1024);
                size.setText(String.format(Locale.getDefault(), getString(R.string.this_many_megabytes), fileSizeInMegabytes));
                MediaExtractor extractor = new MediaExtractor();
                try {
                    extractor.setDataSource(song.getFilePath());
                    // Only the first track of the container is read. If any of the three keys is
                    // missing getInteger throws before any text is set, so all three fields show
                    // unknown together.
                    MediaFormat format = extractor.getTrackFormat(0);
                    int br = format.getInteger(MediaFormat.KEY_BIT_RATE);
                    int sr = format.getInteger(MediaFormat.KEY_SAMPLE_RATE);
                    int cc = format.getInteger(MediaFormat.KEY_CHANNEL_COUNT);
                    // The bitrate is stored in bits per second and shown in whole kbps; 320,000
                    // becomes 320.
                    bitrate.setText(String.format(Locale.getDefault(), getString(R.string.this_many_kbps), br / 1000));
                    sampleRate.setText(String.format(Locale.getDefault(), getString(R.string.this_many_hertz), sr));
                    channelsCount.setText(String.format(Locale.getDefault(), "%d", cc));
                } catch (Exception ignored) {
                    bitrate.setText(getString(R.string.unknown));
                    sampleRate.setText(getString(R.string.unknown));
                    channelsCount.setText(getString(R.string.unknown));
                } finally {
                    // The extractor is released in finally so its native resources are freed on
                    // both success and failure.
                    extractor.release();
                }
                AlertDialog.Builder dialog = new AlertDialog.Builder(this);
                dialog.setView(layout);
                dialog.show();
            }
        } catch (Exception ignored) {
        }
    }

    public void eqButtonClicked(View view) {
        try {
            Intent i = new Intent(getApplicationContext(), ActivityEqualizer.class);
            startActivity(i);
        } catch (Exception ignored) {
        }
    }

    /**
     * Asks the service to close the app; does nothing while MainService is not bound.
     */
    public void exitButtonClicked(View view) {
        try {
            if (serviceBound) {
                mainService.closeApp();
            }
        } catch (Exception ignored) { }
    }

    /**
     * Opens the cover editor for one song by handing a one-element id list to setTracksToEdit.
     */
    public void changeSongCover(long songId) {
        try {
            ArrayList songIds = new ArrayList<>();
            songIds.add(songId);
            if (songIds.size() > 0) {
                mainService.setTracksToEdit(songIds);
                Intent i = new Intent(this, ActivityEditTags3.class);
                i.putExtra("edit_tags_command", "change_cover");
                try {
                    i.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                } catch (Exception ignored) {
                }
                startActivity(i);
            } else {
                mainService.showToast(getApplicationContext(), getResources().getString(R.string.empty_list), 0);
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Shows the non-cancelable loading dialog; the user cannot close it, so it stays until
     * dismissLoadingDialog runs.
     */
    public void showLoadingDialog() {
        try {
            LinearLayout layout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.layout_loading_media_files, null);
            AlertDialog.Builder dialog = new AlertDialog.Builder(this);
            dialog.setView(layout);
            dialog.setCancelable(false);
            loadingDialog = dialog.show();
        } catch (Exception ignored) {
        }
    }

    public void favoritesListButtonClicked(View view) {
        try {
            Intent i = new Intent(getApplicationContext(), ActivityFavoriteSongs.class);
            startActivity(i);
        } catch (Exception ignored) {
        }
    }

    public void deleteSongs(ArrayList ids) {
        try {
            requestDeleteSongs(ids);
        } catch (Exception ignored) {
        }
    }

    /**
     * Shows the remaining sleep time and refreshes it every 500 ms. OK only stops the refresh;
     * turn off sets the service's sleep timer to 0 and stops the refresh.
     */
    public void showSleepTimerRunning() {
        try {
            LinearLayout layout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.layout_sleep_timer_already_set_dialog, null);
            sleepTimerText = layout.findViewById(R.id.sleep_timer_txt_2);
            // The remaining milliseconds divided by 1000 give whole seconds, formatted as hours,
            // minutes and seconds; 3,725,000 ms becomes 3725 s and shows as 01:02:05.
            sleepTimerMinutes = (int) (mainService.getSleepTimerRemaining() / 1000);
            String sleepTimeFormatted = String.format(Locale.getDefault(),"%02d:%02d:%02d",
                    TimeUnit.SECONDS.toHours(sleepTimerMinutes),
                    TimeUnit.SECONDS.toMinutes(sleepTimerMinutes) % TimeUnit.HOURS.toMinutes(1),
                    TimeUnit.SECONDS.toSeconds(sleepTimerMinutes) % TimeUnit.MINUTES.toSeconds(1));
            sleepTimerText.setText(sleepTimeFormatted);
            AlertDialog.Builder dialog = new AlertDialog.Builder(this);
            dialog.setView(layout);
            dialog.setCancelable(false);
            dialog.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    try {
                        if (sleepTimerDialog != null) {
                            // sleepTimerText is cleared before the timer is cancelled, so a
                            // refresh already posted to the handler finds null and skips the
                            // update.
                            sleepTimerText = null;
                            sleepTimer.cancel();
                            sleepTimerDialog.cancel();
                        }
                    } catch (Exception ignored) {
                    }
                }
            });
            dialog.setNegativeButton(getResources().getString(R.string.turn_off), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    try {
                        // Starting the sleep timer with 0 turns it off, matching the toast that
                        // follows.
                        mainService.startSleepTimer(0);
                        try {
                            mainService.showToast(getApplicationContext(), getString(R.string.sleep_timer_is_off), 0);
                        } catch (Exception ignored) {
                        }
                        if (sleepTimerDialog != null) {
                            sleepTimerText = null;
                            sleepTimer.cancel();
                            sleepTimerDialog.cancel();
                        }
                    } catch (Exception ignored) {
                    }
                }
            });
            sleepTimerDialog = dialog.show();
            sleepTimer = new Timer();
            // The Handler is created here on the main thread, so the timer thread's posts update
            // the dialog text on the main thread.
            sleepHandler = new Handler();
            sleepTimerTask = new TimerTask() {
                @Override
                public void run() {
                    sleepHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                int seconds = (int) (mainService.getSleepTimerRemaining() / 1000);
                                String sleepTimeFormatted = String.format(Locale.getDefault(),"%02d:%02d:%02d",
                                        TimeUnit.SECONDS.toHours(seconds),
                                        TimeUnit.SECONDS.toMinutes(seconds) % TimeUnit.HOURS.toMinutes(1),
                                        TimeUnit.SECONDS.toSeconds(seconds) % TimeUnit.MINUTES.toSeconds(1));
                                if (sleepTimerText != null) {
                                    sleepTimerText.setText(sleepTimeFormatted);
                                }
                            } catch (Exception ignored) {
                            }
                        }
                    });
                }
            };
            // First refresh after 50 ms, then every 500 ms until cancelled by a dialog button or
            // onDestroy.
            sleepTimer.schedule(sleepTimerTask, 50, 500);
        } catch (Exception ignored) {
        }
    }

    public void deleteSong(long songId) {
        try {
            requestDeleteSong(songId);
        } catch (Exception ignored) {
        }
    }

    /**
     * Dialog for setting the sleep timer in five-minute steps. Each seek bar step is five minutes,
     * so progress 6 means 30 minutes, and OK passes 30 * 60 * 1000 = 1,800,000 ms to the service;
     * progress 0 keeps the label off and OK then turns the timer off.
     */
    public void showSleepTimerDialog() {
        try {
            LinearLayout layout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.layout_sleep_timer_dialog, null);
            TextView valueText = layout.findViewById(R.id.value_txt);
            SeekBar seekBar = layout.findViewById(R.id.seek_bar);
            sleepTimerMinutes = 0;
            valueText.setText(getString(R.string.off));
            seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean b) {
                    sleepTimerMinutes = seekBar.getProgress() * 5;
                    if (sleepTimerMinutes == 0) {
                        valueText.setText(getString(R.string.off));
                    } else {
                        valueText.setText(String.format(Locale.getDefault(), getString(R.string.this_many_minutes), sleepTimerMinutes));
                    }
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    sleepTimerMinutes = seekBar.getProgress() * 5;
                    if (sleepTimerMinutes == 0) {
                        valueText.setText(getString(R.string.off));
                    } else {
                        valueText.setText(String.format(Locale.getDefault(), getString(R.string.this_many_minutes), sleepTimerMinutes));
                    }
                }
            });
            AlertDialog.Builder dialog = new AlertDialog.Builder(this);
            dialog.setView(layout);
            dialog.setCancelable(false);
            dialog.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    // The 1000L literal makes the multiplication run in long arithmetic before the
                    // value reaches the service.
                    mainService.startSleepTimer(sleepTimerMinutes * 60 * 1000L);
                    try {
                        if (sleepTimerMinutes != 0) {
                            mainService.showToast(getApplicationContext(), String.format(Locale.getDefault(), getString(R.string.music_will_stop_after_this_many_minutes), sleepTimerMinutes), 0);
                        } else {
                            mainService.showToast(getApplicationContext(), getString(R.string.sleep_timer_is_off), 0);
                        }
                    } catch (Exception ignored) {
                    }
                    dialog.cancel();
                }
            });
            dialog.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    dialog.cancel();
                }
            });
            dialog.show();
        } catch (Exception ignored) {
        }
    }

    public void editSongTags(long songId) {
        try {
            startEditTags(songId);
        } catch (Exception ignored) {
        }
    }

    /**
     * Stores the composer album sort key in the service; callers rebuild the lists afterwards to
     * show it.
     */
    public void setAlbumSort(String sortOrder) {
        try {
            mainService.setSortComposerAlbums(sortOrder);
        } catch (Exception ignored) {
        }
    }

    /**
     * Each repeat-change notification rebuilds the lists, applies any pending scroll extras and
     * closes the loading dialog if one is open.
     */
    @Override
    public void onRepeatChanged(boolean enabled) {
        refreshLists();
        handleIntentExtras();
        dismissLoadingDialog();
    }

    /**
     * Create-playlist dialog for a given set of ids; used by the "new playlist" row of
     * showPlaylistMenu.
     */
    public void createPlaylistFromSongs(ArrayList songIds) {
        try {
            LinearLayout layout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.layout_dialog_create_playlist, null);
            EditText editText = layout.findViewById(R.id.edit_text);
            AlertDialog.Builder dialog = new AlertDialog.Builder(this);
            dialog.setView(layout);
            dialog.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    String name = editText.getText().toString().trim();
                    if (!name.isEmpty()) {
                        mainService.createPlaylistWithSongs(songIds, name);
                    } else {
                        try {
                            mainService.showToast(getApplicationContext(), getString(R.string.empty_name), 0);
                        } catch (Exception ignored) {
                        }
                    }
                    dialog.cancel();
                }
            });
            dialog.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    dialog.cancel();
                }
            });
            dialog.show();
        } catch (Exception ignored) {
        }
    }

    public void setSongSort(String sortOrder) {
        try {
            mainService.setSortComposerSongs(sortOrder);
        } catch (Exception ignored) {
        }
    }

    /**
     * A loop-change notification only re-evaluates which header and bottom bar parts are visible.
     */
    @Override
    public void onLoopChanged(boolean enabled) {
        updateHeaderVisibility();
    }

    /**
     * Wraps one song id in a list and shows the same create-playlist dialog as
     * createPlaylistFromSongs.
     */
    public void createPlaylistWithSong(long songId) {
        try {
            ArrayList songIds = new ArrayList<>();
            songIds.add(songId);
            LinearLayout layout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.layout_dialog_create_playlist, null);
            EditText editText = layout.findViewById(R.id.edit_text);
            AlertDialog.Builder dialog = new AlertDialog.Builder(this);
            dialog.setView(layout);
            dialog.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    String name = editText.getText().toString().trim();
                    if (!name.isEmpty()) {
                        mainService.createPlaylistWithSongs(songIds, name);
                    } else {
                        try {
                            mainService.showToast(getApplicationContext(), getString(R.string.empty_name), 0);
                        } catch (Exception ignored) {
                        }
                    }
                    dialog.cancel();
                }
            });
            dialog.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    dialog.cancel();
                }
            });
            dialog.show();
        } catch (Exception ignored) {
        }
    }

    public void openPlayer() {
        try {
            Intent i = new Intent(getApplicationContext(), ActivityPlayer.class);
            try {
                i.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            } catch (Exception ignored) {
            }
            startActivity(i);
        } catch (Exception ignored) {
        }
    }

    /**
     * Opens the single-song tag editor, passing the id under "sent_song_id".
     */
    public void startEditTags(long songId) {
        try {
            Intent i = new Intent(this, ActivityEditTags.class);
            i.putExtra("sent_song_id", songId);
            startActivity(i);
        } catch (Exception ignored) {
        }
    }

    /**
     * Starts a 100 ms timer that copies the service's playing state and playback percent into the
     * preview dialog. setProgress with false moves the bar without animation, and the change
     * arrives with fromUser false, so no seek follows.
     */
    public void startPreviewTimer() {
        try {
            previewTimer = new Timer();
            previewHandler = new Handler();
            previewTask = new TimerTask() {
                @Override
                public void run() {
                    previewHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                previewPlayPauseButton.setImageResource(mainService.isPlaying() ? R.drawable.pause_1 : R.drawable.play_1);
                                int percent = mainService.getPlaybackPercent();
                                previewSeekBar.setProgress(percent, false);
                            } catch (Exception ignored) { }
                        }
                    });
                }
            };
            previewTimer.schedule(previewTask, 100, 100);
        } catch (Exception ignored) { }
    }

    /**
     * Opens the list settings for the current tab, but only when that tab has items; an empty tab
     * shows a toast instead.
     */
    public void listOptionsButtonClicked(View view) {
        try {
            if (getItemCountForTab(viewPager.getCurrentItem()) == 0) {
                try {
                    mainService.showToast(getApplicationContext(), getString(R.string.empty_list), 0);
                } catch (Exception ignored) {
                }
                return;
            }
            if (viewPager.getCurrentItem() == 0) {
                openSongListSettings();
            } else if (viewPager.getCurrentItem() == 1) {
                openAlbumListSettings();
            }
        } catch (Exception ignored) { }
    }

    public void lyricsButtonClicked(View view) {
        try {
            Intent i = new Intent(getApplicationContext(), ActivityLyricsOnline.class);
            startActivity(i);
        } catch (Exception ignored) { }
    }

    public Album findAlbum(String name, String artist) {
        // With isSplitAlbums() true an album must match both name and artist; otherwise the first
        // album with the same name wins. null is returned when nothing matches, and callers
        // dereference it inside try blocks, so a miss ends their action without a message.
        if (mainService.isSplitAlbums()) {
            for (int i = 0; i < albums.size(); i++) {
                if (name.equals(((Album) albums.get(i)).getName()) && artist.equals(((Album) albums.get(i)).getArtist())) {
                    return (Album) albums.get(i);
                }
            }
        } else {
            for (int i = 0; i < albums.size(); i++) {
                if (name.equals(((Album) albums.get(i)).getName())) {
                    return (Album) albums.get(i);
                }
            }
        }
        return null;
    }

    /**
     * Refresh task of the running sleep timer dialog, recreated by each showSleepTimerRunning
     * call.
     */
    TimerTask sleepTimerTask;

    /**
     * Main menu dialog: each row runs its action and then closes the menu through mainMenuDialog,
     * assigned when the dialog is shown.
     */
    public void menuButtonClicked(View v) {
        try {
            LinearLayout layout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.layout_dialog_menu_main, null);
            LinearLayout sort = layout.findViewById(R.id.sort);
            LinearLayout viewAs = layout.findViewById(R.id.view_as);
            LinearLayout listOptions = layout.findViewById(R.id.list_options);
            LinearLayout refresh = layout.findViewById(R.id.refresh);
            LinearLayout equalizer = layout.findViewById(R.id.equalizer);
            LinearLayout search = layout.findViewById(R.id.search);
            LinearLayout queue = layout.findViewById(R.id.queue);
            LinearLayout settings = layout.findViewById(R.id.settings);
            LinearLayout quit = layout.findViewById(R.id.quit);
            sort.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    sortButtonClicked(null);
                    mainMenuDialog.cancel();
                }
            });
            viewAs.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    viewAsButtonClicked(null);
                    mainMenuDialog.cancel();
                }
            });
            listOptions.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listOptionsButtonClicked(null);
                    mainMenuDialog.cancel();
                }
            });
            refresh.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    refreshButtonClicked(null);
                    mainMenuDialog.cancel();
                }
            });
            equalizer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    eqButtonClicked(null);
                    mainMenuDialog.cancel();
                }
            });
            search.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    searchButtonClicked(null);
                    mainMenuDialog.cancel();
                }
            });
            queue.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    queueButtonClicked(null);
                    mainMenuDialog.cancel();
                }
            });
            settings.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    settingsButtonClicked(null);
                    mainMenuDialog.cancel();
                }
            });
            quit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    exitButtonClicked(null);
                    mainMenuDialog.cancel();
                }
            });
            AlertDialog.Builder dialog = new AlertDialog.Builder(this);
            dialog.setView(layout);
            mainMenuDialog = dialog.show();
        } catch (Exception ignored) {
        }
    }

    /**
     * Popup form of the main menu, also offering the sleep timer. The listener is attached right
     * after show(), before any item can be tapped, and every click returns true so it counts as
     * handled.
     */
    public void menuButtonPopupClicked(View v) {
        try {
            PopupMenu popup = new PopupMenu(this, v);
            MenuInflater inflater = getMenuInflater();
            inflater.inflate(R.menu.menu_main, popup.getMenu());
            popup.show();
            popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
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
                    } catch (Exception ignored) {
                    }
                    return true;
                }
            });
        } catch (Exception ignored) {
        }
    }

    @Override
    public void onSortChanged(String sort) {
    }

    /**
     * Returns the path up to its last slash, so "/music/a/song.mp3" gives "/music/a". A path
     * without a slash makes lastIndexOf return -1, substring throws and "" is returned; a null
     * path also returns "".
     */
    public String parentFolder(String path) {
        try {
            return path.substring(0, path.lastIndexOf("/"));
        } catch (Exception ignored) {
            return "";
        }
    }

    public void nextButtonClicked(View view) {
        try {
            mainService.playNext();
        } catch (Exception ignored) {
        }
    }

    /**
     * Item count of the tracks tab (0) or albums tab (1); any other index counts as empty. Sort,
     * view and list option actions use it to refuse empty tabs.
     */
    public int getItemCountForTab(int index) {
        if (index == 0) {
            return songs.size();
        } else if (index == 1) {
            return albums.size();
        } else {
            return 0;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try {
            // 1236 answers the system delete request started for the chosen songs
            if (requestCode == 1236 && resultCode == RESULT_OK) {
                mainService.removeTracks(pendingDeleteIds);
                // The list is cleared after removal so a later result cannot remove the same ids
                // twice.
                pendingDeleteIds.clear();
                mainService.showToast(getApplicationContext(), getString(R.string.deleted_successfully), 0);
            } else if (requestCode == 1237 && resultCode == RESULT_OK) {
                mainService.removeTracks(pendingDeleteIds);
                pendingDeleteIds.clear();
                finish();
                mainService.showToast(getApplicationContext(), getString(R.string.deleted_successfully), 0);
            }
        } catch (Exception ignored) {
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * The saved theme, locale, font and text size are applied before super.onCreate and
     * setContentView so the inflated views use them. Every current value is copied into its
     * previous field here, so loadPreferences on the first resume finds no change and does not
     * recreate.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            prefs = getApplicationContext().getSharedPreferences("my_settings", MODE_PRIVATE);
            language = prefs.getString("language", "system");
            previousLanguage = language;
            appFont = prefs.getInt("app_font", 0);
            previousAppFont = appFont;
            appTextSize = prefs.getInt("app_text_size", 100);
            previousAppTextSize = appTextSize;
            theme = prefs.getInt("theme", 0);
            previousTheme = theme;
            themeColorLight = prefs.getInt("theme_color_light", 0);
            previousThemeColorLight = themeColorLight;
            themeColorDark = prefs.getInt("theme_color_dark", 0);
            previousThemeColorDark = themeColorDark;
            dayStartTime = prefs.getFloat("day_start_time", 8);
            previousDayStartTime = dayStartTime;
            dayEndTime = prefs.getFloat("day_end_time", 20);
            previousDayEndTime = dayEndTime;
            amoledInDayNight = prefs.getBoolean("use_amoled_in_day_night_mode", false);
            previousAmoledInDayNight = amoledInDayNight;
            // applyAutoTheme picks the theme from the day start and end times and returns the
            // index used for the window background.
            backgroundIndex = MediaUtils.applyAutoTheme(this, theme, dayStartTime, dayEndTime, themeColorLight, themeColorDark, amoledInDayNight);
            MediaUtils.setAppLocale(this, language);
            MediaUtils.applyFontStyle(this, appFont);
            MediaUtils.applyTextSizeStyle(this, appTextSize);
        } catch (Exception ignored) { }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_composer_songs);
        rootLayout = findViewById(R.id.root);
        headerLayout = findViewById(R.id.header);
        bottomLayout = findViewById(R.id.bottom);
        lowBottomLayout = findViewById(R.id.low_bottom);
        seekBar = findViewById(R.id.simple_seek_bar);
        shuffleButton = findViewById(R.id.shuffle_button);
        playAllButton = findViewById(R.id.play_all_button);
        inflater = LayoutInflater.from(this);
        // These five views are inflated without a parent and are not in the layout;
        // TabsPagerAdapter adds whichever ones getTabView returns to the pager. The song and album
        // lists come from the same layout file but are separate instances.
        songsListView = (ListView) inflater.inflate(R.layout.listview, null);
        songsGridView = (GridView) inflater.inflate(R.layout.gridview_small, null);
        albumsGridView = (GridView) inflater.inflate(R.layout.gridview, null);
        albumsListView = (ListView) inflater.inflate(R.layout.listview, null);
        albumsSmallGridView = (GridView) inflater.inflate(R.layout.gridview_small, null);
        viewPager = findViewById(R.id.viewpager);
        playPauseButton = findViewById(R.id.play_pause);
        settingsButton = findViewById(R.id.settings_button);
        headerText = findViewById(R.id.header_txt);
        albumArtImage = findViewById(R.id.album_art);
        songNameText = findViewById(R.id.song_name);
        artistNameText = findViewById(R.id.artist_name);
        // Long-pressing the settings button opens a settings submenu whose items each open one
        // settings section.
        settingsButton.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                try {
                    // The popup appears only when isSettingsButtonLongClickable() holds, but the long press is
                    // consumed either way.
                    if (mainService.isSettingsButtonLongClickable()) {
                        PopupMenu popup = new PopupMenu(ActivityComposerSongs.this, view);
                        MenuInflater inflater = getMenuInflater();
                        inflater.inflate(R.menu.menu_sub_settings, popup.getMenu());
                        popup.show();
                        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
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
                                } catch (Exception ignored) {
                                }
                                return true;
                            }
                        });
                    }
                } catch (Exception ignored) {
                }
                return true;
            }
        });
        seekBar.addOnChangeListener(new Slider.OnChangeListener() {
            @Override
            public void onValueChange(Slider slider, float value, boolean fromUser) {
            }
        });
        // While the user drags, userSeeking keeps the poll from moving the thumb. On release the 0
        // to 1000 value becomes milliseconds: 250 on a 120,000 ms track seeks to 250 / 1000 *
        // 120,000 = 30,000 ms.
        seekBar.addOnSliderTouchListener(new Slider.OnSliderTouchListener() {
            @Override
            public void onStartTrackingTouch(Slider slider) {
                userSeeking = true;
            }

            @Override
            public void onStopTrackingTouch(Slider slider) {
                userSeeking = false;
                mainService.seek((int) ((slider.getValue() / 1000) * mainService.getTrackDuration()));
            }
        });
        // Compares press and release points on the bottom bar. The larger of the horizontal and
        // vertical distance decides the axis; beyond 100 px it is a swipe, under 60 px a tap, and
        // 60 to 100 px does nothing. For example dx = 150, dy = 20 is a right swipe; dx = 40, dy =
        // 10 is a tap; dx = 80, dy = 10 does nothing.
        lowBottomLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN: {
                        touchDownX = event.getX();
                        touchDownY = event.getY();
                        break;
                    }
                    case MotionEvent.ACTION_UP: {
                        touchUpX = event.getX();
                        touchUpY = event.getY();
                        float dx = touchUpX - touchDownX;
                        float dy = touchUpY - touchDownY;
                        if (Math.abs(dx) > Math.abs(dy)) {
                            if (dx > swipeThreshold) {
                                swipeRight();
                            } else if (dx < -swipeThreshold) {
                                swipeLeft();
                            } else {
                                if (Math.abs(dx) < 60) {
                                    bottomClicked(null);
                                }
                            }
                        } else if (Math.abs(dy) > Math.abs(dx)) {
                            if (dy > swipeThreshold) {
                                swipeDown();
                            } else if (dy < -swipeThreshold) {
                                swipeUp();
                            } else {
                                if (Math.abs(dy) < 60) {
                                    bottomClicked(null);
                                }
                            }
                        } else if (Math.abs(dy) == Math.abs(dx)) {
                            bottomClicked(null);
                        }
                    }
                }
                // Returning false leaves the event unconsumed, so the view's own touch handling
                // still receives it.
                return false;
            }
        });
        // Long-pressing a song opens multi-select at that song. The size check keeps the
        // empty-list placeholder row from being read as a song, and returning true consumes the
        // long press so no click follows it.
        songsListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                if (songs.size() > 0) {
                    long songId = ((SongViewHolder) view.getTag()).songId;
                    openMultiSelectSongs(songId);
                }
                return true;
            }
        });
        songsGridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                if (songs.size() > 0) {
                    long songId = ((SongViewHolder) view.getTag()).songId;
                    openMultiSelectSongs(songId);
                }
                return true;
            }
        });
        // The three album views share the same long-press handling: the pressed row's album name
        // and artist open album multi-select.
        albumsGridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                if (albums.size() > 0) {
                    String albumName = ((SongViewHolder) view.getTag()).albumName;
                    String artistName = ((SongViewHolder) view.getTag()).artistName;
                    openMultiSelectAlbums(albumName, artistName);
                }
                return true;
            }
        });
        albumsListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                if (albums.size() > 0) {
                    String albumName = ((SongViewHolder) view.getTag()).albumName;
                    String artistName = ((SongViewHolder) view.getTag()).artistName;
                    openMultiSelectAlbums(albumName, artistName);
                }
                return true;
            }
        });
        albumsSmallGridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                if (albums.size() > 0) {
                    String albumName = ((SongViewHolder) view.getTag()).albumName;
                    String artistName = ((SongViewHolder) view.getTag()).artistName;
                    openMultiSelectAlbums(albumName, artistName);
                }
                return true;
            }
        });
        // Polls the service every 200 ms after a 100 ms delay. Play state, seek position and
        // current track are updated in separate try blocks, so a failure in one does not skip the
        // others.
        uiTimer = new Timer();
        uiHandler = new Handler();
        uiTask = new TimerTask() {
            @Override
            public void run() {
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // The play icon is changed only when the state flips, not on every
                            // tick.
                            if (playing != mainService.isPlaybackActive()) {
                                playing = mainService.isPlaybackActive();
                                if (playing) {
                                    playPauseButton.setImageResource(R.drawable.pause_1);
                                } else {
                                    playPauseButton.setImageResource(R.drawable.play_1);
                                }
                            }
                        } catch (Exception ignored) {
                        }
                        try {
                            if (!userSeeking) {
                                // seek bar runs from 0 to 1000
                                long seekBarValue = mainService.getPosition() * 1000L / mainService.getTrackDuration();
                                // A track duration of 0 makes the division throw; the exception is
                                // swallowed and the slider keeps its last value. With position
                                // 30,000 of 120,000 ms the value is 30,000 * 1000 / 120,000 = 250.
                                seekBar.setValue(seekBarValue);
                            }
                        } catch (Exception ignored) {
                        }
                        try {
                            // On a track change the title, artist and art are reloaded once, and
                            // the song adapter is redrawn so the row highlight follows the new
                            // track.
                            if (currentSongId != mainService.getCurrentTrackId()){
                                currentSongId = mainService.getCurrentTrackId();
                                songNameText.setText(mainService.getCurrentTrackTitle());
                                artistNameText.setText(mainService.getArtistName());
                                albumArtImage.setImageBitmap(mainService.getAlbumArtBitmap(getApplicationContext()));
                                songsAdapter.notifyDataSetChanged();
                            }
                        } catch (Exception ignored) {
                        }
                    }
                });
            }
        };
        uiTimer.schedule(uiTask, 100, 200);
    }

    @Override
    public void onDestroy() {
        try {
            // Each service is unbound only when it is bound; the listener is removed first so no
            // callback reaches this activity after unbinding.
            if (serviceBound) {
                mainService.releasePreloadPlayer();
                mainService.removeListener(this);
                unbindService(mainServiceConnection);
                serviceBound = false;
            }
            if (prefsServiceBound) {
                unbindService(preferencesServiceConnection);
                prefsServiceBound = false;
            }
        } catch (Exception ignored) {
        }
        try {
            // Each timer is cancelled so no further posts reach views of a destroyed activity; the
            // sleep timer field is null if its dialog was never shown, and that exception is
            // swallowed.
            uiTimer.cancel();
        } catch (Exception ignored) {
        }
        try {
            sleepTimer.cancel();
        } catch (Exception ignored) {
        }
        cancelPreviewTimer();
        super.onDestroy();
    }

    /**
     * With the activity reused, setIntent makes getIntent return the new intent, so
     * handleIntentExtras in onResume reads the newly sent extras.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        try {
            setIntent(intent);
        } catch (Exception ignored) {
        }
        super.onNewIntent(intent);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    /**
     * Binding starts only while MainService is not bound, so a normal resume does not bind again.
     * loadPreferences may recreate the activity. Scroll extras are applied here only when the
     * service is already bound; otherwise mainServiceConnection applies them after building the
     * lists.
     */
    @Override
    public void onResume() {
        try {
            if (!serviceBound) {
                preferencesServiceIntent = new Intent(this, PreferencesService.class);
                startForegroundService(preferencesServiceIntent);
                prefsServiceBound = bindService(preferencesServiceIntent, preferencesServiceConnection, Context.BIND_AUTO_CREATE);
            }
        } catch (Exception ignored) {
        }
        loadPreferences();
        if (serviceBound) {
            handleIntentExtras();
        }
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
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
     * Dialog menu for one album, taking the album name and artist from the tapped view's tag. Each
     * row runs its action with those values and then closes the dialog through albumMenuDialog,
     * assigned when the dialog is shown.
     */
    public void openAlbumMenu(View v) {
        try {
            String albumName = ((SongViewHolder) v.getTag()).albumName;
            String artistName = ((SongViewHolder) v.getTag()).artistName;
            LinearLayout layout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.layout_dialog_menu_album, null);
            LinearLayout play = layout.findViewById(R.id.play);
            LinearLayout open = layout.findViewById(R.id.open);
            LinearLayout playNext = layout.findViewById(R.id.enqueue_next);
            LinearLayout addToQueue = layout.findViewById(R.id.enqueue_last);
            LinearLayout addToPlaylist = layout.findViewById(R.id.add_to_playlist);
            LinearLayout rename = layout.findViewById(R.id.rename);
            LinearLayout albumArt = layout.findViewById(R.id.album_art);
            LinearLayout share = layout.findViewById(R.id.share);
            LinearLayout delete = layout.findViewById(R.id.delete);
            LinearLayout goToArtist = layout.findViewById(R.id.go_to_artist);
            LinearLayout goToFolder = layout.findViewById(R.id.go_to_folder);
            LinearLayout goToYear = layout.findViewById(R.id.go_to_year);
            LinearLayout goToAlbumArtist = layout.findViewById(R.id.go_to_album_artist);
            LinearLayout goToComposer = layout.findViewById(R.id.go_to_composer);
            LinearLayout goToGenre = layout.findViewById(R.id.go_to_genre);
            play.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Before playing the album, repeat modes 1 and 4 are reset to 0; mode 3 is
                    // reset only when isCancelShuffleOnPlayCategory is true, a separate setting
                    // from the one playAllSongs checks.
                    if (mainService.getRepeatMode() == 1 || mainService.getRepeatMode() == 4) {
                        mainService.setRepeatMode(0);
                    }
                    if (mainService.isCancelShuffleOnPlayCategory() && mainService.getRepeatMode() == 3) {
                        mainService.setRepeatMode(0);
                    }
                    // The album's first track from findTracks is started, then the whole album
                    // becomes the playlist source under the album's name.
                    mainService.playTrackNow(mainService.findTracks(albumName, artistName).get(0).getId());
                    mainService.setPlaylistSource(mainService.toIdArray(mainService.findTracks(albumName, artistName)), albumName, getString(R.string.album), false, false);
                    try {
                        mainService.showToast(getApplicationContext(), getString(R.string.playing_this_album), 0);
                    } catch (Exception ignored) {
                    }
                    albumMenuDialog.cancel();
                }
            });
            open.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The original tapped view v is passed on, since its tag holds the album data
                    // albumClicked reads.
                    albumClicked(v);
                    albumMenuDialog.cancel();
                }
            });
            playNext.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mainService.addAllToQueueNext(mainService.toIdArray(mainService.findTracks(albumName, artistName)));
                    albumMenuDialog.cancel();
                }
            });
            addToQueue.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mainService.enqueueAllLast(mainService.toIdArray(mainService.findTracks(albumName, artistName)));
                    albumMenuDialog.cancel();
                }
            });
            addToPlaylist.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showPlaylistMenu(mainService.songsToIds(mainService.findTracks(albumName, artistName)), v);
                    albumMenuDialog.cancel();
                }
            });
            rename.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    renameAlbum(albumName, artistName);
                    albumMenuDialog.cancel();
                }
            });
            albumArt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    changeAlbumCover(albumName, artistName);
                    albumMenuDialog.cancel();
                }
            });
            share.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    shareSongs(mainService.songsToIds(mainService.findTracks(albumName, artistName)));
                    albumMenuDialog.cancel();
                }
            });
            delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    deleteSongs(mainService.songsToIds(mainService.findTracks(albumName, artistName)));
                    albumMenuDialog.cancel();
                }
            });
            goToArtist.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ActivityComposerSongs.this.goToArtist(albumName, artistName);
                    albumMenuDialog.cancel();
                }
            });
            goToFolder.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ActivityComposerSongs.this.goToFolder(albumName, artistName);
                    albumMenuDialog.cancel();
                }
            });
            goToYear.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ActivityComposerSongs.this.openYearOfAlbum(albumName, artistName);
                    albumMenuDialog.cancel();
                }
            });
            goToAlbumArtist.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ActivityComposerSongs.this.goToAlbumArtist(albumName, artistName);
                    albumMenuDialog.cancel();
                }
            });
            goToComposer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ActivityComposerSongs.this.goToComposer(albumName, artistName);
                    albumMenuDialog.cancel();
                }
            });
            goToGenre.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ActivityComposerSongs.this.goToGenre(albumName, artistName);
                    albumMenuDialog.cancel();
                }
            });
            AlertDialog.Builder dialog = new AlertDialog.Builder(this);
            dialog.setView(layout);
            albumMenuDialog = dialog.show();
        } catch (Exception ignored) {
        }
    }

    /**
     * Popup form of the album menu with the same actions; the album name and artist are read from
     * the anchor view's tag once, before any item can be tapped.
     */
    public void openAlbumPopupMenu(View v) {
        try {
            PopupMenu popup = new PopupMenu(this, v);
            MenuInflater inflater = getMenuInflater();
            inflater.inflate(R.menu.menu_album, popup.getMenu());
            popup.show();
            String albumName = ((SongViewHolder) v.getTag()).albumName;
            String artistName = ((SongViewHolder) v.getTag()).artistName;
            popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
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
                            mainService.playTrackNow(mainService.findTracks(albumName, artistName).get(0).getId());
                            mainService.setPlaylistSource(mainService.toIdArray(mainService.findTracks(albumName, artistName)), albumName, getString(R.string.album), false, false);
                            mainService.showToast(getApplicationContext(), getString(R.string.playing_this_album), 0);
                        } else if (item.getItemId() == R.id.open) {
                            albumClicked(v);
                        } else if (item.getItemId() == R.id.play_next) {
                            mainService.addAllToQueueNext(mainService.toIdArray(mainService.findTracks(albumName, artistName)));
                        } else if (item.getItemId() == R.id.add_to_queue) {
                            mainService.enqueueAllLast(mainService.toIdArray(mainService.findTracks(albumName, artistName)));
                        } else if (item.getItemId() == R.id.add_to_playlist) {
                            showPlaylistMenu(mainService.songsToIds(mainService.findTracks(albumName, artistName)), v);
                        } else if (item.getItemId() == R.id.rename) {
                            renameAlbum(albumName, artistName);
                        } else if (item.getItemId() == R.id.album_art) {
                            changeAlbumCover(albumName, artistName);
                        } else if (item.getItemId() == R.id.share) {
                            shareSongs(mainService.songsToIds(mainService.findTracks(albumName, artistName)));
                        } else if (item.getItemId() == R.id.delete) {
                            deleteSongs(mainService.songsToIds(mainService.findTracks(albumName, artistName)));
                        } else if (item.getItemId() == R.id.go_to_artist) {
                            goToArtist(albumName, artistName);
                        } else if (item.getItemId() == R.id.go_to_composer) {
                            goToComposer(albumName, artistName);
                        } else if (item.getItemId() == R.id.go_to_album_artist) {
                            goToAlbumArtist(albumName, artistName);
                        } else if (item.getItemId() == R.id.go_to_year) {
                            openYearOfAlbum(albumName, artistName);
                        } else if (item.getItemId() == R.id.go_to_genre) {
                            goToGenre(albumName, artistName);
                        } else if (item.getItemId() == R.id.go_to_folder) {
                            goToFolder(albumName, artistName);
                        }
                    } catch (Exception ignored) {
                    }
                    return true;
                }
            });
        } catch (Exception ignored) {
        }
    }

    /**
     * Popup for adding the whole current list to a playlist. It is refused on an empty list;
     * otherwise the fixed menu is followed by one item per sorted playlist.
     */
    public void openPlaylistChooserWholeList(View v) {
        try {
            if (songs.size() == 0) {
                try {
                    mainService.showToast(getApplicationContext(), getString(R.string.empty_list), 0);
                } catch (Exception ignored) {
                }
                return;
            }
            PopupMenu popup = new PopupMenu(this, v);
            MenuInflater inflater = getMenuInflater();
            inflater.inflate(R.menu.menu_add_to_playlist, popup.getMenu());
            try {
                for (int i = 0; i < mainService.getSortedPlaylists().size(); i++) {
                    // Playlist items go in group 1 with item id i and order i + 1, so they keep
                    // the sorted order and the id is the playlist's index.
                    popup.getMenu().add(1, i, i + 1, ((Playlist2) mainService.getSortedPlaylists().get(i)).getName());
                }
            } catch (Exception ignored) {
            }
            popup.show();
            popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    try {
                        if (item.getItemId() == R.id.make_playlist) {
                            createPlaylistAndAddWholeList(null);
                        } else {
                            // Every item other than make_playlist is read as an index into
                            // getSortedPlaylists(), so item ids must equal positions there and the
                            // playlist list must not change while the popup is open.
                            addToPlaylistByIndex(item.getItemId());
                        }
                    } catch (Exception ignored) {
                    }
                    return true;
                }
            });
        } catch (Exception ignored) {
        }
    }

    /**
     * Dialog menu for one song, taking its id from the tapped view's tag. Each row calls the
     * matching single-song method and then closes the dialog through songMenuDialog, assigned when
     * the dialog is shown.
     */
    public void openSongMenu(View v) {
        try {
            long songId = ((SongViewHolder) v.getTag()).songId;
            LinearLayout layout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.layout_dialog_menu_song, null);
            LinearLayout play = layout.findViewById(R.id.play);
            LinearLayout preview = layout.findViewById(R.id.preview);
            LinearLayout playNext = layout.findViewById(R.id.enqueue_next);
            LinearLayout addToQueue = layout.findViewById(R.id.enqueue_last);
            LinearLayout addToPlaylist = layout.findViewById(R.id.add_to_playlist);
            LinearLayout details = layout.findViewById(R.id.details);
            LinearLayout tags = layout.findViewById(R.id.tags);
            LinearLayout albumArt = layout.findViewById(R.id.album_art);
            LinearLayout share = layout.findViewById(R.id.share);
            LinearLayout delete = layout.findViewById(R.id.delete);
            LinearLayout goToArtist = layout.findViewById(R.id.go_to_artist);
            LinearLayout goToAlbum = layout.findViewById(R.id.go_to_album);
            LinearLayout goToFolder = layout.findViewById(R.id.go_to_folder);
            LinearLayout goToYear = layout.findViewById(R.id.go_to_year);
            LinearLayout goToAlbumArtist = layout.findViewById(R.id.go_to_album_artist);
            LinearLayout goToComposer = layout.findViewById(R.id.go_to_composer);
            LinearLayout goToGenre = layout.findViewById(R.id.go_to_genre);
            play.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    playSong(songId);
                    songMenuDialog.cancel();
                }
            });
            preview.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showSongPreview(songId);
                    songMenuDialog.cancel();
                }
            });
            playNext.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    playSongNext(songId);
                    songMenuDialog.cancel();
                }
            });
            addToQueue.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    enqueueSong(songId);
                    songMenuDialog.cancel();
                }
            });
            addToPlaylist.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The tapped view is passed along as the anchor for the playlist menu.
                    showSongPlaylistMenu(songId, v);
                    songMenuDialog.cancel();
                }
            });
            details.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showSongDetails(songId);
                    songMenuDialog.cancel();
                }
            });
            tags.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    editSongTags(songId);
                    songMenuDialog.cancel();
                }
            });
            albumArt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    changeSongCover(songId);
                    songMenuDialog.cancel();
                }
            });
            share.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    shareSong(songId);
                    songMenuDialog.cancel();
                }
            });
            delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    deleteSong(songId);
                    songMenuDialog.cancel();
                }
            });
            goToArtist.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ActivityComposerSongs.this.goToArtistOfSong(songId);
                    songMenuDialog.cancel();
                }
            });
            goToAlbum.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ActivityComposerSongs.this.goToAlbumOfSong(songId);
                    songMenuDialog.cancel();
                }
            });
            goToFolder.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ActivityComposerSongs.this.goToFolderOfSong(songId);
                    songMenuDialog.cancel();
                }
            });
            goToYear.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ActivityComposerSongs.this.openYearOfSong(songId);
                    songMenuDialog.cancel();
                }
            });
            goToAlbumArtist.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ActivityComposerSongs.this.goToAlbumArtistOfSong(songId);
                    songMenuDialog.cancel();
                }
            });
            goToComposer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ActivityComposerSongs.this.goToComposerOfSong(songId);
                    songMenuDialog.cancel();
                }
            });
            goToGenre.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ActivityComposerSongs.this.goToGenreOfSong(songId);
                    songMenuDialog.cancel();
                }
            });
            AlertDialog.Builder dialog = new AlertDialog.Builder(this);
            dialog.setView(layout);
            songMenuDialog = dialog.show();
        } catch (Exception ignored) {
        }
    }

    /**
     * Popup form of the song menu with the same actions; the song id is read from the anchor's tag
     * after show() and before any item can be tapped.
     */
    public void openSongPopupMenu(View v) {
        try {
            PopupMenu popup = new PopupMenu(this, v);
            MenuInflater inflater = getMenuInflater();
            inflater.inflate(R.menu.menu_song, popup.getMenu());
            popup.show();
            long songId = ((SongViewHolder) v.getTag()).songId;
            popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    try {
                        if (item.getItemId() == R.id.play) {
                            playSong(songId);
                        } else if (item.getItemId() == R.id.preview) {
                            showSongPreview(songId);
                        } else if (item.getItemId() == R.id.play_next) {
                            playSongNext(songId);
                        } else if (item.getItemId() == R.id.add_to_queue) {
                            enqueueSong(songId);
                        } else if (item.getItemId() == R.id.add_to_playlist) {
                            showSongPlaylistMenu(songId, v);
                        } else if (item.getItemId() == R.id.share) {
                            shareSong(songId);
                        } else if (item.getItemId() == R.id.details) {
                            showSongDetails(songId);
                        } else if (item.getItemId() == R.id.delete) {
                            deleteSong(songId);
                        } else if (item.getItemId() == R.id.tags) {
                            editSongTags(songId);
                        } else if (item.getItemId() == R.id.album_art) {
                            changeSongCover(songId);
                        } else if (item.getItemId() == R.id.go_to_artist) {
                            goToArtistOfSong(songId);
                        } else if (item.getItemId() == R.id.go_to_album) {
                            goToAlbumOfSong(songId);
                        } else if (item.getItemId() == R.id.go_to_composer) {
                            goToComposerOfSong(songId);
                        } else if (item.getItemId() == R.id.go_to_album_artist) {
                            goToAlbumArtistOfSong(songId);
                        } else if (item.getItemId() == R.id.go_to_year) {
                            openYearOfSong(songId);
                        } else if (item.getItemId() == R.id.go_to_genre) {
                            goToGenreOfSong(songId);
                        } else if (item.getItemId() == R.id.go_to_folder) {
                            goToFolderOfSong(songId);
                        }
                    } catch (Exception ignored) {
                    }
                    return true;
                }
            });
        } catch (Exception ignored) {
        }
    }

    /**
     * Opens the album artist screen with the first album artist of the album found by findAlbum;
     * no match ends the method through the swallowed exception.
     */
    public void goToAlbumArtist(String albumName, String artistName) {
        try {
            Album album = findAlbum(albumName, artistName);
            String albumArtistName = album.getFirstAlbumArtist();
            Intent i = new Intent(getApplicationContext(), ActivityAlbumArtistSongs.class);
            i.putExtra("album_artist_name", albumArtistName);
            try {
                i.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            } catch (Exception ignored) {
            }
            startActivity(i);
        } catch (Exception ignored) {
        }
    }

    public void playAllButtonClicked(View view) {
        playAllSongs();
    }

    /**
     * Chooses pause or resume from the playing field the UI poll keeps, not from a fresh service
     * query.
     */
    public void playPauseButtonClicked(View view) {
        try {
            if (playing) {
                mainService.pauseOrStopPlayback();
            } else {
                mainService.resumePlayback();
            }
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
     * Opens the album artist screen using the song's album artist tag.
     */
    public void goToAlbumArtistOfSong(long songId) {
        try {
            Song song = mainService.findSongById(songId);
            String albumArtistName = song.getAlbumArtist();
            Intent i = new Intent(getApplicationContext(), ActivityAlbumArtistSongs.class);
            i.putExtra("album_artist_name", albumArtistName);
            try {
                i.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            } catch (Exception ignored) {
            }
            startActivity(i);
        } catch (Exception ignored) {
        }
    }

    /**
     * Opens the playing queue; queueClicked does the same but adds FLAG_ACTIVITY_REORDER_TO_FRONT
     * so an existing queue screen is brought forward instead of stacking a new one.
     */
    public void queueButtonClicked(View view) {
        try {
            Intent i = new Intent(getApplicationContext(), ActivityPlayingQueue.class);
            startActivity(i);
        } catch (Exception ignored) {
        }
    }

    public void queueClicked(View view) {
        try {
            Intent i = new Intent(getApplicationContext(), ActivityPlayingQueue.class);
            try {
                i.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            } catch (Exception ignored) {
            }
            startActivity(i);
        } catch (Exception ignored) {
        }
    }

    /**
     * Opens the album of a song, passing its album name, the first entry of getArtistList(false)
     * and its album id; a song without artists makes get(0) throw and nothing opens.
     */
    public void goToAlbumOfSong(long songId) {
        try {
            String albumName = mainService.findSongById(songId).getAlbum();
            String artistName = (String) mainService.findSongById(songId).getArtistList(false).get(0);
            long albumId = mainService.findSongById(songId).getAlbumId();
            Intent i = new Intent(getApplicationContext(), ActivityAlbumSongs.class);
            i.putExtra("album_name", albumName);
            i.putExtra("artist_name", artistName);
            i.putExtra("album_id", albumId);
            try {
                i.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            } catch (Exception ignored) {
            }
            startActivity(i);
        } catch (Exception ignored) {
        }
    }

    /**
     * Asks the service to reload the library and shows the loading dialog, which stays until the
     * next repeat-change notification rebuilds the lists.
     */
    public void refreshButtonClicked(View view) {
        try {
            mainService.reloadLibrary();
            showLoadingDialog();
        } catch (Exception ignored) {
        }
    }

    /**
     * Opens the artist screen for the first artist of the album's first track, using the
     * split-artists setting to build the artist list.
     */
    public void goToArtist(String albumName, String artistName) {
        try {
            Album album = findAlbum(albumName, artistName);
            String name = (String) album.getTrack(0).getArtistList(mainService.isSplitArtists()).get(0);
            Intent i = new Intent(getApplicationContext(), ActivityArtistSongs.class);
            i.putExtra("artist_name", name);
            try {
                i.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            } catch (Exception ignored) {
            }
            startActivity(i);
        } catch (Exception ignored) {
        }
    }

    public void searchButtonClicked(View view) {
        try {
            Intent i = new Intent(getApplicationContext(), ActivitySearch.class);
            try {
                i.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            } catch (Exception ignored) {
            }
            startActivity(i);
        } catch (Exception ignored) {
        }
    }

    /**
     * Each of these settings launchers opens one settings section as a new activity, without the
     * reorder flag, so repeated use stacks new instances.
     */
    public void settingsAlbumArtsButtonClicked(View view) {
        try {
            Intent i = new Intent(getApplicationContext(), ActivitySettingsAlbumArts.class);
            startActivity(i);
        } catch (Exception ignored) { }
    }

    public void settingsArtistImagesButtonClicked(View view) {
        try {
            Intent i = new Intent(getApplicationContext(), ActivitySettingsArtistImages.class);
            startActivity(i);
        } catch (Exception ignored) { }
    }

    public void settingsAudioAndPlaybackButtonClicked(View view) {
        try {
            Intent i = new Intent(getApplicationContext(), ActivitySettingsAudioAndPlayback.class);
            startActivity(i);
        } catch (Exception ignored) { }
    }

    public void settingsBluetoothAndHeadphonesButtonClicked(View view) {
        try {
            Intent i = new Intent(getApplicationContext(), ActivitySettingsBluetoothAndHeadphones.class);
            startActivity(i);
        } catch (Exception ignored) { }
    }

    public void settingsButtonClicked(View view) {
        try {
            Intent i = new Intent(getApplicationContext(), ActivitySettings.class);
            try {
                i.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            } catch (Exception ignored) {
            }
            startActivity(i);
        } catch (Exception ignored) {
        }
    }

    public void settingsGeneralUIButtonClicked(View view) {
        try {
            Intent i = new Intent(getApplicationContext(), ActivitySettingsInterfaceGeneral.class);
            startActivity(i);
        } catch (Exception ignored) { }
    }

    public void settingsLibraryAndDatabaseButtonClicked(View view) {
        try {
            Intent i = new Intent(getApplicationContext(), ActivitySettingsLibraryAndDatabase.class);
            startActivity(i);
        } catch (Exception ignored) { }
    }

    public void settingsLyricsButtonClicked(View view) {
        try {
            Intent i = new Intent(getApplicationContext(), ActivitySettingsLyrics.class);
            startActivity(i);
        } catch (Exception ignored) { }
    }

    public void settingsMiscellaneousButtonClicked(View view) {
        try {
            Intent i = new Intent(getApplicationContext(), ActivitySettingsMiscellaneous.class);
            startActivity(i);
        } catch (Exception ignored) { }
    }

    public void settingsPlaybackTabButtonClicked(View view) {
        try {
            Intent i = new Intent(getApplicationContext(), ActivitySettingsInterfacePlaybackTab.class);
            startActivity(i);
        } catch (Exception ignored) { }
    }

    public void settingsTabsAndListsButtonClicked(View view) {
        try {
            Intent i = new Intent(getApplicationContext(), ActivitySettingsInterfaceTabsAndLists.class);
            startActivity(i);
        } catch (Exception ignored) { }
    }

    public void settingsTagsButtonClicked(View view) {
        try {
            Intent i = new Intent(getApplicationContext(), ActivitySettingsTags.class);
            startActivity(i);
        } catch (Exception ignored) { }
    }

    public void settingsThemesButtonClicked(View view) {
        try {
            Intent i = new Intent(getApplicationContext(), ActivitySettingsInterfaceThemes.class);
            startActivity(i);
        } catch (Exception ignored) { }
    }

    /**
     * Shuffles the current list: a random index from 0 to size-1 picks the start track (10 songs
     * give 0 to 9). The pick is resumed if it is already current, otherwise started; then the list
     * becomes the source and repeat mode 3 is set.
     */
    public void shuffleButtonClicked(View view) {
        try {
            if (songs.size() == 0) {
                try {
                    mainService.showToast(getApplicationContext(), getString(R.string.empty_list), 0);
                } catch (Exception ignored) {
                }
            } else {
                Random rand = new Random();
                long n = rand.nextInt(songs.size());
                Song song = (Song) songs.get((int) n);
                long id = song.getId();
                if (mainService.getCurrentTrackId() == id) {
                    if (!mainService.isPlaybackActive()) {
                        mainService.resumePlayback();
                    }
                } else {
                    mainService.playTrackNow(id);
                }
                mainService.setPlaylistSource(songIds, composerName, getString(R.string.composer), false, false);
                mainService.setRepeatMode(3);
                mainService.showToast(getApplicationContext(), getString(R.string.shuffling_this_list), 0);
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * A nonzero remaining time shows the running timer dialog; zero opens the dialog for setting a
     * new timer.
     */
    public void sleepTimerButtonClicked(View view) {
        try {
            if (mainService.getSleepTimerRemaining() != 0) {
                showSleepTimerRunning();
            } else {
                showSleepTimerDialog();
            }
        } catch (Exception ignored) { }
    }

    public void songClicked(View view) {
        try {
            long id = ((SongViewHolder) view.getTag()).songId;
            // Tapping the track already loaded does not restart it; it is only resumed when
            // isPlaybackActive() is false, the same value the UI poll uses for the play icon.
            if (mainService.getCurrentTrackId() == id) {
                if (!mainService.isPlaybackActive()) {
                    mainService.resumePlayback();
                }
            } else {
                mainService.playTrackNow(id);
            }
            // The list becomes the playlist source after the track starts, so the service plays on
            // through this composer's songs; the player opens only when
            // isOpenPlayerScreenOnSongClick is set.
            mainService.setPlaylistSource(songIds, composerName, getString(R.string.composer), false, false);
            if (mainService.isOpenPlayerScreenOnSongClick()) {
                openPlayer();
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Tapping a song's image opens its album screen rather than playing it, with the same extras
     * as goToAlbumOfSong.
     */
    public void songsListImageClicked(View view) {
        try {
            long songId = ((SongViewHolder) view.getTag()).songId;
            String albumName = mainService.findSongById(songId).getAlbum();
            String artistName = (String) mainService.findSongById(songId).getArtistList(false).get(0);
            long albumId = mainService.findSongById(songId).getAlbumId();
            Intent i = new Intent(getApplicationContext(), ActivityAlbumSongs.class);
            i.putExtra("album_name", albumName);
            i.putExtra("artist_name", artistName);
            i.putExtra("album_id", albumId);
            try {
                i.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            } catch (Exception ignored) {
            }
            startActivity(i);
        } catch (Exception ignored) {
        }
    }

    /**
     * Opens the sort dialog for the current tab, refusing empty tabs with a toast.
     */
    public void sortButtonClicked(View view) {
        try {
            if (getItemCountForTab(viewPager.getCurrentItem()) == 0) {
                try {
                    mainService.showToast(getApplicationContext(), getString(R.string.empty_list), 0);
                } catch (Exception ignored) {
                }
                return;
            }
            if (viewPager.getCurrentItem() == 0) {
                showSongSortDialog();
            } else if (viewPager.getCurrentItem() == 1) {
                showAlbumSortDialog();
            }
        } catch (Exception ignored) { }
    }

    /**
     * Opens the artist screen for the song's first artist, with the list split according to
     * isSplitArtists.
     */
    public void goToArtistOfSong(long songId) {
        try {
            Song song = mainService.findSongById(songId);
            String name = (String) song.getArtistList(mainService.isSplitArtists()).get(0);
            Intent i = new Intent(getApplicationContext(), ActivityArtistSongs.class);
            i.putExtra("artist_name", name);
            try {
                i.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            } catch (Exception ignored) {
            }
            startActivity(i);
        } catch (Exception ignored) {
        }
    }

    /**
     * Tab headers switch pages with the default animation; onPageSelected then updates the tab
     * colors and button visibility.
     */
    public void tabLayoutClicked(View v) {
        try {
            if (v.getId() == R.id.tab_item_1) {
                viewPager.setCurrentItem(0);
            } else if (v.getId() == R.id.tab_item_2) {
                viewPager.setCurrentItem(1);
            }
        } catch (Exception ignored) { }
    }

    public void themesButtonClicked(View v) {
        try {
            Intent i = new Intent(getApplicationContext(), ActivitySettingsInterfaceThemes.class);
            startActivity(i);
        } catch (Exception ignored) { }
    }

    /**
     * Album and song "go to composer" actions only show a toast here instead of opening another
     * composer screen.
     */
    public void goToComposer(String albumName, String artistName) {
        try {
            mainService.showToast(getApplicationContext(), getString(R.string.composer_tab_is_already_open), 0);
        } catch (Exception ignored) {
        }
    }

    public void goToComposerOfSong(long songId) {
        try {
            mainService.showToast(getApplicationContext(), getString(R.string.composer_tab_is_already_open), 0);
        } catch (Exception ignored) {
        }
    }

    /**
     * Opens the view-type dialog for the current tab, refusing empty tabs with a toast.
     */
    public void viewAsButtonClicked(View view) {
        try {
            if (getItemCountForTab(viewPager.getCurrentItem()) == 0) {
                try {
                    mainService.showToast(getApplicationContext(), getString(R.string.empty_list), 0);
                } catch (Exception ignored) {
                }
                return;
            }
            if (viewPager.getCurrentItem() == 0) {
                showSongViewDialog();
            } else if (viewPager.getCurrentItem() == 1) {
                showAlbumViewDialog();
            }
        } catch (Exception ignored) { }
    }

    /**
     * Opens the folder of the album's first track, found through findAlbum and reduced to its
     * directory by parentFolder.
     */
    public void goToFolder(String albumName, String artistName) {
        try {
            Album album = findAlbum(albumName, artistName);
            String folderPath = parentFolder(album.getTrack(0).getFilePath());
            Intent i = new Intent(getApplicationContext(), ActivityFolderSongs.class);
            i.putExtra("folder_path", folderPath);
            try {
                i.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            } catch (Exception ignored) {
            }
            startActivity(i);
        } catch (Exception ignored) {
        }
    }

    public void goToFolderOfSong(long songId) {
        try {
            Song song = mainService.findSongById(songId);
            String folderPath = parentFolder(song.getFilePath());
            Intent i = new Intent(getApplicationContext(), ActivityFolderSongs.class);
            i.putExtra("folder_path", folderPath);
            try {
                i.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            } catch (Exception ignored) {
            }
            startActivity(i);
        } catch (Exception ignored) {
        }
    }

    /**
     * Opens the genre screen by name, using the album's first genre and -1 as genre_id, while
     * goToGenreOfSong passes the song's own genre id.
     */
    public void goToGenre(String albumName, String artistName) {
        try {
            Album album = findAlbum(albumName, artistName);
            String genreName = album.getFirstGenre();
            Intent i = new Intent(getApplicationContext(), ActivityGenreSongs.class);
            i.putExtra("genre_id", -1L);
            i.putExtra("genre_name", genreName);
            try {
                i.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            } catch (Exception ignored) {
            }
            startActivity(i);
        } catch (Exception ignored) {
        }
    }

    /**
     * Opens the genre screen with the song's genre name and genre id.
     */
    public void goToGenreOfSong(long songId) {
        try {
            String genreName = mainService.findSongById(songId).getGenre();
            long genreId = mainService.findSongById(songId).getGenreId();
            Intent i = new Intent(getApplicationContext(), ActivityGenreSongs.class);
            i.putExtra("genre_id", genreId);
            i.putExtra("genre_name", genreName);
            try {
                i.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            } catch (Exception ignored) {
            }
            startActivity(i);
        } catch (Exception ignored) {
        }
    }

    /**
     * Pager adapter that serves the prebuilt song and album views as pages; it holds no views of
     * its own and asks getTabView each time a page is instantiated.
     */
    public class TabsPagerAdapter extends PagerAdapter {
        int tabCount;
        String[] tabTitles;

        public TabsPagerAdapter(int tabCount, String[] titles) {
            this.tabCount = tabCount;
            this.tabTitles = titles;
        }

        /**
         * Removing the view on destroy lets the same view object be added again when the page is
         * instantiated later.
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            ((ViewPager) container).removeView((View) object);
        }

        @Override
        public int getCount() {
            return tabCount;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // getTabView returns one of the activity's shared views, so the same view must not
            // already be attached when this runs; destroyItem keeps that true.
            View view = getTabView(position);
            ((ViewPager) container).addView(view, 0);
            return view;
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            // Pages are the views themselves, so identity comparison is enough.
            return arg0 == ((View) arg1);
        }

        /**
         * Page 0 shows the song grid only for list type 4 with songs present; page 1 shows the big
         * album grid for type 5 and the small grid for type 4, each only with albums present. An
         * empty list always falls back to the list view, where the placeholder adapter is shown,
         * and any other position returns null.
         */
        public View getTabView(int position) {
            if (position == 0) {
                if (mainService.getComposerSongsListType() == 4 && songs.size() > 0) {
                    return songsGridView;
                } else {
                    return songsListView;
                }
            } else if (position == 1) {
                if (mainService.getComposerAlbumsListType() == 5 && albums.size() > 0) {
                    return albumsGridView;
                } else if (mainService.getComposerAlbumsListType() == 4 && albums.size() > 0) {
                    return albumsSmallGridView;
                } else {
                    return albumsListView;
                }
            } else {
                return null;
            }
        }
    }
}
