/*
 * Shows every folder that holds tracks known to MainService and lets the user tick several
 * folders. The tracks of the ticked folders can then be played, queued, added to a playlist,
 * shared, or sent to a system delete request. Binding is chained: onResume starts and binds
 * PreferencesService, whose connection starts and binds MainService, and that connection redraws
 * the bars, builds the folder list through reloadFolders and applies scroll and preselection
 * extras through restoreFromIntent. The selection is held in two lists, selectedFolders and
 * selectedTrackIds, kept in step by selectFolder, deselectFolder and rebuildSelection. After the
 * play, queue, playlist, share, shuffle and confirmed delete actions, returnToAllFolders hands the
 * scroll position back to ActivityAllFolders and finishes, while a timer refreshes the now-playing
 * bar from the service every 200 ms.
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
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.model.LabeledSession;
import app.model.Playlist2;
import app.model.PlaylistListener;
import app.model.SongViewHolder;
import app.model.Song;

import power.amp.musicplayer.pi.audioplayer.R;

import app.ui.BaseActivity;
import app.ui.MediaUtils;
import app.ui.MultiSelectFolderAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Registered with MainService as a PlaylistListener once the service connects, and removed again
 * in onDestroy, so the callbacks in the listeners block arrive only while the binding is live.
 */
public class ActivityMultiSelectFolders extends BaseActivity implements PlaylistListener{

    /**
     * Stays null until onServiceConnected assigns it; a call made earlier ends in a
     * NullPointerException that the enclosing try blocks swallow, so the action silently does
     * nothing.
     */
    MainService mainService;
    Intent mainServiceIntent;
    /**
     * onResume reads this flag to decide whether to start the binding chain again and whether to
     * restore from the intent; onDestroy reads it to decide whether to unregister and unbind.
     */
    boolean mainServiceBound = false;

    ServiceConnection mainServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName name)
        {
            // Only the flag is cleared here; mainService keeps pointing at the old instance.
            // Because the flag is false, the next onResume starts the whole binding chain again.
            mainServiceBound = false;
        }
        @Override
        public void onServiceConnected(ComponentName name, IBinder service)
        {
            // If the cast or getService fails, the catch leaves mainServiceBound false, but the
            // three calls below still run; each of them catches its own exceptions.
            try{
                // Access the MainService instance when the main service is connected
                MainService.LocalBinder MainServiceBinder = (MainService.LocalBinder) service;
                mainService = MainServiceBinder.getService();

                mainServiceBound = true;
                // Needed so the service can reach onShuffleChanged, onLoopChanged and
                // onRepeatChanged on this screen.
                mainService.addListener(ActivityMultiSelectFolders.this); // Register as a listener of MainService
            }
            catch (Exception e){};

            // The order matters: reloadFolders creates folders and folderAdapter, and
            // restoreFromIntent needs both to scroll the view and to preselect a folder by path.
            updateBarVisibility();
            reloadFolders();
            restoreFromIntent();
        }
    };


    /**
     * Read only in reloadFolders, where getFoldersDisplaySettings() is passed to the folder
     * adapter.
     */
    PreferencesService preferencesService;
    Intent preferencesServiceIntent;
    /**
     * Set from bindService's return value in onResume, then set true again when the connection
     * arrives; onDestroy unbinds only when it is true.
     */
    boolean preferencesServiceBound = false;

    ServiceConnection preferencesServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName name)
        {
            preferencesServiceBound = false;
        }
        @Override
        public void onServiceConnected(ComponentName name, IBinder service)
        {
            try
            {
                // Access the PreferencesService instance when the preferences service is connected
                PreferencesService.LocalBinder binder = (PreferencesService.LocalBinder) service;
                // Assigned before the main service is bound below, so reloadFolders can read
                // display settings from it when the main connection fires.
                preferencesService = binder.getService();

                preferencesServiceBound = true;
            }
            catch (Exception e){};

            // The main service is started and bound only after the preferences service has
            // connected. That way, when the main connection runs reloadFolders, preferencesService
            // is already set for getFoldersDisplaySettings().
            try
            {
                mainServiceIntent = new Intent(getApplicationContext(), MainService.class);
                // Starting the service as well as binding it means it keeps running after
                // onDestroy unbinds, since a started service is not stopped by unbinding.
                startForegroundService(mainServiceIntent);
                bindService(mainServiceIntent, mainServiceConnection, Context.BIND_AUTO_CREATE);
            }
            catch (Exception e){};
        }
    };


    /**
     * Layout references looked up once in onCreate after setContentView.
     */
    LinearLayout rootLayout;
    LinearLayout headerLayout;
    LinearLayout bottomLayout;

    TextView headerText;
    TextView selectCountText;

    /**
     * Both views are inflated without a parent in onCreate; the pager adds one of them as its only
     * page, chosen by the folders list type.
     */
    ListView listView;
    GridView gridView;
    /**
     * Scroll states saved at the start of reloadFolders and restored after the new adapter is set,
     * so a reload keeps the user's position.
     */
    Parcelable listViewState;
    Parcelable gridViewState;
    LayoutInflater inflater;

    ViewPager viewPager;
    FolderPagerAdapter pagerAdapter;

    /**
     * One LabeledSession per parent directory of a track, rebuilt and sorted on every
     * reloadFolders; its index order is the on-screen order used by the range and inverse
     * selections.
     */
    ArrayList folders;
    /**
     * Every service track, sorted by upper-cased title, so tracks enter each folder in title
     * order.
     */
    ArrayList allTracks;
    MultiSelectFolderAdapter folderAdapter;

    /**
     * Holds LabeledSession entries matched by path; selectedTrackIds holds the Long ids of their
     * songs, appended folder by folder in the same order. Every change to one list must be
     * mirrored in the other, which is why selection always goes through selectFolder and
     * deselectFolder.
     */
    ArrayList selectedFolders;
    ArrayList selectedTrackIds;

    /**
     * Ids sent in the last delete request, consumed in onActivityResult when the system reports
     * RESULT_OK.
     */
    ArrayList pendingDeleteIds;

    /**
     * Kept so the button handlers inside each dialog can cancel the dialog that contains them.
     */
    AlertDialog menuDialog;
    AlertDialog playlistDialog;

    // Bottom layout >>>
    ImageView albumArtView;
    TextView songNameView;
    TextView artistNameView;
    ImageView playPauseButton;

    boolean playbackWasRequested = false;
    /**
     * Mirrors the service's playback state as last seen by the refresh timer;
     * playPauseButtonClicked uses it to choose pause or resume.
     */
    boolean isPlaying = false;
    /**
     * Starts at -2 so the first refresh tick that reads a different id from the service fills in
     * the title, artist and art.
     */
    long currentTrackId = -2;

    // auto refresh bottom bar >>>
    Timer refreshTimer;
    Handler handler;
    TimerTask refreshTask;

    /**
     * Each setting has a current value read from settings and an applied value fixed when the
     * activity was created; applyPreferences compares the two pairs to decide whether to recreate.
     */
    int theme = 0;
    int appliedTheme = 0;
    int backgroundIndex = 0;
    int lightThemeColor = 0;
    int appliedLightThemeColor = 0;
    int darkThemeColor = 0;
    int appliedDarkThemeColor = 0;
    /**
     * Indexed by backgroundIndex, which MediaUtils.applyAutoTheme returns in onCreate; an index
     * outside 0..2 throws inside applyWindowTheme and is caught there, leaving the window
     * background unchanged.
     */
    int[] backgroundDrawables = {R.drawable.z_bk_1, R.drawable.z_bk_2, R.drawable.z_bk_3};
    float dayStartTime;
    float dayEndTime;
    float appliedDayStartTime;
    float appliedDayEndTime;
    String language;
    String appliedLanguage;
    int appFont;
    int appliedAppFont;
    int textSize;
    int appliedTextSize;
    boolean amoledMode;
    boolean appliedAmoledMode;

    /**
     * The private "my_settings" preferences, opened in onCreate and reread on each resume by
     * applyPreferences.
     */
    SharedPreferences settings;


    //>>>>>>>>>>>>>>>>>>>>>>>>>> listeners >>>>>>>>>>>>>>>>>>>>>>>>>>>>>>
    @Override
    public void onSortChanged(String value)
    {
    }

    /**
     * Any shuffle change reported by the service closes this screen directly with finish(),
     * without starting ActivityAllFolders or passing back the scroll extras.
     */
    @Override
    public void onShuffleChanged(boolean value)
    {
        finish();
    }

    @Override
    public void onLoopChanged(boolean value)
    {
        // The loop callback refreshes which header and bottom bars are shown.
        updateBarVisibility();
    }

    @Override
    public void onRepeatChanged(boolean value)
    {
        // A repeat change rebuilds the folder list. Selections survive because lookups compare
        // folder paths through getTag rather than object identity, although selectedFolders still
        // holds the old LabeledSession objects until rebuildSelection runs.
        reloadFolders();
    }
    //<<<<<<<<<<<<<<<<<<< listeners <<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<



    //>>>>>>>>>>>>>>>>>>>>>>>>>> main >>>>>>>>>>>>>>>>>>>>>>>>>>>>>>
    public void backButtonClicked(View view)
    {
        // The header back button takes the same path as the system back key in onBackPressed.
        returnToAllFolders();
    }


    /**
     * Captures the scroll of whichever view is on screen as three values: the first visible
     * position, the pixel top of its first child, and the full instance state. For example, row 12
     * scrolled 30 px under the top edge gives tmp1 = 12 and tmp2 = -30. If the view has no
     * children, getChildAt(0) is null, getTop throws and ActivityAllFolders is not started, but
     * finish below still closes this screen.
     */
    public void returnToAllFolders()
    {
        try
        {
            int index = 0;
            int top = 0;
            Parcelable savedCurrentListState = null;
            // When getFoldersListType() returns 4 the grid is on screen, otherwise the list. The same
            // test picks the view in getPageView and restoreFromIntent.
            if(mainService.getFoldersListType() == 4)
            {
                index = gridView.getFirstVisiblePosition();
                View v = gridView.getChildAt(0);
                top = v.getTop();
                savedCurrentListState = gridView.onSaveInstanceState();
            }
            else
            {
                index = listView.getFirstVisiblePosition();
                View v = listView.getChildAt(0);
                top = v.getTop();
                savedCurrentListState = listView.onSaveInstanceState();
            }

            // The keys tmp1, tmp2 and tmp5 carry the position, offset and state; intent_extra
            // tells the receiver which screen sent them.
            Intent intent = new Intent(getApplicationContext(), ActivityAllFolders.class);
            try
            {
                intent.putExtra("tmp1", index);
                intent.putExtra("tmp2", top);
                intent.putExtra("tmp5", savedCurrentListState);
                intent.putExtra("intent_extra", "multiselect_folders");
                // REORDER_TO_FRONT brings an existing ActivityAllFolders instance forward instead
                // of stacking a new one, so it receives the extras through onNewIntent.
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            }
            catch (Exception e){}
            startActivity(intent);
        }
        catch (Exception e){}

        // Placed outside the try so the screen closes even when gathering scroll data or starting
        // the activity fails.
        finish();
    }
    //<<<<<<<<<<<<<<<<<<<<<<<<<< main <<<<<<<<<<<<<<<<<<<<<<<<<<<<<<


	public void restoreFromIntent()
    {
		// Called from onServiceConnected and from every onResume once bound. The extras are
		// removed right after reading so a later resume does not scroll again or reselect a folder
		// the user has since unticked.
		try
        {
			// tmp1 and tmp2 come from the calling screen's scroll position, tmp5 is a saved view
			// state, and tmp3 is the path of a folder to tick on arrival.
			int index  = getIntent().getIntExtra("tmp1", -1);
			int top = getIntent().getIntExtra("tmp2", -1);
			Parcelable savedCurrentListState  = getIntent().getParcelableExtra("tmp5");
			String folderPathToSelect = getIntent().getStringExtra("tmp3");
			getIntent().removeExtra("tmp1");
			getIntent().removeExtra("tmp2");
			getIntent().removeExtra("tmp3");
			getIntent().removeExtra("tmp5");
			getIntent().removeExtra("intent_extra");
			
			// -1 is the default used for absent extras, so the position must be present to restore
			// the scroll position; the offset may take any value.
			if(index != -1)
            {
                if(mainService.getFoldersListType() == 4)
                {
                    // The grid restores only the position; the pixel offset is used by the list
                    // alone.
                    gridView.setSelection(index);
                }
                else
                {
                    listView.setSelectionFromTop(index, top);
                }
            }

            // The isFolderSelected check matters because selectFolder appends without checking, so
            // selecting twice would duplicate both the folder entry and all of its track ids.
            if(folderPathToSelect != null && !isFolderSelected(folderPathToSelect))
            {
                selectFolder(folderPathToSelect);
                folderAdapter.notifyDataSetChanged();
                // The folder is appended at the end of the selection without rebuildSelection, so
                // its ids come after those of any earlier selected folders, whatever their list
                // order.
                selectCountText.setText(String.format(Locale.getDefault(), "%d / %d", selectedFolders.size(), folders.size()));
            }
		}
		catch(Exception e)
        {
		}
	}


    //>>>>>>>>>>>>>>>>>>>>>>>>> Multi Select >>>>>>>>>>>>>>>>>>>>>>>>>>>>>
    public void folderClicked(View view)
    {
        // Each row's tag is a SongViewHolder whose path is the folder's full directory path, the
        // same value LabeledSession.getTag() returns. The tapped row is recoloured directly
        // instead of through notifyDataSetChanged, so only that row redraws.
        try
        {
            SongViewHolder viewHolder = (SongViewHolder) view.getTag();
            String folderPath = viewHolder.path;

            if(isFolderSelected(folderPath))
            {
                deselectFolder(folderPath);
                ((LinearLayout)view.findViewById(R.id.selector)).setBackgroundResource(R.color.multiUnselectedColor);
                ((ImageView)view.findViewById(R.id.check_box_img)).setVisibility(View.GONE);
            }
            else
            {
                selectFolder(folderPath);
                ((LinearLayout)view.findViewById(R.id.selector)).setBackgroundResource((mainService.getFoldersListType() == 4) ? R.drawable.z_view_bk14 : R.color.multiSelectedColor);
                ((ImageView)view.findViewById(R.id.check_box_img)).setVisibility(View.VISIBLE);
            }

            // Puts the selection back into list order after the toggle. For example, with folders
            // A, B, C on screen, ticking C and then A leaves selectedFolders as [A, C] and the
            // track ids of A ahead of those of C.
            rebuildSelection();

            // Shown as selected over total, for example "2 / 15".
            selectCountText.setText(String.format(Locale.getDefault(), "%d / %d", selectedFolders.size(), folders.size()));

            // An empty selection closes this screen only when isCancelSelectionModeOnZero() is true.
            // Otherwise the screen stays with 0 selected.
            if(mainService.isCancelSelectionModeOnZero() && selectedFolders.size() == 0) // return to "All Folders" when nothing is selected
            {
                returnToAllFolders();
            }
        }
        catch(Exception e){}
    }


    /**
     * The guard checks the number of selected folders, not ids. The ids are unboxed from the Long
     * list into a long array in selection order, so after rebuildSelection or a select-all, range
     * or inverse action, ids[0] is the first track of the topmost ticked folder. That track starts
     * now and the whole array becomes the playlist source.
     */
    public void playSelectedItems(View view)
    {
        try
        {
            if(selectedFolders.size() > 0)
            {
                long[] ids = new long[selectedTrackIds.size()];
                for(int i=0; i<selectedTrackIds.size(); i++)
                {
                    ids[i] = (long) selectedTrackIds.get(i);
                }

                mainService.playTrackNow(ids[0]);
                mainService.setPlaylistSource(ids, "", getString(R.string.folders), false, true);

                returnToAllFolders();

                mainService.showToast(getApplicationContext(), getResources().getString(R.string.playing_selected_folders), Toast.LENGTH_SHORT);
            }
            else
            {
                mainService.showToast(getApplicationContext(), getResources().getString(R.string.no_folder_selected), Toast.LENGTH_SHORT);
            }
        }
        catch(Exception e){}
    }


    /**
     * Only positive ids become content URIs; any others are counted and reported in the toast. For
     * example, five selected ids with one that is not positive give four URIs and a count of 1 in
     * the message. MediaStore.createDeleteRequest returns a PendingIntent that shows the system
     * confirmation, and the answer arrives in onActivityResult.
     */
    private void requestDeleteSelected()
    {
        // The ids are copied before the system dialog opens, so the result handler removes exactly
        // what was requested even if the selection changes meanwhile. The copy holds only the ids
        // that were sent for deletion.
        pendingDeleteIds = new ArrayList<>();

        List<Uri> uris = new ArrayList<>();
        for (int i = 0; i < selectedTrackIds.size(); i++)
        {
            if (((long) selectedTrackIds.get(i)) > 0)
            {
                uris.add(ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, (long) selectedTrackIds.get(i)));
                pendingDeleteIds.add(selectedTrackIds.get(i));
            }
        }

        if (uris.size() < selectedTrackIds.size())
        {
            mainService.showToastMessage(String.format(Locale.getDefault(), getString(R.string.no_write_permission_for_this_many_files), selectedTrackIds.size() - uris.size()));
        }

        if (uris.size() > 0)
        {
            uris = uris.subList(0, uris.size());
            PendingIntent pi = MediaStore.createDeleteRequest(getContentResolver(), uris);
            try
            {
                // Request code 1236 must equal the value checked in onActivityResult, or the
                // confirmed deletion is never applied to the service's track list.
                startIntentSenderForResult(pi.getIntentSender(), 1236, null, 0, 0, 0);
            }
            catch (Exception e) {}
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        // Only a confirmed request changes anything. On cancel, pendingDeleteIds keeps its ids
        // until the next request replaces the list, and the screen stays open.
        if (requestCode == 1236)
        {
            if (resultCode == android.app.Activity.RESULT_OK)
            {
                try
                {
                    // The service drops the deleted ids from its own track data so other screens
                    // stop listing the removed files; the list is cleared so a repeated result
                    // cannot remove them again.
                    mainService.removeTracks(pendingDeleteIds);
                    pendingDeleteIds.clear();

                    returnToAllFolders();

                    mainService.showToast(getApplicationContext(), getString(R.string.deleted_successfully), Toast.LENGTH_SHORT);
                }
                catch (Exception e) {}
            }
        }
    }


    /**
     * enqueueAllLast appends the selected ids after everything already queued, in selection order.
     */
    public void addSelectedItemsToQueue(View view)
    {
        try
        {
            if(selectedFolders.size() > 0)
            {
                long[] ids = new long[selectedTrackIds.size()];
                for(int i=0; i<selectedTrackIds.size(); i++)
                {
                    ids[i] = (long) selectedTrackIds.get(i);
                }

                mainService.enqueueAllLast(ids);

                returnToAllFolders();
            }
            else
            {
                mainService.showToast(getApplicationContext(), getResources().getString(R.string.no_folder_selected), Toast.LENGTH_SHORT);
            }
        }
        catch(Exception e){}
    }


    /**
     * addAllToQueueNext receives the same id array but places the tracks to play next rather than
     * at the end.
     */
    public void playSelectedItemsNext(View view)
    {
        try
        {
            if(selectedFolders.size() > 0)
            {
                long[] ids = new long[selectedTrackIds.size()];
                for(int i=0; i<selectedTrackIds.size(); i++)
                {
                    ids[i] = (long) selectedTrackIds.get(i);
                }

                mainService.addAllToQueueNext(ids);

                returnToAllFolders();
            }
            else
            {
                mainService.showToast(getApplicationContext(), getResources().getString(R.string.no_folder_selected), Toast.LENGTH_SHORT);
            }
        }
        catch(Exception e){}
    }


    /**
     * returnToAllFolders runs before the share intent is built, so the chooser is started after
     * ActivityAllFolders and opens above it. The intent itself uses the content URI of each
     * selected id.
     */
    public void shareSelectedItems(View view)
    {
        try
        {
            if(selectedFolders.size() > 0)
            {
                returnToAllFolders();

                ArrayList<Uri> uris = new ArrayList<>();
                for(int i=0; i<selectedTrackIds.size(); i++)
                {
                    uris.add(ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, (long) selectedTrackIds.get(i)));
                }

                Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
                intent.setType("audio/*");
                intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);

                startActivity(Intent.createChooser(intent, getResources().getString(R.string.share_tracks)));
            }
            else
            {
                mainService.showToast(getApplicationContext(), getResources().getString(R.string.no_folder_selected), Toast.LENGTH_SHORT);
            }
        }
        catch (Exception e){}
    }


    /**
     * An exception while building the delete request returns at once, skipping the empty-selection
     * toast below; an empty selection skips the request and reaches the toast.
     */
    public void checkAndDeleteSelectedItems(View view)
    {
        try
        {
            if(selectedFolders.size() != 0)
            {
                requestDeleteSelected();
            }
        }
        catch (Exception e) {return;}

        try
        {
            if(selectedFolders.size() == 0)
            {
                mainService.showToast(getApplicationContext(), getResources().getString(R.string.no_folder_selected), Toast.LENGTH_SHORT);
            }
        }
        catch (Exception e) {}
    }


    public void openFolderMenu(View view)
    {
    }


    /**
     * Receives the playlist name stored as the tag of the tapped row in
     * openPlaylistChooserSelectedItems and adds every selected id to that playlist.
     */
    public void addSelectedToPlaylist(String playlistName)
    {
        try
        {
            mainService.addSongsToPlaylist(playlistName, selectedTrackIds);

            returnToAllFolders();
        }
        catch (Exception e) {}
    }


    public void addSelectedToPlaylistAt(int playlistIndex)
    {
        try
        {
            // The index is a popup item id. Item i was added with id i, so getSortedPlaylists() must
            // return the same order between building the menu and the click.
            mainService.addSongsToPlaylist(((Playlist2) mainService.getSortedPlaylists().get(playlistIndex)).getName(), selectedTrackIds);

            returnToAllFolders();
        }
        catch (Exception e) {}
    }


    /**
     * Both lists are cleared first because selectFolder appends without a duplicate check; walking
     * folders by index leaves the selection and its ids in list order.
     */
    public void selectAllItems(View view)
    {
        try
        {
            selectedFolders.clear();
            selectedTrackIds.clear();

            for(int i=0; i<folders.size(); i++)
            {
                selectFolder(((LabeledSession)folders.get(i)).getTag());
            }
            folderAdapter.notifyDataSetChanged();

            selectCountText.setText(String.format(Locale.getDefault(), "%d / %d", selectedFolders.size(), folders.size()));
        }
        catch (Exception e){}
    }


    /**
     * Clearing both lists and notifying the adapter unticks every row at once; unlike
     * folderClicked, an empty selection here never closes the screen.
     */
    public void deSelectAllItems(View view)
    {
        try
        {
            selectedFolders.clear();
            selectedTrackIds.clear();

            folderAdapter.notifyDataSetChanged();
            selectCountText.setText(String.format(Locale.getDefault(), "%d / %d", selectedFolders.size(), folders.size()));
        }
        catch (Exception e){}
    }


    /**
     * Needs at least two ticked folders and then ticks every folder between the first and last
     * ticked index, inclusive. For example, with folders 2 and 5 ticked, folders 2, 3, 4 and 5 end
     * up selected and the counter shows 4.
     */
    public void selectInterval(View view)
    {
        try
        {
            if(selectedFolders.size() < 2) return;

            int first = firstSelectedIndex();
            int last = lastSelectedIndex();

            ArrayList toSelect = new ArrayList();
            for(int i=first; i<=last; i++)
            {
                // The range is copied into a new list before clearing, because the indexes came
                // from the selection that the clear removes.
                toSelect.add((LabeledSession) folders.get(i));
            }

            selectedFolders.clear();
            selectedTrackIds.clear();

            for(int i=0; i<toSelect.size(); i++)
            {
                selectFolder(((LabeledSession) toSelect.get(i)).getTag());
            }
            folderAdapter.notifyDataSetChanged();

            selectCountText.setText(String.format(Locale.getDefault(), "%d / %d", selectedFolders.size(), folders.size()));
        }
        catch(Exception e){}
    }


    /**
     * The folders to tick are collected before clearing, because isFolderSelected reads
     * selectedFolders. For example, 10 folders with 3 ticked become 7 ticked, in list order.
     */
    public void selectInverse(View view)
    {
        try
        {
            ArrayList toSelect = new ArrayList();
            for(int i=0; i<folders.size(); i++)
            {
                if(!isFolderSelected(((LabeledSession) folders.get(i)).getTag()))
                {
                    toSelect.add((LabeledSession) folders.get(i));
                }
            }

            selectedFolders.clear();
            selectedTrackIds.clear();

            for(int i=0; i<toSelect.size(); i++)
            {
                selectFolder(((LabeledSession) toSelect.get(i)).getTag());
            }
            folderAdapter.notifyDataSetChanged();

            selectCountText.setText(String.format(Locale.getDefault(), "%d / %d", selectedFolders.size(), folders.size()));
        }
        catch(Exception e){}
    }


    /**
     * Returns everything before the last slash, for example "/storage/Music/Rock/a.mp3" becomes
     * "/storage/Music/Rock". A path without a slash makes lastIndexOf return -1, substring throws,
     * and the result is an empty string; a null path also yields an empty string.
     */
    public String parentPath(String path)
    {
        try
        {
            return path.substring(0, path.lastIndexOf("/"));
        }
        catch (Exception e) {return "";}
    }


    /**
     * Returns the text after the last slash, for example "/storage/Music/Rock" becomes "Rock". A
     * path without a slash gives lastIndexOf -1, so the whole string comes back; only a null path
     * gives an empty string.
     */
    public String getFileName(String path)
    {
        try
        {
            return path.substring(path.lastIndexOf("/") + 1);
        }
        catch (Exception e) {return "";}
    }


    /**
     * Linear search by full directory path; returns null when no folder has that path.
     * reloadFolders calls it once or twice per track, so building the list takes time in
     * proportion to tracks times folders.
     */
    public LabeledSession findFolder(String folderPath)
    {
        for(int i=0; i<folders.size(); i++)
        {
            if(((LabeledSession)folders.get(i)).getTag().equals(folderPath))
            {
                return (LabeledSession)folders.get(i);
            }
        }

        return null;
    }


    /**
     * Same search over the selection only; matching by path means it still finds entries whose
     * LabeledSession objects came from an earlier reloadFolders.
     */
    public LabeledSession findSelectedFolder(String folderPath)
    {
        for(int i=0; i<selectedFolders.size(); i++)
        {
            if(((LabeledSession)selectedFolders.get(i)).getTag().equals(folderPath))
            {
                return (LabeledSession)selectedFolders.get(i);
            }
        }

        return null;
    }


    /**
     * A folder counts as selected when any entry in selectedFolders has the same path.
     */
    public boolean isFolderSelected(String folderPath)
    {
        if(findSelectedFolder(folderPath) != null)
        {
            return true;
        }
        return false;
    }


    /**
     * Appends without checking for an existing entry, so every caller either tests
     * isFolderSelected first or clears both lists beforehand. The track ids come from the
     * service's songs for that path, in the order it returns them.
     */
    public void selectFolder(String folderPath)
    {
        selectedFolders.add(findFolder(folderPath));

        selectedTrackIds.addAll(mainService.songsToIds(mainService.getSongsByFolder(folderPath)));
    }


    /**
     * Removes only the first entry with that path, then removeAll drops every occurrence of the
     * folder's track ids from selectedTrackIds.
     */
    public void deselectFolder(String folderPath)
    {
        for(int j=0; j<selectedFolders.size(); j++)
        {
            if(((LabeledSession)selectedFolders.get(j)).getTag().equals(folderPath))
            {
                selectedFolders.remove(j);
                break;
            }
        }

        selectedTrackIds.removeAll(mainService.songsToIds(mainService.getSongsByFolder(folderPath)));
    }


    /**
     * Rebuilds both lists from scratch in on-screen order, keeping only folders whose path still
     * appears in folders. This reorders the ids to match list order and drops selections whose
     * folder vanished after a reload.
     */
    public void rebuildSelection()
    {
        try
        {
            ArrayList tmpArrayList = new ArrayList();

            for(int i=0; i<folders.size(); i++)
            {
                if(findSelectedFolder(((LabeledSession)folders.get(i)).getTag()) != null)
                {
                    tmpArrayList.add((LabeledSession)folders.get(i));
                }
            }

            selectedFolders.clear();
            selectedTrackIds.clear();
            for(int j=0; j<tmpArrayList.size(); j++)
            {
                selectFolder(((LabeledSession)tmpArrayList.get(j)).getTag());
            }
        }
        catch (Exception e){}
    }


    /**
     * Returns -1 when nothing is selected; selectInterval calls it only after checking for at
     * least two selected folders.
     */
    public int firstSelectedIndex()
    {
        for(int i=0; i<folders.size(); i++)
        {
            if(isFolderSelected(((LabeledSession)folders.get(i)).getTag()))
            {
                return i;
            }
        }

        return -1;
    }


    /**
     * Scans from the end so the first hit is the last selected index; returns -1 when nothing is
     * selected.
     */
    public int lastSelectedIndex()
    {
        for(int i=folders.size()-1; i>=0; i--)
        {
            if(isFolderSelected(((LabeledSession)folders.get(i)).getTag()))
            {
                return i;
            }
        }

        return -1;
    }
    //<<<<<<<<<<<<<<<<<<<<<<<<< Multi Select <<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<


	//>>>>>>>>>>>>>>>>>>>>>>>>>> menu >>>>>>>>>>>>>>>>>>>>>>>>>>>>
    public void openPlaylistChooserSelectedItems(View anchor)
    {
        // Builds a dialog with a "new playlist" row and one text row plus divider for each
        // playlist from getSortedPlaylists(). Each row stores the playlist name as its tag, and
        // tapping it adds the selection under that name. Unlike the popup variant, it does not
        // check for an empty selection first.
        try
        {
            LayoutInflater inflater = LayoutInflater.from(this);
            LinearLayout dialogLayout = (LinearLayout) inflater.inflate(R.layout.layout_dialog_menu_playlists_list, null);

            LinearLayout makePlaylistButton = (LinearLayout) dialogLayout.findViewById(R.id.new_playlist);
            LinearLayout playlistsContainer = (LinearLayout) dialogLayout.findViewById(R.id.items_container);

            makePlaylistButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // The create dialog is shown before this chooser is cancelled; the create
                    // dialog is independent of the chooser, so cancelling the chooser leaves it
                    // open.
                    showCreatePlaylistDialog();
                    playlistDialog.cancel();
                }
            });

            for(int i=0; i<mainService.getSortedPlaylists().size(); i++)
            {
                TextView playlistItem = (TextView) inflater.inflate(R.layout.layout_playlist_item_text, dialogLayout, false);

                LinearLayout divider = (LinearLayout) inflater.inflate(R.layout.layout_playlist_item_divider, dialogLayout, false);

                playlistItem.setText(((Playlist2) mainService.getSortedPlaylists().get(i)).getName());
                playlistItem.setTag(((Playlist2) mainService.getSortedPlaylists().get(i)).getName());
                playlistItem.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        addSelectedToPlaylist((String) v.getTag());
                        playlistDialog.cancel();
                    }
                });

                playlistsContainer.addView(playlistItem);
                playlistsContainer.addView(divider);
            }

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setView(dialogLayout);
            // builder.show() returns the dialog, stored so the row handlers above can cancel it
            // after they act.
            playlistDialog = builder.show();
        }
        catch (Exception e) {};
    }


    public void openPlaylistChooserPopupSelectedItems(View anchor)
    {
        try
        {
            // The menu's own make_playlist entry comes from the inflated resource; the playlists
            // are added in group 1 with item id i and order i + 1, so the clicked item id is the
            // playlist's index in getSortedPlaylists().
            if(selectedFolders.size() > 0)
            {
                PopupMenu popup = new PopupMenu(this, anchor);
                getMenuInflater().inflate(R.menu.menu_add_to_playlist, popup.getMenu());

                try
                {
                    for(int i=0; i<mainService.getSortedPlaylists().size(); i++)
                    {
                        popup.getMenu().add(1, i, i+1, ((Playlist2) mainService.getSortedPlaylists().get(i)).getName());
                    }
                }
                catch (Exception e) {}

                popup.show();

                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener()
                {
                    @Override
                    public boolean onMenuItemClick(MenuItem item)
                    {
                        try
                        {
                            // The make_playlist entry is tested first; any other item id is
                            // treated as a playlist index.
                            if(item.getItemId() == R.id.make_playlist)
                            {
                                showCreatePlaylistDialog();
                            }
                            else
                            {
                                addSelectedToPlaylistAt(item.getItemId());
                            }
                        }
                        catch (Exception e) {}

                        return true;
                    }
                });
            }
            else
            {
                mainService.showToast(getApplicationContext(), getResources().getString(R.string.no_folder_selected), Toast.LENGTH_SHORT);
            }
        }
        catch (Exception e) {}
    }


    public void menuButtonClicked(View anchor)
    {
        try
        {
            LayoutInflater inflater = LayoutInflater.from(this);
            // Ten actions are wired to the same methods that the layout buttons call. Each passes
            // null, which those methods ignore, and then cancels this menu dialog.
            LinearLayout dialogLayout = (LinearLayout) inflater.inflate(R.layout.layout_dialog_menu_multi_select_folders, null);

            LinearLayout playButton = (LinearLayout) dialogLayout.findViewById(R.id.play);
            LinearLayout enqueueNextButton = (LinearLayout) dialogLayout.findViewById(R.id.enqueue_next);
            LinearLayout enqueueLastButton = (LinearLayout) dialogLayout.findViewById(R.id.enqueue_last);
            LinearLayout addToPlaylistButton = (LinearLayout) dialogLayout.findViewById(R.id.add_to_playlist);
            LinearLayout shareButton = (LinearLayout) dialogLayout.findViewById(R.id.share);
            LinearLayout deleteButton = (LinearLayout) dialogLayout.findViewById(R.id.delete);
            LinearLayout selectAllButton = (LinearLayout) dialogLayout.findViewById(R.id.select_all);
            LinearLayout deselectAllButton = (LinearLayout) dialogLayout.findViewById(R.id.deselect_all);
            LinearLayout selectRangeButton = (LinearLayout) dialogLayout.findViewById(R.id.select_range);
            LinearLayout selectInverseButton = (LinearLayout) dialogLayout.findViewById(R.id.select_inverse);

            playButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    playSelectedItems(null);
                    // Cancelling after the action means the dialog is dismissed even when the
                    // action has already called returnToAllFolders and finished the activity.
                    menuDialog.cancel();
                }
            });

            enqueueNextButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    playSelectedItemsNext(null);
                    menuDialog.cancel();
                }
            });

            enqueueLastButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    addSelectedItemsToQueue(null);
                    menuDialog.cancel();
                }
            });

            addToPlaylistButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // The anchor is passed along, although the dialog chooser builds its own
                    // layout and does not place anything against it.
                    openPlaylistChooserSelectedItems(anchor);
                    menuDialog.cancel();
                }
            });

            shareButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    shareSelectedItems(null);
                    menuDialog.cancel();
                }
            });

            deleteButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    checkAndDeleteSelectedItems(null);
                    menuDialog.cancel();
                }
            });

            selectAllButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    selectAllItems(null);
                    menuDialog.cancel();
                }
            });

            deselectAllButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    deSelectAllItems(null);
                    menuDialog.cancel();
                }
            });

            selectRangeButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    selectInterval(null);
                    menuDialog.cancel();
                }
            });

            selectInverseButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    selectInverse(null);
                    menuDialog.cancel();
                }
            });

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setView(dialogLayout);
            menuDialog = builder.show();
        }
        catch (Exception e) {}
    }


    public void menuButtonPopupClicked(View anchor)
    {
        try
        {
            // Offers the same actions as menuButtonClicked through menu item ids; ids that match
            // none of the branches are ignored, and the listener returns true in every case.
            PopupMenu popup = new PopupMenu(this, anchor);
            getMenuInflater().inflate(R.menu.menu_multi_select_folders, popup.getMenu());
            popup.show();

            popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener()
            {
                @Override
                public boolean onMenuItemClick(MenuItem item)
                {
                    try
                    {
                        if(item.getItemId() == R.id.select_all)
                        {
                            selectAllItems(null);

                        }
                        else if(item.getItemId() == R.id.deselect_all)
                        {
                            deSelectAllItems(null);
                        }
                        else if(item.getItemId() == R.id.select_interval)
                        {
                            selectInterval(null);
                        }
                        else if(item.getItemId() == R.id.select_inverse)
                        {
                            selectInverse(null);
                        }
                        else if(item.getItemId() == R.id.play_selected)
                        {
                            playSelectedItems(null);
                        }
                        else if(item.getItemId() == R.id.play_selected_next)
                        {
                            playSelectedItemsNext(null);
                        }
                        else if(item.getItemId() == R.id.add_selected_to_queue)
                        {
                            addSelectedItemsToQueue(null);
                        }
                        else if(item.getItemId() == R.id.add_selected_to_playlist)
                        {
                            openPlaylistChooserSelectedItems(anchor);
                        }
                        else if(item.getItemId() == R.id.share_selected)
                        {
                            shareSelectedItems(null);
                        }
                        else if(item.getItemId() == R.id.delete_selected)
                        {
                            checkAndDeleteSelectedItems(null);
                        }
                    }
                    catch (Exception e) {}

                    return true;
                }
            });
        }
        catch (Exception e) {}
    }


    public void showCreatePlaylistDialog()
    {
        try
        {
            LayoutInflater inflater = LayoutInflater.from(this);
            // The new playlist gets all currently selected ids under the typed name, and the
            // screen then returns to the folders list; an empty name shows a toast instead.
            LinearLayout dialogLayout = (LinearLayout) inflater.inflate(R.layout.layout_dialog_create_playlist, null);

            final EditText editText = (EditText) dialogLayout.findViewById(R.id.edit_text);

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setView(dialogLayout);
            builder.setPositiveButton(getResources().getString(R.string.ok),
                    new DialogInterface.OnClickListener()
                    {
                        public void onClick(DialogInterface dialog, int id)
                        {
                            // Whitespace around the name is removed, so "  Rock " becomes "Rock"
                            // and an input of only spaces counts as empty.
                            String newPlaylistName = editText.getText().toString().trim();

                            if(!newPlaylistName.isEmpty())
                            {
                                mainService.createPlaylistWithSongs(selectedTrackIds, newPlaylistName);

                                returnToAllFolders();
                            }
                            else
                            {
                                try
                                {
                                    mainService.showToast(getApplicationContext(), getString(R.string.empty_name), Toast.LENGTH_SHORT);
                                }
                                catch (Exception e) {}
                            }
                            // The dialog closes in both cases, so after an empty-name toast the
                            // user has to open it again.
                            dialog.cancel();
                        }
                    });

            builder.setNegativeButton(getResources().getString(R.string.cancel),
                    new DialogInterface.OnClickListener()
                    {
                        public void onClick(DialogInterface dialog, int id)
                        {
                            dialog.cancel();
                        }
                    });

            builder.show();
        }
        catch(Exception e) {}
    }
    //<<<<<<<<<<<<<<<<<<<<<<<<<< menu <<<<<<<<<<<<<<<<<<<<<<<<<<<


    //>>>>>>>>>>>>>>>>>>>>>>>>>> folders >>>>>>>>>>>>>>>>>>>>>>>>>>>>
    public void reloadFolders()
    {
        // Rebuilds everything in order: save scroll states, reset the pager, collect and sort
        // tracks, group them into folders, sort the folders, install one adapter in both views,
        // and restore the scroll. Each step has its own try, so a failure in one step still lets
        // the later steps run with whatever data exists.
        try
        {
            // Saved before the adapters are replaced, because setting a new adapter resets the
            // view's scroll position.
            listViewState = listView.onSaveInstanceState();
            gridViewState = gridView.onSaveInstanceState();
        }
        catch (Exception e) {}

        // A new pager adapter is built on each reload so getPageView picks the grid or the list
        // from the current getFoldersListType() value.
        pagerAdapter = new FolderPagerAdapter(1, new String[] {getString(R.string.folders)});
        viewPager.setAdapter(pagerAdapter);


        try
        {
            allTracks = new ArrayList();
            allTracks.addAll(mainService.getTracks());
            // Upper-casing makes the title comparison ignore case, so "abc" and "ABC" sort
            // together; the result fixes the order in which tracks join their folders.
            Collections.sort(allTracks, new Comparator<Song>()
            {
                public int compare(Song o1, Song o2)
                {
                    return o1.getTitle().toUpperCase().compareTo(o2.getTitle().toUpperCase());
                }
            });
        }
        catch (Exception e){}


        try
        {
            folders = new ArrayList();
            for (int i=0; i<allTracks.size(); i++)
            {
                // Tracks are grouped by parent directory. For example, "/m/Rock/a.mp3" and
                // "/m/Rock/b.mp3" share one folder tagged "/m/Rock" and named "Rock". The first
                // track of a folder, in title order, supplies the album id passed to the
                // constructor, and later tracks are added to that folder with the service's
                // split-albums flag.
                if(findFolder(parentPath(((Song)allTracks.get(i)).getFilePath())) != null)
                {
                    findFolder(parentPath(((Song)allTracks.get(i)).getFilePath())).addItem((Song)allTracks.get(i), mainService.isSplitAlbums());
                }
                else
                {
                    LabeledSession folder = new LabeledSession(((Song)allTracks.get(i)).getAlbumId(), getFileName(parentPath(((Song)allTracks.get(i)).getFilePath())), parentPath(((Song)allTracks.get(i)).getFilePath()));
                    folder.addItem((Song)allTracks.get(i), mainService.isSplitAlbums());
                    folders.add(folder);
                }
            }

            // Case-insensitive name order is the baseline. Collections.sort is stable, so each
            // sort below keeps folders with equal keys in this name order.
            Collections.sort(folders, new Comparator<LabeledSession>()
            {
                public int compare(LabeledSession o1, LabeledSession o2)
                {
                    return o1.getName().toUpperCase().compareTo(o2.getName().toUpperCase());
                }
            });

            // Any value not matched below leaves the list in ascending name order.
            String selectedSortBy = mainService.getSortFolders();

            if(selectedSortBy.equals("name_inverse"))
            {
                Collections.sort(folders, new Comparator<LabeledSession>()
                {
                    public int compare(LabeledSession o1, LabeledSession o2)
                    {
                        return o2.getName().toUpperCase().compareTo(o1.getName().toUpperCase());
                    }
                });
            }
            else if(selectedSortBy.equals("path"))
            {
                Collections.sort(folders, new Comparator<LabeledSession>()
                {
                    public int compare(LabeledSession o1, LabeledSession o2)
                    {
                        return o1.getTag().toUpperCase().compareTo(o2.getTag().toUpperCase());
                    }
                });
            }
            else if(selectedSortBy.equals("path_inverse"))
            {
                Collections.sort(folders, new Comparator<LabeledSession>()
                {
                    public int compare(LabeledSession o1, LabeledSession o2)
                    {
                        return o2.getTag().toUpperCase().compareTo(o1.getTag().toUpperCase());
                    }
                });
            }
            else if(selectedSortBy.equals("date"))
            {
                Collections.sort(folders, new Comparator<LabeledSession>()
                {
                    public int compare(LabeledSession o1, LabeledSession o2)
                    {
                        // "date" orders by each folder's earliest time ascending, while
                        // "date_inverse" orders by each folder's latest time descending, so the
                        // two orders are not exact reverses. The year pair below follows the same
                        // min/max split.
                        return (int)(o1.getMinTime()-o2.getMinTime());
                    }
                });
            }
            else if(selectedSortBy.equals("date_inverse"))
            {
                Collections.sort(folders, new Comparator<LabeledSession>()
                {
                    public int compare(LabeledSession o1, LabeledSession o2)
                    {
                        return (int)(o2.getMaxTime()-o1.getMaxTime());
                    }
                });
            }
            else if(selectedSortBy.equals("year"))
            {
                Collections.sort(folders, new Comparator<LabeledSession>()
                {
                    public int compare(LabeledSession o1, LabeledSession o2)
                    {
                        return o1.getMinYear()-o2.getMinYear();
                    }
                });
            }
            else if(selectedSortBy.equals("year_inverse"))
            {
                Collections.sort(folders, new Comparator<LabeledSession>()
                {
                    public int compare(LabeledSession o1, LabeledSession o2)
                    {
                        return o2.getMaxYear()-o1.getMaxYear();
                    }
                });
            }
            else if(selectedSortBy.equals("duration"))
            {
                Collections.sort(folders, new Comparator<LabeledSession>()
                {
                    public int compare(LabeledSession o1, LabeledSession o2)
                    {
                        // Orders by each folder's total track duration, shortest first; the
                        // inverse branch puts the longest first.
                        return (int)(o1.getTotalDuration()-o2.getTotalDuration());
                    }
                });
            }
            else if(selectedSortBy.equals("duration_inverse"))
            {
                Collections.sort(folders, new Comparator<LabeledSession>()
                {
                    public int compare(LabeledSession o1, LabeledSession o2)
                    {
                        return (int)(o2.getTotalDuration()-o1.getTotalDuration());
                    }
                });
            }
            else if(selectedSortBy.equals("tracks_count"))
            {
                Collections.sort(folders, new Comparator<LabeledSession>()
                {
                    public int compare(LabeledSession o1, LabeledSession o2)
                    {
                        // tracks_count uses getItemCount and albums_count uses getUniqueCount,
                        // each with smaller counts first unless the inverse variant is chosen.
                        return o1.getItemCount()-o2.getItemCount();
                    }
                });
            }
            else if(selectedSortBy.equals("tracks_count_inverse"))
            {
                Collections.sort(folders, new Comparator<LabeledSession>()
                {
                    public int compare(LabeledSession o1, LabeledSession o2)
                    {
                        return o2.getItemCount()-o1.getItemCount();
                    }
                });
            }
            else if(selectedSortBy.equals("albums_count"))
            {
                Collections.sort(folders, new Comparator<LabeledSession>()
                {
                    public int compare(LabeledSession o1, LabeledSession o2)
                    {
                        return o1.getUniqueCount()-o2.getUniqueCount();
                    }
                });
            }
            else if(selectedSortBy.equals("albums_count_inverse"))
            {
                Collections.sort(folders, new Comparator<LabeledSession>()
                {
                    public int compare(LabeledSession o1, LabeledSession o2)
                    {
                        return o2.getUniqueCount()-o1.getUniqueCount();
                    }
                });
            }
        }
        catch(Exception e){}

        try
        {
            // One adapter serves both the list and the grid; the list type, display settings and
            // extra-spacing flag are read from the services at this moment, so changing them takes
            // effect only on the next reload.
            folderAdapter = new MultiSelectFolderAdapter(ActivityMultiSelectFolders.this, folders, mainService.getFoldersListType(), preferencesService.getFoldersDisplaySettings(), mainService.isExtraSpacingInListMenu());
            listView.setAdapter(folderAdapter);
            gridView.setAdapter(folderAdapter);
        }
        catch(Exception e){}

        try
        {
            // The saved states are applied to the new adapters; a state saved before any adapter
            // existed may be null, in which case any exception is caught here.
            listView.onRestoreInstanceState(listViewState);
            gridView.onRestoreInstanceState(gridViewState);
        }
        catch(Exception e){}
    }
    //<<<<<<<<<<<<<<<<<<<<<<<<<< folders <<<<<<<<<<<<<<<<<<<<<<<<<

	
	//>>>>>>>>>>>>>>>>>>>>>>>>>>> bottom >>>>>>>>>>>>>>>>>>>>>>>>>>
    public void updateBarVisibility()
    {
        // Reads the bar settings from the service on every call; it runs when the main service
        // connects and whenever the loop setting changes.
        try
        {
            // The extended header bar setting shows the extended header and hides the bottom margin. The extended bottom bar
            // flag shows the extended bottom bar and its divider.
            findViewById(R.id.extended_header_bar).setVisibility(mainService.isShowExtendedHeaderBar() ? View.VISIBLE : View.GONE);
            findViewById(R.id.header_2_divider).setVisibility(mainService.isShowExtendedHeaderBar() ? View.VISIBLE : View.GONE);
            findViewById(R.id.header_margin_bottom).setVisibility(mainService.isShowExtendedHeaderBar() ? View.GONE : View.VISIBLE);
            findViewById(R.id.extended_bottom_bar).setVisibility(mainService.isShowExtendedBottomBar() ? View.VISIBLE : View.GONE);
            // Floating buttons appear only with the extended header bar off and when the service enables them
            // for lists.
            findViewById(R.id.floating_buttons_container).setVisibility((!mainService.isShowExtendedHeaderBar() && mainService.isShowFloatingButtonsInLists()) ? View.VISIBLE : View.GONE);
            findViewById(R.id.bottom_1_divider).setVisibility(mainService.isShowExtendedBottomBar() ? View.VISIBLE : View.GONE);
        }
        catch (Exception e) {}
    }


    public void bottomClicked(View view)
    {
        // Tapping the now-playing bar opens the player screen.
        openPlayer();
    }


    public void openPlayer()
    {
        try
        {
            Intent intent = new Intent(getApplicationContext(), ActivityPlayer.class);
            try
            {
                // REORDER_TO_FRONT brings an existing player instance forward; this screen stays
                // in the back stack underneath it.
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            }
            catch (Exception e){}
            startActivity(intent);
        }
        catch (Exception e){}
    }


    public void queueClicked(View view)
    {
        try
        {
            // Opens the playing queue with the same reorder-to-front behaviour as openPlayer.
            Intent intent = new Intent(getApplicationContext(), ActivityPlayingQueue.class);
            try
            {
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            }
            catch (Exception e){}
            startActivity(intent);
        }
        catch (Exception e){}
    }


    public void playPauseButtonClicked(View view)
    {
        try
        {
            // isPlaying comes from the refresh timer, so it can lag the service by up to one 200
            // ms tick; a tap in that window can send resume to a service that is already playing,
            // or the reverse.
            if(isPlaying)
            {
                mainService.pauseOrStopPlayback();
            }
            else
            {
                mainService.resumePlayback();
            }
        }
        catch (Exception e) {}
    }


    public void prevButtonClicked(View view)
    {
        try
        {
            mainService.skipBackOrPrevious();
        }
        catch (Exception e) {}
    }


    public void nextButtonClicked(View view)
    {
        try
        {
            mainService.playNext();
        }
        catch (Exception e) {}
    }


    public void shuffleButtonClicked(View view)
    {
        try
        {
            // Starts a random track among the selected ids, then installs all selected ids as the
            // playlist source and sets repeat mode 3. nextInt(n) returns 0 to n - 1, so eight ids
            // give an index from 0 to 7. If the folders hold no ids, nextInt(0) throws
            // IllegalArgumentException, the catch swallows it, and nothing plays.
            if(selectedFolders.size() > 0)
            {
                long[] ids = new long[selectedTrackIds.size()];
                for(int i=0; i<selectedTrackIds.size(); i++)
                {
                    ids[i] = (long) selectedTrackIds.get(i);
                }

                Random random = new Random();
                long randomTrackId = (long) selectedTrackIds.get(random.nextInt(selectedTrackIds.size()));

                mainService.playTrackNow(randomTrackId);
                mainService.setPlaylistSource(ids, "", getString(R.string.folders), false, true);
                mainService.setRepeatMode(3);

                returnToAllFolders();
            }
            else
            {
                mainService.showToast(getApplicationContext(), getResources().getString(R.string.no_folder_selected), Toast.LENGTH_SHORT);
            }
        }
        catch (Exception e){}
    }


    public void applyPreferences()
    {
        try
        {
            // Rereads the same keys and defaults as onCreate, so a setting changed on another
            // screen is visible here when this screen resumes.
            theme = settings.getInt("theme", 0);
            lightThemeColor = settings.getInt("theme_color_light", 0);
            darkThemeColor = settings.getInt("theme_color_dark", 0);
            language = settings.getString("language", "system");
            appFont = settings.getInt("app_font", 0);
            textSize = settings.getInt("app_text_size", 100);
            dayStartTime = settings.getFloat("day_start_time", 8f);
            dayEndTime = settings.getFloat("day_end_time", 20f);
            amoledMode = settings.getBoolean("use_amoled_in_day_night_mode", false);

            // The window colours and background are applied on every resume, even when nothing
            // changed.
            applyWindowTheme(this);

            // Any one difference triggers a rebuild. For example, a theme saved as 1 while this
            // screen was created with 0 makes the values differ and leads to recreate(). The float
            // day times are compared exactly.
            if(appliedTheme != theme || appliedLightThemeColor != lightThemeColor || appliedAppFont != appFont || !appliedLanguage.equals(language) || appliedDarkThemeColor != darkThemeColor || appliedDayStartTime != dayStartTime || appliedTextSize != textSize || appliedDayEndTime != dayEndTime || appliedAmoledMode != amoledMode)
            {
                appliedTheme = theme;
                appliedLightThemeColor = lightThemeColor;
                appliedDarkThemeColor = darkThemeColor;
                appliedDayStartTime = dayStartTime;
                appliedDayEndTime = dayEndTime;
                appliedAmoledMode = amoledMode;
                appliedAppFont = appFont;
                appliedLanguage = language;
                appliedTextSize = textSize;

                // recreate() runs onCreate again, which reads the settings afresh and reapplies
                // theme, locale, font and text size.
                recreate();
            }
        }
        catch (Exception e) {}
    }


    public void applyWindowTheme(Activity activity)
    {
        try
        {
            Window window = activity.getWindow();
            // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS must be set for the status and navigation bar
            // colours set below to be drawn by the window.
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(activity.getResources().getColor(R.color.topStatusBarColorMax));
            window.setNavigationBarColor(activity.getResources().getColor(R.color.bottomNavColorMax));
            window.setBackgroundDrawableResource(backgroundDrawables[backgroundIndex]);
        }
        catch(Exception e){}
    }
    //<<<<<<<<<<<<<<<<<<<<<<<<<<< bottom <<<<<<<<<<<<<<<<<<<<<<<<<<


    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // Theme, locale, font and text size are applied before super.onCreate and setContentView,
        // so whatever they change on this activity is in place when the layout is inflated. Each
        // applied value is set equal to its current value, so the first applyPreferences in
        // onResume finds no difference.
        try
        {
            settings = getApplicationContext().getSharedPreferences("my_settings", Context.MODE_PRIVATE);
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
            amoledMode = settings.getBoolean("use_amoled_in_day_night_mode", false);
            appliedAmoledMode = amoledMode;
            language = settings.getString("language", "system");
            appliedLanguage = language;
            appFont = settings.getInt("app_font", 0);
            appliedAppFont = appFont;
            textSize = settings.getInt("app_text_size", 100);
            appliedTextSize = textSize;

            // The returned index chooses the window background in applyWindowTheme; it stays 0 if
            // this block throws earlier.
            backgroundIndex = MediaUtils.applyAutoTheme(this, theme, dayStartTime, dayEndTime, lightThemeColor, darkThemeColor, amoledMode);
            MediaUtils.setAppLocale(this, language);
            MediaUtils.applyFontStyle(this, appFont);
            MediaUtils.applyTextSizeStyle(this, textSize);
        }
        catch(Exception e){}


        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_multi_select_folders);


        rootLayout = (LinearLayout) findViewById(R.id.root);
        headerLayout = (LinearLayout) findViewById(R.id.header);
        bottomLayout = (LinearLayout) findViewById(R.id.bottom);

        headerText = (TextView) findViewById(R.id.header_txt);
        selectCountText = (TextView) findViewById(R.id.select_count_txt);


        inflater = LayoutInflater.from(this);
        // Inflated with no parent so the pager can attach whichever one getPageView returns; the
        // other is never attached but still gets the shared adapter.
        listView = (ListView) inflater.inflate(R.layout.listview, null);
        gridView = (GridView) inflater.inflate(R.layout.gridview_small, null);

        viewPager = (ViewPager) findViewById(R.id.viewpager);


        try
        {
            // Created here, before the service binding begins in onResume, so the selection
            // methods have lists to work on by the time any folder can be tapped.
            selectedTrackIds = new ArrayList();
            selectedFolders = new ArrayList();
        }
        catch (Exception e){}


        // bottom layout >>>
        albumArtView = (ImageView) findViewById(R.id.album_art);
        songNameView = (TextView) findViewById(R.id.song_name);
        artistNameView = (TextView) findViewById(R.id.artist_name);
        playPauseButton = (ImageView) findViewById(R.id.play_pause);


        // auto refresh bottom bar >>>
        refreshTimer = new Timer();
        handler = new Handler();

        refreshTask = new TimerTask()
        {
            @Override
            public void run()
            {
                // TimerTask.run executes on the timer's background thread, so all view work is
                // posted to the handler and runs on the UI thread.
                handler.post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        // Task to be executed on the main UI thread

                        try // play/pause
                        {
                            // The icon changes only when the state flips, so unchanged ticks do no
                            // view work.
                            if(isPlaying != mainService.isPlaybackActive())
                            {
                                isPlaying = mainService.isPlaybackActive();

                                if(isPlaying)
                                {
                                    playPauseButton.setImageResource(R.drawable.pause_1);
                                }
                                else
                                {
                                    playPauseButton.setImageResource(R.drawable.play_1);
                                }
                            }
                        }
                        catch (Exception e){}

                        try // track id
                        {
                            // A new track id refreshes the title, artist and art and redraws the
                            // folder rows; while the service is not yet bound, the call throws and
                            // the catch retries on the next tick.
                            if(currentTrackId != mainService.getCurrentTrackId())
                            {
                                currentTrackId = mainService.getCurrentTrackId();

                                songNameView.setText(mainService.getCurrentTrackTitle());
                                artistNameView.setText(mainService.getArtistName());
                                albumArtView.setImageBitmap(mainService.getAlbumArtBitmap(getApplicationContext()));

                                folderAdapter.notifyDataSetChanged();
                            }
                        }
                        catch (Exception e){}
                    }
                });
            }
        };

        // The first tick runs after 100 ms and then one every 200 ms until onDestroy cancels the
        // timer.
        refreshTimer.schedule(refreshTask, 100, 200);
        // <<< bottom layout
    }


	//>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>
	//>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>
    @Override
    public void onStart()
    {
        super.onStart();
    }


    @Override
    public void onStop()
    {
        super.onStop();
    }


    @Override
    public void onResume()
    {
        // resume >>
        try
        {
            // The main service's bound flag controls the chain: when it is false, only the
            // preferences service is started and bound here, and its connection then binds the
            // main service.
            if(!mainServiceBound) // start & bind Preferences Service
            {
                preferencesServiceIntent = new Intent(this, PreferencesService.class);
                startForegroundService(preferencesServiceIntent);
                preferencesServiceBound = bindService(preferencesServiceIntent, preferencesServiceConnection, Context.BIND_AUTO_CREATE);
            }
        }
        catch (Exception e){}

        // Runs before the restore, and it may call recreate(), which rebuilds the activity from
        // onCreate.
        applyPreferences();

        // On the first resume, the service has not connected yet, so onServiceConnected does the
        // restore instead.
        if(mainServiceBound)
        {
            restoreFromIntent();
        }

        super.onResume();
    }


    @Override
    public void onPause()
    {
        super.onPause();
    }


    @Override
    protected void onNewIntent(Intent Intent)
    {
        try
        {
            // Makes the new extras visible to restoreFromIntent; Android calls onNewIntent before
            // onResume, so the restore in onResume reads them.
            setIntent(Intent);
        }
        catch (Exception ex){}

        super.onNewIntent(Intent);
    }


    @Override
    public void onDestroy()
    {
        try
        {
            // The listener is removed before unbinding so the service does not call back into a
            // destroyed activity; both flags are reset so the unbind calls are not repeated.
            if(mainServiceBound)
            {
                mainService.removeListener(this);
                unbindService(mainServiceConnection);
                mainServiceBound = false;
            }
            if(preferencesServiceBound)
            {
                unbindService(preferencesServiceConnection);
                preferencesServiceBound = false;
            }
        }
        catch (Exception e) {}

        // Timer.cancel stops further ticks; a runnable already posted to the handler can still run
        // once afterwards.
        try
        {
            // Cancel the timer when it's no longer needed
            refreshTimer.cancel();
        }
        catch (Exception e) {}

        super.onDestroy();
    }


    @Override
    public void onBackPressed()
    {
        // The system back key hands the scroll position back through returnToAllFolders instead of
        // only finishing.
        returnToAllFolders();
    }
    //<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<

        
    //>>>>>>>>>>>>>>>>>>>>>>>>>>> adapter >>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>
    public class FolderPagerAdapter extends PagerAdapter
    {
        /**
         * pageCount is 1 whenever reloadFolders creates the adapter, so the pager holds a single
         * page.
         */
        int pageCount = 0;
        String[] titles;


        public FolderPagerAdapter(int count, String[] tabTitles)
        {
            pageCount = count;
            titles = tabTitles;
        }


        /**
         * Returns the same listView or gridView instance every time, chosen by the list type at
         * the moment the page is created; any other position has no page and gets null.
         */
        public View getPageView(int position)
        {
            if(position == 0)
            {
                if(mainService.getFoldersListType() == 4)
                {
                    return gridView;
                }
                else
                {
                    return listView;
                }
            }
            else
            {
                return null;
            }
        }


        @Override
        public Object instantiateItem(ViewGroup container, int position)
        {
            // The view itself is returned as the page key, which isViewFromObject checks by
            // identity.
            View pageView = getPageView(position);
            ((ViewPager)container).addView(pageView, 0);
            return pageView;
        }


        @Override
        public void destroyItem(ViewGroup container, int position, Object view)
        {
            ((ViewPager)container).removeView((View)view);
        }


        @Override
        public int getCount()
        {
            // The count passed to the constructor, used by the pager to know how many pages exist.
            return pageCount;
        }


        @Override
        public boolean isViewFromObject(View arg0, Object arg1)
        {
            // Because instantiateItem returns the page view itself, a page matches its key only
            // when the two references are the same object.
            return arg0 == (View)arg1;
        }
    }
    //<<<<<<<<<<<<<<<<<<<<<<<<<<< adapter <<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<
}
