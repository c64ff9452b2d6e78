/*
 * Runs the screen where the user picks several tracks at once and then plays, queues, shares,
 * deletes or adds them to a playlist. Startup is chained. onResume binds PreferencesService, that
 * connection starts and binds MainService, and the MainService connection sets the bars, loads and
 * sorts the tracks, and applies intent extras. The selection is the list of track ids in
 * selectedIds, and the action methods read it directly. Most actions then leave through
 * returnToAllTracks, which hands the scroll state to ActivityAllTracks. A timer posts a refresh to
 * the main thread every 200 ms to keep the play/pause icon and the now-playing views current.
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

import power.amp.musicplayer.pi.audioplayer.R;

import app.ui.BaseActivity;
import app.ui.MediaUtils;
import app.ui.SongListAdapter2;

import app.model.Playlist2;
import app.model.PlaylistListener;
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

public class ActivityMultiSelect extends BaseActivity implements PlaylistListener {

    /**
     * Set only when MainService connects. Almost every method dereferences it inside a try block,
     * so calls made before the connection throw and are swallowed without effect.
     */
    MainService mainService;
    /**
     * onResume reads this flag to decide whether to bind the services again or only to reapply
     * intent extras. onDestroy reads it to decide whether to remove the listener and unbind.
     */
    boolean mainServiceBound = false;
    Intent mainServiceIntent;
    /**
     * Connecting to MainService is the point where the screen gets its content. The three calls
     * after the try run even if the binder cast failed, and then each one fails inside its own
     * catch.
     */
    ServiceConnection mainServiceConnection = new ServiceConnection() {

        public void onServiceConnected(ComponentName className,
                                       IBinder service) {
            try {
                MainService.LocalBinder binder = (MainService.LocalBinder) service;
                mainService = binder.getService();
                mainServiceBound = true;
                // Registering as a PlaylistListener is what delivers onShuffleChanged,
                // onRepeatChanged and onLoopChanged to this activity. onDestroy removes the
                // listener again.
                mainService.addListener(ActivityMultiSelect.this);
            } catch (Exception e) {
            }
            updateBarVisibility();
            // loadTracks must run before restoreFromIntentExtras, because it creates trackAdapter
            // and fills tracks, and the restore step notifies that adapter and counts those
            // tracks.
            loadTracks();
            restoreFromIntentExtras();
        }

        public void onServiceDisconnected(ComponentName arg0) {
            mainServiceBound = false;
        }
    };

    PreferencesService preferencesService;
    boolean prefsServiceBound = false;
    Intent prefsServiceIntent;
    /**
     * MainService is started and bound only from inside this callback. The track list therefore
     * cannot appear until the preferences service has connected first.
     */
    ServiceConnection prefsServiceConnection = new ServiceConnection() {

        public void onServiceConnected(ComponentName className,
                                       IBinder service) {
            try {
                PreferencesService.LocalBinder binder = (PreferencesService.LocalBinder) service;
                preferencesService = binder.getService();
                prefsServiceBound = true;
            } catch (Exception e) {
            }
            try {
                mainServiceIntent = new Intent(getApplicationContext(), MainService.class);
                // The service is started as well as bound. A started service is not torn down when
                // onDestroy unbinds it, so playback can outlive this screen.
                startForegroundService(mainServiceIntent);
                bindService(mainServiceIntent, mainServiceConnection, Context.BIND_AUTO_CREATE);
            } catch (Exception e) {
            }
        }

        public void onServiceDisconnected(ComponentName arg0) {
            prefsServiceBound = false;
        }
    };

    boolean ready = false;
    /**
     * Holds the last playback state the refresh task read from the service. playPauseButtonClicked
     * chooses between pause and resume from this value, so it can trail the service by up to one
     * 200 ms tick.
     */
    boolean isPlaying = false;
    Handler handler;
    TimerTask refreshTask;
    Timer timer;
    /**
     * Starts at -2 so that the first refresh tick fills the song name, artist and album art,
     * unless the service reports that same id.
     */
    long currentTrackId = -2;

    /**
     * Each setting below has an applied twin. The setting holds what the preferences say now, and
     * the applied copy holds what this instance was built with. loadPreferences compares the two
     * and recreates the activity when they differ.
     */
    int themeSetting = 0;
    int appliedTheme = 0;
    /**
     * Set in onCreate from MediaUtils.applyAutoTheme and used as an index into
     * backgroundDrawables. Only the values 0 to 2 pick a background. Any other value throws inside
     * applyWindowTheme and is swallowed, so the window background is left as it was.
     */
    int themeIndex = 0;
    int themeColorLight = 0;
    int appliedThemeColorLight = 0;
    int themeColorDark = 0;
    int appliedThemeColorDark = 0;
    float appliedDayStartTime;
    float appliedDayEndTime;
    int[] backgroundDrawables = {R.drawable.z_bk_1, R.drawable.z_bk_2, R.drawable.z_bk_3};
    SharedPreferences prefs;

    /**
     * A sorted copy of the service's track list. Positions in this list match the rows on screen,
     * and firstSelectedIndex, lastSelectedIndex and selectInterval all work on these positions.
     */
    ArrayList<Song> tracks;
    Parcelable listViewState;
    /**
     * One adapter serves both the list and the grid. The pager shows whichever view matches the
     * service's list type.
     */
    SongListAdapter2 trackAdapter;
    ListView listView;
    Parcelable gridViewState;
    GridView gridView;
    TextView headerText, selectCountText;
    ImageView albumArtImage, playPauseImage;
    TextView songNameText, artistNameText;
    String languageSetting, appliedLanguage;
    int appFont, appliedAppFont;
    int textSize, appliedTextSize;
    boolean amoledSetting, appliedAmoled;
    float dayStartTime, dayEndTime;

    /**
     * Track ids in no fixed order. After songClicked calls syncSelectedIds, and after select all,
     * inverse or range, the order follows tracks. restoreFromIntentExtras appends its id at the
     * end. The play and queue actions send the ids in this order.
     */
    ArrayList<Long> selectedIds;
    AlertDialog menuDialog;
    AlertDialog playlistDialog;
    /**
     * Holds only the ids sent in the last delete request, so that onActivityResult removes exactly
     * those tracks from the service once the user confirms.
     */
    ArrayList pendingDeleteIds;

    /**
     * Holds a single page, either listView or gridView, supplied by TracksPagerAdapter.
     */
    ViewPager viewPager;
    TracksPagerAdapter pagerAdapter;

    LinearLayout rootLayout, headerBar, bottomBar;
    LayoutInflater layoutInflater;

    private void deleteSelectedFiles() {
        // The selection is copied before the request goes out, because the result arrives later in
        // onActivityResult and the selection can change in between. The copy holds only the ids
        // that get a URI below.
        pendingDeleteIds = new ArrayList();
        ArrayList<Uri> list = new ArrayList<Uri>();
        for (int i = 0; i < selectedIds.size(); i++) {
            // Only positive ids become content URIs, and every other id counts as a file that
            // cannot be deleted. For example, five selected ids with one of them -1 give four URIs
            // and a toast formatted with 1.
            if ((long) selectedIds.get(i) > 0) {
                list.add(ContentUris.withAppendedId(
                        android.provider.MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                        (long) selectedIds.get(i)));
                pendingDeleteIds.add(selectedIds.get(i));
            }
        }
        if (list.size() < selectedIds.size()) {
            mainService.showToastMessage(String.format(Locale.getDefault(),
                    getString(
                            R.string.no_write_permission_for_this_many_files),
                    selectedIds.size() - list.size()));
        }
        if (list.size() > 0) {
            // The subList spans the whole list, from 0 to size, so the request covers every URI
            // built above.
            List<Uri> uriList = list.subList(0, list.size());
            // MediaStore.createDeleteRequest does not delete anything itself. It returns a
            // PendingIntent for a system confirmation dialog, and the outcome comes back to
            // onActivityResult.
            PendingIntent deleteRequest = MediaStore
                    .createDeleteRequest(getContentResolver(), uriList);
            try {
                // Request code 1236 must match the check in onActivityResult. Otherwise the
                // confirmed deletion is never applied to the service's track list.
                startIntentSenderForResult(deleteRequest.getIntentSender(),
                        1236, null, 0, 0, 0);
            } catch (Exception e) {
            }
        }
    }

    /**
     * Called from the playlist popup with the item id of the chosen menu entry. On success it
     * leaves the screen. On failure nothing is added and the screen stays open.
     */
    public void addSelectedToPlaylistAt(int pos) {
        try {
            // pos is an index into getSortedPlaylists(). An index out of range throws and is caught,
            // and the screen stays open.
            String playlistName = ((Playlist2) mainService.getSortedPlaylists().get(pos)).getName();
            mainService.addSongsToPlaylist(playlistName, selectedIds);
            returnToAllTracks();
        } catch (Exception e) {
        }
    }

    /**
     * Called from the playlist dialog with the name kept in the tapped row's tag. Looking the
     * playlist up by name means it does not depend on the order of getSortedPlaylists().
     */
    public void addSelectedToPlaylist(String playlistName) {
        try {
            mainService.addSongsToPlaylist(playlistName, selectedIds);
            returnToAllTracks();
        } catch (Exception e) {
        }
    }

    /**
     * The extended header bar setting shows the extended header and its divider and hides the bottom margin. The
     * extended bottom bar flag controls the extended bottom bar and its divider. Floating buttons appear
     * only with the extended header bar off and when they are enabled for lists.
     */
    public void updateBarVisibility() {
        // Runs when MainService connects and again from onLoopChanged. The calls share one try
        // block, so the first one that throws, for example while mainService is still null, leaves
        // the remaining views as the layout declared them.
        try {
            findViewById(R.id.extended_header_bar).setVisibility(
                    mainService.isShowExtendedHeaderBar() ? View.VISIBLE : View.GONE);
            findViewById(R.id.header_2_divider).setVisibility(
                    mainService.isShowExtendedHeaderBar() ? View.VISIBLE : View.GONE);
            findViewById(R.id.header_margin_bottom).setVisibility(
                    mainService.isShowExtendedHeaderBar() ? View.GONE : View.VISIBLE);
            findViewById(R.id.extended_bottom_bar).setVisibility(
                    mainService.isShowExtendedBottomBar() ? View.VISIBLE : View.GONE);
            findViewById(R.id.floating_buttons_container).setVisibility(
                    !mainService.isShowExtendedHeaderBar() && mainService.isShowFloatingButtonsInLists() ?
                            View.VISIBLE : View.GONE);
            findViewById(R.id.bottom_1_divider).setVisibility(
                    mainService.isShowExtendedBottomBar() ? View.VISIBLE : View.GONE);
        } catch (Exception e) {
        }
    }

    /**
     * Runs on every onResume. It rereads the same keys, with the same defaults, that onCreate
     * reads. It reapplies the window colours, then compares nine settings with their applied
     * copies. If the theme was changed from 0 to 1 on another screen, appliedTheme 0 differs from
     * 1, so the copies are updated and recreate() rebuilds the activity with the new theme.
     */
    public void loadPreferences() {
        try {
            themeSetting = prefs.getInt("theme", 0);
            themeColorLight = prefs.getInt("theme_color_light", 0);
            themeColorDark = prefs.getInt("theme_color_dark", 0);
            languageSetting = prefs.getString("language", "system");
            appFont = prefs.getInt("app_font", 0);
            textSize = prefs.getInt("app_text_size", 100);
            dayStartTime = prefs.getFloat("day_start_time", 8);
            dayEndTime = prefs.getFloat("day_end_time", 20);
            amoledSetting = prefs.getBoolean("use_amoled_in_day_night_mode", false);
            // themeIndex is not recomputed here, so until a recreate the background comes from the
            // index chosen in onCreate.
            applyWindowTheme(this);
            if (appliedTheme != themeSetting
                    || appliedThemeColorLight != themeColorLight
                    || appliedAppFont != appFont
                    || !appliedLanguage.equals(languageSetting)
                    || appliedThemeColorDark != themeColorDark
                    || appliedDayStartTime != dayStartTime
                    || appliedTextSize != textSize
                    || appliedDayEndTime != dayEndTime
                    || appliedAmoled != amoledSetting) {
                appliedTheme = themeSetting;
                appliedThemeColorLight = themeColorLight;
                appliedThemeColorDark = themeColorDark;
                appliedDayStartTime = dayStartTime;
                appliedDayEndTime = dayEndTime;
                appliedAmoled = amoledSetting;
                appliedAppFont = appFont;
                appliedLanguage = languageSetting;
                appliedTextSize = textSize;
                recreate();
            }
        } catch (Exception e) {
        }
    }

    /**
     * The name is trimmed before the check, so "  Mix " becomes "Mix", and a name of only spaces
     * is treated as empty and produces a toast instead of a playlist. The dialog is cancelled in
     * both cases. Only a successful create leaves the screen.
     */
    public void showCreatePlaylistDialog() {
        try {
            LinearLayout createPlaylistLayout = (LinearLayout) LayoutInflater.from(ActivityMultiSelect.this)
                    .inflate(R.layout.layout_dialog_create_playlist, null);
            final EditText editText = (EditText) createPlaylistLayout.findViewById(R.id.edit_text);
            AlertDialog.Builder builder = new AlertDialog.Builder(ActivityMultiSelect.this);
            builder.setView(createPlaylistLayout);
            builder.setPositiveButton(getResources()
                    .getString(R.string.ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    String playListName = editText.getText().toString().trim();
                    if (!playListName.isEmpty()) {
                        mainService.createPlaylistWithSongs(selectedIds, playListName);
                        returnToAllTracks();
                    } else {
                        try {
                            mainService.showToast(getApplicationContext(), getString(R.string.empty_name), Toast.LENGTH_SHORT);
                        } catch (Exception e) {
                        }
                    }
                    dialog.cancel();
                }
            });
            builder.setNegativeButton(getResources()
                    .getString(R.string.cancel), new DialogInterface.OnClickListener() {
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
     * Captures the scroll position of whichever view is showing. The grid is used when the list
     * type is 4, otherwise the list. It passes the first visible position, that row's top offset
     * and the view's saved state as tmp1, tmp2 and tmp5, the same keys restoreFromIntentExtras
     * reads. With no rows, getChildAt(0) returns null and the capture throws, so ActivityAllTracks
     * is not started. The finish() call sits outside the try, so this screen closes either way.
     */
    public void returnToAllTracks() {
        try {
            int firstItem = 0;
            int firstItem2 = 0;
            Parcelable list1State = null;
            if (mainService.getSongsListType() == 4) {
                firstItem = gridView.getFirstVisiblePosition();
                firstItem2 = gridView.getChildAt(0).getTop();
                list1State = gridView.onSaveInstanceState();
            } else {
                firstItem = listView.getFirstVisiblePosition();
                firstItem2 = listView.getChildAt(0).getTop();
                list1State = listView.onSaveInstanceState();
            }
            Intent intent = new Intent(getApplicationContext(), ActivityAllTracks.class);
            try {
                intent.putExtra("tmp1", firstItem);
                intent.putExtra("tmp2", firstItem2);
                intent.putExtra("tmp5", list1State);
                intent.putExtra("intent_extra", "multiselect");
                // REORDER_TO_FRONT brings an existing ActivityAllTracks instance forward, if one
                // is in the task, instead of stacking a new one.
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            } catch (Exception e) {
            }
            startActivity(intent);
        } catch (Exception e) {
        }
        finish();
    }

    /**
     * Scans tracks in display order and returns the position of the first selected row, or -1 when
     * nothing is selected. Each step calls isSelected, a linear search of selectedIds, so the cost
     * grows with tracks times selection.
     */
    public int firstSelectedIndex() {
        for (int i = 0; i < tracks.size(); i++) {
            if (isSelected(((Song) tracks.get(i)).getId())) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Copies the selection into a long array in selectedIds order and appends it to the end of the
     * queue. An empty selection shows a toast and keeps the screen open. v is not read, and the
     * menu handlers pass null.
     */
    public void addSelectedItemsToQueue(View v) {
        try {
            if (selectedIds.size() > 0) {
                long[] ids = new long[selectedIds.size()];
                for (int i = 0; i < selectedIds.size(); i++) {
                    ids[i] = (long) selectedIds.get(i);
                }
                mainService.enqueueAllLast(ids);
                returnToAllTracks();
            } else
                mainService.showToast(getApplicationContext(), getResources()
                        .getString(R.string.no_track_selected), Toast.LENGTH_SHORT);
        } catch (Exception e) {
        }
    }

    /**
     * Mirror of firstSelectedIndex that scans from the end, so it returns the position of the last
     * selected row, or -1 when nothing is selected.
     */
    public int lastSelectedIndex() {
        for (int i = tracks.size() - 1; i >= 0; i--) {
            if (isSelected(((Song) tracks.get(i)).getId())) {
                return i;
            }
        }
        return -1;
    }

    public void backButtonClicked(View v) {
        returnToAllTracks();
    }

    public void bottomClicked(View v) {
        openPlayer();
    }

    /**
     * The long argument is boxed to a Long, and ArrayList.contains compares with equals, so the
     * match is by value and not by object identity.
     */
    public boolean isSelected(long id) {
        return selectedIds.contains(id);
    }

    /**
     * Only a non-empty selection reaches deleteSelectedFiles. An empty one shows the "no track
     * selected" toast.
     */
    public void checkAndDeleteSelectedItems(View v) {
        try {
            if (selectedIds.size() != 0) {
                deleteSelectedFiles();
            } // end of condition
            else {
                try {
                    mainService.showToast(getApplicationContext(),
                            getResources().getString(R.string.no_track_selected),
                            Toast.LENGTH_SHORT);
                } catch (Exception e) {
                }
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void onShuffleChanged(boolean isOn) {
        // Closes the screen directly instead of through returnToAllTracks, so no scroll position
        // is handed back.
        finish();
    }

    /**
     * Compares with currentTrackId, which changes only when the refresh task sees the service
     * report a different track.
     */
    public boolean isCurrentTrack(long id) {
        return id == currentTrackId;
    }

    /**
     * Clears the selection, redraws every row and resets the counter to "0 / N", where N is the
     * number of tracks.
     */
    public void deSelectAllItems(View v) {
        try {
            selectedIds.clear();
            trackAdapter.notifyDataSetChanged();
            selectCountText.setText(String.format(Locale.getDefault(), "%d / %d",
                    selectedIds.size(), tracks.size()));
        } catch (Exception e) {
        }
    }

    /**
     * Rebuilds selectedIds in display order and keeps only ids present in tracks. For example, a
     * selection of [42, 7] where track 7 is listed before track 42 becomes [7, 42], and an id 99
     * that is not in tracks is dropped. A track listed once appears once, even if its id was in
     * the selection twice.
     */
    public void syncSelectedIds() {
        try {
            ArrayList<Long> newList = new ArrayList<Long>();
            for (int i = 0; i < tracks.size(); i++) {
                if (isSelected(tracks.get(i).getId())) {
                    newList.add(tracks.get(i).getId());
                }
            } // end of loop
            selectedIds.clear();
            selectedIds.addAll(newList);
        } catch (Exception e) {
        }
    }

    /**
     * Saves the list and grid scroll states before the adapters are replaced and restores them at
     * the end, so reloading keeps the position. A fresh one-page pager adapter is set each time.
     * selectedIds is not touched, so the selection survives a reload.
     */
    public void loadTracks() {
        try {
            listViewState = listView.onSaveInstanceState();
            gridViewState = gridView.onSaveInstanceState();
        } catch (Exception e) {
        }
        pagerAdapter = new TracksPagerAdapter(1,
                new String[]{getString(R.string.tracks)});
        viewPager.setAdapter(pagerAdapter);
        try {
            tracks = new ArrayList<Song>();
            // The tracks are copied into a new list, so the sorts below reorder only this screen's
            // copy and not the list held by the service.
            tracks.addAll(mainService.getTracks());
            // Every key starts from this ascending title sort, and Collections.sort is stable. A
            // second sort therefore keeps title order among ties. Under "artist", two tracks by
            // the same artist titled "Zed" and "Alpha" list Alpha first. A key that matches no
            // branch leaves the list in title order.
            Collections.sort(tracks, new Comparator<Song>() {
                @Override
                public int compare(Song object1, Song object2) {
                    return (object1.getTitle().toUpperCase().compareTo(object2.getTitle()
                            .toUpperCase()));
                }
            });
            // If getSortSongKey() returns null, equals throws into the outer catch. tracks is
            // already filled and title-sorted by then, and the adapter below is still built.
            String sortKey = mainService.getSortSongKey();
            // Name Inverse
            if (sortKey.equals("name_inverse")) {
                Collections.sort(tracks, new Comparator<Song>() {
                    @Override
                    public int compare(Song object1, Song object2) {
                        return (object2.getTitle().toUpperCase().compareTo(object1.getTitle()
                                .toUpperCase()));
                    }
                });
            } else
                // Artist
                if (sortKey.equals("artist")) {
                    Collections.sort(tracks, new Comparator<Song>() {
                        @Override
                        public int compare(Song object1, Song object2) {
                            return (object1.getArtistNames().toUpperCase()
                                    .compareTo(object2.getArtistNames().toUpperCase()));
                        }
                    });
                } else
                    // Artist Inverse
                    if (sortKey.equals("artist_inverse")) {
                        Collections.sort(tracks, new Comparator<Song>() {
                            @Override
                            public int compare(Song object1, Song object2) {
                                return (object2.getArtistNames().toUpperCase()
                                        .compareTo(object1.getArtistNames().toUpperCase()));
                            }
                        });
                    } else
                        // Album Artist
                        if (sortKey.equals("album_artist")) {
                            Collections.sort(tracks, new Comparator<Song>() {
                                @Override
                                public int compare(Song object1, Song object2) {
                                    return (object1.getAlbumArtist().toUpperCase()
                                            .compareTo(object2.getAlbumArtist().toUpperCase()));
                                }
                            });
                        } else
                            // Album Artist Inverse
                            if (sortKey.equals("album_artist_inverse")) {
                                Collections.sort(tracks, new Comparator<Song>() {
                                    @Override
                                    public int compare(Song object1, Song object2) {
                                        return (object2.getAlbumArtist().toUpperCase()
                                                .compareTo(object1.getAlbumArtist().toUpperCase()));
                                    }
                                });
                            } else
                                // Composer
                                if (sortKey.equals("composer")) {
                                    Collections.sort(tracks, new Comparator<Song>() {
                                        @Override
                                        public int compare(Song object1, Song object2) {
                                            // The composer keys compare getComposer(), while the
                                            // artist keys compare getArtistNames().
                                            return (object1.getComposer().toUpperCase()
                                                    .compareTo(object2.getComposer().toUpperCase()));
                                        }
                                    });
                                } else
                                    // Composer Inverse
                                    if (sortKey.equals("composer_inverse")) {
                                        Collections.sort(tracks, new Comparator<Song>() {
                                            @Override
                                            public int compare(Song object1, Song object2) {
                                                return (object2.getComposer().toUpperCase()
                                                        .compareTo(object1.getComposer().toUpperCase()));
                                            }
                                        });
                                    } else
                                        // Album
                                        if (sortKey.equals("album")) {
                                            Collections.sort(tracks, new Comparator<Song>() {
                                                @Override
                                                public int compare(Song object1, Song object2) {
                                                    return (object1.getAlbum().toUpperCase()
                                                            .compareTo(object2.getAlbum().toUpperCase()));
                                                }
                                            });
                                        } else
                                            // Album Inverse
                                            if (sortKey.equals("album_inverse")) {
                                                Collections.sort(tracks, new Comparator<Song>() {
                                                    @Override
                                                    public int compare(Song object1, Song object2) {
                                                        return (object2.getAlbum().toUpperCase()
                                                                .compareTo(object1.getAlbum().toUpperCase()));
                                                    }
                                                });
                                            } else
                                                // Genre
                                                if (sortKey.equals("genre")) {
                                                    Collections.sort(tracks, new Comparator<Song>() {
                                                        @Override
                                                        public int compare(Song object1, Song object2) {
                                                            return (object1.getGenre().toUpperCase()
                                                                    .compareTo(object2.getGenre().toUpperCase()));
                                                        }
                                                    });
                                                } else
                                                    // Genre Inverse
                                                    if (sortKey.equals("genre_inverse")) {
                                                        Collections.sort(tracks, new Comparator<Song>() {
                                                            @Override
                                                            public int compare(Song object1, Song object2) {
                                                                return (object2.getGenre().toUpperCase()
                                                                        .compareTo(object1.getGenre().toUpperCase()));
                                                            }
                                                        });
                                                    } else
                                                        // Date
                                                        if (sortKey.equals("date")) {
                                                            Collections.sort(tracks, new Comparator<Song>() {
                                                                @Override
                                                                public int compare(Song object1, Song object2) {
                                                                    // Sorts by getDateAdded ascending. The long
                                                                    // difference is narrowed to int to serve as the
                                                                    // comparator result.
                                                                    return (int) (object1.getDateAdded() - object2
                                                                            .getDateAdded());
                                                                }
                                                            });
                                                        } else
                                                            // Date Inverse
                                                            if (sortKey.equals("date_inverse")) {
                                                                Collections.sort(tracks, new Comparator<Song>() {
                                                                    @Override
                                                                    public int compare(Song object1, Song object2) {
                                                                        return (int) (object2.getDateAdded() - object1
                                                                                .getDateAdded());
                                                                    }
                                                                });
                                                            } else
                                                                // Number
                                                                if (sortKey.equals("track_number")) {
                                                                    Collections.sort(tracks, new Comparator<Song>() {
                                                                        @Override
                                                                        public int compare(Song object1, Song object2) {
                                                                            // Track numbers and years are ints, so these
                                                                            // branches return the plain difference, which is
                                                                            // negative when the first track comes earlier.
                                                                            return object1.getTrackNumber() - object2
                                                                                    .getTrackNumber();
                                                                        }
                                                                    });
                                                                } else
                                                                    // Number Inverse
                                                                    if (sortKey.equals("track_number_inverse")) {
                                                                        Collections.sort(tracks, new Comparator<Song>() {
                                                                            @Override
                                                                            public int compare(Song object1,
                                                                                               Song object2) {
                                                                                return object2.getTrackNumber() - object1
                                                                                        .getTrackNumber();
                                                                            }
                                                                        });
                                                                    } else
                                                                        // Year
                                                                        if (sortKey.equals("year")) {
                                                                            Collections.sort(tracks, new Comparator<Song>() {
                                                                                @Override
                                                                                public int compare(Song object1,
                                                                                                   Song object2) {
                                                                                    return object1.getYear() - object2
                                                                                            .getYear();
                                                                                }
                                                                            });
                                                                        } else
                                                                            // Year Inverse
                                                                            if (sortKey.equals("year_inverse")) {
                                                                                Collections.sort(tracks, new Comparator<Song>() {
                                                                                    @Override
                                                                                    public int compare(Song object1,
                                                                                                       Song object2) {
                                                                                        return object2.getYear() - object1
                                                                                                .getYear();
                                                                                    }
                                                                                });
                                                                            } else
                                                                                // Duration
                                                                                if (sortKey.equals("duration")) {
                                                                                    Collections.sort(tracks, new Comparator<Song>() {
                                                                                        @Override
                                                                                        public int compare(Song object1,
                                                                                                           Song object2) {
                                                                                            return (int) (object1.getDuration() - object2
                                                                                                    .getDuration());
                                                                                        }
                                                                                    });
                                                                                } else
                                                                                    // Duration Inverse
                                                                                    if (sortKey.equals("duration_inverse")) {
                                                                                        Collections.sort(tracks, new Comparator<Song>() {
                                                                                            @Override
                                                                                            public int compare(Song object1,
                                                                                                               Song object2) {
                                                                                                return (int) (object2.getDuration() - object1
                                                                                                        .getDuration());
                                                                                            }
                                                                                        });
                                                                                    } else
                                                                                        // File name
                                                                                        if (sortKey.equals("file_name")) {
                                                                                            Collections.sort(tracks, new Comparator<Song>() {
                                                                                                @Override
                                                                                                public int compare(Song object1,
                                                                                                                   Song object2) {
                                                                                                    return (object1.getFileName()
                                                                                                            .toUpperCase().compareTo(object2.getFileName()
                                                                                                                    .toUpperCase()));
                                                                                                }
                                                                                            });
                                                                                        } else
                                                                                            // File name Inverse
                                                                                            if (sortKey.equals("file_name_inverse")) {
                                                                                                Collections.sort(tracks, new Comparator<Song>() {
                                                                                                    @Override
                                                                                                    public int compare(Song object1,
                                                                                                                       Song object2) {
                                                                                                        return (object2.getFileName()
                                                                                                                .toUpperCase().compareTo(object1.getFileName()
                                                                                                                        .toUpperCase()));
                                                                                                    }
                                                                                                });
                                                                                            }
        } catch (Exception e) {
        }
        try {
            // The list type decides how the adapter draws its rows. The same adapter instance goes
            // to both views, so a single notifyDataSetChanged redraws whichever view is showing.
            trackAdapter = new SongListAdapter2(this, tracks, mainService.getSongsListType(),
                    preferencesService.getSongsDisplaySettings(), mainService.isReadEmbeddedAlbumArts(),
                    mainService.isJAudioTagger(), mainService.isReadAlbumArtsFromFilePaths(),
                    mainService.isHighlightPlayingTrackInLists(), mainService.isLoadAlbumArtsInLists(),
                    mainService.isExtraSpacingInListMenu(), false);
            listView.setAdapter(trackAdapter);
            gridView.setAdapter(trackAdapter);
        } catch (Exception e) {
        }
        try {
            // Restoring after setAdapter matters, because a state applied before the adapter
            // existed would be replaced when the new adapter is set.
            listView.onRestoreInstanceState(listViewState);
            gridView.onRestoreInstanceState(gridViewState);
        } catch (Exception e) {
        }
    }

    /**
     * Applies what another screen passed in: a scroll position in tmp1 and tmp2 (tmp5 is read as
     * well), and a track id to preselect in tmp3.
     */
    public void restoreFromIntentExtras() {
        try {
            int extraPos1 = getIntent().getIntExtra("tmp1", -1);
            int extraPos2 = getIntent().getIntExtra("tmp2", -1);
            Parcelable extraPos5 = getIntent().getParcelableExtra("tmp5");
            long addedItemId = getIntent().getLongExtra("tmp3", -1);
            // The extras are removed after being read, so a later onResume, which calls this
            // method again while bound, does not scroll back or reselect. New values arrive only
            // through a new intent set in onNewIntent.
            getIntent().removeExtra("tmp1");
            getIntent().removeExtra("tmp2");
            getIntent().removeExtra("tmp3");
            getIntent().removeExtra("tmp5");
            getIntent().removeExtra("intent_extra");
            // The position must be present; the offset may take any value. The grid restores only
            // the first visible position, while the list also restores the pixel offset of that
            // row.
            if (extraPos1 != -1) {
                if (mainService.getSongsListType() == 4)
                    gridView.setSelection(extraPos1);
                else
                    listView.setSelectionFromTop(extraPos1, extraPos2);

            } //end of condition
            // tmp3 carries one track id to preselect on entry. An id already in selectedIds is not
            // added again.
            if (addedItemId != -1 && !isSelected(addedItemId)) {
                selectedIds.add(addedItemId);
                trackAdapter.notifyDataSetChanged();
                selectCountText.setText(String.format(Locale.getDefault(), "%d / %d",
                        selectedIds.size(), tracks.size()));
            }
        } catch (Exception e) {
        }
    }

    /**
     * Draws the system bar backgrounds in fixed colours and sets the window background chosen by
     * themeIndex. It receives the activity as a parameter but is called with this.
     */
    public void applyWindowTheme(Activity activity) {
        try {
            Window window = activity.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(activity.getResources().getColor(R.color.topStatusBarColorMax)); //top bar color
            window.setNavigationBarColor(activity.getResources().getColor(R.color.bottomNavColorMax)); //bottom navigation bar color
            window.setBackgroundDrawableResource(backgroundDrawables[themeIndex]);
        } catch (Exception e) {
        }
    }

    @Override
    public void onRepeatChanged(boolean isOn) {
        // The repeat callback rebuilds the track list and adapter. The selection is kept because
        // loadTracks leaves selectedIds alone.
        loadTracks();
    }

    /**
     * Opens the player screen, or brings an existing one forward through REORDER_TO_FRONT. This
     * screen stays open underneath.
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
    public void onLoopChanged(boolean isOn) {
        // The loop callback only reapplies bar visibility, which reads the service's header,
        // bottom bar and floating button settings.
        updateBarVisibility();
    }

    /**
     * Builds a dialog of ten action rows. Each row runs its action with a null view and then
     * cancels menuDialog. menuDialog is assigned when the dialog is shown, and the row handlers
     * read the field only when tapped, so it is set by then.
     */
    public void menuButtonClicked(final View v) {
        try {
            LinearLayout menuListField = (LinearLayout) LayoutInflater.from(ActivityMultiSelect.this)
                    .inflate(R.layout.layout_dialog_menu_multi_select_tracks, null);
            LinearLayout playLayout = (LinearLayout) menuListField.findViewById(R.id.play);
            LinearLayout playNextLayout = (LinearLayout) menuListField.findViewById(R.id.enqueue_next);
            LinearLayout addToQueueLayout = (LinearLayout) menuListField.findViewById(R.id.enqueue_last);
            LinearLayout addToPlaylistLayout = (LinearLayout) menuListField.findViewById(R.id.add_to_playlist);
            LinearLayout shareLayout = (LinearLayout) menuListField.findViewById(R.id.share);
            LinearLayout deleteLayout = (LinearLayout) menuListField.findViewById(R.id.delete);
            LinearLayout selectAllLayout = (LinearLayout) menuListField.findViewById(R.id.select_all);
            LinearLayout deSelectAllLayout = (LinearLayout) menuListField.findViewById(R.id.deselect_all);
            LinearLayout selectIntervalLayout = (LinearLayout) menuListField.findViewById(R.id.select_range);
            LinearLayout selectInverseLayout = (LinearLayout) menuListField.findViewById(R.id.select_inverse);

            playLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    playSelectedItems(null);
                    menuDialog.cancel();
                }
            });
            playNextLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    playSelectedItemsNext(null);
                    menuDialog.cancel();
                }
            });
            addToQueueLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    addSelectedItemsToQueue(null);
                    menuDialog.cancel();
                }
            });
            addToPlaylistLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Receives the outer menu button view, not the tapped row.
                    // openPlaylistChooserSelectedItems does not read its argument.
                    openPlaylistChooserSelectedItems(v);
                    menuDialog.cancel();
                }
            });
            shareLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    shareSelectedItems(null);
                    menuDialog.cancel();
                }
            });
            deleteLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    checkAndDeleteSelectedItems(null);
                    menuDialog.cancel();
                }
            });

            selectAllLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectAllItems(null);
                    menuDialog.cancel();
                }
            });

            deSelectAllLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    deSelectAllItems(null);
                    menuDialog.cancel();
                }
            });

            selectIntervalLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectInterval(null);
                    menuDialog.cancel();
                }
            });

            selectInverseLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectInverse(null);
                    menuDialog.cancel();
                }
            });

            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(ActivityMultiSelect.this);
            dialogBuilder.setView(menuListField);
            menuDialog = dialogBuilder.show();
        } catch (Exception e) {
        }
    }

    /**
     * The same actions as menuButtonClicked, offered as a popup menu anchored to v. The listener
     * is attached after show(), which still works because a selection can only happen later.
     * Returning true marks every click as handled.
     */
    public void menuButtonPopupClicked(final View v) {
        try {
            PopupMenu popup = new PopupMenu(ActivityMultiSelect.this, v);
            MenuInflater inflater = getMenuInflater();
            inflater.inflate(R.menu.menu_multi_select_tracks, popup.getMenu());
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
                            openPlaylistChooserSelectedItems(v);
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

    public void openSongMenu(View v) {

    }


    /**
     * Toggles between pause and resume using isPlaying, the cached playback state kept by the
     * refresh task.
     */
    public void playPauseButtonClicked(View v) {
        try {
            if (isPlaying)
                mainService.pauseOrStopPlayback();
            else
                mainService.resumePlayback();
        } catch (Exception e) {
        }
    }

    /**
     * Starts the first id in selectedIds at once, then makes the whole selection the playing
     * source, in selection order, under the "tracks" title. The toast is shown after
     * returnToAllTracks has called finish(); the activity still exists during this call, so
     * getResources() works. An empty selection shows the "no track selected" toast.
     */
    public void playSelectedItems(View v) {
        try {
            if (selectedIds.size() > 0) {
                long[] ids = new long[selectedIds.size()];
                for (int i = 0; i < selectedIds.size(); i++) {
                    ids[i] = (long) selectedIds.get(i);
                }
                mainService.playTrackNow(ids[0]);
                mainService.setPlaylistSource(ids, "", getString(R.string.tracks),
                        false, true);
                returnToAllTracks();
                mainService.showToast(getApplicationContext(), getResources()
                        .getString(R.string.playing_selected_tracks), Toast.LENGTH_SHORT);
            } else
                mainService.showToast(getApplicationContext(), getResources()
                        .getString(R.string.no_track_selected), Toast.LENGTH_SHORT);
        } catch (Exception e) {
        }
    }

    /**
     * Inserts the selection into the queue right after the current track and leaves the screen.
     * With nothing selected, it only shows a toast.
     */
    public void playSelectedItemsNext(View v) {
        try {
            if (selectedIds.size() > 0) {
                long[] ids = new long[selectedIds.size()];
                for (int i = 0; i < selectedIds.size(); i++) {
                    ids[i] = (long) selectedIds.get(i);
                }
                mainService.addAllToQueueNext(ids);
                returnToAllTracks();
            } else
                mainService.showToast(getApplicationContext(), getResources()
                        .getString(R.string.no_track_selected), Toast.LENGTH_SHORT);
        } catch (Exception e) {
        }
    }

    /**
     * Playback controls in the bottom bar pass straight to the service. The refresh task then
     * updates the views on its next tick.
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
     * Opens the playing queue with REORDER_TO_FRONT and keeps the multi-select screen open.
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

    /**
     * Replaces the selection with every track id in display order, so the counter reads "N / N".
     */
    public void selectAllItems(View v) {
        try {
            selectedIds.clear();
            for (int i = 0; i < tracks.size(); i++) {
                selectedIds.add(tracks.get(i).getId());
            }
            trackAdapter.notifyDataSetChanged();
            selectCountText.setText(String.format(Locale.getDefault(), "%d / %d",
                    selectedIds.size(), tracks.size()));
        } catch (Exception e) {
        }
    }

    /**
     * Fills the gap between the first and last selected rows. With rows 2 and 5 selected,
     * positions 2 to 5 give four ids. A selection with fewer than two ids returns without any
     * change, and the old selection is replaced by the range in display order.
     */
    public void selectInterval(View v) {
        try {
            if (selectedIds.size() < 2)
                return;
            int startIndex = firstSelectedIndex();
            int finalIndex = lastSelectedIndex();
            ArrayList<Long> newList = new ArrayList<Long>();
            for (int i = startIndex; i <= finalIndex; i++) {
                newList.add(tracks.get(i).getId());
            } // end of loop
            selectedIds.clear();
            selectedIds.addAll(newList);
            trackAdapter.notifyDataSetChanged();
            selectCountText.setText(String.format(Locale.getDefault(), "%d / %d",
                    selectedIds.size(), tracks.size()));
        } catch (Exception e) {
        }
    }

    /**
     * Selects exactly the rows that were not selected. With 10 tracks and 3 selected, the result
     * holds the other 7, in display order. A selected id with no row in tracks is dropped.
     */
    public void selectInverse(View v) {
        try {
            ArrayList<Long> newList = new ArrayList<Long>();
            for (int i = 0; i < tracks.size(); i++) {
                if (!isSelected(tracks.get(i).getId())) {
                    newList.add(tracks.get(i).getId());
                }
            } // end of loop
            selectedIds.clear();
            selectedIds.addAll(newList);
            trackAdapter.notifyDataSetChanged();
            selectCountText.setText(String.format(Locale.getDefault(), "%d / %d",
                    selectedIds.size(), tracks.size()));
        } catch (Exception e) {
        }
    }

    public void shareSelectedItems(View v) {
        try {
            if (selectedIds.size() > 0) {
                returnToAllTracks();
                ArrayList<Uri> list = new ArrayList<Uri>();
                for (int i = 0; i < selectedIds.size(); i++) {
                    list.add(ContentUris.withAppendedId(android.provider.MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, (long) selectedIds.get(i)));
                } // end of loop
                Intent shareIntent = new Intent(Intent.ACTION_SEND_MULTIPLE);
                shareIntent.setType("audio/*");
                shareIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, list);
                startActivity(Intent.createChooser(shareIntent,
                        getResources().getString(R.string.share_tracks)));
            } else
                mainService.showToast(getApplicationContext(), getResources()
                        .getString(R.string.no_track_selected), Toast.LENGTH_SHORT);
        } catch (Exception e) {
        }
    }

    /**
     * Picks a random start from the selection, since nextInt(n) yields 0 to n-1, so with 4 ids any
     * of the four can start. It sets all selected ids as the source, sets repeat mode 3 on the
     * service and leaves. An empty selection shows a toast.
     */
    public void shuffleButtonClicked(View v) {
        try {
            if (selectedIds.size() > 0) {
                long[] ids = new long[selectedIds.size()];
                for (int i = 0; i < selectedIds.size(); i++) {
                    ids[i] = (long) selectedIds.get(i);
                }
                Random r = new Random();
                long randomID = selectedIds.get(r.nextInt(selectedIds.size()));
                mainService.playTrackNow(randomID);
                mainService.setPlaylistSource(ids, "", getString(R.string.tracks),
                        false, true);
                mainService.setRepeatMode(3);
                returnToAllTracks();
            } else
                mainService.showToast(getApplicationContext(), getResources()
                        .getString(R.string.no_track_selected), Toast.LENGTH_SHORT);
        } catch (Exception e) {
        }
    }

    /**
     * A tap toggles the tapped row's id and restyles that row at once, without redrawing the
     * adapter. A selected row gets a drawable background in the grid (list type 4) and a colour in
     * the list. The counter updates after syncSelectedIds puts the selection back in display
     * order.
     */
    public void songClicked(View v) {
        try {
            if (isSelected(((SongViewHolder) v.getTag()).songId)) {
                // Passing a Long object picks ArrayList.remove(Object), which removes by value. A
                // primitive long would not match remove(int index).
                selectedIds.remove(Long.valueOf(((SongViewHolder) v.getTag()).songId));
                ((LinearLayout) v.findViewById(R.id.selector)).setBackgroundResource(
                        R.color.multiUnselectedColor);
                ((ImageView) v.findViewById(R.id.check_box_img)).setVisibility(View.GONE);
            } else {
                selectedIds.add(((SongViewHolder) v.getTag()).songId);
                ((LinearLayout) v.findViewById(R.id.selector)).setBackgroundResource(
                        mainService.getSongsListType() == 4 ?
                                R.drawable.z_view_bk14 : R.color.multiSelectedColor);
                ((ImageView) v.findViewById(R.id.check_box_img)).setVisibility(View.VISIBLE);
            }
            syncSelectedIds();
            selectCountText.setText(String.format(Locale.getDefault(),
                    "%d / %d", selectedIds.size(), tracks.size()));
            // When isCancelSelectionModeOnZero() is true, removing the last selected item leaves
            // multi-select and returns to the track list. Otherwise the screen stays open with
            // nothing selected.
            if (mainService.isCancelSelectionModeOnZero() && selectedIds.size() == 0) {
                returnToAllTracks();
                return;
            } else
                return;
        } catch (Exception e) {
        }
    }

    @Override
    public void onSortChanged(String s) {
    }

    /**
     * Only a confirmed delete request (code 1236 with RESULT_OK) changes anything. If the user
     * cancels, the selection and the screen stay as they were. pendingDeleteIds is cleared after
     * removal, so a repeated result cannot remove the same ids twice.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1236 && resultCode == Activity.RESULT_OK) {
            try {
                mainService.removeTracks(pendingDeleteIds);
                pendingDeleteIds.clear();
                returnToAllTracks();
                mainService.showToast(getApplicationContext(),
                        getString(R.string.deleted_successfully), Toast.LENGTH_SHORT);
            } catch (Exception e) {
            }
        }
    }

    /**
     * Back goes through returnToAllTracks, so the list screen gets the current scroll position
     * instead of a plain finish.
     */
    @Override
    public void onBackPressed() {
        returnToAllTracks();
    }

    /**
     * Reads the settings and records them as applied before super.onCreate and setContentView. The
     * MediaUtils theme, locale, font and text size calls therefore take effect before the layout
     * inflates.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            prefs = getApplicationContext().getSharedPreferences("my_settings",
                    Context.MODE_PRIVATE);
            languageSetting = prefs.getString("language", "system");
            appFont = prefs.getInt("app_font", 0);
            textSize = prefs.getInt("app_text_size", 100);
            themeSetting = prefs.getInt("theme", 0);
            themeColorLight = prefs.getInt("theme_color_light", 0);
            themeColorDark = prefs.getInt("theme_color_dark", 0);
            dayStartTime = prefs.getFloat("day_start_time", 8);
            dayEndTime = prefs.getFloat("day_end_time", 20);
            amoledSetting = prefs.getBoolean("use_amoled_in_day_night_mode", false);
            appliedLanguage = languageSetting;
            appliedAppFont = appFont;
            appliedTextSize = textSize;
            appliedTheme = themeSetting;
            appliedThemeColorLight = themeColorLight;
            appliedThemeColorDark = themeColorDark;
            appliedDayStartTime = dayStartTime;
            appliedDayEndTime = dayEndTime;
            appliedAmoled = amoledSetting;
            themeIndex = MediaUtils.applyAutoTheme(this, themeSetting, dayStartTime,
                    dayEndTime, themeColorLight, themeColorDark, amoledSetting);
            MediaUtils.setAppLocale(this, languageSetting);
            MediaUtils.applyFontStyle(this, appFont);
            MediaUtils.applyTextSizeStyle(this, textSize);
        } catch (Exception e) {
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_multi_select);
        rootLayout = findViewById(R.id.root);
        headerBar = findViewById(R.id.header);
        bottomBar = findViewById(R.id.bottom);
        headerText = findViewById(R.id.header_txt);
        selectCountText = findViewById(R.id.select_count_txt);
        layoutInflater = LayoutInflater.from(this);
        // The list and grid are inflated with no parent. TracksPagerAdapter attaches one of them
        // to the ViewPager later.
        listView = (ListView) layoutInflater.inflate(R.layout.listview, null);
        gridView = (GridView) layoutInflater.inflate(R.layout.gridview_small, null);
        viewPager = findViewById(R.id.viewpager);
        try {
            // Created here, before either service is bound, so the callbacks that run later find
            // an empty selection rather than null.
            selectedIds = new ArrayList<Long>();
        } catch (Exception e) {
        }
        albumArtImage = (ImageView) findViewById(R.id.album_art);
        songNameText = (TextView) findViewById(R.id.song_name);
        artistNameText = (TextView) findViewById(R.id.artist_name);
        playPauseImage = (ImageView) findViewById(R.id.play_pause);
        // The Timer runs on its own thread, and the Handler, created on the main thread, moves
        // each tick back to the main thread, where views may be updated. The first tick comes
        // after 100 ms, then one every 200 ms.
        timer = new Timer();
        handler = new Handler();
        refreshTask = new TimerTask() {
            @Override
            public void run() {
                handler.post(new Runnable() {
                    public void run() {
                        try {
                            // isPlaying mirrors isPlaybackActive(). The icon is reset only when
                            // that value changes, and playPauseButtonClicked branches on the same
                            // flag.
                            if (isPlaying != mainService.isPlaybackActive()) {
                                isPlaying = mainService.isPlaybackActive();
                                if (isPlaying)
                                    playPauseImage.setImageResource(R.drawable.pause_1);
                                else
                                    playPauseImage.setImageResource(R.drawable.play_1);
                            }
                        }
                        catch (Exception e) {
                        }
                        try {
                            // A track change refreshes the title, artist and album art, and
                            // redraws the adapter so its rows can reflect the new current track.
                            if (currentTrackId != mainService.getCurrentTrackId()) {
                                currentTrackId = mainService.getCurrentTrackId();
                                songNameText.setText(mainService.getCurrentTrackTitle());
                                artistNameText.setText(mainService.getArtistName());
                                albumArtImage.setImageBitmap(mainService.getAlbumArtBitmap(getApplicationContext()));
                                trackAdapter.notifyDataSetChanged();
                            }
                        } catch (Exception e) {
                        }
                    }
                });
            }
        };
        timer.schedule(refreshTask, 100, 200);
    }

    @Override
    public void onDestroy() {
        try {
            // Each service is unbound only while it is bound. The
            // listener is removed while mainService is still reachable, before unbinding.
            if (mainServiceBound) {
                mainService.removeListener(this);
                unbindService(mainServiceConnection);
                mainServiceBound = false;
            }
            if (prefsServiceBound) {
                unbindService(prefsServiceConnection);
                prefsServiceBound = false;
            }
        } catch (Exception e) {
        }
        try {
            // Cancelling the timer stops further refresh ticks, which would otherwise keep posting
            // work that touches this activity's views.
            timer.cancel();
        } catch (Exception e) {
        }
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        try {
            // setIntent makes the new intent the one getIntent() returns. restoreFromIntentExtras,
            // called from onResume, then reads the position and preselection the new intent
            // carries.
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
        // On the first resume this starts the bind chain, and the MainService callback loads the
        // screen. Once MainService is bound, the chain is skipped and restoreFromIntentExtras runs
        // here instead, because the connection callback does not fire again. prefsServiceBound
        // takes bindService's return value even before the callback sets it.
        try {
            if (!mainServiceBound) {
                prefsServiceIntent = new Intent(this, PreferencesService.class);
                startForegroundService(prefsServiceIntent);
                prefsServiceBound = bindService(prefsServiceIntent, prefsServiceConnection, Context.BIND_AUTO_CREATE);
            }
        } catch (Exception e) {
        }
        // Runs on every resume, so settings changed on another screen are picked up.
        // loadPreferences may recreate the activity.
        loadPreferences();
        if (mainServiceBound)
            restoreFromIntentExtras();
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

    /**
     * A pager adapter with a fixed number of pages, built with one page and a "tracks" title. Its
     * page is the activity's own listView or gridView instance, chosen by the list type when the
     * page is instantiated.
     */
    public class TracksPagerAdapter extends PagerAdapter {

        int pageCount;
        String[] titles;

        public TracksPagerAdapter(int count, String[] tabTitles) {
            this.pageCount = count;
            this.titles = tabTitles;
        }

        /**
         * Detaching the view keeps the list or grid free of a parent, so instantiateItem can add
         * the same instance again later.
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            ((ViewPager) container).removeView((View) object);
        }

        @Override
        public int getCount() {
            return pageCount;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The view is added at child index 0 and also returned as the page key.
            // isViewFromObject then matches the page by identity.
            View view = getPageView(position);
            ((ViewPager) container).addView(view, 0);
            return view;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == (View) object;
        }

        /**
         * Position 0 returns the grid for list type 4 and the list otherwise. Any other position
         * returns null, which a page count of 1 never requests.
         */
        public View getPageView(int position) {
            if (position == 0) {
                if (mainService.getSongsListType() == 4)
                    return gridView;
                else
                    return listView;
            }
            return null;
        }
    }

    /**
     * Popup variant of the playlist chooser. It requires a selection, adds one entry per playlist
     * to the menu_add_to_playlist menu, and checks the make_playlist item before treating an item
     * id as a playlist index.
     */
    public void openPlaylistChooserPopupSelectedItems(View v) {
        try {
            if (selectedIds.size() > 0) {
                PopupMenu popup = new PopupMenu(ActivityMultiSelect.this, v);
                MenuInflater inflater = getMenuInflater();
                inflater.inflate(R.menu.menu_add_to_playlist, popup.getMenu());
                try {
                    for (int i = 0; i < mainService.getSortedPlaylists().size(); i++) {
                        // The item id is the index into getSortedPlaylists(), and the order is that
                        // index plus 1. addSelectedToPlaylistAt looks the id up in a fresh
                        // getSortedPlaylists() call, so the entry order must stay the same while the
                        // popup is open.
                        popup.getMenu().add(1, i, i + 1, ((Playlist2) mainService.getSortedPlaylists().get(i)).getName());
                    }
                } catch (Exception e) {
                }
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
                        } catch (Exception e) {
                        }
                        return true;
                    }
                });
            } else {
                mainService.showToast(getApplicationContext(), getResources()
                        .getString(R.string.no_track_selected), Toast.LENGTH_SHORT);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Dialog variant of the playlist chooser. It shows a "new playlist" row, then one text row per
     * playlist, each followed by a divider, the last one included. This variant does not check for
     * an empty selection, and v is not read.
     */
    public void openPlaylistChooserSelectedItems(View v) {
        try {
            LayoutInflater inflater = LayoutInflater.from(ActivityMultiSelect.this);
            LinearLayout menuListField = (LinearLayout) inflater
                    .inflate(R.layout.layout_dialog_menu_playlists_list, null);
            LinearLayout newPlaylistLayout = (LinearLayout) menuListField
                    .findViewById(R.id.new_playlist);
            LinearLayout playlistsLayout = (LinearLayout) menuListField
                    .findViewById(R.id.items_container);
            newPlaylistLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showCreatePlaylistDialog();
                    playlistDialog.cancel();
                }
            });
            for (int i = 0; i < mainService.getSortedPlaylists().size(); i++) {
                // Inflating against menuListField with attachToRoot false gives each row the
                // layout params of that parent without attaching it. The row is then added to the
                // items container.
                TextView playlistItem = (TextView) inflater.inflate(
                        R.layout.layout_playlist_item_text, menuListField, false);
                LinearLayout playlistItemDivider = (LinearLayout) inflater.inflate(
                        R.layout.layout_playlist_item_divider, menuListField, false);
                playlistItem.setText(((Playlist2) mainService.getSortedPlaylists().get(i)).getName());
                // The tag keeps the playlist name so the click handler passes it to
                // addSelectedToPlaylist. The same text is shown on the row.
                playlistItem.setTag(((Playlist2) mainService.getSortedPlaylists().get(i)).getName());
                playlistItem.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        addSelectedToPlaylist((String) v.getTag());
                        playlistDialog.cancel();
                    }
                });
                playlistsLayout.addView(playlistItem);
                playlistsLayout.addView(playlistItemDivider);
            } // end of loop
            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(ActivityMultiSelect.this);
            dialogBuilder.setView(menuListField);
            // playlistDialog is assigned when the dialog is shown. The row and "new playlist"
            // handlers read it only when tapped, to close the dialog after acting.
            playlistDialog = dialogBuilder.show();
        } catch (Exception e) {
        }
    }
}
