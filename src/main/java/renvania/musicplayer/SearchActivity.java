/*
 * Searches the music library held by a bound MainService and shows matching songs, albums, artists
 * and genres on four pager pages, with a small player bar for the current track. onStart starts
 * and binds the service. Once it connects, loadLibrary fetches and sorts the songs, groups them
 * into albums and artists, filters genres and then calls applySearch. Typing only records
 * queryText and sets searchPending; a 300 ms timer runs the search on the main thread, and a 100
 * ms timer keeps the play button, titles and album art in step with the service. Both timers are
 * cancelled in onDestroy, and the service is unbound in onStop.
 */
package renvania.musicplayer;

import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Timer;
import java.util.TimerTask;

import power.amp.musicplayer.pi.audioplayer.R;

public class SearchActivity extends android.support.v7.app.c
{
	/**
	 * Set in onServiceConnected; every call through it outside loadLibrary is guarded by
	 * serviceBound.
	 */
	MainService mainService;
	
	Typeface typeface;
	
	/**
	 * Reused by the click handlers that open other screens, each of which overwrites it before
	 * starting an activity.
	 */
	Intent intent;
	Intent serviceIntent;
	
	Bitmap albumArtBitmap;
	
	
	
	LinearLayout rootLayout;
	ImageView backImage;
	LinearLayout headerLayout;
	SearchView searchView;
	
	
	Uri currentUri;
	/**
	 * Ids of the whole library in title order, rebuilt by loadLibrary; this full list, not the
	 * search results, becomes the service queue when a song is played from here.
	 */
	long[] songIds;
	
	ImageView dotsImage;
	ImageView prevButton;
	ImageView playPauseButton;
	ImageView nextButton;
	ImageView albumArtView;
	TextView songNameView;
	TextView artistNameView;

	
	LayoutInflater inflater;
	ListView songList;
	ListView artistList;
	ListView genreList;
	GridView albumGrid;
	
	
	ViewPager viewPager;
	
	
	
	SharedPreferences themePrefs;
	SharedPreferences.Editor themeEditor;	
	
	SharedPreferences settingsPrefs;
	SharedPreferences.Editor settingsEditor;
	
	Timer refreshTimer;
	Handler refreshHandler;
	TimerTask refreshTask;
	Timer searchTimer;
	Handler searchHandler;
	TimerTask searchTask;
	
	
	/**
	 * Full library lists rebuilt by loadLibrary; applySearch only reads them.
	 */
	ArrayList<Song> songs;
	ArrayList<Album> albums;
	ArrayList<Artist> artists;
	ArrayList<Genre> genres;
	
	/**
	 * Per-query subsets rebuilt on every applySearch call and handed to fresh adapters.
	 */
	ArrayList<Song> songResults;
	ArrayList<Album> albumResults;
	ArrayList<Artist> artistResults;
	ArrayList<Genre> genreResults;
	
	
	SongAdapter songAdapter;
	AlbumGridAdapter albumAdapter;
	ArtistAdapter artistAdapter;
	GenreAdapter genreAdapter;
	
	SearchPagerAdapter pagerAdapter;
	
	boolean serviceBound = false;
	/**
	 * Holds the result of bindService so onStop can unbind even if onServiceConnected has not yet
	 * run.
	 */
	boolean bindRequested = false;
	/**
	 * Local copy of the service's playing state; the play button flips it at once and the refresh
	 * task resyncs it from the service.
	 */
	boolean playing = false;
	/**
	 * True when the service reports its current track as coming from a URI source; a song tap then
	 * always restarts playback instead of resuming.
	 */
	boolean inSearchQueue = false;
	 
	/**
	 * -1 differs from any library id, so the first refresh tick always loads the title and art.
	 */
	long currentSongId = -1;

	int themeIndex = 0;
	int[] backgroundResIds;
	int[] headerResIds;
	
	/**
	 * Set by the query listener and cleared by the search timer, so bursts of typing within 300 ms
	 * cost only one search.
	 */
	boolean searchPending = false;
	boolean albumArtLoaded = false;
	int pageIndex = 0;
	/**
	 * Shared by the query listener, the search timer and loadLibrary, which reapplies the last
	 * query after a reload.
	 */
	String queryText = "";
	 
	/**
	 * Scroll positions saved before the adapters are replaced in applySearch and restored
	 * afterward.
	 */
	Parcelable songListState = null;
	Parcelable albumGridState = null;
	Parcelable artistListState = null;
	Parcelable genreListState = null;
	
	
	boolean keepScreenOn = false;

    /**
     * Binds to MainService; onServiceConnected loads the library, which runs the current query.
     */
    private ServiceConnection serviceConnection = new ServiceConnection() 
	{
		@Override
		public void onServiceConnected(ComponentName className, IBinder service) 
		{	
			try
			{
				MainService.LocalBinder binder = (MainService.LocalBinder)service;
				mainService = binder.getService();
			} 
			catch (Exception e) {
			}

			// loadLibrary uses mainService directly without checking serviceBound, so it can run
			// here before the flag is set.
			loadLibrary();

			serviceBound = true;
		}

		@Override
		public void onServiceDisconnected(ComponentName arg0)
		{
			serviceBound = false;
		}    
	};
	
	/**
	 * Asks for confirmation, then has the service delete the song and reloads the library so all
	 * four result lists drop it.
	 */
	public void deleteSong(final long songId) {
		try {
			final android.support.v7.app.b.a builder = new android.support.v7.app.b.a(this);
			builder.a(getResources().getString(R.string.delete_song));
			builder.a(getResources().getString(R.string.ok),
					  new DialogInterface.OnClickListener() {
						  public void onClick(DialogInterface dialog, int id) {
							  if (serviceBound) {
								  mainService.deleteSong(songId);
								  
								  // Reloading also reapplies the query, which refreshes the
								  // visible results.
								  loadLibrary();
							  }
							  
							  dialog.cancel();
						  }
					  });
			builder.b(getResources().getString(R.string.cancel),
					  new DialogInterface.OnClickListener() {
						  public void onClick(DialogInterface dialog, int id) {
							  dialog.cancel();
						  }
					  });
			builder.c();
		}
		catch (Exception e) {
		}
	}
	
    /**
     * Shows the playlist menu for one song: the inflated entries plus one "add to" item per
     * service playlist, in group 1, whose item id is the playlist's index in getPlaylists().
     */
    public void showSongMenu(final long songId, View view) {
        try {
            final android.widget.PopupMenu menu = new PopupMenu(SearchActivity.this, view);
            getMenuInflater().inflate(R.menu.popupmenu7, menu.getMenu());

            try {
                if (serviceBound) {
                    for (int i = 0; i < mainService.getPlaylists().size(); i++) {
                        // Item id i maps back to playlist i in addToPlaylist; the order value i +
                        // 1 places each entry after position 0.
                        menu.getMenu().add(1, i, i + 1, getResources().getString(R.string.add_to) + " " + ((Playlist)mainService.getPlaylists().get(i)).getName());
                    }
                }
            }
            catch (Exception e) {
            }
            menu.show();

            menu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                                                @Override
                                                public boolean onMenuItemClick(MenuItem item) {
                                                    try {
                                                        // Any item other than the create entry is read as a
                                                        // playlist index.
                                                        if (item.getItemId() == R.id.makeplaylist) {
                                                            createPlaylist(songId);
                                                        } else {
                                                            addToPlaylist(songId, item.getItemId());
                                                        }
                                                    } catch (java.lang.Exception e) {
                                                    }

                                                    return false;
                                                }
                                            }
            );
        }
        catch (Exception e) {
        }
    }
	
	
	/**
	 * Plays a song against the full library queue; same logic as songclicked but with an explicit
	 * id.
	 */
	public void playFromCollection(long songId, String collection) {
		try {
			if (serviceBound) {
				// Replaces the service queue with the whole sorted library only when it is not
				// already the songs collection, so an existing queue position is kept.
				if (!mainService.getCollectionName().equals(getString(R.string.songs))) {
					mainService.setSongIds(songIds);
					mainService.setCollectionName(getString(R.string.songs));					
				}
				
				// A different song, or a current track from a URI source, restarts playback with
				// this id; otherwise the same song is just resumed if paused.
				if (mainService.getCurrentSongId() != songId || inSearchQueue) {
					mainService.playSong(songId);
				}
				else {
					if (!mainService.isPlaying()) {
						mainService.play();
					}
				}
			}
		}
		catch (Exception e) {
		}
	}
	
	/**
	 * Rebuilds the four result lists for a query and swaps in new adapters while keeping each
	 * list's scroll position and choosing a sensible page.
	 */
	public void applySearch(String name) {
		try {
			// Only spaces are trimmed here; other separators are handled on the library side by
			// normalizeText.
			while (name.length() > 0 && name.charAt(0) == ' ')
		    {
				name = name.substring(1);
		    }
		     
			while (name.length() > 0 && name.charAt(name.length() - 1) == ' ') {
				name = name.substring(0, name.length() - 1);
		    }
		}
		catch (Exception e) {			
		}
	    
		// Matching is case-insensitive: the query is lowercased once, and each candidate is tested
		// both lowercased and normalized, so "rock n roll" matches the title "Rock-n-Roll".
		String searchName = name.toLowerCase();
		queryText = searchName;
		
		
		// Saved before setAdapter, which would otherwise reset each list to its top.
		try {
			songListState = songList.onSaveInstanceState();
			albumGridState = albumGrid.onSaveInstanceState();
			artistListState = artistList.onSaveInstanceState();
			genreListState = genreList.onSaveInstanceState();
		}
		catch (Exception e) {			
		}
	
		
		songResults = new ArrayList<Song>();
		albumResults = new ArrayList<Album>();
		artistResults = new ArrayList<Artist>();
		genreResults = new ArrayList<Genre>();
		
		// Queries shorter than two characters, including the empty one, leave all result lists
		// empty.
		if (!searchName.equals("") && searchName.length() >= 2) {
			try {
				// Songs are added in three passes, title, then album, then artist, so title
				// matches appear first; the later passes skip ids already present.
				for (int i = 0; i < songs.size(); i++) {
					if (songs.get(i).getTitle().toLowerCase().contains(searchName) || normalizeText(songs.get(i).getTitle()).contains(searchName)) {
						songResults.add(songs.get(i));
					}
				}
				
				for (int i = 0; i < songs.size(); i++) {
					if (songs.get(i).getAlbum().toLowerCase().contains(searchName) || normalizeText(songs.get(i).getAlbum()).contains(searchName)) {
						if (!isInSongResults(songs.get(i).getId())) {
							songResults.add(songs.get(i));
						}
					}
				}
				
				for (int i = 0; i < songs.size(); i++) {
					if (songs.get(i).getArtist().toLowerCase().contains(searchName) || normalizeText(songs.get(i).getArtist()).contains(searchName)) {
						if (!isInSongResults(songs.get(i).getId())) {
							songResults.add(songs.get(i));
						}
					}
				}
			
					
				// Albums match by name first, then by artist name, again skipping duplicates by
				// id.
				for (int i = 0; i < albums.size(); i++) {
					if (albums.get(i).getName().toLowerCase().contains(searchName) || normalizeText(albums.get(i).getName()).contains(searchName)) {
						albumResults.add(albums.get(i));
					}
				}
				
				for (int i = 0; i < albums.size(); i++) {
					if (albums.get(i).getArtist().toLowerCase().contains(searchName) || normalizeText(albums.get(i).getArtist()).contains(searchName)) {
						if (!isInAlbumResults(albums.get(i).getId())) {
							albumResults.add(albums.get(i));
						}
					}
				}
	
			
				for (int i = 0; i < artists.size(); i++) {
					if (artists.get(i).getName().toLowerCase().contains(searchName) || normalizeText(artists.get(i).getName()).contains(searchName)) {
						artistResults.add(artists.get(i));
					}
				}
	
			
				for (int i = 0; i < genres.size(); i++) {
					if (genres.get(i).getName().toLowerCase().contains(searchName) || normalizeText(genres.get(i).getName()).contains(searchName)) {
						genreResults.add(genres.get(i));
					}
				}
			}
			catch (Exception e) {			
			}
		}
		
		
		try {
			// When only genres matched, the pager jumps to the genre page; if that page is showing
			// but has no results, it goes back to songs.
			if (songResults.size() == 0 && genreResults.size() > 0) {
				viewPager.setCurrentItem(3);
			}

			
			if (genreResults.size() == 0 && viewPager.getCurrentItem() == 3) {
				viewPager.setCurrentItem(0);
			}
		}
		catch (Exception e) {			
		}
		
		
		try {
			songAdapter = new SongAdapter(this, songResults);
			albumAdapter = new AlbumGridAdapter(this, albumResults);
			artistAdapter = new ArtistAdapter(this, artistResults);
			genreAdapter = new GenreAdapter(this, genreResults);
			
			songList.setAdapter(songAdapter);
			albumGrid.setAdapter(albumAdapter);
			artistList.setAdapter(artistAdapter);
			genreList.setAdapter(genreAdapter);
		}
		catch (Exception e) {			
		}
		
		
		// Keeps the page indicator in step with the page chosen above.
		try {
			if (viewPager.getCurrentItem() == 0) {
				dotsImage.setImageResource(R.drawable.dots41);						
			}
			else if (viewPager.getCurrentItem() == 1) {
				dotsImage.setImageResource(R.drawable.dots42);						
			}
			else if (viewPager.getCurrentItem() == 2) {
				dotsImage.setImageResource(R.drawable.dots43);						
			}
			else if (viewPager.getCurrentItem() == 3) {
				dotsImage.setImageResource(R.drawable.dots44);						
			}
		}
		catch (Exception e) {			
		}
		
		
		// Restores the positions saved before the adapters were replaced.
		try {
			songList.onRestoreInstanceState(songListState);
			genreList.onRestoreInstanceState(genreListState);
			albumGrid.onRestoreInstanceState(albumGridState);
			artistList.onRestoreInstanceState(artistListState);
		}
		catch (Exception e) {			
		}
	}
	
	
	/**
	 * Does nothing while the service is unbound.
	 */
	public void addToFav(long songId) {
		try {
			if (serviceBound) {
				mainService.addToFav(songId);
			}
		}
		catch (Exception e) {
		}
	}
	
	/**
	 * playlistIndex is a position in the service's playlist list, as built in showSongMenu; it is
	 * turned into the playlist's id here.
	 */
	public void addToPlaylist(long songId, int playlistIndex) {
		try {
			if (serviceBound) {
				mainService.addToPlaylist(songId, ((Playlist)mainService.getPlaylists().get(playlistIndex)).getId());
			}
		}
		catch (Exception e) {
		}
	}
    
    /**
     * The tapped album view carries an AlbumRow tag; its album id is passed to AlbumSongs under
     * "albumid".
     */
    public void albumclicked(View view) {
    	try {
    		long albumId = ((AlbumRow)view.getTag()).albumId;
	    
	    	intent = new Intent(getApplicationContext(), AlbumSongs.class);
	    
	    	try {
	    		intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
	    	}
	    	catch (Exception e) {
	    	}
	    	
	    	intent.putExtra("albumid", albumId);
	    	startActivity(intent);
    	}
        catch (Exception e) {
        }
    }
    
    /**
     * Opens Albums in artist mode, with the artist name taken from the row's SongViewHolder tag.
     */
    public void artistclicked(View view) {
    	try {
    		String artistName = ((SongViewHolder)view.getTag()).artistName;
	    	
	    	intent = new Intent(getApplicationContext(), Albums.class);
	    	
	    	try {
	    		intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
	    	}
	    	catch (Exception e) {
	    	}
	    	
	    	intent.putExtra("intentextra", "artist");
	    	intent.putExtra("artist", artistName);
	    	startActivity(intent);
    	}
        catch (Exception e) {
        }
    }
    
    // Lower-cases the text, turns separators into spaces, collapses double spaces and replaces "in'" with "ing"
    public String normalizeText(String text) {
    	// A null text throws here and in each later step; every catch is local, so the text then
    	// comes back unchanged as null.
    	try {
    		text = text.toLowerCase();
    	}
        catch (Exception e) {			
		}
    	
    	
    	// Strips leading and trailing spaces, dashes, underscores and dots, e.g. "_.hello-"
    	// becomes "hello".
    	try {
    		while (text.length() > 0 && (text.charAt(0) == ' ' || 
    									 text.charAt(0) == '-' ||
    									 text.charAt(0) == '_' ||
    									 text.charAt(0) == '.'))
		    {
    			text = text.substring(1);
		    }
		     
			while (text.length() > 0 && (text.charAt(text.length() - 1) == ' ' || 
										 text.charAt(text.length() - 1) == '-' ||
										 text.charAt(text.length() - 1) == '_' ||
										 text.charAt(text.length() - 1) == '.')) {
				text = text.substring(0, text.length() - 1);
		    }
    	}
        catch (Exception e) {			
		}

    	
    	try {
    		// Each inner dash, underscore or dot becomes one space; the length does not change, so
    		// the loop index stays valid.
    		for (int i = 0; i < text.length(); i++) {
	    		if (text.charAt(i) == '-' || 
						 text.charAt(i) == '_' ||
						 text.charAt(i) == '.') {
    				text = text.substring(0, i) + new String(" ") + text.substring(i + 1); 
    			}
	    	}
	    }
        catch (Exception e) {			
		}
	    
    	
    	try {
    		// Removing one space of a pair and stepping back collapses runs of any length, e.g. "a
    		// b" (three spaces) becomes "a b".
    		for (int i = 1; i < text.length(); i++) {
	    		if (text.charAt(i) == ' ' && text.charAt(i - 1) == ' ') {
    				text = text.substring(0, i - 1) + text.substring(i); 
    				i--;
    			}
    		}
    	}
        catch (Exception e) {			
		}

    	
    	try {
    		// Starts at 2 because it looks two characters back; e.g. "runnin'" becomes "running".
    		for (int i = 2; i < text.length(); i++) {
	    		if (text.charAt(i) == '\'' && text.charAt(i - 1) == 'n' && text.charAt(i - 2) == 'i') {
    				text = text.substring(0, i) + new String("g") + text.substring(i + 1); 
    			}
	    	}
	    }
        catch (Exception e) {			
		}
	     
	    
    	return text;
    }
	
    
    /**
     * Looks up the song in the library by id and shows its tags, duration, file, size, sample
     * rate, channels and an estimated bitrate in a dialog; unknown ids show nothing.
     */
    public void showDetails(long songId) {
    	try {
    		boolean foundSong = false;
    		Song foundedSong = null;
    		
    		for (int i = 0; i < songs.size(); i++) {
    			if (songs.get(i).getId() == songId) {
    				foundedSong = songs.get(i);
    				
    				foundSong = true;
    				break;
    			}
    		}
    		
    		if (!foundSong) {
    			return;
    		}
    		
    		LayoutInflater inflater = LayoutInflater.from(this);
    		LinearLayout detailsLayout = (LinearLayout)inflater.inflate(R.layout.detailslayout, null);
    		
    		final TextView name = (TextView)detailsLayout.findViewById(R.id.name);
    		final TextView album = (TextView)detailsLayout.findViewById(R.id.album);
    		final TextView artist = (TextView)detailsLayout.findViewById(R.id.artist);
    		final TextView dur = (TextView)detailsLayout.findViewById(R.id.dur);
    		final TextView samplerate = (TextView)detailsLayout.findViewById(R.id.samplerate);
    		final TextView chnls = (TextView)detailsLayout.findViewById(R.id.chnls);
    		final TextView bitrate = (TextView)detailsLayout.findViewById(R.id.bitrate);
    		final TextView file = (TextView)detailsLayout.findViewById(R.id.file);
    		final TextView dir = (TextView)detailsLayout.findViewById(R.id.dir);
    		final TextView size = (TextView)detailsLayout.findViewById(R.id.size);
    		
    		long durationMilliseconds = foundedSong.getDuration();
    		// Duration is split into minutes and a zero-padded seconds field, e.g. 185000 ms is
    		// 185 s, which is shown as "3:05".
    		long durationInSeconds = durationMilliseconds / 1000;
    		long minutes = durationInSeconds / 60;
    		long seconds = durationInSeconds % 60;
    		
    		String durationVal = "";
    		
    		if (seconds < 10) {
    			durationVal = Long.toString(minutes) + ":0" + Long.toString(seconds);
    		}
    		else {
    			durationVal = Long.toString(minutes) + ":" + Long.toString(seconds);
    		}
    		
    		name.setText(foundedSong.getTitle());
    		album.setText(foundedSong.getAlbum());
    		artist.setText(foundedSong.getArtist());
    		dur.setText(durationVal);
    		
    		
    		File songFile = new File(foundedSong.getPath());
    		long songFileSize = songFile.length();
    		// Bytes divided by 104857 (a tenth of a MiB) and truncated, then divided by 10, gives
    		// MB with one decimal, e.g. 5242880 bytes gives 50, shown as "5.0 MB".
    		String songSize = Float.toString((int)(songFileSize / 104857L) / 10.0f) + " MB";    
    		
    		file.setText(songFile.getName());
    		dir.setText(songFile.getParent());
    		size.setText(songSize);
    		
    		
    		int sampleRateVal = 0;
    		int channelsVal = 0;
    		int bitrateVal = 0;
    		
    		// If the source cannot be read, mediaFormat stays null, the getInteger calls throw and
    		// are caught, and sample rate and channels are shown as 0.
    		MediaExtractor mediaExtractor = new MediaExtractor();
    		
    		try {
    			mediaExtractor.setDataSource(foundedSong.getPath());
    		}
    		catch (Exception e) {
    		}
    		
    		MediaFormat mediaFormat = null;
    		
    		try {
    			// Only the first track's format is read.
    			mediaFormat = mediaExtractor.getTrackFormat(0);
    		}
    		catch (Exception e) {
    		}
    		
    		// Released as soon as the format is read, before the values are used.
    		mediaExtractor.release();
    			
    		try {
    			sampleRateVal = mediaFormat.getInteger("sample-rate");
    		}
    		catch (Exception e) {
    		}
    		
    		try {
    			channelsVal = mediaFormat.getInteger("channel-count");
    		}
    		catch (Exception e) {
    		}
    		    		
        	try {
        		// Estimated from file size rather than stream data: bits per millisecond times
        		// 1000 over 1024, e.g. 4000000 bytes over 250000 ms gives 125 kbps; a zero
        		// duration throws and leaves 0.
        		bitrateVal = (int)((songFileSize * 8000) / (foundedSong.getDuration() * 1024));
        	}
        	catch (Exception e) {
        	}
    		    		
    		samplerate.setText(Integer.toString(sampleRateVal) + " Hz");
    		bitrate.setText(Integer.toString(bitrateVal) + " kbps");
    		chnls.setText(Integer.toString(channelsVal));
    		
    		android.support.v7.app.b.a detailsAlert = new android.support.v7.app.b.a(this);
            detailsAlert.a(getResources().getString(R.string.details));
            detailsAlert.b(detailsLayout);
            
    		detailsAlert.c();
    	}
        catch (Exception e) {			
		}
    }


	public void backClicked(View view)
	{
		finish();
	}
	
	/**
	 * Opens the player screen, moving an existing instance to the front instead of stacking a new
	 * one.
	 */
	public void bottomClicked(View view)
	{
		try
		{
			intent = new Intent(getApplicationContext(), PlayerActivity.class);
			
			try
			{
				intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			} 
			catch (Exception e)
			{

			}

			startActivity(intent);
		}
		catch (Exception e) {
		}
	}
    
    /**
     * Sets the system ringtone to the song's MediaStore URI. If this throws and the app cannot
     * write system settings on API 23 or newer, it shows a notice and opens the settings page to
     * grant that permission.
     */
    public void setAsRingtone(long songId) {
    	try {
    		RingtoneManager.setActualDefaultRingtoneUri(this, RingtoneManager.TYPE_RINGTONE, ContentUris.withAppendedId(
  				  MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, songId));
    		Toast.makeText(getApplicationContext(), getResources().getString(R.string.ringtone_set), Toast.LENGTH_SHORT).show();
    	}
    	catch (Exception e) {
    		try {
				if (Build.VERSION.SDK_INT >= 23) {
					if (!android.provider.Settings.System.canWrite(this)) {
						Toast.makeText
						(
							getApplicationContext(), getResources().getString(R.string.write_settings_permission_required), Toast.LENGTH_LONG
						)
						.show();
				    
						Intent intent = new Intent(android.provider.Settings.ACTION_MANAGE_WRITE_SETTINGS);
						intent.setData(Uri.parse("package:power.amp.musicplayer.pi.audioplayer"));
						startActivity(intent);    					
					}
				}
			}
    		catch (Exception e2) { 
    		}
    	}
    }
    
    /**
     * Shares the song as its MediaStore content URI through the system chooser.
     */
    public void shareSong(long songId) {
    	try {
    		Uri uri = ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, songId);
    	    Intent shareIntent = new Intent(Intent.ACTION_SEND);
    	    shareIntent.setType("audio/*");
    	    shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
    	    startActivity(Intent.createChooser(shareIntent, getResources().getString(R.string.share_song)));
    	}
		catch (Exception e) {
		} 
    }
	
	public void playNext(long songId) {
		try {
			if (serviceBound) {
				mainService.playNext(songId);
			}
			
			Toast.makeText(getApplicationContext(), getResources().getString(R.string.will_be_played_next), Toast.LENGTH_SHORT).show();
		}
		catch (Exception e) {
		}
	}
    
    /**
     * Asks for a name and creates a playlist holding only this song; an empty name or an unbound
     * service creates nothing.
     */
    public void createPlaylist(long songId) {
    	try {
    		final ArrayList<Long> songIds = new ArrayList<Long>();
			songIds.add(songId);
			final android.support.v7.app.b.a builder = new android.support.v7.app.b.a(this);
			final EditText name = new EditText(this);
			name.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			builder.a(getResources().getString(R.string.create_playlist));
			
			builder.b(name);
			
			builder.a(getResources().getString(R.string.ok),
					  new DialogInterface.OnClickListener() {
						  public void onClick(DialogInterface dialog, int id) {
							  String nameText = name.getText().toString();
							  
							  if (serviceBound && !nameText.equals("")) {  
							      mainService.createPlaylist(songIds, nameText);
							      
							      // Reloads so the library and results reflect the service's new
							      // state.
							      loadLibrary();
							  }
							  
							  dialog.cancel();
						  }
					  });
			builder.b(getResources().getString(R.string.cancel),
					  new DialogInterface.OnClickListener() {
						  public void onClick(DialogInterface dialog, int id) {
							  dialog.cancel();
						  }
					  });
			builder.c();
		}
		catch (Exception e) {
		}
    }
	
	/**
	 * Linear scan by id, used to drop duplicates while applySearch builds song results.
	 */
	public boolean isInSongResults(long songId) {
		boolean found = false;
		
		for (int i = 0; i < songResults.size(); i++) {
			if (songResults.get(i).getId() == songId) {
				found = true;
				
				break;
			}
		}
		
		return found;
	}
	
	/**
	 * Opens Albums in genre mode with the genre id from the row's FolderGenreViewHolder tag.
	 */
	public void genreclicked(View view) {
		try {
			long genreId = ((FolderGenreViewHolder)view.getTag()).genreId;
		    
			intent = new Intent(getApplicationContext(), Albums.class);
			
		    try {
		    	intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		    }
		    catch (Exception e) {
		    }
		    	
		    intent.putExtra("intentextra", "genre");
		    intent.putExtra("genreid", genreId);
		    startActivity(intent);
		}
		catch (Exception e) {
		}
	}
	
	/**
	 * Linear scan by id, used to keep albums matched by artist from repeating ones matched by
	 * name.
	 */
	public boolean isInAlbumResults(long albumId) {
		boolean found = false;
		
		for (int i = 0; i < albumResults.size(); i++) {
			if (albumResults.get(i).getId() == albumId) {
				found = true;
				
				break;
			}
		}
		
		return found;
	}
    
    /**
     * Rebuilds all library lists from the service and then reruns the current query. Each stage
     * has its own catch, so a failing stage leaves its list as it was and later stages still run.
     */
    public void loadLibrary() {
    	try {
			songs = mainService.getSongs();
			// Sorted by uppercased title, so case does not affect the order.
			Collections.sort(songs, new Comparator<Song>() {
					public int compare(Song object1, Song object2) {
						return object1.getTitle().toUpperCase().compareTo(object2.getTitle().toUpperCase());
					}
				});
		}
		catch (Exception e) {
		}
    	
    	try {
			// songIds follows the sorted order, so a queue built from it plays in the order shown.
			songIds = new long[songs.size()];
	    
		    for (int i = 0; i < songs.size(); i++) {
		    	songIds[i] = songs.get(i).getId();
		    }
		    
		    // If the service is already playing the songs collection, its ids are updated so the
		    // queue stays in step after deletions.
		    if (mainService.getCollectionName().equals(getString(R.string.songs))) {
		    	mainService.updateSongIds(songIds);
		    }
    	}
    	catch (Exception e) {
		}

	    
	    try {
		    albums = new ArrayList<Album>();

			
		    // Songs are grouped by exact album name; the first song seen supplies the album's id
		    // and artist, so two albums with the same name become one entry.
		    for (int i = 0; i < songs.size(); i++) {
		    	boolean found = false;
		    	
		    	for (int j = 0; j < albums.size(); j++) {
		    		if (songs.get(i).getAlbum().equals(albums.get(j).getName())) {
		    			albums.get(j).addSong(songs.get(i));
		    			found = true;
		    		
		    			break;
		    		}
		    	}
		    	
		    	if (!found) {
			    	Album album = new Album(songs.get(i).getAlbumId(), songs.get(i).getAlbum(), songs.get(i).getArtist());
			    	albums.add(album);
				    albums.get(albums.size() - 1).addSong(songs.get(i));
		    	}
		    }
		    
		    Collections.sort(albums, new Comparator<Album>() {
					public int compare(Album object1, Album object2) {
						return object1.getName().toUpperCase().compareTo(object2.getName().toUpperCase());
					}
				});
		}
		catch (Exception e) {
		}
	    
	    
	    try {
		    artists = new ArrayList<Artist>();

			
		    // Grouped by exact artist name; each artist takes the album id of its first song as
		    // its id.
		    for (int i = 0; i < songs.size(); i++) {
		    	boolean found = false;
		    	
		    	for (int j = 0; j < artists.size(); j++) {
		    		if (songs.get(i).getArtist().equals(artists.get(j).getName())) {
		    			artists.get(j).addSong(songs.get(i));
		    			found = true;
		    		
		    			break;
		    		}
		    	}
		    	
		    	if (!found) {
			    	Artist artist = new Artist(songs.get(i).getAlbumId(), songs.get(i).getArtist());
			    	artists.add(artist);
				    artists.get(artists.size() - 1).addSong(songs.get(i));
		    	}
		    }
		    
		    Collections.sort(artists, new Comparator<Artist>() {
					public int compare(Artist object1, Artist object2) {
						return object1.getName().toUpperCase().compareTo(object2.getName().toUpperCase());
					}
				});
		}
		catch (Exception e) {
		}
	    
	    
	    try {
	    	genres = mainService.getGenres();
			 
			for (int i = 0; i < genres.size(); i++) {
				// Genres with no songs are removed; stepping i back rechecks the element that
				// moved into the removed slot.
				if (genres.get(i).getSongCount() <= 0)	{
					genres.remove(i);
					
					i--;
				}
			}
			
			Collections.sort(genres, new Comparator<Genre>() {
				public int compare(Genre object1, Genre object2) {
					return object1.getName().toUpperCase().compareTo(object2.getName().toUpperCase());
				}
			});
		}
		catch (Exception e) {
		}
				
	    
		// Reapplies the last query so the visible results match the reloaded library.
		applySearch(queryText);
    }
	
	/**
	 * Applies the stored theme on each resume: 0 to 2 pick a background and header from the arrays
	 * set in onCreate, and -1 loads a custom wallpaper from external storage if it exists. Any
	 * other value falls back to the first theme.
	 */
	public void applyTheme()
	{
		try
		{
			themeIndex = themePrefs.getInt("theme", 0);

			if (themeIndex >= 0 && themeIndex < 3)
			{
				backImage.setImageResource(backgroundResIds[themeIndex]);
				headerLayout.setBackgroundResource(headerResIds[themeIndex]);
			}	
			else if (themeIndex == -1) {
				File customWall = new File(Environment.getExternalStorageDirectory().toString() + "/.poweraudio/" + "customwall.png");

				// If the custom file is missing, both images are left as they are.
				if (customWall.exists()) {
					Bitmap bitmap = BitmapFactory.decodeFile(customWall.getAbsolutePath());
					backImage.setImageDrawable(new BitmapDrawable(bitmap));

					headerLayout.setBackgroundResource(headerResIds[0]);
				}

			}
			else
			{
				backImage.setImageResource(backgroundResIds[0]);
				headerLayout.setBackgroundResource(headerResIds[0]);
			}
		}
		catch (Exception e)
		{

		}
	}
	
	/**
	 * Serves four fixed pages built from the list views created in onCreate, so each page keeps
	 * its adapter and scroll state for as long as the view lives.
	 */
	public class SearchPagerAdapter extends android.support.v4.view.o
	{

		@Override
		public int a()
		{
			return 4;
		}

		@Override
		public Object a(ViewGroup container, int position)
		{
			// The same view instance is added whenever the page is instantiated and removed when
			// it is destroyed, so a view is never attached twice.
			View v = getPageView(position);
			((ViewPager)container).addView(v, 0);

			return v;
		}

		@Override
		public void a(ViewGroup container, int position, Object object)
		{
			((ViewPager)container).removeView((View)object);
		}

		@Override
		public boolean a(View view, Object object)
		{

			return (view == (View)object);
		}

		/**
		 * Position 1 is albums, 2 artists, 3 genres; 0 and any other value give the song list.
		 */
		public View getPageView(int position)
		{
			View v = null;

			if (position == 1)
				v = albumGrid;
			else if (position == 2)
				v = artistList;
			else if (position == 3)
				v = genreList;
			else
				v = songList;

			return v;
		}
	}
	
	
	/**
	 * Back from any other page returns to the song page first; only from the song page does it
	 * leave the screen.
	 */
	@Override
	public void onBackPressed()
	{
		try
		{
			if (viewPager.getCurrentItem() != 0)
			{
				viewPager.setCurrentItem(0);
			}
			else
			{
				super.onBackPressed();
			}
		}
		catch (Exception e) 
		{
			super.onBackPressed();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_search);
			
		try
		{
			// Marks "no URI track yet" so the first refresh can compare strings without a null
			// check.
			currentUri = Uri.parse(new String("one://one"));
		} 
		catch (Exception e)
		{
		}
		
	
		searchView = (SearchView)findViewById(R.id.searchbox);
		
		rootLayout = (LinearLayout)findViewById(R.id.root);
		backImage = (ImageView)findViewById(R.id.back_img);
		headerLayout = (LinearLayout)findViewById(R.id.header);
		viewPager = (ViewPager)findViewById(R.id.viewpager);
		
		try
		{
			themePrefs = getApplicationContext().getSharedPreferences("themesettings", android.content.Context.MODE_PRIVATE);
			themeEditor = themePrefs.edit();
			
			settingsPrefs = getApplicationContext().getSharedPreferences("mysettings", android.content.Context.MODE_PRIVATE);
			settingsEditor = settingsPrefs.edit();	
			
			// Defaults to false when the preference is absent or reading fails.
			keepScreenOn = settingsPrefs.getBoolean("keepscreenon", false);
		}
		catch (Exception e)
		{

		}

		
		try
		{
			if (keepScreenOn) {
				getWindow().addFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			}
		}
		catch (Exception e)
		{

		}

		
		backgroundResIds = new int[]{ R.drawable.z_bk_1, R.drawable.z_bk_2, R.drawable.z_bk_3 };
		headerResIds = new int[]{ R.drawable.z_h_1, R.drawable.z_h_2, R.drawable.z_h_3 };
		
		
		// Both callbacks only record the text and set the pending flag; the search timer does the
		// work, which keeps typing responsive.
		searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
  			@Override
  			public boolean onQueryTextChange(String s)
			{
				queryText = s;
				searchPending = true;

				return false;
			}

			@Override
			public boolean onQueryTextSubmit(String s)
			{
				queryText = s;
				searchPending = true;

				return false;
			}	
		});
		
		
	 	prevButton = (ImageView)findViewById(R.id.prev);
	    playPauseButton = (ImageView)findViewById(R.id.playpause);
	    nextButton = (ImageView)findViewById(R.id.next);
	    
	    prevButton.setOnClickListener(new View.OnClickListener() {
	  			@Override
	  			public void onClick(View v)
		  		{
	  				try {
		  				if (serviceBound) {
		  					mainService.previous();
		  				}
	  				}
		  	    	catch (Exception e) {
		  	    	}	  				
		  		}
	  		});
	    
	    // Flips the icon and local state at once and tells the service; the refresh task later
	    // corrects both from the service if they differ.
	    playPauseButton.setOnClickListener(new View.OnClickListener() {
	  			@Override
	  			public void onClick(View v) {
		  			try {
				  		if (serviceBound) {
				  			if (playing) {
					  			playing = false;
					  			playPauseButton.setImageResource(R.drawable.playselector);
					  	  	
					  			mainService.pause();
				  			}
				  			else {
				  				playing = true;
				  				playPauseButton.setImageResource(R.drawable.pauseselector);
				  				
				  				mainService.play();
				  			}
				  		}	  	    	
		  			}
		  	    	catch (Exception e) {
		  	    	}
	  			}
	  		});
	    
	    nextButton.setOnClickListener(new View.OnClickListener() {
	  			@Override
	  			public void onClick(View v) {
		  			try {
		  				if (serviceBound) {
		  					mainService.next();
		  				}
		  			}
		  	    	catch (Exception e) {
		  	    	}
	  			}
	  		});
	  		
	 	
	   	dotsImage = (ImageView)findViewById(R.id.dots4);      
	   	
	    dotsImage.setOnClickListener(new View.OnClickListener() {
	    		@Override
	    		public void onClick(View v) {
    			}
	    	});
	   	
	   	
	    albumArtView = (ImageView)findViewById(R.id.albumart);
		songNameView = (TextView)findViewById(R.id.songname);
		artistNameView = (TextView)findViewById(R.id.artistname);
		
		
		try {
			typeface = Typeface.createFromAsset(getAssets(), "fonts/ubuntu.ttf");
	
			songNameView.setTypeface(typeface);
			artistNameView.setTypeface(typeface);
		}
		catch (Exception e) {			
		}
		
		
	    
		pagerAdapter = new SearchPagerAdapter();
		viewPager.a(true, new PageTransformer());
		viewPager.setAdapter(pagerAdapter);
		
		
		// Updates the page indicator only while the service is bound.
		viewPager.setOnPageChangeListener(new ViewPager.j() {
	  			@Override
	  			public void a(int index) {
		  			try {
				  		if (serviceBound) {
				  			if (index == 0) {
				  				dotsImage.setImageResource(R.drawable.dots41);
				  			}
				  			else if (index == 1) {
				  				dotsImage.setImageResource(R.drawable.dots42);						
				  			}
				  			else if (index == 2) {
				  				dotsImage.setImageResource(R.drawable.dots43);						
				  			}
				  			else if (index == 3) {
				  				dotsImage.setImageResource(R.drawable.dots44);						
				  			}
				  		}
		  			}
		  	    	catch (Exception e) {
		  	    	}	  				
	  			}
	  		});
		
		
		try {
			// Three offscreen pages keep all four pages alive, so switching never rebuilds a list.
			viewPager.setOffscreenPageLimit(3);
		}
		catch (Exception e) {			
		}
		
		
		inflater = LayoutInflater.from(this);
		
		// Pages are standalone inflated views that the pager adapter attaches; they are not part
		// of the activity layout.
		songList = (ListView)inflater.inflate(R.layout.listview2, null);
		genreList = (ListView)inflater.inflate(R.layout.listview2, null);
		albumGrid = (GridView)inflater.inflate(R.layout.gridview, null);
		artistList = (ListView)inflater.inflate(R.layout.listview2, null);
		
		songList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
	            @Override
	            public boolean onItemLongClick(final AdapterView<?> parent, final View view,
	                                           int position, final long id) {
					try {
						final PopupMenu menu = new PopupMenu(SearchActivity.this, view);
						getMenuInflater().inflate(R.menu.popupmenu1, menu.getMenu());
		            
						menu.show();
		            
						// The song id comes from the row's SongViewHolder tag, not from the
						// adapter position.
						final long songId = ((SongViewHolder)view.getTag()).songId;
		            
						menu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
  							@Override
  							public boolean onMenuItemClick(MenuItem item) {
  								try {
  									if (item.getItemId() == R.id.play) {
  										playFromCollection(songId, getString(R.string.songs));
  									}
	    				
  									else if (item.getItemId() == R.id.playnext) {
  										playNext(songId);
  									}
	    				
  									else if (item.getItemId() == R.id.addtofav) {
	    					    addToFav(songId);
  									}
	    				
	    				else if (item.getItemId() == R.id.addtoplaylist) {
	    					showSongMenu(songId, view);
	    				}
	    				
	    				else if (item.getItemId() == R.id.setring) {
	    					setAsRingtone(songId);
	    				}
	    				
	    				else if (item.getItemId() == R.id.share) {
	    					shareSong(songId);
	    				}
	    				
	    				else if (item.getItemId() == R.id.details) {
	    					showDetails(songId);
	    				}
	    				
	    				else if (item.getItemId() == R.id.delete) {
	    					deleteSong(songId);
	    				}
	    			} 
  								catch (Exception e) {	    				
	    			}
	    		    		
	    		    return false;
  							}
  						});
          	} 
					catch (Exception e)
					{

					}

          	return false;
            }

        });
		


		// Every 300 ms the timer thread posts to a Handler made on the main thread, so applySearch
		// touches views only on that thread.
		searchTimer = new Timer();
		searchHandler = new Handler();
		
		searchTask = new TimerTask()
		{
			@Override
			public void run()
			{
				searchHandler.post(new Runnable()
				{
					@Override
					public void run()
					{
						try
						{
							if (searchPending)
							{
								searchPending = false;	
								
								applySearch(queryText);
							}
						} 
						catch (Exception e)
						{
						}
					}
				});
			}
		};

		// Starts at once and repeats every 300 ms until onDestroy cancels it.
		searchTimer.schedule(searchTask, 0, 300);
		
		refreshTimer = new Timer();
		refreshHandler = new Handler();
		
		// Every 100 ms, on the main thread: syncs the play icon with the service and, when the
		// song id or source URI changes, reloads the title, artist and album art.
		refreshTask = new TimerTask() {
			@Override
			public void run() {
				refreshHandler.post(new Runnable() {
						@Override
						public void run() {
				    		if (serviceBound) {
				    			try {
				    				if (playing != mainService.isPlaying()) {
				    					playing = mainService.isPlaying();
				    					
				    					if (playing) {
						  				playPauseButton.setImageResource(R.drawable.pauseselector);
				    					}
				    					else {
				    						playPauseButton.setImageResource(R.drawable.playselector);
				    					}
				    				}
			  	    		}
			  	    		catch (Exception e) {
			  	    		}
	    				    	
				    			
			  	    		try {
								// Comparing both the id and the URI string catches track changes
								// both inside and outside the library.
								if (currentSongId != mainService.getCurrentSongId() || !currentUri.toString().equals(mainService.getCurrentUri().toString())) {
		    					albumArtLoaded = false;
			
		    					currentSongId = mainService.getCurrentSongId();
		    					currentUri = mainService.getCurrentUri();
		    					// Remembered so that tapping the same song id while a URI source
		    					// is playing restarts from the library.
		    					inSearchQueue = mainService.isUriSource();

		    					songNameView.setText(mainService.getSongName());
		    					artistNameView.setText(mainService.getArtistName());
		    		
		    					// "one://one" stands for a song from the media library
		    					if (!currentUri.toString().equals(new String("one://one"))) {		    					
		    						// For a content URI the art is read from the media store's
		    						// album art by the service's URI album id; a missing or
		    						// unreadable image falls back to the placeholder.
		    						if (currentUri.getScheme().equals("content")) {
		    							final Uri sArtworkUri = Uri.parse("content://media/external/audio/albumart");
		    							ContentResolver res = getContentResolver();
		    							final BitmapFactory.Options options = new BitmapFactory.Options();
		    							// A sample size of 2 decodes at half width and height, a
		    							// quarter of the pixels, to save memory.
		    							options.inSampleSize = 2;
		    							final Uri uri = ContentUris.withAppendedId(sArtworkUri, mainService.getUriAlbumId());
		            	    			InputStream in = null;
		            	    			    		
		            	    			try {
		            	    				in = res.openInputStream(uri);
		            	    				
		            	    				albumArtBitmap = BitmapFactory.decodeStream(in, null, options);
		            	    				in.close();
		            	    			}
		            	    			catch (Exception e) {
		            	    				albumArtBitmap = null;
		            	    			}
		            	    			    		
		            	    			if (albumArtBitmap == null) { 
		            	        			albumArtView.setImageDrawable(getResources().getDrawable(R.drawable.albumart2));
		            	    			}
		            	    			else {
		            	    				albumArtView.setImageBitmap(albumArtBitmap);
		            	    			}	    						    					
		    						}
		    						else if (currentUri.getScheme().equals("file")) {
		    							final BitmapFactory.Options options = new BitmapFactory.Options();
		    							options.inSampleSize = 2;
		    			    	
		    			    		MediaMetadataRetriever myRetriever = new MediaMetadataRetriever();
		    			    	
                						try {
		    			    			myRetriever.setDataSource(currentUri.getPath());
		    			    		}
		    			    		catch(Exception e) {
		    			    		}
		    			    	
		    			    		byte[] artwork = null;
		    			    		try {
		    			    			artwork = myRetriever.getEmbeddedPicture();
		    			    		}
		    			    		finally {
		    			    			myRetriever.release();
		    			    		}
		    			    	
		    			    		try {
		    			    			// With no embedded picture, artwork is null and
		    			    			// artwork.length throws, which lands in the placeholder
		    			    			// branch.
		    			    			albumArtBitmap = BitmapFactory.decodeByteArray(artwork, 0, artwork.length, options);
		    			    		}
		    			    		catch (Exception e) {
		    			    			albumArtBitmap = null;
		    			    		}
		    			    	
		    			    	
		    			    		if (albumArtBitmap != null) {
		    			    			albumArtView.setImageBitmap(albumArtBitmap);
		    			    		}
		    			    		else {
		            	    			albumArtView.setImageDrawable(getResources().getDrawable(R.drawable.albumart2));
		    			    		}
		    						}
		    						else {
		        	    			albumArtView.setImageDrawable(getResources().getDrawable(R.drawable.albumart2));
		    						}
		    					}
		    					else {
			    				    // Library songs use the media store art for the service's
			    				    // current album id.
			    				    final Uri sArtworkUri = Uri.parse("content://media/external/audio/albumart");
			    				    ContentResolver res = getContentResolver();
			    				    final BitmapFactory.Options options = new BitmapFactory.Options();
			    				    options.inSampleSize = 2;
			    				    final Uri uri = ContentUris.withAppendedId(sArtworkUri, mainService.getCurrentAlbumId());
					    			InputStream in = null;
				    			    		
					    			try {
					    				in = res.openInputStream(uri);
					    			    		
					    				albumArtBitmap = BitmapFactory.decodeStream(in, null, options);
					    				in.close();
					    			}
					    			catch (Exception e) {
					    				albumArtBitmap = null;
					    			}
					    			    		
					    			if (albumArtBitmap == null) { 
					        			albumArtView.setImageDrawable(getResources().getDrawable(R.drawable.albumart2));
					    			}
					    			else {
					    				albumArtView.setImageBitmap(albumArtBitmap);
					    			}
		    					}
		    		    	}		  	    			
			  	    		}
			  	    		catch (Exception e) {
			  	    		}
				    		}
						}
					});
			} 
		};

		// Starts at once and repeats every 100 ms until onDestroy.
		refreshTimer.schedule(refreshTask, 0, 100);
	}
	
	@Override
	public void onDestroy()
	{
		try
		{
			// Stops both repeating tasks so they no longer post work for this screen.
			refreshTimer.cancel();
			searchTimer.cancel();
		}
		catch (Exception e)
		{

		}

		super.onDestroy();
	}

	@Override
	public void onPause()
	{
		super.onPause();

		try
		{
			// Zero resources remove the transition animation when leaving this screen.
			overridePendingTransition(0, 0);			
		}
		catch (Exception e)
		{

		}
	}

	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState)
	{
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	public void onResume()
	{
		// Runs before super.onResume so the theme is in place before the screen is shown again.
		applyTheme();

		super.onResume();
	}

	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onStart() {
    	super.onStart();
    	
    	try {
    		// Starts the service before binding so it stays alive beyond this binding; on API 26
    		// and newer it is started as a foreground service.
    		serviceIntent = new Intent(this, MainService.class);
    		
    		if (Build.VERSION.SDK_INT >= 26) {
    			startForegroundService(serviceIntent);    			
    		}
    		else {
    			startService(serviceIntent);
    		}
    	    	
    		if (!serviceBound) {
    			// Binds only when not already bound; the return value lets onStop unbind a request
    			// that has not connected yet.
    			bindRequested = bindService(serviceIntent, serviceConnection, Context.BIND_AUTO_CREATE);
    		}
    	}
    	catch (Exception e) {
    	}
    	
    	
    	try {
	    	// Delayed by 200 ms so the search box is laid out before it is expanded.
	    	searchView.postDelayed(new Runnable() {
					@Override
					public void run() {
						searchView.onActionViewExpanded();
					}
				}, 200);
    	}
    	catch (Exception e) {
    	}
    }

	@Override
	public void onStop()
	{
		try
		{
			// Clears both flags after unbinding so the next onStart binds again.
			if (serviceBound || bindRequested)
			{
				unbindService(serviceConnection);
				serviceBound = false;
				bindRequested = false;
			}
		}
		catch (Exception e)
		{

		}

		super.onStop();
	}
	
	/**
	 * Same song menu as the long click, but for the menu button inside a row: the song id comes
	 * from the tag of the button's parent row.
	 */
	public void openMenu(View view) {
		try {
			final PopupMenu menu = new PopupMenu(this, view);
		    getMenuInflater().inflate(R.menu.popupmenu1, menu.getMenu());
	    
		    menu.show();
		    
		    final long songId = ((SongViewHolder)((View)view.getParent()).getTag()).songId;
	    
		    menu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
					@Override
					public boolean onMenuItemClick(MenuItem item) {
						try {
							if (item.getItemId() == R.id.play) {
								playFromCollection(songId, getString(R.string.songs));
							}
			    			
							else if (item.getItemId() == R.id.playnext) {
								playNext(songId);
							}
			    			
							else if (item.getItemId() == R.id.addtofav) {
			    			    addToFav(songId);
							}
			    			
			    			else if (item.getItemId() == R.id.addtoplaylist) {
			    				showSongMenu(songId, view);
			    			}
			    		
			    			else if (item.getItemId() == R.id.setring) {
			    				setAsRingtone(songId);
			    			}
			    			
			    			else if (item.getItemId() == R.id.share) {
			    				shareSong(songId);
			    			}
			    			
			    			else if (item.getItemId() == R.id.details) {
			    				showDetails(songId);
			    			}
			    			
			    			else if (item.getItemId() == R.id.delete) {
			    				deleteSong(songId);
			    			}
			    		} 
						catch (Exception e) 
						{	    				
			    		}
			    		    		
			    		return false;
					}
				});		    
		}
		catch (Exception e) {			
		}
	}
	
	/**
	 * Handles a tap on a song row with the same queue and resume rules as playFromCollection,
	 * taking the id from the row's SongViewHolder tag.
	 */
	public void songclicked(View view) {
		try {
			if (serviceBound) {
				// The full sorted library, not just the search matches, becomes the queue.
				if (!mainService.getCollectionName().equals(getString(R.string.songs))) {
					mainService.setSongIds(songIds);
					mainService.setCollectionName(getString(R.string.songs));					
				}
				
				if (mainService.getCurrentSongId() != ((SongViewHolder)view.getTag()).songId || inSearchQueue) {
					mainService.playSong(((SongViewHolder)view.getTag()).songId);
				}
				else {
					if (!mainService.isPlaying()) {
						mainService.play();
					}
				}
			}
		}
		catch (Exception e) {
		}
	}
}
