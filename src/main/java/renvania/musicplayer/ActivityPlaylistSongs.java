/*
 * Shows the tracks of one named playlist, lets the user reorder, remove, play, shuffle, preview
 * and inspect them, and keeps a mini player with a seek slider at the bottom. onResume binds
 * PreferencesService, whose connection starts and binds MainService, and MainService's connection
 * reads the playlist name from the intent and calls loadPlaylist, or shows a loading dialog while
 * the library is still loading. loadPlaylist copies the service's playlist into songs and songIds,
 * builds the adapters, and installs a one-page PlaylistPagerAdapter that shows either the grid or
 * the drag-sort list. Most actions are forwarded to mainService. The PlaylistListener callbacks
 * reload the list (onRepeatChanged), refresh bar visibility (onLoopChanged) or close the screen
 * (onShuffleChanged). A 200 ms timer keeps the play icon, slider, title, artist and album art in
 * step with the service.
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
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.view.LayoutInflater;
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
import android.widget.PopupMenu;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.model.Playlist2;
import app.model.PlaylistListener;
import app.model.Song;
import app.model.SongViewHolder;
import app.ui.BaseActivity;
import app.ui.MediaUtils;
import app.ui.ModifyPlaylistSongAdapter;
import app.ui.SearchEmptyListAdapter;

import com.mobeta.android.dslv.DragSortListView;

import com.mobeta.android.dslv.DragSortController;

import power.amp.musicplayer.pi.audioplayer.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;
import com.google.android.material.slider.Slider;

/**
 * Registered with MainService through addListener once bound, so the service can call the
 * PlaylistListener methods below. Timer tasks in this class never touch views directly; they post
 * to Handlers created on the main thread, so view updates and field reads happen on that thread.
 */
public class ActivityPlaylistSongs extends BaseActivity implements PlaylistListener {
	MainService mainService;
	PreferencesService preferencesService;
	/**
	 * Track ids in the same order as songs. loadPlaylist and each drag rebuild it, and it is
	 * passed to setPlaylistSource so playback follows the on-screen order.
	 */
	long[] songIds;
	boolean isPlaying = false;
	/**
	 * Starts at -2 so the first UI timer tick sees a change and fills the mini player with the
	 * current title, artist and art.
	 */
	long currentSongId = -2;
	/**
	 * True while the user drags the bottom slider, so the UI timer stops moving the thumb under
	 * the finger.
	 */
	boolean isSeeking = false;
	/**
	 * Coordinates of the last down and up events on the mini player, compared in its touch
	 * listener to tell a tap from a swipe.
	 */
	float touchDownX = 0;
	float touchUpX = 0;
	float touchDownY = 0;
	float touchUpY = 0;
	final int defaultTextSize = 100;
	String playlistName = "";
	/**
	 * Each setting has a previous copy, filled in onCreate with the same values; applySettings
	 * compares the two and recreates the activity when any of them differ.
	 */
	int theme = 0, previousTheme = 0, themeIndex = 0;
	int themeColorLight = 0, previousThemeColorLight = 0;
	int themeColorDark = 0, previousThemeColorDark = 0;
	String language, previousLanguage;
	int appFont, previousAppFont, appTextSize, previousAppTextSize;
	boolean useAmoled, previousUseAmoled;
	SeekBar previewSeekBar;
	ImageView previewPlayPauseButton;
	/**
	 * Window backgrounds chosen by themeIndex, the value MediaUtils.applyAutoTheme returns in
	 * onCreate.
	 */
	int[] themeBackgrounds = {R.drawable.z_bk_1, R.drawable.z_bk_2, R.drawable.z_bk_3};
	float dayStartTime, previousDayStartTime, dayEndTime, previousDayEndTime;
	boolean serviceBound = false, preferencesBound = false;
	Intent serviceIntent, preferencesIntent;
	/**
	 * Ids waiting on the system delete confirmation; onActivityResult passes them to removeTracks
	 * and clears the list.
	 */
	ArrayList pendingDeleteIds;
	SharedPreferences settings;
	Playlist2 playlist;
	ArrayList<Song> songs;
	/**
	 * Scroll states saved just before loadPlaylist replaces the adapters and restored right after,
	 * so a reload keeps the user's place.
	 */
	Parcelable listScrollState = null;
	Parcelable gridScrollState = null;
	Timer uiTimer;
	TimerTask uiTimerTask;
	Handler uiHandler;
	Timer previewTimer;
	TimerTask previewTimerTask;
	Handler previewHandler;
	AlertDialog songMenuDialog, menuDialog, sleepTimerDialog, playlistDialog, loadingDialog;
	Timer sleepTimer;
	TimerTask sleepTimerTask;
	Handler sleepHandler;
	/**
	 * The picker dialog stores minutes here (slider steps of 5) and converts them to milliseconds
	 * on OK.
	 */
	int sleepTimerMinutes = 0;
	/**
	 * Points at the countdown text while the already-set dialog is open; set to null when it
	 * closes so a pending tick skips setText.
	 */
	TextView sleepTimerText = null;
	LinearLayout rootLayout, headerLayout, bottomLayout, lowBottomLayout;
	HorizontalSeekBar simpleSeekBar;
	LayoutInflater inflater;
	DragSortListView listView;
	GridView gridView;
	/**
	 * Recreated by every loadPlaylist call, which makes the ViewPager ask getPageView again and
	 * pick list or grid afresh.
	 */
	PlaylistPagerAdapter pagerAdapter;
	SearchEmptyListAdapter emptyAdapter;
	ModifyPlaylistSongAdapter listAdapter;
	ViewPager viewPager;
	ImageView playPauseButton, settingsButton;
	ImageView albumArtView;
	TextView songNameView, artistNameView, headerTextView;

	/**
	 * Bound first, from onResume. Once it connects it starts and binds MainService, so
	 * preferencesService is normally set before mainServiceConnection runs loadPlaylist, which
	 * reads preferencesService.getPlaylistSongsDisplaySettings(). Each step has its own try, so a failed cast still
	 * lets MainService start.
	 */
	ServiceConnection preferencesConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName className, IBinder service) {
			try {
				PreferencesService.LocalBinder binder = (PreferencesService.LocalBinder) service;
				preferencesService = binder.getService();
				preferencesBound = true;
			} catch (Exception ignored) {
			}
			try {
				// MainService is started as well as bound, so it keeps running after onDestroy
				// unbinds it.
				serviceIntent = new Intent(getApplicationContext(), MainService.class);
				startForegroundService(serviceIntent);
				bindService(serviceIntent, mainServiceConnection, BIND_AUTO_CREATE);
			} catch (Exception ignored) {
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName arg0) {
			preferencesBound = false;
		}
	};

	/**
	 * Registers this activity as a listener. It then loads the playlist at once or, while
	 * mainService.isLoading() is true, only shows the loading dialog. In that case
	 * onRepeatChanged loads the list later and dismisses the dialog.
	 */
	ServiceConnection mainServiceConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName className, IBinder service) {
			try {
				MainService.LocalBinder binder = (MainService.LocalBinder) service;
				mainService = binder.getService();
				serviceBound = true;

				// Listener callbacks can only arrive after this line, by which point mainService
				// is already set.
				mainService.addListener(ActivityPlaylistSongs.this);
			} catch (Exception ignored) {
			}
			try {
				// The name is read at connect time from the current intent; a missing extra leaves
				// playlistName null.
				playlistName = getIntent().getStringExtra("playlist_name");
			} catch (Exception ignored) {
			}

			updateHeaderVisibility();
			if (mainService.isLoading()) {
				showLoadingDialog();
			} else {
				// When loading is done the list is built now and any position extras in the intent
				// are applied straight away.
				loadPlaylist();
				restoreScrollPosition();
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName arg0) {
			serviceBound = false;
		}
	};

	/**
	 * Handles the end of a drag in the DragSortListView, where from and to are adapter positions.
	 */
	private DragSortListView.DropListener dropListener = new DragSortListView.DropListener() {
		@Override
		public void drop(int from, int to) {
			try {
				// The service's stored playlist is moved first; the local list is then moved the
				// same way, only when to lies inside it, so the adapter shows the new order
				// without a reload. Example: from 0 to 2 on [A, B, C] removes A and inserts it at
				// 2, giving [B, C, A].
				mainService.updateSongRange(playlistName, from, to);
				Song current = songs.get(from);
				if (to < 0 || to >= songs.size())
					return;
				songs.remove(from);
				songs.add(to, current);
				// songIds is rebuilt so that taps after the drag hand the service the new order.
				songIds = new long[songs.size()];
				for (int x = 0; x < songs.size(); x++) {
					songIds[x] = songs.get(x).getId();
				}
				listAdapter.notifyDataSetChanged();
			} catch (Exception ignored) {
			}
		}
	};

	/**
	 * Called when the row's remove control is clicked; only the service's playlist is changed
	 * here, songs and the adapter are left as they are.
	 */
	private DragSortListView.RemoveListener removeListener = new DragSortListView.RemoveListener() {
		@Override
		public void remove(int which) {
			try {
				// which is an adapter position, so it is mapped to a track id through songs before
				// the service call.
				mainService.removeFromPlaylist(playlistName, songs.get(which).getId());
			} catch (Exception ignored) {
			}
		}
	};

	// Asks the system to confirm deleting the track; the result arrives in onActivityResult.
	private void requestDeleteSong(long id) {
		// A new list on each call means only the id of the latest request is pending.
		pendingDeleteIds = new ArrayList();
		pendingDeleteIds.add(id);

		// A negative id gets only the no-write-permission toast and no system request.
		if (id < 0) {
			mainService.showToastMessage(getString(R.string.no_write_permission_for_this_file));
		} else {
			List<Uri> urisList = Collections.singletonList(ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, id));
			// MediaStore.createDeleteRequest builds the system confirmation for this one content
			// URI; request code 1236 is the value onActivityResult matches.
			PendingIntent pi = MediaStore.createDeleteRequest(getContentResolver(), urisList);
			try {
				startIntentSenderForResult(pi.getIntentSender(), 1236, null, 0, 0, 0);
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Plays the playlist from its first track and makes it the playback source, or shows the
	 * empty-list toast.
	 */
	public void playAll() {
		try {
			if (songs.size() != 0) {
				String name = this.playlistName;
				// Repeat modes 1 and 4 are reset to 0 before playing. Mode 3 is reset only when
				// the service's isCancelShuffleOnPlayAll option is on.
				if (mainService.getRepeatMode() == 1 || mainService.getRepeatMode() == 4) {
					mainService.setRepeatMode(0);
				}
				if (mainService.isCancelShuffleOnPlayAll() && mainService.getRepeatMode() == 3) {
					mainService.setRepeatMode(0);
				}
				// Both the first track and the source ids come from the service's copy of the
				// playlist, looked up by name, not from the local songs list.
				this.mainService.playTrackNow(((Song) this.mainService.getPlaylistSongs(name).get(0)).getId());
				this.mainService.setPlaylistSource(this.mainService.toIdArray(this.mainService.getPlaylistSongs(name)), name, getString(R.string.playlist), false, false);
				this.mainService.showToast(getApplicationContext(), getString(R.string.playing_this_list), 0);
				return;
			}
		} catch (Exception ignored) {
			// Any exception returns silently, so the empty-list toast below appears only when
			// songs really has size 0.
			return;
		}
		try {
			mainService.showToast(getApplicationContext(), getString(R.string.empty_list), 0);
		} catch (Exception e) {
		}
	}

	/**
	 * Opens a non-cancelable dialog that plays the track through the service's preload player,
	 * with its own seek bar and play/pause button.
	 */
	public void showPreviewDialog(long id) {
		try {
			Song song = mainService.findSongById(id);
			if (song == null) return;
			AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
			LinearLayout layout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.layout_dialog_song_preview, null);
			dialogBuilder.setView(layout);
			dialogBuilder.setCancelable(false);
			TextView songTitle = layout.findViewById(R.id.song_title);
			previewPlayPauseButton = layout.findViewById(R.id.play_pause);
			previewSeekBar = layout.findViewById(R.id.seek_bar);
			songTitle.setText(song.getTitle());
			previewSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
				// z is the fromUser flag, so only the user's drags seek; the preview timer's
				// setProgress calls do not feed back into seekToPercent.
				public void onProgressChanged(SeekBar seekBar, int i, boolean z) {
					if (z) {
						mainService.seekToPercent(i);
					}
				}

				public void onStartTrackingTouch(SeekBar seekBar) {
				}

				public void onStopTrackingTouch(SeekBar seekBar) {
				}
			});
			previewPlayPauseButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {
					// Both branches call togglePlayPause, so each tap flips the preview between
					// playing and paused.
					if (mainService.isPlaying()) {
						mainService.togglePlayPause();
					} else {
						mainService.togglePlayPause();
					}
				}
			});
			dialogBuilder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialogInterface, int i) {
					// Cancel is the only way out of this dialog. It releases the preload player
					// and stops the preview timer before closing.
					mainService.releasePreloadPlayer();
					cancelPreviewTimer();
					dialogInterface.cancel();
				}
			});
			dialogBuilder.show();
			// The track is preloaded and the 100 ms timer started only after the dialog is on
			// screen, so the timer always has the button and seek bar to update.
			this.mainService.preloadTrack(id);
			startPreviewTimer();
		} catch (Exception ignored) {
		}
	}

	/**
	 * Rebuilds songs, songIds, both adapters and the pager from the service's copy of the playlist
	 * named playlistName.
	 */
	public void loadPlaylist() {
		try {
			// The states are saved before the adapters are replaced below, and restored after, so
			// a rebuild keeps the list and grid positions.
			ActivityPlaylistSongs.this.listScrollState = listView.onSaveInstanceState();
			ActivityPlaylistSongs.this.gridScrollState = gridView.onSaveInstanceState();
		} catch (Exception ignored) {
		}
		try {
			// If findPlaylist throws, songs keeps its earlier contents. If only getSongs throws, songs
			// is left empty.
			this.playlist = mainService.findPlaylist(playlistName);
			this.songs = new ArrayList();
			this.songs.addAll(this.playlist.getSongs());
		} catch (Exception ignored) {
		}
		try {
			// The ids mirror songs index for index. A null songs makes this step throw and leaves
			// songIds as it was.
			this.songIds = new long[this.songs.size()];
			for (int x = 0; x < this.songs.size(); x++) {
				this.songIds[x] = this.songs.get(x).getId();
			}
		} catch (Exception ignored) {
		}
		try {
			// Display options come from both services. If preferencesService is not yet set this
			// call throws, and the views keep their old adapters.
			this.listAdapter = new ModifyPlaylistSongAdapter(this, this.songs, mainService.getPlaylistSongsListType(), preferencesService.getPlaylistSongsDisplaySettings(), mainService.isReadEmbeddedAlbumArts(), mainService.isJAudioTagger(), mainService.isReadAlbumArtsFromFilePaths(), mainService.isHighlightPlayingTrackInLists(), mainService.isLoadAlbumArtsInLists(), mainService.isExtraSpacingInListMenu());
			this.emptyAdapter = new SearchEmptyListAdapter(this, new ArrayList(Collections.singleton("")));
			// An empty playlist gets emptyAdapter with a single "" row instead of the track
			// adapter. Both views share the same adapter instance.
			this.listView.setAdapter(this.songs.size() > 0 ? listAdapter : emptyAdapter);
			this.gridView.setAdapter(this.songs.size() > 0 ? listAdapter : emptyAdapter);
		} catch (Exception ignored) {
		}
		try {
			this.listView.onRestoreInstanceState(ActivityPlaylistSongs.this.listScrollState);
			this.gridView.onRestoreInstanceState(ActivityPlaylistSongs.this.gridScrollState);
		} catch (Exception ignored) {
		}
		try {
			this.headerTextView.setText(String.format("%s", this.playlistName));
		} catch (Exception ignored) {
		}
		// A single page titled with the tracks string; setting a new adapter makes ViewPager call
		// instantiateItem again, which picks list or grid through getPageView.
		this.pagerAdapter = new PlaylistPagerAdapter(1, new String[]{getString(R.string.tracks)});
		this.viewPager.setAdapter(this.pagerAdapter);
	}

	public void removeSongFromPlaylist(long id) {
		try {
			mainService.removeFromPlaylist(this.playlistName, id);
		} catch (Exception ignored) {
		}
	}

	/**
	 * Position extras are applied once and then removed, so a later onResume does not jump back. A
	 * -1 in either value means no position was sent. With getPlaylistSongsListType() 4, the same value that
	 * makes getPageView show the grid, only the row index is applied. Otherwise the top offset is
	 * applied too.
	 */
	public void restoreScrollPosition() {
		try {
			int tmp1 = getIntent().getIntExtra("tmp1", -1);
			int tmp2 = getIntent().getIntExtra("tmp2", -1);
			// The offset check uses the presence of the tmp2 key, not its value. Example: tmp1 =
			// 12 and tmp2 = -30 calls setSelectionFromTop(12, -30), putting row 12 thirty pixels
			// above the top edge, or setSelection(12) in grid mode.
			boolean hasOffset = getIntent().hasExtra("tmp2");
			getIntent().getParcelableExtra("tmp5");
			getIntent().removeExtra("tmp1");
			getIntent().removeExtra("tmp2");
			getIntent().removeExtra("tmp5");

			getIntent().removeExtra("intent_extra");
			if (tmp1 != -1 && hasOffset) {
				if (mainService.getPlaylistSongsListType() == 4) {
					gridView.setSelection(tmp1);
				} else {
					listView.setSelectionFromTop(tmp1, tmp2);
				}
			}
		} catch (Exception ignored) {
		}
	}

	/**
	 * Colours the status and navigation bars and sets the window background for the current theme.
	 */
	public void applyStatusBarStyle(Activity activity) {
		try {
			Window window = activity.getWindow();
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			window.setStatusBarColor(activity.getResources().getColor(R.color.topStatusBarColorMax));
			window.setNavigationBarColor(activity.getResources().getColor(R.color.bottomNavColorMax));
			// themeIndex must be 0, 1 or 2. Any other value throws here, after the bar colours
			// have been set, and the exception is swallowed.
			window.setBackgroundDrawableResource(themeBackgrounds[themeIndex]);
		} catch (Exception ignored) {
		}
	}

	public void shareSong(long songId) {
		try {
			// The share target receives a MediaStore content URI built from the track id, not a
			// file path.
			Uri contentUri = ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, songId);
			Intent shareIndent = new Intent(Intent.ACTION_SEND);
			shareIndent.setType("audio/*");
			shareIndent.putExtra(Intent.EXTRA_STREAM, contentUri);
			startActivity(Intent.createChooser(shareIndent, getResources().getString(R.string.share_track)));
		} catch (Exception ignored) {
		}
	}

	public void showSongDetails(long id) {
		try {
			Song song = mainService.findSongById(id);
			if (song != null) {
				AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
				LinearLayout layout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.layout_dialog_details, null);
				dialogBuilder.setView(layout);
				TextView name = layout.findViewById(R.id.name);
				TextView album = layout.findViewById(R.id.album);
				TextView artist = layout.findViewById(R.id.artist);
				TextView composer = layout.findViewById(R.id.composer);
				TextView albumArtist = layout.findViewById(R.id.album_artist);
				TextView genre = layout.findViewById(R.id.genre);
				TextView year = layout.findViewById(R.id.year);
				TextView track = layout.findViewById(R.id.track_number);
				TextView duration = layout.findViewById(R.id.dur);
				TextView path = layout.findViewById(R.id.file_path);
				TextView fileSize = layout.findViewById(R.id.size);
				TextView bitRate = layout.findViewById(R.id.bitrate);
				TextView sampleRate = layout.findViewById(R.id.sample_rate);
				TextView channels = layout.findViewById(R.id.channels_count);
				name.setText(song.getTitle());
				album.setText(song.getAlbum());
				artist.setText(song.getArtistNames());
				composer.setText(song.getComposer());
				albumArtist.setText(song.getAlbumArtist());
				genre.setText(song.getGenre());
				// A year, track number or duration of 0 is shown as the unknown string.
				year.setText(String.format(Locale.getDefault(), "%s", song.getYear() != 0 ? Integer.toString(song.getYear()) : getString(R.string.unknown)));
				track.setText(String.format(Locale.getDefault(), "%s", song.getTrackNumber() != 0 ? Integer.toString(song.getTrackNumber()) : getString(R.string.unknown)));
				duration.setText(String.format(Locale.getDefault(), "%s", song.getDuration() != 0 ? song.getDurationText() : getString(R.string.unknown)));
				path.setText(song.getFilePath());
				// Bytes are divided by 1,048,576 to give megabytes: 5,242,880 bytes shows as 5.0.
				// File.length returns 0 for a file that does not exist, which shows as 0.
				float size = (float) new File(song.getFilePath()).length() / (1024 * 1024);
				fileSize.setText(String.format(Locale.getDefault(), getString(R.string.this_many_megabytes), size));
				MediaExtractor mex = new MediaExtractor();
				try {
					mex.setDataSource(song.getFilePath());
					// Only the first track's format is read. If any of the three keys is absent
					// getInteger throws before any text is set, and all three fields show unknown.
					MediaFormat mf = mex.getTrackFormat(0);
					int bitrate = mf.getInteger(MediaFormat.KEY_BIT_RATE);
					int sampleRateNo = mf.getInteger(MediaFormat.KEY_SAMPLE_RATE);
					int channelCount = mf.getInteger(MediaFormat.KEY_CHANNEL_COUNT);
					// Integer division drops the remainder: 320,000 bps shows as 320 and 128,999
					// bps as 128.
					bitRate.setText(String.format(Locale.getDefault(), getString(R.string.this_many_kbps), bitrate / 1000));
					sampleRate.setText(String.format(Locale.getDefault(), getString(R.string.this_many_hertz), sampleRateNo));
					channels.setText(String.format(Locale.getDefault(), "%d", channelCount));
				} catch (Exception e) {
					bitRate.setText(getString(R.string.unknown));
					sampleRate.setText(getString(R.string.unknown));
					channels.setText(getString(R.string.unknown));
				} finally {
					// The extractor is released in finally, whether or not the format could be
					// read.
					mex.release();
				}
				dialogBuilder.show();
			}
		} catch (Exception ignored) {
		}
	}

	public void showLoadingDialog() {
		try {
			AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
			LinearLayout layout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.layout_loading_media_files, null);
			dialogBuilder.setView(layout);
			dialogBuilder.setCancelable(false);
			// Kept in loadingDialog so dismissLoadingDialog can close it later;
			// setCancelable(false) stops the user from dismissing it.
			loadingDialog = dialogBuilder.show();
		} catch (Exception ignored) {
		}
	}

	/**
	 * The value from mainService.getSleepTimerRemaining() is divided by 1000 and shown as HH:MM:SS. Here
	 * sleepTimerMinutes holds seconds: 3725 gives 01:02:05. sleepTimer refreshes the text every
	 * 500 ms.
	 */
	public void showSleepTimerAlreadySetDialog() {
		try {
			AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
			LinearLayout layout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.layout_sleep_timer_already_set_dialog, null);
			dialogBuilder.setView(layout);
			dialogBuilder.setCancelable(false);
			sleepTimerText = layout.findViewById(R.id.sleep_timer_txt_2);
			sleepTimerMinutes = (int) (mainService.getSleepTimerRemaining() / 1000);
			// Hours are not wrapped: 90,000 seconds gives 25:00:00, while minutes and seconds are
			// reduced modulo 60.
			final String sleepTimerString = String.format(Locale.getDefault(), "%02d:%02d:%02d", TimeUnit.SECONDS.toHours(sleepTimerMinutes), TimeUnit.SECONDS.toMinutes(sleepTimerMinutes) % TimeUnit.HOURS.toMinutes(1), TimeUnit.SECONDS.toSeconds(sleepTimerMinutes) % TimeUnit.MINUTES.toSeconds(1));
			sleepTimerText.setText(sleepTimerString);
			dialogBuilder.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialogInterface, int i) {
					try {
						// sleepTimerText is cleared before the timer is cancelled, so a tick
						// already posted to the handler finds null and skips the update.
						if (ActivityPlaylistSongs.this.sleepTimerDialog != null) {
							ActivityPlaylistSongs.this.sleepTimerText = null;
							ActivityPlaylistSongs.this.sleepTimer.cancel();
							ActivityPlaylistSongs.this.sleepTimerDialog.cancel();
						}
					} catch (Exception ignored) {
					}
				}
			});
			dialogBuilder.setNegativeButton(getResources().getString(R.string.turn_off), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialogInterface, int i) {
					try {
						// Passing 0 to startSleepTimer is how this screen turns the service's
						// sleep timer off; the picker's OK button uses the same value for its off
						// position.
						ActivityPlaylistSongs.this.mainService.startSleepTimer(0);
						try {
							mainService.showToast(getApplicationContext(), getString(R.string.sleep_timer_is_off), 0);
						} catch (Exception ignored) {
						}
						if (ActivityPlaylistSongs.this.sleepTimerDialog != null) {
							ActivityPlaylistSongs.this.sleepTimerText = null;
							ActivityPlaylistSongs.this.sleepTimer.cancel();
							ActivityPlaylistSongs.this.sleepTimerDialog.cancel();
						}
					} catch (Exception ignored) {
					}
				}
			});
			sleepTimerDialog = dialogBuilder.show();
			// A new Timer is created each time the dialog opens; sleepTimer keeps the latest one
			// for the buttons and onDestroy to cancel.
			sleepTimer = new Timer();
			sleepHandler = new Handler();
			sleepTimerTask = new TimerTask() {
				@Override
				public void run() {
					sleepHandler.post(new Runnable() {
						public void run() {
							try {
								// The remaining time is read from the service on each tick, so the
								// countdown follows the service's timer and not a local counter.
								int remainingSeconds = (int) (ActivityPlaylistSongs.this.mainService.getSleepTimerRemaining() / 1000);
								final String sleepTimerString = String.format(Locale.getDefault(), "%02d:%02d:%02d", TimeUnit.SECONDS.toHours(remainingSeconds), TimeUnit.SECONDS.toMinutes(remainingSeconds) % TimeUnit.HOURS.toMinutes(1), TimeUnit.SECONDS.toSeconds(remainingSeconds) % TimeUnit.MINUTES.toSeconds(1));
								if (sleepTimerText != null) {
									sleepTimerText.setText(sleepTimerString);
								}
							} catch (Exception ignored) {
							}
						}
					});

				}
			};
			// First run after 50 ms, then every 500 ms. The two buttons and onDestroy cancel it.
			sleepTimer.schedule(sleepTimerTask, 50, 500);
		} catch (Exception ignored) {
		}
	}

	public void showSleepTimerDialog() {
		try {
			AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
			LinearLayout layout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.layout_sleep_timer_dialog, null);
			dialogBuilder.setView(layout);
			dialogBuilder.setCancelable(false);
			TextView sleepTimerValue = layout.findViewById(R.id.value_txt);
			SeekBar seekBar = layout.findViewById(R.id.seek_bar);
			// The picker always starts at off, whatever timer is already set in the service.
			sleepTimerMinutes = 0;
			sleepTimerValue.setText(getString(R.string.off));
			seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
				public void onProgressChanged(SeekBar seekBar, int i, boolean z) {
					// Each slider step is 5 minutes: progress 6 gives 30, and progress 0 shows the
					// off text.
					sleepTimerMinutes = (seekBar.getProgress() * 5);
					if (sleepTimerMinutes == 0) sleepTimerValue.setText(getString(R.string.off));
					else
						sleepTimerValue.setText(String.format(Locale.getDefault(), getString(R.string.this_many_minutes), sleepTimerMinutes));
				}

				public void onStartTrackingTouch(SeekBar seekBar) {

				}

				public void onStopTrackingTouch(SeekBar seekBar) {
					sleepTimerMinutes = (seekBar.getProgress() * 5);
					if (sleepTimerMinutes == 0) sleepTimerValue.setText(getString(R.string.off));
					else
						sleepTimerValue.setText(String.format(Locale.getDefault(), getString(R.string.this_many_minutes), sleepTimerMinutes));
				}
			});

			dialogBuilder.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialogInterface, int i) {
					// Minutes are turned into milliseconds: 30 × 60,000 = 1,800,000. A value of 0
					// passes 0 and shows the sleep-timer-off toast.
					mainService.startSleepTimer(sleepTimerMinutes * 60000L);
					try {
						if (sleepTimerMinutes != 0) {
							mainService.showToast(getApplicationContext(), String.format(Locale.getDefault(), getString(R.string.music_will_stop_after_this_many_minutes), sleepTimerMinutes), 0);
						} else {
							mainService.showToast(getApplicationContext(), getString(R.string.sleep_timer_is_off), 0);
						}
					} catch (Exception ignored) {
					}
					dialogInterface.cancel();
				}
			});
			dialogBuilder.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialogInterface, int i) {
					dialogInterface.cancel();
				}
			});
			dialogBuilder.show();
		} catch (Exception ignored) {
		}
	}

	/**
	 * The service's playlist of that name is sorted by the key, then the listeners reload. A null
	 * playlist throws and the request is dropped.
	 */
	public void sortSongs(String sortOrder) {
		try {
			mainService.findPlaylist(this.playlist.getName()).sortSongs(sortOrder);
			mainService.notifyListenersPrepared();
		} catch (Exception ignored) {
		}
	}

	public void openPlayerActivity() {
		try {
			// FLAG_ACTIVITY_REORDER_TO_FRONT brings an existing player activity in the task
			// forward instead of stacking a new one; the same flag is used for the other screens
			// opened from here.
			Intent intent2 = new Intent(getApplicationContext(), ActivityPlayer.class);
			try {
				intent2.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			} catch (Exception ignored) {
			}
			this.startActivity(intent2);
		} catch (Exception ignored) {
		}
	}

	/**
	 * Polls the service every 100 ms while the preview dialog is open and mirrors play state and
	 * progress onto the dialog's controls.
	 */
	public void startPreviewTimer() {
		try {
			previewTimer = new Timer();
			// The Handler is created on the calling thread, the main thread here, so the posted
			// runnables may touch the views.
			previewHandler = new Handler();
			final Handler handler = previewHandler;
			previewTimerTask = new TimerTask() {
				public void run() {
					handler.post(new Runnable() {
						public void run() {
							try {
								previewPlayPauseButton.setImageResource(mainService.isPlaying() ? R.drawable.pause_1 : R.drawable.play_1);
								// The two-argument setProgress is called with false, so the bar
								// jumps to the new value without animating.
								previewSeekBar.setProgress(mainService.getPlaybackPercent(), false);
							} catch (Exception ignored) {
							}
						}
					});
				}
			};
			previewTimer.schedule(previewTimerTask, 100, 100);
		} catch (Exception ignored) {
		}
	}

	public void addSongToPlaylist(long songId, String playlistName) {
		try {
			// The track goes to the playlist named by the caller, which may differ from the one
			// shown on this screen.
			mainService.addToPlaylist(playlistName, songId);
		} catch (Exception ignored) {
		}
	}

	public void addSongToQueue(long songId) {
		try {
			// enqueueLast appends the track to the end of the play queue, where playNext calls
			// addToQueueNext instead.
			mainService.enqueueLast(songId);
		} catch (Exception ignored) {
		}
	}

	/**
	 * isShowExtendedHeaderBar shows the extended header and divider, hides the bottom margin, and hides the
	 * floating buttons. Under isShowExtendedBottomBar, isShowSimpleSeekBar picks either the seek bar with its
	 * placeholder or the divider, never both: the extended bottom bar on and the simple seek bar off shows only the divider.
	 */
	public void updateHeaderVisibility() {
		try {
			// Each flag is read from mainService on every call, so onLoopChanged can call this
			// method again to pick up changed options.
			findViewById(R.id.extended_header_bar).setVisibility(mainService.isShowExtendedHeaderBar() ? View.VISIBLE : View.GONE);
			findViewById(R.id.header_2_divider).setVisibility(mainService.isShowExtendedHeaderBar() ? View.VISIBLE : View.GONE);
			findViewById(R.id.header_margin_bottom).setVisibility(mainService.isShowExtendedHeaderBar() ? View.GONE : View.VISIBLE);
			findViewById(R.id.extended_bottom_bar).setVisibility(mainService.isShowExtendedBottomBar() ? View.VISIBLE : View.GONE);
			// The floating buttons need both the extended header off and the floating-buttons
			// option on.
			findViewById(R.id.floating_buttons_container).setVisibility(!mainService.isShowExtendedHeaderBar() && mainService.isShowFloatingButtonsInLists() ? View.VISIBLE : View.GONE);
			findViewById(R.id.add_songs_button_container).setVisibility(mainService.isShowAddTracksButtonInPlaylists() ? View.VISIBLE : View.GONE);
			findViewById(R.id.simple_seek_bar).setVisibility(mainService.isShowExtendedBottomBar() && mainService.isShowSimpleSeekBar() ? View.VISIBLE : View.GONE);
			findViewById(R.id.seek_bar_placeholder).setVisibility(mainService.isShowExtendedBottomBar() && mainService.isShowSimpleSeekBar() ? View.VISIBLE : View.GONE);
			findViewById(R.id.bottom_1_divider).setVisibility(mainService.isShowExtendedBottomBar() && !mainService.isShowSimpleSeekBar() ? View.VISIBLE : View.GONE);
			findViewById(R.id.up_arrow).setVisibility(mainService.isShowBottomBarUpArrow() ? View.VISIBLE : View.GONE);
			findViewById(R.id.prev).setVisibility(mainService.isShowBottomBarPreviousNextButtons() ? View.VISIBLE : View.GONE);
			findViewById(R.id.next).setVisibility(mainService.isShowBottomBarPreviousNextButtons() ? View.VISIBLE : View.GONE);
			// The bottom container itself is always shown; only its parts are switched by the
			// flags above.
			findViewById(R.id.bottom).setVisibility(View.VISIBLE);
		} catch (Exception ignored) {
		}
	}

	public void applySettings() {
		try {
			// The defaults match those in onCreate, so a missing key compares equal to the value
			// read there.
			theme = settings.getInt("theme", 0);
			themeColorLight = settings.getInt("theme_color_light", 0);
			themeColorDark = settings.getInt("theme_color_dark", 0);
			language = settings.getString("language", "system");
			appFont = settings.getInt("app_font", 0);
			appTextSize = settings.getInt("app_text_size", 100);
			dayStartTime = settings.getFloat("day_start_time", 8);
			dayEndTime = settings.getFloat("day_end_time", 20);
			useAmoled = settings.getBoolean("use_amoled_in_day_night_mode", false);
			// The bar colours and background are applied on every call, even when no setting
			// changed.
			applyStatusBarStyle(this);
			if (previousTheme != theme || previousThemeColorLight != themeColorLight || previousAppFont != appFont || !previousLanguage.equals(language) || previousThemeColorDark != themeColorDark || previousDayStartTime != dayStartTime || previousAppTextSize != appTextSize || previousDayEndTime != dayEndTime || previousUseAmoled != useAmoled) {
				previousTheme = theme;
				previousThemeColorLight = themeColorLight;
				previousThemeColorDark = themeColorDark;
				previousDayStartTime = dayStartTime;
				previousDayEndTime = dayEndTime;
				previousUseAmoled = useAmoled;
				previousAppFont = appFont;
				previousLanguage = language;
				previousAppTextSize = appTextSize;
				// The previous copies are updated first; recreate then builds a new instance whose
				// onCreate reads the settings again. Example: changing the theme from 0 to 2 in a
				// settings screen and returning runs onResume, which finds the difference and
				// recreates.
				recreate();
			}
		} catch (Exception ignored) {
		}
	}

	public void dismissLoadingDialog() {
		try {
			// Does nothing when no loading dialog was ever shown.
			if (loadingDialog != null)
				loadingDialog.cancel();
		} catch (Exception ignored) {
		}
	}

	public void cancelPreviewTimer() {
		try {
			// Before any preview has run, previewTimer is null and the exception is swallowed.
			previewTimer.cancel();
		} catch (Exception ignored) {
		}
	}

	/**
	 * The id is handed over through setTracksToEdit before ActivityEditTags3 starts with the
	 * "change_cover" command.
	 */
	public void changeCover(long songId) {
		try {
			ArrayList<Long> list = new ArrayList<>();
			list.add(songId);
			if (list.size() > 0) {
				// The id is stored in the service, and the tag editor receives only the command
				// string in its intent.
				mainService.setTracksToEdit(list);
				Intent intent = new Intent(this, ActivityEditTags3.class);
				intent.putExtra("edit_tags_command", "change_cover");
				try {
					intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				} catch (Exception ignored) {

				}
				startActivity(intent);
			} else {
				mainService.showToast(getApplicationContext(), getResources().getString(R.string.empty_list), 0);
			}
		} catch (Exception ignored) {
		}
	}

	public void addSongsButtonClicked(View v) {
		try {
			// With an empty library only the no-tracks toast appears. Otherwise the picker is told
			// which playlist to fill through intent_extra and playlist_name.
			if (mainService.getTracks().size() != 0) {
				Intent intent = new Intent(getApplicationContext(), ActivityAddToPlaylist.class);
				try {
					intent.putExtra("intent_extra", "playlist_songs");
					intent.putExtra("playlist_name", playlistName);
				} catch (Exception ignored) {
				}

				try {
					intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				} catch (Exception ignored) {
				}
				startActivity(intent);
			} else {
				mainService.showToast(getApplicationContext(), getString(R.string.no_tracks_found), 0);
			}
		} catch (Exception e) {
		}
	}

	public void setSongListType(int type) {
		try {
			// Only stores the choice in the service; showViewAsDialog calls loadPlaylist
			// afterwards to rebuild the views.
			mainService.setPlaylistSongsListType(type);
		} catch (Exception ignored) {
		}
	}

	public void backButtonClicked(View v) {
		this.finish();
	}

	public void bottomClicked(View v) {
		// Opens the player screen; the mini player's touch listener also calls it for taps and
		// upward swipes.
		this.openPlayerActivity();
	}

	public void deleteSong(long songId) {
		try {
			// The actual removal happens only after the user confirms in the system dialog, in
			// onActivityResult.
			this.requestDeleteSong(songId);
		} catch (Exception ignored) {
		}
	}

	public void createPlaylistButtonClicked(View v) {
		try {
			AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
			LinearLayout layout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.layout_dialog_create_playlist, null);
			dialogBuilder.setView(layout);
			EditText name = layout.findViewById(R.id.edit_text);
			dialogBuilder.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialogInterface, int i) {
					// The name is trimmed, so "  Road  " becomes "Road", and input of spaces alone
					// counts as empty and gets the empty-name toast.
					String nameString = name.getText().toString().trim();
					if (!nameString.isEmpty())
						mainService.createPlaylist(nameString);
					else {
						try {
							mainService.showToast(getApplicationContext(), getString(R.string.empty_name), 0);
						} catch (Exception ignored) {
						}
					}
					dialogInterface.cancel();
				}
			});
			dialogBuilder.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialogInterface, int i) {
					dialogInterface.cancel();
				}
			});
			dialogBuilder.show();
		} catch (Exception e) {
		}
	}

	@Override
	public void onShuffleChanged(boolean shuffleEnabled) {
		// Any onShuffleChanged callback from the service closes this screen.
		this.finish();
	}

	public void editTags(long songId) {
		try {
			this.openEditTagsActivity(songId);
		} catch (Exception ignored) {
		}
	}

	public void showNewPlaylistDialog(final long sendSongId) {
		try {
			final ArrayList<Long> list = new ArrayList<>();
			// A one-element list, so the new playlist starts with just the chosen track.
			list.add(sendSongId);
			AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
			LinearLayout layout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.layout_dialog_create_playlist, null);
			dialogBuilder.setView(layout);
			EditText name = layout.findViewById(R.id.edit_text);
			dialogBuilder.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialogInterface, int i) {
					String nameString = name.getText().toString().trim();
					if (!nameString.isEmpty())
						mainService.createPlaylistWithSongs(list, nameString);
					else {
						try {
							mainService.showToast(getApplicationContext(), getString(R.string.empty_name), 0);
						} catch (Exception ignored) {
						}
					}
					dialogInterface.cancel();
				}
			});
			dialogBuilder.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialogInterface, int i) {
					dialogInterface.cancel();
				}
			});
			dialogBuilder.show();
		} catch (Exception e) {
		}
	}

	public void eqButtonClicked(View v) {
		try {
			Intent intent = new Intent(getApplicationContext(), ActivityEqualizer.class);
			startActivity(intent);
		} catch (Exception e) {
		}
	}

	public void exitButtonClicked(View v) {
		try {
			// closeApp is called only while the service is bound; otherwise the tap does nothing.
			if (serviceBound) {
				this.mainService.closeApp();
			}
		} catch (Exception ignored) {
		}
	}

	public void openEditTagsActivity(long id) {
		try {
			// The tag editor receives the single track id as the sent_song_id extra.
			Intent intent = new Intent(this, ActivityEditTags.class);
			intent.putExtra("sent_song_id", id);
			try {
				intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			} catch (Exception ignored) {
			}
			startActivity(intent);
		} catch (Exception ignored) {
		}
	}

	public void favoritesListButtonClicked(View v) {
		try {
			Intent intent = new Intent(getApplicationContext(), ActivityFavoriteSongs.class);
			startActivity(intent);
		} catch (Exception e) {
		}
	}

	public String parentFolderPath(String string) {
		try {
			// Returns the path up to the last slash: "/music/rock/a.mp3" gives "/music/rock". A
			// path with no slash makes lastIndexOf return -1, substring throws, and "" is
			// returned; a null path also gives "".
			int index = string.lastIndexOf("/");
			return string.substring(0, index);
		} catch (Exception ignored) {
			return "";
		}
	}

	public void openAlbumArtistSongs(long trackId) {
		try {
			// findSongById is not checked here; a null result throws inside the try and nothing
			// opens.
			String albumArtist = mainService.findSongById(trackId).getAlbumArtist();
			Intent intent = new Intent(getApplicationContext(), ActivityAlbumArtistSongs.class);
			intent.putExtra("album_artist_name", albumArtist);
			try {
				intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			} catch (Exception ignored) {
			}
			startActivity(intent);
		} catch (Exception ignored) {
		}
	}

	public void openAlbumSongs(long trackId) {
		try {
			String albumName = mainService.findSongById(trackId).getAlbum();
			// The first name of the unsplit artist list is sent; an empty list throws and nothing
			// opens.
			String artistName = (String) mainService.findSongById(trackId).getArtistList(false).get(0);
			long albumId = mainService.findSongById(trackId).getAlbumId();
			Intent intent = new Intent(getApplicationContext(), ActivityAlbumSongs.class);
			intent.putExtra("album_name", albumName);
			intent.putExtra("artist_name", artistName);
			intent.putExtra("album_id", albumId);
			try {
				intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			} catch (Exception ignored) {
			}
			startActivity(intent);
		} catch (Exception ignored) {
		}
	}

	@Override
	public void onRepeatChanged(boolean repeatEnabled) {
		// Besides finishing the initial load, every later call reloads the list, re-applies any
		// position extras and closes a loading dialog if one is open.
		loadPlaylist();
		restoreScrollPosition();
		dismissLoadingDialog();
	}

	public void openArtistSongs(long trackId) {
		try {
			// Unlike openAlbumSongs, the artist list here is split according to the service's
			// isSplitArtists option before the first name is taken.
			String artistName = (String) mainService.findSongById(trackId).getArtistList(mainService.isSplitArtists()).get(0);
			Intent intent = new Intent(getApplicationContext(), ActivityArtistSongs.class);
			intent.putExtra("artist_name", artistName);
			try {
				intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			} catch (Exception ignored) {
			}
			startActivity(intent);
		} catch (Exception ignored) {
		}
	}

	@Override
	public void onLoopChanged(boolean loopEnabled) {
		// Re-reads the service's bar options, so changed header and bottom-bar settings take
		// effect without recreating the screen.
		updateHeaderVisibility();
	}

	public void openComposerSongs(long trackId) {
		try {
			String composerName = mainService.findSongById(trackId).getComposer();
			Intent intent = new Intent(getApplicationContext(), ActivityComposerSongs.class);
			intent.putExtra("composer_name", composerName);
			try {
				intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			} catch (Exception ignored) {
			}
			startActivity(intent);
		} catch (Exception ignored) {
		}
	}

	public void openFolderSongs(long trackId) {
		try {
			// The target screen receives the folder containing the track, derived by
			// parentFolderPath from the file path.
			String filePath = parentFolderPath(mainService.findSongById(trackId).getFilePath());
			Intent intent = new Intent(getApplicationContext(), ActivityFolderSongs.class);
			intent.putExtra("folder_path", filePath);
			try {
				intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			} catch (Exception ignored) {
			}
			startActivity(intent);
		} catch (Exception ignored) {
		}
	}

	public void listOptionsButtonClicked(View v) {
		try {
			if (songs.size() != 0) {
				// The pager has a single page, so position 0 is the track list; an empty playlist
				// only gets the toast.
				if (viewPager.getCurrentItem() == 0) {
					openListSettings();
				}
			} else {
				mainService.showToast(getApplicationContext(), getString(R.string.empty_list), 0);
			}
		} catch (Exception ignored) {
		}
	}

	public void lyricsButtonClicked(View v) {
		try {
			Intent intent = new Intent(getApplicationContext(), ActivityLyricsOnline.class);
			startActivity(intent);
		} catch (Exception ignored) {
		}
	}

	public void openGenreSongs(long trackId) {
		try {
			String genreName = mainService.findSongById(trackId).getGenre();
			// The genre screen receives both the id and the name of the track's genre.
			long genreId = mainService.findSongById(trackId).getGenreId();
			Intent intent = new Intent(getApplicationContext(), ActivityGenreSongs.class);
			intent.putExtra("genre_id", genreId);
			intent.putExtra("genre_name", genreName);
			try {
				intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			} catch (Exception ignored) {
			}
			startActivity(intent);
		} catch (Exception ignored) {
		}
	}

	public void menuButtonClicked(View v) {
		try {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			// A dialog version of the main menu; menuButtonPopupClicked offers a PopupMenu
			// version, which adds the sleep timer.
			LinearLayout layout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.layout_dialog_menu_main_3, null);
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
				public void onClick(View view) {
					sortButtonClicked(null);
					// menuDialog is assigned by builder.show() below, before any row can be
					// clicked, so cancel reaches the shown dialog.
					menuDialog.cancel();
				}
			});
			viewAs.setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {
					viewAsButtonClicked(null);
					menuDialog.cancel();
				}
			});
			listOptions.setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {
					listOptionsButtonClicked(null);
					menuDialog.cancel();
				}
			});
			refresh.setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {
					refreshButtonClicked(null);
					menuDialog.cancel();
				}
			});
			equalizer.setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {
					eqButtonClicked(null);
					menuDialog.cancel();
				}
			});
			search.setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {
					searchButtonClicked(null);
					menuDialog.cancel();
				}
			});
			queue.setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {
					queueButtonClicked(null);
					menuDialog.cancel();
				}
			});
			settings.setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {
					settingsButtonClicked(null);
					menuDialog.cancel();
				}
			});
			quit.setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {
					exitButtonClicked(null);
					menuDialog.cancel();
				}
			});
			builder.setView(layout);
			menuDialog = builder.show();
		} catch (Exception ignored) {
		}
	}

	public void menuButtonPopupClicked(View v) {
		try {
			final PopupMenu popupMenu = new PopupMenu(this, v);
			getMenuInflater().inflate(R.menu.menu_main, popupMenu.getMenu());
			popupMenu.show();
			popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
				public boolean onMenuItemClick(MenuItem menuItem) {
					try {
						if (menuItem.getItemId() == R.id.sort) {
							sortButtonClicked(null);
						} else if (menuItem.getItemId() == R.id.view_as) {
							viewAsButtonClicked(null);
						} else if (menuItem.getItemId() == R.id.list_options) {
							listOptionsButtonClicked(null);
						} else if (menuItem.getItemId() == R.id.refresh) {
							refreshButtonClicked(null);
						} else if (menuItem.getItemId() == R.id.search) {
							searchButtonClicked(null);
						} else if (menuItem.getItemId() == R.id.sleep_timer) {
							sleepTimerButtonClicked(null);
						} else if (menuItem.getItemId() == R.id.queue) {
							queueButtonClicked(null);
						} else if (menuItem.getItemId() == R.id.equalizer) {
							eqButtonClicked(null);
						} else if (menuItem.getItemId() == R.id.settings) {
							settingsButtonClicked(null);
						} else if (menuItem.getItemId() == R.id.exit) {
							exitButtonClicked(null);
						}
					} catch (Exception ignored) {
					}
					// Returning true marks every click as handled, including ids that match no
					// branch.
					return true;
				}
			});
		} catch (Exception ignored) {
		}
	}

	@Override
	public void onSortChanged(String sortString) {
	}

	public void openYearSongs(long trackId) {
		try {
			int year = mainService.findSongById(trackId).getYear();
			Intent intent = new Intent(getApplicationContext(), ActivityYearSongs.class);
			// The year is sent as an int and may be 0 when the track has no year tag.
			intent.putExtra("year", year);
			try {
				intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			} catch (Exception ignored) {
			}
			startActivity(intent);
		} catch (Exception ignored) {
		}
	}

	public void nextButtonClicked(View v) {
		try {
			this.mainService.playNext();
		} catch (Exception ignored) {
		}
	}

	public boolean isCurrentSong(long id) {
		// currentSongId is refreshed by the UI timer, so this answer can lag a track change by up
		// to one 200 ms tick.
		return id == currentSongId;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		try {
			// Request code 1236 comes from requestDeleteSong; only RESULT_OK from the confirmation
			// removes the ids from the library.
			if (requestCode == 1236 && resultCode == RESULT_OK) {
				mainService.removeTracks(pendingDeleteIds);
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

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		try {
			// The settings are read and applied before super.onCreate and setContentView, so
			// theme, locale, font and text size take effect when the views are inflated.
			settings = getApplicationContext().getSharedPreferences("my_settings", MODE_PRIVATE);
			// Each current value and its previous copy get the same value, so the applySettings
			// call in the first onResume sees no change and does not recreate.
			language = previousLanguage = settings.getString("language", "system");
			appFont = previousAppFont = settings.getInt("app_font", 0);
			appTextSize = previousAppTextSize = settings.getInt("app_text_size", 100);
			theme = previousTheme = settings.getInt("theme", 0);
			themeColorLight = previousThemeColorLight = settings.getInt("theme_color_light", 0);
			themeColorDark = previousThemeColorDark = settings.getInt("theme_color_dark", 0);
			dayStartTime = previousDayStartTime = settings.getFloat("day_start_time", 8);
			dayEndTime = previousDayEndTime = settings.getFloat("day_end_time", 20);
			useAmoled = previousUseAmoled = settings.getBoolean("use_amoled_in_day_night_mode", false);
			themeIndex = MediaUtils.applyAutoTheme(this, theme, dayStartTime, dayEndTime, themeColorLight, themeColorDark, useAmoled);
			MediaUtils.setAppLocale(this, language);
			MediaUtils.applyFontStyle(this, appFont);
			MediaUtils.applyTextSizeStyle(this, appTextSize);
		} catch (Exception ignored) {
		}
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_playlist_songs);

		rootLayout = findViewById(R.id.root);
		headerLayout = findViewById(R.id.header);
		bottomLayout = findViewById(R.id.bottom);
		lowBottomLayout = findViewById(R.id.low_bottom);
		simpleSeekBar = findViewById(R.id.simple_seek_bar);

		inflater = LayoutInflater.from(this);
		// Both views are inflated without a parent; PlaylistPagerAdapter adds whichever one
		// getPageView returns to the ViewPager.
		listView = (DragSortListView) inflater.inflate(R.layout.listview_dslv, null);
		gridView = (GridView) inflater.inflate(R.layout.gridview_small, null);
		viewPager = (ViewPager) findViewById(R.id.viewpager);

		listView.setDropListener(dropListener);
		listView.setRemoveListener(removeListener);
		DragSortController controller = new DragSortController(listView);
		// Drags start from the row view with id img1, and clicks on the view with id remove fire
		// removeListener.
		controller.setDragHandleId(R.id.img1);
		controller.setClickRemoveId(R.id.remove);
		controller.setRemoveEnabled(true);
		controller.setRemoveMode(0);
		controller.setSortEnabled(true);
		controller.setDragInitMode(1);
		controller.setBackgroundColor(getResources().getColor(R.color.multiSelectedColor));
		listView.setFloatViewManager(controller);
		listView.setOnTouchListener(controller);
		listView.setDragEnabled(true);
		listView.setMaxScrollSpeed(4f);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView adapterView, View view, int i, long j) {
				// The menu_button child is passed because its tag carries the SongViewHolder that
				// songClicked reads the track id from.
				songClicked(view.findViewById(R.id.menu_button));
			}
		});
		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			public boolean onItemLongClick(AdapterView adapterView, View view, int i, long j) {
				// Skipped while songs is empty, when the views hold emptyAdapter rather than the
				// track adapter.
				if (songs.size() > 0) {
					openMultiSelect(((SongViewHolder) view.findViewById(R.id.menu_button).getTag()).songId);
				}
				return true;
			}
		});
		gridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			public boolean onItemLongClick(AdapterView adapterView, View view, int i, long j) {
				// In the grid the SongViewHolder is the tag of the cell view itself, not of a
				// child.
				if (songs.size() > 0) {
					openMultiSelect(((SongViewHolder) view.getTag()).songId);
				}
				return true;
			}
		});

		playPauseButton = findViewById(R.id.play_pause);
		settingsButton = findViewById(R.id.settings_button);
		albumArtView = findViewById(R.id.album_art);
		songNameView = findViewById(R.id.song_name);
		artistNameView = findViewById(R.id.artist_name);
		// The sub-menu opens only while mainService.isSettingsButtonLongClickable() is true. True is returned
		// either way, so the long press is always consumed.
		settingsButton.setOnLongClickListener(new View.OnLongClickListener() {
			public boolean onLongClick(View v) {
				try {
					if (mainService.isSettingsButtonLongClickable()) {
						PopupMenu popupMenu = new PopupMenu(ActivityPlaylistSongs.this, v);
						getMenuInflater().inflate(R.menu.menu_sub_settings, popupMenu.getMenu());
						popupMenu.show();
						popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
							public boolean onMenuItemClick(MenuItem menuItem) {
								try {
									if (menuItem.getItemId() == R.id.general_ui) {
										settingsGeneralUIButtonClicked(null);
									} else if (menuItem.getItemId() == R.id.themes) {
										settingsThemesButtonClicked(null);
									} else if (menuItem.getItemId() == R.id.tabs_and_lists) {
										settingsTabsAndListsButtonClicked(null);
									} else if (menuItem.getItemId() == R.id.playback_tab) {
										settingsPlaybackTabButtonClicked(null);
									} else if (menuItem.getItemId() == R.id.library_and_database) {
										settingsLibraryAndDatabaseButtonClicked(null);
									} else if (menuItem.getItemId() == R.id.audio_and_playback) {
										settingsAudioAndPlaybackButtonClicked(null);
									} else if (menuItem.getItemId() == R.id.bluetooth_and_headphones) {
										settingsBluetoothAndHeadphonesButtonClicked(null);
									} else if (menuItem.getItemId() == R.id.tags) {
										settingsTagsButtonClicked(null);
									} else if (menuItem.getItemId() == R.id.album_arts) {
										settingsAlbumArtsButtonClicked(null);
									} else if (menuItem.getItemId() == R.id.artist_images) {
										settingsArtistImagesButtonClicked(null);
									} else if (menuItem.getItemId() == R.id.lyrics) {
										settingsLyricsButtonClicked(null);
									} else if (menuItem.getItemId() == R.id.miscellaneous) {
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
		simpleSeekBar.addOnChangeListener(new Slider.OnChangeListener() {
			@Override
			public void onValueChange(Slider slider, float v, boolean b) {
			}
		});
		simpleSeekBar.addOnSliderTouchListener(new Slider.OnSliderTouchListener() {
			@Override
			public void onStartTrackingTouch(Slider slider) {
				// While this is true the UI timer stops writing the slider value.
				isSeeking = true;
			}

			@Override
			public void onStopTrackingTouch(Slider slider) {
				isSeeking = false;
				// The slider value is treated as thousandths of the track: value 250 on a 200,000
				// ms track seeks to 50,000 ms.
				mainService.seek((int) (slider.getValue() / 1000f * mainService.getTrackDuration()));
			}
		});
		// Swipes on the mini player: horizontal and downward swipes do nothing, an upward swipe or a tap opens the player.
		lowBottomLayout.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
					// Cases 0 and 1 are MotionEvent.ACTION_DOWN and ACTION_UP; other actions are
					// ignored.
					case 0:
						touchDownX = event.getX();
						touchDownY = event.getY();
						break;
					case 1:
						touchUpX = event.getX();
						touchUpY = event.getY();
						float deltaX = touchUpX - touchDownX;
						float deltaY = touchUpY - touchDownY;
						// The larger axis decides. Beyond 100 pixels it is a swipe and below 60 a
						// tap, so dx = 80 with dy = 10 triggers nothing.
						if (Math.abs(deltaX) > Math.abs(deltaY)) {
							if (deltaX > 100) {
								onSwipeRight();
							} else if (deltaX < -100) {
								onSwipeLeft();
							} else if (Math.abs(deltaX) < 60) {
								bottomClicked(null);
							}
						} else if (Math.abs(deltaY) > Math.abs(deltaX)) {
							if (deltaY > 100) {
								onSwipeDown();
							} else if (deltaY < -100) {
								onSwipeUp();
							} else if (Math.abs(deltaY) < 60) {
								bottomClicked(null);
							}
						} else if (Math.abs(deltaY) == Math.abs(deltaX)) {
							bottomClicked(null);
						}
						break;
				}
				// Returning false leaves the event unconsumed, so the layout's own click and touch
				// handling still run.
				return false;
			}
		});

		headerTextView = findViewById(R.id.header_txt);
		uiTimer = new Timer();
		uiHandler = new Handler();
		final Handler handler = uiHandler;
		// Refreshes the mini player state every 200 ms.
		uiTimerTask = new TimerTask() {
			@Override
			public void run() {
				handler.post(new Runnable() {
					public void run() {
						try {
							// isPlaying caches mainService.isPlaybackActive(). The icon is set
							// only when that value flips, and playPauseButtonClicked reads the
							// cached value.
							if (isPlaying != mainService.isPlaybackActive())
							{
								isPlaying = mainService.isPlaybackActive();
								if (isPlaying)
									playPauseButton.setImageResource(R.drawable.pause_1);
								else
									playPauseButton.setImageResource(R.drawable.play_1);
							}
						} catch (Exception ignored) {
						}
						try {
							if (!isSeeking) {
								// Position is scaled to 0–1000: 45,000 ms into a 180,000 ms track
								// gives 250. A duration of 0 throws an ArithmeticException, which
								// is swallowed, and the slider keeps its old value.
								final long progress1000 = (mainService.getPosition() * 1000L) / mainService.getTrackDuration();
								simpleSeekBar.setValue(progress1000);
							}
						} catch (Exception ignored) {
						}
						try {
							// Title, artist and art are read only when the track id changes, not
							// on every tick.
							if (currentSongId != mainService.getCurrentTrackId()) {
								currentSongId = mainService.getCurrentTrackId();
								songNameView.setText(mainService.getCurrentTitle());
								artistNameView.setText(mainService.getArtistName());
								albumArtView.setImageBitmap(mainService.getAlbumArtBitmap(getApplicationContext()));
								// Redraws the rows so any per-row state tied to the current track
								// follows the new one.
								listAdapter.notifyDataSetChanged();
							}
						} catch (Exception ignored) {
						}
					}
				});
			}
		};
		// The first tick runs after 100 ms and then every 200 ms until onDestroy cancels the
		// timer.
		uiTimer.schedule(uiTimerTask, 100, 200);
	}

	/**
	 * The listener is removed while mainService is still reachable, before unbinding. The ui,
	 * preview and sleep timers are cancelled so their tasks stop posting.
	 */
	@Override
	public void onDestroy() {
		try {
			// Each service is unbound only if its flag says it is bound, and the flag is cleared
			// afterwards.
			if (serviceBound) {
				this.mainService.releasePreloadPlayer();
				this.mainService.removeListener(this);
				this.unbindService(mainServiceConnection);
				serviceBound = false;
			}
			if (preferencesBound) {
				this.unbindService(preferencesConnection);
				preferencesBound = false;
			}
		} catch (Exception ignored) {
		}
		try {
			uiTimer.cancel();
		} catch (Exception ignored) {
		}
		// Uses the same null-tolerant helper as the preview dialog's Cancel button.
		cancelPreviewTimer();
		try {
			sleepTimer.cancel();
		} catch (Exception ignored) {
		}
		super.onDestroy();
	}

	@Override
	protected void onNewIntent(Intent intent2) {
		try {
			// setIntent makes later getIntent calls in restoreScrollPosition see the newest extras
			// instead of the ones the activity was created with.
			setIntent(intent2);
		} catch (Exception ignored) {
		}
		super.onNewIntent(intent2);
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	public void onResume() {
		try {
			// Binding is attempted only while MainService is not bound; once bound, later resumes
			// skip this step.
			if (!serviceBound) {
				preferencesIntent = new Intent(this, PreferencesService.class);
				startForegroundService(preferencesIntent);
				// preferencesBound holds the result of bindService here and is set again when the
				// connection arrives.
				preferencesBound = bindService(preferencesIntent, preferencesConnection, BIND_AUTO_CREATE);
			}
		} catch (Exception ignored) {
		}
		// Runs on every resume, so setting changes made in other screens take effect on return.
		applySettings();
		if (serviceBound) {
			// On the first resume the service is not bound yet, so mainServiceConnection applies
			// the position instead.
			restoreScrollPosition();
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

	public void openSongMenu(final View v) {
		try {
			// The track id is taken from the tapped view's SongViewHolder tag and captured by
			// every row listener below.
			final long songId = ((SongViewHolder) v.getTag()).songId;
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			LayoutInflater inflater = LayoutInflater.from(this);
			LinearLayout dialogLayout = (LinearLayout) inflater.inflate(R.layout.layout_dialog_menu_playlist_song, null);
			LinearLayout play = dialogLayout.findViewById(R.id.play);
			LinearLayout preview = dialogLayout.findViewById(R.id.preview);
			LinearLayout playNext = dialogLayout.findViewById(R.id.enqueue_next);
			LinearLayout addToQueue = dialogLayout.findViewById(R.id.enqueue_last);
			LinearLayout addToPlaylist = dialogLayout.findViewById(R.id.add_to_playlist);
			LinearLayout details = dialogLayout.findViewById(R.id.details);
			LinearLayout tags = dialogLayout.findViewById(R.id.tags);
			LinearLayout albumArt = dialogLayout.findViewById(R.id.album_art);
			LinearLayout share = dialogLayout.findViewById(R.id.share);
			LinearLayout delete = dialogLayout.findViewById(R.id.delete);
			LinearLayout remove = dialogLayout.findViewById(R.id.remove);
			LinearLayout goToArtist = dialogLayout.findViewById(R.id.go_to_artist);
			LinearLayout goToAlbum = dialogLayout.findViewById(R.id.go_to_album);
			LinearLayout goToFolder = dialogLayout.findViewById(R.id.go_to_folder);
			LinearLayout goToYear = dialogLayout.findViewById(R.id.go_to_year);
			LinearLayout goToAlbumArtist = dialogLayout.findViewById(R.id.go_to_album_artist);
			LinearLayout goToComposer = dialogLayout.findViewById(R.id.go_to_composer);
			LinearLayout goToGenre = dialogLayout.findViewById(R.id.go_to_genre);

			// Each row runs its action and then closes the song menu; songMenuDialog is assigned
			// by builder.show() before any click can happen.
			play.setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {
					playSong(songId);
					songMenuDialog.cancel();
				}
			});
			preview.setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {
					showPreviewDialog(songId);
					songMenuDialog.cancel();
				}
			});
			playNext.setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {
					playNext(songId);
					songMenuDialog.cancel();
				}
			});
			addToQueue.setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {
					addSongToQueue(songId);
					songMenuDialog.cancel();
				}
			});
			addToPlaylist.setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {
					showAddToPlaylistDialog(songId, v);
					songMenuDialog.cancel();
				}
			});
			details.setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {
					showSongDetails(songId);
					songMenuDialog.cancel();
				}
			});
			tags.setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {
					editTags(songId);
					songMenuDialog.cancel();
				}
			});
			albumArt.setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {
					changeCover(songId);
					songMenuDialog.cancel();
				}
			});
			share.setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {
					shareSong(songId);
					songMenuDialog.cancel();
				}
			});
			delete.setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {
					deleteSong(songId);
					songMenuDialog.cancel();
				}
			});
			remove.setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {
					removeSongFromPlaylist(songId);
					songMenuDialog.cancel();
				}
			});
			goToArtist.setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {
					openArtistSongs(songId);
					songMenuDialog.cancel();
				}
			});
			goToAlbum.setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {
					openAlbumSongs(songId);
					songMenuDialog.cancel();
				}
			});
			goToFolder.setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {
					openFolderSongs(songId);
					songMenuDialog.cancel();
				}
			});
			goToYear.setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {
					openYearSongs(songId);
					songMenuDialog.cancel();
				}
			});
			goToAlbumArtist.setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {
					openAlbumArtistSongs(songId);
					songMenuDialog.cancel();
				}
			});
			goToComposer.setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {
					openComposerSongs(songId);
					songMenuDialog.cancel();
				}
			});
			goToGenre.setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {
					openGenreSongs(songId);
					songMenuDialog.cancel();
				}
			});
			builder.setView(dialogLayout);
			songMenuDialog = builder.show();
		} catch (Exception ignored) {
		}
	}

	public void openSongPopUpMenu(final View v) {
		try {
			PopupMenu popupMenu = new PopupMenu(this, v);
			getMenuInflater().inflate(R.menu.menu_playlist_song, popupMenu.getMenu());
			popupMenu.show();
			// The id is read once when the menu opens and used by whichever item is picked.
			final long tmpId = ((SongViewHolder) v.getTag()).songId;
			popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
				public boolean onMenuItemClick(MenuItem menuItem) {
					try {
						if (menuItem.getItemId() == R.id.play) {
							playSong(tmpId);
						} else if (menuItem.getItemId() == R.id.preview) {
							showPreviewDialog(tmpId);
						} else if (menuItem.getItemId() == R.id.play_next) {
							playNext(tmpId);
						} else if (menuItem.getItemId() == R.id.add_to_queue) {
							addSongToQueue(tmpId);
						} else if (menuItem.getItemId() == R.id.add_to_playlist) {
							showAddToPlaylistDialog(tmpId, v);
						} else if (menuItem.getItemId() == R.id.remove_from_playlist) {
							removeSongFromPlaylist(tmpId);
						} else if (menuItem.getItemId() == R.id.share) {
							shareSong(tmpId);
						} else if (menuItem.getItemId() == R.id.details) {
							showSongDetails(tmpId);
						} else if (menuItem.getItemId() == R.id.delete) {
							deleteSong(tmpId);
						} else if (menuItem.getItemId() == R.id.tags) {
							editTags(tmpId);
						} else if (menuItem.getItemId() == R.id.album_art) {
							changeCover(tmpId);
						} else if (menuItem.getItemId() == R.id.go_to_artist) {
							openArtistSongs(tmpId);
						} else if (menuItem.getItemId() == R.id.go_to_album) {
							openAlbumSongs(tmpId);
						} else if (menuItem.getItemId() == R.id.go_to_composer) {
							openComposerSongs(tmpId);
						} else if (menuItem.getItemId() == R.id.go_to_album_artist) {
							openAlbumArtistSongs(tmpId);
						} else if (menuItem.getItemId() == R.id.go_to_year) {
							openYearSongs(tmpId);
						} else if (menuItem.getItemId() == R.id.go_to_genre) {
							openGenreSongs(tmpId);
						} else if (menuItem.getItemId() == R.id.go_to_folder) {
							openFolderSongs(tmpId);
						}
					} catch (Exception ignored) {

					}
					return true;
				}
			});
		} catch (Exception ignored) {
		}
	}

	public void onSwipeDown() {
	}

	public void playAllButtonClicked(View v) {
		this.playAll();
	}

	public void playPauseButtonClicked(View v) {
		try {
			// Uses the cached isPlaying from the UI timer rather than asking the service again.
			if (isPlaying) {
				mainService.pauseOrStopPlayback();
			} else {
				mainService.resumePlayback();
			}
		} catch (Exception ignored) {
		}
	}

	public void prevButtonClicked(View v) {
		try {
			this.mainService.skipBackOrPrevious();
		} catch (Exception ignored) {
		}
	}

	public void onSwipeLeft() {
	}

	public void queueButtonClicked(View v) {
		try {
			Intent intent = new Intent(getApplicationContext(), ActivityPlayingQueue.class);
			this.startActivity(intent);
		} catch (Exception ignored) {
		}
	}

	public void onSwipeRight() {
	}

	public void refreshButtonClicked(View v) {
		try {
			// The loading dialog stays open until dismissLoadingDialog runs, which onRepeatChanged
			// calls.
			this.mainService.reloadLibrary();
			this.showLoadingDialog();
		} catch (Exception ignored) {
		}
	}

	public void onSwipeUp() {
		try {
			// Same as a tap on the mini player: opens the player screen.
			bottomClicked(null);
		} catch (Exception ignored) {
		}
	}

	public void searchButtonClicked(View v) {
		try {
			Intent intent = new Intent(getApplicationContext(), ActivitySearch.class);
			try {
				intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			} catch (Exception ignored) {
			}
			startActivity(intent);
		} catch (Exception ignored) {
		}
	}

	public void settingsAlbumArtsButtonClicked(View v) {
		try {
			Intent intent = new Intent(getApplicationContext(), ActivitySettingsAlbumArts.class);
			startActivity(intent);
		} catch (Exception e) {
		}
	}

	public void settingsArtistImagesButtonClicked(View v) {
		try {
			Intent intent = new Intent(getApplicationContext(), ActivitySettingsArtistImages.class);
			startActivity(intent);
		} catch (Exception e) {
		}
	}

	public void settingsAudioAndPlaybackButtonClicked(View v) {
		try {
			Intent intent = new Intent(getApplicationContext(), ActivitySettingsAudioAndPlayback.class);
			startActivity(intent);
		} catch (Exception e) {
		}
	}

	public void settingsBluetoothAndHeadphonesButtonClicked(View v) {
		try {
			Intent intent = new Intent(getApplicationContext(), ActivitySettingsBluetoothAndHeadphones.class);
			startActivity(intent);
		} catch (Exception e) {
		}
	}

	public void settingsButtonClicked(View v) {
		try {
			// Only the general settings screen is opened with the reorder flag; the settings
			// sub-screens below start without it.
			Intent intent = new Intent(getApplicationContext(), ActivitySettings.class);
			try {
				intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			} catch (Exception ignored) {
			}
			startActivity(intent);
		} catch (Exception e) {
		}
	}

	public void settingsGeneralUIButtonClicked(View v) {
		try {
			Intent intent = new Intent(getApplicationContext(), ActivitySettingsInterfaceGeneral.class);
			startActivity(intent);
		} catch (Exception e) {
		}
	}

	public void settingsLibraryAndDatabaseButtonClicked(View v) {
		try {
			Intent intent = new Intent(getApplicationContext(), ActivitySettingsLibraryAndDatabase.class);
			startActivity(intent);
		} catch (Exception e) {
		}
	}

	public void settingsLyricsButtonClicked(View v) {
		try {
			Intent intent = new Intent(getApplicationContext(), ActivitySettingsLyrics.class);
			startActivity(intent);
		} catch (Exception e) {
		}
	}

	public void settingsMiscellaneousButtonClicked(View v) {
		try {
			Intent intent = new Intent(getApplicationContext(), ActivitySettingsMiscellaneous.class);
			startActivity(intent);
		} catch (Exception e) {
		}
	}

	public void settingsPlaybackTabButtonClicked(View v) {
		try {
			Intent intent = new Intent(getApplicationContext(), ActivitySettingsInterfacePlaybackTab.class);
			startActivity(intent);
		} catch (Exception e) {
		}
	}

	public void settingsTabsAndListsButtonClicked(View v) {
		try {
			Intent intent = new Intent(getApplicationContext(), ActivitySettingsInterfaceTabsAndLists.class);
			startActivity(intent);
		} catch (Exception e) {
		}
	}

	public void settingsTagsButtonClicked(View v) {
		try {
			Intent intent = new Intent(getApplicationContext(), ActivitySettingsTags.class);
			startActivity(intent);
		} catch (Exception e) {
		}
	}

	public void settingsThemesButtonClicked(View v) {
		try {
			Intent intent = new Intent(getApplicationContext(), ActivitySettingsInterfaceThemes.class);
			startActivity(intent);
		} catch (Exception e) {
		}
	}

	public void shuffleButtonClicked(View v) {
		try {
			if (songs.size() != 0) {
				// Picks a random index in 0..size−1; with 3 tracks, nextInt(3) returns 0, 1 or 2.
				Random rand = new Random();
				long shuffleId = songs.get(rand.nextInt(songs.size())).getId();
				if (mainService.getCurrentTrackId() == shuffleId) {
					if (!mainService.isPlaybackActive()) {
						mainService.resumePlayback();
					}
				} else {
					mainService.playTrackNow(shuffleId);
				}
				// The whole playlist in on-screen order becomes the source whether the picked
				// track was already current or not.
				mainService.setPlaylistSource(songIds, playlistName, getString(R.string.playlist), false, false);
				// Repeat mode 3 is set after the source, every time this button plays.
				mainService.setRepeatMode(3);
				mainService.showToast(getApplicationContext(), getString(R.string.shuffling_this_list), 0);
			} else {
				mainService.showToast(getApplicationContext(), getString(R.string.empty_list), 0);
			}
		} catch (Exception e) {
		}
	}

	/**
	 * A nonzero mainService.getSleepTimerRemaining() means a timer is running, so its remaining time is
	 * shown instead of the picker.
	 */
	public void sleepTimerButtonClicked(View v) {
		try {
			// A remaining time above or below 0 counts as running; only exactly 0 opens the
			// picker.
			if (mainService.getSleepTimerRemaining() != 0) {
				showSleepTimerAlreadySetDialog();
			} else {
				showSleepTimerDialog();
			}
		} catch (Exception ignored) {
		}
	}

	/**
	 * When the tapped track is already current, resumePlayback runs only while isPlaybackActive()
	 * is false, the same flag that shows the pause icon. Otherwise nothing is called for that
	 * track. The playlist is set as the source either way, and isOpenPlayerScreenOnSongClick() decides
	 * whether the player screen opens.
	 */
	public void songClicked(View v) {
		try {
			if (mainService.getCurrentTrackId() == ((SongViewHolder) v.getTag()).songId) {
				if (!mainService.isPlaybackActive()) {
					mainService.resumePlayback();
				}
			} else {
				mainService.playTrackNow(((SongViewHolder) v.getTag()).songId);
			}
			mainService.setPlaylistSource(songIds, playlistName, getString(R.string.playlist), false, false);
			if (mainService.isOpenPlayerScreenOnSongClick()) {
				openPlayerActivity();
			}
		} catch (Exception ignored) {
		}
	}

	public void songsListImageClicked(View v) {
		try {
			// Same target as openAlbumSongs, but the id comes from the tapped image's
			// SongViewHolder tag.
			long songId = ((SongViewHolder) v.getTag()).songId;
			String albumName = mainService.findSongById(songId).getAlbum();
			String artistName = (String) mainService.findSongById(songId).getArtistList(false).get(0);
			long albumId = mainService.findSongById(songId).getAlbumId();
			Intent intent = new Intent(getApplicationContext(), ActivityAlbumSongs.class);
			intent.putExtra("album_name", albumName);
			intent.putExtra("artist_name", artistName);
			intent.putExtra("album_id", albumId);
			try {
				intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			} catch (Exception ignored) {
			}
			startActivity(intent);
		} catch (Exception ignored) {
		}
	}

	public void sortButtonClicked(View v) {
		try {
			if (songs.size() != 0) {
				// As with the other list buttons, an empty playlist only gets the empty-list
				// toast.
				if (viewPager.getCurrentItem() == 0) {
					showSortDialog();
				}
			} else {
				mainService.showToast(getApplicationContext(), getString(R.string.empty_list), 0);
			}
		} catch (Exception ignored) {
		}
	}

	/**
	 * The checked child index is 2 × (listType − 1): 1→0, 2→2, 3→4, 4→6. Any other value leaves
	 * nothing checked. OK stores the choice through setSongListType and rebuilds with
	 * loadPlaylist, so getPageView can swap between list and grid.
	 */
	public void showViewAsDialog() {
		try {
			AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
			LinearLayout layout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.chooser_songs_list_type, null);
			final RadioGroup chooser = layout.findViewById(R.id.chooser);
			int listType = mainService.getPlaylistSongsListType();
			if (listType == 1) {
				((RadioButton) chooser.getChildAt(0)).setChecked(true);
			} else if (listType == 2) {
				((RadioButton) chooser.getChildAt(2)).setChecked(true);
			} else if (listType == 3) {
				((RadioButton) chooser.getChildAt(4)).setChecked(true);
			} else if (listType == 4) {
				((RadioButton) chooser.getChildAt(6)).setChecked(true);
			}
			dialogBuilder.setView(layout);
			dialogBuilder.setCancelable(false);
			dialogBuilder.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialogInterface, int i) {
					// An id matching none of the four buttons leaves the stored type unchanged,
					// but the list is still reloaded.
					int checkedId = chooser.getCheckedRadioButtonId();
					if (checkedId == R.id.list_type_1) {
						setSongListType(1);
					} else if (checkedId == R.id.list_type_2) {
						setSongListType(2);
					} else if (checkedId == R.id.list_type_3) {
						setSongListType(3);
					} else if (checkedId == R.id.list_type_4) {
						setSongListType(4);
					}
					dialogInterface.cancel();
					loadPlaylist();
				}
			});
			dialogBuilder.show();
		} catch (Exception ignored) {
		}
	}

	public void themesButtonClicked(View v) {
		try {
			Intent intent = new Intent(getApplicationContext(), ActivitySettingsInterfaceThemes.class);
			startActivity(intent);
		} catch (Exception e) {
		}
	}

	/**
	 * Opens the multi-select screen for the long-pressed track, passing the current scroll
	 * position along.
	 */
	public void openMultiSelect(long id) {
		try {
			int position;
			int top;
			Parcelable state;
			// List type 4 is the one getPageView shows as a grid, so the position is read from the
			// grid in that case.
			if (mainService.getPlaylistSongsListType() == 4) {
				position = gridView.getFirstVisiblePosition();
				// With no visible rows getChildAt(0) returns null, the call throws, and the
				// multi-select screen does not open.
				top = gridView.getChildAt(0).getTop();
				state = gridView.onSaveInstanceState();
			} else {
				position = listView.getFirstVisiblePosition();
				top = listView.getChildAt(0).getTop();
				state = listView.onSaveInstanceState();
			}
			Intent intent = new Intent(getApplicationContext(), ActivityMultiSelectPlaylistSongs.class);
			try {
				// tmp1, tmp2 and tmp5 are the same keys restoreScrollPosition reads when an intent
				// carrying them reaches this activity; tmp3 holds the long-pressed track id.
				intent.putExtra("tmp1", position);
				intent.putExtra("tmp2", top);
				intent.putExtra("tmp5", state);
				intent.putExtra("tmp3", id);
				intent.putExtra("intent_extra", "playlist_songs");
				intent.putExtra("playlist_name", playlistName);
			} catch (Exception ignored) {
			}

			try {
				intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			} catch (Exception ignored) {
			}
			startActivity(intent);
		} catch (Exception ignored) {
		}
	}

	public void openListSettings() {
		try {
			Intent intent = new Intent(getApplicationContext(), ActivitySettingsListsPLSongs.class);
			try {
				intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			} catch (Exception ignored) {
			}
			startActivity(intent);
		} catch (Exception ignored) {
		}
	}

	public void viewAsButtonClicked(View v) {
		try {
			if (songs.size() != 0) {
				if (viewPager.getCurrentItem() == 0) {
					showViewAsDialog();
				}
			} else {
				mainService.showToast(getApplicationContext(), getString(R.string.empty_list), 0);
			}
		} catch (Exception ignored) {
		}
	}

	public void showAddToPlaylistDialog(final long sendSongId, View v) {
		try {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			LayoutInflater inflater = LayoutInflater.from(this);
			LinearLayout dialogLayout = (LinearLayout) inflater.inflate(R.layout.layout_dialog_menu_playlists_list, null);
			LinearLayout newPlaylistButton = dialogLayout.findViewById(R.id.new_playlist);
			LinearLayout itemsContainer = dialogLayout.findViewById(R.id.items_container);
			newPlaylistButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {
					showNewPlaylistDialog(sendSongId);
					playlistDialog.cancel();
				}
			});
			// Each playlist gets a text row followed by a divider, in the order getSortedPlaylists
			// returns.
			for (int x = 0; x < mainService.getSortedPlaylists().size(); x++) {
				TextView playlistItem = (TextView) inflater.inflate(R.layout.layout_playlist_item_text, dialogLayout, false);
				LinearLayout playlistItemDivider = (LinearLayout) inflater.inflate(R.layout.layout_playlist_item_divider, dialogLayout, false);
				playlistItem.setText(((Playlist2) mainService.getSortedPlaylists().get(x)).getName());
				// The playlist name is stored as the row's tag, so the shared click logic can read
				// which playlist was tapped.
				playlistItem.setTag(((Playlist2) mainService.getSortedPlaylists().get(x)).getName());
				playlistItem.setOnClickListener(new View.OnClickListener() {
					public void onClick(View view) {
						addSongToPlaylist(sendSongId, (String) view.getTag());
						playlistDialog.cancel();
					}
				});
				itemsContainer.addView(playlistItem);
				itemsContainer.addView(playlistItemDivider);
			}
			builder.setView(dialogLayout);
			playlistDialog = builder.show();
		} catch (Exception ignored) {
		}
	}

	public void showSortDialog() {
		try {
			AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
			LinearLayout layout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.chooser_sort_playlist_songs, null);
			// The first option is pre-checked each time, so the dialog does not show the list's
			// current sort.
			final RadioGroup chooser = layout.findViewById(R.id.chooser);
			((RadioButton) chooser.getChildAt(0)).setChecked(true);
			dialogBuilder.setView(layout);
			dialogBuilder.setCancelable(false);
			// Ascending sends the plain key, and descending below sends the same key with an
			// _inverse suffix: artist with descending gives "artist_inverse".
			dialogBuilder.setPositiveButton(getResources().getString(R.string.ascending), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialogInterface, int i) {
					int checkedId = chooser.getCheckedRadioButtonId();
					if (checkedId == R.id.name) {
						sortSongs("name");
					} else if (checkedId == R.id.artist) {
						sortSongs("artist");
					} else if (checkedId == R.id.album_artist) {
						sortSongs("album_artist");
					} else if (checkedId == R.id.composer) {
						sortSongs("composer");
					} else if (checkedId == R.id.album) {
						sortSongs("album");
					} else if (checkedId == R.id.genre) {
						sortSongs("genre");
					} else if (checkedId == R.id.date) {
						sortSongs("date");
					} else if (checkedId == R.id.track_number) {
						sortSongs("track_number");
					} else if (checkedId == R.id.year) {
						sortSongs("year");
					} else if (checkedId == R.id.duration) {
						sortSongs("duration");
					} else if (checkedId == R.id.file_name) {
						sortSongs("file_name");
					}
					dialogInterface.cancel();
				}
			});
			dialogBuilder.setNegativeButton(getResources().getString(R.string.descending), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialogInterface, int i) {
					int checkedId = chooser.getCheckedRadioButtonId();
					if (checkedId == R.id.name) {
						sortSongs("name_inverse");
					} else if (checkedId == R.id.artist) {
						sortSongs("artist_inverse");
					} else if (checkedId == R.id.album_artist) {
						sortSongs("album_artist_inverse");
					} else if (checkedId == R.id.composer) {
						sortSongs("composer_inverse");
					} else if (checkedId == R.id.album) {
						sortSongs("album_inverse");
					} else if (checkedId == R.id.genre) {
						sortSongs("genre_inverse");
					} else if (checkedId == R.id.date) {
						sortSongs("date_inverse");
					} else if (checkedId == R.id.track_number) {
						sortSongs("track_number_inverse");
					} else if (checkedId == R.id.year) {
						sortSongs("year_inverse");
					} else if (checkedId == R.id.duration) {
						sortSongs("duration_inverse");
					} else if (checkedId == R.id.file_name) {
						sortSongs("file_name_inverse");
					}
					dialogInterface.cancel();
				}
			});
			dialogBuilder.setNeutralButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialogInterface, int i) {
					dialogInterface.cancel();
				}
			});
			dialogBuilder.show();
		} catch (Exception ignored) {
		}
	}

	public void playSong(long songId) {
		try {
			// Same start-or-resume logic as songClicked, without opening the player screen
			// afterwards.
			if (mainService.getCurrentTrackId() == songId) {
				if (!mainService.isPlaybackActive()) {
					mainService.resumePlayback();
				}
			} else {
				mainService.playTrackNow(songId);
			}
			mainService.setPlaylistSource(songIds, playlistName, getString(R.string.playlist), false, false);
		} catch (Exception ignored) {
		}
	}

	public void playNext(long songId) {
		try {
			// addToQueueNext places the track right after the current one, where addSongToQueue
			// appends it at the end.
			mainService.addToQueueNext(songId);
		} catch (Exception ignored) {
		}
	}

	/**
	 * Supplies the ViewPager's single page from the activity's listView or gridView rather than
	 * inflating new views.
	 */
	public class PlaylistPagerAdapter extends PagerAdapter {
		String[] titles;
		int pageCount;

		public PlaylistPagerAdapter(int count, String[] title) {
			pageCount = count;
			titles = title;
		}

		/**
		 * The same two view instances are reused each time, so a page's view must be removed here
		 * before it is added again; a View with a parent cannot be added to another.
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
			// The view is added at index 0 of the ViewPager and returned as the page key, which
			// isViewFromObject compares by identity.
			View view = getPageView(position);
			((ViewPager) container).addView(view, 0);
			return view;
		}

		@Override
		public boolean isViewFromObject(View view, Object o) {
			return view == (View) o;
		}

		public View getPageView(int position) {
			if (position == 0) {
				// The grid is used only for list type 4 with at least one track; an empty playlist
				// always shows the list with its single empty-adapter row.
				if (mainService.getPlaylistSongsListType() == 4 && songs.size() > 0) return gridView;
				else return listView;
			}
			return null;
		}
	}
}
