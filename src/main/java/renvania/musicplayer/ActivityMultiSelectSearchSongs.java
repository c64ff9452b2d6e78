/*
 * Lets the user pick several songs from a search result list and then play, queue, share, delete
 * or add them to a playlist. onResume starts and binds PreferencesService, whose connection starts
 * and binds MainService, and only once MainService connects does the activity read its settings,
 * build trackList from getQueuedList() and restore scroll and selection from the intent extras.
 * The chosen ids live in selectedIds and are shown as a "selected / total" count. Each action
 * hands the ids to MainService and usually ends in returnToSearch, which passes the scroll
 * position back to ActivitySearch and finishes. A Timer polls MainService every 200 ms through a
 * main-thread Handler to keep the now-playing bar current.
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

import androidx.appcompat.app.AlertDialog;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.model.PlaylistListener;
import app.model.Playlist2;
import app.model.SongViewHolder;
import app.model.Song;
import app.ui.BaseActivity;
import app.ui.MediaUtils;
import app.ui.SongListAdapter2;

import power.amp.musicplayer.pi.audioplayer.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Implements PlaylistListener so MainService can call back into it; it is registered in
 * mainConnection and removed in onDestroy before unbinding.
 */
public class ActivityMultiSelectSearchSongs extends BaseActivity implements PlaylistListener {

    /**
     * Kept in fields so the row click handlers built before show() can cancel the dialog once it
     * is stored.
     */
    AlertDialog menuDialog;
    AlertDialog playlistDialog;

    /**
     * Set only in mainConnection.onServiceConnected; until then every mainService call throws, and
     * the surrounding catch blocks swallow it.
     */
    MainService mainService;
    Intent mainServiceIntent;
    /**
     * Set true when MainService connects. onResume uses it to skip re-binding and onDestroy uses
     * it to decide whether to remove the listener.
     */
    boolean serviceBound = false;

    PreferencesService prefsService;
    Intent prefsServiceIntent;
    /**
     * First set from the return value of bindService in onResume, then set true again when the
     * connection arrives; onDestroy unbinds prefsConnection only while it is true.
     */
    boolean prefsBound = false;

    boolean wasStarted = false;
    /**
     * Last playback state and track id seen by the poll, so the views change only when the service
     * reports something new. The -2 start value makes the first poll that reads any other id fill
     * the now-playing bar.
     */
    boolean isPlaying = false;
    long currentSongId = -2;
    Timer timer;
    Handler handler;
    TimerTask updateTask;

    /**
     * Values read from "my_settings"; applyPreferencesIfChanged re-reads them on every resume.
     */
    int theme = 0;
    String language;
    int appFont;
    int textSize;
    boolean amoled;
    float dayStartTime;
    float dayEndTime;

    /**
     * Snapshot of what was applied in onCreate; a mismatch with the freshly read values triggers
     * recreate().
     */
    int appliedTheme = 0;
    String appliedLanguage;
    int appliedFont;
    int appliedTextSize;
    float appliedDayStartTime;
    float appliedDayEndTime;
    boolean appliedAmoled;
    /**
     * Returned by MediaUtils.applyAutoTheme and used as an index into backgroundResIds, so it has
     * to stay within 0 to 2.
     */
    int bgIndex = 0;
    int lightColor = 0;
    int appliedLightColor = 0;
    int darkColor = 0;
    int appliedDarkColor = 0;

    /**
     * Filled from the "search_query" intent extra when MainService connects; getStringExtra gives
     * null when the extra is absent.
     */
    String searchQuery = "";

    SharedPreferences settings;
    ListView listView;
    GridView gridView;
    SongListAdapter2 songAdapter;
    /**
     * A private copy of MainService.getQueuedList(), replaced on each refreshTrackList. Its order
     * defines the indices used by selectInterval, firstSelectedIndex and lastSelectedIndex.
     */
    ArrayList<Song> trackList;
    LinearLayout rootLayout;
    LayoutInflater inflater;

    LinearLayout headerBar;
    LinearLayout bottomBar;
    TextView headerText;
    TextView selectCountText;
    ViewPager viewPager;
    SongPagerAdapter pagerAdapter;
    ImageView playPauseImage;

    /**
     * Selected song ids. songClicked adds new ids at the end, but pruneSelection and the bulk
     * selectors rebuild the list in trackList order. Lookups go through contains(), so each check
     * scans the whole list.
     */
    ArrayList<Long> selectedIds;
    TextView songNameText;
    TextView artistNameText;
    ImageView albumArtImage;

    int[] backgroundResIds =
            {R.drawable.z_bk_1, R.drawable.z_bk_2, R.drawable.z_bk_3};
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Runs before super.onCreate and setContentView so what these MediaUtils calls set is in
        // place before the layout is inflated. Any exception leaves the defaults and the activity
        // still starts.
        try{
            settings = getApplicationContext().getSharedPreferences("my_settings", MODE_PRIVATE);
            language = settings.getString("language", "system");
            appliedLanguage = language;
            appFont = settings.getInt("app_font", 0);
            appliedFont = appFont;
            textSize = settings.getInt("app_text_size", 100);
            appliedTextSize = textSize;
            theme = settings.getInt("theme", 0);
            appliedTheme = theme;
            lightColor = settings.getInt("theme_color_light", 0);
            appliedLightColor = lightColor;
            darkColor = settings.getInt("theme_color_dark", 0);
            appliedDarkColor = darkColor;
            // The day window defaults to 8.0 through 20.0 when nothing is saved.
            dayStartTime = settings.getFloat("day_start_time", 8.0f);
            appliedDayStartTime = dayStartTime;
            dayEndTime = settings.getFloat("day_end_time", 20.0f);
            appliedDayEndTime = dayEndTime;
            amoled = settings.getBoolean("use_amoled_in_day_night_mode", false);
            appliedAmoled = amoled;
            bgIndex = MediaUtils.applyAutoTheme(this, theme, dayStartTime, dayEndTime, lightColor,
                    darkColor, amoled);
            MediaUtils.setAppLocale(this, language);
            MediaUtils.applyFontStyle(this, appFont);
            MediaUtils.applyTextSizeStyle(this, textSize);
        }catch (Exception e){
        }

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_multi_select_search_songs);

        rootLayout = (LinearLayout) findViewById(R.id.root);
        headerBar = (LinearLayout) findViewById(R.id.header);
        bottomBar = (LinearLayout) findViewById(R.id.bottom);
        headerText = (TextView) findViewById(R.id.header_txt);
        selectCountText = (TextView) findViewById(R.id.select_count_txt);

        inflater = LayoutInflater.from(this);
        // Both views are inflated with no parent and are not in the layout; the pager adds one of
        // them as its only page, and the other waits in case the list type changes.
        listView = (ListView) inflater.inflate(R.layout.listview, null);
        gridView = (GridView) inflater.inflate(R.layout.gridview_small, null);

        viewPager = (ViewPager) findViewById(R.id.viewpager);
        // selectedIds must exist before restoreScrollFromIntent or isSelected run, both of which
        // happen only after the services connect.
        try{selectedIds = new ArrayList<>();}catch (Exception e){}

        albumArtImage = (ImageView) findViewById(R.id.album_art);
        songNameText = (TextView) findViewById(R.id.song_name);
        artistNameText = (TextView) findViewById(R.id.artist_name);
        playPauseImage = (ImageView) findViewById(R.id.play_pause);

        // The TimerTask runs on the Timer's own thread. The Handler is created here on the main
        // thread, so each posted Runnable touches the views on the UI thread.
        timer = new Timer();
        handler = new Handler();
        updateTask = new TimerTask() {
            @Override
            public void run() {
                // Use handler to update UI on the main thread
                handler.post(new Runnable() {
                    @Override
                    public void run() {try{if(isPlaying != mainService.isPlaybackActive()){
                        isPlaying = mainService.isPlaybackActive();
                        if(isPlaying)playPauseImage.setImageResource(R.drawable.pause_1);
                        else playPauseImage.setImageResource(R.drawable.play_1);
                    }}catch (Exception e){}

                        // When the playing track changes, this refreshes title, artist and art,
                        // then redraws the rows so they pick up the new currentSongId. songAdapter
                        // is null until refreshTrackList runs, which the catch absorbs.
                        try{if(currentSongId != mainService.getCurrentTrackId()){
                            currentSongId = mainService.getCurrentTrackId();
                            songNameText.setText(mainService.getCurrentTrackTitle());
                            artistNameText.setText(mainService.getArtistName());
                            albumArtImage.setImageBitmap(mainService.getAlbumArtBitmap(getApplicationContext()));
                            songAdapter.notifyDataSetChanged();
                        }}catch (Exception e){}

                    }
                });
            }
        };

        // Schedule the TimerTask to run every 200 ms
        timer.schedule(updateTask, 100, 200);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        try{
            setIntent(intent);
        }catch (Exception e){}
        super.onNewIntent(intent);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 1236 is the request code deleteSelectedTracks passes with the MediaStore delete request.
        // RESULT_OK means the user approved the system dialog, so only then are the approved ids,
        // all positive, removed from the service's lists.
        if (requestCode == 1236 && resultCode == RESULT_OK) {
            try{mainService.removeTracks(pendingDeleteIds);
                pendingDeleteIds.clear();
                returnToSearch();
                mainService.showToast(getApplicationContext(),
                        getString(R.string.deleted_successfully), 0);
            }catch (Exception e){}
        }
    }

    @Override
    public void onDestroy(){
        // timer.cancel below stops the poll so no Runnable touches a destroyed activity's views.
        try{
            // The listener is removed before unbinding so the service stops calling back into this
            // activity. mainConnection is unbound whenever its bind was requested, even if it has
            // not connected yet.
            if (serviceBound) {
                mainService.removeListener(this);
            }
            if (mainServiceIntent != null) {
                serviceBound = false;
                unbindService(mainConnection);
            }
        }catch (Exception e){}
        try{
            // prefsConnection is unbound only while prefsBound is true.
            if (prefsBound) {
                unbindService(prefsConnection);
                prefsBound = false;
            }
        }catch (Exception e){}
        try{
            timer.cancel();
        }catch (Exception e){}

        super.onDestroy();
    }


    /**
     * Saves the scroll state of whichever view is showing (the grid when getSearchSongsListType()
     * returns 4) and returns it to ActivitySearch before finishing. If the view has no children,
     * getChildAt(0) is null, the outer catch skips starting ActivitySearch, and finish() still
     * runs.
     */
    public void returnToSearch(){
        try{
            int lastVisiblePosition, topOItem;
            Parcelable scrollState;

            // Despite its name, lastVisiblePosition holds the first visible position, and topOItem
            // holds that row's pixel top.
            if(mainService.getSearchSongsListType() == 4){
                lastVisiblePosition = gridView.getFirstVisiblePosition();
                View firstVisibleItemView = gridView.getChildAt(0);
                topOItem = firstVisibleItemView.getTop();
                scrollState = gridView.onSaveInstanceState();
            }else {
                lastVisiblePosition = listView.getFirstVisiblePosition();
                View firstVisibleItemView = listView.getChildAt(0);
                topOItem = firstVisibleItemView.getTop();
                scrollState = listView.onSaveInstanceState();

            }

            Intent returnIntent = new Intent(getApplicationContext(), ActivitySearch.class);
            try {
                // "tmp1" carries the first visible position, "tmp2" its pixel offset and "tmp5"
                // the view's saved state; restoreScrollFromIntent reads the same keys when a
                // screen comes back here.
                returnIntent.putExtra("tmp1", lastVisiblePosition);
                returnIntent.putExtra("tmp2", topOItem);
                returnIntent.putExtra("tmp5", scrollState);

                // Tells ActivitySearch which screen it is returning from.
                returnIntent.putExtra("intent_extra", "multiselect_search_songs");

                // Brings an existing ActivitySearch in the task to the front instead of stacking a
                // new copy.
                returnIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            } catch (Exception e) {
            }
            startActivity(returnIntent);
        }catch (Exception e){
        }

        // Outside the try, so this screen closes even when building or starting the return intent
        // fails.
        finish();
    }

    public void backButtonClicked(View view){
        returnToSearch();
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

    /**
     * Rebuilds the selection in trackList order. For example, 12 tracks give "12 / 12".
     */
    public void selectAllItems(View view){
        try{
            selectedIds.clear();
            for(int i = 0; i < trackList.size(); i++) {
                selectedIds.add(trackList.get(i).getId());
            }
            songAdapter.notifyDataSetChanged();
            selectCountText.setText(
                    String.format(Locale.getDefault(),
                            "%d / %d", selectedIds.size(), trackList.size()));
        }catch (Exception e){}
    }

    /**
     * Empties the selection, so the count reads "0 / n".
     */
    public void deSelectAllItems(View view){
        try{
            selectedIds.clear();
            songAdapter.notifyDataSetChanged();
            selectCountText.setText(
                    String.format(Locale.getDefault(),
                            "%d / %d", selectedIds.size(), trackList.size()));
        }catch (Exception e){}
    }

    /**
     * Fills the gap between the first and last selected tracks. For example, selecting indices 2
     * and 5 of 10 gives ids at 2, 3, 4 and 5 and the text "4 / 10". With fewer than two ids
     * selected it does nothing.
     */
    public void selectInterval(View view){
        try{
            if(selectedIds.size() < 2)return;
            int first = firstSelectedIndex();
            int last = lastSelectedIndex();
            ArrayList<Long> newIds = new ArrayList<>();
            // include last
            for(int i = first; i <= last; i++) {
                newIds.add(trackList.get(i).getId());
            }
            selectedIds.clear();
            selectedIds.addAll(newIds);

            songAdapter.notifyDataSetChanged();
            selectCountText.setText(
                    String.format(Locale.getDefault(),
                            "%d / %d", selectedIds.size(), trackList.size()));
        }catch (Exception e){}
    }

    /**
     * Keeps only tracks that were not selected: 3 chosen of 10 becomes 7 chosen. Selected ids that
     * are not in trackList are dropped.
     */
    public void selectInverse(View view){
        try{
            ArrayList<Long> newIds = new ArrayList<>();
            for(int i = 0; i < trackList.size(); i++) {
                if(!isSelected(trackList.get(i).getId())){
                    newIds.add(trackList.get(i).getId());
                }
            }
            selectedIds.clear();
            selectedIds.addAll(newIds);
            songAdapter.notifyDataSetChanged();
            selectCountText.setText(
                    String.format(Locale.getDefault(),
                            "%d / %d", selectedIds.size(), trackList.size()));
        }catch (Exception e){}
    }

    /**
     * Shows every bulk action in a custom dialog. Each row runs its action and then cancels
     * menuDialog, which is already set because clicks arrive only after show() returns.
     */
    public void menuButtonClicked(View v) {
        try{
            LinearLayout layout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.layout_dialog_menu_multi_select_tracks, null);
            LinearLayout playBtn = (LinearLayout) layout.findViewById(R.id.play);
            LinearLayout enqueueNextBtn = (LinearLayout) layout.findViewById(R.id.enqueue_next);
            LinearLayout enqueueLastBtn = (LinearLayout) layout.findViewById(R.id.enqueue_last);
            LinearLayout addToPlaylistBtn = (LinearLayout) layout.findViewById(R.id.add_to_playlist);
            LinearLayout shareBtn = (LinearLayout) layout.findViewById(R.id.share);
            LinearLayout deleteBtn = (LinearLayout) layout.findViewById(R.id.delete);
            LinearLayout selectAllBtn = (LinearLayout) layout.findViewById(R.id.select_all);
            LinearLayout deSelAllBtn = (LinearLayout) layout.findViewById(R.id.deselect_all);
            LinearLayout selRangeBtn = (LinearLayout) layout.findViewById(R.id.select_range);
            LinearLayout inverseSelBtn = (LinearLayout) layout.findViewById(R.id.select_inverse);

            playBtn.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    playSelectedItems(null);
                    menuDialog.cancel();
                }
            });
            enqueueNextBtn.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    playSelectedItemsNext(null);
                    menuDialog.cancel();
                }
            });
            enqueueLastBtn.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    addSelectedItemsToQueue(null);
                    menuDialog.cancel();
                }
            });
            addToPlaylistBtn.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    // v is the menu button that opened this dialog;
                    // openPlaylistChooserSelectedItems does not use its view argument.
                    openPlaylistChooserSelectedItems(v);
                    menuDialog.cancel();
                }
            });
            shareBtn.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    shareSelectedItems(null);
                    menuDialog.cancel();
                }
            });
            deleteBtn.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    checkAndDeleteSelectedItems(null);
                    menuDialog.cancel();
                }
            });
            selectAllBtn.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    selectAllItems(null);
                    menuDialog.cancel();
                }
            });
            deSelAllBtn.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    deSelectAllItems(null);
                    menuDialog.cancel();
                }
            });
            selRangeBtn.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    selectInterval(null);
                    menuDialog.cancel();
                }
            });
            inverseSelBtn.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    selectInverse(null);
                    menuDialog.cancel();
                }
            });

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setView(layout);
            // show() both builds and displays the dialog; the returned instance is what the row
            // handlers cancel.
            menuDialog = builder.show();
        }catch (Exception e){}
    }

    /**
     * Popup form of the same actions, anchored to the clicked view. The listener is attached after
     * show(), which still works because a click can only be handled later on the UI thread.
     */
    public void menuButtonPopupClicked(View v) {
        try{
            PopupMenu popupMenu = new PopupMenu(this, v);
            getMenuInflater()
                    .inflate(R.menu.menu_multi_select_tracks, popupMenu.getMenu());

            // Showing the popup menu
            popupMenu.show();

            popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    try{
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
                            // The popup's anchor v is passed along, though the dialog chooser
                            // ignores it.
                            openPlaylistChooserSelectedItems(v);
                        } else if (item.getItemId() == R.id.share_selected) {
                            shareSelectedItems(null);
                        } else if (item.getItemId() == R.id.delete_selected) {
                            checkAndDeleteSelectedItems(null);
                        }
                    }catch (Exception e){}

                    // Returning true marks every item as handled, including ids that match no
                    // branch.
                    return true;
                }
            });
        }catch (Exception e){}
    }

    public void openSongMenu(View view){
        try{
        }catch (Exception e){}
    }

    /**
     * Builds a popup from menu_add_to_playlist plus one item per playlist in group 1. With nothing
     * selected it only shows a toast.
     */
    public void openPlaylistChooserPopupSelectedItems(View view){
        try{
            if(selectedIds.size() > 0){
                PopupMenu popupMenu = new PopupMenu(this, view);
                getMenuInflater()
                        .inflate(R.menu.menu_add_to_playlist, popupMenu.getMenu());
                // Each playlist item gets id i and order i+1, so the clicked id is its index in
                // getSortedPlaylists(). That list must keep its order until the click.
                try{for(int i = 0; i < mainService.getSortedPlaylists().size(); i++){
                    popupMenu.getMenu().add(1, i, i+1,
                            ((Playlist2) mainService.getSortedPlaylists().get(i)).getName());
                }}catch (Exception e){}

                // Showing the popup menu
                popupMenu.show();

                popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        try{

                        // make_playlist comes from the menu resource and opens the naming dialog;
                        // any other id is taken as a playlist index.
                        if (item.getItemId() == R.id.make_playlist) {
                            showCreatePlaylistDialog();
                        } else {
                                addSelectedToPlaylistAt(item.getItemId());
                        }
                        }catch (Exception e){}

                        return true;
                    }
                });
            }else{
                mainService.showToast(getApplicationContext(),
                        getResources().getString(R.string.no_track_selected), 0);
            }
        }catch (Exception e){}
    }

    /**
     * itemId is an index into getSortedPlaylists(), as assigned in
     * openPlaylistChooserPopupSelectedItems.
     */
    public void addSelectedToPlaylistAt(int itemId){
        try{
        // For example, itemId 2 picks the third entry of getSortedPlaylists(), and that playlist's
        // name is used as the key for adding.
        String name = ((Playlist2) mainService.getSortedPlaylists().get(itemId)).getName();
        mainService.addSongsToPlaylist(name, selectedIds);
        returnToSearch();
        }catch (Exception e){}
    }

    /**
     * Used by the dialog chooser, whose rows carry the playlist name as their tag.
     */
    public void addSelectedToPlaylistNamed(String name){
        try{
        mainService.addSongsToPlaylist(name, selectedIds);
        returnToSearch();
        }catch (Exception e){}
    }

    /**
     * Asks for a name and creates a playlist holding the current selection. The text is trimmed,
     * so "  Road  " becomes "Road" and a name of only spaces gets the empty-name toast instead.
     */
    public void showCreatePlaylistDialog(){
        try{
            LinearLayout layout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.layout_dialog_create_playlist, null);
            EditText editText = ((EditText) layout.findViewById(R.id.edit_text));

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setView(layout)
                    .setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            String name = editText.getText().toString().trim();
                            if (!name.isEmpty()){
                                mainService.createPlaylistWithSongs(selectedIds, name);
                                returnToSearch();
                            } else{
                                try{mainService.showToast(getApplicationContext(),
                                        getString(R.string.empty_name),
                                        0);
                                }catch (Exception e){}
                            }
                            // The dialog is closed in both branches, so an empty name needs a
                            // fresh dialog to try again.
                            dialog.cancel();
                        }
                    })
                    .setNegativeButton(getResources().getString(R.string.cancel),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.cancel();
                                }
                            })
                    .show();
        }catch (Exception e){}
    }

    /**
     * Lists the playlists in a dialog. Each row stores its playlist name as the view tag, so the
     * click handler adds by name and needs no index. A divider follows every row.
     */
    public void openPlaylistChooserSelectedItems(View view) {
        try{
            LayoutInflater inflater = LayoutInflater.from(this);
            LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.layout_dialog_menu_playlists_list, null);
            LinearLayout newPlaylistButton = (LinearLayout) layout.findViewById(R.id.new_playlist);
            LinearLayout itemsContainer = (LinearLayout) layout.findViewById(R.id.items_container);

            newPlaylistButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    showCreatePlaylistDialog();
                    playlistDialog.cancel();
                }
            });

            TextView tView = null;
            LinearLayout divider = null;
            // getSortedPlaylists() is called again for the size check and twice per row.
            for(int i = 0; i < mainService.getSortedPlaylists().size(); i++){
                tView = (TextView) inflater.inflate(R.layout.layout_playlist_item_text, layout, false);
                divider = (LinearLayout) inflater.inflate(R.layout.layout_playlist_item_divider, layout, false);

                tView.setText(((Playlist2) mainService.getSortedPlaylists().get(i)).getName());

                tView.setTag(((Playlist2) mainService.getSortedPlaylists().get(i)).getName());
                tView.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        addSelectedToPlaylistNamed((String) v.getTag());
                        playlistDialog.cancel();
                    }
                });
                itemsContainer.addView(tView);
                itemsContainer.addView(divider);
            }


            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setView(layout);
            playlistDialog = builder.show();
        }catch (Exception e){}
    }

    /**
     * Set by deleteSelectedTracks and read in onActivityResult once the user approves, so it must
     * outlive the system dialog.
     */
    ArrayList<Long> pendingDeleteIds;
    /**
     * Deletes when something is selected, otherwise shows a toast. If the first check throws, it
     * returns without the toast.
     */
    public void checkAndDeleteSelectedItems(View view){
        try {
            if (selectedIds.size() != 0) {
                deleteSelectedTracks();
                return;
            }
        }catch (Exception e){
            return;
        }
        try {
            mainService.showToast(getApplicationContext(),
                    getResources().getString(R.string.no_track_selected), 0);
        }catch (Exception e){
        }
    }

    /**
     * Turns each positive id into a MediaStore audio URI and asks the system to confirm deleting
     * them. For example, 5 selected ids with one of them not positive give 4 URIs and a message
     * counting 1 skipped file.
     */
    private void deleteSelectedTracks(){
        pendingDeleteIds = new ArrayList<>();
        ArrayList<Uri> urisToDelete = new ArrayList<>();

        for(int i = 0; i < selectedIds.size(); i++){
            // Only positive ids become MediaStore URIs and go into pendingDeleteIds. The others
            // are left out of both.
            if(selectedIds.get(i) > 0){
                urisToDelete.add(
                        ContentUris.withAppendedId(
                                MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, selectedIds.get(i)));
                pendingDeleteIds.add(selectedIds.get(i));
            }
        }

        // The format argument is the number of ids left out, which is the selection size minus the
        // URIs built.
        if(urisToDelete.size() < selectedIds.size()){
            mainService.showToastMessage(
                    String.format(Locale.getDefault(),
                            getString(R.string.no_write_permission_for_this_many_files),
                            selectedIds.size() - urisToDelete.size()));
        }

        // When every id was skipped, no request is sent and no result comes back.
        if(urisToDelete.size() > 0){
            // The subList covers the whole list, so the request holds every URI built above.
            List<Uri> uriSubList = urisToDelete.subList(0, urisToDelete.size());
            // createDeleteRequest returns a PendingIntent for the system confirmation; nothing is
            // deleted until the user accepts it.
            PendingIntent pi = MediaStore.createDeleteRequest(getContentResolver(), uriSubList);
            try {
                // The result arrives in onActivityResult under request code 1236.
                startIntentSenderForResult(pi.getIntentSender(), 1236,
                        null, 0, 0, 0);}
            catch (Exception e) { }
        }
    }


    /**
     * Copies the ids into a long array in selectedIds order and appends them with enqueueAllLast,
     * then leaves the screen.
     */
    public void addSelectedItemsToQueue(View view){
        try{
            if(selectedIds.size() > 0){
                long[] query = new long[selectedIds.size()];
                for(int i = 0; i < selectedIds.size(); i++){
                    query[i] = selectedIds.get(i);
                }
                mainService.enqueueAllLast(query);
                returnToSearch();
            }else{
                mainService.showToast(getApplicationContext(),
                        getResources().getString(R.string.no_track_selected), 0);
            }}catch (Exception e){}
    }

    public void shareSelectedItems(View view){
        try{
            if(selectedIds.size() > 0){
                returnToSearch();
                ArrayList<Uri> imageUris = new ArrayList<Uri>();
                for(int i = 0; i < selectedIds.size(); i++){
                    imageUris.add(
                            ContentUris.withAppendedId(
                                    MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, selectedIds.get(i)));
                }
                Intent shareIntent = new Intent(Intent.ACTION_SEND_MULTIPLE);
                shareIntent.setType("audio/*");
                shareIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, imageUris);

                startActivity(Intent.createChooser(shareIntent,
                        getResources().getString(R.string.share_tracks)));
            }else{
                mainService.showToast(getApplicationContext(),
                        getResources().getString(R.string.no_track_selected), 0);
            }
        }catch (Exception e){}
    }

    /**
     * Plays the first selected id right away, then makes the whole selection the playlist source
     * under the "tracks" label. The toast is sent after returnToSearch, through the service and
     * the application context.
     */
    public void playSelectedItems(View view){
        try{
            if(selectedIds.size() > 0){
                long[] query = new long[selectedIds.size()];
                for(int i = 0; i < selectedIds.size(); i++){
                    query[i] = selectedIds.get(i);
                }
                mainService.playTrackNow(query[0]);
                mainService.setPlaylistSource(query, "",
                        getString(R.string.tracks), false, true);

                returnToSearch();
                mainService.showToast(getApplicationContext(),
                        getResources().getString(R.string.playing_selected_tracks), 0);
            }else{
                mainService.showToast(getApplicationContext(),
                        getResources().getString(R.string.no_track_selected), 0);
            }}catch (Exception e){}
    }

    /**
     * Hands the selection in order to addAllToQueueNext and leaves the screen.
     */
    public void playSelectedItemsNext(View view){
        try{
            if(selectedIds.size() > 0){
                long[] query = new long[selectedIds.size()];
                for(int i = 0; i < selectedIds.size(); i++){
                    query[i] = selectedIds.get(i);
                }
                mainService.addAllToQueueNext(query);
                returnToSearch();
            }else{
                mainService.showToast(getApplicationContext(),
                        getResources().getString(R.string.no_track_selected), 0);
            }}catch (Exception e){}
    }

    /**
     * Index of the first track in trackList order that is selected, or -1 when no selected id is
     * in the list.
     */
    public int firstSelectedIndex(){
        for(int i = 0; i < trackList.size(); i++){
            if(isSelected(trackList.get(i).getId()))return i;
        }
        return -1;
    }

    /**
     * Scans from the end, so it returns the highest selected index, or -1 when none of the
     * selected ids are in the list.
     */
    public int lastSelectedIndex(){
        for(int i = trackList.size() - 1; i >= 0; i--){
            if(isSelected(trackList.get(i).getId()))return i;
        }
        return -1;
    }

    /**
     * Pager adapter with a fixed page count; this activity creates it with one page. The page view
     * comes from getPageView rather than being inflated per call.
     */
    public class SongPagerAdapter extends PagerAdapter {

        int pageCount;
        String[] pageTitles;

        public SongPagerAdapter(int pageCount, String[] pageTitles) {
            this.pageCount = pageCount;
            this.pageTitles = pageTitles;
        }

        @Override
        public int getCount() {
            return pageCount;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == (View) object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The page view itself is returned as the key, and isViewFromObject() compares keys by identity.
            View view = getPageView(position);
            ((ViewPager) container).addView(view, 0);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            ((ViewPager) container).removeView((View) object);
        }

        /**
         * Position 0 returns the shared grid when the list type is 4, otherwise the shared list;
         * any other position gives null.
         */
        public View getPageView(int position) {
            if(position == 0){
                if(mainService.getSearchSongsListType() == 4){
                    return gridView;
                }else{
                    return listView;
                }
            }else{
                return null;
            }
        }
    }

    /**
     * Applies the scroll and selection extras once and then removes them, so later resumes with
     * the same intent do not jump back. "tmp5" is read but its value is not used. "tmp3" adds one
     * id to the selection if it is not already there.
     */
    public void restoreScrollFromIntent() {
        try {
            int position = getIntent().getIntExtra("tmp1", -1);
            int offset = getIntent().getIntExtra("tmp2", -1);
            getIntent().getParcelableExtra("tmp5");
            long item = getIntent().getLongExtra("tmp3", -1);
            getIntent().removeExtra("tmp1");
            getIntent().removeExtra("tmp2");
            getIntent().removeExtra("tmp3");
            getIntent().removeExtra("tmp5");
            getIntent().removeExtra("intent_extra");


            // -1 marks a missing position; the offset may take any value. The grid takes only the
            // position, while the list also restores the pixel offset of its first row.
            if (position != -1) {
                if(mainService.getSearchSongsListType() == 4){
                    gridView.setSelection(position);
                }else{
                    listView.setSelectionFromTop(position, offset);
                }
            }
            // Adds the id at the end without pruneSelection, so it counts even when it is not in
            // trackList.
            if (item != -1 && !isSelected(item)) {
                selectedIds.add(item);
                songAdapter.notifyDataSetChanged();
                selectCountText.setText(
                        String.format(Locale.getDefault(),
                                "%d / %d", selectedIds.size(), trackList.size()));
            }



        } catch (Exception e) {
        }
    }

    /**
     * The callbacks must run in this order: mainService is set first because updateBarVisibility,
     * refreshTrackList and restoreScrollFromIntent all read it.
     */
    ServiceConnection mainConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            try {
                MainService.LocalBinder binder = (MainService.LocalBinder) service;
                mainService = binder.getService();
                serviceBound = true;
                mainService.addListener(ActivityMultiSelectSearchSongs.this);
            } catch (Exception e) {}

            try{
                searchQuery = getIntent().getStringExtra("search_query");
            }catch (Exception e){}

            updateBarVisibility();

            refreshTrackList();

            // Restore list scroll
            restoreScrollFromIntent();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Only the flag is cleared; mainService keeps its old reference.
            serviceBound = false;
        }
    };

    /**
     * Its only job beyond storing prefsService is to start MainService, so that service's
     * connection comes strictly afterwards.
     */
    ServiceConnection prefsConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            try {
                PreferencesService.LocalBinder binder = (PreferencesService.LocalBinder) service;
                prefsService = binder.getService();
                prefsBound = true;
            } catch (Exception e) {
            }

            // Start and bind the main service
            try {
                // MainService is started only after PreferencesService has connected, so
                // prefsService is already set when refreshTrackList reads getSearchSongsDisplaySettings.
                mainServiceIntent = new Intent(getApplicationContext(), MainService.class);
                // MainService is started as a foreground service and then bound, so it keeps
                // running after this activity unbinds.
                startForegroundService(mainServiceIntent);
                bindService(mainServiceIntent, mainConnection, Context.BIND_AUTO_CREATE);
            } catch (Exception e) {
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            prefsBound = false;
        }
    };

    /**
     * Compares against the id the poll last read, so it may lag the service by up to one 200 ms
     * tick.
     */
    public boolean isCurrentSong(long id){
        return id == currentSongId;
    }
    /**
     * Long autoboxing makes contains match by value; each call is a linear scan of selectedIds.
     */
    public boolean isSelected(long id){
        return selectedIds.contains(id);
    }

    /**
     * Rebuilds the pager, track list and adapter from the service. Setting a new adapter on the
     * shared views resets their scroll, so the old state is saved first and put back at the end.
     */
    public void refreshTrackList(){
        try{
            listScrollState = listView.onSaveInstanceState();
            gridScrollState = gridView.onSaveInstanceState();
        }catch (Exception e){}

        pagerAdapter = new SongPagerAdapter(1,
                new String[]{getString(R.string.tracks)});
        // A new SongPagerAdapter adds the list or grid as its page again, which lets a changed
        // list type take effect.
        viewPager.setAdapter(pagerAdapter);
        try{
            // A fresh list, so the adapter and the counters read this copy of getQueuedList() until
            // the next refresh.
            trackList = new ArrayList<>();
            trackList.addAll(mainService.getQueuedList());
        }catch (Exception e){}

        // Create adapter
        try{
            // The same adapter backs both the list and the grid, and the shown view is chosen by
            // the list type in getPageView.
            songAdapter = new SongListAdapter2(this,
                    trackList,
                    mainService.getSearchSongsListType(),
                    prefsService.getSearchSongsDisplaySettings(),
                    mainService.isReadEmbeddedAlbumArts(),
                    mainService.isJAudioTagger(),
                    mainService.isReadAlbumArtsFromFilePaths(),
                    mainService.isHighlightPlayingTrackInLists(),
                    mainService.isLoadAlbumArtsInLists(),
                    mainService.isExtraSpacingInListMenu(),
                    false
            );
            listView.setAdapter(songAdapter);
            gridView.setAdapter(songAdapter);
        }catch (Exception e){}

        // Restore list scroll
        try{
            listView.onRestoreInstanceState(listScrollState);
            gridView.onRestoreInstanceState(gridScrollState);
        }catch (Exception e){}
    }

    /**
     * Hold each view's scroll state between the save and restore steps inside refreshTrackList.
     */
    Parcelable listScrollState;
    Parcelable gridScrollState;
    /**
     * Toggles the tapped song, read from the SongViewHolder tag, and restyles only that row
     * instead of redrawing the adapter. Grid rows get a drawable background and list rows a color.
     * pruneSelection then reorders the ids to trackList order.
     */
    public void songClicked(View view){
        try{
            if(isSelected(((SongViewHolder)view.getTag()).songId)){
                // Boxing to Long picks remove(Object), so the id is matched by value and never
                // taken as an index.
                selectedIds.remove(Long.valueOf(
                        ((SongViewHolder)view.getTag()).songId));
                ((LinearLayout) view.findViewById(R.id.selector)).setBackgroundResource(
                        R.color.multiUnselectedColor);
                ((ImageView) view.findViewById(R.id.check_box_img)).setVisibility(View.GONE);
            }else{
                selectedIds.add(
                        ((SongViewHolder)view.getTag()).songId);

                ((LinearLayout) view.findViewById(R.id.selector)).setBackgroundResource(
                        mainService.getSearchSongsListType() == 4 ?
                                R.drawable.z_view_bk14 : R.color.multiSelectedColor);
                ((ImageView) view.findViewById(R.id.check_box_img)).setVisibility(View.VISIBLE);
            }
            // Must come before the count so the shown total counts only ids still in trackList.
            pruneSelection();
            selectCountText.setText(
                    String.format(Locale.getDefault(),
                            "%d / %d", selectedIds.size(), trackList.size()));
            // With isCancelSelectionModeOnZero() on, deselecting the last track returns to the search
            // screen.
            if(mainService.isCancelSelectionModeOnZero()){
                if(selectedIds.size() == 0){
                    returnToSearch();
                }
            }

        }catch (Exception e){}
    }

    /**
     * Rebuilds selectedIds in trackList order and drops ids no longer listed. For example, [id9,
     * id3] with id3 at index 1 and id9 at index 4 becomes [id3, id9].
     */
    public void pruneSelection(){
        try{
            ArrayList<Long> newIds = new ArrayList<>();
            for(int i = 0; i < trackList.size(); i++) {
                if(isSelected(trackList.get(i).getId())){
                    newIds.add(trackList.get(i).getId());
                }
            }
            selectedIds.clear();
            selectedIds.addAll(newIds);
        }catch (Exception e){}
    }

    /**
     * Chooses by the polled isPlaying, so a tap within one tick of a state change acts on the old
     * value.
     */
    public void playPauseButtonClicked(View view){
        try{
        if(isPlaying){
            mainService.pauseOrStopPlayback();
        }else{
            mainService.resumePlayback();

        }
        }catch (Exception e){}
    }

    public void prevButtonClicked(View view){
        try{
            mainService.skipBackOrPrevious();
        }catch (Exception e){}
    }

    public void nextButtonClicked(View view){
        try{
            mainService.playNext();
        }catch (Exception e){}
    }

    /**
     * REORDER_TO_FRONT reuses a running ActivityPlayer instead of adding another.
     */
    public void openPlayer(){
        try {
            Intent intent = new Intent(getApplicationContext(), ActivityPlayer.class);
            try {
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            } catch (Exception e) {
            }
            startActivity(intent);
        }catch (Exception e){}
    }

    public void bottomClicked(View view){
        openPlayer();
    }

    /**
     * Starts a random selected track, makes the whole selection the source and sets repeat mode 3.
     * nextInt(size) yields 0 to size-1, so with 4 ids any of indices 0 to 3 can start.
     */
    public void shuffleButtonClicked(View view){
        try{
            if(selectedIds.size() > 0){
                long[] query = new long[selectedIds.size()];
                for(int i = 0; i < selectedIds.size(); i++){
                    query[i] = selectedIds.get(i);
                }
                Random random = new Random();
                long trackId = selectedIds.get(random.nextInt(selectedIds.size()));
                mainService.playTrackNow(trackId);
                mainService.setPlaylistSource(query, "",
                        getString(R.string.tracks), false, true);
                // Called after setPlaylistSource, so the mode applies to the new source.
                mainService.setRepeatMode(3);

                returnToSearch();

            }else{
                mainService.showToast(getApplicationContext(),
                        getResources().getString(R.string.no_track_selected), 0);
            }
        }catch (Exception e){}
    }

    /**
     * Opens the playing queue screen, reusing a running instance when one exists.
     */
    public void queueClicked(View view){
        try {
            Intent intent = new Intent(getApplicationContext(), ActivityPlayingQueue.class);
            try {
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            } catch (Exception e) {
            }
            startActivity(intent);
        }catch (Exception e){}
    }

    /**
     * The extended header bar setting shows the extended header and its divider and drops the bottom margin. Floating
     * buttons need the extended header bar off and the list option on. isShowExtendedBottomBar controls the extended
     * bottom bar and its divider.
     */
    public void updateBarVisibility(){
        try {
            findViewById(R.id.extended_header_bar).setVisibility(mainService.isShowExtendedHeaderBar()? View.VISIBLE : View.GONE);
            findViewById(R.id.header_2_divider).setVisibility(mainService.isShowExtendedHeaderBar()? View.VISIBLE : View.GONE);
            findViewById(R.id.header_margin_bottom).setVisibility(mainService.isShowExtendedHeaderBar()? View.GONE : View.VISIBLE);

            findViewById(R.id.extended_bottom_bar).setVisibility(mainService.isShowExtendedBottomBar() ? View.VISIBLE : View.GONE);
            findViewById(R.id.floating_buttons_container).setVisibility(!mainService.isShowExtendedHeaderBar() && mainService.isShowFloatingButtonsInLists()? View.VISIBLE : View.GONE);
            findViewById(R.id.bottom_1_divider).setVisibility(mainService.isShowExtendedBottomBar() ? View.VISIBLE : View.GONE);
        }catch (Exception e){}
    }

    /**
     * Sets the system bar colors from resources and the window background from
     * backgroundResIds[bgIndex]. It runs on every resume, but bgIndex is computed only in
     * onCreate.
     */
    public void applyWindowColors(Activity activity){
        try {
            Window window = activity.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            // Update the status bar color
            window.setStatusBarColor(activity.getResources().
                    getColor(R.color.topStatusBarColorMax));

            // Update the navigation bar color
            window.setNavigationBarColor(activity.getResources().
                    getColor(R.color.bottomNavColorMax));

            window.setBackgroundDrawableResource(backgroundResIds[bgIndex]);
        }catch (Exception e){
        }
    }

    @Override // PlaylistListener
    public void onSortChanged(String sortOrder) {
    }

    @Override // PlaylistListener
    public void onLoopChanged(boolean isLoopOn) {
        updateBarVisibility();
    }

    @Override // PlaylistListener
    public void onShuffleChanged(boolean isShuffleOn) {
        finish();
    }

    @Override // PlaylistListener
    public void onRepeatChanged(boolean isRepeatOn) {
        refreshTrackList();
    }


    @Override
    public void onBackPressed(){
        returnToSearch();
    }

    @Override
    public void onResume() {

        // Start prefs service

        try{
            if(!serviceBound){
                prefsServiceIntent = new Intent(this,
                        PreferencesService.class);
                startForegroundService(prefsServiceIntent);
                prefsBound = bindService(prefsServiceIntent, prefsConnection, Context.BIND_AUTO_CREATE);
            }}catch (Exception e){}

        applyPreferencesIfChanged();
        // Only when bound, because restoreScrollFromIntent needs mainService and trackList; on
        // first launch mainConnection makes this call instead.
        if(serviceBound)restoreScrollFromIntent();

        super.onResume();
    }

    /**
     * Re-reads the nine settings. If any differs from its applied snapshot, the snapshot is
     * updated and the activity recreated, so onCreate applies them again. For example, theme going
     * from 0 to 2 triggers recreate(), while an unchanged set only reapplies window colors.
     */
    public void applyPreferencesIfChanged(){
        try{
            theme = settings.getInt("theme", 0);
            lightColor = settings.getInt("theme_color_light", 0);
            darkColor = settings.getInt("theme_color_dark", 0);
            language = settings.getString("language", "system");
            appFont = settings.getInt("app_font", 0);
            textSize = settings.getInt("app_text_size", 100);
            dayStartTime = settings.getFloat("day_start_time", 8.0f);
            dayEndTime = settings.getFloat("day_end_time", 20.0f);
            amoled = settings.getBoolean("use_amoled_in_day_night_mode", false);
            // Runs on every call, before the change check, so bar colors and background are
            // refreshed even when nothing changed.
            applyWindowColors(this);
            if(appliedTheme != theme
                    || appliedLightColor != lightColor
                    || appliedFont != appFont
                    || !appliedLanguage.equals(language)
                    || appliedDarkColor != darkColor
                    || appliedDayStartTime != dayStartTime
                    || appliedTextSize != textSize
                    || appliedDayEndTime != dayEndTime
                    || appliedAmoled != amoled
            ){
                appliedTheme = theme;
                appliedLightColor = lightColor;
                appliedDarkColor = darkColor;
                appliedDayStartTime = dayStartTime;
                appliedDayEndTime = dayEndTime;
                appliedAmoled = amoled;
                appliedFont = appFont;
                appliedLanguage = language;
                appliedTextSize = textSize;
                recreate();
            }
        }catch (Exception e){}


    }

}
