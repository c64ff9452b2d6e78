package renvania.musicplayer;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.SearchView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.viewpager.widget.ViewPager;

import app.ui.AlbumListAdapter;
import app.ui.BaseActivity;
import app.ui.EmptyListAdapter;
import app.ui.SongListAdapter;

import app.model.Album;
import app.model.PlaylistListener;
import model.Track;
import app.model.SongViewHolder;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import power.amp.musicplayer.pi.audioplayer.R;

/**
 * Search screen that also receives playlist callbacks. Almost every handler wraps its work in a
 * catch that ignores exceptions, so a failed action leaves the screen unchanged with no message.
 */
public class ActivitySearch extends BaseActivity implements
    PlaylistListener
{
    LinearLayout controlsLayout;
    SearchView searchView;
    /**
     * getListSize maps index 0 to this list, 1 to albumResults2 and 2 to artistResults.
     */
    ArrayList albumResults;
    ArrayList albumResults2;
    ArrayList artistResults;
    ImageView backgroundImage;
    boolean isSeeking;
    AlertDialog albumMenuDialog;
    AlertDialog artistMenuDialog;
    AlertDialog deleteDialog;
    Handler previewHandler;
    TimerTask previewTask;
    AlertDialog optionsDialog;
    TimerTask pollTask;
    ArrayList searchList;
    ArrayList displayList;
    SeekBar seekBar;
    Timer previewTimer;
    Handler uiHandler;
    ListView songsListView;
    TimerTask refreshTask;
    GridView albumsGridView;
    GridView artistsGridView;
    GridView genresGridView;
    AlbumListAdapter albumListAdapter;
    EmptyListAdapter emptyListAdapter;
    SongListAdapter songListAdapter;
    ViewPager viewPager;
    MainService mainService;
    LinearLayout bottomLayout;
    boolean isPlaying = false;
    int currentTab = 0;
    boolean updatePending = false;
    int selectedIndex = 0;
    /**
     * The sleep timer dialog keeps the chosen minutes here, always 0 or a multiple of five in this
     * class.
     */
    int lastSelectedIndex = 0;
    boolean isDragging = false;
    float touchStartX = 0.0F;
    float touchStartY = 0.0F;
    float touchDelta = 0.0F;

	  public void openArtistPopupMenu(View paramView)
	  {
	    try
	    {
	      PopupMenu localPopupMenu = new PopupMenu(this, paramView);
	      getMenuInflater().inflate(R.menu.menu_artist, localPopupMenu.getMenu());
	      localPopupMenu.show();
	      // The view's tag must be a SongViewHolder carrying the artist name; a missing or
	      // different tag ends in the outer catch.
	      SongViewHolder localSongViewHolder = (SongViewHolder)paramView.getTag();
	      final View localView = paramView;
	      final String artistName = localSongViewHolder.artistName;
	      localPopupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener()
	      {
	        public boolean onMenuItemClick(MenuItem paramAnonymousMenuItem)
	        {
	          try
	          {
	            // Only the play branch falls through to the final return; every other matched item
	            // returns on its own.
	            if (paramAnonymousMenuItem.getItemId() == R.id.play)
	            {
	              // The play state is reset to 0 when the service's selected index is 1 or 4, or
	              // is 3 while isRepeatOn2 is set; any other index keeps the current state.
	              if ((mainService.getSelectedIndex() == 1) || (mainService.getSelectedIndex() == 4)) {
	            	  mainService.setPlayState(0);
	              }
	              if ((mainService.isRepeatOn2()) && (mainService.getSelectedIndex() == 3)) {
	            	  mainService.setPlayState(0);
	              }
	              MainService localMainService3 = mainService;
	              // get(0) throws when the artist has no songs; the catch below swallows it, so
	              // nothing plays and the playlist source is never set. The track starts before
	              // the source is assigned.
	              localMainService3.playTrackNow(((Track)localMainService3.searchSongs2(artistName).get(0)).getId());
	              MainService localMainService2 = mainService;
	              // The playlist source is built from a second searchSongs2 call, separate from
	              // the list whose first id was played above.
	              localMainService2.setPlaylistSource(localMainService2.toLongArray(localMainService2.searchSongs2(artistName)), artistName, getString(R.string.artist), false, false);
	              mainService.showToast(getApplicationContext(), getString(R.string.playing_this_artist), 0);
	            }
	            else
	            {
	              if (paramAnonymousMenuItem.getItemId() == R.id.open)
	              {
	            	  artistClicked(localView);
	                return true;
	              }
	              if (paramAnonymousMenuItem.getItemId() == R.id.play_next)
	              {
	            	  MainService localMainService1 = mainService;
	            	  // Play next and add to queue both pass the artist's songs as a long array
	            	  // from toLongArray.
	            	  localMainService1.addAllToQueueNext(localMainService1.toLongArray(localMainService1.searchSongs2(artistName)));
	                return true;
	              }
	              if (paramAnonymousMenuItem.getItemId() == R.id.add_to_queue)
	              {
	            	  MainService localMainService1 = mainService;
	            	  localMainService1.enqueueAll(localMainService1.toLongArray(localMainService1.searchSongs2(artistName)));
	                return true;
	              }
	              if (paramAnonymousMenuItem.getItemId() == R.id.add_to_playlist)
	              {
	                MainService localMainService4 = mainService;
	                // The playlist, share and delete items convert the artist's songs with
	                // songsToIds instead of toLongArray.
	                showPlaylistMenuForList(localMainService4.songsToIds(localMainService4.searchSongs2(artistName)), localView);
	                return true;
	              }
	              if (paramAnonymousMenuItem.getItemId() == R.id.rename)
	              {
	            	  renameArtist(artistName);
	                return true;
	              }
	              if (paramAnonymousMenuItem.getItemId() == R.id.artist_image)
	              {
	            	  openArtistEditor(artistName);
	                return true;
	              }
	              if (paramAnonymousMenuItem.getItemId() == R.id.share)
	              {
	                MainService localMainService5 = mainService;
	                shareTracks(localMainService5.songsToIds(localMainService5.searchSongs2(artistName)));
	                return true;
	              }
	              if (paramAnonymousMenuItem.getItemId() == R.id.delete)
	              {
	                MainService localMainService6 = mainService;
	                applyTrackList(localMainService6.songsToIds(localMainService6.searchSongs2(artistName)));
	                return true;
	              }
	            }
	            // Every path returns true, so the click counts as handled even when no id matches
	            // or an action throws.
	            return true;
	          }
	          catch (Exception localException) {}
	          return true;
	        }
	      });
	      return;
	    }
	    catch (Exception localException) {}
	  }
	  public void openSongMenu(final View paramView)
	  {
	    try
	    {
	      // The tag must be a SongViewHolder; its id is copied into a final local so each row
	      // listener below can use it.
	      final long songId2 = ((SongViewHolder)paramView.getTag()).songId;
	      LinearLayout localLinearLayout = (LinearLayout)LayoutInflater.from(this).inflate(R.layout.layout_dialog_menu_song, null);
	      LinearLayout localLinearLayout2 = (LinearLayout)localLinearLayout.findViewById(R.id.play);
	      LinearLayout localLinearLayout3 = (LinearLayout)localLinearLayout.findViewById(R.id.preview);
	      LinearLayout localLinearLayout4 = (LinearLayout)localLinearLayout.findViewById(R.id.enqueue_next);
	      LinearLayout localLinearLayout5 = (LinearLayout)localLinearLayout.findViewById(R.id.enqueue_last);
	      LinearLayout localLinearLayout6 = (LinearLayout)localLinearLayout.findViewById(R.id.add_to_playlist);
	      LinearLayout localLinearLayout7 = (LinearLayout)localLinearLayout.findViewById(R.id.details);
	      LinearLayout localLinearLayout8 = (LinearLayout)localLinearLayout.findViewById(R.id.tags);
	      LinearLayout localLinearLayout9 = (LinearLayout)localLinearLayout.findViewById(R.id.album_art);
	      LinearLayout localLinearLayout10 = (LinearLayout)localLinearLayout.findViewById(R.id.share);
	      LinearLayout localLinearLayout11 = (LinearLayout)localLinearLayout.findViewById(R.id.delete);
	      LinearLayout localLinearLayout12 = (LinearLayout)localLinearLayout.findViewById(R.id.go_to_artist);
	      LinearLayout localLinearLayout13 = (LinearLayout)localLinearLayout.findViewById(R.id.go_to_album);
	      LinearLayout localLinearLayout14 = (LinearLayout)localLinearLayout.findViewById(R.id.go_to_album_artist);
	      LinearLayout localLinearLayout16 = (LinearLayout)localLinearLayout.findViewById(R.id.go_to_folder);
	      LinearLayout localLinearLayout15 = (LinearLayout)localLinearLayout.findViewById(R.id.go_to_year);
	      LinearLayout localLinearLayout17 = (LinearLayout)localLinearLayout.findViewById(R.id.go_to_composer);
	      LinearLayout localLinearLayout18 = (LinearLayout)localLinearLayout.findViewById(R.id.go_to_genre);
	      
	      // Each row runs its action first and then closes the menu dialog stored at the end of
	      // this method.
	      localLinearLayout2.setOnClickListener(new View.OnClickListener()
	      {
	        public void onClick(View paramAnonymousView)
	        {
	          playSongInQueue(songId2);
	          deleteDialog.cancel();
	        }
	      });
	      localLinearLayout3.setOnClickListener(new View.OnClickListener()
	      {
	        public void onClick(View paramAnonymousView)
	        {
	          showSongPreviewDialog(songId2);
	          deleteDialog.cancel();
	        }
	      });
	      localLinearLayout4.setOnClickListener(new View.OnClickListener()
	      {
	        public void onClick(View paramAnonymousView)
	        {
	          removeTrackById(songId2);
	          deleteDialog.cancel();
	        }
	      });
	      localLinearLayout5.setOnClickListener(new View.OnClickListener()
	      {
	        public void onClick(View paramAnonymousView)
	        {
	          setSelectedAlbumId(songId2);
	          deleteDialog.cancel();
	        }
	      });
	      localLinearLayout6.setOnClickListener(new View.OnClickListener()
	      {
	        public void onClick(View paramAnonymousView)
	        {
	          showPlaylistMenuForSong(songId2, paramView);
	          deleteDialog.cancel();
	        }
	      });
	      localLinearLayout7.setOnClickListener(new View.OnClickListener()
	      {
	        public void onClick(View paramAnonymousView)
	        {
	          showTrackDetails(songId2);
	          deleteDialog.cancel();
	        }
	      });
	      localLinearLayout8.setOnClickListener(new View.OnClickListener()
	      {
	        public void onClick(View paramAnonymousView)
	        {
	          editTags(songId2);
	          deleteDialog.cancel();
	        }
	      });
	      localLinearLayout9.setOnClickListener(new View.OnClickListener()
	      {
	        public void onClick(View paramAnonymousView)
	        {
	          editSongCover(songId2);
	          deleteDialog.cancel();
	        }
	      });
	      localLinearLayout10.setOnClickListener(new View.OnClickListener()
	      {
	        public void onClick(View paramAnonymousView)
	        {
	          shareTrack(songId2);
	          deleteDialog.cancel();
	        }
	      });
	      localLinearLayout11.setOnClickListener(new View.OnClickListener()
	      {
	        public void onClick(View paramAnonymousView)
	        {
	          playSong(songId2);
	          deleteDialog.cancel();
	        }
	      });
	      localLinearLayout12.setOnClickListener(new View.OnClickListener()
	      {
	        public void onClick(View paramAnonymousView)
	        {
	          openArtistById(songId2);
	          deleteDialog.cancel();
	        }
	      });
	      localLinearLayout13.setOnClickListener(new View.OnClickListener()
	      {
	        public void onClick(View paramAnonymousView)
	        {
	          openAlbumById(songId2);
	          deleteDialog.cancel();
	        }
	      });
	      localLinearLayout16.setOnClickListener(new View.OnClickListener()
	      {
	        public void onClick(View paramAnonymousView)
	        {
	          openFolderById(songId2);
	          deleteDialog.cancel();
	        }
	      });
	      localLinearLayout15.setOnClickListener(new View.OnClickListener()
	      {
	        public void onClick(View paramAnonymousView)
	        {
	          openYearById(songId2);
	          deleteDialog.cancel();
	        }
	      });
	      localLinearLayout14.setOnClickListener(new View.OnClickListener()
	      {
	        public void onClick(View paramAnonymousView)
	        {
	          openAlbumArtistSongsById(songId2);
	          deleteDialog.cancel();
	        }
	      });
	      localLinearLayout17.setOnClickListener(new View.OnClickListener()
	      {
	        public void onClick(View paramAnonymousView)
	        {
	          openComposerById(songId2);
	          deleteDialog.cancel();
	        }
	      });
	      localLinearLayout18.setOnClickListener(new View.OnClickListener()
	      {
	        public void onClick(View paramAnonymousView)
	        {
	          openGenreById(songId2);
	          deleteDialog.cancel();
	        }
	      });
	      AlertDialog.Builder localBuilder = new AlertDialog.Builder(this);
	      localBuilder.setView(localLinearLayout);
	      // Stored in a field so every row listener above can close the menu. Rows can only be
	      // clicked after show() returns, so the field is set by then. A later call overwrites it
	      // with the newest dialog.
	      deleteDialog = localBuilder.show();
	      return;
	    }
	    catch (Exception localException) {}
	  }
	  public void openSongPopupMenu(View paramView)
	  {
	    try
	    {
	      PopupMenu localPopupMenu2 = new PopupMenu(this, paramView);
	      getMenuInflater().inflate(R.menu.menu_song, localPopupMenu2.getMenu());
	      localPopupMenu2.show();
	      // The id is read after show(); if the tag is not a SongViewHolder the catch below ends
	      // the method before any listener is attached.
	      final long songId = ((SongViewHolder)paramView.getTag()).songId;
	      final View localView3 = paramView;
	      localPopupMenu2.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener()
	      {
	        public boolean onMenuItemClick(MenuItem paramAnonymousMenuItem2)
	        {
	          try
	          {
	            if (paramAnonymousMenuItem2.getItemId() == R.id.play)
	            {
	            	playSongInQueue(songId);
	              return true;
	            }
	            if (paramAnonymousMenuItem2.getItemId() == R.id.preview)
	            {
	            	showSongPreviewDialog(songId);
	              return true;
	            }
	            if (paramAnonymousMenuItem2.getItemId() == R.id.play_next)
	            {
	            	removeTrackById(songId);
	              return true;
	            }
	            if (paramAnonymousMenuItem2.getItemId() == R.id.add_to_queue)
	            {
	            	setSelectedAlbumId(songId);
	              return true;
	            }
	            if (paramAnonymousMenuItem2.getItemId() == R.id.add_to_playlist)
	            {
	            	showPlaylistMenuForSong(songId, localView3);
	              return true;
	            }
	            if (paramAnonymousMenuItem2.getItemId() == R.id.share)
	            {
	            	shareTrack(songId);
	              return true;
	            }
	            if (paramAnonymousMenuItem2.getItemId() == R.id.details)
	            {
	            	showTrackDetails(songId);
	              return true;
	            }
	            if (paramAnonymousMenuItem2.getItemId() == R.id.delete)
	            {
	            	playSong(songId);
	              return true;
	            }
	            if (paramAnonymousMenuItem2.getItemId() == R.id.tags)
	            {
	            	editTags(songId);
	              return true;
	            }
	            if (paramAnonymousMenuItem2.getItemId() == R.id.album_art)
	            {
	            	editSongCover(songId);
	              return true;
	            }
	            if (paramAnonymousMenuItem2.getItemId() == R.id.go_to_artist)
	            {
	            	openArtistById(songId);
	              return true;
	            }
	            if (paramAnonymousMenuItem2.getItemId() == R.id.go_to_album)
	            {
	            	openAlbumById(songId);
	              return true;
	            }
	            if (paramAnonymousMenuItem2.getItemId() == R.id.go_to_composer)
	            {
	            	openComposerById(songId);
	              return true;
	            }
	            if (paramAnonymousMenuItem2.getItemId() == R.id.go_to_album_artist)
	            {
	            	openAlbumArtistSongsById(songId);
	              return true;
	            }
	            if (paramAnonymousMenuItem2.getItemId() == R.id.go_to_year)
	            {
	            	openYearById(songId);
	              return true;
	            }
	            if (paramAnonymousMenuItem2.getItemId() == R.id.go_to_genre)
	            {
	            	openGenreById(songId);
	              return true;
	            }
	            if (paramAnonymousMenuItem2.getItemId() == R.id.go_to_folder)
	            {
	            	openFolderById(songId);
	              return true;
	            }
	          }
	          catch (Exception localException)
	          {
	            return true;
	          }
	          // Unmatched ids and failed actions are both reported as handled.
	          return true;
	        }
	      });
	      return;
	    }
	    catch (Exception localException2) {}
	  }
	  
	/**
	 * Returns everything before the last '/', e.g. "/music/rock/a.mp3" gives "/music/rock" and
	 * "/a.mp3" gives "". With no '/', lastIndexOf is -1 and substring(0, -1) throws, so the result
	 * is ""; a null path also ends in "".
	 */
	public String getParentPath(String paramString)
	  {
	    try
	    {
	      String str = paramString.substring(0, paramString.lastIndexOf("/"));
	      return str;
	    }
	    catch (Exception localException) {}
	    return "";
	  }
	  
	public void showSleepTimerDialog2()
	  {
	    try
	    {
	      LinearLayout localLinearLayout = (LinearLayout)LayoutInflater.from(this).inflate(R.layout.layout_sleep_timer_dialog, null);
	      final TextView localTextView = (TextView)localLinearLayout.findViewById(R.id.value_txt);
	      SeekBar localSeekBar = (SeekBar)localLinearLayout.findViewById(R.id.seek_bar);
	      // Starts at 0 to match the "off" label, so pressing OK without touching the bar starts
	      // the timer with 0 minutes.
	      lastSelectedIndex = 0;
	      localTextView.setText(getString(R.string.off));
	      localSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
	      {
	        public void onProgressChanged(SeekBar paramAnonymousSeekBar, int paramAnonymousInt, boolean paramAnonymousBoolean)
	        {
	        	// each seek bar step is five minutes
	        	lastSelectedIndex = (5 * paramAnonymousSeekBar.getProgress());
	          // Progress 0 means off; otherwise the label shows minutes, e.g. progress 6 shows 30.
	          if (lastSelectedIndex == 0)
	          {
	        	  localTextView.setText(getString(R.string.off));
	            return;
	          }
                localTextView.setText(String.format(Locale.getDefault(), getString(R.string.this_many_minutes), new Object[] { Integer.valueOf(lastSelectedIndex) }));
	        }
	          
	        public void onStartTrackingTouch(SeekBar paramAnonymousSeekBar) {}
	        
	        public void onStopTrackingTouch(SeekBar paramAnonymousSeekBar)
	        {
	        	// Same calculation as onProgressChanged, so the stored minutes match the bar's
	        	// final position when the touch ends.
	        	lastSelectedIndex = (5 * paramAnonymousSeekBar.getProgress());
	          if (lastSelectedIndex == 0)
	          {
	        	  localTextView.setText(getString(R.string.off));
	            return;
	          }
                localTextView.setText(String.format(Locale.getDefault(), getString(R.string.this_many_minutes), new Object[] { Integer.valueOf(lastSelectedIndex) }));
	        }
	      });
	      AlertDialog.Builder localBuilder = new AlertDialog.Builder(this);
	      localBuilder.setView(localLinearLayout);
	      // Not cancelable, so the dialog closes only through OK or Cancel and the back key cannot
	      // dismiss it.
	      localBuilder.setCancelable(false);
	      localBuilder.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener()
	      {
	        public void onClick(DialogInterface paramAnonymousDialogInterface, int paramAnonymousInt)
	        {
	          // Minutes become milliseconds, e.g. 30 gives 1,800,000. The timer is started even
	          // for 0; the toast below then reports it as off.
	          mainService.startSleepTimer(lastSelectedIndex * 60000L);
	          // The toast gets its own try so a failure there still reaches cancel() and closes
	          // the dialog.
	          try
	          {
	            if (lastSelectedIndex != 0)
	            {
	              Context localContext2 = getApplicationContext();
	              mainService.showToast(localContext2, String.format(Locale.getDefault(), getString(R.string.music_will_stop_after_this_many_minutes), new Object[] { Integer.valueOf(lastSelectedIndex) }), 0);
	            }
	            else
	            {
	              mainService.showToast(getApplicationContext(), getString(R.string.sleep_timer_is_off), 0);
	            }
	          }
	          catch (Exception localException) {}
	          paramAnonymousDialogInterface.cancel();
	        }
	      });
	      localBuilder.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener()
	      {
	        public void onClick(DialogInterface paramAnonymousDialogInterface, int paramAnonymousInt)
	        {
	          paramAnonymousDialogInterface.cancel();
	        }
	      });
	      localBuilder.show();
	      return;
	    }
	    catch (Exception localException) {}
	  }
	  public void playPauseButtonClicked(View paramView)
	  {
	    try
	    {
	      if (isPlaying)
	      {
	    	  mainService.stopSleepTimer();
	        return;
	      }
	      mainService.resumePlayback();
	      return;
	    }
	    catch (Exception localException) {}
	  }
	  public void prevButtonClicked(View paramView)
	  {
	    try
	    {
	      mainService.skipBackOrPrevious();
	      return;
	    }
	    catch (Exception localException) {}
	  }
	  /**
	   * Indices other than 0, 1 and 2 give 0. This method has no catch, so a list that is still
	   * null throws to the caller.
	   */
	  public int getListSize(int paramInt)
	  {
	    if (paramInt == 0) {
	      return albumResults.size();
	    }
	    if (paramInt == 1) {
	      return albumResults2.size();
	    }
	    if (paramInt == 2) {
	      return artistResults.size();
	    }
	    return 0;
	  }
	  public void filterByArtist(String paramString)
	  {
	    try
	    {
	    	// Passes the text straight to the service; a null service ends in the catch.
	    	mainService.setYearNameFormat(paramString);
	      return;
	    }
	    catch (Exception localException) {}
	  }
	  public void queueButtonClicked(View paramView)
	  {
	    try
	    {
	      // A failed launch of the queue screen is ignored.
	      startActivity(new Intent(getApplicationContext(), ActivityPlayingQueue.class));
	      return;
	    }
	    catch (Exception localException) {}
	  }
	  public void openAlbumArtistSongs(String paramString1, String paramString2)
	  {
	    try
	    {
	      // A null match makes getFirstTrackKey throw; the catch ends the method and no screen
	      // opens.
	      Album localAlbum = findMatchingItem(paramString1, paramString2);
	      String str = localAlbum.getFirstTrackKey();
	      Intent localIntent = new Intent(getApplicationContext(), ActivityAlbumArtistSongs.class);
	      // The album artist name is passed to the next screen under the "album_artist_name"
	      // extra.
	      localIntent.putExtra("album_artist_name", str);
	      try
	      {
	        // FLAG_ACTIVITY_REORDER_TO_FRONT
	        localIntent.addFlags(131072);
	      }
	      catch (Exception localException) {}
	      startActivity(localIntent);
	    }
	    catch (Exception localException) {}
	  }
	  
	  public void filterByAlbum(String paramString)
	  {
	    try
	    {
	      mainService.setDurationFormat(paramString);
	      return;
	    }
	    catch (Exception localException) {}
	  }
	  public void refreshButtonClicked(View paramView)
	  {
	    try
	    {
	      // The reload is requested first; if that call throws, the loading dialog is never shown.
	      mainService.reloadLibraryQuietly();
	      showLoadingDialog();
	      return;
	    }
	    catch (Exception localException) {}
	  }
	  public void openAlbumArtistSongsById(long paramLong)
	  {
	    try
	    {
	      // If no song has this id, the lookup result is used directly and the catch ends the
	      // method, so no screen opens.
	      String str = mainService.findSongById(paramLong).getAlbumArtist();
	      Intent localIntent = new Intent(getApplicationContext(), ActivityAlbumArtistSongs.class);
	      localIntent.putExtra("album_artist_name", str);
	      try
	      {
	        // Same REORDER_TO_FRONT flag as in openAlbumArtistSongs: an existing instance is
	        // brought forward rather than a new one stacked.
	        localIntent.addFlags(131072);
	      }
	      catch (Exception localException) {}
	      startActivity(localIntent);
	    }
	    catch (Exception localException) {}
	  }
	  
	  public void filterBySong(String paramString)
	  {
	    try
	    {
	      mainService.setGenreNameFormat(paramString);
	      return;
	    }
	    catch (Exception localException) {}
	  }
	  /**
	   * Each settings handler only launches its screen; a failed launch is swallowed and the user
	   * stays here.
	   */
	  public void settingsAlbumArtsButtonClicked(View paramView)
	  {
	    try
	    {
	      startActivity(new Intent(getApplicationContext(), ActivitySettingsAlbumArts.class));
	      return;
	    }
	    catch (Exception localException) {}
	  }
	  public void settingsArtistImagesButtonClicked(View paramView)
	  {
	    try
	    {
	      startActivity(new Intent(getApplicationContext(), ActivitySettingsArtistImages.class));
	      return;
	    }
	    catch (Exception localException) {}
	  }
	  public void settingsAudioAndPlaybackButtonClicked(View paramView)
	  {
	    try
	    {
	      startActivity(new Intent(getApplicationContext(), ActivitySettingsAudioAndPlayback.class));
	      return;
	    }
	    catch (Exception localException) {}
	  }
	  public void settingsBluetoothAndHeadphonesButtonClicked(View paramView)
	  {
	    try
	    {
	      startActivity(new Intent(getApplicationContext(), ActivitySettingsBluetoothAndHeadphones.class));
	      return;
	    }
	    catch (Exception localException) {}
	  }
	  /**
	   * Unlike the settings subpage handlers, this one adds REORDER_TO_FRONT so an open settings
	   * screen is brought forward instead of duplicated.
	   */
	  public void settingsButtonClicked(View paramView)
	  {
	    try
	    {
	      Intent localIntent = new Intent(getApplicationContext(), ActivitySettings.class);
	      try
	      {
	        localIntent.addFlags(131072);
	      }
	      catch (Exception localException) {}
	      startActivity(localIntent);
	    }
	    catch (Exception localException) {}
	  }
	  public void settingsGeneralUIButtonClicked(View paramView)
	  {
	    try
	    {
	      startActivity(new Intent(getApplicationContext(), ActivitySettingsInterfaceGeneral.class));
	      return;
	    }
	    catch (Exception localException) {}
	  }
	  public void settingsLibraryAndDatabaseButtonClicked(View paramView)
	  {
	    try
	    {
	      startActivity(new Intent(getApplicationContext(), ActivitySettingsLibraryAndDatabase.class));
	      return;
	    }
	    catch (Exception localException) {}
	  }
	  public void settingsLyricsButtonClicked(View paramView)
	  {
	    try
	    {
	      startActivity(new Intent(getApplicationContext(), ActivitySettingsLyrics.class));
	      return;
	    }
	    catch (Exception localException) {}
	  }
	  public void settingsMiscellaneousButtonClicked(View paramView)
	  {
	    try
	    {
	      startActivity(new Intent(getApplicationContext(), ActivitySettingsMiscellaneous.class));
	      return;
	    }
	    catch (Exception localException) {}
	  }
	  public void settingsPlaybackTabButtonClicked(View paramView)
	  {
	    try
	    {
	      startActivity(new Intent(getApplicationContext(), ActivitySettingsInterfacePlaybackTab.class));
	      return;
	    }
	    catch (Exception localException) {}
	  }
	  public void settingsTabsAndListsButtonClicked(View paramView)
	  {
	    try
	    {
	      startActivity(new Intent(getApplicationContext(), ActivitySettingsInterfaceTabsAndLists.class));
	      return;
	    }
	    catch (Exception localException) {}
	  }
	  public void settingsTagsButtonClicked(View paramView)
	  {
	    try
	    {
	      startActivity(new Intent(getApplicationContext(), ActivitySettingsTags.class));
	      return;
	    }
	    catch (Exception localException) {}
	  }
}
