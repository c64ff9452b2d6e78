/*
 * Lets the user pick several playlists from one list or grid and act on all their tracks at once:
 * play, shuffle, queue next or last, copy into a new playlist, share as audio files, or delete the
 * playlists. onResume binds PreferencesService, whose connection starts and binds MainService, and
 * MainService's connection loads and sorts the playlists, builds the adapter and applies any
 * scroll position or preselection passed in the intent. The choice is held in two lists kept in
 * step: the selected Playlist2 objects and the track ids of their songs. The track actions read
 * the ids, and deletion reads the playlist names. A Timer polls MainService every 200 ms and posts
 * to the main thread to refresh the play button and the now-playing bar. returnToPlaylists hands
 * the scroll position back to ActivityAllPlaylists and finishes this screen.
 */
package renvania.musicplayer;

import android.app.Activity;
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

import app.model.Playlist2;
import app.model.PlaylistListener;
import app.model.SongViewHolder;
import app.ui.BaseActivity;
import app.ui.MediaUtils;
import app.ui.PlaylistAdapter;

import power.amp.musicplayer.pi.audioplayer.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Locale;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Registers itself with MainService as a PlaylistListener once bound, so service events can reload
 * the list, refresh visibility or close the screen.
 */
public class ActivityMultiSelectPlaylists extends BaseActivity
        implements
        PlaylistListener {

    Intent serviceIntent;
    MainService mainService;
    /**
     * Set true only after MainService's binder has been cast and the listener added. onResume uses
     * it to skip rebinding, and onDestroy uses it to decide whether to unbind.
     */
    boolean serviceBound = false;

    PreferencesService preferencesService;
    boolean preferencesBound = false;
    Intent preferencesIntent;
    boolean selectionDirty = false;


    /**
     * Created in onCreate on the main thread, so runnables posted from the timer thread run on the
     * main thread and may touch views.
     */
    Handler handler;
    Timer timer;
    TimerTask refreshTask;

    /**
     * Each setting has a last* twin holding the value the current layout was built with.
     * applyPreferences compares the two to decide whether the activity must be recreated.
     */
    String language, lastLanguage;
    int appFont, lastAppFont;
    int textSize, lastTextSize;

    boolean amoledInDayNight, lastAmoledInDayNight;
    float dayStartTime, lastDayStartTime;
    float dayEndTime, lastDayEndTime;


    /**
     * Read in onCreate and again on every resume. The keys and defaults used in both places match,
     * so a missing key never looks like a change.
     */
    SharedPreferences preferences;

    LinearLayout headerLayout;
    LinearLayout bottomLayout;
    LinearLayout rootLayout;
    TextView headerText;
    TextView selectCountText;

    /**
     * Kept so the click listeners inside the dialog can close it after running their action.
     */
    AlertDialog menuDialog;

    ImageView albumArtView;
    TextView songNameView;
    TextView artistNameView;
    ImageView playPauseImage;


    LayoutInflater layoutInflater;

    /**
     * The list and the grid are inflated without a parent and never added to the layout here. The
     * pager adds one of them as its only page, based on the list type.
     */
    ListView listView;
    GridView gridView;
    ViewPager viewPager;
    PlaylistPagerAdapter pagerAdapter;


    /**
     * A single adapter instance backs both the list and the grid, so one notifyDataSetChanged
     * refreshes whichever view is showing.
     */
    PlaylistAdapter adapter;


    /**
     * Scroll states captured at the start of loadPlaylists and reapplied once the new adapter is
     * set, so reloading does not jump to the top.
     */
    Parcelable listViewState;
    Parcelable gridViewState;
    /**
     * All playlists in display order after sorting. The index helpers, select all, select inverse
     * and select range all walk this order.
     */
    ArrayList<Playlist2> playlists;

    /**
     * Selected playlists, kept in the same relative order as playlists by rebuildSelection and by
     * the bulk select methods. Its size is shown in the counter and decides whether the action
     * guards pass.
     */
    ArrayList<Playlist2> selectedPlaylists;
    /**
     * Track ids of every song in every selected playlist, appended playlist by playlist. A song
     * that sits in two selected playlists appears twice. Play, queue, share and create read this
     * list, not the playlists.
     */
    ArrayList<Long> selectedTrackIds;

    /**
     * Cached play state. The polling task changes the icon only when the service reports a
     * different value, and playPauseButtonClicked uses it to choose between pause and resume.
     */
    boolean isPlaying = false;
    /**
     * Starts at -2, so on the first successful poll any other id returned by the service fills the
     * now-playing bar.
     */
    long lastTrackId = -2;

    ArrayList pendingDeleteIds;

    /**
     * Together with the other last* fields, this holds the values the current layout was built
     * with.
     */
    int theme = 0, lastTheme = 0;
    /**
     * Index into backgroundDrawables returned by MediaUtils.applyAutoTheme. Only 0, 1 and 2 have
     * an entry.
     */
    int windowBackgroundIndex = 0;

    int themeColorLight = 0, lastThemeColorLight = 0;
    int themeColorDark = 0, lastThemeColorDark = 0;

    /**
     * Window backgrounds chosen by windowBackgroundIndex in applyWindowStyle.
     */
    int[] backgroundDrawables = new int[]{R.drawable.z_bk_1, R.drawable.z_bk_2, R.drawable.z_bk_3};

    ServiceConnection mainServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            try {
                // The cast and the listener registration sit inside the try. If either fails,
                // serviceBound can stay false, but the loading calls below still run.
                MainService.LocalBinder mainBinder = (MainService.LocalBinder) binder;
                mainService = mainBinder.getService();
                serviceBound = true;
                mainService.addListener(ActivityMultiSelectPlaylists.this);
            } catch (Exception e) {
            }
            // Runs after every connection, so visibility, the playlist list and the intent extras
            // all use the service's current settings. loadPlaylists must come before
            // restoreSelectionFromIntent because the latter looks names up in playlists and
            // refreshes the adapter.
            updateControlVisibility();
            loadPlaylists();
            restoreSelectionFromIntent();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Only the flag is cleared. mainService keeps its old reference, and the listener
            // stays registered with it.
            serviceBound = false;
        }
    };

    /**
     * First link in the startup chain. loadPlaylists reads preferencesService for the display
     * settings, so MainService is bound only after this connection has set preferencesService.
     */
    ServiceConnection preferencesConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            try {
                PreferencesService.LocalBinder preferencesBinder = (PreferencesService.LocalBinder) binder;
                preferencesService = preferencesBinder.getService();
                preferencesBound = true;
            } catch (Exception e) {
            }
            // The main service is started once the preferences service is available
            try {
                serviceIntent = new Intent(getApplicationContext(), MainService.class);
                startForegroundService(serviceIntent);
                bindService(serviceIntent, mainServiceConnection, Context.BIND_AUTO_CREATE);
            } catch (Exception e) {
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            preferencesBound = false;
        }
    };

    /**
     * Preferences are read and applied through MediaUtils before super.onCreate and
     * setContentView, so the style, locale, font and text size are in place when the layout is
     * inflated. Each value is copied into its last* twin so later resumes can detect changes.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {


        try {
            preferences = getApplicationContext().getSharedPreferences("my_settings", Context.MODE_PRIVATE);
            language = preferences.getString("language", "system");
            lastLanguage = language;
            appFont = preferences.getInt("app_font", 0);
            lastAppFont = appFont;
            textSize = preferences.getInt("app_text_size", 100);
            lastTextSize = textSize;


            theme = preferences.getInt("theme", 0);
            lastTheme = theme;

            themeColorLight = preferences.getInt("theme_color_light", 0);
            lastThemeColorLight = themeColorLight;

            themeColorDark = preferences.getInt("theme_color_dark", 0);
            lastThemeColorDark = themeColorDark;

            dayStartTime = preferences.getFloat("day_start_time", 8);
            lastDayStartTime = dayStartTime;

            dayEndTime = preferences.getFloat("day_end_time", 20);
            lastDayEndTime = dayEndTime;

            amoledInDayNight = preferences.getBoolean("use_amoled_in_day_night_mode", false);
            lastAmoledInDayNight = amoledInDayNight;

            // The returned index selects the window background used later by applyWindowStyle. The
            // day start and end times default to 8 and 20 when unset.
            windowBackgroundIndex = MediaUtils.applyAutoTheme(this, theme, dayStartTime, dayEndTime, themeColorLight, themeColorDark, amoledInDayNight);
            MediaUtils.setAppLocale(this, language);
            MediaUtils.applyFontStyle(this, appFont);
            MediaUtils.applyTextSizeStyle(this, textSize);


        } catch (Exception e) {
        }

        super.onCreate(savedInstanceState);


        setContentView(R.layout.activity_multi_select_playlists);

        rootLayout = findViewById(R.id.root);

        headerLayout = findViewById(R.id.header);
        bottomLayout = findViewById(R.id.bottom);


        headerText = findViewById(R.id.header_txt);
        selectCountText = findViewById(R.id.select_count_txt);
        layoutInflater = LayoutInflater.from(ActivityMultiSelectPlaylists.this);
        // Inflated with a null parent, so these views live only through the pager. instantiateItem
        // attaches whichever one the list type asks for.
        listView = (ListView) layoutInflater.inflate(R.layout.listview, null);
        gridView = (GridView) layoutInflater.inflate(R.layout.gridview_small, null);
        viewPager = findViewById(R.id.viewpager);

        try {
            // Both selection lists start empty here and are never replaced, only cleared and
            // refilled. Every select method relies on them being non-null.
            selectedTrackIds = new ArrayList<Long>();
            selectedPlaylists = new ArrayList<Playlist2>();
        } catch (Exception e) {
        }

        albumArtView = findViewById(R.id.album_art);
        songNameView = findViewById(R.id.song_name);
        artistNameView = findViewById(R.id.artist_name);

        playPauseImage = findViewById(R.id.play_pause);

        // The timer runs on its own thread. It only posts to handler and never touches views
        // itself.
        timer = new Timer();
        handler = new Handler();

        // Periodically refreshes the play state and the current track info
        refreshTask = new TimerTask() {
            @Override
            public void run() {


                // The service calls inside run on the main thread. Until MainService is bound,
                // mainService is null, the calls throw, the catch swallows the exception, and
                // nothing changes until a later tick.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // The play/pause icon follows isPlaybackActive. It is changed only
                            // when that value differs from the cached isPlaying.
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
                            // The title, artist and art are reloaded only when the track id
                            // changes, not on every 200 ms tick. The adapter refresh lets rows
                            // that depend on the current track redraw.
                            if (lastTrackId != mainService.getCurrentTrackId()) {


                                lastTrackId = mainService.getCurrentTrackId();


                                songNameView.setText(mainService.getCurrentTrackTitle());
                                artistNameView.setText(mainService.getArtistName());
                                albumArtView.setImageBitmap(mainService.getAlbumArtBitmap(getApplicationContext()));

                                adapter.notifyDataSetChanged();
                            }
                        } catch (Exception e) {
                        }

                    }
                });

            }
        };

        // First run after 100 ms, then every 200 ms until onDestroy cancels the timer.
        timer.schedule(refreshTask, 100, 200);


    }

    /**
     * Rebuilds the list from MainService: it saves the scroll positions, replaces the pager
     * adapter, copies and sorts the playlists, creates a new PlaylistAdapter, and then restores
     * the scroll positions. The selection lists are left untouched, so entries can refer to
     * Playlist2 objects from the previous load.
     */
    public void loadPlaylists() {


        try {
            // Saved before the adapters are replaced, because setting a new adapter resets the
            // position.
            listViewState = listView.onSaveInstanceState();
            gridViewState = gridView.onSaveInstanceState();
        } catch (Exception e) {
        }


        // A single page titled with the playlists string. pageViewAt decides whether that page is
        // the list or the grid.
        pagerAdapter = new PlaylistPagerAdapter(1, new String[]{getString(R.string.playlists)});
        viewPager.setAdapter(pagerAdapter);


        try {
            playlists = new ArrayList<>();
            // The service's list is copied into a fresh ArrayList, so the sorts below reorder only
            // this activity's copy.
            playlists.addAll(mainService.getSortedPlaylists());

            // sort playlist
            Collections.sort(playlists, new Comparator() {
                @Override
                public int compare(Object o1, Object o2) {

                    Playlist2 playlist2A = (Playlist2) o1;
                    Playlist2 playlist2B = (Playlist2) o2;

                    // The base order is by name, compared after toUpperCase. For example, "rock"
                    // and "Jazz" become "ROCK" and "JAZZ", so Jazz comes first. This order also
                    // applies when the sort tag matches none of the cases below.
                    return playlist2A.getName().toUpperCase().compareTo(playlist2B.getName().toUpperCase());
                }
            });

            // The second sort reorders the name-sorted list. Collections.sort is stable, so
            // playlists that tie on duration or track count keep their alphabetical order.
            String sortTag = mainService.getSortPlaylists();

            // "name_inverse" swaps the operands, giving Z to A.
            if (sortTag.equals("name_inverse"))
                Collections.sort(playlists, new Comparator() {
                    @Override
                    public int compare(Object o1, Object o2) {
                        Playlist2 playlist2A = (Playlist2) o1;
                        Playlist2 playlist2B = (Playlist2) o2;

                        return playlist2B.getName().toUpperCase().compareTo(playlist2A.getName().toUpperCase());
                    }
                });
            else if (sortTag.equals("duration"))
                Collections.sort(playlists, new Comparator() {
                    @Override
                    public int compare(Object o1, Object o2) {
                        Playlist2 s1 = (Playlist2) o1;
                        Playlist2 s2 = (Playlist2) o2;

                        // Ascending by total duration. The difference is cast to int, so the sign
                        // of the difference decides the order.
                        return (int) (s1.getTotalDuration() - s2.getTotalDuration());
                    }
                });
            else if (sortTag.equals("duration_inverse"))
                Collections.sort(playlists, new Comparator() {
                    @Override
                    public int compare(Object o1, Object o2) {
                        Playlist2 s1 = (Playlist2) o1;
                        Playlist2 s2 = (Playlist2) o2;

                        return (int) (s2.getTotalDuration() - s1.getTotalDuration());
                    }
                });
            else if (sortTag.equals("tracks_count"))
                Collections.sort(playlists, new Comparator() {
                    @Override
                    public int compare(Object o1, Object o2) {
                        Playlist2 s1 = (Playlist2) o1;
                        Playlist2 s2 = (Playlist2) o2;

                        // Ascending by song count. For counts 3 and 10 this returns -7, so the
                        // 3-song playlist comes first. The _inverse variant below swaps the
                        // operands.
                        return s1.getSongCount() - s2.getSongCount();
                    }
                });
            else if (sortTag.equals("tracks_count_inverse"))
                Collections.sort(playlists, new Comparator() {
                    @Override
                    public int compare(Object o1, Object o2) {
                        Playlist2 s1 = (Playlist2) o1;
                        Playlist2 s2 = (Playlist2) o2;

                        return s2.getSongCount() - s1.getSongCount();
                    }
                });

        } catch (Exception e) {
        }

        try {
            // List type, display settings and album-art options all come from the bound services,
            // so this throws while either service is missing. In that case the old adapter stays
            // on the views.
            adapter = new PlaylistAdapter(ActivityMultiSelectPlaylists.this, playlists, mainService.getPlaylistsListType(), preferencesService.getPlaylistsDisplaySettings(), mainService.isReadEmbeddedAlbumArts(), mainService.isJAudioTagger(), mainService.isReadAlbumArtsFromFilePaths(), mainService.isLoadAlbumArtsInLists(), mainService.isExtraSpacingInListMenu());
            listView.setAdapter(adapter);
            gridView.setAdapter(adapter);
        } catch (Exception e) {
        }


        try {
            // Reapplies the positions saved at the top, so a reload keeps the user's place.
            listView.onRestoreInstanceState(listViewState);
            gridView.onRestoreInstanceState(gridViewState);
        } catch (Exception e) {
        }


    }


    /**
     * Index in playlists of the first selected playlist, matched by name, or -1 if nothing is
     * selected. selectInterval uses it as the start of the range.
     */
    public int findFirstSelectedIndex() {

        for (int i = 0; i < playlists.size(); ++i) {
            if (isPlaylistSelected(playlists.get(i).getName()))
                return i;
        }

        return -1;

    }

    /**
     * Scans from the end, so it returns the highest selected index, or -1 when nothing is
     * selected. For selections at 1 and 3 it returns 3.
     */
    public int findLastSelectedIndex() {

        for (int i = (playlists.size() - 1); i >= 0; --i) {
            if (isPlaylistSelected(playlists.get(i).getName()))
                return i;
        }


        return -1;
    }

    /**
     * Matches by name, not by object, so a Playlist2 from an earlier load still counts as selected
     * if a playlist with the same name exists.
     */
    public boolean isPlaylistSelected(String name) {

        return (findSelectedPlaylist(name) != null);
    }

    /**
     * First playlist whose name equals name exactly (case-sensitive), or null when none matches.
     */
    public Playlist2 findPlaylistByName(String name) {

        for (int i = 0; i < playlists.size(); ++i) {
            if (playlists.get(i).getName().equals(name))
                return playlists.get(i);
        }

        return null;

    }

    /**
     * Searches only the selected list by exact name, returning null when the name is not selected.
     */
    public Playlist2 findSelectedPlaylist(String name) {

        for (int i = 0; i < selectedPlaylists.size(); ++i) {
            if (selectedPlaylists.get(i).getName().equals(name))
                return selectedPlaylists.get(i);
        }

        return null;
    }

    public void openPlaylistMenu(View view) {

    }

    public void bottomClicked(View view) {


        openPlayer();


    }

    /**
     * Removes the first selected entry with that name, then removes its songs' ids from
     * selectedTrackIds.
     */
    public void deselectPlaylist(String name) {

        for (int i = 0; i < selectedPlaylists.size(); ++i) {
            if (selectedPlaylists.get(i).getName().equals(name)) {
                selectedPlaylists.remove(i);
                break;
            }
        }
        // removeAll drops every occurrence of each id. A song shared with another still-selected
        // playlist therefore disappears too, which is why playlistClicked calls rebuildSelection
        // right after.
        selectedTrackIds.removeAll(mainService.songsToIds(mainService.getPlaylistSongs(name)));
    }

    /**
     * Appends without checking for an existing entry, so callers must check isPlaylistSelected or
     * clear the lists first, or the playlist and its ids are added twice.
     */
    public void selectPlaylist(String name) {

        selectedPlaylists.add(findPlaylistByName(name));
        // The ids are fetched from the service by playlist name at selection time, so they reflect
        // the playlist's songs at that moment.
        selectedTrackIds.addAll(mainService.songsToIds(mainService.getPlaylistSongs(name)));
    }

    /**
     * Recomputes both selection lists from scratch: it keeps the selected names, walks playlists
     * in display order, and reselects each one. This restores ids lost to shared songs on deselect
     * and puts the playlists and ids in display order, whatever the tap order was.
     */
    public void rebuildSelection() {

        try {

            // Collected before clearing, because findSelectedPlaylist reads selectedPlaylists,
            // which the clear below empties.
            ArrayList<Playlist2> tmp = new ArrayList();
            for (int i = 0; i < playlists.size(); ++i)
                if (findSelectedPlaylist(playlists.get(i).getName()) != null)
                    tmp.add(playlists.get(i));

            selectedPlaylists.clear();
            selectedTrackIds.clear();
            for (int i = 0; i < tmp.size(); ++i) {
                selectPlaylist(tmp.get(i).getName());
            }

        } catch (Exception e) {
        }
    }

    /**
     * Tap handler for a row. It toggles the playlist named in the row's SongViewHolder tag and
     * repaints that row's background and checkmark directly instead of refreshing the whole
     * adapter.
     */
    public void playlistClicked(View view) {

        try {

            // The adapter stores a SongViewHolder as the view tag. Its playlistName is the key for
            // all selection lookups.
            SongViewHolder holder = (SongViewHolder) view.getTag();

            if (isPlaylistSelected(holder.playlistName)) {
                deselectPlaylist(holder.playlistName);
                LinearLayout selectorLayout = view.findViewById(R.id.selector);
                selectorLayout.setBackgroundResource(R.color.multiUnselectedColor);
                ImageView image = view.findViewById(R.id.check_box_img);
                image.setVisibility(View.GONE);

            } else {
                selectPlaylist(holder.playlistName);

                LinearLayout selectorLayout = view.findViewById(R.id.selector);

                // List type 4 is the grid layout elsewhere in this class, and it gets a drawable
                // background. Other types use the plain selected color.
                selectorLayout.setBackgroundResource((mainService.getPlaylistsListType() == 4) ? R.drawable.z_view_bk14 : R.color.multiSelectedColor);

                ImageView image = view.findViewById(R.id.check_box_img);
                image.setVisibility(View.VISIBLE);
            }
            // Runs after both select and deselect, so the ids and order are consistent before the
            // counter is updated. The counter reads selected over total, for example "2 / 7".
            rebuildSelection();
            selectCountText.setText(String.format(Locale.getDefault(), "%d / %d", selectedPlaylists.size(), playlists.size()));

            // When isCancelSelectionModeOnZero is set, emptying the selection by tapping leaves this
            // screen.
            if (mainService.isCancelSelectionModeOnZero() && (selectedPlaylists.size() == 0)) {
                returnToPlaylists();
            }
        } catch (Exception e) {
        }
    }

    /**
     * Leaves the screen for ActivityAllPlaylists, passing the first visible position (tmp1), its
     * pixel offset (tmp2), the view state (tmp5) and a marker naming this screen. With
     * REORDER_TO_FRONT, an existing ActivityAllPlaylists instance is brought forward instead of
     * stacking a new one.
     */
    public void returnToPlaylists() {

        try {


            int index, top;
            Parcelable listViewState2 = null;


            // The position is read from whichever view the pager shows: the grid for list type 4,
            // the list otherwise.
            if (mainService.getPlaylistsListType() == 4) {
                index = gridView.getFirstVisiblePosition();
                View v = gridView.getChildAt(0);
                // With no visible rows, getChildAt(0) returns null and getTop throws. The intent
                // is then never started, but finish below still closes the screen.
                top = v.getTop();
                listViewState2 = gridView.onSaveInstanceState();
            } else {
                index = listView.getFirstVisiblePosition();
                View v = listView.getChildAt(0);
                top = v.getTop();
                listViewState2 = listView.onSaveInstanceState();
            }


            Intent intent = new Intent(getApplicationContext(), ActivityAllPlaylists.class);

            try {


                intent.putExtra("tmp1", index);
                intent.putExtra("tmp2", top);
                intent.putExtra("tmp5", listViewState2);
                intent.putExtra("intent_extra", "multiselect_playlists");
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);

            } catch (Exception e) {
            }


            startActivity(intent);


        } catch (Exception e) {
        }
        // Outside the try, so the screen closes even when building or starting the intent fails.
        finish();
    }


    /**
     * Fills the gap between the first and last selected playlists. For example, with A B C D E and
     * B and D selected, the indices are 1 and 3 and the selection becomes B C D. With fewer than
     * two selected there is no range, and nothing changes.
     */
    public void selectInterval(View view) {

        try {

            if (selectedPlaylists.size() < 2)
                return;

            int firstIndex = findFirstSelectedIndex();
            int lastIndex = findLastSelectedIndex();

            ArrayList<Playlist2> tmp = new ArrayList();

            // Indices are inclusive at both ends, and both are valid because at least two
            // playlists are selected, so neither is -1.
            for (int i = firstIndex; i <= lastIndex; ++i)
                tmp.add(playlists.get(i));

            selectedPlaylists.clear();
            selectedTrackIds.clear();
            for (int i = 0; i < tmp.size(); ++i) {
                selectPlaylist(tmp.get(i).getName());
            }

            adapter.notifyDataSetChanged();
            selectCountText.setText(String.format(Locale.getDefault(), "%d / %d", selectedPlaylists.size(), playlists.size()));

        } catch (Exception e) {
        }

    }

    /**
     * Swaps selected and unselected. For example, with A B C D E and A and C selected, the result
     * is B D E. With nothing selected it selects all, and with all selected it selects none.
     */
    public void selectInverse(View view) {

        try {

            // Collected before clearing, because isPlaylistSelected reads the list that is about
            // to be cleared.
            ArrayList<Playlist2> tmp = new ArrayList();
            for (int i = 0; i < playlists.size(); ++i)
                if (!isPlaylistSelected(playlists.get(i).getName()))
                    tmp.add(playlists.get(i));


            selectedPlaylists.clear();
            selectedTrackIds.clear();
            for (int i = 0; i < tmp.size(); ++i) {
                selectPlaylist(tmp.get(i).getName());
            }


            adapter.notifyDataSetChanged();
            selectCountText.setText(String.format(Locale.getDefault(), "%d / %d", selectedPlaylists.size(), playlists.size()));

        } catch (Exception e) {
        }

    }

    /**
     * Clears first, so no playlist is added twice, then selects every playlist in display order,
     * collecting all of their ids.
     */
    public void selectAllItems(View view) {

        try {


            selectedPlaylists.clear();
            selectedTrackIds.clear();
            for (int i = 0; i < playlists.size(); ++i) {
                selectPlaylist(playlists.get(i).getName());
            }


            adapter.notifyDataSetChanged();
            selectCountText.setText(String.format(Locale.getDefault(), "%d / %d", selectedPlaylists.size(), playlists.size()));

        } catch (Exception e) {
        }
    }

    /**
     * Empties both lists. Unlike a tap that empties the selection, this never leaves the screen.
     */
    public void deSelectAllItems(View view) {

        try {
            selectedPlaylists.clear();
            selectedTrackIds.clear();

            adapter.notifyDataSetChanged();
            selectCountText.setText(String.format(Locale.getDefault(), "%d / %d", selectedPlaylists.size(), playlists.size()));

        } catch (Exception e) {
        }
    }

    /**
     * Plays the combined tracks of the selection and then leaves. The two guards separate nothing
     * selected from selected playlists that hold no songs, and each shows its own toast.
     */
    public void playSelectedItems(View view) {

        try {
            if (selectedPlaylists.size() <= 0) {
                mainService.showToast(getApplicationContext(), getResources().getString(R.string.no_playlist_selected), Toast.LENGTH_SHORT);
                return;
            }

            if (selectedTrackIds.size() == 0) {
                try {
                    mainService.showToast(getApplicationContext(), getString(R.string.empty_list), Toast.LENGTH_SHORT);
                } catch (Exception e) {
                }
                return;
            }

            // The boxed ids are copied into a long[] in selectedTrackIds order, which is display
            // order of the playlists after a rebuild, duplicates included.
            long[] ids = new long[selectedTrackIds.size()];

            for (int i = 0; i < selectedTrackIds.size(); ++i)
                ids[i] = selectedTrackIds.get(i);

            // Starts the first id right away and then hands the whole array to the service as the
            // play source, labelled with the playlists string.
            mainService.playTrackNow(ids[0]);
            mainService.setPlaylistSource(ids, "", getString(R.string.playlists), false, true);


            returnToPlaylists();
            mainService.showToast(getApplicationContext(), getResources().getString(R.string.playing_selected_playlists), Toast.LENGTH_SHORT);
        } catch (Exception e) {

        }
    }


    /**
     * Passes the same id array to addAllToQueueNext. No toast is shown on success.
     */
    public void playSelectedItemsNext(View view) {

        try {
            if (selectedPlaylists.size() <= 0) {
                mainService.showToast(getApplicationContext(), getResources().getString(R.string.no_playlist_selected), Toast.LENGTH_SHORT);
                return;
            }

            if (selectedTrackIds.size() == 0) {
                try {
                    mainService.showToast(getApplicationContext(), getString(R.string.empty_list), Toast.LENGTH_SHORT);
                } catch (Exception e) {
                }
                return;
            }

            long[] ids = new long[selectedTrackIds.size()];

            for (int i = 0; i < selectedTrackIds.size(); ++i)
                ids[i] = selectedTrackIds.get(i);

            // All selected ids go in one call, in selection order.
            mainService.addAllToQueueNext(ids);


            returnToPlaylists();

        } catch (Exception e) {
        }
    }


    /**
     * Appends every selected id through enqueueAllLast and then leaves the screen.
     */
    public void addSelectedItemsToQueue(View view) {

        try {
            if (selectedPlaylists.size() <= 0) {
                mainService.showToast(getApplicationContext(), getResources().getString(R.string.no_playlist_selected), Toast.LENGTH_SHORT);
                return;
            }

            if (selectedTrackIds.size() == 0) {
                try {
                    mainService.showToast(getApplicationContext(), getString(R.string.empty_list), Toast.LENGTH_SHORT);
                } catch (Exception e) {
                }
                return;
            }

            long[] ids = new long[selectedTrackIds.size()];

            for (int i = 0; i < selectedTrackIds.size(); ++i)
                ids[i] = selectedTrackIds.get(i);

            mainService.enqueueAllLast(ids);


            returnToPlaylists();

        } catch (Exception e) {
        }
    }

    /**
     * Asks for a name and creates a playlist holding selectedTrackIds. Only the no-selection case
     * is checked here, so selected playlists with no songs still reach the dialog.
     */
    public void createPlaylistAndAddSelectedItems(View view) {

        try {
            if (selectedPlaylists.size() == 0) {
                try {
                    mainService.showToast(getApplicationContext(), getResources().getString(R.string.no_playlist_selected), Toast.LENGTH_SHORT);
                } catch (Exception e) {
                }
                return;
            }

            LinearLayout dialogLayout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.layout_dialog_create_playlist, null);
            final EditText input = dialogLayout.findViewById(R.id.edit_text);

            AlertDialog.Builder builder = new AlertDialog.Builder(this);

            builder.setView(dialogLayout);

            builder.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The name is trimmed: "  Road  " becomes "Road", and an input of only spaces
                    // becomes empty and is refused with a toast.
                    String playlistName = input.getText().toString().trim();


                    if (!playlistName.isEmpty()) {

                        mainService.createPlaylistWithSongs(selectedTrackIds, playlistName);


                        returnToPlaylists();

                    } else {
                        try {
                            mainService.showToast(getApplicationContext(), getString(R.string.empty_name), Toast.LENGTH_SHORT);
                        } catch (Exception e) {
                        }
                    }

                    // Closes the dialog on both branches, so an empty name also dismisses it and
                    // the user must open it again.
                    dialog.cancel();
                }
            });
            builder.setNegativeButton(getResources().getString(R.string.cancel),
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
     * Sends every selected track as a MediaStore audio content URI through a share chooser.
     */
    public void shareSelectedItems(View view) {

        try {

            if (selectedPlaylists.size() <= 0) {
                mainService.showToast(getApplicationContext(), getResources().getString(R.string.no_playlist_selected), Toast.LENGTH_SHORT);
                return;
            }

            if (selectedTrackIds.size() == 0) {
                try {
                    mainService.showToast(getApplicationContext(), getString(R.string.empty_list), Toast.LENGTH_SHORT);
                } catch (Exception e) {
                }
                return;
            }


            // Leaves before building the chooser. startActivity still works after finish has been
            // requested, so the chooser opens over ActivityAllPlaylists.
            returnToPlaylists();

            ArrayList<Uri> uris = new ArrayList();
            // ContentUris appends the id as the last path segment. For example, id 42 becomes the
            // external audio content URI followed by /42.
            for (int i = 0; i < selectedTrackIds.size(); ++i)
                uris.add(ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, selectedTrackIds.get(i)));

            Intent i = new Intent(Intent.ACTION_SEND_MULTIPLE);
            i.setType("audio/*");
            i.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
            startActivity(Intent.createChooser(i, getResources().getString(R.string.share_tracks)));

        } catch (Exception e) {
        }

    }

    /**
     * After confirmation, removes each selected playlist from the service by name. The tracks
     * themselves are not touched here.
     */
    public void deleteSelectedItems(View view) {


        try {
            if (selectedPlaylists.size() == 0) {
                try {
                    mainService.showToast(getApplicationContext(), getResources().getString(R.string.no_playlist_selected), Toast.LENGTH_SHORT);
                } catch (Exception e) {
                }
                return;
            }

            LinearLayout dialogLayout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.layout_dialog_delete_playlists, null);

            AlertDialog.Builder builder = new AlertDialog.Builder(this);

            builder.setView(dialogLayout);

            builder.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {


                    // Reads selectedPlaylists at the moment OK is pressed, not when the dialog was
                    // opened.
                    for (int i = 0; i < selectedPlaylists.size(); ++i)
                        mainService.removePlaylist(selectedPlaylists.get(i).getName());


                    try {
                        mainService.showToast(getApplicationContext(), getString(R.string.deleted_successfully), Toast.LENGTH_SHORT);
                    } catch (Exception e) {
                    }


                    returnToPlaylists();


                    dialog.cancel();

                }
            });
            builder.setNegativeButton(getResources().getString(R.string.cancel),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    });

            builder.show();
        } catch (Exception e) {
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        if (requestCode == 1236) {
            if (resultCode == RESULT_OK) {
                try {
                    mainService.removeTracks(pendingDeleteIds);
                    pendingDeleteIds.clear();
                    returnToPlaylists();
                    mainService.showToast(getApplicationContext(), getString(R.string.deleted_successfully), Toast.LENGTH_SHORT);
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * Opens the playing queue, reusing an existing instance through REORDER_TO_FRONT.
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
     * Opens the full player. bottomClicked routes taps on the now-playing bar here.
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

    /**
     * Delegates to skipBackOrPrevious in MainService. Any failure, such as a service that is not
     * yet bound, is swallowed.
     */
    public void prevButtonClicked(View view) {

        try {
            mainService.skipBackOrPrevious();
        } catch (Exception e) {
        }
    }

    /**
     * Chooses the call from the cached isPlaying, which can lag the service by up to one 200 ms
     * polling tick.
     */
    public void playPauseButtonClicked(View view) {

        try {
            if (isPlaying)
                mainService.pauseOrStopPlayback();
            else
                mainService.resumePlayback();
        } catch (Exception e) {
        }
    }

    /**
     * Starts a randomly chosen selected track, sets the whole selection as the source, and passes
     * mode 3 to setRepeatMode.
     */
    public void shuffleButtonClicked(View view) {

        try {
            if (selectedPlaylists.size() <= 0) {
                mainService.showToast(getApplicationContext(), getResources().getString(R.string.no_playlist_selected), Toast.LENGTH_SHORT);
                return;
            }

            if (selectedTrackIds.size() == 0) {
                try {
                    mainService.showToast(getApplicationContext(), getString(R.string.empty_list), Toast.LENGTH_SHORT);
                } catch (Exception e) {
                }
                return;
            }

            long[] ids = new long[selectedTrackIds.size()];

            for (int i = 0; i < selectedTrackIds.size(); ++i)
                ids[i] = selectedTrackIds.get(i);

            Random random = new Random();
            // nextInt returns an index from 0 up to size minus one, so every position, including
            // duplicates, can be picked. A song present in two selected playlists is twice as
            // likely to be picked.
            long selectedID = selectedTrackIds.get(random.nextInt(selectedTrackIds.size()));
            mainService.playTrackNow(selectedID);

            mainService.setPlaylistSource(ids, "", getString(R.string.playlists), false, true);
            mainService.setRepeatMode(3);
            returnToPlaylists();
        } catch (Exception e) {
        }

    }

    public void nextButtonClicked(View view) {

        try {
            mainService.playNext();
        } catch (Exception e) {
        }
    }

    /**
     * Builds the dialog menu. Each entry runs the same method as the matching toolbar button and
     * then closes the dialog through menuDialog.
     */
    public void menuButtonClicked(View view) {

        try {

            LinearLayout dialogLayout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.layout_dialog_menu_multi_select_playlists, null);

            final LinearLayout playLayout = dialogLayout.findViewById(R.id.play);
            final LinearLayout enqueueNextLayout = dialogLayout.findViewById(R.id.enqueue_next);
            final LinearLayout enqueueLastLayout = dialogLayout.findViewById(R.id.enqueue_last);
            final LinearLayout addToPlaylistLayout = dialogLayout.findViewById(R.id.add_to_playlist);
            final LinearLayout shareLayout = dialogLayout.findViewById(R.id.share);
            final LinearLayout deleteLayout = dialogLayout.findViewById(R.id.delete);
            final LinearLayout selectAllLayout = dialogLayout.findViewById(R.id.select_all);
            final LinearLayout deselectAllLayout = dialogLayout.findViewById(R.id.deselect_all);
            final LinearLayout selectRangeLayout = dialogLayout.findViewById(R.id.select_range);
            final LinearLayout selectInverseLayout = dialogLayout.findViewById(R.id.select_inverse);


            // The actions receive null for their view argument, since they never read it.
            playLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    playSelectedItems(null);
                    menuDialog.cancel();
                }
            });

            enqueueNextLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    playSelectedItemsNext(null);
                    menuDialog.cancel();
                }
            });
            enqueueLastLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    addSelectedItemsToQueue(null);
                    menuDialog.cancel();
                }
            });

            addToPlaylistLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Passes the menu button's view. createPlaylistAndAddSelectedItems opens its
                    // own dialog after this one closes.
                    createPlaylistAndAddSelectedItems(view);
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
                    deleteSelectedItems(null);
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
            deselectAllLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    deSelectAllItems(null);
                    menuDialog.cancel();
                }
            });
            selectRangeLayout.setOnClickListener(new View.OnClickListener() {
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


            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setView(dialogLayout);

            // show returns the dialog, which is stored so the listeners above can cancel it.
            menuDialog = builder.show();
        } catch (Exception e) {
        }
    }

    /**
     * Popup variant of the same actions, chosen by menu item id. Each branch calls the method used
     * by the dialog menu.
     */
    public void menuButtonPopupClicked(final View view) {

        try {


            PopupMenu popup = new PopupMenu(ActivityMultiSelectPlaylists.this, view);

            MenuInflater inflater = getMenuInflater();
            inflater.inflate(R.menu.menu_multi_select_playlists, popup.getMenu());

            // The listener is attached right after show. Item clicks arrive later on the main
            // thread, so none are missed.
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
                            createPlaylistAndAddSelectedItems(view);
                        } else if (item.getItemId() == R.id.share_selected) {
                            shareSelectedItems(null);
                        } else if (item.getItemId() == R.id.delete_selected) {
                            deleteSelectedItems(null);
                        }
                    } catch (Exception e) {
                    }
                    // Returns true for every item, marking the click as handled even when the id
                    // matches no branch.
                    return true;
                }
            });

        } catch (Exception e) {
        }
    }

    /**
     * Unregisters the listener, unbinds both services, and cancels the timer, so no refresh
     * runnables are posted after the activity is gone.
     */
    @Override
    public void onDestroy() {

        try {
            // The listener is removed before unbinding, while mainService still refers to the
            // bound service.
            if (serviceBound) {
                mainService.removeListener(this);
                unbindService(mainServiceConnection);
                serviceBound = false;
            }
        } catch (Exception e) {
        }

        try {
            if (preferencesBound) {
                unbindService(preferencesConnection);
                preferencesBound = false;
            }
        } catch (Exception e) {
        }


        try {
            // cancel stops future runs of refreshTask. A runnable already posted to handler may
            // still run once.
            timer.cancel();
        } catch (Exception e) {
        }


        super.onDestroy();
    }

    /**
     * Stores the new intent so getIntent returns it. The following onResume then applies its
     * extras through restoreSelectionFromIntent.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        try {
            setIntent(intent);
        } catch (Exception e) {
        }
        super.onNewIntent(intent);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * The extended header bar setting shows the extended header and hides the bottom margin spacer. Floating buttons
     * appear only with the extended header bar off, and only when they are enabled.
     */
    public void updateControlVisibility() {

        try {
            findViewById(R.id.extended_header_bar).setVisibility(mainService.isShowExtendedHeaderBar() ? View.VISIBLE : View.GONE);
            findViewById(R.id.header_2_divider).setVisibility(mainService.isShowExtendedHeaderBar() ? View.VISIBLE : View.GONE);
            findViewById(R.id.header_margin_bottom).setVisibility(mainService.isShowExtendedHeaderBar() ? View.GONE : View.VISIBLE);


            findViewById(R.id.extended_bottom_bar).setVisibility(mainService.isShowExtendedBottomBar() ? View.VISIBLE : View.GONE);


            findViewById(R.id.floating_buttons_container).setVisibility((!mainService.isShowExtendedHeaderBar() && mainService.isShowFloatingButtonsInLists()) ? View.VISIBLE : View.GONE);

            // The bottom divider follows the extended bottom bar setting, like the bar itself.
            findViewById(R.id.bottom_1_divider).setVisibility(mainService.isShowExtendedBottomBar() ? View.VISIBLE : View.GONE);
        } catch (Exception e) {
        }

    }

    /**
     * Rereads every style setting on resume and reapplies the window colors. If any value differs
     * from the one the layout was built with, it updates the last* snapshot and recreates the
     * activity so onCreate applies the new style.
     */
    public void applyPreferences() {

        try {


            theme = preferences.getInt("theme", 0);
            themeColorLight = preferences.getInt("theme_color_light", 0);
            themeColorDark = preferences.getInt("theme_color_dark", 0);

            language = preferences.getString("language", "system");
            appFont = preferences.getInt("app_font", 0);
            textSize = preferences.getInt("app_text_size", 100);

            dayStartTime = preferences.getFloat("day_start_time", 8);
            dayEndTime = preferences.getFloat("day_end_time", 20);

            amoledInDayNight = preferences.getBoolean("use_amoled_in_day_night_mode", false);

            // Applied on every resume, even without a change, using the windowBackgroundIndex
            // obtained in onCreate.
            applyWindowStyle(this);


            // The language strings are compared with equals. The other fields are compared by
            // value, so changing any one setting, for example the text size from 100 to 120,
            // triggers a recreate.
            if ((lastTheme != theme) || (lastThemeColorLight != themeColorLight) || (lastAppFont != appFont) || (!lastLanguage.equals(language)) || (lastThemeColorDark != themeColorDark)
                    || (lastDayStartTime != dayStartTime) || (lastTextSize != textSize)
                    || (lastDayEndTime != dayEndTime) || (lastAmoledInDayNight != amoledInDayNight)) {
                lastTheme = theme;
                lastThemeColorLight = themeColorLight;
                lastThemeColorDark = themeColorDark;
                lastDayStartTime = dayStartTime;
                lastDayEndTime = dayEndTime;
                lastAmoledInDayNight = amoledInDayNight;
                lastAppFont = appFont;
                lastLanguage = language;
                lastTextSize = textSize;


                // The last* fields are updated first, so the recreated instance, which rereads
                // them in onCreate, does not loop.
                recreate();
            }


        } catch (Exception e) {
        }
    }

    /**
     * Starts the binding chain on the first resume, or whenever MainService is not bound. When it
     * is already bound, this applies any extras from an intent delivered through onNewIntent.
     */
    @Override
    public void onResume() {
        try {

            if (!serviceBound) {
                preferencesIntent = new Intent(this, PreferencesService.class);

                startForegroundService(preferencesIntent);
                // The field takes bindService's result right away. The connection sets it true
                // again once the binder arrives.
                preferencesBound = bindService(preferencesIntent, preferencesConnection, Context.BIND_AUTO_CREATE);

            }
        } catch (Exception e) {
        }


        applyPreferences();


        // When not yet bound, the same call happens later from MainService's connection, after the
        // playlists are loaded.
        if (serviceBound)
            restoreSelectionFromIntent();

        super.onResume();
    }

    /**
     * Extras are removed as soon as they are read, so the same position and preselection are
     * applied once per intent. Without this, a later onResume or reconnect would apply them again.
     * The value -1 in tmp1 means no scroll position was passed; tmp2 may take any value.
     */
    public void restoreSelectionFromIntent() {


        try {


            // Reads the intent stored by onNewIntent, or the original one, and removes its extras
            // right after reading them.
            Intent intent = getIntent();

            int index = intent.getIntExtra("tmp1", -1);
            int top = intent.getIntExtra("tmp2", -1);
            Parcelable listViewState2 = (Parcelable) intent.getParcelableExtra("tmp5");

            // tmp3 names a playlist to preselect. It goes through selectPlaylist only when it is
            // not already selected.
            String playlistName = (String) intent.getStringExtra("tmp3");

            intent.removeExtra("tmp1");
            intent.removeExtra("tmp2");
            intent.removeExtra("tmp3");
            intent.removeExtra("tmp5");
            intent.removeExtra("intent_extra");


            // Scrolls the grid for list type 4, which keeps only the index. The list also restores
            // the pixel offset top of that row.
            if (index != -1) {

                if (mainService.getPlaylistsListType() == 4) {
                    gridView.setSelection(index);
                } else {
                    listView.setSelectionFromTop(index, top);
                }
            }


            // The adapter is refreshed so the checkmarks reflect the preselected playlist, and the
            // counter shows the new count, for example "1 / 7".
            if (playlistName != null) {
                if (!isPlaylistSelected(playlistName))
                    selectPlaylist(playlistName);
                adapter.notifyDataSetChanged();
                selectCountText.setText(String.format(Locale.getDefault(), "%d / %d", selectedPlaylists.size(), playlists.size()));
            }

        } catch (Exception e) {
        }

    }

    /**
     * Lets the window draw the system bar backgrounds, colors the status and navigation bars, and
     * sets the background drawable chosen by the theme.
     */
    public void applyWindowStyle(Activity activity) {
        try {

            Window window = activity.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(activity.getResources().getColor(R.color.topStatusBarColorMax));
            window.setNavigationBarColor(activity.getResources().getColor(R.color.bottomNavColorMax));

            // backgroundDrawables has three entries, so an index outside 0 to 2 throws, and the
            // catch leaves the current background in place.
            window.setBackgroundDrawableResource(backgroundDrawables[windowBackgroundIndex]);
        } catch (Exception e) {
        }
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
     * Back goes through returnToPlaylists instead of the default, so ActivityAllPlaylists receives
     * the scroll position and the marker extra.
     */
    @Override
    public void onBackPressed() {

        returnToPlaylists();

    }

    /**
     * When MainService reports this event, the playlists are reloaded and re-sorted with the
     * service's current settings. The selection is kept by name.
     */
    @Override
    public void onRepeatChanged(boolean repeat) {

        loadPlaylists();
    }

    /**
     * When MainService reports this event, the screen closes directly without passing a position
     * back.
     */
    @Override
    public void onShuffleChanged(boolean shuffle) {

        finish();
    }

    @Override
    public void onSortChanged(String sortBy) {

    }

    /**
     * When MainService reports this event, the header, bottom bar and floating button visibility
     * are recomputed.
     */
    @Override
    public void onLoopChanged(boolean loop) {

        updateControlVisibility();
    }

    /**
     * Pager adapter with pageCount pages. loadPlaylists creates it with one page, so only position
     * 0 is ever requested.
     */
    public class PlaylistPagerAdapter extends PagerAdapter {
        int pageCount;
        String pageTitles[];

        public PlaylistPagerAdapter(int pageCount, String pageTitles[]) {
            this.pageCount = pageCount;
            this.pageTitles = pageTitles;
        }

        /**
         * Detaches the page view from the pager. The list or grid object itself is kept in its
         * field and reused.
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            ViewPager vp = (ViewPager) container;
            View view = (View) object;
            vp.removeView(view);
        }

        @Override
        public int getCount() {
            return pageCount;
        }

        /**
         * Adds the view for this position to the pager at child index 0 and returns it as the page
         * key, which isViewFromObject compares by identity.
         */
        @Override
        public Object instantiateItem(ViewGroup container, int position) {

            View v = pageViewAt(position);
            ((ViewPager) container).addView(v, 0);
            return v;
        }


        /**
         * Identity check, since instantiateItem returns the view itself as the key.
         */
        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == ((View) object);
        }

        /**
         * Page 0 is the grid when the list type is 4 and the list otherwise. Because the type is
         * read each time, a reload after a type change shows the other view.
         */
        public View pageViewAt(int position) {
            switch (position) {
                case 0: {

                    if (mainService.getPlaylistsListType() == 4)
                        return gridView;
                    else
                        return listView;
                }
            }

            // Any position other than 0 yields null. With a count of 1, the pager never asks for
            // one.
            return null;
        }
    }


}
