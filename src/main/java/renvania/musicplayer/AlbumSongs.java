/*
 * Shows the songs of one album, picked by the "albumid" intent extra, as a list inside a one-page
 * pager, with a bottom bar for playback controls and now-playing info. onStart starts and binds
 * MainService. When the connection arrives, the header art is loaded and refreshSongs runs.
 * refreshSongs pulls the service's songs, keeps this album's songs in track order and fills the
 * list, header and queue ids. Row taps and menus call into the service, and most of those calls
 * are guarded by serviceBound. A timer polls the service every 100 ms to keep the play button,
 * song text and art in step. onStop unbinds and onDestroy cancels the timer.
 */
package renvania.musicplayer;

import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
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
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupMenu;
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

public class AlbumSongs extends android.support.v7.app.c
{
	
/**
 * All songs from the service, sorted by upper-cased title in refreshSongs; showDetails searches it
 * by id and the album filter reads from it.
 */
ArrayList<Song> songList;
/**
 * This album's songs in track-number order; it backs the adapter, the track count text and
 * songIds.
 */
ArrayList<Song> albumSongs;
ListView listView;
SongListAdapter2 adapter;

ImageView albumArtImage;
TextView headerText;
/**
 * Last decoded now-playing art from the timer, replaced on every song or uri change.
 */
Bitmap albumBitmap;

LinearLayout rootLayout;
ImageView backgroundImage;

/**
 * themeSettings holds the "theme" index read by applyBackground; mySettings holds the
 * "keepscreenon" flag read in onCreate.
 */
SharedPreferences themeSettings;
SharedPreferences mySettings;
SharedPreferences.Editor settingsEditor;
Typeface typeface;

LayoutInflater inflater;
ViewPager viewPager;
AlbumPagerAdapter pagerAdapter;

ImageView prevButton;
ImageView playPauseButton;
ImageView nextButton;
ImageView albumArtView;
TextView songNameText;
TextView artistNameText;

TextView thisArtistText;
TextView thisAlbumText;
TextView tracksText;

ImageView dotsButton;

/**
 * Set in onServiceConnected and kept after unbinding, so code that calls it without checking
 * serviceBound may reach a service that is no longer bound, or throw while it is still null.
 */
MainService service;
Intent serviceIntent;
Intent intent;
/**
 * Compared with the service's uri on each timer tick; a change in it or in the song id triggers a
 * reload of text and art.
 */
Uri currentUri;
/**
 * Ids of albumSongs in the same order, handed to the service as the play queue by playSong and
 * albumsongclicked.
 */
long[] songIds;
String albumName;
/**
 * timer, handler and updateTask together form the polling loop built at the end of onCreate.
 */
Timer timer;
Handler handler;
TimerTask updateTask;

/**
 * Set only after onServiceConnected has finished refreshSongs, and cleared in onStop and
 * onServiceDisconnected.
 */
boolean serviceBound = false;
/**
 * Records that bindService was called, so onStop unbinds even when the connection callback has not
 * arrived yet.
 */
boolean bindRequested = false;
/**
 * Local copy of the service's play state; the play button flips it at once and the timer resyncs
 * it with service.isPlaying().
 */
boolean playing = false;
/**
 * Copied from service.isAlbumQueued() whenever the song changes; when true, tapping the current
 * song calls playSong instead of resuming it.
 */
boolean albumQueued = false;

/**
 * Starts at -1, so the first tick that sees a different song id loads the now-playing text and
 * art.
 */
long currentSongId = -1;
/**
 * Read from the "albumid" extra when the service connects; getLongExtra gives -1 if the extra is
 * absent.
 */
long albumId = -1;
int themeIndex = 0;

/**
 * List scroll state saved at the start of refreshSongs and restored at its end, so swapping in a
 * new adapter keeps the position.
 */
Parcelable listState = null;
boolean artLoaded = false;
int counter = 0;
boolean keepScreenOn = false;
String albumArtist = "";

/**
 * Indexed by the "theme" preference; applyBackground uses entries 0 to 2 and falls back to entry 0
 * for other non-negative values.
 */
int[] backgroundRes = {R.drawable.z_bk_1, R.drawable.z_bk_2, R.drawable.z_bk_3};
int[] headerRes = {R.drawable.z_h_1, R.drawable.z_h_2, R.drawable.z_h_3};

	
	 /**
	  * Each step in onServiceConnected sits in its own try, so a failed cast or missing art does
	  * not stop the album id read or the list refresh that follow.
	  */
	 private ServiceConnection serviceConnection = new ServiceConnection()
	{	
		 
		 public void onServiceConnected(ComponentName p1, IBinder binder)
		{ 
			MainService.LocalBinder mainServiceBinder = null;
			try
			{
				mainServiceBinder = (MainService.LocalBinder) binder;
				service = mainServiceBinder.getService();
			}
			catch(Exception e)
			{
				
			}
			try
			{
				// Read here, not in onCreate, so albumId is set just before the art lookup and
				// refreshSongs need it.
				albumId = getIntent().getLongExtra("albumid", -1);

			}

			catch(Exception e)
			{

			}
			try
			{
				Uri sArtworkUri = Uri.parse("content://media/external/audio/albumart");
				ContentResolver res = getContentResolver();
				BitmapFactory.Options options = new BitmapFactory.Options();
				// Sample size 1 decodes the header art at full size, unlike the now-playing art
				// below, which uses 2.
				options.inSampleSize = 1;
				Bitmap albumArtBitmap = null;
				Uri uri = ContentUris.withAppendedId(sArtworkUri, albumId);
				try
				{
					InputStream in = res.openInputStream(uri);
					albumArtBitmap = BitmapFactory.decodeStream(in, null, options);
					in.close();
				}
				catch (Exception ex)
				{
					albumArtBitmap = null;
				}
				if (albumArtBitmap == null)
				{
					albumArtImage.setImageDrawable(getResources().getDrawable(R.drawable.albumart1));
				}
				else
				{
					albumArtImage.setImageBitmap(albumArtBitmap);
				}
			}
			catch(Exception e)
			{

			}
			// refreshSongs uses service directly, so it works here before serviceBound is set on
			// the next line.
			refreshSongs();
			serviceBound = true;
		}

		@Override
		public void onServiceDisconnected(ComponentName name)
		{
			serviceBound = false;
		}
	};
	
	/**
	 * Asks for confirmation first; only the OK button, and only while bound, deletes through the
	 * service and rebuilds the list so the song disappears from it.
	 */
	public void deleteSong(final long id)
	{
		try
			{

				android.support.v7.app.b.a dialogBuilder = new android.support.v7.app.b.a(this);
				dialogBuilder.a(getResources().getString(R.string.delete_song));
				dialogBuilder.a(getResources().getString(R.string.ok), new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface dialog, int whichButton)
						{
							if (serviceBound)
							{
								service.deleteSong(id);
								refreshSongs();
							}
							dialog.cancel();
						}
					});
				dialogBuilder.b(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface dialog, int whichButton)
						{
							dialog.cancel();
						}
					});
				dialogBuilder.c();
			}
			catch (Exception e)
			{

			}
	}
	
	/**
	 * Builds a popup from popupmenu7 plus one item per service playlist. The makeplaylist item
	 * creates a new playlist holding this song; any other item is treated as a playlist index.
	 */
	public void showPlaylistMenu(final long id, View v)
	{
		try
			{
				PopupMenu popupMenu = new PopupMenu(this, v);
				MenuInflater menuInflater = getMenuInflater();
				menuInflater.inflate(R.menu.popupmenu7, popupMenu.getMenu());
				try
				{
					if (serviceBound)
					{
						for (int i = 0; i < service.getPlaylists().size(); i++)
						{
							// Group 1, item id i and order i+1: the third playlist, for example,
							// gets item id 2, which addToPlaylist maps back to
							// getPlaylists().get(2).
							popupMenu.getMenu().add(1, i, i + 1, getResources().getString(R.string.add_to) + " " + ((Playlist) service.getPlaylists().get(i)).getName());
						}
					}
				}
				catch (Exception e)
				{

				}
				popupMenu.show();
				popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener()
					{

						@Override
						public boolean onMenuItemClick(MenuItem p1)
						{
							try
							{
								if (p1.getItemId() == R.id.makeplaylist)
								{
									createPlaylist(id);
								}
								else
								{
									addToPlaylist(id, p1.getItemId());
								}
							}
							catch (Exception e)
							{

							}
							return false;
						}
					});
			}
			catch (Exception e)
			{

			}
	}
	
	/**
	 * pos is the playlist's index in getPlaylists(), taken from the popup item id; it is turned
	 * into the playlist's own id before adding. An index past the end throws and nothing is added.
	 */
	public void addToPlaylist(long id, int pos)
	{
		try
			{
				if (serviceBound)
				{
					service.addToPlaylist(id, ((Playlist) service.getPlaylists().get(pos)).getId());
				}
			}
			catch (Exception e)
			{

			}
	}
	
	/**
	 * Click handler for a row; the row view's tag carries the song id. The logic matches playSong.
	 */
	public void albumsongclicked(View v)
	{
		try
			{
				if (serviceBound)
				{
					// The queue name is the album name followed by the R.string.album text in
					// parentheses. The queue is replaced only when the current name differs, so a
					// second tap within the same album keeps the service's queue.
					if (!service.getQueueName().equals(albumName + " (" + getString(R.string.album) + ")"))
					{
						service.setQueue(songIds);
						service.setQueueName(albumName + " (" + getString(R.string.album) + ")");
					}
					// Same song with no album queued: resume only if paused, so tapping the
					// playing song does not restart it. Otherwise the tapped song starts.
					if (service.getCurrentSongId() == ((FolderGenreViewHolder)v.getTag()).songId && !albumQueued)
					{
						if (!service.isPlaying())
						{
							service.play();
						}
					}
					else
					{
						service.playSong(((FolderGenreViewHolder)v.getTag()).songId);
					}
				}
			}
			catch (Exception e)
			{

			}
	}

	/**
	 * Finds the song in songList by id and returns silently if it is absent. It then fills the
	 * details layout from the Song fields, the file on disk and the first track's format, and
	 * shows it in a dialog.
	 */
	public void showDetails(long id)
	{
		try
			{
				boolean found = false;
				Song song = null;
				for (int i = 0; i < songList.size(); i++)
				{
					if (songList.get(i).getId() == id)
					{
						song = songList.get(i);
						found = true;
						break;
					}
				}
				if (!found)
				{
					return;
				}
				LinearLayout layout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.detailslayout, null);
				TextView name = (TextView) layout.findViewById(R.id.name);
				TextView album = (TextView) layout.findViewById(R.id.album);
				TextView artist = (TextView) layout.findViewById(R.id.artist);
				TextView dur = (TextView) layout.findViewById(R.id.dur);
				TextView samplerate = (TextView) layout.findViewById(R.id.samplerate);
				TextView channels = (TextView) layout.findViewById(R.id.chnls);
				TextView bitrate = (TextView) layout.findViewById(R.id.bitrate);
				TextView file = (TextView) layout.findViewById(R.id.file);
				TextView dir = (TextView) layout.findViewById(R.id.dir);
				TextView size = (TextView) layout.findViewById(R.id.size);
				// For example, 185000 ms gives 185 s, which is 3 min and 5 s, shown as "3:05"; the
				// zero pad keeps two second digits.
				long dursec = song.getDuration() / 1000;
				long durmin = dursec / 60;
				long rmdur = dursec % 60;
				String durstr;
				if (rmdur < 10)
				{
					durstr = Long.toString(durmin) + ":0" + Long.toString(rmdur);
				}
				else
				{
					durstr = Long.toString(durmin) + ":" + Long.toString(rmdur);
				}
				name.setText(song.getTitle());
				album.setText(song.getAlbum());
				artist.setText(song.getArtist());
				dur.setText(durstr);
				File file2 = new File(song.getPath());
				// File.length is 0 for a missing path; 5,242,880 bytes gives 50 tenths, shown as
				// "5.0 MB".
				long filesize = file2.length();
				// size in tenths of a megabyte, shown with one decimal place
				String sizestr = Float.toString((int)(filesize / 104857L) / 10f) + " MB";
				file.setText(file2.getName());
				dir.setText(file2.getParent());
				size.setText(sizestr);
				// The extractor is only used to read track 0's format; the finally below releases
				// it whether or not getTrackFormat succeeds.
				MediaExtractor ex = new MediaExtractor();
				try
				{
					ex.setDataSource(song.getPath());
				}
				catch (Exception e)
				{

				}
				// If setDataSource failed, this throws and format stays null, so the dialog shows 0
				// for the values read from it.
				MediaFormat format = null;
				try
				{
					format = ex.getTrackFormat(0);
				}
				catch (Exception e)
				{

				}
				finally
				{
					ex.release();
				}
				int samplerateval = 0;
				int channelsval = 0;
				int bitrateval = 0;
				try
				{
					// A missing key or a null format throws here, leaving the value at 0.
					samplerateval = format.getInteger("sample-rate");
				}
				catch (Exception e)
				{

				}
				try
				{
					channelsval = format.getInteger("channel-count");
				}
				catch (Exception e)
				{

				}
				// average bitrate in kbps from file size and duration in milliseconds
				long sizeval = filesize * 8 * 1000;
				try
				{
					// For example, 4,000,000 bytes over 250,000 ms gives 32,000,000,000 /
					// 256,000,000 = 125 kbps. A zero duration throws ArithmeticException and
					// leaves 0.
					bitrateval = (int)(sizeval / (song.getDuration() * 1024));
				}
				catch (Exception e)
				{

				}
				samplerate.setText(Integer.toString(samplerateval) + " Hz");
				bitrate.setText(Integer.toString(bitrateval) + " kbps");
				channels.setText(Integer.toString(channelsval));
				// The dialog shows the inflated layout with only a title and no buttons.
				android.support.v7.app.b.a dialogBuilder = new android.support.v7.app.b.a(this);
				dialogBuilder.a(getResources().getString(R.string.details));
				dialogBuilder.b(layout);
				dialogBuilder.c();
			}
			catch (Exception e)
			{

			}
	}
	
	public void backClicked(View v)
	{
		try
			{
				finish();
			}
			catch (Exception e)
			{

			}
	}
	
	/**
	 * Opens the player screen; REORDER_TO_FRONT brings an existing PlayerActivity forward instead
	 * of stacking a new one.
	 */
	public void bottomClicked(View v)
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
			catch (Exception e)
			{

			}
	}
	
	/**
	 * Used by the row menus; mirrors albumsongclicked but takes the song id directly instead of
	 * reading a view tag.
	 */
	public void playSong(long id)
	{
		try
			{
				if (serviceBound)
				{
					if (!service.getQueueName().equals(albumName + " (" + getString(R.string.album) + ")"))
					{
						service.setQueue(songIds);
						service.setQueueName(albumName + " (" + getString(R.string.album) + ")");
					}
					if (service.getCurrentSongId() == id && !albumQueued)
					{
						if (!service.isPlaying())
						{
							service.play();
						}
					}
					else
					{
						service.playSong(id);
					}
				}
			}
			catch (Exception e)
			{

			}
	}
	
	/**
	 * Sets the song as the default ringtone through its MediaStore content uri. If that throws on
	 * Android 6.0 or later without write-settings permission, a toast appears and the system
	 * screen to grant that permission for this app opens. Other failures are silent.
	 */
	public void setRingtone(long id)
	{
		try
			{
				Uri uri = ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, id);
				RingtoneManager.setActualDefaultRingtoneUri(this, RingtoneManager.TYPE_RINGTONE, uri);
				Toast.makeText(getApplicationContext(), getResources().getString(R.string.ringtone_set), Toast.LENGTH_SHORT).show();
			}
			catch (Exception e)
			{
				try
				{
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
					{
						if (!android.provider.Settings.System.canWrite(this))
						{
							Toast.makeText(getApplicationContext(), getResources().getString(R.string.write_settings_permission_required), Toast.LENGTH_LONG).show();
							Intent intent2 = new Intent(android.provider.Settings.ACTION_MANAGE_WRITE_SETTINGS);
							intent2.setData(Uri.parse("package:power.amp.musicplayer.pi.audioplayer"));
							startActivity(intent2);
						}
					}
				}
				catch (Exception ex)
				{

				}
			}
	}
	
	public void shareSong(long id)
	{
		try
			{

				Uri uri = ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, id);
				Intent share = new Intent(Intent.ACTION_SEND);
				share.setType("audio/*");
				share.putExtra(Intent.EXTRA_STREAM, uri);
				startActivity(Intent.createChooser(share, getResources().getString(R.string.share_song)));
			}
			catch (Exception e)
			{

			}
	}
	
	/**
	 * Asks the service to place the song right after the current one in its queue.
	 */
	public void playNext(long id)
	{
		try
			{
				if (serviceBound)
				{
					service.playNext(id);

				}
				Toast.makeText(getApplicationContext(), getResources().getString(R.string.will_be_played_next), Toast.LENGTH_SHORT).show();
			}
			catch (Exception e)
			{

			}
	}
	
	/**
	 * Prompts for a name and creates a playlist holding only this song. An empty name, or no bound
	 * service, closes the dialog without creating anything.
	 */
	public void createPlaylist(final long id)
	{
		try
			{
				// A one-element list, because the service's createPlaylist takes a list of ids; it
				// is final so the OK listener can capture it.
				final ArrayList<Long> ids = new ArrayList<>();
				ids.add(id);
				android.support.v7.app.b.a dialogBuilder = new android.support.v7.app.b.a(this);
				final EditText inputName = new EditText(this);
				inputName.setLayoutParams(new LinearLayout.LayoutParams(-1, -1));
				dialogBuilder.a(getResources().getString(R.string.create_playlist));
				dialogBuilder.b(inputName);
				dialogBuilder.a(getResources().getString(R.string.ok), new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface dialog, int whichButton)
						{
							String nameStr = inputName.getText().toString();
							if (serviceBound && !nameStr.equals(""))
							{
								service.createPlaylist(ids, nameStr);
								refreshSongs();
							}
							dialog.cancel();
						}
					});
				dialogBuilder.b(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface dialog, int whichButton)
						{
							dialog.cancel();
						}
					});
				dialogBuilder.c();
			}
			catch (Exception e)
			{

			}
	}

	/**
	 * Rebuilds everything shown for the album from the service's current songs. Each stage has its
	 * own try, so a failure in one stage leaves the later stages to run on whatever the fields
	 * then hold.
	 */
	public void refreshSongs()
	{
		try
		{
			listState = listView.onSaveInstanceState();
		}
		catch (Exception e)
		{

		}
		try
		{
			songList = service.getSongs();
			// Titles are upper-cased so case does not affect order. Collections.sort is stable, so
			// the later track sort keeps songs with equal track numbers in this title order.
			Collections.sort(songList, new Comparator<Song>()
				{
					public int compareByTitle(Song a, Song b)
					{
						return a.getTitle().toUpperCase().compareTo(b.getTitle().toUpperCase());
					}
					@Override
					public int compare(Song song, Song t1)
					{
						return compareByTitle(song, t1);
					}
				});
		}
		catch (Exception e)
		{

		}
		try
		{
			// Finds the first song with this album id and takes its album name and artist. The
			// loop ends at the end of the list or on any exception, such as a null songList; if
			// nothing matches, albumName keeps its earlier value.
			for (int i = 0; ; i++)
			{
				try
				{
					if (i >= songList.size())
					{
						break;
					}
					if (songList.get(i).getAlbumId() == albumId)
					{
						albumName = songList.get(i).getAlbum();
						albumArtist = songList.get(i).getArtist();
						break;
					}
				}
				catch (Exception e)
				{
					break;
				}
			}
			// Songs are selected by album name, so every song whose album string equals albumName
			// is included, whatever its album id.
			albumSongs = new ArrayList<Song>();
			for (int i = 0; i < songList.size(); i++)
			{
				if (songList.get(i).getAlbum().equals(albumName))
				{
					albumSongs.add(songList.get(i));
				}
			}
			Collections.sort(albumSongs, new Comparator<Song>()
				{
					public int compareByTrack(Song a, Song b)
					{
						// Ascending track number, so for example track 3 sorts before track 7.
						return a.getTrackNumber() - b.getTrackNumber();
					}
					@Override
					public int compare(Song song, Song t1)
					{
						return compareByTrack(song, t1);
					}
				});
		}
		catch (Exception e)
		{

		}
		try
		{
			// songIds follows albumSongs order, so a queue built from it plays in track order.
			songIds = new long[albumSongs.size()];
			for (int i = 0; i < albumSongs.size(); i++)
			{
				songIds[i] = albumSongs.get(i).getId();
			}
			// When the service's queue carries the R.string.albums name, it is updated with the
			// new ids so it matches the list after a delete or rescan.
			if (service.getQueueName().equals(getString(R.string.albums)))
			{
				service.updateQueue(songIds);
			}
		}
		catch (Exception e)
		{

		}
		try
		{
			// A new adapter each call; the listState restore at the end of this method puts the
			// scroll position back.
			adapter = new SongListAdapter2(this, albumSongs);
			listView.setAdapter(adapter);
		}
		catch (Exception e)
		{

		}
		try
		{
			// For example, 1 gives "1" plus the R.string.song text and 12 gives "12" plus
			// R.string.songs.
			String albumSongsStr = Integer.toString(albumSongs.size());
			if (albumSongs.size() == 1)
			{
				albumSongsStr += " " + getResources().getString(R.string.song);
			}
			else
			{
				albumSongsStr += " " + getResources().getString(R.string.songs);
			}
			headerText.setText(albumName);
			thisAlbumText.setText(albumName);
			thisArtistText.setText(albumArtist);
			tracksText.setText(albumSongsStr);
		}
		catch (Exception e)
		{

		}
		try
		{
			listView.onRestoreInstanceState(listState);
		}
		catch (Exception e)
		{

		}
	}

	public void multiClicked(View v)
	{
		openMultiSelect();
	}
	
	/**
	 * Opens the multi-select screen for this album and passes the first visible row and its top
	 * offset in pixels, so that screen can open at the same scroll point. With an empty list
	 * getChildAt(0) is null, the call throws and nothing starts.
	 */
	public void openMultiSelect()
	{
		try
		{
			int tmppos = listView.getFirstVisiblePosition();
			int tmppos2 = listView.getChildAt(0).getTop();
			intent = new Intent(getApplicationContext(), MultiSelectAlbumSongs.class);
			try
			{
				intent.putExtra("tmp1", tmppos);
				intent.putExtra("tmp2", tmppos2);
				intent.putExtra("intentextra", "album");
				intent.putExtra("albumid", albumId);
				intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
			}
			catch (Exception e)
			{

			}
			startActivity(intent);
		}
		catch (Exception e)
		{

		}
	}
	
	/**
	 * With a timer running, the dialog shows the remaining whole minutes (1,250,000 ms shows as
	 * 20) and asks whether to cancel. With none running, it goes straight to the set dialog.
	 */
	public void showSleepTimer()
	{
		try
			{
				if (serviceBound)
				{
					if (service.getSleepTimerRemaining() != 0)
					{
						android.support.v7.app.b.a dialogBuilder = new android.support.v7.app.b.a(this);
						dialogBuilder.a(getResources().getString(R.string.timer_already_set));
						dialogBuilder.b(getResources().getString(R.string.timer_is_running_for) + " " + Long.toString(service.getSleepTimerRemaining() / 60000) + " " + getResources().getString(R.string.minutes) + ", " + getResources().getString(R.string.do_you_want_to_cancel_timer));
						dialogBuilder.a(getResources().getString(R.string.yes), new DialogInterface.OnClickListener()
							{
								public void onClick(DialogInterface dialog, int whichButton)
								{
									// Yes clears the timer and opens the set dialog. A new
									// value entered there is passed to setSleepTimer.
									service.setSleepTimer(0);
									showSleepDialog();
									dialog.cancel();
								}
							});
						dialogBuilder.b(getResources().getString(R.string.no), new DialogInterface.OnClickListener()
							{
								public void onClick(DialogInterface dialog, int whichButton)
								{
									dialog.cancel();
								}
							});
						dialogBuilder.c();
					}
					else
					{
						showSleepDialog();
					}
				}
			}
			catch (Exception e)
			{

			}
	}
	
	/**
	 * Shows a number-only field for the sleep timer length in minutes.
	 */
	public void showSleepDialog()
	{
		try
			{
				final EditText inputMinutes = new EditText(this);
				inputMinutes.setLayoutParams(new LinearLayout.LayoutParams(-1, -1));
				try
				{
					inputMinutes.setInputType(InputType.TYPE_CLASS_NUMBER);
				}
				catch (Exception e)
				{

				}
				android.support.v7.app.b.a dialogBuilder = new android.support.v7.app.b.a(this);
				dialogBuilder.a(getResources().getString(R.string.sleep_timer_2));
				dialogBuilder.b(inputMinutes);
				dialogBuilder.a(getResources().getString(R.string.ok), new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface dialog, int whichButton)
						{
							// Accepts 1 to 600 minutes; for example, 30 becomes 1,800,000 ms for
							// setSleepTimer. Out-of-range numbers show a toast. Empty or
							// non-numeric text fails to parse and leaves minutes at 0, and either
							// way the dialog closes with nothing set.
							long minutes = 0;
							try
							{
								minutes = Long.parseLong(inputMinutes.getText().toString());
								if (minutes < 1 || minutes > 600)
								{
									Toast.makeText(getApplicationContext(), getResources().getString(R.string.enter_between_1_600_minutes), Toast.LENGTH_SHORT).show();
								}
							}
							catch (Exception e)
							{

							}
							if (minutes > 0 && minutes <= 600 && serviceBound)
							{
								service.setSleepTimer(minutes * 60 * 1000);
								Toast.makeText(getApplicationContext(), getResources().getString(R.string.music_will_stop_after) + " " + Long.toString(minutes) + " " + getResources().getString(R.string.minutes), Toast.LENGTH_SHORT).show();
							}
							dialog.cancel();
						}
					});
				dialogBuilder.b(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface dialog, int whichButton)
						{
							dialog.cancel();
						}
					});
				dialogBuilder.c();
			}
			catch (Exception e)
			{

			}
	}
	
	/**
	 * Reads the theme index on each call. Values 0 to 2 pick a bundled background; -1 loads a
	 * custom image file from external storage if it exists and otherwise leaves the image as is;
	 * any other value uses the first background.
	 */
	public void applyBackground()
	{
		try
		{
			themeIndex = themeSettings.getInt("theme", 0);
			if (themeIndex >= 0 && themeIndex < 3)
			{
				backgroundImage.setImageResource(backgroundRes[themeIndex]);
			}
			else if (themeIndex == -1)
			{
				File f = new File(Environment.getExternalStorageDirectory().toString() + "/.poweraudio/customwall.png");
				if (f.exists())
				{
					Bitmap wall = BitmapFactory.decodeFile(f.getAbsolutePath());
					Drawable dwall = new BitmapDrawable(wall);
					backgroundImage.setImageDrawable(dwall);
				}
			}
			else
			{
				backgroundImage.setImageResource(backgroundRes[0]);
			}
		}
		catch (Exception e)
		{

		}
	}

	@Override
	public void onBackPressed()
	{
		super.onBackPressed();
	}

	/**
	 * Wires views, preferences, the bottom-bar buttons and the row long-press menu, then starts
	 * the polling timer. Song data is not loaded here; that waits for the service connection.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_album_songs);
		try
		{
			// placeholder uri, replaced once the service reports the current song
			currentUri = Uri.parse("one://one");
		}
		catch (Exception e)
		{

		}
		rootLayout = (LinearLayout) findViewById(R.id.root);
		backgroundImage = (ImageView) findViewById(R.id.back_img);
		inflater = LayoutInflater.from(this);
		// The song ListView is inflated without a parent and is only attached when the pager
		// adapter adds it as its page.
		listView = (ListView) inflater.inflate(R.layout.listview, null);
		viewPager = (ViewPager) findViewById(R.id.viewpager);
		viewPager.a(true, new PageTransformer());
		pagerAdapter = new AlbumPagerAdapter();
		viewPager.setAdapter(pagerAdapter);
		try
		{
			themeSettings = getApplicationContext().getSharedPreferences("themesettings", 0);
			mySettings = getApplicationContext().getSharedPreferences("mysettings", 0);
			settingsEditor = mySettings.edit();
			keepScreenOn = mySettings.getBoolean("keepscreenon", false);
		}
		catch (Exception e)
		{

		}
		try
		{
			if (keepScreenOn)
			{
				getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			}
		}
		catch (Exception e)
		{

		}
		prevButton = (ImageView) findViewById(R.id.prev);
		playPauseButton = (ImageView) findViewById(R.id.playpause);
		nextButton = (ImageView) findViewById(R.id.next);
		prevButton.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View p1)
				{
					try
					{
						if (serviceBound)
						{
							service.previous();
						}
					}
					catch (Exception e)
					{

					}
				}
			});
		// The icon and flag change at once for quick feedback; the timer corrects both if the
		// service ends up in a different state.
		playPauseButton.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View p1)
				{
					try
					{
						if (serviceBound)
						{
							if (playing)
							{
								playing = false;
								playPauseButton.setImageResource(R.drawable.playselector);
								service.pause();
							}
							else
							{
								playing = true;
								playPauseButton.setImageResource(R.drawable.pauseselector);
								service.play();
							}
						}
					}
					catch (Exception e)
					{

					}
				}
			});
		nextButton.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View p1)
				{
					try
					{
						if (serviceBound)
						{
							service.next();
						}
					}
					catch (Exception e)
					{

					}
				}
			});
		dotsButton = (ImageView) findViewById(R.id.dots);
		dotsButton.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(final View v)
				{
					try
					{
						PopupMenu popupMenu = new PopupMenu(AlbumSongs.this, v);
						MenuInflater menuInflater = getMenuInflater();
						// Screen menu with sleep timer, equalizer, settings and about entries.
						menuInflater.inflate(R.menu.popupmenu16, popupMenu.getMenu());
						popupMenu.show();
						popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener()
							{

								@Override
								public boolean onMenuItemClick(MenuItem p1)
								{
									try
									{
										if (p1.getItemId() == R.id.sleeptimer)
										{
											showSleepTimer();
										}
										else if (p1.getItemId() == R.id.equalizer)
										{
											try
											{
												// Equalizer type 2 opens the system audio-effect
												// panel if some app handles that action, and shows a
												// toast otherwise; any other type opens this app's
												// Equalizer screen.
												if (service.getEqualizerType() == 2)
												{
													intent = new Intent("android.media.action.DISPLAY_AUDIO_EFFECT_CONTROL_PANEL");
													try
													{
														intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
													}
													catch (Exception e)
													{

													}
													if (intent.resolveActivity(getPackageManager()) != null)
													{
														startActivity(intent);
													}
													else
													{
														Toast.makeText(getApplicationContext(), getResources().getString(R.string.system_equalizer_not_found), Toast.LENGTH_SHORT).show();
													}
												}
												else
												{
													intent = new Intent(getApplicationContext(), Equalizer.class);
													try
													{
														intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
													}
													catch (Exception e)
													{

													}
													startActivity(intent);
												}
											}
											catch (Exception e)
											{

											}
										}
										else if (p1.getItemId() == R.id.settings)
										{
											try
											{
												intent = new Intent(getApplicationContext(), Settings.class);
												try
												{
													intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
												}
												catch (Exception e)
												{

												}
												startActivity(intent);
											}
											catch (Exception e)
											{

											}
										}
										else if (p1.getItemId() == R.id.about)
										{
											try
											{
												intent = new Intent(getApplicationContext(), About.class);
												try
												{
													intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
												}
												catch (Exception e)
												{

												}
												startActivity(intent);
											}
											catch (Exception e)
											{

											}
										}
									}
									catch (Exception e)
									{

									}
									return false;
								}
							});

					}
					catch (Exception e)
					{

					}
				}
			});
		headerText = (TextView) findViewById(R.id.headertxt);
		albumArtView = (ImageView) findViewById(R.id.albumart);
		albumArtImage = (ImageView) findViewById(R.id.img1);
		songNameText = (TextView) findViewById(R.id.songname);
		artistNameText = (TextView) findViewById(R.id.artistname);
		thisArtistText = (TextView) findViewById(R.id.this_artist_txt);
		thisAlbumText = (TextView) findViewById(R.id.this_album_txt);
		tracksText = (TextView) findViewById(R.id.tracks_txt);
		try
		{
			typeface = Typeface.createFromAsset(getAssets(), "fonts/ubuntu.ttf");
			headerText.setTypeface(typeface);
			songNameText.setTypeface(typeface);
			artistNameText.setTypeface(typeface);
			thisArtistText.setTypeface(typeface);
			thisAlbumText.setTypeface(typeface);
			tracksText.setTypeface(typeface);
		}
		catch (Exception e)
		{

		}
		// Long press opens the song menu for the row. The song id comes from the row view's tag
		// and is kept final so the menu listener can use it after the press.
		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener()
			{
				@Override
				public boolean onItemLongClick(AdapterView<?> p1, final View v, int p2, long p3)
				{
					try
					{
						PopupMenu popupMenu = new PopupMenu(AlbumSongs.this, v);
						MenuInflater menuInflater = getMenuInflater();
						menuInflater.inflate(R.menu.popupmenu1, popupMenu.getMenu());
						popupMenu.show();
						final long id = ((FolderGenreViewHolder)v.getTag()).songId;
						popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener()
							{

								@Override
								public boolean onMenuItemClick(MenuItem p1)
								{
									try
									{
										if (p1.getItemId() == R.id.play)
										{
											playSong(id);
										}
										else if (p1.getItemId() == R.id.playnext)
										{
											playNext(id);
										}
										else if (p1.getItemId() == R.id.addtofav)
										{
											if (serviceBound)
											{
												service.addToFav(id);

											}
										}
										else if (p1.getItemId() == R.id.addtoplaylist)
										{
											showPlaylistMenu(id, v);
										}
										else if (p1.getItemId() == R.id.setring)
										{
											setRingtone(id);
										}
										else if (p1.getItemId() == R.id.share)
										{
											shareSong(id);
										}
										else if (p1.getItemId() == R.id.details)
										{
											showDetails(id);
										}
										else if (p1.getItemId() == R.id.delete)
										{
											deleteSong(id);
										}
									}
									catch (Exception e)
									{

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
		timer = new Timer();
		// Created on the thread running onCreate, so runnables posted to it can update views.
		handler = new Handler();
		// polls the service to keep the play button and now-playing info in sync
		updateTask = new TimerTask()
		{
			@Override
			public void run()
			{
				// TimerTask runs on the timer's own thread, so all service reads and view updates
				// are posted to handler.
				handler.post(new Runnable()
					{
						@Override
						public void run()
						{
							if (serviceBound)
							{
								try
								{
									if (playing != service.isPlaying())
									{
										playing = service.isPlaying();
										if (playing)
										{
											playPauseButton.setImageResource(R.drawable.pauseselector);
										}
										else
										{
											playPauseButton.setImageResource(R.drawable.playselector);
										}
									}
								}
								catch (Exception e)
								{

								}
								try
								{
									// Text and art reload only when the song id or uri changes,
									// not on every tick.
									if (currentSongId != service.getCurrentSongId() || !currentUri.toString().equals(service.getCurrentUri().toString()))
									{
										artLoaded = false;
										currentSongId = service.getCurrentSongId();
										currentUri = service.getCurrentUri();
										albumQueued = service.isAlbumQueued();
										songNameText.setText(service.getSongName());
										artistNameText.setText(service.getArtistName());
										// The art source depends on the uri. Content uris use the
										// service's uri album id, file uris use the embedded
										// picture, and other schemes get the default image. The
										// uri value set in onCreate falls to the else branch,
										// which uses the current album id.
										if (!currentUri.toString().equals("one://one"))
										{
											if (currentUri.getScheme().equals("content"))
											{
												Uri sArtworkUri = Uri.parse("content://media/external/audio/albumart");
												ContentResolver res = getContentResolver();
												BitmapFactory.Options options = new BitmapFactory.Options();
												// Sample size 2 halves width and height, so for
												// example 1000x1000 art decodes to 500x500.
												options.inSampleSize = 2;
												Uri uri = ContentUris.withAppendedId(sArtworkUri, service.getUriAlbumId());
												try
												{
													InputStream in = res.openInputStream(uri);
													albumBitmap = BitmapFactory.decodeStream(in, null, options);
													in.close();
												}
												catch (Exception ex)
												{
													albumBitmap = null;
												}
												if (albumBitmap == null)
												{
													albumArtView.setImageDrawable(getResources().getDrawable(R.drawable.albumart2));
												}
												else
												{
													albumArtView.setImageBitmap(albumBitmap);
												}
											}
											else if (currentUri.getScheme().equals("file"))
											{
												BitmapFactory.Options options = new BitmapFactory.Options();
												options.inSampleSize = 2;
												MediaMetadataRetriever data = new MediaMetadataRetriever();
												try
												{
													data.setDataSource(currentUri.getPath());
												}
												catch (Exception e)
												{

												}
												byte[] albumArtBytes;
												try
												{
													// A file without embedded art gives null here; the
													// length read below then throws and the default
													// image is shown.
													albumArtBytes = data.getEmbeddedPicture();
												}
												finally
												{
													try
													{
														data.release();
													}
													catch (Exception e)
													{

													}
												}
												try
												{
													albumBitmap = BitmapFactory.decodeByteArray(albumArtBytes, 0, albumArtBytes.length, options);
												}
												catch (Exception e)
												{
													albumBitmap = null;
												}
												if (albumBitmap == null)
												{
													albumArtView.setImageDrawable(getResources().getDrawable(R.drawable.albumart2));
												}
												else
												{
													albumArtView.setImageBitmap(albumBitmap);
												}
											}
											else
											{
												albumArtView.setImageDrawable(getResources().getDrawable(R.drawable.albumart2));
											}
										}
										else
										{
											Uri sArtworkUri = Uri.parse("content://media/external/audio/albumart");
											ContentResolver res = getContentResolver();
											BitmapFactory.Options options = new BitmapFactory.Options();
											options.inSampleSize = 2;
											Uri uri = ContentUris.withAppendedId(sArtworkUri, service.getCurrentAlbumId());
											try
											{
												InputStream in = res.openInputStream(uri);
												albumBitmap = BitmapFactory.decodeStream(in, null, options);
												in.close();
											}
											catch (Exception ex)
											{
												albumBitmap = null;
											}
											if (albumBitmap == null)
											{
												albumArtView.setImageDrawable(getResources().getDrawable(R.drawable.albumart2));
											}
											else
											{
												albumArtView.setImageBitmap(albumBitmap);
											}
										}
									}
								}
								catch (Exception e)
								{

								}
							}
						}
					});
			}
		};
		// First run immediately, then every 100 ms until onDestroy cancels the timer.
		timer.schedule(updateTask, 0, 100);
	}

	@Override
	public void onDestroy()
	{
		try
		{
			// Cancelling stops further ticks; without it the timer thread would keep posting
			// updates after the screen is gone.
			timer.cancel();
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
			// Turns off the exit transition, in line with the NO_ANIMATION flags on this screen's
			// launches.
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
		// Runs on every resume, so a theme changed in settings shows on return.
		applyBackground();
		super.onResume();
	}

	@Override
	public void onSaveInstanceState(Bundle outState)
	{

		super.onSaveInstanceState(outState);
	}

	@Override
	public void onStart()
	{
		super.onStart();
		try
		{
			// Starting the service before binding keeps it running after unbind, as a foreground
			// service from Android 8.0 on. It binds only when not already bound.
			serviceIntent = new Intent(this, MainService.class);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
			{
				this.startForegroundService(serviceIntent);
			}
			else
			{
				startService(serviceIntent);
			}
			if (!serviceBound)
			{
				bindService(serviceIntent, serviceConnection, BIND_AUTO_CREATE);
				bindRequested = true;
			}
		}
		catch (Exception e)
		{

		}
	}

	@Override
	public void onStop()
	{
		try
		{
			// Both flags are reset, so the next onStart binds again.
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
	 * The same song menu as the long press, for a button inside a row; the song id comes from the
	 * tag of the button's parent row view.
	 */
	public void openMenu(final View v)
	{
		try
			{
				PopupMenu popupMenu = new PopupMenu(this, v);
				MenuInflater menuInflater = getMenuInflater();
				menuInflater.inflate(R.menu.popupmenu1, popupMenu.getMenu());
				popupMenu.show();
				final long id = ((FolderGenreViewHolder)((View)v.getParent()).getTag()).songId;
				popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener()
					{

						@Override
						public boolean onMenuItemClick(MenuItem p1)
						{
							try
							{
								if (p1.getItemId() == R.id.play)
								{
									playSong(id);
								}
								else if (p1.getItemId() == R.id.playnext)
								{
									playNext(id);
								}
								else if (p1.getItemId() == R.id.addtofav)
								{
									if (serviceBound)
									{
										service.addToFav(id);

									}
								}
								else if (p1.getItemId() == R.id.addtoplaylist)
								{
									showPlaylistMenu(id, v);
								}
								else if (p1.getItemId() == R.id.setring)
								{
									setRingtone(id);
								}
								else if (p1.getItemId() == R.id.share)
								{
									shareSong(id);
								}
								else if (p1.getItemId() == R.id.details)
								{
									showDetails(id);
								}
								else if (p1.getItemId() == R.id.delete)
								{
									deleteSong(id);
								}
							}
							catch (Exception e)
							{

							}
							return false;
						}
					});
			}
			catch (Exception e)
			{

			}
	}

	/**
	 * Reloads songs, playlists and favorites in the service first, so refreshSongs reads the new
	 * data.
	 */
	public void refreshClicked(View v)
	{
		try
			{
				if (serviceBound)
				{
					service.loadSongs();
					service.loadPlaylists();
					service.loadFavorites();
				}
				refreshSongs();
			}
			catch (Exception e)
			{

			}
	}
	
	public void searchClicked(View v)
	{
		try
			{
				// Opens search; REORDER_TO_FRONT reuses an existing SearchActivity if there is
				// one.
				intent = new Intent(getApplicationContext(), SearchActivity.class);
				try
				{
					intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				}
				catch (Exception ex)
				{

				}
				startActivity(intent);
			}
			catch (Exception e)
			{

			}
	}


	/**
	 * Supplies the pager's single page, whose view comes from getPage.
	 */
	public class AlbumPagerAdapter extends android.support.v4.view.o
	{
		@Override
		public int a()
		{
			// One page only.
			return 1;
		}

		@Override
		public Object a(ViewGroup container, int position)
		{
			// The page view is added to the container and returned; a(View, Object) below compares
			// by identity, so the view serves as its own key.
			View page = createPage(position);
			((ViewPager)container).addView(page, 0);
			return page;
		}

		/**
		 * Removing the view lets the same ListView be added again later, since Android refuses to
		 * add a view that still has a parent.
		 */
		@Override
		public void a(ViewGroup container, int position, Object object)
		{
			((ViewPager)container).removeView((View)object);
		}

		@Override
		public boolean a(View view, Object object)
		{
			return view == ((View)object);
		}

		public View createPage(int position)
		{
			return getPage(position);
		}
	}
	
	/**
	 * Every position returns the same listView instance.
	 */
	public View getPage(int pos)
	{
		if (pos == 0)
		{
			return listView;
		}
		else
		{
			return listView;
		}
	}
}
