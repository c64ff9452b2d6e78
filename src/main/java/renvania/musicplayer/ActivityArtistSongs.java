/*
 * Shows one artist's tracks and albums in a two-page pager and sends playback, queue, playlist,
 * tag, share and delete actions to a bound MainService. Binding runs as a chain: onResume binds
 * PreferencesService, that connection starts and binds MainService, and the MainService connection
 * reads the artist name from the intent. It then either builds the lists with refreshData() or
 * shows a loading dialog until onRepeatChanged() rebuilds them. refreshData() copies the service's
 * artist songs and albums into fields, builds adapters and recreates the TabPagerAdapter, whose
 * createPage() picks a list or grid view for each page from the service's list type. A 200 ms
 * timer keeps the bottom bar's title, art, play icon and seek position in step with the service,
 * and most handlers swallow exceptions so a failed step ends the action silently.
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
import android.view.MenuItem;
import android.view.MotionEvent;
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
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.slider.Slider;

import app.model.Album;
import app.model.Playlist2;
import app.model.PlaylistListener;
import app.model.Song;
import app.model.SongViewHolder;
import app.ui.AlbumListAdapter;
import app.ui.BaseActivity;
import app.ui.MediaUtils;
import app.ui.SearchEmptyListAdapter;
import app.ui.SongListAdapter;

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

/**
 * Implements PlaylistListener so MainService can call back into this screen. The listener is added
 * in onServiceConnected and removed in onDestroy before unbinding. Of the callbacks,
 * onShuffleChanged closes the screen, onRepeatChanged rebuilds the lists and closes the loading
 * dialog, and onLoopChanged re-applies the bar visibility flags.
 */
public class ActivityArtistSongs extends BaseActivity implements PlaylistListener {

	LinearLayout rootLayout, headerLayout, bottomLayout, lowBottomBar;
	ImageView settingsButton, shuffleButton, playAllButton, previewPlayPauseButton, albumArt, playPauseButton;
	HorizontalSeekBar simpleSeekBar;
	SeekBar previewSeekBar;
	TextView headerText, songNameText, artistNameText;
	
	/**
	 * serviceBound guards the unbind in onDestroy, the rebinding in onResume and the extras
	 * handling there. It becomes true only after the binder cast in onServiceConnected succeeds.
	 * preferencesBound is first taken from the return value of bindService and then set again when
	 * the connection arrives.
	 */
	boolean serviceBound = false, preferencesBound = false;
	/**
	 * Ids of the entries in songs, in the same order, rebuilt by refreshData(). It is handed to
	 * setPlaylistSource() whenever a track is played or shuffled from this screen, so it must be
	 * rebuilt whenever songs changes or the queue will not match the visible list.
	 */
	long[] songIds;
	ViewPager viewPager;
	TabPagerAdapter tabAdapter;
	ListView songsListView, albumsListView;
	GridView songsGridView, albumsGridView, albumsSmallGridView;
	LayoutInflater layoutInflater;
	
	SharedPreferences preferences;
	PreferencesService preferencesService;
	Intent preferencesServiceIntent, mainServiceIntent;
	
	String previousLanguage, language;
	/**
	 * Each previous* value holds the setting this activity instance was created with.
	 * checkSettingsChanged() compares fresh reads against them and recreates the activity on any
	 * difference. backgroundIndex is the value applyAutoTheme() returned and is used as an index
	 * into backgroundDrawables.
	 */
	int previousTheme = 0, theme = 0, backgroundIndex = 0, previousThemeColorLight = 0, themeColorLight = 0, previousThemeColorDark = 0, themeColorDark = 0;
	int previousAppFont, appFont, previousTextSize, textSize;
	final int defaultTextSize = 100;
	/**
	 * The dialogs are kept in fields so that their own item listeners can cancel them after
	 * acting. playlistDialog is shared by showPlaylistMenu() and showSongPlaylistMenu(); each
	 * overwrites it when shown, which is enough because only the dialog on screen can be clicked.
	 */
	AlertDialog mainMenuDialog, albumMenuDialog, songMenuDialog, loadingDialog, playlistDialog, sleepTimerDialog;
	float previousDayStartTime, previousDayEndTime, dayStartTime, dayEndTime;
	boolean previousAmoledEnabled, amoledEnabled;
	
	/**
	 * Scroll states of the five page views, saved at the start of refreshData() and restored after
	 * the adapters are swapped. Without them, every rebuild after a sort, view-type change or
	 * library reload would scroll each list back to the top.
	 */
	Parcelable songsListState = null, songsGridState = null, albumsGridState = null, albumsListState = null, albumsSmallGridState = null;
	/**
	 * Indexed by backgroundIndex in applyWindowTheme(); an index outside 0 to 2 throws there, is
	 * caught, and leaves the window background as it was.
	 */
	int[] backgroundDrawables = {R.drawable.z_bk_1, R.drawable.z_bk_2, R.drawable.z_bk_3};
	
	/**
	 * lastSongId starts at -2 so that the first timer tick normally sees a different id and fills
	 * in the title, artist and art. playing caches isPlaybackActive() between ticks and decides
	 * whether the play/pause button pauses or resumes.
	 */
	ArrayList<Song> songs; ArrayList<Album> albums; MainService mainService; long lastSongId = -2; boolean playing = false;
	SongListAdapter songsAdapter; AlbumListAdapter albumsAdapter; SearchEmptyListAdapter emptyAdapter;
	
	/**
	 * Each Timer runs its task on a background thread. The tasks only post to their paired
	 * Handler, created on the main thread, so every view change they make happens on the main
	 * thread.
	 */
	Timer updateTimer, previewTimer, sleepTimer; Handler updateHandler, previewHandler, sleepTimerHandler;
	TimerTask updateTask, previewTask, sleepTimerTask;
	
	/**
	 * currentTab survives refreshData(), which creates a new pager adapter, so the same page stays
	 * selected after a rebuild. sleepTimerMinutes holds minutes in the setup dialog but seconds in
	 * the status dialog.
	 */
	int currentTab = 0, sleepTimerMinutes = 0;
	String artistName = "";
	/**
	 * True while a finger is on the bottom seek bar. The update timer skips writing the position
	 * during that time, so the thumb does not jump back under the user's finger.
	 */
	boolean seeking = false;
	
	/**
	 * The status dialog's time label. Setting it to null stops the sleep timer task from writing
	 * to it, even if a tick is already posted.
	 */
	TextView sleepTimerText = null;
	/**
	 * Touch coordinates recorded on ACTION_DOWN and ACTION_UP of the bottom bar; only their
	 * differences are used, to tell a swipe from a tap.
	 */
	float touchDownX = 0, touchUpX = 0, touchDownY = 0, touchUpY = 0;

	/**
	 * Runs once MainService is bound, which happens only after PreferencesService has connected.
	 * By the time refreshData() is called from here, preferencesService is already set, and
	 * refreshData() reads the display settings from it.
	 */
	ServiceConnection mainServiceConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder binder) {
			try {
				MainService.LocalBinder localBinder = (MainService.LocalBinder) binder;
				mainService = localBinder.getService();
				serviceBound = true;
				mainService.addListener(ActivityArtistSongs.this);
			} catch (Exception ignored) {}
			// artistName is the key for every service query in refreshData() and the play actions,
			// so it is taken from the intent before the lists are built.
			try {artistName = getIntent().getStringExtra("artist_name");} catch (Exception ignored) {}
			updateHeaderVisibility();
			// When isLoading() is true, the lists are not built here. A blocking loading
			// dialog is shown instead, and onRepeatChanged() later calls refreshData() and
			// dismisses it.
			if(mainService.isLoading()){
				showLoadingDialog();
			} else {
				refreshData();
				handleIntentExtras();
			}
		}
		@Override
		public void onServiceDisconnected(ComponentName name) {
			serviceBound = false;
		}
	};
	
	/**
	 * MainService is started and bound only from this callback. That ordering guarantees
	 * preferencesService exists when the MainService connection calls refreshData(), which passes
	 * preferencesService.getArtistSongsDisplaySettings() and the album equivalent to the adapters.
	 */
	ServiceConnection preferencesServiceConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder binder) {
			try {
				PreferencesService.LocalBinder localBinder = (PreferencesService.LocalBinder) binder;
				preferencesService = localBinder.getService();
				preferencesBound = true;
			} catch (Exception ignored) {}
			try {
				mainServiceIntent = new Intent(getApplicationContext(), MainService.class);
				// Starting the service as well as binding to it keeps it running after this
				// activity unbinds in onDestroy, since a started service is not stopped by the
				// last unbind.
				startForegroundService(mainServiceIntent);
				bindService(mainServiceIntent, mainServiceConnection, Context.BIND_AUTO_CREATE);
			} catch (Exception ignored) {}
		}
		@Override
		public void onServiceDisconnected(ComponentName name) {
			preferencesBound = false;
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		try {
			// All display preferences are read and applied before super.onCreate and
			// setContentView, so the theme, locale, font and text size styles are in force when
			// the layout is inflated. Each value is also copied into its previous* twin for later
			// change detection.
			preferences = getApplicationContext().getSharedPreferences("my_settings", Context.MODE_PRIVATE);
			language = preferences.getString("language", "system");
			previousLanguage = language;
			appFont = preferences.getInt("app_font", 0);
			previousAppFont = appFont;
			textSize = preferences.getInt("app_text_size", defaultTextSize);
			previousTextSize = textSize;
			theme = preferences.getInt("theme", 0);
			previousTheme = theme;
			themeColorLight = preferences.getInt("theme_color_light", 0);
			previousThemeColorLight = themeColorLight;
			themeColorDark = preferences.getInt("theme_color_dark", 0);
			previousThemeColorDark = themeColorDark;
			dayStartTime = preferences.getFloat("day_start_time", 8f);
			previousDayStartTime = dayStartTime;
			dayEndTime = preferences.getFloat("day_end_time", 20f);
			previousDayEndTime = dayEndTime;
			amoledEnabled = preferences.getBoolean("use_amoled_in_day_night_mode", false);
			previousAmoledEnabled = amoledEnabled;
			// applyAutoTheme() picks the theme from the stored theme and the day start and end
			// hours (defaults 8 and 20). Its return value is kept as backgroundIndex for
			// applyWindowTheme().
			backgroundIndex = MediaUtils.applyAutoTheme(this, theme, dayStartTime, dayEndTime, themeColorLight, themeColorDark, amoledEnabled);
			MediaUtils.setAppLocale(this, language);
			MediaUtils.applyFontStyle(this, appFont);
			MediaUtils.applyTextSizeStyle(this, textSize);
		} catch (Exception ignored) {}
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_artist_songs);
		rootLayout = findViewById(R.id.root);
		headerLayout = findViewById(R.id.header);
		bottomLayout = findViewById(R.id.bottom);
		lowBottomBar = findViewById(R.id.low_bottom);
		simpleSeekBar = findViewById(R.id.simple_seek_bar);
		shuffleButton = findViewById(R.id.shuffle_button);
		playAllButton = findViewById(R.id.play_all_button);
		layoutInflater = LayoutInflater.from(this);
		// The five page views are inflated once, with no parent, because the pager attaches them
		// itself. They are kept as fields and reused across every refreshData(), which only swaps
		// their adapters.
		songsListView = (ListView) layoutInflater.inflate(R.layout.listview, null);
		songsGridView = (GridView) layoutInflater.inflate(R.layout.gridview_small, null);
		albumsGridView = (GridView) layoutInflater.inflate(R.layout.gridview, null);
		albumsListView = (ListView) layoutInflater.inflate(R.layout.listview, null);
		albumsSmallGridView = (GridView) layoutInflater.inflate(R.layout.gridview_small, null);
		viewPager = findViewById(R.id.viewpager);
		playPauseButton = findViewById(R.id.play_pause);
		settingsButton = findViewById(R.id.settings_button);
		headerText = findViewById(R.id.header_txt);
		albumArt = findViewById(R.id.album_art);
		songNameText = findViewById(R.id.song_name);
		artistNameText = findViewById(R.id.artist_name);
		// init swipe and long-click listeners
		settingsButton.setOnLongClickListener(view -> {
			try {
				if (mainService.isSettingsButtonLongClickable()) {
					PopupMenu popup = new PopupMenu(ActivityArtistSongs.this, view);
					getMenuInflater().inflate(R.menu.menu_sub_settings, popup.getMenu());
					popup.show();
					popup.setOnMenuItemClickListener(item -> {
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
						} catch (Exception ignored) {}
						return true;
					});
				}
			} catch (Exception ignored) {}
			return true;
		});
		simpleSeekBar.addOnChangeListener((slider, value, fromUser) -> {
		});
		// Dragging the slider raises seeking so the update timer leaves the thumb alone. Releasing
		// it seeks once, at the final position only.
		simpleSeekBar.addOnSliderTouchListener(new Slider.OnSliderTouchListener() {
			@Override
			public void onStartTrackingTouch(Slider slider) {
				seeking = true;
			}
			@Override
			public void onStopTrackingTouch(Slider slider) {
				seeking = false;
				// The slider value is in thousandths of the track. For example, a value of 250
				// with a track duration of 200000 gives seek(50000), a quarter of the way in.
				mainService.seek((int) (slider.getValue() / 1000 * mainService.getTrackDuration()));
			}
		});
		// A release counts as a swipe when the larger axis moved more than 100 pixels; under 60 it
		// counts as a tap and opens the player. For example, deltaX 150 and deltaY 20 calls
		// onSwipeRight(), while deltaX 80 and deltaY 10 does nothing, since it falls between the
		// two thresholds.
		lowBottomBar.setOnTouchListener((view, event) -> {
			switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					touchDownX = event.getX();
					touchDownY = event.getY();
					break;
				case MotionEvent.ACTION_UP:
					touchUpX = event.getX();
					touchUpY = event.getY();
					float deltaX = touchUpX - touchDownX;
					float deltaY = touchUpY - touchDownY;
					if (Math.abs(deltaX) > Math.abs(deltaY)) {
						if (deltaX > 100)
							onSwipeRight();
						else if (deltaX < -100)
							onSwipeLeft();
						else if (Math.abs(deltaX) < 60)
							bottomClicked(null);
					} else if (Math.abs(deltaY) > Math.abs(deltaX)) {
						if (deltaY > 100)
							onSwipeDown();
						else if (deltaY < -100)
							onSwipeUp();
						else if (Math.abs(deltaY) < 60)
							bottomClicked(null);
					} else if (Math.abs(deltaY) == Math.abs(deltaX)) {
						bottomClicked(null);
					}
					break;
			}
			// Returning false leaves the event unconsumed, so the bar's own touch handling still
			// runs after this swipe detection.
			return false;
		});
		// The size check matters because an empty list shows the one-row placeholder adapter,
		// whose row is not a track and must not open multi-select. The same check guards all five
		// long-click listeners.
		songsListView.setOnItemLongClickListener((parent, view, position, id) -> {
			if (songs.size() > 0) {
				openMultiSelectSongs(((SongViewHolder) view.getTag()).songId);
			}
			return true;
		});
		songsGridView.setOnItemLongClickListener((parent, view, position, id) -> {
			if (songs.size() > 0) {
				openMultiSelectSongs(((SongViewHolder) view.getTag()).songId);
			}
			return true;
		});
		albumsGridView.setOnItemLongClickListener((parent, view, position, id) -> {
			if (albums.size() > 0) {
				openMultiSelectAlbums(((SongViewHolder) view.getTag()).albumName, ((SongViewHolder) view.getTag()).artistName);
			}
			return true;
		});
		albumsListView.setOnItemLongClickListener((parent, view, position, id) -> {
			if (albums.size() > 0) {
				openMultiSelectAlbums(((SongViewHolder) view.getTag()).albumName, ((SongViewHolder) view.getTag()).artistName);
			}
			return true;
		});
		albumsSmallGridView.setOnItemLongClickListener((parent, view, position, id) -> {
			if (albums.size() > 0) {
				openMultiSelectAlbums(((SongViewHolder) view.getTag()).albumName, ((SongViewHolder) view.getTag()).artistName);
			}
			return true;
		});
		updateTimer = new Timer();
		updateHandler = new Handler();
		// Each tick makes three independent updates, each in its own try, so a failure in one (for
		// example, no track loaded) does not stop the others.
		updateTask = new TimerTask() {
			@Override
			public void run() {
				updateHandler.post(new Runnable() {
					@Override
					public void run() {
						long progress;
						try {
							// playing mirrors isPlaybackActive() and drives both the play/pause
							// icon and playPauseButtonClicked(). The icon is only reset when the
							// value flips.
							if (playing != mainService.isPlaybackActive()) {
								playing = mainService.isPlaybackActive();
								if (playing) {
									playPauseButton.setImageResource(R.drawable.pause_1);
								} else {
									playPauseButton.setImageResource(R.drawable.play_1);
								}
							}
						} catch (Exception ignored) {}
						try {
							if (!seeking) {
								// Position is scaled to 0 to 1000 in long arithmetic. For example,
								// position 50000 and duration 200000 gives 50000 * 1000 / 200000 =
								// 250. A zero duration throws ArithmeticException, which is
								// caught, leaving the bar unchanged.
								progress = mainService.getPosition() * 1000L / mainService.getTrackDuration();
								simpleSeekBar.setValue(progress);
							}
						} catch (Exception ignored) {}
						try {
							// Title, artist and art are fetched only when the current track id
							// changes. The adapter is then redrawn so that rows comparing against
							// lastSongId through isCurrentSong() show the new playing track.
							if (lastSongId != mainService.getCurrentTrackId()) {
								lastSongId = mainService.getCurrentTrackId();
								songNameText.setText(mainService.getCurrentTitle());
								artistNameText.setText(mainService.getArtistName());
								albumArt.setImageBitmap(mainService.getAlbumArtBitmap(getApplicationContext()));
								songsAdapter.notifyDataSetChanged();
							}
						} catch (Exception ignored) {}
					}
				});
			}
		};
		// The first tick comes after 100 ms and then every 200 ms, so the bar can lag the service
		// by up to about 200 ms.
		updateTimer.schedule(updateTask, 100, 200);
	}
	
	/**
	 * Restores the scroll position handed back by a multi-select screen. tmp1 is the first visible
	 * position and tmp2 its top offset; -1 in tmp1 means absent. The extras are removed once read,
	 * so a later onResume does not scroll again. The grid or list chosen must match the one
	 * createPage() put in the pager for the same list type.
	 */
	public void handleIntentExtras() {
		try {
			int extra1 = getIntent().getIntExtra("tmp1", -1);
			int extra2 = getIntent().getIntExtra("tmp2", -1);
			boolean hasOffset = getIntent().hasExtra("tmp2");
			// tmp5 carries a saved view state. It is read and removed along with the other extras,
			// but only tmp1 and tmp2 are applied below.
			getIntent().getParcelableExtra("tmp5");
			String intentExtra = getIntent().getStringExtra("intent_extra");
			getIntent().removeExtra("tmp1");
			getIntent().removeExtra("tmp2");
			getIntent().removeExtra("tmp5");
			getIntent().removeExtra("intent_extra");
			// All three extras must be present: a position other than -1, an offset key, and a
			// caller tag. Any other value of intent_extra than the albums tag restores the songs
			// page.
			if (extra1 != -1 && hasOffset && intentExtra != null) {
				if (intentExtra.equals("multiselect_artist_albums")) {
					if (mainService.getArtistAlbumsListType() == 5) {
						albumsGridView.setSelection(extra1);
					} else if (mainService.getArtistAlbumsListType() == 4) {
						albumsSmallGridView.setSelection(extra1);
					} else {
						albumsListView.setSelectionFromTop(extra1, extra2);
					}
				} else if (mainService.getArtistSongsListType() == 4) {
					songsGridView.setSelection(extra1);
				} else {
					songsListView.setSelectionFromTop(extra1, extra2);
				}
			}
		} catch (Exception ignored) {}
	}
	
	/**
	 * Rebuilds everything that depends on the service's artist data: the songs, albums and songIds
	 * fields, all adapters, and the pager. It runs on first connect, after a sort or view-type
	 * change, and from onRepeatChanged(). If the service calls throw, the lists stay empty and the
	 * placeholder adapter is shown.
	 */
	public void refreshData() {
		try {
			// Scroll states are captured before new adapters are set, because setting an adapter
			// resets a list's scroll position.
			songsListState = songsListView.onSaveInstanceState();
			songsGridState = songsGridView.onSaveInstanceState();
			albumsGridState = albumsGridView.onSaveInstanceState();
			albumsListState = albumsListView.onSaveInstanceState();
			albumsSmallGridState = albumsSmallGridView.onSaveInstanceState();
		} catch (Exception ignored) {}
		try {
			songs = new ArrayList<>();
			songs.addAll(mainService.getArtistSongs(artistName));
		} catch (Exception ignored) {}
		try {
			albums = new ArrayList<>();
			albums.addAll(mainService.getArtistAlbums(artistName));
		} catch (Exception ignored) {}
		try {
			// songIds is rebuilt from the new songs so that the queue set by playSong(),
			// songClicked() and shuffleButtonClicked() matches the order shown.
			songIds = new long[songs.size()];
			for (int i = 0; i < songs.size(); i++) {
				songIds[i] = songs.get(i).getId();
			}
		} catch (Exception ignored) {}
		try {
			songsAdapter = new SongListAdapter(ActivityArtistSongs.this, songs, mainService.getArtistSongsListType(), preferencesService.getArtistSongsDisplaySettings(), mainService.isReadEmbeddedAlbumArts(), mainService.isJAudioTagger(), mainService.isReadAlbumArtsFromFilePaths(), mainService.isHighlightPlayingTrackInLists(), mainService.isLoadAlbumArtsInLists(), mainService.isExtraSpacingInListMenu(), false);
			albumsAdapter = new AlbumListAdapter(ActivityArtistSongs.this, albums, mainService.getArtistAlbumsListType(), preferencesService.getArtistAlbumsDisplaySettings(), mainService.isReadEmbeddedAlbumArts(), mainService.isJAudioTagger(), mainService.isReadAlbumArtsFromFilePaths(), mainService.isLoadAlbumArtsInLists(), mainService.isExtraSpacingInListMenu());
			// A single empty-string row. It stands in for any list with no entries so that the
			// page shows the placeholder instead of nothing.
			emptyAdapter = new SearchEmptyListAdapter(ActivityArtistSongs.this, new ArrayList<>(Collections.singleton("")));
			// The same songsAdapter backs both the list and the grid and the same albumsAdapter
			// backs three album views. Only the view createPage() returns is actually on screen.
			songsListView.setAdapter(songs.size() > 0 ? songsAdapter : emptyAdapter);
			songsGridView.setAdapter(songs.size() > 0 ? songsAdapter : emptyAdapter);
			albumsGridView.setAdapter(albums.size() > 0 ? albumsAdapter : emptyAdapter);
			albumsListView.setAdapter(albums.size() > 0 ? albumsAdapter : emptyAdapter);
			albumsSmallGridView.setAdapter(albums.size() > 0 ? albumsAdapter : emptyAdapter);
		} catch (Exception ignored) {}
		try {
			songsListView.onRestoreInstanceState(songsListState);
			songsGridView.onRestoreInstanceState(songsGridState);
			albumsGridView.onRestoreInstanceState(albumsGridState);
			albumsListView.onRestoreInstanceState(albumsListState);
			albumsSmallGridView.onRestoreInstanceState(albumsSmallGridState);
		} catch (Exception ignored) {}
		try {
			headerText.setText(String.format("%s", artistName));
		} catch (Exception ignored) {}
		// A new adapter is built each time so that createPage() runs again and can return a
		// different view when the list type or emptiness changed.
		tabAdapter = new TabPagerAdapter(2, new String[] {ActivityArtistSongs.this.getString(R.string.tracks), ActivityArtistSongs.this.getString(R.string.albums)});
		viewPager.setAdapter(tabAdapter);
		// Listeners are cleared first because refreshData() runs many times; otherwise each run
		// would add another copy of this listener.
		viewPager.clearOnPageChangeListeners();
		viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}
			@Override
			public void onPageSelected(int position) {
				try {
					currentTab = position;
					// The shuffle and play-all buttons act on tracks only, so they are shown on
					// page 0 and hidden on page 1.
					shuffleButton.setVisibility(position == 0 ? View.VISIBLE : View.GONE);
					playAllButton.setVisibility(position == 0 ? View.VISIBLE : View.GONE);
					updateTabColors();
				} catch (Exception ignored) {}
			}
			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
		try {
			// With a limit of 2, both pages stay attached while either is visible, so switching
			// tabs never destroys and re-adds a page.
			viewPager.setOffscreenPageLimit(2);
		} catch (Exception ignored) {}
		try {
			// Jumps back to the page that was open before the rebuild, without animation. Button
			// visibility is set directly as well, because the page-selected callback may not run
			// here.
			viewPager.setCurrentItem(currentTab, false);
			shuffleButton.setVisibility(viewPager.getCurrentItem() == 0 ? View.VISIBLE : View.GONE);
			playAllButton.setVisibility(viewPager.getCurrentItem() == 0 ? View.VISIBLE : View.GONE);
		} catch (Exception ignored) {}
	}
	
	/**
	 * Re-reads the same preferences onCreate applied and reapplies the window colours each time.
	 * The activity is recreated only when at least one value differs from its previous* copy; the
	 * copies are updated first so the recreated instance starts in sync.
	 */
	public void checkSettingsChanged() {
		try {
			theme = preferences.getInt("theme", 0);
			themeColorLight = preferences.getInt("theme_color_light", 0);
			themeColorDark = preferences.getInt("theme_color_dark", 0);
			language = preferences.getString("language", "system");
			appFont = preferences.getInt("app_font", 0);
			textSize = preferences.getInt("app_text_size", defaultTextSize);
			dayStartTime = preferences.getFloat("day_start_time", 8f);
			dayEndTime = preferences.getFloat("day_end_time", 20f);
			amoledEnabled = preferences.getBoolean("use_amoled_in_day_night_mode", false);
			// Runs on every resume, even with no setting changed. It uses the backgroundIndex
			// computed in onCreate, which recreate() will recompute.
			applyWindowTheme(this);
			if (previousTheme != theme || previousThemeColorLight != themeColorLight || previousAppFont != appFont || !previousLanguage.equals(language) ||
			previousThemeColorDark != themeColorDark || previousDayStartTime != dayStartTime || previousTextSize != textSize || previousDayEndTime != dayEndTime ||
			previousAmoledEnabled != amoledEnabled) {
				previousTheme = theme;
				previousThemeColorLight = themeColorLight;
				previousThemeColorDark = themeColorDark;
				previousDayStartTime = dayStartTime;
				previousDayEndTime = dayEndTime;
				previousAmoledEnabled = amoledEnabled;
				previousAppFont = appFont;
				previousLanguage = language;
				previousTextSize = textSize;
				recreate();
			}
		} catch (Exception ignored) {}
	}
	
	/**
	 * loadingDialog is null until the first showLoadingDialog(), so calls from onRepeatChanged()
	 * before any dialog was shown do nothing.
	 */
	public void dismissLoadingDialog() {
		try {
			if (loadingDialog != null) {
				loadingDialog.cancel();
			}
		} catch (Exception ignored) {}
	}
	
	/**
	 * Shows or hides bar parts from service flags. When isShowExtendedBottomBar() is true, isShowSimpleSeekBar()
	 * chooses between the seek bar with its placeholder and the plain divider, so exactly one of
	 * them shows. The floating buttons need isShowExtendedHeaderBar() false.
	 */
	public void updateHeaderVisibility() {
		try {
			findViewById(R.id.extended_header_bar).setVisibility(mainService.isShowExtendedHeaderBar() ? View.VISIBLE : View.GONE);
			findViewById(R.id.header_2_divider).setVisibility(mainService.isShowExtendedHeaderBar() ? View.VISIBLE : View.GONE);
			findViewById(R.id.header_margin_bottom).setVisibility(mainService.isShowExtendedHeaderBar() ? View.GONE : View.VISIBLE);
			findViewById(R.id.extended_bottom_bar).setVisibility(mainService.isShowExtendedBottomBar() ? View.VISIBLE : View.GONE);
			findViewById(R.id.floating_buttons_container).setVisibility(!mainService.isShowExtendedHeaderBar() && mainService.isShowFloatingButtonsInLists() ? View.VISIBLE : View.GONE);
			findViewById(R.id.simple_seek_bar).setVisibility(mainService.isShowExtendedBottomBar() && mainService.isShowSimpleSeekBar() ? View.VISIBLE : View.GONE);
			findViewById(R.id.seek_bar_placeholder).setVisibility(mainService.isShowExtendedBottomBar() && mainService.isShowSimpleSeekBar() ? View.VISIBLE : View.GONE);
			findViewById(R.id.bottom_1_divider).setVisibility(mainService.isShowExtendedBottomBar() && !mainService.isShowSimpleSeekBar() ? View.VISIBLE : View.GONE);
			findViewById(R.id.up_arrow).setVisibility(mainService.isShowBottomBarUpArrow() ? View.VISIBLE : View.GONE);
			findViewById(R.id.prev).setVisibility(mainService.isShowBottomBarPreviousNextButtons() ? View.VISIBLE : View.GONE);
			findViewById(R.id.next).setVisibility(mainService.isShowBottomBarPreviousNextButtons() ? View.VISIBLE : View.GONE);
			findViewById(R.id.bottom).setVisibility(View.VISIBLE);
		} catch (Exception ignored) {}
	}
	
	/**
	 * Serves two fixed pages, tracks at 0 and albums at 1. The pages are the long-lived view
	 * objects created in onCreate, so no new views are ever built here.
	 */
	public class TabPagerAdapter extends PagerAdapter {
		int count;
		String[] titles;
		public TabPagerAdapter(int count, String[] titles) {
			this.count = count;
			this.titles = titles;
		}
		@Override
		public int getCount() {
			return count;
		}
		/**
		 * Picks the view for a page from the service's list type. For example, artist albums list
		 * type 5 with at least one album gives albumsGridView, type 4 gives albumsSmallGridView,
		 * and anything else, or an empty list, gives albumsListView. Empty lists always use a list
		 * view, matching the placeholder adapter.
		 */
		public View createPage(int position) {
			if (position == 0) {
				if (mainService.getArtistSongsListType() == 4 && songs.size() > 0) {
					return songsGridView;
				}
				return songsListView;
			}
			if (position == 1) {
				if (mainService.getArtistAlbumsListType() == 5 && albums.size() > 0) {
					return albumsGridView;
				}
				if (mainService.getArtistAlbumsListType() == 4 && albums.size() > 0) {
					return albumsSmallGridView;
				}
				return albumsListView;
			}
			// Reached only for positions beyond the two pages, which getCount() of 2 never
			// requests.
			return null;
		}
		/**
		 * Pages are identified by the views themselves, because instantiateItem returns the view
		 * as its key.
		 */
		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == (View) object;
		}
		/**
		 * Because the same view objects are reused, a page must be detached here before it can be
		 * added again later. Android refuses to add a view that already has a parent.
		 */
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			((ViewPager) container).removeView((View) object);
		}
		/**
		 * Adds the chosen view at index 0 and returns the view itself as the page key that
		 * isViewFromObject() compares against.
		 */
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			View createdView = createPage(position);
			((ViewPager) container).addView(createdView, 0);
			return createdView;
		}
	}

	/**
	 * On the first resume this begins the binding chain: PreferencesService, then MainService from
	 * its connection. When already bound, only the settings check and the scroll-position extras
	 * run.
	 */
	@Override
	public void onResume() {
		try {
			if (!serviceBound) {
				preferencesServiceIntent = new Intent(this, PreferencesService.class);
				startForegroundService(preferencesServiceIntent);
				preferencesBound = bindService(preferencesServiceIntent, preferencesServiceConnection, Context.BIND_AUTO_CREATE);
			}
		} catch (Exception ignored) {}
		// Runs before the extras are handled. If a setting changed, recreate() is requested here,
		// and the new instance builds its own lists.
		checkSettingsChanged();
		// When not yet bound, the extras are left in the intent; onServiceConnected() or
		// onRepeatChanged() handles them after the lists exist.
		if(serviceBound){
			handleIntentExtras();
		}
		super.onResume();
	}
	
	/**
	 * Colours the status and navigation bars from colour resources and sets the window background
	 * from backgroundDrawables[backgroundIndex].
	 */
	public void applyWindowTheme(Activity activity) {
		try {
			Window window = activity.getWindow();
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			window.setStatusBarColor(activity.getResources().getColor(R.color.topStatusBarColorMax));
			window.setNavigationBarColor(activity.getResources().getColor(R.color.bottomNavColorMax));
			window.setBackgroundDrawableResource(backgroundDrawables[backgroundIndex]);
		} catch (Exception ignored) {}
	}
	
	/**
	 * The selected tab gets the selected text colour and the z_view_bk21 background; the other tab
	 * gets the plain colour and z_view_bk22. Pages other than 0 and 1 leave both tabs unchanged.
	 */
	public void updateTabColors() {
		try {
			TextView textView1 = (TextView) findViewById(R.id.tab_item_1);
			TextView textView2 = (TextView) findViewById(R.id.tab_item_2);
			if (viewPager.getCurrentItem() == 0) {
				textView1.setTextColor(getColor(R.color.tabLayoutSelectedTxtColor));
				textView2.setTextColor(getColor(R.color.tabLayoutTxtColor));
				textView1.setBackgroundResource(R.drawable.z_view_bk21);
				textView2.setBackgroundResource(R.drawable.z_view_bk22);
			} else if (viewPager.getCurrentItem() == 1) {
				textView2.setTextColor(getColor(R.color.tabLayoutSelectedTxtColor));
				textView1.setTextColor(getColor(R.color.tabLayoutTxtColor));
				textView2.setBackgroundResource(R.drawable.z_view_bk21);
				textView1.setBackgroundResource(R.drawable.z_view_bk22);
			}
		} catch (Exception ignored) {}
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	/**
	 * Each service is unbound only when it is bound. The listener is removed first so no callback
	 * reaches a destroyed activity. The timers are cancelled so ticks stop touching the views.
	 */
	@Override
	public void onDestroy() {
		try {
			if (serviceBound) {
				// Releases the preview player in case a preview dialog was still open when the
				// screen went away.
				mainService.releasePreloadPlayer();
				mainService.removeListener(this);
				unbindService(mainServiceConnection);
				serviceBound = false;
			}
			if (preferencesBound) {
				unbindService(preferencesServiceConnection);
				preferencesBound = false;
			}
		} catch (Exception ignored) {}
		try {
			updateTimer.cancel();
		} catch (Exception ignored) {}
		// Safe to call even if no preview was ever opened: the null previewTimer throws inside
		// cancelPreviewTimer() and is caught there.
		cancelPreviewTimer();
		try {
			sleepTimerText = null;
			sleepTimer.cancel();
		} catch (Exception ignored) {}
		super.onDestroy();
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
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}
	
	/**
	 * Any call of this callback closes the screen, whatever the value passed.
	 */
	@Override
	public void onShuffleChanged(boolean shuffle) {
		finish();
	}
	
	@Override
	public void onSortChanged(String key) {
	}
	
	/**
	 * Used as the "library ready" signal: the lists are rebuilt, any pending scroll-position
	 * extras are applied, and the loading dialog shown by the connection or refreshButtonClicked()
	 * is closed.
	 */
	@Override
	public void onRepeatChanged(boolean loop) {
		refreshData();
		handleIntentExtras();
		dismissLoadingDialog();
	}
	
	/**
	 * Re-reads the service's bar visibility flags so that changes made elsewhere show up here
	 * without recreating the activity.
	 */
	@Override
	public void onLoopChanged(boolean loop) {
		updateHeaderVisibility();
	}
	
	public void onSwipeDown() {
	}
	
	/**
	 * An upward swipe on the bottom bar opens the player, the same as a tap.
	 */
	public void onSwipeUp() {
		try {
			bottomClicked(null);
		} catch (Exception ignored) {}
	}
	
	public void onSwipeLeft() {
	}
	
	public void onSwipeRight() {
	}
	
	/**
	 * Compares against the id cached by the update timer, not the service, so the answer can be up
	 * to one tick behind.
	 */
	public boolean isCurrentSong(long songId) {
		return songId == lastSongId;
	}
	
	/**
	 * Selecting the current track only resumes it, and only when isPlaybackActive() is false. Any
	 * other track starts now. In both cases the queue becomes this artist's songIds.
	 */
	public void playSong(long songId) {
		try {
			if (mainService.getCurrentTrackId() == songId) {
				if(!mainService.isPlaybackActive()) {
					mainService.resumePlayback();
				}
			} else {
				mainService.playTrackNow(songId);
			}
			mainService.setPlaylistSource(songIds, artistName, getString(R.string.artist), false, false);
		} catch (Exception ignored) {}
	}
	
	/**
	 * Inserts the track after the current one without changing the queue source, unlike
	 * playSong().
	 */
	public void playSongNext(long songId) {
		try {
			mainService.addToQueueNext(songId);
		} catch (Exception ignored) {}
	}
	
	/**
	 * Appends the track to the end of the current queue; the queue source is not replaced.
	 */
	public void enqueueSong(long songId) {
		try {
			mainService.enqueueLast(songId);
		} catch (Exception ignored) {}
	}
	
	/**
	 * REORDER_TO_FRONT brings an existing player activity forward instead of stacking a second
	 * one.
	 */
	public void openPlayerActivity() {
		try {
			Intent intent = new Intent(getApplicationContext(), ActivityPlayer.class);
			try {intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);} catch (Exception ignored) {}
			startActivity(intent);
		} catch (Exception ignored) {}
	}
	
	public void openAlbumListSettings() {
		try {
			Intent intent = new Intent(getApplicationContext(), ActivitySettingsListsArtistAlbums.class);
			try {intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);} catch (Exception ignored) {}
			startActivity(intent);
		} catch (Exception ignored) {}
	}
	
	public void openSongListSettings() {
		try {
			Intent intent = new Intent(getApplicationContext(), ActivitySettingsListsArtistSongs.class);
			try {intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);} catch (Exception ignored) {}
			startActivity(intent);
		} catch (Exception ignored) {}
	}
	
	/**
	 * Only stores the type in the service; the caller must run refreshData() afterwards so that
	 * createPage() returns the matching view.
	 */
	public void setSongListType(int it) {
		try {
			mainService.setArtistSongsListType(it);
		} catch (Exception ignored) {}
	}
	
	public void setAlbumListType(int it) {
		try {
			mainService.setArtistAlbumsListType(it);
		} catch (Exception ignored) {}
	}
	
	/**
	 * The radio buttons sit at even child indexes, so list type n checks child 2(n - 1); for
	 * example, type 3 checks child 4. A type outside 1 to 4 leaves nothing checked. Pressing OK
	 * with nothing checked changes no type but still rebuilds the lists.
	 */
	public void showSongViewChooser() {
		try {
			LinearLayout view = (LinearLayout) LayoutInflater.from(ActivityArtistSongs.this).inflate(R.layout.chooser_songs_list_type, null);
			RadioGroup radioGroup = view.findViewById(R.id.chooser);
			int listType = mainService.getArtistSongsListType();
			if (listType == 1) {
				((RadioButton) radioGroup.getChildAt(0)).setChecked(true);
			} else if (listType == 2) {
				((RadioButton) radioGroup.getChildAt(2)).setChecked(true);
			} else if (listType == 3) {
				((RadioButton) radioGroup.getChildAt(4)).setChecked(true);
			} else if (listType == 4) {
				((RadioButton) radioGroup.getChildAt(6)).setChecked(true);
			}
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setView(view);
			builder.setCancelable(false);
			builder.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					// The checked button's id, not its index, decides the new type. The dialog is
					// not cancelable, so OK is the only way out and always ends in refreshData().
					int selectedId = radioGroup.getCheckedRadioButtonId();
					if (selectedId == R.id.list_type_1) {
						setSongListType(1);
					} else if (selectedId == R.id.list_type_2) {
						setSongListType(2);
					} else if (selectedId == R.id.list_type_3) {
						setSongListType(3);
					} else if (selectedId == R.id.list_type_4) {
						setSongListType(4);
					}
					dialog.cancel();
					refreshData();
				}
			});
			builder.show();
		} catch (Exception ignored) {}
	}
	
	/**
	 * Same mapping as the songs chooser, extended to five types: type 5 checks child 8. The stored
	 * type then decides in createPage() between the large grid (5), the small grid (4) and the
	 * list.
	 */
	public void showAlbumViewChooser() {
		try {
			LinearLayout view = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.chooser_albums_list_type, null);
			RadioGroup radioGroup = view.findViewById(R.id.chooser);
			int listType = mainService.getArtistAlbumsListType();
			if (listType == 1) {
				((RadioButton) radioGroup.getChildAt(0)).setChecked(true);
			} else if (listType == 2) {
				((RadioButton) radioGroup.getChildAt(2)).setChecked(true);
			} else if (listType == 3) {
				((RadioButton) radioGroup.getChildAt(4)).setChecked(true);
			} else if (listType == 4) {
				((RadioButton) radioGroup.getChildAt(6)).setChecked(true);
			} else if (listType == 5) {
				((RadioButton) radioGroup.getChildAt(8)).setChecked(true);
			}
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setView(view);
			builder.setCancelable(false);
			builder.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					int selectedId = radioGroup.getCheckedRadioButtonId();
					if (selectedId == R.id.list_type_1) {
						setAlbumListType(1);
					} else if (selectedId == R.id.list_type_2) {
						setAlbumListType(2);
					} else if (selectedId == R.id.list_type_3) {
						setAlbumListType(3);
					} else if (selectedId == R.id.list_type_4) {
						setAlbumListType(4);
					} else if (selectedId == R.id.list_type_5) {
						setAlbumListType(5);
					}
					dialog.cancel();
					refreshData();
				}
			});
			builder.show();
		} catch (Exception ignored) {}
	}
	
	/**
	 * Records where the visible songs view is scrolled and passes it, with the pressed track's id,
	 * to the multi-select screen. When that position comes back as tmp1 and tmp2,
	 * handleIntentExtras() uses it to restore the scroll.
	 */
	public void openMultiSelectSongs(long songId) {
		try {
			int listPosition, listPositionOffset;
			Parcelable listInstanceState;
			if (mainService.getArtistSongsListType() == 4) {
				listPosition = songsGridView.getFirstVisiblePosition();
				// The top of the first visible child is the offset within that row. With no
				// children, getChildAt(0) is null, the call throws, and nothing opens.
				listPositionOffset = songsGridView.getChildAt(0).getTop();
				listInstanceState = songsGridView.onSaveInstanceState();
			} else {
				listPosition = songsListView.getFirstVisiblePosition();
				listPositionOffset = songsListView.getChildAt(0).getTop();
				listInstanceState = songsListView.onSaveInstanceState();
			}
			Intent intent = new Intent(getApplicationContext(), ActivityMultiSelectArtistSongs.class);
			try {
				intent.putExtra("tmp1", listPosition);
				intent.putExtra("tmp2", listPositionOffset);
				intent.putExtra("tmp5", listInstanceState);
				intent.putExtra("tmp3", songId);
				intent.putExtra("intent_extra", "artist_songs");
				intent.putExtra("artist_name", artistName);
			} catch (Exception ignored) {}
			startActivity(intent);
		} catch (Exception ignored) {}
	}
	
	/**
	 * Same as openMultiSelectAlbums' songs counterpart, but chooses among three album views by
	 * list type (5 large grid, 4 small grid, else list) and passes the album name and its artist
	 * as tmp3 and tmp4.
	 */
	public void openMultiSelectAlbums(String albumName, String artistName) {
		try {
			int listPosition, listPositionOffset;
			Parcelable listInstanceState;
			if (mainService.getArtistAlbumsListType() == 5) {
				listPosition = albumsGridView.getFirstVisiblePosition();
				listPositionOffset = albumsGridView.getChildAt(0).getTop();
				listInstanceState = albumsGridView.onSaveInstanceState();
			} else if (mainService.getArtistAlbumsListType() == 4) {
				listPosition = albumsSmallGridView.getFirstVisiblePosition();
				listPositionOffset = albumsSmallGridView.getChildAt(0).getTop();
				listInstanceState = albumsSmallGridView.onSaveInstanceState();
			} else {
				listPosition = albumsListView.getFirstVisiblePosition();
				listPositionOffset = albumsListView.getChildAt(0).getTop();
				listInstanceState = albumsListView.onSaveInstanceState();
			}
			Intent intent = new Intent(getApplicationContext(), ActivityMultiSelectArtistAlbums.class);
			try {
				intent.putExtra("tmp1", listPosition);
				intent.putExtra("tmp2", listPositionOffset);
				intent.putExtra("tmp5", listInstanceState);
				intent.putExtra("tmp3", albumName);
				intent.putExtra("tmp4", artistName);
				intent.putExtra("intent_extra", "artist_songs");
				// The parameter artistName is the album's artist. This line sends the page's own
				// artist from the field, so the multi-select screen is told which artist page it
				// came from.
				intent.putExtra("artist_name", ActivityArtistSongs.this.artistName);
			} catch (Exception ignored) {}
			startActivity(intent);
		} catch (Exception ignored) {}
	}
	
	/**
	 * Plays the whole artist from the first entry that getArtistSongs() returns and makes that
	 * list the queue source. The empty check uses the songs field; if songs is null, the catch
	 * returns without playing.
	 */
	public void playArtistSongs() {
		try {
			if (songs.size() == 0) {
				mainService.showToast(getApplicationContext(), getString(R.string.empty_list), Toast.LENGTH_SHORT);
				return;
			}
		} catch (Exception ignored) {
			return;
		}
		try {
			String name = ActivityArtistSongs.this.artistName;
			// Play states 1 and 4 are reset to 0 before starting. State 3 is reset only when
			// isCancelShuffleOnPlayAll() is true.
			if (mainService.getRepeatMode() == 1 || mainService.getRepeatMode() == 4) {
				mainService.setRepeatMode(0);
			}
			if (mainService.isCancelShuffleOnPlayAll() && mainService.getRepeatMode() == 3) {
				mainService.setRepeatMode(0);
			}
			// The service is queried again for the artist's songs, so the first track and the
			// queue come from getArtistSongs(), not from the songs field.
			mainService.playTrackNow(((Song) mainService.getArtistSongs(name).get(0)).getId());
			mainService.setPlaylistSource(mainService.toIdArray(mainService.getArtistSongs(name)), name, getString(R.string.artist), false, false);
			mainService.showToast(getApplicationContext(), getString(R.string.playing_this_list), Toast.LENGTH_SHORT);
		} catch (Exception ignored) {}
	}
	
	/**
	 * Starts a random track from this list. setRepeatMode(3) runs after the queue is set, so it
	 * applies to that queue.
	 */
	public void shuffleButtonClicked(View v) {
		try {
			if (songs.size() == 0) {
				mainService.showToast(getApplicationContext(), getString(R.string.empty_list), Toast.LENGTH_SHORT);
				return;
			}
		} catch (Exception ignored) {
			return;
		}
		try {
			// nextInt(size) returns 0 to size - 1; for example, with 5 songs the index is 0 to 4,
			// so any track, including the current one, can be chosen.
			Random random = new Random();
			long song = songs.get(random.nextInt(songs.size())).getId();
			if (mainService.getCurrentTrackId() == song) {
				if(!mainService.isPlaybackActive()) {
					mainService.resumePlayback();
				}
			} else {
				mainService.playTrackNow(song);
			}
			mainService.setPlaylistSource(songIds, artistName, getString(R.string.artist), false, false);
			mainService.setRepeatMode(3);
			mainService.showToast(getApplicationContext(), getString(R.string.shuffling_this_list), Toast.LENGTH_SHORT);
		} catch (Exception ignored) {}
	}
	
	/**
	 * Adds the given ids to the playlist with that name; playlists are looked up by name, not by
	 * index.
	 */
	public void addSongsToPlaylist(ArrayList<Long> songIds, String playlistName) {
		try {
			mainService.addSongsToPlaylist(playlistName, songIds);
		} catch (Exception ignored) {}
	}
	
	/**
	 * Builds one row per sorted playlist plus a "new playlist" button. Each row stores the
	 * playlist name in its tag and adds songIds to that playlist when pressed. The new button
	 * opens a name dialog with the same ids and closes this menu.
	 */
	public void showPlaylistMenu(ArrayList<Long> songIds, View v) {
		try {
			LayoutInflater inflater = LayoutInflater.from(this);
			LinearLayout lay = (LinearLayout) inflater.inflate(R.layout.layout_dialog_menu_playlists_list, null);
			LinearLayout newListButton = lay.findViewById(R.id.new_playlist);
			LinearLayout itemsContainer = lay.findViewById(R.id.items_container);
			newListButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showNewPlaylistDialog(songIds);
					playlistDialog.cancel();
				}
			});
			for (int i = 0; i < mainService.getSortedPlaylists().size(); i++) {
				TextView itemText = (TextView) inflater.inflate(R.layout.layout_playlist_item_text, lay, false);
				LinearLayout divider = (LinearLayout) inflater.inflate(R.layout.layout_playlist_item_divider, lay, false);
				itemText.setText(((Playlist2) mainService.getSortedPlaylists().get(i)).getName());
				// The name is kept as the tag, so the click handler reads the playlist name
				// straight from the view that was pressed.
				itemText.setTag(((Playlist2) mainService.getSortedPlaylists().get(i)).getName());
				itemText.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						addSongsToPlaylist(songIds, (String) v.getTag());
						playlistDialog.cancel();
					}
				});
				itemsContainer.addView(itemText);
				itemsContainer.addView(divider);
			}
			AlertDialog.Builder menuDialogBuilder = new AlertDialog.Builder(this);
			menuDialogBuilder.setView(lay);
			playlistDialog = menuDialogBuilder.show();
		} catch (Exception ignored) {}
	}
	
	/**
	 * Goes through the system delete confirmation; the service drops the tracks only when
	 * onActivityResult() reports success.
	 */
	public void deleteSongs(ArrayList<Long> songsToDelete) {
		try {
			requestDeleteSongs(songsToDelete);
		} catch (Exception ignored) {}
	}
	
	public void changeAlbumCover(String albumName, String artistName) {
		try {
			ArrayList<Long> ids = new ArrayList<>();
			// Only albums with at least one track open the cover editor; the ids are handed over
			// through setTracksToEdit.
			ids.addAll(mainService.songsToIds(mainService.findTracks(albumName, artistName)));
			if (ids.size() > 0) {
				mainService.setTracksToEdit(ids);
				Intent intent = new Intent(ActivityArtistSongs.this, ActivityEditTags3.class);
				intent.putExtra("edit_tags_command", "change_cover");
				try {intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);} catch (Exception ignored) {}
				startActivity(intent);
			} else {
				mainService.showToast(getApplicationContext(), getResources().getString(R.string.empty_list), Toast.LENGTH_SHORT);
			}
		} catch (Exception ignored) {}
	}
	
	public void renameAlbum(String albumName, String artistName) {
		try {
			ArrayList<Long> ids = new ArrayList<>();
			ids.addAll(mainService.songsToIds(mainService.findTracks(albumName, artistName)));
			if (ids.size() > 0) {
				// The tag editor receives the ids through setTracksToEdit and the old album name
				// as its starting text.
				mainService.setTracksToEdit(ids);
				Intent intent = new Intent(ActivityArtistSongs.this, ActivityEditTags2.class);
				intent.putExtra("edit_tags_command", "rename_album");
				intent.putExtra("old_text", albumName);
				try {intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);} catch (Exception ignored) {}
				startActivity(intent);
			} else {
				mainService.showToast(getApplicationContext(), getResources().getString(R.string.empty_list), Toast.LENGTH_SHORT);
			}
		} catch (Exception ignored) {}
	}
	
	public void openPlaylistChooserWholeList(View v) {
		try {
			if (songs.size() == 0) {
				mainService.showToast(getApplicationContext(), getString(R.string.empty_list), Toast.LENGTH_SHORT);
				return;
			}
		} catch (Exception ignored) {
			return;
		}
		try {
			PopupMenu popup = new PopupMenu(ActivityArtistSongs.this, v);
			getMenuInflater().inflate(R.menu.menu_add_to_playlist, popup.getMenu());
			try {
				// Each playlist is added with its list index as the item id. Ids from 0 up are
				// then mapped back to getSortedPlaylists() by addWholeListToPlaylist(). Only
				// R.id.make_playlist is treated otherwise.
				for (int i = 0; i < mainService.getSortedPlaylists().size(); i++) {
					popup.getMenu().add(1, i, i + 1, ((Playlist2) mainService.getSortedPlaylists().get(i)).getName());
				}
			} catch (Exception ignored) {}
			popup.show();
			popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
				public boolean onMenuItemClick(MenuItem item) {
					try {
						if (item.getItemId() == R.id.make_playlist) {
							createPlaylistAndAddWholeList(null);
						} else {
							addWholeListToPlaylist(item.getItemId());
						}
					} catch (Exception ignored) {
					}
					return true;
				}
			});
		} catch (Exception ignored) {}
	}
	
	/**
	 * The ids are collected from songs when the dialog opens, so later list changes do not alter
	 * what is added. The whole list goes into a new playlist named by the user.
	 */
	public void createPlaylistAndAddWholeList(View v) {
		try {
			ArrayList<Long> songIds = new ArrayList<>();
			for (int i = 0; i < songs.size(); i++) {
				songIds.add(songs.get(i).getId());
			}
			LinearLayout view = (LinearLayout) LayoutInflater.from(ActivityArtistSongs.this).inflate(R.layout.layout_dialog_create_playlist, null);
			EditText editText = view.findViewById(R.id.edit_text);
			AlertDialog.Builder builder = new AlertDialog.Builder(ActivityArtistSongs.this);
			builder.setView(view);
			builder.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					// The name is trimmed first, so an all-space name counts as empty and only
					// shows the empty-name toast; no playlist is created in that case.
					String newName = editText.getText().toString().trim();
					if (!newName.isEmpty()) {
						mainService.createPlaylistWithSongs(songIds, newName);
					} else {
						try {
							mainService.showToast(getApplicationContext(), getString(R.string.empty_name), Toast.LENGTH_SHORT);
						} catch (Exception ignored) {}
					}
					dialog.cancel();
				}
			});
			builder.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					dialog.cancel();
				}
			});
			builder.show();
		} catch (Exception ignored) {}
	}
	
	/**
	 * Same dialog as createPlaylistAndAddWholeList(), but adds the ids the caller passes, which
	 * come from an album menu.
	 */
	public void showNewPlaylistDialog(ArrayList<Long> songIds) {
		try {
			LinearLayout view = (LinearLayout) LayoutInflater.from(ActivityArtistSongs.this).inflate(R.layout.layout_dialog_create_playlist, null);
			EditText editText = view.findViewById(R.id.edit_text);
			AlertDialog.Builder builder = new AlertDialog.Builder(ActivityArtistSongs.this);
			builder.setView(view);
			builder.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					String newName = editText.getText().toString().trim();
					if (!newName.isEmpty()) {
						mainService.createPlaylistWithSongs(songIds, newName);
					} else {
						try {
							mainService.showToast(getApplicationContext(), getString(R.string.empty_name), Toast.LENGTH_SHORT);
						} catch (Exception ignored) {}
					}
					dialog.cancel();
				}
			});
			builder.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					dialog.cancel();
				}
			});
			builder.show();
		} catch (Exception ignored) {}
	}
	
	/**
	 * index is a position in getSortedPlaylists() as shown in the popup. Out of range throws and is
	 * caught.
	 */
	public void addWholeListToPlaylist(int index) {
		try {
			ArrayList<Long> songIds = new ArrayList<>();
			for (int i = 0; i < songs.size(); i++) {
				songIds.add(songs.get(i).getId());
			}
			mainService.addSongsToPlaylist(((Playlist2) mainService.getSortedPlaylists().get(index)).getName(), songIds);
		} catch (Exception ignored) {}
	}
	
	/**
	 * Fills a details dialog from the service's Song and from the file itself. Nothing is shown if
	 * the id is not found. Tag fields come from the Song; size comes from the file length;
	 * bitrate, sample rate and channels come from the file's first track format.
	 */
	public void showSongDetails(long songId) {
		try {
			Song track = mainService.findSongById(songId);
			if (track == null) {
				return;
			}
			LinearLayout view = (LinearLayout) LayoutInflater.from(ActivityArtistSongs.this).inflate(R.layout.layout_dialog_details, null);
			TextView nameTextView = view.findViewById(R.id.name);
			TextView albumTextView = view.findViewById(R.id.album);
			TextView artistTextView = view.findViewById(R.id.artist);
			TextView composerTextView = view.findViewById(R.id.composer);
			TextView albumArtistTextView = view.findViewById(R.id.album_artist);
			TextView genreTextView = view.findViewById(R.id.genre);
			TextView yearTextView = view.findViewById(R.id.year);
			TextView trackNumberTextView = view.findViewById(R.id.track_number);
			TextView durationTextView = view.findViewById(R.id.dur);
			TextView filePathTextView = view.findViewById(R.id.file_path);
			TextView fileSizeTextView = view.findViewById(R.id.size);
			TextView bitrateTextView = view.findViewById(R.id.bitrate);
			TextView sampleRateTextView = view.findViewById(R.id.sample_rate);
			TextView channelCountTextView = view.findViewById(R.id.channels_count);
			nameTextView.setText(track.getTitle());
			albumTextView.setText(track.getAlbum());
			artistTextView.setText(track.getArtistNames());
			composerTextView.setText(track.getComposer());
			albumArtistTextView.setText(track.getAlbumArtist());
			genreTextView.setText(track.getGenre());
			// A year or track number of 0 shows the unknown string rather than 0. A duration of 0
			// does the same instead of a formatted time.
			yearTextView.setText(String.format(Locale.getDefault(), "%s", (track.getYear() != 0 ? Integer.toString(track.getYear()) : ActivityArtistSongs.this.getString(R.string.unknown))));
			trackNumberTextView.setText(String.format(Locale.getDefault(), "%s", (track.getTrackNumber() != 0 ? Integer.toString(track.getTrackNumber()) : ActivityArtistSongs.this.getString(R.string.unknown))));
			durationTextView.setText(String.format(Locale.getDefault(), "%s", (track.getDuration() != 0 ? track.getDurationText() : ActivityArtistSongs.this.getString(R.string.unknown))));
			filePathTextView.setText(track.getFilePath());
			// Bytes divided by 1048576 give megabytes. For example, 5242880 bytes gives 5.0. A
			// missing file has length 0 and shows 0.
			float sizeInMegabytes = (float) new File(track.getFilePath()).length() / (1024 * 1024);
			fileSizeTextView.setText(String.format(Locale.getDefault(), getString(R.string.this_many_megabytes), sizeInMegabytes));
			// If any of the three format keys is missing or the file cannot be opened, all three
			// fields show unknown, because their texts are set only after all three reads succeed.
			MediaExtractor extractor = new MediaExtractor();
			try {
				extractor.setDataSource(track.getFilePath());
				MediaFormat format = extractor.getTrackFormat(0);
				int bitrate = format.getInteger(MediaFormat.KEY_BIT_RATE);
				int sampleRate = format.getInteger(MediaFormat.KEY_SAMPLE_RATE);
				int channelCount = format.getInteger(MediaFormat.KEY_CHANNEL_COUNT);
				// Bits per second divided by 1000, in integer division; for example, 320000 shows
				// as 320, and 127999 shows as 127.
				bitrateTextView.setText(String.format(Locale.getDefault(), getString(R.string.this_many_kbps), bitrate / 1000));
				sampleRateTextView.setText(String.format(Locale.getDefault(), getString(R.string.this_many_hertz), sampleRate));
				channelCountTextView.setText(String.format(Locale.getDefault(), "%d", channelCount));
			} catch (Exception ignored) {
				bitrateTextView.setText(getString(R.string.unknown));
				sampleRateTextView.setText(getString(R.string.unknown));
				channelCountTextView.setText(getString(R.string.unknown));
			} finally {
				// Released in finally so the extractor's native resources are freed on both the
				// success and the failure path.
				extractor.release();
			}
			AlertDialog.Builder builder = new AlertDialog.Builder(ActivityArtistSongs.this);
			builder.setView(view);
			builder.show();
		} catch (Exception ignored) {}
	}
	
	/**
	 * Adds one id to the playlist with that name.
	 */
	public void addSongToPlaylist(long songId, String playlistName) {
		try {
			mainService.addToPlaylist(playlistName, songId);
		} catch (Exception ignored) {}
	}
	
	/**
	 * The track id is taken once from the row's SongViewHolder and captured by every item handler.
	 * Each handler acts on that id, then closes songMenuDialog.
	 */
	public void openSongMenu(View songView) {
		try {
			long songId = ((SongViewHolder) songView.getTag()).songId;
			LinearLayout view = (LinearLayout) LayoutInflater.from(ActivityArtistSongs.this).inflate(R.layout.layout_dialog_menu_song, null);
			LinearLayout playItem = view.findViewById(R.id.play);
			LinearLayout previewItem = view.findViewById(R.id.preview);
			LinearLayout playNextItem = view.findViewById(R.id.enqueue_next);
			LinearLayout addToQueueItem = view.findViewById(R.id.enqueue_last);
			LinearLayout addToPlaylistItem = view.findViewById(R.id.add_to_playlist);
			LinearLayout detailsItem = view.findViewById(R.id.details);
			LinearLayout tagsItem = view.findViewById(R.id.tags);
			LinearLayout albumArtItem = view.findViewById(R.id.album_art);
			LinearLayout shareItem = view.findViewById(R.id.share);
			LinearLayout deleteItem = view.findViewById(R.id.delete);
			LinearLayout goToArtistItem = view.findViewById(R.id.go_to_artist);
			LinearLayout goToAlbumItem = view.findViewById(R.id.go_to_album);
			LinearLayout goToFolderItem = view.findViewById(R.id.go_to_folder);
			LinearLayout goToYearItem = view.findViewById(R.id.go_to_year);
			LinearLayout goToAlbumArtistItem = view.findViewById(R.id.go_to_album_artist);
			LinearLayout goToComposerItem = view.findViewById(R.id.go_to_composer);
			LinearLayout goToGenreItem = view.findViewById(R.id.go_to_genre);
			playItem.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					playSong(songId);
					songMenuDialog.cancel();
				}
			});
			previewItem.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showSongPreview(songId);
					songMenuDialog.cancel();
				}
			});
			playNextItem.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					playSongNext(songId);
					songMenuDialog.cancel();
				}
			});
			addToQueueItem.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					enqueueSong(songId);
					songMenuDialog.cancel();
				}
			});
			addToPlaylistItem.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showSongPlaylistMenu(songId, songView);
					songMenuDialog.cancel();
				}
			});
			detailsItem.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showSongDetails(songId);
					songMenuDialog.cancel();
				}
			});
			tagsItem.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					openTagEditor(songId);
					songMenuDialog.cancel();
				}
			});
			albumArtItem.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					changeSongCover(songId);
					songMenuDialog.cancel();
				}
			});
			shareItem.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					shareSong(songId);
					songMenuDialog.cancel();
				}
			});
			deleteItem.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					deleteSong(songId);
					songMenuDialog.cancel();
				}
			});
			goToArtistItem.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showArtistTabOpenFromSong(songId);
					songMenuDialog.cancel();
				}
			});
			goToAlbumItem.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					openAlbumFromSong(songId);
					songMenuDialog.cancel();
				}
			});
			goToFolderItem.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					openFolderFromSong(songId);
					songMenuDialog.cancel();
				}
			});
			goToYearItem.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					openYearForSong(songId);
					songMenuDialog.cancel();
				}
			});
			goToAlbumArtistItem.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					openAlbumArtistSongsFromSong(songId);
					songMenuDialog.cancel();
				}
			});
			goToComposerItem.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					openComposerFromSong(songId);
					songMenuDialog.cancel();
				}
			});
			goToGenreItem.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					openGenreFromSong(songId);
					songMenuDialog.cancel();
				}
			});
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setView(view);
			songMenuDialog = builder.show();
		} catch (Exception ignored) {}
	}
	
	/**
	 * Shares the track as a MediaStore audio content URI built from its id, so the receiving app
	 * reads it through the content provider rather than by file path.
	 */
	public void shareSong(long songId) {
		try {
			Uri uri = ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, songId);
			Intent sendIntent = new Intent(Intent.ACTION_SEND);
			sendIntent.setType("audio/*");
			sendIntent.putExtra(Intent.EXTRA_STREAM, uri);
			startActivity(Intent.createChooser(sendIntent, getResources().getString(R.string.share_track)));
		} catch (Exception ignored) {}
	}
	
	/**
	 * One content URI per id, sent together with ACTION_SEND_MULTIPLE. An empty list still opens
	 * the chooser, with no streams attached.
	 */
	public void shareSongs(ArrayList<Long> songIds) {
		try {
			ArrayList<Uri> uris = new ArrayList<>();
			for (int i = 0; i < songIds.size(); i++) {
				uris.add(ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, songIds.get(i)));
			}
			Intent sendIntent = new Intent(Intent.ACTION_SEND_MULTIPLE);
			sendIntent.setType("audio/*");
			sendIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
			startActivity(Intent.createChooser(sendIntent, getResources().getString(R.string.share)));
		} catch (Exception ignored) {}
	}
	
	/**
	 * The single id is handed over through setTracksToEdit() before the cover editor starts, since
	 * only the command string travels in the intent.
	 */
	public void changeSongCover(long songId) {
		try {
			ArrayList<Long> ids = new ArrayList<>();
			ids.add(songId);
			if (ids.size() > 0) {
				mainService.setTracksToEdit(ids);
				Intent intent = new Intent(ActivityArtistSongs.this, ActivityEditTags3.class);
				intent.putExtra("edit_tags_command", "change_cover");
				try {intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);} catch (Exception ignored) {}
				startActivity(intent);
			} else {
				mainService.showToast(getApplicationContext(), getResources().getString(R.string.empty_list), Toast.LENGTH_SHORT);
			}
		} catch (Exception ignored) {}
	}
	
	/**
	 * Same menu layout as showPlaylistMenu(), but for one track. The new playlist button goes
	 * through createPlaylistWithSong() instead of showNewPlaylistDialog().
	 */
	public void showSongPlaylistMenu(long songId, View v) {
		try {
			LayoutInflater inflater = LayoutInflater.from(this);
			LinearLayout lay = (LinearLayout) inflater.inflate(R.layout.layout_dialog_menu_playlists_list, null);
			LinearLayout newListButton = lay.findViewById(R.id.new_playlist);
			LinearLayout itemsContainer = lay.findViewById(R.id.items_container);
			newListButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					createPlaylistWithSong(songId);
					playlistDialog.cancel();
				}
			});
			for (int i = 0; i < mainService.getSortedPlaylists().size(); i++) {
				TextView itemText = (TextView) inflater.inflate(R.layout.layout_playlist_item_text, lay, false);
				LinearLayout divider = (LinearLayout) inflater.inflate(R.layout.layout_playlist_item_divider, lay, false);
				itemText.setText(((Playlist2) mainService.getSortedPlaylists().get(i)).getName());
				itemText.setTag(((Playlist2) mainService.getSortedPlaylists().get(i)).getName());
				itemText.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						addSongToPlaylist(songId, (String) v.getTag());
						playlistDialog.cancel();
					}
				});
				itemsContainer.addView(itemText);
				itemsContainer.addView(divider);
			}
			AlertDialog.Builder menuDialogBuilder = new AlertDialog.Builder(this);
			menuDialogBuilder.setView(lay);
			playlistDialog = menuDialogBuilder.show();
		} catch (Exception ignored) {}
	}
	
	/**
	 * Wraps the single id in a list so that createPlaylistWithSongs() can be used, with the same
	 * empty-name rule as the other name dialogs.
	 */
	public void createPlaylistWithSong(long songId) {
		try {
			ArrayList<Long> songIds = new ArrayList<>();
			songIds.add(songId);
			LinearLayout view = (LinearLayout) LayoutInflater.from(ActivityArtistSongs.this).inflate(R.layout.layout_dialog_create_playlist, null);
			EditText editText = view.findViewById(R.id.edit_text);
			AlertDialog.Builder builder = new AlertDialog.Builder(ActivityArtistSongs.this);
			builder.setView(view);
			builder.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					String newName = editText.getText().toString().trim();
					if (!newName.isEmpty()) {
						mainService.createPlaylistWithSongs(songIds, newName);
					} else {
						try {
							mainService.showToast(getApplicationContext(), getString(R.string.empty_name), Toast.LENGTH_SHORT);
						} catch (Exception ignored) {}
					}
					dialog.cancel();
				}
			});
			builder.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					dialog.cancel();
				}
			});
			builder.show();
		} catch (Exception ignored) {}
	}
	
	/**
	 * Dialog version of the main menu. Each item runs its action and then cancels mainMenuDialog.
	 * Unlike menuButtonPopupClicked(), it has no sleep timer entry.
	 */
	public void menuButtonClicked(View v) {
		try {
			LinearLayout view = (LinearLayout) LayoutInflater.from(ActivityArtistSongs.this).inflate(R.layout.layout_dialog_menu_main, null);
			LinearLayout sortButton = view.findViewById(R.id.sort);
			LinearLayout viewAsButton = view.findViewById(R.id.view_as);
			LinearLayout listOptionsButton = view.findViewById(R.id.list_options);
			LinearLayout refreshButton = view.findViewById(R.id.refresh);
			LinearLayout equalizerButton = view.findViewById(R.id.equalizer);
			LinearLayout searchButton = view.findViewById(R.id.search);
			LinearLayout queueButton = view.findViewById(R.id.queue);
			LinearLayout settingsButton = view.findViewById(R.id.settings);
			LinearLayout quitButton = view.findViewById(R.id.quit);
			sortButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					sortButtonClicked(null);
					mainMenuDialog.cancel();
				}
			});
			viewAsButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					viewAsButtonClicked(null);
					mainMenuDialog.cancel();
				}
			});
			listOptionsButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					listOptionsButtonClicked(null);
					mainMenuDialog.cancel();
				}
			});
			refreshButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					refreshButtonClicked(null);
					mainMenuDialog.cancel();
				}
			});
			equalizerButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					eqButtonClicked(null);
					mainMenuDialog.cancel();
				}
			});
			searchButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					searchButtonClicked(null);
					mainMenuDialog.cancel();
				}
			});
			queueButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					queueButtonClicked(null);
					mainMenuDialog.cancel();
				}
			});
			settingsButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					settingsButtonClicked(null);
					mainMenuDialog.cancel();
				}
			});
			quitButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					exitButtonClicked(null);
					mainMenuDialog.cancel();
				}
			});
			AlertDialog.Builder builder = new AlertDialog.Builder(ActivityArtistSongs.this);
			builder.setView(view);
			mainMenuDialog = builder.show();
		} catch (Exception ignored) {}
	}
	
	/**
	 * Not cancelable, so it stays until dismissLoadingDialog() runs. That happens only from
	 * onRepeatChanged(), which rebuilds the lists at the same time.
	 */
	public void showLoadingDialog() {
		try {
			LinearLayout dialogView = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.layout_loading_media_files, null);
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setView(dialogView);
			builder.setCancelable(false);
			loadingDialog = builder.show();
		} catch (Exception ignored) {}
	}
	
	/**
	 * The seek bar counts five-minute steps and progress 0 means off. sleepTimerMinutes is reset
	 * to 0 each time, so pressing OK without moving the bar turns the timer off.
	 */
	public void showSleepTimerDialog() {
		try {
			LinearLayout dialogLayout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.layout_sleep_timer_dialog, null);
			TextView text = dialogLayout.findViewById(R.id.value_txt);
			SeekBar seekBar = dialogLayout.findViewById(R.id.seek_bar);
			sleepTimerMinutes = 0;
			text.setText(getString(R.string.off));
			seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
				@Override
				public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
					// For example, progress 6 gives 30 minutes. The same calculation is repeated
					// on release so the stored value matches the final position.
					sleepTimerMinutes = seekBar.getProgress() * 5;
					if (sleepTimerMinutes == 0) {
						text.setText(getString(R.string.off));
					} else {
						text.setText(String.format(Locale.getDefault(), getString(R.string.this_many_minutes), sleepTimerMinutes));
					}
				}
				@Override
				public void onStartTrackingTouch(SeekBar seekBar) {
				}
				@Override
				public void onStopTrackingTouch(SeekBar seekBar) {
					sleepTimerMinutes = seekBar.getProgress() * 5;
					if (sleepTimerMinutes == 0) {
						text.setText(getString(R.string.off));
					} else {
						text.setText(String.format(Locale.getDefault(), getString(R.string.this_many_minutes), sleepTimerMinutes));
					}
				}
			});
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setView(dialogLayout);
			builder.setCancelable(false);
			builder.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					// Minutes are converted to milliseconds; 30 minutes gives 1800000. Zero is
					// passed as is, which the toast branch below reports as off.
					mainService.startSleepTimer(sleepTimerMinutes * 60000L);
					try {
						if (sleepTimerMinutes != 0) {
							mainService.showToast(getApplicationContext(), String.format(Locale.getDefault(), getString(R.string.music_will_stop_after_this_many_minutes), sleepTimerMinutes), Toast.LENGTH_SHORT);
						} else {
							mainService.showToast(getApplicationContext(), getString(R.string.sleep_timer_is_off), Toast.LENGTH_SHORT);
						}
					} catch (Exception ignored) {
					}
					dialog.cancel();
				}
			});
			builder.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					dialog.cancel();
				}
			});
			builder.show();
		} catch (Exception ignored) {}
	}
	
	public void showSleepTimerStatus() {
		try {
			LinearLayout dialogLayout = (LinearLayout) LayoutInflater.from(ActivityArtistSongs.this).inflate(R.layout.layout_sleep_timer_already_set_dialog, null);
			sleepTimerText = dialogLayout.findViewById(R.id.sleep_timer_txt_2);
			// getSleepTimerRemaining() is read here as milliseconds left on the sleep timer.
			// sleepTimerMinutes temporarily holds seconds, formatted as hh:mm:ss. For example,
			// 3725000 gives 3725 seconds, shown as 01:02:05.
			sleepTimerMinutes = (int) (mainService.getSleepTimerRemaining() / 1000);
			String remainingTime = String.format(Locale.getDefault(), "%02d:%02d:%02d",
			TimeUnit.SECONDS.toHours(sleepTimerMinutes),
			TimeUnit.SECONDS.toMinutes(sleepTimerMinutes) % TimeUnit.HOURS.toMinutes(1),
			TimeUnit.SECONDS.toSeconds(sleepTimerMinutes) % TimeUnit.MINUTES.toSeconds(1));
			sleepTimerText.setText(remainingTime);
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setView(dialogLayout);
			builder.setCancelable(false);
			builder.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					try {
						// sleepTimerDialog is set by builder.show() before this button can be
						// pressed. Stopping the ticks and clearing the label here keeps the timer
						// from writing to a closed dialog.
						if (sleepTimerDialog != null) {
							sleepTimerText = null;
							sleepTimer.cancel();
							sleepTimerDialog.cancel();
						}
					} catch (Exception ignored) {}
				}
			});
			builder.setNegativeButton(getResources().getString(R.string.turn_off), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					try {
						// Passing 0 to startSleepTimer() is how the timer is turned off. After
						// that, getSleepTimerRemaining() is expected to be 0, so the button opens
						// the setup dialog next time.
						mainService.startSleepTimer(0L);
						try {
							mainService.showToast(getApplicationContext(), getString(R.string.sleep_timer_is_off), Toast.LENGTH_SHORT);
						} catch (Exception ignored) {}
						if (sleepTimerDialog != null) {
							sleepTimerText = null;
							sleepTimer.cancel();
							sleepTimerDialog.cancel();
						}
					} catch (Exception ignored) {}
				}
			});
			sleepTimerDialog = builder.show();
			// A fresh Timer is created per status dialog and refreshes the label every 500 ms,
			// after a 50 ms delay, with the same hh:mm:ss formatting as the first value.
			sleepTimer = new Timer();
			sleepTimerHandler = new Handler();
			sleepTimerTask = new TimerTask() {
				@Override
				public void run() {
					sleepTimerHandler.post(new Runnable() {
						@Override
						public void run() {
							try {
								int remainingTime = (int) (mainService.getSleepTimerRemaining() / 1000);
								String remainingTimeString = String.format(Locale.getDefault(), "%02d:%02d:%02d",
								TimeUnit.SECONDS.toHours(remainingTime),
								TimeUnit.SECONDS.toMinutes(remainingTime) % TimeUnit.HOURS.toMinutes(1),
								TimeUnit.SECONDS.toSeconds(remainingTime) % TimeUnit.MINUTES.toSeconds(1));
								if (sleepTimerText != null) {
									sleepTimerText.setText(remainingTimeString);
								}
							} catch (Exception ignored) {}
						}
					});
				}
			};
			sleepTimer.schedule(sleepTimerTask, 50, 500);
		} catch (Exception ignored) {}
	}
	
	/**
	 * Checks the count for the visible page, so sorting an empty albums page is refused even when
	 * tracks exist. Page 0 opens the track sort keys and page 1 the album sort keys.
	 */
	public void sortButtonClicked(View v) {
		try {
			if (getItemCount(viewPager.getCurrentItem()) == 0) {
				mainService.showToast(getApplicationContext(), getString(R.string.empty_list), Toast.LENGTH_SHORT);
				return;
			}
		} catch (Exception ignored) {
			return;
		}
		try {
			if (viewPager.getCurrentItem() == 0) {
				showSongSortChooser();
			} else if (viewPager.getCurrentItem() == 1) {
				showAlbumSortChooser();
			}
		} catch (Exception ignored) {}
	}
	
	/**
	 * Page 0 counts songs and page 1 counts albums; any other index counts as empty.
	 */
	public int getItemCount(int x) {
		if (x == 0) {
			return songs.size();
		} else if (x == 1) {
			return albums.size();
		}
		return 0;
	}
	
	/**
	 * A key and its _inverse form check the same radio button, since direction is chosen by which
	 * dialog button is pressed. The eleven keys map to even child indexes 0 to 20; for example,
	 * year or year_inverse checks child 16.
	 */
	public void showSongSortChooser() {
		try {
			LinearLayout view = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.chooser_sort_artist_songs, null);
			RadioGroup radioGroup = view.findViewById(R.id.chooser);
			String sortOrder = mainService.getSortArtistSongs();
			if (sortOrder.equals("name") || sortOrder.equals("name_inverse")) {
				((RadioButton) radioGroup.getChildAt(0)).setChecked(true);
			} else if (sortOrder.equals("artist") || sortOrder.equals("artist_inverse")) {
				((RadioButton) radioGroup.getChildAt(2)).setChecked(true);
			} else if (sortOrder.equals("album_artist") || sortOrder.equals("album_artist_inverse")) {
				((RadioButton) radioGroup.getChildAt(4)).setChecked(true);
			} else if (sortOrder.equals("composer") || sortOrder.equals("composer_inverse")) {
				((RadioButton) radioGroup.getChildAt(6)).setChecked(true);
			} else if (sortOrder.equals("album") || sortOrder.equals("album_inverse")) {
				((RadioButton) radioGroup.getChildAt(8)).setChecked(true);
			} else if (sortOrder.equals("genre") || sortOrder.equals("genre_inverse")) {
				((RadioButton) radioGroup.getChildAt(10)).setChecked(true);
			} else if (sortOrder.equals("date") || sortOrder.equals("date_inverse")) {
				((RadioButton) radioGroup.getChildAt(12)).setChecked(true);
			} else if (sortOrder.equals("track_number") || sortOrder.equals("track_number_inverse")) {
				((RadioButton) radioGroup.getChildAt(14)).setChecked(true);
			} else if (sortOrder.equals("year") || sortOrder.equals("year_inverse")) {
				((RadioButton) radioGroup.getChildAt(16)).setChecked(true);
			} else if (sortOrder.equals("duration") || sortOrder.equals("duration_inverse")) {
				((RadioButton) radioGroup.getChildAt(18)).setChecked(true);
			} else if (sortOrder.equals("file_name") || sortOrder.equals("file_name_inverse")) {
				((RadioButton) radioGroup.getChildAt(20)).setChecked(true);
			}
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setView(view);
			builder.setCancelable(false);
			// The ascending button stores the plain key; the lists are then rebuilt so the service
			// returns them in the new order.
			builder.setPositiveButton(getResources().getString(R.string.ascending), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					int selectedId = radioGroup.getCheckedRadioButtonId();
					if (selectedId == R.id.name) {
						setSongSortOrder("name");
					} else if (selectedId == R.id.artist) {
						setSongSortOrder("artist");
					} else if (selectedId == R.id.album_artist) {
						setSongSortOrder("album_artist");
					} else if (selectedId == R.id.composer) {
						setSongSortOrder("composer");
					} else if (selectedId == R.id.album) {
						setSongSortOrder("album");
					} else if (selectedId == R.id.genre) {
						setSongSortOrder("genre");
					} else if (selectedId == R.id.date) {
						setSongSortOrder("date");
					} else if (selectedId == R.id.track_number) {
						setSongSortOrder("track_number");
					} else if (selectedId == R.id.year) {
						setSongSortOrder("year");
					} else if (selectedId == R.id.duration) {
						setSongSortOrder("duration");
					} else if (selectedId == R.id.file_name) {
						setSongSortOrder("file_name");
					}
					dialog.cancel();
					refreshData();
				}
			});
			// The descending button stores the key with _inverse appended; for example, Year then
			// Descending stores year_inverse.
			builder.setNegativeButton(getResources().getString(R.string.descending), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					int selectedId = radioGroup.getCheckedRadioButtonId();
					if (selectedId == R.id.name) {
						setSongSortOrder("name_inverse");
					} else if (selectedId == R.id.artist) {
						setSongSortOrder("artist_inverse");
					} else if (selectedId == R.id.album_artist) {
						setSongSortOrder("album_artist_inverse");
					} else if (selectedId == R.id.composer) {
						setSongSortOrder("composer_inverse");
					} else if (selectedId == R.id.album) {
						setSongSortOrder("album_inverse");
					} else if (selectedId == R.id.genre) {
						setSongSortOrder("genre_inverse");
					} else if (selectedId == R.id.date) {
						setSongSortOrder("date_inverse");
					} else if (selectedId == R.id.track_number) {
						setSongSortOrder("track_number_inverse");
					} else if (selectedId == R.id.year) {
						setSongSortOrder("year_inverse");
					} else if (selectedId == R.id.duration) {
						setSongSortOrder("duration_inverse");
					} else if (selectedId == R.id.file_name) {
						setSongSortOrder("file_name_inverse");
					}
					dialog.cancel();
					refreshData();
				}
			});
			builder.show();
		} catch (Exception ignored) {}
	}
	
	/**
	 * Album sort works the same way with nine keys at even child indexes 0 to 16; for example,
	 * tracks_count or tracks_count_inverse checks child 16.
	 */
	public void showAlbumSortChooser() {
		try {
			LinearLayout view = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.chooser_sort_artist_albums, null);
			RadioGroup radioGroup = view.findViewById(R.id.chooser);
			String sortOrder = mainService.getSortArtistAlbums();
			if (sortOrder.equals("name") || sortOrder.equals("name_inverse")) {
				((RadioButton) radioGroup.getChildAt(0)).setChecked(true);
			} else if (sortOrder.equals("artist") || sortOrder.equals("artist_inverse")) {
				((RadioButton) radioGroup.getChildAt(2)).setChecked(true);
			} else if (sortOrder.equals("album_artist") || sortOrder.equals("album_artist_inverse")) {
				((RadioButton) radioGroup.getChildAt(4)).setChecked(true);
			} else if (sortOrder.equals("composer") || sortOrder.equals("composer_inverse")) {
				((RadioButton) radioGroup.getChildAt(6)).setChecked(true);
			} else if (sortOrder.equals("genre") || sortOrder.equals("genre_inverse")) {
				((RadioButton) radioGroup.getChildAt(8)).setChecked(true);
			} else if (sortOrder.equals("date") || sortOrder.equals("date_inverse")) {
				((RadioButton) radioGroup.getChildAt(10)).setChecked(true);
			} else if (sortOrder.equals("year") || sortOrder.equals("year_inverse")) {
				((RadioButton) radioGroup.getChildAt(12)).setChecked(true);
			} else if (sortOrder.equals("duration") || sortOrder.equals("duration_inverse")) {
				((RadioButton) radioGroup.getChildAt(14)).setChecked(true);
			} else if (sortOrder.equals("tracks_count") || sortOrder.equals("tracks_count_inverse")) {
				((RadioButton) radioGroup.getChildAt(16)).setChecked(true);
			}
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setView(view);
			builder.setCancelable(false);
			builder.setPositiveButton(getResources().getString(R.string.ascending), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					int selectedId = radioGroup.getCheckedRadioButtonId();
					if (selectedId == R.id.name) {
						setAlbumSortOrder("name");
					} else if (selectedId == R.id.artist) {
						setAlbumSortOrder("artist");
					} else if (selectedId == R.id.album_artist) {
						setAlbumSortOrder("album_artist");
					} else if (selectedId == R.id.composer) {
						setAlbumSortOrder("composer");
					} else if (selectedId == R.id.genre) {
						setAlbumSortOrder("genre");
					} else if (selectedId == R.id.date) {
						setAlbumSortOrder("date");
					} else if (selectedId == R.id.year) {
						setAlbumSortOrder("year");
					} else if (selectedId == R.id.duration) {
						setAlbumSortOrder("duration");
					} else if (selectedId == R.id.tracks_count) {
						setAlbumSortOrder("tracks_count");
					}
					dialog.cancel();
					refreshData();
				}
			});
			builder.setNegativeButton(getResources().getString(R.string.descending), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					int selectedId = radioGroup.getCheckedRadioButtonId();
					if (selectedId == R.id.name) {
						setAlbumSortOrder("name_inverse");
					} else if (selectedId == R.id.artist) {
						setAlbumSortOrder("artist_inverse");
					} else if (selectedId == R.id.album_artist) {
						setAlbumSortOrder("album_artist_inverse");
					} else if (selectedId == R.id.composer) {
						setAlbumSortOrder("composer_inverse");
					} else if (selectedId == R.id.genre) {
						setAlbumSortOrder("genre_inverse");
					} else if (selectedId == R.id.date) {
						setAlbumSortOrder("date_inverse");
					} else if (selectedId == R.id.year) {
						setAlbumSortOrder("year_inverse");
					} else if (selectedId == R.id.duration) {
						setAlbumSortOrder("duration_inverse");
					} else if (selectedId == R.id.tracks_count) {
						setAlbumSortOrder("tracks_count_inverse");
					}
					dialog.cancel();
					refreshData();
				}
			});
			builder.show();
		} catch (Exception ignored) {}
	}
	
	/**
	 * Only stores the key in the service; the chooser's refreshData() call applies it to this
	 * screen.
	 */
	public void setSongSortOrder(String sortOrder) {
		try {
			mainService.setSortArtistSongs(sortOrder);
		} catch (Exception ignored) {}
	}
	
	public void setAlbumSortOrder(String sortOrder) {
		try {
			mainService.setSortArtistAlbums(sortOrder);
		} catch (Exception ignored) {}
	}
	
	public void openTagEditor(long songId) {
		try {
			editSongTags(songId);
		} catch (Exception ignored) {}
	}
	
	/**
	 * The tag editor receives just the track id under sent_song_id.
	 */
	public void editSongTags(long songId) {
		try {
			Intent intent = new Intent(ActivityArtistSongs.this, ActivityEditTags.class);
			intent.putExtra("sent_song_id", songId);
			startActivity(intent);
		} catch (Exception ignored) {}
	}
	
	public void deleteSong(long songId) {
		try {
			requestDeleteSong(songId);
		} catch (Exception ignored) {}
	}
	
	/**
	 * When isSplitAlbums() is true, an album must match both name and artist; otherwise the first
	 * album with that name wins. Returns null when none match, and every caller then fails inside
	 * its own try so nothing opens.
	 */
	public Album findAlbum(String albumName, String artistName) {
		if (mainService.isSplitAlbums()) {
			for (int i = 0; i < albums.size(); i++) {
				if (albumName.equals(albums.get(i).getName()) && artistName.equals(albums.get(i).getArtist())) {
					return albums.get(i);
				}
			}
		} else {
			for (int i = 0; i < albums.size(); i++) {
				if (albumName.equals(albums.get(i).getName())) {
					return albums.get(i);
				}
			}
		}
		return null;
	}
	
	/**
	 * The album name and its artist are read once from the row's SongViewHolder. Each action looks
	 * the tracks up again with findTracks(), so they reflect the library at the time of the click.
	 */
	public void openAlbumMenu(View albumView) {
		try {
			String albumName = ((SongViewHolder) albumView.getTag()).albumName;
			String artistName = ((SongViewHolder) albumView.getTag()).artistName;
			LinearLayout view = (LinearLayout) LayoutInflater.from(ActivityArtistSongs.this).inflate(R.layout.layout_dialog_menu_album, null);
			LinearLayout playItem = view.findViewById(R.id.play);
			LinearLayout openItem = view.findViewById(R.id.open);
			LinearLayout playNextItem = view.findViewById(R.id.enqueue_next);
			LinearLayout addToQueueItem = view.findViewById(R.id.enqueue_last);
			LinearLayout addToPlaylistItem = view.findViewById(R.id.add_to_playlist);
			LinearLayout renameItem = view.findViewById(R.id.rename);
			LinearLayout coverItem = view.findViewById(R.id.album_art);
			LinearLayout shareItem = view.findViewById(R.id.share);
			LinearLayout deleteItem = view.findViewById(R.id.delete);
			LinearLayout goToArtistItem = view.findViewById(R.id.go_to_artist);
			LinearLayout goToFolderItem = view.findViewById(R.id.go_to_folder);
			LinearLayout goToYearItem = view.findViewById(R.id.go_to_year);
			LinearLayout goToAlbumArtistItem = view.findViewById(R.id.go_to_album_artist);
			LinearLayout goToComposerItem = view.findViewById(R.id.go_to_composer);
			LinearLayout goToGenreItem = view.findViewById(R.id.go_to_genre);
			playItem.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Play states 1 and 4 are reset to 0 before playing an album. State 3 is reset
					// only when isCancelShuffleOnPlayAll() is true. An album with no tracks throws at
					// get(0) and the menu stays open.
					if (mainService.getRepeatMode() == 1 || mainService.getRepeatMode() == 4) {
						mainService.setRepeatMode(0);
					}
					if (mainService.isCancelShuffleOnPlayAll() && mainService.getRepeatMode() == 3) {
						mainService.setRepeatMode(0);
					}
					mainService.playTrackNow(mainService.findTracks(albumName, artistName).get(0).getId());
					mainService.setPlaylistSource(mainService.toIdArray(mainService.findTracks(albumName, artistName)), albumName, getString(R.string.album), false, false);
					try {
						mainService.showToast(getApplicationContext(), getString(R.string.playing_this_album), Toast.LENGTH_SHORT);
					} catch (Exception ignored) {}
					albumMenuDialog.cancel();
				}
			});
			openItem.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					albumClicked(albumView);
					albumMenuDialog.cancel();
				}
			});
			playNextItem.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// All of the album's tracks are inserted after the current one in one call.
					mainService.addAllToQueueNext(mainService.toIdArray(mainService.findTracks(albumName, artistName)));
					albumMenuDialog.cancel();
				}
			});
			addToQueueItem.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mainService.enqueueAllLast(mainService.toIdArray(mainService.findTracks(albumName, artistName)));
					albumMenuDialog.cancel();
				}
			});
			addToPlaylistItem.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showPlaylistMenu(mainService.songsToIds(mainService.findTracks(albumName, artistName)), albumView);
					albumMenuDialog.cancel();
				}
			});
			renameItem.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					renameAlbum(albumName, artistName);
					albumMenuDialog.cancel();
				}
			});
			coverItem.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					changeAlbumCover(albumName, artistName);
					albumMenuDialog.cancel();
				}
			});
			shareItem.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					shareSongs(mainService.songsToIds(mainService.findTracks(albumName, artistName)));
					albumMenuDialog.cancel();
				}
			});
			deleteItem.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					deleteSongs(mainService.songsToIds(mainService.findTracks(albumName, artistName)));
					albumMenuDialog.cancel();
				}
			});
			goToArtistItem.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showArtistTabOpen(albumName, artistName);
					albumMenuDialog.cancel();
				}
			});
			goToFolderItem.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					openFolderSongs(albumName, artistName);
					albumMenuDialog.cancel();
				}
			});
			goToYearItem.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					openYearForAlbum(albumName, artistName);
					albumMenuDialog.cancel();
				}
			});
			goToAlbumArtistItem.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					openAlbumArtistSongs(albumName, artistName);
					albumMenuDialog.cancel();
				}
			});
			goToComposerItem.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					openComposerSongs(albumName, artistName);
					albumMenuDialog.cancel();
				}
			});
			goToGenreItem.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					openGenreSongs(albumName, artistName);
					albumMenuDialog.cancel();
				}
			});
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setView(view);
			albumMenuDialog = builder.show();
		} catch (Exception ignored) {}
	}
	
	public void openAlbumArtistSongs(String albumName, String artistName) {
		try {
			// The name sent as "album_artist_name" comes from getFirstAlbumArtist() of the matched
			// album.
			String name = findAlbum(albumName, artistName).getFirstAlbumArtist();
			Intent intent = new Intent(getApplicationContext(), ActivityAlbumArtistSongs.class);
			intent.putExtra("album_artist_name", name);
			try {intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);} catch (Exception ignored) {}
			startActivity(intent);
		} catch (Exception ignored) {}
	}
	
	public void openAlbumArtistSongsFromSong(long songId) {
		try {
			String name = mainService.findSongById(songId).getAlbumArtist();
			Intent intent = new Intent(getApplicationContext(), ActivityAlbumArtistSongs.class);
			intent.putExtra("album_artist_name", name);
			try {intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);} catch (Exception ignored) {}
			startActivity(intent);
		} catch (Exception ignored) {}
	}
	
	/**
	 * Opens the composer page for the first composer of the matching album; if findAlbum() finds
	 * none, the null result throws and nothing opens.
	 */
	public void openComposerSongs(String albumName, String artistName) {
		try {
			String name = findAlbum(albumName, artistName).getFirstComposer();
			Intent intent = new Intent(getApplicationContext(), ActivityComposerSongs.class);
			intent.putExtra("composer_name", name);
			try {intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);} catch (Exception ignored) {}
			startActivity(intent);
		} catch (Exception ignored) {}
	}
	
	public void openComposerFromSong(long songId) {
		try {
			String name = mainService.findSongById(songId).getComposer();
			Intent intent = new Intent(getApplicationContext(), ActivityComposerSongs.class);
			intent.putExtra("composer_name", name);
			try {intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);} catch (Exception ignored) {}
			startActivity(intent);
		} catch (Exception ignored) {}
	}
	
	/**
	 * From an album, the genre is passed by name only, with -1 as the genre id.
	 */
	public void openGenreSongs(String albumName, String artistName) {
		try {
			String name = findAlbum(albumName, artistName).getFirstGenre();
			Intent intent = new Intent(getApplicationContext(), ActivityGenreSongs.class);
			intent.putExtra("genre_id", -1L);
			intent.putExtra("genre_name", name);
			try {intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);} catch (Exception ignored) {}
			startActivity(intent);
		} catch (Exception ignored) {}
	}
	
	public void openGenreFromSong(long songId) {
		try {
			String name = mainService.findSongById(songId).getGenre();
			// From a song, the value passed as "genre_id" is getGenreId() of that song.
			long genreId = mainService.findSongById(songId).getGenreId();
			Intent intent = new Intent(getApplicationContext(), ActivityGenreSongs.class);
			intent.putExtra("genre_id", genreId);
			intent.putExtra("genre_name", name);
			try {intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);} catch (Exception ignored) {}
			startActivity(intent);
		} catch (Exception ignored) {}
	}
	
	/**
	 * The year passed is getMaxYear() of the matching album.
	 */
	public void openYearForAlbum(String albumName, String artistName) {
		try {
			int year = findAlbum(albumName, artistName).getMaxYear();
			Intent intent = new Intent(getApplicationContext(), ActivityYearSongs.class);
			intent.putExtra("year", year);
			try {intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);} catch (Exception ignored) {}
			startActivity(intent);
		} catch (Exception ignored) {}
	}
	
	public void openYearForSong(long songId) {
		try {
			int year = mainService.findSongById(songId).getYear();
			Intent intent = new Intent(getApplicationContext(), ActivityYearSongs.class);
			intent.putExtra("year", year);
			try {intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);} catch (Exception ignored) {}
			startActivity(intent);
		} catch (Exception ignored) {}
	}
	
	public void openAlbumFromSong(long songId) {
		try {
			String name = mainService.findSongById(songId).getAlbum();
			// The album page is given the first entry of the song's artist list; an empty list
			// throws at get(0) and nothing opens.
			String artistName = (String) mainService.findSongById(songId).getArtistList(false).get(0);
			// The value passed as "album_id" is getAlbumId() of the song.
			long albumId = mainService.findSongById(songId).getAlbumId();
			Intent intent = new Intent(getApplicationContext(), ActivityAlbumSongs.class);
			intent.putExtra("album_name", name);
			intent.putExtra("artist_name", artistName);
			intent.putExtra("album_id", albumId);
			try {intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);} catch (Exception ignored) {}
			startActivity(intent);
		} catch (Exception ignored) {}
	}
	
	/**
	 * The folder is that of the album's first track, as cut by getFolderPath().
	 */
	public void openFolderSongs(String albumName, String artistName) {
		try {
			String name = getFolderPath(findAlbum(albumName, artistName).getTrack(0).getFilePath());
			Intent intent = new Intent(getApplicationContext(), ActivityFolderSongs.class);
			intent.putExtra("folder_path", name);
			try {intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);} catch (Exception ignored) {}
			startActivity(intent);
		} catch (Exception ignored) {}
	}
	
	public void openFolderFromSong(long songId) {
		try {
			String name = getFolderPath(mainService.findSongById(songId).getFilePath());
			Intent intent = new Intent(getApplicationContext(), ActivityFolderSongs.class);
			intent.putExtra("folder_path", name);
			try {intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);} catch (Exception ignored) {}
			startActivity(intent);
		} catch (Exception ignored) {}
	}
	
	/**
	 * This screen already shows an artist, so "go to artist" only shows a toast.
	 */
	public void showArtistTabOpen(String albumName, String artistName) {
		try {
			mainService.showToast(getApplicationContext(), getString(R.string.artist_tab_is_already_open), Toast.LENGTH_SHORT);
		} catch (Exception ignored) {}
	}
	
	public void showArtistTabOpenFromSong(long songId) {
		try {
			mainService.showToast(getApplicationContext(), getString(R.string.artist_tab_is_already_open), Toast.LENGTH_SHORT);
		} catch (Exception ignored) {}
	}
	
	/**
	 * Popup menu version of openAlbumMenu(), with the same actions. Play resets the same play
	 * states as the dialog menu before starting the album.
	 */
	public void openAlbumPopupMenu(View v) {
		try {
			PopupMenu popup = new PopupMenu(ActivityArtistSongs.this, v);
			getMenuInflater().inflate(R.menu.menu_album, popup.getMenu());
			popup.show();
			String albumName = ((SongViewHolder) v.getTag()).albumName;
			String artistName = ((SongViewHolder) v.getTag()).artistName;
			popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
				public boolean onMenuItemClick(MenuItem item) {
					try {
						if (item.getItemId() == R.id.play) {
							if (mainService.getRepeatMode() == 1 || mainService.getRepeatMode() == 4) {
								mainService.setRepeatMode(0);
							}
							if (mainService.isCancelShuffleOnPlayAll() && mainService.getRepeatMode() == 3) {
								mainService.setRepeatMode(0);
							}
							mainService.playTrackNow(mainService.findTracks(albumName, artistName).get(0).getId());
							mainService.setPlaylistSource(mainService.toIdArray(mainService.findTracks(albumName, artistName)), albumName, getString(R.string.album), false, false);
							mainService.showToast(getApplicationContext(), getString(R.string.playing_this_album), Toast.LENGTH_SHORT);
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
							showArtistTabOpen(albumName, artistName);
						} else if (item.getItemId() == R.id.go_to_composer) {
							openComposerSongs(albumName, artistName);
						} else if (item.getItemId() == R.id.go_to_album_artist) {
							openAlbumArtistSongs(albumName, artistName);
						} else if (item.getItemId() == R.id.go_to_year) {
							openYearForAlbum(albumName, artistName);
						} else if (item.getItemId() == R.id.go_to_genre) {
							openGenreSongs(albumName, artistName);
						} else if (item.getItemId() == R.id.go_to_folder) {
							openFolderSongs(albumName, artistName);
						}
					} catch (Exception ignored) {
					}
					return true;
				}
			});
		} catch (Exception ignored) {}
	}
	
	/**
	 * Popup menu version of openSongMenu(), covering the same actions for the tagged track.
	 */
	public void openSongPopupMenu(View v) {
		try {
			PopupMenu popup = new PopupMenu(ActivityArtistSongs.this, v);
			getMenuInflater().inflate(R.menu.menu_song, popup.getMenu());
			popup.show();
			long songId = ((SongViewHolder) v.getTag()).songId;
			popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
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
							openTagEditor(songId);
						} else if (item.getItemId() == R.id.album_art) {
							changeSongCover(songId);
						} else if (item.getItemId() == R.id.go_to_artist) {
							showArtistTabOpenFromSong(songId);
						} else if (item.getItemId() == R.id.go_to_album) {
							openAlbumFromSong(songId);
						} else if (item.getItemId() == R.id.go_to_composer) {
							openComposerFromSong(songId);
						} else if (item.getItemId() == R.id.go_to_album_artist) {
							openAlbumArtistSongsFromSong(songId);
						} else if (item.getItemId() == R.id.go_to_year) {
							openYearForSong(songId);
						} else if (item.getItemId() == R.id.go_to_genre) {
							openGenreFromSong(songId);
						} else if (item.getItemId() == R.id.go_to_folder) {
							openFolderFromSong(songId);
						}
					} catch (Exception ignored) {
					}
					return true;
				}
			});
		} catch (Exception ignored) {}
	}
	
	/**
	 * Plays the track through the service's preload player, separate from the main queue. The
	 * dialog's controls talk to that player through isPlaying(), togglePlayPause() and the percent
	 * calls. A 100 ms timer keeps them in step.
	 */
	public void showSongPreview(long songId) {
		try {
			Song track = mainService.findSongById(songId);
			if (track == null) {
				return;
			}
			LinearLayout dialogLayout = (LinearLayout) LayoutInflater.from(ActivityArtistSongs.this).inflate(R.layout.layout_dialog_song_preview, null);
			TextView songTitleText = dialogLayout.findViewById(R.id.song_title);
			previewPlayPauseButton = dialogLayout.findViewById(R.id.play_pause);
			previewSeekBar = dialogLayout.findViewById(R.id.seek_bar);
			songTitleText.setText(track.getTitle());
			previewSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
				@Override
				public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
					if (fromUser) {
						// Only user drags seek. Progress set by the preview timer arrives with
						// fromUser false and is ignored, so the timer cannot feed back into a
						// seek.
						mainService.seekToPercent(progress);
					}
				}
				@Override
				public void onStartTrackingTouch(SeekBar seekBar) {
				}
				@Override
				public void onStopTrackingTouch(SeekBar seekBar) {
				}
			});
			previewPlayPauseButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mainService.isPlaying()) {
						mainService.togglePlayPause();
					} else {
						mainService.togglePlayPause();
					}
				}
			});
			AlertDialog.Builder builder = new AlertDialog.Builder(ActivityArtistSongs.this);
			builder.setView(dialogLayout);
			// Not cancelable, so the Cancel button is the only way out; that button is what
			// releases the preload player and stops the preview timer.
			builder.setCancelable(false);
			builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					mainService.releasePreloadPlayer();
					cancelPreviewTimer();
					dialog.cancel();
				}
			});
			builder.show();
			// The track is preloaded after the dialog is showing, and the timer starts after the
			// preload call.
			mainService.preloadTrack(songId);
			startPreviewTimer();
		} catch (Exception ignored) {}
	}
	
	/**
	 * Called on dialog cancel and in onDestroy; before the first preview previewTimer is null and
	 * the exception is caught.
	 */
	public void cancelPreviewTimer() {
		try {
			previewTimer.cancel();
		} catch (Exception ignored) {}
	}
	
	/**
	 * Every call replaces previewTimer, previewHandler and previewTask with new objects. The
	 * posted runnable reads previewPlayPauseButton and previewSeekBar, which showSongPreview()
	 * sets before starting it.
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
								previewSeekBar.setProgress(mainService.getPlaybackPercent(), false);
							} catch (Exception ignored) {}
						}
					});
				}
			};
			previewTimer.schedule(previewTask, 100, 100);
		} catch (Exception ignored) {}
	}
	
	/**
	 * setIntent() makes getIntent() return the new intent, so handleIntentExtras() in the
	 * following onResume reads the scroll extras it carries.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		try {
			setIntent(intent);
		} catch (Exception ignored) {}
		super.onNewIntent(intent);
	}
	
	/**
	 * Closes the app through the service, and only when it is bound.
	 */
	public void exitButtonClicked(View v) {
		try {
			if (serviceBound) {
				mainService.closeApp();
			}
		} catch (Exception ignored) {}
	}
	
	/**
	 * Opens the list settings for the visible page, and only when that page has entries.
	 */
	public void listOptionsButtonClicked(View v) {
		try {
			if (getItemCount(viewPager.getCurrentItem()) == 0) {
				mainService.showToast(getApplicationContext(), getString(R.string.empty_list), Toast.LENGTH_SHORT);
				return;
			}
		} catch (Exception ignored) {
			return;
		}
		try {
			if (viewPager.getCurrentItem() == 0) {
				openSongListSettings();
			} else if (viewPager.getCurrentItem() == 1) {
				openAlbumListSettings();
			}
		} catch (Exception ignored) {}
	}
	
	public void lyricsButtonClicked(View v) {
		try {
			startActivity(new Intent(getApplicationContext(), ActivityLyricsOnline.class));
		} catch (Exception ignored) {}
	}
	
	public void eqButtonClicked(View v) {
		try {
			startActivity(new Intent(getApplicationContext(), ActivityEqualizer.class));
		} catch (Exception ignored) {}
	}
	
	/**
	 * Popup version of the main menu; unlike menuButtonClicked(), it includes the sleep timer
	 * entry.
	 */
	public void menuButtonPopupClicked(View v) {
		try {
			PopupMenu popup = new PopupMenu(this, v);
			getMenuInflater().inflate(R.menu.menu_main, popup.getMenu());
			popup.show();
			popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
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
		} catch (Exception ignored) {}
	}
	
	/**
	 * Tapping the bottom bar, or swiping up on it, opens the player screen.
	 */
	public void bottomClicked(View v) {
		openPlayerActivity();
	}
	
	/**
	 * Skips to the next queue entry through the service.
	 */
	public void nextButtonClicked(View v) {
		try {
			mainService.playNext();
		} catch (Exception ignored) {}
	}
	
	public void prevButtonClicked(View v) {
		try {
			mainService.skipBackOrPrevious();
		} catch (Exception ignored) {}
	}
	
	/**
	 * Decides from the cached playing flag, so the choice reflects the service state as of the
	 * last timer tick.
	 */
	public void playPauseButtonClicked(View v) {
		try {
			if (playing) {
				mainService.pauseOrStopPlayback();
			} else {
				mainService.resumePlayback();
			}
		} catch (Exception ignored) {}
	}
	
	/**
	 * A non-zero getSleepTimerRemaining() is taken to mean a sleep timer is running, so the status dialog
	 * is shown instead of the setup dialog.
	 */
	public void sleepTimerButtonClicked(View v) {
		try {
			if (mainService.getSleepTimerRemaining() != 0) {
				showSleepTimerStatus();
			} else {
				showSleepTimerDialog();
			}
		} catch (Exception ignored) {}
	}
	
	public void queueButtonClicked(View v) {
		try {
			startActivity(new Intent(getApplicationContext(), ActivityPlayingQueue.class));
		} catch (Exception ignored) {}
	}
	
	/**
	 * Same target as queueButtonClicked(), but brings an existing queue screen forward instead of
	 * starting a new one.
	 */
	public void queueClicked(View v) {
		try {
			Intent intent = new Intent(getApplicationContext(), ActivityPlayingQueue.class);
			try {intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);} catch (Exception ignored) {}
			startActivity(intent);
		} catch (Exception ignored) {}
	}
	
	/**
	 * The play-all button plays the artist's whole list from its first track.
	 */
	public void playAllButtonClicked(View v) {
		playArtistSongs();
	}
	
	public void favoritesListButtonClicked(View v) {
		try {
			startActivity(new Intent(getApplicationContext(), ActivityFavoriteSongs.class));
		} catch (Exception ignored) {}
	}
	
	public void backButtonClicked(View v) {
		try {
			finish();
		} catch (Exception ignored) {}
	}
	
	/**
	 * Switching the page triggers onPageSelected(), which updates currentTab, the shuffle and
	 * play-all buttons, and the tab colours.
	 */
	public void tabLayoutClicked(View v) {
		try {
			if (v.getId() == R.id.tab_item_1) {
				viewPager.setCurrentItem(0);
			} else if (v.getId() == R.id.tab_item_2) {
				viewPager.setCurrentItem(1);
			}
		} catch (Exception ignored) {}
	}
	
	public void settingsButtonClicked(View v) {
		try {
			Intent intent = new Intent(getApplicationContext(), ActivitySettings.class);
			try {intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);} catch (Exception ignored) {}
			startActivity(intent);
		} catch (Exception ignored) {}
	}
	
	public void settingsArtistImagesButtonClicked(View v) {
		try {
			startActivity(new Intent(getApplicationContext(), ActivitySettingsArtistImages.class));
		} catch (Exception ignored) {}
	}
	
	public void settingsAlbumArtsButtonClicked(View v) {
		try {
			startActivity(new Intent(getApplicationContext(), ActivitySettingsAlbumArts.class));
		} catch (Exception ignored) {}
	}
	
	public void settingsLyricsButtonClicked(View v) {
		try {
			startActivity(new Intent(getApplicationContext(), ActivitySettingsLyrics.class));
		} catch (Exception ignored) {}
	}
	
	public void themesButtonClicked(View v) {
		try {
			startActivity(new Intent(getApplicationContext(), ActivitySettingsInterfaceThemes.class));
		} catch (Exception ignored) {}
	}
	
	public void settingsTagsButtonClicked(View v) {
		try {
			startActivity(new Intent(getApplicationContext(), ActivitySettingsTags.class));
		} catch (Exception ignored) {}
	}
	
	public void settingsTabsAndListsButtonClicked(View v) {
		try {
			startActivity(new Intent(getApplicationContext(), ActivitySettingsInterfaceTabsAndLists.class));
		} catch (Exception ignored) {}
	}
	
	public void settingsPlaybackTabButtonClicked(View v) {
		try {
			startActivity(new Intent(getApplicationContext(), ActivitySettingsInterfacePlaybackTab.class));
		} catch (Exception ignored) {}
	}
	
	public void settingsGeneralUIButtonClicked(View v) {
		try {
			startActivity(new Intent(getApplicationContext(), ActivitySettingsInterfaceGeneral.class));
		} catch (Exception ignored) {}
	}
	
	public void settingsAudioAndPlaybackButtonClicked(View v) {
		try {
			startActivity(new Intent(getApplicationContext(), ActivitySettingsAudioAndPlayback.class));
		} catch (Exception ignored) {}
	}
	
	public void settingsBluetoothAndHeadphonesButtonClicked(View v) {
		try {
			startActivity(new Intent(getApplicationContext(), ActivitySettingsBluetoothAndHeadphones.class));
		} catch (Exception ignored) {}
	}
	
	public void settingsLibraryAndDatabaseButtonClicked(View v) {
		try {
			startActivity(new Intent(getApplicationContext(), ActivitySettingsLibraryAndDatabase.class));
		} catch (Exception ignored) {}
	}
	
	public void settingsMiscellaneousButtonClicked(View v) {
		try {
			startActivity(new Intent(getApplicationContext(), ActivitySettingsMiscellaneous.class));
		} catch (Exception ignored) {}
	}
	
	public void settingsThemesButtonClicked(View v) {
		try {
			startActivity(new Intent(getApplicationContext(), ActivitySettingsInterfaceThemes.class));
		} catch (Exception ignored) {}
	}
	
	/**
	 * Asks the service to reload the library and blocks the screen with the loading dialog until
	 * onRepeatChanged() arrives.
	 */
	public void refreshButtonClicked(View v) {
		try {
			mainService.reloadLibrary();
			showLoadingDialog();
		} catch (Exception ignored) {}
	}
	
	/**
	 * Opens the view-type chooser for the visible page, and only when that page has entries.
	 */
	public void viewAsButtonClicked(View v) {
		try {
			if (getItemCount(viewPager.getCurrentItem()) == 0) {
				mainService.showToast(getApplicationContext(), getString(R.string.empty_list), Toast.LENGTH_SHORT);
				return;
			}
		} catch (Exception ignored) {
			return;
		}
		try {
			if (viewPager.getCurrentItem() == 0) {
				showSongViewChooser();
			} else if (viewPager.getCurrentItem() == 1) {
				showAlbumViewChooser();
			}
		} catch (Exception ignored) {}
	}
	
	public void searchButtonClicked(View v) {
		try {
			Intent intent = new Intent(getApplicationContext(), ActivitySearch.class);
			try {intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);} catch (Exception ignored) {}
			startActivity(intent);
		} catch (Exception ignored) {}
	}
	
	/**
	 * Creates an empty playlist with the trimmed name; an empty name only shows a toast.
	 */
	public void createPlaylistButtonClicked(View v) {
		try {
			LinearLayout dialogView = (LinearLayout) LayoutInflater.from(ActivityArtistSongs.this).inflate(R.layout.layout_dialog_create_playlist, null);
			EditText editText = dialogView.findViewById(R.id.edit_text);
			AlertDialog.Builder builder = new AlertDialog.Builder(ActivityArtistSongs.this);
			builder.setView(dialogView);
			builder.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					String newName = editText.getText().toString().trim();
					if (!newName.isEmpty()) {
						mainService.createPlaylist(newName);
					} else {
						try {
							mainService.showToast(getApplicationContext(), getString(R.string.empty_name), Toast.LENGTH_SHORT);
						} catch (Exception ignored) {}
					}
					dialog.cancel();
				}
			});
			builder.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					dialog.cancel();
				}
			});
			builder.show();
		} catch (Exception ignored) {}
	}
	
	/**
	 * Same selection rule as playSong(). The player screen opens afterwards only when
	 * isOpenPlayerScreenOnSongClick() is true.
	 */
	public void songClicked(View v) {
		try {
			if (mainService.getCurrentTrackId() == ((SongViewHolder) v.getTag()).songId) {
				if(!mainService.isPlaybackActive()) {
					mainService.resumePlayback();
				}
			} else {
				mainService.playTrackNow(((SongViewHolder) v.getTag()).songId);
			}
			mainService.setPlaylistSource(songIds, artistName, getString(R.string.artist), false, false);
			if (mainService.isOpenPlayerScreenOnSongClick()) {
				openPlayerActivity();
			}
		} catch (Exception ignored) {}
	}
	
	/**
	 * Opens the album page from the values stored in the pressed row's SongViewHolder: name,
	 * artist and album id.
	 */
	public void albumClicked(View v) {
		try {
			long albumId = ((SongViewHolder) v.getTag()).albumId;
			String albumName = ((SongViewHolder) v.getTag()).albumName;
			String artistName = ((SongViewHolder) v.getTag()).artistName;
			Intent intent = new Intent(getApplicationContext(), ActivityAlbumSongs.class);
			intent.putExtra("album_name", albumName);
			intent.putExtra("artist_name", artistName);
			intent.putExtra("album_id", albumId);
			try {intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);} catch (Exception ignored) {}
			startActivity(intent);
		} catch (Exception ignored) {}
	}
	
	/**
	 * Cuts the path at its last slash; for example, /storage/music/a.mp3 gives /storage/music. A
	 * path with no slash makes substring(0, -1) throw, and a null path also throws; both cases
	 * return the empty string.
	 */
	public String getFolderPath(String filePath) {
		String folderPath = "";
		try {
			folderPath = filePath.substring(0, filePath.lastIndexOf("/"));
		} catch (Exception ignored) {
		}
		return folderPath;
	}
	
	/**
	 * Tapping a track's image opens that track's album, using the first artist of its artist list
	 * and its album id.
	 */
	public void songsListImageClicked(View v) {
		try {
			long songId = ((SongViewHolder) v.getTag()).songId;
			String name = mainService.findSongById(songId).getAlbum();
			String artistName = (String) mainService.findSongById(songId).getArtistList(false).get(0);
			long albumId = mainService.findSongById(songId).getAlbumId();
			Intent intent = new Intent(getApplicationContext(), ActivityAlbumSongs.class);
			intent.putExtra("album_name", name);
			intent.putExtra("artist_name", artistName);
			intent.putExtra("album_id", albumId);
			try {intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);} catch (Exception ignored) {}
			startActivity(intent);
		} catch (Exception ignored) {}
	}
	
	/**
	 * Tapping an album's image plays it at once from its first track. Unlike the menu Play action,
	 * it leaves getRepeatMode() as it is.
	 */
	public void albumsListImageClicked(View v) {
		try {
			String albumName = ((SongViewHolder) v.getTag()).albumName;
			String artistName = ((SongViewHolder) v.getTag()).artistName;
			mainService.playTrackNow(mainService.findTracks(albumName, artistName).get(0).getId());
			mainService.setPlaylistSource(mainService.toIdArray(mainService.findTracks(albumName, artistName)), albumName, getString(R.string.album), false, false);
			mainService.showToast(getApplicationContext(), getString(R.string.playing_this_album), Toast.LENGTH_SHORT);
		} catch (Exception ignored) {}
	}

	/**
	 * Request codes for the system delete confirmation. onActivityResult() tells them apart; the
	 * requests built in this class both use ACTIVITY_DELETE_LIST.
	 */
	private static final int ACTIVITY_DELETE_LIST = 1236;

	private static final int ACTIVITY_DELETE = 1237;

	/**
	 * Ids waiting for the user's delete confirmation. Every request replaces the list, and a
	 * successful result removes exactly these ids from the service and clears the list.
	 */
	ArrayList pendingDeleteIds;

	/**
	 * Every id is kept in pendingDeleteIds, but only positive ids become MediaStore URIs for the
	 * request.
	 */
	private void requestDeleteSongs(ArrayList<Long> idsToDelete) {
		// add the ids to pendingDeleteIds
		pendingDeleteIds = new ArrayList();
		pendingDeleteIds.addAll(idsToDelete);
		ArrayList<Uri> uriList = new ArrayList<Uri>();
		for (int index = 0; index < idsToDelete.size(); index++) {
			if (idsToDelete.get(index) > 0) {
				uriList.add(ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
						idsToDelete.get(index)));
			}
		}
		// For example, ids [5, -3, 9] give two URIs, and the toast reports 1 file that cannot be
		// deleted.
		if (uriList.size() < idsToDelete.size()) {
			mainService.showToastMessage(String.format(Locale.getDefault(),
					getString(R.string.no_write_permission_for_this_many_files),
					(idsToDelete.size() - uriList.size())));
		}
		if (uriList.size() > 0) {
			List<Uri> list = uriList.subList(0, uriList.size());
			// MediaStore.createDeleteRequest() returns a PendingIntent that shows the system
			// confirmation. Its result returns to onActivityResult() with ACTIVITY_DELETE_LIST.
			PendingIntent pendingIntent = MediaStore.createDeleteRequest(getContentResolver(), list);
			try {
				startIntentSenderForResult(pendingIntent.getIntentSender(), ACTIVITY_DELETE_LIST, null, 0, 0, 0);
			} catch (Exception ignored) {
			}
		}
	}

	/**
	 * Single-track version of requestDeleteSongs(): the id is recorded first, then either refused
	 * with a toast or sent for confirmation.
	 */
	private void requestDeleteSong(long idToDelete) {
		// add the ids to pendingDeleteIds
		pendingDeleteIds = new ArrayList();
		pendingDeleteIds.add(idToDelete);
		// Only a negative id is refused here; zero and positive ids go to the confirmation
		// request.
		if (idToDelete < 0) {
			mainService.showToastMessage(getString(R.string.no_write_permission_for_this_file));
		} else {
			List<Uri> list = Collections.singletonList(
					ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, idToDelete));
			PendingIntent pendingIntent = MediaStore.createDeleteRequest(getContentResolver(), list);
			try {
				startIntentSenderForResult(
						pendingIntent.getIntentSender(), ACTIVITY_DELETE_LIST, null, 0, 0, 0);
			} catch (Exception ignored) {
			}
		}
	}

	/**
	 * Only a RESULT_OK answer removes pendingDeleteIds from the service and shows the success
	 * toast. A refused or cancelled request leaves the list for the next request to replace.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		try {
			if (requestCode == ACTIVITY_DELETE_LIST && resultCode == RESULT_OK) {
				mainService.removeTracks(pendingDeleteIds);
				pendingDeleteIds.clear();
				mainService.showToast(getApplicationContext(), getString(R.string.deleted_successfully), Toast.LENGTH_SHORT);
			} else if (requestCode == ACTIVITY_DELETE && resultCode == RESULT_OK) {
				// The ACTIVITY_DELETE branch does the same removal as ACTIVITY_DELETE_LIST and
				// also closes this screen before showing the toast.
				mainService.removeTracks(pendingDeleteIds);
				pendingDeleteIds.clear();
				finish();
				mainService.showToast(getApplicationContext(), getString(R.string.deleted_successfully), Toast.LENGTH_SHORT);
			}
		} catch (Exception ignored) {}
	}

}
